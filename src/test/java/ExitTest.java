/*
 * Destroys a game started in the headless host, then checks that its thread ends within two
 * seconds, the loader is inactive, the clock reads zero and the root's work vector is empty.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ExitTest {

	@Test
	public void destroyingTheGameReleasesItAndEndsItsThread() throws InterruptedException {
		simcitysocieties midlet = Host.start();
		Entity clock = (Entity) Loader.controller.slots[8];
		midlet.destroyApp(true);
		midlet.gameThread.join(2000);
		assertFalse(midlet.gameThread.isAlive());
		assertFalse(Loader.active);
		assertEquals(0, Loader.getValue(1, clock));
		assertTrue(((Vector) Loader.root.slots[4]).isEmpty());
	}
}
