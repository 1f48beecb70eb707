package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class used for parsing the custom targets XML.
 * @see TargetsXMLParser
 */
class CustomTargetsXMLParser extends TargetsXMLParser
{
	private static Logger s_log = Logger.getInstance(CustomTargetsXMLParser.class);

	private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");

	// Tag used to identify the OracleHomes element within Custom Targets XML
	final static String ORACLE_HOMES_TAG = "OracleHomes";

	// Tag used to identify OracleHome reference within Custom Targets XML
	final static String ORACLE_HOME_TAG = "OracleHome";

	// Attribute used to supply location of an ORACLE_HOME within an OracleHome tag (for custom targets)
	final static String LOCATION_ATTRIBUTE = "LOCATION";

	// Flag used when processing the Custom Targets XML to determine whether or not we are already in a target stanza (this should not happen).
	private boolean m_InTarget;

	// ORACLE_HOME currently being reported on
	private String m_OracleHome;

	public void startDocument() throws SAXException
	{
		if (s_log.isEnabledFor(Logger.INFO))
		{
			s_log.info(TargetsMsgID.STARTING_PARSE_OF_CUSTOM_TARGETS);
		}
	}

	public void endDocument() throws SAXException
	{
		if (s_log.isEnabledFor(Logger.INFO))
		{
			s_log.info(TargetsMsgID.ENDING_PARSE_OF_CUSTOM_TARGETS);
		}
	}

	/**
	 * Return a basic custom target.
	 * @param attributes Attributes from XML
	 * @return Target created
	 * @throws org.xml.sax.SAXException thrown in the case of conversion of attributes failing
	 */
	public Target createTarget(final Attributes attributes) throws SAXException
	{
		return new CustomTarget(attributes);
	}

	/**
	 * Element names are matched on qName, ignoring case. A TARGET inside an OracleHome element is
	 * tied to that element's LOCATION; any other TARGET gets no home.
	 */
	public void startElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes) throws SAXException
	{
		final TargetManager tm = TargetManager.getInstance();

		// See what type of tag we are dealing with
		if (qName.equalsIgnoreCase(ORACLE_HOME_TAG))
		{
			// OracleHome elements may not nest: a second start before the matching end fails the
			// parse.
			if (m_OracleHome != null)
			{
				throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_ORACLE_HOME_ELEMENT_ERR, false));
			}
			else
			{
				// If LOCATION is absent this stays null, so enclosed targets are created without a
				// home and nesting is not detected.
				m_OracleHome = attributes.getValue(LOCATION_ATTRIBUTE);
			}
		}
		else if (qName.equalsIgnoreCase("TARGET"))
		{
			// Sanity check as these should not occur
			if (m_InTarget)
			{
				throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_ELEMENT_ERR, false));
			}
			else
			{
				m_InTarget = true;
			}

			// Create the new target using the attributes and place it in the TargetManager class
			if (m_OracleHome == null)
			{
				// overrideTarget is used for every target, whether or not it sits under an
				// OracleHome.
				tm.overrideTarget(new CustomTarget(attributes));
			}
			else
			{
				tm.overrideTarget(new CustomTarget(attributes, m_OracleHome, null));
			}
		}
	}

	public void endElement(final String namespaceUri, final String localName, final String qName) throws SAXException
	{
		// See what type of tag we are dealing with
		if (qName.equalsIgnoreCase(ORACLE_HOME_TAG))
		{
			// Resetting here lets a later sibling OracleHome element start without tripping the
			// nesting check.
			m_OracleHome = null;
		}
		else if (qName.equalsIgnoreCase("TARGET"))
		{
			m_InTarget = false;
		}
	}

}
