/*
 * Static helpers that read and write PlaybackTask nodes, where each node keeps a generic slots
 * array plus the short fields index, count, state and base. Each method casts the slot it needs to
 * an int, short or byte array, a PlaybackTask, a Frame, a Graphics, an InputStream or a Player, so
 * callers must fill slots with those types first or a ClassCastException follows. Several methods
 * walk singly linked chains that start in slot 4 and continue through slot 1, or advance through
 * CityUtil.getNextNode. Most real work is passed on to CityUtil. The two Player and Frame paths
 * run between CityUtil.acquireLock and CityUtil.releaseThreadCount.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * Holds only static methods and no fields, so all state lives in the PlaybackTask, Frame and Task
 * objects passed in.
 */
public final class CityLogic {

	// Follows the chain of nested nodes while they are of type 124, then finishes the first other one.
	public static void resolveChain(final PlaybackTask node) {
		// Recursion depth equals the length of the run of type-124 nodes; if a Frame body is null,
		// the type check throws NullPointerException.
		final PlaybackTask next = ((Frame) node.slots[0]).body;
		if (next.type != 124) {
			finishNode(next);
			return;
		}
		resolveChain(next);
	}

	/**
	 * Scans the size-by-size square whose top-left is (x, y) and stops at the first cell
	 * CityUtil.checkArea accepts; e.g. size 2 at (5, 7) tests (5, 7), (5, 8), (6, 7), (6, 8) in
	 * that order. A size of zero or less checks nothing and returns false.
	 */
	private static boolean hitAnyCell(final int x, final int y, final int size, final PlaybackTask city) {
		for (int xx = 0; xx < size; ++xx) {
			for (int yy = 0; yy < size; ++yy) {
				if (CityUtil.checkArea(x + xx, y + yy, size, city)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Slot 2 is always replaced by building; slots 0 and 1 get fresh type-203 and type-140 nodes
	 * only when ghost is set, and otherwise keep what they held.
	 */
	public static void setupLinks(final PlaybackTask building, final boolean ghost, final PlaybackTask city) {
		city.slots[2] = building;
		if (ghost) {
			final PlaybackTask ghostBuilding = new PlaybackTask(203);
			city.slots[0] = ghostBuilding;
			final PlaybackTask citizen = new PlaybackTask(140);
			city.slots[1] = citizen;
		}
	}

	/**
	 * A rentType of 0 matches any payType. A rentType of 1 or -1 needs payType on the same side of
	 * zero or at zero. Beyond that, payType must reach at least as far from zero in the same
	 * direction; e.g. 3 matches 3 or 5 but not 2, and -2 matches -2 or -4 but not -1.
	 */
	private static boolean isMatched(final PlaybackTask building) {
		final byte rentType = rateBuilding(CityUtil.getSecondChild(building));
		final byte payType = rankBuilding(getLinkCount(building));
		return (rentType == 0) || (rentType == 1 && payType >= 0) || (rentType == -1 && payType <= 0) || (rentType < -1 && payType <= rentType) || (rentType > 1 && payType >= rentType);
	}

	/**
	 * Writes 1 to int slot 0 and stores node in slot 5 before the initEntry call on the same city.
	 */
	public static void swapEntries(final PlaybackTask node, final PlaybackTask city) {
		CityUtil.setIntSlot(0, 1, city);
		city.slots[5] = node;
		initEntry(city);
	}

	/**
	 * Compares by reference while stepping forward with CityUtil.getNextNode until the chain ends
	 * in null; a null src returns false at once.
	 */
	private static boolean containsNode(PlaybackTask src, final PlaybackTask dst) {
		while (src != null) {
			if (src == dst) {
				return true;
			}

			src = CityUtil.getNextNode(src);
		}
		return false;
	}

	/**
	 * The list starts in dst slot 4 and continues through each link's slot 1 until null; only
	 * links that isSelected accepts are passed to CityUtil.drawByType.
	 */
	public static void linkAll(final PlaybackTask src, final PlaybackTask dst) {
		PlaybackTask link = (PlaybackTask) dst.slots[4];
		while (link != null) {
			if (isSelected(link)) {
				CityUtil.drawByType(src, link);
			}

			link = (PlaybackTask) link.slots[1];
		}

	}

	/**
	 * Applies updateBoth with the same coordinates, first to the slot 5 node and then to the slot
	 * 6 node.
	 */
	private static void update(final int levelX, final int levelY, final PlaybackTask city) {
		updateBoth(levelX, levelY, getSlot5(city));
		updateBoth(levelX, levelY, (PlaybackTask) city.slots[6]);
	}

	public static boolean isTargetAt(final int px, final int py, final PlaybackTask city) {
		// The bounds check runs first, so getByteAt never indexes outside the grid; the two
		// comparisons together accept only a byte equal to 30.
		return isInBounds(px, py) && 30 <= getByteAt(px, py, city) && getByteAt(px, py, city) <= 30;
	}

	/**
	 * Adds 1 to int slot 7 up to levelX times but stops at 500; e.g. 498 with levelX 5 ends at
	 * 500. A levelX of zero or less changes nothing.
	 */
	private static void bumpCounter(final int levelX, final PlaybackTask city) {
		for (int i = 0; i < levelX; i++) {
			if (500 > CityUtil.getIntSlot0(7, city)) {
				CityUtil.setIntSlot(7, CityUtil.getIntSlot0(7, city) + 1, city);
			}
		}
	}

	public static void addNode(final byte src, final int linkCount, final int pay, final boolean ghost, final PlaybackTask dst) {
		clearGrid(new PlaybackTask(src, linkCount, pay), ghost, dst);
	}

	public static void fillRemaining(final PlaybackTask root) {
		// e.g. int slot 1 holding 10 with estimateCost 7 gives 3, which is passed to
		// CityUtil.removeNodes; the byte slot must not be 1, and a result of zero or less skips
		// removal.
		final int unlinked = CityUtil.getIntSlot2(1, root) - estimateCost(root);
		if (CityUtil.getByteSlot(root) != 1 && unlinked > 0) {
			CityUtil.removeNodes(root, unlinked, CityUtil.getTopAncestor(getCurrentNode()));
		}
	}

	public static int computePercent(final PlaybackTask node) {
		// Truncated integer percent: the child's int slot 3 is multiplied by 100 before dividing
		// by node's size, so 7 of 20 gives 35; a size of zero throws ArithmeticException.
		return (getIndexThree(CityUtil.getChildThree(getSlot16(getRootNode()))) * 100) / CityUtil.getSizeOrBase(node);
	}

	/**
	 * When the low byte of count is nonzero, the far corner at (x - size + 1, y - size + 1) must
	 * also be in bounds; e.g. size 3 at (25, 15) also checks (23, 13).
	 */
	private static boolean isCellValid(final int x, final int y, final PlaybackTask building) {
		return (isInBounds(x, y)) &&
				(isZeroF(building) || isInBounds(x - countSize(building) + 1, y - countSize(building) + 1));
	}

	public static boolean isOutOfRange(final byte b) {
		// Inclusive range 0 to 27, so any negative byte counts as out of range.
		return !(b >= 0 && b <= 27);
	}

	public static void setEncodedPair(final int pos, final PlaybackTask node) {
		// Splits pos into its high and low 16 bits and writes the high half first, each half as
		// two bytes; 0x00012345 becomes 0x00, 0x01, 0x23, 0x45.
		final short left = (short) ((pos & ~0xffff) >> 16);
		final short right = (short) (pos & 0xffff);

		writeShort(left, node);
		writeShort(right, node);
	}

	public static PlaybackTask getChildAt(final int pos, final PlaybackTask node) {
		// Slot 6 must hold a PlaybackTask array; an index outside it throws
		// ArrayIndexOutOfBoundsException.
		final PlaybackTask[] children = (PlaybackTask[]) node.slots[6];
		return children[pos];
	}

	public static short getLimitRight(final PlaybackTask node) {
		// Entry 5 of the slot 0 short array chooses the source: nonzero returns the count field of
		// the slot 9 node, zero returns entry 0 of that node's own short array.
		if (getShortAtZero(5, node) != 0) {
			return getShortF((PlaybackTask) node.slots[9]);
		}
		return getShortZero((PlaybackTask) node.slots[9]);
	}

	public static void runAllBlocks(final PlaybackTask building) {
		// The lock brackets the advance of the body of the first Frame in slot 1.
		CityUtil.acquireLock();
		for (int i = 0; i < 1; i++) {
			advanceHead(((Frame[]) building.slots[1])[i].body);
		}
		CityUtil.releaseThreadCount();
	}

	/**
	 * Fields are set in this order: index takes count and count takes level, both narrowed to
	 * short, then state takes linkCount.
	 */
	public static void setNodeFields(final short linkCount, final int count, final int level, final PlaybackTask node) {
		setSize(count, level, node);
		node.state = linkCount;
	}

	private static boolean isDByteOne(final PlaybackTask root) {
		return (byte) root.index == 1;
	}

	public static void refreshList(final int mode, final PlaybackTask city) {
		// Mode is stored in int slot 5 and read back, so selectIndex on the slot 7 node receives
		// the value just stored.
		CityUtil.setIntSlot(5, mode, city);
		final PlaybackTask limits = (PlaybackTask) city.slots[7];
		CityUtil.selectIndex(CityUtil.getIntSlot0(5, city), false, limits);
	}

	public static int getValueFor(final byte kind, final PlaybackTask node) {
		// Kinds 0 and 1 go to getBaseKindValue, and every other kind goes to getKindValue.
		if (kind != 0 && kind != 1) {
			return getKindValue(kind, node);
		}
		return getBaseKindValue(kind, node);
	}

	public static void applyPrevious(final byte dist, final PlaybackTask root, final PlaybackTask city) {
		PlaybackTask backup;

		// Dist 1 and 2 both select index 1, dist 0 selects index 0, and dist 3 selects index 2; a
		// negative dist throws.
		if (1 < dist) {
			backup = ((PlaybackTask[]) city.slots[13])[dist - 1];
		} else {
			backup = ((PlaybackTask[]) city.slots[13])[dist];
		}

		CityUtil.linkNode(root, backup);
	}

	// Index 0 of config holds the size, index 5 whether the index wraps around.
	public static int clampIndex(final int index, final short[] config) {
		// With size 4, index -1 gives 3 when wrapping and 0 otherwise, and index 4 gives 0 when
		// wrapping and 3 otherwise.
		final short size = config[0];
		if (index < 0) {
			return config[5] != 0 ? size - 1 : 0;
		} else if (index >= size) {
			return config[5] != 0 ? 0 : size - 1;
		}
		return index;
	}

	private static int getSpanB(final PlaybackTask city) {
		// Type 48 reads int slot 0, and any other type reads int slot 3.
		return ((city.type == 48) ? CityUtil.getIntSlot0(0, city) : CityUtil.getIntSlot0(3, city));
	}

	public static int getSpanA(final PlaybackTask city) {
		// Type 140 reads int slot 7 through getIntSlot0, and others read entry 1 through
		// getIntSlot2.
		return ((city.type == 140) ? CityUtil.getIntSlot0(7, city) : CityUtil.getIntSlot2(1, city));
	}

	public static boolean isEmptyAndIdle(final PlaybackTask city) {
		// True only when the second child of the slot 5 node is inactive and the low byte of state
		// is zero.
		return (!CityUtil.isActive(CityUtil.getSecondChildCopy(getSlot5(city)))) && (getByteB(city) == 0);
	}

	public static int getFreeSpan(final PlaybackTask city) {
		int inset = 0;
		// inset stays 0 unless the slot 5 node's second child is active; then the revenue of
		// city's own second child is taken off, so int slot 1 holding 100 with revenue 30 gives
		// 70.
		if (CityUtil.isActive(CityUtil.getSecondChildCopy(getSlot5(city)))) {
			inset = CityUtil.computeRevenue(CityUtil.getSecondChild(city));
		}
		return CityUtil.getIntSlot0(1, city) - inset;
	}

	public static int getEntryValue(final Frame event) {
		return event.stats.values[0];
	}

	public static short[] makeShortPair(final short type, final short score) {
		final short[] result = new short[2];
		result[0] = type;
		result[1] = score;
		return result;
	}

	public static void createTimer(final PlaybackTask building) {
		// CityUtil.initNewNode runs before the new type-182 node is stored in slot 12.
		CityUtil.initNewNode(building);
		final PlaybackTask timer = new PlaybackTask(182);
		building.slots[12] = timer;
	}

	/**
	 * Writes entries 4 and 5 of the int array in slot 2, which allocateIntBuffer creates with 12
	 * entries.
	 */
	private static void setRange(final short amount, final short min, final PlaybackTask city) {
		((int[]) city.slots[2])[4] = amount;
		((int[]) city.slots[2])[5] = min;
	}

	public static void clearPlayerRef(final PlaybackTask city) {
		// Advances the body of the slot 0 Frame before passing a null player to
		// CityUtil.setPlayer.
		advanceHead(((Frame) city.slots[0]).body);
		CityUtil.setPlayer(null, city);
	}

	private static int getFlagBit(final short pos, final PlaybackTask city) {
		return CityUtil.getChildIntValue(pos, 5, city);
	}

	public static void releaseFrame(final Task task) {
		final PlaybackTask city = task.player;
		// Lowers entry 1 by one, reading it through CityUtil.getIntSlot2 and writing it into the
		// slot 2 int array, before task.player is cleared; task.player must be non-null here.
		setIntAt(1, CityUtil.getIntSlot2(1, city) - 1, city);
		task.player = null;
		CityUtil.bubbleUp(task);
	}

	public static void stepSearch(final PlaybackTask city, final int cmd, final int star, PlaybackTask search) {
		// The do-while always tries the starting node, so search must be non-null. Each node tries
		// handleEvent before handleAction, and the loop returns at the first true.
		do {
			if (CityUtil.handleEvent(city, cmd, star, search)) {
				return;
			}
			if (CityUtil.handleAction(city, cmd, star, search)) {
				return;
			}
			search = CityUtil.getNextNode(search);
		} while (search != null);
	}

	public static PlaybackTask getSlot16(final PlaybackTask task) {
		return (PlaybackTask) task.slots[16];
	}

	private static int getLimitTag(final PlaybackTask city) {
		// Type 102 maps to 53, and any other type maps to 58.
		return ((city.type == 102) ? 53 : 58);
	}

	private static boolean hasIndex(final PlaybackTask src) {
		return ((src.type == 96) || (src.index != 0));
	}

	public static boolean hasActiveLink(final PlaybackTask frame) {
		// count is tested first, so int slot 1 is only read when count is nonzero.
		return frame.count != 0 && 3 == CityUtil.getIntSlot0(1, frame);
	}

	public static int getCountWithBonus(final PlaybackTask building) {
		// Type 149 gets only the high half from CityUtil.getHighHalfOfThree; every other type adds
		// int slot 13 to it.
		return (building.type != 149) ? (CityUtil.getHighHalfOfThree(building) + CityUtil.getIntSlot0(13, building)) : CityUtil.getHighHalfOfThree(building);
	}

	private static boolean isFlagged(final PlaybackTask branch) {
		return branch.type != 67 && branch.type != 35 && branch.type != 202 ? isBlocking(branch) : isBlocking(branch);
	}

	public static void closeStream(final PlaybackTask assetData) {
		try {
			((InputStream) assetData.slots[3]).close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Slot 3 is set to null whether or not close succeeded.
		assetData.slots[3] = null;
	}

	public static void allocateIntBuffer(final PlaybackTask city) {
		// Replaces slot 2 with a zero-filled 12-entry int array, which setRange and setIntAt index
		// into.
		city.slots[2] = new int[12];
	}

	public static PlaybackTask getSlot5(final PlaybackTask city) {
		return (PlaybackTask) city.slots[5];
	}

	public static PlaybackTask getSlot0(final PlaybackTask city) {
		return (PlaybackTask) city.slots[0];
	}

	public static void setPosition(final int x, final int y, final PlaybackTask node) {
		CityUtil.setIntSlot(0, x, node);
		CityUtil.setIntSlot(1, y, node);
		// assignLink runs only after both coordinates are stored, and only when the low byte of
		// count is zero.
		if (isZeroF(node)) {
			assignLink(node);
		}
	}

	public static short getBottomEdge(final PlaybackTask node) {
		// Inclusive last row: base 10 with count 3 gives 12.
		return (short) ((node.base + node.count) - 1);
	}

	public static boolean testBit(final int index, final PlaybackTask city) {
		// Shifts int slot 0 right by index and tests the lowest bit; a value of 6 gives true for
		// indexes 1 and 2 and false for 0.
		return (CityUtil.getIntSlot0(0, city) >> index & 1) == 1;
	}

	/**
	 * Returns the node just before child in the chain from root slot 4, or null when child is the
	 * head. When child is absent, it returns the last node.
	 */
	public static PlaybackTask findPrevious(final PlaybackTask child, final PlaybackTask root) {
		PlaybackTask skyscraper = null;
		PlaybackTask src = (PlaybackTask) root.slots[4];
		while (src != null) {
			if (child == src) {
				break;
			}

			skyscraper = src;
			src = (PlaybackTask)src.slots[1];
		}
		return skyscraper;
	}

	public static int getPlayerState(final PlaybackTask node) {
		CityUtil.acquireLock();
		int state = 0;
		// An empty slot 2 leaves state at 0 and still releases the lock.
		if ((Player) node.slots[2] != null) {
			state = ((Player) node.slots[2]).getState();
		}
		CityUtil.releaseThreadCount();
		return state;
	}

	public static int startScan(final PlaybackTask state, final int yOrder, final int searchState, final Frame params) {
		// Calls measureText with true as the fourth argument.
		return measureText(state, yOrder, searchState, true, params);
	}

	public static void setSize(final int count, final int level, final PlaybackTask node) {
		node.index = (short)count;
		node.count = (short)level;
	}

	public static void resetState2(final PlaybackTask node) {
		// Sets index to 1, short slot 2 to -1, clears slot 6 and sets short slot 5 to 1;
		// resetAndClear performs only the first two steps.
		setDToOne(node);
		CityUtil.setShortSlot(2, (short) -1, node);
		node.slots[6] = null;
		CityUtil.setShortSlot(5, (short) 1, node);
	}

	public static short getRightEdge(final PlaybackTask node) {
		// Inclusive right edge: entry 0 of 4 plus a state of 5 gives 8.
		return (short) ((getShortAtZero(0, node) + getShortB(node)) - 1);
	}

	private static void resetAndInit(final PlaybackTask cards, final PlaybackTask level) {
		CityUtil.paintBuilding(cards, level);
		setFlag(true, (PlaybackTask)level.slots[22]);
	}

	public static int computeOffsetB(final int x, final int y) {
		// e.g. x 3 and y 2 give 24 - 8 = 16.
		return (x * 8) - (y * 4);
	}

	public static int getSizeOrDefault(final PlaybackTask building) {
		// Without an active child the result is 8; otherwise it is int slot 0 of the slot 1 node
		// under slot 5.
		if (CityUtil.hasActiveChild(building)) {
			return getIndexOne((PlaybackTask) building.slots[5]);
		}
		return 8;
	}

	public static void setClipRect(final int x, final int y, final int width, final int height, final PlaybackTask city) {
		// Slot 2 must hold the Graphics whose clip is replaced.
		final Graphics g = (Graphics) city.slots[2];
		g.setClip(x, y, width, height);
	}

	public static PlaybackTask getLinkTwo(final PlaybackTask city) {
		return (PlaybackTask) city.slots[2];
	}

	public static int computeOffsetA(final int x, final int z) {
		// e.g. x 3 and z 2 give 6 + 16 = 22.
		return (x * 2) + (z * 8);
	}

	private static void updateByte(final byte value, final PlaybackTask city) {
		// Writes value into the slot 0 node of getCurrentNode, then runs step 2 on city's slot 1
		// node.
		setByteField(value, getSlot0(getCurrentNode()));
		runStep((byte) 2, (PlaybackTask)city.slots[1]);
	}

	public static void setIntAt(final int slot, final int value, final PlaybackTask node) {
		((int[]) node.slots[2])[slot] = value;
	}

	public static void resetIndexOne(final PlaybackTask root) {
		// resetIndexZero below does the same for entry 0.
		CityUtil.initNewNode(root);
		CityUtil.setShortSlot9(1, (short) 0, root);
	}

	public static boolean isZeroF(final PlaybackTask node) {
		// Only the low 8 bits of count are tested, so a count of 256 also counts as zero.
		return (byte) node.count == 0;
	}

	public static void shiftCounter(final byte where, final int amount, final PlaybackTask city) {
		// Reads entry where of the slot 5 int array and writes the sum back through
		// CityUtil.setIntArrayAt; a negative where throws.
		final int val = ((int[]) city.slots[5])[where] + amount;
		CityUtil.setIntArrayAt(where, val, city);
	}

	public static void resetIndexZero(final PlaybackTask root) {
		CityUtil.initNewNode(root);
		CityUtil.setShortSlot9(0, (short) 0, root);
	}

	public static short getShortZero(final PlaybackTask node) {
		return getShortAtZero(0, node);
	}

	public static byte getFrameByte(final Task task) {
		return CityUtil.getByteShifted(1, task.context);
	}

	public static void resetAndClear(final PlaybackTask state) {
		setDToOne(state);
		CityUtil.setShortSlot(2, (short) -1, state);
	}

	public static boolean hasNonZeroD(final PlaybackTask frame) {
		return frame.index != 0;
	}

	public static int getConstantFour() {
		return 4;
	}

	public static void setFrameFlag(final boolean on, final Task task) {
		setBitAt(24, on, task.context);
	}

	public static boolean isNegativeAt(final short index, final PlaybackTask city) {
		// Only the low byte of the child value decides; 0x80 reads as -128 and gives true.
		return ((byte) CityUtil.getChildIntValue(index, 4, city) < 0);
	}

	public static short getShortAt(final int index, final PlaybackTask city) {
		return ((short[]) city.slots[9])[index];
	}

	public static void releaseAllItems(final PlaybackTask card) {
		// CityUtil.getItemCount is called again before each pass, and each item comes from the
		// slot 8 array.
		for (int i = 0; i < CityUtil.getItemCount(0, card); i++) {
			CityUtil.translateNode(((PlaybackTask[]) card.slots[8])[i]);
		}
	}

	public static int getRowCount(final PlaybackTask city) {
		// Valid entities read the slot 2 node through getIntD, and others read int slot 0;
		// getColumnCount mirrors this with getIntF and int slot 1.
		return (CityUtil.isValidEntity(city)) ? CityUtil.getIntD(getLinkTwo(city)) : CityUtil.getIntSlot0(0, city);
	}

	public static PlaybackTask getSlot14(final PlaybackTask task) {
		return (PlaybackTask) task.slots[14];
	}

	public static boolean isInBounds(final int x, final int y) {
		// Half-open ranges: x from 23 to 72 and y from 13 to 57 pass.
		return 23 <= x && x < 73 && 13 <= y && y < 58;
	}

	// Writes the decimal digits backwards so they end before index 15; returns the start index.
	public static int writeDecimal(final byte[] targetText, int val) {
		boolean negative = false;
		if (val < 0) {
			negative = true;
			val = -val;
		}

		int pos = 15;
		// The array needs at least 16 entries; index 15 gets a zero byte.
		targetText[15] = 0;
		// The do-while always writes at least one digit, so 0 gives '0' at index 14; -42 fills
		// indexes 12 to 14 with '-', '4', '2' and returns 12.
		do {
			final int digit = val % 10;
			targetText[--pos] = (byte) (48 + digit);
			val /= 10;
		} while (val != 0);

		if (negative) {
			targetText[--pos] = 45;
		}

		return pos;
	}

	public static byte pickByLevel(final int val, final int min1, final int min2, final int min3, final byte val1, final byte val2, final byte val3, final byte val4) {
		// Returns the value paired with the first threshold, tested in order, that val does not
		// exceed; thresholds 10, 20, 30 with val 15 give val2, and val 31 gives val4.
		if (val <= min1) {
			return val1;
		}
		if (val <= min2) {
			return val2;
		}
		if (val <= min3) {
			return val3;
		}
		return val4;
	}

	public static boolean isActiveLinked(final PlaybackTask city) {
		return hasActiveLink(city) && hasLink(city);
	}

	/**
	 * Copies only the first three entries and returns dst itself.
	 */
	private static short[] copyShortTriple(final short[] src, final short[] dst) {
		dst[0] = src[0];
		dst[1] = src[1];
		dst[2] = src[2];
		return dst;
	}

	public static int getIndexThree(final PlaybackTask city) {
		return CityUtil.getIntSlot0(3, city);
	}

	public static int getColumnCount(final PlaybackTask city) {
		return (CityUtil.isValidEntity(city)) ? CityUtil.getIntF(getLinkTwo(city)) : CityUtil.getIntSlot0(1, city);
	}

	public static short getValueShort(final PlaybackTask node) {
		return readShortValue(node);
	}

	public static short getTableEntry(final int index, final Table table) {
		// Rows hold 8 shorts each, and this reads column 5; index 2 reads entries[21].
		return table.entries[index * 8 + 5];
	}

	public static short getShortB(final PlaybackTask node) {
		return node.state;
	}

	public static int mapCodeToValue(final int code) {
		// Codes -119 to -115 map to fixed values, and any other code gives 1.
		switch (code) {
			case -119: return 8;
			case -118: return 5;
			case -117: return 3;
			case -116: return 4;
			case -115: return 7;
		}
		return 1;
	}

	public static PlaybackTask makeNodeFromByte(final byte value) {
		// The node is built from a two-byte array: value followed by a zero byte.
		final byte[] bytes = new byte[2];
		bytes[0] = value;
		bytes[1] = 0;
		return new PlaybackTask(bytes);
	}

	public static PlaybackTask makePercentNode(final int value, final int total) {
		// Truncated integer math: 1 of 4 gives 25, and total 0 throws ArithmeticException; a node
		// made from byte 37 is then appended.
		final PlaybackTask node = new PlaybackTask(value * 100 / total, 0);
		CityUtil.appendNode(makeNodeFromByte((byte) 37), node);
		return node;
	}

	private static PlaybackTask getNodeAt(final short dist, final PlaybackTask city) {
		return getChildNode(dist, 53, city);
	}

	public static byte getByteB(final PlaybackTask node) {
		return (byte) node.state;
	}

	private static boolean isLinkedValid(final PlaybackTask root) {
		final PlaybackTask owner = (PlaybackTask) root.slots[3];
		// state is the index looked up in the slot 3 owner.
		return isNegativeAt(getShortB(root), owner);
	}

	public static int getIndexOne(final PlaybackTask node) {
		return CityUtil.getIntSlot0(0, (PlaybackTask) node.slots[1]);
	}

	public static PlaybackTask findByKind(final byte kind, final PlaybackTask city) {
		// Only the first six entries of the slot 2 array are checked; the first child whose kind
		// matches is returned, or null if none does.
		for (int i = 0; i < 6; i++) {
			final PlaybackTask child = ((PlaybackTask[]) city.slots[2])[i];
			if (kind == CityUtil.getKind(child)) {
				return child;
			}
		}
		return null;
	}

	public static int resolveIndex(final int dist, final PlaybackTask city) {
		// A zero entry means no remap: entry 4 holding 7 gives 7, and holding 0 gives 4.
		return getShortAt(dist, city) != 0 ? getShortAt(dist, city) : dist;
	}

	public static int getIntAtFive(final int slot, final PlaybackTask container) {
		return ((int[]) container.slots[5])[slot];
	}

	public static void setSlot(final int slot, final int value, final PlaybackTask city) {
		// CityUtil.resetFirst runs before value is narrowed to short and stored in the slot 9
		// array.
		CityUtil.resetFirst(city);
		((short[]) city.slots[9])[slot] = (short)value;
	}

	public static int getIntAtOne(final int slot, final PlaybackTask container) {
		return ((int[]) container.slots[1])[slot];
	}

	public static void copyAndMark(final PlaybackTask lead, final PlaybackTask root) {
		// index is set to 1 before attachNode and refreshNode run.
		setDToOne(root);
		attachNode(lead, root);
		CityUtil.refreshNode(root);
	}

	public static boolean isDByteNotTwo(final PlaybackTask root) {
		return (byte) root.index != 2;
	}

	public static boolean checkStateB(final PlaybackTask card) {
		return CityUtil.matchByte(card.state, (byte) 1, (PlaybackTask) card.slots[3]);
	}

	public static void setStatusByte(final byte value, final PlaybackTask city) {
		CityUtil.setShortSlot(8, (short) value, city);
	}

	public static byte getByteAt(final int x, final int y, final PlaybackTask city) {
		// Row-major with 96 bytes per row, so (25, 13) reads index 25 + 1248 = 1273.
		return ((byte[]) city.slots[2])[x + y * 96];
	}

	public static PlaybackTask getSlot1(final PlaybackTask city) {
		return (PlaybackTask) city.slots[1];
	}

	public static void setFlagFromBool(final boolean on, final PlaybackTask entry) {
		entry.index = (short) (on ? 1 : 0);
	}

	public static void setThirdFlag(final boolean on, final PlaybackTask node) {
		CityUtil.setBit(on, 3, node);
	}

	public static void setSlotSixFlag(final boolean on, final PlaybackTask node) {
		CityUtil.setShortSlot(6, (short) (on ? 1 : 0), node);
	}

	public static boolean isSlotSevenSet(final PlaybackTask node) {
		return getShortAtZero(7, node) != 0;
	}

	private static boolean isFlagSet(final PlaybackTask building) {
		return building.index != 0;
	}

	public static PlaybackTask getRootNode() {
		// Reads slot 1 of the static CityUtil.root, so that root must be set first.
		return (PlaybackTask) CityUtil.root.slots[1];
	}

	public static void setIntAtFive(final int slot, final int value, final PlaybackTask container) {
		((int[]) container.slots[5])[slot] = value;
	}

	public static int writeString(final String s, final byte[] outputStream, int inp) {
		// Writes each char as two bytes, high byte first, and returns the next free index; "AB"
		// written at 0 fills four bytes and returns 4.
		for (int i = 0, N = s.length(); i < N; ++i) {
			final char strChar = s.charAt(i);
			outputStream[inp++] = (byte) (strChar >>> 8);
			outputStream[inp++] = (byte) (strChar & 0xff);
		}
		return inp;
	}

	public static void writeShort(final short value, final PlaybackTask node) {
		// High byte first, so 0x1234 writes 0x12 then 0x34.
		CityUtil.writeByte((byte) ((value & 0xff00) >> 8), node);
		CityUtil.writeByte((byte) (value & 0xff), node);
	}

	public static short getShortF(final PlaybackTask node) {
		return node.count;
	}

	public static boolean isActiveAt(final int levelX, final int levelY, final PlaybackTask city) {
		// The null check runs before either classification call.
		final PlaybackTask node = CityUtil.findNode(levelX, levelY, city);
		return node != null && 1 == CityUtil.classifyType(node) && 3 == getByteValue(node);
	}

	public static PlaybackTask getCurrentNode() {
		// Path: root node, its slot 16, the child three, then that node's second child;
		// computePercent stops one step earlier, at the child three.
		return CityUtil.getSecondChild(CityUtil.getChildThree(getSlot16(getRootNode())));
	}

	public static short getShortAtZero(final int slot, final PlaybackTask cChild) {
		final short[] val = (short[]) cChild.slots[0];
		return val[slot];
	}

	public static PlaybackTask getSlot15(final PlaybackTask task) {
		return (PlaybackTask) task.slots[15];
	}

	public static void setIntAtOne(final int slot, final int value, final PlaybackTask container) {
		((int[]) container.slots[1])[slot] = value;
	}

	public static boolean isByteBZero(final PlaybackTask node) {
		// Like isByteBNonZero, this looks only at the low byte of state.
		return getByteB(node) == 0;
	}

	public static void setDToOne(final PlaybackTask root) {
		root.index = 1;
	}

	public static boolean isByteBNonZero(final PlaybackTask node) {
		return (byte) node.state != 0;
	}
}
