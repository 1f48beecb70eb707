/*
 * Runs OSFetchlet and OSLineTokenFetchlet with /bin/echo to check how escapes are handled. One
 * check is how an escaped quote in the args becomes its own argument; the other is how an escaped
 * delimiter at the end of a line stays in the last value.
 */
package oracle.sysman.ccr.collector.fetchlets;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import oracle.sysman.ccr.collector.targets.TestHome;

import org.junit.Test;

/**
 * How the OS fetchlets split a command line into arguments and a line of output into values.
 */
public class OSFetchletTest
{
   /**
    * Sets the command and args properties and returns the first row of the metric.
    */
   private static ValueRow firstRow(Fetchlet fetchlet, String command, String args, Properties p) throws Exception
   {
      TestHome.get();
      p.setProperty("command", command);
      p.setProperty("args", args);
      return (ValueRow) fetchlet.getMetric(p).getValueRows().get(0);
   }

   @Test
   public void anEscapedQuoteIsAnArgumentOfItsOwn() throws Exception
   {
      // The args hold -n \" done, so echo gets the quote and "done" as separate words and prints
      // them joined by one space.
      assertEquals("\" done", firstRow(new OSFetchlet(), "/bin/echo", "-n \\\" done", new Properties()).getValue(0));
   }

   @Test
   public void anEscapedDelimiterEndingTheLineKeepsTheLastValue() throws Exception
   {
      Properties p = new Properties();
      p.setProperty("delimiter", ",");
      p.setProperty("delimiter_escape", "\\");
      // The escaped final comma belongs to the last value, which reads "b," instead of being split
      // off.
      ValueRow row = firstRow(new OSLineTokenFetchlet(), "/bin/echo", "a,b\\\\,", p);
      assertEquals("a", row.getValue(0));
      assertEquals("b,", row.getValue(1));
   }
}
