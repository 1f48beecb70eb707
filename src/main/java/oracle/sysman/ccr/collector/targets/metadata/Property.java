package oracle.sysman.ccr.collector.targets.metadata;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A Property is used for sending information to collectors
 * (e.g. UNIXDBCol, SqlCol, ...) from the Agent or other collectors.<P>
 *
 * The Property object can have one of the following scopeIds:
 * <OL>
 * <LI>SCOPEID_GLOBAL</LI>
 * <LI>SCOPEID_INSTANCE</LI>
 * <LI>SCOPEID_USER</LI>
 * <LI>SCOPEID_SYSGLOB</LI>
 * <LI>SCOPEID_HOST</LI>
 * <LI>SCOPEID_RUNTIME</LI>
 * <LI>SCOPEID_CONDITION</LI>
 * <LI>SCOPEID_ENV</LI>
 * </OL>
 */
public class Property implements Cloneable
{
  static final String TAGNAME = "Property";

  /**
   * Returned by getScopeId(String) for an unknown name. setScopeId(int) rejects it, so it is never
   * stored.
   */
  static final int SCOPEID_INVALID=-1;
  static final int SCOPEID_GLOBAL=0;
  static final int SCOPEID_INSTANCE=1;
  static final int SCOPEID_USER=2;
  static final int SCOPEID_SYSGLOB=3;
  static final int SCOPEID_HOST=4;
  static final int SCOPEID_RUNTIME=5;
  static final int SCOPEID_CONDITION=6;
  static final int SCOPEID_ENV=7;

  /**
   * Valid ids run from 0 to 7. setScopeId(int) tests SCOPEID_GLOBAL and SCOPEID_ENV directly, so a
   * new scope after ENV needs both MAX_SCOPEID and that test moved.
   */
  static final int MIN_SCOPEID=SCOPEID_GLOBAL;
  static final int MAX_SCOPEID=SCOPEID_ENV;

  private static final String SCOPE_GLOBAL="GLOBAL";
  private static final String SCOPE_INSTANCE="INSTANCE";
  private static final String SCOPE_USER="USER";
  private static final String SCOPE_SYSGLOB="SYSTEMGLOBAL";
  private static final String SCOPE_HOST="HOST";
  private static final String SCOPE_RUNTIME="RUNTIME";
  private static final String SCOPE_CONDITION="CONDITION";
  private static final String SCOPE_ENV="ENV";

  static HashMap m_scopeTable;

  static {
    m_scopeTable = null;
    // Maps XML scope names to ids. Lookups are exact and case-sensitive, so "instance" is
    // rejected. SCOPEID_SYSGLOB is spelled SYSTEMGLOBAL in XML.
    m_scopeTable = new HashMap();
    m_scopeTable.put(SCOPE_GLOBAL, new Integer(SCOPEID_GLOBAL));
    m_scopeTable.put(SCOPE_INSTANCE, new Integer(SCOPEID_INSTANCE));
    m_scopeTable.put(SCOPE_USER, new Integer(SCOPEID_USER));
    m_scopeTable.put(SCOPE_SYSGLOB, new Integer(SCOPEID_SYSGLOB));

    // A Property element can also have a host SCOPEID.
    m_scopeTable.put(SCOPE_HOST, new Integer(SCOPEID_HOST));
    // A Property element can also have a runtime SCOPEID.
    m_scopeTable.put(SCOPE_RUNTIME, new Integer(SCOPEID_RUNTIME));
    // A Property element can also have a CONDITION SCOPEID.
    m_scopeTable.put(SCOPE_CONDITION, new Integer(SCOPEID_CONDITION));
    // A Property element can also have a ENV SCOPEID.
    m_scopeTable.put(SCOPE_ENV, new Integer(SCOPEID_ENV));
  }
  // Attribute names
  private static final String ATTR_NAME="NAME";
  private static final String ATTR_SCOPE="SCOPE";
  private static final String ATTR_OPTIONAL="OPTIONAL";

  private String m_name          = null;
  /**
   * Every constructor overwrites this default or throws.
   */
  private int    m_scopeId       = SCOPEID_GLOBAL;
  private boolean m_optional       = false; // Default to false

  /**
   * A null value here is reported as an empty string by getContents().
   */
  private String m_contents      = null;
  /**
   * Constructor, using a scopeId.
   * @param name Name of property.
   * @param scopeId scope Id for property. The scopeId must be between MIN_SCOPEID and MAX_SCOPEID.
   * @exception SAXException Thrown if invalid values are input for name or scopeId.
   */
  public Property(String name, int scopeId) throws SAXException
  {
    this.setName(name);
    this.setScopeId(scopeId);
  }
  /**
   * Constructor, using a scopeName
   * @param name Name of property
   * @param scopeName The scope for the property. The scopeName must be one of: GLOBAL, INSTANCE, USER,
   *                  SYSTEMGLOBAL, HOST, RUNTIME, CONDITION or ENV
   * @param contents The value for the property
   * @exception SAXException Thrown if invalid values are input for name or scopeName
   */
  public Property(String name, String scopeName, String contents) throws SAXException
  {
    this.setName(name);
    this.setScopeId(scopeName);
    this.setContents(contents);
  }
  /**
   * Constructor. Creates an Property from an XML Element.
   * @param propertyElement A Property element. A Property element is usually embedded
   *                        in a collector tag.
   * @exception SAXException Thrown if XML schema is not respected (invalid name or scope)
   */
  public Property(Element propertyElement) throws SAXException
  {
    // Get parameters
    // Get name
    String pname = propertyElement.getAttribute(ATTR_NAME);
    // DOM getAttribute returns an empty string for a missing attribute, so a Property element
    // without NAME fails here with a SAXException.
    this.setName(pname);

    // Get scope
    String scope = propertyElement.getAttribute(ATTR_SCOPE);

    // A missing SCOPE also arrives as an empty string. It is not a key in the scope table, so it
    // is rejected.
    this.setScopeId(scope);

    // Get Optional
    if (propertyElement.hasAttribute(ATTR_OPTIONAL))
    {
      // Only "true" in any letter case sets optional. Any other value clears it.
      this.setOptional(propertyElement.getAttribute(ATTR_OPTIONAL));
    }

    // Get contents
    this.setContents(propertyElement);
  }
  /**
   * The name is resolved through the scope table, then the id goes through the int overload's
   * range check.
   */
  private void setScopeId(String scopeName) throws SAXException
  {
    if (this.m_scopeTable.containsKey(scopeName))
    {
      this.setScopeId( ((Integer)this.m_scopeTable.get(scopeName)).intValue() );
    }
    else
    {
      throw new SAXException("Invalid Property " + ATTR_SCOPE + " specified, " + scopeName);
    }
  }
  private void setOptional(String scopeName)
  {
    if (scopeName != null && scopeName.equalsIgnoreCase("TRUE"))
    {
      this.m_optional = true;
    }
    else
    {
      this.m_optional = false;
    }
  }
  private int getScopeId(String scopeName)
  {
    int ret = SCOPEID_INVALID;
    if (this.m_scopeTable.containsKey(scopeName))
    {
      ret = ((Integer)this.m_scopeTable.get(scopeName)).intValue();
    }
    return ret;
  }
  /**
   * Gets the property name
   * @return The property name
   */
  public String getName()
  {
    return this.m_name;
  }
  /**
   * Sets the property's name
   * @param name The property's name.
   * @exception SAXException Thrown if name is null or zero length
   */
  public void setName(String name) throws SAXException
  {
    // Null and empty names are rejected. Whitespace-only names are accepted.
    if ((name == null) || (name.equals("")))
    {
      throw new SAXException("Invalid value for NAME in " + Property.TAGNAME);
    }
    this.m_name = name;
  }
  /**
   * Gets the property's scopeId
   * @return The property's scopeId.
   */
  public int getScopeId()
  {
    return this.m_scopeId;
  }
  /**
   * Sets the property's scopeId
   * @param scopeId The property's scopeId
   * @exception SAXException Thrown if scopeId is not between MIN_SCOPEID and MAX_SCOPEID
   */
  public void setScopeId(int scopeId) throws SAXException
  {
    if ((scopeId < SCOPEID_GLOBAL) || (scopeId > SCOPEID_ENV))
    {
      throw new SAXException("Invalid value for scope : " + scopeId + " in " + Property.TAGNAME);
    }
    this.m_scopeId = scopeId;
  }
  /**
   * Sets the optional attribute for the Property
   * @param optional true if the Property is optional
   */
   public void setOptional(boolean optional)
   {
     this.m_optional = optional;
   }
   /**
    * Indicates if the Property is optional
    * @return true, if optional. false, if not.
    */
   public boolean isOptional()
   {
     return this.m_optional;
   }
  /**
   * Sets the property's contents
   * @param contents The property's contents
   */
  public void setContents(String contents)
  {
    this.m_contents = contents;
  }
  /**
   * Sets the property's contents from the text children of an element;
   * the last text child wins.
   * @param elem An element whose text children contain the contents.
   */
  public void setContents(Element elem)
  {
    // Get contents
    NodeList children = elem.getChildNodes();
    // Each text child replaces the previous contents, so text split by child elements keeps only
    // its last part. CDATA sections are not TEXT_NODE and are skipped. With no text child,
    // contents stay as they were.
    for (int i = 0 ; (i < children.getLength()) ; i++)
    {
      Node currentNode = children.item(i);
      if (currentNode.getNodeType() == Node.TEXT_NODE)
      {
        this.setContents(currentNode.getNodeValue());
      }
    }
  }
  /**
   * Gets the property's contents
   * @return The property contents value. If there is no contents value, returns an empty string.
   */
  public String getContents()
  {
    return (this.m_contents == null ? "" : this.m_contents);
  }
  /**
   * Creates a clone of an object.
   * @exception CloneNotSupportedException Thrown if object cannot be cloned.
   * @return A cloned object.
   */
  public Object clone() throws CloneNotSupportedException
  {
    // The fields are Strings, an int and a boolean, so the copy shares no mutable state with the
    // original.
    return super.clone();
  }

}
