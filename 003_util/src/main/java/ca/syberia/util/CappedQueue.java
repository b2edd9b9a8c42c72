package ca.syberia.util;

/**
 * A queue implementation that has a maximum capacity (dropping elements if the 
 * queue is full), and can be set to block when there is an attempt to put()
 * a new element in a queue that has already reached that capacity.
 * </p>
 * By default, notification to waiting put() attempts happens when the queue
 * size dips below 20% of the capacity.
 *
 */
public class CappedQueue<T> extends QueueImpl<T> {
	
	// 20% of the capacity if not otherwise determined.
    private static final int DEFAULT_QUEUE_FULL_PERCENT_TO_NOTIFY_WAITING_PUT = 20;

    // 250 milliseconds by default
    private static final int DEFAULT_MAXIMUM_WAIT_MS = 250;
    
	private final int m_capacity;
	private final long m_maxWaitTimeMillis;
	private final int m_sizeToNotifyWaitingPut;
	private volatile CappedQueueObserver<T> m_observer;
	private volatile boolean m_waitingToPut = false;
	
	/**
	 * Constructs a queue with a maximum capacity (elements will be dropped if full)
	 * and a maximum wait time.
	 * 
	 * @param capacity Maximum number of elements allowed at one time.
	 */
	public CappedQueue(int capacity) {
		this(capacity, null, DEFAULT_MAXIMUM_WAIT_MS);
	}
	
	/**
	 * Constructs a queue with a maximum capacity, a maximum wait time, and an observer.
	 * 
	 * @param capacity Maximum number of elements allowed at one time.
	 * @param observer Implementation of a callback interface for notification on full queues.
	 * @param maxWaitTimeMillis Maximum number of milliseconds to wait on an attempt to put if blocking has been enabled.
	 */
	public CappedQueue(int capacity, CappedQueueObserver<T> observer, long maxWaitTimeMillis) {
		this(capacity, observer, maxWaitTimeMillis, DEFAULT_QUEUE_FULL_PERCENT_TO_NOTIFY_WAITING_PUT);
	}
	
	/**
	 * Constructs a queue with all optional parameters specified.
	 * 
	 * @param capacity Maximum number of elements allowed at one time.
         * @param observer Implementation of a callback interface for notification on full queues.
         * @param maxWaitTimeMillis Maximum number of milliseconds to wait on an attempt to put if blocking has been enabled.
         * @param queueFullPercentToNotifyWaitingPut Percent full to reduce to before notifying waiting put()s
         *        to continue.  For 20%, this number should be '20', etc.
	 */
	public CappedQueue(int capacity, CappedQueueObserver<T> observer, long maxWaitTimeMillis, int queueFullPercentToNotifyWaitingPut) {
		if (capacity <= 0) {
			throw new IllegalArgumentException("Capacity must be greater than zero");
		}

		m_capacity = capacity;
		m_maxWaitTimeMillis = maxWaitTimeMillis;
		// The watermark is an integer share of the capacity, raised to at least 1. Capacity 10 at
		// 20% gives 2. Capacity 3 at 20% gives 0, which becomes 1, so a blocked put() then waits
		// for an empty queue.
		m_sizeToNotifyWaitingPut = Math.max(1, m_capacity * queueFullPercentToNotifyWaitingPut / 100);
		setObserver(observer);
	}
	
	public final void setObserver(CappedQueueObserver<T> observer) {
		// A null observer is replaced by one that always retries, so put() never has to check for
		// null.
		m_observer = (observer == null) ? new NullCappedQueueObserver<T>() : observer;
	}
	
	public boolean isFull() {
		return size() >= m_capacity ;
	}
	
	/**
	 * Drops the element instead of putting it if the queue is full.
	 * 
	 * @return number of elements put, 0 if the element was dropped.
	 */
	public synchronized int putAndDropIfFull(T obj) {
		if (isFull()) {
			return 0;
		}
		else {
			// This runs under this queue's lock, so no other synchronized method of this class can
			// fill the slot between the check and the insert.
			return super.put(obj);
		}
	}
	
	public synchronized T get() throws InterruptedException {
		T result = super.get();
		if (result != null) {
		    // Release a waiting put() if we
		    // dipped below the 'notify' watermark
		    if (shouldAllowPutAfterWaiting()) {
                        this.notifyAll();
		    }
		}
		return result;
	}
	
	public synchronized T get(int millis) throws InterruptedException {
		T result = super.get(millis);
		// This overload wakes waiters whenever the queue is no longer full. A woken put() still
		// re-checks the watermark and goes back to waiting if the size has not dropped below it.
		if (result != null && !isFull()) {
			this.notifyAll(); 
		}
		return result;
	}
	
	/**
	 * Uses the default observer to handle a full-queue when
	 * no override observer is provided.
	 */
	@Override
	public synchronized int put(T obj) {
		return put(obj, m_observer);
	}
	
	/**
	 * Attempts to put the object into the queue.  If the queue is full,
	 * the put will only be successful if the observer indicates it should
	 * continue trying after waiting.  Otherwise the queue size is capped
	 * and the object is dropped.
	 * @param obj			Object to place into the queue.
	 * @param observer		Used to query if the put should wait and keep trying in case it was unable
	 * 						to put the object on a full queue, or stop and drop the object.
	 * @return				Number of objects put into the queue.
	 */
	public synchronized int put(T obj, CappedQueueObserver<T> observer) {
		// The observer is asked before every wait, with attempt numbers starting at 1. A STOP
		// answer drops the object and returns 0.
		int attempts = 0;
		if (isFull()) {
			// The loop exits only when the size is below the watermark, not merely below capacity.
			// A put that blocked once therefore waits for the queue to drain to the watermark.
			do {
				try {
					if (observer.putWaiting(obj, attempts + 1) == CappedQueueObserver.OnPutFailure.STOP) {
						return 0;
					}
					attempts++;
					m_waitingToPut = true;
					// wait() releases this queue's lock so get() can drain it. It returns on a
					// notify or after m_maxWaitTimeMillis, and a value of 0 waits for a notify
					// only. An interrupt is swallowed and the loop carries on.
					this.wait(m_maxWaitTimeMillis);
				} catch (InterruptedException ignore) {
				}
                            // Keep waiting until the queue size has dropped
                            // below the 'notify' watermark.
			} while (!shouldAllowPutAfterWaiting());
		}
                // The flag is cleared on every path that reaches the insert, including when no
                // wait happened.
                m_waitingToPut = false;
		// This is reported only when at least one wait took place, as the observer's contract
		// states.
		if (attempts > 0) {
			observer.putSucceededAfterWait(obj, attempts);
		}
		return super.put(obj);
	}
        private boolean shouldAllowPutAfterWaiting() {
            return size() < m_sizeToNotifyWaitingPut;
        }
	/**
	 * The flag is read without taking the lock; volatile makes the latest write visible.
	 */
	public final boolean isWaitingToPut() {
		return m_waitingToPut;
	}

	/**
	 * A safe default implementation of the queue observer that does nothing but
	 * try again until successful.
	 */
	public static final class NullCappedQueueObserver<T> implements CappedQueueObserver<T> {

		/**
		 * This always retries, so a put() using this observer blocks until the watermark is
		 * reached, however long that takes.
		 */
		@Override
		public OnPutFailure putWaiting(T obj, int attemptsSoFar) {
			return OnPutFailure.TRY_AGAIN;
		}

		@Override
		public void putSucceededAfterWait(T obj, int attempts) {
		}
		
	}
	
	/**
	 * Simple interface for notification and feedback when a capped queue is full and a
	 * put() method call is waiting to obtain the lock on the queue.
	 *
	 */
	public interface CappedQueueObserver<T> {

		/**
		 * Callback method to provide notification that the queue was full when the put() was 
		 * attempted.
		 * 
		 * @param objToBePut	The object that was requested to be put into the queue.
		 * @param attemptNum	The attempt number.  Should be 1 if this is the first time attempting, 
		 * 						2 if the caller tried again after being notified that it was probably
		 * 						possible to put, etc.
		 * @return				The method should evaluate a criteria to determine if it is worth 
		 * 						continuing to wait and trying again.  If not, it should reply with
		 * 						{@link OnPutFailure#STOP} to indicate to the method that it should
		 * 						jump out of the blocking put.
		 */
		public OnPutFailure putWaiting(T objToBePut, int attemptNum);
		
		/**
		 * This method will only be called if successful and a putWaiting() callback had 
		 * been made. So it will not be called if the queue buffer is not full to begin with, 
		 * or if the buffer was full but we failed to get a lock on the queue and were not 
		 * given the go-ahead to keep trying indefinitely.
		 * 
		 * @param objPut		The object that was eventually added to the queue.
		 * @param attemptsWaited	The number of attempts it was necessary to put into it. If this was 0,
		 * 							this method should not have been called.
		 */
		public void putSucceededAfterWait(T objPut, int attemptsWaited);
		
		/**
		 * The indication sent to the queue blocking put to indicate if should continue
		 * trying and waiting for a notification.
		 *
		 */
		public static enum OnPutFailure {
			TRY_AGAIN,
			STOP
		}
	}
}
