package oracle.sysman.ccr.gcharvester;

/**
 * One collector-side metric and how to fetch it from the repository: either a custom query, or
 * the columns of an ECM table (tables[1]); a null column is sent as NULL.
 */
public class HarvesterOCMMetricMD
{
    private String m_name;
    private QueryInfo m_queryInfo;
    private String[] m_tables;
    private String[] m_columns;

    public HarvesterOCMMetricMD( QueryInfo queryInfo )
    {
        m_name = queryInfo.getMetricName();
        m_queryInfo = queryInfo;
    }

    public HarvesterOCMMetricMD( String name, String[] tables, String[] columns )
    {
        m_name = name;
        m_tables = tables;
        m_columns = columns;
    }

    public String getName() { return m_name; }

    /** Null for a table metric. */
    public QueryInfo getQueryInfo() { return m_queryInfo; }

    public String[] getTables() { return m_tables; }

    public String[] getColumns() { return m_columns; }
}
