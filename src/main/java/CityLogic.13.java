/*
 * Static helpers that act on PlaybackTask objects, each with a numeric identityMode and an untyped
 * slots array that is cast to child tasks or primitive arrays. Most methods switch on identityMode
 * to choose which slots to follow, and several recurse along child links. Shared state sits on the
 * getRootNode node, whose slots hold the current sequence, flags and panels. Int and short fields
 * are reached by index through CityUtil accessors.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.midlet.MIDlet;

public final class CityLogic {

	/**
	 * Follows one link per mode: slot 4 for 123/117, slot 3 for 207, slot 1 for 142/198, slot 9
	 * otherwise. It stops at mode 163 (true if slot 1 is set), at mode 186 (true unless the low
	 * byte of index is 6 or 0), or at a null link (false).
	 */
	public static boolean hasChildOfKind(PlaybackTask task) {
		switch (task.identityMode) {
			case 163: {
				if (((PlaybackTask) task.slots[1]) == null) return false;
				return true;
			}
			case 123:
			case 117: {
				if (((PlaybackTask) task.slots[4]) == null)
					return false;
				return hasChildOfKind(((PlaybackTask) task.slots[4]));
			}
			case 207: {
				if (((PlaybackTask) task.slots[3]) == null)
					return false;
				return hasChildOfKind(((PlaybackTask) task.slots[3]));
			}
			case 142:
			case 198: {
				if (((PlaybackTask) task.slots[1]) == null)
					return false;
				return hasChildOfKind(((PlaybackTask) task.slots[1]));
			}
			case 186: {
				if ((byte) task.index != 6 && (byte) task.index != 0) return true;
				return false;
			}
			default:
				if (((PlaybackTask) task.slots[9]) != null && hasChildOfKind(((PlaybackTask) task.slots[9]))) return true;
				return false;
		}
	}

	/**
	 * Modes 0, 5 and 183 return their array's length, and a null short or int array gives 0. Other
	 * modes add a penalty of zero or less, times 20 for type 1, to getFlagBit, and never return
	 * less than 1.
	 */
	public static int estimateCost(PlaybackTask task) {
		switch (task.identityMode) {
			case 0:
				return ((byte[]) task.slots[0]).length;
			case 5:
				return (((short[]) task.slots[1]) == null) ? 0 : ((short[]) task.slots[1]).length;
			case 183:
				return (((int[]) task.slots[1]) == null) ? 0 : ((int[]) task.slots[1]).length;
			default:

				PlaybackTask temp2 = ((PlaybackTask) task.slots[3]);
				short temp3 = task.state;
				int temp4 = getFlagBit(temp3, temp2);
				byte temp5 = (byte) CityUtil.getAttribute(temp3, 4, temp2);
				byte temp6 = computeSpeed(resolveTarget(CityUtil.getPrimary(getSlot16(getRootNode()))));
				int temp7;
				// Only shortfalls between attribute 4 and speed count. Attribute 2 with speed 1
				// gives -1, but with speed 5 gives 3, which is reset to 0. Attributes outside
				// -3..3 cost nothing. Then a base of 30 on a type-1 node gives 30 - 20 = 10, while
				// a base of 10 gives 1.
				switch (temp5) {
					case -3:
					case -2:
						temp7 = temp5 - temp6;
						if (temp7 > 0) temp7 = 0;
						break;
					case 1:
						temp7 = (temp6 - temp5) + 1;
						if (temp7 > 0) temp7 = 0;
						break;
					case 2:
					case 3:
						temp7 = temp6 - temp5;
						if (temp7 > 0) temp7 = 0;
						break;
					case -1:
						temp7 = (temp5 - temp6) + 1;
						if (temp7 > 0) temp7 = 0;
						break;
					default:
						temp7 = 0;
				}
				if (CityUtil.isOfType(temp3, (byte) 1, temp2)) temp7 *= 20;
				int resultCostMaybe = temp4 + temp7;
				if (resultCostMaybe < 1) resultCostMaybe = 1;
				return resultCostMaybe;
		}
	}

	/**
	 * Sequence-holding modes point slot 7 at the root's sequence if it is unset. They then recurse
	 * into slot 13 (113), slot 19 (201), slot 19 or 31 by getIntAtFive (81), or slot 11. Other
	 * modes install a new chain as the root sequence.
	 */
	public static void relinkSequence(PlaybackTask task) {
		switch (task.identityMode) {
			case 45:
			case 101:
			case 173:
			case 174:
			case 208:
			case 7:
			case 69:
			case 137:
			case 178:
			case 201:
			case 113:
			case 81: {
				if (((PlaybackTask) task.slots[7]) == null) task.slots[7] = ((PlaybackTask) getRootNode().slots[6]);
				relinkSequence(task.identityMode == 113 ? ((PlaybackTask) task.slots[13]) : (task.identityMode == 81 ? ((getIntAtFive(1, ((PlaybackTask) task.slots[19]))) > 0 ? ((PlaybackTask) task.slots[19]) : ((PlaybackTask) task.slots[31])) : (task.identityMode == 201 ? ((PlaybackTask) task.slots[19]) : ((PlaybackTask) task.slots[11]))));
				return;
			}
			default: {
				PlaybackTask temp2 = getRootNode();
				PlaybackTask temp3 = CityUtil.buildChain(task);
				// This is read before slot 6 is replaced, so mergeLinks still gets the old chain.
				PlaybackTask temp4 = ((PlaybackTask) temp2.slots[6]);
				temp2.slots[6] = temp3;
				int temp5 = 0;
				PlaybackTask i = temp3;
				// Each count includes the start node, so a one-node chain counts 1. A new chain of
				// 5 against an old chain of 3 passes 2.
				do {
					temp5++;
				} while ((i = CityUtil.next(i)) != null);
				i = temp4;
				int temp6 = 0;
				do {
					temp6++;
				} while ((i = CityUtil.next(i)) != null);
				mergeLinks(temp4, temp3, temp5 - temp6);
				return;
			}
		}
	}

	/**
	 * Walks four ways from the selection's start values. Directions 1 and 3 step the getRowCount
	 * value by +1 and -1; directions 0 and 2 step the getColumnCount value by -1 and +1. A walk
	 * ends only on a cell of kind 43. If it stops within 8 steps, it copies one of d3's ints 16 to
	 * 19 into int 11 (directions 1 and 3) or int 12 (directions 0 and 2). Directions 2 and 3 run
	 * later, so their writes win.
	 */
	public static void scanFourDirections(boolean doConnect, PlaybackTask task) {
		PlaybackTask mainLayoutGroup = task;
		PlaybackTask launcherInfoGroup = task;
		PlaybackTask d8 = CityUtil.getSelection(CityUtil.getGrid(((PlaybackTask) launcherInfoGroup.slots[14])));
		PlaybackTask d3 = ((PlaybackTask) ((PlaybackTask) mainLayoutGroup.slots[13]).slots[7]);
		int depth4x4 = getRowCount(d8);
		int depth2x2 = getColumnCount(d8);
		PlaybackTask ii = CityUtil.getGrid(((PlaybackTask) launcherInfoGroup.slots[14]));
		centerNode(d3);
		int k = 0;
		for (; k < 4; k++) {
			boolean cantPlace = false;
			byte i1 = (byte) k;
			int rowsRemainingAtSpeed = depth4x4;
			int columnsRemainingAtSpeed = depth2x2;
			byte j1 = 0;
			byte k1 = 0;
			if (i1 == 1) j1 = 1;
			if (i1 == 3) j1 = -1;
			if (i1 == 0) k1 = -1;
			if (i1 == 2) k1 = 1;
			int i2 = 0;
			// walk in this direction until a cell of kind 43 is found
			do {
				switch (getByteAt(rowsRemainingAtSpeed, columnsRemainingAtSpeed, ii)) {
					case 43:
						cantPlace = true;
						break;
				}
				if (cantPlace) {
					if (i2 < 8) switch (i1) {
						case 0:
							CityUtil.setInt(12, CityUtil.getInt(17, d3), d3);
							break;
						case 1:
							CityUtil.setInt(11, CityUtil.getInt(16, d3), d3);
							break;
						case 2:
							CityUtil.setInt(12, CityUtil.getInt(18, d3), d3);
							break;
						case 3:
							CityUtil.setInt(11, CityUtil.getInt(19, d3), d3);
							break;
					}
					break;
				}
				rowsRemainingAtSpeed += j1;
				columnsRemainingAtSpeed += k1;
				i2++;
			} while (true);
		}

		int realRowCount = measureOrCount(d8);
		applyRange(depth4x4, depth2x2, realRowCount, doConnect, d3);
		setFlagAt6(true, getRootNode());
	}

	/**
	 * Scans the 40 entries of the view's int table. Each accepted value is inserted into
	 * outArray's shorts at findInsertIndex, with int 1 as the count. With strictTypeCheck the type
	 * test is skipped. Instead a value must differ from expectedValue, share its group, and pass
	 * isPositionClear.
	 */
	public static void insertMatchingShorts(PlaybackTask outArray, byte targetType, boolean strictTypeCheck, short expectedValue, int startPos, int endPos, PlaybackTask range) {
		PlaybackTask view = getSlot1(getSlot16(getRootNode()));

		for (int i = 0; i < 40; i++) {
			short val = (short) ((int[]) ((PlaybackTask) view.slots[0]).slots[1])[i];
			boolean match = CityUtil.isOfType(val, targetType, view) || strictTypeCheck;

			if (match) {
				boolean valid = true;

				if (strictTypeCheck) {
					PlaybackTask rootNode = getRootNode();
					PlaybackTask slot16 = getSlot16(rootNode);
					PlaybackTask countMeta = getSlot1(slot16);
					if (expectedValue == val || CityUtil.groupOf(expectedValue, countMeta) != CityUtil.groupOf(val, countMeta)) {
						valid = false;
					} else {
						valid = isPositionClear(val, startPos, endPos, range);
					}
				}
				if (!valid) {
					continue;
				}

				// Negative indexes and indexes past the count are skipped, so an insert is at most
				// an append.
				int outArrayLen = CityUtil.findInsertIndex(outArray);

				if (outArrayLen < 0) {
					continue;
				}
				if (outArrayLen > CityUtil.getInt(1, outArray)) {
					continue;
				}

				int newLength = CityUtil.getInt(1, outArray) + 1;
				if (outArray.identityMode != 5) {
					ensureCapacity(newLength, outArray);
				} else {
					CityUtil.growShorts(newLength, outArray);
				}

				// Example with count 3 and index 1: [2] moves to [3], [1] moves to [2], the value
				// goes into [1], and the count becomes 4.
				for (int k = CityUtil.getInt(1, outArray); k > outArrayLen; k--) {
					((short[]) outArray.slots[1])[k] = ((short[]) outArray.slots[1])[k - 1];
				}

				CityUtil.setInt(1, CityUtil.getInt(1, outArray) + 1, outArray);
				((short[]) outArray.slots[1])[outArrayLen] = val;
			}
		}
	}

	/**
	 * Int 1 is the state. State 0 starts the task and raises the flag on root slot 18 if there is
	 * no link. State 1 with a link unlinks, advances, moves the flag to slot 2, notifies slot 1
	 * and reaches state 3 in one call. State 4 waits on int 0: a result of 0 or 1 moves to state 5
	 * and sets int 0 to 3, while any other result keeps waiting without update. Every other state,
	 * including state 1 without a link, calls update. The method always returns true.
	 */
	public static boolean handleState(int dtRaw, int slideValueRaw, PlaybackTask task) {
		PlaybackTask cmp3_1 = ((PlaybackTask) getRootNode().slots[18]);
		PlaybackTask cmp3_2 = ((PlaybackTask) task.slots[2]);
		boolean key = true;
		if (CityUtil.getInt(1, task) == 0) {
			CityUtil.start(task);
			if (!hasLink(task)) {
				setFlag(true, cmp3_1);
			}

		} else if (1 == CityUtil.getInt(1, task) && hasLink(task)) {
			if (1 == CityUtil.getInt(1, task)) {
				unlinkChildren(task);
				CityUtil.advance(task);
				setFlag(true, cmp3_2);
				setFlag(false, cmp3_1);
				notifyChange(((PlaybackTask) task.slots[1]));
				CityUtil.setInt(1, 2, task);
			}
			if (2 == CityUtil.getInt(1, task)) {
				setFlagAt3(true, task);
				CityUtil.setInt(1, 3, task);
			}
		} else if (4 == CityUtil.getInt(1, task)) {
			int res = CityUtil.getInt(0, task);
			if (res == 0 || res == 1) {
				setFlagAt3(false, task);
				CityUtil.setInt(1, 5, task);
				CityUtil.setInt(0, 3, task);
				if (res == 0) {
					// Modes 51, 32, 83, 102 and 196 skip both follow-ups.
					switch (task.identityMode) {
						case 51:
						case 32:
						case 83:
						case 102:
						case 196:
							break;
						default:
							runStep((byte) 4, ((PlaybackTask) task.slots[1]));
					}
				} else if (res == 1) {
					switch (task.identityMode) {
						case 51:
						case 32:
						case 83:
						case 102:
						case 196:
							break;
						default:
							applyEffect(-11, getSlot14(getRootNode()));
					}

				}
			}
		} else
			update(dtRaw, slideValueRaw, task);
		return key;
	}

	/**
	 * Mode 198 binds itself to child 1 of the root panel. Other modes act only when active. They
	 * recurse through slot 5 first, so the far end of that chain goes first. They then bind slot 3
	 * to child 2, unless slot 3 is empty or slot 5's slot 1 passes isDByteNotTwo.
	 */
	public static void linkChildNode(PlaybackTask task) {
		if (task.identityMode != 198) {
			PlaybackTask idx = ((PlaybackTask) ((PlaybackTask) getRootNode().slots[10]).slots[1]);
			if (CityUtil.isActive(task)) {
				PlaybackTask check = ((PlaybackTask) task.slots[5]);
				if (check != null)
					linkChildNode(check);
				if (((PlaybackTask) task.slots[3]) == null)
					return;
				if (check != null && ((PlaybackTask) check.slots[1]) != null && isDByteNotTwo(((PlaybackTask) check.slots[1]))) return;
				PlaybackTask usePlayerMaybe = prepareChild(2, idx);
				CityUtil.bind(usePlayerMaybe, ((PlaybackTask) task.slots[3]));
				setHighlight(true, usePlayerMaybe);

			}
		} else {
			PlaybackTask m = prepareChild(1, ((PlaybackTask) ((PlaybackTask) getRootNode().slots[10]).slots[1]));
			CityUtil.bind(m, task);
			setHighlight(true, m);
		}

	}

	/**
	 * Classes 0, 1 and 2 in slot 4's definitions, tested in that order, give modes 188, 54 and
	 * 209.
	 */
	public static PlaybackTask createNode(short type, int x, int y, boolean populateSlots,
			PlaybackTask layoutElement) {
		PlaybackTask nodeDefs = ((PlaybackTask) layoutElement.slots[4]);
		PlaybackTask boardRegion = null;
		if (CityUtil.isOfType(type, (byte) 0, nodeDefs))
			boardRegion = new PlaybackTask(nodeDefs, type, x, y, 188);
		else if (CityUtil.isOfType(type, (byte) 1, nodeDefs))
			boardRegion = new PlaybackTask(nodeDefs, type, x, y, 54);
		else if (CityUtil.isOfType(type, (byte) 2, nodeDefs))
			boardRegion = new PlaybackTask(nodeDefs, type, x, y, 209);
		if (populateSlots)
			CityLogic.attachNode(CityUtil.getPrimary(getSlot16(getRootNode())), false, boardRegion);
		// The node is appended to one of three lists in the target layout's slot 3. The list is
		// chosen by class 0, then checkStateB, then checkStateC, with list 0 if none holds. Slot 4
		// keeps each list's count.
		if (populateSlots) {
			PlaybackTask targetLayout = ((PlaybackTask) layoutElement.slots[3]);
			int i = 0;
			if (CityUtil.isOfType(boardRegion.state, (byte) 0, (PlaybackTask) boardRegion.slots[3])) i = 0;
			else if (checkStateB(boardRegion)) i = 1;
			else if (CityUtil.checkStateC(boardRegion)) i = 2;
			((PlaybackTask[][]) targetLayout.slots[3])[i][((short[]) targetLayout.slots[4])[i]] = boardRegion;
			((short[]) targetLayout.slots[4])[i] = (short) (((short[]) targetLayout.slots[4])[i] + 1);
		}
		renderTo(boardRegion, layoutElement);
		return boardRegion;
	}

	/**
	 * Uses the axis picked by short 5, vertical when it is non-zero. Compares the span from the
	 * first visible node to the free slot against the menu group's extent. With short 6 set and a
	 * span that fits, the offset is centred: extent 100, top 20 and bottom 80 give -(100 + 20 -
	 * 80) / 2 = -20. Otherwise the offset aligns to the first node's start.
	 */
	public static void centerNode2(PlaybackTask task) {
		PlaybackTask v6 = task;
		if (getIntAtFive(1, v6) > 0) {
			PlaybackTask freeNode = pickFirstVisible(v6);
			PlaybackTask activeNode = findFreeSlot(v6);
			PlaybackTask menuGroup = (PlaybackTask) v6.slots[9];
			boolean shouldShiftByHalf = getShortAtZero(5, v6) != 0 ? getBottomEdge(activeNode) - CityUtil.getTop(freeNode) > getShortF(menuGroup) : getRightEdge(activeNode) - CityUtil.getLeft(freeNode) > getShortZero(menuGroup);
			short sy = getShortAtZero(3, menuGroup);
			short sx = getShortAtZero(4, menuGroup);
			if (getShortAtZero(6, v6) != 0) {
				if (!shouldShiftByHalf) {
					if (getShortAtZero(5, v6) != 0) {
						sx = (short) (-(getShortF(menuGroup) + CityUtil.getTop(freeNode) - getBottomEdge(activeNode)) / 2);
					} else {
						sy = (short) (-(getShortZero(menuGroup) + CityUtil.getLeft(freeNode) - getRightEdge(activeNode)) / 2);
					}
				} else {
					if (getShortAtZero(5, v6) != 0) {
						sx = CityUtil.getTop(freeNode);
					} else {
						sy = CityUtil.getLeft(freeNode);
					}
				}
			} else {
				if (getShortAtZero(5, v6) != 0) {
					sx = CityUtil.getTop(freeNode);
				} else {
					sy = CityUtil.getLeft(freeNode);
				}
			}
			CityUtil.setShort(3, sy, menuGroup);
			CityUtil.setShort(4, sx, menuGroup);
			setFlagAt6(true, getRootNode());
		}
		CityUtil.layout(v6);
		CityUtil.repaint(v6);
	}

	/**
	 * Modes 181, 28, 84 and 211 return after their own work. Mode 211 copies int 1 into slot 3's
	 * int 2 and updates that node before redrawing slot 2.
	 */
	public static void updateAfterOp(PlaybackTask task) {
		switch (task.identityMode) {
			case 181: {
				if (((PlaybackTask) task.slots[0]) == null) return;
				CityUtil.beginPaint();
				if (hasChildAt400(task) || isReady(task)) {
					CityUtil.paint(task);
				}
				CityUtil.endPaint();
				return;
			}
			case 28: {
				vibrate2(0, task);
				return;
			}
			case 84: {
				CityUtil.setInt(2, 0, task);
				task.count = 1;
				return;
			}
			case 211: {
				PlaybackTask js = (PlaybackTask) task.slots[3];
				CityUtil.setInt(2, CityUtil.getInt(1, task), js);
				update(0, 0, js);
				updateAfterOp(js);
				CityUtil.redraw(((PlaybackTask) task.slots[2]));
				return;
			}
		}
		// Only the low byte of short 6 is tested, so 256 counts as clear.
		if ((byte) getShortAtZero(6, task) == 0) return;
		CityUtil.setShort(6, (short) 0, task);
		CityUtil.redraw(task);
		if (task.identityMode != 144) return;
		if (((PlaybackTask) task.slots[8]) != null) {
			PlaybackTask vr = ((PlaybackTask) task.slots[8]);
			CityUtil.layout(vr);
			CityUtil.repaint(vr);
		}

	}

	/**
	 * Decrements the slot's count byte and frees its sprite when the count hits zero. For nodeX 27
	 * to 74, when root slot 19's owner is not nodeY, a count of 1 also frees it if codeA's byte at
	 * nodeX is positive. The frame itself is released only for pure sprites or sprites with a
	 * child of kind.
	 */
	private static void releaseSlot(int nodeX, byte nodeY, PlaybackTask codeA) {
		PlaybackTask column2 = CityUtil.getColumn(nodeX, nodeY, codeA);
		int offset = CityUtil.slotIndex(nodeX);
		PlaybackTask spriteRef = ((PlaybackTask[]) column2.slots[1])[offset];
		byte[] byteArray = (byte[]) column2.slots[0];
		byte newValue = (byte) (byteArray[offset] - 1);
		byteArray[offset] = newValue;
		boolean checkIT = newValue == 0;

		if (nodeX >= 27 && nodeX <= 74) {
			int cool = CityUtil.getOwner((PlaybackTask) getRootNode().slots[19]) != nodeY ? 1 : 0;
			if (cool == 1 && newValue == 1 && ((byte[]) codeA.slots[0])[nodeX] > 0) {
				checkIT = true;
			}
		}
		if (checkIT && spriteRef != null) {

			if (isPure(spriteRef) || hasChildOfKind(spriteRef)) {
				releaseFrame(spriteRef);
			}
			((PlaybackTask[]) column2.slots[1])[offset] = null;
		}
	}

	/**
	 * Adds a 16.16 product to slot 3's entry and clamps the sum. Index 0 multiplies by slot 3's
	 * entry 0 and clamps to 0..500. Index 1 multiplies by int 7 times 200 and clamps to ±100 times
	 * the index-0 result. Other indexes multiply by int 7 and clamp to 0..the index-0 result.
	 * Example: 32768 (0.5) times 400 adds 200 to 400, and 600 clamps to 500.
	 */
	private static int clampScaled(byte bitIndex, PlaybackTask task) {
		int slides = 0;
		int temp2;
		int temp;
		if (bitIndex == 0) {
			slides = (((int[]) task.slots[2])[bitIndex] * ((int[]) task.slots[3])[0]) >> 16;
			temp2 = 0;
			temp = 500;
		} else if (bitIndex == 1) {
			slides = (((int[]) task.slots[2])[bitIndex] * (CityUtil.getInt(7, task) * 200)) >> 16;
			temp2 = -1 * 100 * clampScaled((byte) 0, task);
			temp = 1 * 100 * clampScaled((byte) 0, task);
		} else {
			slides = (((int[]) task.slots[2])[bitIndex] * CityUtil.getInt(7, task)) >> 16;
			temp2 = 0;
			temp = clampScaled((byte) 0, task);
		}
		// clamp to [temp2, temp]
		int value;
		if (temp2 > (value = ((int[]) task.slots[3])[bitIndex] + slides)) {
			value = temp2;
		}
		int result = value;
		if (temp < value) result = temp;
		return result;
	}

	/**
	 * Commands -18 and 13 build a mode-169 option, and command 12 builds a mode-193 dialog.
	 * Command -18 falls through to -102 unless the more-games mode is 1. Other commands return
	 * null.
	 */
	private static PlaybackTask createMenuOption(int cmdId, PlaybackTask ctx) {
		PlaybackTask res = null;
		switch (cmdId) {
			case -18: {
				if (getMoreGamesMode(CityUtil.midlet) != 1) return createMenuOption(-102, ctx);
				PlaybackTask created = new PlaybackTask(169);
				setupSubobjects((byte) 11, 34, 57, 56, 0, 2, -96, 1, created);
				res = created;
				break;
			}
			case 13: {
				PlaybackTask created = new PlaybackTask(169);
				setupSubobjects((byte) 11, 34, 57, 56, 0, 2, -96, 1, created);
				res = created;
				break;
			}
			case -102: {
				// Modes 2 and 3 try the URI property when Browser-Launch-Enabled is "1", and an
				// exception counts as not opened. Only mode 3 with no browser opened builds an
				// option. Every other path applies effect -9 and returns null.
				simcitysocieties midlet = CityUtil.midlet;
				boolean s1 = (getMoreGamesMode(midlet) == 2 || getMoreGamesMode(midlet) == 3);
				if (s1) {
					String url = ((MIDlet) midlet).getAppProperty("MoreGames-WAP-URI");
					boolean opened = false;
					String enabled1 = ((MIDlet) midlet).getAppProperty("Browser-Launch-Enabled");
					if (enabled1 != null && enabled1.equals("1") && url != null) {
						try {
							CityUtil.launchBrowser(url, midlet);
							opened = true;
						} catch (Throwable t) {
						}
					}
					s1 = opened;
				}
				boolean s2 = s1;
				if (!s2 && getMoreGamesMode(CityUtil.midlet) == 3) {
					PlaybackTask result = new PlaybackTask(169);
					setupSubobjects((byte) 11, 34, 57, 56, 0, 2, -96, 1, result);
					res = result;
				} else {
					applyEffect(-9, getSlot14(getRootNode()));
				}
				break;
			}
			case 12: {
				PlaybackTask result = new PlaybackTask(193);
				CityUtil.setupDialog((byte) 18, 35, -102, -96, 22, 21, result);
				res = result;
				break;
			}
			default:
				break;
		}
		return res;
	}

	/**
	 * Acts only on mode 30, with the root panel in mode 1 and its own panel not in mode 0. If the
	 * panel can advance, ints 1 and 2 become 4 and slot 3 gets a new node. Otherwise int 2 becomes
	 * 3.
	 */
	public static void updateRelated(PlaybackTask task) {
		if (task.identityMode != 30) return;

		boolean singleMode = CityUtil.getMode((PlaybackTask) getRootNode().slots[10]) == 1;
		if (!singleMode) return;

		PlaybackTask panel = (PlaybackTask) ((PlaybackTask) task.slots[10]).slots[1];
		if (CityUtil.getMode(panel) != 0) {
			PlaybackTask source = (PlaybackTask) task.slots[22];
			CityUtil.bind(prepareChild(0, panel), source);
			linkChildNode(getSlot16(task));
			if (canAdvance(panel)) {
				CityUtil.setInt(2, 4, panel);
				CityUtil.setInt(1, 4, panel);
				PlaybackTask created = new PlaybackTask((PlaybackTask) panel.slots[4], (byte) 1, measureOrCount(panel), 8);
				panel.slots[3] = created;
				update(0, 0, (PlaybackTask) panel.slots[1]);
				return;
			}
			CityUtil.setInt(2, 3, panel);
		}
	}

	/**
	 * Returns a byte and advances a cursor: int 2 for mode 120, delegation to slot 2 for mode 186,
	 * and int 1 by default. Mode 133 reads segmented input and opens the next segment when int 2
	 * reaches int 4.
	 */
	public static byte readNextByte(PlaybackTask stream) {
		switch (stream.identityMode) {
			case 120: {
				byte[] t2 = ((byte[]) stream.slots[1]);
				int i2 = CityUtil.getInt(2, stream);
				CityUtil.setInt(2, i2 + 1, stream);
				return t2[i2];
			}
			case 186:
				return readNextByte((PlaybackTask) stream.slots[2]);
			case 133: {
				if (CityUtil.getInt(2, stream) >= CityUtil.getInt(4, stream)) {
					closeStream(stream);
					CityUtil.setInt(0, CityUtil.getInt(0, stream) + 1, stream);
					CityUtil.openSegment(CityUtil.getInt(0, stream), stream);
				}
				byte[] t2 = ((byte[]) stream.slots[1]);
				// end of stream and read errors are ignored
				readLoop: {
					try {
						int i2;
						do {
							// A read of 0 bytes retries. A read of -1 throws into the handler, so
							// the byte returned is slot 1's old first entry, and the cursor still
							// advances.
							i2 = ((InputStream) stream.slots[3]).read(t2, 0, 1);
							if (i2 >= 1) break readLoop;
						} while (i2 >= 0);
						throw new IOException();
					} catch (Exception e1) {
					}
				}
				CityUtil.setInt(2, CityUtil.getInt(2, stream) + 1, stream);
				return t2[0];
			}
			default: {
				byte[] t2 = ((byte[]) stream.slots[1]);
				int i2 = CityUtil.getInt(1, stream);
				CityUtil.setInt(1, i2 + 1, stream);
				return t2[i2];
			}
		}
	}

}
