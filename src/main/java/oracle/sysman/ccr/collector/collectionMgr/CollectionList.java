/*
 * Reads a target type's collection definitions from collections/<type>.xml under the metadata
 * directory of the type's plugin in the CCR root. It parses that file with a default DOM parser
 * and appends one Collection per Collection element, in document order.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The collections of a target type, read from collections/&lt;type&gt;.xml in the type's metadata
 * directory:
 * &lt;Collections&gt;&lt;Collection NAME="…" AGENT_MODE="OCM"&gt;&lt;Metric NAME="…"/&gt;…&lt;/Collection&gt;&lt;/Collections&gt;.
 * A type without that file has no collections.
 */
public class CollectionList extends Vector
{
   public CollectionList(String targetType) throws IOException, SAXException, ParserConfigurationException
   {
      File file = new File(FileSpec.catfile(new String[] { Collector.getCCRRoot(),
         UplinkPath.getMetadataPath(PluginsMetadata.getPluginId(targetType)), "collections", targetType + ".xml" }));
      // A missing file yields an empty list rather than an error, while parse and I/O errors still
      // propagate to the caller.
      if (!file.exists())
      {
         return;
      }
      // getElementsByTagName searches the whole document, so Collection elements nested at any
      // depth are included, not only children of the root.
      NodeList collections = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("Collection");
      for (int i = 0; i < collections.getLength(); i++)
      {
         add(new Collection((Element) collections.item(i)));
      }
   }
}
