/*
 * Supplies the four settings AppLog's LogConfig constructor reads.
 */
package ca.syberia.util.logging;

public interface LogConfig
{
    public String getLogFilename();
    public String getLogDirectory();
    public int getVerbosity();
    public long getMaxFileSize();
}
