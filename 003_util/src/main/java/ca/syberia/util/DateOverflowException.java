/*
 * Unchecked exception; protected constructors limit creation to this package and subclasses.
 */
package ca.syberia.util;

public class DateOverflowException extends RuntimeException
{
    protected DateOverflowException()
    {
        super();
    }

    protected DateOverflowException(String message)
    {
        super(message);
    }
}
