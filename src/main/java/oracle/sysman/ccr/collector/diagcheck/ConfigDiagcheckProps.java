package oracle.sysman.ccr.collector.diagcheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.DiagParser;
import oracle.sysman.gcagent.addon.ocheck.DiagParserException;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Property;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadata;

/**
 * This is a wrapper class that provides easy access to diagcheck property
 * values
 */
public class ConfigDiagcheckProps
{
  /**
   * Full path to diagcheckdir
   */
  private static String s_diagcheckDir;

  /**
   * Full path to diagcheckdir/excludedir
   */
  private static String s_diagcheckExclDir;

  /**
   * The Logger
   */
  private static Logger s_log = null;

  /**
   * bundle for translatable error messages
   */
  private static MessageBundle s_bundle = null;

  /**
   * Diagcheck error file
   */
  private static final String DIAGCHECK_ERR_FILE = "diagchecks.err";

  /**
   * Backup of the diagcheck error file
   */
  private static final String DIAGCHECK_ERR_FILE_BACKUP = "diagchecks.err.bak";

  /**
   * Error code in the diagcheck error file for missing properties
   */
  private static final String ERR_MISSING_PROPS = Integer.toString(0);

  /**
   * Error code in the diagcheck error file for authentication failures
   */
  private static final String ERR_AUTHENTICATION = Integer.toString(2);

  /**
   * Bit flags combined per target in findAuthAndMissingPropsErrors, not the codes written in the
   * error file. Missing-props code "0" maps to 1 and auth code "2" maps to 2, so a target with
   * both errors gets 1 | 2 = 3.
   */
  public static final int DIAGCHECK_MISSING_PROPS_ERROR = 1;

  public static final int DIAGCHECK_AUTH_ERROR          = 2;

  static
  {
    // Both directories sit under the collector root and are fixed once at class load.
    s_diagcheckDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(), UplinkPath.DIAGCHECKS_PATH });
    s_diagcheckExclDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(), UplinkPath.CONFIG_PATH,
        "diagcheck_excludes" });
    // Logging must be configured before Logger.getInstance below, since this class may be loaded
    // before anything else set it up.
    if (!Logger.isLoggingConfigured())
    {
      configLogging();
    }
    s_log = Logger.getInstance(ConfigDiagcheckProps.class);
    s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.diagchecks.Diagcheck"); // NOTE: reusing the properties from diagcheck.
                                                                   // no need to create a separate properties file.
  }

  private static void configLogging()
  {
    Logger.init(UplinkHomeConfig.getInstance().getProperties());
  }


  /**
   * Method to parse and load diagcheck metadata
   * 
   * @param targetType
   * @return DiagMetadata JAXB object loaded from diagcheck metadata file
   */
  private static DiagMetadata parseDiagMetadata(String targetType)
  {
    DiagMetadata diagMetaData = null;
    try
    {
      // Parse failures are swallowed here and reported as null; callers treat null as "no checks
      // for this type".
      diagMetaData = DiagParser.parseDiagMetadata(s_diagcheckDir, s_diagcheckExclDir, targetType);
    }
    catch (DiagParserException e)
    {
      if (s_log.isEnabledFor(Logger.DEBUG))
        s_log.debug("Failed to parse diagcheck metadata for target type " + targetType + ": " + e.getMessage());
      diagMetaData = null;
    }

    return diagMetaData;
  }

  /**
   * A utility method to check if a property value exists for the specified instance of the
   * target type
   * 
   * @param type
   * @param name
   * @param propName
   * @return true if the property is found in targets.xml or in the diagcheck wallet
   * @throws DiagcheckException
   * @throws CommandException
   */
  public static boolean checkProperty(String type, String name, String propName) throws DiagcheckException,
      CommandException
  {


    boolean found = false;
    DiagcheckWallet wallet = DiagcheckWallet.getInstance();

    // First check targets.xml
    TargetManager targetMgr = TargetManager.getInstance();
    // Targets are reprocessed on every call, so the lookup sees the current targets.xml.
    targetMgr.processTargets();

    Target target = targetMgr.getTargetByNameType(name, type);
    if (null != target)
    {
      Object propObj = target.getTargetProperty(propName);
      if (null != propObj)
      {
        found = true;
        s_log.debug("Found property [" + type + ", " + name + ", " + propName + " in targets.xml");
      }
    }

    // The wallet is read only when targets.xml lacks the property; a targets.xml value wins.
    if (found == false)
    {
      // Now check the wallet
      found = wallet.isPropertyExist(type, name, propName);
      s_log.debug("Property [" + type + ", " + name + ", " + propName + "] exists in diagcheck wallet file:"
          + found);
    }

    return found;
  }

  /**
   * Find all properties missing for all the instances under the given type. Disabled instances are skipped.
   * 
   * @return Map <type> = Map<target name> = List of properties that are missing
   * @throws DiagcheckException
   * @throws CommandException
   */
  public static HashMap findMissingProperties(String typeName, String instName) throws DiagcheckException,
      CommandException
  {
    // variable for storing properties missing in wallet file
    HashMap propsMissingInWallet = new HashMap();

    // A name without a type is rejected; a type without a name means every instance of that type.
    if ((instName != null) && (typeName == null))
    {
      throw new DiagcheckException("Invalid arguments. targetType: " + typeName + "targetName: " + instName);
    }

    DiagcheckWallet wallet = DiagcheckWallet.getInstance();

    TargetManager targetMgr = TargetManager.getInstance();
    targetMgr.processTargets();

    String[] types = null;
    if (typeName == null)
    {
      // no type given: check all known target types
      types = targetMgr.getTargetTypes();
    }
    else
    {
      types = new String[] { typeName };
    }

    // loop through each target type
    // ----------------------------
    for (int t = 0; t < types.length; t++)
    {
      String type = types[t];
      Target[] instances = null;

      if (instName == null)
      {
        instances = targetMgr.getTargetInstances(type);
        if ((instances == null) || (instances.length == 0))
        {
          // Types with no instances are skipped without looking at their metadata.
          continue;
        }
      }
      else
      {
        Target instance = targetMgr.getTargetByNameType(instName, type);
        if (instance == null)
        {
          // A named instance absent from targets.xml is an error, not a skip, since the caller
          // asked for it explicitly.
          String msg = s_bundle.getMessage(DiagcheckMsgID.TARGET_NOT_EXIST, false, new String[] { "[" + type + ", "
              + instName + "]" });

          throw new DiagcheckException(msg);
        }
        instances = new Target[1];
        instances[0] = instance;
      }

      // init variables
      List props = new ArrayList();
      HashMap perInstProps = new HashMap();

      // parse diagcheck metadata
      // discards metadata if it can't be parsed
      DiagMetadata diagMetaData = parseDiagMetadata(type);

      if (diagMetaData == null)
      {
        // Metadata that fails to parse leaves the type out of the result, so its properties are
        // treated as not required.
        continue; // skip this target
      }

      // The parser is asked for groups without a type, so this must run right after a successful
      // parseDiagMetadata for this type.
      List groups = DiagParser.getDiagGroups();
      // loop through all groups
      // -----------------------
      for (int g = 0; g < groups.size(); g++)
      {
        // every group may list different required properties. So aggregate across groups
        DiagGroup group = (DiagGroup) groups.get(g);
        List checks = DiagParser.getDiagChecks(group);
        // loop through all diagchecks
        // --------------------------
        for (int i = 0; i < checks.size(); i++)
        {
          // each diagcheck may list different required properties. so aggregate across checks
          DiagnosticCheck check = (DiagnosticCheck) checks.get(i);
          List reqProps = check.getQueryDescriptor().getProperty();

          // loop through all properties
          // --------------------------
          for (int p = 0; p < reqProps.size(); p++)
          {
            Property prop = (Property) reqProps.get(p);
            // Only properties scoped INSTANCE, in any letter case, are checked per target.
            if (!prop.getSCOPE().equalsIgnoreCase("INSTANCE")) // skip properties that are not instance properties
            {
              continue;
            }
            // Property names are de-duplicated across all groups and checks, keeping first-seen
            // order.
            if (!props.contains(prop.getValue()))
            {
              props.add(prop.getValue());
            }
          }
        }
      }

      // loop through all instances
      // -------------------------
      List missingProps = null;
      for (int end = instances.length, start = 0; start < end; start++)
      {
        Target instance = instances[start];

        String instTargName = instance.getTargetName();

        // loop through the list of properties
        // -----------------------------------
        missingProps = new ArrayList();
        for (int propIndex = 0; propIndex < props.size(); propIndex++)
        {
          // Disabled instances end with an empty list and so are never recorded.
          if (instance.isDisabled()) // don't check properties for disabled instances
          {
            continue;
          }
          String prop = (String) props.get(propIndex);
          // First check targets.xml
          Object propObj = instance.getTargetProperty(prop);
          // A value in targets.xml counts as present; the wallet is only consulted when
          // targets.xml has none.
          if (null != propObj)
          {
            continue; // found the property - now check for next prop
          }

          // Now check the wallet
          if (!wallet.isPropertyExist(type, instTargName, prop))
          {
            missingProps.add(prop); // property missing
          }
        }

        // record missing properties found for this target
        if (missingProps.isEmpty() == false)
        {
          // Only instances with at least one missing property appear in the per-type map.
          perInstProps.put(instTargName, missingProps);
        }

      } // for each instance index

      // A type appears in the result only if at least one of its instances is missing something,
      // so an empty result means nothing is missing.
      if (perInstProps.size() != 0)
      {
        propsMissingInWallet.put(type, perInstProps);
      }

    } // for each target type

    return (propsMissingInWallet);
  }

  /**
   * Get the instance properties required by the diagchecks of the type, with their values from the diagcheck wallet.
   * 
   * @param typeName
   * @param instName
   * @return HashMap keyed by property name with the wallet value associated with it. Properties without a value in
   *         the wallet are not included.
   * @throws DiagcheckException
   */
  public static HashMap getPropertiesForTarget(String typeName, String instName) throws DiagcheckException
  {
    HashMap propsForType = new HashMap();

    // Null or empty type or name yields an empty map rather than an exception.
    if ((typeName == null) || (instName == null) || typeName.length() == 0 || instName.length() == 0)

    {
      return (propsForType); // return empty hash
    }

    DiagcheckWallet wallet = DiagcheckWallet.getInstance();
    List props = new ArrayList();
    DiagMetadata diagMetaData = parseDiagMetadata(typeName);

    if (diagMetaData == null)
    {
      return (propsForType);
    }

    List groups = DiagParser.getDiagGroups();
    // loop through all groups
    // -----------------------
    for (int g = 0; g < groups.size(); g++)
    {
      // every group may list different required properties. So aggregate across groups
      DiagGroup group = (DiagGroup) groups.get(g);

      List checks = DiagParser.getDiagChecks(group);
      // loop through all diagchecks
      // --------------------------
      for (int i = 0; i < checks.size(); i++)
      {
        // each diagcheck may list different required properties. so aggregate across checks
        DiagnosticCheck check = (DiagnosticCheck) checks.get(i);

        List reqProps = check.getQueryDescriptor().getProperty();
        // loop through all properties
        // --------------------------
        for (int p = 0; p < reqProps.size(); p++)
        {
          Property prop = (Property) reqProps.get(p);
          // skip properties that are not instance properties
          if (!prop.getSCOPE().equalsIgnoreCase("INSTANCE"))
          {
            continue;
          }

          // Names are not de-duplicated here; a repeated name just stores the same wallet value
          // again under its key.
          props.add(prop.getValue());
        }
      }
    }

    for (int p = 0; p < props.size(); p++)
    {
      String propName = (String) props.get(p);
      String propValue = wallet.getProperty(typeName, instName, propName);
      // Properties with no wallet value are left out, so a missing key means unset.
      if (propValue != null)
      {
        propsForType.put(propName, propValue);
      }
      // Only the value's length is logged, keeping wallet values themselves out of the log.
      if (s_log.isEnabledFor(Logger.DEBUG))
        s_log.debug("In getPropertiesForTarget propName=" + propName + ";valLen="
            + (propValue != null ? propValue.length() : 0));
    }

    return (propsForType);
  }

  /**
   * Returns a HashMap of all missing property errors recorded in the diagcheck error file. The key of the HashMap is
   * in the form 'targetType##targetName'
   * 
   * @return HashMap of missing properties
   * @throws DiagcheckException
   */
  public static HashMap findMissingPropsErrors() throws DiagcheckException
  {
    HashMap missingPropErrs = new HashMap();
    String errfile = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(),
        UplinkPath.STATE_PREVIOUS_PATH, DIAGCHECK_ERR_FILE });
    String errfile_backup = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(),
        UplinkPath.STATE_PREVIOUS_PATH, DIAGCHECK_ERR_FILE_BACKUP });

    String f = null;
    // The backup error file takes precedence: when it exists, the main error file is not read at
    // all.
    if (new File(errfile_backup).exists())
    {
      f = errfile_backup;
    }
    else if (new File(errfile).exists())
    {
      f = errfile;
    }
    else
    {
      return missingPropErrs;
    }

    BufferedReader br = null;
    try
    {
      br = new BufferedReader(new FileReader(f));
      String line;
      // Reading stops at end of file or at the first empty line; lines after an empty one are
      // never examined.
      while (((line = br.readLine()) != null) && (line.length() != 0))
      {
        String[] tok = new String[3];
        // Lines are split on whitespace as "type name code"; tokens beyond the third are ignored.
        StringTokenizer st = new StringTokenizer(line);
        int ind = 0;
        while (st.hasMoreTokens() && ind < 3)
        {
          tok[ind++] = st.nextToken();
        }

        // fewer than three tokens in the line. Move on gracefully.
        if (ind < 3)
        {
          s_log.debug("Invalid line read: " + line);
          continue;
        }
        // check if error code is for missing-props
        if (!tok[2].equalsIgnoreCase(ERR_MISSING_PROPS))
        {
          continue;
        }

        // Keyed "type##name", e.g. "host##myhost"; the value is the code string itself, so later
        // lines for the same target just overwrite it with the same code.
        missingPropErrs.put(tok[0] + "##" + tok[1], tok[2]);

      }
    }
    catch (FileNotFoundException fe)
    {
      throw new DiagcheckException("File not found: " + f, fe);
    }
    catch (IOException ie)
    {
      throw new DiagcheckException("IOException while examing diagcheck error file: " + f, ie);
    }
    finally
    {
      closeReader(br);
    }

    return (missingPropErrs);

  }

  /**
   * Returns a HashMap of all authentication failures recorded in the diagcheck error file. The key of the HashMap is
   * in the form 'targetType##targetName'
   * 
   * @return HashMap of authentication failures
   * @throws DiagcheckException
   */

  public static HashMap findAuthErrors() throws DiagcheckException
  {
    HashMap authErrs = new HashMap();
    String errfile = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(),
        UplinkPath.STATE_PREVIOUS_PATH, DIAGCHECK_ERR_FILE });
    String errfile_backup = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(),
        UplinkPath.STATE_PREVIOUS_PATH, DIAGCHECK_ERR_FILE_BACKUP });

    String f = null;
    if (new File(errfile_backup).exists())
      f = errfile_backup;
    else if (new File(errfile).exists())
      f = errfile;
    else
      return authErrs;

    BufferedReader br = null;
    try
    {
      br = new BufferedReader(new FileReader(f));
      String line;
      while (((line = br.readLine()) != null) && (line.length() != 0))
      {
        String[] tok = new String[3];
        StringTokenizer st = new StringTokenizer(line);
        int ind = 0;
        while (st.hasMoreTokens() && ind < 3)
        {
          tok[ind++] = st.nextToken();
        }

        // fewer than three tokens in the line. Move on gracefully.
        if (ind < 3)
        {
          s_log.debug("Invalid line read: " + line);
          continue;
        }
        // check if error code is authentication related
        if (!tok[2].equalsIgnoreCase(ERR_AUTHENTICATION))
        {
          continue;
        }

        authErrs.put(tok[0] + "##" + tok[1], tok[2]);
      }
    }
    catch (FileNotFoundException fe)
    {
      throw new DiagcheckException("File not found: " + f, fe);
    }
    catch (IOException ie)
    {
      throw new DiagcheckException("IOException while examing diagcheck error file: " + f, ie);
    }
    finally
    {
      closeReader(br);
    }

    return (authErrs);
  }

  private static void closeReader(BufferedReader br)
  {
    if (br == null)
    {
      return;
    }
    try
    {
      br.close();
    }
    catch (IOException e)
    {
      s_log.debug("Failed to close diagcheck error file: " + e.getMessage());
    }
  }

  /**
   * Returns a HashMap of all authentication failures and missing property errors recorded in the diagcheck error
   * file. The key of the HashMap is in the form 'targetType##targetName', the value an Integer combining
   * DIAGCHECK_AUTH_ERROR and DIAGCHECK_MISSING_PROPS_ERROR
   * 
   * @return HashMap of error flags per target
   * @throws DiagcheckException
   */
  public static HashMap findAuthAndMissingPropsErrors() throws DiagcheckException
  {

    HashMap authAndMissingPropErrs = new HashMap();
    String errfile = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.STATE_PREVIOUS_PATH,
        DIAGCHECK_ERR_FILE });
    String errfile_backup = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(),
        UplinkPath.STATE_PREVIOUS_PATH, DIAGCHECK_ERR_FILE_BACKUP });

    String f = null;
    if (new File(errfile_backup).exists())
    {
      f = errfile_backup;
    }
    else if (new File(errfile).exists())
    {
      f = errfile;
    }
    else
    {
      return authAndMissingPropErrs;
    }

    try
    {
      BufferedReader br = new BufferedReader(new FileReader(f));
      String line;
      while (((line = br.readLine()) != null) && (line.length() != 0))
      {
        String[] tok = new String[3];
        StringTokenizer st = new StringTokenizer(line);
        int ind = 0;
        while (st.hasMoreTokens() && ind < 3)
        {
          tok[ind++] = st.nextToken();
        }

        // fewer than three tokens in the line. Move on gracefully.
        if (ind < 3)
        {
          s_log.debug("Invalid line read: " + line);
          continue;
        }

        // Zero means no flags yet for this target.
        int errCode = 0;
        // Flags for the same target accumulate across lines, so an auth line and a missing-props
        // line for one target combine into a single entry.
        if (authAndMissingPropErrs.containsKey(tok[0] + "##" + tok[1]))
        {
          Integer errCodeObj = (Integer) authAndMissingPropErrs.get(tok[0] + "##" + tok[1]);
          errCode = errCodeObj.intValue();
        }
        if (tok[2].equalsIgnoreCase(ERR_AUTHENTICATION))
        {
          errCode |= DIAGCHECK_AUTH_ERROR;
          authAndMissingPropErrs.put(tok[0] + "##" + tok[1], new Integer(errCode));
        }
        else if (tok[2].equalsIgnoreCase(ERR_MISSING_PROPS))
        {
          errCode |= DIAGCHECK_MISSING_PROPS_ERROR;
          authAndMissingPropErrs.put(tok[0] + "##" + tok[1], new Integer(errCode));
        }
      }

      br.close();
    }
    catch (FileNotFoundException fe)
    {
      // Unlike the other readers, a file that vanishes between the exists check and the open is
      // only logged, and whatever was collected so far (an empty map) is returned.
      s_log.debug("File not found: " + f, fe);
    }
    catch (IOException ie)
    {
      throw new DiagcheckException("IOException while examing diagcheck error file: " + f, ie);
    }

    return (authAndMissingPropErrs);

  }
}
