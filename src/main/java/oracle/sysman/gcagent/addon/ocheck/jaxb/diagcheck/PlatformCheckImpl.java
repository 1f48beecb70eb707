/*
 * Wraps a PlatformCheck XML element whose only recognised children are PlatformChoice elements in
 * no namespace. When bound to an element, populateNodeArray walks its children and registers each
 * matching child with the JaxbNode base under the name PlatformChoice and slot 0.
 * getPlatformChoice reads that same slot back as a List, and createJaxbNode turns each such child
 * into a PlatformChoiceImpl. The static schema array records PlatformChoice as this type's sole
 * child entry.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class PlatformCheckImpl extends JaxbNode implements PlatformCheck
{
  //constructors
  public PlatformCheckImpl(XMLDocument doc)
  {
    super("PlatformCheck", "", doc);
  }
  public PlatformCheckImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public PlatformCheckImpl(XMLElement elem)
  {
    super(elem);
  }
  //METHODS
  public List getPlatformChoice()
  {
    // Name, empty namespace and index 0 form the same key that populateNodeArray registers
    // children under.
    return super.getList("PlatformChoice", "", this, 0);
  }
  //JAXB utility methods
  public Object createJaxbNode(XMLNode node)
  {
    String nodeName = node.getLocalName();
    String nodeNs = node.getNamespaceURI();
    // A node with no namespace returns null here; mapping it to an empty string lets the equals
    // check below match it.
    if (nodeNs == null)
      nodeNs = "";

    if (nodeName.equals("PlatformChoice") && nodeNs.equals(""))
      return new PlatformChoiceImpl((XMLElement) node);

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


      if (curNodeName!=null && curNodeName.equals("PlatformChoice") && curNodeNs.equals(""))
      super.setNodeVectorValue("PlatformChoice", "", this, 0, curNode);

      curNode = (XMLNode) curNode.getNextSibling();
      nodeIndex++;
    }
    super.populateNodeArray(node);
  }

  //Internal utility methods

  protected Object[] getSchemaObject()
  {
    return _PlatformCheck;
  }

  static final Object _PlatformChoice[] =
  {
  };

  static final Object _PlatformCheck[] =
  {
    _PlatformChoice

  };

}
