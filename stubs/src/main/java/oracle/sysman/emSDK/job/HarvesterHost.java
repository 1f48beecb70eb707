/* Example: plays the management server's part for the repository harvester, and no more. On a
 * repository stand-in (an H2 database file in Oracle mode) it creates and seeds on first use, it
 * leaves the staging rows the repository's skipped PL/SQL would have left, creates the stand-in
 * CommandManager and calls harvesterMain, then prints the harv_error row.
 * Start: java -DORACLE_HOME=<collector home> ... oracle.sysman.emSDK.job.HarvesterHost <db file> [bare]
 * "bare" leaves the database empty (a repository without the harvester's tables). */
package oracle.sysman.emSDK.job;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Scanner;

import oracle.sysman.ccr.gcharvester.GCHarvesterImpl;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HarvesterHost
{
   /** The H2 settings under which the repository's SQL runs. */
   public static final String H2_ORACLE_MODE = ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE;DEFAULT_NULL_ORDERING=HIGH";

   public static void main( String[] args ) throws Exception
   {
      if ( args.length < 1 )
      {
         System.err.println( "usage: HarvesterHost <repository db file> [bare]" );
         System.exit( 2 );
      }
      BasicConfigurator.configure();
      Logger.getRootLogger().setLevel( Level.INFO );
      boolean bare = args.length > 1 && args[1].equals( "bare" );
      boolean fresh = !new java.io.File( args[0] + ".mv.db" ).exists();
      CommandManager cmgr = new CommandManager( "jdbc:h2:" + new java.io.File( args[0] ).getAbsolutePath() + H2_ORACLE_MODE );
      Connection conn = cmgr.getConnection();
      if ( fresh && !bare )
      {
         runScript( conn, "repository.sql" );
         runScript( conn, "repository-seed.sql" );
      }
      if ( !bare )
         runScript( conn, "staging.sql" );
      conn.close();

      try
      {
         new GCHarvesterImpl().harvesterMain( new HashMap(), cmgr );
         System.out.println( "harvesterMain returned" );
      }
      catch ( Exception e )
      {
         System.out.println( "harvesterMain threw " + e.getClass().getName() + ": " + e.getMessage() );
      }
      if ( bare )
         return;
      conn = cmgr.getConnection();
      ResultSet rs = conn.createStatement().executeQuery(
         "SELECT str_value, num_value FROM mgmt_ocm_upl_props WHERE name = 'harv_error'" );
      while ( rs.next() )
         System.out.println( "harv_error = " + rs.getString( 1 ) + ", flag " + rs.getInt( 2 ) );
      conn.close();
   }

   /** Runs the statements (ended by ";" at a line end) of a script beside this class. */
   public static void runScript( Connection conn, String name ) throws Exception
   {
      InputStream in = HarvesterHost.class.getResourceAsStream( name );
      String text = new Scanner( in, "UTF-8" ).useDelimiter( "\\A" ).next().replaceAll( "(?m)^--.*$", "" );
      Statement st = conn.createStatement();
      for ( String sql : text.split( ";\\s*\\n" ) )
      {
         if ( sql.trim().length() > 0 )
            st.execute( sql );
      }
      st.close();
   }
}
