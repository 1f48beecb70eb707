/*
 * Binds a PlatformCheck element in no namespace by reusing PlatformCheckImpl unchanged; each
 * constructor just forwards its arguments to the matching superclass constructor.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class PlatformCheckElementImpl extends PlatformCheckImpl implements PlatformCheckElement
{
  //constructors
  public PlatformCheckElementImpl(XMLDocument doc)
  {
    super("PlatformCheck", "", doc);
  }
  public PlatformCheckElementImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public PlatformCheckElementImpl(XMLElement elem)
  {
    super(elem);
  }

}
