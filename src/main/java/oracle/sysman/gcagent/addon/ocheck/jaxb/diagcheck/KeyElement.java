package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of Key: the object that ObjectFactory returns for a Key node.
 */
public interface KeyElement extends javax.xml.bind.Element, Key
{
}
