/*
 * Writes two diagchecks cases into a JUnit temporary folder and runs DiagParser.parseDiagMetadata
 * on each. The badgroup case holds a valid metadata file whose group files are broken, and the
 * test reads the outcome back through DiagParser's static members rather than a returned value.
 * The badmeta case holds a metadata file that is itself broken and must end in a
 * DiagParserException.
 */
package oracle.sysman.gcagent.addon.ocheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Check files that do not parse or fit their schema: a bad group file gives no checks, a bad
 * metadata file an error.
 */
public class DiagParserTest
{
   @Rule
   public TemporaryFolder m_tmp = new TemporaryFolder();

   @Test
   public void reportsMalformedCheckFiles() throws Exception
   {
      // the schemas of the shipped home
      System.setProperty("ORACLE_HOME", new File("home").getAbsolutePath());
      File root = m_tmp.newFolder("diagchecks");
      File badGroup = new File(root, "badgroup");
      badGroup.mkdir();
      Files.write(new File(badGroup, "DiagMetadata.xml").toPath(), Arrays.asList(
         "<DiagMetadata VERSION=\"2.0\"><DiagGroup NAME=\"g\" FILENAME=\"g.xml\"/><DiagGroup NAME=\"g\" FILENAME=\"x.xml\"/>"
         + "<DiagGroup NAME=\"h\" FILENAME=\"h.xml\"/></DiagMetadata>"));
      // not well-formed, and a check without its QueryDescriptor
      Files.write(new File(badGroup, "g.xml").toPath(), Arrays.asList("<DiagnosticChecks><DiagnosticCheck NAME=\"c\">"));
      Files.write(new File(badGroup, "h.xml").toPath(), Arrays.asList(
         "<DiagnosticChecks><DiagnosticCheck NAME=\"d\"><KeyList><Key>k</Key></KeyList></DiagnosticCheck></DiagnosticChecks>"));
      // The same root is passed twice, and the third argument names the subdirectory written just
      // above.
      DiagParser.parseDiagMetadata(root.getPath(), root.getPath(), "badgroup");
      assertEquals("2.0", DiagParser.s_version);
      // The metadata lists three DiagGroup entries, two of them named g, and only two groups are
      // expected back.
      assertEquals(2, DiagParser.getDiagGroups().size());
      // Both broken group files end as empty check lists rather than exceptions, whichever order
      // the two groups come back in.
      assertTrue(DiagParser.getDiagChecks((DiagGroup) DiagParser.getDiagGroups().get(0)).isEmpty());
      assertTrue(DiagParser.getDiagChecks((DiagGroup) DiagParser.getDiagGroups().get(1)).isEmpty());

      File badMeta = new File(root, "badmeta");
      badMeta.mkdir();
      // The root element is left open and has no VERSION attribute, so this file can only fail to
      // parse.
      Files.write(new File(badMeta, "DiagMetadata.xml").toPath(), Arrays.asList("<DiagMetadata><DiagGroup>"));
      try
      {
         DiagParser.parseDiagMetadata(root.getPath(), root.getPath(), "badmeta");
         fail("malformed DiagMetadata.xml parsed");
      }
      catch (DiagParserException e)
      {
         // The exception's own message is passed to assertTrue, so a failure shows what the
         // message said when it lacks the subdirectory name.
         assertTrue(e.getMessage(), e.getMessage().contains("badmeta"));
      }
   }
}
