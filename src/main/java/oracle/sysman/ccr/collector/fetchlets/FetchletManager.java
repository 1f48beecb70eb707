package oracle.sysman.ccr.collector.fetchlets;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The fetchlet registry: maps a fetchlet id (the FETCHLET_ID of a query descriptor) to the class
 * that implements it. The registry is the properties file fetchlets.properties (id=class) in the
 * metadata directory of the collector home.
 */
public class FetchletManager
{
   private static final String REGISTRY_FILE = "fetchlets.properties";

   private static FetchletManager s_instance = null;

   private Properties m_registry = new Properties();

   private FetchletManager() throws IOException
   {
      FileInputStream in = new FileInputStream(FileSpec.catfile(new String[] {
         Collector.getCCRRoot(), UplinkPath.METADATA_PATH, REGISTRY_FILE }));
      try
      {
         m_registry.load(in);
      }
      finally
      {
         in.close();
      }
   }

   /**
    * Returns the fetchlet manager, reading the registry on the first call.
    */
   public static synchronized FetchletManager getInstance() throws IOException
   {
      if (s_instance == null)
      {
         s_instance = new FetchletManager();
      }
      return s_instance;
   }

   /**
    * Whether the registry names a class for this fetchlet id.
    */
   public boolean isValidFetchlet(String fetchletId) throws FetchletException
   {
      return m_registry.getProperty(fetchletId) != null;
   }

   /**
    * Returns a new instance of the fetchlet registered under the given id.
    */
   public Fetchlet getFetchlet(String fetchletId) throws FetchletException
   {
      String className = m_registry.getProperty(fetchletId);
      if (className == null)
      {
         throw new FetchletException("No fetchlet registered for FETCHLET_ID " + fetchletId);
      }
      try
      {
         return (Fetchlet) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
      }
      catch (Exception e)
      {
         throw new FetchletException("Unable to instantiate fetchlet " + fetchletId + " (" + className + ")", e);
      }
   }
}
