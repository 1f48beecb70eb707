/*
 * Creates the binding objects for the diagnostic-check schema, either empty and ready to fill or
 * wrapped around existing DOM elements. The create methods and newInstance build new nodes that
 * all belong to this factory's single XMLDocument. unmarshal instead wraps a given node in the
 * *ElementImpl class whose element name matches it. newInstance chooses by fully qualified
 * interface name and unmarshal by local name; both return null for anything they do not recognize,
 * and both rethrow an exception raised inside their dispatch as the matching JAXB exception type.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

public class ObjectFactory
{
    /**
     * Owner document shared by every node this factory instance creates, whether through a create
     * method or newInstance; nodes from two different factories belong to different documents.
     */
    private XMLDocument ownerDocument = new XMLDocument();

    

    public DiagnosticCheck createDiagnosticCheck() {
        // Returns the plain DiagnosticCheckImpl; createDiagnosticCheckElement returns the
        // element-level variant, which is built with the same name and namespace.
        return new DiagnosticCheckImpl(ownerDocument);
    }
    
    public PlatformCheckElement createPlatformCheckElement() {
        return new PlatformCheckElementImpl(ownerDocument);
    }
    
    public DiagnosticChecksElement createDiagnosticChecksElement() {
        return new DiagnosticChecksElementImpl(ownerDocument);
    }
    
    public VerRangeElement createVerRangeElement() {
        return new VerRangeElementImpl(ownerDocument);
    }
    
    public PlatformChoice createPlatformChoice() {
        return new PlatformChoiceImpl(ownerDocument);
    }
    
    public QueryDescriptor createQueryDescriptor() {
        return new QueryDescriptorImpl(ownerDocument);
    }
    
    public VerRange createVerRange() {
        return new VerRangeImpl(ownerDocument);
    }
    
    public DescriptionElement createDescriptionElement() {
        return new DescriptionElementImpl(ownerDocument);
    }
    
    public KeyListElement createKeyListElement() {
        return new KeyListElementImpl(ownerDocument);
    }
    
    public QueryDescriptorElement createQueryDescriptorElement() {
        return new QueryDescriptorElementImpl(ownerDocument);
    }
    
    public PropertyElement createPropertyElement() {
        return new PropertyElementImpl(ownerDocument);
    }
    
    /**
     * Same as calling createKey() and then setValue(att) on the result.
     */
    public Key createKey(final String att) {
        Key value = new KeyImpl(ownerDocument);
        value.setValue(att);
        return value;
    }

    public Key createKey() {
        return new KeyImpl(ownerDocument);
    }
    
    public DiagnosticChecks createDiagnosticChecks() {
        return new DiagnosticChecksImpl(ownerDocument);
    }
    
    public Description createDescription() {
        return new DescriptionImpl(ownerDocument);
    }
    
    public VersionCheck createVersionCheck() {
        return new VersionCheckImpl(ownerDocument);
    }
    
    public PlatformChoiceElement createPlatformChoiceElement() {
        return new PlatformChoiceElementImpl(ownerDocument);
    }
    
    public KeyElement createKeyElement() {
        return new KeyElementImpl(ownerDocument);
    }
    
    public KeyList createKeyList() {
        return new KeyListImpl(ownerDocument);
    }
    
    public PlatformCheck createPlatformCheck() {
        return new PlatformCheckImpl(ownerDocument);
    }
    
    /**
     * Same as calling createProperty() and then setValue(att) on the result.
     */
    public Property createProperty(final String att) {
        Property value = new PropertyImpl(ownerDocument);
        value.setValue(att);
        return value;
    }

    public Property createProperty() {
        return new PropertyImpl(ownerDocument);
    }
    
    public VersionCheckElement createVersionCheckElement() {
        return new VersionCheckElementImpl(ownerDocument);
    }
    
    public DiagnosticCheckElement createDiagnosticCheckElement() {
        return new DiagnosticCheckElementImpl(ownerDocument);
    }
    

    /**
     * Matches the requested type by its fully qualified name, and only the *Element interfaces are
     * listed; for example, newInstance(DiagnosticCheck.class) matches no branch and returns null
     * rather than throwing.
     */
    public java.lang.Object newInstance(java.lang.Class aClz) throws JAXBException
    {
        Object result = null;
        String clzName = aClz.getName();

        try {
        
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformCheckElement")) {
                return new PlatformCheckElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticChecksElement")) {
                return new DiagnosticChecksElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VerRangeElement")) {
                return new VerRangeElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DescriptionElement")) {
                return new DescriptionElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyListElement")) {
                return new KeyListElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.QueryDescriptorElement")) {
                return new QueryDescriptorElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PropertyElement")) {
                return new PropertyElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformChoiceElement")) {
                return new PlatformChoiceElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyElement")) {
                return new KeyElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VersionCheckElement")) {
                return new VersionCheckElementImpl(ownerDocument);
            }
            
            if (clzName.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheckElement")) {
                return new DiagnosticCheckElementImpl(ownerDocument);
            }
            
        } catch (Exception e) {
            // Any exception raised while constructing is rethrown as a JAXBException that carries
            // only its toString text.
            throw new JAXBException(e.toString());
        }
        
        // Reached when no class name matched.
        return null;
    }

    public java.lang.Object getProperty(java.lang.String str)
    {
        return null;
    }

    public void setProperty(java.lang.String str, java.lang.Object obj)
    {
    }

    /**
     * Dispatches on the node's local name alone and never compares the namespace, so a
     * PlatformCheck element in any namespace is wrapped as PlatformCheckElementImpl.
     */
    public java.lang.Object unmarshal(Node n)
        throws UnmarshalException
    {
        String nodeName = n.getLocalName();
        
        try {
       
            // Each cast requires n to be this parser's XMLElement; any other Node type raises
            // ClassCastException, which the catch below turns into UnmarshalException.
            if (nodeName.equals("PlatformCheck")) {
                return new PlatformCheckElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("DiagnosticChecks")) {
                return new DiagnosticChecksElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("VerRange")) {
                return new VerRangeElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("Description")) {
                return new DescriptionElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("KeyList")) {
                return new KeyListElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("QueryDescriptor")) {
                return new QueryDescriptorElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("Property")) {
                return new PropertyElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("PlatformChoice")) {
                return new PlatformChoiceElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("Key")) {
                return new KeyElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("VersionCheck")) {
                return new VersionCheckElementImpl((XMLElement)n);
            }
            
            if (nodeName.equals("DiagnosticCheck")) {
                return new DiagnosticCheckElementImpl((XMLElement)n);
            }
            
        } catch (Exception e) {
            // Only the exception's toString text is kept in the UnmarshalException message.
            throw new UnmarshalException(e.toString());
        }
        
        // An unknown element name yields null rather than an exception.
        return null;
    }

    /**
     * Returns, as an Object, a URL built from a fixed absolute file path to the schema file.
     */
    public Object getSchemaLocation() throws Exception
    {
        return new File("/ade_autofs/ud15_em/EMLL_10.3.8.0.1_SOLARIS.X86.rdd/130319/emll/source/ocm_collector/oracle/sysman/gcagent/addon/ocheck/jaxb/DiagCheck.xsd").toURL();

    }


}
