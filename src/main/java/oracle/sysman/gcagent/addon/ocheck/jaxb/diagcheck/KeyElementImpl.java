/*
 * Element-level form of KeyImpl, built by ObjectFactory for a top-level Key; it only forwards its
 * constructors to the parent.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class KeyElementImpl extends KeyImpl implements 
        KeyElement
{
    /** Constructor
     *
    **/
    public KeyElementImpl(final XMLDocument ownerDocument) {
        // Uses the same name and empty namespace as KeyImpl's one-argument constructor, so both
        // build the same node.
        super("Key", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyElementImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyElementImpl(final XMLElement elem) {
        super(elem);
    }


}
