/*
 * Advances a tree of typed nodes by elapsed time: execute switches on node.type, and each case
 * reads and writes the node's slots, step, status, flag and data array. Most cases are small state
 * machines whose phase lives in node.step, a slot value or a child mode, so one call makes at most
 * a few transitions and later calls on the same node carry on from there. Container types (127,
 * 132 and the delegating group) call execute on their children, so one call on a root moves its
 * whole subtree. Finished work is usually taken off the update queue with removeFromQueue, often
 * on a node held in the data array rather than on the node itself.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class CityState {

	public static Node currentNode;
	public static boolean enabled = true;
	public static Renderer renderer;
	public static simcitysocieties city;
	public static Object lock;
	public static boolean paused;
	public static int counter;
	public static Node activeContext;
	public static Node selectedNode;
	public static simcitysocieties cityMap;
	public static boolean dirty;

	/**
	 * time is passed down unchanged to children, except where a case passes 0 or its own local
	 * time. delta is the elapsed amount each case adds to or subtracts from its timers. Unknown
	 * types return without effect.
	 */
	public static void execute(int time, int delta, Node node) {
		switch (node.type) {
			// Two 3000-unit phases. While slot 0 is 7 and status is 0, slot 1 accumulates delta;
			// on reaching 3000, status becomes 1 and slots 2 and 3 are zeroed. With status 1, slot
			// 2 accumulates and finish runs at 3000. Example: a delta of 1000 per call crosses the
			// first threshold on the third call.
			case 1:
				if (getValue(0, node) == 7 && node.status == 0) {
					CityUtil.setSlotValue(1, getValue(1, node) + delta, node);
					if (getValue(1, node) >= 3000) {
						node.status = 1;
						CityUtil.setSlotValue(3, 0, node);
						CityUtil.setSlotValue(2, 0, node);
						return;
					}
				} else {
					// Status 0 with slot 0 not 7 aborts by dequeuing data[1]. Any nonzero status
					// falls through to the second phase whatever slot 0 holds.
					if (getValue(0, node) != 7 && node.status == 0) {
						removeFromQueue((Node) node.data[1]);
						return;
					}
					CityUtil.setSlotValue(2, getValue(2, node) + delta, node);
					if (getValue(2, node) >= 3000) {
						CityUtil.finish(node);
					}
				}
				return;
			// These types only toggle their state on each tick.
			case 13:
			case 14:
			case 37:
			case 38:
			case 39:
			case 52:
			case 59:
			case 61:
			case 71:
			case 73:
			case 78:
			case 81:
			case 102:
			case 103:
			case 107:
			case 111:
			case 135:
			case 142:
			case 145:
			case 151:
			case 156:
			case 159:
			case 162:
			case 172:
				toggleState(node);
				return;
			// Step machine driven by node.step 1 to 4. Status is recomputed on every call from
			// isAvailable: it is 1 whenever the scratch node of the current context is not
			// available, and it selects which helper path each step takes.
			case 24: {
				Node scratch = CityUtil.getScratch(getCurrentContext());
				if (!isAvailable(scratch)) {
					node.status = 1;
				} else {
					node.status = 0;
				}
				// helperRef1 is read from data[2] before step 1 replaces it, so steps 2 and 3 see
				// the node created or reset in step 1 of an earlier call.
				Node helperRef = (Node) node.data[1];
				Node helperRef1 = (Node) node.data[2];
				Node helperRef2 = (Node) node.data[5];
				Node helperRef3 = (Node) node.data[3];
				switch ((byte) node.step) {
					case 1:
						if (node.status != 0) {
							node.data[2] = new Node(helperRef, false, 173);
						} else {
							node.data[2] = CityUtil.resetStatus(scratch);
						}
						node.step = 2;
						return;
					case 2:
						// All helpers are locked here so that step 3 can wait for each of them.
						// data[2] is locked only on the unavailable path, yet step 3 still
						// requires it to be ready.
						CityUtil.lockNode(helperRef);
						if (node.status != 0) {
							CityUtil.lockNode(helperRef1);
						}
						CityUtil.lockNode(helperRef3);
						CityUtil.lockNode(helperRef2);
						node.step = 3;
						return;
					case 3:
						// If any helper is not ready, step stays 3 and the check repeats on the
						// next call.
						if (CityUtil.isReady(helperRef1) && CityUtil.isReady(helperRef2)
								&& CityUtil.isReady(helperRef3) && CityUtil.isReady(helperRef)) {
							CityUtil.updateScrollbars(helperRef);
							if (node.status != 0) {
								CityUtil.updateScrollbars(helperRef1);
								processChild(null, helperRef1);
							} else {
								// On the available path, slots 1 and 2 record the id and size of
								// the node after data[2], and the sibling of data[2] is reset
								// before playback starts.
								Node tmp = getNextSibling((Node) node.data[2]);
								CityUtil.setSlotValue(1, CityUtil.getIdOf(tmp), node);
								CityUtil.setSlotValue(2, getSize(tmp), node);
								resetSlot(getNextSibling(helperRef1));
							}
							CityUtil.updateScrollbars(helperRef3);
							CityUtil.updateScrollbars(helperRef2);
							Node target = getNextSibling(helperRef1);
							Node imgMap = (Node) node.data[6];
							// On either path, playback uses the sibling of data[2] together with
							// the image map in data[6].
							CityUtil.startPlayback(CityUtil.getIdOf(target), getSize(target), 1, true, imgMap);
							node.step = 4;
							return;
						}
						break;
					// Step 4 dequeues data[4] on every call that reaches it.
					case 4:
						removeFromQueue((Node) node.data[4]);
						break;
					default:
						break;
				}
				return;
			}
			// Phase machine on slot 1 over the record store named by data[4]. Phase 1 checks the
			// store; 3 and 8 form one branch, 2, 4 and 7 the other, and 6 ends both. The phase
			// checks are separate ifs in this order, so one call can pass several phases. Example:
			// it can go 3 to 8 to 6 and on to completion if data[3] has a stream at the first
			// check and none after resolveTarget.
			case 30:
				if (getValue(1, node) == 1) {
					Node storeInfo = (Node) node.data[4];
					RecordStore tmpRS = null;
					// the store exists only if it opens and closes without error
					boolean existFlag = true;
					try {
						tmpRS = RecordStore.openRecordStore(bytesToString(storeInfo), false);
					} catch (Throwable exx) {
						existFlag = false;
					}
					try {
						if (tmpRS != null) {
							tmpRS.closeRecordStore();
						}
					} catch (Throwable exx) {
						existFlag = false;
					}
					// If the store exists, a type 74 node opened with flag 0 goes into data[3] and
					// phase 3 waits for its stream. Otherwise slot 2 is set to 1, the machine
					// resets to 0 and data[1] is dequeued.
					if (existFlag) {
						CityUtil.setSlotValue(1, 3, node);
						node.data[3] = new Node((Node) node.data[4], (byte) 0, countNodes(node), 74);
					} else {
						CityUtil.setSlotValue(2, 1, node);
						CityUtil.setSlotValue(1, 0, node);
						removeFromQueue((Node) node.data[1]);
					}
				}

				// Phase 2 builds the same kind of node with flag 1 and moves to 4.
				if (getValue(1, node) == 2) {
					CityUtil.setSlotValue(1, 4, node);
					node.data[3] = new Node((Node) node.data[4], (byte) 1, countNodes(node), 74);
				}

				if (getValue(1, node) == 3 && hasStream((Node) node.data[3])) {
					CityUtil.setSlotValue(1, 8, node);
				}

				// ensureChild is called twice: the first result is compared with slot 3 and the
				// second is stored in slot 4. On a match, the first slot-0-count entries of the
				// data[2] array go through addChild. On a mismatch, or when data[3] has zero
				// status, the children are cleared and slot 2 becomes 2.
				if (getValue(1, node) == 8) {
					if (((Node) node.data[3]).status != 0) {
						int error = CityUtil.ensureChild((Node) node.data[3]);
						CityUtil.setSlotValue(4, CityUtil.ensureChild((Node) node.data[3]), node);
						if (error == getValue(3, node)) {
							for (int i = 0; i < getValue(0, node); i++) {
								addChild((Node) node.data[3], ((Node[]) node.data[2])[i]);
							}
						} else {
							clearChildren(node);
							CityUtil.setSlotValue(2, 2, node);
						}
					} else {
						clearChildren(node);
						CityUtil.setSlotValue(2, 2, node);
					}
					CityUtil.resolveTarget((Node) node.data[3]);
					CityUtil.setSlotValue(1, 6, node);
				}

				if (getValue(1, node) == 4 && hasStream((Node) node.data[3])) {
					CityUtil.setSlotValue(1, 7, node);
				}

				// Phase 7 sets the mode state from slot 3, then from slot 4 plus one (stored
				// back), and writes the first slot-0-count entries through writeNode. It then
				// builds a fresh flag 0 node. If that node's status is 0, the store is deleted
				// with failures ignored, the machine resets to 0 and data[1] is dequeued at once;
				// otherwise phase 6 follows.
				if (getValue(1, node) == 7) {
					Node helperRef = (Node) node.data[3];
					CityUtil.setModeState(getValue(3, node), helperRef);
					helperRef = (Node) node.data[3];
					int hh = getValue(4, node) + 1;
					CityUtil.setSlotValue(4, hh, node);
					CityUtil.setModeState(hh, helperRef);
					for (int i = 0; i < getValue(0, node); i++) {
						writeNode((Node) node.data[3], ((Node[]) node.data[2])[i]);
					}
					CityUtil.resolveTarget((Node) node.data[3]);
					CityUtil.setSlotValue(1, 6, node);
					node.data[3] = null;
					node.data[3] = new Node((Node) node.data[4], (byte) 0, countNodes(node), 74);
					short var = ((Node) node.data[3]).status;
					CityUtil.resolveTarget((Node) node.data[3]);
					if (var == 0) {
						Node storeInfo = (Node) node.data[4];
						try {
							RecordStore.deleteRecordStore(bytesToString(storeInfo));
						} catch (Throwable exx) {
						}
						node.data[3] = null;
						CityUtil.setSlotValue(2, 0, node);
						CityUtil.setSlotValue(1, 0, node);
						removeFromQueue((Node) node.data[1]);
					}
				}

				// Phase 6 waits until data[3] has no stream. A slot 2 value of 4 is turned into 3
				// before the reset and dequeue.
				if (getValue(1, node) == 6 && !hasStream((Node) node.data[3])) {
					if (getValue(2, node) == 4) {
						CityUtil.setSlotValue(2, 3, node);
					}
					node.data[3] = null;
					CityUtil.setSlotValue(1, 0, node);
					removeFromQueue((Node) node.data[1]);
				}
				return;
			// Drives the task in data[11] through child modes 0 to 3. A task of type 161 skips
			// every mode and is only checked for a nonzero status.
			case 32: {
				Node task = (Node) node.data[11];
				if (task.type != 161) {
					Node parent = getCurrentContext();
					Node marker = (Node) parent.data[17];
					Node overlay = CityUtil.getOverlay(parent);
					// Mode 0 locks the parent's marker and moves straight to mode 1 in the same
					// call, because the mode checks below are not chained with else.
					if (getChildMode(task) == 0) {
						CityUtil.lockNode(marker);
						setValueAt(1, task);
					}
					if (getChildMode(task) == 1) {
						// Waits for the marker. A nonzero task.step uses up one ready tick by
						// marking the marker and clearing step, so the move to mode 2 happens on a
						// later call.
						if (CityUtil.isReady(marker)) {
							if (task.step != 0) {
								setMarked(true, marker);
								task.step = 0;
							} else {
								setValueAt(2, task);
							}
						}
					} else if (getChildMode(task) == 2) {
						Node match = (Node) parent.data[10];
						Node topChild = (Node) match.data[1];
						Node bottomChild = (Node) match.data[2];
						// Match state 3 restarts both sides: each child is cleared and given slot
						// 1 = 1 and slot 2 = 4, and its data[1] is executed once with zero time
						// and delta. The match then waits in state 2.
						if (getValue(0, match) == 3) {
							clearChildren(topChild);
							CityUtil.setSlotValue(1, 1, topChild);
							CityUtil.setSlotValue(2, 4, topChild);
							execute(0, 0, (Node) topChild.data[1]);
							clearChildren(bottomChild);
							CityUtil.setSlotValue(1, 1, bottomChild);
							CityUtil.setSlotValue(2, 4, bottomChild);
							execute(0, 0, (Node) bottomChild.data[1]);
							CityUtil.setSlotValue(0, 2, match);
						}
						if (getValue(0, match) == 2) {
							int topResult = CityUtil.getResult(topChild);
							int bottomResult = CityUtil.getResult(bottomChild);
							// In state 2, a result of 4 on either side means keep waiting, and a 0
							// on either side ends the match in state 0. Both 3, or any 2, picks a
							// winner; otherwise each side with result 1 is restarted with slot 1 =
							// 2.
							if (topResult != 4 && bottomResult != 4) {
								if (topResult != 0 && bottomResult != 0) {
									if (topResult == 3 && bottomResult == 3 || topResult == 2 || bottomResult == 2) {
										Node first = (Node) match.data[1];
										Node second = (Node) match.data[2];
										Node winner = first;
										Node loser = second;
										int firstResult = CityUtil.getResult(first);
										int secondResult = CityUtil.getResult(second);
										// With both results 3, the second side wins only with a
										// larger slot 4, so ties go to the first. With first 2 and
										// second 3, the second wins; any other combination keeps
										// the first. copyInto then gets the loser's data[4] and
										// the winner's data[4], the winner stays in data[1],
										// data[2] ends null and the match moves to state 1.
										if (firstResult == 3 && secondResult == 3) {
											if (getValue(4, first) < getValue(4, second)) {
												winner = second;
												loser = first;
											}
										} else if (firstResult == 2 && secondResult == 3) {
											winner = second;
											loser = first;
										}
										CityUtil.copyInto((Node) loser.data[4], (Node) winner.data[4]);
										match.data[1] = winner;
										match.data[2] = loser;
										match.data[2] = null;
										CityUtil.setSlotValue(0, 1, match);
									} else {
										if (topResult == 1) {
											clearChildren(topChild);
											CityUtil.setSlotValue(1, 2, topChild);
											CityUtil.setSlotValue(2, 4, topChild);
											execute(0, 0, (Node) topChild.data[1]);
										}
										if (bottomResult == 1) {
											clearChildren(bottomChild);
											CityUtil.setSlotValue(1, 2, bottomChild);
											CityUtil.setSlotValue(2, 4, bottomChild);
											execute(0, 0, (Node) bottomChild.data[1]);
										}
									}
								} else {
									CityUtil.setSlotValue(0, 0, match);
								}
							}
						}
						// State 1 adds the overlay under the first child of the top side and
						// advances the task to mode 3. State 0 advances without it, and any other
						// state leaves the task in mode 2.
						int matchState = getValue(0, match);
						if (matchState == 1) {
							addChild(getChildAt(0, (Node) ((Node) parent.data[10]).data[1]), overlay);
							setValueAt(3, task);
						} else if (matchState == 0) {
							setValueAt(3, task);
						}
					}
					// Mode 3 initialises tracks on the sub layer, posts -105 and sets task.status.
					// The check below turns that status into dequeuing this node and clearing
					// data[11].
					if (getChildMode(task) == 3) {
						initTracks(getSubLayer(parent));
						CityUtil.postEvent(-105, (Node) parent.data[14]);
						task.status = 1;
					}
				}
				if (task.status != 0) {
					removeFromQueue(node);
					node.data[11] = null;
				}
				return;
			}
			// Delegates to data[5] with the same time and delta.
			case 34:
			case 69:
			case 72:
			case 144:
			case 163:
				execute(time, delta, (Node) node.data[5]);
				return;
			// First retires the pending node in data[3]. Then, when the node is active and nothing
			// is pending, it walks the current node in data[1] through modes 0 to 3. Finally it
			// dequeues data[4] once the node is not busy.
			case 35:
				if ((Node) node.data[3] != null) {
					Node pending = (Node) node.data[3];
					if (getChildMode(pending) == 4) {
						setValueAt(5, pending);
					}
					// In mode 5, a queued replacement in data[2] takes over data[1] and the old
					// node is released. If the current node is not ready and the marker is unset,
					// the marker is set and the pending node is kept for a later call. Otherwise
					// (marker already set, or current ready or null) the pending node is detached,
					// reset to mode 0 and released.
					if (getChildMode(pending) == 5) {
						if ((Node) node.data[2] != null) {
							CityUtil.release((Node) node.data[1]);
							node.data[1] = (Node) node.data[2];
							node.data[2] = null;
						}
						Node current = (Node) node.data[1];
						Node marker = (Node) getCurrentContext().data[17];
						if (current != null && !CityUtil.isReady(current) && !isMarked(marker)) {
							setMarked(true, marker);
						} else {
							Node finished = (Node) node.data[3];
							setOwner(null, finished);
							CityUtil.detach(finished);
							setValueAt(0, finished);
							finished.data[5] = null;
							CityUtil.release(finished);
							node.data[3] = null;
						}
					}
				}
				if (CityUtil.isActive(node)) {
					if ((Node) node.data[3] == null) {
						Node current = (Node) node.data[1];
						Node parent = getCurrentContext();
						// Mode 0 holds entryNode.status at 1 while it adjusts the options list.
						// Options 2, 32 and 21 are added once, tracked by subLayer.step = 1, when
						// the current index is not 3. When the index is 3 and they were added,
						// they are removed along with the back layer's child entry. The current
						// node is then locked and moved to mode 1.
						if (getChildMode(current) == 0) {
							Node entryNode = (Node) parent.data[15];
							entryNode.status = 1;
							Node subLayer = getSubLayer(getCurrentContext());
							if (CityUtil.getIndex(current) != 3) {
								if (subLayer.step == 0) {
									Node options = (Node) getCurrentContext().data[15];
									CityUtil.addOption(2, options);
									CityUtil.addOption(32, options);
									CityUtil.addOption(21, options);
									subLayer.step = 1;
								}
							} else if (subLayer.step != 0) {
								Node context = getCurrentContext();
								Node options = (Node) context.data[15];
								CityUtil.resetLayer(getBackLayer(context));
								CityUtil.removeOption(2, options);
								Node back = (Node) getBackLayer(context).data[1];
								if ((Node) back.data[1] != null) {
									Node entries = (Node) getCurrentContext().data[15];
									CityUtil.removeChild((Node) back.data[1], entries);
									back.data[1] = null;
								}
								CityUtil.removeOption(32, options);
								CityUtil.removeOption(21, options);
								subLayer.step = 0;
							}
							CityUtil.lockNode(current);
							setValueAt(1, current);
							entryNode.status = 0;
						}
						// Mode 1 waits for readiness, then links the current node and its target
						// both ways (target.data[5] points back to it), binds the target to the
						// context anchor and sets the owner.
						if (getChildMode(current) == 1 && CityUtil.isReady(current)) {
							CityUtil.prepare(current);
							CityUtil.getTarget(current).data[5] = current;
							Node target = CityUtil.getTarget(current);
							bindTo(getAnchor(getCurrentContext()), target);
							CityUtil.updateScrollbars(current);
							setOwner(getCurrentContext(), current);
							CityUtil.relink(current);
							setValueAt(2, current);
						}
						if (getChildMode(current) == 2) {
							setValueAt(3, current);
							setMarked(false, (Node) parent.data[17]);
						}
						// Mode 3 commits the parent and moves current from data[1] to data[0],
						// leaving data[1] null. A queued node in data[2] goes to applyPending
						// instead of the current node's own children being activated.
						if (getChildMode(current) == 3) {
							CityUtil.commit(parent);
							node.data[0] = current;
							node.data[1] = null;
							setValueAt(4, current);
							if ((Node) node.data[2] != null) {
								applyPending((Node) node.data[2], current, node);
								node.data[2] = null;
							} else {
								// Which data entries are activated depends on the current node's
								// type. Type 62 also sets the first element of data[8] to 1, the
								// gate that case 62 checks before doing any work. Other types
								// activate the entry of data[7] chosen by slot 5.
								switch (current.type) {
									case 38:
									case 39:
									case 71:
									case 102:
									case 107:
										CityUtil.activate((Node) current.data[5]);
										CityUtil.activate((Node) current.data[7]);
										break;
									case 43:
									case 52:
									case 111:
									case 135:
									case 142:
									case 159:
									case 174:
										CityUtil.activate((Node) current.data[5]);
										break;
									case 62:
										CityUtil.activate((Node) current.data[5]);
										((short[]) current.data[8])[0] = 1;
										break;
									default: {
										Node entries = (Node) current.data[7];
										CityUtil.activate(CityUtil.getEntryAt(getValue(5, current), entries));
										break;
									}
								}
							}
						}
					}
				}
				if (!CityUtil.isBusy(node)) {
					removeFromQueue((Node) node.data[4]);
				}
				return;
			// Moves the node to the entry and frame of the selected target; a null selection
			// leaves it where it is.
			case 42:
			case 98:
			case 166:
			case 168:
			case 169: {
				Node tmp = selectTarget(node);
				if (tmp != null) {
					short[] sd = pair(CityUtil.getEntry(tmp), CityUtil.getFrame(tmp));
					CityUtil.setPosition(sd[0], sd[1], node);
				}
				return;
			}
			// Slot 5 counts down by delta, at most 200 per call: a delta of 350 subtracts only
			// 200. At zero or below, the slot is pinned to 0, data[5] is dequeued and event -106
			// is dispatched.
			case 43:
			case 174: {
				int xc = delta;
				toggleState(node);
				if (delta > 200) {
					xc = 200;
				}
				CityUtil.setSlotValue(5, getValue(5, node) - xc, node);
				if (getValue(5, node) <= 0) {
					removeFromQueue((Node) node.data[5]);
					CityUtil.setSlotValue(5, 0, node);
					dispatchEvent(-106, node);
				}
				return;
			}
			// Two-call exit once status is nonzero. With step nonzero, data[0] is marked and step
			// becomes 0, because the inner test sees a nonzero step and gives k = 0. The next call
			// unmarks data[0] and dequeues this node.
			case 45:
				if (node.status != 0) {
					if (node.step != 0) {
						setMarked(true, (Node) node.data[0]);
						int k;
						if (node.step == 0) {
							k = 1;
						} else {
							k = 0;
						}
						node.step = (short) k;
						return;
					}
					setMarked(false, (Node) node.data[0]);
					removeFromQueue(node);
				}
				return;
			// Does nothing until data[8][0] is 1, which case 35 sets when it activates a type 62
			// node. Delta is clamped to 500.
			case 62: {
				int xc = delta;
				if (((short[]) node.data[8])[0] == 0) {
					return;
				}
				if (delta > 500) {
					xc = 500;
				}
				Node listHead = (Node) node.data[14];
				// When canApply accepts the time on data[15], the node only sets its active flag,
				// may disable data[18] and clear data[13], and checks the owner of data[11]. It
				// returns before data[11] is advanced.
				if (CityUtil.canApply(time, xc, (Node) node.data[15])) {
					CityUtil.setActiveFlag(true, node);
					if (isAnyActive((Node) node.data[15])) {
						CityUtil.setEnabled(false, (Node) node.data[18]);
						CityUtil.clearStatus((Node) node.data[13]);
					}
					CityUtil.checkOwner((Node) node.data[11]);
					return;
				}
				execute(time, xc, (Node) node.data[11]);
				// A pending request stores a new node built with 153 in data[17], sets flag to 1
				// and sets the frame indices.
				if (CityUtil.hasPending(node)) {
					Node childNode = new Node(node, (byte) 0, 153);
					node.data[17] = childNode;
					CityUtil.setChildNode((Node) node.data[17], node);
					node.flag = 1;
					CityUtil.fromByteHelper((byte) 4);
					setFrameIndices(node);
				}
				// The block runs when the list in data[15] is empty and flag is set, or when the
				// entry table reports a nonzero status. That status refreshes data[11], sets flag
				// and is reset to 0, so each change is handled once; then the active flag is
				// cleared and children are bound if the overlay renders.
				boolean listFlag = getValue(0, (Node) node.data[15]) > 0;
				if (!listFlag && node.flag != 0 || CityUtil.initEntryTable(listHead).status != 0) {
					if (CityUtil.initEntryTable(listHead).status != 0) {
						CityUtil.refresh((Node) node.data[11]);
						node.flag = 1;
						CityUtil.initEntryTable(listHead).status = 0;
					}
					CityUtil.setActiveFlag(false, node);
					if (CityUtil.renderOverlay((Node) node.data[13])) {
						CityUtil.bindChildren((Node) node.data[11]);
					}
				}
				// The limit is read before tick so that a change caused by tick clears flag.
				// data[11] is refreshed whenever tick returns true.
				int prevLimit = getLimit(CityUtil.initEntryTable(listHead));
				if (CityUtil.tick(xc, (Node) listHead.data[2])) {
					if (getLimit(CityUtil.initEntryTable(listHead)) != prevLimit) {
						node.flag = 0;
					}
					CityUtil.refresh((Node) node.data[11]);
				}
				if (CityUtil.applyRule(xc, getNextSibling(CityUtil.resetStatus((Node) node.data[14])))) {
					applyChoice(false, node);
				}
				toggleState(node);
				return;
			}
			// Time advances only while data[8] is ready. The rest runs only when count 7 is
			// nonzero.
			case 63:
				if (CityUtil.isReady((Node) node.data[8])) {
					CityUtil.advanceTime(time, delta, node);
				}
				setVisible2(true, getCurrentContext());
				if (CityUtil.countOf(7, node) != 0) {
					Node ptr1 = getCurrentContext();
					Node currentTile = CityUtil.initEntryTable(CityUtil.getScratch(ptr1));
					Node grid = (Node) currentTile.data[3];
					Node host = (Node) node.data[7];
					// Status flag 6 latches the trigger: the block below runs once while the tile
					// stays idle with a grid entry of index 0. The else branch clears the latch
					// and host.mode, so a later idle period can fire it again.
					if (isIdle(currentTile) && (Node) grid.data[2] != null
							&& CityUtil.getIndex((Node) grid.data[2]) == 0) {
						if (CityUtil.countOf(6, node) == 0) {
							setStatusFlag(6, (short) 1, node);
							if (1 != (byte) host.mode) {
								host.mode = 1;
								CityUtil.setSlotValue(13, 0, host);
							}
							Node layer = CityUtil.lookupTile(getScratch2(currentTile));
							// first entry flagged 1 in the three rows
							Node grp = null;
							search:
							for (int i = 0; i < 3; i++) {
								short cnt = ((short[]) layer.data[4])[i];
								for (int j = 0; j < cnt; j++) {
									if ((byte) ((Node[][]) layer.data[3])[i][j].flag == 1) {
										grp = ((Node[][]) layer.data[3])[i][j];
										break search;
									}
								}
							}
							// Without a flagged entry, no playback starts and host.step is left
							// unchanged.
							if (grp != null) {
								CityUtil.startPlayback(CityUtil.getRoomId(grp), getGroupId(grp), getSlotIndex(grp), true, host);
								host.step = 1;
							}
							Node lyr = getBackLayer(ptr1);
							if (isOwned(lyr) && isOwned(lyr)) {
								vibrate2(1000, getRoot());
							}
						}
					} else {
						setStatusFlag(6, (short) 0, node);
						host.mode = 0;
					}
					finishStep(node);
					// When applyRule on data[7] fires with this delta, the node's status is
					// cleared.
					if (CityUtil.applyRule(delta, (Node) node.data[7])) {
						setVisible2(true, getCurrentContext());
						setVisible2(true, getCurrentContext());
						CityUtil.clearStatus(node);
					}
				}
				return;
			// Slots 0, 1 and 2 cache the last applied subtype, value m and limit index, so data[1]
			// is changed and relinked only when one of them differs. Example: a limit of 14 gives
			// index 2 into the array in data[9] of data[1].
			case 77:
				if (CityUtil.isReady((Node) node.data[1])) {
					int subType = CityUtil.computeSubtype(CityUtil.initEntryTable(CityUtil.getScratch(getCurrentContext())));
					if (subType != getValue(0, node)) {
						Node cache = (Node) ((Node) node.data[1]).data[10];
						CityUtil.transfer(CityUtil.setMode2(subType), cache);
						CityUtil.setSlotValue(0, subType, node);
						refreshLinks((Node) node.data[1]);
					}
					Node scratch = CityUtil.initEntryTable(CityUtil.getScratch(getCurrentContext()));
					int limit = getLimit(scratch) % 12;
					int m = getValue(1, scratch);
					if (limit != getValue(2, node)) {
						Node tmp = (Node) node.data[1];
						Node cache = (Node) tmp.data[11];
						CityUtil.transfer(((Node[]) tmp.data[9])[limit], cache);
						CityUtil.setSlotValue(2, limit, node);
						refreshLinks((Node) node.data[1]);
					}
					if (m != getValue(1, node)) {
						resizeSlots(m, (Node) node.data[1]);
						CityUtil.setSlotValue(1, m, node);
						refreshLinks((Node) node.data[1]);
					}
				}
				return;
			// Status flag 6 is the phase: 0 and 1 wait on counter 2, 2 steps frames, and any other
			// value does nothing.
			case 87:
			case 155:
				switch ((byte) CityUtil.countOf(6, node)) {
					case 0:
					case 1:
						// When the wait ends, the phase becomes 2 and control falls into the
						// stepping loop in the same call, which subtracts delta from counter 2 a
						// second time.
						if (getCounter(2, node) <= delta) {
							setStatusFlag(6, (short) 2, node);
							break;
						}
						setCounter(2, getCounter(2, node) - delta, node);
						return;
					case 2:
						break;
					default:
						return;
				}
				// Counter 2 is the time left until the next frame and counter 1 the period added
				// back after each step, so a large delta can step several frames. Counter 1 must
				// be positive for the loop to end. Example: counter 2 = 10, delta 35 and period 20
				// give -25, -5, 15, so two frame steps.
				setCounter(2, getCounter(2, node) - delta, node);
				while (getCounter(2, node) <= 0) {
					CityUtil.setFrame((short) (getCounter(0, node) + CityUtil.getStep(node)), node);
					setCounter(2, getCounter(2, node) + getCounter(1, node), node);
				}
				return;
			// Advances data[3] with time 0. If slot 1 is not -1, it acts as a threshold: once the
			// child's slot 2 reaches it while the child's slot 1 is not negative, the layout
			// refreshes and, if data[1] is set, its nodes are visited with slot 0.
			case 95: {
				Node helperRef = (Node) node.data[3];
				execute(0, delta, helperRef);
				if (-1 != getValue(1, node)) {
					boolean negative = getValue(1, helperRef) < 0;
					if (!negative && getValue(2, helperRef) >= getValue(1, node)) {
						CityUtil.refreshLayout(node);
						if ((Node) node.data[1] != null) {
							Node target = (Node) node.data[1];
							CityUtil.visitNodes((Node) null, 1, getValue(0, node), target);
						}
					}
				}
				return;
			}
			// Slot 1 holds a 16.16 speed where 65536 is 1.0, slot 0 the carried fraction, and slot
			// 2 the accumulated local time passed to each child in the Vector in data[1]. A paused
			// node advances nothing but still compacts.
			case 127: {
				int xc = delta;
				if (!isPaused(node)) {
					if (getValue(1, node) != 65536) {
						// scale the elapsed time by the 16.16 speed factor, keeping the fraction in slot 0
						int scaled = (int) (((long) delta << 16) * getValue(1, node) >> 16) + getValue(0, node);
						// Example: delta 33 at speed 32768 with no carried fraction gives scaled
						// 1081344, xc 16 and a carried fraction of 32768, so the next call gains
						// the other half unit.
						xc = scaled >> 16;
						CityUtil.setSlotValue(0, scaled - (xc << 16), node);
					}
					CityUtil.setSlotValue(2, getValue(2, node) + xc, node);
					int res = getValue(2, node);
					// len is taken before the loop, while the loop condition rereads size(), so
					// children appended during the pass are still executed.
					int len = ((Vector) node.data[1]).size();
					for (int i = 0; i < ((Vector) node.data[1]).size(); i++) {
						Node cc = (Node) ((Vector) node.data[1]).elementAt(i);
						if (cc != null) {
							// entries added during this pass get no elapsed time
							if (i >= len) {
								xc = 0;
							}
							execute(res, xc, cc);
						}
					}
				}
				if (node.status != 0) {
					// compact the list by moving the last element into each null slot
					Vector xx = (Vector) node.data[1];
					while (true) {
						int ix = xx.indexOf(null);
						if (ix == -1) {
							break;
						}
						// Order is not kept. A null in the last slot is simply dropped and the
						// search repeats: [a, null, null] becomes [a, null] and then [a].
						xx.setElementAt((Node) xx.elementAt(xx.size() - 1), ix);
						xx.removeElementAt(xx.size() - 1);
					}
					node.status = 0;
					return;
				}
				return;
			}
			// Runs prepareUpdate, then executes exactly four children from the array in data[0]
			// with the same time and delta.
			case 132:
				prepareUpdate(node);
				for (int i = 0; i < 4; i++) {
					execute(time, delta, ((Node[]) node.data[0])[i]);
				}
				return;
			// Slot 1 counts down only while hasRoot is false. It is not clamped, so after reaching
			// zero it keeps falling and setFlag is repeated on each later call.
			case 138:
				if (!hasRoot(node)) {
					CityUtil.setSlotValue(1, getValue(1, node) - delta, node);
					if (getValue(1, node) <= 0) {
						CityUtil.setFlag(true, node);
					}
				}
				return;
			// Nothing happens until the node is ready. Step 0 leads to step 3 and step 1 to step
			// 2. Both first update data[0] and data[1], append the node (or, at status 0, store a
			// new node in data[2]), then lock it and wait for readiness again.
			case 150:
				if (CityUtil.isReady(node)) {
					if (3 == (byte) node.step) {
						CityUtil.updateScrollbars(node);
						CityUtil.relink(node);
						removeFromQueue((Node) node.data[3]);
						return;
					}
					if ((byte) node.step == 0) {
						CityUtil.updateScrollbars((Node) node.data[0]);
						CityUtil.updateScrollbars((Node) node.data[1]);
						if (node.status != 0) {
							CityUtil.appendNode(node);
						} else {
							Node treeNode = new Node(node, true, 4);
							node.data[2] = treeNode;
						}
						CityUtil.lockNode(node);
						node.step = 3;
						return;
					}
					if (1 == (byte) node.step) {
						CityUtil.updateScrollbars((Node) node.data[0]);
						CityUtil.updateScrollbars((Node) node.data[1]);
						if (node.status != 0) {
							CityUtil.appendNode(node);
						} else {
							Node treeNode = new Node(node, true, 4);
							node.data[2] = treeNode;
						}
						CityUtil.lockNode(node);
						node.step = 2;
						return;
					}
					// Step 2 processes data[1] against the tile looked up from data[2], and
					// relinks data[2]'s own data[1] only at status 0. It then clears status, ends
					// in step 4 and dequeues data[3]. Step 3, by contrast, dequeues data[3] but
					// leaves step at 3.
					if (2 == (byte) node.step) {
						CityUtil.updateScrollbars((Node) node.data[2]);
						Node oNode1 = (Node) node.data[1];
						processChild(CityUtil.lookupTile(getScratch2((Node) node.data[2])), oNode1);
						Node oNode = (Node) node.data[2];
						if (node.status == 0) {
							CityUtil.relink((Node) oNode.data[1]);
							setStatus((byte) 0, oNode);
						}
						node.status = 0;
						node.step = 4;
						removeFromQueue((Node) node.data[3]);
					}
				}
				return;
			// Slot 3 counts down and is pinned at 0, and unlinkAll runs on every call once it has
			// reached 0.
			case 153:
				CityUtil.setSlotValue(3, getValue(3, node) - delta, node);
				if (getValue(3, node) <= 0) {
					CityUtil.setSlotValue(3, 0, node);
					CityUtil.unlinkAll(node);
				}
				return;
			case 164:
				CityUtil.advanceTime(time, delta, node);
				return;
			default:
				return;
		}
	}
}
