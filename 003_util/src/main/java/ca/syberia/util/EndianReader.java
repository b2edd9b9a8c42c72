package ca.syberia.util;

/**
 * A reader of numbers from a byte array in one byte order, moving through it
 * from an offset: see {@link LittleEndianReader}.
 */
public interface EndianReader
{
}
