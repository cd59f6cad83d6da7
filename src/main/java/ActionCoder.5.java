/**
 * Writes script objects to a byte stream and applies incoming action codes to them.
 */
public final class ActionCoder {

    public static boolean enabled = true;

    public static simcitysocieties city;

    public static BudgetLedger context;

    public static Object lock;

    public static int[] counts;

    public static boolean dirty;

    public static ScriptObject pendingHead;

    public static ScriptObject cursor;

    public static boolean paused;

    /**
     * Writes the byte stream of {@code scr} onto {@code out}, laid out according to the object's tag.
     * Optional children are preceded by a 1/0 presence byte and replaced by zero padding when absent.
     */
    public static void writeInstruction(ScriptObject out, ScriptObject scr) {
        // Each tag selects a fixed layout, so the order of writes inside a case is the stream
        // format and reordering them changes what a reader sees. The casts keep only the low bits:
        // an int of 300 written through (byte) arrives as 44. Tag 12 sits after the default label
        // in source, but Java matches case labels wherever they appear, so tag 12 still reaches
        // its own case.
        switch (scr.tag) {
            // Field order on the stream: the state byte, int slots 4 and 5 as shorts, the mode
            // byte, then int slots 2, 3, 1 and 0 as single bytes, in that order rather than index
            // order.
            case 47:
                writeByte((byte) scr.state, out);
                GameUtil.writeShort((short) getIntSlot0(4, scr), out);
                GameUtil.writeShort((short) getIntSlot0(5, scr), out);
                writeByte((byte) scr.mode, out);
                writeByte((byte) getIntSlot0(2, scr), out);
                writeByte((byte) getIntSlot0(3, scr), out);
                writeByte((byte) getIntSlot0(1, scr), out);
                writeByte((byte) getIntSlot0(0, scr), out);
                break;
            case 14:
                // Int slot 1 is forced to 1 before seekToFrame(0) runs, so writing this tag
                // changes the object as well as reading it.
                if (1 != getIntSlot0(1, scr)) {
                    setIntSlot0(1, 1, scr);
                }
                seekToFrame(0, scr);
                writeByte((byte) (scr.state != 0 ? 1 : 0), out);
                // The byte array in slot 1 is appended together with int slot 0. Mode is then
                // cleared to 0, so a second write of the same object sees mode 0.
                appendBytes((byte[]) scr.slots[1], getIntSlot0(0, scr), out);
                scr.mode = 0;
                break;
            case 135:
                // Presence byte 1 is followed by the child's own layout. When the child is absent,
                // a single zero byte stands in for both.
                if ((scr.slots[1] != null)) {
                    writeByte((byte) (1), out);
                    writeInstruction(out, ((ScriptObject) scr.slots[1]));
                } else {
                    for (int i = 0; i < 1; i += 1) {
                        writeByte((byte) (0), out);
                    }
                }
                writeByte((byte) (scr.mode != 0 ? 1 : 0), out);
                // Slot 0 must hold a boolean array of at least 8 entries, and each entry becomes a
                // 1 or 0 byte.
                for (int i = 0; i < 8; i += 1) {
                    writeByte((byte) (((boolean[]) scr.slots[0])[i] ? 1 : 0), out);
                }
                break;
            case 41:
                mirrorFlags(out, scr);
                break;
            case 49:
                mirrorFlags(out, scr);
                // Size is narrowed to a byte before it is handed on, so a size of 200 arrives as
                // -56.
                writeIntHalves((byte) (scr.size), out);
                break;
            case 234:
                mirrorFlags(out, scr);
                break;
            // Tags 189 and 191 share one layout. Tag 36 below writes the same state block plus a
            // trailing size byte.
            case 189:
            case 191:
                writeState(out, scr);
                break;
            case 36:
                writeState(out, scr);
                writeByte((byte) (scr.size), out);
                break;
            case 151:
                writeByte((byte) (scr.size), out);
                writeByte((byte) (scr.state), out);
                writeByte((byte) (scr.level), out);
                writeByte((byte) (scr.mode != 0 ? 1 : 0), out);
                break;
            case 63: { // active children, padded to 40 three-byte records
                // Total is written as one byte, so only its low 8 bits reach the stream.
                final int total = getIntSlot0(0, scr);
                writeByte((byte) total, out);
                int written = 0;
                // The scan covers at most the first 240 entries of the slot 1 array. It stops once
                // total active children have been written, so active entries beyond that count are
                // left out. If fewer active entries are found, written ends below total.
                for (int i = 0; i < 240 && written < total; i += 1) {
                    final ScriptObject m = ((ScriptObject[]) scr.slots[1])[i];
                    if (GameUtil.isActive(m)) {
                        writeInstruction(out, m);
                        written += 1;
                    }
                }
                // Padding is counted from written, not from total. With 25 children written, 15
                // filler records of 3 zero bytes (45 bytes) follow; at 40 or more, nothing is
                // padded.
                for (int i = written; i < 40; i += 1) {
                    for (int j = 0; j < 3; j += 1) {
                        writeByte((byte) (0), out);
                    }
                }
                break;
            }
            case 104:
                // Same presence scheme as tag 135: a 1 followed by the child, or a single 0 byte.
                if ((scr.slots[0] != null)) {
                    writeByte((byte) (1), out);
                    writeInstruction(out, ((ScriptObject) scr.slots[0]));
                } else {
                    for (int i = 0; i < 1; i += 1) {
                        writeByte((byte) (0), out);
                    }
                }
                break;
            case 218:
                // A header of two half-split ints and four bytes, then six nested children in slot
                // order 1, 7, 8, 5, 2, 3. Each of those slots must be non-null, because the nested
                // call reads tag at once and would throw NullPointerException.
                writeIntHalves(getIntSlot0(1, scr), out);
                writeByte((byte) getIntSlot0(2, scr), out);
                writeIntHalves(getIntSlot0(3, scr), out);
                writeByte((byte) (scr.mode != 0 ? 1 : 0), out);
                writeByte((byte) getIntSlot0(0, scr), out);
                writeByte((byte) scr.level, out);
                writeInstruction(out, ((ScriptObject) scr.slots[1]));
                writeInstruction(out, ((ScriptObject) scr.slots[7]));
                writeInstruction(out, ((ScriptObject) scr.slots[8]));
                writeInstruction(out, ((ScriptObject) scr.slots[5]));
                writeInstruction(out, ((ScriptObject) scr.slots[2]));
                writeInstruction(out, ((ScriptObject) scr.slots[3]));
                break;
            case 235:
                // Five interleaved records, each a short from slot 5 followed by a byte from slot
                // 8 and a byte from slot 7. All three int arrays need at least 5 entries.
                for (int i = 0; i < 5; i += 1) {
                    GameUtil.writeShort((short) ((int[]) scr.slots[5])[i], out);
                    writeByte((byte) ((int[]) scr.slots[8])[i], out);
                    writeByte((byte) ((int[]) scr.slots[7])[i], out);
                }
                break;
            case 166:
                GameUtil.writeShort((short) getIntSlot0(1, scr), out);
                writeByte((byte) scr.state, out);
                writeByte((byte) (scr.mode != 0 ? 1 : 0), out);
                writeByte((byte) getIntSlot0(0, scr), out);
                break;
            case 178:
                // Unlike tag 135, the absent case here writes three zero bytes and no separate
                // presence byte.
                if ((scr.slots[0] != null)) {
                    writeByte((byte) (1), out);
                    writeInstruction(out, ((ScriptObject) scr.slots[0]));
                } else {
                    for (int i = 0; i < 3; i += 1) {
                        writeByte((byte) (0), out);
                    }
                }
                // Then one byte from int slot 1 index 0, followed by 39 bytes from the int array
                // in slot 2, which needs at least 39 entries.
                writeByte((byte) getIntSlot1(0, scr), out);
                for (int i = 0; i < 39; i += 1) {
                    writeByte((byte) ((int[]) scr.slots[2])[i], out);
                }
                break;
            case 89: {
                // The presence byte is written in every case. An absent child is replaced by ten
                // zero bytes, so it costs eleven bytes in all.
                final boolean hasC6 = (scr.slots[2] != null);
                if (hasC6) {
                    writeByte((byte) (1), out);
                } else {
                    writeByte((byte) (0), out);
                }
                if (hasC6) {
                    writeInstruction(out, ((ScriptObject) scr.slots[2]));
                } else {
                    for (int i = 0; i < 10; i += 1) {
                        writeByte((byte) (0), out);
                    }
                }
                // Only the first byte of the slot 1 byte array is written. Five single-byte fields
                // follow, ending with int slot 0.
                for (int i = 0; i < 1; i += 1) {
                    writeByte(((byte[]) scr.slots[1])[i], out);
                }
                writeByte((byte) scr.state, out);
                writeByte((byte) scr.size, out);
                writeByte((byte) getIntSlot0(1, scr), out);
                writeByte((byte) (scr.mode != 0 ? 1 : 0), out);
                writeByte((byte) getIntSlot0(0, scr), out);
                break;
            }
            case 10:
                writeByte((byte) scr.size, out);
                writeByte((byte) scr.state, out);
                writeByte((byte) getIntSlot0(0, scr), out);
                break;
            case 98:
                writeByte((byte) scr.mode, out);
                break;
            case 206: {
                // A presence byte, then the child or four zero bytes (five bytes in all when
                // absent). After that come the mode byte and 20 bytes from slot 3.
                final boolean hasC8 = (scr.slots[0] != null);
                if (hasC8) {
                    writeByte((byte) (1), out);
                } else {
                    writeByte((byte) (0), out);
                }
                if (hasC8) {
                    writeInstruction(out, ((ScriptObject) scr.slots[0]));
                } else {
                    for (int i = 0; i < 4; i += 1) {
                        writeByte((byte) (0), out);
                    }
                }
                writeByte((byte) scr.mode, out);
                for (int i = 0; i < 20; i += 1) {
                    writeByte((byte) ((int[]) scr.slots[3])[i], out);
                }
                // Five triples interleave slots 4, 2 and 1 by index, 15 bytes in total. The arrays
                // are read column by column rather than one after another.
                for (int i = 0; i < 5; i += 1) {
                    writeByte((byte) ((int[]) scr.slots[4])[i], out);
                    writeByte((byte) ((int[]) scr.slots[2])[i], out);
                    writeByte(((byte[]) scr.slots[1])[i], out);
                }
                break;
            }
            case 78:
                writeByte((byte) scr.mode, out);
                writeByte((byte) scr.state, out);
                // The loop with its inner switch amounts to four nested writes in slot order 0, 3,
                // 1, 2. Every one of those slots must be non-null.
                for (int i = 0; i < 4; i += 1) {
                    switch (i) {
                        case 0:
                            writeInstruction(out, ((ScriptObject) scr.slots[0]));
                            break;
                        case 1:
                            writeInstruction(out, ((ScriptObject) scr.slots[3]));
                            break;
                        case 2:
                            writeInstruction(out, ((ScriptObject) scr.slots[1]));
                            break;
                        case 3:
                            writeInstruction(out, ((ScriptObject) scr.slots[2]));
                            break;
                    }
                }
                break;
            case 62:
                // Nine flag bytes come from the boolean array in slot 0, then the mode flag, for
                // ten bytes in all.
                for (int i = 0; i < 9; i += 1) {
                    if (((boolean[]) scr.slots[0])[i]) {
                        writeByte((byte) (1), out);
                    } else {
                        writeByte((byte) (0), out);
                    }
                }
                if (scr.mode != 0) {
                    writeByte((byte) (1), out);
                } else {
                    writeByte((byte) (0), out);
                }
                break;
            case 152: { // three groups of active children, padded to 200 six-byte records
                // Total counts records across all three groups, so the padding covers the whole
                // block rather than each group.
                int total = 0;
                for (int g = 0; g < 3; g += 1) {
                    final byte g_b = (byte) g;
                    // Slot 5 holds one entry count per group, and only that many entries of the
                    // group's row in slot 4 are examined. This first pass counts active entries so
                    // the short header can come before the records.
                    final int groupCount = ((short[]) scr.slots[5])[g_b];
                    int actual = 0;
                    for (int i = 0; i < groupCount; i += 1) {
                        final ScriptObject m = ((ScriptObject[][]) scr.slots[4])[g_b][i];
                        if (GameUtil.isActive(m)) {
                            actual += 1;
                        }
                    }
                    GameUtil.writeShort((short) actual, out);
                    int written = 0;
                    // The second pass uses the same bounds and the same isActive test. The number
                    // written therefore matches the header as long as activity does not change
                    // between the two passes.
                    final int groupCount2 = ((short[]) scr.slots[5])[g];
                    for (int i = 0; i < groupCount2; i += 1) {
                        final ScriptObject m = ((ScriptObject[][]) scr.slots[4])[g][i];
                        if (GameUtil.isActive(m)) {
                            writeInstruction(out, m);
                            written += 1;
                        }
                    }
                    total += written;
                }
                // Pads to 200 records of 6 zero bytes. Groups with 50, 30 and 20 active children
                // give total 100, so 100 filler records (600 bytes) follow; at 200 or more, none
                // are added.
                while (total < 200) {
                    for (int i = 0; i < 6; i += 1) {
                        writeByte((byte) (0), out);
                    }
                    total += 1;
                }
                break;
            }
            case 176:
                // Nothing is written unless state is non-zero. State is cleared after the write,
                // so each time it is set yields one record.
                if (scr.state != 0) {
                    final ScriptObject root = GameUtil.pickNode(GameUtil.current());
                    final boolean flag = GameUtil.isFlagged(root);
                    // Mode is captured on entry, before the nested child is written. Its flag byte
                    // goes out after the kind.
                    final short z1 = scr.mode;
                    if (flag) {
                        writeByte((byte) (1), out);
                    } else {
                        writeByte((byte) (0), out);
                    }
                    final boolean s = GameUtil.hasSecondary(root);
                    if (s) {
                        writeByte((byte) (1), out);
                    } else {
                        writeByte((byte) (0), out);
                    }
                    // The kind comes from slot 19 of the current object, not from scr.
                    writeIntHalves(GameUtil.readKind((ScriptObject) GameUtil.current().slots[19]), out);
                    if (z1 != 0) {
                        writeByte((byte) (1), out);
                    } else {
                        writeByte((byte) (0), out);
                    }
                    writeInstruction(out, ((ScriptObject) scr.slots[0]));
                    scr.state = 0;
                    // This runs last, after the child has been written and state reset.
                    updateFlags(true, out);
                }
                break;
            case 79: { // per-category counts of the entries in slot 1
                // The header is three shorts: the entry count from int slot 7, then elements 2 and
                // 3 of the int array in slot 3.
                GameUtil.writeShort((short) getIntSlot0(7, scr), out);
                GameUtil.writeShort((short) ((int[]) scr.slots[3])[2], out);
                GameUtil.writeShort((short) ((int[]) scr.slots[3])[3], out);
                // Seven shorts follow, one for each category 0 to 6, each counting the slot 1
                // entries whose cursor falls in that category. Entries in categories [0, 0, 3]
                // give 2, 0, 0, 1, 0, 0, 0, and an entry in any other category is counted in none.
                // The inner bound is re-read from int slot 7 on every test.
                for (int k = 0; k < 7; k += 1) {
                    final byte k_b = (byte) k;
                    int actual = 0;
                    for (int j = 0; j < getIntSlot0(7, scr); j += 1) {
                        if (GameUtil.categoryOf(((ByteStore[]) scr.slots[1])[j].cursor) == k_b) {
                            actual += 1;
                        }
                    }
                    GameUtil.writeShort((short) actual, out);
                }
                // The trailer is int slots 4 and 3, one byte each.
                writeByte((byte) getIntSlot0(4, scr), out);
                writeByte((byte) getIntSlot0(3, scr), out);
                break;
            }
            default: {
                // Every tag not listed lands here: the mirrored flags, then field 1, size, level
                // and field 0, one byte each.
                mirrorFlags(out, scr);
                writeByte((byte) GameUtil.readField(1, scr), out);
                writeByte((byte) scr.size, out);
                writeByte((byte) scr.level, out);
                writeByte((byte) GameUtil.readField(0, scr), out);
                break;
            }
            case 12:
                // Two nested children, slot 0 then slot 1, both required to be non-null.
                writeInstruction(out, ((ScriptObject) scr.slots[0]));
                writeInstruction(out, ((ScriptObject) scr.slots[1]));
                break;
        }
    }

    /**
     * Applies the action code {@code action} to {@code scr} according to its tag.
     * Returns whether the action was handled.
     */
    private static boolean tryAction(int action, ScriptObject scr) {
        // Most cases finish by forwarding the action to the handler of the current object's
        // fourteen node. "Handled" therefore usually means a local step ran or that handler
        // reported success. The listed exception tags return false without forwarding.
        switch (scr.tag) {
            case 11: {
                boolean toLDataNode = false;
                // Action 7 marks itself handled before any test. It never reaches the forwarding
                // below, even when the cell does not match.
                if (action == 7) {
                    ScriptObject index = GameUtil.assignSlot(GameUtil.current());
                    ScriptObject tt = getFive(index);
                    ScriptObject dn = getFourteen(GameUtil.current());
                    toLDataNode = true;
                    // The cell index comes from slot 16 with argument 2. On a match it is stored
                    // in int slot 0 of the assigned slot node, and one of three codes is
                    // forwarded: -100 when ready and the node's size equals the cell, 8 when ready
                    // and they differ, -98 when not ready. For cell 5 and size 5 the code is -100.
                    int flat = GameUtil.cellIndex(2, (ScriptObject) scr.slots[16]);
                    if (GameUtil.matchesCell(flat, tt)) {
                        setIntSlot0(0, flat, index);
                        if (isReady()) {
                            if (getSizeOrDefault(index) == flat) {
                                GameUtil.handleAction(-100, dn);
                            } else {
                                GameUtil.handleAction(8, dn);
                            }
                        } else {
                            GameUtil.handleAction(-98, dn);
                        }
                    }
                }
                // For any other action, the result is whatever the forwarding handler returns.
                if (!toLDataNode && !GameUtil.handleAction(action, getFourteen(GameUtil.current()))) {
                    return false;
                }
                return true;
            }
            case 17: {
                boolean add = false;
                // For -83 and -84 the action is forwarded and then -106 is sent. A true result
                // from -106 alone makes the case handled. Otherwise the outcome comes from the
                // forwarding below, which also runs for every other action.
                if (action == -83 || action == -84) {
                    GameUtil.handleAction(action, getFourteen(GameUtil.current()));
                    add = GameUtil.handleAction(-106, getFourteen(GameUtil.current()));
                }
                if (!add && !GameUtil.handleAction(action, getFourteen(GameUtil.current()))) {
                    return false;
                }
                return true;
            }
            case 52:
                // Actions 17 to 20 clear the flag, but the case still reports false and forwards
                // nothing.
                switch (action) {
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        GameUtil.setFlag(false, scr);
                        break;
                    default:
                        break;
                }
                return false;
            // These tags report every action as unhandled and, unlike the default, forward
            // nothing.
            case 54:
            case 58:
            case 83:
            case 134:
            case 142:
            case 150:
            case 209:
                return false;
            case 85:
            case 147: {
                boolean toLDataNode;
                // The forwarding handler gets the first chance. The local logic runs only when
                // that handler declines.
                if (!(toLDataNode = GameUtil.handleAction(action, getFourteen(GameUtil.current())))) {
                    ScriptObject index = GameUtil.current();
                    ScriptObject tt = getSpeedNode(index);
                    byte kind = (byte) mapSwitchCode(action);
                    byte dk = GameUtil.readKind((ScriptObject) GameUtil.current().slots[19]);
                    // A mapped kind of 1 leaves everything untouched and returns false. For any
                    // other kind that differs from the current kind in slot 19, the assigned
                    // slot's children are synced, the new kind is stored and the speed node's
                    // state is set to 1. Mode is set to 1 whether or not the kind changed.
                    if (kind != 1) {
                        if (kind != dk) {
                            syncChildren(GameUtil.assignSlot(index));
                            GameUtil.setKind(kind, (ScriptObject) GameUtil.current().slots[19]);
                            tt.state = 1;
                        }
                        tt.mode = 1;
                        // The follow-up code is -96 when int slot 9 entry 0 is non-zero, otherwise
                        // -106. Its result becomes the case's result.
                        if (getIntSlot9Value(0, scr) != 0) {
                            toLDataNode = GameUtil.handleAction(-96, getFourteen(GameUtil.current()));
                        } else {
                            toLDataNode = GameUtil.handleAction(-106, getFourteen(GameUtil.current()));
                        }
                    }
                }
                return toLDataNode;
            }
            case 123: { // try the children in slots 11, 16 and 18 first
                // The children are tried in order 11, 16, 18, and the first one that handles the
                // action stops the rest. Null slots are skipped.
                boolean toLDataNode = false;
                if (scr.slots[11] != null && tryAction(action, (ScriptObject) scr.slots[11])) {
                    toLDataNode = true;
                }
                if (!toLDataNode && scr.slots[16] != null && tryAction(action, (ScriptObject) scr.slots[16])) {
                    toLDataNode = true;
                }
                if (!toLDataNode && scr.slots[18] != null && tryAction(action, (ScriptObject) scr.slots[18])) {
                    toLDataNode = true;
                }
                if (!toLDataNode) {
                    // This node is looked up for every action that gets this far, before the
                    // switch picks a branch.
                    final ScriptObject gDATANode = GameUtil.getSlot2(getBufferNode((ScriptObject) scr.slots[15]));
                    // The local steps for 17, 18, 19, 20 and 22 leave the flag false. After them
                    // the action is still forwarded, and the forwarding result is returned.
                    switch (action) {
                        case 17: {
                            releaseSlot18(true, scr);
                            // A size of 2 triggers nothing. Otherwise, when the speed node is
                            // flagged, a size of 0 triggers kind 6 and any other size, such as 1,
                            // triggers kind 5.
                            final int iVar18 = GameUtil.sizeOf(gDATANode);
                            if (iVar18 != 2 && GameUtil.isFlagged(getSpeedNode(GameUtil.current()))) {
                                GameUtil.triggerKind(iVar18 != 0 ? (byte) 5 : (byte) 6, scr);
                            }
                            break;
                        }
                        case 18: {
                            // Slot 18 is released before each step: with true for 17, 18 and 19,
                            // with false for 20.
                            releaseSlot18(true, scr);
                            performAction((byte) 1, scr);
                            break;
                        }
                        case 19: {
                            releaseSlot18(true, scr);
                            // Int slot 4 becomes 22, the current object's slot 18 is activated,
                            // and mode is set to 1.
                            setIntSlot0(4, 22, scr);
                            setActive(true, (ScriptObject) GameUtil.current().slots[18]);
                            scr.mode = 1;
                            break;
                        }
                        case 20: {
                            releaseSlot18(false, scr);
                            // The kind node's speed feeds both the lookup code and the level.
                            // Counters 3 and 4 receive the adjusted count and the short triple
                            // before the node is marked terminal.
                            final ScriptObject t06 = GameUtil.kindOf(GameUtil.resetSlot(GameUtil.getShortSlot((ScriptObject) scr.slots[15])));
                            final short i05 = getSpeed(t06);
                            final ScriptObject c06 = GameUtil.getSlot6(gDATANode);
                            final int i10 = GameUtil.adjustedCount(t06);
                            final int i11 = GameUtil.shortTriple(t06);
                            GameUtil.setByteSlot((byte) GameUtil.lookupCode(i05, 0, GameUtil.isType4(GameUtil.assignSlot(GameUtil.current()))), c06);
                            c06.mode = 1;
                            c06.level = i05;
                            GameUtil.setCounter(3, i10, c06);
                            GameUtil.setCounter(4, i11, c06);
                            GameUtil.markTerminal(c06);
                            // This second lookup uses slot 15's type-4 test rather than the
                            // assigned slot's. Its result indexes the array in slot 8 of the
                            // current twenty-four node, so it must lie within that array's bounds.
                            final byte b02 = (byte) GameUtil.lookupCode(i05, 0, GameUtil.isType4((ScriptObject) scr.slots[15]));
                            ((int[]) getTwentyFour(GameUtil.current()).slots[8])[b02] = 0;
                            // A null child is attached at index 0 before the frame setup is
                            // emitted.
                            attachNewChild((byte) 0, null, scr);
                            emitFrameSetup(scr);
                            break;
                        }
                        case 22: {
                            scr.level = 0;
                            final ScriptObject t22 = getBufferNode(GameUtil.assignSlot(GameUtil.current()));
                            // Size stays 0 while the play state is being set and becomes 1
                            // afterwards.
                            t22.size = 0;
                            setFlagE(false, t22);
                            // The play-state call, with 4000 and true, repeats while flag E reads
                            // zero. A failed call sets flag E, which is the exit this code
                            // supplies.
                            while (!isNonZeroE(t22)) {
                                if (!GameUtil.setPlayStateOk(4000, true, t22)) {
                                    setFlagE(true, t22);
                                }
                            }
                            t22.size = 1;
                            ((ScriptObject) scr.slots[12]).mode = 0;
                            break;
                        }
                        default:
                            // Any other action counts as handled when slot 14's eight-flag is
                            // clear. When that flag is set, the action goes on to the forwarding
                            // handler.
                            toLDataNode = !hasEightSet((ScriptObject) scr.slots[14]);
                    }
                }
                if (!toLDataNode && !GameUtil.handleAction(action, getFourteen(GameUtil.current()))) {
                    return false;
                }
                return true;
            }
            case 124: {
                boolean toLDataNode;
                // Only action 16 is handled here, and it always returns true. Any other action
                // returns false without forwarding.
                if (action == 16) {
                    ScriptObject index = getBufferNode(GameUtil.assignSlot(GameUtil.current()));
                    // When empty, the 12, branch, 13 sequence runs only if all parts are present
                    // and defaults exist. A failed handle release skips the penalty refresh but
                    // still lets the sequence run. When not empty, the sequence runs without
                    // conditions.
                    if (isEmpty2(scr)) {
                        boolean ready = false;
                        if (GameUtil.allPartsPresent(index) && GameUtil.hasDefaults(index)) {
                            final ScriptObject target = GameUtil.getSlot6((ScriptObject) index.slots[2]);
                            if (GameUtil.releaseHandle(target)) {
                                final ScriptObject gPart = GameUtil.getSlot2(index);
                                int iVar21 = GameUtil.getPenalty(gPart);
                                // Flags are refreshed by the negated penalty, so a penalty of 3
                                // refreshes by -3.
                                GameUtil.refreshFlags(-iVar21, index);
                            }
                            ready = true;
                        }
                        if (ready) {
                            // Actions 12 and 13 on the slot 1 child bracket the branch choice.
                            performAction((byte) 12, (ScriptObject) scr.slots[1]);
                            GameUtil.chooseBranchOf(scr);
                            performAction((byte) 13, (ScriptObject) scr.slots[1]);
                        }
                    } else {
                        performAction((byte) 12, (ScriptObject) scr.slots[1]);
                        GameUtil.chooseBranchOf(scr);
                        performAction((byte) 13, (ScriptObject) scr.slots[1]);
                    }
                    toLDataNode = true;
                } else {
                    toLDataNode = false;
                }
                return toLDataNode;
            }
            case 136:
            case 225: {
                int Value = action;
                // Codes -82 and -92 are replaced before forwarding by counts 2 and 3 taken from
                // this object, so the handler receives the count, not the code.
                if (action == -82) {
                    final int gammaIndex = GameUtil.countOf(2, scr);
                    Value = gammaIndex;
                }
                if (action == -92) {
                    final int gammaIndex = GameUtil.countOf(3, scr);
                    Value = gammaIndex;
                }
                boolean toLDataNode = GameUtil.handleAction(Value, getFourteen(GameUtil.current()));
                final ScriptObject s13 = GameUtil.pickNode(GameUtil.current());
                // The follow-ups test the original action but the replaced value. For -82, a value
                // of -83 selects tab 1 and any other value clears the picked group. For -92, a
                // value of -93 vibrates the root for 700 when the picked node has a secondary.
                if (action == -82) {
                    if (Value == -83) {
                        selectTab((byte) (1), false, s13);
                    } else {
                        clearGroup(s13);
                    }
                }
                if (action == -92) {
                    if (Value == -93) {
                        if (GameUtil.hasSecondary(s13)) {
                            vibrateFor(700, GameUtil.rootNode());
                        }
                    }
                }
                return toLDataNode;
            }
            case 215: { // confirms the selected choice and applies its effects
                boolean toLDataNode;
                // Only action -109 on an open choice does anything. Everything else returns false
                // without forwarding.
                if (isChoiceOpen(scr) && action == -109) {
                    final ScriptObject decision = GameUtil.getDecisionNode(scr);
                    final ScriptObject player = getBufferNode(GameUtil.assignSlot(GameUtil.current()));
                    final ScriptObject options = getOptions(player);
                    ScriptObject chosen;
                    // A non-zero size takes slot 0 of the primary option; a size of zero takes
                    // slot 0 of the secondary.
                    if (scr.size != 0) {
                        chosen = (ScriptObject) GameUtil.getPrimaryOption(options).slots[0];
                    } else {
                        chosen = (ScriptObject) getSecondaryOption(options).slots[0];
                    }
                    final byte choice = getSelectedChoice(decision);
                    chosen.state = choice;
                    // The decision's slot 20 is cleared once the choice has been read.
                    decision.slots[20] = null;
                    if (chosen.tag != 36) {
                        final ScriptObject owner = getBufferNode(GameUtil.assignSlot(GameUtil.current()));
                        // Choice 2 on an option whose tag is not 36 records the choice and does
                        // nothing else.
                        if (2 != choice) {
                            GameUtil.refreshFlags(GameUtil.choiceEffect(choice, chosen), owner);
                            final ScriptObject target = getBufferNode(GameUtil.assignSlot(GameUtil.current()));
                            // Base is the byte just after the choice offset. The next eleven bytes
                            // give values for slots 1 to 11, so slot 1 is read at offset+2 and
                            // slot 11 at offset+12. Each non-zero value becomes a new child in the
                            // target's slot 8 list, and zero values add nothing.
                            final int base = GameUtil.readByteAt(choiceOffset(choice, chosen) + 1, chosen);
                            for (int i = 1; i <= 11; i += 1) {
                                final byte slot = (byte) i;
                                final byte value = (byte) GameUtil.readByteAt(choiceOffset(choice, chosen) + 2 + slot - 1, chosen);
                                if (value != 0) {
                                    final ScriptObject list = (ScriptObject) target.slots[8];
                                    appendChild(new ScriptObject(target, slot, value, base, true, false), list);
                                }
                            }
                            int delta;
                            // Rating int slot 1 moves by -10 for a penalty choice and by +10
                            // otherwise.
                            if (isPenaltyChoice(choice, chosen)) {
                                delta = -10;
                            } else {
                                delta = 10;
                            }
                            final ScriptObject rating = GameUtil.getRatingNode(owner);
                            setIntSlot0(1, getIntSlot0(1, rating) + delta, rating);
                        }
                    } else {
                        final ScriptObject owner = getBufferNode(GameUtil.assignSlot(GameUtil.current()));
                        // For option tag 36, choice 2 lowers each item in the group by 5, covering
                        // as many items as int slot 7 gives.
                        if (2 == choice) {
                            final ScriptObject group = getItemGroup(owner);
                            for (int i = 0; i < getIntSlot0(7, group); i += 1) {
                                adjustItem(-5, ((ByteStore[]) group.slots[1])[i]);
                            }
                        } else {
                            int bonus;
                            if (choice != 2) {
                                // The bonus follows the count for the choice: 1 gives 5, 2 gives
                                // 10, 3 gives 15, anything else 0. The effect flags are refreshed
                                // before the bonus is applied to the reward table under the
                                // option's size.
                                switch (GameUtil.countOf(choice, chosen)) {
                                    case 1:
                                        bonus = 5;
                                        break;
                                    case 2:
                                        bonus = 10;
                                        break;
                                    case 3:
                                        bonus = 15;
                                        break;
                                    default:
                                        bonus = 0;
                                        break;
                                }
                            } else {
                                bonus = 0;
                            }
                            final ScriptObject rewards = getRewardTable(owner);
                            GameUtil.refreshFlags(GameUtil.choiceEffect(choice, chosen), owner);
                            GameUtil.applyBonus((byte) chosen.size, bonus, rewards);
                            int delta;
                            if (isPenaltyChoice(choice, chosen)) {
                                delta = -10;
                            } else {
                                delta = 10;
                            }
                            final ScriptObject rating = GameUtil.getRatingNode(owner);
                            setIntSlot0(1, getIntSlot0(1, rating) + delta, rating);
                        }
                        // After the tag-36 handling, the choice is stored on the option again.
                        chosen.state = choice;
                    }
                    // Both branches end by closing the player's choice and choosing the branch,
                    // and the case reports handled.
                    GameUtil.closeChoice(player);
                    GameUtil.chooseBranchOf(scr);
                    toLDataNode = true;
                } else {
                    toLDataNode = false;
                }
                return toLDataNode;
            }
            case 223:
                // The slot 8 child, if present, gets the first chance. When it declines or is
                // absent, the action is forwarded and that result decides.
                if (scr.slots[8] != null && tryAction(action, (ScriptObject) scr.slots[8])
                        || GameUtil.handleAction(action, getFourteen(GameUtil.current()))) {
                    return true;
                }
                return false;
            default:
                // Tags without a case simply forward the action.
                return GameUtil.handleAction(action, getFourteen(GameUtil.current()));
        }
    }
}
