// Stand-in for the maker's JDBC driver (oracle.jdbc.OracleDriver), which may not be used here: it
// takes the thin URLs jdbc:oracle:thin:@host:port/service and jdbc:oracle:thin:@host:port:sid and
// hands the connection on to the PostgreSQL driver (database = service or SID). A failed log-in
// is reported with the vendor code 1017, as the maker's driver reports it.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
   private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@([^:/]+):(\\d+)[:/](.+)");
   private static final int INVALID_LOGON = 1017;

   static
   {
      try
      {
         DriverManager.registerDriver(new OracleDriver());
      }
      catch (SQLException e)
      {
         throw new ExceptionInInitializerError(e);
      }
   }

   public Connection connect(String url, Properties info) throws SQLException
   {
      Matcher m = THIN_URL.matcher(url);
      if (!m.matches())
      {
         return null;
      }
      String target = "jdbc:postgresql://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3);
      try
      {
         return DriverManager.getConnection(target, info);
      }
      catch (SQLException e)
      {
         String state = e.getSQLState();
         if ("28P01".equals(state) || "28000".equals(state))
         {
            throw new SQLException(e.getMessage(), state, INVALID_LOGON, e);
         }
         throw e;
      }
   }

   public boolean acceptsURL(String url)
   {
      return THIN_URL.matcher(url).matches();
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion()
   {
      return 1;
   }

   public int getMinorVersion()
   {
      return 0;
   }

   public boolean jdbcCompliant()
   {
      return false;
   }

   public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }
}
