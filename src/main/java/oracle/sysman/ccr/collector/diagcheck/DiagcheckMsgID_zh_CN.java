/*
 * Declares message identifiers for diagcheck wallet and target errors: seven ResourceID constants,
 * each built from the shared FACILITY and a key string equal to the constant's own name. The
 * contents match the other locale-suffixed variants exactly.
 */
package oracle.sysman.ccr.collector.diagcheck;

import oracle.sysman.ccr.common.ResourceID;

public interface DiagcheckMsgID_zh_CN
{
    /**
     * Every constant below pairs this one facility string with its own key, so all seven share it.
     */
    public final static String FACILITY                 = "oracle.sysman.ccr.collector.diagchecks.Diagcheck";

    public final static ResourceID TARGET_NOT_EXIST     = new ResourceID(FACILITY,"TARGET_NOT_EXIST");
    public final static ResourceID WALLET_ERR_CREATE    = new ResourceID(FACILITY,"WALLET_ERR_CREATE");
    public final static ResourceID WALLET_ERR_KEY_READ  = new ResourceID(FACILITY,"WALLET_ERR_KEY_READ");
    public final static ResourceID WALLET_ERR_KEY_MISSING   = new ResourceID(FACILITY,"WALLET_ERR_KEY_MISSING");
    public final static ResourceID WALLET_ERR_OPEN      = new ResourceID(FACILITY,"WALLET_ERR_OPEN");
    public final static ResourceID WALLET_ERR_READ      = new ResourceID(FACILITY,"WALLET_ERR_READ");
    public final static ResourceID WALLET_ERR_WRITE      = new ResourceID(FACILITY,"WALLET_ERR_WRITE");
}
