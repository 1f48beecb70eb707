package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of Description: the object that ObjectFactory returns for a Description node.
 */
public interface DescriptionElement extends javax.xml.bind.Element, Description
{
}
