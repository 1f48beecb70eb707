package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Free text describing a check; no attribute or child is read.
 */
public interface Description
{
}
