package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class DiagnosticUtil
{

/**
   * Prefix the message with the required values
   *
   * @param  strMsg              Message to be printed
   * @param  strSRNumber         SR Number to be printed
   * @param  strCSIorBugNumber   CSI or Bug number to be printed
   *
   * @return The message with the prefixed values
   */
  public static String prefixMsg(String strMsg, String strSRNumber, String strCSIorBugNumber)
  {
    // COMMON_MSG_PREFIX takes the SR number and the CSI or bug number as its two arguments; the
    // message follows the prefix unchanged.
    String strMsgPrefix  = s_msgBundle.getMessage(DiagnosticMsgID.COMMON_MSG_PREFIX, false,
                                                  new Object[]{strSRNumber, strCSIorBugNumber});

    return strMsgPrefix + strMsg;
  } // prefixMsg

  /**
* An SR Format has to match one of the following sets of characters
* #.#
* #-#
*
* A null or empty SR Format is treated as invalid.
*
* @param srFormat        SR Format passed from the command line
* @param srNum           CSI or Bug number
*
* @throws SRFormatException
* Throws an Exception if the SR Format is in a invalid prefixed format
*/
public static void validateSRFormat(String srFormat, String srNum) throws SRFormatException
{

  RE srRegExp = null;
  boolean bValidFormat = false;

  if (srNum == null)
  {
    srNum = "";
  }

  // A null or empty format is never matched, so bValidFormat stays false and it is rejected below.
  // The pattern accepts digits, a dot and one to three digits (12.345), or a single digit, a
  // hyphen and digits (3-4567); "12-34" and "1.2345" both fail.
  if (srFormat != null && srFormat.length() != 0)
  {
  try
  {

    //Our pattern in this case demands a specific format - NUM.NUM{1,3} or NUM-NUM
    srRegExp = new RE("^(([0-9]+\\.[0-9]{1,3})|([0-9]-[0-9]+))$");

    // This means that the string matched
    if (srRegExp.match(srFormat))
    {
      bValidFormat = true;
    }
    else
    {
      bValidFormat = false;
    }

  }
  catch (RESyntaxException ex)
  {
     //Print out the exception from Debug point of view
     if (s_logger.isDebugEnabled())
     {
       // A pattern compile failure is only logged at debug level; bValidFormat is still false, so
       // the format is reported as invalid.
       s_logger.debug(prefixMsg(ex.getMessage(), srFormat, srNum));
     } //isDebugEnabled
  } //Catch
  }

  // Every rejection ends here, so the exception text always carries the prefix built from the
  // format and the number.
  if (!bValidFormat)
  {
    String strMsg = s_uploadmsgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
    throw new SRFormatException(prefixMsg(strMsg, srFormat, srNum));
  }

} // validateSRFormat  

  /**
   * Message Bundles.
   */
  private static MessageBundle          s_msgBundle                = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Diagnostic" );
private static MessageBundle s_uploadmsgBundle   = MessageBundle.getInstance( "oracle.sysman.ccr.diagnostic.common.Uploader" );

	/**
* Debug print handler
*/
private static Logger s_logger = Logger.getInstance(DiagnosticUtil.class);
	
}
