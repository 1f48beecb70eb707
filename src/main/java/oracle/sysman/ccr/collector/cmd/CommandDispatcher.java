/*
 * Gathers the collector commands requested on the command line into one ordered list and later
 * runs them. Callers first fill the list through addCommand, which maps each command word to a
 * CollectorCmd object. They then call processRequests, which runs the list front to back, syncing
 * central properties before every command except RegisterCmd, and stops at the first non-zero
 * result. A single shared instance from getInstance owns the list. Adding and processing must
 * therefore use that same instance.
 */
package oracle.sysman.ccr.collector.cmd;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * This class is responsible for managing all of the CollectorCmd's that the
 * user has requested of the Collector.
 * 
 * <p>
 * First, it keeps a list of the CollectorCmd's that have been requested.
 * 
 * <p>
 * Second, this class is responsible for processing the requests that have been
 * set up. "processRequests" invokes the processRequest funtion for each of the
 * pending CollectorCmd's.
 * 
 **/
public class CommandDispatcher
{
   private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
   
   //logging, tracing
   private static Logger s_log = Logger.getInstance(CommandDispatcher.class);
   
   /**
    * Stays null until the first getInstance call creates it.
    */
   private static CommandDispatcher m_instance = null;
   /**
    * Holds CollectorCmd objects in insertion order, and processRequests runs them in this order.
    * Nothing in this class removes entries, so a second processRequests call would run the same
    * commands again.
    */
   private ArrayList m_listCmds = new ArrayList();
   
   /**
    * Synchronized so that concurrent first calls still create only one instance.
    */
   public static synchronized CommandDispatcher getInstance()
   {
      if( m_instance == null ) m_instance = new CommandDispatcher();
      return m_instance;
   }
   
   public void addCommand( String[] rgstrCommands ) throws CommandException
   {
      // With no words, the default run is update, discover, collect, upload in that order, each
      // built with its no-argument constructor.
      if( rgstrCommands.length == 0 )
      {
         addCommand( new UpdateCmd()   );
         addCommand( new DiscoverCmd() );
         addCommand( new CollectCmd()  );
         addCommand( new UploadCmd()   );
      }
      else
      {
         for( int i=0; i<rgstrCommands.length; i++ )
         {
            // Every word given explicitly is passed with isSilent true. Some branches of the
            // string overload ignore the flag.
            boolean isSilent = true;
            addCommand( rgstrCommands[i], isSilent );
         }
      }
   }

   public void addCommand( String strCommand, boolean isSilent ) throws CommandException
   {
      s_log.info( CollectorCmdMsgID.RECVD_COMMAND, new String[] { strCommand } );
      
      // Matching ignores case, so "COLLECT" and "collect" both give a CollectCmd.
      if( strCommand.equalsIgnoreCase( "collect" ) )
         addCommand(   new CollectCmd(isSilent)  );
      else
      if( strCommand.equalsIgnoreCase( "getupdates" ) )
         addCommand(   new UpdateCmd(isSilent)   );
      else
      if( strCommand.equalsIgnoreCase( "upload" )  )
      {
         // "upload" given together with the diagnostic qualifier yields a DiagUploadCmd, which is
         // built without the silent flag.
         if( Collector.qualifierSpecified("diagnostic") )
            addCommand ( new DiagUploadCmd() );
         else
            addCommand(   new UploadCmd(isSilent)   );
      }
      else
      if( strCommand.equalsIgnoreCase( "discover" ) )
         addCommand(   new DiscoverCmd(isSilent) );
      else
      if( strCommand.equalsIgnoreCase( "register" ) )
         addCommand(   new RegisterCmd(isSilent) );
      else
      if( strCommand.equalsIgnoreCase( "test" ) )
         addCommand(   new TestCmd(isSilent)     );
      else
      if( strCommand.equalsIgnoreCase( "clear" ) )
         addCommand(   new DiagClearCmd()    );
      else
      if( strCommand.equalsIgnoreCase( "status" ) )
         addCommand(   new DiagStatusCmd()   );
      else
      if ( strCommand.equalsIgnoreCase( DesignateCentralCollectorCmd.COMMAND ) ) {
      	// The central collector commands, like clear and status, are built with no-argument
      	// constructors and do not receive isSilent.
      	addCommand(   new DesignateCentralCollectorCmd() );
      }
      else
      if ( strCommand.equalsIgnoreCase( "relinquish_as_central_collector" ) ) {
      	addCommand(   new RelinquishCentralCollectorCmd() );
      }
      else
      if ( strCommand.equalsIgnoreCase( "remove_from_central_props" ) ) {
      	addCommand(   new RemoveFromCentralPropsCmd() );
      }
      else
      if ( strCommand.equalsIgnoreCase( "show_central_collection" ) ) {
      	addCommand(   new ShowCentralCollectionCmd() );
      }
      else
      {
         // Reached for any unlisted word. The exception ends the array overload's loop, so for
         // {"collect", "bogus"} the CollectCmd is already queued when it is thrown. The word list
         // in this message must be kept in step with the branches above.
         String strMessage = "Invalid collector command specified. Commands must be in the set: " +
         					 "register, discover, collect, getupdates, upload, test, clear, status, " + 
         					 DesignateCentralCollectorCmd.COMMAND + ", " +
         					 "relinquish_as_central_collector" + ", " +
         					 "remove_from_central_props" + ", " +
         					 "show_central_collection" ;
          
         throw new CommandException( strMessage );
      }
   }

   /**
    * Every queued command passes through here and is logged once with its toString value.
    */
   private void addCommand( CollectorCmd cmd )
   {
      s_log.info( CollectorCmdMsgID.ADDING_COMMAND, new String[] { cmd.toString() } );
      m_listCmds.add( cmd );
   }

   public int processRequests() throws CCRException {
      int iRet = 0;
      
      // Run the commands in order, stopping at the first one that returns non-zero.
      // The central properties are synced before every command except RegisterCmd.
      for( Iterator i = m_listCmds.iterator(); i.hasNext() && iRet == 0; )
      {
         CollectorCmd cmd = (CollectorCmd) i.next();
         if (cmd instanceof RegisterCmd)
         {
        	 // No sync before registering.
         }
         else 
         {
             TargetHomeManager.syncCentralProperty(); 
         }
         
         // A non-zero return fails the loop condition on the next check and becomes the method's
         // result. An empty list returns 0.
         iRet = cmd.processRequest();
      }
      
      return iRet;
   }

   /**
    * Returns true as soon as any queued command reports isInternalCommand, as
    * DesignateCentralCollectorCmd does. Returns false for an empty list.
    */
   public boolean hasInternalCommand()
   {
      for (Iterator i = m_listCmds.iterator(); i.hasNext();) {
         CollectorCmd cmd = (CollectorCmd) i.next();
         if (cmd.isInternalCommand()) {
            return true;
         }
      }
      return false;
   }
}
