/*
 * Element-level form of KeyListImpl that ObjectFactory creates and unmarshals; it only forwards
 * its constructors to the parent.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class KeyListElementImpl extends KeyListImpl implements 
        KeyListElement
{
    /** Constructor
     *
    **/
    public KeyListElementImpl(final XMLDocument ownerDocument) {
        // Same name and empty namespace as KeyListImpl's one-argument constructor, so both ways of
        // building an empty KeyList produce the same node.
        super("KeyList", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyListElementImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyListElementImpl(final XMLElement elem) {
        super(elem);
    }


}
