/*
 * A set of static helpers that work on Record objects, where typeCode picks the behaviour and the
 * slots array holds children, buffers and links at fixed indices. Most methods read or write a
 * slot and then hand off to ScriptRunner: getValue or readValue to read numbered values, and
 * updateSlot to write them. Several methods finish a structural change by calling setLocked(true,
 * getRoot()). Shared static state includes root, whose slot 0 holds the random seed and slot 3 a
 * lazily built cache, plus counters and depth for the two-sided lock in acquireLock. Recursive
 * helpers follow a chain of records through one slot until they reach a record with a given type
 * code.
 */
import java.io.InputStream;
import java.util.Vector;

public final class BytecodeOptimizer {
    /**
     * Turn value for acquireLock. It is set to 0 by the thread equal to Record.lockOwner and to 1
     * by any other thread, and mustWait checks it.
     */
    public static int depth;
    public static int[] slotCounts;
    /**
     * Re-entry counts for acquireLock: index 1 belongs to the lock-owner thread and index 0 to all
     * other threads.
     */
    public static int[] counters;

    public static Renderer canvas;
    public static boolean dirty;
    public static boolean paused;
    public static short[] shortBuffer;
    public static Object lock;
    public static Record root;
    public static boolean enabled = true;
    public static simcitysocieties mainMidlet;
    public static Record primaryNode;
    public static Record secondaryNode;
    public static simcitysocieties activeMidlet;

    /**
     * Appends a to the list in b, whose tail is b.slots[3] and head is b.slots[4]. slots[1] of
     * each element links to the next one. a's link is cleared because it becomes the new tail. An
     * empty list (no tail) also gets a as its head.
     */
    public static void appendSibling(Record a, Record b) {
        Record first = (Record)b.slots[3];
        a.slots[1] = null;
        if(first != null) {
            first.slots[1] = a;
        } else {
            b.slots[4] = a;
        }
        b.slots[3] = a;
        setLocked(true, getRoot());
    }

    /**
     * Type 70 acts as a container whose child count is value 0 and whose children are in slots[2].
     * It reports true as soon as any descendant leaf has a non-zero state. An empty container
     * gives false.
     */
    private static boolean hasPendingChanges(Record a) {
        if(a.typeCode != 70)
            return a.state != 0;
        for(int index = 0; index < ScriptRunner.getValue(0, a); index++)
            if(hasPendingChanges(((Record[])a.slots[2])[index]))
                return true;
        
        return false;
    }

    public static void setChildAt(int a, Record b, Record c) {
        ((Record[])c.slots[6])[a] = b;
        // Value 2 holds the selected index. When the replaced entry is the selected one, the new
        // child gets the flag at once.
        if(ScriptRunner.readValue(2, c) == a) {
            ScriptRunner.setFlag(true, ((Record[])c.slots[6])[ScriptRunner.readValue(2, c)]);
        }
    }

    public static void applyState(byte a, Record b) {
        if(b.typeCode != 83) {
            b.state = a;
            return;
        }
        // For type 83 a state is accepted only if getCodeAt finds a code for it. Otherwise the
        // state falls back to 3.
        if(ScriptRunner.getCodeAt(a, b) != -1) {
            b.state = a;
            return;
        }
        b.state = 3;
    }

    public static void ensureByteCapacity(int a, Record b) {
        // Grows the buffer so index a fits, rounding to the next multiple of 16. For example, a=20
        // gives ((21>>4)+1)<<4 = 32, and a=15 also gives 32.
        if(a + 1 > capacityOf(b)) {
            Object[] items = b.slots;
            byte[] tempByte = (byte[])b.slots[0];
            items[0] = new byte[((a + 1 >> 4) + 1 << 4)];
            int index = 0;
            // Copies byte by byte, up to and including the first zero, so the old buffer must
            // contain a zero terminator.
            while(true) {
                byte tempValue = tempByte[index];
                ((byte[])b.slots[0])[index] = tempValue;
                if(tempValue == 0)
                    break;
                    
                index++;
            }
        }
    }

    public static void setRect(short a, short b, short c, short d, Record e) {
        // setLocked is called both before and after the fields change, with checkTrigger run in
        // between on the new values.
        setLocked(true, getRoot());
        e.mode = a;
        e.shade = b;
        setShort0(0, c, e);
        e.phase = d;
        ScriptRunner.checkTrigger(e);
        setLocked(true, getRoot());
    }

    public static void setFlagNode(boolean a, Record b) {
        // The node is reset first, so the fresh Record(3) and the 0/1 flag in short 5 are written
        // onto a cleared node.
        resetAll(b);
        Record spec = new Record(3);
        b.slots[5] = spec;
        setShort0(5, (short)(a ? 1 : 0), b);
    }

    /**
     * Type 69 forwards to its inner record in slots[13], type 52 sets short 5 to 1, and every
     * other type is left unchanged.
     */
    public static void applyAlignment(Record a) {
        switch(a.typeCode) {
            default:
                return;

            case 52:
                setShort0(5, (short)1, a);
                return;

            case 69:
                applyAlignment((Record)a.slots[13]);
                return;
        }
    }

    public static void rebuildView(Record a, Record b) {
        // Blocks are merged before the cell is updated and the child in slots[13] is committed.
        // The record in slots[19] is activated only if present.
        mergeBlocks(a, b);
        updateCell(b);
        ScriptRunner.commitChild((Record)b.slots[13]);
        if((Record)b.slots[19] != null) {
            ScriptRunner.setActive(true, (Record)b.slots[19]);
        }
    }

    private static boolean passesLimitCheck(Record a) {
        // Every type except 88 passes. Type 88 passes only when value 2 of its second child is
        // above 594.
        if(a.typeCode != 88)
            return true;
        else
            return ScriptRunner.getValue(2, ((Record[])a.slots[2])[1]) > 594;
    }

    public static void addToList(Record a, Record b) {
        boolean flag = false;
        // Vector.indexOf compares with equals, so an equal record already present is not added
        // again.
        if(((Vector)b.slots[1]).indexOf(a) >= 0)
            flag = true;
        if(!flag)
            ((Vector)b.slots[1]).addElement(a);
    }

    public static void removeFromList(Record a, Record b) {
        int index = ((Vector)b.slots[1]).indexOf(a);
        if(index >= 0) {
            ((Vector)b.slots[1]).setElementAt(null, index);
            b.state = 1;
        }
    }

    private static void attachLinked(boolean a, Record b) {
        Record seed = (Record)((Record)b.slots[1]).slots[1];
        Edge edge = (Edge)takeSlot(a ? 1 : 0, seed);
        b.slots[0] = edge;
    }

    private static short[] copyShortArray(short[] a) {
        // Copies only the first four elements, so the input must hold at least four.
        short ret[] = new short[4];
        ret[0] = a[0];
        ret[1] = a[1];
        ret[2] = a[2];
        ret[3] = a[3];
        return ret;
    }

    public static void visitNodes(Record a, Record b) {
        switch(b.typeCode) {
            case 22: // '\026'
            case 28: // '\034'
            case 30: // '\036'
            case 34: // '"'
            case 44: // ','
            case 56: // '8'
            case 61: // '='
            case 67: // 'C'
            case 69: // 'E'
            case 78: // 'N'
            case 79: // 'O'
            case 85: // 'U'
            case 91: // '['
            case 95: // '_'
            case 112: // 'p'
            case 114: // 'r'
            case 116: // 't'
            case 117: // 'u'
            case 118: // 'v'
            case 131: // '\203'
            case 135: // '\207'
            case 138: // '\212'
            case 140: // '\214'
            case 153: // '\231'
            case 158: // '\236'
            case 159: // '\237'
            case 190: // '\276'
            case 191: // '\277'
            case 194: // 'Â'
            case 199: // 'Ç'
                // These wrapper types are not linked themselves. The walk descends into slots[5]
                // and stops when it is null.
                if((Record)b.slots[5] != null)
                    visitNodes(a, (Record)b.slots[5]);
                break;

            case 52: // '4'
            case 185: // '¹'
                // Types 52 and 185 are linked and then the walk continues through slots[6].
                linkNode(a, b);
                visitNodes(a, (Record)b.slots[6]);
                break;

            default:
                linkNode(a, b);
                break;
        }
    }

    public static void initChildrenArray(Record a) {
        // Allocates room for 16 children and sets value 1 to 80, with mode, phase and values 3 and
        // 4 cleared.
        a.slots[2] = new Record[16];
        ScriptRunner.updateSlot(1, 80, a);
        a.mode = 0;
        a.phase = 0;
        ScriptRunner.updateSlot(3, 0, a);
        ScriptRunner.updateSlot(4, 0, a);
    }

    public static void releaseFirstSlot(Record a) {
        if((Record)a.slots[0] != null) {
            ScriptRunner.updateSlot(1, -1, ScriptRunner.advanceSlot(getRoot()));
            a.slots[0] = null;
        }
    }

    public static void releaseChildren(Record a) {
        // Child nodes in slots[6] are visited with slots[5] as the target before each indexed
        // child in slots[2] is processed.
        if((Record)a.slots[6] != null)
            visitNodes((Record)a.slots[5], (Record)a.slots[6]);
        for(int index = 0; index < ScriptRunner.getValue(0, a); index++)
            ScriptRunner.processInstruction(((Record[])a.slots[2])[index]);

    }

    public static int getMoreGamesMode(simcitysocieties midlet) {
        byte mode;
        String impl = midlet.getAppProperty("MoreGames-Impl");
        if(impl != null) {
            impl = impl.toLowerCase();
            // The property is compared case-insensitively. "static" gives 1. "wap" gives 0 with a
            // blank or missing WAP URI and 2 otherwise. "wapstatic" gives 1 without a URI and 3
            // with one. Any other or missing value gives 0.
            if(impl.equals("static") || impl.equals("wap") || impl.equals("wapstatic")) {
                if(impl.equals("static")) {
                    mode = 1;
                } else {
                    String uri = midlet.getAppProperty("MoreGames-WAP-URI");
                    if(impl.equals("wap") && (uri == null || uri.trim().equals(""))) {
                        mode = 0;
                    } else if(impl.equals("wapstatic")) {
                        if(uri == null || uri.trim().equals(""))
                            mode = 1;
                        else
                            mode = 3;
                    } else {
                        mode = 2;
                    }
                }
            } else {
                mode = 0;
            }
        } else {
            mode = 0;
        }
        return mode;
    }

    public static void linkNodes(Record a, Record b, Record c) {
        c.slots[1] = b;
        // Links a to c's first slot before recording b in that node's slot 8.
        linkNeighbor(a, (Record)c.slots[0]);
        ((Record)c.slots[0]).slots[8] = b;
    }

    public static int getIntAt(int a, Record b) {
        // Follows b.slots[4], takes its slot 0 record, and indexes the int array in that record's
        // slots[1].
        Record entry = (Record)b.slots[4];
        Record edge = (Record)takeSlot(0, entry);
        return ((int[])edge.slots[1])[a];
    }

    public static void setFrame(byte a, Record b) {
        b.mode = a;
        ScriptRunner.rebuildOutline(b);
        // The outline is rebuilt first, so short 0 is copied from the first entry of the refreshed
        // short array in slots[2].
        setShort0(0, ((short[])((Record)b.slots[2]).slots[1])[0], b);
    }

    public static void initIntArray(byte a, int b[], int c, int d, Record e) {
        e.phase = a;
        e.slots[1] = new int[c];
        ScriptRunner.updateSlot(0, c, e);
        ScriptRunner.updateSlot(1, d, e);
        // Copies the first c entries of b, so b must hold at least c values. Value 0 records the
        // count and value 1 records d.
        for(int index = 0; index < c; index++)
            ((int[])e.slots[1])[index] = b[index];

    }

    public static void setOwner(Slot a, Record b) {
        // Compares references, so setting the same owner again does nothing. A new owner rewraps
        // lines and builds the short table only when short 1 is zero.
        if((Slot)b.slots[3] != a) {
            b.slots[3] = a;
            wrapLines(b);
            if(getShort0(1, b) == 0)
                ScriptRunner.buildShortTable(true, b);
            setLocked(true, getRoot());
        }
    }

    public static void resetChildren(Record a) {
        // Type 202 just clears value 1. Other types clear the dirty phase of each child through
        // setDirtyState.
        if(a.typeCode != 202) {
            for(int index = 0; index < ScriptRunner.getValue(0, a); index++)
                setDirtyState(false, ((Record[])a.slots[2])[index]);

        } else {
            ScriptRunner.updateSlot(1, 0, a);
        }
    }

    public static void releaseSlots(boolean a, Record b) {
        if((Record)b.slots[17] != null) {
            // The child is detached from b before it is disposed, and the slot is cleared so a
            // second call skips it.
            removeChild((Record)b.slots[17], b);
            ScriptRunner.disposeNode((Record)b.slots[17]);
            b.slots[17] = null;
        }
        if(a)
            ScriptRunner.applyPlacement(b);
    }

    public static void setOptionFlag(int a, Record b) {
        boolean flag = a != 0;
        if(!flag) {
            // A zero option appends an empty string record before the first slot record is
            // disabled and given mode 0.
            ScriptRunner.appendRecord(new Record(ScriptRunner.encodeString(""), 6), b);
        }
        ScriptRunner.setEnabled(flag, (Record)b.slots[0]);
        ScriptRunner.setMode((byte)a, (Record)b.slots[0]);
    }

    public static void releaseTree(Record a) {
        // Walks the chain through slots[3] until a type 80 record, whose phase is reset. tick runs
        // on each next record after the deeper call returns, so ticks go from the end of the chain
        // back toward its start.
        if(a.typeCode != 80) {
            Record tmp = (Record)a.slots[3];
            updateSlots((Record)a.slots[2]);
            releaseTree(tmp);
            ScriptRunner.tick(0, 0, tmp);
        } else {
            a.phase = 0;
        }
    }

    public static void resetRootState(Record a) {
        // Climbs through slots[1] until it reaches a type 205 record, then clears values 2 and 1,
        // the state, and the stats.
        if(a.typeCode != 205) {
            resetRootState((Record)a.slots[1]);
        } else {
            ScriptRunner.updateSlot(2, 0, a);
            a.state = 0;
            ScriptRunner.updateSlot(1, 0, a);
            updateStats(false, a);
        }
    }

    public static boolean isEmpty(Record a) {
        if(a.typeCode != 6) {
            return ScriptRunner.getValue(1, a) == 0;
        } else {
            // Type 6 stores a zero-terminated byte string, so it is empty when the first byte is
            // zero.
            return ((byte[])a.slots[0])[0] == 0;
        }
    }

    public static boolean isSelectable(Record a) {
        switch(a.typeCode) {
            case 134: 
            case 167: 
            case 204: {
                return false;
            }
        }
        // Types 134, 167 and 204 are never selectable. For the rest, the low byte of shade must be
        // 2 or 3.
        return (byte)a.shade == 2 || (byte)a.shade == 3;
    }

    public static void updateShape(Record a) {
        if(a.typeCode != 189) {
            return;
        } else {
            // Only type 189 records are placed, using mode, shade, short 0 and phase as the
            // rectangle.
            ScriptRunner.placeRect(a.mode, a.shade, getShort0(0, a), a.phase, a);
            return;
        }
    }

    public static void propagateFlag(boolean a, Record b) {
        if(b.typeCode != 20) {
            // Follows slots[2] until a type 20 record, then sets the flag on its second child.
            propagateFlag(a, (Record)b.slots[2]);
        } else {
            ScriptRunner.setActive(a, ((Record[])b.slots[2])[1]);
        }
    }

    public static boolean overlapsRect(Building a, int b, Record c, int d, int e) {
        // x, y, width and height are inclusive edges: width is the right column and height is the
        // bottom row. For example, x=5 with a span of 3 gives a right edge of 7. The test returns
        // true when this range overlaps c's start/end and top/width bounds.
        int x = d + ScriptRunner.getXOffset(b, a);
        int y = e + getTopOffset(b, a);
        int width = x + getSpanX(b, a) - 1;
        int height = y + ScriptRunner.getYOffset(b, a) - 1;
        return x <= getEndPos(c) && y <= ScriptRunner.getOffsetWidth(c) && width >= getStartPos(c) && height >= getTopPos(c);
    }

    // Re-entrant spin lock shared between the lock owner thread and all other threads.
    public static void acquireLock() {
        Thread thread = Thread.currentThread();
        // Each side writes its own count and sets depth to the other side's index, then waits, as
        // in Peterson's algorithm. A thread that already holds its side only increments the count.
        int index = thread == Record.lockOwner ? 1 : 0;
        if(counters[index] > 0) {
            counters[index]++;
        } else {
            int num = thread == Record.lockOwner ? 0 : 1;
            synchronized(BytecodeOptimizer.class) {
                counters[index] = 1;
                depth = num;
            }
            while(mustWait(num, index)) 
                try {
                    Thread.sleep(10L);
                } catch(InterruptedException _ex) { }
        }
    }

    private static synchronized boolean mustWait(int num, int index) {
        // A thread waits only while the other side holds a non-zero count and the turn has not
        // come back to its own index.
        return counters[num] > 0 && depth != index;
    }

    public static void setVisibleFlag(boolean a, Record b) {
        // Type 144 forwards to slots[0]. Otherwise the state of the shared ScriptRunner instance
        // is set, and a refresh runs only when the flag is true. b itself is not changed.
        if(b.typeCode != 144) {
            ScriptRunner.getInstance().state = (short)(a ? 1 : 0);
            if(a)
                ScriptRunner.refreshState(ScriptRunner.getInstance());
        } else {
            setVisibleFlag(a, (Record)b.slots[0]);
        }
    }

    public static void appendEntry(short a, Record b) {
        // Creates the node under slots[7] and links it to b's link target, then clamps b to its
        // bounds.
        Record node = ScriptRunner.createNode(0, (Record)b.slots[7]);
        ScriptRunner.setLink(a, ScriptRunner.getLinkTarget(b), node);
        clampToBounds(b);
    }

    public static boolean hasData(Record a) {
        // Type 4 keeps its data as an InputStream in slots[3]. Other types keep a byte array in
        // slots[1].
        if(a.typeCode != 4)
            return (byte[])a.slots[1] != null;
        else
            return (InputStream)a.slots[3] != null;
    }

    public static Record getResolvedNode(Record a) {
        // Type 81 is an indirection that resolves again through the first child of the root's
        // links. Other types return slots[6].
        if(a.typeCode != 81)
            return (Record)a.slots[6];
        else
            return getResolvedNode(ScriptRunner.findFirstChild(getLinks(getRoot())));
    }

    private static void refreshLayout(Record a) {
        // Only type 88 is refreshed: its second child is updated and then its tree is released.
        if(a.typeCode != 88) {
            return;
        } else {
            updateSlots(((Record[])a.slots[2])[1]);
            releaseTree(((Record[])a.slots[2])[1]);
            return;
        }
    }

    public static int getPriority(Record a) {
        // Types 134 and 167 give -1 and type 204 gives 1. Others derive the priority from mode and
        // slots[3].
        switch(a.typeCode) {
            case 134: 
            case 167: 
                return -1;

            case 204: 
                return 1;
        }
        return computeMode(a.mode, (Record)a.slots[3]);
    }

    public static Record getResolvedLink(Record a) {
        // Same type 81 indirection as getResolvedNode, but the result is taken from slots[1].
        if(a.typeCode != 81)
            return (Record)a.slots[1];
        else
            return getResolvedLink(ScriptRunner.findFirstChild(getLinks(getRoot())));
    }

    public static int indexOfByte(byte a, int b, Record c) {
        // Scans from index b up to the string length. It returns -1 if the byte is not found or b
        // is at or past the end.
        int len = ScriptRunner.lengthOf((byte[])c.slots[0]);
        for(int index = b; index < len; index++)
            if(((byte[])c.slots[0])[index] == a)
                return index;
        return -1;
    }

    public static void writeIntBytes(int a, Record b) {
        byte buf[] = (byte[])b.slots[2];
        // Writes the int big-endian into the first four bytes of the scratch buffer in slots[2].
        // For example, 0x01020304 becomes bytes 01 02 03 04.
        buf[0] = (byte)(0xff & a >> 24);
        buf[1] = (byte)(0xff & a >> 16);
        buf[2] = (byte)(0xff & a >> 8);
        buf[3] = (byte)(0xff & a);
        ScriptRunner.appendBytes(buf, 4, b);
    }

    public static boolean isPlayingAudio(Record a) {
        Record player = (Record)a.slots[5];
        // Playback is reported only when the player record in slots[5] has something in its
        // slots[1].
        if((Record)player.slots[1] != null)
            return ScriptRunner.isPlaying(); else
            return false;
    }

    public static boolean hasPendingFlag(Record a) {
        // Type 166 forwards to slots[1]. Other types read their pending flag from short 5.
        if(a.typeCode != 166)
            return getShort0(5, a) != 0;
        else
            return hasPendingFlag((Record)a.slots[1]);
    }

    public static void setDirtyState(boolean a, Record b) {
        // The state is sticky: it becomes 1 if it was already non-zero or if a phase of 1 is being
        // cleared. For example, phase 1 with a=false gives state 1 and phase 0.
        boolean mark = b.phase == 1 && !a;
        if(mark || b.state != 0)
            mark = true;
        else
            mark = false;
        b.state = (short)(mark ? 1 : 0);
        b.phase = (short)(a ? 1 : 0);
    }

    public static Record getOrCreateCache() {
        // The cache in root.slots[3] is created on first use, so later calls return the same
        // record.
        if((Record)BytecodeOptimizer.root.slots[3] == null) {
            Record tmp = BytecodeOptimizer.root;
            tmp.slots[3] = new Record(13);
        }
        return (Record)BytecodeOptimizer.root.slots[3];
    }

    public static void resetPosition(Record a) {
        // Sets values 11 and 12 both to 32768.
        ScriptRunner.updateSlot(11, 32768, a);
        ScriptRunner.updateSlot(12, 32768, a);
    }

    public static void decodeSamples(int a, int b[], int c, short d[]) {
        // d starts with a header: d[0] is the vector count, d[1] the samples per block and d[2]
        // the channel count. Sample data begins at 7 + d[0].
        short numVec = d[0];
        short channels = d[2];
        short length = d[1];
        int baseOffset = 7 + numVec;
        int step = ScriptRunner.getSampleOffset(a, d) * channels * length;
        if(channels > 1)
            step = (step >> 1) + baseOffset;
        for(int index = 0; index < length; index++) {
            short sample;
            if(channels == 2)
                sample = d[step];
            else
                sample = (byte)(d[baseOffset + (step >> 1)] >> ((~step & 1) << 3));
            step++;
            b[index + c] = sample;
        }

    }

    public static Record getSubnode(Record a) {
        if(a.typeCode != 52)
            return (Record)a.slots[5];
        else
            return (Record)a.slots[9];
    }

    public static int writeBytes(Record a, int b, byte buf[], int c) {
        // Returns the offset just past the b bytes that were read, so calls can be chained.
        readFully(buf, c, b, (Record)a.slots[2]);
        return c + b;
    }

    public static byte[] readBytes(int a, Record b) {
        byte abyte[] = new byte[a];
        readFully(abyte, 0, a, (Record)b.slots[2]);
        return abyte;
    }

    private static int computeOffset(int a, int b, Record c) {
        // A 16.16 fixed-point product. For example, with factor 65536, b=2 and a=1 it gives
        // (16-2)*65536>>16 = 14.
        return ((int[])c.slots[3])[0] * (b * 8 - a * 2) >> 16;
    }

    public static Record getChildAt(int a, Record b) {
        Record child = ((Record[])b.slots[2])[a];
        // Before the child is returned, value 1 is cleared and its stream is rewound to 0.
        if(ScriptRunner.getValue(1, child) != 0)
            ScriptRunner.updateSlot(1, 0, child);
        ScriptRunner.seekStream(0, child);
        return ((Record[])b.slots[2])[a];
    }

    public static short getSpanWidth(Record a) {
        // A non-zero short 5 measures the vertical extent (offset width minus top). Otherwise the
        // horizontal extent is used (end minus start).
        boolean flag = getShort0(5, a) != 0;
        if(flag)
            return (short)(ScriptRunner.getOffsetWidth(ScriptRunner.findCandidate(a)) - getTopPos(ScriptRunner.findSelectable(a)));
        else
            return (short)(getEndPos(ScriptRunner.findCandidate(a)) - getStartPos(ScriptRunner.findSelectable(a)));
    }

    public static Record getInnerNode(Record a) {
        // Type 154 keeps its inner node in slots[2]. Other types keep it in slots[5].
        if(a.typeCode != 154)
            return (Record)a.slots[5];
        else
            return (Record)a.slots[2];
    }

    public static void setBitFlag(int a, boolean b, Record c) {
        // Bit a is cleared first and then set from b. For example, a=3 and b=true on 0 gives 8.
        ScriptRunner.updateSlot(0, ScriptRunner.getValue(0, c) & ~(1 << a), c);
        ScriptRunner.updateSlot(0, ScriptRunner.getValue(0, c) | (b ? 1 : 0) << a, c);
    }

    public static void applyTonePreset(byte a, Cursor b) {
        // Presets 0 to 6 map to angles from -92 to 93 around 0. Any other value keeps the current
        // angle.
        switch(a) {
            default:
                break;

            case 0: // '\0'
                b.angle = -92;
                break;

            case 1: // '\001'
                b.angle = -70;
                break;

            case 2: // '\002'
                b.angle = -38;
                break;

            case 3: // '\003'
                b.angle = 0;
                break;

            case 4: // '\004'
                b.angle = 38;
                break;

            case 5: // '\005'
                b.angle = 71;
                break;

            case 6: // '\006'
                b.angle = 93;
                break;
        }
        boolean flag = b.layer != null;
        // A cursor with no layer is initialised, and one with no target has its choice clamped.
        if(!flag)
            ScriptRunner.initCursor(b);
        if(b.target == null)
            clampChoice(b);
    }

    public static void clearBuffer(Record a) {
        ((short[])a.slots[5])[0] = 0;
        if((Record)a.slots[6] != null) {
            clearBuffer((Record)a.slots[6]);
            a.slots[6] = null;
        }
    }

    public static boolean areChildrenReady(Record a) {
        // Starts as true only when slots[4] is present and ready, so without it the result is
        // false even if every child is ready.
        boolean ready = (Record)a.slots[4] != null && ScriptRunner.isReady((Record)a.slots[4]);
        for(int index = 0; index < ScriptRunner.getValue(0, a); index++) {
            if(!ScriptRunner.isReady(((Record[])a.slots[2])[index])) {
                ready = false;
                break;
            }
        }
        return ready;
    }

    private static void clearSlotValue(byte a, Record b) {
        // Type 141 keeps its values in slots[4]. Other types keep them in slots[2].
        if(b.typeCode != 141) {
            ((int[])b.slots[2])[a] = 0;
            return;
        }
        ((int[])b.slots[4])[a] = 0;
    }

    public static void applyValue(int a, Record b) {
        // slots[5] is updated before value 4 is stored. The root's slots[17] record is then
        // activated and state 1 marks the change.
        updateSlots((Record)b.slots[5]);
        ScriptRunner.updateSlot(4, a, b);
        ScriptRunner.setActive(true, (Record)getRoot().slots[17]);
        b.state = 1;
    }

    private static void flushPending(Record a) {
        // Moves value 2 from the pending record in slots[7] into value 5, then drops the reference
        // so it is used only once. The slots are refreshed either way.
        if((Record)a.slots[7] != null) {
            ScriptRunner.updateSlot(5, ScriptRunner.readValue(2, (Record)a.slots[7]), a);
            a.slots[7] = null;
        }
        ScriptRunner.refreshSlots(a);
    }

    public static void allocate(short a, int b, int c, int d, int e, int f, int g, int h, Record i) {
        i.typeCode = a;
        // A zero count skips its allocation. When b is zero the typed arrays go into the existing
        // slots array.
        if(b != 0)
            i.slots = new Object[b];
        if(c != 0)
            i.slots[d] = new short[c];
        if(e != 0)
            i.slots[f] = new int[e];
        if(g != 0)
            i.slots[h] = new long[g];
    }

    public static void resetPairs(boolean a, Record b) {
        b.slots[0] = null;
        b.slots[2] = null;
        b.state = (short)(a ? 1 : 0);
        // Both slots are replaced with fresh two-element arrays, and the state is set from a.
        b.slots[0] = new Record[2];
        b.slots[2] = new Record[2];
    }

    public static int computeBonus(Building a, byte b, boolean c, boolean d, boolean e, Slot f) {
        int value = 0;
        short[] table = a.stats;
        int index = ScriptRunner.slotIndexOf(b, f);
        // Slot type -1 or 10, or an index of 255, gives 0. Each slot has eight shorts in the stats
        // table, so index 2 starts at offset 16.
        if(b != -1 && b != 10 && index != 255) {
            int offset = index << 3;
            if(d && e)
                value = table[offset + 2];
            else
                value = table[offset + 6];
            if(!c)
                value += table[offset + 4];
        }
        return value;
    }

    // Linear congruential step; the seed is kept in slot 0 of the root record.
    public static short randomBetween(short a, short b) {
        if(b == a)
            return a;
        // The result uses bits 16 to 30 of the new seed, reduced into the inclusive range. For
        // example, a=1 and b=6 takes the remainder mod 6 and gives a value from 1 to 6.
        int seed = ScriptRunner.getValue(0, root) * 214013 + 2531011;
        ScriptRunner.updateSlot(0, seed, root);
        return (short)(a + (seed >> 16 & 0x7fff) % (b - a + 1));
    }

    public static void setRectFrom(short[] a, Record b) {
        setRect(a[0], a[1], a[2], a[3], b);
    }

    public static void releaseAttachment(Record a) {
        if((Record)a.slots[9] != null) {
            removeChild((Record)a.slots[9], a);
            ScriptRunner.disposeNode((Record)a.slots[9]);
            a.slots[9] = null;
        }
    }

    public static Record copyBytesTo(Record a, Record b) {
        // Appends all of a's string bytes to b and returns b for chaining.
        ScriptRunner.appendRange((byte[])a.slots[0], 0, ScriptRunner.lengthOf((byte[])a.slots[0]), b);
        return b;
    }

    private static void insertAtByte(Record a, byte b, int c) {
        // Inserts a new string record built from c at the first occurrence of byte b.
        ScriptRunner.insertRecord(indexOfByte(b, 0, a), new Record(c, 6), 1, a);
    }

    private static byte lookupModeByte(Record a) {
        return (byte)ScriptRunner.lookupValue(a.mode, 0, (Record)a.slots[3]);
    }

    public static void refreshContent(Record a) {
        // Type 166 redraws slots[1]. Other types redraw slots[2].
        if(a.typeCode != 166) {
            redraw((Record)a.slots[2]);
            return;
        }
        redraw((Record)a.slots[1]);
    }

    public static void placeIfIdle(int a, int b, int c, boolean d, Record e) {
        // Type 143 is always placed. Other types are placed only while their phase is 0.
        if(e.typeCode != 143) {
            if(e.phase == 0)
                ScriptRunner.placeItem(a, b, c, d, e);
            return;
        }
        ScriptRunner.placeItem(a, b, c, d, e);
    }
}
