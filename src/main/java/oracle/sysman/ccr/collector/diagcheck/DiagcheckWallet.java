/*
 * Stores per-target secret strings in an Oracle wallet under the collector config home, keyed by
 * the alias "targetType##targetName##propertyName". One shared instance opens the wallet lazily
 * through openWallet: readers pass true so a missing wallet is not created, and writers pass false
 * so the first write creates it. Creation derives the wallet password from a random seed via MD5
 * then SHA and records the MD5 digest as diagcheck.walletKey through UplinkHomeConfigWriter; later
 * opens rebuild the same password from that key. Once opened, the wallet stays open in the same
 * OracleWallet object for every later call. Public methods log failures as warnings and report
 * them as null, an empty map, false or -1.
 */
package oracle.sysman.ccr.collector.diagcheck;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.security.misc.Checksum;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleWallet;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.crypt.Crypt;

// NOTE: This class is not thread safe.
public class DiagcheckWallet
{
    /**
     * Length the decimal seed string is cut or zero-padded to before createWallet hashes it.
     */
    public static final int SEED_LENGTH = 20;
    /**
     * Directory, not file: walletExists appends ewallet.p12 to it, while saveAs and open take the
     * directory itself.
     */
    private String walletLocation = null;
    private OracleWallet wallet = null;
    /**
     * Set only after wallet.open succeeds and never reset, so once true openWallet returns 0
     * without touching disk or config.
     */
    private boolean walletOpen = false;
    private Logger log = null;

    private static final String WALLET_FILE = "ewallet.p12";
    /**
     * Built at class initialization, so resolving the config home and setting up logging happen
     * the first time the class is used.
     */
    public static final DiagcheckWallet INSTANCE = new DiagcheckWallet();

    private DiagcheckWallet() {
        walletLocation  = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(),
                                           UplinkPath.DIAGCHECK_WALLET_PATH});
        wallet = new OracleWallet();
        // Logging is initialized from the uplink home properties, if nothing has configured it
        // yet, before this class fetches its logger.
        configLogging();
        log = Logger.getInstance(DiagcheckWallet.class);
    }

    public static DiagcheckWallet getInstance()
    {
        return INSTANCE;
    }

    private static void configLogging()
    {
        if (!Logger.isLoggingConfigured())
        {
            Logger.init(UplinkHomeConfig.getInstance().getProperties());
        }
    }

    /**
     * Saves a new wallet and records a digest of a random seed as diagcheck.walletKey; the
     * wallet password is derived from that digest, as openWallet derives it in later runs. The
     * password is returned so the caller can open the wallet without reading the key back. If
     * persisting the key fails, the wallet file is already on disk with no key recorded.
     */
    private char[] createWallet()
        throws DiagcheckException
    {
        // The seed is the fixed-length decimal string from generateRandomKey, made of digits and
        // possibly a leading '-', so the default-charset getBytes gives the same bytes on any
        // platform.
        char[] password = generateRandomKey();
        byte[] hashedKey = null;
        try {
            hashedKey = Checksum.MD5(new String(password).getBytes(), null);
            // openWallet repeats exactly this SHA step and String conversion on the stored digest,
            // so the two must stay identical or an existing wallet can no longer be opened.
            password = new String(Checksum.SHA(hashedKey, null)).toCharArray();
            wallet.create(password);
            wallet.saveAs(walletLocation);
        } catch (Exception e) {
            throw new DiagcheckException("Failed to encrypt wallet password", e);
        }

        // Stored as text; openWallet turns it back into bytes with Crypt.asciiStringToByteArray.
        String s = Crypt.byteArrayToAsciiString(hashedKey);
        try {
            ConfigWriter cw = UplinkHomeConfigWriter.getInstance();
            cw.setProperty("diagcheck.walletKey", s);
            cw.persistProperties();
        } catch (FileReadException fre) {
            throw new DiagcheckException("Failed to open collector.properties file", fre);
        } catch (FileWriteException fwe) {
            throw new DiagcheckException(
                "Failed to write diagcheck wallet key to collector.properties file", fwe);
        }

        return password;
    }

    private boolean walletExists()
    {
        String walletPath = FileSpec.catfile(new String[] {walletLocation, WALLET_FILE});
        File wf = new File(walletPath);
        return wf.exists();
    }

    // return:
    // 0 if success
    // -1 if fail
    private int openWallet(boolean forceNoCreate)
    {
        // Returns 0 at once when the wallet is already open; every other path either opens it or
        // returns -1 after logging.
        int result = -1;
        char[] password = null;
        if (!walletOpen)
        {
            // check if wallet exists
            if (!walletExists())
            {
                // Readers pass true, so looking up a value never creates a wallet and its key as a
                // side effect.
                if (forceNoCreate)
                {
                    if (log.isDebugEnabled())
                    	log.debug("Wallet does not exist");
                    return -1;
                }
                // create wallet if it does not exist
                try {
                    password = createWallet();
                } catch (DiagcheckException dce) {
                    log.warn(DiagcheckMsgID.WALLET_ERR_CREATE,
                             new String[] {dce.getMessage()});
                    return -1;
                }
            }

            // A null password means the wallet already existed; a non-null one came straight from
            // createWallet, which skips reading the key back.
            if (password == null)
            {
                // wallet already existed; the key is saved in collector.properties
                ConfigWriter cw = null;
                try {
                    cw = UplinkHomeConfigWriter.getInstance();
                } catch (FileReadException fre) {
                    log.warn(DiagcheckMsgID.WALLET_ERR_KEY_READ,
                             new String[] {fre.getMessage()});
                    return -1;
                }

                String s = cw.propertyValue("diagcheck.walletKey");
                // A wallet file with no recorded key cannot be opened, for example when
                // createWallet saved the wallet but failed to persist the key.
                if (s == null)
                {
                    log.warn(DiagcheckMsgID.WALLET_ERR_KEY_MISSING);
                    return -1;
                }

                try {
                    byte[] hashedKey = Crypt.asciiStringToByteArray(s);
                    password = new String(Checksum.SHA(hashedKey, null)).toCharArray();
                } catch (Exception e) {
                    log.warn(DiagcheckMsgID.WALLET_ERR_KEY_READ,
                             new String[] {e.getMessage()});
                    return -1;
                }

            }
            try {
                // Only IOException is logged and mapped to -1 here.
                wallet.open(walletLocation, password);
            } catch (IOException e) {
                log.warn(DiagcheckMsgID.WALLET_ERR_OPEN,
                         new String[] {e.getMessage()});
                return -1;
            }

            walletOpen = true;
            // Zeroes the derived password once the wallet has been opened with it.
            Arrays.fill(password, '\0');
        }
        result = 0;
        return result;
    }

    public String getProperty(final String targetType,
                              final String targetName,
                              final String propertyName)
    {
        String property = null;
        try
        {
            // A wallet that was never created yields null, as for a missing alias.
            if (openWallet(true) !=0)
                return null;

            // For targetType "t", targetName "n" and propertyName "p" the alias is "t##n##p";
            // every method builds it the same way.
            String aliasStr    = targetType +
            "##" + targetName +
            "##" + propertyName;
            OracleSecretStore oss = wallet.getSecretStore();
            if(oss.containsAlias(aliasStr)) {
            	byte tmpBuffer[] = oss.getSecret(aliasStr);
            	// The secret bytes are decoded with the platform default charset.
            	property = new String(tmpBuffer);
            }
        }
        catch (Exception ex) {
            log.warn(DiagcheckMsgID.WALLET_ERR_READ,
                     new String[] {ex.getMessage()});
        }
        return property;
    }

    /**
     * Returns only the names whose alias exists; a failure on one name is logged and the loop
     * moves on. Null or empty type or name, or a wallet that cannot be opened, gives an empty map.
     */
    public HashMap getProperties(final String targetType,
                                 final String targetName,
                                 final List   propertyNames) {
        Iterator iter;
        HashMap map = new HashMap();
        OracleSecretStore oss = null;

        if (targetType == null || targetName == null ||
            targetType.length() == 0 || targetName.length() == 0) {
            return map;
        }

        if (openWallet(true) != 0) {
            return map;
        }

        try {
            oss = wallet.getSecretStore();
        } catch (Exception ex) {
            log.warn(DiagcheckMsgID.WALLET_ERR_READ,
                     new String[] {ex.getMessage()});
            return map;
        }

        for (iter = propertyNames.iterator(); iter.hasNext();) {
            // Each element must be a String, or the cast fails.
            String propertyName = (String)iter.next();
            String aliasStr = targetType + "##" + targetName + "##" + propertyName;

            try {
                if (oss.containsAlias(aliasStr)) {
                    byte tmpBuffer[] = oss.getSecret(aliasStr);
                    map.put(propertyName, new String(tmpBuffer));
                }
            } catch (Exception ex) {
                log.warn(DiagcheckMsgID.WALLET_ERR_READ,
                         new String[] {ex.getMessage()});
            }
        }
        return map;
    }

    /**
     * Returns 0 after saving, else -1. The caller's propertyValue array is zeroed once the secret
     * is stored, so it cannot be reused afterwards.
     */
    public int setProperty(final String targetType,
                           final String targetName,
                           final String propertyName,
                           final char[] propertyValue)
    {
        int result = -1;

        if (targetType == null || targetName == null ||
            targetType.length() == 0 || targetName.length() == 0) {
            if (log.isDebugEnabled())
            	log.debug("setProperty: null or empty targetType/targetName");
            return result;
        }

        try
        {
            // Passes false so the first write creates the wallet and its key.
            if (openWallet(false) != 0)
                return -1;

            OracleSecretStore oss = wallet.getSecretStore();
            String aliasStr    = targetType +
            "##" + targetName +
            "##" + propertyName;

            if(oss.containsAlias(aliasStr)) {
                if (log.isDebugEnabled())
                    log.debug("Property value for " + aliasStr + " already exists." +
                              "Overwrite the old value");
            }

            // An existing alias is overwritten; the check above only adds a debug message.
            oss.setSecret(aliasStr, propertyValue);

            //Always clear all the char arrays as soon
            //as you finish reading them.
            Arrays.fill(propertyValue, '\0');

            // The store is written back and the wallet saved to disk on every call.
            wallet.setSecretStore(oss);
            wallet.save();
            result = 0;
        }
        catch (Exception e) {
            log.warn(DiagcheckMsgID.WALLET_ERR_WRITE,
                     new String[] {e.getMessage()});
        }
        return result;
    }

    /**
     * Map values must be char[]; each one is zeroed after its attempt, even when setSecret threw.
     * Per-entry failures are only logged, so the result is 0 whenever the single final save
     * succeeds, even if some entries were not stored.
     */
    public int setProperties(final String targetType,
                             final String targetName,
                             final HashMap propertyMap)
    {
        int result = -1;
        Iterator iter;
        OracleSecretStore oss = null;

        if (targetType == null || targetName == null ||
            targetType.length() == 0 || targetName.length() == 0 ||
            propertyMap == null || propertyMap.isEmpty()) {
            if (log.isDebugEnabled())
            	log.debug("setProperties: null or empty targetType/targetName or " +
                          "empty porperty list");
            return result;
        }

        if (openWallet(false) != 0) {
            return result;
        }

        try {
            oss = wallet.getSecretStore();
        } catch (Exception e) {
            log.warn(DiagcheckMsgID.WALLET_ERR_READ,
                     new String[] {e.getMessage()});
            return result;
        }

        // All entries go into one secret store and are saved once after the loop, not once per
        // entry.
        for (iter = propertyMap.keySet().iterator(); iter.hasNext();) {
            String propertyName = (String)iter.next();
            char[] propertyValue = (char []) propertyMap.get(propertyName);

            String aliasStr    = targetType + "##" + targetName + "##" + propertyName;
            try {
                if (oss.containsAlias(aliasStr)) {
                    if (log.isDebugEnabled())
                        log.debug("Property value for " + aliasStr + " already " +
                                  "exists. Overwrite the old value");
                }

                oss.setSecret(aliasStr, propertyValue);
            } catch (Exception ex) {
                log.warn(DiagcheckMsgID.WALLET_ERR_WRITE,
                         new String[] {ex.getMessage()});
            }

            //Always clear all the char arrays as soon
            //as you finish reading them.
            Arrays.fill(propertyValue, '\0');
        }
        try {
            wallet.setSecretStore(oss);
            wallet.save();
            result = 0;
        } catch (Exception e) {
            log.warn(DiagcheckMsgID.WALLET_ERR_WRITE,
                     new String[] {e.getMessage()});
        }
        return result;
    }

    /**
     * Uses openWallet(true), so it answers false when no wallet has been created yet instead of
     * creating one.
     */
    public boolean isPropertyExist(final String targetType,
                                   final String targetName,
                                   final String propertyName)
    {
        if (targetType == null || targetName == null ||
            targetType.length() == 0 || targetName.length() == 0) {
            if (log.isDebugEnabled())
            	log.debug("isPropertyExist: null or empty targetType/targetName");

            return false;
        }

        try
        {
            if (openWallet(true) != 0)
                return false;

            String aliasStr    = targetType +
            "##" + targetName +
            "##" + propertyName;
            return wallet.getSecretStore().containsAlias(aliasStr);
        }
        catch (Exception e) {
            log.warn(DiagcheckMsgID.WALLET_ERR_READ,
                     new String[] {e.getMessage()});
            return false;
        }
    }

    /**
     * Cuts a longer string to fixedLen or appends '0' characters to a shorter one; for example
     * "-123" with fixedLen 20 becomes "-123" followed by sixteen zeros.
     */
    private static String getFixedLengthStr(String originalStr, int fixedLen)
    {
        String str = originalStr;
        StringBuffer sb = new StringBuffer();

        // The decimal form of a long is at most 20 characters, so with SEED_LENGTH 20 only padding
        // occurs from generateRandomKey.
        if ( originalStr.length() > fixedLen )
        {
            str = originalStr.substring(0, fixedLen);
        }
        else if ( originalStr.length() < fixedLen )
        {
            sb.append( originalStr );
            while( sb.length() < fixedLen )
            {
                sb.append("0");
            }
            str = sb.toString();
        }
        return str;
    }

    private static char[] generateRandomKey()
    {
        String s = null;
        // Current time in milliseconds plus a SecureRandom long; the sum may overflow and wrap,
        // which only changes the seed value.
        long longSeed = ( new Date() ).getTime();
        SecureRandom secRand = new SecureRandom();
        longSeed += secRand.nextLong();
        Long lSeed = new Long(longSeed);

        if (lSeed != null)
        {
            s = lSeed.toString();
        }
        if (s != null)
        {
            s = getFixedLengthStr(s, SEED_LENGTH);
        }
        return s.toCharArray();
    }
}
