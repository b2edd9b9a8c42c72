package ca.syberia.alert;

import java.util.Iterator;

/** Interface defining what an alert receiver needs to configure one. */
public interface AlertReceiverConfig {
	/** UDP port for receiving alert messages */
	public int getPort();
	/** multicast groups to monitor */
	public Iterator getMcastGroups();
	
}
