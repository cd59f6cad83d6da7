/*
 * Static helpers for generic PlaybackTask nodes, whose meaning depends on identityMode and an
 * Object[] slots array, with most real work delegated to CityLogic. Many methods branch on
 * identityMode: a node of one kind is handled directly, and any other kind is forwarded or
 * recursed through a fixed slot until a node of that kind is found. Sibling lists are kept as a
 * singly linked list: a node's slots[1] is its next node, and the parent holds the head in
 * slots[4] and the tail in slots[3]. Shared static state includes a two-thread reentrant lock
 * (lockDepths, lockOwners, lockIndex) and a random seed stored in int slot 0 of root.
 */
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Player;

public final class CityUtil {

	public static simcitysocieties game;

	/**
	 * Holds the random seed read by randomRange, and the node that getSharedCity creates lazily in
	 * slots[3].
	 */
	public static PlaybackTask root;

	public static boolean enabled = true;

	public static CityStats cityData;

	public static Object lock;
	/**
	 * Per-thread nesting depth for acquireLock: index 1 belongs to game.gameThread and index 0 to
	 * every other thread.
	 */
	public static int[] lockDepths;
	public static int[] lockOwners;
	/**
	 * Index of the thread that yields when both threads want the lock.
	 */
	public static int lockIndex;

	public static boolean active;
	public static PlaybackTask primaryTask;
	public static PlaybackTask secondaryTask;
	public static simcitysocieties midlet;
	public static short[] shortBuffer;
	public static boolean ready;

	/**
	 * Nulls the entry with setElementAt instead of removing it, so later entries keep their
	 * indexes; index is set to 1 only when the task was found.
	 */
	public static void detach(PlaybackTask task) {
		PlaybackTask t = (PlaybackTask) CityLogic.getRootNode().slots[0x08];
		Vector pathList = (Vector) t.slots[1];
		int idx = pathList.indexOf(task);
		if (idx >= 0) {
			pathList.setElementAt(null, idx);
			t.index = 1;
		}
	}

	public static void refreshView(PlaybackTask task) {
		clearChildren((PlaybackTask) task.slots[2]);
		CityLogic.refreshView((PlaybackTask) task.slots[2], (byte) task.state,
				(task.index != 0 ? true : false), task.level, CityLogic.getIntAtOne(2, task),
				CityLogic.getIntAtOne(3, task), task);
	}

	public static void setParams(byte b, int state, int level, int index, int count, int offsetX,
			int cursorX, int color, PlaybackTask task) {
		setIntSlot(1, state, task);

		task.count = b;

		setIntSlot(10, level, task);
		setIntSlot(7, index, task);
		setIntSlot(8, count, task);
		setIntSlot(5, cursorX, task);
		setIntSlot(9, offsetX, task);
		setIntSlot(6, color, task);

		return;
	}

	/**
	 * getChildAt clears the child's int slot 1 and seeks it to 0 before returning it, so this
	 * check has those side effects.
	 */
	public static boolean hasActiveCity() {
		PlaybackTask task = getChildAt(0x02, (PlaybackTask) ((PlaybackTask) CityLogic.getRootNode().slots[0x0a])
				.slots[0x01]);
		if (task.count != 0) {
			return true;
		}

		return false;
	}

	public static int readByteAt(int idx, PlaybackTask task) {
		PlaybackTask level = (PlaybackTask) nextOrCreate(idx, (PlaybackTask) task.slots[4]);
		PlaybackTask mask = CityLogic.getChildAt(CityLogic.getIntAtFive(0x02, level), level);

		return (byte) CityLogic.getIntAtZero(0x08, mask);
	}

	private static void applyPending(PlaybackTask task) {
		resetAuxChildB(task);

		if (CityLogic.getIntAtZero(5, (PlaybackTask) task.slots[7]) != 0) {
			((PlaybackTask) task.slots[8]).slots[2] = (PlaybackTask) task.slots[7];
		}
	}

	/**
	 * Reads a signed value from slots[3]. A value from -3 to -1 gives 7 and a value from 1 to 3
	 * gives -7; 0 and anything outside -3..3 gives 0.
	 */
	public static int getSlopeDelta(PlaybackTask task) {
		byte b = (byte) getChildIntValue(task.state, 4,
				(PlaybackTask) task.slots[3]);
		int delta = 0;

		switch (b) {
		case -3:
		case -2:
		case -1:
			delta = 7;
			break;

		case 1:
		case 2:
		case 3:
			delta = -7;
			break;
		}

		return delta;
	}

	private static void flushLayout(PlaybackTask task) {
		PlaybackTask root = (PlaybackTask) task.slots[1];
		PlaybackTask cur = (PlaybackTask) root.slots[13];
		CityLogic.dispatchInstruction((PlaybackTask) cur.slots[17], (PlaybackTask) task.slots[2]);

		setIntSlot(1, 3, task);
	}

	/**
	 * Removes task from parent's list. If task had no next node it was the tail, so the tail moves
	 * back to the previous node. If there is no previous node, the head becomes task's next node.
	 * Example: removing the only node sets both tail and head to null.
	 */
	private static void unlinkFromParent(PlaybackTask task, PlaybackTask parent) {
		PlaybackTask root = (PlaybackTask) task.slots[1];
		PlaybackTask slot = CityLogic.findPrevious(task, parent);
		if (root == null) {
			parent.slots[3] = slot;
		}
		if (slot != null) {
			// 이전 node.next = 다음 node
			slot.slots[1] = root;
		} else {
			parent.slots[4] = root;
		}

		// this.next = null
		task.slots[1] = null;

		// Flag 6 on the root node is set after each structural change, as insertAfter and
		// setBounds also do.
		CityLogic.setFlagAt6(true, CityLogic.getRootNode());
	}

	public static boolean isPassable(int x, int y, PlaybackTask task) {
		if (CityLogic.isInBounds(x, y) && !isBlocked(x, y, task)
				&& !CityLogic.isTargetAt(x, y, task)) {

			// The passability grid is 96 cells wide, so (5, 2) reads entry 5 + 2 * 96 = 197. The
			// bounds check must come first so this index stays inside the array.
			boolean todo = ((boolean[]) task.slots[1])[x + (y * 96)];
			if (!todo) {
				return false;
			}

			return true;
		}

		return false;
	}

	public static void layoutRow(int index, PlaybackTask task) {
		// (index + 1) * 30 / 15 equals 2 * (index + 1), so index 0 puts the slot-12 node at 2 and
		// the slot-8 node at 0.
		short s = (short) ((index + 1) * 30 / 15);
		PlaybackTask slot = (PlaybackTask) task.slots[8];

		setPosition((short) ((index + 1) * 30 / 15 - 2), CityLogic.getShortF((PlaybackTask) task.slots[8]), slot);
		setPosition(s, (short) 5, (PlaybackTask) task.slots[12]);
	}

	/**
	 * Deltas are scaled down as the balance in int slot 1 rises: 75% at 20000 or more, 50% at
	 * 40000 or more, 25% at 60000 or more. Example: balance 45000 and delta 1000 give 500, so the
	 * balance becomes 45500. Integer division truncates, so delta 3 at the 25% tier adds 0.
	 */
	public static void addFundsCapped(int delta, PlaybackTask task) {
		int newDelta = getIntSlot0(1, task);

		if (newDelta >= 60000) {
			delta = (delta * 25 / 100);

		} else if (newDelta >= 40000) {
			delta = (delta * 50 / 100);

		} else if (newDelta >= 20000) {
			delta = (delta * 75 / 100);
		}

		setIntSlot(1, getIntSlot0(1, task) + delta, task);
		newDelta = getIntSlot0(1, task);

		// Only an upper cap of 99999 is applied; negative deltas are scaled by the same tiers but
		// have no floor.
		newDelta = (newDelta > 99999) ? 99999 : newDelta;

		setIntSlot(1, newDelta, task);
	}

	/**
	 * When growth is needed, the new short array is at least the step in int slot 0 larger.
	 * Example: reported cost 10, step 8, requested 12 gives a size of 18. Only the first
	 * int-slot-1 entries are copied.
	 */
	public static void ensureCapacity(int size, PlaybackTask task) {

		if (CityLogic.estimateCost(task) >= size)
			return;

		// grow by at least the step stored in int slot 0
		if ((size - CityLogic.estimateCost(task)) < getIntSlot0(0, task)) {
			size = (CityLogic.estimateCost(task) + getIntSlot0(0, task));

		}

		short[] array = new short[size];
		int n = 0;

		while (n < getIntSlot0(1, task)) {
			array[n] = (short) ((short[]) task.slots[1])[n++];

		}

		task.slots[1] = array;

		return;
	}

	// loop the song
	public static void setLooping(boolean loop, PlaybackTask task) {
		// The lock must be released in finally, or the other thread would spin forever in
		// acquireLock.
		acquireLock();
		try {
			// The flag is kept in index even when no player exists yet.
			task.index = (short) (loop ? 1 : 0);

			PlaybackTask info = (PlaybackTask) task.slots[0];
			if (info != null) {
				Player player = (Player) info.slots[0x02];
				// A loop count of -1 makes an MMAPI Player repeat indefinitely; 1 plays the media
				// once.
				player.setLoopCount(loop ? -1 : 1);
			}
		} finally {
			releaseThreadCount();
		}
	}

	/**
	 * Returns 53 for kind 102; other kinds return 52 or 54 depending on what updateFlag returns.
	 */
	public static int getPromptId(PlaybackTask task) {
		if (task.identityMode != 102) {
			PlaybackTask info = getChildThree(
					CityLogic.getSlot16(CityLogic.getRootNode()));
			PlaybackTask slot = (PlaybackTask) info.slots[0x03];
			boolean flag = updateFlag(true, slot);
			return (flag ? 52 : 54);
		}

		return 53;
	}

	public static void shiftMeter(int delta, Task task) {
		short value = task.offset;
		value += delta;

		// Keeps the meter within [-100, 100]. Example: offset 90 plus 25 is stored as 100.
		int newValue = (value < -100 ? -100 : value);
		newValue = (newValue > 100 ? 100 : newValue);

		task.offset = (short) newValue;

		if (task.frame == null) {
			clampCursorTo3(task);
		}

		if (task.owner == null) {
			clampCursorTo2(task);
		}
	}

	public static short computeBalance(PlaybackTask task) {
		if (CityLogic.getIntAtZero(5, task) != 0) {
			return (short) (CityLogic.getBottomEdge(CityLogic.findFreeSlot(task))
					- getShortC(CityLogic.pickFirstVisible(task)));

		}

		return (short) (CityLogic.getRightEdge(CityLogic.findFreeSlot(task))
				- getShortB(CityLogic.pickFirstVisible(task)));
	}

	/**
	 * Returns true only when every one of the first int-slot-6 entries is pure and slots[10] is
	 * non-null and pure. A null slots[10] gives false even when all entries pass.
	 */
	public static boolean allSlotsReady(PlaybackTask task) {
		boolean result = true;
		int i = 0;
		for (; i < getIntSlot6(0, task); i++) {
			if (!CityLogic.isPure(((PlaybackTask[]) task.slots[8])[i])) {
				result = false;
				break;
			}
		}

		if (result && (PlaybackTask) task.slots[10] != null) {
			return CityLogic.isPure((PlaybackTask) task.slots[10]);
		}

		return false;
	}

	private static void loadHandler(boolean next, PlaybackTask task) {
		PlaybackTask roots = (PlaybackTask) ((PlaybackTask) task.slots[1]).slots[1];
		Callback call = (Callback) nextOrCreate(next ? 1 : 0, roots);
		task.slots[0] = call;
	}

	/**
	 * Scans main's Task array from the start until count matches have been handled. An owner match
	 * releases the frame, and a frame match reduces the cursor. count must not exceed the number
	 * of matching entries, because the scan has no other stop.
	 */
	public static void removeNodes(PlaybackTask task, int count, PlaybackTask main) {
		int index = 0;
		Task test = null;

		while (count > 0) {
			test = ((Task[]) main.slots[1])[index];

			boolean gotIt = false;
			if (test.owner == task) {
				CityLogic.releaseFrame(test);
				gotIt = true;

			} else if (test.frame == task) {
				reduceCursor(test);
				gotIt = true;
			}

			if (gotIt) {
				count--;
			}

			index++;
		}

		return;
	}

	/**
	 * Kind 207 keeps these ints in slots[4]; every other kind keeps them in slots[2].
	 */
	private static void clearSlot(byte slot, PlaybackTask task) {
		int id = task.identityMode;
		if (id != 207) {
			((int[]) task.slots[2])[slot] = 0;
			return;
		}

		((int[]) task.slots[4])[slot] = 0;
	}

	/**
	 * Presets 0 to 6 map to fixed offsets from -92 to 93. Any other preset leaves the offset as it
	 * is, but the cursor clamps below still run.
	 */
	public static void setMoodPreset(byte preset, Task task) {
		switch (preset) {
		case 0:
			task.offset = -92;
			break;
		case 1:
			task.offset = -70;
			break;
		case 2:
			task.offset = -38;
			break;
		case 3:
			task.offset = 0;
			break;
		case 4:
			task.offset = 38;
			break;
		case 5:
			task.offset = 71;
			break;
		case 6:
			task.offset = 93;
			break;
		default:
			break;
		}

		if (task.frame == null) {
			clampCursorTo3(task);
		}

		if (task.owner == null) {
			clampCursorTo2(task);
		}
	}

	/**
	 * Returns "fail" when the platform reports no locale. "zh-CN" maps to "sc" and "zh-HK" maps to
	 * "tc" only when the list holds at least two entries equal to "sc" or "tc". Otherwise the
	 * first two characters are used, so "en-US" gives "en".
	 */
	public static final String pickLocale(String[] ss, simcitysocieties context) {
		String locale = System.getProperty("microedition.locale");
		if (locale == null) {
			return "fail";
		}

		int count = 0;

		for (int i = 0; i < ss.length; i++) {
			System.out.println(ss[i]);
			if (ss[i].equals("sc") || ss[i].equals("tc")) {
				count++;
			}
		}

		String result;
		if (count <= 1 || !locale.equals("zh-CN")) {
			if (count <= 1 || !locale.equals("zh-HK")) {
				result = locale.substring(0, 2);
			} else {
				result = "tc";
			}

		} else {
			result = "sc";

		}

		return result;
	}

	// Reentrant lock shared by two threads; spins until the other side is done
	public static void acquireLock() {
		Thread thread = Thread.currentThread();

		// Every thread other than game.gameThread shares index 0.
		int index = (thread == game.gameThread ? 1 : 0);
		if (lockDepths[index] <= 0) {
			int next = (thread == game.gameThread ? 0 : 1);
			synchronized (CityUtil.class) {
				lockDepths[index] = 1;
				lockIndex = next;
			}

			while (mustWait(next, index)) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {

				}
			}

		} else {
			lockDepths[index]++;

		}

		return;
	}

	/**
	 * Synchronized on the same class monitor as the write block in acquireLock, so the reads here
	 * see those writes.
	 */
	private static synchronized boolean mustWait(int next, int index) {
		return lockDepths[next] > 0 && lockIndex != index;
	}

	/**
	 * Appends node at the tail: the old tail links to node, or node becomes the head when the list
	 * is empty.
	 */
	private static void insertAfter(PlaybackTask node, PlaybackTask parent) {
		PlaybackTask myNext = (PlaybackTask) parent.slots[3];
		node.slots[1] = null;

		// last node?
		if (myNext != null) {
			myNext.slots[1] = node;
		} else {
			parent.slots[4] = node;
		}

		parent.slots[3] = node;
		CityLogic.setFlagAt6(true, CityLogic.getRootNode());
	}

	public static void growBuffer(int addedSize, PlaybackTask task) {
		if (addedSize + 1 > CityLogic.estimateCost(task)) {
			byte[] list = (byte[]) task.slots[0]; // previous
			// Rounds the new capacity up to the next multiple of 16 above addedSize + 1. Example:
			// addedSize 20 gives 21, and ((21 >> 4) + 1) << 4 = 32.
			task.slots[0] = new byte[((addedSize + 1 >> 4) + 1) << 4];

			byte[] newList = (byte[]) task.slots[0]; // new data
			int i = 0;

			// Copies bytes up to and including the zero terminator, so the old array must contain
			// a zero byte.
			while (true) {
				byte chunk = list[i]; // duplicate
				newList[i] = chunk;

				if (chunk == 0) {
					break;
				}

				i++;
			}
		}
	}

	public static int scoreFor(byte kind, boolean sign, boolean sel, Frame frame) {
		Table table = frame.table;

		return computeCost(table, kind, sign, sel, true, frame.child);
	}

	/**
	 * Walks three groups whose sizes are in slots[4]. Kind 203 entries are nested groups and are
	 * walked recursively; other entries are filled.
	 */
	public static void updateAll(PlaybackTask task) {
		for (int i = 0; i < 3; i++) {
			int count = 0;
			while (count < ((short[]) task.slots[4])[i]) {
				PlaybackTask slot = ((PlaybackTask[][]) task.slots[3])[i][count];

				if (slot.identityMode != 203) {
					CityLogic.fillRemaining(slot);

				} else {
					updateAll(slot);

				}

				count++;

			}

		}

		return;
	}

	/**
	 * Kind 5 only resets int slot 1; other kinds clear the child flag on the first int-slot-0
	 * children.
	 */
	public static void clearChildren(PlaybackTask task) {
		if (task.identityMode != 5) {
			int i = 0;
			while (i < getIntSlot0(0, task)) {
				CityLogic.setChildFlag(false, ((PlaybackTask[]) task.slots[2])[i]);
				i++;

			}

			return;
		}

		setIntSlot(1, 0, task);
	}

	/**
	 * Kinds 60 and 78 only reset index. Kind 109 also sets the flag on slots[0] and removes the
	 * task from the shared path list.
	 */
	public static void resetState(PlaybackTask task) {
		int type = task.identityMode;

		switch (type) {
		case 60:
		case 78:
			task.index = 0;
			break;
		case 109:
			task.index = 0;
			PlaybackTask slot = (PlaybackTask) task.slots[0];
			CityLogic.setFlag(true, slot);
			detach(task);
			break;
		}
	}

	/**
	 * input must hold at least count ints.
	 */
	private static void initIntArray(byte kind, int[] input, int count, int state, PlaybackTask info) {
		info.count = kind;
		info.slots[1] = new int[count];

		setIntSlot(0, count, info);
		setIntSlot(1, state, info);

		for (int i = 0; i < count; i++) {
			((int[]) info.slots[1])[i] = input[i];
		}
	}

	public static byte getKind(PlaybackTask state) {
		return (byte) state.index;
	}

	private static int computeOffset(int index, int a, PlaybackTask task) {
		// Fixed-point 16.16 scaling. Example: scale 0x8000 (0.5), index 2 and a 1 give (20 *
		// 0x8000) >> 16 = 10.
		return (((int[]) task.slots[3])[0] * (index * 8 + a * 4)) >> 16;
	}

	public static void setBounds(short a, short b, short c, short d, PlaybackTask task) {
		CityLogic.setFlagAt6(true, CityLogic.getRootNode());
		task.state = a;
		task.level = b;

		setShortSlot(0, c, task);
		task.count = d;

		checkRefresh(task);

		CityLogic.setFlagAt6(true, CityLogic.getRootNode());
	}

	// 카운트를 사용한 슬롯 0번 증/감
	private static boolean stepValue(boolean dir, PlaybackTask task) {
		if (dir && getIntSlot0(0, task) > 0) {
			setIntSlot(0, getIntSlot0(0, task) - 1, task);
			return true;

		} else if (!dir && getIntSlot0(0, task) < 0) {
			setIntSlot(0, getIntSlot0(0, task) + 1, task);
			return true;
		}

		return false;
	}

	/**
	 * Kind 16 forwards to slots[0]. Other kinds store the flag on the shared root, and setting it
	 * runs all blocks.
	 */
	public static void setFlag(boolean flag, PlaybackTask task) {
		int kind = task.identityMode;
		if (kind != 16) {
			CityLogic.getSharedRoot().index = (short) (flag ? 1 : 0);
			if (flag) {
				CityLogic.runAllBlocks(CityLogic.getSharedRoot());
			}
			return;
		}

		PlaybackTask root = (PlaybackTask) task.slots[0];
		setFlag(flag, root);
	}

	// Reads count samples, either whole shorts or bytes packed two per short
	public static void decodeSamples(int a, int[] b, int c, short[] d) {
		short headerSize = d[0];
		short width = d[2];
		short count = d[1];

		// Layout of d: d[0] is the header size, d[1] the sample count and d[2] the width; sample
		// data starts at short 7 + headerSize. soff starts as a byte offset.
		int base = 7 + headerSize;
		int soff = CityLogic.clampIndex(a, d) * width * count;

		if (width > 1) {
			soff = (soff >> 1) + base;
		}

		for (int i = 0; i < count; i++) {
			short sample;
			if (width == 2) {
				sample = d[soff];

			} else {
				// With one-byte samples packed two per short, an even soff takes the high byte
				// (shift 8) and an odd soff takes the low byte; the byte cast sign-extends.
				// Example: index 1, width 1, count 4 gives soff 4, so the samples come from d[base
				// + 2] high and low, then d[base + 3] high and low.
				sample = (byte) (d[base + (soff >> 1)] >> ((~soff & 1) << 3));
			}

			soff++;
			b[c + i] = sample;
		}
	}

	/**
	 * A zero size leaves the existing slots array, which must then be large enough for the given
	 * indexes. A zero array length leaves its slot untouched.
	 */
	public static void allocate(short state, int size, int a, int index, int b, int c, int d,
			int e, PlaybackTask task) {
		task.identityMode = state;

		if (size != 0) {
			task.slots = new Object[size];
		}

		if (a != 0) {
			task.slots[index] = new short[a];
		}

		if (b != 0) {
			task.slots[c] = new int[b];
		}

		if (d != 0) {
			task.slots[e] = new long[d];
		}
	}

	// recursively clears the chain
	public static void clearChain(PlaybackTask task) {
		((short[]) task.slots[5])[0] = 0;

		if ((PlaybackTask) task.slots[6] != null) {
			clearChain((PlaybackTask) task.slots[6]);
			task.slots[6] = null;
		}
	}

	/**
	 * Kind 0x23 gives 1 and kinds 0x43 and 0xca give -1; other kinds read a shifted byte from
	 * slots[3].
	 */
	public static int getLevel(PlaybackTask task) {
		int kind = task.identityMode;
		switch (kind) {
		case 0x23:
			return 1;
		case 0x43:
		case 0xca:
			return -1;
		default:
			return getByteShifted(task.state, (PlaybackTask) task.slots[3]);
		}
	}

	public static int getValueAt(int i, PlaybackTask info) {
		PlaybackTask i0 = (PlaybackTask) nextOrCreate(0, (PlaybackTask) info.slots[4]);
		int[] ii = (int[]) i0.slots[1];

		return ii[i];
	}

	/**
	 * Recurses through slots[3] until it reaches a kind 0x54 node, whose count is zeroed. Each
	 * level calls update after its deeper levels have finished.
	 */
	private static void removeChain(PlaybackTask task) {
		if (task.identityMode != 0x54) {
			PlaybackTask slot = (PlaybackTask) task.slots[3];
			registerOnce((PlaybackTask) task.slots[2]);
			removeChain(slot);
			CityLogic.update(0, 0, slot);
			return;
		}

		task.count = 0;
	}

	public static void checkRefresh(PlaybackTask task) {
		int type = task.identityMode;
		if (type != 114) {
			return;
		}

		// Refreshes only when int slot 1 is non-zero and int slot 5 differs from short slot 0.
		if (CityLogic.getIntAtZero(1, task) != 0
				&& CityLogic.getIntAtZero(5, task) != CityLogic.getShortZero(task)) {
			CityLogic.refreshNode(task);
		}
	}

	// manages linking
	public static void linkNode(PlaybackTask a, PlaybackTask b, PlaybackTask task) {
		CityLogic.runEvent(CityLogic.getRootNode());

		task.slots[1] = a;
		task.slots[3] = b;
		task.slots[0] = null;

		registerOnce((PlaybackTask) task.slots[4]);
	}

	public static void setText(byte[] bytes, int size, int len, PlaybackTask task) {
		task.slots[0] = null; // free
		// Allocates len + 1 bytes so that a terminator fits. The final byte is then forced to zero
		// whatever was copied.
		task.slots[0] = new byte[len + 1];

		copyBytesUntilZero((byte[]) task.slots[0], bytes, 0, size, len);
		((byte[]) task.slots[0])[CityLogic.estimateCost(task) - 1] = 0;
	}

	public static PlaybackTask getChildAt(int id, PlaybackTask task) {
		PlaybackTask target = ((PlaybackTask[]) task.slots[2])[id];

		if (getIntSlot0(1, target) != 0) {
			setIntSlot(1, 0, target);
		}

		seekTo(0, target);

		return ((PlaybackTask[]) task.slots[2])[id];
	}

	public static void copyFrom(PlaybackTask a, PlaybackTask b) {
		CityLogic.linkNode(a, (PlaybackTask) b.slots[1]);
		CityLogic.linkChild(a, (PlaybackTask) b.slots[2]);
	}

	// 데이터가 있는지 체크
	public static boolean hasData(PlaybackTask task) {
		// Kind 133 is backed by an InputStream in slots[3]; other kinds are backed by a byte array
		// in slots[1].
		if (task.identityMode != 133) {
			return ((byte[]) task.slots[1] != null);
		}

		return ((InputStream) task.slots[3] != null);
	}

	/**
	 * True only when a city is active and slots[5] has no child. hasActiveChild tests the opposite
	 * child condition.
	 */
	private static boolean canAct(PlaybackTask task) {
		if (hasActiveCity()) {
			PlaybackTask slot = (PlaybackTask) task.slots[5];
			PlaybackTask child = (PlaybackTask) slot.slots[1];
			if (child == null) {
				return true;
			}
		}

		return false;
	}

	public static void cleanup(PlaybackTask a) {
		if (a.level != 0) {
			PlaybackTask i0 = getSlot24(CityLogic.getRootNode());
			PlaybackTask info = (PlaybackTask) i0.slots[5];
			CityLogic.attach(null, info);

			PlaybackTask proxy = (PlaybackTask) i0.slots[3];
			CityLogic.attach(null, proxy);
		}

		CityLogic.releaseHandle(a);
	}

	public static void applyCommand(short pos, PlaybackTask info) {
		PlaybackTask slot = (PlaybackTask) info.slots[7];
		slot = walkParents(0, slot);

		CityLogic.setPosition(getLinkedShort(info), pos, slot);
		clampScroll(info);
	}

	/**
	 * Kind 0x7c stores the flag in index. Other kinds forward it to the root's slot-20 child and
	 * set their own count to 1.
	 */
	public static void setEnabledFlag(boolean enabled, PlaybackTask task) {
		int kind = task.identityMode;
		if (kind != 0x7c) {

			PlaybackTask child = CityLogic.getRootNode();
			child = getChildTwenty(child);

			setEnabledFlag(enabled, child);

			task.count = 1;

			return;
		}

		task.index = (short) (enabled ? 1 : 0);
	}

	private static int writeBytes(PlaybackTask task, int cycle, byte[] out, int outoff) {
		task = (PlaybackTask) task.slots[2];
		readFully(out, outoff, cycle, task);

		// Returns the offset just past the bytes that were read, ready for the next call.
		return outoff + cycle;
	}

	// copies the first four shorts from one array to another
	private static short[] copyQuad(short[] src, short[] dest) {
		dest[0] = src[0];
		dest[1] = src[1];
		dest[2] = src[2];
		dest[3] = src[3];

		return dest;
	}

	public static void setTriple(byte c, int a, int b, int d, int e, PlaybackTask info) {
		setIntSlot(1, a, info);

		info.count = c;

		setIntSlot(8, b, info);
		setIntSlot(6, d, info);
		setIntSlot(7, e, info);

		return;
	}

	/**
	 * Walks slots[1] until it reaches a kind 0xaa node, then sets the flag on that node's second
	 * child.
	 */
	public static void propagateFlag(boolean flag, PlaybackTask task) {
		int datatype = task.identityMode;
		if (datatype != 0xaa) {
			task = (PlaybackTask) task.slots[1];
			propagateFlag(flag, task);
			return;
		}
		task = ((PlaybackTask[]) task.slots[2])[1];
		CityLogic.setFlag(flag, task);
	}

	public static int computeCost(Table table, byte kind, boolean sign, boolean selected,
			boolean authorized, Frame frame) {
		int result = 0;

		short[] tbl = table.values;
		int lutIndex = lookupTable(kind, frame);

		// Kind -1, kind 10 and a lookup result of 255 all give cost 0. Each table row has 8
		// shorts, so lookup 3 starts at entry 24.
		if (kind != -1 && kind != 10 && lutIndex != 255) {
			int index = lutIndex << 3;
			int cost = 0;

			// Column 2 is used only when the item is both selected and authorized; otherwise
			// column 6 is used. When sign is false, column 4 is added. scoreFor always passes
			// authorized as true.
			if (selected && authorized) {
				cost = tbl[index + 2];

			} else {
				cost = tbl[index + 6];
			}

			if (!sign) {
				cost += tbl[index + 4];
			}

			result = cost;
		}

		return result;
	}

	// random value in [min, max] from a linear congruential generator
	public static short randomRange(short min, short max) {
		if (max == min) {
			return min;
		}

		// Linear congruential step. Bits 16 to 30 give 0 to 32767, reduced modulo the inclusive
		// range. Example: min 1 and max 6 give 1 + r % 6. Equal bounds return early without
		// advancing the seed.
		int seed = getIntSlot0(0, root);
		seed = seed * 214013 + 2531011;
		setIntSlot(0, seed, root);
		return (short) (min + ((seed >> 16) & 0x7fff) % (max - min + 1));
	}

	public static PlaybackTask getSharedCity() {
		// Created on first use, so later calls return the same node.
		PlaybackTask task = (PlaybackTask) root.slots[3];

		if (task == null) {
			root.slots[3] = (task = new PlaybackTask(0x1c));
		}

		return (PlaybackTask) root.slots[3];
	}

	/**
	 * Follows slots[5] until it reaches a kind 0x3f node; true when the low byte of that node's
	 * count is 1.
	 */
	public static boolean isFlagged(PlaybackTask task) {
		int id = task.identityMode;
		if (id != 0x3f) {
			return isFlagged((PlaybackTask) task.slots[5]);
		}

		if (1 == (byte) task.count) {
			return true;
		}

		return false;
	}

	public static PlaybackTask cloneData(PlaybackTask task, PlaybackTask info) {
		byte[] packet = (byte[]) task.slots[0];

		PlaybackTask result = new PlaybackTask((byte[]) info.slots[0]);
		CityLogic.copyAndMark(packet, result);

		return result;
	}

	public static int clampedValue(byte index, PlaybackTask task) {
		// The two components are summed before clamping to [-100, 100], so one component can
		// offset the other.
		int result = ((int[]) task.slots[5])[index] + ((int[]) task.slots[4])[index];
		if (100 < result) {
			result = 100;
		}

		if (-100 > result) {
			result = -100;
		}

		return result;
	}

	private static int countMatches(byte value, PlaybackTask task) {
		int result = 0;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < ((short[]) task.slots[4])[i]; j++) {
				if (classifyByte(((PlaybackTask[][]) task.slots[3])[i][j]) == value) {
					result++;
				}
			}
		}

		return result;
	}

	/**
	 * Allocates room for 16 children and starts int slot 1 at 75.
	 */
	public static void initFrame(PlaybackTask task) {
		task.slots[2] = new PlaybackTask[0x10];

		setIntSlot(1, 75, task);

		task.state = 0;
		task.count = 0;

		setIntSlot(3, 0, task);
		setIntSlot(4, 0, task);
	}

	private static void notifyChange(PlaybackTask task) {
		if (task.identityMode != 161) {
			return;
		}

		CityLogic.setClipRect(task.state, task.level, CityLogic.getIntAtZero(0, task),
				task.count, task);
	}

	public static int computeIndex(PlaybackTask task) {
		// Shift binds more loosely than subtraction, so this is (count - (level - 1)) * 8 + index
		// - (level - 1). Example: count 2, index 3 and level 1 give 19.
		return (task.count - (getLevel(task) - 1) << 3)
				+ (task.index - (getLevel(task) - 1));
	}

	// gets the block kind
	public static byte classifyResult(PlaybackTask task) {
		PlaybackTask slot = (PlaybackTask) task.slots[3];
		short key = CityLogic.getShortB(task);

		// Values 0 to 2 pass through unchanged; every other value, 3 included, gives 4.
		switch (getChildIntValue(key, 0xc, slot)) {
		case 0:
			return (byte) 0;
		case 1:
			return (byte) 1;
		case 2:
			return (byte) 2;

		default:
			return (byte) 4;
		}
	}

	public static boolean hasActiveChild(PlaybackTask task) {
		PlaybackTask slot = (PlaybackTask) task.slots[5];
		PlaybackTask root = (PlaybackTask) slot.slots[1];
		return (root != null && hasActiveCity());
	}

	public static void applyToNode(PlaybackTask task, PlaybackTask data) {
		copyState(task, data);
		dispatchEvent(data);
		finishLeaf((PlaybackTask) data.slots[12]);

		task = (PlaybackTask) data.slots[18];
		if (task != null) {
			CityLogic.setFlag(true, task);
		}

		return;
	}

	/**
	 * Kind 0x50 redirects through slots[2] to the child it reaches there; other kinds return
	 * slots[1] directly.
	 */
	public static PlaybackTask getParent(PlaybackTask task) {
		int type = task.identityMode;
		if (type != 0x50) {
			return (PlaybackTask) task.slots[1];
		}

		PlaybackTask slot = getChildThree((PlaybackTask) task.slots[2]);
		return getParent(slot);
	}

	public static PlaybackTask getNextSibling(PlaybackTask task) {
		int type = task.identityMode;
		switch (type) {
		case 0x53:
			return (PlaybackTask) task.slots[2];
		default:
			return (PlaybackTask) task.slots[5];
		}
	}

	public static PlaybackTask getRightChild(PlaybackTask task) {
		int type = task.identityMode;
		if (type != 0xc8) {
			return (PlaybackTask) task.slots[5];
		}

		return (PlaybackTask) task.slots[9];
	}

	public static PlaybackTask getLastChild(PlaybackTask task) {
		int type = task.identityMode;
		if (type != 0x21) {
			return (PlaybackTask) task.slots[2];
		}

		return getLastChild((PlaybackTask) task.slots[6]);
	}

	/**
	 * Follows slots[2] until it reaches a kind 0x50 node, then returns that node's slots[1].
	 */
	public static PlaybackTask getTopAncestor(PlaybackTask a) {
		int t = a.identityMode;
		if (t != 0x50) {
			return getTopAncestor((PlaybackTask) a.slots[2]);

		} else {
			return (PlaybackTask) a.slots[1];
		}
	}

	public static void releaseSlot(PlaybackTask task) {
		if ((PlaybackTask) task.slots[9] != null) {
			// Detaches the node from this task before releasing it. Nulling the slot makes a
			// second call do nothing.
			CityLogic.removeChild((PlaybackTask) task.slots[9], task);
			releaseNode((PlaybackTask) task.slots[9]);
			task.slots[9] = null;
		}
	}

	/**
	 * Kind 0x2c entries are leaves and are processed; every other entry is walked recursively over
	 * its first int-slot-1 children.
	 */
	public static void updateTree(PlaybackTask task) {
		int count = 0;

		while (count < getIntSlot0(1, task)) {
			PlaybackTask slot = ((PlaybackTask[]) task.slots[1])[count];
			if (slot.identityMode != 0x2c) {
				updateTree(slot);

			} else {
				processLeaf(slot);
			}
			count++;
		}

		return;
	}

	/**
	 * True when slots[0] is empty and the task either has a child of the checked kind or has
	 * slots[3] set.
	 */
	public static boolean isIdle(PlaybackTask task) {
		return ((PlaybackTask) task.slots[0] == null
				&& (CityLogic.hasChildOfKind(task) || (PlaybackTask) task.slots[3] != null));
	}
}
