package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Uses the Metadata SDK to create Metric, TableDescriptor, ColumnDescriptor
 * and QueryDescription definition for the OCHECK metric needed by the Config Collector
 * for the diagnostic datacollection
 */
public class OCheckMetric
{
  /**
   * Every member is static, so all callers share one metadata version, one collection name and one
   * cached Metric; the setters below replace these values for every user.
   */
  static Logger s_log =
      Logger.getInstance(QueryDescriptor.class);

  /**
   * Positional definition of the output parameter from the ORACHECK  metric.
   */
  /** Position of the name of the diagnostic */
  public static final int POS_DIAGNAME = 0;

  /** Position of the data or error flag output */
  public static final int POS_TYPE = 1;

  /** Position of the key of the data values */
  public static final int POS_KEY = 2;

  /** Position of the value of the data values */
  public static final int POS_VALUE = 3;

  /** Position of the 'context' value of the data values */
  public static final int POS_CTXT1 = 4;

  /** Position of the 'context' value of the data values */
  public static final int POS_CTXT2 = 5;

  /** Position of the 'context' value of the data values */
  public static final int POS_CTXT3 = 6;

  /** Position of the 'context' value of the data values */
  public static final int POS_CTXT4 = 7;

  /** Position of the 'context' value of the data values */
  public static final int POS_CTXT5 = 8;

  /** Constant for data row */
  public static final float TYPE_DATA = 0.0f;
  /** Constant for error row */
  public static final float TYPE_ERROR = 2.0f;

  /** Missing column value */
  public static final float ROW_MISSING_VALUE = -1.0f;

  /** Metadata version element label */
  private static String s_metadataVersion = null;

  /** Config Collection name */
  private static String s_configCollectionName = null;

  /** OCheck Metric that is available as a static variable */
  private static Metric ocheckMetric = null;

  public OCheckMetric()
  {

  }

  /**
   * Displays the Metadata SDK module meta-data version
   * @return String value of the metadata version
   */
  public static String getMetadataVersion()
  {
    return OCheckMetric.s_metadataVersion;
  }

  /**
   * Sets the Metadata version
   * @param c_version String value version
   */
  public static void setMetadataVersion(String c_version)
  {
    OCheckMetric.s_metadataVersion = c_version;
  }

  /**
   * Gets the config collection name
   * @return String value of the config collection name
   */
  public static String getConfigCollectionName()
  {
    return OCheckMetric.s_configCollectionName;
  }

  /**
   * Sets the config collection name as defined in the metadata file
   * @param collectionName String value of the collection name
   */
  public static void setConfigCollectionName(String collectionName)
  {
    OCheckMetric.s_configCollectionName = collectionName;
  }

  /**
   * Obtain Metric for the datacollection
   * @return Metric Object associated with the Collection
   */
  public static Metric getOCheckMetric()
  {
    // The Metric is built on the first call and cached. Later calls return that same instance, so
    // any change a caller makes to it is seen by all callers.
    if(OCheckMetric.ocheckMetric != null)
    {
       return OCheckMetric.ocheckMetric;
    }

    //Instantiate TableDescriptor collection Object

    TableDescriptor tableDesc =
      new TableDescriptor("MGMT_DIAGNOSTIC_CHECK_ROWS");



    //Now Add all the ColumnDescriptors
    ColumnDescriptor colDesc =
      new ColumnDescriptor("DiagName", "DIAG_NAME",
                           "STRING", true);
    // Columns are added in the order of the POS_* constants: DiagName at POS_DIAGNAME (0) through
    // CtxtVal5 at POS_CTXT5 (8). Keep this order and those constants in step when adding, removing
    // or moving a column.
    tableDesc.addColumnDesc(colDesc);

    // Only DataType is a NUMBER column. All the others are STRING.
    colDesc =
        new ColumnDescriptor("DataType", "DATA_TYPE",
                             "NUMBER", true);
    tableDesc.addColumnDesc(colDesc);

    colDesc =
      new ColumnDescriptor("Key", "KEY",
                           "STRING", true);
    tableDesc.addColumnDesc(colDesc);

    colDesc =
      new ColumnDescriptor("Value", "VALUE",
                           "STRING", false);
    tableDesc.addColumnDesc(colDesc);

    colDesc =
        new ColumnDescriptor("CtxtVal1", "CONTEXT_VALUE1",
                             "STRING", false);
    tableDesc.addColumnDesc(colDesc);

    colDesc =
        new ColumnDescriptor("CtxtVal2", "CONTEXT_VALUE2",
                             "STRING", false);
      tableDesc.addColumnDesc(colDesc);

    colDesc =
        new ColumnDescriptor("CtxtVal3", "CONTEXT_VALUE3",
                             "STRING", false);
    tableDesc.addColumnDesc(colDesc);

    colDesc =
        new ColumnDescriptor("CtxtVal4", "CONTEXT_VALUE4",
                             "STRING", false);
    tableDesc.addColumnDesc(colDesc);

    colDesc =
        new ColumnDescriptor("CtxtVal5", "CONTEXT_VALUE5",
                             "STRING", false);
    tableDesc.addColumnDesc(colDesc);



    //Create properties
    Vector propVector = new Vector();

    try
    {
      // Both properties use the INSTANCE scope, which is in Property's scope table, and non-empty
      // names, so neither constructor check fails here.
      propVector.add(new Property("NAME", "INSTANCE",
                                  "NAME"));
      propVector.add(new Property("TYPE", "INSTANCE",
                                  "TYPE"));
    }
    catch(SAXException e)
    {
      // Names and scopes are fixed valid values; a failure leaves the properties incomplete
    }
    // If the catch above ran, propVector holds fewer than two properties and the query is built
    // with what was added.
    QueryDescriptor qDesc = new QueryDescriptor("OCHECK",
                                                propVector);

    // Stored before returning, so later calls take the early return above.
    OCheckMetric.ocheckMetric = new Metric("OCHECK", true, false,
                                            tableDesc, qDesc);
    return OCheckMetric.ocheckMetric;
  }
}
