package oracle.sysman.ccr.collector.install;

import java.util.Properties;

/**
 * The identity a collector is to register with, as the registration settings of ccr.properties
 * that a configure response file carries.
 */
public abstract class OCMRegistrationPrincipal
{
   private final Properties m_settings = new Properties();

   protected OCMRegistrationPrincipal(String registrationMode, String email)
   {
      set("ccr.registration_mode", registrationMode);
      set("ccr.metalink_email.address", email);
   }

   protected void set(String name, String value)
   {
      if (value != null)
         m_settings.setProperty(name, value);
   }

   public Properties getSettings()
   {
      return m_settings;
   }
}
