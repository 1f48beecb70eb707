/*
 * Computes a group of target properties from one query and stores them in the target's environment
 * map. The constructor turns PROP_LIST and then OPT_PROP_LIST into one ordered name list. It keeps
 * ValidIf children as applicability conditions and keeps only the QueryDescriptor children whose
 * AGENT_MODE is applicable for OCM. evaluate checks the ValidIf conditions, runs the descriptor
 * selected for the target and assigns column i of the first result row to the i-th name.
 * areAllApplicableFetchletIdsSupported checks every kept descriptor's fetchlet against the
 * FetchletManager.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//-----------------------------------------------------------------------------
// Class DynamicProperties
//-----------------------------------------------------------------------------
public class DynamicProperties implements ValiditySelectorEnabled
{

	//-----------------------------------------------------------------------------
	// Class Constants
	//-----------------------------------------------------------------------------		

	private static Logger s_log = Logger.getInstance(oracle.sysman.ccr.collector.targets.metadata.DynamicProperties.class);

	static final String TAGNAME = "DynamicProperties";

	static final String ATTR_NAME = "NAME";

	static final String ATTR_PROP_LIST = "PROP_LIST";

	static final String ATTR_OPT_PROP_LIST = "OPT_PROP_LIST";

	//-----------------------------------------------------------------------------
// Class Variables 
//-----------------------------------------------------------------------------
	private Vector m_prop_list; // Use Vector to peserve sequence

	private ValiditySelectorList m_ValidIfList;

	/**
	 * Holds only QueryDescriptor objects, and the casts in areAllApplicableFetchletIdsSupported
	 * and evaluate rely on that.
	 */
	private ValiditySelectorList m_queryDescList;

	private String m_name;
	//-----------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------		 

	//TODO -- throw an exception if 'optional' property cannot be resolved.		

	public DynamicProperties(Element elem) throws SAXException
	{
		m_prop_list = null;
		m_ValidIfList = new ValiditySelectorList();
		m_queryDescList = new ValiditySelectorList();
		m_name = null;

		m_name = elem.getAttribute(ATTR_NAME);
		String prop_list = elem.getAttribute(ATTR_PROP_LIST);
		String opt_prop_list = elem.getAttribute(ATTR_OPT_PROP_LIST);

		// StringTokenizer drops empty tokens, so "A;;B" yields A and B, and an attribute with no
		// tokens adds no names.
		StringTokenizer m_st1 = new StringTokenizer(prop_list, ";");
		StringTokenizer m_st2 = new StringTokenizer(opt_prop_list, ";");

		// Required names come first, then optional ones, because position i is matched to result
		// column i: PROP_LIST="A;B" with OPT_PROP_LIST="C" gives [A, B, C], so C takes column 2.
		m_prop_list = new Vector();
		while (m_st1.hasMoreTokens())
		{
			String token = m_st1.nextToken();
			m_prop_list.add(token);
		}
		while (m_st2.hasMoreTokens())
		{
			String token = m_st2.nextToken();
			m_prop_list.add(token);
		}

		NodeList enclosedElements = elem.getChildNodes();
		for (int j = 0; j < enclosedElements.getLength(); j++)
		{
			Node current = enclosedElements.item(j);
			if (current.getNodeType() == Node.ELEMENT_NODE)
			{

				if (current.getNodeName().equals("ValidIf"))
				{
					ValiditySelector validElement = new ValidIf((Element) current);
					m_ValidIfList.add(validElement);
				}
				else if (current.getNodeName().equals("QueryDescriptor"))
				{

					// A QueryDescriptor without an AGENT_MODE attribute is dropped, as is one
					// whose mode TargetMetadata rejects for OCM.
					Node attr = current.getAttributes().getNamedItem("AGENT_MODE");

					if (attr != null && TargetMetadata.isApplicableForOcm(attr.getNodeValue()))
					{
						ValiditySelector validElement = new QueryDescriptor((Element) current);
						m_queryDescList.add(validElement);
					}
				}
			}
		}
	}

	// Validate if all the Fetchlets defined for this Property are 
	// supported in the current collector version

	public boolean areAllApplicableFetchletIdsSupported() throws SAXException
	{

		// Returns false when no descriptor was kept, when any entry is null, or at the first
		// fetchlet ID the manager does not recognise. It returns true only when every descriptor
		// passes.
		boolean is_supported = false;

		if (m_queryDescList.size() == 0)
			return false;

		try
		{

			QueryDescriptor query_desc = null;

			FetchletManager fetchlet_manager = FetchletManager.getInstance();

			for (int i = 0; i < m_queryDescList.size(); i++)
			{
				query_desc = (QueryDescriptor) m_queryDescList.get(i);

				if (query_desc == null)
					return false;

				is_supported = fetchlet_manager.isValidFetchlet(query_desc.getFetchletId());

				if (!is_supported)
					return false;
			}
		}
		catch (FileNotFoundException e)
		{
			// Manager start-up and registry failures surface as a SAXException that carries only a
			// message; the original exception is not attached.
			throw new SAXException("Error instantiating Fetchlet Manager");
		}
		catch (IOException e)
		{
			throw new SAXException("Error instantiating Fetchlet Manager");
		}
		catch (FetchletException e)
		{
			throw new SAXException("Error getting fetchlet registry for " + m_name + " dynamic property");
		}

		return true;
	}

	public boolean isElementValid(Target target) throws SAXException
	{
		//  use ValidIf list to exclude the target from validation of fragments.
		return m_ValidIfList.isValid(target);
	}

	public void evaluate(Target target) throws SAXException
	{
		MetricResult result = null;
		Vector rows = null;
		ValueRow valueRow = null;

		// This is the target's own map, changed in place, so any property set here is visible to
		// all other code that reads this target's environment.
		HashMap env = target.m_env;
		String value = null;
		boolean failed = false;

		if (s_log.isEnabledFor(Logger.DEBUG))
			s_log.debug(new StringBuffer().append("Evaluating dynamic property element \"").append(m_name).append("\" for target (").append(target.getTargetName()).append(", ").append(target.getTargetType()).append(").").toString());

		// When the ValidIf conditions reject the target, the method returns without touching env.
		if (isElementValid(target) == true)
		{

			// May be null when no kept descriptor applies to this target; result then stays null
			// and failed stays false.
			QueryDescriptor query_desc = (QueryDescriptor) m_queryDescList.getValidElement(target);

			try
			{
				if (query_desc != null)
				{

					if (query_desc.getFetchletId().equals("VersionRangeComputer")) // TODO STOP HARDCODING
					{
						result = query_desc.collect(target, false);
					}
					else
						result = query_desc.collect(target);
				}
			}
			catch (FetchletException e)
			{
				result = null;

				failed = true;
				if (s_log.isEnabledFor(Logger.DEBUG))
					s_log.debug("DEV-WARN: FetchletException while computing DynamicProperty \"" + m_name + "\": " + e.getMessage() + ". Setting those properties as NULL.");
			}

			if (result != null)
			{
				rows = result.getValueRows();
			}

			// Only the first row is used and any further rows are ignored. An empty row list
			// leaves valueRow null, so every property gets null.
			if (rows != null && rows.size() >= 1)
			{
				valueRow = (ValueRow) rows.get(0);
			}

			for (int i = 0; i < m_prop_list.size(); i++)
			{
				String prop_name = (String) m_prop_list.get(i);

				if (valueRow != null)
				{
					value = valueRow.getValue(i);
				}
				else
				{
					value = null;
				}

				// Names already in env are never overwritten. Otherwise, with no descriptor
				// (result null, failed false) the name stays absent and is only logged. A fetchlet
				// failure or a result without rows stores the name with null, and a row stores its
				// column i.
				if (!env.containsKey(prop_name))
				{
					if (result == null && failed == false)
					{
						if (s_log.isEnabledFor(Logger.DEBUG))
							s_log.debug("DEV-WARN: Property \"" + prop_name + "\" was not computed.");
					}
					else
					{
						env.put(prop_name, value); // (Could be null for optional)
						if (s_log.isEnabledFor(Logger.DEBUG))
							s_log.debug("Set Dynamic Property \"" + prop_name + "\" = \"" + value + "\".");
					}
				}
				else
				{
					if (s_log.isEnabledFor(Logger.DEBUG))
						s_log.debug("Property \"" + prop_name + "\" already present. Value = \"" + (String) env.get(prop_name) + "\".");
				}
			}
		}
	}
}
