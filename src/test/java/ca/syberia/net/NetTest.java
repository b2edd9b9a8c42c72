/*
 * Exercises the net helpers: ConnectTimer against an open and then a closed port, a DatagramSender
 * to PersistentMulticastSocket round trip on loopback, and ConnectionMonitor's handling of live
 * and dead handlers. Handler is a minimal ConnectionHandler whose liveness is a flag set by start
 * and cleared by stop.
 */
package ca.syberia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class NetTest {
  /** A handler that is alive until stopped. */
  static class Handler implements ConnectionHandler {
    boolean alive;
    public void start() { alive = true; }
    public void stop() { alive = false; }
    public boolean isAlive() { return alive; }
    public String connectionName() { return "handler"; }
  }

  @Test
  public void connectionsAndDatagrams() throws Exception {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
      ConnectTimer.connect(loopback, server.getLocalPort(), 2000).close();
      // The port number is kept before the server closes, so the second connect finds nothing
      // listening and must throw IOException.
      int closed = server.getLocalPort();
      server.close();
      try {
        ConnectTimer.connect(loopback, closed, 2000);
        fail("nothing listens");
      } catch (IOException expected) {
      }
    }

    try (PersistentMulticastSocket receiver = new PersistentMulticastSocket(0, 10)) {
      // The five-second timeout turns a lost datagram into a failure rather than a hang.
      receiver.setSoTimeout(5000);
      new DatagramSender(loopback.getHostAddress(), receiver.getLocalPort()).send(new byte[] {1, 2, 3});
      Thread.sleep(20);
      DatagramPacket packet = new DatagramPacket(new byte[10], 10);
      receiver.receive(packet);
      assertEquals(3, packet.getLength());
    }

    ConnectionMonitor monitor = new ConnectionMonitor();
    Handler running = new Handler();
    running.start();
    monitor.addThread(running);
    monitor.addThread(new Handler());
    // The second handler was never started and counts as dead, so only the running one remains.
    monitor.removeDeadThreads();
    assertEquals(1, monitor.getThreadCount());
    // Removing all handlers also stops them, which the last assertion checks on the running one.
    monitor.removeAllThreads();
    assertEquals(0, monitor.getThreadCount());
    assertTrue(!running.isAlive());
  }
}
