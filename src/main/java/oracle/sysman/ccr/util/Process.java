package oracle.sysman.ccr.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * A general purpose class to handle sub process requests.
 */
public class Process {

    java.lang.Process           m_process = null;
    /**
     * In seconds. The default of 300 becomes m_nTimeoutValue = 300000 ms.
     */
    static final int    DEFAULT_PROCESS_TIMEOUT     =  300;  //time to wait for process to
                                                             //end before destroying it
    static final int    DEFAULT_THREAD_JOIN_TIMEOUT =  5;    //time to wait for I/O threads
                                                             //to end before forcing
    // holds the timeout value for process, in milleseconds
    private int m_nTimeoutValue = DEFAULT_PROCESS_TIMEOUT*1000;

    private Process(java.lang.Process process, String strTimeout) {
        m_process = process;
        setProcessCmdTimeout( strTimeout ); 
    }

    /**
     * A null or non-numeric value keeps the current timeout. "45" gives 45000 ms.
     */
    private void setProcessCmdTimeout( String strTimeout_secs ) {
        if( null != strTimeout_secs ) {
            try {
                setProcessCmdTimeout( Integer.parseInt( strTimeout_secs ) );
            } catch (NumberFormatException nfx ) {
            }
        }
    }
    
    // Set process timeout - milliseconds after which we kill the process.
    private void setProcessCmdTimeout( int nTimeout_sec ) {
        // With 0 seconds, wait(0) has no limit, so the monitor never times out and waits only for
        // notify.
        m_nTimeoutValue = nTimeout_sec * 1000;         
    }    
    
    /**
     * Execute a subprocess, passing parameters to the subprocess after it
     * is started, but before its STDIN is closed.
     *
     * Parameters are written using the default platform encoding (i.e. not unicode) for the JVM,
     * so they may be inadvertantly encoded incorrectly if the strings contain national 
     * language or special characters.
     *
     * @param  command Command and parameters to execute.
     * @param  envp    Environment variables for the sub process.
     * @param  strParams Parameters to be passed to the program via STDIN immediately after it starts.
     * @param  strTimeout Timeout for the sub process in seconds, or null for the default.
     *
         * @return A Process object representing the sub process for further interaction.
     *
     * @throws IOException If an error occurs.
     */
    public static Process exec(String[] command, String[] envp, String[] strParams, String strTimeout) throws IOException {
      java.lang.Runtime  runtime = Runtime.getRuntime();
    Process process = new Process( runtime.exec(command, envp), strTimeout);
        try {
        if ((strParams != null) && (strParams.length != 0)) {
            process.writeStdInParams( strParams );
        }

    // Stdin is always closed before returning, so the child reads end of input after the last
    // parameter, or at once if there are none.
    process.closeStdIn();
        } catch (IOException e) {
            process.m_process.destroy();
            throw e;
        }
        return process;
    }

    /**
     * Execute a subprocess, passing parameters to the subprocess after it
     * is started, but before its STDIN is closed.
     *
     * Parameters are written using the default platform encoding (i.e. not unicode) for the JVM,
     * so they may be inadvertantly encoded incorrectly if the strings contain national 
     * language or special characters.
     *
     * @param  command Command and parameters to execute.
     * @param  envp    Environment variables for the sub process.
     * @param  strParams  Parameters to be passed to the program via STDIN immediately after it starts.
     *
         * @return A Process object representing the sub process for further interaction.
     *
     * @throws IOException If an error occurs.
     */
    public static Process exec(String[] command, String[] envp, String[] strParams) throws IOException {
        return  exec( command, envp, strParams, null );
    }

    /**
     * Internal private helper to handle writing the parameters to stdin after the process starts.
     *
     * Parameters are written using the default platform encoding (i.e. not unicode) for the JVM,
     * so they may be inadvertantly encoded incorrectly if the strings contain national 
     * language or special characters.
     *
     * @param  strParams Parameters to be passed to the program via STDIN immediately after it starts.
     *
     * @throws IOException If an error occurs.
     */
    private void writeStdInParams( String[] strParams ) throws IOException {
        if ( m_process != null ) {
            // Write the parameters to STDIN
            OutputStream outputStream = m_process.getOutputStream();
            BufferedWriter stdinWriter = new BufferedWriter( new OutputStreamWriter( outputStream ));

            // Write out the params
            for (int i=0; i<strParams.length; i++) {
              stdinWriter.write( strParams[i] );
              stdinWriter.newLine();
            }
            // The flush is needed because closeStdIn closes the raw stream, not this writer, so
            // unflushed text would be lost.
            stdinWriter.flush();
         }
    }
    
    /**
     * Made into a separate function so we can close it right away (before starting any of
   * out threads) or we can manually close it after we've provided all the input parms.
    *
     * @throw IOException
     */
    private void closeStdIn() throws IOException {
       if (null != m_process)
          m_process.getOutputStream().close();
    }

    /**
     * Wait for the sub process to complete, then retrieve the stdout and stderr
     * streams from the process. The caller
     * is responsible for clearing out the StringBuffer.
     *
     * Streams are read using the UTF-8 (unicode) encoding so this method can
     * accomodate most arbitrary string data.
     *
     * @param  buffer   A StringBuffer that gets the output from the sub process.
     *
     * @return The exit value of the sub process.
     *
     * @throws IOException          If an error occurs.
     * @throws InterruptedException If timeout exceeded.
     */
    public int waitFor(StringBuffer buffer) throws IOException, InterruptedException {
        // Singular object to pass Exceptions back from threads
        class Trouble {
            Trouble(){
                exception = null;
            }
            public IOException exception;
        }

        // stdout and stderr are drained on separate threads. This keeps a child that fills one
        // pipe from blocking while the other is read. Both are decoded as UTF-8.
        final BufferedReader stdout = new BufferedReader(new InputStreamReader(m_process.getInputStream(), "UTF-8"));
        final BufferedReader stderr = new BufferedReader(new InputStreamReader(m_process.getErrorStream(), "UTF-8"));
        final StringBuffer   stdoutBuffer = new StringBuffer();
        final StringBuffer   stderrBuffer = new StringBuffer();
        final Trouble        trouble = new Trouble();

        // Create a thread to read STDOUT from the sub-process.
        Thread stdoutThread = new Thread() {
            public void run() {
                int nCharacter;

                try {
                   while ((nCharacter = stdout.read()) != -1) stdoutBuffer.append((char) nCharacter);
                } catch (IOException e) {
                    // Destroying the child makes waitFor return. The saved error is thrown after
                    // the threads are joined.
                    trouble.exception = e;
                    m_process.destroy();
                } finally {
                    try {stdout.close();} catch (IOException ex) {/* ignore exception */}
                }
            }
        };

        // Create a thread to read STDERR from the sub-process.
        Thread stderrThread = new Thread() {
            public void run() {
                int   nCharacter;

                try {
                   while ((nCharacter = stderr.read()) != -1) stderrBuffer.append((char) nCharacter);
            } catch (IOException e) {
                    trouble.exception = e;
                    m_process.destroy();
            } finally {
              try {stderr.close();} catch (IOException ex) {/* ignore exception */}
            }
        }
        };

        // Define a process monitor thread if we have a timeout
        ProcessMonitor processMonitor = new ProcessMonitor(Thread.currentThread(), this, m_nTimeoutValue);

        // Make sure they can die if our thread does
        stdoutThread.setDaemon(true);
        // Daemon threads do not keep the JVM alive if a child never closes its streams.
        stderrThread.setDaemon(true);

        // The process monitor has to start before the other two threads so that the interrupt is set if we time out.
        waitForMonitorToStart(processMonitor);

        // Start thread execution.
        stdoutThread.start();
        stderrThread.start();

        // Wait until the sub process completes. Unless processMonitor interrupts us
        // instead ...
        int exitValue = -1;
        boolean timedOut = false;
        try {
           // The monitor interrupts this wait when the timeout passes, and the child is then
           // destroyed.
           exitValue = m_process.waitFor();
        } catch (InterruptedException ex) {
           timedOut = true;
           m_process.destroy();
        }

        // The stop flag is set and notify is sent under the monitor's lock. The monitor wakes,
        // sees it is stopped, and exits without interrupting this thread.
        synchronized(processMonitor) {
          // Got here - shut down. Above process.waitFor might have already set it off.
          processMonitor.stopMonitoring();
          // Release wait on the thread monitor, so that we won't get InterruptedException set.
          processMonitor.notify();
        }

        // Try and ensure that all the threads are dead
        try { stdoutThread.join(DEFAULT_THREAD_JOIN_TIMEOUT*1000); } catch (InterruptedException ie) {}
        // Each reader gets up to 5 seconds to finish.
        try { stderrThread.join(DEFAULT_THREAD_JOIN_TIMEOUT*1000); } catch (InterruptedException ie) {}

        // And if that didn't work do it by hand
        try { stdoutThread.interrupt();} catch (SecurityException se) {}
        try { stderrThread.interrupt();} catch (SecurityException se) {}

        // Append on the captured strings that we read off the out and err streams
        buffer.append(stdoutBuffer.toString());
        // stdout comes first, then stderr, not interleaved. The buffer is appended to, never
        // cleared.
        buffer.append(stderrBuffer.toString());

        // Report back (exception has priority)
        if (timedOut) {
            throw new InterruptedException("Process terminated - exceeded timeout.");
        }
         else if ( trouble.exception != null ) { // stream monitoring threads had problems.
           throw trouble.exception;
        } else {
            return exitValue;
        }
    }

  /**
   * Wait until the monitor thread has started and is listening for us to kill the stream.
     * Takes the monitor's lock and blocks just until the monitor thread starts monitoring.
   * @param processMonitor the monitor.
   * @throws InterruptedException
   */
  private void waitForMonitorToStart(ProcessMonitor processMonitor) throws InterruptedException {
      // The monitor's lock is taken before the thread starts. Its notify in run cannot happen
      // until wait below releases the lock, so the signal cannot be missed.
      synchronized(processMonitor) {

          long startAt = System.currentTimeMillis();
          long timeoutLeft = m_nTimeoutValue;
          processMonitor.start();
          while(!processMonitor.isMonitoring()) {
              try {
                  processMonitor.wait(timeoutLeft);
              } catch (InterruptedException ix) {
                  if (!processMonitor.isMonitoring()) {
                      // timeout has expired
                      long endAt = System.currentTimeMillis();
                      // The remaining time is recomputed only when interrupted before the monitor
                      // reports it has started.
                      timeoutLeft = m_nTimeoutValue - (endAt - startAt);
                  }
                  if (timeoutLeft <= 0) {
                      throw new InterruptedException("SubProcess Monitor thread failed to initialize");
                  }
              }
          }
      }
  }

    /**
     * A single object that will interrupt a thread if a process timeout is exceeded.
     */
    static class ProcessMonitor extends Thread {
        /// If the process times out ProcessMonitor will interrupt this thread ...
        Thread  m_parentThread;
        Process m_parentInstance;
        boolean m_bStopped;
        /// ... after this number of miliseconds.
        int     m_nTimeoutMs;
        /**
         * Create a process monitoring thread.
         */
        ProcessMonitor(Thread that, Process theProcess, int ms) {
            // The monitor starts stopped. Only run turns monitoring on.
            m_parentThread   = null;
      m_parentInstance = null;
            m_bStopped       = true;
            m_nTimeoutMs     = -1;
            m_nTimeoutMs     = ms;

            stopMonitoring();
            setParent(that, theProcess);
        }

        public void run() {
            long processStartTime = 0;
            long processCurrentTime = 0;

            // Use a synchronized block to handle the wait, and let the process that 
            // creates the monitor hold the lock. Otherwise the monitor thread may call 
            // the parent process before it has been fully initialized.
            synchronized(this) {
                startMonitoring();
                this.notify();

                processStartTime = System.currentTimeMillis();
                long timeoutLeft = m_nTimeoutMs;
                // Loop until asked to stop
                while (isMonitoring()) {
                    try {
                        // This returns on notify or when the time is up. If monitoring is still on
                        // after waking, it is treated as a timeout.
                        wait(timeoutLeft);

                        if (isMonitoring()) {
                            stopMonitoring();

                            // We timed out, so interrupt the parent.
                            m_parentThread.interrupt();
                        }

                    } catch (InterruptedException ix) {
                        // timeout has expired
                        processCurrentTime = System.currentTimeMillis();
                        // If the monitor itself is interrupted, it waits only for the time left.
                        // With 300000 ms and 120000 ms gone, it waits 180000 ms more.
                        timeoutLeft = m_nTimeoutMs - (processCurrentTime - processStartTime);
                    }
                }
            }
        }
    
        private void setParent(Thread parentThread, Process parentInstance) {
            this.m_parentThread   = parentThread;
            this.m_parentInstance = parentInstance;
        }

        /**
         * Start monitor timing.
         */
        public void startMonitoring() {
            m_bStopped = false;
        }
        
        /**
         * Stop Monitor timing.
         */
        public void stopMonitoring() {
            // m_bStopped is changed and read under the monitor's lock in run, waitFor and
            // waitForMonitorToStart.
            m_bStopped = true;
        }

        /**
         * @return true if we're still monitoring.
         */
        public boolean isMonitoring() {
            return !m_bStopped;
        }
    }
}
