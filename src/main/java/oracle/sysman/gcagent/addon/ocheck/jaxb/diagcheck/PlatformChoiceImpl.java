/*
 * Wraps a PlatformChoice XML element that carries one string attribute, PLATFORM, in no namespace.
 * setPLATFORM and getPLATFORM convert through JaxbDatatypeConverter and keep the value as an
 * attribute on the wrapped element rather than in a field, so a read returns whatever the XML
 * currently holds. The schema array is empty, and populateNodeArray claims no children before
 * handing the node to the base class.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class PlatformChoiceImpl extends JaxbNode implements PlatformChoice
{
  //constructors
  public PlatformChoiceImpl(XMLDocument doc)
  {
    super("PlatformChoice", "", doc);
  }
  public PlatformChoiceImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public PlatformChoiceImpl(XMLElement elem)
  {
    super(elem);
  }
  //METHODS
  public void setPLATFORM(String platform)
  {
    // The attribute key is the upper-case PLATFORM, the same key getPLATFORM reads.
    super.setJaxbAttr("PLATFORM", "", JaxbDatatypeConverter.printString(platform));
  }

  public String getPLATFORM()
  {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("PLATFORM", ""));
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
    return _PlatformChoice;
  }

  static final Object _PlatformChoice[] =
  {
  };

}
