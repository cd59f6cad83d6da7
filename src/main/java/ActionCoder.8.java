/**
 * Static helpers that advance and present script nodes. dispatchOp reads each node's state byte
 * and either leaves the node, moves it to another state through setState, or closes it, sometimes
 * recording a code as the first child of slots[2]. layoutTile and clampPosition place things on
 * screen: the first computes a 16.16 fixed-point target and a velocity, and the second wraps or
 * clamps a rectangle. applyStep copies fields between a source's int array and a target, with
 * behaviour chosen by the target's tag. refreshSlots swaps pooled resources only when a key
 * derived from a variant changes, and emitLoop and refreshHud rebuild list rows and an item panel
 * from node slots and world stats.
 */
public final class ActionCoder {
	public static ScriptObject activeNode;
	public static boolean enabled = true;
	public static simcitysocieties city;
	public static BudgetLedger context;
	public static Object lock;
	public static int[] counts;
	public static boolean dirty;
	public static ScriptObject pendingHead;
	public static ScriptObject cursor;
	public static simcitysocieties mainCity;
	public static short[] shortBuffer;
	public static boolean paused;

	/**
	 * Root, options, world, view and viewItem are resolved before the switch for every state, so
	 * view.slots[5] is read even for states that then just return. States 4, 5, 6, 7, 9 and 11,
	 * and any state with no case, leave the node untouched.
	 */
	public static void dispatchOp(ScriptObject node) {
		ScriptObject root = GameUtil.getRoot();
		ScriptObject options = getOptionsNode(root);
		ScriptObject world = GameUtil.getWorld(root);
		ScriptObject view = getViewNode(world);
		ScriptObject viewItem = (ScriptObject) view.slots[5];
		// Only the low byte of state selects the case.
		switch ((byte) node.state) {
		// State 0 lasts only while slots[2] holds a first child, and the node is closed once that
		// child is null.
		case 0: {
			int hasChild;
			if ((ScriptObject) ((ScriptObject) node.slots[2]).slots[0] != null) {
				hasChild = 1;
			} else {
				hasChild = 0;
			}
			if (hasChild == 0) {
				GameUtil.close(node);
				return;
			}
			break;
		}
		case 1:
			// The child's mode is toggled only outside mode 7 and when getFive(world) has slot 1
			// set: mode 0 gives the child 1, any other mode gives it 0. Case 3 sets mode 7 before
			// entering state 1, so that path skips the toggle.
			if ((byte) node.mode != 7 && (ScriptObject) getFive(world).slots[1] != null) {
				ScriptObject target = (ScriptObject) node.slots[0];
				int selected;
				if ((byte) node.mode == 0) {
					selected = 1;
				} else {
					selected = 0;
				}
				target.mode = (short) selected;
			}
			chooseOpcode((ScriptObject) node.slots[0]);
			return;
		case 3:
			// slots[3] is tried only when slots[1] fails, and tag 206 uses checkSlot where other
			// tags use assignSlot. If both fail, the node moves to state 19. Otherwise a first
			// child on slots[1] wins with state 4, then one on slots[3] gives mode 7 and state 1.
			// With neither, the node stays in state 3.
			if ((byte) node.mode != 7 && (byte) node.mode != 6) {
				ScriptObject first = (ScriptObject) node.slots[1];
				boolean firstAssigned;
				if (first.tag != 206) {
					firstAssigned = assignSlot(first);
				} else {
					firstAssigned = GameUtil.checkSlot(first);
				}
				int anyAssigned;
				if (!firstAssigned) {
					ScriptObject second = (ScriptObject) node.slots[3];
					boolean secondAssigned;
					if (second.tag != 206) {
						secondAssigned = assignSlot(second);
					} else {
						secondAssigned = GameUtil.checkSlot(second);
					}
					if (!secondAssigned) {
						anyAssigned = 0;
					} else {
						anyAssigned = 1;
					}
				} else {
					anyAssigned = 1;
				}
				if (anyAssigned == 0) {
					setState((byte) 19, node);
					return;
				}
				if ((ScriptObject) ((ScriptObject) node.slots[1]).slots[0] != null) {
					setState((byte) 4, node);
					return;
				}
				if ((ScriptObject) ((ScriptObject) node.slots[3]).slots[0] != null) {
					node.mode = 7;
					setState((byte) 1, node);
				}
			}
			break;
		case 4:
			return;
		case 5:
		case 9:
			return;
		case 6:
		case 7:
		case 11:
			return;
		// States 8 and 12 differ only in the flag value written to options before closing.
		case 8: {
			setFlagC(true, options);
			GameUtil.close(node);
			return;
		}
		case 10:
			chooseOpcode((ScriptObject) node.slots[0]);
			return;
		case 12: {
			setFlagC(false, options);
			GameUtil.close(node);
			return;
		}
		// Code 3 is recorded and the node returns to state 0 only when the view item is in mode 0
		// and the view can proceed. Otherwise the view is reset to state 0 and the node closes.
		case 13: {
			if (GameUtil.getMode(viewItem) == 0 && GameUtil.canProceed(view)) {
				setFirstChild((byte) 3, (ScriptObject) node.slots[2]);
				setState((byte) 0, node);
				return;
			}
			setState((byte) 0, view);
			GameUtil.close(node);
			return;
		}
		// The view is reset and the node closed in either case. Code 4 is recorded only when the
		// view item is in mode 1.
		case 14: {
			if (GameUtil.getMode(viewItem) == 1) {
				setFirstChild((byte) 4, (ScriptObject) node.slots[2]);
			}
			setState((byte) 0, view);
			GameUtil.close(node);
			return;
		}
		// An entry in mode 6 is treated as unmarkable and the node closes. Any other mode writes 4
		// into the entry's int array at that mode's index, so the array must be longer than the
		// mode.
		case 15: {
			ScriptObject entry = getOne(node);
			int marked;
			if ((byte) entry.mode != 6) {
				((int[]) entry.slots[2])[(byte) entry.mode] = 4;
				marked = 1;
			} else {
				marked = 0;
			}
			if (marked != 0) {
				setFirstChild((byte) 5, (ScriptObject) node.slots[2]);
				GameUtil.setChanged(true, getViewNode(GameUtil.getWorld(GameUtil.getRoot())));
				setState((byte) 0, node);
				return;
			}
			GameUtil.close(node);
			return;
		}
		case 16: {
			ScriptObject item = GameUtil.getActiveItem(getViewNode(GameUtil.getWorld(GameUtil.getRoot())));
			int busy;
			// A positive int slot 0 means the active item is busy. Success below stores 4 there,
			// so the next pass through state 16 closes the node instead.
			if (getIntSlot0(0, item) > 0) {
				busy = 1;
			} else {
				busy = 0;
			}
			if (busy == 0) {
				int chance = 0;
				// The band's sign is ignored: for example band -2 and band 2 both give 25. Band 0,
				// and any band outside plus or minus 3, leaves the chance at 0.
				switch (bandFromValue(item)) {
				case -3:
				case 3:
					chance = 33;
					break;
				case -2:
				case 2:
					chance = 25;
					break;
				case -1:
				case 1:
					chance = 15;
					break;
				default:
					break;
				}
				if (isAboveThreshold(chance)) {
					ScriptObject active = GameUtil.getActiveItem(getViewNode(GameUtil.getWorld(GameUtil.getRoot())));
					active.mode = 1;
					setIntSlot0(0, 4, active);
					setFirstChild((byte) 8, (ScriptObject) node.slots[2]);
					GameUtil.setChanged(true, getViewNode(GameUtil.getWorld(GameUtil.getRoot())));
					setState((byte) 0, node);
					return;
				}
			}
			GameUtil.close(node);
			return;
		}
		default:
			break;
		}
	}

	/**
	 * The four corners come from the tile footprint of size cells ending at col and row. For
	 * example size 2, col 5, row 3 gives x0 from (4,4), y0 from (4,2), x1 from (6,2) and y1 from
	 * (6,4). Snap writes the target straight into int slots 3 and 4. Otherwise a sufficiently
	 * distant target becomes a move in slots 1, 2, 7 and 8.
	 */
	private static void layoutTile(int col, int row, int size, boolean snap, ScriptObject node) {
		int x0 = computeOffsetA(col - (size - 1), row + 1, node);
		int y0 = computeOffsetB(col - (size - 1), row - size + 1, node);
		int x1 = computeOffsetA(col + 1, row - size + 1, node);
		int y1 = computeOffsetB(col + 1, row + 1, node);
		int spanY = y1 - y0;
		int centerX = x0 + (x1 - x0) / 2;
		short tag = node.tag;
		int offsetX;
		if (tag != 127 && tag != 182) {
			offsetX = 120;
		} else {
			// For tags 127 and 182, slot 11 is a 16.16 fraction of 240. For example 0x8000 gives
			// 120, the same as the fixed offset used by other tags.
			offsetX = getIntSlot0(11, node) * 240 >> 16;
		}
		// Target position in 16.16 fixed point.
		int targetX = centerX - offsetX << 16;
		int centerY = y0 + spanY / 2;
		short tag2 = node.tag;
		int offsetY;
		if (tag2 != 127 && tag2 != 182) {
			offsetY = GameUtil.getNodeHeight(node) / 2;
		} else {
			offsetY = getIntSlot0(12, node) * GameUtil.getNodeHeight(node) >> 16;
		}
		int baseY = centerY - offsetY;
		int lift;
		// Tag 32 is lifted 89 pixels above its base and every other tag 25.
		if (node.tag != 32) {
			lift = 25;
		} else {
			lift = 89;
		}
		// Subtraction binds before the shift, so this is (baseY - lift) << 16.
		int targetY = baseY - lift << 16;
		int animate;
		// Other tags always animate. Tag 127 animates only when its box reaches outside the
		// window: 8 to 232 pixels horizontally after scrolling, and 7 pixels inside slot 1's top
		// and bottom vertically.
		if (node.tag != 127) {
			animate = 1;
		} else {
			int outsideView;
			if (x1 - GameUtil.getScrollX(node) < 232 && x0 - GameUtil.getScrollX(node) > 8 && y1 - getAdjustedCount(node) < GameUtil.getBottom((ScriptObject) node.slots[1]) - 7
					&& y0 - getAdjustedCount(node) > GameUtil.getTop((ScriptObject) node.slots[1]) + 7) {
				outsideView = 0;
			} else {
				outsideView = 1;
			}
			animate = outsideView;
		}
		if (snap) {
			setIntSlot0(3, targetX, node);
			setIntSlot0(4, targetY, node);
			return;
		}
		// Distance is Manhattan (|dx| + |dy|), and a target no farther than int slot 9 causes no
		// move at all.
		if (animate != 0) {
			int dx = targetX - getIntSlot0(3, node);
			if (dx < 0) {
				dx = -dx;
			}
			int absDx = dx;
			int dy = targetY - getIntSlot0(4, node);
			if (dy < 0) {
				dy = -dy;
			}
			int absDy = dy;
			int distance = absDx + dy;
			if (distance > getIntSlot0(9, node)) {
				// Each axis gets the speed in slot 10 scaled by its share of the distance, and the
				// long arithmetic keeps the products from overflowing. For example speed 2.0, dx
				// 3.0 and dy 1.0 (distance 4.0) give vx 1.5 and vy 0.5, which sum back to the
				// speed.
				setIntSlot0(1, (int) (((long) (int) ((long) getIntSlot0(10, node) * absDx >> 16) << 16) / distance), node);
				setIntSlot0(2, (int) (((long) (int) ((long) getIntSlot0(10, node) * absDy >> 16) << 16) / distance), node);
				setIntSlot0(7, targetX, node);
				setIntSlot0(8, targetY, node);
				setSpeed((byte) 1, node);
			}
		}
	}

	/**
	 * When write is true, values flow from the source's int array in slots[2] into the target, and
	 * otherwise from the target back into that array. Indices 0 to 2 hold base values and 4 to 6
	 * offsets, and the offsets are added only when the source's mode is nonzero.
	 */
	private static void applyStep(int field, boolean write, ScriptObject source, ScriptObject target) {
		switch (target.tag) {
		case 2:
		case 13:
		case 53:
		case 59:
		case 75:
		case 81:
		case 88:
		case 106:
		case 125:
		case 175:
		case 180:
		case 203:
		case 204:
			renderPart(field, write, source, target);
			return;
		case 46:
		case 72:
		case 99:
		case 112:
		case 179:
		case 238:
			return;
		// For tag 153, field 8 is the three-part colour in target.slots[3]. A read fills the
		// source offsets 4 to 6.
		case 153:
			if (field == 8) {
				if (!write) {
					short[] color = (short[]) target.slots[3];
					int[] values = (int[]) source.slots[2];
					values[4] = color[0];
					values[5] = color[1];
					values[6] = color[2];
					return;
				}
				int[] values = (int[]) source.slots[2];
				short[] color = new short[3];
				if ((byte) source.mode != 0) {
					// Each component wraps to 0 to 255 through the byte cast and mask: for example
					// 250 + 10 gives 4.
					color[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
					color[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
					color[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
				} else {
					color[0] = (short) ((byte) values[0] & 0xff);
					color[1] = (short) ((byte) values[1] & 0xff);
					color[2] = (short) ((byte) values[2] & 0xff);
				}
				short[] current = (short[]) target.slots[3];
				int same;
				if (current[0] == color[0] && current[1] == color[1] && current[2] == color[2]) {
					same = 1;
				} else {
					same = 0;
				}
				// The colour is stored and the root's seventh flag set only when a component
				// actually changes, so rewriting an equal colour has no effect.
				if (same == 0) {
					copyPair(color, (short[]) target.slots[3]);
					setSeventhFlag(true, GameUtil.getRoot());
					return;
				}
			} else {
				renderPart(field, write, source, target);
			}
			return;
		// For tag 222, field 7 carries a single value, so both loops run once. A read stores the
		// value in offset slot 4, not in base slot 0.
		case 222:
			if (field == 7) {
				if (write) {
					int[] values = (int[]) target.slots[6];
					for (int index = 0; index < 1; index++) {
						values[index] = ((int[]) source.slots[2])[index];
						if ((byte) source.mode != 0) {
							values[index] += ((int[]) source.slots[2])[4 + index];
						}
					}
					GameUtil.setIndex(values[0], target);
					return;
				}
				int[] values = new int[1];
				values[0] = GameUtil.getValue(0, target);
				for (int index = 0; index < 1; index++) {
					((int[]) source.slots[2])[4 + index] = values[index];
				}
			} else {
				renderPart(field, write, source, target);
			}
			return;
		// For any other tag, only field 13 (the area rectangle) is handled here, and every other
		// field goes to renderPart.
		default:
			if (write) {
				switch (field) {
				case 13: {
					short[] area = GameUtil.getArea(source);
					short x = area[0];
					short y = area[1];
					short width = area[2];
					short height = area[3];
					// The old x and y are captured before initPosition, so shiftOffset receives
					// the move delta. For example x going from 10 to 25 shifts by 15.
					short oldX = target.level;
					short oldY = getShortSlot0(0, target);
					initPosition(x, y, width, height, target);
					shiftOffset((short) (x - oldX), (short) (y - oldY), target);
					return;
				}
				default:
					break;
				}
			} else {
				switch (field) {
				case 13:
					GameUtil.setArea(target.level, getShortSlot0(0, target), getShortSlot0(1, target), target.size, source);
					return;
				default:
					break;
				}
			}
			renderPart(field, write, source, target);
			return;
		}
	}

	/**
	 * Each branch compares a key, the variant plus a fixed base, with an int slot of the pool
	 * returned by getFifteen. Only on a mismatch does it release the old resource, store the key,
	 * create the replacement and retain it. Repeating a call with the same variant therefore does
	 * nothing. Tag 53 has no pool of its own and refreshes its two children instead.
	 */
	private static void refreshSlots(byte variant, ScriptObject node) {
		short tag = node.tag;
		switch (tag) {
		case 53:
			refreshSlots(variant, (ScriptObject) node.slots[3]);
			refreshSlots(variant, (ScriptObject) node.slots[5]);
			break;
		case 188: {
			ScriptObject pool = getFifteen(GameUtil.getRoot());
			// For example variant 2 gives key 15 here, checked against pool int slot 0, for
			// resource 10.
			int firstValue = 13 + variant;
			if (firstValue != getIntSlot0(0, pool)) {
				GameUtil.resetNode(node);
				release(10, pool);
				applyAtCursor((ScriptObject) node.slots[3], pool);
				setIntSlot0(0, firstValue, pool);
				ScriptObject created = createTemp(10, pool);
				node.slots[3] = created;
				// slots[5] mirrors slot 1 of the object in slots[3], so it has to be reassigned
				// whenever slots[3] is replaced. slots[6] and slots[4] are paired the same way.
				node.slots[5] = (ScriptObject) ((ScriptObject) node.slots[3]).slots[1];
				retain(10, pool);
			}
			// The second resource, 16, has its own key in pool int slot 2 and is refreshed
			// independently of the first.
			int secondValue = 17 + variant;
			if (secondValue != getIntSlot0(2, pool)) {
				node.slots[1] = null;
				release(16, pool);
				applyAtCursor((ScriptObject) node.slots[4], pool);
				setIntSlot0(2, secondValue, pool);
				ScriptObject created = createTemp(16, pool);
				node.slots[4] = created;
				node.slots[6] = (ScriptObject) ((ScriptObject) node.slots[4]).slots[1];
				retain(16, pool);
			}
			break;
		}
		case 31: {
			int slotValue = 21 + variant - 0;
			ScriptObject pool = getFifteen(GameUtil.getRoot());
			if (slotValue != getIntSlot0(1, pool)) {
				release(20, pool);
				releaseNode(node);
				setIntSlot0(1, slotValue, pool);
				emitFrameOps(node);
				retain(20, pool);
				setActive(true, (ScriptObject) GameUtil.getRoot().slots[18]);
				node.mode = 0;
			}
			break;
		}
		default: {
			// The default branch keys on pool int slot 3 and resource 5, and keeps slots[8] paired
			// with the new slots[7].
			int slotValue = 6 + variant;
			ScriptObject root = GameUtil.getRoot();
			ScriptObject pool = getFifteen(root);
			if (slotValue != getIntSlot0(3, pool)) {
				release(5, pool);
				clearSlots(node);
				setIntSlot0(3, slotValue, pool);
				ScriptObject created = createTemp(5, pool);
				node.slots[7] = created;
				node.slots[8] = (ScriptObject) ((ScriptObject) node.slots[7]).slots[1];
				retain(5, pool);
				setActive(true, (ScriptObject) root.slots[18]);
				setActive(false, node);
				refreshNode(node);
			}
			break;
		}
		}
	}

	public static void emitLoop(ScriptObject node) {
		// Nothing happens unless slots[2] is set and the count in int slot 0 is positive. Only the
		// first object of the holder's array is used, and only when its tag is 81.
		if ((ScriptObject) node.slots[2] != null && getIntSlot0(0, node) > 0) {
			// A non-null slots[7] means single-content mode: one 200 by 19 label at (5,4) replaces
			// the list's children, and the row data is ignored.
			if ((ScriptObject) node.slots[7] != null) {
				ScriptObject holder = (ScriptObject) node.slots[2];
				ScriptObject content = (ScriptObject) node.slots[7];
				GameSettings settings = (GameSettings) node.slots[3];
				ScriptObject list = ((ScriptObject[]) holder.slots[0])[0];
				if (list.tag != 81) {
					return;
				}
				ScriptObject frame = new ScriptObject(getParentNode(list), 122);
				initPosition((short) 5, (short) 4, (short) 200, (short) 19, frame);
				GameUtil.setShort(2, (short) 1, frame);
				GameUtil.clearChildren(list);
				ScriptObject label = new ScriptObject(frame, settings, content, (short) 0, (short) 0, (short) 200, (short) 19, (byte) 1);
				list.slots[6] = label;
				rebuild((ScriptObject) list.slots[6], list);
				return;
			}
			ScriptObject holder = (ScriptObject) node.slots[2];
			ScriptObject[] entries = (ScriptObject[]) node.slots[8];
			int count = getIntSlot0(0, node);
			GameSettings settings = (GameSettings) node.slots[3];
			ScriptObject template = (ScriptObject) node.slots[6];
			int style = getIntSlot0(1, node);
			ScriptObject list = ((ScriptObject[]) holder.slots[0])[0];
			if (list.tag != 81) {
				return;
			}
			GameUtil.clearChildren(list);
			list.slots[5] = template;
			ScriptObject grid = (ScriptObject) list.slots[5];
			setIntSlot5(0, count, grid);
			// The cell array is resized to getCount(0) entries. It keeps the first
			// min(getCount(0), getCount(1)) old cells before the second count is set to count.
			ScriptObject[] cells = new ScriptObject[GameUtil.getCount(0, grid)];
			int limit;
			if (GameUtil.getCount(0, grid) < GameUtil.getCount(1, grid)) {
				limit = GameUtil.getCount(0, grid);
			} else {
				limit = GameUtil.getCount(1, grid);
			}
			int copyCount = limit;
			for (int index = 0; index < copyCount; index++) {
				cells[index] = ((ScriptObject[]) grid.slots[6])[index];
			}
			grid.slots[6] = cells;
			setIntSlot5(1, count, (ScriptObject) list.slots[5]);
			// Each row is 164 by 19 and wraps entries[index], so slots[8] must hold at least count
			// entries. The marker of tag 198 is attached after all rows.
			for (int index = 0; index < count; index++) {
				ScriptObject row = new ScriptObject(181);
				setActive2(true, row);
				setPairSecond((short) 164, (short) 19, row);
				GameUtil.setStyle((byte) style, row);
				GameUtil.setShort(3, (short) 3, row);
				ScriptObject rowFrame = new ScriptObject(row, 122);
				initPosition((short) 0, (short) 0, (short) 164, (short) 19, rowFrame);
				GameUtil.setShort(2, (short) 1, rowFrame);
				new ScriptObject(rowFrame, settings, new ScriptObject(entries[index], 0), (short) 0, (short) 0, (short) 164, (short) 19, (byte) 1);
				GameUtil.insertChild(index, row, (ScriptObject) list.slots[5]);
			}
			ScriptObject marker = new ScriptObject(198);
			GameUtil.attach((ScriptObject) list.slots[5], marker);
		}
	}

	/**
	 * The rectangle belongs to the first element of slots[7]'s chain and is always written back at
	 * the end. A nonzero short slot 6 makes it wrap around the view. Otherwise it is clamped so
	 * the content keeps covering the view.
	 */
	public static void clampPosition(ScriptObject node) {
		short[] rect = GameUtil.toShorts(getRect(walkChain(0, (ScriptObject) node.slots[7])));
		short viewWidth = GameUtil.getViewWidth((ScriptObject) node.slots[7]);
		short viewHeight = getWidth((ScriptObject) node.slots[7]);
		if (getShortSlot0(6, node) != 0) {
			// Wrap around the view edges.
			while ((short) (rect[0] + rect[2] - 1) <= 0) {
				adjustPair(viewWidth + rect[2], 0, rect);
			}
			while (rect[0] >= viewWidth) {
				adjustPair(-viewWidth - rect[2], 0, rect);
			}
			while ((short) (rect[1] + rect[3] - 1) <= 0) {
				adjustPair(0, viewHeight + rect[3], rect);
			}
			while (rect[1] >= viewHeight) {
				adjustPair(0, -viewHeight - rect[3], rect);
			}
		} else {
			int stoppedX;
			// An axis whose velocity in int slot 6 is zero starts out blocked.
			if (getIntSlot6(0, node) == 0) {
				stoppedX = 1;
			} else {
				stoppedX = 0;
			}
			int blockedX = stoppedX;
			int blockedY;
			if (getIntSlot6(1, node) == 0) {
				blockedY = 1;
			} else {
				blockedY = 0;
			}
			if (rect[0] + rect[2] < viewWidth) {
				rect[0] = (short) (viewWidth - rect[2]);
				// A clamp keeps an axis unblocked only while its velocity is positive at the far
				// edge or negative at the zero edge. Any other clamp marks it blocked.
				if (blockedX == 0 && getIntSlot6(0, node) > 0) {
					blockedX = 0;
				} else {
					blockedX = 1;
				}
			}
			if (rect[0] > 0) {
				rect[0] = 0;
				if (blockedX == 0 && getIntSlot6(0, node) < 0) {
					blockedX = 0;
				} else {
					blockedX = 1;
				}
			}
			if (rect[1] + rect[3] < viewHeight) {
				rect[1] = (short) (viewHeight - rect[3]);
				if (blockedY == 0 && getIntSlot6(1, node) > 0) {
					blockedY = 0;
				} else {
					blockedY = 1;
				}
			}
			if (rect[1] > 0) {
				rect[1] = 0;
				if (blockedY == 0 && getIntSlot6(1, node) < 0) {
					blockedY = 0;
				} else {
					blockedY = 1;
				}
			}
			// Movement stops only when both axes are blocked. Tag 7 then also sets its counters
			// with -1 when the chain's short value is non-negative, or with 1 when resources
			// suffice, and vibrates for 1000.
			if (blockedX != 0 && blockedY != 0) {
				GameUtil.stop(node);
				if (node.tag == 7) {
					if (getShortF(walkChain(0, (ScriptObject) node.slots[7])) >= 0) {
						setThreeCounters(25, -1, 0, node);
						vibrateFor(1000, node);
					} else if (hasEnoughResources(node)) {
						setThreeCounters(25, 1, 0, node);
						vibrateFor(1000, node);
					}
				}
			}
		}
		setFromArray(rect, walkChain(0, (ScriptObject) node.slots[7]));
	}

	public static void refreshHud(short itemId, ScriptObject panel) {
		ScriptObject stats = GameUtil.getStats(GameUtil.getWorld(GameUtil.getRoot()));
		// Items matching byte 1 with a negative value use a two-icon scale: level 1 gives 0,
		// levels 2 and 3 give 1, and any other level gives -1.
		if (matchesByteAt(itemId, (byte) 1, stats) && isNegativeAt(itemId, stats)) {
			byte level = (byte) GameUtil.getLevel(itemId, stats);
			int iconIndex = -1;
			switch (level) {
			case 1:
				iconIndex = 0;
				break;
			case 2:
			case 3:
				iconIndex = 1;
				break;
			default:
				break;
			}
			GameUtil.setIndex(iconIndex, (ScriptObject) panel.slots[13]);
		} else {
			int level = GameUtil.getLevel(itemId, stats);
			ScriptObject icon = (ScriptObject) panel.slots[13];
			int iconIndex;
			// For example level 4 gives icon 6, level -3 gives 3, and level -5 gives 4.
			if (level >= 5) {
				iconIndex = 7;
			} else if (level >= 3) {
				iconIndex = 6;
			} else if (level >= 1) {
				iconIndex = 5;
			} else if (level >= -2) {
				iconIndex = 2;
			} else if (level >= -4) {
				iconIndex = 3;
			} else {
				iconIndex = 4;
			}
			GameUtil.setIndex(iconIndex, icon);
		}
		GameUtil.setGroup((Group) getElementAt(itemId, (ScriptObject) panel.slots[19]), (ScriptObject) panel.slots[12]);
		ScriptObject textNode = (ScriptObject) panel.slots[12];
		TextGroup font = (TextGroup) (Group) textNode.slots[5];
		ScriptObject scroller = (ScriptObject) panel.slots[31];
		ScriptObject animation = (ScriptObject) panel.slots[30];
		short[] keyframes = (short[]) panel.slots[36];
		short textHeight = GameUtil.measure(GameUtil.getValue(0, textNode), font);
		short scrollerHeight = getWidth(scroller);
		int overflow = scrollerHeight - textHeight - 147;
		short scrollerX = getShortF(scroller);
		short baseY = (short) (147 - scrollerHeight);
		GameUtil.stop(animation);
		// A margin above 5 pixels is scrolled rather than centred. For example overflow 10 gives
		// distance 12 and duration 3400, with keyframes at 0, 500, 1700, 2200 and 3400. The text
		// holds at 0, moves to 12, holds, then returns.
		if (overflow > 5) {
			// Scroll the text down and back up.
			setPairFirst(scrollerX, baseY, scroller);
			int distance = overflow + 2;
			int duration = distance * 200 + 1000;
			int[] start = new int[2];
			start[0] = 0;
			start[1] = 0;
			int[] end = new int[2];
			end[0] = 0;
			end[1] = distance;
			int[] back = new int[2];
			back[0] = 0;
			back[1] = 0;
			packBits(0, (short) 0, start, keyframes);
			packBits(1, (short) 500, start, keyframes);
			packBits(2, (short) (duration / 2), end, keyframes);
			packBits(3, (short) (duration / 2 + 500), end, keyframes);
			packBits(4, (short) duration, back, keyframes);
			keyframes[5] = (short) duration;
			GameUtil.start(animation);
		} else {
			// With little or negative margin, the scroller is offset by half the overflow from its
			// base instead.
			setPairFirst(scrollerX, (short) (overflow / 2 + baseY), scroller);
		}
		// Rows 0 and 2 light their first tier - 1 stars, while rows 1 and 3 light only the star at
		// tier - 2. The tier therefore has to be between 2 and 6 for the indices to fit 5 columns.
		// For example tier 3 lights indices 0 and 1 in rows 0 and 2, and index 1 in rows 1 and 3.
		int tier = GameUtil.getTier(itemId, GameUtil.getStats(GameUtil.getWorld(GameUtil.getRoot())));
		ScriptObject[][] stars = (ScriptObject[][]) panel.slots[17];
		int index;
		for (index = 0; index < tier - 1; index++) {
			setActive(true, stars[0][index]);
			setActive(true, stars[2][index]);
		}
		for (; index < 5; index++) {
			setActive(false, stars[0][index]);
			setActive(false, stars[2][index]);
		}
		for (int column = 0; column < 5; column++) {
			setActive(false, stars[1][column]);
			setActive(false, stars[3][column]);
		}
		setActive(true, stars[1][tier - 2]);
		setActive(true, stars[3][tier - 2]);
		int entryCount = 0;
		// Nonzero modifiers of kinds 7 to 11 fill entries in kind order, skipping zeros. The loop
		// after this one pads up to three entries with kind 6 and value 0.
		for (int kind = 0; kind < 5; kind++) {
			int modifier = GameUtil.getModifier(itemId, 7 + (byte) kind, stats);
			if (modifier != 0) {
				GameUtil.setEntry(entryCount++, (byte) kind, modifier, panel);
			}
		}
		for (; entryCount < 3; entryCount++) {
			GameUtil.setEntry(entryCount, (byte) 6, 0, panel);
		}
		// The panel in slots[28] is refreshed last, after the icon, text, stars and entries are
		// all set.
		GameUtil.refresh((ScriptObject) panel.slots[28]);
	}

}
