import static org.junit.Assert.*;

import org.junit.Test;

/** Pause and resume, as the host calls pauseApp and startApp when the phone takes over. */
public class PauseTest {

	@Test
	public void aPausedGameStandsStillAndResumesWithoutCountingThePause() throws InterruptedException {
		simcitysocieties midlet = Host.start();
		Entity game = Loader.game();
		Entity clock = (Entity) game.slots[8];
		// Ticked and drawn once, so that neither the start's time nor its first paint falls in the pause.
		assertTrue(Host.waitFor(() -> Loader.getValue(0, clock) > 0 && Loader.screen.slots[3] != null));
		midlet.pauseApp();
		assertTrue(Host.waitFor(() -> Utils.getFlag(4, game) == 1));
		assertTrue(midlet.stopRequested);
		int frozen = Loader.getValue(0, clock);
		// A paint asked for before the pause may still come.
		Thread.sleep(100);
		synchronized (Loader.lock) {
			Loader.screen.slots[3] = null;
		}
		Thread.sleep(400);
		assertEquals(frozen, Loader.getValue(0, clock));
		// Nor is it drawn.
		assertNull(Loader.screen.slots[3]);

		midlet.soundOn = true;
		midlet.startApp();
		assertTrue(Host.waitFor(() -> Loader.getValue(0, clock) > frozen));
		assertEquals(0, Utils.getFlag(4, game));
		assertTrue(((boolean[]) Utils.getConfig().slots[0])[0]);
		// The 400 ms paused are not game time.
		assertTrue(Loader.getValue(0, clock) - frozen < 200);
	}
}
