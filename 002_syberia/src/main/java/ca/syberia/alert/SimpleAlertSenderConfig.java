/*
 * Holds the host, port and source id an alert sender uses. load() reads them from a SimpleParser
 * section headed AlertSender as InetHost, Port and SourceId, in that order.
 */
package ca.syberia.alert;

import ca.syberia.util.SimpleParser;

import java.io.IOException;

public
class SimpleAlertSenderConfig implements AlertSenderConfig {

    final static int ALERT_PORT = 31000;

    private String inetHost = "localhost";
    private int inetPort = ALERT_PORT;
    /**
     * Stays null until load() runs, while the host starts as localhost and the port as 31000.
     */
    private String sourceId = null;

    public
    SimpleAlertSenderConfig() {
    }

    public
    void load(SimpleParser input) throws IOException {
        input.getHeader("AlertSender");
        inetHost = input.readString("InetHost");
        inetPort = input.readInt("Port");
        sourceId = input.readString("SourceId");
    }

    public String getInetHost() {
        return inetHost;
    }

    public int getInetPort() {
        return inetPort;
    }

    public String getSourceId() {
        return sourceId;
    }
}
