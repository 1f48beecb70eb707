/*
 * Adds an association metric to the host configuration snapshot, so that a host reports the
 * DBMachineID of a containing database machine and the RackId of each containing exa_rack.
 * getHarvesterSnapshotMDs takes the superclass list and, for each snapshot of type
 * "ll_host_config", attaches a new metric from getAssocMetric. That metric's QueryInfo returns
 * ASSOC_QUERY and declares four columns.
 */
package oracle.sysman.ccr.gcharvester.ti.host;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

public class HarvesterForHost extends ConvergedTargetTypeInfo {
	/**
	 * The first branch finds an oracle_dbmachine that holds the host through an
	 * app_composite_contains association and returns its DBMachineID. When the property whose
	 * display name is split_no exists, '_' and its value are appended: "M1" with split "2" gives
	 * "M1_2", and without it just "M1". rownum < 2 keeps at most one such row. The second branch
	 * returns RackId for each exa_rack that has the host as a flat member, and UNION drops
	 * duplicate rows. The target name column is null in both branches.
	 */
	private static final String ASSOC_QUERY = " select 'member_of', null, p.target_type, "
		+" P.PROPERTY_VALUE || DECODE(P2.PROPERTY_VALUE, NULL,'', ('_' || P2.PROPERTY_VALUE) ) as property_value "
		+" from  mgmt_targets t "
		+" join GC_ASSOC_INSTANCES a on a.dest_me_guid = t.target_guid and a.assoc_type = 'app_composite_contains' "
		+" join mgmt$target_properties p on p.target_guid = a.source_me_guid and p.target_type = 'oracle_dbmachine' "
    +"     and p.property_name = 'DBMachineID' "
		+" left join MGMT_TARGET_PROP_DEFS TPD on TPD.TARGET_TYPE = P.TARGET_TYPE and TPD.PROPERTY_DISPLAY_NAME = 'split_no' "
	  +" LEFT JOIN MGMT$TARGET_PROPERTIES P2 ON P2.TARGET_GUID = p.target_guid AND P2.PROPERTY_NAME= tpd.property_name "
		+" where  t.target_name = :tn and  t.target_type = :tt and  rownum < 2 "
    +" UNION "
		+" select 'member_of', null, p.target_type, p.property_value from "
		+" MGMT$TARGET_FLAT_MEMBERS tfm, mgmt$target_properties p "
		+" where tfm.AGGREGATE_TARGET_GUID = p.target_guid and "
		+" tfm.AGGREGATE_TARGET_TYPE = 'exa_rack' and p.property_name = 'RackId' and tfm.MEMBER_TARGET_NAME = :tn "
		+" and tfm.MEMBER_TARGET_TYPE = :tt ";
	public HarvesterForHost(String aTargetType) {
		super(aTargetType);
	}

	public List getHarvesterSnapshotMDs(Connection aConnection)
	throws HarvesterException
	{
    List snapshotMDs = super.getHarvesterSnapshotMDs(aConnection);

		Iterator iter = snapshotMDs.iterator();

		while (iter.hasNext())
		{
			HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD)iter.next();

			if (snapshotMD.getHarvesterSnapshotType().equals("ll_host_config")) {
			  snapshotMD.addEMMetricMD(getAssocMetric());
			}
		}

		return snapshotMDs;
	}

	private HarvesterEMMetricMD getAssocMetric() {
		return new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30.0F, new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD(new QueryInfo() {
			public String getMetricName() {
				return "ECM_ASSOCIATIONS";
			}

			public String getQuery() {
				return HarvesterForHost.ASSOC_QUERY;
			}

			public int getParameterLayout() {
				return 6;
			}

			public int getColumnCount() {
				return 4;
			}
		}) });
	}
}
