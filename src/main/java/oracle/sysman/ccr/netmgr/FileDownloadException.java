package oracle.sysman.ccr.netmgr;

/**
 * A component could not be downloaded from the remote service.
 */
public class FileDownloadException extends NetworkException
{
   public FileDownloadException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
