package oracle.sysman.ccr.collector.collectionMgr;

import java.text.MessageFormat;

/**
 * This interface declares tag names for various tags used in various upload functions.
 */
public interface UploadTags
{
    /**
     * Attribute names only. PROXY_OPTIONAL_ATTRIBUTES below writes the first three with its own
     * literal names.
     */
    public static final String UPLOAD_ATTR_IS_PROXY         = "PROXY";        // value true if data is uploaded thru a proxy CCR
    public static final String UPLOAD_ATTR_PROXY_HOST       = "PHOST";        // PHOST=<proxy>
    public static final String UPLOAD_ATTR_PROXY_HOME       = "PHOME";        // PHOME=<proxy ccr home>
    public static final String UPLOAD_ATTR_PROXY_CFGHOME    = "PCFGHOME";     // PCFGHOME=<proxy config home>

    /**
     * MessageFormat instances are not synchronized, so these shared ones need outside locking
     * across threads. {2} fills both MERGE_TIMESTAMP and COLLECTION_TIMESTAMP. {8} follows the
     * last quote with no space. Arguments go in verbatim, so escaping is the caller's job, and a
     * Number gets locale grouping: 1234567 becomes "1,234,567".
     */
    public static final MessageFormat AGENT_UPLOAD_FORMAT   = // <UPLOAD> tag for Agent uploads
            new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" MERGE_TIMESTAMP="
                    + "\"{2}\" CONFIG=\"TRUE\" TARGET_GUID=\"{3}\" COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" "
                    + "PRELOAD_PROC=\"ECM_LL.LL_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.LL_POSTLOAD_CALLBACK\" "
                    + "COLLECTOR_DIFF=\"{5}\" ON_TARGET=\"{6}\" OCM_CROSS_HOST=\"{7}\"{8}>\n");

    /**
     * VERSION takes {5}, which shifts COLLECTOR_DIFF and ON_TARGET to {6} and {7}. Here {8} is
     * already preceded by a space, and there is no CONFIG attribute.
     */
    public static final MessageFormat OCHECK_UPLOAD_FORMAT   = // <UPLOAD> tag for ocheck uploads
        new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" MERGE_TIMESTAMP="
                            + "\"{2}\" TARGET_GUID=\"{3}\" COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" "
                            + "VERSION=\"{5}\" PRELOAD_PROC=\"ECM_LL.OCHECK_PRELOAD_CALLBACK\" "
                            + "POSTLOAD_PROC=\"ECM_LL.OCHECK_POSTLOAD_CALLBACK\" "
                            + "COLLECTOR_DIFF=\"{6}\" ON_TARGET=\"{7}\" {8}>\n");

    /**
     * Each of these fragments begins with a space so several can be concatenated into the {8} slot
     * of an upload header.
     */
    public static final MessageFormat IS_GC_FORMAT =              // is this a GC target?
            new MessageFormat(" IS_GC=\"{0}\"");
    public static final MessageFormat OLD_TARGET_GUID =           // if the target was a duplicate discovery, indicate the old guid
            new MessageFormat(" OLD_TARGET_GUID=\"{0}\"");
    public static final MessageFormat MOS_METAL_LEVEL =           // the metal level attribute
            new MessageFormat(" METAL_LEVEL=\"{0}\"");
    /**
     * Pairs are separated by ':' and each name from its value by ','. A {0} or {1} containing
     * those characters changes how the value splits.
     */
    public static final MessageFormat TARGET_PROPS =              // for discovered targets, include lifecycle status and target name
            new MessageFormat(" TARGET_PROPS=\"orcl_ccr_lifecycle_status,{0}:orcl_ccr_display_name,{1}\"");
    public static final String MULTIPLEXED_TRUE_ATTR = " MULTIPLEXED=\"TRUE\"";
    public static final MessageFormat PROXY_OPTIONAL_ATTRIBUTES =  // proxy options
            new MessageFormat(" PROXY=\"{0}\" PHOST=\"{1}\" PHOME=\"{2}\"");

    /**
     * {2}{3}{4} are joined with no separator, so each fragment supplies its own indentation and
     * trailing newline.
     */
    public static final MessageFormat LIVELINK_MAPPING_FORMAT = // Create the ROWSET header
        new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" SINGLE_ROW=\"TRUE\" TABLE=\"{1}\">\n  <ROW>\n{2}{3}{4}  </ROW>\n</ROWSET>\n");
        
    /**
     * {0} fills both TARGET_GUID and TARGET_NAME. {7} lands directly after TIMEZONE_REGION, before
     * the final newline.
     */
    public static final MessageFormat LIVELINK_TARGET_ROW_FORMAT = // livelink target tags
        new MessageFormat("      <TARGET_GUID>{0}</TARGET_GUID>\n"+
                          "      <TARGET_NAME>{0}</TARGET_NAME>\n"+
                          "      <ORG_ID>{1}</ORG_ID>\n"+
                          "      <HOST_NAME>{2}</HOST_NAME>\n"+
                          "      <AGENT_TARGET_NAME>{3}</AGENT_TARGET_NAME>\n"+
                          "      <TARGET_TYPE>{4}</TARGET_TYPE>\n"+
                          "      <ORACLE_HOME>{5}</ORACLE_HOME>\n"+
                          "      <TIMEZONE_REGION>{6}</TIMEZONE_REGION>{7}\n");
    public static final MessageFormat LIVELINK_ORACLE_CFGHOME_FORMAT = // livelink oracle config home tag
            new MessageFormat("      <ORACLE_CONFIG_HOME>{0}</ORACLE_CONFIG_HOME>\n");
    public static final MessageFormat LIVELINK_FULL_PATH_FORMAT = // livelink full path tag
            new MessageFormat("      <FULL_PATH>{0}</FULL_PATH>\n");
    public static final MessageFormat LIVELINK_UNIQUE_ID_FORMAT = // livelink unique ID tag
            new MessageFormat("      <UNIQUE_ID>{0}</UNIQUE_ID>\n");
    /**
     * This is a plain string, not a MessageFormat, and it carries no protocol version attribute.
     */
    public static final String LIVELINK_SNAPSHOT_ANNOTATION_ROWSET_HDR =
        "<ROWSET TABLE=\"MGMT_ECM_SNAPSHOT_ANNOTATION\">\n";
    public static final MessageFormat OCHECK_BEGIN_ROWSET_FORMAT = // opening <ROWSET> tag with attributes for ocheck
    new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\">\n");
    /**
     * Same as OCHECK_BEGIN_ROWSET_FORMAT plus CONFIG="TRUE".
     */
    public static final MessageFormat BEGIN_ROWSET_FORMAT = // opening <ROWSET> tag with attributes
    new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" CONFIG=\"TRUE\">\n");
    public static final MessageFormat CMDB_BEGIN_ROWSET_FORMAT = // opening <ROWSET> tag with attributes
    new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" PACKAGE_NAME=\"{4}\" TYPE_NAME=\"{5}\" MODEL_TYPE=\"{6}\" CONFIG=\"TRUE\">\n");
    public static final MessageFormat LONG_TEXT_ROWSET_HDR = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"MGMT_LONG_TEXT\">\n"); // rowset header for long text
    public static final String     BEGIN_ROW               = "  <ROW>\n";                                            // the beginning of the ROW contents
    /**
     * {0} names both the opening and the closing tag.
     */
    public static final MessageFormat ROW_FORMAT           = new MessageFormat("    <{0}>{1}</{0}>\n");                 // construct for row
    /**
     * A value containing "]]>" would end the CDATA section early.
     */
    public static final MessageFormat ROW_CDATA_FORMAT     = new MessageFormat("    <{0}><![CDATA[{1}]]></{0}>\n");     // rows wrapped in CDATA block
    public static final MessageFormat ROW_NOVALUE_FORMAT   = new MessageFormat("    <{0}/>\n");                        // row which has no value
    public static final String     END_ROW                 = "  </ROW>\n";                                           // the end of the ROW contents
    public static final String     END_ROWSET              = "</ROWSET>\n";                                         // closing rowset tag
    public static final String     END_UPLOAD              = "</UPLOAD>\n";                                         // closing upload tag

    public static final String     CMDB_IVID_PROPERTY              = "IVID";
    public static final String     CMDB_PARENTIVID_PROPERTY        = "cmdbParentIVID";
    public static final String     CMDB_PARENT_PROPERTY        = "cmdbParentPropertyName";
    public static final String     CMDB_PARENT_PACKAGE_NAME        = "cmdbParentPackageName";
    public static final String     CMDB_PARENT_TYPE_NAME        = "cmdbParentTypeName";
    public static final String     CMDB_POSITION_PROPERTY        = "cmdbPosition";
    public static final String     CMDB_TABLE_NAME                 = "CMDB";

    public static final String     OCHECK_COLLECTIONTS = "COLLECTION_TIME";
    public static final String     OCHECK_TARGETGUID   = "TARGET_GUID";
}
