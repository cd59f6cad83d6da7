import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This build's shared state and the half of its entity helpers that Entity, the MIDlet and
 * GameCanvas call on Loader.
 */
public final class Loader {

	public static simcitysocieties midlet;
	public static simcitysocieties app;
	public static Entity root;
	public static Entity controller;
	public static GameCanvas canvas;
	public static Entity screen;
	public static final Object lock = new Object();
	public static boolean needsRepaint;
	public static boolean active;

	public static void init(short code, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot, Entity entity) {
		entity.type = code;
		// slots is replaced only when slotCount is nonzero; the arrays go into the slots that
		// the layout names.
		if (slotCount != 0)
			entity.slots = new Object[slotCount];
		if (shortCount != 0)
			entity.slots[shortSlot] = new short[shortCount];
		if (intCount != 0)
			entity.slots[intSlot] = new int[intCount];
		if (longCount != 0)
			entity.slots[longSlot] = new long[longCount];
	}

	public static void setPosition(int x, int y, Entity entity) {
		// TODO H1

	}

	public static void setupSprite(Entity entity) {
		// TODO H1

	}

	public static void setShort(int index, short value, Entity entity) {
		shorts(entity)[index] = value;
	}

	public static void setupMenu(Entity entity) {
		// TODO H1

	}

	public static void setupHeader(Entity entity) {
		// TODO H1

	}

	public static void setDuration(int duration, Entity entity) {
		// TODO H1

	}

	public static void setupWindow(Entity entity) {
		// TODO H1

	}

	public static void setupToggle(boolean flag, Entity entity) {
		// TODO H1

	}

	public static Entity game() {
		// The game entity sits in slot 1 of the root.
		return (Entity) root.slots[1];
	}

	public static void setupFrame(Entity entity) {
		// TODO H1

	}

	public static void setupDialog(Entity entity) {
		// TODO H1

	}

	public static void setupForm(Entity entity) {
		// TODO H1

	}

	public static void setCapacity(int capacity, Entity entity) {
		// TODO H1

	}

	public static void attach(Entity entity) {
		// TODO H4a

	}

	public static Entity resolve(Entity entity) {
		// TODO H4b
		return null;
	}

	public static void setupMap(Entity entity) {
		// TODO H1

	}

	public static void setupLayout(Entity entity) {
		// TODO H1

	}

	public static void storeInt(int index, int value, Entity entity) {
		ints(entity)[index] = value;
	}

	public static void setVisible(boolean visible, Entity entity) {
		// TODO H4a

	}

	public static Entity display() {
		// TODO H4a
		return null;
	}

	public static Entity concat(Entity first, Entity second) {
		// TODO H3
		return null;
	}

	public static void setId(short id, Entity entity) {
		// TODO H1

	}

	public static void setupSelector(boolean flag, Entity entity) {
		// TODO H1

	}

	public static void setRange(int start, int length, Entity entity) {
		// TODO H1

	}

	public static void resetSlot(byte index, Entity entity) {
		// TODO H1

	}

	public static int formatInt(byte[] digits, int value) {
		// TODO H3
		return 0;
	}

	public static short roll(short low, short high) {
		// TODO H4b
		return 0;
	}

	public static void setData(int[] data, Entity entity) {
		// TODO H1

	}

	public static void setFlag(boolean flag, Entity entity) {
		// TODO H1

	}

	public static void bindFrame(Entity entity, Frame frame, Entity target) {
		// TODO H4a

	}

	public static Entity lookup(Entity entity) {
		// TODO H4b
		return null;
	}

	public static Entity locate(Entity entity) {
		// TODO H4b
		return null;
	}

	public static Entity wrap(Entity entity) {
		// TODO H4b
		return null;
	}

	public static void configure(Entity probe, byte mode, boolean flag, short kind, int x, int y, Entity area) {
		// TODO H4b

	}

	public static boolean check(Entity probe) {
		// TODO H4b
		return false;
	}

	public static int getValue(int index, Entity entity) {
		return ints(entity)[index];
	}

	public static Entity firstOf(Entity entity) {
		// TODO H4b
		return null;
	}

	public static int getMode(Entity entity) {
		// TODO H4b
		return 0;
	}

	public static void setSource(Entity source, short id, int x, int y, Entity entity) {
		// TODO H4b

	}

	public static void link(Entity entity, int value, Entity target) {
		// TODO H4a

	}

	public static void copyFrom(Entity source, Entity target) {
		// TODO H4a

	}

	public static void register(Entity entity) {
		// TODO H4a

	}

	public static Entity symbol(byte code) {
		// TODO H3
		return null;
	}

	public static boolean isReady(Entity entity) {
		// TODO H3
		return false;
	}

	public static Tile tileOf(Entity game) {
		// TODO H4a
		return null;
	}

	public static void addChild(Entity parent, Entity child) {
		// TODO H4a

	}

	public static void refresh(Entity entity) {
		// TODO H4a

	}

	public static void setDirty(boolean dirty, Entity entity) {
		// TODO H4a

	}

	public static void bindPair(Entity first, Entity second, byte mode, Entity entity) {
		// TODO H4a

	}

	public static void setOption(int index, short value, Entity entity) {
		// TODO H1

	}

	public static void applyLayout(int[] layout) {
		// TODO ME

	}

	public static int[] createLayout(int width, int height, int depth) {
		// TODO ME
		return null;
	}

	public static void queueEvent(int code, int type, simcitysocieties app) {
		// TODO ME

	}

	public static int getInt(int index, Entity entity) {
		return ints(entity)[index];
	}

	public static void setRedraw(boolean redraw, Entity scene) {
		// TODO ME

	}

	public static Entity currentScene() {
		// TODO ME
		return null;
	}

	public static void restore(boolean soundOn, Entity state) {
		// TODO ME

	}

	public static void resize(short width, short height, Entity scene) {
		// TODO ME

	}

	public static void update(int time, int elapsed, Entity entity) {
		// TODO ME

	}

	public static short[] getBounds(Entity screen) {
		// TODO ME
		return null;
	}

	public static short readShort(Entity in) {
		// TODO H3
		return 0;
	}

	public static int readBytes(Entity in, int length, byte[] target, int offset) {
		// TODO H3
		return 0;
	}

	public static Object loadObject(byte kind, boolean first, boolean second, Entity in) {
		// TODO H3
		return null;
	}


	/** The int array of an entity: Loader.init puts it in the slot that the entity's code lays out. */
	static int[] ints(Entity entity) {
		switch (entity.type) {
		case 62: case 111: case 129: case 154: case 195: case 209:
			return (int[]) entity.slots[1];
		case 12: case 48: case 64: case 77: case 114:
			return (int[]) entity.slots[2];
		case 85:
			return (int[]) entity.slots[3];
		case 10:
			return (int[]) entity.slots[4];
		case 7: case 161: case 189: case 221:
			return (int[]) entity.slots[5];
		case 6: case 11: case 34: case 39: case 41: case 43: case 56: case 57: case 74: case 88: case 120:
		case 132: case 136: case 144: case 159: case 191: case 203: case 219: case 220: case 228: case 234:
			return (int[]) entity.slots[6];
		case 33:
			return (int[]) entity.slots[8];
		default:
			return (int[]) entity.slots[0];
		}
	}

	/** The short array of an entity, in the slot that its code lays out. */
	static short[] shorts(Entity entity) {
		switch (entity.type) {
		case 62: case 91: case 154: case 188: case 209:
			return (short[]) entity.slots[0];
		case 95:
			return (short[]) entity.slots[8];
		case 197:
			return (short[]) entity.slots[10];
		default:
			return (short[]) entity.slots[2];
		}
	}

}
