package oracle.sysman.ccr.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of one facility, read from the properties bundle named after it
 * (<code>a.b.C</code> is the resource <code>a/b/C.properties</code>). A text is always looked up
 * in the bundle of the ResourceID's own facility. A missing bundle or key never throws: the key
 * and its arguments are returned instead.
 */
public class MessageBundle
{
   private static final HashMap s_bundles = new HashMap();

   private final String m_facility;
   private final ResourceBundle m_bundle;

   private MessageBundle(String facility)
   {
      m_facility = facility;
      ResourceBundle bundle = null;
      try
      {
         bundle = ResourceBundle.getBundle(facility, Locale.getDefault(),
            MessageBundle.class.getClassLoader(),
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
      }
      catch (RuntimeException e)
      {
         bundle = null;
      }
      m_bundle = bundle;
   }

   public static synchronized MessageBundle getInstance(String facility)
   {
      MessageBundle mb = (MessageBundle) s_bundles.get(facility);
      if (mb == null)
      {
         mb = new MessageBundle(facility);
         s_bundles.put(facility, mb);
      }
      return mb;
   }

   public String getMessage(ResourceID rid, boolean withKey)
   {
      return getMessage(rid, withKey, null);
   }

   /**
    * @param withKey true puts "KEY: " in front of the text
    * @param args    filled into {0}, {1}, ... of the text; null leaves the text as it is
    */
   public String getMessage(ResourceID rid, boolean withKey, Object[] args)
   {
      if (rid.getFacility() != null && !rid.getFacility().equals(m_facility))
         return getInstance(rid.getFacility()).getMessage(rid, withKey, args);

      String text = null;
      try
      {
         if (m_bundle != null)
            text = m_bundle.getString(rid.getKey());
      }
      catch (MissingResourceException e)
      {
         text = null;
      }

      String msg;
      if (text == null)
      {
         StringBuffer sb = new StringBuffer(String.valueOf(rid.getKey()));
         for (int i = 0; args != null && i < args.length; i++)
            sb.append(i == 0 ? " " : ", ").append(args[i]);
         msg = sb.toString();
      }
      else if (args != null)
      {
         try
         {
            msg = MessageFormat.format(text, args);
         }
         catch (IllegalArgumentException e)
         {
            msg = text;
         }
      }
      else
         msg = text;

      return withKey ? rid.getKey() + ": " + msg : msg;
   }
}
