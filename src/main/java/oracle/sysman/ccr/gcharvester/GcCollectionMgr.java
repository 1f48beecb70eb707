/*
 * Collects configuration metrics for one collection, meaning a target and snapshot type described
 * by GcCollectionInfo, and hands them to a GCUploader. collectAndPersistGcMetrics first checks
 * that the uploader is ready and takes a GcSnapshot. It then gathers results through
 * collectConfigMetricData and, when the snapshot did not change meanwhile, uploads them, retrying
 * the whole cycle up to three times. collectConfigMetricData sends OCheck to one SQL query, adds
 * an ADR incident query for oracle_db_adrinfo, and collects every other configured metric through
 * GcMetric with optional per-type callbacks. Results are CollectionResultList objects, one per OCM
 * target, that share the same CollectionResult instances. Outcomes are reported as
 * CollectionStatuses codes.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.collectionMgr.MetricCollectionLimiterMgr;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.gcharvester.targettype.HarvesterAddTargetCallback;
import oracle.sysman.ccr.gcharvester.targettype.MetricResultCallback;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterAddTargetCallbacks;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterMetricResultCallbacks;
import oracle.sysman.ccr.gcharvester.upload.GCUploader;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * DESCRIPTION : This class manages collection of config metric for GC.
 */
class GcCollectionMgr
{

    // GCCollectionMgr constructor.
    GcCollectionMgr() throws HarvesterException
    {
        // GCInit.init runs each time an instance is built, before any collection.
        initOcm();
    }

    /**
     * Returns a CollectionStatuses code. Each attempt checks uploader readiness, snapshots,
     * collects, and then either uploads or, if the snapshot changed, tries again. For example, if
     * the snapshot changes on attempts 0 and 1 but not on 2, the results of attempt 2 are
     * uploaded, the loop breaks with attempt at 2, and SUCCESS is returned. If it changes on all
     * three attempts, nothing is uploaded and SNAPSHOT_CHANGING is returned.
     */
    int collectAndPersistGcMetrics(GcCollectionInfo collectionInfo, GCUploader uploader, UploadCallBack callBack, Connection conn)
    throws HarvesterException
    {
        final int MAX_ATTEMPTS = 3;
        int attempt = 0;
        int status = CollectionStatuses.SUCCESS;

        while ( attempt < MAX_ATTEMPTS )
        {
            if ( s_log.isDebugEnabled() )
            {
                s_log.debug( "Inside collectAndPersistGcMetrics for loop: " + attempt );
            }
            // Checked on every attempt before anything is collected. While an earlier file is
            // still waiting, this collection is skipped with PREVIOUS_PENDING and retried on a
            // later run.
            if ( !uploader.shouldCollectConfigMetricData( collectionInfo ) )
            {
                status = CollectionStatuses.PREVIOUS_PENDING;

                if ( s_log.isInfoEnabled() )
                {
                    String msg = "Previously created file was not uploaded yet; so will wait until next time to upload information for target / collection = "
                            + collectionInfo.getTargetName() + " / " + collectionInfo.getOcmSnapshotType();
                    s_log.info( "GC OCM Harvester: " + msg );
                }

                break;
            }

            // The snapshot is captured before collection, so snapshotChanged afterwards tells
            // whether the source moved while the metrics were being read.
            GcSnapshot emSnapshot = new GcSnapshot( collectionInfo );

            List configMetrics = collectConfigMetricData( collectionInfo );

            // Results are accepted without the change check for ADR info and for collections with
            // no metric infos; otherwise they are accepted only when the snapshot stayed the same.
            if ( collectionInfo.getSnapshotType().equals("oracle_db_adrinfo") ||
                 null == collectionInfo.getOcmMetricInfos() ||
                 collectionInfo.getOcmMetricInfos().size() <= 0 ||
                 !emSnapshot.snapshotChanged() )
            {
                // OCheck and ADR info skip the existence check. Other types must still exist,
                // judged together with the last-oracle_home-metric-empty flag that
                // collectConfigMetricData may have just set.
                if ( !collectionInfo.getSnapshotType().equals("OCheck") &&
                     !collectionInfo.getSnapshotType().equals("oracle_db_adrinfo") &&
                     !emSnapshot.targetExists(collectionInfo.getLastOhMetricIsEmpty()) )
                {
                    status = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
                }
                else
                {
                    // The snapshot is good!
                    Timestamp collTS = emSnapshot.getStartTimestamp();

                    // Every OCM target gets the snapshot's start timestamp, so all uploaded lists
                    // carry the same collection time.
                    List<Target> collTargets = collectionInfo.getOcmTargets();

                    for ( int ii = 0; ii < collTargets.size(); ii++ )
                    {
                        // Set the collection ts override to the different targets to upload the
                        // same ts that's used for collection of snapshots

                        collTargets.get( ii )
                                   .setCollectionTimestampOverride( collTS );
                    }

                    // Main-target results go out first, and child-target results follow in a
                    // second upload.
                    uploader.uploadCollectionResults( configMetrics, true, callBack, conn );

                    // CHILD TARGETS for COMPOSITE collection information
                    HarvesterAddTargetCallback retriever = HarvesterAddTargetCallbacks.getCallback( collectionInfo.getOcmTargetType() );

                    // Only OCM target types with a registered add-target callback produce
                    // child-target results.
                    if ( retriever != null )
                    {
                        List<CollectionResultList> configMetricsChildTarget = new ArrayList<CollectionResultList>();

                        GCContextList gcCtxList = GCContextManager.getGCContextList();
                        List gcctxListArr = gcCtxList.gcContextList();

                        // setCurrentGCContext changes state held by the shared context list; after
                        // the loop the last context stays current. One child CollectionResultList
                        // is built per context.
                        for ( int j = 0; j < gcctxListArr.size(); j++ )
                        {
                            // Loop through the current contexts
                            gcCtxList.setCurrentGCContext( (GCContext) gcctxListArr.get( j ) );

                            CollectionResultList crl = retriever.getCollectionResultList( collectionInfo, conn );
                            configMetricsChildTarget.add( crl );
                        }

                        uploader.uploadCollectionResults( configMetricsChildTarget, true, callBack, conn );

                    }
                }

                break;
            }

            // The snapshot changed. If the target has vanished as well, there is no point
            // retrying, so the loop stops.
            if ( !emSnapshot.targetExists(collectionInfo.getLastOhMetricIsEmpty()) )
            {
                status = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;

                break;
            }

            // The snapshot changed during collection - try again...
            attempt++;
        }

        // Every break happens before attempt is incremented, so attempt reaches MAX_ATTEMPTS only
        // when all three attempts saw a changed snapshot.
        if ( MAX_ATTEMPTS == attempt )
        {
            if ( s_log.isInfoEnabled() )
            {
                String msg = "Source snapshot changed during " + MAX_ATTEMPTS + " collection attempts for target / collection = "
                        + collectionInfo.getTargetName() + " / " + collectionInfo.getOcmSnapshotType();
                s_log.info( "GC OCM Harvester: " + msg );
            }
            status = CollectionStatuses.SNAPSHOT_CHANGING;
        }

        return status;
    } // end collectAndPersistGcMetrics()

    /**
     * Wraps GCInit.init only to log the failure; the same exception is rethrown unchanged.
     */
    private static void initOcm() throws HarvesterException
    {
        try
        {
            GCInit.init();
        }
        catch ( HarvesterException e )
        {
            String errorMsg = "Caught GC Harvester exception from GCInit.init(): " + e.getMessage();
            s_log.error( "GC OCM Harvester: " + errorMsg );
            throw e;
        }
    }

    /**
     * Reads the target's diagnostic check rows collected from the last harvest up to, but not
     * including, the changes_ts timestamp. Every row is taken when the target has never been
     * harvested. Each row's columns are copied as strings into a single MetricResult.
     */
    private List collectOCheckMetricData( GcCollectionInfo info ) throws HarvesterException
    {
        List results = new ArrayList();
        MetricResult metricResult = new MetricResult();
        Connection connection = info.getConnection();
        OraclePreparedStatement st = null;
        OracleResultSet rset = null;
        String targetName = info.getTargetName();
        String targetType = info.getTargetType();
        String snapshotType = "OCheck";
        TableDescriptor tblDesc = OCheckMetric.getOCheckMetric().getTblDesc();


        try
        {
            // get all diagnostic check rows of the target since the last harvest
            String query = "  SELECT d.diag_name, d.data_type, d.key, d.value, d.context_value1, \n"
                    + "         d.context_value2, d.context_value3, d.context_value4, \n"
                    + "         d.context_value5\n"
                    + "   FROM MGMT_DIAGNOSTIC_CHECK_ROWS d,\n"
                    + "        MGMT_TARGETS tg, \n"
                    + "        MGMT_OCM_UPL_METRICS om\n"
                    + "        WHERE tg.target_name = om.target_name\n"
                    + "          AND tg.target_type = om.target_type \n"
                    + "          AND om.snapshot_type = 'OCheck' \n"
                    + "          AND (om.last_harvest_ts is null\n"
                    + "               OR d.collection_timestamp >= om.last_harvest_ts)\n"
                    + "          AND d.collection_timestamp < ( select ts_value \n"
                    + "                                         from mgmt_ocm_upl_props\n"
                    + "                                         WHERE name = 'changes_ts') \n"
                    + "          AND d.target_guid = tg.target_guid\n"
                    + "          AND tg.target_type = :tt\n"
                    + "          AND tg.target_name = :tn\n";
            // :tn and :tt are named binds, set by name through the Oracle statement API.
            st = (OraclePreparedStatement) ( (OracleConnection) connection ).prepareStatement( query );
            st.setStringAtName( "tn", targetName );
            st.setStringAtName( "tt", targetType );
            rset = (OracleResultSet) st.executeQuery();

            ValueRow valueRow = null;

            int numCols = tblDesc.getColDescs().size();
            if ( null != rset )
            {
                while ( rset.next() )
                {
                    valueRow = metricResult.addValueRow();
                    // Columns are read by position, so the SELECT order must match the OCheck
                    // table descriptor's column order.
                    for ( int j = 0; j < numCols; j++ )
                    {
                        valueRow.setValue( j, rset.getString( j + 1 ) );
                    }
                }
            }

        }
        catch ( SQLException e )
        {
            String msg = "collect failed for  target / EM snapshot type / targetType / sql = " + targetName + " / " + snapshotType + " / " + targetType + " :"
                    + e.getMessage();
            s_log.error( "GC OCM Harvester: " + msg );
            throw new HarvesterException( msg, e );
        }
        finally
        {
            JDBCUtil.close( st, rset );
        }

        // Save the same collection result for all targets of the collection
        final int ocmTgtSize = info.getOcmTargets().size();
        CollectionResult collectionResult = new CollectionResult( snapshotType, true, false, tblDesc, metricResult );
        for( int ii=0; ii<ocmTgtSize; ii++ ) {

            Target target = info.getOcmTargets().get(ii);
            CollectionResultList collectionResultList = new CollectionResultList( target, info.getOcmSnapshotType(), "1.0" );
            collectionResultList.put( snapshotType, collectionResult );
            results.add( collectionResultList );
        }

        return results;
    }

    /**
     * Counts open, ADR-aware incidents of issue type 1 per problem key and per hour. The hour is
     * taken in the target's timezone, and incidents must fall between the last harvest and
     * changes_ts. For example, two incidents with the same key created at 10:05 and 10:40 local
     * time give one row with STARTTIME 10:00, ENDTIME 11:00 and COUNT 2.
     */
    private List collectADRInfoMetricData( GcCollectionInfo info ) throws HarvesterException
    {
        List results = new ArrayList();
        MetricResult metricResult = new MetricResult();
        Connection connection = info.getConnection();
        OraclePreparedStatement st = null;
        OracleResultSet rset = null;
        String targetName = info.getTargetName();
        String targetType = info.getTargetType();
        String snapshotType = "oracle_db_adrinfo";
        String metricName = "adr_info";
        // The column layout comes from the adr_info metric of the target's own type, not of the
        // OCM target type.
        TableDescriptor tblDesc = TargetMetadataUtil.getTargetMetadata(targetType)
                .getMetric(metricName)
                .getTblDesc();

        boolean isAdrInfoIncidentsAvailable = false;
        try
        {
            // count open ADR incidents per problem key and hour since the last harvest
            String query =
                "    SELECT \n"                                                                                                      +
                "        PROBLEM_KEY, \n"                                                                                            +
                "        TO_CHAR(STARTTIME,'YYYY-MM-DD HH24:MI:SS TZH:TZM' ) STARTTIME, \n"                                          +
                "        TO_CHAR(ENDTIME ,'YYYY-MM-DD HH24:MI:SS TZH:TZM' ) ENDTIME, \n"                                             +
                "        COUNT (*) COUNT \n"                                                                                         +
                "    FROM \n"                                                                                                        +
                "    ( \n"                                                                                                           +
                "        SELECT \n"                                                                                                  +
                "            PROBLEM_KEY, \n"                                                                                        +
                "            -- Convert date to timestamp and add timezone\n"                                                        +
                "            FROM_TZ( CAST ( STARTTIME  AS TIMESTAMP) , TIMEZONE_REGION) STARTTIME, \n"                             +
                "            FROM_TZ( CAST ( (STARTTIME + 1/24)  AS TIMESTAMP) , TIMEZONE_REGION) ENDTIME \n"                        +
                "        FROM \n"                                                                                                    +
                "        (  \n"                                                                                                      +
                "            SELECT \n"                                                                                              +
                "                P.PROBLEM_KEY,  \n"                                                                                 +
                "                -- Convert CREATION_DATE which is in UTC time to Target timezone and truncate till hour\n"            +
                "                TRUNC( MGMT_GLOBAL.FROM_UTC_DST(I.CREATION_DATE, TG.TIMEZONE_REGION ) ,'HH') AS STARTTIME ,\n"          +
                "                TG.TIMEZONE_REGION \n"                                                                              +
                "            FROM EM_PROBLEM_ISSUE PARTITION(OPEN) P     \n"                                                        +
                "            JOIN EM_ISSUES_INTERNAL PARTITION(OPEN) I ON P.PROBLEM_ID = I.RELATED_PROBLEM_ID \n"                    +
                "                 AND P.OPEN_STATUS = I.OPEN_STATUS AND P.CLOSED_DATE = I.CLOSED_DATE\n"                             +
                "            JOIN EM_EVENTS_INCIDENT PARTITION(OPEN) EI ON EI.INCIDENT_ID = I.ISSUE_ID \n"                           +
                "            JOIN MGMT_TARGETS TG ON TG.TARGET_GUID = EI.TARGET_GUID \n"                                             +
                "            JOIN MGMT_OCM_UPL_METRICS OM ON TG.TARGET_NAME = OM.TARGET_NAME \n"                                     +
                "                 AND TG.TARGET_TYPE = OM.TARGET_TYPE \n"                                                            +
                "            WHERE  \n"                                                                                                  +
                "                    OM.TARGET_NAME= :tn   \n"                                                                     +
                "                AND OM.TARGET_TYPE = :tt \n"                                                                        +
                "                AND OM.SNAPSHOT_TYPE= 'oracle_db_adrinfo' \n"                                                   +
                "                AND OM.TABLE_NAME = 'MGMT_ECM_ADR_INFO' \n"                                                         +
                "                AND I.ISSUE_TYPE = 1 \n"                                                                            +
                "                AND I.IS_ADR_AWARE = 1 \n"                                                                          +
                "                AND I.CREATION_DATE >=  MGMT_GLOBAL.TO_UTC_DST(OM.LAST_HARVEST_TS, sessiontimezone) \n"             +
                "                AND i.creation_date < ( select MGMT_GLOBAL.TO_UTC_DST(ts_value, sessiontimezone)  \n"     +
                "                                        FROM MGMT_OCM_UPL_PROPS WHERE name = 'changes_ts') \n"                    +
                "        ) \n"                                                                                                       +
                "    ) \n"                                                                                                           +
                "    GROUP BY PROBLEM_KEY, STARTTIME, ENDTIME\n" ;

            st = (OraclePreparedStatement) ( (OracleConnection) connection ).prepareStatement( query );
            st.setStringAtName( "tn", targetName);
            st.setStringAtName( "tt", targetType );
            rset = (OracleResultSet) st.executeQuery();

            ValueRow valueRow = null;

            int numCols = tblDesc.getColDescs().size();
            if ( null != rset )
            {
                while ( rset.next() )
                {
                    valueRow = metricResult.addValueRow();
                    for ( int j = 0; j < numCols; j++ )
                    {
                        valueRow.setValue( j, rset.getString( j + 1 ) );
                    }
                    // This is set only inside the row loop, so a query that returns no rows leaves
                    // it false.
                    isAdrInfoIncidentsAvailable = true;
                }
            }

        }
        catch ( SQLException e )
        {
            String msg = "collect failed for  target / EM snapshot type / targetType / sql = " + targetName + " / " + snapshotType + " / " + targetType + " :"
                    + e.getMessage();
            s_log.error( "GC OCM Harvester: " + msg );
            throw new HarvesterException( msg, e );
        }
        finally
        {
            JDBCUtil.close( st, rset );
        }
        // With no incidents the list stays empty, and collectConfigMetricData then builds empty
        // per-target lists instead.
        if ( isAdrInfoIncidentsAvailable )
        {

            int ocmTgtSize = info.getOcmTargets().size();
            CollectionResult collectionResult = new CollectionResult( metricName, true, false, tblDesc, metricResult );
            for ( int ii = 0; ii < ocmTgtSize; ii++ )
            {
                Target target = info.getOcmTargets().get( ii );
                CollectionResultList collectionResultList = new CollectionResultList( target, info.getOcmSnapshotType(), "1.0" );
                collectionResultList.put( metricName, collectionResult );
                results.add( collectionResultList );
                s_log.debug("## inside ADR Info metric added ");
            }

        }
        return results;
    }




    /**
     * Returns one CollectionResultList per OCM target. OCheck returns straight from its own query.
     * For oracle_db_adrinfo, the ADR lists, when non-empty, become the base lists and the other
     * metrics are added to them. Any failure is raised as a HarvesterException.
     */
    private List collectConfigMetricData( GcCollectionInfo info ) throws HarvesterException
    {
        List<CollectionResultList> adrResults = new ArrayList<>();

        // OCheck data is collected by a single query
        if ( "OCheck".equals( info.getSnapshotType() ) ) {
            return collectOCheckMetricData( info );
        }
        if ( "oracle_db_adrinfo".equals( info.getSnapshotType() ) )
        {
            adrResults.addAll( collectADRInfoMetricData( info ) );
        }

        // List collected metrics.

        List results = new ArrayList();

        try
        {
            TargetMetadata tmd;
            // oracle_vm_server_host looks up metadata by its own target type. Every other type
            // uses the OCM target type.
            if( info.getTargetType().equals( "oracle_vm_server_host" ) ) {
                tmd = TargetMetadataUtil.getTargetMetadata( info.getTargetType() );
            }
            else {
                tmd = TargetMetadataUtil.getTargetMetadata( info.getOcmTargetType() );

            }

            Target target;
            // The first OCM target is the one used to resolve Metric objects. An empty target list
            // makes get(0) throw, and the outer catch wraps that in a HarvesterException.
            target = info.getOcmTargets().get( 0 );


            // The ADR lists already hold adr_info, one per target. Otherwise a fresh, empty list
            // per target is made with the metadata version.
            if ( adrResults.size() > 0 )
            {
                results.addAll( adrResults );
            }
            else
            {
                // Create as many collection result lists and populate metrics in the same object.
                int ocmTgtSize = info.getOcmTargets().size();
                for ( int p = 0; p < ocmTgtSize; p++ )
                {

                    Target ocmTarget = info.getOcmTargets().get( p );
                    results.add( new CollectionResultList( ocmTarget, info.getOcmSnapshotType(), tmd.getMetadataVersion() ) );

                } // end of for p
            }
            // The same CollectionResult is put into every list in results, so each target receives
            // identical metric data.
            int ocmMetricSize = info.getOcmMetricInfos().size();
            for ( int ii = 0; ii < ocmMetricSize; ii++ )
            {
                final HarvesterOCMMetricMD gcMetric = (HarvesterOCMMetricMD) info.getOcmMetricInfos().get( ii );

                String gcMetricName = gcMetric.getName();
                // adr_info is skipped because the ADR query already filled it. PatchedComponent is
                // skipped once the first list already holds a result under that name, so it is
                // never collected twice. results is non-empty here because get(0) above succeeded.
                if ( ( "oracle_db_adrinfo".equals( info.getSnapshotType() ) && "adr_info".equals( gcMetricName ) ) ||
                    ( "PatchedComponent".equals( gcMetricName ) &&  ( null != ((CollectionResultList)results.get( 0 ) ).get( gcMetricName ) )  ) )
                {
                 continue;
                }
                Metric metric = tmd.getMetric( gcMetricName, target );

                GcMetric gcMetricObj = new GcMetric( gcMetric, info.getTargetName(),
                                                     info.getTargetType(),
                                                     info.getSnapshotType(),
                                                     info.getOcmSnapshotType(),
                                                     info.getHomePath() );

                MetricResult metricResult = null;
                if ( s_log.isDebugEnabled() )
                {
                    s_log.debug( "Metric name for harvester collection is: " + info.getTargetType() + " And the target type for the metric is this: "+ gcMetricName);
                }


                // On GC releases before 11.1 every metric is collected. Otherwise the limiter
                // decides, and a disallowed metric is left out of every list.
                boolean isAllowed = true;
                if ( !GCVersion.pre11_1GC() )
                {
                    isAllowed = MetricCollectionLimiterMgr.getInstance().isMetricCollectionAllowed( info.getTargetType(), gcMetricName );
                }

                try
                {
                    if ( isAllowed )
                    {
                        metricResult = gcMetricObj.collect( info.getConnection() );


                        // Only for oracle_home on releases before 11.2, and only for the last
                        // metric: a null value-row list sets the flag that
                        // collectAndPersistGcMetrics later passes to targetExists. The raw result
                        // is checked, before any callback changes it.
                        if ( "oracle_home".equals( info.getTargetType() ) && GCVersion.pre11_2GC() && ( info.getOcmMetricInfos().size() - 1 == ii ) )
                        {
                            info.setLastOhMetricIsEmpty( null == metricResult.getValueRows() );
                        }

                        // A callback registered for the OCM target type may replace the collected
                        // result before it is stored.
                        final MetricResultCallback callback = HarvesterMetricResultCallbacks.getCallback( info.getOcmTargetType() );
                        if ( callback != null )
                        {
                            s_log.debug( metric + ":" + metricResult + ":" + info.getOcmTargetName() );

                            metricResult = callback.callback(
                                    metric,
                                    metricResult,
                                    info.getOcmTargetName(),
                                    info.getOcmTargetType(),
                                    info.getOcmSnapshotType(),
                                    info.getTargetName(),
                                    info.getTargetType(),
                                    info.getSnapshotType(),
                                    info.getConnection() );
                        }

                        // The incremental flag comes from the metric metadata, not from GcMetric.
                        final CollectionResult collectionResult = new CollectionResult(
                                                                            gcMetricName,
                                                                            metric.isIncremental(),
                                                                            false, metric.getTblDesc(),
                                                                            metricResult );


                        // Add this collection result to all applicable collectionresultlists
                        // Since collectionResult is an instance reference, changes in the instance will be reflected
                        // in all CRL where it is added.
                        for ( int pp = 0; pp < results.size(); pp++ )
                        {
                            final CollectionResultList crl = (CollectionResultList) results.get( pp );
                            crl.put( gcMetricName, collectionResult );
                        }
                    }
                }
                catch ( Throwable e )
                {
                    String msg = "Failed collecting metric for  target / collection / metric = "
                            + info.getTargetName() + " / " + info.getOcmSnapshotType() + " / " + gcMetricName + " :" + e.getMessage();
                    if ( e instanceof HarvesterException )
                        s_log.error( "GC OCM Harvester: " + msg );
                    else
                        s_log.error( "GC OCM Harvester: " + msg, e );

                    throw new HarvesterException( msg, e );
                }

            }
            return results;
        }
        catch ( Throwable e )
        {
            // HarvesterExceptions, including those raised by the inner catch, pass through
            // unchanged. Anything else is logged and wrapped once.
            if ( e instanceof HarvesterException )
                throw (HarvesterException) e;
            String msg = "Failed collecting metrics for  target / collection = "
                    + info.getTargetName() + " / " + info.getOcmSnapshotType() + " :" + e.getMessage();
            s_log.error( "GC OCM Harvester: " + msg, e );
            throw new HarvesterException( msg, e );
        }

    } // end collectConfigMetricData()


    private void persistConfigMetricDataForUpload( CollectionResultList CRL ) throws HarvesterException
    {
        try {
            final CollectionMgr collMgr = CollectionMgr.getInstance();

            // Persisting this metric collection result for upload.
            collMgr.persistCollectionForGCUpload( CRL, true );
        }
        catch ( Throwable e ) {
            String msg = "Failed persisting metrics for  target / collection = " + CRL.getTargetInstance().getTargetName() + " / " +
                         CRL.getCollectionName() + " :" + e.getMessage();
            s_log.error( "GC OCM Harvester: " + msg, e );
            throw new HarvesterException( msg, e );
        }
    } // end persistConfigMetricDataForUpload()


    /**
     * Codes returned by collectAndPersistGcMetrics. SUCCESS is also returned when nothing was
     * uploaded for ADR info or OCheck data.
     */
    interface CollectionStatuses
    {
        int SUCCESS = 0;
        int PREVIOUS_PENDING = 1;
        int SNAPSHOT_CHANGING = 2;
        int NO_SUCH_TARGET_OR_SNAPSHOT = 3;
    }


    /**
     * The logger category is this class's own name, unlike the category GCHarvesterImpl uses.
     */
    private static final Category s_log = Category.getInstance( GcCollectionMgr.class.getName() );

} // end GcCollectionMgr
