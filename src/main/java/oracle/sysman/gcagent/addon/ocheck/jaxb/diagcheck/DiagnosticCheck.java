package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * A diagnostic check carries the attributes EXTENSIBLE_KEYS and NAME and five single child
 * elements: Description, VersionCheck, PlatformCheck, KeyList and QueryDescriptor. In
 * DiagnosticCheckImpl, the EXTENSIBLE_KEYS getter returns "false" instead of null when the
 * attribute is absent. NAME has no such default.
 */
public interface DiagnosticCheck
{

    /** Setter defaulted attribute EXTENSIBLE_KEYS 
     *
     * @param att attribute defaulted to "false"
     *
     **/
    void setEXTENSIBLEKEYS(String att);

    /** Getter defaulted attribute EXTENSIBLE_KEYS
     *
     * @return Returns defaulted attribute EXTENSIBLE_KEYS
     *
     **/
    String getEXTENSIBLEKEYS();

    /** Setter attribute NAME 
     *
     * @param att attribute 
     *
     **/
    void setNAME(String att);

    /** Getter attribute NAME
     *
     * @return Returns attribute NAME
     *
     **/
    String getNAME();


     /**
     * Sets the value of Description
     */
    void setDescription( final Description o ); 

    /**
     * Gets the value of Description
     */
    Description getDescription( ); 
    
    /**
     * Sets the value of VersionCheck
     */
    void setVersionCheck( final VersionCheck o ); 

    /**
     * Gets the value of VersionCheck
     */
    VersionCheck getVersionCheck( ); 
    
    /**
     * Sets the value of PlatformCheck
     */
    void setPlatformCheck( final PlatformCheck o ); 

    /**
     * Gets the value of PlatformCheck
     */
    PlatformCheck getPlatformCheck( ); 
    
    /**
     * Sets the value of KeyList
     */
    void setKeyList( final KeyList o ); 

    /**
     * Gets the value of KeyList
     */
    KeyList getKeyList( ); 
    
    /**
     * Sets the value of QueryDescriptor
     */
    void setQueryDescriptor( final QueryDescriptor o ); 

    /**
     * Gets the value of QueryDescriptor
     */
    QueryDescriptor getQueryDescriptor( ); 
    
    
}
