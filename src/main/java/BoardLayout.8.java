/*
 * Routes numbered command and key ids to board navigation and frame actions, and also lays out,
 * syncs and draws the widgets these actions use. handleKey2 handles a few key codes itself and
 * passes the rest to dispatchCommand, which tries three groups of ids in turn and reports whether
 * any of them matched. layoutRow stores the list box and two inner children in slots 7 to 9, the
 * same slots that updateScrollBounds reads when it enables or disables controls. resumeState moves
 * a node through a numbered mode sequence, attachPlayer swaps the clip on a shared sound channel
 * under the kernel lock, and drawSprite tiles an image region inside a clip rectangle.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BoardLayout {

    /**
     * Tries three stages in order and stops at the first one that claims the id: the -97 special
     * case, then board navigation and entry lookup, then frame actions on getBoard(). The return
     * value is true when any stage handled the id, and handleKey2 passes that value back to its
     * caller.
     */
    private static boolean dispatchCommand(int commandId, ClassFile parent) {
        ClassFile ctx = null;
        ClassFile board = (ClassFile) parent.slots[1];
        boolean aborted = false;
        // -97 dismisses the current top entry of the board held in parent.slots[1]. It then marks
        // the command as handled even when the board was empty.
        if (commandId == -97) {
            ClassFile lead = Kernel.peekTop(board);
            if (lead != null) Kernel.dismiss(lead);
            int count = 0;
            ClassFile list = (ClassFile) parent.slots[1];
            ClassFile top = Kernel.peekTop(list);
            // The list is the same board read again after the dismiss, so this test sees the entry
            // that is now on top. Entry -11 is moved in and the view refreshed only when that
            // entry has frame index 22.
            if (top != null && getFrameIndex(top) == 22) {
                moveInto(Kernel.findById(-11, parent), list);
                count = 1;
            }
            if (count != 0) refreshView(Kernel.peekTop(board), (ClassFile) parent.slots[2]);
            aborted = true;
        }
        // Both -106 and -96 unlink the parent. The default case treats any other id as an entry to
        // open, so stage three runs only for ids that findById cannot resolve.
        if (!aborted) {
            board = (ClassFile) parent.slots[1];
            boolean matched = true;
            switch (commandId) {
                case -106:
                    unlinkNode(parent);
                    break;
                case -105:
                    // The trailing 0 is a sentinel that ends the loop, so ids -9, -8, 2, -5 and -3
                    // are moved in that order. Ids that are not found are skipped, and the view is
                    // refreshed once at the end.
                    int[] cycle = {-9, -8, 2, -5, -3, 0};
                    for (int i = 0; cycle[i] != 0; i++) {
                        ClassFile next = Kernel.findById(cycle[i], parent);
                        if (next != null) moveInto(next, (ClassFile) parent.slots[1]);
                    }
                    refreshView(Kernel.peekTop((ClassFile) parent.slots[1]), (ClassFile) parent.slots[2]);
                    break;
                case -104:
                    // A do-while pops at least once before it checks for an empty board. The board
                    // is then emptied completely before entry -10 is opened, and case -103 does
                    // the same for entry -9.
                    do {
                        Kernel.pop(board);
                    } while (Kernel.peekTop(board) != null);
                    openEntry(Kernel.findById(-10, parent), parent);
                    break;
                case -103:
                    do {
                        Kernel.pop(board);
                    } while (Kernel.peekTop(board) != null);
                    openEntry(Kernel.findById(-9, parent), parent);
                    break;
                case -101:
                    ctx = Kernel.peekTop((ClassFile) parent.slots[1]);
                    if (ctx != null) refreshView(ctx, (ClassFile) parent.slots[2]);
                    break;
                case -96:
                    unlinkNode(parent);
                    break;
                // When the lookup fails, matched becomes false, aborted stays false and the
                // frame-level switch below gets its turn.
                default:
                    ClassFile entry = Kernel.findById(commandId, parent);
                    if (entry != null) openEntry(entry, parent);
                    else matched = false;
            }
            aborted = matched;
        }
        // These actions work on the board frame, its selection and its controls container, not on
        // the parent passed in.
        if (!aborted) {
            ClassFile frame = getBoard();
            ClassFile selection = Kernel.getSelection(frame);
            ClassFile container = getControls(frame);
            boolean active = true;
            switch (commandId) {
                case -99:
                    Kernel.resetState(frame);
                    // handleKey2 sends -103 on to dispatchCommand whatever the owner's tag is, so
                    // after the reset the board is emptied and entry -9 is opened.
                    handleKey2(-103, parent);
                    break;
                case -95:
                    if (Kernel.queryMode((ClassFile) frame.slots[10]) == 1 && selection != null) {
                        updateFocus(selection);
                    }
                    // Focus is updated only when the frame's slot 10 reports mode 1 and something
                    // is selected. The player setup and the settings apply run in every case.
                    ensurePlayer();
                    Kernel.apply(Kernel.settings);
                    break;
                case -94:
                    Kernel.setShown(false, container);
                    break;
                case -93:
                    Kernel.setShown(true, container);
                    break;
                case -84:
                    setActive2(false, container);
                    break;
                case -83:
                    setActive2(true, container);
                    break;
                default:
                    active = false;
            }
            aborted = active;
        }
        return aborted;
    }

    /**
     * Picks two image indices from ctx.slots[4] and binds them, together with fixed action ids, to
     * the two controls in ctx.slots[12]. The defaults are 48 on the left and 53 on the right.
     */
    public static void chooseFrameIndices(ClassFile ctx) {
        ClassFile turn = Kernel.resolve(getNext((ClassFile) ctx.slots[14]));
        int leftIdx = 48;
        int rightIdx = 53;
        // The checks are ordered by priority and the first one that holds wins. For example, with
        // slots 17 and 9 empty, slot 10 set, isBZero true and the first entry ready and out of
        // range, left becomes 54 and right becomes 51.
        if ((ClassFile) ctx.slots[17] != null) {
            leftIdx = 52;
            rightIdx = 52;
        } else if ((ClassFile) ctx.slots[9] != null) {
            leftIdx = 52;
            rightIdx = 51;
        } else if ((ClassFile) ctx.slots[10] != null) {
            if (isBZero((ClassFile) ctx.slots[10])) {
                ClassFile sole = Kernel.firstOf((ClassFile) ctx.slots[14]);
                leftIdx = (!Kernel.isReady(sole) || !isOutOfRange(sole)) ? 52 : 54;
                rightIdx = 51;
            } else {
                leftIdx = 52;
                rightIdx = 51;
            }
        } else if (Kernel.isFinished(turn)) {
            leftIdx = 54;
            if ((ClassFile) ctx.slots[16] != null) {
                rightIdx = 51;
            }
        } else if (Kernel.isPending(getNext((ClassFile) ctx.slots[14]))) {
            leftIdx = Kernel.isMarked(turn) ? 50 : 52;
            rightIdx = 49;
        } else if ((ClassFile) ctx.slots[16] != null) {
            leftIdx = 54;
            rightIdx = 51;
        }

        // The left image goes to control slot 4 with action -109, and the right image goes to
        // control slot 3 with action -11, whichever indices were chosen above.
        ClassFile leftImg = (ClassFile) Kernel.getItem(leftIdx, (ClassFile) ctx.slots[4]);
        attachChild(leftImg, (ClassFile) ((ClassFile) ctx.slots[12]).slots[4]);
        Kernel.setAction(-109, (ClassFile) ((ClassFile) ctx.slots[12]).slots[4]);

        ClassFile rightImg = (ClassFile) Kernel.getItem(rightIdx, (ClassFile) ctx.slots[4]);
        attachChild(rightImg, (ClassFile) ((ClassFile) ctx.slots[12]).slots[3]);
        Kernel.setAction(-11, (ClassFile) ((ClassFile) ctx.slots[12]).slots[3]);
    }

    /**
     * Advances node.mode through 1, 2 or 3, then 4, then 6, running each step's work in this same
     * call when the mode matches. Only the low byte of mode is compared. Mode 2 does no further
     * work here apart from the cleanup at the end.
     */
    public static void resumeState(ClassFile node) {
        ClassFile host = (ClassFile) node.slots[1];
        Kernel.load(host);
        ClassFile snapshot = (ClassFile) host.slots[0];
        // In mode 1 the host snapshot is seeked to the offset stored at index node.size of the
        // host's int table. The mode then becomes 2 when hasCount holds, or 3 otherwise.
        if ((byte) node.mode == 1) Kernel.seek(((int[]) host.slots[2])[node.size], snapshot);

        node.slots[2] = snapshot;
        if ((byte) node.mode == 1) {
            node.mode = (short) (hasCount(node) ? 2 : 3);
        }

        int total = 0;
        // The mode 3 header is read in this order: a depth that gives the number of items to skip,
        // the value count (stored in int 3 and used to size slots[4]), and a second count (stored
        // in int 4 and used to size slots[5]). Ints 0 and 2 are then reset.
        if ((byte) node.mode == 3) {
            int depth = readInt(node);
            for (int i = 0; i < depth; i++) Kernel.skip(node);
            total = readInt(node);
            setIntAt(3, total, node);
            node.slots[4] = new Object[total];
            setIntAt(4, readInt(node), node);
            node.slots[5] = new Object[Kernel.getInt(4, node)];
            setIntAt(2, 0, node);
            setIntAt(0, 0, node);
            node.mode = 4;
        }

        // Int 0 acts as the read cursor and is written back after each value, so slots[4] is
        // filled from index 0 up to total minus 1. total is the count read by the mode 3 step in
        // this same call.
        if ((byte) node.mode == 4) {
            while (Kernel.getInt(0, node) < total) {
                ((Object[]) node.slots[4])[Kernel.getInt(0, node)] = readValue((byte) 0, true, true, node);
                setIntAt(0, Kernel.getInt(0, node) + 1, node);
            }
            setIntAt(1, 0, node);
            node.slots[5] = null;
            node.mode = 6;
        }

        // The snapshot reference is dropped so that it can be collected, and the collector is run
        // explicitly only when the kernel flags low memory.
        node.slots[2] = null;
        if (Kernel.lowMemory) Runtime.getRuntime().gc();
    }

    /**
     * Sizes the item prototype to hold its current entries and decides whether they overflow the
     * space available. result.mode is set to 1 on overflow and 0 otherwise. The label box then
     * gets the usable height, and on overflow the action area is moved to the bottom.
     */
    public static void layoutItems(ClassFile layout, ClassFile item, boolean onLeft, ClassFile result) {
        ClassFile labelBox = getNthChild(0, layout);
        ClassFile actionArea = getNthChild(1, layout);
        ClassFile proto = ((ClassFile[]) layout.slots[6])[0];
        visitNode(labelBox, proto);
        attachChild(item, proto);
        Kernel.setSize(getShort0(layout), Kernel.getHeight(layout), proto);

        short width = getShort0(layout);
        short height = Kernel.getHeight(layout);
        short areaHeight = Kernel.getHeight(actionArea);

        // For tag 163, 44 pixels plus the difference between step and area height are reserved,
        // and one row fewer is counted. For example, with height 200, an area of 20, onLeft true
        // and a step of 20: usable is 136 and count is 5, so 8 entries overflow.
        if (result.tag == 163) {
            int step = getFirstEntry((Frame) proto.slots[3]);
            int usable = height - (onLeft ? areaHeight : 0) - (44 + (step - areaHeight));
            int count = usable / step - 1;
            short current = Kernel.getShort(4, proto);
            Kernel.setSize(width, (short) (current * step), proto);
            result.mode = (short) ((current > count) ? 1 : 0);

            int offset = 22;
            // On overflow the usable height snaps down to whole rows and the leftover space is
            // split evenly above the box. Continuing the example, usable becomes 100 and offset
            // becomes 22 + 36/2 = 40, and the area sits at y = 178.
            if (result.mode != 0) {
                if (!onLeft) usable -= areaHeight;
                int spare = usable;
                usable = count * step;
                offset = 22 + (spare - usable) / 2;
                setPosition(Kernel.getX(actionArea), (short) (height - areaHeight - 2), actionArea);
            }

            setPosition(Kernel.getX(labelBox), (short) (Kernel.getY(labelBox) + offset), labelBox);
            Kernel.setSize(width, (short) usable, labelBox);
        } else {
            int usable = height - (onLeft ? areaHeight : 0);
            int step = getFirstEntry((Frame) proto.slots[3]);
            int count = usable / step;
            short current = Kernel.getShort(4, proto);
            Kernel.setSize(width, (short) (current * step), proto);
            result.mode = (short) ((current > count) ? 1 : 0);

            if (result.mode != 0) {
                // When the area is not on the left, room for it is taken off only on overflow, and
                // the height then snaps down to whole rows.
                if (!onLeft) count = (usable - areaHeight) / step;
                usable = step * count;
                setPosition(Kernel.getX(actionArea), (short) (height - areaHeight), actionArea);
            }

            Kernel.setSize(width, (short) usable, labelBox);
        }

        Kernel.relayout(layout);
    }

    /**
     * Copies geometry between a value holder and a widget. When inbound is true, values from
     * target.slots[2] are applied to slot, and when it is false, slot's values are stored back
     * into target. widgetKind selects position (1), size (2), a size change that keeps the center
     * (3), a full rectangle (4) or a checked state (5).
     */
    public static void paintShape(int widgetKind, boolean inbound, ClassFile target, ClassFile slot) {
        if (inbound) {
            short px = 0;
            short py = 0;
            if (widgetKind == 1 || widgetKind == 2 || widgetKind == 3) {
                int[] p = (int[]) target.slots[2];
                // When target.mode is nonzero, entries 4 and 5 are added to entries 0 and 1, as an
                // offset on top of the base pair.
                px = (short) (((byte) target.mode != 0) ? (p[0] + p[4]) : p[0]);
                py = (short) (((byte) target.mode != 0) ? (p[1] + p[5]) : p[1]);
            }

            switch (widgetKind) {
                case 1:
                    setPosition(px, py, slot);
                    break;
                case 2:
                    Kernel.setSize(px, py, slot);
                    break;
                // The widget keeps its center. For example, with x = 10 and width 40 the center is
                // 30, so a new width of 20 gives x = 30 - 10 = 20. Heights are handled the same
                // way.
                case 3:
                    setBounds(
                        (short) ((Kernel.getX(slot) + (getShort0(slot) >> 1)) - (px >> 1)),
                        (short) ((Kernel.getY(slot) + (Kernel.getHeight(slot) >> 1)) - (py >> 1)),
                        px,
                        py,
                        slot
                    );
                    break;
                case 4:
                    short[] bounds = Kernel.getRect(target);
                    setBounds(bounds[0], bounds[1], bounds[2], bounds[3], slot);
                    break;
                // Only the lowest bit of the value decides whether the widget is active. An even
                // value deactivates it.
                case 5:
                    int[] p = (int[]) target.slots[2];
                    int mask = ((byte) target.mode != 0) ? (p[0] + p[4]) : p[0];
                    setActive3((mask & 1) != 0, slot);
                    break;
            }
            return;
        }

        // Kinds 2 and 3 store the same width and height. Kind 5 writes 1 or 0 into entry 4 only,
        // which leaves entry 0 unchanged.
        switch (widgetKind) {
            case 1:
                storePair(slot.shift, slot.flags, target);
                break;
            case 2:
            case 3:
                storePair(Kernel.getShort(0, slot), slot.size, target);
                break;
            case 4:
                storeRect(slot.shift, slot.flags, Kernel.getShort(0, slot), slot.size, target);
                break;
            case 5:
                boolean checked = Kernel.isChecked(slot);
                ((int[]) target.slots[2])[4] = checked ? 1 : 0;
                break;
        }
    }

    /**
     * Fills the detail panel for slot id from the board's current selection: the size label, a
     * status text, the delta value and a state icon. Only stack entry 3 and the panel in slot 32
     * are left active. The id is then recorded in editor.slots[3][0], and the editor host is set
     * to state 6.
     */
    private static void initSlot(short id, ClassFile editor) {
        selectSlot(id, (ClassFile) editor.slots[6]);
        ClassFile panel = getDetailPanel(editor);
        ClassFile frame = Kernel.getSelection(getBoard());
        ClassFile avail = Kernel.firstOf(frame);
        ClassFile entry = Kernel.getEntry(frame);

        updateSelection((ClassFile) panel.slots[20]);
        fillDetails(id, panel);

        int pick = computeSize(listEntries(avail));
        ClassFile primary = ((ClassFile[]) panel.slots[28])[0];
        attachChild(labelFor(pick), primary);
        setActive3(true, (ClassFile) panel.slots[32]);

        // The text is chosen in this order. An entry that is not out of range gets text 24 when
        // its field 4 is positive and text 25 otherwise. An entry that is out of range and not
        // ready gets text 23. Any other entry gets a generated description.
        if (!isOutOfRange(avail)) {
            if ((byte) readField(id, 4, entry) > 0) Kernel.setText(new ClassFile((ClassFile) panel.slots[24], 12), panel);
            else Kernel.setText(new ClassFile((ClassFile) panel.slots[25], 12), panel);
        } else if (!Kernel.isReady(avail)) {
            Kernel.setText(new ClassFile((ClassFile) panel.slots[23], 12), panel);
        } else {
            applyChange(new ClassFile(Kernel.describe(id, entry), 12), panel);
        }

        byte state = (byte) readField(id, 0, entry);
        int deltaSec = readDelta(id, entry);
        ClassFile[] stack = (ClassFile[]) panel.slots[28];
        attachChild(new ClassFile(deltaSec, 12), stack[3]);

        setActive3(true, stack[3]);
        setActive3(false, stack[2]);
        setActive3(false, stack[4]);
        setActive3(false, (ClassFile) panel.slots[21]);

        // States 0, 1 and 2 map to icons 9, 12 and 11. Any other state leaves the current icon as
        // it is.
        switch (state) {
            case 0:
                Kernel.setIcon(9, (ClassFile) panel.slots[14]);
                break;
            case 1:
                Kernel.setIcon(12, (ClassFile) panel.slots[14]);
                break;
            case 2:
                Kernel.setIcon(11, (ClassFile) panel.slots[14]);
                break;
        }

        ((short[]) editor.slots[3])[0] = id;
        Kernel.setState((byte) 6, (ClassFile) editor.slots[1]);
    }

    /**
     * Enables or disables the two controls in node.slots[7] and node.slots[8] depending on whether
     * more content lies beyond the current position. Tag 110 compares the index in int 2 with the
     * first and last visible entries. Other tags compare the scroll extent against the box in
     * slots[9].
     */
    public static void updateScrollBounds(ClassFile node) {
        if (node.tag == 110) {
            if ((ClassFile) node.slots[7] != null) {
                if (Kernel.getShort(7, node) == 0) {
                    int mid = getIntAt5(2, node);
                    int s = -1;
                    int e = -1;
                    // Find the first and the last visible entries.
                    for (int i = 0, j = getIntAt5(1, node) - 1; i < getIntAt5(1, node) && (s == -1 || e == -1); i++) {
                        // i scans forward and j - i scans backward in the same pass, and the loop
                        // stops once both ends are found. When no entry has a nonzero short 5,
                        // both s and e stay -1.
                        if (s == -1 && Kernel.getShort(5, ((ClassFile[]) node.slots[6])[i]) != 0) s = i;
                        if (e == -1 && Kernel.getShort(5, ((ClassFile[]) node.slots[6])[j - i]) != 0) e = j - i;
                    }
                    // For example, with visible entries at 1 and 3: mid 2 enables both controls,
                    // while mid 3 disables slots[7] and keeps slots[8] enabled. When nothing is
                    // visible, mid < -1 is false, so slots[7] is disabled.
                    Kernel.setEnabled(mid < e, (ClassFile) node.slots[7]);
                    Kernel.setEnabled(mid > s, (ClassFile) node.slots[8]);
                } else {
                    Kernel.setEnabled(true, (ClassFile) node.slots[7]);
                    Kernel.setEnabled(true, (ClassFile) node.slots[8]);
                }
            }
        } else if ((ClassFile) node.slots[7] != null && getIntAt5(1, node) > 0) {
            // box[1] receives the offset of each scroll edge relative to slots[9]. A negative
            // start enables slots[8], and a positive end enables slots[7].
            short[] box = new short[2];
            computeOffset(box, Kernel.getScrollStart(node), false, (ClassFile) node.slots[9]);
            Kernel.setEnabled(box[1] < 0, (ClassFile) node.slots[8]);
            computeOffset(box, Kernel.getScrollEnd(node), true, (ClassFile) node.slots[9]);
            Kernel.setEnabled(box[1] > 0, (ClassFile) node.slots[7]);
        }
    }

    /**
     * Makes host the current frame and puts its clip on the frame's sound channel, which is held
     * in state.slots[0]. Each nested lock is matched by an unlock in its finally block, and the
     * outer lock is released either by the early return or by the last line.
     */
    public static void attachPlayer(Frame host, ClassFile node) {
        Frame active = (Frame) node.slots[0];
        active.current = host;
        ClassFile state = active.channel;
        ClassFile payload = (host != null) ? host.clip : null;

        Kernel.lock();
        // Any sound still playing on the channel is stopped first. If the same clip already has a
        // Player, the method returns without tearing it down.
        if ((ClassFile) state.slots[0] != null) {
            if (Kernel.isPlaying(state) || isChannelBusy(state)) stopSound(state);
            // The same clip is already realized: keep it.
            if ((ClassFile) state.slots[0] == payload && (Player) ((ClassFile) state.slots[0]).slots[2] != null) {
                Kernel.unlock();
                return;
            }
            // A clip that is being replaced has its playback stopped unless its player state
            // reports 300.
            if (getPlayerState((ClassFile) state.slots[0]) != 300) stopPlayback((ClassFile) state.slots[0]);
        }

        state.slots[0] = payload;
        if ((ClassFile) state.slots[0] != null) {
            if ((Player) payload.slots[2] == null) startPlayer((ClassFile) state.slots[0]);

            // Mode 0 plays the clip once. Any other mode passes -1, which the MIDP Player treats
            // as looping until stopped.
            short mode = state.mode;
            Kernel.lock();
            try {
                state.mode = mode;

                if ((ClassFile) state.slots[0] != null) {
                    ((Player) ((ClassFile) state.slots[0]).slots[2]).setLoopCount((mode == 0) ? 1 : -1);
                }
            } finally {
                Kernel.unlock();
            }

            // The 0 to 255 volume in flags is scaled to VolumeControl's 0 to 100 range; for
            // example, 128 gives 12800 / 255 = 50. A missing control is skipped, and exceptions
            // thrown here are swallowed.
            short volume = state.flags;
            Kernel.lock();
            try {
                state.flags = volume;
                if ((ClassFile) state.slots[0] != null) {
                    ClassFile player = (ClassFile) state.slots[0];
                    VolumeControl vc = (VolumeControl) ((Player) player.slots[2]).getControl("VolumeControl");
                    if (vc != null) vc.setLevel((volume * 100) / 255);
                }
            } catch (Exception ignore) {
            } finally {
                Kernel.unlock();
            }
        }
        Kernel.unlock();
    }

    // Tiles the source rectangle over the area, clipped to the traversal's clip rectangle.
    public static void drawSprite(Bounds saved, short tileW, short tileH, short insetX, short insetY, short srcX,
            short srcY, short srcW, short srcH, short originX, short originY, short areaW, short areaH,
            ClassFile traversal) {
        // The area's position is shifted by the traversal's offsets in shorts 1 and 2. The clip
        // rectangle is taken from shift and flags for its origin, and from short 0 and size for
        // its width and height.
        short ox = Kernel.getShort(1, traversal);
        short oy = Kernel.getShort(2, traversal);
        short left = (short) (originX + ox);
        short top = (short) (originY + oy);

        int clipRight = traversal.shift + Kernel.getShort(0, traversal);
        int right = left + areaW;
        int clipBottom = traversal.flags + traversal.size;
        int bottom = top + areaH;

        // The area is clamped to the clip rectangle. When the result is empty in either direction,
        // nothing is drawn and traversal.mode is not changed.
        if (traversal.shift > left) left = traversal.shift;
        if (traversal.flags > top) top = traversal.flags;
        if (clipRight < right) right = clipRight;
        if (clipBottom < bottom) bottom = clipBottom;

        short w = (short) (right - left);
        short h = (short) (bottom - top);
        if (w > 0) {
            if (h <= 0) return;

            int startX = left - ox;
            int endX = startX + w;
            int yy = top - oy;
            int endY = yy + h;

            int stepY;
            for (; yy < endY; yy += stepY) {
                // left is never below originX + ox, so yy and xx never go below the origin and the
                // phase is never negative. Each step advances to the next tile boundary, or to the
                // end of the area if that comes first.
                int phaseY = (yy - originY) % tileH;
                int tileEndY = endY - yy + phaseY;
                if (tileH < tileEndY) tileEndY = tileH;
                stepY = tileEndY - phaseY;
                int dstOffY = insetY - phaseY;
                if (dstOffY < 0) dstOffY = 0;
                int srcOffY = phaseY - insetY;
                if (srcOffY < 0) srcOffY = 0;
                int partH = tileEndY - insetY;
                if (srcH < partH) partH = srcH;
                partH -= srcOffY;
                if (partH < 0) partH = 0;

                int stepX;
                for (int xx = startX; xx < endX; xx += stepX) {
                    // For example, with tileW 16, insetX 2, srcW 12, originX 0 and a 40-pixel
                    // span: xx 0 and 16 each draw 12 source pixels at +2, and xx 32 is cut to an
                    // 8-pixel step and draws 6 pixels.
                    int phaseX = (xx - originX) % tileW;
                    int tileEndX = endX - xx + phaseX;
                    if (tileW < tileEndX) tileEndX = tileW;
                    stepX = tileEndX - phaseX;
                    int dstOffX = insetX - phaseX;
                    if (dstOffX < 0) dstOffX = 0;
                    int srcOffX = phaseX - insetX;
                    if (srcOffX < 0) srcOffX = 0;
                    int partW = tileEndX - insetX;
                    if (srcW < partW) partW = srcW;
                    partW -= srcOffX;
                    if (partW < 0) partW = 0;

                    // mode is 1 during the part draws and goes back to 0 after the whole tiling,
                    // which drawSpritePart may rely on.
                    traversal.mode = 1;
                    drawSpritePart(saved,
                        (short) (xx + dstOffX),
                        (short) (yy + dstOffY),
                        (short) (srcX + srcOffX),
                        (short) (srcY + srcOffY),
                        (short) partW,
                        (short) partH,
                        traversal
                    );
                }
            }

            traversal.mode = 0;
        }
    }

    /**
     * Places a list box under top, centers it horizontally and stacks every item one step apart.
     * When the visible items do not fit, the list height snaps to whole rows and the right box
     * moves to the bottom.
     */
    public static void layoutRow(ClassFile layout, int spacing, int top, boolean atEnd) {
        ClassFile leftBox = getNthChild(0, layout);
        ClassFile rightBox = getNthChild(1, layout);
        ClassFile leftInner = getNthChild(0, rightBox);
        ClassFile rightInner = getNthChild(1, rightBox);

        short width = getShort0(layout);
        short height = Kernel.getHeight(layout);
        short innerH = Kernel.getHeight(rightInner);
        short rightH = Kernel.getHeight(rightBox);
        short itemW = getShort0(visitNode2(0, layout));

        int listH = height - top - rightH;
        // These are the slots that updateScrollBounds reads: the two inner controls become slots 7
        // and 8, and the list box becomes slot 9.
        layout.slots[7] = leftInner;
        layout.slots[8] = rightInner;
        layout.slots[9] = leftBox;

        int count = 0;
        for (int i = 0; i < getIntAt5(1, layout); i++) {
            if (Kernel.getShort(5, visitNode2(i, layout)) != 0) count++;
        }

        // step is the first item's height plus the spacing. For example, with height 200, top 20,
        // a right box of 16, 20-pixel items and spacing 4, listH is 164 and 6 rows fit, so 7
        // visible items overflow and the box becomes 144 - 4 = 140 high.
        int step = Kernel.getHeight(visitNode2(0, layout)) + spacing;
        boolean overflow = listH / step < count;
        int spacingY = (11 - innerH) / 2;
        if (overflow) {
            listH = step * (listH / step);
            setPosition(Kernel.getX(rightBox), (short) (height - rightH - spacingY), rightBox);
        }

        Kernel.setSize(itemW, (short) (listH - spacing), leftBox);
        setPosition((short) ((width - itemW) / 2), (short) top, leftBox);

        int y = 0;
        int n = getIntAt5(1, layout);
        // Every item is placed, including those whose short 5 is zero, so y positions follow the
        // index rather than the visible order.
        for (int i = 0; i < n; i++) {
            ClassFile elem = visitNode2(i, layout);
            setPosition((short) 0, (short) y, elem);
            visitNode(leftBox, elem);
            y += step;
        }

        Kernel.relayout(layout);
    }

    /**
     * A tag 72 owner goes straight to dispatchCommand. Any other owner first goes through the
     * three key cases below, and ids not handled there fall through to dispatchCommand, whose
     * result is returned.
     */
    public static boolean handleKey2(int key0, ClassFile owner) {
        if (owner.tag == 72) {
            return dispatchCommand(key0, owner);
        }

        ClassFile board = getBoard();
        ClassFile slot = Kernel.getSelection(board);

        int keyCode = key0;
        boolean handled = false;
        switch (keyCode) {
            case 12:
                ClassFile focus = getBoard();
                Kernel.resetState(focus);
                // Code 5 is not in this switch, so the recursive call passes it to
                // dispatchCommand. handled stays true whatever that call returns.
                handleKey2(5, owner);
                handled = true;
                break;
            case -114:
                // The flag is cleared on child 1 of slot 1 of the board's slot 10, the selected
                // child is released, and -96 then unlinks the owner.
                ClassFile cursor = (ClassFile) ((ClassFile) getBoard().slots[10]).slots[1];
                cursor = Kernel.childAt(1, cursor);
                Kernel.setFlag(false, cursor);
                releaseChild(slot);
                handleKey2(-96, owner);
                handled = true;
                break;
            case -100:
            case -98:
                // -100 sets the selection's mode to 1 and -98 sets it to 0. The selection is then
                // cleared and rebuilt from a fresh copy of its slots[0].
                int isDown = -100 == keyCode ? 1 : 0;
                slot.mode = (short) isDown;

                releaseChild(slot);
                slot.size = 0;
                Kernel.clear(slot);
                ClassFile restored = new ClassFile((ClassFile) slot.slots[0], true, 90);
                slot.slots[1] = restored;
                Kernel.rebuild(slot);

                ClassFile state = getProgress(board);
                setIntAt(0, 0, state);
                // Int 0 of the progress state is always reset, while ints 1 and 2 become -1 only
                // for -98. The collected counts are zeroed in both cases before -104 empties the
                // board and opens entry -10.
                if (isDown == 0) {
                    setIntAt(1, -1, state);
                    setIntAt(2, -1, state);
                }
                int[] collected = (int[]) state.slots[9];
                for (int i = 0; i < collected.length; i++) collected[i] = 0;

                handleKey2(-104, owner);
                handled = true;
                break;
        }

        // The default switch path reaches dispatchCommand here. The call is skipped when one of
        // the cases above already handled the key.
        if (!handled && !dispatchCommand(keyCode, owner)) {
            return false;
        }

        return true;
    }
}
