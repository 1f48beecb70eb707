package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import oracle.sysman.ccr.util.SecureRandomUtil;
import oracle.sysman.ccr.util.Utils;

/**
 * Generate a GUID. </p> The algorithem is simple; leverage a secure random
 * number and combine it with the hostname to build the GUID.
 */
public class GUID
{
  private static String m_hostname = null;
  private static SecureRandom m_secRand = null;

  /**
   * Generate a guid. The algorithem is simple; leverage a secure random
   * number and the hostname, and pass both to Utils.generateGUID.
   */
  public static String generateGuid() throws UnknownHostException
  {
    if (m_secRand == null)
    {
      // Created on first use and kept for all later calls.
      m_secRand = SecureRandomUtil.getSecureRandomInstance();
    }
    Long secureGuid = new Long(m_secRand.nextLong());


    // The host name is looked up once and cached. If the lookup fails, the field stays null and
    // the next call tries again.
    if(m_hostname == null)
      m_hostname = InetAddress.getLocalHost().getHostName();


    String input[] = {m_hostname, secureGuid.toString()}; // 2 entry array of type String
    
    String output = null;
    try
    {
      output =  Utils.generateGUID(input);
    }
    catch (Exception se)
    {
      // Any failure is turned into UnknownHostException so callers handle one exception type; the
      // parser wraps it in a SAXException.
      throw new java.net.UnknownHostException(
         "Failed to generate GUID: " + se.getMessage());
    }

    return output;
  }
}
