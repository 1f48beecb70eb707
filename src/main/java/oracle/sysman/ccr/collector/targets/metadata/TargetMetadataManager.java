package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.util.HashMap;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Reads each target type's metadata once and keeps it.
 */
public class TargetMetadataManager
{
   private static Logger s_log = Logger.getInstance(TargetMetadataManager.class);

   private static HashMap s_metadata = new HashMap();


   /**
    * The metadata of a target type, or null when the type has none or it cannot be parsed.
    */
   public static synchronized TargetMetadata getTargetMetadata(String targetType)
   {
      TargetMetadata tmd = (TargetMetadata) s_metadata.get(targetType);
      if (tmd == null)
      {
         try
         {
            tmd = new TargetMetadata(targetType);
            s_metadata.put(targetType, tmd);
         }
         catch (FileNotFoundException e)
         {
            s_log.debug("No metadata for target type " + targetType + ": " + e.getMessage());
         }
         catch (SAXException e)
         {
            s_log.error(TargetsMetadataMsgID.METADATA_PARSE_ERR, new String[] { targetType, e.getMessage() });
         }
      }
      return tmd;
   }
}
