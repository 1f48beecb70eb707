/*
 * Each instance wraps one log4j logger; the static factories build a new wrapper on every call,
 * while init and isLoggingConfigured share one static flag under the class lock. Plain debug text
 * goes straight to log4j, and every ResourceID overload funnels into the private log method, which
 * turns the ID into text only after the level check passes.
 */
package oracle.sysman.ccr.common.logging;

import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/**
 * Logger of the collector over log4j. Messages given as a ResourceID are logged with their text
 * from the bundle of the ID's facility. Instances may be taken before init; init configures log4j
 * from the log4j.* keys of the settings.
 */
public class Logger
{
   /**
    * These are log4j's own Level objects, and since Level extends Priority they can be passed
    * straight to isEnabledFor.
    */
   public static final Level DEBUG = Level.DEBUG;
   public static final Level INFO = Level.INFO;
   public static final Level WARN = Level.WARN;
   public static final Level ERROR = Level.ERROR;

   /**
    * Starts false and is set only by init; it is read and written only under the class lock.
    */
   private static boolean s_configured = false;

   private final org.apache.log4j.Logger m_log;

   private Logger(org.apache.log4j.Logger log)
   {
      m_log = log;
   }

   public static Logger getInstance(Class cls)
   {
      // log4j hands back the same underlying logger for the same name, so two wrappers made for
      // one class share its level and appenders.
      return new Logger(org.apache.log4j.Logger.getLogger(cls));
   }

   public static Logger getInstance(String name)
   {
      return new Logger(org.apache.log4j.Logger.getLogger(name));
   }

   public static Logger getRootLogger()
   {
      return new Logger(org.apache.log4j.Logger.getRootLogger());
   }

   public static synchronized void init(Properties props)
   {
      PropertyConfigurator.configure(props);
      // The flag is set only after configure returns, so an exception thrown while configuring
      // leaves isLoggingConfigured false.
      s_configured = true;
   }

   public static synchronized boolean isLoggingConfigured()
   {
      return s_configured;
   }

   public boolean isDebugEnabled()
   {
      return m_log.isDebugEnabled();
   }

   public boolean isEnabledFor(Priority level)
   {
      return m_log.isEnabledFor(level);
   }

   public void debug(Object msg)
   {
      m_log.debug(msg);
   }

   public void debug(Object msg, Throwable t)
   {
      m_log.debug(msg, t);
   }

   public void info(ResourceID rid)
   {
      log(Level.INFO, rid, null, null);
   }

   public void info(ResourceID rid, String[] args)
   {
      log(Level.INFO, rid, args, null);
   }

   public void warn(ResourceID rid)
   {
      log(Level.WARN, rid, null, null);
   }

   public void warn(ResourceID rid, String[] args)
   {
      log(Level.WARN, rid, args, null);
   }

   public void warn(ResourceID rid, Throwable t)
   {
      log(Level.WARN, rid, null, t);
   }

   public void error(ResourceID rid)
   {
      log(Level.ERROR, rid, null, null);
   }

   public void error(ResourceID rid, String[] args)
   {
      log(Level.ERROR, rid, args, null);
   }

   public void error(ResourceID rid, Throwable t)
   {
      log(Level.ERROR, rid, null, t);
   }

   private void log(Level level, ResourceID rid, String[] args, Throwable t)
   {
      // Checking the level first skips the bundle lookup and formatting for suppressed messages.
      // The bundle is chosen by the ID's facility, so UploaderMsgID.CONNECTING is looked up in the
      // bundle named by UploaderMsgID.FACILITY; args and t may be null, as the one-argument
      // overloads pass.
      if (m_log.isEnabledFor(level))
         m_log.log(level,
            MessageBundle.getInstance(rid.getFacility()).getMessage(rid, false, args), t);
   }
}
