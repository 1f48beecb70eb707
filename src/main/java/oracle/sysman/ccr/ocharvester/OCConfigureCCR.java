package oracle.sysman.ccr.ocharvester;

import com.sun.scn.vo.MOSUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.install.AnonymousMailRegistrationPrincipal;
import oracle.sysman.ccr.collector.install.MetaLinkEmailPrincipal;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.scheduler.Scheduler;

import org.apache.log4j.Category;

/**
 * Class for configuring the Ops Center-bundled OCM instance. Attempts to
 * leverage the proxy configuration of the Ops Center-bundled OCM instance,
 * as well as the receipt of authentication material from MOS users
 * configured into Ops Center.
 */
 
public class OCConfigureCCR 
{
	
	/**
	 * Must stay declared above mOpsCenterProperties. Static fields initialize in textual order,
	 * and loadOpsCenterProperties logs through mSlog during class load.
	 */
	private static final Category mSlog = Category.getInstance(OCConfigureCCR.class
			.getName());

	private static OCMRegistrationPrincipal mPrincipal;
	private static boolean mValidOcmProxy = false;
	private static boolean mValidOpsProxy = false;
	private static boolean mValidClearProxy = false;
	private static NetworkConfiguration mNetconfig = new NetworkConfiguration();
	private static EndPoint mEndPoint;
	
	private static final String mANON_EMAIL = "anonymous-user@example.com"; 

	private static final String OCPROPERTIES =
		"/var/opt/sun/xvm/persistence/scn-satellite/connection.properties";
	/**
	 * Read once at class initialization, so later edits to the file are not seen. Never null, but
	 * empty when the file could not be read.
	 */
	private static Properties mOpsCenterProperties = 	
		loadOpsCenterProperties();
	
	private static final String mPORT_80 = "80";

	/**
	 * Properties reported by ocm_oc_environment. As a HashSet it gives no fixed print order.
	 */
	private static Set<String> Oc_props_observed = 
		new HashSet<String>() {{
				add("proxy-port");
				add("proxy-host");
				add("proxy-username");
				add("proxy-password");
				add("disconnected");
		}}; 

	
	/** 
	 * Load Ops-Center HTTP server properties from file.
	 *
	 * @return Properties of Ops Center HTTP proxy (if any)
     */
	public static Properties loadOpsCenterProperties() {

		Properties prop = new Properties();
		BufferedInputStream bis = null;

		mSlog.debug("Loading Ops Center HTTP properties");
		// On a read error the failure is logged and whatever was loaded, often nothing, is
		// returned instead of null.
		try {
			File props_file = new File(OCPROPERTIES);
			bis = new BufferedInputStream(
							new FileInputStream(props_file));
			prop.load(bis);
		}
		catch (IOException e){
			mSlog.error("Unable to load Ops Center connection properties"); 
		}
		finally {
			try {
				if (bis != null) bis.close();
			}
			catch (IOException ie) {
			}
		}
		return prop;
	}

	/** 
	 * Obtain the OCM registration id of the Ops Center-bundled OCM instance
	 *
	 * @return Unique OCM registration id string
	 */
	public static String getClientRegistrationId() {
		// Null when the file lacks this key or could not be loaded.
		return (mOpsCenterProperties.getProperty("client-reg-id"));
	}


	/** 
	 * Obtain end point information for the Ops Center-bundled OCM instance
	 *
	 * @return OCM EndPoint of the Ops Center-bundled OCM instance
     */
	public static EndPoint probeNetworkUsingOCMProperties() {
		// use the network configuration from the bundled OCM instance
		return OCMConfigureUtil.proxyFromCCR(mNetconfig);
	}
	
	/** 
	 * Attempt to obtain end point information using Ops Center HTTP
	 * configuration properties
	 *
	 * @return OCM EndPoint of the Ops-Center administered proxy server
     */
	public static EndPoint probeNetworkUsingOpsCenterProperties() {
		EndPoint endPoint = null;

		if (mOpsCenterProperties != null) {
			String proxyHost = 
						mOpsCenterProperties.getProperty("proxy-host");
			String proxyPort = 
						mOpsCenterProperties.getProperty("proxy-port");
			
			String proxyUser = 
						mOpsCenterProperties.getProperty("proxy-username");
			String proxyPass = 
						mOpsCenterProperties.getProperty("proxy-password");
						
			// Both host and port are required. User and password may be null.
			if ((proxyHost != null) && (proxyPort != null)) {
				// use the network configuration from the bundled OCM instance
				// but hit the proxy specified in Ops Center
				endPoint = OCMConfigureUtil.testProxyConnection(mNetconfig, proxyHost, 
						proxyPort, proxyUser, proxyPass);
			}
		}

		return endPoint;
	}

	/** 
	 * Attempt to obtain end point information directly to MOS.
	 *
	 * @return EndPoint object representing OCM end-point to MOS
	 */	
	private static EndPoint probeClearNetwork() {
		EndPoint endPoint = null;
		try {
			// Any failure counts as no direct route and yields null.
			endPoint = OCMConfigureUtil.testDirectConnection(mNetconfig);
		} 
		catch (Exception e) {
		}
		return endPoint;
	}


	
	/** 
	 * Tests the Ops Center proxy, a direct connection and the OCM proxy
	 * settings in turn, keeping the first end point that works.
	 *
	 * @return EndPoint object representing OCM end-point to MOS
	 */	
	private static EndPoint probeNetwork() {
		
		// Test Ops Center HTTP Properties

		mSlog.debug("Testing Ops Center HTTP properties");
		EndPoint opsEndpoint = 
					probeNetworkUsingOpsCenterProperties();
		if ( opsEndpoint != null) {
			mSlog.debug("validated Ops Center HTTP properties");
			mValidOpsProxy = true;
			// Only the first working route is kept, and an end point set by an earlier call is
			// never replaced. The valid flags are never cleared either.
			if (mEndPoint == null) {
				mSlog.debug("Set endPoint to Ops Center HTTP properties");
				mEndPoint = opsEndpoint;
			}
		}
		else {
			mSlog.debug("Problem validating Ops Center HTTP properties");
		}
		opsEndpoint = null;
		// Each probe is given mNetconfig, so a fresh one keeps one probe's settings out of the
		// next test.
		mNetconfig = new  NetworkConfiguration();


		// Test clear network properties

		mSlog.debug("Testing clear network HTTP properties");
		EndPoint clearEndpoint = 
					probeClearNetwork();
		if ( clearEndpoint != null) {
			mSlog.debug("validated clear HTTP properties");
			mValidClearProxy = true;
			if (mEndPoint == null) {
				mSlog.debug("Set endPoint to clear HTTP properties");
				mEndPoint = clearEndpoint;
			}
		}
		else {
			mSlog.debug("Problem validating clear HTTP properties");
		}
		clearEndpoint = null;
		mNetconfig = new  NetworkConfiguration();

		// Test OCM HTTP properties
		
		UplinkSystemConfig.reload();
		mSlog.debug("Testing OCM HTTP Properties");
		EndPoint ocmEndpoint = 
					probeNetworkUsingOCMProperties();
		if ( ocmEndpoint != null) {
			mSlog.debug("validated OCM HTTP properties");
			mValidOcmProxy = true;
			if (mEndPoint == null) {
				mSlog.debug("Set endPoint to OCM HTTP properties");
				mEndPoint = ocmEndpoint;
			}
		}
		else {
			mSlog.debug("Problem validating OCM HTTP properties");
		}

		// For the best or last endpoint recorded set the 
		// mNetConfig object appropriately.

		if (mEndPoint != null) {
			// Priority follows the flags: Ops Center proxy, then direct, then OCM. The chosen
			// probe runs again only to rebuild mNetconfig, which configCCR writes into the
			// response file. Its return value is discarded.
			if (mValidOpsProxy) {
				mNetconfig = new  NetworkConfiguration();
				probeNetworkUsingOpsCenterProperties();
			}
			else if (mValidClearProxy) {
				mNetconfig = new  NetworkConfiguration();
				probeClearNetwork();
			}
			else if (mValidOcmProxy) {
				mNetconfig = new  NetworkConfiguration();
				probeNetworkUsingOCMProperties();
			}
		}

        return mEndPoint;
	}

	/** 
	 * Authenticates OCM registration credentials.
	 *
	 * @param user - email address or user id
	 * @param pass - password credential (not required for anonymous)
	 * @param endPoint - an OCM EndPoint object for the OCM endpoint
	 * @param anonymous - boolean specifying whether the credentials
	 *					represent an anonymous user.
	 */	
	private static OCMRegistrationPrincipal authenticate(String user, String pass,
					EndPoint endPoint, 
					boolean anonymous) {

		OCMRegistrationPrincipal ocmPrincipal = null;

		try { 	
			// Any failure is reported as a null principal.
			ocmPrincipal = OCMConfigureUtil.createOCMPrincipal(endPoint, 
								user, pass, anonymous);
		}
		catch (Exception exc) {
		}
		return ocmPrincipal;
	}

	/** 
	 * Check to see if OCM needs to be re-configured
	 *
	 * @return boolean
	 */	
	private static boolean needOCMConfiguration(MBeanServerConnection conn) {
		// Reads mValidOcmProxy, and through checkForMosUser uses mEndPoint, so probeNetwork must
		// run first. Also sets mPrincipal, which configureOCM then relies on.
		boolean anonymousUsersChecked = false;
		
		if (UplinkHomeConfig.isDisconnected()) {
			mSlog.info("In disconnected mode will attempt a reconfig.");
			// Called for its effect on mPrincipal. The result is ignored because disconnected mode
			// always reconfigures.
			checkForMosUser(conn);
			return true;
		}

		Config cfg = UplinkSystemConfig.getInstance();
	    String regmethod = 
		    cfg.getProperty("ccr.registration_mode");
		mSlog.info("OCM regmethod is " + regmethod);
		mSlog.debug("OCM REGISTRATION_METHOD_ANON is " + 
			cfg.getProperty("anon"));
		mSlog.debug("OCM REGISTRATION_METHOD_CSI is " + 
			cfg.getProperty("csi"));
		mSlog.debug("OCM REGISTRATION_METHOD_EMAIL is " + 
			cfg.getProperty("email"));

		if (OCMConfigureUtil.ocmInUnauthMode()) {
			mSlog.info("OCM is in anonymous mode, checking for validated MOS users.");
			boolean found = checkForMosUser(conn);
			anonymousUsersChecked = true;
			if (found) {
				mSlog.info("Found a valid MOS user will reconfig.");
				return true;
			}
		}
	
		if (mValidOcmProxy != true) {
			mSlog.info("OCM proxy settings are not valid.");
			// Avoids a second round of authentication attempts for the same users.
			if (anonymousUsersChecked != true) {
		        checkForMosUser(conn);
			}
			return true;
		}
		mSlog.debug("Returning from needOCMConfiguration()");
		return false;
	}


	/** 
	 * Top level of configuration logic: gets network configuration
	 * from OCM, getting authentication credentials from MOS users,
	 * and ultimately issuing an OCM configuration command.
	 */	
	public static void configureOCM(MBeanServerConnection connector) {
		String responseFile = null;
    	String ccr = OCMConfigureUtil.getConfigCCRFile();
    	if (ccr == null)
    	{
			mSlog.error("No CCR executable, exiting");
			return;
		}
		
		if (mSlog.isDebugEnabled())
		{
			mSlog.debug(ocm_oc_environment(connector));
		}
		
		// find the endpoint
		probeNetwork();
		// mEndPoint is only set by probeNetwork above, and needOCMConfiguration below depends on
		// the flags it sets.
		if (mEndPoint == null)
		{
			mSlog.error("Can't reach CCR endpoint, exiting.");
			return;
		}
		
		if (!needOCMConfiguration(connector))
		{
			// don't need to do anything
			mSlog.info("No OCM configuration is needed");
			return;
		}

		mSlog.info("Attempting to reconfigure OCM");

		// Do we have a principal?
		if (mPrincipal == null)
		{
			// attempt anonymous registration with the anonymous email
			MOSUser entitlement = new MOSUser();
			// No MOS user left a principal, so fall back to an anonymous registration under a
			// fixed address with no password.
			entitlement.setUsername(mANON_EMAIL);
			try {
				mSlog.debug("Attempting to authenticate:  " + 
					entitlement.getUsername());
				String pass = null;
				entitlement.setPassword(null);
				
				mPrincipal = authenticate(entitlement.getUsername(),
					pass,
					mEndPoint,
					true /* anonymous */);
				if (mPrincipal != null)
				{
					mSlog.debug("Authentication successful");
					mSlog.info("Performed an anonymous config");
					/* finish the configuration */
					configCCR(responseFile, ccr);
				} else {
					mSlog.debug("Authentication failed for: " + 
						entitlement.getUsername());
				}
			} catch (Exception e) {
				mSlog.error("OCM reconfiguration failure");
				if (responseFile != null)
					OCMConfigureUtil.deleteResponseFile(responseFile);
			}
		}
		else if (mPrincipal != null)
		{
			/* finish the configuration */
			configCCR(responseFile, ccr);
		}
	}
		
	/** 
	 * Performs CCR configuration using OCM authentication material.
	 */	
	private static void configCCR(String responseFile, String ccr)
	{
		try {
			mSlog.debug("Reconfiguring OCM");

			/* get the response file */
			responseFile = OCMConfigureUtil.getResponseFile();
			// mNetconfig holds the settings of the route rebuilt last in probeNetwork.
			OCMConfigureUtil.createResponseFile(mNetconfig, mPrincipal,
							responseFile);

			/* do the configuration */
			OCMConfigureUtil.execConfigCCR(ccr, responseFile);

			/* finished */
			OCMConfigureUtil.deleteResponseFile(responseFile);
			mSlog.info("Configured CCR.");
		}
		catch (Exception e) {
			mSlog.error("OCM reconfiguration failure");
			// A response file that was obtained is removed on failure as well as on success.
			if (responseFile != null) {
				OCMConfigureUtil.deleteResponseFile(responseFile);
				mSlog.error("Unable to configure CCR: " + e.getMessage());
			}
		}
	}

	/** 
	 * Obtain the MOS users from Ops Center and attempt to
	 * authenticate them using MOS.
	 *
	 * @return true if a user authenticated with an email principal.
	 */	
	public static boolean checkForMosUser(MBeanServerConnection conn) {

		boolean returnValue = false;
		// look for the MOS users
		MOSUser[] authEntitlements = 
				OpsCenterEntitlement.configuredMOSUsers(conn);
		// A null or empty user list returns false and leaves mPrincipal unchanged.
		if ((authEntitlements != null) && (authEntitlements.length > 0)) {
				
			// try each user
			for (int loop = 0; loop < authEntitlements.length; loop++)
			{
				boolean anonymous = false;
				try {
					mSlog.debug("Attempting to authenticate:  " +
							authEntitlements[loop].getUsername());
					String pass = 	null;
					pass = OpsCenterEntitlement.display_sum(
							authEntitlements[loop].getPassword());
					// A user whose display_sum result is null is skipped unless it is the last
					// one, which is then tried anonymously.
					if ((pass == null) && 
						(loop < authEntitlements.length - 1)) {
						continue;
					}
					else if (pass == null) {
						authEntitlements[loop].setPassword(null);
						anonymous = true;
					} 
					// The last user is always tried anonymously, even with a password. Example:
					// for three users whose results are null, set and null, user 1 is skipped,
					// user 2 is tried with its password and user 3 anonymously.
					if ((!anonymous) && 
						(loop >= authEntitlements.length - 1)) {
						anonymous = true;
					}
					
					// mPrincipal is overwritten on every attempt. After the loop it holds the last
					// attempt's result, which may be null or anonymous.
					mPrincipal = authenticate(authEntitlements[loop].getUsername(),
						pass,
						mEndPoint,
						anonymous);
					pass = null;
					if (mPrincipal != null)
					{
						mSlog.debug("Authentication successful");
						mSlog.debug("mPrincipal" + mPrincipal.getClass().getCanonicalName());
						// Only an email principal counts as success and ends the search.
						if (mPrincipal instanceof MetaLinkEmailPrincipal) {
							returnValue = true;
							break;
						}
						else if ((mPrincipal instanceof AnonymousMailRegistrationPrincipal) && 
							 (loop >= authEntitlements.length - 1)) {
							mSlog.info("Last user available to check and resulted in an anonymous authentication.");
							return false;
						}
					} else {
						mSlog.debug("Authentication failed for: " +
								authEntitlements[loop].getUsername());
					}
				} catch (Exception e) {
					// One user's failure is logged, and the next user is still tried.
					mSlog.error("OCM reconfiguration failure");
				}
			}
			if (returnValue != true) {
				mSlog.info("No configured MOS Users authenticated with CCR");
				returnValue = false;
			}

		}
		return returnValue;
	}

	/** 
	 * Appends str as a line, indented by nsp spaces, to results.
	 */	
	private static void outstr(int nsp, String str, StringBuilder results) {
		// Example: nsp 4 and "x" append four spaces, then x and a newline.
		StringBuilder disp = new StringBuilder();
		for (int i = 0; i < nsp; i++) {
			disp.append(' ');
		}
		disp.append(str);
		disp.append('\n');
		results.append(disp);
	}



	/** 
	 * Summarizes configuration parameters for OCM and Ops Center 
	 *
	 * @return String summarizing state of OCM configuration
	 */	
	public static String ocm_oc_environment(MBeanServerConnection conn)
  	{
		StringBuilder results = new StringBuilder();

		// Indent for detail lines. Per-user lines use twice this, eight spaces.
		final int SUBSTATE = 4;
		// show our status
		Config config = UplinkSystemConfig.getInstance();

		// show OCM and Ops Center status
		outstr(0, "Ops Center-bundled OCM status:", results);
		outstr(SUBSTATE, String.format("Connected:  %s",
                                Collector.isDisconnected() ? "no" : "yes"), results);
		outstr(SUBSTATE, String.format("Scheduler running:  %s",
                                Scheduler.isStopped() ? "no" : "yes"), results);
		outstr(SUBSTATE, "Configured Endpoint = " + 
			config.getProperty("ccr.endpoint"), results);
		outstr(SUBSTATE, "Registration method = " + 
			config.getProperty("ccr.registration_mode"), results);
		outstr(SUBSTATE, "Email Id = " + 
			config.getProperty("ccr.metalink_email.address"), results);
		String csi = config.getProperty("ccr.support_id");
		outstr(SUBSTATE, String.format("CSI = %s",
			OpsCenterHarvesterUtil.is_empty(csi) ? "<not configured>" : csi), results);
        String sval = config.getProperty("http.proxyHost");
        outstr(SUBSTATE, String.format("HTTP proxy host = %s",
			OpsCenterHarvesterUtil.is_empty(sval) ? "<not configured>" : sval), results);
        sval = config.getProperty("http.proxyPort");
        outstr(SUBSTATE, String.format("HTTP proxy port = %s",
			OpsCenterHarvesterUtil.is_empty(sval) ? "<not configured>" : sval), results);
        sval = config.getProperty("http.proxyUser");
        outstr(SUBSTATE, String.format("HTTP proxy user = %s",
			OpsCenterHarvesterUtil.is_empty(sval) ? "<not configured>" : sval), results);
        // Passwords are only reported as configured or not, never printed.
        sval = config.getProperty("http.proxyPassword");
        outstr(SUBSTATE, String.format("HTTP proxy password = %s",
			OpsCenterHarvesterUtil.is_empty(sval) ? "<not configured>" : "<configured>"), results);
		outstr(0, "Ops Center status:", results);

		MOSUser[] authEntitlements = OpsCenterEntitlement.configuredMOSUsers(conn);


		for (String prop: Oc_props_observed) {
			String obsVal = mOpsCenterProperties.getProperty(prop);
			if ("proxy-password".equals(prop)) {
				outstr(SUBSTATE, String.format("Property '%s' = %s", prop,
                    OpsCenterHarvesterUtil.is_empty(obsVal) ? "<not configured>" : "<configured>"), results);
			}
			else {
				outstr(SUBSTATE, String.format("Property '%s' = %s", prop,
					OpsCenterHarvesterUtil.is_empty(obsVal) ? "<not configured>" : obsVal), results);
    		}
		}
		if (authEntitlements != null) {
		   outstr(SUBSTATE, "Number of configured MOS users = " + authEntitlements.length, results);
		   for (int loop = 0; loop < authEntitlements.length; loop++) {
			   // Users are numbered from 1.
			   outstr(SUBSTATE*2, String.format("User %d = %s", loop + 1,
                                        authEntitlements[loop].getUsername()), results);
		   }
		}
		else {
			outstr(SUBSTATE, "Unable to retrieve list of MOS users", results);
		}
		return results.toString();
	}

	/**
	 * Prints configuration parameters for OCM and Ops Center 
	 */	
    public static void show_environment(MBeanServerConnection conn) {
		System.out.print(ocm_oc_environment(conn));
    }


}
