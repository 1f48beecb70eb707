package oracle.sysman.ccr.gcharvester.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.EndPointAddr;

import org.junit.Test;

import standin.service.ServiceStandIn;

/**
 * A host's support-site user becomes an e-mail registration only when the service knows it.
 */
public class OCMConfigureUtilTest
{
   @Test
   public void supportUserMustBeKnownToTheService() throws Exception
   {
      ServiceStandIn service = new ServiceStandIn(Files.createTempDirectory("service").toFile());
      TestHome.write(new File(service.getDataDir(), "accounts.properties"), "email.jdoe@example.com=CSI1\n");
      service.start(0);
      try
      {
         EndPoint endPoint = new EndPoint(new EndPointAddr("http://127.0.0.1:" + service.getPort()),
                                          new Properties());
         Properties known = OCMConfigureUtil.createOCMPrincipal(endPoint, "jdoe@example.com", "pw", false)
                                            .getSettings();
         assertEquals("email", known.getProperty("ccr.registration_mode"));
         assertNotNull(known.getProperty("ccr.registration_ct"));
         try
         {
            OCMConfigureUtil.createOCMPrincipal(endPoint, "nobody@example.com", "pw", false);
            fail("an unknown support user was accepted");
         }
         catch (Exception e)
         {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Authentication failed"));
         }
      }
      finally
      {
         // Stopping in finally keeps a failed assertion from leaving the server running.
         service.stop();
      }
   }
}
