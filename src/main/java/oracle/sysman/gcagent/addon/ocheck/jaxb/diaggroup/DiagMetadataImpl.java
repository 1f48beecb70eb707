/*
 * Backs a DiagMetadata element. VERSION and TYPE are kept as attributes, while child elements are
 * tracked by index in JaxbNode. Slot 0 holds the single TargetVersionRule and slot 1 the DiagGroup
 * list, in the same order as _DiagMetadata. populateNodeArray walks the element's children to fill
 * those slots, and createJaxbNode wraps DiagGroup nodes as DiagGroupImpl.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.util.List;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagMetadataImpl extends JaxbNode
  implements DiagMetadata
{
  static final Object[] _DiagGroup = { };
  /**
   * Positions matter: indexes 0 and 1 here must match the slot numbers used by getElement, getList
   * and the populate calls, so reordering would shift every lookup.
   */
  static final Object[] _DiagMetadata = { "TargetVersionRule", _DiagGroup };

  public DiagMetadataImpl(XMLDocument doc) { super("DiagMetadata", "", doc); }

  public DiagMetadataImpl(String nsPre, String nsURI, XMLDocument doc)
  {
    super(nsPre, nsURI, doc);
  }

  public DiagMetadataImpl(XMLElement elem) {
    super(elem);
  }
  public void setVERSION(String VERSION) {
    super.setJaxbAttr("VERSION", "", JaxbDatatypeConverter.printString(VERSION));
  }

  public String getVERSION() {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("VERSION", ""));
  }

  public void setTYPE(String TYPE) {
    super.setJaxbAttr("TYPE", "", JaxbDatatypeConverter.printString(TYPE));
  }

  public String getTYPE() {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("TYPE", ""));
  }
  public void setTargetVersionRule(TargetVersionRule value) { super.setElement("TargetVersionRule", "", (JaxbNode)value, 0); } 
  public TargetVersionRule getTargetVersionRule() {
    return (TargetVersionRule)super.getElement("TargetVersionRule", "", new TargetVersionRuleImpl(this.getOwnerDocument()), 0);
  }

  public List getDiagGroup()
  {
    return super.getList("DiagGroup", "", this, 1);
  }

  /**
   * Only an unnamespaced DiagGroup node gets a wrapper; a null namespace counts as empty, and any
   * other node yields null. The node must have a local name.
   */
  public Object createJaxbNode(XMLNode node) {
    String lname = node.getLocalName();
    String nsURI = node.getNamespaceURI();
    if (nsURI == null) {
      nsURI = "";
    }
    if ((lname.equals("DiagGroup")) && (nsURI.equals("")))
    {
      return new DiagGroupImpl((XMLElement)node);
    }
    return null;
  }
  public void populateNodeArray(XMLNode elem) { XMLNode curr = (XMLNode)elem.getFirstChild();
    int i = 0;
    while (curr != null)
    {
      String name = curr.getLocalName();
      String ns = curr.getNamespaceURI();

      if (name == null) {
        curr = (XMLNode)curr.getNextSibling(); i++;
      }
      else {
        // Turning a null namespace into the empty string lets unqualified children match the ""
        // checks below.
        if (ns == null) {
          ns = "";
        }
        if ((name != null) && (name.equals("TargetVersionRule")) && (ns.equals(""))) {
          super.setNodeArrayValue(0, curr);
        }
        if ((name != null) && (name.equals("DiagGroup")) && (ns.equals(""))) {
          super.setNodeVectorValue("DiagGroup", "", this, 1, curr);
        }
        curr = (XMLNode)curr.getNextSibling(); i++;
      }

    }
    super.populateNodeArray(elem);
  } 
  protected Object[] getSchemaObject() {
    return _DiagMetadata;
  }
}
