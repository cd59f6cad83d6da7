/*
 * Static helpers that set up, update and tear down game nodes. Each node is a ClassFile whose
 * numbered slots hold child nodes, arrays or streams, and nearly every step goes through
 * BoardLayout accessors. Many methods first check node.tag and act only for certain kinds, or pick
 * a different path per kind. initCity depends on shared static state: it reads bounds from
 * root.slots[1] and registers the new city in currentNode.slots[1], so both must be set before it
 * runs.
 */
import java.io.InputStream;

public final class CityDataLoader {
    public static boolean enabled = true;
    public static simcitysocieties midlet;
    public static Buffer cache;
    public static short[] buffer;
    public static int count;
    public static int[] counts;
    public static int[] offsets;
    /**
     * Read by initCity: slot 1 must hold a short array of at least four entries, which become the
     * city's bounds.
     */
    public static ClassFile root;
    public static simcitysocieties app;
    /**
     * initCity stores each newly prepared city node in slot 1 of this node.
     */
    public static ClassFile currentNode;
    public static ClassFile pending;
    public static Object lock;

    /**
     * Fills a fresh city node with its starting values and allocates a 26-entry short array in
     * slot 9 and a kind-140 child in slot 8.
     */
    public static void initCity(ClassFile cityNode) {
        BoardLayout.markReady(cityNode);
        BoardLayout.setShortSlot(2, (short)-1, cityNode);
        cityNode.slots[9] = new short[26];
        BoardLayout.setShortSlot(10, (short)0, cityNode);
        BoardLayout.setShortSlot(6, (short)1, cityNode);
        BoardLayout.setFifthInt(1, 0, cityNode);
        BoardLayout.setShortSlot(8, (short)1, cityNode);
        BoardLayout.setShortSlot(9, (short)0, cityNode);
        ClassFile map = new ClassFile(140);
        cityNode.slots[8] = map;
        // The city is registered on currentNode, and its slot 6 points back at the city itself.
        currentNode.slots[1] = cityNode;
        cityNode.slots[6] = cityNode;
        short[] bounds = (short[])root.slots[1];
        BoardLayout.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], cityNode);
        // Index 21 of the same range is not written here.
        setShortAt(22, 6, cityNode);
        setShortAt(23, 6, cityNode);
        setShortAt(20, 5, cityNode);
        setShortAt(24, 5, cityNode);
        setShortAt(25, 6, cityNode);
    }

    /**
     * Only tag 144 is handled. Each entry owns two consecutive items in slots[4], starting at item
     * 4: position 3 from findIndex maps to items 10 and 11.
     */
    public static void updateSlot(int id, ClassFile node) {
        if (node.tag != 144) {
            return;
        }
        int idx = 4 + 2 * findIndex(id, node);
        ClassFile openCell = (ClassFile)getItem(idx, (ClassFile)node.slots[4]);
        BoardLayout.attachChild(openCell, (ClassFile)((ClassFile)node.slots[13]).slots[4]);
        // The second item is attached under slots[13].slots[3] only when handleKey reports a
        // nonzero result.
        if (BoardLayout.handleKey(0, node) != 0) {
            ClassFile slotCell = (ClassFile)getItem(idx + 1, (ClassFile)node.slots[4]);
            BoardLayout.attachChild(slotCell, (ClassFile)((ClassFile)node.slots[13]).slots[3]);
            setMode2(-96, (ClassFile)((ClassFile)node.slots[13]).slots[3]);
        }
    }

    /**
     * Acts only on tag-3 nodes, only when the root's slot-10 node has a state count of exactly 1,
     * and only when this node's map has a nonzero count.
     */
    public static void updateTraffic(ClassFile node) {
        if (node.tag != 3) {
            return;
        }
        boolean hasMap = getStateCount((ClassFile)BoardLayout.getRoot().slots[10]) == 1;
        if (!hasMap) {
            return;
        }
        ClassFile mapNode = (ClassFile)((ClassFile)node.slots[10]).slots[1];
        if (getStateCount(mapNode) == 0) {
            return;
        }
        ClassFile dirtyNode = BoardLayout.getChild20(node);
        BoardLayout.writeNode(lookupCode(0, mapNode), dirtyNode);
        BoardLayout.updateFocus(getSlot16(node));
        // Without a match, the map's int 2 is set to 3 and no loader is built. With a match, ints
        // 2 and 1 become 4 and a new loader goes into slot 3 before the step runs.
        if (!BoardLayout.hasMatch(mapNode)) {
            BoardLayout.setIntAt(2, 3, mapNode);
            return;
        }
        BoardLayout.setIntAt(2, 4, mapNode);
        BoardLayout.setIntAt(1, 4, mapNode);
        ClassFile loader = new ClassFile((ClassFile)mapNode.slots[4], (byte)1, BoardLayout.computeSize2(mapNode), 17);
        mapNode.slots[3] = loader;
        BoardLayout.runStep(0, 0, (ClassFile)mapNode.slots[1]);
    }

    /**
     * Moves the first child tagged -18 to the end of the slots[7] list, and only when the
     * more-games mode is 0; the row is laid out again in every case.
     */
    private static void removeEntry(ClassFile node) {
        if (BoardLayout.getMoreGamesMode(midlet) == 0) {
            int i;
            ClassFile target = (ClassFile)node.slots[7];
            ClassFile path = (ClassFile)node.slots[7];
            int total = BoardLayout.getIntAt5(1, path);
            int found = -1;
            for (i = 0; i < total; ++i) {
                // The byte cast compares only the low 8 bits, so a stored short of 238 also counts
                // as -18.
                if ((byte)getShortAt(8, BoardLayout.getChildAt(i, path)) != -18) continue;
                found = i;
                break;
            }
            total = BoardLayout.getIntAt5(1, target);
            // With children A, B, C, D and a match at 1, the list becomes A, C, D, B. The moved
            // child is switched off before it is shifted.
            ClassFile moving = BoardLayout.getChildAt(found, target);
            toggleState(false, moving);
            BoardLayout.setActive3(false, moving);
            // shift the following entries up and put the removed one last
            for (i = found; i < total - 1; ++i) {
                ClassFile shift = BoardLayout.getChildAt(i + 1, target);
                BoardLayout.setSlot(i, shift, target);
            }
            BoardLayout.setSlot(total - 1, moving, target);
        }
        boolean expand = BoardLayout.handleKey(0, node) != 0;
        BoardLayout.layoutRow((ClassFile)node.slots[7], 0, 4, expand);
        BoardLayout.refreshSlots(node);
    }

    /**
     * Draws len bytes of text starting at start; a negative len draws to the end of the text, and
     * zero draws nothing.
     */
    public static void drawText(ClassFile canvas, ClassFile text, short x, short y, int start, int len, Frame frame) {
        int glyphIndex;
        Frame fontRoot = frame.inner;
        Table textures = frame.table;
        if (len == 0) {
            return;
        }
        // The count is decremented for every byte consumed, including skipped ones, so len counts
        // bytes, not drawn glyphs.
        int count = len < 0 ? BoardLayout.lengthOf((byte[])text.slots[0]) - start : len;
        boolean hasLast = true;
        int idx = start;
        while (true) {
            byte ch;
            // line breaks and control bytes are skipped, byte 30 is drawn as a space
            if (((ch = ((byte[])text.slots[0])[idx++]) != 10 && ch != 13 && ch != 31 && ch != 29) && (glyphIndex = BoardLayout.lookupEntry(ch = ch == 30 ? 32 : ch, fontRoot)) != 255) {
                short drawX = x;
                // Each glyph owns 8 shorts of metrics, so glyph 5 uses entries 40 to 47. Entry 4
                // is a horizontal offset, and entries 6 and 7 are passed as width and height.
                short[] metrics = textures.data;
                if (hasLast) {
                    // Only the first drawn glyph is pulled left by its offset. Because the advance
                    // adds the offset back, the pen moves right by exactly the width, and later
                    // glyphs advance by width plus offset.
                    drawX = (short)(x - metrics[(glyphIndex << 3) + 4]);
                }
                drawFrame(glyphIndex, canvas, drawX, y, metrics[(glyphIndex << 3) + 6], metrics[(glyphIndex << 3) + 7], false, false, textures);
                x = (short)(drawX + metrics[(glyphIndex << 3) + 6] + metrics[(glyphIndex << 3) + 4]);
                hasLast = false;
            }
            if (--count == 0) break;
        }
    }

    /**
     * Counts the first getIntAt0(3) slots and records the totals in slots[3]: the slot count, the
     * sum of slot counts, slots with a frame, slots without bit 28, and slots with extra data.
     */
    public static void computePercentages(boolean doIntro, ClassFile node) {
        int i;
        int mode = getIntAt0(3, node);
        int sumA = 0;
        int hasIcon = 0;
        int showText = 0;
        int flushed = 0;
        for (i = 0; i < mode; ++i) {
            Slot slot = ((Slot[])node.slots[1])[i];
            sumA += slot.count;
            if (slot.frame != null) {
                ++hasIcon;
            }
            if (isBitSet(28, slot.node)) {
                ++showText;
            }
            if (slot.extra == null) continue;
            ++flushed;
        }
        int total = mode;
        int pIcon = 0;
        int pText = 0;
        ((int[])node.slots[3])[0] = mode;
        ((int[])node.slots[3])[1] = sumA;
        ((int[])node.slots[3])[2] = hasIcon;
        ((int[])node.slots[3])[3] = mode - showText;
        ((int[])node.slots[3])[4] = flushed;
        // With no slots, both percentages stay 0 and no division happens. Otherwise the division
        // is integer, so 2 of 3 gives 66.
        if (total > 0) {
            pIcon = hasIcon * 100 / total;
            pText = ((int[])node.slots[3])[3] * 100 / total;
        }
        // Outside the intro, each value steps toward its target from the current int 2 (icon) and
        // int 1 (text) rather than jumping.
        if (!doIntro) {
            pIcon = stepToward(getIntAt0(2, node), pIcon, node);
            pText = stepToward(getIntAt0(1, node), pText, node);
        }
        i = pIcon;
        int j = pText;
        BoardLayout.setIntAt(2, i, node);
        BoardLayout.setIntAt(1, j, node);
    }

    /**
     * Loads the table once: if slot 0 already holds a loader, nothing is read again.
     */
    public static void loadTable(ClassFile node) {
        if ((ClassFile)node.slots[0] != null) {
            return;
        }
        ClassFile loader = new ClassFile((ClassFile)node.slots[1], 6);
        node.slots[0] = loader;
        ClassFile handle = new ClassFile(165);
        handle.slots[2] = (ClassFile)node.slots[0];
        // The first two integers of the stream are read and discarded before the entry count.
        BoardLayout.readInt(handle);
        BoardLayout.readInt(handle);
        short count = readValue(handle);
        // The array has one more entry than was read, so a count of 5 gives 6 entries, with index
        // 5 left at 0.
        node.slots[2] = new int[count + 1];
        for (int i = 0; i < count; ++i) {
            int val = BoardLayout.readInt(handle);
            ((int[])node.slots[2])[i] = val;
        }
    }

    /**
     * Releases what a node holds, depending on its tag. Tags 61, 100, 106, 156, 157 and 20 need no
     * work, and any other tag releases the root's child 22.
     */
    public static void clearSubtree(ClassFile node) {
        switch (node.tag) {
            case 3: {
                BoardLayout.handleKey2(-97, BoardLayout.getChild14(node));
                break;
            }
            case 164: {
                releaseNodeRefs((ClassFile)node.slots[12]);
                releaseNodeRefs((ClassFile)node.slots[11]);
                BoardLayout.activate(false, (ClassFile)node.slots[18]);
                BoardLayout.refreshChain((ClassFile)node.slots[13]);
                if ((ClassFile)node.slots[7] != null) {
                    releaseNodeRefs((ClassFile)node.slots[7]);
                }
                break;
            }
            case 9: {
                if ((ClassFile)node.slots[7] != null) {
                    releaseNodeRefs((ClassFile)node.slots[7]);
                }
                break;
            }
            case 61: 
            case 100: 
            case 106: 
            case 156: 
            case 157: 
            case 20: {
                break;
            }
            default: {
                releaseNodeRefs(BoardLayout.getChild22(BoardLayout.getRoot()));
            }
        }
    }

    /**
     * Item 2 of slots[4] shows the music state (1 when the audio node is active), and item 3 shows
     * the sound state (1 when it has focus).
     */
    private static void updateSocietyStats(ClassFile node) {
        ClassFile audio = BoardLayout.getChild20(BoardLayout.getRoot());
        ClassFile guideNode = (ClassFile)BoardLayout.getRoot().slots[19];
        ClassFile musicNode = (ClassFile)getItem(2, (ClassFile)node.slots[4]);
        int musicState = isActive(audio) ? 1 : 0;
        applyToPair(musicNode, musicState, -82, false);
        releaseBuffer(guideNode);
        ClassFile soundNode = (ClassFile)getItem(3, (ClassFile)node.slots[4]);
        int soundState = hasFocus(audio) ? 1 : 0;
        applyToPair(soundNode, soundState, -92, false);
        BoardLayout.refreshNode(getInstance());
        boolean rebuild = BoardLayout.handleKey(0, node) != 0;
        // The same relayout as removeEntry, but with 14 in place of 4.
        BoardLayout.layoutRow((ClassFile)node.slots[7], 0, 14, rebuild);
        BoardLayout.refreshSlots(node);
    }

    /**
     * Drops one reference to the tile for id. At zero, the row is released if it can be evaluated
     * or is linked, and its slot is cleared in either case.
     */
    public static void decrementRef(int id, byte flag, ClassFile pool) {
        ClassFile array = BoardLayout.selectHandler(id, flag, pool);
        int slot = toTileIndex(id);
        ClassFile row = ((ClassFile[])array.slots[1])[slot];
        byte count = (byte)(((byte[])array.slots[0])[slot] - 1);
        ((byte[])array.slots[0])[slot] = count;
        int release = count == 0 ? 1 : 0;
        // For ids 10 to 33, a count of 1 is already enough to release when the root's slot-18 kind
        // differs from flag and the pool still holds a positive count for id.
        if (id >= 10 && id <= 33 && BoardLayout.getKind(BoardLayout.getSlot18(BoardLayout.getRoot())) != flag && count == 1 && ((byte[])pool.slots[0])[id] > 0) {
            release = 1;
        }
        if (release != 0 && row != null) {
            if (canEvaluate(row) || BoardLayout.hasLinkedNode(row)) {
                release(row);
            }
            setChild(null, slot, array);
        }
    }

    /**
     * Releases slots 6, 5 and 4 in that order, nulling each one; every child in slot 4 is visited
     * with null before the list length is reset to 0.
     */
    public static void releaseResources(ClassFile node) {
        int i;
        if ((ClassFile)node.slots[6] != null) {
            setParent(null, (ClassFile)node.slots[6]);
            node.slots[6] = null;
        }
        if ((ClassFile)node.slots[5] != null) {
            BoardLayout.visitNode(null, (ClassFile)node.slots[5]);
            node.slots[5] = null;
        }
        if ((ClassFile)node.slots[4] != null) {
            for (i = 0; i < BoardLayout.getIntAt5(1, (ClassFile)node.slots[4]); ++i) {
                BoardLayout.visitNode(null, BoardLayout.getChildAt(i, (ClassFile)node.slots[4]));
            }
            BoardLayout.setFifthInt(1, 0, (ClassFile)node.slots[4]);
            node.slots[4] = null;
        }
    }

    /**
     * Places the parts of a dialog. A nonzero size adds a 22-high title inset 12 on each side; a
     * nonzero mode adds a 28x11 button centred at the bottom.
     */
    public static void layoutDialog(ClassFile entry) {
        short space = 0;
        short textY = 0;
        short btnW = 0;
        short btnH = 0;
        short btnX = 0;
        short btnY = 0;
        ClassFile graphics = (ClassFile)entry.slots[1];
        short w = BoardLayout.getShort0(graphics);
        if (entry.size != 0) {
            space = 22;
            BoardLayout.setBounds((short)12, (short)0, (short)(w - 24), (short)22, ((ClassFile[])entry.slots[2])[0]);
        }
        short h = getExtent(graphics);
        if (entry.mode != 0) {
            btnW = 28;
            btnH = 11;
            // With a width of 176, the button starts at x 74 and the title is 152 wide.
            btnX = (short)((w - btnW) / 2);
            btnY = (short)(h - btnH);
        }
        // Text starts at half the title height. Its height is h minus half of (title plus button):
        // with both parts present and h 100, that gives 100 - 16 = 84.
        textY = (short)(space / 2);
        short textH = (short)(h - (space + btnH) / 2);
        // The button bounds are set even when there is no button, and are then all zero. Parts 2
        // and 3 receive identical bounds.
        BoardLayout.setBounds(btnX, btnY, btnW, btnH, ((ClassFile[])entry.slots[2])[1]);
        BoardLayout.setBounds((short)0, textY, w, textH, ((ClassFile[])entry.slots[2])[3]);
        BoardLayout.setBounds((short)0, textY, w, textH, ((ClassFile[])entry.slots[2])[2]);
    }

    /**
     * Tag 28 only releases slot 1. Other tags release slots 5, 3 and 1 when slot 2 is present,
     * release slot 2 only when the mode is nonzero, then unregister slot 4 and zero the size.
     */
    public static void disposeWidget(ClassFile node) {
        if (node.tag != 28) {
            if ((ClassFile)node.slots[2] != null) {
                release((ClassFile)node.slots[5]);
                release((ClassFile)node.slots[3]);
                release((ClassFile)node.slots[1]);
                if (node.mode != 0) {
                    release((ClassFile)node.slots[2]);
                    node.slots[2] = null;
                }
            }
            unregisterItem((ClassFile)node.slots[4]);
            node.slots[2] = null;
            node.size = 0;
        } else {
            if ((ClassFile)node.slots[1] != null) {
                release((ClassFile)node.slots[1]);
                node.slots[1] = null;
            }
        }
    }

    /**
     * Clears ints 1 to 8 and 10 and the mode, and sets int 9 to 65536.
     */
    public static void resetDefaults(ClassFile node) {
        BoardLayout.setIntAt(3, 0, node);
        BoardLayout.setIntAt(4, 0, node);
        BoardLayout.setIntAt(7, 0, node);
        BoardLayout.setIntAt(8, 0, node);
        BoardLayout.setIntAt(10, 0, node);
        BoardLayout.setIntAt(9, 65536, node);
        BoardLayout.setIntAt(5, 0, node);
        BoardLayout.setIntAt(6, 0, node);
        BoardLayout.setIntAt(1, 0, node);
        BoardLayout.setIntAt(2, 0, node);
        node.mode = 0;
    }

    /**
     * Tag 78 only records the position. Other nodes are read in chunks of getIntAt0(3) bytes: int
     * 0 holds the open chunk and int 2 the offset within it.
     */
    public static void seekTo(int targetPos, ClassFile node) {
        if (node.tag == 78) {
            BoardLayout.setIntAt(2, targetPos, node);
        } else {
            int idx = 0;
            int previous = -1;
            int count = BoardLayout.computeSize2(node);
            int size = getIntAt0(3, node);
            // With 1000 bytes in chunks of 256, target 600 gives chunk 2, offset 88. Target 1200
            // is past the end and gives chunk 3, offset 232, the end of the last chunk.
            int row = targetPos >= count ? (count - 1) / size : targetPos / size;
            int col = targetPos >= count ? count - row * size : targetPos % size;
            // reuse the open chunk when seeking forward inside it, else reopen the right chunk
            if (row == getIntAt0(0, node) && col >= getIntAt0(2, node)) {
                col -= getIntAt0(2, node);
            } else {
                BoardLayout.setIntAt(0, row, node);
                closeStream(node);
                BoardLayout.loadResource(getIntAt0(0, node), node);
            }
            try {
                // skip may move fewer bytes than asked, so the loop repeats until the offset is
                // reached or a call skips nothing.
                while (idx < col && previous != 0) {
                    previous = (int)((InputStream)node.slots[3]).skip(col - idx);
                    idx += previous;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The stored offset grows only by the bytes actually skipped, including after an
            // exception.
            BoardLayout.setIntAt(2, getIntAt0(2, node) + idx, node);
        }
    }

    /**
     * Sets slot 7 of a node. Tag 133 stores it directly; other tags first scroll to the old
     * selection and then store only if the old or new value is present.
     */
    private static void setParent(ClassFile value, ClassFile node) {
        if (node.tag != 133) {
            if ((ClassFile)node.slots[7] != null) {
                scrollView(getShortAt(7, node), node);
            }
            if ((ClassFile)node.slots[7] != null || value != null) {
                BoardLayout.refreshNode(node);
                node.slots[7] = value;
            }
            if (value != null) {
                // A new value records the selected id in short 7, sets pair 25 to -1, and vibrates
                // for 1000 when the node is not within its limit.
                BoardLayout.setShortSlot(7, BoardLayout.getSelectedId(node), node);
                setPair(25, -1, node);
                if (!isWithinLimit(node)) {
                    vibrateFor(1000, node);
                }
            }
        } else {
            BoardLayout.refreshNode(node);
            node.slots[7] = value;
        }
    }

    /**
     * Non-159 items score their base value. Tag 159 adds a grid value: with the balance check the
     * result is clamped, so a base of 2 plus 4 gives 3; otherwise the sum of base and the grid
     * value for 2 is not clamped.
     */
    public static int computeScore(ClassFile item) {
        int score;
        ClassFile source = (ClassFile)item.slots[3];
        int baseScore = lookupValue(getKind(item), source);
        if (item.tag != 159) {
            return baseScore;
        }
        ClassFile grid = BoardLayout.findParent(getSlot2(getSlot16(BoardLayout.getRoot())));
        if (BoardLayout.checkBalance(item)) {
            int total;
            int v;
            // clamp to the range 1..3
            if (3 < (total = baseScore + lookupValue((byte)3, grid))) {
                total = 3;
            }
            if (1 > (v = total)) {
                v = 1;
            }
            score = v;
        } else {
            score = baseScore + lookupValue((byte)2, grid);
        }
        return score;
    }

    /**
     * Int 1 holds the focused index, and 0 means none, so idx 0 is rejected. A true direction
     * unfocuses and a false one focuses, and the result is true in every other case.
     */
    public static boolean toggleIndex(int idx, boolean direction, ClassFile node) {
        if (idx == 0) {
            return false;
        }
        int resolved = BoardLayout.resolveAlias(idx, node);
        int focusIdx = BoardLayout.getIntAt5(1, node);
        ClassFile array = (ClassFile)node.slots[6];
        if (direction) {
            if (focusIdx == idx) {
                BoardLayout.setFifthInt(1, 0, node);
                traverse(array, -122, resolved, array);
            } else if (getShortAt(8, node) != 0) {
                // When idx is not the focused one and short 8 is nonzero, the current focus is
                // released instead.
                toggleIndex(focusIdx, true, node);
            }
        } else if (focusIdx != 0) {
            // Any existing focus is released first; the request is retried only if short 8 is 0
            // afterwards.
            toggleIndex(focusIdx, true, node);
            if (getShortAt(8, node) == 0) {
                toggleIndex(idx, false, node);
            }
        } else {
            BoardLayout.setFifthInt(1, idx, node);
            BoardLayout.setFifthInt(0, Integer.MAX_VALUE, node);
            traverse(array, -121, resolved, array);
            // The second traversal runs only if the first left slots[6] pointing at the same node.
            if ((ClassFile)node.slots[6] == array) {
                traverse(array, -120, resolved, array);
            }
        }
        return true;
    }
}
