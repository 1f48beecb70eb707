/*
 * Element-level form of DiagnosticCheckImpl that ObjectFactory creates and unmarshals; it adds
 * only constructors that forward to the parent.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagnosticCheckElementImpl extends DiagnosticCheckImpl implements 
        DiagnosticCheckElement
{
    /** Constructor
     *
    **/
    public DiagnosticCheckElementImpl(final XMLDocument ownerDocument) {
        // Routes the element name DiagnosticCheck and an empty namespace through the parent's
        // three-argument constructor, the same arguments DiagnosticCheckImpl's own one-argument
        // constructor passes to JaxbNode.
        super("DiagnosticCheck", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticCheckElementImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticCheckElementImpl(final XMLElement elem) {
        super(elem);
    }


}
