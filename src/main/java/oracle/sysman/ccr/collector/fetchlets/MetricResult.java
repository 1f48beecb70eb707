/*
 * Holds the outcome of one metric collection: a type id, a compute time stamped from the clock
 * when the object is built, and either a single MetricValue or a Vector of ValueRow rows. Rows
 * added through addValueRow are linked back to this result through the row's setResult. Rows
 * installed in bulk through setValueRows are not linked, so setRsltPointers must be called
 * afterwards. getValue and equals both look at the single value first and fall back to the rows
 * when no single value was set.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class MetricResult implements Serializable
{
    private static final long serialVersionUID = -2851588453520926374L;


    //
    // member variables
    //
    private int m_typeId;
    /**
     * Milliseconds since the epoch; getComputeDate turns it into a Date when no separate date is
     * held.
     */
    private long m_computeTime;
    private Date m_computeDate = null;

    private MetricValue m_value = null;
    /**
     * Created lazily by the first addValueRow, so getValueRows returns null until a row is added
     * or a Vector is installed.
     */
    private Vector m_valueRows = null;
   
    //
    // static variables
    //
    final static String TAGNAME = "MetricResult";
    private final static String ATTR_TYPE = "TYPE";
    private final static String ATTR_DATE = "DATE";
    private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static DecimalFormat m_df = null;

    private static final SimpleDateFormat formatter =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
      // The shared formatter uses the US locale, keeps at most two fraction digits and no
      // grouping, so 1234.567 formats as "1234.57".
      NumberFormat fmtr = NumberFormat.getInstance(Locale.US);
      if (fmtr != null) {
          m_df = (DecimalFormat)fmtr;
          m_df.setMaximumFractionDigits(2);
          m_df.setGroupingUsed(false);
      }
    }

    //
    // Constructor(s)
    //
    public MetricResult()
    {
      m_computeTime = System.currentTimeMillis();
    }  

    //
    // Public instance methods
    //
    public void setValue(MetricValue m)
    {
      m_value = m;
    }

    public void setTypeId( int typeId )
    {
      m_typeId = typeId;
    }

    public int getTypeId()
    {
      return m_typeId;
    }

    public void setComputeTime(long computeTime)
    {
      m_computeTime = computeTime;
    }

    public long getComputeTime()
    {
      return m_computeTime;
    }

    public Date getComputeDate()
    {
      if (m_computeDate != null)
        return m_computeDate;
      return new Date(m_computeTime);
    }

    public void addValueRow(ValueRow vr)
    {
      // The row must be non-null, because setResult is called on it before it is stored.
      if (m_valueRows == null)
        m_valueRows = new Vector();
      vr.setResult(this);
      m_valueRows.addElement(vr);
    }

    public void setValueRows( Vector valueRows )
    {
        // A null argument is ignored, so the rows cannot be cleared this way; the new rows are not
        // linked back to this result.
        if (valueRows != null) {
            m_valueRows = valueRows;
        }
    }

    public ValueRow addValueRow(int numValues)
    {
      ValueRow vr = new ValueRow(numValues);
      addValueRow(vr);
      return vr;
    }

    public ValueRow addValueRow()
    {
      ValueRow vr = new ValueRow();
      addValueRow(vr);
      return vr;
    }

    public MetricValue getValue()
    {
        //
        // don't lose backward compatibility 
        //
        MetricValue value = m_value;
        // Without a single value, the value is the first element of the first row's values, so a
        // caller gets one value from either form. It stays null if there are no rows or the first
        // row has no values.
        if (value == null && m_valueRows != null && !m_valueRows.isEmpty()) {

           //
           // get just first value
           //
           Vector values = ( (ValueRow)m_valueRows.firstElement()).getValues();
           if (values != null && !values.isEmpty()) {
               value = (MetricValue) values.firstElement();
           }
        }
        return value;
    }

    public Vector getValueRows()
    {
      return m_valueRows;
    }

    //
    // overridden methods from Object class
    //

    // override equals method from the Object class
    public boolean equals(Object obj)
    {
        if( !(obj instanceof MetricResult) )
        {
            return false;
        }
        MetricResult mr = (MetricResult) obj;
        // if m_value is not set then compare the rows
        if( m_value != null )
        {
            // The other side's getValue may come from its first row, so a value-only result can
            // equal a row-based result whose first cell matches this value.
            MetricValue mv = mr.getValue();
            if( mv != null )
            {
                return getValue().equals( mv );
            }
            return false;
        }
        else
        {
            Vector vec1 = getValueRows();
            // With neither rows nor a value here, only a result that also has neither compares
            // equal.
            if( vec1 == null )
            {
                // an empty value rows Vector compared with a non-empty one returns false
                return mr.getValueRows() == null && mr.m_value == null;
            }
            Vector vec2 = mr.getValueRows();
            if( vec2 == null )
            {
                return false;
            }
            int vec1Size = vec1.size();
            if( vec1Size != vec2.size() )
            {
                return false;
            }
            // Rows are compared by position with each row's equals; a null row matches only a null
            // row.
            for( int i = 0; i < vec1Size; i++ )
            {
                Object row1 = vec1.elementAt( i );
                if( row1 == null )
                {
                    if( vec2.elementAt( i ) != null )
                    {
                        return false;
                    }
                }
                else
                {
                    if( !row1.equals( vec2.elementAt( i ) ) )
                    {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Points every value row back to this result.
     */
    public void setRsltPointers()
    {
        // A null row Vector counts as size zero, so this does nothing on a result without rows.
        int valRowsSize = m_valueRows == null ? 0 : m_valueRows.size();
        for( int i = 0; i < valRowsSize; i++ )
        {
            ValueRow vRow = (ValueRow) m_valueRows.elementAt( i );
            vRow.setResult( this );
        }
    }

}
