/*
 * Holds one metric value as either plain string contents or a nested Vector of ValueRow rows. A
 * flag records when nested rows were supplied, through the Vector constructor, setNestedRows or
 * addNestedValueRow. Equality is decided by the contents when they are present and by the nested
 * rows only when both sides lack contents.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

public class MetricValue implements Serializable
{    
    private static final long serialVersionUID = 7009795280736379029L;


    //
    // member variables
    //
    private String m_contents;
    private Vector m_valueRows;
    /**
     * Once set, the flag stays true even if the nested rows are later replaced by null.
     * hasNestedContents therefore reports how the value was filled, not whether rows exist.
     */
    private boolean m_nstConts;
    
    //
    // static variables
    //
    final static String TAGNAME = "MetricValue";
    
    //
    // Constructor(s)
    //
    public MetricValue()
    {
       m_nstConts = false;
       m_contents = null;
       m_valueRows = null;
    }

    public MetricValue(String s)
    {
       m_nstConts = false;
       m_contents = s;
       m_valueRows = null;
    }

    public MetricValue(float f)
    {
       m_nstConts = false;
       // The float is stored as text, so 1.5f becomes "1.5" and compares as a string in equals.
       m_contents = String.valueOf(f);
       m_valueRows = null;
    }
    
    public MetricValue(Vector v)
    {
       m_contents = null;
       m_nstConts = true;
       m_valueRows = v;
    }

    //
    // Public instance methods
    //
    public void init(Attributes attributes) {}

    public void setContents(String val) {m_contents = val; }
    
    public String getContents() {return m_contents;}
    
    /**
     * The flag is raised even when v is null.
     */
    public void setNestedRows(Vector v) {m_nstConts = true; m_valueRows = v;}
    
    public Vector getNestedRows() {return m_valueRows;}
    
    public void addNestedValueRow(ValueRow v) { 
        if (m_valueRows == null) 
           m_valueRows = new Vector(); 
         // The Vector is created on first use, and every added row marks the value as nested.
         m_nstConts = true; 
         m_valueRows.addElement(v); 
    }

    public boolean hasNestedContents()
    {
        return m_nstConts;
    }
    
    // override equals method from the Object class
    public boolean equals(Object obj)
    {
      if (!(obj instanceof MetricValue))
         return false;
    
       MetricValue candidate = (MetricValue) obj;
       String cand_contents = getContents();
       // A value whose contents are null never equals one that has contents. When both lack
       // contents, the nested rows decide.
       if (cand_contents == null)
       {
          if (candidate.getContents() != null)
             return false;
          // without contents, check nested values
          return this.checkNestedValueEquality(candidate);
       }
       return cand_contents.equals(candidate.getContents());
    }
    
    //
    // Private instance methods
    //
                                                                                                                              
    /**
     * Compare nested values of the receiver with those of the candidate object for equality.
     * @param candidate
     * @return true if the nested rows are equal
     */
    private boolean checkNestedValueEquality(MetricValue candidate) 
    {
        Vector vec1 = m_valueRows;
        // Null nested rows on both sides count as equal; null on only one side does not.
        if(vec1 == null)
        return candidate.getNestedRows() == null;
                                                                                                                              
        Vector vec2 = candidate.getNestedRows();
        if(vec2 == null)
              return false;
        int vec1Size = vec1.size();
        if(vec1Size != vec2.size())
              return false;
                                                                                                                              
        // Rows are compared in order with each row's equals, and a null entry matches only a null
        // entry.
        for(int i = 0 ; i < vec1Size ; i++ )
        {
              Object val1 = vec1.elementAt(i);
              if(val1 == null)
              {   
                 if(vec2.elementAt(i) != null)
                     return false;
              }
              else
              {   
                if(!val1.equals(vec2.elementAt(i)))
                   return false;
              }
        }
                                                                                                                              
        return true;
    }
    
}
