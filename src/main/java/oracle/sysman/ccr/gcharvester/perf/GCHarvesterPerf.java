/*
 * Records timing and count measures for one harvesting run on the calling thread, then writes them
 * to mgmt_ocm_upl_props in one batch. init gives the thread a fresh map with a PerfData for each
 * name in perfList and a full-collection flag. startPerf and endPerf turn a measure into elapsed
 * whole seconds, and incrementPerf adds to a count. commit writes every measure through PERF_SQL
 * and then clears the thread's map, so init must run again before later calls record anything. On
 * a thread without a map, or for a name not in perfList, the recording calls do nothing.
 */
package oracle.sysman.ccr.gcharvester.perf;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class GCHarvesterPerf
{
    public static final String PERF_ALL = "perf_all";
    public static final String PERF_METADATA = "perf_metadata";
    public static final String PERF_REGN = "perf_regn";
    public static final String PERF_STAGE = "perf_stage";
    public static final String PERF_COLL_UPLOAD = "perf_coll_upl";

    public static final String PERF_TARGET_CNT = "perf_tg_total";
    public static final String PERF_TARGET_IGNORE = "perf_tg_ignore";
    public static final String PERF_TARGET_SUCCESS = "perf_tg_suc";


    private static final String IS_FULL = "is_full";
    private static final String UNITS_COUNT = "count";
    private static final String UNITS_TIME = "seconds";

    /**
     * Fixes which measures init creates and the order in which commit writes them; any other name
     * passed to the recording methods finds no PerfData and is ignored.
     */
    private static final String[] perfList = new String[] {
        PERF_ALL,
        PERF_METADATA,
        PERF_REGN,
        PERF_STAGE,
        PERF_COLL_UPLOAD,
        PERF_TARGET_CNT,
        PERF_TARGET_IGNORE,
        PERF_TARGET_SUCCESS,
    };

    /**
     * Per-thread raw HashMap from measure name to PerfData, plus the IS_FULL entry holding the
     * string "true" or "false"; each thread keeps its own, so parallel runs do not share values.
     */
    private static ThreadLocal perfThreadLocal = new ThreadLocal();

    private static final Category sLog = Category.getInstance(GCHarvesterPerf.class.getName());

    public static void init()
    {
        HashMap perfMap = new HashMap();
        for(int i = 0; i < perfList.length; i++)
        {
            addPerfData(perfList[i], perfMap);
        }

        // The flag starts false, so commit writes no name.full rows unless setFullCollection ran
        // after init.
        perfMap.put(IS_FULL, "false");
        perfThreadLocal.set(perfMap);
    }

    public static void setFullCollection()
    {
        HashMap perfMap = (HashMap) perfThreadLocal.get();
        if(perfMap != null)
        {
            perfMap.put(IS_FULL, "true");
        }
    }

    public static void startPerf(String name)
    {
        HashMap perfMap = (HashMap) perfThreadLocal.get();
        if(perfMap != null)
        {
            PerfData perfData = (PerfData) perfMap.get(name);
            if(perfData != null)
            {
                // Only the start is stamped; calling startPerf again before endPerf restarts the
                // interval.
                perfData.startTime = System.currentTimeMillis();
            }
        }
    }

    public static void endPerf(String name)
    {
        HashMap perfMap = (HashMap) perfThreadLocal.get();
        if(perfMap != null)
        {
            PerfData perfData = (PerfData) perfMap.get(name);
            if(perfData != null)
            {
                perfData.endTime = System.currentTimeMillis();
                // Integer division drops the fraction, e.g. start 1000 and end 3999 give 2999 /
                // 1000 = 2 seconds. This overwrites value, replacing any count added earlier for
                // the same name.
                perfData.value = (perfData.endTime - perfData.startTime) / 1000;
                perfData.units = UNITS_TIME;
            }
        }
    }

    public static void incrementPerf(String name, long value)
    {
        HashMap perfMap = (HashMap) perfThreadLocal.get();
        if(perfMap != null)
        {
            PerfData perfData = (PerfData) perfMap.get(name);
            if(perfData != null)
            {
                // Adds onto the running total, so repeated calls accumulate, e.g. 3 then 4 gives
                // 7.
                perfData.value = perfData.value + value;
                perfData.units = UNITS_COUNT;
            }
        }
    }

    public static void commit(Connection conn)
    {
        // With no map (init never called, or commit already ran) nothing is written and the
        // connection is untouched.
        HashMap perfMap = (HashMap) perfThreadLocal.get();
        if(perfMap != null)
        {
            boolean isFull = false;
            String isFullStr = (String) perfMap.get(IS_FULL);
            if(isFullStr != null && isFullStr.equalsIgnoreCase("true"))
            {
                isFull = true;
            }
            try
            {
                // Each measure runs its own PL/SQL call on the same connection, and a single
                // commit follows the loop.
                for(int i = 0; i < perfList.length; i++)
                {
                    PerfData perfData = (PerfData) perfMap.get(perfList[i]);
                    if(perfData != null)
                    {
                        addDatatoRepo(conn, perfData.perfName, perfData.units, perfData.value, isFull);
                    }
                }
                conn.commit();
            }
            catch (Throwable ex) 
            {
                // A failure in any measure is logged at debug level only and rolled back; the
                // exception is not rethrown to the caller.
                sLog.debug("GCHarvesterPerf: Error in logging the perf data: ", ex);
                JDBCUtil.forceTransactionRollback(conn);
            }
            finally
            {
                // The map is cleared whether the write succeeded or not, so a second commit is a
                // no-op.
                perfThreadLocal.set(null);
            }
        }
    }

    private static void addPerfData(String name, HashMap perfMap)
    {
        PerfData data = new PerfData(name);
        perfMap.put(name, data);
    }

    /**
     * Mutable holder for one measure; a measure never touched is written as value 0 with units
     * count.
     */
    private static class PerfData
    {
        String perfName;
        String units = UNITS_COUNT;
        long startTime = 0;
        long endTime = 0;
        long value = 0;

        PerfData(String name)
        {
            this.perfName = name;
        }

    }

    // Keeps the last four values of a measure as name.1 .. name.4, stores the
    // new one under the plain name and, for full collections, under name.full.
    private final static String PERF_SQL = "declare\n" +
    "  l_name VARCHAR2(100) := ?;\n" +
    "  l_value NUMBER := ?;\n" +
    "  l_full NUMBER := ?;\n" +
    "  l_units VARCHAR2(100) := ?;\n" +
    "begin\n" +
    "  delete from mgmt_ocm_upl_props where name = l_name || '.4';\n" +
    "  update mgmt_ocm_upl_props set name = l_name || '.4' where name =  l_name || '.3';\n" +
    "  update mgmt_ocm_upl_props set name = l_name || '.3' where name = l_name || '.2' ;\n" +
    "  update mgmt_ocm_upl_props set name = l_name || '.2' where name = l_name || '.1' ;\n" +
    "  update mgmt_ocm_upl_props set name = l_name || '.1' where name = l_name ;\n" +
    "  insert into mgmt_ocm_upl_props (name, num_value, ts_value, str_value)\n" +
    "  values(l_name, l_value, systimestamp, l_units);\n" +
    "  if(l_full = 1)\n" +
    "  then\n" +
    "     MERGE INTO mgmt_ocm_upl_props p\n" +
    "       USING dual\n" +
    "       ON ( name = l_name || '.full' )\n" +
    "     WHEN MATCHED THEN UPDATE SET p.num_value = l_value, p.ts_value = systimestamp, p.str_value = l_units\n" +
    "     WHEN NOT MATCHED THEN INSERT (name, num_value, ts_value, str_value)\n" +
    "          VALUES (l_name || '.full', l_value, systimestamp, l_units);\n" +
    "  end if;\n" +
    "end;\n";

    private static void addDatatoRepo(Connection conn, String perfName, String units, long value, boolean isFull) throws SQLException
    {
        // The PL/SQL block tests l_full = 1, so the boolean is passed as 1 or 0.
        int full = 0;
        if(isFull)
        {
            full = 1;
        }

        CallableStatement callableStatement = null;
        try
        {
            // A new statement per measure, closed in finally even when execute throws; the
            // SQLException then reaches commit's catch.
            callableStatement = conn.prepareCall(PERF_SQL);
            
            // Bind order must match the declare block: name, value, full flag, units.
            callableStatement.setString(1, perfName);
            callableStatement.setLong(2, value);
            callableStatement.setInt(3, full);
            callableStatement.setString(4, units);
            callableStatement.execute();
        }
        finally
        {
            JDBCUtil.close(callableStatement);
        }
    }
}
