/*
 * Declares one method that gives a base URL string to its callers.
 */
package ca.syberia.util;

public interface Gateway
{
    public String getBaseUrl();
}
