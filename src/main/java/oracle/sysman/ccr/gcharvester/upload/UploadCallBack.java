/*
 * Clears the change markers for one target after its collection results are stored.
 * GCUploaderSimple.uploadCollectionResults calls callback from its finally block, passing whether
 * every result list was persisted. Only a successful run for a target that has OCM metrics, or
 * whose snapshot type is OCheck, does anything: it deletes three harvester target properties,
 * resets is_changed to 0 in mgmt_ocm_upl_metrics for the matching rows (the WHERE clause depends
 * on target type and repository version), and commits. All of this goes through the connection
 * given to the constructor, which this class never closes.
 */
package oracle.sysman.ccr.gcharvester.upload;

import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.targettype.HarvesterTargetPropUtil;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterTargetProperies;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

public class UploadCallBack 
{
	private String targetName;
	private String targetType;
	private String oracleHome;
	private String snapShotType;
	private boolean hasOCMMetrics = false;
	/**
	 * Shared by the property deletes, the UPDATE and the commit, so all of them act in one
	 * session.
	 */
	private OracleConnection connection = null;

	private static final Category sLog = Category.getInstance(UploadCallBack.class.getName());

	public UploadCallBack(String targetName, String targetType, String oracleHome,	String snapShotType, boolean hasOCMMetrics, OracleConnection conn)
	{
		this.targetName = targetName;
		this.targetType = targetType;
		this.oracleHome = oracleHome;
		this.snapShotType = snapShotType;
		this.hasOCMMetrics = hasOCMMetrics;
		this.connection = conn;
	}

	public void callback(boolean successful) throws HarvesterException
	{
		//Success case
		if(successful && (this.hasOCMMetrics || this.snapShotType.equals("OCheck")))
		{
			// These deletes sit outside the try, so only failures of the UPDATE or commit are
			// logged and wrapped into HarvesterException here.
			HarvesterTargetPropUtil.deleteHarvesterTargetProperty(this.connection, this.targetName, this.targetType, "IS_OUT_OF_PLACE_UPGRADE");
			HarvesterTargetPropUtil.deleteHarvesterTargetProperty(this.connection, this.targetName, this.targetType, HarvesterTargetProperies.OLD_OH_PROP);
			HarvesterTargetPropUtil.deleteHarvesterTargetProperty(this.connection, this.targetName, this.targetType, HarvesterTargetProperies.OLD_HOST_PROP);   	

			ArrayList queryParams = new ArrayList(1);    	
			try 
			{	    	
				// pre11_2GC needs GCVersion.init to have run, which GCHarvesterEnv.init does. On
				// such a repository an oracle_home target's rows are matched under target type
				// host and snapshot type host_configuration, with the oracle home as the extra
				// key, instead of under its own type and snapshot.
				if("oracle_home".equals(targetType) && GCVersion.pre11_2GC())
				{
					// Older repositories keep oracle home metrics under the host configuration snapshot
					queryParams.add(new Object[]{this.targetName, "host", "host_configuration",this.oracleHome});
					TrackUtilities.executePreparedStatement(this.connection,  
							"UPDATE mgmt_ocm_upl_metrics    SET is_changed = 0  WHERE target_name = ?    AND target_type = ?    AND snapshot_type = ?    AND addl_target_info = ?",  
							new int[] { Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR },
							queryParams,  
							null,  
							null,  
							true);    
				}
				else if("weblogic_domain".equals(targetType) || "weblogic_cluster".equals(targetType) || "oracle_ias_farm".equals(targetType) || "j2ee_application".equals(targetType) || ("oracle_vm_guest".equals(targetType) && GCVersion.pre11_2GC()))
				{
					// Domain, cluster, farm and application targets are keyed by oracle home as
					// well, and so is oracle_vm_guest, but only on a pre-11.2 repository. On a
					// newer repository oracle_vm_guest falls to the last branch, where
					// addl_target_info must be NULL.
					queryParams.add(new Object[]{this.targetName, this.targetType, this.snapShotType,this.oracleHome});
					TrackUtilities.executePreparedStatement(this.connection,  
							"UPDATE mgmt_ocm_upl_metrics    SET is_changed = 0  WHERE target_name = ?    AND target_type = ?    AND snapshot_type = ?    AND addl_target_info = ?",  
							new int[] { Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR },
							queryParams,  
							null,  
							null,  
							true);	
				}
				else
				{
					queryParams.add(new Object[]{this.targetName, this.targetType, this.snapShotType});
					TrackUtilities.executePreparedStatement(this.connection,  
							"UPDATE mgmt_ocm_upl_metrics    SET is_changed = 0  WHERE target_name = ?    AND target_type = ?    AND snapshot_type = ?    AND addl_target_info IS NULL",  
							new int[] { Types.CHAR, Types.CHAR, Types.CHAR },
							queryParams,  
							null,  
							null,  
							true);  					
				}
				// Reached only if the chosen UPDATE did not throw; a failure skips the commit and
				// surfaces as HarvesterException.
				this.connection.commit();
			}
			catch (Exception e) 
			{
				String msg = "Failed to clear metrics for generated snapshot (for target "+this.targetName+" of type "+this.targetType+" for snapshot type "+this.snapShotType+"): "+e.getMessage();
				HarvesterUtil.logErrorMessage(sLog, e, msg);
				throw new HarvesterException(msg, e);
			} 	    	
		}
	}
}
