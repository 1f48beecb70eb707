package oracle.sysman.ccr.gcharvester.ti.fusionapps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.ti.common.TargetCacheManager;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * This provides several utility methods to fetch different target metadata like absolute target name,
 * shared home, host for the particular target type.
 */

public class FAUtil
{    
  /**
   * Logging category
   */
  private static final Category s_log = Category.getInstance(FAUtil.class.getName());

   /** a single query to get pf members oh and hosts
    * */
  private static final String FA_PF_MEMBERS_OH_HOST_QUERY =
    "WITH pf_table AS   " +
    "(SELECT aggregate_target_name AS target_name,     " +
    "aggregate_target_type       AS target_type,     " +
    "aggregate_target_guid       AS target_guid   " +
    "FROM mgmt$target_flat_members   " +
    "WHERE member_target_name = ?   " +
    "AND member_target_type   = ?   " +
    "AND aggregate_target_type LIKE 'fusion_apps_pf%'   " +
    "),   " +
    "members_table AS   " +
    "(SELECT member_target_name AS target_name,     " +
    "member_target_type       AS target_type,     " +
    "member_target_guid       AS target_guid   " +
    "FROM mgmt$target_flat_members   " +
    "WHERE aggregate_target_guid IN     " +
    "(SELECT target_guid FROM pf_table     " +
    ")   " +
    "AND member_target_type LIKE 'fusion_apps%'   " +
    "UNION ALL   " +
    "SELECT target_name, target_type, target_guid FROM pf_table   " +
    "),   " +
    "oh_table AS   " +
    "(SELECT m.target_name,     " +
    "m.target_type,     " +
    "m.target_guid,     " +
    "p.property_value AS appl_top   " +
    "FROM members_table m,     " +
    "mgmt$target_properties p   " +
    "WHERE m.target_guid = p.target_guid   " +
    "AND p.property_name = 'applTop'   " +
    ") " +
    "SELECT oh.target_name,   " +
    "oh.target_type, oh.appl_top,   " +
    "assocTgt.host_name " +
    "FROM oh_table oh,   " +
    "mgmt_targets assocTgt,   " +
    "mgmt_target_assocs tgtAssocs,   " +
    "mgmt_target_properties tgtProps " +
    "WHERE tgtAssocs.source_target_guid = oh.target_guid " +
    "AND tgtAssocs.assoc_target_guid    = assocTgt.target_guid " +
    "AND tgtProps.target_guid           = assocTgt.target_guid " +
    "AND tgtProps.property_name         = 'isAdminServer' " +
    "AND tgtProps.property_value        = 'YES'";

  /** a single query to get oh and hosts for a product family and its members
   * */
  private static final String FA_PF_OH_HOST_QUERY =
    "WITH members_table AS   " +
        "(SELECT member_target_name AS target_name,     " +
        "member_target_type       AS target_type,     " +
        "member_target_guid       AS target_guid   " +
        "FROM mgmt$target_flat_members   " +
        "WHERE aggregate_target_name = ? and aggregate_target_type = ?   " +
        "AND member_target_type LIKE 'fusion_apps%'   " +
        "UNION ALL   " +
        "SELECT target_name, target_type, target_guid FROM mgmt_targets where target_name = ? and target_type = ?   " +
        "),   " +
        "oh_table AS   " +
        "(SELECT m.target_name,     " +
        "m.target_type,     " +
        "m.target_guid,     " +
        "p.property_value AS appl_top   " +
        "FROM members_table m,     " +
        "mgmt$target_properties p   " +
        "WHERE m.target_guid = p.target_guid   " +
        "AND p.property_name = 'applTop'   " +
        ") " +
        "SELECT oh.target_name,   " +
        "oh.target_type, oh.appl_top,   " +
        "assocTgt.host_name " +
        "FROM oh_table oh,   " +
        "mgmt_targets assocTgt,   " +
        "mgmt_target_assocs tgtAssocs,   " +
        "mgmt_target_properties tgtProps " +
        "WHERE tgtAssocs.source_target_guid = oh.target_guid " +
        "AND tgtAssocs.assoc_target_guid    = assocTgt.target_guid " +
        "AND tgtProps.target_guid           = assocTgt.target_guid " +
        "AND tgtProps.property_name         = 'isAdminServer' " +
        "AND tgtProps.property_value        = 'YES'";
  
  //--------------------------------------------------------------------------------------------------------
  /**
   *Constants used by both product and product family.
   */
  
  /**
   * Fusion apps Instance Target Type
   */
  public static final String FUSION_APPS_INSTANCE = "fusion_apps_instance";
  
  /**
   * Fusion apps Cluster Application Target Type
   */
  public static final String FUSION_APPS_CLUSTER_APP = "fusion_apps_cluster_app";
  
  /**
   * Fusion apps J2EE Application Target Type
   */
  public static final String FUSION_APPS_J2EE_APP = "fusion_apps_j2ee_app";
  
  
  /**
   * Product family constants
   */
  public static final String PREFIX_FUSION_APPS_PF = "fusion_apps_pf";
  
  /**
   * Fusion apps ATF Product Family Target Type
   */
  public static final String FUSION_APPS_PF_ATF = "fusion_apps_pf_atf";
  
  /**
   * Fusion apps Common Product Family Target Type
   */
  public static final String FUSION_APPS_PF_COMMON = "fusion_apps_pf_common";
  
  /**
   * Fusion apps CRM Product Family Target Type
   */
  public static final String FUSION_APPS_PF_CRM              = "fusion_apps_pf_crm";
  
  /**
   * Fusion apps Financials Product Family Target Type
   */
  public static final String FUSION_APPS_PF_FINANCIALS       = "fusion_apps_pf_financials";
  
  /**
   * Fusion apps FSCM Product Family Target Type
   */
  public static final String FUSION_APPS_PF_FSCM             = "fusion_apps_pf_fscm";
  
  /**
   * Fusion apps GRC Product Family Target Type
   */
  public static final String FUSION_APPS_PF_GRC              = "fusion_apps_pf_grc";
  
  /**
   * Fusion apps HCM Product Family Target Type
   */  
  public static final String FUSION_APPS_PF_HCM              = "fusion_apps_pf_hcm";
  
  /**
   * Fusion apps IC Product Family Target Type
   */
  public static final String FUSION_APPS_PF_IC               = "fusion_apps_pf_ic";
  
  /**
   * Fusion apps Procurement Product Family Target Type
   */
  public static final String FUSION_APPS_PF_PROCUREMENT      = "fusion_apps_pf_procurement";
  
  /**
   * Fusion apps Projects Product Family Target Type
   */
  public static final String FUSION_APPS_PF_PROJECTS         = "fusion_apps_pf_projects";
  
  /**
   * Fusion apps SCM Product Family Target Type
   */
  public static final String FUSION_APPS_PF_SCM              = "fusion_apps_pf_scm";
  
  /**
   * Fusion apps Setup Product Family Target Type
   */
  public static final String FUSION_APPS_PF_SETUP            = "fusion_apps_pf_setup";
  
  
  
  /**
   * Product constants
   */
  public static final String PREFIX_FUSION_APPS_PRODUCT   = "fusion_apps_product";

  /**
   * Fusion apps ATF Product Family  ATK Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_ATF_ATK   = "fusion_apps_product_atf_atk";
  
  /**
   * Fusion apps Common Product Family  FND Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Common_FND   = "fusion_apps_product_common_fnd";
  
  /**
   * Fusion apps CRM Product Family  EMK Product Target Type
   */  
  public static final String FUSION_APPS_PRODUCT_CRM_EMK   = "fusion_apps_product_crm_emk";
  
  /**
   * Fusion apps CRM Product Family  EWM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_EWM   = "fusion_apps_product_crm_ewm";
  
  /**
   * Fusion apps CRM Product Family  HZ Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_HZ   = "fusion_apps_product_crm_hz";
  
  /**
   * Fusion apps CRM Product Family  MKL Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MKL   = "fusion_apps_product_crm_mkl";
  
  /**
   * Fusion apps CRM Product Family  MKS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MKS   = "fusion_apps_product_crm_mks";
  
  /**
   * Fusion apps CRM Product Family  MKT Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MKT   = "fusion_apps_product_crm_mkt";
  
  /**
   * Fusion apps CRM Product Family  MOO Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MOO   = "fusion_apps_product_crm_moo";
  
  /**
   * Fusion apps CRM Product Family  MOP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MOP   = "fusion_apps_product_crm_mop";
  
  /**
   * Fusion apps CRM Product Family  MOT Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MOT   = "fusion_apps_product_crm_mot";
  
  /**
   * Fusion apps CRM Product Family  MOW Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_MOW   = "fusion_apps_product_crm_mow";
  
  /**
   * Fusion apps CRM Product Family  OKC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_OKC   = "fusion_apps_product_crm_okc";
  
  /**
   * Fusion apps CRM Product Family  QSC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_QSC   = "fusion_apps_product_crm_qsc";

  /**
   * Fusion apps CRM Product Family  ZBS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZBS   = "fusion_apps_product_crm_zbs";
  
  /**
   * Fusion apps CRM Product Family  ZCA Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCA   = "fusion_apps_product_crm_zca";
  
  /**
   * Fusion apps CRM Product Family  ZCC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCC   = "fusion_apps_product_crm_zcc";
  
  /**
   * Fusion apps CRM Product Family  ZCH Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCH   = "fusion_apps_product_crm_zch";
  
  /**
   * Fusion apps CRM Product Family  ZCM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCM   = "fusion_apps_product_crm_zcm";
  
  /**
   * Fusion apps CRM Product Family  ZCP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCP   = "fusion_apps_product_crm_zcp";
  
  /**
   * Fusion apps CRM Product Family  ZCQ Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCQ   = "fusion_apps_product_crm_zcq";
  
  /**
   * Fusion apps CRM Product Family  ZCX Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZCX   = "fusion_apps_product_crm_zcx";
  
  /**
   * Fusion apps CRM Product Family  ZMC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZMC   = "fusion_apps_product_crm_zmc";
  
  /**
   * Fusion apps CRM Product Family  ZMM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZMM   = "fusion_apps_product_crm_zmm";
  
  /**
   * Fusion apps CRM Product Family  ZMS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZMS   = "fusion_apps_product_crm_zms";
  
  /**
   * Fusion apps CRM Product Family  ZOC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZOC   = "fusion_apps_product_crm_zoc";
  
  /**
   * Fusion apps CRM Product Family  ZOE Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZOE   = "fusion_apps_product_crm_zoe";
  
  /**
   * Fusion apps CRM Product Family  ZSF Product Target Type 
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZSF   = "fusion_apps_product_crm_zsf";
  
  /**
   * Fusion apps CRM Product Family  ZSP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_CRM_ZSP   = "fusion_apps_product_crm_zsp";
  
  /**
   * Fusion apps Financials Product Family  AP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_AP   = "fusion_apps_product_financials_ap";
  
  /**
   * Fusion apps Financials Product Family  AR Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_AR   = "fusion_apps_product_financials_ar";
  
  /**
   * Fusion apps Financials Product Family  CE Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_CE   = "fusion_apps_product_financials_ce";
  
  /** 
   * Fusion apps Financials Product Family  EXM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_EXM   = "fusion_apps_product_financials_exm";
  
  /**
   * Fusion apps Financials Product Family  FA Product Target Type 
   */
  public static final String FUSION_APPS_PRODUCT_Financials_FA   = "fusion_apps_product_financials_fa";
  
  /**
   * Fusion apps Financials Product Family  FUN Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_FUN  = "fusion_apps_product_financials_fun";
  
  /**
   * Fusion apps Financials Product Family  GL Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_GL  = "fusion_apps_product_financials_gl";
  
  /**
   * Fusion apps Financials Product Family  IBY Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_IBY  = "fusion_apps_product_financials_iby";
  
  /**
   * Fusion apps Financials Product Family  IEX Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_IEX  = "fusion_apps_product_financials_iex";
  
  /**
   * Fusion apps Financials Product Family  JE Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_JE  = "fusion_apps_product_financials_je";
 
  /**
   * Fusion apps Financials Product Family  XCC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_XCC  = "fusion_apps_product_financials_xcc";
  
  /**
   * Fusion apps Financials Product Family  XLA Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_XLA  = "fusion_apps_product_financials_xla";
  
  /**
   * Fusion apps Financials Product Family  XLE Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_XLE  = "fusion_apps_product_financials_xle";
  
  /**
   * Fusion apps Financials Product Family  XLH Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_XLH  = "fusion_apps_product_financials_xlh";
 
  /**
   * Fusion apps Financials Product Family  ZX Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Financials_ZX  = "fusion_apps_product_financials_zx";

  /**
   * Fusion apps FSCM Product Family  ACH Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_FSCM_ACH  = "fusion_apps_product_fscm_ach";

  /**
   * Fusion apps FSCM Product Family  ACJ Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_FSCM_ACJ  = "fusion_apps_product_fscm_acj";

  /**
   * Fusion apps FSCM Product Family  ACL Product Target Type
  */
  public static final String FUSION_APPS_PRODUCT_FSCM_ACL  = "fusion_apps_product_fscm_acl";

  /**
   * Fusion apps GRC Product Family  GRC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_GRC_GRC  = "fusion_apps_product_grc_grc";
  
  /**
   * Fusion apps HCM Product Family  BEN Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_BEN  = "fusion_apps_product_hcm_ben";
  
  /**
   * Fusion apps HCM Product Family  CMP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_CMP  = "fusion_apps_product_hcm_cmp";
  
  /**
   * Fusion apps HCM Product Family  CMS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_CMS  = "fusion_apps_product_hcm_cms";
  
  /**
   * Fusion apps HCM Product Family  FF Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_FF  = "fusion_apps_product_hcm_ff";
  
  /**
   * Fusion apps HCM Product Family  HRA Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRA  = "fusion_apps_product_hcm_hra";
  
  /**
   * Fusion apps HCM Product Family  HRC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRC  = "fusion_apps_product_hcm_hrc";
  
  /**
   * Fusion apps HCM Product Family  HRG Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRG  = "fusion_apps_product_hcm_hrg";
  
  /**
   * Fusion apps HCM Product Family  HRS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRS  = "fusion_apps_product_hcm_hrs";
  
  /**
   * Fusion apps HCM Product Family  HRT Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRT  = "fusion_apps_product_hcm_hrt";
  
  /**
   * Fusion apps HCM Product Family  HRW Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRW  = "fusion_apps_product_hcm_hrw";
  
  /**
   * Fusion apps HCM Product Family  HRX Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_HRX  = "fusion_apps_product_hcm_hrx";
 
  /**
   * Fusion apps HCM Product Family  PAY Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_PAY  = "fusion_apps_product_hcm_pay";
  
  /**
   * Fusion apps HCM Product Family  PER Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_PER  = "fusion_apps_product_hcm_per";
  
  /**
   * Fusion apps HCM Product Family  PYT Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_PYT  = "fusion_apps_product_hcm_pyt";
 
  /**
   * Fusion apps HCM Product Family  WLM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_HCM_WLM  = "fusion_apps_product_hcm_wlm";

  /**
   * Fusion apps IC Product Family  CN Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_IC_CN      = "fusion_apps_product_ic_cn";
  
  /**
   * Fusion apps Procurement Product Family  PO Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Procurement_PO  = "fusion_apps_product_procurement_po";

  /**
   * Fusion apps Procurement Product Family  PON Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Procurement_PON  = "fusion_apps_product_procurement_pon";
  
  /**
   * Fusion apps Procurement Product Family  POR Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Procurement_POR  = "fusion_apps_product_procurement_por";

  /**
   * Fusion apps Procurement Product Family  POS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Procurement_POS  = "fusion_apps_product_procurement_pos";
 
  /**
   * Fusion apps Procurement Product Family  POZ Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Procurement_POZ  = "fusion_apps_product_procurement_poz";
 
  /**
   * Fusion apps Projects Product Family  PJB Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Projects_PJB  = "fusion_apps_product_projects_pjb";

  /**
   * Fusion apps Projects Product Family  PJC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Projects_PJC  = "fusion_apps_product_projects_pjc";

  /**
   * Fusion apps Projects Product Family  PJF Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Projects_PJF  = "fusion_apps_product_projects_pjf";

  /**
   * Fusion apps Projects Product Family  PJO Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Projects_PJO  = "fusion_apps_product_projects_pjo";

  /**
   * Fusion apps Projects Product Family  PJS Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_Projects_PJS  = "fusion_apps_product_projects_pjs";
  
  /**
   * Fusion apps SCM Product Family  CMR Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_CMR  = "fusion_apps_product_scm_cmr";
  
  /**
   * Fusion apps SCM Product Family  CSE Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_CSE  = "fusion_apps_product_scm_cse";
  
  /**
   * Fusion apps SCM Product Family  CSI Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_CSI  = "fusion_apps_product_scm_csi";
  
  /**
   * Fusion apps SCM Product Family  CST Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_CST  = "fusion_apps_product_scm_cst";
  
  /**
   * Fusion apps SCM Product Family  DOO Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_DOO  = "fusion_apps_product_scm_doo";
  
  /**
   * Fusion apps SCM Product Family  EGI Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_EGI  = "fusion_apps_product_scm_egi";
  
  /**
   * Fusion apps SCM Product Family  EGO Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_EGO  = "fusion_apps_product_scm_ego";
  
  /**
   * Fusion apps SCM Product Family  EGP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_EGP  = "fusion_apps_product_scm_egp";
  
  /**
   * Fusion apps SCM Product Family  GBL Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_GBL  = "fusion_apps_product_scm_gbl";
 
  /**
   * Fusion apps SCM Product Family  INV Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_INV  = "fusion_apps_product_scm_inv";

  /**
   * Fusion apps SCM Product Family  JMF Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_JMF  = "fusion_apps_product_scm_jmf";

  /**
   * Fusion apps SCM Product Family  MSC Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_MSC  = "fusion_apps_product_scm_msc";
 
  /**
   * Fusion apps SCM Product Family  MSP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_MSP  = "fusion_apps_product_scm_msp";

  /**
   * Fusion apps SCM Product Family  QP Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_QP  = "fusion_apps_product_scm_qp";

  /**
   * Fusion apps SCM Product Family  RCV Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SCM_RCV  = "fusion_apps_product_scm_rcv";

  /**
   * Fusion apps SCM Product Family  WSH Product Target Type 
   */
  public static final String FUSION_APPS_PRODUCT_SCM_WSH  = "fusion_apps_product_scm_wsh";

  /**
   * Fusion apps Setup Product Family  ASK Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SETUP_ASK  = "fusion_apps_product_setup_ask";

  /**
   * Fusion apps Setup Product Family  ASM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SETUP_ASM  = "fusion_apps_product_setup_asm";

  /**
   * Fusion apps Setup Product Family  ATM Product Target Type
   */
  public static final String FUSION_APPS_PRODUCT_SETUP_ATM  = "fusion_apps_product_setup_atm";
  
  
  /**
   * Prefix that replaces the domain part of a target name
   */
  
  public static final String FARM_PREFIX = "Farm";
  
  /**
   * The snap type to be used to create snapshot for the Fusion Apps Instance Targets
   */
  public static final String FA_INSTANCE_CONFIG_SNAP_TYPE = "fusion_apps_instance_config";
  
  /**
   * The snap type to be used to create snapshot for the Fusion Apps Product Family Targets
   */
  public static final String FA_PF_CONFIG_SNAP_TYPE = "fusion_apps_pf_config";
  
  /**
   * The snap type to be used to create snapshot for the Fusion Apps Product Targets
   */
  public static final String FA_PRODUCT_CONFIG_SNAP_TYPE = "fusion_apps_product_config";
  
  /**
   * The snap type to be used to create snapshot for the Fusion Apps Cluster App Targets
   */
  public static final String FA_CLUSTER_APP_CONFIG_SNAP_TYPE = "fusion_apps_cluster_app_config";

  /**
  * The snap type to be used to create snapshot for the Fusion Apps J2ee App Targets
  */
 public static final String FA_J2EE_APP_CONFIG_SNAP_TYPE = "fusion_apps_j2ee_app_config";
 
  /**
   * The generic snap type to be used to create snapshot for all j2ee apps.
   */
  public static final String J2EE_APP_CONFIG_SNAP_TYPE = "j2ee_application_config";
  
  /**
   * The various keys used in FAUtil
   */
  
  public static final String FA_HOST_KEY = "FA_HOST_KEY";
  
  /**
   * populateCache writes under these two keys and the getters read from them in
   * TargetCacheManager, so both sides must use the same constants.
   */
  public static final String FA_HOME_KEY = "FA_HOME_KEY";
 
  
    /**
    * Get Admin server host for a target.
    * The method does the following:
    *   If the cache has the value for the FA_HOST_KEY, then return it.
    *   Else populate the cache from the repository and look again.
    * @param fusionApplInstanceName - the name of the target.
    * @param fusionApplInstanceType - the type of the target.
    * @param fadomainHostFromProps - the value to be returned in case no value is cached.
    * @param emRep - the emrep connection.
    */
  public static String getAdminserverHost(String fusionApplInstanceName, String fusionApplInstanceType, String fadomainHostFromProps, Connection emRep) throws HarvesterException
  {
    // The caller-supplied fallback, returned unchanged when neither the cache nor the repository
    // yields a host.
    String adminserverHosturl = fadomainHostFromProps;
    //1. first search in the cache
    String value = TargetCacheManager.getValueFromCache(fusionApplInstanceName, fusionApplInstanceType, FA_HOST_KEY);
    // A cached host wins over fadomainHostFromProps. The fallback is returned only when the cache
    // still has no host after populateCache has run.
    if(value != null)
    {
      adminserverHosturl = value;
    }
    else{
       //2. if not in cache, populate the cache and see if it is found.
      populateCache(fusionApplInstanceName, fusionApplInstanceType, emRep);
    }
    //3. So check now again for the value in cache
    value = TargetCacheManager.getValueFromCache(fusionApplInstanceName, fusionApplInstanceType, FA_HOST_KEY);
    // populateCache may have just stored the host, so the cache is read again. When the first read
    // already hit, this read looks up the same key.
    if(value != null)
    {
      adminserverHosturl = value;
    }
    return adminserverHosturl;
  }

  
  /**
   * Returns the admin server host for a fusion apps instance.
   * @param name
   * @param instanceHostFromProps - returned when no host is found
   * @param emRep
   * @return the host name
   */
  public static String getFusionInstanceHost(String name, String instanceHostFromProps, Connection emRep) throws HarvesterException
  {
    // The caller-supplied fallback, returned when the query finds no admin server host.
    String instanceHostUrl = instanceHostFromProps;
    
    // Starts from the instance's associations to "fusion_apps_pf_" targets that carry an applTop
    // property. It returns the host of a target associated with such a family and flagged
    // isAdminServer=YES. "rownum < 2" keeps at most one row, so with several families or admin
    // servers the host is whichever row the database yields first.
    String sql = "with assocstable as" +
    		" (select a.source_target_name as target_name,  'contains' as association_type, a.assoc_target_name as assoc_target_name," +
      " a.assoc_target_type as assoc_target_type,  a.source_target_type as target_type, p.property_value as target_property " +
      " from mgmt$target_associations a, mgmt$target_properties p  where a.assoc_target_name = p.target_name and a.assoc_target_type = p.target_type " +
      "  and a.source_target_name = ? and a.source_target_type = 'fusion_apps_instance' " +
      " and assoc_target_type like 'fusion_apps_pf_%' and p.property_name = 'applTop') " +
      "Select assocTgt.host_name "+
      " FROM mgmt_targets sourceTgt, mgmt_targets assocTgt, mgmt_target_assocs tgtAssocs, " +
      " mgmt_target_properties tgtProps, assocstable a  WHERE " +
      " tgtAssocs.source_target_guid = sourceTgt.target_guid " +
      " AND tgtAssocs.assoc_target_guid = assocTgt.target_guid " +
      " AND tgtProps.target_guid = assocTgt.target_guid  AND tgtProps.property_name = 'isAdminServer' "+
      " AND tgtProps.property_value = 'YES'  AND a.assoc_target_name = sourceTgt.target_name  AND a.assoc_target_type = sourceTgt.target_type and rownum < 2";
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = emRep.prepareStatement(sql);
      ps.setString(1, name);
      rs = ps.executeQuery();
      if(rs.next())
      {
        // A SQL NULL host_name gives null here and replaces instanceHostFromProps. The fallback
        // survives only when no row comes back.
        instanceHostUrl = rs.getString(1);
      }
    }
    catch (SQLException sqe)
    {
      // On a SQL failure the error is logged and rethrown with the SQLException as cause. No
      // fallback host is returned in that case.
      String errMsg = "Getting Adminserver host for targetName : " + name + sqe.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, sqe);
    }
    finally
    {
      // Closes the statement and result set on both success and failure. The connection belongs to
      // the caller and stays open.
      JDBCUtil.close(ps, rs);
    }
    return instanceHostUrl;
  }
  
  /**
   * Returns the applTop for the PF under which the instance is sitting.
   * @param instanceName
   * @param targetType
   * @param topFromProps 
   * @param emRep
   * @return the applTop
   */
  public static String getApplTop(String instanceName,  String targetType, String topFromProps, Connection emRep)
    throws HarvesterException
  {
    // The caller-supplied fallback, returned when no applTop is cached for this name and type.
    String top = topFromProps;
      // applTop is cached under FA_HOME_KEY for the target and the rest of its product family. A
      // call for one product therefore also answers later calls for its siblings without another
      // query.
      String value = TargetCacheManager.getValueFromCache(instanceName, targetType, FA_HOME_KEY);
      if(value != null)
      {
        top = value;
      }
      else{
        populateCache(instanceName, targetType, emRep);
      }
      // Read again after populateCache. The target gets an entry only if the query returned a row
      // for it, otherwise topFromProps is returned.
      value = TargetCacheManager.getValueFromCache(instanceName, targetType, FA_HOME_KEY);
      if(value != null)
      {
        top = value;
      }
    return top;
  }

  /**
   * Fills the cache for a whole product family in one query rather than for the single target
   * asked about. For a product family type, the query takes the family's own row plus every
   * "fusion_apps%" member. For any other type, it first finds the "fusion_apps_pf%" aggregates
   * that contain the target, then takes those families and their members. Each returned row stores
   * the target's applTop under FA_HOME_KEY. It stores the host of an associated target flagged
   * isAdminServer=YES under FA_HOST_KEY. A target lacking the applTop property or such an
   * association gets no row. Callers then keep their fallback value and query the repository again
   * on every later call for that target.
   */
  private static void populateCache(String tName, String tType,
                     Connection emRep) throws HarvesterException
  {
    String sql = FA_PF_MEMBERS_OH_HOST_QUERY ;
    // The product family query has four bind parameters and the member query has two. The check at
    // 841 must pick the same way as this one, or the number of bound values will not match the
    // SQL.
    if(isProductFamilyTargetType(tType))
    {
      sql = FA_PF_OH_HOST_QUERY;
    }
    
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      //first get list of members from emrep and add to cache
      ps = emRep.prepareStatement(sql);
      ps.setString(1, tName);
      ps.setString(2, tType);
      if(isProductFamilyTargetType(tType))
      {
        // Parameters 3 and 4 bind the family itself for the UNION ALL branch, which adds the
        // family's own row to its member list.
        ps.setString(3, tName);
        ps.setString(4, tType);
      }
      rs = ps.executeQuery();
      while(rs.next()){
        String targetName = rs.getString(1);
        String targetType = rs.getString(2);
        String targetHome = rs.getString(3);
        String targetHost = rs.getString(4);
        // A target reached through more than one admin-server association yields several rows.
        // addToCache is then called once per row with the same name, type and key.
        TargetCacheManager.addToCache (targetName, targetType, FA_HOME_KEY, targetHome);
        TargetCacheManager.addToCache (targetName, targetType, FA_HOST_KEY, targetHost);
      }
    }
    catch (SQLException sqe)
    {
      // On a SQL failure the error is logged and rethrown with the SQLException as cause. This
      // propagates out of getAdminserverHost and getApplTop instead of their fallback values.
      String errMsg = "Getting home and host host for targetName : " + tName + sqe.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, sqe);
    }
    finally
    {
      // Closes the statement and result set even when the loop fails part way. Rows already added
      // to the cache stay there.
      JDBCUtil.close(ps, rs);
    }
    
    
  }

  /**
   * Returns the applTop property of the fusion apps instance.
   * @param name
   * @param topFromProps - returned when no applTop is found
   * @param emRep
   * @return the applTop
   */
  
  public static String getFusionInstanceTop(String name, String topFromProps, Connection emRep) throws HarvesterException
  {
    // The caller-supplied fallback, returned when the instance has no applTop row.
    String instanceTopurl = topFromProps;
    
    // The target type is fixed to fusion_apps_instance in the SQL, so only the name is bound.
    String sql = "select property_value from mgmt$target_properties " +
                 " where target_name = ? and target_type = 'fusion_apps_instance' and property_name = 'applTop'";
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = emRep.prepareStatement(sql);
      ps.setString(1, name);
      rs = ps.executeQuery();
      if(rs.next())
      {
        // A SQL NULL property_value gives null here and replaces topFromProps. The fallback
        // survives only when no row comes back.
        instanceTopurl = rs.getString(1);
      }
    }
    catch (SQLException sqe)
    {
      // On a SQL failure the error is logged and rethrown with the SQLException as cause. No
      // fallback applTop is returned in that case.
      String errMsg = "Getting ApplTop host for targetName : " + name + sqe.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, sqe);
    }
    finally
    {
      // Closes the statement and result set on both success and failure. The connection belongs to
      // the caller and stays open.
      JDBCUtil.close(ps, rs);
    }
    return instanceTopurl;
  }
 

  
  
/** Used to transform the fusionapp target names by replacing the domain part
   *  of the second path token with the Farm prefix.
   * @param emHomeAppliedTargetName - used when emTargetName is null
   * @param emTargetName
   * @return targetName
   * @throws HarvesterException
   */
  public static String getTargetName(String emHomeAppliedTargetName, String emTargetName) throws HarvesterException
  {
    String targetName = emTargetName;
    // emTargetName takes precedence, and the other name is used only when it is null. If both are
    // null, null is returned without error.
    if(emTargetName == null)
    {
      targetName = emHomeAppliedTargetName;
    }
    try
    {
      if(targetName != null)
      {
        String[] tokens = targetName.split("/");
        // Names with fewer than three slash-separated tokens are returned unchanged. A leading "/"
        // yields an empty first token, so "/x_y/y" has three tokens and becomes "/Farm_y/y", while
        // "x_y/y" has two and is left alone.
        if(tokens.length > 2)
        {
          String partialtokenA = tokens[1];
          // the part of tokens[1] before "_" + tokens[2]
          String partialtokenAtoReplace = partialtokenA.substring(0, partialtokenA.lastIndexOf(tokens[2])-1);
          // replaceFirst reads the prefix as a regular expression and replaces its first match
          // anywhere in the whole name, not only inside tokens[1]. The example above becomes
          // "/Farm_Fin/Fin/app".
          targetName = targetName.replaceFirst(partialtokenAtoReplace, FARM_PREFIX);
        }
      }
    }
    catch (Exception e)
    {
      String errMsg = "Failed to parse em target name - "+targetName+": " + e.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, e);
    }
    return targetName;
  } 
  
  
 
  
  /**
   * Checks for products
   * @param targetType
   * @return
   */
  private static final boolean isProductTargetType(String targetType)
  {
    if (null == targetType)
      return false;
    return targetType.startsWith("fusion_apps_product_");
  }

  /**
   * Checks for PF
   * @param targetType
   * @return
   */
  private static final boolean isProductFamilyTargetType(String targetType)
  {
    // A null type is treated as not a product family and gets the two-parameter member query.
    if (null == targetType)
      return false;
    // Requires the trailing underscore, so a type exactly equal to PREFIX_FUSION_APPS_PF
    // ("fusion_apps_pf") is not counted as a product family. Such a type gets the member query.
    return targetType.startsWith("fusion_apps_pf_");
  }

}
