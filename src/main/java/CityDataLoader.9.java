/**
 * Holds static routines that act on ClassFile nodes and pick their behaviour by each node's tag.
 * One group moves a node toward a target. centerOnTile converts a tile into a fixed-point scroll
 * target and per-axis speeds, and updateMovement then advances the node each tick until it lands
 * on that target. applyChange routes commands between nodes: for some tags it drives arrow and
 * list selection, and for tag 0 it attaches and detaches nodes along the slot-5 parent chain,
 * using the root's slot 7 as the current selection and its short 9 as the selection mode. The
 * remaining routines copy properties from a source to a target, run numbered build steps, react to
 * events and change modes, all through the nodes' numbered int, short and object slots.
 */
public final class CityDataLoader {
    public static ClassFile mainNode;
    public static boolean enabled = true;
    public static GameData gameData;
    public static simcitysocieties midlet;
    public static Object sharedObject;
    public static int[] primaryTable;
    public static int[] secondaryTable;
    public static boolean flagged;
    public static ClassFile focusNode;
    public static ClassFile selectedNode;
    public static simcitysocieties activeMidlet;
    public static short[] shortTable;
    public static boolean busy;
    public static int counter;

    /**
     * Returns whether the node changed this tick. Nodes with tag 142 only run a countdown; every
     * other node first moves and then may jitter.
     */
    public static boolean updateMovement(int elapsed, ClassFile a) {
        if (a.tag != 142) {
            boolean changed = false;
            // A nonzero mode means a move set up by centerOnTile is in progress. Slots 1 and 2
            // hold the per-axis speeds, 5 and 6 the start position, 7 and 8 the target, and 3 and
            // 4 the current position.
            if ((byte) a.mode != 0) {
                // Slot 0 adds up the time elapsed since the move began, so each position below is
                // computed from the start point rather than stepped from the previous frame.
                BuildHelper.setInt(0, getInt(0, a) + elapsed, a);
                // For example, a speed of 2 and an accumulated time of 10 give stepX 20. With a
                // start of 100 and a target of 110, slot 3 becomes 120 and the clamp below pulls
                // it back to 110.
                int stepX = getInt(1, a) * getInt(0, a);
                int stepY = getInt(2, a) * getInt(0, a);
                // Move towards the target position (7, 8), clamping at the target
                if (getInt(3, a) < getInt(7, a)) {
                    BuildHelper.setInt(3, getInt(5, a) + stepX, a);
                    if (getInt(3, a) >= getInt(7, a)) {
                        BuildHelper.setInt(3, getInt(7, a), a);
                    }
                } else if (getInt(3, a) > getInt(7, a)) {
                    BuildHelper.setInt(3, getInt(5, a) - stepX, a);
                    if (getInt(3, a) <= getInt(7, a)) {
                        BuildHelper.setInt(3, getInt(7, a), a);
                    }
                }
                if (getInt(4, a) < getInt(8, a)) {
                    BuildHelper.setInt(4, getInt(6, a) + stepY, a);
                    if (getInt(4, a) >= getInt(8, a)) {
                        BuildHelper.setInt(4, getInt(8, a), a);
                    }
                } else if (getInt(4, a) > getInt(8, a)) {
                    BuildHelper.setInt(4, getInt(6, a) - stepY, a);
                    if (getInt(4, a) <= getInt(8, a)) {
                        BuildHelper.setInt(4, getInt(8, a), a);
                    }
                }
                // Only when both axes have reached the target does the move stop. Tag 70 clears
                // mode directly and does not go through setMotionState.
                if (getInt(3, a) == getInt(7, a) && getInt(4, a) == getInt(8, a)) {
                    if (a.tag != 70) {
                        setMotionState((byte) 0, a);
                    } else {
                        a.mode = 0;
                    }
                }
                changed = true;
            }
            boolean changed3;
            // Tag 70 never jitters. For other tags a nonzero shift keeps the node counted as
            // changed, even when no case in the switch matches.
            if (a.tag != 70) {
                if ((byte) a.shift != 0) {
                    switch ((byte) a.shift) {
                        case 1:
                            // Pick a new random offset every 50 ticks
                            BuildHelper.setInt(13, getInt(13, a) - elapsed, a);
                            if (getInt(13, a) <= 0) {
                                BuildHelper.setInt(11, randomRange((short) -8, (short) 8), a);
                                BuildHelper.setInt(12, randomRange((short) -8, (short) 8), a);
                                BuildHelper.setInt(13, 50, a);
                            }
                            break;
                        default:
                            break;
                    }
                    defaultInit(a);
                    changed3 = true;
                } else {
                    changed3 = false;
                }
            } else {
                changed3 = false;
            }
            if (changed3) {
                changed = true;
            }
            return changed;
        }
        boolean didStep;
        // In the tag 142 branch, mode 5 stops stepping altogether. Otherwise slot 2 is a countdown
        // that triggers stepDirection when it reaches zero or less.
        if ((byte) a.mode == 5) {
            didStep = false;
        } else {
            BuildHelper.setInt(2, getInt(2, a) - elapsed, a);
            boolean stepped = false;
            if (getInt(2, a) <= 0) {
                stepDirection((byte) a.mode, a);
                int delay;
                // After each step the countdown is reset to 400 when the node is blocked and to
                // 200 when it is not, so a blocked node steps half as often.
                if (isBlocked(a)) {
                    delay = 400;
                } else {
                    delay = 200;
                }
                BuildHelper.setInt(2, delay, a);
                stepped = true;
            }
            didStep = stepped;
        }
        return didStep;
    }

    /**
     * Returns true when the command was consumed. The target's tag picks among three handlers: tag
     * 34 (a single pressable item), tags 143 and 110 (lists with arrow items in slots 7 and 8),
     * and tag 0 (nodes linked through slot 5).
     */
    public static boolean applyChange(ClassFile source, int command, int argument, ClassFile target) {
        short tag = target.tag;
        if (tag != 0) {
            if (tag != 143 && tag != 110) {
                if (tag != 34) {
                    return false;
                }
                boolean handled;
                // Commands -122 to -120 form a press cycle. -122 releases the item, while -121 and
                // -120 press it. Only argument 5 is accepted here.
                if (command >= -122 && command <= -120 && argument == 5) {
                    BuildHelper.setPressed(command != -122, target);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
            boolean handled;
            // For -128, both arrows are highlighted or cleared according to argument, but the
            // command is still reported as not handled.
            if (command == -115) {
                refreshView(target);
                handled = true;
            } else if (command == -128) {
                if ((ClassFile) target.slots[7] != null) {
                    boolean highlight = argument != 0;
                    setHighlight(highlight, (ClassFile) target.slots[7]);
                    setHighlight(highlight, (ClassFile) target.slots[8]);
                }
                handled = false;
            } else if (command >= -122 && command <= -120) {
                int direction = 0;
                // When short 5 is nonzero, arguments 1 and 2 move the selection; otherwise
                // arguments 3 and 4 do. In both cases the first argument gives -1 and the second
                // gives +1.
                if (getShort(5, target) != 0) {
                    if (argument == 1) {
                        direction = -1;
                    } else if (argument == 2) {
                        direction = 1;
                    }
                } else if (argument == 3) {
                    direction = -1;
                } else if (argument == 4) {
                    direction = 1;
                }
                if (direction != 0) {
                    // An empty list, with count slot 1 at zero or below, swallows the direction
                    // command without pressing any arrow.
                    if (BuildHelper.getCount(1, target) <= 0) {
                        handled = true;
                    } else {
                        if ((ClassFile) target.slots[7] != null) {
                            ClassFile arrow;
                            // Slot 7 is the arrow for +1 and slot 8 the arrow for -1. The arrow
                            // follows the same press and release as the command.
                            if (direction == 1) {
                                arrow = (ClassFile) target.slots[7];
                            } else {
                                arrow = (ClassFile) target.slots[8];
                            }
                            BuildHelper.setPressed(command != -122, arrow);
                        }
                        // The selection moves only on -120, the last command of the cycle. -122
                        // and -121 only change how the arrow is shown.
                        if (command == -120) {
                            if (target.tag != 110) {
                                moveSelection(direction, true, target);
                            } else {
                                moveSelection(direction, true, target);
                            }
                        }
                        handled = true;
                    }
                } else {
                    // Any other argument is treated as a key for a tag 110 list. The first item
                    // whose short 9, cast to byte, equals the argument is selected and pressed.
                    boolean found;
                    search: {
                        if (target.tag == 110) {
                            int index = 0;
                            while (index < BuildHelper.getCount(1, target)) {
                                ClassFile item = ((ClassFile[]) target.slots[6])[index];
                                // An item with short 5 equal to zero is skipped while the list's
                                // short 8 is nonzero.
                                if (getShort(5, item) == 0 && getShort(8, target) != 0 || argument != (byte) getShort(9, item)) {
                                    index++;
                                    continue;
                                }
                                BuildHelper.selectItem(index, true, target);
                                BuildHelper.setPressed(command != -122, item);
                                found = true;
                                break search;
                            }
                            found = false;
                        } else {
                            found = false;
                        }
                    }
                    handled = found;
                }
            } else {
                handled = false;
            }
            return handled;
        }
        boolean handled;
        // Tag 0 targets: -119 detaches source, -118 completes a pending selection onto target,
        // -117 walks up from source to target, and -116 climbs to the top of target's chain.
        switch (command) {
            case -119:
                BuildHelper.attach(null, source);
                handled = true;
                break;
            case -118:
                {
                    ClassFile root = BuildHelper.getRoot();
                    // Short 9 of the root holds the selection mode. In mode 1 the earlier
                    // selection comes from root slot 7; in other modes it is target's parent in
                    // slot 5.
                    byte selectionMode = (byte) getShort(9, root);
                    ClassFile previous;
                    if (selectionMode == 1) {
                        previous = (ClassFile) root.slots[7];
                    } else {
                        previous = (ClassFile) target.slots[5];
                    }
                    ClassFile attached = null;
                    if (previous != null) {
                        // The earlier node's attachment is carried over only when target has none
                        // of its own, so an existing attachment on target is never replaced.
                        if (getAttached(target) == null) {
                            attached = getAttached(previous);
                        }
                        // In mode 1 the old selection is walked up to target and target becomes
                        // the root's selection. In mode 2 the old node is only detached.
                        if (selectionMode == 1) {
                            sendCommand(previous, -117, -1, target);
                            root.slots[7] = target;
                        } else if (selectionMode == 2) {
                            BuildHelper.attach(null, previous);
                        }
                        if (attached != null) {
                            BuildHelper.attach(attached, target);
                        }
                    }
                    // These steps run even when no earlier node exists, and they always leave the
                    // selection mode at 0.
                    clearSelection(root);
                    BuildHelper.refresh(target);
                    BuildHelper.setShort(9, (short) 0, root);
                    handled = true;
                    break;
                }
            case -117:
                {
                    // Walk the parent chain from source up to target, detaching each node
                    ClassFile parent;
                    for (ClassFile node = source; node != target; node = parent) {
                        // Target has to be on source's parent chain, or the walk reaches a node
                        // with no parent and then reads slots from null. Each parent is read
                        // before the link is cleared, because clearing it first would lose the
                        // next step.
                        parent = (ClassFile) node.slots[5];
                        node.slots[5] = null;
                        sendCommand(node, -119, -1, parent);
                    }
                    handled = true;
                    break;
                }
            case -116:
                // While target still has a parent, it is detached and the same command is sent on
                // to that parent, so the command climbs one level per call until it reaches a node
                // with no parent.
                if ((ClassFile) target.slots[5] != null) {
                    BuildHelper.attach(null, target);
                    sendCommand(source, command, argument, (ClassFile) target.slots[5]);
                } else {
                    // At the top of the chain the previous selection is walked up to target,
                    // target becomes the selection, and the mode is reset to 0 before the new
                    // selection's parent is examined.
                    ClassFile root = BuildHelper.getRoot();
                    sendCommand((ClassFile) root.slots[7], -117, -1, target);
                    root.slots[7] = target;
                    BuildHelper.setShort(9, (short) 0, root);
                    ClassFile currentRoot = BuildHelper.getRoot();
                    ClassFile selected = (ClassFile) currentRoot.slots[7];
                    ClassFile parent = (ClassFile) selected.slots[5];
                    if (parent != null) {
                        ClassFile latestRoot = BuildHelper.getRoot();
                        BuildHelper.setShort(9, (short) 1, latestRoot);
                        BuildHelper.refresh(latestRoot);
                        sendCommand((ClassFile) latestRoot.slots[7], -118, -3, parent);
                    } else {
                        BuildHelper.refresh(currentRoot);
                        currentRoot.slots[7] = null;
                        BuildHelper.attach(null, selected);
                    }
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Copies one numbered property between source and target. apply true pushes source values into
     * target, and false reads target back into source. Slot 2 of source is an int array laid out
     * as base values followed, from index 4, by offsets.
     */
    public static void transferProperty(int property, boolean apply, ClassFile source, ClassFile target) {
        // The first group of tags ignores every property. The second group always uses the default
        // transfer.
        switch (target.tag) {
            case 11:
            case 64:
            case 118:
            case 137:
            case 140:
            case 160:
                return;
            case 45:
            case 48:
            case 85:
            case 87:
            case 97:
            case 116:
            case 139:
            case 155:
            case 158:
            case 173:
            case 177:
                BuildHelper.transferPropertyDefault(property, apply, source, target);
                return;
            case 86:
                // For tag 86, property 7 uses a single value. On apply it is the base plus, when
                // source mode is nonzero, the offset at index 4.
                if (property == 7) {
                    if (apply) {
                        int[] values = (int[]) target.slots[6];
                        for (int index = 0; index < 1; index++) {
                            values[index] = ((int[]) source.slots[2])[index];
                            if ((byte) source.mode != 0) {
                                values[index] += ((int[]) source.slots[2])[4 + index];
                            }
                        }
                        applyValue(values[0], target);
                        return;
                    }
                    // On read the target's current value is stored into the offset slot at index
                    // 4, and the base at index 0 is left as it is.
                    int[] values = new int[1];
                    values[0] = BuildHelper.valueAt(0, target);
                    for (int index = 0; index < 1; index++) {
                        ((int[]) source.slots[2])[4 + index] = values[index];
                    }
                } else {
                    BuildHelper.transferPropertyDefault(property, apply, source, target);
                }
                return;
            case 115:
                if (property == 8) {
                    // For tag 115, property 8 reads the three colour channels back into offsets 4
                    // to 6 of source.
                    if (!apply) {
                        short[] color = (short[]) target.slots[3];
                        int[] values = (int[]) source.slots[2];
                        values[4] = color[0];
                        values[5] = color[1];
                        values[6] = color[2];
                        return;
                    }
                    int[] values = (int[]) source.slots[2];
                    short[] color = new short[3];
                    // Each channel is truncated to a byte and masked, so the result is always 0 to
                    // 255. For example, 200 + 100 = 300 becomes (byte) 44, giving 44, and -1
                    // becomes 255.
                    if ((byte) source.mode != 0) {
                        color[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                        color[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                        color[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                    } else {
                        color[0] = (short) ((byte) values[0] & 0xff);
                        color[1] = (short) ((byte) values[1] & 0xff);
                        color[2] = (short) ((byte) values[2] & 0xff);
                    }
                    short[] current = (short[]) target.slots[3];
                    boolean same;
                    // The colour is copied, and the root marked dirty, only when at least one
                    // channel differs. An identical colour causes no redraw.
                    if (current[0] == color[0] && current[1] == color[1] && current[2] == color[2]) {
                        same = true;
                    } else {
                        same = false;
                    }
                    if (!same) {
                        copyColor(color, (short[]) target.slots[3]);
                        markDirty(true, BuildHelper.getRoot());
                        return;
                    }
                } else {
                    BuildHelper.transferPropertyDefault(property, apply, source, target);
                }
                return;
            default:
                if (apply) {
                    switch (property) {
                        case 13:
                            {
                                // Property 13 sets target's bounds from source and then moves
                                // target by the change in its left and top edges. For example, an
                                // old shift of 10 and a new left of 15 give a move of 5.
                                short[] bounds = getBounds(source);
                                short left = bounds[0];
                                short top = bounds[1];
                                short right = bounds[2];
                                short bottom = bounds[3];
                                short shiftBefore = target.shift;
                                short offsetBefore = target.offset;
                                BuildHelper.setBounds(left, top, right, bottom, target);
                                // shift and offset are read before setBounds runs, because the
                                // move needs the values from before the change.
                                moveBy((short) (left - shiftBefore), (short) (top - offsetBefore), target);
                                return;
                            }
                        default:
                            break;
                    }
                } else {
                    switch (property) {
                        case 13:
                            // On read, shift and offset serve as the left and top edges, and short
                            // 0 and size fill the remaining two bound values.
                            BuildHelper.storeBounds(target.shift, target.offset, getShort(0, target), target.size, source);
                            return;
                        default:
                            break;
                    }
                }
                BuildHelper.transferPropertyDefault(property, apply, source, target);
                return;
        }
    }

    /**
     * Sets a scroll target that centres the tile footprint. size is the footprint's width in
     * tiles, counted back from column and up from row. immediate jumps straight to the target;
     * otherwise a timed move starts that updateMovement then runs.
     */
    public static void centerOnTile(int column, int row, int size, boolean immediate, ClassFile a) {
        // The four calls map corners of the footprint to screen coordinates and give the left,
        // top, right and bottom edges of its bounding box.
        int left = BuildHelper.tileToScreenX(column - (size - 1), row + 1);
        int top = BuildHelper.tileToScreenY(column - (size - 1), row - size + 1);
        int right = BuildHelper.tileToScreenX(column + 1, row - size + 1);
        int bottom = BuildHelper.tileToScreenY(column + 1, row + 1);
        // The shift binds after the additions, so the whole centred value is shifted and becomes
        // 16.16 fixed point. The constant 64, and 47 plus 12 vertically, are taken off to turn the
        // centre into a scroll origin.
        int targetX = left + (right - left) / 2 - 64 << 16;
        int targetY = top + (bottom - top) / 2 - 47 - 12 << 16;
        boolean needsScroll;
        // Only tag 132 checks whether the tile is already visible. Every other tag scrolls
        // whenever it is not moving immediately.
        if (a.tag != 132) {
            needsScroll = true;
        } else if (right - getScrollX(a) < 124 && left - getScrollX(a) > 4 && bottom - getScrollY(a) < getBottomEdge((ClassFile) a.slots[1]) - 4
                && top - getScrollY(a) > getTopEdge((ClassFile) a.slots[1]) + 4) {
            // The tile is already fully visible
            needsScroll = false;
        } else {
            needsScroll = true;
        }
        // The immediate path sets the position even when the tile is already visible, and it does
        // not start a move.
        if (immediate) {
            BuildHelper.setInt(3, targetX, a);
            BuildHelper.setInt(4, targetY, a);
            return;
        }
        if (needsScroll) {
            int distanceX = targetX - getInt(3, a);
            if (distanceX < 0) {
                distanceX = -distanceX;
            }
            int deltaY = targetY - getInt(4, a);
            int distanceY;
            if (deltaY < 0) {
                distanceY = -deltaY;
            } else {
                distanceY = deltaY;
            }
            // Distance is measured as the sum of the two axis distances. A move starts only when
            // it is larger than the threshold in slot 9, so small adjustments are ignored.
            int distance = distanceX + distanceY;
            if (distance > getInt(9, a)) {
                // Slot 10's speed is split across the axes in proportion to each distance. For
                // example, with speed 4, dx 3 and dy 1 (all 16.16), slot 1 gets 3 and slot 2 gets
                // 1, so the two add up to the speed. The long casts prevent overflow.
                BuildHelper.setInt(1, (int) (((long) (int) ((long) getInt(10, a) * distanceX >> 16) << 16) / distance), a);
                BuildHelper.setInt(2, (int) (((long) (int) ((long) getInt(10, a) * distanceY >> 16) << 16) / distance), a);
                BuildHelper.setInt(7, targetX, a);
                BuildHelper.setInt(8, targetY, a);
                setMotionState((byte) 1, a);
            }
        }
    }

    /**
     * Runs one numbered build step on a tag 164 node; other tags are ignored. Slot 14 holds the
     * floor, and its path root and that root's con are resolved once before the switch.
     */
    public static void performStep(byte stepType, ClassFile a) {
        if (a.tag != 164) {
            return;
        }
        ClassFile floor = (ClassFile) a.slots[14];
        ClassFile current = BuildHelper.getPathRoot(floor);
        ClassFile currentCon = getCon(BuildHelper.getPathRoot(floor));
        // Steps that set didChange call findNextOpen once, at the end.
        boolean didChange = false;
        switch (stepType) {
            case 0:
                BuildHelper.scrapCompiledMethod(a);
                didChange = true;
                break;
            case 1:
                {
                    // The new child takes the blocked state of the current con and is stored in
                    // slot 9 before it is registered with the node.
                    ClassFile child = new ClassFile(a, isBlocked(currentCon), 75);
                    a.slots[9] = child;
                    BuildHelper.addMethodAndFields((ClassFile) a.slots[9], a);
                    didChange = true;
                    break;
                }
            case 2:
                BuildHelper.scrapCompiledMethod(a);
                cycleValueFor((byte) 0, null, a);
                didChange = true;
                break;
            case 3:
                BuildHelper.scrapCompiledMethod(a);
                cycleValueFor((byte) 1, getMirror(currentCon), a);
                didChange = true;
                break;
            // Step 4 only recomputes the trunk width of the resolved target and sets no change
            // flag.
            case 4:
                {
                    ClassFile targetNode = resolveTarget(getAnchor((ClassFile) a.slots[14]));
                    targetNode.size = BuildHelper.determineTrunkWidth(targetNode);
                    break;
                }
            // Step 5 runs step 4 first, so the width is current before the stage in slot 17 is
            // dropped, released and cleared.
            case 5:
                performStep((byte) 4, a);
                BuildHelper.dropStage((ClassFile) a.slots[17], a);
                BuildHelper.release((ClassFile) a.slots[17]);
                a.slots[17] = null;
                didChange = true;
                break;
            case 6:
                BuildHelper.findNextOpen(a);
                break;
            // Step 6 calls findNextOpen directly instead of setting the flag.
            case 7:
                BuildHelper.resetState(a);
                // The nested step 1 already calls findNextOpen, and because didChange is set here
                // it runs once more after the reset.
                performStep((byte) 1, a);
                didChange = true;
                break;
            case 8:
                {
                    // When the con is blocked and the link can relocate, the anchor moves to the
                    // mirror's tile and the con is pointed at the label found there. Its slots 0
                    // and 1 then take that label's tile coordinates.
                    if (isBlocked(currentCon)) {
                        ClassFile anchor = BuildHelper.findAnchor(getAnchor(floor));
                        ClassFile link = getLink(anchor);
                        if (BuildHelper.canRelocate(link)) {
                            ClassFile mirror = getMirror(currentCon);
                            int tileX = getTileX(mirror);
                            int tileY = BuildHelper.getTileY(mirror);
                            runUntilStop(anchor);
                            applyChange(BuildHelper.getOwner(getLink(anchor)), tileX, tileY, anchor);
                            link.mode = 0;
                            BuildHelper.componentToImage(link);
                            ClassFile label = BuildHelper.getLabelByName(tileX, tileY, current);
                            currentCon.slots[2] = label;
                            BuildHelper.setInt(0, getTileX((ClassFile) currentCon.slots[2]), currentCon);
                            BuildHelper.setInt(1, BuildHelper.getTileY((ClassFile) currentCon.slots[2]), currentCon);
                        }
                        break;
                    }
                    ClassFile current2 = (ClassFile) current.slots[5];
                    current2.slots[2] = null;
                    current2.size = 1;
                    // The search below tries offsets row by row within a size-by-size square. For
                    // size 2 the order is (0,0), (1,0), (0,1), (1,1).
                    int dy = 0;
                    int size = BuildHelper.computeSize(current2);
                    int dx;
                    boolean success;
                    // Search the surrounding area for the first free spot
                    do {
                        dx = 0;
                        do {
                            ClassFile area = (ClassFile) current2.slots[1];
                            success = BuildHelper.canPlace(getInt(0, current2) + dx, getInt(1, current2) + dy, size, area);
                        } while (!success && ++dx < size);
                    } while (!success && ++dy < size);
                    // When no offset fits, both loops stop at their bound, so the position moves
                    // by size on each axis.
                    BuildHelper.setInt(0, getInt(0, current2) + dx, current2);
                    BuildHelper.setInt(1, getInt(1, current2) + dy, current2);
                    BuildHelper.setActive(false, a);
                    break;
                }
            case 9:
                BuildHelper.resetState(a);
                didChange = true;
                break;
            case 10:
            case 11:
            case 12:
                {
                    BuildHelper.scrapCompiledMethod(a);
                    int typeToUse;
                    // Steps 10, 11 and 12 create a child in slot 16 of type 2, 0 and 1 in that
                    // order.
                    switch (stepType) {
                        case 10:
                            typeToUse = 2;
                            break;
                        case 11:
                            typeToUse = 0;
                            break;
                        case 12:
                            typeToUse = 1;
                            break;
                        default:
                            typeToUse = 3;
                            break;
                    }
                    ClassFile child = new ClassFile(a, (byte) typeToUse, 126);
                    a.slots[16] = child;
                    BuildHelper.addMethodAndFields((ClassFile) a.slots[16], a);
                    didChange = true;
                    break;
                }
            default:
                break;
        }
        if (didChange) {
            BuildHelper.findNextOpen(a);
        }
    }

    /**
     * Hands state to a node according to its tag. Most tags store it in a slot or repaint with it
     * as a child, and a few then build extra children or wiring.
     */
    public static void processEvent(ClassFile state, ClassFile a) {
        switch (a.tag) {
            case 45:
                a.slots[6] = state;
                BuildHelper.setEnabled(true, a);
                return;
            case 54:
                BuildHelper.repaintWithChild(state, a);
                BuildHelper.finishSetup(a);
                return;
            case 71:
                {
                    BuildHelper.repaintWithChild(state, a);
                    ClassFile holder = (ClassFile) a.slots[14];
                    BuildHelper.addChild(new ClassFile((ClassFile) a.slots[13], 12), holder);
                    ClassFile frame = (ClassFile) a.slots[14];
                    setRect((short) 0, (short) 0, BuildHelper.getWidth(getAttached((ClassFile) a.slots[14])), getHeight(getAttached((ClassFile) a.slots[14])), frame);
                    return;
                }
            case 90:
                {
                    a.slots[3] = state;
                    // The scan runs over rows 13 to 57 and columns 23 to 72 and keeps the first
                    // spot that fits. For example, a fit at column 23, row 13 stores 27 and 17.
                    // When nothing fits, slots 0 and 1 keep their values.
                    boolean placed = false;
                    for (int row = 13; row < 58 && !placed; row++) {
                        for (int column = 23; column < 73 && !placed; column++) {
                            if (!placed && fits(column, row, a)) {
                                BuildHelper.setInt(0, column + 5 - 1, a);
                                BuildHelper.setInt(1, row + 5 - 1, a);
                                placed = true;
                            }
                        }
                    }
                    BuildHelper.invalidate((ClassFile) a.slots[5]);
                    // The state in slot 3 is applied only when size is nonzero.
                    if (a.size != 0) {
                        applyState((byte) 0, (ClassFile) a.slots[3]);
                    }
                    return;
                }
            case 116:
                a.slots[5] = state;
                return;
            // Tag 150 creates its slot 29 child from object 26 of slot 10 before the other wiring.
            // The owner in slot 33 is registered with four entries of the panel's container, in
            // the order 3, 2, 0, 1, before the panel is rebuilt.
            case 150:
                {
                    BuildHelper.repaintWithChild(state, a);
                    ClassFile created = new ClassFile((ClassFile) getObject(26, (ClassFile) a.slots[10]), 98);
                    a.slots[29] = created;
                    ClassFile holder = (ClassFile) a.slots[27];
                    assignTarget(getAttached(((ClassFile[]) a.slots[28])[1]), holder);
                    BuildHelper.setEnabled(false, (ClassFile) a.slots[19]);
                    ClassFile panel = (ClassFile) a.slots[20];
                    ClassFile owner = (ClassFile) a.slots[33];
                    ClassFile container = (ClassFile) panel.slots[1];
                    BuildHelper.register(owner, ((ClassFile[]) container.slots[2])[3]);
                    BuildHelper.register(owner, ((ClassFile[]) container.slots[2])[2]);
                    BuildHelper.register(owner, ((ClassFile[]) container.slots[2])[0]);
                    BuildHelper.register(owner, ((ClassFile[]) container.slots[2])[1]);
                    BuildHelper.rebuild((ClassFile) a.slots[20]);
                    ClassFile view = (ClassFile) a.slots[19];
                    setOpCode(view, (ClassFile) view.slots[2]);
                    markDirty(true, BuildHelper.getRoot());
                    return;
                }
            default:
                BuildHelper.repaintWithChild(state, a);
                return;
        }
    }

    /**
     * Stores v in shift. For modes 1 and 2 the work is done and shift is then reset to 0 by the
     * recursive call, so shift is left nonzero only by a value other than 1 or 2.
     */
    public static void setMode(byte v, ClassFile a) {
        a.shift = v;
        switch (v) {
            case 0:
                return;
            case 1:
                {
                    ClassFile sel = (ClassFile) a.slots[3];
                    ClassFile root = BuildHelper.getRoot();
                    // The node in slot 3 alternates between two phases. While its mode is 0 it may
                    // pick an entry; otherwise it finishes the entry it already has.
                    if (sel.mode == 0) {
                        short boost = ((ClassFile[]) root.slots[13])[4].mode;
                        // When the root's boost flag (mode of entry 4 in root slot 13) is set, the
                        // attempt always goes ahead with chance 100 and countdown -1. Without it,
                        // currentValueIsPositive(20) must hold, the chance is 50, and the existing
                        // countdown is kept.
                        if (boost != 0 || BuildHelper.currentValueIsPositive(20)) {
                            int chance;
                            if (boost != 0) {
                                chance = 100;
                            } else {
                                chance = 50;
                            }
                            int countdown;
                            if (boost != 0) {
                                countdown = -1;
                            } else {
                                countdown = getInt(0, sel);
                            }
                            BuildHelper.setInt(0, countdown, sel);
                            // An entry is taken only when slot 1 holds a positive count, the
                            // countdown in slot 0 is zero or less, and the chance check passes.
                            if (getInt(1, sel) > 0 && getInt(0, sel) <= 0 && BuildHelper.currentValueIsPositive(chance)) {
                                sel.mode = 1;
                                // The chosen entry's byte becomes the new shift, and the count in
                                // slot 1 goes down by one.
                                int onIndex = randomRange((short) 0, (short) (getInt(1, sel) - 1));
                                byte onValue = ((byte[]) sel.slots[1])[onIndex];
                                int onI = onIndex + 1;
                                for (; onIndex < 0; onIndex++) {
                                    ((byte[]) sel.slots[1])[onIndex] = ((byte[]) sel.slots[1])[onI++];
                                }
                                ((byte[]) sel.slots[1])[0] = 2;
                                BuildHelper.setInt(1, getInt(1, sel) - 1, sel);
                                sel.shift = onValue;
                            } else {
                                sel.shift = (byte) randomRange((short) 0, (short) 0);
                            }
                        }
                    } else {
                        sel.mode = 0;
                        // Unless shift is 2, a clip of type shift is created and initialised, size
                        // keeps the old shift, and shift is set to 2.
                        if ((byte) sel.shift != 2) {
                            ClassFile clip = new ClassFile((byte) sel.shift, 107);
                            sel.slots[2] = clip;
                            initScene((ClassFile) sel.slots[2]);
                            sel.size = (byte) sel.shift;
                            sel.shift = 2;
                        }
                        // The district's anchor is marked with mode 1, and the countdown in slot 0
                        // restarts at 7.
                        getAnchor(getDistrict(BuildHelper.getRoot())).mode = 1;
                        BuildHelper.setInt(0, 7, sel);
                    }
                    setMode((byte) 0, a);
                    return;
                }
            case 2:
                setMode((byte) 0, a);
                break;
            default:
                break;
        }
    }
}
