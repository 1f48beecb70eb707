/*
 * Describes how harvesting treats targets of type exa_rack, each a member of an exalogic_system
 * aggregate. getTargetName combines two lookups, the parent's ExalogicId found through
 * MGMT$TARGET_FLAT_MEMBERS and the rack's own RackId, into a path nested under the same
 * /ExalogicCloud_ prefix the exalogic_system class builds. getTargetProperties reports the fixed
 * home /opt/exalogic, and getHarvesterSnapshotMDs attaches an association metric that links the
 * rack to its parent by ExalogicId. All four SQL strings are built once in the static initializer.
 */
package oracle.sysman.ccr.gcharvester.ti.exalogic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class ExaRackConvergedTargetInfo extends ConvergedTargetTypeInfo
{
    static final String EXARACK_ORACLE_HOME = "/opt/exalogic";
    public static final String RACK_ID_STRING = "RackId";
    private static final String EXARACK_SNAPSHOT_TYPE = "exa_rack_config";
    public static final String EXARACK_TYPE = "exa_rack";
    private static final Category sLog;
    private static final String GET_EXA_RACK_UNIQUE_ID_QUERY;
    private static final String GET_EXA_RACK_TARGET_PROPERTIES_QUERY;
    /**
     * Protected so subclasses can reuse it; the association metric's QueryInfo returns it
     * unchanged.
     */
    protected static final String GET_ECM_ASSOCIATIONS_METRIC_QUERY;
    private static final String GET_EXALOGIC_SYSTEM_ID_TARGET_PROPERTY_QUERY;
    
    /**
     * Delegates with exa_rack, the type that three of the SQL strings fix as text.
     */
    public ExaRackConvergedTargetInfo() {
        this("exa_rack");
    }
    
    public ExaRackConvergedTargetInfo(final String targetType) {
        super(targetType);
    }
    
    /**
     * Matches on the harvester snapshot type exa_rack_config alone, unlike the exalogic_system
     * class, which also checks the OCM type. Each match gets its own new association descriptor;
     * with none, one new exa_rack snapshot is created, given the descriptor and appended. A null
     * superclass list is replaced by an empty one first, so the result is never null.
     */
    @Override
    public List getHarvesterSnapshotMDs(final Connection con) throws HarvesterException {
        List harvSnapMDs = super.getHarvesterSnapshotMDs(con);
        if (null == harvSnapMDs) {
            harvSnapMDs = new ArrayList();
        }
        boolean found = false;
        for (final HarvesterSnapshotMD snapshotMD : (List<HarvesterSnapshotMD>) harvSnapMDs) {
            if ("exa_rack_config".equals(snapshotMD.getHarvesterSnapshotType())) {
                snapshotMD.addEMMetricMD(this.getExaRackAssocMetric());
                found = true;
            }
        }
        if (!found) {
            final HarvesterSnapshotMD snapshotMD = new HarvesterSnapshotMD("exa_rack", "exa_rack_config", "exa_rack", "exa_rack_config");
            snapshotMD.addEMMetricMD(this.getExaRackAssocMetric());
            harvSnapMDs.add(snapshotMD);
        }
        return harvSnapMDs;
    }
    
    /**
     * For ExalogicId E1 and RackId R7 the result is /ExalogicCloud_E1/R7, which starts with the
     * exalogic_system name /ExalogicCloud_E1, placing the rack under its system. The ExalogicId
     * lookup runs first and either failure throws HarvesterException before a name exists. Debug
     * text is built only when debug logging is enabled.
     */
    public String getTargetName(final String targetName, final String targetType, final Connection con) throws HarvesterException {
        if (ExaRackConvergedTargetInfo.sLog.isDebugEnabled()) {
            ExaRackConvergedTargetInfo.sLog.debug(new StringBuffer().append("In getTargetName() for Harvesting exa_rack : ").append(targetName).toString());
        }
        final String exalogicId = this.getExalogicId(targetName, con);
        if (ExaRackConvergedTargetInfo.sLog.isDebugEnabled()) {
            ExaRackConvergedTargetInfo.sLog.debug(new StringBuffer().append("ExalogicId of exa_rack : ").append(targetName).append("is : ").append(exalogicId).toString());
        }
        final String uniqueId = this.getUniqueId(targetName, con);
        if (ExaRackConvergedTargetInfo.sLog.isDebugEnabled()) {
            ExaRackConvergedTargetInfo.sLog.debug(new StringBuffer().append("RackId of exa_rack : ").append(targetName).append("is : ").append(uniqueId).toString());
        }
        final String ocmName = new StringBuffer("/").append("ExalogicCloud").append("_").append(exalogicId).append("/").append(uniqueId).toString();
        if (ExaRackConvergedTargetInfo.sLog.isDebugEnabled()) {
            ExaRackConvergedTargetInfo.sLog.debug(new StringBuffer("OCM Name of Exa Rack, ").append(targetName).append(", being harvested is : ").append(ocmName).toString());
        }
        return ocmName;
    }
    
    /**
     * Reads the ExalogicId of the exalogic_system aggregate whose flat members include this name
     * with type exa_rack. Only the first row is used, so a rack in several such systems gets
     * whichever the database returns first; no row raises HarvesterException without cause.
     */
    private String getExalogicId(final String targetName, final Connection con) throws HarvesterException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(ExaRackConvergedTargetInfo.GET_EXALOGIC_SYSTEM_ID_TARGET_PROPERTY_QUERY);
            stmt.setString(1, targetName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
            final String errMsg = new StringBuffer("Could not retrive the Exalogic System Id for exa_rack: ").append(targetName).toString();
            ExaRackConvergedTargetInfo.sLog.error(errMsg);
            throw new HarvesterException(errMsg);
        }
        catch (SQLException e) {
            final String msg = new StringBuffer("SQL Exception while retriving the Exalogic System Id for exa_rack: ").append(targetName).toString();
            HarvesterUtil.logErrorMessage(ExaRackConvergedTargetInfo.sLog, e, msg);
            throw new HarvesterException(msg, e);
        }
        finally {
            JDBCUtil.close(stmt, rs);
        }
    }
    
    /**
     * Fixed for every rack and also copied into the OcmProxyOracleHome property.
     */
    @Override
    public String getOracleHome(final String targetName, final String targetType, final Connection con) {
        return "/opt/exalogic";
    }
    
    @Override
    public boolean hasFakeOracleHome(final Connection con) {
        return true;
    }
    
    /**
     * Like the exalogic_system version, but keeps RackId instead of ExalogicId, and version again
     * becomes version_value, with the last duplicate row winning. OCM_CROSS_HOST and
     * OcmProxyOracleHome are always set, so an empty result still yields those two entries. The
     * home comes through getOracleHome, so a subclass overriding it changes this property too; the
     * null type passed there is ignored by the version here.
     */
    @Override
    public Map getTargetProperties(final String targetName, final String targetType, final String targetVersion, final String agentUpLoadDir, final String hostName, final String hostVersion, final Connection con) throws HarvesterException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Object rackId = null;
        Object version = null;
        try {
            stmt = con.prepareStatement(ExaRackConvergedTargetInfo.GET_EXA_RACK_TARGET_PROPERTIES_QUERY);
            stmt.setString(1, targetName);
            rs = stmt.executeQuery();
            rackId = null;
            version = null;
            final Properties props = new Properties();
            while (rs.next()) {
                final String propName = rs.getString(1);
                final String propValue = rs.getString(2);
                if ("RackId".equals(propName)) {
                    props.setProperty("RackId", propValue);
                }
                if ("version".equals(propName)) {
                    props.setProperty("version_value", propValue);
                }
            }
            props.setProperty("OcmProxyOracleHome", this.getOracleHome(targetName, null, con));
            props.setProperty("OCM_CROSS_HOST", "TRUE");
            return props;
        }
        catch (SQLException e) {
            // SQL failures are logged and rethrown as HarvesterException with the cause kept; the
            // finally block hands both objects to JDBCUtil.close on every exit.
            final String msg = new StringBuffer("SQL Exception while retriving the properties for exa_rack: ").append(targetName).toString();
            HarvesterUtil.logErrorMessage(ExaRackConvergedTargetInfo.sLog, e, msg);
            throw new HarvesterException(msg, e);
        }
        finally {
            JDBCUtil.close(stmt, rs);
        }
    }
    
    /**
     * Returns the first RackId value found for the named exa_rack, null for a SQL NULL; no row is
     * logged and thrown as HarvesterException, which the SQLException handler below does not
     * catch.
     */
    @Override
    public String getUniqueId(final String targetName, final Connection con) throws HarvesterException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(ExaRackConvergedTargetInfo.GET_EXA_RACK_UNIQUE_ID_QUERY);
            stmt.setString(1, targetName);
            rs = stmt.executeQuery();
            if (null != rs && rs.next()) {
                return rs.getString(1);
            }
            final String errStr = new StringBuffer("Could not find the ").append("rackId of exa_rack : ").append(targetName).append(" from the target properties").toString();
            ExaRackConvergedTargetInfo.sLog.error(errStr);
            throw new HarvesterException(errStr);
        }
        catch (SQLException e) {
            final String msg = new StringBuffer("SQL Exception occured while retriving UniqueId of exa_rack: ").append(targetName).toString();
            HarvesterUtil.logErrorMessage(ExaRackConvergedTargetInfo.sLog, e, msg);
            throw new HarvesterException(msg, e);
        }
        finally {
            JDBCUtil.close(stmt, rs);
        }
    }
    
    /**
     * Each row of the four-column query states that the :tn/:tt member is member_of an
     * exalogic_system target, identified by type in TARGET_TYPE and by its ExalogicId in
     * TARGET_PROPERTY.
     */
    private HarvesterEMMetricMD getExaRackAssocMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0f, new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "ECM_ASSOCIATIONS";
            }
            
            @Override
            public String getQuery() {
                return ExaRackConvergedTargetInfo.GET_ECM_ASSOCIATIONS_METRIC_QUERY;
            }
            
            @Override
            public int getColumnCount() {
                return 4;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }
    
    static {
        sLog = Category.getInstance(ExaRackConvergedTargetInfo.class.getName());
        // Built as SELECT PROPERTY_VALUE FROM MGMT$TARGET_PROPERTIES WHERE TARGET_TYPE =
        // 'exa_rack' AND PROPERTY_NAME = 'RackId' AND TARGET_NAME = ?, with only the name bound at
        // run time.
        GET_EXA_RACK_UNIQUE_ID_QUERY = new StringBuffer("SELECT PROPERTY_VALUE FROM MGMT$TARGET_PROPERTIES WHERE ").append("TARGET_TYPE = '").append("exa_rack").append("' AND PROPERTY_NAME = '").append("RackId").append("' AND TARGET_NAME = ?").toString();
        GET_EXA_RACK_TARGET_PROPERTIES_QUERY = new StringBuffer("SELECT PROPERTY_NAME, PROPERTY_VALUE FROM ").append("MGMT$TARGET_PROPERTIES WHERE TARGET_TYPE = '").append("exa_rack").append("' AND TARGET_NAME = ?").toString();
        // Unlike the other three strings, this one uses the named markers :tn and :tt rather than
        // a JDBC ?, and binds the member type instead of fixing it to exa_rack.
        GET_ECM_ASSOCIATIONS_METRIC_QUERY = new StringBuffer("SELECT 'member_of' as ASSOCIATION_TYPE, ").append("'' as TARGET_NAME, ").append("M.AGGREGATE_TARGET_TYPE as TARGET_TYPE, ").append("P.PROPERTY_VALUE as TARGET_PROPERTY ").append("FROM MGMT$TARGET_PROPERTIES P, ").append("MGMT$TARGET_FLAT_MEMBERS M WHERE ").append("P.TARGET_GUID = M.AGGREGATE_TARGET_GUID AND ").append("M.AGGREGATE_TARGET_TYPE = '").append("exalogic_system").append("' AND P.PROPERTY_NAME = '").append("ExalogicId").append("' AND M.MEMBER_TARGET_NAME = :tn").append(" AND M.MEMBER_TARGET_TYPE = :tt").toString();
        // Same join as the association query, but with the member type fixed to exa_rack and the
        // name bound through ?, so it returns only the parent's ExalogicId value.
        GET_EXALOGIC_SYSTEM_ID_TARGET_PROPERTY_QUERY = new StringBuffer("SELECT P.PROPERTY_VALUE FROM ").append("MGMT$TARGET_PROPERTIES P, MGMT$TARGET_FLAT_MEMBERS M ").append("WHERE P.TARGET_GUID = M.AGGREGATE_TARGET_GUID AND ").append("M.AGGREGATE_TARGET_TYPE = '").append("exalogic_system").append("' AND P.PROPERTY_NAME = '").append("ExalogicId").append("' AND M.MEMBER_TARGET_TYPE = '").append("exa_rack").append("' AND M.MEMBER_TARGET_NAME = ?").toString();
    }
}
