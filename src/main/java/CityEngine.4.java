/*
 * Static helpers that read, write and forward the contents of PlaybackTrack objects, whose untyped
 * slots array holds different things from track to track: int, short and PlaybackTrack arrays,
 * linked tracks, a media Player, an InputStream or a Graphics. Each helper casts the slot it needs
 * to the expected type and mostly hands the work to CityEngine2. Several methods walk linked
 * tracks through slot 1 or through getPrimaryChild. The methods that touch the Player or render
 * nodes put their work between CityEngine2.acquireLock and exitRender. exitRender picks the
 * counter it changes by the current thread, so both calls must run on the same thread.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class CityEngine {

	/**
	 * Returns true at the first cell of the i2-by-i2 square with corner (i, j) for which
	 * CityEngine2.isAreaClear reports true, passing the square size with each cell. For i2 of zero
	 * or less the loops do not run and the result is false.
	 */
	public static boolean isAreaOccupied(int i, int j, int i2, PlaybackTrack u)
	{
		for (int i6 = 0; i6 < i2; i6++)
			for (int j6 = 0; j6 < i2; j6++)
				if (CityEngine2.isAreaClear(i + i6, j + j6, i2, u))
					return true;

		return false;
	}

	/**
	 * The int array in slot 3 must have at least ten entries: entries 0 to 4 become 101 and
	 * entries 5 to 9 become -1.
	 */
	public static void resetSlotFlags(PlaybackTrack tr)
	{
		for (int i = 0; i <= 4; i++)
			((int[]) tr.slots[3])[i] = 101;

		for (int i = 5; i <= 9; i++)
			((int[]) tr.slots[3])[i] = -1;

	}

	/**
	 * Every Throwable from the removal or the deallocate is caught and dropped, so control always
	 * reaches exitRender. A failure in the removal means the deallocate is not attempted.
	 */
	public static void releasePlayer(PlaybackTrack tr)
	{
		CityEngine2.acquireLock();
		try
		{
			CityEngine.removeFrom(tr, (PlaybackTrack) CityEngine.getRoot().slots[0]);
			((Player) tr.slots[2]).deallocate();
		}
		catch (Throwable e) { }
		CityEngine.exitRender();
	}

	/**
	 * True only when the low byte of level is 4 and slot 5 holds a track that
	 * CityEngine2.canEvaluate accepts.
	 */
	public static boolean hasActiveTarget(PlaybackTrack u)
	{
		if ((byte) u.level == 4 && (PlaybackTrack) u.slots[5] != null)
		{
			if (CityEngine2.canEvaluate((PlaybackTrack) u.slots[5]))
				return true;
		}
		return false;
	}

	/**
	 * Compares slots 3 and 4 by reference. Only when they differ is the track left and then
	 * entered again, in that order.
	 */
	public static void syncIfChanged(PlaybackTrack u, PlaybackTrack tr)
	{
		if ((PlaybackTrack) tr.slots[3] != (PlaybackTrack) tr.slots[4])
		{
			CityEngine.leaveTrack(u, tr);
			CityEngine.enterTrack(u, tr);
		}
	}

	/**
	 * Kind 86 stores flag in entry 0 of the slot-0 values, and every other kind stores it in entry
	 * 3.
	 */
	public static void applyModeChange(int flag, PlaybackTrack u)
	{
		if (u.kind != 86)
		{
			CityEngine2.setSlot0(3, flag, u);
			return;
		}
		CityEngine2.setSlot0(0, flag, u);
	}

	public static void setEnabledFlag(boolean enabled, PlaybackTrack u)
	{
		// Entry 5 is set to -1 before the low-bit mode (1 or 0) is stored.
		CityEngine2.setSlot0(5, -1, u);
		u.mode = (short) (enabled ? 1 : 0);
	}

	public static int getSecondCount(PlaybackTrack u)
	{
		// Both branches read entry 1 of the slot-0 values, so the result does not depend on kind.
		if (u.kind != 136)
			return CityEngine2.getSlotValue0(1, u);
		return CityEngine2.getSlotValue0(1, u);
	}

	public static void linkNeighbour(byte byte0, PlaybackTrack u, PlaybackTrack u1)
	{
		PlaybackTrack u2;
		// Values 0 and 1 both use their own index, and larger values step back one. For example, 2
		// picks element 1, the same as 1. A negative byte0 indexes outside the array.
		if (1 < byte0)
			u2 = ((PlaybackTrack[]) u1.slots[16])[byte0 - 1];
		else
			u2 = ((PlaybackTrack[]) u1.slots[16])[byte0];
		CityEngine2.refreshNode(u, u2);
	}

	private static short computeLevelShort(PlaybackTrack u)
	{
		// Slot 9 is read with readShortValue when short 5 of this track is nonzero, and otherwise
		// through its short 0.
		if (CityEngine.getShortAt(5, u) != 0)
			return CityEngine2.readShortValue((PlaybackTrack) u.slots[9]);
		return CityEngine.getShortZero((PlaybackTrack) u.slots[9]);
	}

	public static int clampIndex(int i, short word[])
	{
		// word[0] is the item count k, and word[5] decides whether out-of-range indices clamp
		// (zero) or wrap (nonzero). With k = 5: i = -1 gives 0 or 4, and i = 5 gives 4 or 0.
		int k = word[0];
		if (i < 0)
			return word[5] == 0 ? 0 : k - 1;
		if (i >= k)
			return word[5] == 0 ? k - 1 : 0;
		return i;
	}

	public static int findIndexAbove(PlaybackTrack u, int i)
	{
		int j;
		// Linear scan for the first slot-1 entry greater than i; there must be one or the array
		// index overflows. With {10, 20, 30}, i = 15 gives 1 and i = 20 gives 2.
		for (j = 0; ((int[]) u.slots[1])[j] <= i; j++);
		return j;
	}

	public static void refreshAtIndex(int i, PlaybackTrack u)
	{
		CityEngine2.setSlot0(5, i, u);
		PlaybackTrack tr = (PlaybackTrack) u.slots[7];
		// The index is read back from entry 5 after it is written, and then selected in the slot-7
		// track with the flag false.
		CityEngine.selectItem(CityEngine2.getSlotValue0(5, u), false, tr);
	}

	public static boolean isFlagSet(PlaybackTrack u)
	{
		// Every kind, listed or not, ends in CityEngine2.isBlocked.
		switch ((short) u.kind)
		{
		default:
			return CityEngine2.isBlocked(u);

		case 49:
		case 65:
		case 111:
			return CityEngine2.isBlocked(u);
		}
	}

	public static void initDefaults(PlaybackTrack u)
	{
		CityEngine2.setSlot0(0, 0, u);
		// Entry 0 is zeroed, and entries 3 and 4 are copied into entries 5 and 6.
		CityEngine2.setSlot0(5, CityEngine2.getSlotValue0(3, u), u);
		CityEngine2.setSlot0(6, CityEngine2.getSlotValue0(4, u), u);
	}

	public static int getCountByType(byte byte0, PlaybackTrack u)
	{
		// Types 0 and 1 go through clampMeterValue, and every other type through computePercent.
		if (byte0 != 0 && byte0 != 1)
			return CityEngine2.computePercent(byte0, u);
		return CityEngine2.clampMeterValue(byte0, u);
	}

	public static void releaseGraphicsSlots(PlaybackTrack u)
	{
		CityEngine2.acquireLock();
		// The loop bound is 1, so only the first Node of the slot-1 array is processed between the
		// lock and exitRender.
		for (int i = 0; i < 1; i++)
			CityEngine2.processNodeUpdate(((Node[]) u.slots[1])[i].target);

		CityEngine.exitRender();
	}

	public static void updateTimer(PlaybackTrack u)
	{
		// The bottom of the slot-8 track is refreshed before this track is removed from that list.
		CityEngine2.refreshBottom((PlaybackTrack) u.slots[8]);
		CityEngine2.removeFromList(u, (PlaybackTrack) u.slots[8]);
	}

	public static void applyPendingDelta(PlaybackTrack u)
	{
		final int alloc = CityEngine2.getTableValue(1, u);
		// Surplus of allocated over capacity: 12 allocated against a capacity of 10 gives 2, which
		// is passed to removeMatching with the parent of the current child. Nothing is removed
		// when render mode is 1 or the surplus is zero or negative.
		int delta = alloc - CityEngine.computeCapacity(u);
		if (CityEngine2.getRenderMode(u) != 1 && delta > 0)
			CityEngine.removeMatching(u, delta, CityEngine2.getParentNode(CityEngine.getCurrentChild()));
	}

	public static int getStateCode(PlaybackTrack u)
	{
		// Kind 81 reads getSlotValue entry 7, and other kinds read slot-0 entry 0.
		if (u.kind != 81)
			return CityEngine2.getSlotValue0(0, u);
		return CityEngine2.getSlotValue(7, u);
	}

	public static byte getKindCode(PlaybackTrack u)
	{
		// Kind 111 maps to 1, kinds 49 and 65 map to 2, and all others map to 0.
		switch ((short) u.kind)
		{
		case 111:
			return 1;
		case 49:
		case 65:
			return 2;
		}
		return 0;
	}

	public static void addCapped(int i, PlaybackTrack u)
	{
		// Adds one at a time while entry 7 is below 500, so 498 with i = 5 ends at 500. Zero or
		// negative i changes nothing.
		for (int j = 0; j < i; j++)
			if (500 > CityEngine2.getSlotValue0(7, u))
				CityEngine2.setSlot0(7, CityEngine2.getSlotValue0(7, u) + 1, u);

	}

	private static int indexOfValue(int i, PlaybackTrack u)
	{
		// Searches only the first n entries of the slot-1 int array, where n is slot-0 entry 1.
		// Returns the first matching position, or -1 if there is none.
		for (int j = 0; j < CityEngine2.getSlotValue0(1, u); j++)
			if (((int[]) u.slots[1])[j] == i)
				return j;

		return -1;
	}

	public static boolean isStarted(PlaybackTrack u)
	{
		// Kind 14 counts as started whatever its state.
		if (u.kind != 14)
			return u.state != 0;
		return true;
	}

	public static int getLinkedValue(PlaybackTrack u)
	{
		// When the track is idle and CityEngine2.isFree agrees, the value comes from the slot-2
		// track; otherwise it is slot-0 entry 0.
		if (CityEngine.isVisibleAndPlaying(u))
			return CityEngine2.readIntValue((PlaybackTrack) u.slots[2]);
		return CityEngine2.getSlotValue0(0, u);
	}

	public static void drawIfPresent(PlaybackTrack o, PlaybackTrack u)
	{
		// A null o writes nothing. Otherwise o's entry 0 and byte value are written into u.
		if (o != null)
			CityEngine2.writeSlotValue(CityEngine2.getSlotValue0(0, o), CityEngine.getByteValue(o), u);
	}

	public static PlaybackTrack findPreviousSibling(PlaybackTrack u, PlaybackTrack tr)
	{
		PlaybackTrack temp = null;
		// Walks the list from slot 4 through slot-1 links and returns the node before u. For
		// A->B->C with u = C this returns B. The result is null when u is first, and the last node
		// when u is not in the list.
		for (PlaybackTrack temp1 = (PlaybackTrack) tr.slots[4]; temp1 != null && u != temp1; temp1 = (PlaybackTrack) temp1.slots[1])
			temp = temp1;

		return temp;
	}

	public static int checkRegion(PlaybackTrack u, int i, int j, Node j1)
	{
		// Delegates to measureText with its boolean argument fixed to true.
		return CityEngine2.measureText(u, i, j, true, j1);
	}

	public static int getPlayerState(PlaybackTrack u)
	{
		CityEngine2.acquireLock();
		int i = 0;
		// With no Player in slot 2 the result stays 0; otherwise it is the Player state constant.
		if ((Player) u.slots[2] != null)
			i = ((Player) u.slots[2]).getState();
		CityEngine.exitRender();
		return i;
	}

	public static boolean isStateIdle(PlaybackTrack u)
	{
		// Only the low byte of flags is tested, so flags of 256 still count as idle.
		if ((byte) u.flags == 0)
			return true;
		return false;
	}

	public static int getRemainingCount(PlaybackTrack u)
	{
		final boolean flag = CityEngine.isDirectFlag(CityEngine2.getLeft((PlaybackTrack) u.slots[5]));
		// The cost of the slot-2 child is subtracted only when the left node of slot 5 passes
		// isDirectFlag.
		int i = flag ? CityEngine2.computeCost(CityEngine.getChild2(u)) : 0;
		return CityEngine2.getSlotValue0(1, u) - i;
	}

	public static boolean isBalanced(PlaybackTrack u) {
	    final byte byte0 = CityEngine2.readKind(CityEngine.getChild2(u));
	    final PlaybackTrack u1 = CityEngine.getTargetNode(u);
	    final byte byte1 = CityEngine.computeTier(u1);

	    // A zero kind always passes. A kind of 1 or -1 needs a tier on the same side of zero or at
	    // zero. A larger kind needs a tier at least as far out in the same direction, so kind 3
	    // fails with tier 2 and passes with tier 4.
	    if (byte0 == 0) {
	        return true;
	    }

	    if (byte0 == 1 && byte1 >= 0) {
	        return true;
	    }

	    if (byte0 == -1 && byte1 <= 0) {
	        return true;
	    }

	    if (byte0 < -1 && byte1 <= byte0) {
	        return true;
	    }

	    if (byte0 > 1 && byte1 >= byte0) {
	        return true;
	    }

	    return false;
	}

	public static void markDone(PlaybackTrack u)
	{
		// State becomes 1 only when the first index is 0, but refreshCurrent runs in both cases.
		if (CityEngine2.getFirstIndex(u) == 0)
			u.state = 1;
		CityEngine2.refreshCurrent();
	}

	public static boolean isEmptyResult(PlaybackTrack u)
	{
		// Needs level 0 and a zero entry 2 in the slot-3 child of the slot-14 track.
		if (u.level == 0 && CityEngine.getInt2(CityEngine.getChild3((PlaybackTrack) u.slots[14])) == 0)
			return true;
		return false;
	}

	public static boolean hasBoundaryHit(PlaybackTrack u)
	{
		return CityEngine2.matchesMode(u.mode, (byte) 2, (PlaybackTrack) u.slots[3]);
	}

	public static void refreshSlot(PlaybackTrack u)
	{
		// Like refreshAtIndex, except entry 5 is left as it is instead of being overwritten first.
		CityEngine2.prepareNode(u);
		PlaybackTrack tr = (PlaybackTrack) u.slots[7];
		CityEngine.selectItem(CityEngine2.getSlotValue0(5, u), false, tr);
	}

	public static boolean isUnlocked(PlaybackTrack u)
	{
		// True only when the slot-5 left node fails isDirectFlag and the low byte of mode is 0.
		if (!CityEngine.isDirectFlag(CityEngine2.getLeft((PlaybackTrack) u.slots[5])) && (byte) u.mode == 0)
			return true;
		return false;
	}

	public static void setParentLink(PlaybackTrack p, PlaybackTrack u)
	{
		// p becomes the slot-1 link, then entry 1 is zeroed and entry 0 is set to 3.
		u.slots[1] = p;
		CityEngine2.setSlot0(1, 0, u);
		CityEngine2.setSlot0(0, 3, u);
	}

	public static void closeStream(PlaybackTrack u)
	{
		try
		{
			((InputStream) u.slots[3]).close();
		}
		catch (Exception exception)
		{
			// A close failure is only printed. A second call finds the slot null, so its
			// NullPointerException is caught and printed the same way.
			exception.printStackTrace();
		}
		// Cleared even when close failed.
		u.slots[3] = null;
	}

	public static void alignToGrid(boolean flag, PlaybackTrack u)
	{
		// For a score of 45 the remainder is 7, so the adjustment is 12 with flag set and -7
		// without: the distances to the next and previous multiples of 19. A negative score such
		// as -5 gives a remainder of -5, so the adjustment is 5 without the flag.
		final int j = CityEngine.getScoreShort(u) % 19;
		if (j != 0)
		{
			int i = 0;
			if (flag)
				i = 19;
			CityEngine2.adjustSlot(0, i - j, u);
		}
	}

	public static void setPosition(int i, int j, PlaybackTrack u)
	{
		CityEngine2.setSlot0(0, i, u);
		CityEngine2.setSlot0(1, j, u);
		// The layer is rebuilt only when the track is idle, and only after both coordinates are
		// written.
		if (CityEngine.isStateIdle(u))
			CityEngine.rebuildLayer(u);
	}

	public static boolean isInRange(int i, int j, PlaybackTrack u)
	{
		final byte byte0 = CityEngine2.getTypeAt(i, j, u);
		// Type codes 0 to 27 inclusive count as in range.
		if (byte0 >= 0 && byte0 <= 27)
			return true;
		return false;
	}

	public static void adjustByOffset(byte byte0, int i, PlaybackTrack u)
	{
		// The new value is the current slot-5 int at byte0 plus i, stored through setSlotValue.
		CityEngine2.setSlotValue(byte0, ((int[]) u.slots[5])[byte0] + i, u);
	}

	public static void assignTo(byte byte0, PlaybackTrack u)
	{
		CityEngine2.assignKind(byte0, CityEngine.getParent(CityEngine.getCurrentChild()));
		CityEngine2.runAction((byte) 2, (PlaybackTrack) u.slots[1]);
	}

	public static void bindTable(PlaybackTrack p, ShortTable table, PlaybackTrack u)
	{
		// Playback is reset before the table goes into slot 4, and the table is in place before
		// the track is attached and activated.
		CityEngine2.resetPlayback(u);
		u.slots[4] = table;
		CityEngine2.attachChild(p, u);
		CityEngine2.activate(u);
	}

	/**
	 * Writes the four shorts into entries 4 to 7 of the slot-2 int array.
	 */
	public static void setRect(short word, short word1, short word2, short word3, PlaybackTrack u)
	{
		((int[]) u.slots[2])[4] = word;
		((int[]) u.slots[2])[5] = word1;
		((int[]) u.slots[2])[6] = word2;
		((int[]) u.slots[2])[7] = word3;
	}

	public static int computeOffset(int i, int j)
	{
		// For example, i = 3 and j = 2 give 6 + 16 = 22.
		return i * 2 + j * 8;
	}

	public static byte pickByThreshold(int i, int j, int i1, int j1, byte byte0,
			byte byte1, byte byte2, byte byte3)
	{
		// Upper bounds are inclusive and checked in order j, i1, j1, so they should ascend. With
		// 10, 20, 30: i = 15 gives byte1 and i = 31 gives byte3.
		if (i <= j)
			return byte0;
		if (i <= i1)
			return byte1;
		if (i <= j1)
			return byte2;
		return byte3;
	}

	public static void decrementCount(PlaybackTrack u)
	{
		// No lower bound; the count can go negative.
		CityEngine2.setSlot0(2, CityEngine2.getSlotValue0(2, u) - 1, u);
	}

	private static void addItemAt(PlaybackTrack p, int i, int j, int k, PlaybackTrack u)
	{
		CityEngine.addItem(i, p, (short) j, (short) k, (short) 0, (short) 0, false, false, (ShortTable) u.slots[4]);
	}

	public static void setCountIfChanged(int i, PlaybackTrack u)
	{
		// Only a changed value is stored, and only then does updateAll run.
		if (i != CityEngine.getIntAt6(0, u))
		{
			CityEngine.setIntB(0, i, u);
			CityEngine2.updateAll(u);
		}
	}

	private static void writeStateAndFlags(PlaybackTrack u, PlaybackTrack src)
	{
		// Low byte of state first, then low byte of flags.
		CityEngine2.writeByte((byte) src.state, u);
		CityEngine2.writeByte((byte) src.flags, u);
	}

	// Releases the render lock taken by the calling thread
	public static void exitRender() {
		// Counter 1 belongs to the thread of CityEngine2.city and counter 0 to every other thread.
		CityEngine2.cellCounts[Thread.currentThread() == CityEngine2.city.thread ? 1 : 0]--;
	}

	public static boolean isFirstMatch(PlaybackTrack u)
	{
		PlaybackTrack tr = (PlaybackTrack) u.slots[3];
		return CityEngine2.matchesTail(CityEngine2.getTailShort(u), tr);
	}

	public static boolean isTypeThree(PlaybackTrack u)
	{
		// Needs nonzero flags and slot-0 entry 1 equal to 3.
		if (u.flags != 0 && 3 == CityEngine2.getSlotValue0(1, u))
			return true;
		return false;
	}

	private static void enqueueNew(byte byte0, int i, int j, boolean flag, PlaybackTrack u)
	{
		CityEngine2.enqueue(new PlaybackTrack(byte0, i, j), flag, u);
	}

	public static boolean isReadyToPlay(PlaybackTrack u)
	{
		if (CityEngine.isTypeThree(u) && CityEngine2.hasPending(u))
			return true;
		return false;
	}

	public static byte getLevelBand(PlaybackTrack u)
	{
		// 90 and up gives 5, 70 gives 4, 50 gives 3, 25 gives 2, and anything lower gives 0. For
		// example, 60 gives 3, and band 1 is never returned.
		int j = CityEngine2.getPercent(u);
		if (90 <= j)
			return 5;
		if (70 <= j)
			return 4;
		if (50 <= j)
			return 3;
		if (25 <= j)
			return 2;
		return 0;
	}

	public static byte getLevelFromList(int i)
	{
		int iter;
		// Counts down from 6 to the first index whose table value does not exceed i. If table 0
		// rose with the index, i = 15 against values ending 12, 18 at 5, 6 would give 5.
		for (iter = 6; i < CityEngine2.lookupValue((byte) 0,
				(byte) iter); iter--);
		return (byte) iter;
	}

	public static boolean  hasPending(PlaybackTrack u) {
	    return u.state != 0;
	}

	public static boolean hasFlags(PlaybackTrack u)
	{
		return u.flags != 0 ? true : false;
	}

	public static boolean hasNonZeroByte(PlaybackTrack u)
	{
		return readByte(u) != 0 ? true : false;
	}

	public static boolean isRenderable(PlaybackTrack u)
	{
		return CityEngine.getShortAt(7, u) != 0 ? true : false;
	}

	/**
	 * Only the low byte of state is compared with 2.
	 */
	public static boolean isNotTypeTwo(PlaybackTrack u)
	{
		return (byte) u.state != 2 ? true : false;
	}

	public static boolean isDirtyOne(PlaybackTrack u)
	{
		return (byte) u.state == 1 ? true : false;
	}

	public static boolean isModeSet(PlaybackTrack u)
	{
		return (byte) u.mode != 0 ? true : false;
	}

	public static boolean hasPendingUpdate(PlaybackTrack u)
	{
		return u.state != 0 ? true : false;
	}

	/**
	 * Tests mode, not state.
	 */
	public static boolean isStateZero(PlaybackTrack u)
	{
		return (byte) u.mode == 0 ? true : false;
	}

	public static boolean isVisibleAndPlaying(PlaybackTrack u)
	{
		if (CityEngine.isStateIdle(u) && CityEngine2.isFree(u))
			return true;
		return false;
	}

	public static int getIndexedValue(byte byte0, PlaybackTrack u)
	{
		// Entries from 20 upwards are addressed by type byte, so type 3 reads entry 22.
		return CityEngine2.getSlotValue(20 + byte0 - 0, u);
	}

	public static short getShortZero(PlaybackTrack u)
	{
		return CityEngine.getShortAt(0, u);
	}

	public static short getShortOne(PlaybackTrack u)
	{
		return CityEngine.getShortAt(1, u);
	}

	public static void detachFirst(Slot slot)
	{
		PlaybackTrack v = slot.first;
		// The detached track's count in slot-2 entry 1 drops by one before the reference is
		// cleared and the slot is trimmed.
		CityEngine.setIntA(1, CityEngine2.getTableValue(1, v) - 1, v);
		slot.first = null;
		CityEngine2.trimTo3(slot);
	}

	public static void detachSecond(Slot slot)
	{
		PlaybackTrack v = slot.second;
		CityEngine.setIntA(1, CityEngine2.getTableValue(1, v) - 1, v);
		slot.second = null;
		CityEngine2.trimTo2(slot);
	}

	public static void initWithShort(PlaybackTrack p, short word, int i, int j, PlaybackTrack u)
	{
		// Position and mode are set first, then the parent link in slot 3, and level ends at 0.
		CityEngine.setStateAndPos(word, i, j, u);
		u.slots[3] = p;
		u.level = 0;
	}

	private static void setStateAndPos(short word, int i, int j, PlaybackTrack u)
	{
		CityEngine2.setPos(i, j, u);
		u.mode = word;
	}

	public static void initChild53(PlaybackTrack u)
	{
		// initChild8 fills slot 8 before the new kind-53 track goes into slot 14.
		CityEngine.initChild8(u);
		PlaybackTrack tr = new PlaybackTrack(53);
		u.slots[14] = tr;
	}

	public static void prepareWithNegOne(PlaybackTrack u)
	{
		CityEngine2.resetPlayback(u);
		CityEngine.setShortArrayAt(2, (short) -1, u);
	}

	public static void setTypeEight(byte byte0, PlaybackTrack u)
	{
		CityEngine.setShortArrayAt(8, (short) byte0, u);
	}

	public static PlaybackTrack getCurrentChild()
	{
		// Path: root2, its parent, that node's slot 3, then its slot 2.
		return CityEngine.getChild2(CityEngine.getChild3(CityEngine2.getParent(CityEngine.getRoot2())));
	}

	public static void initChild8(PlaybackTrack u)
	{
		// After the reset, a new track built from u and 3 is stored in slot 8 and then inserted as
		// a child of u.
		CityEngine.resetState2(u);
		PlaybackTrack tr = new PlaybackTrack(u, 3);
		u.slots[8] = tr;
		CityEngine.insertChild((PlaybackTrack) u.slots[8], u);
	}

	public static boolean isLastInChain(PlaybackTrack u)
	{
		PlaybackTrack u2;
		// Follows primary-child links to the last track and compares that track with root2 by
		// reference.
		do
		{
			u2 = u;
			u = CityEngine.getPrimaryChild(u);
		}
		while (u != null);
		if (u2 == CityEngine.getRoot2())
			return true;
		return false;
	}

	public static PlaybackTrack getSlotEntry(int i, PlaybackTrack u)
	{
		// The slot-6 array must be PlaybackTrack[] and i must be inside it.
		return ((PlaybackTrack[]) u.slots[6])[i];
	}

	public static void initEntry46Slot9(PlaybackTrack u)
	{
		CityEngine.resetState2(u);
		PlaybackTrack tr = new PlaybackTrack(46);
		u.slots[9] = tr;
	}

	public static void setClipRect(int i, int j, int i1, int j1, PlaybackTrack u)
	{
		((Graphics) u.slots[2]).setClip(i, j, i1, j1);
	}

	private static byte classifyByte(byte byte0)
	{
		// 95 to 97 and 98 to 100 both map to 0 to 2, so 99 gives 1. Any other value gives 5.
		byte byte1 = 5;
		if (95 <= byte0 && byte0 <= 97)
			byte1 = (byte) (byte0 - 95);
		else if (98 <= byte0 && byte0 <= 100)
			byte1 = (byte) (byte0 - 98);
		return byte1;
	}

	public static void resetState2(PlaybackTrack u)
	{
		CityEngine2.clearState(u);
		u.mode = 2;
		u.level = 1;
	}

	public static PlaybackTrack getFirstChild(PlaybackTrack u)
	{
		return (PlaybackTrack) CityEngine2.getChildFromIndex(1, (PlaybackTrack) u.slots[4]);
	}

	public static PlaybackTrack findByBytes(PlaybackTrack p1, PlaybackTrack p2)
	{
		return CityEngine.appendBytes((byte[]) p1.slots[0], p2);
	}

	public static boolean isInBounds(int i, int j)
	{
		// x in 23 to 72 and y in 13 to 57, lower bounds inclusive and upper bounds exclusive.
		if (23 <= i && i < 73 && 13 <= j && j < 58)
			return true;
		return false;
	}

	public static void iterateUntilDone(PlaybackTrack u1, int i, int j, PlaybackTrack u3)
	{
		// u3 must be non-null at entry. The loop stops at the first track where hitTest or
		// tryRewrite succeeds, or when the primary chain runs out.
		do
		{
			if (CityEngine2.hitTest(u1, i, j, u3))
				break;
			if (CityEngine.tryRewrite(u1, i, j, u3))
				break;
			u3 = CityEngine.getPrimaryChild(u3);
		}
		while (u3 != null);
	}

	public static void copyBytesUntilZero(byte bytes1[], byte bytes2[], int i, int j, int k)
	{
		// Copies at most k bytes. A zero byte is copied and then ends the copy, so the terminator
		// is kept.
		for (int l = 0; l < k; l++)
		{
			bytes1[i + l] = bytes2[j + l];
			if (bytes2[j + l] == 0)
			{
				return;
			}
		}

	}

	public static void fadeIn(boolean flag, Slot sl)
	{
		// Bit 28 of the owner's word; fadeOut uses bit 24.
		CityEngine.setBit(28, flag, sl.owner);
	}

	public static void fadeOut(boolean flag, Slot sl)
	{
		CityEngine.setBit(24, flag, sl.owner);
	}

	private static byte getByteOneOf(Slot sl)
	{
		return CityEngine.getByteOfWord(1, sl.owner);
	}

	public static int getHighWord(PlaybackTrack u)
	{
		// An arithmetic shift, so a negative entry 4 yields a negative high half.
		return CityEngine2.getSlotValue0(4, u) >> 16;
	}

	public static int getNodeIndex(Node nod)
	{
		return nod.info.values[0];
	}

	private static byte getByteOfWord(int i, PlaybackTrack u)
	{
		// Byte i of slot-0 entry 0: i = 1 takes bits 8 to 15, so 0x1234 gives 0x12.
		return (byte)(0xff & CityEngine2.getSlotValue0(0, u) >> (i << 3));
	}

	public static boolean hasBit(int i, PlaybackTrack u)
	{
		// Tests bit i of slot-0 entry 0.
		if ((CityEngine2.getSlotValue0(0, u) >> i & 1) == 1)
			return true;
		return false;
	}

	public static short getPrimaryShort(PlaybackTrack u)
	{
		return CityEngine.getShortAt(0, u);
	}

	public static void initAndReset(PlaybackTrack u)
	{
		CityEngine.initChild8(u);
		CityEngine2.putShort(0, (short) 0, u);
	}

	public static void resetRows(PlaybackTrack u)
	{
		CityEngine2.setSlot5(1, 0, u);
	}

	public static void setShortArrayAt(int i, short word, PlaybackTrack u)
	{
		((short[]) u.slots[0])[i] = word;
	}

	public static int mapCodeToValue(int i)
	{
		// Only these five codes map specially; any other code gives 1.
		switch (i)
		{
		case -119:
			return 8;
		case -115:
			return 7;
		case -118:
			return 5;
		case -116:
			return 4;
		case -117:
			return 3;
		}
		return 1;
	}

	public static boolean isNonZeroCount(PlaybackTrack u)
	{
		return CityEngine.getInt2(u) != 0;
	}

	public static int getInt2(PlaybackTrack u)
	{
		return CityEngine2.getSlotValue0(2, u);
	}

	public static short getTableEntry(int i, ShortTable table)
	{
		// Records are eight shorts wide and field 2 is read, so i = 3 reads data[26].
		return table.data[(i << 3) + 2];
	}

	public static short getShortAt(int i, PlaybackTrack u)
	{
		return ((short[]) u.slots[0])[i];
	}

	public static int getIntAt(int i, PlaybackTrack u)
	{
		return ((int[]) u.slots[1])[i];
	}

	public static int getIntAt4(int i, PlaybackTrack u)
	{
		return ((int[]) u.slots[4])[i];
	}

	public static int getIntAt6(int i, PlaybackTrack u)
	{
		return ((int[]) u.slots[6])[i];
	}

	public static int readTypeOne(short s, PlaybackTrack u)
	{
		return CityEngine.readTypedValue(s, 1, u);
	}

	public static int readTypeThree(short s, PlaybackTrack u)
	{
		return CityEngine.readTypedValue(s, 3, u);
	}

	private static int getFour()
	{
		return 4;
	}

	private static int readTypeFive(short s, PlaybackTrack u)
	{
		return CityEngine.readTypedValue(s, 5, u);
	}

	private static PlaybackTrack getChildAt53(short s, PlaybackTrack u)
	{
		return CityEngine.getElementAt(s, 53, u);
	}

	private static void updateAllChildren(PlaybackTrack u)
	{
		// The count comes from slot-6 entry 0 and the tracks from the slot-8 array.
		for (int i = 0; i < CityEngine.getIntAt6(0, u); i++)
			CityEngine.dispatch(((PlaybackTrack[]) u.slots[8])[i]);

	}

	public static void initEntry46(PlaybackTrack u)
	{
		CityEngine.resetState2(u);
		PlaybackTrack tr = new PlaybackTrack(46);
		u.slots[8] = tr;
	}

	public static void setShortAt(int i, int j, PlaybackTrack u)
	{
		// Row count is reset before the value, truncated to short, is stored in the slot-9 array.
		CityEngine.resetRows(u);
		((short[]) u.slots[9])[i] = (short) j;
	}

	public static void setIntA(int i, int j, PlaybackTrack u)
	{
		((int[]) u.slots[2])[i] = j;
	}

	public static void setIntB(int i, int j, PlaybackTrack u)
	{
		((int[]) u.slots[6])[i] = j;
	}

	public static PlaybackTrack getRoot2()
	{
		return (PlaybackTrack) CityEngine2.currentNode.slots[1];
	}

	private static boolean containsNode(PlaybackTrack current, PlaybackTrack target) 
    {
        // Walks the primary-child chain from current and compares each track with target by
        // reference; a null start gives false.
        while (current != null) 
        {
            if (current == target) 
            {
                return true;
            }
            current = CityEngine.getPrimaryChild(current);
        }
        
        return false;
    }

	private static short interpolate(byte byte0, short i, short j)
	{
		int temp = 0;
		// Kind 0 gives 0, kind 1 half the difference, and any other kind the whole difference. (1,
		// 10, 3) gives 3, and (1, 3, 10) gives -4 because the shift rounds down.
		if (byte0 != 0)
		{
			temp = (short)(i - j);
			if (byte0 == 1)
				temp >>= 1;
		}
		return (short) temp;
	}

	/**
	 * Each accessor casts a fixed slot, so a slot holding another type throws ClassCastException.
	 */
	public static PlaybackTrack getParent(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[0];
	}

	public static PlaybackTrack getNext(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[1];
	}

	public static PlaybackTrack getChild2(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[2];
	}

	public static PlaybackTrack getChild3(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[3];
	}

	public static PlaybackTrack getChild5(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[5];
	}

	public static PlaybackTrack getChild14(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[14];
	}

	public static PlaybackTrack getChild19(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[19];
	}

	public static PlaybackTrack getChild22(PlaybackTrack u)
	{
		return (PlaybackTrack) u.slots[22];
	}

	public static short getScoreShort(PlaybackTrack u)
	{
		// Converts value 0 of the slot-7 track to a short.
		return CityEngine2.toShortValue(CityEngine2.getChildValue(0, (PlaybackTrack) u.slots[7]));
	}

}
