/*
 * Each test builds the sample homes under a temporary root, runs central-collection commands
 * through run(), and then reads that root's .ocm/central.properties to see which keys the commands
 * left. Keys are found by valueOf, which matches only their start and end. tearDown calls restore
 * after every test, including a failed one.
 */
package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.dsf.SampleHomes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The central-collector words, driven as the dispatcher does (central properties synced, then the
 * command), on the two homes of the shipped sample inventory.
 */
public class CentralCollectionCmdTest
{
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   private SampleHomes m_homes;
   private String m_oh;

   @Before
   public void setUp() throws Exception
   {
      m_homes = new SampleHomes(m_tmp.getRoot());
      // m_oh is this collector's home; the designation, the inventory and the cchs key are all
      // built from it.
      m_oh = m_homes.m_oh;
   }

   @After
   public void tearDown()
   {
      m_homes.restore();
   }

   @Test
   public void anyCommandRecordsThisConfigHome() throws Exception
   {
      run(new ShowCentralCollectionCmd());
      assertEquals(1, centralProps().size());
      // A single key of the form cchs*<home>*, with the value <home>/ccr, shows that the command
      // recorded this config home.
      assertEquals(m_oh + "/ccr", valueOf("cchs*" + m_oh + "*", ""));
   }

   @Test
   public void designateWritesCentralCollectorOfThisInventory() throws Exception
   {
      run(new DesignateCentralCollectorCmd());
      // The central_collector key ends with this home's oraInventory path, and its value joins the
      // home and its ccr directory with "*".
      assertEquals(m_oh + "*" + m_oh + "/ccr", valueOf("central_collector*", "*" + m_oh + "/oraInventory"));
   }

   @Test
   public void showListsOtherHomeAsItsSettingsSay() throws Exception
   {
      File db = m_homes.m_dbHome;
      run(new DesignateCentralCollectorCmd());
      String out = run(new ShowCentralCollectionCmd());
      assertTrue(out, out.contains("disconnected:\n    " + db + " - OraDb1 (configuration home: " + db + "/ccr)"));
      // Once emCCR.jar is deleted, the database home moves from the disconnected list to "no
      // collector set up".
      new File(db, "ccr/lib/emCCR.jar").delete();
      out = run(new ShowCentralCollectionCmd());
      assertTrue(out, out.contains("no collector set up:\n    " + db + " - OraDb1\n"));
   }

   @Test
   public void relinquishRemovesOnlyTheDesignation() throws Exception
   {
      run(new DesignateCentralCollectorCmd());
      run(new RelinquishCentralCollectorCmd());
      // Relinquishing drops only the central_collector key; the cchs entry from the sync stays.
      assertNull(valueOf("central_collector*", ""));
      assertNotNull(valueOf("cchs*", ""));
   }

   @Test
   public void removeFromCentralPropsRemovesThisHome() throws Exception
   {
      run(new DesignateCentralCollectorCmd());
      run(new RemoveFromCentralPropsCmd());
      assertTrue(centralProps().isEmpty());
   }

   @Test
   public void unreadableInventoryRefusesDesignation() throws Exception
   {
      // An inventory.lst with this single line makes the homes unreadable, and the refusal's
      // reason is the cause of the exception that is thrown.
      TestHome.write(new File(m_oh, "oraInventory/inventory.lst"), "OraHome1\n");
      try
      {
         run(new DesignateCentralCollectorCmd());
         fail();
      }
      catch (EstablishCentralCollectorCommandException e)
      {
         assertEquals("A central collector cannot be designated: the homes on this host cannot be read.",
                      e.getCause().getMessage());
      }
      assertNull(valueOf("central_collector*", ""));
   }

   private String run(CollectorCmd cmd) throws Exception
   {
      // This follows the dispatcher's order: the central properties are synced first, and then the
      // command runs with its output captured as a string.
      TargetHomeManager.syncCentralProperty();
      return RemoteServiceCommandsTest.output(cmd);
   }

   private Properties centralProps() throws IOException
   {
      Properties p = new Properties();
      FileInputStream in = new FileInputStream(new File(m_tmp.getRoot(), ".ocm/central.properties"));
      try
      {
         p.load(in);
      }
      finally
      {
         in.close();
      }
      return p;
   }

   /**
    * Returns the value of the first key with this start and end, or null if there is none. An
    * empty keyEnd matches any key, because endsWith("") is always true.
    */
   private String valueOf(String keyStart, String keyEnd) throws IOException
   {
      Properties p = centralProps();
      for (Iterator i = p.keySet().iterator(); i.hasNext(); )
      {
         String key = (String)i.next();
         if (key.startsWith(keyStart) && key.endsWith(keyEnd))
            return p.getProperty(key);
      }
      return null;
   }
}
