package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * The SecurityMgr is a singleton that manages access to authentication key
 * and encryption services.
 *
 */
public class SecurityMgr
{
    /** Logger static class */
    static final private Logger s_log;
    private static SecurityMgr s_instance = null;

    private AuthenticationKey m_authenticationKey = null;

    /**
     * Returns the instance of this singleton class.
     */
    public static SecurityMgr getInstance()
    {
        if(s_instance == null)
        {
            // The second null check inside the lock keeps racing threads from creating two
            // instances.
            synchronized(SecurityMgr.class)
            {
                if(s_instance == null)
                    s_instance = new SecurityMgr();
            }
        }
        return s_instance;
    }

    /**
     * Single ctor available only to getInstance()
     */
    private SecurityMgr()
    {
        s_log.debug("SecurityMgr ctor");
    }

    /**
     * @return Authentication Key
     */
    public  AuthenticationKey getAuthenticationKey()
    throws AuthenticationFailure
    {
        // Created on first request. If instantiate throws, the field stays null and the next call
        // tries again.
        if(m_authenticationKey == null)
        {
            s_log.debug("SecurityMgr create authKey");
            m_authenticationKey = AuthenticationKey.instantiate();
        }
        return m_authenticationKey;
    }

    /**
     * Set the authentication key.  There should be only one authentication
     * key per process.
     *
     * @param authenticationKey The new key used by the process.
     */
    public void setAuthenticationKey(AuthenticationKey authenticationKey)
    {
        // Replaces any cached key; passing null makes the next getAuthenticationKey call
        // instantiate a new one.
        m_authenticationKey = authenticationKey;
    }

    /**
     * Returns the authentication key string
     * @return Authentication Key String
     */
    public String getAuthenticationKeyString()
    {
    	try {
			return getAuthenticationKey().getKey();
    	}catch (AuthenticationFailure af) {
    		// A key that cannot be obtained is reported as null, not as an exception, so callers
    		// must handle null.
    		return null;
    	}
    }

    /**
     * Get the customer organization ID
     *
     * @return The Customer Organization ID
     */
    public  String getCustomerOrgId()
    {
    	try {
    		return getAuthenticationKey().getGCID();
    	}catch (AuthenticationFailure af) {
    		return null;
    	}
    }


    static 
    {
        s_log = Logger.getInstance(SecurityMgr.class);
    }

}
