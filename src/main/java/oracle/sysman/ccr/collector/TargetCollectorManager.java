package oracle.sysman.ccr.collector;

import java.io.File;
import java.util.List;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.dsf.CentralProps;
import oracle.sysman.ccr.dsf.Dsf;
import oracle.sysman.ccr.dsf.DsfConfigHomeNotFoundException;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.OCMCollector;

/**
 * Manages the designation of this Collector as the central or anonymous central collector
 * in the central properties.
 */
class TargetCollectorManager
{
    private CentralProps        mCentralProps;
    
    private Dsf mDsf;
    private static MessageBundle mMessageBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.Collector");
    private static final String FS = File.separator;

    /**
     * Constructor. The central properties are only set up when the Dsf is operational.
     * @param dsf
     * @param targetHomeMgr
     */
    TargetCollectorManager(Dsf dsf, TargetHomeManager targetHomeMgr)
    {
        mDsf = dsf;

        // The CentralProps handle is only built when the Dsf is operational, so mCentralProps
        // stays null otherwise. Of the methods below, only designateAsCentralCollector checks
        // isOperational before using it.
        if (mDsf.isOperational()) {
            // Create handle to properties, that may or may not yet exist.
            mCentralProps = new CentralProps(mDsf, CentralProps.getMyCentralPropsFile().getAbsolutePath());
        }
    }

    /**
     * Designate this collector as the central collector, by setting the $CCR_ROOT and $CCR_CONFIG_HOME in the central props,
     * and removes the anonymous central collector for this InputSourcesID.
     * @param myEffectiveCCR_ROOT
     * @param myEffectiveCCR_CONFIG_HOME
     * @throws CCRException
     */
    void designateAsCentralCollector(String myEffectiveCCR_ROOT, String myEffectiveCCR_CONFIG_HOME) throws CCRException, DsfInitializationException {
        if(!mDsf.isOperational()) throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE, false));
        try {
            // The instance name is the root with its last "/ccr" and everything after it cut off,
            // e.g. "/u01/app/ccr" gives "/u01/app". A root without "/ccr" makes lastIndexOf return
            // -1, and substring then throws StringIndexOutOfBoundsException.
            String effectiveInstanceName = myEffectiveCCR_ROOT.substring(0, myEffectiveCCR_ROOT.lastIndexOf("/ccr"));
            // The central entry is written before the anonymous entry for this InputSourcesID is
            // removed, so the InputSourcesID keeps at least one designated collector throughout.
            mCentralProps.setCentralCol(mDsf, mDsf.getInputSourcesID(), effectiveInstanceName, myEffectiveCCR_CONFIG_HOME);
            mCentralProps.removeAnonymousColForInputSourcesID(mDsf);
        }
        catch (DsfInitializationException e) {
            throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
        }
    }
    
    /**
     * Relinquish designation of being the central collector, by erasing the $CCR_ROOT and $CCR_CONFIG_HOME in the central props 
     * @param myEffectiveCCR_ROOT
     * @throws CCRException
     */
    void relinquishCollectorDesignation(String myEffectiveCCR_ROOT, String myEffectiveCCR_CONFIG_HOME) throws CCRException {
        try {
            // This cuts at File.separator + "ccr". With "/" as the separator, "/u01/app/ccr" gives
            // "/u01/app".
            String effectiveInstanceName = myEffectiveCCR_ROOT.substring(0, myEffectiveCCR_ROOT.lastIndexOf(FS + "ccr"));
            // Both the central and the anonymous entries naming this instance are removed, so
            // afterwards neither role points at this collector.
            mCentralProps.removeCentralCol(mDsf, effectiveInstanceName, myEffectiveCCR_CONFIG_HOME);
            mCentralProps.removeAnonymousCol(mDsf, effectiveInstanceName, myEffectiveCCR_CONFIG_HOME);
        }
        catch (DsfInitializationException e) {
            throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
        }
    }
    
    /**
     * Removes myself from the central props.
     * @param myEffectiveCCR_ROOT
     * @param myEffectiveCCR_CONFIG_HOME
     * @throws CCRException
     */
    void removeFromCentralProps(String myEffectiveCCR_ROOT, String myEffectiveCCR_CONFIG_HOME) throws CCRException {
        try {
            String effectiveInstanceName = myEffectiveCCR_ROOT.substring(0, myEffectiveCCR_ROOT.lastIndexOf("/ccr"));
            mCentralProps.removeFromCentralProps(mDsf, effectiveInstanceName, myEffectiveCCR_CONFIG_HOME);
        }
        catch (DsfInitializationException e) {
            throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
        }
    }
    
    /**
     * Returns the working Collector that is designated through the properties to be
     * the "Anonymous Central Collector", or null if there is none.
     * @param oracleHomes
     * @return
     * @throws DsfInitializationException 
     */
    private OCMCollector findWorkingAnonymousCollector(List oracleHomes) throws DsfInitializationException {
        final String ownInputSourcesID = mDsf.getInputSourcesID(); 
        final String anonymousCenColConfigHome = mCentralProps.getAnonymousColCCR_CONFIG_HOME(mDsf, ownInputSourcesID);
        final String anonymousCenColInstDir = mCentralProps.getAnonymousColCCR_ROOT(mDsf, ownInputSourcesID);
        return findWorkingDesignatedCollector(oracleHomes, anonymousCenColConfigHome, anonymousCenColInstDir);
    }
    
    /**
     * "Finds" an already-designated Central Collector, if any.
     * @return true if one has already been designated
     * @throws DsfInitializationException 
     */
    private boolean centralCollectorAlreadyDesignated() throws DsfInitializationException {
        // A null root means no central collector is recorded for this InputSourcesID.
        String centralCollectorDesignatedCCR_ROOT = mCentralProps.getCentralColCCR_ROOT(mDsf, mDsf.getInputSourcesID());
        // Maybe the default placeholder collector specifes the already designated central
        if(centralCollectorDesignatedCCR_ROOT == null) {
            // A central collector recorded under the default placeholder ID also counts as already
            // designated.
            String defaultPlaceholderInputSourceID = mDsf.getDefaultPlaceholderInputSourceID();
            centralCollectorDesignatedCCR_ROOT = mCentralProps.getCentralColCCR_ROOT(mDsf, defaultPlaceholderInputSourceID);
        }
        return centralCollectorDesignatedCCR_ROOT != null;
    }
    
    /**
     * Confirms that I am indeed anointed as the Central Collector.
     * @param myEffectiveCCR_ROOT
     * @param myEffectiveCCR_CONFIG_HOME
     * @return true if configuration matches what is in the central props, for this Collector's InputSourcesID
     */
    boolean isCentralCollector(String myEffectiveCCR_ROOT, String myEffectiveCCR_CONFIG_HOME) {
        try {
            final String ownInputSourcesID = mDsf.getInputSourcesID(); 
            // The props store the instance directory without the ccr part, so it is re-appended
            // before comparing: a stored "/u01/app" matches a root of "/u01/app/ccr" when "/" is
            // the separator. A missing entry concatenates as the text "null", so the comparison
            // fails.
            return myEffectiveCCR_ROOT.equals(mCentralProps.getCentralColCCR_ROOT(mDsf, ownInputSourcesID) + FS + "ccr") &&
                   myEffectiveCCR_CONFIG_HOME.equals(mCentralProps.getCentralColCCR_CONFIG_HOME(mDsf, ownInputSourcesID));
        } catch (DsfInitializationException e) {
            // A Dsf failure is reported as "not central" rather than thrown.
            return false;
        }
    }
    
    /**
     * Confirms that I am indeed anointed as the Anonymous Central Collector.
     * @param myEffectiveCCR_ROOT
     * @param myEffectiveCCR_CONFIG_HOME
     * @return true if configuration matches what is in the central props, for this Collector's InputSourcesID
     */
    boolean isAnonymousCollector(String myEffectiveCCR_ROOT, String myEffectiveCCR_CONFIG_HOME)
    {
        try {
            final String ownInputSourcesID = mDsf.getInputSourcesID();
            // The same suffix rule applies as for the central entry: the stored instance directory
            // plus separator plus "ccr" must equal the root.
            return myEffectiveCCR_ROOT.equals(mCentralProps.getAnonymousColCCR_ROOT(mDsf, ownInputSourcesID) + FS + "ccr") &&
                   myEffectiveCCR_CONFIG_HOME.equals(mCentralProps.getAnonymousColCCR_CONFIG_HOME(mDsf, ownInputSourcesID));
         } catch (DsfInitializationException e) {
            return false;
         }
    }

    /**
     * Determines whether this Collector should yield to the Collector owning the central properties of the given home.
     * @param myU
     * @return false if the central properties of the home are owned by the current user; otherwise true if they name
     * the same central collector as mine for my InputSourcesID.
     * @throws CCRException
     */
    boolean yieldToOtherCollectors(TargetHome myU) throws CCRException {
        final String centralPropsFilePath = CentralProps.getCentralPropsFilePath(myU.getLocation());
        final String centralPropsFileOwner = CentralProps.getCentralPropsOwner(myU.getLocation());
        // Ownership is compared with the user.name of this JVM.
        final String whoIam = System.getProperty("user.name");
        if (centralPropsFileOwner.equals(whoIam)) {
            // The central properties are my own
            return false;
        } else
            try {
                // With a props file owned by someone else, this collector yields only when that
                // file names the same central collector for this InputSourcesID.
                return mCentralProps.hasSameCentralCollectorAsMe(mDsf, mDsf.getInputSourcesID(), centralPropsFilePath);
            } catch (DsfInitializationException e) {
                throw new CCRException("Could not initialize Dsf. ", e);
            }
    }

    /**
     * If there isn't already a designated Central or a working anonymous Central, this has the given Collector take over
     * as anonymous Central. Does nothing if the InputSources.ID value is that of the placeholder.
     * A disconnected Collector is not designated.
     * @param oracleHomes
     * @param myEffectiveCCR_ROOT
     * @param myEffectiveCCR_CONFIG_HOME
     * @throws DsfInitializationException
     * @return True if we did get "designated"
     */
    boolean designateAsAnonymousCollector(List oracleHomes, TargetHome myU, String myEffectiveCCR_ROOT, String myEffectiveCCR_CONFIG_HOME) throws CCRException, DsfInitializationException {
        boolean designated = false;
        // A placeholder InputSourcesID, or an existing central entry under either the own or the
        // placeholder ID, makes this return false without an error.
        if(!mDsf.inputSourcesIDIsPlaceholder() && !centralCollectorAlreadyDesignated()) {
            // Make sure that there isn't already an anonymous Central Collector running somewhere on the system!
            if(findWorkingAnonymousCollector(oracleHomes) == null) {
                // Make sure that I hold up my end of the bargain, and am a working bona-fide Collector.
                if(myU.canCollectorConfigurationBeDetermined()) {
                    final OCMCollector anonymousCenCol = myU.getCollectorWithConfigHome(myEffectiveCCR_CONFIG_HOME);
                    try {
                        // A disconnected collector is never designated, and the method then
                        // returns false.
                        designated = anonymousCenCol.isDisconnected() ? false : true;
                        if(designated) {
                            // The entry records the collector's location and config home as
                            // reported by the home.
                            mCentralProps.setAnonymousCol(mDsf, anonymousCenCol.getLocation(), anonymousCenCol.getConfigHome());
                        }
                    } catch (DsfInitializationException e) {
                        throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
                    } catch (DsfConfigHomeNotFoundException e) {
                        throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
                    }
                } else 
                    throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.COLLECTOR_NOT_SETUP_ERROR, false));
            }
        }
        return designated;
    }
    
    /**
     * Forces designation of a collector with the passed in CCR_ROOT and CCR_CONFIG_HOME
     * regardless of any checks.
     * 
     * @param myCCR_ROOT
     * @param myCCR_CONFIG_HOME
     * @throws CCRException
     */
    void forceAsAnonymousCollector(String myCCR_ROOT, String myCCR_CONFIG_HOME) throws CCRException {
        try {
            // No checks are made, so any existing anonymous entry is overwritten. The root must
            // contain "/ccr", as in designateAsCentralCollector.
            String instanceName = myCCR_ROOT.substring(0, myCCR_ROOT.lastIndexOf("/ccr"));
            mCentralProps.setAnonymousCol(mDsf, instanceName, myCCR_CONFIG_HOME);
        } catch (DsfInitializationException e) {
            throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
        }
    }

    /**
     * Removes this Collector as anonymous central collector from the central props
     * @param myCCR_ROOT
     * @param myCCR_CONFIG_HOME
     * @return false if the Dsf could not be initialized
     */
    boolean removeAsAnonymousCollector(String myCCR_ROOT, String myCCR_CONFIG_HOME)
    {
        try {
            String instanceName = myCCR_ROOT.substring(0, myCCR_ROOT.lastIndexOf("/ccr"));
            mCentralProps.removeAnonymousCol(mDsf, instanceName, myCCR_CONFIG_HOME);
            return true;
        }
        catch (DsfInitializationException e) {
            // False is returned only for a Dsf initialization failure. Other exceptions propagate.
            return false;
        }
    }
    
    /**
     * We sync the central property with our config home and root here
     * @throws CCRException
     */
    static void syncCentralProperty() throws CCRException
    {
        // This works without a Dsf: it uses this user's own central props file and the
        // CCR_CONFIG_HOME of the running JVM.
        CentralProps centralProps = new CentralProps(null, CentralProps.getMyCentralPropsFile().getAbsolutePath());
        try {
            centralProps.setCCR_CONFIG_HOME(Collector.getCCRRoot(), System.getProperty("CCR_CONFIG_HOME"));
        }
        catch (DsfInitializationException e) {
            throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.COLLECTOR_NOT_SETUP_ERROR, false));
        }
    }
    
    /**
     * Tells us if this Collector is the Collector of the currently running JVM.
     * @return true if the Collector is non-null and its config home equals the CCR_CONFIG_HOME system property.
     */
    static boolean isThisTheRunningCollector(OCMCollector collector)
    {
        boolean itIsMe = false;
        if (collector != null) {
            String CCR_CONFIG_HOME = collector.getConfigHome();
        
            // And what ARE the properties of the JVM we've been invoked in?
            final String runningCCR_CONFIG_HOME = System.getProperty("CCR_CONFIG_HOME");
            // The running JVM is identified by its CCR_CONFIG_HOME system property. When that
            // property is unset, nothing matches.
            itIsMe = CCR_CONFIG_HOME.equals(runningCCR_CONFIG_HOME);
        }
        return itIsMe;
    }
    
    /**
     * This method checks for the usability of the designated collector specified by the properties -- for either
     * the central or anonymous central.  "Usability" means it is not disconnected and can connect.  
     * @param oracleHomes
     * @param desiredCollectorConfigHome
     * @param desiredCollectorHome
     * @return the working collector, or null
     */
    private OCMCollector findWorkingDesignatedCollector(List oracleHomes, String desiredCollectorConfigHome, String desiredCollectorHome) {
        OCMCollector workingDesignatedCol = null;
        
        // A null config home means no designated entry exists, and null is returned.
        if (desiredCollectorConfigHome != null) {
            // The known homes are searched first, by exact root and config home.
            workingDesignatedCol = getCollectorByRootAndCch(oracleHomes, desiredCollectorHome, desiredCollectorConfigHome);
            
            if (workingDesignatedCol == null) {
                // Not among the known homes; look it up as a standalone home
                try {
                    // If the collector is not among them, it is looked up as a standalone home. A
                    // Dsf failure here just leaves the result null.
                    workingDesignatedCol = mDsf.createTargetHome(desiredCollectorHome, "Standalone").getCollectorWithConfigHome(desiredCollectorConfigHome);
                } catch (DsfInitializationException ignore) {
                }
            }
            try {
                // A collector is kept only if it is connected and its connection test passes. A
                // config home that cannot be found also counts as unusable.
                if (workingDesignatedCol == null || workingDesignatedCol.isDisconnected() || !workingDesignatedCol.testConnection()) {
                    workingDesignatedCol = null;
                }
            } catch (DsfConfigHomeNotFoundException ignore) {
                workingDesignatedCol = null;
            }
        }
        return workingDesignatedCol;
    }
    
    private OCMCollector getCollectorByRootAndCch(List oracleHomes, String desiredCollectorRoot, String desiredCollectorCch) {
        return TargetHome.getCollectorByRootAndCch(oracleHomes, desiredCollectorRoot, desiredCollectorCch);
    }
}
