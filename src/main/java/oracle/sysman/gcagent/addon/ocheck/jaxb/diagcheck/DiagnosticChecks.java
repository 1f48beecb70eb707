package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

/**
 * Holds the repeated DiagnosticCheck children.
 */
public interface DiagnosticChecks
{
    List getDiagnosticCheck();
}
