/*
 * Stand-in for oracle.xml.parser.v2.XMLNode of the maker's XML parser library (not served).
 * Every node is a wrapper around a JDK DOM node; the work is handed on to the JDK DOM.
 * One wrapper is kept per JDK node (as user data), navigation results come back wrapped
 * (Element -> XMLElement, Document -> XMLDocument, any other node -> XMLNode) and Node
 * arguments are unwrapped before they reach the JDK.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public class XMLNode implements Node
{
   private static final String WRAPPER_KEY = "oracle.xml.parser.v2.XMLNode";

   /** The JDK node this wrapper hands every call on to. */
   protected Node m_node;

   protected XMLNode(Node node)
   {
      bind(node);
   }

   /** Makes this object the wrapper of the given JDK node. */
   protected void bind(Node node)
   {
      m_node = node;
      node.setUserData(WRAPPER_KEY, this, null);
   }

   /** Returns the wrapper of a JDK node, creating it when there is none yet. */
   public static XMLNode wrap(Node node)
   {
      if (node == null || node instanceof XMLNode)
      {
         return (XMLNode) node;
      }
      Object wrapper = node.getUserData(WRAPPER_KEY);
      if (wrapper != null)
      {
         return (XMLNode) wrapper;
      }
      if (node instanceof Document)
      {
         return new XMLDocument((Document) node);
      }
      if (node instanceof Element)
      {
         return new XMLElement((Element) node);
      }
      return new XMLNode(node);
   }

   /** Returns the JDK node behind a (possibly wrapped) node. */
   public static Node unwrap(Node node)
   {
      return node instanceof XMLNode ? ((XMLNode) node).m_node : node;
   }

   static NodeList wrap(final NodeList list)
   {
      return new NodeList()
      {
         public Node item(int index)
         {
            return wrap(list.item(index));
         }

         public int getLength()
         {
            return list.getLength();
         }
      };
   }

   public XMLDocument getOwnerDocument()
   {
      return (XMLDocument) wrap(m_node.getOwnerDocument());
   }

   public String getNodeName() { return m_node.getNodeName(); }
   public String getNodeValue() throws DOMException { return m_node.getNodeValue(); }
   public void setNodeValue(String value) throws DOMException { m_node.setNodeValue(value); }
   public short getNodeType() { return m_node.getNodeType(); }
   public Node getParentNode() { return wrap(m_node.getParentNode()); }
   public NodeList getChildNodes() { return wrap(m_node.getChildNodes()); }
   public Node getFirstChild() { return wrap(m_node.getFirstChild()); }
   public Node getLastChild() { return wrap(m_node.getLastChild()); }
   public Node getPreviousSibling() { return wrap(m_node.getPreviousSibling()); }
   public Node getNextSibling() { return wrap(m_node.getNextSibling()); }
   public NamedNodeMap getAttributes() { return m_node.getAttributes(); }

   public Node insertBefore(Node newChild, Node refChild) throws DOMException
   {
      return wrap(m_node.insertBefore(unwrap(newChild), unwrap(refChild)));
   }

   public Node replaceChild(Node newChild, Node oldChild) throws DOMException
   {
      return wrap(m_node.replaceChild(unwrap(newChild), unwrap(oldChild)));
   }

   public Node removeChild(Node oldChild) throws DOMException
   {
      return wrap(m_node.removeChild(unwrap(oldChild)));
   }

   public Node appendChild(Node newChild) throws DOMException
   {
      return wrap(m_node.appendChild(unwrap(newChild)));
   }

   public boolean hasChildNodes() { return m_node.hasChildNodes(); }
   public Node cloneNode(boolean deep) { return wrap(m_node.cloneNode(deep)); }
   public void normalize() { m_node.normalize(); }
   public boolean isSupported(String feature, String version) { return m_node.isSupported(feature, version); }
   public String getNamespaceURI() { return m_node.getNamespaceURI(); }
   public String getPrefix() { return m_node.getPrefix(); }
   public void setPrefix(String prefix) throws DOMException { m_node.setPrefix(prefix); }
   public String getLocalName() { return m_node.getLocalName(); }
   public boolean hasAttributes() { return m_node.hasAttributes(); }
   public String getBaseURI() { return m_node.getBaseURI(); }
   public short compareDocumentPosition(Node other) throws DOMException { return m_node.compareDocumentPosition(unwrap(other)); }
   public String getTextContent() throws DOMException { return m_node.getTextContent(); }
   public void setTextContent(String textContent) throws DOMException { m_node.setTextContent(textContent); }
   public boolean isSameNode(Node other) { return m_node.isSameNode(unwrap(other)); }
   public String lookupPrefix(String namespaceURI) { return m_node.lookupPrefix(namespaceURI); }
   public boolean isDefaultNamespace(String namespaceURI) { return m_node.isDefaultNamespace(namespaceURI); }
   public String lookupNamespaceURI(String prefix) { return m_node.lookupNamespaceURI(prefix); }
   public boolean isEqualNode(Node arg) { return m_node.isEqualNode(unwrap(arg)); }
   public Object getFeature(String feature, String version) { return m_node.getFeature(feature, version); }
   public Object setUserData(String key, Object data, UserDataHandler handler) { return m_node.setUserData(key, data, handler); }
   public Object getUserData(String key) { return m_node.getUserData(key); }
}
