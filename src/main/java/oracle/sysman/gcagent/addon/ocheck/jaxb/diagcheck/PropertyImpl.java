/*
 * Wraps a Property XML element whose value is its text content and whose OPTIONAL, NAME and SCOPE
 * attributes sit in no namespace. Each setter converts its argument to text with
 * JaxbDatatypeConverter and writes it as an attribute on the element; each getter reads the
 * attribute back and parses it, so this object caches nothing itself. Property has no child
 * elements in its schema, so populateNodeArray claims none before deferring to the base class.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class PropertyImpl extends JaxbNode implements Property
{
  //constructors
  public PropertyImpl(XMLDocument doc)
  {
    super("Property", "", doc);
  }
  public PropertyImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public PropertyImpl(XMLElement elem)
  {
    super(elem);
  }
  //METHODS
  public void setValue(String mixedChildValues)
  {
    // Sets the element's text content through the base class, which is kept apart from the three
    // attributes below.
    super.setJaxbStringValue( mixedChildValues);
  }
  public String getValue()
  {
    return  super.getJaxbStringValue();
  }
  public void setOPTIONAL(boolean optional)
  {
    super.setJaxbAttr("OPTIONAL", "", JaxbDatatypeConverter.printBoolean(optional));
  }

  public boolean isOPTIONAL()
  {
    String retValue = super.getJaxbAttr("OPTIONAL", "");
    // The attribute text is parsed as an XML Schema boolean, so for example true or 1 gives true
    // and false or 0 gives false.
    boolean retAttribute = JaxbDatatypeConverter.parseBoolean(retValue);
    if (!retAttribute)
      return false;

    return retAttribute;
  }
  public void setNAME(String name)
  {
    super.setJaxbAttr("NAME", "", JaxbDatatypeConverter.printString(name));
  }

  public String getNAME()
  {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("NAME", ""));
  }
  public void setSCOPE(String scope)
  {
    super.setJaxbAttr("SCOPE", "", JaxbDatatypeConverter.printString(scope));
  }

  public String getSCOPE()
  {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("SCOPE", ""));
  }
  //JAXB utility methods

  public void populateNodeArray(XMLNode node)
  {
    XMLNode curNode = (XMLNode) node.getFirstChild();
    int nodeIndex = 0;

    while (curNode != null)
    {
      String curNodeName = curNode.getLocalName();
      String curNodeNs = curNode.getNamespaceURI();
      if (curNodeName == null)
      { // not interested in this node
        curNode = (XMLNode) curNode.getNextSibling();
        nodeIndex++;
        continue;
      }
      if (curNodeNs == null)
      {
        curNodeNs = "";
      }


      curNode = (XMLNode) curNode.getNextSibling();
      nodeIndex++;
    }
    super.populateNodeArray(node);
  }

  //Internal utility methods

  protected Object[] getSchemaObject()
  {
    return _Property;
  }

  static final Object _Property[] =
  {
  };

}
