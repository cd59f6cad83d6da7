/*
 * Routes input codes and events through a tree of Node objects, restores node fields from a
 * stream, advances timed movement, and carries out numbered edit actions on kind-143 nodes.
 * tryMatch and findMatchingPath both switch on a node's kind, pass the event down to children held
 * in its children array, and fall back to NodeHelper dispatch to the root's event target. tryMatch
 * calls applyAction, using actions 9 and 10 to bracket an activation. Shared state lives under
 * NodeHelper.getRoot(): several branches read or write its children 18, 20 and 22, notably the int
 * array at children[22].children[9] indexed by slot.
 */
import java.util.Vector;

public final class AudioPlayback {

    /**
     * Offers the input code mode to ctx by ctx.kind and returns true when something consumed it.
     * Kinds without a branch go straight to the root's event target.
     */
    public static boolean tryMatch(int mode, Node ctx) {
        switch(ctx.kind) {
        case 22:
        case 65:
        {
            boolean handled;
            // The event target gets the first chance; the slot logic below runs only when it
            // declines.
            if(!(handled = NodeHelper.dispatchEvent(mode, getEventTarget(NodeHelper.getRoot()))))
            {
                Node root = NodeHelper.getRoot();
                Node status = (Node)root.children[20];
                // mapCode turns the code into a slot, which is compared with the slot currently
                // chosen in the root's children[18].
                byte slot = (byte)NodeHelper.mapCode(mode);
                byte current = getCurrentSlot((Node)NodeHelper.getRoot().children[18]);
                // Slot 1 skips everything, leaving handled false so the caller sees the code as
                // unconsumed.
                if(slot != 1)
                {
                    // The selection is cleared and the new slot chosen only on an actual change,
                    // and status.value is raised only then; status.state is raised for every slot
                    // other than 1.
                    if(slot != current)
                    {
                        clearSelection(NodeHelper.getSession(root));
                        NodeHelper.selectSlot(slot, (Node)NodeHelper.getRoot().children[18]);
                        status.value = 1;
                    }
                    status.state = 1;
                    // Short 0 of ctx picks the follow-up event, -96 when non-zero and -106
                    // otherwise, and that dispatch's result replaces handled.
                    if(NodeHelper.getShort(0, ctx) != 0)
                        handled = NodeHelper.dispatchEvent(-96, getEventTarget(NodeHelper.getRoot()));
                    else
                        handled = NodeHelper.dispatchEvent(-106, getEventTarget(NodeHelper.getRoot()));
                }
            }
            return handled;
        }

        case 49:
        case 116:
            return NodeHelper.handleKey(mode, ctx);

        case 62:
        {
            boolean handled;
            // Only code 17 does anything here, and it reports true whenever the code is 17, even
            // if the activation below is refused.
            if(mode == 17)
            {
                Node board = NodeHelper.getBoard(NodeHelper.getSession(NodeHelper.getRoot()));
                // Interactive nodes need a selectable, ready board; when the cursor is idle the
                // board is first adjusted by the negated amount of its owner, e.g. an amount of 3
                // is applied as -3.
                if(isInteractive(ctx))
                {
                    boolean allowed;
                    if(isSelectable(board) && NodeHelper.isReady(board))
                    {
                        if(isIdle(NodeHelper.getCursor((Node)board.children[2])))
                            adjust(-NodeHelper.getAmount(getOwner(board)), board);
                        allowed = true;
                    } else
                    {
                        allowed = false;
                    }
                    if(allowed)
                    {
                        // Actions 9 and 10 bracket the activation; applyAction ignores the child
                        // unless its kind is 143.
                        applyAction((byte)9, (Node)ctx.children[1]);
                        activate(ctx);
                        applyAction((byte)10, (Node)ctx.children[1]);
                    }
                } else
                {
                    // Non-interactive nodes skip the board checks and always get the same bracket.
                    applyAction((byte)9, (Node)ctx.children[1]);
                    activate(ctx);
                    applyAction((byte)10, (Node)ctx.children[1]);
                }
                handled = true;
            } else
            {
                handled = false;
            }
            return handled;
        }

        case 81:
        case 145:
        {
            int key = mode;
            // Codes -82 and -92 are resolved through the node with lookups 2 and 3 before
            // dispatch; other codes are dispatched unchanged.
            if(mode == -82)
                key = NodeHelper.resolveKey(2, ctx);
            if(mode == -92)
                key = NodeHelper.resolveKey(3, ctx);
            boolean handled = NodeHelper.dispatchEvent(key, getEventTarget(NodeHelper.getRoot()));
            Node overlay = getOverlay(NodeHelper.getRoot());
            // The overlay reacts after dispatch: for -82 it is triggered if the code resolved to
            // -83 and cancelled for any other result.
            if(mode == -82)
            {
                if(key == -83)
                    NodeHelper.trigger((byte)1, false, overlay);
                else
                    NodeHelper.cancel(overlay);
            }
            // A -92 that resolved to -93 schedules 700 on the default node, but only while the
            // overlay is open.
            if(mode == -92 && key == -93 && isOpen(overlay))
                schedule(700, getDefault());
            return handled;
        }

        case 105:
        {
            boolean handled = false;
            // Code 7 is always consumed, even when selecting in the inventory fails, so the
            // fallback dispatch below is skipped.
            if(mode == 7)
            {
                Node session = NodeHelper.getSession(NodeHelper.getRoot());
                Node inventory = NodeHelper.getInventory(session);
                Node target = getEventTarget(NodeHelper.getRoot());
                handled = true;
                // The index comes from the child at children[15]; a successful select stores it as
                // session int 0.
                int index = NodeHelper.getIndexAt(2, (Node)ctx.children[15]);
                if(NodeHelper.select(index, inventory))
                {
                    NodeHelper.setInt(0, index, session);
                    // When enabled, -100 is sent if the session's selected index equals this index
                    // and 8 otherwise; when not enabled, -98 is sent.
                    if(isEnabled())
                    {
                        if(getSelectedIndex(session) == index)
                            NodeHelper.dispatchEvent(-100, target);
                        else
                            NodeHelper.dispatchEvent(8, target);
                    } else
                    {
                        NodeHelper.dispatchEvent(-98, target);
                    }
                }
            }
            // Every other code goes to the root's event target, whose answer is returned.
            if(!handled && !NodeHelper.dispatchEvent(mode, getEventTarget(NodeHelper.getRoot())))
                return false;
            return true;
        }

        case 143:
        {
            // Children 10 and 17 are tried in that order and only when present; the || stops at
            // the first one that handles the code.
            boolean flag1 = ctx.children[10] != null && tryMatch(mode, (Node)ctx.children[10]);
            boolean flag2 = flag1 || ctx.children[17] != null && tryMatch(mode, (Node)ctx.children[17]);
            boolean handled = flag2;
            if(!flag2)
            {
                Node owner = getOwner(NodeHelper.getBoard((Node)ctx.children[14]));
                // Codes 18, 19, 20, 21 and 23 leave handled false, so after their work the code
                // still reaches the root's event target; only the default branch sets handled.
                switch(mode)
                {
                case 18:
                {
                    NodeHelper.setLocked(true, ctx);
                    int state = NodeHelper.getState(owner);
                    // No prompt appears when the owner's state is 2 or the root's status node is
                    // unavailable; state 0 asks for prompt 6 and any other state for prompt 5.
                    if(state != 2 && isAvailable((Node)NodeHelper.getRoot().children[20]))
                    {
                        int prompt;
                        if(state == 0)
                            prompt = 6;
                        else
                            prompt = 5;
                        showPrompt((byte)prompt);
                    }
                    break;
                }

                case 19:
                    // Action 1 attaches a new kind-7 node as children[9].
                    NodeHelper.setLocked(true, ctx);
                    applyAction((byte)1, ctx);
                    break;

                case 20:
                    NodeHelper.setLocked(true, ctx);
                    NodeHelper.post(23, ctx);
                    break;

                case 21:
                {
                    // Code 21 unlocks the node and copies the target's level, column and row into
                    // the owner's cursor, whose index is looked up by level in the session layout.
                    NodeHelper.setLocked(false, ctx);
                    Node target = NodeHelper.getTarget(getDetail(getSelection((Node)ctx.children[14])));
                    short level = getLevel(target);
                    Node cursor = NodeHelper.getCursor(owner);
                    int column = NodeHelper.getColumn(target);
                    int row = getRow(target);
                    setIndex((byte)indexOf(level, 0, getLayout(NodeHelper.getSession(NodeHelper.getRoot()))), cursor);
                    cursor.state = 1;
                    cursor.level = level;
                    storeInt(2, column, cursor);
                    storeInt(3, row, cursor);
                    NodeHelper.refresh(cursor);
                    // The slot is looked up again in this node's own layout, and that slot's entry
                    // in the root's children[22].children[9] array is reset to 0; findMatchingPath
                    // writes a choice into the same array.
                    byte slot = (byte)indexOf(level, 0, getLayout((Node)ctx.children[14]));
                    ((int[])((Node)NodeHelper.getRoot().children[22]).children[9])[slot] = 0;
                    NodeHelper.setMode((byte)0, null, ctx);
                    chooseIcons(ctx);
                    break;
                }

                case 23:
                {
                    // Code 23 runs the session board to completion before returning: board.value
                    // is 0 while it runs and 1 afterwards.
                    ctx.level = 0;
                    Node board = NodeHelper.getBoard(NodeHelper.getSession(NodeHelper.getRoot()));
                    board.value = 0;
                    NodeHelper.setRunning(false, board);
                    // run the board until it reports that it has finished
                    while(!NodeHelper.isFinished(board))
                    {
                        // Each step is given 4000, and a false return from step sets the board
                        // running again before the next check.
                        if(!NodeHelper.step(4000, board))
                            NodeHelper.setRunning(true, board);
                    }
                    board.value = 1;
                    break;
                }

                default:
                    handled = NodeHelper.handleDefault(ctx);
                    break;
                }
            }
            if(!handled && !NodeHelper.dispatchEvent(mode, getEventTarget(NodeHelper.getRoot())))
                return false;
            return true;
        }

        case 188:
        {
            boolean flag = false;
            // For -83 and -84 the code goes to the key handler and then -106 is tried; a true
            // answer from -106 ends here, otherwise the final handleKey decides.
            if(mode == -83 || mode == -84)
            {
                NodeHelper.handleKey(mode, ctx);
                flag = NodeHelper.handleKey(-106, ctx);
            }
            if(!flag && !NodeHelper.handleKey(mode, ctx))
                return false;
            return true;
        }

        case 198:
            // Codes 18 to 21 clear the confirmation on this node; the branch always returns false,
            // so the code is never treated as consumed.
            switch(mode)
            {
            case 18:
            case 19:
            case 20:
            case 21:
                setConfirmed(false, ctx);
                break;

            default:
                break;
            }
            return false;

        default:
            return NodeHelper.dispatchEvent(mode, getEventTarget(NodeHelper.getRoot()));
        }
    }

    /**
     * Reads fields for node1 from the stream node, with the layout chosen by node1.kind. Each
     * branch reads in a fixed order that has to match the order the data was written; reading one
     * value more or fewer misaligns every later read. Kinds without a branch use loadDefault.
     */
    public static void loadState(Node node, Node node1)
    {
        switch(node1.kind)
        {
        case 1:
        {
            // children[3] is cleared before the common fields; the asset and then the count
            // follow, and the count goes into slot 0 of the int array at children[4] before
            // applyCount runs with field 0.
            node1.children[3] = null;
            loadCommon(node, node1);
            Asset asset = (Asset)NodeHelper.readObject((byte)-59, true, false, node);
            node1.children[5] = asset;
            int count = NodeHelper.readInt(node);
            ((int[])node1.children[4])[0] = count;
            applyCount(readField(0, node1), node1);
            break;
        }

        case 8:
            loadExtended(node, node1);
            break;

        case 19:
        {
            NodeHelper.loadBase(node, node1);
            // The flag is read before the colour and stored as short 1, holding 1 or 0.
            putShort(1, (short)(readBoolean(node) ? 1 : 0), node1);
            short color = NodeHelper.readShort(node);
            short[] current = (short[])node1.children[3];
            // expand the RGB565 colour into three 8-bit channels
            short[] rgb = new short[3];
            // The low bits are filled with constants rather than copied, so 0xFFFF gives 255, 255,
            // 255 and 0 gives 7, 3, 7.
            rgb[0] = (short)((color & 0xf800) >> 8 | 7);
            rgb[1] = (short)((color & 0x7e0) >> 3 | 3);
            rgb[2] = (short)((color & 0x1f) << 3 | 7);
            NodeHelper.copy(rgb, current);
            break;
        }

        case 59:
        {
            NodeHelper.loadDefault(node, node1);
            Node node2 = (Node)NodeHelper.readObject((byte)-60, true, false, node);
            node1.children[5] = node2;
            // The three flags arrive in slot order 5, 7, 6 and the two bytes in slot order 9, 8;
            // the indices have to keep this order to stay aligned with the stream.
            putShort(5, (short)(readBoolean(node) ? 1 : 0), node1);
            putShort(7, (short)(readBoolean(node) ? 1 : 0), node1);
            putShort(6, (short)(readBoolean(node) ? 1 : 0), node1);
            putShort(9, (short)NodeHelper.readByte(node), node1);
            putShort(8, (short)NodeHelper.readByte(node), node1);
            break;
        }

        case 61:
        {
            loadExtended(node, node1);
            // The index is read before the two flags but applied only after them, and only when it
            // is zero or more, so a negative value means no index.
            int index = NodeHelper.readInt(node);
            putShort(8, (short)(readBoolean(node) ? 1 : 0), node1);
            putShort(7, (short)(readBoolean(node) ? 1 : 0), node1);
            if(index >= 0)
                applyIndex(index, node1);
            break;
        }

        case 74:
        {
            // The byte count is a short read ahead of the data, and children[0] is emptied before
            // the read.
            short length = NodeHelper.readShort(node);
            node1.children[0] = null;
            byte[] data = NodeHelper.readBytes(length, node);
            node1.children[0] = data;
            break;
        }

        case 82:
        case 120:
        case 151:
        case 190:
            NodeHelper.loadBase(node, node1);
            break;

        case 94:
        case 115:
        case 119:
        case 142:
        case 195:
        case 206:
            loadCommon(node, node1);
            break;

        case 97:
            loadItems(node, node1);
            break;

        case 106:
        {
            // Ints 2 and 1 surround the value flag in the stream. The vector at children[1] is
            // emptied and refilled with exactly count objects in stream order, so a count of 0
            // leaves it empty; state is reset only after all of them are read.
            NodeHelper.setInt(2, NodeHelper.readInt(node), node1);
            node1.value = (short)(readBoolean(node) ? 1 : 0);
            NodeHelper.setInt(1, NodeHelper.readInt(node), node1);
            Vector vector = (Vector)node1.children[1];
            int count = NodeHelper.readInt(node);
            vector.removeAllElements();
            vector.ensureCapacity(count);
            for(int j = 0; j < count; j++)
                vector.addElement((Node)NodeHelper.readObject((byte)-1, true, false, node));

            node1.state = 0;
            break;
        }

        case 130:
        {
            // Unlike kind 74, the length here is a full int.
            byte[] data = NodeHelper.readBytes(NodeHelper.readInt(node), node);
            node1.children[0] = data;
            break;
        }

        case 166:
        {
            // The count is stored as int 1 and read back, and count * 4 bytes are read from
            // children[2] of the stream node, e.g. count 2 needs 8 bytes.
            NodeHelper.setInt(1, NodeHelper.readInt(node), node1);
            int count = NodeHelper.getInt(1, node1);
            byte[] bytes = new byte[count * 4];
            readFully(bytes, 0, count * 4, (Node)node.children[2]);
            int[] values = new int[count];
            int k = 0;
            // big-endian 32-bit values
            for(int pos = 0; pos < count << 2; pos += 4)
                values[k++] = (bytes[pos + 1] & 0xff) << 16 | bytes[pos] << 24 | (bytes[pos + 2] & 0xff) << 8 | bytes[pos + 3] & 0xff;

            node1.children[1] = values;
            break;
        }

        case 170:
        {
            NodeHelper.loadBase(node, node1);
            node1.children[4] = null;
            Node child = (Node)NodeHelper.readObject((byte)19, false, false, node);
            node1.children[4] = child;
            Block2 block2 = (Block2)NodeHelper.readObject((byte)13, false, false, node);
            node1.children[3] = block2;
            putShort(2, (short)NodeHelper.readByte(node), node1);
            // This short is read and discarded, which keeps the stream aligned for the flag that
            // follows.
            NodeHelper.readShort(node);
            putShort(1, (short)(readBoolean(node) ? 1 : 0), node1);
            NodeHelper.prepare(node1);
            // After prepare, a byte 1 of 0 makes the node visible; other values leave visibility
            // as it was.
            if(NodeHelper.getByte(1, node1) == 0)
                NodeHelper.setVisible(true, node1);
            break;
        }

        case 177:
        {
            loadItems(node, node1);
            short[] values = (short[])NodeHelper.readObject((byte)17, false, false, node);
            node1.children[3] = values;
            break;
        }

        default:
            NodeHelper.loadDefault(node, node1);
            break;
        }
    }

    /**
     * Advances node by elapsed and returns true when it did any work this tick. Kinds other than
     * 12 move a point from a start toward a target and may run a wobble timer; kind 12 fires a
     * repeating event every 200.
     */
    private static boolean stepTowardTarget(int elapsed, Node node)
    {
        if(node.kind != 12)
        {
            boolean flag = false;
            if((byte)node.state != 0)
            {
                // Int 0 accumulates total elapsed time, and the offsets are speed times that total
                // (speeds in ints 1 and 2). They are measured from the start point in ints 5 and
                // 6, not from the current point.
                NodeHelper.setInt(0, NodeHelper.getInt(0, node) + elapsed, node);
                int dx = NodeHelper.getInt(1, node) * NodeHelper.getInt(0, node);
                int dy = NodeHelper.getInt(2, node) * NodeHelper.getInt(0, node);
                // Int 3 moves toward the target in int 7 from whichever side it is on and is
                // clamped once it reaches or passes it; e.g. start 10, target 30, speed 2: total 8
                // gives 26, and total 12 gives 34, clamped to 30.
                if(NodeHelper.getInt(3, node) < NodeHelper.getInt(7, node))
                {
                    NodeHelper.setInt(3, NodeHelper.getInt(5, node) + dx, node);
                    if(NodeHelper.getInt(3, node) >= NodeHelper.getInt(7, node))
                        NodeHelper.setInt(3, NodeHelper.getInt(7, node), node);
                } else if(NodeHelper.getInt(3, node) > NodeHelper.getInt(7, node))
                {
                    NodeHelper.setInt(3, NodeHelper.getInt(5, node) - dx, node);
                    if(NodeHelper.getInt(3, node) <= NodeHelper.getInt(7, node))
                        NodeHelper.setInt(3, NodeHelper.getInt(7, node), node);
                }
                // The y coordinate in int 4 follows the same rule, with its start in int 6 and its
                // target in int 8.
                if(NodeHelper.getInt(4, node) < NodeHelper.getInt(8, node))
                {
                    NodeHelper.setInt(4, NodeHelper.getInt(6, node) + dy, node);
                    if(NodeHelper.getInt(4, node) >= NodeHelper.getInt(8, node))
                        NodeHelper.setInt(4, NodeHelper.getInt(8, node), node);
                } else if(NodeHelper.getInt(4, node) > NodeHelper.getInt(8, node))
                {
                    NodeHelper.setInt(4, NodeHelper.getInt(6, node) - dy, node);
                    if(NodeHelper.getInt(4, node) <= NodeHelper.getInt(8, node))
                        NodeHelper.setInt(4, NodeHelper.getInt(8, node), node);
                }
                // Once both coordinates sit on their targets the movement ends; kind 53 clears
                // state directly, while other kinds go through setStatus.
                if(NodeHelper.getInt(3, node) == NodeHelper.getInt(7, node) && NodeHelper.getInt(4, node) == NodeHelper.getInt(8, node))
                {
                    if(node.kind != 53)
                        NodeHelper.setStatus((byte)0, node);
                    else
                        node.state = 0;
                }
                // Any tick with a non-zero state counts as work, including the tick that arrives.
                flag = true;
            }
            boolean flag2;
            if(node.kind != 53)
            {
                // Kind 53 never animates. For other kinds any non-zero mode calls animate, and
                // mode 1 also counts int 15 down; at 0 or below it draws new offsets for ints 13
                // and 14 from randomBetween(-8, 8) and restarts the countdown at 50.
                if((byte)node.mode != 0)
                {
                    switch((byte)node.mode)
                    {
                    case 1:
                        NodeHelper.setInt(15, NodeHelper.getInt(15, node) - elapsed, node);
                        if(NodeHelper.getInt(15, node) <= 0)
                        {
                            NodeHelper.setInt(13, randomBetween((short)-8, (short)8), node);
                            NodeHelper.setInt(14, randomBetween((short)-8, (short)8), node);
                            NodeHelper.setInt(15, 50, node);
                        }
                        break;

                    default:
                        break;
                    }
                    animate(node);
                    flag2 = true;
                } else
                {
                    flag2 = false;
                }
            } else
            {
                flag2 = false;
            }
            if(flag2)
                flag = true;
            return flag;
        }
        boolean flag;
        // State 5 pauses kind 12 and reports no work.
        if((byte)node.state == 5)
        {
            flag = false;
        } else
        {
            NodeHelper.setInt(2, NodeHelper.getInt(2, node) - elapsed, node);
            boolean flag3 = false;
            // Int 2 is a countdown: each time it is 0 or below, an event for the current state
            // fires and 200 is added, so a long tick fires several times, e.g. 50 minus 470 gives
            // -420, which fires three times and ends at 180.
            while(NodeHelper.getInt(2, node) <= 0)
            {
                NodeHelper.fire((byte)node.state, node);
                NodeHelper.setInt(2, NodeHelper.getInt(2, node) + 200, node);
                flag3 = true;
            }
            flag = flag3;
        }
        return flag;
    }

    /**
     * Routes the event described by dx and dy from node into the tree under node1 and returns true
     * when something there handled it. Container kinds forward to children[5], group kinds to
     * their child array and then children[5], and leaf kinds call NodeHelper.handleInput; a few
     * kinds add their own reaction.
     */
    private static boolean findMatchingPath(Node node, int dx, int dy, Node node1)
    {
        switch(node1.kind)
        {
        case 10:
        case 33:
        case 46:
        case 83:
        case 91:
        case 126:
        case 158:
        case 160:
        case 168:
        case 196:
            return findMatchingPath(node, dx, dy, (Node)node1.children[5]);

        case 13:
        case 32:
        case 45:
        case 54:
        case 70:
        case 95:
        case 124:
        case 141:
        case 171:
        case 180:
        case 182:
        case 199:
        {
            // getCount(0, node1), not the array length, sets how many entries of the children[8]
            // array are scanned; children[5] is tried only when none of them matched.
            boolean flag = false;
            // Every child is visited, and flag stays set once any child matches.
            for(int j = 0; j < getCount(0, node1); j++)
                flag |= findMatchingPath(node, dx, dy, ((Node[])node1.children[8])[j]);
            if(!flag && !findMatchingPath(node, dx, dy, (Node)node1.children[5]))
                return false;
            return true;
        }

        case 17:
        case 42:
        case 47:
        case 50:
        case 67:
        case 73:
        case 75:
        case 81:
        case 84:
        case 89:
        case 107:
        case 108:
        case 112:
        case 122:
        case 143:
        case 145:
        case 147:
        case 152:
        case 157:
        case 164:
        case 179:
        case 187:
            return NodeHelper.handleInput(node, dx, dy, node1);

        case 22:
        case 65:
        {
            boolean flag = NodeHelper.handleInput(node, dx, dy, node1);
            // When handleInput declines, a (-128, 1) event from a kind-59 node selects the slot
            // mapped from that node's byte 8; the instanceof test also rules out a null node.
            if(!flag && node instanceof Node && sameKind(((Node)node).kind, (short)59) && dx == -128 && dy == 1)
            {
                int selected = NodeHelper.mapCode((byte)NodeHelper.getByte(8, node));
                NodeHelper.setSelected(selected, node1);
                if(node1.kind == 22)
                {
                    int l1;
                    // Only kind 22 tracks a highlight: short 2 becomes 1 for slot 5 and 0
                    // otherwise, and the child at children[10] and the root panel are refreshed
                    // only when that value changes.
                    if(selected == 5)
                        l1 = 1;
                    else
                        l1 = 0;
                    if(NodeHelper.getShort(2, node1) != l1)
                    {
                        NodeHelper.setShort(2, (short)l1, node1);
                        Node node4 = (Node)node1.children[10];
                        setHighlighted(l1 != 0, node4);
                        NodeHelper.invalidate(node4);
                        refreshPanel((Node)NodeHelper.getRoot().children[22]);
                    }
                }
                // This path always reports the event handled.
                flag = true;
            }
            return flag;
        }

        case 26:
            // The child at children[10], if present, gets the first try; the node's own handler
            // runs only when that child declines.
            if(node1.children[10] != null && NodeHelper.forwardInput(node, dx, dy, (Node)node1.children[10]) || NodeHelper.handleInput(node, dx, dy, node1))
                return true;
            return false;

        case 49:
        case 116:
        case 188:
            if(node1.children[10] != null && NodeHelper.forwardInput(node, dx, dy, (Node)node1.children[10]) || NodeHelper.handleInput(node, dx, dy, node1))
                return true;
            return false;

        case 62:
            // A (-127, 1) event on an interactive node with choices applies the chosen value, but
            // this branch always returns false, so the event stays unconsumed.
            if(dx == -127 && 1 == dy && hasChoices(node1) && isInteractive(node1))
            {
                int choice = getChoice(getChooser(node1));
                short value = ((short[])((Node)node1.children[4]).children[1])[choice];
                Node node6 = (Node)node1.children[6];
                // While the node at children[6] is not idle, the choice is recorded at that node's
                // slot in the root's children[22].children[9] array.
                if(!isIdle(node6))
                {
                    byte slot = NodeHelper.getSlot(node6);
                    ((int[])((Node)NodeHelper.getRoot().children[22]).children[9])[slot] = choice;
                }
                // select runs only when the value differs from the first entry of the short array
                // at children[3].
                if(value != ((short[])node1.children[3])[0])
                    NodeHelper.select(value, node1);
            }
            return false;

        case 78:
            if(node1.children[10] != null && NodeHelper.forwardInput(node, dx, dy, (Node)node1.children[10]) || NodeHelper.handleInput(node, dx, dy, node1))
                return true;
            return false;

        case 105:
            // A (-128, 1) event is committed, and the root panel refreshed, before any routing.
            if(dx == -128 && dy == 1)
            {
                commit(node1);
                refreshPanel((Node)NodeHelper.getRoot().children[22]);
            }
            if(node1.children[14] != null && findMatchingPath(node, dx, dy, (Node)node1.children[9]) || NodeHelper.handleInput(node, dx, dy, node1))
                return true;
            return false;

        case 138:
        {
            boolean flag2;
            // With no child at children[1], nothing can handle the event.
            if(node1.children[1] == null)
            {
                flag2 = false;
            } else
            {
                Node node2 = (Node)node1.children[0];
                // For dx of -120 or -125 with children[7] present, dy 2 rejects and dy 1 accepts,
                // and both clear the pending value and children[8]; other dy values change
                // nothing, and the event is forwarded to children[1] either way.
                if((dx == -120 || dx == -125) && node2.children[7] != null)
                {
                    if(dy == 2)
                    {
                        setAccepted(false, node2);
                        setPending(null, node2);
                        node2.children[8] = null;
                    } else if(dy == 1)
                    {
                        setAccepted(true, node2);
                        setPending(null, node2);
                        node2.children[8] = null;
                    }
                }
                if(!NodeHelper.forwardInput(node, dx, dy, (Node)node1.children[1]))
                    flag2 = false;
                else
                    flag2 = true;
            }
            return flag2;
        }

        case 186:
        {
            boolean flag;
            // Only dx -110 is handled here; it resets and opens the shared node whatever dy is.
            if(dx == -110)
            {
                reset();
                open(NodeHelper.sharedNode);
                flag = true;
            } else
            {
                flag = false;
            }
            return flag;
        }

        default:
            return false;
        }
    }

    /**
     * Performs the numbered action on a kind-143 node and ignores every other kind. Actions that
     * set i end by recomputing the icons; action 7 calls chooseIcons directly, action 5 skips it,
     * and action 8 gets it twice, once inside the nested action 1 and once at the end.
     */
    public static void applyAction(byte action, Node node)
    {
        if(node.kind != 143)
            return;
        // node1 is the child at children[14], node2 is its selection, and node3 is that
        // selection's detail.
        Node node1 = (Node)node.children[14];
        Node node2 = getSelection(node1);
        Node node3 = getDetail(getSelection(node1));
        int i = 0;
        switch(action)
        {
        case 0:
            closeDialogs(node);
            i = 1;
            break;

        case 1:
        {
            // The new kind-7 node is built from whether the detail is placed, stored as
            // children[9] and attached to this node.
            Node node5 = new Node(node, isPlaced(node3), 7);
            node.children[9] = node5;
            NodeHelper.attach((Node)node.children[9], node);
            i = 1;
            break;
        }

        case 2:
            closeDialogs(node);
            NodeHelper.setMode((byte)0, null, node);
            i = 1;
            break;

        case 3:
            closeDialogs(node);
            NodeHelper.setMode((byte)1, NodeHelper.getTarget(node3), node);
            i = 1;
            break;

        case 4:
            // Action 4 removes the child at children[15]; the follow-up work and the icon refresh
            // happen only when the board is not busy.
            detach((Node)node.children[15], node);
            dispose((Node)node.children[15]);
            node.children[15] = null;
            if(!isBusy(NodeHelper.getBoard(node1)))
            {
                i = 1;
                // With nothing pending and a non-empty queue, action 5 first refreshes the mood
                // indicator.
                if(NodeHelper.getPending(NodeHelper.getBoard(node1)) == 0 && !NodeHelper.isEmpty(NodeHelper.getQueue(NodeHelper.getBoard(node1))))
                    applyAction((byte)5, node);
                Node inventory = NodeHelper.getInventory(NodeHelper.getSession(NodeHelper.getRoot()));
                // A shown entry at the inventory's children[1] sends the root's event target 12
                // when it is complete and 10 otherwise.
                if(inventory.children[1] != null && isShown((Node)inventory.children[1]))
                {
                    int event;
                    if(NodeHelper.isComplete((Node)inventory.children[1]))
                        event = 12;
                    else
                        event = 10;
                    NodeHelper.dispatchEvent(event, getEventTarget(NodeHelper.getRoot()));
                }
            }
            break;

        case 5:
        {
            Node node6 = NodeHelper.getIndicator(NodeHelper.getBoard((Node)node.children[14]));
            node6.value = getMood(node6);
            redraw(NodeHelper.getPanel(NodeHelper.getQueue(NodeHelper.getBoard((Node)node.children[14]))));
            break;
        }

        case 6:
            // Action 6 refreshes the indicator only when the board is not busy, then removes
            // children[18] the same way action 4 removes children[15].
            if(!isBusy(NodeHelper.getBoard(node1)))
                applyAction((byte)5, node);
            detach((Node)node.children[18], node);
            dispose((Node)node.children[18]);
            node.children[18] = null;
            i = 1;
            break;

        case 7:
            chooseIcons(node);
            break;

        case 8:
            finishEdit(node);
            applyAction((byte)1, node);
            i = 1;
            break;

        case 9:
        {
            // A placed detail moves the owner's piece to the target's column and row, but only
            // while the cursor is idle, and then records the node found there in the detail, with
            // its column and row as ints 0 and 1.
            if(isPlaced(node3))
            {
                Node node7 = getOwner(NodeHelper.getBoard(node1));
                Node node11 = NodeHelper.getCursor(node7);
                if(isIdle(node11))
                {
                    Node node13 = NodeHelper.getTarget(node3);
                    int column = NodeHelper.getColumn(node13);
                    int row = getRow(node13);
                    NodeHelper.getState(node7);
                    placeAt(getPiece(NodeHelper.getCursor(node7)), column, row, node7);
                    node11.state = 0;
                    NodeHelper.refresh(node11);
                    Node node14 = findNode(column, row, node2);
                    node3.children[2] = node14;
                    NodeHelper.setInt(0, NodeHelper.getColumn((Node)node3.children[2]), node3);
                    NodeHelper.setInt(1, getRow((Node)node3.children[2]), node3);
                }
                break;
            }
            // An unplaced detail searches the grid of the selection's children[5] for a free
            // position near its current ints 0 and 1, then clears the dirty flag.
            Node node8 = (Node)node2.children[5];
            node8.children[2] = null;
            node8.value = 1;
            int rowOffset = 0;
            int size = NodeHelper.getSize(node8);
            int columnOffset;
            boolean free;
            // scan for the first free position, row by row
            do
            {
                columnOffset = 0;
                do
                {
                    Node cells = (Node)node8.children[1];
                    free = NodeHelper.isFree(NodeHelper.getInt(0, node8) + columnOffset, NodeHelper.getInt(1, node8) + rowOffset, size, cells);
                } while(!free && ++columnOffset < size);
            } while(!free && ++rowOffset < size);
            // The offsets are added even when the scan finds nothing, and then both equal size,
            // e.g. size 3 shifts the origin by (3, 3); with size 3 and the first free cell at
            // column offset 1 of row 0, the shift is (1, 0).
            NodeHelper.setInt(0, NodeHelper.getInt(0, node8) + columnOffset, node8);
            NodeHelper.setInt(1, NodeHelper.getInt(1, node8) + rowOffset, node8);
            NodeHelper.setDirty(false, node);
            break;
        }

        case 10:
            finishEdit(node);
            i = 1;
            break;

        case 11:
        case 12:
        case 13:
        {
            closeDialogs(node);
            int choice;
            // Actions 11, 12 and 13 map to choices 2, 0 and 1; only these actions reach this
            // switch, so choice 3 is never produced.
            switch(action)
            {
            case 11:
                choice = 2;
                break;

            case 12:
                choice = 0;
                break;

            case 13:
                choice = 1;
                break;

            default:
                choice = 3;
                break;
            }
            // The new kind-198 node is stored as children[17], which tryMatch offers codes to
            // before this node; its case 198 clears the confirmation for codes 18 to 21.
            Node node9 = new Node(node, (byte)choice, 198);
            node.children[17] = node9;
            NodeHelper.attach((Node)node.children[17], node);
            i = 1;
            break;
        }

        default:
            break;
        }
        if(i != 0)
            chooseIcons(node);
    }
}
