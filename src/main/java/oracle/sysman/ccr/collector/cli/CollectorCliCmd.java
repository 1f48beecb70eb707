/*
 * Base type for CLI commands: a subclass implements executeCommand, can read one line of input
 * through readString, and sets a feedback flag that callers read through feedbackNeeded.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base class for all CCR CLI classes.
 */
public abstract class CollectorCliCmd
{
    /**
     * Starts true, so a command asks for feedback unless it calls setFeedbackNeeded(false).
     */
    private boolean m_bFeedBackNeeded = true;

    public abstract void executeCommand(String[] args) throws CCRException;

    protected static String readString(BufferedReader in) throws InterruptException
    {
        String sLine = "";

        try
        {
            sLine = in.readLine();

            // End of input (null) and an empty line both raise InterruptException, so a successful
            // read never returns an empty line.
            if ((sLine == null) || sLine.equals(""))
            {
                throw new InterruptException("");
            }
        }
        catch (IOException ee)
        {
        }

        return sLine;
    }

    protected void setFeedbackNeeded(boolean bFeedbackNeeded)
    {
        m_bFeedBackNeeded = bFeedbackNeeded;
    }

    public boolean feedbackNeeded()
    {
        return m_bFeedBackNeeded;
    }
}
