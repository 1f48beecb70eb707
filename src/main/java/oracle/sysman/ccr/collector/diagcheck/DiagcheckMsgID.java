package oracle.sysman.ccr.collector.diagcheck;

import oracle.sysman.ccr.common.ResourceID;

public interface DiagcheckMsgID {

  /**
   * The facility name for diagcheck messages
   */
  public static final String FACILITY                            = "oracle.sysman.ccr.collector.diagchecks.Diagcheck";
  
  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID TARGET_NOT_EXIST         = new ResourceID(FACILITY, "TARGET_NOT_EXIST");

  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID WALLET_ERR_CREATE         = new ResourceID(FACILITY, "WALLET_ERR_CREATE");

  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID WALLET_ERR_KEY_READ       = new ResourceID(FACILITY, "WALLET_ERR_KEY_READ");

  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID WALLET_ERR_KEY_MISSING     = new ResourceID(FACILITY, "WALLET_ERR_KEY_MISSING");
  
  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID WALLET_ERR_OPEN          = new ResourceID(FACILITY, "WALLET_ERR_OPEN");

  
  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID WALLET_ERR_READ          = new ResourceID(FACILITY, "WALLET_ERR_READ");

  /**
   * A Resource ID for Diagcheck messages
   */
  public static final ResourceID WALLET_ERR_WRITE          = new ResourceID(FACILITY, "WALLET_ERR_WRITE");


}
