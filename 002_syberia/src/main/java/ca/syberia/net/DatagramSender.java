package ca.syberia.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DatagramSender {

    private DatagramSocket ds;
    private InetAddress addr;
    private int port;

    /**
    *   Creates a client that can send datagrams to a certain
    *   host (specified by name or IP address as a string)
    *   at a certain port, and optionally specifies what
    *   port we use to send out the datagrams
    **/

    public DatagramSender(String host, int _port, int localPort) throws IOException {
        // A null host sends to this machine's own address.
        if (host != null) {
            // The name is resolved once here, and every later send reuses this address.
            addr = InetAddress.getByName(host);
        }
        else {
            addr = InetAddress.getLocalHost();
        }
        // Zero or a negative port binds a local port chosen by the system.
        if (localPort > 0) {
            ds = new DatagramSocket(localPort);
        }
        else {
            ds = new DatagramSocket();
        }
        port = _port;
    }

    /**
    *   Creates a UDP socket connector to target host at port
    *   We obtain the address of the target host by a DNS
    *   lookup using the target string itself.
    **/
    public DatagramSender(String target, int _port) throws IOException {
        this(target, _port, 0 /* any port used locally*/);
    }

    /**
    *   Send data via UDP to the already-known host and port
    **/
    public void send(byte[] message) throws IOException {
        // The whole array goes out as one datagram, always to the address and port fixed at
        // construction.
        ds.send(
            new DatagramPacket(message, message.length, addr, port)
        );
    }

    /**
    *   So user of this class can adjust options on the UDP socket,
    *   this method returns the underlying socket
    **/
    public DatagramSocket getSocket() {
        return ds;
    }

    public String getAddress() {
        return addr.getHostAddress();
    }

    public int getRemotePort() {
        return port;
    }

    public int getLocalPort() {
        return ds.getLocalPort();
    }
}
