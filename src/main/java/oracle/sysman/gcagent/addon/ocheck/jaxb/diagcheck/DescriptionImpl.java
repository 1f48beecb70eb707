/*
 * Binds a Description element on top of JaxbNode, with no modeled attributes and no child element
 * slots. Its schema array is empty, so populateNodeArray recognizes no child names of its own
 * before handing the element to the base populateNodeArray.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DescriptionImpl extends JaxbNode
        implements Description
{
    /**
     * Empty because Description declares no child slots; compare _DiagnosticCheck, which lists one
     * child name per slot index.
     */
    static final Object[] _Description = {
    };

    /** Constructor
     *
    **/
    public DescriptionImpl(final XMLDocument ownerDocument) {
        super("Description", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public DescriptionImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public DescriptionImpl(final XMLElement elem) {
        super(elem);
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
            // Nodes with no local name, such as text and comment nodes under DOM rules, are
            // stepped over before any name test.
            if (nodeName == null) {
                child = (XMLNode)child.getNextSibling( );
                index++;
                continue;
            }
            if (nodeNS == null) nodeNS="";

            child = (XMLNode)child.getNextSibling( );
            index++;
        }

        // The element goes to the JaxbNode base only after the child scan has finished.
        super.populateNodeArray(elem);        
    }


    protected Object[] getSchemaObject()
    {
        return _Description;
    }
}
