/*
 * Stand-in for the hardware-management server's set of fans of a managed system (its own product
 * API, not to be had here).
 */
package com.sun.hss.domain.types;

public class FanInfoSet
{
   private final FanInfo[] m_values;

   public FanInfoSet(FanInfo[] values)
   {
      m_values = values;
   }

   public FanInfo[] getValues()
   {
      return m_values;
   }
}
