/*
 * Static routines that read and update ScriptObject nodes, whose state lives in the untyped slots
 * array plus the tag, state, mode, level and size fields; each method casts a slot to the type it
 * expects by index and often branches on node.tag. tryAdvance works out the next state and mode
 * and hands them to setState, which turns the state into a mode on a sub-node. removeItems shrinks
 * a ByteStore array whose totals updateStats recounts. Other methods map codes to follow-up code
 * lists, compute layout offsets and clamped fixed-point limits, and read bytes from a buffer or a
 * stream. activeNode and pendingHead must be set before initWorld runs.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Player;

public final class ActionCoder {
    /**
     * initWorld writes the node it sets up into slots 1 and 2 of this object, so it must be
     * non-null first.
     */
    public static ScriptObject activeNode;
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static BudgetLedger context;
    public static Object lock;
    public static int[] counts;
    public static boolean dirty;
    /**
     * initWorld reads slot 1 as a short array and uses its first four values as the starting
     * position.
     */
    public static ScriptObject pendingHead;
    public static ScriptObject cursor;
    public static simcitysocieties mainCity;
    public static short[] shortBuffer;

    /**
     * Builds a view from the node's slots: slot 4 is the root whose elements 3 and 4 get level
     * values from int slots 8 and 6. Tag 233 takes the child index from int slot 7, attaches with
     * flag false and a new ScriptObject(155). Other tags take it from int slot 9 and attach with
     * flag true, using slots 10 and 13.
     */
    public static void refreshView2(ScriptObject node) {
        ScriptObject rootNode = (ScriptObject) node.slots[4];
        ScriptObject firstPart = (ScriptObject) getElementAt(3, rootNode);
        ScriptObject secondPart = (ScriptObject) getElementAt(4, rootNode);
        GameUtil.setLevelSlot((byte) getIntSlot0(8, node), firstPart);
        GameUtil.setLevelSlot((byte) getIntSlot0(6, node), secondPart);
        ScriptObject sizeNode = new ScriptObject(198);
        GameUtil.attachChild((ScriptObject) node.slots[7], sizeNode);
        if (node.tag != 233) {
            ScriptObject rootNode2 = (ScriptObject) node.slots[4];
            getElementAt(2, rootNode2);
            // The node's own tree is searched first, and element N of the root is only a fallback
            // when nothing is found.
            ScriptObject node2 = GameUtil.findNodeAt(getIntSlot0(9, node), node);
            if (node2 == null) {
                node2 = (ScriptObject) getElementAt(getIntSlot0(9, node), rootNode2);
            }
            GameUtil.attachWithFlag((ScriptObject) node.slots[10], node2, true, (ScriptObject) node.slots[13]);
        } else {
            ScriptObject rootNode2 = (ScriptObject) node.slots[4];
            ScriptObject node2 = GameUtil.findNodeAt(getIntSlot0(7, node), node);
            if (node2 == null) {
                node2 = (ScriptObject) getElementAt(getIntSlot0(7, node), rootNode2);
            }
            GameUtil.attachWithFlag((ScriptObject) getElementAt(6, (ScriptObject) node.slots[4]), node2, false, new ScriptObject(155));
        }
        // Runs after either branch, so the build always ends in the same way.
        GameUtil.finishBuild(node);
    }

    /**
     * Points the node's GameSettings at a new selection and swaps the target in current.slots[0]
     * for the selection's layer, or null when the selection is null. All work on the old and new
     * target is done while holding the lock on getRoot().
     */
    private static void setSelection(GameSettings selection, ScriptObject node) {
        GameSettings settings = (GameSettings) node.slots[0];
        settings.parent = selection;
        ScriptObject current = settings.mainData;
        ScriptObject newTarget;
        if (selection != null) newTarget = selection.layer; else newTarget = null;
        synchronized (getRoot()) {
            if ((ScriptObject) current.slots[0] != null) {
                // An old target that is not playing is cleared only once it is ready: tag 99
                // checks verifyComplete, other tags isBufferReady. A playing target is always
                // cleared.
                if (!isPlaying(current)) {
                    boolean ready;
                    if (current.tag != 99) {
                        ready = GameUtil.isBufferReady(current);
                    } else {
                        ready = GameUtil.verifyComplete(current);
                    }
                    if (ready) {
                        GameUtil.clearNode(current);
                    }
                } else {
                    GameUtil.clearNode(current);
                }
                // Selecting the target that is already set, while its Player in slot 2 exists,
                // returns here, so the swap and the refresh below are skipped.
                if ((ScriptObject) current.slots[0] == newTarget && (Player) ((ScriptObject) current.slots[0]).slots[2] != null) {
                    return;
                }
                if (getPlayerState((ScriptObject) current.slots[0]) != 300) {
                    GameUtil.isBlocked((ScriptObject) current.slots[0]);
                }
            }
            current.slots[0] = newTarget;
            if ((ScriptObject) current.slots[0] != null) {
                // The new target is refreshed only when it has no Player in slot 2 yet. Looping
                // then follows whether current.mode is non-zero.
                if ((Player) newTarget.slots[2] == null) {
                    GameUtil.refreshNode((ScriptObject) current.slots[0]);
                }
                setLooping(current.mode != 0, current);
                getShortSlot0(current.level, current);
            }
        }
    }

    /**
     * Works out the next state and mode from node.state and node.mode and returns whether a
     * transition exists. Passing skipApply true makes this a pure query. Examples: state 7 goes to
     * 6 and state 11 to 10. State 3 with a mode other than 6 or 7 still returns true with state
     * and mode unchanged, so setState is called again with the same state. States 0, 5, 8, 9 and
     * 12 and up report false.
     */
    public static boolean tryAdvance(boolean skipApply, ScriptObject node) {
        boolean advanced = true;
        byte newState = (byte) node.state;
        byte newMode = (byte) node.mode;
        switch ((byte) node.state) {
            case 1:
                if ((byte) node.mode == 7) {
                    newMode = 5;
                    // The next state depends on the root's selected record: 2 when its slot 1 is
                    // set, otherwise 1. Case 4 below makes the same choice.
                    if ((ScriptObject) getFive(GameUtil.selectSlot(GameUtil.getRootNode())).slots[1] != null) {
                        newState = 2;
                    } else {
                        newState = 1;
                    }
                } else if ((ScriptObject) ((ScriptObject) node.slots[2]).slots[0] != null) {
                    newState = 0;
                } else {
                    advanced = false;
                }
                break;
            case 2:
                if ((byte) node.mode == 1) {
                    advanced = false;
                } else {
                    newState = 1;
                }
                break;
            case 3:
                if ((byte) node.mode == 6) {
                    newMode = 5;
                    newState = 4;
                } else if ((byte) node.mode == 7) {
                    newMode = 7;
                    newState = 1;
                }
                break;
            case 4:
                if ((byte) node.mode != 6) {
                    newMode = 5;
                    if ((ScriptObject) getFive(GameUtil.selectSlot(GameUtil.getRootNode())).slots[1] != null) {
                        newState = 2;
                    } else {
                        newState = 1;
                    }
                } else {
                    advanced = false;
                }
                break;
            case 6:
                newState = 5;
                break;
            case 7:
                newState = 6;
                break;
            case 10:
                newState = 9;
                break;
            case 11:
                newState = 10;
                break;
            default:
                advanced = false;
        }
        // The mode is written before setState because setState reads node.mode when the new state
        // is 0.
        if (advanced && !skipApply) {
            node.mode = newMode;
            setState(newState, node);
        }
        return advanced;
    }

    /**
     * Scans the first 50 values of the int array at list.slots[0].slots[1], which must hold at
     * least 50. Each accepted value is inserted into the node's short array at slots[1] at the
     * index from getOneValue. When flag is false, a value is accepted when matchesByteAt holds.
     * When flag is true, matchesByteAt is ignored: the value must differ from target, share
     * target's getIndex, and pass isCellFree.
     */
    public static void addMatchingItems(ScriptObject node, byte kind, boolean flag, short target, int first, int second, ScriptObject other) {
        ScriptObject list = GameUtil.getPrimaryOf(GameUtil.selectSlot(GameUtil.getRootNode()));
        for (int index = 0; index < 50; index++) {
            short value = (short) ((int[]) ((ScriptObject) list.slots[0]).slots[1])[index];
            if (!matchesByteAt(value, kind, list) || flag) {
                if (!flag) {
                    continue;
                }
                ScriptObject probe = GameUtil.getPrimaryOf(GameUtil.selectSlot(GameUtil.getRootNode()));
                if (target == value || GameUtil.getIndex(target, probe) != GameUtil.getIndex(value, probe) || !GameUtil.isCellFree(value, first, second, other)) {
                    continue;
                }
            }
            int slotIndex = getOneValue(node);
            // The insertion index must lie between 0 and the current count in int slot 1,
            // inclusive; other values skip the item.
            if (slotIndex < 0 || slotIndex > getIntSlot0(1, node)) {
                continue;
            }
            int newCount = getIntSlot0(1, node) + 1;
            // The count plus one goes through setCounter for tag 37 and through setLevelSlot for
            // any other tag.
            if (node.tag != 37) {
                GameUtil.setLevelSlot(newCount, node);
            } else {
                setCounter(newCount, node);
            }
            // Shifts entries up one place from the end down to the insertion point. Example: count
            // 3 and index 1 copy [2] to [3] and [1] to [2], then the value is stored at [1]. The
            // short array must have room for count + 1 entries.
            for (int shift = getIntSlot0(1, node); shift > slotIndex; shift--) {
                ((short[]) node.slots[1])[shift] = ((short[]) node.slots[1])[shift - 1];
            }
            setIntSlot0(1, getIntSlot0(1, node) + 1, node);
            ((short[]) node.slots[1])[slotIndex] = value;
        }
    }

    /**
     * Writes the follow-up codes for a code into out, always starting at out[0], and returns how
     * many were written. Codes with no entry return 0 and write nothing. Code 117 writes the most,
     * eight entries, so out needs at least that length.
     */
    public static int fillInstructionBytes(int code, int[] out, int offset, ScriptObject node) {
        int i3 = 0;
        switch (code) {
            case 5:
                i3 = 0 + 1;
                out[0] = getIntSlot0(3, node);
                break;
            case 10:
                i3 = 0 + 1;
                out[0] = getIntSlot0(0, node);
                break;
            case 13:
            case 14:
            case 15:
                i3 = 0 + 1;
                out[0] = 12;
                break;
            case 16:
                i3 = 0 + 1;
                out[0] = getIntSlot0(2, node);
                break;
            case 20:
                i3 = 0 + 1;
                out[0] = getIntSlot0(1, node);
                break;
            case 103:
                i3 = 0 + 1;
                out[0] = 122;
                break;
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 115:
            case 118:
            case 136:
            case 137:
            case 138:
                int i4 = 0 + 1;
                out[0] = 139;
                int i5 = i4 + 1;
                out[i4] = 141;
                i3 = i5 + 1;
                out[i5] = 122;
                break;
            case 113:
                int i6 = 0 + 1;
                out[0] = 139;
                int i7 = i6 + 1;
                out[i6] = 218;
                int i8 = i7 + 1;
                out[i7] = 123;
                i3 = i8 + 1;
                out[i8] = 126;
                break;
            case 114:
                int i9 = 0 + 1;
                out[0] = 139;
                i3 = i9 + 1;
                out[i9] = 140;
                break;
            case 117:
                int i10 = 0 + 1;
                out[0] = 116;
                int i11 = i10 + 1;
                out[i10] = 139;
                int i12 = i11 + 1;
                out[i11] = 123;
                i3 = i12 + 1;
                out[i12] = 10;
                // continues with the shared sequence, written after these four entries
            case 127:
            case 131:
            case 132:
            case 133:
            case 134:
                // Entered directly from 127 or 131–134, i3 is 0, so these four codes fill
                // out[0..3] and the result is 4. Coming from 117, i3 is 4, so they fill out[4..7]
                // and the result is 8.
                int i15 = i3 + 1;
                out[i3] = 139;
                int i16 = i15 + 1;
                out[i15] = 218;
                int i17 = i16 + 1;
                out[i16] = 123;
                i3 = i17 + 1;
                out[i17] = 126;
                break;
            case 119:
            case 120:
                int i13 = 0 + 1;
                out[0] = 139;
                i3 = i13 + 1;
                out[i13] = 218;
                break;
            case 121:
                i3 = 0 + 1;
                out[0] = 126;
                break;
            case 122:
            case 123:
                i3 = 0 + 1;
                out[0] = 121;
                break;
            case 124:
                out[0] = 123;
                i3 = 0 + 1 + 1;
                out[1] = 134;
                break;
            case 125:
                int i14 = 0 + 1;
                out[0] = 134;
                i3 = i14 + 1;
                out[i14] = 218;
                break;
            case 128:
                i3 = 0 + 1;
                out[0] = 134;
                break;
            case 129:
                int i18 = 0 + 1;
                out[0] = 134;
                i3 = i18 + 1;
                out[i18] = 218;
                break;
            case 130:
                int i19 = 0 + 1;
                out[0] = 139;
                int i20 = i19 + 1;
                out[i19] = 141;
                int i21 = i20 + 1;
                out[i20] = 123;
                i3 = i21 + 1;
                out[i21] = 126;
                break;
            case 135:
                int i22 = 0 + 1;
                out[0] = 139;
                int i23 = i22 + 1;
                out[i22] = 218;
                int i24 = i23 + 1;
                out[i23] = 123;
                i3 = i24 + 1;
                out[i24] = 126;
                break;
            case 139:
                i3 = 0 + 1;
                out[0] = 104;
                break;
            case 141:
                i3 = 0 + 1;
                out[0] = 140;
                break;
            case 218:
                i3 = 0 + 1;
                out[0] = 140;
                break;
            default:
                // Every code from 210 to 217 maps to the single entry 201.
                if (210 <= code && code <= 217) {
                    i3 = 0 + 1;
                    out[0] = 201;
                    break;
                }
                break;
        }
        return i3;
    }

    /**
     * Tag 135 always registers itself through slot 1 of the container under the root's
     * slots[10].slots[1]. Other nodes act only when isAtRoot holds: they first recurse into the
     * chain at slots[5], then register their slots[3] through slot 2 when the next node, or its
     * slot 1, is missing or not linked. Recursion depth grows with the length of that chain.
     */
    public static void syncChildren(ScriptObject node) {
        if (node.tag != 135) {
            ScriptObject rootChild = (ScriptObject) ((ScriptObject) GameUtil.getRootNode().slots[10]).slots[1];
            if (isAtRoot(node)) {
                ScriptObject child = (ScriptObject) node.slots[5];
                if (child != null) {
                    syncChildren(child);
                }
                if ((ScriptObject) node.slots[3] != null && (child == null || (ScriptObject) child.slots[1] == null || !GameUtil.isLinked((ScriptObject) child.slots[1]))) {
                    ScriptObject created = GameUtil.obtainSlot(2, rootChild);
                    setSource(created, (ScriptObject) node.slots[3]);
                    updateFlags(true, created);
                }
            }
        } else {
            ScriptObject rootChild = GameUtil.obtainSlot(1, (ScriptObject) ((ScriptObject) GameUtil.getRootNode().slots[10]).slots[1]);
            setSource(rootChild, node);
            updateFlags(true, rootChild);
        }
    }

    /**
     * Removes count entries chosen at random from the ByteStore array at slots[1], whose live
     * length is int slot 7. Each removed entry first drops its attachment and is released if it
     * has a resource. The tail is then shifted left by one and a fresh ByteStore fills the last
     * live place, so the array keeps its size. The random range is built from length - 1, so count
     * must not exceed the live length.
     */
    public static void removeItems(int count, ScriptObject node) {
        for (int i = 0; i < count; i++) {
            short index = randomRange((short) 0, (short) (getIntSlot0(7, node) - 1));
            ByteStore entry = ((ByteStore[]) node.slots[1])[index];
            if (entry.attachment != null) {
                detachAndRelease(entry);
            }
            int i2;
            if (entry.resource == null) {
                i2 = 1;
            } else {
                i2 = 0;
            }
            if (i2 == 0) {
                GameUtil.releaseEntry(entry);
            }
            ((ByteStore[]) node.slots[1])[index] = null;
            setIntSlot0(7, getIntSlot0(7, node) - 1, node);
            for (int j = index; j < getIntSlot0(7, node); j++) {
                ((ByteStore[]) node.slots[1])[j] = ((ByteStore[]) node.slots[1])[j + 1];
            }
            ((ByteStore[]) node.slots[1])[getIntSlot0(7, node)] = new ByteStore();
            // Int slot 1 drops by one when the removed index is its last covered place or beyond.
            // Example: slot 1 at 5 and index 4 leave it at 4.
            if (index + 1 >= getIntSlot0(1, node)) {
                setIntSlot0(1, getIntSlot0(1, node) - 1, node);
            }
        }
    }

    /**
     * When the count at index 1 is positive, recomputes the offsets in config short slots 4 and 5
     * and requests a play-state update. The state update and the scroll-bar update run even when
     * the count is zero. Short slot 6 non-zero selects the vertical measures (top, right, width);
     * zero selects the horizontal ones (F, left, bottom).
     */
    public static void centerCamera(ScriptObject node) {
        if (GameUtil.getCountAt(1, node) > 0) {
            ScriptObject layoutA = GameUtil.getLayoutA(node);
            ScriptObject layoutB = GameUtil.getLayoutB(node);
            ScriptObject config = (ScriptObject) node.slots[9];
            boolean overflow;
            if (getShortSlot0(6, node) != 0) {
                // overflow means the span from layoutA's start to layoutB's end is larger than the
                // config's extent on that axis.
                if (GameUtil.getRight(layoutB) - GameUtil.getTop(layoutA) > getWidth(config)) {
                    overflow = true;
                } else {
                    overflow = false;
                }
            } else if (GameUtil.getLeft(layoutB) - getShortF(layoutA) > GameUtil.getBottom(config)) {
                overflow = true;
            } else {
                overflow = false;
            }
            short offX = getShortSlot0(4, config);
            short offY = getShortSlot0(5, config);
            // With short slot 7 set and the content fitting, the content is centred: offset =
            // -(extent + start - end) / 2. Example: width 100, top 10 and right 70 give -(100 + 10
            // - 70) / 2 = -20. Otherwise the offset is aligned to layoutA's start.
            if (getShortSlot0(7, node) != 0 && !overflow) {
                if (getShortSlot0(6, node) != 0) {
                    offY = (short) (-(getWidth(config) + GameUtil.getTop(layoutA) - GameUtil.getRight(layoutB)) / 2);
                } else {
                    offX = (short) (-(GameUtil.getBottom(config) + getShortF(layoutA) - GameUtil.getLeft(layoutB)) / 2);
                }
            } else if (getShortSlot0(6, node) != 0) {
                offY = GameUtil.getTop(layoutA);
            } else {
                offX = getShortF(layoutA);
            }
            GameUtil.setSlotValue(4, offX, config);
            GameUtil.setSlotValue(5, offY, config);
            setPlayState(true, GameUtil.getRootNode());
        }
        GameUtil.updateState(node);
        updateScrollBars(node);
    }

    /**
     * Returns false when any of the first int-slot-1 children in slots[3] blocks (x, y). A child
     * of type 8 blocks when it sits at (x, y), or, with non-zero state, at its second position
     * (getThreeValue, short slot 4). With flagB, a child whose int value at 1 is above 40 is
     * exempt.
     */
    private static boolean isPositionFree(int x, int y, boolean flagA, boolean flagB, ScriptObject node) {
        for (int index = 0; index < getIntSlot0(1, node); index++) {
            ScriptObject child = ((ScriptObject[]) node.slots[3])[index];
            if (GameUtil.hasType((byte) 8, child)) {
                if ((GameUtil.getX(child) == x && GameUtil.getY(child) == y)
                        || (child.state != 0 && getThreeValue(child) == x && getShortSlot0(4, child) == y)) {
                    if (flagB) {
                        boolean z;
                        if (getIntSlot1(1, child) > 40) {
                            z = true;
                        } else {
                            z = false;
                        }
                        if (z) continue;
                    }
                    return false;
                }
                // Type-8 children that don't match are passed over here, so the type-10 rule below
                // is never checked for them.
                continue;
            }
            // A type-10 child blocks only when flagA is set, its state is non-zero, either of its
            // positions matches, and the kindValue of its slots[4] is neither 0 nor 3.
            if (flagA && child.state != 0 && GameUtil.hasType((byte) 10, child)
                    && ((GameUtil.getX(child) == x && GameUtil.getY(child) == y)
                    || (getThreeValue(child) == x && getShortSlot0(4, child) == y))
                    && kindValue((ScriptObject) child.slots[4]) != 0
                    && kindValue((ScriptObject) child.slots[4]) != 3) {
                return false;
            }
        }
        return true;

    }

    /**
     * Adds a 16.16 fixed-point product of node.slots[2][index] to node.slots[3][index] and clamps
     * the sum. The product is computed in int before the shift, so it wraps if it passes the int
     * range. Example, index 0: 32768 (one half) times a base of 200 gives 100, and 200 + 100 = 300
     * lies inside 0..500.
     */
    public static int computeLimit(byte index, ScriptObject node) {
        int value;
        int low;
        int high;
        if (index == 0) {
            value = (((int[]) node.slots[2])[index] * ((int[]) node.slots[3])[0]) >> 16;
            low = 0;
            high = 500;
        } else if (index == 1) {
            value = (((int[]) node.slots[2])[index] * (getIntSlot0(7, node) * 200)) >> 16;
            // Index 1 scales int slot 7 by 200 and is clamped to plus or minus 100 times the
            // index-0 limit. Each such bound recomputes that limit.
            low = -100 * computeLimit((byte) 0, node);
            high = 100 * computeLimit((byte) 0, node);
        } else {
            value = (((int[]) node.slots[2])[index] * getIntSlot0(7, node)) >> 16;
            low = 0;
            high = computeLimit((byte) 0, node);
        }
        int i5 = ((int[]) node.slots[3])[index] + value;
        // Low is applied first, then high, so when low > high the result is high.
        if (low > i5) i5 = low;
        int i6 = i5;
        if (high < i5) i6 = high;
        return i6;
    }

    /**
     * Resets the node and gives it fresh world state: short values, a new 26-entry short array at
     * slots[9], and a new ScriptObject(99) at slots[8]. It also sets slots[6] to the node itself
     * and registers it in activeNode slots 1 and 2.
     */
    public static void initWorld(ScriptObject node) {
        GameUtil.resetNode(node);
        GameUtil.setSlotValue(3, (short) -1, node);
        node.slots[9] = new short[26];
        GameUtil.setSlotValue(11, (short) 0, node);
        GameUtil.setSlotValue(7, (short) 1, node);
        setIntSlot5(1, 0, node);
        GameUtil.setSlotValue(9, (short) 1, node);
        GameUtil.setSlotValue(10, (short) 0, node);
        ScriptObject cityNode = new ScriptObject(99);
        node.slots[8] = cityNode;
        activeNode.slots[1] = node;
        node.slots[6] = node;
        // pendingHead must hold a short array with at least four values here.
        short[] shape = (short[]) pendingHead.slots[1];
        initPosition(shape[0], shape[1], shape[2], shape[3], node);
        activeNode.slots[2] = node;
        // Stores 6 at indices 22, 23 and 25 and 5 at indices 20 and 24.
        setShortAt(22, 6, node);
        setShortAt(23, 6, node);
        setShortAt(20, 5, node);
        setShortAt(24, 5, node);
        setShortAt(25, 6, node);
    }

    /**
     * Tag 78 stores the value directly in node.state. Any other tag stores it in node.level and
     * turns it into a mode on the sub-node in slots[3]: 1→5, 2→0, 4→1, 5→4, 6→2 and 7→3. Other
     * values change only level.
     */
    public static void setState(byte newState, ScriptObject node) {
        if (node.tag != 78) {
            ScriptObject sub = (ScriptObject) node.slots[3];
            node.level = newState;
            ScriptObject root = getFive((ScriptObject) node.slots[6]);
            switch (newState) {
                case 7:
                    setMode((byte) 3, sub);
                    break;
                case 6:
                    setMode((byte) 2, sub);
                    break;
                case 5:
                    setMode((byte) 4, sub);
                    break;
                case 4:
                    setMode((byte) 1, sub);
                    break;
                case 3:
                    // State 3 depends on whether slot 1 of the root from slots[6] is ready. Ready
                    // sets the first child of sub.slots[2] to 2 and sub.state to 5; not ready
                    // gives 1 and 9.
                    boolean flag = GameUtil.isReady((ScriptObject) root.slots[1]);
                    int first = 1;
                    if (flag) first = 2;
                    setFirstChild((byte) first, (ScriptObject) sub.slots[2]);
                    int second;
                    if (flag) {
                        second = 5;
                    } else {
                        second = 9;
                    }
                    sub.state = (short) second;
                    break;
                case 2:
                    setMode((byte) 0, sub);
                    break;
                case 1:
                    setMode((byte) 5, sub);
                    break;
                case 0:
                    // State 0 updates everything under the owner's controller only when node.mode
                    // is non-zero.
                    if (node.mode != 0) {
                        GameUtil.updateAll(GameUtil.getController(GameUtil.getOwnerNode((ScriptObject) node.slots[6])));
                        break;
                    }
                    break;
            }
        } else {
            node.state = newState;
        }
    }

    /**
     * Chooses an extent for element 1 of slots[4] from the node in slots[12]. Non-zero state gives
     * 274. A finished node gives 246 and locks slots[14]. Otherwise the value is 196, slots[14] is
     * unlocked, and the node is deactivated after the layout.
     */
    public static void updateProgress(ScriptObject node) {
        ScriptObject target = (ScriptObject) getElementAt(1, (ScriptObject) node.slots[4]);
        int flag = 0;
        int value;
        if (((ScriptObject) node.slots[12]).state != 0) {
            value = 274;
        } else if (GameUtil.isFinished((ScriptObject) node.slots[12])) {
            value = 246;
            GameUtil.setLockedFlag(true, (ScriptObject) node.slots[14]);
        } else {
            value = 196;
            GameUtil.setLockedFlag(false, (ScriptObject) node.slots[14]);
            flag = 1;
        }
        short left = GameUtil.getLeft(target);
        setPlayState(true, GameUtil.getRootNode());
        GameUtil.setSlotValue(1, (short) (left + 1 - target.level), target);
        // Example: value 196 with short slot 0 at 10 gives a size of 187.
        target.size = (short) (value + 1 - getShortSlot0(0, target));
        GameUtil.applyLayout(target);
        setPlayState(true, GameUtil.getRootNode());
        if (flag != 0) {
            GameUtil.setActiveNode(false, node);
        }
    }

    /**
     * Returns the next byte and advances a cursor kept in an int slot. No bounds check is made, so
     * reading past the buffer throws an index exception.
     */
    public static byte readByte(ScriptObject node) {
        switch (node.tag) {
            case 14:
                byte[] buffer = (byte[]) node.slots[1];
                int index = getIntSlot0(2, node);
                setIntSlot0(2, index + 1, node);
                return buffer[index];
            case 118:
                // Tag 118 reads from the stream at slots[3]. When the cursor in int slot 2 reaches
                // the limit in int slot 4, the table is rebuilt and int slot 0 is bumped before
                // refreshFrame runs.
                if (getIntSlot0(2, node) >= getIntSlot0(4, node)) {
                    GameUtil.rebuildTable(node);
                    setIntSlot0(0, getIntSlot0(0, node) + 1, node);
                    GameUtil.refreshFrame(getIntSlot0(0, node), node);
                }
                byte[] bytes = (byte[]) node.slots[1];
                try {
                    int read;
                    do {
                        // Keeps calling read while it returns 0 bytes. It stops on one byte or at
                        // end of stream (-1).
                        read = ((InputStream) node.slots[3]).read(bytes, 0, 1);
                        if (read >= 1) break;
                    } while (read >= 0);
                    // Exceptions here are swallowed, so at end of stream the method returns
                    // whatever bytes[0] held before.
                    throw new IOException();
                } catch (Exception ignored) {
                }
                setIntSlot0(2, getIntSlot0(2, node) + 1, node);
                return bytes[0];
            case 214:
                // Tag 214 forwards to the node in slots[2].
                return readByte((ScriptObject) node.slots[2]);
        }
        // Default tags read from slots[1] using the cursor in int slot 1, not int slot 2.
        byte[] buffer = (byte[]) node.slots[1];
        int index = getIntSlot0(1, node);
        setIntSlot0(1, index + 1, node);
        return buffer[index];

    }

    /**
     * Walks the primary-child chain from node toward stop, summing each link's position minus its
     * offset in short slots 4 and 5. If the chain ends before reaching stop, the result is (0, 0).
     * Otherwise it gives how far node's edges fall outside stop on each axis.
     */
    public static void computeOffset(short[] result, ScriptObject node, boolean flag, ScriptObject stop) {
        int accX = 0;
        int accY = 0;
        ScriptObject walker;
        for (walker = getPrimaryChild(node); walker != null && walker != stop; walker = getPrimaryChild(walker)) {
            accX += getShortF(walker) - getShortSlot0(4, walker);
            accY += GameUtil.getTop(walker) - getShortSlot0(5, walker);
        }
        if (walker == null) {
            result[0] = 0;
            result[1] = 0;
        } else {
            int nodeX = accX + getShortF(node) - getShortSlot0(4, stop);
            int nodeY = accY + GameUtil.getTop(node) - getShortSlot0(5, stop);
            int rightX = nodeX + GameUtil.getBottom(node) - getShortSlot0(1, stop);
            int bottomY = nodeY + getWidth(node) - stop.size;
            boolean xFlag;
            if (GameUtil.getBottom(node) > getShortSlot0(1, stop)) {
                xFlag = true;
            } else {
                xFlag = false;
            }
            boolean yFlag;
            if (getWidth(node) > stop.size) {
                yFlag = true;
            } else {
                yFlag = false;
            }
            int offX = 0;
            int offY = 0;
            // When node is larger than stop on an axis, the offset is the far edge when flag is
            // set, otherwise the near edge.
            if (xFlag) {
                int pick;
                if (flag) {
                    pick = rightX;
                } else {
                    pick = nodeX;
                }
                offX = pick ;
            } else {
                // When it fits, a positive far edge overrides a negative near edge. Example: near
                // -5 and far -20 give -5; near 10 and far 30 give 30.
                if (nodeX < 0) offX = nodeX;
                if (rightX > 0) offX = rightX;
            }
            if (yFlag) {
                int pick;
                if (flag) {
                    pick = bottomY;
                } else {
                    pick = nodeY;
                }
                offY = pick;
            } else {
                if (nodeY < 0) offY = nodeY;
                if (bottomY > 0) offY = bottomY;
            }
            // The offsets are truncated to short.
            result[0] = (short) offX;
            result[1] = (short) offY;
        }
    }

    /**
     * Without flag, moves node straight into other.slots[7]. With flag, it unlinks every node
     * found in the size × size block that reaches toward lower x and y from node's position, then
     * moves node into other.slots[6]. Example: size 2 at (5, 5) checks (5, 5), (5, 4), (4, 5) and
     * (4, 4). Nodes of kind 1 in that block are first linked to other.slots[3].
     */
    public static void spreadEffect(ScriptObject node, boolean flag, ScriptObject other) {
        if (!flag) {
            GameUtil.moveToNode((ScriptObject) other.slots[7], node);
        } else {
            for (int x = 0; x < GameUtil.getSize(node); x++) {
                for (int y = 0; y < GameUtil.getSize(node); y++) {
                    ScriptObject hit = findNode(GameUtil.getX(node) - x, GameUtil.getY(node) - y, other);
                    if (hit != null) {
                        if (GameUtil.getKind(hit) == 1) GameUtil.linkTo(hit, (ScriptObject) other.slots[3]);
                        unlinkNode(hit);
                    }
                }
            }
            GameUtil.moveToNode((ScriptObject) other.slots[6], node);
        }
        // In either branch, a kind-1 node that is not code fifty and not at level 3 or 4 gets a
        // ScriptObject(node, 234) wrapper. The wrapper goes into slots[6] and is kept in
        // node.slots[3].
        if (GameUtil.getKind(node) == 1 && !isCodeFifty(node) && (byte) node.level != 3 && (byte) node.level != 4) {
            ScriptObject wrapper = new ScriptObject(node, 234);
            GameUtil.moveToNode((ScriptObject) other.slots[6], wrapper);
            node.slots[3] = wrapper;
        }
    }

    /**
     * For tags other than 107, stores node in slot 4, resets other, and activates it when short
     * slot 2 is zero. Short slot 4 is set to short slot 5 minus one, floored at 0: 3 gives 2,
     * while 0 or less gives 0.
     */
    public static void assignTarget(ScriptObject node, ScriptObject other) {
        if (other.tag != 107) {
            other.slots[4] = node;
            GameUtil.reset(other);
            if (getShortSlot0(2, other) == 0) {
                setActive(true, other);
            }
            short value;
            if (getShortSlot0(5, other) <= 0) {
                value = 0;
            } else {
                value = (short) (getShortSlot0(5, other) - 1);
            }
            GameUtil.setSlotValue(4, value, other);
            setPlayState(true, GameUtil.getRootNode());
        } else if (!GameUtil.hasSameParent((ScriptObject) ((ScriptObject) other.slots[2]).slots[4], node)) {
            ScriptObject parentNode = (ScriptObject) other.slots[2];
            assignTarget(new ScriptObject(node, 0), parentNode) ;
            GameUtil.unlink((ScriptObject) other.slots[1]);
        }
    }

    /**
     * Tag 126 sets or clears the root reference of element 0 under slots[0].slots[1] and mirrors
     * flag in mode. Tag 38 forwards to slots[19]. Other tags change state only when it differs
     * from flag, so a repeated call requests no update.
     */
    public static void setToggled(boolean flag, ScriptObject node) {
        switch (node.tag) {
            case 126:
                ScriptObject target = (ScriptObject) getElementAt(0, (ScriptObject) ((ScriptObject) node.slots[0]).slots[1]);
                if (flag) {
                    setRootRef(GameUtil.getRootNode(), target);
                } else {
                    setRootRef(null, target);
                }
                node.mode = (short) (flag ? 1 : 0);
            break;
            case 38:
                setToggled(flag, (ScriptObject) node.slots[19]);
            break;
            default:
                if (node.state != (flag ? 1 : 0)) {
                    node.state = (short) (flag ? 1 : 0);
                    // For tag 175 with its flag set and short slot 2 non-zero, the play state is
                    // requested twice.
                    if (node.tag == 175 && GameUtil.isFlagSet(node) && getShortSlot0(2, node) != 0) {
                        setPlayState(true, GameUtil.getRootNode());
                    }
                    setPlayState(true, GameUtil.getRootNode());
                }
                break;
        }
    }

    /**
     * Recounts the first int-slot-7 ByteStore entries into the int array at slots[3], which needs
     * at least five places. The counts are entries, total length, entries with an attachment,
     * entries without flag 28, and entries with a resource. It then stores two percentages in int
     * slots 6 and 5.
     */
    public static void updateStats(boolean flag, ScriptObject node) {
        int length = getIntSlot0(7, node);
        int totalLen = 0;
        int withBuffer = 0;
        int withFlag = 0;
        int active = 0;
        for (int i = 0; i < length; i++) {
            ByteStore entry = ((ByteStore[]) node.slots[1])[i];
            totalLen += entry.length;
            if (entry.attachment != null) withBuffer++;
            if (GameUtil.hasFlag(28, entry.flags)) withFlag++;
            int free;
            if (entry.resource == null) {
                free = 1;
            } else {
                free = 0;
            }
            if (free == 0) active++;
        }
        int[] stats = (int[]) node.slots[3];
        stats[0] = length;
        stats[1] = totalLen;
        stats[2] = withBuffer;
        stats[3] = length - withFlag;
        stats[4] = active;
        int percentA = 0;
        int percentB = 0;
        // The zero-length guard leaves both percentages at 0. Example: 4 entries with 1 attachment
        // give percentA 25.
        if (length > 0) {
            percentA = withBuffer * 100 / length;
            percentB = stats[3] * 100 / length;
        }
        // Without flag, each new percentage is passed to adjustPercent together with its stored
        // value before being saved.
        if (!flag) {
            percentA = GameUtil.adjustPercent(getIntSlot0(6, node), percentA, node);
            percentB = GameUtil.adjustPercent(getIntSlot0(5, node), percentB, node);
        }
        setIntSlot0(6, percentA, node);
        setIntSlot0(5, percentB, node);
    }

    /**
     * Indices 0–4 go to clampValue on slots[1] and 5–9 to computeLevel with index - 5. Any other
     * index, negative or 10 and up, gives capacity * 100 / max clamped to 0..100. The result is
     * 100 when there is no data or max is 0. Example: capacity 30 and max 40 give 75; capacity 50
     * gives 125, clamped to 100.
     */
    private static int getLevelPercent(byte index, ScriptObject node) {
        if (index >= 0 && index <= 4) {
            return clampValue((byte) (index - 0), (ScriptObject) node.slots[1]);
        } else if (5 <= index && index <= 9) {
            return GameUtil.computeLevel((byte) (index - 5), getRootChild(node));
        } else {
            ScriptObject stat = getFive((ScriptObject) node.slots[6]);
            if ((ScriptObject) stat.slots[1] != null) {
                ScriptObject data = (ScriptObject) stat.slots[1];
                int capacity = GameUtil.getCapacity(getBufferNode(GameUtil.selectSlot(GameUtil.getRootNode())));
                int max = GameUtil.getMaxOf(data);
                int result;
                if (max == 0) {
                    result = 100;
                } else {
                    int percent;
                    if ((percent = capacity * 100 / max) < 0) percent = 0;
                    int clamped = percent;
                    if (100 < percent ) clamped = 100;
                    result = clamped ;
                }
                return result;
            }
            return 100;
        }
    }
}
