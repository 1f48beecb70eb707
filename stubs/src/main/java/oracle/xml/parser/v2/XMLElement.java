/*
 * Stand-in for oracle.xml.parser.v2.XMLElement of the maker's XML parser library (not served):
 * an element wrapper handing every call on to a JDK DOM element (see XMLNode).
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class XMLElement extends XMLNode implements Element
{
   protected XMLElement(Element element)
   {
      super(element);
   }

   /** A new element, not yet attached, owned by the given document. */
   protected XMLElement(String localName, String namespaceURI, XMLDocument doc)
   {
      super(doc.getDocument().createElementNS(namespaceURI == null || namespaceURI.length() == 0 ? null : namespaceURI, localName));
   }

   /** Takes over an existing element: this object becomes its wrapper. */
   protected XMLElement(XMLElement element)
   {
      super(element.m_node);
   }

   private Element element()
   {
      return (Element) m_node;
   }

   public String getTagName() { return element().getTagName(); }
   public String getAttribute(String name) { return element().getAttribute(name); }
   public void setAttribute(String name, String value) throws DOMException { element().setAttribute(name, value); }
   public void removeAttribute(String name) throws DOMException { element().removeAttribute(name); }
   /**
    * Attr results and arguments pass straight through as JDK Attr objects, unwrapped, whereas the
    * library's element works with its own attribute node class.
    */
   public Attr getAttributeNode(String name) { return element().getAttributeNode(name); }
   public Attr setAttributeNode(Attr newAttr) throws DOMException { return element().setAttributeNode(newAttr); }
   public Attr removeAttributeNode(Attr oldAttr) throws DOMException { return element().removeAttributeNode(oldAttr); }
   public NodeList getElementsByTagName(String name) { return wrap(element().getElementsByTagName(name)); }
   public String getAttributeNS(String namespaceURI, String localName) throws DOMException { return element().getAttributeNS(namespaceURI, localName); }
   public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException { element().setAttributeNS(namespaceURI, qualifiedName, value); }
   public void removeAttributeNS(String namespaceURI, String localName) throws DOMException { element().removeAttributeNS(namespaceURI, localName); }
   public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException { return element().getAttributeNodeNS(namespaceURI, localName); }
   public Attr setAttributeNodeNS(Attr newAttr) throws DOMException { return element().setAttributeNodeNS(newAttr); }
   public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException { return wrap(element().getElementsByTagNameNS(namespaceURI, localName)); }
   public boolean hasAttribute(String name) { return element().hasAttribute(name); }
   public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException { return element().hasAttributeNS(namespaceURI, localName); }
   public TypeInfo getSchemaTypeInfo() { return element().getSchemaTypeInfo(); }
   public void setIdAttribute(String name, boolean isId) throws DOMException { element().setIdAttribute(name, isId); }
   public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException { element().setIdAttributeNS(namespaceURI, localName, isId); }
   public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException { element().setIdAttributeNode(idAttr, isId); }
}
