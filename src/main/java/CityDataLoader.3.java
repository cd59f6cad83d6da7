/*
 * Static helpers for a mobile city game that read and write fields of generic ClassFile nodes,
 * where a node's tag decides which slot or field holds a value. Several methods, given a node of
 * the wrong tag, call themselves again on the node in slot 19 of BoardLayout.getRoot(). Tile
 * access is guarded by acquireTileLock, a spin-wait handshake between the game thread and one
 * other thread through the shared counts and count fields. Strings are zero-terminated byte arrays
 * in slot 0: getTileValue grows them in 16-byte steps before appendBytes copies into them. The
 * class also holds a seeded random range, a sample-frame reader, record-store persistence and app
 * shutdown.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class CityDataLoader {
    /**
     * Holds the random seed as int 0 for randomRange and caches the lazily created node that
     * getInstance returns, in slot 3.
     */
    public static ClassFile slots;
    public static boolean enabled = true;
    public static ScreenView view;
    public static simcitysocieties app;
    public static Object lock;
    public static int[] params;
    /**
     * Hold depth per side of the tile lock: index 1 is the game thread, index 0 is any other
     * thread.
     */
    public static int[] counts;
    public static boolean pending;
    public static ClassFile rootNode;
    public static ClassFile config;
    public static simcitysocieties midlet;
    public static short[] shortTable;
    public static boolean ready;
    /**
     * Index of the side that currently has priority for the tile lock; acquireTileLock hands it to
     * the other side.
     */
    public static int count;

    // Re-entrant lock shared by the game thread and one other thread; count holds whose turn it is.
    public static void acquireTileLock() {
        Thread thread = Thread.currentThread();
        // All threads other than the game thread share slot 0, so the lock separates only the game
        // thread from everyone else.
        int resumeListIdx = (thread == CityDataLoader.app.gameThread) ? 1: 0;
        // Re-entrant path: a thread already holding the lock only deepens its count and does not
        // wait again.
        if (CityDataLoader.counts[resumeListIdx] > 0) {
            CityDataLoader.counts[resumeListIdx] += 1;
            return;
        }
        int otherListIdx = (thread == CityDataLoader.app.gameThread) ? 0 : 1;
        // Announcing interest and yielding priority happen together under the class monitor, which
        // mustWait also uses, so the waiting check never sees half of this update.
        synchronized (CityDataLoader.class) {
            CityDataLoader.counts[resumeListIdx] = 1;
            CityDataLoader.count = otherListIdx;
        }
        // Spins in 10 ms sleeps while the other side holds or wants the lock and still has
        // priority; if both sides announce at once, the one that wrote count last waits.
        while (mustWait(otherListIdx, resumeListIdx)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException intex) {
            }
        }
    }

    private static synchronized boolean mustWait(int otherListIdx, int resumeListIdx) {
        return (CityDataLoader.counts[otherListIdx] > 0) && (CityDataLoader.count != resumeListIdx);
    }

    public static void getTileValue(int tileCount, ClassFile p3)
    {
        // Grows slot 0 when tileCount bytes plus a terminator exceed computeCost; the new size is
        // ((tileCount+1)>>4)+1 shifted left by 4, so tileCount 20 gives ((21>>4)+1)<<4 = 32.
        if (tileCount + 1 > computeCost(p3)) {
            byte[] oldArray = ((byte[])(p3.slots[0]));
            p3.slots[0] = new byte[((tileCount + 1) >> 4) + 1 << 4];
            byte[] newArray = ((byte[])(p3.slots[0]));
            int idx = 0;
            // Copies old bytes up to and including the first zero, so the old array must contain a
            // terminator.
            while (true) {
                byte tileId = oldArray[idx];
                newArray[idx] = tileId;
                if (tileId == 0) break; ++idx;
            }
        }
    }

    /**
     * Appends p to the owner's singly linked list, with the head in slot 4, the tail in slot 3 and
     * each node's next link in slot 1.
     */
    private static void linkChild2(ClassFile p, ClassFile owner)
    {
        ClassFile last = (ClassFile) owner.slots[3];
        // Clears p's next link so it becomes the last node even if it was linked elsewhere before.
        p.slots[1] = null;
        if (last != null) {
            last.slots[1] = p;
        } else {
            owner.slots[4] = p;
        }
        owner.slots[3] = p;
        setFlag6(true, BoardLayout.getRoot());
    }

    public static boolean isActive(ClassFile p3)
    {
        // Only tag-23 nodes answer directly; any other node defers to the node in slot 19 of the
        // root, which must itself be tagged 23.
        if (p3.tag != 23) {
            return isActive((ClassFile) BoardLayout.getRoot().slots[19]);
        }
        return (p3.mode != 0);
    }

    public static ClassFile copyState(ClassFile p) {
        ClassFile[] items = (ClassFile[])p.slots[6];
        // Scans the first getIntAt5(1, p) entries of slot 6 and returns the first active one whose
        // child node contains the state in slot 9.
        for (int i = 0; i < BoardLayout.getIntAt5(1, p); ++i) {
            if (isActiveNode(items[i]) &&
                containsState(getChildFor(items[i]), (ClassFile) p.slots[9]))
                return items[i];
        }
        // Falls back to entry 0 when nothing matches, so the array must have at least one entry.
        return items[0];
    }

    private static void setIntArray(byte type, int[] src, int start, int size, ClassFile p6)
    {
        p6.size = type;
        p6.slots[1] = new int[start];
        BoardLayout.setSlot1(0, start, p6);
        BoardLayout.setSlot1(1, size, p6);
        for (int i = 0; i < start; ++i) {
            ((int[])p6.slots[1])[i] = src[i];
        }
    }

    public static int computePercent(byte type, ClassFile p2) {
        int value = BoardLayout.getStatValue(type, p2);
        int result = value;
        int max = BoardLayout.getStatValue((byte) 0, p2);
        // Stat 0 serves as the maximum; when it is zero the result is 0, which also avoids the
        // divisions below.
        if (max == 0)
            return 0;
        switch (type) {
        case 0:
            result = 100;
            break;
        case 1:
            // Maps a value in [-100*max, 100*max] onto 0..100: with max 10, value -1000 gives 0,
            // value 0 gives 100*1000/2000 = 50, and value 1000 gives 100.
            result = (100 * (value - -100 * max)) / (200 * max);
            break;
        case 2:
            result = getIntAt0(2, p2);
            break;
        case 3:
            result = getIntAt0(1, p2);
            break;
        case 4:
            result = (100 * value) / max;
            break;
        }
        // Any type outside 0..4 returns the raw stat value unscaled.
        return result;
    }

    public static void resetState2(ClassFile p1) {
        // Tags 46 and 168 are left untouched; tag 160 also activates its slot-0 node and refreshes
        // its children after clearing mode.
        switch (p1.tag) {
        case 46:
        case 168:
            break;
        case 160:
            p1.mode = 0;
            BoardLayout.setActive3(true, (ClassFile)p1.slots[0]);
            refreshChildren(p1);
            break;
        default:
            p1.mode = 0;
        }
    }

    public static int scaleValue(int p3, int p4, ClassFile p5)
    {
        // Treats int 0 of slot 3 as a factor with 16 fractional bits: a factor of 65536 with p3 =
        // 1 and p4 = 2 gives (65536*16)>>16 = 16.
        return (((int[])p5.slots[3])[0] * ((p4 * 4) + (p3 * 8))) >> 16;
    }

    public static ClassFile appendBytes(byte[] bytes, ClassFile p3)
    {
        // Ensures room for both strings plus one terminator before the copy.
        getTileValue(BoardLayout.lengthOf(((byte[])(p3.slots[0]))) + BoardLayout.lengthOf(bytes), p3);
        int oldLen = BoardLayout.lengthOf((byte[])(p3.slots[0]));
        // Writes at the old length, overwriting the old terminator, and copies one byte past the
        // source length so the source terminator is carried over.
        BoardLayout.copyBytes((byte[])(p3.slots[0]), bytes, oldLen, 0, BoardLayout.lengthOf(bytes) + 1);
        return p3;
    }
    public static void notifyState(byte p2) {
        applyState(p2, false, (ClassFile) BoardLayout.getRoot().slots[19]);
    }
    public static void setSlot(byte p1, ClassFile p2) {
        p2.shift = p1;
        BoardLayout.updateLayout(p2);
        // The layout is updated before short 0 is taken from the first entry of the short array in
        // the slot-2 node's slot 1.
        BoardLayout.setSlot(0, ((short[])(((ClassFile)p2.slots[2]).slots[1]))[0], p2);
    }

    public static void setEnabledState(boolean p4, ClassFile p5)
    {
        // Tag-74 nodes are unwrapped through slot 0 until another tag is reached; the shared
        // context then gets mode 1 or 0, and enabling also stops all players.
        if (p5.tag != 74) {
            BoardLayout.getSharedContext().mode = ((short)(p4?1:0));
            if (p4) {
                BoardLayout.stopAllPlayers(BoardLayout.getSharedContext());
            }
        } else {
            setEnabledState(p4, (ClassFile)p5.slots[0]);
        }
    }
    // Reads one frame of 8- or 16-bit samples, packed after a 7-entry header and the frame table.
    public static void readSamples(int startFrame, int[] outBuf, int outOff, short[] sampleData) {
        int frameCount = sampleData[0];
        short mode = sampleData[2];
        short samplesPerFrame = sampleData[1];
        // Header layout: entry 0 is the frame count, 1 the samples per frame, 2 the bytes per
        // sample, 5 the wrap flag used by clampIndex; the sample data starts after 7 header
        // entries plus one entry per frame.
        int sampleStart = 7 + frameCount;
        // The frame index is clamped or wrapped first, then converted to a byte offset; frame 1
        // with 4 samples of 1 byte gives offset 4.
        int startScaled = clampIndex(startFrame, sampleData) * mode * samplesPerFrame;
        if (mode > 1) {
           // For 16-bit data the byte offset is halved into a short index; frame 1 with 4 samples
           // of 2 bytes reads shorts sampleStart+4 to sampleStart+7.
           startScaled = (startScaled >> 1) + sampleStart;
        }
        for (int i = 0; i < samplesPerFrame; ++i) {
           short s;
           if (mode == 2) {
               s = sampleData[startScaled];
           } else {
               // For 8-bit data each short packs two samples: an even byte offset takes the high
               // byte (shift 8), an odd one the low byte, and the byte cast sign-extends it.
               s = (byte)(sampleData[sampleStart + (startScaled >> 1)] >> ((~startScaled & 1) << 3));
           }
           ++startScaled;
           outBuf[i + outOff] = s;
        }
     }
    public static ClassFile lookupEntry(short p4, int p5, ClassFile p6) {
        ClassFile p3 = (ClassFile)p6.slots[3];
        ClassFile p2 = (ClassFile)p3.slots[1];
        // Entries come in pairs per p4: p4 = 3 and p5 = 1 read item 7.
        return (ClassFile)getItem(p5 + (p4 * 2), p2);
    }
    private static void initChild(ClassFile p2) {
        initBase(p2);
        ClassFile p1 = (ClassFile)p2.slots[13];
        p1 = (ClassFile)p1.slots[6];
        p2.slots[7] = new ClassFile(p1, 93);
    }

    /**
     * Walks the chain through slot 5, zeroing short 0 of each node and detaching every link; the
     * recursion is as deep as the chain is long.
     */
    public static void clearNode(ClassFile node) {
        ((short[])(node.slots[4]))[0] = 0;
        ClassFile child = (ClassFile) node.slots[5];
        if (child != null) {
            clearNode(child);
            node.slots[5] = null;
        }
    }

    public static boolean hasFocus(ClassFile p3)
    {
        if (p3.tag != 23) {
            return hasFocus((ClassFile) BoardLayout.getRoot().slots[19]);
        }
        return BoardLayout.isActive(getInstance());
    }

    public static void updateFlags(boolean p2, ClassFile p3)
    {
        // Mode becomes 1 if it was already nonzero, or when size was 1 and p2 is false; size then
        // records p2, so size 1 with p2 false gives mode 1 and size 0.
        p3.mode = ((short)(((((p3.size == 1) && !p2) || (p3.mode != 0))?1:0) * 1));
        p3.size = ((short)(p2?1:0));
    }

    public static int clampLevel(short p2, ClassFile p3)
    {
        int level = BoardLayout.getIntAt6(p2, 6, p3);
        int result = level;
        // Only when byte flag 1 is set and the signed byte at field 4 is negative is the level
        // clamped into 1..3: 5 becomes 3 and 0 becomes 1.
        if (BoardLayout.getByteValue(p2, (byte) 1, p3) && isNegativeFlag(p2, p3)) {
            if (3 < level) {
                level = 3;
            }
            result = level;
            if (1 > level) {
                result = 1;
            }
        }
        return result;
    }

    public static void setBytes(byte[] p1, int p2, int p5, ClassFile p6)
    {
        p6.slots[0] = null;
        // Allocates one extra byte so the copied p5 bytes from offset p2 can be followed by the
        // terminator written below at index computeCost(p6) - 1.
        p6.slots[0] = new byte[p5 + 1];
        BoardLayout.copyBytes(((byte[])(p6.slots[0])), p1,0, p2, p5);
        ((byte[])(p6.slots[0]))[computeCost(p6) - 1] = 0;
    }

    public static ClassFile getChild(int p4, ClassFile p5)
    {
        ClassFile p3 = ((ClassFile[])(p5.slots[2]))[p4];
        // Forces int 1 to 1 and resets the cursor to 0 before returning the same array element.
        if (1 != getIntAt0(1, p3)) {
            BoardLayout.setSlot1(1, 1, p3);
        }
        setCursor(0, p3);
        return ((ClassFile[])(p5.slots[2]))[p4];
    }

    public static void initChildren(ClassFile p2)
    {
        ClassFile p1 = new ClassFile(52);
        p2.slots[0] = p1;
        // Slots 0 and 1 refer to one shared tag-52 node, not to two copies.
        p2.slots[1] = ((ClassFile)(p2.slots[0]));
        p1 = new ClassFile(123);
        p2.slots[2] = p1;
    }

    public static void attachNode(ClassFile p1, ClassFile p2, ClassFile p3)
    {
        // Prepares the root before rewiring; slot 0 is cleared and the list held in slot 4 is
        // emptied after the new links are set.
        BoardLayout.prepare(BoardLayout.getRoot());
        p3.slots[1] = p1; p3.slots[3] = p2;
        p3.slots[0] = null;
        clearList((ClassFile)((ClassFile)p3.slots[4]));
    }
    private static boolean isWithinLimit(ClassFile node) {
        boolean result = BoardLayout.sizeOf(BoardLayout.childAt(0, (ClassFile) node.slots[7]))
            <= BoardLayout.capacityOf((ClassFile) node.slots[7]);
        return result;
    }
    public static boolean isEmptyValue(ClassFile p3)
    {
        // Tag-12 nodes hold a byte string and are empty when the first byte is the terminator;
        // other nodes are empty when int 1 is zero.
        if (p3.tag != 12) {
            return (getIntAt0(1, p3) == 0);
        }
        return ((((byte[])(p3.slots[0]))[0]) == 0);
    }

    public static void setChecked(int p1, ClassFile p4)
    {
        boolean p2;
        p2 = (p1 != 0) ? true: false;
        if (!p2) {
            // A zero value first attaches a fresh empty tag-12 string node, so the flag and
            // counter below act on that node.
            BoardLayout.attach(new ClassFile(toBytes(""), 12), p4);
        }
        setFlag(p2, (ClassFile)p4.slots[0]);
        // The counter receives p1 cast to a byte, so 300 becomes 44.
        incrementCounter(((byte)(p1)), (ClassFile)p4.slots[0]);
    }
    public static int writeBytes(ClassFile p2, int p3, byte[] p4, int p5) {
        loadBytes(p4, p5, p3, (ClassFile)p2.slots[2]);
        // Returns the offset just past the bytes written, so calls can be chained.
        return p5 + p3;
    }
    /**
     * Copies exactly four entries; both arrays need at least four, and p2 is returned for
     * chaining.
     */
    public static short[] copyShorts(short[] p1, short[] p2) {
        p2[0] = p1[0];
        p2[1] = p1[1];
        p2[2] = p1[2];
        p2[3] = p1[3];
        return p2;
    }

    public static void incrementCount(int p2, byte type, ClassFile p4) {
        ClassFile p3 = BoardLayout.getCounterNode(p2, type, p4);
        // The counter node is chosen with the raw value, but the byte incremented is at the mapped
        // tile index; the increment wraps from 127 to -128.
        p2 = toTileIndex(p2);
        ((byte[])p3.slots[0])[p2] = (byte)(((byte[])p3.slots[0])[p2] + 1);
    }
    public static int computeWidth(Table table, byte p2, boolean p3, boolean p4, boolean p5, Frame p6) {
        int result = 0;
        short[] rows = table.rows;
        int idx = BoardLayout.lookupValue(p2, p6);
        // Codes -1 and 10, and a lookup result of 255, contribute no width.
        if (p2 != -1 && p2 != 10 && idx != 255) {
            // Each entry spans 8 shorts: index 3 reads rows[26] when p4 and p5 are both set,
            // otherwise rows[30], and adds rows[28] unless p3 is set.
            int base = idx << 3;
            if (p4 && p5) {
                result = rows[2 + base];
            } else {
                result = rows[6 + base];
            }
            if (!p3) {
                result += rows[4 + base];
            }
        }
        return result;
    }

    // Linear congruential step on the stored seed, mapped into [p3, p4].
    public static short randomRange(short p3, short p4)
    {
        // Equal bounds return at once without advancing the seed.
        if (p4 == p3) {
            return p3;
        }
        int sd = (getIntAt0(0, CityDataLoader.slots) * 214013) + 2531011;
        // The new seed is stored back so successive calls continue one sequence.
        BoardLayout.setSlot1(0, sd, CityDataLoader.slots);
        // Bits 16 to 30 of the seed give 0..32767, reduced modulo the span: p3 = 1 and p4 = 6
        // yield 1..6.
        int i = ((p3) + (((sd >> 16) & 32767) % ((p4 - p3) + 1)));
        return ((short)(i));
    }

    public static ClassFile getInstance()
    {
        // Created on first use as a tag-25 node; later calls return the same node.
        if (((ClassFile)(CityDataLoader.slots.slots[3])) == null) {
            ClassFile p3 = CityDataLoader.slots;
            ClassFile p2 = new ClassFile(25);
            p3.slots[3] = p2;
        }
        return ((ClassFile)(CityDataLoader.slots.slots[3]));
    }
    public static void centerOn(short p3, short p4, short p5, short p6, ClassFile p7)
    {
        // Centers the node in the box at (p3, p4) of size p5 by p6: p3 = 0, p5 = 100 and short 0
        // equal to 40 put shift at 30.
        p7.shift = ((short)(p3 + ((p5 - getShortAt(0, p7)) >> 1)));
        p7.flags = ((short)(p4 + ((p6 - p7.size) >> 1)));
    }
    public static void setBounds(short[] p0, ClassFile p1) {
        BoardLayout.drawSprite2(p0[0], p0[1], p0[2], p0[3], p1);
    }

    public static void setBit(int p3, boolean p4, ClassFile p5)
    {
        // The bit is cleared first and then ORed with the new value, so passing false clears it:
        // value 5 with bit 0 false becomes 4.
        BoardLayout.setSlot1(0, ((getIntAt0(0, p5)) & (~(1 << p3))), p5);
        BoardLayout.setSlot1(0, ((getIntAt0(0, p5)) | ((((p4?1:0))) << p3)), p5);
    }

    public static void layoutNode(ClassFile node)
    {
        // Only tag-136 nodes are laid out; others are ignored.
        if (node.tag != 136) {
            return;
        }
        setRect((int) node.shift, (int) node.flags, (int) getShortAt(0, node), (int) node.size, node);
    }
    public static boolean isToggled(ClassFile node) {
        if (node.tag != 142) {
            // Follows slot 5 until a tag-142 node is reached, which is toggled when the low byte
            // of its size is 1.
            return isToggled((ClassFile) node.slots[5]);
        } else {
            return ((byte) node.size == 1);
        }
    }
    public static int computeIndex(ClassFile node) {
        // Combines row and column, each offset by length minus 1, into a row-major index with 8
        // columns: length 1, size 2 and mode 3 give 19.
        int result = ((node.size - (BoardLayout.getLength(node) - 1)) << 3)
            + (node.mode - (BoardLayout.getLength(node) - 1));
        return result;
    }

    public static int getSelectionIndex(ClassFile node) {
        ClassFile nextChild = getNext(BoardLayout.getParentOf(getCurrent(BoardLayout.getRoot())));
        return valueAt(getX(nextChild), getY(nextChild), node);
    }

    public static ClassFile findParent(ClassFile p1) {
        // Non-24 nodes are ignored in favor of the first node of the root's current node, which is
        // expected to carry tag 24.
        if (p1.tag != 24) {
            return findParent(getFirst2(getCurrent(BoardLayout.getRoot())));
        } else {
            return (ClassFile) p1.slots[5];
        }
    }
    public static ClassFile getNext(ClassFile p1) {
        // Tag-104 nodes keep their successor in slot 9, others in slot 5.
        if (p1.tag != 104) {
            return (ClassFile) p1.slots[5];
        } else {
            return (ClassFile) p1.slots[9];
        }
    }

    public static ClassFile createNode(int code, ClassFile parent) {
        // The role comes from the root's kind node and is passed to both the classifier and the
        // constructor.
        byte role = BoardLayout.getRole(
            BoardLayout.getKindRoot(BoardLayout.getRoot()));
        return new ClassFile(code, BoardLayout.classifyCode(code, role, parent), role);
    }
    public static ClassFile getFirst(ClassFile p1)
    {
        // Tag-158 wrappers are skipped through slot 5 until another tag is reached, whose slot 2
        // is returned.
        if (p1.tag != 158) {
            return (ClassFile)(p1.slots[2]);
        }
        return getFirst((ClassFile)(p1.slots[5]));
    }
    public static void initPanel(boolean p2, ClassFile p3)
    {
        BoardLayout.clearPanel(p3);
        p3.slots[5] = new ClassFile(7);
        // A new tag-7 node goes in slot 5, and short 5 records the flag as 1 or 0.
        BoardLayout.setSlot(5, ((short)(p2?1:0)), p3);
    }

    public static boolean isFree(ClassFile p2)
    {
        if (((ClassFile)(p2.slots[0])) == null) {
            // Free only when slot 0 is empty and the node is open or has something in slot 3.
            if (BoardLayout.isOpen(p2) || (((ClassFile)(p2.slots[3])) != null)) {
                return true;
            }
        }
        return false;
    }

    public static ClassFile copyData(ClassFile p3, ClassFile p4)
    {
        // setBytes allocates a fresh array, so p4 receives its own copy of p3's string.
        setBytes(((byte[])(p3.slots[0])), 0, BoardLayout.lengthOf(((byte[])(p3.slots[0]))), p4);
        return p4;
    }

    public static byte[] persistRecord(ClassFile p5, byte[] p1, int p2, boolean p7)
    {
        String p3 = BoardLayout.getRecordName(p5);
        p3.length();
        // In write mode the stored record is replaced, so the store holds only the new record and a
        // failed write leaves the old one in place.
        RecordStore p6;
        p6 = null;
        try {
            p6 = RecordStore.openRecordStore(p3, p7);
            if (p7) {
                // A length of -1 means the whole array.
                if (p2 == -1) {
                    p2 = p1.length;
                }
                if (p6.getNumRecords() == 0) {
                    p6.addRecord(p1, 0, p2);
                } else {
                    // The newest record is taken to have ID getNextRecordID() - 1, and that record
                    // is overwritten.
                    p6.setRecord(p6.getNextRecordID() - 1, p1, 0, p2);
                }
            } else {
                // Reads the newest record; if opening or reading fails, the caller's array comes
                // back unchanged.
                p1 = p6.getRecord(p6.getNextRecordID() - 1);
            }
        } catch (Throwable ex) {
        }
        // Closing is tried separately so it also runs after a failed read or write, and its errors
        // are ignored too.
        try {
            if (p6 != null) {
                p6.closeRecordStore();
            }
        } catch (Throwable ex) {
        }
        return p1;
    }

    public static boolean isMatched(ClassFile region)
    {
        // The player state is read while the tile lock is held and releaseTileLock runs before
        // returning; a state of 400 counts as matched.
        acquireTileLock();
        boolean result;
        if (((ClassFile)(region.slots[0])) != null && (BoardLayout.getPlayerState(((ClassFile)(region.slots[0])))
            == 400)) {
            result = true;
        } else {
            result = false;
        }
        releaseTileLock();
        return result;
    }

    public static void initGrid(ClassFile[] p2, int p3, ClassFile p4, int p5, ClassFile p6)
    {
        BoardLayout.setSlot1(0, p3, p6);
        p6.slots[6] = p2;
        p6.slots[4] = p4;
        BoardLayout.setSlot1(1, p5, p6);
        // Values are refreshed last so they see the new items, node and both ints.
        BoardLayout.refreshValues(p6);
    }

    private static byte getLeadByte(ClassFile p3)
    {
        return ((byte)(BoardLayout.getIntAt6(p3.shift, 0, ((ClassFile)(p3.slots[3])))));
    }

    public static boolean isEmpty(ClassFile p3)
    {
        int p1;
        if (p3.flags != 0) {
            return false;
        }
        // Empty only when flags are zero and int 1 of the first node of slot 14 is zero.
        p1 = getIntAt0(1, getFirst2(((ClassFile)(p3.slots[14]))));
        if (p1 != 0) {
            return false;
        }
        return true;
    }

    public static void addToCounter(byte type, int delta, ClassFile node)
    {
        ((int[])(node.slots[5]))[type] = ((int[])(node.slots[5]))[type]+delta;
    }

    public static ClassFile getChildFor(ClassFile node)
    {
        // The listed tags keep their child in slot 6; every other tag uses slot 2.
        switch (node.tag) {
            case 20:
            case 117:
            case 161:
            case 106:
            case 38:
            case 130:
            case 134:
            case 92:
            case 73:
            case 50:
            case 144:
            case 96:
            case 122:
            case 69:
            case 156:
            case 79:
            case 166:
            case 164:
            case 157:
            case 100:
            case 179:
            case 55:
            case 169:
            case 58:
            case 9:
            case 138:
            case 68:
                return (ClassFile) node.slots[6];
            default:
                break;
        }

        return (ClassFile) node.slots[2];
    }

    public static boolean handleKey(int p3, ClassFile p4) {
        // Dispatch happens only when int 0 is zero and the key equals the stored key in int 8;
        // short 0 is set to 1 first.
        if (BoardLayout.getIntAt0(0, p4) == 0 &&
            (p3 == getIntAt0(8, p4))) {
            // Keys -83 and -84 are never dispatched and fall through to the range check.
            if (p3 != -83 && p3 != -84) {
                BoardLayout.putShort(0, (short) 1, p4);
                dispatchKey(p3, p4);
                return true;
            }
            else {
                return BoardLayout.isInRange(p3);
            }
        }
        else {
            return BoardLayout.isInRange(p3);
        }
    }

    private static int stepToward(int current, int target, ClassFile p3)
    {
        int v = target - current;
        if (v < 0) {
            v = -v;
        }
        // Moves a third of the remaining distance, at least 1, without overshooting: 0 toward 10
        // steps to 3, then 5, and near the target by 1.
        int stride = v / 3;
        if (1 > stride) {
            stride = 1;
        }
        if (current == target) {
            v = 0;
        } else
        if (current < target) {
            v = stride;
        } else {
            v = -stride;
        }
        return current + v;
    }

    public static byte getIndex(ClassFile p2)
    {
        // Tag-107 nodes keep the index in size, others in shift.
        if (p2.tag != 107) {
            return ((byte)(p2.shift));
        }
        return ((byte)(p2.size));
    }

    public static void setPosition(short x, short y, ClassFile node)
    {
        // The root flag is raised both before and after the relayout.
        setFlag6(true, BoardLayout.getRoot());
        BoardLayout.setSlot(0, x, node);
        node.size = y;
        BoardLayout.relayout(node);
        setFlag6(true, BoardLayout.getRoot());
    }

    public static void setSoundOn(boolean on, ClassFile node)
    {
        // Acts only on a change, storing the new state in short 7 before notifying with code -127.
        if ((on?1:0) != getShortAt(7, node)) {
            BoardLayout.setSlot(7, ((short)(on?1:0)), node);
            attachChild(node, -127, ((on?1:0)), node);
        }
    }

    private static void initLinks(ClassFile p2)
    {
        linkChild(p2);
        ClassFile p1 = (ClassFile)p2.slots[4];
        // An index of -1 makes getItem take the next sequential item and advance its cursor.
        p2.slots[7] = ((ClassFile)(getItem(-1,
            p1)));
    }

    public static boolean isActiveNode(ClassFile p1)
    {
        if (p1.tag != 31) {
            return (p1.mode != 0);
        }
        return (p1.mode != 0);
    }

    public static void resetThresholds(ClassFile node)
    {
        // Entries 0 to 4 become 101 and entries 5 to 9 become -1, values just outside 0..100.
        for (int i=0; i<=4; ++i) {
            ((int[])(node.slots[3]))[i] = 101;
        }
        for (int j=5; j<=9; ++j) {
            ((int[])(node.slots[3]))[j] = -1;
        }
    }

    public static void setState(int value, ClassFile node)
    {
        // Tag-154 nodes store the value in int 0, others in int 3.
        if (node.tag != 154) {
            BoardLayout.setSlot1(3, value, node);
            return;
        }
        BoardLayout.setSlot1(0, value, node);
    }
    public static void relink(ClassFile parent, ClassFile domainRoot) {
        // Skips empty and single-node lists, where head and tail are the same.
        if ((ClassFile) domainRoot.slots[3] != (ClassFile) domainRoot.slots[4]) {
            refreshChildren2(parent, domainRoot);
            linkChild2(parent, domainRoot);
        }
    }
    public static void setLinked(byte p3, ClassFile p4, ClassFile p5)
    {
        ClassFile p1;
        // Indexes 1 and 2 both map to entry 1; higher indexes shift down by one, so 3 uses entry
        // 2.
        if (1 < p3) {
            p1 = ((ClassFile[])(p5.slots[13]))[p3 - (1)];
        } else {
            p1 = ((ClassFile[])(p5.slots[13]))[p3];
        }
        BoardLayout.attach(p4, p1);
    }

    public static int getStateCount(ClassFile node)
    {
        // Tag-121 nodes count in int 2, others in int 0.
        if (node.tag != 121) {
            return getIntAt0(0, node);
        }
        return getIntAt0(2, node);
    }
    // Out-of-range indices wrap around when sampleData[5] is set, otherwise they are clamped.
    public static int clampIndex(int p3, short[] p4) {
        // Only one step past either end is handled: with size 5, index -1 gives 4 or 0, and index
        // 5 gives 0 or 4, but 7 wraps to 0, not 2.
        int size = p4[0];
        if (p3 < 0) {
            if (p4[5] != 0) {
                p3 = size - 1;
            } else {
                p3 = 0;
            }
        } else if (p3 >= size) {
            if (p4[5] != 0) {
                p3 = 0;
            } else {
                p3 = size - 1;
            }
        }
        return p3;
    }


    public static void resetPosition(ClassFile node) {
        resetView(node);
        node.shift = 0;
        BoardLayout.setSlot1(10, 13107, node);
    }
    public static void updateBoth(int type, int id, ClassFile p2) {
        BoardLayout.applyUpdate(type, id, (ClassFile)p2.slots[5]);
        BoardLayout.applyUpdate(type, id, (ClassFile)p2.slots[6]);
    }
    private static void initDefaults(ClassFile gameMode) {
        BoardLayout.setSlot1(0, 0, gameMode);
        // Ints 5 and 6 are reset from ints 3 and 4 after int 0 is zeroed.
        BoardLayout.setSlot1(5, getIntAt0(3, gameMode), gameMode);
        BoardLayout.setSlot1(6, getIntAt0(4, gameMode), gameMode);
    }
    private static boolean isValidCell(int row, int col, ClassFile grid) {
        if (CityDataLoader.isInBounds(row, col)) {
            byte c = BoardLayout.getByteAt(row, col, grid);
            // Accepts only in-bounds cells whose byte is exactly 30.
            if ((30 <= c) && (c <= 30)) {
                return true;
            }
        }
        return false;
    }

    public static void trimSize(ClassFile node)
    {
        int n1 = getIntAt1(1, node);
        // The surplus is int 1 minus computeCost; space is reserved only when it is positive and
        // the lead byte is not 1.
        n1 = n1 - computeCost(node);
        if (getLeadByte(node) != 1 && n1 > 0) {
            reserveSpace(node, n1, BoardLayout.getFirst2(BoardLayout.getInstance()));
        }
    }

    public static Object getItem(int index, ClassFile p2) {
        // Index -1 takes the item at the cursor in int 1 and post-increments it: cursor 2 returns
        // item 2 and leaves 3.
        if (index == -1) {
            index = getIntAt0(1, p2);
            BoardLayout.setSlot1(1, index + 1, p2);
        }
        return ((Object[]) p2.slots[4])[index];
    }

    public static void exitApp(simcitysocieties app)
    {
        // Marks the app as exiting before stopping players, so other code can check the flag
        // during shutdown.
        app.exiting = true;
        resetDefaults(CityDataLoader.config);
        BoardLayout.stopAllPlayers(BoardLayout.getSharedContext());
        System.gc();
        if (app.openUrlOnExit) {
            // A failed platform request is ignored so notifyDestroyed still runs.
            try { ((MIDlet) app).platformRequest(app.exitUrl);
            } catch (Exception exc) {
            }
        }
        ((MIDlet) app).notifyDestroyed();
    }

    public static void createChild(byte arg, ClassFile parent, ClassFile result)
    {
        ClassFile child = new ClassFile(result, arg,
            getKind(BoardLayout.getInstance()), parent);
        result.slots[10] = child;
        // The new child is stored in slot 10 before it is added to result's children.
        BoardLayout.addChild(((ClassFile)(result.slots[10])), result);
    }
    public static void addDelta(ClassFile p3, ClassFile p4) {
        // A null source adds nothing.
        if (p3 != null) {
            BoardLayout.addEntry(getIntAt0(0, p3)
                , BoardLayout.getRole(p3), p4);
        }
    }
    private static void notifyActiveChildren(ClassFile p, ClassFile owner) {
        // Walks the list that linkChild2 builds, from the head in slot 4 along slot-1 links,
        // notifying only active nodes.
        ClassFile child = (ClassFile) owner.slots[4];
        while (child != null) {
            if (isActiveNode(child)) {
                BoardLayout.notifyChild(p, child);
            }
            child = (ClassFile) child.slots[1];
        }
    }
    public static boolean isNegativeFlag(short p2, ClassFile p3) {
        // The value is cast to a byte, so stored values 128 to 255 count as negative.
        byte p1 = (byte) BoardLayout.getIntAt6(p2, 4, p3);
        if (p1 < 0) {
            return true;
        } else {
            return false;
        }
    }
    public static void moveBy(short dx, short dy, short p3, short p4, ClassFile p5) {
        BoardLayout.setBounds2((short)(dx
            + getLeftOffset(p5)) ,
            (short)(dy + BoardLayout.getShort2(p5)),
            p3, p4, p5);
    }
    public static int computeFreeSpace(ClassFile p2) {
        // Space is reserved only when the parent of slot 4 is toggled; otherwise int 0 is returned
        // in full.
        int reserved = isToggled(BoardLayout.getParentOf((ClassFile) p2.slots[4]))
            ? BoardLayout.computeSize(BoardLayout.getParent(p2)) : 0;
        return getIntAt0(0, p2) - reserved;
    }
    public static int getSizeFor(ClassFile p2) {
        // Tag-70 nodes leave out the extra int 11, and getTotalWidth likewise leaves out int 12.
        if (p2.tag != 70)
            return BoardLayout.getHighCount(p2)
                + getIntAt0(11, p2);
        else
            return BoardLayout.getHighCount(p2);
    }

    public static int getX(ClassFile p2) {
        // Nodes with a target take the position from the slot-2 target; others read ints 0 and 1.
        if (BoardLayout.hasTarget(p2)) {
            return getWidthOf(((ClassFile)(p2.slots[2])));
        }
        return getIntAt0(0, p2);
    }

    public static int getY(ClassFile p2)
    {
        if (BoardLayout.hasTarget(p2)) {
            return BoardLayout.getFlags(((ClassFile)(p2.slots[2])));
        }
        return getIntAt0(1, p2);
    }

    public static int getTotalWidth(ClassFile p2) {
        if (p2.tag != 70)
            return BoardLayout.getHighCountB(p2) + getIntAt0(12, p2);
        else
            return BoardLayout.getHighCountB(p2);
    }

    public static void resetSlots(int size, ClassFile p4)
    {
        BoardLayout.resetAndSetup(p4);
        // Slot 8 stays null while slots are prepared and is then replaced by a fresh 16-entry
        // array.
        p4.slots[8] = null;
        prepareSlots(1, size, p4);
        p4.slots[8] = new ClassFile[16];
    }

    public static void disposeTask(Slot p2)
    {
        ClassFile p3 = p2.node;
        // The owner's int 1 count is decremented and the link cleared before the slot is released.
        setIntAt1(1, getIntAt1(1, p3) - 1, p3);
        p2.node = null;
        BoardLayout.release(p2);
    }
    public static int encodeString(String value, byte[] buffer, int offset) {
        int len = value.length();
        for (int i = 0; i < len; ++i ) {
            char c = value.charAt(i);
            // Writes each char as two big-endian bytes, so 'A' writes 0 then 65; the buffer needs
            // two bytes per char from the offset, and the end offset is returned.
            buffer[offset++] = (byte) (c >>> 8 & 255);
            buffer[offset++] = (byte) (c & 255);
        }
        return offset;
    }
}
