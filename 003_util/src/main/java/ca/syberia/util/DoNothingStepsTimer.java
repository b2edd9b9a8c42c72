/*
 * Supplies a StepsTimer that records and checks nothing: step and reset calls are ignored, both
 * time checks return false and the total time is zero. Callers reach the single shared instance
 * through instance(), since the constructor is private.
 */
package ca.syberia.util;

public class DoNothingStepsTimer implements StepsTimer
{
    
    /**
     * The one instance handed out by instance(); with no fields of its own it can be shared by
     * every caller.
     */
    private static DoNothingStepsTimer INSTANCE = new DoNothingStepsTimer();
    
    private DoNothingStepsTimer()
    {}
    
    
    public static DoNothingStepsTimer instance()
    {
        return INSTANCE;
    }
    
    /* (non-Javadoc)
     * @see ca.syberia.util.StepsTimer#reset()
     */
    @Override
    public void reset()
    {
        //
        // Do nothing
        //
    }
    
    /* (non-Javadoc)
     * @see ca.syberia.util.StepsTimer#recordStepCompletion(java.lang.String)
     */
    @Override
    public void recordStepCompletion (String nameOfStep)
    {
        //
        // Do nothing
        //
    }

    @Override
    public void recordStepCompletion (Object nameOfStep)
    {
        //
        // Do nothing
        //
    }
    
    /* (non-Javadoc)
     * @see ca.syberia.util.StepsTimer#checkTotalTime(long)
     */
    @Override
    public boolean checkTotalTime(long maxTimeInMillis)
    {
        //
        // Do nothing
        //
        return false;
    }

    /* (non-Javadoc)
     * @see ca.syberia.util.StepsTimer#checkTotalTime(long, long)
     */
    @Override
    public boolean checkTotalTime(long maxTimeInMillis, long stepReportThresholdMillis)
    {
        //
        // Do nothing
        //
        return false;
    }

    /* (non-Javadoc)
     * @see ca.syberia.util.StepsTimer#getTotalTimeInMillis()
     */
    @Override
    public long getTotalTimeInMillis()
    {
        // No time is ever measured, so the total stays zero.
        return 0;
    }


}
