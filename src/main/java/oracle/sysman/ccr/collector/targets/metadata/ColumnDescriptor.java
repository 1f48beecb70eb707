package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Class capturing details of a column defined in a repview's table definition xml element.  Used by the Table Descriptor.
 */
public class ColumnDescriptor implements Serializable
{
  //-----------------------------------------------------------
  // Serial Version UID -- DO NOT MODIFY!!!
  //-----------------------------------------------------------
  private static final long serialVersionUID = -860975950450755435L;

  /**
   * The XML constructor accepts only an element with exactly this name.
   */
  static final String TAGNAME = "ColumnDescriptor";
  
  private static final String ATTR_NAME            = "NAME";
  private static final String ATTR_TYPE            = "TYPE";
  private static final String ATTR_ISFILENAME      = "IS_FILENAME";
  private static final String ATTR_IS_KEY          = "IS_KEY";
  private static final String ATTR_TRANSIENT       = "TRANSIENT";
  private static final String ATTR_COMPUTE_EXPR    = "COMPUTE_EXPR";
  private static final String ATTR_COLUMN_NAME     = "COLUMN_NAME";
  private static final String ATTR_LONG_TEXT       = "IS_LONG_TEXT";
  private static final String ATTR_IS_DATE         = "IS_DATE";
  private static final String ATTR_STATELESS_ALERTS= "STATELESS_ALERTS";
  private static final String ATTR_IS_TIMESTAMP    = "IS_TIMESTAMP";
  
  private String m_name = null;
  /**
   * A column with no TYPE attribute is treated as NUMBER.
   */
  private int m_typeId = TYPEID_NUMBER;
  private boolean m_bIsFilename = false;

  private boolean m_bKey = false;
  private boolean m_bTransient = false;
  private String m_computeExpr = null;
  private boolean m_bIsEnabled = true;
  
  private String m_columnName = null;
  private boolean m_bLongText = false;
  private boolean m_bIsDate       = false;
  private boolean m_bStatelessAlerts = false;
  private boolean m_bIsTimestamp  = false;
  
  private TableDescriptor m_nstTblDesc = null;
  
  /**
   * Maps TYPE names to type ids, matching case-sensitively. setColumnType rejects any name not
   * present, so "number" fails.
   */
  static HashMap m_hashColumnTypes = null;       

  private static final String TYPE_NUMBER 				= "NUMBER";
  private static final String TYPE_STRING 				= "STRING";  
  private static final String TYPE_RAW					= "RAW";
  private static final String TYPE_CLOB 				= "CLOB";  
  private static final String TYPE_BLOB 				= "BLOB";  

  private static final int TYPEID_NUMBER 			= 1;
  private static final int TYPEID_STRING 			= 2;
  private static final int TYPEID_RAW 				= 3;  
  private static final int TYPEID_CLOB 				= 4;
  private static final int TYPEID_BLOB 				= 5;

  public static final String FILE_DIGEST_DELIM      = "$FileDigest=";

  static
  {
    m_hashColumnTypes = new HashMap();
    m_hashColumnTypes = new HashMap();
    m_hashColumnTypes.put( TYPE_NUMBER , new Integer(TYPEID_NUMBER));
    m_hashColumnTypes.put( TYPE_STRING , new Integer(TYPEID_STRING));
    m_hashColumnTypes.put( TYPE_RAW , new Integer(TYPEID_RAW));
    m_hashColumnTypes.put( TYPE_CLOB, new Integer(TYPEID_CLOB));
    m_hashColumnTypes.put( TYPE_BLOB, new Integer(TYPEID_BLOB));
  }  

  
  /**
   * Public Constructor
   * 
   * @param node  -- Node containing the column details 
   * @throws SAXException
   */
  public ColumnDescriptor(Element node) throws SAXException
  {
    // If the node passed in does not have the same name as this class, throw an exception.
    //
    if (!node.getNodeName().equals(TAGNAME))
      throw new SAXException("Invalid element node passed to constructor, not "+TAGNAME);
      
    //Set private members based on node attributes
    //
    m_name = node.getAttribute(ATTR_NAME);

    if ( node.hasAttribute( ATTR_TYPE ) )
    {
      // Figure out what column type the table def supplied
      //
      setColumnType( node.getAttribute( ATTR_TYPE ) );
    }    

    m_columnName = node.getAttribute(ATTR_COLUMN_NAME); 
    
    if ( node.hasAttribute( ATTR_ISFILENAME ) )
    {
      // Boolean.valueOf gives true only for "true" in any letter case; values such as "yes" or "1"
      // leave the flag false.
      m_bIsFilename = (Boolean.valueOf( node.getAttribute( ATTR_ISFILENAME ) ).booleanValue()) ;     
    }

    if ( node.hasAttribute( ATTR_IS_KEY ) )
    {
      m_bKey = (Boolean.valueOf( node.getAttribute( ATTR_IS_KEY ) ).booleanValue()) ;     
    }

    if ( node.hasAttribute( ATTR_COMPUTE_EXPR ) )
    {
      // Any value present makes isComputed return true; only an absent attribute leaves the
      // expression null.
      m_computeExpr = (node.getAttribute( ATTR_COMPUTE_EXPR ));     
    }

    if ( node.hasAttribute( ATTR_TRANSIENT ) )
    {
      m_bTransient = (Boolean.valueOf( node.getAttribute( ATTR_TRANSIENT ) ).booleanValue()) ;     
    }
    
    if ( node.hasAttribute( ATTR_LONG_TEXT ) )
    {
      m_bLongText = (Boolean.valueOf( node.getAttribute( ATTR_LONG_TEXT ) ).booleanValue()) ;
    }

    if ( node.hasAttribute( ATTR_IS_DATE ) )
    {
      m_bIsDate = (Boolean.valueOf( node.getAttribute( ATTR_IS_DATE ) ).booleanValue()) ;
    }
   
   if ( node.hasAttribute( ATTR_STATELESS_ALERTS ) )
    {
      m_bStatelessAlerts = (Boolean.valueOf( node.getAttribute( ATTR_STATELESS_ALERTS ) ).booleanValue()) ;
    }

     if ( node.hasAttribute( ATTR_IS_TIMESTAMP ) )
    {
      m_bIsTimestamp = (Boolean.valueOf( node.getAttribute( ATTR_IS_TIMESTAMP ) ).booleanValue()) ;
    }   
  }

  // Constructor for Nested Table columns.... (no key struct. in XML)
  public ColumnDescriptor( String colName, 
                           String columnName, 
                           String colType, 
                           boolean bIsKey ) 
  {
    m_name = colName;    
    m_columnName = columnName;    
    // colType must be one of the mapped names. For any other value get returns null and intValue
    // throws NullPointerException. Flags not passed stay false, and the column stays enabled.
    m_typeId = ((Integer)m_hashColumnTypes.get(colType)).intValue();
    m_bKey = bIsKey;
  }  


  /**
   * Sets the column type id from the given type name
   * @param typeName
   */
  private void setColumnType( String typeName ) throws SAXException
  {
    // A bad TYPE reaches the constructor's caller as a SAXException, the same as a wrong element
    // name.
    if ( !m_hashColumnTypes.containsKey( typeName ) )
      throw new SAXException( "Invalid column type specified - " + typeName );
      
    m_typeId = ((Integer)m_hashColumnTypes.get(typeName)).intValue();      
  }

  public boolean isToBeReadFromFile()
  {
    // IS_FILENAME only matters for CLOB and BLOB columns; for any other type this returns false.
    return ( m_bIsFilename && 
	   ( m_typeId == TYPEID_CLOB || 
	     m_typeId == TYPEID_BLOB) );
  }

  public boolean isDate()
  {
    return m_bIsDate;
  }

  /**
   * Returns the unqualified name of the column
   * @return m_name
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * Returns the SQL column name of the column
   * @return m_columnName
   */
  public String getColumnName()
  {
    return m_columnName;
  }

  /**
   * Sets the SQL column name of the column
   * @param col
   */
  public void setColumnName(String col)
  {
       m_columnName = col;
  }

  
 /**
   * Returns whether the column is enabled
   * @return m_bIsEnabled
   */
  public boolean isEnabled()
  {
       return m_bIsEnabled;
  }

  
  /**
   * Sets whether the column is enabled
   * @param bIsEnabled
   */
  public void setEnabledStatus( boolean bIsEnabled )
   {
       m_bIsEnabled = bIsEnabled;
   }

  
  /**
   * Returns the column type id
   * @return m_typeId
   */
  public int getTypeId()
  {
   return m_typeId;
  }

  /**
   * Returns the boolean value of the "IS_LONG_TEXT" attribute of the column
   * @return m_bLongText
   */
  public boolean isLongText()
  {
    return m_bLongText;
  }
  
  /**
   * Returns the boolean value of the "TRANSIENT" attribute of the column
   * @return m_bTransient
   */
  public boolean isTransient()
  {
    return m_bTransient;
  }
  
  /**
   * Returns the compute expression for the column if defined.
   * @return m_computeExpr
   */
  public String getComputeExpr()
  {
    return m_computeExpr;
  }

  /**
   * Returns true if the column has a m_computeExpr value
   * @return boolean
   */
  public boolean isComputed()
  {
    return m_computeExpr != null;
  }

  /**
   * Returns the boolean value of the "IS_KEY" attribute of the column
   * @return m_bKey
   */
  public boolean isKey()
  {
    return m_bKey;
  }

  /**
   * Returns the nested table descriptor of the column
   * @return m_nstTblDesc
   */
  public TableDescriptor getNestedTblDesc()
  {
    return m_nstTblDesc;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    
    if(!(obj instanceof ColumnDescriptor))
      return false;
    ColumnDescriptor cd = (ColumnDescriptor) obj;
    
		boolean bTmp = 
		(((m_bIsDate == cd.m_bIsDate)
		&& (m_bIsFilename == cd.m_bIsFilename ))
		&& (m_bIsTimestamp == cd.m_bIsTimestamp ))
		&& (m_bKey == cd.m_bKey);    
  
		bTmp = bTmp
		&& (m_bLongText == cd.m_bLongText);
    
		bTmp = bTmp
		&& (m_bStatelessAlerts == cd.m_bStatelessAlerts);
   
		bTmp = bTmp
		&& (m_bTransient == cd.m_bTransient);  

		// The nested table descriptor is compared by reference, not with equals.
		bTmp = bTmp
		&& (m_nstTblDesc == cd.m_nstTblDesc);  
  
		bTmp = bTmp 
		&& (m_typeId == cd.m_typeId);
    
		// The enabled state counts, so setEnabledStatus can make otherwise identical columns
		// unequal.
		bTmp = bTmp 
		&& (m_bIsEnabled == cd.m_bIsEnabled);  
  
    // This comparison is null-safe: two nulls are equal, while null and a value are not.
    if(m_columnName == null)
      bTmp = bTmp 
			 && (cd.m_columnName == null);
    else
      bTmp = bTmp 
			 && m_columnName.equals(cd.m_columnName);      
    
    if(m_name == null)
      bTmp = bTmp 
			 && (cd.m_name == null);
    else
      bTmp = bTmp 
			 && m_name.equals(cd.m_name);      
    
    if(m_computeExpr == null)
      bTmp = bTmp 
			 && (cd.m_computeExpr == null);  
    else
      bTmp = bTmp 
			 && m_computeExpr.equals(cd.m_computeExpr);  
    
		return bTmp;
   }
  
};
