/*
 * Holds game logic that works on generic Node objects, whose slots arrays carry typed fields such
 * as arrays, child nodes and MIDP Players. applyEffect spreads an effect over randomly picked
 * region members and links them into a chain for Engine. createScreen builds a node for a screen
 * code. refreshStats and updateSoftKeys bring a panel's cached numbers and soft-key labels in line
 * with world state reached through root(). moveSelection and wrapText handle list navigation and
 * text layout. playSound manages a four-entry cache of prefetched players under paired
 * Engine.acquireLock/releaseThreadCount calls, and adjustValue keeps a stored quantity and its
 * derived value in step.
 */
import javax.microedition.media.Player;

public final class CityLogic {

	/**
	 * Runs a number of rounds and picks at most one member per round. There are 3 rounds with no
	 * frame, otherwise 1 when bit 24 of the target is set and 2 when it is not, plus stat 6 of the
	 * world's parent. Example: frame present, bit set, stat 0 gives a single round.
	 */
	public static void applyEffect(Effect effect) {
		// A missing node counts as kind 4. Only kind 2 turns on the filter that skips candidates
		// also classified 2.
		byte kind = (effect.node == null ? (byte) 4 : Engine.classifyResult(effect.node));
		boolean restrictKind = kind == 2;
		int attempts = (effect.frame != null ? (testBit(24, effect.target) ? 1 : 2) : 3)
				+ getStatValue((byte) 6, Engine.getParent(Engine.resetIndexZero(getWorld(root()))));
		Node chain = null;
		for (int i = 0; i < attempts; i++) {
			Node region = getRegion(Engine.getSecondChild(Engine.resetIndexZero(getWorld(root()))));
			// start the search at a random member of the region
			int offset = 0;
			// Short 1 of slots[4] is the member count. The random offset lies in 0..count-1, and a
			// count of 0 leaves chosen null for this round.
			if (((short[]) region.slots[4])[1] > 0) {
				offset = Engine.randomRange((short) 0, (short) (((short[]) region.slots[4])[1] - 1));
			}
			Node chosen = null;
			for (int j = 0; j < ((short[]) region.slots[4])[1]; j++) {
				// The modulo wraps the scan, so with count 5 and offset 3 it visits members 3, 4,
				// 0, 1, 2 and each member is checked once.
				Node candidate = ((Node[][]) region.slots[3])[1][(j + offset) % ((short[]) region.slots[4])[1]];
				if (((short[]) candidate.slots[5])[0] == 0 && isActive(candidate) && (!restrictKind || 2 != Engine.classifyResult(candidate))
						&& getCount(candidate) < getCapacity(candidate)) {
					chosen = candidate;
					break;
				}
			}
			if (chosen != null) {
				// The first pick becomes the head, and later picks go in right after it through
				// slots[6]. Picks A, B, C therefore give A, C, B.
				if (chain == null) {
					chain = chosen;
					Engine.incrementFirstSlot(chosen);
				} else {
					Engine.incrementFirstSlot(chosen);
					chosen.slots[6] = (Node) chain.slots[6];
					chain.slots[6] = chosen;
				}
				int level = getLevel(chosen);
				if (isRestricted(chosen)) {
					byte levelByte = (byte) level;
					// 16.16 fixed-point scale factor for the volume
					int factor = 0;
					// Level 1, 2 and 3 scale the volume by 0.75, 0.5 and 0.25 in 16.16 fixed
					// point, and any other level gives 0. Example: volume 200 at level 2 gives
					// 32768*200>>16 = 100.
					if (1 == levelByte) {
						factor = 49152;
					} else if (2 == levelByte) {
						factor = 32768;
					} else if (3 == levelByte) {
						factor = 16384;
					}
					effect.volume = factor * effect.volume >> 16;
					// The frame and node are attached only when missing, so later rounds reuse
					// those attached by an earlier round.
					boolean hasFrame = effect.frame != null;
					if (!hasFrame) {
						Engine.attachFrame(effect);
					}
					if (effect.node == null) {
						Engine.attachNode(effect);
					}
				} else {
					Engine.applyLevel(level, effect);
				}
			}
		}
		// The chain is committed once, through its head, and only when some round found a member.
		if (chain != null) {
			Engine.commitChain(chain);
		}
	}

	/**
	 * Returns null for unlisted codes. It also returns null for -3 when the panel is busy or the
	 * mode is not 2, after marking the panel state 1.
	 */
	private static Node createScreen(int code, Node context) {
		Node screen = null;
		Node overlay = null;
		switch (code) {
		// The two overlay codes are laid out by setupLayout, and the other codes set int slot 1
		// and count to fixed per-code values.
		case -17: {
			Node created = new Node(128);
			overlay = created;
			Engine.setupLayout((byte) 15, 35, -100, -98, 50, created);
			break;
		}
		case -16: {
			Node created = new Node(128);
			overlay = created;
			Engine.setupLayout((byte) 14, 35, -99, -96, 49, created);
			break;
		}
		case -14: {
			Node created = new Node(64);
			screen = created;
			Engine.setIntSlot(1, 31, created);
			created.count = 7;
			break;
		}
		case -13: {
			Node created = new Node(87);
			screen = created;
			Engine.setIntSlot(1, 30, created);
			created.count = 8;
			break;
		}
		case -12: {
			Node created = new Node(false, 150);
			screen = created;
			Engine.setIntSlot(1, 32, created);
			created.count = 9;
			break;
		}
		case -11: {
			Node created = new Node(34);
			screen = created;
			Engine.setIntSlot(1, 33, created);
			created.count = 10;
			break;
		}
		case -10: {
			Node created = new Node(24);
			screen = created;
			Engine.setIntSlot(1, 36, created);
			created.count = 27;
			break;
		}
		case -9: {
			Node created = new Node(77);
			screen = created;
			Engine.setIntSlot(1, 29, created);
			created.count = 6;
			break;
		}
		case -8: {
			Node created = new Node(71);
			screen = created;
			Engine.setIntSlot(1, 28, created);
			created.count = 3;
			break;
		}
		// Code -3 applies the current mode when the panel is idle and the mode is not 2. Only an
		// idle panel in mode 2 goes on to build the -4 dialog.
		case -3: {
			Node game = root();
			Node panel = (Node) game.slots[22];
			boolean showDialog = true;
			if (panel.state != 0) {
				showDialog = false;
			} else {
				byte mode = Engine.getMode((Node) game.slots[19]);
				if (mode != 2) {
					applyMode(mode, panel);
					showDialog = false;
				}
			}
			if (!showDialog) {
				panel.state = 1;
				break;
			}
		}
		// falls through when the panel is idle and the mode is 2
		case -4: {
			// Only code -4 sets variant, so a dialog reached from -3 gets flag slot 0 set to 0.
			boolean variant = code == -4;
			Node created = new Node(variant, 106);
			Engine.setIntSlot(1, 53, created);
			created.count = 5;
			Engine.setFlagSlot(0, (short) (variant ? 1 : 0), created);
			screen = created;
			break;
		}
		case 2: {
			Node created = new Node(3000, 111);
			screen = created;
			Engine.setIntSlot(1, 40, created);
			created.count = 2;
			break;
		}
		default:
			break;
		}
		// An overlay node takes precedence over a screen node.
		if (overlay != null) {
			return overlay;
		}
		return screen;
	}

	/**
	 * Compares world resource amounts 0 to 9 with the cache in panel.slots[3] and redraws only the
	 * views whose value changed. It calls releaseResources at most once for each group of views.
	 */
	public static void refreshStats(Node panel) {
		int changed = 0;
		// Amounts 0 to 4 update the text labels with the same index, formatted with
		// view.slots[9][0], and the cache is stored after drawing.
		for (int i = 0; i <= 4; i++) {
			int amount = getResourceAmount((byte) i, Engine.resetIndexZero(getWorld(root())));
			if (amount != ((int[]) panel.slots[3])[i]) {
				Node view = (Node) panel.slots[1];
				assignLabel(Engine.formatNumber(((Node[]) view.slots[9])[0], amount), ((Node[]) view.slots[10])[(byte) i]);
				((int[]) panel.slots[3])[i] = amount;
				changed = 1;
			}
		}
		if (changed != 0) {
			Engine.releaseResources(panel);
		}
		int dirty = 0;
		Node world = Engine.resetIndexZero(getWorld(root()));
		int total = getResourceAmount((byte) 5, world);
		// Index 5 is the divisor for index 6, so a change in it forces the per-unit label to
		// redraw.
		int totalChanged = total != ((int[]) panel.slots[3])[5] ? 1 : 0;
		if (totalChanged != 0) {
			Engine.setNewNodeWith(total, (Node) panel.slots[1]);
			((int[]) panel.slots[3])[5] = total;
		}
		int sum = getResourceAmount((byte) 6, world);
		if (totalChanged != 0 || sum != ((int[]) panel.slots[3])[6]) {
			Node view = (Node) panel.slots[1];
			// A total of 0 gives 0 instead of dividing. Otherwise the division truncates, so sum
			// 450 over total 100 shows 4.
			int perUnit = total == 0 ? 0 : sum / total;
			int labelIndex = Engine.getIntSlot6(3, view);
			c(Engine.formatNumber(((Node[]) view.slots[9])[1], perUnit),
					((Node[]) view.slots[10])[labelIndex]);
			((int[]) panel.slots[3])[6] = sum;
			dirty = 1;
		}
		// Amounts 7 to 9 drive bars 2 to 4 through i - 5. They redraw when the total changed or is
		// zero, and a total that is not positive forces each bar to 0.
		for (int i = 7; i <= 9; i++) {
			int value = getResourceAmount((byte) i, world);
			if (totalChanged != 0 || value != ((int[]) panel.slots[3])[i] || total == 0) {
				if (total > 0) {
					Engine.setBar((byte) (i - 5), value, (Node) panel.slots[1]);
				} else {
					Engine.setBar((byte) (i - 5), 0, (Node) panel.slots[1]);
				}
				((int[]) panel.slots[3])[i] = value;
				dirty = 1;
			}
		}
		if (dirty != 0) {
			Engine.releaseResources(panel);
		}
		int balance = Engine.getIntSlot0(1, getEconomy(Engine.resetIndexZero(getWorld(root()))));
		// Clamps the balance to -100..100, so 250 becomes 100. The value is cached in the panel's
		// int slot 0, so the indicator redraws only on change.
		int clamped = balance;
		if (balance < -100) {
			clamped = -100;
		} else if (balance > 100) {
			clamped = 100;
		}
		if (clamped != Engine.getIntSlot0(0, panel)) {
			setIndicator(clamped, (Node) panel.slots[1]);
			Engine.setIntSlot(0, clamped, panel);
			Engine.releaseResources(panel);
		}
	}

	/**
	 * Chooses the left and right label ids from the first case that holds, in the order slots 18,
	 * 15, 9, 10, then an actionable selection, a flagged selection and slot 17. The defaults are
	 * 49 and 54. The chosen labels are copied into slots 4 and 3 of slots[12].
	 */
	public static void updateSoftKeys(Node screen) {
		Node selected = Engine.getRightChild(Engine.getSecondChildCopy((Node) screen.slots[14]));
		int leftLabel = 49;
		int rightLabel = 54;
		if ((Node) screen.slots[18] != null) {
			leftLabel = getActionLabelId((Node) screen.slots[18]);
			rightLabel = Engine.getPromptId((Node) screen.slots[18]);
		} else if ((Node) screen.slots[15] != null) {
			leftLabel = getActionLabelId((Node) screen.slots[15]);
			rightLabel = Engine.getPromptId((Node) screen.slots[15]);
		} else if ((Node) screen.slots[9] != null) {
			leftLabel = 53;
			rightLabel = 52;
		} else if ((Node) screen.slots[10] != null) {
			if (isConfirmable((Node) screen.slots[10])) {
				Node world = Engine.resetIndexZero((Node) screen.slots[14]);
				// The left label shows 55 only when there are enough workers and the cost is
				// affordable, and 53 otherwise.
				leftLabel = Engine.hasEnoughWorkers(world) && canAfford(world) ? 55 : 53;
				rightLabel = 52;
			} else {
				leftLabel = 53;
				rightLabel = 52;
			}
		} else if (hasAction(selected)) {
			// On this path the right label keeps the default 54 unless slot 17 is set.
			leftLabel = 55;
			if ((Node) screen.slots[17] != null) {
				rightLabel = 52;
			}
		} else if (Engine.isFlagged(Engine.getSecondChildCopy((Node) screen.slots[14]))) {
			leftLabel = isOwned(selected) ? 51 : 53;
			rightLabel = 50;
		} else if ((Node) screen.slots[17] != null) {
			leftLabel = 55;
			rightLabel = 52;
		}
		Node label = (Node) Engine.nextOrCreate(leftLabel, (Node) screen.slots[4]);
		Engine.copyLabel(label, (Node) ((Node) screen.slots[12]).slots[4]);
		alignLabel(-109, (Node) ((Node) screen.slots[12]).slots[4]);
		label = (Node) Engine.nextOrCreate(rightLabel, (Node) screen.slots[4]);
		Engine.copyLabel(label, (Node) ((Node) screen.slots[12]).slots[3]);
		alignLabel(-11, (Node) ((Node) screen.slots[12]).slots[3]);
	}

	/**
	 * Mode 37 lists move by index through int fields. Other lists look for the next focusable item
	 * in the step direction and scroll to it.
	 */
	public static void moveSelection(int step, boolean commit, Node list) {
		int index;
		if (list.identityMode == 37) {
			int start;
			start = index = getIntField(2, list);
			int size = getIntField(1, list);
			short wrap = getShortField(7, list);
			short skipDisabled = getShortField(8, list);
			// Steps until an enabled entry is found, or until with skipDisabled 0 after one step.
			// Leaving either end jumps to the other end. With wrap on, returning to the start ends
			// the loop. Without wrap the index goes back to the last valid entry: size 5, index 4,
			// step 1 gives raw 5, then 0, then back to 4.
			do {
				index += step;
				int raw = index;
				if (index < 0) {
					index = size - 1;
				}
				if (index >= size) {
					index = 0;
				}
				if (wrap != 0) {
					if (index == start) {
						break;
					}
				} else if (index != raw) {
					// no wrapping: stay on the last valid entry
					index = raw - step;
					// If the entry kept at the edge is disabled, the index returns to the stored
					// field 2.
					if (skipDisabled != 0 && getShortField(5, ((Node[]) list.slots[6])[index]) == 0) {
						index = getIntField(2, list);
					}
					break;
				}
			} while (skipDisabled != 0 && getShortField(5, ((Node[]) list.slots[6])[index]) == 0);
			// A commit first restores field 2 from field 3, then selects the index and fires event
			// -112. Without a commit only field 2 is set, as a preview.
			if (commit) {
				if (getIntField(3, list) != getIntField(2, list)) {
					setIntField(2, getIntField(3, list), list);
				}
				Engine.selectIndex(index, true, list);
				fireEvent(list, -112, 0, list);
			} else {
				setIntField(2, index, list);
			}
		} else {
			index = -1;
			short[] delta = new short[2];
			Node[] items = (Node[]) list.slots[6];
			// Step 1 scans forward for the first focusable item with a positive delta. Any other
			// step scans backward for a negative delta.
			if (step == 1) {
				for (int i = 0; i < getIntField(1, list); i++) {
					Engine.computeDelta(delta, items[i], true, (Node) list.slots[9]);
					if (!(delta[1] > 0 && isFocusable(items[i])))
						continue;
					index = i;
					break;
				}
			} else {
				for (int i = getIntField(1, list) - 1; i >= 0; --i) {
					Engine.computeDelta(delta, items[i], false, (Node) list.slots[9]);
					if (!(delta[1] < 0 && isFocusable(items[i])))
						continue;
					index = i;
					break;
				}
			}
			if (index >= 0) {
				// Items of kind 114 scroll the viewport by step times one line pitch, so a line
				// height of 12 and spacing of 2 give 14 units. If nothing matches, nothing moves
				// and no event fires.
				if (items[index] instanceof Node && Engine.isKindOf(items[index].identityMode, (short) 114)) {
					Asset font = (Asset) items[index].slots[3];
					Node viewport = (Node) list.slots[9];
					int height = getLineHeight(font);
					Engine.shiftPosition((short) 0, (short) (step * (font.spacing + height)), viewport);
				} else {
					Node viewport = (Node) list.slots[9];
					Node item = items[index];
					boolean forward = step == 1;
					Engine.setFlagRefresh(item, forward, viewport);
				}
				Engine.updateScrollBars(list);
				fireEvent(list, -112, 0, list);
			}
		}
	}

	/**
	 * Breaks the zero-terminated bytes of slots[4] into lines no wider than maxWidth. It stores
	 * line starts in slots[5], widths in slots[6], the line count in short slot 4 and the width in
	 * short slot 5, then sets the node's size.
	 */
	public static void wrapText(Node text) {
		short maxWidth = getMaxWidth(text);
		Asset font = (Asset) text.slots[3];
		if (maxWidth == 0 || font == null) {
			return;
		}
		if (getShortField(1, text) == 0) {
			Engine.setShortSlot(4, (short) 1, text);
			return;
		}
		Node source = (Node) text.slots[4];
		short pos = 0;
		short breakPos = -1;
		int width = 0;
		int breakWidth = 0;
		// The arrays start at about one line per 8 bytes plus 32 entries and double when full,
		// before index lines is written.
		int capacity = (Engine.lengthOfBytes((byte[]) source.slots[0]) >> 3) + 32;
		short[] lineStarts = new short[capacity];
		short[] lineWidths = new short[capacity];
		short softBreakPos = -1;
		int softBreakWidth = 0;
		short lines = 1;
		lineStarts[0] = 0;
		while (true) {
			byte ch = ((byte[]) source.slots[0])[pos];
			if (ch == 0) {
				break;
			}
			// Bytes 13, 32 and 29 mark hard break points, and 31 marks a soft one that is used
			// only when the line has no hard break. Byte 13 never fits, so it always ends a line.
			if (ch == 13 || ch == 32 || ch == 29) {
				breakPos = pos;
				breakWidth = width;
			} else if (ch == 31) {
				softBreakPos = pos;
				softBreakWidth = width;
			}
			boolean fits = false;
			// The true variant of scoreFor tests the fit and the false variant advances the width.
			// The difference between them is added back for the last character of each line.
			if (ch != 13 && width + Engine.scoreFor(ch, width == 0, true, font) <= maxWidth) {
				width += Engine.scoreFor(ch, width == 0, false, (Asset) text.slots[3]);
				fits = true;
			}
			if (!fits) {
				// start a new line at the last break, or just before the current character
				byte last = 0;
				if (breakPos == -1 && softBreakPos != -1) {
					breakPos = softBreakPos;
					breakWidth = softBreakWidth;
				}
				// With no break point, the line ends just before the current byte. Setting pos to
				// breakPos, followed by pos++, makes the next line start at the byte that did not
				// fit, so a break at 10 resumes at 11.
				if (breakPos == -1) {
					breakPos = (short) (pos - 1);
					breakWidth = width;
					last = ((byte[]) source.slots[0])[breakPos];
				} else if (breakPos > 0) {
					last = ((byte[]) source.slots[0])[breakPos - 1];
				}
				softBreakPos = -1;
				softBreakWidth = 0;
				breakWidth = breakWidth + (Engine.scoreFor(last, breakWidth == 0, true, font)
						- Engine.scoreFor(last, breakWidth == 0, false, font));
				lineWidths[lines - 1] = (short) breakWidth;
				if (lines >= lineStarts.length) {
					short[] grownStarts = new short[lineStarts.length * 2];
					short[] grownWidths = new short[lineWidths.length * 2];
					System.arraycopy(lineStarts, 0, grownStarts, 0, lineStarts.length);
					System.arraycopy(lineWidths, 0, grownWidths, 0, lineWidths.length);
					lineStarts = grownStarts;
					lineWidths = grownWidths;
				}
				lineStarts[lines++] = (short) (breakPos + 1);
				pos = breakPos;
				breakPos = -1;
				width = 0;
			}
			pos++;
		}
		// The starts array has one extra entry holding the end position, so line i spans starts[i]
		// to starts[i+1].
		short[] starts = new short[lines + 1];
		short[] widths = new short[lines];
		for (int i = 0; i < lines; ++i) {
			starts[i] = lineStarts[i];
			widths[i] = lineWidths[i];
		}
		if (pos > 0) {
			byte last = ((byte[]) source.slots[0])[pos - 1];
			width = width + (Engine.scoreFor(last, width == 0, true, font)
					- Engine.scoreFor(last, width == 0, false, font));
		}
		starts[lines] = pos;
		widths[lines - 1] = (short) width;
		text.slots[5] = starts;
		text.slots[6] = widths;
		Engine.setShortSlot(4, lines, text);
		Engine.setShortSlot(5, maxWidth, text);
		// The height is lines times the line height plus spacing between lines, so 3 lines of
		// height 10 with spacing 2 give 34.
		Engine.setSize(maxWidth, (short) ((lines - 1) * (getLineHeight(font) + font.spacing) + getLineHeight(font)), text);
	}

	/**
	 * A clip in Player state REALIZED (200) gets a player, and the loop tries to take a cache slot
	 * until the player reaches PREFETCHED (300) or no slot is chosen. A prefetched clip then
	 * starts only when count is 0 and sound is not muted.
	 */
	public static void playSound(Node sound) {
		if (getPlayerState((Node) sound.slots[0]) == 200) {
			Node clip = (Node) sound.slots[0];
			if ((Player) clip.slots[2] == null) {
				createPlayer(clip);
			}
			Node manager = getSoundManager();
			boolean mayUseFreeSlot = true;
			boolean done = false;
			while (!done) {
				Engine.acquireLock();
				try {
					if (((Player) clip.slots[2]).getState() == 300) {
						done = true;
					} else {
						Node cache = (Node) manager.slots[0];
						String key = (String) clip.slots[1];
						boolean useFreeSlot = mayUseFreeSlot;
						int lowest = Integer.MAX_VALUE;
						int oldest = -1;
						int slot = -1;
						boolean freeFound = false;
						Node[] entries = (Node[]) cache.slots[1];
						Engine.acquireLock();
						// take a free slot, else the entry with the lowest stamp, same clip first
						for (int i = 0; i < 4; ++i) {
							if (entries[i] == null) {
								if (!useFreeSlot)
									continue;
								freeFound = true;
								slot = i;
								break;
							}
							int stamp = ((int[]) cache.slots[2])[i];
							int cost = stamp + ((String) entries[i].slots[1] == key ? 0 : 1879048192);
							if (cost >= lowest)
								continue;
							lowest = cost;
							oldest = i;
						}
						if (freeFound) {
							Engine.releaseThreadCount();
						} else if (oldest != -1) {
							Node evicted = entries[oldest];
							boolean released = false;
							for (int i = 0; i < 1; ++i) {
								if (((Asset[]) getSoundManager().slots[1])[i].binding.owner != evicted)
									continue;
								Engine.acquireLock();
								try {
									releaseChannel(evicted, (Node) getSoundManager().slots[0]);
									((Player) evicted.slots[2]).deallocate();
								} catch (Throwable throwable) {
								}
								Engine.releaseThreadCount();
								Engine.releaseThreadCount();
								released = true;
								break;
							}
							if (!released) {
								closePlayer(evicted);
								Engine.releaseThreadCount();
							}
							slot = oldest;
						} else {
							Engine.releaseThreadCount();
						}
						if (slot == -1) {
							done = true;
						} else {
							((Player) clip.slots[2]).prefetch();
							Node target = (Node) manager.slots[0];
							Engine.acquireLock();
							((Node[]) target.slots[1])[slot] = clip;
							int[] stamps = (int[]) target.slots[2];
							int stamp = Engine.getIntSlot0(0, target);
							Engine.setIntSlot(0, stamp + 1, target);
							stamps[slot] = stamp;
							Engine.releaseThreadCount();
						}
					}
				} catch (Throwable throwable) {
					// Any Throwable stops the next attempts from using free slots, so they evict
					// instead.
					mayUseFreeSlot = false;
				}
				Engine.releaseThreadCount();
			}
		}
		Engine.acquireLock();
		try {
			if (getPlayerState((Node) sound.slots[0]) == 300 && sound.count == 0 && !isMuted(getSoundManager())) {
				((Player) ((Node) sound.slots[0]).slots[2]).start();
			}
		} catch (Throwable throwable) {
		}
		Engine.releaseThreadCount();
	}

	/**
	 * For kind 207 the amount is added to slots[8][index], and slots[7][index] becomes that value
	 * over 15, rounded away from zero. 983040 is 15<<16, which gives a 16.16 quotient. Example: 20
	 * gives 2 and -20 gives -2.
	 */
	public static void adjustValue(byte index, int amount, Node entity) {
		int scaled;
		if (entity.identityMode == 207) {
			((int[]) entity.slots[8])[index] += amount;
			scaled = (int) (((long) (((int[]) entity.slots[8])[index] << 16) << 16) / 983040L);
			if (((int[]) entity.slots[8])[index] < 0) {
				((int[]) entity.slots[7])[index] = scaled >> 16 << 16 >> 16;
			} else {
				((int[]) entity.slots[7])[index] = -(-scaled >> 16 << 16) >> 16;
			}
		} else {
			switch (index) {
			case 7: {
				// Index 7 adds a percentage of int slot 7 to int slot 4, so 50 and an amount of 30
				// add 15. Int slot 3 then gets slot 4 over 15 with the same rounding, and other
				// indices change nothing.
				Engine.setIntSlot(4, Engine.getIntSlot0(4, entity) + Engine.getIntSlot0(7, entity) * amount / 100, entity);
				scaled = (int) (((long) (Engine.getIntSlot0(4, entity) << 16) << 16) / 983040L);
				if (Engine.getIntSlot0(4, entity) < 0) {
					Engine.setIntSlot(3, scaled >> 16 << 16 >> 16, entity);
				} else {
					Engine.setIntSlot(3, -(-scaled >> 16 << 16) >> 16, entity);
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
