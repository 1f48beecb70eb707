package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.collector.targets.TestHome;

/**
 * The two homes the shipped sample inventory lists: <root>/oh, a copy of home/ whose ccr is the
 * running collector, and <root>/dbhome, a database home with a disconnected pre-DSF collector.
 * Sets the collector's system properties for them (restore() puts the old ones back);
 * central.properties goes to <root>/.ocm, for a user other than root.
 */
public class SampleHomes
{
   public final String m_oh;
   public final File m_dbHome;
   private final Properties m_savedProps = (Properties)System.getProperties().clone();

   public SampleHomes(File root) throws IOException
   {
      m_oh = new File(root, "oh").getPath();
      TestHome.copy(new File(m_oh));
      m_dbHome = new File(root, "dbhome");
      for (String dir : new String[]{"lib", "config", "state", "log"})
         new File(m_dbHome, "ccr/" + dir).mkdirs();
      new File(m_dbHome, "ccr/lib/emCCR.jar").createNewFile();
      TestHome.write(new File(m_dbHome, "ccr/config/collector.properties"), "ccr.disconnected=true\n");
      System.setProperty("user.name", "ocmtest");
      System.setProperty("user.home", root.getPath());
      System.getProperties().remove("oracle.installer.invPtrLoc");
      TestHome.use(new File(m_oh));
   }

   public void restore()
   {
      System.setProperties(m_savedProps);
   }

}
