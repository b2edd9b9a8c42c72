/*
 * Unchecked exception for a sample rate that cannot be given in the requested form, such as a
 * floating rate asked for as an integer.
 */
package ca.syberia.util.seismic;

public class UnsupportedSampleRateException extends RuntimeException {
    
    public UnsupportedSampleRateException(String message) {
        super(message);
    }

    public UnsupportedSampleRateException(String message, Throwable cause) {
        super(message, cause);
    }
}
