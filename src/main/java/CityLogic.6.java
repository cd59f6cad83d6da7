/*
 * Advances a tree of PlaybackTask nodes by one frame: update takes an absolute time, the elapsed
 * delta and a node, and runs the step for that node's identityMode. Container kinds call update
 * again on children kept in slots, so one call can drive a whole subtree. Many kinds are staged
 * state machines whose stage lives in node fields (state, count, index) or in integer slots read
 * through CityUtil, and they only move on as update is called frame after frame. Shared state is
 * reached through getRootNode() and its slots, the CityUtil.counts scratch buffer, a decoded save
 * stream and a RecordStore.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Holds no fields of its own; update works only on the node passed in and on objects reached from
 * it, from the root node or from CityUtil.
 */
public final class CityLogic {

    /**
     * time is the clock that keyframe tracks sample and that containers pass on to children; delta
     * is the time since the previous call and is subtracted from countdowns. The method is
     * recursive, and each case returns after its own work, except that modes 122, 144 and 176 fall
     * from stage 0 or 1 into stage 2.
     */
    public static void update(int time, int delta, PlaybackTask node) { // dispatches on the node's identity mode
        switch (node.identityMode) {
            // Two-phase timer kept in node.index. Phase 0 adds delta to int slot 1 while int slot
            // 0 equals 7, and it moves to phase 1 once the total reaches 3000. For example, three
            // calls with delta 1000 reach exactly 3000. Slots 2 and 3 are cleared then, so phase 1
            // starts counting from zero.
            case 3:
                if (CityUtil.getIntSlot0(0, node) == 7 && node.index == 0) {
                    CityUtil.setIntSlot(1, CityUtil.getIntSlot0(1, node)+delta, node);
                    if (CityUtil.getIntSlot0(1, node) >= 3000) {
                        node.index = 1;
                        CityUtil.setIntSlot(3, 0, node);
                        CityUtil.setIntSlot(2, 0, node);
                    }
                } else if (CityUtil.getIntSlot0(0, node) != 7 && node.index == 0) {
                    // If int slot 0 is no longer 7 during phase 0, the node in slot 1 is detached
                    // and nothing is counted.
                    CityUtil.detach((PlaybackTask) node.slots[1]);
                } else {
                // Phase 1 counts a second 3000-unit span in int slot 2 and then hands the node to
                // resetState.
                CityUtil.setIntSlot(2, CityUtil.getIntSlot0(2, node)+delta, node);
                    if (CityUtil.getIntSlot0(2, node) >= 3000) {
                        CityLogic.resetState(node);
                    }
                }
                return;
            // These modes need no per-frame work beyond stepping their animation.
            case 6:
            case 17:
            case 31:
            case 34:
            case 50:
            case 62:
            case 64:
            case 72:
            case 77:
            case 87:
            case 89:
            case 90:
            case 104:
            case 106:
            case 110:
            case 119:
            case 126:
            case 128:
            case 130:
            case 139:
            case 150:
            case 154:
            case 169:
            case 171:
            case 175:
            case 179:
            case 193:
                CityLogic.tickAnim(node);
                return;
            // Samples a keyframe track into a value array and sends the values to the target in
            // slot 1. Without a target, no sampling is done.
            case 9:
                if ((PlaybackTask) node.slots[1] == null) {
                    return;
                }
                // The track is a short array. As read here, index 1 is the channel count, 4
                // selects interpolation, 5 is the loop period, and key times start at offset 7.
                short[] track = (short[]) node.slots[3];
                int[] values = (int[]) node.slots[2];
                int frameTime = time;
                short channels = track[1];
                short period = track[5];
                // The buffer is shared scratch space: the current key's samples are decoded at
                // offset 0 and the next key's samples at offset 4.
                int[] buffer = CityUtil.counts;
                // Wraps the time into the range 0 to period. In Java, % keeps the sign of the
                // dividend, so a negative time needs the extra add: with period 1000, time -250
                // gives -250 and then 750. A zero period leaves the raw time in use.
                if (period != 0) {
                    int wrapped = time % period;
                    if (wrapped < 0) {
                        wrapped += period;
                    }
                    frameTime = wrapped;
                }
                // findIndex picks the key that covers frameTime, and decodeSamples writes that
                // key's channel values into the buffer.
                int keyIndex = CityUtil.findIndex(frameTime, track);
                CityUtil.decodeSamples(keyIndex, buffer, 0, track);
                if (track[4] == 1) {
                    // interpolate between this key and the next one
                    CityUtil.decodeSamples(keyIndex + 1, buffer, 4, track);
                    // Both key numbers pass through clampIndex before their times are read at
                    // offset 7, because keyIndex + 1 can point past the key being sampled.
                    int fromKey = CityLogic.clampIndex(keyIndex, track);
                    int toKey = CityLogic.clampIndex(keyIndex + 1, track);
                    short fromTime = track[fromKey + 7];
                    int toTime = track[toKey + 7];
                    // A from-key stored after the to-key means the segment wraps past the end of
                    // the loop, so both ends are moved onto one timeline by adding a period. With
                    // period 1000, fromTime 900 and toTime 100, toTime becomes 1100. A frameTime
                    // of 50 becomes 1050, while 950 is left alone.
                    if (fromKey > toKey) {
                        if (frameTime < toTime) {
                            frameTime += period;
                        }
                        toTime += period;
                    }
                    // A zero span would divide by zero, so the buffer keeps the first key's values
                    // unchanged.
                    int span = toTime - fromTime;
                    if (span != 0) {
                        // Half of the span's size is added before the division, so the result
                        // rounds to the nearest value instead of truncating.
                        int half = span >> 1;
                        if (half < 0) {
                            half = -half;
                        }
                        int ch = 0;
                        while (ch < channels) {
                            // Linear blend weighted by distance to each key. Example: fromTime 0,
                            // toTime 100, frameTime 25, values 0 and 200 give weighted 75*0 +
                            // 25*200 = 5000, and (5000 + 50) / 100 = 50. For a negative sum, -half
                            // + 1 is added instead, so -5000 becomes -5049 / 100 = -50 under
                            // Java's truncation toward zero.
                            int weighted = ((toTime - frameTime) * buffer[ch]) + ((frameTime - fromTime) * buffer[4 + ch]);
                            buffer[ch] = (weighted + (weighted < 0 ? -half + 1 : half)) / span;
                            ch++;
                        }
                    }
                }
                // Only the first channels entries of the node's int array in slot 2 are
                // overwritten; entries 8 to 11 keep the last values sent.
                for (int k = 0; k < channels; k++) {
                    values[k] = buffer[k];
                }
                // The target slot is checked again before the target is used.
                if ((PlaybackTask) node.slots[1] == null) {
                    return;
                }
                // State 0 marks a target that has not yet been primed. applyCommand is called once
                // with false, and state 1 keeps that call from repeating.
                if (((byte) node.state) == 0) {
                    PlaybackTask target = (PlaybackTask) node.slots[1];
                    CityLogic.applyCommand(CityUtil.getIntSlot0(0, node), false, node, target);
                    node.state = 1;
                }
                boolean changed = false;
                // A nonzero count means entries 8 to 11 hold the values last sent, so only a
                // difference in the first four entries counts as a change. A zero count means
                // nothing has been sent yet, so the values are sent.
                if (((byte) node.count) != 0) {
                    int k = 0;
                    while (true) {
                        if (k >= 4) {
                            break;
                        } else if (((int[]) node.slots[2])[8 + k] != ((int[]) node.slots[2])[k]) {
                            changed = true;
                            break;
                        } else {
                            k++;
                        }
                    }
                } else {
                    changed = true;
                }
                // Sends the values with true, then caches them in entries 8 to 11 and sets count
                // to 1. On later frames, identical values send nothing.
                if (changed) {
                    PlaybackTask target = (PlaybackTask) node.slots[1];
                    CityLogic.applyCommand(CityUtil.getIntSlot0(0, node), true, node, target);
                    for (int k = 0; k < 4; k++) {
                        ((int[]) node.slots[2])[8 + k] = ((int[]) node.slots[2])[0 + k];
                    }
                    node.count = 1;
                    return;
                }
                return;
            // While isActive is false, int slot 1 counts down by delta, and setToggle(true) is
            // called once it reaches zero or below. A countdown of 100 with delta 40 triggers on
            // the third call, at -20.
            case 11:
                if (!CityLogic.isActive(node)) {
                    CityUtil.setIntSlot(1, CityUtil.getIntSlot0(1, node)-delta, node);
                    if (CityUtil.getIntSlot0(1, node) <= 0) {
                        CityLogic.setToggle(true, node);
                    }
                }
                return;
            // Pass-through wrappers: the same time and delta go to the node in slot 5.
            case 13:
            case 42:
            case 52:
            case 91:
            case 168:
            case 197:
                CityLogic.update(time, delta, (PlaybackTask) node.slots[5]);
                return;
            // Follows the next node: its two short coordinates are paired and set as this node's
            // position. With no next node, the position is left as it was.
            case 22:
            case 49:
            case 56:
            case 115:
            case 147:
                PlaybackTask next = CityUtil.getNextNode(node);
                if (next != null) {
                    short[] position = CityLogic.makeShortPair(CityLogic.getShortZero(next), CityLogic.getShortF(next));
                    CityUtil.setPosition(position[0], position[1], node);
                    return;
                }
                return;
            // Main city tick. The work below runs only while short slot 8 at index 1 is nonzero,
            // and queued mode-24 nodes get that value set to 1 when they become active in case
            // 163.
            case 24:
                int step = delta;
                if (((short[]) node.slots[8])[1] == 0) {
                    return;
                }
                // Caps the simulated step at 500, so a long pause such as delta 2000 still
                // advances the simulation by only 500 on this call.
                if (delta > 500) {
                step = 500;
                }
                PlaybackTask timerOwner = (PlaybackTask) node.slots[14];
                // When probeAll over slot 16 reports true, the node is powered and the panel in
                // slot 11 is switched and re-laid out. The early return skips the rest of the tick
                // for this frame, including the child update and the timers.
                if (CityUtil.probeAll(time, step, (PlaybackTask) node.slots[16])) {
                    CityUtil.setPowered(true, node);
                    if (CityLogic.hasPendingChanges((PlaybackTask) node.slots[16])) {
                        CityUtil.deactivateNode(false, (PlaybackTask) node.slots[20]);
                        CityLogic.notifyChange((PlaybackTask) node.slots[13]);
                    }
                    PlaybackTask panel = (PlaybackTask) node.slots[11];
                    CityLogic.setFlag(false, (PlaybackTask) panel.slots[1]);
                    panel.index = 1;
                    CityUtil.layoutHeader((PlaybackTask) panel.slots[2]);
                    return;
                }
                // Otherwise the slot 11 subtree advances with the capped step, not the raw delta.
                CityLogic.update(time, step, (PlaybackTask) node.slots[11]);
                PlaybackTask stats = CityUtil.getChildThree(timerOwner);
                PlaybackTask holder = (PlaybackTask) node.slots[14];
                // At most one of these three branches creates a child each frame. An empty node
                // gets a mode-102 node with byte 0, which case 102 later counts down and runs.
                if (CityUtil.isEmptyNode(node)) {
                    node.slots[18] = new PlaybackTask(node, (byte) 0, 102);
                    CityLogic.insertNode((PlaybackTask) node.slots[18], node);
                    node.level = 1;
                    CityUtil.selectBuildingType((byte) 2);
                    CityLogic.refreshChildren(node);
                } else if (((short[]) node.slots[8])[0] == 0 && (PlaybackTask) CityLogic.getSlot5(holder).slots[1] != null && CityLogic.isDByteNotTwo((PlaybackTask) CityLogic.getSlot5(holder).slots[1])) {
                    if (CityLogic.isDByteOne((PlaybackTask) CityLogic.getSlot5(holder).slots[1])) {
                        node.slots[18] = new PlaybackTask(node, (byte) 1, 102);
                    } else {
                        node.slots[18] = new PlaybackTask(node, (byte) 2, 102);
                    }
                    CityLogic.insertNode((PlaybackTask) node.slots[18], node);
                    ((short[]) node.slots[8])[0] = 1;
                    CityLogic.refreshChildren(node);
                } else if ((PlaybackTask) node.slots[18] == null && CityLogic.isByteBNonZero(CityUtil.getChildThree(holder))) {
                    PlaybackTask building = (PlaybackTask) CityUtil.getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())).slots[3];
                    // Count 1 or 8 gives kind 46; 4 gives 127; 2, 9 or 5 gives 93; 0, 3 or 7 gives
                    // 148 only when the first child's slot 0 is set; any other value leaves slot
                    // 15 null.
                    if (((byte) building.count) == 1 || ((byte) building.count) == 8) {
                        node.slots[15] = new PlaybackTask(node, 46);
                    } else if (((byte) building.count) == 4) {
                        node.slots[15] = new PlaybackTask(node, 127);
                    } else if (((byte) building.count) == 2 || ((byte) building.count) == 9 || ((byte) building.count) == 5) {
                        node.slots[15] = new PlaybackTask(node, 93);
                    } else if (((PlaybackTask) CityUtil.getFirstChild(building).slots[0]) != null && (((byte) building.count) == 0 || ((byte) building.count) == 3 || ((byte) building.count) == 7)) {
                        node.slots[15] = new PlaybackTask(node, 148);
                    } else {
                        node.slots[15] = null;
                    }
                    CityLogic.insertNode((PlaybackTask) node.slots[15], node);
                    CityLogic.refreshChildren(node);
                }
                // A set flag on the stats node puts the holder's right child at index 5 and clears
                // the count of slot 13's slot 7 node.
                if (CityLogic.isByteBNonZero(stats)) {
                    CityUtil.getRightChild(CityUtil.getSecondChildCopy(timerOwner)).index = 5;
                    ((PlaybackTask) ((PlaybackTask) node.slots[13]).slots[7]).count = 0;
                }
                else if (!((CityUtil.getIntSlot0(0, (PlaybackTask) node.slots[16]) > 0) || node.level == 0) || CityLogic.isDByteTwoOrBusy(stats)) {
                    if (CityLogic.isDByteTwoOrBusy(stats)) {
                        CityLogic.restartNode((PlaybackTask) node.slots[11]);
                        node.level = 1;
                        CityLogic.setFlagFromBool(false, stats);
                    }
                    CityUtil.setPowered(false, node);
                    // Zones are refreshed only when slot 13 reports isFilled.
                    if (CityUtil.isFilled((PlaybackTask) node.slots[13])) {
                        CityUtil.updateZones((PlaybackTask) node.slots[11]);
                    }
                }
                // The index is read before the timer ticks. If the tick moves it to a new value,
                // level drops to 0, which keeps the level condition above from powering down on
                // the next frame.
                int hourBefore = CityLogic.getIndexThree(stats);
                if (CityLogic.tickTimer(step, (PlaybackTask) timerOwner.slots[3])) {
                    if (CityLogic.getIndexThree(stats) != hourBefore) {
                        node.level = 0;
                    }
                    CityLogic.restartNode((PlaybackTask) node.slots[11]);
                }
                // A completed turn on the holder's right child triggers scanFourDirections with
                // false.
                if (CityUtil.advanceTurn(step, CityUtil.getRightChild(CityUtil.getSecondChildCopy((PlaybackTask) node.slots[14])))) {
                    CityLogic.scanFourDirections(false, node);
                }
                // The animation steps last, after all state changes for this frame.
                CityLogic.tickAnim(node);
                return;
            // Four-stage setup driven by node.state, one stage per call. index is 0 when the city
            // node reports isComplete and 1 otherwise, and it is recomputed on every call.
            case 27:
                PlaybackTask cityNode = CityLogic.getSlot16(CityLogic.getRootNode());
                node.index = (short) (CityUtil.isComplete(cityNode) ? 0 : 1);
                PlaybackTask first = (PlaybackTask) node.slots[1];
                PlaybackTask second = (PlaybackTask) node.slots[2];
                PlaybackTask fifth = (PlaybackTask) node.slots[5];
                PlaybackTask third = (PlaybackTask) node.slots[3];
                switch ((byte) node.state) {
                    // Stage 1 fills slot 2: a new node built from first when index is nonzero, or
                    // the city's existing second-child copy otherwise. The local second was read
                    // before this, so stage 2 sees the new value only on the next call.
                    case 1:
                        if (node.index != 0) {
                            node.slots[2] = new PlaybackTask(0, first, false);
                        } else {
                            node.slots[2] = CityUtil.getSecondChildCopy(cityNode);
                        }
                        node.state = 2;
                        return;
                    case 2:
                        // Stage 2 starts the four nodes; second is simulated only when it was
                        // newly built.
                        CityLogic.simulate(first);
                        if (node.index != 0) {
                            CityLogic.simulate(second);
                        }
                        CityLogic.simulate(third);
                        CityLogic.simulate(fifth);
                        node.state = 3;
                        return;
                    case 3:
                        // Stage 3 waits until all four nodes report isPure and returns early on
                        // any frame where one does not, so the stage is retried next call.
                        if (!(CityLogic.isPure(second) && CityLogic.isPure(fifth) && CityLogic.isPure(third) && CityLogic.isPure(first))) {
                            return;
                        }
                        CityUtil.translateNode(first);
                        // A newly built grid is translated, dispatched and scanned. A reused grid
                        // only copies its row and column counts into int slots 2 and 3 and is
                        // refreshed.
                        if (node.index != 0) {
                            CityUtil.translateNode(second);
                            CityLogic.dispatchNode(null, second);
                            CityLogic.scanGrid(false, second);
                        } else {
                            PlaybackTask rightChild = CityUtil.getRightChild((PlaybackTask) node.slots[2]);
                            CityUtil.setIntSlot(2, CityLogic.getRowCount(rightChild), node);
                            CityUtil.setIntSlot(3, CityLogic.getColumnCount(rightChild), node);
                            CityLogic.refreshGrid(CityUtil.getRightChild(second));
                        }
                        CityUtil.translateNode(third);
                        CityUtil.translateNode(fifth);
                        // The grid's size is applied as a range to the node in slot 6.
                        PlaybackTask gridNode = CityUtil.getRightChild(second);
                        PlaybackTask rangeTarget = (PlaybackTask) node.slots[6];
                        CityLogic.applyRange(CityLogic.getRowCount(gridNode), CityLogic.getColumnCount(gridNode), 1, true, rangeTarget);
                        node.state = 4;
                        return;
                    case 4:
                        // Stage 4 is terminal and detaches the node in slot 4 on every call that
                        // reaches it.
                        CityUtil.detach((PlaybackTask) node.slots[4]);
                        return;
                    default:
                        return;
                }
            // Moves the job in slot 11 through stages read with getSpanB, from 0 to 3. Each stage
            // ends by passing the job to setSlot with the next stage number.
            case 30:
                PlaybackTask current = null;
                if ((PlaybackTask) node.slots[11] != null) {
                    current = (PlaybackTask) node.slots[11];
                }
                if (current.identityMode != 165) {
                    PlaybackTask active = current;
                    PlaybackTask root = CityLogic.getRootNode();
                    PlaybackTask overlay = (PlaybackTask) root.slots[18];
                    PlaybackTask loadTarget = (PlaybackTask) root.slots[22];
                    // Stage 0 waits for flag 96 on the root's slot 15 node, then simulates the
                    // overlay in root slot 18.
                    if (CityLogic.getSpanB(current) == 0 && CityLogic.hasFlag96(CityLogic.getSlot15(root))) {
                        CityLogic.simulate(overlay);
                        CityLogic.setSlot(1, current);
                    }
                    // Stage 1 waits until the overlay is pure, then flags it.
                    if (CityLogic.getSpanB(active) == 1) {
                        if (CityLogic.isPure(overlay)) {
                            CityLogic.setFlag(true, overlay);
                            CityLogic.setSlot(2, active);
                        }
                    } else if (CityLogic.getSpanB(active) == 2) {
                        // Stage 2 resolves the pair in root slot 10. Its int slot 0 is a phase: 3
                        // starts both sides, 2 waits for results, 1 means a winner was picked, and
                        // 0 means no result.
                        PlaybackTask pair = (PlaybackTask) root.slots[10];
                        PlaybackTask left = (PlaybackTask) pair.slots[1];
                        PlaybackTask right = (PlaybackTask) pair.slots[2];
                        // Each side is cleared and restarted with int slot 1 = 1 and slot 2 = 4.
                        // Its slot 1 child runs once with zero time and delta so the reset takes
                        // effect before phase 2.
                        if (CityUtil.getIntSlot0(0, pair) == 3) {
                            CityUtil.clearChildren(left);
                            CityUtil.setIntSlot(1, 1, left);
                            CityUtil.setIntSlot(2, 4, left);
                            CityLogic.update(0, 0, (PlaybackTask) left.slots[1]);
                            CityUtil.clearChildren(right);
                            CityUtil.setIntSlot(1, 1, right);
                            CityUtil.setIntSlot(2, 4, right);
                            CityLogic.update(0, 0, (PlaybackTask) right.slots[1]);
                            CityUtil.setIntSlot(0, 2, pair);
                        }
                        if (CityUtil.getIntSlot0(0, pair) == 2) {
                            // Each side reports its result through getSecondary.
                            int leftState = CityUtil.getSecondary(left);
                            int rightState = CityUtil.getSecondary(right);
                            // A 4 on either side means it is still running, so nothing changes
                            // this frame. A 0 on either side ends the pair with phase 0.
                            if (leftState == 4 || rightState == 4) {
                            } else if (leftState == 0 || rightState == 0) {
                                CityUtil.setIntSlot(0, 0, pair);
                            } else if ((leftState == 3 && rightState == 3) || leftState == 2 || rightState == 2) {
                                // A winner is picked when both sides report 3 or either reports 2.
                                // Side 1 starts as the winner.
                                PlaybackTask winner = (PlaybackTask) pair.slots[1];
                                PlaybackTask loser = (PlaybackTask) pair.slots[2];
                                int winnerState = CityUtil.getSecondary(winner);
                                int loserState = CityUtil.getSecondary(loser);
                                // When both report 3, the larger int slot 4 wins and ties keep
                                // side 1; values 5 and 9 make side 2 the winner. When side 1
                                // reports 2 and side 2 reports 3, side 2 wins.
                                if (winnerState == 3 && loserState == 3) {
                                    if (CityUtil.getIntSlot0(4, winner) < CityUtil.getIntSlot0(4, loser)) {
                                        PlaybackTask swap = loser;
                                        loser = winner;
                                        winner = swap;
                                    }
                                } else if (winnerState == 2 && loserState == 3) {
                                    PlaybackTask swap = loser;
                                    loser = winner;
                                    winner = swap;
                                }
                                // The byte data is copied between the two sides' slot 4 nodes, the
                                // winner is stored in pair slot 1, pair slot 2 ends empty, and the
                                // phase becomes 1.
                                CityLogic.copyBytesInto((PlaybackTask) loser.slots[4], (PlaybackTask) winner.slots[4]);
                                pair.slots[1] = winner;
                                pair.slots[2] = loser;
                                pair.slots[2] = null;
                                CityUtil.setIntSlot(0, 1, pair);
                            } else {
                                // A side that reports 1 is rerun with int slot 1 = 2 instead of 1;
                                // the other side keeps running.
                                if (leftState == 1) {
                                    CityUtil.clearChildren(left);
                                    CityUtil.setIntSlot(1, 2, left);
                                    CityUtil.setIntSlot(2, 4, left);
                                    CityLogic.update(0, 0, (PlaybackTask) left.slots[1]);
                                }
                                if (rightState == 1) {
                                    CityUtil.clearChildren(right);
                                    CityUtil.setIntSlot(1, 2, right);
                                    CityUtil.setIntSlot(2, 4, right);
                                    CityLogic.update(0, 0, (PlaybackTask) right.slots[1]);
                                }
                            }
                        }
                        // In phase 1, the winner's child 0 is read into root slot 22 before the
                        // job moves to stage 3. In phase 0, the job moves on without loading
                        // anything.
                        int pairState = CityUtil.getIntSlot0(0, pair);
                        if (pairState == 1) {
                            CityLogic.readNode(CityUtil.getChildAt(0, (PlaybackTask) ((PlaybackTask) root.slots[10]).slots[1]), loadTarget);
                            CityLogic.setSlot(3, active);
                        } else if (pairState == 0) {
                            CityLogic.setSlot(3, active);
                        }
                    }
                    // Stage 3 initializes root slot 23, disposes root slot 14's children with code
                    // -105, and marks the job finished with index 1.
                    if (CityLogic.getSpanB(active) == 3) {
                        CityUtil.ensureInit((PlaybackTask) root.slots[23]);
                        CityLogic.disposeChildrenHelper(-105, CityLogic.getSlot14(root));
                        active.index = 1;
                    }
                }
                // Once the job's index is set, this node detaches itself and drops its reference
                // to the job.
                if (current.index != 0) {
                    CityUtil.detach(node);
                    node.slots[11] = null;
                    return;
                }
                return;
            // Animates, then counts down a lifetime in int slot 5. At zero or below, the slot 5
            // node is detached, the counter is clamped to 0 and tryReduce(-106) runs. For example,
            // 100 with delta 60 expires on the second call.
            case 71:
            case 111:
                CityLogic.tickAnim(node);
                CityUtil.setIntSlot(5, CityUtil.getIntSlot0(5, node)-delta, node);
                if (CityUtil.getIntSlot0(5, node) <= 0) {
                    CityUtil.detach((PlaybackTask) node.slots[5]);
                    CityUtil.setIntSlot(5, 0, node);
                    CityLogic.tryReduce(-106, node);
                    return;
                }
                return;
            case 82:
                CityLogic.updateBoth(time, delta, node);
                return;
            // Time-scaled container: its children receive a scaled clock and scaled delta. When
            // isReady is true, no children update, but the compaction below still runs.
            case 84:
                int scaledDelta = delta;
                if (!CityLogic.isReady(node)) {
                    // A speed of 65536 is exactly 1.0, so delta is used as is and no remainder is
                    // kept.
                    if (CityUtil.getIntSlot0(1, node) == 65536) {
                    } else {
                        // 16.16 fixed-point speed; the fractional remainder stays in slot 0
                        int fixed = (int) ((((long) (delta << 16)) * CityUtil.getIntSlot0(1, node)) >> 16) + CityUtil.getIntSlot0(0, node);
                        // Example: speed 32768 (0.5), delta 33, remainder 0 gives 1081344, which
                        // is 16.5 in fixed point. The scaled delta is 16 and 32768 is carried, so
                        // the next identical frame yields 17 and no carry.
                        scaledDelta = fixed >> 16;
                        CityUtil.setIntSlot(0, fixed - (scaledDelta << 16), node);
                    }
                    // Int slot 2 accumulates scaled time, which children receive as their time.
                    CityUtil.setIntSlot(2, CityUtil.getIntSlot0(2, node)+scaledDelta, node);
                    int elapsed = CityUtil.getIntSlot0(2, node);
                    // The size is taken before the loop. Children appended during this pass by
                    // nested updates are still visited, but with delta 0, so they do not advance
                    // on the frame they were added.
                    int size = ((Vector) node.slots[1]).size();
                    for (int k = 0; k < ((Vector) node.slots[1]).size(); k++) {
                        PlaybackTask child = (PlaybackTask) ((Vector) node.slots[1]).elementAt(k);
                        // Removed children leave null holes so indices stay stable during the
                        // loop; the holes are removed after it.
                        if (child != null) {
                            CityLogic.update(elapsed, k < size ? scaledDelta : 0, child);
                        }
                    }
                }
                // A nonzero index means children were removed. Each hole is filled by moving the
                // last element into it and dropping the last slot, which does not keep the order.
                // [A, null, C] becomes [A, C], and [A, null] becomes [A].
                if (node.index != 0) {
                    Vector vector = (Vector) node.slots[1];
                    while (true) {
                        int indexOf = vector.indexOf(null);
                        if (indexOf == -1) {
                            break;
                        }
                        vector.setElementAt((PlaybackTask) vector.elementAt(vector.size() - 1), indexOf);
                        vector.removeElementAt(vector.size() - 1);
                    }
                    node.index = 0;
                    return;
                }
                return;
            // Load sequence staged by count; each stage runs only when isPure(node) holds. The
            // order is 0 to prepare the loader, 1 to build the snapshot, 2 to apply it, and 3 to
            // finish.
            case 99:
                if (CityLogic.isPure(node)) {
                    // Count 3 translates this node, runs its event and detaches slot 4.
                    if (3 == ((byte) node.count)) {
                        CityUtil.translateNode(node);
                        CityUtil.runEvent(node);
                        CityUtil.detach((PlaybackTask) node.slots[4]);
                        return;
                    } else if (((byte) node.count) == 0) {
                        // Count 0 takes a starting value from the slot 5 node's child (0 when
                        // absent), clears this node and starts a new loader in slot 2 from it.
                        CityUtil.translateNode((PlaybackTask) node.slots[5]);
                        int startValue = 0;
                        if ((PlaybackTask) ((PlaybackTask) node.slots[5]).slots[1] != null) {
                            startValue = CityUtil.getValueAt(1, (PlaybackTask) ((PlaybackTask) node.slots[5]).slots[1]);
                        }
                        CityLogic.clearNode(node);
                        node.slots[2] = new PlaybackTask(startValue, (PlaybackTask) node.slots[1], true);
                        CityLogic.simulate(node);
                        node.count = 1;
                        return;
                    } else if (1 == ((byte) node.count)) {
                        // Count 1 translates the node in slot 1 and the loader.
                        CityUtil.translateNode((PlaybackTask) node.slots[1]);
                        CityUtil.translateNode((PlaybackTask) node.slots[2]);
                        // A nonzero index loads a saved snapshot from the stream; zero creates a
                        // default snapshot with no reads.
                        if (node.index != 0) {
                            // rebuilds the snapshot field by field from the stream
                            PlaybackTask source = CityUtil.getChildAt(2, (PlaybackTask) ((PlaybackTask) CityLogic.getRootNode().slots[10]).slots[1]);
                            PlaybackTask loader = (PlaybackTask) node.slots[2];
                            PlaybackTask snapshot = new PlaybackTask(node, false, 142);
                            // Header: a packed int, a byte, a packed int, then two bytes for int
                            // slot 0 and the state.
                            CityUtil.setIntSlot(1, CityUtil.readIntPacked(source), snapshot);
                            CityUtil.setIntSlot(2, CityLogic.readNextByte(source), snapshot);
                            CityUtil.setIntSlot(3, CityUtil.readIntPacked(source), snapshot);
                            CityUtil.setIntSlot(0, CityLogic.readNextByte(source), snapshot);
                            snapshot.state = CityLogic.readNextByte(source);
                            PlaybackTask tables = new PlaybackTask(207);
                            // Five table rows, each a short followed by two bytes.
                            for (int k = 0; k < 5; k++) {
                                ((int[]) tables.slots[5])[k] = CityUtil.readShortFromStream(source);
                                ((int[]) tables.slots[8])[k] = CityLogic.readNextByte(source);
                                ((int[]) tables.slots[7])[k] = CityLogic.readNextByte(source);
                            }
                            CityUtil.copyArrays(tables);
                            snapshot.slots[1] = tables;
                            // Settings record: a short, then three bytes; the middle byte becomes
                            // index 1 only when it equals 1.
                            PlaybackTask settings = new PlaybackTask(194);
                            CityUtil.setIntSlot(1, CityUtil.readShortFromStream(source), settings);
                            settings.count = (byte) CityLogic.readNextByte(source);
                            settings.index = (short) (CityLogic.readNextByte(source) == 1 ? 1 : 0);
                            CityUtil.setIntSlot(0, CityLogic.readNextByte(source), settings);
                            snapshot.slots[6] = settings;
                            // The slot list is a fixed table of 40 three-byte records, led by a
                            // count byte.
                            PlaybackTask slotList = new PlaybackTask(167);
                            int slotCount = CityLogic.readNextByte(source);
                            // Records beyond the count are still read and dropped so the stream
                            // stays aligned. With a count of 3, three slots are built and 37 × 3 =
                            // 111 bytes are skipped.
                            for (int k = 0; k < 40; k++) {
                                if (k < slotCount) {
                                    ((PlaybackTask[]) slotList.slots[1])[k] = new PlaybackTask(snapshot, CityLogic.readNextByte(source), CityLogic.readNextByte(source), CityLogic.readNextByte(source), true, true);
                                    CityUtil.setIntSlot(1, CityUtil.getIntSlot0(1, slotList)+1, slotList);
                                } else {
                                    for (int m = 0; m < 3; m++) {
                                        CityLogic.readNextByte(source);
                                    }
                                }
                            }
                            CityUtil.setIntSlot(0, slotCount, slotList);
                            CityUtil.setIntSlot(1, slotCount, slotList);
                            snapshot.slots[7] = slotList;
                            // An optional extra record follows a marker byte: 1 means present, and
                            // any other value skips ten bytes.
                            PlaybackTask options = new PlaybackTask(41);
                            if (CityLogic.readNextByte(source) == 1) {
                                PlaybackTask extra = new PlaybackTask(CityLogic.readNextByte(source), 74);
                                CityUtil.setIntSlot(4, CityUtil.readShortFromStream(source), extra);
                                CityUtil.setIntSlot(5, CityUtil.readShortFromStream(source), extra);
                                extra.index = (short) CityLogic.readNextByte(source);
                                CityUtil.setIntSlot(2, CityLogic.readNextByte(source), extra);
                                CityUtil.setIntSlot(3, CityLogic.readNextByte(source), extra);
                                CityUtil.setIntSlot(1, CityLogic.readNextByte(source), extra);
                                CityUtil.setIntSlot(0, CityLogic.readNextByte(source), extra);
                                options.slots[2] = extra;
                            } else {
                                for (int k = 0; k < 10; k++) {
                                    CityLogic.readNextByte(source);
                                }
                            }
                            // The loop runs once, reading a single option byte; four more bytes
                            // follow.
                            for (int k = 0; k < 1; k++) {
                                ((byte[]) options.slots[1])[k] = (byte) CityLogic.readNextByte(source);
                            }
                            options.count = (short) CityLogic.readNextByte(source);
                            options.state = (short) CityLogic.readNextByte(source);
                            CityUtil.setIntSlot(1, CityLogic.readNextByte(source), options);
                            options.index = (short) (CityLogic.readNextByte(source) == 1 ? 1 : 0);
                            CityUtil.setIntSlot(0, CityLogic.readNextByte(source), options);
                            snapshot.slots[4] = options;
                            // Entities come in three groups, each led by a short count. Group 0
                            // builds kind 188, group 1 kind 54 and group 2 kind 209, each from the
                            // city's F byte.
                            PlaybackTask world = new PlaybackTask(node, false, 80);
                            PlaybackTask groups = new PlaybackTask(203);
                            int entityCount = 0;
                            for (int k = 0; k < 3; k++) {
                                short groupSize = CityUtil.readShortFromStream(source);
                                ((short[]) groups.slots[4])[k] = groupSize;
                                for (int m = 0; m < groupSize; m++) {
                                    PlaybackTask entity = null;
                                    switch ((byte) k) {
                                        case 0:
                                            entity = new PlaybackTask(CityLogic.getFByteOf(CityLogic.getSlot16(CityLogic.getRootNode())), 188);
                                            break;
                                        case 1:
                                            entity = new PlaybackTask(CityLogic.getFByteOf(CityLogic.getSlot16(CityLogic.getRootNode())), 54);
                                            break;
                                        case 2:
                                            entity = new PlaybackTask(CityLogic.getFByteOf(CityLogic.getSlot16(CityLogic.getRootNode())), 209);
                                            break;
                                    }
                                    // Each entity record is a readNode block followed by four
                                    // bytes.
                                    CityLogic.readNode(source, entity);
                                    CityLogic.setIntAt(1, CityLogic.readNextByte(source), entity);
                                    entity.state = (short) CityLogic.readNextByte(source);
                                    entity.level = (byte) CityLogic.readNextByte(source);
                                    CityLogic.setIntAt(0, CityLogic.readNextByte(source), entity);
                                    // Each entity is attached to the snapshot, stored in the group
                                    // table at its group and position, and registered with the
                                    // loader.
                                    CityLogic.attachNode(snapshot, true, entity);
                                    ((PlaybackTask[][]) groups.slots[3])[k][m] = entity;
                                    CityLogic.registerNode(entity, loader);
                                }
                                entityCount += groupSize;
                            }
                            // skip the unused entity records
                            while (entityCount < 200) {
                                // Each unused record is six bytes, up to 200 in all. Groups of 10,
                                // 5 and 0 leave 185 records, or 1110 bytes, to skip.
                                for (int k = 0; k < 6; k++) {
                                    CityLogic.readNextByte(source);
                                }
                                entityCount++;
                            }
                            world.slots[0] = groups;
                            PlaybackTask groupsRef = (PlaybackTask) world.slots[0];
                            // People block: total count, flagged count, and a third short
                            // subtracted from total to give marked, followed by seven preset
                            // counts.
                            PlaybackTask people = new PlaybackTask(140);
                            short total = CityUtil.readShortFromStream(source);
                            short flagged = CityUtil.readShortFromStream(source);
                            int marked = total - CityUtil.readShortFromStream(source);
                            int[] presetCounts = new int[7];
                            for (int k = 0; k < 7; k++) {
                                presetCounts[k] = CityUtil.readShortFromStream(source);
                            }
                            CityUtil.setIntSlot(4, CityLogic.readNextByte(source), people);
                            CityUtil.setIntSlot(3, CityLogic.readNextByte(source), people);
                            // bumpCounter receives the total before the Task array in people slot
                            // 1 is indexed below.
                            CityLogic.bumpCounter(total, people);
                            // Each group-2 entity claims getSpanA(member) consecutive tasks as
                            // their assignedNode. Spans 2 and 3 give tasks 0–1 to the first entity
                            // and 2–4 to the second.
                            PlaybackTask[] groupTwo = ((PlaybackTask[][]) groupsRef.slots[3])[2];
                            short groupTwoSize = ((short[]) groupsRef.slots[4])[2];
                            int cursor = 0;
                            for (int k = 0; k < groupTwoSize; k++) {
                                PlaybackTask member = groupTwo[k];
                                for (int m = 0; m < CityLogic.getSpanA(member); m++) {
                                    int at = cursor;
                                    cursor++;
                                    ((Task[]) people.slots[1])[at].assignedNode = member;
                                }
                            }
                            // Group 0 entities fill linkedNode the same way, starting again from
                            // task 0.
                            PlaybackTask[] groupZero = ((PlaybackTask[][]) groupsRef.slots[3])[0];
                            short groupZeroSize = ((short[]) groupsRef.slots[4])[0];
                            int cursorZero = 0;
                            for (int k = 0; k < groupZeroSize; k++) {
                                PlaybackTask member = groupZero[k];
                                for (int m = 0; m < CityLogic.getSpanA(member); m++) {
                                    int at = cursorZero;
                                    cursorZero++;
                                    ((Task[]) people.slots[1])[at].linkedNode = member;
                                }
                            }
                            // Presets are handed out in runs: with counts [2, 1, …], tasks 0 and 1
                            // get preset 0 and task 2 gets preset 1.
                            int presetCursor = 0;
                            for (int k = 0; k < 7; k++) {
                                for (int m = 0; m < presetCounts[k]; m++) {
                                    int at = presetCursor;
                                    presetCursor++;
                                    CityUtil.setMoodPreset((byte) k, ((Task[]) people.slots[1])[at]);
                                }
                            }
                            // The flagged tasks are the last ones, counted back from
                            // getSpanA(people). With a span of 50 and 2 flagged, tasks 49 and 48
                            // are checked, and the frame flag is set only on those with an
                            // assignedNode.
                            for (int k = 0; k < flagged; k++) {
                                int last = CityLogic.getSpanA(people) - k;
                                Task task = ((Task[]) people.slots[1])[last - 1];
                                if (task.assignedNode != null) {
                                    CityLogic.setFrameFlag(true, task);
                                }
                            }
                            // The last marked tasks get bit 28 of their flags set.
                            for (int k = 0; k < marked; k++) {
                                int last = CityLogic.getSpanA(people) - k;
                                CityLogic.setBit(28, true, ((Task[]) people.slots[1])[last - 1].flags);
                            }
                            CityUtil.updateStats(true, people);
                            CityUtil.copyArrays(people);
                            world.slots[1] = people;
                            snapshot.slots[2] = world;
                            // Status record: two bytes, four info bytes, then an extension marker.
                            // Marker 1 reads one byte into a kind-185 node; otherwise one byte is
                            // skipped, so both paths read two bytes.
                            PlaybackTask status = new PlaybackTask(false, 53);
                            status.index = (short) CityLogic.readNextByte(source);
                            status.count = (byte) CityLogic.readNextByte(source);
                            PlaybackTask statusInfo = new PlaybackTask(125);
                            statusInfo.state = (short) CityLogic.readNextByte(source);
                            statusInfo.count = (byte) CityLogic.readNextByte(source);
                            statusInfo.level = (byte) CityLogic.readNextByte(source);
                            statusInfo.index = (short) (CityLogic.readNextByte(source) == 1 ? 1 : 0);
                            status.slots[0] = statusInfo;
                            PlaybackTask extension = new PlaybackTask(184);
                            if (CityLogic.readNextByte(source) == 1) {
                                extension.slots[0] = new PlaybackTask(CityLogic.readNextByte(source), 185);
                            } else {
                                for (int k = 0; k < 1; k++) {
                                    CityLogic.readNextByte(source);
                                }
                            }
                            status.slots[1] = extension;
                            snapshot.slots[3] = status;
                            node.slots[3] = snapshot;
                        } else {
                            node.slots[3] = new PlaybackTask(node, true, 142);
                        }
                        // The snapshot is simulated before count 2, so stage 2 waits for it to
                        // become pure.
                        CityLogic.simulate(node);
                        node.count = 2;
                        return;
                    } else if (2 == ((byte) node.count)) {
                        // Count 2 translates the snapshot and dispatches its second child's slot 0
                        // node to the loader.
                        CityUtil.translateNode((PlaybackTask) node.slots[3]);
                        PlaybackTask loaderNode = (PlaybackTask) node.slots[2];
                        CityLogic.dispatchNode(CityLogic.getSlot0(CityUtil.getSecondChild((PlaybackTask) node.slots[3])), loaderNode);
                        // Exactly one of the snapshot and the slot 5 node gets updateLayout(true):
                        // the snapshot when it came from the stream, slot 5 otherwise.
                        CityLogic.updateLayout(node.index != 0, (PlaybackTask) node.slots[3]);
                        CityLogic.updateLayout(node.index == 0, (PlaybackTask) node.slots[5]);
                        node.index = 0;
                        // Count 4 matches no stage, so later calls return after the purity check.
                        node.count = 4;
                        CityUtil.detach((PlaybackTask) node.slots[4]);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Delay node: int slot 3 counts down, and at zero or below it is clamped to 0 and
            // handleOpcode runs.
            case 102:
                CityUtil.setIntSlot(3, CityUtil.getIntSlot0(3, node)-delta, node);
                if (CityUtil.getIntSlot0(3, node) <= 0) {
                    CityUtil.setIntSlot(3, 0, node);
                    CityLogic.handleOpcode(node);
                    return;
                }
                return;
            case 109:
                // With index set, a nonzero count turns on the slot 0 flag and clears count. The
                // next call turns the flag off and detaches this node, so the flag stays on for
                // one frame.
                if (node.index != 0) {
                    if (node.count == 0) {
                        CityLogic.setFlag(false, (PlaybackTask) node.slots[0]);
                        CityUtil.detach(node);
                        return;
                    }
                    CityLogic.setFlag(true, (PlaybackTask) node.slots[0]);
                    node.count = (short) (node.count == 0 ? 1 : 0);
                    return;
                }
                return;
            // Mover whose phase is short slot 6. Int slots in slot 6 hold the x and y step (0, 1),
            // the interval (2) and the countdown (3).
            case 122:
            case 144:
            case 176:
                switch ((byte) CityLogic.getShortAtZero(6, node)) {
                    case 0:
                    case 1:
                        // Phases 0 and 1 wait out the initial countdown. When it is no more than
                        // delta, the phase becomes 2 and control falls into the stepping code.
                        if (CityUtil.getIntSlot6(3, node) <= delta) {
                            CityUtil.setShortSlot(6, (short) 2, node);
                        } else {
                            CityUtil.setIntSlot6(3, CityUtil.getIntSlot6(3, node)-delta, node);
                            return;
                        }
                        // falls through
                    case 2:
                        // Example: countdown 30 and delta 50 switch to phase 2, and the countdown
                        // becomes -20. One move brings it back to 20 with interval 40.
                        CityUtil.setIntSlot6(3, CityUtil.getIntSlot6(3, node)-delta, node);
                        // Several moves can happen in one frame when delta exceeds the interval:
                        // -90 with interval 40 gives three moves and ends at 30.
                        while (CityUtil.getIntSlot6(3, node) <= 0) {
                            CityLogic.moveRelative(CityUtil.getIntSlot6(0, node), CityUtil.getIntSlot6(1, node), node);
                            CityUtil.setIntSlot6(3, CityUtil.getIntSlot6(3, node)+CityUtil.getIntSlot6(2, node), node);
                            // Mode 144 only: the pending node in slot 8 is processed once, and
                            // short slot 7 set to 1 blocks repeats.
                            if (node.identityMode == 144 && (PlaybackTask) node.slots[8] != null && CityLogic.getShortAtZero(7, node) == 0) {
                                PlaybackTask pending = (PlaybackTask) node.slots[8];
                                CityUtil.updateFlags(pending);
                                CityUtil.readNextByte(pending);
                                CityUtil.setShortSlot(7, (short) 1, node);
                            }
                        }
                        return;
                    default:
                        return;
                }
            // Refreshes the display in slot 1 only when it is pure. Int slots 0, 2 and 1 cache the
            // last free span, hour slot and row value, so each part is redrawn only when its value
            // changes.
            case 146:
                if (CityLogic.isPure((PlaybackTask) node.slots[1])) {
                    int freeSpan = CityLogic.getFreeSpan(CityUtil.getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())));
                    if (freeSpan != CityUtil.getIntSlot0(0, node)) {
                        CityUtil.linkNode(CityUtil.formatNumber(freeSpan), (PlaybackTask) ((PlaybackTask) node.slots[1]).slots[10]);
                        CityUtil.setIntSlot(0, freeSpan, node);
                        CityUtil.updateBalance((PlaybackTask) node.slots[1]);
                    }
                    PlaybackTask cityStats = CityUtil.getChildThree(CityLogic.getSlot16(CityLogic.getRootNode()));
                    // The hour index modulo 12 picks an entry from the display's slot 9 array;
                    // hour 15 gives entry 3.
                    int hourSlot = CityLogic.getIndexThree(cityStats) % 12;
                    int rowValue = CityUtil.getSlotTwo(cityStats);
                    if (hourSlot != CityUtil.getIntSlot0(2, node)) {
                        PlaybackTask display = (PlaybackTask) node.slots[1];
                        CityUtil.linkNode(((PlaybackTask[]) display.slots[9])[hourSlot], (PlaybackTask) display.slots[11]);
                        CityUtil.setIntSlot(2, hourSlot, node);
                        CityUtil.updateBalance((PlaybackTask) node.slots[1]);
                    }
                    if (rowValue != CityUtil.getIntSlot0(1, node)) {
                        CityUtil.layoutRow(rowValue, (PlaybackTask) node.slots[1]);
                        CityUtil.setIntSlot(1, rowValue, node);
                        CityUtil.updateBalance((PlaybackTask) node.slots[1]);
                        return;
                    }
                    return;
                }
                return;
            // Job queue: slot 3 holds a job being finished, slot 1 the current job and slot 2 the
            // next one. Stages are read with getSpanB and advanced through setSlot.
            case 163:
                if ((PlaybackTask) node.slots[3] != null) {
                    PlaybackTask job = (PlaybackTask) node.slots[3];
                    // Stage 4 moves straight on to stage 5.
                    if (CityLogic.getSpanB(job) == 4) {
                        CityLogic.setSlot(5, job);
                    }
                    // Stage 5 first promotes the job waiting in slot 2, releasing the frame of the
                    // one it replaces.
                    if (CityLogic.getSpanB(job) == 5) {
                        if ((PlaybackTask) node.slots[2] != null) {
                            CityUtil.releaseFrame((PlaybackTask) node.slots[1]);
                            node.slots[1] = (PlaybackTask) node.slots[2];
                            node.slots[2] = null;
                        }
                        PlaybackTask loaded = (PlaybackTask) node.slots[1];
                        PlaybackTask overlay = (PlaybackTask) CityLogic.getRootNode().slots[18];
                        // The finished job is torn down when nothing is loaded, the loaded job is
                        // pure, or the overlay isMarked. Otherwise the overlay is flagged and the
                        // check repeats next frame.
                        if (loaded == null || CityLogic.isPure(loaded) || CityLogic.isMarked(overlay)) {
                            PlaybackTask finished = (PlaybackTask) node.slots[3];
                            CityLogic.linkNode(null, finished);
                            CityLogic.resetLinks(finished);
                            CityLogic.setSlot(0, finished);
                            finished.slots[5] = null;
                            CityUtil.releaseFrame(finished);
                            node.slots[3] = null;
                        } else {
                            CityLogic.setFlag(true, overlay);
                        }
                    }
                }
                // A new job is taken only when no job is being finished in slot 3.
                if (CityLogic.hasChildOfKind(node) && (PlaybackTask) node.slots[3] == null) {
                    PlaybackTask queued = (PlaybackTask) node.slots[1];
                    PlaybackTask root = CityLogic.getRootNode();
                    // Stage 0 holds panel index at 1 while it reconfigures and resets it to 0
                    // afterwards.
                    if (CityLogic.getSpanB(queued) == 0) {
                        PlaybackTask panel = CityLogic.getSlot15(root);
                        panel.index = 1;
                        PlaybackTask toggle = (PlaybackTask) CityLogic.getRootNode().slots[23];
                        // Toggle count in root slot 23 records whether counters 2, 56 and 38 are
                        // currently raised. Non-3 jobs raise them only if they are not raised, and
                        // a byte value 3 lowers them only if they are, so raises and lowers stay
                        // paired. Two non-3 jobs in a row raise them once.
                        if (CityLogic.getByteValue(queued) != 3) {
                            if (toggle.count == 0) {
                                PlaybackTask counters = CityLogic.getSlot15(CityLogic.getRootNode());
                                CityLogic.incrementCounter(2, counters);
                                CityLogic.incrementCounter(56, counters);
                                CityLogic.incrementCounter(38, counters);
                                toggle.count = 1;
                            }
                        } else if (toggle.count != 0) {
                            // Lowering also releases root child 20's pending data and hands any
                            // node in its holder's slot 1 to the counters node before clearing it.
                            PlaybackTask rootRef = CityLogic.getRootNode();
                            PlaybackTask countersRef = CityLogic.getSlot15(rootRef);
                            CityLogic.releasePending(CityUtil.getChildTwenty(rootRef));
                            CityLogic.decrementAndNotify(2, countersRef);
                            PlaybackTask pendingHolder = (PlaybackTask) CityUtil.getChildTwenty(rootRef).slots[1];
                            if ((PlaybackTask) pendingHolder.slots[1] != null) {
                                PlaybackTask target = CityLogic.getSlot15(CityLogic.getRootNode());
                                CityUtil.updateIfNotNull((PlaybackTask) pendingHolder.slots[1], target);
                                pendingHolder.slots[1] = null;
                            }
                            CityLogic.decrementAndNotify(56, countersRef);
                            CityLogic.decrementAndNotify(38, countersRef);
                            toggle.count = 0;
                        }
                        // The job is simulated and moved to stage 1.
                        CityLogic.simulate(queued);
                        CityLogic.setSlot(1, queued);
                        panel.index = 0;
                    }
                    // Stage 1 waits until the job is pure, then becomes the owner's slot 5 node.
                    // It takes the root's current state, is linked under the root and runs its
                    // event.
                    if (CityLogic.getSpanB(queued) == 1 && CityLogic.isPure(queued)) {
                        CityUtil.seekTo(queued);
                        CityUtil.getOwnerNode(queued).slots[5] = queued;
                        PlaybackTask owner = CityUtil.getOwnerNode(queued);
                        CityLogic.applyState(CityUtil.getCurrentState(CityLogic.getRootNode()), owner);
                        CityUtil.translateNode(queued);
                        CityLogic.linkNode(CityLogic.getRootNode(), queued);
                        CityUtil.runEvent(queued);
                        CityLogic.setSlot(2, queued);
                    }
                    // Stage 2 clears the flag on the overlay in root slot 18.
                    if (CityLogic.getSpanB(queued) == 2) {
                        CityLogic.setSlot(3, queued);
                        CityLogic.setFlag(false, (PlaybackTask) root.slots[18]);
                    }
                    // Stage 3 makes the job active in slot 0 and frees slot 1 for the next job.
                    if (CityLogic.getSpanB(queued) == 3) {
                        CityUtil.resetTwoSlots(root);
                        node.slots[0] = queued;
                        node.slots[1] = null;
                        CityLogic.setSlot(4, queued);
                        // A waiting node in slot 2 is attached to the job; otherwise the job's own
                        // sequence slots are relinked according to its mode.
                        if ((PlaybackTask) node.slots[2] != null) {
                            CityUtil.attachTo((PlaybackTask) node.slots[2], queued, node);
                            node.slots[2] = null;
                        } else {
                            switch (queued.identityMode) {
                                case 6:
                                case 62:
                                case 64:
                                case 169:
                                case 179:
                                    CityLogic.relinkSequence((PlaybackTask) queued.slots[5]);
                                    CityLogic.relinkSequence((PlaybackTask) queued.slots[7]);
                                    break;
                                // Besides relinking slot 5, mode 24 gets short slot 8 index 1 set,
                                // which enables its city tick in case 24.
                                case 24:
                                    CityLogic.relinkSequence((PlaybackTask) queued.slots[5]);
                                    ((short[]) queued.slots[8])[1] = 1;
                                    break;
                                case 31:
                                case 50:
                                case 71:
                                case 89:
                                case 90:
                                case 111:
                                case 130:
                                    CityLogic.relinkSequence((PlaybackTask) queued.slots[5]);
                                    break;
                                default:
                                    CityLogic.relinkSequence(CityLogic.getChildAt(CityUtil.getIntSlot0(5, queued), (PlaybackTask) queued.slots[7]));
                                    break;
                            }
                        }
                    }
                }
                // Slot 4 is detached whenever this node is not idle.
                if (!CityUtil.isIdle(node)) {
                    CityUtil.detach((PlaybackTask) node.slots[4]);
                    return;
                }
                return;
            // Borders are laid out before the four children in the slot 0 array update with the
            // same time and delta.
            case 170:
                CityLogic.layoutBorders(node);
                for (int k = 0; k < 4; k++) {
                    CityLogic.update(time, delta, ((PlaybackTask[]) node.slots[0])[k]);
                }
                return;
            // Save/load machine in int slot 1 (0 idle). The checks run in sequence, so one call
            // can move through several stages, for example from 3 to 8 to 6. Int slot 2 receives a
            // result code.
            case 195:
                if (CityUtil.getIntSlot0(1, node) == 1) {
                    PlaybackTask storeName = (PlaybackTask) node.slots[4];
                    RecordStore recordStore = null;
                    boolean exists = true;
                    try {
                        // With createIfNecessary false, openRecordStore throws when the store does
                        // not exist. The store is closed straight away, and a failure to close
                        // also counts as not found.
                        recordStore = RecordStore.openRecordStore(CityUtil.toJavaString(storeName), false);
                    } catch (Throwable th) {
                        exists = false;
                    }
                    try {
                        if (recordStore != null) {
                            recordStore.closeRecordStore();
                        }
                    } catch (Throwable th) {
                        exists = false;
                    }
                    // A found store moves to stage 3, waiting on a stream opened with byte 0; the
                    // write stage opens with byte 1. A missing store sets result 1, goes idle and
                    // detaches slot 1.
                    if (exists) {
                        CityUtil.setIntSlot(1, 3, node);
                        node.slots[3] = new PlaybackTask((PlaybackTask) node.slots[4], (byte) 0, CityLogic.countSize(node), 8);
                    } else {
                        CityUtil.setIntSlot(2, 1, node);
                        CityUtil.setIntSlot(1, 0, node);
                        CityUtil.detach((PlaybackTask) node.slots[1]);
                    }
                }
                if (CityUtil.getIntSlot0(1, node) == 2) {
                    CityUtil.setIntSlot(1, 4, node);
                    node.slots[3] = new PlaybackTask((PlaybackTask) node.slots[4], (byte) 1, CityLogic.countSize(node), 8);
                }
                // Stage 3 moves to reading once the stream has data; stage 4 does the same for
                // writing.
                if (CityUtil.getIntSlot0(1, node) == 3 && CityUtil.hasData((PlaybackTask) node.slots[3])) {
                    CityUtil.setIntSlot(1, 8, node);
                }
                // A zero stream index or a first int that differs from int slot 3 clears the
                // children and sets result 2. On a match, the second int is kept in slot 4 and
                // each of int slot 0's nodes in the slot 2 array is restored in order.
                if (CityUtil.getIntSlot0(1, node) == 8) {
                    if (((PlaybackTask) node.slots[3]).index != 0) {
                        int storedValue = CityUtil.readInt((PlaybackTask) node.slots[3]);
                        CityUtil.setIntSlot(4, CityUtil.readInt((PlaybackTask) node.slots[3]), node);
                        if (storedValue == CityUtil.getIntSlot0(3, node)) {
                            for (int k = 0; k < CityUtil.getIntSlot0(0, node); k++) {
                                CityLogic.readNode((PlaybackTask) node.slots[3], ((PlaybackTask[]) node.slots[2])[k]);
                            }
                        } else {
                            CityUtil.clearChildren(node);
                            CityUtil.setIntSlot(2, 2, node);
                        }
                    } else {
                        CityUtil.clearChildren(node);
                        CityUtil.setIntSlot(2, 2, node);
                    }
                    CityLogic.closeMedia((PlaybackTask) node.slots[3]);
                    CityUtil.setIntSlot(1, 6, node);
                }
                if (CityUtil.getIntSlot0(1, node) == 4 && CityUtil.hasData((PlaybackTask) node.slots[3])) {
                    CityUtil.setIntSlot(1, 7, node);
                }
                // Writes the check value from int slot 3, then a save counter (4 becomes 5), then
                // every node. It then reopens the store with byte 0 to verify it.
                if (CityUtil.getIntSlot0(1, node) == 7) {
                    CityLogic.writeInt(CityUtil.getIntSlot0(3, node), (PlaybackTask) node.slots[3]);
                    PlaybackTask writer = (PlaybackTask) node.slots[3];
                    int nextValue = CityUtil.getIntSlot0(4, node) + 1;
                    CityUtil.setIntSlot(4, nextValue, node);
                    CityLogic.writeInt(nextValue, writer);
                    for (int k = 0; k < CityUtil.getIntSlot0(0, node); k++) {
                        CityUtil.writeNode((PlaybackTask) node.slots[3], ((PlaybackTask[]) node.slots[2])[k]);
                    }
                    CityLogic.closeMedia((PlaybackTask) node.slots[3]);
                    CityUtil.setIntSlot(1, 6, node);
                    node.slots[3] = null;
                    node.slots[3] = new PlaybackTask((PlaybackTask) node.slots[4], (byte) 0, CityLogic.countSize(node), 8);
                    short result = ((PlaybackTask) node.slots[3]).index;
                    CityLogic.closeMedia((PlaybackTask) node.slots[3]);
                    // A zero index on the reopened stream deletes the store, ignoring any failure,
                    // and resets to idle with result 0.
                    if (result == 0) {
                        PlaybackTask nameNode = (PlaybackTask) node.slots[4];
                        try {
                            RecordStore.deleteRecordStore(CityUtil.toJavaString(nameNode));
                        } catch (Throwable th) {
                        }
                        node.slots[3] = null;
                        CityUtil.setIntSlot(2, 0, node);
                        CityUtil.setIntSlot(1, 0, node);
                        CityUtil.detach((PlaybackTask) node.slots[1]);
                    }
                }
                // Stage 6 waits until the stream has no data left. Result 4 becomes 3, then the
                // machine goes idle and detaches slot 1.
                if (CityUtil.getIntSlot0(1, node) == 6 && !CityUtil.hasData((PlaybackTask) node.slots[3])) {
                    if (CityUtil.getIntSlot0(2, node) == 4) {
                        CityUtil.setIntSlot(2, 3, node);
                    }
                    node.slots[3] = null;
                    CityUtil.setIntSlot(1, 0, node);
                    CityUtil.detach((PlaybackTask) node.slots[1]);
                    return;
                }
                return;
            // Children update only while the slot 8 node is pure. The root's flag at 6 is set on
            // every call regardless.
            case 200:
                if (CityLogic.isPure((PlaybackTask) node.slots[8])) {
                    CityLogic.updateBoth(time, delta, node);
                }
                CityLogic.setFlagAt6(true, CityLogic.getRootNode());
                // The marker and blink logic runs only while short slot 7 is nonzero.
                if (CityLogic.getShortAtZero(7, node) != 0) {
                    PlaybackTask root = CityLogic.getRootNode();
                    PlaybackTask cityInfo = CityUtil.getChildThree(CityLogic.getSlot16(root));
                    PlaybackTask info = (PlaybackTask) cityInfo.slots[4];
                    PlaybackTask marker = (PlaybackTask) node.slots[7];
                    // Any of these conditions hides the marker: short slot 6 is set to 0 and the
                    // marker state to 0.
                    if (CityLogic.isByteBNonZero(cityInfo) || !CityLogic.isEmptyAndIdle(cityInfo) || ((PlaybackTask) info.slots[2]) == null || CityLogic.getByteValue((PlaybackTask) info.slots[2]) != 0) {
                        CityUtil.setShortSlot(6, (short) 0, node);
                        marker.state = 0;
                    } else if (CityLogic.getShortAtZero(6, node) == 0) {
                        // Otherwise setup runs on the first shown frame only, when short slot 6
                        // goes from 0 to 1. The marker's int slot 15 is reset only if its state
                        // was not already 1.
                        CityUtil.setShortSlot(6, (short) 1, node);
                        if (1 != ((byte) marker.state)) {
                            marker.state = 1;
                            CityUtil.setIntSlot(15, 0, marker);
                        }
                        PlaybackTask groupsNode = CityLogic.getSlot0(CityUtil.getSecondChild(cityInfo));
                        PlaybackTask found = null;
                        // first entity in any of the three groups whose byte is 1
                        search:
                        for (int k = 0; k < 3; k++) {
                            for (int m = 0; m < ((short[]) groupsNode.slots[4])[k]; m++) {
                                if (CityUtil.getCByte(((PlaybackTask[][]) groupsNode.slots[3])[k][m]) == 1) {
                                    found = ((PlaybackTask[][]) groupsNode.slots[3])[k][m];
                                    break search;
                                }
                            }
                        }
                        // The first matching entity's F, D and level become the marker's range,
                        // and count 1 records that a target was found.
                        if (found != null) {
                            CityLogic.applyRange(CityUtil.getIntF(found), CityUtil.getIntD(found), CityUtil.getLevel(found), true, marker);
                            marker.count = 1;
                        }
                        PlaybackTask extra = CityUtil.getChildTwenty(root);
                        if (CityUtil.hasPendingNode(extra) && CityUtil.hasPendingNode(extra)) {
                            // A pending node on root child 20 triggers a 1000-unit vibration on
                            // the shared city.
                            CityLogic.vibrate(1000, CityUtil.getSharedCity());
                        }
                    }
                    // A completed turn on the marker sets the root flag and notifies this node.
                    CityUtil.tick(node);
                    if (CityUtil.advanceTurn(delta, (PlaybackTask) node.slots[7])) {
                        Object obj = null;
                        CityLogic.setFlagAt6(true, CityLogic.getRootNode());
                        CityLogic.setFlagAt6(true, CityLogic.getRootNode());
                        CityLogic.notifyChange(node);
                    }
                    // Blink timer: delta accumulates in slot 3's int array, and at 250 or more
                    // short slot 1 flips between 0 and 1. The accumulator is reset to 0 and any
                    // excess is dropped, so deltas of 100 flip on every third frame.
                    PlaybackTask blink = (PlaybackTask) node.slots[9];
                    ((int[]) blink.slots[3])[0] = ((int[]) blink.slots[3])[0]+delta;
                    if (((int[]) blink.slots[3])[0] >= 250) {
                        CityUtil.setShortSlot(1, (short) (CityLogic.getShortAtZero(1, blink) == 0 ? 1 : 0), blink);
                        ((int[]) blink.slots[3])[0] = 0;
                        return;
                    }
                    return;
                }
                return;
            // The inner node in slot 3 always receives time 0 and the real delta.
            case 211:
                PlaybackTask inner = (PlaybackTask) node.slots[3];
                update(0, delta, inner);
                // Fires when int slot 1 is not -1, the inner int slot 1 is not negative, and the
                // inner int slot 2 has reached this node's int slot 1. It then runs updateAfterOp
                // and, when an owner exists in slot 1, steps its search with this node's int slot
                // 0.
                if (-1 != CityUtil.getIntSlot0(1, node) && ((CityUtil.getIntSlot0(1, inner) << 0) < 0 ? 1 : 0) == 0 && CityUtil.getIntSlot0(2, inner) >= CityUtil.getIntSlot0(1, node)) {
                    CityLogic.updateAfterOp(node);
                    if ((PlaybackTask) node.slots[1] != null) {
                        PlaybackTask owner = (PlaybackTask) node.slots[1];
                        CityUtil.stepSearch((PlaybackTask) null, 1, CityUtil.getIntSlot0(0, node), owner);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
