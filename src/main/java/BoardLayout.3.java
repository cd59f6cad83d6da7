import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Holds the per-frame dispatcher moveItem. Everything it reads or writes lives in the slots array
 * and the tag, size, mode, shift and flags fields of ClassFile nodes, and several cases call
 * moveItem again for child nodes.
 */
public final class BoardLayout {

	// Advances a node by one frame; time is the current time, delta the time elapsed since the last call.
	// What is done depends on the node's tag.
	public static void moveItem(int time, int delta, ClassFile node) {
		// Many cases use size, mode, shift or an integer slot as a stage value. They move one
		// stage forward, or a few, and return, so the next frame carries on from the stored stage.
		// A tag with no case falls to the empty default and nothing happens.
		switch(node.tag) {
			// Drives the task in slot 11 through stages 0 to 3, read with getCountA. The checks
			// run one after another, so a stage set earlier in a call is seen by the later checks
			// in the same call.
			case 3: {
				ClassFile task = null;
				if((ClassFile)node.slots[11] != null) {
					task = (ClassFile)node.slots[11];
				}

				// A task tagged 22 skips every stage and only reaches the mode check below.
				if(task.tag != 22) {
					ClassFile root = getRoot();
					ClassFile screen = (ClassFile)root.slots[17];
					ClassFile target = getChild20(root);
					// Stage 0 allocates the screen held in root slot 7 and moves to stage 1 at
					// once. The stage 1 check below then runs in the same call.
					if(getCountA(task) == 0) {
						CityDataLoader.allocate(screen);
						CityDataLoader.setState(1, task);
					}

					if(getCountA(task) == 1) {
						if(CityDataLoader.canEvaluate(screen)) {
							// A nonzero task.size causes one extra setActive3 pass before stage 2.
							// Clearing size makes sure that pass happens only once.
							if(task.size != 0) {
								setActive3(true, screen);
								task.size = 0;
							} else {
								CityDataLoader.setState(2, task);
							}
						}
					} else if(getCountA(task) == 2) {
						ClassFile pair = (ClassFile)root.slots[10];
						ClassFile first = (ClassFile)pair.slots[1];
						ClassFile second = (ClassFile)pair.slots[2];
						// State 3 resets each side with int 1 set to 1 and int 2 set to 4. It then
						// steps that side's slot 1 node once with zero time and delta, and moves
						// the pair to state 2 so the block below runs in this call.
						if(CityDataLoader.getIntAt(0, pair) == 3) {
							clearChildren(first);
							setIntAt(1, 1, first);
							setIntAt(2, 4, first);
							moveItem(0, 0, (ClassFile)first.slots[1]);
							clearChildren(second);
							setIntAt(1, 1, second);
							setIntAt(2, 4, second);
							moveItem(0, 0, (ClassFile)second.slots[1]);
							setIntAt(0, 2, pair);
						}

						if(CityDataLoader.getIntAt(0, pair) == 2) {
							int firstState = CityDataLoader.getStateCount(first);
							int secondState = CityDataLoader.getStateCount(second);
							// If either side reports 4, nothing changes on this call. If both
							// sides are past 4 and either one reports 0, the pair falls to outcome
							// 0.
							if(firstState != 4 && secondState != 4) {
								if(firstState != 0 && secondState != 0) {
									// A winner is chosen when both sides are at 3 or either is at
									// 2. Otherwise each side still at 1 is restarted the same way
									// as above, but with int 1 set to 2 instead of 1.
									if(firstState == 3 && secondState == 3 || firstState == 2 || secondState == 2) {
										ClassFile left = (ClassFile)pair.slots[1];
										ClassFile right = (ClassFile)pair.slots[2];
										ClassFile kept = left;
										ClassFile dropped = right;
										int leftState = CityDataLoader.getStateCount(left);
										int rightState = CityDataLoader.getStateCount(right);
										// If both sides are at 3 and int 4 is 5 on the left and 8
										// on the right, the right side is kept. A left at 2 with a
										// right at 3 also keeps the right. Every other mix keeps
										// the left.
										if(leftState == 3 && rightState == 3) {
											if(CityDataLoader.getIntAt(4, left) < CityDataLoader.getIntAt(4, right)) {
												kept = right;
												dropped = left;
											}
										} else if(leftState == 2 && rightState == 3) {
											kept = right;
											dropped = left;
										}

										// copyData gets the dropped side's slot 4 first and the
										// kept side's second. The pair's slot 1 ends up holding
										// the kept side, and outcome 1 below reads from it.
										CityDataLoader.copyData((ClassFile)dropped.slots[4], (ClassFile)kept.slots[4]);
										pair.slots[1] = kept;
										pair.slots[2] = dropped;
										pair.slots[2] = null;
										setIntAt(0, 1, pair);
									} else {
										if(firstState == 1) {
											clearChildren(first);
											setIntAt(1, 2, first);
											setIntAt(2, 4, first);
											moveItem(0, 0, (ClassFile)first.slots[1]);
										}

										if(secondState == 1) {
											clearChildren(second);
											setIntAt(1, 2, second);
											setIntAt(2, 4, second);
											moveItem(0, 0, (ClassFile)second.slots[1]);
										}
									}
								} else {
									setIntAt(0, 0, pair);
								}
							}
						}

						// Outcome 1 reads a record from child 0 of the kept side into target.
						// Outcome 0 skips that read. Both move the task to stage 3. A pair still
						// at 2 or 3 leaves the task in stage 2 for a later frame.
						int result = CityDataLoader.getIntAt(0, pair);
						if(result == 1) {
							CityDataLoader.readRecord(getChild(0, (ClassFile)((ClassFile)root.slots[10]).slots[1]), target);
							CityDataLoader.setState(3, task);
						} else if(result == 0) {
							CityDataLoader.setState(3, task);
						}
					}

					// Stage 3 sets task.mode, and that triggers the removal just below in the same
					// call.
					if(getCountA(task) == 3) {
						initDefaults(CityDataLoader.getSlot21(root));
						handleKey2(-105, getChild14(root));
						task.mode = 1;
					}
				}

				// A nonzero task mode unregisters this node and clears its task reference.
				if(task.mode != 0) {
					CityDataLoader.unregisterItem(node);
					node.slots[11] = null;
				}

				return;
			}
			case 9:
			case 20:
			case 38:
			case 50:
			case 55:
			case 58:
			case 68:
			case 69:
			case 73:
			case 79:
			case 92:
			case 96:
			case 117:
			case 122:
			case 130:
			case 134:
			case 138:
			case 144:
			case 156:
			case 157:
			case 161:
			case 166:
			case 169:
			case 179:
				// These tags only advance their timer.
				updateTimer(node);
				return;
			// Samples a keyframe track. The short[] in slot 3 holds the channel count at index 1,
			// an interpolation flag at 4, the loop period at 5 and key times from 7 on. The int[]
			// in slot 2 gets the current values at 0 to 3 and keeps copies of the last applied
			// ones at 8 to 11.
			case 11: {
				// With no target in slot 1, nothing is sampled.
				if((ClassFile)node.slots[1] == null) {
					return;
				}

				short[] track = (short[])node.slots[3];
				int[] values = (int[])node.slots[2];
				int position = time;
				short count = track[1];
				short period = track[5];
				// Key values go into the static CityDataLoader.offsets array, not into a buffer of
				// this node. The current key fills it from index 0 and the next key from index 4.
				int[] samples = CityDataLoader.offsets;
				// A nonzero period loops the time. For example, time -5 with period 100 gives -5 %
				// 100 = -5, and adding the period makes it 95. A period of 0 uses the raw time.
				if(period != 0) {
					int wrapped = time % period;
					if(wrapped < 0) {
						wrapped += period;
					}

					position = wrapped;
				}

				int index = findIndex(position, track);
				CityDataLoader.readSamples(index, samples, 0, track);
				if(track[4] == 1) {
					// interpolate between this key and the next one, rounding to nearest
					CityDataLoader.readSamples(index + 1, samples, 4, track);
					int fromKey = CityDataLoader.clampIndex(index, track);
					int toKey = CityDataLoader.clampIndex(index + 1, track);
					short fromTime = track[7 + fromKey];
					int toTime = track[7 + toKey];
					// When the next key has a lower index, the track has wrapped past its last
					// key. The end time is then shifted by one period, and so is a position lying
					// before it, so the span stays positive. With keys at 80 and 10, period 100
					// and position 90, toTime becomes 110 and span 30.
					if(fromKey > toKey) {
						if(position < toTime) {
							position += period;
						}

						toTime += period;
					}

					int span = toTime - fromTime;
					// A span of zero leaves the first key's values as they are.
					if(span != 0) {
						// Half the span's size is added to a non-negative sum, and half minus one
						// is subtracted from a negative one. This makes the division round to
						// nearest rather than toward zero. From key 0 to key 10 with values 0 and
						// 7 at position 5: 5*0 + 5*7 = 35, plus 5 is 40, divided by 10 gives 4.
						int half = span >> 1;
						int rounding = half;
						if(half < 0) {
							rounding = -half;
						}

						for(int i = 0; i < count; i++) {
							int weighted = (toTime - position) * samples[i] + (position - fromTime) * samples[4 + i];
							int bias;
							if(weighted < 0) {
								bias = -rounding + 1;
							} else {
								bias = rounding;
							}

							samples[i] = (weighted + bias) / span;
						}
					}
				}

				for(int i = 0; i < count; i++) {
					values[i] = samples[i];
				}

				if((ClassFile)node.slots[1] == null) {
					return;
				}

				// shift works as a once-only flag. The first call that reaches this point applies
				// the action with false before the regular apply below.
				if((byte)node.shift == 0) {
					ClassFile target = (ClassFile)node.slots[1];
					CityDataLoader.applyAction(CityDataLoader.getIntAt(0, node), false, node, target);
					node.shift = 1;
				}

				boolean changed;
				// After the first apply, size is nonzero. From then on, the action is applied with
				// true only when one of the first four values differs from its cached copy. Only
				// four channels are compared, whatever the track's count.
				if((byte)node.size != 0) {
					changed = false;
					for(int i = 0; i < 4; i++) {
						if(((int[])node.slots[2])[8 + i] != ((int[])node.slots[2])[i]) {
							changed = true;
							break;
						}
					}
				} else {
					changed = true;
				}

				if(changed) {
					ClassFile target = (ClassFile)node.slots[1];
					CityDataLoader.applyAction(CityDataLoader.getIntAt(0, node), true, node, target);

					for(int i = 0; i < 4; i++) {
						((int[])node.slots[2])[8 + i] = ((int[])node.slots[2])[0 + i];
					}

					node.size = 1;
				}

				return;
			}
			// size holds the stage, and a stage moves only when canEvaluate(node) holds. Stage 0
			// goes straight to 3. Stage 1 goes to 2 and then to 4. Stage 3 walks and runs the node
			// and unregisters slot 3 on each such call. Stage 4 matches no branch.
			case 28:
				if(CityDataLoader.canEvaluate(node)) {
					if(3 == (byte)node.size) {
						CityDataLoader.walkNode(node);
						CityDataLoader.runStage(node);
						CityDataLoader.unregisterItem((ClassFile)node.slots[3]);
					} else if((byte)node.size == 0) {
						CityDataLoader.walkNode((ClassFile)node.slots[0]);
						CityDataLoader.walkNode((ClassFile)node.slots[1]);
						// A nonzero mode releases the node's references. Otherwise a new child
						// ClassFile is created in slot 2, and the stage 2 branch works on it
						// later.
						if(node.mode != 0) {
							CityDataLoader.releaseNodeRefs(node);
						} else {
							node.slots[2] = new ClassFile(node, true, 24);
						}

						CityDataLoader.allocate(node);
						node.size = 3;
					} else if(1 == (byte)node.size) {
						CityDataLoader.walkNode((ClassFile)node.slots[0]);
						CityDataLoader.walkNode((ClassFile)node.slots[1]);
						if(node.mode != 0) {
							CityDataLoader.releaseNodeRefs(node);
						} else {
							node.slots[2] = new ClassFile(node, true, 24);
						}

						CityDataLoader.allocate(node);
						node.size = 2;
					} else if(2 == (byte)node.size) {
						// Stage 2 walks the child in slot 2 and passes a value reached through its
						// owner to setFlag28 for slot 1. When mode is 0, it also runs the child's
						// slot 1 and sets the child's mode to 0. It then clears mode and stops at
						// stage 4.
						CityDataLoader.walkNode((ClassFile)node.slots[2]);
						ClassFile target = (ClassFile)node.slots[1];
						CityDataLoader.setFlag28(CityDataLoader.getSlot0(getOwner((ClassFile)node.slots[2])), target);
						ClassFile created = (ClassFile)node.slots[2];
						if(node.mode == 0) {
							CityDataLoader.runStage((ClassFile)created.slots[1]);
							CityDataLoader.setMode((byte)0, created);
						}

						node.mode = 0;
						node.size = 4;
						CityDataLoader.unregisterItem((ClassFile)node.slots[3]);
					}
				}

				return;
			case 33:
			case 41:
			case 120:
			case 128:
			case 174:
				// These tags forward the same time and delta to the node in slot 5.
				moveItem(time, delta, (ClassFile)node.slots[5]);
				return;
			case 42:
				// Counts int 3 down by delta and clamps it at 0. Once the count is at zero,
				// resetTimer runs again on every later call with a positive delta.
				setIntAt(3, CityDataLoader.getIntAt(3, node) - delta, node);
				if(CityDataLoader.getIntAt(3, node) <= 0) {
					setIntAt(3, 0, node);
					CityDataLoader.resetTimer(node);
				}

				return;
			case 48:
			case 85:
			case 97:
			case 155:
			case 173: {
				// Copies a position from the node's source when getChildFor finds one. Otherwise
				// the position is left unchanged.
				ClassFile source = CityDataLoader.getChildFor(node);
				if(source != null) {
					short[] position = makePair(getShort0(source), CityDataLoader.getExtent(source));
					CityDataLoader.setPosition(position[0], position[1], node);
				}

				return;
			}
			case 80:
				// While int 0 is 7 and mode is 0, delta builds up in int 1. At 3000, mode flips
				// and ints 2 and 3 are reset. With a delta of 40, that takes 75 calls. In mode 1,
				// int 2 builds up the same way and calls expire at 3000. When int 0 is not 7 and
				// mode is 0, slot 1 is unregistered on each call.
				if(CityDataLoader.getIntAt(0, node) == 7 && node.mode == 0) {
					setIntAt(1, CityDataLoader.getIntAt(1, node) + delta, node);
					if(CityDataLoader.getIntAt(1, node) >= 3000) {
						node.mode = 1;
						setIntAt(3, 0, node);
						setIntAt(2, 0, node);
					}
				} else if(CityDataLoader.getIntAt(0, node) != 7 && node.mode == 0) {
					CityDataLoader.unregisterItem((ClassFile)node.slots[1]);
				} else {
					setIntAt(2, CityDataLoader.getIntAt(2, node) + delta, node);
					if(CityDataLoader.getIntAt(2, node) >= 3000) {
						expire(node);
					}
				}

				return;
			case 83: {
				ClassFile player = CityDataLoader.getSlot16(getRoot());
				// mode is worked out again on every call from the player's readiness, so the
				// stages below can see a different mode from one call to the next.
				node.mode = (short)(!isReady2(player) ? 1 : 0);
				ClassFile view = (ClassFile)node.slots[1];
				ClassFile marker = (ClassFile)node.slots[2];
				ClassFile panel = (ClassFile)node.slots[5];
				ClassFile overlay = (ClassFile)node.slots[3];
				// size 1 fills slot 2, and size 2 allocates the nodes. Size 3 waits until all four
				// nodes can be evaluated. Size 4 unregisters slot 4 on each call. Other sizes do
				// nothing.
				switch((byte)node.size) {
					case 1:
						if(node.mode != 0) {
							// With mode set, a new marker is built under the view. Otherwise the
							// player's next node is used. The marker local read above is not used
							// again in this stage, so its old value does not matter.
							node.slots[2] = new ClassFile(view, false, 90);
						} else {
							node.slots[2] = getNext(player);
						}

						node.size = 2;
						return;
					case 2:
						CityDataLoader.allocate(view);
						if(node.mode != 0) {
							CityDataLoader.allocate(marker);
						}

						CityDataLoader.allocate(overlay);
						CityDataLoader.allocate(panel);
						node.size = 3;
						return;
					case 3:
						if(CityDataLoader.canEvaluate(marker) && CityDataLoader.canEvaluate(panel) && CityDataLoader.canEvaluate(overlay) && CityDataLoader.canEvaluate(view)) {
							CityDataLoader.walkNode(view);
							if(node.mode != 0) {
								CityDataLoader.walkNode(marker);
								CityDataLoader.setFlag28(null, marker);
							} else {
								// In mode 0, the start node's x and y are kept in ints 1 and 2,
								// and focus moves to the marker's first node.
								ClassFile start = CityDataLoader.getFirst((ClassFile)node.slots[2]);
								setIntAt(1, CityDataLoader.getX(start), node);
								setIntAt(2, CityDataLoader.getY(start), node);
								focusOn(CityDataLoader.getFirst(marker));
							}

							CityDataLoader.walkNode(overlay);
							CityDataLoader.walkNode(panel);
							ClassFile anchor = CityDataLoader.getFirst(marker);
							ClassFile path = (ClassFile)node.slots[6];
							// Seeds the path in slot 6 from the anchor's x and y before the stage
							// moves to 4.
							applyStep(CityDataLoader.getX(anchor), CityDataLoader.getY(anchor), 1, true, path);
							node.size = 4;
							return;
						}
						break;
					case 4:
						CityDataLoader.unregisterItem((ClassFile)node.slots[4]);
						break;
					default:
						break;
				}

				return;
			}
			case 93:
				// Works only while the display in slot 1 can be evaluated. It caches three shown
				// values: the snapshot in int 0, the icon index in int 2 and the bar value in int
				// 1. Each one is redrawn and marked dirty only when it changes.
				if(CityDataLoader.canEvaluate((ClassFile)node.slots[1])) {
					int snapshot = CityDataLoader.getSnapshot(CityDataLoader.getParent(CityDataLoader.getSlot16(getRoot())));
					if(snapshot != CityDataLoader.getIntAt(0, node)) {
						ClassFile label = (ClassFile)((ClassFile)node.slots[1]).slots[10];
						handleKey2(formatNumber(snapshot), label);
						setIntAt(0, snapshot, node);
						CityDataLoader.markDirty((ClassFile)node.slots[1]);
					}

					ClassFile owner = CityDataLoader.getParent(CityDataLoader.getSlot16(getRoot()));
					// The counter modulo 12 picks one of the icons in the display's slot 9 array.
					// A counter of 25 picks entry 1.
					int slot = getCounter2(owner) % 12;
					int value = CityDataLoader.getIntAt(1, owner);
					if(slot != CityDataLoader.getIntAt(2, node)) {
						ClassFile display = (ClassFile)node.slots[1];
						ClassFile icon = (ClassFile)display.slots[11];
						setSource(((ClassFile[])display.slots[9])[slot], icon);
						setIntAt(2, slot, node);
						CityDataLoader.markDirty((ClassFile)node.slots[1]);
					}

					if(value != CityDataLoader.getIntAt(1, node)) {
						layoutBar(value, (ClassFile)node.slots[1]);
						setIntAt(1, value, node);
						CityDataLoader.markDirty((ClassFile)node.slots[1]);
					}
				}

				return;
			case 98: {
				// Steps the timer in slot 3 with zero time. If the node's int 1 is -1, the
				// threshold check is off.
				ClassFile timer = (ClassFile)node.slots[3];
				moveItem(0, delta, timer);
				if(-1 != CityDataLoader.getIntAt(1, node)) {
					int negative;
					// Shifting by zero changes nothing. The test is true only when the timer's int
					// 1 is negative, and then the threshold check below is skipped.
					if(CityDataLoader.getIntAt(1, timer) << 0 < 0) {
						negative = 1;
					} else {
						negative = 0;
					}

					// Fires when the timer's int 2 has reached the node's threshold. The target in
					// slot 1 is optional.
					if(negative == 0 && CityDataLoader.getIntAt(2, timer) >= CityDataLoader.getIntAt(1, node)) {
						refreshNode(node);
						if((ClassFile)node.slots[1] != null) {
							ClassFile target = (ClassFile)node.slots[1];
							applyTarget(null, 1, CityDataLoader.getIntAt(0, node), target);
						}
					}
				}

				return;
			}
			case 100:
			case 106: {
				// updateTimer gets the node before the cap is applied. Only the countdown in int 5
				// uses the capped step, so a delta of 350 takes off 200.
				int step = delta;
				updateTimer(node);
				if(delta > 200) {
					step = 200;
				}

				setIntAt(5, CityDataLoader.getIntAt(5, node) - step, node);
				// When the count reaches zero it unregisters slot 5, clamps the count to 0 and
				// resets the stage with -106.
				if(CityDataLoader.getIntAt(5, node) <= 0) {
					CityDataLoader.unregisterItem((ClassFile)node.slots[5]);
					setIntAt(5, 0, node);
					resetStage(-106, node);
				}

				return;
			}
			case 103:
				// While the node is inactive, int 1 counts down, and setSelected(true) is called
				// on every call once int 1 is at or below zero.
				if(!isActive(node)) {
					setIntAt(1, CityDataLoader.getIntAt(1, node) - delta, node);
					if(CityDataLoader.getIntAt(1, node) <= 0) {
						setSelected(true, node);
					}
				}

				return;
			case 104:
				// updateBoth runs only when slot 8 can be evaluated, but the root flag is set on
				// every call.
				if(CityDataLoader.canEvaluate((ClassFile)node.slots[8])) {
					CityDataLoader.updateBoth(time, delta, node);
				}

				CityDataLoader.setFlag6(true, getRoot());
				// A nonzero short 7 turns on the cursor handling below.
				if(CityDataLoader.getShortAt(7, node) != 0) {
					ClassFile root = getRoot();
					ClassFile owner = CityDataLoader.getParent(CityDataLoader.getSlot16(root));
					ClassFile state = (ClassFile)owner.slots[3];
					ClassFile cursor = (ClassFile)node.slots[7];
					if(isIdle(owner) && (ClassFile)state.slots[2] != null && CityDataLoader.getIndex((ClassFile)state.slots[2]) == 0) {
						// Short 6 is a latch. The search and its effects run once when the
						// conditions first hold, and run again only after the conditions fail and
						// the else branch resets it to 0.
						if(CityDataLoader.getShortAt(6, node) == 0) {
							setShortSlot(6, (short)1, node);
							// Each time the cursor's shift changes to 1, its int 13 is reset.
							if(1 != (byte)cursor.shift) {
								cursor.shift = 1;
								setIntAt(13, 0, cursor);
							}

							ClassFile layout = CityDataLoader.getSlot0(getOwner(owner));
							// first entry flagged 1 across the three groups
							ClassFile found = null;
							// Scans the three groups in the layout's slot 3 table, each with the
							// length given in the slot 4 shorts. The scan stops at the first entry
							// whose flags byte is 1. If there is no such entry, the cursor is left
							// as it is.
							search:
							for(int group = 0; group < 3; group++) {
								short groupSize = ((short[])layout.slots[4])[group];
								for(int i = 0; i < groupSize; i++) {
									if((byte)((ClassFile[][])layout.slots[3])[group][i].flags == 1) {
										found = ((ClassFile[][])layout.slots[3])[group][i];
										break search;
									}
								}
							}

							if(found != null) {
								applyStep(CityDataLoader.getDepth(found), getFlags(found), getLength(found), true, cursor);
								cursor.size = 1;
							}

							ClassFile focus = (ClassFile)root.slots[19];
							if(CityDataLoader.hasFocus(focus) && CityDataLoader.hasFocus(focus)) {
								CityDataLoader.vibrateFor(1000, CityDataLoader.getRoot2());
							}
						}
					} else {
						setShortSlot(6, (short)0, node);
						cursor.shift = 0;
					}

					updateActiveFlag(node);
					// When updateMovement reports true for the cursor in slot 7, the node's chain
					// is refreshed.
					if(CityDataLoader.updateMovement(delta, (ClassFile)node.slots[7])) {
						Object o = null;
						CityDataLoader.setFlag6(true, getRoot());
						CityDataLoader.setFlag6(true, getRoot());
						refreshChain(node);
					}
				}

				return;
			case 114:
			case 133:
				// Short 6 is a phase value. In phases 0 and 1, the delay in int 2 counts down
				// until it would reach zero, and then the phase becomes 2. Breaking out falls
				// through, so delta is subtracted again in the same call. Any other phase returns.
				switch((byte)CityDataLoader.getShortAt(6, node)) {
					case 0:
					case 1:
						if(getIntAt6(2, node) <= delta) {
							setShortSlot(6, (short)2, node);
							break;
						}

						CityDataLoader.setSlot6(2, getIntAt6(2, node) - delta, node);
						return;
					case 2:
						break;
					default:
						return;
				}

				CityDataLoader.setSlot6(2, getIntAt6(2, node) - delta, node);

				// Scrolls once for every interval in int 1 that the count has gone past. From -220
				// with an interval of 100, it scrolls three times and ends at 80. The loop ends
				// only if that interval is positive.
				while(getIntAt6(2, node) <= 0) {
					// The scroll target is int 0 plus the selected id.
					CityDataLoader.scrollView((short)(getIntAt6(0, node) + getSelectedId(node)), node);
					CityDataLoader.setSlot6(2, getIntAt6(2, node) + getIntAt6(1, node), node);
				}

				return;
			case 121:
				// int 1 is a save/load stage and int 2 holds a result code. Stage 1 goes to 3 or
				// to idle 0. Stage 2 goes to 4. Stage 3 goes to 8, 4 goes to 7, and both 8 and 7
				// go to 6. Stage 6 goes back to idle once the stream is gone. The checks run in
				// order, so several stages can pass in one call.
				if(CityDataLoader.getIntAt(1, node) == 1) {
					ClassFile name = (ClassFile)node.slots[4];
					RecordStore store = null;
					boolean exists = true;

					try {
						// The store is opened with createIfNecessary set to false, so a missing
						// store throws. Any throwable from the open or the close counts as not
						// existing.
						store = RecordStore.openRecordStore(toStringFromBytes(name), false);
					} catch (Throwable ignored) {
						exists = false;
					}

					try {
						if(store != null) {
							store.closeRecordStore();
						}
					} catch (Throwable ignored) {
						exists = false;
					}

					if(exists) {
						setIntAt(1, 3, node);
						// The stream built with byte 0 is the one read at stage 8. The stream
						// built with byte 1 at stage 2 is the one written at stage 7.
						ClassFile stream = new ClassFile((ClassFile)node.slots[4], (byte)0, computeSize2(node), 17);
						node.slots[3] = stream;
					} else {
						setIntAt(2, 1, node);
						setIntAt(1, 0, node);
						CityDataLoader.unregisterItem((ClassFile)node.slots[1]);
					}
				}

				if(CityDataLoader.getIntAt(1, node) == 2) {
					setIntAt(1, 4, node);
					ClassFile stream = new ClassFile((ClassFile)node.slots[4], (byte)1, computeSize2(node), 17);
					node.slots[3] = stream;
				}

				if(CityDataLoader.getIntAt(1, node) == 3 && hasStream((ClassFile)node.slots[3])) {
					setIntAt(1, 8, node);
				}

				if(CityDataLoader.getIntAt(1, node) == 8) {
					if(((ClassFile)node.slots[3]).mode != 0) {
						// The header is read in the order stage 7 writes it: first the value
						// checked against int 3, then the generation stored into int 4. Records
						// are read into the first int 0 entries of slot 2 only when the first
						// value matches.
						int version = readInt((ClassFile)node.slots[3]);
						setIntAt(4, readInt((ClassFile)node.slots[3]), node);
						if(version == CityDataLoader.getIntAt(3, node)) {
							for(int i = 0; i < CityDataLoader.getIntAt(0, node); i++) {
								CityDataLoader.readRecord((ClassFile)node.slots[3], ((ClassFile[])node.slots[2])[i]);
							}
						} else {
							clearChildren(node);
							setIntAt(2, 2, node);
						}
					} else {
						clearChildren(node);
						setIntAt(2, 2, node);
					}

					stopPlayback((ClassFile)node.slots[3]);
					setIntAt(1, 6, node);
				}

				if(CityDataLoader.getIntAt(1, node) == 4 && hasStream((ClassFile)node.slots[3])) {
					setIntAt(1, 7, node);
				}

				if(CityDataLoader.getIntAt(1, node) == 7) {
					ClassFile out = (ClassFile)node.slots[3];
					writeIntBytes(CityDataLoader.getIntAt(3, node), out);
					ClassFile counterOut = (ClassFile)node.slots[3];
					// The generation goes up by one on each save, so a store loaded with 6 is
					// written back with 7.
					int generation = CityDataLoader.getIntAt(4, node) + 1;
					setIntAt(4, generation, node);
					writeIntBytes(generation, counterOut);

					for(int i = 0; i < CityDataLoader.getIntAt(0, node); i++) {
						writeNode((ClassFile)node.slots[3], ((ClassFile[])node.slots[2])[i]);
					}

					stopPlayback((ClassFile)node.slots[3]);
					setIntAt(1, 6, node);
					node.slots[3] = null;
					// reopen what was just written to verify it
					ClassFile check = new ClassFile((ClassFile)node.slots[4], (byte)0, computeSize2(node), 17);
					node.slots[3] = check;
					// A zero mode on the reopened stream counts as a failed check. The store is
					// then deleted, the stage and result go back to 0, and slot 1 is unregistered.
					short verified = ((ClassFile)node.slots[3]).mode;
					stopPlayback((ClassFile)node.slots[3]);
					if(verified == 0) {
						ClassFile name = (ClassFile)node.slots[4];

						try {
							RecordStore.deleteRecordStore(toStringFromBytes(name));
						} catch (Throwable ignored) {
						}

						node.slots[3] = null;
						setIntAt(2, 0, node);
						setIntAt(1, 0, node);
						CityDataLoader.unregisterItem((ClassFile)node.slots[1]);
					}
				}

				// Stage 6 waits until hasStream reports false. A result code of 4 becomes 3 before
				// the node goes idle.
				if(CityDataLoader.getIntAt(1, node) == 6 && !hasStream((ClassFile)node.slots[3])) {
					if(CityDataLoader.getIntAt(2, node) == 4) {
						setIntAt(2, 3, node);
					}

					node.slots[3] = null;
					setIntAt(1, 0, node);
					CityDataLoader.unregisterItem((ClassFile)node.slots[1]);
				}

				return;
			case 123:
				// Slot 3 holds the outgoing pending node. Its stage 4 moves to 5. At stage 5, a
				// node queued in slot 2 replaces slot 1, and the old slot 1 is decremented.
				if((ClassFile)node.slots[3] != null) {
					ClassFile pending = (ClassFile)node.slots[3];
					if(getCountA(pending) == 4) {
						CityDataLoader.setState(5, pending);
					}

					if(getCountA(pending) == 5) {
						if((ClassFile)node.slots[2] != null) {
							decrementCount((ClassFile)node.slots[1]);
							node.slots[1] = (ClassFile)node.slots[2];
							node.slots[2] = null;
						}

						ClassFile next = (ClassFile)node.slots[1];
						ClassFile screen = (ClassFile)getRoot().slots[17];
						// While a next node exists that cannot be evaluated yet, and the screen is
						// not active, the screen is turned on and the pending node is kept for a
						// later call. Otherwise the pending node is taken down and slot 3 is
						// cleared, which lets the loading below start.
						if(next != null && !CityDataLoader.canEvaluate(next) && !CityDataLoader.isActiveNode(screen)) {
							setActive3(true, screen);
						} else {
							ClassFile old = (ClassFile)node.slots[3];
							visitNode(null, old);
							CityDataLoader.freeBuffers(old);
							CityDataLoader.setState(0, old);
							old.slots[5] = null;
							decrementCount(old);
							node.slots[3] = null;
						}
					}
				}

				if(hasLinkedNode(node)) {
					boolean busy = (ClassFile)node.slots[3] != null;
					if(!busy) {
						ClassFile next = (ClassFile)node.slots[1];
						ClassFile root = getRoot();
						// Stage 0 of the next node sets the counters' mode to 1 for the switch.
						// settings.size latches which counter set is active. A next index of 3
						// updates counters 2, 32 and 21 and clears the latch. Any other index
						// increments them once and sets it.
						if(getCountA(next) == 0) {
							ClassFile counters = CityDataLoader.getSlot15(root);
							counters.mode = 1;
							ClassFile settings = CityDataLoader.getSlot21(getRoot());
							if(CityDataLoader.getIndex(next) != 3) {
								if(settings.size == 0) {
									ClassFile counterSet = CityDataLoader.getSlot15(getRoot());
									CityDataLoader.incrementCount(2, counterSet);
									CityDataLoader.incrementCount(32, counterSet);
									CityDataLoader.incrementCount(21, counterSet);
									settings.size = 1;
								}
							} else if(settings.size != 0) {
								ClassFile top = getRoot();
								ClassFile counterSet = CityDataLoader.getSlot15(top);
								CityDataLoader.releaseBuffer((ClassFile)top.slots[19]);
								CityDataLoader.updateCounter(2, counterSet);
								ClassFile holder = (ClassFile)((ClassFile)top.slots[19]).slots[1];
								if((ClassFile)holder.slots[1] != null) {
									ClassFile target = CityDataLoader.getSlot15(getRoot());
									CityDataLoader.addDelta((ClassFile)holder.slots[1], target);
									holder.slots[1] = null;
								}

								CityDataLoader.updateCounter(32, counterSet);
								CityDataLoader.updateCounter(21, counterSet);
								settings.size = 0;
							}

							CityDataLoader.allocate(next);
							CityDataLoader.setState(1, next);
							counters.mode = 0;
						}

						// Stage 1 waits for canEvaluate. The holder's slot 5 is pointed back at
						// the node being loaded.
						if(getCountA(next) == 1 && CityDataLoader.canEvaluate(next)) {
							CityDataLoader.createSoundData(next);
							getHolder(next).slots[5] = next;
							ClassFile holder = getHolder(next);
							CityDataLoader.setFlag2(getSetting(getRoot()), holder);
							CityDataLoader.walkNode(next);
							visitNode(getRoot(), next);
							CityDataLoader.runStage(next);
							CityDataLoader.setState(2, next);
						}

						if(getCountA(next) == 2) {
							CityDataLoader.setState(3, next);
							setActive3(false, (ClassFile)root.slots[17]);
						}

						// Stage 3 makes the loaded node current in slot 0 and empties slot 1. A
						// node queued in slot 2 is attached to it. Otherwise its tag decides which
						// children are appended. For tag 164, the slot 8 flag that case 164 checks
						// is also set.
						if(getCountA(next) == 3) {
							CityDataLoader.resetSlot1(root);
							node.slots[0] = next;
							node.slots[1] = null;
							CityDataLoader.setState(4, next);
							if((ClassFile)node.slots[2] != null) {
								CityDataLoader.attachNode((ClassFile)node.slots[2], next, node);
								node.slots[2] = null;
							} else {
								switch(next.tag) {
									case 9:
									case 20:
									case 100:
									case 106:
									case 138:
									case 156:
									case 157:
										appendToChain((ClassFile)next.slots[5]);
										break;
									case 50:
									case 55:
									case 58:
									case 130:
									case 179:
										appendToChain((ClassFile)next.slots[5]);
										appendToChain((ClassFile)next.slots[7]);
										break;
									case 164:
										appendToChain((ClassFile)next.slots[5]);
										((short[])next.slots[8])[0] = 1;
										break;
									default: {
										ClassFile children = (ClassFile)next.slots[7];
										appendToChain(getChildAt(CityDataLoader.getIntAt(5, next), children));
										break;
									}
								}
							}
						}
					}
				}

				// Slot 4 is unregistered on every call while the node is not free.
				if(!CityDataLoader.isFree(node)) {
					CityDataLoader.unregisterItem((ClassFile)node.slots[4]);
				}

				return;
			case 137:
				// After layout, exactly four children in the slot 0 array are stepped, so that
				// array must hold at least four entries.
				CityDataLoader.layoutDialog(node);

				for(int i = 0; i < 4; i++) {
					moveItem(time, delta, ((ClassFile[])node.slots[0])[i]);
				}

				return;
			case 140: {
				int step = delta;
				if(!isPaused(node)) {
					boolean unitSpeed;
					// int 1 is a 16.16 speed factor. 65536 means 1.0 and passes delta through
					// unchanged.
					if(CityDataLoader.getIntAt(1, node) == 65536) {
						unitSpeed = true;
					} else {
						unitSpeed = false;
					}

					if(!unitSpeed) {
						// scale delta by the 16.16 speed factor, carrying the fraction in slot 0
						int scaled = (int)(((long)delta << 16) * CityDataLoader.getIntAt(1, node) >> 16) + CityDataLoader.getIntAt(0, node);
						// With delta 33, speed 32768 (0.5) and carry 0: (33 << 16) * 32768 >> 16 =
						// 1081344. That gives a step of 16, and 32768, half a millisecond, is
						// carried to the next frame.
						step = scaled >> 16;
						setIntAt(0, scaled - (step << 16), node);
					}

					// int 2 is this group's own clock, and it is passed to the children as their
					// time.
					setIntAt(2, CityDataLoader.getIntAt(2, node) + step, node);
					int elapsed = CityDataLoader.getIntAt(2, node);
					int size = ((Vector)node.slots[1]).size();

					// The vector's size is read again on each pass, so children added while
					// stepping are still visited in this pass. Null entries are skipped.
					for(int i = 0; i < ((Vector)node.slots[1]).size(); i++) {
						ClassFile child = (ClassFile)((Vector)node.slots[1]).elementAt(i);
						if(child != null) {
							// children added during this pass get no elapsed time
							if(i >= size) {
								step = 0;
							}

							moveItem(elapsed, step, child);
						}
					}
				}

				// A nonzero mode marks that some entries were set to null. Filling each gap with
				// the last element removes those entries but does not keep the children's order.
				if(node.mode != 0) {
					// remove empty entries by moving the last element into each gap
					Vector children = (Vector)node.slots[1];

					while(true) {
						int gap = children.indexOf(null);
						if(gap == -1) {
							break;
						}

						children.setElementAt((ClassFile)children.elementAt(children.size() - 1), gap);
						children.removeElementAt(children.size() - 1);
					}

					node.mode = 0;
				}

				return;
			}
			case 160:
				// With mode set, a nonzero size makes one call that activates slot 0 and sets size
				// to 0. The next call deactivates it and unregisters this node.
				if(node.mode != 0) {
					if(node.size != 0) {
						setActive3(true, (ClassFile)node.slots[0]);
						int toggled;
						if(node.size == 0) {
							toggled = 1;
						} else {
							toggled = 0;
						}

						node.size = (short)toggled;
					} else {
						setActive3(false, (ClassFile)node.slots[0]);
						CityDataLoader.unregisterItem(node);
					}
				}

				return;
			case 164: {
				int step = delta;
				// Does nothing until the slot 8 flag is set, which case 123 does when it loads
				// this node. The step is capped at 500.
				if(((short[])node.slots[8])[0] == 0) {
					return;
				}

				if(delta > 500) {
					step = 500;
				}

				ClassFile clock = (ClassFile)node.slots[14];
				// When the timer in slot 15 reports done, the node is shown and its setup is
				// finished, and the rest of the frame is skipped.
				if(CityDataLoader.stepTimer(time, step, (ClassFile)node.slots[15])) {
					setShown(true, node);
					if(hasDirty((ClassFile)node.slots[15])) {
						activate(false, (ClassFile)node.slots[18]);
						refreshChain((ClassFile)node.slots[13]);
					}

					finishSetup((ClassFile)node.slots[11]);
					return;
				}

				moveItem(time, step, (ClassFile)node.slots[11]);
				// When isEmpty holds, a new node built with 42 is inserted and stored in slot 17,
				// flags is set to 1, and state 4 is announced.
				if(CityDataLoader.isEmpty(node)) {
					ClassFile countdown = new ClassFile(node, (byte)0, 42);
					node.slots[17] = countdown;
					insertInto((ClassFile)node.slots[17], node);
					node.flags = 1;
					CityDataLoader.notifyState((byte)4);
					chooseFrameIndices(node);
				}

				// The node is hidden when slot 15 is not running and flags is set, or when the
				// clock's parent has a nonzero mode. This call reads that mode, refreshes the
				// values and clears it.
				boolean running = CityDataLoader.getIntAt(0, (ClassFile)node.slots[15]) > 0;
				if(!running && node.flags != 0 || CityDataLoader.getParent(clock).mode != 0) {
					if(CityDataLoader.getParent(clock).mode != 0) {
						CityDataLoader.refreshValues((ClassFile)node.slots[11]);
						node.flags = 1;
						CityDataLoader.getParent(clock).mode = 0;
					}

					setShown(false, node);
					if(CityDataLoader.hasContent((ClassFile)node.slots[13])) {
						updateChannelStates((ClassFile)node.slots[11]);
					}
				}

				// If the parent's counter changes during growAndCheck, flags is cleared.
				int counterBefore = getCounter2(CityDataLoader.getParent(clock));
				if(CityDataLoader.growAndCheck(step, (ClassFile)clock.slots[2])) {
					if(getCounter2(CityDataLoader.getParent(clock)) != counterBefore) {
						node.flags = 0;
					}

					CityDataLoader.refreshValues((ClassFile)node.slots[11]);
				}

				if(CityDataLoader.updateMovement(step, CityDataLoader.getFirst(getNext((ClassFile)node.slots[14])))) {
					refreshScreen(false, node);
				}

				updateTimer(node);
				return;
			}
			case 171:
				// Unlike tag 104, this tag calls updateBoth on every call with no evaluation
				// check.
				CityDataLoader.updateBoth(time, delta, node);
				return;
			default:
		}
	}

}
