/**
 * Routes input and layout events to a tree of PlaybackTrack nodes, and serializes such nodes into
 * a byte stream. For a group of codes, dispatchEvent first finds the panel whose entry list holds
 * the event's track. It repositions or clears that panel's layer, hands an element to one of the
 * panel's widgets, then passes the event to applyTileEffect. If the state holder can evaluate, it
 * then handles a result code, a command code and three key codes; key releases also feed a
 * typed-digit buffer that is matched against up to eight stored code sequences. encodeNode writes
 * one node by kind and recurses into children, so a whole subtree lands in target in a fixed field
 * order, with lists padded by zero bytes to fixed sizes.
 */
public final class CityEngine {

    /**
     * Returns true only from the switch below. Key codes -122, -121 and -120 return true whenever
     * the holder's slot value 4 is zero, and -127 and -125 return what their branch decides. Every
     * other code, or a holder that fails canEvaluate, yields false. The layout pass for codes -128
     * to -125 and -123 runs before the canEvaluate check and does not depend on it.
     */
    public static boolean dispatchEvent(PlaybackTrack track, int code, int slotIndex, PlaybackTrack stateHolder) {
        // Stays false; only the switch cases below return true.
        boolean result = false;
        if (code == -127 || code == -126 || code == -128 || code == -125 || code == -123) {
            // Visits the first getSlotValue0(0) panels of stateHolder.slots[2]; the same count
            // bounds the key forwarding loop further down.
            for (int i = 0; i < Nodes.getSlotValue0(0, stateHolder); i++) {
                PlaybackTrack panel = ((PlaybackTrack[]) stateHolder.slots[2])[i];
                // Only kind-3 panels with an entry list in slot 5 take part, and the track must be
                // a kind-27 node. instanceof is false for null, so a null track skips the layout
                // pass but still reaches applyTileEffect.
                if (panel.kind == 3 && (PlaybackTrack) panel.slots[5] != null && track instanceof PlaybackTrack && Nodes.isKindOf(track.kind, (short) 27)) {
                    for (int j = 0; j < Nodes.getSlotValue5(1, (PlaybackTrack) panel.slots[5]); j++) {
                        // Compares by reference, so only the exact listed track object matches.
                        if (getSlotEntry(j, (PlaybackTrack) panel.slots[5]) == track) {
                            // The element handed to a widget is the track's first child, or that
                            // child's own first child when the first is a kind-176 node.
                            PlaybackTrack stateElem = Nodes.getNthChild(0, track);
                            if (stateElem instanceof PlaybackTrack && Nodes.isKindOf(stateElem.kind, (short) 176)) {
                                stateElem = Nodes.getNthChild(0, stateElem);
                            }
                            // Same reference as stateElem, kept for the setOwner call that follows
                            // the layout steps.
                            PlaybackTrack lastState = stateElem;
                            // A nonzero short 5 on the track shows the element. Short 7 then
                            // chooses between two paths: lay out the layer in slot 6 and give the
                            // element to widget slot 2, or give the element straight to widget
                            // slot 1.
                            if (getShortAt(5, track) != 0) {
                                if (getShortAt(7, track) != 0) {
                                    // Flags on the layer are propagated with a null source first,
                                    // then again from the entry list's first child once the heads
                                    // are placed.
                                    Nodes.propagateFlags(null, (PlaybackTrack) panel.slots[6]);
                                    short layerX = Nodes.pair(getShortZero(track), Nodes.getShortF(track))[0];
                                    // layerTop is 32 less than layerX; e.g. layerX 100 gives 68.
                                    // Child 1 is placed there, and child 2 is offset from it by
                                    // child 0's first paired coordinate.
                                    short layerTop = (short) (layerX - 32);
                                    short layerDepth = Nodes.getShortF(Nodes.getNthChild(0, (PlaybackTrack) panel.slots[6]));
                                    Nodes.placeHead(layerTop, layerDepth, Nodes.getNthChild(1, (PlaybackTrack) panel.slots[6]));
                                    PlaybackTrack child2 = Nodes.getNthChild(2, (PlaybackTrack) panel.slots[6]);
                                    PlaybackTrack child0 = Nodes.getNthChild(0, (PlaybackTrack) panel.slots[6]);
                                    Nodes.offsetHead((short) (layerTop + Nodes.pair(getShortZero(child0), Nodes.getShortF(child0))[0]), (short) 0, child2);
                                    Nodes.placeHead(layerX, layerDepth, (PlaybackTrack) panel.slots[6]);
                                    PlaybackTrack layer = (PlaybackTrack) panel.slots[6];
                                    Nodes.propagateFlags(Nodes.getNthChild(0, (PlaybackTrack) panel.slots[5]), layer);
                                    // dimHalf is the distance of the track's short F from 22, made
                                    // positive. For short F 30 it is 8, so the second offset
                                    // argument is short C minus 4. Integer division means 7 would
                                    // also subtract only 3.
                                    int dimHalf = 22 - Nodes.getShortF(track);
                                    if (dimHalf < 0) dimHalf = -dimHalf;
                                    PlaybackTrack layer2 = (PlaybackTrack) panel.slots[6];
                                    Nodes.offsetHead(Nodes.getHeadShort(track), (short) (Nodes.getShortC(track) - dimHalf / 2), layer2);
                                    // Called only after every placement and offset of the layer
                                    // and its children.
                                    Nodes.refreshTop((PlaybackTrack) panel.slots[6]);
                                    setOwner((Widget) panel.slots[2], lastState);
                                } else {
                                    setOwner((Widget) panel.slots[1], stateElem);
                                }
                            } else {
                                // With short 5 zero, flags on the layer are cleared only if it is
                                // last in its chain and no entry in the panel's list still has a
                                // nonzero short 5.
                                if (isLastInChain((PlaybackTrack) panel.slots[6])) {
                                    boolean hidden = true;
                                    if ((PlaybackTrack) panel.slots[5] != null) {
                                        for (int k2 = 0; k2 < Nodes.getSlotValue5(1, (PlaybackTrack) panel.slots[5]); k2++) {
                                            if (getShortAt(5, getSlotEntry(k2, (PlaybackTrack) panel.slots[5])) != 0) {
                                                hidden = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (hidden) {
                                        Nodes.propagateFlags(null, (PlaybackTrack) panel.slots[6]);
                                    }
                                }
                            }
                            // Stops scanning this panel's entries at the first match; the outer
                            // loop still visits the remaining panels.
                            break;
                        }
                    }
                }
            }
            // Runs once per event for these codes, after all panels are scanned, whether or not
            // any panel matched.
            applyTileEffect(track, code, slotIndex);
        }
        // When this check fails, the method returns false even though the layout pass above has
        // already run.
        if (Nodes.canEvaluate(stateHolder)) {
            switch (code) {
                case -127: {
                    short s = stateHolder.kind;
                    // Kind-90 holders treat -127 as handled only for slotIndex 1, which refreshes
                    // their layer; any other slot returns false.
                    if (s == 90) {
                        boolean handled90 = false;
                        if (slotIndex == 1) {
                            Nodes.refreshLayer(stateHolder);
                            handled90 = true;
                        }
                        return handled90;
                    }
                    // Holders of any kind other than 90 or 55 ignore -127.
                    if (s != 55) {
                        return false;
                    }
                    boolean handled55 = false;
                    // The low byte of the track's short 2 is the outcome, so a short of 255 also
                    // reads as -1. -1 applies the result and returns true, 0 copies subnode 6 of
                    // slot 4 into the dialog and returns false, and any other value does nothing.
                    byte outcome = (byte) getShortAt(2, track);
                    if (outcome == -1) {
                        // dialog is slot 4 of the holder's slot 14; its slot 2 receives an empty
                        // named value and its slot 1 is given an event.
                        PlaybackTrack dialog = (PlaybackTrack) ((PlaybackTrack) stateHolder.slots[14]).slots[4];
                        Nodes.writeBytesNamed(Nodes.createNamed(""), (PlaybackTrack) dialog.slots[2]);
                        Nodes.handleEvent((PlaybackTrack) dialog.slots[1]);
                        PlaybackTrack prev = Nodes.getNthChild(1, track);
                        PlaybackTrack bank = (PlaybackTrack) prev.slots[7];
                        boolean debuff7 = false;
                        // Both banks of the track's second child get the same default flag: true
                        // for slotIndex 1, false otherwise.
                        if (slotIndex == 1) {
                            debuff7 = true;
                        }
                        Nodes.setDefaultFlag(debuff7, bank);
                        PlaybackTrack bank2 = (PlaybackTrack) prev.slots[8];
                        boolean debuff8 = false;
                        if (slotIndex == 1) {
                            debuff8 = true;
                        }
                        Nodes.setDefaultFlag(debuff8, bank2);
                        // Applies the tile effect to the entry at the index held in the second
                        // child's slot value 2. This comes on top of the call already made on the
                        // track before the switch.
                        applyTileEffect(getSlotEntry(Nodes.getSlotValue5(2, prev), prev), -127, slotIndex);
                        handled55 = true;
                    } else if (outcome == 0) {
                        Nodes.writeBytesNamed((PlaybackTrack) Nodes.getSubNode(6, (PlaybackTrack) stateHolder.slots[4]), (PlaybackTrack) ((PlaybackTrack) stateHolder.slots[14]).slots[4]);
                    }
                    return false | handled55;
                }
                case -125: {
                    boolean cmdResult = false;
                    // Commands run only for slotIndex 0; the command byte is the low byte of the
                    // track's short 8.
                    if (slotIndex == 0) {
                        cmdResult = Nodes.applyCommand((byte) getShortAt(8, track), stateHolder);
                    }
                    return cmdResult;
                }
                case -122:
                case -121:
                case -120: {
                    // A nonzero slot value 4 on the holder blocks all key handling, and the method
                    // returns false.
                    if (Nodes.getSlotValue0(4, stateHolder) != 0) {
                        return false;
                    }
                    // -122 is a press and -121 a release. -120 is neither: it skips code entry
                    // and, further down, reaches only the children, through handleKeyRelease.
                    boolean pressed = code == -122;
                    boolean consumed = false;
                    if (code != -120) {
                        // input is shared root state: its state enables code entry, slot 2 is the
                        // typed key buffer and slot value 3 is that buffer's length.
                        PlaybackTrack input = (PlaybackTrack) getRoot2().slots[12];
                        if (!pressed) {
                            // While code entry is active, every release is consumed here and
                            // zeroes input slot value 2.
                            if (input.state != 0) {
                                Nodes.setSlot0(2, 0, input);
                                boolean noPartial = true;
                                matching: {
                                    // keys 7..16 stand for the digits 0..9
                                    if (slotIndex >= 7 && slotIndex <= 16) {
                                        // Appends at the current length, so the buffer array must
                                        // be longer than any run of digits typed before a reset.
                                        int[] keys = (int[]) input.slots[2];
                                        int count = Nodes.getSlotValue0(3, input);
                                        Nodes.setSlot0(3, count + 1, input);
                                        keys[count] = slotIndex;
                                        PlaybackTrack[] codes = (PlaybackTrack[]) getRoot2().slots[13];
                                        // Checks the eight slots of the root's code table in
                                        // order; null slots are skipped, and the first complete
                                        // match ends the scan.
                                        for (int c = 0; c < 8; c++) {
                                            PlaybackTrack entry = codes[(byte) c];
                                            if (entry != null) {
                                                int[] typed = (int[]) input.slots[2];
                                                int typedCount = Nodes.getSlotValue0(3, input);
                                                int[] sequence = (int[]) entry.slots[1];
                                                int prefixLength = Nodes.getSlotValue0(0, entry);
                                                int digitCount = Nodes.getSlotValue0(1, entry);
                                                // Only the prefix of a sequence is compared, and
                                                // only as far as the user has typed; the trailing
                                                // digits are free parameters read later.
                                                int compareLength = prefixLength;
                                                if (typedCount < prefixLength) {
                                                    compareLength = typedCount;
                                                }
                                                // 0: mismatch, 1: partial match, 2: complete match
                                                int match;
                                                int k = 0;
                                                while (true) {
                                                    if (k >= compareLength) {
                                                        // A complete match needs a matching prefix and
                                                        // exactly prefixLength plus digitCount keys. E.g.
                                                        // prefix 3 with 2 digits needs 5 keys; any other
                                                        // count with a matching prefix counts as partial.
                                                        if (typedCount == prefixLength + digitCount) {
                                                            match = 2;
                                                        } else {
                                                            match = 1;
                                                        }
                                                        break;
                                                    }
                                                    if (typed[k] != sequence[k]) {
                                                        match = 0;
                                                        break;
                                                    }
                                                    k++;
                                                }
                                                if (match == 2) {
                                                    // An entry whose state is already set is activated
                                                    // directly. Otherwise its digits are parsed and
                                                    // applied, and state is set for kinds other than 11
                                                    // and 71.
                                                    if (entry.state != 0) {
                                                        activateCode(entry);
                                                    } else {
                                                        int[] digits = (int[]) input.slots[2];
                                                        int end = Nodes.getSlotValue0(3, input);
                                                        int width = Nodes.getSlotValue0(1, entry);
                                                        int value = 0;
                                                        // Reads the last width keys, oldest first, into a
                                                        // base-10 value; e.g. width 2 with trailing keys 9
                                                        // and 12 gives digits 2 and 5, so value 25.
                                                        for (int n = width - 1; n >= 0; n--) {
                                                            int key = digits[end - 1 - n];
                                                            int digit;
                                                            if (key >= 7 && key <= 16) {
                                                                digit = key - 7;
                                                            } else {
                                                                digit = -1;
                                                            }
                                                            value = value * 10 + digit;
                                                        }
                                                        short entryKind = entry.kind;
                                                        if (entryKind != 11) {
                                                            if (entryKind != 71) {
                                                                entry.state = 1;
                                                            } else {
                                                                PlaybackTrack root = getRoot2();
                                                                // Kind 71 selects one of the first five entries of
                                                                // the root's option byte table, sets flags on root
                                                                // slot 20 and sends event -101 to the root's
                                                                // dispatcher. Values of 5 and above do nothing.
                                                                if (value < 5) {
                                                                    PlaybackTrack flagged = (PlaybackTrack) root.slots[20];
                                                                    Nodes.selectOption(((byte[]) Nodes.getOptions(root).slots[0])[value], Nodes.getOptions(getRoot2()));
                                                                    flagged.flags = 1;
                                                                    Nodes.sendEvent(-101, getDispatcher(root));
                                                                }
                                                            }
                                                        } else if (hasActiveCity(Nodes.getWorld(getRoot2()))) {
                                                            PlaybackTrack city = getActiveCity(Nodes.getWorld(getRoot2()));
                                                            byte codeType = getCodeType(entry);
                                                            switch (codeType) {
                                                                case 0:
                                                                    // Type 0 ignores the typed value and adds a fixed
                                                                    // 20000.
                                                                    addAmount(20000, city);
                                                                    break;
                                                                case 1:
                                                                case 2: {
                                                                    // The tens digit picks the value and the units digit
                                                                    // times 5 gives the amount, negated for type 2. E.g.
                                                                    // value 37 gives index 3 and amount 35, or -35 for
                                                                    // type 2. A units digit of 0 resets the value
                                                                    // instead.
                                                                    int index = value / 10;
                                                                    int amount = value % 10 * 5;
                                                                    if (codeType == 2) {
                                                                        amount = -amount;
                                                                    }
                                                                    if (index < 5) {
                                                                        if (amount != 0) {
                                                                            adjustValue((byte) index, amount, (PlaybackTrack) city.slots[1]);
                                                                            break;
                                                                        }
                                                                        Nodes.resetValue((byte) index, (PlaybackTrack) city.slots[1]);
                                                                        break;
                                                                    }
                                                                    // Indices from 5 upward address the extra values,
                                                                    // counting again from 0.
                                                                    int extraIndex = index - 5;
                                                                    PlaybackTrack extra = Nodes.getExtraValues(city);
                                                                    if (amount != 0) {
                                                                        // The amount is turned into amount/100 in 16.16
                                                                        // fixed point: amount times 2^32 divided by 100
                                                                        // times 2^16. E.g. 35 gives 35 * 65536 / 100 = 22937
                                                                        // after truncation.
                                                                        adjustValue((byte) extraIndex,
                                                                                (int) (((long) (amount << 16) << 16) / 6553600), extra);
                                                                        break;
                                                                    }
                                                                    Nodes.resetValue((byte) extraIndex, extra);
                                                                    break;
                                                                }
                                                                case 3: {
                                                                    PlaybackTrack slider = (PlaybackTrack) city.slots[6];
                                                                    // Maps two typed digits 0..99 linearly onto
                                                                    // -100..100 with rounding: 0 gives -100, 50 gives
                                                                    // -100 + 10049/99 = 1, and 99 gives 100.
                                                                    Nodes.setSlot0(1, -100 + (value * 200 + 49) / 99, slider);
                                                                    break;
                                                                }
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                    // A complete match clears the buffer and skips the
                                                    // no-partial reset, so one release triggers at most
                                                    // one code.
                                                    Nodes.resetSequence(input);
                                                    break matching;
                                                }
                                                // A partial match keeps the buffer so that more
                                                // digits can complete it.
                                                if (match == 1) {
                                                    noPartial = false;
                                                }
                                            }
                                        }
                                    }
                                    // When nothing matched even partially, including after any
                                    // non-digit key, the buffer is cleared so a new sequence can
                                    // start.
                                    if (noPartial) {
                                        Nodes.resetSequence(input);
                                    }
                                }
                                consumed = true;
                            } else if (slotIndex == 7 && Nodes.getSlotValue0(0, input) == 0) {
                                Nodes.setSlot0(0, slotIndex, input);
                                Nodes.setSlot0(1, 0, input);
                                Nodes.clearBuffer((PlaybackTrack) input.slots[1]);
                            }
                        } else {
                            // Any press zeroes input slot value 0 before the usual press handling.
                            Nodes.setSlot0(0, 0, input);
                        }
                    }
                    // Unconsumed keys go first to the holder, then to each child in slots[2] until
                    // one consumes them. For -120 the holder returns false, so only the children
                    // see it.
                    if (!consumed) {
                        if (pressed) {
                            consumed = Nodes.handleKeyPress(slotIndex, stateHolder);
                        } else if (code == -120) {
                            consumed = false;
                        } else {
                            consumed = Nodes.handleKeyRelease(slotIndex, stateHolder);
                        }
                    }
                    if (!consumed) {
                        for (int c = 0; c < Nodes.getSlotValue0(0, stateHolder) && !consumed; c++) {
                            if (pressed) {
                                consumed = Nodes.handleKeyPress(slotIndex, ((PlaybackTrack[]) stateHolder.slots[2])[c]);
                            } else {
                                consumed = Nodes.handleKeyRelease(slotIndex, ((PlaybackTrack[]) stateHolder.slots[2])[c]);
                            }
                        }
                    }
                    // Key codes report true even when no handler consumed the key.
                    return true;
                }
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Writes node's fields to target in the order fixed for its kind and recurses into child
     * nodes. Any change of order or width changes the produced layout. The casts narrow values;
     * e.g. 300 written as a byte becomes 44.
     */
    public static void encodeNode(PlaybackTrack target, PlaybackTrack node) {
        switch (node.kind) {
            case 88: {
                // Kind 88 writes its entry count and two ints from slots[3] as shorts. For each
                // category 0..6 it then writes how many of the first count entries fall in it;
                // entries of any other category are not counted.
                Nodes.writeShort((short) Nodes.getSlotValue0(7, node), target);
                Nodes.writeShort((short) ((int[]) node.slots[3])[2], target);
                Nodes.writeShort((short) ((int[]) node.slots[3])[3], target);
                for (int i = 0; i < 7; i++) {
                    byte category = (byte) i;
                    int cnt = 0;
                    for (int j = 0; j < Nodes.getSlotValue0(7, node); j++) {
                        if (categoryOf(((Slot[]) node.slots[1])[j].node) == category) cnt++;
                    }
                    Nodes.writeShort((short) cnt, target);
                }
                Nodes.writeByte((byte) Nodes.getSlotValue0(4, node), target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(3, node), target);
                return;
            }
            case 1: {
                // Kind 1 writes its scalar fields, then the subtrees in slots 1, 6, 7, 4, 2, 3;
                // this order, not slot order, defines the layout.
                Nodes.writeInt(Nodes.getSlotValue0(1, node), target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(2, node), target);
                Nodes.writeInt(Nodes.getSlotValue0(3, node), target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(0, node), target);
                Nodes.writeByte((byte) node.mode, target);
                encodeNode(target, (PlaybackTrack) node.slots[1]);
                encodeNode(target, (PlaybackTrack) node.slots[6]);
                encodeNode(target, (PlaybackTrack) node.slots[7]);
                encodeNode(target, (PlaybackTrack) node.slots[4]);
                encodeNode(target, (PlaybackTrack) node.slots[2]);
                encodeNode(target, (PlaybackTrack) node.slots[3]);
                return;
            }
            case 10: {
                // Totals the encoded children across all three groups, which drives the padding
                // below.
                int written = 0;
                for (int i = 0; i < 3; i++) {
                    byte group = (byte) i;
                    // Each group writes how many of its first groupSize children are finished,
                    // then exactly those children, so the count matches the list.
                    short groupSize = ((short[]) node.slots[4])[group];
                    int finished = 0;
                    for (int j = 0; j < groupSize; j++) {
                        if (Nodes.isFinished(((PlaybackTrack[][]) node.slots[3])[group][j])) {
                            finished++;
                        }
                    }
                    Nodes.writeShort((short) finished, target);
                    int encoded = 0;
                    short size = ((short[]) node.slots[4])[i];
                    for (int j = 0; j < size; j++) {
                        PlaybackTrack child = ((PlaybackTrack[][]) node.slots[3])[i][j];
                        if (Nodes.isFinished(child)) {
                            encodeNode(target, child);
                            encoded++;
                        }
                    }
                    written += encoded;
                }
                // pad up to 200 entries of 6 bytes each
                for (; written < 200; written++) {
                    // E.g. groups with 3, 0 and 5 finished children give written 8, so 192 blocks
                    // of zeros, 1152 bytes. With 200 or more written nothing is added.
                    for (int k = 0; k < 6; k++) {
                        Nodes.writeByte((byte) 0, target);
                    }
                }
                return;
            }
            case 206: {
                // Kind 206 writes its stored count, then encodes finished children from up to 240
                // slots until that many are written; unfinished slots are skipped.
                int count = Nodes.getSlotValue0(0, node);
                Nodes.writeByte((byte) count, target);
                int written = 0;
                for (int i = 0; i < 240 && written < count; i++) {
                    PlaybackTrack child = ((PlaybackTrack[]) node.slots[1])[i];
                    if (Nodes.isFinished(child)) {
                        encodeNode(target, child);
                        written++;
                    }
                }
                // Pads with 3 zero bytes per missing entry up to 40; e.g. 5 written gives 105
                // bytes, and more than 40 gives none. Fewer finished children than the count byte
                // claims also leads to padding.
                for (int i = written; i < 40; i++) {
                    for (int j = 0; j < 3; j++) {
                        Nodes.writeByte((byte) 0, target);
                    }
                }
                return;
            }
            case 81:
                Nodes.writeByte((byte) Nodes.getSlotValue0(0, node), target);
                return;
            case 157:
                // Kind 157 writes flags, two shorts and state, then slot values 2, 3, 1 and 0 in
                // that order.
                Nodes.writeByte((byte) node.flags, target);
                Nodes.writeShort((short) Nodes.getSlotValue0(4, node), target);
                Nodes.writeShort((short) Nodes.getSlotValue0(5, node), target);
                Nodes.writeByte((byte) node.state, target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(2, node), target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(3, node), target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(1, node), target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(0, node), target);
                return;
            case 196:
                Nodes.writeByte((byte) node.state, target);
                Nodes.writeByte((byte) node.flags, target);
                // Kind 196 writes state and flags before both child subtrees.
                encodeNode(target, (PlaybackTrack) node.slots[0]);
                encodeNode(target, (PlaybackTrack) node.slots[1]);
                return;
            case 49:
            case 65:
                applyTypes(target, node);
                return;
            case 111:
                applyTypes(target, node);
                // mode is cut to its low byte and then sign-extended to an int, so mode 200 is
                // written as -56.
                Nodes.writeInt((byte) node.mode, target);
                return;
            case 15:
                Nodes.writeByte((byte) node.mode, target);
                Nodes.writeByte((byte) node.flags, target);
                Nodes.writeByte((byte) node.level, target);
                // state is written as 0 or 1, not as its value.
                if (node.state != 0) {
                    Nodes.writeByte((byte) 1, target);
                    return;
                }
                Nodes.writeByte((byte) 0, target);
                return;
            case 42:
                Nodes.writeByte((byte) node.state, target);
                return;
            case 99: {
                // Optional child: a presence byte, then the child or a single zero byte in its
                // place.
                boolean present = (PlaybackTrack) node.slots[0] != null;
                if (present) {
                    Nodes.writeByte((byte) 1, target);
                } else {
                    Nodes.writeByte((byte) 0, target);
                }
                if (present) {
                    encodeNode(target, (PlaybackTrack) node.slots[0]);
                    return;
                }
                for (int i = 0; i < 1; i++) {
                    Nodes.writeByte((byte) 0, target);
                }
                return;
            }
            case 126: {
                // A presence byte with the child or one zero byte, then state as 0 or 1, then
                // eight boolean bytes from slots[0].
                boolean present = (PlaybackTrack) node.slots[1] != null;
                if (present) {
                    Nodes.writeByte((byte) 1, target);
                } else {
                    Nodes.writeByte((byte) 0, target);
                }
                if (present) {
                    encodeNode(target, (PlaybackTrack) node.slots[1]);
                } else {
                    for (int i = 0; i < 1; i++) {
                        Nodes.writeByte((byte) 0, target);
                    }
                }
                if (node.state != 0) {
                    Nodes.writeByte((byte) 1, target);
                } else {
                    Nodes.writeByte((byte) 0, target);
                }
                for (int i = 0; i < 8; i++) {
                    if (((boolean[]) node.slots[0])[i]) {
                        Nodes.writeByte((byte) 1, target);
                    } else {
                        Nodes.writeByte((byte) 0, target);
                    }
                }
                return;
            }
            case 100: {
                // Here an absent child is replaced by 10 zero bytes.
                boolean present = (PlaybackTrack) node.slots[2] != null;
                if (present) {
                    Nodes.writeByte((byte) 1, target);
                } else {
                    Nodes.writeByte((byte) 0, target);
                }
                if (present) {
                    encodeNode(target, (PlaybackTrack) node.slots[2]);
                } else {
                    for (int i = 0; i < 10; i++) {
                        Nodes.writeByte((byte) 0, target);
                    }
                }
                for (int i = 0; i < 1; i++) {
                    Nodes.writeByte(((byte[]) node.slots[1])[i], target);
                }
                Nodes.writeByte((byte) node.flags, target);
                Nodes.writeByte((byte) node.mode, target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(1, node), target);
                if (node.state != 0) {
                    Nodes.writeByte((byte) 1, target);
                } else {
                    Nodes.writeByte((byte) 0, target);
                }
                Nodes.writeByte((byte) Nodes.getSlotValue0(0, node), target);
                return;
            }
            case 103:
                for (int i = 0; i < 5; i++) {
                    // Five triples: a short from slots[5], then bytes from slots[8] and slots[7],
                    // in that order.
                    Nodes.writeShort((short) ((int[]) node.slots[5])[i], target);
                    Nodes.writeByte((byte) ((int[]) node.slots[8])[i], target);
                    Nodes.writeByte((byte) ((int[]) node.slots[7])[i], target);
                }
                return;
            case 144:
                encodeNode(target, (PlaybackTrack) node.slots[0]);
                encodeNode(target, (PlaybackTrack) node.slots[1]);
                return;
            case 190:
                Nodes.writeByte((byte) node.mode, target);
                Nodes.writeByte((byte) node.flags, target);
                Nodes.writeByte((byte) Nodes.getSlotValue0(0, node), target);
                return;
            case 207: {
                // Kind 207 writes only while its flags are set and clears them afterwards, so a
                // second call writes nothing until flags are set again. It also marks target
                // active.
                if (node.flags != 0) {
                    PlaybackTrack cityInfo = getChild19(getRoot2());
                    boolean selected = Nodes.isSelected(cityInfo);
                    // state is read before the writes and ends the record as a 0/1 byte after the
                    // desirability int.
                    short s = node.state;
                    if (selected) {
                        Nodes.writeByte((byte) 1, target);
                    } else {
                        Nodes.writeByte((byte) 0, target);
                    }
                    if (Nodes.isCurrentCity(cityInfo)) {
                        Nodes.writeByte((byte) 1, target);
                    } else {
                        Nodes.writeByte((byte) 0, target);
                    }
                    Nodes.writeInt(computeDesirability(Nodes.getOptions(getRoot2())), target);
                    if (s != 0) {
                        Nodes.writeByte((byte) 1, target);
                    } else {
                        Nodes.writeByte((byte) 0, target);
                    }
                    node.flags = 0;
                    Nodes.setActive(true, target);
                }
                return;
            }
            case 208: {
                Nodes.writeShort((short) Nodes.getSlotValue0(1, node), target);
                Nodes.writeByte((byte) node.flags, target);
                if (node.state != 0) {
                    Nodes.writeByte((byte) 1, target);
                } else {
                    Nodes.writeByte((byte) 0, target);
                }
                Nodes.writeByte((byte) Nodes.getSlotValue0(0, node), target);
                return;
            }
            case 191: {
                // Kind 191 forces slot value 1 to 1 and seeks to position 0. It then writes the
                // active byte and the first slot value 0 bytes of its buffer, and clears state
                // after the write.
                if (1 != Nodes.getSlotValue0(1, node)) {
                    Nodes.setSlot0(1, 1, node);
                }
                Nodes.seekTo(0, node);
                int active;
                if (node.flags != 0) {
                    active = 1;
                } else {
                    active = 0;
                }
                Nodes.writeByte((byte) active, target);
                Nodes.writeBytes((byte[]) node.slots[1], Nodes.getSlotValue0(0, node), target);
                node.state = 0;
                return;
            }
            default:
                // Every kind not listed writes the common type fields, followed by word 1, mode,
                // level and word 0 as single bytes.
                applyTypes(target, node);
                Nodes.writeByte((byte) Nodes.getWordValue(1, node), target);
                Nodes.writeByte((byte) node.mode, target);
                Nodes.writeByte((byte) node.level, target);
                Nodes.writeByte((byte) Nodes.getWordValue(0, node), target);
                return;
        }
    }
}
