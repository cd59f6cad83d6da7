/*
 * Static helpers for a game built on generic PlaybackTask nodes, whose data sits in an untyped
 * slots array plus the short and int fields state, level, count, index and identityMode. Most
 * helpers cast a given slot to a fixed array type: int[] in slots 0, 2, 4 and 6, or short[] in
 * slots 0 and 9. They then read or write one entry, so a node whose slot holds another type throws
 * ClassCastException. Other methods follow node links through chosen slots, decode big-endian
 * values from a byte stream, persist bytes in a RecordStore, and shut the MIDlet down. The static
 * fields hold state shared across calls, such as the city instance, per-thread counters and a link
 * table.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class CityUtil {
	public static PlaybackTask root;
	public static boolean enabled = true;
	public static CityStats audio;
	/**
	 * Its gameThread tells releaseThreadCount which of the two counters in heights to decrement.
	 */
	public static simcitysocieties city;
	public static Object lock;
	public static int[] table;
	/**
	 * Indexed 1 when the caller is the city's game thread and 0 for any other thread.
	 */
	public static int[] heights;
	public static boolean dirty;
	public static PlaybackTask current;
	/**
	 * Disposed by shutdownGame before the shared resources are released.
	 */
	public static PlaybackTask previous;
	/**
	 * A table of next links read by isConnected: each entry holds the index that follows it, and
	 * -1 ends a chain.
	 */
	public static short[] buffer;
	public static boolean pending;
	public static int counter;

	/**
	 * Depth-first walk over the child array in slots[1], whose length comes from int 1 of
	 * slots[0]. Children with identity mode 44 go to GameLogic.processLeaf and are not descended
	 * into; every other child is walked recursively.
	 */
	public static void visitChildren(PlaybackTask node) {
		for (int sub = 0; sub < getIntSlot0(1, node); ++sub) {
			PlaybackTask child = ((PlaybackTask[]) node.slots[1])[sub];
			if (child.identityMode != 44) {
				visitChildren(child);
				continue;
			}
			GameLogic.processLeaf(child);
		}
	}

	/**
	 * Writing replaces the stored record, so it holds one record afterwards and a failed write
	 * leaves the old one in place. Reading takes the
	 * record with ID getNextRecordID() - 1, the last one added. Every failure is swallowed: a
	 * failed read returns the passed-in data unchanged.
	 */
	public static byte[] readOrWriteRecord(PlaybackTask node, byte[] data, int dataLength, boolean write) {
		String fileName = toJavaString(node);
		RecordStore rs = null;
		// Done outside the try, so a null name throws NullPointerException to the caller and is
		// not swallowed like the store errors below.
		fileName.length();
		try {
			// The create flag equals write, so a read of a store that does not exist fails inside
			// the try and the caller gets its own data back.
			rs = RecordStore.openRecordStore(fileName, write);
			if (write == true) {
				int len = dataLength;
				// A length of -1 means the whole array is written.
				if (dataLength == -1) {
					len = data.length;
				}
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, len);
				} else {
					rs.setRecord(rs.getNextRecordID() - 1, data, 0, len);
				}
			} else {
				data = rs.getRecord(rs.getNextRecordID() - 1);
			}
		} catch (Throwable t) {
		}
		// Closing has its own try, so a failed close still returns the data.
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Throwable t) {
		}
		return data;
	}

	/**
	 * Int 0 of slots[0] packs four bytes, and position 0 to 3 picks one of them. Example: position
	 * 2 gives shift 16, so the mask clears bits 16 to 23 and value 0xAB is ORed in as 0x00AB0000.
	 * Masking with 0xFF keeps a negative byte from setting the higher bits; getByteShifted reads
	 * the byte back.
	 */
	public static void setPackedByte(int position, byte value, PlaybackTask node) {
		int shift = position << 3;
		setIntSlot(0, ~(0xFF << shift) & getIntSlot0(0, node), node);
		setIntSlot(0, (value & 0xFF) << shift | getIntSlot0(0, node), node);
	}

	/**
	 * Follows slots[3] upward until it finds a node with identity mode 53, so such an ancestor
	 * must exist; a null link throws NullPointerException.
	 */
	private static boolean isUnderParentType(PlaybackTask node) {
		if (node.identityMode != 53) {
			return isUnderParentType((PlaybackTask) node.slots[3]);
		}
		return updateFlag(false, node);
	}

	public static byte getByteSlot(PlaybackTask node) {
		// Uses node.state as the index into the child array of the node in slots[3], and keeps
		// only the low byte of that child's int 0.
		return (byte) getChildIntValue(node.state, 0, (PlaybackTask) node.slots[3]);
	}

	public static void attachChildren(PlaybackTask[] children, int mode, PlaybackTask refNode, int value,
			PlaybackTask root) {
		setIntSlot(0, mode, root);
		root.slots[6] = children;
		root.slots[4] = refNode;
		setIntSlot(1, value, root);
		// The notification runs last, so the handler sees mode, children, reference node and value
		// already stored.
		GameLogic.onChildrenAttached(root);
	}

	public static PlaybackTask getNextNode(PlaybackTask node) {
		// The identity modes listed keep their next link in slots[6] and all others keep it in
		// slots[2]. A new mode that stores its link in slots[6] must be added here, or
		// isRootOfEntity follows the wrong slot.
		switch (node.identityMode) {
		case 6:
		case 17:
		case 24:
		case 31:
		case 34:
		case 50:
		case 62:
		case 64:
		case 71:
		case 72:
		case 77:
		case 87:
		case 89:
		case 90:
		case 104:
		case 106:
		case 110:
		case 111:
		case 119:
		case 126:
		case 128:
		case 130:
		case 139:
		case 150:
		case 154:
		case 169:
		case 171:
		case 175:
		case 179:
		case 193:
			return (PlaybackTask) node.slots[6];
		}
		return (PlaybackTask) node.slots[2];
	}

	public static int getChildIntValue(short pos, int index, PlaybackTask node) {
		// Takes the child at pos from the PlaybackTask[] in slots[1], then index from that child's
		// own int[] in its slots[1].
		return ((int[]) ((PlaybackTask[]) node.slots[1])[pos].slots[1])[index];
	}

	public static void setFlagRefresh(PlaybackTask node, boolean setZero, PlaybackTask origin) {
		short[] lookupValues = new short[2];
		// computeDelta fills the two shorts that are then used as the shift applied to origin.
		computeDelta(lookupValues, node, setZero, origin);
		shiftPosition(lookupValues[0], lookupValues[1], origin);
	}

	private static void resetAuxChild(PlaybackTask node) {
		GameLogic.clearNode(node);
		// Passing -1 takes the owner's next entry and advances its cursor, so each call consumes
		// one entry.
		PlaybackTask parent = (PlaybackTask) nextOrCreate(-1, (PlaybackTask) node.slots[4]);
		node.slots[7] = parent;
	}

	public static void setPosition(short lb, short rb, PlaybackTask node) {
		// The root is refreshed both before and after the change, around the two position values
		// and checkRefresh.
		GameLogic.refresh(true, GameLogic.getRootNode());
		setShortSlot(0, lb, node);
		node.count = rb;
		checkRefresh(node);
		GameLogic.refresh(true, GameLogic.getRootNode());
	}

	private static short[] readRandomShorts(int lb, PlaybackTask node) {
		// A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
		short[] array = new short[lb];
		for (int rb = 0; rb < lb; ++rb) {
			array[rb] = GameLogic.nextShort(node);
		}
		return array;
	}

	private static void resetAuxChildB(PlaybackTask node) {
		GameLogic.clearNode(node);
		PlaybackTask parent = (PlaybackTask) nextOrCreate(-1, (PlaybackTask) node.slots[4]);
		node.slots[7] = parent;
	}

	public static void setFlagAndNotify(boolean lb, PlaybackTask node) {
		// The event is posted only when the stored 0/1 flag actually changes, so repeated calls
		// with the same value stay silent.
		if ((lb ? 1 : 0) != GameLogic.getShortSlot(7, node)) {
			setShortSlot(7, (short) (lb ? 1 : 0), node);
			int rb = 0;
			if (lb == true) {
				rb = 1;
			}
			GameLogic.postEvent(node, -127, rb, node);
		}
	}

	public static boolean hasLinkedType4(PlaybackTask node) {
		// True only when the low byte of state is 4 and the node linked in slots[5] exists and is
		// active.
		if ((byte) node.state == 4 && (PlaybackTask) node.slots[5] != null
				&& GameLogic.isActive((PlaybackTask) node.slots[5])) {
			return true;
		}
		return false;
	}

	public static int getSizeOrBase(PlaybackTask node) {
		// Mode 123 takes its value through getValueAt(7); every other mode returns int 0 directly.
		if (node.identityMode == 123) {
			return getValueAt(7, node);
		}
		return getIntSlot0(0, node);
	}

	public static void deactivateNode(boolean lb, PlaybackTask node) {
		// Nothing happens when index is 0. Otherwise the node in slots[0] is released if asked,
		// the node is registered, and count is set to 1.
		if (node.index != 0) {
			if (lb == true) {
				GameLogic.release(true, (PlaybackTask) node.slots[0]);
			}
			registerOnce(node);
			node.count = 1;
		}
	}

	public static void swapIfChanged(PlaybackTask node, PlaybackTask refNode) {
			// Unlinking must come before insertAfter so the node is never in two places; both are
			// skipped when slots 3 and 4 of refNode hold the same node.
			if ((PlaybackTask) refNode.slots[3] != (PlaybackTask) refNode.slots[4]) {
				unlinkFromParent(node, refNode);
				insertAfter(node, refNode);
			}
	}

	public static void initDefaultTable(PlaybackTask node) {
		// Entries 0 to 4 become 101 and 5 to 9 become -1, so the int[] in slots[3] needs at least
		// ten entries.
		for (int tracker = 0; tracker <= 4; ++tracker) {
			((int[]) node.slots[3])[tracker] = 101;
		}
		for (int tracker = 5; tracker <= 9; ++tracker) {
			((int[]) node.slots[3])[tracker] = -1;
		}
	}

	public static void selectBuildingType(byte lb) {
		applyAction(lb, false, getChildTwenty(GameLogic.getRootNode()));
	}

	public static boolean hasPendingNode(PlaybackTask node) {
		if (node.identityMode != 124) {
			// Any node that is not mode 124 is swapped for root.slots[20], so the result depends
			// on that node having mode 124.
			return hasPendingNode(getChildTwenty(GameLogic.getRootNode()));
		}
		return GameLogic.hasPending(getSharedCity());
	}

	private static void resetAuxChildC(PlaybackTask node) {
		GameLogic.resetExtended(node);
		PlaybackTask parent = (PlaybackTask) nextOrCreate(15, (PlaybackTask) node.slots[10]);
		node.slots[19] = parent;
	}

	private static void setPriorityFlag(boolean lb, PlaybackTask node) {
		setIntSlot(5, -1, node);
		node.count = (short) (lb ? 1 : 0);
	}

	public static int getMode(PlaybackTask node) {
		if (node.identityMode != 5) {
			return getIntSlot0(1, node);
		}
		return getIntSlot0(1, node);
	}

	public static int getSecondary(PlaybackTask node) {
		// Mode 195 reads int 2 of slots[0]; every other mode reads int 0.
		if (node.identityMode != 195) {
			return getIntSlot0(0, node);
		}
		return getIntSlot0(2, node);
	}

	public static int findIndexOf(PlaybackTask node, int sub) {
		int rb;
		// Stops at the first entry greater than sub, with no upper bound, so some entry must
		// exceed sub. Example: entries 0, 10, 20 with sub 15 give 2.
		for (rb = 0; ((int[]) node.slots[1])[rb] <= sub; ++rb) {
		}
		return rb;
	}

	public static void incrementFirstSlot(PlaybackTask node) {
		// Raises int 1 of slots[2] by one and sets the first short of slots[5] to 1.
		GameLogic.setIntAt(1, getIntSlot2(1, node) + 1, node);
		((short[]) node.slots[5])[0] = 1;
	}

	public static void initChildNode(int lb, PlaybackTask node) {
		setupChild12(lb, node);
		// The child array is set up before int 3 of slots[6] is set to 76 and the mode 210 child
		// is created in slots[13].
		setIntSlot6(3, 76, node);
		PlaybackTask parent = new PlaybackTask(210);
		node.slots[13] = parent;
		addChild((PlaybackTask) node.slots[13], node);
	}

	private static void resetDefaults(PlaybackTask node) {
		setIntSlot(0, 0, node);
		// Int 0 is zeroed, and ints 3 and 4 are copied into 5 and 6.
		setIntSlot(5, getIntSlot0(3, node), node);
		setIntSlot(6, getIntSlot0(4, node), node);
	}

	private static void setBounds2(short lb, short rb, short sub, short tracker, PlaybackTask node) {
		node.state = lb;
		node.level = rb;
		setShortSlot(0, sub, node);
		node.count = tracker;
	}

	public static boolean matchByte(short lb, byte rb, PlaybackTask node) {
		if ((byte) getChildIntValue(lb, 0, node) == rb) {
			return true;
		}
		return false;
	}

	public static Object nextOrCreate(int lb, PlaybackTask node) {
		// With -1 the cursor in int 1 is used and then incremented; any other value indexes
		// slots[4] directly and leaves the cursor alone. Example: cursor 3 returns entry 3 and
		// leaves 4.
		int rb = lb;
		if (rb == -1) {
			rb = getIntSlot0(1, node);
			setIntSlot(1, rb + 1, node);
		}
		return ((Object[]) node.slots[4])[rb];
	}

	public static byte classifyType(PlaybackTask node) {
		// Mode 35 gives 1, modes 67 and 202 give 2, and any other mode gives 0.
		short typeVal = node.identityMode;
		if (typeVal != 35) {
			if (typeVal == 67 || typeVal == 202) {
				return 2;
			}
			return 0x0;
		}
		return 1;
	}

	public static boolean isReachable(PlaybackTask node) {
		// A ready node counts as reachable at level 0, or at any level while root.slots[24] passes
		// hasLinkedType4.
		if (GameLogic.isReady(node) && (node.level == 0 || hasLinkedType4(getSlot24(GameLogic.getRootNode())))) {
			return true;
		}
		return false;
	}

	public static short getLinkedShort(PlaybackTask node) {
		// walkParents with 0 steps returns slots[4] of the node in slots[7]; this method returns
		// its state and getCountShort its level.
		return getShortB(walkParents(0, (PlaybackTask) node.slots[7]));
	}

	public static void updateIfNotNull(PlaybackTask itemNode, PlaybackTask playerNode) {
		if (itemNode != null) {
			GameLogic.applyItem(getIntSlot0(0, itemNode), getKind(itemNode), playerNode);
		}
	}

	public static short getCountShort(PlaybackTask node) {
		return getShortC(walkParents(0, (PlaybackTask) node.slots[7]));
	}

	private static int indexOfInt(int lb, PlaybackTask node) {
		// Only the first int 1 entries of slots[1] are searched; returns the first match, or -1
		// when there is none.
		for (int rb = 0; rb < getIntSlot0(1, node); ++rb) {
			if (((int[]) node.slots[1])[rb] == lb) {
				return rb;
			}
		}
		return -1;
	}

	public static void createChildNode(byte typeVal, PlaybackTask parentNeighbor, PlaybackTask root) {
		PlaybackTask parent = new PlaybackTask(root, typeVal,
				GameLogic.getSlot0(GameLogic.getCurrentNode()), parentNeighbor);
		root.slots[10] = parent;
		GameLogic.attach((PlaybackTask) root.slots[10], root);
	}

	public static int lookupTable(byte value, Frame table) {
		// Frame data[1] is the first code covered, data[2] the entry count, and entries start at
		// data[3], all read unsigned. Example: first code 32, count 10, value 35 give offset 3 and
		// return data[6]; anything outside the range returns 0xFF.
		short ret = (short) ((value & 0xFF) - (table.data[1] & 0xFF));
		if (ret >= 0 && ret < (table.data[2] & 0xFF)) {
			return table.data[3 + ret] & 0xFF;
		}
		return 0xFF;
	}

	public static PlaybackTask walkParents(int times, PlaybackTask node) {
		// The first step uses slots[4]; each further step follows slots[1].
		PlaybackTask parent = (PlaybackTask) node.slots[4];
		for (int rb = 0; rb < times; ++rb) {
			parent = (PlaybackTask) parent.slots[1];
		}
		return parent;
	}

	private static int getAdjustedHigh(PlaybackTask node) {
		if (node.identityMode != 149) {
			// The shift is arithmetic, so a negative packed value keeps its sign. Mode 149 skips
			// adding int 14.
			return getHighHalf(node) + getIntSlot0(14, node);
		}
		return getHighHalf(node);
	}

	public static void setByteOrNew(byte lb, int rb, PlaybackTask node) {
		// -1 stores an empty node; any other value is wrapped by newNumber with 100.
		if (rb == -1) {
			GameLogic.setEntry(lb, new PlaybackTask(0), node);
			return;
		}
		GameLogic.setEntry(lb, GameLogic.newNumber(rb, 100), node);
	}

	public static void markRootDirty(PlaybackTask node) {
		// index becomes 1 only when nothing is pending, but a repaint is always requested.
		if (GameLogic.getPendingCount(node) == 0) {
			node.index = 1;
		}
		GameLogic.requestRepaint();
	}

	public static void resetChildArray(int lb, PlaybackTask node) {
		GameLogic.resetBase(node);
		// The old array is dropped before the base reset value is stored, and a fresh 16-entry
		// array replaces it.
		node.slots[8] = null;
		setIntSlot6(1, lb, node);
		node.slots[8] = new PlaybackTask[16];
	}

	public static void setPositionOffset(short lb, short rb, short sub, short tracker, PlaybackTask node) {
		// Short slots 1 and 2 act as an origin: lb and rb are shifted by them, while sub and
		// tracker are stored as given.
		setBounds2((short) (lb + getShortR1(node)), (short) (rb + getShortR2(node)), sub, tracker, node);
	}

	public static void initNewNode(PlaybackTask node) {
		initTypeTwo(node);
		PlaybackTask parent = new PlaybackTask(node, 92);
		node.slots[8] = parent;
		addChild((PlaybackTask) node.slots[8], node);
	}

	public static short[] getStateArray(PlaybackTask node) {
		return makeQuad(node.state, node.level, GameLogic.getShortSlot(0, node), node.count);
	}

	private static void reduceCursor(Task node) {
		PlaybackTask parent = node.target;
		// The owner's counter in int 1 of slots[2] drops by one before the link is cleared and the
		// score is clamped to level 3.
		GameLogic.setIntAt(1, getIntSlot2(1, parent) - 1, parent);
		node.target = null;
		clampCursorTo3(node);
	}

	public static void copyBytesUntilZero(byte[] dst, byte[] src, int lb, int rb, int sub) {
		// Copies at most sub bytes and also copies the first zero byte it meets. Example: source
		// a, b, 0, x with sub 4 copies three bytes.
		for (int tracker = 0; tracker < sub; ++tracker) {
			dst[lb + tracker] = src[rb + tracker];
			if (src[rb + tracker] == 0) break;
		}
	}

	public static boolean isEmptyNode(PlaybackTask node) {
		if (node.level == 0 && getSlotTwo(getChildThree((PlaybackTask) node.slots[14])) == 0) {
			return true;
		}
		return false;
	}

	public static int getCountOfChild(PlaybackTask node) {
		return GameLogic.getCount(2, (PlaybackTask) node.slots[19]);
	}

	public static PlaybackTask getChildOne(PlaybackTask node) {
		return (PlaybackTask) nextOrCreate(1, (PlaybackTask) node.slots[4]);
	}

	public static void refreshNode(PlaybackTask node) {
		rebuildLayout(node);
		PlaybackTask parent = (PlaybackTask) node.slots[7];
		selectIndex(getIntSlot0(5, node), false, parent);
	}

	private static void alignCounter(boolean lb, PlaybackTask node) {
		// Moves the count to a multiple of 13: forward to the next one when lb is true, back to
		// the previous one otherwise. Example: count 30 gives remainder 4, so it scrolls +9 to 39,
		// or -4 to 26.
		int rb = getCountShort(node) % 13;
		if (rb != 0) {
			int sub = 0;
			if (lb == true) {
				sub = 13;
			}
			GameLogic.scroll(0, sub - rb, node);
		}
	}

	public static void linkParent(PlaybackTask parent, PlaybackTask node) {
		node.slots[1] = parent;
		// Sets the cursor in int 1 to 0 and int 0 to 3 once the parent is linked.
		setIntSlot(1, 0, node);
		setIntSlot(0, 3, node);
	}

	public static void setupChild12(int lb, PlaybackTask node) {
		resetChildArray(lb, node);
		PlaybackTask parent = new PlaybackTask(true, true, 205);
		node.slots[12] = parent;
		addChild((PlaybackTask) node.slots[12], node);
	}

	public static boolean hasByteTwo(PlaybackTask node) {
		return matchByte(node.state, (byte) 2, (PlaybackTask) node.slots[3]);
	}

	public static int clampIndex(int lb) {
		// Values 27 to 74 are moved down by 27 (30 gives 3); all other values pass through
		// unchanged.
		if (lb >= 27 && lb <= 74) {
			return lb - 27;
		}
		return lb;
	}

	private static void shutdownGame(simcitysocieties instance) {
		// destroyed is set first; notifyDestroyed comes last so that disposal, resource release
		// and the optional exit request all run beforehand.
		instance.destroyed = true;
		GameLogic.dispose(previous);
		GameLogic.releaseAll(GameLogic.getResources());
		System.gc();
		if (instance.requestOnExit) {
			try {
				// A failure to start the exit request is swallowed so shutdown still ends with
				// notifyDestroyed.
				startThread(instance.exitRequest, instance);
			} catch (Exception exception) {
			}
		}
		((MIDlet) instance).notifyDestroyed();
	}

	public static void setThreeInts(int lb, int rb, int sub, PlaybackTask node) {
		setIntSlot6(2, lb, node);
		setIntSlot6(0, rb, node);
		setIntSlot6(1, sub, node);
	}

	private static boolean checkRange(int lb, int rb, PlaybackTask node) {
		byte value = GameLogic.getTile(lb, rb, node);
		// Tile values 0 to 27 pass; a negative byte fails.
		if (value >= 0 && value <= 27) {
			return true;
		}
		return false;
	}

	public static void setIntArray4(short lb, short rb, short sub, short tracker, PlaybackTask node) {
		int[] array = (int[]) node.slots[2];
		array[4] = lb;
		array[5] = rb;
		array[6] = sub;
		array[7] = tracker;
	}

	public static void attachResource(Callback callback, PlaybackTask node) {
		node.slots[5] = callback;
		GameLogic.loadResource(getIntSlot4(0, node), node);
	}

	public static void initSubNode(PlaybackTask parentNeighbor, short lb, int rb, int sub, PlaybackTask root) {
		GameLogic.setup(lb, rb, sub, root);
		root.slots[3] = parentNeighbor;
		root.level = 0;
	}

	public static int findByteIndex(byte lb, PlaybackTask node) {
		// Only the first five bytes of slots[0] are checked.
		for (int rb = 0; rb < 5; ++rb) {
			if (lb == ((byte[]) node.slots[0])[rb]) {
				return rb;
			}
		}
		return -1;
	}

	private static void setIfChanged(int lb, PlaybackTask node) {
		// Both branches store the value; mode 52 is also hidden afterwards.
		if (node.identityMode != 52) {
			setInt(lb, node);
			return;
		}
		setInt(lb, node);
		GameLogic.setVisible(false, node);
	}

	public static short[] makeQuad(short lb, short rb, short sub, short tracker) {
		short[] array = new short[4];
		array[0] = lb;
		array[1] = rb;
		array[2] = sub;
		array[3] = tracker;
		return array;
	}

	public static void decrementCounter(PlaybackTask node) {
		setIntSlot(2, getIntSlot0(2, node) - 1, node);
	}

	private static void updateStatus(PlaybackTask node) {
		short ret = GameLogic.getFlag(0, node);
		arrangeRows((PlaybackTask) node.slots[7], 7, 7, ret != 0 ? true : false);
		refreshNode(node);
	}

	private static void setInt(int lb, PlaybackTask node) {
		// onValueChanged runs only when int 0 of slots[6] actually changes.
		if (lb != getIntSlot6(0, node)) {
			setIntSlot6(0, lb, node);
			GameLogic.onValueChanged(node);
		}
	}

	private static void appendBytes(PlaybackTask dst, PlaybackTask src) {
		// Only the low bytes of index and count are written, in that order.
		writeByte((byte) src.index, dst);
		writeByte((byte) src.count, dst);
	}

	public static void releaseThreadCount() {
		int counter = 0;
		if (Thread.currentThread() == city.gameThread) {
			counter = 1;
		}
		heights[counter]--;
	}

	public static void setBooleanGrid(int lb, int rb, boolean flag, PlaybackTask node) {
		((boolean[]) node.slots[1])[lb + rb * 96] = flag;
	}

	public static void initType(int lb, PlaybackTask node) {
		initFrame(node);
		node.state = 1;
		setIntSlot(5, lb, node);
	}

	public static int getValueFromOwner(PlaybackTask node) {
		PlaybackTask owner = (PlaybackTask) node.slots[3];
		return GameLogic.lookup(GameLogic.getKey(node), owner);
	}

	public static PlaybackTask lookupSubBytes(PlaybackTask node, PlaybackTask root) {
		return GameLogic.findByBytes((byte[]) node.slots[0], root);
	}

	private static byte computeLevel(PlaybackTask node) {
		// Percent 90 or more gives 5, 70 gives 4, 50 gives 3 and 25 gives 2; anything below 25
		// gives 0, so no percent gives 1.
		int per = GameLogic.getPercent(node);
		int value = 90;
		if (value <= per) {
			return 5;
		}
		value = 70;
		if (value <= per) {
			return 4;
		}
		value = 50;
		if (value <= per) {
			return 3;
		}
		value = 25;
		if (value <= per) {
			return 2;
		}
		return 0;
	}

	public static int readIntPacked(PlaybackTask node) {
		// Java evaluates the left read first, so the first short becomes the high half. Masking
		// the second short stops its sign from filling the top bits: 0x1234 and 0xABCD give
		// 0x1234ABCD.
		return (readShortFromStream(node) << 16 & 0xFFFF0000
				| readShortFromStream(node) & 0xFFFF);
	}

	public static PlaybackTask stringToNode(String int_param) {
		// getBytes uses the platform's default encoding.
		byte[] array = int_param.getBytes();
		PlaybackTask drawable = new PlaybackTask(0);
		setText(array, 0, array.length, drawable);
		return drawable;
	}

	private static int checkRangeShort(short lb, PlaybackTask node) {
		return getChildIntValue(lb, 3, node);
	}

	public static PlaybackTask getNodeFromSlot(short lb, PlaybackTask node) {
		return GameLogic.findChild(lb, 52, node);
	}

	public static int getIndexForFlag(boolean lb, PlaybackTask node) {
		int rb = 3;
		if (!lb) {
			rb = 4;
		}
		return getValueAt(rb, node);
	}

	public static void initTypeTwo(PlaybackTask node) {
		initFrame(node);
		node.state = 2;
		node.level = 1;
	}

	public static int getIntFourteen(short lb, PlaybackTask node) {
		return getChildIntValue(lb, 14, node);
	}

	public static void createTypeFiftyEight(byte lb, PlaybackTask node) {
		GameLogic.resetSlots(node);
		PlaybackTask child = new PlaybackTask(lb, 185);
		node.slots[0] = child;
	}

	public static int getIntOne(short lb, PlaybackTask node) {
		return getChildIntValue(lb, 1, node);
	}

	private static byte clampLevel(byte lb) {
		byte val = 5;
		// Codes 95 to 97 and 98 to 100 both map to 0 to 2; any other code gives 5.
		if (95 <= lb && lb <= 97) {
			val = (byte) (lb - 95);
		} else if (98 <= lb && lb <= 100) {
			val = (byte) (lb - 98);
		}
		return val;
	}

	public static void initTypeFiftyEight(PlaybackTask node) {
		initTypeTwo(node);
		PlaybackTask parent = new PlaybackTask(58);
		node.slots[8] = parent;
	}

	private static int getHighHalf(PlaybackTask node) {
		return getIntSlot0(4, node) >> 16;
	}

	private static void resetAndInit(PlaybackTask node) {
		GameLogic.resetState(node);
		GameLogic.setValue(25, 0, GameLogic.getRootNode());
	}

	public static int getHighHalfOfThree(PlaybackTask node) {
		return getIntSlot0(3, node) >> 16;
	}

	public static void initTypeFiftyEightB(PlaybackTask node) {
		initTypeTwo(node);
		PlaybackTask parent = new PlaybackTask(58);
		node.slots[9] = parent;
	}

	public static boolean startThread(String lb, simcitysocieties parent) {
		// Any failure to start the thread is swallowed, and the result is false either way.
		try {
			new Thread(new PlaybackTask(parent, lb)).start();
		} catch (Exception exception) {
		}
		return false;
	}

	// mode 0 gives no offset, mode 1 half the difference, any other mode the full difference
	private static short alignOffset(byte lb, short rb, short sub) {
		int diff = 0;
		if (lb != 0) {
			// The difference is cut to a short before halving: mode 1 with rb 100 and sub 40 gives
			// 30.
			diff = (short) (rb - sub);
			if (lb == 1) {
				diff >>= 1;
			}
		}
		return (short) diff;
	}

	public static PlaybackTask getChildThree(PlaybackTask node) {
		return (PlaybackTask) node.slots[3];
	}

	public static PlaybackTask getChildTwenty(PlaybackTask node) {
		return (PlaybackTask) node.slots[20];
	}

	public static byte getByteShifted(int position, PlaybackTask node) {
		// Reverses setPackedByte: position 2 shifts by 16 and keeps the low byte.
		return (byte) (getIntSlot0(0, node) >> (position << 3) & 0xFF);
	}

	public static void setFlagFalse(int lb, PlaybackTask node) {
		selectIndex(lb, false, node);
	}

	public static short readShortFromStream(PlaybackTask node) {
		// The first byte read becomes the high byte, so the stream is big-endian.
		return (short) ((short) (GameLogic.readByte(node) << 8 & 0xFF00) | GameLogic.readByte(node) & 0xFF);
	}

	public static PlaybackTask getFirstChild(PlaybackTask node) {
		return (PlaybackTask) node.slots[1];
	}

	public static PlaybackTask getSecondChild(PlaybackTask node) {
		return (PlaybackTask) node.slots[2];
	}

	public static void resetTwoSlots(PlaybackTask node) {
		GameLogic.resetBase(node);
		setShortSlot(6, (short) 0, node);
		setShortSlot(5, (short) 1, node);
	}

	public static PlaybackTask getSecondChildCopy(PlaybackTask node) {
		return (PlaybackTask) node.slots[2];
	}

	public static void setIntArrayAt(byte lb, int rb, PlaybackTask node) {
		((int[]) node.slots[5])[lb] = rb;
	}

	private static boolean isWithinAndValid(PlaybackTask node) {
		if (GameLogic.isWithin(node) && GameLogic.isValid(node)) {
			return true;
		}
		return false;
	}

	public static PlaybackTask getSlot24(PlaybackTask node) {
		return (PlaybackTask) node.slots[24];
	}

	public static void clampCursorTo3(Task cursor) {
		// A score whose level is above 3 is lowered to the threshold score of level 3.
		if (computeLevelFromInt(cursor.score) > 3) {
			cursor.score = lookupScore((byte) 0, (byte) 3);
		}
	}

	public static void clampCursorTo2(Task task) {
		if (computeLevelFromInt(task.score) > 2) {
			task.score = lookupScore((byte) 0, (byte) 2);
		}
	}

	public static boolean isConnected(short lb, short rb) {
		short[] array = buffer;
		// Follows links from lb until reaching rb, so equal start and end return true at once.
		// Reaching -1 gives false, and each chain must reach rb or -1.
		for (short sub = lb; sub != rb; sub = array[sub]) {
			if (sub == -1) {
				return false;
			}
		}
		return true;
	}

	public static void setSlotZero(PlaybackTask lb, PlaybackTask rb) {
		rb.slots[0] = lb;
	}

	public static boolean hasEnoughWorkers(PlaybackTask node) {
		// True when int 1 of slots[0] is at least computeRevenue of the node in slots[2].
		int val = computeRevenue(getSecondChild(node));
		if (getIntSlot0(1, node) >= val) {
			return true;
		}
		return false;
	}

	public static void initSlotSix(PlaybackTask node) {
		GameLogic.resetBase(node);
		PlaybackTask parent = new PlaybackTask(197);
		node.slots[6] = parent;
	}

	public static void initAndReset(PlaybackTask node) {
		initNewNode(node);
		setShortSlot9(0, (short) 0, node);
	}

	public static void initAndResetCopy(PlaybackTask node) {
		initNewNode(node);
		setShortSlot9(0, (short) 0, node);
	}

	public static void setSlotB(short lb, PlaybackTask node) {
		setShortSlot(0, lb, node);
	}

	private static boolean isFlagSet(PlaybackTask node) {
		return node.count != 0;
	}

	public static void setNewNodeWith(int lb, PlaybackTask node) {
		GameLogic.setEntry((byte) 0, new PlaybackTask(lb, 0), node);
	}

	public static byte getFByte(PlaybackTask node) {
		return (byte) node.count;
	}

	public static byte getCByte(PlaybackTask node) {
		return (byte) node.level;
	}

	private static boolean isRootOfEntity(PlaybackTask child) {
		PlaybackTask parent = null;
		// Follows getNextNode until it returns null; the last non-null node must be the root.
		do {
			parent = child;
			child = getNextNode(child);
		} while (child != null);
		if (parent == GameLogic.getRootNode()) {
			return true;
		}
		return false;
	}

	public static boolean isValidEntity(PlaybackTask node) {
		if (GameLogic.isAlive(node) && GameLogic.isEnabled(node)) {
			return true;
		}
		return false;
	}

	public static byte computeLevelFromInt(int finder) {
		int level = 6;
		// Counts down from 6 until finder reaches that level's threshold, so the result is the
		// highest level whose threshold is at most finder.
		while (finder < lookupScore((byte) 0, (byte) level)) {
			--level;
		}
		return (byte) level;
	}

	public static int getSlotTwo(PlaybackTask node) {
		return getIntSlot0(2, node);
	}

	public static short getShortC(PlaybackTask node) {
		return node.level;
	}

	private static short getShortR2(PlaybackTask node) {
		return GameLogic.getShortSlot(2, node);
	}

	public static short getShortR0(PlaybackTask node) {
		return GameLogic.getShortSlot(0, node);
	}

	public static int getIntF(PlaybackTask node) {
		return node.count;
	}

	public static int getIntD(PlaybackTask node) {
		return node.index;
	}

	public static short getShortB(PlaybackTask node) {
		return node.state;
	}

	private static short getShortR1(PlaybackTask node) {
		return GameLogic.getShortSlot(1, node);
	}

	public static boolean hasNonZero(PlaybackTask node) {
		if (GameLogic.readByte(node) != 0) {
			return true;
		}
		return false;
	}

	public static boolean isTypeOne(PlaybackTask typeNode) {
		if ((byte) typeNode.index == 1) {
			return true;
		}
		return false;
	}

	public static short getLayoutFour(int pos, Table table) {
		// Rows are eight shorts wide: pos 2 with column 4 reads index 20.
		return table.values[(pos << 3) + 4];
	}

	public static short getLayoutThree(int pos, Table table) {
		return table.values[(pos << 3) + 3];
	}

	public static short getLayoutTwo(int pos, Table table) {
		return table.values[(pos << 3) + 2];
	}

	public static void setIntSlot(int number, int value, PlaybackTask node) {
		((int[]) node.slots[0])[number] = value;
	}

	public static void setShortSlot(int lb, short rb, PlaybackTask node) {
		((short[]) node.slots[0])[lb] = rb;
	}

	public static void setIntSlot6(int pos, int value, PlaybackTask node) {
		((int[]) node.slots[6])[pos] = value;
	}

	public static void resetFirst(PlaybackTask node) {
		GameLogic.setSlot(1, 0, node);
	}

	public static void setShortSlot9(int position, short value, PlaybackTask node) {
		((short[]) node.slots[9])[position] = value;
	}

	public static int lengthOfBytes(byte[] array) {
		int counter = 0;
		// Counts bytes before the first zero; an array with no zero throws
		// ArrayIndexOutOfBoundsException.
		while (array[counter] != 0) {
			++counter;
		}
		return counter;
	}

	public static int getIntSlot6(int pos, PlaybackTask node) {
		return ((int[]) node.slots[6])[pos];
	}

	public static int getIntSlot2(int pos, PlaybackTask node) {
		return ((int[]) node.slots[2])[pos];
	}

	public static int getIntSlot0(int pos, PlaybackTask node) {
		return ((int[]) node.slots[0])[pos];
	}

	public static int getIntSlot4(int pos, PlaybackTask node) {
		return ((int[]) node.slots[4])[pos];
	}
}
