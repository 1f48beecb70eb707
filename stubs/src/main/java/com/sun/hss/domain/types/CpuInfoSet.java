/*
 * Stand-in for the hardware-management server's set of cpus of a managed system (its own product
 * API, not to be had here).
 */
package com.sun.hss.domain.types;

public class CpuInfoSet
{
   private final CpuInfo[] m_values;

   public CpuInfoSet(CpuInfo[] values)
   {
      m_values = values;
   }

   public CpuInfo[] getValues()
   {
      return m_values;
   }
}
