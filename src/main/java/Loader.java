import java.io.InputStream;
import java.util.Vector;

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
		entity.state = (short) x;
		entity.count = (short) y;
	}

	public static void setupSprite(Entity entity) {
		// A sprite starts shown.
		entity.state = 1;
	}

	public static void setShort(int index, short value, Entity entity) {
		shorts(entity)[index] = value;
	}

	public static void setupMenu(Entity entity) {
		setupDialog(entity);
		// The other builds clear the menu's first short here; this layout keeps the menu's short
		// state in offset (kind 19 stores its flag there).
		entity.offset = 0;
	}

	public static void setupHeader(Entity entity) {
		entity.slots[0] = new Entity(90);
		// Slots 0 and 1 start as the same entity.
		entity.slots[1] = entity.slots[0];
		entity.slots[2] = new Entity(105);
	}

	public static void setDuration(int duration, Entity entity) {
		setupWindow(entity);
		entity.level = 1;
		Utils.setInt(5, duration, entity);
	}

	public static void setupWindow(Entity entity) {
		// Room for 16 children, counted by int 0.
		entity.slots[2] = new Entity[16];
		Utils.setInt(1, 80, entity);
		entity.level = 0;
		entity.count = 0;
		Utils.setInt(3, 0, entity);
		Utils.setInt(4, 0, entity);
	}

	public static void setupToggle(boolean flag, Entity entity) {
		Utils.setupBox(entity);
		entity.slots[5] = new Entity(30);
		setShort(4, (short) (flag ? 1 : 0), entity);
	}

	public static Entity game() {
		// The game entity sits in slot 1 of the root.
		return (Entity) root.slots[1];
	}

	public static void setupFrame(Entity entity) {
		Utils.setupBase(entity);
		entity.slots[6] = new Entity(151);
	}

	public static void setupDialog(Entity entity) {
		Utils.setupSlider(entity);
		// Slot 8 holds a code-115 entity that points back at this one, added as a child.
		entity.slots[8] = new Entity(entity, 115);
		Utils.add((Entity) entity.slots[8], entity);
	}

	public static void setupForm(Entity entity) {
		setupDialog(entity);
		// The other builds clear the form's second short. Code 197 keeps a one-short array in slot
		// 10; code 89 has none and keeps that state in offset.
		if (entity.type == 197)
			setShort(0, (short) 0, entity);
		else
			entity.offset = 0;
	}

	public static void setCapacity(int capacity, Entity entity) {
		// Int 10 is the 16.16 factor that the other builds' movers scale each step by.
		Utils.setInt(10, capacity, entity);
	}

	public static void attach(Entity entity) {
		// A code-190 blink is stopped before its first tick: it goes back to state 0, its target is
		// flagged on and the blink leaves the game's animation list.
		if (entity.type == 190) {
			entity.state = 0;
			setFlag(true, (Entity) entity.slots[0]);
			unschedule(entity);
		}
	}

	/** Removes an entry from the game's animation list (code 102 in game slot 8, Vector in its slot 1). */
	private static void unschedule(Entity entity) {
		Entity list = (Entity) game().slots[8];
		Vector entries = (Vector) list.slots[1];
		int index = entries.indexOf(entity);
		// The entry leaves a null hole; state 1 tells the list it has holes to close.
		if (index >= 0) {
			entries.setElementAt(null, index);
			list.state = 1;
		}
	}

	public static Entity resolve(Entity entity) {
		// The player's current selection.
		return (Entity) entity.slots[2];
	}

	public static void setupMap(Entity entity) {
		// The map's movement starts from rest as a buffer's does; then its view constants.
		Utils.setupBuffer(entity);
		entity.level = 0;
		Utils.setInt(17, 0x8000, entity);
		Utils.setInt(16, 0xC000, entity);
		Utils.setInt(18, 0xC000, entity);
		Utils.setInt(19, 0x4000, entity);
		Utils.setInt(10, 0x3333, entity);
		Utils.setInt(11, 32768, entity);
		Utils.setInt(12, 32768, entity);
	}

	public static void setupLayout(Entity entity) {
		setupDialog(entity);
		entity.slots[12] = new Entity(26);
	}

	public static void storeInt(int index, int value, Entity entity) {
		ints(entity)[index] = value;
	}

	public static void setVisible(boolean visible, Entity entity) {
		entity.state = (short) (visible ? 1 : 0);
	}

	public static Entity display() {
		// The display entity sits in root slot 3 and is made on first use.
		if (root.slots[3] == null)
			root.slots[3] = new Entity(13);
		return (Entity) root.slots[3];
	}

	public static Entity concat(Entity first, Entity second) {
		// The result is second's text followed by first's.
		byte[] head = (byte[]) second.slots[0];
		byte[] tail = (byte[]) first.slots[0];
		int headLength = Utils.textLength(head);
		int tailLength = Utils.textLength(tail);
		byte[] text = new byte[headLength + tailLength + 1];
		System.arraycopy(head, 0, text, 0, headLength);
		System.arraycopy(tail, 0, text, headLength, tailLength);
		return new Entity(text);
	}

	public static void setId(short id, Entity entity) {
		if (entity.type != 138) {
			entity.state = id;
			return;
		}
		// Code 138 takes only one of the five ids in slot 0; any other id falls back to 5.
		short[] ids = (short[]) entity.slots[0];
		for (int index = 0; index < 5; index++) {
			if (ids[index] == id) {
				entity.state = id;
				return;
			}
		}
		entity.state = 5;
	}

	public static void setupSelector(boolean flag, Entity entity) {
		entity.count = 15;
		entity.state = 5;
		// The state drops to 0 when the player's slot-5 entity already holds something in slot 1.
		if (((Entity) Utils.getPlayer(game()).slots[5]).slots[1] != null)
			entity.state = 0;
		if (flag) {
			entity.slots[0] = new Entity(107);
			entity.slots[1] = new Entity(110);
		}
	}

	public static void setRange(int start, int length, Entity entity) {
		// The other builds store the count at the given int index; kind 195 passes index 0.
		ints(entity)[start] = length;
	}

	public static void resetSlot(byte index, Entity entity) {
		int[] order = (int[]) entity.slots[3];
		int[] counts = (int[]) entity.slots[4];
		// Slot 3 is split evenly between the groups of slot 4; group index gets the run 0, 1, ...
		// over its share, and its count is reset to the full share.
		int share = order.length / counts.length;
		for (int position = 0; position < share; position++)
			order[index * share + position] = position;
		counts[index] = share;
	}

	public static int formatInt(byte[] digits, int value) {
		boolean negative = false;
		if (value < 0) {
			negative = true;
			value = -value;
		}
		// Index 15 ends the text; the digits fill leftward from 14, so -42 starts at 12.
		int start = 15;
		digits[start] = 0;
		do {
			digits[--start] = (byte) ('0' + value % 10);
			value /= 10;
		} while (value != 0);
		if (negative)
			digits[--start] = '-';
		return start;
	}

	public static short roll(short low, short high) {
		if (high == low)
			return low;
		// Linear congruential step on the seed in the root's int 0; the seed is stored back
		// before bits 16 to 30 are reduced into low..high.
		int seed = getInt(0, root) * 214013 + 2531011;
		storeInt(0, seed, root);
		return (short) (low + (seed >> 16 & 0x7fff) % (high - low + 1));
	}

	public static void setData(int[] data, Entity entity) {
		// Slot 1 holds the rectangle (0, 0, data[0], data[1]).
		entity.slots[1] = new short[] { 0, 0, (short) data[0], (short) data[1] };
	}

	public static void setFlag(boolean flag, Entity entity) {
		short value = (short) (flag ? 1 : 0);
		// Only a change is written, and it marks the game dirty.
		if (entity.state != value) {
			entity.state = value;
			setDirty(true, game());
		}
	}

	public static void bindFrame(Entity entity, Frame frame, Entity target) {
		// A framed entry is a sprite that keeps the entity it frames in slot 3 and the frame in
		// slot 4.
		setupSprite(target);
		target.slots[3] = entity;
		target.slots[4] = frame;
	}

	public static Entity lookup(Entity entity) {
		// The player's city (a code-218 entity).
		return (Entity) entity.slots[3];
	}

	public static Entity locate(Entity entity) {
		// The cell cursor that a map layer keeps in slot 5; its ints 0 and 1 are column and row.
		return (Entity) entity.slots[5];
	}

	public static Entity wrap(Entity entity) {
		// The area (code 237) held in slot 0 of the city's area pair.
		return (Entity) entity.slots[0];
	}

	public static void configure(Entity probe, byte mode, boolean flag, short kind, int x, int y, Entity area) {
		Entity catalog = (Entity) Utils.getPlayer(game()).slots[1];
		for (int index = 0; index < 40; index++) {
			short id = (short) ((int[]) ((Entity) catalog.slots[0]).slots[1])[index];
			// Without flag only ids of the given mode are added. With flag the mode is ignored,
			// and an id is added only if it differs from kind, shares its group and is clear at
			// x, y in area.
			if ((byte) catalogValue(id, 0, catalog) != mode || flag) {
				if (!flag)
					continue;
				if (kind == id || catalogValue(kind, 1, catalog) != catalogValue(id, 1, catalog) || !isClear(id, x, y, area))
					continue;
			}
			// Ids are appended after the count in int 1.
			int position = getInt(1, probe);
			growShorts(position + 1, probe);
			storeInt(1, position + 1, probe);
			((short[]) probe.slots[1])[position] = id;
		}
	}

	/** Attribute field of catalog entry id: the entry's slot 1 holds its ints. */
	private static int catalogValue(short id, int field, Entity catalog) {
		return ((int[]) ((Entity[]) catalog.slots[1])[id].slots[1])[field];
	}

	/**
	 * Only id 11 is restricted: it is not clear within a Manhattan distance of 12 of another
	 * unflagged id-11 item in pool 2 of the area.
	 */
	private static boolean isClear(short id, int x, int y, Entity area) {
		if (id != 11)
			return true;
		Entity[] pool = ((Entity[][]) area.slots[3])[2];
		short count = ((short[]) area.slots[4])[2];
		for (int index = 0; index < count; index++) {
			Entity item = pool[index];
			if (Utils.getKind(item) == 11 && item.size == 0) {
				int dx = Utils.getX(item) - x;
				if (dx < 0)
					dx = -dx;
				int dy = Utils.getY(item) - y;
				if (dy < 0)
					dy = -dy;
				if (dx + dy <= 12)
					return false;
			}
		}
		return true;
	}

	/**
	 * Grows the short entries in slot 1 to hold needed, by at least the step in int 0; only the
	 * int-1 entries in use are copied.
	 */
	private static void growShorts(int needed, Entity list) {
		int capacity = list.slots[1] == null ? 0 : ((short[]) list.slots[1]).length;
		if (capacity >= needed)
			return;
		if (needed - capacity < getInt(0, list))
			needed = capacity + getInt(0, list);
		short[] grown = new short[needed];
		for (int index = 0; index < getInt(1, list); index++)
			grown[index] = ((short[]) list.slots[1])[index];
		list.slots[1] = grown;
	}

	public static boolean check(Entity probe) {
		// The probe passes when configure left no entries in it.
		return getInt(1, probe) == 0;
	}

	public static int getValue(int index, Entity entity) {
		return ints(entity)[index];
	}

	public static Entity firstOf(Entity entity) {
		return (Entity) entity.slots[1];
	}

	public static int getMode(Entity entity) {
		return entity.state;
	}

	public static void setSource(Entity source, short id, int x, int y, Entity entity) {
		// The item's position and id, then its source; size starts as 0 (not flagged).
		setPosition(x, y, entity);
		entity.level = id;
		entity.slots[3] = source;
		entity.size = 0;
	}

	public static void link(Entity entity, int value, Entity target) {
		Utils.setInt(0, -1, target);
		target.slots[3] = entity;
		Utils.setInt(1, value, target);
		// The code-171 child keeps a back link to target in its slot 5.
		target.slots[2] = new Entity(171);
		((Entity) target.slots[2]).slots[5] = target;
	}

	public static void copyFrom(Entity source, Entity target) {
		target.slots[1] = source;
		Utils.setInt(0, 23, target);
		Utils.setInt(1, 13, target);
		target.count = 0;
		target.state = 5;
		Utils.setInt(2, 500, target);
	}

	public static void register(Entity entity) {
		// Entries 0 to 4 of the slot-3 table start at 101 and entries 5 to 9 at -1.
		int[] table = (int[]) entity.slots[3];
		for (int index = 0; index <= 4; index++)
			table[index] = 101;
		for (int index = 5; index <= 9; index++)
			table[index] = -1;
	}

	public static Entity symbol(byte code) {
		// A one-character text.
		return new Entity(new byte[] { code, 0 });
	}

	public static boolean isReady(Entity entity) {
		// A resource reader is ready once its chunk stream is open; other readers need their bytes.
		if (entity.type != 194)
			return entity.slots[1] != null;
		return entity.slots[3] != null;
	}

	public static Tile tileOf(Entity game) {
		// The game draws with the first tile of the tile set that root slot 2 holds.
		return ((Tile[]) Utils.tileSet().slots[1])[0];
	}

	/**
	 * Moves a sprite under parent. A sprite keeps its next sibling in slot 0 and its parent in
	 * slot 1; a parent keeps the tail of its children in slot 3 and the head in slot 4. A null
	 * parent leaves the child detached.
	 */
	public static void addChild(Entity parent, Entity child) {
		Entity old = (Entity) child.slots[1];
		if (old != null) {
			if (inGame(child))
				setDirty(true, game());
			unlink(child, old);
		}
		child.slots[1] = parent;
		if (parent != null) {
			append(child, parent);
			if (inGame(child))
				setDirty(true, game());
		}
	}

	/** Whether the topmost parent of entity is the game, so that a change there is drawn. */
	private static boolean inGame(Entity entity) {
		Entity top;
		do {
			top = entity;
			entity = (Entity) entity.slots[1];
		} while (entity != null);
		return top == game();
	}

	private static void unlink(Entity child, Entity parent) {
		Entity next = (Entity) child.slots[0];
		Entity previous = null;
		for (Entity node = (Entity) parent.slots[4]; node != null && node != child; node = (Entity) node.slots[0])
			previous = node;
		// The tail moves back when child was the tail, the head moves on when child was the head.
		if (next == null)
			parent.slots[3] = previous;
		if (previous != null)
			previous.slots[0] = next;
		else
			parent.slots[4] = next;
		child.slots[0] = null;
	}

	private static void append(Entity child, Entity parent) {
		Entity tail = (Entity) parent.slots[3];
		child.slots[0] = null;
		if (tail != null)
			tail.slots[0] = child;
		else
			parent.slots[4] = child;
		parent.slots[3] = child;
	}

	public static void refresh(Entity entity) {
		// The sprite and every parent above it are marked for redrawing (state 1, as setupSprite
		// leaves a new sprite), then the game.
		for (Entity node = entity; node != null; node = (Entity) node.slots[1])
			node.state = 1;
		setDirty(true, game());
	}

	public static void setDirty(boolean dirty, Entity entity) {
		// A changed game is drawn again.
		setRedraw(dirty, entity);
	}

	public static void bindPair(Entity first, Entity second, byte mode, Entity entity) {
		// The pair is first in slot 4 and second in slot 3; level keeps the mode.
		entity.slots[4] = first;
		entity.slots[3] = second;
		entity.level = mode;
	}

	public static void setOption(int index, short value, Entity entity) {
		shorts(entity)[index] = value;
	}

	public static void applyLayout(int[] layout) {
		// The screen entity keeps the layout in slot 1 and the Graphics of a paint in slot 3.
		if (screen == null)
			screen = new Entity(131);
		screen.slots[1] = layout;
		needsRepaint = true;
	}

	public static int[] createLayout(int width, int height, int depth) {
		// The screen's size in pixels and the size of one map cell, then the view's origin.
		return new int[] { width, height, depth, 0, 0 };
	}

	public static void queueEvent(int code, int type, simcitysocieties app) {
		// Each type stops at its own queue length: key presses at 5, pause and resume at 8 and
		// every other type at 6, so pause and resume still get in once keys have filled the queue.
		synchronized (app.eventQueue) {
			int limit = type == 0 ? 5 : type == 2 || type == 4 ? 8 : 6;
			if (app.queueSize >= limit)
				return;
			// low 32 bits: code, high 32 bits: event type
			app.eventQueue[app.queueSize++] = code & 0xFFFFFFFFL | (long) type << 32;
		}
	}

	public static int getInt(int index, Entity entity) {
		return ints(entity)[index];
	}

	public static void setRedraw(boolean redraw, Entity scene) {
		// Short 5 of the scene asks for a repaint.
		setShort(5, (short) (redraw ? 1 : 0), scene);
	}

	public static Entity currentScene() {
		// The scene on screen is the game, in slot 1 of the root.
		return (Entity) root.slots[1];
	}

	public static void restore(boolean soundOn, Entity state) {
		// The sound setting is option 0 of the settings block.
		((boolean[]) state.slots[0])[0] = soundOn;
		setRedraw(true, currentScene());
	}

	public static void resize(short width, short height, Entity scene) {
		// Shorts 2 and 3 of the scene hold the size of its view.
		setShort(2, width, scene);
		setShort(3, height, scene);
		setRedraw(true, scene);
	}

	public static void update(int time, int elapsed, Entity clock) {
		// A clock runs at int 1 / 65536 of game time: int 0 is its own time, int 2 the game time
		// of its last update.
		if (elapsed > 0)
			Utils.setInt(0, getValue(0, clock) + (int) ((long) elapsed * getValue(1, clock) >> 16), clock);
		Utils.setInt(2, time, clock);
	}

	public static short[] getBounds(Entity screen) {
		// x, y, width and height of the screen's view.
		int[] layout = (int[]) screen.slots[1];
		return new short[] { (short) layout[3], (short) layout[4], (short) layout[0], (short) layout[1] };
	}

	public static short readShort(Entity in) {
		// Big-endian.
		int high = readByte(in) << 8 & 0xff00;
		int low = readByte(in) & 0xff;
		return (short) (high | low);
	}

	/**
	 * One byte from a resource reader (kind 194), or from the reader in slot 2 of a record reader
	 * (kind 46). Ints of a kind-194 reader: 0 chunk index, 1 total size, 2 position in the chunk,
	 * 3 chunk size, 4 length of the open chunk; slot 3 holds the chunk's stream.
	 */
	static byte readByte(Entity in) {
		if (in.type == 46)
			return readByte((Entity) in.slots[2]);
		// The next chunk is opened once the current one is used up.
		if (getValue(2, in) >= getValue(4, in)) {
			Utils.closeStream(in);
			storeInt(0, getValue(0, in) + 1, in);
			Utils.reset(getValue(0, in), in);
		}
		byte[] buffer = (byte[]) in.slots[1];
		// A failed read leaves the previous byte in the buffer; the position still advances.
		try {
			int read;
			do {
				read = ((InputStream) in.slots[3]).read(buffer, 0, 1);
			} while (read == 0);
		} catch (Exception e) {
		}
		storeInt(2, getValue(2, in) + 1, in);
		return buffer[0];
	}

	public static int readBytes(Entity in, int length, byte[] target, int offset) {
		if (in.type == 46)
			return readBytes((Entity) in.slots[2], length, target, offset);
		if (in.type == 22) {
			// A record buffer reads its bytes (slot 1) from its position, int 1.
			System.arraycopy((byte[]) in.slots[1], getValue(1, in), target, offset, length);
			storeInt(1, getValue(1, in) + length, in);
			return offset + length;
		}
		int remaining = length;
		while (remaining > 0) {
			int available = getValue(4, in) - getValue(2, in);
			if (available <= 0) {
				Utils.closeStream(in);
				storeInt(0, getValue(0, in) + 1, in);
				Utils.reset(getValue(0, in), in);
				available = getValue(4, in);
				// No chunk is left to read from.
				if (available <= 0)
					break;
			}
			int count = remaining < available ? remaining : available;
			int position = offset + length - remaining;
			// A single read may return fewer bytes than asked.
			try {
				int read = 0;
				while (read < count) {
					int step = ((InputStream) in.slots[3]).read(target, position + read, count - read);
					if (step < 0)
						break;
					read += step;
				}
			} catch (Exception e) {
			}
			storeInt(2, getValue(2, in) + count, in);
			remaining -= count;
		}
		return offset + length;
	}

	/**
	 * Reads one value from a record reader (kind 46). A leading short of 0 reads a new value of the
	 * given kind (read from the stream when first is set) into the next index of the table in slot
	 * 5, 1 stands for null, and a larger one refers back to a value read before: first in the
	 * linked readers of slot 3 (int 5 of them), then in this reader's own table (int 4 entries).
	 */
	public static Object loadObject(byte kind, boolean first, boolean second, Entity in) {
		short reference = readShort(in);
		if (reference == 1)
			return null;
		if (reference != 0) {
			short index = (short) (reference - 2);
			for (int link = 0; link < getValue(5, in); link++) {
				Entity linked = ((Entity[]) in.slots[3])[link];
				if (linked != null) {
					if (index < getValue(3, linked))
						return ((Object[]) linked.slots[4])[index];
					index -= (short) getValue(3, linked);
				}
			}
			if (index < getValue(4, in))
				return ((Object[]) in.slots[5])[index];
			return null;
		}
		if (first)
			kind = readByte(in);
		// The index is taken before the value is read, so values nested inside it come later.
		int index = getValue(2, in);
		storeInt(2, index + 1, in);
		Object value;
		switch (kind) {
		case -6:
			value = new Integer(Utils.readInt(in));
			break;
		case -4:
			value = new Short(readShort(in));
			break;
		case -3:
			value = new Byte(readByte(in));
			break;
		case -2:
			value = new Boolean(Utils.readBoolean(in));
			break;
		case 2: {
			ImageReader reader = new ImageReader();
			reader.readImage(in);
			value = reader;
			break;
		}
		case 3: {
			// A palette: three bytes a colour, then the chunk's four check bytes.
			byte[] bytes = new byte[readShort(in) * 3 + 4];
			readBytes(in, bytes.length, bytes, 0);
			value = bytes;
			break;
		}
		default:
			value = null;
			break;
		}
		((Object[]) in.slots[5])[index] = value;
		return value;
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
