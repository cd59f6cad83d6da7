/*
 * Static helpers that work on ThemeRegistry nodes, whose slots array and int fields (identityMode,
 * state, count, index, level) hold data that differs by node kind. Many methods branch on
 * identityMode. Kind 133 acts as a stream split into chunks: seek, readInt and readFully keep the
 * chunk number in int slot 0, the position inside the chunk in int slot 2 and the chunk length in
 * int slot 4, and open the next chunk through loadBitmap when the current one is used up. Other
 * helpers build sprite frame lookups, pick a UI language once and cache it, queue input events
 * under per-type limits, map key codes to action numbers, search a sorted short table, and keep
 * selection, layout and list membership on registry trees.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CityUtil {
    public static ThemeRegistry mainNode;
    public static boolean enabled = true;
    public static CityStats audio;
    public static simcitysocieties city;
    public static Object lock;
    public static int[] primaryValues;
    public static int[] secondaryValues;
    public static boolean active;
    public static ThemeRegistry currentNode;
    public static ThemeRegistry previousNode;
    public static simcitysocieties midlet;
    public static short[] shortValues;
    public static boolean modified;
    public static int counter;

    /**
     * Loads the sprite's base and table from the registry, points the table at the base's frame
     * data, then fills base.lookup so a frame id maps straight to a frame number.
     */
    private static void linkFrames(ThemeRegistry registry, SpriteData sprite) {
        sprite.base = (SpriteData) loadResource((byte) 4, false, false, registry);
        sprite.table = (Table) loadResource((byte) 12, true, false, registry);
        sprite.payload = CityLogic.readData(registry);
        sprite.table.data = sprite.base.frameData;
        short[] frames = sprite.table.data;
        // Each frame record takes eight shorts, so a 40-short array holds 5 frames.
        int frameCount = sprite.table.data.length >> 3;
        SpriteData base = sprite.base;
        // build the id -> frame lookup once
        if (base.lookup[2] == 0) {
            // The id range comes only from the first and last records, read from the low byte of
            // short 7 of each. Lookup entries cover the ids from the first record's id up to the
            // last record's id.
            int first = frames[7] & 0xff;
            int last = frames[(frameCount - 1 << 3) + 7] & 0xff;
            short[] lookup = base.lookup;
            // Every id in the range starts at -1, so an id with no frame reads as missing. Entries
            // begin at index 3 of lookup.
            for (int id = first; id <= last; id++) {
                lookup[3 + id - first] = -1;
            }
            // Each frame writes its own number at 3 + (id - first). With first id 10, a frame with
            // id 12 is stored in lookup[5]. If two frames share an id, the later one wins.
            for (int frame = 0; frame < frameCount; frame++) {
                lookup[3 + (frames[(frame << 3) + 7] & 0xff) - first] = (short) frame;
            }
            // lookup[1] keeps the first id and lookup[2] the number of ids. A non-zero lookup[2]
            // marks the table as built, so this block runs once per base.
            lookup[1] = (short) first;
            lookup[2] = (short) (last - first + 1);
        }
    }

    /**
     * Moves the read position to an absolute byte position. Nodes of any kind other than 133 just
     * store it in int slot 2. Kind 133 works out the chunk (chunk size in int slot 3) and the
     * offset inside it, then skips forward within that chunk.
     */
    public static void seek(int position, ThemeRegistry registry) {
        if (registry.identityMode != 133) {
            setIntSlot(2, position, registry);
            return;
        }
        int length = CityLogic.getStreamLength(registry);
        int chunkSize = getIntSlot0(3, registry);
        int chunk;
        int offset;
        // A position at or past the end is clamped to the end of the last chunk. With length 250
        // and chunk size 100, chunk is 2 and offset 50.
        if (position >= length) {
            chunk = (length - 1) / chunkSize;
            offset = length - chunk * chunkSize;
        } else {
            // For example, position 130 with chunk size 100 gives chunk 1 and offset 30.
            chunk = position / chunkSize;
            offset = position % chunkSize;
        }
        // If the target is in the chunk already open and at or after the current in-chunk
        // position, only the difference is skipped. A backward move or a move to another chunk
        // closes the stream, reloads that chunk and skips the full offset.
        if (chunk == getIntSlot0(0, registry) && offset >= getIntSlot0(2, registry)) {
            offset -= getIntSlot0(2, registry);
        } else {
            setIntSlot(0, chunk, registry);
            CityLogic.closeStream(registry);
            loadBitmap(getIntSlot0(0, registry), registry);
        }
        int skipped = 0;
        int step = -1;
        try {
            // InputStream.skip may skip fewer bytes than asked, so skipping repeats until the
            // offset is reached or a call skips nothing. The step starts at -1 so that the first
            // call is made.
            for (; skipped < offset && step != 0; step = (int) ((InputStream) registry.slots[3]).skip(offset - skipped), skipped += step) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the bytes actually skipped are added to the in-chunk position, so a short skip
        // leaves the stored position matching the stream.
        setIntSlot(2, getIntSlot0(2, registry) + skipped, registry);
    }

    /**
     * Returns a language code for the theme. The root node's short 10 caches the detected code,
     * and detection runs only while that short is 0.
     */
    public static byte detectLanguage(ThemeRegistry themeRegistry) {
        ThemeRegistry confRegisrty = CityLogic.getRootNode();
        byte[] data = ((byte[]) themeRegistry.slots[0]);
        if (((byte) CityLogic.getShortAtZero(10, confRegisrty)) == 0) {
            byte lang;
            // The resolved locale is compared as a string; the exact value menu selects code 2.
            String dl = new String(CityLogic.resolveLocale(data, 5, city));
            if (dl.equals("menu")) {
                lang = 2;
            } else {
                String lower = dl.toLowerCase();
                String strings = new String("en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru");
                // Each entry in the list takes three characters including its dash, so idx / 3
                // gives the entry's position. For example, de is at index 12, which gives 3 + 4 =
                // 7. A locale not in the list gives code 1.
                int idx = strings.indexOf(lower);
                if (idx == -1) {
                    lang = 1;
                } else {
                    lang = (byte) (3 + idx / 3);
                }
            }
            setShortAtZero(10, (short) lang, confRegisrty);
        }
        byte lang2 = (byte) CityLogic.getShortAtZero(10, confRegisrty);
        // Code 1, and any code that findByteIndex does not find in this theme, falls back to 2.
        if (lang2 != 1 && findByteIndex(lang2, themeRegistry) != -1) {
            return lang2;
        }
        return 2;
    }

    /**
     * Selects or deselects the item stored in int-at-five slot 1. A zero flag does nothing and
     * returns false; every other call returns true.
     */
    public static boolean updateSelection(int flag, boolean revert, ThemeRegistry registry) {
        if (flag == 0) {
            return false;
        }

        int direction = CityLogic.resolveIndex(flag, registry);
        int selected = CityLogic.getIntAtFive(1, registry);
        ThemeRegistry queue = ((ThemeRegistry) registry.slots[6]);
        if (revert) {
            // Reverting the current selection clears it and sends step code -122 toward the flag's
            // resolved index.
            if (selected == flag) {
                CityLogic.setIntAtFive(1, 0, registry);
                CityLogic.stepSearch(queue, -122, direction, queue);
            } else if (CityLogic.getShortAtZero(8, registry) != 0) {
                updateSelection(selected, true, registry);
            }
        } else {
            // Selecting while another item is selected first reverts that item. The new flag is
            // then selected only when short 8 is 0, by recursing once the selection is empty.
            if (selected != 0) {
                updateSelection(selected, true, registry);
                if (CityLogic.getShortAtZero(8, registry) == 0) {
                    updateSelection(flag, false, registry);
                }
            } else {
                CityLogic.setIntAtFive(1, flag, registry);
                // int-at-five slot 0 is set to Integer.MAX_VALUE together with the new selection.
                CityLogic.setIntAtFive(0, Integer.MAX_VALUE, registry);
                CityLogic.stepSearch(queue, -121, direction, queue);
                // stepSearch may replace registry slot 6, so step -120 is sent only if slot 6 is
                // still the same queue object.
                if (((ThemeRegistry) registry.slots[6]) == queue) {
                    CityLogic.stepSearch(queue, -120, direction, queue);
                }
            }
        }
        return true;
    }

    /**
     * Disposes the node's children. For a non-zero level it links the node's next node into the
     * root's slot 3 and slot 5 nodes and bubbles slot 3 up. It then dispatches the menu (root slot
     * 2) to slot 5 and then to slot 3, bubbles slot 5 up and releases the root's resources.
     */
    public static void rebuildLayout(ThemeRegistry registry) {
        CityLogic.disposeChildren(registry);
        // Level 0 nodes stop after disposal, so nothing is linked for them.
        if (registry.level == 0) {
            return;
        }
        ThemeRegistry rootNode = getSlot24(CityLogic.getRootNode());
        ThemeRegistry marked = getNextNode(registry);
        linkChild(marked, ((ThemeRegistry) rootNode.slots[3]));
        CityLogic.linkNode(marked, (ThemeRegistry) rootNode.slots[3]);
        bubbleUp(((ThemeRegistry) rootNode.slots[3]));
        linkChild(marked, ((ThemeRegistry) rootNode.slots[5]));
        CityLogic.linkNode(marked, ((ThemeRegistry) rootNode.slots[5]));
        ThemeRegistry menu = ((ThemeRegistry) rootNode.slots[2]);
        CityLogic.dispatchInstruction(menu, ((ThemeRegistry) rootNode.slots[5]));
        CityLogic.dispatchInstruction(menu, ((ThemeRegistry) rootNode.slots[3]));
        bubbleUp(((ThemeRegistry) rootNode.slots[5]));
        releaseResources(rootNode);
    }

    /**
     * Sets the registry up as a group of count byte buffers. Slot 4 gets a copy of source, slot 1
     * a new ThemeRegistry(13) that points back through its slot 5, and slot 2 an array of buffer
     * nodes.
     */
    private static void initBuffers(ThemeRegistry source, int[] sizes, int count, int value, ThemeRegistry registry) {
        ThemeRegistry copy = new ThemeRegistry(source, 0);
        registry.slots[4] = copy;
        // count is narrowed to a byte before it is stored, so 200 is stored as -56, while the loop
        // below still creates all count buffers.
        setIntSlot(0, (byte) count, registry);
        setIntSlot(3, value, registry);
        ThemeRegistry child = new ThemeRegistry(13);
        registry.slots[1] = child;
        ((ThemeRegistry) registry.slots[1]).slots[5] = registry;
        registry.slots[2] = new ThemeRegistry[count];
        // sizes must have at least count entries. Each buffer node records its size in int slot 0
        // and gets a new byte array of that size in slot 1.
        for (int index = 0; index < count; index++) {
            ((ThemeRegistry[]) registry.slots[2])[index] = new ThemeRegistry(120);
            int size = sizes[index];
            ThemeRegistry buffer = ((ThemeRegistry[]) registry.slots[2])[index];
            setIntSlot(0, size, buffer);
            buffer.slots[1] = new byte[size];
        }
    }

    /**
     * Drops the references held by the slot 4 and slot 3 nodes, unlinks slot 7, hands slot 2 to
     * updateIfNotNull, then clears slots 2 and 7 and resets index to 0.
     */
    public static void clearSlots(ThemeRegistry registry) {
        ThemeRegistry action = ((ThemeRegistry) registry.slots[4]);
        action.slots[0] = null;
        action.slots[2] = null;
        ThemeRegistry layer = ((ThemeRegistry) registry.slots[3]);
        layer.slots[0] = null;
        layer.slots[2] = null;

        // Slot 7 is optional. Slots 3 and 4 are used without a null check, so both must be set.
        if (((ThemeRegistry) registry.slots[7]) != null) {
            CityLogic.linkNode(null, ((ThemeRegistry) registry.slots[7]));
        }
        ThemeRegistry root = CityLogic.getSlot15(CityLogic.getRootNode());
        // updateIfNotNull gets slot 2 before the next line clears it; the root passed is the root
        // node's slot 15 node.
        updateIfNotNull(((ThemeRegistry) registry.slots[2]), root);
        registry.slots[2] = null;
        registry.slots[7] = null;
        registry.index = 0;
    }

    /**
     * Reads a big-endian 32-bit int. Kind 186 passes the call to its slot 2 node. Kind 133 reads
     * four bytes from the chunked stream into the slot 1 scratch array. Other kinds read from the
     * byte array in slot 1 at the cursor in int slot 1.
     */
    public static int readInt(ThemeRegistry registry) {
        switch (registry.identityMode) {
            case 186:
                return readInt(((ThemeRegistry) registry.slots[2]));
            case 133:
                byte[] buf4 = ((byte[]) registry.slots[1]);
                readFully(buf4, 0, 4, registry);
                // Masking with 0xff stops sign extension, so a byte 0xFF adds 255, not -1. The
                // bytes 00 00 01 02 give 258.
                return ((buf4[0] & 0xff) << 24)
                        | ((buf4[1] & 0xff) << 16)
                        | ((buf4[2] & 0xff) << 8)
                        | ((buf4[3] & 0xff));
            default:
                byte[] buf4PV = ((byte[]) registry.slots[1]);
                int baseReadOffsetI = getIntSlot0(1, registry);
                int valueI = ((buf4PV[baseReadOffsetI] & 0xff) << 24)
                        | ((buf4PV[baseReadOffsetI + 1] & 0xff) << 16)
                        | ((buf4PV[baseReadOffsetI + 2] & 0xff) << 8)
                        | ((buf4PV[baseReadOffsetI + 3] & 0xff));
                // The cursor moves forward by four only in the in-memory case; in the stream case
                // readFully tracks the position.
                setIntSlot(1, (getIntSlot0(1, registry) + 4), registry);
                return valueI;
        }
    }

    /**
     * Compares two parallel int arrays at index: kind 207 tests slot 6 < slot 5, and kind 140
     * tests slot 4 < slot 3. Other kinds send indexes 0 to 4 to the slot 1 node and indexes 5 to
     * 9, shifted down by 5, to the top ancestor; any other index returns false.
     */
    private static boolean isLessAt(byte index, ThemeRegistry registry) {
        switch (registry.identityMode) {
            case 207 -> {
                return (((int[]) registry.slots[6])[index] < ((int[]) registry.slots[5])[index]);
            }
            case 140 -> {
                return (((int[]) registry.slots[4])[index] < ((int[]) registry.slots[3])[index]);
            }
            default -> {
                if (index >= 0 && index <= 4) {
                    return isLessAt(index,
                            ((ThemeRegistry) registry.slots[1]));
                }
                if (5 <= index && index <= 9) {
                    return isLessAt(((byte) (index - 5)),
                            getTopAncestor(registry));
                }
                return false;
            }
        }
    }

    /**
     * Uses the same routing as isLessAt with a strict greater-than test, so when the two values
     * are equal both methods return false. For example, index 7 on a node of another kind compares
     * index 2 on the top ancestor.
     */
    private static boolean isGreaterAt(byte index, ThemeRegistry registry) {
        switch (registry.identityMode) {
            case 207 -> {
                return (((int[]) registry.slots[6])[index] > ((int[]) registry.slots[5])[index]);
            }
            case 140 -> {
                return (((int[]) registry.slots[4])[index] > ((int[]) registry.slots[3])[index]);
            }
            default -> {
                if (index >= 0 && index <= 4) {
                    return isGreaterAt(index,
                            ((ThemeRegistry) registry.slots[1]));
                }
                if (5 <= index && index <= 9) {
                    return isGreaterAt(((byte) (index - 5)),
                            getTopAncestor(registry));
                }
                return false;
            }
        }
    }

    /**
     * Tests a size-by-size square whose corner cell is (x, y) and which runs down to x - size + 1
     * and y - size + 1. At least one checkRange hit is needed on the ring of cells just outside
     * the square, and then every cell inside must pass isPassable.
     */
    public static boolean checkArea(int x, int y, int size, ThemeRegistry registry) {
        // A size of 0 or less checks no cells and returns false.
        boolean flag = false;
        int row = 0;
        do {
            if (row >= size) {
                break;
            }
            // Columns x + 1 and x - size lie just outside the square on either side, and they are
            // checked for each of its rows.
            if (checkRange(x + 1, y - row, registry)
                    || checkRange(x - size, y - row, registry)) {
                flag = true;
                break;
            }
            row++;
        } while (true);
        if (!flag) {
            for (int column = 0; column < size; column++) {
                // Rows y + 1 and y - size lie just past either end of the square and are checked
                // for each column. This runs only if no side cell matched.
                if (checkRange(x - column, y + 1, registry)
                        || checkRange(x - column, y - size, registry)) {
                    flag = true;
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // With size 2 at (5, 5), the cells (5,5), (4,5), (5,4) and (4,4) must all pass isPassable.
        for (int dy = 0; dy < size; dy++) {
            for (int dx = 0; dx < size; dx++) {
                if (!isPassable(x - dx, y - dy, registry)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Draws a rectangle in the given colour after shifting it by the dialog's shorts 1 and 2. A
     * filled rectangle uses one clipped fill. An outline draws each edge as a fill one pixel wide,
     * and only when that edge falls inside the bounds set by level, count, state and short 0.
     */
    private static void drawRect(short x, short y, short width, short height,
            boolean filled, int red, int green, int blue, ThemeRegistry dialog) {
        ((Graphics) dialog.slots[2]).setColor(red, green, blue);
        x += CityLogic.getShortAtZero(1, dialog);
        y += CityLogic.getShortAtZero(2, dialog);
        if (!filled) {
            if (dialog.level <= y) {
                clipAndFill(x, y, width, (short) 1, dialog);
            }
            if (dialog.state <= x) {
                clipAndFill(x, y, (short) 1, height, dialog);
            }
            if (dialog.level + dialog.count >= y + height) {
                // The bottom edge is row y + height - 1, so y 10 with height 5 draws row 14.
                clipAndFill(x, (short) (y + height - 1), width, (short) 1, dialog);
            }
            if ((dialog.state + CityLogic.getShortAtZero(0, dialog)) >= x + width) {
                clipAndFill((short) (x + width - 1), y, (short) 1, height, dialog);
            }
        } else {
            clipAndFill(x, y, width, height, dialog);
        }
    }

    /**
     * Queues an input or lifecycle event for the game as a long, with the data in the low 32 bits
     * and the event type in the high 32 bits. While the game is suspended or locked only event 4
     * is accepted, and once closing is set nothing is accepted.
     */
    public static void postEvent(int data, int event, simcitysocieties game) {
        if ((game.suspended || game.locked)
                && event != 4) {
            return;
        }

        if (game.closing) {
            return;
        }
        switch (event) {
            case 0:
            case 1:
                // On the first frame, a type 1 event that arrives after a non-zero lastEvent only
                // records its type and is not queued. For types 0 and 1 firstFrame is cleared
                // either way.
                if (game.firstFrame) {
                    game.firstFrame = false;
                    if (event == 1 && game.lastEvent != 0) {
                        game.lastEvent = event;
                        return;
                    }
                }
                break;
            // Type 2 suspends the game. It remembers whether the shared root had focus, sets the
            // root's flag, updates the shared city and empties the queue; the type 2 event itself
            // is then queued.
            case 2:
                game.suspended = true;
                game.hadFocus = CityLogic.hasFocus(CityLogic.getSharedRoot());
                setFlag(true, CityLogic.getSharedRoot());
                CityLogic.updateAfterOp(getSharedCity());
                synchronized (game.eventQueue) {
                    game.eventCount = 0;
                }
                break;
            // Type 4 clears the flag and sets closing, so every later event is dropped.
            case 4:
                setFlag(false, CityLogic.getSharedRoot());
                game.closing = true;
                break;
            default:
                break;
        }
        boolean flag = true;
        synchronized (game.eventQueue) {
            // Per-type limits on queue length keep room for lifecycle events: type 0 is queued
            // only below 5 entries, types 2 and 4 below 8, and all other types below 6. eventQueue
            // must therefore hold at least 8 entries.
            switch (event) {
                case 0:
                    flag = game.eventCount < 5;
                    break;
                case 2:
                case 4:
                    flag = game.eventCount < 8;
                    break;
                default:
                    flag = game.eventCount < 6;
                    break;
            }
            // When the queue is at its limit the event is dropped and lastEvent is left unchanged.
            // The data is masked as unsigned so that a negative value cannot fill the high word.
            if (flag) {
                game.lastEvent = event;
                // low word carries the data, high word the event type
                game.eventQueue[game.eventCount++] = (data & 0xffffffffL) | (((long) event) << 32);
            }
        }
    }

    /**
     * Finds the entry whose range contains key in a sorted short table and returns the index of
     * the last entry not greater than key. Short 0 is the entry count, short 6 caches the last
     * result (-1 for none), short 5 holds a fallback key, and the keys start at short 7.
     */
    public static int findIndex(int key, short[] registry) {
        // try the cached slot and the one after it first
        if (registry[6] != -1) {
            short last = registry[6];
            // The entry after the last one wraps to 0, and next == 0 is taken as having no upper
            // bound.
            short next = last < registry[0] - 1 ? (short) (last + 1) : 0;
            if (registry[7 + last] <= key
                    && (next == 0 || registry[7 + next] > key)) {
                return last;
            }

            // If the cached entry no longer matches, the entry after it is tried next. A key that
            // has moved forward by one entry is then found without a search, and the cache is
            // updated.
            short afterNext = next < registry[0] - 1 ? (short) (next + 1) : 0;
            if (registry[7 + next] <= key
                    && (afterNext == 0 || registry[7 + afterNext] > key)) {
                registry[6] = next;
                return next;
            }
        }
        // For keys 0, 10, 20, 30 and key 25: mid 2 holds 20, so low becomes 2 and mid moves to 3.
        // Key 30 is greater than 25, so high becomes 2, the loop ends and index 2 is returned.
        int mid = registry[0] >> 1;
        int high = registry[0] - 1;
        int low = 0;
        while (high != low) {
            short value = registry[7 + mid];
            if (value < key) {
                low = mid;
                int step = high - mid >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
                continue;
            }
            // An exact match returns at once and is cached.
            if (value <= key) {
                registry[6] = (short) mid;
                return mid;
            }
            high = mid - 1;
            mid = high - (high - low >> 1);
        }
        // A key below the first entry has no match, so the cache is reset. If short 5 holds a
        // non-zero fallback key that differs from key, the search is repeated for that key;
        // otherwise -1 is returned.
        if (low == 0 && (registry[7]) > key) {
            registry[6] = -1;
            if (registry[5] != 0
                    && registry[5] != key) {
                return findIndex(registry[5], registry);
            }
            return -1;
        }
        registry[6] = (short) low;
        return low;
    }

    /**
     * Follows redirects to the node that should act. Kind 37 with an id other than -1 in
     * int-at-five slot 2 recurses into that entry of its slot 6 array. Kind 157 with a non-zero
     * short 5 and a slot 5 node returns that node. Any other node is returned unchanged.
     */
    public static ThemeRegistry resolveTarget(ThemeRegistry registry) {
        switch (registry.identityMode) {
            case 37 -> {
                if (CityLogic.getIntAtFive(2, registry) != -1) {
                    int id = CityLogic.getIntAtFive(2, registry);
                    registry = resolveTarget(((ThemeRegistry[]) registry.slots[6])[id]);
                }
            }
            case 157 -> {
                if (CityLogic.getShortAtZero(5, registry) != 0 &&
                        ((ThemeRegistry) registry.slots[5]) != null) {
                    registry = ((ThemeRegistry) registry.slots[5]);
                }
            }
            default -> {
            }
        }
        return registry;
    }

    /**
     * Kind 200 needs its slot 10 node marked and its slot 8 node filled. Kind 66 needs a callback
     * in slot 0, and kind 158 needs both its slot 3 and slot 5 nodes filled. Every other kind
     * needs the first Table of its slot 1 array to be set.
     */
    public static boolean isFilled(ThemeRegistry registry) {
        switch (registry.identityMode) {
            case 200 -> {
                return (CityLogic.isMarked(((ThemeRegistry) registry.slots[10]))
                        && isFilled(((ThemeRegistry) registry.slots[8]))) ? true : false;
            }
            case 66 -> {
                return ((Callback) registry.slots[0]) != null ? true : false;
            }
            case 158 -> {
                return (isFilled(((ThemeRegistry) registry.slots[3]))
                        && isFilled(((ThemeRegistry) registry.slots[5]))) ? true : false;
            }
            default -> {
                return (((Table[]) registry.slots[1])[0] != null) ? true : false;
            }
        }
    }

    /**
     * Turns a key code into an action number, first through fixed codes and then through the
     * Canvas game action of audio, which must therefore be a Canvas. Codes 48 to 57 (the
     * characters 0 to 9) map to actions 7 to 16, and 42 and 35 (* and #) map to 17 and 18.
     */
    public static int mapKeyToAction(int keyCode, CityStats audio) {
        // Codes 1, 6, 2 and 5 equal Canvas UP, DOWN, LEFT and RIGHT, and they return the same
        // actions as the game-action switch below.
        if (keyCode == 1) {
            return 1;
        }
        if (keyCode == 6) {
            return 2;
        }
        if (keyCode == 2) {
            return 3;
        }
        if (keyCode == 5) {
            return 4;
        }
        if (keyCode == -8) {
            return 22;
        }
        if (keyCode == 99999) {
            return 23;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 24;
        }
        if (keyCode == -9996) {
            return 24;
        }
        if (keyCode == -7) {
            return 25;
        }
        if (keyCode == -9997) {
            return 25;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        // Code 0 returns 0 without asking the Canvas.
        if (keyCode == 0) {
            return 0;
        }
        // getGameAction throws for a key code the device does not know, so any exception means no
        // action (0). FIRE maps to 20, the same action as code -5.
        try {
            switch (((Canvas) audio).getGameAction(keyCode)) {
                case Canvas.UP:
                    return 1;
                case Canvas.LEFT:
                    return 3;
                case Canvas.RIGHT:
                    return 4;
                case Canvas.DOWN:
                    return 2;
                case Canvas.FIRE:
                    return 20;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads length bytes into buffer at offset from the chunked stream. It moves on to the
     * following chunks when the current one is used up and advances the in-chunk position (int
     * slot 2) by each part read. It always returns length.
     */
    public static int readFully(byte[] buffer, int offset, int length,
            ThemeRegistry slot) {
        int remaining = length;
        int targetEndPos = offset + length;
        do {
            int available = getIntSlot0(4, slot)
                    - getIntSlot0(2, slot);
            if (available <= 0) {
                // current chunk exhausted, open the next one
                CityLogic.closeStream(slot);
                // The chunk number in int slot 0 goes up by one and that chunk is opened. The
                // whole of its length in int slot 4 is then taken as available.
                setIntSlot(0, (getIntSlot0(0, slot) + 1), slot);
                loadBitmap(getIntSlot0(0, slot), slot);
                available = getIntSlot0(4, slot);
            }
            // Each pass reads the smaller of what is left in the chunk and what is still wanted.
            // With 10 bytes left and 25 wanted, the passes read 10 bytes and then 15 from the next
            // chunk.
            int currentRequestSize = available;
            if (remaining < available) {
                currentRequestSize = remaining;
            }
            readChunk: {
                try {
                    int read = 0;
                    do {
                        // InputStream.read may return fewer bytes than asked, so it is called in a
                        // loop. The write index targetEndPos - remaining + read equals offset plus
                        // the bytes already delivered.
                        read += ((InputStream) slot.slots[3]).read(buffer, targetEndPos - remaining + read, currentRequestSize - read);
                        if (read == currentRequestSize) {
                            break readChunk;
                        }
                    } while (read >= 0);
                    // A read that reaches the end of the stream leaves the loop through this
                    // IOException, and the catch discards it.
                    throw new IOException();
                } catch (Exception e) {
                }
            }

            setIntSlot(2, getIntSlot0(2, slot) + currentRequestSize, slot);
            remaining -= currentRequestSize;
        } while (remaining > 0);
        return length;
    }

    /**
     * Applies a signed step held in count (-3 to 3) to a value chosen by state; a count outside
     * that range gives a delta of 0. States 2 to 6 adjust value state - 2 on the parent of slot 1,
     * 10 per step. State 7 adjusts value 7 on the top ancestor of the second child of slot 1. All
     * other states do nothing.
     */
    public static void applyOffset(ThemeRegistry registry) {
        switch ((byte) registry.state) {
            case 2, 3, 4, 5, 6: {
                int delta;
                switch ((byte) registry.count) {
                    case -3 -> {
                        delta = -30;
                    }
                    case -2 -> {
                        delta = -20;
                    }
                    case -1 -> {
                        delta = -10;
                    }
                    case 1 -> {
                        delta = 10;
                    }
                    case 2 -> {
                        delta = 20;
                    }
                    case 3 -> {
                        delta = 30;
                    }
                    default -> {
                        delta = 0;
                    }
                }
                // For example, state 4 with count -2 adjusts value 2 by -20.
                ThemeRegistry child = getParent(((ThemeRegistry) registry.slots[1]));
                CityLogic.adjustValue(
                        ((byte) ((byte) registry.state - 2)),
                        delta, child);
                return;
            }
            case 7: {
                int delta;
                switch ((byte) registry.count) {
                    case -3 -> {
                        delta = -35;
                    }
                    case -2 -> {
                        delta = -16;
                    }
                    case -1 -> {
                        delta = -8;
                    }
                    case 1 -> {
                        delta = 8;
                    }
                    case 2 -> {
                        delta = 16;
                    }
                    case 3 -> {
                        // State 7 uses uneven steps: 8 and 16 for the first two, and 35 for the
                        // third.
                        delta = 35;
                    }
                    default -> {
                        delta = 0;
                    }
                }
                CityLogic.adjustValue((byte) 7, delta,
                        getTopAncestor(getSecondChild(((ThemeRegistry) registry.slots[1]))));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Removes a node from one of four lists kept on menuBarCtx, where slot 3 holds the arrays and
     * slot 4 their lengths. The list is picked from tests on the node's state, so the node must be
     * in the list those tests select.
     */
    public static void removeFromList(ThemeRegistry registry,
            ThemeRegistry menuBarCtx) {
        int listIdx = matchByte(registry.state, (byte) 0,
                ((ThemeRegistry) registry.slots[3])) ? 0
                        : CityLogic.checkStateB(registry) ? 1
                                : hasByteTwo(registry) ? 2 : 3;
        short size = ((short[]) menuBarCtx.slots[4])[listIdx];
        int idx = 0;
        ThemeRegistry[][] lists = (ThemeRegistry[][]) menuBarCtx.slots[3];
        // The search has no bound, so the node must be present in the chosen list.
        while (lists[listIdx][idx] != registry) {
            idx++;
        }
        short last = (short) (size - 1);
        // Order is not kept, because the last entry fills the gap: removing b from [a, b, c]
        // leaves [a, c].
        lists[listIdx][idx] = lists[listIdx][last];
        lists[listIdx][last] = null;
        ((short[]) menuBarCtx.slots[4])[listIdx] = last;
    }

    /**
     * Replaces the toolbar's selector in slot 6 with a new node and lays out the scroller. If the
     * scroller fits the width of its next node, it is centred there. Otherwise it is placed at 0,0
     * and the next node is set as the selection.
     */
    public static void refreshView(ThemeRegistry scroller, ThemeRegistry toolbar) {
        if (((ThemeRegistry) toolbar.slots[6]) != null) {
            // The old selector is detached with setSelection(null) before it is dropped.
            setSelection(null, ((ThemeRegistry) toolbar.slots[6]));
            toolbar.slots[6] = null;
        }

        ThemeRegistry newSelector = new ThemeRegistry(false, 176);
        toolbar.slots[6] = newSelector;
        ThemeRegistry tempRoot = getNextNode(scroller);

        CityLogic.drawLayer(scroller);
        short width = CityLogic.getShortZero(scroller);
        // round the width up to an even value
        setSize((short) (width + width % 2),
                CityLogic.getShortF(scroller), scroller);

        // The test uses the width before rounding, so a width of 101 in a parent 101 wide still
        // counts as fitting.
        if (width <= CityLogic.getShortZero(tempRoot)) {
            CityLogic.centerIn((short) 0, (short) 0,
                    CityLogic.getShortZero(tempRoot),
                    CityLogic.getShortF(tempRoot), scroller);
            setSelection(null, ((ThemeRegistry) toolbar.slots[6]));
        } else {
            CityLogic.setPosition((short) 0, (short) 0, scroller);
            setSelection(tempRoot, ((ThemeRegistry) toolbar.slots[6]));
        }
    }

    /**
     * Indexes 0 to 4 check getValueAt positions 15 to 19, and indexes 5 to 9 check positions 20 to
     * 24. A value of -127 means absent, and any other index returns false.
     */
    private static boolean hasValueAt(byte i,
            ThemeRegistry registry) {
        if (i >= 0 && i <= 4) {
            return (-127 != getValueAt(15 + i - 0, registry)) ? true : false;
        }
        if (5 <= i && i <= 9) {
            return (-127 != getValueAt(
                    20 + (byte) (i - 5) - 0,
                    registry)) ? true : false;
        }
        return false;
    }

    /**
     * Resets a node's held value. Kind 211 clears slot 1, stores -1 in int slot 0, runs
     * updateAfterOp when slot 3 is set and then clears slot 3. Kind 109 releases its children
     * instead. Other kinds clear slot 1 and store -1 in int slot 0.
     */
    public static void clearSlot(ThemeRegistry registry) {
        switch (registry.identityMode) {
            case 211:
                registry.slots[1] = null;
                setIntSlot(0, -1, registry);
                if (((ThemeRegistry) registry.slots[3]) != null) {
                    CityLogic.updateAfterOp(registry);
                }
                registry.slots[3] = null;
                break;
            case 109:
                releaseChildren(registry);
                break;
            default:
                registry.slots[1] = null;
                setIntSlot(0, -1, registry);
        }
    }

    /**
     * Returns the first node, along the chain linked through slot 0, that contains (x, y), or null
     * if none does. A kind-189 node is not tested itself; the search starts from slot 0 of its
     * slot 6 node.
     */
    public static ThemeRegistry findNode(int x, int y,
            ThemeRegistry registry) {
        if (registry.identityMode == 189) {
            ThemeRegistry rest = ((ThemeRegistry) ((ThemeRegistry) registry.slots[6]).slots[0]);
            return rest != null ? findNode(x, y, rest)
                    : null;
        }
        if (!CityLogic.containsPoint(x, y, registry)) {
            return ((ThemeRegistry) registry.slots[0]) != null
                    ? findNode(x, y,
                            ((ThemeRegistry) registry.slots[0]))
                    : null;
        }
        return registry;
    }

    /**
     * Releases all items, resets int slot 1 of the slot 10 node to 0 and then calls nextOrCreate
     * on it twice. The first result goes to slot 11 and the second to slot 7 of the slot 12 node.
     */
    public static void updateLinks(ThemeRegistry registry) {
        CityLogic.releaseAllItems(registry);
        setIntSlot(1, 0, ((ThemeRegistry) registry.slots[10]));
        ThemeRegistry buffer = ((ThemeRegistry) nextOrCreate(-1,
                ((ThemeRegistry) registry.slots[10])));
        registry.slots[11] = buffer;
        buffer = ((ThemeRegistry) nextOrCreate(-1,
                ((ThemeRegistry) registry.slots[10])));
        ((ThemeRegistry) registry.slots[12]).slots[7] = buffer;
    }

    /**
     * Maps the mode in count to the one before it (1 to 0, 2 to 1, 4 to 3, 5 to 4, 8 to 7, 9 to 8)
     * and returns whether that step is allowed. Count 1 needs slot 0 of the slot 1 node to be set,
     * count 2 needs index other than 1, and all other counts are refused.
     */
    private static boolean updateFlag(boolean flag,
            ThemeRegistry registry) {
        boolean result = true;
        byte changeState = (byte) registry.count;
        byte changeData = (byte) registry.index;
        switch ((byte) registry.count) {
            case 1:
                if (((ThemeRegistry) ((ThemeRegistry) registry.slots[1])
                        .slots[0]) != null) {
                    changeState = 0;
                } else {
                    result = false;
                }
                break;
            case 2:
                if (((byte) registry.index) != 1) {
                    changeState = 1;
                } else {
                    result = false;
                }
                break;
            case 4:
                changeState = 3;
                break;
            case 5:
                changeState = 4;
                break;
            case 8:
                changeState = 7;
                break;
            case 9:
                changeState = 8;
                break;
            default:
                result = false;
                break;
        }
        // Only when flag is false is an allowed step applied through setMode. Before that, index
        // is written back as its own low byte.
        if (result && !flag) {
            registry.index = changeData;
            CityLogic.setMode(changeState, registry);
        }
        return result;
    }

}
