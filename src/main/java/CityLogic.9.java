/*
 * Evaluates and drives tree-shaped PlaybackTask records whose behaviour is chosen by the integer
 * identityMode, with each mode using its own numbered positions of the slots array. isPure decides
 * a yes/no predicate by recursing into child tasks held in slots, and some modes also consult the
 * node returned by getRootNode. tryReduce offers an opcode to mode-specific handling and, where a
 * mode does not consume it, forwards it to tryOpcode on the root's slot-14 task; it returns
 * whether the opcode was accepted. readOperands fills a state task's slots and fields from values
 * read through a source task, with the state's mode choosing the layout. The class holds no
 * fields, so the three static methods read and change state only through their task arguments and
 * the root node.
 */
import java.util.Vector;

public final class CityLogic {

    /**
     * Each case either returns early or breaks to the final return false, so a break always means
     * the mode's condition failed. Recursion follows child tasks through slots, so the depth grows
     * with the length of the chain. Where a case calls isPure on a slot without a null test, that
     * slot must hold a task, because the call reads identityMode from its argument at once.
     */
    public static boolean isPure(PlaybackTask task) {
        switch (task.identityMode) {
            case 7:
            case 45:
            case 69:
            case 137:
            case 178: {
                // Both conditions must hold: the task's own slots must be ready, and the child in
                // slot 15 must itself pass, recursively.
                if (CityUtil.allSlotsReady(task)) {
                    PlaybackTask otherTask = (PlaybackTask) task.slots[15];
                    if (isPure(otherTask)) {
                        return true;
                    }
                }
                break;
            }
            case 24: {
                // The path is root, then getChildTwenty, then slot 1, then slot 0; a null taskA
                // gives false. Every part of the chain must pass: taskA, slot 13 and the link test
                // on slot 11, and finally the completeness of the root's slot-16 task.
                PlaybackTask root = getRootNode();
                if (areChildrenReady(task)) {
                    PlaybackTask childNode = (PlaybackTask) CityUtil.getChildTwenty(root).slots[1];
                    PlaybackTask taskA = (PlaybackTask) childNode.slots[0];
                    if (taskA != null) {
                        if (isPure(taskA) && isPure((PlaybackTask) task.slots[13])
                                && hasLink((PlaybackTask) task.slots[11])) {
                            PlaybackTask slot16Task = getSlot16(root);
                            if (CityUtil.isComplete(slot16Task)) {
                                return true;
                            }
                        }
                    }
                }
                break;
            }
            case 43: {
                // This is the pattern used by most single-child modes: an empty slot gives false
                // instead of an exception, and a filled slot passes only if its task passes. For
                // example, mode 43 with slots[8] null returns false.
                if ((PlaybackTask) task.slots[8] != null && isPure((PlaybackTask) task.slots[8])) {
                    return true;
                }
                break;
            }
            case 47:
            case 153: {
                if ((PlaybackTask) task.slots[2] != null && isPure((PlaybackTask) task.slots[2])) {
                    return true;
                }
                break;
            }
            case 50:
            case 90:
            case 111:
            case 130: {
                if (areChildrenReady(task)) {
                    return true;
                }
                break;
            }
            case 52: {
                if ((PlaybackTask) task.slots[11] != null && isPure((PlaybackTask) task.slots[11])) {
                    return true;
                }
                break;
            }
            case 66: {
                if ((PlaybackTask) task.slots[2] != null && isPure((PlaybackTask) task.slots[2])) {
                    return true;
                }
                break;
            }
            case 71: {
                // Readiness is checked before the root chain is walked, so the lookups happen only
                // for ready tasks; taskB must be non-null here, while its slot 1 may be empty.
                if (areChildrenReady(task)) {
                    PlaybackTask root = getRootNode();
                    PlaybackTask taskB = (PlaybackTask) CityUtil.getChildTwenty(root).slots[1];
                    PlaybackTask taskOneSlot = (PlaybackTask) taskB.slots[1];
                    if (taskOneSlot != null && isPure(taskOneSlot)) {
                        return true;
                    }
                }
                break;
            }
            case 75: {
                // Slot 1 is not null-tested, so for mode 75 it must always hold a task.
                if (isPure((PlaybackTask) task.slots[1])) {
                    return true;
                }
                break;
            }
            case 79: {
                if ((PlaybackTask) task.slots[1] != null && isPure((PlaybackTask) task.slots[1])) {
                    return true;
                }
                break;
            }
            case 81: {
                if ((PlaybackTask) task.slots[18] != null && isPure((PlaybackTask) task.slots[18])
                        && CityUtil.allSlotsReady(task)) {
                    return true;
                }
                break;
            }
            case 82: {
                if ((PlaybackTask) task.slots[6] != null && isPure((PlaybackTask) task.slots[6])) {
                    return true;
                }
                break;
            }
            case 89: {
                // Mode 89 takes its whole answer from isLinkable, with no recursion.
                return isLinkable(task);
            }
            case 92: {
                if ((PlaybackTask) task.slots[1] != null && isPure((PlaybackTask) task.slots[1])) {
                    return true;
                }
                break;
            }
            case 98: {
                if ((PlaybackTask) task.slots[0] != null && isPure((PlaybackTask) task.slots[0])) {
                    return true;
                }
                break;
            }
            case 99: {
                PlaybackTask taskSeven = (PlaybackTask) task.slots[1];
                // Because && binds tighter than ||, any one failing test makes the result false: a
                // present but failing slot 1, an empty slot 5, a failing slot 5, or a present but
                // failing slot 3 or slot 2. Slots 1, 2 and 3 are optional, and slot 5 is required.
                // For example, slots 1 to 3 null with a passing slot 5 gives true.
                if (taskSeven != null && !isPure((PlaybackTask) task.slots[1])
                        || (PlaybackTask) task.slots[5] == null || !isPure((PlaybackTask) task.slots[5])
                        || (PlaybackTask) task.slots[3] != null && !isPure((PlaybackTask) task.slots[3])
                        || (PlaybackTask) task.slots[2] != null && !isPure((PlaybackTask) task.slots[2])) {
                    return false;
                }
                return true;
            }
            case 101:
            case 113:
            case 173:
            case 174:
            case 201:
            case 208: {
                // For these six modes the answer depends only on the task's own slots being ready.
                if (CityUtil.allSlotsReady(task)) {
                    return true;
                }
                break;
            }
            case 117: {
                // Slot 4 is null-tested and slot 3 is not. The kind of slot 3 must also equal the
                // kind of the root's slot-19 task.
                if ((PlaybackTask) task.slots[4] != null
                        && isPure((PlaybackTask) task.slots[4]) && isPure((PlaybackTask) task.slots[3])
                        && CityUtil.getKind((PlaybackTask) task.slots[3])
                        == CityUtil.getKind((PlaybackTask) getRootNode().slots[19])) {
                    return true;
                }
                break;
            }
            case 123: {
                if ((PlaybackTask) task.slots[4] != null && isPure((PlaybackTask) task.slots[4])) {
                    return true;
                }
                break;
            }
            case 142: {
                if (isPure((PlaybackTask) task.slots[1])) {
                    return true;
                }
                break;
            }
            case 158: {
                if (isPure((PlaybackTask) task.slots[3]) && isPure((PlaybackTask) task.slots[5])) {
                    return true;
                }
                break;
            }
            case 166:
            case 199:
            case 210: {
                // These three modes pass unconditionally.
                return true;
            }
            case 171: {
                // Only the presence of slot 5 in the root's slot-16 task is checked; its contents
                // are not examined further.
                if (CityUtil.isReachable(task)) {
                    PlaybackTask root = getRootNode();
                    PlaybackTask slotFive = (PlaybackTask) getSlot16(root).slots[5];
                    if (slotFive != null) {
                        return true;
                    }
                }
                break;
            }
            case 186: {
                // The cast keeps only the low 8 bits of index, so an index of 262 (256 + 6) also
                // counts as 6 and returns true.
                if ((byte) task.index == 6) {
                    return true;
                }
                break;
            }
            case 189: {
                // The byte array in slot 2 must have at least one element. When its first byte
                // differs from 102, the result is true without looking at slot 9. When it equals
                // 102, slot 9 must be present and pass.
                int x = ((byte[]) task.slots[2])[0];
                boolean notMarked = 102 != x;
                if (notMarked || (PlaybackTask) task.slots[9] != null && isPure((PlaybackTask) task.slots[9])) {
                    return true;
                }
                break;
            }
            case 197: {
                if ((PlaybackTask) task.slots[7] != null && isPure((PlaybackTask) task.slots[7])) {
                    return true;
                }
                break;
            }
            case 198: {
                PlaybackTask taskNine = (PlaybackTask) task.slots[1];
                // Unlike most modes, an empty slot 1 counts as a pass here.
                if (taskNine == null || isPure((PlaybackTask) task.slots[1])) {
                    return true;
                }
                break;
            }
            case 200: {
                // Only slot 6 is null-tested. Because && short-circuits, slots 10, 8 and 12 are
                // read only after the earlier tests pass, and in that case they must hold tasks.
                if ((PlaybackTask) task.slots[6] != null
                        && isPure((PlaybackTask) task.slots[6])
                        && isPure((PlaybackTask) task.slots[10])
                        && isPure((PlaybackTask) task.slots[8])
                        && isPure((PlaybackTask) task.slots[12])) {
                    return true;
                }
                break;
            }
            case 204: {
                if ((PlaybackTask) task.slots[3] != null && isPure((PlaybackTask) task.slots[3])) {
                    return true;
                }
                break;
            }
            case 205: {
                if ((PlaybackTask) task.slots[3] != null && isPure((PlaybackTask) task.slots[3])) {
                    return true;
                }
                break;
            }
            case 207: {
                if ((PlaybackTask) task.slots[3] != null && isPure((PlaybackTask) task.slots[3])) {
                    return true;
                }
                break;
            }
            default: {
                // Every mode that has no case of its own falls back to the reachability test.
                boolean result = CityUtil.isReachable(task);
                return result;
            }
        }
        return false;
    }

    /**
     * Returns true when the opcode was consumed, either by a child, by mode-specific handling or
     * by the root's slot-14 task through tryOpcode. Modes 83 and 32 never forward the opcode to
     * that task.
     */
    public static boolean tryReduce(int opcode, PlaybackTask task) {
        switch (task.identityMode) {
            case 24: {
                // The opcode is first offered recursively to the children in slots 10 and 17. The
                // || short-circuits, so slot 17 is tried only when slot 10 is empty or declines.
                // Here isPure means "already handled", not the predicate of the same name.
                boolean isPure = (PlaybackTask) task.slots[10] != null
                        && tryReduce(opcode, (PlaybackTask) task.slots[10])
                        || (PlaybackTask) task.slots[17] != null
                        && tryReduce(opcode, (PlaybackTask) task.slots[17]);
                if (!isPure) {
                    // secondChild is derived from the slot-14 chain before the opcode switch and
                    // is used by opcodes 17 and 20.
                    PlaybackTask secondChild = CityUtil.getSecondChild(CityUtil.getChildThree((PlaybackTask) task.slots[14]));
                    switch (opcode) {
                        case 17: {
                            setFlag(true, task);
                            // A computed value of 2 selects nothing. Otherwise, when the root's
                            // slot-22 task passes isRoot, value 0 selects building type 6 and any
                            // other value selects 5; for example, a value of 1 gives 5.
                            int slot = computeSlot(secondChild);
                            if (slot != 2) {
                                PlaybackTask root = getRootNode();
                                if (isRoot((PlaybackTask) root.slots[22])) {
                                    CityUtil.selectBuildingType(slot == 0 ? (byte) 6 : (byte) 5);
                                }
                            }
                            break;
                        }
                        case 18: {
                            setFlag(true, task);
                            runStep((byte) 1, task);
                            break;
                        }
                        case 19: {
                            setFlag(true, task);
                            // Opcode 19 writes 22 into int slot 4, activates the root's slot-18
                            // task and sets index to 1.
                            CityUtil.setIntSlot(4, 22, task);
                            PlaybackTask root = getRootNode();
                            setActive(true, (PlaybackTask) root.slots[18]);
                            task.index = 1;
                            break;
                        }
                        case 20: {
                            setFlag(false, task);
                            // Opcode 20 copies the last child's short and two ints into the
                            // target's level and int slots 2 and 3, sets a byte derived by
                            // matchByte, and refreshes the view only after all of those fields are
                            // set. It then zeroes one entry of the int array in slot 9 of the
                            // root's slot-24 task. byteF is matched against the slot-1 table of
                            // slot 14, not of the root, and must be a valid index into that array.
                            PlaybackTask lastChild = CityUtil.getLastChild(CityUtil.getRightChild(
                                    CityUtil.getSecondChildCopy((PlaybackTask) task.slots[14])));
                            short f = getShortB(lastChild);
                            PlaybackTask target = getSlot0(secondChild);
                            int g = CityUtil.getIntD(lastChild);
                            int h = CityUtil.getIntF(lastChild);
                            int k = CityUtil.matchByte(f,
                                    0, getSlot1(getSlot16(getRootNode())));
                            setByteField((byte) k, target);
                            target.index = 1;
                            target.level = f;
                            setIntAtOne(2, g, target);
                            setIntAtOne(3, h, target);
                            CityUtil.refreshView(target);
                            byte byteF = (byte) CityUtil.matchByte(f, 0,
                                    getSlot1((PlaybackTask) task.slots[14]));
                            ((int[]) CityUtil.getSlot24(getRootNode()).slots[9])[byteF] = 0;
                            CityUtil.createChildNode((byte) 0, null, task);
                            refreshAfterReset(task);
                            break;
                        }
                        case 22: {
                            task.level = 0;
                            PlaybackTask child = CityUtil.getChildThree(getSlot16(getRootNode()));
                            // count is 0 while the wait runs and 1 afterwards. The loop ends only
                            // once hasNonZeroDField reports true; each pass calls tickTimer(4000,
                            // child), and a false result from tickTimer sets the child's flag.
                            child.count = 0;
                            setFlagFromBool(false, child);
                            while (!hasNonZeroDField(child)) {
                                if (!tickTimer(4000, child)) {
                                    setFlagFromBool(true, child);
                                }
                            }
                            child.count = 1;
                            break;
                        }
                        default: {
                            // Any other opcode counts as handled when slot 13's seven flag is
                            // clear. Opcodes 17 to 22 leave isPure false, so after their side
                            // effects they are still forwarded below.
                            isPure = !isSevenSet((PlaybackTask) task.slots[13]);
                            break;
                        }
                    }
                }
                // The result is true if a child or the default branch handled the opcode, or if
                // the root's slot-14 task accepts it.
                if (!isPure && !tryOpcode(opcode, getSlot14(getRootNode()))) {
                    return false;
                }
                return true;
            }
            case 83:
                // Mode 83 reacts only to opcode 16 and returns true for it even when nothing runs;
                // every other opcode returns false without being forwarded.
                if (opcode == 16) {
                    PlaybackTask child = CityUtil.getChildThree(getSlot16(getRootNode()));
                    boolean isPureTask;
                    if (isByteBZero(task)) {
                        // With byte B zero, the step goes ahead only if the child has enough
                        // workers and isMismatched holds. In that case, when slot 2's slot-0 task
                        // has a non-zero D, the computed revenue is passed negated to
                        // addFundsCapped. With byte B non-zero, the step always goes ahead.
                        isPureTask = CityUtil.hasEnoughWorkers(child) && isMismatched(child);
                        if (isPureTask) {
                            PlaybackTask slotTwo = (PlaybackTask) child.slots[2];
                            if (hasNonZeroD(getSlot0(slotTwo))) {
                                CityUtil.addFundsCapped(-CityUtil.computeRevenue(CityUtil.getSecondChild(child)), child);
                            }
                        }
                    } else {
                        isPureTask = true;
                    }
                    if (isPureTask) {
                        // Steps 9 and 10 on the slot-1 task bracket handleOpcode, so their order
                        // must be kept.
                        runStep((byte) 9, (PlaybackTask) task.slots[1]);
                        handleOpcode(task);
                        runStep((byte) 10, (PlaybackTask) task.slots[1]);
                    }
                    return true;
                }
                return false;
            case 32:
                // Opcodes 17 to 20 clear the flag at position 3. Mode 32 returns false in every
                // case and never forwards the opcode.
                switch (opcode) {
                    case 17:
                    case 18:
                    case 19:
                    case 20: {
                        setFlagAt3(false, task);
                    }
                }
                return false;
            case 72:
            case 106: {
                // The opcode is forwarded first, and the mode's own logic runs only if that is
                // refused.
                boolean state = tryOpcode(opcode, getSlot14(getRootNode()));
                if (!state) {
                    PlaybackTask root = getRootNode();
                    PlaybackTask statusNode = (PlaybackTask) root.slots[22];
                    int value = classifyCode(opcode);
                    byte newState = (byte) value;
                    byte prevState = CityUtil.getKind((PlaybackTask) (getRootNode()).slots[19]);
                    // A classified value of 1 leaves state false. Any other value relinks and sets
                    // the status only when it differs from the kind of the root's slot-19 task,
                    // then sets index to 1 and forwards -96 or -106, depending on whether the
                    // task's short at position 0 is non-zero. The result of that second forward
                    // becomes the return value.
                    if (newState != 1) {
                        if (newState != prevState) {
                            linkChildNode(getSlot16(root));
                            setStatus(newState, statusNode);
                        }
                        task.index = 1;
                        if (getShortAt(0, task) != 0) {
                            state = tryOpcode(-96, getSlot14(getRootNode()));
                        } else state = tryOpcode(-106, getSlot14(getRootNode()));
                    }
                }
                return state;
            }
            case 104: {
                boolean success = false;
                // For -83 and -84, the opcode is forwarded and its result ignored, and then -106
                // is forwarded. If -106 is refused, the original opcode is forwarded a second time
                // below.
                if (opcode == -83 || opcode == -84) {
                    tryOpcode(opcode, getSlot14(getRootNode()));
                    success = tryOpcode(-106, getSlot14(getRootNode()));
                }
                if (success || tryOpcode(opcode, getSlot14(getRootNode()))) {
                    return true;
                }
                return false;
            }
            case 110:
            case 150: {
                int code = opcode;
                // Opcodes -82 and -92 are replaced by a byte read from the task at position 2 or
                // 3, and that code is what gets forwarded. The follow-up actions below still test
                // the original opcode, and the forward's result is returned whatever they do.
                if (opcode == -82) {
                    code = CityUtil.readByteAt(2, task);
                }
                if (opcode == -92) {
                    code = CityUtil.readByteAt(3, task);
                }
                boolean state = tryOpcode(code, getSlot14(getRootNode()));
                PlaybackTask frameNode = CityUtil.getChildTwenty(getRootNode());
                if (opcode == -82) {
                    // After -82, a substituted code of -83 applies action 1 to the frame node, and
                    // any other code closes the frame.
                    if (code == -83) {
                        CityUtil.applyAction((byte) 1, false, frameNode);
                    } else {
                        closeFrame(frameNode);
                    }
                }
                if (opcode == -92) {
                    if (code == -93) {
                        // After -92 with code -93, vibrate2 runs with 700 only when
                        // releaseAllItems returns true.
                        if (CityUtil.releaseAllItems(frameNode)) {
                            PlaybackTask sharedCity = CityUtil.getSharedCity();
                            vibrate2(700, sharedCity);
                        }
                    }
                }
                return state;
            }
            case 171: {
                // slot acts as a flag marking opcode 7 as handled, so opcode 7 always returns
                // true, even when isBlocked is false and nothing happens.
                int slot = 0;
                if (opcode == 7) {
                    PlaybackTask slot16 = getSlot16(getRootNode());
                    PlaybackTask slotFive = getSlot5(slot16);
                    PlaybackTask slot14 = getSlot14(getRootNode());
                    slot = 1;
                    int value = getIntAtFive(2, (PlaybackTask) task.slots[15]);
                    // The value from slot 15 is applied only when isBlocked passes. It is stored
                    // in int slot 0 of the root's slot-16 task, and then -100 is forwarded if it
                    // matches the selected value, 8 if it does not, or -98 when there is no active
                    // city.
                    if (isBlocked(value, slotFive)) {
                        CityUtil.setIntSlot(0, value, slot16);
                        if (CityUtil.hasActiveCity()) {
                            if (getSelectedValue(slot16) == value) {
                                tryOpcode(-100, slot14);
                            } else tryOpcode(8, slot14);
                        } else tryOpcode(-98, slot14);
                    }
                }
                if (slot == 0 && !tryOpcode(opcode, getSlot14(getRootNode()))) {
                    return false;
                }
                return true;
            }
            default: {
                return tryOpcode(opcode, getSlot14(getRootNode()));
            }
        }
    }

    /**
     * The state's mode chooses how the state is filled. Within a case, the readers such as readInt
     * and hasNonZero are called in a fixed sequence, and each result goes to a specific slot, so
     * reordering the calls would change which value lands where.
     */
    public static void readOperands(PlaybackTask task, PlaybackTask state) {
        switch (state.identityMode) {
            case 0: {
                short length = getShortV(task);
                // Clearing the slot first means that if readByteArray throws, slot 0 holds null
                // rather than the previous array.
                state.slots[0] = null;
                byte[] data = readByteArray(length, task);
                state.slots[0] = data;
                break;
            }
            case 18: {
                CityUtil.initState(task, state);
                break;
            }
            case 37: {
                CityUtil.initState(task, state);
                // The two flags are stored as shorts of 1 or 0, first in slot 8 and then in slot
                // 7. A negative value, such as -1, skips setFlagFalse.
                int value = CityUtil.readInt(task);
                boolean l1 = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(8, (short) (l1 ? 1 : 0), state);
                l1 = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(7, (short) (l1 ? 1 : 0), state);
                if (value >= 0) {
                    CityUtil.setFlagFalse(value, state);
                }
                break;
            }
            case 22:
            case 26:
            case 49:
            case 56:
            case 115:
            case 147: {
                loadRecord(task, state);
                break;
            }
            case 33:
            case 43:
            case 156:
            case 158: {
                copyHeader(task, state);
                break;
            }
            case 38: {
                CityUtil.attachTo(task, state);
                break;
            }
            case 84: {
                // The fields are filled in this order: int slot 2, count as 1 or 0, int slot 1,
                // and then an element count k. The Vector in slots[1] is emptied and refilled with
                // k values, so a k of zero or less leaves it empty. index is reset to 0
                // afterwards.
                int value = CityUtil.readInt(task);
                CityUtil.setIntSlot(2, value, state);
                boolean flag = CityUtil.hasNonZero(task);
                state.count = (short) (flag ? 1 : 0);
                value = CityUtil.readInt(task);
                CityUtil.setIntSlot(1, value, state);
                Vector items = (Vector) state.slots[1];
                int k = CityUtil.readInt(task);
                items.removeAllElements();

                for (int i = 0; i < k; ++i) {
                    PlaybackTask element = (PlaybackTask) CityUtil.readValue((byte) -1, true, false, task);
                    items.addElement(element);
                }
                state.index = 0;
                break;
            }
            case 9: {
                CityUtil.attachTo(task, state);
                // After attaching, a short array is read with type code 17 and stored in slot 3.
                short[] values = (short[]) CityUtil.readValue((byte) 17, false, false, task);
                state.slots[3] = values;
                break;
            }
            case 114: {
                copyHeader(task, state);
                // Slot 4 is cleared before its read, so a failed read leaves null in it. The state
                // is enabled only when the short that getShortAtZero returns for position 1 after
                // initLinks is zero.
                state.slots[4] = null;
                PlaybackTask child = (PlaybackTask) CityUtil.readValue((byte) 19, false, false, task);
                state.slots[4] = child;
                Frame frame = (Frame) CityUtil.readValue((byte) 13, false, false, task);
                state.slots[3] = frame;
                short c = (short) readNextByte(task);
                CityUtil.setShortSlot(2, c, state);
                short k = getShortV(task);
                boolean flag = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(1, (short) (flag ? 1 : 0), state);
                initLinks(state);
                k = getShortAtZero(1, state);
                if (k == 0) {
                    setEnabled(true, state);
                }
                break;
            }
            case 183: {
                int value = CityUtil.readInt(task);
                CityUtil.setIntSlot(1, value, state);
                int n = CityUtil.getIntSlot0(1, state);
                // The bound keeps 4 * n from overflowing. Integer.MAX_VALUE / 4 is 536870911, so n
                // = 536870912, where 4 * n would wrap to a negative int, is rejected. The bytes
                // come from the stream held in the task's slot 2, not from the task itself.
                if (n < 0 || n > Integer.MAX_VALUE / 4) {
                    throw new IllegalStateException("invalid word count: " + n);
                }
                byte[] b = new byte[4 * n];
                CityUtil.readFully(b, 0, n << 2, (PlaybackTask) task.slots[2]);
                int[] words = new int[n];

                int word = 0;
                int index = 0;

                // pack each group of four bytes into one big-endian int
                for (int i = 0; i < (n << 2); ) {
                    // Only the first byte is left unmasked, because shifting it by 24 pushes its
                    // sign-extension bits out of the int. For example, the bytes 0x80, 0x01, 0x02,
                    // 0x03 give 0x80010203.
                    word = (b[i++] << 24) | ((b[i++] & 0xFF) << 16);
                    word |= (b[i++] & 0xFF) << 8;
                    word |= b[i++] & 0xFF;
                    words[index++] = word;
                }
                state.slots[1] = words;
                break;
            }
            case 157: {
                // Three flags go into short slots 5, 7 and 6, in that order, followed by two bytes
                // into short slots 9 and 8.
                copyProperties(task, state);
                PlaybackTask child = (PlaybackTask) CityUtil.readValue((byte) -60, true, false, task);
                state.slots[5] = child;
                boolean flag = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(5, (short) (flag ? 1 : 0), state);
                flag = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(7, (short) (flag ? 1 : 0), state);
                flag = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(6, (short) (flag ? 1 : 0), state);
                short next = (short) readNextByte(task);
                CityUtil.setShortSlot(9, next, state);
                next = (short) readNextByte(task);
                CityUtil.setShortSlot(8, next, state);
                break;
            }
            case 162: {
                copyHeader(task, state);
                boolean flag = CityUtil.hasNonZero(task);
                CityUtil.setShortSlot(1, (short) (flag ? 1 : 0), state);
                short color = getShortV(task);
                short[] target = (short[]) state.slots[3];
                // expand the RGB565 value into three 8-bit channels
                short[] t = new short[]{(short) (((color & 63488) >> 8) | 7), (short) (((color & 2016) >> 3) | 3), (short) (((color & 31) << 3) | 7)};
                // The low bits of each channel are filled with ones. For example, 0xFFFF gives
                // 255, 255, 255, and 0 gives 7, 3, 7. The array in slot 3 receives the three
                // values.
                copyShortTriple(t, target);
                break;
            }
            case 192: {
                // The int must be written into element 0 of the slot-4 array before getIntSlot4
                // reads it, because that lookup chooses the source whose properties are copied
                // last.
                state.slots[3] = null;
                loadRecord(task, state);
                Callback callback = (Callback) CityUtil.readValue((byte) -59, true, false, task);
                state.slots[5] = callback;
                int c = CityUtil.readInt(task);
                ((int[]) state.slots[4])[0] = c;
                PlaybackTask source = CityUtil.getIntSlot4(0, state);
                copyProperties(source, state);
                break;
            }
            case 190: {
                // This case reads its length as an int, unlike mode 0, which reads a short, and it
                // does not clear slot 0 before reading.
                int length = CityUtil.readInt(task);
                byte[] data = readByteArray(length, task);
                state.slots[0] = data;
                break;
            }
            default: {
                // Any other mode only copies properties from the source task.
                copyProperties(task, state);
                break;
            }
        }
    }
}
