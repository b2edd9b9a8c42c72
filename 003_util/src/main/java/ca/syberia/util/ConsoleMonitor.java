/*
 * Reads standard input on one background daemon thread and queues each trimmed, non-empty line;
 * getInputQueue creates and starts that thread on its first call and gives every caller the same
 * queue.
 */
package ca.syberia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleMonitor extends Thread {

    private static ConsoleMonitor s_monitor=null;

    private final StringQueue m_queue;
    private final BufferedReader m_in;
	public static synchronized StringQueue getInputQueue() 
	{
		// Being synchronized, concurrent first calls share one monitor rather than starting two
		// readers.
		if (s_monitor == null) {
			s_monitor = new ConsoleMonitor();
            s_monitor.start();
		}
        return s_monitor.getQueue();
	}
	
	private ConsoleMonitor() 
	{
        m_queue = new StringQueue();
        m_in = new BufferedReader(new InputStreamReader(System.in));
		
		// Must be set before start(); as a daemon, this reader never keeps the JVM from exiting.
		this.setDaemon(true);
	}
	
	private StringQueue getQueue()
	{
		return m_queue;
	}

    @Override
    public void run() {

        String input = null;
        while(true) {
            try {
                while ((input=m_in.readLine())!=null) {
                    input = input.trim();
                    if (input.length()>0) {
                        m_queue.put(input);
                    }
                }

                // end of input; retry later.
                try {
                    // Pausing keeps the loop from spinning once readLine keeps returning null.
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                }
            }
            catch (IOException e) {
                // actual IO exception; do nothing.
            }
        }
    }
	
}
