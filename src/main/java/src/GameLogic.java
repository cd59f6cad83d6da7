/*
 * Static helpers act on generic Node objects: each method picks its behaviour from node.tag and
 * keeps its data in the untyped slots array, the int and short fields read through GameEngine
 * getters, and the shift, flags, size and mode fields. Many methods recurse or forward along a
 * linked node, such as slots[0], slots[1] or slots[2], until they reach the tag that does the
 * work. State shared across calls is reached through getRoot(), whose slots hold the focus, the
 * node pool and the layout holders. The jobs covered include big-endian int reads, key-code
 * mapping, a cached sorted-key lookup, isometric cell drawing, bucket and sibling-list upkeep, and
 * formatting numbers with digit groups.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameLogic {
	public static void setSelected(boolean selected, Node node) {
		// Non-128 tags recurse into slots[1] first, then release and finish their own segment;
		// only deselection writes 30000 into int slot 1.
		if (node.tag != 128) {
			setSelected(selected, ((Node) (node.slots[1])));
			GameEngine.releaseNodeRefs((node));
			GameEngine.finishSegment(((Node) (node
					.slots[2])));
			if (!selected) {
				setIntAt(1, 30000, node);
				return;
			} else {
				return;
			}
		} else {
			// Runs only when the stored selection in short slot 5 differs from the request, so
			// repeated calls with the same flag change nothing.
			if ((selected ? 1 : 0) != GameEngine.getShortAt(5, (node))) {
				Node child = GameEngine.getChildFor(((Node[]) (node.slots[7]))[0]);
				setShortSlot(5, (short) (selected ? 1 : 0), (node));
				short baseKind = GameEngine.getBaseKind((child));
				short count = GameEngine.getCount((child));
				short first = getShort0((child));
				short extent = GameEngine.getExtent((child));
				// The offset shifts the child's pair length: with count 100, extent 20 and
				// selected, offset 17 gives 100 + 20 - 17 = 103, while deselected gives 76.
				int offset = selected ? 17 : 44;
				GameEngine.setPosition((first), (short) offset, (child));
				makePair((baseKind),
						(short) (count + extent - offset), (child));
				setShortSlot(1, (short) (selected ? 1 : 0), (child));
				return;
			} else {
				return;
			}
		}
	}

	public static int readInt(Node node) {
		// Tag 165 forwards to the node in slots[2], tag 17 reads from an in-memory array at a
		// cursor, and every other tag reads four bytes from a stream into the scratch buffer in
		// slots[1].
		if (node.tag != 165) {
			if (node.tag != 17) {
				byte[] buffer = ((byte[]) (node.slots[1]));
				GameEngine.readStream(buffer,
						0, 4, (node));
				// Big-endian assembly; the & 255 masks stop sign extension, so the bytes 00 00 01
				// 02 give 258 and FF 00 00 00 gives -16777216.
				return ((buffer[0] & 255) << 24)
						| ((buffer[1] & 255) << 16) | ((buffer[2] & 255) << 8)
						| (buffer[3] & 255);
			} else {
				byte[] data = (byte[]) (node.slots[1]);
				int pos = GameEngine.getIntAt(1, (node));
				int value = ((data[pos] & 255) << 24)
						| ((data[(pos + 1)] & 255) << 16)
						| ((data[(pos + 2)] & 255) << 8)
						| (data[(pos + 3)] & 255);
				// Advances the cursor in int slot 1 by the four bytes just consumed, so the next
				// call reads the following int.
				setIntAt(1,
						(GameEngine.getIntAt(1, (node)) + 4), (node));
				return value;
			}
		} else {
			return readInt(((Node) (node.slots[2])));
		}
	}

	public static int computeSize2(Node node) {
		// Tag 121 sums its children, tag 78 is its int slot 0 plus one, tag 142 depends on the
		// toggle and waiting state, and any other tag reports int slot 1.
		if (node.tag != 142) {
			if (node.tag != 78) {
				if (node.tag != 121) {
					return GameEngine.getIntAt(1, node);
				} else {
					// The composite counts 8 of its own plus each child's size: two children of
					// sizes 3 and 5 give 16.
					int size = 8;
					int index = 0;
					while (index < GameEngine.getIntAt(0,
							node)) {
						size += computeSize2((((Node[]) (node.slots[2]))[index]));
						index += 1;
					}
					return size;
				}
			} else {
				return (GameEngine.getIntAt(0, node) + 1);
			}
		} else {
			if (!GameEngine.isToggled((node))) {
				if (isWaiting(node)) {
					return getLength(((Node) (node.slots[2])));
				} else {
					return 1;
				}
			} else {
				Node settings = GameEngine.getSettings(getContext());
				Node first = GameEngine.getFirst2(GameEngine.getSlot16((getRoot())));
				return GameEngine.encodeString(GameEngine.getShortAt(
						0, settings), first);
			}
		}
	}

	public static void release2(Node node) {
		(((Node) (node.slots[4])))
				.slots[0] = null;
		(((Node) (node.slots[4])))
				.slots[2] = null;
		(((Node) (node.slots[3])))
				.slots[0] = null;
		(((Node) (node.slots[3])))
				.slots[2] = null;
		if (((Node) (node.slots[7])) != null) {
			addToChain(null, ((Node) (node.slots[7])));
		}
		Node pool = GameEngine.getSlot15(
				(getRoot()));
		// Returns slots[2] to the root's pool before the reference is nulled, because the pool
		// call needs the node.
		GameEngine.releaseNode(((Node) (node.slots[2])),
				pool);
		node.slots[2] = null;
		node.slots[7] = null;
		return;
	}

	private static void fillClipped(short x, short y, short width, short height, boolean filled, int red, int green, int blue, Node target) {
		Graphics graphics = (((Graphics) (target.slots[2])));
		graphics.setColor(red, green, blue);
		// Converts the rectangle into target space by adding the origin held in short slots 1 and
		// 2.
		short left = ((short) (x + GameEngine
				.getShortAt(1, (target))));
		short top = ((short) (y + GameEngine
				.getShortAt(2, (target))));
		// An outline is drawn as four one-pixel strips; each edge is drawn only when its position
		// passes the comparison against the target's flags, shift, size and short slot 0 bounds.
		if (!filled) {
			if (target.flags <= top) {
				GameEngine.setClip2((left),
						(top), (width), ((short) 1), (target));
			}
			if (target.shift <= left) {
				GameEngine.setClip2((left),
						(top), ((short) 1), (height), (target));
			}
			if ((target.flags + target.size) >= (top + height)) {
				GameEngine.setClip2((left),
						((short) (top + height - 1)), (width), ((short) 1), (target));
			}
			if ((target.shift + GameEngine.getShortAt(0, target)) >= (left + width)) {
				// The right edge sits at left + width - 1: left 10 and width 5 put it at x 14.
				GameEngine.setClip2(((short) (left + width - 1)),
						(top), ((short) 1), (height), (target));
				return;
			} else {
				return;
			}
		} else {
			GameEngine.setClip2((left), (top), (width), (height),
					(target));
			return;
		}
	}

	public static boolean isReady(Node node) {
		// Starts ready; a holder in slots[2] makes readiness depend on its load state, and a
		// non-empty node clears it in every case.
		int ready = 1;
		Node state = ((Node) (getRoot().slots[19]));
		Node holder = ((Node) (state.slots[1]));
		if (((Node) (holder.slots[2])) != null) {
			if (((Node) (holder.slots[2])) != null) {
				ready = 0;
				if (GameEngine.isLoaded(((Node) (holder.slots[2])))) {
					ready = 1;
				}
			}
		}
		if (!isEmpty(node)) {
			ready = 0;
		}
		return (ready == 0) ? false : true;
	}

	private static void drawCell(Node target, int column, int row, int offsetX, int offsetY, Node board) {
		int frame;
		// Isometric projection: column 3, row 2 with zero offsets lands at x 24 - 8 = 16 and y 6 +
		// 16 = 22.
		int x = ((column * 8) - (row * 4)) - offsetX;
		int y = ((column * 2) + (row * 8)) - offsetY;
		byte code = countByType(column, row, (((Node) (board.slots[6]))));
		int sheet = GameEngine.lookupEntry(classifyCode((code)),
				board);
		// Sheet 0 uses the code as its frame and sheet 1 starts its frames at code 30; any other
		// sheet number skips drawing.
		if (sheet == 0) {
			frame = code - 0;
		} else if (1 == sheet) {
			frame = code - 30;
		} else {
			frame = -1;
		}
		if (frame == -1) {
			return;
		} else {
			GameEngine.drawFrame(frame, (target), (short) (x),
					(short) (y), (short) 0, (short) 0, false,
					false, ((SpriteSet) (((Asset[]) (board.slots[4]))[sheet])));
			return;
		}
	}

	// Finds the entry for key among the sorted keys at table[7..], trying the cached index in table[6] and its successor first
	private static int findIndex(int key, short[] table) {
		// Fast path: the cached index in table[6] matches when key lies in [key[cached],
		// key[next]); next wraps to 0 when cached is the last entry, which means no upper bound.
		if (table[6] != -1) {
			short cached = table[6];
			short next = (cached >= (table[0] - 1)) ? ((short) 0)
					: ((short) (cached + 1));
			if ((table[(7 + cached)] <= key) && ((next == 0) || (table[(7 + next)] > key))) {
				return cached;
			}
			// Then tries the entry after the cache and moves the cache forward on a hit, which
			// serves keys that rise steadily.
			short afterNext = (next >= (table[0] - 1)) ? ((short) 0)
					: ((short) (next + 1));
			if ((table[(7 + next)] <= key) && ((afterNext == 0) || (table[(7 + afterNext)] > key))) {
				table[6] = next;
				return next;
			}
		}
		// Binary search for the last key not greater than key: keys {0, 10, 20} and key 15 end
		// with low 1, which is cached and returned.
		int mid = (table[0] >> 1);
		int high = (table[0] - 1);
		int low = 0;
		while (high != low) {
			if (table[(7 + mid)] < key) {
				low = mid;
				int step = (high - mid) >> 1;
				// Forces a step of at least one so the search keeps moving when high and low are
				// adjacent.
				if (step <= 0) {
					step = 1;
				}
				mid += step;
			} else {
				if (table[(7 + mid)] <= key) {
					table[6] = ((short) mid);
					return mid;
				} else {
					high = (mid - 1);
					mid = high - ((high - low) >> 1);
				}
			}
		}
		// The key lies below the first entry: the cache is cleared and the lookup is retried once
		// with the fallback key in table[5].
		if ((low == 0) && (table[7] > key)) {
			table[6] = -1;
			// Skipping the retry when table[5] equals key prevents endless recursion on a fallback
			// that is itself below the first key.
			if ((table[5] == 0) || (table[5] == key)) {
				return -1;
			} else {
				return findIndex((table[5]), table);
			}
		} else {
			table[6] = ((short) low);
			return low;
		}
	}

	private static Node resolveTarget(Node node) {
		// Tag 110 follows its selected child from slots[6] recursively, tag 34 follows slots[5]
		// when short slot 5 is set, and other tags resolve to themselves.
		if (node.tag != 110) {
			if (node.tag != 34) {
				return node;
			} else {
				if ((GameEngine.getShortAt(5, node) != 0)
						&& (((Node) (node.slots[5])) != null)) {
					node = ((Node) (node.slots[5]));
				}
				return node;
			}
		} else {
			if (getIndexOf(2, node) != -1) {
				int index = getIndexOf(2, node);
				node = resolveTarget(((Node[]) (node.slots[6]))[index]);
			}
			return node;
		}
	}

	public static int mapKeyCode(int keyCode, GameScreen screen) {
		// Fixed key codes are checked first; the digit codes 48 to 57 are ASCII '0' to '9' and map
		// to 7 to 16, while 42 ('*') and 35 ('#') map to 17 and 18.
		if (keyCode == 1) {
			return 1;
		}
		if (keyCode == 6) {
			return 2;
		}
		if (keyCode == 2) {
			return 3;
		}
		if (keyCode == 5) {
			return 4;
		}
		if (keyCode == -11) {
			return 22;
		}
		if (keyCode == -8) {
			return 23;
		}
		if (keyCode == 42) {
			return 17;
		}
		if (keyCode == 35) {
			return 18;
		}
		if (keyCode == -5) {
			return 20;
		}
		if (keyCode == -6) {
			return 24;
		}
		if (keyCode == -9996) {
			return 24;
		}
		if (keyCode == -7) {
			return 25;
		}
		if (keyCode == -9997) {
			return 25;
		}
		if (keyCode == 42) {
			return 17;
		}
		if (keyCode == 35) {
			return 18;
		}
		if (keyCode == 48) {
			return 7;
		}
		if (keyCode == 49) {
			return 8;
		}
		if (keyCode == 50) {
			return 9;
		}
		if (keyCode == 51) {
			return 10;
		}
		if (keyCode == 52) {
			return 11;
		}
		if (keyCode == 53) {
			return 12;
		}
		if (keyCode == 54) {
			return 13;
		}
		if (keyCode == 55) {
			return 14;
		}
		if (keyCode == 56) {
			return 15;
		}
		if (keyCode == 57) {
			return 16;
		}
		if (keyCode == -10) {
			return 0;
		}
		if (keyCode == 99999) {
			return 0;
		}
		if (keyCode == 99999) {
			return 0;
		}
		if (keyCode == 99999) {
			return 0;
		}
		if (keyCode == 0) {
			return 0;
		}
		try {
			// Other codes go through the MIDP game action: UP to 1, DOWN to 2, LEFT to 3, RIGHT to
			// 4 and FIRE to 20; anything unmapped gives 0.
			int action = ((Canvas) screen).getGameAction(keyCode);
			switch (action) {
				case 1: {
					return 1;
				}
				case 2: {
					return 3;
				}
				case 5: {
					return 4;
				}
				case 6: {
					return 2;
				}
				case 8: {
					return 20;
				}
				default: {
					return 0;
				}
			}
		} catch (Exception ex) {
			// getGameAction throws for invalid key codes, and a screen that is not a Canvas would
			// fail the cast; both cases map to 0.
			return 0;
		}
	}

	private static void addToBucket(Node item, Node bucket) {
		// Mode 0 counts the item in its int slot 2 and either attaches it after slots[0] or parks
		// it in slots[2], handing any earlier occupant to addCapped.
		if (bucket.mode == 0) {
			setIntAt(2, (GameEngine
					.getIntAt(2, item) + 1), item);
			if (!GameEngine.isFree(bucket)) {
				GameEngine.attachNode(item, ((Node) (bucket.slots[0])), bucket);
				return;
			} else {
				if (((Node) (bucket.slots[2])) == null) {
					bucket.slots[2] = item;
					return;
				} else {
					addCapped(((Node) (bucket.slots[2])));
					bucket.slots[2] = item;
					return;
				}
			}
		} else {
			addCapped(item);
			return;
		}
	}

	private static void removeFromBucket(Node item, Node buckets) {
		// Picks one of four lists from the item's state: 0 when it matches at its shift, 1 for a
		// linked count, 2 when pending and 3 otherwise.
		int kind = 0;
		if (matchesAt((item.shift), ((byte) 0),
				((Node) (item.slots[3])))) {
			kind = 0;
		} else {
			if (!hasLinkedCount((item))) {
				if (GameEngine.isPending((item))) {
					kind = 2;
				} else {
					kind = 3;
				}
			} else {
				kind = 1;
			}
		}
		short last = ((short) (((short[]) (buckets.slots[4]))[kind] - 1));
		int index = 0;
		Node[][] lists = ((Node[][]) (buckets.slots[3]));
		// The item must be in the chosen list; the search has no bound of its own.
		while (lists[kind][index] != item) {
			index += 1;
		}
		// Swap-remove: the last entry fills the gap, so [A, B, C] losing A becomes [C, B] and the
		// order is not kept.
		lists[kind][index] = lists[kind][last];
		lists[kind][last] = null;
		(((short[]) (buckets.slots[4])))[kind] = last;
		return;
	}

	public static void updateState(boolean enabled, Node node) {
		byte flag = 1;
		switch (node.tag) {
			case 45:
			case 48:
			case 85:
			case 86:
			case 87:
			case 97:
			case 115:
			case 116:
			case 139:
			case 155:
			case 158:
			case 173:
			// These tags only give up the root's focus in slots[6] when disabled; they neither
			// recurse nor post the event.
			case 177: {
				if (!enabled) {
					Node root = getRoot();
					if ((((Node) (root.slots[6]))) == node) {
						releaseSlot((root));
					}
				}
				return;
			}
			default: {
				if (!enabled) {
					Node root = getRoot();
					if ((((Node) (root.slots[6]))) == node) {
						releaseSlot((root));
					}
				}
				Node child = ((Node) (node.slots[4]));
				// Children, linked from slots[4] through slots[1], are updated before this node
				// posts event -123 with flag 1 or 0.
				while (child != null) {
					updateState(enabled, child);
					child = ((Node) (child.slots[1]));
				}
				int eventCode = -123;
				if (enabled) {
					flag = 1;
				} else {
					flag = 0;
				}
				GameEngine.postEvent(node, (eventCode), flag, (node));
				return;
			}
		}
	}

	public static void initNode(byte kind,
			int first, int second, int third, int fourth, int fifth, int sixth, int seventh, Node node) {
		// Every tag runs initBase; the others besides 55 also get two link nodes in slots 11 and
		// 12.
		if (node.tag != 55) {
			initBase((kind), (first), (second), (third), (fourth), (fifth), (sixth),
					(seventh), (node));
			Node link = new Node(true, true, 57);
			node.slots[11] = link;
			setLink(((Node) (node.slots[11])), (node));
			// Built after initBase because it reads int slots 8, 5, 9 and 6 of the node.
			link = new Node((node),
					(GameEngine.getIntAt(8, node)),
					(GameEngine.getIntAt(5, node)),
					(GameEngine.getIntAt(9, node)),
					(GameEngine.getIntAt(6, node)), 148);
			node.slots[12] = link;
			setLink(((Node) (node.slots[12])), (node));
			return;
		} else {
			initBase((kind), (first), (second), (third), (fourth), (fifth), (sixth),
					(seventh), (node));
			return;
		}
	}

	public static Node findChild(int x, int y, Node node) {
		// Returns the first node along the slots[0] chain whose bounds contain (x, y), or null at
		// the end of the chain; tag 90 starts its search at slots[6].slots[0].
		if (node.tag != 90) {
			if (!isInBounds((x), (y), (node))) {
				if (((Node) (node.slots[0])) != null) {
					node = findChild((x), (y),
							((Node) (node.slots[0])));
				} else {
					node = null;
				}
			}
			return node;
		} else {
			Node first = ((Node) (
					(((Node) (node.slots[6]))).slots[0]));
			if (first != null) {
				node = findChild((x), (y), (first));
			} else {
				node = null;
			}
			return node;
		}
	}

	public static void copyState(Node source, Node target) {
		// Fields are read from the source in a fixed order that must match the way they were
		// written: header, two shorts, the selected flag, a byte, then a counted run of objects.
		copyHeader((source), (target));
		setShortSlot(3, GameEngine.readShort((source)),
				(target));
		setShortSlot(4, GameEngine.readShort((source)),
				(target));
		setShortSlot(1, (short) ((isSelectedFlag((source)))
				? 1 : 0), (target));
		setShortSlot(2, (short) GameEngine.readByte((source)),
				(target));
		short count = GameEngine.readShort((source));
		int index = 0;
		// A count of 0 reads no objects.
		while (index < count) {
			addToChain(
					(target),
					((Node) readObject(((byte) -60),
							true, false, (source))));
			index += 1;
		}
		return;
	}

	public static void copyHeader(Node source, Node target) {
		target.shift = GameEngine.readShort(source);
		target.flags = GameEngine.readShort(source);
		setShortSlot(0, GameEngine.readShort(source), target);
		target.size = GameEngine.readShort(source);
		// Only the low bit of the byte is kept: 0x03 sets mode 1, while 0x02 sets mode 0.
		target.mode = (short) (((GameEngine.readByte(source)) & 1) != 0
				? 1 : 0);
		return;
	}

	public static void setActive(boolean active, Node node) {
		// Tag 14 forwards to slots[0] only when that node's short slot 5 is set; other tags store
		// the flag and post event -125 only on a change.
		if (node.tag != 14) {
			if ((active ? 1 : 0) != GameEngine.getShortAt(6, (node))) {
				setShortSlot(6, (short) (active ? 1 : 0), (node));
				int eventCode = -125;
				byte flag;
				if (active) {
					flag = 1;
				} else {
					flag = 0;
				}
				GameEngine.postEvent((node), (eventCode), flag, (node));
			}
			return;
		} else {
			if (((Node) (node.slots[0])) != null) {
				if (GameEngine.getShortAt(5, (((Node) (node.slots[0]))))
						!= 0) {
					setActive(active, ((Node) (node.slots[0])));
				}
			}
			return;
		}
	}

	public static void ensureLayout(Node node) {
		// Tags 55 and 50 are left alone, tag 29 creates its layout node once from the pool, and
		// other tags redirect to the holder at root slots[19].slots[1].
		if ((node.tag == 55) || (node.tag == 50)) {
			return;
		}
		Node state;
		if (node.tag != 29) {
			state = ((Node) ((getRoot()).slots[19]));
			node = ((Node) (state.slots[1]));
			ensureLayout(node);
			return;
		} else {
			if (((Node) (node.slots[2])) == null) {
				Node layout = GameEngine.createNode(
						(2), GameEngine.getSlot15((getRoot())));
				node.slots[2] = layout;
			}
			return;
		}
	}

	public static void setEnabled(boolean enabled, Node node) {
		// The flag is kept in size and passed on to the child in slots[2]; disabling releases that
		// child's slots[7] and clears it, enabling releases the child itself.
		node.size = ((short) (enabled ? 1 : 0));
		setChildEnabled(enabled, ((Node)
				(node.slots[2])));
		if (!enabled) {
			Node child = ((Node) (node.slots[2]));
			releaseSlot((((Node) (child.slots[7]))));
			child.slots[7] = null;
			return;
		} else {
			releaseSlot(((Node) (node.slots[2])));
			return;
		}
	}

	public static void setSelection(int option, Node node) {
		// Looked up on every call, though only options 3 to 6 reset it.
		Node target = getSlot18(GameEngine.getSlot16((getRoot())));
		switch (option) {
			// Options 0 to 2 set this node's mode to 2, 0 and 1; options 3 to 6 set the node in
			// slots[1] to 10, 11, 3 and 12; other values do nothing.
			case 0: {
				GameEngine.setMode((byte) 2, (node));
				break;
			}
			case 1: {
				GameEngine.setMode((byte) 0, (node));
				break;
			}
			case 2: {
				GameEngine.setMode((byte) 1, (node));
				break;
			}
			case 3: {
				GameEngine.resetState((target));
				GameEngine.setMode8((byte) 10,
						(((Node) (node.slots[1]))));
				break;
			}
			case 4: {
				GameEngine.resetState((target));
				GameEngine.setMode8((byte) 11,
						(((Node) (node.slots[1]))));
				break;
			}
			case 5: {
				GameEngine.resetState((target));
				GameEngine.setMode8((byte) 3,
						(((Node) (node.slots[1]))));
				break;
			}
			case 6: {
				GameEngine.resetState((target));
				GameEngine.setMode8((byte) 12,
						(((Node) (node.slots[1]))));
				break;
			}
			default: {
				break;
			}
		}
	}

	public static int lookupValue(byte row, byte level) {
		// Stays -1 for a level outside 0 to 6.
		int value = -1;
		// Row 0 climbs from -100 to 86 across levels 0 to 6, row 1 from 0 to 100, and any other
		// row from 0 to 100 by a different path; level 2, row 1 gives 70.
		switch (level) {
			case 0: {
				if (row != 0) {
					if (row != 1) {
						value = 0;
					} else {
						value = 0;
					}
				} else {
					value = -100;
				}
				break;
			}
			case 1: {
				if (row != 0) {
					if (row != 1) {
						value = 5;
					} else {
						value = 50;
					}
				} else {
					value = -85;
				}
				break;
			}
			case 2: {
				if (row != 0) {
					if (row != 1) {
						value = 10;
					} else {
						value = 70;
					}
				} else {
					value = -55;
				}
				break;
			}
			case 3: {
				if (row != 0) {
					if (row != 1) {
						value = 90;
					} else {
						value = 90;
					}
				} else {
					value = -20;
				}
				break;
			}
			case 4: {
				if (row != 0) {
					if (row != 1) {
						value = 100;
					} else {
						value = 100;
					}
				} else {
					value = 21;
				}
				break;
			}
			case 5: {
				if (row != 0) {
					if (row != 1) {
						value = 100;
					} else {
						value = 100;
					}
				} else {
					value = 56;
				}
				break;
			}
			case 6: {
				if (row != 0) {
					if (row != 1) {
						value = 100;
					} else {
						value = 100;
					}
				} else {
					value = 86;
				}
				break;
			}
		}
		return value;
	}

	public static void loadResource(int index, Node node) {
		int chunk = GameEngine.getIntAt(3, (node));
		// With a positive chunk size in int slot 3, each full chunk has that length and the last
		// gets the remainder: a total of 2500 in chunks of 1000 gives 1000, 1000, then 500 for
		// index 2.
		if (chunk > 0) {
			int chunks = (GameEngine.getIntAt(1, (node)))
					/ chunk;
			int length = index < chunks ? chunk : (GameEngine
					.getIntAt(1, (node)) - (chunks * chunk));
			setIntAt(4, length, node);
		}
		// Resets int slot 2 to 0 for each newly opened resource.
		setIntAt(2, 0, node);
		Node prefix = ((Node) (node.slots[2]));
		String path = toStringFromBytes(appendBuffer(
				(new Node(index, 12)), prefix));
		// The path is resolved by Class.getResourceAsStream on the runtime class of System.out; a
		// missing resource leaves slots[3] null.
		InputStream stream = System.out.getClass()
				.getResourceAsStream(path);
		if (stream != null) {
			node.slots[3] = stream;
			return;
		} else {
			node.slots[3] = null;
			return;
		}
	}

	private static boolean hasContentFlag(Node node) {
		boolean found = false;
		// A leaf reads and clears its mode flag, so a second call reports only int slot 1 values 2
		// or 4.
		if (node.tag != 13) {
			short mode = node.mode;
			node.mode = 0;
			if ((mode != 0) || (GameEngine.getIntAt(1, node) == 2)
					|| (GameEngine.getIntAt(1, node) == 4)) {
				return true;
			} else {
				return false;
			}
		} else {
			int index = 0;
			// Tag 13 visits every child without stopping early, so each child's mode is cleared
			// even after a match.
			while (index < GameEngine.getIntAt(0, node)) {
				if (hasContentFlag(((Node[]) (node.slots[1]))[index])) {
					found = true;
				}
				index += 1;
			}
			return found;
		}
	}

	public static void initTable(boolean wrap, Node node) {
		FontInfo font = ((FontInfo) (node.slots[3]));
		Node text = ((Node) (node.slots[4]));
		// Builds the table only when text and font exist and short slot 1 is 0 or slots[5] is set.
		if ((text != null)
				&& (font != null)
				&& ((GameEngine.getShortAt(1, node) == 0)
						|| (((short[]) (node.slots[5])) != null))) {
			// Sized by short slot 4; only entry 0, the width of the whole text, is filled and the
			// rest stay 0.
			short[] table = new short[GameEngine.getShortAt(4, node)];
			int index = 0;
			int length = lengthOf((((byte[]) (text.slots[0]))));
			table[index] = (short) measureWidth(text, 0, (length), wrap,
					font);
			node.slots[6] = table;
			return;
		}
	}

	public static void moveNode(Node before, Node moved) {
		Node previous;
		Node parent = ((Node) (moved.slots[2]));
		// Moves the node so it sits just before before in its parent's chain, whose head is
		// slots[4] and whose links are slots[1]; nothing moves when moved equals before or the
		// parent's slots 3 and 4 refer to the same node.
		if ((((Node) (parent.slots[3])) != ((Node) (parent.slots[4]))) && (moved != before)) {
			GameEngine.detachChild((moved), (parent));
			previous = findPrevSibling(before, parent);
			moved.slots[1] = before;
			// No previous sibling means before was the head, so moved becomes the new head.
			if (previous == null) {
				parent.slots[4] = moved;
			} else {
				previous.slots[1] = moved;
			}
		}
		// The root is marked dirty even when nothing moved.
		GameEngine.setDirty(true, getRoot());
		return;
	}

	public static Node formatNumber(int value) {
		Node result = new Node(12);
		Node group = null;
		// Splits off three digits at a time; 48 is ASCII '0', written at index 0 until a group has
		// three characters, so 5 becomes 005.
		while (value >= 1000) {
			group = (new Node((value % 1000), 12));
			while (lengthOf((((byte[]) (group.slots[0]))))
					< 3) {
				writeDecimal(0, (byte) (48), group);
			}
			GameEngine.setSlot(appendBuffer(result, group), result);
			// 44 is ASCII ',' and 36 is ASCII '$'; values below 1000, negatives included, skip the
			// loop and are appended whole.
			writeDecimal(0, (byte) (44), result);
			value /= 1000;
		}
		GameEngine.setSlot(appendBuffer(result, (new Node(value, 12))), result);
		writeDecimal(0, (byte) (36), result);
		return result;
	}

	public static void updateView(Node view) {
		// A nonzero flag count passes true to updateRange for entries 0 to 3 of the list.
		short flagCount = countFlags(1, (view));
		int start = 0;
		int length = 4;
		updateRange((((Node) (view.slots[7]))), (start),
				(length), flagCount != 0);
		refreshSlots(view);
		Node player = ensurePlayer(getRoot());
		// The player's value, wrapped by the view, becomes the index selected without applying it.
		setIntAt(5, GameEngine.wrapValue((int) readValue(player), (view)), (view));
		Node list = ((Node) (view.slots[7]));
		selectItem(GameEngine.getIntAt(5, (view)),
				false, (list));
		return;
	}

	public static void selectItem(int index, boolean apply, Node list) {
		int current = getIndexOf(2, list);
		// Does nothing when index is already selected; a current index below 0 means there is no
		// previous item to unhighlight.
		if (current != index) {
			setFrameIndex(2, index, list);
			if (current >= 0) {
				GameEngine.setHighlighted(false, ((Node[]) (list.slots[6]))[current]);
			}
			Node item = ((Node[]) (list.slots[6]))[index];
			setSelectedChild(((Node) (item)), (false),
					((Node) (list.slots[9])));
			GameEngine.setHighlighted(true, ((Node) (item)));
			updateScrollBounds(list);
			if (apply) {
				releaseSlot(((Node) (item)));
			}
			// Copies the new selection from frame 2 into frame 3 after the scroll bounds are
			// updated.
			setFrameIndex(3, getIndexOf(2, list), list);
			return;
		} else {
			return;
		}
	}

	// Stores key at table[7 + frame] and packs the shifted values after the keys, as bytes or shorts by table[2]
	private static void setFrameBytes(int frame, short key, int[] values, short[] table) {
		table[(7 + frame)] = key;
		int index = 0;
		while (index < table[1]) {
			// Java masks a shift count to its low five bits, so table[3] of -2 shifts each value
			// right by 2; the caller's array is changed in place.
			values[index] >>= -(table[3]);
			index += 1;
		}
		int dataStart = 7 + table[0];
		short width = table[2];
		int pos = frame * (width * table[1]);
		// For shorts each value takes a whole slot, so pos becomes frame * table[1] past the keys.
		if (width > 1) {
			pos = (pos >> 1) + dataStart;
		}
		index = 0;
		while (index < table[1]) {
			int value = values[index];
			if (width != 2) {
				// In byte mode, an even pos fills the high byte and an odd pos the low byte while
				// the other byte is kept: frame 1 with three values starts at pos 3, the low byte
				// of dataStart + 1.
				int slot = dataStart + (pos >> 1);
				table[slot] = ((short) ((table[slot] & (255 << ((pos & 1) << 3)))
						| ((value & 255) << ((~pos & 1) << 3))));
			} else {
				table[pos] = ((short) value);
			}
			pos += 1;
			index += 1;
		}
		return;
	}

	public static void detachNode(Node child, Node group) {
		Node next;
		Node[] children;
		// Tag 13 appends the child at index count and raises the count; other tags forward to
		// slots[15], then refresh slots[18] and deactivate it.
		if (group.tag != 13) {
			next = ((Node) (group.slots[15]));
			detachNode((child), (next));
			next = ((Node) (group.slots[18]));
			refreshNode((next));
			setActive3(false,
					(((Node) (group.slots[18]))));
			return;
		} else {
			children = ((Node[]) (group.slots[1]));
			int count = GameEngine.getIntAt(0, group);
			setIntAt(0, (count + 1), group);
			children[count] = child;
			return;
		}
	}

	public static void initChildren(Node node) {
		Node pool = GameEngine.getSlot15((getRoot()));
		// Allocates from the root's pool, and caches the new node's slots[1] in slots[10].
		Node created = GameEngine
				.createNode(
						(getChildCount(1, node)),
						pool);
		node.slots[9] = created;
		node.slots[10] = (((Node) (node.slots[9]))).slots[1];
		int index = 0;
		// Resets each of the getChildCount(0, node) children held in slots[8].
		while (index < getChildCount(0, node)) {
			GameEngine.resetNode(((Node[]) (node.slots[8]))[index]);
			index += 1;
		}
		return;
	}

	public static void handleEvent(Node text, Node screen) {
		// The field at index 1 of the screen's slots[28] takes the text and is then positioned by
		// the text's width in the field's own font.
		Node field = ((Node[]) (screen.slots[28]))[1];
		copyData((text), (field));
		GameEngine.resetChild((field));
		FontInfo font = ((FontInfo) (field.slots[3]));
		short offset = (short) computeOffset(text, 0,
				lengthOf((((byte[]) (text.slots[0])))),
				font);
		GameEngine.setPosition((offset),
				(GameEngine.getExtent((field))), (field));
		setChildEnabled(false,
				((Node) (screen.slots[22])));
	}

	public static void handleKey2(Node node) {
		Node container = ((Node) (((Node) (getRoot().slots[10]))
				.slots[1]));
		// Acts only for a root chain whose slots[2] is set: that node is attached to child 1 of
		// the container and shown.
		if (isRootChain(node)) {
			if (((Node) (node.slots[2])) != null) {
				Node child = GameEngine.getChild(
						(1), (container));
				attachChild(child, ((Node) (node.slots[2])));
				GameEngine.setVisible(true, (child));
				return;
			}
		}
	}

	private static void appendChild(Node child, Node list) {
		setIntAt(2,
				(GameEngine.getIntAt(2, child) + 1), child);
		// An empty list makes the child both slots[1] and slots[2]; later children point back
		// through slots[1] to the previous tail, so the links run from newest to oldest.
		if (((Node) (list.slots[1])) == null) {
			list.slots[1] = child;
			list.slots[2] = child;
		} else {
			child.slots[1] = ((Node) (list.slots[2]));
			list.slots[2] = child;
		}
		setIntAt(0, (GameEngine.getIntAt(0, list) + 1), list);
		return;
	}
}
