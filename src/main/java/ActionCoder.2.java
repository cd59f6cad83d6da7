/*
 * Advances game objects by one frame: update takes a node, an absolute time and an elapsed delta,
 * then switches on the node's tag to run a countdown, layout pass, keyframe blend, persistence
 * step or multi-step state machine. Progress lives in the node's own int, short and object slots
 * and its mode, state, phase and flags fields, so most branches advance a step or two per call and
 * resume next frame. Several branches call update again on nodes they hold, with the same values,
 * a capped delta or zeros to force an immediate step. Only the static counts is touched here, as
 * interpolation scratch space.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so the fields below are process-wide, and the dispatcher keeps
 * per-object progress on the ScriptObject it is handed rather than on an instance of this class.
 */
public final class ActionCoder {
    public static ScriptObject activeNode;
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static BudgetLedger context;
    public static Object lock;
    /**
     * Scratch space for the keyframe branch: entries 0 to 3 receive the current key's channel
     * values and entries 4 upward the next key's, and the interpolated results overwrite entries 0
     * upward. It must be long enough for offset 4 plus the channel count, and nothing stored in it
     * survives from one update to the next.
     */
    public static int[] counts;
    public static boolean dirty;
    public static ScriptObject pendingHead;
    public static ScriptObject cursor;
    public static simcitysocieties mainCity;
    public static short[] shortBuffer;

    /** Runs one update step for the node and dispatches on its type tag. */
    public static void update(final int time, final int elapsed, final ScriptObject node) {
        switch (node.tag) {
            case 2:
            case 13:
            case 59:
            case 81:
            case 203:
            case 204:
                {
                    // When the node has a primary child, the child's base X and width are packed
                    // into a two-entry short array and stored on the node before the tag-specific
                    // slot layout below runs.
                    ScriptObject child = getPrimaryChild(node);
                    if (child != null) {
                        short[] pair = makePair(Engine.getBaseX(child), getWidth(child));
                        setPairSecond(pair[0], pair[1], node);
                    }
                    // The nested tag tests route 81, 203, 13 and 204 to their own layouts further
                    // down, and tags 2 and 59 take the innermost block. Every layout reads entries
                    // 2 and 3 of the array from buildShortTriple and writes short slots as fixed
                    // offsets from them.
                    short tag = node.tag;
                    if (tag != 81) {
                        if (tag != 203) {
                            if (tag != 13) {
                                if (tag != 204) {
                                    // Layout for tags 2 and 59. With entry 2 at 100 and entry 3 at
                                    // 60 this yields 96 in slots 11, 5 and 9, 92 in slots 12 and
                                    // 6, 56 in slots 4 and 7, and 52 in slots 8 and 10.
                                    short[] rect = buildShortTriple(node);
                                    short maxY = rect[2];
                                    short maxX = rect[3];
                                    Engine.setShortSlot(11, (short) (maxY - 4), node);
                                    Engine.setShortSlot(12, (short) (maxY - 8), node);
                                    Engine.setShortSlot(4, (short) (maxX - 4), node);
                                    Engine.setShortSlot(5, (short) (maxY - 4), node);
                                    Engine.setShortSlot(7, (short) (maxX - 4), node);
                                    Engine.setShortSlot(6, (short) (maxY - 8), node);
                                    // Slot 8 is derived from slot 4 after slot 4 has been written,
                                    // so slot 4 must be set first; placed earlier, this line would
                                    // read the previous value of slot 4. Slot 10 depends on slot 7
                                    // in the same way.
                                    Engine.setShortSlot(8, (short) (getShortSlot0(4, node) - 4), node);
                                    Engine.setShortSlot(9, (short) (maxY - 4), node);
                                    Engine.setShortSlot(10, (short) (getShortSlot0(7, node) - 4), node);
                                    return;
                                }
                                // Tag 204 only needs two slots, both taken from entry 2: for 100
                                // they become 96 in slot 5 and 92 in slot 4.
                                short maxY = buildShortTriple(node)[2];
                                Engine.setShortSlot(5, (short) (maxY - 4), node);
                                Engine.setShortSlot(4, (short) (maxY - 8), node);
                                return;
                            }
                            // Tag 13 uses wider offsets. For entry 2 at 100 and entry 3 at 60,
                            // slots 11 and 5 become 88, slots 12 and 6 become 76, slot 4 is 40,
                            // slot 7 is 57, slots 8 and 10 are 97, and slot 9 is slot 4 minus 14,
                            // giving 26.
                            short[] rect = buildShortTriple(node);
                            short maxY = rect[2];
                            short maxX = rect[3];
                            Engine.setShortSlot(11, (short) (maxY - 12), node);
                            Engine.setShortSlot(12, (short) (maxY - 24), node);
                            Engine.setShortSlot(4, (short) (maxX - 20), node);
                            Engine.setShortSlot(5, (short) (maxY - 12), node);
                            Engine.setShortSlot(7, (short) (maxX - 3), node);
                            Engine.setShortSlot(6, (short) (maxY - 24), node);
                            Engine.setShortSlot(8, (short) (maxY - 3), node);
                            Engine.setShortSlot(9, (short) (getShortSlot0(4, node) - 14), node);
                            Engine.setShortSlot(10, (short) (maxY - 3), node);
                            return;
                        }
                        // Tag 203 writes one more slot than the others, slot 13. For entry 2 at
                        // 100 and entry 3 at 60, slots 12, 5, 8 and 10 become 88, slots 13 and 6
                        // become 76, and slots 4 and 7 become 40. Slots 9 and 11 are each derived
                        // from a slot written just before them and become 26.
                        short[] rect = buildShortTriple(node);
                        short maxY = rect[2];
                        short maxX = rect[3];
                        Engine.setShortSlot(12, (short) (maxY - 12), node);
                        Engine.setShortSlot(13, (short) (maxY - 24), node);
                        Engine.setShortSlot(4, (short) (maxX - 20), node);
                        Engine.setShortSlot(5, (short) (maxY - 12), node);
                        Engine.setShortSlot(6, (short) (maxY - 24), node);
                        Engine.setShortSlot(7, (short) (maxX - 20), node);
                        Engine.setShortSlot(8, (short) (maxY - 12), node);
                        Engine.setShortSlot(9, (short) (getShortSlot0(4, node) - 14), node);
                        Engine.setShortSlot(10, (short) (maxY - 12), node);
                        Engine.setShortSlot(11, (short) (getShortSlot0(7, node) - 14), node);
                        return;
                    }
                    // Tag 81 chains three slots: slot 6 is entry 2 minus 5, slot 4 is slot 6 minus
                    // 5, and slot 5 is slot 4 minus 10. Entry 2 at 100 therefore gives 95, 90 and
                    // 80, and each write must come before the read that follows it.
                    Engine.setShortSlot(6, (short) (buildShortTriple(node)[2] - 5), node);
                    Engine.setShortSlot(4, (short) (getShortSlot0(6, node) - 5), node);
                    Engine.setShortSlot(5, (short) (getShortSlot0(4, node) - 10), node);
                    return;
                }
            case 4:
                // Persistence state machine held in int slot 1, with a result code in int slot 2
                // and the store descriptor in slot 4. The states are separate if statements rather
                // than else-if, so one call can pass through several, for example 3 to 8 to 6 when
                // data is already available. State 1 probes the store: opening with
                // createIfNecessary false makes RecordStore throw when the store is absent, and
                // any failure while opening or closing marks it as unopenable.
                if (getIntSlot0(1, node) == 1) {
                    ScriptObject store = (ScriptObject) node.slots[4];
                    RecordStore record = null;
                    boolean openable = true;
                    try {
                        record = RecordStore.openRecordStore(Engine.getStoreName(store), false);
                    } catch (Throwable ex) {
                        openable = false;
                    }
                    try {
                        if (record != null) {
                            record.closeRecordStore();
                        }
                    } catch (Throwable ex) {
                        openable = false;
                    }
                    // An openable store moves to state 3 with a new stream in slot 3, created with
                    // mode byte 0, whose mode field is later read to tell whether content exists.
                    // An absent or failing store ends at once with result 1 and state 0, and the
                    // node in slot 1 is synced.
                    if (openable) {
                        setIntSlot0(1, 3, node);
                        ScriptObject stream = new ScriptObject((ScriptObject) node.slots[4], (byte) 0, Engine.getRecordSize(node), 1);
                        node.slots[3] = stream;
                    } else {
                        setIntSlot0(2, 1, node);
                        setIntSlot0(1, 0, node);
                        syncFromRoot((ScriptObject) node.slots[1]);
                    }
                }
                // State 2 starts a save: it moves to state 4 and replaces the stream in slot 3
                // with one created with mode byte 1.
                if (getIntSlot0(1, node) == 2) {
                    setIntSlot0(1, 4, node);
                    ScriptObject stream = new ScriptObject((ScriptObject) node.slots[4], (byte) 1, Engine.getRecordSize(node), 1);
                    node.slots[3] = stream;
                }
                // States 3 and 4 each wait until hasData reports true for the stream, then move to
                // 8 for reading or to 7 for writing.
                if (getIntSlot0(1, node) == 3 && hasData((ScriptObject) node.slots[3])) {
                    setIntSlot0(1, 8, node);
                }
                // Reading. A non-zero stream mode means content exists. The first int is compared
                // with the expected version in int slot 3, and the second is kept in int slot 4 as
                // the stored counter; these reads must stay in the order of the two writes in
                // state 7. On a matching version each of the int slot 0 children in slot 2 is
                // filled from the stream; otherwise the children are reset and the result becomes
                // 2. Either way the stream is closed and the state becomes 6.
                if (getIntSlot0(1, node) == 8) {
                    if (((ScriptObject) node.slots[3]).mode != 0) {
                        int version = Engine.readRecordInt((ScriptObject) node.slots[3]);
                        setIntSlot0(4, Engine.readRecordInt((ScriptObject) node.slots[3]), node);
                        if (version == getIntSlot0(3, node)) {
                            for (int i = 0; i < getIntSlot0(0, node); i++) {
                                copyOperands((ScriptObject) node.slots[3], ((ScriptObject[]) node.slots[2])[i]);
                            }
                        } else {
                            resetChildren(node);
                            setIntSlot0(2, 2, node);
                        }
                    } else {
                        resetChildren(node);
                        setIntSlot0(2, 2, node);
                    }
                    Engine.closeStream((ScriptObject) node.slots[3]);
                    setIntSlot0(1, 6, node);
                }
                if (getIntSlot0(1, node) == 4 && hasData((ScriptObject) node.slots[3])) {
                    setIntSlot0(1, 7, node);
                }
                // Writing. The header is the version from int slot 3 followed by the counter from
                // int slot 4 plus one, which is also stored back, so a counter of 5 is saved and
                // kept as 6. Every child in slot 2 is then written in index order, the order the
                // read path expects.
                if (getIntSlot0(1, node) == 7) {
                    ScriptObject stream = (ScriptObject) node.slots[3];
                    writeInt(getIntSlot0(3, node), stream);
                    ScriptObject target = (ScriptObject) node.slots[3];
                    int seed = getIntSlot0(4, node) + 1;
                    setIntSlot0(4, seed, node);
                    writeInt(seed, target);
                    for (int i = 0; i < getIntSlot0(0, node); i++) {
                        writeInstruction((ScriptObject) node.slots[3], ((ScriptObject[]) node.slots[2])[i]);
                    }
                    Engine.closeStream((ScriptObject) node.slots[3]);
                    setIntSlot0(1, 6, node);
                    node.slots[3] = null;
                    // After the writer is closed, the store is reopened for reading only to
                    // inspect the stream's mode; a mode of 0 means nothing was persisted.
                    ScriptObject reader = new ScriptObject((ScriptObject) node.slots[4], (byte) 0, Engine.getRecordSize(node), 1);
                    node.slots[3] = reader;
                    short hasContent = ((ScriptObject) node.slots[3]).mode;
                    Engine.closeStream((ScriptObject) node.slots[3]);
                    if (hasContent == 0) {
                        // nothing was written back, so the empty store is removed
                        ScriptObject store = (ScriptObject) node.slots[4];
                        // Errors from the delete are swallowed, and the result code becomes 0 and
                        // the state 0 whether or not the delete succeeded.
                        try {
                            RecordStore.deleteRecordStore(Engine.getStoreName(store));
                        } catch (Throwable ex) {}
                        node.slots[3] = null;
                        setIntSlot0(2, 0, node);
                        setIntSlot0(1, 0, node);
                        syncFromRoot((ScriptObject) node.slots[1]);
                    }
                }
                // State 6 waits until hasData no longer reports true for the closed stream, then
                // drops the stream, returns to state 0 and syncs the node in slot 1. A result code
                // of 4 at that moment is turned into 3, and every other code is left as set
                // earlier.
                if (getIntSlot0(1, node) == 6 && !hasData((ScriptObject) node.slots[3])) {
                    if (getIntSlot0(2, node) == 4) {
                        setIntSlot0(2, 3, node);
                    }
                    node.slots[3] = null;
                    setIntSlot0(1, 0, node);
                    syncFromRoot((ScriptObject) node.slots[1]);
                }
                return;
            case 7:
            case 149:
            case 219:
                // Repeating emitter. Its phase is in short slot 7, the countdown in int6 slot 3,
                // the period in int6 slot 2 and the two emit arguments in int6 slots 0 and 1.
                // Phases 0 and 1 wait out the initial delay, and phases other than 0 to 2 do
                // nothing.
                switch ((byte) getShortSlot0(7, node)) {
                    case 0:
                    case 1:
                        // When the delay runs out, the phase becomes 2 and control breaks out to
                        // the repeat loop, which subtracts elapsed again, so the overshoot carries
                        // over: a delay of 30 with elapsed 50 leaves the countdown at -20 and
                        // emits at once.
                        if (getIntSlot6(3, node) <= elapsed) {
                            Engine.setShortSlot(7, (short) 2, node);
                            break;
                        }
                        setIntSlot6(3, getIntSlot6(3, node) - elapsed, node);
                        return;
                    case 2:
                        break;
                    default:
                        return;
                }
                setIntSlot6(3, getIntSlot6(3, node) - elapsed, node);
                // Emits once per whole period that has passed, so a frame longer than the period
                // fires several times. With countdown 10, elapsed 250 and period 100, the
                // countdown goes -240, -140, -40 with three emits and ends at 60. The period must
                // be positive for the loop to end.
                while (getIntSlot6(3, node) <= 0) {
                    Engine.emit(getIntSlot6(0, node), getIntSlot6(1, node), node);
                    setIntSlot6(3, getIntSlot6(3, node) + getIntSlot6(2, node), node);
                    // Only tag 149 with a scroll bar in slot 8 and short slot 8 still 0 resets and
                    // updates the bar; setting short slot 8 to 1 limits this to the first emit.
                    if (node.tag != 149 || node.slots[8] == null || getShortSlot0(8, node) != 0) {
                        continue;
                    }
                    ScriptObject scrollBar = (ScriptObject) node.slots[8];
                    Engine.resetScroll(scrollBar);
                    updateScrollBars(scrollBar);
                    Engine.setShortSlot(8, (short) 1, node);
                }
                return;
            case 11:
            case 17:
            case 20:
            case 34:
            case 39:
            case 51:
            case 66:
            case 85:
            case 86:
            case 94:
            case 109:
            case 110:
            case 121:
            case 136:
            case 147:
            case 174:
            case 184:
            case 186:
            case 193:
            case 195:
            case 201:
            case 216:
            case 225:
            case 230:
            case 233:
            case 237:
            case 244:
                // For all of these tags the whole step is decrementOrStop.
                decrementOrStop(node);
                return;
            case 22:
                // Countdown in int slot 1 that stands still while isPaused reports true. It keeps
                // going below zero, so setDone(true) is repeated on every unpaused call once the
                // value is at or under 0.
                if (!Engine.isPaused(node)) {
                    setIntSlot0(1, getIntSlot0(1, node) - elapsed, node);
                    if (getIntSlot0(1, node) <= 0) {
                        Engine.setDone(true, node);
                    }
                }
                return;
            case 33:
                {
                    // Multi-step task kept in slot 11, whose step is read with Engine.getStep and
                    // advanced with setModeByKind. Tag 226 tasks skip the steps. The node
                    // completes, syncing itself and clearing slot 11, only once the task's mode
                    // field is non-zero.
                    ScriptObject task = null;
                    if (node.slots[11] != null) {
                        task = (ScriptObject) node.slots[11];
                    }
                    if (task.tag != 226) {
                        ScriptObject current = task;
                        ScriptObject root = Engine.getRoot();
                        ScriptObject buffer = (ScriptObject) root.slots[18];
                        ScriptObject scalar = getTwentyTwo(root);
                        // Step 0 waits for hasPending on the object from getFifteen of the root,
                        // then emits frame ops for the root's slot 18 buffer and moves to step 1.
                        // Step 1 waits until that buffer is ready and then activates it.
                        if (Engine.getStep(task) == 0 && hasPending(getFifteen(root))) {
                            emitFrameOps(buffer);
                            setModeByKind(1, task);
                        }
                        if (Engine.getStep(current) == 1) {
                            if (isReady(buffer)) {
                                setActive(true, buffer);
                                setModeByKind(2, current);
                            }
                        } else if (Engine.getStep(current) == 2) {
                            // Step 2 merges two sources held in slots 1 and 2 of the root's slot
                            // 10 object, whose int slot 0 is its own state. State 3 resets both
                            // sources, writes 1 to their int slot 1 and 4 to their int slot 2,
                            // runs an immediate zero-time update on the node each keeps in slot 1,
                            // and moves to state 2.
                            ScriptObject axisQueue = (ScriptObject) root.slots[10];
                            ScriptObject firstSource = (ScriptObject) axisQueue.slots[1];
                            ScriptObject secondSource = (ScriptObject) axisQueue.slots[2];
                            if (getIntSlot0(0, axisQueue) == 3) {
                                resetChildren(firstSource);
                                setIntSlot0(1, 1, firstSource);
                                setIntSlot0(2, 4, firstSource);
                                update(0, 0, (ScriptObject) firstSource.slots[1]);
                                resetChildren(secondSource);
                                setIntSlot0(1, 1, secondSource);
                                setIntSlot0(2, 4, secondSource);
                                update(0, 0, (ScriptObject) secondSource.slots[1]);
                                setIntSlot0(0, 2, axisQueue);
                            }
                            if (getIntSlot0(0, axisQueue) == 2) {
                                // State 2 compares the select values of both sources. A 4 on
                                // either side means wait, leaving everything as it is; a 0 on
                                // either side sets state 0, which ends the step without copying.
                                int firstMode = getSelectValue(firstSource);
                                int secondMode = getSelectValue(secondSource);
                                if (firstMode != 4 && secondMode != 4) {
                                    if (firstMode != 0 && secondMode != 0) {
                                        // A winner is chosen when both report 3 or either reports
                                        // 2. Otherwise, for example with 1 and 3, each source
                                        // reporting 1 is reset and restarted with 2 in int slot 1,
                                        // while the other keeps going.
                                        if (firstMode == 3 && secondMode == 3 || firstMode == 2 || secondMode == 2) {
                                            ScriptObject firstChoice = (ScriptObject) axisQueue.slots[1];
                                            ScriptObject secondChoice = (ScriptObject) axisQueue.slots[2];
                                            ScriptObject best = firstChoice;
                                            ScriptObject alt = secondChoice;
                                            int bestMode = getSelectValue(firstChoice);
                                            int altMode = getSelectValue(secondChoice);
                                            if (bestMode == 3 && altMode == 3) {
                                                // When both are at 3, the larger int slot 4 wins: 7
                                                // against 9 makes the second source the winner, and
                                                // on a tie the first stays. A 2 on the first with a
                                                // 3 on the second also hands the win to the second;
                                                // every other mix keeps the first.
                                                if (getIntSlot0(4, firstChoice) < getIntSlot0(4, secondChoice)) {
                                                    best = secondChoice;
                                                    alt = firstChoice;
                                                }
                                            } else if (bestMode == 2 && altMode == 3) {
                                                best = secondChoice;
                                                alt = firstChoice;
                                            }
                                            // writeToBytes receives the loser's slot 4 followed by
                                            // the winner's slot 4. Afterwards slot 1 holds the
                                            // winner, slot 2 ends up null, and state 1 makes the
                                            // code below copy from the winner.
                                            writeToBytes((ScriptObject) alt.slots[4], (ScriptObject) best.slots[4]);
                                            axisQueue.slots[1] = best;
                                            axisQueue.slots[2] = alt;
                                            axisQueue.slots[2] = null;
                                            setIntSlot0(0, 1, axisQueue);
                                        } else {
                                            if (firstMode == 1) {
                                                resetChildren(firstSource);
                                                setIntSlot0(1, 2, firstSource);
                                                setIntSlot0(2, 4, firstSource);
                                                update(0, 0, (ScriptObject) firstSource.slots[1]);
                                            }
                                            if (secondMode == 1) {
                                                resetChildren(secondSource);
                                                setIntSlot0(1, 2, secondSource);
                                                setIntSlot0(2, 4, secondSource);
                                                update(0, 0, (ScriptObject) secondSource.slots[1]);
                                            }
                                        }
                                    } else {
                                        setIntSlot0(0, 0, axisQueue);
                                    }
                                }
                            }
                            // State 1 copies the operands of child 0 of the winning source into
                            // the root's scalar from getTwentyTwo before going to step 3. State 0
                            // goes to step 3 with nothing copied, and any other state keeps the
                            // task in step 2 for another frame.
                            int queueState = getIntSlot0(0, axisQueue);
                            if (queueState == 1) {
                                copyOperands(Engine.childAt(0, (ScriptObject) ((ScriptObject) root.slots[10]).slots[1]), scalar);
                                setModeByKind(3, current);
                            } else if (queueState == 0) {
                                setModeByKind(3, current);
                            }
                        }
                        // Step 3 closes the dialog in root slot 23, sends event -105 to the root's
                        // event target and sets the task's mode to 1, which the check below turns
                        // into the node's completion in this same call.
                        if (Engine.getStep(current) == 3) {
                            closeDialog((ScriptObject) root.slots[23]);
                            Engine.sendEvent(-105, getEventTarget(root));
                            current.mode = 1;
                        }
                    }
                    if (task.mode != 0) {
                        syncFromRoot(node);
                        node.slots[11] = null;
                    }
                    return;
                }
            case 38:
            case 90:
            case 161:
            case 168:
            case 200:
                // Pure forwarding: the node in slot 5 receives the same time and elapsed values.
                update(time, elapsed, (ScriptObject) node.slots[5]);
                return;
            case 50:
                // Date display that is refreshed only while the panel in slot 1 is ready. Int
                // slots 0, 2 and 1 cache the last phase index, month and row, so assignChild and
                // layoutRow run only when a value changes.
                if (isReady((ScriptObject) node.slots[1])) {
                    int phase = Engine.getPhaseIndex(getBufferNode(Engine.getWorld(Engine.getRoot())));
                    if (phase != getIntSlot0(0, node)) {
                        ScriptObject icon = (ScriptObject) ((ScriptObject) node.slots[1]).slots[11];
                        assignChild(Engine.getFrame(phase), icon);
                        setIntSlot0(0, phase, node);
                    }
                    ScriptObject buffer = getBufferNode(Engine.getWorld(Engine.getRoot()));
                    // The month index is the date modulo 12 and selects one of the labels in the
                    // panel's slot 10 array; a date of 27 gives index 3, so the array must hold
                    // twelve entries.
                    int month = Engine.getDate(buffer) % 12;
                    int row = getTwoValue(buffer);
                    if (month != getIntSlot0(2, node)) {
                        ScriptObject panel = (ScriptObject) node.slots[1];
                        ScriptObject label = (ScriptObject) panel.slots[12];
                        assignChild(((ScriptObject[]) panel.slots[10])[month], label);
                        setIntSlot0(2, month, node);
                    }
                    if (row != getIntSlot0(1, node)) {
                        layoutRow(row, (ScriptObject) node.slots[1]);
                        setIntSlot0(1, row, node);
                    }
                }
                return;
            case 57:
                {
                    // Scene setup driven by short slot 0 through phases 1 to 4. The node's mode is
                    // recomputed on every call as 1 when the world has no city and 0 otherwise,
                    // and it decides whether a new view is created or the world's view is reused.
                    ScriptObject world = Engine.getWorld(Engine.getRoot());
                    int noCity;
                    if (!hasCity(world)) {
                        noCity = 1;
                    } else {
                        noCity = 0;
                    }
                    node.mode = (short) noCity;
                    ScriptObject first = (ScriptObject) node.slots[2];
                    ScriptObject view = (ScriptObject) node.slots[3];
                    ScriptObject overlay = (ScriptObject) node.slots[6];
                    ScriptObject panel = (ScriptObject) node.slots[4];
                    // The view, overlay and panel locals are read before the switch, so the view
                    // placed in slot 3 by phase 1 is only seen from the next call on.
                    switch ((byte) getShortSlot0(0, node)) {
                        case 1:
                            if (node.mode != 0) {
                                ScriptObject created = new ScriptObject(0, first, false);
                                node.slots[3] = created;
                            } else {
                                ScriptObject existing = Engine.getView(world);
                                node.slots[3] = existing;
                            }
                            Engine.setShortSlot(0, (short) 2, node);
                            return;
                        // Phase 2 emits frame ops for the first object, the panel and the overlay,
                        // and for the view only when it was newly created.
                        case 2:
                            emitFrameOps(first);
                            if (node.mode != 0) {
                                emitFrameOps(view);
                            }
                            emitFrameOps(panel);
                            emitFrameOps(overlay);
                            Engine.setShortSlot(0, (short) 3, node);
                            return;
                        case 3:
                            // Phase 3 waits until all four objects are ready. With a reused view,
                            // its position is copied into int values 2 and 3 of the node before
                            // resetPosition runs, so the saved coordinates are the ones from
                            // before the reset. The holder in slot 7 then receives the view's
                            // position through applyState, and the phase becomes 4.
                            if (isReady(view) && isReady(overlay) && isReady(panel) && isReady(first)) {
                                Engine.commit(first);
                                if (node.mode != 0) {
                                    Engine.commit(view);
                                    Engine.setSource(null, view);
                                    Engine.setLocked(false, view);
                                } else {
                                    ScriptObject position = Engine.getPosition((ScriptObject) node.slots[3]);
                                    Engine.setIntValue(2, Engine.getX(position), node);
                                    Engine.setIntValue(3, getIntValue(position), node);
                                    Engine.resetPosition(Engine.getPosition(view));
                                }
                                Engine.commit(panel);
                                Engine.commit(overlay);
                                ScriptObject position = Engine.getPosition(view);
                                ScriptObject holder = (ScriptObject) node.slots[7];
                                applyState(Engine.getX(position), getIntValue(position), 1, true, holder);
                                Engine.setShortSlot(0, (short) 4, node);
                                return;
                            }
                            break;
                        case 4:
                            // Phase 4 is terminal and syncs the node in slot 5 on every call,
                            // while a phase 3 that is not yet ready simply returns.
                            syncFromRoot((ScriptObject) node.slots[5]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 69:
                // Short slot 6 acts as a one-frame signal: it is cleared on every call and set to
                // 1 only on the call where the slot 18 tick reports true. A true tick on slot 17
                // instead clears the highlight and refreshes the root.
                runTimeline(time, elapsed, node);
                Engine.setShortSlot(6, (short) 0, node);
                if (Engine.tick(elapsed, (ScriptObject) node.slots[18])) {
                    setHighlight(false, node);
                    Engine.setShortSlot(6, (short) 1, node);
                }
                if (Engine.tick(elapsed, (ScriptObject) node.slots[17])) {
                    setHighlight(false, node);
                    refresh(true, Engine.getRoot());
                }
                return;
            case 72:
                {
                    // Keyframe track. Slot 3 holds the short frame table: entry 1 is the channel
                    // count, entry 4 switches interpolation on when 1, entry 5 is the loop length,
                    // and key times start at entry 7. Slot 2 holds the int value array and slot 1
                    // the target; without a target nothing is computed.
                    if (node.slots[1] == null) {
                        return;
                    }
                    short[] frames = (short[]) node.slots[3];
                    int[] values = (int[]) node.slots[2];
                    int frameTime = time;
                    short channels = frames[1];
                    short loopLength = frames[5];
                    int[] buffer = counts;
                    // A non-zero loop length wraps time into the range from 0 up to the length.
                    // Java's % keeps the sign of the dividend, so negative results are shifted up:
                    // -250 with length 1000 becomes 750. A length of 0 uses time unwrapped.
                    if (loopLength != 0) {
                        int wrapped = time % loopLength;
                        if (wrapped < 0) {
                            wrapped += loopLength;
                        }
                        frameTime = wrapped;
                    }
                    int frame = findFrame(frameTime, frames);
                    loadFrame(frame, buffer, 0, frames);
                    if (frames[4] == 1) {
                        // interpolate between this key frame and the next one
                        loadFrame(frame + 1, buffer, 4, frames);
                        // When the start key index is greater than the end key index, the segment
                        // crosses the loop end, so the end time, and if needed the frame time,
                        // move one loop forward. With length 1000, keys at 900 and 100 and frame
                        // time 50, the frame time becomes 1050 and the end time 1100, giving a
                        // span of 200.
                        int startKey = Engine.frameIndex(frame, frames);
                        int endKey = Engine.frameIndex(frame + 1, frames);
                        short startTime = frames[7 + startKey];
                        int endTime = frames[7 + endKey];
                        if (startKey > endKey) {
                            if (frameTime < endTime) {
                                frameTime += loopLength;
                            }
                            endTime += loopLength;
                        }
                        // Linear blend: start value times (end - t) plus next value times (t -
                        // start), divided by the span, with half the span as rounding bias.
                        // Continuing the example with values 0 and 200 gives 50*0 + 150*200 =
                        // 30000, plus 100 is 30100, and divided by 200 is 150. For negative sums
                        // the bias is one less than minus half, so halves round upward on both
                        // sides: 1.5 becomes 2 and -1.5 becomes -1. A zero span leaves the start
                        // key's values.
                        int span = endTime - startTime;
                        if (span != 0) {
                            int half = span >> 1;
                            int absHalf = half;
                            if (half < 0) {
                                absHalf = -half;
                            }
                            int rounding = absHalf;
                            for (int channel = 0; channel < channels; channel++) {
                                int weighted = (endTime - frameTime) * buffer[channel] + (frameTime - startTime) * buffer[4 + channel];
                                int bias;
                                if (weighted < 0) {
                                    bias = -rounding + 1;
                                } else {
                                    bias = rounding;
                                }
                                buffer[channel] = (weighted + bias) / span;
                            }
                        }
                    }
                    // The current values are published into the first channel-count entries of the
                    // slot 2 array, where entries 8 to 11 hold the last values that were applied.
                    for (int channel = 0; channel < channels; channel++) {
                        values[channel] = buffer[channel];
                    }
                    if (node.slots[1] == null) {
                        return;
                    }
                    // On the first run, while the phase is 0, applyFrame is called once with false
                    // ahead of the regular application below, and the phase is set to 1 so this
                    // happens only once.
                    if ((byte) node.phase == 0) {
                        ScriptObject target = (ScriptObject) node.slots[1];
                        applyFrame(getIntSlot0(0, node), false, node, target);
                        node.phase = 1;
                    }
                    int changed;
                    // While state is 0 the values are always applied. After that they are applied
                    // only when one of the first four entries differs from its copy at 8 to 11, so
                    // the cache covers four channels at most. After applying, the copies are
                    // refreshed and state becomes 1.
                    if ((byte) node.state != 0) {
                        int k = 0;
                        while (true) {
                            if (k >= 4) {
                                changed = 0;
                                break;
                            }
                            if (((int[]) node.slots[2])[8 + k] != ((int[]) node.slots[2])[k]) {
                                changed = 1;
                                break;
                            }
                            k++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        ScriptObject target = (ScriptObject) node.slots[1];
                        applyFrame(getIntSlot0(0, node), true, node, target);
                        for (int k = 0; k < 4; k++) {
                            ((int[]) node.slots[2])[8 + k] = ((int[]) node.slots[2])[0 + k];
                        }
                        node.state = 1;
                    }
                    return;
                }
            case 75:
                // Once the node is ready, it is committed, the root's slot 18 buffer is
                // deactivated, and the node is activated and synced, all in one call.
                if (isReady(node)) {
                    Engine.commit(node);
                    setActive(false, (ScriptObject) Engine.getRoot().slots[18]);
                    setActive(true, node);
                    syncFromRoot(node);
                }
                return;
            case 91:
            case 164:
                // Besides decrementOrStop, int slot 5 counts down. On reaching zero or less, the
                // node in slot 5 is synced, the counter is set to 0 and event -106 is fired. The
                // counter then stays at 0, so each later call reaches zero again and repeats these
                // actions.
                decrementOrStop(node);
                setIntSlot0(5, getIntSlot0(5, node) - elapsed, node);
                if (getIntSlot0(5, node) <= 0) {
                    syncFromRoot((ScriptObject) node.slots[5]);
                    setIntSlot0(5, 0, node);
                    fireEvent(-106, node);
                }
                return;
            case 99:
                {
                    // Group clock with a 16.16 speed in int slot 1, a carried fraction in int slot
                    // 0 and the local time in int slot 2. A speed of exactly 65536 passes elapsed
                    // through unchanged. For this tag the halt test uses isFrozen.
                    int step = elapsed;
                    boolean halted;
                    if (node.tag != 99) {
                        halted = Engine.isHalted(node);
                    } else {
                        halted = Engine.isFrozen(node);
                    }
                    if (!halted) {
                        int unitSpeed;
                        if (getIntSlot0(1, node) == 65536) {
                            unitSpeed = 1;
                        } else {
                            unitSpeed = 0;
                        }
                        if (unitSpeed == 0) {
                            // scale the elapsed time by the 16.16 speed and keep the fraction for the next step
                            int scaled = (int) (((long) elapsed << 16) * getIntSlot0(1, node) >> 16) + getIntSlot0(0, node);
                            setIntSlot0(0, scaled - ((step = scaled >> 16) << 16), node);
                        }
                        setIntSlot0(2, getIntSlot0(2, node) + step, node);
                        int localTime = getIntSlot0(2, node);
                        // The size is sampled before the loop while the loop bound re-reads the
                        // vector, so children added during this pass are still updated, with the
                        // local time and a step of 0. Null entries are skipped.
                        int size = ((Vector) node.slots[1]).size();
                        for (int k = 0; k < ((Vector) node.slots[1]).size(); k++) {
                            ScriptObject child = (ScriptObject) ((Vector) node.slots[1]).elementAt(k);
                            if (child != null) {
                                if (k >= size) {
                                    step = 0;
                                }
                                update(localTime, step, child);
                            }
                        }
                    }
                    // A non-zero mode means entries were nulled out. Compaction moves the last
                    // element into each hole, so order is not kept: for [A, null, B, C] the hole
                    // gets C and the tail is dropped, leaving [A, C, B]. Trailing nulls are
                    // consumed the same way until no null remains.
                    if (node.mode != 0) {
                        // fill removed entries with the last element and shrink the list
                        Vector children = (Vector) node.slots[1];
                        while (true) {
                            int index = children.indexOf(null);
                            if (index == -1) {
                                break;
                            }
                            children.setElementAt((ScriptObject) children.elementAt(children.size() - 1), index);
                            children.removeElementAt(children.size() - 1);
                        }
                        node.mode = 0;
                        return;
                    }
                    return;
                }
            case 116:
                // Loader whose progress is in node.state and which advances only while the node is
                // ready. State 0 prepares the node and creates the object in slot 2 from slot 1,
                // using a property read from slot 5's slot 1, or 0 when that is absent. State 1
                // fills slot 3, state 2 wires it up and state 3 activates. Each state returns
                // after its work, so one call runs at most one of them.
                if (isReady(node)) {
                    if (3 == (byte) node.state) {
                        Engine.commit(node);
                        Engine.activate(node);
                        syncFromRoot((ScriptObject) node.slots[4]);
                        return;
                    }
                    if ((byte) node.state == 0) {
                        Engine.commit((ScriptObject) node.slots[5]);
                        int property = 0;
                        if (((ScriptObject) node.slots[5]).slots[1] != null) {
                            property = Engine.getProperty(1, (ScriptObject) ((ScriptObject) node.slots[5]).slots[1]);
                        }
                        Engine.prepare(node);
                        ScriptObject created = new ScriptObject(property, (ScriptObject) node.slots[1], true);
                        node.slots[2] = created;
                        emitFrameOps(node);
                        node.state = 1;
                        return;
                    }
                    if (1 == (byte) node.state) {
                        Engine.commit((ScriptObject) node.slots[1]);
                        Engine.commit((ScriptObject) node.slots[2]);
                        // A non-zero mode restores from the stream found as child 2 of slot 1 of
                        // the root's slot 10 object; otherwise a fresh object is made. The reads
                        // below define the record layout: every field is consumed in a fixed
                        // order, and absent parts are skipped with a fixed number of byte reads,
                        // so adding, removing or reordering any read shifts everything after it.
                        if (node.mode != 0) {
                            ScriptObject source = Engine.childAt(2, (ScriptObject) ((ScriptObject) Engine.getRoot().slots[10]).slots[1]);
                            ScriptObject owner = (ScriptObject) node.slots[2];
                            ScriptObject loaded = new ScriptObject(node, false, 218);
                            setIntSlot0(1, Engine.readInt(source), loaded);
                            setIntSlot0(2, readByte(source), loaded);
                            setIntSlot0(3, Engine.readInt(source), loaded);
                            int loadedFlag;
                            if (readByte(source) == 1) {
                                loadedFlag = 1;
                            } else {
                                loadedFlag = 0;
                            }
                            loaded.mode = (short) loadedFlag;
                            setIntSlot0(0, readByte(source), loaded);
                            loaded.flags = readByte(source);
                            ScriptObject stats = new ScriptObject(235);
                            for (int k = 0; k < 5; k++) {
                                ((int[]) stats.slots[5])[k] = Engine.readShort(source);
                                ((int[]) stats.slots[8])[k] = readByte(source);
                                ((int[]) stats.slots[7])[k] = readByte(source);
                            }
                            initialize(stats);
                            loaded.slots[1] = stats;
                            ScriptObject settings = new ScriptObject(166);
                            setIntSlot0(1, Engine.readShort(source), settings);
                            settings.state = readByte(source);
                            int settingsFlag;
                            if (readByte(source) == 1) {
                                settingsFlag = 1;
                            } else {
                                settingsFlag = 0;
                            }
                            settings.mode = (short) settingsFlag;
                            setIntSlot0(0, readByte(source), settings);
                            loaded.slots[7] = settings;
                            ScriptObject roster = new ScriptObject(63);
                            byte memberCount = readByte(source);
                            // The roster block always has 40 entries of three byte reads. Only the
                            // first memberCount become members, their three constructor arguments
                            // read left to right as Java evaluates them; with 5 members, the other
                            // 35 entries are consumed as 105 skipped reads. Int slots 0 and 1 of
                            // the roster both end up as memberCount.
                            for (int k = 0; k < 40; k++) {
                                if (k < memberCount) {
                                    ((ScriptObject[]) roster.slots[1])[k] = new ScriptObject(loaded, readByte(source), readByte(source), readByte(source), true, true);
                                    setIntSlot0(1, getIntSlot0(1, roster) + 1, roster);
                                } else {
                                    for (int skip = 0; skip < 3; skip++) {
                                        readByte(source);
                                    }
                                }
                            }
                            setIntSlot0(0, memberCount, roster);
                            setIntSlot0(1, memberCount, roster);
                            loaded.slots[8] = roster;
                            ScriptObject events = new ScriptObject(89);
                            // The event part is present when the flag read is 1; otherwise ten
                            // byte reads skip its space. One more byte then fills the events' byte
                            // array, followed by state, phase, int slot 1, a mode flag that is 1
                            // only for a byte of 1, and int slot 0.
                            if (readByte(source) == 1) {
                                ScriptObject event = new ScriptObject(readByte(source), 47);
                                setIntSlot0(4, Engine.readShort(source), event);
                                setIntSlot0(5, Engine.readShort(source), event);
                                event.mode = readByte(source);
                                setIntSlot0(2, readByte(source), event);
                                setIntSlot0(3, readByte(source), event);
                                setIntSlot0(1, readByte(source), event);
                                setIntSlot0(0, readByte(source), event);
                                events.slots[2] = event;
                            } else {
                                for (int skip = 0; skip < 10; skip++) {
                                    readByte(source);
                                }
                            }
                            for (int k = 0; k < 1; k++) {
                                ((byte[]) events.slots[1])[k] = readByte(source);
                            }
                            events.state = readByte(source);
                            events.phase = readByte(source);
                            setIntSlot0(1, readByte(source), events);
                            int eventsFlag;
                            if (readByte(source) == 1) {
                                eventsFlag = 1;
                            } else {
                                eventsFlag = 0;
                            }
                            events.mode = (short) eventsFlag;
                            setIntSlot0(0, readByte(source), events);
                            loaded.slots[5] = events;
                            ScriptObject map = new ScriptObject(node, false, 12);
                            ScriptObject buildings = new ScriptObject(152);
                            int total = 0;
                            // Three item categories each start with a short count and build items
                            // of a different type. Each item reads its operands, then four bytes,
                            // is bound to the loaded object and is registered with the owner in
                            // slot 2.
                            for (int category = 0; category < 3; category++) {
                                short count = Engine.readShort(source);
                                ((short[]) buildings.slots[5])[category] = count;
                                for (int k = 0; k < count; k++) {
                                    ScriptObject item = null;
                                    switch ((byte) category) {
                                        case 0:
                                            item = new ScriptObject(Engine.getResources(Engine.getWorld(Engine.getRoot())), 97);
                                            break;
                                        case 1:
                                            item = new ScriptObject(Engine.getResources(Engine.getWorld(Engine.getRoot())), 217);
                                            break;
                                        case 2:
                                            item = new ScriptObject(Engine.getResources(Engine.getWorld(Engine.getRoot())), 119);
                                            break;
                                        default:
                                            break;
                                    }
                                    copyOperands(source, item);
                                    setValue(1, (int) readByte(source), item);
                                    item.phase = (short) readByte(source);
                                    item.flags = readByte(source);
                                    setValue(0, (int) readByte(source), item);
                                    bindOwner(loaded, true, item);
                                    ((ScriptObject[][]) buildings.slots[4])[category][k] = item;
                                    Engine.registerWith(item, owner);
                                }
                                total += count;
                            }
                            // skip the unused entries of the fixed-size block
                            for (; total < 200; total++) {
                                for (int skip = 0; skip < 6; skip++) {
                                    readByte(source);
                                }
                            }
                            map.slots[0] = buildings;
                            ScriptObject buildingList = (ScriptObject) map.slots[0];
                            ScriptObject grid = new ScriptObject(79);
                            // Grid header: the cell count, the occupied count, and a third short
                            // whose difference from the cell count gives the blocked count,
                            // followed by seven per-type counts and two bytes. With 10 cells and a
                            // third value of 7, three cells are blocked.
                            short cellCount = Engine.readShort(source);
                            short occupiedCount = Engine.readShort(source);
                            int blockedCount = cellCount - Engine.readShort(source);
                            int[] typeCounts = new int[7];
                            for (int k = 0; k < 7; k++) {
                                typeCounts[k] = Engine.readShort(source);
                            }
                            setIntSlot0(4, readByte(source), grid);
                            setIntSlot0(3, readByte(source), grid);
                            allocateCells(cellCount, grid);
                            // Structures from category 2 and residents from category 0 are laid
                            // onto the cells separately, each starting at cell 0 and covering
                            // getCount consecutive cells per item; category 1 items are not placed
                            // on the grid. Cell types are then assigned in runs, type 0 first,
                            // with typeCounts giving the length of each run.
                            ScriptObject[] structures = ((ScriptObject[][]) buildingList.slots[4])[2];
                            short structureCount = ((short[]) buildingList.slots[5])[2];
                            int structureCell = 0;
                            for (int k = 0; k < structureCount; k++) {
                                ScriptObject structure = structures[k];
                                for (int m = 0; m < Engine.getCount(structure); m++) {
                                    ((Tile[]) grid.slots[1])[structureCell++].structure = structure;
                                }
                            }
                            ScriptObject[] residents = ((ScriptObject[][]) buildingList.slots[4])[0];
                            short residentCount = ((short[]) buildingList.slots[5])[0];
                            int residentCell = 0;
                            for (int k = 0; k < residentCount; k++) {
                                ScriptObject resident = residents[k];
                                for (int m = 0; m < Engine.getCount(resident); m++) {
                                    ((Tile[]) grid.slots[1])[residentCell++].resident = resident;
                                }
                            }
                            int typeCell = 0;
                            for (int type = 0; type < 7; type++) {
                                for (int k = 0; k < typeCounts[type]; k++) {
                                    Engine.setCellType((byte) type, ((Tile[]) grid.slots[1])[typeCell++]);
                                }
                            }
                            // Both flag passes count back from the last cell. Flag 24 goes to
                            // those of the last occupiedCount cells that hold a structure, and
                            // flag 28 to the last blockedCount cells, so with ten cells and three
                            // blocked, cells 9, 8 and 7 get flag 28.
                            for (int k = 0; k < occupiedCount; k++) {
                                int at = Engine.getCount(grid) - k - 1;
                                Tile tile = ((Tile[]) grid.slots[1])[at];
                                if (tile.structure != null) {
                                    Engine.setFlag(24, true, tile.attributes);
                                }
                            }
                            for (int k = 0; k < blockedCount; k++) {
                                int at = Engine.getCount(grid) - k - 1;
                                Engine.setFlag(28, true, ((Tile[]) grid.slots[1])[at].attributes);
                            }
                            markDirty(true, grid);
                            initialize(grid);
                            map.slots[1] = grid;
                            loaded.slots[2] = map;
                            // The remaining sections follow the same pattern. A header takes four
                            // bytes. Two stores follow, each with a presence flag, then either an
                            // item read through copyOperands or a fixed skip of three or four
                            // bytes, then fixed arrays of 39, 20 and five triples of byte reads. A
                            // trailer comes last, whose optional item takes one byte.
                            ScriptObject sections = new ScriptObject(false, 78);
                            sections.mode = readByte(source);
                            sections.state = readByte(source);
                            ScriptObject header = new ScriptObject(151);
                            header.phase = readByte(source);
                            header.state = readByte(source);
                            header.flags = readByte(source);
                            int headerFlag;
                            if (readByte(source) == 1) {
                                headerFlag = 1;
                            } else {
                                headerFlag = 0;
                            }
                            header.mode = (short) headerFlag;
                            sections.slots[0] = header;
                            ScriptObject primaryStore = new ScriptObject(178);
                            if (readByte(source) == 1) {
                                ScriptObject storedItem = new ScriptObject(220, 189);
                                copyOperands(source, storedItem);
                                primaryStore.slots[0] = storedItem;
                            } else {
                                for (int skip = 0; skip < 3; skip++) {
                                    readByte(source);
                                }
                            }
                            Engine.setIntValue(0, (int) readByte(source), primaryStore);
                            for (int k = 0; k < 39; k++) {
                                ((int[]) primaryStore.slots[2])[k] = readByte(source);
                            }
                            sections.slots[3] = primaryStore;
                            ScriptObject secondaryStore = new ScriptObject(206);
                            if (readByte(source) == 1) {
                                ScriptObject storedItem = new ScriptObject((byte) 6, 220, 36);
                                copyOperands(source, storedItem);
                                secondaryStore.slots[0] = storedItem;
                            } else {
                                for (int skip = 0; skip < 4; skip++) {
                                    readByte(source);
                                }
                            }
                            secondaryStore.mode = readByte(source);
                            for (int k = 0; k < 20; k++) {
                                ((int[]) secondaryStore.slots[3])[k] = readByte(source);
                            }
                            // These five triples are interleaved per index, so the stream holds
                            // the slot 4, slot 2 and slot 1 values for index 0 before any of index
                            // 1.
                            for (int k = 0; k < 5; k++) {
                                ((int[]) secondaryStore.slots[4])[k] = readByte(source);
                                ((int[]) secondaryStore.slots[2])[k] = readByte(source);
                                ((byte[]) secondaryStore.slots[1])[k] = readByte(source);
                            }
                            sections.slots[1] = secondaryStore;
                            ScriptObject trailer = new ScriptObject(104);
                            if (readByte(source) == 1) {
                                ScriptObject storedItem = new ScriptObject(readByte(source), 98);
                                trailer.slots[0] = storedItem;
                            } else {
                                for (int skip = 0; skip < 1; skip++) {
                                    readByte(source);
                                }
                            }
                            sections.slots[2] = trailer;
                            loaded.slots[3] = sections;
                            node.slots[3] = loaded;
                        } else {
                            ScriptObject fresh = new ScriptObject(node, true, 218);
                            node.slots[3] = fresh;
                        }
                        // After the restore or fresh creation, frame ops are emitted for the node
                        // and the loader waits in state 2 until the node is ready again.
                        emitFrameOps(node);
                        node.state = 2;
                        return;
                    }
                    // State 2 commits the object in slot 3, points the owner in slot 2 at its
                    // roster, and shows either that object or the panel in slot 5 depending on
                    // mode, which is then cleared. State 4 matches none of the states above, so
                    // later ready calls do nothing.
                    if (2 == (byte) node.state) {
                        Engine.commit((ScriptObject) node.slots[3]);
                        ScriptObject owner = (ScriptObject) node.slots[2];
                        Engine.setSource(Engine.getRoster(Engine.getCityData((ScriptObject) node.slots[3])), owner);
                        Engine.setVisible(node.mode != 0, (ScriptObject) node.slots[3]);
                        ScriptObject panel = (ScriptObject) node.slots[5];
                        boolean show;
                        if (node.mode == 0) {
                            show = true;
                        } else {
                            show = false;
                        }
                        Engine.setVisible(show, panel);
                        node.mode = 0;
                        node.state = 4;
                        syncFromRoot((ScriptObject) node.slots[4]);
                    }
                }
                return;
            case 123:
                {
                    int step = elapsed;
                    // Main play loop. Nothing happens while entry 1 of the short array in slot 8
                    // is 0, and elapsed is capped at 500, so one long frame cannot push timers and
                    // animations forward in a single jump.
                    if (((short[]) node.slots[8])[1] == 0) {
                        return;
                    }
                    if (elapsed > 500) {
                        step = 500;
                    }
                    ScriptObject view = (ScriptObject) node.slots[15];
                    // Int slot 5 is held at 2000 while the buffer is suspended and otherwise
                    // counts down by the capped step. onTimeout fires only on the call that
                    // crosses to zero or below, because the countdown is skipped once the value is
                    // not positive; from 2000 with steps of 500 it fires on the fourth call.
                    if (Engine.isSuspended(getBufferNode(Engine.getWorld(Engine.getRoot())))) {
                        setIntSlot0(5, 2000, node);
                    } else if (getIntSlot0(5, node) > 0) {
                        setIntSlot0(5, getIntSlot0(5, node) - step, node);
                        if (getIntSlot0(5, node) <= 0) {
                            onTimeout(node);
                        }
                    }
                    // Two scripted sequences take priority: slot 10 first, and slot 17 when slot
                    // 10 is absent or does not advance. When one advances, it blocks the node and,
                    // if finished, disables slot 21 and dismisses slot 14, and the rest of the
                    // step is skipped for that call. The slot 17 path also refreshes the panel in
                    // slot 12.
                    if (node.slots[10] != null && Engine.advance(time, step, (ScriptObject) node.slots[10])) {
                        setBlocked(true, node);
                        if (Engine.isFinished((ScriptObject) node.slots[10])) {
                            setEnabled(false, (ScriptObject) node.slots[21]);
                            dismiss((ScriptObject) node.slots[14]);
                            return;
                        }
                    } else {
                        if (Engine.advance(time, step, (ScriptObject) node.slots[17])) {
                            setBlocked(true, node);
                            if (Engine.isFinished((ScriptObject) node.slots[17])) {
                                setEnabled(false, (ScriptObject) node.slots[21]);
                                dismiss((ScriptObject) node.slots[14]);
                            }
                            Engine.refreshPanel((ScriptObject) node.slots[12]);
                            return;
                        }
                        // Regular frame: the panel in slot 12 is updated with the capped step,
                        // then at most one overlay is opened, checked in this order. First comes
                        // the dialog requested by shouldOpenDialog. Next, when entry 0 of slot 8
                        // is 0, a dialog of kind 1 or 2 from the session's slot 1. Last, a popup
                        // while the view's buffer is suspended and slot 19 holds no dialog.
                        update(time, step, (ScriptObject) node.slots[12]);
                        ScriptObject buffer = getBufferNode(view);
                        ScriptObject viewNode = (ScriptObject) node.slots[15];
                        if (shouldOpenDialog(node)) {
                            ScriptObject dialog = new ScriptObject(node, (byte) 0, 224);
                            node.slots[19] = dialog;
                            pushOverlay((ScriptObject) node.slots[19], node);
                            node.flags = 1;
                            Engine.setKind((byte) 2, node);
                            refreshOverlay(node);
                        } else if (((short[]) node.slots[8])[0] == 0 && getSession(viewNode).slots[1] != null
                                && Engine.isActive((ScriptObject) getSession(viewNode).slots[1])) {
                            int kind;
                            if (Engine.isPositive((ScriptObject) getSession(viewNode).slots[1])) {
                                kind = 1;
                            } else {
                                kind = 2;
                            }
                            ScriptObject dialog = new ScriptObject(node, (byte) kind, 224);
                            node.slots[19] = dialog;
                            pushOverlay((ScriptObject) node.slots[19], node);
                            Engine.setStateSlot(0, (short) 1, node);
                            refreshOverlay(node);
                        } else if (node.slots[19] == null && Engine.isSuspended(getBufferNode(viewNode))) {
                            // The popup type follows the active panel's state. States 1 or 10,
                            // state 6, and states 2, 11 or 7 each have a fixed type. States 4, 3,
                            // 0, 5 and 9 depend on which of the upper, lower or side panels has
                            // something in slot 0, and any other case leaves popup null.
                            ScriptObject panel = getActivePanel(getBufferNode(Engine.getWorld(Engine.getRoot())));
                            ScriptObject popup;
                            if ((byte) panel.state != 1 && (byte) panel.state != 10) {
                                if ((byte) panel.state == 6) {
                                    popup = new ScriptObject(node, 142);
                                } else if ((byte) panel.state != 2 && (byte) panel.state != 11 && (byte) panel.state != 7) {
                                    if (getUpperPanel(panel).slots[0] != null && (byte) panel.state == 4) {
                                        popup = new ScriptObject(node, 54);
                                    } else if (getUpperPanel(panel).slots[0] != null && (byte) panel.state == 3) {
                                        popup = new ScriptObject(node, false, 215);
                                    } else if (Engine.getLowerPanel(panel).slots[0] != null && (byte) panel.state == 3) {
                                        popup = new ScriptObject(node, true, 215);
                                    } else if (Engine.getSidePanel(panel).slots[0] != null
                                            && ((byte) panel.state == 0 || (byte) panel.state == 5 || (byte) panel.state == 9)) {
                                        popup = new ScriptObject(node, 150);
                                    } else {
                                        popup = null;
                                    }
                                } else {
                                    popup = new ScriptObject(node, 209);
                                }
                            } else {
                                popup = new ScriptObject(node, 134);
                            }
                            node.slots[16] = popup;
                            pushOverlay((ScriptObject) node.slots[16], node);
                            refreshOverlay(node);
                        }
                        // While the buffer is suspended, the view position mode is set to 5 and
                        // slot 14's slot 7 state to 0. Otherwise play resumes when slot 17 has no
                        // queued entries and the node flags are set, or when the buffer has a
                        // queued event, unless the state named by entry 2 of slot 8 is present. A
                        // queued event also restarts the slot 12 animation and is consumed.
                        if (Engine.isSuspended(buffer)) {
                            Engine.getPosition(Engine.getView(view)).mode = 5;
                            ((ScriptObject) ((ScriptObject) node.slots[14]).slots[7]).state = 0;
                        } else {
                            int queued;
                            if (getIntSlot0(0, (ScriptObject) node.slots[17]) > 0) {
                                queued = 1;
                            } else {
                                queued = 0;
                            }
                            if ((queued == 0 && node.flags != 0 || hasQueuedEvent(buffer))
                                    && !Engine.hasState((byte) ((short[]) node.slots[8])[2], node)) {
                                if (hasQueuedEvent(buffer)) {
                                    resetAnimation((ScriptObject) node.slots[12]);
                                    node.flags = 1;
                                    setPending(false, buffer);
                                }
                                setBlocked(false, node);
                                if (isIdle((ScriptObject) node.slots[14])) {
                                    startAnimation((ScriptObject) node.slots[12]);
                                }
                            }
                        }
                        // The date is read before stepping the view's slot 3 so that a change of
                        // date during the step can be seen; on such a change, the node flags and
                        // the slot 12 mode are cleared. Any step that reports true resets the slot
                        // 12 animation.
                        int date = Engine.getDate(buffer);
                        if (Engine.step(step, false, (ScriptObject) view.slots[3])) {
                            if (Engine.getDate(buffer) != date) {
                                node.flags = 0;
                                ((ScriptObject) node.slots[12]).mode = 0;
                            }
                            resetAnimation((ScriptObject) node.slots[12]);
                        }
                        if (Engine.tick(step, Engine.getPosition(Engine.getView((ScriptObject) node.slots[15])))) {
                            Engine.setRunning(false, node);
                        }
                        decrementOrStop(node);
                    }
                    return;
                }
            case 129:
                // Scene switcher. Slot 0 holds the current scene, slot 1 the next, slot 2 an
                // optional extra object, slot 3 a transition in progress, and slot 4 the node
                // synced when idle. A transition at step 4 is begun and moved to 5. At step 5,
                // once complete, slot 2 replaces slot 1, and the previous slot 1 is released.
                if (node.slots[3] != null) {
                    ScriptObject pending = (ScriptObject) node.slots[3];
                    if (Engine.getStep(pending) == 4) {
                        beginTransition(pending);
                        setModeByKind(5, pending);
                    }
                    if (Engine.getStep(pending) == 5 && Engine.isComplete(pending)) {
                        if (node.slots[2] != null) {
                            release((ScriptObject) node.slots[1]);
                            node.slots[1] = (ScriptObject) node.slots[2];
                            node.slots[2] = null;
                        }
                        ScriptObject next = (ScriptObject) node.slots[1];
                        ScriptObject buffer = (ScriptObject) Engine.getRoot().slots[18];
                        // If the next scene exists but is not ready, the loading buffer is shown
                        // and the transition is kept for a later call. Otherwise the transition is
                        // detached, reset to mode 0, cut off from its slot 5, released and
                        // cleared, which lets loading below proceed.
                        if (next != null && !isReady(next) && !Engine.isShown(buffer)) {
                            setActive(true, buffer);
                        } else {
                            ScriptObject finished = (ScriptObject) node.slots[3];
                            attachTo(null, finished);
                            detach(finished);
                            setModeByKind(0, finished);
                            finished.slots[5] = null;
                            release(finished);
                            node.slots[3] = null;
                        }
                    }
                }
                // Loading runs only while canProceed reports true and no transition is pending.
                // The steps are separate if statements, so a scene can advance several steps
                // within one call.
                if (Engine.canProceed(node)) {
                    int busy;
                    if (node.slots[3] != null) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    if (busy == 0) {
                        ScriptObject next = (ScriptObject) node.slots[1];
                        ScriptObject root = Engine.getRoot();
                        // Step 0 switches the menu between two entry sets depending on whether the
                        // next scene's category is 3. The tool state's state and phase fields
                        // remember which set is shown, so entries are hidden or shown only on a
                        // change, and the menu host's mode is 1 only for the duration of this
                        // step.
                        if (Engine.getStep(next) == 0) {
                            ScriptObject menuHost = getFifteen(root);
                            menuHost.mode = 1;
                            ScriptObject toolState = (ScriptObject) Engine.getRoot().slots[23];
                            if (getCategory(next) != 3) {
                                if (toolState.state != 0) {
                                    ScriptObject menu = getFifteen(Engine.getRoot());
                                    hideEntry(124, menu);
                                    hideEntry(125, menu);
                                    hideEntry(134, menu);
                                    hideEntry(201, menu);
                                    hideEntry(135, menu);
                                    hideEntry(127, menu);
                                    hideEntry(116, menu);
                                    toolState.state = 0;
                                }
                                if (toolState.phase == 0) {
                                    ScriptObject menu = getFifteen(Engine.getRoot());
                                    showEntry(2, menu);
                                    showEntry(141, menu);
                                    showEntry(115, menu);
                                    toolState.phase = 1;
                                }
                            } else {
                                if (toolState.phase != 0) {
                                    ScriptObject currentRoot = Engine.getRoot();
                                    ScriptObject menu = getFifteen(currentRoot);
                                    clearSelection(Engine.getMenu(currentRoot));
                                    hideEntry(2, menu);
                                    ScriptObject menuPanel = (ScriptObject) Engine.getMenu(currentRoot).slots[1];
                                    if (menuPanel.slots[1] != null) {
                                        ScriptObject menuOwner = getFifteen(Engine.getRoot());
                                        removeChild((ScriptObject) menuPanel.slots[1], menuOwner);
                                        menuPanel.slots[1] = null;
                                    }
                                    hideEntry(141, menu);
                                    hideEntry(115, menu);
                                    toolState.phase = 0;
                                }
                                if (toolState.state == 0) {
                                    ScriptObject menu = getFifteen(Engine.getRoot());
                                    showEntry(124, menu);
                                    showEntry(125, menu);
                                    showEntry(134, menu);
                                    showEntry(201, menu);
                                    showEntry(135, menu);
                                    showEntry(127, menu);
                                    showEntry(116, menu);
                                    toolState.state = 1;
                                }
                            }
                            emitFrameOps(next);
                            setModeByKind(1, next);
                            menuHost.mode = 0;
                        }
                        // Step 1 needs the scene ready. The container gets the scene in slot 5 and
                        // the root's bounds, then the scene is committed, attached to the root and
                        // activated. Step 2 finishes loading and deactivates the loading buffer.
                        if (Engine.getStep(next) == 1 && isReady(next)) {
                            prepareScene(next);
                            Engine.getContainer(next).slots[5] = next;
                            ScriptObject container = Engine.getContainer(next);
                            applyBounds(buildShortTriple(Engine.getRoot()), container);
                            Engine.commit(next);
                            attachTo(Engine.getRoot(), next);
                            Engine.activate(next);
                            setModeByKind(2, next);
                        }
                        if (Engine.getStep(next) == 2) {
                            setModeByKind(3, next);
                            finishLoad(next);
                            setActive(false, (ScriptObject) root.slots[18]);
                        }
                        // Step 3 waits for isDone. The scene then becomes current in slot 0 and
                        // slot 1 is cleared. An object in slot 2 is restored into the scene and
                        // dropped; otherwise the scene's tag decides which of its slots are
                        // restarted or lists cleared, and unlisted tags only get resetState.
                        if (Engine.getStep(next) == 3 && Engine.isDone(next)) {
                            resetView(root);
                            node.slots[0] = next;
                            node.slots[1] = null;
                            setModeByKind(4, next);
                            if (node.slots[2] != null) {
                                Engine.restoreFrom((ScriptObject) node.slots[2], next, node);
                                node.slots[2] = null;
                            } else {
                                // Tags 34, 110, 184 and 216 restart slots 5 and 7, and 86 also
                                // clears the list in slot 9's slot 1. Among the tags that call
                                // resetState, the only difference is whether slot 9 or slot 10
                                // holds the list that is cleared.
                                switch (next.tag) {
                                    case 34:
                                    case 110:
                                    case 184:
                                    case 216:
                                        restart((ScriptObject) next.slots[5]);
                                        restart((ScriptObject) next.slots[7]);
                                        break;
                                    case 39:
                                        Engine.resetState(next);
                                        Engine.clearList((ScriptObject) ((ScriptObject) next.slots[9]).slots[1]);
                                        break;
                                    case 66:
                                    case 91:
                                    case 94:
                                    case 109:
                                    case 121:
                                    case 164:
                                    case 223:
                                    case 230:
                                        restart((ScriptObject) next.slots[5]);
                                        break;
                                    case 85:
                                        Engine.resetState(next);
                                        Engine.clearList((ScriptObject) ((ScriptObject) next.slots[10]).slots[1]);
                                        break;
                                    case 86:
                                        restart((ScriptObject) next.slots[5]);
                                        restart((ScriptObject) next.slots[7]);
                                        Engine.clearList((ScriptObject) ((ScriptObject) next.slots[9]).slots[1]);
                                        break;
                                    case 123:
                                        restart((ScriptObject) next.slots[5]);
                                        Engine.setStateSlot(1, (short) 1, next);
                                        break;
                                    case 136:
                                        Engine.resetState(next);
                                        Engine.clearList((ScriptObject) ((ScriptObject) next.slots[10]).slots[1]);
                                        break;
                                    case 174:
                                        Engine.resetState(next);
                                        Engine.clearList((ScriptObject) ((ScriptObject) next.slots[10]).slots[1]);
                                        break;
                                    default:
                                        Engine.resetState(next);
                                        break;
                                }
                            }
                        }
                    }
                }
                // Whenever isBusy reports false, the node in slot 4 is synced, independent of the
                // steps above.
                if (!isBusy(node)) {
                    syncFromRoot((ScriptObject) node.slots[4]);
                }
                return;
            case 143:
                {
                    // The timer in slot 3 is advanced with time 0 and the elapsed delta. A limit
                    // of -1 in int slot 1 disables the check. Otherwise, once the timer's int slot
                    // 1 is not negative and its int slot 2 has reached the limit, the node stops
                    // and the listener in slot 1, if any, gets message 1 with int slot 0 as its
                    // argument.
                    ScriptObject timer = (ScriptObject) node.slots[3];
                    update(0, elapsed, timer);
                    if (-1 != getIntSlot0(1, node)) {
                        int negative;
                        if (getIntSlot0(1, timer) < 0) {
                            negative = 1;
                        } else {
                            negative = 0;
                        }
                        if (negative == 0 && getIntSlot0(2, timer) >= getIntSlot0(1, node)) {
                            Engine.stop(node);
                            if (node.slots[1] != null) {
                                ScriptObject listener = (ScriptObject) node.slots[1];
                                sendMessage(null, 1, getIntSlot0(0, node), listener);
                            }
                        }
                    }
                    return;
                }
            case 179:
                // After the layout update, the first four entries of slot 0's array are updated in
                // index order with the same time and delta, so the array must hold at least four.
                updateLayout(node);
                for (int k = 0; k < 4; k++) {
                    update(time, elapsed, ((ScriptObject[]) node.slots[0])[k]);
                }
                return;
            case 196:
                // Two 3000-unit phases keyed on int slot 0 being 7 and on the mode flag. With
                // state 7 and mode 0, int slot 1 accumulates, and reaching 3000 sets mode 1 and
                // clears int slots 3 and 2. With mode 1, int slot 2 accumulates, and at 3000 mode
                // and state return to 0 and slot 1 is synced. Any other state with mode 0 syncs at
                // once. At 1000 per call, each phase lasts three calls.
                if (getIntSlot0(0, node) == 7 && node.mode == 0) {
                    setIntSlot0(1, getIntSlot0(1, node) + elapsed, node);
                    if (getIntSlot0(1, node) >= 3000) {
                        node.mode = 1;
                        setIntSlot0(3, 0, node);
                        setIntSlot0(2, 0, node);
                        return;
                    }
                } else {
                    if (getIntSlot0(0, node) != 7 && node.mode == 0) {
                        syncFromRoot((ScriptObject) node.slots[1]);
                        return;
                    }
                    setIntSlot0(2, getIntSlot0(2, node) + elapsed, node);
                    if (getIntSlot0(2, node) >= 3000) {
                        if (node.mode != 0) {
                            node.mode = 0;
                        }
                        setIntSlot0(0, 0, node);
                        syncFromRoot((ScriptObject) node.slots[1]);
                    }
                }
                return;
            case 223:
                {
                    // While the sequence in slot 11 advances, the whole step is skipped, including
                    // decrementOrStop.
                    if (Engine.advance(time, elapsed, (ScriptObject) node.slots[11])) {
                        return;
                    }
                    ScriptObject pointer = (ScriptObject) node.slots[10];
                    if (Engine.tick(elapsed, Engine.getPosition((ScriptObject) node.slots[9]))) {
                        setHighlight(false, pointer);
                    }
                    // The pointer readout is rebuilt only when the node flags are set or the
                    // pointer's short slot 6 is non-zero, and the flags are cleared afterwards. A
                    // cell under the pointer that is not vacant shows a title looked up by its
                    // phase and a label built from the icon table in slot 13. Two values are
                    // appended to the label: the count, or the group count for grouped cells, and
                    // the cell value.
                    if (node.flags != 0 || getShortSlot0(6, pointer) != 0) {
                        ScriptObject position = Engine.getPosition(pointer);
                        int x = Engine.getX(position);
                        int y = getIntValue(position);
                        if (hasCellAt(x, y, (ScriptObject) node.slots[9])) {
                            ScriptObject cell = getCellAt(x, y, (ScriptObject) node.slots[9]);
                            if (isVacant(cell)) {
                                Engine.setContent(null, null, pointer);
                            } else {
                                ScriptObject title = Engine.lookup(cell.phase, (ScriptObject) cell.slots[4]);
                                ScriptObject label = new ScriptObject(((ScriptObject[]) node.slots[13])[getIconIndex(cell)], 0);
                                int count = Engine.getCount(cell);
                                if (isGrouped(cell)) {
                                    count = Engine.getGroupCount(cell);
                                }
                                appendValue(label, (byte) 37, count);
                                appendValue(label, (byte) 37, Engine.getValue(cell));
                                Engine.setContent(title, label, pointer);
                            }
                        } else {
                            Engine.setContent(null, null, pointer);
                        }
                        // Icon 20 is used when the pointer position is highlighted, and icon 19
                        // otherwise.
                        if (isHighlighted(position)) {
                            setIcon(20, node);
                        } else {
                            setIcon(19, node);
                        }
                        node.flags = 0;
                    }
                    decrementOrStop(node);
                    return;
                }
            case 224:
                // Countdown in int slot 3 clamped at 0. The clamp keeps it at zero, so expire runs
                // on the call that reaches zero and on every later one.
                setIntSlot0(3, getIntSlot0(3, node) - elapsed, node);
                if (getIntSlot0(3, node) <= 0) {
                    setIntSlot0(3, 0, node);
                    Engine.expire(node);
                }
                return;
            case 229:
                runTimeline(time, elapsed, node);
                return;
            case 231:
                {
                    // The timeline runs only while the panel in slot 8 is ready, but the panel is
                    // ticked and the root refreshed on every call. The node's short slot 8
                    // switches everything that follows on or off.
                    if (isReady((ScriptObject) node.slots[8])) {
                        runTimeline(time, elapsed, node);
                    }
                    ScriptObject panel = (ScriptObject) node.slots[8];
                    tickPanel(elapsed, getShortSlot0(8, node) != 0, panel);
                    refresh(true, Engine.getRoot());
                    if (getShortSlot0(8, node) != 0) {
                        ScriptObject root = Engine.getRoot();
                        ScriptObject buffer = getBufferNode(Engine.getWorld(root));
                        ScriptObject details = (ScriptObject) buffer.slots[5];
                        ScriptObject marker = (ScriptObject) node.slots[7];
                        // Entering this condition is edge-triggered through short slot 7: the
                        // buffer must not be suspended, must be open, and its details must hold an
                        // entry of category 0. On entry, the marker is reset, the first roster
                        // entry with flags 1 is searched in categories 0 to 2, and the marker is
                        // placed on it. Leaving clears short slot 7 and the marker phase, so the
                        // next entry repeats this.
                        if (!Engine.isSuspended(buffer) && isOpen(buffer) && details.slots[2] != null
                                && getCategory((ScriptObject) details.slots[2]) == 0) {
                            if (getShortSlot0(7, node) == 0) {
                                Engine.setShortSlot(7, (short) 1, node);
                                if (1 != (byte) marker.phase) {
                                    marker.phase = 1;
                                    setIntSlot0(15, 0, marker);
                                }
                                ScriptObject roster = Engine.getRoster(Engine.getCityData(buffer));
                                int category = 0;
                                ScriptObject found;
                                // find the first entry whose flags mark it as selected
                                search: while (true) {
                                    // The labelled continue moves on to the next category when one
                                    // is exhausted, and found stays null when no category has a
                                    // match.
                                    if (category >= 3) {
                                        found = null;
                                        break;
                                    }
                                    short count = ((short[]) roster.slots[5])[category];
                                    int k = 0;
                                    while (true) {
                                        if (k >= count) {
                                            category++;
                                            continue search;
                                        }
                                        if ((byte) ((ScriptObject[][]) roster.slots[4])[category][k].flags == 1) {
                                            found = ((ScriptObject[][]) roster.slots[4])[category][k];
                                            break;
                                        }
                                        k++;
                                    }
                                    break;
                                }
                                if (found != null) {
                                    applyState(Engine.getColumn(found), Engine.getRow(found), Engine.getSize(found), true, marker);
                                    marker.state = 1;
                                }
                                ScriptObject menu = Engine.getMenu(root);
                                if (Engine.hasHint(menu) && Engine.hasHint(menu)) {
                                    schedule(1000, Engine.getScheduler());
                                }
                            }
                        } else {
                            Engine.setShortSlot(7, (short) 0, node);
                            marker.phase = 0;
                        }
                        updateCursor(node);
                        if (Engine.tick(elapsed, (ScriptObject) node.slots[7])) {
                            refresh(true, Engine.getRoot());
                            refresh(true, Engine.getRoot());
                            dismiss(node);
                        }
                        // Blink timer: the accumulator in blink's slot 3 gains elapsed, and at 250
                        // or more it toggles short slot 2 and restarts at 0, dropping the excess.
                        // So 240 plus 30 toggles and resets to 0 rather than 20.
                        ScriptObject blink = (ScriptObject) node.slots[10];
                        ((int[]) blink.slots[3])[0] = ((int[]) blink.slots[3])[0] + elapsed;
                        if (((int[]) blink.slots[3])[0] >= 250) {
                            int toggled;
                            if (getShortSlot0(2, blink) == 0) {
                                toggled = 1;
                            } else {
                                toggled = 0;
                            }
                            Engine.setShortSlot(2, (short) toggled, blink);
                            ((int[]) blink.slots[3])[0] = 0;
                        }
                    }
                    ScriptObject actors = (ScriptObject) node.slots[9];
                    short active = getShortSlot0(8, node);
                    ScriptObject actorList = (ScriptObject) actors.slots[2];
                    int offsetX = Engine.getOffsetX((ScriptObject) actors.slots[1]);
                    int offsetY = getOffsetY((ScriptObject) actors.slots[1]);
                    // Actor animation, only while short slot 8 is set. The frame counter in the
                    // actors' int slot 0 advances only while the world's buffer is open, and
                    // stepFrame is true on the call where it passes 75.
                    if (active != 0) {
                        boolean stepFrame = false;
                        if (isOpen(getBufferNode(Engine.getWorld(Engine.getRoot())))) {
                            setIntSlot0(0, getIntSlot0(0, actors) + elapsed, actors);
                            if (getIntSlot0(0, actors) > 75) {
                                setIntSlot0(0, 0, actors);
                                stepFrame = true;
                            }
                        }
                        for (int k = 0; k < getIntSlot0(1, actorList); k++) {
                            ScriptObject actor = (ScriptObject) ((ScriptObject[]) actorList.slots[3])[k].slots[5];
                            // An actor without pending work gets a sprite placed and is activated.
                            // Tag 242 takes its sprite index from short slot 0 of its slot 1 and
                            // passes -1, and other tags use 5 and 7.
                            if (!hasPending(actor)) {
                                ScriptObject sprites = (ScriptObject) actors.slots[4];
                                if (actor.tag != 242) {
                                    placeSprite(sprites, 5, 7, actor);
                                } else {
                                    placeSprite(sprites, (byte) getShortSlot0(0, (ScriptObject) actor.slots[1]), -1, actor);
                                }
                                Engine.activate(actor);
                            }
                            // Tag 165 actors follow a target: int slots 9 and 10 are the shown
                            // position, 3 and 4 the target, and int slot 11 is the step timer.
                            if (actor.tag != 165) {
                                Engine.updateActor(stepFrame, elapsed, offsetX, offsetY, actor);
                            } else {
                                boolean frameStep = stepFrame;
                                setIntSlot0(11, getIntSlot0(11, actor) - elapsed, actor);
                                int dx = getIntSlot0(9, actor) - getIntSlot0(3, actor);
                                if (dx < 0) {
                                    dx = -dx;
                                }
                                int dy = getIntSlot0(10, actor) - getIntSlot0(4, actor);
                                if (dy < 0) {
                                    dy = -dy;
                                }
                                // The distance is the sum of the absolute axis differences, and 25
                                // or more snaps at once. Otherwise each axis moves one unit every
                                // 100 units of elapsed time, so from 10,10 towards 13,8 the next
                                // step is 11,9.
                                if (dx + dy >= 25) {
                                    // too far from its target: jump there
                                    setIntSlot0(9, getIntSlot0(3, actor), actor);
                                    setIntSlot0(10, getIntSlot0(4, actor), actor);
                                } else if (getIntSlot0(11, actor) <= 0) {
                                    // otherwise move one step towards the target
                                    if (getIntSlot0(9, actor) < getIntSlot0(3, actor)) {
                                        setIntSlot0(9, getIntSlot0(9, actor) + 1, actor);
                                    } else if (getIntSlot0(9, actor) > getIntSlot0(3, actor)) {
                                        setIntSlot0(9, getIntSlot0(9, actor) - 1, actor);
                                    }
                                    if (getIntSlot0(10, actor) < getIntSlot0(4, actor)) {
                                        setIntSlot0(10, getIntSlot0(10, actor) + 1, actor);
                                    } else if (getIntSlot0(10, actor) > getIntSlot0(4, actor)) {
                                        setIntSlot0(10, getIntSlot0(10, actor) - 1, actor);
                                    }
                                    setIntSlot0(11, 100, actor);
                                }
                                Engine.updateActor(frameStep, elapsed, offsetX, offsetY, actor);
                            }
                        }
                    }
                    return;
                }
            case 238:
                // Two-call toggle: while mode is set, a non-zero state activates slot 0 and is set
                // to 0, so the following call deactivates slot 0 and syncs the node.
                if (node.mode != 0) {
                    if (node.state != 0) {
                        setActive(true, (ScriptObject) node.slots[0]);
                        int toggled;
                        if (node.state == 0) {
                            toggled = 1;
                        } else {
                            toggled = 0;
                        }
                        node.state = (short) toggled;
                        return;
                    }
                    setActive(false, (ScriptObject) node.slots[0]);
                    syncFromRoot(node);
                }
                return;
            case 243:
                {
                    ScriptObject transition = getTransition(Engine.getRoot());
                    int finished;
                    // While the tick on the transition's slot 7 reports true, the root is
                    // refreshed and the blended value is written. Once it reports false, the
                    // transition's state becomes 1, finishTransition runs and the animation in
                    // slot 7 stops.
                    if (Engine.tick(elapsed, (ScriptObject) transition.slots[7])) {
                        Object ignored = null;
                        refresh(true, Engine.getRoot());
                        refresh(true, Engine.getRoot());
                        finished = 1;
                    } else {
                        transition.state = 1;
                        finished = 0;
                    }
                    if (finished != 0) {
                        // The value stored in int slot 1 of slot 8 is end*(1-ratio) + start*ratio
                        // in 16.16. With ratio 49152, start 0 and end 200, 16384*200 >> 16 gives
                        // 50. An empty range gives a ratio of 0 and so exactly the end value.
                        int endValue = getIntSlot6(1, node);
                        int startValue = getIntSlot6(0, node);
                        ScriptObject progress = (ScriptObject) transition.slots[7];
                        // The ratio is |slot 7 - slot 3| over |slot 7 - slot 5| of the progress
                        // object, shifted left by 16 first. With slot 5 at 0, slot 7 at 100 and
                        // slot 3 at 25, the ratio is three quarters, 49152.
                        int rangeRaw = getIntSlot0(7, progress) - getIntSlot0(5, progress);
                        int range;
                        if (rangeRaw < 0) {
                            range = -rangeRaw;
                        } else {
                            range = rangeRaw;
                        }
                        int divisor = range;
                        int ratio;
                        if (range == 0) {
                            ratio = 0;
                        } else {
                            int remaining = getIntSlot0(7, progress) - getIntSlot0(3, progress);
                            if (remaining < 0) {
                                remaining = -remaining;
                            }
                            ratio = (int) (((long) remaining << 16) / divisor);
                        }
                        // blend the two values by the 16.16 ratio
                        setIntSlot0(1, (int) ((long) (65536 - ratio) * endValue >> 16) + (int) ((long) startValue * ratio >> 16), (ScriptObject) node.slots[8]);
                        return;
                    }
                    Engine.finishTransition(node);
                    stopAnimation((ScriptObject) node.slots[7]);
                    return;
                }
            default:
                return;
        }
    }
}
