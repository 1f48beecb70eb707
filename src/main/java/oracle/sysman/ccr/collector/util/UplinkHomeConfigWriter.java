/*
 * Gives one shared writer for collector.properties under CCR_CONFIG_HOME. Persisting through it
 * rewrites the file via ConfigWriter, then drops the cached UplinkHomeConfig, so the next
 * UplinkHomeConfig.getInstance rereads every layer, including the change.
 */
package oracle.sysman.ccr.collector.util;

import java.io.File;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Writes collector.properties in the config directory of CCR_CONFIG_HOME.
 */
public class UplinkHomeConfigWriter extends ConfigWriter
{
   private static UplinkHomeConfigWriter s_instance = null;

   private UplinkHomeConfigWriter(File file)
      throws FileReadException
   {
      super(file);
   }

   public static synchronized UplinkHomeConfigWriter getInstance()
      throws FileReadException
   {
      // The writer is built and the file read only on the first call, so callers share its
      // in-memory edits until persistProperties.
      if (s_instance == null)
         s_instance = new UplinkHomeConfigWriter(new File(FileSpec.catfile(new String[] {
            String.valueOf(System.getProperty("CCR_CONFIG_HOME")), UplinkPath.CONFIG_PATH,
            UplinkHomeConfig.FILE_NAME})));
      return s_instance;
   }

   /**
    * Writes the file; UplinkHomeConfig then rereads it.
    */
   public synchronized void persistProperties()
      throws FileWriteException
   {
      super.persistProperties();
      UplinkHomeConfig.reload();
   }
}
