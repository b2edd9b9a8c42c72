/*
 * Wraps a QueueImpl, passing each call straight through and casting retrieved elements to String.
 */
package ca.syberia.util;

/**
 * <p>Title: StringQueue</p>
 * <p>Description: Queue of Strings backed by a QueueImpl</p>
 *
 */
public class StringQueue {

	private QueueImpl impl;

	public StringQueue() {
		impl = new QueueImpl();
	}

	public void clear() {
		impl.clear();
	}

	public String get() throws InterruptedException {
		// impl is private and filled only through put(String), so the cast always matches.
		return (String)impl.get();
	}

	public String get(int timeout) throws InterruptedException {
		return (String)impl.get(timeout);
	}

	public void put(String o) {
		impl.put(o);
	}

	public int size() {
		return impl.size();
	}
}
