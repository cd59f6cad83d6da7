/*
 * Static helpers read and write ClassFile nodes, whose slots array holds values of mixed types
 * (int and short arrays, child nodes, a stream, a Graphics) at fixed indices that each method
 * casts as it expects. Several methods walk links between nodes: parent chains kept in the shared
 * parentLinks table, child arrays, and user-data chains through getUserData. Other methods decode
 * big-endian numbers from a node's byte reads, check cells against a fixed grid window, and map
 * small codes or state values. The static fields hold state shared by all callers, such as the
 * per-thread counters in buffer.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public final class CityDataLoader {
    public static ClassFile mainNode;
    public static boolean activeFlag = true;
    public static Buffer bufferB;
    public static simcitysocieties instance;
    public static Object lockDummy;
    public static int[] intValues;
    /**
     * Holds the two counters that decrementCounter updates, so it must have at least two elements
     * before that call.
     */
    public static int[] buffer;
    public static boolean flag1;
    public static ClassFile data;
    public static ClassFile auxNode;
    public static simcitysocieties midlet;
    /**
     * Parent index for each node index, where -1 ends a chain; reachesRoot indexes it with every
     * link it follows.
     */
    public static short[] parentLinks;
    public static boolean finished;
    public static int size0;

    /**
     * Indices 10 through 33 shift down by 10 into 0..23, so 15 becomes 5, and every other value
     * passes through unchanged; as a result 5 and 15 both map to 5.
     */
    public static int toTileIndex(int index) {
        if (index >= 10 && index <= 33) {
            return index - 10;
        }
        return index;
    }

    public static boolean isReady(ClassFile node) {
        // Slot 3 is cast to ClassFile, so it must hold a ClassFile or null, or a
        // ClassCastException is thrown.
        return BoardLayout.matchesValue(node.shift, (byte) 2, (ClassFile) node.slots[3]);
    }

    public static void resetState(ClassFile node) {
        // markReady runs first, then the node is left with short slot 2 at -1, slot 6 cleared and
        // short slot 5 at 1.
        BoardLayout.markReady(node);
        BoardLayout.setShortSlot(2, (short) -1, node);
        node.slots[6] = null;
        BoardLayout.setShortSlot(5, (short) 1, node);
    }

    private static void processChildren(ClassFile node) {
        // The bound is read again through getIntAt6 on every pass, so a count changed by walkNode
        // takes effect at once; slot 8 must hold a ClassFile array at least that long.
        for (int i = 0; i < BoardLayout.getIntAt6(0, node); i++) {
            ClassFile child = ((ClassFile[]) node.slots[8])[i];
            walkNode(child);
        }
    }

    /**
     * A failed close is only printed, and slot 3 is cleared either way; a second call finds null,
     * and the resulting NullPointerException is caught and printed in the same way.
     */
    private static void closeStream(ClassFile node) {
        try {
            InputStream is = (InputStream) node.slots[3];
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        node.slots[3] = null;
    }

    public static void releaseBuffer(ClassFile node) {
        Frame frame = (Frame) node.slots[0];
        BoardLayout.refreshNode(frame.content);
        // The typed local gives the null argument the static type Frame for overload resolution.
        Frame empty = null;
        BoardLayout.attachPlayer(empty, node);
    }

    /**
     * The cell itself must lie on the grid, and when the flag is not zero the far corner at size-1
     * cells up and left must as well: with size 3, (25,15) checks (23,13) and passes, while
     * (24,15) checks (22,13) and fails.
     */
    private static boolean isValidCell2(int x, int y, ClassFile node) {
        if (!isInBounds(x, y)) {
            return false;
        }
        if (!BoardLayout.isFlagZero(node)) {
            if (!isInBounds(x - BoardLayout.computeSize2(node) + 1, y - BoardLayout.computeSize2(node) + 1)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInRange(int x, int y, ClassFile node) {
        byte b = BoardLayout.getByteAt(x, y, node);
        // Accepts 0..27 inclusive, so negative bytes are rejected.
        return b >= 0 && b <= 27;
    }

    public static void setLayout(Handler handler, ClassFile node) {
        node.slots[5] = handler;
        int idx = BoardLayout.getIntAt4(0, node);
        updateCounter(idx, node);
    }

    /**
     * Both branches move the index, but only a node tagged 128 also has its selection cleared
     * afterward.
     */
    private static void moveTo(int newIndex, ClassFile node) {
        if (node.tag != 128) {
            setIndex(newIndex, node);
            return;
        }
        setIndex(newIndex, node);
        BoardLayout.setSelected(false, node);
    }

    public static void initFrom(ClassFile node, short value, int x, int y, ClassFile target) {
        // Through the private overload, value becomes target.shift while x and y go to
        // setSizeFields; node is then kept in slot 3 and flags are cleared.
        setValueAt(value, x, y, target);
        target.slots[3] = node;
        target.flags = 0;
    }

    public static void drawSelection(byte index, ClassFile node) {
        setSlot(index, getSlot0(BoardLayout.getCurrentPlayer()));
        ClassFile child = (ClassFile) node.slots[1];
        // The step always uses code 2 on the child held in slot 1.
        performStep((byte) 2, child);
    }

    /**
     * Copies only the first three elements, so both arrays need a length of at least 3; dst is
     * returned so the call can be chained.
     */
    private static short[] copyShorts2(short[] src, short[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
        return dst;
    }

    public static short[] packQuad(short s0, short s1, short s2, short s3) {
        short[] arr = new short[4];
        arr[0] = s0;
        arr[1] = s1;
        arr[2] = s2;
        arr[3] = s3;
        return arr;
    }

    public static ClassFile getParent(ClassFile node) {
        return (ClassFile) node.slots[2];
    }

    /**
     * The write and updateChildren happen only when the index really changes, so setting the same
     * index again does no work.
     */
    private static void setIndex(int idx, ClassFile node) {
        int current = BoardLayout.getIntAt6(0, node);
        if (idx != current) {
            setSlot6(0, idx, node);
            BoardLayout.updateChildren(node);
        }
    }

    private static void setItem(int index, int value, ClassFile node) {
        // index picks the child from the ClassFile array in slot 10, and value becomes that
        // child's counter.
        ClassFile child = ((ClassFile[]) node.slots[10])[index];
        updateCounter(value, child);
    }

    // One counter per thread: slot 1 belongs to the midlet's own thread, slot 0 to any other.
    public static void decrementCounter() {
        int[] arr = buffer;
        int idx = Thread.currentThread() == instance.thread ? 1 : 0;
        // There is no floor, so a counter can go below zero.
        arr[idx]--;
    }

    // Big-endian 32-bit value built from two 16-bit reads.
    private static int readInt(ClassFile node) {
        int high = readShort(node) << 16;
        high &= 0xFFFF0000;
        // For example, reading 0x1234 and then (short)0xABCD gives 0x12340000 | 0x0000ABCD =
        // 0x1234ABCD; the mask stops a negative low half from sign-extending over the high bits.
        int low = readShort(node) & 0xFFFF;
        return high | low;
    }

    /**
     * Each context in the user-data chain is offered to tryHandle and then to handleCommand; the
     * first one that handles the input ends the walk, and reaching null ends it unhandled.
     */
    public static void traverse(ClassFile node, int x, int y, ClassFile ctx) {
        while (true) {
            if (BoardLayout.tryHandle(node, x, y, ctx)) {
                return;
            }
            if (handleCommand(node, x, y, ctx)) {
                return;
            }
            ctx = getUserData(ctx);
            if (ctx == null) {
                return;
            }
        }
    }

    public static void resetAndSet(int value, ClassFile node) {
        BoardLayout.initialize(node);
        // These are set after initialize, so they are the values left on the node whatever
        // initialize wrote.
        node.shift = 1;
        BoardLayout.setIntAt(5, value, node);
    }

    public static void attach(ClassFile source, ClassFile target) {
        BoardLayout.applyChange(source, target);
        ClassFile child = (ClassFile) target.slots[22];
        BoardLayout.setActive3(true, child);
    }

    public static ClassFile fromString(String s) {
        // getBytes uses the platform default encoding, and every byte from offset 0 goes into the
        // new node.
        byte[] bytes = s.getBytes();
        ClassFile node = new ClassFile(12);
        setBytes(bytes, 0, bytes.length, node);
        return node;
    }

    public static void setShortAt(int index, int value, ClassFile node) {
        // Slot 1's entry is reset first; the value is then cut to a short, so 70000 is stored as
        // 4464.
        resetSlot1(node);
        ((short[]) node.slots[9])[index] = (short) value;
    }

    public static short getLastIndex(ClassFile node) {
        // Last index of a run of size entries starting at flags: flags 5 and size 3 give 7; a size
        // of 0 gives flags - 1.
        return (short) (node.flags + node.size - 1);
    }

    public static int getValue(short index, ClassFile node) {
        return BoardLayout.getTableValue(index, 1, node);
    }

    public static void setClip2(int x, int y, int width, int height, ClassFile node) {
        Graphics g = (Graphics) node.slots[2];
        g.setClip(x, y, width, height);
    }

    public static ClassFile getAt(short index, ClassFile node) {
        return lookupEntry(index, 37, node);
    }

    public static byte nextState(byte current, ClassFile node) {
        // 0 and 1 map to themselves; 3 recurses on 2, so 2, 3 and any other value all end at 3.
        switch (current) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return nextState((byte) 2, node);
            default:
                return 3;
        }
    }

    public static void initBufferA(ClassFile node) {
        BoardLayout.reinitialize(node);
        ClassFile buf = new ClassFile(67);
        node.slots[8] = buf;
    }

    public static boolean isBitSet(int bit, ClassFile node) {
        int value = getIntAt0(0, node);
        // The shift uses only the low five bits of bit; for a value of 8, bit 3 gives 1 and so
        // true.
        value = value >> bit & 1;
        return value == 1;
    }

    private static void setPair(int x, int y, ClassFile node) {
        // x goes to index 1 and y to index 0, which is the reverse of the argument order.
        setSlot6(1, x, node);
        setSlot6(0, y, node);
    }

    public static void initBufferB(ClassFile node) {
        BoardLayout.reinitialize(node);
        ClassFile buf = new ClassFile(67);
        node.slots[9] = buf;
    }

    /**
     * Mode 0 gives 0 and mode 1 gives half of a-b; an arithmetic shift rounds down, so -5 becomes
     * -3. Any other mode gives the full difference, and the result wraps to a short.
     */
    public static short computeDelta(byte mode, short a, short b) {
        short delta = 0;
        if (mode != 0) {
            delta = (short) (a - b);
            if (mode == 1) {
                delta = (short) (delta >> 1);
            }
        }
        return delta;
    }

    public static ClassFile getFirst2(ClassFile node) {
        return (ClassFile) node.slots[0];
    }

    public static ClassFile getSlot16(ClassFile node) {
        return (ClassFile) node.slots[16];
    }

    public static void setChild(ClassFile child, int index, ClassFile node) {
        ClassFile[] arr = (ClassFile[]) node.slots[1];
        arr[index] = child;
    }

    public static boolean isNotEmpty(ClassFile node) {
        ClassFile child = (ClassFile) node.slots[13];
        return !BoardLayout.isFlagSet7(child);
    }

    public static ClassFile getSlot21(ClassFile node) {
        return (ClassFile) node.slots[21];
    }

    public static int getConstantFour() {
        return 4;
    }

    public static ClassFile getSlot15(ClassFile node) {
        return (ClassFile) node.slots[15];
    }

    public static ClassFile getSlot0(ClassFile node) {
        return (ClassFile) node.slots[0];
    }

    // Big-endian 16-bit value built from two byte reads.
    private static short readShort(ClassFile node) {
        int high = readByte(node) << 8;
        high &= 0xFF00;
        // For bytes 0x12 and 0xAB, high is 0x1200 and low is 0xAB, giving 0x12AB; the mask keeps
        // the negative byte from filling the high bits.
        int low = readByte(node) & 0xFF;
        return (short) (high | low);
    }

    public static ClassFile getSlot2(ClassFile node) {
        return (ClassFile) node.slots[2];
    }

    public static void setFlag6(boolean value, ClassFile node) {
        BoardLayout.setShortSlot(6, (short) (value ? 1 : 0), node);
    }

    public static void clampValue(Slot s) {
        // Any value whose level is above 2 is replaced by the threshold for level 2.
        if (findLevel(s.value) > 2) {
            s.value = BoardLayout.lookupValue((byte) 0, (byte) 2);
        }
    }

    // Follows the parent links from index; true if parentIndex is reached before the end (-1).
    public static boolean reachesRoot(short index, short parentIndex) {
        // With parentLinks[4]=2 and parentLinks[2]=-1, reachesRoot(4, 2) is true, but
        // reachesRoot(4, 7) reaches -1 and returns false.
        while (index != parentIndex) {
            if (index == -1) {
                return false;
            }
            index = parentLinks[index];
        }
        return true;
    }

    public static void initIntArray12(ClassFile node) {
        int[] arr = new int[12];
        node.slots[2] = arr;
    }

    private static void setNewChild(int shift, ClassFile node) {
        ClassFile child = new ClassFile(shift, 12);
        setLinked((byte) 0, child, node);
    }

    public static void resetGrid(ClassFile node) {
        BoardLayout.resetWithChild(node);
        BoardLayout.setShortAt(0, (short) 0, node);
    }

    public static void resetGridAlt(ClassFile node) {
        BoardLayout.resetWithChild(node);
        BoardLayout.setShortAt(0, (short) 0, node);
    }

    public static void initBuffer174(ClassFile node) {
        BoardLayout.prepareStop(node);
        ClassFile buf = new ClassFile(174);
        node.slots[6] = buf;
    }

    private static void setValueAt(short shift, int index, int value, ClassFile node) {
        BoardLayout.setSizeFields(index, value, node);
        node.shift = shift;
    }

    public static void setMode8(byte mode, ClassFile node) {
        BoardLayout.setShortSlot(8, (short) mode, node);
    }

    public static byte getByteField(ClassFile node) {
        return (byte) node.shift;
    }

    /**
     * Holding exactly the required amount counts as enough.
     */
    public static boolean hasEnough(ClassFile node) {
        ClassFile parent = BoardLayout.getParent(node);
        int required = BoardLayout.computeSize(parent);
        int current = getIntAt0(0, node);
        return current >= required;
    }

    public static void setFlag24(boolean value, Slot s) {
        setBit(24, value, s.flags);
    }

    public static void setFlag28(boolean value, Slot s) {
        setBit(28, value, s.flags);
    }

    /**
     * Counts down from 6 and returns the first level i at which lookupValue(0, i) is no greater
     * than value.
     */
    public static byte findLevel(int value) {
        int i = 6;
        while (value < BoardLayout.lookupValue((byte) 0, (byte) i)) {
            i--;
        }
        return (byte) i;
    }

    public static short readValue(ClassFile node) {
        return readCompact(node);
    }

    public static int mapCode(int code) {
        // Only codes -119 to -115 have their own results; every other code gives 1.
        switch (code) {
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

    public static short getCount(ClassFile node) {
        return node.flags;
    }

    public static short getKind(ClassFile node) {
        return node.shift;
    }

    public static short getBaseKind(ClassFile node) {
        return node.shift;
    }

    public static int getDepth(ClassFile node) {
        return node.mode;
    }

    private static short readTypedShort(ClassFile node) {
        return getShortAt(1, node);
    }

    public static short getExtent(ClassFile node) {
        return node.size;
    }

    public static short getTileValue(int index, Table table) {
        // Each entry takes eight shorts, and field 3 is read, so index 2 reads data[19].
        return table.data[(index << 3) + 3];
    }

    public static byte getLevelByte(Slot s) {
        return BoardLayout.getByteLane(1, s.flags);
    }

    public static boolean isInBounds(int x, int y) {
        // The grid spans x 23..72 and y 13..57 inclusive, which is 50 by 45 cells.
        return 23 <= x && x < 73 && 13 <= y && y < 58;
    }

    /**
     * Walks the same user-data chain as traverse and reports whether target appears anywhere on
     * it, starting with node itself.
     */
    public static boolean containsState(ClassFile node, ClassFile target) {
        while (node != null) {
            if (node == target) {
                return true;
            }
            node = getUserData(node);
        }
        return false;
    }

    public static void setSlot6(int index, int value, ClassFile node) {
        int[] arr = (int[]) node.slots[6];
        arr[index] = value;
    }

    public static void setSlot2(int index, int value, ClassFile node) {
        int[] arr = (int[]) node.slots[2];
        arr[index] = value;
    }

    public static void setSlot1(int index, int value, ClassFile node) {
        int[] arr = (int[]) node.slots[1];
        arr[index] = value;
    }

    public static void resetSlot1(ClassFile node) {
        BoardLayout.setFifthInt(1, 0, node);
    }

    public static short getShortAt(int index, ClassFile node) {
        // getShortAt and getIntAt0 both read slot 0, as short[] and as int[] respectively, so any
        // one node can answer only one of them without a ClassCastException.
        short[] arr = (short[]) node.slots[0];
        return arr[index];
    }

    public static int getIntAt1(int index, ClassFile node) {
        int[] arr = (int[]) node.slots[1];
        return arr[index];
    }

    public static int getIntAt2(int index, ClassFile node) {
        int[] arr = (int[]) node.slots[2];
        return arr[index];
    }

    public static int getIntAt0(int index, ClassFile node) {
        int[] arr = (int[]) node.slots[0];
        return arr[index];
    }
}
