/*
 * Checks how a command-line qualifier is split: the name is lower-cased and the value is
 * everything after the first equals sign.
 */
package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommandQualifierTest
{
   @Test
   public void parsesNameInLowerCaseAndValueAfterFirstEquals()
   {
      CommandQualifier q = new CommandQualifier("-Proxy=host:80=x");
      assertEquals("proxy", q.getQualifierName());
      assertEquals("host:80=x", q.getQualifierValue());
      // An empty value after the equals sign reads back as null.
      assertNull(new CommandQualifier("-silent=").getQualifierValue());
      assertFalse(CommandQualifier.isQualifier("collect"));
   }
}
