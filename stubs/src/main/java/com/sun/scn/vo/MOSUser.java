/*
 * Stand-in for the hardware-management server's record of a support-site account configured in
 * it (its own product API, not to be had here). Serializable, as the server hands it out over JMX.
 */
package com.sun.scn.vo;

import java.io.Serializable;

public class MOSUser implements Serializable
{
   private String m_username;
   private String m_password;

   public String getUsername()
   {
      return m_username;
   }

   public void setUsername(String username)
   {
      m_username = username;
   }

   /**
    * The password as the server stores it.
    */
   public String getPassword()
   {
      return m_password;
   }

   public void setPassword(String password)
   {
      m_password = password;
   }
}
