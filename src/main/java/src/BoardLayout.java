/*
 * Static helpers that lay out, link and refresh a tree of generic ClassFile nodes, dispatching on
 * each node's tag to decide which numbered slot holds the next node or what to reset. They
 * position panel rows and borders, rebuild screens and attach text, keep a sorted doubly linked
 * list and a grid footprint, clamp statistics in 16.16 fixed point and clip sprite drawing to a
 * target area. Several routines search a player's cells, held as three groups in slots[3] with
 * their counts in slots[4], from a random start with wrap-around, and bump the chosen cell's usage
 * counter. Many calls write to the shared root from getRoot(), such as its chain in slots[6] and
 * its flag 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardLayout {

    // Gives every slot that needs one a unit; false if such a slot is left without one
    private static boolean assignUnits(ClassFile owner) {
        // Starts true and is cleared when any needing slot stays unfilled, but the loop still goes
        // on so every slot gets a try.
        boolean allAssigned = true;
        for (int i = 0; i < CityDataLoader.getIntAt0(3, owner); i++) {
            Slot slot = ((Slot[]) owner.slots[1])[i];
            // Skips slots that already hold a unit, and slots that have neither a target nor bit
            // 25 set in their bits.
            if (slot.unit != null || !(slot.target != null || CityDataLoader.isBitSet(25, slot.bits))) continue;
            ClassFile player = CityDataLoader.getSlot0(getCurrentPlayer());
            ClassFile chosen = null;
            boolean found = false;
            short start = 0;
            // With a count of zero, start stays 0 and the loop below never runs, so randomRange is
            // not asked for the range 0 to -1.
            if (((short[]) player.slots[4])[0] > 0)
                start = CityDataLoader.randomRange((short) 0, (short) (((short[]) player.slots[4])[0] - 1));
            // Visits each group-0 cell once, wrapping with modulo; with 4 cells and start 2 the
            // order is 2, 3, 0, 1.
            for (int k = 0; k < ((short[]) player.slots[4])[0] && !found; k++) {
                ClassFile candidate = ((ClassFile[][]) player.slots[3])[0][(k + start) % ((short[]) player.slots[4])[0]];
                byte state = resolveState(candidate);
                int spare = 0;
                if (isUsable(candidate))
                    spare = CityDataLoader.computeCost(candidate) - getLoad(candidate);
                // Any cell with spare capacity becomes the pick, but the search only stops on one
                // whose state is 0, so if none has state 0 the last spare cell visited wins.
                if (spare > 0) {
                    chosen = candidate;
                    if (state == 0)
                        found = true;
                }
            }
            // Counts one more user on the chosen cell through its slot-2 value at index 1.
            if (chosen != null)
                CityDataLoader.setSlot2(1, CityDataLoader.getIntAt2(1, chosen) + 1, chosen);
            slot.unit = chosen;
            // No cell had spare capacity, so the slot is clamped and the method will return false.
            if (slot.unit == null) {
                CityDataLoader.clampValue(slot);
                allAssigned = false;
            }
        }
        return allAssigned;
    }

    public static void arrangeRows(ClassFile panel) {
        ClassFile body = getSubNode(0, panel);
        ClassFile border = getSubNode(1, panel);
        ClassFile leftEdge = getSubNode(0, border);
        ClassFile rightEdge = getSubNode(1, border);
        short width = getShort0(panel);
        short height = CityDataLoader.getExtent(panel);
        short edgeWidth = getShort0(leftEdge);
        short edgeY = CityDataLoader.getCount(leftEdge);
        // Leaves room for both edges plus one pixel each side; with width 176 and edgeWidth 8,
        // innerWidth is 158 and the body spans x 9 to 167.
        int innerWidth = (width - edgeWidth * 2) - 2;
        setPosition((short) (edgeWidth + 1), (short) 0, body);
        CityDataLoader.setPosition((short) innerWidth, height, body);
        // The edges and body are also kept in slots 7 to 9 of the panel.
        panel.slots[7] = rightEdge;
        panel.slots[8] = leftEdge;
        panel.slots[9] = body;
        CityDataLoader.setPosition(width, height, border);
        setPosition((short) 0, (short) 0, border);
        setPosition((short) 0, edgeY, leftEdge);
        // The right edge sits flush with the panel's right side; both edges share the left edge's
        // getCount value as their y.
        setPosition((short) (width - edgeWidth), edgeY, rightEdge);
        int rowCount = getIntAt5(1, panel);
        int x = 0;
        // Rows are laid side by side, each innerWidth wide, so row k starts at k times innerWidth;
        // vertically each is centred in the body, e.g. body 100 and row 40 give y 30.
        for (int k = 0; k < rowCount; k++) {
            ClassFile row = getChildAt(k, panel);
            CityDataLoader.setPosition((short) innerWidth, CityDataLoader.getExtent(row), row);
            setPosition((short) x, (short) ((CityDataLoader.getExtent(body) - CityDataLoader.getExtent(row)) / 2), row);
            // Each row is reparented into the body, and its subnode 0 gets the same size as the
            // row.
            setOwner(body, row);
            ClassFile rowContent = getSubNode(0, row);
            CityDataLoader.setPosition((short) innerWidth, CityDataLoader.getExtent(row), rowContent);
            x += innerWidth;
        }
        // Items are laid out only after every row is placed, then flag 0 is cleared.
        CityDataLoader.layoutItems(panel);
        setFlagOff(0, panel);
    }

    public static void rebuildLayout(ClassFile screen) {
        ClassFile items = (ClassFile) screen.slots[4];
        ClassFile first = (ClassFile) CityDataLoader.getItem(3, items);
        ClassFile second = (ClassFile) CityDataLoader.getItem(4, items);
        // Items 3 and 4 of the screen's list take their modes from the screen's int values 8 and
        // 6.
        CityDataLoader.setMode8((byte) CityDataLoader.getIntAt0(8, screen), first);
        CityDataLoader.setMode8((byte) CityDataLoader.getIntAt0(6, screen), second);
        arrangeRows((ClassFile) screen.slots[7]);
        // Tag 79 picks its text by int 7 and relinks it into list item 6 with a new ClassFile(67)
        // and false; other tags pick by int 9 and use slots 10 and 13 with true.
        if (screen.tag != 79) {
            ClassFile list = (ClassFile) screen.slots[4];
            // The returned item is discarded; only the call is made.
            CityDataLoader.getItem(2, list);
            ClassFile text = (ClassFile) CityDataLoader.getItem(CityDataLoader.getIntAt0(9, screen), list);
            CityDataLoader.relinkNodes((ClassFile) screen.slots[10], text, true, (ClassFile) screen.slots[13]);
        } else {
            ClassFile list = (ClassFile) screen.slots[4];
            ClassFile text = (ClassFile) CityDataLoader.getItem(CityDataLoader.getIntAt0(7, screen), list);
            CityDataLoader.relinkNodes((ClassFile) CityDataLoader.getItem(6, (ClassFile) screen.slots[4]),
                    text, false, new ClassFile(67));
        }
        refreshSlots(screen);
    }

    public static void appendToChain(ClassFile node) {
        // These five tags delegate to an inner node; any other tag is treated as a chain and
        // swapped into the root.
        switch (node.tag) {
            case 172:
            case 36:
            case 54:
            case 71:
            case 150:

                // A delegating node without slots[7] records the root's current chain there before
                // descending, that is the chain about to be replaced.
                if ((ClassFile) node.slots[7] == null) {
                    ClassFile head = (ClassFile) getRoot().slots[6];
                    node.slots[7] = head;
                }
                ClassFile inner;
                switch (node.tag) {
                    case 36:
                        inner = (ClassFile) node.slots[13];
                        break;

                    default:
                        inner = (ClassFile) node.slots[11];
                        break;

                    // Tag 150 prefers slots[19] when its getIntAt5(1) is positive, else slots[31];
                    // tag 36 uses slots[13], the others slots[11].
                    case 150:
                        if (getIntAt5(1, (ClassFile) node.slots[19]) > 0)
                            inner = (ClassFile) node.slots[19];
                        else
                            inner = (ClassFile) node.slots[31];
                        break;
                }
                appendToChain(inner);
                break;

            default:
                ClassFile root = getRoot();
                ClassFile newChain = resolveTarget(node);
                ClassFile oldChain = (ClassFile) root.slots[6];
                root.slots[6] = newChain;
                int newLength = 0;
                ClassFile cursor = newChain;
                // The do-while counts the starting node before following getChildFor, so a
                // one-node chain has length 1.
                do {
                    newLength++;
                    cursor = CityDataLoader.getChildFor(cursor);
                } while (cursor != null);
                int oldLength = 0;
                cursor = oldChain;
                do {
                    oldLength++;
                    cursor = CityDataLoader.getChildFor(cursor);
                } while (cursor != null);
                // Passes the signed length difference; a new chain of 5 and an old one of 3 give
                // 2, the reverse gives -2.
                CityDataLoader.moveBetween(oldChain, newChain, newLength - oldLength);
                break;
        }
    }

    // Advances the cursor by the given step across the three groups and returns the cell there
    public static ClassFile pickCell(int step, ClassFile grid) {
        // Group (size) and index (int slot 0) are reset first, so the step is always measured from
        // cell 0 of group 0.
        grid.size = 0;
        CityDataLoader.setSlot1(0, 0, grid);
        int total = 0;
        for (int group = 0; group < 3; group++)
            total += ((short[]) grid.slots[4])[(byte) group];
        // With no cells at all the step is ignored and cell [0][0] is returned.
        if (total > 0) {
            CityDataLoader.setSlot1(0, CityDataLoader.getIntAt1(0, grid) + step, grid);
            // Subtracts group counts while the index overruns, moving to the next group and
            // wrapping after group 2; counts {2,0,3} with step 4 go 4 to 2 in group 1, then 2 in
            // group 2, giving cell [2][2].
            while (CityDataLoader.getIntAt1(0, grid) >= ((short[]) grid.slots[4])[(byte) grid.size]) {
                CityDataLoader.setSlot1(0, CityDataLoader.getIntAt1(0, grid) - ((short[]) grid.slots[4])[(byte) grid.size], grid);
                grid.size = (byte) ((byte) grid.size + 1);
                if (3 <= (byte) grid.size)
                    grid.size = 0;
            }
        }
        return ((ClassFile[][]) grid.slots[3])[(byte) grid.size][CityDataLoader.getIntAt1(0, grid)];
    }

    public static void handleStateChange(ClassFile node) {
        // The default only resets the slot; tag 141 also places the branch root afterwards.
        switch (node.tag) {
            default:
                resetSlot(node);
                break;

            case 141:
                resetSlot(node);
                placeBranchRoot(node);
                break;

            case 103:
                // Tag 103 runs the stage, stops running, sets int 1 to 3000, then resets
                // thresholds before refreshing values, and never calls resetSlot.
                CityDataLoader.runStage((ClassFile) node.slots[1]);
                setRunning(false, node);
                setSlot2(1, 3000, node);
                CityDataLoader.resetThresholds(node);
                CityDataLoader.refreshValues(node);
                break;

            case 126:
                resetSlot(node);
                byte mode = 0;
                byte itemIndex = 0;
                // Shift 0, 1 and 2 select label items 45, 47 and 46 with modes 18, 21 and 20; any
                // other shift leaves both at 0.
                switch ((byte) node.shift) {
                    case 0:
                        itemIndex = 45;
                        mode = 18;
                        break;

                    case 1:
                        itemIndex = 47;
                        mode = 21;
                        break;

                    case 2:
                        itemIndex = 46;
                        mode = 20;
                        break;
                }
                // The screen in slots[2] gets its items 43 and 44 restyled and its slots[13] panel
                // rearranged before the label is attached and slots[12] is laid out again.
                ClassFile screen = (ClassFile) node.slots[2];
                ClassFile items = (ClassFile) screen.slots[10];
                ClassFile first = (ClassFile) CityDataLoader.getItem(43, items);
                ClassFile second = (ClassFile) CityDataLoader.getItem(44, items);
                CityDataLoader.setMode8(mode, first);
                CityDataLoader.setMode8((byte) 19, second);
                arrangeRows((ClassFile) screen.slots[13]);
                ClassFile label = (ClassFile) CityDataLoader.getItem(itemIndex, (ClassFile) screen.slots[10]);
                ClassFile target = (ClassFile) screen.slots[15];
                attachChild(new ClassFile(label, 12), target);
                CityDataLoader.layoutItems((ClassFile) screen.slots[12]);
                break;
        }
    }

    public static void buildVersionInfo(ClassFile screen) {
        // Text is assembled in order as title item 4, the version string, then footer item 5.
        ClassFile info = new ClassFile(12);
        ClassFile title = (ClassFile) CityDataLoader.getItem(4, (ClassFile) screen.slots[4]);
        appendText(title, info);
        ClassFile dot = new ClassFile(CityDataLoader.fromString("."), 12);
        // The version is built from three numeric pieces joined by the dot, with the same dot node
        // appended twice.
        ClassFile version = new ClassFile((byte) 1, 12);
        appendText(dot, version);
        ClassFile minor = new ClassFile((byte) 18, 12);
        appendText(minor, version);
        appendText(dot, version);
        ClassFile build = new ClassFile((short) 46);
        appendText(build, version);
        ClassFile versionText = new ClassFile(version, 12);
        ClassFile propertyName = CityDataLoader.fromString("MIDlet-Version");
        String s = "NULL";

        // Reads the MIDlet-Version attribute from the MIDlet held in currentNode.slots[5]; a
        // NullPointerException on the way leaves s as "NULL".
        try {
            s = ((simcitysocieties) CityDataLoader.currentNode.slots[5]).getAppProperty(asString(propertyName));
        } catch (NullPointerException e) {
        }
        // getAppProperty returns null when the attribute is absent, so this keeps the comparison
        // below on a real string.
        if (s == null)
            s = "NULL";
        // When the built version differs from the attribute, "-Error" is appended to the shown
        // version; a match shows it plain.
        if (!CityDataLoader.sameBytes(versionText, new ClassFile(CityDataLoader.fromString(s), 12)))
            appendText(CityDataLoader.fromString("-Error"), versionText);
        appendText(versionText, info);
        ClassFile footer = (ClassFile) CityDataLoader.getItem(5, (ClassFile) screen.slots[4]);
        appendText(footer, info);
        CityDataLoader.relinkNodes((ClassFile) screen.slots[7], info, true, (ClassFile) screen.slots[8]);
    }

    public static void insertNodeIntoGrid(ClassFile node, ClassFile grid) {
        // Clears the node's square footprint counting back from (depth, size); length 2 at (5,7)
        // checks (5,7), (5,6), (4,7) and (4,6), detaching and disposing any occupant.
        for (int i = 0; i < getLength(node); i++)
            for (int j = 0; j < getLength(node); j++) {
                ClassFile occupant = findIndex(CityDataLoader.getDepth(node) - i, getSize(node) - j, grid);
                if (occupant != null) {
                    updateChildren(occupant, (ClassFile) grid.slots[3]);
                    disposeTask(occupant);
                }
            }
        // slots[6] is the list head; slots[0] links forward and slots[1] back, and nodes stay
        // sorted by computeIndex.
        ClassFile previous = (ClassFile) grid.slots[6];
        ClassFile next = (ClassFile) previous.slots[0];
        int order = CityDataLoader.computeIndex(node);
        // The >= test puts a node after existing ones with an equal index, so equal entries keep
        // insertion order.
        for (; next != null && order >= CityDataLoader.computeIndex(next); next = (ClassFile) next.slots[0])
            previous = next;
        previous.slots[0] = node;
        node.slots[1] = previous;
        // When inserting at the tail, the node's forward link is left as it was.
        if (next != null) {
            next.slots[1] = node;
            node.slots[0] = next;
        }
        // Unless the flags byte is 2, every footprint cell is marked false; the swapped i and j
        // cover the same square.
        if ((byte) node.flags != 2) {
            for (int i = 0; i < getLength(node); i++) {
                for (int j = 0; j < getLength(node); j++)
                    setFlag(CityDataLoader.getDepth(node) - j, getSize(node) - i, false, grid);
            }
        }
        grid.mode = 1;
    }

    public static int clampRange(byte index, ClassFile stats) {
        int min, max, delta;
        // Index 0 adds a 16.16 product of rate slots[2][0] and base slots[3][0] to the base,
        // clamped to 0..500; base 200 with rate 32768 gives 300.
        if (index == 0) {
            min = 0;
            max = 500;
            delta = (((int[]) stats.slots[2])[index] * ((int[]) stats.slots[3])[0]) >> 16;
        } else if (index == 1) {
            // Index 1 is bounded by plus or minus 100 times the clamped index-0 value, which is
            // computed twice here.
            min = (-100) * clampRange((byte) 0, stats);
            max = 100 * clampRange((byte) 0, stats);
            delta = (((int[]) stats.slots[2])[index] * (200 * CityDataLoader.getIntAt0(3, stats))) >> 16;
        } else {
            // Other indexes are clamped between 0 and the clamped index-0 value.
            min = 0;
            max = clampRange((byte) 0, stats);
            delta = (((int[]) stats.slots[2])[index] * CityDataLoader.getIntAt0(3, stats)) >> 16;
        }
        // The shift is arithmetic, so a negative product rounds down rather than toward zero.
        int value = ((int[]) stats.slots[3])[index] + delta;
        if (min > value)
            value = min;
        if (max < value)
            value = max;
        return value;
    }

    public static void drawSprite(Bounds sprite, short x, short y, short srcX, short srcY, short width, short height, ClassFile target) {
        // Shorts 1 and 2 of the target act as a translation added to the requested position.
        short left = (short) (x + CityDataLoader.getShortAt(1, target));
        short top = (short) (y + CityDataLoader.getShortAt(2, target));
        short clipLeft = left;
        short clipTop = top;
        short clipWidth = width;
        short clipHeight = height;
        // Only mode 0 clips against the target area (shift, flags, short 0 width, size height);
        // other modes draw the whole width and height.
        if (target.mode == 0) {
            short areaLeft = target.shift;
            short areaTop = target.flags;
            int areaRight = areaLeft + CityDataLoader.getShortAt(0, target);
            int right = left + width;
            int areaBottom = areaTop + target.size;
            int bottom = top + height;
            if (areaLeft > left)
                clipLeft = areaLeft;
            if (areaTop > top)
                clipTop = areaTop;
            if (areaRight < right)
                right = areaRight;
            if (areaBottom < bottom)
                bottom = areaBottom;
            clipWidth = (short) (right - clipLeft);
            clipHeight = (short) (bottom - clipTop);
        }
        // An empty intersection draws nothing.
        if (clipWidth <= 0 || clipHeight <= 0)
            return;
        // The sprite must be an ImageDrawable; any other Bounds fails the cast.
        Image image = ((ImageDrawable) sprite).image;
        CityDataLoader.setClip2(clipLeft, clipTop, clipWidth, clipHeight, target);
        ((Graphics) target.slots[2]).drawImage(image, clipLeft - (srcX + (clipLeft - left)), clipTop - (srcY + (clipTop - top)), 20);
    }

    public static boolean hasLinkedNode(ClassFile node) {
        // Follows one link slot per tag recursively; a null link gives false, tag 165 answers by
        // its mode (not 0 and not 6), and tag 123 only by whether slots[1] is set.
        switch (node.tag) {
            case 90:
                ClassFile linked8 = (ClassFile) node.slots[8];
                return linked8 != null && hasLinkedNode(linked8);

            case 24:
                ClassFile linked1 = (ClassFile) node.slots[1];
                return linked1 != null && hasLinkedNode(linked1);

            case 176:
                ClassFile linked3 = (ClassFile) node.slots[3];
                return linked3 != null && hasLinkedNode(linked3);

            case 165:
                return (byte) node.mode != 6 && (byte) node.mode != 0;

            case 123:
                ClassFile linked = (ClassFile) node.slots[1];
                return linked != null;

            default:
                ClassFile linked4 = (ClassFile) node.slots[4];
                return linked4 != null && hasLinkedNode(linked4);
        }
    }

    private static void removeRandomSlots(int count, ClassFile owner) {
        for (int k = 0; k < count; k++) {
            short index = CityDataLoader.randomRange((short) 0, (short) (CityDataLoader.getIntAt0(3, owner) - 1));
            Slot slot = ((Slot[]) owner.slots[1])[index];
            // The slot's target and unit are released before the slot is dropped.
            if (slot.target != null)
                CityDataLoader.releaseSlot(slot);
            if (slot.unit != null)
                releaseSlot(slot);
            ((Slot[]) owner.slots[1])[index] = null;
            // After the count drops, later slots shift left and the freed end gets a new Slot;
            // count 4 removing index 1 moves 2 and 3 down and fills index 3.
            setSlot2(3, CityDataLoader.getIntAt0(3, owner) - 1, owner);
            for (int l = index; l < CityDataLoader.getIntAt0(3, owner); l++)
                ((Slot[]) owner.slots[1])[l] = ((Slot[]) owner.slots[1])[l + 1];
            ((Slot[]) owner.slots[1])[CityDataLoader.getIntAt0(3, owner)] = new Slot();
            // Int 0 is lowered when the removed index was at or past it minus one; with int 0 at
            // 3, removing index 2 makes it 2.
            if (index + 1 >= CityDataLoader.getIntAt0(0, owner))
                setSlot2(0, CityDataLoader.getIntAt0(0, owner) - 1, owner);
        }
    }

    public static void computeOffset(short[] offset, ClassFile node, boolean alignEnd, ClassFile viewport) {
        int dx = 0;
        int dy = 0;
        int sumX = 0;
        int sumY = 0;
        ClassFile ancestor;
        // Sums each ancestor's position minus its scroll (shorts 3 and 4) up to the viewport;
        // reaching null instead means the node is outside it and the offset is zero.
        for (ancestor = CityDataLoader.getChildFor(node); ancestor != null && ancestor != viewport; ancestor = CityDataLoader.getChildFor(ancestor)) {
            sumX += CityDataLoader.getBaseKind(ancestor) - CityDataLoader.getShortAt(3, ancestor);
            sumY += CityDataLoader.getCount(ancestor) - CityDataLoader.getShortAt(4, ancestor);
        }

        if (ancestor == null) {
            offset[0] = 0;
            offset[1] = 0;
            return;
        }
        // startX is the node's left relative to the viewport's visible left; endX is how far its
        // right edge passes the viewport's right.
        int startX = sumX + CityDataLoader.getBaseKind(node) - CityDataLoader.getShortAt(3, viewport);
        int startY = sumY + CityDataLoader.getCount(node) - CityDataLoader.getShortAt(4, viewport);
        int endX = startX + getShort0(node) - CityDataLoader.getShortAt(0, viewport);
        int endY = startY + CityDataLoader.getExtent(node) - viewport.size;
        boolean wider = getShort0(node) > CityDataLoader.getShortAt(0, viewport);
        boolean taller = CityDataLoader.getExtent(node) > viewport.size;
        // A node larger than the viewport aligns to its start or end per alignEnd; a smaller one
        // scrolls just enough, e.g. viewport width 100 at scroll 0 and node x 120 width 30 give dx
        // 50.
        if (wider)
            dx = alignEnd ? endX : startX;
        else {
            if (startX < 0)
                dx = startX;
            if (endX > 0)
                dx = endX;
        }
        if (taller)
            dy = alignEnd ? endY : startY;
        else {
            if (startY < 0)
                dy = startY;
            if (endY > 0)
                dy = endY;
        }
        offset[0] = (short) dx;
        offset[1] = (short) dy;
    }

    private static void placeBranch(ClassFile node) {
        ClassFile source = (ClassFile) getParent(node).slots[0];
        // The amount comes from the parent's slots[0]: tagged cells for tag 44, otherwise free
        // slots.
        int value = (source.tag == 44) ? countTags(source) : countFreeSlots(source);
        CityDataLoader.addCapped(value, node);
        ClassFile parent = CityDataLoader.findParent(node);
        // Recursion climbs through findParent until an ancestor tagged ';', so ancestors are
        // updated before this node's int 2 is incremented.
        if (parent.tag != ';')
            placeBranch(parent);
        else {
            int cut = CityDataLoader.getIntAt0(1, parent) * 0 / 100;
            setSlot2(1, CityDataLoader.getIntAt0(1, parent) - cut, parent);
        }
        setSlot2(2, CityDataLoader.getIntAt0(2, node) + 1, node);
        ClassFile counter = (ClassFile) node.slots[3];
        // The counter in slots[3] is decremented but never below zero.
        if (CityDataLoader.getIntAt0(0, counter) > 0)
            setSlot2(0, CityDataLoader.getIntAt0(0, counter) - 1, counter);
        if (node.size == 0)
            node.mode = 1;
    }

    public static void refreshNode(ClassFile node) {
        switch (node.tag) {
            // Tag 140 clears int 2 and sets size to 1.
            case 140:
                setSlot2(2, 0, node);
                node.size = 1;
                break;

            case 105:
                ClassFile target = (ClassFile) node.slots[0];
                // Returning before acquireLock keeps the lock and decrementCounter paired.
                if (target == null)
                    return;
                CityDataLoader.acquireLock();
                boolean matched = true;
                // The target is reset unless the node is neither matched nor active.
                if (!CityDataLoader.isMatched(node) && !isActive(node))
                    matched = false;
                if (matched) {
                    resetState((ClassFile) node.slots[0]);
                    node.shift = 0;
                }
                CityDataLoader.decrementCounter();
                break;

            case 98:
                // Tag 98 hands int 1 to the child in slots[3] as its int 2, zeroes its slot-1
                // value, refreshes it recursively, then unregisters the item in slots[2].
                ClassFile child = (ClassFile) node.slots[3];
                setSlot2(2, CityDataLoader.getIntAt0(1, node), child);
                setSlot1(0, 0, child);
                refreshNode(child);
                CityDataLoader.unregisterItem((ClassFile) node.slots[2]);
                break;

            case 25:
                CityDataLoader.applyEffect(0, node);
                break;

            default:
                // Zeroing short 6 before unregistering means repeated calls unregister the node
                // only once.
                if ((byte) CityDataLoader.getShortAt(6, node) != 0) {
                    writeByte(6, (short) 0, node);
                    CityDataLoader.unregisterItem(node);
                }
                break;
        }
    }

    public static void attachChild(ClassFile child, ClassFile container) {
        // Non-14 containers store the text in slots[4], rewrap it, activate when short 1 is 0 and
        // mark the root with flag 6.
        if (container.tag != 14) {
            container.slots[4] = child;
            CityDataLoader.wrapText(container);
            if (CityDataLoader.getShortAt(1, container) == 0)
                setActive(true, container);
            short line = 0;
            // Points short 3 at the last wrapped line; 5 lines give 4, and zero or fewer give 0.
            if (CityDataLoader.getShortAt(4, container) <= 0)
                line = 0;
            else
                line = (short) (CityDataLoader.getShortAt(4, container) - 1);
            writeByte(3, line, container);
            CityDataLoader.setFlag6(true, getRoot());
        } else if (!CityDataLoader.sameBytes((ClassFile) ((ClassFile) container.slots[2]).slots[4], child)) {
            ClassFile inner = (ClassFile) container.slots[2];
            attachChild(new ClassFile(child, 12), inner);
            CityDataLoader.releaseNodeRefs((ClassFile) container.slots[1]);
        }
    }

    public static void setActive3(boolean active, ClassFile node) {
        // Tag 128 forwards to slots[14]; tag 31 sets item 0's owner to the root or null and always
        // writes mode.
        switch (node.tag) {
            case 128:
                setActive3(active, (ClassFile) node.slots[14]);
                break;

            case 31:
                ClassFile item = (ClassFile) CityDataLoader.getItem(0, (ClassFile) ((ClassFile) node.slots[0]).slots[1]);
                if (active)
                    setOwner(getRoot(), item);
                else
                    setOwner(null, item);
                node.mode = (short) (active ? 1 : 0);
                break;

            default:
                // Other tags change mode and set the root's flag 6 only when the state actually
                // changes.
                if (node.mode != (active ? 1 : 0)) {
                    node.mode = (short) (active ? 1 : 0);
                    if (node.tag == 139 && CityDataLoader.isActiveNode(node) && CityDataLoader.getShortAt(1, node) != 0)
                        CityDataLoader.setFlag6(true, getRoot());
                    CityDataLoader.setFlag6(true, getRoot());
                }
                break;
        }
    }

    private static int countTags(ClassFile grid) {
        int total = 0;
        // Sums over all three groups; usable default cells give 2 plus a type-5 count when not
        // exempt and scoring at least 0, clamped at 0.
        for (int group = 0; group < 3; group++) {
            for (int k = 0; k < ((short[]) grid.slots[4])[group]; k++) {
                ClassFile cell = ((ClassFile[][]) grid.slots[3])[group][k];
                switch (cell.tag) {
                    default:
                        if (!isUsable(cell))
                            continue;
                        int value = 2;
                        if (!isExempt(cell) && CityDataLoader.computeScore(cell) >= 0)
                            value = 2 + CityDataLoader.countByType((byte) 5, getCounts(CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot()))));
                        if (value < 0)
                            value = 0;
                        total += value;
                        break;

                    case 147:
                        // Tag 147 counts twice its usage value only when not usable.
                        if (!isUsable(cell))
                            total += 2 * CityDataLoader.getIntAt2(1, cell);
                        break;

                    case 89:
                        if (isUsable(cell))
                            total += 3;
                        break;

                    case 102:
                        // Each tag-102 cell subtracts 1, so the total can be negative.
                        total--;
                        break;
                }
            }

        }

        return total;
    }

    // Picks a target for the slot if it has none; true when it has one
    private static boolean ensureSlotTarget(Slot slot) {
        boolean hasTarget = slot.target != null;
        if (!hasTarget) {
            ClassFile player = CityDataLoader.getSlot0(getCurrentPlayer());
            ClassFile chosen = null;
            boolean found = false;
            short start = 0;
            // Searches group 2 from a random start and takes the first usable cell whose cost
            // exceeds its load, with no state check.
            if (((short[]) player.slots[4])[2] > 0)
                start = CityDataLoader.randomRange((short) 0, (short) (((short[]) player.slots[4])[2] - 1));
            for (int j = 0; j < ((short[]) player.slots[4])[2] && !found; j++) {
                ClassFile candidate = ((ClassFile[][]) player.slots[3])[2][(j + start) % ((short[]) player.slots[4])[2]];
                boolean available = isUsable(candidate) && CityDataLoader.computeCost(candidate) > getLoad(candidate);
                if (available) {
                    chosen = candidate;
                    found = true;
                }
            }

            if (chosen != null)
                CityDataLoader.setSlot2(1, CityDataLoader.getIntAt2(1, chosen) + 1, chosen);
            slot.target = chosen;
        }
        return slot.target != null;
    }

    // Width of a run of text, leaving out trailing line breaks and unprintable bytes
    private static int encodeText(ClassFile text, int start, int length, boolean flag, Frame frame) {
        Frame font = frame.base;
        Table glyphs = frame.table;
        int pos = start;
        int remaining = length;
        int width = 0;

        // A negative length means the rest of the text from start.
        if (remaining < 0)
            remaining = lengthOf((byte[]) text.slots[0]) - start;
        if (remaining > 0) {
            boolean first = true;

            // Skip trailing special chars
            byte last;
            // Trims trailing bytes that are -1, 10 or map to 255 in the font, stopping at 0; three
            // bytes ending in 10 measure as two.
            do {
                last = ((byte[]) text.slots[0])[(start + remaining) - 1];
            } while ((last == -1 || last == 10 || lookupValue(last, font) == 255) && --remaining > 0);

            // Process each character - compute width
            while (remaining-- > 0) {
                byte ch = ((byte[]) text.slots[0])[pos++];
                // Each width is told whether the byte is first and whether it is last, since
                // remaining is already decremented.
                int charWidth = CityDataLoader.computeWidth(glyphs, ch, first, remaining <= 0, flag, font);
                first = false;
                width += charWidth;
            }
        }
        return width;
    }

    // Update active flag based on game state and conditions
    public static void updateActiveFlag(ClassFile node) {
        ClassFile current = CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot()));
        // Ready needs the current node's slots[3].slots[2] set and isRootChain true.
        boolean ready = ((ClassFile) current.slots[3]).slots[2] != null && isRootChain(current);
        // With flag 7 set, an inactive target is activated only when ready, and an active one
        // stays active while ready.
        if (isFlagSet7(node) && (!CityDataLoader.isActiveNode((ClassFile) node.slots[14]) || ready)) {
            if (!CityDataLoader.isActiveNode((ClassFile) node.slots[14]) && ready)
                setActive3(true, (ClassFile) node.slots[14]);
            return;
        }
        // Reached when flag 7 is clear or the target is active but not ready; a set target is then
        // deactivated.
        if ((ClassFile) node.slots[14] != null)
            setActive3(false, (ClassFile) node.slots[14]);
    }
}
