/*
 * CSI registration key: adds the CSI and MLID on top of the cipher-text key and marks the file
 * with method CSI and key version 3.0. Loading reads both fields from the stored properties. A new
 * registration takes them from CSIRegistrationInfo, writes them with a fixed country code and
 * persists the file. Either path throws AuthenticationFailure when a base field, the cipher text,
 * the CSI or the MLID is missing.
 */
package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

public class CSIAuthenticationKey extends CipherTextAuthenticationKey
{
    private static final String KEY_REGISTRATION_METHOD_VAL = "CSI";

	private static final String KEY_REGISTRATION_CSI = "key.registration.CSI";
	private static final String KEY_REGISTRATION_MLID = "key.registration.CSI.metalinkId";
	private static final String KEY_REGISTRATION_COUNTRY = "key.registration.CSI.countryCode";

	private String m_strCSI;
	private String m_strMLID;

    /**
     * super.initFromProps reaches CipherTextAuthenticationKey, which also loads the cipher text,
     * so validateKey can check every field.
     */
    CSIAuthenticationKey(Properties props) throws UnregisteredException, AuthenticationFailure {
            super.initFromProps(props);
            m_strCSI = props.getProperty(KEY_REGISTRATION_CSI);
            m_strMLID = props.getProperty(KEY_REGISTRATION_MLID);

            validateKey();
    }	
    
    /**
     * regInfo must also be a CipherTextRegistrationInfo, because the parent setProperties casts it
     * to that type.
     */
    public CSIAuthenticationKey(RegistrationKeyDoc keyDoc, CSIRegistrationInfo regInfo) throws AuthenticationFailure{
        Properties props = null;
        props = setProperties(keyDoc, (RegistrationInfo)regInfo);
        persistKeyFile(props);
    }
    
    protected Properties setProperties(RegistrationKeyDoc keyDoc, RegistrationInfo regInfo)  throws AuthenticationFailure {
        
        CSIRegistrationInfo csiRegInfo = (CSIRegistrationInfo)regInfo;
        
        // The parent chain puts the base fields and the cipher text into m_props before the CSI
        // fields are added.
        Properties props = super.setProperties(keyDoc, regInfo);
        
        m_strCSI = csiRegInfo.getCSI();
        m_strMLID = csiRegInfo.getMLID();
        
        props.put(KEY_REGISTRATION_CSI, m_strCSI);
        props.put(KEY_REGISTRATION_MLID, m_strMLID);
        // The country code is written here but is never read back or validated by the code shown.
        props.put(KEY_REGISTRATION_COUNTRY, "US"); //hard coded
       
        return props;
    }

    protected void validateKey() throws AuthenticationFailure
    {
        super.validateKey();
    	// These checks run after the base and cipher-text checks.
    	if (m_strCSI==null)
    	{
    		throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing CSI");
    	}
    	if (m_strMLID==null)
    	{
    		throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing MetaLinkID");
    	}
    }
    
    protected String getKeyVersion() {
        return AuthenticationKey.KEY_VERSION_V3;
    }
    
    static String getRegistrationMethodConst() {
        return KEY_REGISTRATION_METHOD_VAL;
    }
    
    protected String getRegistrationMethod() {
        return getRegistrationMethodConst();
    }
}
