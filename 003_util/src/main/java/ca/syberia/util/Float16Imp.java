/*
 * Converts between 32-bit floats and a 16-bit pattern: sign at bit 15, a 6-bit exponent biased by
 * 31 at bits 9 to 14, and a 9-bit fraction with an implied leading one. floatToBits unpacks the
 * float's fields, rounds the fraction to 9 bits and repacks through makeFloat16; bitsToFloat
 * reverses this through makeFloat32. Zero is special-cased both ways.
 */
package ca.syberia.util;

/*
 * A brief implementation of a 16-bit float: 1 sign bit, 6 exponent bits
 * and 9 mantissa bits.
 */
public class Float16Imp
{
    static final int F32_SIGN_BITS  = 1;
    static final int F32_EXPONENT_BITS  = 8;
    static final int F32_MANTISSA_BITS  = 23;

    static final int F32_SIGN_MASK  = 0x00000001;
    static final int F32_EXPONENT_MASK  = 0x000000FF;
    static final int F32_MANTISSA_MASK  = 0x007FFFFF;

    static final int F32_SIGN_SHIFT  = 31;
    static final int F32_EXPONENT_SHIFT  = 23;
    static final int F32_MANTISSA_SHIFT  = 0;

    static final int F32_EXPONENT_BASE  = 127;
    static final int F32_MANTISSA_BASE  = 8388608;    //.. 2^23

    static final int INTEGER_BITS   = 32;

    static final int F16_SIGN_BITS  = 1;
    static final int F16_EXPONENT_BITS  = 6;
    static final int F16_MANTISSA_BITS  = 9;

    static final int F16_MAGNITUDE_BITS =(F16_EXPONENT_BITS + F16_MANTISSA_BITS);

    static final int F16_SIGN_MASK  = 0x00000001;
    static final int F16_EXPONENT_MASK  = 0x0000003F;
    static final int F16_MANTISSA_MASK  = 0x000001FF;
    static final int F16_MAGNITUDE_MASK = 0x00007FFF;

    static final int F16_SIGN_SHIFT  = 15;
    static final int F16_EXPONENT_SHIFT  = 9;
    static final int F16_MANTISSA_SHIFT  = 0;

    static final int F16_SIGN_TOGGLE    = (1 << F16_MAGNITUDE_BITS);
    static final int F16_EXPONENT_BASE  = 31; // (2^(exponent bits - 1) - 1)
    static final int F16_MANTISSA_BASE  = 512;    // 2^mantissa bits
    static final int F16_MANTISSA_OVERFLOW    = (F16_MANTISSA_BASE << 1);

    static final int F16_PRODUCT_LIMIT    = (F16_MANTISSA_BASE << 10);
    static final int F16_PRODUCT_ROUND    = (F16_MANTISSA_BASE >> 1);

    static final String F16_OVERFLOW  = "F16 Overflow";
    static final String F16_UNDERFLOW  = "F16 Underflow";
    static final String F32_OVERFLOW  = "F32 Overflow";
    static final String F32_UNDERFLOW  = "F32 Underflow";

    private Float16Imp ()
    {
    }

    static float bitsToFloat (int bits)
    {
        // Only the 15 magnitude bits are tested, so the negative-zero pattern 0x8000 also yields
        // 0.0f.
        if (getMagnitudeOf (bits) == 0)
        {
            return (0.0f);
        }

        // The fraction moves up 14 places to the float's fraction position, where makeFloat32's
        // mask drops the implied bit; e.g. 0x3E00 gives exponent 0 and fraction 512, so 1.0f.
        return (makeFloat32 (getSignOf (bits),
                        getExponentOf (bits),
                        (getMantissaOf (bits) << F32_MANTISSA_BITS - F16_MANTISSA_BITS)));
    }

    static int floatToBits (float fval)
    {
        // True for -0.0f as well, so both zeros encode as 0.
        if (fval == 0.0f)
        {
            return (0);
        }

        int f32bits = Float.floatToIntBits (fval);

        int sign = getF32SignOf (f32bits);

        int exponent = getF32ExponentOf (f32bits);
        // Comes back 24 bits wide with the implied bit 2^23 set.
        int mantissa = getF32MantissaOf (f32bits);

        mantissa >>= F32_MANTISSA_BITS - F16_MANTISSA_BITS - 1; // +1 bit kept for rounding

        // Adding one to the kept extra bit, then shifting, rounds half up; e.g. 1.0f gives 1024,
        // then 1025, then 512, packed as 0x3E00.
        mantissa++;
        mantissa >>= 1;

        // Rounding can carry into bit 10, as when all fraction bits are set: 2047 becomes 1024;
        // halving it and raising the exponent keeps the value.
        if ((mantissa & F16_MANTISSA_OVERFLOW) != 0)
        {
            mantissa >>= 1;
            exponent++;
        }

        return (makeFloat16 (sign, exponent, mantissa));
    }

    private static int getF32SignOf (int bits)
    {
        return ((bits >> F32_SIGN_SHIFT) & F32_SIGN_MASK);
    }

    private static int getF32ExponentOf (int bits)
    {
        return (((bits >> F32_EXPONENT_SHIFT) & F32_EXPONENT_MASK) - F32_EXPONENT_BASE);
    }

    private static int getF32MantissaOf (int bits)
    {
        return (((bits >> F32_MANTISSA_SHIFT) & F32_MANTISSA_MASK) | F32_MANTISSA_BASE);
    }

    private static int getSignOf (int bits)
    {
        return ((bits >> F16_SIGN_SHIFT) & F16_SIGN_MASK);
    }

    private static int getExponentOf (int bits)
    {
        return (((bits >> F16_EXPONENT_SHIFT) & F16_EXPONENT_MASK) - F16_EXPONENT_BASE);
    }

    private static int getMantissaOf (int bits)
    {
        return (((bits >> F16_MANTISSA_SHIFT) & F16_MANTISSA_MASK) | F16_MANTISSA_BASE);
    }

    private static int getMagnitudeOf (int bits)
    {
        return (bits & F16_MAGNITUDE_MASK);
    }

    protected static void f16error (String errMsg)
    {
    }

    private static int makeFloat16 (int sign, int exponent, int mantissa)
    {
        exponent += F16_EXPONENT_BASE;

        // A float exponent of -31 or less cannot be stored, so the result is 0 with the sign
        // dropped.
        if (exponent <= 0)
        {
            f16error (F16_UNDERFLOW);
            return (0);
        }
        else if (exponent >= F16_EXPONENT_MASK)
        {
            // Exponents of 32 or more, including the 128 of infinity and NaN, clamp to the largest
            // finite pattern: field 62 with all fraction bits set.
            f16error (F16_OVERFLOW);
            exponent = F16_EXPONENT_MASK - 1;
            mantissa = F16_MANTISSA_MASK;
        }

        // Masking the fraction removes the implied bit 512 before packing.
        int ival  =  (((sign & F16_SIGN_MASK)  <<  F16_SIGN_SHIFT) |
                ((exponent & F16_EXPONENT_MASK) <<  F16_EXPONENT_SHIFT) |
                ((mantissa & F16_MANTISSA_MASK) <<  F16_MANTISSA_SHIFT));

        return (ival);
    }

    private static float makeFloat32 (int sign, int exponent, int mantissa)
    {
        exponent += F32_EXPONENT_BASE;

        if (exponent <= 0)
        {
            f16error (F32_UNDERFLOW);
            return (0);
        }
        else if (exponent >= F32_EXPONENT_MASK)
        {
            f16error (F32_OVERFLOW);
            exponent =   F32_EXPONENT_MASK - 1;
            mantissa =   F32_MANTISSA_MASK;
        }

        int f32bits  =  (((sign & F32_SIGN_MASK)  <<  F32_SIGN_SHIFT) |
                ((exponent & F32_EXPONENT_MASK) <<  F32_EXPONENT_SHIFT) |
                ((mantissa & F32_MANTISSA_MASK) <<  F32_MANTISSA_SHIFT));

        return (Float.intBitsToFloat (f32bits));
    }

}
