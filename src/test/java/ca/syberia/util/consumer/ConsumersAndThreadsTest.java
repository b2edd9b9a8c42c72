/*
 * Exercises the threading helpers. A bounded consumer queue refuses items past its capacity and
 * drains the rest on its own thread, and an older consumer also calls tick. The test also covers a
 * throttle, a naming thread factory, a timer wrapper that keeps a failing task scheduled, plain
 * and waiting holders, and a timing breakdown. The log installed for the breakdown is global, so
 * the after-hook removes it.
 */
package ca.syberia.util.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Holder;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;
import ca.syberia.util.TimingBreakdown;
import ca.syberia.util.WaitingHolder;
import ca.syberia.util.thread.ThreadFactoryImpl;
import ca.syberia.util.timer.AbstractSaferTimerTask;
import ca.syberia.util.timer.SafeThrottle;
import ca.syberia.util.timer.SaferTimerForwarder;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ConsumersAndThreadsTest {
  @After
  public void uninstall() {
    // Installing null undoes the PrintLog set in timersThrottlesAndHolders, so that log does not
    // carry over into later tests.
    Log.installLog(null);
  }

  /**
   * Capacity is 2, and offer exposes the protected append so the test can see whether an item was
   * accepted or refused.
   */
  static class Consumer extends CountBufferedConsumer<String> {
    /**
     * Copy-on-write because process runs on the consumer's own thread while the test thread reads
     * the list.
     */
    final List<String> processed = new CopyOnWriteArrayList<>();
    Consumer() { super("Consumer", 2); }
    boolean offer(String item) { return append(item); }
    protected void process(String item) { processed.add(item); }
  }

  @Test
  public void consumersProcessWhatFitsInTheirQueue() throws Exception {
    Consumer consumer = new Consumer();
    assertTrue(consumer.offer("a") && consumer.offer("b"));
    // With both slots taken before the thread starts, the third item is refused.
    assertFalse(consumer.offer("c"));
    // Two of two slots used gives 100.
    assertEquals(100, consumer.getPercentUsed());
    consumer.start();
    assertTrue(consumer.waitForDone(5000));
    assertEquals(Arrays.asList("a", "b"), consumer.processed);
    // Only accepted items count, so the refused "c" leaves the total at 2.
    assertEquals(2, consumer.getObjectsPut());
    consumer.stop(true);
    assertFalse(consumer.isAlive());

    List<Object> ticked = new CopyOnWriteArrayList<>();
    // One count for the processed item and one for a tick.
    CountDownLatch done = new CountDownLatch(2);
    // The instance initializer queues the item before start, so process runs before any tick.
    BufferedConsumer old = new BufferedConsumer("Old", 1) {
      { append("item"); }
      protected void process(Object item) { ticked.add(item); done.countDown(); }
      protected void tick() { ticked.add("tick"); done.countDown(); }
    };
    old.start();
    assertTrue(done.await(5, TimeUnit.SECONDS));
    old.stop();
    // Only the first two entries are compared, because tick may run again before stop takes
    // effect.
    assertEquals(Arrays.asList("item", "tick"), ticked.subList(0, 2));
  }

  @Test
  public void timersThrottlesAndHolders() throws Exception {
    SafeThrottle throttle = new SafeThrottle(60000);
    // In a 60000 window the first call passes and an immediate second one is held back.
    assertTrue(throttle.should());
    assertFalse(throttle.should());

    Thread thread = new ThreadFactoryImpl("pool").newThread(() -> { });
    // The thread name is the factory prefix plus a counter that starts at 1.
    assertEquals("pool-1", thread.getName());

    CountDownLatch runs = new CountDownLatch(2);
    // The task throws on every run; the latch reaching zero after two runs shows that an exception
    // does not cancel later runs.
    new SaferTimerForwarder(new Timer(true)).schedule(new AbstractSaferTimerTask("task") {
      protected void doRun() {
        runs.countDown();
        throw new IllegalStateException("a failed run does not stop the timer");
      }
    }, 0, 10);
    assertTrue(runs.await(5, TimeUnit.SECONDS));

    Holder<String> holder = new Holder<String>();
    assertFalse(holder.isSet());
    holder.set("v");
    assertEquals("v", holder.get());
    WaitingHolder<String> waiting = new WaitingHolder<>();
    new Thread(() -> waiting.set("w")).start();
    assertEquals("w", waiting.waitForSet(5000));
    // With no setter, the 20 ms wait ends and null comes back.
    assertNull(new WaitingHolder<String>().waitForSet(20));

    PrintLog log = new PrintLog();
    log.setVerbosity(Log.DEBUG);
    Log.installLog(log);
    TimingBreakdown timing = new TimingBreakdown("overall");
    timing.recordStepCompletion("one");
    Thread.sleep(20);
    timing.recordStepCompletion("two");
    // checkTotalTime(n) is true when the total passed n ms: the 20 ms sleep passes 10 but not
    // 600000.
    assertTrue("took longer than 10 ms", timing.checkTotalTime(10));
    assertFalse(timing.checkTotalTime(600000));
    // The text gives the overall time, then each step with its time, every one followed by " & ".
    assertTrue(timing.toString().matches("overall took \\d+ ms. Steps: & one: \\d+ ms & two: \\d+ ms & "));
  }
}
