package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

/**
 * Holds the repeated Key children.
 */
public interface KeyList
{
    List getKey();
}
