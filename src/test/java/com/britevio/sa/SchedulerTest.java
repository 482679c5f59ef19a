/*
 * Drives the Scheduler against a fixed clock set through m_systemTimeForTests, so that computed
 * next-run times can be checked exactly. Probe tasks log each hook call and the thread it ran on.
 * The first test starts the scheduler loop on its own thread, waits for one pass of each task, and
 * then stops it. The remaining tests call addTask and removeTask directly to check the scheduling
 * arithmetic for planned times, zero intervals, internal names and rescheduling.
 */
package com.britevio.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.britevio.shared.Interval;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class SchedulerTest {

	private static final long T0 = 1700000000000L;

	/** Records its hooks and the thread each pass ran on. */
	static class Probe extends SchedulerTask {
		/**
		 * Copy-on-write lists, because the hooks append from pool threads while the test thread
		 * reads the lists.
		 */
		final List<String> m_calls = new CopyOnWriteArrayList<>();
		final List<Thread> m_threads = new CopyOnWriteArrayList<>();

		Probe(String name, int seconds) {
			super(name);
			setInterval(Interval.getSimpleInterval(seconds));
		}

		public boolean onInit() { return true; }
		public boolean onStartRun() { m_calls.add("start"); return true; }
		public boolean onGetData() { m_calls.add("data"); m_threads.add(Thread.currentThread()); return true; }
		public boolean onStopRun() { m_calls.add("stop"); return true; }
		protected boolean onStopTask() { m_calls.add("stopTask"); return true; }
		public boolean refresh() { return true; }
	}

	/**
	 * Polls up to 300 times at 10 ms each, about 3 s in total, and then asserts, so a timeout
	 * reports the last value seen.
	 */
	private static void waitFor(Scheduler s, String task, long nextRun) throws InterruptedException {
		for (int i = 0; i < 300 && s.getNextRunScheduled(task) != nextRun; i++)
			Thread.sleep(10);
		assertEquals(task, nextRun, s.getNextRunScheduled(task));
	}

	/**
	 * Does not assert anything itself; callers check the recorded calls afterwards.
	 */
	private static void waitForPass(Probe p, int calls) throws InterruptedException {
		for (int i = 0; i < 300 && p.m_calls.size() < calls; i++)
			Thread.sleep(10);
	}

	@Test
	public void tasksRunOnThePoolAtTheirIntervals() throws Exception {
		Scheduler s = new Scheduler(20);
		s.m_systemTimeForTests = T0;
		Probe fast = new Probe("fast", 1);
		Probe slow = new Probe("slow", 3);
		s.addTask(fast, 0);
		s.addTask(slow, 0);
		// With a planned time of 0, the first run is placed one interval after the current clock:
		// T0 + 1000 and T0 + 3000.
		assertEquals(T0 + 1000, s.getNextRunScheduled("fast"));
		assertEquals(T0 + 3000, s.getNextRunScheduled("slow"));

		// three seconds later: both are due, and missed turns are skipped rather than caught up
		s.m_systemTimeForTests = T0 + 3000;
		Thread loop = new Thread(s);
		loop.start();
		// The clock stays frozen at T0 + 3000. After one pass, slow moves to T0 + 6000 and fast to
		// T0 + 4000. Fast does not move to T0 + 2000, because turns already in the past are
		// skipped.
		waitFor(s, "slow", T0 + 6000);
		waitFor(s, "fast", T0 + 4000);
		waitForPass(slow, 3);
		waitForPass(fast, 3);
		assertEquals(List.of("start", "data", "stop"), slow.m_calls);
		// Only the first three entries of fast are checked, so additional passes do not fail the
		// test.
		assertEquals(List.of("start", "data", "stop"), fast.m_calls.subList(0, 3));
		// onGetData ran on a thread other than the loop thread, so the work is handed to the pool.
		assertNotSame(loop, slow.m_threads.get(0));

		assertTrue(s.stopScheduler());
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertTrue(s.isStopped());
		// Stopping the scheduler also stops each task through its onStopTask hook.
		assertTrue(slow.m_calls.contains("stopTask") && slow.isStopped());
	}

	@Test
	public void schedulingRules() {
		Scheduler s = new Scheduler();
		s.m_systemTimeForTests = 17_500L;
		Probe a = new Probe("a", 3);
		// from a planned time of 10 000, the next turn not in the past is 19 000
		s.addTask(a, 10_000L);
		assertEquals(19_000L, s.getNextRunScheduled("a"));
		assertEquals(1, s.getSize());

		// an interval of 0 without a planned time is not scheduled
		Probe once = new Probe("once", 0);
		s.addTask(once, 0);
		assertFalse(s.hasTask("once"));

		// internal tasks are staggered by 10 ms per known task
		Probe internal = new Probe("ping" + Scheduler.INTERNAL, 1);
		s.addTask(internal, 0);
		// One task, "a", is already known, so the stagger adds 10 ms on top of now plus one
		// interval.
		assertEquals(17_500L + 1000 + 10, s.getNextRunScheduled(internal.getName()));

		// rescheduling keeps one entry per name; removing stops the task
		s.addTask(a, 40_000L);
		// A planned time in the future gets one interval added: 40 000 + 3000. Adding "a" again
		// replaces its entry, so the size stays at 2 ("a" and the internal task); "once" was never
		// added.
		assertEquals(43_000L, s.getNextRunScheduled("a"));
		assertEquals(2, s.getSize());
		assertTrue(s.removeTask("a"));
		assertFalse(s.hasTask("a"));
		assertTrue(a.isStopped());
		assertEquals(List.of("stopTask"), a.m_calls);
		// A name that is no longer scheduled reports 0.
		assertEquals(0L, s.getNextRunScheduled("a"));
	}

	/**
	 * The timeout makes the test fail, rather than hang, if scheduling a zero interval does not
	 * return.
	 */
	@Test(timeout = 5000)
	public void aOneShotTaskPlannedInThePastIsDueAtOnce() {
		Scheduler s = new Scheduler();
		s.m_systemTimeForTests = 17_500L;
		s.addTask(new Probe("once", 0), 10_000L);
		// With interval 0, the planned time is kept as it is even though it lies before the clock.
		assertEquals(10_000L, s.getNextRunScheduled("once"));
	}
}
