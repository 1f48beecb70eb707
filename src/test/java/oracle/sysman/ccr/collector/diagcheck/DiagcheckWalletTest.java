package oracle.sysman.ccr.collector.diagcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Constructor;

import oracle.sysman.ccr.collector.Collector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The credential wallet: a secret stored by one collector run is read back by a later run, which
 * opens the wallet with the key kept in collector.properties.
 */
public class DiagcheckWalletTest
{
   @ClassRule
   public static TemporaryFolder s_tmp = new TemporaryFolder();

   @Test
   public void laterRunReadsStoredCredential() throws Exception
   {
      // Collector keeps the config home it was first asked for.
      System.setProperty("CCR_CONFIG_HOME", s_tmp.getRoot().getPath());
      new File(Collector.getCCRConfigHome(), "config").mkdirs();
      Constructor<DiagcheckWallet> newRun = DiagcheckWallet.class.getDeclaredConstructor();
      newRun.setAccessible(true);

      assertNull(newRun.newInstance().getProperty("oracle_database", "orcl", "password"));
      assertEquals(0, newRun.newInstance().setProperty("oracle_database", "orcl", "password", "s3cret".toCharArray()));
      assertEquals("s3cret", newRun.newInstance().getProperty("oracle_database", "orcl", "password"));
   }
}
