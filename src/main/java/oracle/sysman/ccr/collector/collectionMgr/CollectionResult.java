/*
 * Holds the value rows of one metric collection together with its table descriptor and flags, and
 * prunes those rows against a complete snapshot of the same collection. diffRows walks both row
 * lists in a single forward merge, so both lists are expected to be in ascending order of the
 * string being compared. OCHECK collections are routed to diffRowsOCheck, which orders rows by
 * column 3 and appends synthetic rows for snapshot entries it passes over. Serialization goes
 * through writeObject, which publishes the OCHECK flag in a static field before the fields,
 * including the rows, are written.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.common.logging.Logger;

public class CollectionResult implements Serializable
{
  /**
   * Kept fixed so that data written with this UID still deserializes after compatible changes to
   * the class.
   */
  private static final long     serialVersionUID    = -5257269393647051683L;

  private String                m_strMetricCollection = null;
  private boolean               m_isIncrementalMetric = false;
  private boolean               m_isCmdbFormat        = false;
  private MetricResult          m_metricResult        = null;
  private TableDescriptor       m_metricTableDescr    = null;
  private boolean               m_isOCheckCollection  = false;
  private boolean               m_isAdrInfoCollection = false;
  /**
   * Whether the result being serialized is an OCHECK one; set by writeObject for
   * ValueRow.writeObject.
   */
  public static  boolean        s_isOCheckCollection  = false;

  private static Logger         s_log                 = Logger.getInstance(CollectionResult.class.getName());

  public CollectionResult(final String strMetricCollection,
                          final boolean isIncrementalMetric,
                          final boolean isCmdbFormat,
                          final TableDescriptor metricTableDescr,
                          final MetricResult metricResult)
  {
    m_strMetricCollection = strMetricCollection;
    // The name must be non-null, since it is dereferenced here. Both flags match
    // case-insensitively, so "ocheck" or "ADR_INFO" also set them.
    m_isOCheckCollection = m_strMetricCollection.equalsIgnoreCase("OCHECK");
    m_isAdrInfoCollection = m_strMetricCollection.equalsIgnoreCase("adr_info");
    m_isIncrementalMetric = isIncrementalMetric;
    m_isCmdbFormat = isCmdbFormat;
    m_metricTableDescr = metricTableDescr;
    m_metricResult = metricResult;
  }

  /*
   * Methods overridden
   */
  public boolean equals(final Object obj)
  {
    if (!(obj instanceof CollectionResult))
    {
      return false;
    }

    final CollectionResult collectionResult = (CollectionResult) obj;

    // Name and table descriptor are compared by calling equals on this side, so both must be
    // non-null here. The metric results below count as equal when both are null.
    if (!getMetricCollectionName().equals(collectionResult.getMetricCollectionName()))
    {
      return false;
    }

    if (!getMetricTableDescriptor().equals(collectionResult.getMetricTableDescriptor()))
    {
      return false;
    }

    final MetricResult thatMetricResult = collectionResult.getCollectionResult();
    if (this.m_metricResult != null)
    {
      if (thatMetricResult != null)
      {
        return getCollectionResult().equals(thatMetricResult);
      }
      else 
       return false;
    }
    if (thatMetricResult != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    // Uses only the collection name, which equals also requires to match, so equal objects share a
    // hash code.
    return m_strMetricCollection == null ? 0 : m_strMetricCollection.hashCode();
  }
  
  /*
   * Eliminate duplicate rows from the current collection result set, i.e.
   * remove the rows contained in the complete collection snapshot, given as
   * the input argument
   */
  public void diffRows (CollectionResult hostMetricDetailCollectionResult)
  {
    if (m_isOCheckCollection)
    {
      // OCHECK results are diffed by their column-3 ordering key rather than by whole row string,
      // and the general walk below is not run for them.
      diffRowsOCheck(hostMetricDetailCollectionResult);
      return;
    }

    Iterator currRowIterator = null;
    Iterator currMetricRowIterator = null;

    ValueRow valueRow;
    final String dummy = null;
    String currRowString = dummy;

    AbstractList currRows = null;

    String currMetricRowString = dummy;
    ValueRow currMetricRow;
    
    // A null metric result or a null row list on either side raises NullPointerException here and
    // leaves this result unchanged.
    try
    {
      currRows = m_metricResult.getValueRows();

      final AbstractList currMetricRows = hostMetricDetailCollectionResult.
                                        getCollectionResult().
                                        getValueRows();

      currRowIterator = currRows.iterator();
      currMetricRowIterator = currMetricRows.iterator();
    }
    catch (final NullPointerException e)
    {
      return;
    }

    // Skips null snapshot rows. The loop leaves currMetricRowString at the first non-null row
    // string, or null if there is none.
    while (currMetricRowIterator.hasNext()) //advance iterator to first non-null metric row
    {
      currMetricRow = (ValueRow)currMetricRowIterator.next();
      if (currMetricRow != null)
        currMetricRowString = currMetricRow.getRowString();
      if (currMetricRowString != dummy)
        break;
    }
    
    if (currMetricRowString == dummy) //no metric rows
      return;

    while (currRowIterator.hasNext())
    {
      currRowString = dummy;
      valueRow = (ValueRow)currRowIterator.next();

      if (valueRow != null)
        currRowString = valueRow.getRowString();

      // Rows that are null or yield no row string are dropped from this result rather than
      // compared.
      if (currRowString == dummy) //error in row; remove event table row and move on
      {
        currRowIterator.remove();
        continue;
      }

      // Advances the snapshot only while it sorts before the current row, so each snapshot row is
      // read once across the whole walk. For example, current [a,b,c] against snapshot [b,c] keeps
      // a, removes b on an exact match, then steps past b and removes c.
      while (currMetricRowIterator.hasNext()) //find matching rows in CurrentSnapshot
      {
        if (currMetricRowString == dummy || currRowString.compareTo(currMetricRowString) > 0)
        {
          currMetricRowString = dummy;  //metric row was checked; advance to next row
          currMetricRow = (ValueRow)currMetricRowIterator.next();
          if (currMetricRow != null)
            currMetricRowString = currMetricRow.getRowString();
        }
        else
          break; //cmp(row, metricrow)<=0
      }
      // Reached only when the last snapshot row read was null and none remain. The remaining
      // current rows are then kept unexamined.
      if (currMetricRowString == dummy) // last matching metric row was checked; done
        return;

      // Only an exact string match removes the row. A current row that sorts before the snapshot
      // row stays.
      if (currRowString.compareTo(currMetricRowString) == 0)
        currRowIterator.remove();
    }
  }

  /*
   * Special diffRows for OracleCheck unfiltered collection
   */
  
  public void diffRowsOCheck (CollectionResult hostMetricDetailCollectionResult)
  {
    Iterator currRowIterator = null;
    Iterator currMetricRowIterator = null;

    ValueRow valueRow;
    final String dummy = null;
    String currRowString = dummy;

    Vector currRows = null;

    String currMetricRowString = dummy;
    ValueRow currMetricRow = null;
    // Collects synthetic rows built from skipped snapshot rows. They are appended only after the
    // walk, so currRows is not modified while its iterator is still in use.
    Vector missingRows = new Vector();
    
    String currTimestamp = null;
    String metricTimestamp = null;
    
    if (s_log.isDebugEnabled())
      s_log.debug("Entering CollectionResult.diffRowsOCheck");
    try
    {
      currRows = m_metricResult.getValueRows();

      final AbstractList currMetricRows = hostMetricDetailCollectionResult.
                                        getCollectionResult().
                                        getValueRows();

      currRowIterator = currRows.iterator();
      currMetricRowIterator = currMetricRows.iterator();
    }
    catch (final NullPointerException e)
    {
      return;
    }

    while (currMetricRowIterator.hasNext()) //advance iterator to first non-null metric row
    {
      currMetricRow = (ValueRow)currMetricRowIterator.next();
      if (currMetricRow != null) {
        currMetricRowString = currMetricRow.getRowString();
        // Column 3's string is the ordering key for this walk. It is tracked beside the full row
        // string, which is used only for the equality test.
        metricTimestamp = currMetricRow.getRowString(3);
      }
      if (currMetricRowString != dummy)
        break;
    }
    
    if (currMetricRowString == dummy) //no metric rows
      return;

    while (currRowIterator.hasNext())
    {
      currRowString = dummy;
      valueRow = (ValueRow)currRowIterator.next();

      if (valueRow != null)
      {
        valueRow.getRowString();
        // For current rows, the string tested for equality is column 4. currTimestamp, from column
        // 3, is the key compared against the snapshot's column 3.
        currRowString = valueRow.getRowString(4);
        currTimestamp = valueRow.getRowString(3);
      }

      if (currRowString == dummy) //error in row; remove event table row and move on
      {
        currRowIterator.remove();
        continue;
      }

      while (currMetricRowIterator.hasNext()) //find matching rows in Metric Result
      {
        // Snapshot rows whose column 3 sorts before the current row's have no counterpart in this
        // result, so each one is offered to checkAddMissingRow before the iterator moves on.
        if (currMetricRowString == dummy || currTimestamp.compareTo(metricTimestamp) > 0)
        {
          if (currMetricRow != null)
            checkAddMissingRow(currMetricRow, missingRows);
          currMetricRowString = dummy;  //metric row was checked; advance to next row
          currMetricRow = (ValueRow)currMetricRowIterator.next();
          if (currMetricRow != null) {
            currMetricRowString = currMetricRow.getRowString();
            metricTimestamp = currMetricRow.getRowString(3);
          }
        }
        else
          break; //cmp(row, metricrow)<=0
      }
      // A null snapshot row read last ends the walk. Rows gathered so far are still appended
      // below.
      if (currMetricRowString == dummy) // last matching metric row was checked; done
        break;

      // On equal keys the snapshot always advances, so one snapshot row is matched against at most
      // one current row. A current row with an earlier key is kept, and the snapshot stays where
      // it is.
      if (currTimestamp.compareTo(metricTimestamp)==0) {
        //compare rest of strings, if same delete current row
        if (currRowString.compareTo(currMetricRowString) == 0) {
          if (s_log.isDebugEnabled())
            s_log.debug("CollectionResult.diffRows removing currRowString="+currRowString);
          currRowIterator.remove();
        }
        //in any case pick next metric row
        currMetricRowString = dummy;  //metric row was checked; advance to next row
        if (currMetricRowIterator.hasNext()) {
          currMetricRow = (ValueRow)currMetricRowIterator.next();
          if (currMetricRow != null) {
            currMetricRowString = currMetricRow.getRowString();
            metricTimestamp = currMetricRow.getRowString(3);
          }
        }
        
      }
      // if current row ts LT than metric ts then keep the currRowString
    }
    
    //add missing rows at the end (if iterator ends)
    while (currMetricRowString != dummy)
    {
      // Offers the last snapshot row read, and every non-null row after it, to checkAddMissingRow.
      // The inner loop skips null rows.
      checkAddMissingRow(currMetricRow, missingRows);
      currMetricRowString = dummy;  
      while (currMetricRowIterator.hasNext() && currMetricRowString == dummy)
      {
        currMetricRow = (ValueRow)currMetricRowIterator.next();
        if (currMetricRow != null) {
          currMetricRowString = currMetricRow.getRowString();
          metricTimestamp = currMetricRow.getRowString(3);
        }
      }
      
    }
    // Synthetic rows go after all original rows, so the list is no longer fully ordered by column
    // 3 afterwards.
    currRows.addAll(missingRows);
  }

  private void checkAddMissingRow(ValueRow currMetricRow, Vector missingRows) {
    ValueRow newVal = null;
    // A synthetic row is built only when numeric column 1 is exactly 0 and column 3 is not already
    // -1. Since synthetic rows get -1 in column 3, they never produce another.
    if (currMetricRow.getNumValue(1) == 0.0f) {
      if (currMetricRow.getNumValue(3) != -1.0f) {
        //add missing row entry to the sequence
        newVal = new ValueRow();
        Vector metpVals = currMetricRow.getValues();
        // The first three values of the snapshot row are carried over, and column 3 is then set to
        // -1.
        for (int i=0;i<3;i++) {
          newVal.addValue((MetricValue) metpVals.get(i));
        }
        newVal.setValue(3, -1.0f);
        missingRows.add(newVal);
        if (s_log.isDebugEnabled())
          s_log.debug("CollectionResult.diffRowsOCheck : adding row ="+newVal.getRowString());
      }
    }
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Set before defaultWriteObject because the rows are written inside that call and
    // ValueRow.writeObject reads this static field. It holds the flag of whichever result was
    // serialized most recently.
    s_isOCheckCollection = m_isOCheckCollection;
    out.defaultWriteObject();
  }

  /*
   * Methods to retrieve instance data members
   */

  public boolean isOCheckCollection ()
  {
    return m_isOCheckCollection;
  }

  public boolean isAdrInfoCollection ()
  {
    return m_isAdrInfoCollection;
  }

  public boolean isIncrementalMetric ()
  {
    return m_isIncrementalMetric;
  }

  public boolean isCmdbFormat ()
  {
    return m_isCmdbFormat;
  }

  public MetricResult getCollectionResult ()
  {
    return m_metricResult;
  }

  public String getMetricCollectionName ()
  {
    return m_strMetricCollection;
  }

  public TableDescriptor getMetricTableDescriptor ()
  {
    return m_metricTableDescr;
  }
}
