/*
 * Full-screen canvas that passes platform lifecycle and input callbacks to ActionCoder.mainCity
 * and draws by handing the Graphics to a scene object. Hiding pauses mainCity and marks it paused,
 * while showing restarts it and sets the seventh flag. Pointer and key callbacks post events
 * through GameUtil.postEvent. Each paint runs under ActionCoder.lock: it applies four cached
 * shorts to the scene, stores the Graphics, renders pendingHead, then clears the flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BudgetLedger extends Canvas {
	public ScriptObject scene;
	public boolean initialized;
	public int lastTime;
	public short offsetY;
	public short tileSize;
	public short offsetX;
	public short flags;

	public BudgetLedger() {
		setFullScreenMode(true);
		// The scene is captured once here, but paint always renders whatever pendingHead holds at
		// that moment.
		this.scene = ActionCoder.pendingHead;
	}

	public final void hideNotify() {
		ActionCoder.mainCity.pauseApp();
		ActionCoder.mainCity.paused = true;
	}

	public final void showNotify() {
		ActionCoder.mainCity.startApp();
		ActionCoder.setSeventhFlag(true, GameUtil.getCurrent());
	}

	/**
	 * These fixed sizes are reported whatever the real display size is.
	 */
	public final int getWidth() {
		return 240;
	}

	public final int getHeight() {
		return 298;
	}

	public final void sizeChanged(int width, int height) {
		ActionCoder.setSeventhFlag(true, GameUtil.getCurrent());
	}

	// Pointer events pack x into the high half and y into the low half
	public final void pointerDragged(int x, int y) {
		GameUtil.postEvent((short) x << 16 | (short) y, 5, ActionCoder.mainCity);
	}

	public final void pointerPressed(int x, int y) {
		GameUtil.postEvent((short) x << 16 | (short) y, 7, ActionCoder.mainCity);
	}

	public final void pointerReleased(int x, int y) {
		GameUtil.postEvent((short) x << 16 | (short) y, 6, ActionCoder.mainCity);
	}

	public final void keyPressed(int keyCode) {
		// Key codes pass through unchanged, with code 0 for presses and 1 for releases.
		GameUtil.postEvent(keyCode, 0, ActionCoder.mainCity);
	}

	public final void keyReleased(int keyCode) {
		GameUtil.postEvent(keyCode, 1, ActionCoder.mainCity);
	}

	public final void paint(Graphics g) {
		synchronized (ActionCoder.lock) {
			if (!this.initialized) {
				// The first paint needs pendingHead.slots[1] to be a short array of at least four
				// entries, or it throws.
				short[] rect = (short[]) ActionCoder.pendingHead.slots[1];
				this.offsetY = rect[0];
				this.tileSize = rect[1];
				this.offsetX = rect[2];
				this.flags = rect[3];
				this.initialized = true;
			}
			ActionCoder.applyQuad(this.offsetY, this.tileSize, this.offsetX, this.flags, this.scene);
			// The Graphics is stored before render is called, so it is in place for that call.
			this.scene.slots[2] = g;
			GameUtil.render(ActionCoder.pendingHead, GameUtil.getCurrent());
			ActionCoder.setSeventhFlag(false, GameUtil.getCurrent());
		}
		// The enabled flag is cleared on every paint and set again only when restored is true, so
		// one restore enables a single paint.
		ActionCoder.enabled = false;
		if (ActionCoder.mainCity.restored) {
			ActionCoder.enabled = true;
			ActionCoder.setSeventhFlag(true, GameUtil.getCurrent());
			ActionCoder.mainCity.restored = false;
		}
	}
}
