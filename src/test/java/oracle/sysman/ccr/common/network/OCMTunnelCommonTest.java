/*
 * Round-trips a short text through OCMTunnelCommon's symmetric cipher, both as a byte array and
 * through a decrypting stream. It then wraps and unwraps the generated key bytes with an RSA key
 * pair.
 */
package oracle.sysman.ccr.common.network;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class OCMTunnelCommonTest
{
   @Test
   public void symmetricAndRsaRoundTrip() throws Exception
   {
      assertTrue(OCMTunnelCommon.JceSupport());
      byte[] text = "secret".getBytes("UTF-8");
      byte[] ivAndKey = OCMTunnelCommon.generateSymmetricKey();
      // The same third argument, 2, is given to every symmetric call, so encryption and decryption
      // agree on it.
      byte[] encrypted = OCMTunnelCommon.encryptSymmetric(text, ivAndKey, 2);
      assertArrayEquals(text, OCMTunnelCommon.decryptSymmetric(encrypted, ivAndKey, 2));
      byte[] streamed = OCMTunnelCommon.getCipherInputStream(
         new ByteArrayInputStream(encrypted), ivAndKey, 2).readAllBytes();
      assertArrayEquals(text, streamed);

      KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
      byte[] wrapped = OCMTunnelCommon.encryptAsymmetric(ivAndKey, pair.getPublic());
      assertArrayEquals(ivAndKey, OCMTunnelCommon.decryptAsymmetric(wrapped, pair.getPrivate()));
   }
}
