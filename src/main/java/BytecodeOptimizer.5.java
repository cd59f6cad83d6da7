public final class BytecodeOptimizer {
    public static short[] shortBuffer;
    public static int[]                 counters2;
    public static int[]                 slotCounts;
    public static int          depth;
    public static boolean      dirty;
    public static Record pending;
    public static simcitysocieties midlet;
    public static Object        lock;
    public static Record activeObject;
    public static simcitysocieties app;
    public static Renderer canvas;
    public static boolean enabled = true;
    public static Record root;

    // ------------------------------------------------------------------
    // State flag (type code 0xA6 wrapper)
    // ------------------------------------------------------------------

    /**
     * Sets the {@code active} state of a node and resizes its first frame
     * when the state changes.
     *
     * @param active {@code true} to activate, {@code false} to deactivate.
     * @param node   target node.
     */
    public static void setStateFlag ( boolean active, Record node) {
        if (node.typeCode != 166) {
            // Activation is only allowed while the low byte of field 6 is 4. Deactivation is
            // always allowed.
            if (active && (byte) getShort0(6,node) != 4) {
                return;
            }
            // Nothing is resized unless field 5 actually changes.
            if ((active ? 1 : 0) != getShort0(5,node)) {
                Record childNode = ScriptRunner.getFrame(((Record[]) node.slots[7])[0]);
                setShort0(5,(short)(active ? 1 : 0),node);
                short x = getBShort(childNode);
                short width = getCShort(childNode);
                short textAreaHeight = ScriptRunner.getWidth(childNode);
                short y = getF2Short(childNode);
                // The new height is 17 when active and 53 when inactive. The position is moved so
                // that y plus the getCShort value stays fixed. For example, 100 + 53 - 17 = 136
                // when going active.
                short prefHeight = (short)(active ? 17 : 53);
                setLevel(textAreaHeight, prefHeight, childNode);
                ScriptRunner.setPosition(x, (short)(y + width - prefHeight), childNode);
                setShort0(1,(short)(active ? 1 : 0),childNode);
            }
        } else {
            // Propagate to the inner node and recalculate.
            setStateFlag(active, (Record)node.slots[1]);
            ScriptRunner.relayout(node);
            updateZoneStatus((Record)node.slots[2]);
            if (!active) {
                ScriptRunner.setInt(1,30000,node);
            }
        }
    }

    /**
     * Writes the ids that make up {@code opcode} into {@code output}.
     *
     * @param opcode opcode to expand.
     * @param output destination array for the resulting ids.
     * @return number of ids written to {@code output}.
     */
    public static int encodeOpcode ( int opcode, int[] output, Record node) {
        int start = 0;
        int count;
        switch (opcode) {
            case 29:
                count = 1;
                output[0] = 48;
                break;

            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 41:
            case 44:
            case 56:
            case 57:
            case 58:
                output[0] = 59;
                output[1] = 61;
                count = 3;
                output[2] = 48;
                break;

            case 39:
                output[0] = 59;
                output[1] = 79;
                output[2] = 49;
                output[3] = 52;
                count = 5;
                output[4] = 1;
                break;

            case 40:
                output[0] = 59;
                count = 2;
                output[1] = 60;
                break;

            case 43:
                output[0] = 42;
                output[1] = 1;
                output[2] = 59;
                output[3] = 49;
                start = 5;
                output[4] = 8;
                // falls through: the shared tail follows the first five ids
            case 54: {
                int pos = start;
                output[pos++] = 59;
                output[pos++] = 79;
                output[pos++] = 49;
                output[pos++] = 52;
                count = pos;
                break;
            }

            case 45:
            case 46:
                output[0] = 59;
                count = 2;
                output[1] = 79;
                break;

            case 47:
                count = 1;
                output[0] = 52;
                break;

            case 48:
            case 49:
                count = 1;
                output[0] = 47;
                break;

            case 50:
                output[0] = 49;
                count = 2;
                output[1] = 54;
                break;

            case 51:
                output[0] = 54;
                count = 2;
                output[1] = 79;
                break;

            case 53:
                output[0] = 54;
                count = 2;
                output[1] = 79;
                break;

            case 55:
                output[0] = 59;
                output[1] = 79;
                output[2] = 49;
                output[3] = 52;
                count = 5;
                output[4] = 1;
                break;

            case 59:
                count = 1;
                output[0] = 30;
                break;

            case 61:
                count = 1;
                output[0] = 60;
                break;

            case 79:
                count = 1;
                output[0] = 60;
                break;

            // Opcodes with no case and outside 71-78 write nothing and return 0.
            default: {
                // Opcodes 71-78 share a single id.
                int found = 0;
                if (71 <= opcode && opcode <= 78) {
                    found = 1;
                    output[0] = 62;
                }
                return found;
            }
        }
        return count;
    }
    // ------------------------------------------------------------------
    // Visibility recalculation
    // ------------------------------------------------------------------

    /**
     * Shows the records in slots 7 and 8 only when one of the two computed
     * offsets is non-zero.
     *
     * @param node target node.
     */
    public static void recalcVisibility ( Record node) {
        if ((Record)node.slots[7] != null) {
            // The two records are shown only when value 1 is positive and at least one anchor
            // yields a non-zero offset. When slot 7 is null, slot 8 is left as it is.
            boolean flag = false;
            if (ScriptRunner.getValue(1,node) > 0) {
                short[] bounds = new short[2];
                computeOffset(bounds, ScriptRunner.getFirstAnchor(node),
                        false, (Record)node.slots[9]);
                boolean boundarySet1 = (bounds[0] == 0 && bounds[1] == 0);
                computeOffset(bounds, ScriptRunner.getSecondAnchor(node),
                        true, (Record)node.slots[9]);
                boolean boundarySet2 = (bounds[0] == 0 && bounds[1] == 0);
                flag = !(boundarySet1 && boundarySet2);
            }
            ScriptRunner.setVisible(flag, (Record)node.slots[7]);
            ScriptRunner.setVisible(flag, (Record)node.slots[8]);
        }
    }

    /**
     * Sets the mode of a node and applies the matching setting to the
     * record in slot 3.
     *
     * @param mode new mode value.
     * @param node target node.
     */
    public static void setMode (byte mode, Record node) {
        // A type 82 record only stores the mode as its phase.
        if (node.typeCode != 82) {
            Record target = (Record)node.slots[3];
            node.mode = mode;
            // The input is read for every mode but only used by mode 3.
            Record input = getInput((Record)node.slots[5]);
            switch (mode) {
                case 1:
                    setMode3((byte)5, target);
                    break;

                case 2:
                    setMode3((byte)0, target);
                    break;

                case 3: {
                    // The choice is style 2 with phase 3, or style 1 with phase 7.
                    boolean horizontal = isType1((Record)input.slots[1]);
                    ScriptRunner.setStyle((byte)((horizontal ? 2 : 1)),(Record)target.slots[1]);
                    target.phase = (short)((horizontal ? 3 : 7));
                    break;
                }

                case 4:
                    setMode3((byte)1, target);
                    break;

                case 5:
                    setMode3((byte)4, target);
                    break;

                case 6:
                    setMode3((byte)2, target);
                    break;

                case 7:
                    setMode3((byte)3, target);
                    break;

                case 0:
                default:
                    break;
            }
        }
        else {
            node.phase = mode;
        }
    }

    /**
     * Selects the next candidate from the pool of candidates, starting at a
     * picked offset.
     *
     * @param ct cursor.
     * @return {@code true} if a valid candidate was found.
     */
    private static boolean selectNextCandidate ( Cursor ct) {
        // A cached selection is returned without searching again. While the pool is empty it stays
        // null, and every call searches again.
        if (ct.selected == null) {

            Record root = getOwner(ScriptRunner.getCurrent());
            Record best = null;
            short start = 0;
            if (((short[])root.slots[4])[2] > 0) {
                // The scan starts at a random index and wraps modulo the pool size, so each
                // candidate is tried at most once. With 5 candidates and start 3 the order is 3,
                // 4, 0, 1, 2.
                start = pickInRange((short)0, (short)(((short[])root.slots[4])[2] - 1));
            }

            for (int i = 0; i < ((short[])root.slots[4])[2] && best == null; i++) {
                Record _best = ((Record[][])root.slots[3])[2][(start + i) % ((short[])root.slots[4])[2]];
                boolean ok = ScriptRunner.isActive(_best) &&
                        computeValue2(_best) > ScriptRunner.getLimit(_best);
                if (ok) best = _best;
            }
            if (best != null) {
                // Field 1 of the chosen candidate is incremented once per selection.
                ScriptRunner.setInt2(1,getInt2(1,best) + 1,best);
            }
            ct.selected = best;
        }
        return ct.selected != null;
    }

    /**
     * Draws a single tile glyph at the computed screen position.
     *
     * @param target record the glyph is drawn for.
     * @param col tile column.
     * @param row tile row.
     * @param gx  horizontal pixel offset.
     * @param gy  vertical pixel offset.
     * @param md  model node containing the tile data.
     */
    private static void drawGlyph ( Record target, int col, int row, int gx, int gy, Record md) {
        // Each column step moves 8 right and 2 down, and each row step moves 4 left and 8 down.
        // Column 2, row 1 lands at (12, 12) before the offsets are subtracted.
        int x = col * 8 - row * 4 - gx;
        int y = col * 2 + row * 8 - gy;
        byte ch = getCellByte(col, row,
                (Record)md.slots[6]);
        int tile;
        // Categories 0-3 use the tile set of the same index. Any other category gives glyph -1 and
        // draws nothing.
        switch (ScriptRunner.getCategory(ch)) {
            case 0: tile = 0; break;
            case 1: tile = 1; break;
            case 2: tile = 2; break;
            case 3: tile = 3; break;
            default: tile = 5; break;
        }
        int glyph;
        if (0 == tile) {
            glyph = ch - 0;
        }
        else if (2 == tile) {
            // The default tile of category 2 is drawn as glyph 0.
            if (ScriptRunner.isDefaultTile(ch))
                ch = 28;
            glyph = ch - 28;
        }
        else if (3 == tile) {
            glyph = ch - 43;
        }
        else if (1 == tile) {
            glyph = ch - 30;
        }
        else {
            glyph = -1;
        }
        if (-1 != glyph) {
            emitTransformed(glyph, target, (short)x, (short)y,
                    (short)0, (short)0, false, false,
                    (Building)((Edge[])md.slots[4])[tile]);
        }
    }

    // ------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------

    /**
     * Updates the two indicator slots of {@code node} from the root record
     * and refreshes its frame state.
     *
     * @param node target node.
     */
    public static void layoutHeader ( Record node) {
        Record ws = (Record) getRoot().slots[20];
        Record field = ScriptRunner.getFieldRecord(getRoot());
        Record widget0 = (Record)takeSlot(0x02,
                (Record)node.slots[4]);
        ScriptRunner.setIndicator(widget0, hasActiveFlag(ws) ? 1 : 0,
                0xFFFFFFAE, false);
        ScriptRunner.refresh(field);
        Record widget1 = (Record)takeSlot(0x03,
                (Record)node.slots[4]);
        ScriptRunner.setIndicator(widget1, isEnabled(ws) ? 1 : 0,
                0xFFFFFFA4, false);
        resetState3(getOrCreateCache());
        short flag = getShort9(0,node);
        ScriptRunner.setFrameState((Record)node.slots[7], 0x07,
                0x0E, flag != 0);
        advanceSlot(node);
    }

    /**
     * Places the four rectangles of slot 2 inside the bounds of slot 1,
     * leaving room for an optional top bar and an optional bottom bar.
     *
     * @param node target node.
     */
    public static void layoutPanel ( Record node) {
        Record src = (Record)node.slots[1];
        short srcW = ScriptRunner.getWidth(src);
        // Top sub-range: header rectangle
        short sOffset = 0;
        if (node.phase != 0) {
            sOffset = 22;
            // The header is inset 12 on each side, hence a width of srcW - 24.
            setRect((short)12, (short)0,
                    (short)(srcW - 24), (short)22,
                    ((Record[])node.slots[2])[0]);
        }
        short srcH = getF2Short(src);
        // Bottom sub-range: footer rectangle
        short fOffset = 0;
        short fHeight = 0;
        short fX = 0;
        short fY = 0;
        if (node.state != 0) {
            fOffset = 44;
            fHeight = 16;
            // The footer is 44 wide and 16 high, centred horizontally on the bottom edge. With
            // srcW 120 it starts at x 38.
            fX = (short)((srcW - 44) / 2);
            fY = (short)(srcH - fHeight);
        }

        // Half the header height, so 11 when the header is shown and 0 otherwise.
        short hOffset = (short)(sOffset / 2);
        // Only the sum of the bar heights is halved, not the subtraction. With srcH 200 and both
        // bars set: 200 - (22 + 16) / 2 = 181.
        short hHeight = (short)(srcH - (sOffset + fHeight) / 2);
        // Rectangle 1 is always set and is zero-sized at (0,0) when there is no footer.
        setRect(fX, fY, (short)fOffset,
                (short)fHeight, ((Record[])node.slots[2])[1]);
        // Rectangles 2 and 3 always receive identical bounds.
        setRect((short)0, hOffset, srcW, hHeight,
                ((Record[])node.slots[2])[2]);
        setRect((short)0, hOffset, srcW, hHeight,
                ((Record[])node.slots[2])[3]);
    }

    // ------------------------------------------------------------------
    // Resource management
    // ------------------------------------------------------------------

    /**
     * Resets node state to its initial defaults, recursing into children.
     *
     * @param node root node to reset.
     */
    public static void resetNode ( Record node) {
        switch (node.typeCode) {
            case 0x48:
                ScriptRunner.setCounter(0x1,0,node);
                // The three child lists take their lengths from slot 4, entries 0-2.
                for (int t = 0; t < 3; t++) {
                    for (int i = 0; i < ((short[])node.slots[4])[t]; i++) {
                        resetNode(((Record[][])node.slots[3])[t][i]);
                    }
                }
                break;

            case 0xCD:
                ScriptRunner.setInt(0x9,0,node);
                ScriptRunner.setInt(0,0,node);
                break;

            case 0x51:
                resetNode((Record)node.slots[0x00]);
                resetNode((Record)node.slots[0x01]);
                break;

            case 0x62:
                ScriptRunner.setInt2(0x2,0,node);
                break;

            case 0xC6: {
                // Field 1 is moved into field 2 before it is cleared. Swapping these steps would
                // store 0.
                int slots = getInt2(0x1,node);
                ScriptRunner.setInt2(0x2,slots,node);
                ScriptRunner.setInt2(0x1,0,node);
                break;
            }

            default:
                break;

        }
    }

    /**
     * Resets node state to its initial defaults.
     *
     * @param node root node to reset.
     */
    public static void resetDefaults (Record node) {
        ScriptRunner.setInt(0x3,0,node);
        ScriptRunner.setInt(0x04,0,node);
        ScriptRunner.setInt(0x07,0,node);
        ScriptRunner.setInt(0x08,0,node);
        ScriptRunner.setInt(0xA,0,node);
        // Field 9 is the only field reset to a non-zero value.
        ScriptRunner.setInt(0x9,65536,node);
        ScriptRunner.setInt(0x05,0,node);
        ScriptRunner.setInt(0x06,0,node);
        ScriptRunner.setInt(0x01,0,node);
        ScriptRunner.setInt(0x02,0,node);
        node.state = 0;
    }

    /**
     * Reads the tables of a resource slot from {@code st}, building the
     * index map if it has not been built yet.
     *
     * @param st resource owner.
     * @param rs destination resource slot.
     */
    private static void loadTables ( Record st, Slot rs) {
        rs.child = (Slot)readValue((byte)0x04, false, false, st);
        rs.building = (Building)readValue((byte)0x0D, true, false, st);
        rs.extra = ScriptRunner.readExtra(st);
        // Both resource slots share the same data array from here on.
        rs.building.data = rs.child.data;

        // Recompute tile-index base values for the index map.
        short[] buf = rs.building.data;
        int stride = rs.building.data.length >> 3;
        Slot cgr = rs.child;
        // The index map is built only once, while its count entry (values[2]) is still 0.
        if (cgr.values[2] == 0) {
            int firstIdx = buf[7] & 0xFF;
            int lastIdx = buf[(stride - 1) * 8 + 7] & 0xFF;
            short[] idxMap = cgr.values;
            // Indices inside the range that have no entry stay -1.
            for (int j = firstIdx; j <= lastIdx; j++) {
                idxMap[3 + j - firstIdx] = -1;
            }
            for (int j = 0; j < stride; j++) {
                // values[3 + k] holds the entry number for index firstIdx + k. With indices 5 and
                // 7 the map reads 0, -1, 1, with base 5 and count 3. When an index repeats, the
                // later entry wins.
                idxMap[3 + (buf[j * 8 + 7] & 0xFF) - firstIdx] = (short)j;
            }
            idxMap[1] = (short)firstIdx;
            idxMap[2] = (short)(lastIdx - firstIdx + 1);
        }
    }

    /**
     * Shows or hides the menu held in slot 13 and updates the record in
     * slot 19 accordingly.
     *
     * @param shown     whether the menu is shown.
     * @param gameState owning record.
     */
    public static void setMenuShown ( boolean shown, Record gameState) {
        Record menuState = (Record)gameState.slots[0xD];
        ScriptRunner.setVisible(shown, (Record)menuState.slots[0xD]);
        applyAlignment(menuState);
        setShort0(7, (short)(!shown ? 1 : 0), (Record)gameState.slots[0xD]);
        ScriptRunner.commit((Record)gameState.slots[0xD]);
        Record selection = ScriptRunner.getSelection((Record)gameState.slots[0x0E]);
        // Slot 19 is shown only while the menu is hidden. Because of short-circuiting, the input
        // lookup runs only then.
        boolean visible = !shown
                && (Record)getInput(getLinks(getRoot())).slots[0x01] != null
                && !ScriptRunner.isOwned(selection);
        ScriptRunner.setVisible(visible, (Record)gameState.slots[0x13]);
    }

    // ------------------------------------------------------------------
    // Language
    // ------------------------------------------------------------------

    /**
     * Resolves the language code kept in field 10 of the root record,
     * deriving it from the text in slot 0 when it is not set yet. Falls back
     * to 2 when the code is 1 or unknown to {@code node}.
     *
     * @param node record holding the language data.
     * @return resolved language code.
     */
    private static byte resolveLanguage (Record node) {
        Record ws = getRoot();
        byte[] languageByte = (byte[]) node.slots[0];
        // A stored code of 0 means not yet resolved. Once the code is derived it is stored in
        // field 10, and this branch is skipped from then on.
        if ((byte)getShort0(0x000A,ws) == 0) {
            String langFull = new String(
                    ScriptRunner.decodeText(languageByte, 5, midlet));
            int langCode = 1;
            if (langFull.equals("menu")) {
                langCode = 2;
            }
            else {
                String lowerFull = langFull.toLowerCase();
                // Two-letter codes, three characters apart
                String langTable = new String(
                        "en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru");
                int idx = langTable.indexOf(lowerFull);
                langCode = idx != -1 ? 3 + (idx / 3) : 1;
            }
            setShort0(0x000A,(short)langCode,ws);
        }
        byte langCode2 = (byte)getShort0(0x000A,ws);
        // A code of 1, or a code that {@code node} does not list, resolves to 2.
        if (langCode2 != 1 && ScriptRunner.indexOfLanguage(langCode2, node) != -1) {
            return langCode2;
        }
        return 2;
    }
    // ------------------------------------------------------------------
    // Asset management
    // ------------------------------------------------------------------

    /**
     *  Removes a child sub-node from its parent's collection (0x64).
     * @param c child node to remove.
     * @param parentst parent record, or a record whose slot 16 leads to it.
     */
    public static void removeChild ( Record c, Record parentst) {
        // A record that is not a 0x64 collection is followed through slot 16. Afterwards slot 20
        // is updated and slot 13 realigned.
        if (parentst.typeCode != 0x64) {
            removeChild(c, (Record) parentst.slots[0x10]);
            ScriptRunner.update((Record) parentst.slots[0x14]);
            applyAlignment((Record) parentst.slots[0xD]);
            return;
        }
        // Removal swaps the last entry into the hole and nulls the vacated slot, so the order of
        // the remaining children is not kept.
        for (int i = 0; i < ScriptRunner.getInt(0x00,parentst); i++) {
            if (c == ((Record[])parentst.slots[0x01])[i]) {
                ScriptRunner.setInt(0x00,
                        ScriptRunner.getInt(0x00,parentst) - 1,parentst);
                ((Record[])parentst.slots[0x01])[i] =
                        ((Record[])parentst.slots[0x01])[ScriptRunner.getInt(0x00,parentst)];
                ((Record[])parentst.slots[0x01])[ScriptRunner.getInt(0x00,parentst)] = null;
            }
        }
    }

    /**
     * Sets the header fields of a node and, unless it is of type 0x38,
     * creates and inserts its three child records.
     *
     * @param description first header value.
     * @param v0                header value.
     * @param v1                header value.
     * @param pivotX            header value.
     * @param pivotY            header value.
     * @param min               header value.
     * @param max               header value.
     * @param n                 header value.
     * @param st target state node.
     */
    public static void initNode(byte description, int v0, int v1, int pivotX, int pivotY, int min, int max, int n, Record st ) {
        if (st.typeCode != 0x38) {
            // Header fields must be set before the children are built, because the 0x2F child
            // reads fields 8, 5, 9 and 6.
            setHeaderFields(description, v0, v1, pivotX, pivotY, min, max, n, st);

            // Create child record 0xCF.
            Record h0 = new Record(true,true, 0xCF);
            st.slots[0xC] = h0;
            insertNode((Record)st.slots[0xC],st);

            // Create child record 0x2F.
            Record h1 = new Record(st,ScriptRunner.getInt(8,st),ScriptRunner.getInt(5,st),
                    ScriptRunner.getInt(9,st),ScriptRunner.getInt(6,st), 47);

            st.slots[0xD] = h1;
            insertNode((Record)st.slots[0xD],st);


            // Create child record 0x58.
            Record h2 = new Record(88);
            st.slots[0xA] = h2;
            insertNode((Record)st.slots[0xA],st);

        } else {
            setHeaderFields(description, v0, v1, pivotX, pivotY, min, max, n, st);
        }
    }

    /**
     * Reads a 32-bit big-endian integer, either from the buffer at the
     * record's current position (advancing it by 4) or from the stream.
     *
     * @param st stream to read from.
     * @return decoded integer value.
     */
    public static int readInt ( Record st) {
        if (st.typeCode != 4) {
            // Type 93 reads from the record in its slot 2.
            if (st.typeCode == 93) {
                return readInt((Record)st.slots[2]);
            }
            byte[] src = (byte[])st.slots[1];
            int p = ScriptRunner.getInt(0x1,st);
            // The value is big-endian, so bytes 00 00 01 02 give 258. The position in field 1
            // advances by 4.
            int readLen = (int)((src[p] & 0xff) << 24 | (src[p+1] & 0xff)<<16 |
                    (src[p+2] & 0xff)<<8 | (src[p+3]&0xff));
            ScriptRunner.setInt(0x1,ScriptRunner.getInt(0x1,st) + 4,st);
            return readLen;
        }

        // Type 4 reads through the 4-byte buffer in slot 1, which is overwritten on every call.
        byte[] buf = (byte[])st.slots[1];
        readFully(buf, 0, 4,st);
        return (int)((buf[0] & 0xff) << 24 | (buf[1] & 0xff)<<16 |
                (buf[2] & 0xff)<<8 | (buf[3]&0xff));
    }

    /**
     * Releases the children of a record and, when it is shaded, moves its
     * frame out of slots 3 and 5 of the slot holder.
     *
     * @param rs resource slot description.
     */
    public static void swapSlots ( Record rs) {
        releaseChildren(rs);
        if (rs.shade != 0) {
            Record db = getRoot();
            Record src = ScriptRunner.getSlotHolder(db);
            Record entry =  ScriptRunner.getFrame(rs);
            // Both lists are detached and rebuilt, then reattached to the holder as list 5 first
            // and list 3 second.
            ScriptRunner.removeFrom(entry,(Record)src.slots[0x03]);
            visitNodes(entry,(Record)src.slots[0x03]);
            ScriptRunner.rebuild((Record)src.slots[0x03]);
            ScriptRunner.removeFrom(entry,(Record)src.slots[0x05]);
            visitNodes(entry,(Record)src.slots[0x05]);
            Record holder = (Record)src.slots[0x02];
            ScriptRunner.append(holder,(Record)src.slots[0x05]);
            ScriptRunner.append(holder,(Record)src.slots[0x03]);
            ScriptRunner.rebuild((Record)src.slots[0x05]);
        }
    }

    /**
     * Creates a part for {@code parent} from its distance value and adds it
     * to the list held in slot 7 of {@code slot}.
     *
     * @param slot the slot sub-node.
     * @param enabled      passed on to the new part.
     * @param parent    record receiving the new part in slot 4.
     */
    public static void attachPart (Record slot, boolean enabled, Record parent ) {
        int distance = ScriptRunner.getDistance(parent.mode,(Record)parent.slots[3]);
        // A distance of 0 attaches nothing and leaves slot 4 untouched.
        if (distance != 0) {
            // Split into tens and a remainder in the range -6..3.
            int v0 = distance / 10;
            int v1 = distance - (v0 * 10);
            if (v1 > 3) {
                v1 -= 10;
                v0++;
            }
            Record node = new Record
                    (slot, (byte) v0, (byte) v1, -1, false, enabled);
            parent.slots[4] = node;
            Record egr = (Record) slot.slots[7];
            Record cgr = (Record) parent.slots[4];
            // Field 0 counts only countable parts. Field 1 counts every part and is the next free
            // index in the slot 1 array.
            if (ScriptRunner.isCountable(cgr)) {
                ScriptRunner.setInt(0x00, ScriptRunner.getInt(0x00,egr) + 1, egr);
            }
            Record[] gc = (Record[])egr.slots[1];
            int temp = ScriptRunner.getInt(0x01,egr);
            ScriptRunner.setInt(0x01,temp + 1, egr);
            gc[temp] = cgr;
        }
    }

    public static int measureSize ( Record node ) {
        int total ;

        switch (node.typeCode) {
            case 0x04:
                total = ScriptRunner.getInt(0x01,node);
                break;
            // The size is 8 plus the sizes of the children, measured recursively.
            case 0x46: {
                total = 8;
                for (int i = 0; i < ScriptRunner.getInt(0x00,node); i++)
                    total += measureSize(((Record[])node.slots[0x02])[i]);
                break;
            }
            case 0xB1: {
                if (ScriptRunner.isOwned(node)) {
                    Record db = getOwner(ScriptRunner.getCurrent());
                    Record egr = ScriptRunner.getLinked(getLinks(getRoot()));
                    total = readFlag1(getShort0(0x000,db),
                            egr);
                } else if (hasData2(node)) {
                    total = getPriority((Record)node.slots[0x02]);
                } else {
                    total = 1;
                }
                break;
            }
            default:
                total = 1 + ScriptRunner.getInt(0x0,node);
                break;
        }

        return total;
    }

    private static boolean hasPending ( byte kind, Record gouache ) {
        boolean status;
        switch (gouache.typeCode) {
            case 0xCD:
                // The comparison is strict, so equal counts are neither pending here nor in
                // excess.
                status = (((int[])gouache.slots[0x04])[kind] < ((int[])gouache.slots[0x03])[kind]);
                break;
            case 0x8D:
                status = (((int[])gouache.slots[0x06])[kind] < ((int[])gouache.slots[0x05])[kind]);
                break;
            // Other types route kinds 0-4 to slot 1 and kinds 5-9 to the peer, shifted down by 5.
            // Kinds outside 0-9 give false.
            default: {
                status = false;
                if (0 <= kind && kind <= 4)
                    status = hasPending(kind, (Record)gouache.slots[0x01]);
                else if (5 <= kind && kind <= 9)
                    status = hasPending((byte)(kind - 5), ScriptRunner.getPeer(gouache));
                break;
            }
        }
        return status;
    }

    /**
     *  Returns whether the sub-node has more entries than its capacity for the
     * given resource kind.
     *
     * @param kind resource kind (0-4 checked on slot 1, 5-9 on the peer record).
     * @param gouache  owning sub-node.
     * @return {@code true} if the sub-node is over capacity.
     */
    private static boolean hasExcess ( byte kind, Record gouache ) {
        boolean status;
        switch (gouache.typeCode) {
            case 0xCD:
                status = ((int[])gouache.slots[0x04])[kind] > ((int[])gouache.slots[0x03])[kind];
                break;
            case 0x8D:
                status = ((int[])gouache.slots[0x06])[kind] > ((int[])gouache.slots[0x05])[kind];
                break;
            default: {
                status = false;
                if (0 <= kind && kind <= 4)
                    status = hasExcess(kind, (Record)gouache.slots[0x01]);
                else if (5 <= kind && kind <= 9)
                    status = hasExcess((byte)(kind - 5), ScriptRunner.getPeer(gouache));
                break;
            }
        }
        return status;
    }

    public static boolean isBlocked (int x, int y, int size, Record ms) {
        boolean isIt = false;

        // The footprint covers columns x-size+1..x and rows y-size+1..y. The cells checked here
        // are the ones just outside it on each side. For x 5, y 5 and size 2 these are columns 6
        // and 3 in rows 4-5, and rows 6 and 3 in columns 4-5.
        for (int c = 0; c < size; c++) {
            if (isValidCell(x + 1, y - c,ms)|| isValidCell(x - size, y - c,ms)) {
                isIt = true;
                break;
            }
        }
        if (!isIt) {
            for (int r = 0; r < size; r++) {
                if (isValidCell(x - r, y + 1,ms)|| isValidCell(x - r, y - size,ms)) {
                    isIt = true;
                    break;
                }
            }
        }
        // The result is true only when some neighbouring cell is valid and every footprint cell is
        // free. A size of 0 always gives false.
        if(!isIt) return false;

        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                if (!ScriptRunner.isFree(x - c, y - r,ms)) {
                    return false;
                }
            }
        }
        return true;
    }
}
