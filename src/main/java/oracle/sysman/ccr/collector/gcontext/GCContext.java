/*
 * Declares only query methods for one context: install and config home paths, host name, org and
 * client identifiers, proxy, authentication, unique-CSI and forced-upload flags, harvester source,
 * registration id, and out-of-place upgrade state with its properties.
 */
package oracle.sysman.ccr.collector.gcontext;

import java.util.Map;

public interface GCContext {
    public static final String HARVESTER_SOURCE_OC = "OC";
    public static final String HARVESTER_SOURCE_ST = "ST";
    public static final String HARVESTER_SOURCE_GC = "GC";
    
    public String getOracleHome();  
    public String getOracleConfigHome();
    public String getHostName();
    public String getOrgId();
    public String getClientKey();
    public boolean isProxy();
    public boolean isAuthenticated();
    public boolean hasUniqueCSI();
    public boolean isForceUpload();
    public String getHarvesterSource();
    public long getRegistrationId();
    public boolean isOutOfPlaceUpgrade();
    public Map outOfPlaceUpgradeProps();
}
