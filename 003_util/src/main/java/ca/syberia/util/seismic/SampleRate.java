/*
 * A sample rate that can be serialized to bytes and read as a double or, where supported, as an
 * integer.
 */
package ca.syberia.util.seismic;

import java.io.DataOutput;
import java.io.IOException;

public interface SampleRate {
    
    public int write(DataOutput stream) throws IOException;

    public boolean isFloatingPoint();

    public boolean isFractional();

    /**
     * FloatingSampleRate always throws here, so callers can check isFloatingPoint first.
     */
    public int getSampleRate() throws UnsupportedSampleRateException;
    
    public double getSampleRateAsDouble();
    
    byte[] getBytes();
}
