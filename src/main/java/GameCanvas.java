/*
 * Full-screen canvas that passes platform lifecycle and key callbacks on to the shared application
 * and draws the current scene. Key presses and releases are queued as type 0 and type 1 events for
 * the game thread instead of being handled here. Paint reads the scene bounds on its first call,
 * then sets the viewport and renders under Loader.lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	
	public boolean loaded;
	public short viewWidth;
	public short viewY;
	public short viewHeight;
	public short viewX;
	public Entity scene;
	public int frameTime;

	public GameCanvas() {
		this.setFullScreenMode(true);
		this.scene = Loader.screen;
	}

	public final void hideNotify() {
		Loader.app.pauseApp();
		Loader.app.wasPaused = true;
	}

	public final void showNotify() {
		Loader.app.startApp();
		Loader.setRedraw(true, Loader.currentScene());
	}

	public final int getWidth() {
		return 240;
	}

	public final int getHeight() {
		return 297;
	}

	public final void sizeChanged(int w, int h) {
	}

	public final void keyPressed(int keyCode) {
		Loader.queueEvent(keyCode, 0, Loader.app);
	}

	public final void keyReleased(int keyCode) {
		Loader.queueEvent(keyCode, 1, Loader.app);
	}

	public final void paint(Graphics g) {
		synchronized (Loader.lock) {
			if (!this.loaded) {
				short[] bounds = Loader.getBounds(this.scene);
				this.viewX = bounds[0];
				this.viewY = bounds[1];
				this.viewWidth = bounds[2];
				this.viewHeight = bounds[3];
				this.loaded = true;
			}
			Utils.setViewport(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.scene);
			this.scene.slots[3] = g;
			Utils.render(this.scene, Loader.currentScene());
			Loader.setRedraw(false, Loader.currentScene());
		}
		// The application sets initialized in its resume step, and after that one paint asks for
		// another repaint and redraw, then clears the flag.
		Loader.needsRepaint = false;
		if (Loader.app.initialized) {
			Loader.needsRepaint = true;
			Loader.setRedraw(true, Loader.currentScene());
			Loader.app.initialized = false;
		}
	}


}
