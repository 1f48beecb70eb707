package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.util.FileSpec;

/**
 * This is a Javabean that represents a set of Metric Data for a given target
 * captured by an instantiation of a collection.  In a sense a
 * CollectionResultList is a:
 *
 *  <MetricCollection Name, Result Object> HashMap
 */

public class CollectionResultList extends HashMap implements Serializable
{
  private static final long serialVersionUID    = 3757688827981178926L;
  private Target  m_targetInstance      = null;
  private String  m_strCollectionName   = null;
  private String  m_strMetadataVersion  = null;
  /**
   * Serialized with the list, so an inflated list keeps its collection date.
   */
  private Date  m_dateCollection = new Date(); //java.util.Date
  private final static String SERIALIZED_EXTENSION = ".ser";
  private final static String INPROCESS_EXTENSION = ".inprocess";
  private final static transient SimpleDateFormat s_dateFormat = new SimpleDateFormat(
                                           "yyyy-MM-dd HH:mm:ss" );

  /**
   * Standard constructor for a CollectionResultList.
   */
  public CollectionResultList( final Target targetInstance, final String strMetricCollectionName,
                               final String metadataVersion)
  {
    m_targetInstance = targetInstance;
    m_strCollectionName = strMetricCollectionName;
    m_strMetadataVersion = metadataVersion;
  }

  /**
   * Flatten the result data to disk.
   *
   * @param outDirPath string representing the output directory path
   * @param inprocess whether to write the in-process file under the external directory
   * @throws FileNotFoundException
   * @throws IOException
   */
  void deflate(String outDirPath, boolean inprocess)
      throws FileNotFoundException, IOException
  {
    //First Open the File
    FileOutputStream fos = null;
    // The in-process file is outDir/external/<guid mod 11>/<guid>-<name>.ser.inprocess; otherwise
    // the file is outDir/<guid>-<name>.ser.
    File outFile = createOutFile(outDirPath, inprocess);

    try
    {
      fos = new FileOutputStream(outFile);
      final ObjectOutputStream os = new ObjectOutputStream(fos);
      // Writes the whole map, so every stored value and the target must be serializable, or a
      // NotSerializableException is thrown.
      os.writeObject(this);
    }
    finally
    {
      if (fos != null)
      {
        try
        {
          // A failure to close is ignored after a successful write.
          fos.close();
        }
        catch (final IOException e)
        {

        }
      }
    }
  }
  
  private File createOutFile(String outDirPath, boolean inprocess) {
    File outFile;
    if(!inprocess) {
      String baseFileName = getSerializedObjectFilename(m_targetInstance, m_strCollectionName);
      String[] pathElements = { outDirPath, baseFileName };
      outFile = new File(FileSpec.catfile(pathElements));
    } else {
      String baseFileName = getSerializedObjectFilename(m_targetInstance, m_strCollectionName)+INPROCESS_EXTENSION;
      String[] pathElements = { outDirPath, "external", getObjectBaseSubDir(), baseFileName };
      outFile = new File(FileSpec.catfile(pathElements));
    }
    return outFile;
  }
  
  public String getObjectBaseFilename()
  {
    return getObjectBaseFilename(m_targetInstance, m_strCollectionName);
  }

  public static String getObjectBaseFilename(Target ti, String collectionName)
  {
    // Gives "<guid>-<collectionName>", for example "1A-host" for guid "1A" and collection "host".
    return new StringBuffer(ti.getGUID()).append("-").append(collectionName).toString();
  }

  public String getObjectBaseSubDir()
  {
    return getObjectBaseSubDir(m_targetInstance.getGUID());
  }

  /**
   * The guid is read as hex, so a guid that is not hex throws NumberFormatException. Example: "1A"
   * is 26, and 26 mod 11 = 4, which gives "4".
   */
  public static String getObjectBaseSubDir(String guid)
  {
    //a simple hashkey must be calculated for the object name in order to get it fitted
    //to the requirements of external directory hierarchy; in particular, the given
    //guid hashed with a prime_num and the remainder taken, must fall in the [0,10] interval
    BigInteger bg1 = new BigInteger(guid, 16); // hex
    BigInteger bg2 = new BigInteger("11"); //modulo prime 11 [0,10] 
    BigInteger bg3 = bg1.remainder(bg2);
    return bg3.toString();
  }
  
  public static String getSerializedObjectFilename(Target ti, String collectionName)
  {
    return new StringBuffer(getObjectBaseFilename(ti, collectionName)).append(SERIALIZED_EXTENSION).toString();
  }

  /**
   * Inflate a CollectionResultList Object from a serialized file.
   *
   * @param filename
   *
   * @return CollectionResultList
   */
  public static CollectionResultList inflate(String filename)
      throws FileNotFoundException, IOException, ClassNotFoundException
  {
    FileInputStream fis = null;
    CollectionResultList rv = null;

    try
    {
      final File serializedFile = new File(filename);
      fis = new FileInputStream(serializedFile);
      final ObjectInputStream is = new ObjectInputStream(fis);
      rv = (CollectionResultList) is.readObject();
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (final IOException e)
        {

        }
      }
    }
    return rv;
  }

  public CollectionResult getResult ( final String strMetricName )
  {
    return (CollectionResult) get(strMetricName);
  }

  public String getCollectionName()
  {
    return m_strCollectionName;
  }

  public String getMetadataVersion ()
  {
    return m_strMetadataVersion;
  }

  public void setMetadataVersion (final String newMetadataVersion )
  {
    m_strMetadataVersion = newMetadataVersion;
  }

  public Target getTargetInstance()
  {
    return m_targetInstance;
  }
  
  /*
   * Generic collection timestamp represented as java.util.Date instance
   */
  public Date getCollectionTimestamp()
  {
    Date d = null;
 
    // The target's override is skipped when the list holds an OCHECK or adr_info result.
    boolean isOCheckOrAdrInfo = false;
    for (Iterator i = values().iterator(); i.hasNext();) {
      CollectionResult result = (CollectionResult) i.next();
      isOCheckOrAdrInfo |= result.isOCheckCollection() || result.isAdrInfoCollection();
    }
    if (!isOCheckOrAdrInfo) {
      // use the target's timestamp override, if any
      d = m_targetInstance.getCollectionTimestampOverride();
    }
    if(d==null) { //take collection timestamp
      d = m_dateCollection;
    }
    return d;
  }
  
  public String getCollectionTSwTZ()
  {
      // Pattern yyyy-MM-dd HH:mm:ss followed by a space and the target's time zone text.
      final String ts_wo_tz = s_dateFormat.format(this.getCollectionTimestamp());
      return new StringBuffer(ts_wo_tz).append(" ").append(m_targetInstance.getTimeZone()).toString();
  }
}
