package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.EmailRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Extends CipherTextAuthenticationKey to implement authentication key for Email registration.
 * 
 */
public class EmailAuthenticationKey extends CipherTextAuthenticationKey
{
	private static final String CCR_MAIN_EMAIL_ADDR="key.registration.email.address";
	private static final String REG_METHOD_EMAIL="email";
	private String m_strMailId;
	
	/**
	 * Initialize the email authentication key instance by reading properties.
	 *
	 */
    public EmailAuthenticationKey(Properties ccrProps) throws UnregisteredException,
    		AuthenticationFailure  
    {
        super();
        initFromProps(ccrProps);
        // Read after initFromProps so that validateKey, called next, sees the address; a missing
        // property leaves this null and makes validateKey throw.
        m_strMailId=ccrProps.getProperty(CCR_MAIN_EMAIL_ADDR);
        // Runs last because it checks both the inherited key fields and m_strMailId, so all of
        // them must be loaded first.
        validateKey();
    }

    /**
     * Create the email authentication key object with registration keystate
     * and email info.
     * 
     * @param rgKeyStateDoc Registration keystate
     * @param oEmailInfo Email Info
     * @throws AuthenticationFailure
     */
    public EmailAuthenticationKey(RegistrationKeyDoc rgKeyStateDoc,EmailRegistrationInfo oEmailInfo)
    												throws AuthenticationFailure
    {
        super();
        Properties ccrProps=setProperties(rgKeyStateDoc,oEmailInfo);
        // This constructor does not call validateKey; it writes out the properties built by
        // setProperties, including the email address.
        persistKeyFile(ccrProps);
    }
    
    /**
     * Initialize the keystate properties with registration keystate
     * and email info.
     * @param rgKeyStateDoc
     * @param rgInfo
     * @return Newly initialized main properties
     */
    protected Properties setProperties(RegistrationKeyDoc rgKeyStateDoc,RegistrationInfo rgInfo) 
    			throws AuthenticationFailure
    {
        // Throws ClassCastException unless rgInfo is an EmailRegistrationInfo.
        EmailRegistrationInfo emailRgInfo=(EmailRegistrationInfo)rgInfo;
        Properties ccrProps=super.setProperties(rgKeyStateDoc,rgInfo);
        // Kept in the field as well as the properties so getEmailId works without reloading the
        // key file.
        m_strMailId=emailRgInfo.getMetaLinkEmailID();
        ccrProps.put(CCR_MAIN_EMAIL_ADDR,m_strMailId);
        return ccrProps;
    }
    
    /**
     * Return the registered metalink email address
     * @return Metalink email address
     */
    public String getEmailId()
    {
    	return m_strMailId;
    }

    /**
     * Validate if the instance has all the required attributes initialized.
     */
    protected void validateKey() throws AuthenticationFailure
    {
        super.validateKey();
    	// Only null fails here; an empty address passes.
    	if(null == m_strMailId)
    	{
    		throw new AuthenticationFailure(
    		 "Incomplete registration. Please register again. Keystate missing EmailID");
    	}
    }
    
	/**
	 * Returns key state version sub-class supports
	 * @return Key Version for sub-class
	 */
	protected String getKeyVersion()
	{
		return "3.0";
	}
	
	/**
	 * Static so the method name is available without building a key; getRegistrationMethod returns
	 * the same value.
	 */
	static String getRegistrationMethodConst(){return REG_METHOD_EMAIL;}
	
	/**
	 * Returns key state's registration method subclass supports
	 * @return Registration method for sub-class
	 */
	protected String getRegistrationMethod()
	{
		return getRegistrationMethodConst();
	}
}
