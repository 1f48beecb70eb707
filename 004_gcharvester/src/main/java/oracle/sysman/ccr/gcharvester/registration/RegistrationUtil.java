package oracle.sysman.ccr.gcharvester.registration;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * Registration steps that change a registration's status.
 */
public class RegistrationUtil
{
    /**
     * A PENDING2 registration waits for the receiver to register it. The receiver's registration
     * exchange is not part of this program, so the target is not collected this pass.
     */
    public static void performRegistration(RegistrationDO r, Connection conn) throws HarvesterException
    {
        throw new HarvesterException("Registration " + r.getRgtrId() + " for host / home = " + r.getHostName()
                                     + " / " + r.getOracleHome() + " is pending with the receiver");
    }

    /**
     * Replaces a PENDING_FAKE registration by the real one of the host and home (a new proxy
     * registration when there is none): its targets move over and the fake one is deleted.
     */
    public static RegistrationDO fixFakeRegistration(RegistrationDO r, String host, String oh,
                                                     boolean attemptRegrIfNoOrg, boolean isProxy, Connection conn)
        throws HarvesterException
    {
        RegistrationDO real = RegistrationDAO.getRegrForHostAndOracleHome(host, oh, conn);
        if (real == null)
        {
            real = RegistrationDO.getProxyRegrInstance(host, oh, null, null, false, isProxy, conn);
            Object[] values = new Object[19];
            System.arraycopy(real.m_cols, 0, values, 0, RegistrationDO.COLUMNS);
            values[18] = "GCHARVESTER";
            RegistrationDAO.update(RegistrationSql.INSERT_RGTR, values, conn);
        }
        String fakeId = r.m_cols[RegistrationDO.RGTR_ID];
        RegistrationDAO.update(RegistrationSql.MOVE_TARGETS, new Object[] { real.m_cols[RegistrationDO.RGTR_ID], fakeId }, conn);
        RegistrationDAO.update(RegistrationSql.DELETE_REG, new Object[] { fakeId, fakeId }, conn);
        return real;
    }
}
