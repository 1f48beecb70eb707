package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.util.FileSpec;

public class DsfUtil
{
  public static final String CCR_HOME_DIR = "ccr";
  public final static String DSF_CLIENT_HOME= "CCR_HOME";
  private static String FS= File.separator;
  
  private static MessageBundle mMsgBundle= null;

  /**
   * Loaded on the first call and cached. There is no locking, so concurrent first calls may each
   * fetch the bundle.
   */
  public static MessageBundle getMessageBundle()
  {
    if(mMsgBundle == null)
    {
      mMsgBundle= MessageBundle.getInstance("oracle.sysman.ccr.dsf.Dsf");
    }
    return mMsgBundle;
  }
  
  /**
   * Logs the specified message as an error or if debugging is enabled
   * as a debug message
   * 
   * @param message The message to log
   * @param isError flag signifying whether to log as an error or not
   */
  static void log_it(final Dsf dsf,final String message, 
                     final boolean isError)
  {
    // Errors are always logged, under DSF_INTERNAL_ERROR with the text prefixed by " - "; other
    // messages are logged only when debug is enabled.
    if(isError)
      dsf.getLogger().error(DsfMsgID.DSF_INTERNAL_ERROR,
                         new String[] {" - " + message});
    else if (dsf.getLogger().isDebugEnabled())
      dsf.getLogger().debug(message);

  }

  /**
   * Detects whether we own the directory argument.
   * This calls a platform script to make the determination.
   * 
   * @param dir
   * @return true if we own the directory.
   * @throws IOException
   */
  static boolean iOwn(final File dir)
    throws IOException
  {
    final String[] cmd= new String[]
                           {FileSpec.catfile(new String[] {System.getProperty("CCR_HOME"),
                                                           "bin",
                                                           System.getProperty("os.name").startsWith("Windows") ?
                                                             "testOwnership.vbs" : "testOwnership.sh"}),
                            dir.getPath()};
    
   final StringBuffer sBuf= new StringBuffer();
   
    try
    {
      // Only exit status zero counts as owned. Interruption also gives false, while an IOException
      // from starting the script reaches the caller.
      if((oracle.sysman.ccr.util.Process.exec(cmd, null, null, "10")).waitFor(sBuf) != 0)
      {
        return false;
      }
    }
    catch(InterruptedException e)
    {
      return false;
    }
   return true;
  }
}
