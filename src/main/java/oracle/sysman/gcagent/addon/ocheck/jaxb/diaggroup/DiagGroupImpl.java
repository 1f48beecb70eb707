/*
 * Backs a DiagGroup XML element with a JaxbNode, keeping NAME and FILENAME as attributes in no
 * namespace rather than in Java fields. Each getter reads the live node and each setter writes it.
 * Values go through JaxbDatatypeConverter's string print and parse on the way.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagGroupImpl extends JaxbNode
  implements DiagGroup
{
  /**
   * Empty schema array: this element declares no child element slots, so no index-based child
   * storage applies.
   */
  static final Object[] _DiagGroup = { };

  public DiagGroupImpl(XMLDocument doc) { super("DiagGroup", "", doc); }

  public DiagGroupImpl(String nsPre, String nsURI, XMLDocument doc)
  {
    super(nsPre, nsURI, doc);
  }

  public DiagGroupImpl(XMLElement elem) {
    super(elem);
  }
  /**
   * Stored as attribute NAME in no namespace; FILENAME below works the same way.
   */
  public void setNAME(String NAME) {
    super.setJaxbAttr("NAME", "", JaxbDatatypeConverter.printString(NAME));
  }

  public String getNAME() {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("NAME", ""));
  }

  public void setFILENAME(String FILENAME) {
    super.setJaxbAttr("FILENAME", "", JaxbDatatypeConverter.printString(FILENAME));
  }

  public String getFILENAME() {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("FILENAME", ""));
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
        if (ns == null) {
          ns = "";
        }
        curr = (XMLNode)curr.getNextSibling(); i++;
      }

    }
    super.populateNodeArray(elem);
  } 
  protected Object[] getSchemaObject() {
    return _DiagGroup;
  }
}
