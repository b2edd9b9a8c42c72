package ca.syberia.alert;

import ca.syberia.net.PersistentMulticastSocket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Iterator;

/**
 * AlertReceiver is a UDP datagram receiver thread - it listens on the
 * configured port and multicast groups for alert messages and passes
 * each received AlertMessage to the configured AlertHandler.
 */
public class AlertReceiver extends Runner {
	/* receive buffer size in bytes */
	static final int RX_BUFFER_SIZE = 1024;
	static final int WDG_LOOP_TIMEOUT = 60;	// in seconds
	static final long MILLIS_PER_DAY = 24*60*60*1000;

	private AlertReceiverConfig config;
	private AlertHandler handler;
	private MulticastSocket ds;
	private PacketWrapper pw = new InternetPacketWrapper();

	// Status information
	private String lastReportTime;
	private int rxCount;	// messages received since last status reset
	private NmxDateFormat dateFormat = new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");

	/**
	 * Prepare to listen to an alert socket.
	 * @throws IOException 		if datagram socket cannot be attached
	 */
	public AlertReceiver(AlertReceiverConfig receiverConfig,
			AlertHandler alertHandler)
	throws IOException {
		config = receiverConfig;
		handler = alertHandler;
		resetStatus();
		try {
			ds = new PersistentMulticastSocket(
					config.getPort(), 30000);
			// A receive then ends with SocketTimeoutException, an InterruptedIOException, so run
			// re-checks isStayAlive at least every half second.
			ds.setSoTimeout(500); // don't wait forever
			// add ourselves to multicast groups
			joinMulticastGroups(config.getMcastGroups());
		} catch (IOException e) {
			// Logged and rethrown, so the caller still sees the failure.
			Log.report(this, 1, 5, "Cannot open datagram socket.");
			throw e;
		}
	} 
	
		
	private void joinGroup(String mcastGroup) {
		try {
			ds.joinGroup(InetAddress.getByName(mcastGroup));
			Log.report(this, 3, 2,
					"Receiving on multicast group " + mcastGroup);
		} catch (Exception exc) {
			// A group that cannot be joined is logged and skipped; the remaining groups are still
			// joined.
			Log.report(this, 4, 3,
					"Cannot join multicast group " + mcastGroup);
		}
	}

	private void joinMulticastGroups(Iterator groups){
		while(groups.hasNext())	{
			String group = groups.next().toString();
			joinGroup(group);
		}
	}


	private void reportRxError(int errnum, DatagramPacket dp, byte[] wpkt)
	{
		Log.report(this, errnum, 2,
			"invalid packet type = " + pw.getDataType(wpkt)
			+ ", len = " + dp.getLength()
			+ ", datalen = " + pw.getDataLength(wpkt)
			+ " from " + dp.getAddress().getHostAddress());
	}
	
	protected void handleAlertMessage(byte[] wpkt, DatagramPacket dp)
	{
		// Construct the Alert message from the packet we got
		try {
			AlertMessage msg =
					new AlertMessage(wpkt, pw.getDataOffset(),
							pw.getDataLength(wpkt));
			// Counts only messages that parsed.
			rxCount++;	// received message statistics
			Log.report(this, 4, 0,
					"Received " + msg);
			handler.report(msg);
		} catch (InvalidInputException e) {
			Log.report(this, 5, 2,
					"Rx exception: " + e.getMessage());
		}
	}

	public void runbody()
	throws IOException {
		// Datagram bytes beyond 1024 are lost, since DatagramPacket truncates to its buffer.
		byte[] buffer = new byte[RX_BUFFER_SIZE];
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);	
		ds.receive(dp);
		byte[] wpkt = dp.getData();
		// A packet that arrives after a stop request is dropped.
		if (isStayAlive() && (dp.getAddress() != null)) {
			if (pw.isValidPacket(wpkt, dp.getLength())) { 
				if (pw.getDataType(wpkt) == AlertMessage.MSG_TYPE) {
					handleAlertMessage(wpkt, dp);
				} else {
					reportRxError(6, dp, wpkt);
				}
			} else {
				reportRxError(7, dp, wpkt);
			}
		}
	}
	
	/**
	 * Loop on receiving packets until told to stop.
	 */
	public void run()
	{
		setPriority(Thread.MAX_PRIORITY);
		Log.report(this, 2, 2,
				"starting with priority " + getPriority());

		while (isStayAlive()) {
			// The watchdog timeout is set again on every pass, including passes whose receive
			// timed out.
			setWdgTimeout(WDG_LOOP_TIMEOUT);
			// NOTE: the receive operation cannot be interrupted; it times out instead.
			try { runbody();
			} catch (InterruptedIOException e) {
				// receive timed out; the loop re-checks stayAlive.
			} catch (IOException e) {
				Log.report(this, 8, 3,
					e.getMessage());
			}
		}
		Log.report(this, 3, 1, "quitting...");
		reportStatus();
	}

	protected void reportStatus()
	{
		Log.report(this, 0, 2,
			"Messages recd since " + lastReportTime + ": " + rxCount);	
	}
	
	public void reportStatus(String hint)
	{
		// Only "RX", "ALL" or "SUMMARY" trigger the report; case matters.
		if ( hint.equals( "RX" ) ||	
			hint.equals( "ALL" ) ||
			hint.equals( "SUMMARY" )) 
		{		
			reportStatus();
		}
	}
	protected void resetStatus()
	{
		// The formatter is given seconds, so milliseconds are divided by 1000.
		lastReportTime = dateFormat.format(System.currentTimeMillis()/1000);
		rxCount = 0;
	}
	/**
	 * Reports the current count, then starts a new counting period.
	 */
	public synchronized void reportSummary()
	{
		reportStatus();
		resetStatus();
	}
}
