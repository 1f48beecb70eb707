package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.util.List;

/**
 * Carries the VERSION and TYPE attributes, one TargetVersionRule child and any number of DiagGroup
 * children.
 */
public abstract interface DiagMetadata
{
  public abstract void setVERSION(String paramString);

  public abstract String getVERSION();

  public abstract void setTYPE(String paramString);

  public abstract String getTYPE();

  public abstract void setTargetVersionRule(TargetVersionRule paramTargetVersionRule);

  public abstract TargetVersionRule getTargetVersionRule();

  public abstract List getDiagGroup();
}
