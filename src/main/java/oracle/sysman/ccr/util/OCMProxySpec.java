package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A class to handle proxy server specification parameters.
 */
public class OCMProxySpec {

    // Possible return codes
    public static final int   OCMPROXY_S_OK                                   = 0x00000000;
    public static final int   OCMPROXY_E_INVALID_SPEC                         = 0x00000001;
    public static final int   OCMPROXY_E_UNKNOWNHOST                          = 0x00000002;
    public static final int   OCMPROXY_E_INVALIDPORT                          = 0x00000003;
    public static final int   OCMPROXY_E_PWD_MISSING                          = 0x00000004;
    public static final int   OCMPROXY_E_CONNECT                              = 0x00000005;

    public static final int   OCMPROXY_MAX_PORT_NUMBER                        = 65535;
    public static final int   OCMPROXY_DEFAULT_PROXY_PORT                     = 80;

    // String used for no proxy server
    public static final String OCMPROXY_NO_PROXY                              = "NONE";

    // Standard JVM proxy property names
    public static final String    OCMPROXY_PROP_HOST                          = "http.proxyHost";
    public static final String    OCMPROXY_PROP_PORT                          = "http.proxyPort";
    public static final String    OCMPROXY_PROP_PASSWORD                      = "http.proxyPassword";
    public static final String    OCMPROXY_PROP_USER                          = "http.proxyUser";

    public static final String    OCMPROXY_PROP_PWDSEED                       = "ccr.proxypswd.seed";

    // This is v2 of the seed
    public static final String    OCMPROXY_PROP_PWDSEED_V2                    = "ccr.proxypswd.seed.v2";

  
    // Regular expressions used
    public static final String    OCMPROXY_REGEXP                             = "^((.*?)@)?([^@:]+)(:(\\d+))?$";
    public static final int       OCMPROXY_REGEXP_USER                        = 2;
    public static final int       OCMPROXY_REGEXP_HOST                        = 3;
    public static final int       OCMPROXY_REGEXP_PORT                        = 5;

    // Members
    private static                    RE          s_proxyRegExp               = null;
    private                           boolean     m_bProxyNONE                = false;
    private                           String      m_strHost                   = null;
    private                           int         m_nPort                     = OCMPROXY_DEFAULT_PROXY_PORT;
    private                           String      m_strUsername               = null;
    private                           int         m_retCode                   = 0;
    private transient byte[] m_arrayChPwd = null;

    // Static Initialization
    static {
        s_proxyRegExp = null;

    // Compile the regular expression
    try {
      // A compile failure of the constant pattern becomes a RuntimeException, which makes class
      // initialization fail.
      s_proxyRegExp = new RE(OCMPROXY_REGEXP);
    } catch (RESyntaxException  exception) {
      throw new RuntimeException( exception.getMessage());
    }
    } // Static initialization

    private static Logger s_logger;

    /**
     * Public constructor.
     */
    public OCMProxySpec() {
      resetProxyInformation();
    }

    /**
     * Resets all of the class's main data caches to default initial values.
     */
    public void resetProxyInformation() {
        // The host resets to "" rather than null. The return code resets to OCMPROXY_S_OK.
        m_strHost       = "";
        m_nPort         = OCMPROXY_DEFAULT_PROXY_PORT;
        m_strUsername   = null;
        m_arrayChPwd    = null;
        m_bProxyNONE    = false;
        m_retCode       = 0;
    }

    /**
     * Sets the proxy port - validates the port number is within reasonable bounds.
     *
   * @param  nPort                 Port number.
   *
   * @return OCMPROXY_S_OK or OCMPROXY_E_INVALIDPORT.
     */
    public int setProxyPort(int nPort) {
        int   iReturn = OCMPROXY_S_OK;

        // Check port range
        if (nPort <= 0 || nPort > OCMPROXY_MAX_PORT_NUMBER) {
          iReturn = OCMPROXY_E_INVALIDPORT;
        } else {
          m_bProxyNONE = false;
          m_nPort      = nPort;
        }

        return iReturn;
    }

    /**
     * Returns the proxy host.
     * @return proxy host.
     */
    public String getProxyHost() {
        return m_strHost;
    }

    /**
     * Sets the proxy host.
     * @param strHost Proxy host string.
     */
    public void setProxyHost(String strHost) {
        m_strHost = strHost;
    }
    /**
     * Returns the proxy port.
     * @return proxy port.
     */
    public int getProxyPort() {
        return m_nPort;
    }
    /**
     * Returns the proxy username.
     * @return the proxy username.
     */
    public String getProxyUser() {
        return m_strUsername;
    }
    /**
     * Returns the proxy password.
     * @return the proxy password.
     */
    public byte[] getProxyPwd() {
        return m_arrayChPwd;
    }
    /**
     * Returns true if this object represents a no-proxy object.
     * @return true if no-proxy required.
     */
    public boolean isProxyNone() {
       return m_bProxyNONE;
    }

    /**
     * Returns true if this object was properly defined
     * @return true if this object was properly defined
     */
    public boolean isValid() {
      // A new or reset object counts as valid until a failed parse stores an error code.
      return ( m_retCode == OCMPROXY_S_OK );
    }

    /**
     * Returns the result code of the last validation.
     * @return the result code
     */
    public int getRetCode() {
      return m_retCode;
    }


    /**
     * validateAndParse
     * @param proxySpec proxy specification string
     * @throws OCMProxySpecException
     */
    public void validateAndParse(String proxySpec) throws OCMProxySpecException{
      this.validateAndParse(proxySpec, false);
    }
     /**
     * validateAndParse
     * @param proxySpec proxy specification string
     * @param hasCreds if true then parse for the password and mask the specification in messages
     * @throws OCMProxySpecException
     */
    public void validateAndParse(String proxySpec, boolean hasCreds) throws OCMProxySpecException {
      // A null spec throws NullPointerException here.
      proxySpec = proxySpec.trim();
      RE proxyRegExp = new RE( s_proxyRegExp.getProgram() );

      // Split out the input
      if ( !proxyRegExp.match( proxySpec ) ) {
        s_logger.debug( "About to throw an exception" );
        m_retCode = OCMPROXY_E_INVALID_SPEC;
        // On a mismatch the earlier host, port and credentials are kept and only m_retCode
        // changes. The spec is masked when it may hold a password.
        throw new OCMProxySpecException(OCMPROXY_E_INVALID_SPEC,  getDisplayString(proxySpec, hasCreds));
      } else {
        // Clears fields from any earlier parse. A later failure leaves the object in this reset
        // state with m_retCode set to the error.
        resetProxyInformation();

        // Check for no proxy
        if ( proxySpec.trim().equals( OCMPROXY_NO_PROXY ) ) {
          if ( s_logger.isDebugEnabled() ) {
            s_logger.debug( "Proxy is a NO_PROXY type" );
          }
          resetProxyInformation();
          m_bProxyNONE = true;
        } else {
          if ( s_logger.isDebugEnabled() ) {
            s_logger.debug( "Proxy specification given as: " + getDisplayString(proxySpec, hasCreds));
          }
          String  strHost  = proxyRegExp.getParen( OCMPROXY_REGEXP_HOST );

          if ( s_logger.isDebugEnabled() ) {
              s_logger.debug( "Hostname extracted is: " + strHost );
          }
              // Determine the address
              InetAddress[] addrList = null;
              try {
                // The host must resolve. The lookup runs before port parsing, so an unknown host
                // is reported even when the port is also bad. The addresses are only logged, not
                // kept.
                addrList = InetAddress.getAllByName( strHost );
                if ( s_logger.isDebugEnabled() ) {
                    if ( addrList == null ) {
                      s_logger.debug( "Address translations result in: " + addrList );
                    } else {
                      s_logger.debug( "["+addrList.length+"] Translations of "+strHost+":" );
              for(int i=0; i<addrList.length; i++) {
                        s_logger.debug( "    "+addrList[i] );
                      }
                    }
                }
              } catch ( UnknownHostException e )  {
                  m_retCode = OCMPROXY_E_UNKNOWNHOST;
            throw new OCMProxySpecException( OCMPROXY_E_UNKNOWNHOST, strHost);
              }
              String  strPort = proxyRegExp.getParen( OCMPROXY_REGEXP_PORT );
              if ( strPort == null || strPort.trim().length() == 0 ) {
                  // Assign default value
                 if ( s_logger.isDebugEnabled() ) {
                       s_logger.debug( "Using default port of: "+ OCMPROXY_DEFAULT_PROXY_PORT );
                 }
                 // Port 80 is inside 1..65535, so this guard throws only if the default is changed
                 // to an out-of-range value.
                 if ( OCMPROXY_S_OK != setProxyPort( OCMPROXY_DEFAULT_PROXY_PORT ) ) {
                     m_retCode = OCMPROXY_E_INVALIDPORT;
                     throw new OCMProxySpecException(OCMPROXY_E_INVALIDPORT, Integer.toString(OCMPROXY_DEFAULT_PROXY_PORT));
                 }
              } else {
                 if ( s_logger.isDebugEnabled() ) {
                       s_logger.debug( "Proxy port detected with value of: " + strPort );
                  }
                  try {
                    // The pattern allows only digits here, so NumberFormatException comes only
                    // from values beyond int range, such as "99999999999". "70000" parses but
                    // fails the range check.
                    int   nPort = Integer.parseInt( strPort );

                    if ( OCMPROXY_S_OK != setProxyPort( nPort ) ) {
                      m_retCode = OCMPROXY_E_INVALIDPORT;
                      throw new OCMProxySpecException(OCMPROXY_E_INVALIDPORT, strPort);
                    }
                  } catch (NumberFormatException nfe) {
                  m_retCode = OCMPROXY_E_INVALIDPORT;
                  throw new OCMProxySpecException(OCMPROXY_E_INVALIDPORT, strPort);
                  }
              }

              // Setting host in throws exception, must have a valid port at this point if
              // had gotten this far
              m_strHost = strHost;
              if ( s_logger.isDebugEnabled() ) {
                 s_logger.debug( "Proxy host set to: " + m_strHost  );
              }

              // Check the username
              m_strUsername  = proxyRegExp.getParen( OCMPROXY_REGEXP_USER );
              if ( m_strUsername != null ) {
                m_strUsername = m_strUsername.trim();
                if ( s_logger.isDebugEnabled() ) {
                   s_logger.debug( "Proxy username specified with value of: " + getDisplayString(m_strUsername, hasCreds));
                }
              }

              // Now we need to parse for the password
              m_arrayChPwd = null;
              if (hasCreds) {
                 // Splits at the last '/' of the user part: "alice/pa/ss" gives user "alice/pa"
                 // and password "ss". With no '/' or an empty password it throws PWD_MISSING. A
                 // null or empty user needs no password.
                 parseCreds(m_strUsername);
              }

              m_bProxyNONE = false;
        } // Paticular proxy spec validation

      } // Beginning proxy spec validation

      m_retCode = OCMPROXY_S_OK;
    }

    /**
     *
     * @param unparsedString string to display in exception
     * @param hasCredentials if true the string is masked with asterisks
     * @return the string to display
     */
    private String getDisplayString(String unparsedString, boolean hasCredentials) {
      int atIndex = 0;
      String displayString = unparsedString;
      // Every character becomes '*', so only the length shows. "bob@host:80" is shown as
      // "***********". Null or empty input is returned unchanged.
      if (hasCredentials) { // Mask credentials
        if ((unparsedString != null) && (unparsedString.length() > 0)) {
          StringBuffer buff = new StringBuffer();
          for (int i = 0; i < unparsedString.length(); i++) {
            buff.append('*');
          }
          displayString = buff.toString();
        }
      }
      return displayString;
    }

    /**
     * Parses the password.
     * @throws OCMProxySpecException
     */
    private void parseCreds(String username) throws OCMProxySpecException {
      m_arrayChPwd   = null;       // Just in case
      if ((username != null) && (username.length() != 0)) {
         String  strPassword  = null;
         String  strUser      = null;

        // Retrieve the password
        RE          passwordRegExp = null;
        try {
           passwordRegExp = new RE("^(.*)/(.*)$");
          if (passwordRegExp.match(username)) {
             m_strUsername   = passwordRegExp.getParen(1);
             strPassword     = passwordRegExp.getParen(2);
         if (strPassword != null && strPassword.length() > 0) {
           // The bytes use the platform default charset.
           m_arrayChPwd = strPassword.getBytes();
         }
       }
       if(m_arrayChPwd == null)
       {
         throw new OCMProxySpecException(OCMPROXY_E_PWD_MISSING, "Password missing");
       }
        } catch (RESyntaxException  exception) {
            throw new RuntimeException( exception.getMessage());
        }
      }
    }

    /**
     * Returns true if we're dealing with a string that requires the password to be
     * specified as well.
     * @return true if a password is required.
     */
    public boolean requiresProxyPwd() {
        boolean   bRequired = false;

    // A user name of only whitespace does not count, so no password is asked for.
    if ((m_strUsername != null) && (m_strUsername.trim().length() > 0)
        && (m_arrayChPwd == null)) {
          bRequired = true;
    }

        return bRequired;
    }

    /**
     * Sets the porxy password.
     * @param chArray The proxy password.
     */
    public void setProxyCreds( byte[] chArray ) {
      // Storing credentials clears the no-proxy flag. The array is kept as given, not copied.
      m_bProxyNONE  = false;
      m_arrayChPwd  = chArray;
    }

    /**
     * Sets the proxy username.
     * @param strUsername Proxy Username.
     */
    public void setProxyUsername( String strUsername ) {
      // Unlike setProxyCreds, this leaves the no-proxy flag as it is.
      m_strUsername = strUsername;
    }

    /**
     * Sets the proxy type to no proxy (no arguments required).
     */
    public void setNoProxy() {
      resetProxyInformation();
      m_bProxyNONE = true;
    }

	static
	 { 
		// Runs after the pattern block above. s_logger is null until this block completes.
		s_logger = Logger.getInstance(OCMProxySpec.class);

	 }

} // OCMProxySpec Class
