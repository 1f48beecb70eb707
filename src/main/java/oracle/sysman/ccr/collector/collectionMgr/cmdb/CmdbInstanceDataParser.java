package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class parses CMDB instance data XML.
 */

public class CmdbInstanceDataParser extends DefaultHandler
{
  /**
   * Shared by all parser instances; used only for debug output.
   */
  private static Logger s_log = Logger.getInstance(CmdbInstanceDataParser.class);

  // XML tag names for the data.
  private static final String INSTANCES			   	= "INSTANCES";
  private static final String INSTANCE 			   	= "INSTANCE";
  private static final String PROPERTY_VALUE	  = "PROPERTYVALUE";
  private static final String LIST 				    = "LIST";
  private static final String ITEM		 		    = "ITEM";

  // Attribute names from the data, e.g. <LIST ....
  private static final String TYPE_NAME         = "TYPE_NAME";
  private static final String PACKAGE_NAME	    = "PACKAGE_NAME";
  private static final String MODEL_TYPE        = "MODEL_TYPE";
  private static final String PROPERTY          = "PROPERTY";

  // Valid MODEL_TYPES in the CMDB data.
  static final String CMDB_CLASS_TYPE	 	  = "CLASS";
  static final String CMDB_LIST_TYPE		  = "LIST";
  static final String CMDB_BASIC_TYPE	 	  = "BASIC";
  private static final String CMDB_LIST_PROPERTY = "value";

  // Top level tag names, e.g. <DATA>
  private static final String DATA              = "DATA";

  // Attribute names from the top level <DATA> tag.
  private static final String TGT_NAME		      = "TARGET_NAME";
  private static final String TGT_TYPE 		      = "TARGET_TYPE";
  private static final String COLLECTION_GROUP_NAME = "COLLECTION_GROUP_NAME";
  private static final String HOST_NAME		      = "HOST_NAME";
  private static final String INSTALL_LOCATION   = "INSTALL_LOCATION";
  private static final String CONFIG_LOCATION    = "CONFIG_LOCATION";
  private static final String ORD_ID			      = "ORG_ID";
  private static final String COLLECTION_TS      = "COLLECTION_TIMESTAMP";
  private static final String TZ				      = "TIMEZONE";

  /**
   * Parsed by parseInstanceData(); with debug logging on, the whole text is also logged at
   * startDocument.
   */
  private String m_xml 				= null;
  private String m_strMetadataVersion 		= null;

  /**
   * Each distinct package/type/model-type key appears here once, in the order it was first seen.
   * getInstanceTypes() returns this list itself.
   */
  private ArrayList m_instanceTypesArray = new ArrayList();		  // Array of Instances objects
  /**
   * Keyed the same way as Instances.getKey(), so a type seen again in the document reuses the
   * first object rather than creating a duplicate.
   */
  private HashMap m_instanceTypes        = new HashMap();		  // Instances objects. (Temp obj to merge list(s).)
  private Stack   m_instancesStack 	     = new Stack();		// 'Instances' Objects stack
  private Stack   m_instanceStack        = new Stack();		// 'Instance' Objects stack
  private Stack   m_propertyStack 	     = new Stack(); 	// PROPERTY stack, aka parent
  private Stack   m_listStack 		     = new Stack(); 	  // LIST  stack.
  /**
   * One counter per open INSTANCES or LIST. It holds the position the next list item will get.
   */
  private Stack   m_posStack	 		     = new Stack(); 		// For list position.

  private StringBuffer m_buffer 		   = null;
  /**
   * Set on every start tag and cleared on every end tag. An end handler sees its own tag name only
   * if no child element came in between, which is how leaf text is told apart from containers.
   */
  private String  m_lastElement      	= "";
  private boolean m_inProperty       	= false;
  private boolean m_inList 			      = false;
  private String m_tgtName          	= null;
  private String m_tgtType          	= null;
  private String m_collectionGroupName	= null;	// COLLECTION GROUP NAME
  private String m_hostName 		      = null;
  private String m_installLocation  	= null;
  private String m_configLocation		  = null;
  private String m_orgId 			        = null;
  private String m_collectionTS		    = null;
  private String m_timezone			      = null;

  public CmdbInstanceDataParser(String xml, String metadataVersion)
  {
    m_xml = xml;
    m_strMetadataVersion = metadataVersion;
  }

  public String getTargetName()
  {
    return m_tgtName;
  }

  public String getTargetType()
  {
    return m_tgtType;
  }

  public String getCollectionGroupName()
  {
	return m_collectionGroupName;
  }

  public String getHostName()
  {
    return m_hostName;
  }

  public String getInstallLocation()
  {
    return m_installLocation;
  }

  public String getConfigLocation()
  {
    return m_configLocation;
  }

  public String getOrgId()
  {
    return m_orgId;
  }

  public String getCollectionTS()
  {
    return m_collectionTS;
  }

  public String getTimezone()
  {
    return m_timezone;
  }

  public ArrayList getInstanceTypes()
  {
    return m_instanceTypesArray;
  }

  /**
   * Parse the XML data passed to the constructor.
   * @throws SAXException
   * @throws IOException
   */
  public void parseInstanceData() throws SAXException, IOException
  {
      parseInstanceData(new InputSource(new StringReader(m_xml)));
  }

  /**
   * Parse the XML data from the given source.
   * @throws SAXException
   * @throws IOException
   */
  public void parseInstanceData(InputSource source) throws SAXException, IOException
  {
    // Asks for this parser class by name. createXMLReader throws SAXException if the class cannot
    // be loaded.
    XMLReader xmlRdr = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser") ;

    // set the content handler
    xmlRdr.setContentHandler(this);
    // never load external entities
    xmlRdr.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        // Every external entity expands to no text, so nothing outside the given source is read.
        return new InputSource(new StringReader(""));
      }
    });
    // parse the document
    xmlRdr.parse(source) ;
  }

  //---------------
  // Handler methods from DefaultHandler.
  //---------------
  public void startDocument() throws SAXException
  {
    if (s_log.isEnabledFor(Logger.DEBUG)) {
      s_log.debug("Starting to parse CMDB instance data");
      s_log.debug(m_xml);
    }
  }

  public void endDocument() throws SAXException
  {
      if (s_log.isEnabledFor(Logger.DEBUG)) {
        s_log.debug("Finished parsing CMDB instace data");
      }
  }

  /**
   * Tag names are matched case-insensitively. Any other element only resets the text buffer.
   */
  public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
  {
    // All the properties/values occur as text nodes.  Create
    // a temp buffer to hold the data for each node.  This will be used
    // by characters() & the end*() methods.
    m_buffer = new StringBuffer();

    // A repeated INSTANCES with the same package, type and model type adds to the existing
    // Instances object.
    if(qName.equalsIgnoreCase(INSTANCES)){
      // parent collected types.
      String packageName  = attrs.getValue(PACKAGE_NAME);
      String typeName     = attrs.getValue(TYPE_NAME);
      String modelType	= attrs.getValue(MODEL_TYPE);


      // Create the model type.  If the model type is
      // missing, treat this as a CLASS/top level model type.

      if(modelType==null || modelType.length()==0) modelType = CMDB_CLASS_TYPE;

      createInstanceType(packageName,typeName,modelType, this.m_strMetadataVersion);

      m_lastElement = INSTANCES;
      // List positions restart at 0 inside each INSTANCES block.
      m_posStack.push(new Integer(0)); // reset the position
    }
    else if(qName.equalsIgnoreCase(INSTANCE)){
      // One instance of a type.
      // it's parent is <INSTANCES>
	    Instances collected = (Instances)m_instancesStack.peek();
	    // Relies on an enclosing INSTANCES or LIST having pushed a type; with none, peek throws
	    // EmptyStackException.
	    createInstance(collected);
	    m_lastElement = INSTANCE;
    }
    else if(qName.equalsIgnoreCase(PROPERTY_VALUE)){
      // PROPERTY & values will occur in the m_buffer
      // string. We will get the property name from the PROPERTY attribute, 
      // insert the name in the stack, & insert the value in the hashtable
      // on the way out.
      // Any properties & values not contained in the instance object i.e. 
      // their parent <INSTNACE> will be pushed on the stack.
      // (we will look at the depth to decide whether it is in the instnace.
      String property 		  = attrs.getValue(PROPERTY);
      m_propertyStack.push(property);
      m_lastElement 			  = PROPERTY_VALUE;
      m_inProperty 			  = true;
    }
    else if(qName.equalsIgnoreCase(LIST)){
      // list.
      String packageName  = attrs.getValue(PACKAGE_NAME);
      String typeName     = attrs.getValue(TYPE_NAME);
      // Unlike INSTANCES, a missing MODEL_TYPE is not defaulted here, so it becomes part of the
      // type key as null.
      String modelType 	= attrs.getValue(MODEL_TYPE);

      // A new instance type.
      createInstanceType(packageName,typeName,modelType, this.m_strMetadataVersion);

      m_lastElement = LIST;
      m_listStack.push(LIST);
      m_inList = true;
      m_posStack.push(new Integer(0));
    }
    else if(qName.equalsIgnoreCase(ITEM)){
      //list item.
      Instances currentType = (Instances)m_instancesStack.peek();
      // Only items of a BASIC list become instances. Items of other lists are expected to wrap
      // INSTANCE elements, which create their own.
      if(CMDB_BASIC_TYPE.equalsIgnoreCase(currentType.getModelType())){
        // +----------------------------------------+
        // | Hack                                   |
        // | The ITEM tags are not names for package|
        // | type & are mapped to 'value' plus they |
        // | have TYPE attributes for example,      |
        // | <ITEM TYPE="Long">47401</ITEM>         |
        // | This needs to be fixed to treat basic  |
        // | as listsi.e. no PROPRTYVALUE tags      |
        // | nested wthin them.                     |
        // +----------------------------------------+
        createInstance(currentType);

      }
      // Left as ITEM only while the item has no child elements; endElement uses this to decide
      // whether to record its text.
      m_lastElement = ITEM;
    }
    else if(qName.equalsIgnoreCase(DATA)){

        // Attributes that are absent leave the matching getter returning null.
        m_tgtName = attrs.getValue(TGT_NAME);
        m_tgtType = attrs.getValue(TGT_TYPE);
        m_collectionGroupName = attrs.getValue(COLLECTION_GROUP_NAME);
        m_hostName = attrs.getValue(HOST_NAME);
        m_installLocation = attrs.getValue(INSTALL_LOCATION);
        m_configLocation = attrs.getValue(CONFIG_LOCATION);
        m_orgId = attrs.getValue(ORD_ID);
        m_collectionTS = attrs.getValue(COLLECTION_TS);
        m_timezone = attrs.getValue(TZ);

    }
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException
  {
    if(qName.equalsIgnoreCase(INSTANCES)){
        // Parent of collected objects.
        // Pop off the parent type.
        m_instancesStack.pop();
        // Reset the position stack.
        m_posStack.pop();
    }
    else if(qName.equalsIgnoreCase(INSTANCE)){
    // nested instances will be treated correctly.
	    m_instanceStack.pop();
    }
    else if(qName.equalsIgnoreCase(PROPERTY_VALUE)){
      // Popped on every exit so the property stack stays balanced even when no value is recorded.
      String property = (String)m_propertyStack.pop();

      // Add the property-value to the current instance.
      Instance currentInstance = (Instance)m_instanceStack.peek();
      // Only a PROPERTYVALUE with no child elements records its text. One that wraps nested
      // INSTANCES adds nothing to the current instance. A repeated property name replaces the
      // earlier value.
      if(m_lastElement.equals(PROPERTY_VALUE)){
        //internal text node, use the string buffer
        currentInstance.addProperty(property,m_buffer.toString().trim());
      }
      // Stays set while an enclosing PROPERTYVALUE is still open.
      m_inProperty = !m_propertyStack.isEmpty();
    }
    else if(qName.equalsIgnoreCase(LIST)){
    // Pop off the list type.
      m_instancesStack.pop();
      // Matches only if LIST's last event was an ITEM start tag. Every ITEM end tag clears
      // m_lastElement first.
      if(m_lastElement.equals(ITEM)){
        m_instanceStack.pop(); // pop the fake item instance.
      }
      // List mode stays on while an enclosing LIST is still open.
      m_listStack.pop();
      m_inList = !m_listStack.isEmpty();
      m_posStack.pop(); // reset the list position counter
    }
    else if(qName.equalsIgnoreCase(ITEM)){
      // hack for the ITEM TAGS (discussed above) for lists of attributes/simple types.
      if(m_lastElement.equals(ITEM)){
        // add the value/item to the current instance.
        Instance currentInstance = (Instance)m_instanceStack.pop();
        // Pops the instance pushed when this BASIC item started and stores its text under the
        // fixed name "value".
        currentInstance.addProperty(CMDB_LIST_PROPERTY,m_buffer.toString().trim());
      }
    }
    // Any end tag means the enclosing element now has child content.
    m_lastElement = "";
  }

  public void characters(char ch[], int start, int length) throws SAXException
  {
    // The strategy is to concat the chars
    // into the buffer; the meanings will be
    // derived in the end element.
    String tmp = new String(ch,start,length);
    // Chunks are appended as they come; a leaf value is trimmed as a whole when it is recorded.
    m_buffer.append(tmp);
  }

  /**
   * Initializes the instance, sets GUID, parent GUID, sets parent property
   * if inProperty=true or inList=true.
   * @param instance
   * @throws SAXException
   */
  private void initInstance(Instance instance) throws SAXException
  {
    Instance parentInstance = null;
    // The instance must already be on the stack; the entry directly below it is its containing
    // instance.
    int index = m_instanceStack.indexOf(instance);
    if(index == -1){
      throw new SAXException("Instance not found on stack");
    }
    else {
      try{
        instance.setGuid(GUID.generateGuid());
      }
      catch(java.net.UnknownHostException e){
        throw new SAXException("Error parsing Instance: " + e.getMessage());
      }
      // The outermost instance (index 0) gets no parent GUID, package or type name.
      if(index > 0){
        // parent has a parent for containmnet, otherwise has same parent
        // the instances object, but no parent IVID.
        parentInstance = (Instance) m_instanceStack.get(index-1);
        if(parentInstance == null){
          throw new SAXException("Parent Instance not found on stack");
        }
        else{
          instance.setParentGuid(parentInstance.getGuid());
          instance.setParentPackageName(parentInstance.getPackageName());
          instance.setParentTypeName(parentInstance.getTypeName());
        }
      }
    }
    // If in List or in property set the parent property from the valule
    // on top of the stack
    if(m_inProperty || m_inList) {
      // Takes the name from the innermost open PROPERTYVALUE; peek throws if none is open.
      instance.setParentProperty((String)m_propertyStack.peek());
    }
    // if in a list, set the position.
    if(m_inList) {
      // Uses the current position and stores it plus one. For example, three BASIC items in one
      // LIST get positions 0, 1 and 2.
      int position = ( (Integer) m_posStack.pop()).intValue();
      instance.setListItem(position);
      m_posStack.push(new Integer(position + 1)); //increment the pos.
    }
  }

  /**
   * Create N new InstanceType of the name passed in. push onto the Stack. add to the hash Map.
   * @param packageName
   * @param typeName
   * @param modelType
   * @param strMetadataVersion 
   * @throws SAXException
   */
  private void createInstanceType(String packageName,
                                  String typeName,
                                  String modelType, String strMetadataVersion)
    throws SAXException
  {
    // Null parts concatenate as "null". Must build the same string as Instances.getKey() so that
    // later merges line up.
    String instanceTypeKey = new String(packageName+typeName+modelType);
    Instances newType = (Instances)m_instanceTypes.get(instanceTypeKey);
    if(newType == null){
      newType = new Instances(packageName,typeName,modelType, m_strMetadataVersion);
      m_instanceTypes.put(instanceTypeKey,newType); // save it for posterity.
      m_instanceTypesArray.add(newType);
    }
    // Pushed whether it is new or reused; the matching end tag pops it.
    m_instancesStack.push(newType);
  }

  /**
   * Create a new Instance, push onto the Stack, initialize the guid.  If the
   * Stack has more than 1 elements, set the parent property if it exists.
   * @param instanceType
   * @throws SAXException
   */
  private void createInstance(Instances instanceType) throws SAXException{
      Instance instance = new Instance(instanceType);
      m_instanceStack.push(instance);
      try {
        // On failure the instance is popped again so the stack stays in step with the open tags,
        // and it is never added to its type.
        initInstance(instance);
      }
      catch(SAXException e){
        // bad
        m_instanceStack.pop();
        throw e;
      }
    instanceType.addInstance(instance);
  }
}
