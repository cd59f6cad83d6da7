/*
 * Static helpers that act on slot-based nodes, where each node carries a tag, a state and an array
 * of untyped slots that every method casts to the type it expects. They tear down links, channels
 * and item lists and return buffers to a pool held by the root node. They keep byte reference
 * counts that enable and disable entries along dependency chains, and they queue packed input and
 * lifecycle events into a bounded array under a lock. Other helpers read chunked streams, choose a
 * locale code, size sprite frames, pick audio MIME types and set indicator icons.
 * acquireDependency and releaseDependency must be called in matching pairs, and disposeChannels
 * undoes the slots that setupChannels fills.
 */
import java.io.IOException;
import java.io.InputStream;

public final class CityDataLoader {
    public static ClassFile currentNode;
    public static boolean enabled = true;
    public static ScreenState screen;
    public static simcitysocieties instance;
    public static Object lock;
    public static int[] counters;
    public static int[] offsets;
    public static boolean ready;
    public static ClassFile primaryNode;
    public static ClassFile secondaryNode;
    public static simcitysocieties midlet;
    public static short[] lookupTable;
    public static boolean active;
    public static int step;

    static {
        byte[] unusedMarkers = new byte[] {-1, -1, -1, -1, -1};
        // The static initializer sets the shared fields once, when the class loads: ready starts
        // false, active starts true, step starts at 1, and there are eight zeroed counters and two
        // zeroed offsets.
        lock = new Object();
        ready = false;
        active = true;
        counters = new int[8];
        step = 1;
        offsets = new int[2];
        lookupTable = new short[] {
            60, -1, -1, 61, -1, -1, 91, -1, -1, 156,
            -1, 64, -1, -1, -1, -1, -1, 91, -1, -1,
            156, -1, -1, -1, -1, -1, -1, -1, 7, -1,
            132, -1, -1, 60, 60, 1, 172, -1, 92, -1,
            -1, 120, 162, -1, -1, 87, 1, 40, 97, -1,
            55, -1, -1, -1, 172, 179, 77, 40, 130, -1,
            87, 60, -1, -1, 118, 40, -1, -1, 134, 134,
            -1, 172, -1, 69, -1, 162, -1, -1, -1, 134,
            7, -1, 65, 7, -1, 97, 177, 118, -1, 102,
            -1, -1, 79, 7, -1, -1, 134, 177, 146, -1,
            106, -1, 56, 7, 171, -1, 157, -1, -1, -1,
            143, -1, -1, 148, 133, 87, 87, 169, -1, -1,
            33, 7, 161, 7, -1, -1, 162, -1, 41, -1,
            179, -1, 70, 120, 166, -1, 51, 118, 20, 87,
            118, 162, -1, 60, 96, -1, 7, 102, 65, -1,
            172, -1, -1, -1, 22, 97, 7, 156, 87, 102,
            118, 134, 7, 67, 9, -1, 138, -1, 1, 134,
            -1, 120, 120, 97, 120, -1, -1, 87, -1, 138,
            72
        };
    }

    /**
     * A node whose state is 0 is only unregistered. Any other state also detaches, unlinks and
     * releases the two nodes held in the owner's slots 3 and 5, removes both from the owner's
     * container in slot 2, and then invalidates the owner.
     */
    public static void releaseLinks(ClassFile node) {
        unregister(node);
        if (node.state != 0) {
            // The owner comes from the global root, not from the node, so the teardown always acts
            // on whatever the root resolves to.
            ClassFile owner = NodeOps.resolveOwner(NodeOps.getRoot());
            ClassFile parent = getParent(node);
            NodeOps.detach(parent, (ClassFile) owner.slots[3]);
            NodeOps.unlink(parent, (ClassFile) owner.slots[3]);
            releaseNode((ClassFile) owner.slots[3]);
            NodeOps.detach(parent, (ClassFile) owner.slots[5]);
            NodeOps.unlink(parent, (ClassFile) owner.slots[5]);
            ClassFile container = (ClassFile) owner.slots[2];
            removeChild(container, (ClassFile) owner.slots[5]);
            removeChild(container, (ClassFile) owner.slots[3]);
            releaseNode((ClassFile) owner.slots[5]);
            invalidate(owner);
        }
    }

    // Direction: 0 up, 1 right, 2 down, 3 left; keeps sliding while allowed.
    private static boolean moveInDirection(byte direction, ClassFile node) {
        int x = getInt(0, node);
        int y = getInt(1, node);
        boolean moved = false;
        ClassFile cell = null;
        // The loop always takes at least one step. When sliding is not allowed, cell stays null
        // and the loop ends after that one step. Example: direction 1 from (2,3) with sliding
        // allowed, where (3,3) and (4,3) match slot 2 and (5,3) does not: the loop stops with x at
        // 5.
        do {
            switch (direction) {
                case 0:
                    y--;
                    break;
                case 1:
                    x++;
                    break;
                case 2:
                    y++;
                    break;
                case 3:
                    x--;
                    break;
                default:
                    break;
            }
            if (NodeOps.canSlide(node)) {
                cell = NodeOps.getCell(x, y, (ClassFile) node.slots[1]);
            }
        } while (NodeOps.canSlide(node) && cell == (ClassFile) node.slots[2] && isInBounds(x, y, node));
        int layer = NodeOps.getLayer(node);
        // An override forces layer 1 for the free-cell check, whatever the node's own layer is.
        if (NodeOps.hasOverride(node)) {
            layer = 1;
        }
        // If the target is out of bounds or occupied, the node stays where it was and the method
        // returns false.
        if (isInBounds(x, y, node) && NodeOps.isFree(x, y, layer, (ClassFile) node.slots[1])) {
            NodeOps.moveTo(x, y, node);
            moved = true;
        }
        return moved;
    }

    private static void setupChannels(ClassFile source, int[] sizes, int count, int id, ClassFile target) {
        // The header is stored in slot 4, and that is the slot disposeChannels checks before it
        // returns slot 3 to the pool.
        ClassFile header = new ClassFile(source, 12);
        target.slots[4] = header;
        NodeOps.setInt(0, (byte) count, target);
        NodeOps.setInt(3, id, target);
        ClassFile table = new ClassFile(33);
        target.slots[1] = table;
        ((ClassFile) target.slots[1]).slots[5] = target;
        target.slots[2] = new ClassFile[count];
        // The sizes array must hold at least count entries. Each channel keeps its size in int 0
        // and owns a byte buffer of exactly that size.
        for (int index = 0; index < count; index++) {
            ((ClassFile[]) target.slots[2])[index] = new ClassFile(78);
            int size = sizes[index];
            ClassFile channel = ((ClassFile[]) target.slots[2])[index];
            NodeOps.setInt(0, size, channel);
            channel.slots[1] = new byte[size];
        }
    }

    private static void disposeChannels(ClassFile node) {
        // Each reference is released and then set to null, so calling this a second time skips the
        // stop, the unlink and the pool return.
        if (node.slots[5] != null) {
            stop((ClassFile) node.slots[5]);
        }
        if (node.slots[6] != null) {
            NodeOps.unlink(null, (ClassFile) node.slots[6]);
            node.slots[6] = null;
        }
        ClassFile root = NodeOps.getRoot();
        // The loop bound is the count that setupChannels stored in int 0.
        for (int index = 0; index < getInt(0, node); index++) {
            destroy(((ClassFile[]) node.slots[2])[index]);
        }
        if (node.slots[4] != null) {
            ClassFile pool = getPool(root);
            returnToPool((ClassFile) node.slots[3], pool);
            node.slots[3] = null;
            node.slots[4] = null;
        }
    }

    public static void createChild(ClassFile node) {
        // The tag picks the kind of child to build. Tag 42 passes int 2 as the first constructor
        // argument, and tag 75 passes two flags: the low byte of state being zero, and option
        // being nonzero. Any other tag stores its child in slot 5 instead of slot 2.
        switch (node.tag) {
            case 42:
                node.slots[2] = new ClassFile(getInt(2, node), 71);
                break;
            case 126:
                node.slots[2] = new ClassFile(36);
                break;
            case 141:
                node.slots[2] = new ClassFile(150);
                break;
            case 75:
                node.slots[2] = new ClassFile((byte) node.state == 0, node.option != 0, 54);
                break;
            default:
                node.slots[5] = new ClassFile(120);
                break;
        }
    }

    public static void updateSelection(ClassFile node) {
        int selected = NodeOps.getProperty(2, (ClassFile) node.slots[7]);
        // Nothing happens while the selection is unchanged. A new value is first saved in int 6,
        // then used as an index into the style array in slot 13, so it must be a valid index
        // there.
        if (selected != getInt(6, node)) {
            NodeOps.setInt(6, selected, node);
            NodeOps.applyStyle((ClassFile) node.slots[10], ((ClassFile[]) node.slots[13])[selected], true, (ClassFile) node.slots[15]);
            NodeOps.setVisible(((ClassFile) node.slots[15]).active != 0, (ClassFile) node.slots[12]);
            NodeOps.refresh((ClassFile) node.slots[12]);
        }
    }

    // Packs the value into the low 32 bits and the event type into the high bits.
    public static void queueEvent(int value, int type, simcitysocieties app) {
        // Events pass only when the app is neither paused nor suspended, except type 4, which
        // always gets through. Once exiting is set, every later call returns here, but the type 4
        // call that sets exiting still queues its own event.
        if (!app.paused && !app.suspended || type == 4) {
            if (app.exiting) {
                return;
            }
            switch (type) {
                case 0:
                case 1:
                    // The first type 0 or type 1 event after a start clears pendingStart. A type 1
                    // arriving while the last queued type is nonzero is then recorded as the last
                    // type but not queued.
                    if (app.pendingStart) {
                        app.pendingStart = false;
                        if (type == 1 && app.lastEventType != 0) {
                            app.lastEventType = type;
                            return;
                        }
                    }
                    break;
                case 2:
                    app.paused = true;
                    app.pausedState = NodeOps.captureState(NodeOps.getCurrent());
                    setSuspended(true, NodeOps.getCurrent());
                    NodeOps.close(getMainNode());
                    // Pausing empties the queue, so the pause event becomes the only entry.
                    synchronized (app.eventQueue) {
                        app.eventCount = 0;
                    }
                    break;
                case 4:
                    setSuspended(false, NodeOps.getCurrent());
                    app.exiting = true;
                    break;
                default:
                    break;
            }
            boolean accepted = true;
            synchronized (app.eventQueue) {
                // Each type has its own limit: type 0 stops at 5 entries, other input stops at 6,
                // and types 2 and 4 may fill up to 8. This keeps room for pause and exit events
                // when input has filled the queue, so eventQueue needs at least 8 slots.
                switch (type) {
                    case 0:
                        if (app.eventCount >= 5) {
                            accepted = false;
                        }
                        break;
                    case 2:
                    case 4:
                        if (app.eventCount >= 8) {
                            accepted = false;
                        }
                        break;
                    default:
                        if (app.eventCount >= 6) {
                            accepted = false;
                        }
                        break;
                }
                if (accepted) {
                    app.lastEventType = type;
                    // The mask stops sign extension from overwriting the type bits. Example: value
                    // -1 with type 2 gives 0x00000000FFFFFFFF combined with 0x200000000, which is
                    // 0x2FFFFFFFF.
                    app.eventQueue[app.eventCount++] = value & 0xffffffffL | (long) type << 32;
                }
            }
        }
    }

    public static void releaseDependency(int id, ClassFile node) {
        ((byte[]) node.slots[0])[id]--;
        // An entry is disabled only when its count reaches zero. Ids 10 to 33 are disabled once
        // for each kind found in entries 1 to 5 of slot 2, and any other id is disabled with kind
        // 1.
        if (((byte[]) node.slots[0])[id] == 0) {
            if (id >= 10 && id <= 33) {
                for (int index = 1; index < 6; index++) {
                    disableEntry(id, NodeOps.getKind(((ClassFile[]) node.slots[2])[index]), node);
                }
            } else {
                disableEntry(id, (byte) 1, node);
            }
        }
        // Dependents are released on every call, not only when the count hits zero. This mirrors
        // acquireDependency so that the counts along the chain stay balanced.
        int[] dependents = new int[9];
        int count = getDependents(id, dependents, node);
        for (int index = 0; index < count; index++) {
            releaseDependency(dependents[index], node);
        }
    }

    public static int lookupValue(byte category, ClassFile node) {
        ClassFile table = ((ClassFile[]) node.slots[1])[category];
        int statIndex = 6;
        // Category 0 uses stat 0, categories 1 to 3 share stat 1, categories 4, 5 and 6 use stats
        // 2, 3 and 4, and any other category uses stat 6.
        switch (category) {
            case 0:
                statIndex = 0;
                break;
            case 1:
            case 2:
            case 3:
                statIndex = 1;
                break;
            case 4:
                statIndex = 2;
                break;
            case 5:
                statIndex = 3;
                break;
            case 6:
                statIndex = 4;
                break;
            default:
                break;
        }
        int tier;
        // The tier goes up for each leading threshold that is greater than the stat, and stops at
        // 6, so the table must hold seven values. Example: thresholds 100, 80, 60 and so on with a
        // stat of 65 stop at tier 2.
        for (tier = 0; 6 != tier && NodeOps.getStat((byte) statIndex, node) < ((int[]) ((ClassFile) node.slots[0]).slots[1])[tier]; tier++) {}
        return ((int[]) table.slots[1])[(byte) tier];
    }

    // Reads across chunk boundaries, opening the next chunk when the current one is used up.
    public static int readBytes(byte[] buffer, int offset, int length, ClassFile stream) {
        int remaining = length;
        int end = offset + length;
        do {
            // Int 4 is the size of the current chunk and int 2 is the position read so far. When
            // nothing is left, the chunk index in int 0 moves forward and the next chunk is
            // opened.
            int available = getInt(4, stream) - getInt(2, stream);
            if (available <= 0) {
                closeChunk(stream);
                NodeOps.setInt(0, getInt(0, stream) + 1, stream);
                NodeOps.openChunk(getInt(0, stream), stream);
                available = getInt(4, stream);
            }
            int chunk = available;
            // The requested length can span several chunks.
            if (remaining < available) {
                chunk = remaining;
            }
            int toRead = chunk;
            // Success breaks out of the labeled block and skips the throw. A negative running
            // total leaves the inner loop, and the IOException it throws is caught by the empty
            // handler.
            readChunk: {
                try {
                    int read = 0;
                    do {
                        // The write position is offset plus the bytes already copied. Example:
                        // offset 10, length 100 and remaining 40 give 70 plus read.
                        read += ((InputStream) stream.slots[3]).read(buffer, end - remaining + read, toRead - read);
                        if (read == toRead) {
                            break readChunk;
                        }
                    } while (read >= 0);
                    throw new IOException();
                } catch (Exception ignored) {}
            }
            // Because the outer loop is a do-while, a zero-length call still makes one pass, and
            // that pass can move to the next chunk when the current one is used up.
            NodeOps.setInt(2, getInt(2, stream) + toRead, stream);
            remaining -= toRead;
        } while (remaining > 0);
        return length;
    }

    public static final String resolveLocale(byte[] languageIds, int count, simcitysocieties app) {
        String[] codes = new String[count];
        for (int index = 0; index < count; index++) {
            // Language ids 3 to 18 map to two-letter codes, and any unknown id maps to "en".
            switch (languageIds[index]) {
                case 3:
                    codes[index] = "en";
                    break;
                case 4:
                    codes[index] = "es";
                    break;
                case 5:
                    codes[index] = "fr";
                    break;
                case 6:
                    codes[index] = "da";
                    break;
                case 7:
                    codes[index] = "de";
                    break;
                case 8:
                    codes[index] = "it";
                    break;
                case 9:
                    codes[index] = "pt";
                    break;
                case 10:
                    codes[index] = "nl";
                    break;
                case 11:
                    codes[index] = "zh";
                    break;
                case 12:
                    codes[index] = "jp";
                    break;
                case 13:
                    codes[index] = "no";
                    break;
                case 14:
                    codes[index] = "sv";
                    break;
                case 15:
                    codes[index] = "fi";
                    break;
                case 16:
                    codes[index] = "sc";
                    break;
                case 17:
                    codes[index] = "tc";
                    break;
                case 18:
                    codes[index] = "ru";
                    break;
                default:
                    codes[index] = "en";
                    break;
            }
        }
        String forced = app.getAppProperty("Force-Locale");
        // A missing property or the value "auto" uses detection only, and a detection result of
        // "fail" gives "menu". Any other value that does not start with "auto-" is returned
        // unchanged.
        if (forced != null && !forced.equals("auto")) {
            // "auto-xx" detects the locale and falls back to xx
            if (forced.startsWith("auto-")) {
                String detected = NodeOps.detectLocale(codes, app);
                if (detected.equals("fail")) {
                    // The fallback is characters 5 and 6, so an "auto-" value needs at least seven
                    // characters. Example: with "auto-de", a detected "fr" that is among the codes
                    // is returned, and otherwise the result is "de".
                    return forced.substring(5, 7);
                }
                for (int index = 0; index < codes.length; index++) {
                    if (codes[index].equals(detected)) {
                        return detected;
                    }
                }
                return forced.substring(5, 7);
            }
            return forced;
        }
        // On this path the detected code is not checked against the codes.
        String detected = NodeOps.detectLocale(codes, app);
        if (detected.equals("fail")) {
            return "menu";
        }
        return detected;
    }

    public static void fitToParent(ClassFile node, ClassFile holder) {
        // The old scroller is detached from its target before it is replaced, so only the new one
        // stays linked.
        if (holder.slots[6] != null) {
            setScrollTarget(null, (ClassFile) holder.slots[6]);
            holder.slots[6] = null;
        }
        ClassFile scroller = new ClassFile(false, 114);
        holder.slots[6] = scroller;
        ClassFile parent = getParent(node);
        measure(node);
        short width = NodeOps.getWidth(node);
        // The width is rounded up to an even number: 101 becomes 102.
        setSize((short) (width + width % 2), getHeight(node), node);
        // The check uses the width before rounding. Example: with a parent width of 100, a width
        // of 99 fits and fills the parent's bounds, while a width of 101 is placed at the origin
        // and scrolls against the parent.
        if (width <= NodeOps.getWidth(parent)) {
            setBounds((short) 0, (short) 0, NodeOps.getWidth(parent), getHeight(parent), node);
            setScrollTarget(null, (ClassFile) holder.slots[6]);
            return;
        }
        NodeOps.setPosition((short) 0, (short) 0, node);
        setScrollTarget(parent, (ClassFile) holder.slots[6]);
    }

    public static void resetState(ClassFile node) {
        // Tag 44 resets every child in its three groups, with the per-group counts taken from the
        // short array in slot 4. Tag 95 passes the reset to slot 0. Tag 159 moves state 1 into
        // state 2 and clears state 1.
        switch (node.tag) {
            case 44:
                for (int group = 0; group < 3; group++) {
                    for (int index = 0; index < ((short[]) node.slots[4])[group]; index++) {
                        resetState(((ClassFile[][]) node.slots[3])[group][index]);
                    }
                }
                break;
            case 89:
                setState(2, 0, node);
                break;
            case 95:
                resetState((ClassFile) node.slots[0]);
                break;
            case 159:
                setState(2, getState(1, node), node);
                setState(1, 0, node);
                break;
            default:
                break;
        }
    }

    public static void acquireDependency(int id, ClassFile node) {
        byte[] references = (byte[]) node.slots[0];
        // Entries are enabled only when the count goes from 0 to 1, so repeated acquires of the
        // same id just raise the byte count.
        byte previous = references[id];
        references[id] = (byte) (previous + 1);
        if (previous == 0) {
            if (id >= 10 && id <= 33) {
                for (int index = 1; index < 6; index++) {
                    enableEntry(id, NodeOps.getKind(((ClassFile[]) node.slots[2])[index]), node);
                }
            } else {
                enableEntry(id, (byte) 1, node);
            }
        }
        int[] dependents = new int[9];
        int count = getDependents(id, dependents, node);
        for (int index = 0; index < count; index++) {
            acquireDependency(dependents[index], node);
        }
    }

    private static void clearContent(ClassFile node) {
        // Tag 160 is only stopped. Tag 146 drops slot 1 and sets int 0 to -1. Any other tag does
        // the same and also closes the node when slot 3 is set before clearing slot 3.
        switch (node.tag) {
            case 160:
                stop(node);
                break;
            case 146:
                node.slots[1] = null;
                NodeOps.setInt(0, -1, node);
                break;
            default:
                node.slots[1] = null;
                NodeOps.setInt(0, -1, node);
                if (node.slots[3] != null) {
                    NodeOps.close(node);
                }
                node.slots[3] = null;
                break;
        }
    }

    public static void handleSoftKey(ClassFile node) {
        // Only nodes whose tag matches type 34, and only the four listed key values, change the
        // child's frame. When flag 5 is set, flag 6 picks frame 1 or frame 0. When flag 5 is
        // clear, the frame is 2.
        if (node != null && isTypeOf(node.tag, (short) 34)) {
            byte key = (byte) getFlag(2, node);
            if (key == -5 || key == -6 || key == -4 || key == -7) {
                ClassFile child = NodeOps.getChild(0, node);
                if (getFlag(5, node) != 0) {
                    if (getFlag(6, node) != 0) {
                        setFrame(1, child);
                        return;
                    }
                    setFrame(0, child);
                    return;
                }
                setFrame(2, child);
            }
        }
    }

    // Each frame takes eight shorts; entries 6 and 7 hold its width and height.
    public static void setFrame(int frame, ClassFile node) {
        Sprite sprite = (Sprite) node.slots[5];
        if (sprite != null) {
            // The frame count is the number of shorts divided by 8, and the modulo wraps the
            // request. Example: 40 shorts give 5 frames, so frame 7 becomes index 2, with its size
            // at entries 22 and 23. Because the result keeps the sign of frame, frame must not be
            // negative.
            int index = frame % (((SpriteData) sprite).frames.length >> 3);
            ((int[]) node.slots[4])[0] = index;
            short width = ((SpriteData) sprite).frames[(index << 3) + 6];
            short height = ((SpriteData) sprite).frames[(index << 3) + 7];
            // Flags 1 and 2 keep the node's current width or height in place of the frame's size.
            if (getFlag(1, node) != 0) {
                width = NodeOps.getWidth(node);
            }
            if (getFlag(2, node) != 0) {
                height = getHeight(node);
            }
            setSize(width, height, node);
        }
    }

    public static void disposeAll(ClassFile node) {
        // The node's own channels are freed first, then the shared audio buffer that the root
        // reaches through slot 19 is returned to the pool.
        disposeChannels(node);
        ClassFile audio = (ClassFile) ((ClassFile) NodeOps.getRoot().slots[19]).slots[1];
        if (audio.slots[2] != null) {
            ClassFile pool = getPool(NodeOps.getRoot());
            returnToPool((ClassFile) audio.slots[2], pool);
            audio.slots[2] = null;
        }
    }

    private static void resolveSlots(ClassFile node) {
        // Slot 7 gets element 0 of the source list, and slots 5 and 6 get the elements whose
        // indexes are stored at positions 1 and 3.
        ClassFile source = (ClassFile) ((ClassFile) node.slots[2]).slots[1];
        ClassFile first = (ClassFile) getElement(0, source);
        node.slots[7] = first;
        ClassFile second = (ClassFile) getElement(getIndex(1, node), source);
        node.slots[5] = second;
        ClassFile third = (ClassFile) getElement(getIndex(3, node), source);
        node.slots[6] = third;
    }

    public static void createPlayer(ClassFile node, SoundHandle handle) {
        String mimeType;
        // Formats 2, 9, 11 and 12, and any unknown format, all map to "Undefined".
        switch (NodeOps.getFormat(node)) {
            case 0:
                mimeType = "audio/x-wav";
                break;
            case 1:
                mimeType = "audio/midi";
                break;
            case 2:
                mimeType = "Undefined";
                break;
            case 3:
                mimeType = "audio/vnd.qcelp";
                break;
            case 4:
                mimeType = "audio/aac";
                break;
            case 5:
                mimeType = "audio/x-tone-seq";
                break;
            case 6:
                mimeType = "application/x-smaf";
                break;
            case 7:
                mimeType = "text/x-imelody";
                break;
            case 8:
                mimeType = "audio/mpeg";
                break;
            case 9:
                mimeType = "Undefined";
                break;
            case 10:
                mimeType = "audio/amr";
                break;
            case 11:
                mimeType = "Undefined";
                break;
            case 12:
                mimeType = "Undefined";
                break;
            default:
                mimeType = "Undefined";
                break;
        }
        // The player is attached to the handle and given its MIME type in slot 1 before loadSound
        // runs.
        handle.player = new ClassFile(153);
        handle.player.slots[1] = mimeType;
        loadSound(node, handle.player);
    }

    // A trend of 6 hides the indicator; otherwise the change picks the icon frame.
    public static void updateIndicator(int slot, byte trend, int change, ClassFile panel) {
        if (trend != 6) {
            // The arrow frame equals the trend value.
            int arrowFrame = (byte) (trend + 0) - 0;
            ClassFile icon = ((ClassFile[]) panel.slots[15])[slot];
            int level;
            // A change of 15 or more gives level 7, 6 to 14 gives 6, 1 to 5 gives 5, -5 to 0 gives
            // 2, -14 to -6 gives 3, and anything lower gives 4. Example: a change of 8 picks level
            // 6.
            if (change >= 15) {
                level = 7;
            } else if (change >= 6) {
                level = 6;
            } else if (change >= 1) {
                level = 5;
            } else if (change >= -5) {
                level = 2;
            } else if (change >= -14) {
                level = 3;
            } else {
                level = 4;
            }
            setFrame(level, icon);
            setFrame(arrowFrame, ((ClassFile[]) panel.slots[16])[slot]);
            NodeOps.setEnabled(true, ((ClassFile[]) panel.slots[34])[slot]);
            return;
        }
        NodeOps.setEnabled(false, ((ClassFile[]) panel.slots[34])[slot]);
    }

    private static void releaseItems(ClassFile node) {
        // Attribute 0 is the number of items in slot 8 that are destroyed.
        for (int index = 0; index < NodeOps.getAttribute(0, node); index++) {
            destroy(((ClassFile[]) node.slots[8])[index]);
        }
        if (node.slots[11] != null) {
            NodeOps.unlink(null, (ClassFile) node.slots[11]);
            node.slots[11] = null;
        }
        // The node is unlinked before its buffer in slot 9 goes back to the pool, and then slots
        // 9, 10 and 7 are cleared.
        NodeOps.unlink(null, node);
        ClassFile pool = getPool(NodeOps.getRoot());
        returnToPool((ClassFile) node.slots[9], pool);
        node.slots[9] = null;
        node.slots[10] = null;
        node.slots[7] = null;
    }
}
