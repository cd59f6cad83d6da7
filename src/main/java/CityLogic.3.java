import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class CityLogic {

    public static void resetState3(PlaybackTask state) {
        PlaybackTask other = (PlaybackTask) state.slots[4];
        PlaybackTask city = (PlaybackTask) CityUtil.nextOrCreate(CityUtil.getIntSlot0(10, state), other);
        swapEntries(city, (PlaybackTask) (state.slots[10]));
        CityUtil.buildSprites(state);
        CityUtil.propagateFlag(((PlaybackTask) (state.slots[12])).index != 0, (PlaybackTask) state.slots[10]);
    }

    public static void decodeBlock(int i, short sh, int[] values, short[] window) {
        // The value is kept in the header entry for i. Data starts at entry 7 plus the offset in
        // window[0].
        window[7 + i] = sh;

        for (int j = 0; j < window[1]; j++) {
            // Java masks shift counts to five bits, so shifting by -window[3] shifts right by 32 -
            // window[3]. With window[3] = 24 each value moves right by 8, and 0 leaves it
            // unchanged.
            values[j] = values[j] >> -window[3];
        }

        int inputIdx = 7 + window[0];
        short stride = window[2];

        int vec = i;
        int matrix = vec * (stride * window[1]);

        if (stride > 1) {
            // With stride 2 the halved product counts whole shorts and becomes an absolute index
            // here. Byte offsets stay relative and are turned into an index for each value below.
            matrix >>= 1;
            matrix += inputIdx;
        }

        for (int j = 0; j < window[1]; j++) {
            int value = values[j];

            // A stride of 2 stores one value per short, otherwise bytes are packed two per short
            if (stride == 2) {
                window[matrix] = (short) value;
            } else {
                // Even byte offsets go to the high byte of a short and odd ones to the low byte.
                // Offset 4 fills the high byte of window[inputIdx + 2] and keeps its low byte.
                int bitShift = (matrix & 1) << 3;
                int clearMask  = 255 << bitShift;
                int maxNumber = (~matrix & 1) << 3;
                int write = (value & 0xff) << maxNumber;

                int matrixIdx = inputIdx + (matrix >> 1);
                window[matrixIdx] = (short) (window[matrixIdx] & clearMask | write);
            }
            matrix++;
        }
    }

    private static void initChildren2(PlaybackTask state) {
        PlaybackTask root = getRootNode();
        PlaybackTask firstPage = getSlot15(root);
        PlaybackTask slot = CityUtil.createNode(CityUtil.getIntSlot6(1, state), firstPage);
        state.slots[9] = slot;

        // Slot 10 is derived from the node just stored in slot 9, so these two assignments must
        // stay in this order.
        state.slots[10] = (PlaybackTask) ((PlaybackTask) state.slots[9]).slots[1];

        for (int i = 0; i < CityUtil.getIntSlot6(0, state); i++) {
            simulate(((PlaybackTask[]) state.slots[8])[i]);
        }
    }

    public static void releaseHandle(PlaybackTask task) {
        releaseResources2(task);
        PlaybackTask cache = (PlaybackTask) CityUtil.getChildTwenty(getRootNode()).slots[1];

        if ((PlaybackTask) cache.slots[2] != null) {
            PlaybackTask root = getRootNode();
            PlaybackTask slot = getSlot15(root);
            CityUtil.updateIfNotNull((PlaybackTask) cache.slots[2], slot);
            // Clearing the pending entry makes the update run only once per stored entry.
            cache.slots[2] = null;
        }
    }

    /**
     * Look up the node at the task's coordinates and keep it as the task's link
     * unless that node is blocking.
     *
     * @param task task holding the coordinates and the link slot
     */
    private static void assignLink(PlaybackTask task) {
        PlaybackTask node24 = (PlaybackTask) task.slots[1];
        PlaybackTask target = CityUtil.findNode(CityUtil.getIntSlot0(0, task), CityUtil.getIntSlot0(1, task), node24);
        task.slots[2] = target;
        if ((PlaybackTask) task.slots[2] != null && isBlocking((PlaybackTask) task.slots[2])) {
            task.slots[2] = null;
        }
    }

    /**
     * Add a task to a container's job array, following the chain in slot 16 until
     * a container of type 191 is reached.
     *
     * @param task0 Task being added.
     * @param task1 Container or chain node receiving the task.
     */
    public static void insertNode(PlaybackTask task0, PlaybackTask task1) {
        if (task1.identityMode != 191) {
            // Insertion reaches the 191 container first. Each level on the chain then processes
            // and deactivates its slot 20 node as the recursion returns.
            PlaybackTask child2 = (PlaybackTask) task1.slots[16];
            insertNode(task0, child2);
            PlaybackTask child4 = (PlaybackTask) task1.slots[20];
            processCommand(child4);
            boolean visible = false;
            CityUtil.deactivateNode(visible, (PlaybackTask) task1.slots[20]);
            return;
        }
        // The job array has to have room for size + 1 entries; it is never grown here.
        PlaybackTask[] jobArray = (PlaybackTask[]) task1.slots[1];
        int size = CityUtil.getIntSlot0(0, task1);
        CityUtil.setIntSlot(0, size + 1, task1);
        jobArray[size] = task0;
    }

    /**
     * Append a new node onto the tail of the queue and update counters.
     *
     * @param node  Node to append.
     * @param queue Queue receiving the node.
     */
    public static void appendNode(PlaybackTask node, PlaybackTask queue) {
        // Int slot 2 of the node is bumped on every append, including repeated appends of the same
        // node.
        int tail = CityUtil.getIntSlot0(2, node) + 1;
        CityUtil.setIntSlot(2, tail, node);

        if ((PlaybackTask) queue.slots[1] == null) {
            queue.slots[1] = node;
            queue.slots[2] = node;
        } else {
            // The new node points back to the old tail through slots[1]. The old tail gets no
            // forward link, so the chain is walked from tail to head.
            PlaybackTask end = (PlaybackTask) queue.slots[2];
            node.slots[1] = end;
            queue.slots[2] = node;
        }

        int count = CityUtil.getIntSlot0(0, queue);
        CityUtil.setIntSlot(0, count + 1, queue);
    }

    /**
     * Optionally unlink every node overlapping the current node's area, then
     * insert the current node into the list in slot 6; without clearing it goes
     * into the list in slot 7.
     *
     * @param currentNode the node being placed
     * @param shouldClear true to clear overlapping nodes first
     * @param targetNode  the owner of the grid and the lists
     */
    private static void clearGrid(PlaybackTask currentNode, boolean shouldClear, PlaybackTask targetNode) {
        if (!shouldClear) {
            insertSorted((PlaybackTask) targetNode.slots[7], currentNode);
            return;
        }

        for (int dx = 0; dx < CityUtil.getLevel(currentNode); dx++) {
            for (int dy = 0; dy < CityUtil.getLevel(currentNode); dy++) {
                // The area is a square reaching left and up from the node's cell. A level of 2 at
                // (5, 5) covers (5, 5), (4, 5), (5, 4) and (4, 4).
                int left = CityUtil.getIntD(currentNode) - dx;
                int down = CityUtil.getIntF(currentNode) - dy;
                PlaybackTask overlap = CityUtil.findNode(left, down, targetNode);

                if (overlap != null) {
                    // Type 0 nodes are also held in the list in slot 3, so they are removed there
                    // before unlinking.
                    if (CityUtil.classifyType(overlap) == 0) {
                        CityUtil.removeFromList(overlap, (PlaybackTask) targetNode.slots[3]);
                    }
                    unlinkNode(overlap);
                }
            }
        }

        PlaybackTask validCache = (PlaybackTask) targetNode.slots[6];
        insertSorted(validCache, currentNode);
    }

    /**
     * Unlink the first node from a container, then link the next node
     * to the container's target.
     *
     * @param container the source container holding child nodes
     */
    public static void advanceQueue(PlaybackTask container) {
        PlaybackTask root = getRootNode();

        PlaybackTask node = (PlaybackTask) container.slots[1];
        unlinkFirst(node);

        PlaybackTask nextValid = getLinkTwo(node);
        if (nextValid == null) {
            return;
        }

        // A node with field 5 is dropped unless the language from root slot 19 is 2. The recursion
        // repeats this for every such node in a row.
        if (getByteField(nextValid) == 5) {
            int lang = CityUtil.detectLanguage((PlaybackTask) root.slots[19]);
            if (lang != 2) {
                // Skip this node and advance again
                advanceQueue(container);
                return;
            }
        }

        linkChild(nextValid, (PlaybackTask) container.slots[2]);
    }

    /**
     * Accumulate enabled counters and trigger updates when thresholds are reached.
     *
     * @param service tick amount to accumulate.
     * @param task    node containing counters and flags.
     * @return true when enabled and the update threshold was reached.
     */
    private static boolean tickTimer(int service, PlaybackTask task) {
        if (isEmptyAndIdle(task)) {
            CityUtil.setIntSlot(4, CityUtil.getIntSlot0(4, task) + service, task);
            // This is applied on every enabled tick, whether or not the threshold is reached.
            CityUtil.updateSickness(CityUtil.getIntSlot0(5, task) * service, CityUtil.getTopAncestor(task));
            final int UPDATE_TIME = 4000;
            if (CityUtil.getIntSlot0(4, task) >= UPDATE_TIME) {
                // Subtracting instead of zeroing carries the rest over, so 3900 plus 250 leaves
                // 150. One call fires at most one update, even when the total reaches 8000 or
                // more.
                CityUtil.setIntSlot(4, CityUtil.getIntSlot0(4, task) - UPDATE_TIME, task);
                optimize(task);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Check whether the task can be placed at its coordinates.
     *
     * @param task task holding the coordinates and the area to check
     * @return true when the area check passes and the position is clear
     */
    public static boolean canPlace(PlaybackTask task) {
        PlaybackTask node = (PlaybackTask) task.slots[1];
        if (CityUtil.checkArea(CityUtil.getIntSlot0(0, task), CityUtil.getIntSlot0(1, task), countSize(task), node)) {
            // The second check runs only after the area check passes.
            PlaybackTask nextNode = getSlot0(getCurrentNode());
            int x = CityUtil.getIntSlot0(0, task);
            int y = CityUtil.getIntSlot0(1, task);
            return isPositionClear(getShortAtZero(0, nextNode), x, y, nextNode);
        }
        return false;
    }

    /**
     * Update selection state when the focus flag changes.
     *
     * @param select whether the item should be selected.
     * @param task   owning task context.
     */
    public static void setFlag2(boolean select, PlaybackTask task) {
        // Returning early on an unchanged flag keeps stepSearch and the relink from running twice
        // for one change.
        if ((select ? 1 : 0) == getShortAtZero(5, task)) return;

        // Set selection flag
        CityUtil.setShortSlot(5, (short) (select ? 1 : 0), task);

        stepSearch(task, -126, select ? 1 : 0, task);

        // Relink when the flag was cleared and the task is in the root's list
        if (getShortAtZero(5, task) == 0) {
            PlaybackTask root = getRootNode();
            PlaybackTask second = (PlaybackTask) root.slots[6];
            if (containsNode(second, task)) {
                relinkSequence(task);
            }
        }
    }

    /**
     * Read a variable-length encoded value of up to three bytes from the task.
     * <p>
     * The low bit of each byte tells whether another byte follows.
     * The final result is truncated to a 16-bit short value.
     *
     * @param task The task from which encoded bytes are read.
     * @return The decoded value truncated to a {@code short}.
     */
    public static short readVarint(PlaybackTask task) {
        byte first = readNextByte(task);
        // The shift keeps the sign of the byte, so a single byte reads as -64 to 63. With two
        // bytes, the second byte's sign carries into the result.
        int value = first >> 1;

        // Each byte gives seven payload bits above its flag bit, low bits first. Bytes 0x03, 0x04
        // give 1 + (2 << 7) = 257.
        if ((first & 0x01) != 0) {
            byte second = readNextByte(task);
            value &= 127;
            value |= (second << 6) & ~127;

            if ((second & 0x01) != 0) {
                byte third = readNextByte(task);
                value &= 16383;
                // The flag bit of the third byte is masked off and never read, so no fourth byte
                // is consumed.
                value |= (third << 13) & ~16383;
            }
        }

        return (short) value;
    }

    /**
     * Draw a layer with the task image.
     *
     * @param task initial task args
     */
    public static void drawLayer(PlaybackTask task) {
        Frame fun = (Frame) task.slots[3];
        PlaybackTask fun2 = (PlaybackTask) task.slots[4];
        int start = startScan(fun2, 0, CityUtil.lengthOfBytes((byte[]) fun2.slots[0]), fun);
        CityUtil.setPosition((short) start, getShortF(task), task);
    }

    private static void resetSlot(PlaybackTask task) {
        CityUtil.setIntSlot(0, CityUtil.getIntSlot0(1, (PlaybackTask) task.slots[1]), task);
        CityUtil.setIntSlot(1, CityUtil.getIntSlot0(2, (PlaybackTask) task.slots[1]), task);
        task.slots[2] = null;
        task.count = 0;
    }

    /**
     * Draw a portion of the source image specified by the parameters.
     *
     * @param spriteIndex Index of the sprite to draw.
     * @param frame       Frame on which to draw.
     * @param xSrc        X position of the source frame.
     * @param ySrc        Y position of the source frame.
     * @param xDest       X position of the destination frame.
     * @param yDest       Y position of the destination frame.
     * @param flipH       Flag to flip the image horizontally.
     * @param flipV       Flag to flip the image vertically.
     * @param table       Table of sprite offsets for drawing.
     */
    public static void drawSprite(int spriteIndex, PlaybackTask frame, short xSrc, short ySrc, short xDest, short yDest, boolean flipH, boolean flipV, Table table) {
        // Each sprite takes eight entries: 0 to 3 are the source rectangle, 4 and 5 an offset
        // added to the position, and 6 and 7 are used only when flipping. Sprite 3 uses entries 24
        // to 31.
        int localX = spriteIndex << 3;
        short[] offsets = table.regions;

        short tileX = (short) (xSrc + offsets[localX + 4]);
        short tileY = (short) (ySrc + offsets[localX + 5]);

        if (!flipH && !flipV) {
            CityUtil.drawTile(
                    table.image,
                    tileX,
                    tileY,
                    offsets[localX + 0],
                    offsets[localX + 1],
                    offsets[localX + 2],
                    offsets[localX + 3],
                    frame
            );
        } else {
            // Subtracting xSrc and ySrc hands over the offsets from entries 4 and 5, cut to a
            // short.
            drawTransformedRegion(
                    table.image,
                    offsets[localX + 6],
                    offsets[localX + 7],
                    (short) (tileX - xSrc),
                    (short) (tileY - ySrc),
                    offsets[localX + 0],
                    offsets[localX + 1],
                    offsets[localX + 2],
                    offsets[localX + 3],
                    xSrc,
                    ySrc,
                    xDest,
                    yDest,
                    frame
            );
        }
    }

    /**
     * Initialize default state and optionally allocate child nodes.
     *
     * @param create  whether to allocate child structures.
     * @param task    task to configure.
     */
    public static void initDefaults(boolean create, PlaybackTask task) {
        task.count = 15;
        task.index = 5;

        if ((PlaybackTask) getSlot5(getSlot16(getRootNode())).slots[1] != null) {
            // A non-null entry in the root's nested slot overrides the default index of 5 with 0.
            task.index = 0;
        }

        if (create) {
            PlaybackTask node0 = new PlaybackTask(125);
            task.slots[0] = node0;
            PlaybackTask node1 = new PlaybackTask(184);
            task.slots[1] = node1;
        }
    }

    /**
     * Add a signed delta to a counter.
     *
     * @param field  index of the counter.
     * @param delta  value to add to the selected counter.
     * @param cursor task containing the counters.
     */
    public static void addToArray(byte field, int delta, PlaybackTask cursor) {
        // Type 207 keeps its counters in slots[4], and every other type uses slots[2]. field must
        // index inside that array.
        if (cursor.identityMode != 207) {
            int[] counters = (int[]) cursor.slots[2];
            counters[field] += delta;
            return;
        }
        int[] altCounters = (int[]) cursor.slots[4];
        altCounters[field] += delta;
    }

    public static boolean isReady(PlaybackTask handle) {
        if (handle.identityMode != 84) {
            // The lock brackets the read of state for every type except 84.
            CityUtil.acquireLock();
            int ret1 = handle.state;
            CityUtil.releaseThreadCount();
            return ret1 != 0;
        }
        return handle.count != 0 || CityUtil.getIntSlot0(1, handle) == 0;

    }

    /**
     * Create and realize an audio player for the current sound type.
     * <p>
     * Builds the player from the sound buffer and MIME type, registers the
     * shared player listener, and realizes resources. Failures are swallowed
     * to avoid disrupting gameplay.
     *
     * @param task Current task containing the audio buffer, type, and player slot.
     */
    public static void startPlayer(PlaybackTask task) {
        CityUtil.acquireLock();

        try {
            ByteArrayInputStream his = new ByteArrayInputStream((byte[]) task.slots[0]);
            Player player = Manager.createPlayer(his, (String) task.slots[1]);

            // The player is stored before listener registration and realize, so it stays in
            // slots[2] even when a later step throws.
            task.slots[2] = player;

            PlaybackTask currentHandle = (PlaybackTask) getSharedRoot().slots[0];
            ((Player) task.slots[2]).addPlayerListener(currentHandle);
            ((Player) task.slots[2]).realize();

        } catch (Throwable ignored) {
        }

        // Reached on every path because the catch swallows all throwables, which keeps the lock
        // calls paired.
        CityUtil.releaseThreadCount();
    }

    /**
     * Walk two nodes toward each other along their links. Nodes stepped from the
     * start side are marked with mode 0 on the way in, nodes stepped from the end
     * side are marked with mode 1 on the way back.
     *
     * @param task        Node on the start side.
     * @param targetTask  Node on the end side.
     * @param rangeOffset Balance between the sides: at most 0 steps the start side, at least 0 steps the end side.
     */
    private static void mergeLinks(PlaybackTask task, PlaybackTask targetTask, int rangeOffset) {
        if (task == targetTask) return;
        int nextOffset = rangeOffset;
        PlaybackTask rangeEnd = null;
        if (rangeOffset <= 0) {
            stepSearch(task, -128, 0, task);
            task = CityUtil.getNextNode(task);
            nextOffset = rangeOffset + 1;
        }
        if (rangeOffset >= 0) {
            // Remember the end-side node to mark it after the recursion
            rangeEnd = targetTask;
            targetTask = CityUtil.getNextNode(targetTask);
            nextOffset--;
        }
        // Offset -2 steps only the start side twice, bringing the offset to 0. From then on both
        // sides step once per call until the nodes meet.
        mergeLinks(task, targetTask, nextOffset);

        // End-side nodes are marked as the recursion unwinds, so the one nearest the meeting point
        // is marked first.
        if (rangeEnd != null) {
            stepSearch(rangeEnd, -128, 1, rangeEnd);
        }
    }

    /**
     * Look up the entry for a value and apply it to the cell in slot 12.
     *
     * @param value value to look up.
     * @param task  task containing the target cell.
     */
    public static void updateCell(int value, PlaybackTask task) {
        PlaybackTask cache = (PlaybackTask) task.slots[12];
        PlaybackTask rating = (PlaybackTask) task.slots[8];
        int idx = CityUtil.findIndexOf(((PlaybackTask[]) task.slots[9])[2], value);
        getChildAt(
                (short) ((int[]) rating.slots[1])[idx],
                CityUtil.getShortC((PlaybackTask) task.slots[12]),
                cache
        );

    }


    /**
     * Compare two states' underlying byte content.
     *
     * @param state1 first state.
     * @param state2 second state.
     * @return true if lengths match and all bytes are identical.
     */
    public static boolean sameBytes(PlaybackTask state1, PlaybackTask state2) {
        int s2 = CityUtil.lengthOfBytes((byte[]) state2.slots[0]);
        int s1 = CityUtil.lengthOfBytes((byte[]) state1.slots[0]);
        // Lengths come from lengthOfBytes, so only that many bytes are compared, not the full
        // arrays.
        if (s1 != s2) {
            return false;
        }
        for (int i = 0; i < s2; i++) {
            if (((byte[]) state2.slots[0])[i] != ((byte[]) state1.slots[0])[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Look up a value from a pair of selectors.
     *
     * @param argument first selector.
     * @param time     second selector; 3 and 4 pick alternate values.
     * @return the matching value, or -1 for an unknown first selector.
     */
    public static int lookupValue(byte argument, byte time) {

        switch (argument) {
            case 1:
                return time == 3 ? -85 : time == 4 ? -55 : -20;
            case 2:
                return time == 3 ? 40 : time == 4 ? 60 : 75;
            case 3:
                return time == 3 ? 50 : time == 4 ? 65 : 80;
            case 4:
                return time == 3 ? 50 : time == 4 ? 70 : 85;
            default:
                return -1;
        }
    }

    /**
     * Insert a new node into a doubly linked list kept in ascending order of its index key.
     * <p>
     * Sorting is stable: when two nodes share the same index key, the inserted
     * node is placed after the existing one.
     *
     * @param head  Head of the list
     * @param other  Node to insert.
     */
    private static void insertSorted(PlaybackTask head, PlaybackTask other) {
        // head is a sentinel. Its own key is never compared, and the first real node is
        // head.slots[0]. slots[0] points forward and slots[1] back.
        PlaybackTask nodeNext = head;
        PlaybackTask nodeCurrent = (PlaybackTask) head.slots[0];

        int i = CityUtil.computeIndex(other);
        while (nodeCurrent != null && i >= CityUtil.computeIndex(nodeCurrent)) {
            nodeNext = nodeCurrent;
            nodeCurrent = (PlaybackTask) nodeCurrent.slots[0];
        }

        nodeNext.slots[0] = other;
        other.slots[1] = nodeNext;
        if (nodeCurrent != null) {
            nodeCurrent.slots[1] = other;
            other.slots[0] = nodeCurrent;
        }
    }

    /**
     * Determine whether a valid link source state exists.
     *
     * @param state state to inspect.
     * @return true if a link is present and pure.
     */
    public static boolean hasLink(PlaybackTask state) {
        if (state.identityMode != 11) {
            // Type 11 holds its link in slots[1]; other types hold it in slots[2].
            return (PlaybackTask) state.slots[2] != null && isPure((PlaybackTask) state.slots[2]);
        }
        return (PlaybackTask) state.slots[1] != null && isPure((PlaybackTask) state.slots[1]);
    }

    /**
     * Insert a byte at a specific position and shift the remainder to the right.
     *
     * @param pos    byte position to place the inserted value.
     * @param value  value to insert at {@code pos}.
     * @param task   task containing the output buffer.
     */
    public static void insertByte(int pos, byte value, PlaybackTask task) {
        int l2;
        int l = CityUtil.lengthOfBytes((byte[]) task.slots[0]);

        // A position past the current length is ignored and leaves the buffer unchanged.
        if (pos <= l) {
            CityUtil.growBuffer(l + 1, task);
            // Entries pos to l move up by one, so the loop writes up to index l + 1 after growing.
            for (l2 = l + 1; l2 > pos; l2--) {
                ((byte[]) task.slots[0])[l2] = ((byte[]) task.slots[0])[l2 - 1];
            }
            ((byte[]) task.slots[0])[pos] = value;

        }
    }


    public static void handleOpcode(PlaybackTask state) {
        switch (state.identityMode) {
            case 83:
                setFlagAt3(false, state);
                state.slots[4] = null;
                state.level = 3;
                state.state = 3;
                break;
            case 102:
                setFlagAt3(false, state);
                runStep((byte) state.state, (PlaybackTask) state.slots[1]);
                break;
            default:
                CityUtil.setLevel(false, 0, state);
                break;
        }
    }

    public static void createChildren(PlaybackTask state) {
        PlaybackTask slot = (PlaybackTask) state.slots[4];
        CityUtil.setIntSlot(1, 0, slot);
        PlaybackTask result = (PlaybackTask) CityUtil.nextOrCreate(-1, slot);
        state.slots[6] = result;

        for (int i = 0; i < CityUtil.getIntSlot0(0, state); i++) {
            CityUtil.translateNode(((PlaybackTask[]) state.slots[2])[i]);
        }
    }

    public static boolean isValidPos(int x, int y, PlaybackTask task) {
        if (isInBounds(x, y)) {
            if (CityUtil.isPassable(x, y, task)) {
                // All four cell kinds 2 to 5 must be free at the position; the checks stop at the
                // first hit.
                if (!hitAnyCell(x, y, 2, task) &&
                        !hitAnyCell(x, y, 3, task) &&
                        !hitAnyCell(x, y, 4, task) &&
                        !hitAnyCell(x, y, 5, task)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static byte computeDirection(PlaybackTask state1) {
        if (state1.identityMode != 203) {
            // Follows slots[0] until a type 203 node is reached; the direction comes from that
            // node.
            return computeDirection((PlaybackTask) (state1.slots[0]));
        }
        PlaybackTask state = getSlot1(getSlot16(getRootNode()));
        return (byte) CityUtil.getChildIntValue(getShortAtZero(0, state1), 4, state);
    }

    /**
     * Store a quad built from the first two buffer values in the state.
     *
     * @param buffer Buffer of integers
     * @param state  State receiving the quad
     */
    public static void setBuffer(int[] buffer, PlaybackTask state) {
        int[] copy = new int[3];
        copy[0] = buffer[0];
        copy[1] = buffer[1];
        copy[2] = buffer[2];

        short[] vec = CityUtil.makeQuad((short) 0, (short) 0, (short) buffer[0], (short) buffer[1]);

        state.slots[1] = vec;
    }

    /**
     * Find the last marked entry whose next node is contained in the node of slot 9.
     *
     * @param task task holding the entries.
     * @return the matching entry, or the last entry if none matches.
     */
    public static PlaybackTask findFreeSlot(PlaybackTask task) {
        PlaybackTask[] array = (PlaybackTask[]) task.slots[6];
        for (int i = getIntAtFive(1, task) - 1; i >= 0; i--) {
            if (!isMarked(array[i])) continue;
            PlaybackTask rated = (PlaybackTask) task.slots[9];
            PlaybackTask destination = CityUtil.getNextNode(array[i]);
            if (containsNode(destination, rated)) {
                return array[i];
            }
        }
        // The fallback reads the last entry, so int entry 1 has to be at least 1 when nothing
        // matches.
        return ((PlaybackTask[]) task.slots[6])[getIntAtFive(1, task) - 1];
    }

    public static void setVisible(boolean value, PlaybackTask node0) {
        if (node0.identityMode == 124) {
            PlaybackTask instance1 = CityUtil.getSharedCity();
            if (instance1.index != (value ? 1 : 0)) {
                instance1.index = (short) (value ? 1 : 0);
                // The disable handler runs only on a change to false. Setting the same value twice
                // does nothing.
                if (!value) {
                    handleDisabled(instance1);
                }
            }
        } else {
            // Any other type forwards the change to the root's shared child and only then sets its
            // own count to 1.
            PlaybackTask shared = CityUtil.getChildTwenty(getRootNode());
            setVisible(value, shared);
            node0.count = 1;
        }
    }

    /**
     * Read a record header, its value and its two flag bits from the stream.
     *
     * @param deserializer Source stream.
     * @param cur         Node receiving the record.
     */
    private static void loadRecord(PlaybackTask deserializer, PlaybackTask cur) {
        copyHeader(deserializer, cur);

        Local rad = (Local) CityUtil.readValue((byte) -22, true, false, deserializer);
        cur.slots[3] = rad;

        byte flags = readNextByte(deserializer);
        CityUtil.setShortSlot(1, (short) ((flags & 0x01) != 0 ? 1 : 0), cur);
        CityUtil.setShortSlot(2, (short) ((flags & 0x02) != 0 ? 1 : 0), cur);
    }

    /**
     * Skip one tick when the index flag is set, otherwise apply and clear the pending value.
     *
     * @param task task containing the pending value and the flag.
     */
    private static void tickAnim(PlaybackTask task) {
        if (task.index != 0) {
            task.index = 0;
            return;
        }

        if (CityUtil.getIntSlot0(4, task) != 0) {
            tryReduce(CityUtil.getIntSlot0(4, task), task);
            CityUtil.setIntSlot(4, 0, task);
            PlaybackTask root = getRootNode();
            setFlag(false, (PlaybackTask) root.slots[18]);
        }
    }

    private static boolean checkRules(int minRows, PlaybackTask task) {
        prepareRules(minRows, task);

        boolean isValid = hasRequiredState(task);
        boolean locksOk = true;

        for (int i = 0; i < CityUtil.getIntSlot0(7, task) && locksOk; i++) {
            // The loop stops at the first failed target. hasRequiredState has already run
            // regardless.
            locksOk = pickTarget(((Task[]) task.slots[1])[i]);
        }

        if (locksOk && isValid) {
            return true;
        }

        return false;
    }

    /**
     * Directions 0 and 8 are always allowed; others only when the state or the
     * root's entry 7 has its index flag set.
     *
     * @param direction direction to check.
     * @param state     state whose flag is checked.
     * @return true when the direction is allowed.
     */
    public static boolean isBlocked(int direction, PlaybackTask state) {
        if (direction != 0 && 8 != direction && state.index == 0) {
            PlaybackTask root = getRootNode();
            PlaybackTask[] slots = (PlaybackTask[]) root.slots[13];

            return slots[7].index != 0;
        }
        return true;
    }

    /**
     * Vibrate the display for type 28 states when enabled; other states store the
     * duration and register themselves.
     *
     * @param tt    Duration in milliseconds.
     * @param state State to use.
     */
    public static void vibrate2(int tt, PlaybackTask state) {
        if (state.identityMode != 28) {
            CityUtil.setShortSlot(6, (short) 1, state);
            CityUtil.setIntSlot6(3, tt, state);
            CityUtil.registerOnce(state);
        } else {
            if (state.index != 0) {
                Display.getDisplay((simcitysocieties) CityUtil.root.slots[5]).vibrate(tt);
                System.currentTimeMillis();
            }
        }
    }

    /**
     * Set up a link node for a route.
     *
     * @param route  route stored in the link
     * @param index0 value stored in int slot 1
     * @param level  link node being set up
     */
    public static void setupLink(PlaybackTask route, int index0, PlaybackTask level) {
        CityUtil.setIntSlot(0, -1, level);
        level.slots[3] = route;
        CityUtil.setIntSlot(1, index0, level);

        PlaybackTask state = new PlaybackTask(13);
        level.slots[2] = state;
        ((PlaybackTask) level.slots[2]).slots[5] = level;
    }

    /**
     * Map the value in int slot 1 to a step between -3 and 3.
     *
     * @param task Task holding the value.
     * @return Step opposite in sign to the value.
     */
    public static byte computeSpeed(PlaybackTask task) {
        int rg = 0;
        // Bands are exclusive at the edges: 71 gives -3, 70 gives -2, 16 gives -1, and anything
        // from -15 to 15 gives 0.
        if (CityUtil.getIntSlot0(1, task) > 70) {
            rg = -3;
        } else if (CityUtil.getIntSlot0(1, task) > 30) {
            rg = -2;
        } else if (CityUtil.getIntSlot0(1, task) > 15) {
            rg = -1;
        } else if (CityUtil.getIntSlot0(1, task) < -70) {
            rg = 3;
        } else if (CityUtil.getIntSlot0(1, task) < -30) {
            rg = 2;
        } else if (CityUtil.getIntSlot0(1, task) < -15) {
            rg = 1;
        }
        return (byte)rg;
    }

    public static boolean hasTarget(PlaybackTask task) {
        return (PlaybackTask) task.slots[2] != null && CityUtil.classifyType((PlaybackTask) task.slots[2]) == 0 && !isFlagged((PlaybackTask) task.slots[2]);
    }

    public static void initPools(PlaybackTask handle) {
        CityUtil.updateLinks(handle);
        PlaybackTask first = (PlaybackTask) CityUtil.nextOrCreate(-1, (PlaybackTask) handle.slots[10]);
        handle.slots[16] = first;
        PlaybackTask second = (PlaybackTask) CityUtil.nextOrCreate(-1, (PlaybackTask) handle.slots[10]);
        handle.slots[17] = second;
    }

    /**
     * Switch the current entry to one side and carry over its marked state.
     *
     * @param left  Direction to switch
     * @param task apply to last state
     */
    public static void switchPlayer(boolean left, PlaybackTask task) {
        // Remember whether the current entry is marked, then clear it
        boolean currentOnline = isMarked((PlaybackTask) task.slots[14]);
        setFlag(false, (PlaybackTask) task.slots[14]);
        // Select the new entry and give it the previous marked state
        if (left) {
            task.slots[14] = task.slots[15];
        } else {
            task.slots[14] = task.slots[16];
        }
        setFlag(currentOnline, (PlaybackTask) task.slots[14]);
    }

    /**
     * Reset the route's link state and look up its link again.
     *
     * @param route route to reset
     */
    public static void resetRoute(PlaybackTask route) {
        CityUtil.setShortSlot(0, (short) 41, (PlaybackTask) route.slots[3]);
        PlaybackTask state = (PlaybackTask) route.slots[5];
        state.slots[2] = null;
        // Because the link and count are cleared first, the route ends with no link when the node
        // found is blocking or missing.
        state.count = 0;
        assignLink(state);
    }

    /**
     * Sets the player volume.
     *
     * @param value Volume level between 0 and 255.
     * @param task  Task holding the player.
     */
    public static void setVolume(short value, PlaybackTask task) {
        CityUtil.acquireLock();
        try {
            // The level is stored even when there is no player yet.
            task.level = value;
            if ((PlaybackTask) task.slots[0] != null) {
                Player player = (Player)((PlaybackTask) task.slots[0]).slots[2];

                VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");

                if (volCtrl != null) {
                    // MMAPI volume levels run from 0 to 100. Here 255 maps to 100 and 128 to 50,
                    // rounded down by integer division.
                    volCtrl.setLevel(value * 100/ 255);
                }
            }
        } catch (Exception ignore) {
        } finally {
            CityUtil.releaseThreadCount();
        }
    }

    /**
     * Build a quad from the values in slot 2, adding the offsets in entries 4 to 7
     * when the index flag is set.
     *
     * @param palete  Node holding the values
     * @return  the built quad
     */
    private static short[] buildColors(PlaybackTask palete) {
        int[] rgb = (int[]) palete.slots[2];

        if ((byte) palete.index != 0) {
            // Each sum is cut to a short, so totals beyond 16 bits wrap.
            return CityUtil.makeQuad((short) (rgb[0] + rgb[4]),
                    (short) (rgb[1] + rgb[5]),
                    (short) (rgb[2] + rgb[6]),
                    (short) (rgb[3] + rgb[7]));
        }
        return CityUtil.makeQuad((short) rgb[0], (short) rgb[1], (short) rgb[2], (short) rgb[3]);
    }

    /**
     * Refresh board cache and ensure selection and list sync.
     *
     * @param task task containing board and list state.
     */
    private static void updateBoard(PlaybackTask task) {
        CityUtil.rebuildCache(task);

        if (getByteField(task) != 4) {
            CityUtil.ensureSlot(task);
        }

        PlaybackTask root = CityUtil.getSlot24(getRootNode());
        if (task.level != 0 && !CityUtil.hasLinkedType4(root)) {
            root.state = 1;
            CityUtil.registerOnce((PlaybackTask) root.slots[4]);
        }
    }

    private static boolean checkArea(int x, int y, int size, PlaybackTask task) {
        boolean clear = true;
        for (int i = 0; i < size && clear; i++) {
            for (int j = 0; j < size && clear; j++) {
                // This is the same square as in clearGrid: size 2 at (5, 5) checks x 4 to 5 and y
                // 4 to 5. The loops stop at the first blocked or out-of-bounds cell.
                int u = x - j;
                int v = y - i;
                //Check board
                if (!isInBounds(u, v)) {
                    clear = false;
                } else if (CityUtil.classifyByte(getByteAt(u, v, task)) == 3) {
                    clear = false;
                }
            }
        }
        return clear;
    }

    /**
     * Expand the task's int array to hold at least the given capacity.
     * <p>
     * If the current capacity already meets the requested one,
     * the method returns immediately. If the missing capacity is smaller than
     * the growth step in int slot 0, the array grows by that step instead.
     * <p>
     * A new array is then allocated with the computed capacity, the used
     * elements are copied, and the array replaces the old one.
     *
     * @param minNeededCapacity the minimum number of elements the buffer must be able to hold
     * @param subtask with the current buffer `task.slots[1]` and counters indicating logical size
     */
    private static void ensureCapacity(int minNeededCapacity, PlaybackTask subtask) {
        // If current max is satisfying then we don't need to increase our task size
        if (estimateCost(subtask) >= minNeededCapacity) {
            return;
        }
        // Compute number of elements missing
        int currentArrayLength = minNeededCapacity - estimateCost(subtask);
        // Grow by at least the step size
        if (currentArrayLength < CityUtil.getIntSlot0(0, subtask)) {
            // With 10 entries in place, a step of 8 and a request for 12, the 2 missing entries
            // are below the step, so the new array holds 18. A request for 30 gives exactly 30.
            minNeededCapacity = estimateCost(subtask) + CityUtil.getIntSlot0(0, subtask);
        }
        // Only the used count from int slot 1 is copied; entries past it start as zero.
        int[] newArray = new int[minNeededCapacity];
        // Copy content of previous array to new one
        for (int i = 0; i < CityUtil.getIntSlot0(1, subtask); i++)
            newArray[i] = ((int[]) subtask.slots[1])[i];
        // Update the current array
        subtask.slots[1] = newArray;
    }

    /**
     * Gets the MoreGames-Impl property and checks if MoreGames is enabled.
     * <p>MoreGames-Impl (case-insensitive):<p>
     * <p>"static":    Display the menu static page<p>
     * <p>"wap":       Launch the WAP browser<p>
     * <p>"wapstatic": Static page and WAP browser<p>
     * <p>Any other value disables the menu function<p>
     * WAP modes require that MoreGames-WAP-URI is defined; "wapstatic" falls back to static without it.
     *
     * @return int 0: MoreGames is off
     * 1: MoreGames Static is on
     * 2: MoreGames WAP is on
     * 3: MoreGames Static and WAP On
     */
    private static int getMoreGamesMode(simcitysocieties midlet) {
        String code = midlet.getAppProperty(("MoreGames" + "-" + "Impl"));
        if (code == null) {
            return 0;
        }

        // Only case is normalised. The property is not trimmed, so " wap" with a leading space
        // turns the menu off.
        String code2 = code.toLowerCase();

        if (!code2.equals("static") && !code2.equals("wap") && !code2.equals("wapstatic")) {
            return 0;
        }

        if (code2.equals("static")) {
            return 1;
        }

        String code3 = midlet.getAppProperty("MoreGames" + "-" + "WAP" + "-" + "URI");

        // A blank or whitespace-only URI counts as missing.
        if ((code2.equals("wap"))
                && (code3 == null || code3.trim().equals(""))) {
            return 0;
        }

        if (code2.equals("wapstatic")) {
            if (code3 == null || code3.trim().equals("")) {
                return 1;
            }
            return 3;
        }

        return 2;
    }

}
