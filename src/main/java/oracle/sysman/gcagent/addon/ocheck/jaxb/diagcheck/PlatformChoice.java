/*
 * Exposes the PLATFORM attribute of a PlatformChoice element as a string property.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public interface PlatformChoice
{

  public void setPLATFORM(String platform);

  public String getPLATFORM();
}
