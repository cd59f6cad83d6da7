/*
 * Keeps program-wide state in static fields and offers static helpers that read and write Node
 * objects, whose type, value, posX, posY, extent and Object slots mean different things depending
 * on node.type. Many helpers dispatch on node.type and either act on the node or follow one of its
 * slots until they reach a node of the expected type. Packed integer coordinates are read with
 * getValue and written with CityUtil.setCoord, so helpers such as popItem, randomRange and
 * writeBits keep their state inside nodes. The class also saves byte arrays to a RecordStore,
 * queries Player state under CityUtil's lock, and shuts down the MIDlet.
 */
import java.io.InputStream;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class CityState {
    /**
     * Slot 0 holds the seed for randomRange, and slot 3 holds the node that getRoot creates on
     * first use, so this must be set before either method is called.
     */
    public static Node currentNode;
    public static boolean enabled = true;
    public static GameCanvas renderer;
    public static simcitysocieties city;
    public static Object syncLock;
    public static boolean ready;
    public static int counter;
    public static Node selectedNode;
    public static Node mainNode;
    public static simcitysocieties cityMap;
    public static short[] typeLinks;
    public static boolean dirty;

    static {
        byte[] emptyMarks = new byte[] {-1, -1, -1, -1, -1};
        syncLock = new Object();
        ready = false;
        dirty = true;
        typeLinks = new short[] {
            82, 67, -1, 11, -1, -1, 22, -1, -1, 26,
            19, -1, -1, 156, 172, -1, -1, -1, -1, 67,
            -1, -1, 85, 89, 67, -1, -1, 161, -1, 89,
            67, -1, 64, 89, 163, 67, -1, 145, 159, 38,
            -1, -1, 79, 142, 7, 136, 82, -1, -1, -1,
            -1, -1, 135, -1, 129, -1, -1, 106, -1, 103,
            -1, 159, 111, 164, 85, -1, 89, -1, -1, 85,
            143, 107, 163, 37, 11, -1, 85, 67, 162, 89,
            -1, 162, -1, -1, -1, 89, -1, 163, 85, 136,
            -1, -1, -1, 79, -1, 170, 89, 125, 42, 129,
            70, 50, 39, 162, -1, -1, -1, 38, 177, -1,
            -1, 135, -1, -1, 65, -1, -1, -1, -1, -1,
            -1, 82, -1, -1, -1, -1, -1, 136, -1, 163,
            -1, 129, 136, -1, 177, 67, -1, -1, 67, 114,
            125, -1, 135, 125, 72, 162, -1, -1, 19, 177,
            67, 81, -1, 19, 129, 87, 162, -1, 19, 52,
            -1, -1, 61, 69, 163, -1, 42, -1, 42, 42,
            67, -1, 162, -1, 43, 143, -1, 57
        };
    }

    public static byte getSlot(Node node) {
        switch (node.type) {
            case 126:
                return (byte) node.value;
            case 47:
                return (byte) node.value;
        }
        return (byte) node.value;
    }

    /**
     * Multiplies (8*y - 2*x) by the first int in slot 3's array and shifts right by 16, treating
     * that int as a 16.16 fixed-point factor; for example, a factor of 65536 with x=1 and y=1
     * gives 6.
     */
    private static int computeOffset(int x, int y, Node node) {
        return (((int[]) node.slots[3])[0] * ((8 * y) - 2 * x)) >> 16;
    }

    /**
     * Type 126 nodes accept a slot only when indexOfType finds it and otherwise fall back to 3;
     * other types store the slot without a check.
     */
    public static void setSlot(byte slot, Node node) {
        if (node.type != 126) {
            node.value = (short) slot;
            return;
        }
        if (CityState.indexOfType(slot, node) != -1)
            node.value = (short) slot;
        else node.value = 3;
    }

    /**
     * posX is set before updateObject runs, so the update sees the new value; then the first short
     * of slot 2's short array is copied into short index 0.
     */
    private static void initSlot(byte b, Node node) {
        node.posX = b;
        CityState.updateObject(node);
        Node node2 = (Node) node.slots[2];
        CityState.setShortAt(0, ((short[]) node2.slots[1])[0], node);
    }

    // Counts up in byte 1 of the scheduler's packed value; past 50 it resets to 1 and clears byte 0.
    private static void updateCounter(Scheduler scheduler) {
        CityState.writeBits(1, (byte) (CityUtil.getLength(scheduler) + 1), scheduler.target);
        // The limit is tested after the increment is written, so the reset happens on the same
        // call that reaches 50.
        if (50 <= CityUtil.getLength(scheduler)) {
            CityState.writeBits(1, (byte) 1, scheduler.target);
            CityState.writeBits(0, (byte) 0, scheduler.target);
        }
    }

    /**
     * Type 48 is active when its value is nonzero; every other type is active only when the low
     * byte of posY is 0 or 1.
     */
    public static boolean isActive(Node node) {
        switch (node.type) {
            case 48:
                return node.value != 0;
        }

        byte b = (byte) node.posY;
        if (0 != b && 1 != (byte) node.posY) {
            return false;
        }
        return true;
    }

    /**
     * Zeroes the first short in slot 4, then walks the chain in slot 5 recursively and detaches
     * each link, so the recursion depth grows with the chain length.
     */
    public static void clearChildren2(Node node) {
        ((short[]) node.slots[4])[0] = 0;

        Node node2 = (Node) node.slots[5];
        if (null != node2) {
            CityState.clearChildren2(node2);
            node.slots[5] = null;
        }
    }

    /**
     * Picks item n2 + 2n from the node found through slot 3 then slot 1; for example, n=3 and n2=1
     * give item 7. The cursor is left alone unless the index works out to -1.
     */
    public static Node findChild(short n, int n2, Node node) {
        return (Node) CityState.popItem(n2 + n * 2, (Node) ((Node) node.slots[3]).slots[1]);
    }

    /**
     * The value latches: it becomes 1 if it was already nonzero or if extent drops from 1 to 0
     * (extent 1 and flag false), and it is never cleared here. For example, extent 1, value 0 and
     * flag false give value 1 and extent 0.
     */
    public static void setFlag(boolean flag, Node node) {
        boolean flagOn, valueSet;
        if (node.extent != 1) {
            flagOn = false;
        } else {
            flagOn = !flag;
        }
        if (!flagOn && node.value == 0) {
            valueSet = false;
        } else {
            valueSet = true;
        }
        node.value = (short) (valueSet ? 1 : 0);
        node.extent = (short) (flag ? 1 : 0);
    }

    /**
     * Clamping to 1..3 applies only when the row passes the range check and its column 4 is
     * negative; in that case 5 becomes 3 and 0 becomes 1, and otherwise column 6 is returned
     * unchanged.
     */
    public static int getClampedLevel(short n, Node node) {
        int n2 = CityState.readValue(n, 6, node);
        if (!CityUtil.isInRange(n, (byte) 1, node)) {
            return n2;
        }
        if (!CityState.isNegative(n, node)) {
            return n2;
        }
        int n3 = n2;
        if (3 < n2) {
            n3 = 3;
        }
        int n4 = n3;
        if (1 > n3) {
            n4 = 1;
        }
        n2 = n4;
        return n2;
    }

    public static void attachNode(Node node, Node node2, Node node3) {
        // The current context is released before the new links are written, and slot 4's tracks
        // are initialised only after slots 0, 1 and 3 are set.
        CityUtil.releaseContext(CityState.getCurrentContext());
        node3.slots[1] = node;
        node3.slots[3] = node2;
        node3.slots[0] = null;

        CityUtil.initTracks((Node) node3.slots[4]);
    }

    /**
     * Type 74 keeps its data as a byte array in slot 1; other types keep an InputStream in slot 3,
     * which closeStream clears.
     */
    public static boolean hasStream(Node node) {
        switch (node.type) {
            case 74:
                return (byte[]) node.slots[1] != null;
        }

        return (InputStream) node.slots[3] != null;
    }

    public static Node getChild(int n, Node node) {
        Node node2 = ((Node[]) node.slots[2])[n];
        // Coordinate 1 is written only when it is nonzero; the stream is then always rewound to 0
        // before the same child is returned.
        if (CityState.getValue(1, node2) != 0) {
            CityUtil.setCoord(1, 0, node2);
        }
        CityState.seekStream(0, node2);
        return ((Node[]) node.slots[2])[n];
    }

    /**
     * Returns a new four-element array, so the caller can change it without touching the source;
     * the input needs at least four entries.
     */
    public static short[] copyQuad(short[] array) {
        short[] array2 = new short[4];

        array2[0] = array[0];
        array2[1] = array[1];
        array2[2] = array[2];
        array2[3] = array[3];
        return array2;
    }

    /**
     * Follows slot 1 through type 92 nodes and resets the first node of another type: value,
     * coordinate 0 and the enabled flag.
     */
    private static void resetTree(Node node) {
        if (node.type != 92) {
            node.value = 0;
            CityUtil.setCoord(0, 0, node);
            CityUtil.setEnabledFlag(false, node);
            return;
        }
        Node node2 = (Node) node.slots[1];
        CityState.resetTree(node2);
    }

    /**
     * Type 68 is empty when the first byte of slot 0 is 0; other types are empty when coordinate 1
     * is 0.
     */
    public static boolean isEmpty(Node node) {
        if (node.type != 68) {
            if (CityState.getValue(1, node) != 0) return false;
            return true;
        }
        if (((byte[]) node.slots[0])[0] == 0) {
            return true;
        }
        return false;
    }

    /**
     * When n is 0, a fresh type 68 node is transferred into the node before slot 0's node is
     * disabled; n is then stored on that node, cut to a byte.
     */
    public static void setMode(int n, Node node) {
        boolean flag;
        if (n != 0) {
            flag = true;
        } else {
            flag = false;
        }
        if (!flag) {
            CityUtil.transfer(new Node(CityState.fromString(""), 68), node);
        }
        CityState.setEnabledFlag(flag, (Node) node.slots[0]);
        CityState.setByteField((byte) n, (Node) node.slots[0]);
    }

    /**
     * Returns the offset just past the bytes read, so calls can be chained; for example, n2=4 and
     * n=10 return 14.
     */
    public static int readInto(Node node, int n, byte[] array, int n2) {
        CityState.readFully(array, n2, n, (Node) node.slots[2]);
        return n2 + n;
    }

    /**
     * Climbs slot 1 until it reaches a type 132 node, then applies the flag to the second entry of
     * that node's array.
     */
    public static void setVisible(boolean flag, Node node) {
        if (node.type != 132) {
            Node parent = (Node) node.slots[1];
            CityState.setVisible(flag, parent);
            return;
        }
        Node node2 = ((Node[]) node.slots[2])[1];
        CityState.setSelected(flag, node2);
    }

    /**
     * The counter is a Java byte, so incrementing past 127 wraps to -128.
     */
    public static void incrementCount(int n, byte b, Node node) {
        Node tile = CityUtil.addToTile(n, b, node);
        int index = CityState.countIndex(n);
        ((byte[]) tile.slots[0])[index]++;
    }

    // Linear congruential generator; the seed lives in slot 0 of the current node.
    public static short randomRange(short n, short n2) {
        // Equal bounds return at once without advancing the seed.
        if (n2 == n) {
            return n;
        }
        int n3 = CityState.getValue(0, CityState.currentNode) * 214013 + 2531011;
        CityUtil.setCoord(0, n3, CityState.currentNode);
        // Takes bits 16 to 30 (0..32767) and reduces them modulo the inclusive span; for example,
        // n=2 and n2=5 give a span of 4 and results from 2 to 5. The method expects n2 >= n.
        return (short) (n + (n3 >> 16 & 32767) % (n2 - n + 1));
    }

    /**
     * Creates the type 48 node on the first call only, so later calls return the same instance.
     */
    public static Node getRoot() {
        if ((Node) CityState.currentNode.slots[3] == null) {
            CityState.currentNode.slots[3] = new Node(48);
        }
        return (Node) CityState.currentNode.slots[3];
    }

    /**
     * Holds node2's monitor while scanning its four entries, and clears only the first entry that
     * is the same object.
     */
    public static void removeChild(Node node, Node node2) {
        synchronized (node2) {
            for (int i = 0; i < 4; ++i) {
                if (((Node[]) node2.slots[1])[i] == node) {
                    ((Node[]) node2.slots[1])[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * Centres the node in the box: posX = n + (n3 - width) >> 1, so n=10, n3=100 and width 40 give
     * 40; posY uses extent in the same way. The shift rounds odd negative differences down.
     */
    public static void setBounds(short n, short n2, short n3, short extent, Node node) {
        int n4 = n + (n3 - CityUtil.getWidthOf(0, node) >> 1);
        node.posX = (short) (n4);

        int n5 = n2 + (extent - node.extent >> 1);
        node.posY = (short) n5;
    }

    /**
     * Reads column 7 + b of the table row chosen by posX in slot 3's node.
     */
    private static int computeIndex(byte b, Node node) {
        Node node2 = (Node) node.slots[3];
        return CityState.readValue(node.posX, 7 + b, node2);
    }

    public static void layoutNode(Node node) {
        if (node.type != 44) {
            return;
        }
        // Only type 44 nodes have a region set up, from their position, width 0 and extent.
        CityState.initRegion((int) node.posX, (int) node.posY, (int) CityUtil.getWidthOf(0, node), (int) node.extent, node);
    }

    /**
     * Types 106 and 57 are never blocked; other types are blocked when the low byte of posY is 2
     * or 3.
     */
    public static boolean isBlocked(Node node) {
        switch (node.type) {
            default:
                break;
            case 106:
                return false;
            case 57:
                return false;
        }

        byte b = (byte) node.posY;
        if ((byte) node.posY != 2 && b != 3) {
            return false;
        }
        return true;
    }

    public static void applyBounds(short[] array, Node node) {
        CityUtil.setBounds(array[0], array[1], array[2], array[3], node);
    }

    /**
     * Column 12 values 0, 1 and 2 pass through unchanged, and any other value maps to 4, so 3 is
     * never returned.
     */
    public static byte getKind(Node node) {
        Node node2 = (Node) node.slots[3];
        int kind;
        switch (CityState.readValue(CityState.getWidth(node), 12, node2)) {
            case 0:
                kind = 0;
                break;
            case 1:
                kind = 1;
                break;
            case 2:
                kind = 2;
                break;
            default:
                kind = 4;
                break;
        }
        return (byte) kind;
    }

    public static void updateStatus(Node node) {
        // The count is set only when the code is not 1 and the count exceeds the anchor by a
        // positive amount n.
        int n = CityUtil.getCount(1, node) - CityState.getAnchor(node);
        if (CityState.getCode(node) != 1 && n > 0) {
            CityUtil.setCount(node, n, CityState.getFirstChild(CityState.sceneOf(
                    CityUtil.initEntryTable(CityUtil.getScratch(CityState.getCurrentContext())))));
        }
    }

    public static int computeTotal(Node node) {
        Node node2 = CityState.getNextSibling(CityUtil.getEntries(CityUtil.getScratch(CityState.getCurrentContext())));
        return CityState.lookupIndex(CityUtil.getRule(node2), CityState.getSize(node2), node);
    }

    /**
     * Type 4 nodes keep their parent in slot 1; any other node is replaced by the entry table of
     * the current context's scratch, and the lookup is retried.
     */
    public static Node getParentNode(Node node) {
        if (node.type != 4) {
            return CityState.getParentNode(CityUtil.initEntryTable(CityUtil.getScratch(CityState.getCurrentContext())));
        }
        return (Node) node.slots[1];
    }

    /**
     * Slot 9 is cleared after removal and release, so a second call does nothing.
     */
    public static void releaseResources2(Node node) {
        Node node2 = (Node) node.slots[9];
        if (null != node2) {
            CityState.removeFromList((Node) node.slots[9], node);
            CityState.releaseChildren((Node) node.slots[9]);
            node.slots[9] = null;
        }
    }

    public static byte getLevel(Node node) {
        switch (node.type) {
            default:
                break;
            case 121:
            case 46:
            case 0:
            case 82:
        }

        return (byte) node.extent;
    }

    /**
     * Descends through slot 2 while nodes are type 4, and returns slot 1 of the first node of
     * another type.
     */
    public static Node getFirstChild(Node node) {
        if (node.type != 4) {
            return (Node) node.slots[1];
        }

        Node node2 = (Node) node.slots[2];
        return CityState.getFirstChild(node2);
    }

    /**
     * Type 63 keeps its next link in slot 9, and other types keep it in slot 5.
     */
    public static Node getNextSibling(Node node) {
        if (node.type != 63) {
            return (Node) node.slots[5];
        }

        Node node2 = (Node) node.slots[9];
        return node2;
    }

    public static Node getLastChild(Node node) {
        if (node.type != 4) {
            return CityState.getLastChild(CityUtil.initEntryTable(CityUtil.getScratch(CityState.getCurrentContext())));
        }
        Node node2 = (Node) node.slots[5];
        return node2;
    }

    // Writing replaces the stored record; reading returns its last record.
    public static byte[] persistRecord(Node node, byte[] array, int w, boolean flag) {
        String storeName = CityState.fromBytes(node);
        RecordStore rs = null;

        storeName.length();
        try {
            rs = RecordStore.openRecordStore(storeName, flag);

            if (flag) {
                if (w == -1) {
                    w = array.length;
                }
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(array, 0, w);
                } else {
                    rs.setRecord(rs.getNextRecordID() - 1, array, 0, w);
                }
            } else {
                array = rs.getRecord(rs.getNextRecordID() - 1);
            }
        } catch (Throwable ignored) {
        }
        // Closing is in a separate try, so it runs whether or not the read or write failed.
        try {
            if (null != rs) {
                rs.closeRecordStore();
            }
        } catch (Throwable ignored) {
        }
        return array;
    }

    /**
     * Marks tile n, gathers up to nine children, and recurses into each one. The array is
     * allocated on every call because the recursion would otherwise overwrite the list being
     * walked.
     */
    public static void addToTile(int n, byte b, Node node) {
        CityUtil.markCount(n, b, node);
        int[] array = new int[9];

        int n2 = CityUtil.collectChildren(n, array, node);
        int i = 0;
        while (i < n2) {
            CityState.addToTile(array[i], b, node);
            ++i;
        }
    }

    /**
     * Types 57 and 106 have no index and return -1; other types look up posX in slot 3's node.
     */
    public static int getIndex(Node node) {
        switch (node.type) {
            default:
                return CityUtil.indexOf(node.posX, (Node) node.slots[3]);
            case 57:
            case 106:
                return -1;
        }
    }

    /**
     * The coordinates and slots are all set before layoutChildren, so the layout sees the new
     * values.
     */
    public static void initNode(Node[] array, int n, Node node, int n2, Node node2) {
        CityUtil.setCoord(0, n, node2);
        node2.slots[6] = array;
        node2.slots[4] = node;
        CityUtil.setCoord(1, n2, node2);
        CityState.layoutChildren(node2);
    }

    private static byte getCode(Node node) {
        Node node2 = (Node) node.slots[3];
        return (byte) CityState.readValue(node.posX, 0, node2);
    }

    private static boolean hasRoot(Node node) {
        if (node.type != 144) {
            return CityState.hasRoot((Node) node.slots[1]);
        }
        return CityUtil.getWidthOf(5, node) != 0;
    }

    // Replaces the byte at the given index of the packed int in slot 0.
    private static void writeBits(int shift, byte b, Node node) {
        shift <<= 3;
        CityUtil.setCoord(0, ~(255 << shift) & CityState.getValue(0, node), node);
        CityUtil.setCoord(0, (b & 255) << shift | CityState.getValue(0, node), node);
    }

    private static boolean tryDeliver(int n, Node node) {
        // A match needs depth 0 and n equal to coordinate 8, and n may not be -83 or -84; when
        // these fail, the result comes from the reserved-value check.
        if (CityUtil.getDepth(0, node) == 0 && n == CityState.getValue(8, node) && n != -83 && n != -84) {
            CityUtil.setShortValue(0, (short) 1, node);
            CityUtil.resetState2(n, node);
            return true;
        }

        return CityState.isReserved(n);
    }

    /**
     * Reads under CityUtil's lock so the player in slot 2 cannot be swapped during the call; with
     * no player it returns 0, the same as Player.CLOSED.
     */
    public static int getPlayerState(Node node) {
        int state = 0;

        synchronized (CityUtil.getLock()) {
            if ((Player) node.slots[2] != null)
                state = ((Player) node.slots[2]).getState();
        }

        return state;
    }

    /**
     * The listed types keep their target in slot 6, and every other type keeps it in slot 2.
     */
    public static Node selectTarget(Node node) {
        switch (node.type) {
            default:
                return (Node) node.slots[2];
            case 13:
            case 14:
            case 37:
            case 38:
            case 39:
            case 43:
            case 52:
            case 59:
            case 61:
            case 62:
            case 71:
            case 73:
            case 78:
            case 81:
            case 102:
            case 103:
            case 107:
            case 111:
            case 135:
            case 142:
            case 145:
            case 151:
            case 156:
            case 159:
            case 162:
            case 172:
            case 174:
                return (Node) node.slots[6];
        }
    }

    /**
     * Reads column n2 of row n, where rows are the nodes in slot 1 and each row's data is the int
     * array in its own slot 1. Most of the table lookups in this class go through here.
     */
    public static int readValue(short n, int n2, Node node) {
        return ((int[]) ((Node[]) node.slots[1])[n].slots[1])[n2];
    }

    public static void refreshNode(Node node) {
        CityState.unlinkAll(node);
        // Unlinks first, then takes the next item at the cursor in slot 4 and stores it in slot 7.
        Node node2 = (Node) CityState.popItem(-1, (Node) node.slots[4]);
        node.slots[7] = node2;
    }

    /**
     * The current context is marked dirty both before and after the move and clearNode.
     */
    public static void setPosition(short n, short n2, Node node) {
        CityState.markDirty(true, CityState.getCurrentContext());
        node.posX = n;
        node.posY = n2;
        CityUtil.clearNode(node);
        CityState.markDirty(true, CityState.getCurrentContext());
    }

    public static boolean isLocked(Node node) {
        if (node.type != 28) {
            if (node.value == 0) {
                return false;
            }
        } else {
            if (node.value == 0)
                return false;
        }
        return true;
    }

    public static void rebuildNode(Node node) {
        CityState.unlinkAll(node);
        Node node2 = (Node) CityState.popItem(-1, (Node) node.slots[4]);
        node.slots[7] = node2;
    }

    /**
     * Type 27 stores the value in coordinate 0 and other types use coordinate 3, which matches
     * getMode2.
     */
    private static void setValueAt(int n, Node node) {
        if (node.type != 27) {
            CityUtil.setCoord(3, n, node);
            return;
        }
        CityUtil.setCoord(0, n, node);
    }

    private static void applyRule(byte value, Node node) {
        CityState.initSlot(value, CityUtil.getBackLayer(CityState.sceneOf(
                CityUtil.initEntryTable(CityUtil.getScratch(CityState.getCurrentContext())))));
        CityUtil.setByteField((byte) 2, (Node) node.slots[1]);
    }

    private static void setLevelFlag(byte slot, Node node) {
        // Applies the slot to the node in slot 18 of the current context, then sets extent to 1 on
        // the given node.
        CityState.setSlot(slot, (Node) CityState.getCurrentContext().slots[18]);
        node.extent = 1;
    }

    /**
     * Follows StateBlock.next through type 141 nodes and releases the first node of another type.
     */
    private static void notifyTaskChanged(Node node) {
        Node node2 = ((StateBlock) node.slots[0]).next;
        if (node2.type != 141) {
            CityUtil.releaseNode(node2);
            return;
        }
        CityState.notifyTaskChanged(node2);
    }

    public static void moveNode(Node node, Node node2) {
        // Nothing is moved when slots 3 and 4 refer to the same node.
        if ((Node) node2.slots[3] != (Node) node2.slots[4]) {
            CityUtil.unlinkFrom(node, node2);
            CityState.insertAfter(node, node2);
        }
    }

    private static int getMode2(Node node) {
        if (node.type != 27) {
            return CityState.getValue(3, node);
        }
        return CityState.getValue(0, node);
    }

    public static boolean checkOwner(Node node) {
        if (node.type != 141) {
            return CityState.checkOwner(CityState.ownerOf(CityState.getCurrentContext()));
        }
        return CityState.isActive(CityState.getRoot());
    }

    /**
     * Returns the index of the first value greater than n; {2, 5, 9} with n=5 gives 2. The array
     * must contain such a value.
     */
    public static int findIndex(Node node, int n) {
        int i = 0;
        while (((int[]) node.slots[1])[i] <= n) {
            ++i;
        }

        return i;
    }

    /**
     * Clears coordinate 0 and copies coordinates 3 and 4 into 5 and 6.
     */
    public static void resetState2(Node node) {
        CityUtil.setCoord(0, 0, node);
        CityUtil.setCoord(5, CityState.getValue(3, node), node);
        CityUtil.setCoord(6, CityState.getValue(4, node), node);
    }

    public static void advanceStep(Node node) {
        // Adds one to count 1, then sets the first short of slot 4 to 1.
        CityState.storeCount(1, CityUtil.getCount(1, node) + 1, node);
        ((short[]) node.slots[4])[0] = 1;
    }

    private static void setRect(short x, short y, short value, short height, Node node) {
        node.posX = x;
        node.posY = y;
        CityState.setShortAt(0, value, node);
        node.extent = height;
    }

    // An index of -1 takes the next item and advances the cursor kept in slot 1.
    public static Object popItem(int n, Node node) {
        // For example, a cursor of 4 returns item 4 and leaves the cursor at 5.
        if (-1 == n) {
            int next = CityState.getValue(1, node);
            CityUtil.setCoord(1, next + 1, node);
            n = next;
        }
        return ((Object[]) node.slots[4])[n];
    }

    public static void shutdownApp(simcitysocieties sim) {
        // stopped is set before cleanup, and notifyDestroyed comes last. When sfxDisabled is set,
        // label is passed to platformRequest and any error is ignored.
        sim.stopped = true;

        CityState.clearSelection(CityState.mainNode);
        CityUtil.getLevel(CityUtil.getLock());
        System.gc();
        if (sim.sfxDisabled) {
            try {
                ((MIDlet) sim).platformRequest(sim.label);
            } catch (Exception exc) {
            }
        }
        ((MIDlet) sim).notifyDestroyed();
    }

    // Writes the decimal digits so they end just before index 15 (set to 0); returns the start index.
    public static int formatInt(byte[] array, int n) {
        // The array needs at least 16 bytes; for example, -42 fills index 12 with '-', 13 with
        // '4', 14 with '2' and 15 with 0, and returns 12.
        boolean flag = false;
        if (n < 0) {
            flag = true;
            n = -n;
        }
        int n3 = 15;
        array[15] = 0;
        do {
            n3--;
            array[n3] = (byte) (48 + n % 10);
            n /= 10;
        } while (n != 0);
        if (flag) {
            n3--;
            array[n3] = 45;
        }
        return n3;
    }

    private static boolean isReserved(int n) {
        // A value counts as reserved when the list in slot 14 of the current context contains it.
        return CityUtil.containsValue(n, (Node) CityState.getCurrentContext().slots[14]);
    }

    /**
     * Scans only the first six entries of slot 2 and returns the first one whose slot equals b, or
     * null if none does.
     */
    public static Node findByKind(byte b, Node node) {
        int n = 0;
        Node node2;
        while (true) {
            if (n >= 6) {
                return null;
            }
            node2 = ((Node[]) node.slots[2])[n];
            int slot = CityState.getSlot(node2);
            if (b == slot) {
                break;
            }
            ++n;
        }

        return node2;
    }

    public static boolean isNegative(short n, Node node) {
        // Checks the sign of the low byte only, so a stored 200 reads as -56 and counts as
        // negative.
        if ((byte) CityState.readValue(n, 4, node) < 0) {
            return true;
        }
        return false;
    }

    public static int computeScore(Node node, int n, int n2, StateBlock stateBlock) {
        return CityUtil.getValueAt(node, n, n2, true, stateBlock);
    }

    public static boolean isZero(Node node) {
        if ((byte) node.extent == 0) {
            return true;
        }
        return false;
    }

    /**
     * Type 65 returns only the offset, while other types add coordinate 12.
     */
    public static int getTotalWidth(Node node) {
        if (node.type != 65) {
            return CityUtil.getOffsetX(node) + CityState.getValue(12, node);
        }
        return CityUtil.getOffsetX(node);
    }

    /**
     * Type 65 returns only the offset, while other types add coordinate 11.
     */
    public static int getTotalHeight(Node node) {
        if (node.type != 65) {
            return CityUtil.getOffsetY(node) + CityState.getValue(11, node);
        }
        return CityUtil.getOffsetY(node);
    }

    /**
     * Returns bounds in x, y, width, height order, the same order applyBounds reads.
     */
    public static short[] getBounds(Node node) {
        return CityUtil.getBoundsArray(node.posX, node.posY, CityUtil.getWidthOf(0, node), node.extent);
    }

    private static int getSize(Node node) {
        // Linked nodes take their size from the group id of slot 2's node; others use coordinate
        // 1.
        if (CityUtil.isLinked(node)) {
            Node node2 = (Node) node.slots[2];
            return CityState.getGroupId(node2);
        }
        return CityState.getValue(1, node);
    }

    public static void setRectOffset(short n, short n2, short n3, short n4, Node node) {
        int base = CityUtil.getBase(node);
        int step = CityState.getStep(node);
        // Shifts x by the node's base and y by its step before storing the rectangle.
        CityState.setRect((short) (n + base), (short) (n2 + step), n3, n4, node);
    }

    // Copies up to n3 bytes, stopping after a copied 0 byte.
    public static void copyBytes(byte[] b, byte[] b2, int n, int n2, int n3) {
        // A 0 byte is copied along with the data, so the destination keeps its terminator; for
        // example, copying "ab" then 0 with n3=5 writes three bytes.
        int j = 0;
        while (j < n3) {
            int i = n2 + j;
            b[n + j] = b2[i];
            if (b2[i] == 0)
                break;
            ++j;
        }
    }

    public static void reinitNode(Node node) {
        // Lays out the children first, then sets short 2 to -1, clears slot 6 and sets short 5 to
        // 1.
        CityUtil.layoutChildren2(node);
        CityState.setShortAt(2, (short) -1, node);
        node.slots[6] = null;
        CityState.setShortAt(5, (short) 1, node);
    }

    public static void closeStream(Node node) {
        try {
            ((InputStream) node.slots[3]).close();
        } catch (Exception thrown) {
            thrown.printStackTrace();
        }
        // The slot is cleared even when close throws, so hasStream then reports no stream for
        // types other than 74.
        node.slots[3] = null;
    }

    public static void linkNode(Node node, Node node2) {
        // Attaches the node in slot 1 and sets coordinate 1 to 0 and coordinate 0 to 3.
        node2.slots[1] = node;
        CityUtil.setCoord(1, 0, node2);
        CityUtil.setCoord(0, 3, node2);
    }
}
