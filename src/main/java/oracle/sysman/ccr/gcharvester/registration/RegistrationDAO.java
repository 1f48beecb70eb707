/*
 * Reads and changes harvester registrations through static helpers. Lookups build one
 * RegistrationDO per row through RegistrationDO.fromRow, and writes go through update. Each
 * SQLException becomes a HarvesterException whose message tells a failed read from a failed write.
 * Transactions belong to the caller: performOCMCollections, for example, commits after
 * processPending.
 */
package oracle.sysman.ccr.gcharvester.registration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Reads and writes harvester registrations (em_ocm_registrations, em_ocm_rgtr_target_map) with
 * the statements of RegistrationSql. Nothing here commits.
 */
public class RegistrationDAO
{
    /**
     * The first matching registration is returned, or null when none matches; any further rows are
     * ignored.
     */
    public static RegistrationDO getRegrForTarget(String tn, String tt, Connection conn) throws HarvesterException
    {
        List l = query(RegistrationSql.REG_BY_TARGET, new Object[] { tn, tt }, conn);
        return l.isEmpty() ? null : (RegistrationDO) l.get(0);
    }

    public static RegistrationDO getRegrForHostAndOracleHome(String host, String oh, Connection conn)
        throws HarvesterException
    {
        List l = query(RegistrationSql.REG_BY_HOST_AND_OH, new Object[] { host, oh }, conn);
        return l.isEmpty() ? null : (RegistrationDO) l.get(0);
    }

    public static List<RegistrationDO> getRegsForHost(String host, Connection conn) throws HarvesterException
    {
        return query(RegistrationSql.REG_BY_HOST, new Object[] { host }, conn);
    }

    public static void addTargetToRegr(RegistrationDO r, String tn, String tt, Connection conn)
        throws HarvesterException
    {
        // The target is mapped by the registration's id column, taken from the DO's raw column
        // values.
        update(RegistrationSql.ADD_TARGET_TO_RGST, new Object[] { r.m_cols[RegistrationDO.RGTR_ID], tn, tt }, conn);
    }

    /** Inserts the registration, maps the target to it and sets the target's CSI property. */
    public static void insertRegistrationWithTarget(RegistrationDO r, String tn, String tt, Connection conn)
        throws HarvesterException
    {
        // The registration row is inserted before the target is mapped to it and the target's CSI
        // property is set.
        insert(r, conn);
        addTargetToRegr(r, tn, tt, conn);
        update(RegistrationSql.GC_NEW_TARGET_CSI_PROP_UPDATE, new Object[] { tn, tt, r.getCsi() }, conn);
    }

    /**
     * The target moved to another host or home: it leaves its registration and joins the one of
     * the new host and home, which is created as a proxy registration when there is none.
     */
    public static RegistrationDO performOutOfPlaceUpgrade(RegistrationDO r, String tn, String tt, String host,
                                                          String oh, String platformName, String platformVersion,
                                                          boolean force, boolean isProxy, Connection conn)
        throws HarvesterException
    {
        String id = r.m_cols[RegistrationDO.RGTR_ID];
        // The registration id is bound twice, as the statement expects, together with the target.
        update(RegistrationSql.DELETE_FRM_RGTR, new Object[] { id, tn, tt, id }, conn);
        // When a registration already exists for the new host and home, the target only joins it
        // and no new row is inserted.
        RegistrationDO newRegr = getRegrForHostAndOracleHome(host, oh, conn);
        if (newRegr != null)
        {
            addTargetToRegr(newRegr, tn, tt, conn);
            return newRegr;
        }
        // Otherwise a new registration is built for the host and home with the platform values and
        // the force and proxy flags, then inserted with the target.
        newRegr = RegistrationDO.getProxyRegrInstance(host, oh, platformName, platformVersion, force, isProxy, conn);
        insertRegistrationWithTarget(newRegr, tn, tt, conn);
        return newRegr;
    }

    /**
     * Starts this pass's registrations: flags the targets of pending and full-collection
     * registrations for a full upload (RegistrationSql.PROCESS_PENDING).
     */
    public static void processPending(Connection conn) throws HarvesterException
    {
        update(RegistrationSql.PROCESS_PENDING, new Object[0], conn);
    }

    static void insert(RegistrationDO r, Connection conn) throws HarvesterException
    {
        // The insert takes 19 binds: the registration's columns are copied from the start, and the
        // last bind is the fixed source "GCHARVESTER".
        Object[] values = new Object[19];
        System.arraycopy(r.m_cols, 0, values, 0, RegistrationDO.COLUMNS);
        values[18] = "GCHARVESTER";
        update(RegistrationSql.INSERT_RGTR, values, conn);
    }

    static List query(String sql, Object[] binds, Connection conn) throws HarvesterException
    {
        PreparedStatement st = null;
        ResultSet rs = null;
        List result = new ArrayList();
        try
        {
            st = conn.prepareStatement(sql);
            for (int i = 0; i < binds.length; i++)
                st.setObject(i + 1, binds[i]);
            rs = st.executeQuery();
            // Each row becomes one RegistrationDO, in result set order; no rows give an empty
            // list.
            while (rs.next())
                result.add(RegistrationDO.fromRow(rs));
            return result;
        }
        catch (SQLException e)
        {
            throw new HarvesterException("Failed to read registrations: " + e.getMessage(), e);
        }
        finally
        {
            JDBCUtil.close(st, rs);
        }
    }

    static void update(String sql, Object[] binds, Connection conn) throws HarvesterException
    {
        PreparedStatement st = null;
        try
        {
            st = conn.prepareStatement(sql);
            for (int i = 0; i < binds.length; i++)
                st.setObject(i + 1, binds[i]);
            // Statements and PL/SQL blocks both run through execute, with no result read.
            st.execute();
        }
        catch (SQLException e)
        {
            throw new HarvesterException("Failed to update registrations: " + e.getMessage(), e);
        }
        finally
        {
            JDBCUtil.close(st);
        }
    }
}
