/*
 * Builds one SELECT for a metric and copies its rows into a MetricResult as strings. With a
 * QueryInfo, the metric's own query runs with the target name and type bound once or twice.
 * Without one, the select list comes from the metadata's columns and reads the table at index 1,
 * limited to the target's current generic snapshot. The statement and result set are closed on
 * every path; the connection is left open.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Collects one collector metric from the repository: by its custom query, or from the columns of
 * its ECM table in the target's current snapshot.
 */
class GcMetric
{
    private HarvesterOCMMetricMD m_md;
    private String m_tn, m_tt, m_st;

    GcMetric( HarvesterOCMMetricMD md, String tn, String tt, String st, String ocmSt, String homePath )
    {
        m_md = md;
        m_tn = tn;
        m_tt = tt;
        m_st = st;
    }

    /** The rows as strings; getValueRows() of the result is null when there are none. */
    MetricResult collect( Connection conn ) throws HarvesterException
    {
        String sql;
        String[] binds;
        int cols;
        QueryInfo qi = m_md.getQueryInfo();
        if ( qi != null )
        {
            sql = qi.getQuery();
            cols = qi.getColumnCount();
            // For NAME_TYPE_TWICE, a target "db1" of type "oracle_database" fills the four
            // placeholders as db1, oracle_database, db1, oracle_database; any other layout binds
            // just the one pair.
            binds = qi.getParameterLayout() == QueryInfo.NAME_TYPE_TWICE
                ? new String[] { m_tn, m_tt, m_tn, m_tt } : new String[] { m_tn, m_tt };
        }
        else
        {
            String[] columns = m_md.getColumns();
            StringBuffer select = new StringBuffer();
            // A null column becomes the literal NULL and keeps its place, so column j still lands
            // in value j; for example {"a", null, "b"} gives "a, NULL, b".
            for ( int i = 0; i < columns.length; i++ )
                select.append( i == 0 ? "" : ", " ).append( columns[i] == null ? "NULL" : columns[i] );
            // Only the table and column names are spliced into the text, and the target values are
            // bound. With no current snapshot, the subquery yields null and no rows match; if more
            // than one row were current, the database raises an error that surfaces as
            // HarvesterException.
            sql = "SELECT " + select + " FROM " + m_md.getTables()[1] + " t1 WHERE t1.ecm_snapshot_id = "
                + "(SELECT s.snapshot_guid FROM mgmt_ecm_gen_snapshot s WHERE s.target_name = ? "
                + "AND s.target_type = ? AND s.snapshot_type = ? AND s.is_current = 'Y')";
            // The count comes from the metadata rather than the result set, so every row has
            // exactly as many values as the metric defines.
            cols = columns.length;
            binds = new String[] { m_tn, m_tt, m_st };
        }

        MetricResult result = new MetricResult();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = conn.prepareStatement( sql );
            for ( int i = 0; i < binds.length; i++ )
                ps.setString( i + 1, binds[i] );
            rs = ps.executeQuery();
            while ( rs.next() )
            {
                ValueRow row = result.addValueRow( cols );
                // Every column is read as text whatever its SQL type; JDBC numbers columns from 1,
                // hence j + 1.
                for ( int j = 0; j < cols; j++ )
                    row.setValue( j, rs.getString( j + 1 ) );
            }
            return result;
        }
        catch ( SQLException e )
        {
            // The SQLException is kept as the cause, and the message names the metric, target and
            // type.
            throw new HarvesterException( "Failed to collect metric " + m_md.getName() + " of target / type = "
                                          + m_tn + " / " + m_tt + ": " + e.getMessage(), e );
        }
        finally
        {
            // Runs after the return value is taken as well as after a failure.
            JDBCUtil.close( ps, rs );
        }
    }
}
