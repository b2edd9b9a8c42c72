/*
 * Sends one heartbeat; HEART_BEAT is the fixed payload the UDP implementation sends.
 */
package ca.syberia.util.heart;

public interface HeartbeatGateway {
    public static byte[] HEART_BEAT = {(byte)0xfe, (byte)0xdc, (byte)0xba, (byte)0x98};
    public abstract void sendHeartbeat();
}
