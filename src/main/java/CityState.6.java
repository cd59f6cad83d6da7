/*
 * Static helpers over a shared tree of Node records; most of them branch on a node's numeric type
 * and read or write its untyped slots array by fixed index, casting each slot to the kind that
 * index holds. Several routines start from getCurrentContext() and go through session,
 * active-layer and lookup calls to reach shared data, so that context must be set up before they
 * run. The code restores node state from a byte stream, draws children, image regions and text
 * with clipping, and runs scheduler ticks that pick nodes from the third group of a root list. It
 * also inserts nodes into a priority-ordered list and releases or hides child views. The public
 * static fields hold program-wide state that other code reads and writes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityState {
    public static boolean running = true;
    public static Controller controller;
    public static simcitysocieties midlet;
    public static Object userData;
    public static boolean redrawPending;
    public static int counter;
    public static Node currentNode;
    public static Node previousNode;
    public static simcitysocieties application;
    public static short[] table;
    public static boolean initialized;

    /**
     * Restores node2 from source, which works as a read cursor: source's int field 1 is the offset
     * into its byte array in slot 1, and every read moves it forward. Type 118 copies a block of
     * bytes, type 16 reads four values only while its extra field is nonzero, and any other type
     * reads two bytes into state and extra. The reads must come in the same order in which the
     * data was written.
     */
    public static void restoreState(Node source, Node node2) {
        short m4 = node2.type;
        if (m4 == 118) {
            if (getValue(1, node2) != 0) {
                CityUtil.setIntField(1, 0, node2);
            }
            seekStream(0, node2);
            setMode(CityUtil.readByteValue(source) == 1, node2);
            byte[] bArr = (byte[]) node2.slots[1];
            int readValue = getValue(0, node2);
            System.arraycopy((byte[]) source.slots[1], getValue(1, source), bArr, 0, readValue);
            CityUtil.setIntField(1, getValue(1, source) + readValue, source);
            node2.state = 0;
            return;
        }
        if (m4 == 16) {
            if (source.extra != 0) {
                // The four values are read in a fixed order (two booleans, an int, then a flag),
                // because each read consumes input for the next one.
                boolean first = CityUtil.readByteValue(source) == 1;
                boolean second = CityUtil.readByteValue(source) == 1;
                int readInt = readInt(source);
                int flag = CityUtil.readByteValue(source) == 1 ? 1 : 0;
                Node backLayer = getBackLayer(getCurrentContext());
                CityUtil.setOption(first, backLayer);
                CityUtil.setBoolValue(second, backLayer);
                setLevelFlag((byte) readInt, node2);
                node2.state = (short) flag;
                // Clearing extra makes a repeated restore of this node skip the read, so the
                // stream is not consumed twice.
                node2.extra = 0;
            }
            return;
        }
        node2.state = (short) CityUtil.readByteValue(source);
        node2.extra = (short) CityUtil.readByteValue(source);
    }

    /**
     * Shifts the canvas origin by the child's position minus its fields 3 and 4, draws the child,
     * then shifts back by the negated amounts. When the child's field 1 is nonzero, drawing is
     * limited to the intersection of the canvas's current rectangle and the child's rectangle.
     */
    private static void drawClipped(Node canvas, Node child) {
        short s = (short) (child.x - CityUtil.getSmallField(3, child));
        short s2 = (short) (child.y - CityUtil.getSmallField(4, child));
        shiftPosition(s, s2, canvas);
        if (CityUtil.getSmallField(1, child) != 0) {
            short savedX = (short) (canvas.x - CityUtil.getWidthOf(canvas));
            short savedY = (short) (canvas.y - getStep(canvas));
            short savedW = CityUtil.getSmallField(0, canvas);
            short savedH = canvas.extra;
            short childX = CityUtil.getSmallField(3, child);
            short left = childX;
            short childY = CityUtil.getSmallField(4, child);
            short top = childY;
            short childW = CityUtil.getSmallField(0, child);
            int right1 = savedX + savedW;
            int right2 = childX + childW;
            int bottom1 = savedY + savedH;
            int bottom2 = childY + child.extra;
            // Intersection: left and top take the larger start, right and bottom take the smaller
            // end. For example, canvas x 0 with width 100 and child x 80 with width 40 give left
            // 80, right min(100, 120) = 100 and width 20.
            if (savedX > childX) {
                left = savedX;
            }
            if (savedY > childY) {
                top = savedY;
            }
            if (right1 < right2) {
                right2 = right1;
            }
            if (bottom1 < bottom2) {
                bottom2 = bottom1;
            }
            short s7 = (short) (right2 - left);
            short s8 = (short) (bottom2 - top);
            // An empty or negative overlap skips drawing entirely.
            if (s7 > 0 && s8 > 0) {
                setRectOffset(left, top, s7, s8, canvas);
                CityUtil.drawChild(canvas, child);
                // The saved rectangle is put back so that later draws on this canvas are not
                // clipped to this child.
                setRectOffset(savedX, savedY, savedW, savedH, canvas);
            }
        } else {
            CityUtil.drawChild(canvas, child);
        }
        shiftPosition((short) -s, (short) -s2, canvas);
    }

    /**
     * Sets flag 24 on the queue, then takes one random value and sorts the scheduler's tick into
     * class 0, 1 or 2. That single value is compared against per-class thresholds in three
     * separate checks, so one tick can drop the group, pick a target and set flag 26 together.
     */
    private static void tickScheduler(Scheduler scheduler) {
        CityUtil.setFlagValue(24, true, scheduler.queue);
        short nextIntRange = randomRange((short) 1, (short) 100);
        byte classifyTick = CityUtil.classifyTick(scheduler.tick);
        if (classifyTick == 2 && nextIntRange <= 20 || classifyTick == 1 && nextIntRange <= 0 || classifyTick == 0 && nextIntRange <= 0) {
            CityUtil.dropGroup(scheduler);
        }
        if (classifyTick == 2 && nextIntRange <= 30 || classifyTick == 1 && nextIntRange <= 80 || classifyTick == 0 && nextIntRange <= 100) {
            // Slots[4][2] of the root holds how many entries group 2 has, and slots[3][2] holds
            // those entries.
            Node findRoot = CityUtil.findRoot(getScratch(CityUtil.getActiveLayer(CityUtil.getSession(getCurrentContext()))));
            int i2 = 0;
            Node node = null;
            int i = -1;
            short start = 0;
            // Starting at a random index spreads the picks, so the first entry is not favoured
            // every time.
            if (((short[]) findRoot.slots[4])[2] > 0) {
                start = randomRange((short) 0, (short) (((short[]) findRoot.slots[4])[2] - 1));
            }
            // Scans with wraparound and keeps the active node with the smallest depth on
            // coordinate 2, stopping early when it finds depth 0. For example, count 5 and start 3
            // visit indices 3, 4, 0, 1, 2.
            for (int i3 = 0; i3 < ((short[]) findRoot.slots[4])[2] && i2 == 0; i3++) {
                Node node3 = ((Node[][]) findRoot.slots[3])[2][(i3 + start) % ((short[]) findRoot.slots[4])[2]];
                int depth = CityUtil.getDepth(2, node3);
                if (isActive(node3) && (-1 == i || depth < i)) {
                    node = node3;
                    i = depth;
                    if (depth == 0) {
                        i2 = 1;
                    }
                }
            }
            if (node != null) {
                // Raising the chosen node's depth makes the next scan prefer other nodes.
                setCoord(2, CityUtil.getDepth(2, node) + 1, node);
            }
            if (node != null) {
                CityUtil.setGroupFlag(true, scheduler);
                adjustStat(1, scheduler);
            }
        }
        if (classifyTick == 2 && nextIntRange < 0 || classifyTick == 1 && nextIntRange < 50 || classifyTick == 0 && nextIntRange < 100) {
            CityUtil.setFlagValue(26, true, scheduler.queue);
            CityUtil.setGroupFlag(true, scheduler);
        }
    }

    /**
     * Deactivates or hides the children held in fixed slots, depending on type. Types 77 and 138
     * recurse into slot 1, with 138 doing so only while its state is 0. Any type not listed hides
     * slots 3 and 5 and deactivates slots 7 and 8.
     */
    public static void releaseChildren(Node node) {
        short m4 = node.type;
        if (m4 == 100) {
            if ((Node) node.slots[8] != null) {
                CityUtil.setActiveFlag(false, (Node) node.slots[8]);
            }
        } else if (m4 == 77) {
            releaseChildren((Node) node.slots[1]);
        } else if (m4 == 34) {
            if ((Node) node.slots[14] != null) {
                CityUtil.setActiveFlag(false, (Node) node.slots[14]);
            }
        } else if (m4 == 144) {
            if ((Node) node.slots[15] != null) {
                CityUtil.setActiveFlag(false, (Node) node.slots[15]);
            }
        } else if (m4 == 70) {
            // nothing to release for this type
        } else if (m4 == 138) {
            if (node.state == 0) {
                releaseChildren((Node) node.slots[1]);
            }
        } else {
            setVisible(false, (Node) node.slots[3]);
            setVisible(false, (Node) node.slots[5]);
            CityUtil.setActiveFlag(false, (Node) node.slots[7]);
            CityUtil.setActiveFlag(false, (Node) node.slots[8]);
        }
    }

    /**
     * Maps a linear position onto three groups whose sizes are in slots[4][0..2]; the group index
     * is kept in extra and the offset in index 0. The offset starts at the position, and the
     * current group's size is subtracted while the offset is at least that size, moving to the
     * next group and wrapping after group 2. For example, sizes {2, 0, 3} and position 3 go 3 to 1
     * in group 1, then 1 in group 2, and return slots[3][2][1]. Position 6 with the same sizes
     * wraps to group 0, index 1.
     */
    public static Node nextSlot(int mListsCache, Node mListsWindow) {
        mListsWindow.extra = 0;
        CityUtil.setIndexValue(0, 0, mListsWindow);
        int i = 0;
        for (int i2 = 0; i2 < 3; i2++) {
            i += ((short[]) mListsWindow.slots[4])[(byte) i2];
        }
        if (i > 0) {
            CityUtil.setIndexValue(0, CityUtil.getOffsetAt(0, mListsWindow) + mListsCache, mListsWindow);
            while (CityUtil.getOffsetAt(0, mListsWindow) >= ((short[]) mListsWindow.slots[4])[(byte) mListsWindow.extra]) {
                CityUtil.setIndexValue(0, CityUtil.getOffsetAt(0, mListsWindow) - ((short[]) mListsWindow.slots[4])[(byte) mListsWindow.extra], mListsWindow);
                mListsWindow.extra = (byte) (((byte) mListsWindow.extra) + 1);
                if (3 <= ((byte) mListsWindow.extra)) {
                    mListsWindow.extra = 0;
                }
            }
        }
        return ((Node[][]) mListsWindow.slots[3])[(byte) mListsWindow.extra][CityUtil.getOffsetAt(0, mListsWindow)];
    }

    /**
     * Type 68 returns its byte array's length, and type 113 returns its short array's length, or 0
     * when that array is null. Other types return the count stored at node.x plus an adjustment
     * based on grade and step, with the result held at least 1.
     */
    public static int computeValue(Node node) {
        short m4 = node.type;
        if (m4 == 68) {
            return ((byte[]) node.slots[0]).length;
        } else if (m4 == 113) {
            return ((short[]) node.slots[1]) == null ? 0 : ((short[]) node.slots[1]).length;
        } else {
            Node node2 = (Node) node.slots[3];
            short s = node.x;
            int readRemaining = CityUtil.getCountAt(s, node2);
            byte grade = (byte) readValue(s, 4, node2);
            byte step = volumeStep(getPrevious(CityUtil.getActiveLayer(CityUtil.getSession(getCurrentContext()))));
            int i;
            // Each case caps its adjustment at 0, so it can only lower the count. For example,
            // grade -1 and step 3 give -1 - 3 + 1 = -3, while grade 2 and step 4 give 2, which is
            // capped to 0.
            switch (grade) {
                case -3:
                case -2:
                    i = grade - step;
                    if (i > 0) {
                        i = 0;
                    }
                    break;
                case -1:
                    i = grade - step + 1;
                    if (i > 0) {
                        i = 0;
                    }
                    break;
                case 1:
                    i = step - grade + 1;
                    if (i > 0) {
                        i = 0;
                    }
                    break;
                case 2:
                case 3:
                    i = step - grade;
                    if (i > 0) {
                        i = 0;
                    }
                    break;
                default:
                    i = 0;
                    break;
            }
            if (CityUtil.isOccupied(s, (byte) 1, node2)) {
                i *= 20;
            }
            int i4 = readRemaining + i;
            if (i4 < 1) {
                i4 = 1;
            }
            return i4;
        }
    }

    /**
     * Sets the target mode of slot 12 from the tile's rating. For an occupied tile that has a tile
     * entry, rating 1 maps to 0, ratings 2 and 3 map to 1, and anything else maps to -1.
     */
    public static void updateTile(short s, Node node) {
        Node map = getTileMap(CityUtil.getSession(getCurrentContext()));
        if (CityUtil.isOccupied(s, (byte) 1, map) && hasTile(s, map)) {
            byte b = (byte) getRating(s, map);
            int i2 = -1;
            if (b == 1) {
                i2 = 0;
            } else if (b == 2 || b == 3) {
                i2 = 1;
            }
            CityUtil.setTargetMode(i2, (Node) node.slots[12]);
        } else {
            int rating = getRating(s, map);
            Node node2 = (Node) node.slots[12];
            // Rating bands: 5 and above give 7, 3 to 4 give 6, 1 to 2 give 5, -2 to 0 give 2, -4
            // to -3 give 3, and anything lower gives 4. For example, rating 0 gives 2.
            CityUtil.setTargetMode(rating >= 5 ? 7 : rating >= 3 ? 6 : rating >= 1 ? 5 : rating >= -2 ? 2 : rating >= -4 ? 3 : 4, node2);
        }
        int i4 = 0;
        // Reads values 7 to 11 and packs the nonzero ones into consecutive tile-data entries, each
        // tagged with its index 0 to 4.
        for (int i5 = 0; i5 < 5; i5++) {
            int readValue2 = readValue(s, 7 + (byte) i5, map);
            if (readValue2 != 0) {
                CityUtil.setTileData(i4++, (byte) i5, readValue2, node);
            }
        }
        // When fewer than three were written, the rest up to entry 2 are filled with code 6 and
        // value 0.
        while (i4 < 3) {
            CityUtil.setTileData(i4++, (byte) 6, 0, node);
        }
        releaseResources2((Node) node.slots[25]);
    }

    /**
     * Reads setup data from node's stream into node2. The reads and allocations follow the
     * stream's order: two counts fill extra 1 and then extra 0.
     */
    public static void initWorld(Node node, Node node2) {
        CityUtil.copyLayout(node, node2);
        node2.slots[7] = (Node) CityUtil.allocObject((byte) 8, true, false, node);
        node2.slots[8] = (Node) CityUtil.allocObject((byte) 8, true, false, node);
        node2.slots[9] = (Node) CityUtil.allocObject((byte) 6, true, false, node);
        setShortValue(5, (short) (hasPending(node) ? 1 : 0), node2);
        setShortValue(6, (short) (hasPending(node) ? 1 : 0), node2);
        setExtra(1, CityUtil.readCount(node), node2);
        setExtra(0, CityUtil.readCount(node), node2);
        // The array length comes from extra 0, and the loop fills its first extra 1 entries.
        node2.slots[6] = new Node[getExtra(0, node2)];
        for (int i = 0; i < getExtra(1, node2); i++) {
            ((Node[]) node2.slots[6])[i] = (Node) CityUtil.allocObject((byte) -60, true, false, node);
        }
        layoutChildren2(node2);
    }

    /**
     * Clears the square footprint of side getIndex(node) that ends at (centerX, groupId), then
     * links node into node2's priority-ordered list. For example, size 2 at (5, 7) covers x 4 to 5
     * and y 6 to 7. Each node already in that footprint gets a placeholder and is unlinked.
     */
    public static void insertNodeSorted(Node node, Node node2) {
        for (int i = 0; i < getIndex(node); i++) {
            for (int i2 = 0; i2 < getIndex(node); i2++) {
                Node nodeAt = CityUtil.getNodeAt(CityUtil.getCenterX(node) - i, getGroupId(node) - i2, node2);
                if (nodeAt != null) {
                    CityUtil.attachCellPlaceholder(nodeAt, (Node) node2.slots[3]);
                    unlinkNode(nodeAt);
                }
            }
        }
        // keep the list ordered by priority: find the last entry whose priority is not above the new one
        Node node4 = (Node) node2.slots[6];
        Node next = (Node) node4.slots[0];
        int m3 = CityUtil.getPriority(node);
        // Using >= puts a node after existing entries of equal priority, so entries that tie keep
        // their insertion order. For example, 1, 3, 3, 5 plus a new 3 places it between the second
        // 3 and 5.
        while (next != null && m3 >= CityUtil.getPriority(next)) {
            node4 = next;
            next = (Node) next.slots[0];
        }
        node4.slots[0] = node;
        node.slots[1] = node4;
        // The back link is set only when a successor exists.
        if (next != null) {
            next.slots[1] = node;
            node.slots[0] = next;
        }
        // Unless node.y's low byte is 2, every footprint cell is marked false.
        if (((byte) node.y) != 2) {
            for (int i3 = 0; i3 < getIndex(node); i3++) {
                for (int i4 = 0; i4 < getIndex(node); i4++) {
                    markCell(CityUtil.getCenterX(node) - i4, getGroupId(node) - i3, false, node2);
                }
            }
        }
        // A state of 1 records that node2 changed.
        node2.state = (short) 1;
    }

    /**
     * Draws the region of record's image that starts at (srcX, srcY) to (s, s2), shifted by the
     * node's fields 1 and 2. When node.state is 0, the destination is first clipped to the node's
     * rectangle (x, y, width in field 0, height in extra).
     */
    public static void drawImageRect(Record record, short s, short s2, short srcX, short srcY, short s5, short s6, Node node) {
        short s7 = (short) (s + CityUtil.getSmallField(1, node));
        short s8 = (short) (s2 + CityUtil.getSmallField(2, node));
        short s9 = s7;
        short s10 = s8;
        short s11 = s5;
        short s12 = s6;
        if (node.state == 0) {
            short s13 = node.x;
            short s14 = node.y;
            int i = s13 + CityUtil.getSmallField(0, node);
            int i2 = s7 + s5;
            int i3 = s14 + node.extra;
            int i4 = s8 + s6;
            if (s13 > s7) {
                s9 = s13;
            }
            if (s14 > s8) {
                s10 = s14;
            }
            if (i < i2) {
                i2 = i;
            }
            if (i3 < i4) {
                i4 = i3;
            }
            s11 = (short) (i2 - s9);
            s12 = (short) (i4 - s10);
        }
        // Returns without drawing when the clipped width or height is not positive.
        if (s11 > 0) {
            if (s12 <= 0) {
                return;
            }
            Image mGlyphImage = ((Sprite) record).image;
            setClipRect((int) s9, (int) s10, (int) s11, (int) s12, node);
            ((Graphics) node.slots[2]).drawImage(mGlyphImage, s9 - (srcX + (s9 - s7)), s10 - (srcY + (s10 - s8)), 20);
        }
    }

    /**
     * Chooses a bottom edge of 132, 115 or 88 from slot 11's state and hasRoot. The second and
     * third choices also set slot 13's highlight, and the third closes the node at the end.
     */
    public static void updateEntry(Node node) {
        Node nodeAt = (Node) popItem(1, (Node) node.slots[4]);
        boolean isLocked = false;
        int top;
        if (((Node) node.slots[11]).state != 0) {
            top = 132;
        } else if (hasRoot((Node) node.slots[11])) {
            top = 115;
            CityUtil.setHighlighted(true, (Node) node.slots[13]);
        } else {
            top = 88;
            CityUtil.setHighlighted(false, (Node) node.slots[13]);
            isLocked = true;
        }
        short s8 = getEndIndex(nodeAt);
        setVisible2(true, getCurrentContext());
        // The +1 makes both ends inclusive: x 10 and end index 49 give width 40.
        setShortValue(0, (short) (s8 + 1 - nodeAt.x), nodeAt);
        nodeAt.extra = (short) (top + 1 - nodeAt.y);
        CityUtil.refreshCell(nodeAt);
        setVisible2(true, getCurrentContext());
        if (isLocked) {
            setOpen(false, node);
        }
    }

    /**
     * Removes i entries chosen at random from the scheduler array in slot 1, whose live count is
     * in field 3. The group data of each scheduler is flushed or released before it is dropped.
     */
    private static void removeItems(int i, Node node) {
        for (int i2 = 0; i2 < i; i2++) {
            short nextIntRange = randomRange((short) 0, (short) (getValue(3, node) - 1));
            Scheduler scheduler = ((Scheduler[]) node.slots[1])[nextIntRange];
            if (scheduler.buffer != null) {
                CityUtil.flushGroup(scheduler);
            }
            if (scheduler.cache != null) {
                CityUtil.releaseGroup(scheduler);
            }
            ((Scheduler[]) node.slots[1])[nextIntRange] = null;
            CityUtil.setIntField(3, getValue(3, node) - 1, node);
            for (int i3 = nextIntRange; i3 < getValue(3, node); i3++) {
                ((Scheduler[]) node.slots[1])[i3] = ((Scheduler[]) node.slots[1])[i3 + 1];
            }
            ((Scheduler[]) node.slots[1])[getValue(3, node)] = new Scheduler();
            // Field 0 drops by one when the removed index is at or after field 0 minus 1; for
            // example, field 0 of 4 with index 3 removed becomes 3.
            if (nextIntRange + 1 >= getValue(0, node)) {
                CityUtil.setIntField(0, getValue(0, node) - 1, node);
            }
        }
    }

    /**
     * Only type 59 is handled. The frame's base image is item 4 + 2 × frame index, and its overlay
     * is the item after it; for example, frame index 1 uses items 6 and 7. The overlay is copied,
     * and effect -96 applied, only when flag 0 is set.
     */
    public static void applyFrame(int frame, Node node) {
        if (node.type != 59) {
            return;
        }
        int baseIndex = 4 + 2 * getFrameIndex(frame, node);
        int overlayIndex = baseIndex + 1;
        CityUtil.copyFrame((Node) popItem(baseIndex, (Node) node.slots[4]), (Node) ((Node) node.slots[13]).slots[4]);
        if (CityUtil.getFlagAt(0, node) != 0) {
            CityUtil.copyFrame((Node) popItem(overlayIndex, (Node) node.slots[4]), (Node) ((Node) node.slots[13]).slots[3]);
            applyEffect(-96, (Node) ((Node) node.slots[13]).slots[3]);
        }
    }

    /**
     * Releases child views by type. Type 32 sends event -97, the listed types do nothing, and
     * types 62 and 111 release slot 7 only when it is present. Any type not listed releases the
     * current context's overlay.
     */
    public static void releaseView(Node node) {
        short m4 = node.type;
        if (m4 == 32) {
            CityUtil.sendEvent(-97, (Node) node.slots[14]);
            return;
        }
        if (m4 == 64 || m4 == 135 || m4 == 52 || m4 == 142 || m4 == 43 || m4 == 174) {
            return;
        }
        if (m4 == 62) {
            releaseChildren((Node) node.slots[12]);
            releaseChildren((Node) node.slots[11]);
            CityUtil.setActiveFlag(false, (Node) node.slots[18]);
            CityUtil.resetNode((Node) node.slots[13]);
            if ((Node) node.slots[7] != null) {
                releaseChildren((Node) node.slots[7]);
            }
            return;
        }
        if (m4 == 111) {
            if ((Node) node.slots[7] != null) {
                releaseChildren((Node) node.slots[7]);
            }
            return;
        }
        releaseChildren(CityUtil.getOverlay(getCurrentContext()));
    }

    /**
     * Keeps a scheduler's existing buffer. Otherwise it scans group 2 from a random start, as
     * tickScheduler does, and takes the first active node whose computeValue exceeds its capacity.
     */
    private static boolean assignTarget(Scheduler scheduler) {
        if (scheduler.buffer == null) {
            Node findRoot = CityUtil.findRoot(getScratch(CityUtil.getActiveLayer(CityUtil.getSession(getCurrentContext()))));
            Node target = null;
            short start = 0;
            if (((short[]) findRoot.slots[4])[2] > 0) {
                start = randomRange((short) 0, (short) (((short[]) findRoot.slots[4])[2] - 1));
            }
            for (int i2 = 0; i2 < ((short[]) findRoot.slots[4])[2] && target == null; i2++) {
                Node candidate = ((Node[][]) findRoot.slots[3])[2][(i2 + start) % ((short[]) findRoot.slots[4])[2]];
                if (isActive(candidate) && computeValue(candidate) > CityUtil.getCapacity(candidate)) {
                    target = candidate;
                }
            }
            if (target != null) {
                // Raising depth on coordinate 1 marks the target as claimed once more.
                setCoord(1, CityUtil.getDepth(1, target) + 1, target);
            }
            // When nothing qualifies, null is stored, so the next call scans again; the return
            // value reports whether a target is set.
            scheduler.buffer = target;
        }
        return scheduler.buffer != null;
    }

    /**
     * Acts only on type 32 nodes, and only while the current context's stage in slot 10 is 1. A
     * nonzero stage is applied to the owner and the session refreshed; then a complete stage sets
     * fields 2 and 1 to 4, builds a new node in slot 3 and resets the cursor, while an incomplete
     * stage sets field 2 to 3.
     */
    public static void advanceStage(Node node) {
        if (node.type != 32) {
            return;
        }
        if (CityUtil.getStage((Node) getCurrentContext().slots[10]) != 1) {
            return;
        }
        Node stage = (Node) ((Node) node.slots[10]).slots[1];
        if (CityUtil.getStage(stage) != 0) {
            Node owner = CityUtil.getOwner(node);
            applyStage(CityUtil.getEntry(0, stage), owner);
            refreshStage(CityUtil.getSession(node));
            if (isComplete(stage)) {
                CityUtil.setIntField(2, 4, stage);
                CityUtil.setIntField(1, 4, stage);
                stage.slots[3] = new Node((Node) stage.slots[4], (byte) 1, buildLabel(stage), 74);
                resetCursor(0, 0, (Node) stage.slots[1]);
                return;
            }
            CityUtil.setIntField(2, 3, stage);
        }
    }

    /**
     * Draws bytes of the text from start onward, one glyph per byte, moving x right after each
     * glyph.
     */
    private static void drawText(Node target, Node text, short x, short y, int start, int length, GlyphFont font) {
        GlyphFont charset = font.charset;
        GlyphSheet sheet = font.sheet;
        int remaining = length;
        if (length == 0) {
            return;
        }
        // a negative length means: up to the end of the text
        if (length < 0) {
            remaining = CityUtil.textLength((byte[]) text.slots[0]) - start;
        }
        int pos = start;
        boolean first = true;
        // The do-while draws at least one byte, which is why zero length returns early.
        do {
            byte ch = ((byte[]) text.slots[0])[pos++];
            byte drawn = ch;
            // line breaks and control codes 29 and 31 are not drawn, code 30 is drawn as a space
            if (ch != 10 && ch != 13 && ch != 31 && ch != 29) {
                if (ch == 30) {
                    drawn = 32;
                }
                int glyph = CityUtil.glyphIndex(drawn, charset);
                // Glyph 255 marks a byte with no glyph; it is skipped and x does not move.
                if (glyph != 255) {
                    short drawX = x;
                    short[] metrics = sheet.metrics;
                    // Each glyph owns 8 metric shorts, so glyph 3 uses entries 24 to 31. Entry 4
                    // is subtracted before the first glyph only, and each advance adds entries 6
                    // and 4, so the first glyph's entry 4 cancels out.
                    int base = glyph << 3;
                    if (first) {
                        drawX = (short) (x - metrics[base + 4]);
                    }
                    CityUtil.drawGlyph(glyph, target, drawX, y, metrics[base + 6], metrics[base + 7], false, false, sheet);
                    x = (short) (drawX + metrics[base + 6] + metrics[base + 4]);
                    first = false;
                }
            }
        } while (--remaining != 0);
    }

    /**
     * Type 28 sets its item's owner to the current context or clears it, and type 144 passes the
     * call to slot 14. Other types change state, and ask for a redraw, only when the visibility
     * actually changes.
     */
    public static void setVisible(boolean visible, Node node) {
        short m4 = node.type;
        if (m4 == 28) {
            Node item = (Node) popItem(0, (Node) ((Node) node.slots[0]).slots[1]);
            if (visible) {
                setOwner(getCurrentContext(), item);
            } else {
                setOwner(null, item);
            }
            node.state = (short) (visible ? 1 : 0);
            return;
        }
        if (m4 == 144) {
            setVisible(visible, (Node) node.slots[14]);
            return;
        }
        if (node.state != (visible ? 1 : 0)) {
            node.state = (short) (visible ? 1 : 0);
            if (node.type == 66 && isShown(node) && CityUtil.getSmallField(1, node) != 0) {
                setVisible2(true, getCurrentContext());
            }
            setVisible2(true, getCurrentContext());
        }
    }

    /**
     * Builds the table once: it returns at once when slot 0 is already set.
     */
    public static void loadTable(Node node) {
        if ((Node) node.slots[0] != null) {
            return;
        }
        node.slots[0] = new Node((Node) node.slots[1], 3);
        Node reader = new Node(51);
        reader.slots[2] = (Node) node.slots[0];
        // skip the two header values
        CityUtil.readCount(reader);
        CityUtil.readCount(reader);
        short count = CityUtil.readShort(reader);
        // The array holds one entry more than count, and only the first count entries are read.
        // For example, count 3 gives length 4, with entry 3 left at 0.
        node.slots[2] = new int[count + 1];
        for (int i1 = 0; i1 < count; i1++) {
            int value = CityUtil.readCount(reader);
            ((int[]) node.slots[2])[i1] = value;
        }
    }

    /**
     * Adds a score for each entry of the three groups. Type 177 scores -1. Type 108 scores 0 when
     * active, otherwise twice its depth on coordinate 1. Type 134 scores 3 when active, otherwise
     * 0.
     */
    public static int sumScore(Node node) {
        int total = 0;
        for (int group = 0; group < 3; group++) {
            for (int idx = 0; idx < ((short[]) node.slots[4])[group]; idx++) {
                Node item = ((Node[][]) node.slots[3])[group][idx];
                short m4 = item.type;
                int score;
                if (m4 == 177) {
                    score = -1;
                } else if (m4 == 108) {
                    if (isActive(item)) {
                        score = 0;
                    } else {
                        score = 2 * CityUtil.getDepth(1, item);
                    }
                } else if (m4 == 134) {
                    if (!isActive(item)) {
                        score = 0;
                    } else {
                        score = 3;
                    }
                } else if (!isActive(item)) {
                    score = 0;
                } else {
                    // Active entries of other types score 2, plus bonus 5 when they are not locked
                    // and their balance is not negative, and the total is held at least 0. For
                    // example, a bonus of -5 gives -3, which scores 0.
                    int base = 2;
                    if (!CityUtil.isLocked(item) && getBalance(item) >= 0) {
                        base = 2 + getBonus((byte) 5, getStats(CityUtil.getActiveLayer(CityUtil.getSession(getCurrentContext()))));
                    }
                    score = base;
                    if (base < 0) {
                        score = 0;
                    }
                }
                total += score;
            }
        }
        return total;
    }

    /**
     * Lays out slot 7 before binding. The items at positions field 10 and field 7 are taken from
     * the type 32 registry entry before that entry is released.
     */
    public static void attachPanel(Node node) {
        prepareView(node);
        layoutChildren2((Node) node.slots[7]);
        Node registry = (Node) getCurrentContext().slots[15];
        Node entry = CityUtil.findByType(32, registry);
        Node items = (Node) entry.slots[1];
        node.slots[8] = (Node) popItem(getValue(10, node), items);
        Node panel = (Node) popItem(getValue(7, node), items);
        CityUtil.bindPanel((Node) node.slots[7], panel, true, (Node) node.slots[9]);
        CityUtil.releaseNode(entry, registry);
    }

    /**
     * Shows or hides the indicator in slot 14. The layer is ready when its slots[3].slots[2] is
     * set and isReady holds.
     */
    private static void updateIndicator(Node node) {
        Node layer = CityUtil.getActiveLayer(CityUtil.getSession(getCurrentContext()));
        boolean ready = (Node) ((Node) layer.slots[3]).slots[2] != null && isReady(layer);
        // A visible node leaves a shown indicator in place while ready, and shows a hidden one
        // once ready. In every other case the indicator is hidden, including when the node itself
        // is not visible.
        if (CityUtil.isVisibleNode(node) && (!isShown((Node) node.slots[14]) || ready)) {
            if (!isShown((Node) node.slots[14]) && ready) {
                setVisible(true, (Node) node.slots[14]);
            }
            return;
        }
        if ((Node) node.slots[14] != null) {
            setVisible(false, (Node) node.slots[14]);
        }
    }
}
