/*
 * Sends the fixed HEART_BEAT bytes as one UDP datagram to a set address and port, reusing one
 * socket and packet for every send. If the socket cannot be created the error is logged and every
 * later send does nothing. Send errors are logged and not thrown, so a timer calling sendHeartbeat
 * keeps running.
 */
package ca.syberia.util.heart;

import ca.syberia.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class HeartbeatGatewayImpl implements HeartbeatGateway {
    private final DatagramSocket m_socket;
    private final DatagramPacket m_packet;

    public HeartbeatGatewayImpl(InetAddress destinationAddress, int destinationPort) {
        m_socket = createSocket();
        m_packet = new DatagramPacket(HEART_BEAT, HEART_BEAT.length, destinationAddress, destinationPort);
        if(m_packet == null) Log.error(this, 1, "Error creating heartbeat Datagram packet");
    }

    public void sendHeartbeat() {
        if(m_socket == null || m_packet == null) return;
        try {
            m_socket.send(m_packet);
        } catch (Exception e) {
            Log.error(this, 2, "Error sending heartbeat ", e);
        }
    }

    private DatagramSocket createSocket() {
        DatagramSocket socket = null;
        try {
            // The no-argument constructor binds to any free local port.
            socket = new DatagramSocket();
        } catch (Exception e) {
            Log.error(this, 3, "Error creating heartbeat Datagram socket ", e);
        }
        return socket;
    }
}
