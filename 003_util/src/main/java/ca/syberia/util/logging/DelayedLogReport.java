package ca.syberia.util.logging;

import ca.syberia.util.Log;

/**
 *  A class representing a report that can be sent to the log at a
 *  later date, when appropriate.
 */
public class DelayedLogReport
{
    private final Object m_obj;
    private final int m_errNum;
    private final int m_severity;
    private final String m_message;


    public DelayedLogReport(Object obj, int errNum, int severity, String message)
    {
        m_obj = obj;
        m_errNum = errNum;
        m_severity = severity;
        m_message = message;
    }


    /**
     * Each call sends the stored report again, so calling this twice logs it twice.
     */
    public void report()
    {
        Log.report(m_obj, m_errNum, m_severity, m_message);
    }
}
