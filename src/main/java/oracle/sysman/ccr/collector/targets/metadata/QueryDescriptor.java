package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * QueryDescriptor. The QD is compirsed of an FetchletID and a list of properties
 * and is executed to generate the result for the metric.
 */
public class QueryDescriptor implements ValiditySelectorEnabled
{
  static Logger        s_log              = Logger.getInstance(QueryDescriptor.class);
  static MessageBundle s_bundle           = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");

  static final String  TAGNAME            = "QueryDescriptor";
  private static final String     ATTR_FETCHLETID    = "FETCHLET_ID";

  private String m_fetchletId = null;
  private Vector m_properties = null;
  private Element        m_elementQD          = null;
  private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();

  /**
   * Prefix for the names of environment variable properties
   */
  static final String ENV_PREFIX               = "ENV";

  /**
   * System properties that shall be passed to fetchlets
   */
  static final String ENV_LD_PRELOAD                     = "LD_PRELOAD";
  static final String ENV_PROP_PERL5LIB        = "PERL5LIB";

  static final String ENV_PROP_EMDROOT         = "EMDROOT";
  static final String ENV_PROP_ORACLE_HOME        = "ORACLE_HOME";
  static final String ENV_PROP_CCR_CONFIG_HOME    = "CCR_CONFIG_HOME";


  static final String ENV_EMAGENT_PERL_TRACE_DIR       = "EMAGENT_PERL_TRACE_DIR";

  static final String ENV_EMAGENT_PERL_TRACE_LEVEL       = "EMAGENT_PERL_TRACE_LEVEL";

  static final String ENV_AGENT_HOME                    = "AGENT_HOME";

  static final String ENV_EMSTATE                       = "EMSTATE";
  static final String TNS_ADMIN              = "TNS_ADMIN";

  static final String ENV_CCR_HOME               = "CCR_HOME";
  static final String ENV_CCR_JAVA_HOME               = "CCR_JAVA_HOME";
  static final String ENV_CRS_HOME                = "CRS_HOME";
  static final String ENV_USER_ORACLE_HOME        = "USER_ORACLE_HOME";
  static final String ENV_COMSPEC                 = "COMSPEC";
  static final String ENV_SYSTEMROOT            = "SYSTEMROOT";
  static final String ENV_TZ                    = "TZ";
  static final String ENV_AGENTPROXYHOME              = "AGENTPROXYHOME";

  /**
   * jdbc thin switch
   */
   static final String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";

  private final String ENV_WL_HOME                      = "WL_HOME";
  private final String ENV_BEA_HOME                     = "BEA_HOME";
  private final String ENV_ORACLE_INSTANCE              = "ORACLE_INSTANCE";

  static final String ENV_JAVA_HOME = "JAVA_HOME";

  static
  {
    try
    {
      // These statics are declared without initializers further down. Adding "= null" there would
      // reset them after this block runs, because static initializers execute in textual order.
      // s_propMatch splits at the first '=': "A=b=c" gives name "A" and value "b=c", and "=x"
      // gives an empty name. A failure here aborts class initialization.
      s_propMatch = new RE("^([^=]*)=(.*)$");
      m_varExpression = new RE("%([^%]+)%");
    }
    catch (RESyntaxException rese)
    {
      throw new RuntimeException("Error with creating regular expression - " + rese.getMessage());
    }
  }

  /**
   * Constructs a QueryDescriptor enclosed in a designated element.
   *
   * @param   element            the enclosing element.
   * @exception SAXException     on XML parsing errors.
   */
  public QueryDescriptor(Element element) throws SAXException
  {
    m_properties = new Vector();
    // This must be set before addProperties and addValidIfs, which read it.
    m_elementQD = element;
    NamedNodeMap namedNodeMap = element.getAttributes();
    Attr attrFetchletId = (Attr)(namedNodeMap.getNamedItem(ATTR_FETCHLETID));
    // A missing or empty FETCHLET_ID rejects the element.
    if (attrFetchletId != null)
    {
      m_fetchletId = attrFetchletId.getValue();
      if (m_fetchletId == null || m_fetchletId.equals(""))
      {
        throw new SAXException("Invalid value for FETCHLET_ID in QueryDescriptor");
      }
    }
    else
    {
      throw new SAXException("Invalid value for FETCHLET_ID in QueryDescriptor");
    }
    addProperties();
    addValidIfs();
  }

  /**
   * Constructs a QueryDescriptor with a specified fetchletId
   * and a vector of properties.
   *
   * @param   fetchletId         the fetchletId for this query descriptor.
   */
  public QueryDescriptor(String fetchletId, Vector properties)
  {
    // The ValidIf list stays empty here. properties must not be null, because addProperty and
    // getProperties dereference it.
    m_fetchletId = fetchletId;
    m_properties = properties;
  }


  /**
   * Default properties referenced by ore daemon jse fetchlets.
   * They exclude environment variables
   */
  private void getDefaultProperties(Properties properties, Target target)
  {
    //add target display name
    properties.put(
                    "TYPE_DISPLAY_NAME",
                    TargetManager.getInstance().getTargetTypeDisplayName(target.getTargetType()));
  }

  /**
   * Default environment variables for DaemonJSE fetchlets.
   */
  private void getDefaultEnvProperties(Target target, Properties properties)
  {

    String envVar;
    envVar=null;
    if ((envVar = System.getProperty(ENV_LD_PRELOAD)) != null)
    {
      properties.put(ENV_PREFIX + ENV_LD_PRELOAD, envVar);
    }

    envVar=null;
    if ((envVar=System.getProperty(ENV_CCR_JAVA_HOME)) !=null)
    {
        properties.put(ENV_PREFIX + ENV_CCR_JAVA_HOME, envVar);
    }

    properties.put(ENV_PREFIX + ENV_CCR_HOME,
      FileSpec.catfile( new String[]{Collector.getCCRRoot(),UplinkPath.LIVE_LINK_PATH}));

    // SHLIB_VAR holds a name=value pair
    envVar=System.getProperty("SHLIB_VAR");
    // a matcher of its own over the shared compiled expression, so threads keep their own groups
    RE propMatch = new RE( s_propMatch.getProgram() );
    if( envVar!=null && propMatch.match( envVar ))
    {
      // The name from SHLIB_VAR is used as given. It can overwrite ENVLD_PRELOAD, ENVCCR_JAVA_HOME
      // or ENVCCR_HOME set above, while the keys put below override it. An empty name yields the
      // bare key "ENV".
      properties.put(ENV_PREFIX + propMatch.getParen(1),propMatch.getParen(2));
    }

    properties.put(ENV_PREFIX + ENV_PROP_CCR_CONFIG_HOME,Collector.getCCRConfigHome());

    // EMDROOT gets the same path as CCR_HOME.
    properties.put(ENV_PREFIX + ENV_PROP_EMDROOT,
      FileSpec.catfile( new String[]{Collector.getCCRRoot(),UplinkPath.LIVE_LINK_PATH}));

     properties.put(
      ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_DIR,
      FileSpec.catfile( new String[]{AgentConfig.getRootStateDir(),UplinkPath.LOG_PATH}));

    envVar=null;
    if ((envVar = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null)
    {
      properties.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_LEVEL, envVar);
    }

    envVar=null;
    if ((envVar = System.getProperty(ENV_SYSTEMROOT)) != null)
    {
      properties.put(ENV_PREFIX + ENV_SYSTEMROOT, envVar);
    }

    // the following are user environment and target instance specific properties.
    setTargetInstanceSpecificEnvVar(target,properties,TNS_ADMIN);
    setTargetInstanceSpecificEnvVar(target,properties,ENV_CRS_HOME);
    setTargetInstanceSpecificEnvVar(target,properties,ENV_PROP_ORACLE_HOME);
    setTargetInstanceSpecificEnvVar(target,properties,ENV_USER_ORACLE_HOME);
    setTargetInstanceSpecificEnvVar(target,properties,ENV_COMSPEC);
    setTargetInstanceSpecificEnvVar(target,properties,ENV_EMSTATE);

    setTargetInstanceSpecificEnvVar(target,properties,ENV_TZ);

    setTargetInstanceSpecificEnvVar(target,properties,ENV_WL_HOME);
    setTargetInstanceSpecificEnvVar(target,properties,ENV_BEA_HOME);

    setTargetInstanceSpecificEnvVar(target,properties,ENV_ORACLE_INSTANCE);
    setTargetInstanceSpecificEnvVar(target,properties,"CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES");



     // If own central collector, but running in different CCR_HOMEs
     setTargetInstanceSpecificEnvVar(target,properties,"CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH");

    // Notify fetchlet that Collector is only Executing against its own central
    // collector. Not being asked to execute against another DCs coll.loc.
    // If ENV_CCR_I_AM_CENTRAL_COLLECTOR is not set, then assume false.
    // If ENV_CCR_I_AM_CENTRAL_COLLECTOR is present, then assume true.

    if ((envVar = System.getProperty("CCR_I_AM_CENTRAL_COLLECTOR")) != null)
    {
      properties.put(ENV_PREFIX + "CCR_I_AM_CENTRAL_COLLECTOR", "true");
    }

    envVar=null;
    // AGENT_HOME is always passed as "0", whatever the system properties hold.
    properties.put(ENV_PREFIX + ENV_AGENT_HOME, "0");

    if ((envVar = System.getProperty(ENV_AGENTPROXYHOME)) != null)
    {
      properties.put(ENV_PREFIX + ENV_AGENTPROXYHOME, envVar);
    }


    if ((envVar = System.getProperty(ENV_JDBC_OCI_SWITCH)) !=null )
    {
      properties.put(ENV_PREFIX + ENV_JDBC_OCI_SWITCH, envVar);
    }
  }



  /**
   * Sets target instance specific property, e.g. for TNS_ADMIN.
   * First priority is given to the target home specific property. For non-existence
   * of such property, the system property is looked into.
   *
   * @param target     target instance.
   * @param properties properties imported to fetchlet.
   * @param propName   property name.
   */
  private void setTargetInstanceSpecificEnvVar(Target target,Properties properties,String propName)
  {

    String propValue = null;

    // A target home value takes precedence even when it is an empty string. The system property is
    // consulted only when that lookup returns null, and the key is left out when both are null.
    propValue = target.getTargetHomeSpecificPropterty(propName);

    if ( propValue == null )
    {

      propValue = System.getProperty(propName);

    }

    if ( propValue != null )
    {
      properties.put(ENV_PREFIX + propName, propValue);
    }

  }


  /**
   * Plugins environment variables e.g. PERL5LIB
   */
  private void getCustomEnvProperties(Properties properties, Target target)
  throws FetchletException
  {
    String targetType = target.getTargetType();
    String pluginId = null;
    try
    {
      pluginId = PluginsMetadata.getPluginId(targetType);
    }
    catch (RuntimeException rte)
    {
      throw new FetchletException("Error reading plugins metadata for type \"" +
                                  targetType+ "\". " + rte.getMessage(), rte);
    }

    String perl5lib = null;


    // The plugin directories are appended to the initial PERL5LIB
    String initPerl5Lib = System.getProperty(ENV_PROP_PERL5LIB);

    String DISCOVERDIR =
      FileSpec.catfile( new String[]{Collector.getCCRRoot(),
               UplinkPath.getDiscoverPath(pluginId)});

    String SCRIPTSDIR =
      FileSpec.catfile( new String[]{Collector.getCCRRoot(),
               UplinkPath.getScriptsPath(pluginId)});

    String DEFAULT_DISCOVERDIR =
    FileSpec.catfile( new String[]{Collector.getCCRRoot(),
             UplinkPath.getDiscoverPath("default")});

    String DEFAULT_SCRIPTSDIR =
    FileSpec.catfile( new String[]{Collector.getCCRRoot(),
             UplinkPath.getScriptsPath("default")});

    String pathSeparator = System.getProperty("path.separator");
    // With ":" as separator and pluginId "ocm", the result is "<PERL5LIB>:<ocm discover>:<ocm
    // scripts>". Plugins other than "ocm" and "default" get the default directories first and then
    // their own scripts directory, but not their own discover directory.
    if ( pluginId.equals("ocm"))
      perl5lib = initPerl5Lib + pathSeparator + DISCOVERDIR + pathSeparator + SCRIPTSDIR;
    else if ( pluginId.equals("default"))
      perl5lib = initPerl5Lib + pathSeparator + DEFAULT_DISCOVERDIR + pathSeparator + DEFAULT_SCRIPTSDIR;
    else
      perl5lib = initPerl5Lib + pathSeparator + DEFAULT_DISCOVERDIR + pathSeparator + DEFAULT_SCRIPTSDIR +
              pathSeparator + SCRIPTSDIR;

    if (perl5lib != null)
      properties.put(ENV_PREFIX + ENV_PROP_PERL5LIB, perl5lib);
  }

  /**
   * Adds ValidIfs
   */
  private void addValidIfs() throws SAXException
  {
    // ValidIf elements are also gathered from all descendants, not only direct children.
    NodeList itemList = m_elementQD.getElementsByTagName("ValidIf");
    for (int i = 0; i < itemList.getLength(); i++)
    {
      Node itemNode = itemList.item(i);
      if (itemNode.getNodeType() == Node.ELEMENT_NODE)
      {
        ValidIf element = new ValidIf((Element)itemNode);
        m_ValidIfList.add(element);
      }
    }
  }

  /**
   * Add properties to thos QueryDescriptor
   *
   *
   */
  private void addProperties() throws SAXException
  {
    // getElementsByTagName returns matching descendants at any depth in document order, so
    // Property elements nested inside child elements are added too.
    NodeList itemList = m_elementQD.getElementsByTagName("Property");
    for (int i = 0; i < itemList.getLength(); i++)
    {
      Node itemNode = itemList.item(i);
      if (itemNode.getNodeType() == Node.ELEMENT_NODE)
      {
        Property element = new Property((Element)itemNode);
        addProperty(element);
      }
      else if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Encountered a non-element Property node");
      }
    }
  }

  /**
   * Returns the fetchlet ID that refers to the executable that implements
   * this query descriptor.
   *
   * @return      the fetchlet ID that refers to the executable that implements
   * this query descriptor.
   */
  public String getFetchletId()
  { return m_fetchletId; }

  /**
   * Adds a property into the property list of this query descriptor. The
   * properties are eventually fed into the fetchlet, which then uses
   * them to fetch the metric result.
   *
   * @param       prop            the property to add to the query descriptor.
   */
  public void addProperty(Property prop)
      { m_properties.add(prop); }


  /**
   * Collect information using this QueryDescriptor instance against a specified target
   *
   * @param target    the target from which to collect the metric.
   * @param withDefaults whether default and environment properties are added
   *
   * @return      the result object containing the collected metric. Can return null.
   *
   * @exception   FetchletException is thrown if collection errors occur.
   */
  public MetricResult collect(Target target, boolean withDefaults)
      throws FetchletException
  {
    MetricResult result = null;
    // The fetchlet is resolved before any property work, so an unreadable registry fails the
    // collection even when properties would not resolve.
    Fetchlet fetchlet = getFetchletInstance();

    Properties runtimeProperties = new Properties();

    //imbed default properties for DaemonJSE fetchlets
    if (withDefaults)
    {
      getDefaultProperties(runtimeProperties,target);
      getDefaultEnvProperties(target,runtimeProperties);
      getCustomEnvProperties(runtimeProperties, target);
    }

    //imbed target properties
    if (!getProperties(runtimeProperties, target))
    return result;

    // collect the data only if all the <Property> properties were discovered

      result = fetchlet.getMetric(runtimeProperties);

    return result;
  }

  /**
   * Collect information using this QueryDescriptor instance against a specified target
   * with default properties.
   *
   *
   * @param target    the target from which to collect the metric.
   *
   * @return      the result object containing the collected metric. Can return null.
   *
   * @exception   FetchletException is thrown if collection errors occur.
   */
  public MetricResult collect(Target target)
      throws FetchletException
  {
    return collect(target, true);
  }

  /**
   * Collects the properties from the configuration and target meta data e.g. oracle_home.
   * Adds them to the <Property> properties.
   *
   * @param  properties properties passed to the fetchlet.
   * @return true if all properties where successfully discovered, false otherwise.
   */
  private boolean getProperties(Properties properties, Target target)
  throws FetchletException
  {
    String pluginId = null;
    String targetType = target.getTargetType();
    try
    {
      pluginId = PluginsMetadata.getPluginId(targetType);
    }
    catch (RuntimeException rte)
    {
      throw new FetchletException("Error reading plugins metadata for type \"" +
                                  targetType+ "\". " + rte.getMessage(), rte);
    }

    String SCRIPTSDIR =
      FileSpec.catfile( new String[]{Collector.getCCRRoot(),
               UplinkPath.getScriptsPath(pluginId)});

    HashMap resolvableMap = new HashMap();

    // "scriptsDir" is consulted for scope 3 only after the configuration lookup, so a
    // configuration property of the same name wins.
    resolvableMap.put("scriptsDir", SCRIPTSDIR);

    Config ucmconfig = UplinkHomeConfig.getInstance();

    int numDefaultProperties = m_properties.size();
    for (int i = 0; i < numDefaultProperties; i++)
    {
      Property prop = (Property)m_properties.get(i);
      String propName = prop.getName();
      String propVal = null;
      String propValStr = prop.getContents();

      logDuplicateEncountered(properties, propValStr);

      switch (prop.getScopeId())
      {
        case 1:
          propVal = target.getTargetProperty(propValStr);
          break;
        case 3:
          propVal = ucmconfig.getProperty(propValStr);

          // query the resolved property set
          if (propVal == null)
          {
            propVal = (String)resolvableMap.get(propValStr);
          }

          // This throws even for an optional property, unlike a missing value in scopes 1 and 4.
          if (propVal == null)
          {
            throw new FetchletException("Unable to locate Oracle Configuration Manager SYSTEMGLOBAL property " + propValStr);
          }
          break;
        case 0:
        case 7:

          propVal = propValStr;
          break;
        case 4:
           TargetManager tm = TargetManager.getInstance();
           Target hostTarget = null;
           Target[] hosts = tm.getTargetInstances("host");
           for(int j=0;j<hosts.length;j++){
                // The host is matched by exact, case-sensitive equality with the target's host
                // name, and the first match wins.
                if(target.getTargetHost().equals((hosts[j]).getTargetName())){
                    hostTarget = hosts[j];
                    break;
                }
           }
           // A missing host target throws even for an optional property. A host that lacks the
           // property yields null, which then follows the optional rule below.
           if(hostTarget == null){
            throw new FetchletException("Unable to locate Oracle Configuration Manager HOST scope property " + propValStr+
                                        " for target "+target.getTargetName());
           }
          propVal = hostTarget.getTargetProperty(propValStr);
         break;

        default:
          throw new FetchletException("Unsupported QueryDescriptor ("+prop.getScopeId()+") encountered");
      } // end of: switch

      if (propVal != null)
      {
        // Substitution sees only what has been put so far. A property can refer to the defaults
        // and to properties listed before it, but not to later ones. Other names fall back to
        // target and configuration properties.
        propVal = replaceVariables(propVal,properties,target);
        properties.put(propName, propVal);
      }

      if (null == propVal)
      {
        if (prop.isOptional())
        {
          properties.put(propName, "");
        }
        else
        {
          // Collection stops at the first required property without a value. The remaining
          // properties are not evaluated, and collect returns null without calling the fetchlet.
          return false;
        }
      }
    }

    // Default properties, environment variables are discovered,
    // all of the discoverable <Property> properties were discovered,
    // i.e. properties contains all property names and values
    // for substitution during Perl script invoation
    return true;
  }

  /**
   * Logs a warning if duplicate fetchlet properties are encountered.
   * @param properties current properties set
   * @param propValStr the key of the encountered duplicate property
   */
  private void logDuplicateEncountered(Properties properties, String propValStr)
  {
    if (properties.containsKey(propValStr))
    {
      if (s_log.isEnabledFor(Logger.WARN))
      {
        s_log.warn(TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR,
                   new String[]{propValStr});
      }
    }
  }

  /**
   * Instantiates the fetchlet that implements this query descriptor.
   *
   * @return      the fetchlet that implements this query descriptor.
   *
   * @exception   FetchletException unable to instantiate the fetchlet.
   */
  private Fetchlet getFetchletInstance()
      throws FetchletException
  {
    FetchletManager fetchletManager = null;
    try
    {
      // FileNotFoundException is a subclass of IOException and must be caught first to keep its
      // own message.
      fetchletManager = FetchletManager.getInstance();
    }
    catch (FileNotFoundException fnfe)
    {
      throw new FetchletException("Unable to load fetchlets registry", fnfe);
    }
    catch (IOException ioe)
    {
      throw new FetchletException("Error in reading fetchlet registry", ioe);
    }
    return fetchletManager.getFetchlet(getFetchletId());
  }

  /**Regular expression to match property=value pairs        */
  private static RE s_propMatch;
  private static RE m_varExpression;

  /**
   * Retrieves the value for a variable name. The lookup is done first among
   * the given properties, then in the target properties and finally in the
   * uplink home configuration.
   * @param propName    the variable name to replace
   * @param properties  the properties collected so far
   * @param target      the target on which data should be replaced
   */
  private String getReplacementForProperty(String propName, Properties properties, Target target)
  {
    // Collected properties come first, so they win over target and configuration properties of the
    // same name.
    String newValue = (String)properties.get(propName); // check among Properties (performance improvements)
     if (newValue == null)
     {
       newValue = target.getTargetProperty(propName); // check in target properties
       if( newValue == null)
       newValue = UplinkHomeConfig.getInstance().getProperty(propName);
     }
     return newValue;
  }

  /**
   *
   * This method repalces the variables if and once they are the part
   * of the string and in the below format
   * =======
   *  %<variable_name>%
   * ==================
   * Variables without a known value are left unchanged.
   */
  private String replaceVariables(String value, Properties properties, Target target)
  throws FetchletException
  {
    int startsFrom = 0;
    String resolvedString = value;


    // the expression instance is shared
    synchronized(m_varExpression) {

    // determine first occurence of the next variable name
    while (m_varExpression.match(resolvedString, startsFrom))
    {
      // Group values are held in the shared expression object, so they must be read under the lock
      // and before the next match call on it.
      String matchedVariable = m_varExpression.getParen(0);
      // get the variable name
      String propName = m_varExpression.getParen(1);
         // replace the variable in the string
         String propertyValue=getReplacementForProperty(propName, properties, target);
         if( propertyValue!=null )
         {
            RE varRE = null;
            try {
               // The matched text, percent signs included, is compiled as a pattern, so characters
               // in the name that are regular expression syntax change what is replaced. A name
               // that does not compile ends the collection with a FetchletException.
               varRE = new RE(matchedVariable);
            }  catch (RESyntaxException rese )       {
               throw new FetchletException("Invalid variable name encountered in the variable substitution ("+matchedVariable+")");
            }
            // subst replaces every occurrence of the matched text in the whole string, not only
            // this one, so later copies of the same %NAME% are already resolved when scanning
            // continues.
            resolvedString = varRE.subst(resolvedString, propertyValue);
            // Scanning resumes right after the inserted value, so text brought in by a
            // substitution is never scanned again, and a value that itself contains %NAME% cannot
            // expand without end. Example: "a%X%b" with X="12" becomes "a12b", and scanning
            // resumes at index 3, the "b".
            startsFrom = m_varExpression.getParenStart(0) + propertyValue.length();
         }
         else
         {
            // An unknown variable is left as it is and skipped whole, so its closing percent sign
            // is never taken as the opening of another variable.
            startsFrom = m_varExpression.getParenEnd(0);
         }
      } //(while)
  }
  return resolvedString;
 }

  /**
   * Determines if the attached ValidIfs are valid for the given
   * Target.
   *
   * @param   target    The Target this check is for
   * @return  true if this QueryDescriptor is valid for thib Target
   * , false otherwise
   */
  public boolean isElementValid(Target target) throws SAXException
  { return m_ValidIfList.isValid(target); }

} // (QueryDescriptor)
