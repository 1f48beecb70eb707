package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * Element form of TargetVersionRule: the object that ObjectFactory returns for a TargetVersionRule node.
 */
public interface TargetVersionRuleElement extends javax.xml.bind.Element, TargetVersionRule
{
}
