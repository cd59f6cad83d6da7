/*
 * Static helpers for a node-based UI. They move a list selection, wrap text into lines, refresh a
 * stats panel from the city data, and scroll content horizontally or within a list view. They also
 * start a sound through a four-slot player table, open a byte buffer backed by a RecordStore, and
 * build screens by numeric id. Every helper works on Node objects, whose data array slots hold
 * child nodes, arrays and resources, and reads or writes packed int, short and byte fields through
 * Engine accessors by index. In playMusic each acquireLock call on the normal path is followed by
 * a decrementCounter call, bracketing access to the shared slot table.
 */
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class CityDataLoader {

    public static Node currentNode;
    public static boolean enabled = true;
    public static Cache cache;
    /**
     * Read by createScreen to query the platform and to read application properties.
     */
    public static simcitysocieties midlet;
    public static Object lock;
    public static int[] offsets;
    public static boolean dirty;
    public static simcitysocieties app;
    public static short[] buffer;
    public static boolean active;
    public static int count;

    /**
     * Moves by one step in the given direction, +1 or -1. Lists of type 110 change the selected
     * index, held in int field 2. Other types scroll the view held in data[9] toward the next
     * active item that lies outside it.
     */
    private static void moveSelection(int direction, boolean activate, Node list) {
        int target = -1;
        // Scrolling mode: the items in data[6] are searched against the view, and no index field
        // changes.
        if (list.type != 110) {
            short offset[] = new short[2];
            Node items[] = (Node[]) list.data[6];
            if (direction == 1) {
                // The forward search takes the first active item whose computed vertical offset is
                // positive. The backward search takes the last active item whose offset is
                // negative.
                for (int idx = 0; idx < Engine.getIntAt5(1, list); idx++) {
                    Engine.computeOffset(offset, items[idx], true, (Node) list.data[9]);
                    if (offset[1] > 0 && isActiveNode(items[idx])) {
                        target = idx;
                        break;
                    }
                }

            } else {
                for (int idx = Engine.getIntAt5(1, list) - 1; idx >= 0; idx--) {
                    Engine.computeOffset(offset, items[idx], false, (Node) list.data[9]);
                    if (offset[1] < 0 && isActiveNode(items[idx])) {
                        target = idx;
                        break;
                    }
                }

            }
            if (target >= 0) {
                // Items of type 139 scroll the view by exactly one text line. For example, line
                // height 12, spacing 2 and direction -1 scroll by -14. Other items are scrolled
                // fully into view.
                if ((items[target]) instanceof Node && isOnlineMode(((Node) items[target]).type, (short) 139)) {
                    Resource font = (Resource) items[target].data[3];
                    Node view = (Node) list.data[9];
                    int height = Engine.lineHeight(font);
                    scrollBy((short) 0, (short) (direction * (height + font.spacing)), view);
                } else {
                    Node view = (Node) list.data[9];
                    Node item = items[target];
                    boolean forward;
                    if (direction == 1) {
                        forward = true;
                    } else {
                        forward = false;
                    }
                    Engine.scrollIntoView(item, forward, view);
                }
                Engine.refresh(list);
                // Event -112 is posted only when a target was found and the view actually moved.
                postEvent(list, -112, 0, list);
            }
            return;
        }
        // Index mode: the step starts from the current index in int field 2 and covers the item
        // count in int field 1.
        int start = Engine.getIntAt5(2, list);
        int index = start;
        int total = Engine.getIntAt5(1, list);
        // Short field 7 enables wrap-around, and short field 8 enables skipping items whose short
        // field 5 is zero.
        short wrap = getShortValue(7, list);
        short skipDisabled = getShortValue(8, list);
        do {
            // The raw index is kept so that a clamp can be detected. With total 5, start 4 and
            // direction +1, index 5 wraps to 0 and differs from unwrapped.
            index += direction;
            int unwrapped = index;
            if (index < 0) {
                index = total - 1;
            }
            if (index >= total) {
                index = 0;
            }
            if (wrap != 0) {
                // Coming back to the start ends the loop, so it cannot spin forever when every
                // item is skipped.
                if (index == start) {
                    break;
                }
            } else if (index != unwrapped) {
                // without wrapping, stay on the last reachable item
                index = unwrapped - direction;
                // If the edge item is itself disabled, the selection stays on the current index.
                if (skipDisabled != 0 && getShortValue(5, ((Node[]) list.data[6])[index]) == 0) {
                    index = Engine.getIntAt5(2, list);
                }
                break;
            }
        } while (skipDisabled != 0 && getShortValue(5, ((Node[]) list.data[6])[index]) == 0);
        if (activate) {
            // Before activating, a different index in int field 3 is written back into field 2.
            if (Engine.getIntAt5(3, list) != Engine.getIntAt5(2, list)) {
                Engine.select(2, Engine.getIntAt5(3, list), list);
            }
            Engine.activateItem(index, true, list);
            postEvent(list, -112, 0, list);
            return;
        } else {
            // Without activation only the selected index changes, and no event is posted.
            Engine.select(2, index, list);
            return;
        }
    }

    // Breaks the node's text into lines that fit its width.
    public static void wrapText(Node node) {
        short maxWidth = Engine.getWidth(node);
        Resource font = (Resource) node.data[3];
        if (maxWidth == 0 || font == null) {
            return;
        }
        // Text whose length in short field 1 is zero counts as a single line, and the width fields
        // stay untouched.
        if (getShortValue(1, node) == 0) {
            Engine.setShortAt(4, (short) 1, node);
            return;
        }
        Node textNode = (Node) node.data[4];
        short pos = 0;
        short breakPos = -1;
        int lineWidth = 0;
        int breakWidth = 0;
        // The line tables start with text length / 8 + 32 entries, so 400 bytes give 82 entries.
        // growTable doubles them when needed.
        int capacity = (Engine.textLength((byte[]) textNode.data[0]) >> 3) + 32;
        short lineStarts[] = new short[capacity];
        short lineWidths[] = new short[capacity];
        short softBreakPos = -1;
        int softBreakWidth = 0;
        short lineCount = 1;
        lineStarts[0] = 0;
        do {
            // The text ends at the first zero byte.
            byte ch = ((byte[]) textNode.data[0])[pos];
            if (ch == 0) {
                break;
            }
            // 13 forces a break, 32 and 29 are break points, 31 a fallback break point
            if (ch != 13 && ch != 32 && ch != 29) {
                if (ch == 31) {
                    softBreakPos = pos;
                    softBreakWidth = lineWidth;
                }
            } else {
                breakPos = pos;
                breakWidth = lineWidth;
            }
            // Character width with the third argument true tests whether the character fits. With
            // false it gives the advance that is actually added.
            if (ch != 13 && lineWidth + Engine.charWidth(ch, lineWidth == 0, true, font) <= maxWidth) {
                lineWidth += Engine.charWidth(ch, lineWidth == 0, false, (Resource) node.data[3]);
            } else {
                byte lastChar = 0;
                // A fallback break point (31) is used only when the line has no space, 29 or
                // forced break.
                if (breakPos == -1 && softBreakPos != -1) {
                    breakPos = softBreakPos;
                    breakWidth = softBreakWidth;
                }
                // With no break point at all, the line ends just before the overflowing character,
                // which then starts the next line.
                if (breakPos == -1) {
                    breakPos = (short) (pos - 1);
                    breakWidth = lineWidth;
                    lastChar = ((byte[]) textNode.data[0])[breakPos];
                } else if (breakPos > 0) {
                    lastChar = ((byte[]) textNode.data[0])[breakPos - 1];
                }
                softBreakPos = -1;
                softBreakWidth = 0;
                // Corrects the line width by the difference between the two width variants of the
                // line's last character.
                breakWidth += Engine.charWidth(lastChar, breakWidth == 0, true, font)
                        - Engine.charWidth(lastChar, breakWidth == 0, false, font);
                // The capacity check runs before lineStarts[lineCount] is written, so the table
                // grows before it overflows.
                if (lineCount >= lineStarts.length) {
                    lineStarts = growTable(lineStarts);
                    lineWidths = growTable(lineWidths);
                }
                lineWidths[lineCount - 1] = (short) breakWidth;
                lineStarts[lineCount++] = (short) (breakPos + 1);
                // After pos++ the next line starts at breakPos + 1. A space or forced break
                // character at the break is therefore not part of either line.
                pos = breakPos;
                breakPos = -1;
                lineWidth = 0;
            }
            pos++;
        } while (true);
        // starts holds one extra entry, the end position of the text, so line i spans starts[i] to
        // starts[i+1].
        short starts[] = new short[lineCount + 1];
        short widths[] = new short[lineCount];
        for (int line = 0; line < lineCount; line++) {
            starts[line] = lineStarts[line];
            widths[line] = lineWidths[line];
        }

        if (pos > 0) {
            byte lastChar = ((byte[]) textNode.data[0])[pos - 1];
            lineWidth += Engine.charWidth(lastChar, lineWidth == 0, true, font)
                    - Engine.charWidth(lastChar, lineWidth == 0, false, font);
        }
        starts[lineCount] = pos;
        widths[lineCount - 1] = (short) lineWidth;
        node.data[5] = starts;
        node.data[6] = widths;
        Engine.setShortAt(4, lineCount, node);
        Engine.setShortAt(5, maxWidth, node);
        // Height is (lines - 1) * (line height + spacing) + line height. For example, 3 lines of
        // height 10 with spacing 2 give 34.
        setSize(maxWidth, (short) ((lineCount - 1) * (Engine.lineHeight(font) + font.spacing) + Engine.lineHeight(font)), node);
    }

    private static short[] growTable(short[] table) {
        short grown[] = new short[table.length * 2];
        System.arraycopy(table, 0, grown, 0, table.length);
        return grown;
    }

    /**
     * Compares the current stats with the copy cached in the int array at panel.data[3] and
     * touches the display in data[1] only for changed values. Stats 0 to 4 are labels, 5 and 6
     * form an average, 7 to 9 are bars, and the mood goes to int field 0.
     */
    public static void refreshStats(Node panel) {
        boolean changed = false;
        for (int i = 0; i <= 4; i++) {
            int value = getStat((byte) i, getStats(getCity(Engine.getRoot())));
            if (value != ((int[]) panel.data[3])[i]) {
                Node display = (Node) panel.data[1];
                setLabel((byte) i, Engine.formatValue(((Node[]) display.data[9])[0], value), display);
                ((int[]) panel.data[3])[i] = value;
                changed = true;
            }
        }

        if (changed) {
            invalidate(panel);
        }
        changed = false;
        boolean totalChanged = false;
        Node stats = getStats(getCity(Engine.getRoot()));
        int total;
        // Stat 5 acts as the divisor for the average shown from stat 6.
        if ((total = getStat((byte) 5, stats)) != ((int[]) panel.data[3])[5]) {
            totalChanged = true;
            setTotal(total, (Node) panel.data[1]);
            ((int[]) panel.data[3])[5] = total;
        }
        int sum = getStat((byte) 6, stats);
        if (totalChanged || sum != ((int[]) panel.data[3])[6]) {
            Node display = (Node) panel.data[1];
            // The label slot comes from byte field 3 of the display. Sum 450 over total 30 shows
            // 15, and a zero total shows 0 instead of dividing.
            setLabel(Engine.getByteAt(3, display), Engine.formatValue(((Node[]) display.data[9])[1], total == 0 ? 0 : sum / total), display);
            ((int[]) panel.data[3])[6] = sum;
            changed = true;
        }
        byte statIndex = 7;
        do {
            if (statIndex > 9) {
                break;
            }
            int value = getStat(statIndex, stats);
            // A zero total forces the bars to be rewritten on every call, keeping them at 0.
            if (totalChanged || value != ((int[]) panel.data[3])[statIndex] || total == 0) {
                if (total > 0) {
                    // Stats 7, 8 and 9 map to bars 2, 3 and 4.
                    Engine.setBar((byte) (statIndex - 5), value, (Node) panel.data[1]);
                } else {
                    Engine.setBar((byte) (statIndex - 5), 0, (Node) panel.data[1]);
                }
                ((int[]) panel.data[3])[statIndex] = value;
                changed = true;
            }
            statIndex++;
        } while (true);
        if (changed) {
            invalidate(panel);
        }
        // Mood is clamped to -100..100 before it is compared, so out-of-range values do not cause
        // repeated redraws.
        int mood = getIntValue(1, getMood(getStats(getCity(Engine.getRoot()))));
        if (mood < -100) {
            mood = -100;
        } else if (mood > 100) {
            mood = 100;
        }
        if (mood != getIntValue(0, panel)) {
            Engine.setMood(mood, (Node) panel.data[1]);
            Engine.setIntAt(0, mood, panel);
            invalidate(panel);
        }
    }

    /**
     * Moves the first child of the viewport in data[7] to x, keeping its y. It then adjusts the
     * child's bounds either by wrapping or by clamping, and writes them back at the end.
     */
    public static void scrollTo(short x, Node node) {
        Node content = Engine.getChild(0, (Node) node.data[7]);
        Engine.moveTo(x, getY(Engine.getChild(0, (Node) node.data[7])), content);
        short bounds[] = Engine.copyBounds(Engine.getBounds(Engine.getChild(0, (Node) node.data[7])));
        short viewWidth = Engine.getWidth((Node) node.data[7]);
        // A nonzero short field 5 selects wrap-around scrolling.
        if (getShortValue(5, node) != 0) {
            // wrap-around: shift the content back into view
            while ((short) (bounds[0] + bounds[2] - 1) <= 0) {
                Engine.translate(viewWidth + bounds[2], 0, bounds);
            }
            while (bounds[0] >= viewWidth) {
                Engine.translate(-viewWidth - bounds[2], 0, bounds);
            }
        } else {
            // Byte field 0 holds the scroll direction. When it is zero, scrolling always stops.
            boolean idle = Engine.getByteAt(0, node) == 0;
            boolean stop = idle;
            // Clamping at the right end stops a scroll whose direction is zero or negative.
            // Clamping at the left end stops one that is zero or positive. Content narrower than
            // the view ends at x 0.
            if (bounds[0] + bounds[2] < viewWidth) {
                bounds[0] = (short) (viewWidth - bounds[2]);
                stop = idle || Engine.getByteAt(0, node) <= 0;
            }
            if (bounds[0] > 0) {
                bounds[0] = 0;
                stop = idle || Engine.getByteAt(0, node) >= 0;
            }
            if (stop) {
                Engine.stopScroll(node);
                // Except for type 133, a stopped scroll sends event 25 with -1 when the content is
                // at or past the left edge, or with 1 when hasMore reports more. Either case
                // starts a 1000 timer.
                if (node.type != 133) {
                    if (getX(Engine.getChild(0, (Node) node.data[7])) >= 0) {
                        sendEvent(25, -1, node);
                        startTimer(1000, node);
                    } else if (hasMore(node)) {
                        sendEvent(25, 1, node);
                        startTimer(1000, node);
                    }
                }
            }
        }
        setBounds(bounds, Engine.getChild(0, (Node) node.data[7]));
    }

    /**
     * Recomputes the view offset held in short fields 3 and 4 of the view, then enables or
     * disables the nodes in data[7] and data[8] depending on whether the items sit exactly at the
     * view edges.
     */
    public static void updateScrollState(Node list) {
        if (Engine.getIntAt5(1, list) > 0) {
            Node first = getFirstItem(list);
            Node last = getLastItem(list);
            Node view = (Node) list.data[9];
            boolean overflow;
            // A nonzero short field 5 makes the list vertical, measured from the first item's top
            // to the last item's bottom. Otherwise it is horizontal.
            if (getShortValue(5, list) != 0) {
                overflow = getBottom(last) - getY(first) > getHeight(view);
            } else {
                overflow = Engine.getRight(last) - getX(first) > Engine.getWidth(view);
            }
            short scrollX = getShortValue(3, view);
            short scrollY = getShortValue(4, view);
            // When short field 6 is zero or the items overflow, the view aligns to the first item.
            // Otherwise the items are centred.
            if (getShortValue(6, list) == 0 || overflow) {
                if (getShortValue(5, list) != 0) {
                    scrollY = getY(first);
                } else {
                    scrollX = getX(first);
                }
            } else if (getShortValue(5, list) != 0) {
                // center the items in the view
                scrollY = (short) (-((getHeight(view) + getY(first))
                        - getBottom(last)) / 2);
            } else {
                scrollX = (short) (-((Engine.getWidth(view) + getX(first))
                        - Engine.getRight(last)) / 2);
            }
            Engine.setShortAt(3, scrollX, view);
            Engine.setShortAt(4, scrollY, view);
            repaint(true, Engine.getRoot());
        }
        if ((Node) list.data[7] != null) {
            boolean scrollable = false;
            if (Engine.getIntAt5(1, list) > 0) {
                short offset[] = new short[2];
                Node view = (Node) list.data[9];
                Engine.computeOffset(offset, getFirstItem(list), false, view);
                boolean firstAlignedX = offset[0] == 0;
                boolean firstAlignedY = offset[1] == 0;
                Node lastView = (Node) list.data[9];
                Engine.computeOffset(offset, getLastItem(list), true, lastView);
                boolean lastAlignedX = offset[0] == 0;
                boolean lastAlignedY = offset[1] == 0;
                // The arrows are inactive when both the first and last items have zero offsets on
                // both axes, or when the list is empty.
                scrollable = !(firstAlignedX && firstAlignedY && lastAlignedX && lastAlignedY);
            }
            Engine.setActive3(scrollable, (Node) list.data[7]);
            Engine.setActive3(scrollable, (Node) list.data[8]);
        }
        Engine.refresh(list);
    }

    /**
     * The sound node in data[0] is prefetched only when its state reads 200, the value of
     * Player.REALIZED. That needs one of four cache slots in the sound manager's table. The sound
     * is then started if it has reached state 300.
     */
    public static void playMusic(Node node) {
        if (Engine.getPlayerState((Node) node.data[0]) == 200) {
            Node sound = (Node) node.data[0];
            if ((Player) sound.data[2] == null) {
                Engine.createPlayer(sound);
            }
            Node manager = Engine.getSoundManager();
            boolean useFreeSlot = true;
            boolean done = false;
            while (!done) {
                acquireLock();
                try {
                    // 300 is Player.PREFETCHED, so the loop ends once prefetching has succeeded.
                    if (((Player) sound.data[2]).getState() == 300) {
                        done = true;
                    } else {
                        Node table = (Node) manager.data[0];
                        String name = (String) sound.data[1];
                        int bestScore = Integer.MAX_VALUE;
                        int best = -1;
                        Node loaded[] = (Node[]) table.data[1];
                        acquireLock();
                        int slot = -1;
                        boolean freeSlotFound = false;
                        // take a free slot, else the loaded sound with the lowest stamp, one of the same name first
                        for (int j = 0; j < 4; j++) {
                            if (loaded[j] != null) {
                                int score = ((int[]) table.data[2])[j]
                                        + ((String) loaded[j].data[1] == name ? 0 : 0x70000000);
                                if (score < bestScore) {
                                    bestScore = score;
                                    best = j;
                                }
                            } else if (useFreeSlot) {
                                slot = j;
                                freeSlotFound = true;
                                break;
                            }
                        }
                        if (!freeSlotFound && best != -1) {
                            Node victim = loaded[best];
                            boolean inUse = false;
                            for (int channel = 0; channel < 1; channel++) {
                                // The victim is stopped if channel 0 is using it, and released
                                // otherwise.
                                if (((Resource[]) Engine.getSoundManager().data[1])[channel].handle.node == victim) {
                                    inUse = true;
                                    break;
                                }
                            }
                            if (inUse) {
                                Engine.stopPlayer(victim);
                            } else {
                                Engine.releasePlayer(victim);
                            }
                            slot = best;
                        }
                        decrementCounter();
                        if (slot == -1) {
                            done = true;
                        } else {
                            ((Player) sound.data[2]).prefetch();
                            Node slots = (Node) manager.data[0];
                            acquireLock();
                            ((Node[]) slots.data[1])[slot] = sound;
                            int stamps[] = (int[]) slots.data[2];
                            int stamp = getIntValue(0, slots);
                            Engine.setIntAt(0, stamp + 1, slots);
                            stamps[slot] = stamp;
                            decrementCounter();
                        }
                    }
                } catch (Throwable throwable) {
                    // After any failure the next pass skips free slots and evicts a loaded sound
                    // instead. If nothing is loaded, slot stays -1 and the loop ends.
                    useFreeSlot = false;
                }
                decrementCounter();
            }
        }
        acquireLock();
        try {
            // The sound starts only when prefetched, when node.mode is 0 and when the manager is
            // not paused. Failures are ignored.
            if (Engine.getPlayerState((Node) node.data[0]) == 300
                && node.mode == 0 && !Engine.isPaused(Engine.getSoundManager())) {
                ((Player) ((Node) node.data[0]).data[2]).start();
            }
        } catch (Throwable ignored) {

        }
        decrementCounter();
    }

    /**
     * Sets up a record buffer. Int field 0 holds the buffer length, field 1 the read or write
     * position, field 2 the end of the data and field 3 the stored size, where -1 means unknown.
     * Mode 0 loads existing data, modes 1 and 2 start empty, and any other mode only attaches the
     * store node.
     */
    public static void openRecord(Node owner, byte mode, int size, boolean option, Node record) {
        record.data[2] = new byte[4];
        record.mode = mode;
        Engine.setIntAt(3, -1, record);
        Node storeNode = new Node(owner, 12);
        record.data[3] = storeNode;
        switch ((byte) record.mode) {
            default:
                return;

            case 0:
                // Field 3 was just set to -1, so mode 0 always queries the store for the size.
                if (getIntValue(3, record) < 0) {
                    Node store = (Node) record.data[3];
                    RecordStore recordStore = null;
                    int recordSize = 0;
                    try {
                        recordStore = RecordStore.openRecordStore(Engine.getStoreName(store), true);
                        // The size is taken from the record with id getNextRecordID() - 1. Any
                        // failure leaves the size at 0.
                        recordSize = recordStore.getRecordSize(recordStore.getNextRecordID() - 1);
                    } catch (Throwable ignored) {
                    }
                    try {
                        if (recordStore != null) {
                            recordStore.closeRecordStore();
                        }
                    } catch (Throwable ignored) {
                    }
                    Engine.setIntAt(3, recordSize, record);
                }
                Engine.setIntAt(0, getIntValue(3, record), record);
                byte bytes[] = new byte[getIntValue(0, record)];
                record.data[1] = bytes;
                bytes = loadRecord((Node) record.data[3], null, 0, false);
                record.data[1] = bytes;
                int length = ((byte[]) record.data[1]) == null ? -1 : ((byte[]) record.data[1]).length;
                // A null load marks the record invalid with status 0.
                if (length == -1) {
                    record.status = 0;
                    return;
                }
                Engine.setIntAt(0, length, record);
                Engine.setIntAt(3, getIntValue(0, record), record);
                length = getIntValue(0, record);
                Engine.setIntAt(2, length, record);
                Engine.setIntAt(1, headerSize(), record);
                int valid = 0;
                // Only data longer than the header is checked. The checksum covers the bytes after
                // the header and is compared with the int read at position 0, after which the
                // position returns to the header end.
                if (getIntValue(3, record) > headerSize()) {
                    int checksum = (int) Engine.checksum((byte[]) record.data[1],
                            headerSize(), getIntValue(2, record) - headerSize());
                    Engine.setIntAt(1, 0, record);
                    int stored = Engine.readInt(record);
                    Engine.setIntAt(1, headerSize(), record);
                    if (checksum == stored) {
                        valid = 1;
                    }
                }
                record.status = (short) valid;
                return;

            case 1:
            case 2:
                break;
        }
        // Modes 1 and 2: a buffer of size plus header, with position, end and stored size all at
        // the header end. Size 100 with header h gives an array of 100 + h.
        int header = headerSize();
        Engine.setIntAt(0, size + header, record);
        byte data[] = new byte[getIntValue(0, record)];
        record.data[1] = data;
        Engine.setIntAt(3, header, record);
        Engine.setIntAt(1, header, record);
        Engine.setIntAt(2, header, record);
        record.status = 1;
    }

    /**
     * Builds the screen node for an id. A current node of type 72, an id with no case and the
     * browser-launch id all fall back to Engine.createDefaultScreen.
     */
    public static Node createScreen(int id, Node current) {
        if (current.type == 72) {
            return Engine.createDefaultScreen(id, current);
        }
        Node screen = null;
        switch (id) {
            default:
                break;

            case 13:
                Node dialog13 = new Node(92);
                initDialog((byte) 18, 18, -102, -96, 20, 19, dialog13);
                screen = dialog13;
                break;

            case 9:
                Node dialog9 = new Node(92);
                screen = dialog9;
                initDialog((byte) 20, 18, -98, -96, 10, 11, dialog9);
                break;

            case 14:
                Node menu14 = new Node(50);
                Engine.initMenu((byte) 11, 17, 53, 52, 0, 2, -96, 1, menu14);
                screen = menu14;
                break;

            case -5:
                Node dialog5 = new Node(38);
                screen = dialog5;
                initDialog((byte) 4, 18, -83, -84, 16, 17, dialog5);
                break;

            case -9:
                Node screen9 = new Node(117);
                screen = screen9;
                Engine.setIntAt(1, 12, screen9);
                screen9.mode = 6;
                break;

            case -102:
                simcitysocieties game = midlet;
                // Only platforms 2 and 3 launch the browser, and only when the
                // Browser-Launch-Enabled property is "1" and a URI is present. No screen is built,
                // so the default screen is returned.
                if (Engine.getPlatform(game) == 2 || Engine.getPlatform(game) == 3) {
                    String uri = ((MIDlet) (game)).getAppProperty("MoreGames-WAP-URI");
                    String launchEnabled = ((MIDlet) (game)).getAppProperty("Browser-Launch-Enabled");
                    if (launchEnabled != null && launchEnabled.equals("1") && uri != null) {
                        try {
                            // The pending flag and URL are stored on the midlet before
                            // launchBrowser runs. Exceptions are swallowed.
                            game.launchPending = true;
                            game.launchUrl = uri;
                            launchBrowser(game);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                break;

            case -21:
                Node screen21 = new Node(true, 73);
                screen = screen21;
                Engine.setIntAt(1, 15, screen21);
                screen21.mode = 9;
                break;

            case -17:
                Node dialog17 = new Node(92);
                screen = dialog17;
                initDialog((byte) 15, 18, -100, -98, 14, 8, dialog17);
                break;

            case -16:
                Node dialog16 = new Node(92);
                screen = dialog16;
                initDialog((byte) 14, 18, -99, -96, 13, 9, dialog16);
                break;

            case -15:
                Node dialog15 = new Node(92);
                screen = dialog15;
                initDialog((byte) 13, 18, -95, -96, 12, 7, dialog15);
                break;

            case -18:
                // Platform 1 gets the same menu as id 14. Other platforms get the same dialog as
                // id 13.
                if (Engine.getPlatform(midlet) == 1) {
                    Node menu18 = new Node(50);
                    Engine.initMenu((byte) 11, 17, 53, 52, 0, 2, -96, 1, menu18);
                    screen = menu18;
                    break;
                }
                Node dialog18 = new Node(92);
                initDialog((byte) 18, 18, -102, -96, 20, 19, dialog18);
                screen = dialog18;
                break;

            case -20:
                Node dialog20 = new Node(92);
                screen = dialog20;
                initDialog((byte) 21, 18, -114, -96, 15, 9, dialog20);
                break;
        }
        Node result;
        if (screen == null) {
            result = Engine.createDefaultScreen(id, current);
        } else {
            result = screen;
        }
        return result;
    }
}
