package oracle.sysman.ccr.gcharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.stream.Stream;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.TestHome;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.emSDK.job.CommandManager;
import oracle.sysman.emSDK.job.HarvesterHost;

import standin.service.ServiceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The harvester pass as the management server starts it, on the H2 repository stand-in seeded
 * like the example host does.
 */
public class GCHarvesterImplTest
{
   private static Path s_home;

   @BeforeClass
   public static void collectorHome() throws Exception
   {
      // Sets the collector's home system properties, which the upload area counted in uploads()
      // depends on.
      s_home = TestHome.get().toPath();
   }

   private static CommandManager repository( String name, String... scripts ) throws Exception
   {
      // DB_CLOSE_DELAY=-1 keeps a named in-memory database alive after its last connection closes,
      // so calling repository again with the same name adds scripts to the existing data instead
      // of starting empty.
      CommandManager cmgr = new CommandManager( "jdbc:h2:mem:" + name + HarvesterHost.H2_ORACLE_MODE + ";DB_CLOSE_DELAY=-1" );
      Connection conn = cmgr.getConnection();
      for ( String script : scripts )
         HarvesterHost.runScript( conn, script );
      conn.close();
      return cmgr;
   }

   /** A pass reads its repository's flags as a newly started host would (they are kept per JVM). */
   private static void harvest( CommandManager cmgr ) throws Exception
   {
      // The environment's flags are loaded once per JVM behind sInitialize; clearing it makes each
      // pass reread them from its own repository instead of keeping an earlier test's.
      Field loaded = GCHarvesterEnv.class.getDeclaredField( "sInitialize" );
      loaded.setAccessible( true );
      loaded.setBoolean( null, false );
      new GCHarvesterImpl().harvesterMain( new HashMap(), cmgr );
   }

   private static long uploads() throws Exception
   {
      // Counts ll_host_config files anywhere under the external upload area, or returns zero when
      // the area was never created.
      Path area = new File( Collector.getCCRConfigHome(), "state/upload/external" ).toPath();
      if ( !Files.exists( area ) )
         return 0;
      try ( Stream<Path> all = Files.walk( area ) )
      {
         return all.filter( p -> p.getFileName().toString().contains( "ll_host_config" ) ).count();
      }
   }

   @Test
   public void changedHostGoesToTheUploadAreaOncePending() throws Exception
   {
      CommandManager cmgr = repository( "seeded", "repository.sql", "repository-seed.sql", "staging.sql" );
      harvest( cmgr );

      // After one pass there is one file, the status row holds NO_HARVESTER_ERROR with 1, and the
      // metric row's is_changed flag is back to 0.
      assertEquals( 1, uploads() );
      Connection conn = cmgr.getConnection();
      ResultSet rs = conn.createStatement().executeQuery(
         "SELECT str_value, num_value FROM mgmt_ocm_upl_props WHERE name = 'harv_error'" );
      assertTrue( rs.next() );
      assertEquals( "NO_HARVESTER_ERROR", rs.getString( 1 ) );
      assertEquals( 1, rs.getInt( 2 ) );
      rs = conn.createStatement().executeQuery( "SELECT is_changed FROM mgmt_ocm_upl_metrics" );
      assertTrue( rs.next() );
      assertEquals( 0, rs.getInt( 1 ) );
      conn.close();

      // changed again before the upload: the earlier file is still pending, nothing new is written
      repository( "seeded", "staging.sql" );
      harvest( cmgr );
      assertEquals( 1, uploads() );
   }

   @Test
   public void pendingRegistrationRegistersWithTheReceiver() throws Exception
   {
      File data = Files.createTempDirectory( "service" ).toFile();
      TestHome.write( new File( data, "accounts.properties" ), "csi.CSI1=jdoe\n" );
      ServiceStandIn service = new ServiceStandIn( data );
      service.start( 0 );
      TestHome.write( s_home.resolve( "ccr/config/ccr.properties" ).toFile(), "ccr.endpoint=http://127.0.0.1:" + service.getPort() + "/\n" );
      UplinkSystemConfig.reload();
      CommandManager cmgr = repository( "registering", "repository.sql", "repository-seed.sql", "staging.sql" );
      Connection conn = cmgr.getConnection();
      Statement st = conn.createStatement();
      st.execute( "DELETE FROM mgmt_ocm_upl_props WHERE name = 'disable_csi_assignment'" );
      // A PENDING2 registration for jdoe and CSI1, mapped to one target GUID by the next insert;
      // after the pass it must be RGSTRD and authenticated.
      st.execute( "INSERT INTO em_ocm_registrations (rgtr_id, hostname, oracle_home, oracle_config_home, rgtr_typ, "
                  + "metalink_id, csi, rgtr_status) VALUES (100, 'host1.example.com', 'N/A', 'NONE', 'GC', 'jdoe', "
                  + "'CSI1', 'PENDING2')" );
      st.execute( "INSERT INTO em_ocm_rgtr_target_map VALUES (100, HEXTORAW('11111111111111111111111111111111'))" );
      try
      {
         harvest( cmgr );
         ResultSet rs = st.executeQuery( "SELECT rgtr_status, is_authenticated, client_key, org_id FROM em_ocm_registrations" );
         assertTrue( rs.next() );
         assertEquals( "RGSTRD", rs.getString( 1 ) );
         assertEquals( 1, rs.getInt( 2 ) );
         assertTrue( service.knownKey( rs.getString( 3 ), rs.getString( 4 ) ) );
      }
      finally
      {
         service.stop();
         conn.close();
         // the collection this pass made must not be pending for the other test
         Path area = new File( Collector.getCCRConfigHome(), "state/upload/external" ).toPath();
         // Deletes only regular files; an area that was never created yields an empty stream.
         try ( Stream<Path> all = Files.exists( area ) ? Files.walk( area ) : Stream.empty() )
         {
            all.filter( Files::isRegularFile ).forEach( p -> p.toFile().delete() );
         }
      }
   }

   @Test
   public void repositoryWithoutHarvesterTablesFails() throws Exception
   {
      try
      {
         // No scripts ran on the bare database, so MGMT_OCM_UPL_PROPS does not exist.
         new GCHarvesterImpl().harvesterMain( new HashMap(), repository( "bare" ) );
         fail();
      }
      catch ( HarvesterException e )
      {
         assertTrue( e.getMessage(), e.getMessage().contains( "MGMT_OCM_UPL_PROPS" ) );
      }
   }
}
