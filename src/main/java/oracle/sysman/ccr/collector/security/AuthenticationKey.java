/*
 * Holds a registration key as a Properties set and moves it to and from the file uplinkreg.bin
 * under the collector config home. instantiate reads the file and picks the subclass from the
 * stored registration method, or from key version 2.0 when no method is stored; in disconnected
 * mode no file is read. New registrations go through setProperties, which subclasses extend with
 * their own fields, and then persistKeyFile, which validates before writing. Subclasses supply the
 * key version and the registration method, and their validateKey overrides add checks after the
 * base ones. The same property set also carries per-collector anonymous registration entries.
 */
package oracle.sysman.ccr.collector.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Host;

/**
 * Utility class for reading and persisting authentication keys.
 **/
public abstract class AuthenticationKey
{
    /**
     * Version 2.0 is consulted only for files without a registration method; the subclasses shown
     * here write 3.0.
     */
    static final String KEY_VERSION_V2 = "2.0";
    static final String KEY_VERSION_V3 = "3.0";
	static final String LIVELINK_REGISTRATION_STORE = "uplinkreg.bin";
	protected static final String KEY_VERSION = "key.version";
	protected static final String KEY_STR = "key.value";
	protected static final String KEY_GCID = "key.id";
	protected static final String KEY_DATE = "key.registered";
    protected static final String KEY_REG_METHOD = "key.registration_method";
    protected static final String KEY_UNIQUE_CSI = "key.registered_w_uniqueCSI";
	static final Logger s_log = Logger.getInstance(AuthenticationKey.class);
	static final SimpleDateFormat s_dateFormatRegistration = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

	/**
	 * This is the single store for all key fields: initFromProps replaces it with the loaded set,
	 * and setProperties and setAnonymousColRegInfo write into it, so the getters read whichever
	 * set was last adopted.
	 */
	private Properties m_props = new Properties();

	/**
	 * Instantiates the default persisted key
	 */
	public static AuthenticationKey instantiate() throws AuthenticationFailure 
	{
		s_log.debug("AuthenticationKey ctor");
		AuthenticationKey key = null;
	    
		// Disconnected mode never touches the registration file, so a missing file cannot raise
		// UnregisteredException on this path.
		if (!Collector.isDisconnected()) {
			Properties props = loadKeyFile();
			String regMethod = props.getProperty(KEY_REG_METHOD); 
			
			if (regMethod != null) {
				// Matching is exact and case-sensitive, and an unknown method is refused rather
				// than falling back to the version check.
				if (regMethod.equals(CSIAuthenticationKey.getRegistrationMethodConst())) {
					key = new CSIAuthenticationKey(props);
				}
				else if (regMethod.equals(EmailAuthenticationKey.getRegistrationMethodConst())) {
					key = new EmailAuthenticationKey(props);
				}
				else if (regMethod.equals(AnonAuthenticationKey.getRegistrationMethodConst())) {
					key = new AnonAuthenticationKey(props);
				}
				else {
					throw new AuthenticationFailure("Unknown registration method - " + regMethod);
				}
			}
			else {
				// Files without a registration method are read by key.version. Only "2.0" is
				// recognised; any other version, or none, is refused.
				String version = props.getProperty(KEY_VERSION);
				if (KEY_VERSION_V2.equals(version)) {
					key = new CSIV2AuthenticationKey(props);
				}
				else {
					throw new AuthenticationFailure("Unknown registration key version - " + version);
				}
			}			
		}
		else {
			s_log.debug(" in disconnected mode");
			key = new DisconnectedAuthenticationKey();
		}
		
		return key;
	}
	
    /**
     * Utility method that sets the props
     */
    protected Properties setProperties(RegistrationKeyDoc keyDoc, RegistrationInfo regInfo) throws AuthenticationFailure {
        
        // Subclass overrides call this first and then add their own entries to the returned set,
        // which is m_props itself. Properties rejects null values, so a null key or GCID from the
        // document makes put throw NullPointerException before any validation runs.
        String key = keyDoc.getKey();
        String gcId = keyDoc.getGCID();
        String uniqueCSI = keyDoc.holdsUniqueCSI().toString();
        
        m_props.put(KEY_STR, key);
        m_props.put(KEY_GCID, gcId);
        m_props.put(KEY_DATE, s_dateFormatRegistration.format(new Date()));
        m_props.put(KEY_UNIQUE_CSI, uniqueCSI);
        // getKeyVersion and getRegistrationMethod dispatch to the subclass, so a CSI key records
        // 3.0 and CSI, which lets instantiate pick the same class later.
        m_props.put(KEY_VERSION, getKeyVersion());
        m_props.put(KEY_REG_METHOD, getRegistrationMethod());
        
        return m_props;
    }
    
    protected abstract String getKeyVersion();
    
    abstract String getRegistrationMethod();

	public String getKey()
	{
		return m_props.getProperty(KEY_STR);
	}

	public String getGCID()
	{
		return m_props.getProperty(KEY_GCID);
	}
    
    public boolean holdsUniqueCSI() {
        boolean retval = false;
        
        String csiVal = m_props.getProperty(KEY_UNIQUE_CSI);
        
        // An absent value, or any value other than true in any letter case, counts as false.
        if ("true".equalsIgnoreCase(csiVal)) {
            retval = true;
        }
        return retval;
    }
    
    protected void initFromProps(Properties props) throws UnregisteredException,
                                                          AuthenticationFailure {
        // Adopts the caller's object itself rather than a copy, so later changes through this key
        // appear in that object and the other way round.
        m_props = props;


        s_log.debug("registration info: GCID:client_key:UniqueCSI" + getGCID() + ":" + "****" + ":" + m_props.getProperty(KEY_UNIQUE_CSI));

        
    }
   
	private static Properties loadKeyFile() throws UnregisteredException,
			AuthenticationFailure
	{
		Properties props = new Properties();	
		FileInputStream ip = null;
		// This is the same path that persistKeyFile writes, namely <config
		// home>/config/default/uplinkreg.bin.
		String fn = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), "config", "default", LIVELINK_REGISTRATION_STORE });
		s_log.debug("reading authentication data from file " + fn);
		try
		{
			ip = new FileInputStream( fn );
            props.load(new BufferedInputStream(ip));     
		}
		catch (SecurityException e)
		{
			throw new AuthenticationFailure("Unable to open Oracle Configuration Manager registration file", e);
		}
		catch (FileNotFoundException e)
		{
			// A missing file is reported as UnregisteredException, kept distinct from the
			// AuthenticationFailure raised for read errors.
			throw new UnregisteredException();
		}
		catch (IOException e)
		{
			throw new AuthenticationFailure("Unable to read Oracle Configuration Manager registration information", e);
		}
		finally
		{
			if (ip != null)
				try{ ip.close();} catch (IOException e){}
		}
			
		return props;
	}
		
	protected void persistKeyFile(Properties props) throws AuthenticationFailure
	{
		// Validation checks m_props and the subclass fields, not the props argument. A failure
		// stops before the file is opened, so any existing file is left untouched.
		validateKey();
		
		String fn = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), "config", "default", LIVELINK_REGISTRATION_STORE });
		FileOutputStream op = null;
		
		try
		{
			// Opening truncates the file, so the whole property set, including any anonymous
			// collector entries, is rewritten each time.
			op = new FileOutputStream(fn);
            props.store(new BufferedOutputStream(op),"");
		}
		catch (FileNotFoundException e)
		{
			throw new AuthenticationFailure("Unable to persist the registration data", e);
		}
		catch (SecurityException e)
		{
			throw new AuthenticationFailure("Unable to persist the registration data", e);
		}
		catch (IOException e)
		{
			throw new AuthenticationFailure("Unable to persist the registration data", e);
		}
		finally
		{
			if (op != null)
				try {op.close();} catch (IOException e){}
		}
        
		s_log.debug("registration info (from XML): " + props.getProperty(KEY_GCID) + ":" +  "****");
	}
    
    /**
     * This is needed after setAnonymousColRegInfo, which changes only the in-memory set.
     */
    public void persistKeyFile()  throws AuthenticationFailure {
      persistKeyFile(m_props);  
    }
	
	public String getAnonymousColRegInfo(String collectorName, String phaseName) 		
	{
		final String key = makeAnonymousColRegPropKey(collectorName, phaseName);
		return m_props.getProperty(key);
	}
	
	public String getAnonymousColRegKey(String regInfo)
	{
		// Splits at the first *, so "k1*g7" gives k1. A value without * makes indexOf return -1,
		// and substring then throws StringIndexOutOfBoundsException.
		return regInfo.substring(0, regInfo.indexOf("*"));
	}

	public String getAnonymousColRegId(String regInfo) 		
	{
		// From the same split, "k1*g7" gives g7; a value without * comes back whole.
		return regInfo.substring(regInfo.indexOf("*")+1, regInfo.length());
	}
	
	public void setAnonymousColRegInfo(String collectorName, String phaseName, String colKey, String colGCID) 
	{
		final String key = makeAnonymousColRegPropKey(collectorName, phaseName);
		// The key and GCID are joined with * so that getAnonymousColRegKey and
		// getAnonymousColRegId can split them at the first *.
		final String val = colKey + "*" + colGCID;
		m_props.setProperty(key, val);
	}
	
	protected void validateKey() throws AuthenticationFailure
	{
		// The checks run in this order and only the first missing field is reported; subclass
		// overrides call this before running their own checks.
		if (null==getKeyVersion())
		{
			throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing KeyID");
		}
		if (getKey()==null)
		{
			throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing key");
		}
		if (getGCID()==null)
		{
			throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing gcid");
		}		
	}
	
	private String makeAnonymousColRegPropKey(String collectorName, String phaseName) 
	{
		// The local host name is part of the key, so entries written on one host are not found
		// under the same collector and phase on another host.
		return "anonymous_collector_reg*" + collectorName + "*" + phaseName + "*" + Host.getHostName();
	}
}
