package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectCommandException;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.targets.metadata.QueryDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.SAXException;

/**
 * Runs the collections of the enabled targets and keeps their results:
 * <ul>
 * <li>&lt;config home&gt;/state/upload/&lt;GUID&gt;-&lt;collection&gt;.xml: the upload file;</li>
 * <li>&lt;config home&gt;/state/upload/&lt;GUID&gt;-&lt;collection&gt;.ser: the complete result list;</li>
 * <li>&lt;config home&gt;/state/previous/&lt;GUID&gt;-&lt;collection&gt;.ser: the complete result list,
 * against which the incremental metrics of the next collection are diffed;</li>
 * <li>&lt;config home&gt;/state/review/&lt;GUID&gt;-&lt;collection&gt;.xml: in disconnected mode, a copy to
 * view in a browser;</li>
 * <li>&lt;config home&gt;/state/upload/external/&lt;n&gt;/&lt;GUID&gt;-&lt;collection&gt;.ser: results of the
 * harvesters, waiting for their upload.</li>
 * </ul>
 */
public class CollectionMgr
{
   private static Logger s_log = Logger.getInstance(CollectionMgr.class);

   private static final String REVIEW_PATH = "review";
   private static final String GC_UPLOAD_DIR = "external";
   private static final String SERIALIZED_EXTENSION = ".ser";
   private static final String INPROCESS_EXTENSION = ".inprocess";
   private static final String OCHECK_METRIC = "OCHECK";

   private static CollectionMgr s_instance = null;

   /** The (target, collection) pairs to collect, as Object[2]. */
   private Vector m_collections = new Vector();

   public static synchronized CollectionMgr getInstance()
   {
      if (s_instance == null)
      {
         s_instance = new CollectionMgr();
      }
      return s_instance;
   }

   private CollectionMgr()
   {
   }

   private static File getDir(String path)
   {
      return new File(FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), path }));
   }

   private static File getReviewDir()
   {
      return new File(getDir(UplinkPath.STATE_PATH), REVIEW_PATH);
   }

   /**
    * Deletes the files (not the directories, nor hidden files) of a directory whose name ends
    * with the suffix (any file when null); a missing directory is left alone.
    */
   private static void deleteFiles(File dir, String suffix)
   {
      File[] files = dir.listFiles();
      for (int i = 0; files != null && i < files.length; i++)
      {
         if (files[i].isFile() && !files[i].isHidden() && (suffix == null || files[i].getName().endsWith(suffix)))
         {
            files[i].delete();
         }
      }
   }

   private static void deleteTree(File dir)
   {
      File[] files = dir.listFiles();
      for (int i = 0; files != null && i < files.length; i++)
      {
         deleteTree(files[i]);
      }
      dir.delete();
   }

   /** Deletes the files waiting for upload. */
   public void clearCollectionUpload()
   {
      deleteFiles(getDir(UplinkPath.STATE_UPLOAD_PATH), null);
   }

   /** Deletes the review copies of the last disconnected collection. */
   public void clearCollectionReviewFiles()
   {
      deleteFiles(getReviewDir(), null);
   }

   /** Deletes the previous snapshots, so the next collection is a complete one. */
   public void clearCollectionState()
   {
      deleteFiles(getDir(UplinkPath.STATE_PREVIOUS_PATH), SERIALIZED_EXTENSION);
   }

   /** Deletes the harvesters' results waiting for upload. */
   public void clearGCCollectionUpload()
   {
      deleteTree(new File(getDir(UplinkPath.STATE_UPLOAD_PATH), GC_UPLOAD_DIR));
   }

   /**
    * Finds the collections of each enabled target that apply to this collector.
    */
   public void processCollections() throws CommandException
   {
      m_collections.clear();
      TargetManager tm = TargetManager.getInstance();
      for (Iterator i = tm.getTargets(true).iterator(); i.hasNext();)
      {
         Target target = (Target) i.next();
         if (tm.getTargetMetadata(target.getTargetType()) == null)
         {
            s_log.debug("No metadata for target " + target + "; it is not collected");
            continue;
         }
         CollectionList collections;
         try
         {
            collections = new CollectionList(target.getTargetType());
         }
         catch (Exception e)
         {
            throw new CollectCommandException("Unable to read the collections of target type " + target.getTargetType(), e);
         }
         for (int c = 0; c < collections.size(); c++)
         {
            Collection collection = (Collection) collections.get(c);
            if (collection.isApplicableForOcm())
            {
               m_collections.add(new Object[] { target, collection });
            }
         }
      }
   }

   /**
    * Collects every collection found by processCollections and writes its files. A metric that
    * fails is logged and left out.
    */
   public void collectConfigMetricData() throws CommandException
   {
      File uploadDir = getDir(UplinkPath.STATE_UPLOAD_PATH);
      uploadDir.mkdirs();
      if (Collector.isDisconnected())
      {
         getReviewDir().mkdirs();
      }
      for (Iterator i = m_collections.iterator(); i.hasNext();)
      {
         Object[] pair = (Object[]) i.next();
         Target target = (Target) pair[0];
         TargetMetadata tmd = TargetManager.getInstance().getTargetMetadata(target.getTargetType());
         CollectionResultList crl = collect(target, (Collection) pair[1], tmd);
         // A collection none of whose metrics could be collected is not uploaded
         if (crl.isEmpty())
         {
            continue;
         }
         String baseName = crl.getObjectBaseFilename();
         try
         {
            crl.deflate(uploadDir.getPath(), false);
            boolean diff = diffWithPreviousSnapshot(crl);

            XMLUploadWriter writer = new XMLUploadWriter(new File(uploadDir, baseName + ".xml").getPath(), crl,
                                                         tmd.targetTypeCrossesHosts(), false);
            writer.setCollectorDiff(diff);
            writer.write();
            if (Collector.isDisconnected())
            {
               writer = new XMLReviewWriter(new File(getReviewDir(), baseName + ".xml").getPath(), crl,
                                            tmd.targetTypeCrossesHosts(), false);
               writer.setCollectorDiff(diff);
               writer.write();
            }
         }
         catch (IOException e)
         {
            throw new CollectCommandException("Unable to write the collection " + baseName, e);
         }
         catch (SAXException e)
         {
            throw new CollectCommandException("Unable to write the collection " + baseName, e);
         }
      }
   }

   /**
    * Runs the metrics of one collection for one target.
    */
   private CollectionResultList collect(Target target, Collection collection, TargetMetadata tmd) throws CommandException
   {
      String collectionName = collection.getCollectionName();
      CollectionResultList crl = new CollectionResultList(target, collectionName, tmd.getMetadataVersion());
      Vector metricNames = collection.getMetrics();
      for (int i = 0; i < metricNames.size(); i++)
      {
         String name = (String) metricNames.get(i);
         Metric metric;
         if (OCHECK_METRIC.equals(name))
         {
            metric = OCheckMetric.getOCheckMetric();
            OCheckMetric.setConfigCollectionName(collectionName);
         }
         else
         {
            metric = tmd.getMetric(name, target);
         }
         if (metric == null)
         {
            s_log.debug("Metric " + name + " is not defined for target " + target);
            continue;
         }
         try
         {
            if (!MetricCollectionLimiterMgr.getInstance().isMetricCollectionAllowed(target.getTargetType(), name))
            {
               continue;
            }
            QueryDescriptor qd = metric.getQueryDescriptor(target);
            if (qd == null)
            {
               s_log.debug("Metric " + name + " has no query descriptor valid for target " + target);
               continue;
            }
            s_log.info(CollectionMgrMsgID.PROCESSING_METRIC, new String[] { name });
            crl.put(name, new CollectionResult(name, metric.isIncremental(), metric.getTblDesc().isCmdbConfigurationItem(),
                                               metric.getTblDesc(), qd.collect(target)));
         }
         catch (FetchletException e)
         {
            String msg = e.getMessage() + (e.getCause() != null ? " (" + e.getCause().getMessage() + ")" : "");
            s_log.warn(CollectionMgrMsgID.METRIC_COLLECTION_ERR, new String[] { name, target.toString(), msg });
         }
         catch (CCRException e)
         {
            throw new CollectCommandException("Unable to collect metric " + name + " of target " + target, e);
         }
      }
      return crl;
   }

   /**
    * Keeps the complete result list as the previous snapshot of its target and collection, after
    * removing from its incremental metrics the rows the former previous snapshot already held.
    *
    * @return true when a previous snapshot was there to diff against
    */
   private boolean diffWithPreviousSnapshot(CollectionResultList crl) throws IOException
   {
      File previousDir = getDir(UplinkPath.STATE_PREVIOUS_PATH);
      File previousFile = new File(previousDir, CollectionResultList.getSerializedObjectFilename(crl.getTargetInstance(), crl.getCollectionName()));
      CollectionResultList previous = null;
      if (previousFile.exists())
      {
         try
         {
            previous = CollectionResultList.inflate(previousFile.getPath());
         }
         catch (Exception e)
         {
            s_log.warn(CollectionMgrMsgID.COLLECTION_INFLATION_ERR, e);
         }
      }
      previousDir.mkdirs();
      crl.deflate(previousDir.getPath(), false);

      if (previous == null)
      {
         return false;
      }
      for (Iterator i = crl.keySet().iterator(); i.hasNext();)
      {
         CollectionResult result = crl.getResult((String) i.next());
         CollectionResult previousResult = previous.getResult(result.getMetricCollectionName());
         if (result.isIncrementalMetric() && previousResult != null)
         {
            result.diffRows(previousResult);
         }
      }
      return true;
   }

   /**
    * The file of a harvested result list waiting for upload (without the in-process extension).
    */
   private static File getGCUploadFile(Target target, String collectionName)
   {
      String[] path = { getDir(UplinkPath.STATE_UPLOAD_PATH).getPath(), GC_UPLOAD_DIR,
         CollectionResultList.getObjectBaseSubDir(target.getGUID()),
         CollectionResultList.getSerializedObjectFilename(target, collectionName) };
      return new File(FileSpec.catfile(path));
   }

   /**
    * The harvested result lists waiting for upload.
    */
   public List getGCUploadFiles()
   {
      List files = new ArrayList();
      File[] dirs = new File(getDir(UplinkPath.STATE_UPLOAD_PATH), GC_UPLOAD_DIR).listFiles();
      for (int i = 0; dirs != null && i < dirs.length; i++)
      {
         File[] results = dirs[i].listFiles();
         for (int j = 0; results != null && j < results.length; j++)
         {
            if (results[j].getName().endsWith(SERIALIZED_EXTENSION))
            {
               files.add(results[j]);
            }
         }
      }
      return files;
   }

   /**
    * Whether the last harvested result of this target and collection has left the upload area, so
    * a new one may be collected.
    */
   public static boolean isGCUploaded(Target target, String collectionName)
   {
      File file = getGCUploadFile(target, collectionName);
      return !file.exists() && !new File(file.getPath() + INPROCESS_EXTENSION).exists();
   }

   /**
    * Stores a harvested result list for upload: written as an in-process file, then renamed.
    * (Each list is written whole, batched or not.)
    */
   public void persistCollectionForGCUpload(CollectionResultList crl, boolean batchedClear) throws IOException
   {
      File file = getGCUploadFile(crl.getTargetInstance(), crl.getCollectionName());
      file.getParentFile().mkdirs();
      crl.deflate(getDir(UplinkPath.STATE_UPLOAD_PATH).getPath(), true);
      if (!new File(file.getPath() + INPROCESS_EXTENSION).renameTo(file))
      {
         throw new IOException("Unable to rename " + file + INPROCESS_EXTENSION);
      }
   }

   /**
    * Diffs the incremental metrics of a harvested result list against its previous snapshot and
    * stores it for upload.
    */
   public void diffAndPersistCollectionForGCUpload(CollectionResultList crl) throws CollectCommandException
   {
      try
      {
         diffWithPreviousSnapshot(crl);
         persistCollectionForGCUpload(crl, false);
      }
      catch (IOException e)
      {
         throw new CollectCommandException("Unable to store the collection " + crl.getObjectBaseFilename(), e);
      }
   }
}
