/*
 * Represents a sample rate stored as a 32-bit float. Instances are interned: get, and both load
 * methods through it, return one shared object per distinct float value, held in a static map. The
 * rate is always serialized as exactly four bytes, by write or getBytes. It reports itself as
 * floating point, and asking for an integer rate always throws.
 */
package ca.syberia.util.seismic;

import ca.syberia.util.BigEndian;
import ca.syberia.util.ByteArray;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FloatingSampleRate implements SampleRate {
    
    private final float m_sampleRate;
    
    /**
     * Keys are boxed Floats compared with Float.equals, so all NaN values share one entry while
     * 0.0f and -0.0f get separate instances.
     */
    private static final Map<Float, FloatingSampleRate> KNOWN_SAMPLE_RATES = new HashMap<Float, FloatingSampleRate>();
    
    private static final int WRITE_SIZE_IN_BYTES = 4;
    
    public static FloatingSampleRate get(float sampleRate) throws UnsupportedSampleRateException {
        FloatingSampleRate rate = KNOWN_SAMPLE_RATES.get(sampleRate);
        // On a miss a new instance is created and stored, so a later call with the same value,
        // e.g. get(100.0f) twice, returns the identical object.
        if (rate == null) {
            rate = new FloatingSampleRate(sampleRate);
            KNOWN_SAMPLE_RATES.put(sampleRate, rate);
        }
        return rate;
    }
    
    /**
     * DataInput.readFloat consumes four big-endian bytes from the stream before the value is
     * interned through get.
     */
    public static SampleRate load(DataInput stream) throws IOException, UnsupportedSampleRateException {
        return get(stream.readFloat());
    }
    
    public static SampleRate load(ByteArray guts, int offset) throws UnsupportedSampleRateException {
        return get(BigEndian.readFloat(guts, offset));
    }
    
    private FloatingSampleRate(float sampleRate) {
        m_sampleRate = sampleRate;
    }
    
    public static int getWriteSizeInBytes() {
        return WRITE_SIZE_IN_BYTES;
    }
    
    public int getSampleRate() throws UnsupportedSampleRateException {
        // This throws even when the value is whole, such as 100.0, because this type never hands
        // out an integer rate.
        throw new UnsupportedSampleRateException("Floating point Sample Rate cannot be represented as an integer: "+Double.toString(getSampleRateAsDouble()));
    }
    
    public double getSampleRateAsDouble() {
        return m_sampleRate;
    }
    
    public boolean isFloatingPoint() {
        return true;
    }
    
    public boolean isFractional() {
        return false;
    }
    
    /**
     * The return value is the number of bytes written, the same as getWriteSizeInBytes.
     */
    public int write(DataOutput stream) throws IOException {
        stream.writeFloat(m_sampleRate);
        return WRITE_SIZE_IN_BYTES;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatingSampleRate)) {
            return false;
        }
        FloatingSampleRate that = (FloatingSampleRate) obj;
        // Float.equals compares bit patterns, so this agrees with hashCode and with how the cache
        // matches keys.
        return Float.valueOf(this.m_sampleRate).equals(that.m_sampleRate);
    }
    
    @Override
    public int hashCode() {
        return Float.valueOf(this.m_sampleRate).hashCode();
    }
    
    @Override
    public String toString() {
        // For example, a rate of 100.0f prints as "100.0sps".
        return Float.toString(this.m_sampleRate)+"sps";
    }
    
    public byte[] getBytes() {
        byte[] bytes = new byte[WRITE_SIZE_IN_BYTES];
        BigEndian.writeFloat(bytes, 0, m_sampleRate);
        return bytes;
    }
}
