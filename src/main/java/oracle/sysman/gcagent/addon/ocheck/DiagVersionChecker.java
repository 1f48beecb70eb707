/*
 * Checks whether a version string lies within optional lower and upper version bounds, comparing
 * with ComponentVersion.compare.
 */
package oracle.sysman.gcagent.addon.ocheck;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;

public class DiagVersionChecker {
    private static Logger s_log = Logger.getInstance(DiagVersionChecker.class);

    /**
     * 
     * Checks whether the version lies in [minRange, maxRange); a null bound is not checked.
     * Returns false if the versions cannot be compared.
     */
    public static boolean isInRangeCheck(String minRange, String maxRange, String versionSet1) {
        boolean bRange = false;
        // Both flags start true so that an absent bound passes, and each &= folds in its single
        // comparison.
        boolean maxRangeCheck = true;
        boolean minRangeCheck = true;

        try {
            if (minRange != null)
            minRangeCheck &= ComponentVersion.compare(versionSet1, minRange) >= 0;
            if (maxRange != null)
            maxRangeCheck &= ComponentVersion.compare(versionSet1, maxRange) < 0;
            // For example, a version equal to maxRange compares as 0, fails the < 0 test, and
            // gives false.
            bRange = minRangeCheck & maxRangeCheck;
        } catch (InvalidComponentVersionException icve) {
            // When compare throws, the assignment to bRange is skipped, so it stays false.
            s_log.debug("Range check error comparing [" + minRange + "," + versionSet1 + "," + maxRange + "]");
        }
        return bRange;
    }
}
