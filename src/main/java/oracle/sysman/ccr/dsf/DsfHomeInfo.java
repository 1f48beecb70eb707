package oracle.sysman.ccr.dsf;

/**
 A helper class which encapsulates the common information associated with an OUI Inventory Home and with the core Dsf input source.

*/
class DsfHomeInfo
{
	/**
	 * All fields are final and set once in the constructor. Values are kept exactly as given, with
	 * no null checks, so getters may return null.
	 */
	private final String mLocation;
	private final String mName;
	private final String mInputSourcesID;

	/**
	 @param  location Location of the Home.
	 @param  name User assigned Home name
	 @param  inputSourcesID InputSourcesID for this Home
	 */
	DsfHomeInfo(String location, String name, String inputSourcesID)
	{
		mInputSourcesID = inputSourcesID;
		mLocation = location;
		mName = name;
	}

	String getLocation()
	{
		return mLocation;
	}

	/**
	 @return the name of the Home
	 */
	String getName()
	{
		return mName;
	}

	/**
	 * @return String the InputSourcesID for this Home.
	 */
	String getInputSourcesID()
	{
		return mInputSourcesID;
	}
}
