package oracle.sysman.ccr.collector.fetchlets;

import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Emits one row per output line that starts with startsWith, with the prefix removed and the rest
 * in column 0.
 */
public class OSLinesFetchlet extends OSFetchlet
{
    static final String STARTSWITH_NAME = "startsWith";
    static Logger s_log = Logger.getInstance(OSLinesFetchlet.class);

    public MetricResult getMetric(Properties props) throws FetchletException {
      // The caller's properties become defaults of a new object, so anything set during the call
      // stays off the caller's object. propertyNames still lists the defaults.
      return super.getMetric(new Properties(props));
    }

    protected MetricResult getFromString(String str, Properties props) throws Exception {
      String prefix = props.getProperty(STARTSWITH_NAME);
      if(prefix == null){
         prefix = "";
      }

      String[] lines = getLines(str);
      MetricResult mr = new MetricResult();

      for(int i = 0; i < lines.length; i++){
         // only lines starting with the prefix become rows
         if(lines[i].startsWith(prefix)){
            lines[i] = lines[i].substring(prefix.length());  // clip off prefix
            ValueRow vr = mr.addValueRow();  // add the next row
            // here add the rest of the string as the value at column index 0
            vr.setValue(0, lines[i]);
         }
      }

      return mr;
    }

    protected String[] getLines(String str) {

      // get a line separator string and create a tokenizer.
      String sep = System.getProperty("line.separator");
      // Every character of the separator acts as a delimiter, so "\r\n" splits on either one and
      // empty lines are dropped.
      StringTokenizer st = new StringTokenizer(str, sep);

      // process each token
      String[] lines = new String[st.countTokens()];
      int i = 0;

      while(st.hasMoreTokens()){
         lines[i] = st.nextToken();
         i++;
      }

      // sort 'em
      Arrays.sort(lines);

      return lines;
    }
}
