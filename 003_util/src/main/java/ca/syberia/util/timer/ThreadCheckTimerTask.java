package ca.syberia.util.timer;

import ca.syberia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// this class is not thread-safe.
public class ThreadCheckTimerTask extends AbstractSaferTimerTask {

    private static final ThreadComparator THREAD_COMPARATOR = new ThreadComparator();

    // starts empty, so the first run reports every active thread as added
    private Thread[] m_oldSortedThreadArray = new Thread[0];

    public ThreadCheckTimerTask() {
        super(Log.getSimpleName(ThreadCheckTimerTask.class));
    }

    @Override
    public void doRun() {
        ThreadState threadState = getThreadState();

        // The level checks avoid building the message when that level is off. An unchanged set
        // logs at debug, and any change logs at info.
        if (threadState.m_threadsAddedSinceLastTime.isEmpty() && threadState.m_threadsRemovedSinceLastTime.isEmpty()) {
            if (Log.isDebug()) {
                Log.debug(this, 1, constructLogMessage(threadState));
            }
        } else {
            if (Log.isInfo()) {
                Log.info(this, 2, constructLogMessage(threadState));
            }
        }
    }

    static String constructLogMessage(ThreadState threadState) {
        if (threadState.m_threadsAddedSinceLastTime.isEmpty() && threadState.m_threadsRemovedSinceLastTime.isEmpty()) {
            return threadState.m_numberOfThreads + " threads are active - no change since last time";
        } else {
            return (threadState.m_numberOfThreads) + " threads are active. Added since last time: " +
                   constructStringFromThreadList(threadState.m_threadsAddedSinceLastTime) + ". " +
                   "Removed since last time: " + constructStringFromThreadList(threadState.m_threadsRemovedSinceLastTime) +
                   ".";
        }
    }

    /**
     * Joins names with ", ". An empty list gives "none".
     */
    private static String constructStringFromThreadList(List<Thread> threads) {
        if (threads.isEmpty()) {
            return "none";
        }

        StringBuilder stringBuffer = new StringBuilder();
        boolean firstTime = true;
        for (Thread thread : threads) {
            if (!firstTime) {
                stringBuffer.append(", ");
            }
            firstTime = false;
            stringBuffer.append(thread.getName());
        }

        return stringBuffer.toString();
    }

    ThreadState getThreadState() {
        int extraSpaceInCaseNewThreadsAreBeingCreated = 5;
        // Thread.enumerate silently drops threads that don't fit. The five extra slots cover
        // threads started between activeCount and enumerate, and unused slots stay null.
        Thread[] threads = new Thread[Thread.activeCount() + extraSpaceInCaseNewThreadsAreBeingCreated];
        int numberOfThreads = Thread.enumerate(threads);

        // sort the arrays for easy comparison
        Arrays.sort(threads, THREAD_COMPARATOR);
        // note that old array is already sorted (as we sorted it last time)

        // initialize what we will return
        // (note that with 'threadsAddedSinceLastTime', we won't know its size until
        // after we do the code below, so we cannot pre-allocate it -- same holds for
        // 'threadsRemovedSinceLastTime'
        List<Thread> threadsAddedSinceLastTime = new ArrayList<Thread>();
        List<Thread> threadsRemovedSinceLastTime = new ArrayList<Thread>();

        // Arrays.equals compares element by element, so an unchanged thread set with the same
        // padding length skips the merge.
        if (!Arrays.equals(m_oldSortedThreadArray, threads)) {
            determineThreadChanges(m_oldSortedThreadArray, threads, threadsAddedSinceLastTime, threadsRemovedSinceLastTime);
        }

        // Stored only after sorting, because the next run's merge relies on comparator order.
        m_oldSortedThreadArray = threads;

        // return what we have computed -- but we don't have to defensively copy the
        // lists since they are not used anywhere else in the class
        return new ThreadState(numberOfThreads, threadsAddedSinceLastTime, threadsRemovedSinceLastTime);
    }

    private static void determineThreadChanges(
            Thread[] oldSortedThreadArray,
            Thread[] newSortedThreadArray,
            List<Thread> threadsAddedSinceLastTime,
            List<Thread> threadsRemovedSinceLastTime) {
        // walk both sorted arrays side by side, merge-style
        int nextOld = 0;
        int nextNew = 0;

        int lastOld = indexOfLastNonNull(oldSortedThreadArray);
        int lastNew = indexOfLastNonNull(newSortedThreadArray);

        while (nextOld <= lastOld || nextNew <= lastNew) {
            // as long as we have items that match one at a time
            if (nextOld <= lastOld && nextNew <= lastNew && oldSortedThreadArray[nextOld].equals(newSortedThreadArray[nextNew])) {
                ++nextOld;
                ++nextNew;
                continue;
            }

            // if they are different, then one is getting ahead of the other
            // old one has removed something
            // new one has added something (or both)
            int compareResult = compareThreadsFromArrays(oldSortedThreadArray, nextOld, lastOld, newSortedThreadArray, nextNew, lastNew);

            // Negative means the old thread is missing from the new array. Zero with non-equal
            // threads records both a removal and an addition and advances both sides, so the loop
            // always progresses.
            if (compareResult <= 0) {
                threadsRemovedSinceLastTime.add(oldSortedThreadArray[nextOld]);
                ++nextOld;
            }
            if (compareResult >= 0) {
                threadsAddedSinceLastTime.add(newSortedThreadArray[nextNew]);
                ++nextNew;
            }
        }
    }

    /**
     * Returns -1 for an empty or all-null array, which makes the merge treat that side as already
     * consumed.
     */
    private static int indexOfLastNonNull(Object[] array) {
        int index = array.length - 1;
        while (index >= 0 && array[index] == null) {
            --index;
        }
        return index;
    }

    private static int compareThreadsFromArrays(Thread[] oldSortedThreadArray, int nextOld, int lastOld, Thread[] newSortedThreadArray, int nextNew, int lastNew) {
        // one of them has come to an end so we have to make some choices
        if (nextOld > lastOld || nextNew > lastNew) {
            if (nextOld <= lastOld) {
                return -1;
            } else {
                return 1;
            }
        }
        return THREAD_COMPARATOR.compare(oldSortedThreadArray[nextOld], newSortedThreadArray[nextNew]);
    }

    /**
     * Keeps the caller's lists as given, without copying.
     */
    static final class ThreadState {
        final int m_numberOfThreads;
        final List<Thread> m_threadsAddedSinceLastTime;
        final List<Thread> m_threadsRemovedSinceLastTime;

        ThreadState(
                int numberOfThreads,
                List<Thread> threadsAddedSinceLastTime,
                List<Thread> threadsRemovedSinceLastTime) {
            m_numberOfThreads = numberOfThreads;
            m_threadsAddedSinceLastTime = threadsAddedSinceLastTime;
            m_threadsRemovedSinceLastTime = threadsRemovedSinceLastTime;
        }

    }

    private static class ThreadComparator implements Comparator<Thread> {
        ThreadComparator() {}

        @Override
        public int compare(Thread o1, Thread o2) {
            // Nulls sort after every thread.
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 == null && o2 != null) {
                return 1;
            }
            if (o1 != null && o2 == null) {
                return -1;
            }

            Thread thread1 = o1;
            Thread thread2 = o2;

            // Orders by hashCode alone, so distinct threads with equal hash codes compare as 0.
            if (thread1.hashCode() > thread2.hashCode()) {
                return 1;
            } else if (thread2.hashCode() > thread1.hashCode()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
