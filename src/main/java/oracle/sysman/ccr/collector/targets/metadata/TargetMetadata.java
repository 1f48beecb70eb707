package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Encapsulates the metadata of a target type, which drives target-specific collections.
 */
public class TargetMetadata
{
	/*----------------- Start Data ---------------------------------------------*/
	/** Class logger. */
	private static Logger					s_log					= Logger.getInstance(TargetMetadata.class);
	
	//Class message bundle
	private static MessageBundle			s_bundle				= MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");

	// Instance data
	/** Type of target. */
	private String							m_strTargetType			= null;

	/** Metadata version string; null when the attribute is missing. */
	private String							m_metadataVersion		= null;

	/** Element to TargetMetadata */
	private Element							m_elementMetadataRoot	= null;

	/** Mapping of metric names to metric lists */
	private HashMap							m_hashConfigMetrics		= null;

	/** Mapping of Property Name to Property Value */
	private HashMap							m_typeProperties		= null;

	/** Vector of Dynamic Properties Lists. */
	private Vector<DynamicProperties>		m_dynamicProps			= null;

	/** Vector of Instance properties */
	private Vector<InstanceProperty>		m_instanceProps			= null;

	/** The Display node. We store this, because we need it after metadata parsing */
	private Display							m_displayNode			= null;
	
	/**
	 * Set only by configMetricDefns; it stays false until that step runs.
	 */
	private boolean 			m_bCollectedAcrossNodes = false;

	/*----------------- Attributes ---------------------------------------------*/
	/** Parse TargetMetadata attributes THIS MUST BE TARGET METADATA VERSION NUMBER. */
	private static final String				ATTR_META_VER			= "META_VER";
	
    /** When true, the metadata has been merged. */
    private static final String             ATTR_OCM_GC_MERGED      = "OCM_GC_MERGED";
    
    /** Support OCM agents AND generic collection targets */
    static final protected String XML_ATTR_AGENT_MODE = "AGENT_MODE";

    /*----------------- Constructors -------------------------------------------*/

    /**
     * This Ctor creates a TargetMetadata instance from existing metadata that is stored in an XML file. It delegates
     * to the two-argument Ctor.
     * 
     * @param targetType
     *            Target type requested
     */
    public  TargetMetadata(final String targetType) 
    throws SAXException, FileNotFoundException
    {

        this(targetType, false);

    }

    /**
     * The main Ctor.
     * 
     * @param bUsingOCMPlugins
     *            When true, the OCM versions of the plugins are used.
     */
    public  TargetMetadata(final String targetType, final boolean bUsingOCMPlugins)
    throws SAXException, FileNotFoundException
    {
        /*----------------------- Initialize ---------------------------------*/
        m_strTargetType = targetType;
        
        if (s_log.isEnabledFor(Logger.DEBUG))
        {
            s_log.debug("Parsing metadata for \"" + targetType + "\"");
        }
        // Order matters here. Every later step reads m_elementMetadataRoot. The display node must
        // be set before setTargetMetadataVersion, because its missing-version warning uses
        // getTypeDisplayString; otherwise the warning would show only the raw target type.
        m_elementMetadataRoot = getTargetMetadata(bUsingOCMPlugins);
        setDisplayNode();
        setTargetMetadataVersion();
        m_typeProperties = typeProps();
        m_dynamicProps = dynamicProps();
        m_instanceProps = instanceProps();
        // Parsed last. This step also sets m_bCollectedAcrossNodes, so targetTypeCrossesHosts is
        // meaningful only after construction completes.
        m_hashConfigMetrics = configMetricDefns();
    }

    protected static boolean isApplicableForOcm(final String agentMode) {
        return Collector.isApplicableForOcm(agentMode);
    }

    /**
     * Returns a type property hash Map for the specified targetType
     * 
     * @return map of type properties.
     */
    private HashMap typeProps() throws SAXException
    {
        HashMap result = new HashMap();
        NodeList nl = m_elementMetadataRoot.getElementsByTagName("TypeProperties");
        // Only the first TypeProperties element is read; later ones are ignored.
        if (nl.getLength() > 0)
        {
            Node child = nl.item(0);
            // This should be a TypeProperties element
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                NodeList children = child.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    // Property nodes are ELEMENT nodes named "TypeProperty", not "white space" TEXT
                    // nodes
                    Node trueChild = children.item(i);
                    if (trueChild.getNodeType() == Node.ELEMENT_NODE
                        && trueChild.getNodeName().equals("TypeProperty"))
                    {
                        NamedNodeMap attrs = trueChild.getAttributes();
                        Node propName = attrs.getNamedItem("PROPERTY_NAME");
                        Node propValue = attrs.getNamedItem("PROPERTY_VALUE");
                        // A TypeProperty lacking either attribute is skipped. When a name repeats,
                        // the last value wins.
                        if (propName != null && propValue != null)
                        {
                            s_log.debug("Recording type property (" + propName.getNodeValue() + ", "
                                + propValue.getNodeValue() + ") for target type " + m_strTargetType);
                            result.put(propName.getNodeValue(), propValue.getNodeValue());
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /** return true when the Target Type associatd with this metadata requires a unique Id */
    public boolean getIsUniqueIdReqd()
    {
        boolean result = false;
        // Only the exact value "1" counts as required; "true" or "yes" give false.
        String required = (String)m_typeProperties.get("is_unique_id_required");
        if (required != null && required.equals("1"))
        {
            result = true;
        }
        return result;
    }

    /**
     * Parse the instance properties metadata.
     * 
     * @return a Vector of InstanceProperty objects. (DynamicProperties are not included)
     */
    private Vector instanceProps() throws SAXException
    {
        Vector result = new Vector();
        NodeList nl = m_elementMetadataRoot.getElementsByTagName("InstanceProperties");
        if (nl.getLength() > 0)
        {
            Node child = nl.item(0);
            // This should be a InstanceProperties element
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                NodeList children = child.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    Node trueChild = children.item(i);
                    if (trueChild.getNodeType() == Node.ELEMENT_NODE
                        && trueChild.getNodeName().equals("InstanceProperty"))
                    {
                        // Only InstanceProperty children are collected; DynamicProperties siblings
                        // are handled by dynamicProps.
                        result.add(new InstanceProperty((Element) trueChild));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parse the instance properties metadata looking for getting reference to dynamic properties.
     * 
     * @return a Vector of DynamicProperties objects.
     */
    private Vector dynamicProps() throws SAXException
    {
        Vector result = new Vector();
        NodeList nl = m_elementMetadataRoot.getElementsByTagName("InstanceProperties");
        if (nl.getLength() > 0)
        {
            Node child = nl.item(0);
            // This should be a "InstanceProperties" element
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                NodeList children = child.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    Node trueChild = children.item(i);
                    if (trueChild.getNodeType() == Node.ELEMENT_NODE
                        && trueChild.getNodeName().equals("DynamicProperties"))
                    {
                        // Look for Node attributes: PROP_LIST
                        NamedNodeMap attrs = trueChild.getAttributes();
                        Node propList = attrs.getNamedItem("PROP_LIST");
                        Node agentMode = attrs.getNamedItem(TargetMetadata.XML_ATTR_AGENT_MODE);
                        //Dynamic properties are applicable if following conditions are met:
                        //(1) it has a property list, and
                        //(2) it is applicable to this process.
                        if (null != propList
                        	&& null != agentMode
                            && isApplicableForOcm(agentMode.getNodeValue()))
                        {
                            DynamicProperties dynProp = new DynamicProperties((Element) trueChild);

                            //If the properties do their own fetching, be sure that all ids are supported by this process:
                            if(dynProp.areAllApplicableFetchletIdsSupported()) {
                                result.add(dynProp);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Indicates whether the metadata has been converged. Internal method.
     * 
     * @return true only when the metadata has been "converged"
     */
    public boolean isMetadataConverged()
    {
        if (m_elementMetadataRoot.hasAttribute(ATTR_OCM_GC_MERGED))
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other value
            // reads as not converged.
            return Boolean.valueOf(m_elementMetadataRoot.getAttribute(ATTR_OCM_GC_MERGED)).booleanValue();
        }
        return false;
    }

    /**
     * Private method that assigns the metadata version to the member variable. This value is required, so a missing
     * attribute triggers a log statement in addition to leaving the value null.
     */
    private void setTargetMetadataVersion()
    {
        if (m_elementMetadataRoot.hasAttribute(ATTR_META_VER))
        {
            m_metadataVersion = m_elementMetadataRoot.getAttribute(ATTR_META_VER);
        }
        else
        {
            // A missing META_VER only logs a warning; construction continues with a null version.
            if (s_log.isEnabledFor(Logger.WARN))
                s_log.warn(TargetsMetadataMsgID.META_VER_MISSING, 
						   new String[]{getTypeDisplayString()});
        }
    }

    /**
     * Method that parses a target type's metadata file and returns its simplified root element.
     * 
     * @param bOCM
     *            When true, the OCM metadata is used.
     */
    private Element getTargetMetadata(final boolean bOCM)
    throws SAXException, FileNotFoundException
    {

        Element metadataRoot = null;

        /* Figure out what kind of metadata we are to be interested in: */
        String pluginsPath;
        try
        {
            // OCM plugins always read from the "ocm" metadata directory. Otherwise the directory
            // is the plugin id registered for the target type, and a RuntimeException from that
            // lookup becomes a SAXException.
            if (bOCM)
                pluginsPath = "ocm";
            else
                pluginsPath = PluginsMetadata.getPluginId(m_strTargetType);
        }
        catch (RuntimeException e)
        {
            throw new SAXException("Error reading plugins metadata for type \"" + m_strTargetType + "\". "
                + e.getMessage(), e);
            
        }
        String fileName = null;
        
        // The file is <CCR root>/<metadata path for the plugin>/<target type>.xml; for target type
        // host the name ends in host.xml.
        fileName = FileSpec.catfile(new String[] {
          Collector.getCCRRoot(), UplinkPath.getMetadataPath(pluginsPath),
          new StringBuffer().append(m_strTargetType).append(".xml").toString() });          
        FileInputStream fileInputStream = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Coalescing merges CDATA sections into adjacent text nodes, so readers see one text
            // node per run of character data.
            factory.setCoalescing(true);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // Create an InputSource instance for the metadata file we want to parse
            fileInputStream = new FileInputStream(fileName);
            InputSource metadataInputSource = new InputSource(fileInputStream);

            // Set the system id on this input source for resolving the DTD
            metadataInputSource.setSystemId(getMetadataSystemId(pluginsPath));

            //Get the parsed document, close the metadata file, and get its root element
            Document metadataDoc = docBuilder.parse(metadataInputSource);
            // Closed as soon as parsing succeeds. The finally block closes it again, which has no
            // effect on an already closed FileInputStream.
            fileInputStream.close();

            //Derive a simpler doc from the parsed one: 
            final Document simpleDoc = makeNewSimpleDoc(metadataDoc);
            metadataRoot = findMetadataRoot(simpleDoc);

        }
        catch (FileNotFoundException fne)
        {
            // Just rethrow this one.
            throw fne;
        }
        catch (IOException ex)
        {
            // FileNotFoundException is caught above this one because it is a subclass of
            // IOException. It reaches the caller unwrapped, so a missing metadata file can be told
            // apart from a read error.
            throw new SAXException(
                new StringBuffer()
                    .append("Error reading target metadata file for type ")
                    .append(m_strTargetType).toString(), ex);
        }
        catch (SAXException ex)
        {
            // This also wraps SAXExceptions from getMetadataSystemId and findMetadataRoot. A
            // missing TargetMetadata root is therefore reported as a parse error for the type.
            throw new SAXException(
                new StringBuffer()
                    .append("Error parsing target metadata file for ")
                    .append(m_strTargetType).toString(), ex);
        }
        catch (ParserConfigurationException pce)
        {
            throw new SAXException("Error creating DOM document for parsing metadata", pce);
        }
        finally
        {
            // Release the metadata file also when parsing fails
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    // Nothing more to do
                }
            }
        }

        return metadataRoot;
    }

    /**
     * Appends a simplified version of supplied document to the root of a new document.
     */
    private Document makeNewSimpleDoc(final Document fullDoc) throws ParserConfigurationException
    {
        //Create the new document:
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder docBuilder = factory.newDocumentBuilder();
        final Document simpleDoc = docBuilder.newDocument();
        
        //Insert a copy of the root node:
        Element rootNode = fullDoc.getDocumentElement();
        // The shallow clone keeps the root's attributes, such as META_VER and OCM_GC_MERGED, but
        // none of its children. Children are added selectively below.
        rootNode = (Element)rootNode.cloneNode(false);
        rootNode = (Element)simpleDoc.importNode(rootNode, true);
        simpleDoc.appendChild(rootNode);
        
        //Go over the nodes of orig root and add those that we need:
        final NodeList children = fullDoc.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node child = children.item(i);
            /* Only interested in ELEMENTS */
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                /* Import element nodes of interest */
                if ("Metric".equals(child.getNodeName())) {
                    // only keep metrics that may be used
                    NamedNodeMap attrs = child.getAttributes();
                    Node agentMode = attrs.getNamedItem(TargetMetadata.XML_ATTR_AGENT_MODE);
                    // A Metric without AGENT_MODE, or with a mode not applicable to this process,
                    // is dropped here and never reaches configMetricDefns.
                    if (null != agentMode && isApplicableForOcm(agentMode.getNodeValue())) {
                        rootNode.appendChild(simpleDoc.importNode(child, true));
                    }
                }
                else if ("Display".equals(child.getNodeName())
                         || "TypeProperties".equals(child.getNodeName())
                         || "InstanceProperties".equals(child.getNodeName()))
                {
                    // Besides applicable metrics, only direct children named Display,
                    // TypeProperties and InstanceProperties are kept. Every other top-level
                    // element is discarded, so later lookups on the root cannot see it.
                    rootNode.appendChild(simpleDoc.importNode(child, true));                    
                }
            }
        }
        return simpleDoc;
    }

    /**
     * Private method that makes the finds the root metadata node.
     */
    private Element findMetadataRoot(final Document metadataDoc)
    throws SAXException
    {
        Element metadataRoot = null;
        /*
         * Locate the TargetMetadata element by looping through the child nodes of the document.
         */
        NodeList children = metadataDoc.getChildNodes();
        // The loop stops at the first TargetMetadata element. A document whose root has another
        // name throws below.
        for (int i = 0; i < children.getLength() && metadataRoot == null; i++)
        {
            Node potentialTargetMetadata = children.item(i);

            // Test that the element name is targetMetadata
            if (potentialTargetMetadata.getNodeType() == Node.ELEMENT_NODE
                && potentialTargetMetadata.getNodeName().equals("TargetMetadata"))
            {
                metadataRoot = (Element) potentialTargetMetadata;
            }
        }
        if (metadataRoot == null)
        {
            throw new SAXException("Unable to locate TargetMetadata element.");
        }
        return metadataRoot;
    }

    /**
     * Returns the system ID for the metadata directory of the specified plugins ID.
     * 
     * @param pluginsID
     *            The plugins ID. This is also the directory name.
     */
    private String getMetadataSystemId(final String pluginsID) 
    throws SAXException
    {
        try
        {
            File dtdFile = new File(FileSpec.catfile(new String[] { Collector.getCCRRoot(),
                                                                    UplinkPath.getMetadataPath(pluginsID) }));
            // For an existing directory, File.toURL appends a trailing slash. That makes relative
            // references resolve inside the directory rather than against its parent.
            return dtdFile.toURL().toExternalForm();
        }
        catch (MalformedURLException e)
        {
            throw new SAXException("Error in constructing URL for metadata SystemID", e);
        }
    }

    /**
     * Private method that parses out config metrics in to a map of Strings mapping to Vectors that contain lists
     * of <code>Metric</code> elements.
     * 
     * @return <code>HashMap</code> mapping a metricName to a List of Metric elements.
     * @exception SAXException
     *                if error occurs.
     */
    private HashMap configMetricDefns()
    throws SAXException
    {
        HashMap<String, Object> hash = new HashMap<String, Object>();
        Metric config = null;

        /* List of Metric elements. */
        NodeList configMetrics = m_elementMetadataRoot.getElementsByTagName("Metric");
        // getElementsByTagName matches Metric elements at any depth below the root, in document
        // order.
        for (int i = 0; i < configMetrics.getLength(); i++)
        {
            Node potentialConfig = configMetrics.item(i);

            /* Skip non-elements, i.e., text, etc. */
            if (potentialConfig.getNodeType() == Node.ELEMENT_NODE)
            {
                NamedNodeMap attrs = potentialConfig.getAttributes();
                Node metricName = attrs.getNamedItem("NAME");
                attrs.getNamedItem("CONFIG");
                Node agentMode = attrs.getNamedItem(TargetMetadata.XML_ATTR_AGENT_MODE);
                Node collectOnAllNodesItem = attrs.getNamedItem("COLLECT_ON_ALL_NODES");
                if (null != agentMode && isApplicableForOcm(agentMode.getNodeValue()))
                {
                    config = new Metric((Element) potentialConfig);
                    // Metrics not valid for midtier are skipped entirely and do not affect the
                    // cross-host flag.
                    if (config.isMidTierValid())
                    {
                        String configMetName = metricName.getNodeValue();
                        // Several Metric elements may share a NAME. They are kept in document
                        // order in one ValiditySelectorList, from which getMetric picks.
                        if (hash.containsKey(configMetName))
                        {
                            // Already have a list so add the metric.
                            ((ValiditySelectorList) hash.get(configMetName)).add(config);
                        }
                        else
                        {
                            // Create list
                            final Vector vConfigMetricDefns = new ValiditySelectorList();
                            vConfigMetricDefns.add(config);
                            hash.put(configMetName, vConfigMetricDefns);
                        }
                        // if any metric config needs to know about hosts, then all do
                        if (collectOnAllNodesItem != null
                            && java.lang.Boolean.valueOf(collectOnAllNodesItem.getNodeValue()).booleanValue())
                        {
                            m_bCollectedAcrossNodes = true;
                        }
                    } // end if supported on midtier
                }// end if supported on target
            }
        } // end for

        // Return the map of config definitions
        return hash;
    }

    /**
     * Public method to determine if this target supports <code>ConfigMetrics</code>.
     * 
     * @return true if type has config metrics, otherwise false.
     */
    public boolean supportsConfigMetrics()
    {
        // True when at least one metric survived both the agent-mode and the midtier filters.
        return m_hashConfigMetrics.size() > 0;
    }

    /**
     * Private method that sets the display node.
     * 
     * @Exception SAXException
     *                Malformed XML data, etc.
     */
    private void setDisplayNode()
    throws SAXException
    {
        m_displayNode = null;

        // Grab the root level child nodes
        NodeList children = m_elementMetadataRoot.getChildNodes();
        // Only the first direct Display child is used. Without one, getTypeDisplayString falls
        // back to the target type.
        for (int i = 0; i < children.getLength() && m_displayNode == null; i++)
        {
            Node child = children.item(i);
            // Look for the Display tag
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Display"))
            {
                m_displayNode = new Display((Element) child);
            }
        }
    }

    /**
     * Public method for getting the display type text for this entity. When no Display node was parsed, the target
     * type is returned.
     * 
     * @return the string for the target text value or the display type.
     */
    public String getTypeDisplayString()
    {
        String typeText = m_strTargetType;
        if (m_displayNode != null)
        {
            typeText = m_displayNode.getDisplayName();
        }
        return typeText;
    }

    /**
     * Public accessor method that returns the metadataVersion of this instance.
     * 
     * @return A <code>String</code> containing the value of the <code>META_VER</code> attribute on the
     *         root element, or null if no such attribute exists.
     */
    public String getMetadataVersion()
    {
        return m_metadataVersion;
    }

    /**
     * Public method to acquire a specific metric for this target type and specific target instance.
     * 
     * If no metric with the name is found on this target type, null is returned. Otherwise the metric valid for the
     * supplied target is returned.
     * 
     * @param name
     *            The name Of the Metric to get.
     * @param target
     *            The specific target in which the metric will be harvested.
     * @return Metric element for this metric or null if Metric not supported.
     */
    public Metric getMetric(final String name, final Target target)
    {
        Metric result = null;
        ValiditySelectorList metrics = (ValiditySelectorList) m_hashConfigMetrics.get(name);
        if (metrics == null)
        {
            //No such metric is defined for this target
            return null;
        }
        // Which of the same-named definitions applies to this target is decided by
        // getValidElement.
        result = (Metric) metrics.getValidElement(target);
        return result;
    }

    /**
     * Public method that returns the metric element with a particular name from the target
     * metadata. If no metric with the name is found on this type, null is returned.
     * 
     * @param name
     *            The name of the metric to get.
     * @return Metric element for this metric or null only if Metric not supported.
     */
    public Metric getMetric(final String name)
    {
        Metric result = null;
        ValiditySelectorList metrics = (ValiditySelectorList) m_hashConfigMetrics.get(name);
        if (metrics != null)
        {
            if (metrics.size() >= 1)
            {
            	// Returns the first definition in document order, without checking validity
            	// against any target.
            	result = (Metric) metrics.get(0);
            }
        }
        return result;
    }

    /**
     * Public method that acquires Vector containing the dynamic properties definition,created in order of inclusion in
     * the xml.
     * 
     * @return Vector of DynamicProperties objects.
     */
    public Vector getDynProps()
    {
        return m_dynamicProps;
    }

    /**
     * Public method that indicates whether the metrics for this target type must be collected from multiple hosts.
     * 
     * @return true iff one or more metrics for this target type must be collected from multiple hosts.
     */
    public boolean targetTypeCrossesHosts()
    {
        return m_bCollectedAcrossNodes;
    }

    /**
     * Gets the instance (static) properties defined for this type
     * 
     * @return a Vector containing the instance property definitions
     */
    public Vector getInstanceProps()
    {
        return m_instanceProps;
    }

    /**
     * Public method that returns the instance property with a particular name. If no property with the name is found
     * on this type, null is returned.
     * 
     * @param name
     *            The name of the property to get.
     * @return Property element for this property or null (if property is not supported).
     */
    public InstanceProperty getInstanceProperty(final String name)
    {
        // A null name returns null instead of being compared.
        if (name == null)
        {
            return null;
        }

        InstanceProperty prop = null;
        // Linear scan in definition order; the first property with exactly this name wins.
        for (int i = 0; i < m_instanceProps.size(); i++)
        {
            prop = m_instanceProps.elementAt(i);
            if (prop.getName().equals(name))
            {
                return prop;
            }
        }
        // Property not supported.
        return null;
    }
}
