package oracle.sysman.ccr.collector.collectionMgr;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import oracle.sysman.ccr.collector.Collector;

import org.xml.sax.SAXException;

/**
 * This class writes the upload xml file with a stylesheet reference
 * so that the collection can be reviewed in a browser.
 */
public class XMLReviewWriter extends XMLUploadWriter
{
    /**
     * {0} becomes the CCR root, giving an href of "<root>/ccr/admin/xsl/preview_collection.xsl".
     */
    private static final String REVIEW_COLLECTION_XSL_FMT = "<?xml-stylesheet type=\"text/xsl\" href=\"{0}/ccr/admin/xsl/preview_collection.xsl\"?>\n";
    private static String XLS_REVIEW_STYLE;
    /**
     * Runs once at class load, so the CCR root is fixed at that moment. A null root is formatted
     * as the text "null".
     */
    static                      // for the xsl formatting
    {
        Object[] fmtArgs = new Object[1];
        fmtArgs[0] = Collector.getCCRRoot();
        XLS_REVIEW_STYLE = MessageFormat.format(REVIEW_COLLECTION_XSL_FMT, fmtArgs);
    }
    
    /**
     * Constructor
     * @param fileName 
     * @param results
     * @throws FileNotFoundException
     * @throws IOException
     */
    public XMLReviewWriter(String fileName, CollectionResultList results) throws FileNotFoundException, IOException
    {
        super(fileName, results);
    }
    /**
     * Constructor with extra arguments
     * @param fileName
     * @param results
     * @param oracleHosts
     * @param multiplex
     * @throws FileNotFoundException
     * @throws IOException
     */
    public XMLReviewWriter(String fileName, CollectionResultList results, boolean oracleHosts, boolean multiplex) throws FileNotFoundException, IOException
    {
        super(fileName, results, oracleHosts, multiplex);
    }
    /*
     * Writes the stylesheet reference followed by the collection data
     * in xml format.
     * 
     * @see oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter#write()
     */
    public void write() throws IOException, SAXException
    {
        // Written before super.write() so the stylesheet instruction precedes the collection data
        // in the file.
        write(XLS_REVIEW_STYLE);
        super.write();
    }
}
