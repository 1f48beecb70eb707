package oracle.sysman.ccr.collector.targets.metadata;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One Metric element of a target type's metadata: its name, the table it fills (TableDescriptor),
 * the query descriptors that collect it and the conditions (ValidIf, ValidMidTierVersions) under
 * which it applies.
 */
public class Metric implements ValiditySelectorEnabled
{
   /** Metric TYPE attribute values; a configuration metric is a TABLE. */
   private static final HashMap s_typeIds = new HashMap();
   /** USAGE_TYPE attribute values; 1 and 2 allow several key columns. */
   private static final HashMap s_usageTypeIds = new HashMap();
   static
   {
      s_typeIds.put("NUMBER", new Integer(0));
      s_typeIds.put("STRING", new Integer(1));
      s_typeIds.put("TABLE", new Integer(2));
      s_typeIds.put("RAW", new Integer(3));
      s_usageTypeIds.put("DEFAULT", new Integer(0));
      s_usageTypeIds.put("VIEW_COLLECT", new Integer(1));
      s_usageTypeIds.put("HIDDEN_COLLECT", new Integer(2));
   }

   private String m_name;
   private String m_agentMode;
   private int m_typeId = 2;
   private int m_usageTypeId = 0;
   private boolean m_incremental = false;
   private TableDescriptor m_tblDesc = null;
   private ValiditySelectorList m_queryDescList = new ValiditySelectorList();
   private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();
   private ValiditySelectorList m_ValidMidTierVerList = new ValiditySelectorList();

   public Metric(Element elem) throws SAXException
   {
      m_name = elem.getAttribute("NAME");
      m_agentMode = elem.getAttribute(TargetMetadata.XML_ATTR_AGENT_MODE);
      m_typeId = getId(s_typeIds, elem, "TYPE", m_typeId);
      m_usageTypeId = getId(s_usageTypeIds, elem, "USAGE_TYPE", m_usageTypeId);
      m_incremental = Boolean.valueOf(elem.getAttribute("IS_INCREMENTAL")).booleanValue();

      NodeList children = elem.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
         Node child = children.item(i);
         if (child.getNodeType() != Node.ELEMENT_NODE)
         {
            continue;
         }
         String name = child.getNodeName();
         if (name.equals(TableDescriptor.TAGNAME))
         {
            m_tblDesc = new TableDescriptor((Element) child);
         }
         else if (name.equals(QueryDescriptor.TAGNAME))
         {
            // A query descriptor for other agent modes only is left out
            Node mode = child.getAttributes().getNamedItem(TargetMetadata.XML_ATTR_AGENT_MODE);
            if (mode == null || TargetMetadata.isApplicableForOcm(mode.getNodeValue()))
            {
               m_queryDescList.add(new QueryDescriptor((Element) child));
            }
         }
         else if (name.equals("ValidIf"))
         {
            m_ValidIfList.add(new ValidIf((Element) child));
         }
         else if (name.equals("ValidMidTierVersions"))
         {
            m_ValidMidTierVerList.add(new ValidMidTierVersions((Element) child));
         }
      }
      if (m_tblDesc == null)
      {
         throw new SAXException("Metric " + m_name + " has no " + TableDescriptor.TAGNAME);
      }
      m_tblDesc.setMetricRef(this);
   }

   /**
    * A table metric built in code (e.g. the diagnostic checks metric); it is not collected by the
    * grid agent harvester.
    */
   public Metric(String name, boolean incremental, boolean applicableForGC, TableDescriptor tblDesc, QueryDescriptor queryDesc)
   {
      m_name = name;
      m_incremental = incremental;
      m_agentMode = applicableForGC ? "OCM,GC" : "OCM";
      m_tblDesc = tblDesc;
      m_queryDescList.add(queryDesc);
      m_tblDesc.setMetricRef(this);
   }

   private static int getId(HashMap ids, Element elem, String attr, int defaultId) throws SAXException
   {
      if (!elem.hasAttribute(attr))
      {
         return defaultId;
      }
      Integer id = (Integer) ids.get(elem.getAttribute(attr));
      if (id == null)
      {
         throw new SAXException("Invalid " + attr + " " + elem.getAttribute(attr) + " for metric " + elem.getAttribute("NAME"));
      }
      return id.intValue();
   }

   public int getTypeId()
   {
      return m_typeId;
   }

   public int getUsageTypeId()
   {
      return m_usageTypeId;
   }

   public boolean isIncremental()
   {
      return m_incremental;
   }

   public TableDescriptor getTblDesc()
   {
      return m_tblDesc;
   }

   public boolean isApplicableForGC()
   {
      return Collector.isApplicableForGC(m_agentMode);
   }

   public boolean isMidTierValid() throws SAXException
   {
      return m_ValidMidTierVerList.isValid(null);
   }

   public boolean isElementValid(Target target) throws SAXException
   {
      return m_ValidIfList.isValid(target);
   }

   /**
    * The first query descriptor valid for the target, or null.
    */
   public QueryDescriptor getQueryDescriptor(Target target)
   {
      return (QueryDescriptor) m_queryDescList.getValidElement(target);
   }

   /**
    * Position of the column of the given NAME in the table descriptor, or -1.
    */
   public int findColumnId(String columnName)
   {
      Vector colDescs = m_tblDesc.getColDescs();
      for (int i = 0; colDescs != null && i < colDescs.size(); i++)
      {
         if (((ColumnDescriptor) colDescs.get(i)).getName().equals(columnName))
         {
            return i;
         }
      }
      return -1;
   }
}
