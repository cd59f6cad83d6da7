/*
 * Static helpers over a shared graph of Record objects. There are typed accessors for the short
 * array in slot 0, the int arrays in slots 2 and 6 and the short array in slot 9, and for the
 * mode, shade, state and phase fields. There are walkers over linked lists and sibling chains, and
 * big-endian encoders for bytes, shorts, ints and UTF-16 text. Lifecycle steps cover releasing a
 * media Player and shutting the MIDlet down. The static root record is the global context: getRoot
 * returns its slot 1, and many helpers read or lock that record. Counts, activation and
 * registration are delegated to ScriptRunner, so the order of those calls matters.
 */
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class BytecodeOptimizer {

    public static boolean paused;

    // Static fields

    public static int[] counters;

    public static boolean enabled = true;

    public static int depth;

    public static Renderer canvas;

    public static simcitysocieties midlet;

    public static boolean dirty;

    public static Object lock;

    public static int[] slotCounts;

    /**
     * Holds the global context: getRoot returns its slot 1, so it must be set before any helper
     * that calls getRoot runs.
     */
    public static Record root;

    public static Record pending;

    /**
     * Passed to tryUpgrade during shutdown before the runner handle is released.
     */
    public static Record activeObject;

    public static simcitysocieties app;

    public static short[] shortBuffer;

    /**
     * Releases the slot for this type, then asks encodeOpcode for related types and repeats the
     * whole step on each one, depth first. The recursion ends only along branches where
     * encodeOpcode reports zero related types.
     */
    public static void updateNeighbors(int type, byte value, Record record) {
        ScriptRunner.releaseSlot(type, value, record);
        // A fresh nine-entry buffer is made on each call, so encodeOpcode must never report more
        // than nine entries.
        int[] slots = new int[9];
        int count = encodeOpcode(type, slots, record);
        for (int i = 0; i < count; i++) {
            updateNeighbors(slots[i], value, record);
        }
    }

    /**
     * Moves a third of the remaining distance per call, but at least one unit, so repeated calls
     * slow down near the target without overshooting it. For example, 0 toward 10 gives 3, 9
     * toward 10 gives 10, and equal values are returned unchanged.
     */
    private static int stepToward(int current, int target, Record record) {
        int delta = target - current;
        if (delta < 0) {
            delta = -delta;
        }
        int step = delta / 3;
        if (step < 1) step = 1;
        int dir = (current == target) ? 0 : (current < target) ? step : -step;
        return current + dir;
    }

    /**
     * Int slot 6 holds the child count at index 1 and the selected index at index 0. Only the
     * selected child is set active and every other child inactive. The count is re-read on each
     * pass.
     */
    public static void refreshChildren(Record record) {
        for (int i = 0; i < getInt6(1, record); i++) {
            Record child = ((Record[]) record.slots[7])[i];
            boolean visible = (i == getInt6(0, record));
            ScriptRunner.setActive(visible, child);
        }
    }

    /**
     * A record of type 0x77 answers from its own state. Any other type defers to the parent that
     * ScriptRunner finds for the root record, not for this one.
     */
    public static boolean hasActiveFlag(Record record) {
        if (record.typeCode != 0x77)
            return hasActiveFlag(ScriptRunner.findParentOf(getRoot()));
        return (record.state != 0);
    }

    /**
     * Runs the search only while short flag 7 of the root is zero and then sets it to 1, so later
     * calls do nothing. The flag is set even when slot 7 is null.
     */
    public static void resetFocus() {
        Record r = getRoot();
        if (getShort0(7, r) == 0) {
            Record child7 = (Record) r.slots[7];
            if (child7 != null)
                searchChain(child7, -116, -1, child7);
            setShort0(7, (short) 1, r);
        }
    }

    /**
     * Clears only the first matching entry among the first four children in slot 1. If nothing
     * matches, the array is left unchanged. The children array must hold at least four entries
     * unless the match comes earlier.
     */
    public static void removeChild2(Record remove, Record parent) {
        acquireLock();
        try {
            Record[] children = (Record[]) parent.slots[1];
            int i = 0;
            while (i < 4) {
                if (children[i] == remove) {
                    children[i] = null;
                    break;
                }
                i++;
            }
        } finally {
            // Runs in finally so that pending work is flushed even when the cast or the scan
            // throws.
            ScriptRunner.flushPending();
        }
        return;
    }

    /**
     * Locks the root before storing the level index in short 0 and the tile type in phase, and
     * locks it again after the trigger check.
     */
    public static void setLevel(short levelIndex, short tileType, Record record) {
        setLocked(true, getRoot());
        setShort0(0, levelIndex, record);
        record.phase = tileType;
        ScriptRunner.checkTrigger(record);
        setLocked(true, getRoot());
        return;
    }

    private static void bindLatest(Record node) {
        ScriptRunner.initPointers(node);
        // takeSlot with -1 takes the next free entry from the slot 4 record and advances its
        // counter, so each call binds a different entry.
        Record last = (Record) takeSlot(-1, (Record) node.slots[4]);
        node.slots[7] = last;
    }

    private static short[] readShortArray(int count, Record record) {
        short[] arr = new short[count];
        for (int i = 0; i < count; i++) {
            arr[i] = readVarInt(record);
        }
        return arr;
    }

    private static void bindNewest(Record node) {
        ScriptRunner.initPointers(node);
        // Same steps as bindLatest: init pointers, take the next entry and store it in slot 7.
        Record last = (Record) takeSlot(-1, (Record) node.slots[4]);
        node.slots[7] = last;
    }

    /**
     * Follows the Slot in slot 0 to its owner. While owners have type 0x77, the walk goes up
     * through them. The first owner of another type has its player released.
     */
    public static void refreshOwner(Record record) {
        Slot cur = (Slot) record.slots[0];
        Record owner = cur.owner;
        if (owner.typeCode != 0x77)
            releasePlayerOf(owner);
        else
            refreshOwner(owner);
    }

    /**
     * Acts only on records with nonzero state. It optionally reactivates the slot 0 record first,
     * then updates slots and sets phase to 1.
     */
    public static void collapseNode(boolean flag, Record record) {
        if (record.state != 0) {
            if (flag) {
                ScriptRunner.setActive(true, (Record) record.slots[0]);
            }
            updateSlots(record);
            record.phase = 1;
        }
    }

    /**
     * State is cleared before the first entry of the slot 2 array is updated and released.
     */
    public static void hideNode(Record dim) {
        dim.state = 0;
        updateSlots(((Record[]) dim.slots[2])[0]);
        releaseTree(((Record[]) dim.slots[2])[0]);
    }

    /**
     * Type 0xc5 keeps the mode in value slot 0. All other types keep it in value slot 3.
     */
    public static void applyMode(int mode, Record target) {
        if (target.typeCode != 0xc5)
            ScriptRunner.setSlotValue(3, mode, target);
        else
            ScriptRunner.setSlotValue(0, mode, target);
    }

    /**
     * Detaches the record from the runner instance's slot 0 children, then frees the Player in
     * slot 2. Any Throwable is swallowed, so flushPending here still runs; removeChild2 also
     * flushes on its own.
     */
    private static void releasePlayer(Record record) {
        acquireLock();
        try {
            Record f = ScriptRunner.getInstance();
            removeChild2(record, (Record) f.slots[0]);
            ((Player) record.slots[2]).deallocate();
        } catch (Throwable t) {
        }
        ScriptRunner.flushPending();
        return;
    }

    /**
     * Indexes above 1 are shifted down by one into the slot 16 array, while 0 and 1 map to
     * themselves. Thus 0→0, 1→1, 2→1 and 3→2.
     */
    private static void linkNeighbor(byte index, Record src, Record target) {
        Record ptr = 1 < index ? ((Record[]) target.slots[16])[index - 1] : ((Record[]) target.slots[16])[index];
        ScriptRunner.attachChild(src, ptr);
    }

    public static short getCapacity(Record record) {
        // Nonzero short flag 5 selects the phase of the slot 9 record. Otherwise ScriptRunner
        // reads slot 9.
        return getShort0(5, record) != 0 ? getF2Short((Record) record.slots[9]) : ScriptRunner.readSlot9((Record) record.slots[9]);
    }

    public static int getCount(Record record) {
        // Both branches read count 1, so the type test does not change the result.
        return (int) ((record.typeCode == 0xca) ? ScriptRunner.readCount(1, record) : ScriptRunner.readCount(1, record));
    }

    public static boolean isEnabled(Record record) {
        // Uses the same 0x77 rule as hasActiveFlag, but type 0x77 asks ScriptRunner whether the
        // cache from getOrCreateCache is actionable.
        if (record.typeCode != 0x77)
            return isEnabled(ScriptRunner.findParentOf(getRoot()));
        return ScriptRunner.isActionable(getOrCreateCache());
    }

    public static void initPanel(int width, Record parent) {
        // The layout is set up before int slot 6 index 3 is written and before the type 136 record
        // is created in slot 14 and linked.
        ScriptRunner.initLayout(width, parent);
        setIntSlot6(3, 81, parent);
        parent.slots[14] = new Record(136);
        linkPanel((Record) parent.slots[14], parent);
    }

    public static void incrementCounter(Record record) {
        // Raises value 1 of int slot 2 by one through setValue2, then sets the first short in slot
        // 5 to 1.
        ScriptRunner.setValue2(1, getInt2(1, record) + 1, record);
        short[] shorts = (short[]) record.slots[5];
        shorts[0] = 1;
    }

    public static void setPairValue(int first, int second, Record baseRecord) {
        // The same pair is applied to both the slot 5 and slot 6 records.
        ScriptRunner.tick(first, second, (Record) baseRecord.slots[5]);
        ScriptRunner.tick(first, second, (Record) baseRecord.slots[6]);
    }

    public static void hideIfIdle(Record record) {
        // Only type 0x58 records with zero state are hidden. Anything else returns untouched.
        if (record.typeCode != 0x58)
            return;
        if (record.state == 0)
            hideNode(record);
    }

    public static void refreshFromChild(int from, Record current) {
        // Stores the value in slot 5 first, so refreshFlags reads the new count for the buttons in
        // slot 7.
        ScriptRunner.setSlotValue(5, from, current);
        Record buttons = (Record) current.slots[7];
        refreshFlags(ScriptRunner.readCount(5, current), false, buttons);
    }

    // An index of -1 takes the next slot and advances the counter.
    public static Object takeSlot(int index, Record record) {
        // Reads counter 1 and writes it back increased by one, then uses the old value. For
        // example, counter 2 returns slots[2] and leaves the counter at 3. An explicit index
        // leaves the counter alone. Nothing checks the index against the slot 4 array length.
        if (index == -1) {
            int count = ScriptRunner.readCount(1, record);
            ScriptRunner.setSlotValue(1, count + 1, record);
            index = count;
        }
        Object[] slots = (Object[]) record.slots[4];
        return slots[index];
    }

    public static void rebuildList(Record record) {
        // Pointers of the slot 8 list are cleared before the record is removed from that list.
        ScriptRunner.clearPointers((Record) record.slots[8]);
        removeFromList2(record, (Record) record.slots[8]);
    }

    public static void fillRemaining(Record l) {
        // The shortfall is value 1 of int slot 2 minus computeValue2. For example, 10 − 7 gives 3.
        int val2 = getInt2(1, l) - computeValue2(l);
        // Continues only when readByteAt is not 1 and the shortfall is positive. A zero or
        // negative gap returns immediately.
        if (!(readByteAt(l) != 1 && val2 > 0)) return;

        ScriptRunner.detachFromList(l, val2, ScriptRunner.findFirstChild(ScriptRunner.getSentinel()));
    }

    public static boolean matchesByte(short index, byte key, Record record) {
        byte slotValue = (byte) ScriptRunner.readFieldByte(index, 0, record);
        return (slotValue == key) ? true : false;
    }

    /**
     * Order matters: the flag is set, the active object gets its upgrade step, the runner handle
     * is released and gc is hinted before the browser request. Exceptions from platformRequest are
     * ignored so that notifyDestroyed is still reached.
     */
    public static void shutdown(simcitysocieties midlet) {
        midlet.enabledFlag = true;
        tryUpgrade(activeObject);
        ScriptRunner.releaseHandle(ScriptRunner.getInstance());
        System.gc();
        if (midlet.launchBrowser)
            try {
                ((MIDlet) midlet).platformRequest(midlet.exitUrl);
            } catch (Exception e) {
            }
        ((MIDlet) midlet).notifyDestroyed();
    }

    // Writes the digits so that they end before index 15; returns the start index.
    public static int formatDecimal(byte[] dest, int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }

        int p = 15;
        dest[p] = 0;
        do {
            dest[--p] = (byte) ('0' + value % 10);
            value /= 10;
        } while (value != 0);

        if (negative) {
            dest[--p] = '-';
        }
        return p;
    }

    public static boolean isRunning(Record record) {
        // Type 17 counts as running whatever its state is.
        return (record.typeCode == 17) ? true : (record.state != 0);
    }

    /**
     * Walks the list that starts at slot 4 and follows slot 1 links. Every entry that ScriptRunner
     * reports available is added to the record's list.
     */
    private static void attachMatching(Record record, Record target) {
        Record l = (Record) target.slots[4];
        while (l != null) {
            if (ScriptRunner.isAvailable(l))
                addToList(record, l);
            l = (Record) l.slots[1];
        }
    }

    /**
     * Returns the node just before target, or null when target is the head or the list is empty.
     * If target is absent, the walk ends at null and the last node is returned.
     */
    public static Record findPrevious(Record target, Record listHead) {
        Record prev = null;
        Record current = (Record) listHead.slots[4];
        while (current != null && target != current) {
            prev = current;
            current = (Record) current.slots[1];
        }
        return prev;
    }

    public static short getSlotWidth(Record record) {
        // Takes entry 0 of the slot 7 record and returns its mode.
        Record rec = (Record) record.slots[7];
        Record targetSlot = ScriptRunner.getSlot(0, rec);
        return getBShort(targetSlot);
    }

    public static boolean hasFlagSet(short index, Record record) {
        // Column 4 is read as a signed byte, so any value with the top bit set reads as negative
        // and counts as set.
        byte slotValue = (byte) ScriptRunner.readFieldByte(index, 4, record);
        return (slotValue < 0);
    }

    public static int hitTest(Record gr, int t, int a, Slot itemdata) {
        return ScriptRunner.hitTest(gr, t, a, true, itemdata);
    }

    public static int getOffsetWidth(Record record) {
        // Uses the upper 16 bits of count 3. Type 0x8f skips adding count 13.
        return (record.typeCode == 0x8f) ? getHighBits(record) : getHighBits(record) + ScriptRunner.readCount(13, record);
    }

    /**
     * Markers are cleared and int slot 6 index 1 takes the layout before slot 8 gets a fresh
     * 16-entry array.
     */
    public static void resetSlots(int layout, Record parent) {
        clearMarkers(parent);
        parent.slots[8] = null;
        setIntSlot6(1, layout, parent);
        parent.slots[8] = new Record[16];
    }

    public static int getDisplayCount(Record record) {
        // Prepared active records report the phase of their slot 2 record. Other records report
        // count 1.
        if (hasData2(record)) {
            return getF2((Record) record.slots[2]);
        }
        return ScriptRunner.readCount(1, record);
    }

    public static short[] getBounds(Record record) {
        // Fixed order: mode, shade, short 0, phase.
        return packShorts4(record.mode, record.shade, getShort0(0, record), record.phase);
    }

    private static void linkOrCreate(byte index, int defaultValue, Record parent) {
        // A default of -1 links a plain type 6 record. Any other value links a progress record
        // scaled against 100.
        if (defaultValue == -1)
            linkNeighbor(index, new Record(6), parent);
        else
            linkNeighbor(index, createProgressBar(defaultValue, 100), parent);
    }

    public static int getFreeCount(Record record) {
        // When the first entry of slot 5 is finished, the slot count of the data record is
        // subtracted from count 1. Otherwise all of count 1 is returned.
        int freeCount = 0;
        Record ptr = ScriptRunner.getFirstEntry((Record) record.slots[5]);
        if (ScriptRunner.isFinished(ptr)) {
            freeCount = ScriptRunner.countSlots(getData(record));
        }
        return ScriptRunner.readCount(1, record) - freeCount;
    }

    public static int getTotalSpan(Record useFlag) {
        // Type 143, which is 0x8f, gives the display size alone. Other types add count 14.
        return (useFlag.typeCode == 143) ? ScriptRunner.getDisplaySize(useFlag) : ScriptRunner.getDisplaySize(useFlag) + ScriptRunner.readCount(14, useFlag);
    }

    public static void setBounds(short x, short y, short width, short height, Record record) {
        // x is shifted by short 1 and y by the owner value before the span is stored.
        x = (short) (x + getC1(record));
        y = (short) (y + ScriptRunner.getOwnerNode(record));
        ScriptRunner.setRectSpan(x, y, width, height, record);
    }

    /**
     * Writes each char as two bytes, high byte first, with no length prefix. dst needs room for
     * twice the length from i. For "A" the bytes are 0x00 and 0x41, and i+2 is returned.
     */
    public static int writeUtf(String s, byte[] dst, int i) {
        int len = s.length();
        int k = i;
        for (int j = 0; j < len; j++) {
            char ch = s.charAt(j);
            dst[k++] = (byte) (ch >>> 8);
            dst[k++] = (byte) (ch & 0xFF);
        }
        return k;
    }

    /**
     * Int slot 2 indices 4 and 5 hold the offset; setRect2 also fills 6 and 7. initInts allocates
     * twelve entries.
     */
    public static void setOffset(short x, short y, Record record) {
        ((int[]) record.slots[2])[4] = x;
        ((int[]) record.slots[2])[5] = y;
    }

    private static boolean matchesSecondType(Record l) {
        // Checks column 0 of the slot 3 record at the index held in mode against 2.
        return matchesByte(l.mode, (byte) 2, (Record) l.slots[3]);
    }

    public static boolean isEmptyRoot(Record record) {
        // True only when shade is zero and the slot 14 lookup reports no free slots.
        return (record.shade == 0 && ScriptRunner.getFreeSlots(ScriptRunner.isEmptyNode((Record) record.slots[14])) == 0) ? true : false;
    }

    public static void advanceSlot(Record dim) {
        // Slots are swapped before the buttons in slot 7 are refreshed from count 5.
        swapSlots(dim);
        Record buttons = (Record) dim.slots[7];
        refreshFlags(ScriptRunner.readCount(5, dim), false, buttons);
    }

    public static boolean isUnlinked(Record record) {
        // True when the first slot 5 entry is unfinished and the low byte of mode is zero.
        return (!ScriptRunner.isFinished(ScriptRunner.getFirstEntry((Record) record.slots[5])) && (byte) record.mode == 0) ? true : false;
    }

    public static int resolveAlias(int pos, Record currentTab) {
        // A nonzero entry in short slot 9 replaces the position, following one hop only. With
        // entry 3 set to 7, pos 3 becomes 7 and 7 is not looked up again.
        if (((short[]) currentTab.slots[9])[pos] != 0)
            pos = ((short[]) currentTab.slots[9])[pos];
        return pos;
    }

    public static int toIndex(int keyCode) {
        // Codes 30 to 79 shift down to 0 to 49. All others pass through unchanged, so a result in
        // 0 to 49 can come from either path.
        if (keyCode >= 30 && keyCode <= 79) {
            return keyCode - 30;
        } else {
            return keyCode;
        }
    }

    public static int getAvailable(Record record) {
        // Without playing audio, the fixed figure 8 is reported.
        if (isPlayingAudio(record))
            return ScriptRunner.getEntryCount((Record) record.slots[5]);
        else
            return 8;
    }

    public static void resetState(Record record) {
        // Marks the record dirty, resets short 2 to -1, drops slot 6 and sets short 5 to 1.
        markDirty(record);
        setShort0(2, (short) -1, record);
        record.slots[6] = null;
        setShort0(5, (short) 1, record);
    }

    public static boolean isReachable(int gx, int gy, Record dimDef) {
        // The cell must lie inside the grid. It is then reachable if the definition is active, or
        // if the far corner of its footprint is inside too. For a footprint of 3 at (5,5), that
        // corner is (3,3).
        if (ScriptRunner.isInsideGrid(gx, gy)) {
            if (ScriptRunner.hasActive(dimDef) || ScriptRunner.isInsideGrid(gx - getFootprint(dimDef) + 1, gy - getFootprint(dimDef) + 1))
                return true;
        }
        return false;
    }

    public static void processAlert(Record record) {
        // The slot 11 flags are reset only when the slot 13 record reports a trigger.
        if (ScriptRunner.isTriggered((Record) record.slots[13]))
            ScriptRunner.resetFlags((Record) record.slots[11]);
    }

    public static boolean isValidCell(int col, int row, Record cursor) {
        // Cell values 0 to 27 inclusive are valid. Negative bytes and larger values are not.
        byte cellVal = getCellByte(col, row, cursor);
        return (cellVal >= 0 && cellVal <= 27);
    }

    public static void applyState(int value, Record record) {
        // Every type drops the entry. Type 193 also clears its state flag afterwards.
        if (record.typeCode != 193) {
            ScriptRunner.dropEntry(value, record);
            return;
        }
        ScriptRunner.dropEntry(value, record);
        setStateFlag(false, record);
    }

    public static void attachInput(Edge clean, Record interacting) {
        // The edge is stored in slot 5 before input is applied at index 0.
        interacting.slots[5] = clean;
        applyInput(ScriptRunner.getIndexOf(0, interacting), interacting);
    }

    public static void setRect2(short x, short y, short width, short height, Record destination) {
        int[] values = (int[]) destination.slots[2];
        values[4] = x;
        values[5] = y;
        values[6] = width;
        values[7] = height;
    }

    /**
     * Writes the int as four big-endian bytes: high half first, each half high byte first.
     * 0x12345678 becomes 12 34 56 78.
     */
    private static void setIntPair(int current, Record record) {
        short high = (short) ((current & 0xffff0000) >> 16);
        short low = (short) (current & 0xffff);
        writeShort(high, record);
        writeShort(low, record);
    }

    public static void initLinked(Record role, short w, int co, int cn, Record record) {
        // Size and base width come first, then slot 3 takes the role and shade is reset to 0.
        setRectInit(w, co, cn, record);
        record.slots[3] = role;
        record.shade = 0;
    }

    public static short[] packShorts4(short a, short b, short c, short d) {
        short[] result = new short[4];
        result[0] = a;
        result[1] = b;
        result[2] = c;
        result[3] = d;
        return result;
    }

    private static Record createProgressBar(int value, int max) {
        // Integer percentage, so 50 of 200 gives 25. max must be nonzero, and value times 100 must
        // fit in an int.
        int popup = value * 100 / max;
        Record p = new Record(popup, 6);
        ScriptRunner.initSlot(createFromByte((byte) 37), p);
        return p;
    }

    public static Record getParentRef(Record record) {
        return (Record) record.slots[2];
    }

    private static void writeBytesOf(Record record, Record link) {
        // Only the low byte of state and phase are kept, written state first.
        writeByte((byte) link.state, record);
        writeByte((byte) link.phase, record);
    }

    public static int getSymbolCode(Record record) {
        return (record.typeCode != 180) ? 71 : 66;
    }

    public static void updateSlots(Record slots) {
        // Always works against slot 8 of the root record.
        updateSlots2(slots, (Record) getRoot().slots[8]);
    }

    public static void attachChildTo(Record child, Record parent) {
        // Value 0 is set to 1 and slot 7 holds the child before the parent is registered.
        ScriptRunner.setSlotValue(0, 1, parent);
        parent.slots[7] = child;
        ScriptRunner.register(parent);
    }

    public static void setSize(int width, int height, Record r) {
        r.state = (short) width;
        r.phase = (short) height;
    }

    public static boolean isFull(Record linker) {
        // Needs a nonzero phase and count 1 exactly 3. Any other count is not full.
        return (linker.phase != 0 && 3 == ScriptRunner.readCount(1, linker)) ? true : false;
    }

    public static boolean isBlockedByParent(Record record) {
        Record current = (Record) record.slots[3];
        // The flag index comes from the record's own flags and is checked against the slot 3
        // record.
        return hasFlagSet(ScriptRunner.readFlags(record), current);
    }

    // Walks up the chain from the given node until one of the handlers accepts the event.
    public static void searchChain(Record list, int key, int checkEvenOnly, Record parent) {
        // Each node is given to checkCondition first and then to applyOp. The first to return true
        // ends the walk. The list and key stay fixed while parent moves to its next sibling, and
        // the walk ends quietly at null.
        do {
            if (ScriptRunner.checkCondition(list, key, checkEvenOnly, parent)) {
                return;
            }
            if (applyOp(list, key, checkEvenOnly, parent)) {
                return;
            }
            parent = ScriptRunner.getNextSibling(parent);
        } while (parent != null);
    }

    private static void finishLink(Record used, Record parent) {
        // Layout is applied before the slot 22 record is activated.
        ScriptRunner.applyLayout(used, parent);
        Record ptr = (Record) parent.slots[22];
        ScriptRunner.setActive(true, ptr);
    }

    private static int countHits(Record record) {
        Record obj = (Record) record.slots[3];
        // Counts entries in the slot 3 record whose type matches this record's flags.
        return ScriptRunner.countByType(ScriptRunner.readFlags(record), obj);
    }

    // The cell grid is stored row by row, 96 cells per row.
    public static byte getCellByte(int x, int y, Record record) {
        // For example, cell (2,1) is byte 98. x is not bounded, so x of 96 or more reads into the
        // next row.
        byte[] arr = (byte[]) record.slots[2];
        byte val = arr[x + y * 96];
        return val;
    }

    private static int readFlag1(short index, Record record) {
        return ScriptRunner.readFieldByte(index, 1, record);
    }

    private static int readFlag5(short index, Record record) {
        return ScriptRunner.readFieldByte(index, 5, record);
    }

    public static void setSlot(int slot, int value, Record record) {
        // Markers are cleared before the write, and the value is truncated to a short.
        ScriptRunner.clearMarkers(record);
        ((short[]) record.slots[9])[slot] = (short) value;
    }

    private static int getTypeIndex(boolean isX, Record g) {
        // True selects int entry 3, false selects entry 4.
        int v6 = isX ? 3 : 4;
        return getIntAt(v6, g);
    }

    public static short getEndPos(Record record) {
        // Inclusive end of a run that starts at mode and has length short 0. Start 10 and length 5
        // give 14.
        return (short) (record.mode + getShort0(0, record) - 1);
    }

    private static Record getNodeAt(short index, Record record) {
        return ScriptRunner.lookupNode(index, 53, record);
    }

    private static byte mapCharClass(byte c) {
        byte result;

        // '_', '`' and 'a' map to 0, 1 and 2, and 'b' to 'd' also map to 0 to 2. Every other byte
        // maps to 5.
        if ('_' <= c && c <= 'a') {
            result = (byte) (c - '_');
        } else if ('b' <= c && c <= 'd') {
            result = (byte) (c - 'b');
        } else {
            result = 5;
        }

        return result;
    }

    public static void resetAndSetZero(Record record) {
        // Children are released before root slot 25 is zeroed.
        releaseChildren(record);
        setSlot(25, 0, getRoot());
    }

    private static int getHighBits(Record record) {
        // Arithmetic shift, so the sign of count 3 carries into the result.
        return ScriptRunner.readCount(3, record) >> 16;
    }

    public static void initSlot8(Record target) {
        // Slots are cleared before a new 0xd4 record is placed in slot 8; initSlot9 does the same
        // for slot 9.
        ScriptRunner.clearSlots(target);
        target.slots[8] = new Record(0xd4);
    }

    public static void setEnabled(boolean enabled, Record record) {
        record.state = (short) (enabled ? 1 : 0);
    }

    public static void initSlot9(Record parent) {
        ScriptRunner.clearSlots(parent);
        Record child = new Record(0xd4);
        parent.slots[9] = child;
    }

    public static int getIndexOf(Slot slot) {
        return slot.edge.slots[0];
    }

    private static boolean isSmallValue(byte value) {
        // Returns true for values outside 0 to 27, the opposite of the range test in isValidCell.
        boolean isSmall = ((value >= 0 && value <= 27) ? true : false);
        return !isSmall;
    }

    public static Record createFromByte(byte value) {
        // Two-byte array holding the value followed by a 0.
        byte[] arr = new byte[2];
        arr[0] = value;
        arr[1] = 0;
        return new Record(arr);
    }

    public static boolean isReadyNow(Record row) {
        return (isFull(row) && isValidState(row)) ? true : false;
    }

    public static short readShort(Record inc) {
        // Reads two bytes, high first, the reverse of writeShort. 0x01 then 0xFF gives 511.
        int hi = ScriptRunner.readByte(inc) & 0xff;
        int lo = ScriptRunner.readByte(inc) & 0xff;
        return (short) ((short) ((hi << 8) & 0xff00) | lo);
    }

    public static void setLocked(boolean locked, Record record) {
        // Short 6 holds 1 when locked and 0 otherwise.
        setShort0(6, (short) (locked ? 1 : 0), record);
    }

    public static Record getOwner(Record record) {
        return (Record) record.slots[0];
    }

    public static Record getInput(Record record) {
        return (Record) record.slots[5];
    }

    public static void resetAll(Record record) {
        // Clears markers, unlocks through short 6 and sets short 5 to 1.
        clearMarkers(record);
        setShort0(6, (short) 0, record);
        setShort0(5, (short) 1, record);
    }

    public static Record getLinks(Record record) {
        return (Record) record.slots[16];
    }

    private static byte getByteAt(int position, Record record) {
        // Position 0 is the lowest byte of count 0. For 0x11223344, position 1 gives 0x33.
        int value = ScriptRunner.readCount(0, record);
        int shifted = value >> (position << 3) & 0xff;
        return (byte) shifted;
    }

    public static Record getData(Record record) {
        return (Record) record.slots[2];
    }

    public static void clearMarkers(Record parent) {
        // Marking dirty sets state to 1. Short 2 then gets the -1 marker.
        markDirty(parent);
        setShort0(2, (short) -1, parent);
    }

    public static int getDefaultSize() {
        return 4;
    }

    public static void clampChoice(Cursor target) {
        // Group values above 2 are replaced by a candidate built from 0 and 2.
        int value = ScriptRunner.lookupGroup(target.choice);
        if (value > 2) {
            target.choice = ScriptRunner.makeCandidate((byte) 0, (byte) 2);
        }
    }

    public static Record getRoot() {
        return (Record) root.slots[1];
    }

    public static boolean hasDataFlag(Record row) {
        return row.state != 0;
    }

    public static void initInts(Record record) {
        record.slots[2] = new int[12];
    }

    public static boolean hasData2(Record l) {
        if (ScriptRunner.hasActive(l)) {
            return ScriptRunner.isPrepared(l);
        }
        return false;
    }

    public static boolean isC7Set(Record l) {
        // Nonzero short 7 means set.
        int val = getShort0(7, l);
        return (val != 0) ? true : false;
    }

    public static boolean hasEnough(Record self) {
        // True when count 1 reaches at least the slot count of the data record, equality included.
        int required = ScriptRunner.countSlots(getData(self));
        int available = ScriptRunner.readCount(1, self);
        return (available >= required) ? true : false;
    }

    public static void createLink(int layoutIndex, Record parent) {
        linkNeighbor((byte) 0, new Record(layoutIndex, 6), parent);
    }

    private static void setRectInit(short baseWidth, int width, int height, Record r) {
        setSize(width, height, r);
        r.mode = baseWidth;
    }

    private static void writeShort(short value, Record record) {
        // High byte first; only the low eight bits of each half survive the byte cast.
        short high = (short) ((value & 0xff00) >> 8);
        short low = (short) (value & 0xff);
        writeByte((byte) high, record);
        writeByte((byte) low, record);
    }

    public static void resetField(Record record) {
        ScriptRunner.resetNode(record);
        setShort9(0, (short) 0, record);
    }

    public static boolean hasStatus(Record l) {
        return l.state != 0;
    }

    public static void writeBoolean(boolean value, Cursor target) {
        // The value goes into bit 24 of the cursor buffer.
        setBitFlag(24, value, target.buffer);
    }

    public static short[] pair(short first, short second) {
        short[] result = new short[2];
        result[0] = first;
        result[1] = second;
        return result;
    }

    public static boolean hasNonZero(Record record) {
        return ScriptRunner.readByte(record) == 0 ? false : true;
    }

    public static int mapKeyToIndex(int key) {
        // Only the five listed codes map to specific indices. Every other key falls back to 1.
        switch (key) {
            case -119:
                return 8;
            case -118:
                return 5;
            case -117:
                return 3;
            case -116:
                return 4;
            case -115:
                return 7;
            default:
                return 1;
        }
    }

    private static short getC1(Record record) {
        return getShort0(1, record);
    }

    public static int getCount3(Record parent) {
        return ScriptRunner.readCount(3, parent);
    }

    public static boolean isNotType2(Record buttonAct) {
        return ((byte) buttonAct.state != 2) ? true : false;
    }

    public static int getF2(Record record) {
        return record.phase;
    }

    public static short getF2Short(Record record) {
        return record.phase;
    }

    public static boolean isType1(Record buttonAct) {
        return ((byte) buttonAct.state == 1) ? true : false;
    }

    public static short getCShort(Record record) {
        return record.shade;
    }

    public static short getBShort(Record record) {
        return record.mode;
    }

    public static short getAttr5(int idx, Building entry) {
        // Each building entry spans eight shorts, so idx 2 reads values[21]; getAttr2 reads
        // values[18].
        return entry.values[(idx << 3) + 5];
    }

    private static short getAttr2(int idx, Building obj) {
        return obj.values[(idx << 3) + 2];
    }

    public static byte getBByte(Cursor c) {
        // Position 1 is bits 8 to 15 of count 0 in the cursor buffer.
        return getByteAt(1, c.buffer);
    }

    public static void setShort9(int index, short value, Record l) {
        short[] slot9 = (short[]) l.slots[9];
        slot9[index] = value;
    }

    public static void setShort0(int index, short value, Record object) {
        short[] o = (short[]) object.slots[0];
        o[index] = value;
    }

    public static void markDirty(Record record) {
        record.state = (short) 1;
    }

    public static void setIntSlot6(int index, int value, Record record) {
        int[] slot6 = (int[]) record.slots[6];
        slot6[index] = value;
    }

    public static boolean isInChain(Record head, Record index) {
        // Compares by identity while following next siblings from head. A null head returns false.
        Record cur = head;
        while (cur != null) {
            if (cur == index) return true;
            cur = ScriptRunner.getNextSibling(cur);
        }
        return false;
    }

    public static int getInt2(int index, Record record) {
        // Raw reads like this and the others below do no bounds checks and expect the slot to
        // already hold an array of the right type.
        int[] ctr = (int[]) record.slots[2];
        int res = ctr[index];
        return res;
    }

    public static int getInt6(int index, Record record) {
        int[] values = (int[]) record.slots[6];
        int result = values[index];
        return result;
    }

    public static short getShort0(int index, Record object) {
        short[] values = (short[]) object.slots[0];
        return values[index];
    }

    public static short getShort9(int index, Record object) {
        short[] values = (short[]) object.slots[9];
        return values[index];
    }

}
