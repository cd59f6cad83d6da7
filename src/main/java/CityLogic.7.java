/*
 * Tears down a task according to its kind: releaseFrame switches on identityMode, nulls the slots
 * that kind keeps and runs that kind's teardown helpers. Shared parts go to
 * CityUtil.updateIfNotNull together with a pool looked up from getSlot15(getRootNode()) at that
 * point. Kinds that own child tasks call releaseFrame on those children, so nested tasks are torn
 * down before their holder's references go. linkNode(null, ...) detaches a task from what it was
 * linked to, and kinds with no case of their own fall to clearOverlay.
 */
import java.util.Vector;

public final class CityLogic {

    // Drops the references a task holds, according to its kind, and hands shared parts back to their pool.
    public static void releaseFrame(PlaybackTask task) {
        // Each case reads the slots by the layout its kind uses; if a task's slots do not match
        // its identityMode, the casts below throw ClassCastException.
        switch (task.identityMode) {
            case 147:
                // The resource is unlinked before the task itself is detached with linkNode(null,
                // task).
                unlinkResource(task);
                linkNode(null, task);
                // Returning here has the same effect as break, since nothing runs after the
                // switch.
                return;
            case 45:
                // Slot 16 is read and cast again for each use; getChildAt receives the two short
                // values read from that same task, then the task.
                if ((PlaybackTask) task.slots[16] != null) {
                    getChildAt(CityUtil.getShortB((PlaybackTask) task.slots[16]), (short) (CityUtil.getShortC((PlaybackTask) task.slots[16]) - 0), (PlaybackTask) task.slots[16]);
                }
                // The counts 8 and 1 are fixed, so these arrays must hold at least that many
                // entries or the loops throw ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 8; i++)
                    ((Table[]) task.slots[20])[i] = null;
                for (int i = 0; i < 1; i++)
                    ((Table[]) task.slots[19])[i] = null;
                task.slots[21] = null;
                task.slots[22] = null;
                CityUtil.resetState2(task);
                return;
            case 101:
                clearSubitems(task);
                break;
            case 204:
            {
                task.slots[0] = null;
                // This loop uses the array's own length, so any size works; only the entries are
                // cleared, and the array stays in slot 1.
                for (int i = 0; i < ((Table[]) task.slots[1]).length; i++) {
                    ((Table[]) task.slots[1])[i] = null;
                }
                task.slots[4] = null;
                // This pool variable lives only inside the braces of this case.
                PlaybackTask pool = getSlot15(getRootNode());
                // Slot 2 is handed to the pool before it is cleared; clearing it first would lose
                // the part.
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[2], pool);
                task.slots[2] = null;
                task.slots[3] = null;
                break;
            }
            case 110:
            case 150:
                // Kinds 110 and 150 share this teardown: the root's child frame is closed, the
                // shared city updated, then the task's overlay cleared.
                closeFrame(CityUtil.getChildTwenty(getRootNode()));
                updateAfterOp(CityUtil.getSharedCity());
                clearOverlay(task);
                break;
            // Kind 166 holds nothing that needs releasing.
            case 166:
                break;
            case 208:
                clearSubitems(task);
                break;
            case 210:
                // The owner is another task, so this case also clears state on the owner: its
                // selection and its slot 8.
                PlaybackTask owner = (PlaybackTask) task.slots[0];
                CityUtil.setSelection(null, owner);
                owner.slots[8] = null;
                task.slots[1] = null;
                break;
            case 175:
                task.slots[13] = null;
                task.slots[10] = null;
                // Declared without braces, this variable's scope runs to the end of the switch
                // block, so the later cases assign to it with pool = and look the pool up again
                // each time.
                PlaybackTask pool = getSlot15(getRootNode());
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[9], pool);
                clearOverlay(task);
                break;
            case 158:
                // Child tasks are released recursively, each only if present, and the slots are
                // cleared afterwards.
                if ((PlaybackTask) task.slots[3] != null) releaseFrame((PlaybackTask) task.slots[3]);
                if ((PlaybackTask) task.slots[5] != null) releaseFrame((PlaybackTask) task.slots[5]);
                task.slots[3] = null;
                task.slots[5] = null;
                task.slots[6] = null;
                break;
            case 104:
                // The task in slot 13 has its flag turned off before the overlay is cleared.
                if ((PlaybackTask) task.slots[13] != null) setFlag(false, (PlaybackTask) task.slots[13]);
                clearOverlay(task);
                break;
            case 52:
            	task.slots[7] = null;
        		// Three task arrays are emptied entry by entry; the arrays themselves stay in
        		// their slots.
        		for(int i = 0; i < ((PlaybackTask[]) task.slots[10]).length; i++) {
        			((PlaybackTask[]) task.slots[10])[i] = null;
        		}
        		for(int i = 0; i < ((PlaybackTask[]) task.slots[13]).length; i++) {
        			((PlaybackTask[]) task.slots[13])[i] = null;
        		}
        		for(int i = 0; i < ((PlaybackTask[]) task.slots[9]).length; i++) {
        			((PlaybackTask[]) task.slots[9])[i] = null;
        		}
        		task.slots[8] = null;
        		task.slots[12] = null;
        		pool = getSlot15(getRootNode());
        		CityUtil.updateIfNotNull((PlaybackTask) task.slots[11], pool);
        		task.slots[11] = null;
        		// The task in slot 15 is cleared through CityUtil.clearSlot before this task drops
        		// it.
        		if ((PlaybackTask) task.slots[15] != null) {
        			CityUtil.clearSlot((PlaybackTask) task.slots[15]);
        			task.slots[15] = null;
        		}
        		task.slots[14] = null;
        		break;
            case 7:
            {
            	// The task in slot 21 is unlinked before its reference is dropped.
            	if ((PlaybackTask) task.slots[21] != null) {
            		linkNode(null, (PlaybackTask) task.slots[21]);
            		task.slots[21] = null;
            	}
            	task.slots[20] = null;
            	CityUtil.resetState2(task);
            	break;
            }
            // These four kinds hold only slot 7 beyond what CityUtil.cleanup handles.
            case 64:
            case 62:
            case 6:
            case 179:
            	task.slots[7] = null;
            	CityUtil.cleanup(task);
            	break;
            // Kind 169 is the same as the four kinds above, plus slot 10.
            case 169:
            	task.slots[7] = null;
            	CityUtil.cleanup(task);
            	task.slots[10] = null;
            	break;
            case 31:
            	CityUtil.cleanup(task);
            	break;
            case 82:
            	// Slot 6 is passed straight on, so for kind 82 it must hold a task.
            	releaseFrame((PlaybackTask) task.slots[6]);
            	break;
            // Kind 199 holds nothing that needs releasing.
            case 199:
            	break;
            case 186:
            {
            	// When hasChildOfKind is true, the task is taken out of the Vector in root slot 4;
            	// removeElement drops the first equal entry and leaves the Vector unchanged if the
            	// task is not there. Otherwise the task's own slot 4 is cleared. Both paths reset
            	// index to 0.
            	boolean hasChild = hasChildOfKind(task);
            	if(hasChild) {
            		((Vector)CityUtil.root.slots[4]).removeElement(task);
            		task.index = 0;
            	}else{
            		task.slots[4] = null;
            		task.index = 0;
            	}
            	break;
            }
            case 142:
            	// Both parts are released recursively, and both slots must hold tasks.
            	releaseFrame((PlaybackTask) task.slots[1]);
            	releaseFrame((PlaybackTask) task.slots[3]);
            	break;
            case 189:
            	// Each byte is overwritten with the fixed value 102, so the array stays in slot 2
            	// for reuse.
            	for(int i = 0; i < ((byte[]) task.slots[2]).length; i++) {
            		((byte[]) task.slots[2])[i] = 102;
            	}
            	// Slot 8 goes back to the pool only when slot 9 is set, and the two are cleared
            	// together; if slot 9 is null, slot 8 is kept.
            	if ((PlaybackTask) task.slots[9] != null) {
            		pool = getSlot15(getRootNode());
            		CityUtil.updateIfNotNull((PlaybackTask) task.slots[8], pool);
            		task.slots[9] = null;
            		task.slots[8] = null;
            	}
            	task.slots[3] = null;
            	break;
            case 153:
            	if ((PlaybackTask) task.slots[8] != null) {
            		CityUtil.clearSlot((PlaybackTask) task.slots[8]);
            		task.slots[8] = null;
            	}
            	CityUtil.releaseBuffers(task);
            	break;
            case 24:
            {
                if ((PlaybackTask) task.slots[13] != null) {
                	// This check runs while slot 13 is still attached; if it is pure and slot 14
                	// is inactive, the task is powered off.
                	if (isPure((PlaybackTask) task.slots[13]) && CityUtil.isInactive((PlaybackTask) task.slots[14])) {
            			CityUtil.setPowered(false, task);
            		}
            		// The part in slot 13 is detached, released recursively, then unlinked, in
            		// that order.
            		CityUtil.detach((PlaybackTask) task.slots[13]);
            		releaseFrame((PlaybackTask) task.slots[13]);
            		linkNode(null, (PlaybackTask) task.slots[13]);
                }
                CityUtil.releaseSlot(task);
                if ((PlaybackTask) task.slots[10] != null) {
                	// This task is removed from the node in slot 10 before that node is released;
                	// slot 18 is handled the same way below.
                	removeChild((PlaybackTask) task.slots[10], task);
                	CityUtil.releaseNode((PlaybackTask) task.slots[10]);
                	task.slots[10] = null;
                }
                if ((PlaybackTask) task.slots[18] != null) {
                	removeChild((PlaybackTask) task.slots[18], task);
                	CityUtil.releaseNode((PlaybackTask) task.slots[18]);
                	task.slots[18] = null;
                }
                cleanupPending(false, task);
                // The node in slot 16 is released but stays in its slot, as does the one in slot
                // 11 below.
                CityUtil.releaseNode((PlaybackTask) task.slots[16]);
                if ((PlaybackTask) task.slots[15] != null) {
                	removeChild((PlaybackTask) task.slots[15], task);
                	task.slots[15] = null;
                }
                CityUtil.releaseNode((PlaybackTask) task.slots[11]);
                task.slots[19] = null;
                // The root's child frame is closed, then the frame held in its slot 1 has its slot
                // 0 part handed to the pool.
                PlaybackTask rootChild = CityUtil.getChildTwenty(getRootNode());
                closeFrame(rootChild);
                PlaybackTask frame = (PlaybackTask) ((PlaybackTask) rootChild.slots[1]);
                if ((PlaybackTask) frame.slots[0] != null) {
                	pool = getSlot15(getRootNode());
                	CityUtil.updateIfNotNull((PlaybackTask) frame.slots[0], pool);
                	frame.slots[0] = null;
                }
                // The shared city is updated only after the root's frame has been closed and
                // emptied.
                updateAfterOp(CityUtil.getSharedCity());
                task.slots[7] = null;
                // Slot 7 is cleared first, and releaseResources2 runs as the final step of this
                // kind.
                releaseResources2(task);
                break;
            }
            case 173:
            	for(int i = 0; i < ((PlaybackTask[]) task.slots[12]).length; i++) {
            		((PlaybackTask[]) task.slots[12])[i] = null;
            	}
            	clearSubitems(task);
            	break;
            case 113:
            	task.slots[12] = null;
        		task.slots[15] = null;
        		task.slots[13] = null;
        		clearSubitems(task);
        		break;
            case 171:
            {
            	// Each of the four arrays is cleared at indices 0 to 8, so all four must hold at
            	// least 9 entries.
            	for(int i = 0; i < 9; i++) {
            		((Table[]) task.slots[10])[i] = null;
            		((PlaybackTask[]) task.slots[21])[i] = null;
            		((PlaybackTask[]) task.slots[20])[i] = null;
            		((PlaybackTask[]) task.slots[19])[i] = null;
            	}
            	((PlaybackTask) (task.slots[16])).slots[7] = null;
            	// Before these slots are cleared, the task in slot 16 has its own slot 7 cleared
            	// as well.
            	task.slots[13] = null;
            	task.slots[11] = null;
            	task.slots[12] = null;
            	task.slots[18] = null;
            	if ((PlaybackTask) task.slots[24] != null) {
            		CityUtil.clearSlot((PlaybackTask) task.slots[24]);
            		task.slots[24] = null;
            	}
            	task.slots[23] = null;
            	task.slots[22] = null;
            	task.slots[14] = null;
            	task.slots[15] = null;
            	clearOverlay(task);
            	break;
            }
            case 170:
            {
            	// Indices 0 to 3: children in slot 0 are released recursively and then removed,
            	// while children in slot 2 are only unlinked; empty entries are skipped.
            	for(int i = 0; i < 4; i++) {
            		PlaybackTask child = ((PlaybackTask[]) task.slots[0])[i];
            		if(child != null) {
            			releaseFrame(child);
            			((PlaybackTask[]) task.slots[0])[i] = null;
            		}
            		child = ((PlaybackTask[]) task.slots[2])[i];
            		if(child != null) {
            			linkNode(null, child);
            			((PlaybackTask[]) task.slots[2])[i] = null;
            		}
            	}
            	break;
            }
            case 207:
            {
            	// The entries are cleared but the array stays in slot 1; slot 2 goes back to the
            	// pool before it is cleared.
            	for(int i = 0; i < ((PlaybackTask[]) task.slots[1]).length; i++) {
            		((PlaybackTask[]) task.slots[1])[i] = null;
            		
            	}
            	task.slots[0] = null;
            	pool = getSlot15(getRootNode());
            	CityUtil.updateIfNotNull((PlaybackTask) task.slots[2], pool);
            	task.slots[3] = null;
            	task.slots[2] = null;
            	break;
            }
            case 117:
            {
            	for(int i = 0; i < ((PlaybackTask[]) task.slots[1]).length; i++) {
            		((PlaybackTask[]) task.slots[1])[i] = null;
            		
            	}
            	// One pool lookup serves both parts; slot 4 is cleared only together with a
            	// present slot 2.
            	pool = getSlot15(getRootNode());
            	if ((PlaybackTask) task.slots[2] != null) {
            		CityUtil.updateIfNotNull((PlaybackTask) task.slots[2], pool);
            		task.slots[2] = null;
            		task.slots[4] = null;
            	}
            	if ((PlaybackTask) task.slots[3] != null) {
            		CityUtil.updateIfNotNull((PlaybackTask) task.slots[3], pool);
            		task.slots[3] = null;
            	}
            	task.slots[0] = null;
            	break;
            }
            case 123:
            {
            	// Two parts, slots 3 and 2, go back to the same pool, each before its slot is
            	// cleared.
            	pool = getSlot15(getRootNode());
            	CityUtil.updateIfNotNull((PlaybackTask) task.slots[3], pool);
            	task.slots[4] = null;
            	task.slots[3] = null;

            	// The task's index is set to 2 while its slots are cleared.
            	task.index = 2;
            	task.slots[1] = null;
            	CityUtil.updateIfNotNull((PlaybackTask) task.slots[2], pool);
            	task.slots[2] = null;
            	break;
            }
            case 79:
            {
            	if ((PlaybackTask) task.slots[2] != null) {
            		linkNode(null, (PlaybackTask) task.slots[2]);
            		task.slots[2] = null;
            	}
            	pool = getSlot15(getRootNode());
            	CityUtil.updateIfNotNull((PlaybackTask) task.slots[1], pool);
            	task.slots[1] = null;
            	break;
            }
            case 71:
            case 111:
            	case 130:
            {
            	releaseResources2(task);
            	// After releaseResources2, the root node also gets setSlot(25, 6, ...), so these
            	// kinds change root state as well.
            	setSlot(25, 6, getRootNode());
            	break;
            }
            case 137:
            	CityUtil.resetState2(task);
            	break;
            case 201:
            {
            	// Slot 20 is cleared at indices 0 to 2.
            	for(int i = 0; i < 3; i++) {
            		((PlaybackTask[]) task.slots[20])[i] = null;
            	}
            	// Rows of 3 cover indices 0 to 8 of slots 26 and 18, e.g. i = 2, col = 2 gives 3 *
            	// 2 + 2 = 8; rows of 2 cover 0 to 5 of slots 17, 23 and 16, e.g. i = 2, col = 1
            	// gives 5; slot 22 takes index i.
            	for(int i = 0; i < 3; i++) {
            		for(int col = 0; col < 3; col++) {
            			((PlaybackTask[]) task.slots[26])[3 * i + col] = null;
            			((PlaybackTask[]) task.slots[18])[3 * i + col] = null;
            		}
            		for(int col = 0; col < 2; col++) {
            			((PlaybackTask[]) task.slots[17])[2 * i + col] = null;
            		}
            		for(int col = 0; col < 2; col++) {
            			((PlaybackTask[]) task.slots[23])[2 * i + col] = null;
            			((PlaybackTask[]) task.slots[16])[2 * i + col] = null;
            		}
            		((PlaybackTask[]) task.slots[22])[i] = null;
            	}
            	task.slots[13] = null;
            	task.slots[14] = null;
            	task.slots[21] = null;
            	task.slots[19] = null;
            	task.slots[25] = null;
            	task.slots[24] = null;
            	clearSubitems(task);
            	break;
            }
            case 205:
            {
            	// The part in slot 1 is released recursively only if present; slot 3 goes back to
            	// the pool afterwards.
            	if ((PlaybackTask)task.slots[1] != null) {
            		releaseFrame((PlaybackTask)task.slots[1]);
            		task.slots[1] = null;
            	}
            	task.slots[2] = null;
            	task.slots[7] = null;
            	task.slots[4] = null;
            	task.slots[5] = null;
            	task.slots[6] = null;
            	pool = getSlot15(getRootNode());
            	CityUtil.updateIfNotNull((PlaybackTask) task.slots[3], pool);
            	task.slots[3] = null;
            	break;
            }
            // These kinds only need the task itself detached.
            case 22:
            case 49:
            case 56:
            case 115:
                linkNode(null, task);
                break;
            case 43:
            {
                // The assets are cleared and slot 7 goes back to the pool; the task itself is
                // unlinked and detached last.
                for (int i = 0; i < ((Asset[]) task.slots[4]).length; i++) {
                    ((Asset[]) task.slots[4])[i] = null;
                }
                pool = getSlot15(getRootNode());
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[7], pool);
                task.slots[7] = null;
                task.slots[8] = null;
                task.slots[9] = null;
                task.slots[6] = null;
                linkNode(null, task);
                CityUtil.detach(task);
                break;
            }
            case 47:
                CityUtil.releaseBuffers(task);
                break;
            case 50:
                releaseResources2(task);
                break;
            case 53:
                // Slot 1's part is released through releaseNested, and the slot itself is left in
                // place.
                releaseNested((PlaybackTask) task.slots[1]);
                break;
            case 66:
            {
                task.slots[0] = null;
                pool = getSlot15(getRootNode());
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[1], pool);
                task.slots[1] = null;
                task.slots[2] = null;
                break;
            }
            case 69:
            case 178:
                CityUtil.resetState2(task);
                break;
            case 81:
            {
                // The counter on slot 19 is reset to 0 only when getCounter(1, ...) is above 0,
                // and this happens before the slot is dropped.
                if (getCounter(1, (PlaybackTask) task.slots[19]) > 0) {
                    CityUtil.setCounter(0, (PlaybackTask) task.slots[19]);
                }
                task.slots[19] = null;
                // The selection on the task in slot 27 is cleared before this task lets go of it.
                CityUtil.setSelection(null, (PlaybackTask) task.slots[27]);
                task.slots[27] = null;
                task.slots[31] = null;
                task.slots[33] = null;
                task.slots[22] = null;
                task.slots[32] = null;
                task.slots[21] = null;
                task.slots[13] = null;
                for (int i = 0; i < ((PlaybackTask[]) task.slots[34]).length; i++) {
                    ((PlaybackTask[]) task.slots[34])[i] = null;
                }
                for (int i = 0; i < ((PlaybackTask[]) task.slots[16]).length; i++) {
                    ((PlaybackTask[]) task.slots[16])[i] = null;
                }
                for (int i = 0; i < ((PlaybackTask[]) task.slots[15]).length; i++) {
                    ((PlaybackTask[]) task.slots[15])[i] = null;
                }
                for (int i = 0; i < ((PlaybackTask[]) task.slots[28]).length; i++) {
                    ((PlaybackTask[]) task.slots[28])[i] = null;
                }
                task.slots[23] = null;
                task.slots[24] = null;
                task.slots[25] = null;
                if ((PlaybackTask) task.slots[29] != null) {
                    CityUtil.clearSlot((PlaybackTask) task.slots[29]);
                    task.slots[29] = null;
                }
                task.slots[35] = null;
                task.slots[30] = null;
                // The task in slot 12 has its asset set to null before it is dropped.
                if ((PlaybackTask) task.slots[12] != null) {
                    CityUtil.attachAsset((Asset) null, (PlaybackTask) task.slots[12]);
                    task.slots[12] = null;
                }
                task.slots[14] = null;
                pool = getSlot15(getRootNode());
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[17], pool);
                task.slots[18] = null;
                task.slots[17] = null;
                clearSubitems(task);
                break;
            }
            case 87:
                task.slots[11] = null;
                task.slots[10] = null;
                clearOverlay(task);
                break;
            case 89:
                // Kind 89 hands its whole teardown to shutdown.
                shutdown(task);
                break;
            case 90:
                task.slots[7] = null;
                releaseResources2(task);
                break;
            case 92:
            {
                if ((PlaybackTask) task.slots[3] != null) {
                    linkNode(null, (PlaybackTask) task.slots[3]);
                }
                task.slots[3] = null;
                task.slots[2] = null;
                pool = getSlot15(getRootNode());
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[1], pool);
                task.slots[1] = null;
                break;
            }
            case 174:
                task.slots[14] = null;
                task.slots[13] = null;
                clearSubitems(task);
                break;
            case 197:
                task.slots[11] = null;
                task.slots[8] = null;
                task.slots[12] = null;
                if ((PlaybackTask) task.slots[14] != null) {
                    CityUtil.clearSlot((PlaybackTask) task.slots[14]);
                    task.slots[14] = null;
                }
                if ((PlaybackTask) task.slots[13] != null) {
                    linkNode(null, (PlaybackTask) task.slots[13]);
                    task.slots[13] = null;
                }
                for (int i = 0; i < ((PlaybackTask[]) task.slots[9]).length; i++) {
                    ((PlaybackTask[]) task.slots[9])[i] = null;
                }
                // Slot 6 is handed to the pool only when set; slots 7 and 6 are cleared either
                // way.
                if ((PlaybackTask) task.slots[6] != null) {
                    pool = getSlot15(getRootNode());
                    CityUtil.updateIfNotNull((PlaybackTask) task.slots[6], pool);
                }
                task.slots[7] = null;
                task.slots[6] = null;
                break;
            case 200:
            {
                // The three parts are released recursively with no checks, so all three slots must
                // hold tasks.
                releaseFrame((PlaybackTask) task.slots[6]);
                releaseFrame((PlaybackTask) task.slots[10]);
                releaseFrame((PlaybackTask) task.slots[8]);
                task.slots[17] = null;
                task.slots[13] = null;
                task.slots[14] = null;
                task.slots[16] = null;
                task.slots[15] = null;
                pool = getSlot15(getRootNode());
                CityUtil.updateIfNotNull((PlaybackTask) task.slots[11], pool);
                task.slots[12] = null;
                task.slots[11] = null;
                task.slots[9] = null;
                // The target on the task in slot 7 is cleared, while slot 7 itself keeps its
                // reference.
                CityUtil.setTarget(null, (PlaybackTask) task.slots[7]);
                break;
            }
            // A kind with no case of its own only has its overlay cleared.
            default:
                clearOverlay(task);
        }

    }

}
