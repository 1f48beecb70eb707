package oracle.sysman.ccr.common.network;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message IDs of the NetMgr facility. Each key string equals its field name.
 */
public interface NetMgrMsgID
{
   public static final String FACILITY = "oracle.sysman.ccr.common.network.NetMgr";

   public static final ResourceID SSL_TRUSTFACTORY_INIT = new ResourceID(FACILITY, "SSL_TRUSTFACTORY_INIT");
   public static final ResourceID SSL_TRUSTMGR_INIT = new ResourceID(FACILITY, "SSL_TRUSTMGR_INIT");
}
