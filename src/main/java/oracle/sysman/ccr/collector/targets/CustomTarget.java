package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Target used to represent Custom targets.
 */
public class CustomTarget extends Target
{
	/**
	 * Constructor for a custom target that belongs to an Oracle Home.
	 * @param attributes Attributes from XML
	 * @param OracleHome Oracle Home of the target
	 * @param HomeName Name of the Oracle Home
	 * @throws org.xml.sax.SAXException thrown in the case of conversion of attributes failing
	 */
	public CustomTarget(final Attributes attributes, final String OracleHome, final String HomeName) throws SAXException
	{
		// Both values go to Target unchanged; the custom targets parser always passes null for
		// HomeName and only sets OracleHome inside an OracleHome element.
		super(attributes, OracleHome, HomeName);
	}

	/**
	 * Constructor for when HomeName/OracleHome not relevant
	 * @param attributes Attributes from XML
	 * @throws org.xml.sax.SAXException thrown in the case of conversion of attributes failing
	 */
	public CustomTarget(final Attributes attributes) throws SAXException
	{
		super(attributes);
	}

}
