/*
 * Static helpers that read and write Node objects, whose fields sit by position in an Object[]
 * slots array or in typed arrays reached through GameState getters and setters, and hand the
 * remaining work to GameState. One group keeps singly linked lists: a list node holds the head in
 * slots[4] and the tail in slots[3], and each item links to the next through its own slots[1].
 * Another group grows zero-terminated byte buffers and short arrays. Others clamp or scale stored
 * numbers, or follow a slot chain until a given type code. Shared state lives in GameState.game(),
 * the sound node, and GameState.globals, which keeps the random seed in int 0 and a root node in
 * slots[3].
 */
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class AudioPlayback {

    /**
     * Stores freeDesc in slot 0, writes the four ints at int indices 0, 2, 1 and 3, then fills
     * slots 4 and 3 with two new type-197 nodes created with target as their first argument.
     */
    public static void initSlots(Node freeDesc, int freeStart, int freeLength, int usedStart, int usedLength, Node target) {
        target.slots[0] = freeDesc;
        setIntAt(0, freeStart, target);
        setIntAt(2, freeLength, target);
        setIntAt(1, usedStart, target);
        setIntAt(3, usedLength, target);
        Node head = new Node(target, 197);
        target.slots[4] = head;
        Node tail = new Node(target, 197);
        target.slots[3] = tail;
    }

    /**
     * Follows slots[1] upward until it reaches a type-148 node, so that chain must contain one. At
     * that node it refreshes the first entry of its slots[2] array against that entry's own
     * slots[2], then sets flag 6 on the game node.
     */
    public static void restoreLayout(Node node) {
        if (node.type == 148) {
            Node first = ((Node[]) node.slots[2])[0];
            Node list = (Node) first.slots[2];
            AudioPlayback.refreshIfChanged(first, list);
            AudioPlayback.setFlag6(true, GameState.game());
        } else {
            restoreLayout((Node) node.slots[1]);
        }
    }

    /**
     * Buckets a byte: 0..27 give 0, 30 gives 1, 28..29 and 44..94 give 2, 43 gives 3, and anything
     * else (negatives, 31..42, 95 and up) gives 6. For example 50 gives 2 and 35 gives 6.
     */
    public static byte classifyByte(byte value) {
        byte result = 6;
        if (value >= 0 && value <= 27) result = 0;
        else if ((28 <= value && value <= 29) || (44 <= value && value <= 94)) result = 2;
        else if (30 <= value && value <= 30) result = 1;
        else if (43 <= value && value <= 43) result = 3;
        return result;
    }

    /**
     * The item's entry in the game list's Vector is set to null, not removed, so every other item
     * keeps its index. An item that is not in the list changes nothing, and state is then left as
     * it was.
     */
    public static void removeFromList(Node item) {
        Node list = (Node) GameState.game().slots[8];
        int index = ((Vector) list.slots[1]).indexOf(item);
        if (index >= 0) {
            ((Vector) list.slots[1]).setElementAt(null, index);
            list.state = 1;
        }
    }

    public static boolean isReady(int selection, Node node) {
        // Loading comes first, and assignTargets always runs, even when a context later turns out
        // incomplete.
        GameState.load(selection, node);
        boolean assigned = AudioPlayback.assignTargets(node);
        boolean complete = true;
        int index = 0;
        // Checks contexts 0 to int 7 minus 1 and stops at the first incomplete one. With a count
        // of zero, the result is just the assignment result.
        while (index < GameState.getInt(7, node) && complete) {
            complete = GameState.isComplete(((Context[]) node.slots[1])[index]);
            index++;
        }
        return complete && assigned;
    }

    public static boolean hasPendingItem() {
        // getChildReset has side effects: it writes int 1 as 0 on child 2 and applies it before
        // value is read.
        Node child = getChildReset(2, (Node) ((Node) GameState.game().slots[10]).slots[1]);
        return child.value != 0;
    }

    private static void copyAttributes(Node source, Node target) {
        GameState.init(source, target);
        Element element = (Element) GameState.create((byte) -22, true, false, source);
        target.slots[3] = element;
        byte flags = GameState.getFlags(source);
        // Only the two low flag bits are kept, each stored as 0 or 1. Flags 2 give short 1 = 0 and
        // short 2 = 1.
        int bit = (flags & 1) != 0 ? 1 : 0;
        setShortAt(1, (short) bit, target);
        bit = (flags & 2) != 0 ? 1 : 0;
        setShortAt(2, (short) bit, target);
    }

    public static boolean canRemove(Node node) {
        Node child = (Node) node.slots[2];
        // The null test comes first, so getTypeCode and isBusy never get a null child.
        boolean removable = child != null && AudioPlayback.getTypeCode((Node) node.slots[2]) == 0 && !GameState.isBusy((Node) node.slots[2]);
        return removable;
    }

    /**
     * Maps int 1 to a mood from -3 to 3 in inverse direction, using strict thresholds of 15, 30
     * and 70. For example 50 gives -2, exactly 70 gives -2, -20 gives 1, and anything from -15 to
     * 15 gives 0.
     */
    public static byte computeMood(Node node) {
        int mood = 0;
        if (GameState.getInt(1, node) > 70) {
            mood = -3;
        } else if (GameState.getInt(1, node) > 30) {
            mood = -2;
        } else if (GameState.getInt(1, node) > 15) {
            mood = -1;
        } else if (GameState.getInt(1, node) < -70) {
            mood = 3;
        } else if (GameState.getInt(1, node) < -30) {
            mood = 2;
        } else if (GameState.getInt(1, node) < -15) {
            mood = 1;
        }
        return (byte) mood;
    }

    private static void releaseBuffer(Node node) {
        // Only when a buffer is held does it write -1 into int 1 of game slot 22 and drop the
        // reference.
        if ((Node) node.slots[0] != null) {
            GameState.setInt(1, -1, (Node) GameState.game().slots[22]);
            node.slots[0] = null;
        }
    }

    /**
     * The list is singly linked, so the predecessor comes from a scan. The item must be in the
     * list, because a null predecessor is taken to mean the item is the head.
     */
    public static void unlink(Node item, Node list) {
        Node next = (Node) item.slots[1];
        Node previous = GameState.findPrevious(item, list);
        // When the item is the tail, its predecessor becomes the new tail. Removing the only item
        // leaves both head and tail null.
        if (next == null) {
            list.slots[3] = previous;
        }
        if (previous != null) {
            previous.slots[1] = next;
        } else {
            list.slots[4] = next;
        }
        // The item's next link is cleared so it can be added again later without dragging old
        // neighbours along.
        item.slots[1] = null;
        AudioPlayback.setFlag6(true, GameState.game());
    }

    public static int stepBonus(Node node) {
        // Reads column 4 of the cell table at row node.code, as a byte. Levels -3..-1 give +7,
        // levels 1..3 give -7, and any other level gives 0.
        byte level = (byte) getCellValue(node.code, 4, (Node) node.slots[3]);
        int bonus = 0;
        switch (level) {
            case -3:
                bonus = 7;
                break;
            case -2:
                bonus = 7;
                break;
            case -1:
                bonus = 7;
                break;
            case 1:
                bonus = -7;
                break;
            case 2:
                bonus = -7;
                break;
            case 3:
                bonus = -7;
                break;
            default:
                break;
        }
        return bonus;
    }

    public static boolean isPassable(int x, int y, Node map) {
        // Bounds and the two exclusion checks run before the grid read. The boolean grid is
        // row-major with 96 cells per row, so (5, 2) reads index 197.
        if (isOnMap(x, y) && !AudioPlayback.isInRange(x, y, map) && !GameState.isBlocked(x, y, map)) {
            return ((boolean[]) map.slots[1])[x + y * 96] ? true : false;
        }
        return false;
    }

    public static void resetSlot(Node node) {
        // Writes 41 into short 0 of slots[3], then empties the child in slot 5 (slot 2 and value)
        // before rebuilding its tree.
        setShortAt(0, (short) 41, (Node) node.slots[3]);
        Node child = (Node) node.slots[5];
        child.slots[2] = null;
        child.value = 0;
        rebuildTree(child);
    }

    /**
     * Scales the delta down as int 1 grows: 75% from 20000, 50% from 40000 and 25% from 60000,
     * with integer division truncating toward zero. For example, at 45000 a delta of 1000 adds
     * 500, giving 45500. Negative deltas are scaled the same way.
     */
    public static void applyDelta(int delta, Node node) {
        int scaled = delta;
        int current = GameState.getInt(1, node);
        if (current >= 60000) {
            scaled = scaled * 25 / 100;
        } else if (current >= 40000) {
            scaled = scaled * 50 / 100;
        } else if (current >= 20000) {
            scaled = scaled * 75 / 100;
        }
        GameState.setInt(1, GameState.getInt(1, node) + scaled, node);
        int total = GameState.getInt(1, node);
        // Only an upper cap of 99999 applies, and there is no lower bound.
        if (99999 < total) total = 99999;
        GameState.setInt(1, total, node);
    }

    public static void ensureCapacity(int required, Node node) {
        if (GameState.capacity(node) >= required) return;
        int size = required;
        // When the shortfall is smaller than the step in int 0, the array grows by one whole step.
        // With capacity 10 and step 8, required 12 gives 18, while required 30 gives exactly 30.
        if (required - GameState.capacity(node) < GameState.getInt(0, node)) size = GameState.capacity(node) + GameState.getInt(0, node);
        short[] grown = new short[size];
        // Only the int 1 elements in use are copied, and the rest of the new array stays zero.
        for (int index = 0; index < GameState.getInt(1, node); index++) grown[index] = ((short[]) node.slots[1])[index];
        node.slots[1] = grown;
    }

    // 0: none, 1: static, 2: WAP, 3: WAP with static fallback
    public static int getMoreGamesMode(simcitysocieties midlet) {
        // The property value is compared in lower case. Missing or unknown values give 0.
        String impl = ((MIDlet) midlet).getAppProperty("MoreGames-Impl");
        if (impl == null) {
            return 0;
        }
        String mode = impl.toLowerCase();
        if (!mode.equals("static") && !mode.equals("wap") && !mode.equals("wapstatic")) {
            return 0;
        }
        if (mode.equals("static")) {
            return 1;
        }
        // The URI is read only for wap and wapstatic. wap with a missing or blank URI gives 0,
        // while wapstatic without one falls back to the static mode, 1.
        String uri = ((MIDlet) midlet).getAppProperty("MoreGames-WAP-URI");
        if (mode.equals("wap") && (uri == null || uri.trim().equals(""))) {
            return 0;
        }
        if (mode.equals("wapstatic")) {
            if (uri != null && !uri.trim().equals("")) {
                return 3;
            }
            return 1;
        }
        return 2;
    }

    public static void adjustValue(int delta, Context context) {
        // The sum is cast to short before clamping to -100..100, so delta must keep it within
        // short range.
        short level = (short) (context.level + delta);
        if (-100 > level) level = -100;
        if (100 < level) level = 100;
        context.level = level;
        boolean hasRef = context.ref != null ? true : false;
        // clampSpan runs only when there is no ref, and attach runs only when there is no owner,
        // both after the new level is stored.
        if (!hasRef) clampSpan(context);
        if (context.owner == null) GameState.attach(context);
    }

    private static boolean hasDescendant(Node node) {
        // Nodes other than type 3 are leaves that answer by a nonzero state. Type-3 nodes test
        // their int 0 children in slots[2] and stop at the first true.
        if (node.type != 3) return node.state != 0;
        for (int index = 0; index < GameState.getInt(0, node); index++) if (hasDescendant(((Node[]) node.slots[2])[index])) return true;
        return false;
    }

    public static void setHandler(boolean alternate, Node node) {
        // Takes item 1 when alternate is set and item 0 otherwise, from the list two levels down
        // via slots[1].slots[1].
        Node source = (Node) ((Node) node.slots[1]).slots[1];
        int index = 0;
        if (alternate) index = 1;
        Handler handler = (Handler) getItem(index, source);
        node.slots[0] = handler;
    }

    public static void refreshView() {
        // Works on the same child 2 that hasPendingItem resets, but first sets its int 1 to 1 and
        // applies it, then deselects it.
        GameState.setSelected(false, getChildUpdated(2, (Node) ((Node) GameState.game().slots[10]).slots[1]));
    }

    public static void propagate(Node parent, Node node) {
        // Types 10 and 158 are replaced and the walk continues through slots[6]. The listed
        // pass-through types are skipped and the walk continues through slots[5] when it is set.
        // Any other type is replaced and ends the walk.
        switch (node.type) {
            case 10:
            case 158:
                AudioPlayback.replaceChild(parent, node);
                propagate(parent, (Node) node.slots[6]);
                return;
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
                if ((Node) node.slots[5] != null) propagate(parent, (Node) node.slots[5]);
                return;
            default:
                AudioPlayback.replaceChild(parent, node);
                return;
        }
    }

    public static void finishChildren(Node node) {
        // The propagation from slot 6 into slot 5 runs before any child is closed, and only when
        // slot 6 is set.
        if ((Node) node.slots[6] != null) propagate((Node) node.slots[5], (Node) node.slots[6]);
        for (int index = 0; index < GameState.getInt(0, node); index++) GameState.close(((Node[]) node.slots[2])[index]);
    }

    public static final String selectLocale(String[] languages, simcitysocieties midlet) {
        String locale = System.getProperty("microedition.locale");
        // A missing microedition.locale property returns the literal "fail" instead of a language
        // code.
        if (locale == null) return "fail";
        int chineseCount = 0;
        for (int index = 0; index < languages.length; index++) {
            System.out.println(languages[index]);
            // Counts entries equal to sc or tc. A duplicate entry counts twice.
            if (languages[index].equals("sc") || languages[index].equals("tc")) chineseCount++;
        }
        String language = "";
        // sc or tc is picked only when at least two such entries exist and the locale is exactly
        // zh-CN or zh-HK. Otherwise the first two characters are used, so en-US gives en, and
        // zh-CN with only sc listed gives zh.
        if (chineseCount > 1 && locale.equals("zh-CN")) language = "sc";
        else if (chineseCount > 1 && locale.equals("zh-HK")) language = "tc";
        else language = locale.substring(0, 2);
        return language;
    }

    public static void clearLink(Node node) {
        if ((Node) node.slots[3] != null) {
            // The linked node is released only when it has pending or active work, but the slot is
            // cleared either way.
            if (hasPendingChild((Node) node.slots[3]) || hasActiveDescendant((Node) node.slots[3])) release((Node) node.slots[3]);
            node.slots[3] = null;
        }
    }

    private static void insertAfter(Node item, Node list) {
        // Appends at the tail. On an empty list the item becomes both head and tail.
        Node last = (Node) list.slots[3];
        // The item's next link is cleared first so a stale link cannot extend the list past the
        // new tail.
        item.slots[1] = null;
        if (last != null) last.slots[1] = item;
        else list.slots[4] = item;
        list.slots[3] = item;
        AudioPlayback.setFlag6(true, GameState.game());
    }

    // Grows the zero-terminated byte buffer in slots[0] to a multiple of 16 bytes.
    public static void growBuffer(int size, Node node) {
        if (size + 1 > GameState.capacity(node)) {
            Object[] slots = node.slots;
            byte[] old = (byte[]) node.slots[0];
            // For a content length size, plus one terminator byte, the new length is ((size + 1)
            // >> 4) + 1 shifted left by 4. Size 20 gives 32, and size 15 also gives 32.
            slots[0] = new byte[(size + 1 >> 4) + 1 << 4];
            byte[] grown = (byte[]) node.slots[0];
            int index = 0;
            // Copies up to and including the terminator, so the old buffer must contain a zero
            // byte. Nothing is copied when the capacity already suffices.
            while (true) {
                byte value = old[index];
                grown[index] = value;
                if (value == 0) {
                    return;
                }
                index++;
            }
        }
    }

    public static void resetChildren(Node node) {
        // Type-128 nodes only zero int 1. Any other type deselects each of its int 0 children.
        if (node.type != 128) {
            for (int index = 0; index < GameState.getInt(0, node); index++) GameState.setSelected(false, ((Node[]) node.slots[2])[index]);
            return;
        }
        GameState.setInt(1, 0, node);
    }

    public static Node findMatch(Node node) {
        Node[] candidates = (Node[]) node.slots[6];
        // Returns the first available candidate whose link is in the filter in slot 9. If none
        // matches, candidates[0] is returned even when it is not available, so the array must be
        // non-empty.
        for (int index = 0; index < GameState.getShort(1, node); index++) {
            if (GameState.isAvailable(candidates[index])) {
                Node filter = (Node) node.slots[9];
                if (GameState.contains(AudioPlayback.getLink(candidates[index]), filter)) {
                    return candidates[index];
                }
            }
        }
        return candidates[0];
    }

    public static void clearFlags(Node node) {
        // Types 15 and 71 only zero their state. Type 43 also raises the flag on slot 0 and nulls
        // itself out of the game list. Other types are left unchanged.
        if (node.type == 15 || node.type == 71) {
            node.state = 0;
            return;
        }
        if (node.type == 43) {
            node.state = 0;
            AudioPlayback.setFlag(true, (Node) node.slots[0]);
            removeFromList(node);
        }
    }

    public static int classifyByte2(byte kind, Node node) {
        int stat = GameState.getStat(kind, node);
        int result = stat;
        int base = GameState.getStat((byte) 0, node);
        // A zero base stat returns 0 before any division can happen.
        if (base == 0) return 0;
        switch (kind) {
            case 0:
                result = 100;
                break;
            case 1:
                // Maps the range -100·base..100·base onto 0..100. With base 10 and stat 500, (500
                // + 1000) · 100 / 2000 = 75, and stat 0 gives 50.
                result = (stat - -100 * base) * 100 / (base * 200);
                break;
            case 2:
                // Kinds 2 and 3 return stored ints and ignore the stat. Unlisted kinds return the
                // raw stat.
                result = GameState.getInt(6, node);
                break;
            case 3:
                result = GameState.getInt(5, node);
                break;
            case 4:
                result = stat * 100 / base;
                break;
            default:
                break;
        }
        return result;
    }

    public static int getValue(int x, int y, Node node) {
        // Multiplies int 0 of slots[3] by 8y - 2x, then shifts right 16 bits, which divides by
        // 65536 rounding toward negative infinity. A factor of 65536 with x = 1 and y = 1 gives 6.
        return ((int[]) node.slots[3])[0] * (y * 8 - x * 2) >> 16;
    }

    private static void releaseChild(Node node) {
        if ((Node) node.slots[7] != null) {
            // Before the child is dropped, its short 2 is saved into int 5. reset runs whether or
            // not a child was held.
            GameState.setInt(5, GameState.getShort(2, (Node) node.slots[7]), node);
            node.slots[7] = null;
        }
        GameState.reset(node);
    }

    public static void setCode(byte code, Node node) {
        node.code = code;
        GameState.refresh(node);
        // Short 0 is copied from the first short of slots[2].slots[1] only after the new code is
        // stored and refreshed.
        setShortAt(0, ((short[]) ((Node) node.slots[2]).slots[1])[0], node);
    }

    public static void setActive(boolean active, Node node) {
        // Follows slot 0 through type-140 nodes. The first other node switches the shared sound
        // node's state to 1 or 0, and handles are released only when activating.
        if (node.type != 140) {
            GameState.sound().state = (short) (active ? 1 : 0);
            if (active) AudioPlayback.releaseHandles(GameState.sound());
        } else setActive(active, (Node) node.slots[0]);
    }

    public static Node appendBytes(byte[] bytes, Node node) {
        // Grows the buffer to the combined content length before writing.
        growBuffer(AudioPlayback.lengthOf((byte[]) node.slots[0]) + AudioPlayback.lengthOf(bytes), node);
        byte[] buffer = (byte[]) node.slots[0];
        // The write starts at the old terminator and copies length + 1 bytes, so the appended
        // terminator comes along. The result is the same node, which allows chaining.
        GameState.copyBytes(buffer, bytes, AudioPlayback.lengthOf(buffer), 0, AudioPlayback.lengthOf(bytes) + 1);
        return node;
    }

    public static byte getState(Node node) {
        short type = node.type;
        if (type != 193) {
            if (type != 51) {
                return (byte) node.state;
            }
            return (byte) node.state;
        }
        return (byte) node.state;
    }

    public static void updateTile(Context context) {
        byte counter = 1;
        // The counter becomes 1 plus the current counter and is stored in byte 1.
        counter = ((byte) (counter + AudioPlayback.getCounter(context)));
        GameState.setByte(1, counter, context.index);
        // The counter is read again after the write. Once it reaches 50, byte 1 goes back to 1 and
        // byte 0 to 0.
        if (50 <= AudioPlayback.getCounter(context)) {
            GameState.setByte(1, (byte) 1, context.index);
            GameState.setByte(0, (byte) 0, context.index);
        }
    }

    public static void removeMatching(Node list, int x, int y) {
        Node current = (Node) list.slots[0];
        while (current != null) {
            if (inBounds(x, y, current)) {
                Node removed = current;
                // The next link is read before the remove call, so the walk over the slots[0]
                // chain continues past the removed node.
                current = (Node) current.slots[0];
                GameState.remove(removed);
                continue;
            }
            current = (Node) current.slots[0];
        }
    }

    public static void initFields(short type, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot, Node node) {
        node.type = type;
        // A slotCount of zero keeps the existing slots array, which must then exist if any typed
        // array is requested. A count of zero leaves its slot untouched.
        if (slotCount != 0) node.slots = new Object[slotCount];
        if (shortCount != 0) node.slots[shortSlot] = new short[shortCount];
        if (intCount != 0) node.slots[intSlot] = new int[intCount];
        if (longCount != 0) node.slots[longSlot] = new long[longCount];
    }

    private static void clearLevel(Node node) {
        ((short[]) node.slots[5])[0] = 0;
        if ((Node) node.slots[6] != null) {
            clearLevel((Node) node.slots[6]);
            node.slots[6] = null;
        }
    }

    public static int getIntAt1(int index, Node node) {
        // Reads from the int array of the first item of the slots[4] list.
        return ((int[]) ((Node) getItem(0, (Node) node.slots[4])).slots[1])[index];
    }

    private static Node lookupChild(short row, int column, Node node) {
        // The grid is row-major with two columns, so row 3, column 1 is item 7.
        return (Node) getItem(column + row * 2, (Node) ((Node) node.slots[3]).slots[1]);
    }

    private static void createLinked(Node node) {
        // prepareLinked runs before the new type-149 node, owned via slots[13].slots[6], is stored
        // in slot 7.
        AudioPlayback.prepareLinked(node);
        Node linked = new Node((Node) ((Node) node.slots[13]).slots[6], 149);
        node.slots[7] = linked;
    }

    public static boolean isActiveFlag(Node node) {
        boolean playing = false;
        // Locks the shared sound node so the player check does not overlap other code holding that
        // lock. With no player in slot 0 the answer is false.
        synchronized (GameState.sound()) {
            if ((Node) node.slots[0] != null) playing = AudioPlayback.getPlayerState((Node) node.slots[0]) == 400;
            return playing;
        }
    }

    public static boolean hasData(Node node) {
        // Type 174 counts as having data when it holds an input stream in slot 3. Every other type
        // checks for a byte array in slot 1.
        if (node.type != 174) {
            return (byte[]) node.slots[1] != null;
        }
        return (InputStream) node.slots[3] != null;
    }

    private static Node getChildUpdated(int index, Node node) {
        Node child = ((Node[]) node.slots[2])[index];
        // int 1 is written only when it is not already 1, but apply(0) always runs.
        if (1 != GameState.getInt(1, child)) {
            GameState.setInt(1, 1, child);
        }
        GameState.apply(0, child);
        return ((Node[]) node.slots[2])[index];
    }

    private static Node getChildReset(int index, Node node) {
        Node child = ((Node[]) node.slots[2])[index];
        // The same pattern as getChildUpdated, with 0 as the target value.
        if (GameState.getInt(1, child) != 0) {
            GameState.setInt(1, 0, child);
        }
        GameState.apply(0, child);
        return ((Node[]) node.slots[2])[index];
    }

    public static void linkNodes(Node first, Node second, Node target) {
        // The game node is reparented before the links are set, and the listener in slot 4 is
        // registered only afterwards.
        reparentNode(GameState.game());
        target.slots[1] = first;
        target.slots[3] = second;
        target.slots[0] = null;
        AudioPlayback.registerListener((Node) target.slots[4]);
    }

    public static void linkSecond(Node parent, Node child, Node target) {
        // The same child is stored in this node's slot 1 and in slot 8 of the node in slot 0,
        // after that node's parent is set.
        target.slots[1] = child;
        AudioPlayback.setParent(parent, (Node) target.slots[0]);
        ((Node) target.slots[0]).slots[8] = child;
    }

    public static void notifyChange(int change, Node node) {
        boolean changed = change != 0;
        // A zero change first links a new type-74 node. Enabled is then true exactly when change
        // is nonzero, and change itself is stored cast to a byte.
        if (!changed) linkParent(new Node(encodeToNode(""), 74), node);
        GameState.setEnabled(changed, (Node) node.slots[0]);
        AudioPlayback.setType8((byte) change, (Node) node.slots[0]);
    }

    private static boolean isReadyForUse(Node node) {
        // Nonzero flags also require game slot 22 to be active.
        return AudioPlayback.isPlayable(node) && (node.flags == 0 || GameState.isActive((Node) GameState.game().slots[22]));
    }

    public static void updateAt(short value, Node node) {
        Node child = GameState.childAt(0, (Node) node.slots[7]);
        // Writes into the first child of slots[7] at the mapped index, then invalidates the node.
        GameState.put(getMappedIndex(node), value, child);
        GameState.invalidate(node);
    }

    public static int writeBytes(Node node, int length, byte[] bytes, int offset) {
        readFully(bytes, offset, length, (Node) node.slots[2]);
        // Returns the offset just past the data so calls can chain: offset 10 with length 4 gives
        // 14.
        return offset + length;
    }

    public static short[] copyShorts4(short[] source, short[] target) {
        // Both arrays need at least four elements. The target is returned for chaining.
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        target[3] = source[3];
        return target;
    }

    public static void addToCounter(int key, byte kind, Node node) {
        Node table = pickTable(key, kind, node);
        int index = GameState.slotIndex(key);
        ((byte[]) table.slots[0])[index]++;
    }

    public static void setFlagRecursive(boolean flag, Node node) {
        // Follows slots[1] up to the type-148 node, then flags entry 1 of its child array, where
        // restoreLayout uses entry 0.
        if (node.type == 148) AudioPlayback.setFlag(flag, ((Node[]) node.slots[2])[1]);
        else setFlagRecursive(flag, (Node) node.slots[1]);
    }

    public static int computeAttr(Cell cell, byte kind, boolean skipExtra, boolean first, boolean second, Block2 block) {
        int result = 0;
        short[] values = cell.values;
        int offset = GameState.lookup(kind, block);
        // Kind -1, kind 10, or a lookup result of 255 yields 0.
        if (kind != -1 && kind != 10 && offset != 255) {
            // Each row is 8 shorts wide. Row 3 starts at 24 and reads values[26] when both first
            // and second are set, otherwise values[30], adding values[28] unless skipExtra is set.
            offset <<= 3;
            result = first && second ? values[offset + 2] : values[offset + 6];
            if (!skipExtra) result += values[offset + 4];
        }
        return result;
    }

    // Linear congruential step; the seed is kept in the global state node.
    public static short randomRange(short min, short max) {
        // Equal bounds return at once without advancing the seed.
        if (max == min) return min;
        // The seed is multiplied and offset in int arithmetic, so overflow wraps. Bits 16..30 give
        // 0..32767, and that is reduced modulo the span of max - min + 1.
        int seed = GameState.getInt(0, GameState.globals) * 214013 + 2531011;
        GameState.setInt(0, seed, GameState.globals);
        return (short) (min + ((seed >> 16 & 32767) % (max - min + 1)));
    }

    public static Node getRoot() {
        // Created on the first call only, so later calls return the same node.
        if ((Node) GameState.globals.slots[3] == null) {
            Node globals = GameState.globals;
            Node root = new Node(16);
            globals.slots[3] = root;
        }
        return (Node) GameState.globals.slots[3];
    }

    public static int clampValue(byte index, Node node) {
        // Adds the two arrays' values at one index and clamps the sum to -100..100.
        int value = ((int[]) node.slots[5])[index];
        value += ((int[]) node.slots[4])[index];
        if (100 < value) value = 100;
        if (-100 > value) value = -100;
        return value;
    }

    public static byte pickLevel(Node node) {
        Node cells = (Node) node.slots[3];
        byte level = 0;
        // Values 0, 1 and 2 pass through, and any other value gives 4, so 3 is never returned.
        switch (getCellValue(getShortC(node), 12, cells)) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 1;
                break;
            case 2:
                level = 2;
                break;
            default:
                level = 4;
        }
        return level;
    }

    private static int pickCode(Node node) {
        // Type 92 gives 53 without consulting the world. Otherwise the map mode decides between 52
        // and 54.
        if (node.type == 92) return 53;
        int code;
        if (GameState.matches(true, GameState.getMode(GameState.getMap(GameState.getWorld(GameState.game()))))) code = 52;
        else code = 54;
        return code;
    }

    public static void handleFlag(Node node) {
        // Type 143 forwards through slot 13, type 158 sets short 5 to 1, and other types do
        // nothing.
        if (node.type == 158) setShortAt(5, (short) 1, node);
        else if (node.type == 143) handleFlag((Node) node.slots[13]);
    }

    public static void updateVisual(Node node) {
        // Only type-6 nodes update their bounds.
        if (node.type != 6) return;
        GameState.setBounds((int) node.code, (int) node.flags, (int) GameState.getByte(0, node), (int) node.value, node);
    }

    public static void setRect(short[] rect, Node node) {
        GameState.setRect(rect[0], rect[1], rect[2], rect[3], node);
    }

    public static void setBit(int bit, boolean set, Node node) {
        // Clears the bit, then ORs in the new value. With 0b1010, clearing bit 1 gives 0b1000.
        int bits = GameState.getInt(0, node);
        bits &= ~(1 << bit);
        GameState.setInt(0, bits, node);
        bits = GameState.getInt(0, node);
        int value = set ? 1 : 0;
        GameState.setInt(0, bits | (value << bit), node);
    }

    public static boolean isEnabled(Node node) {
        // Follows slot 5 until a type-12 node, whose value byte must equal 1.
        if (node.type != 12) return isEnabled((Node) node.slots[5]);
        else return 1 == (byte) node.value;
    }

    public static void removeFromSlots(Node item, Node owner) {
        // Locked on the owner. Only the first of its four entries that matches is cleared.
        synchronized (owner) {
            for (int index = 0; index < 4; index++) {
                if (((Node[]) owner.slots[1])[index] == item) {
                    ((Node[]) owner.slots[1])[index] = null;
                    break;
                }
            }
        }
    }

    public static void finishAndNotify(Node source, Node target) {
        // State is copied and the target detached before the layout is restored and the flag in
        // slot 18 is raised.
        copyState(source, target);
        GameState.detach(target);
        AudioPlayback.restoreLayout((Node) target.slots[12]);
        if ((Node) target.slots[18] != null) setFlag(true, (Node) target.slots[18]);
    }

    private static boolean inBounds(int x, int y, Node node) {
        // Tests a square of side getSize whose bottom-right corner is (state, value), with the
        // left and top edges excluded. With state 10, value 10 and size 3, x must be 8..10.
        return x > node.state - GameState.getSize(node) && x <= node.state && y > node.value - GameState.getSize(node) && y <= node.value;
    }

    private static void refreshRecursive(Node node) {
        // Type-183 children are updated. All others are descended into over their int 1 children.
        for (int index = 0; index < GameState.getInt(1, node); index++) {
            Node child = ((Node[]) node.slots[1])[index];
            if (child.type == 183) GameState.update(child);
            else refreshRecursive(child);
        }
    }

    public static Node getTarget(Node node) {
        // Follows slot 2 through type-117 nodes, then returns slot 1.
        return node.type == 117 ? getTarget((Node) node.slots[2]) : (Node) node.slots[1];
    }

    public static byte getValueByte(Node node) {
        short type = node.type;
        if (type != 15 && type != 71 && type != 80 && type != 167) {
            return (byte) node.value;
        }
        return (byte) node.value;
    }

    public static Node getNextChild(Node node) {
        return node.type == 62 ? (Node) node.slots[2] : (Node) node.slots[5];
    }

    public static Node copyBytes(Node source, Node target) {
        // Appends the source content without its terminator.
        GameState.append((byte[]) source.slots[0], 0, AudioPlayback.lengthOf((byte[]) source.slots[0]), target);
        return target;
    }

    private static void releaseNode(Node node) {
        // The node in slot 9 is removed and disposed before the reference is cleared.
        if ((Node) node.slots[9] != null) {
            removeChild((Node) node.slots[9], node);
            disposeNode((Node) node.slots[9]);
            node.slots[9] = null;
        }
    }

    public static Node getSlotNine(Node node) {
        // Type 158 keeps this link in slot 9. Every other type uses slot 5.
        return node.type == 158 ? (Node) node.slots[9] : (Node) node.slots[5];
    }
}
