/*
 * Binds a Property element in no namespace on top of PropertyImpl; each constructor only forwards
 * to the superclass.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class PropertyElementImpl extends PropertyImpl implements PropertyElement
{
  //constructors
  public PropertyElementImpl(XMLDocument doc)
  {
    super("Property", "", doc);
  }
  public PropertyElementImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public PropertyElementImpl(XMLElement elem)
  {
    super(elem);
  }

}
