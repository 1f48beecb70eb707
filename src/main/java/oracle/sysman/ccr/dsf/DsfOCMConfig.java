package oracle.sysman.ccr.dsf;

import java.io.IOException;
import java.util.HashMap;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * A Config that loads the configuration files found under the OCM
 * installation home and the OCM configuration home.
 */

abstract class DsfOCMConfig extends Config
{
    private final String mInstallRoot;
    private final String mConfigRoot;

    /**
     * Constructor
     * @param aInstallRoot
     *      Absolute path of the OCM installation home.
     * @param aConfigRoot
     *      Absolute path of the OCM configuration home.
     * @param aErrorCode
     *      Passed on to the parent's configuration loader.
     * @param aFatalFlag
     *      Passed on to the parent's configuration loader.
     * @throws IOException
     *      On configuration file loading failure.
     */
    protected DsfOCMConfig(String aInstallRoot, String aConfigRoot, String aErrorCode, String aFatalFlag) throws IOException
    {
        super();
        mInstallRoot = aInstallRoot;
        mConfigRoot = aConfigRoot;
        String defConfig = null;
        String config = null;
        String configRootDefConfig = null;
        String configRootConfig = null;
        // trim strips whitespace from the joined live-link path before further paths are joined
        // onto it.
        String tempLiveLinkStr = FileSpec.catfile(new String[] {aInstallRoot, UplinkPath.LIVE_LINK_PATH}).trim();

        defConfig = FileSpec.catfile(new String[] {tempLiveLinkStr, UplinkPath.DEFAULT_CONFIG_PATH});
        config = FileSpec.catfile(new String[] {tempLiveLinkStr, UplinkPath.CONFIG_PATH});
        configRootDefConfig = FileSpec.catfile(new String[] {aConfigRoot, UplinkPath.DEFAULT_CONFIG_PATH});
        configRootConfig = FileSpec.catfile(new String[] {aConfigRoot, UplinkPath.CONFIG_PATH});
        // Paths go in as the install-home pair first, then the config-home pair, each with the
        // default file before the override. It starts with an empty map.
        loadConfig(aErrorCode, defConfig, config, aFatalFlag, configRootDefConfig, configRootConfig, new HashMap(), false);
    }

    /**
     * Returns the absolute path of the OCM configuration home.
     * @return
     *      The absolute path of the OCM configuration home.
     */
    String getConfigRoot()
    {
        return mConfigRoot;
    }
}
