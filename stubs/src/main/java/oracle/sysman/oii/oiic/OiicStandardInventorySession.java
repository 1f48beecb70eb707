// Stand-in for the installer's inventory session (oracle.sysman.oii.oiic), which oracle.sysman.ccr.dsf reaches by
// reflection. It reads a plain inventory: the pointer file named by the system property
// oracle.installer.invPtrLoc (else /etc/oraInst.loc) holds inventory_loc=<dir>, and
// <dir>/inventory.lst lists one home per line. Relative paths are taken from the directory of the
// file that holds them.
package oracle.sysman.oii.oiic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.sysman.oii.oiii.OiiiAreaInventory;
import oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiTargetAreaControl;

public class OiicStandardInventorySession
{
   public static final String INVENTORY_FILE = "inventory.lst";

   private OiiiTargetAreaControl m_areaControl;

   public OiicStandardInventorySession(String client, String version)
   {
   }

   /**
    * Reads the inventory. Throws OiiiInventoryDoesNotExistException when there is no pointer
    * file or no inventory where it points.
    */
   public void initSession(int mode)
      throws OiiiInventoryDoesNotExistException, IOException
   {
      String ptr = System.getProperty("oracle.installer.invPtrLoc");
      File ptrFile = new File((ptr == null || ptr.equals("")) ? "/etc/oraInst.loc" : ptr);
      if (!ptrFile.isFile())
         throw new OiiiInventoryDoesNotExistException("No inventory pointer file " + ptrFile);

      Properties ptrProps = new Properties();
      FileInputStream in = new FileInputStream(ptrFile);
      try
      {
         ptrProps.load(in);
      }
      finally
      {
         in.close();
      }
      String loc = ptrProps.getProperty("inventory_loc");
      if (loc == null)
         throw new OiiiInventoryDoesNotExistException("No inventory_loc in " + ptrFile);
      File invDir = resolve(ptrFile.getAbsoluteFile().getParentFile(), loc.trim());
      File invFile = new File(invDir, INVENTORY_FILE);
      if (!invFile.isFile())
         throw new OiiiInventoryDoesNotExistException("No inventory at " + invDir);

      // <name> <location> <top-level components> [<other components>], components comma-separated
      List homes = new ArrayList();
      BufferedReader reader = new BufferedReader(new FileReader(invFile));
      try
      {
         String line;
         while ((line = reader.readLine()) != null)
         {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
               continue;
            String[] f = line.split("\\s+");
            if (f.length < 3)
               throw new IOException("Bad inventory line in " + invFile + ": " + line);
            List topLevel = Arrays.asList(f[2].split(","));
            List comps = new ArrayList(topLevel);
            if (f.length > 3)
               comps.addAll(Arrays.asList(f[3].split(",")));
            homes.add(new OiiiOracleHomeInfo(homes.size() + 1, f[0],
                                             resolve(invDir, f[1]).getPath(), topLevel, comps));
         }
      }
      finally
      {
         reader.close();
      }
      m_areaControl = new OiiiTargetAreaControl(invDir.getPath(), new OiiiAreaInventory(homes));
   }

   public void endSession()
   {
      m_areaControl = null;
   }

   public OiiiTargetAreaControl getInstallAreaControl()
   {
      return m_areaControl;
   }

   private static File resolve(File dir, String path)
   {
      File f = new File(path);
      if (!f.isAbsolute())
         f = new File(dir, path);
      return f.toPath().normalize().toFile();
   }
}
