package oracle.sysman.ccr.common;

/**
 * Identifies one message: the facility (the base name of its message bundle) and the key
 * within it.
 */
public final class ResourceID
{
   private final String m_facility;
   private final String m_key;

   public ResourceID(String facility, String key)
   {
      m_facility = facility;
      m_key = key;
   }

   public String getFacility()
   {
      return m_facility;
   }

   public String getKey()
   {
      return m_key;
   }

   public String toString()
   {
      return m_facility + "/" + m_key;
   }
}
