package ca.syberia.util;

import java.io.IOException;

/**
 * Thrown when input read from a stream, file or packet is not valid.
 */
public class InvalidInputException extends IOException
{
    public InvalidInputException(String message)
    {
        super(message);
    }
}
