/*
 * init builds two TLS contexts from trust managers: one from the given key store for the service
 * endpoint, one from a null store for a hub. The getters only read those contexts, so init must
 * succeed first; until then both fields are null.
 */
package oracle.sysman.ccr.common.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.sysman.ccr.common.MessageBundle;

/**
 * The SSL context for IBM JDKs: the JDK's default trust algorithm and TLS.
 */
public class OCMSSLContextAIX
  implements OCMSSLContext
{
  /**
   * Loaded with the class and used only to word the trust factory errors.
   */
  private static MessageBundle s_msgBundle =
    MessageBundle.getInstance("oracle.sysman.ccr.common.network.NetMgr");

  private SSLContext m_sslContext = null;
  private SSLContext m_repeaterSslContext = null;

  public void init(KeyStore keyStore, SecureRandom secureRandom)
    throws SSLInitializationException
  {
    // The trust managers are built before any SSLContext, so a bad key store fails before a
    // context exists.
    TrustManager[] trustManagers = getTrustManagers(keyStore);
    try
    {
      m_sslContext = SSLContext.getInstance("TLS");
      m_repeaterSslContext = SSLContext.getInstance("TLS");
    } catch (NoSuchAlgorithmException e) {
      throw new SSLInitializationException("Unable to construct SSLContext", e);
    }

    try
    {
      m_sslContext.init(null, trustManagers, secureRandom);
      m_repeaterSslContext.init(null, getTrustManagers(null), secureRandom);
    }
    catch (KeyManagementException e)
    {
      throw new SSLInitializationException("Unable to initialize SSLContext", e);
    }
  }

  public SSLSocketFactory getSocketFactory()
  {
    return m_sslContext.getSocketFactory();
  }

  public SSLSocketFactory getHubSocketFactory()
  {
    return m_repeaterSslContext.getSocketFactory();
  }

  private static TrustManager[] getTrustManagers(KeyStore keyStore)
    throws SSLInitializationException
  {
    TrustManagerFactory tmf = null;
    try {
      // The algorithm is asked of the running JDK, so it follows that JDK's
      // ssl.TrustManagerFactory.algorithm setting.
      tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // With a null keyStore the factory falls back to the JDK's default trust certificates, which
      // is how the hub context gets them.
      tmf.init(keyStore);
    }
    catch (NoSuchAlgorithmException e) {
      // Both errors keep the JCE exception as the cause; only the wording comes from the NetMgr
      // bundle.
      throw new SSLInitializationException(s_msgBundle.getMessage(NetMgrMsgID.SSL_TRUSTFACTORY_INIT, false), e);
    }
    catch (KeyStoreException e) {
      throw new SSLInitializationException(s_msgBundle.getMessage(NetMgrMsgID.SSL_TRUSTMGR_INIT, false), e);
    }

    return tmf.getTrustManagers();
  }
}
