/* Stand-in for the maker's JDBC driver's oracle.jdbc.OracleConnection (not served): a plain
 * java.sql.Connection; OracleJdbc.wrap makes one over any JDBC connection. */
package oracle.jdbc;

public interface OracleConnection extends java.sql.Connection
{
}
