/*
 * Element form of DiagMetadataImpl, used by the factory for a root DiagMetadata node; its
 * constructors only forward their arguments.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagMetadataElementImpl extends DiagMetadataImpl
  implements DiagMetadataElement
{
  public DiagMetadataElementImpl(XMLDocument doc)
  {
    // Same name and empty namespace that DiagMetadataImpl(doc) passes to JaxbNode.
    super("DiagMetadata", "", doc);
  }
  public DiagMetadataElementImpl(String nsPre, String nsURI, XMLDocument doc) {
    super(nsPre, nsURI, doc);
  }

  public DiagMetadataElementImpl(XMLElement elem) {
    super(elem);
  }
}
