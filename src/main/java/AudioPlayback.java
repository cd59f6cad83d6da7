/*
 * Collects static helpers that act on generic Node objects whose numbered slots hold child nodes,
 * arrays, byte buffers or platform objects, and whose int, short and byte fields are reached
 * through GameState accessors by index. Audio support uses the MIDP media API: assignMimeType maps
 * a format code to a MIME type, startPlayer builds and realizes a Player from a byte buffer, and
 * setVolume adjusts it. startPlayer and setVolume lock the same GameState monitor, so player
 * creation and volume changes are serialized. Other helpers keep linked lists, index tables, grids
 * and counters consistent, often marking the shared GameState dirty after a structural change.
 * Paired helpers fill and clear the same slots, such as initTable with releaseBuffers.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayback {

    /**
     * Links the slot-16 node to the slot-13 target via the link of the slot-17 node, lays slot 16
     * out, then sets the slot-12 flag tree to whether slot 16's count has reached its capacity, so
     * the flag clears again as soon as the count drops below capacity.
     */
    public static void syncPlayback(final Node node) {
        final Node target = (Node) node.slots[13];
        linkSecond(getLink((Node) node.slots[17]), (Node) node.slots[16], target);
        layoutContent((Node) node.slots[16]);
        setFlagRecursive(
                GameState.getCount((Node) node.slots[16])
                        >= GameState.getCapacity((Node) node.slots[16]), (Node)
                        node.slots[12]
        );
    }

    private static boolean isPlayable(final Node node) {
        boolean ready = true;
        // A null slot 2 on the root's slot-1 node leaves ready true, so only isActive decides;
        // otherwise isReadyNode on that node must also pass.
        final Node root = (Node) getRoot(GameState.getState()).slots[1];
        if ((Node) root.slots[2] != null) {
            if ((Node) root.slots[2] != null && isReadyNode((Node) root.slots[2])) {
                ready = true;
            } else {
                ready = false;
            }
        }
        return GameState.isActive(node) && ready;
    }

    public static void setMuted(final boolean muted, final Node node) {
        // Kind 197 nodes do not hold the mute attribute themselves and forward to their slot-0
        // node instead, but only when that node exists and its attribute 5 is nonzero.
        if (node.kind != 197) {
            // Attribute 6 stores the mute state as 0 or 1; the write and event -125 happen only on
            // an actual change, so repeating the same value dispatches nothing.
            if ((muted ? 1 : 0) != GameState.getAttribute(6, node)) {
                setAttribute(6, (short) (muted ? 1 : 0), node);
                int value;
                if (muted) {
                    value = 1;
                } else {
                    value = 0;
                }
                dispatchEvent(node, -125, value, node);
            }
        } else if ((Node) node.slots[0] != null && GameState.getAttribute(5, (Node) node.slots[0]) != 0) {
            setMuted(muted, (Node) node.slots[0]);
        }
    }

    public static void setupChannels(final Node node) {
        // The entry list is the slot-1 child of the slot-2 node, so slot 2 must be set before this
        // runs.
        final Node entries = (Node) ((Node) node.slots[2]).slots[1];
        // Slot 7 always gets entry 0, while slots 5 and 6 use the indexes stored as params 1 and
        // 3.
        node.slots[7] = getEntry(0, entries);
        node.slots[5] = getEntry(getParam(1, node), entries);
        node.slots[6] = getEntry(getParam(3, node), entries);
    }

    public static void assignMimeType(final Node node, final Block2 block2) {
        String str = "";
        // Codes 2, 9, 11, 12 and any code outside 0 to 12 all yield "Undefined"; for example
        // format 1 yields "audio/midi" and format 8 yields "audio/mpeg".
        switch (GameState.getFormat(node)) {
            default: {
                str = "Undefined";
                break;
            }
            case 0: {
                str = "audio/x-wav";
                break;
            }
            case 1: {
                str = "audio/midi";
                break;
            }
            case 2: {
                str = "Undefined";
                break;
            }
            case 3: {
                str = "audio/vnd.qcelp";
                break;
            }
            case 4: {
                str = "audio/aac";
                break;
            }
            case 5: {
                str = "audio/x-tone-seq";
                break;
            }
            case 6: {
                str = "application/x-smaf";
                break;
            }
            case 7: {
                str = "text/x-imelody";
                break;
            }
            case 8: {
                str = "audio/mpeg";
                break;
            }
            case 9: {
                str = "Undefined";
                break;
            }
            case 10: {
                str = "audio/amr";
                break;
            }
            case 11: {
                str = "Undefined";
                break;
            }
            case 12: {
                str = "Undefined";
                break;
            }
        }
        // A fresh kind-130 node replaces whatever block2 held, carrying the MIME string in slot 1
        // before loadRecord fills it from the source node.
        block2.node = new Node(130);
        block2.node.slots[1] = str;
        loadRecord(node, block2.node);
    }

    private static void setChannelParams(final int channel, final byte type, final int offset, final Node node) {
        // Type 6 only clears the channel's flag in the slot-34 array; the frame and code nodes are
        // left as they were.
        if (type != 6) {
            final int code = (byte) (type + 0) - 0;
            final Node channelNode = ((Node[]) node.slots[15])[channel];
            int frame;
            // Buckets the signed offset into a frame: 15 and up gives 7, 6 to 14 gives 6, 1 to 5
            // gives 5, -5 to 0 gives 2, -14 to -6 gives 3 and anything lower gives 4; for example
            // offset -8 gives frame 3.
            if (offset >= 15) {
                frame = 7;
            } else if (offset >= 6) {
                frame = 6;
            } else if (offset >= 1) {
                frame = 5;
            } else if (offset >= -5) {
                frame = 2;
            } else if (offset >= -14) {
                frame = 3;
            } else {
                frame = 4;
            }
            updateFrame(frame, channelNode);
            // The arrays in slots 15, 16 and 34 are parallel and indexed by the same channel, so
            // channel must be in range for all three.
            updateFrame(code, ((Node[]) node.slots[16])[channel]);
            setFlag(true, ((Node[]) node.slots[34])[channel]);
        } else {
            setFlag(false, ((Node[]) node.slots[34])[channel]);
        }
    }

    private static void releaseBuffers(final Node node) {
        // Only the first getChildCount(0) entries of the slot-8 array are released.
        for (int i = 0; i < getChildCount(0, node); ++i) {
            release(((Node[]) node.slots[8])[i]);
        }
        // The slot-11 link is detached before the node's own propagation so both see null.
        if ((Node) node.slots[11] != null) {
            propagate(null, (Node) node.slots[11]);
            node.slots[11] = null;
        }
        propagate(null, node);
        final Node cache = getCache(GameState.getState());
        // Returns the slot-9 table to the shared cache and drops the slot-9 and slot-10 references
        // that initTable set from it.
        freeTable((Node) node.slots[9], cache);
        node.slots[9] = null;
        node.slots[10] = null;
        node.slots[7] = null;
    }

    public static int lookupLevel(final byte mode, final byte tier) {
        int level = -1;
        // Tier picks a row and mode picks a column: mode 0, mode 1, or any other mode. For example
        // mode 0 at tier 2 gives -55 and mode 5 at tier 3 gives 90; a tier outside 0 to 6 falls
        // through and returns -1.
        switch (tier) {
            case 0: {
                if (mode == 0) {
                    level = -100;
                    break;
                }
                if (mode == 1) {
                    level = 0;
                    break;
                }
                level = 0;
                break;
            }
            case 1: {
                if (mode == 0) {
                    level = -85;
                    break;
                }
                if (mode == 1) {
                    level = 50;
                    break;
                }
                level = 5;
                break;
            }
            case 2: {
                if (mode == 0) {
                    level = -55;
                    break;
                }
                if (mode == 1) {
                    level = 70;
                    break;
                }
                level = 10;
                break;
            }
            case 3: {
                if (mode == 0) {
                    level = -20;
                    break;
                }
                if (mode == 1) {
                    level = 90;
                    break;
                }
                level = 90;
                break;
            }
            case 4: {
                if (mode == 0) {
                    level = 21;
                    break;
                }
                if (mode == 1) {
                    level = 100;
                    break;
                }
                level = 100;
                break;
            }
            case 5: {
                if (mode == 0) {
                    level = 56;
                    break;
                }
                if (mode == 1) {
                    level = 100;
                    break;
                }
                level = 100;
                break;
            }
            case 6: {
                if (mode == 0) {
                    level = 86;
                    break;
                }
                if (mode == 1) {
                    level = 100;
                    break;
                }
                level = 100;
                break;
            }
        }
        return level;
    }

    public static void applyEnvelope(final boolean alternate, final int index, final Node node) {
        // Nothing happens unless the slot-17 node passes isValid; the entry is picked by index
        // from the slot-4 list.
        if (GameState.isValid((Node) node.slots[17])) {
            final Node entry = (Node) getEntry(index, (Node) node.slots[4]);
            Node parent = (Node) ((Node) node.slots[17]).slots[3];
            // The alternate flag switches the new parent from slot 3 to slot 4 of the slot-17
            // node.
            if (alternate) {
                parent = (Node) ((Node) node.slots[17]).slots[4];
            }
            linkParent(entry, parent);
        }
    }

    public static void removeFirst(final Node node) {
        // Slot 2 is the head and slot 1 the tail of a singly linked queue whose elements point
        // forward through their own slot 1; an empty queue is left untouched.
        final Node first = (Node) node.slots[2];
        if (first != null) {
            // When the head is also the tail, both ends are cleared so the queue becomes empty.
            if (first == (Node) node.slots[1]) {
                node.slots[2] = null;
                node.slots[1] = null;
            } else {
                node.slots[2] = (Node) first.slots[1];
                first.slots[1] = null;
            }
            // Decrements the removed element's int value 2 and the queue's element count in int
            // value 0.
            GameState.setIntValue(2, GameState.getIntValue(2, first) - 1, first);
            GameState.setIntValue(0, GameState.getIntValue(0, node) - 1, node);
        }
    }

    private static void setState(final byte state, final Node node) {
        node.state = state;
        final Node previous = GameState.getPrevious(GameState.getPlayerState(GameState.getState()));
        // If the previous player state's amount 5 is zero or less, any state other than 0 or 1
        // only resets that state's mode to 0, and the rest is skipped.
        if (GameState.getAmount((byte) 5, previous) <= 0 && state != 0 && state != 1) {
            setMode((byte) 0, previous);
        } else {
            if (state == 5) {
                popLast(node);
            }
            GameState.getNext(previous).state = 0;
            if (state == 0) {
                initWithType((byte) 0, (Node) node.slots[1]);
            }
            // Maps state to mode: 4 gives 13, 2 gives 11, 3 gives 12, 1 gives 2, and 0 or 5 keep
            // mode 0.
            byte mode = 0;
            if (state == 4) {
                mode = 13;
            }
            if (state == 2) {
                mode = 11;
            } else if (state == 3) {
                mode = 12;
            }
            if (state == 1) {
                mode = 2;
            }
            setMode(mode, node);
            GameState.markReady(node);
        }
    }

    public static void adjustOffset(final short dx, final short dy, final Node node) {
        final short kind = node.kind;
        // Kinds 156 and 6 move attributes 1 and 2 without marking the shared state dirty; other
        // kinds move attributes 3 and 4 and do mark it. Sums are cast to short, so they wrap past
        // 32767.
        if (kind != 156 && kind != 6) {
            setAttribute(3, (short) (GameState.getAttribute(3, node) + dx), node);
            setAttribute(4, (short) (GameState.getAttribute(4, node) + dy), node);
            setDirty(true, GameState.getState());
        } else {
            setAttribute(1, (short) (GameState.getAttribute(1, node) + dx), node);
            setAttribute(2, (short) (GameState.getAttribute(2, node) + dy), node);
        }
    }

    public static void updateSelection(final Node node) {
        final short shortValue = GameState.getShortValue(1, node);
        // The children of slot 7 are arranged with the fixed arguments 7 and 14, and short value 1
        // being nonzero switches the flag.
        arrangeChildren((Node) node.slots[7], 7, 14, shortValue != 0);
        GameState.refreshState(node);
        Object unused = null;
        // Resolves a value from the byte field of the global slot-18 node and applies it after
        // refreshState has run.
        GameState.applyValue(GameState.resolveValue(getByteField((Node) GameState.getState().slots[18]), node), node);
    }

    public static int computeCount(final Node node) {
        // Kinds other than 79 return the plain index of the node.
        if (node.kind != 79) {
            return indexOfNode(node);
        }
        final int indexOfNode = indexOfNode(node);
        int count = 0;
        final Node target = GameState.getTarget(GameState.getPrevious(GameState.getPlayerState(GameState.getState())));
        // On the last page the sum is clamped to 1 through 3; for example index 2 plus lookup 4
        // gives 6, clamped to 3. Other pages add lookup type 2 without clamping.
        if (GameState.isLastPage(node)) {
            count = indexOfNode + lookupIndex((byte) 3, target);
            if (3 < count) {
                count = 3;
            }
            if (1 > count) {
                count = 1;
            }
        } else {
            count = indexOfNode + lookupIndex((byte) 2, target);
        }
        return count;
    }

    // Builds the text of an amount with comma-separated thousands and a leading '$'.
    public static Node formatNumber(final int value) {
        // Groups are cut from the low end; a value below 1000, including any negative value, skips
        // the loop and is written unpadded.
        final Node result = new Node(74);
        int remaining = value;
        while (remaining >= 1000) {
            final Node group = new Node(remaining % 1000, 74);
            // Appends ASCII '0' bytes (48) at position 0 until the group has three digits, so 1005
            // yields the groups "1" and "005"; the leading group is not padded.
            while (lengthOf((byte[]) group.slots[0]) < 3) {
                GameState.appendByte(0, (byte) 48, group);
            }
            copyBytes(GameState.joinNodes(result, group), result);
            // Byte 44 is ASCII ',' and byte 36 is ASCII '$', both inserted at position 0.
            GameState.appendByte(0, (byte) 44, result);
            remaining /= 1000;
        }
        copyBytes(GameState.joinNodes(result, new Node(remaining, 74)), result);
        GameState.appendByte(0, (byte) 36, result);
        return result;
    }

    public static void updateRecord(final short type, final int first, final int second, final Node node) {
        // The slot is created under the player state's owner node; each of its five components
        // then feeds one lookupLevelInto call on the target.
        final Node slot = GameState.createSlot(type, first, second, true, getOwnerNode(GameState.getPlayerState(GameState.getState())));
        for (int i = 0; i < 5; ++i) {
            final Node target = GameState.getTarget(node);
            lookupLevelInto((byte) i, GameState.getComponent((byte) i, slot), target);
        }
        final Node next = GameState.getNext(node);
        // The step bonus is added to int value 1 of the next node rather than replacing it.
        final int value = stepBonus(slot);
        GameState.setIntValue(1, GameState.getIntValue(1, next) + value, next);
    }

    private static void initSubtree(final Node source, final Node node) {
        // Slot 1 gets a fresh allocation from the source, and int value 0 takes the source's
        // format.
        node.slots[1] = GameState.allocate((byte) (-1), true, false, source);
        GameState.setIntValue(0, GameState.getFormat(source), node);
        final boolean hasBits = hasBits(source);
        boolean idle = false;
        if ((byte) node.state == 0) {
            idle = true;
        }
        // State resets to 1 with index 0 when hasBits differs from the idle test: bits set while
        // state is nonzero, or no bits while state is 0.
        if (hasBits != idle) {
            node.state = 1;
            node.index = 0;
        }
    }

    public static void setActiveIndex(final int index, final boolean reparent, final Node node) {
        final int current = GameState.getIndex(2, node);
        // Selecting the already active index does nothing, so the attach, activate and reparent
        // steps run only on a change.
        if (current == index) {
            return;
        }
        storeIndex(2, index, node);
        // A negative stored index means no item was active, so there is nothing to deactivate.
        if (current >= 0) {
            setActiveFlag(false, ((Node[]) node.slots[6])[current]);
        }
        final Node selected = ((Node[]) node.slots[6])[index];
        // The selected item from the slot-6 array is attached to the slot-9 node before it is
        // flagged active.
        GameState.attachItem(selected, false, (Node) node.slots[9]);
        setActiveFlag(true, selected);
        updateSliders(node);
        if (reparent) {
            reparentNode(selected);
        }
        // Index 3 copies index 2 after the change, holding the last applied selection.
        storeIndex(3, GameState.getIndex(2, node), node);
    }

    public static void updateTrackGain(final Node node) {
        final Node entries = (Node) node.slots[4];
        // Binds the slot-4 entry whose index is stored in int value 10 into the slot-11 node.
        GameState.bindNode((Node) getEntry(GameState.getIntValue(10, node), entries), (Node) node.slots[11]);
        GameState.updateView(node);
        // The slot-11 flag follows whether the slot-13 node's state is nonzero.
        setFlagRecursive(((Node) node.slots[13]).state != 0, (Node) node.slots[11]);
    }

    public static void rebuildTree(final Node node) {
        final Node source = (Node) node.slots[1];
        // Looks up the node at the coordinates held in int values 0 and 1 within the slot-1
        // source.
        final Node found = findNode(
                GameState.getIntValue(0, node), GameState.getIntValue(1, node),
                source
        );
        node.slots[2] = found;
        // A found node that is empty is treated as not found.
        if ((Node) node.slots[2] != null && GameState.isEmpty((Node) node.slots[2])) {
            node.slots[2] = null;
        }
    }

    private static void initTable(final Node node) {
        final Node cache = getCache(GameState.getState());
        // The table is taken from the shared cache at the index given by getChildCount(1); slot 10
        // keeps its slot-1 child, and releaseBuffers later hands slot 9 back.
        final Node child = GameState.getChildAt(getChildCount(1, node), cache);
        node.slots[9] = child;
        node.slots[10] = (Node) ((Node) node.slots[9]).slots[1];
        for (int i = 0; i < getChildCount(0, node); ++i) {
            initChild(((Node[]) node.slots[8])[i]);
        }
    }

    private static void replaceChild(final Node child, final Node parent) {
        // Slot 2 holds the current child. The old child is unlinked, and the dirty mark and flag
        // reset happen only while the parent is linked.
        final Node previous = (Node) parent.slots[2];
        if (previous != null) {
            if (GameState.isLinked(parent)) {
                setDirty(true, GameState.getState());
                propagateFlag(false, parent);
            }
            unlink(parent, previous);
        }
        parent.slots[2] = child;
        // Passing null removes the old child and leaves the slot empty.
        if (child != null) {
            insertAfter(parent, child);
            if (GameState.isLinked(parent)) {
                setDirty(true, GameState.getState());
                propagateFlag(true, parent);
            }
        }
    }

    public static void initIndexTable(final Node node) {
        final Node cache = getCache(GameState.getState());
        // Same steps as initTable, but the cache index and child count come from int values 1 and
        // 0, and the results go to slots 3 and 4 with children taken from slot 2.
        final Node child = GameState.getChildAt(GameState.getIntValue(1, node), cache);
        node.slots[3] = child;
        node.slots[4] = (Node) ((Node) node.slots[3]).slots[1];
        for (int i = 0; i < GameState.getIntValue(0, node); ++i) {
            initChild(((Node[]) node.slots[2])[i]);
        }
    }

    public static void loadSprite(final Node source, final Node owner) {
        // The sprite is entry 1 of the owner's slot-28 array; its Block2 in slot 3 is read only
        // after prepareNode has run.
        final Node sprite = ((Node[]) owner.slots[28])[1];
        linkParent(source, sprite);
        GameState.prepareNode(sprite);
        final Block2 block2 = (Block2) sprite.slots[3];
        // The x position is the local index over the source's full byte length; y keeps the
        // sprite's current value.
        setPosition(
                (short) findLocalIndex(
                        source, 0, lengthOf((byte[]) source.slots[0]), block2
                ), getPosY(sprite), sprite
        );
        setFlag(false, (Node) owner.slots[22]);
    }

    public static int computeTotal(final Node node) {
        int total = 0;
        // Each context's count is added and then zeroed, so a second call returns 0 until the
        // counts build up again.
        for (int i = 0; i < GameState.getIntValue(7, node); ++i) {
            final Context context = ((Context[]) node.slots[1])[i];
            final int count = context.count;
            context.count = 0;
            total += count;
        }
        final int bonus = lookupIndex(
                (byte) 1, GameState.getTarget(
                        GameState.getPrevious(
                                GameState.getPlayerState(
                                        GameState.getState()
                                )
                        )
                )
        );
        // Both percentages use integer division separately; for example a total of 250 with bonus
        // 10 and int value 2 of 20 gives 25 + 50 = 75.
        return total * bonus / 100 + total * GameState.getIntValue(2, node) / 100;
    }

    public static void updateGrid(final Node area, final boolean occupied, final Node grid) {
        // A free area only joins the sorted slot-7 list.
        if (!occupied) {
            insertSorted((Node) grid.slots[7], area);
        } else {
            // Visits a size by size block running up and left from the area's row and column; size
            // 2 at row 5, column 5 covers rows 4 and 5 and columns 4 and 5.
            for (int i = 0; i < GameState.getSize(area); ++i) {
                for (int j = 0; j < GameState.getSize(area); ++j) {
                    final Node cell = findNode(
                            GameState.getRow(area) - i, getColumn(area)
                                    - j, grid
                    );
                    if (cell != null) {
                        // Cells with type code 0 are added to the slot-3 list before being
                        // detached; every found cell is detached.
                        if (getTypeCode(cell) == 0) {
                            GameState.addItem(cell, (Node) grid.slots[3]);
                        }
                        GameState.detach(cell);
                    }
                }
            }
            insertSorted((Node) grid.slots[6], area);
        }
    }

    private static void setOpenState(final boolean open, final int mode, final Node node) {
        // Modes 0 and 1 only store 4 in int value 1 and the mode in int value 0; the open flag and
        // child are not touched.
        if (mode != 0 && mode != 1) {
            node.flag = (short) (open ? 1 : 0);
            setFlag(open, (Node) node.slots[2]);
            if (open) {
                reparentNode((Node) node.slots[2]);
            } else {
                // On close, the node stored in the child's slot 7 is reparented and that slot is
                // cleared.
                final Node child = (Node) node.slots[2];
                reparentNode((Node) child.slots[7]);
                child.slots[7] = null;
            }
        } else {
            GameState.setIntValue(1, 4, node);
            GameState.setIntValue(0, mode, node);
        }
    }

    public static void ensureOwner(final Node node) {
        final short kind = node.kind;
        // Kinds 84 and 78 need no owner.
        if (kind == 84) {
            return;
        }
        if (kind == 78) {
            return;
        }
        // Any other kind except 2 defers to the node in slot 1 of the root; kind 2 takes cache
        // child 2 only when its slot 2 is empty.
        if (kind != 2) {
            ensureOwner(
                    (Node) getRoot(GameState.getState()).slots[1]);
        } else if ((Node) node.slots[2] == null) {
            node.slots[2] = GameState.getChildAt(2, getCache(GameState.getState()));
        }
    }

    public static void startPlayer(final Node node) {
        try {
            // The player is created, given the listener from the monitor's slot 0 and realized
            // while holding the same lock that setVolume takes.
            synchronized (GameState.getMonitor()) {
                // Slot 0 supplies the audio bytes and slot 1 the content type; the resulting
                // Player is stored in slot 2.
                node.slots[2] = Manager.createPlayer(new ByteArrayInputStream((byte[]) node.slots[0]), (String) node.slots[1]);
                ((Player) node.slots[2]).addPlayerListener((Node) GameState.getMonitor().slots[0]);
                ((Player) node.slots[2]).realize();
            }
        } catch (Throwable t) {}
    }

    private static void releaseResources(final Node node) {
        final Node cache = getCache(GameState.getState());
        // Returns the slot-14 table to the cache and clears the references derived from it before
        // releaseBuffers handles slots 7 to 11.
        freeTable((Node) node.slots[14], cache);
        node.slots[15] = null;
        node.slots[14] = null;
        // The slot-18 node's flag is cleared before the reference is dropped.
        if ((Node) node.slots[18] != null) {
            setFlag(false, (Node) node.slots[18]);
            node.slots[18] = null;
        }
        node.slots[16] = null;
        node.slots[17] = null;
        releaseBuffers(node);
    }

    public static void copyState(final Node source, final Node target) {
        setFlag(false, target);
        // Takes its position from the slot-11 node and its bounds from the origin to the source's
        // x and y.
        setPosition(getPosX((Node) target.slots[11]), getPosY((Node) target.slots[11]), target);
        GameState.setBounds((short) 0, (short) 0, getPosX(source), getPosY(source), target);
        // Propagates the target into slot 11 before the source into the target, then lays out each
        // child again.
        propagate(target, (Node) target.slots[11]);
        propagate(source, target);
        for (int i = 0; i < getChildCount(0, target); ++i) {
            GameState.relayoutChild(((Node[]) target.slots[8])[i]);
        }
    }

    // Reads up to three bytes; the low bit of each byte marks that another byte follows.
    public static short readVarShort(final Node node) {
        final byte byte1 = GameState.readByte(node);
        // The first byte gives seven data bits through a signed shift; for example bytes 0x03 and
        // 0x04 give 1, then 0x04 << 6 = 256, so the result is 257.
        int intValue = byte1 >> 1;
        if ((byte1 & 0x1) != 0x0) {
            final byte byte2 = GameState.readByte(node);
            // Shifting by 6 places the second byte's upper seven bits at bit 7 and up, and the
            // mask drops its continuation bit, which lands on bit 6.
            intValue = ((byte2 << 6 & 0xFFFFFF80) | (intValue & 0x7F));
            if ((byte2 & 0x1) != 0x0) {
                // A third byte fills bit 14 and up while the low 14 bits are kept; the result is
                // narrowed to short.
                intValue = ((GameState.readByte(node) << 13 & 0xFFFFC000) | (intValue & 0x3FFF));
            }
        }
        return (short) intValue;
    }

    private static void stopPlayback(final Node node) {
        // A nonzero state is just cleared; the pending value is handled only on a later call with
        // state already 0.
        if (node.state != 0) {
            node.state = 0;
        } else if (GameState.getIntValue(4, node) != 0) {
            setFlag(false, (Node) GameState.getState().slots[17]);
            // The value is read and zeroed before tryMatch, so a repeated call cannot process it
            // twice.
            final int intValue = GameState.getIntValue(4, node);
            GameState.setIntValue(4, 0, node);
            removeFromList((Node) node.slots[5]);
            tryMatch(intValue, node);
        }
    }

    private static int computeSpacing(final Node node) {
        int spacing;
        // Kind 139 gives 58 plus int value 0; other kinds give 57, or 66 plus the available count
        // when the available list's slot 1 is set.
        if (node.kind != 139) {
            spacing = 57;
            if ((Node) GameState.getAvailable(GameState.getPlayerState(GameState.getState())).slots[1] != null) {
                spacing = 66 + GameState.getAvailableCount(GameState.getAvailable(GameState.getPlayerState(GameState.getState())));
            }
        } else {
            spacing = 58 + GameState.getIntValue(0, node);
        }
        return spacing;
    }

    private static void finishEdit(final Node node) {
        // The owner is reached through the first child of the node before the slot-14 node; it is
        // reset only if enabled.
        final Node owner = GameState.getOwner(getFirstChild(GameState.getPrevious((Node) node.slots[14])));
        if (isEnabled(owner)) {
            owner.state = 0;
            GameState.reset(owner);
        }
        // The slot-10 child is detached, disposed and cleared in that order.
        if ((Node) node.slots[10] != null) {
            removeChild((Node) node.slots[10], node);
            disposeNode((Node) node.slots[10]);
            node.slots[10] = null;
        }
    }

    public static void initDefaults(final boolean create, final Node node) {
        // State starts at 5 and drops to 0 when the player state's available list has a slot-1
        // entry.
        node.flag = 15;
        node.state = 5;
        if ((Node) GameState.getAvailable(GameState.getPlayerState(GameState.getState())).slots[1] != null) {
            node.state = 0;
        }
        // Fresh kind-5 and kind-56 nodes are created in slots 0 and 1 only when create is true.
        if (create) {
            node.slots[0] = new Node(5);
            node.slots[1] = new Node(56);
        }
    }

    public static String bytesToString(final Node node) {
        final char[] chars = new char[lengthOf((byte[]) node.slots[0])];
        for (int i = 0; i < lengthOf((byte[]) node.slots[0]); ++i) {
            // Each byte is masked to 0 to 255 and used as the char directly, a Latin-1 style
            // mapping; for example byte -23 becomes char 233. Multi-byte encodings are not
            // decoded.
            chars[i] = (char) (((byte[]) node.slots[0])[i] & 0xFF);
        }
        return new String(chars);
    }

    public static void rotateLeft(final Node node) {
        final Node parent = (Node) node.slots[2];
        // Only when the parent's slot-3 and slot-4 ends differ is the node unlinked and appended
        // after slot 4; the dirty mark is set either way.
        if ((Node) parent.slots[3] != (Node) parent.slots[4]) {
            unlink(node, parent);
            node.slots[1] = (Node) parent.slots[4];
            parent.slots[4] = node;
        }
        setDirty(true, GameState.getState());
    }

    public static void registerListener(final Node node) {
        final Node registry = (Node) GameState.getState().slots[8];
        boolean found = false;
        // The registry is the Vector in slot 1 of the global slot-8 node; a node already present
        // is not added again.
        if (((Vector) registry.slots[1]).indexOf(node) >= 0) {
            found = true;
        }
        if (!found) {
            ((Vector) registry.slots[1]).addElement(node);
        }
    }

    private static void mergeRange(Node first, Node last, final int offset) {
        // Recursion stops when the two ends meet, one step per call, so depth grows with their
        // distance.
        if (first == last) {
            return;
        }
        int remaining = offset;
        Node pending = null;
        // A zero or negative offset fires event -128 with value 0 on the first node now and
        // advances it; raising the offset moves it toward 0.
        if (offset <= 0) {
            final Node current = first;
            dispatchEvent(current, -128, 0, current);
            first = getLink(first);
            remaining = offset + 1;
        }
        // A zero or positive offset holds the last node and fires its event -128 with value 1
        // after the recursion returns, so those events run innermost first. Offset 0 does both
        // sides and stays 0.
        if (offset >= 0) {
            pending = last;
            last = getLink(last);
            remaining--;
        }
        mergeRange(first, last, remaining);
        if (pending != null) {
            dispatchEvent(pending, -128, 1, pending);
        }
    }

    public static void refreshCursor(final Node node) {
        // Everything is skipped while the slot-3 step still succeeds.
        if (!runStep((Node) node.slots[3])) {
            setMode((byte) 0, node);
            if ((Node) GameState.getAvailable(GameState.getPlayerState(GameState.getState())).slots[1] != null) {
                // Buffers are copied only at stage 0 and only when the available list has a slot-1
                // entry.
                if (GameState.getStage(node) == 0) {
                    copyBuffers((Node) node.slots[1]);
                    copyBuffers(getLinkedTarget(node));
                }
            }
        }
    }

    public static Node pickTable(final int id, final byte type, final Node node) {
        Node table;
        // Id 27 keeps types 11, 12, 16 and 17 and maps other types to 3; ids 28 to 74 keep the
        // type; other ids use 1. For example id 27 with type 5 gives 3, and id 80 gives 1.
        if (id == 27) {
            switch (type) {
                case 11:
                case 12:
                case 16:
                case 17: {
                    table = findChild(type, node);
                    break;
                }
                default: {
                    table = findChild((byte) 3, node);
                    break;
                }
            }
        } else if (id >= 27 && id <= 74) {
            table = findChild(type, node);
        } else {
            table = findChild((byte) 1, node);
        }
        return table;
    }

    public static void updateLinks(final Node node) {
        // Children are updated before slot 10 takes entry 6 and the slot-11 node's slot 7 takes
        // entry 5.
        GameState.updateChildren(node);
        final Node entries = (Node) node.slots[4];
        node.slots[10] = getEntry(6, entries);
        ((Node) node.slots[11]).slots[7] = getEntry(5, entries);
    }

    // Inserts the entry into the list after all entries whose priority it reaches or exceeds.
    private static void insertSorted(final Node head, final Node entry) {
        // The head is a sentinel whose slot 0 is the first entry; slot 0 links forward and slot 1
        // links back.
        Node previous = head;
        Node next = (Node) head.slots[0];
        final int priority = GameState.getPriority(entry);
        // Stops at the first entry with strictly higher priority, so ties keep insertion order;
        // adding priority 3 to 1, 3, 3 places it after both 3s.
        for (; next != null && priority >= GameState.getPriority(next); next = (Node) next.slots[0]) {
            previous = next;
        }
        previous.slots[0] = entry;
        entry.slots[1] = previous;
        // The entry's forward link is set only when a successor exists.
        if (next != null) {
            next.slots[1] = entry;
            entry.slots[0] = next;
        }
    }

    public static void linkNext(final Node node) {
        // Kind 194 only initializes its slot-1 child; other kinds attach a child, give it a back
        // reference in its slot 5, initialize it and set int value 1 to 1.
        if (node.kind != 194) {
            GameState.attachChild(node);
            ((Node) node.slots[2]).slots[5] = node;
            initChild((Node) node.slots[2]);
            GameState.setIntValue(1, 1, node);
        } else {
            initChild((Node) node.slots[1]);
        }
    }

    public static void resetMode(final Node node) {
        final short kind = node.kind;
        // Kind 62 is deselected and cleared with level and index set to 3, and kind 92 is
        // deselected and applies its index as an action to slot 1. Other kinds go through
        // setOpenState with mode 0, which only stores int values 1 and 0.
        if (kind != 62) {
            if (kind != 92) {
                setOpenState(false, 0, node);
            } else {
                setSelected(false, node);
                applyAction((byte) node.index, (Node) node.slots[1]);
            }
        } else {
            setSelected(false, node);
            node.slots[4] = null;
            node.level = 3;
            node.index = 3;
        }
    }

    public static void copyBuffers(final Node node) {
        // Kind 204 copies slot 5 into slot 6 and others copy slot 3 into slot 4; each array needs
        // at least five ints.
        if (node.kind != 204) {
            for (int i = 0; i < 5; ++i) {
                ((int[]) node.slots[4])[i] = ((int[]) node.slots[3])[i];
            }
        } else {
            for (int j = 0; j < 5; ++j) {
                ((int[]) node.slots[6])[j] = ((int[]) node.slots[5])[j];
            }
        }
    }

    public static void setVolume(final short level, final Node node) {
        try {
            synchronized (GameState.getMonitor()) {
                // The level is stored even when no player exists, under the lock also used by
                // startPlayer.
                node.level = level;
                if ((Node) node.slots[0] != null) {
                    // The player sits in slot 2 of the slot-0 node; getControl can return null
                    // when volume control is unsupported.
                    final VolumeControl volumeControl = (VolumeControl) ((Player) ((Node) node.slots[0]).slots[2]).getControl("VolumeControl");
                    if (volumeControl != null) {
                        // Scales 0 to 255 onto 0 to 100 with integer division: 255 gives 100 and
                        // 128 gives 50.
                        volumeControl.setLevel(level * 100 / 255);
                    }
                }
            }
        } catch (Exception ex) {}
    }

    private static void resetNodes(final Node node) {
        // Non-129 kinds clear int values 2 and 4, draw int value 0 from randomRange with 6 and 9,
        // and continue down the slot-7 chain until a kind-129 node ends it.
        if (node.kind != 129) {
            GameState.setIntValue(2, 0, node);
            GameState.setIntValue(0, randomRange((short) 6, (short) 9), node);
            GameState.setIntValue(4, 0, node);
            resetNodes((Node) node.slots[7]);
        } else {
            if (node.kind != 183) {
                GameState.clearNode(node);
                return;
            }
            applyStyle(node);
        }
    }

    public static void vibrateDevice(final int duration, final Node node) {
        // Kinds other than 16 only record attribute 6 and the duration, then register in the
        // listener vector once.
        if (node.kind != 16) {
            setAttribute(6, (short) 1, node);
            GameState.setIntAt(3, duration, node);
            registerListener(node);
        } else if (node.state != 0) {
            // A kind-16 node with nonzero state vibrates the display of the object in NodeHelper
            // slot 5 for duration milliseconds.
            Display.getDisplay((simcitysocieties) GameState.NodeHelper.slots[5]).vibrate(duration);
            System.currentTimeMillis();
        }
    }

    public static byte findRootByte(final Node node) {
        // Walks slot-0 parents until a kind-191 node, then looks up that node's attribute 0 with
        // argument 4 and narrows the result to a byte.
        if (node.kind != 191) {
            return findRootByte((Node) node.slots[0]);
        }
        final Node previous = getPrevNode(GameState.getPlayerState(GameState.getState()));
        return (byte) lookupValue(GameState.getAttribute(0, node), 4, previous);
    }

    public static void removeAt(final int index, final Node node) {
        // Indexes outside 0 to count-1, with the count in int value 1, are ignored.
        if (index < 0 || index >= GameState.getIntValue(1, node)) {
            return;
        }
        if (GameState.getIntValue(1, node) > 0) {
            GameState.setIntValue(1, GameState.getIntValue(1, node) - 1, node);
        }
        // Shifts later values left one place; with count 4, removing index 1 copies [2] to [1] and
        // [3] to [2], and [3] keeps its old value.
        for (int j = index; j < GameState.getIntValue(1, node); ++j) {
            ((int[]) node.slots[1])[j] = ((int[]) node.slots[1])[j + 1];
        }
    }
}
