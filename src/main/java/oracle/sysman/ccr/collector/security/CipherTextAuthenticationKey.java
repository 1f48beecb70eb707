/*
 * Adds a cipher text field, stored as key.ciphertext, to the base key for subclasses such as
 * CSIAuthenticationKey. It hooks into both paths of the base class: initFromProps also reads the
 * cipher text, setProperties also writes it from the registration info, and validateKey refuses a
 * key without it.
 */
package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.CipherTextRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

abstract class CipherTextAuthenticationKey extends AuthenticationKey {
    private static final String KEY_REGISTRATION_CIPHERTEXT = "key.ciphertext";
    
    private String m_strCipherText;
    
    CipherTextAuthenticationKey () {
        m_strCipherText = null;
    }
    
    protected void initFromProps(Properties props) throws UnregisteredException,
                                                          AuthenticationFailure {
        super.initFromProps(props);
        m_strCipherText = props.getProperty(KEY_REGISTRATION_CIPHERTEXT);
    }

    protected Properties setProperties(RegistrationKeyDoc keyDoc, RegistrationInfo regInfo) throws AuthenticationFailure
    {
       
        Properties props = super.setProperties(keyDoc, regInfo);
        // regInfo must be a CipherTextRegistrationInfo or the cast throws ClassCastException, and
        // a null cipher text makes setProperty throw NullPointerException.
        m_strCipherText = ((CipherTextRegistrationInfo) regInfo).getCipherText();        
        props.setProperty(KEY_REGISTRATION_CIPHERTEXT,m_strCipherText);
        
        return props;
    }
    
    protected String getCipherText(){
        return m_strCipherText;
    }
    
    protected void validateKey() throws AuthenticationFailure {
        super.validateKey();
        
    	// This is checked only after the base fields pass, so a key missing both the GCID and the
    	// cipher text reports the GCID.
    	if (m_strCipherText==null)
    	{
    		throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing CipherText");
    	} 
    }
}
