package oracle.sysman.ccr.gcharvester;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The repository's current snapshot of a target, taken before collecting, so that a snapshot
 * replaced during the collection can be noticed. A target type without a repository snapshot
 * counts as unchanged.
 */
class GcSnapshot
{
    private GcCollectionInfo m_info;
    private String m_guid;
    private Timestamp m_startTs;

    GcSnapshot( GcCollectionInfo info ) throws HarvesterException
    {
        m_info = info;
        String[] current = readCurrent();
        m_guid = current[0];
        m_startTs = current[1] == null ? null : Timestamp.valueOf( current[1] );
    }

    /** True when the current snapshot is no longer the one seen at construction. */
    boolean snapshotChanged() throws HarvesterException
    {
        String guid = readCurrent()[0];
        return guid == null ? m_guid != null : !guid.equals( m_guid );
    }

    /**
     * Whether the target is still in the repository. An oracle_home before 11.2 GC has no target
     * row; there an empty last metric (lastOhMetricIsEmpty) means the home is gone.
     */
    boolean targetExists( boolean lastOhMetricIsEmpty ) throws HarvesterException
    {
        if ( HarvesterSnapshotMD.OH_TARGET_TYPE.equals( m_info.getTargetType() ) && GCVersion.pre11_2GC() )
            return !lastOhMetricIsEmpty;
        return null != query( "SELECT target_name, NULL FROM mgmt_targets WHERE target_name = ? AND target_type = ?",
                              false )[0];
    }

    Timestamp getStartTimestamp()
    {
        return m_startTs;
    }

    /** Guid and start time of the current snapshot (nulls when there is none). */
    private String[] readCurrent() throws HarvesterException
    {
        String table = GCVersion.pre11_2GC() ? "mgmt_ecm_snapshot" : "mgmt_ecm_gen_snapshot";
        return query( "SELECT rawtohex(snapshot_guid), TO_CHAR(start_timestamp, 'YYYY-MM-DD HH24:MI:SS') FROM " + table
                      + " WHERE target_name = ? AND target_type = ? AND snapshot_type = ? AND is_current = 'Y'", true );
    }

    /** The two columns of the first row (nulls if none), binding name, type [and snapshot type]. */
    private String[] query( String sql, boolean snapshot ) throws HarvesterException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = m_info.getConnection().prepareStatement( sql );
            ps.setString( 1, m_info.getTargetName() );
            ps.setString( 2, m_info.getTargetType() );
            if ( snapshot )
                ps.setString( 3, m_info.getSnapshotType() );
            rs = ps.executeQuery();
            if ( !rs.next() )
                return new String[2];
            return new String[] { rs.getString( 1 ), rs.getString( 2 ) };
        }
        catch ( SQLException e )
        {
            throw new HarvesterException( "Failed to read the snapshot of target / type / snapshot = "
                + m_info.getTargetName() + " / " + m_info.getTargetType() + " / " + m_info.getSnapshotType()
                + ": " + e.getMessage(), e );
        }
        finally
        {
            JDBCUtil.close( ps, rs );
        }
    }
}
