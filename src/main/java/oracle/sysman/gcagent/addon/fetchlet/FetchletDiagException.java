package oracle.sysman.gcagent.addon.fetchlet;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;

public class FetchletDiagException extends FetchletException
{

  /**
   * Codes returned by getError. Values 6 to 8 are not defined.
   */
  public static final int MISSING_PROPERTIES = 0;
  public static final int SKIP_ERROR         = 1;
  public static final int AUTH_ERROR         = 2;
  public static final int INTERNAL_ERROR     = 3;
  public static final int TIMEOUT_ERROR      = 4;
  public static final int FET_EXCEPTION      = 5;
  public static final int MISC_ERROR         = 9;
  
  
  /**
   * -1 means no code was supplied. Only the two-argument constructor sets one.
   */
  private int m_fetchletError = -1;

  /**
   * An exception thrown by a Fetchlet implementation. The canonical way for a
   * Fetchlet to report errors to its caller.
   * 
   * @param s
   *            A string that explains the nature of the exception. Use a
   *            message catalog for these strings if the Fetchlet will be
   *            localized.
   */

  public FetchletDiagException(String s)
  {
    super(s);
  }
  
  
  
  /**
   * An exception thrown by a Fetchlet implementation, without a message.
   */

  public FetchletDiagException()
  {
    super();
  }

  
  public FetchletDiagException(String s, int fetchletErr)
  {
    super(s);
    m_fetchletError = fetchletErr;
  }

  public int getError()
  {
    return m_fetchletError;
  }
  
}
