/*
 * Backs a TargetVersionRule element, storing VERSION_PROP and CONFIG_PATH as unnamespaced
 * attributes of the live node through JaxbNode. Values are converted with JaxbDatatypeConverter's
 * string print and parse. It has no child element slots, as its empty schema array shows.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class TargetVersionRuleImpl extends JaxbNode
  implements TargetVersionRule
{
  /**
   * Empty: no child element slots, so getSchemaObject offers nothing to index.
   */
  static final Object[] _TargetVersionRule = { };

  public TargetVersionRuleImpl(XMLDocument doc) { super("TargetVersionRule", "", doc); }

  public TargetVersionRuleImpl(String nsPre, String nsURI, XMLDocument doc)
  {
    super(nsPre, nsURI, doc);
  }

  public TargetVersionRuleImpl(XMLElement elem) {
    super(elem);
  }
  /**
   * The attribute name keeps the underscore that the method name drops, so the XML carries
   * VERSION_PROP; CONFIG_PATH below follows the same rule.
   */
  public void setVERSIONPROP(String VERSION_PROP) {
    super.setJaxbAttr("VERSION_PROP", "", JaxbDatatypeConverter.printString(VERSION_PROP));
  }

  public String getVERSIONPROP() {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("VERSION_PROP", ""));
  }

  public void setCONFIGPATH(String CONFIG_PATH) {
    super.setJaxbAttr("CONFIG_PATH", "", JaxbDatatypeConverter.printString(CONFIG_PATH));
  }

  public String getCONFIGPATH() {
    return JaxbDatatypeConverter.parseString(super.getJaxbAttr("CONFIG_PATH", ""));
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
    return _TargetVersionRule;
  }
}
