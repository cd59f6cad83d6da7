/*
 * Releases a Cursor node's data by switching on its integer kind. Each case nulls the slot entries
 * and array elements that kind uses, and hands linked nodes to helpers such as recycle,
 * propagateFlags, resetNode3, dealAll or releaseChildren. Several kinds call freeData on child
 * nodes, so one call can walk down through nested nodes. Inside a case, each slot is read and
 * passed to its helper before it is set to null, so the order of steps matters. Any kind without
 * its own case falls through to clearOverlay.
 */
import java.util.Vector;

public final class CityEngine {

    /** Clears the references held in a node's slots, by node kind, and hands owned nodes back to the pool. */
    public static void freeData(Cursor cmp) {
        // cmp must be non-null because kind is read first. Each slot is cast to the type its kind
        // stores there, so a slot holding another type throws ClassCastException. Casting a null
        // slot is allowed.
        switch (cmp.kind) {
            case 1: {
                // Both children are freed with no null check, so slots[1] and slots[3] must hold
                // nodes. The recursive call reads their kind, and both slots still point at the
                // children afterwards.
                freeData((Cursor) cmp.slots[1]);
                freeData((Cursor) cmp.slots[3]);
                break;
            }
            case 3: {
                // Flags are propagated on the linked node while slots[6] still points at it.
                // Clearing the slot first would leave this call nothing to work on.
                if ((Cursor) cmp.slots[6] != null) {
                    CityEngine2.propagateFlags((Cursor) null, (Cursor) cmp.slots[6]);
                }
                cmp.slots[6] = null;
                cmp.slots[5] = null;
                // Each recycle call gets the node still in its slot and a pool looked up fresh
                // through getParent(getRoot()). The slot is nulled only afterwards, so swapping
                // the two lines would pass null.
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[4], pool);
                cmp.slots[4] = null;
                Cursor pool2 = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[3], pool2);
                cmp.slots[3] = null;
                cmp.slots[1] = null;
                cmp.slots[2] = null;
                break;
            }
            case 8: {
                cmp.slots[12] = null;
                cmp.slots[7] = null;
                cmp.slots[6] = null;
                cmp.slots[14] = null;
                // slots[13] is reset with no null check, and unlike slots[15] it keeps its
                // reference.
                CityEngine2.resetNode3((Cursor) cmp.slots[13]);
                if ((Cursor) cmp.slots[15] != null) {
                    CityEngine2.propagateFlags((Cursor) null, (Cursor) cmp.slots[15]);
                    cmp.slots[15] = null;
                }
                // Every element of the array in slots[10] is nulled, but the array stays attached
                // with its length unchanged.
                for (int i = 0; i < ((Cursor[]) cmp.slots[10]).length; i++) {
                    ((Cursor[]) cmp.slots[10])[i] = null;
                }
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[8], pool);
                // Only slots[8] goes through recycle. slots[9] is simply dropped.
                cmp.slots[9] = null;
                cmp.slots[8] = null;
                break;
            }
            // Kinds 9 and 177 release nothing. This break keeps them out of the default
            // clearOverlay path.
            case 9:
            case 177:
                break;
            case 89:
            case 204:
                // Kinds 89 and 204 hand the whole node to dealAll and clear no slots here.
                CityEngine2.dealAll(cmp);
                break;
            case 23:
                releaseNode(cmp);
                break;
            // Kinds 39, 52, 13 and 73 do the same two steps. Kind 48 also clears slots[11]
            // afterwards, and kind 124 skips clearing slots[7].
            case 39:
            case 52:
                cmp.slots[7] = null;
                CityEngine2.releaseEntity(cmp);
                break;
            case 26: {
                // The bound is fixed at 9, so the four arrays in slots 11, 20, 21 and 22 each need
                // at least 9 elements. A shorter one throws ArrayIndexOutOfBoundsException partway
                // through the teardown.
                for (int i = 0; i < 9; i++) {
                    ((ByteMap[]) cmp.slots[11])[i] = null;
                    ((Cursor[]) cmp.slots[22])[i] = null;
                    ((Cursor[]) cmp.slots[21])[i] = null;
                    ((Cursor[]) cmp.slots[20])[i] = null;
                }
                ((Cursor) cmp.slots[17]).slots[9] = null;
                // The node in slots[17], whose own slots[9] was just cleared, must be non-null.
                // slots[17] itself keeps its reference.
                cmp.slots[14] = null;
                cmp.slots[12] = null;
                cmp.slots[13] = null;
                cmp.slots[19] = null;
                if ((Cursor) cmp.slots[25] != null) {
                    CityEngine2.resetNode3((Cursor) cmp.slots[25]);
                    cmp.slots[25] = null;
                }
                cmp.slots[24] = null;
                cmp.slots[23] = null;
                cmp.slots[15] = null;
                cmp.slots[16] = null;
                // Kind 26 ends like the default case, with clearOverlay.
                clearOverlay(cmp);
                break;
            }
            case 35: {
                // Every byte of the map in slots[2] is overwritten with 102. The array itself
                // stays attached to the node.
                byte[] vMap = (byte[]) cmp.slots[2];
                for (int i = 0; i < vMap.length; i++) {
                    vMap[i] = 102;
                }

                // slots[9] only gates the recycle. When it is null, slots[8] is neither recycled
                // nor cleared, and the method moves on to slots[3].
                if ((Cursor) cmp.slots[9] != null) {
                    Cursor pool = CityEngine2.getParent(getRoot());
                    recycle((Cursor) cmp.slots[8], pool);
                    cmp.slots[9] = null;
                    cmp.slots[8] = null;
                }

                cmp.slots[3] = null;
                break;
            }
            case 69: {
                cmp.slots[0] = null;

                // The ByteMap array in slots[1] has each entry nulled but is kept.
                ByteMap[] maps = (ByteMap[]) cmp.slots[1];
                for (int i = 0; i < maps.length; i++) {
                    maps[i] = null;
                }

                cmp.slots[4] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[2], pool);
                cmp.slots[2] = null;
                cmp.slots[3] = null;
                break;
            }
            case 173: {
                cmp.slots[0] = null;
                // Kind 173 mirrors the tail of kind 69, with its recycled node in slots[1] instead
                // of slots[2].
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[1], pool);
                cmp.slots[1] = null;
                cmp.slots[2] = null;
                break;
            }
            case 40: {
                // The child in slots[2] is torn down recursively first, so its own kind-specific
                // cleanup finishes before this node's other slots are cleared.
                if ((Cursor) cmp.slots[2] != null) {
                    freeData((Cursor) cmp.slots[2]);
                    cmp.slots[2] = null;
                }
                cmp.slots[1] = null;
                cmp.slots[3] = null;
                cmp.slots[9] = null;
                cmp.slots[6] = null;
                cmp.slots[7] = null;
                cmp.slots[8] = null;
                // slots[5] is recycled before slots[4], and each gets its own pool lookup.
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[5], pool);
                cmp.slots[5] = null;
                Cursor pool2 = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[4], pool2);
                cmp.slots[4] = null;
                break;
            }
            case 64:
            case 155:
            case 87:
            case 97:
                // These four kinds propagate flags from the node itself, with a null first
                // argument, before dropping slots[4].
                CityEngine2.propagateFlags((Cursor) null, cmp);
                cmp.slots[4] = null;
                break;
            case 125: {
                if ((Cursor) cmp.slots[2] != null) {
                    CityEngine2.propagateFlags((Cursor) null, (Cursor) cmp.slots[2]);
                    cmp.slots[2] = null;
                }

                // The pool lookup and recycle of slots[1] run whether or not slots[2] was set.
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[1], pool);
                cmp.slots[1] = null;
                break;
            }
            case 36:
            case 50:
            case 138:
                releasePanel(cmp);
                // Kinds 36, 50 and 138 differ from kind 122 only by this setDouble0 call on the
                // root after releasePanel.
                setDouble0(25, 6, getRoot());
                break;
            case 122:
                releasePanel(cmp);
                break;
            case 166: {
                // The owner in slots[0] must be non-null because its slots[8] is written.
                // cmp.slots[0] still points at the owner afterwards.
                Cursor owner = (Cursor) cmp.slots[0];
                setParent((Cursor) null, owner);
                owner.slots[8] = null;
                cmp.slots[1] = null;
                break;
            }
            case 101: {
                // resetNode3 handles slots[1] and propagateFlags handles slots[2], each only when
                // set. slots[0] is recycled without a check.
                if ((Cursor) cmp.slots[1] != null) {
                    CityEngine2.resetNode3((Cursor) cmp.slots[1]);
                    cmp.slots[1] = null;
                }

                if ((Cursor) cmp.slots[2] != null) {
                    CityEngine2.propagateFlags((Cursor) null, (Cursor) cmp.slots[2]);
                    cmp.slots[2] = null;
                }

                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[0], pool);
                cmp.slots[0] = null;
                break;
            }
            case 152: {
                // The children in slots[6], slots[10] and slots[8] are freed recursively in that
                // order with no null checks, and those slots are not cleared.
                freeData((Cursor) cmp.slots[6]);
                freeData((Cursor) cmp.slots[10]);
                freeData((Cursor) cmp.slots[8]);
                cmp.slots[17] = null;
                cmp.slots[13] = null;
                cmp.slots[14] = null;
                cmp.slots[16] = null;
                cmp.slots[15] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[11], pool);
                cmp.slots[12] = null;
                cmp.slots[11] = null;
                cmp.slots[9] = null;
                // This runs last, after slots[11] was recycled. slots[7] is passed to addChild
                // with a null first argument and keeps its reference.
                CityEngine2.addChild((Cursor) null, (Cursor) cmp.slots[7]);
                break;
            }
            case 182: {
                // The second entry of slots[2] gets setSlot0 and updateNode before the loop below
                // refreshes and nulls both entries, because after the loop it would already be
                // null. The arrays in slots[0] and slots[2] need at least 2 elements.
                if (((Cursor[]) cmp.slots[2])[1] != null) {
                    CityEngine2.setSlot0(2, 0, ((Cursor[]) cmp.slots[2])[1]);
                    CityEngine2.updateNode(0, 0, ((Cursor[]) cmp.slots[2])[1]);
                }

                for (int i = 0; i < 2; i++) {
                    ((Cursor[]) cmp.slots[0])[i] = null;
                    if (((Cursor[]) cmp.slots[2])[i] != null) {
                        CityEngine2.refreshBottom(((Cursor[]) cmp.slots[2])[i]);
                        ((Cursor[]) cmp.slots[2])[i] = null;
                    }
                }

                cmp.slots[3] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[1], pool);
                cmp.slots[1] = null;
                break;
            }
            case 186: {
                // Each child is freed only when present. Both slots are then cleared whether or
                // not they were set.
                if ((Cursor) cmp.slots[3] != null) {
                    freeData((Cursor) cmp.slots[3]);
                }

                if ((Cursor) cmp.slots[5] != null) {
                    freeData((Cursor) cmp.slots[5]);
                }

                cmp.slots[3] = null;
                cmp.slots[5] = null;
                cmp.slots[6] = null;
                break;
            }
            case 76: {
                cmp.slots[14] = null;
                cmp.slots[11] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[10], pool);
                cmp.slots[10] = null;
                clearOverlay(cmp);
                break;
            }
            case 162:
                // Only the child in slots[6] is freed, with no null check, and the slot keeps its
                // reference.
                freeData((Cursor) cmp.slots[6]);
                break;
            case 194:
                cmp.slots[12] = null;
                cmp.slots[15] = null;
                cmp.slots[13] = null;
                // Kinds 194, 38, 168, 148, 130, 75 and 164 all end with releaseChildren, after
                // clearing their own extra slots.
                releaseChildren(cmp);
                break;
            case 38:
            case 168:
                releaseChildren(cmp);
                break;
            case 128: {
                // The array in slots[4] holds Element values rather than nodes. Its entries are
                // nulled and the array is kept.
                for (int i = 0; i < ((Element[]) cmp.slots[4]).length; i++) {
                    ((Element[]) cmp.slots[4])[i] = null;
                }

                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[7], pool);
                cmp.slots[7] = null;
                cmp.slots[8] = null;
                cmp.slots[9] = null;
                cmp.slots[6] = null;
                // Once its slots are cleared, the node itself goes through propagateFlags and then
                // refreshBottom.
                CityEngine2.propagateFlags((Cursor) null, cmp);
                CityEngine2.refreshBottom(cmp);
                break;
            }
            case 13:
                cmp.slots[7] = null;
                CityEngine2.releaseEntity(cmp);
                break;
            case 48:
                cmp.slots[7] = null;
                CityEngine2.releaseEntity(cmp);
                cmp.slots[11] = null;
                break;
            case 124:
                CityEngine2.releaseEntity(cmp);
                break;
            case 66:
                if ((Cursor) cmp.slots[22] != null) {
                    CityEngine2.propagateFlags((Cursor) null, (Cursor) cmp.slots[22]);
                    cmp.slots[22] = null;
                }
                cmp.slots[21] = null;
                CityEngine2.dealAll(cmp);
                break;
            case 78: {
                if ((Cursor) cmp.slots[13] != null) {
                    // Because && short-circuits, hasAllParts(slots[14]) is evaluated only when
                    // canEvaluate(slots[13]) is true. Visibility is switched off only when both
                    // hold.
                    if (CityEngine2.canEvaluate((Cursor) cmp.slots[13]) && hasAllParts((Cursor) cmp.slots[14])) {
                        CityEngine2.updateVisibility(false, cmp);
                    }

                    // Refresh, recursive free and flag propagation run on slots[13] in this order,
                    // and the slot is not cleared afterwards.
                    CityEngine2.refreshBottom((Cursor) cmp.slots[13]);
                    freeData((Cursor) cmp.slots[13]);
                    CityEngine2.propagateFlags((Cursor) null, (Cursor) cmp.slots[13]);
                }

                resetLinks(cmp);

                if ((Cursor) cmp.slots[10] != null) {
                    // Each attached child is detached from cmp before it is disposed and cleared.
                    // slots[15] further down is only detached, not disposed.
                    CityEngine2.detachChild((Cursor) cmp.slots[10], cmp);
                    dispose((Cursor) cmp.slots[10]);
                    cmp.slots[10] = null;
                }

                if ((Cursor) cmp.slots[18] != null) {
                    CityEngine2.detachChild((Cursor) cmp.slots[18], cmp);
                    dispose((Cursor) cmp.slots[18]);
                    cmp.slots[18] = null;
                }

                setActive(false, cmp);
                // slots[16] here and slots[11] below are disposed with no null check and keep
                // their references.
                dispose((Cursor) cmp.slots[16]);
                if ((Cursor) cmp.slots[15] != null) {
                    CityEngine2.detachChild((Cursor) cmp.slots[15], cmp);
                    cmp.slots[15] = null;
                }

                dispose((Cursor) cmp.slots[11]);
                cmp.slots[19] = null;
                // The owner found from the root must be non-null and gets its slot flags reset.
                // Its slots[1] node must also be non-null, and that node's slots[0] is recycled
                // only when set.
                Cursor owner = getOwner(getRoot());
                CityEngine2.resetSlotFlags(owner);
                Cursor child = (Cursor) owner.slots[1];
                if ((Cursor) child.slots[0] != null) {
                    Cursor pool = CityEngine2.getParent(getRoot());
                    recycle((Cursor) child.slots[0], pool);
                    child.slots[0] = null;
                }

                // The cursor node is updated after the owner cleanup. releasePanel runs last, once
                // slots[7] is cleared.
                CityEngine2.processNodeUpdate(CityEngine2.getCursorNode());
                cmp.slots[7] = null;
                releasePanel(cmp);
                break;
            }
            case 81: {
                // One pool lookup serves both recycle calls in kind 81. state is set to 2 between
                // the two recycles.
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[3], pool);
                cmp.slots[4] = null;
                cmp.slots[3] = null;
                cmp.state = 2;
                cmp.slots[1] = null;
                recycle((Cursor) cmp.slots[2], pool);
                cmp.slots[2] = null;
                break;
            }
            case 196:
                // Only the node in slots[1] is passed on, and kind 196 clears none of its own
                // slots.
                CityEngine2.releaseSlot((Cursor) cmp.slots[1]);
                break;
            case 37: {
                if ((Cursor) cmp.slots[17] != null) {
                    // When slots[17] is set, scaleValue gets its head short and its getShortC
                    // value minus 4. For example, 10 becomes 6. The subtraction is done in int and
                    // then cast to short, so -32767 would wrap to 32765.
                    CityEngine2.scaleValue(CityEngine2.getHeadShort((Cursor) cmp.slots[17]), (short) (CityEngine2.getShortC((Cursor) cmp.slots[17]) - 4), (Cursor) cmp.slots[17]);
                }

                // slots[21] needs at least 8 entries. The loop over slots[20] clears only its
                // first entry.
                for (int i = 0; i < 8; i++) {
                    ((ByteMap[]) cmp.slots[21])[i] = null;
                }

                for (int i = 0; i < 1; i++) {
                    ((ByteMap[]) cmp.slots[20])[i] = null;
                }

                cmp.slots[22] = null;
                cmp.slots[23] = null;
                CityEngine2.dealAll(cmp);
                break;
            }
            case 73:
                cmp.slots[7] = null;
                CityEngine2.releaseEntity(cmp);
                break;
            case 147: {
                cmp.slots[7] = null;

                for (int i = 0; i < ((Cursor[]) cmp.slots[10]).length; i++) {
                    ((Cursor[]) cmp.slots[10])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[16]).length; i++) {
                    ((Cursor[]) cmp.slots[16])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[9]).length; i++) {
                    ((Cursor[]) cmp.slots[9])[i] = null;
                }

                cmp.slots[8] = null;
                cmp.slots[15] = null;
                // updateFromCity runs on cmp while slots[18] is still linked. After that, the
                // linked node's slots[1] is cleared, setSlot0 is called on it with 0 and -1, and
                // it is reset before the slot is dropped.
                if ((Cursor) cmp.slots[18] != null) {
                    CityEngine2.updateFromCity(cmp);
                    Cursor linked = (Cursor) cmp.slots[18];
                    linked.slots[1] = null;
                    CityEngine2.setSlot0(0, -1, linked);
                    CityEngine2.resetNode3((Cursor) cmp.slots[18]);
                    cmp.slots[18] = null;
                }

                cmp.slots[17] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                // slots[14] is recycled in the middle of the array clearing. The arrays in slots
                // 11, 12 and 13 are emptied only after it.
                recycle((Cursor) cmp.slots[14], pool);
                cmp.slots[14] = null;
                for (int i = 0; i < ((Cursor[]) cmp.slots[11]).length; i++) {
                    ((Cursor[]) cmp.slots[11])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[12]).length; i++) {
                    ((Cursor[]) cmp.slots[12])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[13]).length; i++) {
                    ((Cursor[]) cmp.slots[13])[i] = null;
                }

                if ((Cursor) cmp.slots[20] != null) {
                    CityEngine2.resetNode3((Cursor) cmp.slots[20]);
                    cmp.slots[20] = null;
                }

                cmp.slots[19] = null;
                break;
            }
            case 148: {
                for (int i = 0; i < ((Cursor[]) cmp.slots[12]).length; i++) {
                    ((Cursor[]) cmp.slots[12])[i] = null;
                }

                releaseChildren(cmp);
                break;
            }
            case 130:
                cmp.slots[14] = null;
                cmp.slots[13] = null;
                releaseChildren(cmp);
                break;
            case 75: {
                for (int i = 0; i < 3; i++) {
                    ((Cursor[]) cmp.slots[21])[i] = null;
                }

                // Each row clears a 3-wide block and two 2-wide blocks. For row 1, entries 3, 4
                // and 5 of slots[27] and slots[19] are cleared, entries 2 and 3 of slots[18],
                // slots[24] and slots[17] are cleared, and entry 1 of slots[23]. The arrays
                // therefore need lengths of at least 9, 6 and 3.
                for (int row = 0; row < 3; row++) {
                    int base = 3 * row;

                    for (int col = 0; col < 3; col++) {
                        ((Cursor[]) cmp.slots[27])[base + col] = null;
                        ((Cursor[]) cmp.slots[19])[base + col] = null;
                    }

                    base = 2 * row;

                    for (int col = 0; col < 2; col++) {
                        ((Cursor[]) cmp.slots[18])[base + col] = null;
                    }

                    base = 2 * row;

                    for (int col = 0; col < 2; col++) {
                        ((Cursor[]) cmp.slots[24])[base + col] = null;
                        ((Cursor[]) cmp.slots[17])[base + col] = null;
                    }

                    ((Cursor[]) cmp.slots[23])[row] = null;
                }

                cmp.slots[14] = null;
                cmp.slots[15] = null;
                cmp.slots[22] = null;
                cmp.slots[20] = null;
                cmp.slots[26] = null;
                cmp.slots[25] = null;
                releaseChildren(cmp);
                break;
            }
            case 135:
            case 55: {
                // Kinds 135 and 55 repeat the owner reset and cursor-node update from the end of
                // kind 78, then clear the overlay.
                CityEngine2.resetSlotFlags(getOwner(getRoot()));
                CityEngine2.processNodeUpdate(CityEngine2.getCursorNode());
                clearOverlay(cmp);
                break;
            }
            case 153:
                // The arrays in slots[0] and slots[2] need at least 4 entries. Children in
                // slots[0] are freed recursively, while those in slots[2] only get flag
                // propagation. Only present entries are cleared.
                for (int i = 0; i < 4; i++) {
                    Cursor child = ((Cursor[]) cmp.slots[0])[i];
                    if (child != null) {
                        freeData(child);
                        ((Cursor[]) cmp.slots[0])[i] = null;
                    }

                    child = ((Cursor[]) cmp.slots[2])[i];
                    if (child != null) {
                        CityEngine2.propagateFlags((Cursor) null, child);
                        ((Cursor[]) cmp.slots[2])[i] = null;
                    }
                }
                break;
            case 120:
                // When a move is pending, cmp is removed from the Vector in currentNode.slots[4]
                // and its own slots[4] is kept. removeElement drops only the first occurrence and
                // does nothing if cmp is absent. Both branches reset state to 0.
                if (CityEngine2.hasPendingMove(cmp)) {
                    Vector pending = (Vector) CityEngine2.currentNode.slots[4];
                    pending.removeElement(cmp);
                    cmp.state = 0;
                } else {
                    cmp.slots[4] = null;
                    cmp.state = 0;
                }
                break;
            case 164: {
                if ((Cursor) cmp.slots[19] != null) {
                    // The bit is set only when getSlotValue5(1, ...) is positive. For zero or a
                    // negative value, the reference is simply dropped.
                    if (CityEngine2.getSlotValue5(1, (Cursor) cmp.slots[19]) > 0) {
                        CityEngine2.setBit(0, (Cursor) cmp.slots[19]);
                    }

                    cmp.slots[19] = null;
                }

                // setParent receives slots[27] with no null check before the slot is cleared.
                setParent((Cursor) null, (Cursor) cmp.slots[27]);
                cmp.slots[27] = null;
                cmp.slots[31] = null;
                cmp.slots[33] = null;
                cmp.slots[22] = null;
                cmp.slots[32] = null;
                cmp.slots[21] = null;
                cmp.slots[13] = null;
                for (int i = 0; i < ((Cursor[]) cmp.slots[34]).length; i++) {
                    ((Cursor[]) cmp.slots[34])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[16]).length; i++) {
                    ((Cursor[]) cmp.slots[16])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[15]).length; i++) {
                    ((Cursor[]) cmp.slots[15])[i] = null;
                }

                for (int i = 0; i < ((Cursor[]) cmp.slots[28]).length; i++) {
                    ((Cursor[]) cmp.slots[28])[i] = null;
                }

                cmp.slots[23] = null;
                cmp.slots[24] = null;
                cmp.slots[25] = null;
                if ((Cursor) cmp.slots[29] != null) {
                    CityEngine2.resetNode3((Cursor) cmp.slots[29]);
                    cmp.slots[29] = null;
                }

                cmp.slots[35] = null;
                cmp.slots[30] = null;
                if ((Cursor) cmp.slots[12] != null) {
                    // assignElement is given a null Element while slots[12] is still set, and the
                    // slot is cleared after.
                    CityEngine2.assignElement((Element) null, (Cursor) cmp.slots[12]);
                    cmp.slots[12] = null;
                }

                cmp.slots[14] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                // slots[17] is recycled while slots[18] is only cleared. releaseChildren runs
                // after every slot of kind 164 has been handled.
                recycle((Cursor) cmp.slots[17], pool);
                cmp.slots[18] = null;
                cmp.slots[17] = null;
                releaseChildren(cmp);
                break;
            }
            case 199: {
                // Links are released before flags are propagated from the node, and slots[4] is
                // dropped last.
                CityEngine2.releaseLinks(cmp);
                CityEngine2.propagateFlags((Cursor) null, cmp);
                cmp.slots[4] = null;
                break;
            }
            case 110:
                if ((Cursor) cmp.slots[15] != null) {
                    // The nodes in slots[15] for kind 110 and slots[5] for kind 114 are stopped
                    // only when present. Both kinds then clear the overlay.
                    CityEngine2.setRunning(false, (Cursor) cmp.slots[15]);
                }
                clearOverlay(cmp);
                break;
            case 114:
                if ((Cursor) cmp.slots[5] != null) {
                    stopNode((Cursor) cmp.slots[5]);
                }
                clearOverlay(cmp);
                break;
            case 90:
                cmp.slots[13] = null;
                cmp.slots[12] = null;
                clearOverlay(cmp);
                break;
            case 82: {
                for (int i = 0; i < ((Cursor[]) cmp.slots[1]).length; i++) {
                    ((Cursor[]) cmp.slots[1])[i] = null;
                }

                // The pool is looked up once, before the checks, even when neither slot is set.
                // slots[4] is cleared only together with slots[2].
                Cursor pool = CityEngine2.getParent(getRoot());
                if ((Cursor) cmp.slots[2] != null) {
                    recycle((Cursor) cmp.slots[2], pool);
                    cmp.slots[2] = null;
                    cmp.slots[4] = null;
                }

                if ((Cursor) cmp.slots[3] != null) {
                    recycle((Cursor) cmp.slots[3], pool);
                    cmp.slots[3] = null;
                }

                cmp.slots[0] = null;
                break;
            }
            case 103: {
                for (int i = 0; i < ((Cursor[]) cmp.slots[1]).length; i++) {
                    ((Cursor[]) cmp.slots[1])[i] = null;
                }

                cmp.slots[0] = null;
                Cursor pool = CityEngine2.getParent(getRoot());
                recycle((Cursor) cmp.slots[2], pool);
                cmp.slots[3] = null;
                cmp.slots[2] = null;
                break;
            }
            case 109:
                CityEngine2.dealAll(cmp);
                break;
            case 169:
                cmp.slots[7] = null;
                releasePanel(cmp);
                break;
            case 119:
                // Kind 119 resets slots[8] when set before releaseGroup, and kind 68 only calls
                // releaseGroup.
                if ((Cursor) cmp.slots[8] != null) {
                    CityEngine2.resetNode3((Cursor) cmp.slots[8]);
                    cmp.slots[8] = null;
                }

                releaseGroup(cmp);
                break;
            case 68:
                releaseGroup(cmp);
                break;
            default: {
                // Any kind not matched above, including unknown values, ends here with
                // clearOverlay and no slot clearing.
                clearOverlay(cmp);
                break;
            }
        }
    }
}
