package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * Element form of DiagMetadata: the object that ObjectFactory returns for a DiagMetadata node.
 */
public interface DiagMetadataElement extends javax.xml.bind.Element, DiagMetadata
{
}
