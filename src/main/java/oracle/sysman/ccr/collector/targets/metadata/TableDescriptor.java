package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class encapsulates metadata for a CCR table.
 **/
public class TableDescriptor implements Serializable
{
    /**
     * Keep this value fixed; changing it makes previously serialized TableDescriptor instances
     * fail to deserialize.
     */
    private static final long   serialVersionUID         = 2415265895404834949L;

    /** The logger */
    private static Logger       s_log                    = Logger.getInstance(TableDescriptor.class);

    /** XML tag name of this metadata element */
    static final String         TAGNAME                  = "TableDescriptor";

    /** Attribute representing CCR table name */
    static final String         ATTR_TABLE_NAME          = "TABLE_NAME";

    /** When true, the target column is omitted from this table. */
    static final String         ATTR_SKIP_TARGET_COLUMN  = "SKIP_TARGET_COLUMN";

    /** When true, the metric column is omitted from this table. */
    static final String         ATTR_SKIP_METRIC_COLUMN  = "SKIP_METRIC_COLUMN";

    /** When true, the collection time key column is omitted. */
    static final String         ATTR_SKIP_COLLTIME_PK    = "SKIP_COLLTIME_PK";

    /** When true, the collection time column is omitted. */
    static final String         ATTR_SKIP_COLLTIME_COLUMN = "SKIP_COLLTIME_COLUMN";

    /** Attribute representing CMDB package name */
    static final String         ATTR_CMDB_PACKAGE_NAME   = "PACKAGE_NAME";

    /** Attribute representing CMDB class name */
    static final String         ATTR_CMDB_TYPE_NAME      = "TYPE_NAME";

    /** Attribute representing CMDB model type */
    static final String         ATTR_CMDB_MODEL_TYPE     = "MODEL_TYPE";

    /** Collection of ColumnDescriptors. Initialized lazily. */
    private Vector              m_colDescs               = null;

    /** This member represents the CustomTableMapper element for this table */
    private CustomTableMapper   m_customTableMapper      = null;

    /**
     * This setting is always adjusted by the <code>addColDesc</code> method, which is the canonical method for adding
     * ColumnDescriptors to the collection contained by this TableDescriptor.
     **/
    private boolean             m_hasKeyColumn           = false;

    /**
     * This setting is always adjusted by the <code>addColDesc</code> method, which is the canonical method for adding
     * ColumnDescriptors to the collection contained by this TableDescriptor.
     **/
    private boolean             m_hasComputedColumn      = false;
    
    /** Table name. This will be set in the ctor from the TABLE_NAME attribute on the XML tag, or passed in ctor. */
    private String              m_tableName              = null;
    
    /** CMDB package name. */
    private String              m_cmdbPkgName            = null;
    
    /** CMDB class name. */
    private String              m_cmdbTypeName           = null;
    
    /** CMDB model type. */
    private String              m_cmdbModelType          = null;
    
    /** when true, the target column is omitted from this table. */
	private boolean 			m_bSkipTargetColumn = false;
    
    /** when true, the metric column is omitted from this table. */
	private boolean 			m_bSkipMetricColumn = false;
    
    /** when true, the collection time column is omitted from this table. */
    private boolean 			m_bSkipCollTimeColumn = false;

    /** When true, the collection time column is omitted from the "primary key" for this table. */
	private boolean 			m_bSkipCollTimePK = false;
	
	/** Our metric, used when checking whether multiple key columns are allowed. */
	private transient Metric 	m_metricRef =	null;

    /**
     * CTor.
     */
    public TableDescriptor(final String tableName)
    {
        super();
        m_tableName = tableName;
    }
    
    /**
     * CTor.
     */
    public TableDescriptor(final Element domElement) throws SAXException
    {
        super();

        // Any element other than TableDescriptor is rejected before attributes are read.
        if (!domElement.getNodeName().equals(TableDescriptor.TAGNAME))
        {
            throw new SAXException("Invalid element node passed to constructor, not " + TableDescriptor.TAGNAME);
        }
		m_tableName = domElement.getAttribute(ATTR_TABLE_NAME);
		Boolean bTargetAttrSkip = null;
		if (domElement.hasAttribute(ATTR_SKIP_TARGET_COLUMN))
		{
			// Boolean.valueOf yields true only for "true" in any letter case; any other value
			// gives false. The same holds for the other SKIP attributes below.
			bTargetAttrSkip = Boolean.valueOf(domElement.getAttribute(ATTR_SKIP_TARGET_COLUMN));
			m_bSkipTargetColumn =  bTargetAttrSkip.booleanValue();
		}

		if (domElement.hasAttribute(ATTR_CMDB_PACKAGE_NAME))
			m_cmdbPkgName	= domElement.getAttribute(ATTR_CMDB_PACKAGE_NAME);

		if (domElement.hasAttribute(ATTR_CMDB_TYPE_NAME))
			m_cmdbTypeName	= domElement.getAttribute(ATTR_CMDB_TYPE_NAME);

		if (domElement.hasAttribute(ATTR_CMDB_MODEL_TYPE))
			m_cmdbModelType = domElement.getAttribute(ATTR_CMDB_MODEL_TYPE);

		if (domElement.hasAttribute(ATTR_SKIP_METRIC_COLUMN))
			m_bSkipMetricColumn = 
			 Boolean.valueOf(domElement.getAttribute(ATTR_SKIP_METRIC_COLUMN));
		if (domElement.hasAttribute(ATTR_SKIP_COLLTIME_COLUMN))
			m_bSkipCollTimeColumn = 
			 Boolean.valueOf(domElement.getAttribute(ATTR_SKIP_COLLTIME_COLUMN));
		if (domElement.hasAttribute(ATTR_SKIP_COLLTIME_PK))
			m_bSkipCollTimePK = 
			 Boolean.valueOf(domElement.getAttribute(ATTR_SKIP_COLLTIME_PK)); 
		
        // Pick up the ColumnDescriptors
        NodeList nl = domElement.getElementsByTagName("ColumnDescriptor");
        // getElementsByTagName returns matching descendants at any depth in document order, not
        // only direct children. That order is the order in which addColDesc applies its key and
        // computed-column rules.
        for (int i = 0; i < nl.getLength(); i++)
        {
            ColumnDescriptor colDesc = new ColumnDescriptor((Element) nl.item(i));
            addColDesc( colDesc);
        }

        // Pick up the CustomTableMappers. Note that only the first one valid for midtier will be picked up.
        NodeList nlFetchets = domElement.getElementsByTagName("CustomTableMapper");
        for (int i = 0; i < nlFetchets.getLength(); i++)
        {
            CustomTableMapper ctm = new CustomTableMapper((Element) nlFetchets.item(i));
            // Mappers are constructed in document order until the first one valid for midtier.
            // Later CustomTableMapper elements are never constructed.
            if (ctm.isMidTierValid())
            {
                m_customTableMapper = ctm;
                break;
            }
        }
        if (m_customTableMapper != null)
        {
            // The mapper's table name replaces the TABLE_NAME attribute read above. Column mapping
            // runs only after every ColumnDescriptor has been added, so the key and ordering
            // checks saw the unmapped names.
            m_tableName = m_customTableMapper.getTableName();
            s_log.debug("Valid CustomTableMapper found with REP_TABLE_NAME = " + m_tableName);

            // Map the columns if a mapper was present
            mapColumns();
        }
    }

    public String getTableName()
    {
        return m_tableName;
    }
    
    /**
     * Adds a column descriptor, logging schema exceptions instead of throwing them.
     */
    public void addColumnDesc(ColumnDescriptor a_colDesc)
    {
    	try
    	{
    	    // Any rule violation from addColDesc is only logged at debug level. The caller gets no
    	    // signal that the column broke the key or ordering rules.
    	    addColDesc(a_colDesc);
    	}
    	catch (SAXException e)
    	{
    		s_log.debug("Adding Column Descriptor error:" + e.getMessage());
    	}
    }

    /**
     * Private method used to map column names through the CustomTableMapper.
     */
    private void mapColumns()
    {
        if (m_colDescs == null)
        {
            return;
        }
        for (int i = 0; i < m_colDescs.size(); i++)
        {
            ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
            String origColName = colDesc.getColumnName();
            String mappedColName = m_customTableMapper.getMappedColumnName(origColName);
            // A column the mapper does not map keeps its original name. It is disabled rather than
            // removed, so the collection keeps its size and order.
            if (mappedColName != null)
            {
                s_log.debug("Mapping column " + origColName + " to " + mappedColName);
                colDesc.setColumnName(mappedColName);
            }
            else
            {
                // Columns without a mapping are disabled.
                colDesc.setEnabledStatus(false);
            }
        }
    }

    /**
     * Wrapper to accept input that needs screening
     */
    private void addColDesc(ColumnDescriptor colDesc) throws SAXException
    {
        if (m_colDescs == null)
        {
            m_colDescs = new Vector();
        }
        m_colDescs.addElement(colDesc);
        if (colDesc.isKey())
        {
            // The multiple-key check runs only when a key column is already present and a metric
            // of type 2 is set. In the XML constructor m_metricRef is still null, because
            // setMetricRef can only be called on a finished instance. So descriptors built from
            // XML never fail here; only columns added later through addColumnDesc can.
            if (m_hasKeyColumn && m_metricRef != null && m_metricRef.getTypeId() == 2)
            {
                // Usage types 1 and 2 allow multiple key columns
                int usageId = m_metricRef.getUsageTypeId();
                if (usageId == 1 || usageId == 2)
                    ;
                else
                    throw new SAXException("Support for tables with multiple key columns not yet available");
            }
            // This is checked on every key column, including the first, so a transient or computed
            // key throws even when it is the only key.
            if (colDesc.isTransient() || colDesc.isComputed())
            {
                throw new SAXException("Key columns cannot be transient or computed");
            }

            m_hasKeyColumn = true;
        }
        // Computed columns must form a tail. Once any computed column is added, every later
        // non-computed one throws. For columns A, B (computed), C, adding C fails, while A, B, C
        // (computed) is accepted.
        if (colDesc.isComputed())
        {
            m_hasComputedColumn = true;
        }
        else if (m_hasComputedColumn)
        {
            // Computed columns can come only after all other column types
            throw new SAXException("Computed columns can be specified only after other columns");
        }
    }

    /** Accessor. */
    public Vector getColDescs()
    {
        return m_colDescs;
    }

    /** Accessor. */
    public boolean hasKeyColumn()
    {
        return m_hasKeyColumn;
    }

    /** Accessor. */
    public boolean hasComputedColumn()
    {
        return m_hasComputedColumn;
    }

   /**
    * This must be set before further columns are added for the multiple-key rule to apply. The
    * field is transient, so it is null again after deserialization.
    */
   public void setMetricRef(final Metric metricRef)
   {
	  m_metricRef = metricRef;
   }
   /** Compare with the supplied object.
	   * We check individual fields from complex objects for equality to a depth of one.
	   */
   public boolean equals(final Object ref)
   {
	   // instanceof is false for null, so null is never equal to a TableDescriptor.
	   if( !(ref instanceof TableDescriptor) ) {
		   return false;
	   }
	   final TableDescriptor other = (TableDescriptor)ref;
	   if( m_bSkipCollTimeColumn != other.m_bSkipCollTimeColumn
		   || m_bSkipCollTimePK != other.m_bSkipCollTimePK
		   || m_bSkipMetricColumn != other.m_bSkipMetricColumn
		   || m_bSkipTargetColumn != other.m_bSkipTargetColumn
		   || m_hasComputedColumn != other.m_hasComputedColumn
		   || m_hasKeyColumn != other.m_hasKeyColumn
		   || !m_tableName.equals(other.m_tableName)
	     ) {
		   return false;
	   }
	   //CustomTableMapper:
	   if( null != m_customTableMapper ) {
		   if( null == other.m_customTableMapper
		       || !m_customTableMapper.equals(other.m_customTableMapper)
			  ) {
			   return false;
		   }
	   }
	   else if( null != other.m_customTableMapper ) {
		   return false;
	   }
	   //Columns vector:
	   if( null != m_colDescs ) {
		   if( null == other.m_colDescs ) {
			   return false;
		   }
		   if( m_colDescs.size() != other.m_colDescs.size() ) {
			   return false;
		   }
		   // Columns are compared position by position, so the same columns in a different order
		   // are unequal.
		   for( int colIndex = 0; colIndex < m_colDescs.size(); ++colIndex ){
			   ColumnDescriptor col = (ColumnDescriptor) m_colDescs.get(colIndex);
			   ColumnDescriptor otherCol = (ColumnDescriptor) other.m_colDescs.get(colIndex);
			   if( !col.equals(otherCol) ) {
				   return false;
			   }
		   }
	   }
	   else if( null != other.m_colDescs ) {
		   return false;
	   }
	   //All checks pass...
	   return true;
   }

   /** Hash code consistent with equals; equal descriptors share a table name. */
   public int hashCode()
   {
	   return (m_tableName == null) ? 0 : m_tableName.hashCode();
   }

    /**
     * This method determines whether a table is a CMDB Configuration item
     *
     * @return    boolean
     */	
	public boolean isCmdbConfigurationItem()
	{
		// All three CMDB attributes must be present; if any one is missing, the table is not a
		// CMDB item.
		if ((m_cmdbPkgName != null) && (m_cmdbTypeName !=null) && (m_cmdbModelType != null))
			return true;
		else	
			return false;
	}

	public String getCmdbPackageName()
	{
		return m_cmdbPkgName;
	}
    
    public String getCmdbTypeName()
    {
    	return m_cmdbTypeName;
    }
    
    public String getCmdbModelType()
    {
	return m_cmdbModelType;
    }
}
