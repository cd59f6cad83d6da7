/*
 * Static helpers that act on Node trees. Each method branches on a node's type code and reads or
 * writes numbered slots of the node. Between them they lay out panels and frames, release and
 * dispose child resources, and keep per-item reference counts that cascade through the dependency
 * table in getStackEffects. Other helpers queue input events under a lock, read byte ranges across
 * stream segments, and pick animation frames. Several methods recurse along slot links until they
 * reach a node of a given type.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public final class AudioPlayback {

	/**
	 * Splits the frame into an optional 28-pixel header band, an optional centred 54x18 footer,
	 * and a body drawn twice. Only half of the header and footer heights is taken from the body.
	 * Example: width 240, height 320, both on: footer at (93, 302); body y = 14, height = 320 -
	 * (28+18)/2 = 297.
	 */
	public static void paintPanel(Node panel) {
		Node frame = (Node) panel.d[1];
		short width = getV0(frame);
		int headerHeight = 0;
		if (panel.e_2 != 0) {
			headerHeight = 28;
			GameState.b((short) 12, (short) 0, (short) (width - 24), (short) 28, ((Node[]) panel.d[2])[0]);
		}

		short height = getShortE2(frame);
		int footerWidth = 0;
		int footerHeight = 0;
		short footerX = 0;
		short footerY = 0;
		if (panel.b != 0) {
			footerWidth = 54;
			footerHeight = 18;
			footerX = (short) ((width - 54) / 2);
			footerY = (short) (height - 18);
		}

		short bodyY = (short) (headerHeight / 2);
		// The division binds before the subtraction, so the body keeps half of the combined header
		// and footer height.
		short bodyHeight = (short) (height - (headerHeight + footerHeight) / 2);
		// The footer call runs even when panel.b is 0, with a zero-sized rectangle at (0, 0).
		GameState.b(footerX, footerY, (short) footerWidth, (short) footerHeight, ((Node[]) panel.d[2])[1]);
		GameState.b((short) 0, bodyY, width, bodyHeight, ((Node[]) panel.d[2])[3]);
		GameState.b((short) 0, bodyY, width, bodyHeight, ((Node[]) panel.d[2])[2]);
	}

	/**
	 * The link work runs only when node.f is nonzero, after finishChildren. The link is handled
	 * against layer slot 3 and then slot 5. Each slot is rotated after it is handled, and the
	 * layer's children are released last.
	 */
	public static void relayout(Node node) {
		finishChildren(node);
		if (node.f != 0) {
			Node layer = (Node) GameState.c().d[22];
			Node link = getLink(node);
			GameState.d(link, (Node) layer.d[3]);
			freeResources(link, (Node) layer.d[3]);
			rotateLeft((Node) layer.d[3]);
			GameState.d(link, (Node) layer.d[5]);
			freeResources(link, (Node) layer.d[5]);
			Node group = (Node) layer.d[2];
			GameState.p(group, (Node) layer.d[5]);
			GameState.p(group, (Node) layer.d[3]);
			rotateLeft((Node) layer.d[5]);
			releaseChildren(layer);
		}

	}

	/**
	 * Type 102 recurses into each child in slot 1. Other types release their slot-2 node and null
	 * it, so a second call does not release it again.
	 */
	public static void disposeNode(Node node) {
		switch (node.a_2) {
			case 102:
				for (int i = 0; i < GameState.u(0, node); ++i) {
					disposeNode(((Node[]) node.d[1])[i]);
				}
				break;
			case 194:
				release((Node) node.d[1]);
				GameState.h(0, -101, node);
				break;
			case 198:
				if ((Node) node.d[2] != null) {
					release((Node) node.d[2]);
					node.d[2] = null;
				}

				GameState.h(1, 0, node);
				break;
			default:
				if ((Node) node.d[2] != null) {
					release((Node) node.d[2]);
					node.d[2] = null;
				}

				GameState.h(1, 0, node);
		}

	}

	/**
	 * Fills effects with the items that item depends on and returns how many were written. The
	 * capacity argument is not read. Callers pass a 9-slot array, and item 39 writes the most,
	 * six: 54, 45, 7, 54, 74, 45.
	 */
	public static int getStackEffects(int item, int[] effects, int capacity, Node node) {
		int count = 0;
		switch (item) {
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 86:
			default:
				// Items 21-25, 65 and 86 give no effects, but every item from 66 to 73 gives
				// effect 57. Item 73 has no case label and reaches it through default. Example: 70
				// gives count 1 with {57}; 25 gives 0.
				if (66 <= item && item <= 73) {
					count = 1;
					effects[0] = 57;
				}

				return count;
			case 26:
				count = 1;
				effects[0] = 44;
				break;
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 38:
			case 40:
			case 53:
				count = 3;
				effects[0] = 54;
				effects[1] = 56;
				effects[2] = 44;
				break;
			case 36:
				count = 3;
				effects[0] = 54;
				effects[1] = 74;
				effects[2] = 45;
				break;
			case 37:
				count = 2;
				effects[0] = 54;
				effects[1] = 55;
				break;
			case 39:
				count = 3;
				effects[0] = 54;
				effects[1] = 45;
				effects[2] = 7;
				// falls through: item 39 also carries the effects of item 49
			case 49:
				effects[count++] = 54;
				effects[count++] = 74;
				effects[count++] = 45;
				break;
			case 41:
			case 42:
				count = 2;
				effects[0] = 54;
				effects[1] = 74;
				break;
			// Item 43 has no dependencies, which ends the chain 26 → 44 → 43.
			case 43:
				break;
			case 44:
			case 45:
				count = 1;
				effects[0] = 43;
				break;
			case 46:
				count = 2;
				effects[0] = 45;
				effects[1] = 49;
				break;
			case 47:
				count = 2;
				effects[0] = 49;
				effects[1] = 74;
				break;
			case 48:
				count = 2;
				effects[0] = 49;
				effects[1] = 74;
				break;
			case 50:
				count = 3;
				effects[0] = 54;
				effects[1] = 74;
				effects[2] = 45;
				break;
			case 51:
			case 52:
				count = 3;
				effects[0] = 54;
				effects[1] = 56;
				effects[2] = 44;
				break;
			case 54:
				count = 1;
				effects[0] = 27;
				break;
			case 56:
				count = 1;
				effects[0] = 55;
				break;
			case 74:
				count = 1;
				effects[0] = 55;
		}

		return count;
	}

	/**
	 * Type 99 only releases slot 2. Other types release slots 5, 3 and 1 when slot 2 is set,
	 * release slot 2 itself only when node.b is nonzero, and then clear slot 2, node.c and the
	 * slot-4 list regardless.
	 */
	private static void clearState(Node node) {
		if (node.a_2 != 99) {
			if ((Node) node.d[2] != null) {
				release((Node) node.d[5]);
				release((Node) node.d[3]);
				release((Node) node.d[1]);
				if (node.b != 0) {
					release((Node) node.d[2]);
					node.d[2] = null;
				}
			}

			removeFromList((Node) node.d[4]);
			node.d[2] = null;
			node.c = 0;
		} else if ((Node) node.d[2] != null) {
			release((Node) node.d[2]);
			node.d[2] = null;
		}

	}

	/**
	 * Builds a direct lookup table from key to record index over fixed 8-short records, with the
	 * key in the low byte of short 7. The table is built only when table.i.e[2] is 0. At least one
	 * record is needed, and the first and last records must hold the lowest and highest keys.
	 */
	public static void loadTable(Node source, Block2 table) {
		table.i = (Block2) GameState.a((byte) 4, false, false, source);
		table.g = (Cell) GameState.a((byte) 12, true, false, source);
		table.f = GameState.bq(source);
		table.g.a = table.i.b;
		short[] frames = table.g.a;
		int frameCount = table.g.a.length >> 3;
		if (table.i.e[2] == 0) {
			int first = frames[7] & 255;
			int last = frames[(frameCount - 1 << 3) + 7] & 255;
			short[] index = table.i.e;

			// Keys in the range with no record stay -1.
			for (int key = first; key <= last; ++key) {
				index[3 + key - first] = -1;
			}

			for (int i = 0; i < frameCount; ++i) {
				index[3 + (frames[(i << 3) + 7] & 255) - first] = (short) i;
			}

			// Example: record keys 5, 6, 8 give index[1] = 5, index[2] = 4 and index[3..6] = {0,
			// 1, -1, 2}.
			index[1] = (short) first;
			index[2] = (short) (last - first + 1);
		}

	}

	/**
	 * Slot 19 is shown only when flag is false, the looked-up node has something in slot 1, and
	 * the owner of slot 14 is not enabled.
	 */
	public static void updateVisibility(boolean flag, Node node) {
		Node child = (Node) node.d[13];
		setShown(flag, (Node) child.d[13]);
		handleFlag(child);
		setShortField(7, (short) (!flag ? 1 : 0), (Node) node.d[13]);
		GameState.br((Node) node.d[13]);
		Node owner = getOwner((Node) node.d[14]);
		boolean show = !flag && (Node) GameState.aE(GameState.aL(GameState.c())).d[1] != null && !isEnabled(owner);
		setShown(show, (Node) node.d[19]);
	}

	/**
	 * A non-102 parent forwards the removal to its slot-16 node and then refreshes slots 20 and
	 * 13. A type-102 parent removes the child by swapping: the count is reduced by one, the last
	 * element moves into the hole, and the old last slot is nulled.
	 */
	public static void removeChild(Node child, Node parent) {
		if (parent.a_2 != 102) {
			removeChild(child, (Node) parent.d[16]);
			clearFlags((Node) parent.d[20]);
			handleFlag((Node) parent.d[13]);
		} else {
			for (int i = 0; i < GameState.u(0, parent); ++i) {
				if (child == ((Node[]) parent.d[1])[i]) {
					GameState.h(0, GameState.u(0, parent) - 1, parent);
					((Node[]) parent.d[1])[i] = ((Node[]) parent.d[1])[GameState.u(0, parent)];
					((Node[]) parent.d[1])[GameState.u(0, parent)] = null;
				}
			}
		}

	}

	/**
	 * Climbs the slot-1 chain to the type-148 node. It acts only when that node's first entry is
	 * type 115 with a slot-4 source. The layout target is reached through two GameState.p(0, …)
	 * steps from the looked-up node.
	 */
	public static void flushRoot(Node node) {
		if (node.a_2 != 148) {
			flushRoot((Node) node.d[1]);
		} else {
			Node entry = ((Node[]) node.d[0])[0];
			if (entry.a_2 != 115) {
				return;
			}

			if ((Node) entry.d[4] != null) {
				Node source = (Node) entry.d[4];
				int index = GameState.x(2, source);
				Node target = GameState.r(index, source);
				target = GameState.p(0, target);
				target = GameState.p(0, target);
				layoutChild(target, entry);
			}
		}

	}

	/**
	 * A zero value adds nothing. Otherwise the value is split so that the units fall in -6..3,
	 * rounding the tens up. Example: 47 gives tens 5, units -3; 43 gives 4, 3.
	 */
	public static void addItem(Node owner, boolean flag, Node slot) {
		int value = GameState.d(slot.c, (Node) slot.d[3]);
		if (value != 0) {
			int tens = value / 10;
			int units = value - tens * 10;
			if (units > 3) {
				units -= 10;
				++tens;
			}

			Node item = new Node(owner, (byte) tens, (byte) units, -1, false, flag);
			slot.d[4] = item;
			Node list = (Node) owner.d[7];
			Node added = (Node) slot.d[4];
			if (GameState.Y(added)) {
				// The extra count at index 0 is raised only when GameState.Y accepts the new item.
				// The item is always appended at index 1's count.
				GameState.h(0, GameState.u(0, list) + 1, list);
			}

			Node[] items = (Node[]) list.d[1];
			int count = GameState.u(1, list);
			GameState.h(1, count + 1, list);
			items[count] = added;
		}

	}

	/**
	 * The link's bottom edge stays fixed while its height switches between 78 and 28. Example: top
	 * 200, height 78, going compact: new top = 200 + 78 - 28 = 250, so the bottom stays at 278.
	 * Nothing changes when the stored value at index 5 already matches.
	 */
	public static void setOrientation(boolean compact, Node node) {
		if (node.a_2 != 194) {
			if ((compact ? 1 : 0) != GameState.v(5, node)) {
				Node link = getLink(((Node[]) node.d[7])[0]);
				setShortField(5, (short) (!compact ? 0 : 1), node);
				short left = getShortCValue(link);
				short top = GameState.aV(link);
				short width = getV0(link);
				short height = getShortE2(link);
				short newHeight = (short) (!compact ? 78 : 28);
				setPosition(width, newHeight, link);
				GameState.a(left, (short) (top + height - newHeight), link);
				setShortField(1, (short) (!compact ? 0 : 1), link);
			}
		} else {
			// Type 194 delegates to its slot-1 node before its own release and refresh. It passes
			// 30000 to GameState.h only when leaving compact mode.
			setOrientation(compact, (Node) node.d[1]);
			releaseChildren(node);
			GameState.bp((Node) node.d[2]);
			if (!compact) {
				GameState.h(1, 30000, node);
			}
		}

	}

	/**
	 * Clears slots 0 and 2 of both buffers and frees slot 7 if set. It hands slot 2 to the
	 * registry before nulling slots 2 and 7 and resetting node.b.
	 */
	private static void releaseBuffers(Node node) {
		Node buffer = (Node) node.d[4];
		buffer.d[0] = null;
		buffer.d[2] = null;
		buffer = (Node) node.d[3];
		buffer.d[0] = null;
		buffer.d[2] = null;
		if ((Node) node.d[7] != null) {
			freeResources(null, (Node) node.d[7]);
		}

		Node registry = getSubItem15(GameState.c());
		updateIfNotNull((Node) node.d[2], registry);
		node.d[2] = null;
		node.d[7] = null;
		node.b = 0;
	}

	/**
	 * Types 9 and 204 compare a used array against a limit array at the same index. Other types
	 * route indices 0-4 to slot 1 and 5-9 to getTarget with the index shifted down by 5. Example:
	 * index 7 checks index 2 of the target. Any other index returns false.
	 */
	private static boolean hasRemaining(byte index, Node node) {
		switch (node.a_2) {
			case 9:
				if (((int[]) node.d[4])[index] < ((int[]) node.d[3])[index]) {
					return true;
				}

				return false;
			case 204:
				if (((int[]) node.d[6])[index] < ((int[]) node.d[5])[index]) {
					return true;
				}

				return false;
			default:
				if (index >= 0 && index <= 4) {
					return hasRemaining(index, (Node) node.d[1]);
				} else {
					return 5 <= index && index <= 9 ? hasRemaining((byte) (index - 5), getTarget(node)) : false;
				}
		}
	}

	/**
	 * The first argument is reset to 0 before the mode is stored. Only mode 2 looks up the owner
	 * and unlinks the slot-4 item.
	 */
	public static void setMode(byte mode, Node node) {
		setIntAt2(0, 0, node);
		node.f = mode;
		if (2 == mode) {
			Node owner = GameState.aJ(GameState.aL(GameState.c()));
			setIntAt2(0, GameState.aU(owner), node);
			if ((Node) node.d[4] != null) {
				Node list = (Node) owner.d[7];
				Node item = (Node) node.d[4];
				int found = -1;

				// Match by identity; setting i to the count ends the loop at the first hit. If
				// nothing matches, -1 is passed on.
				for (int i = 0; i < GameState.u(1, list); ++i) {
					if (((Node[]) list.d[1])[i] == item) {
						found = i;
						i = GameState.u(1, list);
					}
				}

				GameState.d(found, list);
				node.d[4] = null;
			}
		}

	}

	/**
	 * Slots 3 and 4 are nulled after the registry update, and slot 6 after it is freed. A repeated
	 * call therefore skips those steps, though the slot-2 children are released again.
	 */
	public static void freeResources(Node node) {
		if ((Node) node.d[5] != null) {
			removeFromList((Node) node.d[5]);
		}

		if ((Node) node.d[6] != null) {
			freeResources(null, (Node) node.d[6]);
			node.d[6] = null;
		}

		Node root = GameState.c();

		for (int i = 0; i < GameState.u(0, node); ++i) {
			release(((Node[]) node.d[2])[i]);
		}

		if ((Node) node.d[4] != null) {
			Node registry = getSubItem15(root);
			updateIfNotNull((Node) node.d[3], registry);
			node.d[3] = null;
			node.d[4] = null;
		}

	}

	/**
	 * The rectangle is offset by the values at indices 1 and 2 of the canvas before drawing. The
	 * fill case draws without any clip test.
	 */
	public static void drawClipped(short x, short y, short width, short height, boolean fill, int red, int green, int blue, Node canvas) {
		((Graphics) canvas.d[2]).setColor(red, green, blue);
		short left = (short) (x + GameState.v(1, canvas));
		short top = (short) (y + GameState.v(2, canvas));
		if (!fill) {
			// outline: only the edges that lie inside the clip area are drawn
			if (canvas.f <= top) {
				GameState.a(left, top, width, (short) 1, canvas);
			}

			if (canvas.c <= left) {
				GameState.a(left, top, (short) 1, height, canvas);
			}

			if (canvas.f + canvas.e_2 >= top + height) {
				GameState.a(left, (short) (top + height - 1), width, (short) 1, canvas);
			}

			if (canvas.c + GameState.v(0, canvas) >= left + width) {
				GameState.a((short) (left + width - 1), top, (short) 1, height, canvas);
			}
		} else {
			GameState.a(left, top, width, height, canvas);
		}

	}

	/**
	 * While app.g or app.l is set, only type 4 is queued. Once a type-4 event sets app.j, nothing
	 * more is queued. Each type has its own queue limit: 5 for type 0, 6 for types 1 and 3 and
	 * unknown types, and 8 for types 2 and 4. The last slots are therefore kept for types 2 and 4.
	 */
	public static void postEvent(int code, int type, simcitysocieties app) {
		if (app.g || app.l) {
			if (type != 4) {
				return;
			}
		}

		if (!app.j) {
			boolean accepted = true;
			switch (type) {
				case 0:
				case 1:
					if (app.i) {
						app.i = false;
						// When app.i was set, a type-1 event with nonzero app.p is not queued;
						// only app.p is set to 1.
						if (type == 1 && app.p != 0) {
							app.p = type;
							return;
						}
					}
				case 3:
				default:
					break;
				case 2:
					app.g = true;
					app.d = GameState.W(GameState.a());
					GameState.k(GameState.a());
					GameState.bo(getRoot());
					// Type 2 empties the queue before its own entry is added, so it is always
					// accepted.
					synchronized (app.n) {
						app.o = 0;
					}
					break;
				case 4:
					setActive(false, GameState.a());
					app.j = true;
			}

			synchronized (app.n) {
				switch (type) {
					case 0:
						if (app.o >= 5) {
							accepted = false;
						}
						break;
					case 1:
					case 3:
					default:
						if (app.o >= 6) {
							accepted = false;
						}
						break;
					case 2:
					case 4:
						if (app.o >= 8) {
							accepted = false;
						}
				}
			}

			if (accepted) {
				app.p = type;
				// low 32 bits hold the event code, high 32 bits the event type
				app.n[app.o++] = (long) code & 4294967295L | (long) type << 32;
			}
		}
	}

	/**
	 * Mirrors incrementRef. A count that reaches 0 updates the item state, and every call also
	 * decrements each dependency from getStackEffects. Example: releasing 26 also releases 44 and,
	 * through it, 43.
	 */
	private static void decrementRef(int item, Node node) {
		--((byte[]) node.d[0])[item];
		if (((byte[]) node.d[0])[item] == 0) {
			if (item >= 27 && item <= 74) {
				for (int i = 1; i < 6; ++i) {
					GameState.c(item, getByteField(((Node[]) node.d[2])[i]), node);
				}
			} else {
				GameState.c(item, (byte) 1, node);
			}
		}

		int[] effects = new int[9];
		int count = getStackEffects(item, effects, 9, node);

		for (int i = 0; i < count; ++i) {
			decrementRef(effects[i], node);
		}

	}

	/**
	 * Type 120 needs both slot 3 and slot 5 to have a value. Type 158 needs GameState.ae on slot
	 * 10 and a value in slot 8.
	 */
	public static boolean hasValue(Node node) {
		switch (node.a_2) {
			case 41:
				if ((Handler) node.d[0] != null) {
					return true;
				}

				return false;
			case 120:
				if (hasValue((Node) node.d[3]) && hasValue((Node) node.d[5])) {
					return true;
				}

				return false;
			case 158:
				if (GameState.ae((Node) node.d[10]) && hasValue((Node) node.d[8])) {
					return true;
				}

				return false;
			default:
				if (((Cell[]) node.d[1])[0] != null) {
					return true;
				}

				return false;
		}
	}

	/**
	 * The count is lowered only when it is positive, so it never goes below zero. Type 200 applies
	 * this to the owner's slot-4 node and to its related list.
	 */
	private static void popLast(Node node) {
		if (node.a_2 != 200) {
			if (GameState.u(0, node) > 0) {
				GameState.h(0, GameState.u(0, node) - 1, node);
			}

		} else {
			popLast((Node) GameState.aJ(GameState.aL(GameState.c())).d[4]);
			Node list = GameState.X(GameState.aJ(GameState.aL(GameState.c())));
			if (GameState.u(0, list) > 0) {
				GameState.h(0, GameState.u(0, list) - 1, list);
			}

		}
	}

	/**
	 * Slots 1-3 share category 1, and slots above 6 use 6. The scan stops at the first of six
	 * thresholds that the computed offset reaches, or at level 6. Example: thresholds {100, 80,
	 * 60, …} and offset 70 give level 2. The entry's table therefore needs seven values.
	 */
	public static int lookupIndex(byte slot, Node node) {
		Node entry = ((Node[]) node.d[1])[slot];
		byte category;
		switch (slot) {
			case 0:
				category = 0;
				break;
			case 1:
			case 2:
			case 3:
				category = 1;
				break;
			case 4:
				category = 2;
				break;
			case 5:
				category = 3;
				break;
			case 6:
				category = 4;
				break;
			default:
				category = 6;
		}

		byte level;
		for (level = 0; 6 != level && computeOffset(category, node) < ((int[]) ((Node) node.d[0]).d[1])[level]; ++level) {
		}

		return ((int[]) entry.d[1])[level];
	}

	/**
	 * Copies length bytes into buffer from offset. When the current segment is used up, it closes
	 * it and opens the next by raising the value at index 0. It always returns length. Example:
	 * length 100 with 60 available reads 60 bytes, switches segment, and then reads 40.
	 */
	public static int readFully(byte[] buffer, int offset, int length, Node stream) {
		int remaining = length;
		int end = offset + length;

		do {
			int available = GameState.u(4, stream) - GameState.u(2, stream);
			if (available <= 0) {
				closeStream(stream);
				GameState.h(0, GameState.u(0, stream) + 1, stream);
				GameState.b(GameState.u(0, stream), stream);
				available = GameState.u(4, stream);
			}

			int chunk = remaining < available ? remaining : available;

			try {
				int read = 0;
				do {
					// The write position is offset plus the bytes already copied by earlier chunks
					// plus this chunk's partial read.
					read += ((InputStream) stream.d[3]).read(buffer, end - remaining + read, chunk - read);
					if (read == chunk) {
						break;
					}

					if (read < 0) {
						throw new IOException();
					}
				} while (true);
			} catch (Exception e) {
				// a failed read leaves the rest of the chunk as it is
			}

			// The position advances by the whole chunk even when the read failed, so later reads
			// stay aligned with the segment.
			GameState.h(2, GameState.u(2, stream) + chunk, stream);
			remaining -= chunk;
		} while (remaining > 0);

		return length;
	}

	/**
	 * For node.c values 2-6, a step of -3..3 in node.e_2 becomes a delta of ±10, 20 or 30, applied
	 * at index node.c - 2 (0..4). For value 7, the steps are ±8, 16 or 35. Any other step gives 0.
	 * Example: c 4, e_2 -2 applies -20 at index 2.
	 */
	public static void applyStyle(Node node) {
		int delta = 0;
		switch ((byte) node.c) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				delta = 0;
				switch ((byte) node.e_2) {
					case -3:
						delta = -30;
						break;
					case -2:
						delta = -20;
						break;
					case -1:
						delta = -10;
						break;
					case 1:
						delta = 10;
						break;
					case 2:
						delta = 20;
						break;
					case 3:
						delta = 30;
				}

				Node target = GameState.V((Node) node.d[1]);
				GameState.c((byte) ((byte) node.c - 2), delta, target);
				break;
			case 7:
				delta = 0;
				switch ((byte) node.e_2) {
					case -3:
						delta = -35;
						break;
					case -2:
						delta = -16;
						break;
					case -1:
						delta = -8;
						break;
					case 1:
						delta = 8;
						break;
					case 2:
						delta = 16;
						break;
					case 3:
						delta = 35;
				}

				GameState.c((byte) 7, delta, getTarget(getContainer((Node) node.d[1])));
		}

	}

	/**
	 * Clearing the flag drops the root's last owner when this node is that owner. Types outside
	 * the listed set also recurse along the child chain from slot 4 through each child's slot 1,
	 * then call walkSearch with 1 or 0.
	 */
	private static void propagateFlag(boolean flag, Node node) {
		switch (node.a_2) {
			case 1:
			case 19:
			case 82:
			case 94:
			case 115:
			case 119:
			case 120:
			case 142:
			case 151:
			case 170:
			case 190:
			case 195:
			case 206:
				if (!flag) {
					Node root = GameState.c();
					if ((Node) root.d[6] == node) {
						popLastOwner(root);
					}
				}
				break;
			default:
				if (!flag) {
					Node root = GameState.c();
					if ((Node) root.d[6] == node) {
						popLastOwner(root);
					}
				}

				for (Node child = (Node) node.d[4]; child != null; child = (Node) child.d[1]) {
					propagateFlag(flag, child);
				}

				walkSearch(node, -123, !flag ? 0 : 1, node);
		}

	}

	/**
	 * Any previous holder is detached before a new type-126 holder replaces it. The comparison
	 * uses the width before rounding. A child that fits its link is fitted to the link's size and
	 * left without a parent; a wider child is placed at (0, 0) and parented to the link.
	 */
	private static void layoutChild(Node child, Node owner) {
		if ((Node) owner.d[6] != null) {
			setParent(null, (Node) owner.d[6]);
			owner.d[6] = null;
		}

		Node holder = new Node(false, 126);
		owner.d[6] = holder;
		Node link = getLink(child);
		GameState.r(child);
		short width = getV0(child);
		// width is rounded up to an even number
		setPosition((short) (width + width % 2), getShortE2(child), child);
		if (width <= getV0(link)) {
			GameState.c((short) 0, (short) 0, getV0(link), getShortE2(link), child);
			setParent(null, (Node) owner.d[6]);
		} else {
			GameState.a((short) 0, (short) 0, child);
			setParent(link, (Node) owner.d[6]);
		}

	}

	/**
	 * Indices 0-4 read int slots 15-19 and 5-9 read slots 20-24. A slot holding -127 counts as not
	 * visible. Example: index 6 reads slot 21.
	 */
	public static boolean isVisible(byte index, Node node) {
		if (index >= 0 && index <= 4) {
			return -127 != getIntAt1(15 + index - 0, node);
		} else if (5 <= index && index <= 9) {
			return -127 != getIntAt1(20 + (byte) (index - 5) - 0, node);
		} else {
			return false;
		}
	}

	/**
	 * Only the change from 0 to 1 sets the item state. Items 27-74 take their state from the five
	 * nodes at indices 1-5 of slot 2. Every call also increments each dependency, so adding item
	 * 26 raises 44 and 43 as well. The counts are bytes, so they wrap past 127.
	 */
	public static void incrementRef(int item, Node node) {
		byte[] counts = (byte[]) node.d[0];
		byte previous = counts[item];
		counts[item] = (byte) (previous + 1);
		if (previous == 0) {
			if (item >= 27 && item <= 74) {
				for (int i = 1; i < 6; ++i) {
					setItemState(item, getByteField(((Node[]) node.d[2])[i]), node);
				}
			} else {
				setItemState(item, (byte) 1, node);
			}
		}

		int[] effects = new int[9];
		int count = getStackEffects(item, effects, 9, node);

		for (int i = 0; i < count; ++i) {
			incrementRef(effects[i], node);
		}

	}

	/**
	 * Follows the slot-0 chain to the first node containing (x, y), returning null at the end of
	 * the chain. Type 172 restarts the search at the first child of its slot-6 node.
	 */
	public static Node findNode(int x, int y, Node node) {
		if (node.a_2 != 172) {
			if (!inBounds(x, y, node)) {
				return (Node) node.d[0] == null ? null : findNode(x, y, (Node) node.d[0]);
			} else {
				return node;
			}
		} else {
			Node child = (Node) ((Node) node.d[6]).d[0];
			return child != null ? findNode(x, y, child) : null;
		}
	}

	/**
	 * Only the four codes -4 to -7 change the frame. Frame 1 is used when indices 5 and 6 are both
	 * nonzero, frame 0 when only index 5 is, and frame 2 when index 5 is 0.
	 */
	public static void applyDirection(Node node) {
		if (node instanceof Node && isTypeOf(((Node) node).a_2, (short) 59)) {
			byte direction = (byte) GameState.v(2, node);
			if (direction == -5 || direction == -6 || direction == -4 || direction == -7) {
				Node target = GameState.p(0, node);
				if (GameState.v(5, node) != 0) {
					if (GameState.v(6, node) != 0) {
						updateFrame(1, target);
					} else {
						updateFrame(0, target);
					}
				} else {
					updateFrame(2, target);
				}
			}
		}

	}

	/**
	 * Wraps the frame over the record count; each record is 8 shorts, with the size at shorts 6
	 * and 7. Example: frame 5 with 3 records picks record 2, shorts 22 and 23. A nonzero value at
	 * index 1 or 2 keeps the node's current width or height. Nothing happens without an animation
	 * in slot 5.
	 */
	public static void updateFrame(int frame, Node node) {
		Handler animation = (Handler) node.d[5];
		if (animation != null) {
			int index = frame % (((Cell) animation).a.length >> 3);
			((int[]) node.d[4])[0] = index;
			short width = ((Cell) animation).a[(index << 3) + 6];
			short height = ((Cell) animation).a[(index << 3) + 7];
			if (GameState.v(1, node) != 0) {
				width = getV0(node);
			}

			if (GameState.v(2, node) != 0) {
				height = getShortE2(node);
			}

			setPosition(width, height, node);
		}

	}

}
