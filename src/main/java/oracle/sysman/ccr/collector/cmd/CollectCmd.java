package oracle.sysman.ccr.collector.cmd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class is responsible for processing "collect" command.
 *
 */

public class CollectCmd extends CollectorCmd
{
   static Logger s_log = Logger.getInstance(CollectCmd.class);
   static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

   private static final String DEFAULT_DISCONNECTED_CONFIG_JAR = "ocmconfig.jar";
   public static final String  COMMAND = "collect";

   public static final String ANNOTATION_QUALIFIER = "annotation";
   public static final String PATH_QUALIFIER       = "jarfile";

   public CollectCmd()
   {;}

   public CollectCmd(boolean bExplicit)
   {
      super(bExplicit);
   }

   /**
    * Process collect command.
    */
   public int processRequest() throws CommandException
   {
      try
      {
         preProcessRequest();
      }
      catch (AuthenticationFailure e)
      {
         // Wrapped so an authentication failure reaches callers as a CommandException.
         throw new CollectCommandException("Unable to perform a configuration collection.", e);
      }

      // Get singleton instances of target manager & collection manager
      TargetManager tm = TargetManager.getInstance();
      CollectionMgr cm = CollectionMgr.getInstance();

      // Cleanup the previous collect & upload.
      cm.clearCollectionUpload();

      // Cleanup review files from a previous disconnected collect
      cm.clearCollectionReviewFiles();

      String jarPath = null;
      File jarFile = null;

      // If this is a disconnected collection, need to clear out the target jar files
      // and validate the jar we will use to generate the configuration file (if
      // requested)
      if (Collector.isDisconnected())
      {
         // Clear the previous collection state
         cm.clearCollectionState();

         // If the jarfile qualifier was passed, use it when generating the configuration
         if (Collector.qualifierSpecified(PATH_QUALIFIER))
         {
            jarPath = Collector.getQualifier(PATH_QUALIFIER).getQualifierValue();

            // The jarfile qualifier was given without a value.
            if (jarPath == null)
            {
               throw new CollectCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.FILE_NOT_SPECIFIED, false));
            }
            else
            {
               // Get a reference to the jar file
               jarFile = new File(jarPath);
            }
         }
         else
         {
            // A jarfile was not specified, so we use the default jar in the
            // state upload directory.
            String strStateUploadDir = FileSpec.catfile(new String[]{Collector.getCCRConfigHome(),
                                                                      UplinkPath.STATE_UPLOAD_PATH});
            // Default target is <config home>/<STATE_UPLOAD_PATH>/ocmconfig.jar.
            jarFile = new File(strStateUploadDir, DEFAULT_DISCONNECTED_CONFIG_JAR);
            jarPath = jarFile.getPath();
         }

         // If the jar exists, clean it up
         if (jarFile.exists())
         {
            // A directory at the target path stops the command before any collection work starts.
            if (jarFile.isDirectory())
            {
               String errMsg = s_msgBundle.getMessage(CollectorCmdMsgID.DISCONNECTED_CONFIG_ISDIR,
                                                      false,
                                                      new Object[]{jarFile.getPath()});
               throw new CollectCommandException(errMsg);
            }

            // The old jar is removed before collecting. If the run fails afterwards, no jar from
            // an earlier run is left at that path.
            jarFile.delete();
         }
      }


      // Process targets and their metadata.
      tm.processTargets();
      tm.processTargetMetadata();

      // Process collections
      cm.processCollections();

      // Collect config metrics data and process them.
      cm.collectConfigMetricData();

      // If this is disconnected, create the configuration jar
      if (Collector.isDisconnected())
      {
         FileOutputStream fos = null;

         // The inner try handles failures to open or write the jar, and its finally closes the
         // stream. The outer catch reports I/O errors, including those raised by the close, as
         // IO_ERR_CLOSING_JAR. Every failure path clears the upload directory before throwing.
         try
         {
            try
            {
               fos = new FileOutputStream(jarFile);
               CollectCmd.createConfigJar(fos, jarPath);
            }
            catch (SecurityException e)
            {
               // Clean up the upload directory
               cm.clearCollectionUpload();

               throw new CommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPLOAD_DIR_ACCESS, false, new Object[]{jarPath}), e);
            }
            catch (FileNotFoundException e)
            {
               // Clean up the upload directory
               cm.clearCollectionUpload();

               throw new CommandException(s_msgBundle.getMessage(CollectorCmdMsgID.JARFILE_NOT_FOUND, false, new Object[]{jarPath}), e);
            }
            finally
            {
               if (fos != null)
               {
                  fos.close();
               }
            }
         }
         catch (IOException e)
         {
            // Clean up the upload directory
            cm.clearCollectionUpload();

            throw new CommandException(s_msgBundle.getMessage(CollectorCmdMsgID.IO_ERR_CLOSING_JAR, false, new Object[]{jarPath}), e);
         }

         // Now clear out temporary state of various targets
         tm.clearTemporaryCollectionState();
      }

      return CCR_SUCC;
   }

   public String toString()
   {
      return COMMAND;
   }

   /**
    * Writes a jar of every .xml file in the state upload directory. Its manifest lists each
    * deployed component's version and the host and platform details. All exceptions leave as
    * CommandException.
    */
   private static void createConfigJar(FileOutputStream fos, String jarPath) throws CommandException
   {
      FilenameFilter filterXML = null;

      String strStateUploadDir = FileSpec.catfile(new String[]{Collector.getCCRConfigHome(),
                                                                UplinkPath.STATE_UPLOAD_PATH});
      filterXML = new FilenameFilter()
      {
         public boolean accept(File dir, String name)
         {
            return name.endsWith(".xml");
         }
      };

      // With the known components, populate the manifest file.
      final Component [] aComponents = SoftwareMgr.getInstance().getDeployedComponents();
      StringBuffer buf = new StringBuffer();
      // Each manifest line is a "name: value" attribute ending in "\n". For example, a component
      // "foo" at version "1.2" adds "foo-version: 1.2".
      buf.append("Manifest-Version: 1.0\n");

      for (int x=0; x < aComponents.length; x++)
      {
         buf.append(aComponents[x].getComponentName() + "-version: " + aComponents[x].getComponentVersion() + "\n");
      }

      // Get the OS name
      String strPlatform = System.getProperty("os.name");

      // Determine the platform
      if (strPlatform.startsWith("Windows"))
      {
         // Every Windows variant is reported as "Windows"; other OS names are kept as the JVM
         // reports them.
         strPlatform = "Windows";
      }

      buf.append("OracleHome: " + System.getProperty("ORACLE_HOME") + "\n" +
                 "HostName: " + Hostname.getHostname() + "\n" +
                 "OracleConfigHome: " + Collector.getConfigHome() + "\n" +
                 "platform: " + strPlatform + "\n" +
                 "platform-version: " + System.getProperty("os.version") + "\n" +
                 "platform-arch: " + System.getProperty("os.arch") + "\n" +
                 "java-version: " + System.getProperty("java.version") + "\n");

      // The manifest text is encoded with the platform default charset.
      ByteArrayInputStream bais = new ByteArrayInputStream(buf.toString().getBytes());
      // End building the manifest data

      // now create the jar
      try
      {
         File pathRef = new File(strStateUploadDir);
         File[] aXMLFileList = pathRef.listFiles(filterXML);
         int nBytesRead = 0;
         byte[] byteBuffer = new byte[512];

         // first create the new jar
         JarOutputStream jos = new JarOutputStream(fos, new Manifest(bais));

         for (int x=0; x < aXMLFileList.length; x++)
         {
            ZipEntry ze = new JarEntry(aXMLFileList[x].getName());
            // Each entry keeps the source file's modification time.
            ze.setTime(aXMLFileList[x].lastModified());
            jos.putNextEntry(ze);

            // write out the xml file
            FileInputStream in = new FileInputStream(aXMLFileList[x]);
            // Copies in 512-byte chunks until read returns -1 at end of file.
            try
            {
               while ((nBytesRead = in.read(byteBuffer)) > 0)
               {
                  jos.write(byteBuffer, 0, nBytesRead);
               }
            }
            finally
            {
               in.close();
            }

            // Now that we have written the xml data to the jar, remove both files
            // when we exit
            aXMLFileList[x].deleteOnExit();
            new File(pathRef, aXMLFileList[x].getName().replaceFirst("\\.xml$", ".ser")).deleteOnExit();
         }

         jos.close();
      }
      catch (ZipException e)
      {
         throw new CommandException(s_msgBundle.getMessage(CollectorCmdMsgID.ERR_CREATING_JAR, false, new Object[]{jarPath}), e);
      }
      catch (IOException e)
      {
         throw new CommandException(s_msgBundle.getMessage(CollectorCmdMsgID.IO_ERR_CREATING_JAR, false, new Object[]{jarPath}), e);
      }
      // General catch all to prevent a generic "Internal Error" message from being produced
      catch (Exception e)
      {
         throw new CommandException(s_msgBundle.getMessage(CollectorCmdMsgID.CREATE_CONFIG_ERR, false, new Object[]{jarPath}), e);
      }
   }
}
