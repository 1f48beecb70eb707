/* Stand-in for the maker's JDBC driver (not served): wraps any JDBC connection - here H2 in its
 * Oracle mode, standing in for the management repository - as an OracleConnection. On the way
 * it translates Oracle-only forms that H2 lacks: named binds (":tn" becomes "?", set by name
 * through OraclePreparedStatement.setStringAtName) and "(+)" outer joins (become LEFT JOIN).
 * The SQL of the project's files is not changed. PL/SQL blocks are not emulated: each one is
 * logged and skipped. */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

public class OracleJdbc
{
   /** Wraps a JDBC connection as an OracleConnection. */
   public static OracleConnection wrap( final Connection conn )
   {
      return (OracleConnection) proxy( OracleConnection.class, new InvocationHandler()
      {
         public Object invoke( Object p, Method m, Object[] args ) throws Throwable
         {
            // Only the one-argument prepareStatement and prepareCall are translated here. The
            // other overloads reach the wrapped connection with their SQL unchanged, so named
            // binds and "(+)" joins go to H2 as written, whereas the maker's driver handles named
            // binds whichever overload is called.
            if ( ( m.getName().equals( "prepareStatement" ) || m.getName().equals( "prepareCall" ) )
                 && args.length == 1 )
            {
               return prepare( conn, (String) args[0] );
            }
            return call( m, conn, args );
         }
      } );
   }

   /** Collapsed start of a statement, for log lines. */
   private static String head( String sql )
   {
      String s = sql.replaceAll( "\\s+", " " ).trim();
      return s.length() > 90 ? s.substring( 0, 90 ) + " ..." : s;
   }

   /** Static functions that H2 is given as aliases of the repository's NLS_UPPER / NLS_LOWER. */
   public static String nlsUpper( String s )
   {
      return s == null ? null : s.toUpperCase();
   }

   public static String nlsLower( String s )
   {
      return s == null ? null : s.toLowerCase();
   }

   private static Object prepare( Connection conn, String sql ) throws Exception
   {
      String start = sql.replaceAll( "(?s)^(\\s|--[^\\n]*\\n|/\\*.*?\\*/)*", "" ).toUpperCase();
      if ( start.startsWith( "BEGIN" ) || start.startsWith( "DECLARE" ) )
      {
         s_log.info( "Repository stand-in: PL/SQL block skipped (not emulated): " + head( sql ) );
         return proxy( CallableStatement.class, new InvocationHandler()
         {
            public Object invoke( Object p, Method m, Object[] args )
            {
               // Every call on a skipped block returns a default chosen by return type: execute
               // gives false, executeUpdate gives 0, and any object result is null. The maker's
               // driver would run the block on the server instead.
               return nothing( m.getReturnType() );
            }
         } );
      }
      final List<String> names = new ArrayList<String>();
      final PreparedStatement ps = conn.prepareStatement( translate( sql, names ) );
      return proxy( CallableStatement.class, new InvocationHandler()
      {
         public Object invoke( Object p, Method m, Object[] args ) throws Throwable
         {
            if ( m.getName().equals( "setStringAtName" ) )
            {
               for ( int i = 0; i < names.size(); i++ )
               {
                  if ( names.get( i ).equalsIgnoreCase( (String) args[0] ) )
                     ps.setString( i + 1, (String) args[1] );
               }
               return null;
            }
            Object r = call( m, ps, args );
            if ( r instanceof ResultSet )
            {
               final ResultSet rs = (ResultSet) r;
               return proxy( OracleResultSet.class, new InvocationHandler()
               {
                  public Object invoke( Object p2, Method m2, Object[] a2 ) throws Throwable
                  {
                     return call( m2, rs, a2 );
                  }
               } );
            }
            return r;
         }
      } );
   }

   /** Rewrites named binds to "?" (outside literals and comments), then "(+)" joins. */
   static String translate( String sql, List<String> names )
   {
      StringBuilder out = new StringBuilder();
      int n = sql.length();
      for ( int i = 0; i < n; i++ )
      {
         char c = sql.charAt( i );
         int j = i;
         if ( c == '\'' )
            j = end( sql.indexOf( '\'', i + 1 ), n - 1 );
         else if ( sql.startsWith( "--", i ) )
            j = end( sql.indexOf( '\n', i ), n ) - 1;
         else if ( sql.startsWith( "/*", i ) )
            j = end( sql.indexOf( "*/", i + 2 ), n - 2 ) + 1;
         else if ( c == ':' && i + 1 < n && Character.isLetterOrDigit( sql.charAt( i + 1 ) ) )
         {
            j = i + 1;
            while ( j < n && ( Character.isLetterOrDigit( sql.charAt( j ) ) || sql.charAt( j ) == '_' ) )
               j++;
            names.add( sql.substring( i + 1, j ) );
            out.append( '?' );
            i = j - 1;
            continue;
         }
         out.append( sql, i, j + 1 );
         i = j;
      }
      return outerJoins( out.toString() );
   }

   private static int end( int found, int dflt )
   {
      return found < 0 ? dflt : found;
   }

   /**
    * "a.x = b.y (+)" and "b.y (+) = a.x" predicates after WHERE or AND: table b leaves the comma
    * list of FROM and joins as LEFT JOIN on them.
    */
   private static final Pattern OUTER = Pattern.compile(
      "(?i)\\b(WHERE|AND)\\s+(?:((?:'[^']*'|[\\w.$]+)\\s*=\\s*([\\w$]+)\\.[\\w$]+)\\s*\\(\\+\\)"
      + "|(([\\w$]+)\\.[\\w$]+)\\s*\\(\\+\\)\\s*(=\\s*(?:'[^']*'|[\\w.$]+)))" );

   static String outerJoins( String sql )
   {
      if ( sql.indexOf( "(+)" ) < 0 )
         return sql;
      Map<String, String> conds = new LinkedHashMap<String, String>();
      Matcher m = OUTER.matcher( sql );
      StringBuffer sb = new StringBuffer();
      while ( m.find() )
      {
         String alias = m.group( 3 ) != null ? m.group( 3 ) : m.group( 5 );
         String cond = m.group( 2 ) != null ? m.group( 2 ) : m.group( 4 ) + " " + m.group( 6 );
         String prev = conds.get( alias );
         conds.put( alias, ( prev == null ? "" : prev + " AND " ) + cond );
         m.appendReplacement( sb, m.group( 1 ).equalsIgnoreCase( "WHERE" ) ? "WHERE" : "" );
      }
      m.appendTail( sb );
      String s = sb.toString().replaceAll( "(?i)\\bWHERE\\s+AND\\b", "WHERE" )
                              .replaceAll( "(?i)\\bWHERE(\\s*)($|ORDER\\b|GROUP\\b)", "$1$2" );
      for ( Map.Entry<String, String> e : conds.entrySet() )
      {
         s = s.replaceFirst( "(?i),\\s*([\\w$]+)\\s+" + e.getKey() + "\\b",
                             " LEFT JOIN $1 " + e.getKey() + Matcher.quoteReplacement( " ON (" + e.getValue() + ")" ) );
      }
      return s;
   }

   private static Object call( Method m, Object target, Object[] args ) throws Throwable
   {
      try
      {
         return m.invoke( target, args );
      }
      catch ( InvocationTargetException e )
      {
         throw e.getCause();
      }
   }

   private static Object nothing( Class t )
   {
      if ( t == boolean.class )
         return Boolean.FALSE;
      if ( t == int.class )
         return Integer.valueOf( 0 );
      if ( t == long.class )
         return Long.valueOf( 0 );
      return null;
   }

   private static Object proxy( Class type, InvocationHandler h )
   {
      Class[] types = type == CallableStatement.class
         ? new Class[] { CallableStatement.class, OraclePreparedStatement.class } : new Class[] { type };
      return Proxy.newProxyInstance( OracleJdbc.class.getClassLoader(), types, h );
   }

   private static final Category s_log = Category.getInstance( OracleJdbc.class.getName() );
}
