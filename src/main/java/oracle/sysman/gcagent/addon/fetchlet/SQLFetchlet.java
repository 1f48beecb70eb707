/*
 * Runs a SQL query or a PL/SQL call against an Oracle database through the thin JDBC driver and
 * turns the result into a MetricResult of string values. getMetric reads settings from a
 * Properties set into instance fields, opens a connection, runs the statement and closes the
 * connection. The fields carry state between those steps, so the steps must run in that order.
 * Plain queries use a PreparedStatement. When an output parameter position is given, a
 * CallableStatement is used and a cursor or an array of structs is read back. Input binds come
 * from numbered properties and are bound by position or by :N names in textual order; results can
 * be capped in row count and transposed.
 */
package oracle.sysman.gcagent.addon.fetchlet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class SQLFetchlet implements InterruptibleFetchlet {
	private static Logger s_log;
	private static MessageBundle s_bundle;
	static final String MACHINE_NAME = "MachineName";
	static final String PORT = "Port";
	static final String SID = "SID";
	static final String SERVICE_NAME = "ServiceName";
	static final String OID_REP_SCHEMA_NAME = "OidRepSchemaName";
	static final String ORACLE_HOME = "OracleHome";
	static final String USER_NAME = "UserName";
	static final String PASSWORD = "password";
	static final String ROLE = "Role";
	static final String STATEMENT = "STATEMENT";
	static final String FILE_NAME = "FILENAME";
	static final String NUMROWS = "NUMROWS";
	static final String SQLINPARAM = "SQLINPARAM";
	static final String SQLOUTPARAMPOS = "SQLOUTPARAMPOS";
	static final String SQLOUTPARAMTYPE = "SQLOUTPARAMTYPE";
	static final String TRANSPOSE = "transpose";
	static final String REF_CURSOR = "SQL_CURSOR";
	private static final String ORACLE_JDBC_DRIVER = "oracle.jdbc.OracleDriver";
	private static final String SQL_COMMENT_TOKEN = "--";
	/**
	 * Set from the line.separator system property in the static block. getExternalSQL joins file
	 * lines with it and stripSQLComments matches it, so comment stripping lines up with statements
	 * read from files.
	 */
	private static final String NEWLINE_TOKEN;
	/**
	 * Opened by getConnection and closed in getMetric's finally block; runQuery assumes it is
	 * already open.
	 */
	private Connection m_connection;
	private String m_machineName;
	private int m_port = -1;
	private String m_sid;
	private String m_serviceName;
	private String m_oidRepSchemaName;
	private String m_oracleHome;
	private String m_userName;
	private String m_password;
	private String m_role;
	private String m_statement;
	private String m_fileName;
	/**
	 * Row cap checked in the formMetricResult loops. It is Integer.MAX_VALUE when NUMROWS is
	 * absent, and zero yields no rows. A negative value never equals a row index, so every row is
	 * read.
	 */
	private int m_numRows = -1;
	/**
	 * Maps a position string ("1", "2", ...) to a bind value. It is created once and then reused,
	 * so entries put in an earlier call on the same instance remain.
	 */
	private Hashtable m_sqlInParam;
	/**
	 * Zero means a plain query; any other value is the CallableStatement index of the output
	 * parameter.
	 */
	private int m_sqlOutParamPos;
	/**
	 * Either -10, which this class uses for SQL_CURSOR, or Types.ARRAY; it is only set when
	 * SQLOUTPARAMPOS parses.
	 */
	private int m_sqlOutParamType = -1;
	private String m_sqlOutParamTypeStr;
	private boolean m_transpose;

	/**
	 * Any FetchletException from the three steps passes through to the caller. The connection is
	 * closed in every case, and errors from that close are ignored.
	 */
	public MetricResult getMetric( final Properties props )
		throws FetchletException
	{
		final PreparedStatement pstmt = null;
		if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
			SQLFetchlet.s_log.debug( "SQLFetchlet: getMetric() invoked." );
		}
		try {
			if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
				SQLFetchlet.s_log.debug( "Retrieving input params." );
			}
			this.getInputParams( props );
			if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
				SQLFetchlet.s_log.debug( "Connecting to the database." );
			}
			this.getConnection();
			if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
				SQLFetchlet.s_log.debug( "Executing SQL statement." );
			}
			final MetricResult mresult = this.runQuery();
			return mresult;
		}
		finally {
			try {
				if ( this.m_connection != null ) {
					this.m_connection.close();
				}
			}
			catch ( SQLException ex ) {}
		}
	}

	/**
	 * Fills the connection, statement and bind fields from props, throwing a FetchletException or
	 * FetchletDiagException on missing or non-numeric values. Either SID or ServiceName is
	 * required, and so is either STATEMENT or FILENAME.
	 */
	private void getInputParams( final Properties props ) throws FetchletException {
		this.m_machineName = props.getProperty( "MachineName" );
		if ( this.m_machineName == null ) {
			try {
				// Without MachineName, the local host name is used as the database host.
				this.m_machineName = InetAddress.getLocalHost().getHostName();
			}
			catch ( UnknownHostException ex ) {
				final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_PARAM, false, new String[] { "\"MachineName\"" } );
				throw new FetchletException( msg + ":" + ex.getMessage() );
			}
		}
		try {
			final String portStr = props.getProperty( "Port" );
			if ( portStr == null ) {
				final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_PARAM, false, new String[] { "\"Port\"" } );
				// Not caught by the NumberFormatException handler below, so a missing port
				// surfaces as this diagnostic exception.
				throw new FetchletDiagException( msg, 0 );
			}
			this.m_port = Integer.parseInt( portStr );
		}
		catch ( NumberFormatException ex ) {
			final String msg2 = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.INVALID_VALUE, false, new String[] { "\"" + props.getProperty( "Port" ) + "\"", "\"Port\"" } );
			throw new FetchletException( msg2, ex );
		}
		this.m_serviceName = props.getProperty( "ServiceName" );
		if ( ( this.m_userName = props.getProperty( "UserName" ) ) == null ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_PARAM, false, new String[] { "\"UserName\"" } );
			throw new FetchletDiagException( msg, 0 );
		}
		this.m_password = props.getProperty( "password" );
		if ( this.m_password == null ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_PARAM, false, new String[] { "\"password\"" } );
			throw new FetchletDiagException( msg, 0 );
		}
		final String transposeStr = props.getProperty( "transpose" );
		// Only "true" in any case enables transposing; the field is never set back to false here.
		if ( transposeStr != null && transposeStr.toLowerCase().equals( "true" ) ) {
			this.m_transpose = true;
		}
		this.m_statement = props.getProperty( "STATEMENT" );
		this.m_fileName = props.getProperty( "FILENAME" );
		this.m_sid = props.getProperty( "SID" );
		if ( this.m_sid == null && this.m_serviceName == null ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_BOTH_PARAMS, false, new String[] { "\"SID\"", "\"ServiceName\"" } );
			throw new FetchletDiagException( msg, 0 );
		}
		this.m_role = props.getProperty( "Role" );
		if ( this.m_statement == null && this.m_fileName == null ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_BOTH_PARAMS, false, new String[] { "\"STATEMENT\"", "\"FILENAME\"" } );
			throw new FetchletException( msg );
		}
		String strNumrows = null;
		try {
			strNumrows = props.getProperty( "NUMROWS" );
			if ( strNumrows != null ) {
				this.m_numRows = Integer.parseInt( strNumrows );
			}
			else {
				this.m_numRows = Integer.MAX_VALUE;
			}
		}
		catch ( NumberFormatException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.INVALID_VALUE, false, new String[] { "\"" + strNumrows + "\"", "\"NUMROWS\"" } );
			throw new FetchletException( msg, ex );
		}
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing SQLOUTPARAMPOS
			// drops to the handler that sets position 0. In that case SQLOUTPARAMTYPE is never
			// read.
			this.m_sqlOutParamPos = Integer.parseInt( props.getProperty( "SQLOUTPARAMPOS" ) );
			this.m_sqlOutParamTypeStr = props.getProperty( "SQLOUTPARAMTYPE" );
			if ( this.m_sqlOutParamTypeStr == null ) {
				final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.INVALID_VALUE, false, new String[] { "\"" + this.m_sqlOutParamTypeStr + "\"", "\"SQLOUTPARAMTYPE\"" } );
				throw new FetchletException( msg );
			}
			this.m_sqlOutParamTypeStr = this.m_sqlOutParamTypeStr.toUpperCase();
			// Any type name other than SQL_CURSOR is registered as java.sql.Types.ARRAY,
			// with the upper-cased name as the SQL type name.
			if ( this.m_sqlOutParamTypeStr.equals( REF_CURSOR ) ) {
				this.m_sqlOutParamType = -10;
			}
			else {
				this.m_sqlOutParamType = Types.ARRAY;
			}
		}
		catch ( NumberFormatException ex ) {
			this.m_sqlOutParamPos = 0;
		}
		if ( this.m_sqlInParam == null ) {
			this.m_sqlInParam = new Hashtable();
		}
		// Finds the highest numeric suffix among SQLINPARAM keys; keys whose suffix is not an
		// integer are skipped.
		int maxvalue = 0;
		int value = 0;
		String propnumstr = null;
		Iterator iter = null;
		try {
			iter = props.keySet().iterator();
			if ( iter == null ) {
				throw new FetchletException( "Property set is null." );
			}
		}
		catch ( Exception ex ) {
			throw new FetchletException( "SQLFetchlet: Error in extracting the property set. " + ex.getMessage() );
		}
		while ( iter.hasNext() ) {
			final String key = iter.next().toString();
			if ( key.startsWith( "SQLINPARAM" ) ) {
				try {
					value = Integer.parseInt( key.substring( "SQLINPARAM".length() ) );
				}
				catch ( Exception ex ) {
					continue;
				}
				if ( value > maxvalue ) {
					maxvalue = value;
				}
			}
		}
		// Fills positions 1..max, skipping the output position and using "" for gaps. Example:
		// SQLINPARAM1 and SQLINPARAM4 with output position 2 give "1", "3" (as ""), and "4".
		for ( int i = 1; i <= maxvalue; ++i ) {
			if ( i != this.m_sqlOutParamPos ) {
				if ( props.containsKey( "SQLINPARAM" + i ) ) {
					this.m_sqlInParam.put( Integer.toString( i ), props.getProperty( "SQLINPARAM" + i ) );
				}
				else {
					this.m_sqlInParam.put( Integer.toString( i ), "" );
				}
			}
		}
	}

	private void getConnection() throws FetchletException {
		String url = null;
		if ( this.m_serviceName != null ) {
			url = "jdbc:oracle:thin:@" + this.m_machineName + ":" + this.m_port + "/" + this.m_serviceName;
		}
		else {
			if ( this.m_sid == null ) {
				final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.MISSING_BOTH_PARAMS, false, new String[] { "\"SID\"", "\"ServiceName\"" } );
				throw new FetchletException( msg );
			}
			url = "jdbc:oracle:thin:@" + this.m_machineName + ":" + this.m_port + ":" + this.m_sid;
		}
		try {
			if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
				SQLFetchlet.s_log.debug( "SQLFetchlet: Connecting to URL: " + url + " as user: " + this.m_userName );
			}
			Class.forName( "oracle.jdbc.OracleDriver" );
			final Properties props = new Properties();
			props.put( "user", this.m_userName );
			props.put( "password", this.m_password );
			// The password is cleared once copied into the connection properties, so each
			// getMetric call must read it again through getInputParams.
			this.m_password = null;
			if ( this.m_role != null ) {
				// The Role value is passed to the driver as the internal_logon connection
				// property.
				props.put( "internal_logon", this.m_role );
			}
			this.m_connection = DriverManager.getConnection( url, props );
		}
		catch ( ClassNotFoundException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.CLASS_NOT_FOUND, false, new String[] { "\"oracle.jdbc.OracleDriver\"" } );
			throw new FetchletException( msg, ex );
		}
		catch ( SQLException ex ) {
			final String msg2 = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.DB_CONNECT_ERR, false, new String[] { "\"" + this.m_userName + "\"" } );
			// These three vendor error codes become a FetchletDiagException with code 2 carrying
			// the driver message. Every other SQLException is wrapped as a plain
			// FetchletException.
			if ( ex.getErrorCode() == 1017 || ex.getErrorCode() == 28000 || ex.getErrorCode() == 28001 ) {
				throw new FetchletDiagException( msg2 + ":" + ex.getMessage(), 2 );
			}
			throw new FetchletException( msg2, ex );
		}
	}

	/**
	 * Chooses the plain query path when no output position is set, otherwise the callable path. It
	 * returns null when the query yields no rows. Statements and result sets are closed here,
	 * before getMetric closes the connection.
	 */
	private MetricResult runQuery() throws FetchletException {
		PreparedStatement pstmt = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		MetricResult mresult = null;
		try {
			if ( this.m_sqlOutParamPos == 0 ) {
				if ( this.m_statement == null ) {
					if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
						SQLFetchlet.s_log.debug( "Running SQL query from external file: " + this.m_fileName );
					}
					// A statement read from a file replaces m_statement, so later steps and error
					// messages see the file text.
					this.m_statement = this.getExternalSQL( false );
				}
				if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
					SQLFetchlet.s_log.debug( "Running SQL statement: " + this.m_statement );
				}
				pstmt = this.m_connection.prepareStatement( this.m_statement );
				this.setInputParams( pstmt );
				rs = pstmt.executeQuery();
				if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
					SQLFetchlet.s_log.debug( "Converting resultset into MetricResult." );
				}
				mresult = this.formMetricResult( rs );
			}
			else {
				if ( this.m_statement == null ) {
					if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
						SQLFetchlet.s_log.debug( "Running PL/SQL query from external file: " + this.m_fileName );
					}
					this.m_statement = this.getExternalSQL( true );
				}
				if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
					SQLFetchlet.s_log.debug( "Running PL/SQL statement: " + this.m_statement );
				}
				// The output parameter is registered before the inputs are bound. setInputParams
				// then binds positions around it, because getInputParams left the output position
				// out of m_sqlInParam.
				cs = this.m_connection.prepareCall( this.m_statement );
				if ( this.m_sqlOutParamType == Types.ARRAY ) {
					if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
						SQLFetchlet.s_log.debug( "Register output parameter as an SQL Array of type: " + this.m_sqlOutParamTypeStr + " at position: " + this.m_sqlOutParamPos );
					}
					// For arrays, the upper-cased SQLOUTPARAMTYPE value is given as the SQL type
					// name of the collection.
					cs.registerOutParameter( this.m_sqlOutParamPos, this.m_sqlOutParamType, this.m_sqlOutParamTypeStr );
				}
				else {
					if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
						SQLFetchlet.s_log.debug( "Register output parameter as an SQL CURSOR at position: " + this.m_sqlOutParamPos );
					}
					cs.registerOutParameter( this.m_sqlOutParamPos, this.m_sqlOutParamType );
				}
				this.setInputParams( cs );
				cs.execute();
				if ( this.m_sqlOutParamType == Types.ARRAY ) {
					if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
						SQLFetchlet.s_log.debug( "Converting SQL Array object into MetricResult." );
					}
					mresult = this.formMetricResult( cs.getArray( this.m_sqlOutParamPos ) );
				}
				else if ( this.m_sqlOutParamType == -10 ) {
					if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
						SQLFetchlet.s_log.debug( "Converting SQL Cursor into MetricResult." );
					}
					// For the cursor type, the driver returns the cursor as a ResultSet, which is
					// read like a plain query result.
					mresult = this.formMetricResult( (ResultSet)cs.getObject( this.m_sqlOutParamPos ) );
				}
			}
		}
		catch ( SQLException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.SQL_ERROR, false, new String[] { "\"" + this.m_statement + "\"" } );
			throw new FetchletException( msg, ex );
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( pstmt != null ) {
					pstmt.close();
				}
				if ( cs != null ) {
					cs.close();
				}
			}
			catch ( Exception ex ) {}
		}
		return mresult;
	}

	/**
	 * Binds every value as a string. If the comment-stripped statement contains "?", each map key
	 * is used directly as the bind index. Otherwise each ":N" occurrence in the text is bound in
	 * textual order.
	 */
	private void setInputParams( final PreparedStatement stmt ) throws SQLException, FetchletException {
		if ( this.m_sqlInParam == null ) {
			return;
		}
		final String strippedStatement = this.stripSQLComments();
		if ( strippedStatement.indexOf( "?" ) != -1 ) {
			final Iterator iter = this.m_sqlInParam.keySet().iterator();
			while ( iter.hasNext() ) {
				final String pos = iter.next().toString();
				final int index = Integer.parseInt( pos );
				final String val = (String)this.m_sqlInParam.get( pos );
				if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
					SQLFetchlet.s_log.debug( "Setting input param by position. Position = " + pos + " , Value = " + val );
				}
				stmt.setString( index, val );
			}
		}
		else {
			// Map each ":name" occurrence offset to its parameter name, so binds follow textual order
			final Hashtable vars = new Hashtable();
			for ( Iterator iter = this.m_sqlInParam.keySet().iterator(); iter.hasNext(); ) {
				final String varName = iter.next().toString();
				int startpos = 0;
				String newVarName = null;
				while ( true ) {
					newVarName = ":" + varName;
					final int offset = strippedStatement.indexOf( newVarName, startpos );
					if ( offset == -1 ) {
						break;
					}
					startpos = offset + newVarName.length();
					// A match followed by a digit is skipped, so ":1" does not match inside ":10";
					// the search resumes past it.
					if ( startpos < strippedStatement.length() && Character.isDigit( strippedStatement.charAt( startpos ) ) ) {
						continue;
					}
					// Keyed by offset, so a name used twice gets two binds. Example: "a=:2 and
					// b=:1 and c=:2" binds position 1 to value 2, position 2 to value 1, and
					// position 3 to value 2.
					vars.put( Integer.toString( offset ), varName );
				}
			}
			final Iterator iter = vars.keySet().iterator();
			final int[] sort_index = new int[vars.size()];
			int j = 0;
			while ( iter.hasNext() ) {
				final int offset = Integer.parseInt( iter.next().toString() );
				sort_index[j++] = offset;
			}
			// Sorting the offsets turns textual order into bind positions starting at 1.
			Arrays.sort( sort_index );
			for ( int i = 0; i < sort_index.length; ++i ) {
				final int pos2 = i + 1;
				final String varName2 = (String)vars.get( Integer.toString( sort_index[i] ) );
				final String val2 = (String)this.m_sqlInParam.get( varName2 );
				if ( SQLFetchlet.s_log.isEnabledFor( Logger.DEBUG ) ) {
					SQLFetchlet.s_log.debug( "Setting input param by name. Position = " + pos2 + ", Var = :" + varName2 + ", Value = " + val2 );
				}
				stmt.setString( pos2, val2 );
			}
		}
	}

	/**
	 * Returns m_statement unchanged when it has no "--". Otherwise it substitutes a bare line
	 * separator for each "--" text that runs to a line separator, so a comment with no separator
	 * after it is not matched. A regex syntax failure leaves the result null and raises a
	 * FetchletException.
	 */
	private String stripSQLComments() throws FetchletException {
		String strippedStatement = null;
		if ( this.m_statement.indexOf( "--" ) == -1 ) {
			strippedStatement = this.m_statement;
			return strippedStatement;
		}
		try {
			final RE re = new RE( "--.*" + SQLFetchlet.NEWLINE_TOKEN );
			strippedStatement = re.subst( this.m_statement, SQLFetchlet.NEWLINE_TOKEN );
		}
		catch ( RESyntaxException ex ) {}
		if ( strippedStatement == null ) {
			throw new FetchletException( "Error stripping SQL comments from statement: " + this.m_statement );
		}
		return strippedStatement;
	}

	/**
	 * Builds one ValueRow per result row with each column read by getString, stopping after
	 * m_numRows rows. Example: NUMROWS=2 keeps rows 0 and 1. The MetricResult is created only when
	 * a first row arrives, so an empty result returns null.
	 */
	private MetricResult formMetricResult( final ResultSet rs ) throws FetchletException {
		MetricResult result = null;
		try {
			final ResultSetMetaData rsmd = rs.getMetaData();
			final int cnt = rsmd.getColumnCount();
			for ( int row = 0; rs.next() && row != this.m_numRows; ++row ) {
				if ( result == null ) {
					result = new MetricResult();
				}
				final ValueRow vrow = new ValueRow();
				for ( int col = 1; col <= cnt; ++col ) {
					vrow.addValue( new MetricValue( rs.getString( col ) ) );
				}
				result.addValueRow( vrow );
			}
			if ( !this.m_transpose ) {
				return result;
			}
			result = this.transpose( result );
		}
		catch ( SQLException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.SQL_RESULT_ERROR, false );
			throw new FetchletException( msg, ex );
		}
		return result;
	}

	/**
	 * Array.getResultSet yields one row per element with the element in column 2. Each element is
	 * cast to Struct, and its attributes become the columns, with null attributes kept as null
	 * values.
	 */
	private MetricResult formMetricResult( final Array sqlarr ) throws FetchletException {
		MetricResult result = null;
		try {
			final ResultSet rs = sqlarr.getResultSet();
			for ( int row = 0; rs.next() && row != this.m_numRows; ++row ) {
				if ( result == null ) {
					result = new MetricResult();
				}
				final Struct sqlstruct = (Struct)rs.getObject( 2 );
				final Object[] resarr = sqlstruct.getAttributes();
				final ValueRow vrow = new ValueRow();
				for ( int col = 0; col < resarr.length; ++col ) {
					vrow.addValue( new MetricValue( resarr[col] == null ? null : resarr[col].toString() ) );
				}
				result.addValueRow( vrow );
			}
			if ( !this.m_transpose ) {
				return result;
			}
			result = this.transpose( result );
		}
		catch ( SQLException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.SQL_RESULT_ERROR, false );
			throw new FetchletException( msg, ex );
		}
		return result;
	}

	/**
	 * Turns rows into columns. The row count is taken from the value count of the first row, which
	 * is present because the formMetricResult methods return a non-null result only after adding a
	 * row. Example: 2 rows of 3 values become 3 rows of 2 values. A null input returns null.
	 */
	private MetricResult transpose( final MetricResult result ) {
		MetricResult new_result = null;
		if ( result != null ) {
			final Vector value_rows = result.getValueRows();
			new_result = new MetricResult();
			final int max_rows = ( (ValueRow)value_rows.get( 0 ) ).getValues().size();
			for ( int i = 0; i < max_rows; ++i ) {
				final ValueRow new_row = new ValueRow();
				for ( int j = 0; j < value_rows.size(); ++j ) {
					final ValueRow row = (ValueRow)value_rows.get( j );
					new_row.addValue( row.getMValue( i ) );
				}
				new_result.addValueRow( new_row );
			}
		}
		return new_result;
	}

	/**
	 * Each kept line is prefixed with the line separator, so the text starts with one. For SQL,
	 * reading stops at the first ";" and drops it and the rest of that line. Example: "select x"
	 * then "from t;" gives separator, "select x", separator, "from t". For PL/SQL, every non-empty
	 * line is kept, semicolons included.
	 */
	private String getExternalSQL( final boolean isPlSql ) throws FetchletException {
		InputStreamReader rdstmt = null;
		BufferedReader brdstmt = null;
		StringBuffer sb = new StringBuffer( "" );
		try {
			rdstmt = new FileReader( this.m_fileName );
			brdstmt = new BufferedReader( rdstmt );
			String line = null;
			if ( !isPlSql ) {
				while ( ( line = brdstmt.readLine() ) != null ) {
					final int pos = line.indexOf( ";" );
					if ( pos >= 0 ) {
						sb = sb.append( SQLFetchlet.NEWLINE_TOKEN ).append( line.substring( 0, pos ) );
						break;
					}
					sb = sb.append( SQLFetchlet.NEWLINE_TOKEN ).append( line );
				}
			}
			else {
				while ( ( line = brdstmt.readLine() ) != null ) {
					if ( line.length() > 0 ) {
						sb = sb.append( SQLFetchlet.NEWLINE_TOKEN ).append( line );
					}
				}
			}
		}
		catch ( FileNotFoundException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.FILE_NOT_FOUND, false, new String[] { "\"" + this.m_fileName + "\"" } );
			throw new FetchletException( msg, ex );
		}
		catch ( IOException ex ) {
			final String msg = SQLFetchlet.s_bundle.getMessage( GCFetchletMsgID.FILE_READ_ERR, false, new String[] { "\"" + this.m_fileName + "\"" } );
			throw new FetchletException( msg, ex );
		}
		finally {
			if ( brdstmt != null ) {
				try {
					brdstmt.close();
				}
				catch ( IOException ex ) {}
			}
			if ( rdstmt != null ) {
				try {
					rdstmt.close();
				}
				catch ( IOException ex ) {}
			}
		}
		return sb.toString();
	}

	/**
	 * Always returns false and stops nothing; a running statement is left to complete.
	 */
	public boolean interruptFetchlet() throws FetchletException {
		return false;
	}

	static {
		// Runs once at class load, so the logger, message bundle and line separator are shared by
		// all instances.
		SQLFetchlet.s_log = Logger.getInstance( SQLFetchlet.class );
		s_bundle = MessageBundle.getInstance( "oracle.sysman.ccr.collector.fetchlets.GCFetchlet" );
		NEWLINE_TOKEN = System.getProperty( "line.separator" );
	}
}
