// ============================================================================
// CityRules — game rules/controller.
// ============================================================================
public final class CityRules {
    public static Node currentNode;
    public static boolean enabled = true;
    public static GameView view;
    public static simcitysocieties midlet;
    public static Object lock;
    public static boolean busy;
    public static int counter;
    public static Node selectedNode;
    public static Node hoverNode;
    public static simcitysocieties app;
    public static short[] values;
    public static boolean dirty;

    // Main rule handler
    private static boolean handleAction(final int actionId, final Node target) {
        // Dispatches an action id by the type of the target node and returns a boolean to the
        // caller. Types without their own case, and types whose case does not return, end at the
        // final isReserved(actionId) fallback.
        int code = actionId;

        switch (target.type) {
            case 81:
            case 151: {
                // The remapped code is used for isReserved and the later checks, while the
                // original actionId still picks the branch. For example, an id of -82 that
                // remap(2) turns into -83 selects tab 1 on the back layer.
                if (code == -82) {
                    code = CityUtil.remap(2, target);
                }
                if (actionId == -92) {
                    code = CityUtil.remap(3, target);
                }
                // The result is computed from the remapped code before any side effect runs, and
                // both return paths give back this same value.
                final boolean result1 = isReserved(code);
                final Node state1 = getBackLayer(getCurrentContext());
                // Only an original id of -82 touches the back layer: it selects tab 1 when the
                // remap gave -83 and resets the layer otherwise.
                if (actionId == -82) {
                    if (code == -83) {
                        selectTab((byte) 1, false, state1);
                    } else {
                        final Node target2 = state1;
                        CityUtil.reset(target2);
                    }
                }
                // The vibration of 700 on the root is a side effect only, because the return value
                // is result1 whether or not this branch is taken.
                if (actionId == -92 && code == -93 && checkOwner(state1)) {
                    vibrate2(700, getRoot());
                    return result1;
                }
                return result1;
            }
            case 37: {
                return tryDeliver(actionId, target);
            }
            case 148: {
                // Ids 18 to 21 deactivate the target. This case returns false for every id,
                // including those four.
                switch (actionId) {
                    case 18:
                    case 19:
                    case 20:
                    case 21: {
                        setActive(false, target);
                        break;
                    }
                }
                return false;
            }
            case 158: {
                // Only id 17 is handled here, and it returns true whichever branch runs. When the
                // target has a target of its own, the refresh happens only if the primary city
                // node is full and can act.
                if (actionId == 17) {
                    final Node gameState = CityUtil.getPrimary(CityUtil.getCityNode(getCurrentContext()));
                    boolean handled;
                    if (CityUtil.hasTarget(target)) {
                        boolean switchTab = false;
                        if (isFull(gameState) && CityUtil.canAct(gameState)) {
                            // When the detail of child 2 is valid, the slot target's computeWidth2
                            // is passed negated, so addCapped subtracts that width.
                            if (CityUtil.isValid(CityUtil.getDetail((Node) gameState.children[2]))) {
                                addCapped(-computeWidth2(getSlotTarget(gameState)), gameState);
                            }
                            switchTab = true;
                        }
                        if (switchTab) {
                            // The refresh is always bracketed by signal 8 before it and signal 9
                            // after it, both sent to children[1].
                            CityUtil.sendSignal((byte) 8, (Node) target.children[1]);
                            CityUtil.refresh(target);
                            CityUtil.sendSignal((byte) 9, (Node) target.children[1]);
                        }
                    } else {
                        CityUtil.sendSignal((byte) 8, (Node) target.children[1]);
                        CityUtil.refresh(target);
                        CityUtil.sendSignal((byte) 9, (Node) target.children[1]);
                    }
                    handled = true;
                    return handled;
                }
                return false;
            }
            case 62: {
                boolean done = false;
                // The action is first offered recursively to children[10], then to children[16].
                // The first of these that returns true stops the local handling below.
                if ((Node) target.children[10] != null && handleAction(actionId, (Node) target.children[10])) {
                    done = true;
                }
                if (!done && (Node) target.children[16] != null && handleAction(actionId, (Node) target.children[16])) {
                    done = true;
                }
                if (!done) {
                    // The slot target is taken from the primary node of children[14]. It feeds
                    // computeTotal in case 18 and supplies the detail node in case 21.
                    final Node color = getSlotTarget(CityUtil.getPrimary((Node) target.children[14]));
                    switch (actionId) {
                        case 18: {
                            CityUtil.setEnabled(true, target);
                            // A total of 2 ends case 18 after enabling. Otherwise, if the status
                            // node is ready, a total of 0 posts event 6 and any other value posts
                            // event 5.
                            final int togglePlacing = computeTotal(color);
                            if (togglePlacing == 2) {
                                break;
                            }
                            if (CityUtil.isReady(CityUtil.getStatusNode(getCurrentContext()))) {
                                byte f0;
                                if (togglePlacing == 0) {
                                    f0 = 6;
                                } else {
                                    f0 = 5;
                                }
                                CityUtil.postEvent((byte) f0);
                                break;
                            }
                            break;
                        }
                        case 19: {
                            CityUtil.setEnabled(true, target);
                            CityUtil.sendSignal((byte) 1, target);
                            break;
                        }
                        case 20: {
                            CityUtil.setEnabled(true, target);
                            CityUtil.sendCode(23, target);
                            break;
                        }
                        case 21: {
                            CityUtil.setEnabled(false, target);
                            // The selected code is resolved from the sibling that follows the
                            // selected entry of children[14]. It is used both as a slot parameter
                            // and as the key for the two readValue lookups.
                            final short selCode = resolveIndex(CityUtil.getCode(getNextSibling(CityUtil.getSelected((Node) target.children[14]))));
                            final Node frac = CityUtil.getDetail(color);
                            // The detail is initialised from the value read against the previous
                            // city node, and then marked with state 1 and param selCode before
                            // updateSelf sees it.
                            initSlot((byte) readValue(selCode, 0, getPrevious(CityUtil.getCityNode(getCurrentContext()))), frac);
                            frac.state = 1;
                            frac.param = selCode;
                            updateSelf(frac);
                            // resIdx indexes the int array in child 9 of the stats node, and that
                            // entry is zeroed. The byte read must lie within that array's length.
                            final byte resIdx = (byte) readValue(selCode, 0, getPrevious((Node) target.children[14]));
                            ((int[]) CityUtil.getStats(getCurrentContext()).children[9])[resIdx] = 0;
                            // After the slot is filled, the target's assignment is cleared and its
                            // frame indices are recomputed.
                            CityUtil.assign((byte) 0, (Node) null, target);
                            setFrameIndices(target);
                            break;
                        }
                        case 23: {
                            // step(4000, appr) is called repeatedly until it returns false, which
                            // sets state to 1 and ends the loop. count stays 0 while stepping and
                            // becomes 1 afterwards.
                            target.param = 0;
                            final Node appr = CityUtil.getPrimary(CityUtil.getCityNode(getCurrentContext()));
                            appr.count = 0;
                            appr.state = 0;
                            while (appr.state == 0) {
                                if (!CityUtil.step(4000, appr)) {
                                    appr.state = 1;
                                }
                            }
                            appr.count = 1;
                            break;
                        }
                        default: {
                            // For ids without a case, the action counts as done when children[13]
                            // is not busy. Ids 18 to 23 leave done false, so their result comes
                            // from isReserved.
                            done = !CityUtil.isBusy((Node) target.children[13]);
                            break;
                        }
                    }
                }
                // The method returns true when a child or the default branch handled the action,
                // or when isReserved(actionId) is true.
                if (!done && !isReserved(actionId)) {
                    return false;
                }
                return true;
            }
            case 103:
            case 59: {
                // The level logic runs only when the id is not reserved. When levelForAction gives
                // 1, nothing changes and false is returned.
                boolean reserved = isReserved(actionId);
                if (!reserved) {
                    final Node mainState = getCurrentContext();
                    final Node parent = CityUtil.getStatusNode(mainState);
                    // The requested level is compared with the one read from child 18 of the
                    // context. The change is applied and the flag set only when they differ, while
                    // the status state is set to 1 for every level other than 1.
                    final byte level = (byte) levelForAction(actionId);
                    final byte resourceIndex = readLevel((Node) getCurrentContext().children[18]);
                    if (level != 1) {
                        if (level != resourceIndex) {
                            applyLevelChange(CityUtil.getCityNode(mainState));
                            setLevelFlag(level, parent);
                        }
                        parent.state = 1;
                        // After a level change, the result is re-evaluated as isReserved(-96) when
                        // flag 0 of the target is set, and as isReserved(-106) otherwise.
                        if (CityUtil.getFlag(0, target) != 0) {
                            reserved = isReserved(-96);
                        } else {
                            reserved = isReserved(-106);
                        }
                    }
                }
                return reserved;
            }
            case 73: {
                boolean delivered = false;
                // For -83 or -84, the id is delivered first and then -106. If the -106 delivery
                // fails, the original id is tried a third time by the condition below, for example
                // -83, then -106, then -83 again.
                if (actionId == -83 || actionId == -84) {
                    tryDeliver(actionId, target);
                    delivered = tryDeliver(-106, target);
                }
                if (!delivered && !tryDeliver(actionId, target)) {
                    return false;
                }
                return true;
            }
        }
        // This is the fallback for types without a case, such as a target whose type is not listed
        // above.
        return isReserved(actionId);
    }

    // Handles list and navigation commands sent to a node
    public static boolean applyCommand(final Node context, int id, final int data, final Node owner) {
        // Commands are dispatched by the owner's type. Every path that does not return inside a
        // case ends with false.
        switch (owner.type) {
            case 22:
            case 6: {
                // Id -115 relays out the owner's children and reports success. Id -128 shows or
                // hides children[7] and children[8] by whether data is non-zero, checks only
                // children[7] for null, and returns false.
                if (id == -115) {
                    layoutChildren2(owner);
                    return true;
                }
                if (id == -128) {
                    if ((Node) owner.children[7] != null) {
                        CityUtil.setShown((data != 0), (Node) owner.children[7]);
                        CityUtil.setShown((data != 0), (Node) owner.children[8]);
                    }
                    return false;
                }
                // Ids -122 to -120 are press, release and scroll variants. n30 is a direction:
                // when int 5 of the owner is non-zero, data 1 gives -1 and data 2 gives 1;
                // otherwise data 3 gives -1 and data 4 gives 1. For example, int 5 of 0 with data
                // 4 gives 1.
                if (id >= -122 && id <= -120) {
                    int n30;
                    if (CityUtil.getInt(5, owner) != 0) {
                        if (data == 1) {
                            n30 = -1;
                        } else {
                            if (data == 2) {
                                n30 = 1;
                            } else {
                                n30 = 0;
                            }
                        }
                    } else {
                        if (data == 3) {
                            n30 = -1;
                        } else {
                            if (data == 4) {
                                n30 = 1;
                            } else {
                                n30 = 0;
                            }
                        }
                    }
                    if (n30 != 0) {
                        // An owner whose width 1 is zero or less consumes the directional command
                        // without acting.
                        if (getWidth2(1, owner) <= 0) {
                            return true;
                        }
                        if ((Node) owner.children[7] != null) {
                            // Direction 1 presses children[7] and direction -1 presses
                            // children[8]. Every id except -122 sets the pressed state, and -122
                            // clears it.
                            final Node target = (n30 == 1) ? ((Node) owner.children[7])
                                              : ((Node) owner.children[8]);
                            CityUtil.setPressed((id != -122), target);
                        }
                        // Only id -120 actually scrolls, by n30 steps.
                        if (id == -120) {
                            if (owner.type != 6) {
                                CityUtil.scroll(n30, true, owner);
                            } else {
                                CityUtil.scroll(n30, true, owner);
                            }
                        }
                        return true;
                    }
                    // Without a direction, a type-6 owner looks for the first item whose int 9,
                    // read as a byte, equals data. Only items with int 5 set qualify, unless int 8
                    // of the owner is 0. The matching item is selected and pressed. A type-22
                    // owner returns false here.
                    boolean handled = false;
                    if (owner.type == 6) {
                        int i = 0;
                        while (i < getWidth2(1, owner)) {
                            final Node child = ((Node[]) owner.children[6])[i];
                            if ((CityUtil.getInt(5, child) != 0 || CityUtil.getInt(8, owner) == 0) && data == (byte) CityUtil.getInt(9, child)) {
                                CityUtil.select(i, true, owner);
                                CityUtil.setPressed((id != -122), child);
                                handled = true;
                                break;
                            }
                            ++i;
                        }
                    }
                    return handled;
                }
                break;
            }
            case 76: {
                switch (id) {
                    case -119: {
                        // Id -119 clears the root of the context node.
                        setRoot(null, context);
                        return true;
                    }
                    case -118: {
                        final Node state = getCurrentContext();
                        // Int 9 of the current context decides the target: 1 takes children[7] of
                        // the context, and any other value takes children[5] of the owner.
                        final byte f6 = (byte) CityUtil.getInt(9, state);
                        Node target;
                        if (f6 == 1) {
                            target = (Node) state.children[7];
                        } else {
                            target = (Node) owner.children[5];
                        }
                        final Node target2 = target;
                        Node apprHash = null;
                        if (target2 != null) {
                            // When the owner has no slot, it borrows the target's slot and is
                            // re-rooted into it after the move.
                            if (getSlotOf(owner) == null) {
                                apprHash = getSlotOf(target2);
                            }
                            if (f6 == 1) {
                                // With mode 1, -117 is sent from the target to the owner and the
                                // owner becomes children[7] of the context. With mode 2, the
                                // target's root is cleared instead.
                                moveBetween(target2, -117, -1, owner);
                                state.children[7] = owner;
                            } else {
                                if (f6 == 2) {
                                    setRoot(null, target2);
                                }
                            }
                            if (apprHash != null) {
                                setRoot(apprHash, owner);
                            }
                        }
                        // Every -118 ends by detaching the context, invalidating the owner and
                        // resetting int 9 of the context to 0.
                        CityUtil.detach(state);
                        CityUtil.invalidate(owner);
                        setChildNodeRelay(9, (short) 0, state);
                        return true;
                    }
                    case -117: {
                        // Id -117 walks from the context along the children[5] links until it
                        // reaches the owner. It unlinks each step and sends -119 to the next node,
                        // so the owner must be reachable along that chain.
                        Node state = context;
                        while (state != owner) {
                            final Node child2 = (Node) state.children[5];
                            state.children[5] = null;
                            moveBetween(state, -119, -1, child2);
                            state = child2;
                        }
                        return true;
                    }
                    case -116: {
                        // Id -116 is forwarded recursively down children[5], clearing each owner's
                        // root on the way, until a node without a child at 5 handles it.
                        if ((Node) owner.children[5] != null) {
                            setRoot(null, owner);
                            moveBetween(context, id, data, (Node) owner.children[5]);
                            return true;
                        }
                        final Node state2 = getCurrentContext();
                        // The last node in the chain becomes children[7] of the context after a
                        // -117 move from the previous holder, and int 9 is reset to 0.
                        moveBetween((Node) state2.children[7], -117, -1, owner);
                        state2.children[7] = owner;
                        setChildNodeRelay(9, (short) 0, state2);
                        final Node state3 = getCurrentContext();
                        final Node target3 = (Node) state3.children[7];
                        // children[7] is read back from the current context. If it has a child at
                        // 5, int 9 becomes 1 and -118 is sent with data -3. Otherwise children[7]
                        // is cleared and that node's root is reset.
                        final Node apprHash2 = (Node) target3.children[5];
                        if (apprHash2 != null) {
                            final Node activeComp = getCurrentContext();
                            setChildNodeRelay(9, (short) 1, activeComp);
                            CityUtil.invalidate(activeComp);
                            moveBetween((Node) activeComp.children[7], -118, -3, apprHash2);
                        } else {
                            CityUtil.invalidate(state3);
                            state3.children[7] = null;
                            setRoot(null, target3);
                        }
                        return true;
                    }
                }
                return false;
            }
            case 88: {
                // Only data 5 is handled: ids -121 and -120 set the pressed state, and -122 clears
                // it.
                if (id >= -122 && id <= -120 && data == 5) {
                    final boolean addState = id != -122;
                    CityUtil.setPressed(addState, owner);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    // Moves the view toward the given tile, or places it there at once
    public static void updateTarget(final int tapX, final int tapY, final int cursorSize,
                            final boolean immediate, final Node mapView) {
        // The screen box of a square footprint cursorSize tiles wide whose far corner is (tapX,
        // tapY) is projected. getSize2 gives the x edges and projectY gives the y edges of its
        // opposite corners.
        final int screenLeft = getSize2(tapX - (cursorSize - 1), tapY + 1);
        final int screenTop = CityUtil.projectY(tapX - (cursorSize - 1), tapY - cursorSize + 1);
        final int screenRight = getSize2(tapX + 1, tapY - cursorSize + 1);
        final int screenBottom = CityUtil.projectY(tapX + 1, tapY + 1);
        // Shifts bind looser than +/-, so the whole offset centre is converted to 16.16 fixed
        // point. For example, left 100 and right 140 give 100 + 20 - 64 = 56, stored as 56 << 16.
        final int targetX = screenLeft + (screenRight - screenLeft) / 2 - 64 << 16;
        final int targetY = screenTop + (screenBottom - screenTop) / 2 - 38 - 12 << 16;
        // Only a type-114 view can count as in bounds, and only when all four edges, offset by the
        // view's height and total width, lie within the margins against 124, 4 and child 1's top
        // and height.
        boolean outOfBounds = true;
        if (mapView.type == 114) {
            if (screenRight - getHeightOf(mapView) < 124 && screenLeft - getHeightOf(mapView) > 4 &&
                screenBottom - getTotalWidthOf(mapView) < CityUtil.getHeight((Node) mapView.children[1]) - 4 &&
                screenTop - getTotalWidthOf(mapView) > getTopOf((Node) mapView.children[1]) + 4) {
                outOfBounds = false;
            }
        }
        // An immediate update writes the target into ints 3 and 4 directly, whatever the bounds
        // test said.
        if (immediate) {
            CityUtil.setInt(3, targetX, mapView);
            CityUtil.setInt(4, targetY, mapView);
            return;
        }
        // An animated move starts only when the box is out of bounds. The distance is measured as
        // |dx| + |dy| from the values held in ints 3 and 4.
        if (!outOfBounds) return;
        final int deltaX = targetX - getExtra(3, mapView);
        final int absVx = (deltaX < 0) ? -deltaX : deltaX;
        final int deltaY = targetY - getExtra(4, mapView);
        final int absVy = (deltaY < 0) ? -deltaY : deltaY;
        final int totalDist = absVx + absVy;
        // Moves no longer than extra 9 are ignored. Otherwise the speed in extra 10 is split in
        // proportion to each axis. For example, |dx| = 3<<16, |dy| = 1<<16 and speed 4<<16 give
        // 3<<16 and 1<<16 in ints 1 and 2.
        if (totalDist > getExtra(9, mapView)) {
            CityUtil.setInt(1, (int) (((long) (int) ((long) absVx * getExtra(10, mapView) >> 16) << 16) / totalDist), mapView);
            CityUtil.setInt(2, (int) (((long) (int) ((long) absVy * getExtra(10, mapView) >> 16) << 16) / totalDist), mapView);
            // The destination goes into ints 7 and 8, and mode 1 is set on the map view.
            CityUtil.setInt(7, targetX, mapView);
            CityUtil.setInt(8, targetY, mapView);
            setMode((byte) 1, mapView);
        }
    }

    // Fills the first child of a type-168 container with a single entry or with one row per item
    public static void buildLayout(final Node root) {
        // Nothing is built unless children[1] exists and extra 0, the item count, is positive. The
        // first child of the source must have type 168, or the method returns.
        if ((Node) root.children[1] != null && getExtra(0, root) > 0) {
            if ((Node) root.children[5] != null) {
                final Node source = (Node) root.children[1];
                final Node next = (Node) root.children[5];
                final StateBlock state = (StateBlock) root.children[2];
                final Node destroyed = ((Node[]) source.children[0])[0];
                if (destroyed.type != 168) {
                    return;
                }
                // In single-entry mode, the frame is created in the container's slot before the
                // container is cleared. The new entry, carrying children[5] of the root, is then
                // stored at the container's children[5] and linked to it.
                final Node frame = new Node(getSlotOf(destroyed), 85);
                CityUtil.setBounds((short) 4, (short) 5, (short) 86, (short) 12, frame);
                setChildNodeRelay(1, (short) 1, frame);
                CityUtil.clear(destroyed);
                final Node entry = new Node(frame, state, next, (short) 0, (short) 0, (short) 86, (short) 12, (byte) 1);
                destroyed.children[5] = entry;
                linkNode((Node) destroyed.children[5], destroyed);
                return;
            }
            final Node source = (Node) root.children[1];
            final Node[] items = (Node[]) root.children[6];
            final int count = getExtra(0, root);
            final StateBlock state = (StateBlock) root.children[2];
            final Node list = (Node) root.children[4];
            final int style = getExtra(1, root);
            final Node container = ((Node[]) source.children[0])[0];
            if (container.type != 168) {
                return;
            }
            CityUtil.clear(container);
            // In list mode, the container takes the root's list node and its row array is regrown
            // after setDimension(0, count).
            container.children[4] = list;
            final Node content = (Node) container.children[4];
            setDimension(0, count, content);
            final Node[] rows = new Node[getWidth2(0, content)];
            // At most the smaller of the new capacity and the old width 1 rows are copied. For
            // example, count 5 with an old width of 3 keeps 3 rows in a 5-slot array.
            final int copyCount = (getWidth2(0, content) < getWidth2(1, content))
                                  ? getWidth2(0, content) : getWidth2(1, content);
            for (int i = 0; i < copyCount; i++) {
                rows[i] = ((Node[]) content.children[6])[i];
            }
            content.children[6] = rows;
            setDimension(1, count, (Node) container.children[4]);
            // One selectable type-88 row of size 60 by 12 is built per item, with a cell wrapping
            // items[i], so items must hold at least count entries.
            for (int i = 0; i < count; i++) {
                final Node row = new Node(88);
                setSelectable(true, row);
                CityUtil.setSize((short) 60, (short) 12, row);
                setStyle((byte) style, row);
                setChildNodeRelay(2, (short) 3, row);
                final Node cell = new Node(row, 85);
                CityUtil.setBounds((short) 0, (short) 0, (short) 60, (short) 12, cell);
                setChildNodeRelay(1, (short) 1, cell);
                new Node(cell, state, new Node(items[i], 68), (short) 0, (short) 0, (short) 60, (short) 12, (byte) 1);
                CityUtil.setChild(i, row, (Node) container.children[4]);
            }
            // The list is laid out once, after every row has been placed.
            CityUtil.layout((Node) container.children[4]);
        }
    }

    /**
     * Stores the new mode on the countdown node, and then for mode 1 runs one roll or a completion
     * step before resetting the mode to 0. Mode 2 is also reset to 0, so after either call the
     * mode reads 0.
     */
    public static void setState(final byte newState, final Node countdown) {
        countdown.mode = newState;
        switch (newState) {
            case 0: {
                return;
            }
            case 1: {
                final Node stateBlock = (Node) countdown.children[3];
                final Node state = getCurrentContext();
                // When the state block is idle, a roll happens only if entry 4 of the context's
                // children[13] has a non-zero state, or if a 1 to 100 roll comes up 20 or less.
                if (stateBlock.state == 0) {
                    final short n4 = ((Node[]) state.children[13])[4].state;
                    if (n4 != 0 || randomRange((short) 1, (short) 100) <= 20) {
                        int n5;
                        // A non-zero flag forces a 100% chance and sets extra 0 to -1. That makes
                        // extra 0 <= 0 true, so only extra 1 > 0 still matters. Otherwise the
                        // chance is 50% and extra 0 is kept.
                        if (n4 != 0) {
                            n5 = 100;
                        } else {
                            n5 = 50;
                        }
                        int n6;
                        if (n4 != 0) {
                            n6 = -1;
                        } else {
                            n6 = getExtra(0, stateBlock);
                        }
                        CityUtil.setInt(0, n6, stateBlock);
                        if (getExtra(1, stateBlock) > 0 && getExtra(0, stateBlock) <= 0 && randomRange((short) 1, (short) 100) <= n5) {
                            stateBlock.state = 1;
                            // A random index in [0, extra1 - 1] picks a byte from child 1, which
                            // becomes the block's mode. Extra 1 is decremented and the block's
                            // state becomes 1.
                            int n7 = randomRange((short) 0, (short) (getExtra(1, stateBlock) - 1));
                            final byte n8 = ((byte[]) stateBlock.children[1])[n7];
                            int n9 = n7 + 1;
                            for (; n7 < 0; n7++) {
                                ((byte[]) stateBlock.children[1])[n7] = ((byte[]) stateBlock.children[1])[n9++];
                            }
                            ((byte[]) stateBlock.children[1])[0] = 2;
                            CityUtil.setInt(1, getExtra(1, stateBlock) - 1, stateBlock);
                            stateBlock.mode = n8;
                        } else {
                            stateBlock.mode = (byte) randomRange((short) 0, (short) 0);
                        }
                    }
                } else {
                    // A busy block returns to state 0. If its mode is not 2, a type-146 node is
                    // built from the mode and activated, the mode is copied into count, and mode 2
                    // is set. The primary city node's state then becomes 1 and extra 0 becomes 7.
                    stateBlock.state = 0;
                    if ((byte) stateBlock.mode != 2) {
                        final Node created = new Node((byte) stateBlock.mode, 146);
                        stateBlock.children[2] = created;
                        CityUtil.activate((Node) stateBlock.children[2]);
                        stateBlock.count = (byte) stateBlock.mode;
                        stateBlock.mode = 2;
                    }
                    final Node at = CityUtil.getPrimary(CityUtil.getCityNode(getCurrentContext()));
                    at.state = 1;
                    CityUtil.setInt(0, 7, stateBlock);
                }
                setState((byte) 0, countdown);
                return;
            }
            case 2: {
                setState((byte) 0, countdown);
                break;
            }
            default:
                break;
        }
    }

    public static Node createItem(final int n, final Node orig) {
        // Maps a negative item code, or 2, to a freshly built node with int 1 and count set per
        // case. Codes without a case return null.
        Node item = null;
        Node overlay = null;
        switch (n) {
            case -17: {
                final Node node = new Node(145);
                overlay = node;
                CityUtil.configure((byte) 15, 18, -100, -98, 48, node);
                break;
            }
            case -16: {
                final Node node = new Node(145);
                overlay = node;
                CityUtil.configure((byte) 14, 18, -99, -96, 47, node);
                break;
            }
            case -14: {
                final Node node = new Node(102);
                item = node;
                CityUtil.setInt(1, 14, node);
                node.count = 7;
                break;
            }
            case -13: {
                final Node node = new Node(78);
                item = node;
                CityUtil.setInt(1, 13, node);
                node.count = 8;
                break;
            }
            case -12: {
                final Node node = new Node(false, 151);
                item = node;
                CityUtil.setInt(1, 15, node);
                node.count = 9;
                break;
            }
            case -11: {
                final Node node = new Node(13);
                item = node;
                CityUtil.setInt(1, 16, node);
                node.count = 10;
                break;
            }
            case -10: {
                final Node node = new Node(62);
                item = node;
                CityUtil.setInt(1, 19, node);
                node.count = 22;
                break;
            }
            case -9: {
                final Node node = new Node(172);
                item = node;
                CityUtil.setInt(1, 12, node);
                node.count = 6;
                break;
            }
            case -8: {
                final Node node = new Node(174);
                item = node;
                CityUtil.setInt(1, 11, node);
                node.count = 3;
                break;
            }
            case -3: {
                final Node context = getCurrentContext();
                final Node statusNode = CityUtil.getStatusNode(context);
                boolean handled;
                // -3 returns null when the status node is already set or the level read from child
                // 18 is not 2; in the latter case the level flag is set first. Only state 0 with
                // level 2 falls through to build the -4 item.
                if (statusNode.state != 0) {
                    handled = true;
                } else {
                    final byte aG = CityUtil.getLevel((Node) context.children[18]);
                    if (aG != 2) {
                        setLevelFlag(aG, statusNode);
                        handled = true;
                    } else {
                        handled = false;
                    }
                }
                if (handled) {
                    statusNode.state = 1;
                    break;
                }
                // otherwise falls through and creates the same item as -4
            }
            case -4: {
                // The flag is 1 for a direct -4 and 0 when falling through from -3. It is passed
                // to the constructor and also stored as short 0.
                final int flag = (n == -4) ? 1 : 0;
                final Node node = new Node(flag != 0, 59);
                CityUtil.setInt(1, 29, node);
                node.count = 5;
                CityUtil.setShort(0, (short) flag, node);
                item = node;
                break;
            }
            case 2: {
                final Node node = new Node(3000, 43);
                item = node;
                CityUtil.setInt(1, 23, node);
                node.count = 2;
                break;
            }
            default:
                break;
        }
        // Only -17 and -16 build an overlay, and they never set item, so this just chooses which
        // of the two locals is returned.
        if (overlay != null) {
            item = overlay;
        }
        return item;
    }

    public static void attachView(final Node node, final Node node2) {
        // Attaches node to node2 in a way chosen by node2's type. Types without a case take the
        // plain attach at the end.
        switch (node2.type) {
            case 96: {
                // For type 96, node is only stored in children[5], with no attach call.
                node2.children[5] = node;
                return;
            }
            case 131: {
                CityUtil.attach(node, node2);
                CityUtil.update(node2);
                return;
            }
            case 173: {
                // For type 173, rows 13 to 57 and columns 23 to 72 are scanned row by row for the
                // first free tile, and it is stored offset by 4. A first free tile at column 23,
                // row 13 gives 27 and 17. If no tile is free, the ints keep their old values.
                node2.children[3] = node;
                boolean found = false;
                // place at the first free tile of the scanned area
                for (int row = 13; row < 58 && !found; row++) {
                    for (int col = 23; col < 73 && !found; col++) {
                        if (!found && CityUtil.isFree(col, row, node2)) {
                            CityUtil.setInt(0, col + 5 - 1, node2);
                            CityUtil.setInt(1, row + 5 - 1, node2);
                            found = true;
                        }
                    }
                }
                // The position update runs whether or not a free tile was found. The slot is
                // initialised only when node2's count is non-zero.
                updatePosition((Node) node2.children[5]);
                if (node2.count != 0) {
                    initSlot((byte) 0, (Node) node2.children[3]);
                }
                return;
            }
            case 29: {
                // For type 29, node is stored in children[6] and node2 is paused.
                node2.children[6] = node;
                setPaused(true, node2);
                return;
            }
            case 54: {
                // For type 54, a type-68 wrapper of children[13] is added to panel children[14].
                // The panel's status is then sized by the columns and rows of its slot.
                CityUtil.attach(node, node2);
                final Node panel = (Node) node2.children[14];
                CityUtil.add(new Node((Node) node2.children[13], 68), panel);
                final Node statusPanel = (Node) node2.children[14];
                updateStatusOf((short) 0, (short) 0, CityUtil.getColumns(getSlotOf((Node) node2.children[14])), CityUtil.getRows(getSlotOf((Node) node2.children[14])), statusPanel);
                return;
            }
            case 154: {
                CityUtil.attach(node, node2);
                final Node state = (Node) node2.children[25];
                // For type 154, children[25] takes its mode from the slot of entry 1 of
                // children[26], and children[18] is unpaused.
                setMode3(getSlotOf(((Node[]) node2.children[26])[1]), state);
                setPaused(false, (Node) node2.children[18]);
                final Node state2 = (Node) node2.children[19];
                final Node value = (Node) node2.children[29];
                final Node child = (Node) state2.children[1];
                // children[29] is linked to the four entries of child 1's children[2] in the order
                // 3, 2, 0, 1 before children[19] is rebuilt.
                CityUtil.link(value, ((Node[]) child.children[2])[3]);
                CityUtil.link(value, ((Node[]) child.children[2])[2]);
                CityUtil.link(value, ((Node[]) child.children[2])[0]);
                CityUtil.link(value, ((Node[]) child.children[2])[1]);
                CityUtil.rebuild((Node) node2.children[19]);
                final Node listNode = (Node) node2.children[18];
                // The list node is linked with its own child 2, and then the current context is
                // made visible.
                linkNode2(listNode, (Node) listNode.children[2]);
                setVisible(true, getCurrentContext());
                return;
            }
            default: {
                CityUtil.attach(node, node2);
                return;
            }
        }
    }

}
