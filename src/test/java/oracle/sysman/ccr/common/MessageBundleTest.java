/*
 * Checks that MessageBundle formats a ResourceID with its own facility's bundle, even when asked
 * through another facility's bundle. When the bundle or the key is missing, it falls back to the
 * key followed by the arguments.
 */
package oracle.sysman.ccr.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageBundleTest
{
   private static final String FACILITY = "oracle.sysman.ccr.common.TestMessages";

   @Test
   public void fillsArgsFromTheBundleOfTheIdsFacility()
   {
      ResourceID rid = new ResourceID(FACILITY, "FILLED");
      // looked up through another facility's bundle, as CommandException does
      MessageBundle other = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
      assertEquals("Cannot open a.txt: denied",
         other.getMessage(rid, false, new String[] { "a.txt", "denied" }));
      // Without arguments the pattern comes back with its placeholders unfilled.
      assertEquals("Cannot open {0}: {1}", other.getMessage(rid, false));
   }

   @Test
   public void missingBundleOrKeyGivesTheKeyAndArgs()
   {
      MessageBundle mb = MessageBundle.getInstance("no.such.Bundle");
      assertEquals("NO_KEY x, y",
         mb.getMessage(new ResourceID("no.such.Bundle", "NO_KEY"), false, new String[] { "x", "y" }));
      // With no arguments the fallback is the bare key.
      assertEquals("GONE", mb.getMessage(new ResourceID(FACILITY, "GONE"), false));
   }
}
