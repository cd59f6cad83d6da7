/*
 * Tears down a record by switching on its integer state code. Each state has a branch that nulls
 * the record's object slots, wipes arrays held in those slots, and passes selected slot records to
 * ScriptRunner helpers and to sibling helpers of this class. Many branches repeat one step: take a
 * record from the root with ScriptRunner.takeRecord(getRoot()), pass a slot's record to transferTo
 * together with it, then null that slot. Some branches call clearDeadSlots again on records held
 * in their slots, so nested records are cleared by their own state's branch. States with no case
 * fall through to releaseAttachment. Of the static fields, only registry is read here.
 */
import java.util.Vector;

public final class BytecodeOptimizer {
    /**
     * Only state 93 reads this record. Its slot 4 must hold a Vector, and registered records are
     * removed from it.
     */
    public static Record registry;
    public static boolean enabled = true;
    public static simcitysocieties midlet;
    public static Object lock;
    public static int[] counters;
    public static boolean dirty;
    public static Record pending;
    public static simcitysocieties app;
    public static short[] shortBuffer;
    public static int depth;

    // Release what a record holds in its slots, depending on its state
    public static void clearDeadSlots(Record rec) {
        // The state code picks exactly one branch, and every branch ends in a return. States 42
        // and 43 leave the record untouched. Any code not listed reaches the default branch.
        switch (rec.state) {
            case 11:
                // Slot 2 holds a byte array. Every byte is overwritten with the constant 102,
                // whatever the array's length, including zero.
                for (int idx = 0; idx < ((byte[]) rec.slots[2]).length; idx++) {
                    ((byte[]) rec.slots[2])[idx] = 102;
                }
                // Slot 9 is only tested here. When it is non-null, the record in slot 8 is the one
                // passed to transferTo, and both slots are then nulled. When slot 9 is null, slot
                // 8 keeps its reference.
                if ((Record) rec.slots[9] != null) {
                    Record r = ScriptRunner.takeRecord(getRoot());
                    ScriptRunner.transferTo((Record) rec.slots[8], r);
                    rec.slots[9] = null;
                    rec.slots[8] = null;
                }
                rec.slots[3] = null;
                return;
            case 20:
                // Exactly four entries are visited, so the arrays in slots 0 and 2 need at least
                // four elements or indexing throws. Each child is cleared recursively before its
                // entry is nulled.
                for (int idx = 0; idx < 4; idx++) {
                    Record child = ((Record[]) rec.slots[0])[idx];
                    if (child != null) {
                        clearDeadSlots(child);
                        ((Record[]) rec.slots[0])[idx] = null;
                    }
                    Record node = ((Record[]) rec.slots[2])[idx];
                    if (node != null) {
                        visitNodes(null, node);
                        ((Record[]) rec.slots[2])[idx] = null;
                    }
                }
                return;
            case 22:
            case 131:
            case 199:
                ScriptRunner.flushRecord(rec);
                // The three arguments are passed exactly as written. They come after flushRecord,
                // so the flush runs first.
                setSlot(25, 6, getRoot());
                return;
            case 23:
            case 87:
                releaseResources(rec);
                return;
            case 25:
            {
                // A single taken record receives both transfers in this branch, first slot 3 and
                // then slot 2. Mode is set to 2 in between, and slot 2 is only nulled after its
                // own transfer.
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[3], r);
                rec.slots[4] = null;
                rec.slots[3] = null;
                rec.mode = 2;
                rec.slots[1] = null;
                ScriptRunner.transferTo((Record) rec.slots[2], r);
                rec.slots[2] = null;
                return;
            }
            // The four states share one step: slot 7 is dropped before cleanupBoard receives the
            // record. State 30 calls cleanupBoard without touching slot 7.
            case 28:
            case 56:
            case 153:
            case 190:
                rec.slots[7] = null;
                ScriptRunner.cleanupBoard(rec);
                return;
            case 30:
                ScriptRunner.cleanupBoard(rec);
                return;
            case 33:
            case 90:
                ScriptRunner.finishRecord(rec);
                return;
            case 37:
            {
                // clearLink below receives slot 13 without a null check, and that slot is never
                // nulled here. The array in slot 10 is cleared entry by entry, so it must be
                // non-null, but it may be empty.
                rec.slots[12] = null;
                rec.slots[7] = null;
                rec.slots[6] = null;
                rec.slots[14] = null;
                clearLink((Record) rec.slots[13]);
                if ((Record) rec.slots[15] != null) {
                    visitNodes(null, (Record) rec.slots[15]);
                    rec.slots[15] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[10]).length; idx++) {
                    ((Record[]) rec.slots[10])[idx] = null;
                }
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[8], r);
                rec.slots[9] = null;
                rec.slots[8] = null;
                return;
            }
            case 40:
            {
                // The array in slot 1 is emptied entry by entry. Slot 4 is nulled only when slot 2
                // held a record, so slot 4 survives if slot 2 was already null.
                for (int idx = 0; idx < ((Record[]) rec.slots[1]).length; idx++) {
                    ((Record[]) rec.slots[1])[idx] = null;
                }
                Record r = ScriptRunner.takeRecord(getRoot());
                if ((Record) rec.slots[2] != null) {
                    ScriptRunner.transferTo((Record) rec.slots[2], r);
                    rec.slots[2] = null;
                    rec.slots[4] = null;
                }
                if ((Record) rec.slots[3] != null) {
                    ScriptRunner.transferTo((Record) rec.slots[3], r);
                    rec.slots[3] = null;
                }
                rec.slots[0] = null;
                return;
            }
            case 42:
            case 43:
                return;
            case 44:
                // setActive(false, ...) is applied to slot 15 only when it holds a record. After
                // that, releaseAttachment runs just as in the default branch.
                if ((Record) rec.slots[15] != null) {
                    ScriptRunner.setActive(false, (Record) rec.slots[15]);
                }
                releaseAttachment(rec);
                return;
            case 46:
                // This follows the same steps as states 54, 120, 168 and 173, but first unlinks
                // the record through ScriptRunner.unlinkRecord.
                ScriptRunner.unlinkRecord(rec);
                visitNodes(null, rec);
                rec.slots[4] = null;
                return;
            case 47:
                ScriptRunner.detachAll(rec);
                return;
            case 52:
            {
                // Slots 6, 10 and 8 are cleared recursively with no null check. Each must hold a
                // record, because the recursive call reads its state at once. Slot 7 goes to
                // visitNodesList last and is not nulled.
                clearDeadSlots((Record) rec.slots[6]);
                clearDeadSlots((Record) rec.slots[10]);
                clearDeadSlots((Record) rec.slots[8]);
                rec.slots[17] = null;
                rec.slots[13] = null;
                rec.slots[14] = null;
                rec.slots[16] = null;
                rec.slots[15] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[11], r);
                rec.slots[12] = null;
                rec.slots[11] = null;
                rec.slots[9] = null;
                ScriptRunner.visitNodesList(null, (Record) rec.slots[7]);
                return;
            }
            case 54:
            case 120:
            case 168:
            case 173:
                visitNodes(null, rec);
                rec.slots[4] = null;
                return;
            case 59:
                // The nested record in slot 22 is visited and dropped first. After slot 21 is
                // nulled, releaseResources does the rest.
                if ((Record) rec.slots[22] != null) {
                    visitNodes(null, (Record) rec.slots[22]);
                    rec.slots[22] = null;
                }
                rec.slots[21] = null;
                releaseResources(rec);
                return;
            case 61:
            case 138:
                // resetRecord's result on the root goes straight to bumpRefs. The cache returned
                // by getOrCreateCache is then passed to resetState3. State 69 runs this same pair.
                ScriptRunner.bumpRefs(ScriptRunner.resetRecord(getRoot()));
                resetState3(getOrCreateCache());
                releaseAttachment(rec);
                return;
            case 64:
            {
                if ((Record) rec.slots[19] != null) {
                    // Entry 0 is removed only when getCount(1, ...) reports more than zero, so an
                    // empty slot-19 record is left as it is. Slot 19 is dropped either way.
                    if (ScriptRunner.getCount(1, (Record) rec.slots[19]) > 0) {
                        ScriptRunner.removeEntry(0, (Record) rec.slots[19]);
                    }
                    rec.slots[19] = null;
                }
                // linkNeighbor is called even when slot 27 is null. Slot 12, by contrast, goes to
                // attachEdge only when it is present.
                linkNeighbor((Record) null, (Record) rec.slots[27]);
                rec.slots[27] = null;
                rec.slots[31] = null;
                rec.slots[33] = null;
                rec.slots[22] = null;
                rec.slots[32] = null;
                rec.slots[21] = null;
                rec.slots[13] = null;
                // Four arrays, in slots 34, 16, 15 and 28, are cleared entry by entry. Each must
                // be non-null, but any of them may be empty.
                for (int idx = 0; idx < ((Record[]) rec.slots[34]).length; idx++) {
                    ((Record[]) rec.slots[34])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[16]).length; idx++) {
                    ((Record[]) rec.slots[16])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[15]).length; idx++) {
                    ((Record[]) rec.slots[15])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[28]).length; idx++) {
                    ((Record[]) rec.slots[28])[idx] = null;
                }
                rec.slots[23] = null;
                rec.slots[24] = null;
                rec.slots[25] = null;
                if ((Record) rec.slots[29] != null) {
                    clearLink((Record) rec.slots[29]);
                    rec.slots[29] = null;
                }
                rec.slots[35] = null;
                rec.slots[30] = null;
                if ((Record) rec.slots[12] != null) {
                    attachEdge((Edge) null, (Record) rec.slots[12]);
                    rec.slots[12] = null;
                }
                rec.slots[14] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[17], r);
                rec.slots[18] = null;
                rec.slots[17] = null;
                // finishRecord runs only after every slot above has been cleared and slot 17 has
                // been transferred.
                ScriptRunner.finishRecord(rec);
                return;
            }
            case 67:
                ScriptRunner.flushRecord(rec);
                return;
            case 69:
            {
                if ((Record) rec.slots[13] != null) {
                    // updateEnabled(false, rec) is called only when slot 13 is running and slot 14
                    // is complete, both conditions together. In every case slot 13 then passes
                    // through fillRemaining, a recursive clear and visitNodes, in that order.
                    if (ScriptRunner.isRunning((Record) rec.slots[13]) && isComplete((Record) rec.slots[14])) {
                        updateEnabled(false, rec);
                    }
                    ScriptRunner.fillRemaining((Record) rec.slots[13]);
                    clearDeadSlots((Record) rec.slots[13]);
                    visitNodes(null, (Record) rec.slots[13]);
                }
                releaseLinks(rec);
                if ((Record) rec.slots[10] != null) {
                    // Each of the records in slots 10 and 18 is first removed as a child of rec,
                    // then passed to releaseChildren2, then nulled.
                    removeChild((Record) rec.slots[10], rec);
                    ScriptRunner.releaseChildren2((Record) rec.slots[10]);
                    rec.slots[10] = null;
                }
                if ((Record) rec.slots[18] != null) {
                    removeChild((Record) rec.slots[18], rec);
                    ScriptRunner.releaseChildren2((Record) rec.slots[18]);
                    rec.slots[18] = null;
                }
                releaseSlots(false, rec);
                // Slot 16 goes to releaseChildren2 whether or not it is null, and it is not nulled
                // afterwards. Slot 15 is only removed as a child, without releaseChildren2.
                ScriptRunner.releaseChildren2((Record) rec.slots[16]);
                if ((Record) rec.slots[15] != null) {
                    removeChild((Record) rec.slots[15], rec);
                    rec.slots[15] = null;
                }
                ScriptRunner.releaseChildren2((Record) rec.slots[11]);
                rec.slots[19] = null;
                // resetRecord's result is reused. After bumpRefs, its slot 1 must hold a record,
                // and that record's slot 0 is transferred out only when it is set.
                Record root = ScriptRunner.resetRecord(getRoot());
                ScriptRunner.bumpRefs(root);
                Record child = (Record) root.slots[1];
                if ((Record) child.slots[0] != null) {
                    Record r = ScriptRunner.takeRecord(getRoot());
                    ScriptRunner.transferTo((Record) child.slots[0], r);
                    child.slots[0] = null;
                }
                // The cache reset and the clearing of slot 7 both happen before the final
                // flushRecord.
                resetState3(getOrCreateCache());
                rec.slots[7] = null;
                ScriptRunner.flushRecord(rec);
                return;
            }
            case 71:
            {
                rec.slots[0] = null;
                // Slot 0 is dropped before the transfer. Slot 2 is dropped after it, so it still
                // holds its value while transferTo runs.
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[1], r);
                rec.slots[1] = null;
                rec.slots[2] = null;
                return;
            }
            case 75:
                rec.slots[14] = null;
                rec.slots[13] = null;
                ScriptRunner.finishRecord(rec);
                return;
            case 76:
            {
                // Slot 6 is visited only when it is set, but it is nulled in every case.
                if ((Record) rec.slots[6] != null) {
                    visitNodes(null, (Record) rec.slots[6]);
                }
                rec.slots[6] = null;
                rec.slots[5] = null;
                // Slots 4 and 3 each go to their own record taken from the root, so takeRecord is
                // called twice here.
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[4], r);
                rec.slots[4] = null;
                Record place = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[3], place);
                rec.slots[3] = null;
                rec.slots[1] = null;
                rec.slots[2] = null;
                return;
            }
            case 78:
                // This works like states 28, 56, 153 and 190, with one added step: slot 11 is
                // nulled after cleanupBoard.
                rec.slots[7] = null;
                ScriptRunner.cleanupBoard(rec);
                rec.slots[11] = null;
                return;
            case 82:
                releaseNested((Record) rec.slots[1]);
                return;
            case 88:
            {
                // Entry 1 of the slot-2 array gets resetRange(2, 0, ...) and tick(0, 0, ...)
                // before the loop. This order matters, because the loop nulls that same entry.
                if (((Record[]) rec.slots[2])[1] != null) {
                    ScriptRunner.resetRange(2, 0, ((Record[]) rec.slots[2])[1]);
                    ScriptRunner.tick(0, 0, ((Record[]) rec.slots[2])[1]);
                }
                // Exactly two entries of the arrays in slots 0 and 2 are handled. Any slot-2 entry
                // that is present goes through fillRemaining before it is nulled.
                for (int idx = 0; idx < 2; idx++) {
                    ((Record[]) rec.slots[0])[idx] = null;
                    if (((Record[]) rec.slots[2])[idx] != null) {
                        ScriptRunner.fillRemaining(((Record[]) rec.slots[2])[idx]);
                        ((Record[]) rec.slots[2])[idx] = null;
                    }
                }
                rec.slots[3] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[1], r);
                rec.slots[1] = null;
                return;
            }
            case 91:
                rec.slots[7] = null;
                ScriptRunner.flushRecord(rec);
                return;
            case 93:
                // A registered record is removed from the Vector in registry's slot 4 and keeps
                // its own slot 4. Vector.removeElement removes only the first equal element and
                // does nothing if the record is absent. An unregistered record instead has its
                // slot 4 nulled. Both paths set mode to 0.
                if (ScriptRunner.isRegistered(rec)) {
                    ((Vector) registry.slots[4]).removeElement(rec);
                    rec.mode = 0;
                    return;
                }
                rec.slots[4] = null;
                rec.mode = 0;
                return;
            case 99:
            {
                // clearLink and visitNodes are each guarded by a null check here. Slot 0 is
                // transferred without one.
                if ((Record) rec.slots[1] != null) {
                    clearLink((Record) rec.slots[1]);
                    rec.slots[1] = null;
                }
                if ((Record) rec.slots[2] != null) {
                    visitNodes(null, (Record) rec.slots[2]);
                    rec.slots[2] = null;
                }
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[0], r);
                rec.slots[0] = null;
                return;
            }
            case 110:
                for (int idx = 0; idx < ((Record[]) rec.slots[12]).length; idx++) {
                    ((Record[]) rec.slots[12])[idx] = null;
                }
                ScriptRunner.finishRecord(rec);
                return;
            case 118:
                rec.slots[13] = null;
                rec.slots[12] = null;
                releaseAttachment(rec);
                return;
            case 123:
            {
                // Slot 4 holds an Edge array, not a Record array. The record itself is passed to
                // visitNodes and then to fillRemaining, after its own slots have been cleared.
                for (int idx = 0; idx < ((Edge[]) rec.slots[4]).length; idx++) {
                    ((Edge[]) rec.slots[4])[idx] = null;
                }
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[7], r);
                rec.slots[7] = null;
                rec.slots[8] = null;
                rec.slots[9] = null;
                rec.slots[6] = null;
                visitNodes(null, rec);
                ScriptRunner.fillRemaining(rec);
                return;
            }
            case 125:
                // Slots 1 and 3 are cleared recursively but keep their references. Both must be
                // non-null.
                clearDeadSlots((Record) rec.slots[1]);
                clearDeadSlots((Record) rec.slots[3]);
                return;
            case 130:
            {
                if ((Record) rec.slots[2] != null) {
                    visitNodes(null, (Record) rec.slots[2]);
                    rec.slots[2] = null;
                }
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[1], r);
                rec.slots[1] = null;
                return;
            }
            case 136:
            {
                // Slot 0 must hold a record, because its slot 8 is written right after
                // linkNeighbor. Slot 0 is left in place, and slot 1 is dropped.
                Record n1 = (Record) rec.slots[0];
                linkNeighbor((Record) null, n1);
                n1.slots[8] = null;
                rec.slots[1] = null;
                return;
            }
            case 141:
            {
                for (int idx = 0; idx < ((Record[]) rec.slots[1]).length; idx++) {
                    ((Record[]) rec.slots[1])[idx] = null;
                }
                rec.slots[0] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[2], r);
                rec.slots[3] = null;
                rec.slots[2] = null;
                return;
            }
            case 145:
                // clearLink runs only when slot 8 is set. detachAll runs in every case, as it does
                // for state 47.
                if ((Record) rec.slots[8] != null) {
                    clearLink((Record) rec.slots[8]);
                    rec.slots[8] = null;
                }
                ScriptRunner.detachAll(rec);
                return;
            case 148:
                releaseResources(rec);
                return;
            case 155:
                rec.slots[12] = null;
                rec.slots[15] = null;
                rec.slots[13] = null;
                ScriptRunner.finishRecord(rec);
                return;
            case 158:
            {
                rec.slots[14] = null;
                rec.slots[11] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[10], r);
                rec.slots[10] = null;
                releaseAttachment(rec);
                return;
            }
            case 159:
                // rebuildList receives slot 5 only when it is set, and slot 5 is never nulled
                // here.
                if ((Record) rec.slots[5] != null) {
                    rebuildList((Record) rec.slots[5]);
                }
                releaseAttachment(rec);
                return;
            case 175:
                // Index math for the 3 by 3 loop. Slots 27 and 19 use 3*row+col, which reaches 8,
                // so they need nine entries. Slots 18, 24 and 17 use 2*row+col, which reaches 5.
                // Slot 23 uses row, and slot 21 uses its first three entries. For example, row 2
                // and col 1 give cell 7 in slots 27 and 19, and index 5 in slots 18, 24 and 17.
                for (int idx = 0; idx < 3; idx++) {
                    ((Record[]) rec.slots[21])[idx] = null;
                }
                for (int row = 0; row < 3; row++) {
                    int base3 = 3 * row;
                    for (int col = 0; col < 3; col++) {
                        Record[] cells = (Record[]) rec.slots[27];
                        int cell = base3 + col;
                        cells[cell] = null;
                        ((Record[]) rec.slots[19])[cell] = null;
                    }
                    int base2 = 2 * row;
                    for (int col = 0; col < 2; col++) {
                        ((Record[]) rec.slots[18])[base2 + col] = null;
                    }
                    int pairBase = 2 * row;
                    for (int col = 0; col < 2; col++) {
                        Record[] cells = (Record[]) rec.slots[24];
                        int cell = pairBase + col;
                        cells[cell] = null;
                        ((Record[]) rec.slots[17])[cell] = null;
                    }
                    ((Record[]) rec.slots[23])[row] = null;
                }
                rec.slots[14] = null;
                rec.slots[15] = null;
                rec.slots[22] = null;
                rec.slots[20] = null;
                rec.slots[26] = null;
                rec.slots[25] = null;
                ScriptRunner.finishRecord(rec);
                return;
            case 179:
                if ((Record) rec.slots[17] != null) {
                    // The offset is lowered by 4 and cast to short. For example, an offset of 10
                    // is passed as 6. Values that do not fit in a short wrap around when cast.
                    ScriptRunner.setRange(getBase((Record) rec.slots[17]), (short) (getOffset((Record) rec.slots[17]) - 4), (Record) rec.slots[17]);
                }
                // The Building arrays need at least eight entries in slot 21 and one in slot 20.
                for (int idx = 0; idx < 8; idx++) {
                    ((Building[]) rec.slots[21])[idx] = null;
                }
                for (int idx = 0; idx < 1; idx++) {
                    ((Building[]) rec.slots[20])[idx] = null;
                }
                rec.slots[22] = null;
                rec.slots[23] = null;
                releaseResources(rec);
                return;
            case 185:
                clearDeadSlots((Record) rec.slots[6]);
                return;
            case 191:
                // Nine entries are cleared in each of four parallel arrays. Slot 17 must hold a
                // record, since its slot 9 is written right after the loop.
                for (int idx = 0; idx < 9; idx++) {
                    ((Building[]) rec.slots[11])[idx] = null;
                    ((Record[]) rec.slots[22])[idx] = null;
                    ((Record[]) rec.slots[21])[idx] = null;
                    ((Record[]) rec.slots[20])[idx] = null;
                }
                ((Record) rec.slots[17]).slots[9] = null;
                rec.slots[14] = null;
                rec.slots[12] = null;
                rec.slots[13] = null;
                rec.slots[19] = null;
                if ((Record) rec.slots[25] != null) {
                    clearLink((Record) rec.slots[25]);
                    rec.slots[25] = null;
                }
                rec.slots[24] = null;
                rec.slots[23] = null;
                rec.slots[15] = null;
                rec.slots[16] = null;
                releaseAttachment(rec);
                return;
            case 193:
            {
                rec.slots[7] = null;
                for (int idx = 0; idx < ((Record[]) rec.slots[10]).length; idx++) {
                    ((Record[]) rec.slots[10])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[16]).length; idx++) {
                    ((Record[]) rec.slots[16])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[9]).length; idx++) {
                    ((Record[]) rec.slots[9])[idx] = null;
                }
                rec.slots[8] = null;
                rec.slots[15] = null;
                // When an owner sits in slot 18, detachOwner(rec) runs before the owner is
                // touched. The owner's slot 1 is then dropped, resetRange(0, -1, owner) runs, and
                // clearLink runs last, before slot 18 is nulled.
                if ((Record) rec.slots[18] != null) {
                    ScriptRunner.detachOwner(rec);
                    Record owner = (Record) rec.slots[18];
                    owner.slots[1] = null;
                    ScriptRunner.resetRange(0, -1, owner);
                    clearLink((Record) rec.slots[18]);
                    rec.slots[18] = null;
                }
                rec.slots[17] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[14], r);
                rec.slots[14] = null;
                for (int idx = 0; idx < ((Record[]) rec.slots[11]).length; idx++) {
                    ((Record[]) rec.slots[11])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[12]).length; idx++) {
                    ((Record[]) rec.slots[12])[idx] = null;
                }
                for (int idx = 0; idx < ((Record[]) rec.slots[13]).length; idx++) {
                    ((Record[]) rec.slots[13])[idx] = null;
                }
                if ((Record) rec.slots[20] != null) {
                    clearLink((Record) rec.slots[20]);
                    rec.slots[20] = null;
                }
                rec.slots[19] = null;
                return;
            }
            case 194:
                clearPending(rec);
                return;
            case 200:
                // Unlike states 125 and 185, both recursive calls here are null-checked. Slots 3
                // and 5 are then dropped together with slot 6.
                if ((Record) rec.slots[3] != null) {
                    clearDeadSlots((Record) rec.slots[3]);
                }
                if ((Record) rec.slots[5] != null) {
                    clearDeadSlots((Record) rec.slots[5]);
                }
                rec.slots[3] = null;
                rec.slots[5] = null;
                rec.slots[6] = null;
                return;
            case 206:
            {
                rec.slots[0] = null;
                // Slot 1 holds a Building array, and every one of its entries is nulled.
                for (int idx = 0; idx < ((Building[]) rec.slots[1]).length; idx++) {
                    ((Building[]) rec.slots[1])[idx] = null;
                }
                rec.slots[4] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[2], r);
                rec.slots[2] = null;
                rec.slots[3] = null;
                return;
            }
            case 207:
            {
                // Slot 2 is cleared recursively only when it is set. Slots 5 and 4 each go to
                // their own taken record.
                if ((Record) rec.slots[2] != null) {
                    clearDeadSlots((Record) rec.slots[2]);
                    rec.slots[2] = null;
                }
                rec.slots[1] = null;
                rec.slots[3] = null;
                rec.slots[9] = null;
                rec.slots[6] = null;
                rec.slots[7] = null;
                rec.slots[8] = null;
                Record r = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[5], r);
                rec.slots[5] = null;
                Record child = ScriptRunner.takeRecord(getRoot());
                ScriptRunner.transferTo((Record) rec.slots[4], child);
                rec.slots[4] = null;
                return;
            }
            default:
                // This also covers state codes the switch does not list, so a record with any
                // unknown code still has releaseAttachment run on it.
                releaseAttachment(rec);
                return;
        }
    }
}
