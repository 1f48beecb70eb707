package oracle.sysman.ccr.collector.targets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import oracle.sysman.ccr.collector.Collector;

/**
 * A copy of the shipped home for the tests, made once per JVM, with a second discovery script
 * (target type test_type, metadata and collection reading a data file) and a failing one.
 */
public class TestHome
{
   private static File s_home = null;

   public static synchronized File get() throws IOException
   {
      if (s_home == null)
      {
         File home = copy();
         write(home, "ccr/sysman/admin/discover/discover.lst", "HOST|host.pl|DAILY\nHOME|test.pl|DAILY\nHOME|broken.pl|DAILY\n");
         write(home, "ccr/sysman/admin/discover/ocm/test.pl",
               "print \"<Target TYPE=\\\"test_type\\\" NAME=\\\"t1\\\"><Property NAME=\\\"DATA\\\" VALUE=\\\"" + dataFile(home) + "\\\"/></Target>\\n\";\n");
         write(home, "ccr/sysman/admin/discover/ocm/broken.pl", "print STDERR \"no inventory\\n\"; exit 2;\n");
         write(home, "ccr/sysman/admin/metadata/ocm/test_type.xml",
               "<TargetMetadata META_VER=\"2.0\">\n"
               + " <Metric NAME=\"TEST_ROWS\" IS_INCREMENTAL=\"TRUE\" AGENT_MODE=\"OCM\">\n"
               + "  <TableDescriptor TABLE_NAME=\"TEST_TABLE\"><ColumnDescriptor NAME=\"K\" COLUMN_NAME=\"KEY_COL\" TYPE=\"STRING\" IS_KEY=\"TRUE\"/>"
               + "<ColumnDescriptor NAME=\"V\" COLUMN_NAME=\"VALUE_COL\" TYPE=\"STRING\"/></TableDescriptor>\n"
               + "  <QueryDescriptor FETCHLET_ID=\"OSLineToken\"><Property NAME=\"command\" SCOPE=\"GLOBAL\">/bin/cat</Property>"
               + "<Property NAME=\"args\" SCOPE=\"GLOBAL\">%DATA%</Property><Property NAME=\"delimiter\" SCOPE=\"GLOBAL\">,</Property></QueryDescriptor>\n"
               + " </Metric>\n"
               + " <Metric NAME=\"TEST_FAIL\" AGENT_MODE=\"OCM\">\n"
               + "  <TableDescriptor TABLE_NAME=\"TEST_FAIL_TABLE\"><ColumnDescriptor NAME=\"K\" COLUMN_NAME=\"KEY_COL\" TYPE=\"STRING\"/></TableDescriptor>\n"
               + "  <QueryDescriptor FETCHLET_ID=\"OS\"><Property NAME=\"command\" SCOPE=\"GLOBAL\">/bin/false</Property></QueryDescriptor>\n"
               + " </Metric>\n"
               + "</TargetMetadata>\n");
         write(home, "ccr/sysman/admin/metadata/ocm/collections/test_type.xml",
               "<Collections><Collection NAME=\"test_config\" AGENT_MODE=\"OCM\"><Metric NAME=\"TEST_FAIL\"/><Metric NAME=\"TEST_ROWS\"/></Collection></Collections>\n");
         s_home = home;

         use(home);
         System.setProperty("PERL5LIB", home.getPath());
      }
      return s_home;
   }

   /** Makes the home ORACLE_HOME, and its ccr directory CCR_HOME and CCR_CONFIG_HOME. */
   public static void use(File home)
   {
      System.setProperty("ORACLE_HOME", home.getPath());
      System.setProperty("CCR_HOME", new File(home, "ccr").getPath());
      System.setProperty("CCR_CONFIG_HOME", new File(home, "ccr").getPath());
   }

   /** A new copy of the shipped home in a temporary directory. */
   public static File copy() throws IOException
   {
      return copy(Files.createTempDirectory("ccrhome").toFile());
   }

   /** A copy of the shipped home in the given directory. */
   public static File copy(File home) throws IOException
   {
      Path from = Paths.get("home");
      try (Stream<Path> paths = Files.walk(from))
      {
         for (Iterator i = paths.iterator(); i.hasNext();)
         {
            Path p = (Path) i.next();
            Path to = home.toPath().resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
               Files.createDirectories(to);
            else
               Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
         }
      }
      return home;
   }

   /** The data file read by metric TEST_ROWS of target t1. */
   public static File dataFile(File home)
   {
      return new File(home, "test_rows.txt");
   }

   /** A file under the config home the collector runs with. */
   public static File stateFile(String path)
   {
      return new File(Collector.getCCRConfigHome(), path);
   }

   public static void write(File home, String path, String text) throws IOException
   {
      write(new File(home, path), text);
   }

   public static void write(File file, String text) throws IOException
   {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes("UTF-8"));
   }
}
