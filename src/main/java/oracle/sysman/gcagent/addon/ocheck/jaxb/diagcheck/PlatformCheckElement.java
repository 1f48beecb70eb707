package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of PlatformCheck: the object that ObjectFactory returns for a PlatformCheck node.
 */
public interface PlatformCheckElement extends javax.xml.bind.Element, PlatformCheck
{
}
