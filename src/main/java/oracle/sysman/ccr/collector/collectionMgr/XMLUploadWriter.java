/*
 * Turns a CollectionResultList into a UTF-8 upload document in one pass. write() picks the OCHECK
 * or agent header depending on whether an OCHECK metric is present, then writes the target
 * mapping. It then walks the metric names in sorted order: plain metrics go straight out through
 * writeRowset and writeColumn, while CMDB results are only gathered. The gathered instances are
 * merged by type and written after every rowset. The stream opened by the constructor is closed at
 * the end of write(), so one writer produces one file, and setCollectorDiff must be called before
 * write() to reach the header.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.CmdbInstanceDataParser;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instance;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instances;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.SAXException;

/**
 * Writes one collection result list as an upload XML file: the UPLOAD header, the row that maps
 * the target, then one ROWSET per metric (CMDB tables as instance rows) and the UPLOAD end.
 */
public class XMLUploadWriter implements UploadTags
{
   /**
    * The presence of this metric name switches the header and every rowset to the OCHECK formats.
    */
   private static final String OCHECK_METRIC = "OCHECK";

   private Writer m_out;
   private CollectionResultList m_results;
   /**
    * These three flags are written into the header as upper-case TRUE or FALSE.
    */
   private boolean m_oracleHosts = false;
   private boolean m_multiplex = false;
   private boolean m_collectorDiff = false;

   public XMLUploadWriter(String fileName, CollectionResultList results) throws FileNotFoundException, IOException
   {
      // The encoding is fixed to UTF-8 whatever the platform default is, and the file is created
      // or truncated as soon as the writer is built.
      m_out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
      m_results = results;
   }

   /**
    * @param oracleHosts true when the target type's metrics are collected across hosts
    * @param multiplex true when the upload carries several targets
    */
   public XMLUploadWriter(String fileName, CollectionResultList results, boolean oracleHosts, boolean multiplex) throws FileNotFoundException, IOException
   {
      this(fileName, results);
      m_oracleHosts = oracleHosts;
      m_multiplex = multiplex;
   }

   /**
    * The OMS protocol version: the mid-tier version of the collector home.
    */
   public static String getProtocolVersion()
   {
      return CCRMetadataVer.getMetadataVer();
   }

   /**
    * All output passes through this method, so a subclass that overrides it redirects the whole
    * document.
    */
   protected void write(String raw) throws IOException
   {
      m_out.write(raw);
   }

   /**
    * Writes the whole upload and closes the file.
    */
   public void write() throws IOException, SAXException
   {
      try
      {
         Target target = m_results.getTargetInstance();
         String version = getProtocolVersion();
         String timestamp = m_results.getCollectionTSwTZ();
         boolean isOCheck = m_results.containsKey(OCHECK_METRIC);

         // Joins up to three optional header attributes. An absent one adds an empty string, so
         // with no GC mode, no multiplexing and no lifecycle status the slot stays empty.
         String optional = (UplinkPath.isGCMode() ? IS_GC_FORMAT.format(new Object[] { "TRUE" }) : "")
            + (m_multiplex ? MULTIPLEXED_TRUE_ATTR : "")
            + (target.getLifecycleStatus() != null
               ? TARGET_PROPS.format(new Object[] { target.getLifecycleStatus(), target.getDisplayName() }) : "");
         // Falls back to the local host name when the target names no host.
         String host = target.getTargetHost() != null ? target.getTargetHost() : Hostname.getHostname();
         if (isOCheck)
         {
            write(OCHECK_UPLOAD_FORMAT.format(new Object[] { version, host, timestamp, target.getGUID(),
               m_results.getCollectionName(), value(OCheckMetric.getMetadataVersion()), Boolean.toString(m_collectorDiff).toUpperCase(),
               Collector.getGridAgentOnTarget(), optional }));
         }
         else
         {
            write(AGENT_UPLOAD_FORMAT.format(new Object[] { version, host, timestamp, target.getGUID(),
               m_results.getCollectionName(), Boolean.toString(m_collectorDiff).toUpperCase(), Collector.getGridAgentOnTarget(),
               Boolean.toString(m_oracleHosts).toUpperCase(), optional }));
         }
         writeTargetMapping(target, version, host);

         // Sorting gives a stable rowset order that does not depend on the map's iteration order.
         String[] metricNames = (String[]) m_results.keySet().toArray(new String[m_results.size()]);
         Arrays.sort(metricNames);
         ArrayList cmdbTypes = new ArrayList();
         for (int i = 0; i < metricNames.length; i++)
         {
            CollectionResult result = m_results.getResult(metricNames[i]);
            if (result.isCmdbFormat())
            {
               addCmdbInstances(result, cmdbTypes);
            }
            else
            {
               writeRowset(result, version, isOCheck, target.getGUID(), timestamp);
            }
         }
         // Each row's type list is passed to Instances.mergeInstanceTypes, and every resulting
         // Instances is written as one block: type start, each instance's upload XML, type end.
         ArrayList types = Instances.mergeInstanceTypes(cmdbTypes);
         for (int i = 0; i < types.size(); i++)
         {
            Instances instances = (Instances) types.get(i);
            write(instances.getInstanceTypeStart());
            for (int j = 0; j < instances.getInstances().size(); j++)
            {
               write(((Instance) instances.getInstances().get(j)).generateUploadXml());
            }
            write(instances.getInstanceTypeEnd());
         }
         // This is reached only when nothing threw. On failure the finally block still closes the
         // file, which leaves a partial document.
         write(END_UPLOAD);
      }
      finally
      {
         m_out.close();
      }
   }

   /**
    * Marks the upload as holding, for its incremental metrics, only the rows changed since the
    * previous snapshot.
    */
   void setCollectorDiff(boolean collectorDiff)
   {
      m_collectorDiff = collectorDiff;
   }

   private void writeTargetMapping(Target target, String version, String host) throws IOException
   {
      // Falls back to the JVM default time zone ID when the target has none.
      String tz = target.getTimeZone() != null ? target.getTimeZone() : java.util.TimeZone.getDefault().getID();
      String row = LIVELINK_TARGET_ROW_FORMAT.format(new Object[] { target.getGUID(), "", host, target.getTargetName(),
         target.getTargetType(), value(target.getTargetHome()), tz, "" });
      // The config home and unique ID fragments are added only when set; otherwise they are empty
      // strings.
      String cfgHome = target.getConfigHome() != null ? LIVELINK_ORACLE_CFGHOME_FORMAT.format(new Object[] { target.getConfigHome() }) : "";
      String uniqueId = target.getUniqueId() != null ? LIVELINK_UNIQUE_ID_FORMAT.format(new Object[] { target.getUniqueId() }) : "";
      write(LIVELINK_MAPPING_FORMAT.format(new Object[] { version, "MGMT_TARGETS", row, cfgHome, uniqueId }));
   }

   private void writeRowset(CollectionResult result, String version, boolean isOCheck, String guid, String timestamp) throws IOException
   {
      TableDescriptor table = result.getMetricTableDescriptor();
      // A null metadata version becomes an empty string, and the incremental flag is written as
      // upper-case TRUE or FALSE.
      Object[] header = { version, table.getTableName(), value(m_results.getMetadataVersion()),
         Boolean.toString(result.isIncrementalMetric()).toUpperCase() };
      write(isOCheck ? OCHECK_BEGIN_ROWSET_FORMAT.format(header) : BEGIN_ROWSET_FORMAT.format(header));

      MetricResult metricResult = result.getCollectionResult();
      // A null MetricResult or null row vector still yields a rowset: its begin and end tags with
      // no rows between them.
      Vector rows = metricResult == null ? null : metricResult.getValueRows();
      Vector columns = table.getColDescs();
      for (int r = 0; rows != null && r < rows.size(); r++)
      {
         ValueRow row = (ValueRow) rows.get(r);
         if (row == null)
         {
            continue;
         }
         write(BEGIN_ROW);
         if (isOCheck)
         {
            // OCHECK rows start with the target GUID and collection timestamp columns, ahead of
            // the descriptor's columns.
            writeColumn(OCHECK_TARGETGUID, guid);
            writeColumn(OCHECK_COLLECTIONTS, timestamp);
         }
         for (int c = 0; columns != null && c < columns.size(); c++)
         {
            ColumnDescriptor column = (ColumnDescriptor) columns.get(c);
            // Index c selects both the descriptor and the row value, so row values must follow
            // descriptor order. A disabled or transient column is left out of the output but still
            // uses up its index.
            if (column.isEnabled() && !column.isTransient())
            {
               writeColumn(column.getColumnName(), row.getValue(c));
            }
         }
         write(END_ROW);
      }
      write(END_ROWSET);
   }

   private void writeColumn(String name, String value) throws IOException
   {
      // A null or empty value is written as a no-value element for the column.
      if (value == null || value.length() == 0)
      {
         write(ROW_NOVALUE_FORMAT.format(new Object[] { name }));
         return;
      }
      // Characters that cannot appear in CDATA are filtered out first. The remaining value is then
      // checked for special characters to choose between the CDATA and plain formats.
      if (XMLOps.hasInvalidCDATA(value))
      {
         value = XMLOps.filterInvalidCDATA(value);
      }
      write((XMLOps.hasSpecialChars(value) ? ROW_CDATA_FORMAT : ROW_FORMAT).format(new Object[] { name, value }));
   }

   /**
    * A CMDB table holds in each row's first value an instance data document; its instances are
    * gathered by type.
    */
   private void addCmdbInstances(CollectionResult result, ArrayList cmdbTypes) throws IOException, SAXException
   {
      MetricResult metricResult = result.getCollectionResult();
      Vector rows = metricResult == null ? null : metricResult.getValueRows();
      for (int r = 0; rows != null && r < rows.size(); r++)
      {
         // Only the first value of each row is read, and null rows or values are skipped. A parse
         // failure throws SAXException out of write(), and write() still closes the file.
         String xml = rows.get(r) == null ? null : ((ValueRow) rows.get(r)).getValue(0);
         if (xml != null)
         {
            CmdbInstanceDataParser parser = new CmdbInstanceDataParser(xml, m_results.getMetadataVersion());
            parser.parseInstanceData();
            cmdbTypes.add(parser.getInstanceTypes());
         }
      }
   }

   /**
    * Turns null into an empty string so that the formats never print "null".
    */
   private static String value(String s)
   {
      return s == null ? "" : s;
   }
}
