/**
 * Static helpers that work on generic Record objects: a slots array of nested records and arrays,
 * plus short fields (mode, shade, phase, typeCode) used as positions, sizes and flags. Most
 * reading and writing goes through ScriptRunner and the getShort0/setShort0 accessors. Layout code
 * stores a viewport record in slot 9 and axis and centering flags in shorts 5 and 6, and
 * centerChildren later reads them back. createBuilding fills per-bucket arrays that pickTemplate
 * later draws from by weight. Other helpers check requirements, clip drawing, insert into and
 * remove from lists, draw text, and turn counters into percentages.
 */
public final class BytecodeOptimizer {
    /**
     * buildVersionRecord reads slot 5 of this record as the MIDlet whose getAppProperty supplies
     * the installed version.
     */
    public static Record root;
    public static boolean enabled = true;
    public static Renderer canvas;
    public static simcitysocieties midlet;
    public static Object lock;
    public static int[] slotCounts;
    public static int[] counters;
    public static boolean dirty;
    public static Record pending;
    public static Record activeObject;
    public static simcitysocieties app;
    public static short[] shortBuffer;
    public static boolean paused;
    public static int depth;

    /**
     * Child 0 of the template is the room, and child 1 is a union holding the left and right
     * sidebars. The room sits between the sidebars with a one-unit gap on each side, so roomW =
     * panelW - 2*sideW - 2. For example, panelW 240 and sideW 30 give a room 178 wide placed at x
     * = 31.
     */
    public static void arrangeBlocks(Record template) {
        Record room = ScriptRunner.childAt(0, template);
        Record union = ScriptRunner.childAt(1, template);
        Record leftSidebar = ScriptRunner.childAt(0, union);
        Record rightSidebar = ScriptRunner.childAt(1, union);
        short panelW = ScriptRunner.getWidth(template);
        short panelH = getHeight(template);
        short sideW = ScriptRunner.getWidth(leftSidebar);
        short sideH = getY(leftSidebar);
        int roomW = panelW - 2 * sideW - 2;
        int roomToSideGap = 1;
        int space = 0;
        ScriptRunner.setPosition((short)(sideW + roomToSideGap), (short)0, room);
        setBounds((short)roomW, panelH, room);
        // centerChildren reads slot 9 as its viewport, so these slots must be filled before the
        // call at the end of this method.
        template.slots[7] = rightSidebar;
        template.slots[8] = leftSidebar;
        template.slots[9] = room;
        setBounds(panelW, panelH, union);
        ScriptRunner.setPosition((short)0, (short)0, union);
        ScriptRunner.setPosition((short)0, sideH, leftSidebar);
        ScriptRunner.setPosition((short)(panelW - sideW), sideH, rightSidebar);
        int numType2 = ScriptRunner.countItems(1, template);
        // Each item of kind 1 becomes a page as wide as the room, and pages are tiled left to
        // right at x = 0, roomW, 2*roomW and so on.
        for (int i = 0; i < numType2; i = i + 1) {
            Record type2 = ScriptRunner.itemAt(i, template);
            setBounds((short)roomW, getHeight(type2), type2);
            short newX = (short)space;
            // This centers the page vertically, so a room 100 high and a page 60 high give y = 20.
            short newY = (short)((getHeight(room) - getHeight(type2)) / 2);
            ScriptRunner.setPosition(newX, newY, type2);
            attachChild(room, type2);
            Record type1 = ScriptRunner.childAt(0, type2);
            setBounds((short)roomW, getHeight(type2), type1);
            space = space + roomW;
        }
        // Centering runs only after every page is attached, because it measures from the first and
        // last child.
        centerChildren(template);
        ScriptRunner.layoutAll(0, template);
    }

    /**
     * Shifts the record's origin by the drawable's position minus its scroll offset (shorts 3 and
     * 4) and draws the drawable. The matching negative shift at the end must always run, or every
     * later drawing stays offset.
     */
    private static void drawClipped(Record record, Record drawable) {
        short newStartX = (short)(drawable.mode - getShort0(3, drawable));
        short newStartY = (short)(drawable.shade - getShort0(4, drawable));
        adjustPosition(newStartX, newStartY, record);
        // A zero in the drawable's short 1 means it is drawn with no clipping.
        if (getShort0(1, drawable) == 0) {
            attachMatching(record, drawable);
        } else {
            // The current clip is rebuilt in the shifted coordinates before it is intersected with
            // the drawable's rectangle.
            short clipX = (short)(record.mode - getBigY(record));
            short clipY = (short)(record.shade - ScriptRunner.getOwnerY(record));
            short clipW = getShort0(0, record);
            short clipH = record.phase;
            short rectX = getShort0(3, drawable);
            short left = rectX;
            short rectY = getShort0(4, drawable);
            short top = rectY;
            short w = getShort0(0, drawable);
            int clipRight = clipX + clipW;
            int rectRight = rectX + w;
            int clipBottom = clipY + clipH;
            int rectBottom = rectY + drawable.phase;
            // intersect the current clip with the drawable's rectangle
            if (clipX > rectX) {
                left = clipX;
            }
            if (clipY > rectY) {
                top = clipY;
            }
            if (clipRight < rectRight) {
                rectRight = clipRight;
            }
            if (clipBottom < rectBottom) {
                rectBottom = clipBottom;
            }
            // For example, a clip from x 10 to 110 and a rectangle from 50 to 130 leave left = 50
            // and right = 110, so the visible width is 60. A non-positive size means no overlap,
            // and nothing is drawn.
            short visibleW = (short)(rectRight - left);
            short visibleH = (short)(rectBottom - top);
            if (0 < visibleW && 0 < visibleH) {
                setClip(left, top, visibleW, visibleH, record);
                attachMatching(record, drawable);
                // The previous clip is restored so that later siblings are not cut by this
                // drawable's rectangle.
                setClip(clipX, clipY, clipW, clipH, record);
            }
        }
        adjustPosition((short)(-newStartX), (short)(-newStartY), record);
    }

    /**
     * Indices 0 to 4 compare a stored depth, indices 5 to 9 compare a resource value, and index 10
     * checks items against stock. Any other index, including a negative one, fails.
     */
    public static boolean checkRequirement(byte index, Record remaining) {
        if (0 <= index && index <= 4) {
            int item = depthOf(15 + index - 0, remaining);
            // -127 marks a missing value. The check fails only when a real value exceeds the
            // available branch value.
            if (-127 != item && item > ScriptRunner.getBranchValue(index, getStatsOf(
                ScriptRunner.selectRoot(
                    getLinksOf(
                        getRoot()))))) { return false; }
            return true;
        } else {
            if (5 <= index && index <= 9) {
                byte requirement = (byte) (index - 5);
                int required = ScriptRunner.getLimit(requirement, remaining);
                Record resourceHolder = ScriptRunner.findSelectable(
                    ScriptRunner.selectRoot(getLinksOf(
                        getRoot())));
                int value = ScriptRunner.getValueOf(requirement, resourceHolder);
                // For requirement 1 the raw value is turned into a per-unit figure before scaling.
                // For example, a value of 50 over 10 units gives 5, and zero units give 0 instead
                // of dividing by zero.
                if (requirement == 1) {
                    int units = ScriptRunner.getValueOf((byte)0, resourceHolder);
                    int perUnit = units == 0 ? 0 : value / units;
                    value = ScriptRunner.scaleValue((Record)
                        remaining.slots[1], perUnit);
                }
                if (value != -127 && value < required) { return false; }
                return true;
            } else if (index == 10) {
                Record cost = ScriptRunner.getSelection(remaining);
                Record stock = ScriptRunner.getTargetOf(getOwnerOf(
                    ScriptRunner.getDefault()));
                // Every cost entry must be found in stock. markIndex claims each found position as
                // the loop goes, so a later miss returns false with the earlier positions already
                // marked.
                if (ScriptRunner.hasItems(remaining)) {
                    for (int i = 0; i < getCountOf(cost); i = i + 1) {
                        int stockIndex = ScriptRunner.positionOf(((int[]) cost.slots[1])[i], stock);

                        if (stockIndex < 0) {
                            return false;
                        }

                        ScriptRunner.markIndex(stockIndex, stock);
                    }
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Stores neighbor as the cell's link in slot 7. How the previous link is torn down depends on
     * the cell's type code.
     */
    public static void linkNeighbor(Record neighbor, Record cell) {
        short cellType = cell.typeCode;
        // For this type the link is replaced and the cell is reset every time, even when both the
        // old and the new link are null.
        if (cellType == 208) {
            resetState3(cell);
            cell.slots[7] = neighbor;
            return;
        }
        // For this type the cell is reset only when an old or new link exists. A new neighbor's
        // first child is moved back to y = 0, keeping its x.
        if (cellType == 129) {
            boolean hasNeed3 = cell.slots[7] != null;
            boolean dif = hasNeed3 || neighbor != null;
            if (dif) {
                resetState3(cell);
                cell.slots[7] = neighbor;
            }
            if (neighbor != null) {
                setShort0(7, (short)0, cell);
                Record child = ScriptRunner.childAt(0, neighbor);
                ScriptRunner.setPosition(getX(child),
                    (short)0, child);
                ScriptRunner.setEvent(4000, cell);
            }
            return;
        }
        // The id and link value stored in shorts 7 and 8 when the previous neighbor was attached
        // are used here to release it, before the link is overwritten.
        if (cell.slots[7] != null) {
            releaseById(getShort0(7, cell), cell);
            ScriptRunner.unlinkChild(getShort0(8, cell), cell);
        }
        boolean hasNeed = cell.slots[7] != null;
        boolean dif = hasNeed || neighbor != null;
        if (dif) {
            resetState3(cell);
            cell.slots[7] = neighbor;
        }
        if (neighbor != null) {
            // These values are kept so that the next call can release this neighbor.
            setShort0(7, getWidthOf(cell), cell);
            setShort0(8, ScriptRunner.getLinkValue(cell), cell);
            ScriptRunner.setValue(25, -1, 0, cell);
            if (!ScriptRunner.canAfford(cell)) {
                ScriptRunner.setEvent(1000, cell);
            }
            return;
        }
    }

    /**
     * Scans 40 candidate codes from the catalog and inserts the accepted ones into the short list
     * in slot 1. Without enforce, a candidate is accepted when it matches slotType. With enforce,
     * every candidate goes through the stricter test instead.
     */
    public static void addCandidates(Record slot, byte slotType, boolean enforce, short value, int indexOfValue, int phase, Record cell) {
        Record catalog = ScriptRunner.findLast(getLinksOf(getRoot()));
        for (int pc = 0; pc < 40; pc = pc + 1) {
            short candidate = (short) ((int[]) ((Record) catalog.slots[0]).slots[1])[pc];
            if (!matchesByte(candidate, slotType, catalog) || enforce) {
                if (!enforce) {
                    continue;
                }
                Record context = ScriptRunner.findLast(getLinksOf(getRoot()));

                // Under enforce, a candidate is kept only if it differs from value, shares value's
                // key and is blocked at the given index and phase.
                if (value == candidate || getKey(value, context) != getKey(candidate, context) || !ScriptRunner.isBlockedAt(candidate, indexOfValue, phase, cell)) {
                    continue;
                }
            }
            // The insertion point must lie between 0 and the current count. Otherwise the
            // candidate is skipped.
            int size = getCountOf(slot);
            if (size < 0) continue;
            if (size > ScriptRunner.getCountOfSlot(1, slot)) continue;
            int newSize = ScriptRunner.getCountOfSlot(1, slot) + 1;
            if (slot.typeCode != 202) {
                // Type 202 grows its storage with growIntArray, and other types use
                // ensureCapacity. Either way there is room for one more entry before the shift.
                ensureCapacity(newSize, slot);
            } else {
                ScriptRunner.growIntArray(newSize, slot);
            }
            // shift the entries up to make room at the insertion point
            for (int j = ScriptRunner.getCountOfSlot(1, slot); j > size; j = j + -1) {
                ((short[]) slot.slots[1])[j] = ((short[])
                    slot.slots[1])[j - 1];
            }
            ScriptRunner.setSizeOf(1, ScriptRunner.getCountOfSlot(1, slot) + 1, slot);
            ((short[]) slot.slots[1])[size] = candidate;
        }
    }

    /**
     * Clears a record's transient state according to its type code.
     */
    public static void resetState3(Record record) {
        Record buffer;
        short type = record.typeCode;
        // acquireLock comes first, and resetFocus runs on both exits. The handle is released and
        // mode zeroed only when the target is reached or the record is terminal.
        if (type == 165) {
            if (record.slots[0]== null) return;
            acquireLock();
            if (ScriptRunner.isTargetReached(record) || isTerminalOf(record)) {
                releaseHandle((Record) record.slots[0]);
                record.mode= 0;
                ScriptRunner.resetFocus();
                return;
            }
            ScriptRunner.resetFocus();
            return;
        }
        if (type == 58) {
            // The buffer's size 2 is set to this record's count and its cursor to the origin, then
            // the buffer is reset in turn.
            buffer = (Record) record.slots[3];
            ScriptRunner.setSizeOf(2, ScriptRunner.getCountOfSlot(1, record), buffer);
            ScriptRunner.setCursor(0, 0, buffer);
            resetState3(buffer);
            ScriptRunner.clearAll((Record) record.slots[2]);
            return;
        }

        if (type == 80) {
            ScriptRunner.setSizeOf(2, 0, record);
            record.phase= 1;
            return;
        }

        if (type == 13) {
            ScriptRunner.setEvent(0, record);
            return;
        }

        // The low byte of short 6 acts as a flag. When it is zero there is nothing to clear.
        if ((byte) getShort0(6, record) == 0) return;
        setShort0(6, (short)0, record);
        ScriptRunner.clearAll(record);
        if (record.typeCode != 129) return;
        if (record.slots[8] == null) return;
        buffer = (Record) record.slots[8];
        invalidate(buffer);
        ScriptRunner.releasePlayer(buffer);
    }

    /**
     * Picks an entry from three weighted buckets. The bucket counts in short[] slot 4 serve as
     * weights, and phase and value 0 track the current bucket and the offset within it.
     */
    public static Record pickTemplate(int choice, Record source) {
        source.phase= 0;
        ScriptRunner.setValueAt(0, 0, source);
        int totalWeight = 0;
        // Both phase and the offset are reset above, so a choice with all weights at zero returns
        // entry [0][0].
        for (int pc = 0; pc < 3; pc = pc + 1) {
            totalWeight = totalWeight + ((short[]) source.slots[4])[(byte) pc];
        }
        if (totalWeight > 0) {
            ScriptRunner.setValueAt(0, ScriptRunner.getValueAt(0, source) + choice, source);
            // walk through the weighted buckets until the offset fits in one
            while (true) {
                if (ScriptRunner.getValueAt(0, source) < ((short[]) source.slots[4])[(byte) source.phase]) break;
                ScriptRunner.setValueAt(0, ScriptRunner.getValueAt(0, source) - ((short[]) source.slots[4])[(byte) source.phase], source);
                source.phase= (byte) ((byte) source.phase + 1);

                if (3 <= (byte) source.phase) {
                    source.phase= 0;
                }
            }
        }
        return ((Record[][]) source.slots[3])[(byte) source.phase][ScriptRunner.getValueAt(0, source)];
    }

    /**
     * Builds a record from the source's template in slot 4. The template chooses one of three
     * constructor kinds by matching x against byte classes 0, 1 and 2.
     */
    public static Record createBuilding(short x, int y, int elapsed, boolean emitEvent, Record source) {
        int bucket = 0;
        Record template = (Record) source.slots[4];
        Record created = null;
        int kind;
        int rateKind;
        int upgradeRate2;
        if (matchesByte(x, (byte) 0, template)) {
            upgradeRate2 = 63;
            created = new Record(template, x,
                y, elapsed, upgradeRate2);
        } else if (matchesByte(x, (byte) 1, template)) {
            rateKind = 198;
            created = new Record(template, x,
                y, elapsed, rateKind);
        } else if (matchesByte(x, (byte) 2, template)) {
            kind = 98;
            created = new Record(template, x,
                y, elapsed, kind);
        }

        // The new record is also added to the selected list under the root's links.
        if (emitEvent) {
            Record list = ScriptRunner.selectRoot(getLinksOf(
                getRoot()));
            addToList(list, false, created);
        }

        if (emitEvent) {
            // The bucket arrays here have the layout pickTemplate reads: a Record[][] in slot 3
            // and per-bucket counts in short[] slot 4. Each count is used as the next free index
            // and then incremented.
            Record list = (Record) source.slots[3];
            bucket = 0;
            if (matchesByte(created.mode, (byte) 0, (Record)
                created.slots[3])) {
                bucket = 0;
            } else if (ScriptRunner.isEmptyOf(created)) {
                bucket = 1;
            } else if (matchesSecondTypeOf(created)) {
                bucket = 2;
            }
            ((Record[][]) list.slots[3])[bucket][((short[]) list.slots[4])[bucket]] = created;
            ((short[]) list.slots[4])[bucket]++;
        }

        registerBuilding(created, source);
        return created;
    }

    /**
     * Works only when kind-1 items exist. Short 5 chooses the axis (0 for horizontal), and short 6
     * asks for centering when the content fits the viewport in slot 9.
     */
    public static void centerChildren(Record target) {
        if (ScriptRunner.countItems(1, target) > 0) {
            Record owningCity = ScriptRunner.findFirstChild(target);
            Record offsetReference = ScriptRunner.findChildAt(target);
            int width;
            // The flag is 1 when the span from the first child to the end of the last exceeds the
            // viewport along the chosen axis.
            if (getShort0(5, target) == 0)
                width = getEndPos(offsetReference) - getX(
                    owningCity) > ScriptRunner.getWidth((Record)
                    target.slots[9]) ? 1 : 0;
            else width = ScriptRunner.getOffsetValue(offsetReference) - getY(
                owningCity) > getHeight((Record)
                target.slots[9]) ? 1 : 0;
            short startX = getShort0(3, (Record) target.slots[9]);
            short startY = getShort0(4, (Record) target.slots[9]);

            if (getShort0(6, target) != 0 && width == 0) {
                // The scroll start becomes minus half of the spare space. For example, a viewport
                // 200 wide with content from 0 to 120 gives startX = -(200 + 0 - 120) / 2 = -40.
                if (getShort0(5, target) == 0)
                    startX = (short)
                        (-(ScriptRunner.getWidth((Record)
                            target.slots[9]) + getX(owningCity) -
                            getEndPos(offsetReference)) / 2);
                else
                    startY = (short)
                        (-(getHeight((Record)
                            target.slots[9]) + getY(owningCity) -
                            ScriptRunner.getOffsetValue(offsetReference)) / 2);
            } else if (getShort0(5, target) == 0)
                startX = getX(owningCity);
            else
                startY = getY(owningCity);


            setShort0(3, startX, (Record) target.slots[9]);
            setShort0(4, startY, (Record) target.slots[9]);
            refreshView(true, getRoot());
        }
        // These two calls run even when there are no items.
        invalidate(target);
        ScriptRunner.releasePlayer(target);
    }

    /**
     * Concatenates a prefix from the context's root values, an expected version, an optional error
     * marker and a suffix, then attaches the result through slots 7 and 8.
     */
    public static void buildVersionRecord(Record context) {
        Record versionString = new Record(6);
        Record gamePrefix = (Record)
            getRootValue(4, (Record) context.slots[4]);
        ScriptRunner.appendRecord(gamePrefix, versionString);
        Record separator = new Record(ScriptRunner.makeString("."), 6);
        // The expected version is assembled from three numeric records separated by "." records.
        Record versionPrefix = new Record((byte) 1, 6);
        ScriptRunner.appendRecord(separator, versionPrefix);
        ScriptRunner.appendRecord(new Record((byte) 17, 6), versionPrefix);
        ScriptRunner.appendRecord(separator, versionPrefix);
        ScriptRunner.appendRecord(new Record((short) 20), versionPrefix);

        Record rawVersion = new Record(versionPrefix, 6);
        Record propertyKey = ScriptRunner.makeString("MIDlet-Version");
        String propertyValue = "NULL";

        // A NullPointerException while reading the MIDlet-Version application property leaves the
        // value "NULL", and so does a null result.
        try {
            propertyValue = ((simcitysocieties)
                root.slots[5]).getAppProperty(readAsciiStringOf(
                    propertyKey));
        } catch (NullPointerException ignored) {
        }

        if (propertyValue == null) propertyValue = "NULL";
        // When the installed version differs from the expected one, "-Error" is appended after the
        // expected version.
        if (!matchesRecord(rawVersion, new Record(ScriptRunner.makeString(propertyValue), 6))) {
            propertyValue = "-Error";
            ScriptRunner.appendRecord(ScriptRunner.makeString(propertyValue), rawVersion);
        }
        ScriptRunner.appendRecord(rawVersion, versionString);

        Record suffix = (Record)
            getRootValue(5, (Record) context.slots[4]);
        ScriptRunner.appendRecord(suffix, versionString);
        ScriptRunner.attachPart((Record) context.slots[7], versionString,
            true, (Record) context.slots[8]);
    }

    /**
     * Copies the template's bytes into the room and then creates the three child records at slots
     * 7, 8 and 9. Slot 9 is the viewport that centerChildren reads.
     */
    public static void copyState(Record templ, Record room) {
        ScriptRunner.copyBytes(templ, room);
        Record room2 = (Record) createSpecial((byte) 10, true, false, templ);
        room.slots[7] = room2;
        Record sidePanel = (Record) createSpecial((byte) 10, true, false, templ);
        room.slots[8] = sidePanel;
        Record leftWall = (Record) createSpecial((byte) 7, true, false, templ);
        room.slots[9] = leftWall;
        // Shorts 5 and 6 are the axis and centering flags that centerChildren reads. Both take the
        // template's dirty state.
        setShort0(5, (short)
            (isDirtyOf(templ) ? 1 : 0), room);
        setShort0(6, (short)
            (isDirtyOf(templ) ? 1 : 0), room);
        ScriptRunner.setPair(1, getRootOfPair(templ), room);
        ScriptRunner.setPair(0, getRootOfPair(templ), room);
        room.slots[6] = new Record[ScriptRunner.countItems(0, room)];
        for (int i = 0; i < ScriptRunner.countItems(1, room); i = i +
            1) {
            Record type2 = (Record) createSpecial((byte) -58, true, false, templ);
            ((Record[]) room.slots[6])[i] = type2;
        }
        // The viewport and flags set above must be in place before this call.
        centerChildren(room);
    }

    /**
     * Chooses a bottom edge from the state of slot 11 and resizes the zone icon to reach it. Only
     * the third state turns off the record in slot 13 and the source itself.
     */
    public static void updateZoneStatus(Record source) {
        Record zoneIcon = (Record)
            getRootValue(1, (Record) source.slots[4]);
        int disable = 0;
        int disabledY;
        if (((Record) source.slots[11]).phase != 0)
            disabledY = 207;
        else if (isSelectableOf((Record) source.slots[11])) {
            disabledY = 190;
            ScriptRunner.setActive(true, (Record)
                source.slots[13]);
        } else {
            disabledY = 154;
            ScriptRunner.setActive(false, (Record) source.slots[13]);
            disable = 1;
        }
        short y = getEndPos(zoneIcon);
        refreshView(true, getRoot());
        // Width and height are inclusive spans. For example, a shade of 150 and a bottom of 190
        // give a height of 41.
        setShort0(0, (short) (y + 1 - zoneIcon.mode), zoneIcon);
        zoneIcon.phase= (short) (disabledY + 1 - zoneIcon.shade);
        ScriptRunner.finishLayout(zoneIcon);
        refreshView(true, getRoot());
        // The source is turned off only after layout, so the icon is resized before the change.
        if (disable != 0) ScriptRunner.setEnabled(false, source);
    }

    /**
     * Runs only for type 105, only when the root's slot 10 holds exactly one entry, and only when
     * the avatar has entries.
     */
    public static void tryUpgrade(Record record) {
        if (record.typeCode != 105) return;
        int modeIndex = ScriptRunner.getCountOf((Record)
            getRoot().slots[10]) == 1 ? 1 : 0;
        if (modeIndex == 0) return;
        Record avatar = (Record) ((Record) record.slots[10]).slots[1];
        int count = ScriptRunner.getCountOf(avatar);
        if (count == 0) return;
        Record state = (Record) record.slots[20];
        applyLevel(ScriptRunner.getChild(0, avatar), state);
        ScriptRunner.releaseSlots(getLinksOf(record));
        // A selectable avatar gets sizes of 4 and a new type buffer with its cursor reset.
        // Otherwise only size 2 is set, to 3.
        if (isSelectableOfRecord(avatar)) {
            ScriptRunner.setSizeOf(2, 4, avatar);
            ScriptRunner.setSizeOf(1, 4, avatar);
            Record typeBuffer = new Record((Record)
                avatar.slots[4], (byte) 1,
                updateSlotOf(avatar), 51);
            avatar.slots[3] = typeBuffer;
            ScriptRunner.setCursor(0, 0, (Record) avatar.slots[1]);
        } else ScriptRunner.setSizeOf(2, 3, avatar);
    }

    /**
     * Removes count cursor entries, each at an index from computeIndex between 0 and the current
     * count minus 1.
     */
    public static void removeEntries(int count, Record cell) {
        for (int i = 0; i < count; i = i + 1) {
            short selected = computeIndex((short) 0, (short)
                (ScriptRunner.getCountOfSlot(7, cell) - 1));
            Cursor entry = ((Cursor[]) cell.slots[1])[selected];

            // Attached job and home resources are released before the slot is dropped.
            if (entry.job != null) ScriptRunner.releaseCursor(entry);

            boolean leaf = entry.home == null;
            if (!leaf) ScriptRunner.releaseEntry(entry);

            ((Cursor[]) cell.slots[1])[selected] = null;
            ScriptRunner.setSizeOf(7, ScriptRunner.getCountOfSlot(7, cell) - 1, cell);

            // Later entries shift down to close the gap. The freed last slot gets a new Cursor, so
            // no null is left inside the array.
            for (int j = selected; j < ScriptRunner.getCountOfSlot(7, cell);
                j = j + 1)
                ((Cursor[]) cell.slots[1])[j] = ((Cursor[]) cell.slots[1])[j + 1];


            ((Cursor[]) cell.slots[1])[ScriptRunner.getCountOfSlot(7, cell)] = new Cursor();
            // When the removed index was at or past the end of the count in slot 1, that count
            // shrinks by one.
            if (selected + 1 >= ScriptRunner.getCountOfSlot(1, cell)) ScriptRunner.setSizeOf(1, ScriptRunner.getCountOfSlot(1, cell) - 1, cell);
        }
    }

    /**
     * Computes how far the subject overflows the anchor's viewport and writes x and y into
     * target[0] and target[1].
     */
    public static void computeOffset(short[] target, Record subject, boolean onLeft, Record anchor) {
        int offsetX = 0;
        int offsetY = 0;
        Record current = ScriptRunner.getPrevious(subject);

        // Each ancestor adds its position minus its scroll offset, turning the subject's position
        // into anchor coordinates.
        while (current != null && current != anchor) {
            offsetX = offsetX + getX(current) - getShort0(3, current);
            offsetY = offsetY + getY(current) - getShort0(4, current);
            current = ScriptRunner.getPrevious(current);
        }

        // If anchor is not among the subject's ancestors, no offset is reported.
        if (current == null) {
            target[0] = 0;
            target[1] = 0;
            return;
        }

        int leftX = offsetX + getX(subject)- getShort0(3, anchor);
        int topY = offsetY + getY(subject)- getShort0(4, anchor);
        int rightX = leftX + ScriptRunner.getWidth(subject)- getShort0(0, anchor);
        int bottomY = topY + getHeight(subject)- anchor.phase;

        boolean wider = ScriptRunner.getWidth(subject) > getShort0(0, anchor);
        boolean taller = getHeight(subject) > anchor.phase;

        int selectedX = 0;
        int selectedY = 0;

        // When the subject is wider than the viewport, onLeft picks which edge to align. Otherwise
        // the edge that spills out is chosen, and the right edge wins if both do. For example, a
        // viewport 100 wide and a subject at 90 that is 30 wide give rightX = 20.
        if (wider) selectedX = onLeft ? rightX : leftX;
        else {
            if (leftX < 0) selectedX = leftX;
            if (rightX > 0) selectedX = rightX;
        }

        if (taller) selectedY = onLeft ? bottomY : topY;
        else {
            if (topY < 0) selectedY = topY;
            if (bottomY > 0) selectedY = bottomY;
        }

        target[0] = (short) selectedX;
        target[1] = (short) selectedY;
    }

    /**
     * Only type 79 is handled. Root values come in pairs starting at index 4, so a slot count of 2
     * selects values 8 and 9.
     */
    public static void updateSlot(int build, Record secondLink) {
        if (secondLink.typeCode != 79) return;
        int owner = 4 + 2 * ScriptRunner.getSlotCount(build, secondLink);
        Record destination = (Record)
            getRootValue(owner, (Record) secondLink.slots[4]);
        ScriptRunner.copyRecord(destination, (Record)
            ((Record) secondLink.slots[15]).slots[4]);
        // The second value of the pair is copied only when state 0 is nonzero.
        if (getState(0, secondLink) != 0) {
            destination = (Record)
                getRootValue(owner + 1, (Record)
                    secondLink.slots[4]);
            ScriptRunner.copyRecord(destination, (Record) ((Record) secondLink.slots[15]).slots[3]);
            setStateLinks(-96, (Record)
                ((Record) secondLink.slots[15]).slots[3]);
        }
    }

    /**
     * Draws scale bytes of the font buffer starting at index value. A zero scale draws nothing,
     * and a negative scale draws to the end of the buffer.
     */
    private static void drawText(Record dest, Record font, short positionIndex, short speedIndex, int value, int scale, Slot event) {
        Slot image = event.glyphSet;
        Counters pool = event.metrics;
        int offset = scale;
        if (scale == 0) return;

        if (scale < 0)
            offset = ScriptRunner.getLength((byte[]) font.slots[0]) -
                value;

        int srcIndex = value;
        int firstGlyph = 1;

        do {
            int idx = srcIndex;
            srcIndex = srcIndex + 1;
            byte letter = ((byte[]) font.slots[0])[idx];
            byte mapped = letter;

            // line breaks and control characters are not drawn
            if (letter != 10 && letter != 13 && letter != 31 && letter != 29) {
                // Byte 30 is drawn as an ASCII space.
                if (letter == 30) mapped = 32;

                int baseCount = ScriptRunner.mapGlyph(mapped, image);
                // 255 means the byte has no glyph. It is skipped without moving the pen.
                if (baseCount != 255) {
                    short glyphX = positionIndex;
                    short[] metrics = pool.values;
                    // Each glyph has eight metric shorts. Only the first drawn glyph is shifted
                    // left by entry 4, and the pen advances by entries 6 and 4.
                    int base = baseCount << 3;
                    if (firstGlyph != 0) {
                        glyphX = (short)
                            (positionIndex - metrics[base + 4]);
                    }

                    drawGlyph(baseCount, dest, glyphX, speedIndex,
                        metrics[base + 6], metrics[base + 7], false, false, pool);

                    positionIndex = (short)
                        (glyphX +
                            metrics[base + 6] +
                            metrics[base + 4]);
                    firstGlyph = 0;
                }
            }
        } while (--offset != 0);
    }

    /**
     * Counts cursors into the five totals in int[] slot 3 and stores two percentages in size slots
     * 6 and 5.
     */
    public static void updateStats(boolean onlyCount, Record subject) {
        int tempTotal = ScriptRunner.getCountOfSlot(7, subject);
        int tempActive = 0;
        int tempWorking = 0;
        int tempBlocked = 0;
        int tempFull = 0;

        for (int i = 0; i < tempTotal; i++) {
            Cursor cursor = ((Cursor[]) subject.slots[1])[i];
            tempActive += cursor.amount;

            if (cursor.job != null) tempWorking++;
            if (ScriptRunner.hasType(28, cursor.flags)) tempBlocked++;

            boolean missing = cursor.home == null;
            if (!missing) tempFull++;
        }

        ((int[]) subject.slots[3])[0] = tempTotal;
        ((int[]) subject.slots[3])[1] = tempActive;
        ((int[]) subject.slots[3])[2] = tempWorking;
        ((int[]) subject.slots[3])[3] = tempTotal - tempBlocked;
        ((int[]) subject.slots[3])[4] = tempFull;

        int totalWeight = 0;
        int tmpForPercent = 0;
        int total = tempTotal;

        if (total > 0) {
            int working = ((int[]) subject.slots[3])[2];
            int notBlocked = ((int[]) subject.slots[3])[3];
            // For example, 8 cursors with 2 working give 25. With no cursors both percentages stay
            // 0.
            totalWeight = working * 100 / total;
            tmpForPercent = notBlocked * 100 / total;
        }

        // Unless onlyCount is set, each percentage is passed through clampToBoundsOf together with
        // its previous stored value.
        if (!onlyCount) {
            totalWeight = clampToBoundsOf(ScriptRunner.getCountOfSlot(6, subject), totalWeight, subject);
            tmpForPercent = clampToBoundsOf(ScriptRunner.getCountOfSlot(5, subject), tmpForPercent, subject);
        }

        ScriptRunner.setSizeOf(6, totalWeight, subject);
        ScriptRunner.setSizeOf(5, tmpForPercent, subject);
    }
}
