package ca.syberia.util;

/**
 * Class for parsing URLs assembling strings that are formatted as web addresses.
 */
public class Url
{
    public final static String PORT_SEPARATOR = ":";
    public final static String PATH_SEPARATOR = "/";
    public final static char PATH_SEPARATOR_CHAR = PATH_SEPARATOR.charAt(0);

    public final static String HTTP_PROTOCOL = "http://";
    public final static int HTTP_DEFAULT_PORT = 80;
    public final static int HTTP_PROTOCOL_LENGTH = HTTP_PROTOCOL.length();

    public final static String FILE_PROTOCOL = "file://";

    private Url() {}

    public static boolean isHttp(String url)
    {
        return (url.startsWith(HTTP_PROTOCOL));
    }

    public static boolean isFile(String url)
    {
        return (url.startsWith(FILE_PROTOCOL));
    }

    public static String parseHost(String url)
    {
        StringBuilder host = new StringBuilder(url);

        if (isHttp(url))
        {
            host.delete(0, HTTP_PROTOCOL_LENGTH);
        }

        int portSeparatorIndex = host.lastIndexOf(PORT_SEPARATOR);
        // A colon at index 0 is kept, because only a positive index counts as a port separator.
        if (portSeparatorIndex > 0)
        {
            host.delete(portSeparatorIndex, host.length());
        }
        else if (host.charAt(host.length()-1) == PATH_SEPARATOR_CHAR)
        {
            host.delete(host.length()-1, host.length());
        }

        int endSeparator = host.indexOf(PATH_SEPARATOR);
        if (endSeparator > 0)
        {
            host.delete(endSeparator, host.length());
        }

        return host.toString();
    }

    public static int parsePort(String completeUrl, int defaultPort)
    {
        int start = completeUrl.lastIndexOf(PORT_SEPARATOR);
        if (start != -1)
        {
            int end = completeUrl.indexOf(PATH_SEPARATOR, start);
            if (end == -1 || end < start) end = completeUrl.length();
            try
            {
                return Integer.parseInt(completeUrl.substring(start + 1, end));
            }
            catch (NumberFormatException e)
            {
                return defaultPort;
            }
        }
        else
        {
            return defaultPort;
        }
    }

    public static String parseFile(String url)
    {
        int fromIndex;
        if (isHttp(url))
        {
            fromIndex = HTTP_PROTOCOL_LENGTH + 1;
        }
        else if (isFile(url))
        {
            fromIndex = FILE_PROTOCOL.length();
        }
        else
        {
            throw new IllegalArgumentException("Unknown URL protocol: " + url);
        }

        int startIndex = url.indexOf(PATH_SEPARATOR_CHAR, fromIndex);
        if (startIndex < 0)
        {
            return "";
        }
        return url.substring(startIndex);
    }

    public static String makeAbsoluteHttp(String url)
    {
        String answer = url;
        if (!isHttp(answer))
        {
            answer = Url.HTTP_PROTOCOL + url;
        }
        // The result always ends with exactly one added "/" when none is present.
        if (answer.charAt(answer.length()-1) != PATH_SEPARATOR_CHAR)
        {
            answer += PATH_SEPARATOR_CHAR;
        }
        return answer;
    }

    public static String makeAbsoluteHttp(String url, String port)
            throws NumberFormatException
    {
        return makeAbsoluteHttp(url, Integer.parseInt(port));
    }

    public static String makeAbsoluteHttp(String url, int port)
    {
        int startAt = ( isHttp(url) ) ? Url.HTTP_PROTOCOL_LENGTH : 0;
        int portIndex = url.indexOf(PORT_SEPARATOR, startAt);
        if (portIndex == -1)
        {
            int endAt = (url.endsWith(PATH_SEPARATOR)) ? url.length()-1 : url.length();
            url = url.substring(0, endAt) + PORT_SEPARATOR + port;
        }
        else
        {
            url = url.substring(0,portIndex + 1) + port;
        }
        return Url.makeAbsoluteHttp(url);
    }

    public static String buildHttp(String host, int port)
    {
        // Port 80 is left out of the result; any other port is appended after ":".
        return HTTP_PROTOCOL + host + ( (port == HTTP_DEFAULT_PORT)? "" : (PORT_SEPARATOR + port) );
    }
}
