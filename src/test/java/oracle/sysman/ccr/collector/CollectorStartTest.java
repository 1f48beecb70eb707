/*
 * Checks how the collector starts, with one test in a child JVM and one in process. The child JVM
 * runs the collect word twice on one copied home: an empty PERL5LIB and then an unaccepted licence
 * must each end the run with exit 3, and no targets.xml may appear. The in-process test hands an
 * unknown word straight to the dispatcher and expects a CommandException that lists the known
 * words.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.TestHome;

import org.junit.Test;

/**
 * The collector's start as a user runs it: the PERL5LIB and licence checks end the run with exit 3
 * before any command; an unknown word is refused with the list of commands.
 */
public class CollectorStartTest
{
   /**
    * Uses the test's own class path and passes the homes and PERL5LIB as system properties; stderr
    * is merged so the messages can be searched, and the output is read to the end before waitFor
    * so a full pipe cannot stall the child.
    */
   private static String run(File home, String perl5lib, int expectedExit) throws Exception
   {
      ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
         "-DORACLE_HOME=" + home, "-DCCR_CONFIG_HOME=" + home + "/ccr", "-DPERL5LIB=" + perl5lib,
         Collector.class.getName(), "collect");
      pb.redirectErrorStream(true);
      Process p = pb.start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // The output is the assertion message, so a wrong exit code shows what the collector
      // printed.
      assertEquals(out, expectedExit, p.waitFor());
      return out;
   }

   @Test
   public void checksStopTheRunBeforeAnyCommand() throws Exception
   {
      File home = TestHome.copy();
      assertTrue(run(home, "", 3).contains("PERL5LIB"));
      // "/tmp" is not empty, so this run gets past the PERL5LIB check and stops at the licence
      // check instead.
      String out = run(home, "/tmp", 3);
      assertTrue(out, out.contains("The License Agreement has not been accepted."));
      // This file is never created, which shows that the collect command was never reached.
      assertFalse(new File(home, "ccr/state/targets.xml").exists());
   }

   @Test
   public void unknownWordIsRefusedWithTheCommandList() throws Exception
   {
      try
      {
         CommandDispatcher.getInstance().addCommand(new String[] { "bogus" });
         fail();
      }
      catch (CommandException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("register, discover, collect, getupdates, upload"));
      }
   }
}
