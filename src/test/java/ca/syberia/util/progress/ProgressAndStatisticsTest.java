/*
 * Tests progress monitors that roll a child's percentage into its parent by the share of the
 * parent given to the child, an older monitor class that does the same with a start and end range,
 * and statistics that keep counts, averages and extremes for each value.
 */
package ca.syberia.util.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.syberia.util.statistics.ActionStatistics;
import ca.syberia.util.statistics.StatisticsHelper;
import ca.syberia.util.statistics.TimeStatistics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

public class ProgressAndStatisticsTest {
  @Test
  public void childMonitorsAddToTheirParent() {
    ProgressMonitor parent = new ProgressMonitor("parent");
    List<String> events = new ArrayList<>();
    parent.addObserver(new ProgressMonitorEventObserver() {
      public void progressMade() { events.add("progress"); }
      public void complete() { events.add("complete"); }
    });
    // The child has 50 percent of the parent, so 50 percent done in the child gives 25 in the
    // parent.
    ProgressMonitor child = new ProgressMonitor("child", parent, 50f);
    child.setPercentDone(50);
    assertEquals(25, parent.getPercentDone());
    // A finished child fills its whole share, 50, but that does not finish the parent.
    child.setDone();
    assertEquals(50, parent.getPercentDone());
    assertTrue(child.isDone() && !parent.isDone());
    parent.setDone();
    assertTrue(parent.isDone() && parent.isSuccessful());
    assertTrue(events.contains("progress"));
    assertEquals("complete", events.get(events.size() - 1));

    ca.syberia.util.ProgressMonitor old = new ca.syberia.util.ProgressMonitor("old");
    old.setPercentDone(40);
    // The sub monitor covers 50 to 100 of old, so 50 percent done gives 50 + 25 = 75, in place of
    // old's own 40.
    ca.syberia.util.ProgressMonitor sub = new ca.syberia.util.ProgressMonitor(old, 50, 100);
    sub.setPercentDone(50);
    assertEquals(75, old.getPercentDone());
    assertFalse(old.isComplete());

    ProgressMonitor whole = new ProgressMonitor("whole");
    ProgressMonitor part = new ProgressMonitor("part", whole, 10f);
    // The fixed-point share of 50 replaces the 10 given when the part was made, so 50 percent done
    // gives 25.
    part.setParentMonitorRangeFixedPoint(ProgressMonitor.toFixedPoint(50));
    part.setPercentDone(50);
    assertEquals(25, whole.getPercentDone());
  }

  @Test
  public void statisticsKeepTotalsAndExtremes() {
    // Each completion carries two values, named a and b; index 0 is a and index 1 is b.
    ActionStatistics stats = new ActionStatistics("a", "b");
    stats.completed(10, 100);
    stats.completed(30, 300);
    assertEquals(2, stats.getCount());
    // (10 + 30) / 2 = 20.
    assertEquals(20, stats.getAverage(0));
    assertEquals(300, stats.getMax(1));
    assertEquals(100, stats.getMin(1));
    assertEquals("{a Count=2, a Average=20, a Maximum=30, a Minimum=10, b Average=200, b Maximum=300, b Minimum=100}",
        stats.addStatistics(new LinkedHashMap<>()).toString());

    TimeStatistics times = new TimeStatistics("t");
    // With no samples the average is 0.
    assertEquals(0, times.getAverage(0));
    times.completed(2);
    times.completed(4);
    // Values are stored multiplied by a million: 2 and 4 average 3000000.
    assertEquals(3000000, times.getAverage(0));
    assertEquals(2000000, times.getFirst(0));
    // One of three, as a percentage with three decimals.
    assertEquals("1 of 3 (33.333%)", StatisticsHelper.getIsOf(1, 3));
  }
}
