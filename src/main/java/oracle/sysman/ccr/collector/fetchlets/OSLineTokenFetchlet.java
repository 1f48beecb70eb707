package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Splits each selected output line into columns at any delimiter character. An optional escape
 * character makes the next delimiter or escape literal.
 */
public class OSLineTokenFetchlet extends OSLinesFetchlet
{
    static Logger s_log = Logger.getInstance(OSLineTokenFetchlet.class);
    private static MessageBundle s_bundle = MessageBundle.getInstance (
                    "oracle.sysman.ccr.collector.fetchlets.Fetchlet");
    static final String DELIMITER_NAME = "delimiter";
    static final String DELIMITER_ESCAPE = "delimiter_escape";

    public OSLineTokenFetchlet()
    {
    
    }
    
    protected MetricResult getFromString(String str, Properties props) throws Exception
    {
        String delim = props.getProperty(DELIMITER_NAME);
        if(delim == null){
           delim = "";
        }
        String prefix = props.getProperty(OSLinesFetchlet.STARTSWITH_NAME);
        if(prefix == null){
           prefix = "";
        }
        String delimEscape = props.getProperty(DELIMITER_ESCAPE);
        if (delimEscape == null) {
          delimEscape = "";
        }
        if (!delimEscape.equals("")) {
          if(s_log.isDebugEnabled()){
            s_log.debug("Fetchlet called with "+DELIMITER_ESCAPE+"=" + delimEscape);
          }
          // No character may serve as both delimiter and escape.
          if (delim.indexOf(delimEscape)!=-1) {
            throw new FetchletException(s_bundle.getMessage(
            FetchletMsgID.DELIMITER_ESCAPE, false, new String[] {delim, delimEscape} ));
          }
        }
        String[] lines = getLines(str);
        if(s_log.isDebugEnabled()){
           s_log.debug("Fetchlet returned " + lines.length + " lines of output.");
        }
        MetricResult mr = new MetricResult();

        // Each character here is a separate delimiter for the tokenizer, and with returnDelims
        // set, delimiters and escapes come back as one-character tokens.
        String delimAndEscape = new StringBuffer(delim).append(delimEscape).toString();
        for(int i = 0; i < lines.length; i++){
            String curLine = lines[i];
            if(s_log.isDebugEnabled()){
               s_log.debug("line[" + i + "]: " + curLine);
            }
            if(curLine.startsWith(prefix)){
                curLine = curLine.substring(prefix.length());  // clip off prefix
                ValueRow vr = mr.addValueRow();
                // Example: delimiter ",", escape "\" and line a\,b,c give the values "a,b" and
                // "c". The line a,,b gives "a", "" and "b". A leading delimiter gives an empty
                // first value. A trailing one adds no empty value. With no delimiter, the whole
                // line is column 0.
                StringTokenizer st = new StringTokenizer(curLine, delimAndEscape, true/*include delims*/);
                int valCount = 0;
                boolean nextTokenEscape = false;
                boolean lastTokenDelim = true;                
                String tok = null;
                StringBuffer curVal = new StringBuffer();
                while (st.hasMoreTokens()) {
                  // A fresh buffer is started only after a delimiter has closed the previous
                  // value.
                  if (!nextTokenEscape && lastTokenDelim) {
                    // create a stringbuffer with nothing, if we are starting a new token
                    curVal = new StringBuffer("");
                  }
                  tok = st.nextToken();
                  if (delimEscape.equals("") || tok.length() != 1 || delimEscape.indexOf(tok) == -1) {
                    // the token is not a single character, or the single char is not an escape
                    if (tok.length() == 1 && delim.indexOf(tok) != -1) {
                      if (nextTokenEscape) {
                        // the token is an escaped delimiter, so it is part of the current value
                        curVal.append(tok);
                        lastTokenDelim = false;
                        nextTokenEscape = false;
                        // set the value into the slot if there are no more tokens
                        if (st.hasMoreTokens()) {
                          continue;
                        }
                      } else {
                        // the token is a delimiter, which ends the current value
                        lastTokenDelim = true;
                        nextTokenEscape = false;
                      }
                    } else {
                      curVal.append(tok);
                      lastTokenDelim = false;
                      nextTokenEscape = false;
                      // set the value into the slot if there are no more tokens
                      if (st.hasMoreTokens()) {
                        continue;
                      }
                    }
                  } else {
                    // the token is an escape
                    if (nextTokenEscape) {
                      // this is the second escape character; put single escape in string
                      curVal.append(delimEscape);
                      lastTokenDelim = false;
                      nextTokenEscape = false;
                      // set the value into the slot if there are no more tokens
                      if (st.hasMoreTokens()) {
                        continue;
                      }
                    } else {
                      // this is the first escape character; the next token is taken literally
                      lastTokenDelim = false;
                      nextTokenEscape = true;
                      continue;
                    }
                  }
                  // Reached when a delimiter ends a value or the last token completes one, so
                  // valCount advances once per value.
                  vr.setValue(valCount++, curVal.toString());
                }
            }
        }

        return mr;
    }
}
