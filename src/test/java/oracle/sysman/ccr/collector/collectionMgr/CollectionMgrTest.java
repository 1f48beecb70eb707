package oracle.sysman.ccr.collector.collectionMgr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TestHome;

import org.junit.Test;

/**
 * Rules of a collection: a metric that fails is left out while the others are written, and an
 * incremental metric uploads only the rows changed since the previous snapshot.
 */
public class CollectionMgrTest
{
   private String collect() throws Exception
   {
      TargetManager tm = TargetManager.getInstance();
      CollectionMgr cm = CollectionMgr.getInstance();
      tm.processTargets();
      tm.processTargetMetadata();
      cm.processCollections();
      cm.collectConfigMetricData();
      File xml = TestHome.stateFile("state/upload/" + tm.getTargetByNameType("t1", "test_type").getGUID() + "-test_config.xml");
      return new String(Files.readAllBytes(xml.toPath()), "UTF-8");
   }

   @Test
   public void failedMetricIsLeftOutAndIncrementalRowsAreDiffed() throws Exception
   {
      File home = TestHome.get();
      TestHome.write(TestHome.stateFile(""), "state/targets.xml", "<Targets><Target TYPE=\"test_type\" NAME=\"t1\">"
                     + "<Property NAME=\"DATA\" VALUE=\"" + TestHome.dataFile(home) + "\"/></Target></Targets>");
      CollectionMgr.getInstance().clearCollectionState();

      TestHome.write(home, "test_rows.txt", "a,1\nb,2\n");
      String first = collect();
      assertTrue(first, first.contains("<KEY_COL>a</KEY_COL>") && first.contains("COLLECTOR_DIFF=\"FALSE\""));
      assertFalse(first, first.contains("TEST_FAIL_TABLE"));

      TestHome.write(home, "test_rows.txt", "a,1\nb,3\nc,4\n");
      String second = collect();
      assertFalse(second, second.contains("<KEY_COL>a</KEY_COL>"));
      assertTrue(second, second.contains("<VALUE_COL>3</VALUE_COL>") && second.contains("<KEY_COL>c</KEY_COL>"));
      assertTrue(second, second.contains("COLLECTOR_DIFF=\"TRUE\""));
   }
}
