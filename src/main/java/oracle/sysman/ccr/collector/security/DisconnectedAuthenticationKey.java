package oracle.sysman.ccr.collector.security;

/**
 * The key of a disconnected collector: no file is read and there is no key or GCID. It can never
 * be persisted.
 */
class DisconnectedAuthenticationKey extends AuthenticationKey
{
    DisconnectedAuthenticationKey()
    {
    }

    protected String getKeyVersion()
    {
        return null;
    }

    String getRegistrationMethod()
    {
        return null;
    }
}
