package oracle.sysman.ccr.gcharvester.registration;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.NetworkUtil;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Registration steps that change a registration's status.
 */
public class RegistrationUtil
{
    /**
     * Registers a PENDING2 registration with the receiver: its support user id and CSI give a
     * registration token, the token a key and org id. The row (RGSTRD, authenticated) and the CSI
     * property of its targets are updated; nothing is committed here.
     */
    public static void performRegistration(RegistrationDO r, Connection conn) throws HarvesterException
    {
        RegistrationKeyDoc doc;
        try
        {
            OCMEndPoint ep = NetworkUtil.ocmEndPoint();
            String cipherText = ep.authenticateUser(r.m_cols[RegistrationDO.METALINK_ID], r.getCsi());
            doc = ep.registerUser(cipherText, r.getHostName(), r.getOracleHome(), r.getOracleConfigHome());
        }
        catch (NetworkException e)
        {
            throw new HarvesterException("Registration " + r.getRgtrId() + " for host / home = " + r.getHostName()
                                         + " / " + r.getOracleHome() + " failed: " + e.getMessage(), e);
        }
        r.m_cols[RegistrationDO.CLIENT_KEY] = doc.getKey();
        r.m_cols[RegistrationDO.ORG_ID] = doc.getGCID();
        if (doc.getCSI() != null)
            r.m_cols[RegistrationDO.CSI] = doc.getCSI();
        r.m_cols[RegistrationDO.IS_AUTHENTICATED] = "1";
        r.m_cols[RegistrationDO.IS_UNIQUE_CSI] = Boolean.TRUE.equals(doc.holdsUniqueCSI()) ? "1" : "0";
        r.m_cols[RegistrationDO.RGTR_STATUS] = "RGSTRD";
        Object[] values = new Object[RegistrationDO.COLUMNS + 1];
        System.arraycopy(r.m_cols, 1, values, 0, RegistrationDO.COLUMNS - 1);
        values[RegistrationDO.COLUMNS - 1] = "GCHARVESTER";
        values[RegistrationDO.COLUMNS] = r.m_cols[RegistrationDO.RGTR_ID];
        RegistrationDAO.update(RegistrationSql.UPDATE_RGTR, values, conn);
        RegistrationDAO.update(RegistrationSql.GC_TRGT_PROP_UPDATE, new Object[] { r.m_cols[RegistrationDO.RGTR_ID] }, conn);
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
            RegistrationDAO.insert(real, conn);
        }
        String fakeId = r.m_cols[RegistrationDO.RGTR_ID];
        RegistrationDAO.update(RegistrationSql.MOVE_TARGETS, new Object[] { real.m_cols[RegistrationDO.RGTR_ID], fakeId }, conn);
        RegistrationDAO.update(RegistrationSql.DELETE_REG, new Object[] { fakeId, fakeId }, conn);
        return real;
    }
}
