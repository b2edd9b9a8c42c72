package ca.syberia.util.exceptions;

import ca.syberia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExceptionsHelper {

	/**
	 * This flag is volatile so readers on other threads see it once it is set. The list is guarded
	 * by its own monitor.
	 */
	private static volatile boolean s_outOfMemory = false;
	private static final List<String> OUT_OF_MEMORY_THREADS = new ArrayList<String>();

	private ExceptionsHelper() {
	}

	public static boolean isOutOfMemory() {
		return s_outOfMemory;
	}

	/**
	 * This returns the live list, not a copy. Readers should synchronize on it, as
	 * checkForOutOfMemory does.
	 */
	public static List<String> getOutOfMemoryThreads() {
		return OUT_OF_MEMORY_THREADS;
	}

	/**
	 * Rethrow the throwable: errors and runtime exceptions are thrown as they are, anything else is wrapped in an
	 * {@link InvalidCheckedExceptionError}.
	 * 
	 * @param t
	 *            the throwable to rethrow.
	 * 
	 * @throws InvalidCheckedExceptionError
	 *             if the exception is checked.
	 * @throws RuntimeException
	 *             if the exception is a runtime exception.
	 * @throws Error
	 *             if the throwable is an error.
	 */
	public static void expectNoCheckedExceptionsFromThrowable(Throwable t) {
		if (t instanceof Error) {
			throw (Error) t;
		} else if (t instanceof Exception) {
			expectNoCheckedExceptions((Exception) t);
		} else { // very unlikely
			// This branch is reached only by direct Throwable subclasses that are neither an Error
			// nor an Exception.
			throw new InvalidCheckedExceptionError(t);
		}
	}

	public static boolean isOrCausedByOutOfMemoryError(Throwable t) {
		return isOrCausedByExact(t, OutOfMemoryError.class);
	}

	/**
	 * Only an exact class match counts, so subclasses of clazz do not. isOrCausedBy accepts
	 * subclasses.
	 */
	public static boolean isOrCausedByExact(Throwable t, Class<? extends Throwable> clazz) {
		Throwable cause = t;
		while (cause != null) {
			if (clazz.equals(cause.getClass())) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	public static boolean isOrCausedBy(Throwable t, Class<? extends Throwable> clazz) {
		Throwable cause = t;
		while (cause != null) {
			if (clazz.isAssignableFrom(cause.getClass())) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	public static void expectNoCheckedExceptions(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new InvalidCheckedExceptionError(e);
		}
	}

	/**
	 * If the throwable is or was caused by an {@link OutOfMemoryError}, flag the out of memory state and record the
	 * name of the thread.
	 * 
	 * @param thread
	 *            the thread where the problem occurred.
	 * @param throwable
	 *            the throwable that occurred.
	 */
	public static void checkForOutOfMemory(Thread thread, Throwable throwable) {
		if (isOrCausedByOutOfMemoryError(throwable)) {
			// The flag and the thread name are updated under the same lock as the list.
			synchronized (OUT_OF_MEMORY_THREADS) {
				s_outOfMemory = true;
				OUT_OF_MEMORY_THREADS.add(thread.getName());
			}
		}
	}

	/**
	 * Install a default uncaught exception handler that simply logs the exception.
	 * 
	 */
	public static void setLoggingUncaughtExceptionHandler() {
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// The handler only logs the exception, and the thread still terminates.
				Log.fatal(ExceptionsHelper.class, 1, "Uncaught exception in thread: " + thread, throwable);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Create an {@link IOException}, set its cause and then return it. This is useful for maintaining the stack traces of
	 * the originally caught exception and the one that we are then throwing.
	 * 
	 * @param message
	 *            message describing the exception.
	 * @param cause
	 *            the original exception.
	 * @return the newly created exception with the cause installed.
	 */
	public static IOException createIOWithCause(String message, Throwable cause) {
		IOException ioe = new IOException(message);
		// IOException(String) leaves the cause unset, so this single allowed initCause call
		// succeeds.
		ioe.initCause(cause);
		return ioe;
	}

	/**
	 * This extends Error so it passes through catch (Exception) blocks.
	 */
	static final class InvalidCheckedExceptionError extends Error {
		public InvalidCheckedExceptionError(Throwable cause) {
			super("not expecting a checked exception");
			// super(message) leaves the cause unset, which allows initCause here.
			initCause(cause);
		}
	}
}
