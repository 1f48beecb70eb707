/*
 * Runs a Jython script, given either inline in the SCRIPT property or as a path in SCRIPTFILE, on
 * one interpreter shared by all instances, and turns the rows the script appends to "resultlists"
 * into a MetricResult. Properties whose keys start with "arg" reach the script as the ARGS
 * dictionary. Setting resultlists, running the script and reading the rows back all happen under
 * the class lock, so rows from concurrent calls do not mix. interruptFetchlet only raises a flag,
 * which getMetric checks between stages. Scripts call invokeSqlFetchlet to run the SQL fetchlet
 * and get its rows back as lists of strings.
 */
package oracle.sysman.gcagent.addon.fetchlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.FetchletMsgID;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyException;
import org.python.core.PyList;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.util.PythonInterpreter;

public class JythonFetchlet implements InterruptibleFetchlet
{
  private static Logger        s_log            =
    Logger.getInstance(JythonFetchlet.class);

  private static MessageBundle s_bundle         =
    MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");

  private static String        s_strTimeoutValue       =
    null;

  static final String          SCRIPT_NAME      = "SCRIPT";
  static final String          SCRIPTFILE_NAME  = "SCRIPTFILE";
  static final String          ARGS_NAME        = "args";

  /**
   * Volatile so that a flag set by the thread calling interruptFetchlet is seen by the thread
   * inside getMetric.
   */
  private volatile boolean     m_abortFlag      = false;
  /**
   * Created lazily by getPythonInterpretor and then reused by every instance and call.
   */
  private static PythonInterpreter  pythonInterp = null;
  
  /**
   * Throws a FetchletDiagException carrying TIMEOUT_ERROR once an interrupt has been requested;
   * getMetric calls it between its stages, because a script that is already executing is not
   * stopped by the flag.
   */
  public void exitIfAborted(String script, String scriptFile) throws FetchletDiagException
  {
    if (m_abortFlag)
      throw new FetchletDiagException(s_bundle.getMessage(
          FetchletMsgID.TIMEOUT_ERROR, false, new String[] {
              script,
              scriptFile
          }), FetchletDiagException.TIMEOUT_ERROR);

  }

  public MetricResult getMetric(Properties props) throws FetchletException
  {
    PyObject pobject = null;
    
    String script = props.getProperty(SCRIPT_NAME);
    String scriptFile = props.getProperty(SCRIPTFILE_NAME);
    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug("SCRIPT IS" + script);
      s_log.debug("SCRIPTFILE IS " + scriptFile);
    }
    try {
      // Runs on every call, before the shared interpreter is fetched or created.
      PythonInterpreter.initialize(System.getProperties(), null, null);
      PythonInterpreter interp = getPythonInterpretor();

        // Process the arguments prop
        Enumeration names = props.propertyNames();
        Hashtable h = new Hashtable();

        // Script and ScriptFile are mutually exclusive.. one of these
        // should be non-null.
        if (script == null && scriptFile == null)
        {
          throw new FetchletException(s_bundle.getMessage(
              FetchletMsgID.MISSING_ARGS, false, new String[] {
                  SCRIPTFILE_NAME,
                  SCRIPT_NAME
              }));
        }

        // Replacing the missing one with "" lets the equals checks further down run without null
        // tests; if both are given, both stay set and the inline script is the one run.
        if (script == null)
        {
          script = "";
        }
        else if (scriptFile == null)
        {
          scriptFile = "";
        }

        exitIfAborted(script, scriptFile);

        while (names.hasMoreElements())
        {
          String key = (String) names.nextElement();
          String value = props.getProperty(key);

          if (s_log.isEnabledFor(Logger.DEBUG))
          {
            s_log.debug("Arg:" + key + ", Value:" + value);
          }

          // Search for key names that start with 'arg' and put those in to a
          // separate hash. Strip away the 'arg' string for those names.
          if (key.startsWith("arg"))
          {
            // Drops the three-letter prefix, so "argHOST" reaches the script as ARGS["HOST"], and
            // "args" becomes "s".
            String keyName = key.substring(3);
            h.put(new PyString(keyName), new PyString(value));
          }
        }

        exitIfAborted(script, scriptFile);

        PyDictionary argDic = new PyDictionary(h);
        // Holding the class lock keeps one call's resultlists from being reset or read by another
        // call on the shared interpreter.
        synchronized (JythonFetchlet.class) {

        // Create outputs start out empty... 
        interp.set("resultlists", new PyList());
        // Set the imports
        interp.exec("import helper");
        interp.exec("import os");
        // Set the arguments for the script.
        interp.set("ARGS", argDic);

        exitIfAborted(script, scriptFile);
        // Execute the SCRIPT if it exists or the script from the argument
        // file. 
        if (!script.equals(""))
        {
          // The inline script takes precedence; the file runs only when SCRIPT was absent.
          interp.exec(script);
        }
        else if (!scriptFile.equals(""))
        {
          interp.execfile(scriptFile);
        }
        
        // access the resultlists object for returning the back to the
        // fetchlet manager as part of the MetricResult object.
        PyList resultlists = (PyList) interp.get("resultlists");
        exitIfAborted(script, scriptFile);
        MetricResult mr = new MetricResult();

          // a result list is really a group of rows.
          int rows_count = resultlists.__len__();
          // The row count is read before the loop because each pop(0) takes the first element off
          // and shortens the list, so after the loop resultlists is empty.
          for(int i = 0; i < rows_count; i++) 
          {
            PyList row = (PyList) resultlists.pop(0);
        
            int fields_count = row.__len__();
            ValueRow vr = new ValueRow();
            for(int j = 0; j < fields_count; j++)
            {
              // Fields are taken from the front, keeping their column order; String.valueOf turns
              // each converted Java object into the metric text.
              PyObject pyobj = row.pop(0);
              Object o = 
                pyobj.__tojava__(Object.class);
              String s = String.valueOf(o);
              MetricValue mval = new MetricValue(s);
              vr.addValue(mval);
            }
            mr.addValueRow(vr);
          }

       return mr;
        }
    }
    catch (PyException e)
    {

      
  //--------------------------
  // When the exception value is None and its type is a string, the
  // type string itself carries the error description.
      String type = e.toString();

      // A string-typed exception raised with no value has its type string used as the error text
      // instead of the whole exception's toString.
      if (e.value instanceof PyNone 
          && e.type instanceof PyString)
      {
        type = (String) e.type.__tojava__(String.class);
      }
  //---------------------------

      String logmsg = script;
      // Cuts the script text down for the message: trimmed, kept to its first 80 characters plus
      // "..." when longer, with newlines turned into spaces; a 100-character script yields 80
      // characters and "...".
      if (logmsg != null)
      {
         logmsg = logmsg.trim();
         if (logmsg.length() > 80)
            logmsg = logmsg.substring(0,80) + "...";
         logmsg = logmsg.replace('\n', ' ');
      } 

      // Every Python error, including those from the script's own code, is reported with the
      // INTERNAL_ERROR code.
      throw new FetchletDiagException(s_bundle.getMessage(
          FetchletMsgID.INTERNAL_ERROR, false, new String[] {
              logmsg,
              scriptFile, 
              type
          }),FetchletDiagException.INTERNAL_ERROR);
    }
  }

  /**
   * Only sets the flag; the running getMetric stops at its next exitIfAborted check.
   */
  public boolean interruptFetchlet() throws FetchletException
  {
    m_abortFlag = true;
    return true;
  }

  /**
   * Synchronized so that only one interpreter is ever created; its namespace starts with an empty
   * resultlists list.
   */
  public static synchronized PythonInterpreter getPythonInterpretor()
  {
    if (pythonInterp == null)
    {
      PyDictionary dic = new PyDictionary();
      dic.__setitem__(new PyString("resultlists"), new PyList());
      // Get a python interpreter
      pythonInterp = new PythonInterpreter(dic);
    }
    return pythonInterp;
  }

  /**
   * Logs a script trace message at debug level, prefixed with the caller context.
   * @param string
   */
  public static void traceScriptMessage(String string)
  {
    // The caller context and message are built only when debug logging is enabled.
    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      String ctx = CallerContext.getContext();
      String debug_message =
        s_bundle.getMessage(FetchletMsgID.SCRIPT_TRACE, false, new String[] {
          ctx,
          string
              });
      s_log.debug(debug_message);
    }
  }

  /**
   * Logs a script message as a warning, prefixed with the caller context.
   * @param string
   */
  public static void warnScriptMessage(String string)
  {
    String ctx = CallerContext.getContext();
    s_log.warn(FetchletMsgID.SCRIPT_TRACE, new String[] {
      ctx,
      string
    });
  }
  
  // this method is called by the script to run the SQL fetchlet.
  
  public static PyObject invokeSqlFetchlet(PyDictionary pargs)
  {
    Properties props = null;
        
    SQLFetchlet fetchlet = null;
    try
    {
      // Lookup failures are raised as Python exceptions, so the calling script can catch them like
      // any other Python error.
      fetchlet = (SQLFetchlet) FetchletManager.getInstance().getFetchlet("SQL");
    } 
    
    catch (IOException ioe)
    {
      throw new PyException(Py.Exception, ioe.getMessage());
    }
    catch (FetchletException fe) 
    {
      throw new PyException(Py.Exception, fe.getMessage());
    }
    
    props = new Properties();
    PyList keys = pargs.items();
    int size = keys.__len__();
     s_log.debug("In invokeSqlFetchlet - size of dictionary is " + size);
    String k = null;
    String v = null;
    PyTuple pt = null;
    // Each item is a (key, value) tuple, and both parts are cast to PyString; the log records only
    // the value's length, not the value itself.
    for(int i = 0; i < size; i++)
    {
      pt = (PyTuple)keys.__getitem__(i);
      k = ((PyString)pt.__getitem__(0)).toString();
      v = ((PyString)pt.__getitem__(1)).toString();
      s_log.debug("In invokeSqlFetchlet adding property" + k + " with length " + v.length());
      props.put(k,v);
    }

    MetricResult result = null;
    try 
    {
      result = fetchlet.getMetric(props);
    } 
    catch (FetchletException fe)
    {
      throw new PyException(Py.Exception, fe.getMessage());
    } 
    
    // convert result to pyObject
    
    PyList resultlist = new PyList();
    // A null result gives an empty list and a row with null values gives an empty row, so the
    // script always gets a list of lists of strings.
    Vector rows = (result == null) ? null : result.getValueRows();
    
    int row_len = 0;
    int col_len = 0;
    if(rows != null)
    {
      row_len = rows.size();
    }
    for(int i = 0; i < row_len; i++)
    {
      ValueRow vr = (ValueRow)rows.elementAt(i);
      Vector values = vr.getValues();
      PyList row = new PyList();
      col_len = 0;
      if(values != null)
      {
        col_len = values.size();
      }
      for(int j = 0; j < col_len; j++)
      {
        String value = ((MetricValue)values.elementAt(j)).getContents();
        row.append(new PyString(value));
      }
      resultlist.append(row);
    }
    
    return resultlist;
  }

}
