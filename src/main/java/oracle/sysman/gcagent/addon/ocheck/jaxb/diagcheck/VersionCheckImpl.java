/*
 * Wraps a VersionCheck XML element whose children are VerRange elements in no namespace.
 * populateNodeArray walks the element's children and registers each VerRange with the JaxbNode
 * base under the name VerRange and slot 0; getVerRange reads that slot back as a List, and
 * createJaxbNode turns each matching node into a VerRangeImpl. The static schema array lists
 * VerRange as the sole child entry, and getSchemaObject hands it to the base class.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class VersionCheckImpl extends JaxbNode implements VersionCheck
{
  //constructors
  public VersionCheckImpl(XMLDocument doc)
  {
    super("VersionCheck", "", doc);
  }
  public VersionCheckImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public VersionCheckImpl(XMLElement elem)
  {
    super(elem);
  }
  //METHODS
  public List getVerRange()
  {
    return super.getList("VerRange", "", this, 0);
  }
  //JAXB utility methods
  public Object createJaxbNode(XMLNode node)
  {
    String nodeName = node.getLocalName();
    String nodeNs = node.getNamespaceURI();
    if (nodeNs == null)
      nodeNs = "";

    if (nodeName.equals("VerRange") && nodeNs.equals(""))
      return new VerRangeImpl((XMLElement) node);

    return null;
  }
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


      // Children with other names, or VerRange in a namespace, are passed over; each match is
      // added under the same key that getVerRange reads.
      if (curNodeName!=null && curNodeName.equals("VerRange") && curNodeNs.equals(""))
      super.setNodeVectorValue("VerRange", "", this, 0, curNode);

      curNode = (XMLNode) curNode.getNextSibling();
      nodeIndex++;
    }
    super.populateNodeArray(node);
  }

  //Internal utility methods

  protected Object[] getSchemaObject()
  {
    return _VersionCheck;
  }

  static final Object _VerRange[] =
  {
  };

  static final Object _VersionCheck[] =
  {
    _VerRange

  };

}
