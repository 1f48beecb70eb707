/*
 * Element-level form of DescriptionImpl that ObjectFactory builds in its create, newInstance and
 * unmarshal paths; it adds nothing but constructors that forward to the parent.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DescriptionElementImpl extends DescriptionImpl implements 
        DescriptionElement
{
    /** Constructor
     *
    **/
    public DescriptionElementImpl(final XMLDocument ownerDocument) {
        // Passes the same name and empty namespace that DescriptionImpl's one-argument constructor
        // gives JaxbNode, so both ways of building an empty Description produce the same node.
        super("Description", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public DescriptionElementImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public DescriptionElementImpl(final XMLElement elem) {
        super(elem);
    }


}
