/*
 * Binds a VerRange element in no namespace on top of VerRangeImpl; each constructor only forwards
 * to the superclass.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class VerRangeElementImpl extends VerRangeImpl implements VerRangeElement
{
  //constructors
  public VerRangeElementImpl(XMLDocument doc)
  {
    super("VerRange", "", doc);
  }
  public VerRangeElementImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public VerRangeElementImpl(XMLElement elem)
  {
    super(elem);
  }

}
