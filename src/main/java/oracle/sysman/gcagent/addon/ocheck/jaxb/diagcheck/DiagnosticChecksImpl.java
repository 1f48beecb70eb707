/*
 * Binds a DiagnosticChecks container element whose repeated DiagnosticCheck children are exposed
 * as one list. populateNodeArray registers each unqualified DiagnosticCheck child under list index
 * 0, and getDiagnosticCheck reads that same index. createJaxbNode turns a matching child node into
 * a DiagnosticCheckImpl and returns null for anything else.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagnosticChecksImpl extends JaxbNode
        implements DiagnosticChecks
{
    /**
     * Nested at index 0 of _DiagnosticChecks, the list index used by getDiagnosticCheck and
     * populateNodeArray.
     */
    static final Object[] _DiagnosticCheck = {
    };

    static final Object[] _DiagnosticChecks = {
        _DiagnosticCheck,

    };

    /** Constructor
     *
    **/
    public DiagnosticChecksImpl(final XMLDocument ownerDocument) {
        super("DiagnosticChecks", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticChecksImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticChecksImpl(final XMLElement elem) {
        super(elem);
    }


    public List getDiagnosticCheck()
    {
        // Returns a raw List for list index 0, the index populateNodeArray fills with
        // DiagnosticCheck children; its items are untyped, so callers have to cast them.
        return super.getList("DiagnosticCheck", "", this, 0);
    }


    public Object createJaxbNode(XMLNode elem) {
        String nodeName = elem.getLocalName( );
        String nodeNS = elem.getNamespaceURI( );
        // A null namespace is normalized so that an unqualified DiagnosticCheck element passes the
        // empty-namespace test.
        if (nodeNS == null) nodeNS="";

        // Only an unqualified DiagnosticCheck becomes a DiagnosticCheckImpl that wraps the given
        // element; for example, a DiagnosticCheck in any non-empty namespace, or a Key element,
        // yields null.
        if (nodeName.equals("DiagnosticCheck") && nodeNS.equals(""))
            return new DiagnosticCheckImpl((XMLElement)elem);
        
        return null;
    }

    /** populateNodeArray, populate the inner node array with XMLDocument,
     *
     * @param elem The element that will be populated with.
     *
     **/
    public void populateNodeArray(final XMLNode elem){
        XMLNode child = (XMLNode)elem.getFirstChild();
        int index = 0;
        while (child != null) {
            final String nodeName=child.getLocalName( );
            String nodeNS=child.getNamespaceURI( );
            if (nodeName == null) {
                child = (XMLNode)child.getNextSibling( );
                index++;
                continue;
            }
            if (nodeNS == null) nodeNS="";
        
            // Every matching child is handed to setNodeVectorValue under list index 0, so several
            // DiagnosticCheck children each reach that list in document order.
            if (nodeName != null && nodeName.equals("DiagnosticCheck")&& nodeNS.equals(""))
                super.setNodeVectorValue( "DiagnosticCheck", "", this, 0, child );
        
            child = (XMLNode)child.getNextSibling( );
            index++;
        }

        super.populateNodeArray(elem);        
    }


    protected Object[] getSchemaObject()
    {
        return _DiagnosticChecks;
    }
}
