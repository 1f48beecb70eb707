/*
 * Walks the class directory that holds ResourceID and loads every class whose file name matches
 * MsgID. For each of their public static ResourceID fields it checks that the key equals the field
 * name, and that the facility's properties bundle has a text for the key that MessageFormat
 * accepts. Missing texts are collected, so one failure lists them all.
 */
package oracle.sysman.ccr.common;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every ResourceID of every compiled *MsgID interface has a text, usable by MessageFormat, in
 * the properties bundle of its facility.
 */
public class MessageTextsTest
{
   @Test
   public void everyMessageIdHasATextInItsFacilityBundle() throws Exception
   {
      // The walk finds the classes only when ResourceID is loaded from a directory of class files.
      Path classes = Paths.get(ResourceID.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      List<String> names;
      try (Stream<Path> s = Files.walk(classes))
      {
         // For example, a/b/CollectorMsgID.class passes while CollectorMsgID$1.class does not,
         // because / and $ may not follow MsgID.
         names = s.map(p -> classes.relativize(p).toString())
                  .filter(n -> n.matches(".*MsgID[^/$]*\\.class"))
                  .collect(Collectors.toList());
      }
      // Properties format only, so a class-based bundle of the same name cannot satisfy the check.
      ResourceBundle.Control props = ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);
      Set<String> facilities = new HashSet<String>();
      List<ResourceID> missing = new ArrayList<ResourceID>();
      for (String n : names)
      {
         String cn = n.replace('/', '.').replace('\\', '.').replaceAll("\\.class$", "");
         for (Field f : Class.forName(cn).getFields())
         {
            if (f.getType() != ResourceID.class || !Modifier.isStatic(f.getModifiers()))
               continue;
            ResourceID rid = (ResourceID) f.get(null);
            assertEquals(cn + "." + f.getName(), f.getName(), rid.getKey());
            facilities.add(rid.getFacility());
            ResourceBundle rb = ResourceBundle.getBundle(rid.getFacility(), java.util.Locale.ROOT,
                                                         ResourceID.class.getClassLoader(), props);
            if (!rb.containsKey(rid.getKey()))
               missing.add(rid);
            else
               new MessageFormat(rb.getString(rid.getKey()));
         }
      }
      // Guards against a walk that finds almost nothing, which would let the empty missing list
      // pass trivially.
      assertTrue("message facilities found: " + facilities, facilities.size() >= 15);
      assertEquals("ResourceIDs without a text", new ArrayList<ResourceID>(), missing);
   }
}
