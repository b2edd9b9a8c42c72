/*
 * Tests rule, watchdog, heartbeat and observable helpers. Switch is a condition whose answer and
 * explanations the test flips; it feeds ShortCircuitRule, InvertedCondition and Heart. Service is
 * a critical service whose ok flag drives the watchdog. Locator hands both to the global service
 * locator, and the after-hook removes it again so services do not reach other tests. The heartbeat
 * test listens on a loopback UDP socket. The observable test checks that a child's change reaches
 * its parent's observers as a ChangeList, also after serialization.
 */
package ca.syberia.util.criticalservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.util.GlobalServiceLocator;
import ca.syberia.util.heart.Heart;
import ca.syberia.util.heart.HeartbeatGateway;
import ca.syberia.util.heart.HeartbeatGatewayImpl;
import ca.syberia.util.observable.ChangeList;
import ca.syberia.util.observable.TreeObservable;
import ca.syberia.util.rules.AbstractDescriptiveCondition;
import ca.syberia.util.rules.DescriptiveCondition;
import ca.syberia.util.rules.InvertedCondition;
import ca.syberia.util.rules.ShortCircuitRule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;

public class ServicesAndRulesTest {
  /** A condition whose answer the test sets. */
  static class Switch extends AbstractDescriptiveCondition {
    final String name;
    /**
     * Volatile because the heart's timer thread reads it while the test thread flips it.
     */
    volatile boolean on;
    Switch(String name, boolean on) { this.name = name; this.on = on; }
    protected boolean checkCondition() { return on; }
    public String why() { return name + " on"; }
    public String whyNot() { return name + " off"; }
  }

  /** A critical service whose health the test sets. */
  static class Service extends AbstractCriticalService {
    boolean ok = true;
    /**
     * fix only counts its calls and returns true, so the test can see when the watchdog tried a
     * repair.
     */
    int fixes;
    public void init() { }
    public String getServiceName() { return "Service"; }
    protected boolean isRunningOk() { return ok; }
    protected void doStart() { }
    protected void doStop() { }
    public boolean fix() { fixes++; return true; }
  }

  /** Gives the watchdog and one service, as an application's locator does. */
  public static class Locator implements ServiceWatchdogLocator {
    /**
     * Both fields are final, so the locator always hands out the same watchdog and service that
     * the test reaches through these fields.
     */
    final ServiceWatchdogImpl watchdog = new ServiceWatchdogImpl();
    final Service service = new Service();
    public ServiceWatchdog getServiceWatchdog() { return watchdog; }
    public Service getService() { return service; }
  }

  @After
  public void clear() {
    GlobalServiceLocator.setServiceLocator(null);
  }

  @Test
  public void shortCircuitRules() {
    Switch a = new Switch("a", true);
    Switch b = new Switch("b", false);
    Switch c = new Switch("c", false);
    // The two conditionals are ANDed and the unconditional c is ORed with them, as the toString
    // text shows.
    ShortCircuitRule rule = new ShortCircuitRule();
    rule.addConditional(a);
    rule.addConditional(b);
    rule.addUnConditional(c);
    // With a on and b and c off, both the AND group and c fail; whyNotLast names only b and c.
    assertFalse(rule.conditionMet());
    assertEquals("(b off AND c off)", rule.whyNotLast());
    c.on = true;
    assertTrue(rule.conditionMet());
    // With c on the rule holds, and whyLast lists a and c but leaves b out.
    assertEquals("(a on AND c on)", rule.whyLast());
    assertEquals("Returns true if (a on AND b on OR c on)", rule.toString());
    // b is off, so its inversion is true.
    assertTrue(new InvertedCondition(b).conditionMet());
  }

  @Test
  public void watchdogWatchesRegisteredServices() throws Exception {
    Locator locator = new Locator();
    ServiceWatchdogImpl watchdog = locator.watchdog;
    GlobalServiceLocator.setServiceLocator(locator);
    // No service has been started yet, and the watchdog reports every service as OK.
    assertTrue(watchdog.conditionMet());
    assertEquals("All critical services are running OK", watchdog.why());

    Service service = locator.service;
    service.start();
    assertTrue(watchdog.conditionMet());
    service.ok = false;
    // Once the running service reports not OK, the watchdog fails and lists it as the failed
    // conditional.
    assertFalse(watchdog.conditionMet());
    assertEquals(Arrays.asList(service), watchdog.getFailedConditionals());
    assertEquals("(Service: is not running OK)", watchdog.whyNotLast());
    // The repair happens off the test thread, so this polls up to 100 times at 20 ms, about 2 s,
    // and stops as soon as fix has run.
    for (int i = 0; i < 100 && service.fixes == 0; i++)
      Thread.sleep(20);
    assertEquals(1, service.fixes);
    service.stop();
    // After stop the unhealthy service no longer fails the watchdog, though the global locator
    // still lists it.
    assertTrue(watchdog.conditionMet());
    assertEquals(Arrays.asList(service), new ArrayList<>(GlobalServiceLocator.getAllServices()));

    WatchdogTimer timer = new WatchdogTimer();
    timer.set(60);
    // A timer set to 60 passes at once; set to 0, it fails once a few ms have gone by.
    assertTrue(timer.test());
    timer.set(0);
    Thread.sleep(5);
    assertFalse(timer.test());
  }

  @Test
  public void heartBeatsWhileItsRuleHoldsOrWhenForced() throws Exception {
    // Port 0 picks any free port; the heart is given the port that was bound.
    try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      listener.setSoTimeout(5000);
      Switch healthy = new Switch("healthy", false);
      Timer timer = new Timer(true);
      // The beat interval is 20, and the rule starts off so that periodic beats are held back.
      Heart heart = new Heart(timer, new HeartbeatGatewayImpl(InetAddress.getLoopbackAddress(), listener.getLocalPort()), 20, healthy);
      DatagramPacket beat = new DatagramPacket(new byte[16], 16);
      listener.receive(beat); // sent when the heart is made
      heart.start();
      // A forced beat is sent even while the rule fails.
      heart.forceHeartbeat();
      listener.receive(beat);
      // A 300 ms wait with no packet shows that no periodic beat is sent while healthy is off.
      listener.setSoTimeout(300);
      try {
        listener.receive(beat);
        fail("a beat while the rule fails");
      } catch (SocketTimeoutException expected) {
      }
      healthy.on = true;
      listener.setSoTimeout(5000);
      listener.receive(beat);
      // Only the received length is compared, because the 16-byte buffer may be longer than the
      // beat.
      assertArrayEquals(HeartbeatGateway.HEART_BEAT, Arrays.copyOf(beat.getData(), beat.getLength()));
      // Cancelling the timer stops the heart before the socket closes.
      timer.cancel();
    }
  }

  /** A node that changes, as the subclasses of TreeObservable do. */
  static class Node extends TreeObservable {
    void change() {
      setChanged();
      notifyThisObjectsObservers();
    }
  }

  @Test
  public void treeObservablesPassChangesUp() throws Exception {
    TreeObservable root = new TreeObservable();
    Node leaf = new Node();
    // The root observes the leaf, so a change in the leaf reaches observers added to the root.
    root.observe(leaf);
    List<Object> seen = new ArrayList<>();
    root.addObserver((Observable o, Object change) -> {
      ChangeList changes = (ChangeList) change;
      seen.add(changes.hasChanged(leaf) + " " + changes.hasChanged(root) + " " + changes.hasClassChanged(Node.class));
    });
    leaf.change();
    // One notification: the leaf changed, the root itself did not, and a change of class Node was
    // seen.
    assertEquals(Arrays.asList("true false true"), seen);

    // Both nodes are written in one array, so the link from parent to child is saved and restored
    // as one object graph.
    TreeObservable[] copies = {new TreeObservable(), new Node()};
    copies[0].observe(copies[1]);
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
      out.writeObject(copies);
    }
    try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
      copies = (TreeObservable[]) in.readObject();
    }
    copies[0].addObserver((Observable o, Object change) -> seen.add("copy"));
    ((Node) copies[1]).change();
    // Only the observer on the copied parent fires; the observer on the original root sees nothing
    // more.
    assertEquals(Arrays.asList("true false true", "copy"), seen);
  }
}
