/*
 * Binds a PlatformChoice element in no namespace on top of PlatformChoiceImpl, adding no
 * behaviour; its constructors only forward to the superclass.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class PlatformChoiceElementImpl extends PlatformChoiceImpl implements PlatformChoiceElement
{
  //constructors
  public PlatformChoiceElementImpl(XMLDocument doc)
  {
    super("PlatformChoice", "", doc);
  }
  public PlatformChoiceElementImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public PlatformChoiceElementImpl(XMLElement elem)
  {
    super(elem);
  }

}
