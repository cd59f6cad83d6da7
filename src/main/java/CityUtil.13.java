/*
 * Static helpers for a MIDP game that read and update PlaybackTask nodes, whose slots array holds
 * child nodes, buffers and counters, mostly by delegating to Engine. The methods clamp or wrap
 * scroll bounds, fill an info panel with an icon and scrolling text, pick a recommended action,
 * load state in phases, lay out a list with a footer, read a record from a RecordStore and check
 * its checksum, draw isometric tiles, show scroll arrows, make random AI choices, create a child
 * node for each identity mode, and recursively mark or clear cells around a square. The static
 * fields hold shared state, and loadState reads paused.
 */
import javax.microedition.rms.RecordStore;

public final class CityUtil
{
	public static PlaybackTask root;
	public static boolean enabled = true;
	public static CityStats audio;
	public static simcitysocieties city;
	public static Object lock;
	public static int[] heights;
	public static int[] counts;
	public static boolean dirty;
	public static PlaybackTask previous;
	public static simcitysocieties city2;
	public static short[] buffer;
	/**
	 * When true, loadState requests garbage collection at the end of every call.
	 */
	public static boolean paused;
	public static int tickCount;

	/**
	 * Works on the bounds {x, y, w, h} of the slot-7 child's content. In wrap mode it shifts the
	 * content by a whole period until it overlaps the view. Otherwise it clamps the content so
	 * that it covers the view and stops motion at an edge. The adjusted bounds are then written
	 * back.
	 */
	public static void clampScroll(PlaybackTask node)
	{
		short[] bounds = Engine.getBounds(getStateArray(walkParents(0, (PlaybackTask) node.slots[7])));
		short width = Engine.getWidth((PlaybackTask) node.slots[7]);
		short height = Engine.getHeight((PlaybackTask) node.slots[7]);
		if (Engine.getProperty(5, node) != 0)
		{
			// The edge sums are cast to short, so they wrap as shorts. Example: width 100, x -130,
			// w 20 gives a right edge of -111, so x moves by 120 to -10, whose right edge 9 ends
			// the loop.
			while ((short) (bounds[0] + bounds[2] - 1) <= 0)
				Engine.offset(width + bounds[2], 0, bounds);
			while (bounds[0] >= width)
				Engine.offset(-width - bounds[2], 0, bounds);
			while ((short) (bounds[1] + bounds[3] - 1) <= 0)
				Engine.offset(0, height + bounds[3], bounds);
			while (bounds[1] >= height)
				Engine.offset(0, -height - bounds[3], bounds);
		}
		else
		{
			// An axis counts as stopped when its getIntSlot6 value is zero, or when that value
			// pushes into the edge that was just clamped.
			boolean stoppedX = getIntSlot6(0, node) == 0;
			boolean stoppedY = getIntSlot6(1, node) == 0;
			// The right-edge check runs before the left-edge check, so content narrower than the
			// view ends pinned at x 0. Example: width 100, w 60 sets x to 40 and then to 0.
			if (bounds[0] + bounds[2] < width)
			{
				bounds[0] = (short) (width - bounds[2]);
				stoppedX = stoppedX || getIntSlot6(0, node) <= 0;
			}
			if (bounds[0] > 0)
			{
				bounds[0] = 0;
				stoppedX = stoppedX || getIntSlot6(0, node) >= 0;
			}
			if (bounds[1] + bounds[3] < height)
			{
				bounds[1] = (short) (height - bounds[3]);
				stoppedY = stoppedY || getIntSlot6(1, node) <= 0;
			}
			if (bounds[1] > 0)
			{
				bounds[1] = 0;
				stoppedY = stoppedY || getIntSlot6(1, node) >= 0;
			}
			// The node is reset only when both axes have stopped.
			if (stoppedX && stoppedY)
				Engine.resetNode(node);
		}
		Engine.setBounds(bounds, walkParents(0, (PlaybackTask) node.slots[7]));
	}

	public static void updateLayout(short s, PlaybackTask node)
	{
		PlaybackTask profile = Engine.getProfile(Engine.getActive(Engine.getRoot()));
		// The rating picks the icon. In the first branch, 1 gives icon 0, 2 or 3 gives icon 1, and
		// anything else gives -1. In the second branch the thresholds step down from 5, so 4 gives
		// 6, -3 gives 3 and -5 gives 4.
		if (matchByte(s, (byte) 1, profile) && Engine.isUnlocked(s, profile))
		{
			byte rating = (byte) Engine.getRating(s, profile);
			int icon = -1;
			switch (rating)
			{
				case 1:
				{
					icon = 0;
					break;
				}
				case 2:
				case 3:
				{
					icon = 1;
					break;
				}
			}
			Engine.setIcon(icon, (PlaybackTask) node.slots[13]);
		}
		else
		{
			int rating = Engine.getRating(s, profile);
			Engine.setIcon(rating >= 5 ? 7 : (rating >= 3 ? 6 : (rating >= 1 ? 5 : (rating >= -2 ? 2 : (rating >= -4 ? 3 : 4)))), (PlaybackTask) node.slots[13]);
		}
		attachResource((Callback) nextOrCreate(s, (PlaybackTask) node.slots[18]), (PlaybackTask) node.slots[12]);
		PlaybackTask header = (PlaybackTask) node.slots[12];
		Table table = (Table) header.slots[5];
		PlaybackTask frame = (PlaybackTask) node.slots[30];
		PlaybackTask animation = (PlaybackTask) node.slots[29];
		short[] keys = (short[]) node.slots[35];
		short textHeight = Engine.measure(getIndexSlot(0, header), table);
		short y = Engine.getHeight(frame);
		// overflow is the frame height minus the measured text height minus 170. Example: a height
		// of 300 and text of 100 give 30.
		int overflow = (int) (y - textHeight) - 170;
		short x2 = getShortB(frame);
		short top = (short) (170 - y);
		Engine.resetNode(animation);
		// text taller than the frame scrolls up and back down
		if (5 < overflow)
		{
			Engine.moveTo(x2, top, frame);
			// With overflow 30 the duration is 1000 + 200 * 32 = 7400. The keyframes hold at 0
			// until 500, reach offset 32 at 3700, hold until 4200, and return to 0 at 7400.
			// keys[5] stores the total length.
			int duration = (int) (1000 + 200 * (overflow + 2));
			int[] start = new int[]{ 0, 0 };
			int[] middle = new int[]{ 0, (overflow + 2) };
			int[] end = new int[]{ 0, 0 };
			Engine.setKeyframe((int) 0, (short) ((int) 0), start, keys);
			Engine.setKeyframe(1, (short) 500, start, keys);
			Engine.setKeyframe(2, (short) (duration / 2), (int[]) middle, keys);
			Engine.setKeyframe(3, (short) (duration / 2 + 500), (int[]) middle, keys);
			Engine.setKeyframe(4, (short) (duration), (int[]) end, keys);
			keys[5] = (short) duration;
			removeChain(animation);
		}
		else
		{
			// Text that does not overflow enough is centred vertically by adding half the overflow
			// to the top.
			Engine.moveTo(x2, (short) (top + overflow / 2), frame);
		}
		// Only nonzero modifiers at indices 7 to 11 fill consecutive entries. Padding then brings
		// the entry count up to at least 3 with type 6 and value 0.
		int slot = 0;
		int i = 0;
		while (i < 5)
		{
			int value = getModifier(s, 7 + (byte) i, profile);
			if (0 != value)
				Engine.setEntry(slot++, (byte) i, value, node);
			i = i + 1;
		}
		while (slot < 3)
		{
			Engine.setEntry(slot, (byte) 6, 0, node);
			slot++;
		}
		processNode((PlaybackTask) node.slots[27]);
	}

	/**
	 * Sets count, state and level on the node. An active index, or a busy overlay child, gives
	 * fixed values. Otherwise it scores all 11 options and encodes the best one into state.
	 */
	private static void chooseAction2(PlaybackTask node)
	{
		node.count = 5;
		PlaybackTask parent = Engine.getActive(Engine.getRoot());
		PlaybackTask header = Engine.getOverlay(parent);
		if (node.index != 0)
		{
			node.count = 4;
			node.state = 15;
			node.level = 12;
		}
		else if ((PlaybackTask) header.slots[1] != null && Engine.isBusy((PlaybackTask) header.slots[1]))
		{
			node.count = 4;
			node.state = 12;
			node.level = 12;
		}
		else
		{
			PlaybackTask frame = getSecondChild(Engine.getActive(Engine.getRoot()));
			byte best = 12;
			byte bestRank = 6;
			int bestScore = 0;
			int i = 0;
			while (i < 11)
			{
				byte option = (byte) i;
				int score;
				if (option < 0 || option > 4)
				{
					if (5 <= option && option <= 9)
						score = Engine.getStat((byte) (option - 5), getTopAncestor(frame));
					else
						score = Engine.getValue(option, frame);
				}
				else
					score = (clampedValue((byte) (option - 0), (PlaybackTask) frame.slots[1]) - -100) * 100 / 200;
				byte rank = evaluateAction(option, frame);
				// A lower rank wins. On an equal rank below 6, the lower score wins. A rank below
				// 6 also replaces the current choice while that choice still equals the node's
				// previous level and bestRank is not 0. The initial best of 12 means nothing was
				// chosen.
				if (rank < bestRank || rank == bestRank && score < bestScore && 6 != rank || 6 != rank && 0 != bestRank && (byte) node.level == best)
				{
					bestRank = rank;
					bestScore = score;
					best = option;
				}
				i = i + 1;
			}
			// When no option was chosen, count 0 and state 1 report that nothing is recommended.
			if (12 == best)
			{
				node.count = 0;
				node.state = 1;
			}
			else
			{
				byte rank = evaluateAction(best, getSecondChild(parent));
				if (best == (byte) node.level)
				{
					node.count = 1;
					// When the choice repeats the previous level, state is 14 for rank 0, 13 for
					// ranks up to 2, and 2 otherwise.
					node.state = (short) (0 == rank ? 14 : (2 >= rank ? 13 : 2));
				}
				else
				{
					node.count = 2;
					// For a new choice, rank 0 gives 27 + best and ranks up to 2 give 16 + best.
					// Otherwise options 0 to 4 give 3 + best and the other options give 8 + (best
					// - 6). Example: best 7 at rank 4 gives 9, and best 2 at rank 1 gives 18.
					byte state = (byte) (0 == rank ? 27 + best : (2 >= rank ? 16 + best : (best < 0 || best > 4 ? 8 + (best - 6) * 1 + 0 : 3 + best * 1 + 0)));
					node.state = state;
				}
			}
			node.level = best;
		}
	}

	/**
	 * node.index is a phase. Phase 1 seeks and becomes 2 or 3, phase 3 reads the header counts and
	 * becomes 4, and phase 4 reads the objects and becomes 6. The frame sits in slots[2] only
	 * while this call reads.
	 */
	public static void loadState(PlaybackTask node)
	{
		PlaybackTask header = (PlaybackTask) node.slots[1];
		Engine.prepare(header);
		PlaybackTask frame = (PlaybackTask) header.slots[0];
		if ((byte) node.index == 1)
			seekTo(((int[]) header.slots[2])[node.count], frame);
		node.slots[2] = frame;
		if ((byte) node.index == 1)
			node.index = (short) (hasNonZero(node) ? 2 : 3);
		int total = 0;
		if ((byte) node.index == 3)
		{
			// The first int is the number of items to skip before the counts for the two object
			// arrays.
			int skipped = readInt(node);
			int i = 0;
			while (i < skipped)
			{
				Engine.skip(node);
				i = i + 1;
			}
			total = readInt(node);
			setIntSlot(3, total, node);
			node.slots[4] = new Object[total];
			setIntSlot(4, readInt(node), node);
			// Int slot 4 sizes the slots[5] array. Int slots 0 and 2 are reset as cursors.
			node.slots[5] = new Object[getIntSlot0(4, node)];
			setIntSlot(2, 0, node);
			setIntSlot(0, 0, node);
			node.index = 4;
		}
		if ((byte) node.index == 4)
		{
			// total is set only in phase 3, so a call that starts in phase 4 reads no objects. Int
			// slot 0 is the fill position in slots[4].
			while (getIntSlot0(0, node) < total)
			{
				((Object[]) node.slots[4])[getIntSlot0(0, node)] = readObject((byte) 0, true, true, node);
				setIntSlot(0, getIntSlot0(0, node) + 1, node);
			}
			setIntSlot(1, 0, node);
			node.slots[5] = null;
			node.index = 6;
		}
		node.slots[2] = null;
		if (paused)
			Runtime.getRuntime().gc();
	}

	/**
	 * Sizes the list to its item count times the row height. It marks status.index as 1 when the
	 * items need more rows than fit, then sizes the content area and places the footer.
	 */
	public static void layoutSlots(PlaybackTask node, PlaybackTask frame, boolean hasFooter, PlaybackTask status)
	{
		PlaybackTask content = walkParents(0, node);
		PlaybackTask footerNode = walkParents(1, node);
		PlaybackTask list = ((PlaybackTask[]) node.slots[6])[0];
		Engine.copyState(content, list);
		linkNode(frame, list);
		setPosition(Engine.getWidth(node), Engine.getHeight(node), list);
		if (status.identityMode != 182)
		{
			short x = Engine.getWidth(node);
			short height = Engine.getHeight(node);
			short footer = Engine.getHeight(footerNode);
			// Example: height 200, footer 20, row height 18 and no footer reserved give 11 rows.
			// With 15 items the list scrolls, so rows become 180 / 18 = 10, the visible height
			// becomes 180, and the footer moves to y 180.
			int visible = height - (hasFooter ? footer : 0);
			int rowHeight = Engine.getLineHeight((Frame) list.slots[3]);
			int rows = visible / rowHeight;
			short count = Engine.getProperty(4, list);
			setPosition(x, (short) (count * rowHeight), list);
			status.index = (short) (count > rows ? 1 : 0);
			if (0 != status.index)
			{
				if (!hasFooter)
					rows = (visible - footer) / rowHeight;
				// The visible height is trimmed to whole rows so that no partial row shows.
				visible = rowHeight * rows;
				Engine.moveTo(getShortB(footerNode), (short) (height - footer), footerNode);
			}
			setPosition(x, (short) visible, content);
			Engine.invalidate(node);
		}
		else
		{
			short x = Engine.getWidth(node);
			short height = Engine.getHeight(node);
			short footer = Engine.getHeight(footerNode);
			int rowHeight = Engine.getLineHeight((Frame) list.slots[3]);
			// In mode 182 a further 60 + (row height - footer) is reserved, and one row fewer is
			// allowed.
			int visible = height - (hasFooter ? footer : 0) - (60 + (rowHeight - footer));
			int rows = visible / rowHeight - 1;
			short count = Engine.getProperty(4, list);
			setPosition(x, (short) (count * rowHeight), list);
			status.index = (short) (count > rows ? 1 : 0);
			int top = 28;
			if (0 != status.index)
			{
				if (!hasFooter)
					visible -= footer;
				int available = visible;
				visible = rows * rowHeight;
				// The leftover space is split so the rows stay centred below a top margin of 28.
				// Example: height 200, footer 20 (reserved), row height 18 gives a visible height
				// of 122 and 5 rows. With 8 items the visible height becomes 90 and top becomes 28
				// + 16 = 44.
				top = 28 + (available - visible) / 2;
				Engine.moveTo(getShortB(footerNode), (short) (height - footer - 2), footerNode);
			}
			Engine.moveTo(getShortB(content), (short) (getShortC(content) + top), content);
			setPosition(x, (short) visible, content);
			Engine.invalidate(node);
		}
	}

	/**
	 * Prepares a record buffer in frame. Mode 0 reads and checks the stored record, and modes 1
	 * and 2 allocate an empty buffer of size plus the header. frame.index ends as 1 when the
	 * buffer is usable, and as 0 when a mode-0 read fails or the checksum does not match.
	 */
	public static void loadRecord(PlaybackTask node, byte mode, int size, boolean flag, PlaybackTask frame)
	{
		frame.slots[2] = new byte[4];
		frame.count = mode;
		// Setting int slot 3 to -1 here makes mode 0 always query the record store for the size.
		setIntSlot(3, -1, frame);
		PlaybackTask source = new PlaybackTask(node, 0);
		frame.slots[3] = source;
		switch ((byte) frame.count)
		{
			case 0:
			{
				if (getIntSlot0(3, frame) < 0)
				{
					PlaybackTask header = (PlaybackTask) frame.slots[3];
					int recordSize = 0;
					RecordStore store = null;
					try
					{
						store = RecordStore.openRecordStore(toJavaString(header), true);
						// The record ID is one less than the next ID, so it is the most recently
						// added ID.
						int recordID = store.getNextRecordID() - 1;
						recordSize = store.getRecordSize(recordID);
					}
					catch (Throwable t)
					{
						// an unreadable store leaves the size at 0
					}
					finally
					{
						try
						{
							if (store != null)
								store.closeRecordStore();
						}
						catch (Throwable t)
						{
						}
					}
					setIntSlot(3, recordSize, frame);
				}
				setIntSlot(0, getIntSlot0(3, frame), frame);
				byte[] data = new byte[getIntSlot0(0, frame)];
				frame.slots[1] = data;
				data = readOrWriteRecord((PlaybackTask) frame.slots[3], (byte[]) null, 0, false);
				frame.slots[1] = data;
				int length;
				if ((byte[]) frame.slots[1] == null)
					length = -1;
				else
				{
					// After a read, int slots 0, 2 and 3 hold the length and int slot 1 starts
					// just past the header.
					setIntSlot(0, ((byte[]) frame.slots[1]).length, frame);
					setIntSlot(3, getIntSlot0(0, frame), frame);
					length = getIntSlot0(0, frame);
					setIntSlot(2, length, frame);
					setIntSlot(1, Engine.getHeaderSize(), frame);
				}
				if (length == -1)
				{
					frame.index = 0;
					return;
				}
				int valid;
				// the stored checksum at the start must match the payload after the header
				if (getIntSlot0(3, frame) > Engine.getHeaderSize())
				{
					int sum = (int) Engine.checksum((byte[]) frame.slots[1], Engine.getHeaderSize(), getIntSlot0(2, frame) - Engine.getHeaderSize());
					// Int slot 1 is set to 0 before readInt and restored after it, so the stored
					// checksum is taken from the start of the buffer. A buffer no longer than the
					// header is invalid.
					setIntSlot(1, 0, frame);
					int stored = readInt(frame);
					setIntSlot(1, Engine.getHeaderSize(), frame);
					valid = sum == stored ? 1 : 0;
				}
				else
					valid = 0;
				frame.index = (short) valid;
				return;
			}
			case 1:
			case 2:
			{
				int headerSize = Engine.getHeaderSize();
				setIntSlot(0, size + headerSize, frame);
				byte[] data = new byte[getIntSlot0(0, frame)];
				frame.slots[1] = data;
				// For writing, the size, start and end positions all begin at the header size,
				// leaving room for the header in front.
				setIntSlot(3, headerSize, frame);
				setIntSlot(1, headerSize, frame);
				setIntSlot(2, headerSize, frame);
				frame.index = 1;
				break;
			}
		}
	}

	/**
	 * Projects the tile's column and row into screen space, minus the scroll offset. Example:
	 * column 3, row 2 gives px = 24 - 8 = 16 and py = 6 + 16 = 22, and drawing then anchors at px
	 * - 41, py - 141.
	 */
	private static void drawTiles(PlaybackTask node, PlaybackTask context, PlaybackTask frame)
	{
		int scrollX = Engine.getScrollX((PlaybackTask) frame.slots[4]);
		int scrollY = getSpanCount((PlaybackTask) frame.slots[4]);
		int col = getIntD(context);
		int row = getIntF(context);
		int px = col * 8 - row * 4 - scrollX;
		int py = col * 2 + row * 8 - scrollY;
		PlaybackTask tiles = (PlaybackTask) frame.slots[3];
		if (classifyType(context) == 1)
		{
			PlaybackTask sprites = (PlaybackTask) frame.slots[5];
			byte variant = (byte) Engine.getVariant(context);
			Table frames = (Table) sprites.slots[0];
			int index = -1;
			// Sprite variants 0 to 2 use their own frame index, variant 3 reuses frame 0, and any
			// other variant leaves -1.
			index = variant >= 0 && variant <= 2 ? (variant - 0) : (3 == variant ? 0 : index);
			int x = px - 41;
			int y = py - 141;
			if (Engine.isVisible(frames, index, (PlaybackTask) sprites.slots[3], x, y))
			{
				notifyChange(node);
				Engine.drawFrame(index, node, (short) x, (short) y, (short) 0, (short) 0, false, false, frames);
			}
		}
		else
		{
			short tile = Engine.getTileType(context);
			int x = px - 41;
			int y = py - 141;
			if (Engine.isComposite(context))
			{
				int span = getLevel(context);
				Table frames = (Table) tiles.slots[0];
				int outer = 0;
				while (outer < span)
				{
					int inner = 0;
					while (inner < span)
					{
						// A composite tile draws a span by span grid, and each cell uses the same
						// projection. The frame index is (outer * 11 + inner * 7) & 3, so it
						// varies between 0 and 3. Example: outer 1, inner 1 gives 18 & 3 = 2. This
						// path draws without a visibility check.
						Engine.drawFrame(outer * 11 + inner * 7 & 3, node, (short) (x - (inner * 8 - outer * 4)), (short) (y - (inner * 2 + outer * 8)), (short) 0, (short) 0, false, false, frames);
						inner = inner + 1;
					}
					outer = outer + 1;
				}
			}
			else
			{
				notifyChange(node);
				Table frames = ((Table[]) tiles.slots[1])[tile];
				if (Engine.isVisible(frames, 0, (PlaybackTask) tiles.slots[4], x, y))
					Engine.drawFrame(0, node, (short) x, (short) y, (short) 0, (short) 0, false, false, frames);
			}
		}
	}

	/**
	 * Slot 8 is treated as the up arrow and slot 7 as the down arrow. Outside mode 37, the arrows
	 * show when the first or last item lies beyond the view. In mode 37 they follow the selected
	 * index.
	 */
	public static void updateArrows(PlaybackTask frame)
	{
		if (frame.identityMode != 37)
		{
			if ((PlaybackTask) frame.slots[7] != null && Engine.getCount(1, frame) > 0)
			{
				short[] delta = new short[2];
				PlaybackTask view = (PlaybackTask) frame.slots[9];
				computeDelta(delta, Engine.getFirstItem(frame), false, view);
				PlaybackTask upArrow = (PlaybackTask) frame.slots[8];
				Engine.setVisible(delta[1] < 0, upArrow);
				PlaybackTask view2 = (PlaybackTask) frame.slots[9];
				computeDelta(delta, Engine.getLastItem(frame), true, view2);
				PlaybackTask downArrow = (PlaybackTask) frame.slots[7];
				Engine.setVisible(delta[1] > 0, downArrow);
			}
		}
		else
		{
			if ((PlaybackTask) frame.slots[7] != null)
			{
				if (Engine.getProperty(7, frame) != 0)
				{
					Engine.setVisible(true, (PlaybackTask) frame.slots[7]);
					Engine.setVisible(true, (PlaybackTask) frame.slots[8]);
				}
				else
				{
					int selected = Engine.getCount(2, frame);
					int lastIndex = Engine.getCount(1, frame) - 1;
					int last = -1;
					int first = -1;
					int i = 0;
					while (i < Engine.getCount(1, frame))
					{
						// The scan runs from both ends at once, to find the first and last entries
						// whose property 5 is set.
						if (-1 == first && 0 != Engine.getProperty(5, ((PlaybackTask[]) frame.slots[6])[i]))
							first = i;
						if (-1 == last && 0 != Engine.getProperty(5, ((PlaybackTask[]) frame.slots[6])[lastIndex - i]))
							last = lastIndex - i;
						// Because -1 has every bit set, the OR differs from -1 only once both
						// first and last are found.
						if ((first | last) != -1)
							break;
						i = i + 1;
					}
					PlaybackTask downArrow = (PlaybackTask) frame.slots[7];
					// When no entry qualifies, first and last stay -1, so only the up arrow can
					// show, and only for a selection above -1.
					Engine.setVisible(selected < last, downArrow);
					PlaybackTask upArrow = (PlaybackTask) frame.slots[8];
					Engine.setVisible(selected > first, upArrow);
				}
			}
		}
	}

	private static void updateAi(Task task)
	{
		Engine.setActive(true, task);
		// The roll is compared with per-level thresholds. Level 2 acts on a roll of 20 or less.
		// checkFlag(false) forces the second and third blocks, and checkFlag(true) blocks them.
		short roll = randomRange((short) 1, (short) 100);
		byte level = getClampedLevel(task.mode);
		if (level == 2 && roll <= 20 || level == 1 && roll <= 0 || level == 0 && roll <= 0)
			Engine.perform(task);
		PlaybackTask cur = getTopAncestor(Engine.getCurrentNode());
		if ((level == 2 && roll <= 30 || level == 1 && roll <= 80 || level == 0 && roll <= 100 || checkFlag(false, cur)) && !checkFlag(true, cur))
		{
			PlaybackTask registry = Engine.getRegistry(getChildThree(getSecondChild(Engine.getActive(Engine.getRoot()))));
			boolean found = false;
			PlaybackTask target = null;
			int lowest = -1;
			short offset = 0;
			if (((short[]) registry.slots[4])[2] > 0)
				offset = randomRange((short) 0, (short) (((short[]) registry.slots[4])[2] - 1));
			// pick the least used available entry, starting at a random position
			int i = 0;
			while (i < ((short[]) registry.slots[4])[2] && !found)
			{
				PlaybackTask candidate = ((PlaybackTask[][]) registry.slots[3])[2][(i + offset) % ((short[]) registry.slots[4])[2]];
				int usage = getIntSlot2(2, candidate);
				if (Engine.isAvailable(candidate) && (-1 == lowest || usage < lowest))
				{
					lowest = usage;
					target = candidate;
					if (0 == usage)
						found = true;
				}
				i = i + 1;
			}
			// The chosen entry's usage count is raised, so later calls favour other entries.
			if (null != target)
				Engine.setIntField(2, getIntSlot2(2, target) + 1, target);
			if (null != target)
			{
				Engine.setFlag(28, true, task.flags);
				shiftMeter(1, task);
			}
		}
		// The thresholds for flags 26 and 28 are below 0, 50 and 100 for levels 2, 1 and 0.
		if ((level == 2 && roll < 0 || level == 1 && roll < 50 || level == 0 && roll < 100 || checkFlag(false, cur)) && !checkFlag(true, cur))
		{
			Engine.setFlag(26, true, task.flags);
			Engine.setFlag(28, true, task.flags);
		}
	}

	/**
	 * Each identity mode gets a child of a fixed type code. Mode 17 and the default case store it
	 * in slot 5, and the other listed modes use slot 2.
	 */
	public static void createChild(PlaybackTask node)
	{
		switch (node.identityMode)
		{
			case 17:
			{
				PlaybackTask child = new PlaybackTask(91);
				node.slots[5] = child;
				break;
			}
			case 32:
			{
				PlaybackTask child = new PlaybackTask(113);
				node.slots[2] = child;
				break;
			}
			case 46:
			{
				PlaybackTask child = new PlaybackTask((PlaybackTask) ((PlaybackTask) getSecondChild(Engine.getActive(Engine.getRoot())).slots[3]).slots[0], 7);
				node.slots[2] = child;
				break;
			}
			case 83:
			{
				PlaybackTask child = new PlaybackTask(81);
				node.slots[2] = child;
				break;
			}
			case 93:
			{
				PlaybackTask child = new PlaybackTask(201);
				node.slots[2] = child;
				break;
			}
			case 102:
			{
				PlaybackTask child = new PlaybackTask(getIntSlot0(2, node), 174);
				node.slots[2] = child;
				break;
			}
			case 127:
			{
				PlaybackTask child = new PlaybackTask(137);
				node.slots[2] = child;
				break;
			}
			case 148:
			{
				PlaybackTask child = new PlaybackTask((PlaybackTask) getFirstChild((PlaybackTask) getSecondChild(Engine.getActive(Engine.getRoot())).slots[3]).slots[0], 45);
				node.slots[2] = child;
				break;
			}
			case 196:
			{
				boolean first = (byte) node.level == 0;
				PlaybackTask child = new PlaybackTask(first, node.state != 0, 173);
				node.slots[2] = child;
				break;
			}
			default:
			{
				PlaybackTask child = new PlaybackTask(42);
				node.slots[5] = child;
			}
		}
	}

	/**
	 * Checks the cells that border the size by size square ending at (x, y): the rows y + 1 and y
	 * - size, and the columns x + 1 and x - size. A cell that is occupied but unmarked gets
	 * marked, and a cell that is marked but unoccupied gets cleared. Recursion with size 1
	 * continues only from a cell that changed. Example: size 2 at (5, 5) checks (5,6), (4,6),
	 * (5,3), (4,3), (6,5), (6,4), (3,5) and (3,4).
	 */
	public static void propagateFill(int x, int y, int size, PlaybackTask node)
	{
		int i = 0;
		while (i < size)
		{
			int cx = x - i;
			int cy = y + 1;
			boolean occupied = Engine.isOccupied(cx, cy, node);
			boolean marked = Engine.isMarked(cx, cy, node);
			if (occupied && !marked)
			{
				Engine.mark((byte) 3, cx, cy, true, node);
				propagateFill(cx, cy, 1, node);
			}
			else if (!occupied && marked)
			{
				Engine.clearAt((PlaybackTask) node.slots[6], cx, cy);
				propagateFill(cx, cy, 1, node);
			}
			cx = x - i;
			cy = y - size;
			occupied = Engine.isOccupied(cx, cy, node);
			marked = Engine.isMarked(cx, cy, node);
			if (occupied && !marked)
			{
				Engine.mark((byte) 3, cx, cy, true, node);
				propagateFill(cx, cy, 1, node);
			}
			else if (!occupied && marked)
			{
				Engine.clearAt((PlaybackTask) node.slots[6], cx, cy);
				propagateFill(cx, cy, 1, node);
			}
			i = i + 1;
		}
		// The second loop covers the columns just right of and just left of the square.
		i = 0;
		while (i < size)
		{
			int cx = x + 1;
			int cy = y - i;
			boolean occupied = Engine.isOccupied(cx, cy, node);
			boolean marked = Engine.isMarked(cx, cy, node);
			if (occupied && !marked)
			{
				Engine.mark((byte) 3, cx, cy, true, node);
				propagateFill(cx, cy, 1, node);
			}
			else if (!occupied && marked)
			{
				Engine.clearAt((PlaybackTask) node.slots[6], cx, cy);
				propagateFill(cx, cy, 1, node);
			}
			cx = x - size;
			cy = y - i;
			occupied = Engine.isOccupied(cx, cy, node);
			marked = Engine.isMarked(cx, cy, node);
			if (occupied && !marked)
			{
				Engine.mark((byte) 3, cx, cy, true, node);
				propagateFill(cx, cy, 1, node);
			}
			else if (!occupied && marked)
			{
				Engine.clearAt((PlaybackTask) node.slots[6], cx, cy);
				propagateFill(cx, cy, 1, node);
			}
			i = i + 1;
		}
	}
}
