/*
 * Carries collector command errors as a CCRException, with text given directly or looked up in the
 * collector command message bundle.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * <p>
 * Exception thrown by CollectorCmd methods.
 *
 **/

public class CommandException extends CCRException
{  
   protected static final MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
   
   /**
    * The ResourceID constructors resolve the text from s_msgBundle at construction time, then
    * defer to the string constructors.
    */
   protected CommandException(ResourceID rid) {
      this( s_msgBundle.getMessage(rid, false) );
   }

   public CommandException( String strErr )
   {
      super( strErr );
   }
   
   protected CommandException ( ResourceID rid, Throwable cause ){
      this (s_msgBundle.getMessage(rid, false), cause);
   }
   public CommandException ( String strMsg, Throwable cause ){
      super (strMsg, cause);
   }
}
