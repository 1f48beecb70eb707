/*
 * Points CCR_CONFIG_HOME at a new temporary directory and runs AUTOMATIC_UPDATE off, which must
 * write ccr.autoupdate=false into config/collector.properties there. Repeating the command in
 * lower case with "OFF" is refused as already set, so both the word and the value are matched
 * without case. A value other than on or off is refused with the arguments message. The property
 * is cleared in finally so later tests use the default config home.
 */
package oracle.sysman.ccr.collector.cli;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.CommandException;

import org.junit.Test;

/**
 * AUTOMATIC_UPDATE on|off writes ccr.autoupdate into the config home's collector.properties.
 */
public class UpdatePropertyCmdTest
{
   @Test
   public void offIsWrittenOnceThenRefusedAsAlreadySet() throws Exception
   {
      File home = Files.createTempDirectory("cch").toFile();
      System.setProperty("CCR_CONFIG_HOME", home.getPath());
      try
      {
         new UpdatePropertyCmd().executeCommand(new String[] { "AUTOMATIC_UPDATE", "off" });
         Properties props = new Properties();
         FileInputStream in = new FileInputStream(new File(home, "config/collector.properties"));
         props.load(in);
         in.close();
         assertEquals("false", props.getProperty("ccr.autoupdate"));
         try
         {
            // The lower-case word and upper-case value still match the stored setting, so the
            // command is refused rather than writing the file again.
            new UpdatePropertyCmd().executeCommand(new String[] { "automatic_update", "OFF" });
            fail();
         }
         catch (CommandException e)
         {
            assertEquals("AUTOMATIC_UPDATE is already set to OFF.", e.getMessage());
         }
         try
         {
            new UpdatePropertyCmd().executeCommand(new String[] { "AUTOMATIC_UPDATE", "maybe" });
            fail();
         }
         catch (CommandException e)
         {
            assertEquals("Invalid value or number of arguments for the command.", e.getMessage());
         }
      }
      finally
      {
         System.clearProperty("CCR_CONFIG_HOME");
      }
   }
}
