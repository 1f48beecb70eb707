package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.util.HashMap;
import java.util.Set;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgrMsgID;
import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.XMLOps;

/**
 * This class holds the state of the cmdb data i.e. properties & values &
 * generates upload xml for the row.
 */
public class Instance implements UploadTags
{
  private Instances m_instanceType            = null;
  private String m_guid                       = null;
  private String m_parentGuid 				        = null; // contained by parent (not in a list)
  private String m_parentProperty 			      = null; // contined by parent (in a list)
  private String m_parentPackageName 			    = null; // contained by parent. (package name)
  private String m_parentTypeName 			      = null; // contained by parent. (type name)
  private int    m_position					          = 0;    // position in the containment list (if in list)

  /**
   * Property name to text value. A later addProperty with the same name replaces the earlier
   * value.
   */
  private HashMap m_properties			    = new HashMap();
  private boolean m_isListItem 				    = false;
  private int		m_listIndex 				      = 0;

  private static final Logger s_log = Logger.getInstance(Instance.class);

  //---------------
  // Generating the XML for the cmdb/configfile.
  //---------------
  /**
   * Instance object created from parser, during processing parser,
   * it makes additional calls below, to just nail certain data.
   * <p/>
   * It is assumed that the the instance type is passed in.  Hence before the Instance is generated from
   * the parser, the config file object always has an Instance created in it.
   *
   * @param instanceType
   */
  public Instance(Instances instanceType){
      m_instanceType = instanceType;
  }

  public void setGuid(String guid){
    m_guid = guid;
  }

  public String getGuid(){
    return m_guid;
  }

  public void setParentGuid(String parent){
    m_parentGuid = parent;
  }

  public void setParentProperty(String parentProperty){
 	  m_parentProperty = parentProperty;
  }

  public void setParentPackageName(String parentPackageName){
 	  m_parentPackageName = parentPackageName;
  }

  public void setParentTypeName(String parentTypeName){
 	  m_parentTypeName = parentTypeName;
  }

 	/**
 	 * Marks the row for a cmdbPosition element. Only the parser's list handling calls this.
 	 */
 	public void setListItem(int listIndex){
	  m_isListItem 	= true;
	  m_listIndex 	= listIndex;
  }

  public String getPackageName(){
    return this.m_instanceType.getPackageName();
  }

  public String getTypeName(){
    return this.m_instanceType.getTypeName();
  }

  /**
   * Used by the parser.
   *
   * @param property
   * @param value
   */
  public void addProperty(String property, String value)
  {
    m_properties.put(property,value);
  }

  /**
   * Generate the XML for the row.
   * <pre>example:
   *   <ROW>
   *     <IVID>bddc_ecdc_a2fd_adBB</IVID>
   *     <cmdbParentIVID>bddc_ecdc_a2fd_adBB</cmdbParentIVID>
   *     <cmdbParentPropertyName>ecmdb_model_Cell</cmdbParentPropertyName>
   *     <cmdbPosition>2</cmdbPosition>
   *     <Total Cells>2</Total Cells>
   *   </ROW>
   * </pre>
   */
  public String generateUploadXml()
  {

    StringBuffer sb 		= new StringBuffer();
    String escapeCData 	= "FALSE";
    FieldPosition fp 	= new FieldPosition(1);
    // Begin row.
    sb.append("  <ROW>\n");
    // Add IVID
    ROW_FORMAT.format(new String[]{"IVID",m_guid},sb,fp);
    // Parent columns are written only for contained instances; the outermost instance of a
    // document has no parent GUID.
    if(m_parentGuid != null){
      ROW_FORMAT.format(new String[]{"cmdbParentIVID",m_parentGuid},sb,fp);
      ROW_FORMAT.format(new String[]{"cmdbParentPropertyName", m_parentProperty},sb,fp);
      ROW_FORMAT.format(new String[]{"cmdbParentPackageName", m_parentPackageName},sb,fp);
      ROW_FORMAT.format(new String[]{"cmdbParentTypeName", m_parentTypeName},sb,fp);
    }
    if(m_isListItem){
      ROW_FORMAT.format(new String[]{"cmdbPosition",Integer.toString(m_listIndex)},sb,fp);
    }

    // Columns follow HashMap iteration order, not the order in the source document.
    for(String currentProperty : (Set<String>) m_properties.keySet()){
      String value = (String)m_properties.get(currentProperty);
      // A null or empty value is written as a column with no value.
      if(value == null || value.length() == 0){
        ROW_NOVALUE_FORMAT.format(new String[]{currentProperty},sb,fp);
      }
      else{
        // Characters that cannot appear in CDATA are removed first, and a warning is logged for
        // each value affected.
        if (XMLOps.hasInvalidCDATA(value)) {
          value = XMLOps.filterInvalidCDATA(value);
          s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
        }
        // Values with markup characters are wrapped as CDATA; others are written as plain text.
        if (XMLOps.hasSpecialChars(value)) {
          ROW_CDATA_FORMAT.format(new String[]{currentProperty,value},sb,fp);
        } else {
          ROW_FORMAT.format(new String[]{currentProperty,value},sb,fp);
        }
      }
    }
    // end of ROW
    sb.append("  </ROW>\n");

    return sb.toString();
  }
}
