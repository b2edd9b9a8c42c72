package ca.syberia.alert;

/** Configuration needed by a station sending messages to an alert receiver. */
public interface AlertSenderConfig {
	/** collector host address */
	public String getInetHost();
	/** collector port */
	public int getInetPort();
	/** source identification string */
	public String getSourceId();
}
