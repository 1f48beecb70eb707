/*
 * Binds a Key element whose content is a single text value, with no attributes and no child slots.
 * setValue and getValue write and read that text through the JaxbNode string-value calls, and
 * ObjectFactory.createKey(String) uses setValue to build a key that already holds its text.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class KeyImpl extends JaxbNode
        implements Key
{
    /**
     * Empty because a Key has text content only and no child element slots.
     */
    static final Object[] _Key = {
    };

    /** Constructor
     *
    **/
    public KeyImpl(final XMLDocument ownerDocument) {
        super("Key", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyImpl(final XMLElement elem) {
        super(elem);
    }

    public void setValue(final String att)
    {
        // Stores att as the element's text content through the JaxbNode base.
        super.setJaxbStringValue(att);
    }

    public String getValue()
    {
        // Reads back the text content that setValue stored or that the wrapped element already
        // carried.
        return super.getJaxbStringValue();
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
            // Nodes with no local name, such as text nodes under DOM rules, are skipped.
            if (nodeName == null) {
                child = (XMLNode)child.getNextSibling( );
                index++;
                continue;
            }
            if (nodeNS == null) nodeNS="";

            child = (XMLNode)child.getNextSibling( );
            index++;
        }

        // Hands the element to the JaxbNode base after the child scan.
        super.populateNodeArray(elem);        
    }


    protected Object[] getSchemaObject()
    {
        return _Key;
    }
}
