package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * An element with the attributes NAME and FILENAME, both held as plain strings.
 */
public interface DiagGroup
{
  public void setNAME(String paramString);
  public String getNAME();

  public void setFILENAME(String paramString);
  public String getFILENAME();
}
