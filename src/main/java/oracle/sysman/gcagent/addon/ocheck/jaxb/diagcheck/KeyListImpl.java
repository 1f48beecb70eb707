/*
 * Binds a KeyList element that holds repeated Key children, handling its list the same way
 * DiagnosticChecksImpl does. populateNodeArray puts each unqualified Key child under list index 0,
 * and getKey exposes that list. createJaxbNode wraps a matching Key node as a KeyImpl and returns
 * null for any other node.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class KeyListImpl extends JaxbNode
        implements KeyList
{
    static final Object[] _Key = {
    };

    /**
     * _Key sits at index 0, matching the list index passed by getKey and by setNodeVectorValue in
     * populateNodeArray.
     */
    static final Object[] _KeyList = {
        _Key,

    };

    /** Constructor
     *
    **/
    public KeyListImpl(final XMLDocument ownerDocument) {
        super("KeyList", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyListImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public KeyListImpl(final XMLElement elem) {
        super(elem);
    }


    public List getKey()
    {
        // Returns a raw List whose items callers cast to Key.
        return super.getList("Key", "", this, 0);
    }


    public Object createJaxbNode(XMLNode elem) {
        String nodeName = elem.getLocalName( );
        String nodeNS = elem.getNamespaceURI( );
        if (nodeNS == null) nodeNS="";

        // A match needs both the local name Key and an empty namespace. The result is a KeyImpl,
        // not the KeyElementImpl that ObjectFactory.unmarshal builds for a top-level Key.
        if (nodeName.equals("Key") && nodeNS.equals(""))
            return new KeyImpl((XMLElement)elem);
        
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
        
            // Each unqualified Key child is passed to list 0 in document order.
            if (nodeName != null && nodeName.equals("Key")&& nodeNS.equals(""))
                super.setNodeVectorValue( "Key", "", this, 0, child );
        
            child = (XMLNode)child.getNextSibling( );
            index++;
        }

        super.populateNodeArray(elem);        
    }


    protected Object[] getSchemaObject()
    {
        return _KeyList;
    }
}
