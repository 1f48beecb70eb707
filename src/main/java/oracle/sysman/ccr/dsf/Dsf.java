/*
 * Wraps a single inventory input source and gives the package target-home discovery and the input
 * sources ID. Instances come only from beginSession, which on platforms that support central
 * properties probes whether an inventory session can be opened. If the probe passes, it installs a
 * DsfInventoryManager, or a DsfInventoryManagerNoOuiInventory when that manager's beginSession
 * returns false. An instance whose input source stays null is non-operational: its public queries
 * then return an empty list or an empty ID. getDefaultPlaceholderInputSourceID,
 * isDefaultInputSourceID and inputSourcesIDIsPlaceholder require an operational instance.
 */
package oracle.sysman.ccr.dsf;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.ccr.common.logging.Logger;

public class Dsf
{
	private Logger mLogger = Logger.getInstance( Dsf.class );
	/**
	 * Null until initialization installs a manager; it is reset to null when the input is locked.
	 * isOperational tests only this field.
	 */
	private IDsfInputSource   mInventoryInputSourceManager;
	private final static String FS = File.separator;

	/**
	 Set up all current input sources on the Dsf. Initialization failures are ignored;
	 the returned instance is then not operational.
	
	 @return Dsf Instance of a Doc framework for current session
	*/
	public synchronized static Dsf beginSession()
	{
		Dsf retValue = new Dsf();

		// On Windows the instance is returned without any input source, so it is never
		// operational.
		if( CentralProps.platformSupportsCentralProperties() )
		{
			try
			{
				// Initialization errors are swallowed, so callers must check isOperational.
				retValue.makeOperational();
			}
			catch( DsfInitializationException e )
			{
			}
		}

		return retValue;
	}

	/**
	 Terminate a session with the Dsf.
	
	 @exception   DsfInitializationException Input source(s) could not be terminated
	*/
	public synchronized void endSession() throws DsfInitializationException
	{
		// Does nothing when no input source was installed.
		endInputSources();
	}
	
	/**
	 Constructor.
	*/
	private Dsf()
	{
	}

	/**
	 For each home of the active input source which has discovered components...generally Oracle product components, a corresponding DsfTargetHome instance is constructed and added to the List which this method returns.
	
	 @return List of DsfTargetHome instances of target homes...OCM Targets, hosting locations of discovered components
	 @exception   DsfInitializationException
	 @exception   IOException
	 */
	public synchronized List getOwnedTargetHomesWithOCMComponent() throws DsfInitializationException, IOException
	{
		if( !isOperational() ) return new ArrayList();

		List retVal = mInventoryInputSourceManager.getOwnedTargetHomesWithOCMComponent( this );
		for( int i = 0; i < retVal.size(); i++ )
		{
			DsfTargetHome tHome = (DsfTargetHome)retVal.get(i);
			// Each home's collectors are set up before the list is returned.
			tHome.establishCollectors();
			mLogger.debug("DSF: Owned target with OCM component: " + tHome.getLocation() );
		}
		return retVal;
   	}

	public synchronized String getInputSourcesID()
	{
		// The empty ID is what CentralProps keys end with for a non-operational Dsf.
		if( mInventoryInputSourceManager == null )
			return "";
		return mInventoryInputSourceManager.getInputSourceID(this);
	}
	
	/**
	 Creates a target home for the given root directory and establishes its collectors.
	 @exception   DsfInitializationException
	 */
	public synchronized DsfTargetHome createTargetHome( String targetComponentHomeRootDir, String cmdLnHomeName )
	throws DsfInitializationException
	{
		// There is no operational check here, so a non-operational Dsf passes "" as the input
		// sources ID.
		DsfTargetHome retVal = new DsfTargetHome( this, targetComponentHomeRootDir, getInputSourcesID(), cmdLnHomeName );
		retVal.establishCollectors();
		return retVal;
	}

	public boolean isOperational()
	{
		return mInventoryInputSourceManager != null;
	}

	/**
	 * True only when the home location exists, its parent has a registry.xml, and that file's
	 * second line starts with "<bea-product-information". The first line is skipped unread. Any
	 * exception while reading, including the NullPointerException from a file with fewer than two
	 * lines, yields false.
	 */
	boolean parentIsFMWRootDir( DsfHomeInfo requestHome )
	{
		if( !( new File( requestHome.getLocation() ).exists() ) )
			return false;
		File mw_home = ( new File( requestHome.getLocation() ) ).getParentFile();
		if( !mw_home.exists() )
			return false;
		String registryFilePath =  mw_home.getAbsolutePath() + FS + "registry.xml";

		File file = new File( registryFilePath );
		if( !file.exists() )
			return false;

		DataInputStream in = null;
		BufferedReader br  = null;
		boolean retVal = false;
		try
		{
			FileInputStream fstream = new FileInputStream( file );
			in = new DataInputStream( fstream );
			br = new BufferedReader( new InputStreamReader( in ) );
			br.readLine();//XMLVersion1.0 declaration
			String line = br.readLine();
			if( line.startsWith("<bea-product-information") )
				retVal = true;
		} catch (Exception e)
		{//not a readable registry file, treat as not an FMW root
		}
		finally {
			// Closing the DataInputStream also closes the FileInputStream it wraps.
			try {
				if( in != null )
					in.close();
			} catch( IOException ioQ ) {
				// ignore, already closing;
			}
		}
		return retVal;
	}

	/**
	 * Needs an operational instance, because the input source is called without a null check.
	 */
	public String getDefaultPlaceholderInputSourceID()
	{
		return mInventoryInputSourceManager.getDefaultPlaceholderInputSourceID();
	}

	/**
	 * Needs an operational instance, as getDefaultPlaceholderInputSourceID does.
	 */
	boolean isDefaultInputSourceID( String inputSourcesID )
	{
		return mInventoryInputSourceManager.isDefaultInputSourceID( inputSourcesID );
	}

	Logger getLogger()
	{
		return mLogger;
	}

	private boolean makeOperational() throws DsfInitializationException
	{
		try {
			// True when initialization left a manager in place; a DsfInitializationException from
			// it reaches beginSession.
			if( getInventoryManager() != null )
				return  true;
		} catch (DsfInitializationException e) {
			throw e;
		}

		return false;
	}

	private IDsfInputSource getInventoryManager()
	throws DsfInitializationException
	{
		initInventoryInputSource();
		return mInventoryInputSourceManager;
	}

	private void endInputSources()
	throws DsfInitializationException
	{
		if( mInventoryInputSourceManager != null )
			mInventoryInputSourceManager.endSession();
	}

	private synchronized void initInventoryInputSource() throws DsfInitializationException
	{
		// Runs only once a manager is absent, so repeated calls do not replace an installed
		// manager. If the prerequisites fail, the field stays null.
		if( mInventoryInputSourceManager == null && canInventoryInputSourceManagerPrerequistsBeMet() )
		{
			IDsfInputSource tempInventoryInputSourceManager = new DsfInventoryManager();
			try
			{
				if( tempInventoryInputSourceManager.beginSession( this ) )
				{
					mInventoryInputSourceManager = tempInventoryInputSourceManager;
				}
				else
					mInventoryInputSourceManager = new DsfInventoryManagerNoOuiInventory();
			}
			catch( DsfInputSourceInputIsLockedException e )
			{
				// A locked input leaves the Dsf non-operational rather than failing the session.
				mLogger.debug( "DSF: Input to input source is locked, " );
				mInventoryInputSourceManager = null;
			}
		}
	}

	private boolean canInventoryInputSourceManagerPrerequistsBeMet()
	{
		String javaVersion = System.getProperty("java.version");
		// The first three characters are read as a number: "1.5.0_22" gives 1.5 and fails, "1.8.0"
		// gives 1.8 and passes. A version shorter than three characters skips this check.
		if( javaVersion.length() >= 3 && Float.valueOf( javaVersion.substring(0,3)).floatValue() < 1.6f )
			return false;
		
        // swallow anything written to stderr while probing the inventory session
        PrintStream ps = System.err;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // stderr is redirected into a buffer during the probe and restored in finally, so the
            // probe's error output is discarded.
            System.setErr( new PrintStream( baos ) );

            // Loaded by reflection, so a missing class simply makes the prerequisites fail.
            final Class     c       = Class.forName( "oracle.sysman.oii.oiic.OiicStandardInventorySession" );
            final Constructor   constructor = c.getDeclaredConstructor( new Class[]{ String.class, String.class } );
            final Object    target  = constructor.newInstance( new String[]{ "dsf", "10.3.7" } );
            final Method    initSm  = c.getDeclaredMethod( "initSession", new Class[]{ int.class } );
            final Method    endSm   = c.getDeclaredMethod( "endSession", new Class[]{} );

            // Opening and then closing a session without error means the prerequisites are met.
            initSm.invoke( target, new Integer[]{ new Integer( 0 ) } );
            endSm.invoke( target, null );

            return true;
        }
        catch( SecurityException e ){}
        catch( NoSuchMethodException e ){}
        catch( ClassNotFoundException e ){}
        catch( IllegalArgumentException e ){}
        catch( InstantiationException e ){}
        catch( IllegalAccessException e ){}
        catch( InvocationTargetException e )
        {
            String className = e.getTargetException().getClass().getName();
            // A missing inventory still counts as met, so DsfInventoryManager is tried and its
            // beginSession decides which manager is installed.
            if( className.equals( "oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException" ) )
            {
                return true;
            }
        }
        catch( UnsupportedClassVersionError e ){}
        finally
        {
            System.setErr( ps );
        }
		return false;
	}

	/**
	 * Runs a session and ends it at once.
	 */
	public static void main( String[] args ) throws DsfInitializationException
	{
		System.out.println("I am Dsf");
		Dsf dsf =  beginSession();
		dsf.endSession();
    }

    /**
     * Needs an operational instance, because the input source is called without a null check.
     */
    public boolean inputSourcesIDIsPlaceholder()
    {
    		return mInventoryInputSourceManager.isPlaceholder();
	}

}
