package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Element form of DiagnosticChecks: the object that ObjectFactory returns for a DiagnosticChecks node.
 */
public interface DiagnosticChecksElement extends javax.xml.bind.Element, DiagnosticChecks
{
}
