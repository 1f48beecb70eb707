package oracle.sysman.ccr.collector.targets.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.apache.log4j.PropertyConfigurator;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is used to map Host specific OS Properties to a Platform ID and
 * Platform Version ID. A unique Platform ID identifies the OS Name,
 * Name/Version/Architecture combination identifies the Platform Version ID.
 * <p>
 * The data for type of OS Platform supported and their versions is assumed to
 * change often. Instead of hardcoding this information, external XML resource
 * <code>HostPlatformMap.xml</code> is used to load the platform information
 * into a HashMap. Any update to the platform list can be applied by editing
 * this XML resource and without changing the code.
 * <p>
 * <b>Important Note:</b> It is very important for developer to add the new
 * platform or its version properties at the end of the HashMap so that
 * matching works correctly.
 */
public class HostPlatformMap
{
  /**
   * This xml resource contains the list OS Platforms and its versions supported.
   */
  private static final String HOST_PLATFORM_MAP_RESOURCE = "HostPlatformMap.xml";

  /**
   * Singleton and lazy instantiation
   */
  private static volatile HostPlatformMap s_instance = null;

  /**
   * This HashMap contains Platform IDs as a key and Vector of various
   * Version (of each platform) properties as the value.
   */
  private static HashMap s_platformVersionIDs = new HashMap();

  /**
   * Logger associated with this class
   */
  private static final Logger s_logger = Logger.getInstance(HostPlatformMap.class);

  /**
   * Message Bundle for this class
   */
  private static MessageBundle s_msgBundle = null; // Lazy inst.

  /**
   * 
   * Various Element/Attributes located within the External XML resource
   * 
   * HostPlatformMap: Top Most Root Node
   * <li>Platform @platId, @platName</li>
   * <li>Version @verName, @regexp, @platVerId</li>
   * <li>Platform ...</li> - other platform nodes 
   */
  private static final String ELEMENT_DOCROOT = "HostPlatformMap";
  private static final String ELEMENT_PLATFORM = "Platform";
  private static final String ELEMENT_VERSION = "Version";
  
  private static final String ATTR_PLATFORM_NAME = "platName";
  private static final String ATTR_PLATFORM_ID = "platId";
  private static final String ATTR_PLATVER_REGEX = "regexp";
  private static final String ATTR_PLATVER_NAME = "verName";
  private static final String ATTR_PLATVER_ID = "platVerId";
  
  /**
   * A Version whose regexp attribute is exactly this value matches any OS properties once the scan
   * reaches it.
   */
  private static final String PLATVER_NODATA = "NoData";
  
  /**
   * Returns the instance of HostPlatformMap. New instance of this class is
   * created in the first call alone so that the caller can be notified in case
   * initialization errors.
   * 
   * @return instance of HostPlatformMap
   * @throws HostPlatformMappingException
   */
  public static HostPlatformMap getInstance() throws HostPlatformMappingException
  {        
      // Lazy initialization
      // New instance of this class is created and returned.
      // If an error occur in the instantiation, it is thrown back 
      // to caller.
      if(s_instance == null)
      {
          synchronized(HostPlatformMap.class)
          {
              if(s_instance == null)
              {
                  // If construction throws, s_instance is never set, so the next call parses the
                  // resource again rather than returning a half-built instance.
                  s_instance = new HostPlatformMap();
              }
          }
      }
      
      return s_instance;
  }
  
  /**
   *  private constructor ensures that the user of this class use the getInstance() method    
  */  
  private HostPlatformMap() throws HostPlatformMappingException  
  {
    // This must be set first: the resource lookup and every catch block below read s_msgBundle.
    s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.host.HostPlatformMap");
    
    try
    {   
      // Create a builder factory
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // With validation on, DTD violations arrive through error(), which rethrows. Any such
      // violation therefore ends as a MALFORMED_XML_RESOURCE failure, while warnings are only
      // logged.
      factory.setValidating(true);
      
      // Instantiate a parser
      DocumentBuilder parser = factory.newDocumentBuilder();
      
      // Install error handler
      parser.setErrorHandler(new ErrorHandler() 
      {
        public void fatalError (SAXParseException exception) throws SAXParseException 
        {
          if ( s_logger.isDebugEnabled() )
            s_logger.debug("** Fatal, line "+ exception.getLineNumber() +", uri "+ exception.getSystemId ()
                                +"\n   " + exception.getMessage ());
    
          // Re-throw so that parsing stops
          throw exception;
        }
    
        public void error(SAXParseException exception) throws SAXParseException 
        {
          if ( s_logger.isDebugEnabled() )
            s_logger.debug("** Error, line "+ exception.getLineNumber() +", uri "+ exception.getSystemId ()
                                +"\n   " + exception.getMessage ());
    
          // Re-throw so that parsing stops
          throw exception;
        }
    
        public void warning(SAXParseException exception) throws SAXParseException 
        {
          if ( s_logger.isDebugEnabled() )
            s_logger.debug("** Warning, line "+ exception.getLineNumber() +", uri "+ exception.getSystemId ()
                                +"\n   " + exception.getMessage ());
        }
      });
    
      // Parse file and populate HashMap
      InputStream resourceStream = getHostPlatformMapResource(HOST_PLATFORM_MAP_RESOURCE);
      Document targetsDoc;
      try
      {
        targetsDoc = parser.parse(resourceStream);
      }
      finally
      {
        try
        {
          resourceStream.close();
        }
        catch (IOException closeEx)
        {
          if ( s_logger.isDebugEnabled() )
            s_logger.debug("Unable to close resource " + HOST_PLATFORM_MAP_RESOURCE);
        }
      }
      // populateHashMap can also throw NumberFormatException for a non-integer platId. That type
      // is not caught below, so it leaves the constructor unchanged.
      populateHashMap(targetsDoc);
    } 
    catch (SAXException se ) {
	  String msg = s_msgBundle.getMessage(HostPlatformMapMsgID.MALFORMED_XML_RESOURCE, false, 
	    new String[]{HOST_PLATFORM_MAP_RESOURCE }); 
      throw new HostPlatformMappingException(msg);
    }
    catch (IOException ioe) {
	  String msg = s_msgBundle.getMessage(HostPlatformMapMsgID.UNKNOWN_ERR, false, 
	    new String[]{HOST_PLATFORM_MAP_RESOURCE });
      // Only the I/O failure keeps its cause; the other two exceptions carry just the message.
      throw new HostPlatformMappingException(msg, ioe);
    }
    catch (ParserConfigurationException e) {
	  String msg = s_msgBundle.getMessage(HostPlatformMapMsgID.XML_PARSE_ERR, false, 
	    new String[]{HOST_PLATFORM_MAP_RESOURCE});
      throw new HostPlatformMappingException(msg);
    }
  }

  /**
   * This method returns a unique Platform Version ID for the given Platform ID,
   * OS Name, OS Version and OS Architecture.
   * <p>
   * Platform ID and Version ID that are to be returned are Integer type. There
   * can only be only one Platform Version ID for given Platform ID and OS
   * properties. If the given OS properties does not match any of the versions
   * listed in the list, it is indicated with -1 indicating unknown value. This
   * can also occur when the wrong platform ID is given.
   * <p>
   * The match criteria is based upon the regular expression given for each
   * version entry.
   * 
   * @param platformId
   *          Platform ID
   * @param osName
   *          Operating System Name
   * @param osVersion
   *          Operating System Version
   * @param osArchitecture
   *          Operating System Architecture
   * @return Platform Version ID
   */
  public Integer getPlatformVersionID(String platformId, String osName, String osVersion, String osArchitecture)
  {
    Integer platformVersionID = null;

    Integer platformIDInteger = null; 
    
    try 
    {
      // Only decimal text is accepted. A null or non-numeric ID is answered with -1 instead of an
      // exception.
      platformIDInteger = new Integer(platformId);
    } 
    catch (NumberFormatException e) 
    {
      if ( s_logger.isDebugEnabled() )
        s_logger.debug("Invalid Platform ID, returning -1");
        
      return new Integer(-1);
    }
    
    // Check for the existance of the platform ID
    if (!s_platformVersionIDs.containsKey(platformIDInteger))
    {
      if ( s_logger.isDebugEnabled() )
        s_logger.debug("Invalid Platform ID, returning -1");
                
      return new Integer(-1);
    }

    // Set to default
    String versionID = "-1";
    
    // Get the hash entry
    Vector versions = (Vector) s_platformVersionIDs.get(platformIDInteger);
    Element version;

    // Scan through all the versions and match osProps with Regular Expression.
    for (int i = 0; i < versions.size(); i++)
    {
      version = (Element) versions.get(i);

      // Get the Regular Expression for each version and match the given os properties
      String reg = null;
      try 
      {
        String osProps = osName + "@" + osVersion + "@" + osArchitecture;
        
        reg = version.getAttribute(ATTR_PLATVER_REGEX);
        RE regexp = new RE(reg);
        if(regexp.match(osProps) || reg.equals(PLATVER_NODATA))
        {
          // Found a matching version
          versionID = version.getAttribute(ATTR_PLATVER_ID);
          if ( s_logger.isDebugEnabled() )
            s_logger.debug("Platform Version ID matched: " + versionID);
           
          break;
        }
      } 
      catch (RESyntaxException e)
      {
        // Since the regular expression read from the XML resource are expected to be 
        // valid, this error is not expected during its evaluation.
        
        // Any occurance of such error is logged as warning and removed from the
        // list internally to get around the issue. This is an extra safety net
        // check. This can occur if the regular expression is specified in a wrong way.
        s_logger.warn(HostPlatformMapMsgID.REGEXP_ERROR, new String[] { reg });        
        // The bad entry is removed from the shared Vector for the life of the singleton, so the
        // warning is logged once per pattern. The post-decrement makes the loop revisit index i,
        // which now holds the element that followed.
        versions.removeElementAt(i--);
      }
    }

    // versionID stays "-1" unless a match was found. A matched platVerId must be integer text, or
    // NumberFormatException reaches the caller.
    platformVersionID = new Integer(versionID);

    return platformVersionID;
  }
  
  /**
   * This method returns a Input stream of the HostPlatformMap.xml that must be
   * located on the class path.
   * 
   * @return Input stream of the resource HostPlatformMap.xml
   * @throws HostPlatformMappingException
   */
  static InputStream getHostPlatformMapResource(String fileName) throws HostPlatformMappingException
  {
    InputStream fileStream = null;

    if ( s_logger.isDebugEnabled() )
      s_logger.debug("Loading the host platform map from the resource: " + fileName);

    // Get the actual class object of this class
    Class targetsDocCls = HostPlatformMap.class;
    
    // Get the class loader
    ClassLoader loader = targetsDocCls.getClassLoader();
    
    // A class loaded by the bootstrap loader reports a null loader, so the system loader is used
    // instead.
    if (loader == null)
    {
      // call the system class loader
      loader = ClassLoader.getSystemClassLoader();
    }
        
    // Finally, Get the Resource as an input stream from the system or application loader
    fileStream = loader.getResourceAsStream(fileName);
    // A missing resource is reported as a HostPlatformMappingException, never returned as a null
    // stream.
    if (fileStream == null)
    {
      String msg = s_msgBundle.getMessage(HostPlatformMapMsgID.HOST_PLATFORM_MAP_RESOURCE_NF, false,
        new String[] { HOST_PLATFORM_MAP_RESOURCE });
      throw new HostPlatformMappingException(msg);
    }

    return fileStream;
  }
    
  /**
   * This method populates the HashMap with Platform IDs as a key and Vector
   * containing the version properties as the value.
   * 
   * @param doc
   *          Parsed Document Object Model
   */
  private void populateHashMap(Document doc) throws HostPlatformMappingException
  {
    if(doc == null)         
    {
      String msg = s_msgBundle.getMessage(HostPlatformMapMsgID.MALFORMED_XML_RESOURCE, false,
                                          new String[] { HOST_PLATFORM_MAP_RESOURCE });
      
      throw new HostPlatformMappingException(msg);
    }

    if ( s_logger.isDebugEnabled() )
      s_logger.debug("Populating Hash Map from the resource " + HOST_PLATFORM_MAP_RESOURCE);
    
    Element docElement = doc.getDocumentElement();

    if ( s_logger.isDebugEnabled() )
      s_logger.debug("Parsing root node: " + docElement.getNodeName());

    int i = 0;
    NodeList nodes = null;
    // getElementsByTagName returns every Platform element below the root in document order, not
    // only direct children. The same holds for the Version elements inside each platform.
    nodes = docElement.getElementsByTagName(ELEMENT_PLATFORM);
    
    // Scan all platform elements within the root node
    for (i = 0; i < nodes.getLength(); i++)
    {
      Element platform = (Element) nodes.item(i);
      String platformID = platform.getAttribute(ATTR_PLATFORM_ID);
      if ( s_logger.isDebugEnabled() )
        s_logger.debug("Adding Platform Node (" + platform.getAttribute(ATTR_PLATFORM_ID) 
          + "): " + platform.getAttribute(ATTR_PLATFORM_NAME));
      
      // Extract version properties within the version list
      NodeList versionNodes = platform.getElementsByTagName(ELEMENT_VERSION);     
      // Versions are kept as DOM elements, so their attributes are read at lookup time.
      Vector versions = new Vector();
      
      for(int j = 0; j < versionNodes.getLength(); j++)
      {
        Element version = (Element) versionNodes.item(j);
        versions.addElement(version);
      }
      
      // Populate the HashMap with Platform ID and version properties 
      s_platformVersionIDs.put(new Integer(platformID), versions);      
    }
  }
  
  /**
   * This method overrides toString() method providing information about the
   * HashMap. This method is further used in the static main method to Unit
   * Test.
   * <p>
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer("\n---- HostPlatformMap ----\n");

    Integer key = null;
    Element version = null;    
    // HashMap iteration order is unspecified, so platforms may print in any order; versions print
    // in document order.
    Iterator i = s_platformVersionIDs.keySet().iterator();
    while (i.hasNext())
    {
      key = (Integer) i.next();
      buff.append("\nPlatform ID: " + key + "\n");
      
      Vector versions = (Vector) s_platformVersionIDs.get(key);
      
      for (int j = 0; j < versions.size(); j++)
      {
        version = (Element) versions.get(j);
        buff.append("    regexp=" + version.getAttribute(ATTR_PLATVER_REGEX)
          + " verName="+ version.getAttribute(ATTR_PLATVER_NAME)
          + " platVerId="+ version.getAttribute(ATTR_PLATVER_ID) + "\n");
      }
    }

    buff.append("\n---- HostPlatformMap ----\n");

    return buff.toString();
  }

  /**
   * This method is used for Unit Testing. This method loads and populates the
   * hash map and displays the output. 
   * 
   * <p>
   * Usage:
   * 
   * <pre>
   *    java oracle.sysman.ccr.collector.targets.host.HostPlatformMap &lt;Platform ID&gt;  &lt;OS Name&gt;   &lt;OS Version&gt;  &lt;OS Architecture&gt;   
   * </pre>
   * <ul>
   *   <li>Platform ID - Integer value for the Platform</li>
   *   <li>OS Name - String</li>
   *   <li>OS Version - String</li>
   *   <li>OS Architecturer - String</li>
   * </ul>
   * <p>
   * 
   * If more information is required for debugging than making use of the
   * Logger used elsewhere within this class, this method is changed to
   * configure the logger.
   * <p>
   * 
   * @param args
   */
  public static void main(String[] args)
  {
    // Displaying information for debugging purpose
    
    int FAIL = 1;
    
    HostPlatformMap loader = null;
    
    // Parse input arguments
    if(args.length < 4)
    {     
      System.err.println("Invalid number of arguments");
      System.exit(FAIL);
    }      
    
    String platformID = args[0];
    String osName = args[1];
    String osVersion = args[2];
    String osArchitecture = args[3];
    
    try 
    {
      // Log4J Configuration for testing
      Properties props = new Properties();
      props.put("log4j.appender.stderr", "org.apache.log4j.ConsoleAppender");
      props.put("log4j.appender.stderr.target", "System.err");
      props.put("log4j.appender.stderr.layout", "org.apache.log4j.PatternLayout");
      props.put("log4j.appender.stderr.layout.ConversionPattern", "%d [%t] %-5p - %m%n");
      // WARN and above go to standard error, so a bad-pattern warning appears apart from the
      // result printed to standard output.
      props.put("log4j.rootCategory", "WARN, stderr");      
      PropertyConfigurator.configure(props);
      
      // Load the XML resource into HashMap
      loader = HostPlatformMap.getInstance();
    
      if ( s_logger.isDebugEnabled() )        
        s_logger.debug(loader.toString());
      
      Integer platformVersionID = loader.getPlatformVersionID(platformID, osName, osVersion, osArchitecture);
      
      // Prints -1 when the platform is unknown or no version matches.
      System.out.println(platformVersionID);
     
    }
    catch (HostPlatformMappingException hpme) 
    {
      System.err.println(hpme.getMessage());
      System.exit(FAIL);
    }
  }  
}
