package oracle.sysman.ccr.gcharvester.registration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One row of em_ocm_registrations: the 18 columns of RegistrationSql.REG_QUERY_BASE, in that
 * order.
 */
public class RegistrationDO
{
    static final int RGTR_ID = 0, HOSTNAME = 1, ORACLE_HOME = 2, ORACLE_CONFIG_HOME = 3, RGTR_TYP = 4,
        GC_HOSTNAME = 5, GC_ORACLE_HOME = 6, GC_RGTR_KEY = 7, ORG_ID = 8, METALINK_ID = 9, CSI = 10,
        CLIENT_KEY = 11, IS_AUTHENTICATED = 12, IS_UNIQUE_CSI = 13, IS_FAKE_OH = 14, IS_FAKE_HOST = 15,
        RGTR_STATUS = 16, CIPHER_TXT_ID = 17, COLUMNS = 18;

    /** Column values as strings, indexed by the constants above. */
    String[] m_cols = new String[COLUMNS];

    /** Reads the current row of a REG_QUERY_BASE result. */
    static RegistrationDO fromRow(ResultSet rs) throws SQLException
    {
        RegistrationDO r = new RegistrationDO();
        for (int i = 0; i < COLUMNS; i++)
            r.m_cols[i] = rs.getString(i + 1);
        return r;
    }

    /**
     * A new PROXY registration of the management server for a host and home, with its id taken
     * from EM_OCM_REGISTRATIONS_SEQ. It is not inserted here.
     */
    public static RegistrationDO getProxyRegrInstance(String host, String oh, String platformName,
                                                      String platformVersion, boolean force, boolean isProxy,
                                                      Connection conn) throws HarvesterException
    {
        PreparedStatement st = null;
        ResultSet rs = null;
        try
        {
            st = conn.prepareStatement("select " + RegistrationSql.RGTR_SEQ + ".nextval from dual");
            rs = st.executeQuery();
            rs.next();
            RegistrationDO r = new RegistrationDO();
            r.m_cols[RGTR_ID] = rs.getString(1);
            r.m_cols[HOSTNAME] = host;
            r.m_cols[ORACLE_HOME] = oh;
            r.m_cols[ORACLE_CONFIG_HOME] = "NONE";
            r.m_cols[RGTR_TYP] = "GC";
            r.m_cols[IS_AUTHENTICATED] = "0";
            r.m_cols[IS_UNIQUE_CSI] = "0";
            r.m_cols[IS_FAKE_OH] = "N/A".equals(oh) ? "1" : "0";
            r.m_cols[IS_FAKE_HOST] = "0";
            r.m_cols[RGTR_STATUS] = "PROXY";
            return r;
        }
        catch (SQLException e)
        {
            throw new HarvesterException("Failed to create a proxy registration for host / home = " + host + " / " + oh
                                         + ": " + e.getMessage(), e);
        }
        finally
        {
            JDBCUtil.close(st, rs);
        }
    }

    public long getRgtrId() { return Long.parseLong(m_cols[RGTR_ID]); }

    public String getHostName() { return m_cols[HOSTNAME]; }

    public String getOracleHome() { return m_cols[ORACLE_HOME]; }

    public String getOracleConfigHome() { return m_cols[ORACLE_CONFIG_HOME]; }

    public String getOrgId() { return m_cols[ORG_ID]; }

    public String getCsi() { return m_cols[CSI]; }

    public String getClientKey() { return m_cols[CLIENT_KEY]; }

    /** "1" when the registration is authenticated. */
    public String getIsAuthenticated() { return m_cols[IS_AUTHENTICATED]; }

    /** "1" when the CSI is unique to this registration. */
    public String getIsUniqueCsi() { return m_cols[IS_UNIQUE_CSI]; }

    public String getRegrStat() { return m_cols[RGTR_STATUS]; }
}
