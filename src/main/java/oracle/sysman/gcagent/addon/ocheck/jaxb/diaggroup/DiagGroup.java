/*
 * Declares name and file-name accessors for one diagnostic group entry.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

public interface DiagGroup
{
  public void setNAME(String value);
  public String getNAME();

  public void setFILENAME(String value);
  public String getFILENAME();
}
