/*
 * Hands every caller the same SecureRandom, created on first request under the class lock.
 */
package oracle.sysman.ccr.util;

import java.security.SecureRandom;

/**
 * One shared SecureRandom.
 */
public class SecureRandomUtil
{
   private static SecureRandom s_random = null;

   public static synchronized SecureRandom getSecureRandomInstance()
   {
      if (s_random == null)
         s_random = new SecureRandom();
      return s_random;
   }
}
