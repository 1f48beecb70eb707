/*
 * Makes the converged target-type metadata for one target type also collect association rows for
 * its product configuration snapshot, and routes Oracle home, host and target name lookups through
 * FAUtil. getHarvesterSnapshotMDs takes the list built by the superclass. For each snapshot whose
 * type is "fusion_apps_product_config", it attaches a new metric from getPeriodicMetric, whose
 * query reads repository tables for the bound target. The remaining methods answer true to
 * hasFakeOracleHome and hasFakeHost and pass their arguments on to FAUtil, adding the target type
 * given to the constructor where the FAUtil call takes one.
 */
package oracle.sysman.ccr.gcharvester.ti.fusionapps;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

import org.apache.log4j.Category;

public class HarvesterForFusionProduct extends ConvergedTargetTypeInfo
{
	/**
	 * The logger is named after this class.
	 */
	private static final Category sLog = Category.getInstance(HarvesterForFusionProduct.class.getName());

	public HarvesterForFusionProduct(String aTargetType)
	{
		super(aTargetType);
	}

	public List getHarvesterSnapshotMDs(Connection aConnection) throws HarvesterException
	{
		// The list from the superclass is changed in place and the same list is returned, so a
		// list with no matching snapshot comes back unchanged.
		List snapshotMDs = super.getHarvesterSnapshotMDs(aConnection);

		Iterator iter = snapshotMDs.iterator();

		while (iter.hasNext())
		{
			HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD)iter.next();

			// The type comparison is exact and case-sensitive. Each match calls getPeriodicMetric
			// again, so no two snapshots share one metric object.
			if (snapshotMD.getHarvesterSnapshotType().equals("fusion_apps_product_config"))
			{
        // Add a Periodic Metric Collection
        snapshotMD.addEMMetricMD(getPeriodicMetric());
      }
    }

    return snapshotMDs;
  }

  public HarvesterEMMetricMD getPeriodicMetric ()
  {
    return (new HarvesterEMMetricMD ("MGMT_ECM_ASSOCIATIONS", 2, 30f,
                                        new HarvesterOCMMetricMD[] {
                                          new HarvesterOCMMetricMD (new QueryInfo ()
                                            {
                                              public String getMetricName ()
                                              {
                                                return "ECM_ASSOCIATIONS";
                                              }

                                              // hosttable finds hosts of targets associated with
                                              // the bound target (:tn compared to the name, :tt to
                                              // the type) whose isAdminServer property is YES.
                                              // assocstable lists that target's associations to
                                              // fusion_apps_pf_% types, with each associated
                                              // target's applTop property. Both tables carry the
                                              // bound name and type, so the final join pairs every
                                              // admin-server host row with every such association,
                                              // and target_property becomes host_name:applTop.
                                              public String getQuery ()
                                              {
                                                // target_name takes the segment between the second
                                                // and third slash of the associated name, finds
                                                // where that text first appears, and prefixes the
                                                // rest with '/Farm_'. For "/dom/app/srv", the text
                                                // from the second slash is "/app/srv", whose second
                                                // slash is at position 5. substr(…, 2, 3) then gives
                                                // "app", cutting the name from "app" leaves
                                                // "app/srv", and the result is "/Farm_app/srv".
                                                return  "with hosttable as ("+
                                                        "SELECT assocTgt.host_name, sourceTgt.target_name, "+
                                                        "sourceTgt.target_type "+
                                                        " FROM mgmt_targets sourceTgt, mgmt_targets assocTgt, "+
                                                        "mgmt_target_assocs tgtAssocs, mgmt_target_properties tgtProps "+
                                                        " WHERE sourceTgt.target_name = :tn and sourceTgt.target_type = :tt "+
                                                        " AND tgtAssocs.source_target_guid = sourceTgt.target_guid "+
                                                        " AND tgtAssocs.assoc_target_guid = assocTgt.target_guid "+
                                                        " AND tgtProps.target_guid = assocTgt.target_guid "+
                                                        " AND tgtProps.property_name = 'isAdminServer' "+
                                                        " AND tgtProps.property_value = 'YES'), "+
                                                                                             "assocstable as (select a.source_target_name as target_name,  'member_of' as association_type, "+
                                                                                             "a.assoc_target_name as assoc_target_name, a.assoc_target_type as assoc_target_type, "+
                                                                                             " a.source_target_type as target_type, p.property_value as target_property "+
                                                                                             " from mgmt$target_associations a, mgmt$target_properties p "+
                                                                                             " where a.assoc_target_name = p.target_name and a.assoc_target_type = p.target_type "+
                                                                                             " and a.source_target_name = :tn "+
                                                                                             " and a.source_target_type = :tt "+
                                                                                             " and assoc_target_type like 'fusion_apps_pf_%' and p.property_name = 'applTop') "+
                                                "select b.association_type, ('/Farm_' || substr(b.assoc_target_name, instr(b.assoc_target_name, substr  "+
                                                "(substr(b.assoc_target_name, instr(b.assoc_target_name, '/', 1, 2)), 2,  "+
                                                "(instr((substr(b.assoc_target_name, instr(b.assoc_target_name, '/', 1, 2))),'/',1,2))-2),1))) as target_name,  "+
                                                "b.assoc_target_type as target_type, a.host_name || ':' || b.target_property as target_property "+
                                                " from hosttable a, assocstable b where a.target_name = b.target_name and a.target_type = b.target_type";

                                              }

                                              public int getParameterLayout ()
                                              {
                                                return 6;
                                              }

                                              // Four columns, matching the select list:
                                              // association_type, target_name, target_type and
                                              // target_property.
                                              public int getColumnCount ()
                                              {
                                                return 4;
                                              }
                                            })
                                          }));
  }

  /**
   * Answers true without using the connection; the home value itself comes from getOracleHome.
   */
  public boolean hasFakeOracleHome(Connection aRepositoryConnection) throws HarvesterException
  {
    return true;
  }

  /**
   * Delegates to FAUtil.getApplTop, adding this object's target type to the caller's arguments.
   */
  public String getOracleHome(String instanceName, String topFromProps, Connection aRepositoryConnection) throws HarvesterException
  {
    return FAUtil.getApplTop(instanceName, getTargetType(), topFromProps, aRepositoryConnection);
  }

	public boolean hasFakeHost(Connection aConnection)
		throws HarvesterException
	{
		return true;
	}

	/**
	 * Delegates to FAUtil.getAdminserverHost, adding this object's target type to the caller's
	 * arguments.
	 */
	public String getHostName(String instanceName, String hostFromProps, Connection aRepositoryConnection)
		throws HarvesterException
	{
		return FAUtil.getAdminserverHost(instanceName, getTargetType(), hostFromProps, aRepositoryConnection);
	}

  /**
   * Only the two names go to FAUtil.getTargetName; the repository connection is not used.
   */
  public String getTargetName(String emHomeAppliedTargetName, String emTargetName, Connection aRepositoryConnection) throws HarvesterException
  {
    return FAUtil.getTargetName(emHomeAppliedTargetName, emTargetName);
  }
}
