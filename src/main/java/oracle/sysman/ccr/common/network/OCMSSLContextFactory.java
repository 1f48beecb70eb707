/*
 * Chooses which OCMSSLContext implementation to build by looking at JVM system properties.
 * getOCMSSLContext asks getOCMSSLContextType for a type code and builds the AIX variant only for
 * AIX_CONTEXT_TYPE. The type check reads os.name, os.arch and java.version, and for some Java
 * versions it also tests whether the Sun JSSE provider class can be loaded. No state is kept, so
 * each call works the type out again and returns a new context object.
 */
package oracle.sysman.ccr.common.network;

import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class OCMSSLContextFactory
{
  private static Logger s_logger =
    Logger.getInstance(OCMSSLContextFactory.class);

  private static final int SUN_CONTEXT_TYPE = 1;
  private static final int AIX_CONTEXT_TYPE = 2;

  public static OCMSSLContext getOCMSSLContext() {
    int context = getOCMSSLContextType();
    // Any code other than AIX_CONTEXT_TYPE, including the default SUN_CONTEXT_TYPE, falls through
    // to the SUN implementation.
    switch (context) {
    case AIX_CONTEXT_TYPE:
      return new OCMSSLContextAIX();
    }
    return new OCMSSLContextSUN();
  }

  /**
   * Walks getParent() from this class's loader up to the topmost reachable loader, so the provider
   * probe searches where JDK classes live. It returns null when this class was loaded by the
   * bootstrap loader, because getClassLoader returns null in that case.
   */
  private static ClassLoader getBootClassLoader() {
    ClassLoader classloader = OCMSSLContextFactory.class.getClassLoader();
    if (classloader == null)
    {
      return null;
    }
    while (classloader.getParent() != null) {
      classloader = classloader.getParent();
    }
    return classloader;
  }

  /**
   * AIX is chosen only on os.name "AIX" or os.arch s390/s390x, and only for a java.version
   * matching reJavaVersion. Java 1.7 to 1.9, or a version starting with 2 to 9 or 10 and up, goes
   * straight to AIX. Java 1.5 and 1.6 use AIX only when the Sun provider class cannot be found, for example
   * "1.6.0" without com.sun.net.ssl. "1.4.2" stays SUN.
   */
  private static int getOCMSSLContextType() {
    int contextType = SUN_CONTEXT_TYPE;

    String osName = System.getProperty("os.name");
    String osArchitecture = System.getProperty("os.arch");
    String javaVersion = System.getProperty("java.version");
    try
    {
      RE reJavaVersion = new RE("(^1\\.[56789].*$)|(^[2-9].*$)|(^[1-9][0-9].*$)");
      RE reJavaVersionAIX = new RE("(^1\\.[789].*$)|(^[2-9].*$)|(^[1-9][0-9].*$)");
      RE reOsArchitecture = new RE("(^s390$)|(^s390x$)");

      // os.name must equal "AIX" exactly and is case-sensitive, while os.arch must be exactly s390
      // or s390x.
      if (("AIX".equals(osName)) || ((osArchitecture != null) && (reOsArchitecture.match(osArchitecture))))
      {
        if (reJavaVersion.match(javaVersion)) {
          if (!reJavaVersionAIX.match(javaVersion)) {
            ClassLoader bootClassLoader = getBootClassLoader();
            try {
              if (bootClassLoader == null)
              {
                Class.forName("com.sun.net.ssl.internal.ssl.Provider");
              }
              else
              {
                // Passing initialize=false only tests whether the class exists, without running
                // its static initializer.
                Class.forName("com.sun.net.ssl.internal.ssl.Provider", false, bootClassLoader);
              }
            }
            catch (ClassNotFoundException ex)
            {
              s_logger.debug("com.sun.net.ssl.internal.ssl.Provider class cant be loaded and jdk is [" + javaVersion + "] greater than 1.4 so switching to  SSL AIX(ibm) Context");

              s_logger.debug("Found os.name=" + osName + " os.arch=" + osArchitecture);

              contextType = AIX_CONTEXT_TYPE;
            }
          } else {
            contextType = AIX_CONTEXT_TYPE;
          }
        }
      }
    } catch (RESyntaxException e) {
      // If a pattern fails to compile, contextType keeps its SUN default.
      s_logger.debug("Could not initialize RE in Endpoint static block:" + e.getMessage()); 
    }
    return contextType;
  }
}
