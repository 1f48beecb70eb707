/*
 * Stand-in for oracle.xml.parser.v2.XMLDocument of the maker's XML parser library (not served):
 * a document wrapper handing every call on to a namespace-aware JDK DOM document (see XMLNode).
 */
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLDocument extends XMLNode implements Document
{
   /** An empty, namespace-aware document. */
   public XMLDocument()
   {
      super(newDocument());
   }

   /** Wraps a document the JDK parsed (parse namespace-aware for the JAXB code). */
   public XMLDocument(Document document)
   {
      super(document);
   }

   private static Document newDocument()
   {
      try
      {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         return factory.newDocumentBuilder().newDocument();
      }
      catch (ParserConfigurationException e)
      {
         throw new IllegalStateException(e.getMessage(), e);
      }
   }

   /** The JDK document behind this wrapper. */
   public Document getDocument()
   {
      return (Document) m_node;
   }

   public DocumentType getDoctype() { return getDocument().getDoctype(); }
   public DOMImplementation getImplementation() { return getDocument().getImplementation(); }
   public Element getDocumentElement() { return (Element) wrap(getDocument().getDocumentElement()); }
   public Element createElement(String tagName) throws DOMException { return (Element) wrap(getDocument().createElement(tagName)); }
   /**
    * createDocumentFragment and the factories below for text, comment, CDATA, processing
    * instruction, attribute and entity reference nodes return plain JDK nodes. The library's
    * document makes its own XMLNode subclasses, so a cast of these results to XMLNode fails here.
    */
   public DocumentFragment createDocumentFragment() { return getDocument().createDocumentFragment(); }
   public Text createTextNode(String data) { return getDocument().createTextNode(data); }
   public Comment createComment(String data) { return getDocument().createComment(data); }
   public CDATASection createCDATASection(String data) throws DOMException { return getDocument().createCDATASection(data); }
   public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException { return getDocument().createProcessingInstruction(target, data); }
   public Attr createAttribute(String name) throws DOMException { return getDocument().createAttribute(name); }
   public EntityReference createEntityReference(String name) throws DOMException { return getDocument().createEntityReference(name); }
   public NodeList getElementsByTagName(String tagname) { return wrap(getDocument().getElementsByTagName(tagname)); }
   public Node importNode(Node importedNode, boolean deep) throws DOMException { return wrap(getDocument().importNode(unwrap(importedNode), deep)); }
   public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException { return (Element) wrap(getDocument().createElementNS(namespaceURI, qualifiedName)); }
   public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException { return getDocument().createAttributeNS(namespaceURI, qualifiedName); }
   public NodeList getElementsByTagNameNS(String namespaceURI, String localName) { return wrap(getDocument().getElementsByTagNameNS(namespaceURI, localName)); }
   public Element getElementById(String elementId) { return (Element) wrap(getDocument().getElementById(elementId)); }
   public String getInputEncoding() { return getDocument().getInputEncoding(); }
   public String getXmlEncoding() { return getDocument().getXmlEncoding(); }
   public boolean getXmlStandalone() { return getDocument().getXmlStandalone(); }
   public void setXmlStandalone(boolean xmlStandalone) throws DOMException { getDocument().setXmlStandalone(xmlStandalone); }
   public String getXmlVersion() { return getDocument().getXmlVersion(); }
   public void setXmlVersion(String xmlVersion) throws DOMException { getDocument().setXmlVersion(xmlVersion); }
   public boolean getStrictErrorChecking() { return getDocument().getStrictErrorChecking(); }
   public void setStrictErrorChecking(boolean strictErrorChecking) { getDocument().setStrictErrorChecking(strictErrorChecking); }
   public String getDocumentURI() { return getDocument().getDocumentURI(); }
   public void setDocumentURI(String documentURI) { getDocument().setDocumentURI(documentURI); }
   public Node adoptNode(Node source) throws DOMException { return wrap(getDocument().adoptNode(unwrap(source))); }
   public DOMConfiguration getDomConfig() { return getDocument().getDomConfig(); }
   public void normalizeDocument() { getDocument().normalizeDocument(); }
   public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException { return wrap(getDocument().renameNode(unwrap(n), namespaceURI, qualifiedName)); }
}
