/* Stand-in for the management server's oracle.sysman.emSDK.job.CommandManager (a host class,
 * not served): hands a job a connection to the repository. Here the repository is any JDBC URL
 * (the example uses H2 in Oracle mode); each connection comes wrapped as an OracleConnection. */
package oracle.sysman.emSDK.job;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleJdbc;

public class CommandManager
{
   private String m_url;

   public CommandManager( String url )
   {
      m_url = url;
   }

   /** A new connection to the repository; the caller closes it. */
   public Connection getConnection() throws SQLException
   {
      return OracleJdbc.wrap( DriverManager.getConnection( m_url ) );
   }

   /** The host's servlet context; a job outside a web container has none. */
   public Object getServletContext()
   {
      return null;
   }
}
