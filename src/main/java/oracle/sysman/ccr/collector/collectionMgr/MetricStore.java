package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The MetricStore class uses the DOM API to parse the 
 * AllTargetsConfig.xml and build a list of valid metrics for each
 * of the target types. This class is used by the Collection Manager  
 * to check whether a metric may be collected for a target type. 
 */
public class MetricStore
{

    private static final String TARGET_ELEMENT = "Target";
    private static final String METRIC_ELEMENT = "Metric";
    private static final String TARGET_ATTR_TYPE = "type";
    private static final String TARGET_ATTR_INHERIT_PARENT = "inheritParent";
    private static final String TARGET_ATTR_INCLUDE_ALL = "includeAll";
    private static final String ALL_METRICS = "__ALL";
    private static final String INCLUDE_PREFIX = "IN:";
    private static final String EXCLUDE_PREFIX = "EX:";

    /**
     * Static, so every instance shares the result of the most recent existence check. While it is
     * false, isMetricPresent allows every metric.
     */
    private static boolean m_fileExists     = true;

    private Logger m_log = Logger.getInstance(MetricStore.class);

    /* contains all target type with its corresponding allowed metric in a list*/
    Map targetMetricMap = new HashMap();
    /* contains a particular target type metric list*/
    Map targetTypeMetricListMap = new HashMap();

    
    /**
     * Constructor, accepts the AllTargetsConfig.xml. tries to construct the DOM and build
     * all the valid metrics in a data structure
     * @param allTargetsConfigXMLFilePath, the AllTargetsConfig.xml path
     */
    public MetricStore(String allTargetsConfigXMLFilePath)
    {
        /* check if the file exists */
        if ( this.isFileExists( allTargetsConfigXMLFilePath ) )
        {
            // The file exists but may not parse. In that case buildAllTargetMetrics yields an
            // empty map, never null, and with no entries every later lookup finds no list and
            // allows the metric.
            Map map = null;
            /* build the map for all metrics presents */
            map = this.buildAllTargetMetrics( allTargetsConfigXMLFilePath );
            if( map != null )
            {
                this.targetMetricMap = map;
            }
        }
    }

    /**
     * check if a file is exists
     * @param fileName
     * @return true if file exists;otherwise false
     */
    private boolean isFileExists( String fileName )
    {
        /** check if the collection manager ALLTargxml configuration file exists or not*/
        try
        {
            // A null name throws here. The catch then leaves m_fileExists at its previous value,
            // which is initially true.
            File allTargFile = new File( fileName );
            /* check whether this file is present or not*/
            m_fileExists = allTargFile.exists();
        }
        catch ( Exception e )
        {
            if ( m_log.isDebugEnabled() )
            {
                e.printStackTrace();
            }
        }
        return m_fileExists;
    }// end

    /**
     * method that collection manager will call to check whether a metric may be collected
     * for a target type or not
     * @param targetType, the target type
     * @param metricName , the metric name
     * @return boolean, false if the metric is not allowed for the given target type,
     * otherwise true. 
     */
    boolean isMetricPresent( String targetType, String metricName )
    {
        // The default is allowed: a missing file, or a target type with no list, permits every
        // metric.
        boolean metricNotPresent = true;
        List listOfAllowedMetricsForTT = null;
        String targetTypeVa = null;
        if ( this.m_fileExists )
        {
            /* convert both target type and metric name into upper case before use*/
            targetTypeVa = targetType.toUpperCase();
            metricName = metricName.toUpperCase();

            // This uses containsKey rather than a null check, so a null list for an unknown type
            // is cached too and the pattern search is not repeated.
            if ( this.targetTypeMetricListMap.containsKey( targetTypeVa ) )
            {
                listOfAllowedMetricsForTT = (List) this.targetTypeMetricListMap.get( targetTypeVa );
            }
            else
            {
                listOfAllowedMetricsForTT = this.getMetricsForTarget( targetTypeVa );
                /* put it to the targetMetricListMap */
                this.targetTypeMetricListMap.put( targetTypeVa, listOfAllowedMetricsForTT );
            }
            metricNotPresent = this.checkMetricListForMetric( targetTypeVa, metricName, listOfAllowedMetricsForTT );

        }
        return metricNotPresent;
    }

    /**
     * This method do the actual checking for a metric name against the metrics list
     * @param targetType
     * @param metricName
     * @param listOfAllowedMetricsForTT
     * @return boolean, false if the metric is excluded or not included in the metrics list, else true
     */
    private boolean checkMetricListForMetric( String targetType, String metricName, List listOfAllowedMetricsForTT )
    {

        // A metric is denied when EX:<metric> is present, or when neither IN:__ALL nor IN:<metric>
        // is. For example, [IN:__ALL, EX:CPU] denies CPU and allows MEM, and [IN:MEM] allows MEM
        // and denies CPU. An empty list denies everything; a null list allows everything.
        boolean metricNotPresent = true;
        if ( m_log.isDebugEnabled() )
        {
            m_log.debug( "Target type inside MetricStore Method" + targetType );
            m_log.debug( "Metric name inside MetricStore method" + metricName );
            m_log.debug( "List of allowed metrics for this target type" + listOfAllowedMetricsForTT );
            if ( listOfAllowedMetricsForTT != null )
            {
                m_log.debug( "is include all prefix set? " + listOfAllowedMetricsForTT.contains( INCLUDE_PREFIX + ALL_METRICS ) );
                m_log.debug( "is this metric is exclude prefixed? " + listOfAllowedMetricsForTT.contains( EXCLUDE_PREFIX + metricName ) );
                m_log.debug( "is this metric is include prefixed? " + listOfAllowedMetricsForTT.contains( INCLUDE_PREFIX + metricName ) );
            }
        }
        /* not allowed if neither covered by include all nor include prefixed, or if exclude prefixed */
        if ( listOfAllowedMetricsForTT != null
                && ( !listOfAllowedMetricsForTT.contains( INCLUDE_PREFIX + ALL_METRICS ) || listOfAllowedMetricsForTT.contains( EXCLUDE_PREFIX + metricName ) )
                && ( listOfAllowedMetricsForTT.contains( EXCLUDE_PREFIX + metricName ) || !listOfAllowedMetricsForTT.contains( INCLUDE_PREFIX + metricName ) ) )
        {
            metricNotPresent = false;
        }

        return metricNotPresent;
    }

    /**
     * this method picks the all valid metrics for the given targetype from the metricMap member
     * @param targetType, target type whose allowed metric list we need
     * @return List, the entire allowed metric list for the targetType
     */
    private List getMetricsForTarget( String targetType )
    {

        List listOfAllowedMetrics = null;
        if ( targetType != null )
        {

            targetType = targetType.toUpperCase();
            /* call getTargetType(. ) to get the most appropriate matching target type */
            targetType = getTargetType( targetType );

            // When no key matches, getTargetType returns "". That finds only a list stored for a
            // Target element without a type attribute, and otherwise null.
            listOfAllowedMetrics = (List) this.targetMetricMap.get( targetType );
        }
        return listOfAllowedMetrics;
    }

    /**
     * This method get the superclass target type for the given derived class(eg.WEBLOGIC -->OC4J)
     *@param: targetType,- type of target for which super class of target is being searched 
     *@return: will return the superclass target type otherwise will return empty String
     */
    private String getTargetType( String targetType )
    {
        // Keys may carry "*" or ".*" wildcards. A key whose stripped form equals the type wins at
        // once. Otherwise the stripped form is used as a regular expression matched anywhere in
        // the type, and only a match shorter than the whole type counts.
        String superClass = "";
        for ( Iterator tempIter = this.targetMetricMap.keySet().iterator(); tempIter.hasNext(); )
        {
            try
            {
                String key = (String) tempIter.next();
                RE reg = new RE( "(\\.\\*)|(\\*)" );
                // Every "*" and ".*" is removed, not only a trailing one; for example,
                // "WEBLOGIC.*" becomes "WEBLOGIC".
                String keyPattern = reg.subst( key, "" );
                /* if the targetType name and the xml name for target type are same */
                if ( targetType.equals( keyPattern ) )
                {
                    superClass = key;
                    break;
                }

                /* if not, then need to check the subelement of that target */
                reg = new RE( keyPattern );
                if ( reg.match( targetType ) )
                {
                    // A candidate replaces the current choice only if the current key is no longer
                    // than the candidate's matched text. For type "ORACLE_DATABASE_X" with keys
                    // "ORACLE*" and "ORACLE_DATABASE*", either HashMap order ends with
                    // "ORACLE_DATABASE*": 7 <= 15 lets it replace "ORACLE*", while 16 <= 6 blocks
                    // the reverse.
                    if ( reg.getParenCount() > 0 && superClass.length() <= reg.getParen( 0 ).length() )
                    {
                        /* not sure whether the super class for the targetType is
                         in the key set or not. */
                        if ( targetType.length() > reg.getParen( 0 ).length() )
                        {
                            superClass = key;
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // A key that fails to compile as a pattern is skipped, and the search goes on with
                // the next key.
                e.printStackTrace();
            }
        }
        return superClass;
    }

    /**
     * This method builds the target type to metrics map from the given file
     * @param allTargetMetricXMLFile
     * @return the map of target types and their allowed metrics
     */
    private Map buildAllTargetMetrics( String allTargetMetricXMLFile )
    {

        Map map = null;
        Document doc = null;
        doc = this.createDocument( allTargetMetricXMLFile );
        // createDocument returns null on any failure, and the Document overload then returns an
        // empty map.
        map = this.buildAllTargetMetrics( doc );
        doc = null;
        return map;

    }

    /**
     * This method create the Document object from the file
     * @param fileName - the full pathname of the allTargetMetricXMLFile
     * @return Document - the Document Object created for the file
     */
    private Document createDocument( String fileName )
    {
        Document document = null;
        try
        {
            File xmlFile = new File( fileName );
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            /* do not resolve external entities */
            try
            {
                // Each setFeature throws if the parser does not support it. One shared catch means
                // a failure on the first call also skips the later ones, while parsing still
                // proceeds.
                factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            }
            catch ( Exception ignored )
            {
            }
            // Unexpanded references stay in the tree as EntityReference nodes rather than their
            // replacement text.
            factory.setExpandEntityReferences( false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse( xmlFile );
            document.getDocumentElement().normalize();
        }
        catch ( Exception e )
        {
            // Any I/O or parse failure ends here, and the method returns null.
            e.printStackTrace();
        }
        return document;
    }

    /**
     * This method is building a map with key as TargetType and value as its list of metrics
     * @param document, Document,contains the AllTargetsConfig xml file representation
     * @return Map, which will have all the targets and their allowed metrics
     */
    private Map buildAllTargetMetrics( Document document )
    {
        // A type given by two Target elements keeps the list of the later one. An absent type
        // attribute becomes the key "".
        Map parentTargetMetricMap = null;
        // This is always a new map, even when document is null, so callers never receive null.
        parentTargetMetricMap = new HashMap();
        if ( document != null )
        {

            // getElementsByTagName lists Targets in document order, so an enclosing Target is
            // always in the map before its nested Targets look it up.
            String targetType = null;
            /* get all the targets from document */
            NodeList arrayOfTargets = document.getElementsByTagName( TARGET_ELEMENT );

            /* iterater through each of the targets and build up the map */
            for ( int i = 0; i < arrayOfTargets.getLength(); i++ )
            {
                /* get the target node */
                Element targetNode = (Element) arrayOfTargets.item( i );
                /* get the target type */
                String type = targetNode.getAttribute( TARGET_ATTR_TYPE ).toUpperCase();

                /* pick up the metrics for this target by calling method populateMetrics( .) */
                /* Get the parent node of Current target node*/
                Element parentNode = null;
                List parentMetricsList = null;
                // Only the direct parent is consulted; a grandparent's metrics reach a child only
                // through the parent's own list. A Target whose parent has another element name
                // inherits nothing.
                parentNode = targetNode.getParentNode() instanceof Element ? (Element) targetNode.getParentNode() : null;

                /* Checking if the Parent node is not Target Node,in that case, 
                 this call may throw an exception. To avoid that checking has
                 been placed to check parent Element is target node or not*/
                if ( parentNode != null && TARGET_ELEMENT.equals( parentNode.getNodeName() ) )
                {
                    /** if Parent node is having the target node entry, then 
                     its target type is picked and used to search in MAP
                     if the MAP has the entry for the parent target type
                     then grab the metrics list of parent target type
                     */
                    String parentTargetType = parentNode.getAttribute( TARGET_ATTR_TYPE ).toUpperCase();
                    /* using the parent target type to pick up its metrics from Map, if there is
                     any? */
                    parentMetricsList = (List) parentTargetMetricMap.get( parentTargetType );

                }
                /* pick the metrics for the current targetNode, passing the parent metric list,so
                 that it can inherit it, if need necessary */
                List metricsList = this.populateMetrics( targetNode, parentMetricsList );

                /* put the target type and metric list to the parentTargetMetricMap */
                parentTargetMetricMap.put( type, metricsList );
            }// end of for
        }
        return parentTargetMetricMap;
    }

    /**
     * This method picks the parent metrics list and the target node, available for a METRIC node
     * then, it creates a new list of metrics corresponds to the target node by inheriting the parent metrics
     * if necessary, and check for the excluded and include attributes and build up the list accordingly
     * @param targetNode, Element, the current target
     * @param parentMetricsList, List, list of available parent metrics
     * @return List, of metrics for the targetNode
     */
    private List populateMetrics( Element targetNode, List parentMetricsList )
    {
        /* to hold the target metrics list */
        List listOfMetricsForTarget = new ArrayList();
        if ( targetNode != null )
        {
            String targetInheritParent = null;
            String targetIncludeAll = null;
            boolean isToInheritParent = true;
            boolean isToIncludeAll = false;

            /* get inherit parent attribute */
            targetInheritParent = targetNode.getAttribute( TARGET_ATTR_INHERIT_PARENT );
            /* get targetIncludeAll attribute */
            targetIncludeAll = targetNode.getAttribute( TARGET_ATTR_INCLUDE_ALL );

            // inheritParent defaults to true and is off only for "false" in any case. includeAll
            // is on only for "true".
            isToInheritParent = "false".equalsIgnoreCase( targetInheritParent ) ? false : true;
            // includeAll discards everything inherited, so the list restarts as IN:__ALL plus
            // whatever EX: entries the Metric children add.
            isToIncludeAll = "true".equalsIgnoreCase( targetIncludeAll ) ? true : false;
            /* if the stated target inherits from parent target */
            if ( isToInheritParent && parentMetricsList != null )
            {
                /* then add the parent metrics to its list*/
                listOfMetricsForTarget.addAll( parentMetricsList );
            }
            /* if includeAll="true" is present for the target */
            if ( isToIncludeAll )
            {
                /* then clear the'listOfMetricsForTarget' because there is no necesity to hold any more
                 metrics as the 'METRIC'for the target should be included by default*/
                listOfMetricsForTarget.clear();
                /*add the include all entry to the list ,so that when CM check the metric is present */
                /*in the list, instead of search for individual metrics , it will see only one entry */
                /*which shows that all the metrics are allowed to collect. */
                listOfMetricsForTarget.add( INCLUDE_PREFIX + ALL_METRICS );
            }
            /* iterate through the list of 'METRIC' children associated with 'TARGET' node */
            NodeList childrenMetricsList = targetNode.getChildNodes();

            // getChildNodes gives direct children only, so Metric elements of nested Targets are
            // read in those Targets' own passes.
            for ( int itr = 0; itr < childrenMetricsList.getLength(); itr++ )
            {
                Node metricNode = childrenMetricsList.item( itr );
                if ( METRIC_ELEMENT.equals( metricNode.getNodeName() ) )
                {
                    Element metricElement = (Element) metricNode;
                    /* TO check whether there is any included metric statement present for that metric child */
                    String metricToInclude = metricElement.getAttribute( "include" ).toUpperCase();
                    /* TO check whether there is any Excluded metric statement present for that metric child */
                    String metricToExclude = metricElement.getAttribute( "exclude" ).toUpperCase();

                    String inc = INCLUDE_PREFIX;
                    String exc = EXCLUDE_PREFIX;
                    // In an include-all list, an include only removes a matching EX: entry,
                    // whether inherited or added earlier. Otherwise it adds IN:<name>.
                    if ( !("".equals( metricToInclude )) )
                    {

                        /* if the stated metric is excluded in the listOfMetricsForTarget */
                        if ( listOfMetricsForTarget.contains( exc + metricToInclude ) )
                        {
                            listOfMetricsForTarget.remove( exc + metricToInclude );
                        }
                        else if ( !listOfMetricsForTarget.contains( INCLUDE_PREFIX + ALL_METRICS )
                                && !listOfMetricsForTarget.contains( inc + metricToInclude ) )
                        {
                            listOfMetricsForTarget.add( inc + metricToInclude );
                        }
                    }

                    // Exclude runs after include on the same element, so include="A" exclude="A"
                    // leaves A denied. An EX: entry is recorded only in include-all lists;
                    // elsewhere, removing IN: is enough to deny.
                    if ( !"".equals( metricToExclude ) )
                    {
                        if ( listOfMetricsForTarget.contains( inc + metricToExclude ) )
                        {
                            listOfMetricsForTarget.remove( inc + metricToExclude );
                        }
                        if ( listOfMetricsForTarget.contains( INCLUDE_PREFIX + ALL_METRICS ) )
                        {
                            listOfMetricsForTarget.add( exc + metricToExclude );
                        }
                    }
                }
            }// end of for loop

        }
        return listOfMetricsForTarget;
    }
}
