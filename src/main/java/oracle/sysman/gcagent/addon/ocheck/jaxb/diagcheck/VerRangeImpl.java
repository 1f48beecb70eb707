/*
 * Wraps a VerRange XML element holding two string attributes, STARTVER and ENDVER, in no
 * namespace. Each setter prints its argument with JaxbDatatypeConverter and writes the attribute;
 * each getter reads and parses it back, so the element itself is the only store. The bounds are
 * kept as plain strings with no comparison or ordering between them, and the schema array is
 * empty, so populateNodeArray claims no children before deferring to the base class.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class VerRangeImpl extends JaxbNode implements VerRange
{
  //constructors
  public VerRangeImpl(XMLDocument doc)
  {
    super("VerRange", "", doc);
  }
  public VerRangeImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public VerRangeImpl(XMLElement elem)
  {
    super(elem);
  }
  //METHODS
  public void setENDVER(String endver)
  {
    super.setJaxbAttr("ENDVER", "", JaxbDatatypeConverter.printString(endver));
  }
  public String getENDVER()
  {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("ENDVER", ""));
  }

  public void setSTARTVER(String startver)
  {
    super.setJaxbAttr("STARTVER", "", JaxbDatatypeConverter.printString(startver));
  }
  public String getSTARTVER()
  {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("STARTVER", ""));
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
      // Nodes with a null local name, such as text between elements, are stepped over.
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
    return _VerRange;
  }

  static final Object _VerRange[] =
  {
  };

}
