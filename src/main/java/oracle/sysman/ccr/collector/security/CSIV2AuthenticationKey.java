package oracle.sysman.ccr.collector.security;

import java.util.Properties;

/**
 * A key file of the older 2.0 format, which has no registration method entry. Only the base
 * entries of version, key and GCID are read and checked.
 */
class CSIV2AuthenticationKey extends AuthenticationKey
{
    CSIV2AuthenticationKey(Properties props) throws UnregisteredException, AuthenticationFailure
    {
        initFromProps(props);
        validateKey();
    }

    protected String getKeyVersion()
    {
        return AuthenticationKey.KEY_VERSION_V2;
    }

    String getRegistrationMethod()
    {
        return null;
    }
}
