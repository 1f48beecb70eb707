package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of VersionCheck: the object that ObjectFactory returns for a VersionCheck node.
 */
public interface VersionCheckElement extends javax.xml.bind.Element, VersionCheck
{
}
