package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cli.DisableTargetCmd;
import oracle.sysman.ccr.collector.cli.InterruptException;
import oracle.sysman.ccr.collector.cmd.CommandException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents an action to disable a target
 *
 */
public class DisableTargetAction extends ClientAction
{

   private String m_strOracleHome = null;
   private String m_strTargetName = null;
   private String m_strTargetType = null;

   /**
    * This action presents the client action to remove a target from OCM
    *
    * @throws SAXException
    */
   DisableTargetAction(Attributes attrs) throws SAXException
   {
      // All three attributes are required, and a null or empty one fails parsing. The target spec
      // built later therefore always has three non-empty parts.
      m_strOracleHome = attrs.getValue("ORACLE_HOME");
      if (m_strOracleHome == null || m_strOracleHome.length() == 0)
      {
         throw new SAXException("Missing OracleHome from DisableTargetAction");
      }

      m_strTargetName = attrs.getValue("NAME");
      if (m_strTargetName == null || m_strTargetName.length() == 0)
      {
         throw new SAXException("Missing TargetName from DisableTargetAction");
      }

      m_strTargetType = attrs.getValue("TYPE");
      if (m_strTargetType == null || m_strTargetType.length() == 0)
      {
         throw new SAXException("Missing TargetType from DisableTargetAction");
      }

   }

   /**
    * Generate a call to the disable target CLI command
    *
    * @throws CommandException
    */
   public void executeAction() throws CommandException
   {

      //Execute the invocation of this command
      try
      {
         // The target is passed as one colon-joined argument, e.g. home /u01/db, name orcl and
         // type db give "/u01/db:orcl:db".
         new DisableTargetCmd().executeCommand(new String[]
                                                          { "", m_strOracleHome + ":" + m_strTargetName + ":" + m_strTargetType});
      }
      catch (InterruptException ie)
      {
         //Do nothing with the exception
      }
   }
}
