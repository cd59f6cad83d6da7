import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The other half of this build's entity helpers, called as Utils from Entity, the MIDlet,
 * GameCanvas and ImageReader.
 */
public final class Utils {

	public static boolean sameType(short type, short expected) {
		// TODO H3
		return false;
	}

	public static boolean contentEquals(Entity first, Entity second) {
		// TODO H3
		return false;
	}

	public static void setInt(int index, int value, Entity entity) {
		Loader.ints(entity)[index] = value;
	}

	public static void setupBase(Entity entity) {
		// TODO H2

	}

	public static void setIndex(int index, int value, Entity entity) {
		// TODO H2

	}

	public static void setBytes(byte[] bytes, int start, int length, Entity entity) {
		// TODO H3

	}

	public static void setupGrid(int size, Entity entity) {
		// TODO H2

	}

	public static void add(Entity child, Entity parent) {
		// TODO H4a

	}

	public static void setupTable(int size, Entity entity) {
		// TODO H2

	}

	public static void setupBox(Entity entity) {
		// TODO H2

	}

	public static void setLimits(int max, int min, int step, Entity entity) {
		// TODO H2

	}

	public static void setupPanel(Entity entity) {
		// TODO H2

	}

	public static Entity getSettings(Entity game) {
		// TODO H4b
		return null;
	}

	public static void setupChecks(boolean flag, Entity entity) {
		// TODO H2

	}

	public static void setupCounter(Entity entity) {
		// TODO H2

	}

	public static void setupList(int size, Entity entity) {
		// TODO H2

	}

	public static void setupBuffer(Entity entity) {
		// TODO H2

	}

	public static Entity getPlayer(Entity game) {
		// TODO H4b
		return null;
	}

	public static void setupSlider(Entity entity) {
		// TODO H2

	}

	public static void setupView(Entity entity) {
		// TODO H2

	}

	public static int getInt(int index, Entity entity) {
		return Loader.ints(entity)[index];
	}

	public static void setupPage(Entity entity) {
		// TODO H2

	}

	public static void setupEditor(Entity entity) {
		// TODO ME

	}

	public static void activate(Entity entity) {
		// TODO ME

	}

	public static Entity fromString(String text) {
		// TODO H3
		return null;
	}

	public static Entity tileSet() {
		// TODO H4a
		return null;
	}

	public static void setLocked(boolean locked, Entity entity) {
		// TODO H4a

	}

	public static void setupScroll(Entity entity) {
		// TODO H2

	}

	public static void copyBase(Entity source, Entity target) {
		// TODO H4a

	}

	public static Entity getTarget(Entity entity) {
		// TODO H4b
		return null;
	}

	public static Entity getArea(Entity entity) {
		// TODO H4b
		return null;
	}

	public static short getKind(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static int getX(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static int getY(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static int getCol(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static int getRow(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static void update(Entity entity) {
		// TODO H4a

	}

	public static void layout(Entity entity) {
		// TODO H2

	}

	public static int getLevel(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static Entity getState(Entity entity) {
		// TODO H4b
		return null;
	}

	public static boolean isActive(int mode) {
		// TODO H4b
		return false;
	}

	public static int textLength(byte[] text) {
		// TODO H3
		return 0;
	}

	public static void assign(Entity source, Entity target) {
		// TODO H4a

	}

	public static void setSize(int index, int value, Entity entity) {
		// TODO H2

	}

	public static void mark(int col, int row, int size, boolean flag, Entity map) {
		// TODO H4b

	}

	public static void parse(Entity entity) {
		// TODO H3

	}

	public static void copyText(Entity source, Entity target) {
		// TODO H3

	}

	public static void reset(int position, Entity entity) {
		// TODO H3

	}

	public static int readInt(Entity in) {
		// TODO H3
		return 0;
	}

	public static void seek(int position, Entity entity) {
		// TODO H3

	}

	public static void setTile(Tile tile, Entity entity) {
		// TODO H4a

	}

	public static void enqueueSelf(Entity entity) {
		// TODO H4a

	}

	public static void enqueue(Entity entity) {
		// TODO H4a

	}

	public static void setupLabel(Entity source, byte mode, int value, boolean flag, Entity entity) {
		// TODO H2

	}

	public static void setBounds(short x, short y, short width, short height, Entity entity) {
		// TODO H2

	}

	public static void setParent(Entity owner, Entity entity) {
		// TODO H4a

	}

	public static int readValue(int index, Entity entity) {
		return Loader.shorts(entity)[index];
	}

	public static void place(Entity parent, int x, int y, int width, int height, Entity entity) {
		// TODO H2

	}

	public static void shutdown(Entity controller) {
		// TODO ME

	}

	public static int mapKey(int keyCode, GameCanvas canvas) {
		// TODO ME
		return 0;
	}

	public static void handleKey(int key, boolean released, Entity controller) {
		// TODO ME

	}

	public static int getFlag(int bit, Entity entity) {
		// TODO ME
		return 0;
	}

	public static void setPaused(boolean paused, Entity game) {
		// TODO ME

	}

	public static Entity getConfig() {
		// TODO ME
		return null;
	}

	public static int[] getOrigin(int[] layout) {
		// TODO ME
		return null;
	}

	public static void sendMessage(Entity target, int message, int value, Entity handler) {
		// TODO ME

	}

	public static int lookup(int key, Entity scene) {
		// TODO ME
		return 0;
	}

	public static void process(Entity entry) {
		// TODO ME

	}

	public static boolean isDone(Entity entry) {
		// TODO ME
		return false;
	}

	public static void setViewport(short x, short y, short width, short height, Entity screen) {
		// TODO ME

	}

	public static void render(Entity screen, Entity scene) {
		// TODO ME

	}

	public static boolean readBoolean(Entity in) {
		// TODO H3
		return false;
	}

	public static int writeString(String text, byte[] target, int offset) {
		// TODO H3
		return 0;
	}

	public static void buildImage(byte[] data, byte[] palette, ImageReader reader) {
		// TODO H3

	}

}
