/*
 * Holds a 16-bit pattern in an int and converts it to and from float through Float16Imp; the
 * no-argument constructor gives the zero pattern.
 */
package ca.syberia.util;

/*
 * A brief implementation of a 16-bit float.
 */
public class Float16
{

    private int m_bits;

    public Float16 ()
    {
        m_bits = 0;
    }

    public Float16 (float val)
    {
        m_bits = floatToBits (val);
    }

    public static Float16 makeFloat16(int newBits)
    {
        Float16 f16 = new Float16 ();
        // Bits above the low 16 are dropped.
        f16.m_bits = newBits & 0xFFFF;
        return f16;
    }

    public float floatValue ()
    {
        return bitsToFloat (m_bits);
    }

    public int getBits ()
    {
        return m_bits;
    }

    public static float bitsToFloat (int bits)
    {
        return Float16Imp.bitsToFloat (bits);
    }

    public static int floatToBits (float fval)
    {
        return Float16Imp.floatToBits (fval);
    }

}
