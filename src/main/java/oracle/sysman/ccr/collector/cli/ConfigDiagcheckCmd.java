/*
 * Configures the properties that diagnostic checks need for collector targets, either by reporting
 * which ones still lack values or by prompting the user and saving the answers into the diagcheck
 * wallet. executeCommand parses the mode and an optional target type, name and property from the
 * arguments, then has TargetManager process targets and metadata before it does any lookup. With a
 * property name it handles only that one property; otherwise it runs two passes, first over
 * targets with authentication errors and then over properties that ConfigDiagcheckProps reports as
 * missing. Interactive input goes through readPropertyValue, which reads plain values through a
 * shared BufferedReader and credential values through SecurePrompter with confirmation. Both
 * readers use one static PushbackInputStream over System.in.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckException;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckWallet;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.InstanceProperty;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.SecurePrompter;

/**
 * <code>ConfigDiagcheckCmd</code> represents the diagchecks config command in addition to
 * existing CLI commands. The command signature is
 * <pre>
 * diagchecks &lt;true/false&gt; [&lt;targetType&gt; [&lt;target_name&gt; [&lt;property_name&gt;]]]
 * </pre>
 * <p>
 * With <code>false</code> the command prompts the user for the missing or failing
 * property values and saves them into the diagcheck wallet. Otherwise it only reports
 * which properties still need to be configured.
 * </p>
 */
public class ConfigDiagcheckCmd extends CollectorCliCmd
{
    /**
     * The feature name that selects this command, compared without regard to case.
     */
    private static final String CONFIG_DIAGCHECK = "diagchecks";
    // only list what needs configuring
    private static final int CONFIG_MODE_REPORT = 0;
    // prompt for the property values and save them
    private static final int CONFIG_MODE_INTERACTIVE = 1;
    private static Logger         s_log            = Logger.getInstance(ConfigDiagcheckCmd.class);
    private static MessageBundle  s_bundle=MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");
    // used to pass to SecurePrompter to read input
    private static PushbackInputStream s_inStream=null;
	// Use to buffer above input stream to read for non-credential prop
	private static BufferedReader s_inBR = null; 

    /**
     * Tells whether this is the command for Collector
     */
    public static boolean isMyCommand(String sFeature)
    {
        // Matching ignores case, so "DIAGCHECKS" also selects this command, and a null feature
        // gives false rather than throwing.
        return (CONFIG_DIAGCHECK.equalsIgnoreCase(sFeature) ? true : false);
    }

    /**
     * <p>Executes the command. Accepts the following parameters
     * <ul>
     * <li>TrueOrFalse</li>
     * <li>TargetType</li>
     * <li>TargetName</li>
     * <li>PropertyName</li>
     * </ul>
     * </p>
     * @throws CCRException is thrown when the given target does not exist.
     */
    public void executeCommand(String[] asArgs) throws CCRException
    {
        String targetType   = null;
        String targetName   = null;
        String propertyName = null;
        // default mode, only report.
        int nConfigMode     = CONFIG_MODE_REPORT; 

        // A length of 1 means only the feature name was given with no true/false mode, and
        // anything beyond the five positions described below is refused; e.g. {"diagchecks"}
        // prints the invalid-command message and ends.
        if(asArgs.length > 5 || asArgs.length == 1)
        {
            System.out.println(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_VAL_ERR, false));
            return;
        }
        /*
         * asArgs[0] = diagchecks, asArgs[1] = true/false,
         * if passed, asArgs[2] = TargetType, asArgs[3] = TargetName, asArgs[4] = PropertyName
         */
	    if ( (asArgs[1].equalsIgnoreCase("false")) ) {
            // Only the word "false", in any case, selects prompting; "true" or any other word such
            // as "yes" keeps report mode.
            nConfigMode = CONFIG_MODE_INTERACTIVE;
        }
        // Blank or whitespace-only arguments count as absent; e.g. {"diagchecks","true","
        // ","db1"} leaves targetType null while targetName becomes "db1".
        if( (asArgs.length > 2) && (asArgs[2].trim().length() >0) ) {
            targetType = asArgs[2].trim();
        }
        if( (asArgs.length > 3) && (asArgs[3].trim().length() >0) ) {
            targetName = asArgs[3].trim();
        }
        if( (asArgs.length > 4) && (asArgs[4].trim().length() >0) ) {
            propertyName = asArgs[4].trim();
        }                

	// Obtained before the branches because the single-property path and both passes below all save
	// through it.
	DiagcheckWallet wallet = DiagcheckWallet.getInstance();
	TargetManager targetManager = TargetManager.getInstance();
	// Targets and their metadata are processed once per command, ahead of every
	// getTargetByNameType and getTargetMetadata call that follows.
	targetManager.processTargets();
	targetManager.processTargetMetadata();
        Target target = null;

        // If propertyname is in arg, handle only that property
        if (propertyName != null) {
            // A property name requires all five positions, so the name and type come from
            // asArgs[3] and asArgs[2], or stay null if those were blank.
            target = targetManager.getTargetByNameType(targetName, targetType);
            
            // An unknown target fails the whole command with DiagcheckException, in report and
            // interactive mode alike.
            if (target == null) {
                throw new DiagcheckException(s_bundle.getMessage(CliMsgID.DIAGCHECKS_TGT_NOT_EXIST, false,
                           new String[] {targetType, targetName}));
            }
            
            /* In report mode, only tell whether the property has been set already or not */ 
            if (nConfigMode == CONFIG_MODE_REPORT) {
                // Report mode neither prompts nor writes the wallet here; it prints one of two
                // status messages and ends the command, so both passes below are skipped.
                if (ConfigDiagcheckProps.checkProperty(targetType, targetName, propertyName)) {   
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_CONFIGURED, false));
                }
                else {
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_NOT_CONFIGURED, false));
                }
                
                return;
            }
                
            TargetMetadata metadata = targetManager.getTargetMetadata(targetType);
            InstanceProperty prop_meta = null;
            
            if (metadata != null) {
                prop_meta = metadata.getInstanceProperty(propertyName);
            }
            
            boolean isCredential;
            
            if (prop_meta != null) {
                isCredential = prop_meta.isCredential();
            }
            else {
                // With no metadata for the type, or no definition of the property in it, the value
                // is handled as a credential: it is read through SecurePrompter and must be typed
                // twice.
                isCredential = true;
                if (s_log.isDebugEnabled()) {
                    s_log.debug("Property (" + propertyName + ") is not defined in target metadata file.");
                }
            }
            
            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_TARGET_PROMPT, false) + " [" + targetType + ", " +
                               targetName + "], " + s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPERTY_PROMPT, false) +
                               ": " + propertyName);
            
            // Required here, so readPropertyValue asks again after an empty entry; for a plain
            // property, end of input returns null instead.
            char[] value = readPropertyValue(false,     /* optional */
                                             isCredential);  /* encrypt */
            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SAVING_FILE, false));
            wallet.setProperty(targetType, targetName, propertyName, value);
            // The single-property path ends here, so neither pass below runs.
            return;
        }

        // 1. Find auth errors, it may need to update existing wallet properties, could be invalid.
        HashMap hmAuthErrors = ConfigDiagcheckProps.findAuthErrors();
        
        // Pass 1: each key of the auth-error map names one target; the map's values are not read
        // here.
        if (hmAuthErrors != null && (!hmAuthErrors.isEmpty())) {
            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_CONFIG_AUTH_ERRORS, false));
            for (Iterator it = hmAuthErrors.keySet().iterator(); it.hasNext(); ) {
                String keyName = (String)it.next();
                
                /* Key name holds <TargetType>##<TargetName> */
                String nameValues[] = new String[2];
                // StringTokenizer treats "##" as a set of delimiter characters, so any run of '#'
                // splits the key; e.g. "host##web1" gives type "host" and name "web1". A name that
                // contains '#' splits further, and only the first two tokens are kept.
                StringTokenizer st = new StringTokenizer(keyName, "##");
                int count=0;
                
                while (st.hasMoreTokens()) {
                    if (count < nameValues.length) {
                        nameValues[count] = st.nextToken();
                    }
                    else {
                        break;
                    }
                    
                    count++;
                }
                
                // A key with a single token leaves tgtName null.
                String tgtType = nameValues[0];
                String tgtName = nameValues[1];
                TargetMetadata metadata = null;
                Vector propNames = new Vector();
                metadata = targetManager.getTargetMetadata(tgtType);
                
                // A target is skipped in both modes if its type has no metadata or its name no
                // longer resolves to a target.
                if (metadata != null) {
                    Vector instanceProps = metadata.getInstanceProps();
                    Target aTarget = targetManager.getTargetByNameType(tgtName, tgtType);
                    
                    if (aTarget == null) {
                        continue;
                    }
                    
                    HashMap returnVal = new HashMap(); /* map<prop_name,prop_values> */
                    if (nConfigMode == CONFIG_MODE_REPORT) {
                        // The label is printed without a newline; the property list below finishes
                        // the line.
                        System.out.print("[" + tgtType + ", " + tgtName + "]: ");
                    }
                    
                    // collect the metadata properties the target does not have
                    for (int j=0; j < instanceProps.size(); j++) {
                        InstanceProperty instanceProp = (InstanceProperty) instanceProps.elementAt(j);
                        String instancePropName = instanceProp.getName();
                        
                        // A metadata property needs a value when the target defines none for it;
                        // properties the target already has are never prompted in this pass.
                        if (aTarget.getTargetProperty(instancePropName) == null) {
                            propNames.add(instanceProp);
                        }
                    }

                    for (int i=0;i<propNames.size(); i++) {
                        InstanceProperty missingProp = (InstanceProperty) propNames.elementAt(i);
                        boolean isCredential = missingProp.isCredential();

                        if (nConfigMode == CONFIG_MODE_INTERACTIVE) {
                            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_TARGET_PROMPT, false) + " [" +
                                               tgtType + ", " + tgtName + "], " +
                                               s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPERTY_PROMPT, false) + ": " +
                                               missingProp.getName());
                            
                            // Optional here: an empty entry is reported as skipped and left out of
                            // the map, so it is not saved.
                            char[] value = readPropertyValue(true,         /* optional */
                                                             isCredential);   /* encrypt */
                            
                            if (value == null || value.length == 0) {
                                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SKIPPED, false));
                            }
                            else {
                                // Values are gathered per target and written in a single
                                // setProperties call after all of that target's prompts.
                                returnVal.put(missingProp.getName(), value);
                            }
                        }
                        else {
                            // list the property names only
                            System.out.print(missingProp.getName());
                            // Three names a, b, c print as "a, b, c", and the newline comes after
                            // the last one.
                            if (i < propNames.size() -1) {
                                System.out.print(", ");
                            }
                            else {
                                System.out.println("");
                            }
                        }
                    }
                    
                    // With no missing properties the loop prints nothing, so this newline closes
                    // the label line opened above.
                    if (nConfigMode == CONFIG_MODE_REPORT && propNames.isEmpty()) {
                        System.out.println("");
                    }

                    // Nothing is written for a target when every one of its prompts was skipped.
                    if (nConfigMode == CONFIG_MODE_INTERACTIVE && (!returnVal.isEmpty())) {
                        System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SAVING_FILE, false));
                        wallet.setProperties(tgtType, tgtName, returnVal);
                    }
                }
            }
        }
                
        // 2. Find properties that have not been configured yet.
        HashMap missingProperties = ConfigDiagcheckProps.findMissingProperties(targetType, targetName);

	// Pass 2 runs after pass 1 in both modes and is filtered by the type and name from the
	// arguments, either of which may be null. An empty or null result ends the command with only a
	// debug log line, so the configCCR hint below is not printed.
	if (missingProperties == null || missingProperties.isEmpty()) {
	    s_log.debug("No missing property needs to be configured.");
	    // no missing properties, return.
            return;
	}
	else {
            if (nConfigMode == CONFIG_MODE_INTERACTIVE) {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_CONFIG_PROPS_PROMPT, false));
            }
            else {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPS_NEED_CONFIG_PROMPT, false));
            }
                       
            for (Iterator i = missingProperties.keySet().iterator(); i.hasNext(); ) {
                String tType = (String)i.next();
                // The result is nested: each target type maps to a map from target name to a list
                // of property-name strings.
                HashMap beneficaryMap = (HashMap)missingProperties.get(tType);
                Iterator j = beneficaryMap.keySet().iterator();
                // Metadata is looked up once per type and may be null, in which case every
                // property of that type is prompted as a credential.
                TargetMetadata metadata = targetManager.getTargetMetadata(tType);
                
                s_log.debug("configure missing properties for targe type: " + tType);
                while (j.hasNext()) {
                    String tName = (String)j.next();
                    HashMap returnVal = new HashMap(); /* map<prop_name,prop_values> */
                    List missingPropsTemp = (List) beneficaryMap.get(tName);
                    
                    s_log.debug("configure missing properties for target name: " + tName);
                    if (nConfigMode == CONFIG_MODE_INTERACTIVE) {
                        for (int k =0; k< missingPropsTemp.size(); k++) {
                            String pName = (String)missingPropsTemp.get(k);
                            s_log.debug("configure missing property name: " + pName);
                            InstanceProperty missing_prop = null;
                            
                            if (metadata != null) {
                                missing_prop = metadata.getInstanceProperty(pName);
                            }
                            
                            boolean isCredential;
                            
                            if (missing_prop != null) {
                                isCredential = missing_prop.isCredential();
                            }
                            else {
                                // The same fallback as the single-property path: a property the
                                // metadata does not define is read as a credential.
                                isCredential = true;
                                if (s_log.isDebugEnabled()) {
                                    s_log.debug("Property (" + pName + ") is not defined in target metadata file.");
                                }
                            }
                            
                            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_TARGET_PROMPT, false) + " [" +
                                               tType + ", " + tName + "], " +
                                               s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPERTY_PROMPT, false) + ": " +
                                               pName);
                            
                            char value[] = readPropertyValue(true,         /* optional */
                                                             isCredential);   /* encrypt */
                            // As in pass 1, a skipped entry is left out, so only the values
                            // actually entered reach the wallet.
                            if (value == null || value.length == 0) {
                                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SKIPPED, false));
                            }
                            else {
                                returnVal.put(pName, value);
                            }
                        }
                        
                        // Properties are saved once per target name, and only if at least one
                        // value was entered.
                        if (!returnVal.isEmpty()) {
                            System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_SAVING_FILE, false));
                            wallet.setProperties(tType, tName, returnVal);
                        }
                    }
                    else {
                        // list the property names only
                        System.out.print("[" + tType + ", " + tName + "]: ");
                        // The same separator logic as in pass 1: commas go between names and a
                        // newline follows the last one.
                        for (int k =0; k< missingPropsTemp.size(); k++) {
                            System.out.print((String)missingPropsTemp.get(k));
                            if (k < missingPropsTemp.size() -1) {
                                System.out.print(", ");
                            }
                            else {
                                System.out.println("");
                            }
                        }
                    }
                }
	    }

            // Only report mode ends with this message, which receives the configCCR option string
            // as its argument.
            if (nConfigMode == CONFIG_MODE_REPORT) {
                String optionToUse = "configCCR -D [-T targetType [ -N targetName [-P propertyName]]]";
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_RUN_CONFIGCCR_CMD, false,
                                                       new String[] {optionToUse}));
            }
        }
    }

    /**
     * A helper method to prompt and read property value from user
     */
   private static char[] readPropertyValue(boolean propOptional,
                                           boolean encrypt) {
        // Starts as null; the null and empty checks below rely on this when nothing gets read.
        char[] value = null;
        boolean propDone = false;
        
        // Created on the first call and kept static, so every prompt, plain or secure, reads from
        // one stream over System.in. The BufferedReader is kept the same way, so input it has
        // already buffered stays available to later plain reads.
        if (s_inStream == null) {
            s_inStream = new PushbackInputStream(System.in);
        }
        
        // Repeats until a value is accepted: a required property asks again after empty input, and
        // a credential asks again when the confirmation differs.
        while (! propDone) {
            if (! encrypt) {
                System.out.print(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_PROMPT, false));
                try {
                    if (s_inBR == null) {
                        s_inBR = new BufferedReader(new InputStreamReader(s_inStream));
                    }
                    String line = s_inBR.readLine();
                    // End of input leaves the loop at once with null, even for a required
                    // property, so the empty-value retry below is never reached.
                    if (line == null) {
                        value = null;
                        break;
                    }
                    value = line.toCharArray();
                }
                catch (IOException ioe) {
                    // The value from a failed read is not replaced; the loop only repeats after an
                    // empty value, so the checks below then see null or empty input.
                    s_log.debug("Failed to read user input", ioe);
                }
            }
            else {
                // SecurePrompter is pointed at the shared stream before each secure read, so it
                // consumes the same input as the plain reads.
                SecurePrompter.setInStream(s_inStream);
                value = SecurePrompter.
                        readResponse(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_PROMPT, false));
            }

            // On empty input, an optional property returns at once with that null or empty value,
            // while a required one prints a message and asks again.
            if (value == null || value.length == 0) {
                if (propOptional) {
                    propDone = true;
                    break;
                }
                else {
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROPVAL_CANNOT_EMPTY, false));                       
                    continue;
                }
            }

            // A plain value is accepted as typed. A credential is read a second time through
            // SecurePrompter and compared element by element with Arrays.equals.
            if (! encrypt) {
                propDone = true;
            }
            else {
                // Get the confirmed value
                if (Arrays.equals(value,
                                  SecurePrompter.
                                  readResponse(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_CONFIRM, false)))) {
                    // Value matches, hence proceed
                    propDone = true;
                }
                else {
                    // On a mismatch propDone stays false, so both the entry prompt and the
                    // confirmation prompt are asked again.
                    System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_PROP_ENTRY_MISMATCH, false)); 
                }
            }
        } // while

        // Returns the accepted value, or null or empty when an optional prompt is skipped or plain
        // input ends.
        return value;
    }
}
