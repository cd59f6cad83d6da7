/*
 * Static helpers that work on ClassFile nodes, whose state sits in an untyped slots array plus the
 * tag, mode, shift, flags and size fields, and most methods branch on the node's tag. Several
 * groups share conventions: nodes kept in linked lists through slots[1] with the list owner in
 * slots[2], a registry Vector at root.slots[8].slots[1], and a root flag set through
 * setFlag6(true, root) after structural changes. Some methods fill slots that others read later;
 * for example, initBuffers creates slots[11] and int 10, which syncLayout then uses. Display and
 * vibration go through the simcitysocieties held in host.slots[5].
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Static helpers for linking and laying out nodes, adjusting bounds and clip regions, drawing frames,
// and updating flags, timers and queues.
public final class CityDataLoader {
    /**
     * vibrateFor passes host.slots[5], cast to simcitysocieties, to Display.getDisplay, so this
     * must be set before any tag-25 node vibrates.
     */
    public static ClassFile host;
    public static boolean enabled = true;
    public static Buffer cache;
    public static simcitysocieties app;
    public static Object payload;
    public static int[] offsets;
    public static int[] counts;
    public static boolean dirty;
    public static ClassFile pending;
    public static ClassFile currentNode;
    public static simcitysocieties midlet;
    public static short[] buffer;
    public static boolean active;
    public static int count;

    /**
     * All three child lookups happen before any slot is written: child 1's children 0 and 1 go to
     * slots 7 and 8, and child 0 goes to slot 9. The other arguments pass unchanged to
     * layoutItems.
     */
    public static void relinkNodes(final ClassFile node, final ClassFile other, final boolean b, final ClassFile classFile) {
        final ClassFile nthChild = BoardLayout.getNthChild(0, node);
        final ClassFile nthChild2 = BoardLayout.getNthChild(1, node);
        final ClassFile nthChild3 = BoardLayout.getNthChild(0, nthChild2);
        final ClassFile nthChild4 = BoardLayout.getNthChild(1, nthChild2);
        node.slots[7] = nthChild3;
        node.slots[8] = nthChild4;
        node.slots[9] = nthChild;
        BoardLayout.layoutItems(node, other, b, classFile);
    }
    /**
     * Fills array from index 0 with the codes for the given key and returns how many were written;
     * entries past that count are left as they were. For example, key 20 writes 30 and 31 and
     * returns 2. Key 22 writes six entries, so the caller's array needs at least six slots. Key 26
     * and any unlisted key return 0 and write nothing.
     */
    public static int lookupCodes(final int newParent, final int[] array, final ClassFile classFile) {
        switch (newParent) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 21:
            case 23:
            case 29: {
                array[0] = 30;
                array[1] = 32;
                array[2] = 27;
                return 3;
            }
            case 20: {
                array[0] = 30;
                array[1] = 31;
                return 2;
            }
            case 9: {
                array[0] = 27;
                return 1;
            }
            case 33:
            case 32: {
                array[0] = 31;
                return 1;
            }
            case 19: {
                array[0] = 30;
                array[1] = 33;
                array[2] = 28;
                return 3;
            }
            case 22: {
                array[0] = 30;
                array[1] = 28;
                array[2] = 7;
                array[3] = 30;
                array[4] = 33;
                array[5] = 28;
                return 6;
            }
            case 27:
            case 28: {
                array[0] = 26;
                return 1;
            }
            case 24:
            case 25: {
                array[0] = 30;
                array[1] = 33;
                return 2;
            }
            case 30: {
                array[0] = 10;
                return 1;
            }
            case 26: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }
    /**
     * Maps b in 0..4 to clampLevel on slots[1]. For b in 5..9 it subtracts 5 and works on the last
     * child: offsets 0 and 1 use clampRange, and offsets 2..4 use computePercent (b = 7 gives
     * computePercent(2, lastChild)). Negative values and values above 9 give 100.
     */
    private static int lookupCode(final byte b, final ClassFile classFile) {
        if (b >= 0 && b <= 4) {
            return BoardLayout.clampLevel((byte)(b - 0), (ClassFile)classFile.slots[1]);
        }
        if (5 <= b && b <= 9) {
            final byte b2 = (byte)(b - 5);
            final ClassFile lastChild = BoardLayout.findLastChild(classFile);
            int n;
            if (b2 == 0 || b2 == 1) {
                n = BoardLayout.clampRange(b2, lastChild);
            }
            else {
                n = computePercent(b2, lastChild);
            }
            return n;
        }
        return 100;
    }
    /**
     * slots[2] is the front element and slots[1] the last; each element links to the next through
     * its own slots[1]. An empty queue (front null) is left untouched. When front and last are the
     * same node the queue becomes empty; otherwise the front moves to the next element and the
     * removed node's link is cleared.
     */
    public static void popQueue(final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)classFile.slots[2];
        if (classFile2 != null) {
            if (classFile2 == (ClassFile)classFile.slots[1]) {
                classFile.slots[1] = (classFile.slots[2] = null);
            }
            else {
                classFile.slots[2] = (ClassFile)classFile2.slots[1];
                classFile2.slots[1] = null;
            }
            // Both counters drop by one only when an element was actually removed: int 2 on the
            // removed node and int 0 (the queue size) on the queue.
            BoardLayout.setIntAt(2, getIntAt0(2, classFile2) - 1, classFile2);
            BoardLayout.setIntAt(0, getIntAt0(0, classFile) - 1, classFile);
        }
    }
    /**
     * Tags 51 and 136 shift short slots 1 and 2 and do not mark the root. Every other tag shifts
     * slots 3 and 4 and sets the root flag. The sums are cast to short, so they wrap past 32767.
     */
    public static void refreshBounds(final short n, final short n2, final ClassFile classFile) {
        final short tag = classFile.tag;
        if (tag != 51 && tag != 136) {
            BoardLayout.setShortSlot(3, (short)(getShortAt(3, classFile) + n), classFile);
            BoardLayout.setShortSlot(4, (short)(getShortAt(4, classFile) + n2), classFile);
            setFlag6(true, BoardLayout.getRoot());
            return;
        }
        BoardLayout.setShortSlot(1, (short)(getShortAt(1, classFile) + n), classFile);
        BoardLayout.setShortSlot(2, (short)(getShortAt(2, classFile) + n2), classFile);
    }
    /**
     * The base gain is 0 when isEmpty(owner) is false. When it is true and the owner's int 2
     * counter is positive, one unit of that counter is used up and the gain is still 0. The gain
     * becomes 2 only once the counter is 0 or less.
     */
    public static void updateAgent(final Slot slot) {
        final ClassFile owner = slot.owner;
        int n;
        if (!BoardLayout.isEmpty(owner)) {
            n = 0;
        }
        else if (getIntAt2(2, owner) > 0) {
            setSlot2(2, getIntAt2(2, owner) - 1, owner);
            n = 0;
        }
        else {
            n = 2;
        }
        final int points = slot.points;
        // Percentage bonus granted by the current level band
        int bonus = 0;
        // Bands 0 to 3 and any band not listed add no bonus; only bands 4, 5 and 6 raise the rate.
        switch (findLevel(slot.level)) {
            case 0:
            case 1:
            case 2:
            case 3: {
                bonus = 0;
                break;
            }
            case 4: {
                bonus = 5;
                break;
            }
            case 5: {
                bonus = 10;
                break;
            }
            case 6: {
                bonus = 20;
                break;
            }
            default: {
                break;
            }
        }
        // The bonus is an integer percentage of the base gain, truncated by the division. The
        // owner's computeScore then shifts the level through adjustLevel.
        slot.points = points + (n + bonus * n / 100);
        adjustLevel(computeScore(slot.owner), slot);
    }
    /**
     * After arranging rows and clearing flag n, the same mode (n2 cut to a byte) and active state
     * go to both slots 7 and 8, the pair that relinkNodes fills.
     */
    private static void applyToPair(final ClassFile classFile, final int n, final int n2, final boolean b) {
        BoardLayout.arrangeRows(classFile);
        BoardLayout.setFlagOff(n, classFile);
        setMode8((byte)n2, (ClassFile)classFile.slots[7]);
        setMode8((byte)n2, (ClassFile)classFile.slots[8]);
        BoardLayout.setActive3(b, (ClassFile)classFile.slots[7]);
        BoardLayout.setActive3(b, (ClassFile)classFile.slots[8]);
    }
    /**
     * The node gets its slots[1] from readValue and its int 0 from readInt on the source. Mode is
     * compared as a byte, so only its low 8 bits count.
     */
    private static void linkChild(final ClassFile classFile, final ClassFile classFile2) {
        classFile2.slots[1] = (ClassFile)BoardLayout.readValue((byte)(-1), true, false, classFile);
        BoardLayout.setIntAt(0, BoardLayout.readInt(classFile), classFile2);
        final boolean hasCount = BoardLayout.hasCount(classFile);
        boolean b;
        if ((byte)classFile2.mode == 0) {
            b = true;
        }
        else {
            b = false;
        }
        // A reset to mode 1 and shift 0 happens when a zero mode meets a false hasCount, or a
        // nonzero mode meets a true one. Example: mode 0 with hasCount false becomes mode 1. Mode
        // 1 with hasCount false stays unchanged.
        if (hasCount != b) {
            classFile2.mode = 1;
            classFile2.shift = 0;
        }
    }
    /**
     * Uses the item at index int 10 in the slots[4] list, linking it with slots[11] before the
     * layout is rebuilt. The flag applied afterwards is on exactly when slots[13].mode is nonzero.
     */
    private static void syncLayout(final ClassFile classFile) {
        BoardLayout.linkChild((ClassFile)getItem(getIntAt0(10, classFile), (ClassFile)classFile.slots[4]), (ClassFile)classFile.slots[11]);
        BoardLayout.rebuildLayout(classFile);
        BoardLayout.applyFlag(((ClassFile)classFile.slots[13]).mode != 0, (ClassFile)classFile.slots[11]);
    }
    /**
     * For tag 142 the node takes the mode, gets int 2 set to 500, and records isBlocked. Unless
     * the mode is 5, the loop runs at most once and calls stepDirection only if the blocked state
     * still matches the recorded one. Every other tag just takes the mode and calls initDefaults.
     */
    private static void setMode2(final byte mode, final ClassFile classFile) {
        if (classFile.tag == 142) {
            classFile.mode = mode;
            BoardLayout.setIntAt(2, 500, classFile);
            final boolean blocked = isBlocked(classFile);
            if (mode != 5) {
                for (int i = 0; i < 1; ++i) {
                    if (blocked != isBlocked(classFile)) {
                        break;
                    }
                    stepDirection(mode, classFile);
                }
            }
        }
        else {
            classFile.mode = mode;
            initDefaults(classFile);
        }
    }
    /**
     * Intersects the requested rectangle (x n, y n2, width n3, height n4) with the node's own
     * rectangle: left is shift, top is flags, width is short 0 and height is size. Example: node
     * left 10 and width 50 (right edge 60) with request x 40 and width 40 (right edge 80) gives x
     * 40 and width 20.
     */
    public static void drawClipped(final short n, final short n2, final short n3, final short n4, final ClassFile classFile) {
        final int n5 = classFile.shift + getShortAt(0, classFile);
        final int n6 = n + n3;
        final int n7 = classFile.flags + classFile.size;
        final int n8 = n2 + n4;
        short n9;
        if (classFile.shift > n) {
            n9 = classFile.shift;
        }
        else {
            n9 = n;
        }
        short n10;
        if (classFile.flags > n2) {
            n10 = classFile.flags;
        }
        else {
            n10 = n2;
        }
        short n11;
        if (n5 < n6) {
            n11 = (short)n5;
        }
        else {
            n11 = (short)n6;
        }
        short n12;
        if (n7 < n8) {
            n12 = (short)n7;
        }
        else {
            n12 = (short)n8;
        }
        // When the rectangles do not overlap, the width or height comes out zero or negative; MIDP
        // fillRect then draws nothing.
        final short n13 = (short)(n11 - n9);
        final short n14 = (short)(n12 - n10);
        setClip2((int)n9, (int)n10, (int)n13, (int)n14, classFile);
        ((Graphics)classFile.slots[2]).fillRect(n9, n10, n13, n14);
    }
    /**
     * The root's getSlot15 node serves as the table for createNode, keyed by int 1. The created
     * node goes to slots[3] and its own slots[1] goes to slots[4]. The loop then allocates the
     * first int 0 entries of the slots[2] array, which must hold at least that many.
     */
    private static void initTable(final ClassFile classFile) {
        final ClassFile table = getSlot15(BoardLayout.getRoot());
        final ClassFile createNode = createNode(getIntAt0(1, classFile), table);
        classFile.slots[3] = createNode;
        classFile.slots[4] = (ClassFile)((ClassFile)classFile.slots[3]).slots[1];
        for (int i = 0; i < getIntAt0(0, classFile); ++i) {
            allocate(((ClassFile[])classFile.slots[2])[i]);
        }
    }
    /**
     * The slots[2] result of findChild, keyed by ints 0 and 1 in slots[1], is kept only when it is
     * non-null and isPlayable returns false; otherwise slots[2] ends up null.
     */
    public static void recomputeSlot(final ClassFile classFile) {
        classFile.slots[2] = BoardLayout.findChild(getIntAt0(0, classFile), getIntAt0(1, classFile), (ClassFile)classFile.slots[1]);
        if ((ClassFile)classFile.slots[2] != null && BoardLayout.isPlayable((ClassFile)classFile.slots[2])) {
            classFile.slots[2] = null;
        }
    }
    /**
     * classFile2.slots[2] holds the owner of the list that classFile2 belongs to. The old owner is
     * notified through updateState(false) while classFile2 is still linked, and only then is
     * classFile2 detached. Passing null leaves classFile2 with no owner and skips the relink.
     */
    public static void replaceChild(final ClassFile classFile, final ClassFile classFile2) {
        final ClassFile classFile3 = (ClassFile)classFile2.slots[2];
        if (classFile3 != null) {
            if (BoardLayout.isRootChain(classFile2)) {
                setFlag6(true, BoardLayout.getRoot());
                BoardLayout.updateState(false, classFile2);
            }
            detachChild(classFile2, classFile3);
        }
        classFile2.slots[2] = classFile;
        if (classFile != null) {
            linkChild2(classFile2, classFile);
            // Root-chain notification with updateState(true) happens only after linkChild2 has
            // attached the node to its new owner.
            if (BoardLayout.isRootChain(classFile2)) {
                setFlag6(true, BoardLayout.getRoot());
                BoardLayout.updateState(true, classFile2);
            }
        }
    }
    /**
     * Works only when isIdle is true. n accumulates in int 3, and each call also feeds int 4 times
     * n to the last child. Reaching 4000 takes off exactly 4000 and keeps the rest: 3900 plus 250
     * leaves 150 and returns true. A single large n can leave 4000 or more behind, and the next
     * idle call then triggers again.
     */
    public static boolean growAndCheck(final int n, final ClassFile classFile) {
        if (BoardLayout.isIdle(classFile)) {
            BoardLayout.setIntAt(3, getIntAt0(3, classFile) + n, classFile);
            BoardLayout.updateUnits(getIntAt0(4, classFile) * n, BoardLayout.findLastChild(classFile));
            if (getIntAt0(3, classFile) >= 4000) {
                BoardLayout.setIntAt(3, getIntAt0(3, classFile) - 4000, classFile);
                BoardLayout.updateEntity(classFile);
                return true;
            }
        }
        return false;
    }
    /**
     * For tag 23 the change goes to getInstance() rather than classFile, and happens only when the
     * stored 0/1 mode differs. Only a change to false refreshes that instance.
     */
    public static void setFlag(final boolean b, final ClassFile classFile) {
        if (classFile.tag == 23) {
            final ClassFile instance = getInstance();
            if (instance.mode != (b ? 1 : 0)) {
                instance.mode = (short)(b ? 1 : 0);
                if (!b) {
                    BoardLayout.refreshNode(instance);
                }
            }
        }
        else {
            // Other tags forward to the node in root.slots[19] and then set their own size to 1.
            setFlag(b, (ClassFile)BoardLayout.getRoot().slots[19]);
            classFile.size = 1;
        }
    }
    /**
     * Short slot 5 holds the state as 0 or 1. Nothing happens unless the state changes. A change
     * to 0 also calls appendToChain when root.slots[6] contains the node.
     */
    public static void toggleState(final boolean b, final ClassFile classFile) {
        if ((b ? 1 : 0) != getShortAt(5, classFile)) {
            BoardLayout.setShortSlot(5, (short)(b ? 1 : 0), classFile);
            traverse(classFile, -126, b ? 1 : 0, classFile);
            if (getShortAt(5, classFile) == 0 && containsState((ClassFile)BoardLayout.getRoot().slots[6], classFile)) {
                BoardLayout.appendToChain(classFile);
            }
        }
    }
    // Reads a variable-length value; the low bit of each byte flags that another byte follows.
    public static short readCompact(final ClassFile classFile) {
        // The first byte gives bits 0..6 through an arithmetic shift, so a negative first byte
        // sign-extends. A second byte gives bits 7..13 and a third byte gives bits 14 and up; the
        // result is cut to a short. Example: bytes 0x03, 0x04 give 1 from the first and 256 from
        // the second, so 257.
        final byte byte1 = readByte(classFile);
        int n = byte1 >> 1;
        if ((byte1 & 0x1) != 0x0) {
            final byte byte2 = readByte(classFile);
            n = ((byte2 << 6 & 0xFFFFFF80) | (n & 0x7F));
            if ((byte2 & 0x1) != 0x0) {
                n = ((readByte(classFile) << 13 & 0xFFFFC000) | (n & 0x3FFF));
            }
        }
        return (short)n;
    }
    /**
     * Uses computeSlot over the full length of slots[4]'s byte array with the Frame in slots[3] as
     * the position; getExtent supplies the other setPosition argument.
     */
    public static void redrawTile(final ClassFile classFile) {
        final Frame frame = (Frame)classFile.slots[3];
        final ClassFile classFile2 = (ClassFile)classFile.slots[4];
        setPosition((short)BoardLayout.computeSlot(classFile2, 0, BoardLayout.lengthOf((byte[])classFile2.slots[0]), frame), getExtent(classFile), classFile);
    }
    /**
     * Tag 116 delegates to slots[3], and tag 104 needs slots[10] active as well as content in
     * slots[8]. Every other tag checks the first Table in slots[1]; the recursion ends at a node
     * of such a tag.
     */
    public static boolean hasContent(final ClassFile classFile) {
        final short tag = classFile.tag;
        if (tag != 104) {
            if (tag != 116) {
                return ((Table[])classFile.slots[1])[0] != null;
            }
            return hasContent((ClassFile)classFile.slots[3]);
        }
        else {
            return isActiveNode((ClassFile)classFile.slots[10]) && hasContent((ClassFile)classFile.slots[8]);
        }
    }
    /**
     * Each frame uses 8 shorts in the table's entries, so the index is shifted left by 3: frame 2
     * starts at entry 16, and its offset from (n2, n3) is entries 20 and 21. If either flag is
     * set, blitTiled also receives entries 6 and 7 and the region n2..n5; otherwise drawSprite
     * draws once at the offset position.
     */
    public static void drawFrame(int n, final ClassFile classFile, final short n2, final short n3, final short n4, final short n5, final boolean b, final boolean b2, final Table table) {
        n <<= 3;
        final short[] entries = table.entries;
        final short n6 = (short)(n2 + entries[n + 4]);
        final short n7 = (short)(n3 + entries[n + 5]);
        if (b || b2) {
            BoardLayout.blitTiled(table.bounds, entries[n + 6], entries[n + 7], (short)(n6 - n2), (short)(n7 - n3), entries[n + 0], entries[n + 1], entries[n + 2], entries[n + 3], n2, n3, n4, n5, classFile);
        }
        else {
            BoardLayout.drawSprite(table.bounds, n6, n7, entries[n + 0], entries[n + 1], entries[n + 2], entries[n + 3], classFile);
        }
    }
    /**
     * Any tag other than 78 copies the byte into slots[2][0] and writes that one byte. Tag 78
     * appends to the array in slots[1] at index int 2, moves that index forward and sets mode 1;
     * the array has no bounds check, so a full array throws ArrayIndexOutOfBoundsException.
     */
    public static void writeByte(final byte b, final ClassFile classFile) {
        if (classFile.tag != 78) {
            ((byte[])classFile.slots[2])[0] = b;
            BoardLayout.writeBytes((byte[])classFile.slots[2], 1, classFile);
        }
        else {
            final byte[] array = (byte[])classFile.slots[1];
            final int intAt0 = getIntAt0(2, classFile);
            BoardLayout.setIntAt(2, intAt0 + 1, classFile);
            array[intAt0] = b;
            classFile.mode = 1;
        }
    }
    /**
     * Tag 176 adds to the int array in slots[4] and every other tag to slots[2], at index b; a
     * negative b throws.
     */
    public static void addToSlot(final byte b, final int n, final ClassFile classFile) {
        if (classFile.tag != 176) {
            final int n2 = b;
            ((int[])classFile.slots[2])[n2] += n;
        }
        else {
            final int n3 = b;
            ((int[])classFile.slots[4])[n3] += n;
        }
    }
    /**
     * After setFrame, n5 is stored as int 10 and n4 as int 9. Two new children are created and
     * appended: slots[11], which syncLayout later links using int 10, and slots[12], which is
     * built with this node as its first argument.
     */
    private static void initBuffers(final byte b, final int n, final int n2, final int n3, final int n4, final int n5, final ClassFile classFile) {
        BoardLayout.setFrame(b, n, n2, n3, n4, classFile);
        BoardLayout.setIntAt(10, n5, classFile);
        BoardLayout.setIntAt(9, n4, classFile);
        classFile.slots[11] = new ClassFile(true, true, 57);
        BoardLayout.appendItem((ClassFile)classFile.slots[11], classFile);
        classFile.slots[12] = new ClassFile(classFile, 0, -96, 9, 1, 148);
        BoardLayout.appendItem((ClassFile)classFile.slots[12], classFile);
    }
    /**
     * slots[2] is the owner whose list has head slots[4] and tail slots[3]. When head and tail
     * differ, the node is unlinked and pushed to the front. The root flag is set even when nothing
     * moved.
     */
    public static void rotateNode(final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)classFile.slots[2];
        if ((ClassFile)classFile2.slots[3] != (ClassFile)classFile2.slots[4]) {
            detachChild(classFile, classFile2);
            classFile.slots[1] = (ClassFile)classFile2.slots[4];
            classFile2.slots[4] = classFile;
        }
        setFlag6(true, BoardLayout.getRoot());
    }
    /**
     * Works on slots[13] and that node's own slots[13]. Short slot 7 of slots[13] is set to the
     * inverse of b (0 when visible) before its active flag is updated.
     */
    public static void setVisible(final boolean b, final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)classFile.slots[13];
        BoardLayout.setActive3(b, (ClassFile)classFile2.slots[13]);
        BoardLayout.refreshChain(classFile2);
        BoardLayout.setShortSlot(7, (short)(b ? 0 : 1), (ClassFile)classFile.slots[13]);
        BoardLayout.updateActiveFlag((ClassFile)classFile.slots[13]);
    }
    /**
     * Each node appears at most once: indexOf guards the add into the root.slots[8] registry
     * Vector.
     */
    public static void registerItem(final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)BoardLayout.getRoot().slots[8];
        if (!(((Vector)classFile2.slots[1]).indexOf(classFile) >= 0)) {
            ((Vector)classFile2.slots[1]).addElement(classFile);
        }
    }
    /**
     * Recursion walks both nodes through getChildFor until they are the same node. A negative or
     * zero n advances the first node (after traverse -128, 0) and raises n by one. A positive or
     * zero n advances the second and lowers n by one, so n = 0 advances both and stays 0. Each
     * remembered second node gets traverse -128, 1 after the deeper calls return, in reverse
     * order.
     */
    public static void moveBetween(final ClassFile classFile, final ClassFile classFile2, final int n) {
        if (classFile == classFile2) {
            return;
        }
        int n2 = n;
        ClassFile classFile3 = null;
        ClassFile classFile4 = classFile;
        ClassFile classFile5 = classFile2;
        if (n <= 0) {
            traverse(classFile, -128, 0, classFile);
            classFile4 = getChildFor(classFile);
            n2 = n + 1;
        }
        if (n >= 0) {
            classFile5 = getChildFor(classFile2);
            classFile3 = classFile2;
            --n2;
        }
        moveBetween(classFile4, classFile5, n2);
        if (classFile3 != null) {
            traverse(classFile3, -128, 1, classFile3);
        }
    }
    public static boolean sameBytes(final ClassFile classFile, final ClassFile classFile2) {
        // Length comes from lengthOf, not the array's length field, and the loop reads only that
        // many bytes of each slots[0] array.
        final int lengthOf = BoardLayout.lengthOf((byte[])classFile2.slots[0]);
        if (BoardLayout.lengthOf((byte[])classFile.slots[0]) != lengthOf) {
            return false;
        }
        for (int i = 0; i < lengthOf; ++i) {
            if (((byte[])classFile2.slots[0])[i] != ((byte[])classFile.slots[0])[i]) {
                return false;
            }
        }
        return true;
    }
    /**
     * prepareLinks must run first. slots[10] then takes item 6 of slots[4], and slots[11].slots[7]
     * takes item 5.
     */
    private static void bindPorts(final ClassFile classFile) {
        prepareLinks(classFile);
        final ClassFile classFile2 = (ClassFile)classFile.slots[4];
        classFile.slots[10] = (ClassFile)getItem(6, classFile2);
        ((ClassFile)classFile.slots[11]).slots[7] = (ClassFile)getItem(5, classFile2);
    }
    /**
     * Tag 103 checks slots[1] and every other tag checks slots[2]; a null slot gives false without
     * calling canEvaluate.
     */
    private static boolean hasLinkedNeighbour(final ClassFile classFile) {
        if (classFile.tag != 103) {
            return (ClassFile)classFile.slots[2] != null && canEvaluate((ClassFile)classFile.slots[2]);
        }
        return (ClassFile)classFile.slots[1] != null && canEvaluate((ClassFile)classFile.slots[1]);
    }
    /**
     * A node with no slots[2] is never blocked.
     */
    public static boolean isBlocked(final ClassFile classFile) {
        if ((ClassFile)classFile.slots[2] != null) {
            final ClassFile classFile2 = (ClassFile)classFile.slots[2];
            final short tag = classFile2.tag;
            boolean b;
            // Both node kinds use the same check
            if (tag != 77 && tag != 56) {
                b = BoardLayout.isPlayable(classFile2);
            }
            else {
                b = BoardLayout.isPlayable(classFile2);
            }
            if (!b) {
                return true;
            }
        }
        return false;
    }
    /**
     * Resets slots[4]'s int 1 to 0 before getItem(-1, ...) reads from it into slots[6], then walks
     * the first int 0 entries of the slots[2] array.
     */
    public static void initChildren2(final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)classFile.slots[4];
        BoardLayout.setIntAt(1, 0, classFile2);
        classFile.slots[6] = (ClassFile)getItem(-1, classFile2);
        for (int i = 0; i < getIntAt0(0, classFile); ++i) {
            walkNode(((ClassFile[])classFile.slots[2])[i]);
        }
    }
    /**
     * Note the index order: n goes to int 0, n2 to int 2, n3 to int 1 and n4 to int 3. Two fresh
     * tag-14 nodes built with classFile2 fill slots 4 and 3.
     */
    public static void setupNode(final ClassFile classFile, final int n, final int n2, final int n3, final int n4, final ClassFile classFile2) {
        classFile2.slots[0] = classFile;
        setSlot1(0, n, classFile2);
        setSlot1(2, n2, classFile2);
        setSlot1(1, n3, classFile2);
        setSlot1(3, n4, classFile2);
        classFile2.slots[4] = new ClassFile(classFile2, 14);
        classFile2.slots[3] = new ClassFile(classFile2, 14);
    }
    /**
     * Non-25 tags only record the duration (short 6 set to 1, value stored through setSlot6 at
     * index 2) and add the node to the registry. Tag 25 vibrates the display at once, and only
     * when its mode is nonzero.
     */
    public static void vibrateFor(final int n, final ClassFile classFile) {
        if (classFile.tag != 25) {
            BoardLayout.setShortSlot(6, (short)1, classFile);
            setSlot6(2, n, classFile);
            registerItem(classFile);
        }
        else if (classFile.mode != 0) {
            Display.getDisplay((simcitysocieties)CityDataLoader.host.slots[5]).vibrate(n);
            System.currentTimeMillis();
        }
    }
    /**
     * Scans slots[6] from index getIntAt5(1) - 1 down to 0 and returns the highest-index entry
     * that is active and whose getChildFor result is in slots[9]. With no match it returns that
     * top entry. With a count of 0 the fallback index is -1 and throws.
     */
    public static ClassFile findPath(final ClassFile classFile) {
        final ClassFile[] array = (ClassFile[])classFile.slots[6];
        for (int i = BoardLayout.getIntAt5(1, classFile) - 1; i >= 0; --i) {
            if (isActiveNode(array[i]) && containsState(getChildFor(array[i]), (ClassFile)classFile.slots[9])) {
                return array[i];
            }
        }
        return ((ClassFile[])classFile.slots[6])[BoardLayout.getIntAt5(1, classFile) - 1];
    }
    /**
     * The entry is set to null rather than removed, so other entries keep their indices; mode 1 on
     * the registry records this. A later registerItem appends the node again and leaves the null
     * in place.
     */
    public static void unregisterItem(final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)BoardLayout.getRoot().slots[8];
        final int index = ((Vector)classFile2.slots[1]).indexOf(classFile);
        if (index >= 0) {
            ((Vector)classFile2.slots[1]).setElementAt(null, index);
            classFile2.mode = 1;
        }
    }
    /**
     * Short 8 is cast to byte, keeping only the low 8 bits with sign, so 200 reads as -56.
     */
    public static int readTileAt(final int n, final ClassFile classFile) {
        final ClassFile classFile2 = (ClassFile)getItem(n, (ClassFile)classFile.slots[4]);
        return (byte)getShortAt(8, BoardLayout.getChildAt(BoardLayout.getIntAt5(2, classFile2), classFile2));
    }
    /**
     * int 0 starts at -1. slots[3] points to the parent, int 1 stores n, and a new tag-33 node in
     * slots[2] links back through its slots[5].
     */
    public static void attachChild(final ClassFile classFile, final int n, final ClassFile classFile2) {
        BoardLayout.setIntAt(0, -1, classFile2);
        classFile2.slots[3] = classFile;
        BoardLayout.setIntAt(1, n, classFile2);
        classFile2.slots[2] = new ClassFile(33);
        ((ClassFile)classFile2.slots[2]).slots[5] = classFile2;
    }
    /**
     * When short 5 of slots[7] is nonzero, slots[8].slots[2] is pointed at slots[7]; this runs
     * after initLinks.
     */
    private static void prepareLinks(final ClassFile classFile) {
        initLinks(classFile);
        if (getShortAt(5, (ClassFile)classFile.slots[7]) != 0) {
            ((ClassFile)classFile.slots[8]).slots[2] = (ClassFile)classFile.slots[7];
        }
    }
    /**
     * Registration of slots[5] is skipped when the low byte of size is 22. The duration always
     * goes to int 4, and root.slots[17] is always activated.
     */
    public static void setTimer(final int n, final ClassFile classFile) {
        if (22 != (byte)classFile.size) {
            registerItem((ClassFile)classFile.slots[5]);
        }
        BoardLayout.setIntAt(4, n, classFile);
        BoardLayout.setActive3(true, (ClassFile)BoardLayout.getRoot().slots[17]);
        classFile.mode = 1;
    }
    /**
     * The active state of the current target in slots[14] is read, then cleared, and the same
     * state is given to the replacement (slots[15] when b is true, slots[16] otherwise).
     */
    private static void swapTarget(final boolean b, final ClassFile classFile) {
        final boolean activeNode = isActiveNode((ClassFile)classFile.slots[14]);
        BoardLayout.setActive3(false, (ClassFile)classFile.slots[14]);
        ClassFile classFile2;
        if (b) {
            classFile2 = (ClassFile)classFile.slots[15];
        }
        else {
            classFile2 = (ClassFile)classFile.slots[16];
        }
        classFile.slots[14] = classFile2;
        BoardLayout.setActive3(activeNode, (ClassFile)classFile.slots[14]);
    }
    /**
     * Removes classFile from classFile2's list: head slots[4], tail slots[3], links through
     * slots[1]. When classFile was last, the tail becomes its predecessor; when it was first, the
     * head becomes its successor. Its own link is cleared, and the reused parameter then holds the
     * root for setFlag6.
     */
    public static void detachChild(final ClassFile classFile, ClassFile classFile2) {
        final ClassFile classFile3 = (ClassFile)classFile.slots[1];
        final ClassFile prevSibling = BoardLayout.findPrevSibling(classFile, classFile2);
        if (classFile3 == null) {
            classFile2.slots[3] = prevSibling;
        }
        if (prevSibling != null) {
            prevSibling.slots[1] = classFile3;
        }
        else {
            classFile2.slots[4] = classFile3;
        }
        classFile.slots[1] = null;
        classFile2 = BoardLayout.getRoot();
        setFlag6(true, (ClassFile)classFile2);
    }
    /**
     * Short 0 of slots[3] becomes 16. The slots[5] owner is cleared (slots[2] null, size 0), and
     * recomputeSlot may fill slots[2] again.
     */
    public static void resetChild(final ClassFile classFile) {
        BoardLayout.setShortSlot(0, (short)16, (ClassFile)classFile.slots[3]);
        final ClassFile classFile2 = (ClassFile)classFile.slots[5];
        classFile2.slots[2] = null;
        classFile2.size = 0;
        recomputeSlot(classFile2);
    }
    /**
     * The scale step uses the total before adding: at or above 60000 only 25% of n is added, at or
     * above 40000 50%, at or above 20000 75%. Example: at 45000, adding 1000 adds 500, giving
     * 45500. Only the upper cap of 99999 is applied.
     */
    public static void addCapped(int n, final ClassFile classFile) {
        if (getIntAt0(0, classFile) >= 60000) {
            n = n * 25 / 100;
        }
        else if (getIntAt0(0, classFile) >= 40000) {
            n = n * 50 / 100;
        }
        else if (getIntAt0(0, classFile) >= 20000) {
            n = n * 75 / 100;
        }
        BoardLayout.setIntAt(0, getIntAt0(0, classFile) + n, classFile);
        BoardLayout.setIntAt(0, (99999 < getIntAt0(0, classFile)) ? 99999 : getIntAt0(0, classFile), classFile);
    }
    /**
     * The int array is read as two quads. A byte mode of 0 returns the first four values; any
     * other mode adds each value at i + 4 to the one at i, so the array needs eight entries. Each
     * result is cut to short.
     */
    public static short[] buildRect(final ClassFile classFile) {
        final int[] array = (int[])classFile.slots[2];
        if ((byte)classFile.mode == 0) {
            return packQuad((short)array[0], (short)array[1], (short)array[2], (short)array[3]);
        }
        return packQuad((short)(array[0] + array[4]), (short)(array[1] + array[5]), (short)(array[2] + array[6]), (short)(array[3] + array[7]));
    }
    /**
     * Both branches disable the node first. Tag 42 then runs performStep with the low byte of
     * shift on slots[1]; other tags set shift and flags to 3 and clear slots[4].
     */
    public static void resetTimer(final ClassFile classFile) {
        if (classFile.tag != 42) {
            BoardLayout.setEnabled(false, classFile);
            classFile.shift = (classFile.flags = 3);
            classFile.slots[4] = null;
        }
        else {
            BoardLayout.setEnabled(false, classFile);
            performStep((byte)classFile.shift, (ClassFile)classFile.slots[1]);
        }
    }
    /**
     * The sum is cut to short before clamping, so a large n can wrap before the range check.
     * Within range, level 90 plus 30 clamps to 100. The result always lies in -100..100.
     */
    public static void adjustLevel(final int n, final Slot slot) {
        short level = (short)(slot.level + n);
        if (-100 > level) {
            level = -100;
        }
        short clamped = level;
        if (100 < level) {
            clamped = 100;
        }
        slot.level = clamped;
        if (slot.owner == null) {
            BoardLayout.clampSlot(slot);
        }
        if (slot.target == null) {
            clampValue(slot);
        }
    }
    /**
     * n is the number of matching slots still to handle; the scan runs from index 0 until all are
     * handled. A target match is checked before an owner match. If fewer than n slots match, the
     * index runs past the array and throws.
     */
    private static void processCommands(final ClassFile classFile, int n, final ClassFile classFile2) {
        int n2 = 0;
        while (n > 0) {
            final Slot slot = ((Slot[])classFile2.slots[1])[n2];
            int n3;
            if (slot.target == classFile) {
                BoardLayout.releaseSlot(slot);
                n3 = 1;
            }
            else if (slot.owner == classFile) {
                disposeTask(slot);
                n3 = 1;
            }
            else {
                n3 = 0;
            }
            if (n3 != 0) {
                --n;
            }
            ++n2;
        }
    }
    /**
     * With no entries in slots[8], the result depends only on slots[10] being non-null and passing
     * canEvaluate.
     */
    private static boolean allSatisfied(final ClassFile classFile) {
        boolean b = true;
        for (int i = 0; i < BoardLayout.getIntAt6(0, classFile); ++i) {
            if (!canEvaluate(((ClassFile[])classFile.slots[8])[i])) {
                b = false;
                break;
            }
        }
        return b && (ClassFile)classFile.slots[10] != null && canEvaluate((ClassFile)classFile.slots[10]);
    }
    /**
     * visitNode runs only when slots[6] is set; runStage runs on each of the first int 0 children
     * in every case.
     */
    public static void updateChildren(final ClassFile classFile) {
        if ((ClassFile)classFile.slots[6] != null) {
            BoardLayout.visitNode((ClassFile)classFile.slots[5], (ClassFile)classFile.slots[6]);
        }
        for (int i = 0; i < getIntAt0(0, classFile); ++i) {
            runStage(((ClassFile[])classFile.slots[2])[i]);
        }
    }
    /**
     * Checks children 0 to 4 of slots[7] by passing the low byte of short 8 through mapCode. No
     * match returns 0, the same as a match at index 0.
     */
    public static int findIndex(final int i, final ClassFile classFile) {
        for (int n = 0; n < 5; ++n) {
            if (i == mapCode((byte)getShortAt(8, BoardLayout.getChildAt(n, (ClassFile)classFile.slots[7])))) {
                return n;
            }
        }
        return 0;
    }
}
