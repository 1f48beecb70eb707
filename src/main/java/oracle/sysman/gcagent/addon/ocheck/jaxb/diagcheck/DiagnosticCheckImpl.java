/*
 * Binds a DiagnosticCheck element to typed accessors on top of JaxbNode: the attributes
 * EXTENSIBLE_KEYS and NAME, and five single child elements kept in numbered slots. Slot numbers 0
 * to 4 follow the order of names in _DiagnosticCheck, and each setter, getter and matching branch
 * in populateNodeArray uses that same number, so changing the order in one place without the
 * others would put children in the wrong slot. Attribute values pass through JaxbDatatypeConverter
 * on every read and write. When an existing element is wrapped, populateNodeArray scans its
 * children, places the recognized ones in their slots, and then hands the element to the base.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagnosticCheckImpl extends JaxbNode
        implements DiagnosticCheck
{
    /**
     * Child element names in slot order, returned to the base by getSchemaObject; for example,
     * index 2 here is PlatformCheck, which is also the slot used by setPlatformCheck,
     * getPlatformCheck and the PlatformCheck branch of populateNodeArray.
     */
    static final Object[] _DiagnosticCheck = {
        "Description",
        "VersionCheck",
        "PlatformCheck",
        "KeyList",
        "QueryDescriptor",
    };


    /** Constructor
     *
    **/
    public DiagnosticCheckImpl(final XMLDocument ownerDocument) {
        // Creates an empty node named DiagnosticCheck in the empty namespace, owned by the given
        // document.
        super("DiagnosticCheck", "", ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticCheckImpl(final String nsPrefix, final String nsURI, final XMLDocument ownerDocument) {
        super(nsPrefix, nsURI, ownerDocument);
    }

    /** Constructor
     *
     **/
    public DiagnosticCheckImpl(final XMLElement elem) {
        super(elem);
    }
    /** Setter defaulted attribute EXTENSIBLE_KEYS
     *
     * @param att attribute defaulted to "false"
     *
     **/
    public void setEXTENSIBLEKEYS(final String att)
    {
        // Stored as an unqualified attribute (empty namespace) after printAnySimpleType turns the
        // string into its lexical form.
        super.setJaxbAttr("EXTENSIBLE_KEYS", "", 
            JaxbDatatypeConverter.printAnySimpleType(att));
    }

    /** Getter defaulted attribute EXTENSIBLE_KEYS
     *
     * @return Returns defaulted attribute EXTENSIBLE_KEYS
     *
     **/
    public String getEXTENSIBLEKEYS()
    {
        String retVal = JaxbDatatypeConverter.parseAnySimpleType(
            super.getJaxbAttr("EXTENSIBLE_KEYS", ""));
        // When parsing yields null, the schema default "false" is returned instead, so this getter
        // never returns null.
        if (retVal == null) retVal = "false";

        return retVal;
    }

    /** Setter attribute NAME
     *
     * @param att attribute
     *
     **/
    public void setNAME(final String att)
    {
        super.setJaxbAttr("NAME", "", 
            JaxbDatatypeConverter.printString(att));
    }

    /** Getter attribute NAME
     *
     * @return Returns attribute NAME
     *
     **/
    public String getNAME()
    {
        // Unlike EXTENSIBLE_KEYS, NAME has no fallback, so whatever the parse returns, null
        // included, reaches the caller.
        return JaxbDatatypeConverter.parseString(
            super.getJaxbAttr("NAME", ""));
    }
 
    /**
     * Sets the value of Description
     */
    public void setDescription(final Description val)
    {
        // The cast requires val to extend JaxbNode, as DescriptionImpl does; any other Description
        // implementation fails with ClassCastException. Slot 0 is the first entry of
        // _DiagnosticCheck.
        super.setElement("Description", "", (JaxbNode)val, 0); 
    }

    /**
     * Gets the value of Description
     */
    public Description getDescription()
    {
        // A new DescriptionImpl owned by this node's document is handed to the base lookup
        // together with slot 0, and the result is cast back to Description.
        return (Description)super.getElement("Description", "", 
            new DescriptionImpl(this.getOwnerDocument( )), 0); 
    }
    /**
     * Sets the value of VersionCheck
     */
    public void setVersionCheck(final VersionCheck val)
    {
        super.setElement("VersionCheck", "", (JaxbNode)val, 1); 
    }

    /**
     * Gets the value of VersionCheck
     */
    public VersionCheck getVersionCheck()
    {
        return (VersionCheck)super.getElement("VersionCheck", "", 
            new VersionCheckImpl(this.getOwnerDocument( )), 1); 
    }
    /**
     * Sets the value of PlatformCheck
     */
    public void setPlatformCheck(final PlatformCheck val)
    {
        super.setElement("PlatformCheck", "", (JaxbNode)val, 2); 
    }

    /**
     * Gets the value of PlatformCheck
     */
    public PlatformCheck getPlatformCheck()
    {
        return (PlatformCheck)super.getElement("PlatformCheck", "", 
            new PlatformCheckImpl(this.getOwnerDocument( )), 2); 
    }
    /**
     * Sets the value of KeyList
     */
    public void setKeyList(final KeyList val)
    {
        super.setElement("KeyList", "", (JaxbNode)val, 3); 
    }

    /**
     * Gets the value of KeyList
     */
    public KeyList getKeyList()
    {
        return (KeyList)super.getElement("KeyList", "", 
            new KeyListImpl(this.getOwnerDocument( )), 3); 
    }
    /**
     * Sets the value of QueryDescriptor
     */
    public void setQueryDescriptor(final QueryDescriptor val)
    {
        super.setElement("QueryDescriptor", "", (JaxbNode)val, 4); 
    }

    /**
     * Gets the value of QueryDescriptor
     */
    public QueryDescriptor getQueryDescriptor()
    {
        return (QueryDescriptor)super.getElement("QueryDescriptor", "", 
            new QueryDescriptorImpl(this.getOwnerDocument( )), 4); 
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
            // Nodes whose local name is null, such as text nodes under DOM rules, are skipped
            // before any name test.
            if (nodeName == null) {
                child = (XMLNode)child.getNextSibling( );
                index++;
                continue;
            }
            // A missing namespace is treated as empty so that the equals tests below never run on
            // null.
            if (nodeNS == null) nodeNS="";
        
            // Each recognized child goes to the slot numbered as in _DiagnosticCheck. Children
            // with any other name, or with a non-empty namespace, get no slot. If a name appears
            // twice, each occurrence is passed to the same slot in document order.
            if (nodeName != null && nodeName.equals("Description")&& nodeNS.equals(""))
                super.setNodeArrayValue( 0, child );
        
            if (nodeName != null && nodeName.equals("VersionCheck")&& nodeNS.equals(""))
                super.setNodeArrayValue( 1, child );
        
            if (nodeName != null && nodeName.equals("PlatformCheck")&& nodeNS.equals(""))
                super.setNodeArrayValue( 2, child );
        
            if (nodeName != null && nodeName.equals("KeyList")&& nodeNS.equals(""))
                super.setNodeArrayValue( 3, child );
        
            if (nodeName != null && nodeName.equals("QueryDescriptor")&& nodeNS.equals(""))
                super.setNodeArrayValue( 4, child );
        
            child = (XMLNode)child.getNextSibling( );
            index++;
        }

        // The base implementation runs only after the slot table has been filled from the
        // children.
        super.populateNodeArray(elem);        
    }


    protected Object[] getSchemaObject()
    {
        return _DiagnosticCheck;
    }
}
