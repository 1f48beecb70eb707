package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

/**
 * Holds the repeated VerRange children.
 */
public interface VersionCheck
{
    List getVerRange();
}
