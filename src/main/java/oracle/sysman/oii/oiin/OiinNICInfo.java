package oracle.sysman.oii.oiin;

public class OiinNICInfo {

	private String m_sNIC;

	private String m_sHostAddress;

	private String m_sHostName;

	private static final String OPEN_CBRACE = " ( ";

	private static final String CLOSE_CBRACE = " )";

	/**
	 * Creates the interface information from its host name, host address and NIC.
	 * 
	 * @param hostName
	 *            host name
	 * @param hostAddress
	 *            host address
	 * @param nic
	 *            network interface
	 */
	public OiinNICInfo(String hostName, String hostAddress, String nic)
	{
		m_sNIC = nic;
		m_sHostAddress = hostAddress;
		m_sHostName = hostName;
	}

	/**
	 * Check if a object is equal to the current object
	 * 
	 * @param oInfo
	 *            object to compare to the current one
	 * @return <code>true</code> if both instances have the same host address
	 *         or the same host name
	 * @throws NullPointerException
	 *             if <code>oInfo</code> hasn't been created
	 */
	public boolean equals(OiinNICInfo oInfo)
	{
		// Two instances match when either the host address or the host name is equal; the NIC is
		// never compared. A null address or name on this instance throws NullPointerException.
		boolean bRet = m_sHostAddress.equals(oInfo.getHostAddress()) || m_sHostName.equals(oInfo.getHostName());
		if (bRet) {
			return true;
		} else {
		    return false;
		}
	}

	/**
	 * Check if a object is equal to the current object
	 * 
	 * @param obj
	 *            object to compare to the current object
	 * @return <code>true</code> if both instances represent the same
	 *         information
	 */
	public boolean equals(Object obj)
	{
		// We have to make sure we have an object which is a correct type
		// in order to compare to the current object otherwise return false
		if (obj != null) 
		{
		    if (obj == this) { return true; }

			if (obj instanceof OiinNICInfo) {
				// Delegates to the typed overload so both equals methods follow the same match
				// rule.
				return equals((OiinNICInfo)obj);
			}
		}
		return false;
	}

	/**
	 * Hash code consistent with equals: instances match on host address or on
	 * host name, so no single field can be hashed and a shared value is used.
	 * 
	 * @return the hash code of this instance
	 */
	public int hashCode()
	{
		return OiinNICInfo.class.hashCode();
	}

	/**
	 * Accessor to the name
	 * 
	 * @return the host name
	 */
	public String getHostName()
	{
		return m_sHostName;
	}

	public String getNIC()
	{
		return m_sNIC;
	}

	public String getHostAddress()
	{
		return m_sHostAddress;
	}

	/**
	 * return a string representation of the current interface information
	 */
	public String getDisplayName()
	{
		return (new StringBuffer()).append(m_sHostName).append(OPEN_CBRACE).append(m_sHostAddress).append(CLOSE_CBRACE).append(OPEN_CBRACE).append(m_sNIC).append(CLOSE_CBRACE).toString();
	}

	/**
	 * return a string representation of the current interface information
	 */
	public String toString()
	{
		return getDisplayName();
	}
}
