/**
 * Serialises game nodes into an output stream with a record layout chosen by node type, advances a
 * ring of agent state blocks a few slots per call, routes an input action through a tree of UI
 * nodes by type, and lays out a room panel either by rebuilding its cell list or by placing a
 * centred column of cells. writeNode recurses into child nodes for the container types, and
 * tryAction recurses into child and popup nodes. updateAgents keeps its progress in the node's own
 * values, so repeated calls continue where the last one stopped. The static fields are shared
 * state: enabled starts true and every other field starts at its Java default.
 */
public final class CityRules {

    public static Node currentNode;
    public static boolean enabled = true;
    public static GameCanvas renderer;
    public static simcitysocieties city;
    public static Object lock;
    public static boolean paused;
    public static int counter;
    public static Node activeContext;
    public static Node selectedNode;
    public static simcitysocieties cityMap;
    public static short[] buffer;

    // ================================================================
    // writeNode(output, node)
    // Serialises node into the output stream.
    // ================================================================
    private static void writeNode(Node out, Node node) {
        // The node type picks the record layout, and any type not listed falls to the six-field
        // default. Booleans are written as a single byte, 1 or 0. Every (byte) or (short) cast
        // keeps only the low bits, so a level of 300 is written as 44.
        switch (node.type) {

            // A type-16 record is written only while mode is nonzero. It holds a power byte, an
            // owner byte, an int taken from context slot 18, and a byte saying whether level is
            // nonzero, followed by setFlag on the stream.
            case 16: {
                if (node.mode != 0) {
                    Node citynode = getBackLayer(getCurrentContext());
                    boolean powered = CityUtil.hasPower(citynode);
                    short level = node.level;
                    if (powered) {
                        CityUtil.writeByte((byte) 1, out);
                    } else {
                        CityUtil.writeByte((byte) 0, out);
                    }
                    if (checkOwner(citynode)) {
                        CityUtil.writeByte((byte) 1, out);
                    } else {
                        CityUtil.writeByte((byte) 0, out);
                    }
                    writeInt(getByteValue((Node) getCurrentContext().slots[18]), out);
                    if (level != 0) {
                        CityUtil.writeByte((byte) 1, out);
                    } else {
                        CityUtil.writeByte((byte) 0, out);
                    }
                    // Clearing mode makes the record one-shot: serialising the node again writes
                    // nothing until mode is set again.
                    node.mode = 0;
                    setFlag(true, out);
                }
                break; }

            // Value 1 is written as a short, then mode, a byte saying whether level is nonzero,
            // and value 0 as a byte.
            case 21: {
                writeShort((short) getValue(1, node), out);
                CityUtil.writeByte((byte) node.mode, out);
                if (node.level != 0) {
                    CityUtil.writeByte((byte) 1, out);
                } else {
                    CityUtil.writeByte((byte) 0, out);
                }
                CityUtil.writeByte((byte) getValue(0, node), out);
                break; }

            // Types 57 and 106 share a two-byte layout: level first, then mode.
            case 57:
            case 106: {
                CityUtil.writeByte((byte) node.level, out);
                CityUtil.writeByte((byte) node.mode, out);
                break; }

            // Writes a header of value 0 as an int, value 1 as a byte, value 2 as an int and the
            // tag, then recurses into slots 1, 5, 3 and 2 in that fixed order. Each of these slots
            // must hold a Node, because a null one throws NullPointerException when its type is
            // read.
            case 4: {
                writeInt(getValue(0, node), out);
                CityUtil.writeByte((byte) getValue(1, node), out);
                writeInt(getValue(2, node), out);
                CityUtil.writeByte((byte) node.tag, out);
                writeNode(out, (Node) node.slots[1]);
                writeNode(out, (Node) node.slots[5]);
                writeNode(out, (Node) node.slots[3]);
                writeNode(out, (Node) node.slots[2]);
                break; }

            // The header holds the entry count (value 3) and elements 2 and 3 of the int array in
            // slot 3, all as shorts.
            case 60: {
                writeShort((short) getValue(3, node), out);
                writeShort((short) ((int[]) node.slots[3])[2], out);
                writeShort((short) ((int[]) node.slots[3])[3], out);
                // count of entries per type (7 types)
                for (int pt = 0; pt < 7; pt++) {
                    // Scans the first value-3 state blocks once for each of the seven type codes,
                    // so the cost is seven passes. Any kind whose type code falls outside 0 to 6
                    // is counted in no bucket, and the seven shorts can then sum to less than the
                    // entry count.
                    byte t = (byte) pt;
                    int count = 0;
                    // The bound is read again on every pass, and the StateBlock array in slot 1
                    // must hold at least that many entries.
                    for (int k = 0; k < getValue(3, node); k++) {
                        if (CityUtil.getTypeOf(((StateBlock[]) node.slots[1])[k].kind) == t) {
                            count++;
                        }
                    }
                    writeShort((short) count, out);
                }
                break; }

            // Writes a presence byte, then either the child in slot 2 or ten zero bytes in its
            // place.
            case 137: {
                boolean hasSlot2 = (Node) node.slots[2] != null;
                if (hasSlot2) {
                    CityUtil.writeByte((byte) 1, out);
                } else {
                    CityUtil.writeByte((byte) 0, out);
                }
                if (hasSlot2) {
                    writeNode(out, (Node) node.slots[2]);
                } else {
                    for (int b = 0; b < 10; b++) {
                        CityUtil.writeByte((byte) 0, out);
                    }
                }
                // Copies the leading byte of the byte array in slot 1, then mode, tag, value 1, a
                // byte saying whether level is nonzero, and value 0.
                for (int b = 0; b < 1; b++) {
                    CityUtil.writeByte(((byte[]) node.slots[1])[b], out);
                }
                CityUtil.writeByte((byte) node.mode, out);
                CityUtil.writeByte((byte) node.tag, out);
                CityUtil.writeByte((byte) getValue(1, node), out);
                if (node.level != 0) {
                    CityUtil.writeByte((byte) 1, out);
                } else {
                    CityUtil.writeByte((byte) 0, out);
                }
                CityUtil.writeByte((byte) getValue(0, node), out);
                break; }

            // Writes the first five ints of slot 5 as shorts, truncated to 16 bits, so 70000
            // becomes 4464.
            case 120: {
                for (int idx = 0; idx < 5; idx++) {
                    writeShort((short) ((int[]) node.slots[5])[idx], out);
                }
                break; }

            // Value 1 is forced to 1 and the stream is sought to position 0 before anything is
            // written. The length passed to writeBytes is read only after the seek, so it reflects
            // whatever state the seek leaves.
            case 118: {
                int seekStart = 1;
                if (seekStart != getValue(1, node)) {
                    CityUtil.setValue(seekStart, 1, node);
                }
                seekStream(0, node);
                boolean hasFlag = node.mode != 0;
                if (hasFlag) {
                    CityUtil.writeByte((byte) 1, out);
                } else {
                    CityUtil.writeByte((byte) 0, out);
                }
                CityUtil.writeBytes((byte[]) node.slots[1], getValue(0, node), out);
                // Level is cleared once the payload has been written.
                node.level = 0;
                break; }

            // Writes a pair record: the child in slot 0, then the child in slot 1.
            case 92: {
                writeNode(out, (Node) node.slots[0]);
                writeNode(out, (Node) node.slots[1]);
                break; }

            // The field order is part of the format: mode, values 4 and 5 as shorts, level, then
            // values 2, 3, 1 and 0 as bytes.
            case 146: {
                CityUtil.writeByte((byte) node.mode, out);
                writeShort((short) getValue(4, node), out);
                writeShort((short) getValue(5, node), out);
                CityUtil.writeByte((byte) node.level, out);
                CityUtil.writeByte((byte) getValue(2, node), out);
                CityUtil.writeByte((byte) getValue(3, node), out);
                CityUtil.writeByte((byte) getValue(1, node), out);
                CityUtil.writeByte((byte) getValue(0, node), out);
                break; }

            // Slot 3 holds three lists of child nodes, and slot 4 holds their lengths. Children
            // whose state is 3 are skipped both when counting and when writing, so each written
            // count matches the records that follow it.
            case 124: {
                int totalWritten = 0;
                for (int dir = 0; dir < 3; dir++) {
                    byte d = (byte) dir;
                    short count = ((short[]) node.slots[4])[d];
                    int active = 0;
                    for (int k = 0; k < count; k++) {
                        if ((byte) ((Node[][]) node.slots[3])[d][k].state != 3) {
                            active++;
                        }
                    }
                    writeShort((short) active, out);
                    int written = 0;
                    // The length is reread from the same index, so the write loop covers exactly
                    // the entries the count loop examined.
                    count = ((short[]) node.slots[4])[dir];
                    for (int k = 0; k < count; k++) {
                        Node child = ((Node[][]) node.slots[3])[d][k];
                        if ((byte) child.state != 3) {
                            writeNode(out, child);
                            written++;
                        }
                    }
                    totalWritten += written;
                }
                // pad up to 200 entries of 6 bytes each
                for (int z = totalWritten; z < 200; z++) {
                    for (int p = 0; p < 6; p++) {
                        CityUtil.writeByte((byte) 0, out);
                    }
                }
                break; }

            // Six single-byte fields: level, mode, level-at 1, tag, state and level-at 0.
            default: {
                CityUtil.writeByte((byte) node.level,     out);
                CityUtil.writeByte((byte) node.mode,      out);
                CityUtil.writeByte((byte) CityUtil.getLevelAt(1, node),   out);
                CityUtil.writeByte((byte) node.tag,    out);
                CityUtil.writeByte((byte) node.state,   out);
                CityUtil.writeByte((byte) CityUtil.getLevelAt(0, node),   out);
                break; }
        }
    }

    // ================================================================
    // updateAgents
    // ================================================================
    public static void updateAgents(int param1, Node node2) {
        // Advances part of an agent ring by one step, where param1 is a 16.16 fraction of the ring
        // to process this call. The agent count is captured before the one-time setup below runs.
        int agentCount = getValue(3, node2);
        // A level of 0 marks a node that has not been set up yet, so this block runs once per
        // node. The sick count is stats byte 4 taken as a percentage of capacity and capped at
        // capacity. For example, 25 percent of 8 agents gives 2, and an offset of 7 marks slots 7
        // and 0, wrapping around the ring.
        if (node2.level == 0) {
            node2.level = 1;
            Node context = getCurrentContext();
            int maxAgents = getValue(3, node2);
            int sickCount = getByteFor((byte) 4,
                    getStats(CityUtil.getNextOf(CityUtil.getScratch(context)))) * maxAgents / 100;
            if (sickCount >= maxAgents) {
                sickCount = maxAgents;
            }
            int sick = sickCount;
            // Builds a text node, appends the count to it and prints the result to standard
            // output.
            Node sickMessage = new Node(toText("sim sick :"), 68);
            CityUtil.copyTo(new Node(sickCount, 68), sickMessage);
            System.out.println(sickMessage);
            if (sickCount > 0) {
                int offset = randomRange((short) 0, (short) (maxAgents - 1));
                for (int j = 0; j < sick; j++) {
                    int idx = (j + offset) % maxAgents;
                    CityUtil.setActiveFlag(27, true, ((StateBlock[]) node2.slots[1])[idx].link);
                }
            }
            // The guard keeps the random range from getting a negative upper bound. Value 4
            // becomes a random rotation that is applied to every visit index below.
            if (agentCount > 0) {
                CityUtil.setValue(4, randomRange((short) 0, (short) (agentCount - 1)), node2);
            }
        }

        // 16.16 fixed-point ceiling of param1 * count
        int updateCount = -(-(param1 * getValue(3, node2))
                >> 16 << 16) >> 16;
        // The line above takes the ceiling of param1 * count / 65536: a param1 of 32768 (one half)
        // with 5 agents gives 163840, which rounds up to 3. The result is then capped by the slots
        // not yet visited, value 3 minus value 0.
        int maxUpdate = getValue(3, node2) - getValue(0, node2);
        if (updateCount >= maxUpdate) {
            updateCount = maxUpdate;
        }

        // The slot is the progress counter, plus p, plus the rotation, taken modulo the count, so
        // successive calls walk the ring from a random start. With a count of zero, updateCount is
        // never positive, so the modulo never runs.
        for (int p = 0; p < updateCount; p++) {
            int slot = (getValue(0, node2) + p + getValue(4, node2)) % agentCount;
            StateBlock agent = ((StateBlock[]) node2.slots[1])[slot];
            // Each visit begins by clearing flag 24 on the link and marking the agent inactive.
            boolean flag24 = false;
            CityUtil.setActiveFlag(24, flag24, agent.link);
            CityUtil.setActive(flag24, agent);

            // When the agent has a next node, that node's size seeds the agent's counter.
            int kindIndex = agent.next == null ? 1 : 0;
            if (kindIndex == 0) {
                Node kindNode = agent.next;
                setCounter(getSize(kindNode), agent);
            }

            // An agent that has shortData takes the first branch, and one without it takes the
            // second.
            if (agent.shortData != null) {
                // Branch A: agent has shortData
                advanceAgent(agent);
                int checkSlot1 = CityUtil.getTypeOf(agent.kind);
                int threshold1 = CityUtil.getSizeOf((byte) 1, checkSlot1);
                // The roll succeeds when flag 27 is clear and a draw from 0 to 99 falls below the
                // threshold that the size table gives for row 1 and this kind's type. A success
                // means decay.
                boolean blocked1 = !isBlocked(27, agent.link)
                        && randomRange((short) 0, (short) 99) < threshold1;
                if (blocked1 && !isBlocked(27, agent.link)) {
                    applyDecay(agent);
                } else {
                    // On a failed roll, the byte counter in kind slot 0 goes up by one and can
                    // wrap from 127 to -128. The release threshold depends on score: up to 5 needs
                    // 4, up to 30 needs 7, up to 50 needs 10, and above 50 never releases. For
                    // example, a score of 20 is released once the counter reaches 7.
                    int kslot = getKindSlot(0, agent.link);
                    initSlot(0, (byte) (kslot + 1), agent.link);
                    byte ksVal2 = getKindSlot(0, agent.link);
                    byte score = CityUtil.getScore(agent);
                    boolean killIt;
                    if (5 >= score) {
                        killIt = ksVal2 >= 4;
                    } else if (30 >= score) {
                        killIt = ksVal2 >= 7;
                    } else if (50 >= score) {
                        killIt = ksVal2 >= 10;
                    } else {
                        killIt = false;
                    }
                    if (killIt) {
                        CityUtil.releaseAgent(agent);
                    }
                    // Agents flagged 27 skip decay.
                    if (!isBlocked(27, agent.link)) {
                        decayAgent(agent);
                    }
                }
            } else {
                // Branch B: agent has no shortData
                int checkSlot2 = CityUtil.getTypeOf(agent.kind);
                // A roll against size-table row 2 may give the agent work through chooseAgent, and
                // the check right after sees its result.
                int threshold2 = CityUtil.getSizeOf((byte) 2, checkSlot2);
                if (!isBlocked(27, agent.link)
                        && randomRange((short) 0, (short) 99) < threshold2) {
                    chooseAgent(agent);
                }

                // An agent that has just been given shortData has its waiting counter in slot 2
                // reset, then advances and decays.
                if (agent.shortData != null) {
                    initSlot(2, (byte) 0, agent.link);
                    advanceAgent(agent);
                    applyDecay(agent);
                } else {
                    // An agent still idle has its waiting counter bumped and is refreshed. If it
                    // has a next node, it is promoted once the counter reaches 12 for kind 0, 8
                    // for kind 1 or 5 for kind 2. Any other kind gets a limit of -1, so any
                    // counter of -1 or more promotes at once.
                    int kslot2 = getKindSlot(2, agent.link);
                    initSlot(2, (byte) (kslot2 + 1), agent.link);
                    CityUtil.refreshAgent(agent);

                    boolean isTerminal = agent.next == null;
                    if (!isTerminal) {
                        Node nexter = agent.next;
                        byte checkVal = getKindSlot(2, agent.link);
                        int kind = getKind(nexter);
                        int limit;
                        switch (kind) {
                            case 0:
                                limit = 12;
                                break;
                            case 1:
                                limit = 8;
                                break;
                            case 2:
                                limit = 5;
                                break;
                            default:
                                limit = -1;
                                break;
                        }
                        if (checkVal >= limit) {
                            CityUtil.promoteAgent(agent);
                        }
                    }

                    if (!isBlocked(27, agent.link)) {
                        decayAgent(agent);
                    }
                }
            }

            // Clearing happens only for an agent that has shortData and neither flag 24 nor flag
            // 27.
            if (agent.shortData != null
                    && !isBlocked(24, agent.link)
                    && !isBlocked(27, agent.link)) {
                CityUtil.clearAgent(agent);
            }

            // End-of-visit reset. Clearing flag 27 here means each mark set during setup lasts for
            // a single visit.
            setCounter(-1, agent);
            agent.type = 0;
            CityUtil.setActiveFlag(25, false, agent.link);
            CityUtil.setActiveFlag(27, false, agent.link);

            // Flag 26 asks for a partner. Every other slot is scanned from a random start, and a
            // candidate is taken when it is the first one seen, has a lower type, or has
            // shortData. The scan stops early at a neighbour that has shortData and type 0.
            if (isBlocked(26, agent.link)) {
                int candidate = -1;
                int bestVal = -1;
                boolean foundGood = false;
                // The ring size is reread here, not the count captured at entry.
                int scanStart = randomRange((short) 0, (short) (getValue(3, node2) - 1));

                for (int j = 0; j < getValue(3, node2) && !foundGood; j++) {
                    int idx = (j + scanStart) % getValue(3, node2);
                    if (idx != slot) {
                        StateBlock neighbor = ((StateBlock[]) node2.slots[1])[idx];
                        int neighborType = neighbor.type;
                        if (bestVal == -1
                                || (neighborType < bestVal)
                                || neighbor.shortData != null) {
                            candidate = idx;
                            bestVal = neighborType;
                            if (neighbor.shortData != null && neighborType == 0) {
                                foundGood = true;
                            }
                        }
                    }
                }

                // When a partner is found, the current agent drops flag 26 and gets counter 3. The
                // partner's counter is set to -1 only when its kind is -30 or higher.
                if (candidate != -1) {
                    StateBlock currentAgent = ((StateBlock[]) node2.slots[1])[slot];
                    StateBlock target = ((StateBlock[]) node2.slots[1])[candidate];
                    CityUtil.setActiveFlag(26, false, currentAgent.link);
                    setCounter(3, currentAgent);
                    if (target.kind >= -30) {
                        int slice = -1;
                        setCounter(slice, target);
                    }
                }
            }
        }

        // The progress counter moves forward by the number of slots visited. The cap on
        // updateCount keeps it from passing value 3, so the next call resumes where this one
        // stopped.
        CityUtil.setValue(0, getValue(0, node2) + updateCount, node2);
    }

    // ================================================================
    // tryAction
    // Handles an action for a node, dispatching on the node's type.
    // ================================================================
    private static boolean tryAction(int action, Node node) {
        // Dispatches on node type, with true meaning the action was consumed. Only types 19, 153,
        // 148, 80, 158, 62, 70, 100 and 10 are handled, and every other type returns false.
        if (node.type != 19 && node.type != 153) {
            if (node.type != 148) {
                if (node.type != 80) {
                    if (node.type != 158) {
                        if (node.type != 62) {
                            if (node.type != 70 && node.type != 100) {
                                if (node.type != 10) {
                                    return false;
                                }
                                // type == 10
                                if (isFinished(node) && hasAudioSource(node)
                                        && (byte) ((short[]) node.slots[3])[0] == 0) {
                                    // Stream slot 8 means no seek. In state 1, actions 1, 3 and 4
                                    // seek to slots 0, 1 and 2. In any other state they seek to 5,
                                    // 4 and 6, but action 4 seeks only when the tag is nonzero;
                                    // with a zero tag it is still reported as handled.
                                    if ((byte) node.state == 1) {
                                        boolean handled = true;
                                        int sndSlot = 8;
                                        switch (action) {
                                            case 1: sndSlot = 0; break;
                                            case 3: sndSlot = 1; break;
                                            case 4: sndSlot = 2; break;
                                            default: handled = false; break;
                                        }
                                        // The enabled flag is cleared before each seek.
                                        if (sndSlot != 8) {
                                            setEnabledFlag(false, node);
                                            seekStreamTo(sndSlot, node);
                                        }
                                        if (handled) {
                                            return true;
                                        }
                                    } else {
                                        boolean handled = true;
                                        int sndSlot = 8;
                                        switch (action) {
                                            case 1: sndSlot = 5; break;
                                            case 3: sndSlot = 4; break;
                                            case 4:
                                                if (node.tag != 0) {
                                                    sndSlot = 6;
                                                }
                                                break;
                                            default: handled = false; break;
                                        }
                                        if (sndSlot != 8) {
                                            setEnabledFlag(false, node);
                                            seekStreamTo(sndSlot, node);
                                        }
                                        if (handled) {
                                            return true;
                                        }
                                    }
                                    // This is reached only for actions that the state switch did
                                    // not handle. Action 2 seeks to slot 3, and action 6 clears
                                    // the marker on the slot-1 child and lays the panel out again.
                                    int nextSlot = 8;
                                    switch (action) {
                                        case 2: nextSlot = 3; break;
                                        case 6: {
                                            setEnabledFlag(false, node);
                                            CityUtil.setMarker((byte) 0, (Node) node.slots[1]);
                                            CityUtil.layoutPanel(getCurrentContext());
                                            return true; }
                                        default: break;
                                    }
                                    if (nextSlot != 8) {
                                        setEnabledFlag(false, node);
                                        seekStreamTo(nextSlot, node);
                                    }
                                }
                                return true;
                            }
                            // type == 70 or 100
                            if (action == 6) {
                                CityUtil.setChildFlag(true, (Node) node.slots[3]);
                            } else if (action == 5) {
                                CityUtil.setChildFlag(true, (Node) node.slots[4]);
                            }
                            return false;
                        }

                        // type == 62
                        boolean handledPop;
                        // The action is offered to the popup in slot 15 first. When the popup does
                        // not take it, a palette in slot 11 whose level is 0 gets a chance.
                        if (tryAction(action, (Node) node.slots[15])) {
                            handledPop = true;
                        } else {
                            Node paletteNode = (Node) node.slots[11];
                            boolean paletteHandled;
                            if (paletteNode.level != 0) {
                                paletteHandled = false;
                            } else {
                                paletteHandled = true;
                                switch (action) {
                                    case 8:
                                    case 9:
                                    case 10: {
                                        // Actions 8, 9 and 10 pick colours 0, 1 and 2, so action 9
                                        // gives 1. A new colour is stored in both the palette and
                                        // value 0 of the scratch node. Picking the current colour
                                        // again only sets the lot flag from the room-free check.
                                        int colorIdx = action - 8;
                                        if (colorIdx != getIntValue(0, (Node) paletteNode.slots[1])) {
                                            CityUtil.setLotFlag(false, paletteNode);
                                            CityUtil.setLotValue(colorIdx, (Node) paletteNode.slots[1]);
                                            CityUtil.setValue(0, colorIdx, CityUtil.getScratchNode(getCurrentContext()));
                                            break;
                                        }
                                        boolean newEmpty = !isRoomFree(paletteNode);
                                        CityUtil.setLotFlag(newEmpty, paletteNode);
                                        break;
                                    }
                                    default:
                                        paletteHandled = false;
                                        break;
                                }
                            }
                            handledPop = paletteHandled;
                        }

                        // These lookups run before the early return, so the chain behind slot 14
                        // must resolve even when the popup has already consumed the action.
                        Node buttonArea = (Node) node.slots[14];
                        Node textField = CityUtil.getPrevious(buttonArea);
                        Node container = CityUtil.getNextOf(buttonArea);
                        Node textLabel = getContent(container);
                        Node selectedItem = CityUtil.getRootOf(textLabel);
                        Node backLayerOf = getBackLayerOf(CityUtil.getPrevious(buttonArea));

                        // Navigation below runs only when neither the popup nor the palette took
                        // the action and the empty flag is clear.
                        if (handledPop || CityUtil.isEmptyFlag(node)) {
                            return true;
                        }
                        boolean actionHandled = true;
                        switch (action) {
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                Node navBar = (Node) node.slots[13];
                                Node navChild = (Node) navBar.slots[7];
                                navChild.mode = 0;
                                // The navigation targets are 0 for action 1, 2 for action 2, 3 for
                                // action 3 and 1 for action 4.
                                int navTarget = 5;
                                switch (action) {
                                    case 1: navTarget = 0; break;
                                    case 2: navTarget = 2; break;
                                    case 3: navTarget = 3; break;
                                    case 4: navTarget = 1; break;
                                    default: break;
                                }
                                setModeOf((byte) navTarget, backLayerOf);
                                setOpenFlag(false, node);
                                setFrameIndices(node);
                                break; }

                            case 5: {
                                // If the text field is playing and the back layer has a root, the
                                // container shifts left by its content width, the label is
                                // repositioned, the field is unlinked and marker 2 is written.
                                // With no root, marker 3 is written instead. A field that is not
                                // playing resets the nav child and marks the node with 1.
                                if (CityUtil.isPlayingNode(textField)) {
                                    if (CityUtil.hasRootNode(backLayerOf)) {
                                        int negW = -computeWidth(getContent(container));
                                        addCapped(negW, container);
                                        setPosition(CityUtil.getGroupId(selectedItem),
                                                CityUtil.getStateOf(backLayerOf),
                                                computeBits(backLayerOf),
                                                textLabel);
                                        CityUtil.unlinkAllNodes(textField);
                                        setFrameIndices(node);
                                        CityUtil.writeMarker((byte) 2);
                                    } else {
                                        CityUtil.writeMarker((byte) 3);
                                    }
                                } else {
                                    Node navBar5 = (Node) node.slots[13];
                                    Node navChild5 = (Node) navBar5.slots[7];
                                    navChild5.mode = 0;
                                    CityUtil.setMarker((byte) 1, node);
                                }
                                setUpdated(true, getCurrentContext());
                                CityUtil.layoutPanel(getCurrentContext());
                                break; }

                            case 6: {
                                // A playing text field is unlinked. Otherwise the action counts as
                                // handled only when the navigation bar is not full, and the layout
                                // is redone only when it was handled.
                                if (CityUtil.isPlayingNode(textField)) {
                                    CityUtil.unlinkAllNodes(textField);
                                    setUpdated(true, getCurrentContext());
                                } else {
                                    actionHandled = !CityUtil.isFullFlag((Node) node.slots[13]);
                                }
                                setFrameIndices(node);
                                if (actionHandled) {
                                    CityUtil.layoutPanel(getCurrentContext());
                                }
                                break; }

                            default:
                                actionHandled = false;
                                break;
                        }
                        return actionHandled;
                    }

                    // type == 158
                    if (isFinished(node) && hasAudioSource(node) && 1 != (byte) node.state) {
                        if (action == 6) {
                            CityUtil.resetNode(node);
                            CityUtil.setMarker((byte) 7, (Node) node.slots[1]);
                        }
                    }
                    return true;
                }

                // type == 80: pass the action on to the children
                for (int i = 0; i < getValue(0, node); i++) {
                    if (tryAction(action, ((Node[]) node.slots[1])[i])) {
                        return true;
                    }
                }
                return false;
            }

            // type == 148
            if (isFinished(node) && hasAudioSource(node)) {
                switch (action) {
                    case 6: {
                        Node target = (Node) node.slots[1];
                        resetAgent(19, target);
                        break;
                    }
                    default:
                        break;
                }
            }
            return true;
        }

        // type == 19 or 153
        if (isFinished(node) && hasAudioSource(node)) {
            return true;
        }
        return false;
    }

    // ================================================================
    // layoutRoom
    // ================================================================
    public static void layoutRoom(Node node) {
        // Type 45 takes no layout: it is marked with level 1 and its slot-0 child is hidden.
        if (node.type == 45) {
            node.level = 1;
            setVisibleFlag(false, (Node) node.slots[0]);
            return;
        }

        Node root = CityUtil.getRootNode(node);
        node.state = 0;

        // A pending node rebuilds the grid's cell list from the source's data. A node with nothing
        // pending lays out a centred two-cell column instead.
        if (CityUtil.hasPending(node)) {
            Node source = (Node) node.slots[6];
            node.slots[4] = (Node) source.slots[2];
            byte code = CityUtil.getCodeOf(source);
            Node prev = CityUtil.getScratchNode(getCurrentContext());
            int[] codeTable = (int[]) prev.slots[9];
            // The source's code must be a valid index into the int table in slot 9 of the scratch
            // node.
            int val7 = codeTable[code];

            Node dest = (Node) node.slots[4];
            Node scratchNode = CityUtil.getScratch(getCurrentContext());
            Node scratch2 = getTileSet(scratchNode);

            Node activeNode = (Node) root.slots[18];
            Node ctxNode = (Node) getCurrentContext().slots[6];
            // This is captured before the rebuild, because the rebuilt grid is released only if it
            // was active beforehand.
            boolean wasActive = isActive(ctxNode, activeNode);

            // The old cells are cleared and dropped. The count is zeroed and then set from value 1
            // of the destination.
            for (int i2 = 0; i2 < getIntValue(2, root); i2++) {
                ((Node[]) root.slots[24])[i2] = null;
            }
            root.slots[24] = null;

            setCount(2, 0, root);
            setCount(2, getValue(1, dest), root);

            int newCells = getIntValue(2, root);
            root.slots[24] = new Node[newCells];

            // Builds one text node per entry in the destination's short array, which must hold at
            // least newCells entries.
            for (int i3 = 0; i3 < newCells; i3++) {
                short shortVal = ((short[]) dest.slots[1])[i3];
                ((Node[]) root.slots[24])[i3] = new Node(CityUtil.getTileAt(shortVal, scratch2), 68);
            }

            Node[] cellSlots = (Node[]) root.slots[24];
            Node gridNode = (Node) root.slots[18];
            Node borderNode = (Node) root.slots[19];
            setRoomSlots(cellSlots, newCells, gridNode, 17, borderNode);

            Node grid2 = (Node) root.slots[18];
            CityUtil.setRoomCount(val7, grid2);

            Node grid3 = (Node) root.slots[18];
            setVisibleFlag(true, grid3);

            if (wasActive) {
                Node rootNode2 = (Node) root.slots[18];
                CityUtil.releaseChildren(rootNode2);
            }

            Node dest2 = (Node) node.slots[4];
            Node grid4 = (Node) root.slots[18];
            // The index selected in the rebuilt grid picks which entry of the destination's short
            // array is written into the source.
            int segment = getSelectedIndex(2, grid4);
            setSlot(((short[]) dest2.slots[1])[segment], source);

            CityUtil.attachRoom(CityUtil.getGroupId(source), node);

        } else {
            Node source2 = (Node) node.slots[5];
            short pitchOf = getWidthOf(source2);
            Node scratchNode3 = CityUtil.getScratch(getCurrentContext());
            Node viewSlot = getTileSet(scratchNode3);

            // Size code 11 means empty, 12 means full and 9 covers every other case.
            if (CityUtil.isEmptyNode(source2)) {
                CityUtil.setSize(11, (Node) root.slots[13]);
            } else if (CityUtil.isFullNode(source2)) {
                CityUtil.setSize(12, (Node) root.slots[13]);
            } else {
                CityUtil.setSize(9, (Node) root.slots[13]);
            }

            setByteField(pitchOf, root);
            setLabel(new Node(CityUtil.getTileAt(pitchOf, viewSlot), 68), (Node) root.slots[19]);
            setVisibleFlag(false, (Node) root.slots[28]);

            // Cell A shows the type count, or level 2 for a full source, and cell C shows the
            // anchor.
            int cat = CityUtil.getTypeCount(source2);
            if (CityUtil.isFullNode(source2)) {
                cat = CityUtil.getLevelAt(2, source2);
            }
            int ori = getAnchor(source2);

            Node[] lcs = (Node[]) root.slots[26];
            Node cellA = lcs[2];
            Node cellB = lcs[3];
            Node cellC = lcs[4];

            CityUtil.setSizeNode(new Node(cat, 68), cellA);
            CityUtil.startNode(cellA);
            CityUtil.setSizeNode(new Node(ori, 68), cellC);
            CityUtil.startNode(cellC);

            // The column takes the wider of cells A and C and is right-aligned within slot 20,
            // starting from the value getCountOf gives for it. With 10, a width of 100 and cell
            // widths of 30 and 40, xOrigin is 70, cell A sits at 75 and cell C at 70. totalW is
            // read before setHost resizes slot 20.
            short totalW = CityUtil.getWidthNode((Node) root.slots[20]);
            short widA = CityUtil.getWidthNode(cellA);
            short centerW = CityUtil.getWidthNode(cellC);
            if (widA > centerW) {
                centerW = widA;
            }
            short xOrigin = (short) (getCountOf((Node) root.slots[20]) + totalW - centerW);

            Node treeBase2 = (Node) root.slots[20];
            CityUtil.setHost(centerW, CityUtil.getHeightNode((Node) root.slots[20]), treeBase2);

            Node treeBase3 = (Node) root.slots[20];
            setPositionX(xOrigin, getNodeAspect((Node) root.slots[20]), treeBase3);

            setPositionX((short) (xOrigin + (centerW - CityUtil.getWidthNode(cellA)) / 2),
                    getNodeAspect(cellA), cellA);

            setPositionX((short) (xOrigin + (centerW - CityUtil.getWidthNode(cellC)) / 2),
                    getNodeAspect(cellC), cellC);

            // Only cells A and C are shown in this layout, and cell B stays hidden.
            setVisibleFlag(false, cellB);
            setVisibleFlag(true, cellA);
            setVisibleFlag(true, cellC);
            setVisibleFlag(true, (Node) root.slots[20]);

            // After the label is laid out, the first short in slot 3 is set to -1.
            layoutNode(new Node(CityUtil.getTileLabel(pitchOf, viewSlot), 68), root);

            ((short[]) node.slots[3])[0] = (short) -1;
        }
    }
}
