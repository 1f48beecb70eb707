package oracle.sysman.ccr.collector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.cmd.Lifecycle;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.JCEInitializationException;
import oracle.sysman.ccr.common.network.httplog.HTTPThreadLogger;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * The Collector class is the entry point for the Collector infrastructure. <BR>
 */

public class Collector
{

    private static final String SILENT_QUALIFIER = "silent";
    private static final String CONNECT_QUALIFIER = "connect";

    // The logger for error msgs logged within this facility
    private static Logger s_log = null;

    private static MessageBundle s_bundle = MessageBundle.getInstance(CollectorMsgID.FACILITY);

    private static Boolean m_bFailOnError = null;

    public static final int ERR_NO_ORACLE_HOME = 1;
    public static final int ERR_UNABLE_TO_TRACE = 2;
    public static final int ERR_COMMAND_PROCESSING = 3;
    public static final int UPDATES_AVAILABLE = 5;
    public static final int NON_MANDATORY_DOWNLOAD_FAILED = 6;
    public static final int LICENSE_DECLINED = 12;
    private static final String ENV_PERL5LIB = "PERL5LIB";
    private static boolean OCM_DISCONNECTED_MODE = false;
    public static final String XML_ATTR_AGENT_MODE = "AGENT_MODE";
    private static final String OCM = "OCM";
    private static final String GC = "GC";

    private static boolean OCM_GRID_AGENT_REMOTE_MODE = false;

    public static final String ON_TARGET_LOCAL = "local";
    private static String OCM_GRID_AGENT_ON_TARGET = ON_TARGET_LOCAL;

    private static final String ON_TARGET_QUALIFIER = "on_target";

    // These will hold the Oracle, Config and CCR config home.
    static String m_strOracleHome = null;
    static String m_strConfigHome = null;
    static String m_strCCRConfigHome = null;

    // command qualifiers found on the command line, keyed by name
    static HashMap s_hashQualifiers = new HashMap();

    // value of the FULL_PATH system property
    static String m_strFullPath = null;

    static final int STDIN_READ_TIMEOUT = 2000;
    static boolean m_readAgentSeed = false;

/**
 *  The main method is simple; it starts up the various internal facilities, then processes any command arguments.
 */
public static void main(String[] args)
{
   // initialize the OracleHome
   getOracleHome();
   // getOracleHome throws if ORACLE_HOME is unset, so that failure happens before logging is set
   // up. CCR_HOME is always ORACLE_HOME plus separator plus "ccr", which getCCRRoot relies on when
   // it strips the last four characters.
   System.setProperty("CCR_HOME", m_strOracleHome + File.separator + "ccr");

   // initalize the logger
   //
   Collector.configLogging();

   // enable logging for HTTPClient
   enableHTTPLog();

   // parse the command line
   //
   String args2[] = Collector.parseCommandQualifiers(args);

   // For the misc ping, we allow the entire command line to be sent. We will
   // not offer the user any guarantees that we will strip off any critical
   // information such as a username or password.
   //
   String strFullCommandLine = "";
   // Leaves a trailing space, which is trimmed when the ping is sent.
   for ( int ii= 0; ii < args2.length ; ii++ ){
      strFullCommandLine += args2[ii]  + " ";
   }

   // Switch to connected mode unless disconnected without -connect
   //
   setDisconnected();

   // log the connect failure when running disconnected
   //
   if(isDisconnected())
   {
     OCMEndPoint.logConnectFailure();
   }

   // Print the startup banner unless silent is specified.
   //
   if ( !silentMode()){
      System.out.println( s_bundle.getMessage( CollectorMsgID.BANNER, false));
   }
   s_log.info( CollectorMsgID.BANNER);

   // initialize the on-target option
   setGridAgentOnTarget();

   // A grid agent that names the target node hands its seed on stdin; wait for it a short while.
   if (isRemoteGridAgentMode())
   {
      Thread seedReader = new Thread(new ReadAgentSeed());
      seedReader.setDaemon(true);
      seedReader.start();
      try
      {
         seedReader.join(STDIN_READ_TIMEOUT);
      }
      catch (InterruptedException e)
      {
      }
   }

   // check for mandatory variables
   //
   int iProcessStatus = 0;
   String errMessage = "";
   try {
     // A failure here leaves the status non-zero, so dispatch is skipped. The dispatcher then
     // stays null and no ping is sent.
     Collector.checkPERL5LIB( args2);
   } catch ( CCRException ex ){
      System.err.println( ex.getMessage());

      if (s_log != null)
         s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] { ex.getMessage() });

      iProcessStatus = ERR_COMMAND_PROCESSING;
      errMessage = ex.getMessage();
   }

   // actually do the command processing here
   //
   CommandDispatcher cmdDisp = null;
   try {
      if (iProcessStatus == 0)
      {
         // Called only to create the instance; the returned object is not used.
         UplinkSystemConfigWriter.getInstance();

         // Runs before any command is added, so without a signed agreement nothing is dispatched
         // and the exit status is 3, or a diagnostic code with -diagnostic.
         checkForSignedLicenseAgreement();

         cmdDisp = CommandDispatcher.getInstance();

         // add the commands
         cmdDisp.addCommand( args2);

         // process all the requests
         iProcessStatus = cmdDisp.processRequests();
      }
   } catch ( CCRException ex) {
      logExceptionChainToStderr( ex);
      // if the diagnostic qualifier has been specified, then
      // switch to using the diagnostic codes.
      if(qualifierSpecified("diagnostic")){
        iProcessStatus = DiagnosticCmd.getDiagExitCode(ex);
      }else
        iProcessStatus = Collector.ERR_COMMAND_PROCESSING;

      errMessage = ex.getMessage();
   } catch (oracle.sysman.ccr.common.network.JCEInitializationException jce) {
      System.err.println( jce.getMessage());
      iProcessStatus = Collector.ERR_COMMAND_PROCESSING;
      errMessage = jce.getMessage();
   } catch(Throwable t) {
       System.err.println(t.getMessage());
       iProcessStatus = ERR_COMMAND_PROCESSING;
       errMessage = t.getMessage();
   }

   // ping the central collector
   if ( !isDisconnected() && (cmdDisp != null && !cmdDisp.hasInternalCommand())){
      Lifecycle.endPing( strFullCommandLine.trim(),
                         errMessage,
                         Hostname.getHostname(),
                         Collector.m_strOracleHome,
                         Collector.getConfigHome(),
                         SecurityMgr.getInstance().getCustomerOrgId() );
   }

   // The exit status is 0 or a value from processRequests on success. It is ERR_COMMAND_PROCESSING
   // on any caught failure, or the diagnostic code when -diagnostic was given.
   System.exit( iProcessStatus);
}

    /**
     * Fails unless the license agreement has been signed.
     * @throws CCRException
     */
    private static void checkForSignedLicenseAgreement() throws CCRException  {
        String agreementSigner = UplinkHomeConfig.getInstance().getProperty( "ccr.agreement_signer" );
        // A missing signer and a blank one are treated the same.
        if( agreementSigner == null || agreementSigner.trim().length() == 0 ){
            throw new CCRException(    "Unable to perform the requested operation.\n" +
                                        "The License Agreement has not been accepted.\n" +
                                        "Re-run \"$ORACLE_HOME/ccr/bin/emCCR config\" and accept the license agreement.");
        }
    }

   private static void enableHTTPLog( )
   {
     // Only the exact lowercase string "true" enables HTTP logging.
     if("true".equals(UplinkHomeConfig.getInstance().getProperty( "httpclient.log.enable")))
     {
       HTTPThreadLogger.init(getConfigHome() + File.separator +  "ccr" +
                                                       File.separator +  "log");
       HTTPThreadLogger.addThread();
     }
   }

/**
 *Auxillary Method to configure the logger
 */


public static void configLogging()
{
   Logger.init(UplinkHomeConfig.getInstance().getProperties());
   Collector.s_log = Logger.getRootLogger();
}



/**
 * Ensures that the PERL5LIB system property has been set.
 * @param args The command line arguments.
 */
private static void checkPERL5LIB( String[] args)
throws CCRException
{
   // Read from Java system properties, not the process environment. A blank value counts as unset.
   String strPERL5LIB = System.getProperty( Collector.ENV_PERL5LIB);
   if ( strPERL5LIB == null || strPERL5LIB.trim().equals( "")){

      // build up the information to include in the error message.
      //
      StringBuffer sbCommands = new StringBuffer();
      // Joins the arguments with ", "; for example {"collect", "upload"} gives "collect, upload".
      for ( int i = 0; i < args.length; i++ ){
         if ( i != 0 )
            sbCommands.append( ", ");
         sbCommands.append( args[ i]);
      }

      // Both no arguments and exactly "discover, collect, upload" are reported as "collect".
      if ( sbCommands.length() == 0 || sbCommands.toString().equals( "discover, collect, upload")){
         sbCommands = new StringBuffer( "collect");
      }

      // throw the exception -- the main() method will catch it.
      throw new CCRException( s_bundle.getMessage( CollectorMsgID.PERL5LIB_UNDEF,
                                                   false,
                                                   new String[]{ sbCommands.toString()}));
   }
}



/**
 * Get and verify the oracle home from the ORACLE_HOME system property
 */
public static String getOracleHome() {
        if (m_strOracleHome == null){
            synchronized (Collector.class){
               if (m_strOracleHome == null) {
                    m_strOracleHome = System.getProperty( "ORACLE_HOME");
                }
            }
        }

        // The null check sits outside the lock and nothing is cached, so an unset ORACLE_HOME
        // throws on every call.
        if (m_strOracleHome == null)
            throw new RuntimeException( s_bundle.getMessage( CollectorMsgID.ORACLE_HOME_UNDEF, false));

        return m_strOracleHome;
    }




    /**
 * Get the oracle config home from the ORACLE_CONFIG_HOME system property, or "" if unset
 */
    public static String getConfigHome() {
        if ( m_strConfigHome == null ){
            synchronized (Collector.class){
               if ( m_strConfigHome == null ){
                  m_strConfigHome = System.getProperty( "ORACLE_CONFIG_HOME");
               }
            }
        }

        // An unset ORACLE_CONFIG_HOME is cached as "", so the property is not read again later.
        if ( m_strConfigHome == null )
           m_strConfigHome = "";

        return m_strConfigHome;
    }


    /**
 * Get and verify the CCR config home from the CCR_CONFIG_HOME system property
 */
    public static String getCCRConfigHome() {
        if ( m_strCCRConfigHome == null ){
            synchronized (Collector.class){
               if ( m_strCCRConfigHome == null ){
                  m_strCCRConfigHome = System.getProperty( "CCR_CONFIG_HOME");
               }
            }
        }

        // Reuses the ORACLE_HOME_UNDEF message for a missing CCR_CONFIG_HOME.
        if ( m_strCCRConfigHome == null )
           throw new RuntimeException( s_bundle.getMessage( CollectorMsgID.ORACLE_HOME_UNDEF, false));

        return m_strCCRConfigHome;
    }


/**
 * Get the FULL_PATH system property, or "" if unset
 */

    public static String getFullPath() {
      if ( m_strFullPath == null ){
          synchronized (Collector.class){
          if ( m_strFullPath == null ){
               m_strFullPath = System.getProperty( "FULL_PATH");
              }
          }
       }

        // As with the config home, an unset FULL_PATH is cached as "".
        if ( m_strFullPath == null )
           m_strFullPath = "";

        return m_strFullPath;
    }



    /**
 * Switch to connected mode unless the configuration is disconnected
 * and no -connect option was specified
 */
public static void setDisconnected(){
   boolean bConnect = qualifierSpecified(CONNECT_QUALIFIER);

   // This only ever switches to connected mode. An unset -connect never forces disconnected mode.
   if(UplinkHomeConfig.isDisconnected()==false || bConnect){
     UplinkHomeConfig.setConnected();
   }
}


   /**
    * returns this connected or disconnected mode status of OCM
    */
   public static boolean isDisconnected(){
      return UplinkHomeConfig.isDisconnected();
   }


   /**
    * set the grid agent on target param, if any
    */
   private static void setGridAgentOnTarget()
   {
      CommandQualifier cmdQualifier = getQualifier(ON_TARGET_QUALIFIER);

      // Without -on_target the node stays "local" and remote mode stays false.
      if (cmdQualifier != null)
      {
         OCM_GRID_AGENT_ON_TARGET = cmdQualifier.getQualifierValue();
         OCM_GRID_AGENT_REMOTE_MODE = true;
      }
   }

   /**
    * get the grid agent on target node
    * @return "local" by default, or the remote node if set
    */
   public static String getGridAgentOnTarget()
   {
      return OCM_GRID_AGENT_ON_TARGET;
   }

   /**
    * Whether an on-target node was given on the command line.
    * @return OCM_GRID_AGENT_REMOTE_MODE
    */
   public static boolean isRemoteGridAgentMode()
   {
      return OCM_GRID_AGENT_REMOTE_MODE;
   }

/**
 * Parses the command line and separates the command qualifiers from the
 * rest of the qualifiers.  It preserves the order of the arguments.
 */
private static String[] parseCommandQualifiers( String args[])
{
   Vector nonCmdQualifiers = new Vector( args.length);
   CommandQualifier cmdQualifier;

   for ( int i = 0; i < args.length; i++ )
   {
      if ( CommandQualifier.isQualifier( args[ i]))
      {
         cmdQualifier = new CommandQualifier( args[ i]);
         // A repeated qualifier name replaces the earlier entry, so the last one wins.
         s_hashQualifiers.put( cmdQualifier.getQualifierName(), cmdQualifier);
      } else {
         nonCmdQualifiers.add( args[ i]);
      }
   }

   args = new String[ nonCmdQualifiers.size()];
   nonCmdQualifiers.copyInto( args);

   return args;
}

/**
 * Prints and logs the message of the exception and of each nested exception.
 */
public static void logExceptionChainToStderr( CCRException cccExc)
{
   Throwable ex = cccExc;
   // Step through the nested exceptions, if any.
   //
   while ( ex != null ){
      System.err.println( ex.getMessage());

      if (s_log != null)
         s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] { ex.getMessage() });

      if ( ex instanceof CCRException)
         ex = ((CCRException) ex).getCause();
      else {
         ex = null;
      }
   }
}

public static boolean failOnError()
{
   // Read once from ccr.fail_on_error, defaulting to false, and cached for the life of the
   // process.
   if (m_bFailOnError == null)
   {
      synchronized (Collector.class)
      {
         if (m_bFailOnError == null)
         {
            boolean bFail = UplinkHomeConfig.getInstance().getProperty("ccr.fail_on_error",
                  false);

            String strFail = "false";

            if (bFail)
            {
               strFail = "true";
            }

            m_bFailOnError = Boolean.valueOf(strFail);
         }
      }
   }
   return m_bFailOnError.booleanValue();
}

/**
 * Determines whether or not the given qualifier was found on the command line. <BR>
 * @param strName The name of the qualifier to check for.
 */
public static boolean qualifierSpecified( String strName){
   return s_hashQualifiers.containsKey( strName);
}

public static CommandQualifier getQualifier( String strName){
   return (CommandQualifier ) s_hashQualifiers.get( strName);
}

/**
 * Determines whether or not silent mode was specified on the command line. <BR>
 */
public static boolean silentMode(){
   return qualifierSpecified( SILENT_QUALIFIER);
}

public static HashMap getQualifierMap(){
   // A shallow copy: callers may change the map, but the CommandQualifier objects are shared.
   return ( HashMap ) s_hashQualifiers.clone();
}


/**
 * Identifies an OCM collector
 */
public static boolean isApplicableForOcm(String strApplicableMode)
{
   return isApplicableForAgentMode(strApplicableMode, OCM);
}
/**
 * Identifies a Grid Agent Collector
 */
public static boolean isApplicableForGC( String strApplicableMode){
   return isApplicableForAgentMode(strApplicableMode, GC);
}

public static String getCCRRoot()
{
  String ccrHome = System.getProperty("CCR_HOME");
  if(ccrHome == null)
  {
    return getOracleHome();
  }
  else
  {
    // Drops separator plus "ccr", so "/u01/oh/ccr" gives "/u01/oh".
    return ccrHome.substring(0, ccrHome.length()-4);
  }
}



/**
 * helper method to see if the agent mode passed is present
 * in the CSV list
 */

private static boolean isApplicableForAgentMode(String strApplicableMode, String strAgentMode)
{
   // A null list never matches.
   if(strApplicableMode != null)
   {
      // Tokens are compared case-insensitively but not trimmed. "OCM,gc" matches GC, but in "OCM,
      // GC" the token " GC" does not.
      for (StringTokenizer st = new StringTokenizer(strApplicableMode, ","); st.hasMoreTokens();)
      {
         String token = st.nextToken();

         if(token.equalsIgnoreCase(strAgentMode))
            return true;
      }
   }
   return false;
}



/**
 * Reads a single stdin line of the form name=seed.
 */
static class ReadAgentSeed implements Runnable
{

  /**
   * Creates a new instance of ReadAgentSeed
   */
  public ReadAgentSeed()
  {
  }

  /**
   * Reads a "name=seed" line from stdin and stores the seed.
   */
  public void run()
  {
    try
    {
     BufferedReader bReader = new BufferedReader(new InputStreamReader(System.in));
      s_log.debug("Reading agent see from stdin");

      String str = bReader.readLine();
      if (str != null)
      {
        int idx = str.indexOf("=");
        // Needs an '=' with at least one character after it. "id=abc" stores "abc"; "id=" and
        // lines without '=' are ignored.
        if (idx != -1 && str.length() > idx + 1)
        {
          // Set only when a seed was actually stored.
          m_readAgentSeed = true;
          String seed = str.substring(idx+1);
          AgentConfig.setAgentSeed(seed);
          s_log.debug("Read agent seed");
        }
      }
    }
    catch (IOException e)
    {
      // Read errors are only logged at debug level; no seed is stored and the flag stays false.
      s_log.debug("Error reading agent seed: " + e.getMessage());
    }
  }
}

}
