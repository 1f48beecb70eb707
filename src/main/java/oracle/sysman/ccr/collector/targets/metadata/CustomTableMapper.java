/*
 * Describes how one metric maps onto a custom repository table: the constructor reads the table
 * name from the element's REP_TABLE_NAME attribute, collects ValidMidTierVersions children into a
 * selector list and collects ColumnMapper children into a metric-to-repository column map. After
 * construction the object is only read, through getTableName, getMappedColumnName and
 * isMidTierValid.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.HashMap;

import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//-----------------------------------------------------------------------------
// Class Custom Table Mapper
//-----------------------------------------------------------------------------
public class CustomTableMapper implements Serializable
{

	private static final long serialVersionUID = -1161913886644502850L;
//-----------------------------------------------------------------------------
// Class Constants
//-----------------------------------------------------------------------------

	private static Logger s_log = Logger.getInstance(oracle.sysman.ccr.collector.targets.metadata.CustomTableMapper.class);

	static final String TAGNAME = "CustomTableMapper";

	static final String ATTR_REP_TABLE_NAME = "REP_TABLE_NAME";

	static final String COLUMN_MAPPER_TAGNAME = "ColumnMapper";

	static final String COLUMN_MAPPER_ATTR_METRIC_COLUMN = "METRIC_COLUMN";

	static final String COLUMN_MAPPER_ATTR_REP_TABLE_COLUMN = "REP_TABLE_COLUMN";

	//-----------------------------------------------------------------------------
// Class Variables 
//-----------------------------------------------------------------------------
	private String m_tableName = null;

	/**
	 * Holds one selector per ValidMidTierVersions child, in document order; isMidTierValid
	 * consults it.
	 */
	private ValiditySelectorList m_ValidMidTierVerList;

	/**
	 * Keys are METRIC_COLUMN values and values are REP_TABLE_COLUMN values; if METRIC_COLUMN
	 * repeats, the later child's column replaces the earlier one.
	 */
	private HashMap m_columnMapper;

	//-----------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------
	public CustomTableMapper(Element elem) throws SAXException
	{
		m_ValidMidTierVerList = new ValiditySelectorList();
		m_columnMapper = new HashMap();

		m_tableName = elem.getAttribute(ATTR_REP_TABLE_NAME);

		NodeList enclosedElements = elem.getChildNodes();
		for (int j = 0; j < enclosedElements.getLength(); j++)
		{
			Node current = enclosedElements.item(j);
			// Only element children count; text and comment nodes between tags are skipped. The
			// ColumnMapper check below is a separate if, but a node can match only one of the two
			// names.
			if (current.getNodeType() == Node.ELEMENT_NODE)
			{

				if (current.getNodeName().equals("ValidMidTierVersions"))
				{
					ValiditySelector validMidTierVersions = new ValidMidTierVersions((Element) current);
					m_ValidMidTierVerList.add(validMidTierVersions);
				}
				//Mapping column names in the repository with column names in metadata file.	
				if (current.getNodeName().equals(COLUMN_MAPPER_TAGNAME))
					m_columnMapper.put(((Element) current).getAttribute(COLUMN_MAPPER_ATTR_METRIC_COLUMN), ((Element) current).getAttribute(COLUMN_MAPPER_ATTR_REP_TABLE_COLUMN));
			}
		}
	}

	public boolean isMidTierValid() throws SAXException
	{
		return m_ValidMidTierVerList.isValid(null); // null means no target
	}

	public String getTableName()
	{
		return m_tableName;

	}

	public String getMappedColumnName (String metricCol)
	{
		// Returns null for a metric column that no ColumnMapper child named, since HashMap.get
		// yields null for an absent key.
		return (String) m_columnMapper.get(metricCol);
	}

}
