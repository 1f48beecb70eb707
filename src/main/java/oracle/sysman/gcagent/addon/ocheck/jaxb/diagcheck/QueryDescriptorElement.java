package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of QueryDescriptor: the object that ObjectFactory returns for a QueryDescriptor node.
 */
public interface QueryDescriptorElement extends javax.xml.bind.Element, QueryDescriptor
{
}
