package ca.syberia.util;

/**
 * Simple class used for multi-thread access to an integer count value.
 */
public class Counter {
	/**
	 * Both values move by the same amounts. Only m_resetableValue is zeroed by reset(), so it
	 * holds the change since the last reset.
	 */
	private volatile int m_total;
	private volatile int m_resetableValue; // can be reset by user
	
	public Counter() {
		this(0);
	}
	
	public Counter(int initialValue) {
		m_total = initialValue;
		m_resetableValue = initialValue;
	}
	
	/**
	 * Increment by one.
	 * 
	 * @return new value of the counter
	 */
	public synchronized int increment() {
		m_resetableValue++;
		m_total++;
		return m_total;
	}
	
	/**
	 * Increment by a given increment
	 * 
	 * @param incrementBy
	 * @return new value of the counter
	 */
	public synchronized int increment(int incrementBy) {
		m_resetableValue += incrementBy;
		m_total += incrementBy;
		return m_total;
	}
	
	/**
	 * Decrement by one.
	 * 
	 * @return new value of the counter
	 */
	public synchronized int decrement() {
		m_resetableValue--;
		m_total--;
		return m_total;
	}
	
	/**
	 * Decrement by a given decrement
	 * 
	 * @param decrementBy
	 * @return new value of the counter
	 */
	public synchronized int decrement(int decrementBy) {
		m_resetableValue -= decrementBy;
		m_total -= decrementBy;
		return m_total;
	}
	
	/**
	 * 
	 * @return current value of the counter
	 */
	public int get() {
		// This reads without the lock; volatile makes the latest completed update visible.
		return m_total;
	}
	
	public synchronized void set(int value) {
		// The resettable value is shifted by the same delta, which keeps the change since the last
		// reset. Total 10 with resettable 4, then set(15), leaves resettable at 9.
		m_resetableValue += value - m_total;
		m_total = value;
	}
	
	/**
	 * @return the resetable value of the counter (can be reset by user);
	 */
	public synchronized int reset() {
		int result = m_resetableValue;
		m_resetableValue = 0;
		return result;
	}
	
	/**
	 * Look at what the reset-able value is without actually 
	 * resetting it.
	 */
	public int peek() {
		return m_resetableValue;
	}
	
	@Override
    public String toString() {
		return Integer.toString(get());
	}
}
