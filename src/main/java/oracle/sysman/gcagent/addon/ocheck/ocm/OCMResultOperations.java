/*
 * Builds rows for an aggregate MetricResult. addExceptionRow appends one six-column error row.
 * addDataRows copies each source row behind a two-column prefix of check name and type code. The
 * numeric second column tells the kinds apart: 2.0 for error rows and 0.0 for data rows.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.Iterator;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.common.logging.Logger;

public class OCMResultOperations
{
  private static Logger s_log = Logger.getInstance(OCMResultOperations.class);

  public OCMResultOperations() { }

  public void addExceptionRow(
                              MetricResult mr,
                              String checkName,
                              int severity, 
                              String message, 
                              String recommendation)
  {
    ValueRow vr = new ValueRow();
    MetricValue metricName = new MetricValue(checkName);
    MetricValue metricCode = new MetricValue(2.0f);
    MetricValue metricCategory = new MetricValue("ERROR"); 
    // Severity is stored as its decimal string rather than as a number, so 3 becomes "3".
    MetricValue metricSeverity = new MetricValue(String.valueOf(severity));
    MetricValue metricMessage = new MetricValue(message);
    MetricValue metricRecommendation = new MetricValue(recommendation);
    vr.setValue(0, metricName);
    vr.setValue(1, metricCode);
    vr.setValue(2, metricCategory);
    vr.setValue(3, metricSeverity);
    vr.setValue(4, metricMessage);
    vr.setValue(5, metricRecommendation);
    mr.addValueRow(vr);
  }

  public void addDataRows(MetricResult mrtarget, MetricResult mrsource, String check_name)
  {
    Iterator iter = mrsource.getValueRows().iterator();

    while(iter.hasNext())
    {
      ValueRow vrsource = (ValueRow)iter.next();

      // add check name and type
      MetricValue metricName = new MetricValue(check_name);
      MetricValue metricType = new MetricValue(0.0f);
      // The target row starts with slots for name and type, and source values are appended after
      // them. Source column j therefore lands at index j+2; for example, source column 0 becomes
      // column 2.
      ValueRow vrtarget = new ValueRow(2);
      vrtarget.setValue(0, metricName);
      vrtarget.setValue(1, metricType);

      // add evaluation results
      for(int j=0; j<vrsource.getRowSize(); j++)
        vrtarget.addValue(vrsource.getMValue(j));

      mrtarget.addValueRow(vrtarget);
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug(vrsource.getValue(1)+"###VALUEROWS### "+vrsource.getValue(2));
      }
    }
  }

}
