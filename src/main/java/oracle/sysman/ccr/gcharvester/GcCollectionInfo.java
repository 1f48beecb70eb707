/*
 * Carries one collection job between the harvester's steps. Every value is fixed by the
 * package-private constructor except lastOhMetricIsEmpty, the kind of flag GcSnapshot.targetExists
 * takes as its argument.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.util.List;

import oracle.sysman.ccr.collector.targets.Target;

/**
 * One collection job: a repository target and snapshot type, the collector target(s) and
 * collection they become, and the collector metrics to fill.
 */
public class GcCollectionInfo
{
    /**
     * Only held here; nothing in this class closes it, so the connection stays the caller's to
     * manage.
     */
    private Connection m_conn;
    /**
     * m_tn, m_tt and m_st are returned by getTargetName, getTargetType and getSnapshotType, m_tz
     * by getTargetTimezone, and the ocm-prefixed three by their getOcm counterparts.
     */
    private String m_tn, m_tt, m_st, m_homePath, m_tz, m_ocmTn, m_ocmTt, m_ocmSt;
    private List<Target> m_ocmTargets;
    private List m_ocmMetricInfos;
    /**
     * Starts false, and only setLastOhMetricIsEmpty changes it.
     */
    private boolean m_lastOhMetricIsEmpty = false;

    /** homePath is the metrics' addl_target_info; ocmMetricInfos holds HarvesterOCMMetricMDs. */
    GcCollectionInfo( Connection conn, String tn, String tt, String st, String homePath, String tz,
                      String ocmTn, String ocmTt, String ocmSt, List<Target> ocmTargets, List ocmMetricInfos )
    {
        m_conn = conn;
        m_tn = tn;
        m_tt = tt;
        m_st = st;
        m_homePath = homePath;
        m_tz = tz;
        m_ocmTn = ocmTn;
        m_ocmTt = ocmTt;
        m_ocmSt = ocmSt;
        // Both lists are kept as the same references the caller passed, so later changes the
        // caller makes to them show through the getters.
        m_ocmTargets = ocmTargets;
        m_ocmMetricInfos = ocmMetricInfos;
    }

    public Connection getConnection() { return m_conn; }

    public String getTargetName() { return m_tn; }

    public String getTargetType() { return m_tt; }

    public String getSnapshotType() { return m_st; }

    public String getHomePath() { return m_homePath; }

    public String getTargetTimezone() { return m_tz; }

    public String getOcmTargetName() { return m_ocmTn; }

    public String getOcmTargetType() { return m_ocmTt; }

    public String getOcmSnapshotType() { return m_ocmSt; }

    public List<Target> getOcmTargets() { return m_ocmTargets; }

    public List getOcmMetricInfos() { return m_ocmMetricInfos; }

    public boolean getLastOhMetricIsEmpty() { return m_lastOhMetricIsEmpty; }

    public void setLastOhMetricIsEmpty( boolean empty ) { m_lastOhMetricIsEmpty = empty; }
}
