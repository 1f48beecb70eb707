/*
 * Stand-in for the hardware-management server's record of one cpu of a managed system (its own
 * product API, not to be had here): a field-replaceable unit's identity.
 */
package com.sun.hss.domain.types;

public class CpuInfo
{
   private final String m_name;
   private final String m_manufacturer;
   private final String m_partNumber;
   private final String m_serialNumber;

   public CpuInfo(String name, String manufacturer, String partNumber, String serialNumber)
   {
      m_name = name;
      m_manufacturer = manufacturer;
      m_partNumber = partNumber;
      m_serialNumber = serialNumber;
   }

   public String getName()
   {
      return m_name;
   }

   public String getManufacturer()
   {
      return m_manufacturer;
   }

   public String getPartNumber()
   {
      return m_partNumber;
   }

   public String getSerialNumber()
   {
      return m_serialNumber;
   }
}
