package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of KeyList: the object that ObjectFactory returns for a KeyList node.
 */
public interface KeyListElement extends javax.xml.bind.Element, KeyList
{
}
