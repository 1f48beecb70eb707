/*
 * Gives one shared writer for ccr.properties under CCR_CONFIG_HOME. Persisting through it rewrites
 * the file via ConfigWriter, then clears the cached UplinkSystemConfig, so its next getInstance
 * rereads every layer.
 */
package oracle.sysman.ccr.collector.util;

import java.io.File;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Writes ccr.properties in the config directory of CCR_CONFIG_HOME.
 */
public class UplinkSystemConfigWriter extends ConfigWriter
{
   private static UplinkSystemConfigWriter s_instance = null;

   private UplinkSystemConfigWriter(File file)
      throws FileReadException
   {
      super(file);
   }

   public static synchronized UplinkSystemConfigWriter getInstance()
      throws FileReadException
   {
      if (s_instance == null)
         s_instance = new UplinkSystemConfigWriter(new File(FileSpec.catfile(new String[] {
            String.valueOf(System.getProperty("CCR_CONFIG_HOME")), UplinkPath.CONFIG_PATH,
            UplinkSystemConfig.FILE_NAME})));
      return s_instance;
   }

   /**
    * Writes the file; UplinkSystemConfig then rereads it.
    */
   public synchronized void persistProperties()
      throws FileWriteException
   {
      super.persistProperties();
      // Runs only after a successful write; if the store fails, the FileWriteException skips this
      // call and the cached settings stay as they were.
      UplinkSystemConfig.reload();
   }
}
