/*
 * Binds a QueryDescriptor element in no namespace on top of QueryDescriptorImpl, adding nothing
 * beyond constructors that forward to the superclass.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class QueryDescriptorElementImpl extends QueryDescriptorImpl implements QueryDescriptorElement
{
  //constructors
  public QueryDescriptorElementImpl(XMLDocument doc)
  {
    super("QueryDescriptor", "", doc);
  }
  public QueryDescriptorElementImpl(String name, String ns, XMLDocument doc)
  {
    super(name, ns, doc);
  }
  public QueryDescriptorElementImpl(XMLElement elem)
  {
    super(elem);
  }

}
