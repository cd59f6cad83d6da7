/**
 * Holds shared static state and two routines that work on trees of PlaybackTask nodes, using their
 * identityMode, index/count/state/level fields and numbered slots. handleCommand routes a command
 * code and value first to child nodes that track attached items, then to the active tile. The
 * code-entry keys it handles collect digit keys in a buffer, match them against registered codes
 * and apply the matched effect. writeNode serializes a node into a sink as a byte layout chosen by
 * identityMode. It recurses into child nodes and pads some lists with zero bytes so the record
 * length does not depend on how many entries are valid.
 */
public final class CityUtil {

	public static PlaybackTask root;
	public static boolean enabled = true;
	public static CityStats stats;
	public static simcitysocieties midlet;
	public static Object data;
	public static int[] counts;
	public static int[] values;
	public static PlaybackTask current;
	public static PlaybackTask previous;
	public static simcitysocieties activeMidlet;
	public static short[] shortTable;
	public static boolean pending;
	public static int counter;

	/**
	 * Returns whether the command was consumed; the first stage never sets the result, so only the
	 * active-tile stage below decides it.
	 */
	private static boolean handleCommand(PlaybackTask node, int cmd, int val, PlaybackTask cityTile) {
		boolean handled = false;
		// Commands -128 through -125 and -123 first scan the tile's children of identityMode 92,
		// and only when node's identityMode passes isConnected with 157; dispatch to game slot 17
		// then runs whether or not a child matched.
		if ((cmd == -127) || (cmd == -126) || (cmd == -128) || (cmd == -125) || (cmd == -123)) {
			for (int i = 0; i < getIntSlot0(0, cityTile); i++) {
				PlaybackTask child = ((PlaybackTask[]) cityTile.slots[2])[i];
				if (child.identityMode == 92) {
					if (((PlaybackTask) child.slots[2] != null) && (node instanceof PlaybackTask)
							&& (isConnected(((PlaybackTask) node).identityMode, (short) 157))) {
						for (int j = 0; j < CityLogic.getValue(1, (PlaybackTask) child.slots[2]); j++) {
							if (CityLogic.getChild(j, (PlaybackTask) child.slots[2]) == node) {
								// Attribute 5 set ends the search with break; the attachment in
								// slot 3 is only moved when attribute 7 is also set.
								if (CityLogic.getAttribute(5, node) != 0) {
									if (CityLogic.getAttribute(7, node) != 0) {
										CityLogic.attach(null, (PlaybackTask) child.slots[3]);
										short x = CityLogic.project(CityLogic.getX(node), CityLogic.getY(node))[0];
										// The projected X is moved 32 to the left, and the same
										// offset is added to the first parent's projected X when
										// positioning the third parent.
										short shiftedX = (short) (x - 32);
										short y = CityLogic.getY(walkParents(0, (PlaybackTask) child.slots[3]));
										setPosition(shiftedX, y, walkParents(1, (PlaybackTask) child.slots[3]));
										PlaybackTask walkParents = walkParents(2, (PlaybackTask) child.slots[3]);
										PlaybackTask walkParents2 = walkParents(0, (PlaybackTask) child.slots[3]);
										CityLogic.moveTo((short) (shiftedX + CityLogic.project(CityLogic.getX(walkParents2), CityLogic.getY(walkParents2))[0]),
												(short) 0, walkParents);
										setPosition(x, y, (PlaybackTask) child.slots[3]);
										PlaybackTask attached = (PlaybackTask) child.slots[3];
										CityLogic.attach(walkParents(0, (PlaybackTask) child.slots[2]), attached);
										// dy is the absolute distance of the node's Y from 22, and
										// the attachment is raised by half of it: Y = 30 gives dy
										// = 8, a lift of 4; Y = 10 gives dy = 12, a lift of 6.
										int dy = 22 - CityLogic.getY(node);
										if (dy < 0) {
											dy = -dy;
										}
										PlaybackTask positioned = (PlaybackTask) child.slots[3];
										CityLogic.moveTo(getShortB(node), (short) (getShortC(node) - dy / 2), positioned);
										bubbleUp((PlaybackTask) child.slots[3]);
									}
									break;
								}
								// With attribute 5 clear, the attachment is detached only when no
								// entry in slot 2 has attribute 5 set, so one flagged entry keeps
								// it attached.
								if (isRootOfEntity((PlaybackTask) child.slots[3])) {
									boolean x = true;
									if ((PlaybackTask) child.slots[2] != null) {
										for (int k = 0; k < CityLogic.getValue(1, (PlaybackTask) child.slots[2]); k++) {
											if (CityLogic.getAttribute(5, CityLogic.getChild(k, (PlaybackTask) child.slots[2])) != 0) {
												x = false;
												break;
											}
										}
									}
									if (x) {
										CityLogic.attach(null, (PlaybackTask) child.slots[3]);
									}
								}
								break;
							}
						}
					}
				}
			}
			CityLogic.dispatch(node, val, (PlaybackTask) CityLogic.getGame().slots[17]);
		}
		// The per-command handling below runs only for an active tile; an inactive tile leaves the
		// result false.
		if (CityLogic.isActive(cityTile)) {
			switch (cmd) {
			case -127: {
				switch (cityTile.identityMode) {
				case 87:
					if (val == 1) {
						CityLogic.select(cityTile);
						handled = true;
					}
					break;
				case 150: {
					handled = false;
					byte b = (byte) CityLogic.getAttribute(2, node);
					// Only a -1 value in attribute 2 updates visibility of the node's parent slots
					// 7 and 8 and consumes the command; 0 relinks and leaves the result false.
					if ((b == -1) && (cmd == -127)) {
						PlaybackTask patch = (PlaybackTask) ((PlaybackTask) cityTile.slots[12]).slots[4];
						linkNode(stringToNode(""), (PlaybackTask) patch.slots[2]);
						releaseResources((PlaybackTask) patch.slots[1]);
						PlaybackTask wp = walkParents(1, node);
						CityLogic.setVisible(val == 1, (PlaybackTask) wp.slots[7]);
						CityLogic.setVisible(val == 1, (PlaybackTask) wp.slots[8]);
						PlaybackTask cityTile2 = (PlaybackTask) CityLogic.getGame().slots[17];
						PlaybackTask selected = CityLogic.getChild(CityLogic.getValue(2, wp), wp);
						CityLogic.dispatch(selected, val, cityTile2);
						handled = true;
					}
					else if (b == 0) {
						linkNode((PlaybackTask) getSlotObject(6, (PlaybackTask) cityTile.slots[4]),
								(PlaybackTask) ((PlaybackTask) cityTile.slots[12]).slots[4]);
					}
					break;
				}
				default:
					handled = false;
				}
				break;
			}
			case -125:
				handled = false;
				// Only the value 0 is passed on, as the key code read from attribute 8.
				if (val == 0) {
					handled = CityLogic.handleKey((byte) CityLogic.getAttribute(8, node), cityTile);
				}
				break;
			case -122:
			case -121:
			case -120: {
				// While int slot 4 of the tile is nonzero, these three commands are rejected
				// outright and report false.
				if (getIntSlot0(4, cityTile) != 0) {
					handled = false;
				} else {
					// b2 marks -122; -120 skips code entry and tile processing but still reaches
					// the per-child loop below.
					boolean b2 = cmd == -122;
					handled = false;
					if ((cmd != -120)) {
						PlaybackTask input = (PlaybackTask) CityLogic.getGame().slots[12];
						if (!b2) {
							// A nonzero input.index means code entry is active, and then every key
							// is consumed here.
							if (input.index != 0) {
								setIntSlot(2, 0, input);
								boolean b3 = true;
								// keys 7..16 are buffered and compared against the registered codes
								matching: {
									// Only keys 7..16 are appended: the key goes at the position
									// held in int slot 3, and that count is raised by one.
									if ((val >= 7) && (val <= 16)) {
										int[] buffer = (int[]) input.slots[2];
										int length = getIntSlot0(3, input);
										setIntSlot(3, length + 1, input);
										buffer[length] = val;
										PlaybackTask[] task = (PlaybackTask[]) CityLogic.getGame().slots[13];
										// Each of the eight registered code slots is compared, and
										// empty ones are skipped.
										for (int l = 0; l < 8; l++) {
											PlaybackTask code = task[(byte) l];
											if (code != null) {
												int[] array = (int[]) input.slots[2];
												int typed = getIntSlot0(3, input);
												int[] array3 = (int[]) code.slots[1];
												int prefixLength = getIntSlot0(0, code);
												int argLength = getIntSlot0(1, code);

												// Only the first min(prefix, typed) keys are
												// compared. With prefix 3 and 2 argument keys, 3
												// matching keys give 1 and 5 give 2; a mismatch in
												// the first 3 gives 0.
												int min = (prefixLength < typed) ? prefixLength : typed;
												// 0: mismatch, 1: partial match, 2: complete with arguments
												int n5;
												int n3 = 0;
												while (true) {
													if (n3 >= min) {
														if (typed == prefixLength + argLength) {
															n5 = 2;
														} else {
															n5 = 1;
														}
														break;
													}
													if (array[n3] != array3[n3]) {
														n5 = 0;
														break;
													}
													n3++;
												}
												// On a complete match, a code with index set is
												// triggered; otherwise its argument keys are decoded
												// and applied by identityMode.
												if (n5 == 2) {
													if (code.index != 0) {
														triggerEntry(code);
													}
													else {
														int[] array4 = (int[]) input.slots[2];
														int typed2 = getIntSlot0(3, input);
														int digits = getIntSlot0(1, code);

														// The last digits keys are read as a decimal number
														// with key - 7 per digit, so keys 8 then 12 give 1
														// then 5, which is 15; a key outside 7..16 adds -1
														// for that digit.
														int n6 = 0;
														for (int n4 = digits - 1; n4 >= 0; n4--) {
															int key = array4[typed2 - 1 - n4];
															n6 = n6 * 10 + ((key >= 7) && (key <= 16) ? key - 7 : -1);
														}
														switch (code.identityMode) {
														case 138: {
															PlaybackTask game = CityLogic.getGame();
															// Arguments 0..4 pick an option byte from game slot
															// 19's array; larger values do nothing.
															if (n6 < 5) {
																CityLogic.applyOption(
																		((byte[]) ((PlaybackTask) game.slots[19]).slots[0])[n6],
																		(PlaybackTask) game.slots[22]);
																CityLogic.postEvent(-101, CityLogic.getHandler(game));
															}
															break;
														}
														case 4:
															if (isComplete(CityLogic.getSelection(CityLogic.getGame()))) {
																PlaybackTask city = getChildThree(CityLogic.getSelection(CityLogic.getGame()));
																byte mode = CityLogic.getMode(code);
																switch (mode) {
																case 0:
																	addFundsCapped(20000, city);
																	break;
																case 1:
																case 2: {
																	// The tens digit picks the stat and the units digit
																	// times 5 the amount: 37 gives stat 3 and 35,
																	// negated to -35 in mode 2. An amount of 0 resets
																	// the stat instead of adjusting it.
																	int n7 = n6 / 10;
																	int amount = n6 % 10 * 5;
																	if (mode == 2) {
																		amount = -amount;
																	}
																	if (n7 < 5) {
																		if (amount != 0) {
																			CityLogic.adjust((byte) n7, amount, (PlaybackTask) city.slots[1]);
																		}
																		else {
																			resetStat((byte) n7, (PlaybackTask) city.slots[1]);
																		}
																	}
																	else {
																		// Stats 5 and up map back to 0..4 on the top
																		// ancestor.
																		n7 -= 5;
																		PlaybackTask top = getTopAncestor(city);
																		if (amount != 0) {
																			// The amount is scaled by 2^32 / 6553600 = 655.36
																			// and truncated toward zero, so 35 becomes 22937 and
																			// -35 becomes -22937.
																			CityLogic.adjust((byte) n7, (int) (((long) (amount << 16) << 16) / 6553600), top);
																		}
																		else {
																			resetStat((byte) n7, top);
																		}
																	}
																	break;
																}
																case 3:
																	// Maps 0..99 onto -100..100 with rounding: 0 gives
																	// -100, 50 gives 1 and 99 gives 100.
																	setIntSlot(1, -100 + (n6 * 200 + 49) / 99,
																			(PlaybackTask) city.slots[6]);
																	break;
																default:
																	break;
																}
															}
															break;

														default:
															// Other code kinds are only flagged by setting index
															// to 1.
															code.index = 1;
														}
													}
													// After a complete match, the buffer is reset and
													// the labeled break stops checking further codes.
													CityLogic.resetInput(input);
													break matching;
												}
												// A partial match keeps the buffer so the next key
												// can extend it.
												if (n5 == 1) {
													b3 = false;
												}
											}
										}
									}
									// The buffer is cleared when no code still matches in part,
									// and also after a key outside 7..16.
									if (b3) {
										CityLogic.resetInput(input);
									}
								}
								handled = true;
							}
							else if ((val == 7) && (getIntSlot0(0, input) == 0)) {
								setIntSlot(0, val, input);
								setIntSlot(1, 0, input);
								clearBuffer((PlaybackTask) input.slots[1]);
							}
						}
						else {
							// -122 always zeroes int slot 0 of the input node while entry is
							// inactive.
							setIntSlot(0, 0, input);
						}
					}
					// When code entry did not consume the key, the tile processes it itself, then
					// each child in order until one reports handled.
					if (!handled) {
						if (b2) {
							handled = processConfirm(val, cityTile);
						} else if (cmd == -120) {
							handled = false;
						} else {
							handled = processInput(val, cityTile);
						}
					}
					if (!handled) {
						for (int n8 = 0; (n8 < getIntSlot0(0, cityTile)) && (!handled); n8++) {
							handled = b2 ? processConfirm(val, ((PlaybackTask[]) cityTile.slots[2])[n8])
									: processInput(val, ((PlaybackTask[]) cityTile.slots[2])[n8]);
						}
					}
					// Whatever happened above, these commands are reported as consumed.
					handled = true;
				}
				break;
			}
			default:
				break;
			}
		}

		return handled;
	}

	/**
	 * The order of writes in each case fixes the byte layout, so moving one write shifts every
	 * later field in the stream.
	 */
	public static void writeNode(PlaybackTask sink, PlaybackTask opObj) {
		switch (opObj.identityMode) {
		case 67:
		case 202:
			appendBytes(sink, opObj);
			break;
		case 140:
			// Int slot 7 is written as the entry count and also bounds the entries tallied below.
			CityLogic.writeShort((short) getIntSlot0(7, opObj), sink);
			CityLogic.writeShort((short) ((int[]) (opObj.slots[3]))[2], sink);
			CityLogic.writeShort((short) ((int[]) (opObj.slots[3]))[3], sink);
			// number of entries per category
			for (int i = 0; i < 7; i++) {
				byte category = (byte) i;
				int cnt = 0;
				for (int j = 0; j < getIntSlot0(7, opObj); j++) {
					if (categoryOf(((Entry[]) opObj.slots[1])[j].type) == category) {
						cnt++;
					}
				}
				CityLogic.writeShort((short) cnt, sink);
			}
			writeByte((byte) getIntSlot0(4, opObj), sink);
			writeByte((byte) getIntSlot0(3, opObj), sink);
			break;
		case 44:
			writeByte((byte) opObj.state, sink);
			writeByte((byte) opObj.count, sink);
			writeByte((byte) getIntSlot0(0, opObj), sink);
			break;
		case 203:
			int sum = 0;
			// Each of three groups writes its count of valid entries, then those entries in order,
			// skipping invalid ones.
			for (int t = 0; t < 3; t++) {
				byte b = (byte) t;
				int cnt = 0;
				for (int i = 0; i < ((short[]) opObj.slots[4])[b]; i++) {
					if (CityLogic.isValid(((PlaybackTask[][]) opObj.slots[3])[b][i]))
						cnt++;
				}
				CityLogic.writeShort((short) cnt, sink);
				for (int i = 0; i < ((short[]) opObj.slots[4])[t]; i++) {
					if (CityLogic
							.isValid(((PlaybackTask[][]) opObj.slots[3])[t][i])) {
						writeNode(sink, ((PlaybackTask[][]) opObj.slots[3])[t][i]);
						sum++;
					}
				}
			}
			// pad to a fixed record size
			for (int i = sum; i < 200; i++) {
				for (int j = 0; j < 6; j++) {
					writeByte((byte) 0, sink);
				}
			}
			break;
		case 184:
			// A presence byte comes first; an absent child is replaced by a single zero byte.
			boolean hasTarget = (PlaybackTask) opObj.slots[0] != null;
			if (hasTarget) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}
			if (hasTarget) {
				writeNode(sink, (PlaybackTask) opObj.slots[0]);
			} else {
				for (int i = 0; i < 1; i++) {
					writeByte((byte) 0, sink);
				}
			}
			break;
		case 198:
			boolean hasChild = (PlaybackTask) opObj.slots[1] != null;
			if (hasChild) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}
			if (hasChild) {
				writeNode(sink, (PlaybackTask) opObj.slots[1]);
			} else {
				for (int i = 0; i < 1; i++) {
					writeByte((byte) 0, sink);
				}
			}

			// The index flag is followed by one byte for each of the eight flags in slot 0.
			if (opObj.index != 0) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}

			for (int i = 0; i < 8; i++) {
				boolean bit = ((boolean[]) opObj.slots[0])[i];
				if (bit) {
					writeByte((byte) 1, sink);
				} else {
					writeByte((byte) 0, sink);
				}
			}
			break;
		case 35:
			appendBytes(sink, opObj);
			CityLogic.writeInt((byte) opObj.state, sink);
			break;
		case 41:
			int n = 0;
			boolean hasLink = (PlaybackTask) opObj.slots[2] != null;
			if (hasLink) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}
			if (hasLink) {
				writeNode(sink, (PlaybackTask) opObj.slots[2]);
			} else {
				// An absent link is replaced by ten zero bytes.
				for (n = 0; n < 10; n++) {
					writeByte((byte) 0, sink);
				}
			}
			// Only the first byte of the slot 1 array is written.
			for (int i = 0; i < 1; i++) {
				writeByte(((byte[]) opObj.slots[1])[i], sink);
			}
			writeByte((byte) opObj.count, sink);
			writeByte((byte) opObj.state, sink);
			writeByte((byte) getIntSlot0(1, opObj), sink);
			if (opObj.index != 0) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}
			writeByte((byte) getIntSlot0(0, opObj), sink);
			break;
		case 53:
			writeByte((byte) opObj.index, sink);
			writeByte((byte) opObj.count, sink);
			writeNode(sink, (PlaybackTask) opObj.slots[0]);
			writeNode(sink, (PlaybackTask) opObj.slots[1]);
			break;
		case 120:
			// Int slot 1 is forced to 1 and the position reset to 0 before writing. The count flag
			// comes first, then the number of bytes held in int slot 0, and index is cleared
			// afterwards.
			if (1 != getIntSlot0(1, opObj)) {
				setIntSlot(1, 1, opObj);
			}
			seekTo(0, opObj);
			int val = opObj.count != 0 ? 1 : 0;
			writeByte((byte) val, sink);
			writeBytes((byte[]) opObj.slots[1], getIntSlot0(0, opObj),
					sink);
			opObj.index = 0;
			break;
		case 108:
			// Nothing is written while count is 0; after writing, count is cleared, so a second
			// call writes nothing until it is set again.
			if (opObj.count != 0) {
				PlaybackTask settings = getChildTwenty(CityLogic.getGame());
				boolean X = CityLogic.isEnabled(settings);
				short index = opObj.index;
				if (X) {
					writeByte((byte) 1, sink);
				} else {
					writeByte((byte) 0, sink);
				}
				if (hasPendingNode(settings)) {
					writeByte((byte) 1, sink);
				} else {
					writeByte((byte) 0, sink);
				}
				CityLogic.writeInt(getKind((PlaybackTask) CityLogic.getGame().slots[19]),
						sink);
				if (index != 0) {
					writeByte((byte) 1, sink);
				} else {
					writeByte((byte) 0, sink);
				}
				opObj.count = 0;
				CityLogic.flush(true, sink);
			}
			break;
		case 80:
			writeNode(sink, (PlaybackTask) opObj.slots[0]);
			writeNode(sink, (PlaybackTask) opObj.slots[1]);
			break;
		case 74:
			writeByte((byte) opObj.count, sink);
			CityLogic.writeShort((short) getIntSlot0(4, opObj), sink);
			CityLogic.writeShort((short) getIntSlot0(5, opObj), sink);
			writeByte((byte) opObj.index, sink);
			writeByte((byte) getIntSlot0(2, opObj), sink);
			writeByte((byte) getIntSlot0(3, opObj), sink);
			writeByte((byte) getIntSlot0(1, opObj), sink);
			writeByte((byte) getIntSlot0(0, opObj), sink);
			break;
		case 185:
			writeByte((byte) opObj.index, sink);
			break;
		case 123:
			writeByte((byte) getIntSlot0(0, opObj), sink);
			break;
		case 207:
			// Five triples: a short from slot 5, then one byte each from slots 8 and 7.
			for (int i = 0; i < 5; i++) {
				CityLogic.writeShort((short) ((int[]) opObj.slots[5])[i], sink);
				writeByte((byte) ((int[]) opObj.slots[8])[i], sink);
				writeByte((byte) ((int[]) opObj.slots[7])[i], sink);
			}
			break;
		case 142:
			CityLogic.writeInt(getIntSlot0(1, opObj), sink);
			writeByte((byte) getIntSlot0(2, opObj), sink);
			CityLogic.writeInt(getIntSlot0(3, opObj), sink);
			writeByte((byte) getIntSlot0(0, opObj), sink);
			writeByte((byte) opObj.state, sink);
			writeNode(sink, (PlaybackTask) opObj.slots[1]);
			writeNode(sink, (PlaybackTask) opObj.slots[6]);
			writeNode(sink, (PlaybackTask) opObj.slots[7]);
			writeNode(sink, (PlaybackTask) opObj.slots[4]);
			writeNode(sink, (PlaybackTask) opObj.slots[2]);
			writeNode(sink, (PlaybackTask) opObj.slots[3]);
			break;
		case 194:
			CityLogic.writeShort((short) getIntSlot0(1, opObj), sink);
			writeByte((byte) opObj.count, sink);
			boolean flag = opObj.index != 0;
			if (flag) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}
			writeByte((byte) getIntSlot0(0, opObj), sink);
			break;
		case 125:
			writeByte((byte) opObj.state, sink);
			writeByte((byte) opObj.count, sink);
			writeByte((byte) opObj.level, sink);
			if (opObj.index != 0) {
				writeByte((byte) 1, sink);
			} else {
				writeByte((byte) 0, sink);
			}
			break;
		case 167:
			int total = getIntSlot0(0, opObj);
			writeByte((byte) total, sink);
			int sum2 = 0;
			// The total is written as one byte. At most 240 items are scanned, stopping once total
			// valid ones are written, and each missing one up to 40 adds three zero bytes.
			for (int i = 0; (i < 240) && (sum2 < total); i++) {
				PlaybackTask item = ((PlaybackTask[]) opObj.slots[1])[i];
				if (CityLogic.isValid(item)) {
					writeNode(sink, item);
					sum2++;
				}
			}
			// pad to a fixed record size
			for (int i = sum2; i < 40; i++) {
				for (int j = 0; j < 3; j++) {
					writeByte((byte) 0, sink);
				}
			}
			break;
		default:
			// Any other identityMode writes its appended bytes followed by four single bytes.
			appendBytes(sink, opObj);
			writeByte((byte) getIntSlot2(1, opObj), sink);
			writeByte((byte) opObj.state, sink);
			writeByte((byte) opObj.level, sink);
			writeByte((byte) getIntSlot2(0, opObj), sink);
		}
	}

}
