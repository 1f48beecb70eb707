package oracle.sysman.ccr.common.network.httplog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import HTTPClient.Log;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Traces the HTTP traffic of the registered threads to http_trace.log in the given directory.
 * Threads may register before init (or without it); nothing is traced until init.
 */
public class HTTPThreadLogger
{
   private static final Logger s_log = Logger.getInstance(HTTPThreadLogger.class);

   private static final Set s_threads = Collections.synchronizedSet(
      Collections.newSetFromMap(new WeakHashMap()));

   private static Writer s_file = null;

   public static synchronized void init(String logDir)
   {
      if (s_file != null)
         return;
      try
      {
         new File(logDir).mkdirs();
         s_file = new FileWriter(new File(logDir, "http_trace.log"), true);
         Log.setLogWriter(new ThreadWriter(), false);
         Log.setLogging(Log.ALL, true);
      }
      catch (IOException e)
      {
         s_log.debug("HTTP trace not started: " + e);
      }
   }

   /**
    * Traces the HTTP traffic of the calling thread.
    */
   public static void addThread()
   {
      s_threads.add(Thread.currentThread());
   }

   /**
    * Passes on only what the registered threads write.
    */
   private static class ThreadWriter extends Writer
   {
      public void write(char[] buf, int off, int len) throws IOException
      {
         if (s_threads.contains(Thread.currentThread()))
            s_file.write(buf, off, len);
      }

      public void flush() throws IOException
      {
         s_file.flush();
      }

      public void close() throws IOException
      {
         s_file.flush();
      }
   }
}
