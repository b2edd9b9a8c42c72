package ca.syberia.util;

/**
 * An interface to provide performance debugging info in situations where it is
 * important to report the time of sequential steps.
 */
public interface StepsTimer 
{
    
    /**
     * Only the key is defined here; nothing in this interface reads or checks it. Whether timing
     * is enabled depends on whoever looks the key up.
     */
    public static final String PROPERTY_NAME_FOR_STEPS_TIMING = "enableStepsTiming";

    /**
     * Reset this StepsTimer. Call this before re-using a StepsTimer.
     */
    public void reset();
    
    /**
     * Record the completion of a step, with the time that had elapsed since the
     * last time this method was called.
     * 
     * @param stepName A string description of the step being completed.
     */
    public void recordStepCompletion(String stepName);
    
    /**
     * The same as recordStepCompletion with a String, but the Object's
     * toString() method is used to create the String.  
     * 
     * @param step Any Object representing the state at a step. Its state as
     * represented by the toString() method will be recorded if the current step
     * is important
     */
    public void recordStepCompletion(Object step);
    
    /**
     * Check the total elapsed time of this StepsTimer against an upper limit and return
     * true only if the total time is greater than the limit.
     * 
     * @param warningThresholdInMillis If above this threshold, then return true
     * @return false if the total elapsed time of this StepsTimer is healthily
     * below this limit. Otherwise return true, to hint to the caller that
     * it may be wise to stop and invoke the recordStepCompletion method to print
     * the elapsed times of what has been recorded so far.
     */
    public boolean checkTotalTime(long warningThresholdInMillis);
    
    /**
     * Check the total elapsed time of this StepsTimer against an upper limit and return
     * true only if the total time is greater than the limit.
     * @param warningThresholdInMillis If above this threshold, then return true
     * @param completewithinTimeInMillis If this is reported as a response to a client
     * a screen, the response should be able to complete within this time duration.
     * @return false if the total elapsed time of this StepsTimer is healthily
     * below this limit. Otherwise return true, to hint to the caller that
     * it may be wise to stop and invoke the recordStepCompletion method to print
     * the elapsed times of what has been recorded so far.
     */
    public boolean checkTotalTime(long warningThresholdInMillis, long completewithinTimeInMillis);
    
    /**
     * Retrieve the total number of milliseconds elapsed, for user comparison of
     * response times etc and calling checkTotalTime would not be workable in all cases.
     * @return an elapsed time of this StepsTimer in milliseconds
     */
    public long getTotalTimeInMillis();
}
