/*
 * Supplies SSL socket factories backed by the SunJSSE provider. init builds two "SSL" contexts:
 * one trusts the given key store and the hub one trusts the platform default store. The getters
 * hand out socket factories from these contexts. All contexts and trust arrays are static, so
 * every instance shares them and the most recent init wins; calling a getter before init fails
 * because the fields start null.
 */
package oracle.sysman.ccr.common.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

public class OCMSSLContextSUN
  implements OCMSSLContext
{
  private static MessageBundle s_msgBundle =
    MessageBundle.getInstance("oracle.sysman.ccr.common.network.NetMgr");

  private static Logger s_log =
    Logger.getInstance(OCMSSLContextSUN.class);

  private static SSLContext s_sslContext = null;
  private static TrustManager[] s_trustManagers = null;

  private static SSLContext s_repeaterSslContext = null;
  private static TrustManager[] s_repeaterTrustManagers = null;

  /**
   * Runs once at class load, before any init. addProvider leaves the provider list unchanged if
   * SunJSSE is already installed.
   */
  static
  {
    Security.addProvider(Security.getProvider("SunJSSE"));
    Security.setProperty("cert.provider.x509v1", "com.sun.security.cert.internal.x509.X509V1CertImpl");
  }

  public void init(KeyStore keyStore, SecureRandom secureRandom)
    throws SSLInitializationException
  {
    // s_trustManagers is replaced before the contexts are created, so a later failure in init
    // still leaves the new trust managers in place.
    s_trustManagers = getTrustManagers(keyStore);

    try
    {
      s_sslContext = SSLContext.getInstance("SSL", Security.getProvider("SunJSSE"));
      s_repeaterSslContext = SSLContext.getInstance("SSL", Security.getProvider("SunJSSE"));
    } catch (NoSuchAlgorithmException e) {
      throw new SSLInitializationException("Unable to construct SSLContext", e);
    }

    try
    {
      // Passing null key managers lets the provider search for its default key manager
      // implementation, so no key material is supplied here.
      s_sslContext.init(null, s_trustManagers, secureRandom);

      // Hub connections verify server certificates against the platform's default trust store
      s_repeaterTrustManagers = getTrustManagers(null);
      s_repeaterSslContext.init(null, s_repeaterTrustManagers, secureRandom);
    }
    catch (KeyManagementException e)
    {
      throw new SSLInitializationException("Unable to initialize SSLContext", e);
    }
  }

  public SSLSocketFactory getSocketFactory()
  {
    return s_sslContext.getSocketFactory();
  }

  public SSLSocketFactory getHubSocketFactory()
  {
    return s_repeaterSslContext.getSocketFactory();
  }

  /**
   * Passing a null keyStore makes TrustManagerFactory.init fall back to the JRE default trust
   * store. That is how the hub context gets platform trust. A missing SunX509 algorithm and a key
   * store failure map to different localized messages.
   */
  private static TrustManager[] getTrustManagers(KeyStore keyStore)
    throws SSLInitializationException
  {
    TrustManagerFactory tmf = null;
    try {
      tmf = TrustManagerFactory.getInstance("SunX509");
      tmf.init(keyStore);
    }
    catch (NoSuchAlgorithmException e) {
      throw new SSLInitializationException(s_msgBundle.getMessage(NetMgrMsgID.SSL_TRUSTFACTORY_INIT, false), e);
    }
    catch (KeyStoreException e) {
      throw new SSLInitializationException(s_msgBundle.getMessage(NetMgrMsgID.SSL_TRUSTMGR_INIT, false), e);
    }

    return tmf.getTrustManagers();
  }
}
