package oracle.sysman.ccr.collector.fetchlets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;

import org.xml.sax.Attributes;

/**
ValueRow represents a row of data, where each value is stored in a MetricValue object.
Each ValueRow can keep a reference to the MetricResult set through setResult().<br>

Java Usage: <p>
<ul>
<li>You obtain a ValueRow object from a MetricResult object using addValueRow().
<li>You set the values in a ValueRow object using setValue().  You can use any one of
setValue(idx), setValue(idx, float), setValue(idx, String), setValue(idx, Vector) or setValue(idx,metricValue)
depending on what you have a value in.
<li>You obtain the values in a ValueRow object using getValue().
<li>You obtain values that contain nested rows by using getNestedValues().
</ul>

ValueRow implements Serializable.
*/
public class ValueRow implements Serializable
																	
{
	/**
	 * Fixed so that rows serialized by other builds of this class still deserialize. Changing it
	 * makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4840650007219673076L;

	/** 
	The ValueRow tag name constant "ValueRow".
	*/
	final static String TAGNAME = "ValueRow";
	

	/**
	 * Slots may hold null, because both the sized constructor and the index-growing setValue calls
	 * pad with nulls.
	 */
	private Vector m_values = null;// of MetricValue
	private MetricResult m_result = null;

	/////////////////////////////////////////////////////////////////
	// ValueRow
	/////////////////////////////////////////////////////////////////
    /**
    Constructor.
    ValueRows usually get created by calling MetricResult.addValueRow.
    */
	public ValueRow()
	{
		m_values = new Vector();
	}

	
	/////////////////////////////////////////////////////////////////
	// init
	// The attributes are ignored.
	/////////////////////////////////////////////////////////////////
	public void init(Attributes atts)
	{	
	}


	/////////////////////////////////////////////////////////////////
	// ValueRow
	/////////////////////////////////////////////////////////////////
	public ValueRow(int numValues)
	{
		// setSize fills numValues null slots, so getRowSize reports numValues at once and getValue
		// returns null for each column until it is set.
		m_values = new Vector(numValues);
		m_values.setSize(numValues);
	}


	///////////////////////////////////////////////////////
	// Set the result
	///////////////////////////////////////////////////////
	public void setResult(MetricResult result)
	{
		m_result = result;
	}


	///////////////////////////////////////////////////////
	// Add a value
	///////////////////////////////////////////////////////
	public void addValue(MetricValue value)
	{
		m_values.addElement(value);
	}


	
/**
    setValue sets an empty MetricValue.
*/
	public void setValue(int idx)
	{
		// Grows the row with null slots as needed. For example, setValue(5, ...) on an empty row
		// gives size 6 with slots 0 to 4 null. A negative idx throws from setElementAt. The other
		// setValue variants follow the same rule.
		if(idx >= m_values.size())
			m_values.setSize(idx+1);
		m_values.setElementAt( new MetricValue(), idx);
	}


/**
    setValue sets the character representation of a value. The value will be copied into a MetricValue object.
*/	
	public void setValue(int idx, String value)
	{
		if(idx >= m_values.size())
			m_values.setSize(idx+1);
		m_values.setElementAt( new MetricValue(value), idx);
	}


/**
    setValue sets the value using a float.
*/
	public void setValue(int idx, float value)
	{
		if(idx >= m_values.size())
			m_values.setSize(idx+1);
		m_values.setElementAt( new MetricValue(value), idx);
	}
	

/**
    setValue sets the value for a nested vector.
*/
	public void setValue(int idx, Vector nestedRows)
	{
		if(idx >= m_values.size())
			m_values.setSize(idx+1);
		m_values.setElementAt( new MetricValue(nestedRows), idx);
	}
	


/**
    setValue sets the value using a MetricValue object.
*/
	public  void setValue(int idx, MetricValue value)
	{
		if(idx >= m_values.size())
			m_values.setSize(idx+1);
		// Stores the given object itself. A null is allowed and reads back as a null value.
		m_values.setElementAt( value, idx);
	}



/**
    getValues returns a vector of MetricValue objects. There will be one value for each column.
@return	A vector of MetricValue objects corresponding to the values in the row.
*/
	public  Vector getValues()
	{
		// The backing vector is returned, not a copy, so changes made through it change this row.
		return m_values;
	}


/**
    getMValue returns a MetricValue object. 
@return	A single MetricValue object, or NULL if the index into the value row is invalid.
@param	idx The ordinal position of the column in the row.
*/
	public MetricValue getMValue(int idx)
	{
		MetricValue value = null;
		int size = m_values.size();

		// Out-of-range indexes, including negative ones, give null rather than an exception.
		if(idx >= 0 && idx < size)
			value = (MetricValue) m_values.elementAt(idx);
		
		return value;
		
	}


/**
    getValue returns a string value. 
@return	string representation of the value or NULL if the value is NULL or if the index into the value row is invalid.
@param	idx The ordinal position of the column in the row.
*/
		
	public String getValue( int idx)
	{
		String value = null;
		MetricValue m_value = getMValue(idx);

		if(m_value != null)
			value = m_value.getContents();
			
		return value;
	}

	
/**
    getRowString returns the entire value row as a single string.<br>  
      The string contains all the values in the row concatenated together, and delimited by the"|" character.
@return	a String representing all the values in the row. NULL values are skipped together with their delimiters; NULL is returned if all values are NULL. 
*/
	public String getRowString()
	{
		return getRowString( m_values.size() );
	}


/**
    getRowSize returns the number of values within the row.
@return	The number of columns in the row.
*/
	public int getRowSize()
	{
		return m_values.size();
	}


/**
    getRowString returns the first few values within the row as a single string.  <br>
      The string contains the values concatenated together, and delimited by the"|" character.
      <br> Null values are skipped together with their delimiters.  
@return a string representing the values in the row, or NULL if all of them are NULL. 
@param	numVals The number of values starting at the beginning of the row that you want represented in the string.
*/
	public String getRowString(int numVals)
	{
		String value = null;
		StringBuffer strBuf = null;
		
		// A numVals larger than the row is allowed, because getValue returns null past the end.
		// Example: values "a", null, "c" give "a|c".
		for (int i=0; i<numVals; i++)
		{
			value = getValue(i);
			
			if (value != null)
			{
				if (strBuf == null)
					strBuf = new StringBuffer(value);
				else
					strBuf.append("|").append(value);
			}
		}
		
		if (strBuf == null)
			return null;
		else 			
			return new String(strBuf);
	}



/**
    getNumValue returns a Float value.  This is just a convenience 
    method that takes the result of getValue and does the conversion. 
@return	a float representing the value. 
@param	idx The ordinal position of the column in the row.
@exception NumberFormatException The value in the row cannot be represented as a numeric value. A NULL value is not converted either; check the row for null values via getValue().
*/
		
	public float getNumValue( int idx) throws NumberFormatException
	{
		// Float.valueOf throws NullPointerException, not NumberFormatException, when the value is
		// null or idx is out of range.
		return (Float.valueOf(getValue(idx))).floatValue();
	}


/**
	If the value at the given position holds nested rows, the NestedRows vector is returned, otherwise NULL is returned.
@param	idx The ordinal position of the column in the value row. 
@return	A Vector of ValueRows or NULL  
*/
	public Vector getNestedValues(int idx)
	{
		Vector	nestedRows = null;
		MetricValue m_value = getMValue(idx);

		if(m_value != null)
			nestedRows = m_value.getNestedRows();
			
		return nestedRows;
	}


	/**
	 * Checks the equality value by value. A null value only
	 * equals a null value; other values are compared with equals().
	 */
	public boolean equals(Object o)
	{
		ValueRow vr;
		
		// check instance
		if (!(o instanceof ValueRow))
			return false;
			
		vr = (ValueRow)o;

		// check size
		int size = m_values.size();
		// Rows of different length are never equal, even when the extra slots are all null.
		if (size != vr.m_values.size())
			return false;
		
		// check each value
		for (int i = 0; i < size; i++)
		{
			Object ui = m_values.elementAt(i);

			// ui.equals() not good for null
			if (ui == null)
			{
				if (vr.m_values.elementAt(i) != null)
					return false;
			}
			else if (!ui.equals(vr.m_values.elementAt(i)))
				return false;
		}

		return true;
	}
	/**
	 * Private method to help with serialization
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		Vector tmp;
		if(CollectionResult.s_isOCheckCollection)
		{
			// only the first four values are written; the full row is restored afterwards
			tmp = (Vector)m_values.clone();
			// setSize(4) drops columns past the fourth and pads shorter rows with nulls, so the
			// written row always has exactly four slots.
			m_values.setSize(4);
			out.defaultWriteObject();
			m_values = tmp;
		}
		else 
		{
	    //invoke the method on the default implementation in Java.
			out.defaultWriteObject();
                }

	}
	
	/**
	 * Private method to help with serialization
	 */
	private void readObject(ObjectInputStream in) throws IOException
	{
	  try
	  {
	    in.defaultReadObject();
	  }
	  catch(java.lang.ClassNotFoundException e)
	  {
	  }
		//extra values have been cut in case of oc check collection at the sender 
		if(CollectionResult.s_isOCheckCollection)
		{
		}
	}
	
	
		
}
