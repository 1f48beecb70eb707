package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;

public class Instances implements UploadTags
{
  private ArrayList m_instances = new ArrayList();
  private String m_cmdbPackageName = null;
  private String m_cmdbTypeName 	 = null;
  private String m_cmdbModelType	 = null;
  private String m_listPackageName	= null;
  private String m_listTypeName 		= null;
  private String m_metadataVer = null;

  public Instances(String packageName,
                   String typeName,
                   String modelType, String strMetadataVersion){
      m_cmdbPackageName = packageName;
      m_cmdbTypeName    = typeName;
      m_cmdbModelType   = modelType;
      m_metadataVer = strMetadataVersion;
  }

  public void addInstance(Instance newInstance)
  {
    // Null is ignored, so the list never holds null entries.
    if(newInstance==null){
      return;
    }
    m_instances.add(newInstance);
  }

  public void addInstances(ArrayList moreInstances)
  {
    if(moreInstances==null){
      return;
    }
    for(int i = 0; i < moreInstances.size(); i++){
       m_instances.add(moreInstances.get(i));
    }
  }

  public ArrayList getInstances()
  {
     return m_instances;
  }

  public String getPackageName()
  {
     return m_cmdbPackageName;
  }

  public String getTypeName()
  {
     return m_cmdbTypeName;
  }

  public String getModelType()
  {
     return m_cmdbModelType;
  }

  public String getKey()
  {
     // Same concatenation the parser uses for its type map. A null part becomes "null".
     return new StringBuffer(m_cmdbPackageName + m_cmdbTypeName + m_cmdbModelType).toString();
  }

  public String getInstanceTypeStart()
  {
    StringBuffer instanceXml      = new StringBuffer();
    String escapeCData            = "FALSE";
    FieldPosition fp = new FieldPosition(1);


    // The argument order must match the placeholders in CMDB_BEGIN_ROWSET_FORMAT.
    this.CMDB_BEGIN_ROWSET_FORMAT.format(
        new String[]{XMLUploadWriter.getProtocolVersion(),"CMDB",m_metadataVer,escapeCData, m_cmdbPackageName, m_cmdbTypeName, m_cmdbModelType},
        instanceXml,
        fp);

    return instanceXml.toString();
  }

  public String getInstanceTypeEnd()
  {
    return "</ROWSET>\n";
  }


  /**
   * Merge the instances of types that share the same key
   * (package + type + model type).
   * @param types list of lists of Instances objects
   * @return the merged Instances objects
   */
  public static ArrayList mergeInstanceTypes(ArrayList types)
  {
    ArrayList mergedTypes       = new ArrayList();
    HashMap   mergeTables       = new HashMap();

    // For each input array.
    for(int i = 0; i < types.size(); i++){
      // For each file
      ArrayList currentFile = (ArrayList)types.get(i);

      for(int j = 0; j < currentFile.size(); j++){
        // For each type in the file add it to the hash map by key & append anything
        // required.  For the output array, add the first one, for the subsequent ones
        // pick out the one in the hashMap & call add Instances(Instances)
        //
        // Key is package, type & model type.
        Instances currentType = (Instances) currentFile.get(j);
        String key = currentType.getKey();
        Instances existingInstances = (Instances)mergeTables.get(key);
        if(existingInstances == null){
          mergeTables.put(key, currentType);
          mergedTypes.add(currentType);
        }
        else{
          // Later instances are appended after the ones already held, so document order within a
          // key is kept.
          existingInstances.addInstances(currentType.getInstances());
        }
      }
    }
    return mergedTypes;
  }

}
