/*
 * Runs every diagnostic check declared in the parsed metadata against one target and gathers the
 * results into a single MetricResult. evalChecks reads the target details from configData, sets
 * the Python paths that the script fetchlets use, backs up the error file once per JVM and works
 * out the target version. It then walks each group's checks, skipping duplicates, checks for other
 * platforms or versions, excluded checks, and SQL checks after an authentication failure. For each
 * check that runs, it writes key and property values into the shared configData, runs the fetchlet
 * through OCMExecuteFetchlet, keeps only rows with declared keys and hands them to
 * OCMResultOperations. Errors become exception rows, codes 0 and 2 are appended to the error file,
 * and stopChecks can end the loop between checks.
 */
package oracle.sysman.gcagent.addon.ocheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletMsgID;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.fetchlet.CallerContext;
import oracle.sysman.gcagent.addon.fetchlet.FetchletDiagException;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Key;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformChoice;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Property;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VerRange;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadata;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRule;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMConfigReader;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMExecuteFetchlet;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMResultOperations;

public class DiagChecker
{
    private static Logger s_log;
    private static MessageBundle s_bundle;
    /**
     * Static, so the error-file backup happens at most once per JVM, across all DiagChecker
     * instances.
     */
    private static boolean s_diagErrBackUp;
    /**
     * Flat list that alternates a check name (String) with its elapsed whole seconds (Long);
     * getTimingDataStr reads it in pairs.
     */
    private List m_timingdata;
    /**
     * Check names already seen by this instance across all groups. It is never cleared, so a later
     * check with the same name is warned about and skipped, including on a later evalChecks call.
     */
    private Set m_listOfDiagCheckNames;
    /**
     * Set by evalChecks before anything is written; writeToErr appends to this path, so evalChecks
     * must have run first.
     */
    private String m_diagCheckErrFile;
    /**
     * Error codes already written to the error file. Set.add returns false for a repeat, which
     * keeps the FetchletDiagException path from writing the same code twice.
     */
    private Set m_errorCodes;
    /**
     * Volatile so that a stopChecks call from another thread is seen by the running check loop.
     */
    private volatile boolean m_stopFlag;
    /**
     * Becomes 1 after a code-2 fetchlet error. From then on, checks whose fetchlet id starts with
     * "SQL" are skipped.
     */
    private int authExOccured;
    static final String DIAGCHECKS_ERRFILE = "diagchecks.err";
    /**
     * Suffix added to the error file path to name its backup copy.
     */
    static final String DIAGCHECKS_ERRFILE_BAK = ".bak";
    public static final String USER_SCRIPTS = "diagScriptsDir";
    private static final String DIAGCHECKS_DIR = "diagchecks";
    private static final String SCRIPTS_DIR = "scripts";
    private static final String LIB_DIR = "Lib";
    
    public DiagChecker() {
        this.m_timingdata = new ArrayList();
        this.m_listOfDiagCheckNames = new HashSet();
        this.m_diagCheckErrFile = null;
        this.m_errorCodes = new HashSet();
        this.m_stopFlag = false;
        this.authExOccured = 0;
    }
    
    /**
     * Returns null when DiagParser finds no metadata; otherwise it returns a result with rows for
     * each check it handled, even when it stops early. configData is modified: "keylist" and the
     * resolved property values are put into it and stay there for later checks and for the caller.
     */
    public MetricResult evalChecks(final String diagCheckDir, final String product, final String objectType, final Properties configData, final OCMExecuteFetchlet fetcher, final OCMResultOperations resOps) throws DiagCheckerException, DiagParserException {
        final String ccrconfigHome = configData.getProperty("ENVCCR_CONFIG_HOME");
        final String objectName = configData.getProperty("NAME");
        final String targetType = configData.getProperty("TYPE");
        final Target target = TargetManager.getInstance().getTargetByNameType(objectName, targetType);
        // The error file is kept in the previous-state directory under the config home.
        this.m_diagCheckErrFile = FileSpec.catfile(new String[] { ccrconfigHome, UplinkPath.STATE_PREVIOUS_PATH, "diagchecks.err" });
        // The OCM config file is named by the target's GUID. Both the platform id and a fallback
        // target version are read from it.
        final String ocmConfigFile = FileSpec.catfile(new String[] { ccrconfigHome, UplinkPath.STATE_UPLOAD_PATH, configData.getProperty("GUID") });
        final String envCcrHome = configData.getProperty("ENVCCR_HOME");
        final String dcScriptsDir = FileSpec.catfile(new String[] { envCcrHome, "diagchecks", "scripts" });
        final String scriptsLibDir = FileSpec.catfile(new String[] { envCcrHome, "diagchecks", "scripts", "Lib" });
        final String diagCheckRootDir = FileSpec.catfile(new String[] { diagCheckDir, objectType });
        // With ":" as path separator this gives
        // "<ENVCCR_HOME>/diagchecks/scripts:<ENVCCR_HOME>/diagchecks/scripts/Lib:<diagCheckDir>/<objectType>",
        // searched in that order.
        final String scriptsPath = dcScriptsDir + File.pathSeparator + scriptsLibDir + File.pathSeparator + diagCheckRootDir;
        // These are JVM-wide system properties, so the values set by the latest call apply to
        // every script run in the process.
        System.setProperty("python.home", envCcrHome);
        System.setProperty("python.path", scriptsPath);
        if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
            DiagChecker.s_log.debug("python.home set to:" + envCcrHome);
            DiagChecker.s_log.debug("python.path set to:" + scriptsPath);
        }
        System.setProperty("python.cachedir.skip", "true");
        // Records the target for the fetchlet layer; setContextCheck adds the check name for each
        // check below.
        CallerContext.setContextTarget(objectName, targetType);
        try {
            backUpFile(this.m_diagCheckErrFile);
        }
        catch (IOException e) {
            if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                DiagChecker.s_log.debug("Error backing up file:diagchecks.err");
            }
        }
        final DiagMetadata diagMetadata = DiagParser.parseDiagMetadata(diagCheckDir, product, objectType);
        // Returning here, before any result is built, is why main tests the result for null.
        if (diagMetadata == null) {
            return null;
        }
        final MetricResult metricResult = new MetricResult();
        DiagExclusions dcExcl = null;
        // A null dcExcl means nothing is excluded. The exclude-all case only gets a debug message
        // here; checks are filtered below by group and check name.
        dcExcl = DiagParser.parseDiagExclusions(product, objectType);
        if (dcExcl != null && dcExcl.isExcludeAll() && DiagChecker.s_log.isDebugEnabled()) {
            DiagChecker.s_log.debug("Diagchecks have been disabled for target type: " + objectType);
        }
        diagMetadata.getVERSION();
        int ocmResponseError = 0;
        final Iterator checkGroupsIter = DiagParser.getDiagGroups().iterator();
        DiagGroup diagGroup = null;
        DiagnosticCheck diagCheck = null;
        String tgtver = null;
        final TargetVersionRule targetVersionRule = diagMetadata.getTargetVersionRule();
        final int platformId = OCMConfigReader.getPlatformId(ocmConfigFile);
        // The version comes first from the configData property named by VERSIONPROP. If that is
        // missing, CONFIGPATH is used: "a/b/c" reads ocmConfigFile + "-a.ser" with the arguments
        // a, b, c, and any elements after the third are ignored.
        if (targetVersionRule != null) {
            final String versionprop = targetVersionRule.getVERSIONPROP();
            if (versionprop != null) {
                tgtver = configData.getProperty(versionprop);
                if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                    DiagChecker.s_log.debug("Looking up version for [" + objectName + "," + targetType + "," + versionprop + "] : " + tgtver);
                }
            }
            if (tgtver == null) {
                final String configpath = targetVersionRule.getCONFIGPATH();
                if (configpath != null) {
                    final StringTokenizer st = new StringTokenizer(configpath, "/");
                    final Vector tokens = new Vector();
                    while (st.hasMoreTokens()) {
                        tokens.addElement(st.nextToken());
                    }
                    final String[] pathElements = (String[]) tokens.toArray(new String[0]);
                    if (pathElements.length >= 3) {
                        tgtver = OCMConfigReader.getTargetVersion(ocmConfigFile + "-" + pathElements[0] + ".ser", target, pathElements[0], pathElements[1], pathElements[2]);
                        if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                            DiagChecker.s_log.debug("Looking up version based on [" + objectName + "," + targetType + "," + configpath + "(" + pathElements[0] + "," + pathElements[1] + "," + pathElements[2] + ")] : " + tgtver);
                        }
                    }
                    else {
                        DiagChecker.s_log.warn(DiagCheckerMsgID.INVALID_VERSION_CFGPATH, new String[] { objectName, targetType, configpath });
                    }
                }
            }
        }
        while (checkGroupsIter.hasNext()) {
            diagGroup = (DiagGroup) checkGroupsIter.next();
            final Iterator diagCheckIter = DiagParser.getDiagChecks(diagGroup).iterator();
            while (diagCheckIter.hasNext()) {
                // The flag is only tested between checks, so a fetchlet that is already running
                // finishes first; the rows gathered so far are returned.
                if (this.m_stopFlag) {
                    return metricResult;
                }
                diagCheck = (DiagnosticCheck) diagCheckIter.next();
                if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                    DiagChecker.s_log.debug("DiagChecker [" + objectName + "," + targetType + "," + diagGroup.getNAME() + "," + diagCheck.getNAME() + "]");
                }
                if (this.m_listOfDiagCheckNames.contains(diagCheck.getNAME())) {
                    DiagChecker.s_log.warn(DiagCheckerMsgID.DUPLICATE_CHECK, new String[] { objectName, targetType, diagCheck.getNAME(), diagGroup.getNAME() });
                }
                else {
                    this.m_listOfDiagCheckNames.add(diagCheck.getNAME());
                    // The platform filter is tested before the version filter; a check skipped by
                    // either produces no result row at all.
                    if (diagCheck.getPlatformCheck() != null && isNotSupportedPlatform(diagCheck.getPlatformCheck().getPlatformChoice(), platformId)) {
                        DiagChecker.s_log.debug("Skipping DiagCheck [" + objectName + "," + targetType + "," + diagGroup.getNAME() + "," + diagCheck.getNAME() + "]: does not match platform " + platformId);
                    }
                    else if (diagCheck.getVersionCheck() != null && isNotSupportedTargetVersion(diagCheck.getVersionCheck().getVerRange(), tgtver)) {
                        DiagChecker.s_log.debug("Skipping DiagCheck [" + objectName + "," + targetType + "," + diagGroup.getNAME() + "," + diagCheck.getNAME() + "]: does not match tgtver " + tgtver);
                    }
                    else {
                        CallerContext.setContextCheck(diagCheck.getNAME());
                        final String fetchletId = diagCheck.getQueryDescriptor().getFETCHLETID();
                        final List keyList = new ArrayList();
                        for (final Key key : (List<Key>) diagCheck.getKeyList().getKey()) {
                            keyList.add(key.getValue());
                        }
                        // Builds the comma-joined key list. Declared keys k1 and k2 give "k1,k2";
                        // a check "cpu" with no keys gets the single key "cpu_key".
                        StringBuffer keyCsv = new StringBuffer("");
                        if (keyList.isEmpty()) {
                            keyList.add(diagCheck.getNAME() + "_key");
                        }
                        final Iterator keyIter = keyList.iterator();
                        while (keyIter.hasNext()) {
                            if (!keyCsv.toString().equals("")) {
                                keyCsv = keyCsv.append(",");
                            }
                            keyCsv = keyCsv.append(keyIter.next());
                        }
                        // Set before the exclusion test, so configData holds this check's keylist
                        // even when the check is skipped.
                        configData.put("keylist", keyCsv.toString());
                        if (dcExcl == null || (!dcExcl.isGroupExcluded(diagGroup.getNAME()) && !dcExcl.isCheckExcluded(diagCheck.getNAME()))) {
                            // Once authExOccured is set, only SQL fetchlets are skipped; other
                            // fetchlets still run and get an exception row with code 1.
                            if (this.authExOccured != 0 && fetchletId.startsWith("SQL")) {
                                DiagChecker.s_log.debug("Diagcheck [" + diagCheck.getNAME() + "] for target [" + targetType + ", " + objectName + "] skipped because of authentication failure.");
                                resOps.addExceptionRow(metricResult, diagCheck.getNAME(), 1, "skip on auth failure", "DiagCheck Skipped as Auth to DB failed.");
                            }
                            else {
                                String propAttribute = null;
                                String propValue = null;
                                final Vector missingPropVec = new Vector();
                                // GLOBAL values have %name% tokens replaced from configData and
                                // are stored under the property name, so a later property can
                                // refer to an earlier one. INSTANCE values name another configData
                                // entry whose value is copied. Properties with any other scope are
                                // ignored.
                                for (final Property property : (List<Property>) diagCheck.getQueryDescriptor().getProperty()) {
                                    if (property.getSCOPE().equals("GLOBAL")) {
                                        propAttribute = property.getNAME();
                                        propValue = property.getValue();
                                        propValue = this.replaceVariables(propValue, configData, fetchletId);
                                        configData.put(propAttribute, propValue);
                                        if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                                            DiagChecker.s_log.debug("Adding to propList name=" + propAttribute + ", valueLen=" + ((propValue != null) ? propValue.length() : 0));
                                        }
                                    }
                                    else {
                                        if (!property.getSCOPE().equals("INSTANCE")) {
                                            continue;
                                        }
                                        propValue = null;
                                        propAttribute = property.getNAME();
                                        // the property value names another entry of configData
                                        final String propRef = property.getValue();
                                        if (propRef != null) {
                                            propValue = configData.getProperty(propRef);
                                        }
                                        if (propAttribute != null && propValue != null) {
                                            configData.put(propAttribute, propValue);
                                        }
                                        else if (propRef != null && propValue == null && !property.isOPTIONAL()) {
                                            missingPropVec.addElement(propRef);
                                        }
                                        if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                                            DiagChecker.s_log.debug("Adding to propList name=" + propAttribute + ", valueLen=" + ((propValue != null) ? propValue.length() : 0));
                                        }
                                    }
                                }
                                MetricResult mr = null;
                                long initialTime = 0L;
                                long finalTime = 0L;
                                // With missing properties the fetchlet is not run. The check gets
                                // an exception row with code 0, and a line is appended to the
                                // error file every time, without the m_errorCodes deduplication.
                                if (!missingPropVec.isEmpty()) {
                                    DiagChecker.s_log.warn(FetchletMsgID.MISSING_PROPERTIES, new String[] { objectName, targetType, diagCheck.getNAME(), missingPropVec.toString() });
                                    ocmResponseError = 0;
                                    resOps.addExceptionRow(metricResult, diagCheck.getNAME(), ocmResponseError, "Missing properties", missingPropVec.toString());
                                    try {
                                        writeToErr(targetType + " " + objectName + " " + ocmResponseError);
                                    }
                                    catch (IOException ioe) {
                                        DiagChecker.s_log.warn(DiagCheckerMsgID.DIAGERR_WRITE_FAILURE, new String[] { objectName, targetType, diagCheck.getNAME(), String.valueOf(ocmResponseError) });
                                    }
                                    continue;
                                }
                                try {
                                    initialTime = System.currentTimeMillis();
                                    if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                                        DiagChecker.s_log.debug("**** STARTED FOR DIAGNOSTIC CHECK **** " + diagCheck.getNAME());
                                    }
                                    mr = fetcher.executeFetchlet(fetchletId, configData);
                                    finalTime = System.currentTimeMillis();
                                    // Integer division truncates to whole seconds: 2500 ms gives
                                    // 2.
                                    final long totalTimeTaken = (finalTime - initialTime) / 1000L;
                                    if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                                        DiagChecker.s_log.debug("**** ENDED FOR DIAGNOSTIC CHECK **** " + diagCheck.getNAME() + " : TIME[ms] : " + totalTimeTaken);
                                    }
                                    this.m_timingdata.add(diagCheck.getNAME());
                                    this.m_timingdata.add(new Long(totalTimeTaken));
                                    // Rows whose first column is not a declared key are gathered
                                    // first and removed afterwards, so the Vector is not changed
                                    // while the loop iterates it. A null fetchlet result or a null
                                    // row list becomes empty.
                                    final List rowsToRemove = new ArrayList();
                                    if (mr == null) {
                                        mr = new MetricResult();
                                    }
                                    Vector rows = mr.getValueRows();
                                    if (rows == null) {
                                        rows = new Vector();
                                    }
                                    for (final ValueRow row : (Vector<ValueRow>) rows) {
                                        final String rowKey = row.getValue(0);
                                        if (!keyList.contains(rowKey)) {
                                            DiagChecker.s_log.warn(DiagCheckerMsgID.INVALID_KEY, new String[] { objectName, targetType, diagCheck.getNAME(), rowKey });
                                            rowsToRemove.add(row);
                                        }
                                    }
                                    rows.removeAll(rowsToRemove);
                                    mr.setValueRows(rows);
                                    resOps.addDataRows(metricResult, mr, diagCheck.getNAME());
                                }
                                catch (FetchletDiagException fe) {
                                    DiagChecker.s_log.warn(DiagCheckerMsgID.DCHECK_EXCEPTION, new String[] { objectName, targetType, diagCheck.getNAME(), String.valueOf(fe.getError()), fe.getMessage() });
                                    // Each error code gets an exception row. Only codes 0 and 2 go
                                    // to the error file, once per code per instance, and code 2
                                    // also turns on the SQL skip.
                                    ocmResponseError = fe.getError();
                                    if (ocmResponseError == 0 || ocmResponseError == 2) {
                                        if (this.m_errorCodes.add(new Integer(ocmResponseError))) {
                                            try {
                                                writeToErr(targetType + " " + objectName + " " + fe.getError());
                                            }
                                            catch (IOException e) {
                                                DiagChecker.s_log.warn(DiagCheckerMsgID.DIAGERR_WRITE_FAILURE, new String[] { objectName, targetType, diagCheck.getNAME(), String.valueOf(fe.getError()) });
                                            }
                                        }
                                        if (ocmResponseError == 2) {
                                            this.authExOccured = 1;
                                        }
                                    }
                                    resOps.addExceptionRow(metricResult, diagCheck.getNAME(), fe.getError(), fe.getMessage(), fe.getMessage());
                                }
                                catch (FetchletException e) {
                                    DiagChecker.s_log.debug("Error while executing fetchlet for target [" + targetType + ", " + objectName + "]: " + e.getMessage(), e);
                                    // Any other fetchlet failure is recorded as code 5 and is not
                                    // written to the error file.
                                    ocmResponseError = 5;
                                    resOps.addExceptionRow(metricResult, diagCheck.getNAME(), ocmResponseError, e.getMessage(), e.getMessage());
                                }
                            }
                        }
                        else {
                            DiagChecker.s_log.debug("Diagcheck [" + diagCheck.getNAME() + "] for target [" + targetType + ", " + objectName + "] skipped because of exclusion.");
                            // Excluded checks still produce an exception row with code 1, so they
                            // show up in the result.
                            resOps.addExceptionRow(metricResult, diagCheck.getNAME(), 1, "skipError", "DiagCheck Skipped");
                        }
                    }
                }
            }
        }
        return metricResult;
    }
    
    /**
     * Takes effect at the next check boundary in evalChecks, which then returns its partial
     * result.
     */
    public void stopChecks() {
        this.m_stopFlag = true;
    }
    
    // Replaces %name% tokens (without spaces inside) by the matching configData value; unknown names stay as written.
    public String replaceVariables(String propValue, final Properties configData, final String fetchletId) {
        final StringBuffer buffer = new StringBuffer("");
        int firstOtherChar = -1;
        int nextSpace = -1;
        int firstPersentSign = -1;
        int nextPersentSign = -1;
        String propVar = null;
        // The remaining text is scanned from its first "%". Replaced text is added to the buffer
        // and is never scanned again, so values are not expanded recursively.
        while ((firstPersentSign = propValue.indexOf("%")) != -1) {
            firstOtherChar = firstPersentSign;
            nextSpace = propValue.substring(firstOtherChar + 1).indexOf(" ");
            nextPersentSign = propValue.substring(firstOtherChar + 1).indexOf("%");
            // A "%" with no closing "%", or with a space before the closing one, is copied
            // literally. For "50% off", "50%" is copied and scanning goes on with " off".
            if (nextPersentSign == -1 || (nextSpace <= nextPersentSign && nextSpace != -1)) {
                buffer.append(propValue.substring(0, firstOtherChar + 1));
                propValue = propValue.substring(firstOtherChar + 1);
            }
            else {
                // For "a %X% b" with X=1 the name is "X", the buffer gets "a 1", and scanning goes
                // on with " b", giving "a 1 b".
                propVar = propValue.substring(firstOtherChar + 1, firstOtherChar + nextPersentSign + 1);
                String propVal = null;
                if ((propVal = (String) configData.get(propVar)) != null) {
                    buffer.append(propValue.substring(0, firstOtherChar)).append(propVal);
                }
                else {
                    // An unknown name is kept together with both signs: "a %Y% b" is copied as "a
                    // %Y%" and then " b".
                    buffer.append(propValue.substring(0, firstOtherChar + nextPersentSign + 2));
                }
                propValue = propValue.substring(firstOtherChar + nextPersentSign + 2);
            }
        }
        buffer.append(propValue);
        return buffer.toString();
    }
    
    public String getMetadataVersion() {
        return DiagParser.s_version;
    }
    
    /**
     * args[0] is the check directory and args[1] the exclusion directory; the target type is
     * always "host". The target's NAME, ENVCCR_HOME, ENVCCR_CONFIG_HOME and other properties come
     * from system properties. Prints one line per result row; parser and checker exceptions are
     * dropped.
     */
    public static void main(final String[] args) {
        final DiagChecker diagChecker = new DiagChecker();
        final OCMExecuteFetchlet fetcher = new OCMExecuteFetchlet();
        final OCMResultOperations resOps = new OCMResultOperations();
        final Properties configData = new Properties();
        // Copies every JVM system property, so values passed as -D options become configData
        // entries.
        configData.putAll(System.getProperties());
        configData.setProperty("TYPE", "host");
        try {
            // args[1] is passed as the product argument, which evalChecks gives to
            // parseDiagMetadata and parseDiagExclusions.
            final MetricResult result = diagChecker.evalChecks(args[0], args[1], "host", configData, fetcher, resOps);
            for (int i = 0; result != null && i < result.getValueRows().size(); i++) {
                System.out.println(((ValueRow) result.getValueRows().get(i)).getRowString());
            }
        }
        catch (DiagParserException dpe) {}
        catch (DiagCheckerException dce) {}
    }
    
    /**
     * Returns the instance's own list, so later checks are added to what the caller holds.
     */
    public List getTimingData() {
        return this.m_timingdata;
    }
    
    /**
     * Reads m_timingdata in name and seconds pairs: ["cpu", 2L, "mem", 0L] gives "cpu:2 mem:0 "
     * with a trailing space.
     */
    public String getTimingDataStr() {
        int timingSize = 0;
        int i = 0;
        if (this.m_timingdata != null) {
            timingSize = this.m_timingdata.size();
        }
        final StringBuffer sb = new StringBuffer();
        for (i = 0; i < timingSize; i += 2) {
            final String diagcheckName = (String) this.m_timingdata.get(i);
            final int timetaken = ((Long) this.m_timingdata.get(i + 1)).intValue();
            sb.append(diagcheckName);
            sb.append(':');
            sb.append(timetaken);
            sb.append(' ');
        }
        return sb.toString();
    }
    
    private static void backUpFile(final String diagCheckErrFile) throws IOException {
        final File f = new File(diagCheckErrFile);
        if (DiagChecker.s_diagErrBackUp) {
            return;
        }
        // The flag is set before the existence test. A missing file or a failed copy therefore
        // means the backup is never tried again in this JVM.
        DiagChecker.s_diagErrBackUp = true;
        if (!f.exists()) {
            return;
        }
        BufferedReader readErrFile = null;
        BufferedWriter writeBackUpFile = null;
        String line = null;
        readErrFile = new BufferedReader(new FileReader(f));
        try {
            writeBackUpFile = new BufferedWriter(new FileWriter(diagCheckErrFile + ".bak"));
            while ((line = readErrFile.readLine()) != null) {
                writeBackUpFile.write(line);
                writeBackUpFile.newLine();
            }
            // Opening a FileWriter without append and closing it at once empties the error file.
            final BufferedWriter writeErrFile = new BufferedWriter(new FileWriter(f));
            writeErrFile.close();
        }
        finally {
            try {
                readErrFile.close();
            }
            finally {
                if (writeBackUpFile != null) {
                    writeBackUpFile.close();
                }
            }
        }
        // Reached only if the copy succeeded; an exception above leaves the original in place.
        deleteFile(diagCheckErrFile);
    }
    
    /**
     * Appends one "TYPE NAME code" line. FileWriter in append mode creates the file if it is
     * absent.
     */
    private void writeToErr(final String errorCode) throws IOException {
        final BufferedWriter writeErrFile = new BufferedWriter(new FileWriter(this.m_diagCheckErrFile, true));
        writeErrFile.write(errorCode);
        writeErrFile.newLine();
        writeErrFile.close();
    }
    
    private static boolean deleteFile(final String fileName) throws IOException {
        final File f = new File(fileName);
        return f.delete();
    }
    
    /**
     * Returns true only when the platform id is known (non-zero) and its decimal string is not
     * among the check's PLATFORM values. With id 46 and platforms "23" and "46" the check runs;
     * with id 0 every check runs.
     */
    private boolean isNotSupportedPlatform(final List platformNames, final int platformRetured) {
        boolean supportedPlatform = true;
        final List platformNumbers = new ArrayList();
        for (final PlatformChoice platform : (List<PlatformChoice>) platformNames) {
            platformNumbers.add(platform.getPLATFORM());
        }
        if (platformRetured != 0) {
            final String checkedPlatform = String.valueOf(platformRetured);
            if (platformNames != null && !platformNumbers.contains(checkedPlatform)) {
                supportedPlatform = false;
            }
        }
        return !supportedPlatform;
    }
    
    /**
     * Returns false when no ranges are declared. With ranges but no target version it returns
     * true. Otherwise it returns false if any range, as judged by
     * DiagVersionChecker.isInRangeCheck, contains the version.
     */
    private boolean isNotSupportedTargetVersion(final List verRanges, final String targetVersion) {
        boolean present = false;
        if (verRanges != null && !verRanges.isEmpty()) {
            if (targetVersion == null) {
                return true;
            }
            for (final VerRange range : (List<VerRange>) verRanges) {
                final String startVer = range.getSTARTVER();
                final String endVer = range.getENDVER();
                if (DiagChecker.s_log.isEnabledFor(Logger.DEBUG)) {
                    DiagChecker.s_log.debug("startVersion:" + startVer + ", endVersion: " + endVer + ", targetVersion: " + targetVersion);
                }
                present |= DiagVersionChecker.isInRangeCheck(startVer, endVer, targetVersion);
            }
            return !present;
        }
        return false;
    }
    
    static {
        s_log = Logger.getInstance(DiagChecker.class);
        s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");
        // Starting false lets the first evalChecks in the JVM back up the error file.
        DiagChecker.s_diagErrBackUp = false;
    }
}
