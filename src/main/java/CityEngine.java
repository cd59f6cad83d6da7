/*
 * Static helpers that work on generic Node records, whose behaviour is chosen by the integer kind
 * field and whose data sits in the untyped slots array. Many methods check kind and either act on
 * the node or recurse through a slot holding another Node until they reach a kind they handle. The
 * helpers cover building and refreshing layouts, moving a cursor over a grid, big-endian int reads
 * from a byte array or a segmented InputStream, a cached floor lookup over sorted keys, choosing a
 * locale from an application property, mapping media codes to MIME types, and detaching and
 * releasing child nodes. All state lives in the Node arguments, in the root reached through
 * getRoot2, and in numbered fields that CityEngine2 reads and writes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Holds only static methods, so every call must be given the Node it works on.
 */
public final class CityEngine {

    /**
     * Kind 13 only runs initLayout; every other kind also gets three new child nodes stored in
     * slots 12, 13 and 10 and registered with addChild in that order.
     */
    public static void buildLayout(byte columns, int cancelSize, int rows, int nearDefaults, int skipFlags, int iframe, int duration, int cost, Node target) {
        if (target.kind != 13) {
            CityEngine2.initLayout(columns, cancelSize, rows, nearDefaults, skipFlags, iframe, duration, cost, target);
            Node column = new Node(true, true, 40);
            target.slots[12] = column;
            addChild((Node)target.slots[12], target);
            // Built after initLayout, so int fields 8, 5, 9 and 6 (passed in that order) hold
            // whatever initLayout left in them.
            Node item = new Node(target, CityEngine2.getInt(8, target), CityEngine2.getInt(5, target), CityEngine2.getInt(9, target), CityEngine2.getInt(6, target), 68);
            target.slots[13] = item;
            addChild((Node)target.slots[13], target);
            Node scrollbar = new Node(182);
            target.slots[10] = scrollbar;
            addChild((Node)target.slots[10], target);
        } else {
            CityEngine2.initLayout(columns, cancelSize, rows, nearDefaults, skipFlags, iframe, duration, cost, target);
        }
    }

    /**
     * Follows slot 2 down until it reaches a kind-153 node, then works only on the first entry of
     * its Node array, and only if that entry is kind 199 with a non-null slot 5.
     */
    public static void refreshView(Node target) {
        if (target.kind == 153) {
            Node py = ((Node[])target.slots[0])[0];
            if (py.kind != 199) {
                return;
            }
            if ((Node)py.slots[5] != null) {
                // Renders the slot-5 node by its index-2 value, descends two levels with
                // resolveChild(0, ...), and refreshes that descendant inside the kind-199 node.
                refreshChild(CityEngine2.resolveChild(0, CityEngine2.resolveChild(0, renderByType(CityEngine2.getIndex(2, (Node)py.slots[5]), (Node)py.slots[5]))), py);
            }
        } else {
            refreshView((Node)target.slots[2]);
        }
    }

    /**
     * Kind 120 delegates to slot 2, kind 63 pulls four bytes from the stream through readFully,
     * and any other kind decodes from the in-memory array in slot 1 at the cursor in int field 1.
     */
    public static int readInt(Node target) {
        if (target.kind != 63) {
            if (target.kind == 120) {
                return readInt((Node)target.slots[2]);
            }
            byte[] bytes = (byte[])target.slots[1];
            int offset = CityEngine2.getInt(1, target);
            // Big-endian: bytes 00 00 01 02 give 258. Masking with 255 stops sign extension, so a
            // low byte of -1 adds 255 rather than turning the whole value to -1.
            int value = ((bytes[offset] & 255) << 24) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset + 2] & 255) << 8) | (bytes[offset + 3] & 255);
            // The cursor moves only after a successful decode; with fewer than four bytes past
            // offset the array access throws ArrayIndexOutOfBoundsException first and the cursor
            // stays put.
            CityEngine2.setInt(1, CityEngine2.getInt(1, target) + 4, target);
            return value;
        }
        // Slot 1 is reused as a scratch buffer of at least four bytes, and each call overwrites
        // its first four.
        byte[] buffer = (byte[])target.slots[1];
        readFully(buffer, 0, 4, target);
        return ((buffer[0] & 255) << 24) | ((buffer[1] & 255) << 16) | ((buffer[2] & 255) << 8) | (buffer[3] & 255);
    }

    /**
     * Clears slots 0 and 2 of the nodes in slots 4 and 3, detaches slot 7 from its parent, and
     * finally resets state to 0.
     */
    private static void releaseBuffers(Node target) {
        Node first = (Node)target.slots[4];
        first.slots[0] = null;
        first.slots[2] = null;
        Node second = (Node)target.slots[3];
        second.slots[0] = null;
        second.slots[2] = null;
        if ((Node)target.slots[7] != null) {
            CityEngine2.setParent(null, (Node)target.slots[7]);
        }
        Node py = CityEngine2.getManager(getRoot2());
        // Slot 2 is passed to drawIfPresent before it is nulled on the next line, so this order
        // must be kept.
        drawIfPresent((Node)target.slots[2], py);
        target.slots[2] = null;
        target.slots[7] = null;
        target.state = 0;
    }

    /**
     * Direction 0 decrements y, 1 increments x, 2 increments y, 3 decrements x; any other value
     * leaves the position unchanged. Returns true only when the cursor was moved.
     */
    public static boolean moveCursor(byte dir, Node target) {
        boolean success = false;
        int x = CityEngine2.getInt(0, target);
        int y = CityEngine2.getInt(1, target);
        Node item = null;

        // Step in the given direction, skipping cells that hold the current item
        do {
            if (dir == 2) {
                y++;
            } else if (dir == 1) {
                x++;
            } else if (dir == 3) {
                x--;
            } else if (dir == 0) {
                y--;
            }

            // When visible and playing, stepping repeats while the cell still holds the current
            // item in slot 2 and stays inside, so an item covering several cells is skipped in one
            // move; otherwise the loop runs once. Example: at (3,4) with direction 1 and the
            // current item on (4,4), the candidate becomes (5,4).
            if (isVisibleAndPlaying(target)) {
                item = findAt(x, y, (Node)target.slots[1]);
            }
        } while (isVisibleAndPlaying(target) && item == (Node)target.slots[2] && CityEngine2.isInside(x, y, target));

        // In the idle state the placement check uses a bound of 1 instead of the target's own
        // bound.
        int bound = CityEngine2.getBound(target);
        if (isStateIdle(target)) {
            bound = 1;
        }
        if (CityEngine2.isInside(x, y, target) && CityEngine2.canPlace(x, y, bound, (Node)target.slots[1])) {
            setPosition(x, y, target);
            success = true;
        }
        return success;
    }

    /**
     * Follows slot 3 until it reaches a kind-202 node, then processes every element queued in its
     * Vector in slot 1.
     */
    public static void flushQueue(Node target) {
        if (target.kind != 202) {
            flushQueue((Node)target.slots[3]);
        } else {
            Vector items = (Vector)target.slots[1];
            Vector transferred = new Vector(items.size(), 32);
            Node[] snapshot = new Node[items.size()];
            items.copyInto(snapshot);

            for (int i = 0; i < snapshot.length; i++) {
                transferred.addElement(snapshot[i]);
            }

            // The Vector is emptied before any processItem call, so elements added to it during
            // processing are not visited in this pass and stay queued for the next flush.
            items.removeAllElements();
            for (int j = 0; j < transferred.size(); j++) {
                CityEngine2.processItem((Node)transferred.elementAt(j), target);
            }
        }
    }

    /**
     * Kind 103 compares slot 6 against slot 5 and kind 88 compares slot 4 against slot 3, per
     * index; equal values count as not exceeded. Other kinds send indices 0–4 to the slot-1 node
     * and 5–9 to the linked node; anything else returns false.
     */
    private static boolean isCounterExceeded(byte index, Node target) {
        boolean exceeded = false;
        if (target.kind != 103) {
            if (target.kind != 88) {
                if (index >= 0 && index <= 4) {
                    exceeded = isCounterExceeded(index, (Node)target.slots[1]);
                } else if (5 <= index && index <= 9) {
                    // Shifts the index down by five for the linked node, so index 7 becomes index
                    // 2 there.
                    exceeded = isCounterExceeded((byte)(index - 5), CityEngine2.getLinked(target));
                } else {
                    return false;
                }
            } else if (((int[])target.slots[4])[index] > ((int[])target.slots[3])[index]) {
                exceeded = true;
            } else {
                exceeded = false;
            }
        } else if (((int[])target.slots[6])[index] > ((int[])target.slots[5])[index]) {
            exceeded = true;
        } else {
            exceeded = false;
        }
        return exceeded;
    }

    /**
     * Stops slot 5, detaches and clears slot 6, releases the frames, and draws slot 3 through the
     * manager only when slot 4 is set, clearing both afterwards.
     */
    private static void disposeResources(Node target) {
        if ((Node)target.slots[5] != null) {
            CityEngine2.stop((Node)target.slots[5]);
        }
        if ((Node)target.slots[6] != null) {
            CityEngine2.setParent(null, (Node)target.slots[6]);
            target.slots[6] = null;
        }
        Node py = getRoot2();
        // The count in int field 0 is read again on each pass and must not exceed the length of
        // the Node array in slot 2.
        for (int i = 0; i < CityEngine2.getInt(0, target); i++) {
            releaseFrame(((Node[])target.slots[2])[i]);
        }
        if ((Node)target.slots[4] != null) {
            Node py2 = CityEngine2.getManager(py);
            drawIfPresent((Node)target.slots[3], py2);
            target.slots[3] = null;
            target.slots[4] = null;
        }
    }

    /**
     * The range is always reset to 0,0 and level takes the new state; only state 2 widens the
     * range from the screen child and drops slot 4 from that child's list.
     */
    public static void setState(byte state, Node target) {
        setRange(0, 0, target);
        target.level = state;
        if (2 == state) {
            Node py = getChild3(CityEngine2.getScreen(getRoot2()));
            setRange(0, getInt2(py), target);
            if ((Node)target.slots[4] != null) {
                Node py2 = (Node)py.slots[7];
                Node py3 = (Node)target.slots[4];
                int index = -1;
                for (int i = 0; i < CityEngine2.getInt(1, py2); i++) {
                    if (((Node[])py2.slots[1])[i] == py3) {
                        index = i;
                        // Setting i to the count ends the search after the first match.
                        i = CityEngine2.getInt(1, py2);
                    }
                }
                // When no match is found, index stays -1 and is passed to removeAt unchanged.
                removeAt(index, py2);
                target.slots[4] = null;
            }
        }
    }

    /**
     * Sets the color and shifts x and y by short fields 1 and 2. A filled border is one rectangle.
     * An outline draws each edge only when it lies within the region given by mode (left), level
     * (top), short field 0 (width) and flags (height).
     */
    private static void drawBorder(short x, short y, short width, short height, boolean fill, int r, int g, int b, Node target) {
        ((Graphics)target.slots[2]).setColor(r, g, b);
        x = (short)(x + getShortAt(1, target));
        y = (short)(y + getShortAt(2, target));
        if (!fill) {
            // Draw only the edges that lie inside the clip area
            if (target.level <= y) {
                fillClippedRect(x, y, width, (short)1, target);
            }
            if (target.mode <= x) {
                fillClippedRect(x, y, (short)1, height, target);
            }
            // Bottom edge check: with level 10, flags 50, y 20 and height 30, the edge ends at 50,
            // which is within 60, so it is drawn.
            if (target.level + target.flags >= y + height) {
                fillClippedRect(x, (short)(y + height - 1), width, (short)1, target);
            }
            if (target.mode + getShortAt(0, target) >= x + width) {
                fillClippedRect((short)(x + width - 1), y, (short)1, height, target);
            }
        } else {
            fillClippedRect(x, y, width, height, target);
        }
    }


    // hashes[0] holds the count, hashes[5] a fallback key, hashes[6] the cached index
    // and the sorted keys start at hashes[7]
    public static int findIndex(int key, short[] hashes) {
        // Returns the position of the largest key not above key (a floor lookup). Example with
        // keys 10, 20, 30: key 25 gives 1 and key 30 gives 2. The cache in hashes[6] is tried
        // first, then the binary search.
        if (hashes[6] != -1) {
            short hash = hashes[6];
            short prev = (short)(hash < hashes[0] - 1 ? hash + 1 : 0);
            short next = (short)(prev < hashes[0] - 1 ? prev + 1 : 0);

            // The cached entry is still the floor; a following index of 0 means the cache was at
            // the last key, so no upper check is needed.
            if (hashes[7 + hash] <= key && (prev == 0 || hashes[7 + prev] > key)) {
                return hash;
            }
            // Checks the next entry, which makes lookups for slowly rising keys cheap and moves
            // the cache forward by one.
            if (hashes[7 + prev] <= key && (next == 0 || hashes[7 + next] > key)) {
                hashes[6] = prev;
                return prev;
            }
        }

        int left = 0;
        int right = hashes[0] - 1;
        int mid = hashes[0] >> 1;
        while (right != left) {
            if (hashes[7 + mid] < key) {
                int hash = (right - mid) >> 1;
                left = mid;
                // mid moves at least one step toward right, so the interval always shrinks and the
                // loop ends.
                mid += hash <= 0 ? 1 : hash;
            } else if (hashes[7 + mid] > key) {
                right = mid - 1;
                mid = right - ((right - left) >> 1);
            } else {
                hashes[6] = (short)mid;
                return mid;
            }
        }

        // The key is below every stored key: the cache is cleared and the lookup is retried with
        // the fallback key, unless that key is 0 or equal to key, in which case -1 is returned.
        if (left == 0 && hashes[7] > key) {
            hashes[6] = -1;
            if (hashes[5] == 0 || hashes[5] == key) {
                return -1;
            }
            return findIndex(hashes[5], hashes);
        }

        hashes[6] = (short)left;
        return left;
    }


    /**
     * Kinds 10, 1 and 9 add delta to int fields 0, 2 and 9; kind 8 spreads the change over
     * entries; any other kind is ignored.
     */
    private static void adjustValue(byte kind, int delta, Node target) {
        switch (kind) {
            case 10:
                CityEngine2.setInt(0, CityEngine2.getInt(0, target) + delta, target);
                break;
            case 1:
                CityEngine2.setInt(2, CityEngine2.getInt(2, target) + delta, target);
                break;
            case 8: {
                int adjust = delta;
                int size = CityEngine2.getInt(7, target);
                int sign = 1;
                if (delta < 0) {
                    adjust = -delta;
                    sign = -1;
                }
                // Apply the change to the given percentage of entries, starting at a random one
                int count = (size * adjust) / 100;
                // Integer percentage: size 40 and delta -25 give count 10, so ten consecutive
                // entries from a random start, wrapping by modulo, each get adjustBy(-1). A delta
                // over 100 makes count exceed size, so some entries are adjusted twice.
                if (count > 0) {
                    int start = CityEngine2.randomRange((short)0, (short)(size - 1));
                    for (int i = 0; i < count; i++) {
                        CityEngine2.adjustBy(sign, ((Entity[])target.slots[1])[(start + i) % size]);
                    }
                }
                break;
            }
            case 9:
                CityEngine2.setInt(9, CityEngine2.getInt(9, target) + delta, target);
                break;
        }
    }

    /**
     * Kind 160 recurses into the slot-6 entry picked by its index-2 value, unless that index is
     * -1. Kind 27 moves one level to slot 5 when short field 5 is nonzero and slot 5 is set. Every
     * other case returns the node it was given.
     */
    public static Node resolveTarget(Node target) {
        if (target.kind != 160) {
            if (target.kind == 27) {
                if (getShortAt(5, target) != 0 && (Node)target.slots[5] != null) {
                    target = (Node)target.slots[5];
                }
            }
        } else if (CityEngine2.getIndex(2, target) != -1) {
            int index = CityEngine2.getIndex(2, target);
            target = resolveTarget(((Node[])target.slots[6])[index]);
        }
        return target;
    }

    /**
     * Kind 152 needs slot 10 ready and slot 8 complete (slot 8 is only checked when slot 10 is
     * ready); 173 needs a Widget in slot 0; 186 needs slots 3 and 5 complete; all others need the
     * first Part in slot 1.
     */
    public static boolean isComplete(Node target) {
        boolean result = false;
        if (target.kind != 152) {
            if (target.kind != 173) {
                if (target.kind != 186) {
                    if (((Part[])target.slots[1])[0] != null) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else if (isComplete((Node)target.slots[3]) && isComplete((Node)target.slots[5])) {
                    result = true;
                } else {
                    result = false;
                }
            } else if ((Widget)target.slots[0] != null) {
                result = true;
            } else {
                result = false;
            }
        } else if (CityEngine2.isReady((Node)target.slots[10]) && isComplete((Node)target.slots[8])) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only a target in state 0 accepts the item, after bumping the item's int field 2. A non-empty
     * target passes it on through attachNode; an empty one keeps it in slot 2, calling
     * decrementCount on any item already there. In any other state decrementCount is called on the
     * item itself.
     */
    public static void attach(Node item, Node target) {
        if (target.state == 0) {
            CityEngine2.setInt(2, CityEngine2.getInt(2, item) + 1, item);
            if (!isEmpty(target)) {
                Node py = ((Node)target.slots[0]);
                attachNode(item, py, target);
            } else {
                if ((Node)target.slots[2] != null) {
                    decrementCount((Node)target.slots[2]);
                    target.slots[2] = item;
                } else {
                    target.slots[2] = item;
                }
            }
        } else {
            decrementCount(item);
        }
    }

    /**
     * Fills length bytes starting at offset, crossing segment boundaries. Int field 4 is the
     * segment size, int field 2 the position within it, and int field 0 the segment number.
     */
    public static int readFully(byte[] buffer, int offset, int length, Node target) {
        int remaining = length;
        int startOffset = offset + length;

        do {
            int available = CityEngine2.getInt(4, target) - CityEngine2.getInt(2, target);
            // Example: with three bytes left in the segment and length 4, three bytes are read,
            // then the next segment is opened and one more byte is read.
            if (available <= 0) {
                // Current segment is used up: move on to the next one
                closeStream(target);
                CityEngine2.setInt(0, CityEngine2.getInt(0, target) + 1, target);
                CityEngine2.openSegment(CityEngine2.getInt(0, target), target);
                available = CityEngine2.getInt(4, target);
            }
            // Each block is the smaller of the bytes still needed and the bytes left in the
            // segment.
            int blockSize = remaining >= available ? available : remaining;

            int read = 0;
            try {
                do {
                    // Write position is offset plus bytes already finished plus bytes read in this
                    // block; short reads repeat until the block is full or read goes negative.
                    read += ((InputStream)target.slots[3]).read(buffer, startOffset - remaining + read, blockSize - read);
                } while (read != blockSize && read >= 0);

                if (read >= 0) {
                    CityEngine2.setInt(2, CityEngine2.getInt(2, target) + blockSize, target);
                    remaining -= blockSize;
                    continue;
                }
                throw new IOException();
            } catch (Exception ex) {
                // A failed or ended read still counts the whole block as used, so the method
                // returns length and the unread part of the buffer keeps its previous contents.
                CityEngine2.setInt(2, CityEngine2.getInt(2, target) + blockSize, target);
                remaining -= blockSize;
            }
        } while (remaining > 0);

        return length;
    }

    /**
     * Maps each of the first count candidate codes to a language tag, with unknown codes mapped to
     * "en", then lets the application property Force-Locale decide.
     */
    private static String chooseLocale(byte[] candidates, int count, simcitysocieties midlet) {
        String[] locales = new String[count];
        for (int i = 0; i < count; i++) {
            switch (candidates[i]) {
                case 3:
                    locales[i] = "en";
                    break;
                case 4:
                    locales[i] = "es";
                    break;
                case 5:
                    locales[i] = "fr";
                    break;
                case 6:
                    locales[i] = "da";
                    break;
                case 7:
                    locales[i] = "de";
                    break;
                case 8:
                    locales[i] = "it";
                    break;
                case 9:
                    locales[i] = "pt";
                    break;
                case 10:
                    locales[i] = "nl";
                    break;
                case 11:
                    locales[i] = "zh";
                    break;
                case 12:
                    locales[i] = "jp";
                    break;
                case 13:
                    locales[i] = "no";
                    break;
                case 14:
                    locales[i] = "sv";
                    break;
                case 15:
                    locales[i] = "fi";
                    break;
                case 16:
                    locales[i] = "sc";
                    break;
                case 17:
                    locales[i] = "tc";
                    break;
                case 18:
                    locales[i] = "ru";
                    break;
                default:
                    locales[i] = "en";
                    break;
            }
        }

        // Absent or "auto" uses detection and falls back to "menu". "auto-xx" uses detection only
        // when the detected tag is among the candidates, and otherwise uses xx. Any other value is
        // returned as given.
        String property = ((MIDlet)midlet).getAppProperty("Force-Locale");
        if (property == null || property.equals("auto")) {
            String choice = CityEngine2.detectLocale(locales, midlet);
            return choice.equals("fail") ? "menu" : choice;
        } else if (property.startsWith("auto-")) {
            String choice = CityEngine2.detectLocale(locales, midlet);
            if (choice.equals("fail")) {
                // Characters 5 and 6 of the property: "auto-de" yields "de". A shorter property
                // makes substring throw StringIndexOutOfBoundsException.
                return property.substring(5, 7);
            }

            for (int i = 0; i < locales.length; i++) {
                if (locales[i].equals(choice)) {
                    return choice;
                }
            }
            return property.substring(5, 7);
        } else {
            return property;
        }
    }


    /**
     * Replaces the kind-131 node in slot 7 after clearing the old one's owner, then sizes the
     * element against its primary child.
     */
    public static void refreshChild(Node element, Node container) {
        if ((Node)container.slots[7] != null) {
            setOwner(null, (Node)container.slots[7]);
            container.slots[7] = null;
        }
        container.slots[7] = new Node(false, 131);

        Node child = getPrimaryChild(element);
        CityEngine2.measure(element);
        short size = getShortZero(element);

        // Rounds the measured width up to even: 37 becomes 38, while 38 stays 38.
        CityEngine2.setSize((short)(size + size % 2), CityEngine2.getHeight(element), element);
        // Compares the unrounded width. If the child is at least as wide, the element takes the
        // child's bounds and the slot-7 node gets no owner; otherwise the offset is reset and the
        // child becomes its owner.
        if (size <= getShortZero(child)) {
            CityEngine2.setBounds((short)0, (short)0, getShortZero(child), CityEngine2.getHeight(child), element);
            setOwner(null, (Node)container.slots[7]);
        } else {
            CityEngine2.setOffset((short)0, (short)0, element);
            setOwner(child, (Node)container.slots[7]);
        }
    }

    /**
     * resetFields runs first so that the constants below overwrite whatever it sets, and
     * finishInit runs last on the completed values.
     */
    public static void reset(Node target) {
        resetFields(target);
        target.mode = 0;

        CityEngine2.setInt(17, 32768, target);
        CityEngine2.setInt(16, 49152, target);
        CityEngine2.setInt(18, 49152, target);
        CityEngine2.setInt(19, 16384, target);
        CityEngine2.setInt(11, 0, target);
        CityEngine2.setInt(12, 0, target);
        CityEngine2.setInt(10, 13107, target);

        CityEngine2.finishInit(target);
    }

    /**
     * Kind 35 searches from the node in slot 0 of its slot-6 node. Any other node is returned when
     * isInRange2 holds, or else the search follows the slot-0 chain. Reaching the end of the chain
     * gives null.
     */
    public static Node findAt(int x, int y, Node node) {
        if (node.kind != 35) {
            if (!isInRange2(x, y, node)) {
                node = ((Node)node.slots[0]) == null ? null : findAt(x, y, (Node)node.slots[0]);
            }
        } else {
            Node py = (Node)((Node)node.slots[6]).slots[0];
            node = py != null ? findAt(x, y, py) : null;
        }
        return node;
    }

    /**
     * Maps flags to a new mode: 1 to 0 when the slot-1 node has a slot-0 entry, 2 to 1 unless
     * state is 1, and 4, 5, 8, 9 to 3, 4, 7, 8. Returns whether a mapping applied.
     */
    public static boolean applyFacing(boolean apply, Node target) {
        boolean updated = true;
        byte mode = (byte)target.flags;
        byte state = (byte)target.state;

        switch ((byte)target.flags) {
            case 1: {
                Node py = (Node)target.slots[1];
                py = (Node)py.slots[0];
                if (py != null) {
                    mode = 0;
                    updated = true;
                } else {
                    updated = false;
                }
                break;
            }
            case 2:
                if ((byte)target.state == 1) {
                    updated = false;
                } else {
                    mode = 1;
                    updated = true;
                }
                break;
            case 4:
                mode = 3;
                updated = true;
                break;
            case 5:
                mode = 4;
                updated = true;
                break;
            case 8:
                mode = 7;
                updated = true;
                break;
            case 9:
                mode = 8;
                updated = true;
                break;
            default:
                updated = false;
                break;
        }

        // With apply true the method only reports the result; changeMode runs only when apply is
        // false.
        if (updated && !apply) {
            target.state = state;
            CityEngine2.changeMode(mode, target);
        }

        return updated;
    }

    /**
     * Refreshes and arranges the slot-17 node, then sets the visible flag of slot 13 from its
     * measurements.
     */
    private static void updateLayout(Node target) {
        Node py = (Node)target.slots[14];
        refreshLayout(getPrimaryChild((Node)target.slots[18]), (Node)target.slots[17], py);
        arrangeItems((Node)target.slots[17]);

        boolean state = true;
        // The flag becomes false only when the offset delta is below the level value.
        if (computeOffsetDelta((Node)target.slots[17]) < computeLevelShort((Node)target.slots[17])) {
            state = false;
        }

        setVisibleFlag(state, (Node)target.slots[13]);
    }

    /**
     * True when isAllReady holds and, if the node under getChild19 has a slot-2 entry, that entry
     * is loaded.
     */
    public static boolean isAvailable(Node target) {
        boolean requirementsMet = true;
        Node py = getRoot2();
        py = getChild19(py);
        py = (Node)py.slots[1];

        if ((Node)py.slots[2] != null) {
            requirementsMet = (Node)py.slots[2] != null && CityEngine2.isLoaded((Node)py.slots[2]);
        }

        return isAllReady(target) && requirementsMet;
    }

    /**
     * Reads four shorts in fixed order (mode, level, short field 0, flags) and then one byte, so
     * the source must hold them in exactly this order.
     */
    public static void readHeader(Node source, Node target) {
        target.mode = CityEngine2.readShort(source);
        target.level = CityEngine2.readShort(source);
        applyShortValue(0, CityEngine2.readShort(source), target);
        target.flags = CityEngine2.readShort(source);
        // Only the lowest bit of the byte counts: 3 gives state 1 and 2 gives state 0.
        target.state = (short)(((readByte(source) & 1) != 0) ? 1 : 0);
    }

    /**
     * Reads a four-byte code with readInt, which advances the source, and maps it to a MIME type;
     * codes 2, 9, 11, 12 and any out-of-range value give "Undefined".
     */
    private static void setContentType(Node target, MediaHolder item) {
        String type;
        switch (readInt(target)) {
            case 0:
                type = "audio/x-wav";
                break;
            case 1:
                type = "audio/midi";
                break;
            case 2:
                type = "Undefined";
                break;
            case 3:
                type = "audio/vnd.qcelp";
                break;
            case 4:
                type = "audio/aac";
                break;
            case 5:
                type = "audio/x-tone-seq";
                break;
            case 6:
                type = "application/x-smaf";
                break;
            case 7:
                type = "text/x-imelody";
                break;
            case 8:
                type = "audio/mpeg";
                break;
            case 9:
                type = "Undefined";
                break;
            case 10:
                type = "audio/amr";
                break;
            case 11:
                type = "Undefined";
                break;
            case 12:
                type = "Undefined";
                break;
            default:
                type = "Undefined";
                break;
        }

        // A kind-127 payload holding the type in slot 1 is filled by loadInto from the same
        // source, so the code must come right before the payload data.
        item.payload = new Node(127);
        item.payload.slots[1] = type;
        CityEngine2.loadInto(target, item.payload);
    }

    public static boolean hasAllParts(Node target) {
        boolean result = false;
        // All four slots must be non-null and loaded, checked left to right, and flags cast to a
        // byte must be 4. The cast means flags 260 also passes.
        if ((Node)target.slots[1] != null && CityEngine2.isLoaded((Node)target.slots[1]) &&
                (Node)target.slots[5] != null && CityEngine2.isLoaded((Node)target.slots[5]) &&
                (Node)target.slots[2] != null && CityEngine2.isLoaded((Node)target.slots[2]) &&
                (Node)target.slots[3] != null && CityEngine2.isLoaded((Node)target.slots[3]) &&
                4 == (byte)target.flags) {
            result = true;
        }
        return result;
    }

    /**
     * Type 6 hides the entry at index in slot 34 and stops; every other type sets both frames and
     * shows it. Slots 15, 16 and 34 are parallel arrays indexed alike.
     */
    public static void updateSlot(int index, byte type, int level, Node target) {
        switch (type) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                break;
            case 6:
                CityEngine2.setShown(false, ((Node[])target.slots[34])[index]);
                return;
            default:
                break;
        }

        // Adding and subtracting zero leaves code equal to type, which becomes the frame of the
        // slot-16 entry.
        byte code = (byte)(((byte)(0 + type)) - 0);
        int band = 7;

        // Map the level onto one of the indicator frames
        if (level >= 15) band = 7;
        else if (level >= 6) band = 6;
        else if (level >= 1) band = 5;
        else if (level >= -5) band = 2;
        else if (level >= -14) band = 3;
        else band = 4;

        // Level bands: 15 and up give frame 7, 6 to 14 give 6, 1 to 5 give 5, -5 to 0 give 2, -14
        // to -6 give 3, lower gives 4; level 8 gives 6.
        CityEngine2.setFrame(band, ((Node[])target.slots[15])[index]);
        CityEngine2.setFrame(code, ((Node[])target.slots[16])[index]);
        CityEngine2.setShown(true, ((Node[])target.slots[34])[index]);
    }

    /**
     * Releases the frames counted by getIntAt6(0), detaches slot 11 and the target itself, and
     * draws slot 9 through the manager before clearing slots 9, 10 and 7.
     */
    public static void clearChildren(Node target) {
        for (int i = 0; i < getIntAt6(0, target); i++) {
            releaseFrame(((Node[])target.slots[8])[i]);
        }
        if ((Node)target.slots[11] != null) {
            CityEngine2.setParent(null, (Node)target.slots[11]);
            target.slots[11] = null;
        }
        CityEngine2.setParent(null, target);
        Node py = CityEngine2.getManager(getRoot2());
        drawIfPresent((Node)target.slots[9], py);
        target.slots[9] = null;
        target.slots[10] = null;
        target.slots[7] = null;
    }

    /**
     * After initViews, object 6 of the slot-4 node goes into slot 11. The same object 5 instance
     * is shared by slot 9 of the slot-12 node and slot 3 of the slot-10 node, so slots 12 and 10
     * must already hold nodes, as buildLayout sets them for kinds other than 13.
     */
    private static void bindViews(Node target) {
        CityEngine2.initViews(target);
        Node py = (Node)target.slots[4];
        Node view = (Node)CityEngine2.getObject(6, py);
        target.slots[11] = view;
        Node shared = (Node)CityEngine2.getObject(5, py);
        ((Node)target.slots[12]).slots[9] = shared;
        ((Node)target.slots[10]).slots[3] = shared;
    }

    /**
     * Kind 125 stores the state and refreshes. Other kinds attach widget 4 when enabled, or widget
     * 3 otherwise, to button object 2 of the node under slot 0.
     */
    public static void updateToggle(boolean enable, Node target) {
        if (target.kind != 125) {
            Node py = (Node)((Node)target.slots[0]).slots[1];
            Node button = (Node)CityEngine2.getObject(2, py);
            CityEngine2.attachButton((Widget)CityEngine2.getObject(enable ? 4 : 3, py), button);
        } else {
            assignState(enable, target);
            CityEngine2.refresh(target);
        }
    }

    /**
     * Does nothing unless hasFlagOrDirty holds for slot 18; then applies its slot-4 style when
     * enabled, or its slot-3 style otherwise, to the indexed object.
     */
    public static void updateEntry(boolean enable, int index, Node target) {
        if (hasFlagOrDirty((Node)target.slots[18])) {
            Node py = (Node)CityEngine2.getObject(index, (Node)target.slots[4]);
            CityEngine2.applyStyle(py, enable ? (Node)((Node)target.slots[18]).slots[4] : (Node)((Node)target.slots[18]).slots[3]);
        }
    }

    /**
     * Kind 78 hides slots 12 and 11, disables slot 20 and closes slot 13; kind 159 posts event -97
     * to its getChild14 node; kind 169 and every other kind do nothing.
     */
    public static void release(Node target) {
        if (target.kind != 78) {
            if (target.kind == 169) {

            } else if (target.kind != 159) {
                return;
            } else {
                Node py = getChild14(target);
                CityEngine2.postEvent(-97, py);
            }
        } else {
            CityEngine2.hide((Node)target.slots[12]);
            CityEngine2.hide((Node)target.slots[11]);
            CityEngine2.setEnabled(false, (Node)target.slots[20]);
            CityEngine2.close((Node)target.slots[13]);
        }
    }

    /**
     * Indices 0–4 check the byte at 15 plus index, so index 3 reads byte 18; indices 5–9 check
     * getCountAt with index minus five. A value of -127, or any other index, gives false.
     */
    public static boolean isValidIndex(byte index, Node target) {
        boolean result = false;
        if (index >= 0 && index <= 4) {
            if (-127 != CityEngine2.getByteAt(15 + index - 0, target)) {
                result = true;
            } else {
                result = false;
            }
        } else if (5 <= index && index <= 9) {
            if (-127 != getCountAt((byte)(index - 5), target)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The mode is stored in state before anything else, so it stays set even when the screen child
     * only gets changeMode(0).
     */
    public static void setMode(byte mode, Node target) {
        target.state = (short)mode;

        Node py = getChild3(CityEngine2.getScreen(getRoot2()));
        int count = CityEngine2.countOf((byte)5, py);

        // Proceeds when the screen child has kind-5 entries, or the mode is 0 or 1.
        if (count > 0 || mode == 0 || mode == 1) {
            if (mode == 5) {
                CityEngine2.prepareMode(target);
            }

            Node py2 = getTargetNode(py);
            py2.state = 0;

            if (mode == 0) {
                CityEngine2.setSelection((byte)0, (Node)target.slots[1]);
            }

            int eventType = 0;
            // Event codes: mode 4 gives 13, 2 gives 11, 3 gives 12, 1 gives 2, and any other mode
            // gives 0; each mode matches only one test.
            if (mode == 4) eventType = 13;
            if (mode == 2) eventType = 11;
            else if (mode == 3) eventType = 12;
            if (mode == 1) eventType = 2;
            CityEngine2.changeMode((byte)eventType, target);

            CityEngine2.commitMode(target);
        } else {
            CityEngine2.changeMode((byte)0, py);
        }
    }
}
