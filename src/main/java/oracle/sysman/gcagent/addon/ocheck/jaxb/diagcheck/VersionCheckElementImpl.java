/*
 * Binds a VersionCheck element in no namespace on top of VersionCheckImpl; its constructors only
 * forward to the superclass.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class VersionCheckElementImpl extends VersionCheckImpl implements VersionCheckElement
{
  //constructors
  public VersionCheckElementImpl(XMLDocument doc)
  {
    super("VersionCheck", "", doc);
  }
  public VersionCheckElementImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public VersionCheckElementImpl(XMLElement elem)
  {
    super(elem);
  }

}
