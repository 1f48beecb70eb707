/*
 * Feeds server and operating-system inventory into the collection manager as "host" targets.
 * OCMinit prepares the harvester context and returns the manager, or null if setup fails; the
 * caller passes that manager to harvestSystems. For each system, harvestSystems names the host,
 * builds a Target and runs every fetcher registered in the metric map. It gathers the non-null
 * results into one list and hands it off to be diffed and persisted. ec_hostname supplies the
 * local machine's network name for each target.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.sysman.ccr.collector.cmd.CollectCommandException;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.GCInit;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.gcontext.GCContextFactory;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public class OCM {
    private static final Category slog = Category.getInstance(OCM.class.getName() );
    public  static final String OCM_HOME = "/var/opt/sun/xvm/ocm";
    private static final String DEFAULT_PRODUCT_HOME = "N/A";

    /**
     * Only metric names that are keys here get gathered. harvestSystems walks them in HashMap
     * order, which need not match the order of the put calls.
     */
    private static final Map<String, MetricFetcher> Metric_to_gatherer = new HashMap<String, MetricFetcher>(){
    {
	put("ECM_HW", new Metric_ECM_HW());
	put("ECM_HW_NIC", new Metric_ECM_HW_NIC());
	put("ECM_OS", new Metric_ECM_OS());
	put("ECM_OS_FILESYSTEM", new Metric_ECM_OS_FILESYSTEM());
	put("ECM_HW_CPU", new Metric_ECM_HW_CPU());
	put("ECM_INSTALLED_FIRMWARE", new Metric_ECM_INSTALLED_FIRMWARE());
	put("ECM_HW_COMPONENT", new Metric_ECM_HW_COMPONENT());
	put("ECM_INSTALLED_OS_PATCHES", new Metric_ECM_INSTALLED_OS_PATCHES());
	put("ECM_OS_REGISTERED_SW", new Metric_ECM_OS_REGISTERED_SW());
	put("ECM_TARGET_VERSIONS", new Metric_ECM_TARGET_VERSIONS());        
    }
    };

    public static final String GMT_TIMEZONE = "GMT";

    /**
     * The harvester must be initialized and the context set before the manager singleton is
     * fetched. A HarvesterException is logged and yields null, so callers must check the result.
     */
    public static CollectionMgr OCMinit() {
	try {
	    GCInit.init();
	    GCContextFactory.setOPCenterContext();
	    return CollectionMgr.getInstance();
	} catch (HarvesterException e) {
	    slog.error("Can't connect with OCM:  " + e.getMessage());
	}
	return null;
    }

    /**
     * The operating system's friendly name wins, and the server's name is tried only if that call
     * throws. If both throw, the result is null.
     */
    static String hostname(Server s, OperatingSystem os) {
	String hostname = null;
	try {
	    hostname = os.getUserFriendlyName();
	} catch (Exception x) {
	    try {
		hostname = s.getUserFriendlyName();
	    } catch (Exception y) {
	    }
	}
	return hostname;
    }

    /**
     * Every dot-separated label is 1 to 63 letters, digits or hyphens, and cannot start or end
     * with a hyphen. For example "db-01.lab" matches but "-db.lab" does not.
     */
    private static final String HOSTNAME_REGEX = "^([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])(\\.([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]))*$";
    public static String ec_hostname() {
	final String localhost = "localhost"; //alt default
	try {
	    final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME_REGEX);
	    final Enumeration<NetworkInterface> nie = NetworkInterface.getNetworkInterfaces();
	    while ( nie.hasMoreElements() ) {
		NetworkInterface ni = nie.nextElement();
		// Scanning stops at the first acceptable address, so the result depends on the order in
		// which interfaces and addresses are enumerated.
		if ( ni.isLoopback() == false ) {
		    final Enumeration<InetAddress> iae = ni.getInetAddresses();
		    while ( iae.hasMoreElements() ) {
			final InetAddress ia = iae.nextElement();
			String hostname = ia.getCanonicalHostName();
			if ( OpsCenterHarvesterUtil.is_empty(hostname) == false
			     && ia.isLoopbackAddress() == false
			     && ia.isLinkLocalAddress() == false
			     && HOSTNAME_PATTERN.matcher(hostname).matches() == true )
			    return hostname;
		    }
		}
	    }
	} catch ( SocketException e ) {
	}
	return localhost;
    }
    
    /**
     * Builds the target with the local zone first. If the Target reports a null time zone, for
     * example because the zone id is unrecognized, it is rebuilt with GMT. A SAXException is
     * logged and leaves null.
     */
    private static Target hostTarget(String host) {
	Target t = null;
	String tzone = OpsCenterHarvesterUtil.get_timezone();
	try {
	    t = new Target(host, "host", false, host, false, ec_hostname(),
			   DEFAULT_PRODUCT_HOME, null, true,
			   host, tzone, null);
	    if (t.getTimeZone() == null) {
		slog.info("Unknown time zone, defaulting to GMT:  " + tzone);
		t = new Target(host, "host", false, host, false, ec_hostname(),
			       DEFAULT_PRODUCT_HOME, null, true,
			       host, GMT_TIMEZONE, null);
	    }
	} catch (SAXException e) {
	    slog.error("Unable to create new Target");
	}
	return t;
    }

    public static void harvestSystems(CollectionMgr cmgr,
	Map serverOSmap,
	SoftwareInventory swInventory) {
	CollectionResult metric_result = null;
	Iterator iter;
	iter = serverOSmap.entrySet().iterator();

	Object [] keyset = null;
	// The metric names are copied into an array once, before the loop, and reused for every
	// system.
	keyset = Metric_to_gatherer.keySet().toArray();
	String [] m_names = new String[keyset.length];
	
	for (int i = 0; i < m_names.length; i++) {
	    m_names[i] = (String) keyset[i];
	}

	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    Server s = (Server) entry.getKey();
	    OperatingSystem os = (OperatingSystem) entry.getValue();
	    // Systems with no operating system are skipped entirely.
	    if (os == null)
		continue;
	    try {
		if ("GlobalZone".equalsIgnoreCase(s.getGearType()) == true)
		    continue;   // don't harvest ops center global zone
		slog.info("==> Harvesting system:  " + hostname(s, os));
	    } catch (Exception x) {
		slog.error("Error fetching Server/OS info from Ops Center:  " + x);
	    }
	    TargetMetadata tmd = TargetMetadataManager.getTargetMetadata("host");

	    String host = hostname(s, os);
	    Target t = hostTarget(host);

		// A system is silently skipped if its target could not be built or there is no "host"
		// metadata.
		if (t != null && tmd != null) {
		    CollectionResultList crl = new CollectionResultList(
			t,
			"ll_host_config",
			tmd.getMetadataVersion()
			);

		    // Metrics are collected only when this check returns true; otherwise the host is just
		    // logged at debug level.
		    if (CollectionMgr.isGCUploaded(t, "ll_host_config") == true ) {
			for (int i = 0; i < m_names.length; i++) {
			    String m_name = m_names[i];
			    Metric m = tmd.getMetric(m_name, t);
			    metric_result = null;

			    MetricFetcher gatherer = Metric_to_gatherer.get(m_name);
			    if (gatherer != null) {
				metric_result = gatherer.fetch(s, os, m_name, m, swInventory);
			    }
			    // Metrics whose fetcher returned null are left out of the list, not stored as
			    // empty entries.
			    if (metric_result != null) {
				crl.put(m_name, metric_result);
			    }
			}

			try {
			    // A persistence error is logged for this host only, and the loop moves on to the
			    // next system.
			    cmgr.diffAndPersistCollectionForGCUpload(crl);
			} catch (CollectCommandException e) {
			    slog.error("Error with OCM persistence:  " + e);
			}
		    } else {
			slog.debug("Skipping host target (" + host +
				   ") because it has already exists in upload area");
		    }
		}
	}
    }
}
