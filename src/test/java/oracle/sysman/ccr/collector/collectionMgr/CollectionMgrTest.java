/*
 * Covers two parts of collection. First it collects the test target twice and compares the upload
 * XML: a failing metric is left out, and the second run keeps only changed rows. Then it builds an
 * OCHECK result directly, round-trips the list through Java serialization and diffs the result
 * against a snapshot. The OCHECK rules have to hold even though another result was built after it.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TestHome;

import org.junit.Test;

/**
 * Rules of a collection: a metric that fails is left out while the others are written, and an
 * incremental metric uploads only the rows changed since the previous snapshot. An OCHECK result
 * keeps its own rules whatever result was built after it.
 */
public class CollectionMgrTest
{
   /**
    * Targets, metadata and collections have to be processed in this order before collecting; the
    * result is read from t1's test_config upload file, named by its GUID.
    */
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
      // Clearing the saved state means the first collection has no previous snapshot to diff
      // against.
      CollectionMgr.getInstance().clearCollectionState();

      TestHome.write(home, "test_rows.txt", "a,1\nb,2\n");
      String first = collect();
      assertTrue(first, first.contains("<KEY_COL>a</KEY_COL>") && first.contains("COLLECTOR_DIFF=\"FALSE\""));
      assertFalse(first, first.contains("TEST_FAIL_TABLE"));

      // Against the first run's rows a,1 and b,2, row a is unchanged and is dropped, b changes to
      // 3 and c is new, so only b and c are uploaded, flagged COLLECTOR_DIFF="TRUE".
      TestHome.write(home, "test_rows.txt", "a,1\nb,3\nc,4\n");
      String second = collect();
      assertFalse(second, second.contains("<KEY_COL>a</KEY_COL>"));
      assertTrue(second, second.contains("<VALUE_COL>3</VALUE_COL>") && second.contains("<KEY_COL>c</KEY_COL>"));
      assertTrue(second, second.contains("COLLECTOR_DIFF=\"TRUE\""));
   }

   /**
    * Builds a result of one row, with each value stored at its argument position.
    */
   private static MetricResult row(String... values)
   {
      MetricResult result = new MetricResult();
      ValueRow row = result.addValueRow();
      for (int i = 0; i < values.length; i++)
      {
         row.setValue(i, values[i]);
      }
      return result;
   }

   private static int rowSize(CollectionResultList list, String metric)
   {
      return ((ValueRow) list.getResult(metric).getCollectionResult().getValueRows().get(0)).getRowSize();
   }

   @Test
   public void ocheckResultKeepsItsRulesAfterAnotherResultIsBuilt() throws Exception
   {
      Target target = new Target("t1", "host", false, "t1", false, "h1", null, null, false, null, null, "1");
      target.setCollectionTimestampOverride(new Date(0));
      CollectionResultList list = new CollectionResultList(target, "mixed", "1.0");
      CollectionResult ocheck = new CollectionResult("OCHECK", true, false, null, row("chk", "1", "ok", "100", "detail"));
      CollectionResult snapshot = new CollectionResult("OCHECK", true, false, null, row("chk", "1", "ok", "100"));
      list.put("OCHECK", ocheck);
      list.put("ECM_OS", new CollectionResult("ECM_OS", true, false, null, row("a", "b", "c", "d", "e")));
      // The list's timestamp must not be the target's override of epoch 0.
      assertNotEquals(new Date(0), list.getCollectionTimestamp());

      // only the OCHECK rows are cut to four values in the snapshot
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // A serialization round trip gives the snapshot form of the list.
      new ObjectOutputStream(bytes).writeObject(list);
      CollectionResultList previous = (CollectionResultList)
         new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertEquals(4, rowSize(previous, "OCHECK"));
      assertEquals(5, rowSize(previous, "ECM_OS"));

      // and are diffed on those four values
      ocheck.diffRows(snapshot);
      assertTrue(ocheck.getCollectionResult().getValueRows().isEmpty());
   }
}
