/*
 * Element-level form of DiagnosticChecksImpl that ObjectFactory creates and unmarshals; it adds
 * only constructors that forward to the parent.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagnosticChecksElementImpl extends DiagnosticChecksImpl implements 
        DiagnosticChecksElement
{
    /** Constructor
     *
    **/
    public DiagnosticChecksElementImpl(final XMLDocument ownerDocument) {
        // Same name and empty namespace as DiagnosticChecksImpl's one-argument constructor, so
        // both ways of building an empty DiagnosticChecks produce the same node.
        super("DiagnosticChecks", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticChecksElementImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticChecksElementImpl(final XMLElement elem) {
        super(elem);
    }


}
