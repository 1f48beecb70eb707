package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The display name of a metadata element: the text of its Label child, else its own text.
 */
public class Display
{
   private String m_displayName;

   public Display(Element elem) throws SAXException
   {
      NodeList labels = elem.getElementsByTagName("Label");
      m_displayName = (labels.getLength() > 0 ? labels.item(0) : elem).getTextContent().trim();
   }

   public String getDisplayName()
   {
      return m_displayName;
   }
}
