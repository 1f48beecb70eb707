/*
 * Describes how harvesting treats targets of type exalogic_system: the name they are given, a
 * placeholder home, selected target properties, and the snapshot metadata listing which metric
 * queries to run. getTargetName and getTargetProperties each read MGMT$TARGET_PROPERTIES through a
 * prepared statement built once in the static initializer, binding only the target name.
 * getHarvesterSnapshotMDs extends the superclass list with metric descriptors. Each descriptor
 * wraps a QueryInfo supplying a metric name, SQL binding :tn and :tt, and its select-list width,
 * and which ones are added depends on GCVersion.pre12_102GC().
 */
package oracle.sysman.ccr.gcharvester.ti.exalogic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class ELSystemConvergedTargetInfo extends ConvergedTargetTypeInfo {
    static final String EXALOGIC_ID_STRING = "ExalogicId";
    public static final String ELSYSTEM_TYPE = "exalogic_system";
    /**
     * The two SQL strings are assigned in the static initializer at the bottom of the class; as
     * static final fields they are set once at class initialization, before any instance method
     * can run.
     */
    private static final Category sLog;
    private static final String GET_EXALOGIC_SYSTEM_PROPERTIES_QUERY;
    private static final String GET_EXALOGIC_SYSTEM_ID_PROPERTY_QUERY;
    
    public ELSystemConvergedTargetInfo() {
        super("exalogic_system");
    }
    
    /**
     * Accepts any type string, but both property queries still filter on exalogic_system, so
     * lookups only find targets of that type whatever is passed here.
     */
    public ELSystemConvergedTargetInfo(final String targetType) {
        super(targetType);
    }
    
    /**
     * Joins a slash, ExalogicCloud, an underscore and the ExalogicId value, so an ExalogicId of X1
     * gives /ExalogicCloud_X1. targetType is not consulted, and when getUniqueId finds no
     * ExalogicId row its HarvesterException propagates and no name is built.
     */
    public String getTargetName(final String targetName, final String targetType, final Connection con) throws HarvesterException {
        final String uniqueID = this.getUniqueId(targetName, con);
        return new StringBuffer().append("/").append("ExalogicCloud").append("_").append(uniqueID).toString();
    }
    
    /**
     * Returns true whatever the connection; together with the fixed N/A from getOracleHome, no
     * home for this type is read from the repository.
     */
    @Override
    public boolean hasFakeOracleHome(final Connection con) {
        return true;
    }
    
    @Override
    public String getOracleHome(final String targetName, final String targetType, final Connection con) {
        return "N/A";
    }
    
    /**
     * Keeps at most two properties of the named target: ExalogicId under its own key, and version
     * renamed to version_value; all other rows are skipped and only targetName and con are used.
     * With duplicate names the last row read wins. OCM_CROSS_HOST is set after the loop, so an
     * empty result still returns it as the only entry.
     */
    @Override
    public Map getTargetProperties(final String targetName, final String targetType, final String targetVersion, final String agentUpLoadDir, final String hostName, final String hostVersion, final Connection con) throws HarvesterException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Object exalogicId = null;
        Object version = null;
        try {
            stmt = con.prepareStatement(ELSystemConvergedTargetInfo.GET_EXALOGIC_SYSTEM_PROPERTIES_QUERY);
            stmt.setString(1, targetName);
            rs = stmt.executeQuery();
            exalogicId = null;
            version = null;
            final Properties props = new Properties();
            while (rs.next()) {
                final String propName = rs.getString(1);
                final String propValue = rs.getString(2);
                if ("ExalogicId".equals(propName)) {
                    props.setProperty("ExalogicId", propValue);
                }
                if ("version".equals(propName)) {
                    props.setProperty("version_value", propValue);
                }
            }
            props.setProperty("OCM_CROSS_HOST", "TRUE");
            return props;
        }
        catch (SQLException e) {
            final String msg = new StringBuffer("SQL Exception occurred ").append("while retrieving the instance properties of Exalogic").append(" System Target : ").append(targetName).toString();
            HarvesterUtil.logErrorMessage(ELSystemConvergedTargetInfo.sLog, e, msg);
            throw new HarvesterException(msg, e);
        }
        finally {
            JDBCUtil.close(stmt, rs);
        }
    }
    
    /**
     * Returns column 1 of the first row only; the query has no ORDER BY, so among duplicate rows
     * the database picks which comes first, and a SQL NULL comes back as null. No row is logged
     * and thrown as a HarvesterException without cause, which the SQLException handler below does
     * not catch.
     */
    public String getUniqueId(final String targetName, final Connection con) throws HarvesterException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(ELSystemConvergedTargetInfo.GET_EXALOGIC_SYSTEM_ID_PROPERTY_QUERY);
            stmt.setString(1, targetName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
            final String msg = new StringBuffer("Could not retrieve the").append(" ExalogicId property of Exalogic System Target : ").append(targetName).toString();
            ELSystemConvergedTargetInfo.sLog.error(msg);
            throw new HarvesterException(msg);
        }
        catch (SQLException e) {
            final String msg = new StringBuffer("SQL Exception occurred ").append("while retrieving the instance properties of Exalogic").append(" System Target : ").append(targetName).toString();
            HarvesterUtil.logErrorMessage(ELSystemConvergedTargetInfo.sLog, e, msg);
            throw new HarvesterException(msg, e);
        }
        finally {
            JDBCUtil.close(stmt, rs);
        }
    }
    
    /**
     * Extends the superclass list, replaced by a new empty list when null, so the result is never
     * null. Only snapshots whose harvester and OCM snapshot types both equal
     * exalogic_system_config get metrics; one matching just one type is left alone. With no match,
     * a new snapshot gets the same metric set and is appended. The version metric is always added,
     * the five usage metrics only when pre12_102GC() returns false. Each getter builds fresh
     * objects, so matching snapshots never share a descriptor.
     */
    @Override
    public List getHarvesterSnapshotMDs(final Connection con) throws HarvesterException {
        List harvSnapMDs = super.getHarvesterSnapshotMDs(con);
        if (null == harvSnapMDs) {
            harvSnapMDs = new ArrayList();
        }
        boolean found = false;
        final Iterator iter = harvSnapMDs.iterator();
        boolean pre12_102GC = GCVersion.pre12_102GC();
		
        while (iter.hasNext()) {
            final HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD) iter.next();
            if ("exalogic_system_config".equals(snapshotMD.getHarvesterSnapshotType()) && "exalogic_system_config".equals(snapshotMD.getOCMSnapshotType())) {
                snapshotMD.addEMMetricMD(this.getTargetVersionMetric());
                if( ! pre12_102GC ) {
                  snapshotMD.addEMMetricMD(this.getLatestExalogicMetric());
                  snapshotMD.addEMMetricMD(this.getProductUsageMonthlyMetric());
                  snapshotMD.addEMMetricMD(this.getProductUsageMonthlyPeakMetric());
                  snapshotMD.addEMMetricMD(this.getLicenseUsageMonthlyMetric());
                  snapshotMD.addEMMetricMD(this.getLicenseUsageMonthlyPeakMetric());
                }
                found = true;
            }
        }
        if (!found) {
            final HarvesterSnapshotMD snapshotMD = new HarvesterSnapshotMD("exalogic_system", "orcl_tp_config", "exalogic_system", "exalogic_system_config");
            snapshotMD.addEMMetricMD(this.getTargetVersionMetric());
            if( ! pre12_102GC ) {
              snapshotMD.addEMMetricMD(this.getLatestExalogicMetric());
              snapshotMD.addEMMetricMD(this.getProductUsageMonthlyMetric());
              snapshotMD.addEMMetricMD(this.getProductUsageMonthlyPeakMetric());
              snapshotMD.addEMMetricMD(this.getLicenseUsageMonthlyMetric());
              snapshotMD.addEMMetricMD(this.getLicenseUsageMonthlyPeakMetric());
            }
            harvSnapMDs.add(snapshotMD);
        }
        return harvSnapMDs;
    }
    
    /**
     * The repository-side name is MGMT_ECM_TARGET_VERSIONS while the QueryInfo reports
     * ECM_TARGET_VERSIONS. Rows with a null target_version are filtered out, so a target without a
     * version yields no row rather than a null value.
     */
    private HarvesterEMMetricMD getTargetVersionMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("MGMT_ECM_TARGET_VERSIONS", 2, 30.0f, new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "ECM_TARGET_VERSIONS";
            }
            
            @Override
            public String getQuery() {
                return "select target_version from gc$global_target_properties where target_name = :tn and target_type = :tt and target_version is not null";
            }
            
            @Override
            public int getColumnCount() {
                return 1;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }
    
    
    /**
     * Returns the current rack rows for the :tn/:tt pair; TO_CHAR turns the collection time into
     * text in YYYY-MM-DD HH24:MI:SS form, so it arrives as a string, not a date.
     */
    private HarvesterEMMetricMD getLatestExalogicMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("EM_VM_LATEST_EXALOGIC", 2, 30.0f, new HarvesterOCMMetricMD[]{ new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "EM_VM_LATEST_EXALOGIC";
            }
            
            @Override
            public String getQuery() {
                return "select TO_CHAR(COLLECTION_TIME, 'YYYY-MM-DD HH24:MI:SS'), RACK_NAME, RACK_TYPE, RACK_SETUP, RACK_MODEL, RACK_ID, RACK_IS_DELETED from EM$ECM_VM_CURR_EXALOGIC where EXALOGIC_NAME = :tn and EXALOGIC_TYPE = :tt";
            }
            
            @Override
            public int getColumnCount() {
                // Counts the seven select items, from the formatted time to RACK_IS_DELETED;
                // editing the select list requires changing this count too.
                return 7;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }
    /**
     * Monthly per-product rows; COLLECTION_MONTH and PEAK_COLLECTION_DAY are both formatted to
     * text, PEAK_VCPUS is returned as stored, giving seven columns.
     */
    private HarvesterEMMetricMD getProductUsageMonthlyMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("EM_VM_PROD_MONTHLY", 2, 30.0f, new HarvesterOCMMetricMD[]{ new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "EM_VM_PROD_MONTHLY";
            }
            
            @Override
            public String getQuery() {
                return "select TO_CHAR(COLLECTION_MONTH, 'YYYY-MM-DD HH24:MI:SS'), RACK_NAME, RACK_TYPE, PRODUCT_ID, PRODUCT_NAME, TO_CHAR(PEAK_COLLECTION_DAY,'YYYY-MM-DD HH24:MI:SS'), PEAK_VCPUS from EM$ECM_VM_PROD_SUM_MONTH where EXALOGIC_NAME = :tn and EXALOGIC_TYPE = :tt";
            }
            
            @Override
            public int getColumnCount() {
                return 7;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }

/**
 * Per-host detail behind the monthly product peak, read from EM$ECM_VM_PROD_SUM_MONTH_PEAK with
 * the same :tn/:tt filter as the other usage metrics.
 */
private HarvesterEMMetricMD getProductUsageMonthlyPeakMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("EM_VM_PROD_MONTHLY_PEAK", 2, 30.0f, new HarvesterOCMMetricMD[]{ new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "EM_VM_PROD_MONTHLY_PEAK";
            }
            
            @Override
            public String getQuery() {
                return "select TO_CHAR(PEAK_COLLECTION_DAY, 'YYYY-MM-DD HH24:MI:SS'), RACK_NAME, RACK_TYPE, VM_SERVER_NAME, HOST_NAME, TARGET_NAME, TARGET_TYPE, PRODUCT_ID, PRODUCT_NAME, LICENSE_EDITION_NAME, HOST_PEAK_VCPUS from EM$ECM_VM_PROD_SUM_MONTH_PEAK where EXALOGIC_NAME = :tn and EXALOGIC_TYPE = :tt";
            }
            
            @Override
            public int getColumnCount() {
                // Eleven items: peak day, RACK_NAME, RACK_TYPE, VM_SERVER_NAME, HOST_NAME,
                // TARGET_NAME, TARGET_TYPE, PRODUCT_ID, PRODUCT_NAME, LICENSE_EDITION_NAME and
                // HOST_PEAK_VCPUS.
                return 11;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }

/**
 * Same shape as the monthly product metric but keyed by LICENSE_EDITION_NAME instead of PRODUCT_ID
 * and PRODUCT_NAME, hence six columns instead of seven.
 */
private HarvesterEMMetricMD getLicenseUsageMonthlyMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("EM_VM_LIC_MONTHLY", 2, 30.0f, new HarvesterOCMMetricMD[]{ new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "EM_VM_LIC_MONTHLY";
            }
            
            @Override
            public String getQuery() {
                return "select TO_CHAR(COLLECTION_MONTH, 'YYYY-MM-DD HH24:MI:SS'), RACK_NAME, RACK_TYPE, LICENSE_EDITION_NAME, TO_CHAR(PEAK_COLLECTION_DAY, 'YYYY-MM-DD HH24:MI:SS'), PEAK_VCPUS from EM$ECM_VM_LIC_SUM_MONTH where EXALOGIC_NAME = :tn and EXALOGIC_TYPE = :tt";            
            }
            
            @Override
            public int getColumnCount() {
                return 6;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }

/**
 * Mirrors the product peak query without the two product columns, so eleven items drop to nine.
 */
private HarvesterEMMetricMD getLicenseUsageMonthlyPeakMetric() {
        final HarvesterEMMetricMD emMetricMD = new HarvesterEMMetricMD("EM_VM_LIC_MONTHLY_PEAK", 2, 30.0f, new HarvesterOCMMetricMD[]{ new HarvesterOCMMetricMD(new QueryInfo() {
            @Override
            public String getMetricName() {
                return "EM_VM_LIC_MONTHLY_PEAK";
            }
            
            @Override
            public String getQuery() {
                return "select TO_CHAR(PEAK_COLLECTION_DAY, 'YYYY-MM-DD HH24:MI:SS'), RACK_NAME, RACK_TYPE, VM_SERVER_NAME, HOST_NAME, TARGET_NAME, TARGET_TYPE, LICENSE_EDITION_NAME, HOST_PEAK_VCPUS from EM$ECM_VM_LIC_SUM_MONTH_PEAK where EXALOGIC_NAME = :tn and EXALOGIC_TYPE = :tt";
            }
            
            @Override
            public int getColumnCount() {
                return 9;
            }
            
            @Override
            public int getParameterLayout() {
                return 2;
            }
        }) });
        return emMetricMD;
    }
    
    static {
        sLog = Category.getInstance(ELSystemConvergedTargetInfo.class.getName());
        // Yields SELECT PROPERTY_NAME, PROPERTY_VALUE FROM MGMT$TARGET_PROPERTIES WHERE
        // TARGET_TYPE = 'exalogic_system' AND TARGET_NAME = ?; the type is fixed text and only the
        // name fills the single ? via setString(1, ...).
        GET_EXALOGIC_SYSTEM_PROPERTIES_QUERY = new StringBuffer("SELECT PROPERTY_NAME, PROPERTY_VALUE FROM ").append("MGMT$TARGET_PROPERTIES WHERE TARGET_TYPE = '").append("exalogic_system").append("' AND TARGET_NAME = ?").toString();
        // Narrows the same view to the ExalogicId property, so each row carries only
        // PROPERTY_VALUE, which getUniqueId reads as column 1.
        GET_EXALOGIC_SYSTEM_ID_PROPERTY_QUERY = new StringBuffer("SELECT PROPERTY_VALUE FROM MGMT$TARGET_PROPERTIES ").append("WHERE TARGET_TYPE = '").append("exalogic_system").append("' AND PROPERTY_NAME = '").append("ExalogicId").append("' AND TARGET_NAME = ?").toString();
    }
}
