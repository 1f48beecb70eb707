package oracle.sysman.ccr.gcharvester.targettype.convergence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.Collection;
import oracle.sysman.ccr.collector.collectionMgr.CollectionList;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterTargetProperies;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Builds harvester snapshot metadata for one target type by matching its collection items and
 * metrics against the ECM repository metadata. The NoOracleHome property is read once per instance
 * and cached.
 */
public class ConvergedTargetTypeInfo
{
	/*********************************************************************************
	 * CONSTANTS
	 *********************************************************************************/
	private static final String	DEFAULT_FAKE_OH				= "N/A";
	private static final Category sLog	= Category.getInstance(ConvergedTargetTypeInfo.class.getName());
	private String				 mTargetType				=      null;
	/**
	 * Null means not yet loaded. Two threads may both query it, and both store the same value.
	 */
	private volatile String		 mNoOHProp					= null;

	/**
	 * Query string fetching the NoOracleHome property value 
	 */
	private static final String	NO_ORACLE_HOME_PROP			= "select property_value from mgmt_type_properties where target_type = ? " +
																  "and property_name= 'NoOracleHome'";
	/**
	 * Query string to fetch ECM Metadata ID
	 */
	private static final String ECM_METADATA_ID				= "select rawtohex(metadata_id) from mgmt_ecm_snapshot_metadata " +
																  "where snapshot_type = ? and target_type = ?";
	
	/**
	 * Query string to fetch ECM Metric table name
	 */
	private static final String ECM_METRIC_TABLE_NAME		= "select name from mgmt_ecm_snapshot_md_tables where " +
			                                                      "metadata_Id = hextoraw(?) and name = ?";
	
	/**
	 * Query string to fetch ECM metric column type
	 */
	private static final String ECM_METRIC_COLUMN_NAME		= "select type from mgmt_ecm_md_all_tbl_columns where " +
																  "metadata_Id = hextoraw(?) and table_name = ? and name = ?";
	
	/*********************************************************************************
	 *CONSTRUCTOR
	 *********************************************************************************/
	public ConvergedTargetTypeInfo(String aTargetType)
	{
		mTargetType = aTargetType;
	}

	/*********************************************************************************
	 *PUBLIC METHODS
	 *********************************************************************************/
	/**
	 * Gets all the snapshot MD for a particular target type
	 * @param aConnection
	 *            A DB connection to use
	 * @return The list of snapshot MDs
	 * @throws HarvesterException
	 *             If a repository query fails
	 */
	public List getHarvesterSnapshotMDs(Connection aConnection)
			throws HarvesterException
	{
		ArrayList snapShotMDs = new ArrayList();

		// Get the current collection list for given target type
		CollectionList cList = getCollectionList();

		TargetMetadata tgtMeataData = TargetMetadataUtil.getTargetMetadata(mTargetType);
		
		// cList is null when loading the collection list failed; that error was already logged. In
		// that case an empty list is returned rather than an exception thrown.
		if (cList != null)
		{
			for (int i = 0; i < cList.size(); i++)
			{
				Collection c = (Collection) cList.get(i);

				String snapShotName = c.getCollectionName();

				// If the collection item is not applicable, ignore that
				// collection item
				if (!c.isApplicableForGC())
				{
					if (sLog.isDebugEnabled())
					{
						sLog.debug("For target Type " + mTargetType + " Collection item "
								+ snapShotName
								+ " is being skipped as in it not applicable for GC");
					}
					continue;
				}

				// Null when the repository has no ECM snapshot metadata for this collection item
				// and target type. The whole collection item is then skipped.
				String ecmMetadataID = getECMMetadataID(snapShotName, aConnection);
				if (ecmMetadataID == null)
				{
					if (sLog.isDebugEnabled())
					{
						sLog.debug("For target Type " + mTargetType + " Collection item "
								+ snapShotName + " is being skipped");
					}
					continue;
				}

				// The snapshot MD is added to the result even if every one of its metrics is
				// skipped below. The result can therefore hold snapshot MDs with no metric MDs.
				HarvesterSnapshotMD smd = new HarvesterSnapshotMD(mTargetType,
						snapShotName, mTargetType, snapShotName);

				// For each metric inside snaphot...
				Vector metrics = c.getMetrics();

				for (int j = 0; j < metrics.size(); j++)
				{
					// For every metric find all details
					String metric = (String) metrics.get(j);
					if (sLog.isDebugEnabled())
					{
						sLog.debug("Processing Metric: target Type " + mTargetType
								+ ", collection item " + snapShotName
								+ " and metric " + metric);
					}

					// Get the metric object.
					// If we are not able to get the metric object.
					// Skip this metric
					Metric metricObj = tgtMeataData.getMetric(metric);
					if (metricObj == null)
					{
						if (sLog.isDebugEnabled())
						{
							sLog.debug("For target Type " + mTargetType
									+ " and collection item " + snapShotName
									+ " metric " + metric
									+ " is being skipped as metric obj is null");
						}
						continue;
					}

					// If the metric is not applicable, ignore that metric
					if (!metricObj.isApplicableForGC())
					{
						if (sLog.isDebugEnabled())
						{
							sLog.debug("For target Type " + mTargetType
									+ " Collection item " + snapShotName + " metric "
									+ metric + " is being skipped as it not applicable for GC");
						}
						continue;
					}

					String tblName = getTableName(metricObj, ecmMetadataID,
							aConnection);
					if (tblName == null)
					{
						if (sLog.isDebugEnabled())
						{
							sLog.debug("For target Type " + mTargetType
									+ " and collection item " + snapShotName
									+ " metric " + metric
									+ " is being skipped as tableName is null");
						}
						continue;
					}

					String[] columns = getColumns(metricObj, ecmMetadataID, aConnection);
					if (columns == null || columns.length == 0)
					{
						if (sLog.isDebugEnabled())
						{
							sLog.debug("For target Type " + mTargetType
									+ " and collection item " + snapShotName
									+ " metric " + metric
									+ " is being skipped as no column could be found");
						}
						continue;
					}

					/*
					 * Add metaDataInfo to snapshot MD
					 */
					smd.addEMMetricMD(getHarvesterEMMetricMD(metric, tblName,
							columns));
				}

				/*
				 * Add snapshot MD to the list
				 */
				snapShotMDs.add(smd);
			}
		}
		return snapShotMDs;
	}

	public final String getTargetType()
	{
		return mTargetType;
	}

	/**
	 * Prefers the RAC database name. The CRS target name is used only when the RAC database name
	 * is null.
	 */
	public String getTargetName(String aCrsTargetName, String aCrsRacDBName,
			Connection aRepositoryConnection) throws HarvesterException
	{
	    String rv = aCrsRacDBName;
	    if (aCrsRacDBName == null)
	    {
	      rv = aCrsTargetName;
	    }
	    
	    return rv;
	}

	public Map getTargetProperties(String aTargetName, String aHostName,
			String aOracleHome, String aVersion, String aPlatform,
			String aStandaloneDbName, Connection aRepositoryConnection)
			throws HarvesterException
	{
		return HarvesterTargetProperies.getTargetProperties(aTargetName,
				mTargetType, aHostName, aOracleHome, aVersion, aPlatform,
				aStandaloneDbName, aRepositoryConnection);
	}

	public String getUniqueId(String aHostID, Connection aRepositoryConnection)
			throws HarvesterException
	{
		return null;
	}

	public boolean hasFakeHost(Connection aConnection) throws HarvesterException
	{
        return false;
    }
	
	public String getHostName(String aCollectorHost, String targetName,
			Connection aRepositoryConnection) throws HarvesterException
	{
		return null;
	}

	/**
	 * True only when the property value equals "true", ignoring case. A missing property counts as
	 * "false". The value is cached for the life of this instance, so later repository changes are
	 * not seen.
	 */
	public boolean hasFakeOracleHome(Connection aRepositoryConnection)
			throws HarvesterException
	{
		if (mNoOHProp == null)
		{
			mNoOHProp = noOracleHomePropValue(aRepositoryConnection);
		}

		// mNoOHProp is never null here because noOracleHomePropValue never returns null.
		return (mNoOHProp.equalsIgnoreCase("true"));
	}

	public String getOracleHome(String aCrsHostName, String targetName,
			Connection aRepositoryConnection) throws HarvesterException
	{
		// "N/A" stands in for the Oracle home of target types flagged NoOracleHome. Otherwise null
		// is returned.
		if (hasFakeOracleHome(aRepositoryConnection))
		{
			return DEFAULT_FAKE_OH;
		}
		else
		{
			return null;
		}
	}

	public boolean isProxyForced()
	{
		return false;
	}

	/*********************************************************************************
	 *PRIVATE METHODS
	 *********************************************************************************/
	//Method to get the collection list for given target type
	private CollectionList getCollectionList()
	{
		CollectionList list = null;
		
		try
		{
			// Any failure while building the list is logged and swallowed, and null is returned.
			list = new CollectionList(mTargetType);
		}
		catch(Exception e)
		{
			HarvesterUtil.logErrorMessage(sLog,
					e,
					"Error in getting the Collection Items for target type "
							+ mTargetType);
		}
		
		return list;
	}

	//Method to get the ECM table name from the collection metric
	private String getTableName(Metric aMetricObj, String ecmMetadataID, Connection aConnection) 
																throws HarvesterException 
	{
		String tblName = null;

		TableDescriptor tableDesc = aMetricObj.getTblDesc();
		if (tableDesc == null)
		{
			return tblName;
		}

		tblName = tableDesc.getTableName();
		if (tblName == null)
		{
			return tblName;
		}
		
		// The returned name is upper case, and that form is what goes into the metric MD.
		tblName = tblName.toUpperCase();
		
		//Check if the table exists for given ECM MetadataID of snapshot
		if (!checkECMTable(tblName, ecmMetadataID, aConnection))
		{
			tblName = null;
		}

		return tblName;
	}

	//Method to get the ECM column names from the collection metric
	private String[] getColumns(Metric aMetricObj, String aEcmMetadataID, Connection aConnection)
																	throws HarvesterException
	{
		String[] arrayColName = null;
		ArrayList colNames = new ArrayList();
		
		TableDescriptor tableDesc = aMetricObj.getTblDesc();
		boolean columnPresent = false;

		if (tableDesc != null)
		{
			String tblName = tableDesc.getTableName();
			Vector cols = tableDesc.getColDescs();

			if (cols != null && cols.size() > 0)
			{
				for (int k = 0; k < cols.size(); k++)
				{
					String colName = ((ColumnDescriptor) cols.get(k)).getColumnName();

					String colType = null;
					// tblName is the descriptor's name as given. checkECMColumn upper-cases both
					// the table and column names before querying.
					colType = checkECMColumn(colName, tblName, aEcmMetadataID, aConnection);

					//Columns not present in the repository are replaced with null
					if (colType == null || (colType != null && colType.trim().equals("")))
					{
						if (sLog.isDebugEnabled())
						{
							sLog.debug("Columns " + colName + " for table "
									+ tblName + " is not present in GC, so replacing column name with null");
						}
						// The null entry keeps every remaining column at the same index as its
						// descriptor.
						colName = null;
					}
					else
					{
						//At least one column is found in repository
						columnPresent = true;
						
						//If column is of type date, modify column name in query
						if (colType.equals("D"))
						{
							//Adding the format mask for date columns.
							String dateFormat = "YYYY-MM-DD HH24:MI:SS";

							// For a column INSTALL_TIME this gives (TO_CHAR(t1.INSTALL_TIME,
							// 'YYYY-MM-DD HH24:MI:SS')). The expression only works where the
							// metric table is aliased t1.
							String tempColName = "(TO_CHAR(t1." + colName + ", '"
									+ dateFormat + "'))";

							if (sLog.isDebugEnabled())
							{
								sLog.debug("Column " + colName
										+ " is a date column. New column name is "
										+ tempColName);
							}

							colName = tempColName;
						}
					}
					colNames.add(colName);
				}
			}
		}

		// Null is returned when not a single column exists in the repository, even though the list
		// holds null placeholders. The caller then skips the metric.
		if (!colNames.isEmpty() && columnPresent)
		{
			arrayColName = (String[]) colNames.toArray(new String[colNames.size()]);
		}

		return arrayColName;
	}

	private HarvesterEMMetricMD getHarvesterEMMetricMD(String aMetric, String aTableName, String[] aColumns)
	{
	    HarvesterOCMMetricMD [] ocmMetricMD = new HarvesterOCMMetricMD[1];
	    // A single OCM metric MD reads the same table and columns. The first element of the name
	    // pair is null.
	    ocmMetricMD[0] = new HarvesterOCMMetricMD(aMetric, new String[] {null, aTableName}, aColumns);

	    return new HarvesterEMMetricMD(aTableName, 1, 0.0F, ocmMetricMD);
	}
	
	/*
	 * Reads the NoOracleHome property of the target type, defaulting to "false"
	 */
    private String noOracleHomePropValue(Connection aConnection) throws HarvesterException
    {
        // Null covers both a missing row and a null property value.
        String retVal = queryStringValue(NO_ORACLE_HOME_PROP, aConnection,
                new String [] {mTargetType});
        if (retVal == null)
        {
            retVal = "false";
        }

        return retVal;
    }
    
	/**
	 * Gets the ecm_metadata_id for the table structure which the collection
	 * item information maps to
	 * 
	 * @param aCollectionItem
	 *            The collection item whose ecm_metadata_id needs to be
	 *            fetched
	 * @param aConnection
	 *            A DB connection to use
	 * @return The ecm_metadata_id for this table structure
	 * @throws HarvesterException
	 *             If the query fails
	 */
    private String getECMMetadataID(String aCollectionItem, Connection aConnection)
        throws HarvesterException
    {
        // The ID comes back as rawtohex text. The table and column queries turn it back into a raw
        // value with hextoraw.
        return queryStringValue(ECM_METADATA_ID, aConnection, 
                new String [] {aCollectionItem, mTargetType});
    }

    /**
     * Checks to see if the given ECM table exists in ECM
     * 
     * @param aEcmTableName
     *            The table name to be checked
     * @param aEcmMetadataID
     *            The ecm_metadata_id of the snapshot
     * @param aConnection
     *            A DB connection to use
     * @return true if the table is found, false otherwise
     * @throws HarvesterException
     *             If the query fails
     */
    private boolean checkECMTable(String aEcmTableName, String aEcmMetadataID, Connection aConnection)
        throws HarvesterException
    {
        // Only existence matters: any non-null value means a row matched the upper-cased name
        // under this metadata ID.
        String retVal = queryStringValue(ECM_METRIC_TABLE_NAME,
                aConnection, new String []{aEcmMetadataID, aEcmTableName.toUpperCase()});

        if (retVal == null)
        {
            return false;
        }

        return true;
    }

    /**
     * Checks to see if the given ECM column exists in ECM
     * 
     * @param aEcmColumnName
     *            The column name to be checked
     * @param aEcmTableName
     *            The table name for the column
     * @param aEcmMetadataID
     *            The ecm_metadata_id of the snapshot
     * @param aConnection
     *            A DB connection to use
     * @return The column's type, if found, null otherwise
     * @throws HarvesterException
     *             If the query fails
     */
    private String checkECMColumn(String aEcmColumnName, String aEcmTableName, String aEcmMetadataID, 
            Connection aConnection) throws HarvesterException
    {
        return queryStringValue(ECM_METRIC_COLUMN_NAME,
        		aConnection, new String []{aEcmMetadataID, aEcmTableName.toUpperCase(), aEcmColumnName.toUpperCase()});
    }

    /**
     * Method queries and fetches the string value
     * 
     * @param aQuery
     *            Query to be executed
     * @param aConnection
     *            A DB connection to use
     * @param aArgs
     *            Arguments for the query
     * @return String value of the last row, or null if there is none
     * @throws HarvesterException
     *             If the query fails
     */
    private String queryStringValue(String aQuery, Connection aConnection, String aArgs[])
    	throws HarvesterException
    {
    	// Arguments are bound as strings in the order given. Every row is read and the last one
    	// wins, so the result is null when there are no rows. A SQLException is logged and
    	// rethrown as HarvesterException, and the statement and result set are closed in either
    	// case.
    	String rv = null;
	    PreparedStatement statement = null;
	    ResultSet result = null;

	    try
	    {
	      statement = aConnection.prepareStatement(aQuery);
	      for (int i = 1; i <= aArgs.length; i++)
	      {
	        statement.setString(i, aArgs[i-1]);
	      }
	      result = statement.executeQuery();
	      while (result.next())
	      {
	        rv = result.getString(1);
	      }
	    }
	    catch(SQLException e)
	    {
	    	String errorMsg = "Error while getting string value for query: " + aQuery;
        	HarvesterUtil.logErrorMessage(sLog, e, errorMsg);
            throw new HarvesterException(errorMsg, e);
	    }
	    finally
	    {
	      JDBCUtil.close(statement);
	      JDBCUtil.close(result);
	    }
	
	return rv;
    }
}
