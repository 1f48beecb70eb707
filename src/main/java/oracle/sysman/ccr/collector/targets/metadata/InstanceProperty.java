/*
 * Describes one instance property a target may carry, read from an InstanceProperty element: its
 * name, a set of flags, an optional Display child and ValidIf conditions. The constructor parses
 * the element once, and the setters let callers override any field afterwards. isElementValid
 * applies the ValidIf conditions to a target. The default value is never read from the element and
 * stays null until setDefaultValue is called.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//-----------------------------------------------------------------------------
// Class InstanceProperty
//-----------------------------------------------------------------------------
public class InstanceProperty implements ValiditySelectorEnabled
{

	private static Logger s_log = Logger.getInstance(oracle.sysman.ccr.collector.targets.metadata.InstanceProperty.class);

	static final String TAGNAME = "InstanceProperty";

	static final String ATTR_NAME = "NAME";

	static final String ATTR_OPTIONAL = "OPTIONAL";

	static final String ATTR_CREDENTIAL = "CREDENTIAL";

	static final String ATTR_READONLY = "READONLY";

	static final String ATTR_NEED_REENTER = "NEED_REENTER";

	static final String ATTR_HIDE_ENTRY = "HIDE_ENTRY";

	static final String ATTR_CHECK_ORIGINAL = "CHECK_ORIGINAL";

	static final String ATTR_IS_COMPUTED = "IS_COMPUTED";

	static final String ATTR_WAS_REQUIRED = "WAS_REQUIRED";

	// Class variables
	private String m_name;

	private boolean m_optional;

	private boolean m_credential;

	private boolean m_readOnly;

	private boolean m_needReEnter;

	private boolean m_hideEntry;

	private boolean m_checkOriginal;

	private boolean m_isComputed;

	private boolean m_wasRequired;

	private Display m_display;

	private String m_defaultValue;

	/**
	 * Filled with one ValidIf per child, in document order; isElementValid delegates to it.
	 */
	private ValiditySelectorList m_ValidIfList;

	//Constructor

	public InstanceProperty(Element elem) throws SAXException
	{

		m_name = null;
		m_optional = false;
		m_credential = false;
		m_readOnly = false;
		m_needReEnter = false;
		// This is the only flag that defaults to true; the hasAttribute guard below keeps that
		// default when HIDE_ENTRY is missing.
		m_hideEntry = true;
		m_checkOriginal = false;
		m_isComputed = false;
		m_wasRequired = false;
		m_display = null;
		m_defaultValue = null;
		m_ValidIfList = new ValiditySelectorList();

		m_name = elem.getAttribute(ATTR_NAME);
		// Boolean.valueOf yields true only for "true" in any letter case; a missing attribute, or
		// a value such as "yes" or "1", gives false.
		m_optional = Boolean.valueOf(elem.getAttribute(ATTR_OPTIONAL)).booleanValue();
		m_credential = Boolean.valueOf(elem.getAttribute(ATTR_CREDENTIAL)).booleanValue();
		m_readOnly = Boolean.valueOf(elem.getAttribute(ATTR_READONLY)).booleanValue();
		m_needReEnter = Boolean.valueOf(elem.getAttribute(ATTR_NEED_REENTER)).booleanValue();

		// Without this check a missing HIDE_ENTRY would parse to false. For example, an absent
		// attribute keeps true, "TRUE" gives true and "no" gives false.
		if (elem.hasAttribute(ATTR_HIDE_ENTRY)) 
			m_hideEntry = Boolean.valueOf(elem.getAttribute(ATTR_HIDE_ENTRY)).booleanValue();

		m_checkOriginal = Boolean.valueOf(elem.getAttribute(ATTR_CHECK_ORIGINAL)).booleanValue();
		m_isComputed = Boolean.valueOf(elem.getAttribute(ATTR_IS_COMPUTED)).booleanValue();
		m_wasRequired = Boolean.valueOf(elem.getAttribute(ATTR_WAS_REQUIRED)).booleanValue();

		// Children other than ValidIf and Display are ignored, as are non-element nodes.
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
				else if (current.getNodeName().equals("Display"))
				{

					// With several Display children, each one replaces the previous one, so the
					// last wins.
					m_display = new Display((Element) current);

				}

			}
		} // forend any other enclosed element

	} // Constructor end

	/**
	 * The result depends entirely on the ValidIf list, which setValidIfList may have replaced.
	 */
	public boolean isElementValid(Target target) throws SAXException
	{
		//TODO use ValidIf list to exclude the target from validation of fragments.
		return m_ValidIfList.isValid(target);

	}

	public void setCredential(boolean m_credential)
	{
		this.m_credential = m_credential;
	}

	public boolean isCredential()
	{
		return this.m_credential;
	}

	public void setReadOnly(boolean m_readOnly)
	{
		this.m_readOnly = m_readOnly;
	}

	public boolean isReadOnly()
	{
		return this.m_readOnly;
	}

	public void setNeedReEnter(boolean m_needReEnter)
	{
		this.m_needReEnter = m_needReEnter;
	}

	public boolean isNeedReEnter()
	{
		return this.m_needReEnter;
	}

	public void setHideEntry(boolean m_hideEntry)
	{
		this.m_hideEntry = m_hideEntry;
	}

	public boolean isHideEntry()
	{
		return this.m_hideEntry;
	}

	public void setCheckOriginal(boolean m_checkOriginal)
	{
		this.m_checkOriginal = m_checkOriginal;
	}

	public boolean isCheckOriginal()
	{
		return this.m_checkOriginal;
	}

	public void setIsComputed(boolean m_isComputed)
	{
		this.m_isComputed = m_isComputed;
	}

	public boolean isIsComputed()
	{
		return this.m_isComputed;
	}

	public void setWasRequired(boolean m_wasRequired)
	{
		this.m_wasRequired = m_wasRequired;
	}

	public boolean isWasRequired()
	{
		return this.m_wasRequired;
	}

	public void setDisplay(Display m_display)
	{
		this.m_display = m_display;
	}

	public Display getDisplay()
	{
		return this.m_display;
	}

	public void setDefaultValue(String m_defaultValue)
	{
		this.m_defaultValue = m_defaultValue;
	}

	public String getDefaultValue()
	{
		return this.m_defaultValue;
	}

	/**
	 * Replaces the list that isElementValid consults; the new list is used as given.
	 */
	public void setValidIfList(ValiditySelectorList m_ValidIfList)
	{
		this.m_ValidIfList = m_ValidIfList;
	}

	/**
	 * Returns the stored list itself, so selectors added to it change what isElementValid decides.
	 */
	public ValiditySelectorList getValidIfList()
	{
		return this.m_ValidIfList;
	}

	/**
	 * Returns the NAME attribute as read, or whatever setName stored later.
	 */
	public String getName()
	{
		return this.m_name;
	}

	public void setName(String m_name)
	{
		this.m_name = m_name;
	}

}
