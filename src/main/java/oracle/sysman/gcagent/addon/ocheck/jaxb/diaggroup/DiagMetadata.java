/*
 * Declares accessors for a metadata record: VERSION and TYPE strings, one target version rule, and
 * an untyped list of diagnostic groups.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.util.List;

public abstract interface DiagMetadata
{
  public abstract void setVERSION(String value);

  public abstract String getVERSION();

  public abstract void setTYPE(String value);

  public abstract String getTYPE();

  public abstract void setTargetVersionRule(TargetVersionRule rule);

  public abstract TargetVersionRule getTargetVersionRule();

  public abstract List getDiagGroup();
}
