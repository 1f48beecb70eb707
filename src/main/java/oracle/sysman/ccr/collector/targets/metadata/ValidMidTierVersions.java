package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.util.Utils;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A range of mid-tier (metadata) versions: &lt;ValidMidTierVersions START_VER="a" END_VER="b"/&gt;
 * is valid when a &lt;= the version of ocm_midtier.ver &lt; b; a missing bound is open.
 */
class ValidMidTierVersions implements ValiditySelector
{
   private String m_startVer;
   private String m_endVer;

   ValidMidTierVersions(Element elem) throws SAXException
   {
      m_startVer = elem.getAttribute("START_VER");
      m_endVer = elem.getAttribute("END_VER");
   }

   public boolean isElementValid(Target target) throws SAXException
   {
      try
      {
         String version = CCRMetadataVer.getMetadataVer();
         return (m_startVer.length() == 0 || Utils.compareVersions(version, m_startVer) >= 0)
            && (m_endVer.length() == 0 || Utils.compareVersions(version, m_endVer) < 0);
      }
      catch (RuntimeException e)
      {
         throw new SAXException("Unable to check the mid-tier version: " + e.getMessage(), e);
      }
   }
}
