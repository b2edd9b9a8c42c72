/*
 * Holds a multi-connection server's settings, fixed at construction: the port, the maximum
 * connection count and whether callback connections are used. No value is checked.
 */
package ca.syberia.net;

public class MultiServerConfig {

    private int port;
    private int maxConn;
    private boolean callback = false;

    public MultiServerConfig(int portNum, int maxConnect, boolean useCallback) {
        port = portNum;
        maxConn = maxConnect;
        callback = useCallback;
    }

    public int getPort() {
        return port;
    }

    public int getMaxConn() {
        return maxConn;
    }

    public boolean isCallback() {
        return callback;
    }
}
