package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of Property: the object that ObjectFactory returns for a Property node.
 */
public interface PropertyElement extends javax.xml.bind.Element, Property
{
}
