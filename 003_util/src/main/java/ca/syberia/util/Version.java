/*
 * Lazily reads a product name, a version and a build time from a text resource of three non-blank
 * lines; the first getter that finds its field null triggers the load. The resource is looked up
 * with a leading "/" and then without one. An empty result or an IOException sets both names to
 * UNKNOWN.
 */
package ca.syberia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

/**
 * Container for a version resource.
 */
public class Version
{
    public static final String UNKNOWN = "UNKNOWN";

    private final String m_resource;
    private volatile String m_product;
    private volatile String m_version;
    private volatile long m_buildTime;

    public Version(String versionResourceName)
    {
        m_resource = versionResourceName;
    }

    /**
     * Supplies the product and version directly, so load never runs and getBuildTime stays 0.
     */
    public Version(String product, String version)
    {
        m_resource = "none";
        m_product = product;
        m_version = version;
    }

    public String getProduct()
    {
        if (m_product == null) load();
        return m_product;
    }

    public String getVersion()
    {
        if (m_version == null) load();
        return m_version;
    }

    public long getBuildTime()
    {
        // Build time has no null marker of its own, so it is loaded together with the version.
        if (m_version == null) load();
        return m_buildTime;
    }

    private void load()
    {
        try
        {
            byte[] contents = ResourceHelper.getContents('/' + m_resource);
            if (contents.length < 1)
            {
                contents = ResourceHelper.getContents(m_resource);
                if (contents.length < 1)
                {
                    m_product = UNKNOWN;
                    m_version = UNKNOWN;
                    return;
                }
            }
            load(contents);
        }
        catch (IOException e)
        {
            Log.verbose("Version",1, "Could not determine Version");
            m_product = UNKNOWN;
            m_version = UNKNOWN;
        }
    }

    /**
     * Reads the lines in order: product, version, build time. A missing line gives UNKNOWN or 0.
     * The version line is normalised through VersionNumber, and an IllegalArgumentException from
     * it is not caught here.
     */
    private void load(byte[] contents) throws IOException
    {
        String string = new String(contents, "UTF-8");
        BufferedReader reader = new BufferedReader(new StringReader(string));

        String product = getNextNonBlankLine(reader);
        if (product == null)
        {
            m_product = UNKNOWN;
        }
        else
        {
            m_product = product;
        }

        String version = getNextNonBlankLine(reader);
        if (version == null)
        {
            m_version = UNKNOWN;
        }
        else
        {
            m_version = (new VersionNumber(version)).toString();
        }

        String buildTime = getNextNonBlankLine(reader);
        if (buildTime == null)
        {
            m_buildTime = 0;
        }
        else
        {
            try
            {
                m_buildTime = DateFormats.getISO8601NoZone().parseToMillis(buildTime);
            }
            catch (ParseException e)
            {
                m_buildTime = 0;
            }
        }
    }

    /**
     * Returns the next line trimmed, skipping blank lines, or null at the end of input.
     */
    private String getNextNonBlankLine(BufferedReader reader) throws IOException
    {
        String line = null;
        while ((line = reader.readLine()) != null && (line = line.trim()).length() == 0);
        return line;
    }
}
