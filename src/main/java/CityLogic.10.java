/**
 * Static routines that act on PlaybackTask objects according to their integer identityMode,
 * reading and writing the tasks' untyped slots arrays, positions and flags, mostly through
 * CityUtil. dispatchInstruction routes a node into a target by the target's mode, and
 * layoutChildren ends by calling it with a fresh mode-132 task so that the rebuilt row of entries
 * is laid out. runStep calls itself for ops 5 and 1, so those ops also serve as sub-steps of other
 * ops. Several paths share state held by the task returned from getRootNode(). applyCommand pairs
 * a save pass (flag false) with an apply pass (flag true) through the int array in node.slots[2].
 */
public final class CityLogic {

    /**
     * Chooses an action from target.identityMode, and the default copies state from node into
     * target. Modes 43, 158 and 189 keep a reference to node in a slot of target instead of
     * copying it.
     */
    public static void dispatchInstruction(PlaybackTask node, PlaybackTask target) {
        switch (target.identityMode) {
            case 7:
            {
                CityUtil.applyToNode(node, target);
                PlaybackTask second = (PlaybackTask) target.slots[11];
                // Half the difference of the two first shorts, taken before linkNode runs, becomes
                // the x position. For example, 100 and 60 give 20, and slot 21 is then placed at
                // (20, 40).
                short offset = (short) ((getShortZero((PlaybackTask) target.slots[11]) - getShortZero((PlaybackTask) target.slots[21])) / 2);
                linkNode(second, (PlaybackTask) target.slots[21]);
                setPosition(offset, (short) 40, (PlaybackTask) target.slots[21]);
                break;
            }
            case 43:
                // Unlike mode 158, mode 43 also raises the target's flag after storing node in
                // slot 6.
                target.slots[6] = node;
                setFlag(true, target);
                break;
            case 45:
            {
                CityUtil.applyToNode(node, target);
                // The width-like value of slot 16 is read before either setPosition call, so the
                // position set on the next lines uses the value held before them.
                short gap = CityUtil.getShortB((PlaybackTask) target.slots[16]);
                PlaybackTask second = (PlaybackTask) target.slots[16];
                CityUtil.setPosition(getShortZero((PlaybackTask) target.slots[16]), (short) 208, second);
                setPosition(gap, (short) 31, (PlaybackTask) target.slots[16]);
                break;
            }
            case 69:
                selectSlot(node, target);
                break;
            case 81:
            {
                CityUtil.copyState(node, target);
                // The new task, built from an entry fetched or created under slot 10, is stored in
                // slot 29 where later calls on target can reach it.
                PlaybackTask second = new PlaybackTask((PlaybackTask) CityUtil.nextOrCreate(26, (PlaybackTask) target.slots[10]), 211);
                target.slots[29] = second;
                PlaybackTask third = (PlaybackTask) target.slots[27];
                CityUtil.setSelection(CityUtil.getNextNode(((PlaybackTask[]) target.slots[28])[1]), third);
                setFlag(false, (PlaybackTask) target.slots[19]);
                PlaybackTask fourth = (PlaybackTask) target.slots[20];
                PlaybackTask fifth = (PlaybackTask) target.slots[33];
                PlaybackTask sixth = (PlaybackTask) fourth.slots[1];
                // Moves fifth against the four entries of sixth.slots[2] in the order 3, 2, 0, 1.
                CityUtil.moveNode(fifth, ((PlaybackTask[]) sixth.slots[2])[3]);
                CityUtil.moveNode(fifth, ((PlaybackTask[]) sixth.slots[2])[2]);
                CityUtil.moveNode(fifth, ((PlaybackTask[]) sixth.slots[2])[0]);
                CityUtil.moveNode(fifth, ((PlaybackTask[]) sixth.slots[2])[1]);
                CityUtil.finishLeaf((PlaybackTask) target.slots[20]);
                PlaybackTask seventh = (PlaybackTask) target.slots[19];
                CityUtil.swapIfChanged(seventh, (PlaybackTask) seventh.slots[2]);
                // Marks the root task through its flag at index 6 once the whole update is done.
                setFlagAt6(true, getRootNode());
                break;
            }
            case 101:
            // Modes 101 and 201 share one path: a state copy followed by an event dispatch.
            case 201:
                CityUtil.copyState(node, target);
                CityUtil.dispatchEvent(target);
                break;
            case 132:
            {
                // Gets two parents of node, then two parents of the second one: fourth and fifth
                // are the side pieces and second is the middle area.
                PlaybackTask second = CityUtil.walkParents(0, node);
                PlaybackTask third = CityUtil.walkParents(1, node);
                PlaybackTask fourth = CityUtil.walkParents(0, third);
                PlaybackTask fifth = CityUtil.walkParents(1, third);
                short width = getShortZero(node);
                short height = getShortF(node);
                short childWidth = getShortZero(fourth);
                short childHeight = CityUtil.getShortC(fourth);
                // The middle area is what is left after two side pieces and a 2-unit margin. For
                // example, width 100 and childWidth 20 give 58, so second starts at x 21 and fifth
                // at x 80.
                int spare = (int) width - 2 * (int) childWidth - 2;
                setPosition((short) (childWidth + 1), (short) 0, second);
                CityUtil.setPosition((short) spare, height, second);
                // Slots 7, 8 and 9 keep the right piece, the left piece and the middle area so
                // later code on node can find them.
                node.slots[7] = fifth;
                node.slots[8] = fourth;
                node.slots[9] = second;
                CityUtil.setPosition(width, height, third);
                setPosition((short) 0, (short) 0, third);
                setPosition((short) 0, childHeight, fourth);
                setPosition((short) (width - childWidth), childHeight, fifth);
                // With a count of zero the loop is skipped, and only the frame pieces are placed.
                int count = getIntAtFive(1, node);
                int offsetX = 0;
                for (int idx = 0; idx < count; idx++) {
                    PlaybackTask item = getChildAt((int) idx, node);
                    CityUtil.setPosition((short) spare, getShortF(item), item);
                    // Each item is spare wide, placed at the running offsetX and centered
                    // vertically in second. With spare 58, the items start at x 0, 58, 116 and so
                    // on.
                    setPosition((short) offsetX, (short) ((getShortF(second) - getShortF(item)) / 2), item);
                    linkNode(second, item);
                    PlaybackTask itemBody = CityUtil.walkParents(0, item);
                    CityUtil.setPosition((short) spare, getShortF(item), itemBody);
                    offsetX += spare;
                }
                dispatchNode(node);
                CityUtil.setFlagFalse(0, node);
                break;
            }
            case 137:
                selectSlot(node, target);
                // Same as mode 69, but it also closes the frame held under the root's child
                // twenty.
                closeFrame(CityUtil.getChildTwenty(getRootNode()));
                break;
            case 158:
                target.slots[6] = node;
                break;
            case 173:
                CityUtil.copyState(node, target);
                CityUtil.updateZones(target);
                break;
            case 174:
            {
                CityUtil.copyState(node, target);
                PlaybackTask second = (PlaybackTask) target.slots[14];
                CityUtil.linkNode(new PlaybackTask((PlaybackTask) target.slots[13], 0), second);
                PlaybackTask third = (PlaybackTask) target.slots[14];
                // Places slot 14 at the origin, with the width and height of the node that follows
                // it.
                centerIn((short) 0, (short) 0, getShortZero(CityUtil.getNextNode((PlaybackTask) target.slots[14])),
                        getShortF(CityUtil.getNextNode((PlaybackTask) target.slots[14])), third);
                break;
            }
            case 178:
                CityUtil.applyToNode(node, target);
                break;
            case 189:
            {
                // Stores node in slot 3 before the scan. The byte reset at the end of this case
                // acts on this same node.
                target.slots[3] = node;
                int found = 0;
                // Scans rows 13 to 57 and, inside each row, columns 23 to 72. It stops at the
                // first hit, and found ends both loops.
                for (int row = 13; row < 58 && found == 0; row++) {
                    for (int col = 23; col < 73 && found == 0; col++) {
                        if (found == 0 && isTargetAt(col, row, target)) {
                            // The stored coordinates are the hit plus 4. A hit at column 23, row
                            // 13 stores 27 and 17. With no hit, both int slots keep their previous
                            // values.
                            CityUtil.setIntSlot(1, col + 5 - 1, target);
                            CityUtil.setIntSlot(2, row + 5 - 1, target);
                            found = 1;
                        }
                    }
                }
                resetSlot((PlaybackTask) target.slots[5]);
                if (target.count != 0) {
                    setByteField((byte) 0, (PlaybackTask) target.slots[3]);
                }
                break;
            }
            default:
                CityUtil.copyState(node, target);
                break;
        }
    }

    /**
     * Only mode 83 does the full work. Any other mode sets index to 1 and lowers the flag of slot
     * 0. Mode 83 then branches on byte B: zero rebuilds the target's child list, and nonzero
     * rebuilds its labels and layout.
     */
    public static void processCommand(PlaybackTask node) {
        if (node.identityMode != 83) {
            node.index = 1;
            setFlag(false, (PlaybackTask) node.slots[0]);
            return;
        }
        PlaybackTask target = CityUtil.getParent(node);
        node.level = 0;
        if (isByteBZero(node)) {
            PlaybackTask second = (PlaybackTask) node.slots[6];
            node.slots[4] = (PlaybackTask) second.slots[2];
            byte kind = getByteB(second);
            // The duration comes from an int table under the root's slot 24, indexed by the kind
            // byte. A negative kind throws ArrayIndexOutOfBoundsException.
            int duration = ((int[]) CityUtil.getSlot24(getRootNode()).slots[9])[kind];
            PlaybackTask third = (PlaybackTask) node.slots[4];
            PlaybackTask fourth = getSlot1(getSlot16(getRootNode()));
            PlaybackTask fifth = (PlaybackTask) target.slots[19];
            // Checked before the children are rebuilt, so the later relink depends on the state
            // held before this step.
            boolean reset = containsNode((PlaybackTask) getRootNode().slots[6], fifth);
            // Clears the old entries using the old count, then drops the array. The new count must
            // be stored before allocating, because the fill loop reads it back.
            for (int idx = 0; idx < CityUtil.getIntSlot6(2, target); idx++) {
                ((PlaybackTask[]) target.slots[26])[idx] = null;
            }
            target.slots[26] = null;
            CityUtil.setIntSlot6(2, 0, target);
            CityUtil.setIntSlot6(2, CityUtil.getMode(third), target);
            int count = CityUtil.getIntSlot6(2, target);
            target.slots[26] = new PlaybackTask[count];
            // Each new child wraps the node looked up by the short id at the same index of
            // third.slots[1]. A count of zero gives an empty array.
            for (int idx = 0; idx < count; idx++) {
                ((PlaybackTask[]) target.slots[26])[idx] = new PlaybackTask(
                        CityUtil.getNodeFromSlot(((short[]) third.slots[1])[idx], fourth), 0);
            }
            CityUtil.attachChildren((PlaybackTask[]) target.slots[26], count,
                    (PlaybackTask) target.slots[19], 16, (PlaybackTask) target.slots[20]);
            // The duration is applied and the flag raised only after the children are attached
            // under slot 19.
            CityUtil.setFlagFalse(duration, (PlaybackTask) target.slots[19]);
            setFlag(true, (PlaybackTask) target.slots[19]);
            if (reset) {
                relinkSequence((PlaybackTask) target.slots[19]);
            }
            PlaybackTask sixth = (PlaybackTask) node.slots[4];
            int childIndex = CityUtil.getCountOfChild(target);
            // Picks the short entry at the target's child count and sets it on second.
            CityUtil.setSlotB(((short[]) sixth.slots[1])[childIndex], second);
            isBlocked(CityUtil.getShortR0(second), node);
        } else {
            PlaybackTask second = (PlaybackTask) node.slots[5];
            short value = getShortB(second);
            PlaybackTask third = getSlot1(getSlot16(getRootNode()));
            // The first matching test sets the frame: 11 for byte two, then 12 for state B,
            // otherwise 9.
            if (CityUtil.hasByteTwo(second)) {
                updateFrame(11, (PlaybackTask) target.slots[14]);
            } else if (checkStateB(second)) {
                updateFrame(12, (PlaybackTask) target.slots[14]);
            } else {
                updateFrame(9, (PlaybackTask) target.slots[14]);
            }
            CityUtil.updateFlags(value, target);
            swapEntries(new PlaybackTask(CityUtil.getNodeFromSlot(value, third), 0), (PlaybackTask) target.slots[20]);
            setFlag(false, (PlaybackTask) target.slots[32]);
            int widthA = getSpanA(second);
            // For state B the width comes from int slot 2 of second instead of getSpanA.
            if (checkStateB(second)) {
                widthA = CityUtil.getIntSlot2(2, second);
            }
            int heightA = estimateCost(second);
            PlaybackTask[] nodes = (PlaybackTask[]) target.slots[28];
            PlaybackTask fourth = nodes[2];
            PlaybackTask fifth = nodes[3];
            PlaybackTask sixth = nodes[4];
            // fourth and sixth each get a new task built from their value and are redrawn, so the
            // widths read below are the updated ones.
            CityUtil.linkNode(new PlaybackTask(widthA, 0), fourth);
            drawLayer(fourth);
            CityUtil.linkNode(new PlaybackTask(heightA, 0), sixth);
            drawLayer(sixth);
            short total = getShortZero((PlaybackTask) target.slots[21]);
            short leftWidth = getShortZero(fourth);
            short maxWidth = getShortZero(sixth);
            // maxWidth becomes the larger of the two widths.
            if (leftWidth > maxWidth) {
                maxWidth = leftWidth;
            }
            // Keeps the right edge of slot 21 at total plus its B value. For example, total 100, B
            // 50 and widths 30 and 40 give maxWidth 40 and start 110, so fourth sits at 115 and
            // sixth at 110.
            short start = (short) (total + CityUtil.getShortB((PlaybackTask) target.slots[21]) - maxWidth);
            PlaybackTask seventh = (PlaybackTask) target.slots[21];
            CityUtil.setPosition(maxWidth, getShortF((PlaybackTask) target.slots[21]), seventh);
            PlaybackTask eighth = (PlaybackTask) target.slots[21];
            setPosition(start, CityUtil.getShortC((PlaybackTask) target.slots[21]), eighth);
            setPosition((short) (start + (maxWidth - getShortZero(fourth)) / 2),
                    CityUtil.getShortC(fourth), fourth);
            setPosition((short) (start + (maxWidth - getShortZero(sixth)) / 2),
                    CityUtil.getShortC(sixth), sixth);
            // fifth is hidden while the two value tasks and slot 21 are shown.
            setFlag(false, fifth);
            setFlag(true, fourth);
            setFlag(true, sixth);
            setFlag(true, (PlaybackTask) target.slots[21]);
            CityUtil.paintBuilding(new PlaybackTask(getNodeAt(value, third), 0), target);
            ((short[]) node.slots[3])[0] = -1;
        }
    }

    /**
     * Acts only on mode 24. found marks the ops that end with refreshState. Ops 5 and 9 skip the
     * refresh, op 7 calls it directly, and op 8 gets it through its nested op 1 call.
     */
    public static void runStep(byte op, PlaybackTask node) {
        if (node.identityMode != 24) {
            return;
        }
        PlaybackTask first = (PlaybackTask) node.slots[14];
        PlaybackTask second = CityUtil.getSecondChildCopy(first);
        PlaybackTask third = CityUtil.getRightChild(CityUtil.getSecondChildCopy(first));
        int found = 0;
        switch (op) {
            case 0:
                CityUtil.releaseSlot(node);
                found = 1;
                break;
            case 1:
            {
                // Builds a child from hasTarget(third) and 196, keeps it in slot 9 and inserts it
                // into node.
                PlaybackTask fourth = new PlaybackTask(node, hasTarget(third), 196);
                node.slots[9] = fourth;
                insertNode((PlaybackTask) node.slots[9], node);
                found = 1;
                break;
            }
            case 2:
                CityUtil.releaseSlot(node);
                CityUtil.createChildNode((byte) 0, null, node);
                found = 1;
                break;
            case 3:
                CityUtil.releaseSlot(node);
                CityUtil.createChildNode((byte) 1, CityUtil.getLimitRight(third), node);
                found = 1;
                break;
            case 4:
                // Removes, releases and clears the slot 15 child, so the slot never keeps a
                // released task.
                removeChild((PlaybackTask) node.slots[15], node);
                CityUtil.releaseNode((PlaybackTask) node.slots[15]);
                node.slots[15] = null;
                // The rest runs only when byte B of the third child is zero. Op 5 is run first
                // when slot two is zero and slot 3 is not type one.
                if (!isByteBNonZero(CityUtil.getChildThree(first))) {
                    found = 1;
                    if (CityUtil.getSlotTwo(CityUtil.getChildThree(first)) == 0
                            && !CityUtil.isTypeOne((PlaybackTask) CityUtil.getChildThree(first).slots[3])) {
                        runStep((byte) 5, node);
                    }
                    PlaybackTask fourth = getSlot5(getSlot16(getRootNode()));
                    // The && checks for null before the byte test. The status amount is then 5
                    // when the D byte is one, and 10 otherwise.
                    if ((PlaybackTask) fourth.slots[1] != null && isDByteNotTwo((PlaybackTask) fourth.slots[1])) {
                        int amount = 0;
                        if (isDByteOne((PlaybackTask) fourth.slots[1])) {
                            amount = 5;
                        } else {
                            amount = 10;
                        }
                        applyStatus(amount, getSlot14(getRootNode()));
                    }
                }
                break;
            case 5:
            {
                PlaybackTask fourth = resolveTarget(CityUtil.getChildThree((PlaybackTask) node.slots[14]));
                // Recomputes the resolved task's count from its speed before detaching the first
                // child.
                fourth.count = computeSpeed(fourth);
                detachFirst(CityUtil.getFirstChild((PlaybackTask) CityUtil.getChildThree((PlaybackTask) node.slots[14]).slots[3]));
                break;
            }
            case 6:
                // Runs op 5 only when byte B is zero, then removes and clears the slot 18 child.
                if (!isByteBNonZero(CityUtil.getChildThree(first))) {
                    runStep((byte) 5, node);
                }
                removeChild((PlaybackTask) node.slots[18], node);
                CityUtil.releaseNode((PlaybackTask) node.slots[18]);
                node.slots[18] = null;
                found = 1;
                break;
            case 7:
                refreshState(node);
                break;
            case 8:
                CityUtil.refreshLayer(node);
                // After the layer refresh, op 1 recreates the slot 9 child and, through its found
                // flag, refreshes the state.
                runStep((byte) 1, node);
                break;
            case 9:
            {
                if (hasTarget(third)) {
                    PlaybackTask fourth = CityUtil.getSecondChild(CityUtil.getChildThree(first));
                    PlaybackTask fifth = getSlot0(fourth);
                    if (hasNonZeroD(fifth)) {
                        PlaybackTask sixth = CityUtil.getLimitRight(third);
                        int cellX = CityUtil.getIntD(sixth);
                        int cellY = CityUtil.getIntF(sixth);
                        resetIndexZero(fourth);
                        // Places the task at the cell stored under the right limit, resets the
                        // index to 0 and refreshes the view.
                        CityUtil.placeNode(CityUtil.getShortR0(getSlot0(fourth)), cellX, cellY, fourth);
                        fifth.index = 0;
                        CityUtil.refreshView(fifth);
                        PlaybackTask seventh = CityUtil.findNode(cellX, cellY, second);
                        // Keeps the node found at that cell in slot 2 and copies its D and F
                        // values into int slots 0 and 1.
                        third.slots[2] = seventh;
                        CityUtil.setIntSlot(0, CityUtil.getIntD((PlaybackTask) third.slots[2]), third);
                        CityUtil.setIntSlot(1, CityUtil.getIntF((PlaybackTask) third.slots[2]), third);
                    }
                } else {
                    PlaybackTask fourth = (PlaybackTask) second.slots[5];
                    // Clears slot 2 and sets the count to 1 before searching for a free spot.
                    fourth.slots[2] = null;
                    fourth.count = 1;
                    int dy = 0;
                    int span = countSize(fourth);
                    int dx;
                    boolean placed;
                    // scan the span for the first offset where the area fits
                    do {
                        // The search runs row by row, with dy outer and dx inner, both from 0 to
                        // span minus 1. For span 3 with a first fit at (2, 1), the search checks
                        // six offsets. If nothing fits, both dx and dy end equal to span.
                        dx = 0;
                        do {
                            PlaybackTask fifth = (PlaybackTask) fourth.slots[1];
                            placed = checkArea(CityUtil.getIntSlot0(0, fourth) + dx, CityUtil.getIntSlot0(1, fourth) + dy, span, fifth);
                        } while (!placed && ++dx < span);
                    } while (!placed && ++dy < span);
                    // The chosen offset is added to the stored coordinates, so they move relative
                    // to where they were.
                    CityUtil.setIntSlot(0, CityUtil.getIntSlot0(0, fourth) + dx, fourth);
                    CityUtil.setIntSlot(1, CityUtil.getIntSlot0(1, fourth) + dy, fourth);
                    scanFourDirections(false, node);
                }
                break;
            }
            case 10:
                CityUtil.refreshLayer(node);
                found = 1;
                break;
            case 11:
            case 12:
            case 13:
            {
                CityUtil.releaseSlot(node);
                int kind = 0;
                // Maps op 11 to kind 2, op 12 to kind 0 and op 13 to kind 1.
                switch (op) {
                    case 11:
                        kind = 2;
                        break;
                    case 12:
                        kind = 0;
                        break;
                    case 13:
                        kind = 1;
                        break;
                    default:
                        kind = 3;
                        break;
                }
                // The kind and 32 build the child kept in slot 17, which is then inserted into
                // node.
                PlaybackTask fourth = new PlaybackTask(node, (byte) kind, 32);
                node.slots[17] = fourth;
                insertNode((PlaybackTask) node.slots[17], node);
                found = 1;
                break;
            }
            default:
                break;
        }
        if (found != 0) {
            refreshState(node);
        }
    }

    private static void applyCommand(int kind, boolean flag, PlaybackTask node, PlaybackTask target) {
        // The first mode list does nothing, and the second hands every kind to applyFallback.
        // Modes 162, 192 and the default handle one kind each and pass all other kinds on.
        switch (target.identityMode) {
            case 9:
            case 38:
            case 84:
            case 95:
            case 109:
            case 170:
                return;
            case 22:
            case 26:
            case 33:
            case 43:
            case 49:
            case 56:
            case 114:
            case 115:
            case 147:
            case 156:
            case 158:
                applyFallback(kind, flag, node, target);
                return;
            case 162:
                if (kind == 8) {
                    if (!flag) {
                        // The save pass copies target's three shorts into positions 4 to 6 of
                        // node's int array.
                        short[] shorts = (short[]) target.slots[3];
                        int[] ints = (int[]) node.slots[2];
                        ints[4] = shorts[0];
                        ints[5] = shorts[1];
                        ints[6] = shorts[2];
                    } else {
                        int[] ints = (int[]) node.slots[2];
                        short[] shorts = new short[3];
                        // When node's low index byte is nonzero, the saved values are added. Each
                        // result is cut to a byte and masked to 0..255. For example, 250 plus 10
                        // gives 260, which becomes 4.
                        if ((byte) node.index != 0) {
                            shorts[0] = (short) ((byte) (ints[0] + ints[4]) & 0xFF);
                            shorts[1] = (short) ((byte) (ints[1] + ints[5]) & 0xFF);
                            shorts[2] = (short) ((byte) (ints[2] + ints[6]) & 0xFF);
                        } else {
                            shorts[0] = (short) ((byte) ints[0] & 0xFF);
                            shorts[1] = (short) ((byte) ints[1] & 0xFF);
                            shorts[2] = (short) ((byte) ints[2] & 0xFF);
                        }
                        short[] other = (short[]) target.slots[3];
                        boolean same = other[0] == shorts[0]
                            && other[1] == shorts[1]
                            && other[2] == shorts[2];
                        // The copy and the root mark happen only when at least one value differs
                        // from target.
                        if (!same) {
                            copyShortTriple(shorts, (short[]) target.slots[3]);
                            setFlagAt6(true, getRootNode());
                        }
                    }
                } else {
                    applyFallback(kind, flag, node, target);
                }
                return;
            case 192:
                if (kind == 7) {
                    if (flag) {
                        int[] ints = (int[]) target.slots[6];
                        // This loop runs only for index 0. It writes node's value, plus the saved
                        // one when the index byte is nonzero, and then updates the frame with it.
                        for (int idx = 0; idx < 1; idx++) {
                            ints[idx] = ((int[]) node.slots[2])[idx];
                            if ((byte) node.index != 0) {
                                ints[idx] += ((int[]) node.slots[2])[4 + idx];
                            }
                        }
                        updateFrame(ints[0], target);
                    } else {
                        int[] ints = new int[1];
                        // The save pass stores target's current int at position 4 of node's array,
                        // where the apply pass reads it.
                        ints[0] = CityUtil.getIntSlot4(0, target);
                        for (int idx = 0; idx < 1; idx++) {
                            ((int[]) node.slots[2])[4 + idx] = ints[idx];
                        }
                    }
                } else {
                    applyFallback(kind, flag, node, target);
                }
                return;
            default:
            {
                if (flag) {
                    switch (kind) {
                        case 13:
                        {
                            short[] bounds = buildColors(node);
                            short x = bounds[0];
                            short y = bounds[1];
                            short w = bounds[2];
                            short h = bounds[3];
                            // state and level are read before setBounds, so the shift equals the
                            // new x and y minus the old ones. For example, an old state of 10 and
                            // an x of 25 give a shift of 15.
                            short stateB = target.state;
                            short level = target.level;
                            CityUtil.setBounds(x, y, w, h, target);
                            CityUtil.shiftPosition((short) (x - stateB), (short) (y - level), target);
                            return;
                        }
                        default:
                            break;
                    }
                } else {
                    switch (kind) {
                        case 13:
                            // The save pass records state, level, the first short and the count in
                            // node for a later kind-13 apply pass.
                            CityUtil.setIntArray4(target.state, target.level, getShortAtZero(0, target), target.count, node);
                            return;
                        default:
                            break;
                    }
                }
                applyFallback(kind, flag, node, target);
            }
        }
    }

    /**
     * Needs a non-null slot 1, a positive first int and a mode-147 first entry. Otherwise nothing
     * changes.
     */
    public static void layoutChildren(PlaybackTask node) {
        if ((PlaybackTask) node.slots[1] == null || CityUtil.getIntSlot0(0, node) <= 0) {
            return;
        }
        if ((PlaybackTask) node.slots[5] != null) {
            PlaybackTask first = (PlaybackTask) node.slots[1];
            PlaybackTask second = (PlaybackTask) node.slots[5];
            Frame frame = (Frame) node.slots[2];
            PlaybackTask third = ((PlaybackTask[]) first.slots[0])[0];
            if (third.identityMode != 147) {
                return;
            }
            // A mode-105 label, 200 by 13 at (5, 8), wrapping third's next node, is built before
            // third's resources are released.
            PlaybackTask fourth = new PlaybackTask(CityUtil.getNextNode(third), 105);
            CityUtil.setBounds((short) 5, (short) 8, (short) 200, (short) 13, fourth);
            CityUtil.setShortSlot(1, (short) 1, fourth);
            releaseResources(third);
            PlaybackTask fifth = new PlaybackTask(fourth, frame, second, (short) 0, (short) 0, (short) 200, (short) 13, (byte) 1);
            third.slots[5] = fifth;
            CityUtil.updateBalance((PlaybackTask) third.slots[5], third);
            return;
        }
        PlaybackTask first = (PlaybackTask) node.slots[1];
        PlaybackTask[] nodes = (PlaybackTask[]) node.slots[6];
        // int slot 0 gives the number of entries to build and int slot 1 gives the status byte
        // stored in each one.
        int width = CityUtil.getIntSlot0(0, node);
        Frame frame = (Frame) node.slots[2];
        PlaybackTask second = (PlaybackTask) node.slots[4];
        int height = CityUtil.getIntSlot0(1, node);
        PlaybackTask third = ((PlaybackTask[]) first.slots[0])[0];
        if (third.identityMode != 147) {
            return;
        }
        releaseResources(third);
        third.slots[4] = second;
        PlaybackTask fourth = (PlaybackTask) third.slots[4];
        setIntAtFive(0, width, fourth);
        // Resizes the list to width and keeps the first entries, up to the smaller of width and
        // the old count. Width 4 with an old count of 6 keeps 4. Width 6 with an old count of 2
        // keeps 2 and leaves 4 nulls.
        PlaybackTask[] newNodes = new PlaybackTask[getIntAtFive(0, fourth)];
        int count = 0;
        if (getIntAtFive(0, fourth) < getIntAtFive(1, fourth)) {
            count = getIntAtFive(0, fourth);
        } else {
            count = getIntAtFive(1, fourth);
        }
        int limit = count;
        for (int idx = 0; idx < limit; idx++) {
            newNodes[idx] = ((PlaybackTask[]) fourth.slots[6])[idx];
        }
        fourth.slots[6] = newNodes;
        setIntAtFive(1, width, (PlaybackTask) third.slots[4]);
        // Each entry is a mode-157 task, 164 by 17, whose label wraps nodes[idx]. nodes must
        // therefore hold at least width entries.
        for (int idx = 0; idx < width; idx++) {
            PlaybackTask fifth = new PlaybackTask(157);
            setFlag2(true, fifth);
            CityUtil.setPosition((short) 164, (short) 17, fifth);
            setStatusByte((byte) height, fifth);
            CityUtil.setShortSlot(2, (short) 3, fifth);
            PlaybackTask sixth = new PlaybackTask(fifth, 105);
            CityUtil.setBounds((short) 0, (short) 0, (short) 164, (short) 17, sixth);
            CityUtil.setShortSlot(1, (short) 1, sixth);
            new PlaybackTask(sixth, frame, new PlaybackTask(nodes[idx], 0), (short) 0, (short) 0, (short) 164, (short) 17, (byte) 1);
            storeChild(idx, fifth, (PlaybackTask) third.slots[4]);
        }
        // A fresh mode-132 task sends dispatchInstruction to the case that lays these entries side
        // by side.
        PlaybackTask fifth = new PlaybackTask(132);
        dispatchInstruction((PlaybackTask) third.slots[4], fifth);
    }

    public static void updateLayout(boolean flag, PlaybackTask node) {
        // Modes other than 198 act only when flag is false. They reset the mode to 0, raising it
        // to 2 when the slot 5 holder has a slot 1 entry.
        if (node.identityMode != 198) {
            if (!flag) {
                CityUtil.runEvent((PlaybackTask) node.slots[1]);
                setMode((byte) 0, node);
                if ((PlaybackTask) getSlot5((PlaybackTask) node.slots[5]).slots[1] != null) {
                    setMode((byte) 2, node);
                }
            }
            return;
        }
        if ((PlaybackTask) node.slots[1] != null && flag) {
            PlaybackTask first = CityUtil.getChildThree(getSlot16(getRootNode()));
            // Adds the value at 6 minus the free span, capped by addFundsCapped.
            CityUtil.addFundsCapped(CityUtil.getValueAt(6, (PlaybackTask) node.slots[1]) - getFreeSpan(first), first);
            scanGrid(true, CityUtil.getSecondChildCopy(getSlot16(getRootNode())));
            PlaybackTask second = CityUtil.getTopAncestor(CityUtil.getChildThree(getSlot16(getRootNode())));
            PlaybackTask third = (PlaybackTask) node.slots[1];
            checkRules(CityUtil.getValueAt(8, third), second);
            byte lo = (byte) CityUtil.getIndexForFlag(true, third);
            byte hi = (byte) CityUtil.getIndexForFlag(false, third);
            int i;
            // Integer halving gives the first half the lo preset and the rest the hi preset. With
            // 7 entries, 3 get lo and 4 get hi.
            for (i = 0; i < CityUtil.getIntSlot0(7, second) / 2; i++) {
                CityUtil.setMoodPreset(lo, ((Task[]) second.slots[1])[i]);
            }
            for (; i < CityUtil.getIntSlot0(7, second); i++) {
                CityUtil.setMoodPreset(hi, ((Task[]) second.slots[1])[i]);
            }
            // Copies the values at positions 10 to 13 into int array entries 0 to 3.
            for (byte idx = 0; idx < 4; idx++) {
                PlaybackTask fourth = CityUtil.getIntArrayHolder(CityUtil.getChildThree(getSlot16(getRootNode())));
                PlaybackTask fifth = (PlaybackTask) node.slots[1];
                int value = 0;
                if (idx >= 0 && idx <= 4) {
                    value = CityUtil.getValueAt(10 + idx - 0, fifth);
                }
                CityUtil.setIntArrayAt(idx, value, fourth);
            }
            PlaybackTask fourth = resolveTarget(CityUtil.getChildThree(getSlot16(getRootNode())));
            int level = CityUtil.getValueAt(9, (PlaybackTask) node.slots[1]);
            // A value of -127 is stored as level 0.
            if (level == -127) {
                level = 0;
            }
            CityUtil.setIntSlot(1, level, fourth);
            PlaybackTask fifth = CityUtil.getChildThree(getSlot16(getRootNode()));
            PlaybackTask sixth = CityUtil.getTopAncestor(fifth);
            CityUtil.updateStats(true, sixth);
            ((int[]) sixth.slots[3])[3] = CityUtil.getIntSlot0(7, sixth) * 75 / 100;
            CityUtil.setIntSlot(5, 75, sixth);
            // The arrays are copied only after the stats are updated, so the copies see the new
            // values.
            CityUtil.copyArrays((PlaybackTask) fifth.slots[1]);
            CityUtil.copyArrays(CityUtil.getTopAncestor(fifth));
        }
    }
}
