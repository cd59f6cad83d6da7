/*
 * Starts the game through the host, then checks the root and controller entities, the live game
 * thread, and that the canvas is shown and painted.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class StartTest {

	@Test
	public void theHostStartsTheGameAndItsCanvasIsShownAndPainted() {
		simcitysocieties midlet = Host.start();
		assertEquals(104, Loader.root.type);
		assertSame(midlet, Loader.root.slots[5]);
		assertArrayEquals(new short[] { 0, 0, 240, 297 }, Loader.getBounds(Loader.screen));
		assertEquals(221, Loader.controller.type);
		assertSame(Loader.controller, Loader.currentScene());
		assertTrue(Loader.active);
		assertTrue(midlet.gameThread.isAlive());
		// Polled, as the canvas may become current and be painted only after start returns.
		assertTrue(Host.waitFor(() -> Display.getDisplay(midlet).getCurrent() == Loader.canvas));
		assertTrue(Host.waitFor(() -> Loader.screen.slots[3] instanceof Graphics));
	}
}
