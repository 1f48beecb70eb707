/*
 * Drives the diagnostic upload, status and clear commands against a local service process, which
 * is started on a free port for each test. The config home is shared by the class and wiped before
 * each test. Each test then registers anonymously, gives the service one account and one SR, and
 * builds a 200000-byte package. Qualifiers go straight into Collector's static qualifier map by
 * reflection, so each command reads them as if they came from the command line. Failures are
 * turned into exit codes with DiagnosticCmd.getDiagExitCode, and tearDown empties the map so no
 * qualifier leaks into later tests.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.UploadState;
import oracle.sysman.ccr.collector.security.SecurityMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.service.ServiceStandIn;

import static oracle.sysman.ccr.collector.cmd.RemoteServiceCommandsTest.connectedHome;
import static oracle.sysman.ccr.collector.cmd.RemoteServiceCommandsTest.deleteTree;
import static oracle.sysman.ccr.collector.cmd.RemoteServiceCommandsTest.output;
import static oracle.sysman.ccr.collector.cmd.RemoteServiceCommandsTest.setSystemConfig;
import static oracle.sysman.ccr.collector.targets.TestHome.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * upload -diagnostic, its restart, status and clear, against the service's stand-in.
 */
public class DiagnosticUploadCommandsTest
{
   /**
    * One home for the whole class, because Collector holds on to the first homes it is given.
    */
   @ClassRule
   public static TemporaryFolder s_home = new TemporaryFolder();
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   /**
    * Config home as resolved by connectedHome, which may be a home set up by an earlier test
    * class.
    */
   private static File s_ccr;
   private ServiceStandIn m_service;
   private File m_data;
   private File m_pkg;

   @BeforeClass
   public static void setUpHome()
   {
      s_ccr = connectedHome(s_home.getRoot());
   }

   @Before
   public void setUp() throws Exception
   {
      // Wiping the home and the cached key makes every test start unregistered, with no saved
      // upload state.
      deleteTree(s_ccr);
      SecurityMgr.getInstance().setAuthenticationKey(null);
      new File(s_ccr, "config/default").mkdirs();
      File dtd = new File(Collector.getCCRRoot(), "ccr/sysman/admin/dtd/DiagnosticUpload.dtd");
      dtd.getParentFile().mkdirs();
      // The path is relative to the working directory, so the tests must run from the directory
      // that holds home/.
      Files.copy(new File("home/ccr/sysman/admin/dtd/DiagnosticUpload.dtd").toPath(), dtd.toPath(),
                 StandardCopyOption.REPLACE_EXISTING);
      m_data = m_tmp.newFolder("service");
      // The service's data ties CSI1 to user jdoe, and SR 3-123 to CSI1 with password secret, so
      // credentials("secret") is accepted and credentials("wrong") is not.
      write(new File(m_data, "accounts.properties"), "csi.CSI1=jdoe\n");
      write(new File(m_data, "diagnostic.properties"), "sr.3-123=CSI1\npassword.jdoe=secret\n");
      m_service = new ServiceStandIn(m_data);
      // Port 0 lets the system pick a free port, which setSystemConfig reads back through getPort
      // to build the endpoint.
      m_service.start(0);
      setSystemConfig(s_ccr, m_service, "ccr.registration_mode=anon\n");
      new RegisterCmd(true).processRequest();

      // a package of a few pieces
      m_pkg = m_tmp.newFile("pkg.zip");
      ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(m_pkg));
      // Level 0 stores the random trace without compression, so the package stays larger than the
      // 65536 bytes recorded as sent in the restart test and needs more than one piece.
      zip.setLevel(0);
      zip.putNextEntry(new ZipEntry("incident.trc"));
      byte[] trace = new byte[200000];
      // A fixed seed gives the same package bytes on every run.
      new Random(7).nextBytes(trace);
      zip.write(trace);
      zip.close();
   }

   @After
   public void tearDown() throws Exception
   {
      // Emptying the static map keeps this test's qualifiers out of the next test.
      qualifiers(new String[0]);
      m_service.stop();
   }

   @Test
   public void uploadSendsThePackageWholeOnceOnly() throws Exception
   {
      // The credentials file has to be gone after a successful upload, as checked below.
      File crd = credentials("secret");
      qualifiers(new String[] { "-diagnostic=(SR=3-123,FILE=" + m_pkg + ")", "-nointeractive" });
      assertTrue(run(new DiagUploadCmd()).endsWith(CommandException.s_msgBundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS,
                                                                                          false)));
      assertArrayEquals(Files.readAllBytes(m_pkg.toPath()), Files.readAllBytes(received().toPath()));
      assertFalse(crd.exists());

      credentials("secret");
      // A second upload of the same SR and file, after it has completed, has to fail with
      // diagnostic exit code 64.
      assertEquals(64, exitCode(new DiagUploadCmd()));
   }

   @Test
   public void restartGoesOnFromTheSavedProgress() throws Exception
   {
      // An upload cut after its first piece: the service holds a little more than the state says.
      byte[] bytes = Files.readAllBytes(m_pkg.toPath());
      new File(m_data, "diagnostic/3-123").mkdirs();
      // The service already holds 70000 bytes while the saved state records 65536, so the restart
      // has to go on from the state's offset and still end with the exact package.
      Files.write(new File(m_data, "diagnostic/3-123/pkg.zip.part").toPath(), Arrays.copyOf(bytes, 70000));
      UploadState state = new UploadState("3-123", "pkg.zip", bytes.length, sha256(bytes));
      state.update("FAILED", 65536);

      qualifiers(new String[] { "-diagnostic=(SR=3-123,FILE=" + m_pkg + ")", "-restart" });
      run(new DiagUploadCmd());
      assertArrayEquals(bytes, Files.readAllBytes(received().toPath()));
      UploadState saved = new UploadState(new File(UploadState.getStateFilePath("3-123", "pkg.zip")));
      assertEquals("COMPLETED", saved.getState());
      assertEquals(1, saved.getRestartCount());

      // Restarting a request that has completed has to fail with exit code 54.
      assertEquals(54, exitCode(new DiagUploadCmd()));
   }

   @Test
   public void statusListsTheStatesAndClearRemovesTheCompletedOnes() throws Exception
   {
      // A second request, never completed, for another file of the same SR; its size and digest
      // are not checked here.
      UploadState pending = new UploadState("3-123", "other.zip", 10, "00");
      pending.update("FAILED", 0);
      credentials("secret");
      qualifiers(new String[] { "-diagnostic=(SR=3-123,FILE=" + m_pkg + ")", "-nointeractive" });
      run(new DiagUploadCmd());

      qualifiers(new String[0]);
      String status = run(new DiagStatusCmd());
      // (?s) lets .* cross line ends, so the regex checks that the FAILED line comes before the
      // COMPLETED line, with spaces between the SR, file and state.
      assertTrue(status, status.matches("(?s).*3-123 +other.zip +FAILED.*3-123 +pkg.zip +COMPLETED.*"));

      // -completed removes only the completed request's state file, and leaves the failed one.
      qualifiers(new String[] { "-completed" });
      run(new DiagClearCmd());
      assertFalse(new File(UploadState.getStateFilePath("3-123", "pkg.zip")).exists());
      assertTrue(new File(UploadState.getStateFilePath("3-123", "other.zip")).exists());

      // Naming the SR and file clears that request too, after which status prints only the
      // no-request message.
      qualifiers(new String[] { "-diagnostic=(SR=3-123,FILE=other.zip)" });
      run(new DiagClearCmd());
      qualifiers(new String[0]);
      assertEquals(CommandException.s_msgBundle.getMessage(CollectorCmdMsgID.NO_UPLOAD_REQ, false),
                   run(new DiagStatusCmd()).trim());
   }

   @Test
   public void statusReadsBackAPackageNameWithMarkupCharacters() throws Exception
   {
      // The state file has to carry the ampersand and angle brackets of the name back unchanged.
      new UploadState("3-123", "R&D <1>.zip", 10, "00").update("FAILED", 0);
      String status = run(new DiagStatusCmd());
      assertTrue(status, status.matches("(?s).*3-123 +R&D <1>.zip +FAILED.*"));
   }

   @Test
   public void refusedRequestsGiveTheirDiagnosticExitCodes() throws Exception
   {
      // Each refusal has its own code: an SR that is not of the SR form gives 51, the same request
      // without -nointeractive gives 55, a missing credentials file gives 74 and a wrong password
      // gives 73.
      qualifiers(new String[] { "-diagnostic=(SR=abc,FILE=" + m_pkg + ")", "-nointeractive" });
      assertEquals(51, exitCode(new DiagUploadCmd()));
      qualifiers(new String[] { "-diagnostic=(SR=3-123,FILE=" + m_pkg + ")", "-verbose" });
      assertEquals(55, exitCode(new DiagUploadCmd()));

      qualifiers(new String[] { "-diagnostic=(SR=3-123,FILE=" + m_pkg + ")", "-nointeractive" });
      assertEquals(74, exitCode(new DiagUploadCmd()));
      credentials("wrong");
      assertEquals(73, exitCode(new DiagUploadCmd()));
      // None of the refused runs may leave a file at the service.
      assertFalse(received().exists());

      // a request left unfinished is not replaced without -force
      new UploadState("3-123", "pkg.zip", 1, "00").update("FAILED", 0);
      credentials("secret");
      assertEquals(65, exitCode(new DiagUploadCmd()));
   }

   /**
    * Where the service keeps a completed upload for SR 3-123.
    */
   private File received()
   {
      return new File(m_data, "diagnostic/3-123/pkg.zip");
   }

   /**
    * Runs the command and returns what it printed.
    */
   private static String run(CollectorCmd cmd) throws Exception
   {
      return output(cmd).trim();
   }

   /**
    * The code Collector.main exits with when the command fails under -diagnostic.
    */
   private static int exitCode(CollectorCmd cmd) throws Exception
   {
      // fail throws an AssertionError, which the Exception catch does not take, so the final
      // return only satisfies the compiler.
      try
      {
         cmd.processRequest();
         fail(cmd + " did not fail");
      }
      catch (Exception e)
      {
         return DiagnosticCmd.getDiagExitCode(e);
      }
      return 0;
   }

   /**
    * The command line qualifiers, as Collector.main keeps them.
    */
   private static void qualifiers(String[] args) throws Exception
   {
      // The map is keyed by getQualifierName, so names are stored lower-cased, and a later
      // duplicate replaces an earlier one.
      Field f = Collector.class.getDeclaredField("s_hashQualifiers");
      f.setAccessible(true);
      HashMap map = (HashMap) f.get(null);
      map.clear();
      for (int i = 0; i < args.length; i++)
      {
         CommandQualifier q = new CommandQualifier(args[i]);
         map.put(q.getQualifierName(), q);
      }
   }

   /**
    * Writes the SR's credentials file, each value hex-coded after XOR with the seed.
    */
   private static File credentials(String password) throws IOException
   {
      // The file goes where the command looks for the credentials of SR 3-123.
      File crd = new File(DiagnosticCmd.getCRDFilePath("3-123"));
      crd.getParentFile().mkdirs();
      write(crd, "METALINK_USER=" + encode("jdoe", "s33d") + "\nMETALINK_PSWD=" + encode(password, "s33d") +
                 "\nCRYPT_SEED=s33d\n");
      return crd;
   }

   /**
    * Each character is XORed with the seed character at the same index modulo the seed length and
    * written as two upper-case hex digits; for example 'j' (0x6A) with 's' (0x73) gives "19".
    */
   private static String encode(String value, String seed)
   {
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < value.length(); i++)
         hex.append(String.format("%02X", value.charAt(i) ^ seed.charAt(i % seed.length())));
      return hex.toString();
   }

   /**
    * Lower-case hex, as HexFormat.of() formats by default.
    */
   private static String sha256(byte[] bytes) throws Exception
   {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
   }
}
