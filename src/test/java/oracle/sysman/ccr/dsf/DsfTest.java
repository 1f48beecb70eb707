/*
 * Runs Dsf sessions over the homes that SampleHomes lays out in a temporary folder. With the
 * inventory, the owned homes that carry a collector are listed with their components and collector
 * settings. Without oraInst.loc, the session still works on a placeholder input source.
 */
package oracle.sysman.ccr.dsf;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DsfTest
{
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   private SampleHomes m_homes;

   @Before
   public void setUp() throws Exception
   {
      m_homes = new SampleHomes(m_tmp.getRoot());
   }

   @After
   public void tearDown()
   {
      // Puts back the system properties that SampleHomes changed for the whole JVM.
      m_homes.restore();
   }

   @Test
   public void listsOwnedInventoryHomesWithCollectorComponent() throws Exception
   {
      new File(m_tmp.getRoot(), "client").mkdir();
      // Append mode keeps the shipped entries; the added client home has no ccr directory and is
      // not among the two homes expected.
      FileWriter w = new FileWriter(new File(m_homes.m_oh, "oraInventory/inventory.lst"), true);
      w.write("OraClient1 ../../client oracle.client\n");
      w.close();
      Dsf dsf = Dsf.beginSession();
      assertEquals(m_homes.m_oh + "/oraInventory", dsf.getInputSourcesID());
      List homes = dsf.getOwnedTargetHomesWithOCMComponent();
      assertEquals(2, homes.size());
      assertEquals(m_homes.m_oh, ((DsfTargetHome)homes.get(0)).getLocation());
      DsfTargetHome db = (DsfTargetHome)homes.get(1);
      assertEquals(m_homes.m_dbHome.getPath(), db.getLocation());
      assertTrue(db.isComponentOfThisName("oracle.server"));
      OCMCollector collector = (OCMCollector)db.getCollectors().get(0);
      assertEquals(m_homes.m_dbHome + "/ccr", collector.getConfigHome());
      // dbhome's collector.properties sets ccr.disconnected=true.
      assertTrue(collector.isDisconnected());
   }

   @Test
   public void withoutInventoryThePlaceholderSourceIsUsed()
   {
      // Without oraInst.loc and with the inventory pointer property removed by SampleHomes, no
      // inventory can be found.
      new File(m_homes.m_oh, "oraInst.loc").delete();
      Dsf dsf = Dsf.beginSession();
      assertTrue(dsf.isOperational());
      assertTrue(dsf.inputSourcesIDIsPlaceholder());
      assertEquals(DsfInventoryManager.DEFAULT_OUI_INVENTORY_PLACEHOLDER, dsf.getInputSourcesID());
   }
}
