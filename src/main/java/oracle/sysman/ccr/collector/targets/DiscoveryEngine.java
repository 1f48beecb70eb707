package oracle.sysman.ccr.collector.targets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Used for performing the discovery. Discovery runs the perl scripts listed in the discover.lst
 * file, grouped by their plugin id, and collects the output they produce.
 * @see oracle.sysman.ccr.collector.Collector
 */
public class DiscoveryEngine
{
	private static Logger s_log = Logger.getInstance(DiscoveryEngine.class);

   // lists the environment vars that are required for discovery script to run against the collector's workspace
   private static final String[] m_collector_env_vars = {"CCR_HOME", "CCR_JAVA_HOME", "CCR_CONFIG_HOME"};


	// Environment variables that need to be set for script to run
   private final String ENV_CCR_HOME = "CCR_HOME";
	private final String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";
	private final String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";
	private final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
	private final String ENV_PERL5LIB = "PERL5LIB";
	private final String ENV_SYSTEMROOT = "SYSTEMROOT";
	private final String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";
	private final String ENV_AGENT_HOME = "AGENT_HOME";
	private final String ENV_DISCOVERYROOT = "DISC_ROOT";
	private final String ENV_AGENTPROXYHOME = "AGENTPROXYHOME";
	private final String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";
	private final String ENV_ORACLE_HOME = "ORACLE_HOME";
	private final String ENV_JAVA_HOME = "JAVA_HOME";
	private final String ENV_AGENT_MODE = "AGENT_MODE";
	private final String VALUE_AGENT_MODE_OCM = "OCM";
	private final String PERL_EXE = "perl";

private final String   EXE_EXT = ".exe";

	private static final String ENV_HOME = "HOME" ;
	private static final String JAVA_HOME_PROP = "user.home" ;

	// Constants
	private static final String DISCOVERY_LST = "discover.lst"; // Discovery list

	private static RE m_discoverLstPattern; // Pattern used to parse discover.lst
	static
	{
		try
		{
			// discover.lst lines have the form type|script|frequency with an optional |plugin. For
			// example, "HOST|host.pl|DAILY|oracle.sysman.db" gives group 1 "HOST", 2 "host.pl", 3
			// "DAILY" and 5 "oracle.sysman.db". With only three fields, group 5 is null.
			m_discoverLstPattern = new RE("^(.*?)\\|(.*?)\\|(.*?)(\\|(.*?))?$");
		}
		catch (final RESyntaxException e)
		{
			throw new RuntimeException("Invalid pattern\n" + e.getMessage());
		}
	}

	// Singleton
   private static volatile DiscoveryEngine m_instance;
   
   // Timeout value to be read from properties files set by the user.
   private static String s_strTimeoutValue;
   
   static {
	   s_strTimeoutValue = UplinkHomeConfig.getInstance().getProperty( "ccr.process.timeout" );
	   // A blank ccr.process.timeout is handled the same as an absent one: it is passed as null.
	   if( null != s_strTimeoutValue && s_strTimeoutValue.trim().length() == 0 )
		   s_strTimeoutValue = null;
   }

	/**
	 * Return the discovery engine
	 * @return Discovery engine
	 */
	public static DiscoveryEngine getInstance()
	{

		// Double-checked creation, so only the first callers take the class lock.
		if (m_instance == null)
		{
			synchronized (DiscoveryEngine.class)
			{
				if (m_instance == null)
				{
					m_instance = new DiscoveryEngine();
				}
			}
		}
		return m_instance;
	}

	/**
	 * Private constructor
	 */
	private DiscoveryEngine()
	{
	}
	
   public static final void main(final String [] argv)
   {
      final DiscoveryEngine sh = DiscoveryEngine.getInstance();
      try
      {
         System.out.println(sh.discover(sh.getDiscoveryScripts( DiscoveryScriptsFilter.PER_HOST ), false).toString());
         System.out.println(sh.discover(sh.getDiscoveryScripts( DiscoveryScriptsFilter.PER_HOME ), false).toString());
      }
      catch (final DiscoveryCommandException e)
      {
         // Only CCRException causes are followed; the walk stops at the first other exception
         // type.
         Throwable tmp = e;
         while (tmp != null)
         {
            System.err.println(tmp.getMessage());
            if (tmp instanceof CCRException)
            {
               tmp = ((CCRException)tmp).getCause();
            }
            else
            {
               tmp = null;
            }
         }
      }
   }

   // collect and build custom envvar set for different plugin id groups
   private HashMap getCustomEnvVars(String pluginid)
   {
      final String PERL_PATH_DELIM = System.getProperty("path.separator");
      // The existing PERL5LIB system property always comes first, so its entries stay ahead of the
      // discovery paths.
      String curCustomPerlLibPath = System.getProperty(ENV_PERL5LIB);

      // prepare non-default customized perllibs
      String cutommodpath = getDiscoverPath(pluginid);
      String customlibpath = getScriptsPath(pluginid);
      // prepare default perllibs
      String defaultmodpath = getDiscoverPath("default");
      String defaultlibpath = getScriptsPath("default");
      String customperllibs = null;

      final String fs = System.getProperty("file.separator");

      // ocm uses only its own discover and scripts paths. Every other plugin id starts from the
      // default paths. oracle.sysman.db then adds the discover subdirectory of its own discover
      // path, and any other id adds its discover path as is.
      if (pluginid.equals("ocm"))
      {
         customperllibs = curCustomPerlLibPath + PERL_PATH_DELIM + cutommodpath + PERL_PATH_DELIM + customlibpath;
      }
      else
      {
         // default plugin id
         if (pluginid.equals("default"))
         {
            customperllibs = curCustomPerlLibPath + PERL_PATH_DELIM + defaultmodpath + PERL_PATH_DELIM + defaultlibpath;
         }
         else
         {
            // database plugin id
            if (pluginid.equals("oracle.sysman.db"))
            {
               customperllibs = curCustomPerlLibPath + PERL_PATH_DELIM + defaultmodpath + PERL_PATH_DELIM  + defaultlibpath + PERL_PATH_DELIM + cutommodpath + fs + "discover";
            }
            else
            // other custom plugin ids
            {
               customperllibs = curCustomPerlLibPath + PERL_PATH_DELIM + defaultmodpath + PERL_PATH_DELIM + defaultlibpath + PERL_PATH_DELIM + cutommodpath;
            }
         }
      }

      // set the env vars for default + specified plugin id mgmt agent discover.pl invocation
      HashMap envvarmap = new HashMap();
      // DISC_ROOT is the discover path of the plugin being run, not the default one.
      envvarmap.put(ENV_DISCOVERYROOT, cutommodpath);
      envvarmap.put(ENV_PERL5LIB, customperllibs); // user's env var + our perl libs path
      return envvarmap;
   }

   private String getDiscoverPath(String plugid)
   {
      return FileSpec.catfile(new String[] {Collector.getCCRRoot(), UplinkPath.getDiscoverPath(plugid)});
   }

   private String getScriptsPath(String plugid)
   {
      return FileSpec.catfile(new String[] {Collector.getCCRRoot(), UplinkPath.getScriptsPath(plugid)});
   }

	/**
	 * Run all the given discovery scripts and handle exceptions when discovering.
	 * @param discScripts HashMap of plugin id to the list of discovery scripts to run
	 * @param silence true if exception should be silenced; false if exception is to be thrown or, if appropriate, logged
	 * @return concatenated output of the discovery scripts
	 */

	public StringBuffer discover(final HashMap discScripts, final boolean silence) throws DiscoveryCommandException
	{

		final StringBuffer tmp = new StringBuffer();
		final Set pluginidset = discScripts.keySet(); // get a set of plugin ids

		// set the default env var set
		HashMap finalenvmap = new HashMap(); // final env vars set passed to exec API call
		// The base variables are added once. Each plugin's PERL5LIB and DISC_ROOT then replace the
		// previous plugin's values, because the keys are the same.
		finalenvmap.putAll(getEnvironmentVars()); // default env vars

		Iterator piditer = pluginidset.iterator();
		while (piditer.hasNext())
		{
			String pluginid = (String) piditer.next();
			Vector scripts = (Vector) discScripts.get(pluginid); // discovery scripts for one plugin id

			String modpath = getDiscoverPath(pluginid); // mgmt agent discovery libs path

			finalenvmap.putAll(getCustomEnvVars(pluginid)); // the complete env var set per plugin id
			// The array holds every map entry as name=value, in HashMap order, which is
			// unspecified.
			String[] envvars = new String[finalenvmap.size()];

			int count = 0;
		      Set     s = finalenvmap.keySet();
		      for(Iterator i = s.iterator(); i.hasNext(); )
		      {
		         String  k = (String)i.next();
		         envvars[count] = k + "=" + (String)finalenvmap.get(k);
		         
		         count ++;
		      }

			if( s_log.isEnabledFor( Logger.DEBUG ))
			{
				s_log.debug("Discovery environment array for Plugin Id " + pluginid + " is:" );

				for (int i = 0; i < envvars.length; i++)
				{
					s_log.debug( "\t" + envvars[i]);
				}
			}
			
			// A failing script does not stop the remaining scripts of this or later plugins.
			// Output of the scripts that succeeded is still returned.
			for (int scpIndx = 0; scpIndx < scripts.size(); scpIndx++)
			{
				try
				{
					final StringBuffer reportXml = discover(modpath, (String) scripts.get(scpIndx), envvars); // Perform discovery script.
					tmp.append(reportXml.toString());
				}
				catch (final DiscoveryCommandException e)
				{
					// The error surfaces only when not silenced, or when the test property forces
					// it. It is then thrown if failOnError is set, otherwise written to stderr.
					// Silenced errors are dropped.
					if (!silence
							|| System.getProperty(TargetHomeManager.ccrtest_do_not_silence_anonymous_central_collector) != null)
					{
						if (Collector.failOnError())
						{
							throw e;
						}
						Collector.logExceptionChainToStderr(e);
					}
				}
			}

		}
		return tmp;
	}

	/**
	 * Run one discovery script
	 * @param sdir perl mgmt agent scripts directory
	 * @param script script file name
	 * @param envvars environment variables for the script, as name=value
	 * @return StringBuffer output of the script
	 * @throws oracle.sysman.ccr.collector.cmd.DiscoveryCommandException
	 */

	private StringBuffer discover(final String sdir, final String script, final String[] envvars) throws DiscoveryCommandException
	{
		final Config config = UplinkHomeConfig.getInstance();
		final StringBuffer sb = new StringBuffer();

		// Build command components
		final String scriptLoc = FileSpec.catfile(new String[] { sdir, script });

		String perl_exe = PERL_EXE;
		
		// On Windows the interpreter name becomes perl.exe.
		if (System.getProperty("os.name").startsWith("Windows") )
		{
			perl_exe += EXE_EXT;
		}

      // The script gets two arguments, the live link path under the CCR root and the host name.
      // The interpreter is looked up in the perlBin directory, or on the PATH when it is unset.
      String perlBin = config.getProperty("perlBin");
      String[] cmd = { perlBin == null ? perl_exe : FileSpec.catfile( new String[] { perlBin, perl_exe } ),
													   new String( scriptLoc ) ,
													   FileSpec.catfile( new String[] { Collector.getCCRRoot(), UplinkPath.LIVE_LINK_PATH } ),
             										   Hostname.getHostname() };

		try
		{
			boolean showCommand = s_log.isEnabledFor( Logger.DEBUG );
			
			if ( showCommand )
			{
				s_log.debug( "Executing discovery using cmd: " );
				String showCommandStr = "";
				
				for ( int iCount = 0; iCount < cmd.length; ++iCount )
				{
					showCommandStr += cmd[iCount] + " ";
				}
				
				s_log.debug( "  " + showCommandStr );
			}

			// Passing additional parameter to enforce process level timeout
			final int iExitVal = oracle.sysman.ccr.util.Process.exec( cmd, envvars, null, s_strTimeoutValue ).waitFor(sb);

			// Any non-zero exit is treated as a failure, and the script's output is included in
			// the message.
			if (iExitVal != 0)
			{
				throw new DiscoveryCommandException("Unable to perform discovery using " + script + " Terminated with " + sb.toString());
			}
		}
		catch (final InterruptedException e)
		{
			throw new DiscoveryCommandException("Error in performing discovery using " + script, e);
		}
		catch (final IOException e)
		{
			throw new DiscoveryCommandException("Error in performing discovery using " + script, e);
		}

		return sb;
	}
   
   static class DiscoveryScriptsFilter {
      /**
       * Scripts of type HOST or LIVELINK are PER_HOST; all other types are PER_HOME. Equality is
       * by id only.
       */
      static final DiscoveryScriptsFilter PER_HOME = new DiscoveryScriptsFilter( 1 ),
                                          PER_HOST = new DiscoveryScriptsFilter( 2 );
      
      private int mId = 0;
      
      private DiscoveryScriptsFilter() {}
      
      private DiscoveryScriptsFilter( final int iId ) {
         mId = iId;
      }
      
      public boolean equals( final Object obj ) {
         if (  obj  instanceof DiscoveryScriptsFilter )
            return ( (DiscoveryScriptsFilter) obj ).mId == this.mId;
         
         return false;
      }
      
      public int hashCode() {
         return mId;
      }
   }

   /**
    * it reads the discover.lst file, and returns a HashMap with structure <plugin_id, script_file_name_list>
    * discover.lst is looked up under the discover directory of the CCR root.
    * 
    * @return  hash map of plugin id to the discovery scripts matching the filter
    */

   HashMap getDiscoveryScripts( final DiscoveryScriptsFilter filter )
   {
      final HashMap scripts = new HashMap();
      // The file is read from the discover directory under the CCR root. A missing file yields an
      // empty map.
      final String MODPATH = FileSpec.catfile( new String[] {Collector.getCCRRoot(), UplinkPath.DISCOVER_PATH, DISCOVERY_LST } );

      final File discoverList = new File(MODPATH);
      BufferedReader reader = null;
      try
      {
         final FileReader freader = new FileReader(discoverList);
         reader = new BufferedReader(freader);
         String inputLine;

         while (( inputLine = reader.readLine()) != null)
         {
            int cmtIndx = inputLine.indexOf("#");
            // A # at the start drops the whole line; a # elsewhere drops the rest of the line. The
            // trimmed remainder is skipped if empty.
            if (cmtIndx > 0)
            {
               inputLine = inputLine.substring(0, cmtIndx); // remove everything from # on
            }
            else
            {
               if (cmtIndx == 0)
               {
                  continue; // skip comment lines
               }
            }

            inputLine = inputLine.trim(); // remove leading/trailing blanks
            if(inputLine.length() == 0)
            {
               continue; // skip blank lines
            }
            if (m_discoverLstPattern.match(inputLine))
            {
               String targetType = m_discoverLstPattern.getParen(1);
               String discoverName = m_discoverLstPattern.getParen(2);
               String runFrequency = m_discoverLstPattern.getParen(3);
               String plugin = m_discoverLstPattern.getParen(5);
               String defaultPlugin = "ocm";

               boolean bPer_Host = false;
               
               if( targetType.equals("HOST") || targetType.equals("LIVELINK") )
                  bPer_Host = true;
               
               // Skip scripts that do not match the requested filter
               if (  bPer_Host && filter.equals(DiscoveryScriptsFilter.PER_HOME)
                  || !bPer_Host && filter.equals( DiscoveryScriptsFilter.PER_HOST ) ) {
                  continue;
               }

               // If the plugin field is missing or empty, the script is grouped under ocm.
               if (plugin == null || plugin.length() == 0)
               {
                  plugin = defaultPlugin;
               }

               Vector discScripts;
               if (scripts.containsKey(plugin))
               {
                  discScripts = (Vector)scripts.get(plugin);
               }
               else
               {
                  discScripts = new Vector();
                  scripts.put(plugin, discScripts);
               }
               // Scripts keep their file order within each plugin id; duplicate lines are added
               // again.
               discScripts.add(discoverName);
            }
         }
         reader.close();
      }
      catch (final FileNotFoundException fe)
      {
         // ignore
      }
      catch (final IOException fe)
      {
         fe.printStackTrace();
      }
      finally
      {
         try
         {
            if (reader != null)
            {
               reader.close();
            }
         }
         catch (final IOException ie)
         {
            ie.printStackTrace();
         }
      }

      return scripts;
   }

	/**
	 * get a hash map of environment variable name-value pair
	 * @return map of environment variable names to values
	 */
	private HashMap getEnvironmentVars()
	{
		HashMap envvarsmap = new HashMap();
		for (int i=0; i<m_collector_env_vars.length; i++)
			envvarsmap.put(m_collector_env_vars[i], System.getProperty(m_collector_env_vars[i]));

		// AGENT_MODE is set after this call, so it is always OCM whatever the call placed in the
		// map.
		TargetHomeManager.getTargetHomeSystemProps(envvarsmap);
		envvarsmap.put( ENV_AGENT_MODE, VALUE_AGENT_MODE_OCM);

		String oracleHome = null;
		if ((oracleHome = System.getProperty(ENV_USER_ORACLE_HOME)) != null)
		{
			envvarsmap.put(ENV_USER_ORACLE_HOME, oracleHome);
		}

		// The Perl trace directory is always set, to the log path under the agent's root state
		// directory.
		envvarsmap.put(ENV_EMAGENT_PERL_TRACE_DIR, FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH}));

		String systemRoot = System.getProperty(ENV_SYSTEMROOT);
		// SYSTEMROOT, AGENTPROXYHOME and JDBC_OCI_SWITCH are passed on only when set and
		// non-empty. USER_ORACLE_HOME and the trace level only need to be set.
		if (systemRoot != null && systemRoot.length() > 0)
			envvarsmap.put(ENV_SYSTEMROOT,systemRoot);

		String userHome = null;
		// HOME for the scripts comes from the JVM's user.home, not from any HOME property.
		if ((userHome = System.getProperty( JAVA_HOME_PROP )) != null)
		{
			envvarsmap.put(ENV_HOME, userHome);
		}

		String perlTraceLevel = null;
		if ((perlTraceLevel = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null)
		{
			envvarsmap.put(ENV_EMAGENT_PERL_TRACE_LEVEL, perlTraceLevel);
		}

		final String shlibVar = System.getProperty("SHLIB_VAR");

		if (shlibVar != null)
		{
			// SHLIB_VAR is expected as NAME=value; the first two "="-separated tokens become the
			// variable name and value.
			final StringTokenizer t = new StringTokenizer(shlibVar, "=");
			String key = null, val = null;
			if (t.countTokens() >= 2)
			{
				key = t.nextToken();
				val = t.nextToken();
			}
			envvarsmap.put(key,val) ;
		}

		envvarsmap.put(ENV_AGENT_HOME, "0");

		String agentProxyHome = null;

		if ((agentProxyHome = System.getProperty(ENV_AGENTPROXYHOME)) != null && agentProxyHome.length() > 0)
		{
			envvarsmap.put(ENV_AGENTPROXYHOME, agentProxyHome);
		}
		
		String jdbcOciSwitch = null;

		if ((jdbcOciSwitch = System.getProperty(ENV_JDBC_OCI_SWITCH)) != null && jdbcOciSwitch.length() > 0)
		{
			envvarsmap.put(ENV_JDBC_OCI_SWITCH, jdbcOciSwitch);
		}
		
		return envvarsmap;
	}
}
