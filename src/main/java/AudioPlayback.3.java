/*
 * Static helpers over a generic Node whose behavior is chosen by its numeric type and whose data
 * sits in an untyped slots array, which each caller casts to the array or object it expects. Many
 * methods branch on node.type to pick which GameState field or slot to use, and some retry on the
 * root found in slot 19 of the current node when the given node is not type 18. Events travel
 * along a chain built by getLink, and emitTree walks follow-on values depth first. Player queries,
 * player restarts and handle release all synchronize on the object GameState.lockNode returns. The
 * rest are small encoders and lookups: decimal formatting into a byte buffer, big-endian char and
 * short packing, zero-terminated length, clamping, tiers and record tables.
 */
import java.io.InputStream;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class AudioPlayback {

    /** False for kinds 0..27, 43 and 30; true for every other kind. */
    public static boolean isNotSpecial(byte n) {
        boolean special = false;
        // The single-value ranges 43..43 and 30..30 are plain equality tests, so for example 29
        // and 31 give true, 30 gives false, and any negative n gives true.
        if (0 <= n && n <= 27 || 43 <= n && n <= 43 || 30 <= n && n <= 30) {
            special = true;
        }
        return !special;
    }

    /**
     * Wraps v in a new type-74 node and applies it to the node GameState returns for slot and
     * index 0 of player, passing 1 and player as the remaining arguments.
     */
    public static void pushValue(Node player, byte slot, int v) {
        applyValue(GameState.getSlotNode(slot, 0, player), new Node(v, 74), 1, player);
    }

    private static void emitTree(int flag, byte mode, Node game) {
        // The value is visited before its follow-ons, so the output is depth first in the order
        // getStackEffects lists them, and the recursion ends only where getStackEffects returns 0.
        GameState.visit(flag, mode, game);
        // Each level gets its own buffer because the recursive calls below fill buffers of their
        // own while this loop still has unvisited entries.
        int[] buf = new int[9];
        int possibleMoves = getStackEffects(flag, buf, 9, game);
        for (int i = 0; i < possibleMoves; i++) {
            emitTree(buf[i], mode, game);
        }
    }

    private static void releaseHandles(Node game) {
        // This is the same lock that getPlayerState and safeUpdate take, so a release cannot
        // overlap a state query or a player restart.
        synchronized (GameState.lockNode()) {
            for (int i = 0; i < 1; i++) {
                // Only index 0 of the Block2 array in slot 1 is released.
                GameState.release(((Block2[]) game.slots[1])[i].node);
            }
        }
    }

    public static boolean isFlagSet(Node node) {
        // A type-194 node is a wrapper: the question passes to the node in slot 1, repeatedly,
        // until a node of another type answers by whether its short field 5 is nonzero.
        if (node.type != 194) {
            return GameState.getShort(5, node) != 0;
        }
        return isFlagSet((Node) node.slots[1]);
    }

    public static void setChildren(Node[] children, int count, Node parentA, int parentIdx, Node node) {
        // Count goes to int field 0 and the parent index to int field 1, with the children in slot
        // 6 and parentA in slot 4. updateSquad runs last so that it sees all four.
        GameState.setInt(0, count, node);
        node.slots[6] = children;
        node.slots[4] = parentA;
        GameState.setInt(1, parentIdx, node);
        updateSquad(node);
    }

    public static void updateRange(int segment, int color, int unused, boolean backward, Node node) {
        // Type-53 nodes always adjust. Any other type adjusts only while its length is 0, and
        // otherwise the call does nothing.
        if (node.type != 53) {
            if (node.length == 0) {
                adjustPosition(segment, color, unused, backward, node);
            }
        } else {
            adjustPosition(segment, color, unused, backward, node);
        }
    }

    /** Returns the next node in the chain; the slot holding it depends on the node type. */
    public static Node getLink(Node node) {
        switch (node.type) {
            case 17:
            case 22:
            case 26:
            case 42:
            case 47:
            case 49:
            case 50:
            case 65:
            case 67:
            case 73:
            case 75:
            case 78:
            case 81:
            case 84:
            case 89:
            case 105:
            case 107:
            case 108:
            case 112:
            case 116:
            case 122:
            case 143:
            case 145:
            case 147:
            case 152:
            case 157:
            case 164:
            case 179:
            case 187:
            case 188:
                // A null link here is what ends walkSearch.
                return (Node) node.slots[6];
            default:
                return (Node) node.slots[2];
        }
    }

    public static int getCellValue(short i, int j, Node scope) {
        // Slot 1 of scope holds a Node array of rows, and slot 1 of each row holds an int array,
        // so getCellValue(2, 3, scope) reads entry 3 of row 2.
        return ((int[]) ((Node[]) scope.slots[1])[i].slots[1])[j];
    }

    public static boolean isEnabled2(Node node) {
        // Any node that is not type 18 is replaced by the slot-19 root of the current node. The
        // recursion ends only when that root is type 18, whose flag then gives the answer.
        if (node.type != 18) {
            return isEnabled2(getRoot(GameState.current()));
        }
        return node.flag != 0;
    }

    public static int getPlayerState(Node node) {
        int total = 0;
        // Gives 0 when slot 2 holds no Player, and otherwise the Player's state constant, read
        // while holding the shared lock.
        synchronized (GameState.lockNode()) {
            if ((Player) node.slots[2] != null) {
                total = ((Player) node.slots[2]).getState();
            }
        }
        return total;
    }

    public static void stopPlayback() {
        Node t = GameState.current();
        // Short field 7 of the current node works as a latch. The -116 event is walked from the
        // node in slot 7 only while the field is 0, and writing 1 afterward keeps later calls from
        // sending it again, even when slot 7 was null.
        if (GameState.getShort(7, t) == 0) {
            Node he = (Node) t.slots[7];
            if (he != null) {
                walkSearch(he, -116, -1, he);
            }
            setShortAt0(7, (short) 1, t);
        }
    }

    public static void setPosition(short value, short length, Node scope) {
        setFlag6(true, GameState.current());
        // The value goes to short field 0 and the length to the node itself, and both are written
        // before relayout runs.
        setShortAt0(0, value, scope);
        scope.length = length;
        GameState.relayout(scope);
        setFlag6(true, GameState.current());
    }

    public static short[] readShortArray(int n, Node node) {
        // Reads n variable-length shorts one after another from the node's input. n = 0 gives an
        // empty array.
        short[] arr = new short[n];
        for (int i = 0; i < n; i++) {
            arr[i] = readVarShort(node);
        }
        return arr;
    }

    public static boolean isValid(Node node) {
        Node row = getSubNode(node);
        // A row is invalid only when it holds exactly one entry and that entry is -1. For example,
        // count 1 with [-1] gives false, while count 1 with [4], or count 2, gives true.
        return getCount(row) != 1 || ((int[]) row.slots[1])[0] != -1;
    }

    public static void setActiveFlag(boolean flag, Node node) {
        // When short field 7 already equals the requested 0 or 1, nothing happens. The -127 event
        // is therefore sent only on a change, carrying 1 for on and 0 for off.
        if ((flag ? 1 : 0) != GameState.getShort(7, node)) {
            setShortAt0(7, (short) (flag ? 1 : 0), node);
            int i;
            if (flag) {
                i = 1;
            } else {
                i = 0;
            }
            walkSearch(node, -127, i, node);
        }
    }

    private static void setIndexAt(int i, Node node) {
        // Type 98 keeps this index in int field 0 and other types keep it in int field 3.
        // getOffset reads from the same place, so the two must change together.
        if (node.type != 98) {
            GameState.setInt(3, i, node);
        } else {
            GameState.setInt(0, i, node);
        }
    }

    public static void flush(byte key) {
        // Disables key on the root of the current node.
        GameState.setEnabled(key, false, getRoot(GameState.current()));
    }

    public static boolean anyCellMatches(int i, int j, int size, Node scope) {
        // Tests the size-by-size square whose corner is (i, j), with row offsets in the outer
        // loop, and stops at the first match. A size of 0 or less gives false.
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (GameState.matchesCell(i + x, j + y, size, scope)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void resolveTarget(Node saveCtx) {
        // Slot 0 holds a Block2. Its node is resolved unless it is type 18, in which case that
        // node becomes the next context and is searched the same way.
        Node arg = ((Block2) saveCtx.slots[0]).node;
        if (arg.type != 18) {
            GameState.resolve(arg);
        } else {
            resolveTarget(arg);
        }
    }

    public static int getWidth(Node node) {
        // Type 139 reads int field 7 through getIntField. All other types read GameState int field
        // 0.
        if (node.type != 139) {
            return GameState.getInt(0, node);
        }
        return getIntField(7, node);
    }

    public static void refreshIfChanged(Node node, Node other) {
        // Slots 3 and 4 are compared by reference. When they differ, node is unlinked and then
        // inserted after other, in that order.
        if ((Node) other.slots[3] != (Node) other.slots[4]) {
            unlink(node, other);
            insertAfter(node, other);
        }
    }

    private static int getOffset(Node node) {
        // This reads the field that setIndexAt writes for the same type.
        if (node.type != 98) {
            return GameState.getInt(3, node);
        }
        return GameState.getInt(0, node);
    }

    public static int getCount(Node node) {
        if (node.type != 128) {
            return GameState.getInt(1, node);
        }
        return GameState.getInt(1, node);
    }

    public static void setEnabledFlag(boolean on, Node node) {
        // Int field 5 is reset to -1, and the flag is stored as a length of 1 or 0.
        GameState.setInt(5, -1, node);
        node.length = (short) (on ? 1 : 0);
    }

    public static boolean isReady(Node target) {
        // A node that is not type 18 defers to the slot-19 root of the current node. Only a
        // type-18 node answers, using the current context.
        if (target.type != 18) {
            return isReady(getRoot(GameState.current()));
        }
        return GameState.isReady(currentContext());
    }

    /**
     * Keeps {@code value} inside {@code [0, upper[0])}: out-of-range values wrap around
     * when {@code upper[5] != 0}, otherwise they are clamped to the nearest end.
     */
    public static int clampIndex(int value, short[] upper) {
        short m = upper[0];
        // With upper[0] = 10, a value of -1 becomes 9 when wrapping and 0 otherwise, and 10
        // becomes 0 when wrapping and 9 otherwise. Any negative value maps the same way as -1, so
        // -5 also becomes 9 when wrapping.
        if (value < 0) {
            if (upper[5] != 0) {
                value = m - 1;
            } else {
                value = 0;
            }
        } else if (value >= m) {
            if (upper[5] != 0) {
                value = 0;
            } else {
                value = m - 1;
            }
        }
        return value;
    }

    public static int findIndex(Node node, int key) {
        int i;
        // Returns the index of the first entry greater than key, assuming the int array in slot 1
        // is ascending. For example, [2, 5, 9] with key 5 gives 2. The loop has no bound, so some
        // entry must exceed key.
        for (i = 0; ((int[]) node.slots[1])[i] <= key; i++) {
        }
        return i;
    }

    private static void incrementCounter(Node node) {
        // Raises int entry 1 of slot 2, the entry that detachOwner lowers, and sets short entry 0
        // of slot 5 to 1.
        setIntAt2(1, getIntAt2(1, node) + 1, node);
        ((short[]) node.slots[5])[0] = 1;
    }

    public static void initFields(short code, short offset, short value, short length, Node node) {
        node.code = code;
        node.offset = offset;
        setShortAt0(0, value, node);
        node.length = length;
    }

    public static void attachDetail(int i, Node node) {
        // The type-138 node is stored in slot 13 before addChild reads that slot back, so the
        // child that gets registered is the one just created.
        GameState.setup(i, node);
        GameState.setValue(3, 76, node);
        Node detail = new Node(138);
        node.slots[13] = detail;
        GameState.addChild((Node) node.slots[13], node);
    }

    public static void resetRange(Node node) {
        // Int field 0 is zeroed, and fields 5 and 6 restart from the current values of fields 3
        // and 4.
        GameState.setInt(0, 0, node);
        GameState.setInt(5, GameState.getInt(3, node), node);
        GameState.setInt(6, GameState.getInt(4, node), node);
    }

    public static int getStat(byte which, Node node) {
        // Stats 0 and 1 come from GameState. Every other id goes to getExtraStat.
        if (which != 0 && which != 1) {
            return getExtraStat(which, node);
        }
        return GameState.getStat(which, node);
    }

    public static byte getCategory(Node node) {
        // Type 201 gives 1, types 205 and 68 give 2, and every other type gives 0.
        short type = node.type;
        if (type != 201) {
            if (type != 205 && type != 68) {
                return 0;
            }
            return 2;
        }
        return 1;
    }

    /** Returns item {@code i}; with {@code -1} returns the item at the cursor and advances it. */
    public static Object nextItem(int i, Node node) {
        if (i == -1) {
            // With a cursor of 3 this returns item 3 and leaves the cursor at 4. An explicit index
            // never moves the cursor.
            int cursor = GameState.getInt(1, node);
            GameState.setInt(1, cursor + 1, node);
            i = cursor;
        }
        return ((Object[]) node.slots[4])[i];
    }

    public static void exitApp(simcitysocieties app) {
        // The exiting mark is set before any release. The active node and the handles of the lock
        // node are then released and a garbage collection is requested.
        app.exiting = true;
        releaseAll(GameState.activeNode);
        releaseHandles(GameState.lockNode());
        System.gc();
        // When openUrl is set, platformRequest is asked to open exitUrl. Any exception from it is
        // swallowed so that notifyDestroyed is still reached.
        if (app.openUrl) {
            try {
                ((MIDlet) app).platformRequest(app.exitUrl);
            } catch (Exception e) {}
        }
        ((MIDlet) app).notifyDestroyed();
    }

    /**
     * Writes the decimal digits of {@code value} right-aligned before index 15 of {@code buf},
     * terminated by a zero byte, and returns the index of the first character.
     */
    public static int formatInt(byte[] buf, int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        // Digits are written from the least significant one backward. For example, -42 puts '2' at
        // 14, '4' at 13 and '-' at 12, and returns 12. Because of the do-while, 0 still writes one
        // '0'. buf needs at least 16 bytes.
        buf[15] = 0;
        do {
            pos--;
            buf[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            pos--;
            buf[pos] = 45;
        }
        return pos;
    }

    public static void emitFrom(Node node, Node target) {
        // A null source emits nothing. Otherwise the walk starts from int field 0, using the
        // node's kind byte as the mode.
        if (node != null) {
            emitTree(GameState.getInt(0, node), getKindByte(node), target);
        }
    }

    private static Node findByKind(byte kind, Node node) {
        // Scans the first 6 entries of the Node array in slot 2 and returns the first whose kind
        // byte equals kind, or null if none does.
        for (int i = 0; i < 6; i++) {
            Node child = ((Node[]) node.slots[2])[i];
            if (kind == getKindByte(child)) {
                return child;
            }
        }
        return null;
    }

    public static short getChildCode(Node node) {
        return getCodeShort(GameState.getChild(0, (Node) node.slots[7]));
    }

    public static int indexOfValue(int value, Node node) {
        // The count in int field 1 bounds the scan. The result is the index of the first match, or
        // -1.
        for (int i = 0; i < GameState.getInt(1, node); i++) {
            if (((int[]) node.slots[1])[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static void dispatchActive(Node target, Node list) {
        // The list starts at slot 4 of list and continues through slot 1 of each child. Only
        // children that GameState reports active are dispatched to target.
        for (Node child = (Node) list.slots[4]; child != null; child = (Node) child.slots[1]) {
            if (GameState.isActive(child)) {
                GameState.dispatch(target, child);
            }
        }
    }

    public static int locate(Node node, int i, int j, Block2 block) {
        // Same as locateWith with its boolean set to true.
        return locateWith(node, i, j, true, block);
    }

    public static int getRangeLength(Node node) {
        // A range node takes its length from the node in slot 2, and any other node takes it from
        // int field 1. getRangeStart mirrors this with int field 0.
        if (isRangeNode(node)) {
            return getLength((Node) node.slots[2]);
        }
        return GameState.getInt(1, node);
    }

    public static int getRangeStart(Node node) {
        if (isRangeNode(node)) {
            return GameState.getStart((Node) node.slots[2]);
        }
        return GameState.getInt(0, node);
    }

    public static void attachRange(Node node) {
        // prepareNode sets code 2 and offset 1 first. Then the type-173 node, built with node as
        // its argument, goes into slot 8 and is added as a child.
        prepareNode(node);
        Node range = new Node(node, 173);
        node.slots[8] = range;
        GameState.addChild((Node) node.slots[8], node);
    }

    private static void checkAndStop(Node node) {
        // Level 0 sets the flag to 1. refreshView runs in either case.
        if (GameState.getLevel(node) == 0) {
            node.flag = 1;
        }
        refreshView();
    }

    public static void resetChildren(int i, Node node) {
        // Clears the node, records i as value 1, and then gives slot 8 a fresh 16-entry array.
        GameState.clear(node);
        node.slots[8] = null;
        GameState.setValue(1, i, node);
        node.slots[8] = new Node[16];
    }

    public static int getOffsetTotal(Node node) {
        // Type 53 uses only the upper 16 bits of int field 4, while other types also add int field
        // 14. For example, field 4 = 0x00030000 with field 14 = 5 gives 8.
        if (node.type != 53) {
            return getHigh16(node) + GameState.getInt(14, node);
        }
        return getHigh16(node);
    }

    public static void setPercentSlot(byte slot, int value, Node node) {
        // -1 stores an empty type-74 node. Any other value goes through createNode with j = 100,
        // so the number shown is value * 100 / 100.
        if (value == -1) {
            GameState.setSlotNode(slot, new Node(74), node);
            return;
        }
        GameState.setSlotNode(slot, createNode(value, 100), node);
    }

    public static void detachOwner(Entity entity) {
        // Lowers the owner's int entry 1 in slot 2, clears the link, and then caps points at the
        // tier-3 threshold.
        Node owner = entity.owner;
        setIntAt2(1, getIntAt2(1, owner) - 1, owner);
        entity.owner = null;
        capPoints(entity);
    }

    /** Writes each char of {@code s} as two big-endian bytes starting at {@code pos}; returns the end position. */
    public static int writeChars(String s, byte[] buf, int pos) {
        // For example, "Ab" at pos 0 writes 0, 65, 0, 98 and returns 4. buf needs twice the string
        // length free from pos.
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            buf[pos] = (byte) (ch >>> 8);
            int next = pos + 1;
            pos = next + 1;
            buf[next] = (byte) (ch & 0xff);
        }
        return pos;
    }

    public static void prepareLoad(Node save) {
        // Sets the flag to 1, short field 2 to -1 and short field 5 to 1, and empties slot 6.
        markAsReady(save);
        setShortAt0(2, (short) -1, save);
        save.slots[6] = null;
        setShortAt0(5, (short) 1, save);
    }

    public static void linkNodes(Node src, Node target) {
        // Points target at src through slot 1 and sets int field 1 to 0 and int field 0 to 3.
        target.slots[1] = src;
        GameState.setInt(1, 0, target);
        GameState.setInt(0, 3, target);
    }

    public static Node getSubNode(Node node) {
        // Index 1 is passed to nextItem, so item 1 is read directly and the cursor does not move.
        return (Node) nextItem(1, (Node) node.slots[4]);
    }

    private static void alignTo13(boolean direction, Node node) {
        // With a nonzero remainder r, counter 0 is set to 13 - r when direction is true and to -r
        // otherwise, the distances to the next and previous multiples of 13. For example, position
        // 30 gives r = 4, and then 9 or -4.
        int remainder = GameState.getPosition(node) % 13;
        if (remainder != 0) {
            int i = 0;
            if (direction) {
                i = 13;
            }
            GameState.setCounter(0, i - remainder, node);
        }
    }

    public static int getSlotCount(Node target) {
        return GameState.readField(2, (Node) target.slots[19]);
    }

    public static int getDefaultSize(Node node) {
        // A node without a level gives 8. A node with one gives the level of the node in slot 5.
        if (GameState.hasLevel(node)) {
            return GameState.getLevel((Node) node.slots[5]);
        }
        return 8;
    }

    /** Returns the mapped index for {@code i}, or {@code i} itself when no mapping is set. */
    public static int mapIndex(int i, Node node) {
        // An entry of 0 means unmapped, so nothing can be mapped to index 0. For example, entry 7
        // at i = 2 turns 2 into 7.
        if (((short[]) node.slots[9])[i] != 0) {
            i = ((short[]) node.slots[9])[i];
        }
        return i;
    }

    public static void closeStream(Node sockContainer) {
        // A failure to close is printed and ignored. Slot 3 is cleared afterward either way.
        try {
            ((InputStream) sockContainer.slots[3]).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sockContainer.slots[3] = null;
    }

    public static boolean hasNeighbor(Node card) {
        // Tests for an edge of kind 2 from this node's code within the node held in slot 3.
        return GameState.hasEdge(card.code, (byte) 2, (Node) card.slots[3]);
    }

    public static boolean isInRange(int i, int j, Node scope) {
        // Tiles 0..27 are the same span that isNotSpecial treats as special.
        byte tile = GameState.getTile(i, j, scope);
        if (tile >= 0 && tile <= 27) {
            return true;
        }
        return false;
    }

    public static void addToCounter(byte which, int delta, Node node) {
        // Reads counter which from the int array in slot 5 and writes it back through setCounter
        // with delta added.
        GameState.setCounter(which, ((int[]) node.slots[5])[which] + delta, node);
    }

    public static int findByteIndex(byte value, Node holder) {
        // Only the first 5 bytes of slot 0 are searched, and -1 means none matched.
        for (int i = 0; i < 5; i++) {
            if (value == ((byte[]) holder.slots[0])[i]) {
                return i;
            }
        }
        return -1;
    }

    /** Writes {@code i} as two shorts, high half first. */
    public static void setPair(int i, Node node) {
        // For example, 0x12345678 writes 0x1234 and then 0x5678. readInt reads a high short
        // followed by a low one, in the same order.
        GameState.writeShort((short) ((i & -65536) >> 16), node);
        GameState.writeShort((short) (i & '\uffff'), node);
    }

    public static void initWith(Node scope, short i, int j, int k, Node node) {
        // GameState initializes the node first. Then scope goes into slot 3 and the offset is set
        // to 0.
        GameState.initNode(i, j, k, node);
        node.slots[3] = scope;
        node.offset = 0;
    }

    public static void setQuad(short a, short b, short c, short d, Node node) {
        // a through d go into entries 4 to 7 of the int array in slot 2, and entries 0 to 3 are
        // left as they were.
        int[] bounds = (int[]) node.slots[2];
        bounds[4] = a;
        bounds[5] = b;
        bounds[6] = c;
        bounds[7] = d;
    }

    public static void setHandler(Handler handler, Node node) {
        // The handler is stored before updateFrame runs with int entry 0 of slot 4.
        node.slots[5] = handler;
        updateFrame(getIntAt4(0, node), node);
    }

    public static short[] makeShortQuad(short a, short b, short c, short d) {
        short[] result = new short[4];
        result[0] = a;
        result[1] = b;
        result[2] = c;
        result[3] = d;
        return result;
    }

    /** Builds a text node holding {@code i * 100 / j} followed by text 37. */
    private static Node createNode(int i, int j) {
        // Integer division truncates, so createNode(1, 3) shows 33.
        Node created = new Node(i * 100 / j, 74);
        findByKey(GameState.getText((byte) 37), created);
        return created;
    }

    public static Node getField2(Node owner) {
        return (Node) owner.slots[2];
    }

    private static int getCode(Node node) {
        // Type 92 gives 53, and every other type gives 58.
        if (node.type != 92) {
            return 58;
        }
        return 53;
    }

    public static void applyAndReset(Node node) {
        // The flag is read before arrangeChildren runs on the node in slot 7, and commit runs only
        // after the arranging is done.
        short flag = GameState.getFlag(0, node);
        arrangeChildren((Node) node.slots[7], 7, 7, flag != 0);
        GameState.commit(node);
    }

    public static void setIfChanged(int i, Node node) {
        // The comparison is against int entry 0 of slot 6. Writing value 0 and invalidating happen
        // only on a change, so repeating the same value triggers no invalidation.
        if (i != getIntAt6(0, node)) {
            GameState.setValue(0, i, node);
            GameState.invalidate(node);
        }
    }

    public static Node findByKey(Node node, Node node2) {
        // Appends the byte array in slot 0 of node to node2, and returns what appendBytes returns.
        return appendBytes((byte[]) node.slots[0], node2);
    }

    private static int indexOfNode(Node node) {
        // Looks up this node's code within the node held in slot 3.
        Node n = (Node) node.slots[3];
        return GameState.indexOf(getShortC(node), n);
    }

    public static void safeUpdate(Node node) {
        // Reset and restart happen under the shared lock, so getPlayerState cannot see the player
        // between the two steps.
        synchronized (GameState.lockNode()) {
            GameState.resetPlayer(node);
            startPlayer(node);
        }
    }

    private static int readInt(Node node) {
        // Java evaluates the left operand first, so the first short read becomes the high half.
        // For example, 0x0001 followed by 0xFFFF gives 0x0001FFFF, and the mask stops the low half
        // from sign-extending.
        return readShort(node) << 16 & -65536 | readShort(node) & '\uffff';
    }

    /**
     * The array is a flat grid with 96 entries per tile, so row 5 of tile 2 is index 197. row must
     * stay within 0..95 to keep tiles apart.
     */
    public static void setBoolAt(int row, int tile, boolean val, Node node) {
        ((boolean[]) node.slots[1])[row + tile * 96] = val;
    }

    /** Offers the event to {@code arg} and then to each node along its link chain until one handles it. */
    public static void walkSearch(Node saveCtx, int subAction, int slot, Node arg) {
        // Each node gets two chances, first findMatchingPath and then GameState.handleEvent, and
        // either returning true ends the walk. saveCtx, subAction and slot stay fixed while arg
        // advances.
        do {
            if (findMatchingPath(saveCtx, subAction, slot, arg)) {
                return;
            }
            if (GameState.handleEvent(saveCtx, subAction, slot, arg)) {
                return;
            }
            arg = getLink(arg);
        } while (arg != null);
    }

    public static boolean isMatched(Node node) {
        // True only for a nonzero length together with int field 1 equal to 3.
        if (node.length != 0 && 3 == GameState.getInt(1, node)) {
            return true;
        }
        return false;
    }

    public static Node fromString(String s) {
        // getBytes uses the platform default encoding, so non-ASCII text can produce more bytes
        // than chars.
        byte[] bytes = s.getBytes();
        Node node = new Node(74);
        GameState.setBytes(bytes, 0, bytes.length, node);
        return node;
    }

    public static void setHeader(byte kind, Node node) {
        // The old header is cleared before a new type-104 node built from kind replaces slot 0.
        clearHeader(node);
        Node header = new Node(kind, 104);
        node.slots[0] = header;
    }

    public static void setMapping(int i, int value, Node node) {
        // ensureMap runs first so slot 9 exists before the write. The value is narrowed to short,
        // so numbers outside that range wrap.
        GameState.ensureMap(node);
        ((short[]) node.slots[9])[i] = (short) value;
    }

    public static int getThirdColumn(short s, Node node) {
        // Reads entry 3 of row s through getCellValue.
        return getCellValue(s, 3, node);
    }

    public static void prepareNode(Node node) {
        // GameState prepares the node first, and then code is set to 2 and offset to 1.
        // attachRange and attachList rely on this.
        GameState.prepare(node);
        node.code = 2;
        node.offset = 1;
    }

    public static Node findPrimaryChild(short s, Node node) {
        // Looks for child s with the value 53. findSecondaryChild uses 52.
        return findChild(s, 53, node);
    }

    public static Node findSecondaryChild(short s, Node node) {
        return findChild(s, 52, node);
    }

    public static short getLastIndex(Node node) {
        // For example, offset 4 with length 3 gives 6, and length 0 gives offset - 1.
        return (short) (node.offset + node.length - 1);
    }

    /** Maps 95..97 and 98..100 to 0..2; anything else gives 5. */
    public static byte getVariant(byte value) {
        byte variant = 5;
        if (95 <= value && value <= 97) {
            variant = (byte) (value - 95);
        } else if (98 <= value && value <= 100) {
            variant = (byte) (value - 98);
        }
        return variant;
    }

    public static boolean isModeThreeCell(int i, int j, Node node) {
        // True only for a cell that exists, is in category 1 (type 201) and is in GameState mode
        // 3.
        Node cell = getCellNode(i, j, node);
        if (cell != null && 1 == getCategory(cell) && 3 == GameState.getMode(cell)) {
            return true;
        }
        return false;
    }

    private static int getHigh16(Node node) {
        // The arithmetic shift keeps the sign, so 0xFFFF0000 gives -1.
        return GameState.getInt(4, node) >> 16;
    }

    public static void attachList(Node node) {
        prepareNode(node);
        Node list = new Node(123);
        node.slots[9] = list;
    }

    public static int getUpper16(Node node) {
        return GameState.getInt(3, node) >> 16;
    }

    public static boolean isBitSet(int bit, Node node) {
        // For example, bit 3 of int field 0 holding 8 gives true, and bit 2 gives false.
        if ((GameState.getInt(0, node) >> bit & 1) == 1) {
            return true;
        }
        return false;
    }

    public static int firstValue(Block2 block) {
        return block.info.values[0];
    }

    /** Offset for alignment mode 0 (none), 1 (half the difference) or any other (full difference). */
    public static short alignOffset(byte mode, short size, short used) {
        // With size 100 and used 40, mode 0 gives 0, mode 1 gives 30 and mode 2 gives 60. When
        // used exceeds size the result is negative, and the shift rounds down, so -5 halves to -3.
        int offset = 0;
        if (mode != 0) {
            offset = (short) (size - used);
            if (mode == 1) {
                offset >>= 1;
            }
        }
        return (short) offset;
    }

    public static void clearSlotFlag(int i, Node node) {
        setSlotFlag(i, false, node);
    }

    public static Node getField15(Node node) {
        return (Node) node.slots[15];
    }

    private static short readShort(Node node) {
        // The high byte is read first, and each byte is masked so that a negative byte cannot
        // spread into the other half.
        return (short) ((short) (GameState.readByte(node) << 8 & 0xff00) | GameState.readByte(node) & 0xff);
    }

    public static boolean isMatchedAndVisible(Node node) {
        if (isMatched(node) && GameState.isVisible(node)) {
            return true;
        }
        return false;
    }

    public static Node getSlot2(Node node) {
        return (Node) node.slots[2];
    }

    public static void resetSelection(Node node) {
        GameState.clear(node);
        setShortAt0(6, (short) 0, node);
        setShortAt0(5, (short) 1, node);
    }

    public static Node getChild2(Node node) {
        return (Node) node.slots[2];
    }

    public static void setFlag6(boolean flag, Node node) {
        setShortAt0(6, (short) (flag ? 1 : 0), node);
    }

    public static Node getRoot(Node node) {
        return (Node) node.slots[19];
    }

    public static Node getSlot1(Node node) {
        return (Node) node.slots[1];
    }

    public static void setFlag3(boolean flag, Node node) {
        setFlagAt(flag, 3, node);
    }

    public static Node getSlot14(Node node) {
        return (Node) node.slots[14];
    }

    public static void capPoints(Entity entity) {
        // Points at tier 4 or above are pulled down to the tier-3 threshold, and lower tiers are
        // left alone.
        if (getTier(entity.points) > 3) {
            entity.points = getThreshold((byte) 0, (byte) 3);
        }
    }

    /** Follows the parent chain from {@code s}; true if it reaches {@code target} before -1. */
    public static boolean isAncestor(short s, short target) {
        // When s equals target, the answer is true at once. When target is absent, the parent
        // links must reach -1 for the loop to finish.
        short[] parents = GameState.parents;
        for (; s != target; s = parents[s]) {
            if (s == -1) {
                return false;
            }
        }
        return true;
    }

    public static void attachGroup(Node node) {
        GameState.clear(node);
        Node group = new Node(46);
        node.slots[6] = group;
    }

    public static byte getLengthByte(Node node) {
        return (byte) node.length;
    }

    public static void setSlot8(byte value, Node node) {
        setShortAt0(8, (short) value, node);
    }

    public static void attachRangeAtEnd(Node node) {
        attachRange(node);
        GameState.setShort(1, (short) 0, node);
    }

    public static boolean isFull(Node node) {
        int capacity = GameState.getCapacity(getSlot2(node));
        if (GameState.getInt(1, node) >= capacity) {
            return true;
        }
        return false;
    }

    public static boolean isRangeNode(Node node) {
        if (GameState.isLinked(node) && isRangeEnabled(node)) {
            return true;
        }
        return false;
    }

    public static void attachRangeAtStart(Node node) {
        attachRange(node);
        GameState.setShort(0, (short) 0, node);
    }

    public static void applyUpdate(Node source, Node target) {
        markAsReady(target);
        copyInto(source, target);
        finishUpdate(target);
    }

    public static boolean isFlagged(Node node) {
        return node.flag != 0;
    }

    public static void openRangeAtStart(Node node) {
        attachRange(node);
        GameState.setShort(0, (short) 0, node);
    }

    public static byte getOffsetByte(Node node) {
        return (byte) node.offset;
    }

    public static void setEntityOption(boolean on, Entity entity) {
        setOption(24, on, entity.props);
    }

    /** Highest tier from 6 downward whose threshold does not exceed {@code points}. */
    public static byte getTier(int points) {
        int tier;
        // Counts down from tier 6 until the threshold of tier 0 and that tier is no more than
        // points. The loop has no lower bound, so some tier's threshold must be reached.
        for (tier = 6; points < getThreshold((byte) 0, (byte) tier); tier--) {}
        return (byte) tier;
    }

    public static boolean hasCode(Node node) {
        // Only the low byte of code is tested, so a code of 256 counts as having no code.
        if ((byte) node.code != 0) {
            return true;
        }
        return false;
    }

    public static boolean isNotFlag2(Node node) {
        // Only the low byte is compared, so a flag of 258 also counts as 2.
        if ((byte) node.flag != 2) {
            return true;
        }
        return false;
    }

    public static boolean hasNextByte(Node node) {
        // A byte is consumed from the node's input while testing, and a 0 byte gives false.
        if (GameState.readByte(node) != 0) {
            return true;
        }
        return false;
    }

    public static int getLength(Node node) {
        return node.length;
    }

    public static boolean hasNoCode(Node node) {
        // Only the low byte is tested, as in hasCode, so a code of 256 gives true here.
        if ((byte) node.code == 0) {
            return true;
        }
        return false;
    }

    public static short getShortC(Node node) {
        return node.code;
    }

    public static short getStateShort(Node node) {
        return GameState.getShort(0, node);
    }

    public static short getLengthShort(Node node) {
        return node.length;
    }

    public static short getCodeShort(Node node) {
        return node.code;
    }

    public static short getHeaderShort(Node node) {
        return GameState.getShort(0, node);
    }

    /** Records are 8 shorts long; returns field 2 of record {@code i}. */
    public static short getRecordField2(int i, RecordTable table) {
        // For example, record 3 starts at index 24, so this reads index 26 and getRecordField3
        // reads index 27.
        return table.values[(i << 3) + 2];
    }

    public static short getRecordField3(int i, RecordTable table) {
        return table.values[(i << 3) + 3];
    }

    public static byte getEntityKind(Entity entity) {
        return GameState.getByte(1, entity.props);
    }

    public static boolean isInPlayArea(int x, int y) {
        // Accepts x from 23 to 72 and y from 13 to 57, both inclusive.
        if (23 <= x && x < 73 && 13 <= y && y < 58) {
            return true;
        }
        return false;
    }

    public static Node getActiveSlot() {
        // Goes from the current node to its view, then that view's panel, and returns slot 2 of
        // the panel.
        return getSlot2(GameState.getPanelOf(GameState.getViewOf(GameState.current())));
    }

    public static void setIntAt2(int idx, int value, Node node) {
        ((int[]) node.slots[2])[idx] = value;
    }

    public static void setIntAt5(int idx, int value, Node node) {
        ((int[]) node.slots[5])[idx] = value;
    }

    public static void markAsReady(Node node) {
        node.flag = 1;
    }

    public static void setShortAt0(int field, short value, Node node) {
        ((short[]) node.slots[0])[field] = value;
    }

    public static void setIntAt1(int idx, int value, Node node) {
        ((int[]) node.slots[1])[idx] = value;
    }

    /** Length of a zero-terminated byte string. */
    public static int lengthOf(byte[] s) {
        int n;
        // Counts bytes up to the first 0, so the array must contain a 0 byte. formatInt ends its
        // digits this way, so lengthOf(buf) - pos is the printed length.
        for (n = 0; s[n] != 0; n++) {
        }
        return n;
    }

    public static int getIntAt2(int idx, Node node) {
        return ((int[]) node.slots[2])[idx];
    }

    public static int getIntAt1(int idx, Node node) {
        return ((int[]) node.slots[1])[idx];
    }

    public static int getIntAt4(int idx, Node node) {
        return ((int[]) node.slots[4])[idx];
    }

    public static int getIntAt6(int idx, Node node) {
        return ((int[]) node.slots[6])[idx];
    }

}
