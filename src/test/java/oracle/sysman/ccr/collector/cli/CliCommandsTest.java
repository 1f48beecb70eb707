/*
 * Drives the target and diagnostic-check CLI commands on one home that all tests share. setUpHome
 * runs once: it copies the home, replaces discovery with a single perl script, and discovers the
 * two targets. Before each test, setUp deletes targets_custom.xml and diagchecks.err, so test
 * order does not matter, and sends System.out to m_out for the assertions. The interactive tests
 * put their answers on System.in with type(). disabled() re-reads the targets, so the count comes
 * from what the command wrote. tearDown restores both streams.
 */
package oracle.sysman.ccr.collector.cli;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CLI commands on a copy of the shipped home whose discovery finds a host h1 and a listener L1
 * in /u01/db.
 */
public class CliCommandsTest
{
   private static File s_ccr;
   private final PrintStream m_stdout = System.out;
   private final InputStream m_stdin = System.in;
   /**
    * JUnit makes a new instance for each test, so this buffer holds only what one test printed.
    */
   private ByteArrayOutputStream m_out = new ByteArrayOutputStream();

   @BeforeClass
   public static void setUpHome() throws Exception
   {
      File home = TestHome.copy();
      s_ccr = new File(home, "ccr");
      TestHome.write(s_ccr, "sysman/admin/discover/discover.lst", "HOST|two.pl|DAILY\n");
      // The script prints two Target elements: host h1, and listener L1 with home /u01/db. The
      // quotes are escaped once for Java and once for the perl string.
      TestHome.write(s_ccr, "sysman/admin/discover/ocm/two.pl", "print \"<Target TYPE=\\\"host\\\" NAME=\\\"h1\\\"/>\\n"
         + "<Target TYPE=\\\"oracle_listener\\\" NAME=\\\"L1\\\" ORACLE_HOME=\\\"/u01/db\\\"/>\\n\";\n");
      TestHome.use(home);
      System.setProperty("PERL5LIB", home.getPath());
      TargetManager.getInstance().discover();
   }


   @Before
   public void setUp()
   {
      // Without these deletes, a target disabled or an error recorded by an earlier test would
      // change the counts in a later one.
      new File(s_ccr, "config/targets_custom.xml").delete();
      new File(s_ccr, "state/previous/diagchecks.err").delete();
      System.setOut(new PrintStream(m_out, true));
   }

   @After
   public void tearDown()
   {
      System.setOut(m_stdout);
      System.setIn(m_stdin);
   }

   private static void type(String input)
   {
      System.setIn(new ByteArrayInputStream(input.getBytes()));
   }

   private static Vector disabled() throws Exception
   {
      // processTargets reloads from disk. getTargets(false) is then taken as the disabled targets;
      // in the first test, getTargets(true) holds the one target still enabled.
      TargetManager.getInstance().processTargets();
      return TargetManager.getInstance().getTargets(false);
   }

   @Test
   public void disableByNameThenTheNextReadSkipsIt() throws Exception
   {
      new DisableTargetCmd().executeCommand(new String[] { "disable_target", "h1:host" });
      String custom = new String(Files.readAllBytes(new File(s_ccr, "config/targets_custom.xml").toPath()));
      assertTrue(custom, custom.contains("NAME=\"h1\"") && custom.contains("DISABLED=\"TRUE\""));
      Vector off = disabled();
      assertEquals(1, off.size());
      assertEquals("h1", ((Target) off.get(0)).getTargetName());
      // Two targets were discovered, so disabling h1 leaves exactly one enabled.
      assertEquals(1, TargetManager.getInstance().getTargets(true).size());

      // the server's disable action names the target with its home
      new DisableTargetCmd().executeCommand(new String[] { "", "/u01/db:L1:oracle_listener" });
      assertEquals(2, disabled().size());
   }

   @Test
   public void enableTakesTheListedNumberFromStandardInput() throws Exception
   {
      new DisableTargetCmd().executeCommand(new String[] { "disable_target", "h1:host" });
      // "0" selects the first entry; the check for "0    Host" shows that the listing counts from
      // 0.
      type("0\n");
      EnableTargetCmd cmd = new EnableTargetCmd();
      cmd.executeCommand(new String[] { "enable_target" });
      assertTrue(m_out.toString(), m_out.toString().contains("0    Host"));
      assertTrue(disabled().isEmpty());
      // feedbackNeeded is true after a real enable and false, below, when there was nothing to
      // enable.
      assertTrue(cmd.feedbackNeeded());

      // nothing left to enable: a notice, and no success message
      cmd = new EnableTargetCmd();
      cmd.executeCommand(new String[] { "enable_target" });
      assertTrue(m_out.toString().contains("There are no targets for enable_target."));
      assertFalse(cmd.feedbackNeeded());
   }

   @Test
   public void outOfRangeIsRefusedAndAnEmptyLineAbortsWithNothingChanged() throws Exception
   {
      // With the two targets numbered 0 and 1, "2" is refused. The blank line that follows ends
      // the prompt with InterruptException, and no targets_custom.xml is written.
      type("2\n\n");
      try
      {
         new DisableTargetCmd().executeCommand(new String[] { "disable_target" });
         fail();
      }
      catch (InterruptException e)
      {
      }
      assertTrue(m_out.toString(), m_out.toString().contains("Target number 2 is out of range."));
      assertFalse(new File(s_ccr, "config/targets_custom.xml").exists());
   }

   @Test
   public void aNamedTargetMustExistAndBeTheOnlyOne() throws Exception
   {
      // Each argument set is checked against msgs at the same index: an unknown target, a name
      // without its type, and two targets at once.
      String[][] args = { { "disable_target", "nosuch:host" }, { "disable_target", "h1" },
                          { "disable_target", "h1:host", "L1:oracle_listener" } };
      String[] msgs = { "No such target.", "Invalid target. Give the target as name:type.",
                        "Only one target can be given." };
      for (int i = 0; i < args.length; i++)
      {
         try
         {
            new DisableTargetCmd().executeCommand(args[i]);
            fail(msgs[i]);
         }
         catch (TargetCmdException e)
         {
            assertEquals(msgs[i], e.getMessage());
         }
      }
      // All three refusals together must leave nothing disabled.
      assertTrue(disabled().isEmpty());
   }

   @Test
   public void diagchecksReportsTheMissingProperties() throws Exception
   {
      new ConfigDiagcheckCmd().executeCommand(new String[] { "diagchecks", "true" });
      // Passing "true" lists, for each target, the properties it still lacks; the host h1 has none
      // of the five set.
      assertTrue(m_out.toString(), m_out.toString().contains("[host, h1]: MachineName, Port, ServiceName, UserName, password"));
   }

   @Test
   public void statusShowsTheErrorsOfTheLastChecksOrDisabled() throws Exception
   {
      // Each line gives a target type, a target name and an error code. The assertion expects
      // codes 0 and 2 for h1 to show as "Missing properties" and "Authentication failure", with
      // the status "Needs configuration".
      TestHome.write(s_ccr, "state/previous/diagchecks.err", "host h1 0\nhost h1 2\n");
      new StatusDiagchecksCmd().executeCommand(new String[] { "status_diagchecks" });
      assertTrue(m_out.toString(), m_out.toString().contains("Needs configuration")
         && m_out.toString().contains("[host, h1]: Missing properties, Authentication failure"));

      UplinkHomeConfigWriter.getInstance().setProperty("diagcheck.disable", "true");
      try
      {
         new StatusDiagchecksCmd().executeCommand(new String[] { "status_diagchecks" });
      }
      finally
      {
         // Removed in finally so that the other tests on the shared home never see the checks as
         // disabled.
         UplinkHomeConfigWriter.getInstance().remove("diagcheck.disable", true);
      }
      assertTrue(m_out.toString(), m_out.toString().contains("Diagnostic checks status:        Disabled"));
   }
}
