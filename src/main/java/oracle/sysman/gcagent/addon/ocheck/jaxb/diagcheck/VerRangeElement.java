package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of VerRange: the object that ObjectFactory returns for a VerRange node.
 */
public interface VerRangeElement extends javax.xml.bind.Element, VerRange
{
}
