/*
 * Checks how queueEvent fills a MIDlet's queue: seven key presses leave only five entries, later
 * kinds still raise it to eight, and pauseApp queues nothing while starting or quitting.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The event queue's rules, on a MIDlet that no host runs, so nothing takes events out. */
public class QueueRulesTest {

	@Test
	public void keysFillTheQueueFirstAndPauseAndResumeStillGetIn() {
		simcitysocieties midlet = new simcitysocieties();
		for (int press = 0; press < 7; press++)
			Loader.queueEvent('5', 0, midlet);
		assertEquals(5, midlet.queueSize);
		Loader.queueEvent('5', 1, midlet);
		Loader.queueEvent('5', 1, midlet);
		assertEquals(6, midlet.queueSize);
		Loader.queueEvent(-1, 2, midlet);
		Loader.queueEvent(-1, 4, midlet);
		Loader.queueEvent(-1, 4, midlet);
		assertEquals(8, midlet.queueSize);
		// Each entry keeps the kind in its high 32 bits and the code in its low 32: kind 2 with
		// code -1 gives 0x2FFFFFFFF, and kind 1 with '5' (0x35) gives 0x100000035.
		assertEquals(0x2FFFFFFFFL, midlet.eventQueue[6]);
		assertEquals(0x100000035L, midlet.eventQueue[5]);
	}

	@Test
	public void aPauseWhileStartingOrQuittingIsNotQueued() {
		simcitysocieties midlet = new simcitysocieties();
		midlet.pauseApp();
		assertEquals(0, midlet.queueSize);
		midlet.starting = false;
		midlet.quitting = true;
		midlet.pauseApp();
		assertEquals(0, midlet.queueSize);
		midlet.quitting = false;
		midlet.pauseApp();
		assertEquals(1, midlet.queueSize);
		assertTrue(midlet.pausedByUser);
	}
}
