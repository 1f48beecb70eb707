/*
 * Element form of DiagGroupImpl returned by the factory; it adds no state or behavior of its own.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagGroupElementImpl extends DiagGroupImpl
  implements DiagGroupElement
{
  public DiagGroupElementImpl(XMLDocument doc)
  {
    // Gives JaxbNode the same name and empty namespace that DiagGroupImpl(doc) passes.
    super("DiagGroup", "", doc);
  }
  public DiagGroupElementImpl(String nsPre, String nsURI, XMLDocument doc) {
    super(nsPre, nsURI, doc);
  }

  public DiagGroupElementImpl(XMLElement elem) {
    super(elem);
  }
}
