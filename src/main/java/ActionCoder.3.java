/*
 * Tears down a script object by its integer tag: release switches on the tag, drops the references
 * the object holds in its slots and hands linked objects to helpers such as notifyParents,
 * setParent, releaseChild, syncFromRoot and applyAtCursor, or back to release itself for nested
 * objects. Where a slot holds an array, the elements are nulled one by one before or instead of
 * the slot itself. Many cases take a container from the root through getFifteen and pass a slot's
 * object to applyAtCursor before the slot is cleared, since the helper needs the live reference.
 * Some cases end by passing the object itself to GameUtil.recycle, releaseView, releaseSlot7 or
 * disposeLayers, and any tag without its own case goes to releaseSlot7.
 */
import java.util.Vector;

public final class ActionCoder {
    /**
     * Of the static fields, only this one is read by release: case 214 removes queued objects from
     * the Vector held in its slot 5.
     */
    public static ScriptObject activeNode;
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static BudgetLedger context;
    public static Object lock;
    public static int[] counts;
    public static ScriptObject cursor;
    public static ScriptObject pendingHead;
    public static simcitysocieties mainCity;
    public static short[] shortBuffer;

    // Drops the references an object holds, depending on its tag.
    public static void release(ScriptObject so) {
        // Tags that share a case are grouped with fall-through labels. Because the switch reads
        // so.tag first, a null argument throws NullPointerException, so every recursive call below
        // needs a non-null slot or its own null check.
        switch (so.tag) {
            case 2:
            case 13:
            case 59:
            case 203:
            case 204:
                // The object itself, not one of its slots, goes to notifyParents with a null first
                // argument. Slot 4 is cleared only after that call returns.
                notifyParents(null, so);
                so.slots[4] = null;
                return;
            case 5: {
                // Slots 26 and 15 are detached and unparented while their references are still
                // held. Clearing them first would pass null to these helpers.
                GameUtil.detach(null, (ScriptObject) so.slots[26]);
                setParent(null, (ScriptObject) so.slots[15]);
                so.slots[17] = null;
                so.slots[20] = null;
                so.slots[18] = null;
                so.slots[23] = null;
                so.slots[25] = null;
                so.slots[15] = null;
                so.slots[14] = null;
                so.slots[21] = null;
                // The container is looked up from the root at each use rather than cached in a
                // field, so it reflects the root's current state.
                ScriptObject container = getFifteen(GameUtil.getRoot());
                // Slot 16 is read before it is nulled on the next line, so applyAtCursor gets the
                // live object. Reversing the two steps would pass null.
                applyAtCursor((ScriptObject) so.slots[16], container);
                so.slots[16] = null;
                // Recycling comes last, after every slot the object owns has been cleared.
                GameUtil.recycle(so);
                return;
            }
            case 9:
            case 210:
                GameUtil.releaseView(so);
                return;
            case 11:
                // The bound is a fixed 9, not the array length, so the four arrays in slots 11,
                // 22, 21 and 20 must each hold at least 9 elements or an
                // ArrayIndexOutOfBoundsException is thrown partway through.
                for (int i = 0; i < 9; i++) {
                    ((Sprite[]) so.slots[11])[i] = null;
                    ((ScriptObject[]) so.slots[22])[i] = null;
                    ((ScriptObject[]) so.slots[21])[i] = null;
                    ((ScriptObject[]) so.slots[20])[i] = null;
                }
                // Slot 17 is unparented but not nulled here; the slot keeps its reference after
                // release returns.
                setParent(null, (ScriptObject) so.slots[17]);
                so.slots[14] = null;
                so.slots[12] = null;
                so.slots[13] = null;
                so.slots[19] = null;
                // releaseChild runs only on a non-null child. When the slot is already null there
                // is nothing to clear.
                if ((ScriptObject) so.slots[25] != null) {
                    releaseChild((ScriptObject) so.slots[25]);
                    so.slots[25] = null;
                }
                so.slots[24] = null;
                so.slots[23] = null;
                so.slots[15] = null;
                so.slots[16] = null;
                // releaseSlot7 runs after this case's own slots are cleared, the same tail the
                // default branch uses.
                releaseSlot7(so);
                return;
            case 17:
                // The object in slot 14 is disabled rather than dropped: the slot keeps its
                // reference, and nothing happens when it is null.
                if ((ScriptObject) so.slots[14] != null) {
                    setEnabled(false, (ScriptObject) so.slots[14]);
                }
                releaseSlot7(so);
                return;
            case 20: {
                so.slots[14] = null;
                // Slot 10 is kept until after applyAtCursor reads it, unlike slots 14 and 11,
                // which are cleared first.
                so.slots[11] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[10], container);
                so.slots[10] = null;
                releaseSlot7(so);
                return;
            }
            case 24: {
                // Slot 0 is dereferenced without a null check, so it must be set. The cleared slot
                // 8 belongs to the owner, not to so, and so.slots[0] itself is left in place.
                ScriptObject owner = (ScriptObject) so.slots[0];
                GameUtil.detach(null, owner);
                owner.slots[8] = null;
                so.slots[1] = null;
                return;
            }
            case 25:
            case 31: {
                so.slots[0] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[1], container);
                so.slots[1] = null;
                so.slots[2] = null;
                return;
            }
            case 26: {
                ScriptObject list = (ScriptObject) so.slots[2];
                if (list != null) {
                    // The bound getIntSlot0(1, list) is evaluated again on every pass. With a
                    // count of 3, entries 0, 1 and 2 of list.slots[3] have their slot 5 released
                    // recursively; entries past the count are not touched.
                    for (int i = 0; i < getIntSlot0(1, list); i++) {
                        release((ScriptObject) ((ScriptObject[]) list.slots[3])[i].slots[5]);
                    }
                    // Slot 2 is cleared only when it held a list; slots 5, 3 and 4 below are
                    // handled either way.
                    so.slots[2] = null;
                }
                so.slots[5] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[3], container);
                so.slots[3] = null;
                so.slots[4] = null;
                return;
            }
            case 34:
                // Slot 7 is cleared before resetEntity runs and slot 11 after it, so resetEntity
                // still sees slot 11 but not slot 7.
                so.slots[7] = null;
                resetEntity(so);
                so.slots[11] = null;
                return;
            case 36:
            case 189:
            case 191:
                // Slot 2 is cleared only together with slot 1. When slot 1 is null, slot 2 keeps
                // whatever it holds.
                if ((ScriptObject) so.slots[1] != null) {
                    ScriptObject container = getFifteen(GameUtil.getRoot());
                    applyAtCursor((ScriptObject) so.slots[1], container);
                    so.slots[2] = null;
                    so.slots[1] = null;
                }
                return;
            case 38: {
                so.slots[7] = null;
                // These loops use each array's own length, so any size works, but slots 10, 16, 9,
                // 11, 12 and 13 must hold arrays, not null.
                for (int i = 0; i < ((ScriptObject[]) so.slots[10]).length; i++) {
                    ((ScriptObject[]) so.slots[10])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[16]).length; i++) {
                    ((ScriptObject[]) so.slots[16])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[9]).length; i++) {
                    ((ScriptObject[]) so.slots[9])[i] = null;
                }
                so.slots[8] = null;
                so.slots[15] = null;
                // Order matters: clearOverlay is given so while slot 18 is still set. The overlay
                // then loses its slot 1 and gets -1 through setIntSlot0 before releaseChild, and
                // only then is slot 18 nulled.
                if ((ScriptObject) so.slots[18] != null) {
                    clearOverlay(so);
                    ScriptObject overlay = (ScriptObject) so.slots[18];
                    overlay.slots[1] = null;
                    setIntSlot0(0, -1, overlay);
                    releaseChild((ScriptObject) so.slots[18]);
                    so.slots[18] = null;
                }
                so.slots[17] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[14], container);
                so.slots[14] = null;
                for (int i = 0; i < ((ScriptObject[]) so.slots[11]).length; i++) {
                    ((ScriptObject[]) so.slots[11])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[12]).length; i++) {
                    ((ScriptObject[]) so.slots[12])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[13]).length; i++) {
                    ((ScriptObject[]) so.slots[13])[i] = null;
                }
                // Slot 20's child is released only when present; slot 19 is cleared regardless.
                if ((ScriptObject) so.slots[20] != null) {
                    releaseChild((ScriptObject) so.slots[20]);
                    so.slots[20] = null;
                }
                so.slots[19] = null;
                return;
            }
            case 39:
                so.slots[13] = null;
                so.slots[12] = null;
                releaseSlot7(so);
                return;
            case 40:
                // The value read by getShortValue from slot 17 is written back through
                // setShortValue together with the object's size minus 4. A size of 20 gives 16;
                // the short cast wraps any result above 32767.
                setShortValue(getShortValue((ScriptObject) so.slots[17]), (short) (GameUtil.getSize((ScriptObject) so.slots[17]) - 4), (ScriptObject) so.slots[17]);
                for (int i = 0; i < 8; i++) {
                    ((Sprite[]) so.slots[21])[i] = null;
                }
                // With a bound of 1, only element 0 of the slot 20 array is cleared, whatever its
                // length.
                for (int i = 0; i < 1; i++) {
                    ((Sprite[]) so.slots[20])[i] = null;
                }
                so.slots[22] = null;
                so.slots[23] = null;
                // releaseView is given the object after its own slots 22 and 23 are cleared.
                GameUtil.releaseView(so);
                return;
            case 53:
            case 125:
                // Nested objects in slots 3 and 5 go back through release and are torn down by
                // their own tags before the slots are nulled.
                if ((ScriptObject) so.slots[3] != null) {
                    release((ScriptObject) so.slots[3]);
                }
                if ((ScriptObject) so.slots[5] != null) {
                    release((ScriptObject) so.slots[5]);
                }
                so.slots[3] = null;
                so.slots[5] = null;
                so.slots[6] = null;
                return;
            case 55:
                for (int i = 0; i < 3; i++) {
                    ((ScriptObject[]) so.slots[21])[i] = null;
                }
                // For i from 0 to 2, slots 27 and 19 are cleared at indices 3i to 3i+2, covering 0
                // to 8, and slots 18, 24 and 17 at 2i to 2i+1, covering 0 to 5. At i = 2 that is
                // 6, 7, 8 and 4, 5. Those arrays need at least 9 and 6 elements, and slot 23 at
                // least 3.
                for (int i = 0; i < 3; i++) {
                    int base3 = 3 * i;
                    for (int j = 0; j < 3; j++) {
                        ScriptObject[] row = (ScriptObject[]) so.slots[27];
                        int index = base3 + j;
                        row[index] = null;
                        ((ScriptObject[]) so.slots[19])[index] = null;
                    }
                    int base2 = 2 * i;
                    for (int j = 0; j < 2; j++) {
                        ((ScriptObject[]) so.slots[18])[base2 + j] = null;
                    }
                    int pairBase = 2 * i;
                    for (int j = 0; j < 2; j++) {
                        ScriptObject[] row = (ScriptObject[]) so.slots[24];
                        int index = pairBase + j;
                        row[index] = null;
                        ((ScriptObject[]) so.slots[17])[index] = null;
                    }
                    ((ScriptObject[]) so.slots[23])[i] = null;
                }
                so.slots[14] = null;
                so.slots[15] = null;
                so.slots[22] = null;
                so.slots[20] = null;
                so.slots[26] = null;
                so.slots[25] = null;
                // After the arrays are cleared, the remaining single-reference slots are nulled
                // and the object is recycled last.
                GameUtil.recycle(so);
                return;
            // Tags 56 and 148 hold nothing this method drops, so release returns at once.
            case 56:
            case 148:
                return;
            case 66:
                // Slot 7 is cleared before disposeLayers runs, as in cases 123 and 223.
                so.slots[7] = null;
                disposeLayers(so);
                return;
            case 68: {
                // Slot 2 is notified only when set; slot 1 always goes through applyAtCursor, even
                // when it is null.
                if ((ScriptObject) so.slots[2] != null) {
                    notifyParents(null, (ScriptObject) so.slots[2]);
                    so.slots[2] = null;
                }
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[1], container);
                so.slots[1] = null;
                return;
            }
            case 69: {
                // Slot 22 is cleared only along with slot 13, and slot 23 only along with slot 9,
                // so those pairs stay set together when their primary slot is empty.
                if ((ScriptObject) so.slots[13] != null) {
                    release((ScriptObject) so.slots[13]);
                    so.slots[13] = null;
                    so.slots[22] = null;
                }
                if ((ScriptObject) so.slots[9] != null) {
                    release((ScriptObject) so.slots[9]);
                    so.slots[9] = null;
                    so.slots[23] = null;
                }
                so.slots[11] = null;
                so.slots[14] = null;
                so.slots[21] = null;
                so.slots[20] = null;
                // syncFromRoot runs only on a non-null slot 15.
                if ((ScriptObject) so.slots[15] != null) {
                    syncFromRoot((ScriptObject) so.slots[15]);
                    so.slots[15] = null;
                }
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[16], container);
                so.slots[19] = null;
                so.slots[16] = null;
                // Slot 6 is released recursively without a null check, so it must be set, and it
                // is not cleared afterwards.
                release((ScriptObject) so.slots[6]);
                return;
            }
            case 70: {
                // Slot 6 is nulled whether or not it was notified. The container is fetched again
                // before the second applyAtCursor call instead of being reused.
                if ((ScriptObject) so.slots[6] != null) {
                    notifyParents(null, (ScriptObject) so.slots[6]);
                }
                so.slots[6] = null;
                so.slots[5] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[4], container);
                so.slots[4] = null;
                ScriptObject container2 = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[3], container2);
                so.slots[3] = null;
                so.slots[1] = null;
                so.slots[2] = null;
                return;
            }
            case 75:
                // clearItems runs first, while slots 6 to 9 are still set. The object then goes to
                // notifyParents and syncFromRoot itself.
                clearItems(so);
                so.slots[7] = null;
                so.slots[8] = null;
                so.slots[9] = null;
                so.slots[6] = null;
                notifyParents(null, so);
                syncFromRoot(so);
                return;
            case 76:
                GameUtil.releaseCaptured(so);
                return;
            case 78:
                // None of so's slots are cleared in this case; the three helpers take the
                // referenced objects and so keeps its references.
                releaseHandle((ScriptObject) so.slots[3]);
                releaseHandle((ScriptObject) so.slots[1]);
                GameUtil.releaseContainer((ScriptObject) so.slots[2]);
                return;
            case 81:
                GameUtil.detachLink(so);
                notifyParents(null, so);
                so.slots[4] = null;
                return;
            case 82:
                for (int i = 0; i < ((ScriptObject[]) so.slots[13]).length; i++) {
                    ((ScriptObject[]) so.slots[13])[i] = null;
                }
                so.slots[12] = null;
                if ((ScriptObject) so.slots[14] != null) {
                    releaseChild((ScriptObject) so.slots[14]);
                    so.slots[14] = null;
                }
                GameUtil.recycle(so);
                return;
            case 86:
            case 110:
            case 184:
            case 216:
                so.slots[7] = null;
                resetEntity(so);
                return;
            case 90:
                so.slots[12] = null;
                so.slots[7] = null;
                so.slots[6] = null;
                so.slots[14] = null;
                // Slot 13 goes to releaseChild without a null check and stays set afterwards,
                // unlike slots 14 and 15 of the same case.
                releaseChild((ScriptObject) so.slots[13]);
                if ((ScriptObject) so.slots[15] != null) {
                    notifyParents(null, (ScriptObject) so.slots[15]);
                    so.slots[15] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[10]).length; i++) {
                    ((ScriptObject[]) so.slots[10])[i] = null;
                }
                // applyAtCursor runs only for a non-null slot 8, but slots 9 and 8 are cleared
                // either way.
                if ((ScriptObject) so.slots[8] != null) {
                    ScriptObject container = getFifteen(GameUtil.getRoot());
                    applyAtCursor((ScriptObject) so.slots[8], container);
                }
                so.slots[9] = null;
                so.slots[8] = null;
                return;
            case 91:
            case 109:
            case 164:
                disposeLayers(so);
                // The event with arguments 25 and 6 is sent to the root only after the layers are
                // disposed.
                sendEvent(25, 6, GameUtil.getRoot());
                return;
            case 94:
                resetEntity(so);
                return;
            case 95: {
                // The container is fetched once and serves both applyAtCursor calls. The mode is
                // set to 2 after slot 3 is handled and before slot 2 is.
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[3], container);
                so.slots[4] = null;
                so.slots[3] = null;
                so.mode = 2;
                so.slots[1] = null;
                applyAtCursor((ScriptObject) so.slots[2], container);
                so.slots[2] = null;
                return;
            }
            case 96:
            case 165:
            case 242:
                // The cast gives the null argument the static type Callback. Slot 3 is cleared,
                // but slot 2 is kept after being detached.
                GameUtil.detachOwner((Callback) null, (ScriptObject) so.slots[2]);
                so.slots[3] = null;
                return;
            case 105:
            case 199:
                GameUtil.recycle(so);
                return;
            case 114: {
                // The flush in slot 20 runs only when getCount reports more than zero; slot 20 is
                // cleared either way.
                if (GameUtil.getCount(1, (ScriptObject) so.slots[20]) > 0) {
                    GameUtil.flush(0, (ScriptObject) so.slots[20]);
                }
                so.slots[20] = null;
                GameUtil.detach(null, (ScriptObject) so.slots[28]);
                so.slots[28] = null;
                so.slots[32] = null;
                so.slots[34] = null;
                so.slots[23] = null;
                // Slot 17 holds a two-dimensional array: its first four rows are dropped, so it
                // needs at least four, and then the slot itself is nulled.
                for (int i = 0; i < 4; i++) {
                    ((ScriptObject[][]) so.slots[17])[i] = null;
                }
                so.slots[17] = (ScriptObject[][]) null;
                so.slots[33] = null;
                so.slots[22] = null;
                so.slots[13] = null;
                for (int i = 0; i < ((ScriptObject[]) so.slots[35]).length; i++) {
                    ((ScriptObject[]) so.slots[35])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[16]).length; i++) {
                    ((ScriptObject[]) so.slots[16])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[15]).length; i++) {
                    ((ScriptObject[]) so.slots[15])[i] = null;
                }
                for (int i = 0; i < ((ScriptObject[]) so.slots[29]).length; i++) {
                    ((ScriptObject[]) so.slots[29])[i] = null;
                }
                so.slots[24] = null;
                so.slots[25] = null;
                so.slots[26] = null;
                // Slot 30's child and slot 12's owner are each released only when present.
                if ((ScriptObject) so.slots[30] != null) {
                    releaseChild((ScriptObject) so.slots[30]);
                    so.slots[30] = null;
                }
                so.slots[36] = null;
                so.slots[31] = null;
                if ((ScriptObject) so.slots[12] != null) {
                    GameUtil.detachOwner((Callback) null, (ScriptObject) so.slots[12]);
                    so.slots[12] = null;
                }
                so.slots[14] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                // Slot 18 goes to applyAtCursor before it is cleared; recycle runs last, after
                // every slot of this case.
                applyAtCursor((ScriptObject) so.slots[18], container);
                so.slots[19] = null;
                so.slots[18] = null;
                GameUtil.recycle(so);
                return;
            }
            case 121:
                disposeLayers(so);
                return;
            case 123: {
                if ((ScriptObject) so.slots[14] != null) {
                    // Visibility is turned off only when slot 14 is active and slot 15 has all its
                    // parts. Slot 15 is read only when slot 14 is set.
                    if (isActive((ScriptObject) so.slots[14]) && hasAllParts((ScriptObject) so.slots[15])) {
                        updateVisibility(false, so);
                    }
                    // Slot 14 is synced, released recursively and then notified, in that order,
                    // but it is not nulled in this case.
                    syncFromRoot((ScriptObject) so.slots[14]);
                    release((ScriptObject) so.slots[14]);
                    notifyParents(null, (ScriptObject) so.slots[14]);
                }
                GameUtil.unlinkOverlay(so);
                if ((ScriptObject) so.slots[11] != null) {
                    // Each child in slots 11 and 19 is unlinked from so before it is disposed and
                    // the slot cleared.
                    GameUtil.unlinkChild((ScriptObject) so.slots[11], so);
                    GameUtil.dispose((ScriptObject) so.slots[11]);
                    so.slots[11] = null;
                }
                if ((ScriptObject) so.slots[19] != null) {
                    GameUtil.unlinkChild((ScriptObject) so.slots[19], so);
                    GameUtil.dispose((ScriptObject) so.slots[19]);
                    so.slots[19] = null;
                }
                releaseSlot18(false, so);
                // Slot 17 is disposed without a null check and is not cleared; slot 16 is unlinked
                // but not disposed.
                GameUtil.dispose((ScriptObject) so.slots[17]);
                if ((ScriptObject) so.slots[16] != null) {
                    GameUtil.unlinkChild((ScriptObject) so.slots[16], so);
                    so.slots[16] = null;
                }
                releaseLinks(so);
                GameUtil.dispose((ScriptObject) so.slots[12]);
                so.slots[20] = null;
                // The ledger is looked up from the root. After clearHandles, its slot 1 entry is
                // read without a null check, so the entry must exist; only its slot 0 is passed on
                // and cleared.
                ScriptObject ledger = GameUtil.getLedger(GameUtil.getRoot());
                clearHandles(ledger);
                ScriptObject entry = (ScriptObject) ledger.slots[1];
                if ((ScriptObject) entry.slots[0] != null) {
                    ScriptObject container = getFifteen(GameUtil.getRoot());
                    applyAtCursor((ScriptObject) entry.slots[0], container);
                    entry.slots[0] = null;
                }
                // The main object is refreshed after the ledger is cleaned, then slot 7 is cleared
                // and the layers are disposed last.
                GameUtil.refresh(GameUtil.getMain());
                so.slots[7] = null;
                disposeLayers(so);
                return;
            }
            case 128: {
                // Element 1 of the slot 2 array gets setIntSlot0 and update before the loop below
                // nulls it; moving these calls after the loop would leave nothing to act on.
                if (((ScriptObject[]) so.slots[2])[1] != null) {
                    setIntSlot0(2, 0, ((ScriptObject[]) so.slots[2])[1]);
                    update(0, 0, ((ScriptObject[]) so.slots[2])[1]);
                }
                // Two passes clear elements 0 and 1 of slot 0 and sync and drop any non-null
                // element of slot 2, so both arrays need at least two elements.
                for (int i = 0; i < 2; i++) {
                    ((ScriptObject[]) so.slots[0])[i] = null;
                    if (((ScriptObject[]) so.slots[2])[i] != null) {
                        syncFromRoot(((ScriptObject[]) so.slots[2])[i]);
                        ((ScriptObject[]) so.slots[2])[i] = null;
                    }
                }
                so.slots[3] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[1], container);
                so.slots[1] = null;
                return;
            }
            case 130:
                so.slots[14] = null;
                so.slots[13] = null;
                GameUtil.recycle(so);
                return;
            case 136:
            case 225:
                // This is the same ledger cleanup and refresh as in case 123, followed by the
                // default releaseSlot7 tail.
                clearHandles(GameUtil.getLedger(GameUtil.getRoot()));
                GameUtil.refresh(GameUtil.getMain());
                releaseSlot7(so);
                return;
            case 144:
                // Tag 144 differs from 146 only in releasing the child in slot 8 first; both then
                // go to releaseResources.
                if ((ScriptObject) so.slots[8] != null) {
                    releaseChild((ScriptObject) so.slots[8]);
                    so.slots[8] = null;
                }
                releaseResources(so);
                return;
            case 146:
                releaseResources(so);
                return;
            case 167: {
                if ((ScriptObject) so.slots[2] != null) {
                    release((ScriptObject) so.slots[2]);
                    so.slots[2] = null;
                }
                so.slots[1] = null;
                so.slots[3] = null;
                so.slots[9] = null;
                so.slots[6] = null;
                so.slots[7] = null;
                so.slots[8] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[5], container);
                so.slots[5] = null;
                ScriptObject container2 = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[4], container2);
                so.slots[4] = null;
                return;
            }
            case 170: {
                so.slots[1] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[2], container);
                so.slots[2] = null;
                so.slots[3] = null;
                return;
            }
            case 174:
                // releasePath runs only for a non-null slot 5, which is not cleared here.
                if ((ScriptObject) so.slots[5] != null) {
                    GameUtil.releasePath((ScriptObject) so.slots[5]);
                }
                releaseSlot7(so);
                return;
            case 179:
                // Each of the four indices releases the slot 0 child recursively and notifies the
                // slot 2 link, clearing each only when it was set; both arrays need four elements.
                for (int i = 0; i < 4; i++) {
                    ScriptObject child = ((ScriptObject[]) so.slots[0])[i];
                    if (child != null) {
                        release(child);
                        ((ScriptObject[]) so.slots[0])[i] = null;
                    }
                    ScriptObject linked = ((ScriptObject[]) so.slots[2])[i];
                    if (linked != null) {
                        notifyParents(null, linked);
                        ((ScriptObject[]) so.slots[2])[i] = null;
                    }
                }
                return;
            case 187:
                so.slots[12] = null;
                so.slots[15] = null;
                so.slots[13] = null;
                GameUtil.recycle(so);
                return;
            case 188: {
                // Slot 10 goes to applyAtCursor before both slots are cleared and releaseCaptured
                // takes the object.
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[10], container);
                so.slots[10] = null;
                so.slots[11] = null;
                GameUtil.releaseCaptured(so);
                return;
            }
            case 202:
                so.slots[13] = null;
                so.slots[15] = null;
                GameUtil.recycle(so);
                return;
            case 205: {
                for (int i = 0; i < ((ScriptObject[]) so.slots[1]).length; i++) {
                    ((ScriptObject[]) so.slots[1])[i] = null;
                }
                // The container is fetched once, before either check, and shared. Slot 4 is
                // cleared only together with slot 2.
                ScriptObject container = getFifteen(GameUtil.getRoot());
                if ((ScriptObject) so.slots[2] != null) {
                    applyAtCursor((ScriptObject) so.slots[2], container);
                    so.slots[2] = null;
                    so.slots[4] = null;
                }
                if ((ScriptObject) so.slots[3] != null) {
                    applyAtCursor((ScriptObject) so.slots[3], container);
                    so.slots[3] = null;
                }
                so.slots[0] = null;
                return;
            }
            case 207:
                // Slot 23 is notified without a null check before it and slots 21 and 22 are
                // cleared and the view released.
                notifyParents(null, (ScriptObject) so.slots[23]);
                so.slots[23] = null;
                so.slots[21] = null;
                so.slots[22] = null;
                GameUtil.releaseView(so);
                return;
            case 211: {
                if ((ScriptObject) so.slots[1] != null) {
                    releaseChild((ScriptObject) so.slots[1]);
                    so.slots[1] = null;
                }
                if ((ScriptObject) so.slots[2] != null) {
                    notifyParents(null, (ScriptObject) so.slots[2]);
                    so.slots[2] = null;
                }
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[0], container);
                so.slots[0] = null;
                return;
            }
            case 212:
                GameUtil.releaseView(so);
                return;
            case 214:
                // A queued object is removed from activeNode's Vector and returns with its slot 4
                // untouched. An object that is not queued instead has slot 4 cleared. Either way
                // the mode ends at 0. removeElement drops only the first matching entry.
                if (GameUtil.isQueued(so)) {
                    ((Vector) activeNode.slots[5]).removeElement(so);
                    so.mode = 0;
                    return;
                }
                so.slots[4] = null;
                so.mode = 0;
                return;
            case 218:
                // Both nested objects are released recursively without null checks and the slots
                // are left set.
                release((ScriptObject) so.slots[1]);
                release((ScriptObject) so.slots[3]);
                return;
            case 220: {
                if ((ScriptObject) so.slots[1] != null) {
                    release((ScriptObject) so.slots[1]);
                    so.slots[1] = null;
                }
                so.slots[0] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[2], container);
                so.slots[2] = null;
                return;
            }
            case 223:
                // Slot 10 follows the same sync, release and notify order as slot 14 in case 123,
                // and is then cleared here.
                syncFromRoot((ScriptObject) so.slots[10]);
                release((ScriptObject) so.slots[10]);
                notifyParents(null, (ScriptObject) so.slots[10]);
                so.slots[10] = null;
                GameUtil.dispose((ScriptObject) so.slots[11]);
                // The slot 13 loop uses the array's length; slot 7 and disposeLayers come last, as
                // in case 123.
                for (int i = 0; i < ((ScriptObject[]) so.slots[13]).length; i++) {
                    ((ScriptObject[]) so.slots[13])[i] = null;
                }
                so.slots[7] = null;
                disposeLayers(so);
                return;
            case 227: {
                so.slots[16] = null;
                // putValue is called with 3 and 220 after slot 16 is cleared and before slot 15
                // goes to applyAtCursor.
                putValue(3, 220, so);
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[15], container);
                so.slots[15] = null;
                GameUtil.releaseView(so);
                return;
            }
            case 229:
                // Only slot 6 is released recursively, with no null check, and it is not cleared.
                release((ScriptObject) so.slots[6]);
                return;
            case 230:
                GameUtil.releaseWidget(so);
                return;
            case 231: {
                // Slots 6, 11, 8 and 9 are released recursively without null checks, so all four
                // must be set; none of them is nulled afterwards.
                release((ScriptObject) so.slots[6]);
                release((ScriptObject) so.slots[11]);
                release((ScriptObject) so.slots[8]);
                release((ScriptObject) so.slots[9]);
                so.slots[18] = null;
                so.slots[14] = null;
                so.slots[15] = null;
                so.slots[17] = null;
                so.slots[16] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                // Slot 12 is passed on before it and slots 13 and 10 are cleared.
                applyAtCursor((ScriptObject) so.slots[12], container);
                so.slots[13] = null;
                so.slots[12] = null;
                so.slots[10] = null;
                // Slot 7 is handed to setChild last and keeps its reference.
                setChild(null, (ScriptObject) so.slots[7]);
                return;
            }
            case 232:
                // Byte payload in slot 2 is reset to 102
                for (int i = 0; i < ((byte[]) so.slots[2]).length; i++) {
                    ((byte[]) so.slots[2])[i] = 102;
                }
                // Slot 9 is the guard, but slot 8 is what goes to applyAtCursor; both are cleared
                // only when slot 9 was set, while slot 3 is cleared always.
                if ((ScriptObject) so.slots[9] != null) {
                    ScriptObject container = getFifteen(GameUtil.getRoot());
                    applyAtCursor((ScriptObject) so.slots[8], container);
                    so.slots[9] = null;
                    so.slots[8] = null;
                }
                so.slots[3] = null;
                return;
            case 235: {
                // The slot 1 array is cleared element by element and slot 0 dropped before slot 2
                // is handed on and cleared along with slot 3.
                for (int i = 0; i < ((ScriptObject[]) so.slots[1]).length; i++) {
                    ((ScriptObject[]) so.slots[1])[i] = null;
                }
                so.slots[0] = null;
                ScriptObject container = getFifteen(GameUtil.getRoot());
                applyAtCursor((ScriptObject) so.slots[2], container);
                so.slots[3] = null;
                so.slots[2] = null;
                return;
            }
            // Any tag without its own case, including unknown ones, gets only the releaseSlot7
            // step.
            default:
                releaseSlot7(so);
                return;
        }
    }

}
