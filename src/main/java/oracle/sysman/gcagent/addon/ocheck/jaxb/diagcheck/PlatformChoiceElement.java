package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of PlatformChoice: the object that ObjectFactory returns for a PlatformChoice node.
 */
public interface PlatformChoiceElement extends javax.xml.bind.Element, PlatformChoice
{
}
