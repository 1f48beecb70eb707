package oracle.sysman.ccr.gcharvester.gcontext;

import java.util.Map;

import oracle.sysman.ccr.collector.gcontext.GCContext;

/**
 * The context used before 11.2 GC or with CSI assignment off: no registration of its own, so the
 * collections go out under the management server's own (authenticated) identity.
 */
public class GCContextSimple implements GCContext
{
  public GCContextSimple(boolean strict)
  {
  }

  public String getOracleHome() { return null; }

  public String getOracleConfigHome() { return null; }

  public String getHostName() { return null; }

  public String getOrgId() { return null; }

  public String getClientKey() { return null; }

  public boolean isProxy() { return false; }

  public boolean isAuthenticated() { return true; }

  public boolean hasUniqueCSI() { return false; }

  public boolean isForceUpload() { return false; }

  public String getHarvesterSource() { return HARVESTER_SOURCE_GC; }

  public long getRegistrationId() { return -1; }

  public boolean isOutOfPlaceUpgrade() { return false; }

  public Map outOfPlaceUpgradeProps() { return null; }
}
