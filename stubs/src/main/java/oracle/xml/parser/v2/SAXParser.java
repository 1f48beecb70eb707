/*
 * Stand-in for oracle.xml.parser.v2.SAXParser of the maker's XML parser library (not served),
 * which the code loads by name through XMLReaderFactory.createXMLReader. It hands the parse on
 * to the JDK's own SAX parser (namespace-aware); features such as validation pass through.
 */
package oracle.xml.parser.v2;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class SAXParser extends XMLFilterImpl
{
   public SAXParser() throws ParserConfigurationException, SAXException
   {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      setParent(factory.newSAXParser().getXMLReader());
   }
}
