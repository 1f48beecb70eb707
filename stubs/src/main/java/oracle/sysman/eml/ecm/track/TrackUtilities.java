/* Stand-in for the management server's oracle.sysman.eml.ecm.track.TrackUtilities (a host
 * class, not served): runs one prepared statement with positional binds. */
package oracle.sysman.eml.ecm.track;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

public class TrackUtilities
{
   /**
    * Binds each Object[] of bindRows by position (types from bindTypes; null rows = one run
    * without binds). DML runs once per row and returns null; it does not commit. A query runs
    * with the first row and returns one Object[] of outTypes.length strings per row, or null
    * when there are no rows.
    */
   public static ArrayList executePreparedStatement( OracleConnection conn, String sql, int[] bindTypes,
                                                     ArrayList bindRows, int[] outTypes, int[] outMaxLens,
                                                     boolean isDml )
      throws SQLException
   {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try
      {
         ps = conn.prepareStatement( sql );
         int runs = ( bindRows == null || !isDml ) ? 1 : bindRows.size();
         for ( int r = 0; r < runs; r++ )
         {
            Object[] row = bindRows == null || bindRows.isEmpty() ? new Object[0] : (Object[]) bindRows.get( r );
            for ( int i = 0; i < row.length; i++ )
            {
               if ( row[i] == null )
                  ps.setNull( i + 1, bindTypes[i] );
               else
                  ps.setObject( i + 1, row[i] );
            }
            if ( isDml )
               ps.executeUpdate();
         }
         if ( isDml )
            return null;

         ArrayList result = new ArrayList();
         rs = ps.executeQuery();
         while ( rs.next() )
         {
            Object[] values = new Object[outTypes.length];
            for ( int i = 0; i < values.length; i++ )
               values[i] = rs.getString( i + 1 );
            result.add( values );
         }
         return result.isEmpty() ? null : result;
      }
      finally
      {
         JDBCUtil.close( ps, rs );
      }
   }
}
