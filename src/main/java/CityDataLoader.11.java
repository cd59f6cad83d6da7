/*
 * Static helpers for a city-building map: placing and demolishing buildings while keeping
 * per-group building lists, five resource counters and a running total in step, drawing buildings
 * in an isometric projection, and checking whether a footprint can be placed. Placement and
 * demolition mirror each other: both reach the map through
 * BoardLayout.getNext(getFirst(BoardLayout.getRoot())), and demolition subtracts exactly the
 * attribute values and contribution that placement adds. Saved state is read through readByte,
 * which hides whether bytes come from memory, a wrapper or a chunked input stream; loadState and
 * readContainer pull fields in a fixed order. Input is routed recursively: handlePress and
 * handleKey treat tag 13 as a container and try its children in order, while hideControls walks
 * wrapper controls down to the ones it disables.
 */
import java.io.IOException;
import java.io.InputStream;

public final class CityDataLoader {
    public static ClassFile currentNode;
    public static boolean enabled = true;

    public static Buffer cache;

    public static simcitysocieties midlet;

    public static Object lock;

    public static int[] offsets;

    public static int[] counts;
    public static boolean dirty;

    public static ClassFile pending;

    public static short[] buffer;

    public static boolean active;

    /**
     * Only types matching category 0, 1 or 2 in the catalog get a building, each built with its
     * own fixed last constructor argument; the result is then sorted into a list group, attached
     * to the map and charged to the owner's counters.
     */
    private static void placeBuilding(short type, int x, int y, ClassFile owner) {
        ClassFile map = BoardLayout.getNext(getFirst(BoardLayout.getRoot()));
        ClassFile catalog = (ClassFile) map.slots[4];
        ClassFile building;
        if (BoardLayout.matchesValue(type, (byte) 0, catalog)) {
            building = new ClassFile(catalog, type, x, y, 147);
        } else if (BoardLayout.matchesValue(type, (byte) 1, catalog)) {
            building = new ClassFile(catalog, type, x, y, 159);
        } else if (BoardLayout.matchesValue(type, (byte) 2, catalog)) {
            building = new ClassFile(catalog, type, x, y, 89);
        } else {
            building = null;
        }
        ClassFile placed = building;
        ClassFile lists = (ClassFile) map.slots[3];
        ClassFile entry = building;
        int group;
        // The group comes from the new building's own catalog: category 0 goes to group 0, then
        // inSecondGroup gives 1, then isReady gives 2, and anything else falls back to 0.
        if (BoardLayout.matchesValue(building.shift, (byte) 0, (ClassFile) building.slots[3])) {
            group = 0;
        } else if (BoardLayout.inSecondGroup(building)) {
            group = 1;
        } else if (isReady(building)) {
            group = 2;
        } else {
            group = 0;
        }
        // Append to the list of its group and bump that group's count
        ((ClassFile[][]) lists.slots[3])[group][((short[]) lists.slots[4])[group]] = entry;
        ((short[]) lists.slots[4])[group]++;
        // The group arrays get no bounds check, so the chosen group's array must already have room
        // at its current count.
        BoardLayout.attach(placed, map);
        // Attributes 7 to 11 of the type feed resource counters 0 to 4; demolishAt subtracts the
        // same five values.
        for (int resource = 0; resource < 5; resource++) {
            ClassFile counters = BoardLayout.findParent(owner);
            byte index = (byte) resource;
            addToCounter(index, BoardLayout.getAttribute(placed.shift, 7 + index, (ClassFile) placed.slots[3]), counters);
        }
        // The owner's total at int slot 1 grows by the building's contribution; demolishAt takes
        // it back out.
        ClassFile totals = findParent(owner);
        int contribution = BoardLayout.getContribution(placed);
        BoardLayout.setIntAt(1, getIntAt0(1, totals) + contribution, totals);
    }

    /**
     * Returns 2 when no building stands at the cell or it is already a ruin, otherwise 1 for
     * buildings of size 4 or more and 0 for smaller ones. The building is not removed; it is put
     * into state 2 and its cells are marked.
     */
    public static int demolishAt(int x, int y, ClassFile owner) {
        ClassFile building = BoardLayout.findAt(x, y, BoardLayout.getNext(getFirst(BoardLayout.getRoot())));
        if (building == null || BoardLayout.isRuin(building)) {
            return 2;
        }

        // Buildings whose lead byte is 1 skip command processing; all others have their slot's
        // commands processed before counters are reduced.
        if (getLeadByte(building) != 1) {
            ClassFile commands = (ClassFile) owner.slots[1];
            processCommands(building, BoardLayout.getSlotIndex(building), commands);
        }

        for (int resource = 0; resource < 5; resource++) {
            ClassFile counters = BoardLayout.findParent(owner);
            byte index = (byte) resource;
            // Negated attribute values undo what placeBuilding added to the five counters.
            addToCounter(index, -BoardLayout.getAttribute(building.shift, 7 + index, (ClassFile) building.slots[3]), counters);
        }

        int result;
        if (BoardLayout.getSize(building) >= 4) {
            result = 1;
        } else {
            result = 0;
        }
        ClassFile map = BoardLayout.getNext(getFirst(BoardLayout.getRoot()));
        BoardLayout.setState((byte) 2, building);
        // The footprint runs from the anchor toward lower coordinates: a size 2 building at (10,5)
        // marks (10,5), (9,5), (10,4) and (9,4).
        for (int row = 0; row < BoardLayout.getSize(building); row++) {
            for (int col = 0; col < BoardLayout.getSize(building); col++) {
                BoardLayout.markCell(getAt2(building) - col, BoardLayout.getCellY(building) - row, true, map);
            }
        }

        // Drop the selection if it pointed at this building
        ClassFile selection = (ClassFile) map.slots[5];
        // The selection's int slots 0 and 1 are reset to its total height and width, and its
        // reference and size are cleared, so nothing keeps pointing at the ruin.
        if ((ClassFile) selection.slots[2] != null && building == getFirst2(selection)) {
            BoardLayout.setIntAt(0, getTotalHeight(selection), selection);
            BoardLayout.setIntAt(1, getTotalWidth(selection), selection);
            selection.slots[2] = null;
            selection.size = 0;
        }

        ClassFile totals = findParent(owner);
        int contribution = -BoardLayout.getContribution(building);
        BoardLayout.setIntAt(1, getIntAt0(1, totals) + contribution, totals);

        return result;
    }

    /**
     * Cells map to screen space isometrically: x = cellX*8 - cellY*4 and y = cellX*2 + cellY*8,
     * both shifted by scroll and fixed offsets. For cell (3,2) with no scroll, left is 16 - 41 =
     * -25 and top is 22 - 141 = -119.
     */
    public static void drawBuilding(ClassFile graphics, ClassFile building, ClassFile view) {
        int scrollX = getScrollX((ClassFile) view.slots[4]);
        int scrollY = getScrollY((ClassFile) view.slots[4]);

        int cellX = getAt2(building);
        int cellY = BoardLayout.getCellY(building);
        int screenX = cellX * 8 - cellY * 4;

        ClassFile sprites = (ClassFile) view.slots[3];
        short kind = getKind(building);
        int left = screenX - scrollX - 41;
        int top = cellX * 2 + cellY * 8 - scrollY - 141;

        // Ruins draw one rubble tile per footprint cell, stepping back along the same diagonals as
        // the footprint. The frame (row*11 + col*7) & 3 varies the pattern across 4 frames, e.g.
        // row 1, col 1 gives 18 & 3 = 2.
        if (BoardLayout.isRuin(building)) {
            int size = BoardLayout.getSize(building);
            Table rubble = (Table) sprites.slots[0];
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    int frame = (row * 11 + col * 7) & 3;
                    int tileX = left - (col * 8 - row * 4);
                    int tileY = top - (col * 2 + row * 8);
                    drawFrame(frame, graphics, (short) tileX, (short) tileY, (short) 0, (short) 0, false, false, rubble);
                }
            }
        } else {
            // Intact buildings draw the sprite for their kind, with frame 0's offsets, width and
            // height giving an inclusive bounding box for culling.
            layoutNode(graphics);
            Table sprite = ((Table[]) sprites.slots[1])[kind];
            ClassFile clip = (ClassFile) sprites.slots[4];
            int x1 = left + BoardLayout.getOffsetX(0, sprite);
            int y1 = top + BoardLayout.getOffsetY(0, sprite);
            int x2 = x1 + BoardLayout.getWidth(0, sprite) - 1;
            int y2 = y1 + getFrameHeight(0, sprite) - 1;
            // Skip sprites that lie wholly outside the clip area
            if (x1 > BoardLayout.getMaxX(clip) ||
                y1 > getMaxY(clip) ||
                x2 < getMinX(clip) ||
                y2 < getMinY(clip)) {
                return;
            }
            drawFrame(0, graphics, (short) left, (short) top, (short) 0, (short) 0, false, false, sprite);
        }
    }

    /**
     * Scans the first 15 catalog entries and appends the candidates that pass. Without sameGroup a
     * candidate passes when it matches the category. With sameGroup the category is ignored, and a
     * candidate passes when it differs from type and shares its group.
     */
    public static void insertMatchingTypes(ClassFile list, byte category, boolean sameGroup, short type, ClassFile context) {
        ClassFile catalog = getCatalog(getFirst(BoardLayout.getRoot()));
        for (int index = 0; index < 15; index++) {
            short candidate = (short) ((int[]) ((ClassFile) catalog.slots[0]).slots[1])[index];
            if (!BoardLayout.matchesValue(candidate, category, catalog) || sameGroup) {
                if (!sameGroup) {
                    continue;
                }
                ClassFile lookup = getCatalog(getFirst(BoardLayout.getRoot()));
                if (type == candidate || getGroup(type, lookup) != getGroup(candidate, lookup)) {
                    continue;
                }
            }
            // Append at the end, growing the array by the step in slot 0 when full
            int position = getIntAt0(1, list);
            // Position equals the current count, so each accepted candidate lands at the end.
            if (position >= 0 && position <= getIntAt0(1, list)) {
                int needed = getIntAt0(1, list) + 1;
                int newLength = needed;
                // When full, the array grows to count + 1, or by the step in int slot 0 if that is
                // larger. For example, capacity 4, count 4 and step 8 give needed 5, and since 5 -
                // 4 < 8 the new length is 12.
                if (getCapacity(list) < needed) {
                    if (needed - getCapacity(list) < getIntAt0(0, list)) {
                        newLength = getCapacity(list) + getIntAt0(0, list);
                    }
                    short[] grown = new short[newLength];
                    for (int i = 0; i < getIntAt0(1, list); i++) {
                        grown[i] = ((short[]) list.slots[1])[i];
                    }
                    list.slots[1] = grown;
                }
                for (int i = getIntAt0(1, list); i > position; i--) {
                    ((short[]) list.slots[1])[i] = ((short[]) list.slots[1])[i - 1];
                }
                // The count is raised before the store, but the store uses the position captured
                // before the raise.
                BoardLayout.setIntAt(1, getIntAt0(1, list) + 1, list);
                ((short[]) list.slots[1])[position] = candidate;
            }
        }
    }

    /**
     * Reads a target's saved fields by tag; the read order must match the order the data was
     * written in.
     */
    public static void loadState(ClassFile in, ClassFile target) {

        switch (target.tag) {
            // Tag 127 reads nothing when the stream's size is zero. Otherwise it reads two flags,
            // an int narrowed to a byte and an enabled byte; the flags go to the root's slot 19
            // object and the rest to the target.
            case 127:
                if (in.size != 0) {
                    boolean stat1 = readByte(in) == 1;
                    boolean stat2 = readByte(in) == 1;
                    int time = readInt(in);
                    int enabledFlag;
                    if (readByte(in) == 1) {
                        enabledFlag = 1;
                    } else {
                        enabledFlag = 0;
                    }
                    ClassFile cfile = (ClassFile) BoardLayout.getRoot().slots[19];
                    BoardLayout.setPrimaryFlag(stat1, cfile);
                    setFlag(stat2, cfile);
                    BoardLayout.setByteValue((byte) time, target);
                    target.mode = (short) enabledFlag;
                    target.size = 0;
                }
                break;
            case 78:
                // Tag 78 empties the target and seeks to 0 before filling it. After the flag byte,
                // its payload is copied straight from the stream's byte array at the stream's int
                // slot 1, the same layout readByte uses for tag 17, and that position is advanced
                // past the copied length.
                if (getIntAt0(1, target) != 0) {
                    BoardLayout.setIntAt(1, 0, target);
                }
                seekTo(0, target);
                boolean packed = readByte(in) == 1;
                setActive(packed, target);
                byte[] data = (byte[]) target.slots[1];
                int len = getIntAt0(0, target);
                System.arraycopy((byte[]) in.slots[1], getIntAt0(1, in), data, 0, len);
                BoardLayout.setIntAt(1, getIntAt0(1, in) + len, in);
                target.mode = 0;
                break;
            default:
                // All other tags store only two bytes, mode and then size.
                target.mode = (short) readByte(in);
                target.size = (short) readByte(in);
                break;
        }
    }

    /**
     * Does nothing unless the view is active. Pages 0 to 2 map to item 0 and pages 3 to 6 to items
     * 1 to 4. The source list is pages slot 1 for page 0, slot 2 for page 1 and slot 0 for pages 2
     * to 6, so page 4 takes item 2 from slot 0.
     */
    public static void selectFrame(byte page, boolean option, ClassFile view) {
        if (!isActive(view)) {
            return;
        }
        releaseBuffer(view);
        ClassFile pages = (ClassFile) view.slots[1];
        int index = 0;
        switch (page) {
            case 0: index = 0; break;
            case 1: index = 0; break;
            case 2: index = 0; break;
            case 3: index = 1; break;
            case 4: index = 2; break;
            case 5: index = 3; break;
            case 6: index = 4; break;
            default: index = -1;
        }
        ClassFile cfile = null;
        if (page >= 0 && page < 1) cfile = (ClassFile) ((ClassFile) pages.slots[1]).slots[1];
        else if (page >= 1 && page < 2) cfile = (ClassFile) ((ClassFile) pages.slots[2]).slots[1];
        else if (page >= 2 && page < 7) cfile = (ClassFile) ((ClassFile) pages.slots[0]).slots[1];
        BoardLayout.setLayout((Frame) getItem(index, cfile), view);
        // Views with tag 23 refresh their list after the layout change; others preload the player
        // instead.
        if (view.tag == 23) {
            BoardLayout.refreshList(view);
        } else {
            preloadPlayer(view);
        }
    }

    /**
     * Shifts the graphics origin by the item's position minus its short slots 3 and 4, draws the
     * children, then shifts back. The closing refreshBounds call with negated deltas must stay
     * paired with the first one, or later drawing is offset.
     */
    public static void drawClipped(ClassFile graphics, ClassFile item) {
        short dx = (short) (item.shift - getShortAt(3, item));
        short dy = (short) (item.flags - getShortAt(4, item));

        refreshBounds(dx, dy, graphics);

        // When short slot 1 is set, the children draw within the overlap of the current clip and
        // the item's rectangle (x in short 3, y in short 4, width in short 0, height in size). The
        // old clip is restored afterwards. For example, a clip spanning x 0 to 100 and an item
        // spanning 80 to 130 give an overlap from 80 with width 20.
        if (getShortAt(1, item) != 0) {
            short clipX = (short) (graphics.shift - readTypedShort(graphics));
            short clipY = (short) (graphics.flags - BoardLayout.getOriginY(graphics));
            short clipW = getShortAt(0, graphics);
            short clipH = graphics.size;
            short itemX = getShortAt(3, item);
            short intersectX1 = itemX;
            short itemY = getShortAt(4, item);
            short intersectY1 = itemY;
            short itemW = getShortAt(0, item);

            int clipX2 = clipX + clipW;
            int intersectX2 = itemX + itemW;
            int clipY2 = clipY + clipH;
            int intersectY2 = itemY + item.size;
            if (clipX > itemX) {
                intersectX1 = clipX;
            }
            if (clipY > itemY) {
                intersectY1 = clipY;
            }
            if (clipX2 < intersectX2) {
                intersectX2 = clipX2;
            }
            if (clipY2 < intersectY2) {
                intersectY2 = clipY2;
            }

            short intersectW = (short) (intersectX2 - intersectX1);
            short intersectH = (short) (intersectY2 - intersectY1);
            // An empty or negative overlap skips drawing the children entirely.
            if (intersectW > 0 && intersectH > 0) {
                moveBy(intersectX1, intersectY1, intersectW, intersectH, graphics);
                refreshChildren(graphics, item);
                moveBy(clipX, clipY, clipW, clipH, graphics);
            }
        } else {
            refreshChildren(graphics, item);
        }

        refreshBounds((short) (-dx), (short) (-dy), graphics);
    }

    /**
     * A footprint of size by size extends from (x,y) toward lower coordinates. It needs at least
     * one cell bordering it on which isValidCell holds, and every own cell must be in bounds, have
     * isValidCell and isSpecialTile false, and be set in the boolean grid.
     */
    public static boolean canPlaceAt(ClassFile cursor) {
        ClassFile grid = (ClassFile) cursor.slots[1];
        int x = getIntAt0(0, cursor);
        int y = getIntAt0(1, cursor);
        int size = BoardLayout.getSpan(cursor);
        boolean adjacent = false;

        // Side neighbours are checked first: for size 2 at (10,5) that is x = 11 and x = 8 on rows
        // 5 and 4.
        for (int i = 0; i < size; i++) {
            if (isValidCell(x + 1, y - i, grid) ||
                isValidCell(x - size, y - i, grid)) {
                adjacent = true;
                break;
            }
        }

        if (!adjacent) {
            // Top and bottom neighbours are checked next, e.g. rows 6 and 3 on columns 10 and 9.
            for (int i = 0; i < size; i++) {
                if (isValidCell(x - i, y + 1, grid) ||
                    isValidCell(x - i, y - size, grid)) {
                    adjacent = true;
                    break;
                }
            }
        }

        if (!adjacent) {
            return false;
        }

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                int cellX = x - col;
                int cellY = y - row;

                boolean isValidTile = isInBounds(cellX, cellY)
                        && !isValidCell(cellX, cellY, grid)
                        && !isSpecialTile(cellX, cellY, grid);

                boolean isFarm = false;
                if (isValidTile) {
                    // The boolean grid is stored row by row with 96 cells per row, so cell (cellX,
                    // cellY) sits at cellX + cellY*96.
                    isFarm = ((boolean[]) grid.slots[1])[cellX + cellY * 96];
                }
                if (!(isValidTile && isFarm)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Tags 93 and 103 are wrappers that recurse into slot 1, and 103 does so only when its mode is
     * 0. Tag 148 is left alone. Tags 113, 174 and 128 disable one optional part, in slot 8, 14 or
     * 15. Every other tag hides slots 3 and 5 and disables slots 7 and 8, without null checks.
     */
    public static void hideControls(ClassFile control) {
        switch (control.tag) {
            case 93:
                hideControls((ClassFile) control.slots[1]);
                break;
            case 103:
                if (control.mode == 0) {
                    hideControls((ClassFile) control.slots[1]);
                }
                break;
            case 148:
                break;
            case 113:
                if ((ClassFile) control.slots[8] != null) {
                    BoardLayout.setEnabled(false, (ClassFile) control.slots[8]);
                }
                break;
            case 174:
                if ((ClassFile) control.slots[14] != null) {
                    BoardLayout.setEnabled(false, (ClassFile) control.slots[14]);
                }
                break;
            case 128:
                if ((ClassFile) control.slots[15] != null) {
                    BoardLayout.setEnabled(false, (ClassFile) control.slots[15]);
                }
                break;
            default:
                BoardLayout.setVisible(false, (ClassFile) control.slots[3]);
                BoardLayout.setVisible(false, (ClassFile) control.slots[5]);
                BoardLayout.setEnabled(false, (ClassFile) control.slots[7]);
                BoardLayout.setEnabled(false, (ClassFile) control.slots[8]);
        }
    }

    /**
     * One roll from 1 to 100 drives three independent checks against per-difficulty thresholds. An
     * incident starts at a roll of at most 20 on difficulty 2, and the threshold is 0 for
     * difficulties 1 and 0. A service is dispatched at most 30, 80 or 100. Damage applies below 0,
     * 50 or 100.
     */
    public static void rollIncident(Choice incident) {
        setFlag24(true, incident);
        short rng = randomRange((short) 1, (short) 100);
        byte diff = getDifficulty(incident.settings);

        if ((diff == 2 && rng <= 20) || (diff == 1 && rng <= 0) || (diff == 0 && rng <= 0)) {
            BoardLayout.startIncident(incident);
        }

        if ((diff == 2 && rng <= 30) || (diff == 1 && rng <= 80) || (diff == 0 && rng <= 100)) {
            ClassFile utils = getSlot0(BoardLayout.getServices(getCity(getFirst(BoardLayout.getRoot()))));

            ClassFile hospital = null;
            int shortestPathLength = -1;

            boolean getOut = false;
            short from = 0;

            // A random start index spreads ties across services. With no group-2 entries the start
            // stays 0 and the loop does not run.
            if (((short[]) utils.slots[4])[2] > 0) {
                from = randomRange((short) 0, (short) (((short[]) utils.slots[4])[2] - 1));
            }

            // Start at a random entry and pick the least busy working one
            for (int i = 0; i < ((short[]) utils.slots[4])[2] && !getOut; i++) {
                int idx = (i + from) % ((short[]) utils.slots[4])[2];
                ClassFile dove = ((ClassFile[][]) utils.slots[3])[2][idx];

                int pathLen = getIntAt2(2, dove);
                if (BoardLayout.isOperational(dove)) {
                    if ((-1 == shortestPathLength) || (pathLen < shortestPathLength)) {
                        shortestPathLength = pathLen;
                        hospital = dove;
                        if (pathLen == 0) getOut = true;
                    }
                }
            }

            if (hospital != null) {
                // The chosen service's load is incremented, so later incidents prefer other idle
                // services.
                setIntAt2(2, getIntAt2(2, hospital) + 1, hospital);
            }

            if (hospital != null) {
                setFlag28(true, incident);
                adjustLevel(1, incident);
            }
        }

        if ((diff == 2 && rng < 0) || (diff == 1 && rng < 50) || (diff == 0 && rng < 100)) {
            applyDamage(26, true, incident.target);
            setFlag28(true, incident);
        }
    }

    /**
     * Tag 12 reports its byte array length and tag 26 its short array length, with 0 when that
     * array is absent. Any other node reports a building's cost: the base cost plus a penalty
     * comparing attribute 4 with the city level.
     */
    public static int getCapacity(ClassFile node) {
        if (node.tag == 12) return ((byte[]) node.slots[0]).length;
        if (node.tag == 26) {
            if ((short[]) node.slots[1] == null) return 0;
            return ((short[]) node.slots[1]).length;
        }

        ClassFile utils = (ClassFile) node.slots[3];
        short value = node.shift;
        int cost = BoardLayout.getBaseCost(value, utils);
        byte drugs = (byte) BoardLayout.getAttribute(value, 4, utils);
        byte temp = BoardLayout.getLevel(findParent(getCity(getFirst(BoardLayout.getRoot()))));

        int drugsCost = 0;
        // Each case keeps only the negative part, so the penalty only lowers the cost. For
        // attribute 2 at level 0 the penalty is -2, and it becomes -40 for category 1 types. A
        // base of 30 then gives -10, which is raised to 1. Attribute values outside these cases
        // add nothing.
        switch (drugs) {
            case -3:
            case -2:
                drugsCost = drugs - temp;
                if (drugsCost > 0) drugsCost = 0;
                break;
            case 2:
                drugsCost = temp - drugs;
                if (drugsCost > 0) drugsCost = 0;
                break;
            case 3:
                drugsCost = temp - drugs;
                if (drugsCost > 0) drugsCost = 0;
                break;
            case 1:
                drugsCost = temp - drugs + 1;
                if (drugsCost > 0) drugsCost = 0;
                break;
            case -1:
                drugsCost = drugs - temp + 1;
                if (drugsCost > 0) drugsCost = 0;
                break;
        }

        if (BoardLayout.matchesValue(value, (byte) 1, utils)) drugsCost *= 20;

        cost += drugsCost;
        if (cost < 1) cost = 1;

        return cost;
    }

    /**
     * Fields are read in a fixed order: header, three objects into slots 7 to 9, two booleans into
     * short slots 5 and 6, and then two counts.
     */
    private static void readContainer(ClassFile in, ClassFile target) {
        BoardLayout.readHeader(in, target);

        ClassFile first = (ClassFile) BoardLayout.readObject((byte) 9, true, false, in);
        target.slots[7] = first;
        ClassFile second = (ClassFile) BoardLayout.readObject((byte) 9, true, false, in);
        target.slots[8] = second;
        ClassFile third = (ClassFile) BoardLayout.readObject((byte) 6, true, false, in);
        target.slots[9] = third;

        BoardLayout.setShortAt(5, (short) (BoardLayout.readBoolean(in) ? 1 : 0), target);
        BoardLayout.setShortAt(6, (short) (BoardLayout.readBoolean(in) ? 1 : 0), target);

        BoardLayout.setCount(1, BoardLayout.readValue(in), target);
        BoardLayout.setCount(0, BoardLayout.readValue(in), target);

        // The array is sized by count 0 but filled with count 1 children, so count 1 must not
        // exceed count 0; the remaining entries stay null until filled elsewhere.
        target.slots[6] = new ClassFile[BoardLayout.getCount(0, target)];
        for (int i = 0; i < BoardLayout.getCount(1, target); i++) {
            ClassFile child = (ClassFile) BoardLayout.readObject((byte) -60,
                    true,
                    false,
                    in);
            ((ClassFile[]) target.slots[6])[i] = child;
        }

        // Regions are set up only after every child has been read.
        initRegions(target);
    }

    /**
     * Non-container controls run a state machine on int slot 1 and always report the press as
     * handled. Tag 13 containers pass the press to their children in order, and the first child
     * that takes it wins.
     */
    public static boolean handlePress(int x, int y, ClassFile control) {
        if (control.tag != 13) {
            ClassFile hint = (ClassFile) BoardLayout.getRoot().slots[17];
            ClassFile panel = (ClassFile) control.slots[2];

            // In state 0 a press starts editing and shows the hint unless a linked neighbour
            // already exists.
            if (getIntAt0(1, control) == 0) {
                BoardLayout.startEditing(control);
                boolean linked = hasLinkedNeighbour(control);
                if (!linked) BoardLayout.setVisible(true, hint);
            } else if (1 == getIntAt0(1, control)) {
                boolean linked = hasLinkedNeighbour(control);

                // With a linked neighbour a state 1 press confirms, applies, swaps the hint for
                // the panel, clears the child and moves to state 2. The following check then opens
                // the control and moves to state 3 in the same press.
                if (linked) {
                    if (1 == getIntAt0(1, control)) {
                        BoardLayout.confirm(control);
                        BoardLayout.apply(control);

                        BoardLayout.setVisible(true, panel);
                        BoardLayout.setVisible(false, hint);

                        ClassFile child = (ClassFile) control.slots[1];
                        BoardLayout.clear(child);
                        BoardLayout.setIntAt(1, 2, control);
                    }
                    if (2 == getIntAt0(1, control)) {
                        BoardLayout.setOpen(true, control);
                        BoardLayout.setIntAt(1, 3, control);
                    }
                } else {
                    BoardLayout.pressAt(x, y, control);
                }
            } else {
                // In state 4 only choices 0 and 1 act; both close the control, move to state 5 and
                // set int slot 0 to 3.
                if (4 == getIntAt0(1, control)) {
                    int choice = getIntAt0(0, control);
                    if (choice == 0 || choice == 1) {
                        BoardLayout.setOpen(false, control);

                        BoardLayout.setIntAt(1, 5, control);
                        BoardLayout.setIntAt(0, 3, control);

                        if (choice == 0) {
                            return true;
                        }
                        if (choice == 1) {
                            return true;
                        }
                    }
                } else {
                    BoardLayout.pressAt(x, y, control);
                }
            }
            return true;
        }
        for (int i = 0; i < getIntAt0(0, control); i++) {
            if (handlePress(x, y, ((ClassFile[]) control.slots[1])[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the key was used. Tag 13 forwards the key to its children in order. Tags 42,
     * 75, 126 and 162 use it only when enabled and linked. Tag 141 always uses it. Tags 148 and
     * 113 use only keys 6 and 5, each clearing the selection of a different part.
     */
    public static boolean handleKey(int key, ClassFile control) {
        boolean flag = false;

        switch (control.tag) {
            case 13:
                for (int i = 0; i < getIntAt0(0, control); i++) {
                    if (handleKey(key, ((ClassFile[]) control.slots[1])[i])) return true;
                }
                break;
            case 42:
            case 75:
            case 126:
            case 162:
                if (BoardLayout.isEnabled(control) && hasLinkedNeighbour(control)) {
                    flag = true;
                }
                break;
            case 100:
            case 106:
            case 157:
                break;
            case 148:
            case 113:
                if (key == 6) {
                    BoardLayout.setSelected(false, (ClassFile) control.slots[3]);
                    flag = true;
                } else if (key == 5) {
                    BoardLayout.setSelected(false, (ClassFile) control.slots[4]);
                    flag = true;
                }
                break;
            case 141:
                flag = true;
                break;
            case 164:
                // If the nested control in slot 15 ignores the key, the cursor of the control
                // following slot 14 is put into mode 5 and the key stays unused.
                if (handleKey(key, (ClassFile) control.slots[15])) {
                    flag = true;
                } else {
                    getCursor(BoardLayout.getNext((ClassFile) control.slots[14])).mode = 5;
                }
                break;
        }
        return flag;
    }

    /**
     * The label's bottom edge depends on the slot 11 state: 149 when its mode is set, 132 while
     * running, otherwise 105, which also hides the panel at the end. Width and height are computed
     * from inclusive edges: a bottom of 132 with the label top at 100 gives height 33.
     */
    public static void updateStatusPanel(ClassFile panel) {
        ClassFile label = (ClassFile) getItem(1, (ClassFile) panel.slots[4]);
        boolean hide = false;
        int bottom;
        if (((ClassFile) panel.slots[11]).mode != 0) {
            bottom = 149;
        } else if (BoardLayout.isRunning((ClassFile) panel.slots[11])) {
            bottom = 132;
            setHighlighted(true, (ClassFile) panel.slots[13]);
        } else {
            bottom = 105;
            setHighlighted(false, (ClassFile) panel.slots[13]);
            hide = true;
        }
        short right = BoardLayout.getMaxX(label);
        // The root is marked dirty both before and after the resize.
        setDirty(true, BoardLayout.getRoot());
        BoardLayout.setShortAt(0, (short) (right + 1 - label.shift), label);
        label.size = (short) (bottom + 1 - label.flags);
        BoardLayout.relayout(label);
        setDirty(true, BoardLayout.getRoot());
        if (hide) {
            BoardLayout.setActiveState(false, panel);
        }
    }

    /**
     * Tag 165 wraps another stream and delegates to slot 2. Tags 78 and 17 read from an in-memory
     * array, advancing int slot 2 or int slot 1 respectively. Other streams read one byte at a
     * time from an input stream in chunks: int slot 0 is the chunk index, slot 2 the bytes read
     * from the chunk and slot 4 the chunk length.
     */
    public static byte readByte(ClassFile stream) {
        short tag = stream.tag;
        if (tag == 165) {
            return readByte((ClassFile) stream.slots[2]);
        }
        if (tag == 78) {
            byte[] data = (byte[]) stream.slots[1];
            int pos = getIntAt0(2, stream);
            BoardLayout.setIntAt(2, pos + 1, stream);
            return data[pos];
        }
        if (tag == 17) {
            byte[] data = (byte[]) stream.slots[1];
            int pos = getIntAt0(1, stream);
            BoardLayout.setIntAt(1, pos + 1, stream);
            return data[pos];
        }
        // Move on to the next chunk once the current one is used up
        if (getIntAt0(2, stream) >= getIntAt0(4, stream)) {
            closeChunk(stream);
            BoardLayout.setIntAt(0, getIntAt0(0, stream) + 1, stream);
            BoardLayout.openChunk(getIntAt0(0, stream), stream);
        }
        byte[] data = (byte[]) stream.slots[1];
        // A failed or finished read leaves the previous byte in the buffer
        try {
            // Reads returning 0 bytes are retried until a byte arrives or the stream ends.
            while (true) {
                int read = ((InputStream) stream.slots[3]).read(data, 0, 1);
                if (read >= 1) {
                    break;
                }
                if (read < 0) {
                    throw new IOException();
                }
            }
        } catch (Exception ignored) {
        }
        // The chunk position advances even when the read failed, so chunk switching stays on
        // schedule.
        BoardLayout.setIntAt(2, getIntAt0(2, stream) + 1, stream);
        return data[0];
    }
}
