/*
 * Exposes one registration row as a GCContext. The host, homes, org, client key and registration
 * id come straight from the RegistrationDO. The proxy, authenticated and unique CSI flags are
 * derived from its string columns. Force upload follows the global harvester setting, and the
 * out-of-place upgrade values are returned as the constructor received them.
 */
package oracle.sysman.ccr.gcharvester.gcontext;

import java.sql.Connection;
import java.util.Map;

import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDO;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;

/**
 * The context of one harvester registration (a row of em_ocm_registrations).
 */
public class GCContextImpl implements GCContext
{
  private RegistrationDO m_regr;
  private boolean m_outOfPlaceUpgrade;
  private Map m_outOfPlaceProps;

  public GCContextImpl(RegistrationDO regr, boolean strict, boolean isOutOfPlaceUpgrade,
                       Map outOfPlaceProps, Connection connection)
  {
    m_regr = regr;
    m_outOfPlaceUpgrade = isOutOfPlaceUpgrade;
    m_outOfPlaceProps = outOfPlaceProps;
  }

  public String getOracleHome() { return m_regr.getOracleHome(); }

  public String getOracleConfigHome() { return m_regr.getOracleConfigHome(); }

  public String getHostName() { return m_regr.getHostName(); }

  public String getOrgId() { return m_regr.getOrgId(); }

  public String getClientKey() { return m_regr.getClientKey(); }

  public boolean isProxy()
  {
    // The context is a proxy when the registration status starts with "PROXY"; a null status is
    // not a proxy.
    return m_regr.getRegrStat() != null && m_regr.getRegrStat().startsWith("PROXY");
  }

  /**
   * Only the exact string "1" counts as true; null or any other value gives false.
   */
  public boolean isAuthenticated() { return "1".equals(m_regr.getIsAuthenticated()); }

  public boolean hasUniqueCSI() { return "1".equals(m_regr.getIsUniqueCsi()); }

  public boolean isForceUpload() { return GCHarvesterEnv.isGlobalGCForced(); }

  public String getHarvesterSource() { return HARVESTER_SOURCE_GC; }

  public long getRegistrationId() { return m_regr.getRgtrId(); }

  public boolean isOutOfPlaceUpgrade() { return m_outOfPlaceUpgrade; }

  public Map outOfPlaceUpgradeProps() { return m_outOfPlaceProps; }
}
