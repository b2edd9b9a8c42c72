/*
 * Creates named threads for executors, numbering them from 1 after a prefix and logging any
 * exception that escapes a thread's run method. The prefix is fetched from the PrefixProvider on
 * every newThread call, so a provider can change the prefix for later threads.
 */
package ca.syberia.util.thread;

import ca.syberia.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactoryImpl implements ThreadFactory
{
    public static final ThreadFactoryImpl DEFAULT = new ThreadFactoryImpl("default");

    /**
     * Atomic so that concurrent newThread calls each get a distinct number. With the prefix
     * "default", threads are named "default-1", "default-2" and so on.
     */
    private final AtomicInteger m_threadNumber = new AtomicInteger(1);
    private final PrefixProvider m_prefix;

    private final Thread.UncaughtExceptionHandler m_uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        public void uncaughtException(final Thread t, final Throwable e)
        {
            Log.error(ThreadFactoryImpl.this, 1,"uncaught exception in thread " + t, e);
        }
    };

    public ThreadFactoryImpl(final String prefix) {
        this(new PrefixProvider()
        {
            public String getPrefix() {
                return prefix + '-';
            }
        });
    }

    public ThreadFactoryImpl(final PrefixProvider prefix) {
        m_prefix = prefix;
    }

    public Thread newThread(final Runnable r)
    {
        final Thread thread = new Thread(r, m_prefix.getPrefix() + m_threadNumber.getAndIncrement());
        thread.setUncaughtExceptionHandler(m_uncaughtExceptionHandler);
        return thread;
    }

    public String getPrefix() {
        return m_prefix.getPrefix();
    }

    /**
     * Returns the number the next created thread will get, without using it up.
     */
    public final int peekAtThreadNumber() {
        return m_threadNumber.get();
    }

    public interface PrefixProvider
    {
        public String getPrefix();
    }
}
