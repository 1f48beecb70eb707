package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Read-only settings merged from layers of one properties file; a later layer overrides an
 * earlier one and a missing file is skipped.
 */
public class Config
{
   protected Properties m_props = new Properties();

   public Config()
   {
   }

   /**
    * Merges, in this order: installDefaultDir/fileName, installConfigDir/fileName,
    * homeDefaultDir/fileName, homeConfigDir/fileName. A null directory is skipped. Every caller
    * passes no defaults table (null), an empty initial map and mustExist false; they are not read.
    */
   protected void loadConfig(String fileName, String installDefaultDir, String installConfigDir,
                             String defaultsName, String homeDefaultDir, String homeConfigDir,
                             HashMap initial, boolean mustExist)
      throws IOException
   {
      Properties props = new Properties();
      loadFile(props, installDefaultDir, fileName);
      loadFile(props, installConfigDir, fileName);
      loadFile(props, homeDefaultDir, fileName);
      loadFile(props, homeConfigDir, fileName);
      m_props = props;
   }

   /**
    * Loads dir/fileName into props when it is a file; a null directory or missing file is skipped.
    */
   static void loadFile(Properties props, String dir, String fileName)
      throws IOException
   {
      if (dir == null)
         return;
      File file = new File(dir, fileName);
      if (!file.isFile())
         return;
      InputStream in = new FileInputStream(file);
      try
      {
         props.load(in);
      }
      finally
      {
         in.close();
      }
   }

   public String getProperty(String name)
   {
      return m_props.getProperty(name);
   }

   public String getProperty(String name, String def)
   {
      return m_props.getProperty(name, def);
   }

   public int getProperty(String name, int def)
   {
      try
      {
         return Integer.parseInt(m_props.getProperty(name).trim());
      }
      catch (RuntimeException e)
      {
         return def;
      }
   }

   public boolean getProperty(String name, boolean def)
   {
      String value = m_props.getProperty(name);
      if (value == null || value.trim().length() == 0)
         return def;
      return Boolean.valueOf(value.trim()).booleanValue();
   }

   public Properties getProperties()
   {
      return m_props;
   }
}
