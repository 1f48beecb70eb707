/*
 * Wraps a QueryDescriptor XML element that holds a FETCHLET_ID attribute and any number of
 * Property child elements, all in no namespace. The attribute lives on the element and is
 * converted through JaxbDatatypeConverter on each access. Children follow a two-step path:
 * populateNodeArray registers each Property child with the base class under slot 0, getProperty
 * returns that slot as a List, and createJaxbNode builds a PropertyImpl for each such node.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class QueryDescriptorImpl extends JaxbNode implements QueryDescriptor
{
  //constructors
  public QueryDescriptorImpl(XMLDocument doc)
  {
    super("QueryDescriptor", "", doc);
  }
  public QueryDescriptorImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public QueryDescriptorImpl(XMLElement elem)
  {
    super(elem);
  }
  //METHODS
  public void setFETCHLETID(String fetcletId)
  {
    // The Java name FETCHLETID maps to the attribute name FETCHLET_ID, with an underscore.
    super.setJaxbAttr("FETCHLET_ID", "", JaxbDatatypeConverter.printString(fetcletId));
  }
  public String getFETCHLETID()
  {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("FETCHLET_ID", ""));
  }

  public List getProperty()
  {
    return super.getList("Property", "", this, 0);
  }
  //JAXB utility methods
  public Object createJaxbNode(XMLNode node)
  {
    String nodeName = node.getLocalName();
    String nodeNs = node.getNamespaceURI();
    if (nodeNs == null)
      nodeNs = "";

    // Only Property in the empty namespace is recognised; a Property element in some other
    // namespace returns null.
    if (nodeName.equals("Property") && nodeNs.equals(""))
      return new PropertyImpl((XMLElement) node);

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


      if (curNodeName!=null && curNodeName.equals("Property") && curNodeNs.equals(""))
      super.setNodeVectorValue("Property", "", this, 0, curNode);

      curNode = (XMLNode) curNode.getNextSibling();
      nodeIndex++;
    }
    super.populateNodeArray(node);
  }

  //Internal utility methods

  protected Object[] getSchemaObject()
  {
    return _QueryDescriptor;
  }

  static final Object _Property[] =
  {
  };

  static final Object _QueryDescriptor[] =
  {
    _Property

  };

}
