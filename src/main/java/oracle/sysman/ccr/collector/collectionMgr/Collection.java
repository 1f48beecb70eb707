package oracle.sysman.ccr.collector.collectionMgr;

import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One collection of a target type: a named set of metrics collected (and uploaded) together, for
 * the agent modes of its AGENT_MODE attribute.
 */
public class Collection
{
   private String m_name;
   private String m_agentMode;
   private Vector m_metrics = new Vector();

   Collection(Element elem)
   {
      m_name = elem.getAttribute("NAME");
      m_agentMode = elem.getAttribute(Collector.XML_ATTR_AGENT_MODE);
      NodeList metrics = elem.getElementsByTagName("Metric");
      for (int i = 0; i < metrics.getLength(); i++)
      {
         m_metrics.add(((Element) metrics.item(i)).getAttribute("NAME"));
      }
   }

   public String getCollectionName()
   {
      return m_name;
   }

   /** The names of the collection's metrics. */
   public Vector getMetrics()
   {
      return m_metrics;
   }

   public boolean isApplicableForOcm()
   {
      return Collector.isApplicableForOcm(m_agentMode);
   }

   public boolean isApplicableForGC()
   {
      return Collector.isApplicableForGC(m_agentMode);
   }
}
