/*
 * Checks the run loop of the game started once in the headless host. Each tick advances the
 * current scene's clock, and a held key moves the cursor at once and then repeats. A redraw
 * request makes the canvas paint into the screen, and entries added to the root's work vector are
 * processed and removed. The tests share one running game, so each reads positions and values
 * relative to what it finds.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The run loop's ticks, key repeats, drawing and background work. */
public class LoopTest {

	private static final int RIGHT = -4;

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void eachTickMovesTheScenesClockOnByTheGameTime() {
		Entity clock = (Entity) Loader.currentScene().slots[8];
		// Waiting past 100 makes sure several ticks have run.
		assertTrue(Host.waitFor(() -> Loader.getValue(0, clock) > 100));
		// Both values are read under Loader.lock so that no tick falls between the two reads.
		synchronized (Loader.lock) {
			// At the clock's speed of 1.0 its own time is the sum of the elapsed game time.
			assertEquals(Loader.getValue(2, clock), Loader.getValue(0, clock));
		}
	}

	@Test
	public void aHeldKeyRepeatsOnlyAfterHalfASecondAndThenEvery150Ms() throws InterruptedException {
		int column = Host.column();
		Loader.canvas.keyPressed(RIGHT);
		// At 300 ms the repeat has not started, so only the press itself has moved the cursor.
		Thread.sleep(300);
		assertEquals(column + 1, Host.column());
		// Held for about 1200 ms, the press plus repeats at 500, 650, 800, 950 and 1100 ms give
		// six moves; the range 4 to 7 allows for thread timing.
		Thread.sleep(900);
		Loader.canvas.keyReleased(RIGHT);
		assertTrue(Host.waitFor(() -> Loader.getInt(1, Loader.controller) == 0));
		int moved = Host.column() - column;
		assertTrue("moved " + moved, moved >= 4 && moved <= 7);
		// After the release no further repeats may arrive.
		Thread.sleep(300);
		assertEquals(column + moved, Host.column());
		Loader.canvas.keyPressed('4');
		Loader.canvas.keyReleased('4');
	}

	@Test
	public void theCanvasPaintsTheSceneInTheScreensView() {
		synchronized (Loader.lock) {
			// Clearing slot 3 first lets the wait below see that a new paint has filled it.
			Loader.screen.slots[3] = null;
			Loader.setRedraw(true, Loader.currentScene());
		}
		assertTrue(Host.waitFor(() -> Loader.screen.slots[3] != null));
		GameCanvas canvas = Loader.canvas;
		assertTrue(canvas.loaded);
		assertEquals(240, canvas.viewWidth);
		assertEquals(297, canvas.viewHeight);
	}

	@Test
	public void backgroundWorkIsLoadedFromTheHeadAndLeavesWhenDone() {
		Entity library = new Entity(Utils.fromString("lib"), 167);
		Entity values = new Entity(46);
		values.slots[1] = library;
		values.state = 1;
		Entity finished = new Entity(46);
		finished.slots[1] = library;
		// This entry is marked done, so it should leave the vector without being read.
		finished.state = 6;
		Vector work = (Vector) Loader.root.slots[4];
		// Both entries go in under the lock, so the loop sees them together.
		synchronized (Loader.lock) {
			work.addElement(values);
			work.addElement(finished);
		}
		// An empty vector shows that both entries were taken off.
		assertTrue(Host.waitFor(() -> work.isEmpty()));
		Object[] loaded = (Object[]) values.slots[4];
		assertEquals(new Integer(42), loaded[0]);
		assertEquals(new Short((short) 7), loaded[1]);
		// A finished entry only leaves: nothing is read for it.
		assertNull(finished.slots[4]);
	}
}
