package oracle.sysman.ccr.collector;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.dsf.Dsf;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.DsfTargetHome;
import oracle.sysman.ccr.dsf.OCMCollector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * DsfTargetHome enjoys a 1-1 relationship with TargetHome.  TargetHome mostly delegates to the DSF version.
 */
public class TargetHome
{
    private static final String FS = File.separator;
    private TargetHomeManager mTargetHomeMan;
    private DsfTargetHome mDsfTargetHome;
    private static final String BEA_HOME_ENV_VAR = "BEA_HOME";
    private static final String WL_HOME_ENV_VAR = "WL_HOME";
    /** The PATH to the comps.xml This is used to determine the weblogicHome, of FMW targets*/
    private static final String COMPS_FILE = "inventory" + FS + "ContentsXML" + FS + "comps.xml";
    
    private static Logger mLog = Logger.getInstance(TargetHome.class);
    
    
    //===================================================================================================
    // 'Instance Management'
    //===================================================================================================
    
    /**
     * Create a TargetHome object from a DsfTargetHome.
     * @param thisTargetHome
     * @param thisTargetHomeMan
     */
    TargetHome(DsfTargetHome thisTargetHome, TargetHomeManager thisTargetHomeMan) {
        // Each TargetHome wraps exactly one DsfTargetHome and delegates most calls to it.
        mDsfTargetHome = thisTargetHome;
        mTargetHomeMan = thisTargetHomeMan;
    }
    
    //===================================================================================================
    // 'Static Business Methods'
    //===================================================================================================
    
        public static List populateTargetHomes(final Dsf dsfObj, TargetHomeManager ownerTargetHomeMan) throws DsfInitializationException, IOException, CCRException {
            // In GC mode the list is empty, and even the collector's own standalone home is left
            // out.
            if (UplinkPath.isGCMode()) {
                // No Oracle Homes in GC* mode
                return new ArrayList();
            }
            List dsfTargetHomes = null;
            // A central collector always scans its owned homes. Any other collector scans them
            // unless it is forced not to be the anonymous central collector.
            if (ownerTargetHomeMan.isCentralCollector() || !ownerTargetHomeMan.isForcedNotToBeAnonymousCentralCollector()) {
                dsfTargetHomes = dsfObj.getOwnedTargetHomesWithOCMComponent();
            } else {
                // No homes when not central and forced not to be the anonymous central
                dsfTargetHomes = new ArrayList();
            }
            
            final String CCR_ROOT = Collector.getCCRRoot();
            File collectorHomeFile = new File(CCR_ROOT);
            File parentFile = collectorHomeFile.getParentFile();
            boolean collectorIsRunning = false;
            HashMap usedFMWCollectorHomeMap = new HashMap();
            List uplinkFriendlyHomes = new ArrayList();
            List dsfFriendlyHomes = new ArrayList();
            // The parent of our own CCR_ROOT is marked as used up front. With CCR_ROOT "/a/utils",
            // "/a" is marked, so the utils home of that same parent is never created a second
            // time.
            if (parentFile != null) {
                // Mark the parent of our Collector's home as already used
                usedFMWCollectorHomeMap.put(parentFile.getAbsolutePath(),parentFile);
            }
            
            for (Iterator ohIt = dsfTargetHomes.iterator(); ohIt.hasNext();) {
                DsfTargetHome anOH = (DsfTargetHome) ohIt.next();
                // Add Fusion Middleware ohs
                File fmwCollectorHome = anOH.determineIfFMWDir();
                if(fmwCollectorHome != null) {
                    // Homes without their own collector are dropped, unless they are our own home
                    boolean isSeparateCollectorHome = anOH.isFmwComponentWithItsOwnCollector();
                    // FMW homes without their own collector, other than our own root, are dropped
                    // from the result after the loop. A sibling utils home is added in their place
                    // when one exists.
                    if (!isSeparateCollectorHome && !CCR_ROOT.equals(anOH.getLocation())) {
                        uplinkFriendlyHomes.add(anOH);
                    }
                    File utilsParentDir = fmwCollectorHome.getParentFile();
                    if (utilsParentDir != null) {
                        String collectorHomeFileAbsPath = utilsParentDir.getAbsolutePath();
                        // The map acts as a set keyed by absolute path, so each utils parent
                        // yields at most one utils home.
                        if (!usedFMWCollectorHomeMap.containsKey(collectorHomeFileAbsPath)) {
                            File utilsDir = new File(collectorHomeFileAbsPath + FS + "utils");
                            // Look for an utils at the same level and create this in order to be able to Uplink
                            if (utilsDir.exists()) {
                                DsfTargetHome fmwOH = dsfObj.createTargetHome(utilsDir.getAbsolutePath(), "Fusion Middleware Home");
                                dsfFriendlyHomes.add(fmwOH);
                                // Add the location that was used
                                usedFMWCollectorHomeMap.put(collectorHomeFileAbsPath, utilsParentDir);
                            } else
                                // Log message saying collector not found
                                mLog.error(CollectorMsgID.FMW_HOME_COLLECTOR_NOT_FOUND);
                        }
                    }
                }
                if(CCR_ROOT.equals(anOH.getLocation()))
                    collectorIsRunning = true;
            }
            if(!collectorIsRunning) {
                // Create a standalone home for our own Collector if none was found
                DsfTargetHome anOH = dsfObj.createTargetHome(CCR_ROOT, "Standalone Collector");
                dsfTargetHomes.add(anOH);
            }
            // Add the friendly homes
            dsfTargetHomes.addAll(dsfFriendlyHomes);
            // Removal runs after the utils homes are added, and removeAll drops every element
            // equal to a marked home.
            dsfTargetHomes.removeAll(uplinkFriendlyHomes);
            List targetHomesOut = new ArrayList();
            // Convert the DsfTargetHomes to homes
            for (Iterator dsfIt = dsfTargetHomes.iterator(); dsfIt.hasNext();) {
                DsfTargetHome dsfCol = (DsfTargetHome) dsfIt.next();
                targetHomesOut.add(new TargetHome(dsfCol, ownerTargetHomeMan));
            }
            return targetHomesOut;
        }

    //===================================================================================================
    // 'Helper Methods'
    //===================================================================================================


        /**
         * Adds Target Environment Variables to the JVM, using the Collector of this home with the given config home, if any.
         * 
         * @param effectiveCCR_ROOT
         * @param effectiveCCR_CONFIG_HOME may be null
         * @throws CCRException 
         */
        public HashMap setemCCRenvSystemProps(String effectiveCCR_ROOT, String effectiveCCR_CONFIG_HOME) throws CCRException {
            OCMCollector collectorToUse = null;
            if (effectiveCCR_CONFIG_HOME != null) {
                // When the config home is null, no collector is used, and emCCRenv is not read.
                collectorToUse = getDsfTargetHome().getCollectorWithConfigHome(effectiveCCR_CONFIG_HOME);
            }
            return setemCCRenvSystemProps(collectorToUse);
        }

        /**
         * Adds Target Environment Variables to the JVM. The parameter passed in may be null.
         * 
         * @param collectorToUse
         * @return the emCCRenv system properties as they were before
         * @throws CCRException 
         *
         */
        public HashMap setemCCRenvSystemProps(OCMCollector collectorToUse) throws CCRException {
            
            HashMap ORACLE_HOMESsingleProp = new HashMap();
            
            // The current values are captured before clearing, and that captured map is what the
            // caller gets back.
            TargetHomeManager.getemCCRenvSystemProps(ORACLE_HOMESsingleProp);
            
            // Clear the previously set properties
            TargetHomeManager.clearemCCRenvSystemProps();
            
            // Then set the environment variables read from the Collector's emCCRenv properties as JVM properties.
            readAndSetemCCRenvSystemProps(collectorToUse);
        
            // Set the ORACLE_HOME to the location of this home
            System.setProperty("ORACLE_HOME", mDsfTargetHome.getLocation());
            // These are set after emCCRenv is applied, so they win over any value it gave for the
            // same names.
            System.setProperty("LL_ORACLE_HOME", mDsfTargetHome.getLocation());
            
            // Do nothing unless no BEA_HOME is set.
            if (System.getProperty(BEA_HOME_ENV_VAR) == null) {
                try { 
                    File fmwOracleHome = mDsfTargetHome.determineIfFMWDir();
                    // Verify that this is indeed an FMW component 
                    if (fmwOracleHome != null) {
                        // BEA_HOME becomes the parent of the directory that determineIfFMWDir
                        // returns.
                        String beaHome = fmwOracleHome.getParent();
                        System.setProperty(BEA_HOME_ENV_VAR, beaHome);
                        // Run through subdirs in beahome
                        File beaHomeFile = new File(beaHome);
                        if (beaHomeFile.isDirectory()) {
                            File[] oracleHomes = beaHomeFile.listFiles();
                            if (oracleHomes.length > 0) {
                                for(int h=0;h<oracleHomes.length;h++) {
                                    File aHomeFile = oracleHomes[h];
                                    if (aHomeFile.isDirectory()) {
                                        // Only subdirectories that contain
                                        // inventory/ContentsXML/comps.xml are inspected.
                                        File aHomeCompF = new File(aHomeFile.getPath() + FS + COMPS_FILE);
                                        if(aHomeCompF.exists()) {
                                            // Read the comps.xml and see if there is a WebLogic Server component in it
                                            DataInputStream compsIn = null;
                                            try {
                                                compsIn = new DataInputStream(new FileInputStream(aHomeCompF));
                                                BufferedReader compsReader = new BufferedReader(new InputStreamReader(compsIn));
                                                String strLine;
                                                boolean componentsFound = false;
                                                // Lines are examined only after one ending in
                                                // "<TL_LIST>" and up to one ending in "</TL_LIST>".
                                                while ((strLine = compsReader.readLine()) != null && !strLine.endsWith("</TL_LIST>") ) { 
                                                    if(componentsFound) {
                                                        // Got component list -- if it contains WebLogic Server then we have a $WL_HOME
                                                        if( strLine.indexOf("<COMP NAME=\"WebLogic Server\"") >= 0 ) {
                                                            System.setProperty(WL_HOME_ENV_VAR, aHomeFile.getPath());
                                                            // The first home listing WebLogic Server becomes
                                                            // WL_HOME, and the remaining homes are not read.
                                                            return ORACLE_HOMESsingleProp;
                                                        }                
                                                    } else
                                                        if(strLine.endsWith("<TL_LIST>"))
                                                            componentsFound = true;
                                                }
                                            } catch (Exception ignore) {
                                            } finally {
                                                try { if (compsIn != null) compsIn.close(); } catch (IOException ignore) { }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (DsfInitializationException e) {
                    // A Dsf failure while checking for FMW surfaces as a CCRException.
                    throw new CCRException("Internal Error", e);
                }
            }
            // The returned map holds the values as they were before this call, whether or not
            // WL_HOME was found.
            return ORACLE_HOMESsingleProp;
        }
        
        /**
        * @see DsfTargetHome#getCollectors()
        */
        public List getCollectors()
        {
            return mDsfTargetHome.getCollectors();
        }
        
        /**
        * @see DsfTargetHome#getCollectorWithConfigHome(String)
        */
        public OCMCollector getCollectorWithConfigHome(String configHome)
        {
            return mDsfTargetHome.getCollectorWithConfigHome(configHome);
        }
        
        /**
        * @see DsfTargetHome#canCollectorConfigurationBeDetermined()
        */
        public boolean canCollectorConfigurationBeDetermined()
        {
            return mDsfTargetHome.canCollectorConfigurationBeDetermined();
        }
        
        /**
         * @see DsfTargetHome#isComponentOfThisName(java.lang.String)
         */
        public boolean isComponentOfThisName(String componentName)
        {
            return mDsfTargetHome.isComponentOfThisName(componentName);
        }
        
        public boolean isCollectorSetup()
        {
            return mDsfTargetHome.isCollectorSetup();
        }

        /**
         * @see DsfTargetHome#getName()
         */
        public String getName()
        {
            return mDsfTargetHome.getName();
        }

        /**
         * @see DsfTargetHome#determineIfFMWDir()
         */
        public File determineIfFMWDir() throws DsfInitializationException
        {
            return mDsfTargetHome.determineIfFMWDir();
        }
        
        /**
         * @return true if there is at least one disconnected Collector.
         */
        public boolean hasDisconnectedCollector() {
            List singleHomeList = new ArrayList();
            // The list-based static helpers are reused by wrapping this single home in a
            // one-element list.
            singleHomeList.add(mDsfTargetHome);
            List disconnectedCollectors = DsfTargetHome.getDisconnectedCollectors(singleHomeList);
            return !disconnectedCollectors.isEmpty();
        }

        /**
         * @return true if there is at least one unauthenticated Collector.
         */
        public boolean hasUnauthenticatedCollector() {
            List singleHomeList = new ArrayList();
            singleHomeList.add(mDsfTargetHome);
            List unauthCollectors = DsfTargetHome.getUnauthenticatedCollectors(singleHomeList);
            return !unauthCollectors.isEmpty();
        }
    
        /**
         * @return true if there is at least one unknown Collector.
         */
        public boolean hasUnknownCollector() {
            List singleHomeList = new ArrayList();
            singleHomeList.add(mDsfTargetHome);
            List unknownCollectors = DsfTargetHome.getTargetHomesWithUnknownCollectors(singleHomeList);
            return !unknownCollectors.isEmpty();
        }

        /**
         * @see DsfTargetHome#toString()
         */
        public String toString()
        {
            return mDsfTargetHome.toString();
        }

        public DsfTargetHome getDsfTargetHome()
        {
            return mDsfTargetHome;
        }
        
        public static List getUnauthenticatedCollectors(List targetHomes) {
            List dsfTargetHomes = new ArrayList();
            // Every element must be a TargetHome, or the cast throws ClassCastException. Order is
            // preserved.
            for (Iterator thIt = targetHomes.iterator(); thIt.hasNext();) {
                TargetHome aTargetHome = (TargetHome) thIt.next();
                dsfTargetHomes.add(aTargetHome.getDsfTargetHome());
            }
            return DsfTargetHome.getUnauthenticatedCollectors(dsfTargetHomes);
        }
        
        public static List getDisconnectedCollectors(List targetHomes) {
            List dsfTargetHomes = new ArrayList();
            for (Iterator thIt = targetHomes.iterator(); thIt.hasNext();) {
                TargetHome aTargetHome = (TargetHome) thIt.next();
                dsfTargetHomes.add(aTargetHome.getDsfTargetHome());
            }
            return DsfTargetHome.getDisconnectedCollectors(dsfTargetHomes);
        }

        public String getLocation()
        {
            return mDsfTargetHome.getLocation();
        }

        public static OCMCollector getCollectorByRootAndCch(List tghs, String desiredCollectorHome, String desiredCollectorConfigHome) {
            OCMCollector collector = null;
            // Only homes whose collector configuration can be determined are considered. Locations
            // must be exactly equal strings, with no path normalization. An empty list, or no
            // match, gives null.
            for (int h=0;h < tghs.size();h++) {
                TargetHome targetHome = (TargetHome) tghs.get(h);
                DsfTargetHome dsfTargetHome = targetHome.getDsfTargetHome();
                if(dsfTargetHome.canCollectorConfigurationBeDetermined()) {
                    final String thisTrgCombo = dsfTargetHome.getLocation();
                    if (thisTrgCombo.equals(desiredCollectorHome)) {
                        collector = dsfTargetHome.getCollectorWithConfigHome(desiredCollectorConfigHome);
                        // The same location may appear more than once; stop at the first match with the config home
                        if (collector != null) {
                            break;
                        }
                    }
                }
            }
            return collector;
        }
        
        /** 
         * Sets the target home environment variables found in the Collector's emCCRenv properties as JVM properties.
         * @param activeCollector The Collector whose emCCRenv properties are used; may be null.
         * @throws RuntimeException if the properties cannot be read.
         */
        private void readAndSetemCCRenvSystemProps(OCMCollector activeCollector) {
            
            // A null collector or config home sets nothing and raises no error.
            if(activeCollector != null &&
                        activeCollector.getConfigHome() != null) {
                // The file read is <config home>/config/emCCRenv. If it is absent, it is skipped
                // silently.
                File emCCRenvFile = new File(FileSpec.catfile(new String[]{activeCollector.getConfigHome(),
                        "config",
                        "emCCRenv"}));
                if (emCCRenvFile.exists()) {

                    Properties prop = new Properties();
                    FileInputStream propFIS = null;
                    try {
                        propFIS = new FileInputStream(emCCRenvFile);
                        prop.load(propFIS);
                        for (Iterator propsIt = prop.keySet().iterator(); propsIt.hasNext();) {
                            String anEnvVar = (String) propsIt.next();
                            String anEnvVal = prop.getProperty(anEnvVar).trim();
                            // Values are trimmed, and blank ones are skipped, so no empty property
                            // is ever set.
                            if (!prop.getProperty(anEnvVar).trim().equals("")) {
                                // Only names listed in mTargetHomeEnvVars are copied. Any other
                                // key in the file is ignored.
                                for (int c = 0; c < TargetHomeManager.mTargetHomeEnvVars.length; c++) {
                                    if (anEnvVar.equals(TargetHomeManager.mTargetHomeEnvVars[c])) {
                                        System.setProperty(anEnvVar, anEnvVal);
                                    }
                                }
                            }
                        }
                    } catch (FileNotFoundException e1) {
                        // Read failures become an unchecked RuntimeException, so callers declaring
                        // only CCRException still see them.
                        throw new RuntimeException("Could not find emCCREnv: " + e1.getMessage());
                    } catch (IOException e) {
                        throw new RuntimeException("Could not find emCCREnv: " + e.getMessage());
                    } finally {
                        try {
                            if (propFIS != null)
                                propFIS.close();
                        } catch (IOException e2) {
                        }
                    }
                }
            }
        }
}
