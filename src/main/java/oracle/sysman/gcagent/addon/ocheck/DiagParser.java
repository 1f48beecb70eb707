package oracle.sysman.gcagent.addon.ocheck;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticChecks;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Key;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Property;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadata;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRule;

/**
 * All state is static, so one target type's metadata and checks are cached at a time for the whole
 * process.
 */
public class DiagParser {

    private static Logger s_log  = Logger.getInstance(DiagParser.class);
    private static MessageBundle s_dbundle = MessageBundle.getInstance("oracle.sysman.gcagent.addon.ocheck.DiagChecker");
    private static String s_xmlFilesDirPath  = null;
    private static String s_targetType  = null;
    /**
     * Set only by parseDiagExclusions, and replaced on every call.
     */
    static DiagExclusions s_diagExclusions = null;

    private final static String DIAGMETADATA = "DiagMetadata.xml";
    private static  DiagMetadata s_diagMetadata  = null;
    //The diagnostic check XML will be parsed only for the first time
    private static HashMap s_diagnosticCheckMap = new HashMap();
    public  static String  s_version = null;

 /** This API reads the metadata XML, DiagMetadata.xml. The parsed metadata is cached and
  ** reused until a different target type is requested.
  ** @params baseFolderPath CCR absolute path where the file is located
  ** @params targetType, which type of targets are being checked
  **
  ** @returns DiagMetadata, which contains all the configuration paths to
  **  diagnostic check XMLs. This would contain groups of diagnostic checks.
 */
public static DiagMetadata parseDiagMetadata(String baseFolderPath, String configPath, String targetType) throws DiagParserException {

        String diagMetaPath = FileSpec.catfile(new String[]{baseFolderPath,targetType, DIAGMETADATA});
        // Set before the existence check. getDiagChecks resolves FILENAME against the directory
        // from the last call.
        s_xmlFilesDirPath = FileSpec.catfile(new String[]{baseFolderPath,targetType});
        File s_xmlFilesDir = new File(s_xmlFilesDirPath);
        if (!s_xmlFilesDir.exists())
                return null;
        FileReader freader = null;
        try {
                // Opened only to prove the file is readable before any cache is touched, then
                // closed right away.
                freader  = new FileReader(diagMetaPath);
        }
        catch (FileNotFoundException  fnfe) {
         String msgErr = s_dbundle.getMessage(DiagCheckerMsgID.MISSING_DIAGMETA_FILE,false, new String[]{targetType, diagMetaPath});
         throw new DiagParserException( msgErr);
        }
        try {
                freader.close();
        }
        catch (IOException ioe) {
                // the file was only opened to check that it is readable
        }

        // Invalidate the in-memory cache
        if (s_targetType == null || !s_targetType.equalsIgnoreCase(targetType)) {
                s_diagMetadata = null;
                s_diagnosticCheckMap.clear();
        }
        s_targetType = targetType;

        if (s_diagMetadata == null)
                s_diagMetadata = unmarshallXMLDocumentDiagMetadata(new File(diagMetaPath));

        if(s_log.isEnabledFor(s_log.DEBUG))
        {
                s_log.debug(" REFERENCE s_diagMetadata " + s_diagMetadata);
                s_log.debug(" REFERENCE s_diagnosticCheckMap " + s_diagnosticCheckMap);
                s_log.debug(" CFG PATH " + configPath);
         }
        return s_diagMetadata;
}


/** This API parses the exclude file
 * @params tty, target name and type, this is used while creating file name
 * @params outputDir, the directory output file are created/located.
 * @returns DiagExclusions which contains the group/checks excludes of the target
*/
public static DiagExclusions parseDiagExclusions(String outputDir, String tty)
        {
        s_diagExclusions = new DiagExclusions( outputDir, tty);
        return s_diagExclusions ;
}


/** This API parses the diagnostic check XML named by the FILENAME
  * attribute of the DiagGroup
  **
  ** @param DiagGroup
  **
  * @returns checks, List of diagnostic checks
*/
 public static List getDiagChecks(DiagGroup dgroup) {
         // Call only after parseDiagMetadata, because the file path comes from s_xmlFilesDirPath.
         // A missing or unparsable file yields an empty list, which is cached too.
         List  checks = null;
         final String group_name = dgroup.getNAME();
         final String filename = dgroup.getFILENAME();

         final String pathConfigAbs = FileSpec.catfile( new String[]{s_xmlFilesDirPath,  filename});

         if(s_log.isEnabledFor(s_log.DEBUG))
                      s_log.debug("getDiagChecks " + pathConfigAbs );

         if( s_diagnosticCheckMap.get(group_name)   == null) {
           // create diag check object for the first time and add to the map
                checks  =  new ArrayList();
                File xmlfile = new File(pathConfigAbs);
                if (!xmlfile.exists()) {
                        s_log.warn(DiagCheckerMsgID.MISSING_DIAGCHECK_FILE,new String[]{s_targetType, group_name, filename });
                } else {
                // Both paths break, so the body runs once.
                for( ; ; ) {
                try {
                        checks =  unmarshallXMLDocumentDiagChecks(xmlfile);
                        break;
                   }
                  catch ( DiagParserException dpe   ) {
                        s_log.warn(DiagCheckerMsgID.PARSING_ERROR_DIAGCHECKS,new String[]{s_targetType,group_name,  filename, dpe.getMessage()});
                        break;
                       }
                  }
                }
                  // An empty list is cached too, so a missing or failed file is not retried until
                  // the target type changes.
                  s_diagnosticCheckMap.put(group_name,  checks);
         } else {
                 checks = (List) s_diagnosticCheckMap.get(group_name);
         }

        return checks;
 }




  /** This API gets all the diagnostic check meta data
   **
   **
   * @returns DiagMetadata
 */

public static DiagMetadata getDiagMetadata() {
        return s_diagMetadata;
}


    /** This API reads a diagnostic check XML file with JAXB, validates it against
      * DiagCheck.xsd and returns the diagnostic checks it contains.
      ** @params configFile, the diagnostic check XML file to be read
      ** @returns the list of diagnostic checks
     */
     private static List unmarshallXMLDocumentDiagChecks( File configFile)
             throws DiagParserException {


        try {
           final String schemaPath =  FileSpec.catfile(new String[]{
                        Collector.getCCRRoot(),UplinkPath.DIAGCHECKS_PATH,"DiagCheck.xsd"});

        // Reads the file first, then validates the object tree against DiagCheck.xsd under the CCR
        // root. A validation failure is also a JAXBException and ends in DiagParserException.
        JAXBContext jc = JAXBContext.newInstance ("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck");
        Unmarshaller u = jc.createUnmarshaller( );
        DiagnosticChecks doc = ( DiagnosticChecks ) u.unmarshal( configFile );


         Validator v = jc.createValidator();
         // set file name of the schema to validate against
         v.setProperty("schema-location",schemaPath);
         // validate the document
         v.validateRoot( doc );
            List<DiagnosticCheck> d = doc.getDiagnosticCheck( );
            if(s_log.isEnabledFor(s_log.DEBUG))
             {
                for( DiagnosticCheck D: d )
                    s_log.debug("unmarshalXMLDocumentDiagChecks" + D.getNAME() );
            }
            return d;
         }
         catch (UnmarshalException uex) {
             s_log.debug(uex, uex );
             throw new DiagParserException(uex.getMessage( ) );

         }
         catch (JAXBException jx) {
             s_log.debug(jx, jx );
             throw new DiagParserException(jx.getMessage( ) );

         }
             }

    /** This API reads the DiagMetadata.xml file with JAXB, unless it has already been read,
      * validates it against DiagMetadata.xsd and records its version.
      ** @params configFile, the metadata XML file to be read
      ** @returns DiagMetadata, the parsed metadata
     */
     private static DiagMetadata unmarshallXMLDocumentDiagMetadata( File configFile)
             throws DiagParserException {


        try {
        JAXBContext jc = JAXBContext.newInstance ("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup");
        Unmarshaller u = jc.createUnmarshaller( );
        // When the metadata is already cached, the file is not read again, but s_version is still
        // refreshed from the cached object.
        if (s_diagMetadata == null) {
                // Need to unmarshall only once per target type.
                DiagMetadata parsed = (DiagMetadata) u.unmarshal( configFile );
                Validator v = jc.createValidator();
                // set file name of the schema to validate against
                v.setProperty("schema-location",FileSpec.catfile(new String[]{
                        Collector.getCCRRoot(),UplinkPath.DIAGCHECKS_PATH,"DiagMetadata.xsd"}));
                // validate the document
                v.validateRoot( parsed );
                s_diagMetadata = parsed;
        }

            s_diagMetadata.getDiagGroup( );

                TargetVersionRule target = s_diagMetadata.getTargetVersionRule( );
                // s_version always follows the metadata of the current target type.
                s_version = s_diagMetadata.getVERSION();

                if (target != null)
                {
                    target.getCONFIGPATH();
                }

         } catch (UnmarshalException uex) {
             String msgErr = s_dbundle.getMessage(DiagCheckerMsgID.PARSING_ERROR_DIAGMETA,false, new String[]{s_targetType, uex.getMessage()});
             throw new DiagParserException(msgErr);
         } catch (JAXBException jx) {
             String msgErr = s_dbundle.getMessage(DiagCheckerMsgID.PARSING_ERROR_DIAGMETA,false, new String[]{s_targetType, jx.getMessage()});
             throw new DiagParserException(msgErr);
        }
        return s_diagMetadata;
    }


    /**
     * Keeps the first DiagGroup for each NAME and keeps list order, changing the list in place.
     * For example, names A, B, A, C become A, B, C. Every element must be a DiagGroup.
     */
    public  static void removeDuplicateWithOrder(List arlList) {
       // Store unique items in result.
       Set set = new HashSet();
       // Result
       List newList = new ArrayList();
       for (Iterator iter = arlList.iterator(); iter.hasNext();) {
               Object element = iter.next();
               DiagGroup dg = (DiagGroup) element;
                // If the hashSet does not contain the element, add to arraylist
               if (set.add(dg.getNAME()))
               {
                 newList.add(element);
               }
       }
       // clear/addAll changes the caller's list object rather than handing back a new one.
       arlList.clear();
       arlList.addAll(newList);
       }

     /**
      * Needs a prior parseDiagMetadata call that returned non-null, otherwise dm is null.
      * Duplicates are removed from the list returned by getDiagGroup().
      */
     public static List getDiagGroups()
     {
        List dgroups = null;
        DiagMetadata dm = getDiagMetadata() ;
        dgroups = dm.getDiagGroup();
        // There can be duplicate group names in the metadata, on removing the duplicates
        // the order of the group name list also be maintained
        removeDuplicateWithOrder(dgroups);
        return dgroups;
     }

 /**
  * args are baseFolderPath, configPath and targetType. The second pass runs with the same type, so
  * both caches are reused.
  */
 public static void main(String[] args) {
         try {
            parseDiagMetadata( args[0],args[1], args[2]);
            parseDiagExclusions(args[1], args[2]);

            List<DiagGroup> diagGroups = getDiagGroups() ;

            List<DiagnosticCheck> drs = null;
                for (DiagGroup dg : diagGroups)
                        {
                         drs = getDiagChecks(dg);

                        }
                // the second pass should reuse the cached metadata and checks

                parseDiagMetadata(args[0], args[1],args[2]);
                 diagGroups = getDiagGroups() ;
                 for (DiagGroup dg : diagGroups)
                        {
                         drs = getDiagChecks(dg);

                        }

                 // drs holds only the checks of the last group from the loop above.
                 for (DiagnosticCheck dr : drs)
                        {
                                        System.out.println( dr.getNAME() +  " "+s_diagExclusions.isCheckExcluded(dr.getNAME()));
                                         System.out.println(dr.getQueryDescriptor( ).getFETCHLETID());
                          for(  Property p : (List<Property>) dr.getQueryDescriptor( ).getProperty())
                                        {
                                         System.out.println("VALUES" + p.getNAME() + " " + p.getSCOPE() + " " + p.getValue())                           ;
                                        }

                          for (Key key : (List<Key>) dr.getKeyList( ).getKey()) {
                                        System.out.println("KEYS" + key.getValue());
                                       }

                        }



            } catch(DiagParserException  mnep) {
                 System.err.println(mnep.getMessage());
                  }
                }
 }//class DiagParser
