/* Stand-in for the maker's JDBC driver's oracle.jdbc.OraclePreparedStatement (not served):
 * adds binding by placeholder name (":tn") to a PreparedStatement. */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface OraclePreparedStatement extends PreparedStatement
{
   /** Sets every occurrence of the named placeholder. */
   void setStringAtName( String name, String value ) throws SQLException;
}
