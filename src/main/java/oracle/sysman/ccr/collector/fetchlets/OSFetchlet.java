package oracle.sysman.ccr.collector.fetchlets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Runs an operating system command built from the command, script and args properties and turns
 * its output into a MetricResult. Subclasses parse the output by overriding getFromString.
 */
public class OSFetchlet implements Fetchlet
{
    private static oracle.sysman.ccr.common.logging.Logger s_log = oracle.sysman.ccr.common.logging.Logger.getInstance(
            OSFetchlet.class);
    private static MessageBundle s_bundle = MessageBundle.getInstance (
    "oracle.sysman.ccr.collector.fetchlets.Fetchlet");
    
    private static String s_strTimeoutValue = null;

    static final String COMMAND_NAME = "command";
    static final String SCRIPT_NAME = "script";
    static final String ARGS_NAME = "args";
    static final String ERRSTARTSWITH_NAME = "errStartsWith";
    static final String NUMROWS_NAME = "numrows"; 
    static final String SORTBY_NAME = "sortByColumn";
    static final String SORTAS_NAME = "sortAs";

    static {
      //-----------------------------------------------------------------------
      // This static block is used to get the timeout value of the collector
      //-----------------------------------------------------------------------
      UplinkHomeConfig uhc = UplinkHomeConfig.getInstance();
      // A blank timeout counts as unset, so Process.exec receives null.
      s_strTimeoutValue = uhc.getProperty("ccr.process.timeout");
      if((s_strTimeoutValue != null) && (s_strTimeoutValue.trim().length() == 0))
      {
      	s_strTimeoutValue = null;
      }
    }

    public OSFetchlet()
    {        
        
    }
    
    public MetricResult getMetric(Properties props) throws FetchletException {

      String command = props.getProperty(COMMAND_NAME);
      String script = props.getProperty(SCRIPT_NAME);
      String errStartsWith = props.getProperty(ERRSTARTSWITH_NAME);

      // At least one of command or script is required.
      if(script == null && command == null){
         throw new FetchletException(
            s_bundle.getMessage(
            FetchletMsgID.MISSING_ARGS,false,
            new String[] { "command", "script" }));
      }else{
         // A part gets a leading space only when it follows another part. For example, command
         // "sh", script "run.sh" and args "-x" give "sh run.sh -x", while a lone script gives just
         // the script.
         if(script == null){
            script = "";
         }else if(command == null){
            command = "";
         }else{
            script = " " + script;
         }
      }
      String args = props.getProperty(ARGS_NAME);
      if(args == null){
         args = "";
      }else{
         args = " " + args;
      }

      String fullCommand = command + script + args;
      String[] envp = buildEnvironment(props);
      String[] stdInParams = buildStdInParams(props);
      Throwable causa =  null;

      if(s_log.isEnabledFor(Logger.DEBUG)){
          s_log.debug("OSFetchlet: getMetric() executing: " + fullCommand);
      }

      // Every failure is kept in causa, so the environment can be logged before one
      // FetchletException carries it.
      try {
         return getFromString(executeCommand(fullCommand, envp, stdInParams,
               errStartsWith), props);

      }catch(IllegalArgumentException ex){
         causa =  ex;
      }catch(IOException ex){
         causa =  ex;
      }catch(CommandFailedException ex){
         causa =  ex;
      }catch(InterruptedException ex){
         causa =  ex;
      }catch(Exception ex){
         causa =  ex;
      }
      /*
         more complete logging of the exception - with some helpful info
         to track down errors when environment is not set properly
      */
      if(s_log.isDebugEnabled()){

         s_log.debug(
            "Failure in executing command - \n" + fullCommand + "\n" +
            "Failure reason: " + causa.toString() + "\n" +
            "\tEnvironment was initialized as:\n");
         // envp holds the ENV-prefixed properties as key=value strings.
         for(int i = 0; i < envp.length; i++){
            s_log.debug("\t\t" + envp[i] + "\n");
         }//end for
      }

      /* We get here only if execution of the command failed. */
      throw new FetchletException("Failed to execute command - " + fullCommand, causa);
    }

    protected InputStream getInputStream(String host, String port, String path,
            String fromDate, String toDate, String agent) throws MalformedURLException, IOException {
        String strURL = "http://" + host + ":" + port + "/" + path;

        URL url = new URL(strURL);
        return url.openStream();
    }

    /**
     * By default the whole output becomes column 0 of a single row.
     */
    protected MetricResult getFromString(String str, Properties props) throws Exception {
        MetricResult mr = new MetricResult();
        mr.addValueRow().setValue(0, str);
        return mr;
    }

    protected String[] buildEnvironment(Properties props) {
        /* create the list of environment variables */
        return getParams(props, "ENV");

    }

    protected String[] buildStdInParams(Properties props){
        /* create the list of params to push to the script's std in */
        return getParams(props, "STDIN");
    }
                                                                                                                                                             
    /**
     * Collects the properties whose names start with prefix, drops the prefix and returns
     * "key=value" strings, so ENVPATH=/bin gives "PATH=/bin". A property named exactly prefix
     * gives "=value". Array order follows Hashtable enumeration, so it is unspecified.
     */
    private String[] getParams(Properties props, String prefix) {

        // create a hashtable to pull out the appropriately prefixed parameters.
        Hashtable stdinparams = new Hashtable();

        Enumeration names = props.propertyNames();
        while(names.hasMoreElements()){
            String property= (String)names.nextElement();
            String value = null;
            if(property.startsWith(prefix)){
                if ((value = props.getProperty(property)) != null) {
                    String key;
                    if (property.length() > prefix.length()) {
                        key = property.substring(prefix.length());
                    }
                    else key = "";
                    stdinparams.put(key, value );
                }
            }
        }

        // create the std in array.
        int length = stdinparams.size();
        String[] result = new String[length];
        Enumeration keys = stdinparams.keys();
        for (int i = 0; i < length; i++) {
            String key = (String)keys.nextElement();
            String value = (String)stdinparams.get(key);
            result[i] = new StringBuffer(key).append("=").append(value).toString();
        }
        return result;
    }

    protected String executeCommand(String fullCommand, String[] envp, String[] stdInParams, String errStartsWith)
        throws IOException, InterruptedException, IllegalArgumentException, CommandFailedException
    {
      // A blank command is rejected before splitting, because splitting an empty string returns
      // null.
      if(fullCommand.trim().equals("")){
         throw new IllegalArgumentException("command is empty");
      }

      oracle.sysman.ccr.util.Process proc = oracle.sysman.ccr.util.Process.exec(
                 splitStrIntoStrArray(fullCommand),  envp, stdInParams, s_strTimeoutValue );
      StringBuffer sb = new StringBuffer();

      // The same buffer is returned as output on exit code 0 and filtered as error text otherwise.
      int exitCode = proc.waitFor(sb);

      if(exitCode != 0){
         throw new CommandFailedException(
            filterErrStream(sb.toString(), errStartsWith), exitCode);
      }else{
        return sb.toString();
      }
    }

    /**
     * Keeps only the lines that start with prefix, with the prefix removed and a newline after
     * each. Prefix "ERR:" turns "ERR:disk full" into "disk full\n". When nothing matches, the
     * result is an empty string.
     */
    protected String filterErrStream(String errStream, String prefix) {
      // if no filter is given, return the sent message
      if(prefix == null || prefix.length() == 0){
         return errStream;
      }

      // create BufferReader to facilitate line-by-line checks
      StringBuffer sb = new StringBuffer();
      try{
         BufferedReader reader = new BufferedReader(new StringReader(errStream));
         String line = null;
         while((line = reader.readLine()) != null){
            if(line.startsWith(prefix)){
               sb.append(line.substring(prefix.length()));
               sb.append("\n");
            }
         }
      }catch(IOException ex){
      }

      return sb.toString();
    }
        
    /**
     * Sort given column by value - numeric values in descending order,
     * other values in ascending order; rows with empty values stay in place.
     * @param mr
     * @param columnNum
     * @param num
     */
    public static void sortString(MetricResult mr, int columnNum, boolean num) {
       // Shell sort over gaps size/2, size/4, down to 1. The result must have rows. With num set,
       // a non-numeric value throws NumberFormatException. A row with an empty value in the column
       // is never moved as the inserted row, but an empty value at j-g never stops an insertion,
       // so other rows move past it.
       Vector vrVect = mr.getValueRows();
       int size = vrVect.size();
       double v = 0;
       String val;
       for(int g = size/2; g >= 1; g = g/2) {
          for(int i = g; i < size; i++) {
             ValueRow vrI = (ValueRow)vrVect.elementAt(i);
             val = vrI.getValue(columnNum);
             if ((val == null)||(val.length() == 0))
                 continue;
             if(num)
                 v = Double.parseDouble(val);
             int j = i;
             for(; j >= g; j-=g) {
                ValueRow vrJG = (ValueRow)vrVect.elementAt(j-g);
                String valJG = vrJG.getValue(columnNum);
                if ((valJG != null) && (valJG.length() != 0)) {
                    double vJG = 0;
                    if(num)
                       vJG = Double.parseDouble(valJG);
                    // In numeric mode the insertion stops at the first value that is not smaller,
                    // so larger numbers move forward. In text mode it stops at the first value not
                    // greater by compareTo, so text ends up ascending.
                    if (num? (v <= vJG) : (val.compareTo(valJG) >= 0))
                       break;
                }
                vrVect.setElementAt(vrJG, j);
             }
             vrVect.setElementAt(vrI, j);
          }
       }
    }
    /**
     * Method to split a string into a string array, splitting it by space character, except the
     * part of string enclosed into quotes (which may also be omitted if there is no other spaces
     * before, inside or after this part)
     * @param str
     * @return String[]
     */
      public static String[] splitStrIntoStrArray(String str) throws IllegalArgumentException {
        // Example: ls "my dir" a\ b splits into ls, my dir and a b. A backslash before an ordinary
        // character is dropped. Inside quotes, backslashes and the other quote mark are literal.
        boolean isQuoteActive = false;
        StringBuffer curMember = null;
        boolean isMemberEmpty = true;
        char quoteMark = ' ';
        boolean eatNextChar = false;
        
        // if length is nil, then there is nothing to do...
        if(str.length() > 0){
          Vector members = new Vector();    
          curMember = new StringBuffer();
          for(int i = 0 ; i < str.length() ;i++){        	
            

            if (!isQuoteActive) {
              // while outside quotes
              if (Character.isWhitespace(str.charAt(i))) {
                // we reached delimiter outside of quotes
                // check whether the previous char was '\', 
                // if it was, we need to keep the delimiter as part of the 
                // current member, otherwise we close the current one
                if(!isMemberEmpty){
                    // if we most recently found a '\', we expect to remove it
                    // from the output and keep the current element open on the found delimiter
                    if(eatNextChar){
                      // The escaped whitespace stays inside the current member.
                      curMember.append(str.charAt(i));
                      eatNextChar = false;
                    } else {
                      isMemberEmpty = true;
                      members.add(curMember.toString());
                      curMember = new StringBuffer();
                    }
                }
              }
              else
              // non delimiter
              if(str.charAt(i) == '"' || str.charAt(i) == '\''){
                if (!eatNextChar) {
                 // activate quote and get a quotemark
                 quoteMark = str.charAt(i);
                 isQuoteActive = true;
                } else {
                  // keep the escaped quotemark, since we are not in a quoted section
                  curMember.append(str.charAt(i));
                  eatNextChar = false;
                  isMemberEmpty = false;
                } 
              }else if (str.charAt(i) == '\\') {
                // we're not in quote mode and the current character is a 'escape' for a delimiter...
                // let's see what to do
                
                if(eatNextChar){
                  // it's a double backslash, so we add it to the output,
                  // unmark the found value
                  curMember.append(str.charAt(i));
                  eatNextChar = false;
                  isMemberEmpty = false;
                }else{
                  // it's a single backslash, and the flag will ensure that we eat char, if needed
                  eatNextChar = true;
                }
              } else {
               
                // no quote, delimiter or escape, and not in quote mode:
                // continue to add to the member.
                curMember.append(str.charAt(i) ); 
                
                eatNextChar = false;
                isMemberEmpty = false;
              }      
            }else{
            // while inside quotes
              if (quoteMark == str.charAt(i)) {
                // we reached closed quote - clear quoting mode
                quoteMark = ' ';
                isQuoteActive = false;
                // Closing a quote marks the member as non-empty, so "" yields an empty argument.
                isMemberEmpty = false;
              } else {
                curMember.append(str.charAt(i) );
                isMemberEmpty = false;
              }
            }
          }

          // if isQuoteActive is true, then we had incompletely quoted commandline
          if(isQuoteActive){
            // A quote left open at the end of input throws, and nothing is returned.
            throw new IllegalArgumentException(
              "Command '" + str + "' contains unmatched quotes");
          }
                    
          if (!isMemberEmpty) {
            members.add(curMember.toString());            
          }

          return (String[]) members.toArray(new String[members.size()]);         
        }
        // An empty input gives null. Input made only of whitespace gives an empty array.
        return null;                      
    }

}
