package oracle.sysman.ccr.collector.targets;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the targets file written by discovery: each Target element (any letter case)
 * becomes a Target, and its Property children (NAME, VALUE) become properties of that target.
 */
class TargetsXMLParser extends DefaultHandler
{
   private Vector m_targets = new Vector();

   private Target m_current = null;

   /**
    * Returns a target made from the attributes of a Target element.
    */
   public Target createTarget(final Attributes attributes) throws SAXException
   {
      return new Target(attributes);
   }

   public void startElement(final String namespaceUri, final String localName, final String qName, final Attributes attributes) throws SAXException
   {
      if (qName.equalsIgnoreCase("Target"))
      {
         m_current = createTarget(attributes);
         m_targets.add(m_current);
      }
      else if (qName.equalsIgnoreCase("Property") && m_current != null)
      {
         m_current.addProperty(attributes.getValue("NAME"), attributes.getValue("VALUE"));
      }
   }

   public void endElement(final String namespaceUri, final String localName, final String qName) throws SAXException
   {
      if (qName.equalsIgnoreCase("Target"))
      {
         m_current = null;
      }
   }

   /**
    * The targets read, in document order.
    */
   Vector getTargets()
   {
      return m_targets;
   }
}
