import java.io.InputStream;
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
		// This build keeps no table of parent types, so a type matches only itself.
		return type == expected;
	}

	public static boolean contentEquals(Entity first, Entity second) {
		// Equal when the texts have the same length and the same bytes up to it.
		byte[] left = (byte[]) first.slots[0];
		byte[] right = (byte[]) second.slots[0];
		int length = textLength(right);
		if (textLength(left) != length)
			return false;
		for (int index = 0; index < length; index++) {
			if (left[index] != right[index])
				return false;
		}
		return true;
	}

	public static void setInt(int index, int value, Entity entity) {
		Loader.ints(entity)[index] = value;
	}

	public static void setupBase(Entity entity) {
		// A plain sprite whose short 1 starts at -1.
		Loader.setupSprite(entity);
		Loader.setShort(1, (short) -1, entity);
	}

	public static void setIndex(int index, int value, Entity entity) {
		setInt(index, value, entity);
	}

	public static void setBytes(byte[] bytes, int start, int length, Entity entity) {
		// One byte more than the text, for the terminating zero.
		entity.slots[0] = null;
		byte[] text = new byte[length + 1];
		System.arraycopy(bytes, start, text, 0, length);
		text[length] = 0;
		entity.slots[0] = text;
	}

	public static void setupGrid(int size, Entity entity) {
		setupBase(entity);
		// Stored int 0 counts the children kept in slot 8; int 1 is the grid's code.
		entity.slots[8] = null;
		Loader.storeInt(1, size, entity);
		entity.slots[8] = new Entity[16];
	}

	public static void add(Entity child, Entity parent) {
		// Grids, lists and tables (int array in slot 6) keep their children in slot 8; the other
		// containers keep them in slot 2. Stored int 0 counts them, and the array is not grown.
		Entity[] children;
		switch (parent.type) {
		case 6: case 11: case 34: case 39: case 41: case 56: case 74: case 88:
		case 132: case 191: case 203: case 219: case 220: case 228: case 234:
			children = (Entity[]) parent.slots[8];
			break;
		default:
			children = (Entity[]) parent.slots[2];
			break;
		}
		int count = getInt(0, parent);
		setInt(0, count + 1, parent);
		children[count] = child;
	}

	public static void setupTable(int size, Entity entity) {
		setupList(size, entity);
		// Stored int 3 is the code of the content loaded into the table; its own update may
		// replace it later.
		Loader.storeInt(3, 162, entity);
		entity.slots[14] = new Entity(201);
		add((Entity) entity.slots[14], entity);
	}

	public static void setupBox(Entity entity) {
		setupBase(entity);
		// Short 5 is the timer phase and short 4 the wrap flag.
		Loader.setShort(5, (short) 0, entity);
		Loader.setShort(4, (short) 1, entity);
	}

	public static void setLimits(int max, int min, int step, Entity entity) {
		// Int 2 is the period; ints 0 and 1 are the step applied on each period.
		Loader.storeInt(2, max, entity);
		Loader.storeInt(0, min, entity);
		Loader.storeInt(1, step, entity);
	}

	public static void setupPanel(Entity entity) {
		Loader.setupDialog(entity);
		entity.offset = 0;
	}

	public static Entity getSettings(Entity game) {
		return (Entity) game.slots[24];
	}

	public static void setupChecks(boolean flag, Entity entity) {
		entity.slots[0] = null;
		entity.slots[2] = null;
		entity.state = (short) (flag ? 1 : 0);
		entity.slots[0] = new Entity[2];
		entity.slots[2] = new Entity[2];
	}

	public static void setupCounter(Entity entity) {
		entity.slots[2] = new int[12];
	}

	public static void setupList(int size, Entity entity) {
		setupGrid(size, entity);
		entity.slots[12] = new Entity(true, true, 212);
		add((Entity) entity.slots[12], entity);
	}

	public static void setupBuffer(Entity entity) {
		// Every stored value but int 0 is cleared; int 9 starts at 65536, 1.0 in 16.16.
		Loader.storeInt(3, 0, entity);
		Loader.storeInt(4, 0, entity);
		Loader.storeInt(7, 0, entity);
		Loader.storeInt(8, 0, entity);
		Loader.storeInt(10, 0, entity);
		Loader.storeInt(9, 65536, entity);
		Loader.storeInt(5, 0, entity);
		Loader.storeInt(6, 0, entity);
		Loader.storeInt(1, 0, entity);
		Loader.storeInt(2, 0, entity);
		entity.state = 0;
	}

	public static Entity getPlayer(Entity game) {
		return (Entity) game.slots[16];
	}

	public static void setupSlider(Entity entity) {
		Loader.setupWindow(entity);
		entity.level = 2;
		entity.size = 1;
	}

	public static void setupView(Entity entity) {
		setupSlider(entity);
		entity.slots[8] = new Entity(145);
	}

	public static int getInt(int index, Entity entity) {
		return Loader.ints(entity)[index];
	}

	public static void setupPage(Entity entity) {
		setupSlider(entity);
		entity.slots[9] = new Entity(145);
	}

	public static void setupEditor(Entity entity) {
		// Shorts: 0 to 3 the view, 4 set while paused, 5 while a redraw is due, 6 and 7 the
		// cursor's cell, 8 set when a second key only lets go of the held one. Ints: 0 the time a
		// held key has built up, 1 the held key. Slot 6 is the handler of its messages, slot 8 its clock and
		// slot 9 the keys that stand for other keys.
		short[] view = Loader.getBounds(Loader.screen);
		for (int index = 0; index < 4; index++)
			Loader.setShort(index, view[index], entity);
		setInt(1, 0, entity);
		entity.slots[6] = entity;
		entity.slots[8] = new Entity(102);
		short[] keys = new short[26];
		keys[20] = 5;
		keys[24] = 5;
		keys[22] = 6;
		keys[23] = 6;
		keys[25] = 6;
		entity.slots[9] = keys;
		Loader.root.slots[1] = entity;
	}

	public static void activate(Entity entity) {
		// An editor starts taking the keys and is drawn; anything else is brought up to date with
		// its parents.
		if (entity.type == 161 || entity.type == 221) {
			Loader.active = true;
			Loader.setRedraw(true, entity);
			return;
		}
		Loader.refresh(entity);
	}

	public static Entity fromString(String text) {
		// getBytes uses the platform's default encoding.
		byte[] bytes = text.getBytes();
		Entity entity = new Entity(29);
		setBytes(bytes, 0, bytes.length, entity);
		return entity;
	}

	public static Entity tileSet() {
		// A code-172 entity stores itself in root slot 2 when it is built.
		if (Loader.root.slots[2] == null)
			new Entity(172);
		return (Entity) Loader.root.slots[2];
	}

	public static void setLocked(boolean locked, Entity entity) {
		entity.state = (short) (locked ? 1 : 0);
	}

	public static void setupScroll(Entity entity) {
		Loader.setupDialog(entity);
		entity.offset = 0;
	}

	public static void copyBase(Entity source, Entity target) {
		// The shared base: source in slot 1, stored int 1 at 0 and stored int 0 at 3.
		target.slots[1] = source;
		setInt(1, 0, target);
		setInt(0, 3, target);
	}

	public static Entity getTarget(Entity entity) {
		// The item under a cell cursor.
		return (Entity) entity.slots[2];
	}

	public static Entity getArea(Entity entity) {
		// The city's area pair (code 14).
		return (Entity) entity.slots[2];
	}

	public static short getKind(Entity entity) {
		// The id that Loader.setSource stores.
		return entity.level;
	}

	public static int getX(Entity entity) {
		// Loader.setPosition keeps x in state and y in count.
		return entity.state;
	}

	public static int getY(Entity entity) {
		return entity.count;
	}

	public static int getCol(Entity entity) {
		// A cursor over an item reports the item's position; otherwise its own int 0.
		if (entity.type != 226 && hasTarget(entity))
			return getX(getTarget(entity));
		return getInt(0, entity);
	}

	private static boolean hasTarget(Entity entity) {
		return entity.slots[2] != null;
	}

	public static int getRow(Entity entity) {
		if (entity.type != 226 && hasTarget(entity))
			return getY(getTarget(entity));
		return getInt(1, entity);
	}

	public static void update(Entity entity) {
		// The entity joins the game's animation list (code 102 in game slot 8, Vector in its slot 1)
		// unless it is there already.
		Vector entries = (Vector) ((Entity) Loader.game().slots[8]).slots[1];
		if (entries.indexOf(entity) < 0)
			entries.addElement(entity);
	}

	public static void layout(Entity entity) {
		// Slot 2 holds the title, the button and the two body parts, laid out inside the parent
		// in slot 1. count asks for a title and state for a button.
		Entity parent = (Entity) entity.slots[1];
		Entity[] parts = (Entity[]) entity.slots[2];
		short width = parent.offset;
		int titleHeight = 0;
		if (entity.count != 0) {
			titleHeight = 28;
			setBounds((short) 12, (short) 0, (short) (width - 24), (short) 28, parts[0]);
		}
		short height = parent.count;
		int buttonWidth = 0;
		int buttonHeight = 0;
		short buttonX = 0;
		short buttonY = 0;
		if (entity.state != 0) {
			buttonWidth = 54;
			buttonHeight = 18;
			buttonX = (short) ((width - 54) / 2);
			buttonY = (short) (height - 18);
		}
		// Half of the title and button heights go to the body: height 200 with both gives top 14
		// and height 177.
		short top = (short) (titleHeight / 2);
		short bodyHeight = (short) (height - (titleHeight + buttonHeight) / 2);
		setBounds(buttonX, buttonY, (short) buttonWidth, (short) buttonHeight, parts[1]);
		setBounds((short) 0, top, width, bodyHeight, parts[2]);
		setBounds((short) 0, top, width, bodyHeight, parts[3]);
	}

	public static int getLevel(Entity entity) {
		return (byte) entity.count;
	}

	public static Entity getState(Entity entity) {
		// The city's selector (code 192).
		return (Entity) entity.slots[3];
	}

	public static boolean isActive(int mode) {
		return mode != 0;
	}

	public static int textLength(byte[] text) {
		// The text ends at its first zero byte, which must be there.
		int length = 0;
		while (text[length] != 0)
			length++;
		return length;
	}

	public static void assign(Entity source, Entity target) {
		target.slots[0] = source;
	}

	public static void setSize(int index, int value, Entity entity) {
		setInt(index, value, entity);
	}

	public static void mark(int col, int row, int size, boolean flag, Entity map) {
		// The two maps (codes 128 and 185) move only while idle (count 0); other views always do.
		switch (map.type) {
		case 128:
		case 185:
			if (map.count == 0)
				scrollTo(col, row, size, flag, map);
			break;
		default:
			scrollTo(col, row, size, flag, map);
			break;
		}
	}

	/**
	 * Targets the view (ints in 16.16) so the size-by-size cell area ending at col, row is centred.
	 * With snap the position (ints 3, 4) is set at once; otherwise a move to the target (ints 7,
	 * 8) starts with the speed in int 10 split over the axes (ints 1, 2).
	 */
	private static void scrollTo(int col, int row, int size, boolean snap, Entity map) {
		int left = screenX(col - (size - 1), row + 1, map);
		int top = screenY(col - (size - 1), row - size + 1, map);
		int right = screenX(col + 1, row - size + 1, map);
		int bottom = screenY(col + 1, row + 1, map);
		boolean isMap = map.type == 128 || map.type == 185;
		// Ints 11 and 12 place the target as 16.16 fractions of the view; other views centre it.
		int offsetX = isMap ? getInt(11, map) * 240 >> 16 : 120;
		int targetX = left + (right - left) / 2 - offsetX << 16;
		int offsetY = isMap ? getInt(12, map) * viewHeight() >> 16 : viewHeight() / 2;
		int targetY = top + (bottom - top) / 2 - offsetY - (map.type != 94 ? 25 : 89) << 16;
		boolean move = true;
		// Map 128 moves only when the area leaves the inner margin of its panel.
		if (map.type == 128) {
			short[] panel = Loader.getBounds((Entity) map.slots[1]);
			int scrollX = getInt(3, map) >> 16;
			int scrollY = getInt(4, map) >> 16;
			if (right - scrollX < 232 && left - scrollX > 8 && bottom - scrollY < panel[1] + panel[3] - 1 - 7 && top - scrollY > panel[1] + 7)
				move = false;
		}
		if (snap) {
			setInt(3, targetX, map);
			setInt(4, targetY, map);
			return;
		}
		if (move) {
			int dx = targetX - getInt(3, map);
			if (dx < 0)
				dx = -dx;
			int dy = targetY - getInt(4, map);
			if (dy < 0)
				dy = -dy;
			int distance = dx + dy;
			// Moves no longer than int 9 are ignored; the long math keeps the products in range.
			if (distance > getInt(9, map)) {
				setInt(1, (int) (((long) (int) ((long) getInt(10, map) * dx >> 16) << 16) / distance), map);
				setInt(2, (int) (((long) (int) ((long) getInt(10, map) * dy >> 16) << 16) / distance), map);
				setInt(7, targetX, map);
				setInt(8, targetY, map);
				map.count = 1;
			}
		}
	}

	/** Isometric cell to screen x; the code-94 overview uses a quarter scale. */
	private static int screenX(int col, int row, Entity map) {
		if (map.type != 94)
			return col * 16 - row * 7;
		return col * 4 - row * 2;
	}

	private static int screenY(int col, int row, Entity map) {
		if (map.type != 94)
			return col * 4 + row * 14;
		return col + row * 4;
	}

	private static int viewHeight() {
		return Loader.canvas.getHeight();
	}

	public static void parse(Entity entity) {
		// Reads the library's offset table once; a reader in slot 0 marks it as read.
		if (entity.slots[0] != null)
			return;
		entity.slots[0] = new Entity((Entity) entity.slots[1], 194);
		Entity in = new Entity(46);
		in.slots[2] = entity.slots[0];
		// The two header values are only skipped.
		readInt(in);
		readInt(in);
		short count = Loader.readShort(in);
		// One entry more than the count, left at 0.
		int[] offsets = new int[count + 1];
		entity.slots[2] = offsets;
		for (int index = 0; index < count; index++)
			offsets[index] = readInt(in);
	}

	public static void copyText(Entity source, Entity target) {
		byte[] text = (byte[]) source.slots[0];
		setBytes(text, 0, textLength(text), target);
	}

	public static void reset(int position, Entity entity) {
		// Opens chunk number position of a resource reader: the name in slot 2 followed by the
		// number. Every chunk but the last has the full chunk size, the last gets the rest.
		int chunk = Loader.getValue(3, entity);
		if (chunk > 0) {
			int chunks = Loader.getValue(1, entity) / chunk;
			setInt(4, position < chunks ? chunk : Loader.getValue(1, entity) - chunks * chunk, entity);
		}
		setInt(2, 0, entity);
		Entity path = Loader.concat(new Entity(position, 29), (Entity) entity.slots[2]);
		// A missing resource leaves slot 3 null.
		entity.slots[3] = entity.getClass().getResourceAsStream(toText(path));
	}

	/** The text of a type-29 entity as a String, one char for each byte. */
	private static String toText(Entity text) {
		byte[] bytes = (byte[]) text.slots[0];
		char[] chars = new char[textLength(bytes)];
		for (int index = 0; index < chars.length; index++)
			chars[index] = (char) (bytes[index] & 0xff);
		return new String(chars);
	}

	public static int readInt(Entity in) {
		if (in.type == 46)
			return readInt((Entity) in.slots[2]);
		// A record buffer (kind 22) reads through its 4 bytes in slot 2, a resource reader
		// through those in slot 1.
		byte[] buffer = (byte[]) in.slots[in.type == 22 ? 2 : 1];
		Loader.readBytes(in, 4, buffer, 0);
		// Big-endian: 00 00 01 02 gives 258.
		return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
	}

	public static void seek(int position, Entity entity) {
		int count = Loader.getValue(1, entity);
		int size = Loader.getValue(3, entity);
		// A position past the end goes to the end of the last chunk.
		int row = position >= count ? (count - 1) / size : position / size;
		int column = position >= count ? count - row * size : position % size;
		// Forward inside the open chunk it skips from where it is; otherwise it reopens the chunk.
		if (row == Loader.getValue(0, entity) && column >= Loader.getValue(2, entity)) {
			column -= Loader.getValue(2, entity);
		} else {
			setInt(0, row, entity);
			closeStream(entity);
			reset(Loader.getValue(0, entity), entity);
		}
		int skipped = 0;
		int step = -1;
		try {
			// skip may move fewer bytes than asked; it stops when a call moves nothing.
			while (skipped < column && step != 0) {
				step = (int) ((InputStream) entity.slots[3]).skip(column - skipped);
				skipped += step;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setInt(2, Loader.getValue(2, entity) + skipped, entity);
	}

	/** Closes the open chunk of a resource reader; slot 3 is cleared even if closing fails. */
	static void closeStream(Entity entity) {
		try {
			((InputStream) entity.slots[3]).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		entity.slots[3] = null;
	}

	public static void setTile(Tile tile, Entity entity) {
		// Only a new tile is stored in slot 3; it marks the sprite (state 1) and the game for
		// redrawing.
		if ((Tile) entity.slots[3] != tile) {
			entity.slots[3] = tile;
			entity.state = 1;
			Loader.setDirty(true, Loader.game());
		}
	}

	/**
	 * Applies a code-179 modifier to the stats of its holder (slot 1). level picks the stat and count
	 * the step from -3 to 3: stats 2 to 6 move channels 0 to 4 of the holder's slot-1 stats by 10, 20
	 * or 30 a step, and stat 7 moves channel 7 of the entity in slot 1 of the holder's slot 2 by 8,
	 * 16 or 35. Any other stat changes nothing.
	 */
	public static void enqueueSelf(Entity entity) {
		Entity holder = (Entity) entity.slots[1];
		byte stat = (byte) entity.level;
		byte step = (byte) entity.count;
		switch (stat) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			adjust((byte) (stat - 2), stepOf(step, 10, 20, 30), (Entity) holder.slots[1]);
			break;
		case 7:
			adjust((byte) 7, stepOf(step, 8, 16, 35), (Entity) ((Entity) holder.slots[2]).slots[1]);
			break;
		default:
			break;
		}
	}

	/** The amount for a step of -3 to 3; any other step gives 0. */
	private static int stepOf(byte step, int one, int two, int three) {
		switch (step) {
		case 1:
			return one;
		case 2:
			return two;
		case 3:
			return three;
		case -1:
			return -one;
		case -2:
			return -two;
		case -3:
			return -three;
		default:
			return 0;
		}
	}

	/**
	 * Code 155 keeps a running total per channel in slot 8 and its rounded fifteenth in slot 7. Any
	 * other target takes only channel 7: stored int 4 grows by the rate in int 7 as a percentage of
	 * delta, and int 3 holds the rounded fifteenth of int 4.
	 */
	private static void adjust(byte channel, int delta, Entity target) {
		if (target.type == 155) {
			int[] totals = (int[]) target.slots[8];
			totals[channel] += delta;
			((int[]) target.slots[7])[channel] = fifteenth(totals[channel]);
			return;
		}
		if (channel == 7) {
			setInt(4, getInt(4, target) + getInt(7, target) * delta / 100, target);
			setInt(3, fifteenth(getInt(4, target)), target);
		}
	}

	/**
	 * value / 15 rounded away from zero, so 31 gives 3 and -31 gives -3. The quotient is taken in
	 * 16.16 fixed point (16 * 60 * 1024 is 15 * 65536); value must stay within short range.
	 */
	private static int fifteenth(int value) {
		int quotient = (int) (((long) (value << 16) << 16) / (16 * 60 * 1024));
		if (value < 0)
			return quotient >> 16 << 16 >> 16;
		return -(-quotient >> 16 << 16) >> 16;
	}

	/**
	 * Applies every code-179 modifier under entity: its children are in slot 1, counted by stored
	 * int 1, and any child of another code is walked the same way.
	 */
	public static void enqueue(Entity entity) {
		for (int index = 0; index < getInt(1, entity); index++) {
			Entity child = ((Entity[]) entity.slots[1])[index];
			if (child.type != 179)
				enqueue(child);
			else
				enqueueSelf(child);
		}
	}

	public static void setupLabel(Entity source, byte mode, int value, boolean flag, Entity entity) {
		// A record-store buffer named by source. Ints: 0 buffer length, 1 read position, 2 end of
		// data, 3 stored size; state tells whether the buffer is usable.
		entity.slots[2] = new byte[4];
		entity.count = mode;
		setInt(3, -1, entity);
		entity.slots[3] = new Entity(source, 29);
		switch ((byte) entity.count) {
		case 0: {
			// The newest record of the store; a store that cannot be read leaves no buffer.
			byte[] data = readRecord((Entity) entity.slots[3]);
			entity.slots[1] = data;
			if (data == null) {
				entity.state = 0;
				return;
			}
			setInt(0, data.length, entity);
			setInt(3, data.length, entity);
			setInt(2, data.length, entity);
			// The first four bytes hold a CRC-32 of the rest; data no longer than that is invalid.
			boolean valid = false;
			if (data.length > RECORD_HEADER) {
				setInt(1, 0, entity);
				int stored = readInt(entity);
				valid = (int) checksum(data, RECORD_HEADER, data.length - RECORD_HEADER) == stored;
			}
			setInt(1, RECORD_HEADER, entity);
			entity.state = (short) (valid ? 1 : 0);
			return;
		}
		case 1:
		case 2:
			// A new buffer of value bytes after the header; every position starts past the header.
			setInt(0, value + RECORD_HEADER, entity);
			entity.slots[1] = new byte[getInt(0, entity)];
			setInt(3, RECORD_HEADER, entity);
			setInt(1, RECORD_HEADER, entity);
			setInt(2, RECORD_HEADER, entity);
			entity.state = 1;
			break;
		default:
			break;
		}
	}

	/** Bytes in front of a stored record's data: its checksum. */
	private static final int RECORD_HEADER = 4;

	/** The newest record of the store named by text, or null when it cannot be read. */
	private static byte[] readRecord(Entity text) {
		byte[] data = null;
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(toText(text), false);
			data = store.getRecord(store.getNextRecordID() - 1);
		} catch (Throwable error) {
		}
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Throwable error) {
		}
		return data;
	}

	/** CRC-32 (reflected polynomial 0xEDB88320) of length bytes from start. */
	private static long checksum(byte[] data, int start, int length) {
		long crc = 0xFFFFFFFFL;
		for (int index = start; index < start + length; index++) {
			crc ^= data[index] & 0xff;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1) != 0 ? 0xEDB88320L ^ (crc >>> 1) : crc >>> 1;
		}
		return crc ^ 0xFFFFFFFFL;
	}

	public static void setBounds(short x, short y, short width, short height, Entity entity) {
		entity.level = x;
		entity.size = y;
		entity.offset = width;
		entity.count = height;
		Loader.setDirty(true, Loader.game());
	}

	public static void setParent(Entity owner, Entity entity) {
		// A sprite keeps its owner in slot 5.
		entity.slots[5] = owner;
	}

	public static int readValue(int index, Entity entity) {
		return Loader.shorts(entity)[index];
	}

	public static void place(Entity parent, int x, int y, int width, int height, Entity entity) {
		assign(parent, entity);
		// The stored order is x, width, y, height.
		setInt(0, x, entity);
		setInt(2, y, entity);
		setInt(1, width, entity);
		setInt(3, height, entity);
		entity.slots[4] = new Entity(entity, 170);
		entity.slots[3] = new Entity(entity, 170);
	}

	public static void shutdown(Entity controller) {
		// The game lets go of what it holds: it takes no more keys, its clock stops with its
		// list emptied, and the loads still waiting are dropped with their libraries' streams
		// closed.
		Loader.active = false;
		Entity clock = (Entity) controller.slots[8];
		setInt(1, 0, clock);
		((Vector) clock.slots[1]).removeAllElements();
		Vector work = (Vector) Loader.root.slots[4];
		for (int index = 0; index < work.size(); index++) {
			Entity library = (Entity) ((Entity) work.elementAt(index)).slots[1];
			if (library.slots[0] != null)
				closeStream((Entity) library.slots[0]);
		}
		work.removeAllElements();
	}

	public static int mapKey(int keyCode, GameCanvas canvas) {
		// Codes the device gives for its own keys come first, then the digit keys (7 to 16 for
		// 0 to 9); any other code goes through the canvas's game actions. Key values: 1 up, 2
		// down, 3 left, 4 right, 17 star, 18 pound, 20 fire, 22 clear, 24 and 25 the soft keys.
		switch (keyCode) {
		case 1:
			return 1;
		case 6:
			return 2;
		case 2:
			return 3;
		case 5:
			return 4;
		case -8:
			return 22;
		case 42:
			return 17;
		case 35:
			return 18;
		case -5:
			return 20;
		case -6:
		case -9996:
			return 24;
		case -7:
		case -9997:
			return 25;
		case -10:
		case 0:
			return 0;
		default:
			if (keyCode >= 48 && keyCode <= 57)
				return keyCode - 41;
		}
		// getGameAction throws for a code the device does not know: that is no key.
		try {
			switch (((Canvas) canvas).getGameAction(keyCode)) {
			case Canvas.UP:
				return 1;
			case Canvas.DOWN:
				return 2;
			case Canvas.LEFT:
				return 3;
			case Canvas.RIGHT:
				return 4;
			case Canvas.FIRE:
				return 20;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static void handleKey(int key, boolean released, Entity controller) {
		// Key 0 is no key. A press makes the key the held one and starts its repeat time at
		// Integer.MAX_VALUE, which the run loop turns into the delay before the first repeat; a
		// release of the held key clears it. A second key lets go of the held one and, unless
		// short 8 is set, takes its place.
		if (key == 0)
			return;
		int value = lookup(key, controller);
		int held = Loader.getInt(1, controller);
		Entity handler = (Entity) controller.slots[6];
		if (released) {
			if (held == key) {
				setInt(1, 0, controller);
				sendMessage(handler, -122, value, handler);
			} else if (readValue(8, controller) != 0) {
				handleKey(held, true, controller);
			}
		} else if (held != 0) {
			handleKey(held, true, controller);
			if (readValue(8, controller) == 0)
				handleKey(key, false, controller);
		} else {
			setInt(1, key, controller);
			setInt(0, Integer.MAX_VALUE, controller);
			sendMessage(handler, -121, value, handler);
			// The -121 handler may hand the keys on; -120 goes only to the same handler.
			if (controller.slots[6] == handler)
				sendMessage(handler, -120, value, handler);
		}
	}

	public static int getFlag(int bit, Entity entity) {
		return Loader.shorts(entity)[bit];
	}

	public static void setPaused(boolean paused, Entity game) {
		// Short 4 of the game holds it still; a paused game is drawn again.
		Loader.setShort(4, (short) (paused ? 1 : 0), game);
		Loader.setRedraw(true, game);
	}

	public static Entity getConfig() {
		// The settings block: one flag an option, option 0 the sound.
		if (config == null)
			config = new Entity(63);
		return config;
	}

	private static Entity config;

	public static int[] getOrigin(int[] layout) {
		// The view's size stands at the head of the layout, so a new size is written there.
		return layout;
	}

	public static void sendMessage(Entity target, int message, int value, Entity handler) {
		// The handler takes the message first; one that does not use it hands it on to the
		// current scene.
		Entity scene = Loader.currentScene();
		for (Entity node = handler; node != null; node = node == scene ? null : scene) {
			if (takeMessage(message, value, node))
				return;
		}
	}

	/**
	 * An editor moves its cursor one cell for a pressed (-120) or repeated (-119) direction key
	 * (values 1 to 4), inside its view; it takes every key message.
	 */
	private static boolean takeMessage(int message, int value, Entity node) {
		if (node.type != 161 && node.type != 221 || message < -122 || message > -119)
			return false;
		if (message == -120 || message == -119) {
			int cell = ((int[]) Loader.screen.slots[1])[2];
			int col = readValue(6, node) + (value == 3 ? -1 : value == 4 ? 1 : 0);
			int row = readValue(7, node) + (value == 1 ? -1 : value == 2 ? 1 : 0);
			if (col >= 0 && col < readValue(2, node) / cell && row >= 0 && row < readValue(3, node) / cell) {
				Loader.setShort(6, (short) col, node);
				Loader.setShort(7, (short) row, node);
				Loader.setRedraw(true, node);
			}
		}
		return true;
	}

	public static int lookup(int key, Entity scene) {
		// Slot 9 of the scene maps a key to the one it stands for; 0 there keeps the key.
		short[] keys = (short[]) scene.slots[9];
		return keys[key] != 0 ? keys[key] : key;
	}

	public static void process(Entity entry) {
		// A record reader waiting in the work list loads in steps: state 1 seeks to its entry
		// (offset) in the library of slot 1, 3 reads the header and 4 the values, ending in 6.
		Entity library = (Entity) entry.slots[1];
		parse(library);
		Entity stream = (Entity) library.slots[0];
		if ((byte) entry.state == 1) {
			seek(((int[]) library.slots[2])[entry.offset], stream);
			entry.state = 3;
		}
		entry.slots[2] = stream;
		int count = 0;
		if ((byte) entry.state == 3) {
			// A count of values to pass over comes before the header.
			for (int skipped = readInt(entry); skipped > 0; skipped--)
				Loader.loadObject((byte) 0, true, true, entry);
			count = readInt(entry);
			setInt(3, count, entry);
			entry.slots[4] = new Object[count];
			setInt(4, readInt(entry), entry);
			entry.slots[5] = new Object[Loader.getValue(4, entry)];
			setInt(2, 0, entry);
			setInt(0, 0, entry);
			entry.state = 4;
		}
		if ((byte) entry.state == 4) {
			while (Loader.getValue(0, entry) < count) {
				((Object[]) entry.slots[4])[Loader.getValue(0, entry)] = Loader.loadObject((byte) 0, true, true, entry);
				setInt(0, Loader.getValue(0, entry) + 1, entry);
			}
			setInt(1, 0, entry);
			entry.slots[5] = null;
			entry.state = 6;
		}
		entry.slots[2] = null;
	}

	public static boolean isDone(Entity entry) {
		return (byte) entry.state == 6;
	}

	public static void setViewport(short x, short y, short width, short height, Entity screen) {
		int[] layout = (int[]) screen.slots[1];
		layout[3] = x;
		layout[4] = y;
		layout[0] = width;
		layout[1] = height;
	}

	public static void render(Entity screen, Entity scene) {
		// The scene's view is cleared, its map cells are ruled and its cursor is framed; a paused
		// scene is drawn darker.
		Graphics g = (Graphics) screen.slots[3];
		int[] layout = (int[]) screen.slots[1];
		int cell = layout[2];
		int x = readValue(0, scene);
		int y = readValue(1, scene);
		int width = readValue(2, scene);
		int height = readValue(3, scene);
		boolean paused = getFlag(4, scene) != 0;
		g.setClip(layout[3], layout[4], layout[0], layout[1]);
		g.setColor(paused ? 0x203820 : 0x3C7A3C);
		g.fillRect(x, y, width, height);
		g.setColor(paused ? 0x2A4A2A : 0x4F9A4F);
		for (int left = x; left <= x + width; left += cell)
			g.drawLine(left, y, left, y + height - 1);
		for (int top = y; top <= y + height; top += cell)
			g.drawLine(x, top, x + width - 1, top);
		g.setColor(0xFFFF00);
		g.drawRect(x + readValue(6, scene) * cell, y + readValue(7, scene) * cell, cell, cell);
	}

	public static boolean readBoolean(Entity in) {
		return Loader.readByte(in) != 0;
	}

	public static int writeString(String text, byte[] target, int offset) {
		// Two bytes a char, high byte first.
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			target[offset++] = (byte) (c >>> 8);
			target[offset++] = (byte) c;
		}
		return offset;
	}

	public static void buildImage(byte[] data, byte[] palette, ImageReader reader) {
		if (palette != null) {
			// The palette chunk goes at 33: its length without the four check bytes, its type
			// (PLTE), then the palette with its check bytes.
			int length = palette.length - 4;
			data[33] = 0;
			data[34] = 0;
			data[35] = (byte) (length >>> 8);
			data[36] = (byte) (length & 0xff);
			writeString("\u504c\u5445", data, 37);
			System.arraycopy(palette, 0, data, 41, palette.length);
		}
		reader.image = Image.createImage(data, 0, data.length);
	}

}
