package oracle.sysman.ccr.gcharvester;

/**
 * One repository-side metric: the row key in mgmt_ocm_upl_md_tbls.table_name, and the collector
 * metrics filled from it. Kind 1 is driven by the snapshot history, kind 2 is re-sent in full
 * every period (in days).
 */
public class HarvesterEMMetricMD
{
    private String m_name;
    private int m_kind;
    private float m_period;
    private HarvesterOCMMetricMD[] m_ocmMetrics;

    public HarvesterEMMetricMD( String name, int kind, float periodDays, HarvesterOCMMetricMD[] ocmMetrics )
    {
        m_name = name;
        m_kind = kind;
        m_period = periodDays;
        m_ocmMetrics = ocmMetrics;
    }

    public String getName() { return m_name; }

    public int getKind() { return m_kind; }

    public float getPeriod() { return m_period; }

    public HarvesterOCMMetricMD[] getOCMMetricMDs() { return m_ocmMetrics; }
}
