/*
 * Static game routines that work on generic Node records, reading and writing their fields by
 * index through slots arrays and CityUtil getters. Many routines start from the shared tree
 * returned by getRootNode and reach the active child through getSlot16 and getChildThree, so that
 * tree must exist before they run. Reference counts kept in byte arrays are raised and lowered
 * recursively through the dependents that fillOpcodes lists, with extra work only when a count
 * leaves or reaches zero. Other routines map numeric codes to locale or audio content-type
 * strings, fill records from a source node in a fixed order, and place or clear structures on a
 * tile map.
 */
import javax.microedition.midlet.MIDlet;

public final class CityLogic {

    /**
     * Zeroes int field 0 and stores the level; only level 2 does more, taking field 0 from the
     * active child and detaching any node linked in slots[4] from the owner list in that child's
     * slots[7].
     */
    public static void resetSlot(byte level, Node task) {
        setIntAt(0, 0, task);
        task.level = level;
        if (2 == level) {
            Node t = CityUtil.getChildThree(getSlot16(getRootNode()));
            setIntAt(0, CityUtil.getSlotTwo(t), task);
            if (((Node) task.slots[4]) != null) {
                Node owner = (Node) t.slots[7];
                Node target = (Node) task.slots[4];
                int found = -1;
                // The search ends on the first match by pushing z to the loop bound, so found
                // holds the lowest index where the linked node appears.
                for (int z = 0; z < CityUtil.getIntSlot0(1, owner); z++) {
                    if (((Node[]) owner.slots[1])[z] == target) { found = z; z = CityUtil.getIntSlot0(1, owner); }
                }
                CityUtil.removeAt(found, owner);
                // Clearing the link after removal keeps a later reset from searching the owner
                // list for the same node again.
                task.slots[4] = null;
            }
        }
    }

    /**
     * Releases what the record holds, in this order: the slots[5] node is detached, the slots[6]
     * node is unlinked and forgotten, each of the first int-field-0 frames in slots[2] is
     * released, and finally slots[3] is handed to the root's slot-15 node when slots[4] is set.
     */
    private static void releaseResources2(Node rec) {
        if (((Node) rec.slots[5]) != null) {
            CityUtil.detach((Node) rec.slots[5]);
        }
        if (((Node) rec.slots[6]) != null) {
            linkNode(null, (Node) rec.slots[6]);
            rec.slots[6] = null;
        }
        Node root = getRootNode();
        for (int i = 0; i < CityUtil.getIntSlot0(0, rec); i++) {
            releaseFrame(((Node[]) rec.slots[2])[i]);
        }
        if (((Node) rec.slots[4]) != null) {
            Node root2 = getSlot15(root);
            CityUtil.updateIfNotNull((Node) rec.slots[3], root2);
            rec.slots[3] = null;
            rec.slots[4] = null;
        }
    }

    /**
     * Flattens three pools into one int list: counts come from the short array in slots[4] and
     * items from the matching rows of slots[3]. With counts 2, 0 and 3 the total is 5 and the rows
     * are walked in order 0, 1, 2.
     */
    public static Node mergeCounts(Node rec) {
        int total = 0;
        for (int k = 0; k < 3; k++) { total += ((short[]) rec.slots[4])[k]; }
        Node result = new Node(183);
        // The capacity routine depends on the new node's type; either way room for every counted
        // item is reserved before int field 1 is set to the total.
        if (result.type != 5) {
            initCapacity(total, result);
        } else {
            CityUtil.ensureCapacity(total, result);
        }
        CityUtil.setIntSlot(1, total, result);
        int pos = 0;
        for (int k = 0; k < 3; k++) {
            for (int m = 0; m < ((short[]) rec.slots[4])[k]; m++) {
                Node item = ((Node[][]) rec.slots[3])[k][m];
                // Flagged items are skipped, so pos only advances for unflagged ones and their
                // short B values stay in pool order.
                if (!isFlagged(item)) {
                    short v = getShortB(item);
                    ((int[]) result.slots[1])[pos++] = v;
                }
            }
        }
        return result;
    }

    /**
     * Relayout happens only when the state read from slots[7] differs from the one cached in int
     * field 6, so repeated calls with no change do nothing.
     */
    public static void refreshSelection(Node rec) {
        int neededState = getIntAtFive(2, (Node) rec.slots[7]);
        if (neededState != CityUtil.getIntSlot0(6, rec)) {
            CityUtil.setIntSlot(6, neededState, rec);
            // The page for the new state is taken from the slots[13] array by state index, so the
            // state must be a valid index into that array.
            CityUtil.layoutSlots((Node) rec.slots[10], ((Node[]) rec.slots[13])[neededState], true, (Node) rec.slots[15]);
            // The slots[12] node is enabled only when the slots[15] node's mode is nonzero after
            // layout, and refreshChain runs after that so it sees the new enabled state.
            CityUtil.setEnabled((((Node) rec.slots[15]).mode != 0), (Node) rec.slots[12]);
            refreshChain((Node) rec.slots[12]);
        }
    }

    /**
     * Lowers the byte counter at idx. Only the step that reaches zero releases resources: indexes
     * 27 to 74 release once for each of the five kinds held in slots[2][1..5], and other indexes
     * release kind 1.
     */
    private static void decrementAndNotify(int idx, Node rec) {
        ((byte[]) rec.slots[0])[idx]--;
        if (((byte[]) rec.slots[0])[idx] == 0) {
            if (idx >= 27 && idx <= 74) {
                for (byte v = 1; v < 6; v++) {
                    int type = CityUtil.getKind(((Node[]) rec.slots[2])[v]);
                    releaseSlot(idx, type, rec);
                }
            } else {
                releaseSlot(idx, (byte) 1, rec);
            }
        }
        // Up to nine dependents of idx are filled in by fillOpcodes and each is decremented in
        // turn; this happens on every call, not only when the counter reaches zero.
        int[] peers = new int[9];
        int dep = CityUtil.fillOpcodes(idx, peers, 9, rec);
        for (int k = 0; k < dep; k++) {
            decrementAndNotify(peers[k], rec);
        }
    }

    /**
     * Records of any type other than 53 lower their own int field 0, and never below zero.
     */
    private static void popStack(Node rec) {
        if (rec.type != 53) {
            if (CityUtil.getIntSlot0(0, rec) > 0) { CityUtil.setIntSlot(0, CityUtil.getIntSlot0(0, rec) - 1, rec); }
            return;
        }
        // A type-53 record leaves its own counter alone and lowers two others: the one reached
        // through the active child's slots[4], recursively, and the one on the resolved target of
        // that child.
        Node root = CityUtil.getChildThree(getSlot16(getRootNode()));
        popStack((Node) root.slots[4]);
        Node t = resolveTarget(CityUtil.getChildThree(getSlot16(getRootNode())));
        if (CityUtil.getIntSlot0(0, t) > 0) { CityUtil.setIntSlot(0, CityUtil.getIntSlot0(0, t) - 1, t); }
    }

    /**
     * Only target type 11 is checked against nearby items; every other type is reported clear.
     */
    private static boolean isPositionClear(short targetType, int x, int y, Node rec) {
        if (targetType == 11) {
            Node[] pool = ((Node[][]) rec.slots[3])[2];
            short count = ((short[]) rec.slots[4])[2];
            boolean blocked = false;
            // Only unflagged type-11 items in pool 2 count. For example, an item at 10,5 and a
            // query at 14,12 give 4 + 7 = 11, which blocks the spot.
            for (int k = 0; k < count; k++) {
                Node candidate = pool[k];
                if (11 == getShortB(candidate) && !isFlagged(candidate)) {
                    int dx = CityUtil.getShortG1(candidate) - x;
                    if (dx < 0) { dx = -dx; }
                    int dy = CityUtil.getShortG(candidate) - y;
                    if (dy < 0) { dy = -dy; }
                    // Another type-11 item within a Manhattan distance of 12 blocks the spot
                    if (dx + dy <= 12) { blocked = true; k = count; }
                }
            }
            return !blocked;
        }
        return true;
    }

    /**
     * Returns an entry of the bracket's level table, chosen by where the clamped value of a mapped
     * level falls among six thresholds held in slots[0].slots[1].
     */
    public static int lookupLevel(byte brackets, Node task) {
        Node levels = ((Node[]) task.slots[1])[brackets];
        int lvl = 0;
        switch (brackets) {
            // Brackets 1 to 3 share level 1, and any bracket above 6 maps to level 6.
            case 0: lvl = 0; break; case 1: lvl = 1; break; case 2: lvl = 1; break;
            case 3: lvl = 1; break; case 4: lvl = 2; break; case 5: lvl = 3; break;
            case 6: lvl = 4; break; default: lvl = 6; break;
        }
        // Stop at the first of the six thresholds that the value reaches
        int j;
        // The clamped value is computed again for each threshold. If it reaches threshold 2 but
        // not 0 or 1, j ends at 2; if it reaches none, j ends at 6, so each level table needs
        // seven entries.
        for (j = 0; 6 != j && CityUtil.clampedValue((byte) lvl, task) < ((int[]) ((Node) task.slots[0]).slots[1])[j]; j++) {}
        return ((int[]) levels.slots[1])[(byte) j];
    }

    /**
     * A child in mode 0 raises the record's int field 2 and is then either appended to the record
     * or, when idle, takes the record as its owner. A child in any other mode instead lowers the
     * record's counter.
     */
    public static void linkChild(Node rec, Node child) {
        if (child.mode == 0) {
            CityUtil.setIntSlot(2, CityUtil.getIntSlot0(2, rec) + 1, rec);
            if (!CityUtil.isIdle(child)) {
                CityUtil.appendNode(rec, (Node) child.slots[0], child);
            } else if (((Node) child.slots[2]) != null) {
                CityUtil.decrementCounter((Node) child.slots[2]);
                child.slots[2] = rec;
            } else {
                child.slots[2] = rec;
            }
        } else {
            CityUtil.decrementCounter(rec);
        }
    }

    /**
     * Turns raw language codes into locale strings, where unknown codes become "en", and then
     * applies the Force-Locale application property.
     */
    public static final String resolveLocale(byte[] raw, int count, simcitysocieties game) {
        String[] codes = new String[count];
        for (int i = 0; i < count; i++) {
            switch (raw[i]) {
                case 3:  codes[i] = "en"; break; case 4: codes[i] = "es"; break; case 5: codes[i] = "fr"; break;
                case 6:  codes[i] = "da"; break; case 7: codes[i] = "de"; break; case 8: codes[i] = "it"; break;
                case 9:  codes[i] = "pt"; break; case 10: codes[i] = "nl"; break; case 11: codes[i] = "zh"; break;
                case 12: codes[i] = "jp"; break; case 13: codes[i] = "no"; break; case 14: codes[i] = "sv"; break;
                case 15: codes[i] = "fi"; break; case 16: codes[i] = "sc"; break; case 17: codes[i] = "tc"; break;
                case 18: codes[i] = "ru"; break; default: codes[i] = "en"; break;
            }
        }
        String forceParam = ((MIDlet) game).getAppProperty("Force-Locale");
        // With no property or "auto", detection decides, and a detection result of "fail" yields
        // "menu" instead of a locale.
        if (forceParam == null || forceParam.equals("auto")) {
            String fb = CityUtil.pickLocale(codes, game);
            if (fb.equals("fail")) { return "menu"; }
            return fb;
        } else if (forceParam.startsWith("auto-")) {
            // "auto-xx": use the detected locale if supported, else fall back to xx
            String preferred = CityUtil.pickLocale(codes, game);
            // The two characters after "auto-" are the fallback, so "auto-de" yields "de"; a
            // property shorter than seven characters would make substring throw
            // StringIndexOutOfBoundsException.
            if (preferred.equals("fail")) { return forceParam.substring(5, 7); }
            boolean matched = false;
            int k = 0;
            // Detection is kept only if it names one of the supplied codes; setting k to the
            // length ends the scan after the first match.
            while (k < codes.length && !matched) {
                if (codes[k++].equals(preferred)) { matched = true; k = codes.length; }
            }
            return matched ? preferred : forceParam.substring(5, 7);
        } else {
            return forceParam;
        }
    }

    /**
     * Each case first triggers relinkSequence when the flag is cleared on the root's slots[6]
     * record. The listed types stop there; all other types also pass the flag down their child
     * chain and finish with stepSearch.
     */
    public static void propagateFlag(boolean newState, Node rec) {
        switch (rec.type) {
            case 22: case 26: case 33: case 43: case 49: case 56:
            case 114: case 115: case 147: case 156: case 158: case 162: case 192: {
                if (!newState) {
                    Node root = getRootNode();
                    if (((Node) root.slots[6]) == rec) { relinkSequence(root); }
                }
                return;
            }
            default: {
                if (!newState) {
                    Node root = getRootNode();
                    if (((Node) root.slots[6]) == rec) { relinkSequence(root); }
                }
                Node walker = (Node) rec.slots[4];
                if (walker != null) {
                    // Children start at slots[4] and follow sibling links in slots[1], and each
                    // child is processed depth-first before the parent's own stepSearch.
                    while (walker != null) {
                        propagateFlag(newState, walker);
                        walker = (Node) walker.slots[1];
                    }
                }
                stepSearch(rec, -123, newState ? 1 : 0, rec);
                return;
            }
        }
    }

    /**
     * reset runs first so that the fixed int fields set next are not overwritten, and centering
     * runs last on the finished values.
     */
    public static void initDefaults(Node rec) {
        CityUtil.reset(rec);
        rec.offset = 0;
        CityUtil.setIntSlot(17, 32768, rec);
        CityUtil.setIntSlot(16, 49152, rec);
        CityUtil.setIntSlot(18, 49152, rec);
        CityUtil.setIntSlot(19, 16384, rec);
        CityUtil.setIntSlot(11, 0, rec);
        CityUtil.setIntSlot(12, 0, rec);
        CityUtil.setIntSlot(10, 13107, rec);
        centerNode(rec);
    }

    /**
     * Mirrors decrementAndNotify: the byte counter at idx rises, and only the step up from zero
     * adds resources, once per kind for indexes 27 to 74, otherwise for kind 1.
     */
    public static void incrementCounter(int idx, Node rec) {
        byte[] counters = (byte[]) rec.slots[0];
        byte old = counters[idx];
        // The counter is a byte, so it wraps to negative after 127 increments.
        counters[idx] = (byte) (old + 1);
        if (old == 0) {
            if (idx >= 27 && idx <= 74) {
                for (byte v = 1; v < 6; v++) {
                    incrementByte(idx, CityUtil.getKind(((Node[]) rec.slots[2])[v]), rec);
                }
            } else {
                incrementByte(idx, (byte) 1, rec);
            }
        }
        int[] peers = new int[9];
        int dep = CityUtil.fillOpcodes(idx, peers, 9, rec);
        for (int k = 0; k < dep; k++) {
            incrementCounter(peers[k], rec);
        }
    }

    /**
     * All types get the parameters. Types other than 179 also get two children, added in slots[11]
     * and slots[12].
     */
    private static void setupSubobjects(byte s, int a, int b, int c, int d, int e, int f, int g, Node rec) {
        if (rec.type == 179) {
            CityUtil.setParams(s, a, b, c, d, e, f, g, rec);
            return;
        }
        CityUtil.setParams(s, a, b, c, d, e, f, g, rec);
        rec.slots[11] = new Node(true, true, 205);
        CityUtil.addChild((Node) rec.slots[11], rec);
        // The second child is built from int fields 8, 5, 9 and 6, so setParams must run before
        // this line for it to see the new values.
        rec.slots[12] = new Node(rec, CityUtil.getIntSlot0(8, rec), CityUtil.getIntSlot0(5, rec), CityUtil.getIntSlot0(9, rec), CityUtil.getIntSlot0(6, rec), 47);
        CityUtil.addChild((Node) rec.slots[12], rec);
    }

    /**
     * Fills dst field by field from src in call order: the header first, then short fields 3, 4, 1
     * and 2, then a count followed by that many values, each linked under dst.
     */
    public static void copyProperties(Node src, Node dst) {
        copyHeader(src, dst);
        CityUtil.setShortSlot(3, getShortV(src), dst);
        CityUtil.setShortSlot(4, getShortV(src), dst);
        CityUtil.setShortSlot(1, (short) (CityUtil.hasNonZero(src) ? 1 : 0), dst);
        CityUtil.setShortSlot(2, (short) readNextByte(src), dst);
        short count = getShortV(src);
        for (int k = 0; k < count; k++) {
            linkNode(dst, (Node) CityUtil.readValue((byte) -60, true, false, src));
        }
    }

    /**
     * Chooses a sprite frame from seed and moves the record by that frame's offset; a record
     * without a sprite is left unchanged.
     */
    public static void updateFrame(int seed, Node rec) {
        Sprite sprite = (Sprite) rec.slots[5];
        if (sprite != null) {
            // Eight shorts per frame; entries 6 and 7 hold the frame offset
            int totalFrames = ((SpriteFrames) sprite).frames.length >> 3;
            // Each frame has eight entries, so 40 entries give 5 frames, and seed 7 picks frame 2
            // with offsets at entries 22 and 23. With fewer than eight entries the modulo divides
            // by zero and throws ArithmeticException.
            int frame = seed % totalFrames;
            ((int[]) rec.slots[4])[0] = frame;
            short dx = ((SpriteFrames) sprite).frames[(frame << 3) + 6];
            short dy = ((SpriteFrames) sprite).frames[(frame << 3) + 7];
            // A nonzero short field 1 or 2 replaces the frame's x or y offset with a fixed value
            // read from the record.
            if (getShortAtZero(1, rec) != 0) { dx = getShortZero(rec); }
            if (getShortAtZero(2, rec) != 0) { dy = getShortF(rec); }
            CityUtil.setPosition(dx, dy, rec);
        }
    }

    /**
     * The record links only when its children are ready and the source's slots[2] node, if any, is
     * pure; a source without that node counts as pure.
     */
    public static boolean isLinkable(Node rec) {
        Node src = (Node) CityUtil.getChildTwenty(getRootNode()).slots[1];
        boolean pureSrc = true;
        if (((Node) src.slots[2]) != null) {
            pureSrc = (((Node) src.slots[2]) != null && isPure((Node) src.slots[2]));
        }
        return areChildrenReady(rec) && pureSrc;
    }

    /**
     * Applies the amount read from slots[17] to the progress node in slots[16] toward slots[13],
     * advances it, and then enables slots[12] once the current value reaches the maximum.
     */
    public static void syncProgress(Node rec) {
        Node target = (Node) rec.slots[13];
        applyAmount(CityUtil.readAmount((Node) rec.slots[17]), (Node) rec.slots[16], target);
        advance((Node) rec.slots[16]);
        boolean full;
        if (CityUtil.currentValue((Node) rec.slots[16]) >= maxValue((Node) rec.slots[16])) {
            full = true;
        } else {
            full = false;
        }
        CityUtil.setEnabled(full, (Node) rec.slots[12]);
    }

    /**
     * The offset, level, short field 0 and param are taken in that order, followed by a flag byte
     * of which only bit 0 is kept, as mode 0 or 1.
     */
    private static void copyHeader(Node src, Node dst) {
        dst.offset = getShortV(src);
        dst.level = getShortV(src);
        CityUtil.setShortSlot(0, getShortV(src), dst);
        dst.param = getShortV(src);
        byte flags = readNextByte(src);
        dst.mode = (short) ((flags & 1) != 0 ? 1 : 0);
    }

    /**
     * Codes 2, 9, 11, 12 and any code outside 0 to 12 give "Undefined"; the chosen string goes
     * into slot 1 of a fresh node stored on the handler.
     */
    public static void setContentType(Node src, NodeHolder handler) {
        String type = "";
        switch (CityUtil.readInt(src)) {
            case 0:  type = "audio/x-wav"; break; case 1: type = "audio/midi"; break;
            case 2:  type = "Undefined"; break; case 3: type = "audio/vnd.qcelp"; break;
            case 4:  type = "audio/aac"; break; case 5: type = "audio/x-tone-seq"; break;
            case 6:  type = "application/x-smaf"; break; case 7: type = "text/x-imelody"; break;
            case 8:  type = "audio/mpeg"; break; case 9: type = "Undefined"; break;
            case 10: type = "audio/amr"; break; case 11: type = "Undefined"; break;
            case 12: type = "Undefined"; break; default: type = "Undefined"; break;
        }
        handler.node = new Node(190);
        handler.node.slots[1] = type;
        // The operands are read from src after the type code, so the two reads must stay in this
        // order.
        readOperands(src, handler.node);
    }

    /**
     * Type 6 only clears the flag on the slots[34] entry. Other types pick frames for the
     * slots[15] and slots[16] entries and set the slots[34] flag.
     */
    public static void applyLevel(int idx, byte type, int intensity, Node rec) {
        if (type != 6) {
            byte srcLevel = type;
            byte dstLevel = (byte) (srcLevel + 0);
            dstLevel -= 0;
            Node col = ((Node[]) rec.slots[15])[idx];
            int frame = 0;
            // Intensity 15 or more gives frame 7, 6 to 14 gives 6, 1 to 5 gives 5, -5 to 0 gives
            // 2, and -14 to -6 gives 3; so 8 gives frame 6 and -20 gives frame 4.
            if (intensity >= 15) { frame = 7; }
            else if (intensity >= 6) { frame = 6; }
            else if (intensity >= 1) { frame = 5; }
            else if (intensity >= -5) { frame = 2; }
            else if (intensity >= -14) { frame = 3; }
            else { frame = 4; }
            updateFrame(frame, col);
            col = ((Node[]) rec.slots[16])[idx];
            // The second entry's frame is the type value itself, since the two adjustments by zero
            // leave it unchanged.
            updateFrame(dstLevel, col);
            col = ((Node[]) rec.slots[34])[idx];
            setFlag(true, col);
        } else {
            Node col = ((Node[]) rec.slots[34])[idx];
            setFlag(false, col);
        }
    }

    /**
     * Releases each of the first int-field-0 frames in slots[8] and unlinks the slots[11] child,
     * then the record itself, before handing slots[9] to the root's slot-15 node and dropping
     * references.
     */
    public static void clearSubitems(Node rec) {
        for (int k = 0; k < CityUtil.getIntSlot6(0, rec); k++) {
            releaseFrame(((Node[]) rec.slots[8])[k]);
        }
        if (((Node) rec.slots[11]) != null) {
            linkNode(null, (Node) rec.slots[11]);
            rec.slots[11] = null;
        }
        linkNode(null, rec);
        Node root = getSlot15(getRootNode());
        CityUtil.updateIfNotNull((Node) rec.slots[9], root);
        rec.slots[9] = null;
        rec.slots[10] = null;
        rec.slots[7] = null;
    }

    /**
     * Commands 0 to 2 update a byte with 2, 0 and 1; commands 3 to 6 reset the route first and
     * then run steps 11, 12, 3 and 13 on slots[1]; any other command does nothing.
     */
    public static void dispatchCommand(int cmd, Node rec) {
        Node slot16 = getSlot16(getRootNode());
        Node lockedTarget = CityUtil.getSecondChildCopy(slot16);
        switch (cmd) {
            case 0: updateByte((byte) 2, rec); break;
            case 1: updateByte((byte) 0, rec); break;
            case 2: updateByte((byte) 1, rec); break;
            case 3: resetRoute(lockedTarget); runStep((byte) 11, (Node) rec.slots[1]); break;
            case 4: resetRoute(lockedTarget); runStep((byte) 12, (Node) rec.slots[1]); break;
            case 5: resetRoute(lockedTarget); runStep((byte) 3, (Node) rec.slots[1]); break;
            case 6: resetRoute(lockedTarget); runStep((byte) 13, (Node) rec.slots[1]); break;
        }
    }

    /**
     * Works only when the slots[17] node has flag 96; it attaches that node's slots[4] when after
     * is true and its slots[3] otherwise to the entry for slot.
     */
    public static void updateSlotLink(boolean after, int slot, Node rec) {
        if (hasFlag96((Node) rec.slots[17])) {
            Node target = (Node) CityUtil.nextOrCreate(slot, (Node) rec.slots[4]);
            Node nodeA = (Node) ((Node) rec.slots[17]).slots[3];
            if (after) { nodeA = (Node) ((Node) rec.slots[17]).slots[4]; }
            CityUtil.attachNode(target, nodeA);
        }
    }

    /**
     * Stores the mode, but when percent 5 of the active child is zero or less and the mode is not
     * 0 or 1, only that child is reset to mode 0 and nothing else runs.
     */
    private static void setMode2(byte mode, Node rec) {
        rec.mode = mode;
        Node root = getSlot16(getRootNode());
        Node activeChild = CityUtil.getChildThree(root);
        if (getPercent((byte) 5, activeChild) <= 0 && mode != 0 && mode != 1) {
            setMode((byte) 0, activeChild);
            return;
        }
        if (mode == 5) { popStack(rec); }
        Node t = resolveTarget(activeChild);
        t.mode = 0;
        byte subMode = 0;
        // The submode follows the mode: 4 gives 13, 2 gives 11, 3 gives 12, 1 gives 2, and all
        // others 0; mode 0 also clears child four of slots[1].
        if (mode == 0) { CityUtil.setChildFour((byte) 0, (Node) rec.slots[1]); }
        if (mode != 4) {
            subMode = 0;
        } else { subMode = 13; }
        if (mode != 2) {
            if (mode == 3) { subMode = 12; }
        } else { subMode = 11; }
        if (mode == 1) { subMode = 2; }
        setMode(subMode, rec);
        CityUtil.runTask(rec);
    }

    /**
     * Reading the mode also clears it, so a pending mode is reported only once; int field 1 equal
     * to 2 or 4 also counts as pending.
     */
    private static boolean hasPendingChanges(Node rec) {
        if (rec.type != 191) {
            short f = rec.mode;
            rec.mode = 0;
            boolean needed = (f != 0);
            if (!needed && (CityUtil.getIntSlot0(1, rec) == 2 || CityUtil.getIntSlot0(1, rec) == 4)) { needed = true; }
            return needed;
        }
        boolean any = false;
        // Type 191 groups check every child without stopping at the first hit, so each child's
        // mode is cleared on every call.
        for (int k = 0; k < CityUtil.getIntSlot0(0, rec); k++) {
            if (hasPendingChanges(((Node[]) rec.slots[1])[k])) { any = true; }
        }
        return any;
    }

    /**
     * Removes the head of a list whose head is in slots[2] and tail in slots[1], with next links
     * in each item's slots[1]. A single item clears both ends, and an empty list is left as is.
     */
    public static void unlinkFirst(Node rec) {
        Node item = (Node) rec.slots[2];
        if (item != null) {
            if (item == ((Node) rec.slots[1])) {
                rec.slots[2] = null;
                rec.slots[1] = null;
            } else {
                rec.slots[2] = (Node) item.slots[1];
                item.slots[1] = null;
            }
            // The removed item's int field 2 and the list's int field 0 count are both lowered by
            // one.
            CityUtil.setIntSlot(2, CityUtil.getIntSlot0(2, item) - 1, item);
            CityUtil.setIntSlot(0, CityUtil.getIntSlot0(0, rec) - 1, rec);
        }
    }

    /**
     * Measures the whole text only when both a text node and a graphics holder exist, and either
     * short field 1 is zero or slots[5] is set; the array sized from short field 4 gets only its
     * entry 0 here.
     */
    public static void computeWidths(boolean measuring, Node rec) {
        NodeHolder graphics = (NodeHolder) rec.slots[3];
        Node k = (Node) rec.slots[4];
        if (k != null && graphics != null) {
            if (getShortAtZero(1, rec) == 0 || ((short[]) rec.slots[5]) != null) {
                short count = getShortAtZero(4, rec);
                short[] ptr = new short[count];
                ptr[0] = (short) measureText(k, 0, CityUtil.lengthOfBytes((byte[]) k.slots[0]), measuring, graphics);
                rec.slots[6] = ptr;
            }
        }
    }

    /**
     * A nonzero cost in field 1 sets arrangeRows' flag. The list then refreshes at the index of
     * the kind held in the root's slots[19].
     */
    public static void finishStep(Node rec) {
        short limRight = (short) computeCost(1, rec);
        CityUtil.arrangeRows((Node) rec.slots[7], 7, 14, limRight != 0);
        CityUtil.refreshNode(rec);
        Node catRec = getRootNode();
        Node iconSrc = (Node) catRec.slots[19];
        int activeKind = CityUtil.getKind(iconSrc);
        int idx = findIndexOf(activeKind, rec);
        refreshList(idx, rec);
    }

    /**
     * Types other than 54 use the base value as is; type 54 adds a level from bracket 2, or from
     * bracket 3 when clamped, looked up on the active child's modifiers.
     */
    public static int effectiveValue(Node rec) {
        if (rec.type != 54) {
            return CityUtil.baseValue(rec);
        }
        int base = CityUtil.baseValue(rec);
        Node modifiers = CityUtil.getModifiers(CityUtil.getChildThree(getSlot16(getRootNode())));
        int value;
        if (isClamped(rec)) {
            // Clamped variant stays within 1..3
            int bounded = base + lookupLevel((byte) 3, modifiers);
            // For example, base 2 plus level 2 becomes 3, and base 0 plus level 0 becomes 1.
            if (3 < bounded) { bounded = 3; }
            value = bounded;
            if (1 > bounded) { value = 1; }
        } else {
            value = base + lookupLevel((byte) 2, modifiers);
        }
        return value;
    }

    /**
     * The base bonus is 2 only for an eligible owner whose counter 2 is already zero; a positive
     * counter is lowered by one and gives 0.
     */
    public static void awardBonus(Reward reward) {
        Node owner = reward.owner;
        int base;
        if (!isEligible(owner)) {
            base = 0;
        } else if (CityUtil.getCounter(2, owner) > 0) {
            setIntAt(2, CityUtil.getCounter(2, owner) - 1, owner);
            base = 0;
        } else {
            base = 2;
        }
        int amount = reward.amount;
        int percent = 0;
        switch (CityUtil.gradeOf(reward.grade)) {
            case 0: percent = 0; break; case 1: percent = 0; break;
            case 2: percent = 0; break; case 3: percent = 0; break;
            case 4: percent = 5; break; case 5: percent = 10; break;
            case 6: percent = 20; break; default: break;
        }
        // Integer division truncates, so with base 2 even the 20 percent grade adds 2 * 20 / 100 =
        // 0, and the total bonus is 2.
        reward.amount = amount + (base + percent * base / 100);
        CityUtil.applyReward(effectiveValue(reward.owner), reward);
    }

    private static void rebuildStructures(boolean flag, Node rec) {
        // Scan the map for tiles that encode a structure index
        for (int y = 57; y >= 13; y--) {
            for (int x = 72; x >= 23; x--) {
                byte tile = tileAt(x, y, rec);
                if (44 <= tile && tile <= 94) {
                    short index = (short) (tile - 44);
                    if (index < 40 && CityUtil.canPlace(x, y, CityUtil.templateFor(index, (Node) rec.slots[4]), rec)) {
                        placeStructure(index, x, y, flag, rec);
                    }
                }
            }
        }
    }

    /**
     * Unless the level is 2, clears a size-by-size block reaching left and up from the building's
     * anchor cell: size 2 at 10,8 clears 10,8, 9,8, 10,7 and 9,7.
     */
    private static void placeOnMap(Node building, Node map) {
        prepareFootprint(building, true, map);
        if ((byte) building.level != 2) {
            for (int dy = 0; dy < CityUtil.getSize(building); dy++) {
                for (int dx = 0; dx < CityUtil.getSize(building); dx++) {
                    CityUtil.setCell(CityUtil.getShortG1(building) - dx, CityUtil.getShortG(building) - dy, false, map);
                }
            }
        }
        // The area is marked after the cells are cleared, and map mode 1 is set last.
        CityUtil.markArea(CityUtil.getShortG1(building), CityUtil.getShortG(building), CityUtil.getSize(building), map);
        map.mode = 1;
    }
}
