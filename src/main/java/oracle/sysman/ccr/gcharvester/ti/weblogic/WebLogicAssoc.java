/*
 * Adds to the converged collections of a target type. After the base class builds its snapshot
 * metadata, each snapshot whose type equals the one given at construction gains an
 * ECM_ASSOCIATIONS metric. That metric is read by the query given at construction, and subclasses
 * supply both through the constructor.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * A WebLogic-family target type whose config snapshot also carries the periodic association
 * metric, read by one of the HarvesterSql association queries (bound by target name and type).
 */
class WebLogicAssoc extends ConvergedTargetTypeInfo
{
  private String m_snapshotType;
  private String m_query;

  WebLogicAssoc(String targetType, String snapshotType, String query)
  {
    super(targetType);
    m_snapshotType = snapshotType;
    m_query = query;
  }

  public List getHarvesterSnapshotMDs(Connection sysManConn) throws HarvesterException
  {
    final List harvesterSnapshotMDs = super.getHarvesterSnapshotMDs(sysManConn);
    for (Iterator it = harvesterSnapshotMDs.iterator(); it.hasNext();)
    {
      final HarvesterSnapshotMD md = (HarvesterSnapshotMD) it.next();
      // The match is on exact snapshot type. When nothing matches, the list comes back unchanged;
      // each matching entry gets its own new metric, added in place.
      if (md.getHarvesterSnapshotType().equals(m_snapshotType))
        md.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30f, new HarvesterOCMMetricMD[] {
          new HarvesterOCMMetricMD(new QueryInfo() {
            // The anonymous QueryInfo reads m_query when it is called, so each instance runs its
            // own association query.
            public String getQuery() { return m_query; }

            public int getParameterLayout() { return NAME_TYPE; }

            public int getColumnCount() { return 4; }

            public String getMetricName() { return "ECM_ASSOCIATIONS"; }
          }) }));
    }
    return harvesterSnapshotMDs;
  }
}
