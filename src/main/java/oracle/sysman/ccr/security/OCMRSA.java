/*
 * Chooses an RSA JCE provider name and cipher transformation once, and exposes them through a
 * lazily created singleton. The constructor tries to load and register a Phaos provider class,
 * then an Oracle one. If neither loads, or the loaded provider cannot build the padded
 * transformation, it falls back to an installed IBM or Sun provider with plain "RSA". The results
 * are held in static fields, so the getters return null until getInstance has succeeded.
 */
package oracle.sysman.ccr.security;

import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;

import oracle.sysman.ccr.common.logging.Logger;

public class OCMRSA {
    private static final String PHAOS_RSA_ALG = "RSA/None/PKCS1Padding";
    private static final String RSA_PROVIDER_ORACLE = "OracleJCE";
    private static final String RSA_PROVIDER_PHAOS = "Phaos";
    private static final String PHAOS_PROVIDER_CLASS = "com.phaos.jce.provider.Phaos";
    private static final String ORACLE_PROVIDER_CLASS = "oracle.security.crypto.jce.provider.OracleJCE";
    private static final String PLAIN_RSA_ALG = "RSA";
    private static final String SUN_RSA_PROVIDER = "SunJCE";
    private static final String IBM_RSA_PROVIDER = "IBMJCE";

    //logger
    private static final Logger s_logger = Logger.getInstance(OCMRSA.class);
    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed instance.
     */
    private static volatile OCMRSA s_instance = null;
    private static String s_rsaProviderName;
    private static String s_rsaAlgorithm;

    /**
     * The first check skips locking once the instance exists, and the second stops two threads
     * from both constructing it. If the constructor throws, s_instance stays null and the next
     * call tries again.
     */
    public static OCMRSA getInstance() throws GeneralSecurityException {
        if (s_instance == null) {
            synchronized (OCMRSA.class) {
                if (s_instance == null) {
                    s_instance = new OCMRSA();
                }
            }
        }
        return s_instance;
    }

    public String getRSAProviderName() {
        return s_rsaProviderName;
    }

    public String getRSAAlgorithm() {
        return s_rsaAlgorithm;
    }

    private OCMRSA() throws GeneralSecurityException {
        Class p = null;
        // First try to get Phaos, then OracleJCE
        try {
            p = Class.forName(PHAOS_PROVIDER_CLASS);
            s_rsaProviderName = RSA_PROVIDER_PHAOS;
        } catch (ClassNotFoundException cnfe) {
            try {
                p = Class.forName(ORACLE_PROVIDER_CLASS);
                s_rsaProviderName = RSA_PROVIDER_ORACLE;
            } catch (ClassNotFoundException cnfe2) {
            }
        }
        // A null p means neither provider class was found, so nothing is registered here.
        if (p != null) {
            try {
                Security.addProvider((Provider)p.newInstance());
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to instantiate provider class" +
                                           p.getName());
            } catch (IllegalAccessException ia) {
                throw new RuntimeException("Failed to instantiate provider class" +
                                           p.getName());
            }
        }

        // isPhaosAlgorithm runs only when a name is set, because short-circuiting avoids passing a
        // null provider name to Cipher.getInstance. For example, if Phaos loads but rejects the
        // padded transformation, the name becomes IBMJCE or SunJCE and the algorithm becomes
        // "RSA".
        if (s_rsaProviderName == null ||
                !isPhaosAlgorithm()) {
            // Fall back on the IBM or Sun provider with plain RSA
            if (Security.getProvider(IBM_RSA_PROVIDER) != null) {
                s_rsaProviderName = IBM_RSA_PROVIDER;
            } else if (Security.getProvider(SUN_RSA_PROVIDER) != null) {
                s_rsaProviderName = SUN_RSA_PROVIDER;
            } else {
                throw new RuntimeException("No encryption provider class can be found");
            }
            s_rsaAlgorithm = PLAIN_RSA_ALG;
        } else {
            s_rsaAlgorithm = PHAOS_RSA_ALG;
        }

        s_logger.debug("encryption provider name is: " + s_rsaProviderName);
        s_logger.debug("encryption algorithm is: " + s_rsaAlgorithm);
    }

    private boolean isPhaosAlgorithm() throws GeneralSecurityException {
        boolean result = false;
        // Redirect STDERR to avoid error messages displayed at console that we can't control,
        // then check whether Cipher throws for the given algorithm name.
        final PrintStream stderr = System.err;
        try {
            // Output to stderr is discarded during the probe, and the finally block restores it
            // even when an exception propagates.
            System.setErr(new PrintStream(new java.io.OutputStream() {
                public void write(int b) throws java.io.IOException {
                }
            }));
            // Errors, SecurityException and NoSuchAlgorithmException leave result false, while
            // NoSuchProviderException and NoSuchPaddingException propagate to the constructor's
            // caller.
            Cipher.getInstance(PHAOS_RSA_ALG, s_rsaProviderName);
            result = true;
        } catch (Error e) {
            // Ignore 
        } catch (SecurityException e) {
            // Ignore 
        } catch (NoSuchAlgorithmException e) {
            // Ignore 
        }

        finally {
            System.setErr(stderr);
        }
        return result;

    }
}
