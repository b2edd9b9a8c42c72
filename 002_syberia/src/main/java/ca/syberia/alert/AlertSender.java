package ca.syberia.alert;

import ca.syberia.net.DatagramSender;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.Log;

import java.io.IOException;

/**
 * This buffered alert handler forwards the AlertMessage objects it processes
 * to a remote collection host via UDP unicast.
 * Construct one of these with the host name and port number of the
 * collection service, then start it as a thread.<br>
 * 
 */
public class AlertSender extends BufferedAlertHandler { 
	private DatagramSender ds = null;
	private PacketWrapper pw = new InternetPacketWrapper();
	private int msgSent=0;

	/** Construct for sending Alert messages to the provided host and port.
	 * @param host		the host name to which we send datagrams. If host is "none",
	 *		no forwarding is done.
	 * @param port		the port at which the foreign host accepts datagrams.
	 * @param sourceId	the source identification string
	 * @throws IOException if it can't connect to the host:port.  This exception
	 *		is thrown by the DatagramSender constructor.
	 */
	public AlertSender(String host, int port, String sourceId) throws IOException
	{
		super("AlertSender", 500);
		setSourceId( sourceId );
		// "none" in any case disables forwarding; alerts still reach processAlert and are dropped
		// there.
		if (host.equalsIgnoreCase("none")) {
			ds = null;
		} else {
			ds = new DatagramSender(host, port);			
		}
	}
		
	public AlertSender(AlertSenderConfig config) throws IOException
	{
		this(config.getInetHost(), config.getInetPort(), config.getSourceId());
	}

	public void reportStatus()
	{
		Log.report(this, 0, 2, "messages sent: " + msgSent);		}


	protected void open()
	{
		// NORM_PRIORITY + 3 is priority 8.
		setPriority(Thread.NORM_PRIORITY + 3);
		Log.report(this, 5, 2,
				"starting with priority " + getPriority());
		if (ds != null) {
			Log.report(this, 5, 2,
					"forwarding alerts to " + ds.getAddress() + ":"
						+ ds.getRemotePort());
		} else {
			Log.report(this, 5, 2, "alert forwarding is disabled");
		}
	}
	
	protected void close()
	{
		Log.report(this, 5, 2, "shutting down...");
	}
	
	protected void processAlert( AlertMessage msg )
	{
		if (ds != null) { 
			// Pings are sent but not logged.
			if (!msg.isPing()) {
				Log.report(this, 1, 1,
					"sending " + msg);
			}
			try {
				ds.send(pw.makeWrappedPacket(msg));
				// Counts only sends that did not throw.
				msgSent++;
			} catch (IOException e) {
				// A failed send is logged and not retried.
				Log.report(this, 2, 3,
					"Send failed: " + e.getMessage());
			}
		}	
	}
}
