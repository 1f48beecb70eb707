/*
 * Describes a VerRange element bounded by STARTVER and ENDVER string attributes.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public interface VerRange
{

  public void setENDVER(String endver);

  public String getENDVER();

  public void setSTARTVER(String startver);

  public String getSTARTVER();
}
