/* Stand-in for the maker's JDBC driver's oracle.jdbc.OracleResultSet (not served). */
package oracle.jdbc;

public interface OracleResultSet extends java.sql.ResultSet
{
}
