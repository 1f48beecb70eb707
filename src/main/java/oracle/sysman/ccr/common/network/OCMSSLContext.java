package oracle.sysman.ccr.common.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factories for the service endpoint (trusting the given key store) and for a hub
 * (trusting the JDK's default certificates).
 */
public interface OCMSSLContext
{
   void init(KeyStore keyStore, SecureRandom secureRandom) throws SSLInitializationException;

   SSLSocketFactory getSocketFactory();

   SSLSocketFactory getHubSocketFactory();
}
