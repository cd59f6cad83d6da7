/*
 * Runs one update step for a tree of game nodes, picking the behaviour from each node's kind:
 * plain timers, fixed-point scaled schedulers, keyframe interpolation, HUD refreshes, and
 * multi-call state machines that load assets, rebuild a saved game from a byte reader, or persist
 * entries to a record store. Each kind keeps its progress in the node itself (slots, mode, sub,
 * state, counter and GameState value cells), so a job resumes where it stopped on the next call.
 * Several kinds call advance again on child nodes, so one call on a root walks the tree
 * depth-first. Loader steps rely on startLoad being called before isLoaded can let the next step
 * run and commitLoad finish it.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Keeps no fields of its own; every result comes from the Node passed to advance and from the
 * shared objects reached through GameState.
 */
public final class AudioPlayback {

    /**
     * Dispatches on node.kind, and a kind with no case returns at once. time is passed on to
     * nested calls, or replaced by a scheduler's own elapsed total, while delta is the amount by
     * which countdowns, accumulators and blink timers move. Within one call the steps of a state
     * machine are tested in sequence, so several steps can complete in a single call when nothing
     * has to wait.
     */
    public static void advance(int time, int delta, Node node) {
        switch (node.kind) {
            // Persists a fixed list of entries in a record store, using value 1 as the step code:
            // 1 probes the store, 3 waits for a read stream, 8 reads, 2 opens a write stream, 4
            // waits for it, 7 writes and verifies, 6 waits for the close, and 0 is idle. Value 2
            // holds the outcome. Because the tests run one after another, a probe whose stream
            // opens at once goes 1, 3, 8 and 6, and can reach 0 in the same call.
            case 3:
                // Step 1: check whether the record store already exists
                if (GameState.getValue(1, node) == 1) {
                    // Slot 4 describes the store; getStoreName derives the name passed to the
                    // record store API from it.
                    Node storeInfo = (Node) node.slots[4];
                    RecordStore store = null;
                    int exists = 1;
                    try {
                        // With createIfNecessary false, openRecordStore throws when the store does
                        // not exist, so the catch is how absence is detected.
                        store = RecordStore.openRecordStore(getStoreName(storeInfo), false);
                    } catch (Throwable e1) {
                        exists = 0;
                    }
                    // The store is opened only to test that it exists, so it is closed straight
                    // away, and a failure while closing is counted as absence as well.
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable e1) {
                        exists = 0;
                    }
                    if (exists != 0) {
                        // Step 3 waits for a stream built with mode byte 0, which the later code
                        // only reads from; step 2 builds the stream with byte 1, which is only
                        // written to.
                        GameState.setValue(1, 3, node);
                        Node stream = new Node((Node) node.slots[4], (byte) 0, GameState.getPayload(node), 118);
                        node.slots[3] = stream;
                    } else {
                        // A missing store ends the job with outcome 1 and step 0. Slot 1 is taken
                        // off its list so this node stops being driven.
                        GameState.setValue(2, 1, node);
                        GameState.setValue(1, 0, node);
                        removeFromList((Node) node.slots[1]);
                    }
                }
                // Step 2 is never reached from the steps above; it is the entry point set from
                // outside to begin a save.
                if (GameState.getValue(1, node) == 2) {
                    GameState.setValue(1, 4, node);
                    Node stream = new Node((Node) node.slots[4], (byte) 1, GameState.getPayload(node), 118);
                    node.slots[3] = stream;
                }
                // isOpen gates the move to reading, so step 3 can last over many calls until the
                // stream is ready.
                if (GameState.getValue(1, node) == 3 && isOpen((Node) node.slots[3])) {
                    GameState.setValue(1, 8, node);
                }
                // Reading: header value must match the expected one before the entries are loaded
                if (GameState.getValue(1, node) == 8) {
                    // A stream state of zero means nothing could be read, and it is handled like a
                    // header mismatch.
                    if (((Node) node.slots[3]).state != 0) {
                        // The stored layout is header, revision, then one record per entry. The
                        // revision is kept in value 4 before the header is compared, so it is
                        // taken over even when the header is rejected.
                        int header = GameState.readNumber((Node) node.slots[3]);
                        GameState.setValue(4, GameState.readNumber((Node) node.slots[3]), node);
                        // Value 3 holds the expected header and value 0 the entry count. Entries
                        // are read in the order of the array in slot 2, which must match the order
                        // used when writing.
                        if (header == GameState.getValue(3, node)) {
                            for (int i2 = 0; i2 < GameState.getValue(0, node); i2++) {
                                readState((Node) node.slots[3], ((Node[]) node.slots[2])[i2]);
                            }
                        } else {
                            // On a bad or empty file the entries go back to their reset state and
                            // the outcome becomes 2, so the loaded data is never half applied.
                            resetChildren(node);
                            GameState.setValue(2, 2, node);
                        }
                    } else {
                        resetChildren(node);
                        GameState.setValue(2, 2, node);
                    }
                    // Reading always ends in step 6, which clears the job only after the stream
                    // reports it is closed.
                    GameState.closeStream((Node) node.slots[3]);
                    GameState.setValue(1, 6, node);
                }
                if (GameState.getValue(1, node) == 4 && isOpen((Node) node.slots[3])) {
                    GameState.setValue(1, 7, node);
                }
                // Writing: header, incremented revision, then every entry
                if (GameState.getValue(1, node) == 7) {
                    Node stream = (Node) node.slots[3];
                    GameState.writeInt(GameState.getValue(3, node), stream);
                    Node stream2 = (Node) node.slots[3];
                    int revision = GameState.getValue(4, node) + 1;
                    GameState.setValue(4, revision, node);
                    GameState.writeInt(revision, stream2);
                    // Entries are written in array order from index 0, which is the order the read
                    // path rebuilds them in.
                    for (int i3 = 0; i3 < GameState.getValue(0, node); i3++) {
                        GameState.writeNode((Node) node.slots[3], ((Node[]) node.slots[2])[i3]);
                    }
                    GameState.closeStream((Node) node.slots[3]);
                    GameState.setValue(1, 6, node);
                    // After the close, a fresh read stream is opened on the same store to check
                    // that the data can be read back; its state is sampled at once and the stream
                    // is closed again.
                    node.slots[3] = null;
                    Node check = new Node((Node) node.slots[4], (byte) 0, GameState.getPayload(node), 118);
                    node.slots[3] = check;
                    short written = ((Node) node.slots[3]).state;
                    GameState.closeStream((Node) node.slots[3]);
                    // A zero state means the written data cannot be read, so the store is deleted
                    // and the job ends with outcome 0 without passing through step 6.
                    if (written == 0) {
                        Node storeInfo = (Node) node.slots[4];
                        try {
                            // Deletion errors are ignored; the outcome is set whether or not the
                            // store is removed.
                            RecordStore.deleteRecordStore(getStoreName(storeInfo));
                        } catch (Throwable e1) {}
                        node.slots[3] = null;
                        GameState.setValue(2, 0, node);
                        GameState.setValue(1, 0, node);
                        removeFromList((Node) node.slots[1]);
                    }
                }
                // Step 6 finishes only when the stream is no longer open. An outcome of 4 is
                // turned into 3 here, and every other outcome is left as it was.
                if (GameState.getValue(1, node) == 6 && !isOpen((Node) node.slots[3])) {
                    if (GameState.getValue(2, node) == 4) {
                        GameState.setValue(2, 3, node);
                    }
                    node.slots[3] = null;
                    GameState.setValue(1, 0, node);
                    removeFromList((Node) node.slots[1]);
                }
                return;
            case 10:
                // The whole update for this kind is left to GameState.update with the same time
                // and delta.
                GameState.update(time, delta, node);
                return;
            case 17:
            case 22:
            case 26:
            case 42:
            case 47:
            case 49:
            case 50:
            case 65:
            case 67:
            case 73:
            case 75:
            case 78:
            case 81:
            case 84:
            case 89:
            case 105:
            case 108:
            case 112:
            case 116:
            case 122:
            case 145:
            case 147:
            case 152:
            case 164:
            case 179:
            case 187:
            case 188:
                // For these kinds the only per-frame work is stopPlayback on the node.
                stopPlayback(node);
                return;
            case 33:
            case 46:
            case 83:
            case 168:
            case 196:
                // These kinds are wrappers: the node in slot 5 is advanced with the same time and
                // delta.
                advance(time, delta, (Node) node.slots[5]);
                return;
            case 43:
                // Nothing happens until state is set. While sub is nonzero, the flag on slot 0 is
                // raised and sub is cleared; the next call then lowers the flag and removes the
                // node, so the flag stays up for exactly one call between the two.
                if (node.state != 0) {
                    if (node.sub != 0) {
                        setFlag(true, (Node) node.slots[0]);
                        node.sub = node.sub == 0 ? (short) 1 : (short) 0;
                        return;
                    }
                    setFlag(false, (Node) node.slots[0]);
                    removeFromList(node);
                }
                return;
            case 48:
                {
                    // Loads the view for the current world in four steps kept in mode. state is
                    // recomputed on every call: 1 when the world has no data, in which case a new
                    // node and an extra load are used, and 0 when the existing owner of the world
                    // is taken.
                    Node world = GameState.getWorld(GameState.current());
                    node.state = GameState.hasData(world) ? (short) 0 : (short) 1;
                    // The slots are read before mode 1 stores the new node in slot 2, so second
                    // only holds it from the next call onward.
                    Node first = (Node) node.slots[1];
                    Node second = (Node) node.slots[2];
                    Node fifth = (Node) node.slots[5];
                    Node third = (Node) node.slots[3];
                    switch ((byte) node.mode) {
                        case 1:
                            if (node.state != 0) {
                                node.slots[2] = new Node(0, first, false);
                            } else {
                                node.slots[2] = getOwner(world);
                            }
                            node.mode = 2;
                            return;
                        case 2:
                            // Loads are started here and checked in mode 3; second is only started
                            // when a new node was built in mode 1.
                            startLoad(first);
                            if (node.state != 0) {
                                startLoad(second);
                            }
                            startLoad(third);
                            startLoad(fifth);
                            node.mode = 3;
                            return;
                        case 3:
                            // Mode 3 repeats on every call until all four nodes report loaded, and
                            // only then commits them.
                            if (isLoaded(second) && isLoaded(fifth) && isLoaded(third) && isLoaded(first)) {
                                GameState.commitLoad(first);
                                if (node.state != 0) {
                                    GameState.commitLoad(second);
                                    GameState.setSource(null, second);
                                    GameState.setShown(false, second);
                                } else {
                                    Node view = getView((Node) node.slots[2]);
                                    // With existing world data, the owner's view column and row
                                    // are kept in values 2 and 3 before the view of second is
                                    // shown.
                                    GameState.setValue(2, getColumn(view), node);
                                    GameState.setValue(3, getRow(view), node);
                                    GameState.showView(getView(second));
                                }
                                GameState.commitLoad(third);
                                GameState.commitLoad(fifth);
                                Node view = getView(second);
                                Node range = (Node) node.slots[6];
                                // Sets the range in slot 6 around the column and row of the view
                                // of second, with size 1.
                                updateRange(getColumn(view), getRow(view), 1, true, range);
                                node.mode = 4;
                                return;
                            }
                            break;
                        case 4:
                            // Mode 4 is the end state; the list entry in slot 4 is removed on
                            // every call made while in it.
                            removeFromList((Node) node.slots[4]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 77:
                // Swaps one item out for another. Slot 3 holds the outgoing item, slot 1 the
                // incoming one, slot 2 an optional queued replacement and slot 0 the item in use.
                // The outgoing item moves through steps 4 and 5 and is torn down; the incoming one
                // moves through steps 0 to 4.
                if ((Node) node.slots[3] != null) {
                    Node pending = (Node) node.slots[3];
                    if (getStep(pending) == 4) {
                        setIndexAt(5, pending);
                    }
                    // At step 5, a queued replacement takes the place of slot 1 and the old
                    // incoming item is released. The outgoing item is held while the next item
                    // still needs loading and the phase in slot 17 of the current node can be
                    // flagged; otherwise it is detached, reset to step 0 and released.
                    if (getStep(pending) == 5) {
                        if ((Node) node.slots[2] != null) {
                            GameState.release((Node) node.slots[1]);
                            node.slots[1] = (Node) node.slots[2];
                            node.slots[2] = null;
                        }
                        Node next = (Node) node.slots[1];
                        Node phase = (Node) GameState.current().slots[17];
                        if (next != null && !isLoaded(next) && !GameState.isBusy(phase)) {
                            setFlag(true, phase);
                        } else {
                            Node old = (Node) node.slots[3];
                            propagate(null, old);
                            detach(old);
                            setIndexAt(0, old);
                            old.slots[5] = null;
                            GameState.release(old);
                            node.slots[3] = null;
                        }
                    }
                }
                if (hasActiveDescendant(node)) {
                    // Incoming work waits until no outgoing item is pending, so the two never
                    // overlap.
                    int busy = (Node) node.slots[3] != null ? 1 : 0;
                    if (busy == 0) {
                        Node temp = (Node) node.slots[1];
                        Node awayPlayer = GameState.current();
                        // Step 0 swaps the reference sets before loading. boostItem.mode records
                        // that refs 2, 56 and 38 are held and boostItem.sub that refs 46, 47, 49,
                        // 57 and 50 are held. Phase 3 items drop the first set and take the
                        // second; any other phase does the reverse. The flags make each set
                        // counted up once and counted down once.
                        if (getStep(temp) == 0) {
                            Node temp5 = getSubItem15(awayPlayer);
                            // temp5.state stays 1 while the references change and is set back to 0
                            // once loading has started.
                            temp5.state = 1;
                            Node boostItem = (Node) GameState.current().slots[21];
                            if (GameState.getPhase(temp) != 3) {
                                if (boostItem.sub != 0) {
                                    Node refs = getSubItem15(GameState.current());
                                    decrementRef(46, refs);
                                    decrementRef(47, refs);
                                    decrementRef(49, refs);
                                    decrementRef(57, refs);
                                    decrementRef(50, refs);
                                    boostItem.sub = 0;
                                }
                                if (boostItem.mode == 0) {
                                    Node refs = getSubItem15(GameState.current());
                                    incrementRef(2, refs);
                                    incrementRef(56, refs);
                                    incrementRef(38, refs);
                                    boostItem.mode = 1;
                                }
                            } else {
                                if (boostItem.mode != 0) {
                                    Node localPlayer = GameState.current();
                                    Node gameItem7 = getSubItem15(localPlayer);
                                    // Dropping the first set also resets the root, and any node
                                    // waiting in slot 1 of the root's slot 1 is handed to
                                    // updateIfNotNull and cleared.
                                    GameState.resetAll(getRoot(localPlayer));
                                    decrementRef(2, gameItem7);
                                    Node gameItem1 = (Node) getRoot(localPlayer).slots[1];
                                    if ((Node) gameItem1.slots[1] != null) {
                                        Node pgi = getSubItem15(GameState.current());
                                        updateIfNotNull((Node) gameItem1.slots[1], pgi);
                                        gameItem1.slots[1] = null;
                                    }
                                    decrementRef(56, gameItem7);
                                    decrementRef(38, gameItem7);
                                    boostItem.mode = 0;
                                }
                                if (boostItem.sub == 0) {
                                    Node refs = getSubItem15(GameState.current());
                                    incrementRef(46, refs);
                                    incrementRef(47, refs);
                                    incrementRef(49, refs);
                                    incrementRef(57, refs);
                                    incrementRef(50, refs);
                                    boostItem.sub = 1;
                                }
                            }
                            startLoad(temp);
                            setIndexAt(1, temp);
                            temp5.state = 0;
                        }
                        // Step 1 runs only once the item has loaded. The host points at the item,
                        // its level is counted on the host, and the item is committed, given the
                        // current node and activated, in that order.
                        if (getStep(temp) == 1 && isLoaded(temp)) {
                            GameState.prepare(temp);
                            getHost(temp).slots[5] = temp;
                            Node host = getHost(temp);
                            incrementRef(GameState.getLevel(GameState.current()), host);
                            GameState.commitLoad(temp);
                            propagate(GameState.current(), temp);
                            GameState.activate(temp);
                            setIndexAt(2, temp);
                        }
                        // Steps 2 and 3 can follow in the same call. Step 2 lowers the flag on the
                        // phase in slot 17.
                        if (getStep(temp) == 2) {
                            setIndexAt(3, temp);
                            setFlag(false, (Node) awayPlayer.slots[17]);
                        }
                        // Step 3 makes the item the one in use by moving it from slot 1 to slot 0,
                        // then links it to the queued replacement if there is one, or else
                        // reparents its own children.
                        if (getStep(temp) == 3) {
                            GameState.markDirty(awayPlayer);
                            node.slots[0] = temp;
                            node.slots[1] = null;
                            setIndexAt(4, temp);
                            if ((Node) node.slots[2] != null) {
                                linkNodes((Node) node.slots[2], temp, node);
                                node.slots[2] = null;
                            } else {
                                // The item's kind decides which child slots are reparented: slot 5
                                // alone, slots 5 and 7, or slot 5 with a marker set for kind 143.
                                // Any other kind takes the entry from the list in slot 7 at the
                                // index in value 5.
                                switch (temp.kind) {
                                    case 42:
                                    case 50:
                                    case 107:
                                    case 108:
                                    case 157:
                                    case 179:
                                    case 187:
                                        reparentNode((Node) temp.slots[5]);
                                        break;
                                    case 67:
                                    case 75:
                                    case 78:
                                    case 84:
                                    case 122:
                                        reparentNode((Node) temp.slots[5]);
                                        reparentNode((Node) temp.slots[7]);
                                        break;
                                    case 143:
                                        reparentNode((Node) temp.slots[5]);
                                        ((short[]) temp.slots[8])[1] = 1;
                                        break;
                                    default:
                                        {
                                            Node list = (Node) temp.slots[7];
                                            reparentNode(GameState.itemAt(GameState.getValue(5, temp), list));
                                            break;
                                        }
                                }
                            }
                        }
                    }
                }
                if (!GameState.isActive(node)) {
                    // Once the node is no longer active, its list entry in slot 4 is removed on
                    // every call.
                    removeFromList((Node) node.slots[4]);
                }
                return;
            case 90:
                // Value 0 of 7 means the effect is shown. The first phase (state 0) adds delta
                // into value 1; at 3000 it switches to state 1 and zeroes values 2 and 3. With a
                // delta of 16 per call that takes 188 calls, since 187 calls only reach 2992.
                if (GameState.getValue(0, node) == 7 && node.state == 0) {
                    GameState.setValue(1, GameState.getValue(1, node) + delta, node);
                    if (GameState.getValue(1, node) >= 3000) {
                        node.state = 1;
                        GameState.setValue(3, 0, node);
                        GameState.setValue(2, 0, node);
                        return;
                    }
                } else {
                    // If value 0 changes away from 7 during the first phase, the node is removed
                    // at once without a second phase.
                    if (GameState.getValue(0, node) != 7 && node.state == 0) {
                        removeFromList((Node) node.slots[1]);
                        return;
                    }
                    // The second phase counts in value 2 up to 3000 as well, then clears value 0
                    // and state and removes the node.
                    GameState.setValue(2, GameState.getValue(2, node) + delta, node);
                    if (GameState.getValue(2, node) >= 3000) {
                        if (node.state != 0) {
                            node.state = 0;
                        }
                        GameState.setValue(0, 0, node);
                        removeFromList((Node) node.slots[1]);
                    }
                }
                return;
            case 91:
            case 126:
            case 160:
                // Short 6 is the phase: 0 and 1 wait out the delay in int 3, phase 2 fires on a
                // period, and any other phase does nothing. When the remaining delay is no more
                // than delta, the phase becomes 2 and control falls through to firing in the same
                // call.
                switch ((byte) GameState.getShort(6, node)) {
                    case 0:
                    case 1:
                        if (getIntAt6(3, node) <= delta) {
                            setShortAt0(6, (short) 2, node);
                            break;
                        }
                        GameState.putInt(3, getIntAt6(3, node) - delta, node);
                        return;
                    case 2:
                        break;
                    default:
                        return;
                }
                // Delta is taken from the countdown in int 3, and each time it reaches zero or
                // below, one emit is sent with ints 0 and 1 and the period in int 2 is added back.
                // For example, remaining 10, period 30 and delta 50 give -40, then -10 after one
                // emit, then 20 after a second, so two emits.
                GameState.putInt(3, getIntAt6(3, node) - delta, node);
                while (getIntAt6(3, node) <= 0) {
                    GameState.emit(getIntAt6(0, node), getIntAt6(1, node), node);
                    GameState.putInt(3, getIntAt6(3, node) + getIntAt6(2, node), node);
                    // For kind 91 the node in slot 8 is refreshed the first time an emit happens,
                    // and short 7 latches so this is done only once.
                    if (node.kind == 91 && ((Node) node.slots[8]) != null && GameState.getShort(7, node) == 0) {
                        Node gameItem = (Node) node.slots[8];
                        refreshPair(gameItem);
                        updateSliders(gameItem);
                        setShortAt0(7, (short) 1, node);
                    }
                }
                return;
            case 92:
                // Value 3 counts down by delta and is held at 0. From then on each call takes it
                // to zero or below again, so onTimerExpired runs on every later call until value 3
                // is set again.
                GameState.setValue(3, GameState.getValue(3, node) - delta, node);
                if (GameState.getValue(3, node) <= 0) {
                    GameState.setValue(3, 0, node);
                    onTimerExpired(node);
                }
                return;
            case 94:
            case 115:
            case 142:
            case 195:
            case 206:
                {
                    // Keeps the node at the screen position of its linked node; with no link the
                    // position is left as it is.
                    Node link = getLink(node);
                    if (link != null) {
                        short[] point = GameState.toScreen(getV0(link), getShortE2(link));
                        setPosition(point[0], point[1], node);
                    }
                    return;
                }
            case 99:
                // Builds and installs a saved game state in stages kept in sub: 0, then 1, then 2,
                // then 4, with 3 as a direct commit. Each stage calls startLoad at its end, and
                // the next stage runs only after isLoaded reports true again.
                if (isLoaded(node)) {
                    if (3 == (byte) node.sub) {
                        GameState.commitLoad(node);
                        GameState.activate(node);
                        removeFromList((Node) node.slots[4]);
                        return;
                    }
                    // Stage 0 takes int field 1 of slot 1 of the node in slot 5 (0 when that slot
                    // is empty) as the value for the new node in slot 2.
                    if ((byte) node.sub == 0) {
                        GameState.commitLoad((Node) node.slots[5]);
                        int value = 0;
                        if ((Node) ((Node) node.slots[5]).slots[1] != null) {
                            value = getIntField(1, (Node) ((Node) node.slots[5]).slots[1]);
                        }
                        clearState(node);
                        node.slots[2] = new Node(value, (Node) node.slots[1], true);
                        startLoad(node);
                        node.sub = 1;
                        return;
                    }
                    if (1 == (byte) node.sub) {
                        GameState.commitLoad((Node) node.slots[1]);
                        GameState.commitLoad((Node) node.slots[2]);
                        // A nonzero state means a stored game is restored; otherwise a new default
                        // save node is made.
                        if (node.state != 0) {
                            // Rebuild the saved state field by field from the stored data
                            Node reader = getChildReset(2, (Node) ((Node) GameState.current().slots[10]).slots[1]);
                            Node owner = (Node) node.slots[2];
                            Node save = new Node(node, false, 117);
                            GameState.setValue(1, readInt(reader), save);
                            GameState.setValue(2, GameState.readByte(reader), save);
                            GameState.setValue(3, readInt(reader), save);
                            GameState.setValue(0, GameState.readByte(reader), save);
                            save.mode = GameState.readByte(reader);
                            Node table = new Node(204);
                            // Five table rows, each a short then two bytes, are stored in slots 5,
                            // 8 and 7 of the table.
                            for (int i2 = 0; i2 < 5; i2++) {
                                ((int[]) table.slots[5])[i2] = readShort(reader);
                                ((int[]) table.slots[8])[i2] = GameState.readByte(reader);
                                ((int[]) table.slots[7])[i2] = GameState.readByte(reader);
                            }
                            finalizeNode(table);
                            save.slots[1] = table;
                            Node settings = new Node(30);
                            GameState.setValue(1, readShort(reader), settings);
                            settings.sub = GameState.readByte(reader);
                            settings.state = GameState.readByte(reader) == 1 ? (short) 1 : (short) 0;
                            GameState.setValue(0, GameState.readByte(reader), settings);
                            save.slots[6] = settings;
                            Node slotList = new Node(129);
                            // The slot list always occupies 40 records of three bytes. The first
                            // slotCount records become entries and the rest are read and dropped;
                            // for example, a count of 3 builds three entries and discards 111
                            // bytes. Values 0 and 1 both end up equal to slotCount.
                            byte slotCount = GameState.readByte(reader);
                            for (int i3 = 0; i3 < 40; i3++) {
                                if (i3 < slotCount) {
                                    ((Node[]) slotList.slots[1])[i3] = new Node(save, GameState.readByte(reader), GameState.readByte(reader), GameState.readByte(reader), true, true);
                                    GameState.setValue(1, GameState.getValue(1, slotList) + 1, slotList);
                                } else {
                                    for (int i4 = 0; i4 < 3; i4++) {
                                        GameState.readByte(reader);
                                    }
                                }
                            }
                            GameState.setValue(0, slotCount, slotList);
                            GameState.setValue(1, slotCount, slotList);
                            save.slots[7] = slotList;
                            Node extras = new Node(34);
                            // A flag byte of 1 means an extra record follows. Otherwise ten
                            // placeholder bytes are read in its place.
                            if (GameState.readByte(reader) == 1) {
                                Node extra = new Node(GameState.readByte(reader), 207);
                                GameState.setValue(4, readShort(reader), extra);
                                GameState.setValue(5, readShort(reader), extra);
                                extra.state = GameState.readByte(reader);
                                GameState.setValue(2, GameState.readByte(reader), extra);
                                GameState.setValue(3, GameState.readByte(reader), extra);
                                GameState.setValue(1, GameState.readByte(reader), extra);
                                GameState.setValue(0, GameState.readByte(reader), extra);
                                extras.slots[2] = extra;
                            } else {
                                for (int i3 = 0; i3 < 10; i3++) {
                                    GameState.readByte(reader);
                                }
                            }
                            for (int i3 = 0; i3 < 1; i3++) {
                                ((byte[]) extras.slots[1])[i3] = GameState.readByte(reader);
                            }
                            extras.sub = GameState.readByte(reader);
                            extras.mode = GameState.readByte(reader);
                            GameState.setValue(1, GameState.readByte(reader), extras);
                            extras.state = GameState.readByte(reader) == 1 ? (short) 1 : (short) 0;
                            GameState.setValue(0, GameState.readByte(reader), extras);
                            save.slots[4] = extras;
                            Node inventory = new Node(false, 184);
                            Node groups = new Node(191);
                            int total = 0;
                            // Items come in three groups, each led by a short size, built as kinds
                            // 153, 79 and 162 in group order. Each item reads its state and then
                            // four single bytes, is added to the save, stored in the group table
                            // and registered with the owner.
                            for (int i5 = 0; i5 < 3; i5++) {
                                short groupSize = readShort(reader);
                                ((short[]) groups.slots[4])[i5] = groupSize;
                                for (int i6 = 0; i6 < groupSize; i6++) {
                                    Node item = null;
                                    switch ((byte) i5) {
                                        case 0:
                                            item = new Node(getPrevNode(GameState.getWorld(GameState.current())), 153);
                                            break;
                                        case 1:
                                            item = new Node(getPrevNode(GameState.getWorld(GameState.current())), 79);
                                            break;
                                        case 2:
                                            item = new Node(getPrevNode(GameState.getWorld(GameState.current())), 162);
                                            break;
                                        default:
                                            break;
                                    }
                                    readState(reader, item);
                                    setIntAt2(1, GameState.readByte(reader), item);
                                    item.mode = (short) GameState.readByte(reader);
                                    item.counter = GameState.readByte(reader);
                                    setIntAt2(0, GameState.readByte(reader), item);
                                    addItem(save, true, item);
                                    ((Node[][]) groups.slots[3])[i5][i6] = item;
                                    GameState.register(item, owner);
                                }
                                total += groupSize;
                            }
                            // Skip the unused entries of the fixed-size item table
                            for (; total < 200; total++) {
                                for (int i5 = 0; i5 < 6; i5++) {
                                    GameState.readByte(reader);
                                }
                            }
                            inventory.slots[0] = groups;
                            Node groupsRef = (Node) inventory.slots[0];
                            Node grid = new Node(9);
                            // The grid header gives the cell count, the number of linked cells,
                            // the number of cells not marked free (subtracted to get freeCount),
                            // and seven per-type cell counts.
                            short cellCount = readShort(reader);
                            short linkedCount = readShort(reader);
                            int freeCount = cellCount - readShort(reader);
                            int[] typeCounts = new int[7];
                            for (int i6 = 0; i6 < 7; i6++) {
                                typeCounts[i6] = readShort(reader);
                            }
                            GameState.setValue(4, GameState.readByte(reader), grid);
                            GameState.setValue(3, GameState.readByte(reader), grid);
                            GameState.allocate(cellCount, grid);
                            Node[] groupTwo = ((Node[][]) groupsRef.slots[3])[2];
                            short groupTwoSize = ((short[]) groupsRef.slots[4])[2];
                            // Group 2 items are laid over cells from index 0, each taking
                            // count(item) cells; group 0 items are then laid from index 0 again as
                            // base items. Items with counts 2 and 3 fill cells 0 to 1 and 2 to 4.
                            int cell = 0;
                            for (int i7 = 0; i7 < groupTwoSize; i7++) {
                                Node item = groupTwo[i7];
                                for (int i8 = 0; i8 < GameState.count(item); i8++) {
                                    ((Context[]) grid.slots[1])[cell++].linkedItem = item;
                                }
                            }
                            Node[] groupZero = ((Node[][]) groupsRef.slots[3])[0];
                            short groupZeroSize = ((short[]) groupsRef.slots[4])[0];
                            int baseCell = 0;
                            for (int i8 = 0; i8 < groupZeroSize; i8++) {
                                Node item = groupZero[i8];
                                for (int i9 = 0; i9 < GameState.count(item); i9++) {
                                    ((Context[]) grid.slots[1])[baseCell++].baseItem = item;
                                }
                            }
                            // Types are given to cells in runs in type order. Counts of 2, 0 and 1
                            // make cells 0 and 1 type 0 and cell 2 type 2.
                            int typedCell = 0;
                            for (int i9 = 0; i9 < 7; i9++) {
                                for (int i10 = 0; i10 < typeCounts[i9]; i10++) {
                                    GameState.setType((byte) i9, ((Context[]) grid.slots[1])[typedCell++]);
                                }
                            }
                            // The last linkedCount cells, counted back from the end, are flagged
                            // when they hold a linked item.
                            for (int i9 = 0; i9 < linkedCount; i9++) {
                                int index = GameState.count(grid) - i9 - 1;
                                Context entry = ((Context[]) grid.slots[1])[index];
                                if (entry.linkedItem != null) {
                                    setFlagG(true, entry);
                                }
                            }
                            // The last freeCount cells, again counted from the end, are marked
                            // with 28.
                            for (int i9 = 0; i9 < freeCount; i9++) {
                                int index = GameState.count(grid) - i9 - 1;
                                markCell(28, true, ((Context[]) grid.slots[1])[index].handle);
                            }
                            GameState.setSorted(true, grid);
                            finalizeNode(grid);
                            inventory.slots[1] = grid;
                            save.slots[2] = inventory;
                            Node options = new Node(false, 200);
                            options.state = GameState.readByte(reader);
                            options.sub = GameState.readByte(reader);
                            Node controls = new Node(5);
                            controls.mode = GameState.readByte(reader);
                            controls.sub = GameState.readByte(reader);
                            controls.counter = GameState.readByte(reader);
                            controls.state = GameState.readByte(reader) == 1 ? (short) 1 : (short) 0;
                            options.slots[0] = controls;
                            Node extraSlot = new Node(56);
                            if (GameState.readByte(reader) == 1) {
                                Node entry = new Node(GameState.readByte(reader), 104);
                                extraSlot.slots[0] = entry;
                            } else {
                                for (int i10 = 0; i10 < 1; i10++) {
                                    GameState.readByte(reader);
                                }
                            }
                            options.slots[1] = extraSlot;
                            save.slots[3] = options;
                            node.slots[3] = save;
                        } else {
                            // Without stored data, a default save node is built instead.
                            node.slots[3] = new Node(node, true, 117);
                        }
                        startLoad(node);
                        node.sub = 2;
                        return;
                    }
                    // Stage 2 commits the save, points the node in slot 2 at its inventory, and
                    // enables just one of the save and the node in slot 5: the save when a stored
                    // game was restored, the other node otherwise.
                    if (2 == (byte) node.sub) {
                        GameState.commitLoad((Node) node.slots[3]);
                        Node target = (Node) node.slots[2];
                        GameState.setSource(GameState.getInventory(getStats((Node) node.slots[3])), target);
                        GameState.setEnabled(node.state != 0, (Node) node.slots[3]);
                        Node other = (Node) node.slots[5];
                        GameState.setEnabled(node.state == 0, other);
                        node.state = 0;
                        node.sub = 4;
                        removeFromList((Node) node.slots[4]);
                    }
                }
                return;
            case 106:
                {
                    // A scheduler for the children in the Vector in slot 1. Value 1 is a 16.16
                    // time scale where 65536 is 1.0, value 0 keeps the leftover fraction, and
                    // value 2 is the scaled elapsed total passed to children as their time.
                    int step = delta;
                    if (!GameState.isPaused(node)) {
                        int unscaled = GameState.getValue(1, node) == 65536 ? 1 : 0;
                        if (unscaled == 0) {
                            // 16.16 fixed-point time scale; the fractional part is carried in value 0
                            int scaled = (int) (((long) delta << 16) * GameState.getValue(1, node) >> 16) + GameState.getValue(0, node);
                            GameState.setValue(0, scaled - ((step = scaled >> 16) << 16), node);
                        }
                        GameState.setValue(2, GameState.getValue(2, node) + step, node);
                        int elapsed = GameState.getValue(2, node);
                        // The size is taken before the pass, so children appended while others are
                        // advanced are reached in this pass but with a step of 0.
                        int size = ((Vector) node.slots[1]).size();
                        for (int i4 = 0; i4 < ((Vector) node.slots[1]).size(); i4++) {
                            Node child = (Node) ((Vector) node.slots[1]).elementAt(i4);
                            if (child != null) {
                                // children added during this pass do not advance yet
                                if (i4 >= size) {
                                    step = 0;
                                }
                                advance(elapsed, step, child);
                            }
                        }
                    }
                    // A nonzero state asks for null children to be removed. Each null is
                    // overwritten with the last element and the last element is dropped, so the
                    // list gets shorter but its order changes. This runs even while paused.
                    if (node.state != 0) {
                        Vector vector = (Vector) node.slots[1];
                        while (true) {
                            int pos = vector.indexOf(null);
                            if (pos == -1) {
                                break;
                            }
                            vector.setElementAt((Node) vector.elementAt(vector.size() - 1), pos);
                            vector.removeElementAt(vector.size() - 1);
                        }
                        node.state = 0;
                        return;
                    }
                    return;
                }
            case 107:
            case 157:
                {
                    // After stopPlayback, the countdown in value 5 is reduced by at most 200 per
                    // call, so one long frame cannot end it early. At zero or below, slot 5 is
                    // removed, the value is held at 0 and tryMatch is called with -106.
                    int step = delta;
                    stopPlayback(node);
                    if (delta > 200) {
                        step = 200;
                    }
                    GameState.setValue(5, GameState.getValue(5, node) - step, node);
                    if (GameState.getValue(5, node) <= 0) {
                        removeFromList((Node) node.slots[5]);
                        GameState.setValue(5, 0, node);
                        tryMatch(-106, node);
                    }
                    return;
                }
            case 111:
                {
                    Node child = (Node) node.slots[3];
                    // The child in slot 3 is advanced with time 0. Value 1 of this node is a
                    // threshold, and -1 turns the check off.
                    advance(0, delta, child);
                    if (-1 != GameState.getValue(1, node)) {
                        int negative = GameState.getValue(1, child) << 0 < 0 ? 1 : 0;
                        // The trigger fires on every call while the child's value 1 is not
                        // negative and its value 2 is at or above the threshold; it is not
                        // latched.
                        if (negative == 0 && GameState.getValue(2, child) >= GameState.getValue(1, node)) {
                            GameState.trigger(node);
                            if ((Node) node.slots[1] != null) {
                                Node target = (Node) node.slots[1];
                                findMatchingPath(null, 1, GameState.getValue(0, node), target);
                            }
                        }
                    }
                    return;
                }
            case 143:
                {
                    int step = delta;
                    // Nothing runs until the marker set when this kind is made active is present.
                    // The step is capped at 500.
                    if (((short[]) node.slots[8])[1] == 0) {
                        return;
                    }
                    if (delta > 500) {
                        step = 500;
                    }
                    Node gameItem8 = (Node) node.slots[14];
                    // When stepping slot 16 reports the end, the node is marked finished, slot 20
                    // is closed and slot 13 handled if slot 16 is complete, slot 11 is finished,
                    // and the rest of the update is skipped.
                    if (GameState.step(time, step, (Node) node.slots[16])) {
                        GameState.setFinished(true, node);
                        if (GameState.isComplete((Node) node.slots[16])) {
                            GameState.setOpen(false, (Node) node.slots[20]);
                            handleFlag((Node) node.slots[13]);
                        }
                        GameState.finish((Node) node.slots[11]);
                        return;
                    }
                    advance(time, step, (Node) node.slots[11]);
                    Node current = (Node) node.slots[14];
                    // At most one overlay is made per call, in this order of priority: a kind 92
                    // overlay of variant 0 when the game is over, a variant 1 or 2 overlay once
                    // per run when the target's slot 1 is set, or a popup chosen by power.sub
                    // while slot 18 is empty.
                    if (GameState.isOver(node)) {
                        node.slots[18] = new Node(node, (byte) 0, 92);
                        GameState.attach((Node) node.slots[18], node);
                        node.counter = 1;
                        flush((byte) 4);
                        chooseIcons(node);
                    } else if (((short[]) node.slots[8])[0] == 0 && (Node) GameState.getTarget(current).slots[1] != null && isNotTypeTwo((Node) GameState.getTarget(current).slots[1])) {
                        int variant = GameState.isPrimary((Node) GameState.getTarget(current).slots[1]) ? 1 : 2;
                        node.slots[18] = new Node(node, (byte) variant, 92);
                        GameState.attach((Node) node.slots[18], node);
                        ((short[]) node.slots[8])[0] = 1;
                        chooseIcons(node);
                    } else if ((Node) node.slots[18] == null && hasCValue(GameState.getPlayer(current))) {
                        Node power = GameState.getPower(GameState.getPlayer(GameState.getWorld(GameState.current())));
                        Node popup;
                        // power.sub of 1 or 8 gives popup kind 169, 4 gives 114, and 2, 9 or 5
                        // give 163. 0, 3 or 7 give 52 only when the power's slots hold something
                        // in slot 0; any other value gives no popup.
                        if ((byte) power.sub != 1 && (byte) power.sub != 8) {
                            if ((byte) power.sub == 4) {
                                popup = new Node(node, 114);
                            } else if ((byte) power.sub != 2 && (byte) power.sub != 9 && (byte) power.sub != 5) {
                                if ((Node) GameState.getSlots(power).slots[0] != null
                                        && ((byte) power.sub == 0 || (byte) power.sub == 3 || (byte) power.sub == 7)) {
                                    popup = new Node(node, 52);
                                } else {
                                    popup = null;
                                }
                            } else {
                                popup = new Node(node, 163);
                            }
                        } else {
                            popup = new Node(node, 169);
                        }
                        node.slots[15] = popup;
                        GameState.attach((Node) node.slots[15], node);
                        chooseIcons(node);
                    }
                    // While the player has the C value, the owner's view is put in state 5.
                    // Otherwise play is restarted when slot 16 has run down after an earlier stop,
                    // or when the player has expired.
                    if (hasCValue(GameState.getPlayer(gameItem8))) {
                        getView(getOwner(gameItem8)).state = 5;
                        ((Node) ((Node) node.slots[13]).slots[7]).sub = 0;
                    } else {
                        int running = GameState.getValue(0, (Node) node.slots[16]) > 0 ? 1 : 0;
                        if (running == 0 && node.counter != 0 || GameState.isExpired(GameState.getPlayer(gameItem8))) {
                            if (GameState.isExpired(GameState.getPlayer(gameItem8))) {
                                GameState.reset((Node) node.slots[11]);
                                node.counter = 1;
                                GameState.setExpired(false, GameState.getPlayer(gameItem8));
                            }
                            GameState.setFinished(false, node);
                            if (hasValue((Node) node.slots[13])) {
                                GameState.restart((Node) node.slots[11]);
                            }
                        }
                    }
                    // The time is sampled before the countdown so that a change in it during
                    // countDown clears counter before slot 11 is reset.
                    int timeBefore = GameState.getTime(GameState.getPlayer(gameItem8));
                    if (GameState.countDown(step, (Node) gameItem8.slots[3])) {
                        if (GameState.getTime(GameState.getPlayer(gameItem8)) != timeBefore) {
                            node.counter = 0;
                        }
                        GameState.reset((Node) node.slots[11]);
                    }
                    // Pending is cleared once the owner's view reaches its target, and
                    // stopPlayback always runs last.
                    if (stepTowardTarget(step, getView(getOwner((Node) node.slots[14])))) {
                        GameState.setPending(false, node);
                    }
                    stopPlayback(node);
                    return;
                }
            case 148:
                // The panel is painted first and then its four parts in the slot 0 array are
                // advanced with the same time and delta.
                paintPanel(node);
                for (int i2 = 0; i2 < 4; i2++) {
                    advance(time, delta, ((Node[]) node.slots[0])[i2]);
                }
                return;
            case 149:
                // Refreshes the panel in slot 1 only once it has loaded. The last score, frame and
                // mode are kept in values 0, 2 and 1, and each change is applied and followed by
                // releaseChildren, so unchanged values cost nothing.
                if (isLoaded((Node) node.slots[1])) {
                    int score = GameState.getScore(GameState.getPlayer(GameState.getWorld(GameState.current())));
                    if (score != GameState.getValue(0, node)) {
                        Node label = (Node) ((Node) node.slots[1]).slots[10];
                        linkParent(formatNumber(score), label);
                        GameState.setValue(0, score, node);
                        releaseChildren((Node) node.slots[1]);
                    }
                    Node player = GameState.getPlayer(GameState.getWorld(GameState.current()));
                    // The frame cycles through twelve images by player time; a time of 25 shows
                    // frame 1.
                    int frameIndex = GameState.getTime(player) % 12;
                    int mode = GameState.getMode(player);
                    if (frameIndex != GameState.getValue(2, node)) {
                        Node panel = (Node) node.slots[1];
                        Node frameHolder = (Node) panel.slots[11];
                        linkParent(((Node[]) panel.slots[9])[frameIndex], frameHolder);
                        GameState.setValue(2, frameIndex, node);
                        releaseChildren((Node) node.slots[1]);
                    }
                    if (mode != GameState.getValue(1, node)) {
                        GameState.applyMode(mode, (Node) node.slots[1]);
                        GameState.setValue(1, mode, node);
                        releaseChildren((Node) node.slots[1]);
                    }
                }
                return;
            case 158:
                // The update runs only after slot 8 has loaded, but flag 6 is raised on the
                // current node on every call.
                if (isLoaded((Node) node.slots[8])) {
                    GameState.update(time, delta, node);
                }
                setFlag6(true, GameState.current());
                if (GameState.getShort(7, node) != 0) {
                    Node root = GameState.current();
                    Node player = GameState.getPlayer(GameState.getWorld(root));
                    Node holder = (Node) player.slots[4];
                    Node marker = (Node) node.slots[7];
                    if (!hasCValue(player) && GameState.isAlive(player) && (Node) holder.slots[2] != null && GameState.getPhase((Node) holder.slots[2]) == 0) {
                        // Short 6 latches, so the marker setup, the item search and the vibration
                        // happen once each time the conditions become true. It is cleared as soon
                        // as they fail, which arms it again.
                        if (GameState.getShort(6, node) == 0) {
                            setShortAt0(6, (short) 1, node);
                            if (1 != (byte) marker.mode) {
                                marker.mode = 1;
                                GameState.setValue(15, 0, marker);
                            }
                            Node inventory = GameState.getInventory(getStats(player));
                            // find the first item whose status is 1
                            int group = 0;
                            Node active;
                            search: while (true) {
                                if (group >= 3) {
                                    active = null;
                                    break;
                                }
                                short groupSize = ((short[]) inventory.slots[4])[group];
                                int index = 0;
                                while (true) {
                                    if (index >= groupSize) {
                                        group++;
                                        continue search;
                                    }
                                    if (getStatus(((Node[][]) inventory.slots[3])[group][index]) == 1) {
                                        active = ((Node[][]) inventory.slots[3])[group][index];
                                        break;
                                    }
                                    index++;
                                }
                                break;
                            }
                            if (active != null) {
                                updateRange(GameState.getStart(active), getE2(active), GameState.getLength(active), true, marker);
                                marker.sub = 1;
                            }
                            Node rootChild = getRoot(root);
                            if (isReady(rootChild) && isReady(rootChild)) {
                                vibrateDevice(1000, defaultNode());
                            }
                        }
                    } else {
                        setShortAt0(6, (short) 0, node);
                        marker.mode = 0;
                    }
                    GameState.refresh(node);
                    if (stepTowardTarget(delta, (Node) node.slots[7])) {
                        setFlag6(true, GameState.current());
                        setFlag6(true, GameState.current());
                        handleFlag(node);
                    }
                    Node blinker = (Node) node.slots[9];
                    ((int[]) blinker.slots[3])[0] = ((int[]) blinker.slots[3])[0] + delta;
                    if (((int[]) blinker.slots[3])[0] >= 250) {
                        int toggled = GameState.getShort(1, blinker) == 0 ? 1 : 0;
                        setShortAt0(1, (short) toggled, blinker);
                        ((int[]) blinker.slots[3])[0] = 0;
                    }
                }
                return;
            case 177:
                {
                    if ((Node) node.slots[1] == null) {
                        return;
                    }
                    // Plays a keyframe track: fw[1] is the channel count, fw[5] the loop period (0
                    // means no looping), fw[4] set to 1 turns on interpolation, and key times
                    // start at fw[7]. The values for the current time go to slot 2 and are applied
                    // to slot 1.
                    short[] fw = (short[]) node.slots[3];
                    int[] fixes = (int[]) node.slots[2];
                    int position = time;
                    short channels = fw[1];
                    short period = fw[5];
                    int[] pos = GameState.frame;
                    if (period != 0) {
                        // Java's remainder keeps the sign of time, so a negative result is moved
                        // up by one period. Time -30 with period 100 gives 70.
                        int wrapped = time % period;
                        if (wrapped < 0) {
                            wrapped += period;
                        }
                        position = wrapped;
                    }
                    int key = GameState.findKey(position, fw);
                    // The current key's values are loaded at pos[0] and the next key's at pos[4],
                    // so at most four channels are expected.
                    GameState.loadKey(key, pos, 0, fw);
                    // interpolate linearly between this key and the next one
                    if (fw[4] == 1) {
                        GameState.loadKey(key + 1, pos, 4, fw);
                        int span1 = clampIndex(key, fw);
                        int span2 = clampIndex(key + 1, fw);
                        short time1 = fw[7 + span1];
                        int time2 = fw[7 + span2];
                        // When the next key wraps to the start of the loop, its time and a
                        // position before it are moved up by one period so that the span stays
                        // positive.
                        if (span1 > span2) {
                            if (position < time2) {
                                position += period;
                            }
                            time2 += period;
                        }
                        int span = time2 - time1;
                        if (span != 0) {
                            int halfSpan = span >> 1;
                            if (halfSpan < 0) {
                                halfSpan = -halfSpan;
                            }
                            for (int i8 = 0; i8 < channels; i8++) {
                                // Rounds the weighted blend to the nearest value. Keys at 0 and 10
                                // with values 0 and 100 at position 3 give 300 plus 5, divided by
                                // 10, which is 30; with -100 they give -300 minus 4, divided by
                                // 10, which is -30.
                                int val = (time2 - position) * pos[i8] + (position - time1) * pos[4 + i8];
                                int bias;
                                if (val < 0) {
                                    bias = -halfSpan + 1;
                                } else {
                                    bias = halfSpan;
                                }
                                pos[i8] = (val + bias) / span;
                            }
                        }
                    }
                    for (int i3 = 0; i3 < channels; i3++) {
                        fixes[i3] = pos[i3];
                    }
                    if ((Node) node.slots[1] == null) {
                        return;
                    }
                    // The first time, applyCommand runs once with false before any value is
                    // applied.
                    if ((byte) node.mode == 0) {
                        Node target = (Node) node.slots[1];
                        applyCommand(GameState.getValue(0, node), false, node, target);
                        node.mode = 1;
                    }
                    int changed;
                    // Values are applied on the first pass and afterwards only when one of the
                    // first four differs from the copy kept at indexes 8 to 11. The copy is
                    // refreshed after each apply.
                    if ((byte) node.sub != 0) {
                        int i4 = 0;
                        while (true) {
                            if (i4 >= 4) {
                                changed = 0;
                                break;
                            }
                            if (((int[]) node.slots[2])[8 + i4] != ((int[]) node.slots[2])[i4]) {
                                changed = 1;
                                break;
                            }
                            i4++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        Node target = (Node) node.slots[1];
                        applyCommand(GameState.getValue(0, node), true, node, target);
                        for (int i4 = 0; i4 < 4; i4++) {
                            ((int[]) node.slots[2])[8 + i4] = ((int[]) node.slots[2])[0 + i4];
                        }
                        node.sub = 1;
                    }
                    return;
                }
            case 186:
                {
                    // Runs the task in slot 11 through steps 0 to 3 unless it is of kind 4. A task
                    // state of 1 ends the job and clears slot 11.
                    Node task = null;
                    if ((Node) node.slots[11] != null) {
                        task = (Node) node.slots[11];
                    }
                    if (task.kind != 4) {
                        Node current = task;
                        Node player7 = GameState.current();
                        Node phase7 = (Node) player7.slots[17];
                        Node gameItem5 = (Node) player7.slots[20];
                        // Step 0 waits until the current node's sub item is idle, then starts
                        // loading the phase in slot 17.
                        if (getStep(task) == 0 && GameState.isIdle(getSubItem15(player7))) {
                            startLoad(phase7);
                            setIndexAt(1, task);
                        }
                        if (getStep(current) == 1) {
                            if (isLoaded(phase7)) {
                                // A nonzero task sub raises the phase flag and holds step 1 for
                                // one more call before moving on to step 2.
                                if (current.sub != 0) {
                                    setFlag(true, phase7);
                                    current.sub = 0;
                                } else {
                                    setIndexAt(2, current);
                                }
                            }
                        } else if (getStep(current) == 2) {
                            // Step 2 runs a match in slot 10 whose state is value 0: 3 starts both
                            // sides, 2 waits for results, 1 means a winner has been chosen, and 0
                            // means no result.
                            Node match = (Node) player7.slots[10];
                            Node left = (Node) match.slots[1];
                            Node right = (Node) match.slots[2];
                            // Starting puts each side in its reset state with values 1 set to 1
                            // and 2 set to 4, and advances its child once with time and delta 0.
                            if (GameState.getValue(0, match) == 3) {
                                resetChildren(left);
                                GameState.setValue(1, 1, left);
                                GameState.setValue(2, 4, left);
                                advance(0, 0, (Node) left.slots[1]);
                                resetChildren(right);
                                GameState.setValue(1, 1, right);
                                GameState.setValue(2, 4, right);
                                advance(0, 0, (Node) right.slots[1]);
                                GameState.setValue(0, 2, match);
                            }
                            if (GameState.getValue(0, match) == 2) {
                                int leftResult = GameState.getResult(left);
                                int rightResult = GameState.getResult(right);
                                // A result of 4 on either side means it is still running, and the
                                // match is checked again on the next call. A result of 0 on either
                                // side ends the match with state 0.
                                if (leftResult != 4 && rightResult != 4) {
                                    if (leftResult != 0 && rightResult != 0) {
                                        // A winner is chosen when both sides have result 3, or
                                        // when either has result 2. Any other result pair re-runs
                                        // each side whose result is 1, with value 1 set to 2.
                                        if (leftResult == 3 && rightResult == 3 || leftResult == 2 || rightResult == 2) {
                                            Node first = (Node) match.slots[1];
                                            Node second = (Node) match.slots[2];
                                            Node winner = first;
                                            Node loser = second;
                                            int firstResult = GameState.getResult(first);
                                            int secondResult = GameState.getResult(second);
                                            // With both results at 3, the side with the higher
                                            // value 4 wins, and a tie keeps the first side. A
                                            // first side at 2 against a second at 3 makes the
                                            // second the winner; any other pair keeps the first.
                                            if (firstResult == 3 && secondResult == 3) {
                                                if (GameState.getValue(4, first) < GameState.getValue(4, second)) {
                                                    winner = second;
                                                    loser = first;
                                                }
                                            } else if (firstResult == 2 && secondResult == 3) {
                                                winner = second;
                                                loser = first;
                                            }
                                            // copyBytes gets the loser's slot 4 as its first
                                            // argument and the winner's slot 4 as its second. The
                                            // match ends with the winner in slot 1, slot 2 empty
                                            // and state 1.
                                            copyBytes((Node) loser.slots[4], (Node) winner.slots[4]);
                                            match.slots[1] = winner;
                                            match.slots[2] = loser;
                                            match.slots[2] = null;
                                            GameState.setValue(0, 1, match);
                                        } else {
                                            if (leftResult == 1) {
                                                resetChildren(left);
                                                GameState.setValue(1, 2, left);
                                                GameState.setValue(2, 4, left);
                                                advance(0, 0, (Node) left.slots[1]);
                                            }
                                            if (rightResult == 1) {
                                                resetChildren(right);
                                                GameState.setValue(1, 2, right);
                                                GameState.setValue(2, 4, right);
                                                advance(0, 0, (Node) right.slots[1]);
                                            }
                                        }
                                    } else {
                                        GameState.setValue(0, 0, match);
                                    }
                                }
                            }
                            int matchState = GameState.getValue(0, match);
                            if (matchState == 1) {
                                // A won match reads state into slot 20 from a reset child of the
                                // match's first side before step 3; a match with no result goes to
                                // step 3 with nothing read.
                                readState(getChildReset(0, (Node) ((Node) player7.slots[10]).slots[1]), gameItem5);
                                setIndexAt(3, current);
                            } else if (matchState == 0) {
                                setIndexAt(3, current);
                            }
                        }
                        // Step 3 clears slot 21, sends -105 and sets the task state, which ends
                        // the job below in the same call.
                        if (getStep(current) == 3) {
                            GameState.clear((Node) player7.slots[21]);
                            GameState.send(-105, getNodeAt14(player7));
                            current.state = 1;
                        }
                    }
                    if (task.state != 0) {
                        removeFromList(node);
                        node.slots[11] = null;
                    }
                    return;
                }
            case 194:
                // Value 1 counts down only while the flag is clear. At zero or below,
                // setOrientation(true) is called on every later call as well.
                if (!isFlagSet(node)) {
                    GameState.setValue(1, GameState.getValue(1, node) - delta, node);
                    if (GameState.getValue(1, node) <= 0) {
                        setOrientation(true, node);
                    }
                }
                return;
            default:
                return;
        }
    }
}
