package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Edits one properties file. Changes stay in memory until persistProperties rewrites the file.
 */
public class ConfigWriter
{
   private final File m_file;
   private final Properties m_props = new Properties();

   /**
    * Reads the file when it exists; a missing file starts empty.
    */
   protected ConfigWriter(File file)
      throws FileReadException
   {
      m_file = file;
      try
      {
         Config.loadFile(m_props, file.getParent(), file.getName());
      }
      catch (IOException e)
      {
         throw new FileReadException(file.getPath(), e);
      }
   }

   public synchronized void setProperty(String name, String value)
   {
      m_props.setProperty(name, value);
   }

   /**
    * @param ignoreMissing true: no error when the key is absent (the only form in use)
    */
   public synchronized void remove(String name, boolean ignoreMissing)
   {
      m_props.remove(name);
   }

   public synchronized String propertyValue(String name)
   {
      return m_props.getProperty(name);
   }

   public synchronized void persistProperties()
      throws FileWriteException
   {
      try
      {
         m_file.getParentFile().mkdirs();
         OutputStream out = new FileOutputStream(m_file);
         try
         {
            m_props.store(out, null);
         }
         finally
         {
            out.close();
         }
      }
      catch (IOException e)
      {
         throw new FileWriteException(m_file.getPath(), e);
      }
   }
}
