/*
 * Drives the running game through GameCanvas key calls and checks the controller's cursor and
 * held-key value. A press moves the cursor once, a second press from the host while the key is
 * held changes nothing, and a second key replaces the held one. Phone key codes map to the game's
 * key numbers, and an unknown code gives 0. The host is started once for the whole class, so every
 * test shares its state.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keys reach the game as the host hands them to GameCanvas. */
public class KeysTest {

	/**
	 * Host codes for the direction keys; RIGHT maps to game key 4, as the last test shows.
	 */
	private static final int RIGHT = -4;
	private static final int DOWN = -2;

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void aPressMovesTheCursorUntilItsReleaseAndAHeldKeyIsNotPressedAgain() {
		// Positions are read relative to the current cursor because the cursor carries over from
		// earlier tests.
		int column = Host.column();
		Loader.canvas.keyPressed(RIGHT);
		assertTrue(Host.waitFor(() -> Host.column() == column + 1));
		assertEquals(4, Loader.getInt(1, Loader.controller));
		// The host may hand the same press again while the key is held: it is not a new press.
		Loader.canvas.keyPressed(RIGHT);
		// An empty queue shows the second press has been handled before the column is checked.
		assertTrue(Host.waitFor(() -> Loader.app.queueSize == 0));
		assertEquals(column + 1, Host.column());
		Loader.canvas.keyReleased(RIGHT);
		assertTrue(Host.waitFor(() -> Loader.getInt(1, Loader.controller) == 0));
		assertEquals(column + 1, Host.column());
	}

	@Test
	public void aSecondKeyTakesThePlaceOfTheHeldOne() {
		int row = Utils.readValue(7, Loader.controller);
		Loader.canvas.keyPressed(RIGHT);
		Loader.canvas.keyPressed(DOWN);
		assertTrue(Host.waitFor(() -> Utils.readValue(7, Loader.controller) == row + 1));
		// The held value is now DOWN's game key, not RIGHT's 4.
		assertEquals(2, Loader.getInt(1, Loader.controller));
		Loader.canvas.keyReleased(RIGHT);
		Loader.canvas.keyReleased(DOWN);
		assertTrue(Host.waitFor(() -> Loader.getInt(1, Loader.controller) == 0));
	}

	@Test
	public void phoneKeysMapToTheGamesKeys() {
		assertEquals(9, Utils.mapKey('2', Loader.canvas));
		assertEquals(17, Utils.mapKey('*', Loader.canvas));
		assertEquals(24, Utils.mapKey(-6, Loader.canvas));
		assertEquals(4, Utils.mapKey(RIGHT, Loader.canvas));
		assertEquals(0, Utils.mapKey(12345, Loader.canvas));
	}
}
