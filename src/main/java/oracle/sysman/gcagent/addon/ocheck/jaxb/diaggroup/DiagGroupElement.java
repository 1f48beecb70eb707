package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * Element form of DiagGroup: the object that ObjectFactory returns for a DiagGroup node.
 */
public interface DiagGroupElement extends javax.xml.bind.Element, DiagGroup
{
}
