package ca.syberia.util;

/**
 *
 * <p>Description: watchdog counter; test() fails once the count drops below zero</p>
 *
 */
public class WdgCounter {

	private int counter;

	public WdgCounter() {

	}

	public synchronized void set(int count) {
		counter = count;
	}

	public synchronized boolean test() {

		// Decrements before comparing: after set(n), test() succeeds n times, then fails.
		counter--;
		if (counter < 0) {
			return false;
		}
		return true;
	}

}
