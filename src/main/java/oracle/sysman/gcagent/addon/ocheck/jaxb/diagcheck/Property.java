/*
 * Describes a Property element: its text content plus the OPTIONAL boolean and the NAME and SCOPE
 * string attributes.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public interface Property
{

  public void setValue(String value);

  public String getValue();

  public void setOPTIONAL(boolean optional);

  public boolean isOPTIONAL();

  public void setNAME(String name);

  public String getNAME();

  public void setSCOPE(String scope);

  public String getSCOPE();
}
