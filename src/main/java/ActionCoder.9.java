/**
 * Moves data between a byte-encoded source node and runtime ScriptObject nodes, and fills node
 * slots for display, placement and selection. copyOperands and createOperandSlot dispatch on a
 * node's tag. The methods that read from the current session start from
 * GameUtil.getSession(GameUtil.getRoot()) and its buffer node. The emit* methods write computed
 * values and child elements into fixed slot indexes of a view node, and renderPart copies numbers
 * between a node and a widget in either direction. translateMove and applyDelta turn raw
 * coordinates and accumulated amounts into the pixel and whole-number values they store back into
 * the node's int slots.
 */
public final class ActionCoder {
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static BudgetLedger context;
    public static Object lock;
    public static int[] counts;
    public static boolean dirty;
    public static ScriptObject sharedNode;
    public static short[] shortBuffer;
    public static boolean paused;

    /**
     * Reads fields for `to` from `from` in a fixed order set by `to.tag`, so each case must
     * consume exactly the bytes written for that tag or every later read goes out of step.
     * readByte is called on `from` for each value and advances through it, so the order of the
     * calls below is the wire order.
     */
    private static void copyOperands(ScriptObject from, ScriptObject to) {
        switch (to.tag) {
            case 191:
            case 189:
                GameUtil.readObjectData(from, to);
                break;
            case 36:
                GameUtil.readObjectData(from, to);
                // The size byte follows the generic object data for this tag.
                to.size = readByte(from);
                break;
            case 62:
                // Nine flag bytes come first, each true only when equal to 1, then one mode byte;
                // slots[0] must already hold a boolean array of at least nine entries.
                for (int i = 0; i < 9; i++) {
                    ((boolean[]) to.slots[0])[i] = readByte(from) == 1;
                }
                to.mode = (short) (readByte(from) == 1 ? 1 : 0);
                break;
            case 176:
                // When from.state is 0 this tag consumes no bytes at all and leaves `to`
                // unchanged.
                if (from.state != 0) {
                    boolean x = readByte(from) == 1;
                    boolean y = readByte(from) == 1;
                    int follow = GameUtil.readInt(from);
                    int dir = readByte(from) == 1 ? 1 : 0;
                    // The child's own fields follow the four header values in the stream, so the
                    // recursive call must come after those reads and before anything else is read.
                    copyOperands(from, (ScriptObject) to.slots[0]);
                    ScriptObject fa = GameUtil.getViewNode(GameUtil.getRoot());
                    updateFlags(x, fa);
                    setFlagOrChild(y, fa);
                    // The int read above is cast to byte here, so only its low eight bits reach
                    // the root's slot 19.
                    GameUtil.setValue((byte) (follow), (ScriptObject) GameUtil.getRoot().slots[19]);
                    to.state = 1;
                    to.mode = (short) (dir);
                    to.state = 0;
                }
                break;
            case 14:
                // Clears `to`'s int slot 1 before the frame seek and the copy.
                if (getIntSlot0(1, to) != 0) {
                    setIntSlot0(1, 0, to);
                }
                seekToFrame(0, to);
                setFlag(readByte(from) == 1, to);
                // Copies len bytes, where len is `to`'s int slot 0, from `from`'s byte buffer
                // starting at `from`'s int slot 1, then advances that slot past them. For example,
                // with offset 10 and len 6, bytes 10 to 15 are copied and the offset becomes 16.
                byte[] dest = (byte[]) to.slots[1];
                int len = getIntSlot0(0, to);
                System.arraycopy((byte[]) from.slots[1], getIntSlot0(1, from), dest, 0, len);
                setIntSlot0(1, getIntSlot0(1, from) + len, from);
                to.mode = 0;
                break;
            case 135:
                // A leading 1 means a child is created from the next byte. Otherwise that byte is
                // still read and dropped, so the mode byte and the eight flags that follow stay
                // aligned either way.
                if (readByte(from) == 1) {
                    ScriptObject child = new ScriptObject(to, (int) readByte(from), 95);
                    to.slots[1] = child;
                } else {
                    for (int i = 0; i < 1; i++) {
                        readByte(from);
                    }
                }
                to.mode = (short) ((readByte(from) == 1 ? 1 : 0));
                for (int i = 0; i < 8; i++) {
                    ((boolean[]) to.slots[0])[i] = readByte(from) == 1;
                }
                break;
            default:
                // Tags without a case carry just a mode byte followed by a state byte.
                to.mode = (short) readByte(from);
                to.state = (short) readByte(from);
                break;
        }
    }

    /**
     * Runs a number of picking rounds. Each round scans the session's grid candidates from a
     * random start and takes the first free one with room left. Picked candidates are linked
     * through slots[7] and then released together by clearChain. Each pick either scales
     * store.cursor by its tier or adjusts the store's level.
     */
    public static void selectInstructions(ByteStore store) {
        byte dir = store.header == null ? (byte) 4 : GameUtil.getCategory(store.header);
        boolean hasNorth = (dir == 2);
        // The base count is 3 when there is no trailer, otherwise 1 or 2 depending on bit 24 of
        // the buffer. A lookup value is added to it. For example, with no trailer and a lookup of
        // 1, four rounds run.
        int count = (store.trailer != null ? (GameUtil.testBit(24, store.buffer) ? 1 : 2) : 3) + lookupValue((byte) 6, getTopParent(getBufferNode(GameUtil.getSession(GameUtil.getRoot()))));
        ScriptObject s = null;
        for (int i = 0; i < count; i++) {
            ScriptObject c = GameUtil.getGrid(GameUtil.getGroup(getBufferNode(GameUtil.getSession(GameUtil.getRoot()))));
            short offset = 0;
            // The candidate count is in slots[5][1]. When it is 0 the offset stays 0 and the scan
            // below does not run, so randomRange is never given an upper bound of -1.
            if (((short[]) c.slots[5])[1] > 0) {
                offset = randomRange((short) 0, (short) (((short[]) c.slots[5])[1] - 1));
            }
            ScriptObject o = null;
            for (int t = 0; t < ((short[]) c.slots[5])[1]; t++) {
                // The modulo wraps the scan so that every candidate is visited once from the
                // random start. With 5 candidates and offset 3, the order is 3, 4, 0, 1, 2.
                ScriptObject co = ((ScriptObject[][]) c.slots[4])[1][(t + offset) % ((short[]) c.slots[5])[1]];
                if (((short[]) co.slots[6])[0] != 0 || !GameUtil.isAvailable(co)) {
                    continue;
                }
                // Candidates of category 2 are taken only when the header's category is also 2.
                if (!hasNorth && 2 == GameUtil.getCategory(co)) {
                    continue;
                }
                if (GameUtil.getOccupancy(co) < GameUtil.getCapacity(co)) {
                    o = co;
                    break;
                }
            }
            if (o != null) {
                // The first pick becomes the chain head. Each later pick is inserted directly
                // after the head, so the chain runs head, newest, ..., oldest.
                if (s == null) {
                    s = o;
                    incrementSlotOne(o);
                } else {
                    incrementSlotOne(o);
                    o.slots[7] = s.slots[7];
                    s.slots[7] = o;
                }
                int p = GameUtil.getTier(o);
                if (GameUtil.isModifier(o)) {
                    // Tier 1 keeps 49152/65536 of the cursor, tier 2 half and tier 3 a quarter;
                    // any other tier sets it to 0. The multiply happens before the shift, so
                    // cursor 1000 at tier 1 becomes 750.
                    store.cursor = ((1 == (byte) p) ? 49152 : (2 == (byte) p) ? 32768 : (3 == (byte) p) ? 16384 : 0)
                            * store.cursor >> 16;
                    if (!(store.trailer != null)) {
                        GameUtil.updateStore(store);
                    }
                    if (store.header == null) {
                        clampCodeRange(store);
                    }
                } else {
                    // Candidates that are not modifiers change the store's level by their tier
                    // instead of scaling the cursor.
                    adjustLevel(p, store);
                }
            }
        }
        // Releases the whole chain only after every round is done.
        if (s != null) {
            clearChain(s);
        }
    }

    /**
     * Chooses two element indexes from the first non-null slot checked in the order 19, 10, 16, 9,
     * 11. If none is set, it falls back to the owner's readiness and flag and then slot 18. It
     * attaches the two chosen elements of n.slots[4] to the two holders under slots[13]. With
     * nothing set, the owner not ready, its flag clear and slot 18 null, the defaults 60 and 68
     * are used.
     */
    public static void emitFrameSetup(ScriptObject n) {
        int code = 60;
        int code2 = 68;
        ScriptObject t = GameUtil.getProfile(GameUtil.getOwner((ScriptObject) n.slots[15]));
        if ((ScriptObject) n.slots[19] != null) {
            code = getCodeForType((ScriptObject) n.slots[19]);
            code2 = GameUtil.getAltCode((ScriptObject) n.slots[19]);
        } else if ((ScriptObject) n.slots[10] != null) {
            code = getCodeForType((ScriptObject) n.slots[10]);
            code2 = GameUtil.getAltCode((ScriptObject) n.slots[10]);
        } else if ((ScriptObject) n.slots[16] != null) {
            code = getCodeForType((ScriptObject) n.slots[16]);
            code2 = GameUtil.getAltCode((ScriptObject) n.slots[16]);
        } else if ((ScriptObject) n.slots[9] != null) {
            code = isReady(t) ? 63 : 65;
            code2 = 66;
        } else if ((ScriptObject) n.slots[11] != null) {
            if (isEmpty2((ScriptObject) n.slots[11])) {
                ScriptObject s = getBufferNode((ScriptObject) n.slots[15]);
                code = GameUtil.isOpen(s) && GameUtil.isStaffed(s) ? 69 : 67;
                code2 = 66;
            } else {
                code = 67;
                code2 = 66;
            }
        } else if (isReady(t)) {
            code = 69;
            if ((ScriptObject) n.slots[18] != null) {
                code2 = 66;
            }
        } else if (isFlagSet(GameUtil.getOwner((ScriptObject) n.slots[15]))) {
            code = canPlace(t) ? 62 : 67;
            code2 = 61;
        } else if ((ScriptObject) n.slots[18] != null) {
            code = 69;
            code2 = 66;
        }
        // The first index fills holder slots[4] of slots[13] and the second fills holder slots[3],
        // and each holder gets its own alignment after being filled.
        attachChild(((ScriptObject) getElementAt(code, (ScriptObject) n.slots[4])),
                ((ScriptObject) ((ScriptObject) n.slots[13]).slots[4]));
        GameUtil.setAlignment(-109, ((ScriptObject) ((ScriptObject) n.slots[13]).slots[4]));
        attachChild(((ScriptObject) getElementAt(code2, (ScriptObject) n.slots[4])),
                ((ScriptObject) ((ScriptObject) n.slots[13]).slots[3]));
        GameUtil.setAlignment(-11, ((ScriptObject) ((ScriptObject) n.slots[13]).slots[3]));
    }

    /**
     * Fills one row for `level` only when that entry is visible, and returns start + 1 so that a
     * caller can pack visible rows one after another. Hidden levels return start unchanged and
     * write nothing.
     */
    public static int emitOperations(byte level, int start, ScriptObject n) {
        if (GameUtil.isEntryVisible(level, (ScriptObject) getFive(GameUtil.getSession(GameUtil.getRoot())).slots[1])) {
            ScriptObject src = GameUtil.getSession(GameUtil.getRoot());
            ScriptObject kid = ((ScriptObject) getFive(src).slots[1]);
            ScriptObject cnd = getBufferNode(src);
            boolean bu = GameUtil.isComplete(kid);
            boolean can = checkRequirement(level, kid);
            int base = start;
            // The two-column arrays slots[17] and slots[24] use index start*2 and start*2+1, while
            // slots[18], slots[19] and slots[27] use one cell per row at index start.
            int i = start * 2;
            int s2 = getLevelPercent(level, cnd);
            // Levels 0 to 4 read stat 15 to 19, levels 5 to 9 read stat 20 to 24, and other levels
            // use 0. For example, level 7 reads stat 22.
            int a2 = level >= 0 && level <= 4 ? GameUtil.getStat((level - 0) + 15, kid)
                    : 5 <= level && level <= 9 ? GameUtil.getStat((level - 5) + 20, kid) : 0;
            int s5 = getLevelPercent((byte) 5, cnd);
            boolean firstGroup = level >= 0 && level <= 4;
            if (firstGroup || level == 6) {
                ScriptObject ca = (level >= 0 && level <= 4 ? (ScriptObject) n.slots[14] : (ScriptObject) n.slots[15]);
                if (level == 6) {
                    // Level 6 shows s2 as a multiple of the level-5 percent, guarded against
                    // division by zero: s2 = 50 and s5 = 10 give 5. Its a2 is not scaled, unlike
                    // levels 0 to 4.
                    s2 = (s5 == 0 ? 0 : s2 / s5);
                } else {
                    a2 = GameUtil.scaleValue(ca, a2);
                }
                GameUtil.setValue(GameUtil.scaleValue(ca, s2), ((ScriptObject[]) n.slots[17])[(i) + (0)]);
                GameUtil.setValue(a2, ((ScriptObject[]) n.slots[17])[(i) + (1)]);
            } else {
                // Levels outside 0 to 4 and 6 are shown as text objects in slots[24] rather than
                // as values in slots[17].
                ScriptObject temp = new ScriptObject(a2, 0);
                ScriptObject temp2;
                if (level == 5) {
                    temp2 = new ScriptObject(s2, 0);
                } else {
                    ScriptObject marker = newFromByte((byte) 37);
                    lookupByBytes(marker, temp);
                    // When the level-5 percent is 0, a fixed object is shown instead of a
                    // formatted percent.
                    temp2 = s5 > 0 ? GameUtil.formatPercent(s2, 100) : new ScriptObject(48, 0);
                }
                attachChild(temp2, ((ScriptObject[]) n.slots[24])[(i) + (0)]);
                attachChild(temp, ((ScriptObject[]) n.slots[24])[(i) + (1)]);
            }
            int rhs;
            // The status code is 1 or 2 when the entry is complete. When it is not complete and
            // the requirement fails, the code is 4 above the limit, 3 below it, and 0 otherwise.
            if (bu) {
                rhs = can ? 1 : 2;
            } else {
                rhs = 1;
                if (!can) {
                    rhs = isAboveLimit(level, cnd) ? 4 : isBelowLimit(level, cnd) ? 3 : 0;
                }
            }
            int m = base;
            GameUtil.setValue(rhs, ((ScriptObject[]) n.slots[19])[(m) + (0)]);
            int base2 = level - 0;
            GameUtil.setValue(base2, ((ScriptObject[]) n.slots[18])[(m) + (0)]);
            setActive(true, (((ScriptObject[]) n.slots[27])[(base) + (0)]));
            start += 1;
        }
        return start;
    }

    /**
     * Shows the state of the choice made in slots[16]: its icon, its label, whether it is owned,
     * selected or allowed, and a bound item whose mode drives the highlight. Choice 8 is handled
     * apart because the ownership array and isAllowed are never consulted for it.
     */
    public static void emitBranchTarget(ScriptObject n) {
        ScriptObject src = GameUtil.getSession(GameUtil.getRoot());
        // dir also indexes slots[11], slots[20] and slots[21], so those arrays need an entry at
        // index 8 even though the ownership array is only read for other values.
        int dir = GameUtil.getChoice(2, (ScriptObject) n.slots[16]);
        Sprite icon = ((Sprite[]) n.slots[11])[dir];
        GameUtil.setSprite(icon, (ScriptObject) n.slots[14]);
        GameUtil.setValue(0, (ScriptObject) n.slots[14]);
        attachChild((((ScriptObject[]) n.slots[20])[dir]), (ScriptObject) n.slots[23]);
        // Only an owned choice other than 8 gets an extra copy of element 52 in slots[23].
        if (dir != 8
                && (((boolean[]) getFive(src).slots[0])[dir])) {
            attachChild(new ScriptObject(
                    ((ScriptObject) getElementAt(52, (ScriptObject) n.slots[4])),
                    0), ((ScriptObject) n.slots[23]));
        }
        ScriptObject five = getFive(src);
        // A regular choice is selected when assignment is on and the session's size equals dir.
        // Choice 8 is selected when auto-assignment is on, is never owned and is always allowed.
        boolean selected = dir != 8 ? (GameUtil.isAssigned(src) && getSizeOrDefault(src) == dir) : GameUtil.isAutoAssigned(src);
        boolean owned = dir != 8 ? ((boolean[]) five.slots[0])[dir] : false;
        boolean allowed = dir != 8 ? GameUtil.isAllowed(dir, five) : true;
        if (!owned) {
            GameUtil.resetElement(((ScriptObject) n.slots[25]));
        }
        setActive(selected, ((ScriptObject) n.slots[13]));
        setActive(owned, ((ScriptObject) n.slots[12]));
        setActive(!allowed, ((ScriptObject) n.slots[19]));
        GameUtil.setIcon(true, allowed ? 51 : 50, n);
        // bindItem fills the new item, and its mode afterward decides whether slots[17] is
        // highlighted.
        ScriptObject item = new ScriptObject(155);
        GameUtil.bindItem(((ScriptObject) n.slots[15]), ((ScriptObject[]) n.slots[21])[dir], true, item);
        linkNode(getPrimaryChild(((ScriptObject) n.slots[24])), ((ScriptObject) n.slots[15]),
                ((ScriptObject) n.slots[10]));
        centerCamera((ScriptObject) n.slots[15]);
        GameUtil.setHighlighted(item.mode != 0, ((ScriptObject) n.slots[17]));
        refreshTarget(((ScriptObject) n.slots[17]));
    }

    /**
     * Builds a new object for n according to its tag and stores it in slots[2]. Tag 174 and
     * unknown tags instead store into slots[5] and return early, leaving slots[2] untouched.
     * Several cases seed the new object from a list under the session buffer's counter node.
     */
    private static void createOperandSlot(ScriptObject n) {
        ScriptObject next;
        switch (n.tag) {
            case 124:
                next = new ScriptObject(114);
                break;
            case 134:
                next = new ScriptObject((ScriptObject) (getCounterNode(getBufferNode(GameUtil.getSession(GameUtil.getRoot())))).slots[0], 207);
                break;
            case 142:
                next = new ScriptObject(212);
                break;
            case 215: {
                ScriptObject temp = getCounterNode(getBufferNode(GameUtil.getSession(GameUtil.getRoot())));
                // A non-zero size picks the extended list; a zero size picks the one returned by
                // getOne.
                if (n.size != 0) {
                    next = new ScriptObject((ScriptObject) (GameUtil.getExtendedList(temp)).slots[0], 131,
                            5);
                } else {
                    next = new ScriptObject((ScriptObject) (getOne(temp)).slots[0], 127, 5);
                }
                break;
            }
            case 54:
                next = new ScriptObject((ScriptObject) (getOne(getCounterNode(getBufferNode(GameUtil.getSession(GameUtil.getRoot()))))).slots[0], 227);
                break;
            case 64:
                next = new ScriptObject((byte) (n.level), (n.size != 0));
                break;
            case 150:
                next = new ScriptObject(
                        (ScriptObject) (GameUtil.getSpecialList(getCounterNode(getBufferNode(GameUtil.getSession(GameUtil.getRoot()))))).slots[0], 40);
                break;
            case 154:
                next = new ScriptObject(((byte) (n.level) == 0 ? true : false), n.size != 0, 82);
                break;
            case 52:
                next = new ScriptObject(187);
                break;
            case 174:
                n.slots[5] = new ScriptObject((ScriptObject) n.slots[11], 243);
                return;
            case 224:
                next = new ScriptObject(getIntSlot0(2, (ScriptObject) n), 130);
                break;
            case 209:
                next = new ScriptObject(55);
                break;
            default:
                n.slots[5] = new ScriptObject(161);
                return;
        }
        n.slots[2] = next;
    }

    /**
     * Sets n's position by tag. Tags 96 and 242 use computePosition alone. Tag 165 replaces that
     * result with a projection of the tile of slots[1], which depends on the kind of its slots[4].
     * Other tags copy short slots 3 and 4 into short slots 1 and 2 and set size to 1.
     */
    public static void translateMove(ScriptObject n) {
        switch (n.tag) {
            case 96:
            case 242:
                computePosition(n);
                break;
            case 165: {
                computePosition(n);
                ScriptObject k = (ScriptObject) ((ScriptObject) n.slots[1]).slots[4];
                byte dir = getByteField((ScriptObject) n.slots[1]);
                int tx = GameUtil.getTileX(((ScriptObject) n.slots[1]));
                int ty = GameUtil.getTileY(((ScriptObject) n.slots[1]));
                // With no kind object, the loop breaks before the copy below, so int slots 3 to 6
                // keep whatever computePosition left there.
                if (k == null) {
                    break;
                }
                switch (kindValue(k)) {
                    case 4:
                        // The tile is projected with x = 16tx - 7ty and y = 4tx + 14ty plus fixed
                        // offsets. With tx = 2 and ty = 3, this gives x = 19 and y = 57.
                        setIntSlot0(7, tx * 16 - ty * 7 + 8, (ScriptObject) n);
                        setIntSlot0(8, tx * 4 + ty * 14 + 7, (ScriptObject) n);
                        break;
                    case 5:
                        // The offset is the average of the two edge offsets for dir.
                        setIntSlot0(7, tx * 16 - ty * 7
                                + (GameUtil.getEdgeOffset(dir, true, (ScriptObject) n)
                                + GameUtil.getEdgeOffset(dir, false, (ScriptObject) n)) / 2, (ScriptObject) n);
                        setIntSlot0(8, tx * 4 + ty * 14
                                + (directionOffset(dir, true, (ScriptObject) n)
                                + directionOffset(dir, false, (ScriptObject) n)) / 2, (ScriptObject) n);
                        break;
                    case 6:
                        // Kind 6 turns dir one step forward (0→1→2→3→0) before averaging. Values
                        // outside 0 to 3 pass through unchanged.
                        switch (dir) {
                            case 0:
                                dir = 1;
                                break;
                            case 1:
                                dir = 2;
                                break;
                            case 2:
                                dir = 3;
                                break;
                            case 3:
                                dir = 0;
                                break;
                            default:
                                break;
                        }
                        setIntSlot0(7, tx * 16 - ty * 7
                                + (GameUtil.getEdgeOffset(dir, true, (ScriptObject) n)
                                + GameUtil.getEdgeOffset(dir, false, (ScriptObject) n)) / 2, (ScriptObject) n);
                        setIntSlot0(8, tx * 4 + ty * 14
                                + (directionOffset(dir, true, (ScriptObject) n)
                                + directionOffset(dir, false, (ScriptObject) n)) / 2, (ScriptObject) n);
                        break;
                    case 7:
                        // Kind 7 turns dir one step backward (0→3, 1→0, 2→1, 3→2).
                        switch (dir) {
                            case 0:
                                dir = 3;
                                break;
                            case 1:
                                dir = 0;
                                break;
                            case 2:
                                dir = 1;
                                break;
                            case 3:
                                dir = 2;
                                break;
                            default:
                                break;
                        }
                        setIntSlot0(7, tx * 16 - ty * 7
                                + (GameUtil.getEdgeOffset(dir, true, (ScriptObject) n)
                                + GameUtil.getEdgeOffset(dir, false, (ScriptObject) n)) / 2, (ScriptObject) n);
                        setIntSlot0(8, tx * 4 + ty * 14
                                + (directionOffset(dir, true, (ScriptObject) n)
                                + directionOffset(dir, false, (ScriptObject) n)) / 2, (ScriptObject) n);
                        break;
                    case 8:
                        // Kind 8 uses only the edge offset with the false flag, without averaging.
                        setIntSlot0(7, tx * 16 - ty * 7
                                + GameUtil.getEdgeOffset(dir, false, (ScriptObject) n), (ScriptObject) n);
                        setIntSlot0(8, tx * 4 + ty * 14 + directionOffset(dir, false, (ScriptObject) n),
                                (ScriptObject) n);
                        break;
                    default:
                        break;
                }
                // The chosen x is copied into int slots 5 and 3 and the chosen y into slots 6 and
                // 4. For kinds without a case, the values come from computePosition.
                int px = getIntSlot0(7, (ScriptObject) n);
                setIntSlot0(5, px, (ScriptObject) n);
                setIntSlot0(3, px, (ScriptObject) n);
                int py = getIntSlot0(8, (ScriptObject) n);
                setIntSlot0(6, py, (ScriptObject) n);
                setIntSlot0(4, py, (ScriptObject) n);
                break;
            }
            default:
                n.state = 0;
                GameUtil.setShortSlot(1, getShortSlot0(3, (ScriptObject) n), (ScriptObject) n);
                GameUtil.setShortSlot(2, getShortSlot0(4, (ScriptObject) n), (ScriptObject) n);
                n.size = 1;
                break;
        }
    }

    /**
     * Sets n.state, n.size and n.level. A non-zero mode or a complete host entry ends early with
     * state 4 and level 12. Otherwise levels 0 to 10 are scored and the one with the lowest
     * priority cost is picked. State 0 means nothing was picked, 1 means the previous level was
     * kept and 2 means a new level was picked.
     */
    private static void chooseOpcode(ScriptObject n) {
        n.state = 5;
        ScriptObject src = GameUtil.getSession(GameUtil.getRoot());
        ScriptObject host = getFive(src);
        if (n.mode != 0) {
            n.state = 4;
            n.size = 15;
            n.level = 12;
            return;
        } else if (((ScriptObject) host.slots[1]) != null && (GameUtil.isComplete(((ScriptObject) host.slots[1])))) {
            n.state = 4;
            n.size = 12;
            n.level = 12;
            return;
        }
        ScriptObject cnd = getBufferNode(GameUtil.getSession(GameUtil.getRoot()));
        byte bestLevel = 12;
        byte bestCost = 6;
        int bestScore = 0;
        for (int i = 0; i < 11; i++) {
            byte level = (byte) i;
            int score;
            if (level >= 0 && level <= 4) {
                // Maps the clamped value from -100..100 onto 0..100. For example, 20 gives
                // 120*100/200 = 60.
                score = (clampValue((byte) ((level - 0) + 0), ((ScriptObject) cnd.slots[1])) - -100) * 100 / 200;
            } else if (5 <= level && level <= 9) {
                score = GameUtil.getRating((byte) (level - 5), getRootChild(cnd));
            } else {
                score = getLevelPercent(level, cnd);
            }
            byte cost = GameUtil.getPriority(level, cnd);
            // A lower cost wins, and at equal cost a lower score wins. Because bestCost starts at
            // 6, a level with cost 6 is never picked. While the current best is n's previous level
            // and its cost is non-zero, any later level with a cost other than 6 replaces it
            // whatever its score.
            if (cost < bestCost || cost == bestCost && score < bestScore && 6 != cost
                    || (6 != cost
                    && bestCost != 0
                    && (byte) (n.level) == bestLevel)) {
                bestCost = cost;
                bestScore = score;
                bestLevel = level;
            }
        }
        // Level 12 is the starting value, so it remains only when no level was picked.
        if (12 == bestLevel) {
            n.state = (short) (0);
            n.size = (short) (1);
        } else {
            byte cost = GameUtil.getPriority(bestLevel, getBufferNode(src));
            if (bestLevel == (byte) (n.level)) {
                n.state = (short) (1);
                // Keeping the same level gives size 14 at cost 0, 13 at cost 2 or below, and 2
                // otherwise.
                n.size = (short) (cost == 0 ? 14 : (2 >= cost) ? 13 : 2);
            } else {
                n.state = 2;
                byte bb = bestLevel;
                // A new level at cost 0 gives size 27 + level, and at cost 2 or below 16 + level.
                // Otherwise levels 0 to 4 give level + 3 and higher levels give level + 2. For
                // example, level 3 at cost 4 gives 6, and level 7 at cost 5 gives 9.
                byte now = cost == 0 ? (byte) (27 + bestLevel) : (2 >= cost ? (byte) (16 + bestLevel) : (bestLevel >= 0 && bestLevel <= 4 ? (byte) ((bb * 1) + 0 + 3) : (byte) (((bb - 6) * 1) + 0 + 8)));
                n.size = (short) (now);
            }
        }
        n.level = bestLevel;
    }

    /**
     * Adds l to an accumulator and stores its value divided by 15, rounded away from zero and kept
     * to signed 16 bits. Tag 235 keeps one accumulator per channel in slots[8] with results in
     * slots[7]. Other tags act only on channel 7, adding l percent of int slot 7 to int slot 4 and
     * writing the result to int slot 3.
     */
    private static void applyDelta(byte ch, int l, ScriptObject n) {
        if (n.tag != 235) {
            switch (ch) {
                case 7:
                    setIntSlot0(4, (getIntSlot0(4, (ScriptObject) n) + ((getIntSlot0(7, (ScriptObject) n) * l) / 100)), (ScriptObject) n);
                    // Shifting by 32 and dividing by 16*60*1024 (that is, 15 * 65536) leaves the
                    // value /15 in 16.16 form. The first shift is done in int, so the accumulator
                    // must stay within ±32767 for the result to be exact.
                    int tail = (int) (((long) (getIntSlot0(4, (ScriptObject) n) << 16) << 16) / (16 * 60 * 1024));
                    // Negative values floor and positive values ceil, so rounding is away from
                    // zero. For example, 100 gives 436906 and then 7, and -100 gives -7.
                    if (getIntSlot0(4, (ScriptObject) n) < 0) {
                        setIntSlot0(3, (tail >> 16 << 16 >> 16), (ScriptObject) n);
                    } else {
                        setIntSlot0(3, (-(-tail >> 16 << 16) >> 16), (ScriptObject) n);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        ((int[]) n.slots[8])[ch] += l;
        int tail = (int) (((long) (((int[]) n.slots[8])[ch] << 16) << 16) / (16 * 60 * 1024));
        if (((int[]) n.slots[8])[ch] < 0) {
            ((int[]) n.slots[7])[ch] = (tail >> 16 << 16 >> 16);
        } else {
            ((int[]) n.slots[7])[ch] = (-(-tail >> 16 << 16) >> 16);
        }
    }

    /**
     * When v is true, values are pushed from n.slots[2] into widget t, and when v is false they
     * are read back from t into n. With a non-zero mode, the width and height take extra offsets
     * from indexes 4 and 5. Part numbers other than 1 to 5 do nothing in either direction.
     */
    private static void renderPart(int part, boolean v, ScriptObject n, ScriptObject t) {
        if (v) {
            short x = 0;
            short y = 0;
            // Only parts 1 to 3 use x and y, which are narrowed to short.
            if (part == 1 || part == 2 || part == 3) {
                x = (short) ((byte) (n.mode) != 0 ? (((int[]) n
                        .slots[2])[0] + ((int[]) n.slots[2])[4]) : ((int[]) n.slots[2])[0]);
                y = (short) ((byte) (n.mode) != 0 ? (((int[]) n
                        .slots[2])[1] + (((int[]) n.slots[2])[5])) : ((int[]) n.slots[2])[1]);
            }
            switch (part) {
                case 1:
                    setPairFirst(x, y, t);
                    break;
                case 2: {
                    setPairSecond(x, y, t);
                    break;
                }
                case 3:
                    // Centers a box of size x by y in t. For example, with getShortF 10, box width
                    // 100 and x 40, the left edge is 10 + 50 - 20 = 40.
                    initPosition((short) (getShortF(t) + (GameUtil.getBoxWidth(t) >> 1) - (x >> 1)),
                            (short) (GameUtil.getBoxY(t) + (getWidth(t) >> 1) - (y >> 1)),
                            x, y, t);
                    break;
                case 4:
                    short[] array = GameUtil.getBounds(n);
                    initPosition(array[0], array[1], array[2], array[3], t);
                    break;
                case 5:
                    // Part 5 turns t on when the low bit of the width value is set, so 5 turns it
                    // on and 4 turns it off.
                    setActive((((byte) (n.mode) != 0 ? (((int[]) n
                            .slots[2])[0] + ((int[]) n.slots[2])[4]) : ((int[]) n.slots[2])[0]) & 1) != 0, t);
                    break;
            }
        } else {
            // On read-back, parts 2 and 3 copy the same two fields of t.
            switch (part) {
                case 1:
                    GameUtil.writePair(t.level, getShortSlot0(0, t), n);
                    break;
                case 2:
                    GameUtil.writePair(getShortSlot0(1, t), t.size, n);
                    break;
                case 3:
                    GameUtil.writePair(getShortSlot0(1, t), t.size, n);
                    break;
                case 4:
                    GameUtil.writeRect(t.level, getShortSlot0(0, t),
                            getShortSlot0(1, t), t.size, n);
                    break;
                // Part 5 stores the toggle as 1 or 0 in the same index 4 that adds to the width
                // when mode is non-zero.
                case 5:
                    ((int[]) n.slots[2])[4] = (GameUtil.isToggled(t) ? 1 : 0);
            }
        }
    }

}
