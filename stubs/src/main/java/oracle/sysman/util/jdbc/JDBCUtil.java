/* Stand-in for the management server's oracle.sysman.util.jdbc.JDBCUtil (a host class, not
 * served): null-safe closing and rollback that swallow SQLException. */
package oracle.sysman.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCUtil
{
   public static void close( Connection conn )
   {
      try
      {
         if ( conn != null )
            conn.close();
      }
      catch ( SQLException e )
      {
         // ignored, as the callers expect
      }
   }

   public static void close( Statement st )
   {
      try
      {
         if ( st != null )
            st.close();
      }
      catch ( SQLException e )
      {
         // ignored
      }
   }

   public static void close( ResultSet rs )
   {
      try
      {
         if ( rs != null )
            rs.close();
      }
      catch ( SQLException e )
      {
         // ignored
      }
   }

   public static void close( Statement st, ResultSet rs )
   {
      close( rs );
      close( st );
   }

   public static void forceTransactionRollback( Connection conn )
   {
      try
      {
         if ( conn != null )
            conn.rollback();
      }
      catch ( SQLException e )
      {
         // ignored
      }
   }
}
