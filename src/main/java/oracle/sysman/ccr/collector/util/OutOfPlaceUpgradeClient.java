package oracle.sysman.ccr.collector.util;

/**
 * Target property names that record where a home stood before an out-of-place upgrade.
 */
public class OutOfPlaceUpgradeClient
{
   public static final String OLD_HOST_ATTR = "OLD_HOST";
   public static final String OLD_ORACLE_HOME_ATTR = "OLD_ORACLE_HOME";
}
