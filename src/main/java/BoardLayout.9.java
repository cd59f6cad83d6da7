/*
 * Static helpers that act on generic ClassFile nodes, choosing what to do from each node's tag and
 * reading state from numbered slots and int or short fields through CityDataLoader accessors.
 * Several methods recurse along one slot while the tag does not match, walking a chain of nodes
 * until the expected tag is found, as removeChild, computeSize and updateSelection do. In
 * stopPlayback, CityDataLoader.acquireLock is paired with decrementCounter in a finally block, so
 * the counter drops even if detaching or closing fails. resolveLanguage stores its choice in short
 * 10 of the root node, so later calls reuse it.
 */
import javax.microedition.media.Player;

// Node helpers: stops playback, updates channel states, releases nodes, prepares layouts,
// builds lookup tables, resolves the language, removes children, measures sizes and
// updates selections.
public final class BoardLayout {

    /**
     * For tags other than 17, detaches the node from slot 0 of the shared context and closes the
     * Player in slot 2, ignoring any exception from close so the slot is still cleared. For tag 17
     * it may store a checksum and persist the buffer, and then it clears slots 1 and 3.
     */
    public static void stopPlayback(ClassFile fc) {
        if (fc.tag != 17) {
            CityDataLoader.acquireLock();
            try {
                detachFrom(fc, (ClassFile) getSharedContext().slots[0]);
                try {
                    ((Player) fc.slots[2]).close();
                } catch (Exception e) {
                }
                fc.slots[2] = null;
            } finally {
                CityDataLoader.decrementCounter();
            }
            return;
        } else if (((byte) fc.size) != 0) {
            byte[] data = (byte[]) fc.slots[1];
            // The checksum is taken before the slot is reset.
            int checksum = (int) crc32(data, CityDataLoader.getConstantFour(), CityDataLoader.getIntAt0(2, fc) - CityDataLoader.getConstantFour());
            setIntAt(1, 0, fc);
            writeIntBytes(checksum, fc);
            CityDataLoader.persistRecord((ClassFile) fc.slots[3], (byte[]) fc.slots[1], CityDataLoader.getIntAt0(2, fc), true);
        }
        fc.slots[1] = null;
        fc.slots[3] = null;
    }

    /**
     * For tags other than 54, a nonzero mode releases the refs in slot 1 and is reset to 0 before
     * slot 2 is finished; a zero mode does nothing. Tag 54 instead switches the entries of the
     * node array in slot 12.
     */
    public static void updateChannelStates(ClassFile fc) {
        if (fc.tag != 54) {
            if (fc.mode != 0) {
                CityDataLoader.releaseNodeRefs((ClassFile) fc.slots[1]);
                fc.mode = 0;
                CityDataLoader.finishSegment((ClassFile) fc.slots[2]);
                return;
            }
            return;
        }
        ClassFile fc2;
        boolean z;
        short s = 0;
        // Entries 0 to 2 are active only while short 5 is zero; entry 3 is never touched.
        while (s <= 2) {
            fc2 = ((ClassFile[]) fc.slots[12])[s];
            if (CityDataLoader.getShortAt(5, fc) == 0) {
                z = true;
            } else {
                z = false;
            }
            setActive3(z, fc2);
            s = (short) (s + 1);
        }
        // Entries 4 to 6 are active while short 5 is nonzero, but entry 6 is set again below.
        s = (short) 4;
        while (s <= (short) 6) {
            fc2 = ((ClassFile[]) fc.slots[12])[s];
            if (CityDataLoader.getShortAt(5, fc) != 0) {
                z = true;
            } else {
                z = false;
            }
            setActive3(z, fc2);
            s = (byte) (s + 1);
        }
        // Entry 6 ends up active only when shorts 5 and 6 are both nonzero, which replaces the
        // loop's result.
        fc2 = ((ClassFile[]) fc.slots[12])[6];
        if (CityDataLoader.getShortAt(5, fc) == 0 || CityDataLoader.getShortAt(6, fc) == 0) {
            z = false;
        } else {
            z = true;
        }
        setActive3(z, fc2);
    }

    /**
     * Tag 13 recurses into the first int-0 children in slot 1. Tag 103 releases slot 1 and sets
     * int 0 to -101. Every other tag, 126 included, releases slot 2 if it is set, clears it and
     * zeroes int 1.
     */
    public static void releaseNode(ClassFile fc) {
        switch (fc.tag) {
            case (short) 13:
                for (int i = 0; i < CityDataLoader.getIntAt0(0, fc); i++) {
                    releaseNode(((ClassFile[]) fc.slots[1])[i]);
                }
                return;
            case (short) 103:
                CityDataLoader.release((ClassFile) fc.slots[1]);
                setIntAt(0, -101, fc);
                return;
            case (short) 126:
                if (((ClassFile) fc.slots[2]) != null) {
                    CityDataLoader.release((ClassFile) fc.slots[2]);
                    fc.slots[2] = null;
                }
                setIntAt(1, 0, fc);
                return;
            default:
                if (((ClassFile) fc.slots[2]) != null) {
                    CityDataLoader.release((ClassFile) fc.slots[2]);
                    fc.slots[2] = null;
                }
                setIntAt(1, 0, fc);
                return;
        }
    }

    /**
     * Sound and item layout for slot 7 run first. A node made with code 32 in the root's slot-15
     * container then supplies the item for int 10, stored in slot 8, and the item for int 7, which
     * slot 7 is relinked to. The new node goes to addDelta last.
     */
    public static void prepareLayout(ClassFile fc) {
        CityDataLoader.playSound(fc);
        CityDataLoader.layoutItems((ClassFile) fc.slots[7]);
        ClassFile container = CityDataLoader.getSlot15(getRoot());
        ClassFile created = CityDataLoader.createNode(32, container);
        ClassFile items = (ClassFile) created.slots[1];
        ClassFile item = (ClassFile) CityDataLoader.getItem(CityDataLoader.getIntAt0(10, fc), items);
        fc.slots[8] = item;
        item = (ClassFile) CityDataLoader.getItem(CityDataLoader.getIntAt0(7, fc), items);
        CityDataLoader.relinkNodes((ClassFile) fc.slots[7], item, true, (ClassFile) fc.slots[9]);
        CityDataLoader.addDelta(created, container);
    }

    private static void buildLookupTable(ClassFile fc, Frame frame) {
        frame.source = (Frame) readValue((byte) 4, false, false, fc);
        frame.table = (Table) readValue((byte) 12, true, false, fc);
        frame.length = CityDataLoader.readByte(fc);
        // The table shares the source's cells array, so both see the same entries.
        frame.table.data = frame.source.cells;
        // Each entry is 8 shorts long, so a 40-short array holds 5 entries.
        int minVal = frame.table.data.length >> 3;
        Frame frame2 = frame.source;
        if (frame2.index[2] == 0) {
            // Entries are 8 shorts long; the key byte of each one maps to its entry index.
            short[] entries = frame.table.data;
            // The first and last keys bound the range, so the entries must be in rising key order.
            // Keys 10 to 14 fill lookup positions 3 to 7.
            int i = entries[7] & 255;
            int i2 = entries[(((minVal - 1) << 3) + 7)] & 255;
            short[] lookup = frame2.index;
            for (int i3 = i; i3 <= i2; i3++) {
                // Every position in the range starts at -1, so a key with no entry reads as
                // missing.
                lookup[(3 + i3) - i] = -1;
            }
            for (int i3 = 0; i3 < minVal; i3++) {
                int i4 = entries[(i3 << 3) + 7] & 255;
                lookup[(3 + i4) - i] = (short) i3;
            }
            // lookup[1] holds the lowest key and lookup[2] the span. A nonzero span also makes the
            // index[2] check above skip rebuilding.
            lookup[1] = (short) i;
            lookup[2] = (short) ((i2 - i) + 1);
        }
    }

    private static byte resolveLanguage(ClassFile fc) {
        int i;
        ClassFile root = getRoot();
        byte[] localeData = (byte[]) fc.slots[0];
        byte b = (byte) CityDataLoader.getShortAt(10, root);
        byte language;
        // Zero means no language is stored yet, so it is taken from the locale once and written to
        // the root.
        if (b == (byte) 0) {
            byte b2;
            String str = new String(CityDataLoader.selectLocale(localeData, 5, CityDataLoader.midlet));
            if (str.equals("menu")) {
                b2 = (byte) 2;
            } else {
                String lowerCase = str.toLowerCase();
                String str2 = "en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru";
                // Each code takes three characters with its dash, so the position divided by 3,
                // plus 3, gives the id: "en" gives 3 and "fr" at 6 gives 5. An unknown locale
                // gives 1.
                int position = str2.indexOf(lowerCase);
                if (position == -1) {
                    b2 = (byte) 1;
                } else {
                    b2 = (byte) ((position / 3) + 3);
                }
            }
            setShortSlot(10, (short) b2, root);
        }
        language = (byte) CityDataLoader.getShortAt(10, root);
        // Language 1 or one without data falls back to 2.
        if (language != 1) {
            // A result other than -1 means fc holds data for that language.
            if (indexOfByte(language, fc) != -1) {
                i = 1;
            } else {
                i = 0;
            }
            if (i != 0) {
                return language;
            }
        }
        return (byte) 2;
    }

    public static void removeChild(ClassFile child, ClassFile node) {
        // Other tags forward to slot 15, then reset slot 18 and refresh the chain in slot 13, in
        // that order.
        if (node.tag != 13) {
            removeChild(child, (ClassFile) node.slots[15]);
            CityDataLoader.resetState2((ClassFile) node.slots[18]);
            refreshChain((ClassFile) node.slots[13]);
            return;
        }
        // The last child is moved into the freed place.
        for (int i = 0; i < CityDataLoader.getIntAt0(0, node); i++) {
            if (child == ((ClassFile[]) node.slots[1])[i]) {
                setIntAt(0, CityDataLoader.getIntAt0(0, node) - 1, node);
                ((ClassFile[]) node.slots[1])[i] = ((ClassFile[]) node.slots[1])[CityDataLoader.getIntAt0(0, node)];
                ((ClassFile[]) node.slots[1])[CityDataLoader.getIntAt0(0, node)] = null;
            }
        }
    }

    public static int computeSize(ClassFile fc) {
        // Other tags scale the child's size in slot 0 by a percentage taken from the parent, and
        // the integer division rounds down: a size of 200 at 50 gives 100.
        if (fc.tag != 44) {
            ClassFile parent = findParent(fc);
            int childSize = computeSize((ClassFile) fc.slots[0]);
            return CityDataLoader.lookupValue((byte) 0, parent) * childSize / 100;
        }
        ClassFile fc2 = CityDataLoader.getFirst2(CityDataLoader.getSlot16(getRoot()));
        int base = findChild(CityDataLoader.getShortAt(0, fc), (short) 3, fc2);
        int i = base;
        if (isDirty(fc)) {
            // A dirty node loses 30 percent of the value found for its flags, with a floor of
            // zero: a base of 100 and a flags value of 50 give 100 - 15 = 85.
            int reduced = base - findChild(fc.flags, (short) 3, fc2) * 30 / 100;
            i = 0;
            if (reduced > 0) {
                i = reduced;
            }
        }
        return i;
    }

    public static void updateSelection(ClassFile fc) {
        // Walks slot 1 until tag 137. The copy then happens only when the first node in slot 0 has
        // tag 85 and its slot 4 is set.
        if (fc.tag != 137) {
            updateSelection((ClassFile) fc.slots[1]);
            return;
        }
        ClassFile fc2 = ((ClassFile[]) fc.slots[0])[0];
        if (fc2.tag != 85) {
            return;
        }
        if (((ClassFile) fc2.slots[4]) != null) {
            // The source is the first grandchild of the child of slot 4 whose index getIntAt5
            // returns for field 2.
            ClassFile selected = getNthChild(0, getNthChild(0, getChildAt(getIntAt5(2, (ClassFile) fc2.slots[4]), (ClassFile) fc2.slots[4])));
            CityDataLoader.copyBuffer(selected, fc2);
        }
    }
}
