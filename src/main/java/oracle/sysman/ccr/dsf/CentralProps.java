/*
 * Keeps an in-memory Properties table that mirrors a per-user central properties file, keyed by
 * collector type, short host name and input sources ID, and writes each change straight back to
 * disk. The constructor loads the file only on non-Windows platforms and only when it exists, then
 * moves entries stored under the Dsf's placeholder input sources ID to the current ID. Each setter
 * and remover changes mProp first and then calls store. store always writes to the current user's
 * own file from getMyCentralPropsFile, guarded by a "locked" file in the same directory. Other
 * users' file locations come from a script under CCR_HOME/bin that prints "<home>,<owner>", and
 * permission changes are also made by a script.
 */
package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.util.FileSpec;

/**
 Reads and writes the central properties file. Its entries have the forms:<br>
 - central_collector*&lt;host&gt;*&lt;input_sources_id&gt;=&lt;ccr_root&gt;*&lt;ccr_config_home&gt;<br>
 - anonymous_collector*&lt;host&gt;*&lt;input_sources_id&gt;=&lt;ccr_root&gt;*&lt;ccr_config_home&gt;<br>
 - cchs*&lt;ccr_root&gt;*&lt;host&gt;=comma separated list of CCR_CONFIG_HOMEs<br>
 where &lt;host&gt; is the local host name up to its first dot.
 */
public class CentralProps
{
	private static String FS                  = File.separator;
	/**
	 * Subdirectory of the home directory, or of /var/ocm for root, that holds central.properties.
	 */
	private static String CENTRAL_PROPERTY_DIR         = ".ocm";

	/**
	 * Entries of the loaded file, in the key forms the class comment lists; they reach disk only
	 * through store.
	 */
	private Properties mProp;

	/**
	 @param  centralPropsFilePath path to the central properties file, e.g. as returned by getMyCentralPropsFile()
	 */
	public CentralProps(Dsf dsf, String centralPropsFilePath)
	{
		FileInputStream fis = null;
		try
		{
			// Created before any early return, so getters see an empty table, never null, when the
			// platform is unsupported, the file is missing or reading fails.
			mProp = new Properties();
	
			if( !CentralProps.platformSupportsCentralProperties() )
				return;
	
			File file = new File( centralPropsFilePath );
			// A path for another user may not exist, which leaves the table empty;
			// getMyCentralPropsFile only creates the current user's file.
			if( !file.exists() )
				return;
	
			// Read errors are swallowed below, so the table keeps whatever was loaded before the
			// error.
			fis = new FileInputStream( file );
			mProp.load(fis);

			// Each of the two collector kinds is migrated separately, and each migration may store
			// the file on its own.
			transitionFromPlaceholderInputSourcesID( mProp, dsf, "central_collector", file );
			transitionFromPlaceholderInputSourcesID( mProp, dsf, "anonymous_collector", file );
		}
		catch ( FileNotFoundException e )
		{
		}
		catch ( IOException e )
		{
		}
		finally
		{
			try {
				if(fis != null) {
					fis.close();
				}
			} catch ( IOException e1 ) {
				// ignore
			}
		}
	}

	/**
	 * Moves a collector entry from the placeholder input sources ID to the current ID and keeps
	 * its value. Example: "central_collector*myhost*<placeholder>" becomes
	 * "central_collector*myhost*<current id>". This only happens when the current ID counts as a
	 * default ID. Only the current user's own file is stored again; another user's table is
	 * migrated in memory alone.
	 */
	private static void transitionFromPlaceholderInputSourcesID( Properties prop, Dsf dsf, String colType, File loaded )
	{
		// This check must come first because getDefaultPlaceholderInputSourceID calls into the
		// input source, which is null on a non-operational Dsf.
		if( dsf == null || !dsf.isOperational() )
			return;
		String hostName = getHostName();
		// Built the same way as makeDesignatedColPropKey, e.g.
		// "central_collector*myhost*<placeholder>", because this static method cannot call the
		// instance helper.
		String key = colType + "*" + hostName + "*" + dsf.getDefaultPlaceholderInputSourceID();
		if( prop.getProperty( key ) != null )
		{
			String inputSourcesID = dsf.getInputSourcesID();
			if( dsf.isDefaultInputSourceID( inputSourcesID ) )
			{
				String ccrRootAndCCR_CONFIG_HOME = prop.getProperty( key );
				// If the current ID equals the placeholder, the remove and set below leave the
				// entry unchanged.
				prop.remove( key );
				key = colType + "*" + hostName + "*" + inputSourcesID;
				prop.setProperty( key, ccrRootAndCCR_CONFIG_HOME );
				
				try
				{
					// store always writes to the current user's file, so without this comparison a
					// table loaded from another user's file would overwrite the current user's own
					// entries.
					if( loaded.getAbsoluteFile().equals( getMyCentralPropsFile().getAbsoluteFile() ) )
						store( prop );
				}
				catch( DsfInitializationException ex )
				{
					//ignore, the transition is attempted again the next time the file is loaded
				}
			}
		}
	}

	/**
	 * Returns the current user's central.properties file. For root on non-Windows it first creates
	 * /var/ocm, then the .ocm directory, then an empty file, as needed. Each newly created item is
	 * passed to the chmod script, and an item that already exists is left untouched.
	 */
	public static File getMyCentralPropsFile()
	{
		//get the home directory portion
		String homeDirPath = System.getProperty("user.home");

		// root keeps its central properties under /var/ocm instead of its home directory
		boolean rootSudo = "root".equals( System.getProperty("user.name") );
		if (rootSudo && !System.getProperty("os.name").startsWith("Windows") )
		{
			homeDirPath = "/var/ocm";
			File varOcmDir = new File(homeDirPath);
			if( !varOcmDir.exists() )
			{
				// mkdir creates only the last level, so this needs /var to exist.
				varOcmDir.mkdir();
				chmodFileGroupAndOthersReadExecutable( varOcmDir );
			}
		}

		// E.g. home "/home/u" gives "/home/u/.ocm".
		String ocmDirPath = homeDirPath + FS + CENTRAL_PROPERTY_DIR;
		//make the /.ocm directory
		File ocmDir = new File( ocmDirPath );
		if( !ocmDir.exists() )
		{
			ocmDir.mkdir();
			//Make the directory readable and executable by the group and the world.
			//Do this by forking a script since {@code File} does not have these capabilities.
			chmodFileGroupAndOthersReadExecutable( ocmDir );
		}

		// Create the central property file if it's not already there
		File centralPropsFile = new File( ocmDirPath + FS + "central.properties" );
		if( !centralPropsFile.exists() )
		{
			try
			{
				centralPropsFile.createNewFile();
				//Make the file readable by the group and the world.
				//Do this by forking a script since {@code File} does not have these capabilities.
				chmodFileGroupAndOthersReadExecutable( centralPropsFile );
			}
			catch(IOException e)
			{
				// Wrapped as unchecked, so callers of store see this as a RuntimeException rather
				// than a DsfInitializationException.
				throw new RuntimeException("Could not create central props file: " + e);
			}
		}
		return centralPropsFile;
	}

	/**
	 @param owner user whose central properties file is looked up
	 @return the path of the owner's central.properties file (under /var/ocm for root),
	 or null if the platform does not support central properties
	 @exception    RuntimeException if the owner's location could not be determined
	 */
	public static String getCentralPropsFilePath( String owner )
	{
		if( !platformSupportsCentralProperties() )
			return null;

		// The script's output has the form "<home>,<owner>".
		String centralPropsLocAndOwner = getCentralPropsLocationBaseCommaOwner( owner );
		// The split is at the first comma. "/home/u,u" gives loc "/home/u" and owner "u", so the
		// result is "/home/u/.ocm/central.properties". Output with no comma makes substring throw
		// StringIndexOutOfBoundsException.
		int comma = centralPropsLocAndOwner.indexOf(",");
		String loc = centralPropsLocAndOwner.substring( 0, comma );
		String ownr     = centralPropsLocAndOwner.substring( comma + 1, centralPropsLocAndOwner.length() );
		// Root's file lives under /var/ocm, which matches where getMyCentralPropsFile puts it for
		// root.
		if( "root".equals( ownr ) )
		{
			return "/var/ocm" + FS + CENTRAL_PROPERTY_DIR + FS + "central.properties";
		}
		return loc + FS + CENTRAL_PROPERTY_DIR + FS + "central.properties";
	}

	/**
	 * Returns the owner part of the script's output. Unlike getCentralPropsFilePath, it runs the
	 * script without checking the platform.
	 */
	public static String getCentralPropsOwner( String owner )
	{
		String centralPropsLocAndOwner = getCentralPropsLocationBaseCommaOwner( owner );
		int comma = centralPropsLocAndOwner.indexOf(",");
		String ownr     = centralPropsLocAndOwner.substring( comma + 1, centralPropsLocAndOwner.length() );
		return ownr;
	}

	/**
	 * The key uses the Dsf's current input sources ID, and the value is "<ccrrt>*<cchm>". The file
	 * is stored at once.
	 */
	public void setAnonymousCol( Dsf dsf, String ccrrt, String cchm ) throws DsfInitializationException
	{
		mProp.setProperty( makeAnonymousColPropKey( dsf, dsf.getInputSourcesID() ), ccrrt + "*" + cchm );
		store( mProp );
	}

	/**
	 * Unlike setAnonymousCol, this keys the entry by the ID the caller passes rather than the
	 * Dsf's current ID.
	 */
	public void setCentralCol( Dsf dsf, String newInputSourcesID, String ccrRoot, String ccrConfigHome  ) throws DsfInitializationException
	{
		mProp.setProperty( makeCentralColPropKey( dsf, newInputSourcesID ), ccrRoot + "*" + ccrConfigHome );
		store( mProp );
	}

	/**
	 * The entry is removed only when its value is exactly "<ccrRoot>*<cchm>", so a different
	 * collector registered under the same key is kept and nothing is stored.
	 */
	public void removeCentralCol( Dsf dsf, String ccrRoot, String cchm  ) throws DsfInitializationException
	{
    		String key = makeCentralColPropKey( dsf, dsf.getInputSourcesID() );
    		String vaule = mProp.getProperty( key );
    		if( vaule != null && vaule.equals( ccrRoot + "*" + cchm ) )
		{
    			mProp.remove( key );
    			store( mProp );
    		}
	}
	
	public void removeAnonymousCol( Dsf dsf, String ccrRoot, String cchm  ) throws DsfInitializationException
	{
    		String key = makeAnonymousColPropKey( dsf, dsf.getInputSourcesID() );
    		String vaule = mProp.getProperty( key );
    		if( vaule != null && vaule.equals( ccrRoot + "*" + cchm ) )
		{
    			mProp.remove( key );
    			store( mProp );
    		}
	}

	/**
	 * Removes the entry whatever its value, and stores even when the key was absent.
	 */
	public void removeAnonymousColForInputSourcesID( Dsf dsf ) throws DsfInitializationException
	{
		String key = makeAnonymousColPropKey( dsf, dsf.getInputSourcesID() );
		mProp.remove( key );
		store( mProp );
	}
	
	/**
	 * Can write the file up to three times: once per matching collector entry and once if the cchs
	 * list changes.
	 */
	public void removeFromCentralProps( Dsf dsf, String ccrRoot, String cchm ) throws DsfInitializationException
	{
    		removeCentralCol( dsf, ccrRoot, cchm  );
    		removeAnonymousCol( dsf, ccrRoot, cchm );
    		// getCCR_CONFIG_HOMEs returns a new list, so changes to it reach mProp only through
    		// setcchs.
    		List cchs = getCCR_CONFIG_HOMEs( ccrRoot );
    		boolean cchsChanged = false;
    		for( int i = 0; i < cchs.size(); i++ )
		{
    			if( cchm.equals( (String)(cchs.get(i)) ) )
    			{
    				cchs.remove( i );
    				cchsChanged = true;
    			}
  		}
    		// setcchs removes the cchs key entirely when the list becomes empty.
    		if( cchsChanged )
    			setcchs( ccrRoot, cchs );		
	}
	
    	public boolean isAnonymousCentralCollectorDisabled()
    	{
    		// Only the presence of the key matters: any value, even an empty one, disables it.
    		if( getProperty( "AnonymousCentralCollectionIsDisabled" ) != null )
    			return true;
    		return false;
    	}

	public String getAnonymousColCCR_CONFIG_HOME( Dsf dsf, String inputSourcesID ) throws DsfInitializationException
	{
		String inputSourcesIDAndCollector = getProperty( makeAnonymousColPropKey( dsf, inputSourcesID ) );

		if( inputSourcesIDAndCollector == null )
			return null;

		return inputSourcesIDAndCollector.substring ( inputSourcesIDAndCollector.indexOf("*") + 1 );
	}

	public String getAnonymousColCCR_ROOT( Dsf dsf, String inputSourcesID ) throws DsfInitializationException
	{
		String inputSourcesIDAndCollector = getProperty( makeAnonymousColPropKey( dsf, inputSourcesID ) );

		if( inputSourcesIDAndCollector == null )
			return null;

		return inputSourcesIDAndCollector.substring ( 0, inputSourcesIDAndCollector.indexOf("*") );
	}

	/**
	 * Same parsing as getAnonymousColCCR_CONFIG_HOME, applied to the central_collector key.
	 */
	public String getCentralColCCR_CONFIG_HOME( Dsf dsf, String inputSourcesID ) throws DsfInitializationException
	{
		String inputSourcesIDAndCollector = getProperty( makeCentralColPropKey( dsf, inputSourcesID ) );

		if( inputSourcesIDAndCollector == null )
			return null;

		return inputSourcesIDAndCollector.substring ( inputSourcesIDAndCollector.indexOf("*") + 1 );
	}

	/**
	 * Same parsing as getAnonymousColCCR_ROOT, applied to the central_collector key.
	 */
	public String getCentralColCCR_ROOT( Dsf dsf, String inputSourcesID ) throws DsfInitializationException
	{
		String inputSourcesIDAndCollector = getProperty( makeCentralColPropKey( dsf, inputSourcesID ) );

		if( inputSourcesIDAndCollector == null )
			return null;

		return inputSourcesIDAndCollector.substring ( 0, inputSourcesIDAndCollector.indexOf("*") );
	}

	/**
	 * Appends cch to the comma list for ccr unless it is already there, so "a,b" plus "c" becomes
	 * "a,b,c". A duplicate returns before anything is written.
	 */
	public void setCCR_CONFIG_HOME( String ccr, String cch ) throws DsfInitializationException
	{
		List cchs = getCCR_CONFIG_HOMEs( ccr );
		for( int i = 0; i < cchs.size(); i++ )
		{
			if( cch.equals( (String)(cchs.get(i)) ) )
				return;
		}

		cchs.add( cch );
		setcchs( ccr , cchs );
	}

	/**
	 * Loads the other file into a fresh CentralProps, which runs the placeholder migration and
	 * stores it if it is the current user's file. Returns true when that file has any
	 * central_collector entry for this host and the given ID.
	 */
	public boolean hasSameCentralCollectorAsMe( Dsf dsf, String inputSourcesID, String centralPropsFilePath ) throws DsfInitializationException
	{
		CentralProps cp           = new CentralProps( dsf, centralPropsFilePath );
		String       collectorLoc = cp.getCentralColCCR_ROOT( dsf, inputSourcesID );
		return collectorLoc != null;
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" yields [a, b]. A missing key yields an empty,
	 * modifiable list.
	 */
	List getCCR_CONFIG_HOMEs( String ccr )
	{
		List retVal = new ArrayList();
		String cchs = getProperty( makeCCR_CONFIG_HOMEPropKey( ccr ) );
		if( cchs != null )
		{
			for( StringTokenizer st = new StringTokenizer( cchs , ",") ; st.hasMoreTokens() ; )
				retVal.add( st.nextToken() );
		}
		return retVal;
	}

	public static boolean platformSupportsCentralProperties()
	{
		// The decision rests only on the os.name prefix.
		if( System.getProperty("os.name").startsWith("Windows") )
			return false;
		return true;
	}
	
	// return is a String in the form <user home directory path>,<user login name>
	private static String getCentralPropsLocationBaseCommaOwner( String owner )
	{
		// Runs the script with owner as its only argument. A non-zero exit, interruption, I/O
		// error or empty output becomes a RuntimeException; otherwise the output is returned
		// without further parsing.
		StringBuffer retVal = new StringBuffer(); //receives the script's standard output from waitFor()
		//<CCR_HOME>/bin/getUsersCentralPropsLocAndOwner<.sh|.vbs>
		String[] cmdArray = new String[] { FileSpec.catfile( new String[] {System.getProperty("CCR_HOME"), "bin" , (System.getProperty("os.name").startsWith("Windows"))? "getUsersCentralPropsLocAndOwner.vbs" : "getUsersCentralPropsLocAndOwner.sh" } ) , owner };

		try
		{
			oracle.sysman.ccr.util.Process proc = oracle.sysman.ccr.util.Process.exec( cmdArray, null, null, "10" );
			int rc = proc.waitFor( retVal );
			if( rc != 0 )
				throw new RuntimeException( "Invoking getUsersCentralPropsPath returned:" + Integer.toString( rc ) );
		}
		catch(InterruptedException ie)
		{
			throw new RuntimeException("Invoking getUsersCentralPropsPath caused:" + ie.getMessage());
		}
		catch(IOException e)
		{
			throw new RuntimeException("Invoking getUsersCentralPropsPath caused:" + e.getMessage());
		}
		String singleLine = retVal.toString();
		//There is no point in continuing without the script's output
		if( singleLine.length() == 0 )
			throw new RuntimeException("Inoking getUsersCentralPropsPath returned empty string!");
		return singleLine;
	}
	
  	/**
  	 * Joins the list with commas and no trailing comma, so [a, b] gives "a,b". An empty list
  	 * removes the key rather than leaving an empty value. Either way the whole table is stored.
  	 */
  	private void setcchs( String ccr, List cchs ) throws DsfInitializationException
  	{
  		StringBuffer val = new StringBuffer();
  		for( int i = 0; i < cchs.size(); i++ )
  		{
  			val.append( (String)(cchs.get(i)) );
  			if( i+1 != cchs.size() )
  				val.append(",");
		}
		if( val.length() > 0 )
			mProp.setProperty( makeCCR_CONFIG_HOMEPropKey( ccr ), val.toString() );
		else
			mProp.remove( makeCCR_CONFIG_HOMEPropKey( ccr ) );
 		store( mProp );
  	}

	private static void store( Properties prop ) throws DsfInitializationException
	{
		// a lock file next to the central properties file keeps concurrent writers from storing at the same time
		File centralProps = getMyCentralPropsFile();
		// The lock is a file named "locked" in the same .ocm directory as central.properties.
		File lockFile = new File( centralProps.getParent() + FS + "locked");
		boolean locked = false;
		try
		{
			// createNewFile returns false when the lock already exists. There is one retry after
			// 3000 ms, and a second failure throws DsfInitializationException.
			if( !lockFile.createNewFile() )
			{
				try
				{
					Thread.sleep( 3000 );
				} catch (InterruptedException e ) {}
				if( !lockFile.createNewFile() )
					throw new DsfInitializationException( DsfUtil.getMessageBundle().getMessage( DsfMsgID.DSF_FAILED_TO_INITIALIZE, false, new String[] {"central.properties file is locked!"} ) );
			}
			// Set only after this call created the lock, so the finally block never deletes a lock
			// that another writer holds.
			locked = true;
			// Also removes the lock if the JVM exits before the finally block runs.
			lockFile.deleteOnExit();
			// FileOutputStream truncates the file, so its content becomes exactly the entries of
			// prop.
			FileOutputStream fos = new FileOutputStream( centralProps );
			try
			{
				// With a null comment, Properties.store writes only its date header line before
				// the entries.
				prop.store( fos , null );
			}
			finally
			{
				fos.close();
			}
		}
		catch( FileNotFoundException e )
		{
    			throw new DsfInitializationException( DsfUtil.getMessageBundle().getMessage( DsfMsgID.DSF_FAILED_TO_INITIALIZE, false, new String[] {e.getClass().getName() + " - " + e.getMessage()} ) );
		}
		catch( IOException e )
		{
    			throw new DsfInitializationException( DsfUtil.getMessageBundle().getMessage( DsfMsgID.DSF_FAILED_TO_INITIALIZE, false, new String[] {e.getClass().getName() + " - " + e.getMessage()} ) );
		}
		finally
		{
			if( locked )
				lockFile.delete();
		}
	}

	private String getProperty( String propName )
	{
		if( mProp != null )
			return mProp.getProperty( propName );
		return null;		
	}
	
	private String makeCentralColPropKey( Dsf dsf, String inputSources_ID ) throws DsfInitializationException
	{
		return makeDesignatedColPropKey( dsf, inputSources_ID, "central_collector" );
	}
	
	private String makeAnonymousColPropKey( Dsf dsf, String inputSources_ID ) throws DsfInitializationException
	{
		return makeDesignatedColPropKey( dsf, inputSources_ID, "anonymous_collector" );
	}
	
	/**
	 * Host name is looked up on every call, e.g. "central_collector*myhost*<id>".
	 */
	private String makeDesignatedColPropKey( Dsf dsf, String inputSources_ID, String colPrefix  ) throws DsfInitializationException
	{
		return colPrefix + "*" + getHostName() + "*" + inputSources_ID;
	}

	private String makeCCR_CONFIG_HOMEPropKey( String ccr )
	{
    		return "cchs*" + ccr + "*" + getHostName();
 	}
 	
	/**
	 * Runs chmodFile.sh on the absolute path. A non-zero exit or error becomes a RuntimeException
	 * that propagates out of getMyCentralPropsFile and so out of store.
	 */
	private static void chmodFileGroupAndOthersReadExecutable( File fileOrDir )
	{
		StringBuffer retVal = new StringBuffer();
		String[] cmdArray = new String[]{ FileSpec.catfile( new String[] { System.getProperty("CCR_HOME"), "bin" , (System.getProperty("os.name").startsWith("Windows"))? "getUsersCentralPropsLocAndOwner.vbs" : "chmodFile.sh" } ) , fileOrDir.getAbsolutePath() };

		try
		{
			oracle.sysman.ccr.util.Process proc = oracle.sysman.ccr.util.Process.exec(cmdArray, null, null, "10");
			int rc = proc.waitFor(retVal);
			if( rc != 0 )
				throw new RuntimeException( "Invoking chmodFile.sh returned:" + Integer.toString( rc ) );
		}
		catch (InterruptedException ie)
		{
			throw new RuntimeException( "Invoking chmodFile.sh caused:" + ie.getMessage() );
		}
		catch( IOException e )
		{
			throw new RuntimeException( "Invoking chmodFile.sh caused:" + e.getMessage() );
		}
	}
	
	/**
	 * Returns the local host name cut at its first dot, so "h1.dom" gives "h1". A lookup failure
	 * gives "", which makes keys like "central_collector**<id>".
	 */
	private static String getHostName()
	{
		String localHostName = "";
		try
		{
			localHostName = InetAddress.getLocalHost().getHostName();
        	}
		catch( UnknownHostException e )
		{
			//fall back to an empty host name
		}

		int firstDot = localHostName.indexOf(".");
		String hostName = localHostName;

		if( firstDot != -1 )
			hostName = localHostName.substring( 0, firstDot );

		return hostName;
	}

}
