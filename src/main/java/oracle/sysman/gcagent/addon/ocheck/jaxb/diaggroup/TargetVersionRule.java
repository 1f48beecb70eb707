/*
 * Declares get and set pairs for a target version rule's VERSIONPROP and CONFIGPATH strings.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

public abstract interface TargetVersionRule
{
  public abstract void setVERSIONPROP(String value);

  public abstract String getVERSIONPROP();

  public abstract void setCONFIGPATH(String value);

  public abstract String getCONFIGPATH();
}
