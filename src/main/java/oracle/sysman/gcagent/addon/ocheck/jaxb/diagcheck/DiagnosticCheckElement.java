package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of DiagnosticCheck: the object that ObjectFactory returns for a DiagnosticCheck node.
 */
public interface DiagnosticCheckElement extends javax.xml.bind.Element, DiagnosticCheck
{
}
