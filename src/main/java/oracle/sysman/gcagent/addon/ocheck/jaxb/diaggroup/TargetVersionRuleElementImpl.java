/*
 * Element form of TargetVersionRuleImpl, created by the factory; its constructors only forward to
 * the matching TargetVersionRuleImpl constructor.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class TargetVersionRuleElementImpl extends TargetVersionRuleImpl
  implements TargetVersionRuleElement
{
  public TargetVersionRuleElementImpl(XMLDocument doc)
  {
    // Same name and empty namespace that TargetVersionRuleImpl(doc) passes to JaxbNode.
    super("TargetVersionRule", "", doc);
  }
  public TargetVersionRuleElementImpl(String nsPre, String nsURI, XMLDocument doc) {
    super(nsPre, nsURI, doc);
  }

  public TargetVersionRuleElementImpl(XMLElement elem) {
    super(elem);
  }
}
