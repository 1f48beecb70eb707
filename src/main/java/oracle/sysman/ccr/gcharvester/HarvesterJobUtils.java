/*
 * Runs one repository harvester pass over a database connection. It first publishes which
 * repository metrics feed which collector metrics, and may process pending registrations. It then
 * lets SQL stage the changed targets under numeric staging indexes, walks those indexes in batches
 * and collects each target's changed snapshots through one GcCollectionMgr and one GCUploader.
 * populateMetadata returns a map keyed "target type/snapshot type" that collectTarget uses to turn
 * staged table names into collector metrics. Metadata and staging are each committed before the
 * next phase reads them. Cleanup runs in a finally block whether the pass succeeds or throws.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.gcharvester.gcontext.GCContextFactory;
import oracle.sysman.ccr.gcharvester.perf.GCHarvesterPerf;
import oracle.sysman.ccr.gcharvester.registration.RegistrationDAO;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.ti.bi.BIClusterControllerUnconvergedHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIInstanceUnconvergedHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIJavaHostUnconvergedHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIPresentationServicesUnconvergedHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BISchedulerUnconvergedHarvester;
import oracle.sysman.ccr.gcharvester.ti.bi.BIServerUnconvergedHarvester;
import oracle.sysman.ccr.gcharvester.ti.common.ConvergedTargetTypeManager;
import oracle.sysman.ccr.gcharvester.ti.common.TargetCacheManager;
import oracle.sysman.ccr.gcharvester.ti.exadata.ClusterGrpHarvester;
import oracle.sysman.ccr.gcharvester.ti.exadata.ExadataGridHarvester;
import oracle.sysman.ccr.gcharvester.ti.siebel.SiebelCompGroupHarvester;
import oracle.sysman.ccr.gcharvester.ti.siebel.SiebelCompHarvester;
import oracle.sysman.ccr.gcharvester.ti.siebel.SiebelEnterpriseHarvester;
import oracle.sysman.ccr.gcharvester.ti.siebel.SiebelGatewayHarvester;
import oracle.sysman.ccr.gcharvester.ti.siebel.SiebelServerHarvester;
import oracle.sysman.ccr.gcharvester.upload.GCUploader;
import oracle.sysman.ccr.gcharvester.upload.GCUploaderSimple;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.NetworkUtil;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * One harvester pass: it tells the repository which metrics the collector takes (metadata),
 * lets the repository stage the targets whose configuration changed, and turns each staged
 * target into the collector's collections in the GC upload area.
 */
public class HarvesterJobUtils
{
    /** Targets per staging batch, as FIXUP_METRICS_SQL splits them. */
    private static final int BATCH_SIZE = 512;

    /** Version of the harvested metadata; a change adds the targets of new target types. */
    private static final int MD_MAJOR_VERSION = 12;
    private static final int MD_MINOR_VERSION = 1;

    /**
     * Any exception from a phase ends the pass, but the finally block still releases temporary
     * tables, waits for uploads and frees network and cache state.
     */
    public static void performOCMCollections( OracleConnection conn, Object servletContext ) throws Exception
    {
        // GCVersion and GCHarvesterEnv must be read before the target type registries load.
        GCHarvesterEnv.init( conn );
        // One manager and one uploader serve every target of the pass, so uploads queued for
        // earlier targets are only awaited in the finally block.
        GcCollectionMgr gcMgr = new GcCollectionMgr();
        GCUploader uploader = new GCUploaderSimple();
        try
        {
            GCHarvesterPerf.startPerf( GCHarvesterPerf.PERF_METADATA );
            Map snapshotMDs = populateMetadata( conn );
            GCHarvesterPerf.endPerf( GCHarvesterPerf.PERF_METADATA );

            // Registrations are processed only from 11.2 GC on and when CSI assignment is not
            // disabled; the commit keeps their flags even if a later phase fails.
            if ( !GCVersion.pre11_2GC() && !GCHarvesterEnv.disableCSIAssign() )
            {
                GCHarvesterPerf.startPerf( GCHarvesterPerf.PERF_REGN );
                RegistrationDAO.processPending( conn );
                conn.commit();
                GCHarvesterPerf.endPerf( GCHarvesterPerf.PERF_REGN );
            }

            GCHarvesterPerf.startPerf( GCHarvesterPerf.PERF_STAGE );
            // The highest staging index, or 0 when nothing was staged, in which case the batch
            // loop does not run.
            int maxIdx = stageChanges( conn );
            GCHarvesterPerf.endPerf( GCHarvesterPerf.PERF_STAGE );

            GCHarvesterPerf.startPerf( GCHarvesterPerf.PERF_COLL_UPLOAD );
            // With BATCH_SIZE 512 and maxIdx 1000, lo takes 1 and then 513, binding (1, 513) and
            // then (513, 1025); GET_TARGET_BATCH decides whether the bounds are inclusive.
            for ( int lo = 1; lo <= maxIdx; lo += BATCH_SIZE )
            {
                List batch = query( conn, GCVersion.pre11_2GC() ? HarvesterSql.GET_TARGET_BATCH
                                                                 : HarvesterSql112.GET_TARGET_BATCH,
                                    new Object[] { Integer.valueOf( lo ), Integer.valueOf( lo + BATCH_SIZE ) } );
                // Each row is one staged target, passed on as the String values of its columns.
                for ( Iterator it = batch.iterator(); it.hasNext(); )
                    collectTarget( conn, gcMgr, uploader, snapshotMDs, (String[]) it.next() );
            }
            GCHarvesterPerf.endPerf( GCHarvesterPerf.PERF_COLL_UPLOAD );
        }
        finally
        {
            // A failure to release the temporary tables is only logged, so it neither hides the
            // pass's own exception nor stops the remaining cleanup.
            try
            {
                execute( conn, HarvesterSql.RELEASE_TMP_TABLES, new Object[0] );
            }
            catch ( HarvesterException e )
            {
                s_log.error( "Repository harvester: " + e.getMessage() );
            }
            // Queued uploads are awaited before the network connection and the target cache are
            // released.
            uploader.ensureUploadIsComplete();
            NetworkUtil.releaseConnection();
            TargetCacheManager.destroy();
        }
    }

    /**
     * Builds the snapshot metadata of every target type the collector has metadata for, keyed
     * "repository target type/snapshot type", and stores it in the repository's md tables.
     */
    private static Map populateMetadata( Connection conn ) throws Exception
    {
        // Converged types are found through the collector's metadata files, and each one's
        // ConvergedTargetTypeInfo builds its metadata using the connection.
        List mds = new ArrayList();
        for ( Iterator it = collectorTargetTypes().iterator(); it.hasNext(); )
        {
            String tt = (String) it.next();
            TargetMetadata tmd = TargetMetadataUtil.getTargetMetadata( tt );
            // A null TargetMetadata means the collector has no metadata for the type, so the type
            // is skipped.
            if ( tmd != null && tmd.isMetadataConverged() )
                mds.addAll( ConvergedTargetTypeManager.getConvergedTargetTypeInfo( tt ).getHarvesterSnapshotMDs( conn ) );
        }
        // Unconverged types: their fixed metadata, for the types the collector knows.
        HarvesterSnapshotMD[] fixed = new HarvesterSnapshotMD[] {
            BIInstanceUnconvergedHarvester.createBIInstanceSnapshotMD(),
            BIServerUnconvergedHarvester.createBIServerSnapshotMD(),
            BIPresentationServicesUnconvergedHarvester.createBIPresentationServicesSnapshotMD(),
            BIJavaHostUnconvergedHarvester.createBIJavaHostSnapshotMD(),
            BISchedulerUnconvergedHarvester.createBISchedulerSnapshotMD(),
            BIClusterControllerUnconvergedHarvester.createBIClusterControllerSnapshotMD(),
            SiebelEnterpriseHarvester.createSiebelEnterpriseSnapshotMD(),
            SiebelGatewayHarvester.createSiebelGatewaySnapshotMD(),
            SiebelServerHarvester.createSiebelServerSnapshotMD(),
            SiebelCompGroupHarvester.createSiebelCompGroupSnapshotMD(),
            SiebelCompHarvester.createSiebelCompSnapshotMD(),
            ExadataGridHarvester.createExadataGridSnapshotMD(),
            ClusterGrpHarvester.createClusterGrpSnapshotMD() };
        // A fixed entry is kept only when the collector knows its type and that type is not
        // converged, so no type is described by both the converged and the fixed lists.
        for ( int i = 0; i < fixed.length; i++ )
        {
            TargetMetadata tmd = TargetMetadataUtil.getTargetMetadata( fixed[i].getOCMTargetType() );
            if ( tmd != null && !tmd.isMetadataConverged() )
                mds.add( fixed[i] );
        }

        Map result = new HashMap();
        // The md tables are emptied first, so they hold only this pass's metadata.
        execute( conn, HarvesterSql.CLEAR_MD_TBLS, new Object[0] );
        for ( Iterator it = mds.iterator(); it.hasNext(); )
        {
            HarvesterSnapshotMD md = (HarvesterSnapshotMD) it.next();
            String tt = md.getHarvesterTargetType();
            String st = md.getHarvesterSnapshotType();
            // The key joins the two types with "/"; a later entry with the same key replaces the
            // earlier one in the map, although both get md table rows.
            result.put( tt + "/" + st, md );
            for ( Iterator names = md.getMetricNames().iterator(); names.hasNext(); )
            {
                HarvesterEMMetricMD em = md.getEMMetricMD( (String) names.next() );
                // Each repository metric gets one row with its kind; kind 2 metrics also get a row
                // with their period in days for the periodic full re-send.
                execute( conn, HarvesterSql.POPULATE_MD_TBL,
                         new Object[] { tt, st, em.getName(), Integer.valueOf( em.getKind() ) } );
                if ( em.getKind() == 2 )
                    execute( conn, HarvesterSql.POPULATE_PERIODIC_FULL_TBL,
                             new Object[] { tt, st, em.getName(), Float.valueOf( em.getPeriod() ) } );
            }
        }

        // The first row's columns are the stored major and minor versions, read as text and
        // compared through number() so "12.0" matches 12.
        String[] version = (String[]) query( conn, HarvesterSql.GET_REPOSITORY_METADATA_VERSION, new Object[0] ).get( 0 );
        // For example, a stored "12" and "0" differ from 12.1 in the minor part, so the version is
        // rewritten. A null stored major never matches, so the version is written but
        // ADD_TARGETS_FOR_NEW_TT is skipped.
        if ( !String.valueOf( MD_MAJOR_VERSION ).equals( number( version[0] ) )
             || !String.valueOf( MD_MINOR_VERSION ).equals( number( version[1] ) ) )
        {
            Integer major = Integer.valueOf( MD_MAJOR_VERSION );
            Integer minor = Integer.valueOf( MD_MINOR_VERSION );
            // The statement takes the major value twice and then the minor value twice.
            execute( conn, HarvesterSql.UPDATE_METADATA_VERSION, new Object[] { major, major, minor, minor } );
            if ( version[0] != null )
                execute( conn, GCVersion.pre11_2GC() ? HarvesterSql.ADD_TARGETS_FOR_NEW_TT
                                                     : HarvesterSql112.ADD_TARGETS_FOR_NEW_TT, new Object[0] );
        }
        // The clearing, md rows and version update are committed together, and only after every
        // one of those statements succeeds.
        conn.commit();
        return result;
    }

    /** The target types of the collector's metadata files, over every plugin. */
    private static List collectorTargetTypes()
    {
        // The TreeSet drops type names repeated across plugins and sorts them.
        TreeSet types = new TreeSet();
        List plugins = new ArrayList();
        plugins.add( "ocm" );
        try
        {
            plugins.addAll( PluginsMetadata.getAllPluginIds() );
        }
        catch ( RuntimeException e )
        {
            // no plugins list: only the "ocm" metadata, as PluginsMetadata.getPluginId falls back
        }
        for ( Iterator it = plugins.iterator(); it.hasNext(); )
        {
            // File.list returns null for a missing or unreadable directory, which the loop guard
            // treats as empty.
            String[] files = new File( Collector.getCCRRoot(), UplinkPath.getMetadataPath( (String) it.next() ) ).list();
            for ( int i = 0; files != null && i < files.length; i++ )
            {
                // "host.xml" gives type "host": the four characters of ".xml" are cut off.
                if ( files[i].endsWith( ".xml" ) )
                    types.add( files[i].substring( 0, files[i].length() - 4 ) );
            }
        }
        return new ArrayList( types );
    }

    /**
     * Lets the repository mark the changed metrics (a full resync on the first pass or on
     * request) and stage the targets to collect; returns the highest staging index.
     */
    private static int stageChanges( Connection conn ) throws Exception
    {
        boolean pre112 = GCVersion.pre11_2GC();
        // changes[0] is null on the first pass, which forces a full resync; changes[1] is only
        // logged.
        String[] changes = (String[]) query( conn, HarvesterSql.GET_CHANGES_AND_RESYNC_TS, new Object[0] ).get( 0 );
        // The request is read from the repository on each pass: GCHarvesterEnv keeps what the first pass read
        List resync = query( conn, HarvesterSql.GET_STRING_PROPERTY, new Object[] { "resynWithOCMCollector" } );
        // A resync is requested only when the property row exists and its value equals "true" in
        // any case.
        if ( changes[0] == null || ( !resync.isEmpty() && "true".equalsIgnoreCase( ( (String[]) resync.get( 0 ) )[0] ) ) )
        {
            if ( s_log.isInfoEnabled() )
                s_log.info( "Repository harvester: full resync; the last one was at " + changes[1] );
            execute( conn, pre112 ? HarvesterSql.RESYNC_CODE : HarvesterSql112.RESYNC_CODE, new Object[0] );
            // Deleting the property makes the request apply to one pass; the deletion is committed
            // together with the staging.
            execute( conn, HarvesterSql.DELETE_PROPERTY, new Object[] { "resynWithOCMCollector" } );
            GCHarvesterPerf.setFullCollection();
        }
        else
        {
            execute( conn, pre112 ? HarvesterSql.HISTORY_POPULATE_CODE : HarvesterSql112.HISTORY_POPULATE_CODE,
                     new Object[0] );
        }
        // Periodic full metrics, data shipment preparation and the batch fixup run after both the
        // resync and the history path.
        execute( conn, HarvesterSql.PERIODIC_NON_HISTORY_POPULATE_CODE, new Object[0] );
        execute( conn, HarvesterSql.PREPARE_DATA_SHIPMENT_SQL, new Object[0] );
        execute( conn, pre112 ? HarvesterSql.FIXUP_METRICS_SQL : HarvesterSql112.FIXUP_METRICS_SQL, new Object[0] );
        conn.commit();

        String max = ( (String[]) query( conn, HarvesterSql.GET_MAX_STAGING_IDX, new Object[0] ).get( 0 ) )[0];
        // The maximum comes back as text and may carry a fraction, so "1000" and "1000.0" both
        // give 1000; null means nothing staged and gives 0.
        return max == null ? 0 : (int) Double.parseDouble( max );
    }

    /**
     * Collects the changed snapshots of one staged target (columns of GET_TARGET_BATCH: name,
     * type, display name, host, time zone, home, discovered name). A failing target is logged
     * and skipped unless the ignore_errors property is "false".
     */
    private static void collectTarget( OracleConnection conn, GcCollectionMgr gcMgr, GCUploader uploader,
                                       Map snapshotMDs, String[] t ) throws Exception
    {
        String tn = t[0], tt = t[1], host = t[3], tz = t[4], home = t[5];
        GCHarvesterPerf.incrementPerf( GCHarvesterPerf.PERF_TARGET_CNT, 1 );
        // The status stays SUCCESS unless a snapshot returns another one; the last status that is
        // not SUCCESS wins.
        int status = GcCollectionMgr.CollectionStatuses.SUCCESS;
        try
        {
            // rows: addl_target_info, snapshot_type, table_name (null = unchanged); grouped in order
            List rows = query( conn, HarvesterSql.GET_TARGET_METRICS, new Object[] { tt, tn } );
            // The outer loop never advances i; the inner loop consumes each row once. For example,
            // rows (null,A,t1), (null,A,t2), (x,A,t3) form the groups {t1,t2} and {t3}.
            for ( int i = 0; i < rows.size(); )
            {
                String[] first = (String[]) rows.get( i );
                // md is null when this pass's metadata has no such snapshot type; the group is
                // still consumed and then skipped.
                HarvesterSnapshotMD md = (HarvesterSnapshotMD) snapshotMDs.get( tt + "/" + first[1] );
                List ocmMetrics = new ArrayList();
                for ( ; i < rows.size() && same( first, (String[]) rows.get( i ) ); i++ )
                {
                    String table = ( (String[]) rows.get( i ) )[2];
                    // A null table name marks an unchanged metric and adds no collector metrics.
                    HarvesterEMMetricMD em = md == null || table == null ? null : md.getEMMetricMD( table );
                    if ( em != null )
                        Collections.addAll( ocmMetrics, em.getOCMMetricMDs() );
                }
                // A group with no metadata is skipped, and so is one without changed metrics
                // unless its snapshot type is "OCheck".
                if ( md == null || ( ocmMetrics.isEmpty() && !"OCheck".equals( first[1] ) ) )
                    continue;
                int s = collectSnapshot( conn, gcMgr, uploader, md, tn, tt, host, tz,
                                         first[0] != null ? first[0] : home, first[0], ocmMetrics );
                if ( s != GcCollectionMgr.CollectionStatuses.SUCCESS )
                    status = s;
            }
        }
        catch ( HarvesterException e )
        {
            // With ignore errors off the exception ends the pass; only HarvesterException is
            // caught, so other exceptions always propagate.
            if ( !GCHarvesterEnv.ignoreErrors() )
                throw e;
            s_log.error( "Repository harvester: skipped target / type = " + tn + " / " + tt + ": " + e.getMessage() );
            status = GcCollectionMgr.CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
        }
        // Each target counts once, as success or as ignored.
        GCHarvesterPerf.incrementPerf( status == GcCollectionMgr.CollectionStatuses.SUCCESS
            ? GCHarvesterPerf.PERF_TARGET_SUCCESS : GCHarvesterPerf.PERF_TARGET_IGNORE, 1 );
    }

    /**
     * Rows belong to one group when their additional info matches, nulls counting as equal, and
     * their snapshot types are equal.
     */
    private static boolean same( String[] a, String[] b )
    {
        return ( a[0] == null ? b[0] == null : a[0].equals( b[0] ) ) && a[1].equals( b[1] );
    }

    /** Builds the collector target of one snapshot under its GC context and collects it. */
    private static int collectSnapshot( OracleConnection conn, GcCollectionMgr gcMgr, GCUploader uploader,
                                        HarvesterSnapshotMD md, String tn, String tt, String host, String tz,
                                        String home, String addlInfo, List ocmMetrics ) throws Exception
    {
        String ocmTt = md.getOCMTargetType();
        TargetMetadata tmd = TargetMetadataUtil.getTargetMetadata( ocmTt );
        // Converged types take their info from the manager; the others get a plain
        // ConvergedTargetTypeInfo of the collector type.
        ConvergedTargetTypeInfo cti = tmd != null && tmd.isMetadataConverged()
            ? ConvergedTargetTypeManager.getConvergedTargetTypeInfo( ocmTt ) : new ConvergedTargetTypeInfo( ocmTt );

        // The host and Oracle home fall back to the repository values when the info returns null;
        // the target name has no fallback.
        String ocmTn = cti.getTargetName( tn, tn, conn );
        String oh = cti.getOracleHome( tn, home, conn );
        if ( oh == null )
            oh = home;
        String ocmHost = cti.getHostName( tn, host, conn );
        if ( ocmHost == null )
            ocmHost = host;
        boolean isProxy = cti.isProxyForced();

        // The first context of the list is made current and installed in GCContextManager, which
        // the collection calls below then see; the next snapshot replaces it.
        GCContextList contexts = GCContextFactory.getGCContext( ocmTn, ocmTt, null, null, "target", ocmHost, oh,
                                                                false, isProxy, false, conn );
        contexts.setCurrentGCContext( (GCContext) contexts.gcContextList().get( 0 ) );
        GCContextManager.setGCContext( contexts );

        Target target = new Target( ocmTn, ocmTt, false, null, false, ocmHost, oh, null, isProxy, ocmHost, tz,
                                    tmd == null ? null : tmd.getMetadataVersion(), null, null );
        Map props = cti.getTargetProperties( tn, ocmHost, oh, null, null, null, conn );
        // A null property map leaves the iterator null and skips the loop; properties with null
        // values are left out and the others are stored as strings.
        for ( Iterator it = props == null ? null : props.entrySet().iterator(); it != null && it.hasNext(); )
        {
            Map.Entry prop = (Map.Entry) it.next();
            if ( prop.getValue() != null )
                target.addProperty( (String) prop.getKey(), String.valueOf( prop.getValue() ) );
        }
        // The unique id property is added only when the info returns one.
        String uniqueId = cti.getUniqueId( tn, conn );
        if ( uniqueId != null )
            target.addProperty( Target.ATTR_UNIQUE_ID, uniqueId );
        List targets = new ArrayList();
        targets.add( target );

        GcCollectionInfo info = new GcCollectionInfo( conn, tn, tt, md.getHarvesterSnapshotType(), addlInfo, tz,
                                                      ocmTn, ocmTt, md.getOCMSnapshotType(), targets, ocmMetrics );
        // The callback is told whether any metrics changed, which is false for an "OCheck"
        // snapshot collected with an empty list.
        return gcMgr.collectAndPersistGcMetrics( info, uploader,
            new UploadCallBack( tn, tt, addlInfo, md.getHarvesterSnapshotType(), !ocmMetrics.isEmpty(), conn ), conn );
    }

    /** Runs a statement or PL/SQL block, binding the values in order. */
    private static void execute( Connection conn, String sql, Object[] binds ) throws HarvesterException
    {
        // Values are bound from index 1 in array order, and an SQLException becomes a
        // HarvesterException naming the trimmed statement; the statement is closed either way.
        PreparedStatement st = null;
        try
        {
            st = conn.prepareStatement( sql );
            for ( int i = 0; i < binds.length; i++ )
                st.setObject( i + 1, binds[i] );
            st.execute();
        }
        catch ( SQLException e )
        {
            throw new HarvesterException( "Failed to run [" + sql.trim() + "]: " + e.getMessage(), e );
        }
        finally
        {
            JDBCUtil.close( st );
        }
    }

    /** All rows, each as the String values of its columns. */
    private static List query( Connection conn, String sql, Object[] binds ) throws HarvesterException
    {
        // Every column is read with getString, so numbers come back as text; an empty result gives
        // an empty list, while callers that take get(0) expect at least one row.
        PreparedStatement st = null;
        ResultSet rs = null;
        List rows = new ArrayList();
        try
        {
            st = conn.prepareStatement( sql );
            for ( int i = 0; i < binds.length; i++ )
                st.setObject( i + 1, binds[i] );
            rs = st.executeQuery();
            int cols = rs.getMetaData().getColumnCount();
            while ( rs.next() )
            {
                String[] row = new String[cols];
                for ( int i = 0; i < cols; i++ )
                    row[i] = rs.getString( i + 1 );
                rows.add( row );
            }
            return rows;
        }
        catch ( SQLException e )
        {
            throw new HarvesterException( "Failed to run [" + sql.trim() + "]: " + e.getMessage(), e );
        }
        finally
        {
            JDBCUtil.close( st, rs );
        }
    }

    /** A NUMBER read as text, without a fraction part ("12.0" and "12" are the same). */
    private static String number( String value )
    {
        // The value is truncated to a long: "12.0" and "12.7" both give "12", and null stays null.
        return value == null ? null : String.valueOf( (long) Double.parseDouble( value ) );
    }

    private static final Category s_log = Category.getInstance( HarvesterJobUtils.class.getName() );
}
