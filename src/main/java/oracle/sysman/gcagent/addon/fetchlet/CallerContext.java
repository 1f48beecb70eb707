package oracle.sysman.gcagent.addon.fetchlet;

import java.util.Properties;

/**
 * This class keeps information about the context in which the
 * Fetchlet is called returned by getMetric method.
 * The context is currently stored in Thread Local Variable (callcontext),
 * which can then be retrieved by helper methods or a Fetchlet
 * implementation which needs that information.
 */
public class CallerContext
{
  public static final String TARGET_NAME = "TARGET_NAME";
  public static final String TARGET_TYPE = "TARGET_TYPE";
  public static final String CHECK_NAME = "CHECK_NAME";
  
  /**
   * Each thread gets its own Properties, so a context set on one thread is invisible to others.
   * Values stay until overwritten on that thread.
   */
  private static ThreadLocal callcontext =
  new ThreadLocal()
  {
     protected synchronized Object initialValue()
     {
       return new Properties();
     }
  };  

  /**
   * Sets the target name and type in current context
   * @param name String
   * @param type String
   */
  public static void setContextTarget(String name, String type) 
  {
    Properties currContext = (Properties)callcontext.get();
    // Properties rejects null values, so a null name or type throws NullPointerException.
    currContext.setProperty(TARGET_NAME, name);
    currContext.setProperty(TARGET_TYPE, type);
  }

  /**
   * Sets the check name in current context
   * @param name String
   */
  public static void setContextCheck(String name) 
  {
    Properties currContext = (Properties)callcontext.get();
    currContext.setProperty(CHECK_NAME, name);
  }

  /**
   * Returns a string representation of the current calling context.
   * The format is "[target name,target type,check name]"
   * @return String
   */
  public static String getContext() 
  {
    Properties currContext = (Properties)callcontext.get();
    String tname = currContext.getProperty(TARGET_NAME);
    String ttype = currContext.getProperty(TARGET_TYPE);
    String check = currContext.getProperty(CHECK_NAME);
    // Unset fields print as "null". For example, before setContextCheck the result reads
    // "[t1,host,null]".
    return "["+tname+","+ttype+","+check+"]";
  }
}
