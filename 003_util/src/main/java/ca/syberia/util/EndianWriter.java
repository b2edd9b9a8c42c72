package ca.syberia.util;

/**
 * A writer of numbers into a byte array in one byte order, moving through it
 * from an offset: see {@link BigEndianWriter} and {@link LittleEndianWriter}.
 */
public interface EndianWriter
{
}
