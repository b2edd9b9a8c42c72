/*
 * Declares one stop() operation for objects that can be halted.
 */
package ca.syberia.util;

public interface Stoppable {
	public void stop();
}
