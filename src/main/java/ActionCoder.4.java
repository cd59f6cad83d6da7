/**
 * ActionCoder prepares script nodes and routes input events to them, and keeps its shared state in
 * public static fields. emitFrameOps dispatches on a node's tag and fills that node's slots with
 * child nodes. Many of those children are temporaries that createTemp builds against getCurrent of
 * the object GameUtil.getCurrent returns. Some tags recurse into the children they create or hold.
 * applyOpcodeEffect first updates layout and selection for one group of codes and notifies a
 * listener. It then, if op is valid, handles reset, select and key codes, including a typed
 * digit-sequence buffer that can run actions or change stored amounts.
 */
public final class ActionCoder {
    /**
     * These fields are static and public, so every caller in the program reads and writes one
     * shared copy; nothing here is per instance.
     */
    public static ScriptObject activeNode;
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static BudgetLedger context;
    public static Object lock;
    public static int[] counts;
    public static boolean dirty;
    public static ScriptObject cursor;
    public static simcitysocieties pendingCity;

    // Sets up the child nodes of a node according to its tag.
    public static void emitFrameOps(ScriptObject obj) {
        // Tags with no case fall to the default, which calls finishMove. Several cases recurse, so
        // one call can prepare a whole subtree.
        switch (obj.tag) {
            case 5 -> {
                // The child in slot 20 is prepared first. Its code is then read and stored in int
                // slot 2, and that stored value becomes the number passed to createTemp.
                GameUtil.refreshView(obj);
                emitFrameOps((ScriptObject) obj.slots[20]);
                setIntSlot6(2, GameUtil.getCode((ScriptObject) obj.slots[20]), obj);
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                obj.slots[16] = createTemp(getIntSlot6(2, obj), temp);
                // Slot 17 caches slot 1 of the temporary just stored in slot 16, so slot 16 must
                // be assigned first; if that slot 1 is null, slot 17 becomes null too.
                obj.slots[17] = (ScriptObject) ((ScriptObject) obj.slots[16]).slots[1];
            }
            // These tags need only a view refresh and get no new children.
            case 9, 55, 82, 105, 130, 187, 199, 202, 210 -> GameUtil.refreshView(obj);
            case 11 -> {
                // finishMove runs before the resolved slot is inspected.
                finishMove(obj);
                ScriptObject slot = GameUtil.resolveSlot(GameUtil.getCurrent());
                // Slot 5 of the resolved slot is created only when it is absent, so calling this
                // again keeps the existing tag-135 node and its contents.
                if ((ScriptObject) slot.slots[5] == null) {
                    slot.slots[5] = new ScriptObject(135);
                    // The new node is populated only when the lookup reports a non-zero status;
                    // otherwise it stays empty.
                    if (GameUtil.lookup(1, (ScriptObject) ((ScriptObject) GameUtil.getCurrent().slots[10]).slots[1]).status != 0) {
                        populate(GameUtil.lookup(1, (ScriptObject) ((ScriptObject) GameUtil.getCurrent().slots[10]).slots[1]),
                                (ScriptObject) slot.slots[5]);
                    }
                }
            }
            case 20 -> {
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                // The temporary's number comes from int slot 0 at index 6 and is created before
                // finishMove runs.
                obj.slots[10] = createTemp(getIntSlot0(6, obj), temp);
                finishMove(obj);
            }
            // These tags are listed with an empty body so that they skip the default finishMove
            // and stay unchanged.
            case 24, 56, 148 -> {
            }
            case 25, 31 -> {
                obj.slots[1] = createTemp(20, getCurrent(GameUtil.getCurrent()));
                // The same pattern as other cases: slot 1 holds a temporary and slot 2 caches that
                // temporary's slot 1.
                obj.slots[2] = (ScriptObject) ((ScriptObject) obj.slots[1]).slots[1];
            }
            case 26 -> {
                obj.slots[3] = createTemp(100, getCurrent(GameUtil.getCurrent()));
                obj.slots[4] = (ScriptObject) ((ScriptObject) obj.slots[3]).slots[1];
            }
            case 36, 189, 191 -> {
                // The null check makes this idempotent, so a node whose slot 1 is already filled
                // keeps its temporary and cached slot 2.
                if (obj.slots[1] == null) {
                    ScriptObject temp = getCurrent(GameUtil.getCurrent());
                    obj.slots[1] = createTemp(getIntSlot0(0, obj), temp);
                    obj.slots[2] = (ScriptObject) ((ScriptObject) obj.slots[1]).slots[1];
                }
            }
            case 38 -> obj.slots[14] = createTemp(113, getCurrent(GameUtil.getCurrent()));
            case 40 -> {
                ScriptObject target = (ScriptObject) obj.slots[22];
                // The code defaults to 0x81 and is replaced only when the target's mode, read as a
                // signed byte, is in 0..2 or 6..7. For example, mode 4 keeps 0x81 (129), and mode
                // 7 takes the code from the buffer operand.
                int code = 0x81;
                // Both range tests cast mode to byte, so only its low 8 bits count; a mode of
                // 0x101 is read as 1 and takes this branch.
                if ((byte) target.mode >= 0 && (byte) target.mode <= 2) {
                    ScriptObject slot = GameUtil.resolveSlot(GameUtil.getCurrent());
                    ScriptObject data = getBitsAt(slot);
                    code = GameUtil.getCode((ScriptObject) data.slots[1]);
                }
                // The two ranges do not overlap, so at most one of the branches changes the code.
                if ((byte) target.mode >= 6 && (byte) target.mode <= 7) {
                    ScriptObject slot = GameUtil.resolveSlot(GameUtil.getCurrent());
                    ScriptObject cnt = getCounterNode(slot);
                    ScriptObject buf = getBufferNode(cnt);
                    ScriptObject operand = GameUtil.makeOperand(buf);
                    ScriptObject retVal = (ScriptObject) operand.slots[0];
                    code = GameUtil.getCode(retVal);
                }
                // The chosen code is stored in int slot 3 first, then read back to size the
                // temporary in slot 15; slot 16 caches that temporary's slot 1.
                setIntSlot6(3, code, obj);
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                obj.slots[15] = createTemp(getIntSlot6(3, obj), temp);
                ScriptObject snap = (ScriptObject) obj.slots[15];
                obj.slots[16] = (ScriptObject) snap.slots[1];
                GameUtil.refreshView(obj);
            }
            case 53, 125 -> {
                // Tag 53 builds a tag-188 node from slot 4 plus a tag-31 node, and tag 125 builds
                // tag-76 and tag-25 nodes. The recursive calls below then run the cases for those
                // tags, so each new pair is prepared in the same call.
                if (obj.tag == 53) {
                    obj.slots[3] = new ScriptObject((ScriptObject) obj.slots[4], 188);
                    obj.slots[5] = new ScriptObject(31);
                } else {
                    obj.slots[3] = new ScriptObject(76);
                    obj.slots[5] = new ScriptObject(25);
                }
                // Slot 3 is prepared before slot 5.
                emitFrameOps((ScriptObject) obj.slots[3]);
                emitFrameOps((ScriptObject) obj.slots[5]);
            }
            case 66 -> initSlotSeven(obj);
            case 68 -> obj.slots[1] = createTemp(103, getCurrent(GameUtil.getCurrent()));
            case 69 -> {
                // The child in slot 6 is prepared before this node's own temporary is created.
                emitFrameOps((ScriptObject) obj.slots[6]);
                obj.slots[16] = createTemp(130, getCurrent(GameUtil.getCurrent()));
                obj.slots[19] = (ScriptObject) ((ScriptObject) obj.slots[16]).slots[1];
            }
            case 70 -> {
                obj.slots[4] = createTemp(115, getCurrent(GameUtil.getCurrent()));
                obj.slots[3] = createTemp(139, getCurrent(GameUtil.getCurrent()));
            }
            case 75 -> {
                obj.slots[7] = createTemp(5, getCurrent(GameUtil.getCurrent()));
                obj.slots[8] = (ScriptObject) ((ScriptObject) obj.slots[7]).slots[1];
            }
            case 76 -> GameUtil.initLayers(obj);
            case 90 -> {
                obj.slots[8] = createTemp(120, getCurrent(GameUtil.getCurrent()));
                obj.slots[9] = (ScriptObject) ((ScriptObject) obj.slots[8]).slots[1];
            }
            case 91, 109, 121 -> GameUtil.clearSlot(obj);
            case 95 -> {
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                // The temporary's number is 92 plus int slot 0 at index 0; for example, a value of
                // 3 gives 95.
                obj.slots[3] = createTemp(92 + getIntSlot0(0, obj), temp);
                obj.slots[4] = (ScriptObject) ((ScriptObject) obj.slots[3]).slots[1];
                // Slot 2 gets a second, fixed temporary after slots 3 and 4 are set.
                obj.slots[2] = createTemp(123, getCurrent(GameUtil.getCurrent()));
            }
            case 114 -> {
                GameUtil.refreshView(obj);
                obj.slots[18] = createTemp(10, getCurrent(GameUtil.getCurrent()));
                obj.slots[19] = (ScriptObject) ((ScriptObject) obj.slots[18]).slots[1];
            }
            case 116 -> {
                // Lower the attached children that are not yet valid.
                if (obj.slots[1] != null && !GameUtil.isDetached((ScriptObject) obj.slots[1])
                        && !isValidNode((ScriptObject) obj.slots[1])) {
                    emitFrameOps((ScriptObject) obj.slots[1]);
                }
                if (obj.slots[2] != null && !GameUtil.isDetached((ScriptObject) obj.slots[2])
                        && !isValidNode((ScriptObject) obj.slots[2])) {
                    emitFrameOps((ScriptObject) obj.slots[2]);
                }
                // Unlike slots 1, 2 and 3, slot 5 is checked for being detached and valid but not
                // tested for null here.
                if (!GameUtil.isDetached((ScriptObject) obj.slots[5]) && !isValidNode((ScriptObject) obj.slots[5])) {
                    emitFrameOps((ScriptObject) obj.slots[5]);
                }
                if (obj.slots[3] != null && !GameUtil.isDetached((ScriptObject) obj.slots[3]) && !isValidNode((ScriptObject) obj.slots[3])) {
                    emitFrameOps((ScriptObject) obj.slots[3]);
                }
                // Slot 4 is unlinked after all four children, whether or not any of them was
                // prepared.
                unlinkFromRoot((ScriptObject) obj.slots[4]);
            }
            case 123 -> {
                ScriptObject game = GameUtil.getCurrent();
                // The active target is set before the resolved slot is checked, and that slot is
                // prepared only when it lacks some of its parts.
                GameUtil.setActiveTarget(getFifteen(game));
                ScriptObject slot = GameUtil.resolveSlot(game);
                if (!hasAllParts(slot)) {
                    emitFrameOps(slot);
                }
                ScriptObject operand = GameUtil.getOperandSlot(game);
                ScriptObject wrap = (ScriptObject) operand.slots[1];
                // Slot 0 of the operand wrapper is filled lazily with temporary 3; case 164 does
                // the same for slot 1 with temporary 1.
                if ((ScriptObject) wrap.slots[0] == null)
                    wrap.slots[0] = createTemp(3, getCurrent(GameUtil.getCurrent()));
                // Slot 14 is prepared first, then the instruction built from the current object is
                // written into it.
                emitFrameOps((ScriptObject) obj.slots[14]);
                writeInstruction(buildShortTriple(game), (ScriptObject) obj.slots[14]);
                ((ScriptObject) obj.slots[14]).slots[5] = obj;
                attachToParent((ScriptObject) obj.slots[12]);
                initSlotSeven(obj);
            }
            case 126 -> obj.slots[0] = createTemp(0, getCurrent(GameUtil.getCurrent()));
            case 128 -> obj.slots[1] = createTemp(102, getCurrent(GameUtil.getCurrent()));
            case 135 -> {
                // Tag 135 has nothing of its own to build; it only prepares its optional child in
                // slot 1.
                if (obj.slots[1] != null) {
                    emitFrameOps((ScriptObject) obj.slots[1]);
                }
            }
            case 144, 146 -> obj.slots[2] = createTemp(114, getCurrent(GameUtil.getCurrent()));
            case 164 -> {
                // The slot is cleared before the wrapper is checked; the wrapper's slot 1 is
                // created only when empty.
                GameUtil.clearSlot(obj);
                ScriptObject game = GameUtil.getCurrent();
                ScriptObject operand = GameUtil.getOperandSlot(game);
                ScriptObject wrap = (ScriptObject) operand.slots[1];
                if ((ScriptObject) wrap.slots[1] == null)
                    wrap.slots[1] = createTemp(1, getCurrent(GameUtil.getCurrent()));
            }
            case 167 -> {
                // Slot 5 is filled before slot 4 here; case 70 fills the same two numbers (139 and
                // 115 there) in the reverse slot order.
                obj.slots[5] = createTemp(139, getCurrent(GameUtil.getCurrent()));
                obj.slots[4] = createTemp(126, getCurrent(GameUtil.getCurrent()));
            }
            case 170 -> {
                obj.slots[2] = createTemp(11, getCurrent(GameUtil.getCurrent()));
                obj.slots[3] = (ScriptObject) ((ScriptObject) obj.slots[2]).slots[1];
            }
            case 188 -> {
                GameUtil.initLayers(obj);
                obj.slots[10] = createTemp(11, getCurrent(GameUtil.getCurrent()));
                obj.slots[11] = (ScriptObject) ((ScriptObject) obj.slots[10]).slots[1];
            }
            case 205 -> {
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                // Slot 2 and its cache in slot 4 are created once. Slot 3 is replaced on every
                // call, and any previous slot 3 is first passed to applyAtCursor with the same
                // temp.
                if (obj.slots[2] == null) {
                    obj.slots[2] = createTemp(9, temp);
                    obj.slots[4] = (ScriptObject) ((ScriptObject) obj.slots[2]).slots[1];
                }
                if (obj.slots[3] != null) {
                    applyAtCursor((ScriptObject) obj.slots[3], temp);
                }
                obj.slots[3] = createTemp(218, temp);
            }
            case 207 -> {
                GameUtil.refreshView(obj);
                ScriptObject slot = GameUtil.resolveSlot(GameUtil.getCurrent());
                ScriptObject cnt = getCounterNode(slot);
                ScriptObject buf = getBufferNode(cnt);
                // Flag 6 becomes 1 when the buffer node's mode, read as a byte, is 7, and 0
                // otherwise; the next line reads it back to choose the branch.
                GameUtil.setFlagValue(6, (short) (((byte) buf.mode == 7) ? 1 : 0), obj);
                if (getByteSlot(6, obj) != 0) {
                    // In buffer mode 7, slot 22 takes the operand's first slot, int slot 3 takes
                    // its code and int slot 2 is fixed at 1.
                    ScriptObject operand = GameUtil.makeOperand(buf);
                    obj.slots[22] = (ScriptObject) operand.slots[0];
                    setIntSlot6(3, GameUtil.getCode((ScriptObject) obj.slots[22]), obj);
                    setIntSlot6(2, 1, obj);
                } else {
                    setIntSlot6(3, GameUtil.getCode((ScriptObject) obj.slots[20]), obj);
                    // Otherwise int slot 2 holds the size of slot 20 truncated to a signed byte;
                    // for example, a size of 300 is stored as 44.
                    setIntSlot6(2, (byte) ((ScriptObject) obj.slots[20]).size, obj);
                }
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                obj.slots[15] = createTemp(getIntSlot6(3, obj), temp);
                ScriptObject snap = (ScriptObject) obj.slots[15];
                obj.slots[16] = (ScriptObject) snap.slots[1];
            }
            case 211 -> obj.slots[0] = createTemp(101, getCurrent(GameUtil.getCurrent()));
            case 212 -> {
                GameUtil.refreshView(obj);
                // The code here is fixed at 125 rather than read from a child.
                setIntSlot6(3, 125, obj);
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                obj.slots[15] = createTemp(getIntSlot6(3, obj), temp);
                ScriptObject snap = (ScriptObject) obj.slots[15];
                obj.slots[16] = (ScriptObject) snap.slots[1];
            }
            case 218 -> emitFrameOps((ScriptObject) obj.slots[1]);
            case 220 -> obj.slots[2] = createTemp(116, getCurrent(GameUtil.getCurrent()));
            case 223 -> {
                // The new node has tag 69, so preparing it runs case 69: its slot 6 is prepared
                // and temporary 130 is created. Its slot 5 is then pointed back at this node.
                obj.slots[10] = new ScriptObject((ScriptObject) obj.slots[9], 69);
                emitFrameOps((ScriptObject) obj.slots[10]);
                ((ScriptObject) obj.slots[10]).slots[5] = obj;
                initSlotSeven(obj);
            }
            case 227 -> {
                GameUtil.refreshView(obj);
                setIntSlot6(3, GameUtil.getCode((ScriptObject) obj.slots[21]), obj);
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                obj.slots[15] = createTemp(getIntSlot6(3, obj), temp);
                ScriptObject snap = (ScriptObject) obj.slots[15];
                obj.slots[16] = (ScriptObject) snap.slots[1];
                setIntSlot6(2, 1, obj);
            }
            case 229 -> emitFrameOps((ScriptObject) obj.slots[6]);
            case 230 -> {
                GameUtil.clearSlot(obj);
                // The target is resolved only when this node's kind is not 4.
                if (GameUtil.getKind(obj) != 4) {
                    resolveTarget(obj);
                }
            }
            case 231 -> {
                // The four children are prepared in the order 6, 11, 8, 9, and only then is this
                // node's temporary created.
                emitFrameOps((ScriptObject) obj.slots[6]);
                emitFrameOps((ScriptObject) obj.slots[11]);
                emitFrameOps((ScriptObject) obj.slots[8]);
                emitFrameOps((ScriptObject) obj.slots[9]);
                obj.slots[12] = createTemp(113, getCurrent(GameUtil.getCurrent()));
                obj.slots[13] = (ScriptObject) ((ScriptObject) obj.slots[12]).slots[1];
            }
            case 232 -> {
                ScriptObject temp = getCurrent(GameUtil.getCurrent());
                // The temporary's number is read from int slot 0 at index 0, as in cases 36 and
                // 232.
                obj.slots[8] = createTemp(getIntSlot0(0, obj), temp);
                obj.slots[9] = (ScriptObject) ((ScriptObject) obj.slots[8]).slots[1];
            }
            case 235 -> {
                obj.slots[2] = createTemp(4, getCurrent(GameUtil.getCurrent()));
                obj.slots[3] = (ScriptObject) ((ScriptObject) obj.slots[2]).slots[1];
            }
            // Any tag without its own case is finished with finishMove.
            default -> finishMove(obj);
        }
    }

    // Handles an event code on a node and reports whether it was handled.
    private static boolean applyOpcodeEffect(ScriptObject context, int code, int value, ScriptObject op) {
        // success starts false and is set only by the op-specific switch below; the first block
        // never changes it.
        boolean success = false;

        // This block runs for the five codes -128, -127, -126, -125 and -123, but not -124. Codes
        // -127 and -125 also go through the switch below.
        if (code == -127 || code == -126 || code == -128 || code == -125 || code == -123) {
            // The count of entries in op's slot 2 array is read from op's int slot 0 on each pass.
            for (int i = 0; i < getIntSlot0(0, op); ++i) {
                ScriptObject opEntry = ((ScriptObject[]) op.slots[2])[i];

                // Only tag-70 entries with a non-null slot 5 are considered, and only when context
                // ends a chain at 181; a null context fails the instanceof test and skips this.
                if (opEntry.tag == 70 && (ScriptObject) opEntry.slots[5] != null
                        && context instanceof ScriptObject && isChainEnd(context.tag, (short) 181)) {
                    for (int c = 0; c < GameUtil.getChildCount(1, (ScriptObject) opEntry.slots[5]); ++c) {
                        // Children are compared by identity, so only the exact context node
                        // matches.
                        if (GameUtil.getChildAt(c, (ScriptObject) opEntry.slots[5]) == context) {
                            ScriptObject rootSubTree = walkChain(0, context);
                            ScriptObject targetNode = rootSubTree;

                            // The target is the node one step up the context's chain, or two steps
                            // when that first node ends a chain at 122.
                            if (rootSubTree instanceof ScriptObject && isChainEnd(rootSubTree.tag, (short) 122)) {
                                targetNode = walkChain(0, rootSubTree);
                            }

                            // Byte slot 6 of the context picks the branch: when set, the selection
                            // moves; when clear, the entry may only be notified. Byte slot 8
                            // decides whether the panel in slot 6 is repositioned first.
                            if (getByteSlot(6, context) != 0) {
                                if (getByteSlot(8, context) != 0) {
                                    notifyParents(null, (ScriptObject) opEntry.slots[6]);

                                    short left = makePair(GameUtil.getSize(context), getWidth(context))[0];
                                    // Everything placed below is offset from left minus 32; for
                                    // example, left 100 gives 68.
                                    short halfWidth = (short) (left - 32);
                                    short pickWidth = getWidth(walkChain(0, (ScriptObject) opEntry.slots[6]));
                                    setPairSecond(halfWidth, pickWidth, walkChain(1, (ScriptObject) opEntry.slots[6]));

                                    ScriptObject selNode = walkChain(2, (ScriptObject) opEntry.slots[6]);
                                    ScriptObject opLastNode = walkChain(0, (ScriptObject) opEntry.slots[6]);
                                    // The selection node's x is the offset plus the first value of
                                    // the last node's pair; an offset of 68 and a pair value of 40
                                    // gives 108.
                                    setPairFirst((short) (halfWidth + makePair(GameUtil.getSize(opLastNode), getWidth(opLastNode))[0]),
                                            (short) 0, selNode);

                                    setPairSecond(left, pickWidth, (ScriptObject) opEntry.slots[6]);

                                    ScriptObject opPickTree = (ScriptObject) opEntry.slots[6];
                                    notifyParents(walkChain(0, (ScriptObject) opEntry.slots[5]), opPickTree);

                                    // deltaY is the distance between width and 22. A width of 30
                                    // gives 8, so the header sits 4 above half height, and integer
                                    // division turns a deltaY of 3 into 1.
                                    int deltaY = 22 - getWidth(context);
                                    if (deltaY < 0) deltaY = -deltaY;

                                    ScriptObject headerRect = (ScriptObject) opEntry.slots[6];
                                    setPairFirst(getShortF(context), (short) (GameUtil.getHalfHeight(context) - deltaY / 2), headerRect);

                                    rotateChild((ScriptObject) opEntry.slots[6]);
                                    GameUtil.setSelection((GameSettings) opEntry.slots[2], targetNode);
                                    // These breaks leave only the loop over children; the outer
                                    // loop still goes on to the next entry.
                                    break;
                                }
                                GameUtil.setSelection((GameSettings) opEntry.slots[1], targetNode);
                                break;
                            }

                            // When byte slot 6 is clear, the panel is notified only if its root is
                            // the current object and no child of slot 5 has byte slot 6 set.
                            if (isRootEqualsCurrent((ScriptObject) opEntry.slots[6])) {
                                boolean shouldNotify = true;
                                if ((ScriptObject) opEntry.slots[5] != null) {
                                    for (int i2 = 0; i2 < GameUtil.getChildCount(1, (ScriptObject) opEntry.slots[5]); ++i2) {
                                        if (getByteSlot(6, GameUtil.getChildAt(i2, (ScriptObject) opEntry.slots[5])) != 0) {
                                            shouldNotify = false;
                                            break;
                                        }
                                    }
                                }
                                if (shouldNotify) {
                                    notifyParents(null, (ScriptObject) opEntry.slots[6]);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            // The listener in the current object's slot 17 is notified once per call for these
            // codes, after all entries are scanned, whether or not any child matched.
            GameUtil.notifyState(context, code, value, (ScriptObject) GameUtil.getCurrent().slots[17]);
        }

        // The second stage runs only for a valid op; codes other than the ones listed in the
        // switch return false.
        if (isValidNode(op)) {
            switch (code) {
                case -127: {
                    short opKind = op.tag;
                    // For a tag-39 op the reset is applied, and reported as handled, only when
                    // value is 1.
                    if (opKind == 39) {
                        if (value == 1) {
                            GameUtil.applyReset(op);
                            success = true;
                        }
                    } else if (opKind == 136) {
                        boolean handled = false;
                        byte activeCategory = (byte) getByteSlot(3, context);
                        // Only the -1 category sets handled. Category 0 reassigns the parent
                        // layout, but success stays false.
                        if (activeCategory == -1 && code == -127) {
                            ScriptObject parentLayout = (ScriptObject) ((ScriptObject) op.slots[14]).slots[4];
                            setActive(buildFromString(""), (ScriptObject) parentLayout.slots[2]);
                            GameUtil.resetChildren((ScriptObject) parentLayout.slots[1]);
                            ScriptObject inputNode = walkChain(1, context);
                            // Both inputs in slots 7 and 8 of the input node are shown when value
                            // is 1 and hidden otherwise.
                            setShown(value == 1, (ScriptObject) inputNode.slots[7]);
                            setShown(value == 1, (ScriptObject) inputNode.slots[8]);
                            ScriptObject listener = (ScriptObject) GameUtil.getCurrent().slots[17];
                            // The child at the index given by getChildCount(2, ...) is notified
                            // again with -127 and the same value.
                            GameUtil.notifyState(GameUtil.getChildAt(GameUtil.getChildCount(2, inputNode), inputNode),
                                    -127, value, listener);
                            handled = true;
                        } else if (activeCategory == 0) {
                            assignNode((ScriptObject) applyDirection(6, (ScriptObject) op.slots[4]),
                                    (ScriptObject) ((ScriptObject) op.slots[14]).slots[4]);
                        }
                        success = handled;
                    } else {
                        success = false;
                    }
                    break;
                }

                case -125: {
                    boolean selected = false;
                    // Select runs only for value 0, using byte slot 9 of the context; its result
                    // becomes the return value.
                    if (value == 0) {
                        selected = handleSelect((byte) getByteSlot(9, context), op);
                    }
                    success = selected;
                    break;
                }

                case -122:
                case -121:
                case -120: {
                    // A non-zero int slot 4 on op blocks all three key codes and returns false.
                    if (getIntSlot0(4, op) != 0) {
                        success = false;
                    } else {
                        // -122 is the forward path, which resets the buffer count and uses
                        // tryApply. -121 feeds the digit buffer and uses handleKey. -120 skips the
                        // buffer and op itself and only offers the key to children.
                        boolean forward = code == -122;
                        boolean consumed = false;

                        if (code != -120) {
                            ScriptObject histogramContext = (ScriptObject) GameUtil.getCurrent().slots[12];
                            if (!forward) {
                                // A non-zero buffer mode means a sequence is being typed, so the
                                // key goes to the buffer.
                                if (histogramContext.mode != 0) {
                                    setIntSlot0(2, 0, histogramContext);
                                    boolean reset = true;
                                    scan: {
                                        // Only keys 7..16 are stored; any other key leaves reset
                                        // true and clears the buffer below.
                                        if (value >= 7 && value <= 16) {
                                            int[] keys = (int[]) histogramContext.slots[2];
                                            int keyCount = getIntSlot0(3, histogramContext);
                                            setIntSlot0(3, keyCount + 1, histogramContext);
                                            keys[keyCount] = value;
                                            ScriptObject[] codes = (ScriptObject[]) GameUtil.getCurrent().slots[13];
                                            // Up to eight entries in the current object's slot 13
                                            // are tried in index order, and null entries are
                                            // skipped.
                                            for (int i = 0; i < 8; i++) {
                                                ScriptObject entry = codes[(byte) i];
                                                if (entry != null) {
                                                    int[] typed = (int[]) histogramContext.slots[2];
                                                    int typedCount = getIntSlot0(3, histogramContext);
                                                    int[] prefix = (int[]) entry.slots[1];
                                                    int prefixLength = getIntSlot0(0, entry);
                                                    int digitCount = getIntSlot0(1, entry);
                                                    // Only the first min(typed count, prefix length)
                                                    // keys are compared. For example, with prefix length
                                                    // 3 and 2 digits, 3 matching keys give 1 and 5 keys
                                                    // give 2.
                                                    int limit = prefixLength;
                                                    if (typedCount < prefixLength) {
                                                        limit = typedCount;
                                                    }
                                                    // 0: mismatch, 1: prefix so far, 2: complete with all digits
                                                    int match;
                                                    int k = 0;
                                                    while (true) {
                                                        if (k >= limit) {
                                                            if (typedCount == prefixLength + digitCount) {
                                                                match = 2;
                                                            } else {
                                                                match = 1;
                                                            }
                                                            break;
                                                        }
                                                        if (typed[k] != prefix[k]) {
                                                            match = 0;
                                                            break;
                                                        }
                                                        k++;
                                                    }
                                                    // A complete match either runs the entry's action,
                                                    // when its mode is non-zero, or parses its trailing
                                                    // digits.
                                                    if (match == 2) {
                                                        if (entry.mode != 0) {
                                                            GameUtil.runAction(entry);
                                                        } else {
                                                            int[] digits = (int[]) histogramContext.slots[2];
                                                            int end = getIntSlot0(3, histogramContext);
                                                            int count = getIntSlot0(1, entry);
                                                            int number = 0;
                                                            // The last count keys are read as a decimal number,
                                                            // with key minus 7 as each digit; for example, keys
                                                            // 8 then 10 give 13.
                                                            for (int n = count - 1; n >= 0; n--) {
                                                                int shifted = number * 10;
                                                                int key = digits[end - 1 - n];
                                                                int digit;
                                                                if (key >= 7 && key <= 16) {
                                                                    digit = key - 7;
                                                                } else {
                                                                    digit = -1;
                                                                }
                                                                number = shifted + digit;
                                                            }
                                                            short entryTag = entry.tag;
                                                            // Tag 3 changes amounts on the counter node, and tag
                                                            // 71 selects an index only for numbers below 5. Any
                                                            // other tag just gets mode 1.
                                                            if (entryTag != 3) {
                                                                if (entryTag != 71) {
                                                                    entry.mode = 1;
                                                                } else {
                                                                    ScriptObject game = GameUtil.getCurrent();
                                                                    if (number < 5) {
                                                                        ScriptObject statusNode = getStatusNode(game);
                                                                        GameUtil.selectIndex(((byte[]) ((ScriptObject) game.slots[19]).slots[0])[number],
                                                                                (ScriptObject) GameUtil.getCurrent().slots[19]);
                                                                        statusNode.status = 1;
                                                                        GameUtil.post(-101, getReceiver(game));
                                                                    }
                                                                }
                                                            } else if (hasAllParts(GameUtil.resolveSlot(GameUtil.getCurrent()))) {
                                                                ScriptObject target = getCounterNode(GameUtil.resolveSlot(GameUtil.getCurrent()));
                                                                byte kind = GameUtil.getKind(entry);
                                                                switch (kind) {
                                                                    // Kind 0 applies a flat 20000 to the counter node,
                                                                    // ignoring the typed number.
                                                                    case 0:
                                                                        GameUtil.applyAmount(20000, target);
                                                                        break;
                                                                    case 1:
                                                                    case 2: {
                                                                        // The tens digit picks the index and the units digit
                                                                        // times 5 is the amount, negated for kind 2. For
                                                                        // example, 23 gives index 2 and amount 15, or -15.
                                                                        int index = number / 10;
                                                                        int amount = number % 10 * 5;
                                                                        if (kind == 2) {
                                                                            amount = -amount;
                                                                        }
                                                                        // Indices 0..4 go to slot 1 of the counter node and
                                                                        // higher ones to the secondary node; an amount of 0
                                                                        // resets the value instead of adjusting it.
                                                                        if (index < 5) {
                                                                            if (amount != 0) {
                                                                                GameUtil.adjustValue((byte) index, amount, (ScriptObject) target.slots[1]);
                                                                                break;
                                                                            }
                                                                            resetValue((byte) index, (ScriptObject) target.slots[1]);
                                                                            break;
                                                                        }
                                                                        int secondaryIndex = index - 5;
                                                                        ScriptObject secondary = getSecondary(target);
                                                                        if (amount != 0) {
                                                                            // The amount is scaled to amount times 65536 divided
                                                                            // by 100, truncated. An amount of 15 becomes 983040,
                                                                            // then 64424509440 as a long, then 9830 after the
                                                                            // division.
                                                                            GameUtil.adjustValue((byte) secondaryIndex,
                                                                                    (int) (((long) (amount << 16) << 16)
                                                                                    / 6553600), secondary);
                                                                            break;
                                                                        }
                                                                        resetValue((byte) secondaryIndex, secondary);
                                                                        break;
                                                                    }
                                                                    case 3: {
                                                                        ScriptObject setting = (ScriptObject) target.slots[7];
                                                                        // Maps 0..99 onto -100..100 with rounding: 0 gives
                                                                        // -100, 50 gives 1, and 99 gives 100.
                                                                        setIntSlot0(1, -100 + ((number - 0) * 200 + 49) / 99, setting);
                                                                        break;
                                                                    }
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                        // After a complete match the buffer is cleared and
                                                        // relinked. The labelled break then skips the reset
                                                        // block below, so only the first complete entry
                                                        // acts.
                                                        if (histogramContext.mode != 0) {
                                                            histogramContext.mode = 0;
                                                        }
                                                        setIntSlot0(0, 0, histogramContext);
                                                        linkToRoot((ScriptObject) histogramContext.slots[1]);
                                                        break scan;
                                                    }
                                                    // Any partial match keeps the typed keys so the
                                                    // sequence can continue; if no entry matches at all,
                                                    // reset stays true.
                                                    if (match == 1) {
                                                        reset = false;
                                                    }
                                                }
                                            }
                                        }
                                        if (reset) {
                                            if (histogramContext.mode != 0) {
                                                histogramContext.mode = 0;
                                            }
                                            setIntSlot0(0, 0, histogramContext);
                                            linkToRoot((ScriptObject) histogramContext.slots[1]);
                                        }
                                    }
                                    // While the buffer is active, -121 keys are always swallowed
                                    // and reach neither op nor its children.
                                    consumed = true;
                                } else if (value == 7 && getIntSlot0(0, histogramContext) == 0) {
                                    setIntSlot0(0, value, histogramContext);
                                    setIntSlot0(1, 0, histogramContext);
                                    unlinkFromRoot((ScriptObject) histogramContext.slots[1]);
                                }
                            } else {
                                // The forward code only clears the buffer's int slot 0.
                                setIntSlot0(0, 0, histogramContext);
                            }
                        }

                        // op itself gets the event first; -120 is never applied to op directly.
                        if (!consumed) {
                            if (forward) {
                                consumed = GameUtil.tryApply(value, op);
                            } else if (code == -120) {
                                consumed = false;
                            } else {
                                consumed = handleKey(value, op);
                            }
                        }
                        if (!consumed) {
                            // Children are then tried in array order until one consumes the event.
                            for (int i = 0; i < getIntSlot0(0, op) && !consumed; i++) {
                                if (forward) {
                                    consumed = GameUtil.tryApply(value, ((ScriptObject[]) op.slots[2])[i]);
                                } else {
                                    consumed = handleKey(value, ((ScriptObject[]) op.slots[2])[i]);
                                }
                            }
                        }
                        // The event counts as handled whether or not a node consumed it.
                        success = true;
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // Only the -127 reset or category paths, -125 select, and the unblocked key codes can
        // return true.
        return success;
    }
}
