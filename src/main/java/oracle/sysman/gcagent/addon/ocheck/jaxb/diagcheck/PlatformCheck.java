package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

/**
 * Holds the repeated PlatformChoice children.
 */
public interface PlatformCheck
{
    List getPlatformChoice();
}
