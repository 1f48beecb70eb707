// Stand-in for the maker's XML binding runtime (oracle.xml.jaxb.JaxbNode): the base of every
// generated *Impl class of the check files. A node is an element of a DOM tree; the generated
// populateNodeArray files its child elements into numbered slots, and the getters read them back
// as bound objects.
package oracle.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public abstract class JaxbNode extends XMLElement
{
   /**
    * Per slot: the child element found there by populateNodeArray.
    */
   private XMLNode[] m_nodes;
   /**
    * Per slot: the bound object (set by setElement or made on first get) or the list of a
    * repeated child.
    */
   private Object[] m_values;

   /**
    * A new element, not attached to any tree.
    */
   protected JaxbNode(String localName, String nsURI, XMLDocument ownerDocument)
   {
      super(localName, nsURI, ownerDocument);
      initSlots();
   }

   /**
    * Binds to a parsed element and files its children.
    */
   protected JaxbNode(XMLElement elem)
   {
      super(elem);
      initSlots();
      populateNodeArray(elem);
   }

   private void initSlots()
   {
      m_nodes = new XMLNode[getSchemaObject().length];
      m_values = new Object[getSchemaObject().length];
   }

   protected abstract Object[] getSchemaObject();

   public void populateNodeArray(XMLNode elem)
   {
   }

   public Object createJaxbNode(XMLNode elem)
   {
      return null;
   }

   /**
    * The attribute's value, or null when the element does not carry it.
    */
   protected String getJaxbAttr(String name, String nsURI)
   {
      String ns = (nsURI == null || nsURI.length() == 0) ? null : nsURI;
      return hasAttributeNS(ns, name) ? getAttributeNS(ns, name) : null;
   }

   protected void setJaxbAttr(String name, String nsURI, String value)
   {
      setAttributeNS((nsURI == null || nsURI.length() == 0) ? null : nsURI, name, value);
   }

   /**
    * The element's text as written ("" when empty).
    */
   protected String getJaxbStringValue()
   {
      return getTextContent();
   }

   protected void setJaxbStringValue(String value)
   {
      setTextContent(value);
   }

   protected void setNodeArrayValue(int slot, XMLNode child)
   {
      m_nodes[slot] = child;
   }

   /**
    * Appends the child, bound by the parent's createJaxbNode, to the slot's list.
    */
   protected void setNodeVectorValue(String name, String nsURI, JaxbNode parent, int slot, XMLNode child)
   {
      getList(name, nsURI, parent, slot).add(parent.createJaxbNode(child));
   }

   /**
    * The same modifiable list on every call; empty when the element has no such children.
    */
   protected List getList(String name, String nsURI, JaxbNode parent, int slot)
   {
      if (m_values[slot] == null)
      {
         m_values[slot] = new ArrayList();
      }
      return (List) m_values[slot];
   }

   /**
    * The slot's bound object; null when the slot is empty. A parsed child is bound, once, as an
    * instance of the template's class.
    */
   protected Object getElement(String name, String nsURI, JaxbNode template, int slot)
   {
      if (m_values[slot] == null && m_nodes[slot] != null)
      {
         try
         {
            m_values[slot] = template.getClass().getConstructor(XMLElement.class).newInstance(m_nodes[slot]);
         }
         catch (Exception e)
         {
            throw new IllegalStateException("cannot bind " + name + ": " + e, e);
         }
      }
      return m_values[slot];
   }

   protected void setElement(String name, String nsURI, JaxbNode value, int slot)
   {
      m_values[slot] = value;
   }
}
