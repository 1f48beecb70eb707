package oracle.sysman.gcagent.addon.ocheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMExecuteFetchlet;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMResultOperations;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the shipped host checks (OS, Jython, SQL) through DiagChecker on a copy of home/. The SQL
 * check reads a table filled here in the loopback PostgreSQL that .ci/run starts.
 */
public class DiagCheckerTest
{
   private static File s_home;
   private static String s_ccrHome;
   private static boolean s_dbUp;

   @BeforeClass
   public static void setUpHome() throws Exception
   {
      s_home = TestHome.copy();
      s_ccrHome = new File(s_home, "ccr").getPath();
      // The directory that receives diagchecks.err, read at the end of the last test.
      new File(s_ccrHome, "state/previous").mkdirs();
      TestHome.use(s_home);
      // A failed connection only sets s_dbUp to false, so setup still succeeds and each test skips
      // itself through Assume.
      try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:55432/ccr", "ccr", "ccr");
           Statement s = c.createStatement())
      {
         s.execute("drop table if exists dba_users");
         s.execute("create table dba_users (username varchar(30), account_status varchar(32))");
         // SCOTT is the only EXPIRED account, the one the SQL check reports.
         s.execute("insert into dba_users values ('SCOTT', 'EXPIRED'), ('HR', 'OPEN')");
         s_dbUp = true;
      }
      catch (SQLException e)
      {
         s_dbUp = false;
      }
   }

   /**
    * The two ENVCCR entries point the checks at this home; MachineName, Port, ServiceName,
    * UserName and password form the database connection, so a wrong password makes the SQL check
    * end in an error row.
    */
   private static Properties target(String name, String password)
   {
      Properties target = new Properties();
      target.setProperty("NAME", name);
      target.setProperty("TYPE", "host");
      target.setProperty("GUID", "0123456789ABCDEF");
      target.setProperty("ENVCCR_HOME", s_ccrHome);
      target.setProperty("ENVCCR_CONFIG_HOME", s_ccrHome);
      target.setProperty("MachineName", "127.0.0.1");
      target.setProperty("Port", "55432");
      target.setProperty("ServiceName", "ccr");
      target.setProperty("UserName", "ccr");
      target.setProperty("password", password);
      return target;
   }

   private static List<String> evalChecks(String name, String password, String exclDir) throws Exception
   {
      // The exclusion directory is resolved under the home copy; excl1 is never created, and all
      // three checks run with it.
      return rows(new DiagChecker().evalChecks(s_ccrHome + "/sysman/admin/diagchecks", new File(s_home, exclDir).getPath(),
                                               "host", target(name, password), new OCMExecuteFetchlet(), new OCMResultOperations()));
   }

   private static List<String> rows(MetricResult result)
   {
      List<String> rows = new ArrayList<String>();
      for (Object row : result.getValueRows())
      {
         rows.add(((ValueRow) row).getRowString());
      }
      return rows;
   }

   @Test
   public void runsTheShippedChecks() throws Exception
   {
      Assume.assumeTrue("PostgreSQL on 127.0.0.1:55432 (started by .ci/run)", s_dbUp);
      // evalChecks returns the rows in this order, while OCHECK below returns the same rows sorted
      // by name.
      assertEquals(Arrays.asList("tmp_writable|0.0|tmp_writable|yes",
                                 "name_resolves|0.0|name_resolves|true",
                                 "expired_accounts|0.0|expired|SCOTT"),
                   evalChecks("localhost", "ccr", "excl1"));
   }

   @Test
   public void ocheckMetricReturnsTheRowsSorted() throws Exception
   {
      Assume.assumeTrue("PostgreSQL on 127.0.0.1:55432 (started by .ci/run)", s_dbUp);
      Properties target = target("localhost", "ccr");
      target.setProperty("ENVORACLE_HOME", s_home.getPath());
      // as the collection of the OCHECK metric names it
      OCheckMetric.setConfigCollectionName("host_diagchecks");
      Fetchlet ocheck = FetchletManager.getInstance().getFetchlet("OCHECK");
      assertEquals(Arrays.asList("expired_accounts|0.0|expired|SCOTT",
                                 "name_resolves|0.0|name_resolves|true",
                                 "tmp_writable|0.0|tmp_writable|yes"),
                   rows(ocheck.getMetric(target)));
   }

   @Test
   public void reportsSkippedFailedAndRefusedChecks() throws Exception
   {
      Assume.assumeTrue("PostgreSQL on 127.0.0.1:55432 (started by .ci/run)", s_dbUp);
      File excl = new File(s_home, "excl2");
      excl.mkdir();
      // The ExcludedChecks section names tmp_writable, which comes back as a skipped row with
      // status 2.0 instead of being run.
      Files.write(new File(excl, "diagexclude_host.ini").toPath(), Arrays.asList("[ExcludedChecks]", "tmp_writable"));
      // An unresolvable host name makes name_resolves false, and the wrong password turns the SQL
      // check into an error row.
      List<String> rows = evalChecks("no-such-host.invalid", "wrong", "excl2");
      assertEquals("tmp_writable|2.0|ERROR|1|skipError|DiagCheck Skipped", rows.get(0));
      assertEquals("name_resolves|0.0|name_resolves|false", rows.get(1));
      assertTrue(rows.get(2), rows.get(2).startsWith("expired_accounts|2.0|ERROR|2|"));
      // the error file of the run keeps the lines of every target
      evalChecks("other-host.invalid", "wrong", "excl2");
      // Each of the two failing runs adds one line for its target, so the file ends with two
      // lines.
      assertEquals(Arrays.asList("host no-such-host.invalid 2", "host other-host.invalid 2"),
                   Files.readAllLines(Paths.get(s_ccrHome, "state", "previous", "diagchecks.err")));
   }
}
