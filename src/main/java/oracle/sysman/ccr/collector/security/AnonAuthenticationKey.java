/*
 * Anonymous registration key: it keeps only the base key fields, with no CSI or cipher text, and
 * is tagged with method "anonymous" and key version 3.0, so that AuthenticationKey.instantiate
 * maps a stored file back to this class.
 */
package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.AnonRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

public class AnonAuthenticationKey extends AuthenticationKey
{
    private static final String KEY_REGISTRATION_METHOD_VAL = "anonymous";

    /**
     * Used when loading: adopts the read properties, then throws AuthenticationFailure if the key
     * version, key value or GCID is missing.
     */
    AnonAuthenticationKey(Properties props) throws UnregisteredException,
                                               AuthenticationFailure {
        initFromProps(props);
        validateKey();
    }
   
    /**
     * Used on a new registration: fills the shared property set from the server key document and
     * writes it out, and persistKeyFile validates before writing.
     */
    public AnonAuthenticationKey(RegistrationKeyDoc keyDoc, AnonRegistrationInfo regInfo) throws AuthenticationFailure{
        Properties props = null;
        props = setProperties(keyDoc, (RegistrationInfo)regInfo);
        persistKeyFile(props);
    }
    
    protected Properties setProperties(RegistrationKeyDoc keyDoc, RegistrationInfo regInfo)  throws AuthenticationFailure {       
        return super.setProperties(keyDoc, regInfo);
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
