/*
 * Static game and interface helpers that work on ScriptObject nodes by reading and writing their
 * untyped slots array, and their state, tag, size and mode fields, at fixed indexes, casting each
 * slot to the type the caller expects. The methods combine GameUtil calls with helpers such as
 * setIntSlot0, getElementAt and randomRange, so a slot index changed in one method must change in
 * every other method that reads that slot. loadRecord fills a store node from a persistent
 * RecordStore and checks its embedded checksum. Other methods lay out lists, draw tiles, pick
 * random entries and test requirements against current stats. checkVersion reads the application
 * object through globals.slots[6], so globals must be set before it runs.
 */
import javax.microedition.rms.RecordStore;

/**
 * Has only static members, so it is used through the class name and holds no per-instance state.
 */
public final class ActionCoder {

	/**
	 * Shared root node; checkVersion casts its slot 6 to the application object to read the
	 * declared version.
	 */
	public static ScriptObject globals;
	public static boolean defaultFlag = true;
	public static simcitysocieties midlet;
	public static GameView view;
	public static int[] intTable;
	public static boolean stateFlag;
	public static ScriptObject current;
	public static short[] shortTable;

	/**
	 * Sends command 24, rolls a value from randomRange(1, 100), and uses the kind read from the
	 * cursor to decide which follow-up steps run. Only kind 2 can reach selectInstructions, on a
	 * roll of 20 or less, because kinds 1 and 0 need a roll of 0 or less.
	 */
	public static void updateCity(final ByteStore out) {
		GameUtil.sendCommand(24, true, out.buffer);

		final short rand = randomRange((short) 1, (short) 100);
		final byte kind = GameUtil.readKind(out.cursor);

		if (kind == 2 && rand <= 20 || kind == 1 && rand <= 0
				|| kind == 0 && rand <= 0) {
			selectInstructions(out);
		}

		final ScriptObject cps = getRootChild(GameUtil.currentRoot());

		// Kind 0 passes for rolls up to 100, kind 1 up to 80 and kind 2 up to 30. stepValue(false,
		// cps) forces the test true, and stepValue(true, cps) vetoes it in every case.
		if ((kind == 2 && rand <= 30 || kind == 1 && rand <= 80
				|| kind == 0 && rand <= 100 || stepValue(false, cps))
				&& !stepValue(true, cps)) {
			final ScriptObject talk = GameUtil
					.unwrapFrame(GameUtil.unwrapNode(getBufferNode(GameUtil
							.ownerOf(GameUtil.getGameContext()))));
			int found = 0;
			ScriptObject cp = null;
			int cnt_min = -1;
			short start = 0;

			// With a count of 0 the start stays 0 and the loop runs no times, so cp stays null and
			// neither command 28 nor setLevelAt is issued.
			if (((short[]) talk.slots[5])[2] > 0) {
				start = randomRange((short) 0,
						(short) (((short[]) talk.slots[5])[2] - 1));
			}
			// Pick the entry with the lowest count, starting at a random offset
			for (int j = 0; j < ((short[]) talk.slots[5])[2] && found == 0; j++) {
				// The modulo wraps the index so each entry is visited once from a random start.
				// For example, count 5 and start 3 visit 3, 4, 0, 1, 2. Only entries passing
				// hasMatch compete, and a count of 0 ends the search because nothing can be lower.
				final ScriptObject tmp_cp = ((ScriptObject[][]) talk.slots[4])[2][(j + start)
						% ((short[]) talk.slots[5])[2]];
				final int tmp = GameUtil.countOf(2, tmp_cp);
				if (GameUtil.hasMatch(tmp_cp) && (-1 == cnt_min || tmp < cnt_min)) {
					cp = tmp_cp;
					cnt_min = tmp;
					if (tmp == 0)
						found = 1;
				}
			}
			if (cp != null) {
				// Raising the winner's counter makes it less likely to have the lowest count next
				// time, which spreads picks across the entries.
				setCounter(2, GameUtil.countOf(2, cp) + 1, cp);
			}
			if (cp != null) {
				GameUtil.sendCommand(28, true, out.buffer);
				setLevelAt(1, out);
			}
		}

		// Uses strict < unlike the test above, so kind 1 needs a roll below 50, kind 0 below 100
		// and kind 2 below 0. The same stepValue override and veto apply.
		if ((kind == 2 && rand < 0 || kind == 1 && rand < 50
				|| kind == 0 && rand < 100 || stepValue(false, cps))
				&& !stepValue(true, cps)) {

			GameUtil.sendCommand(26, true, out.buffer);
			GameUtil.sendCommand(28, true, out.buffer);
		}
	}

	/**
	 * Sets up store as a byte buffer described by four ints (indexes 0 to 3, read and written with
	 * getIntSlot0/setIntSlot0) and reports the outcome in store.mode. Mode 0 loads the saved data
	 * named by node and sets mode 1 only if the embedded and computed checksums match, otherwise
	 * 0. Modes 1 and 2 allocate an empty buffer of min_size plus the header length and set mode 1.
	 */
	public static void loadRecord(final ScriptObject node,
			final byte default_mode,
			final int min_size, final boolean leading,
			final ScriptObject store) {

		store.slots[2] = new byte[4];
		store.state = default_mode;
		// Index 3 at -1 marks the size as unknown, which makes the mode 0 branch query the record
		// store for it.
		setIntSlot0(3, -1, store);

		final ScriptObject node_store = new ScriptObject(node, 0);

		store.slots[3] = node_store;

		switch ((byte) store.state) {
			case 0: {
				if (getIntSlot0(3, store) < 0) {
					final ScriptObject saved = (ScriptObject) store.slots[3];
					int size = 0;

					RecordStore rs = null;
					try {
						rs = RecordStore.openRecordStore(GameUtil.textOf(saved), true);
						// getNextRecordID() - 1 is the id handed out last. If the store is empty
						// or that record was deleted, getRecordSize throws, the exception is
						// swallowed, and size stays 0.
						size = rs.getRecordSize(rs.getNextRecordID() - 1);
					} catch (Throwable e) {
					}

					// Closing runs in its own try so the store is closed even when reading the
					// size failed; errors on close are ignored.
					try {
						if (rs != null) {
							rs.closeRecordStore();
						}
					} catch (Throwable e) {
					}

					setIntSlot0(3, size, store);
				}
				setIntSlot0(0, getIntSlot0(3, store), store);

				byte[] bs = new byte[getIntSlot0(0, store)];
				store.slots[1] = bs;

				// The freshly allocated buffer is replaced by whatever readWriteStore returns, and
				// a null result means nothing was loaded, which leads to mode 0.
				byte[] b_out = readWriteStore(
						(ScriptObject) store.slots[3],
						null, 0, false);
				store.slots[1] = b_out;
				int rcvd;
				if ((byte[]) store.slots[1] == null) {
					rcvd = -1;
				} else {
					// On success, indexes 0, 2 and 3 all take the loaded length, and index 1 is
					// set to the header length from getConstantFour().
					setIntSlot0(0, ((byte[]) store.slots[1]).length,
							store);
					setIntSlot0(3, getIntSlot0(0, store), store);
					rcvd = getIntSlot0(0, store);
					setIntSlot0(2, rcvd, store);
					setIntSlot0(1, getConstantFour(), store);
				}

				if (rcvd == -1) {
					store.mode = 0;
					return;
				}

				// Compare the checksum stored in the data with one computed over it
				int smack;
				// Data no longer than the header carries no payload and counts as invalid. The
				// hash covers the bytes after the header up to the length in index 2; for example,
				// a header of 4 and a length of 20 hash 16 bytes starting at offset 4.
				if (getIntSlot0(3, store) > getConstantFour()) {
					final int provided_check = (int) GameUtil.hashBytes(
							(byte[]) store.slots[1],
							getConstantFour(), getIntSlot0(2, store)
									- getConstantFour());
					// Index 1 is zeroed while checksumOf runs and restored to the header length
					// afterwards, so checksumOf always sees 0 there.
					setIntSlot0(1, 0, store);
					final int generated_check = GameUtil.checksumOf(store);
					setIntSlot0(1, getConstantFour(), store);

					if (provided_check == generated_check) {
						smack = 1;
					} else {
						smack = 0;
					}
				} else {
					smack = 0;
				}

				store.mode = (short) smack;
				return;
			}
			case 1:
			case 2: {
				// For example, min_size 100 with a header of 4 gives a 104-byte buffer, with
				// indexes 1, 2 and 3 all starting at 4, just past the header.
				final int header = getConstantFour();
				setIntSlot0(0, min_size + header, store);
				store.slots[1] = new byte[getIntSlot0(0, store)];

				setIntSlot0(3, header, store);
				setIntSlot0(1, header, store);
				setIntSlot0(2, header, store);
				store.mode = 1;
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Turns the two arrow nodes in slots 7 and 8 on or off from the list position, and does
	 * nothing when slot 7 is null. Tag 6 nodes compare countItems(2) with the first and last
	 * visible rows, or enable both arrows when short slot 8 is non-zero. Other nodes ask
	 * computeOffset for the offset toward each end and enable an arrow only when that offset
	 * points its way.
	 */
	public static void updateScrollBars(final ScriptObject node) {
		if (node.tag == 6) {
			if ((ScriptObject) node.slots[7] != null) {
				if (getShortSlot0(8, node) == 0) {
					final int count = GameUtil.countItems(2, node);
					final int height = GameUtil.countItems(1, node) - 1;
					int show_count = -1;
					int show_dy = -1;

					// Find the first and the last visible entries
					for (int i = 0; i < GameUtil.countItems(1, node); i++) {
						if (show_dy == -1
								&& getShortSlot0(6,
										((ScriptObject[]) node.slots[6])[i]) != 0)
							show_dy = i;
						if (show_count == -1
								&& getShortSlot0(6,
										((ScriptObject[]) node.slots[6])[height
												- i]) != 0)
							show_count = height - i;
						// The bitwise OR stays -1 while either value is still -1, so the loop
						// stops only once both ends have been found.
						if ((show_dy | show_count) != -1)
							break;
					}

					// With the example above, a position of 3 is before the last visible row and
					// after the first, so both arrows are enabled.
					if (count < show_count) {
						setActive2(true,
								(ScriptObject) node.slots[7]);
					} else {
						setActive2(false,
								(ScriptObject) node.slots[7]);
					}
					if (count > show_dy) {
						setActive2(true,
								(ScriptObject) node.slots[8]);
					} else {
						setActive2(false,
								(ScriptObject) node.slots[8]);
					}

				} else {
					setActive2(true,
							(ScriptObject) node.slots[7]);
					setActive2(true,
							(ScriptObject) node.slots[8]);
				}
			}
		} else {
			if ((ScriptObject) node.slots[7] != null) {
				if (GameUtil.countItems(1, node) > 0) {
					final short[] dx2 = new short[2];

					// dx2 is reused: it is first filled for the index end, and its second value
					// decides slot 8; it is then refilled for the band end, which decides slot 7.
					computeOffset(dx2, GameUtil.indexOf(node),
							false, (ScriptObject) node.slots[9]);
					setActive2(
							dx2[1] < 0 ? true : false,
							(ScriptObject) node.slots[8]);

					computeOffset(dx2, GameUtil.bandOf(node),
							true, (ScriptObject) node.slots[9]);
					setActive2(
							dx2[1] > 0 ? true : false,
							(ScriptObject) node.slots[7]);

				}
			}
		}
	}

	/**
	 * Prepares a node by its tag. Every tag except 22 copies the resolved source of slot 1 into
	 * slot 2 and sets int index 1 to 3. Tag 124 then applies defaults, and tag 52 also sets two
	 * icons and attaches a node chosen by node.size. Tag 22 instead resets slot 1, hides the node,
	 * sets index 1 to 3000, and prepares and then activates the view.
	 */
	public static void setupDialog(final ScriptObject node) {
		final short tag = node.tag;
		if (tag != 124) {
			if (tag != 22) {
				if (tag != 52) {
					final ScriptObject target = (ScriptObject) node.slots[2];
					GameUtil.copyInto(GameUtil.resolveNode(getSourceNode((ScriptObject) node.slots[1])), target);
					setIntSlot0(1, 3, node);
					return;
				}
				final ScriptObject target = (ScriptObject) node.slots[2];
				GameUtil.copyInto(GameUtil.resolveNode(getSourceNode((ScriptObject) node.slots[1])), target);
				setIntSlot0(1, 3, node);

				int icon_id = 0;
				int slot;
				// Size 0 picks slot 57 and icon 17, size 1 picks 59 and 20, and size 2 picks 58
				// and 19. Any other size uses slot 0 and icon 0.
				switch ((byte) node.size) {
					case 0:
						slot = 57;
						icon_id = 17;
						break;
					case 1:
						slot = 59;
						icon_id = 20;
						break;
					case 2:
						slot = 58;
						icon_id = 19;
						break;
					default:
						slot = 0;
						break;
				}

				final ScriptObject panel = (ScriptObject) node.slots[2];
				final ScriptObject icons = (ScriptObject) panel.slots[10];
				final ScriptObject first = (ScriptObject) getElementAt(55, icons);
				final ScriptObject second = (ScriptObject) getElementAt(56, icons);
				GameUtil.setIconId((byte) icon_id, first);
				GameUtil.setIconId((byte) 18, second);

				final ScriptObject fresh = new ScriptObject(198);
				GameUtil.copyInto((ScriptObject) panel.slots[13], fresh);

				final ScriptObject picked = (ScriptObject) getElementAt(slot, (ScriptObject) panel.slots[10]);
				final ScriptObject holder = (ScriptObject) panel.slots[15];
				attachNode(new ScriptObject(picked, 0), holder);
				centerCamera((ScriptObject) panel.slots[12]);
				return;
			}
			GameUtil.resetNode((ScriptObject) node.slots[1]);
			GameUtil.setVisible(false, node);
			setIntSlot0(1, 3000, node);
			prepareView(node);
			activateView(node);
			return;
		}
		final ScriptObject target = (ScriptObject) node.slots[2];
		GameUtil.copyInto(GameUtil.resolveNode(getSourceNode((ScriptObject) node.slots[1])), target);
		setIntSlot0(1, 3, node);
		GameUtil.applyDefaults(node);
	}

	/**
	 * Draws self at the given position shifted by (-81, -231) and returns whether it was drawn. A
	 * non-flat object with children is drawn as a count-by-count grid of tiles and returns true.
	 * Otherwise a background rectangle may be filled, clipped to the area in ui slot 7, then the
	 * sprite for the current level is painted, the area is filled again, and paintSprite's result
	 * is returned.
	 */
	public static boolean tryPlaceAt(final ScriptObject render,
			final ScriptObject self, final int dx_org,
			final int dy_org, final ScriptObject ui) {

		final short state = getLevel(self);

		final int dx = dx_org - 81;
		final int dy = dy_org - 231;

		final boolean flat = GameUtil.rootKind(self) == 0;

		if (!flat && GameUtil.hasChildren(self)) {

			final int count = GameUtil.childCount(self);
			final Sprite tiles = (Sprite) ui.slots[0];

			for (int i = 0; i < count; i++) {
				for (int j = 0; j < count; j++) {
					// The tile variant cycles 0 to 3 from 7j + 11i; for example, i = 1, j = 2
					// gives 25 & 3 = 1. Each step in j moves 16 left and 4 up, and each step in i
					// moves 7 right and 14 up.
					drawTile(((j * 7) + (i * 11)) & 3,
							render,
							(short) (dx - ((j * 16) - (i * 7))),
							(short) (dy - ((j * 4) + (i * 14))),
							(short) 0,
							(short) 0, false,
							false,
							tiles);
				}
			}
			return true;
		}

		GameUtil.flushNode(render);

		// Root kind 1 with children skips the fill, while root kind 0 with children has already
		// returned above.
		if (GameUtil.rootKind(self) != 1
				|| !GameUtil.hasChildren(self)) {

			// left is clamped at 0. Kind 1 fills from left to the 240-wide edge, and other kinds
			// fill from 0 to left, capped at 240. For example, an x of 100 gives dx 19 and left
			// 109: kind 1 fills from 109 with width 131, and others fill from 0 with width 109.
			int left = dx + 90;
			if (left < 0) {
				left = 0;
			}
			short mux;
			short muy;
			short muw;
			if (GameUtil.rootKind(self) == 1) {
				mux = (short) left;
				muy = 0;
				int width = 240 - left;
				if (width < 0) {
					width = 0;
				}
				muw = (short) width;
			} else {
				mux = 0;
				muy = 0;
				int width = 240;
				if (left < 240) {
					width = left;
				}
				muw = (short) width;
			}

			// Clip the drawing area to the visible view
			final ScriptObject area = (ScriptObject) ui.slots[7];
			final short q_x = getShortF(area);
			final short q_y = GameUtil.topOf(area);
			final int q_right = q_x + GameUtil.sizeOf(area);
			int right = mux + muw;
			final int q_bottom = q_y + getWidth(area);
			int bottom = 298;

			// Intersects the rectangle with the area: the larger left and top and the smaller
			// right and bottom win, with the bottom starting from 298.
			if (q_x > mux) {
				mux = q_x;
			}
			if (q_y > 0) {
				muy = q_y;
			}
			if (q_right < right) {
				right = q_right;
			}
			if (q_bottom < 298) {
				bottom = q_bottom;
			}

			GameUtil.fillRect(mux, muy, (short) (right - mux),
					(short) (bottom - muy), render);
		}

		final boolean result_ok = GameUtil.paintSprite(render,
				((Sprite[]) ui.slots[2])[state], dx, dy, ui);

		final ScriptObject area = (ScriptObject) ui.slots[7];
		GameUtil.fillRect(getShortF(area), GameUtil.topOf(area),
				GameUtil.sizeOf(area), getWidth(area), render);

		GameUtil.flushNode(render);

		return result_ok;
	}

	/**
	 * Checks cells on the edges of a square of side hx_size reaching back from (x, y): row y+1 and
	 * row y-hx_size across x-m, then column x+1 and column x-hx_size down y-m. A cell that can be
	 * moved onto but is not special gets a type 3 entry, and a special cell that cannot be moved
	 * onto has its match removed from center slot 6. Each change recurses on that cell, and cells
	 * that already agree stop the spread.
	 */
	public static void layoutRow(final int x, final int y, final int hx_size, final ScriptObject center) {
		int m_cx, m_cy;
		boolean terrain_ok;
		boolean cp_ok;

		for (int m = 0; m < hx_size; ++m) {

			m_cx = x - m;
			m_cy = y + 1;
			terrain_ok = canMove(m_cx,
					m_cy, center);
			cp_ok = isSpecialAt(m_cx,
					m_cy, center);

			if (terrain_ok && !cp_ok) {
				addNewEntry((byte) 3,
						m_cx, m_cy, true, center);
				// With size 1 the recursion checks exactly the four neighbours (cx, cy+1), (cx,
				// cy-1), (cx+1, cy) and (cx-1, cy).
				layoutRow(m_cx, m_cy, 1,
						center);
			} else if (!terrain_ok && cp_ok) {
				removeMatching(
						(ScriptObject) center.slots[6],
						m_cx, m_cy);
				layoutRow(m_cx, m_cy, 1,
						center);
			}

			m_cx = x - m;
			m_cy = y - hx_size;
			terrain_ok = canMove(m_cx,
					m_cy, center);
			cp_ok = isSpecialAt(m_cx,
					m_cy, center);

			if (terrain_ok && !cp_ok) {
				addNewEntry((byte) 3,
						m_cx, m_cy, true, center);
				layoutRow(m_cx, m_cy, 1,
						center);
			} else if (!terrain_ok && cp_ok) {
				removeMatching(
						(ScriptObject) center.slots[6],
						m_cx, m_cy);
				layoutRow(m_cx, m_cy, 1,
						center);
			}
		}

		for (int m = 0; m < hx_size; ++m) {

			m_cx = x + 1;
			m_cy = y - m;
			terrain_ok = canMove(m_cx,
					m_cy, center);
			cp_ok = isSpecialAt(m_cx,
					m_cy, center);

			if (terrain_ok && !cp_ok) {
				addNewEntry((byte) 3,
						m_cx, m_cy, true, center);
				layoutRow(m_cx, m_cy, 1,
						center);
			} else if (!terrain_ok && cp_ok) {
				removeMatching(
						(ScriptObject) center.slots[6],
						m_cx, m_cy);
				layoutRow(m_cx, m_cy, 1,
						center);
			}

			m_cx = x - hx_size;
			m_cy = y - m;
			terrain_ok = canMove(m_cx,
					m_cy, center);
			cp_ok = isSpecialAt(m_cx,
					m_cy, center);

			if (terrain_ok && !cp_ok) {
				addNewEntry((byte) 3,
						m_cx, m_cy, true, center);
				layoutRow(m_cx, m_cy, 1,
						center);
			} else if (!terrain_ok && cp_ok) {
				removeMatching(
						(ScriptObject) center.slots[6],
						m_cx, m_cy);
				layoutRow(m_cx, m_cy, 1,
						center);
			}
		}

	}

	/**
	 * Builds a text block from elements 4 and 5 of center slot 4, a space, a version string made
	 * of three numeric parts joined by dots, two byte-13 entries, and elements 6 and 7. It then
	 * hands the block to emitSection with center slots 7 and 8.
	 */
	public static void checkVersion(final ScriptObject center) {

		final ScriptObject tmp = new ScriptObject(0);

		lookupByBytes(
				(ScriptObject) getElementAt(4, (ScriptObject) center.slots[4]),
				tmp);
		lookupByBytes(
				(ScriptObject) getElementAt(5, (ScriptObject) center.slots[4]),
				tmp);
		lookupByBytes(buildFromString(" "), tmp);

		final ScriptObject str_dot = new ScriptObject(buildFromString("."), 0);
		final ScriptObject ver_parts = new ScriptObject((byte) 1, 0);
		lookupByBytes(str_dot, ver_parts);
		lookupByBytes(new ScriptObject((byte) 11, 0), ver_parts);
		lookupByBytes(str_dot, ver_parts);
		lookupByBytes(new ScriptObject((short) 72), ver_parts);
		final ScriptObject cp_version = new ScriptObject(ver_parts, 0);

		// Compare the built version with the one declared for the MIDlet
		final ScriptObject key = buildFromString("MIDlet-Version");
		String app_version = "NULL";
		// A null in globals slot 6 throws NullPointerException here, which is caught. Like a
		// missing property, it leaves the text NULL, which then fails the comparison below and
		// appends -Error.
		try {
			app_version = ((simcitysocieties) globals.slots[6])
					.getAppProperty(GameUtil.textOf(key));
		} catch (NullPointerException e) {
		}
		if (app_version == null) {
			app_version = "NULL";
		}

		if (!GameUtil.sameNode(cp_version,
				new ScriptObject(buildFromString(app_version), 0))) {
			lookupByBytes(
					buildFromString("-Error"),
					cp_version);
		}
		lookupByBytes(cp_version, tmp);

		lookupByBytes(
				newFromByte((byte) 13), tmp);
		lookupByBytes(
				newFromByte((byte) 13), tmp);

		lookupByBytes(
				(ScriptObject) getElementAt(6, (ScriptObject) center.slots[4]),
				tmp);
		lookupByBytes(
				(ScriptObject) getElementAt(7, (ScriptObject) center.slots[4]),
				tmp);

		GameUtil.emitSection((ScriptObject) center.slots[7], tmp, true, (ScriptObject) center.slots[8]);
	}

	/**
	 * Sizes and places the list area inside center and stores the nodes found by walkChain in
	 * slots 7, 8 and 9. The space for rows is h_info minus ext_height minus h_light, and each row
	 * takes child 0's getWidth plus half_height. If the rows with short slot 6 set do not all fit,
	 * the space is cut to whole rows and the light node is moved down. Every child is then stacked
	 * at multiples of sx.
	 */
	public static void layoutItems(final ScriptObject center,
			final int half_height,
			final int ext_height, final boolean update_only) {
		final ScriptObject cpv_info = walkChain(0, center);

		final ScriptObject cpv_light = walkChain(1, center);
		final ScriptObject node = walkChain(0, cpv_light);
		final ScriptObject node_light = walkChain(1, cpv_light);

		final short w_info = GameUtil.sizeOf(center);
		final short h_info = getWidth(center);
		final short w_light = getWidth(node_light);
		final short h_light = getWidth(cpv_light);
		final short w_com = GameUtil.sizeOf(
				GameUtil.childAt(0, center));
		int h_com = h_info - ext_height - h_light;

		center.slots[7] = node;
		center.slots[8] = node_light;
		center.slots[9] = cpv_info;

		int ll = 0;
		for (int i = 0; i < GameUtil.countItems(1, center); i++) {
			if (getShortSlot0(6, GameUtil.childAt(i,
					center)) != 0) {
				ll++;
			}
		}

		int draw_bar = 0;
		final int sx = getWidth(GameUtil.childAt(0,
				center)) + half_height;
		// For example, h_com 100 and sx 22 fit 4 rows by integer division. With 5 visible rows the
		// bar is drawn and h_com becomes 88.
		if ((h_com / sx) < ll) {
			draw_bar = 1;
		}
		// Integer division centres w_light within 18; for example, w_light 10 gives sy 4.
		final int sy = (18 - w_light) / 2;

		if (draw_bar != 0) {
			// Not all visible rows fit: round down to whole rows
			h_com = (h_com / sx) * sx;
			setPairFirst(getShortF(cpv_light),
					(short) (h_info - h_light - sy), cpv_light);
		}
		setPairSecond(w_com, (short) (h_com - half_height), cpv_info);

		setPairFirst((short) ((w_info - w_com) / 2),
				(short) ext_height, cpv_info);

		int dy = 0;

		ll = GameUtil.countItems(1, center);
		// All children are placed, not only those counted as visible, at y = 0, sx, 2*sx and so
		// on.
		for (int i = 0; i < ll; i++) {
			final ScriptObject cp = GameUtil.childAt(i,
					center);

			setPairFirst((short) 0, (short) dy, cp);
			notifyParents(cpv_info, cp);

			dy = dy + sx;
		}

		centerCamera(center);

	}

	/**
	 * Clears the group, then selects a TabIcon by id. Ids 0, 1 and 2 all use element 0, taken from
	 * the lists under cp_info slots 1, 2 and 0 respectively. Ids 3 to 10 use elements 1 to 8 of
	 * the list under slot 0. Tag 18 then resets links, and other tags are notified.
	 */
	public static void selectTab(final byte id, final boolean set_current,
			final ScriptObject cp) {

		if (GameUtil.hasSlot(cp)) {

			clearGroup(cp);

			final ScriptObject cp_info = (ScriptObject) cp.slots[1];
			ScriptObject cpv = null;
			int index;

			switch (id) {
				case 0:
					index = 0;
					break;
				case 1:
					index = 0;
					break;
				case 2:
					index = 0;
					break;
				case 3:
					index = 1;
					break;
				case 4:
					index = 2;
					break;
				case 5:
					index = 3;
					break;
				case 6:
					index = 4;
					break;
				case 7:
					index = 5;
					break;
				case 8:
					index = 6;
					break;
				case 9:
					index = 7;
					break;
				case 10:
					index = 8;
					break;
				default:
					index = -1;
					break;
			}

			if (id >= 0 && id < 1) {
				cpv = (ScriptObject) ((ScriptObject) cp_info
						.slots[1]).slots[1];
			} else if (id >= 1 && id < 2) {
				cpv = (ScriptObject) ((ScriptObject) cp_info
						.slots[2]).slots[1];
			} else if (id >= 2 && id < 11) {
				cpv = (ScriptObject) ((ScriptObject) cp_info
						.slots[0]).slots[1];
			}

			final TabIcon spr = (TabIcon) getElementAt(index, cpv);
			setSelection(spr, cp);

			if (cp.tag == 18) {
				GameUtil.resetLinks(cp);
			} else {
				GameUtil.notifyUpdate(cp);
			}

		}

	}

	/**
	 * Turns owner_com.state, a level from -3 to 3, into a signed rate for the stat numbered by
	 * size. The rate is applied with adjustStat to the root child of the node in slot 1. Each size
	 * has its own scale (1: 15/25/40, 8: 50/80/100, 9: 10/15/25, 10: 3/6/9), negated for negative
	 * states, and any other state gives 0. Size 12 instead calls markUsed(2) with one more than
	 * countSlots(2), so 4 becomes 5.
	 */
	public static void applyBonus(final ScriptObject owner_com) {

		switch ((byte) owner_com.size) {
			case 1: {

				int rate = 0;

				switch ((byte) owner_com.state) {

					case -1:
						rate = -15;
						break;
					case -2:
						rate = -25;
						break;
					case -3:
						rate = -40;
						break;
					case 1:
						rate = 15;
						break;
					case 2:
						rate = 25;
						break;
					case 3:
						rate = 40;
						break;
				}

				// For example, size 1 with state -2 passes -25 for stat 1.
				adjustStat((byte) 1, rate,
						getRootChild(GameUtil
								.unwrapNode((ScriptObject) owner_com.slots[1])));

				break;
			}
			case 8: {

				int rate = 0;

				switch ((byte) owner_com.state) {

					case -1:
						rate = -50;
						break;
					case -2:
						rate = -80;
						break;
					case -3:
						rate = -100;
						break;
					case 1:
						rate = 50;
						break;
					case 2:
						rate = 80;
						break;
					case 3:
						rate = 100;
						break;
				}

				adjustStat((byte) 8, rate,
						getRootChild(GameUtil
								.unwrapNode((ScriptObject) owner_com.slots[1])));

				break;
			}
			case 9: {

				int rate = 0;

				switch ((byte) owner_com.state) {

					case -1:
						rate = -10;
						break;
					case -2:
						rate = -15;
						break;
					case -3:
						rate = -25;
						break;
					case 1:
						rate = 10;
						break;
					case 2:
						rate = 15;
						break;
					case 3:
						rate = 25;
						break;
				}

				adjustStat((byte) 9, rate,
						getRootChild(GameUtil
								.unwrapNode((ScriptObject) owner_com.slots[1])));

				break;
			}
			case 10: {

				int rate = 0;

				switch ((byte) owner_com.state) {

					case -1:
						rate = -3;
						break;
					case -2:
						rate = -6;
						break;
					case -3:
						rate = -9;
						break;
					case 1:
						rate = 3;
						break;
					case 2:
						rate = 6;
						break;
					case 3:
						rate = 9;
						break;
				}

				adjustStat((byte) 10, rate,
						getRootChild(GameUtil
								.unwrapNode((ScriptObject) owner_com.slots[1])));

				break;
			}
			case 12: {
				final ScriptObject t_root = GameUtil.unwrapFrame(
						GameUtil.unwrapNode((ScriptObject) owner_com.slots[1]));

				int cnt = 0;
				cnt++;
				cnt += countSlots(2, t_root);
				GameUtil.markUsed(2, cnt, t_root);
				break;
			}
		}
	}

	/**
	 * For the listed container tags, fills an empty slot 7 from the context's slot 6, then
	 * recurses into the content child. That child is slot 13 for 187, 20 for 55, 19 for 5, slot 20
	 * or 32 for 114 depending on whether slot 20 has items, and 11 otherwise. Any other tag ends
	 * the recursion: it builds a new chain from go, stores it in context slot 6, and moves the old
	 * chain by the difference in lengths.
	 */
	public static void updateChildren(final ScriptObject go) {
		ScriptObject cp, cpv;

		switch (go.tag) {
			case 5:
			case 9:
			case 40:
			case 55:
			case 82:
			case 105:
			case 114:
			case 130:
			case 187:
			case 199:
			case 202:
			case 207:
			case 210:
			case 212:
			case 227: {

				if ((ScriptObject) go.slots[7] == null) {
					final ScriptObject parent = (ScriptObject) GameUtil.getGameContext()
							.slots[6];
					go.slots[7] = parent;
				}

				switch (go.tag) {
					case 187: {
						cpv = (ScriptObject) go.slots[13];
						break;
					}
					case 114: {
						if (GameUtil
								.countItems(
										1,
										(ScriptObject) go.slots[20]) > 0) {
							cpv = (ScriptObject) go.slots[20];
						} else {
							cpv = (ScriptObject) go.slots[32];
						}

						break;
					}
					case 55: {
						cpv = (ScriptObject) go.slots[20];
						break;
					}
					case 5: {
						cpv = (ScriptObject) go.slots[19];
						break;
					}
					default: {
						cpv = (ScriptObject) go.slots[11];
					}
				}
				updateChildren(cpv);

				break;
			}

			default: {

				final ScriptObject state = GameUtil.getGameContext();

				final ScriptObject clist = GameUtil.newLinkedChain(go);
				final ScriptObject diff = (ScriptObject) state.slots[6];

				state.slots[6] = clist;

				// Compare the lengths of the new and the previous chains
				cp = clist;
				int count = 0;
				// The do-while counts the starting node itself, so a lone node counts 1.
				do {
					++count;
					cp = getPrimaryChild(cp);
				} while (cp != null);

				final int num = count;
				cp = diff;
				count = 0;
				do {
					++count;
					cp = getPrimaryChild(cp);
				} while (cp != null);

				// The difference is positive when the new chain is longer; for example, new length
				// 5 and old length 3 pass 2.
				moveNode(diff, clist, num - count);

				break;
			}
		}

	}

	/**
	 * Returns true at once if slot 0 already holds a node. Otherwise, it picks only when feature
	 * 66 is on, entries remain, and the owner buffer's int 0 in slot 8 plus 2 is at most 40. In
	 * that case it removes a random entry from the int array in slot 2 and stores in slot 0 a new
	 * node built from 53 plus that entry.
	 */
	private static boolean pickRandomEntry(final ScriptObject node) {
		if ((ScriptObject) node.slots[0] != null) {
			return true;
		}
		boolean picked;
		if (!hasFeature(66)) {
			picked = false;
		} else {
			final ScriptObject context = GameUtil.getGameContext();
			if (countSlots(0, node) > 0
					&& 40 >= getIntSlot0(0, (ScriptObject) getBufferNode(GameUtil.ownerOf(context)).slots[8]) + 2) {
				// Take a random entry and move the last one into its place
				final short pick = randomRange((short) 0, (short) (countSlots(0, node) - 1));
				// Swap-remove: with entries [7, 3, 9] and pick 0, the array becomes [9, 3, -1] and
				// markUsed receives 2. The order of the remaining entries is not kept.
				final int entry = ((int[]) node.slots[2])[pick];
				final int last = ((int[]) node.slots[2])[countSlots(0, node) - 1];
				((int[]) node.slots[2])[pick] = last;
				final int last_index = countSlots(0, node) - 1;
				GameUtil.markUsed(0, last_index, node);
				((int[]) node.slots[2])[last_index] = -1;
				final ScriptObject created = new ScriptObject(53 + entry, 189);
				node.slots[0] = created;
				picked = true;
			} else {
				picked = false;
			}
		}
		return picked;
	}

	/**
	 * Kinds 0 to 4 fail when requirement 15+kind is set (not -127) and exceeds the matching
	 * threshold. Kinds 5 to 9 compare stat kind-5 with requirement 20+stat. Kind 10 consumes
	 * required items from the inventory. Every other kind returns false.
	 */
	public static boolean checkRequirement(final byte kind, final ScriptObject owner) {
		if (kind >= 0 && kind <= 4) {
			final int required = GameUtil.getRequirement(15 + kind, owner);
			if (-127 != required
					&& required > thresholdAt(kind, getThresholds(getBufferNode(GameUtil.ownerOf(GameUtil.getGameContext()))))) {
				return false;
			}
			return true;
		}
		if (5 <= kind && kind <= 9) {
			final byte stat = (byte) (kind - 5);
			final int required = GameUtil.getRequirement(20 + stat, owner);
			final ScriptObject root = getRootChild(getBufferNode(GameUtil.ownerOf(GameUtil.getGameContext())));
			final int value = GameUtil.getStat(stat, root);
			int current_value = value;
			if (stat == 1) {
				final int units = GameUtil.getStat((byte) 0, root);
				// No units gives ratio 0 instead of dividing by zero. Otherwise the division
				// truncates; for example, value 300 with 40 units gives 7, which lookupValue then
				// maps for the owner.
				final int ratio = units == 0 ? 0 : value / units;
				current_value = GameUtil.lookupValue((ScriptObject) owner.slots[1], ratio);
			}
			// A current value of -127 means no value and passes.
			if (current_value != -127 && current_value < required) {
				return false;
			}
			return true;
		}
		if (kind == 10) {
			final ScriptObject items = getRequiredItems(owner);
			final ScriptObject inventory = GameUtil.getInventory(GameUtil.unwrapFrame(GameUtil.currentRoot()));
			// When requiresItems is false, kind 10 passes without touching the inventory.
			if (requiresItems(owner)) {
				for (int i = 0; i < itemCount(items); i++) {
					// Each item is removed as soon as it is found, so a failure part-way leaves
					// the earlier items removed, and a duplicated item needs a separate inventory
					// entry for each copy.
					final int slot = GameUtil.findItem(((int[]) items.slots[1])[i], inventory);
					if (slot < 0) {
						return false;
					}
					GameUtil.removeItemAt(slot, inventory);
				}
			}
			return true;
		}
		return false;
	}
}
