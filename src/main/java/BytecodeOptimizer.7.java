/**
 * Static helpers that act on generic Record nodes, reading fields through numbered slots and the
 * int, word and extra accessors of GameLogic, and often picking behaviour from a node's kind. They
 * cover placing buildings and marking tiles on a map grid, selecting and highlighting UI slots,
 * loading and unloading graphics by id, reading and writing bytes on a stream, walking two nodes
 * up to a common ancestor, and scoring and point totals. Several methods depend on a set order:
 * resetAll, allReady and addChild share the same kind groups and child layouts, and loadGraphics
 * and switchTo walk the same slots[8] child array that addChild fills for some kinds.
 */
public final class BytecodeOptimizer {
    public static Record root;
    public static boolean enabled = true;
    public static Controller controller;
    public static simcitysocieties app;
    public static Object lock;
    public static int[] counters;
    public static int[] values;
    public static boolean dirty;
    public static Record pending;
    public static Record current;
    public static simcitysocieties instance;
    public static short[] table;
    public static int depth;

    public static void placeGridBuildings(boolean flag, Record map) {
        // The grid is scanned from its far corner backwards, rows 57 down to 13 and columns 72
        // down to 23, so later placements happen toward the top-left.
        for (int y = 57; y >= 13; y--) {
            for (int x = 72; x >= 23; x--) {
                byte cell = cellAt(x, y, map);
                // cell codes from 44 on stand for building types
                if (44 <= cell && cell <= 94) {
                    // A cell of 50 gives type 6; cells 84 to 94 give types 40 to 50, which the
                    // next check skips.
                    short type = (short) (cell - 44);
                    // The building to test is picked by type from the map's slots[4], and it is
                    // only placed when canPlace accepts it at this cell.
                    if (type < 40 && canPlace(x, y, buildingFor(type, (Record) map.slots[4]), map)) {
                        placeBuilding(type, x, y, flag, map);
                    }
                }
            }
        }
    }

    public static void updatePanel(boolean hide, Record node) {
        // The panel is active only when it is not hidden and the city's state counts as active;
        // every other case falls through to deactivate the same nested record.
        if (!hide && isActive(GameLogic.cityState(cityOf(world())))) {
            activate((Record) ((Record) node.slots[6]).slots[13]);
            return;
        }
        deactivate((Record) ((Record) node.slots[6]).slots[13]);
    }

    public static void placeOn(Record item, Record map) {
        GameLogic.markArea(item, true, map);
        // Items in mode 2 keep their tiles marked and skip the clearing loop below.
        if ((byte) item.mode != 2) {
            // The footprint is square and grows left and up from the item's tile: footprint 2 at
            // (10,5) clears (10,5), (9,5), (10,4) and (9,4).
            for (int dy = 0; dy < footprint(item); dy++) {
                for (int dx = 0; dx < footprint(item); dx++) {
                    GameLogic.markTile(GameLogic.tileX(item) - dx, tileY(item) - dy, false, map);
                }
            }
        }
        markRegion(GameLogic.tileX(item), tileY(item), footprint(item), map);
        // The map's state is set to 1 only after both the tiles and the region have been updated.
        map.state = 1;
    }

    public static void selectSlot(int index, boolean focus, Record owner) {
        // Word 2 holds the selected index, and a negative value means nothing is selected yet.
        int previous = GameLogic.getWord(2, owner);
        // Choosing the slot that is already selected returns at once, so nothing is rebound or
        // refreshed.
        if (previous == index) {
            return;
        }
        GameLogic.setWord(2, index, owner);
        if (previous >= 0) {
            GameLogic.setSelected(false, ((Record[]) owner.slots[6])[previous]);
        }
        // The index is not range-checked, so it must be valid within the owner's slots[6] array.
        Record slot = ((Record[]) owner.slots[6])[index];
        GameLogic.bindView(slot, false, (Record) owner.slots[9]);
        GameLogic.setSelected(true, slot);
        GameLogic.refresh(owner);
        if (focus) {
            GameLogic.invalidate(slot);
        }
        // Word 3 is copied from word 2 only after the refresh, so it matches the new selection.
        GameLogic.setWord(3, GameLogic.getWord(2, owner), owner);
    }

    public static void applySelection(Record node) {
        Record source = (Record) node.slots[4];
        // The object is looked up in the source by the node's int 10 and becomes the target of the
        // record in slots[12].
        assignTarget((Record) getObject(GameLogic.getInt(10, node), source), (Record) node.slots[12]);
        GameLogic.commit(node);
        // That record is visible only while the state of slots[14] is nonzero.
        setVisible(((Record) node.slots[14]).state != 0, (Record) node.slots[12]);
    }

    public static void closeMenu(Record node) {
        GameLogic.close(node);
        Record menu = (Record) GameLogic.menuOf(world()).slots[1];
        // The menu's graphics are unloaded only if present, and the slot is cleared so a second
        // close does not unload them again.
        if ((Record) menu.slots[2] != null) {
            Record resources = GameLogic.resourceManager(world());
            GameLogic.unload((Record) menu.slots[2], resources);
            menu.slots[2] = null;
        }
    }

    private static void setSelection(Record selected, Record owner) {
        // The owner is taken off its old selection first, and it is unhighlighted and redrawn only
        // while it is on screen.
        Record old = (Record) owner.slots[2];
        if (old != null) {
            if (GameLogic.isOnScreen(owner)) {
                setRedraw(true, world());
                setHighlighted(false, owner);
            }
            unlink(owner, old);
        }
        // The new selection is stored before linking, so a null selection leaves the owner with no
        // target and nothing highlighted.
        owner.slots[2] = selected;
        if (selected != null) {
            link(owner, selected);
            if (GameLogic.isOnScreen(owner)) {
                setRedraw(true, world());
                setHighlighted(true, owner);
            }
        }
    }

    public static void loadGraphics(Record node) {
        Record resources = GameLogic.resourceManager(world());
        // The graphics id comes from the node's extra int 1; the loaded record goes in slots[9]
        // and its slot 1 is cached in slots[10].
        Record graphics = GameLogic.load(getExtraInt(1, node), resources);
        node.slots[9] = graphics;
        node.slots[10] = (Record) ((Record) node.slots[9]).slots[1];
        // Only the first extra-int-0 children of slots[8] are prepared, which is the count
        // addChild keeps for these kinds.
        for (int i = 0; i < getExtraInt(0, node); i++) {
            GameLogic.prepare(((Record[]) node.slots[8])[i]);
        }
    }

    public static void refreshTarget(Record node) {
        Record map = (Record) node.slots[1];
        // Ints 0 and 1 of the node are the coordinates searched on the map in slots[1].
        Record found = findAt(GameLogic.getInt(0, node), GameLogic.getInt(1, node), map);
        node.slots[2] = found;
        // A record that is found but already removed is treated as no target.
        if ((Record) node.slots[2] != null && isRemoved((Record) node.slots[2])) {
            node.slots[2] = null;
        }
    }

    public static void setMode(boolean on, int mode, Record node) {
        // Modes 0 and 1 reset the node; any other mode toggles the view held in slots[2].
        if (mode != 0 && mode != 1) {
            // Status mirrors the on flag, 1 or 0.
            node.status = (short) (on ? 1 : 0);
            GameLogic.setActive(on, (Record) node.slots[2]);
            if (on) {
                GameLogic.invalidate((Record) node.slots[2]);
                return;
            }
            Record view = (Record) node.slots[2];
            // When switching off, the view's slots[7] record is invalidated and then dropped.
            GameLogic.invalidate((Record) view.slots[7]);
            view.slots[7] = null;
            return;
        }
        // After the reset, int 1 is set to 4 and int 0 records which of the two modes was chosen.
        resetAll(node);
        GameLogic.setInt(1, 4, node);
        GameLogic.setInt(0, mode, node);
    }

    public static boolean accumulate(int amount, Record node) {
        // Inactive nodes neither gain progress nor score, and they return false.
        if (isActive(node)) {
            GameLogic.setInt(4, GameLogic.getInt(4, node) + amount, node);
            // The score added is the node's int 5 times the amount, whether or not the threshold
            // is reached.
            addScore(GameLogic.getInt(5, node) * amount, GameLogic.ownerOf(node));
            // Progress rolls over at 4000: 3900 plus 250 gives 4150, which leaves 150 and advances
            // once. A single call advances at most once, even past 8000.
            if (GameLogic.getInt(4, node) >= 4000) {
                GameLogic.setInt(4, GameLogic.getInt(4, node) - 4000, node);
                GameLogic.advance(node);
                return true;
            }
        }
        return false;
    }

    public static void append(Record item, Record list) {
        // The item's int 2 is increased each time it is appended, even if it is already in a list.
        GameLogic.setInt(2, GameLogic.getInt(2, item) + 1, item);
        // An empty list makes the item both head (slot 1) and tail (slot 2).
        if ((Record) list.slots[1] == null) {
            list.slots[1] = item;
            list.slots[2] = item;
        } else {
            // Otherwise the new item's slot 1 points back to the old tail and the item becomes the
            // tail; the head is left unchanged.
            item.slots[1] = (Record) list.slots[2];
            list.slots[2] = item;
        }
        GameLogic.setInt(0, GameLogic.getInt(0, list) + 1, list);
    }

    public static boolean canBuildHere(Record node) {
        Record map = (Record) node.slots[1];
        // The footprint must first fit the node's own map at its int 0 and int 1 position; only
        // then is the session's city map checked for a free tile.
        if (fits(GameLogic.getInt(0, node), GameLogic.getInt(1, node), sizeOf(node), map)) {
            Record cityMap = mapOf(GameLogic.session());
            int x = GameLogic.getInt(0, node);
            int y = GameLogic.getInt(1, node);
            if (GameLogic.isFree(getExtraShort(0, cityMap), x, y, cityMap)) {
                return true;
            }
        }
        return false;
    }

    public static void releaseAssets(Record node) {
        // State 0 means the assets are still loaded; setting state 1 afterwards makes later calls
        // do nothing.
        if (node.state == 0) {
            Record resources = GameLogic.resourceManager(world());
            GameLogic.unloadById(60, resources);
            GameLogic.unloadById(59, resources);
            GameLogic.unloadById(47, resources);
            GameLogic.unloadById(52, resources);
            GameLogic.unloadById(28, resources);
            GameLogic.unloadById(40, resources);
            GameLogic.unloadById(7, resources);
            GameLogic.unloadById(8, resources);
            GameLogic.unloadById(9, resources);
            GameLogic.unloadById(6, resources);
            node.state = 1;
        }
    }

    private static void unloadScene(Record node) {
        Record resources = GameLogic.resourceManager(world());
        // The scene record in slots[15] is unloaded, then slots 15 to 19 are cleared so no stale
        // reference stays behind.
        GameLogic.unload((Record) node.slots[15], resources);
        node.slots[16] = null;
        node.slots[15] = null;
        if ((Record) node.slots[19] != null) {
            // The record in slots[19] is deactivated before it is dropped.
            GameLogic.setActive(false, (Record) node.slots[19]);
            node.slots[19] = null;
        }
        node.slots[17] = null;
        node.slots[18] = null;
        GameLogic.reset(node);
    }

    public static void switchTo(Record scene, Record view) {
        // The view is deactivated and moved to its slots[11] record's origin before being
        // reattached.
        GameLogic.setActive(false, view);
        moveTo(GameLogic.originX((Record) view.slots[11]), originY((Record) view.slots[11]), view);
        GameLogic.setBounds((short) 0, (short) 0, GameLogic.originX(scene), originY(scene), view);
        // The slots[11] record is attached under the view, and the view under the scene.
        attachChild(view, (Record) view.slots[11]);
        attachChild(scene, view);
        // Children are restored using the same extra int 0 count that loadGraphics uses to prepare
        // them.
        for (int i = 0; i < getExtraInt(0, view); i++) {
            GameLogic.restore(((Record[]) view.slots[8])[i]);
        }
    }

    // Variable-length value: the low bit of each byte tells whether another byte follows.
    public static short readVarShort(Record stream) {
        byte first = GameLogic.readByte(stream);
        // The first byte gives 7 bits (its bits 1 to 7); the shift is signed, so a lone byte 0xFE
        // decodes to -1.
        int result = first >> 1;
        if ((first & 1) != 0) {
            byte second = GameLogic.readByte(stream);
            // The second byte's bits 1 to 7 become bits 7 to 13 of the result: bytes 0x03 then
            // 0x04 give 1 | (2 << 7) = 257.
            result = second << 6 & ~0x7f | result & 0x7f;
            if ((second & 1) != 0) {
                // A third byte fills bits 14 up; its low bit is masked off and no fourth byte is
                // read.
                result = GameLogic.readByte(stream) << 13 & ~0x3fff | result & 0x3fff;
            }
        }
        return (short) result;
    }

    public static void flushPending(Record node) {
        // A nonzero state uses up this call: it is cleared and nothing is paid out.
        if (node.state != 0) {
            node.state = 0;
            return;
        }
        if (GameLogic.getInt(4, node) != 0) {
            GameLogic.setActive(false, (Record) world().slots[17]);
            int amount = GameLogic.getInt(4, node);
            // The pending amount in int 4 is zeroed and the animation in slots[5] is stopped
            // before the payout.
            GameLogic.setInt(4, 0, node);
            GameLogic.stopAnimation((Record) node.slots[5]);
            GameLogic.payOut(amount, node);
        }
    }

    public static void drawFrame(int frame, Record target, short x, short y, short width, short height, boolean clip,
            boolean transform, SpriteSheet sheet) {
        // eight entries per frame
        int base = frame << 3;
        short[] frames = sheet.frames;
        short drawX = (short) (x + frames[base + 4]);
        short drawY = (short) (y + frames[base + 5]);
        // With neither clipping nor transform, the region is drawn straight at the offset
        // position.
        if (!clip && !transform) {
            GameLogic.drawRegion(sheet.image, drawX, drawY, frames[base + 0], frames[base + 1], frames[base + 2],
                    frames[base + 3], target);
            return;
        }
        // The clipped call takes the offset again relative to x and y, plus the box given by x, y,
        // width and height.
        GameLogic.drawRegionClipped(sheet.image, frames[base + 6], frames[base + 7], (short) (drawX - x),
                (short) (drawY - y), frames[base + 0], frames[base + 1], frames[base + 2], frames[base + 3], x, y,
                width, height, target);
    }

    private static void addToStat(byte index, int amount, Record node) {
        // Kind 141 keeps its statistics in slots[4]; every other kind keeps them in slots[2].
        if (node.kind != 141) {
            ((int[]) node.slots[2])[index] = ((int[]) node.slots[2])[index] + amount;
            return;
        }
        ((int[]) node.slots[4])[index] += amount;
    }

    private static void writeByte(byte value, Record stream) {
        // Kinds other than 45 write through a one-byte scratch array in slots[2].
        if (stream.kind != 45) {
            ((byte[]) stream.slots[2])[0] = value;
            GameLogic.writeBytes((byte[]) stream.slots[2], 1, stream);
            return;
        }
        byte[] buffer = (byte[]) stream.slots[1];
        // For kind 45, int 2 is the write position and is advanced before storing; it must stay
        // below the buffer's length. Setting state to 1 marks that the buffer has been written.
        int position = GameLogic.getInt(2, stream);
        GameLogic.setInt(2, position + 1, stream);
        buffer[position] = value;
        stream.state = 1;
    }

    public static String asString(Record text) {
        char[] chars = new char[GameLogic.length((byte[]) text.slots[0])];
        for (int i = 0; i < GameLogic.length((byte[]) text.slots[0]); i++) {
            // Each byte is read as unsigned, so byte -23 becomes the character 233.
            chars[i] = (char) (((byte[]) text.slots[0])[i] & 0xff);
        }
        return new String(chars);
    }

    public static boolean isSet(Record node) {
        if (node.kind != 80) {
            // Kinds other than 80 read their level between enterSync and exitSync, and are set
            // whenever that level is nonzero.
            enterSync();
            short level = node.level;
            GameLogic.exitSync();
            return level != 0;
        }
        // Kind 80 counts as unset only when its status is 0 and its int 1 is nonzero.
        if (node.status == 0 && GameLogic.getInt(1, node) != 0) {
            return false;
        }
        return true;
    }

    public static void walkTo(Record from, Record to, int balance) {
        if (from == to) {
            return;
        }
        int next = balance;
        Record saved = null;
        // A negative balance climbs from the first node, a positive one climbs from the second,
        // and zero climbs both; each step brings the balance one closer to 0.
        if (balance <= 0) {
            Record node = from;
            // Nodes on the first side are transformed with 0 on the way up, before the recursion.
            applyTransform(node, -128, 0, node);
            from = GameLogic.parentOf(from);
            next = balance + 1;
        }
        if (balance >= 0) {
            saved = to;
            to = GameLogic.parentOf(to);
            next--;
        }
        walkTo(from, to, next);
        if (saved != null) {
            // Nodes on the second side are transformed with 1 after the recursion returns, so they
            // are handled from the common ancestor downward.
            applyTransform(saved, -128, 1, saved);
        }
    }

    public static boolean contentEquals(Record first, Record second) {
        int length = GameLogic.length((byte[]) second.slots[0]);
        // The lengths are compared first, so arrays of different size are unequal without a byte
        // scan.
        if (GameLogic.length((byte[]) first.slots[0]) != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (((byte[]) second.slots[0])[i] != ((byte[]) first.slots[0])[i]) {
                return false;
            }
        }
        return true;
    }

    public static void tick(Record node) {
        // Nothing happens while the record in slots[3] is busy.
        if (!GameLogic.isBusy((Record) node.slots[3])) {
            setPhase((byte) 0, node);
            // Values are committed for the node's slots[1] record and its owner only when the city
            // statistics hold a slot 1 record and no counts are pending.
            if ((Record) statsOf(cityOf(world())).slots[1] != null && GameLogic.pendingCount(node) == 0) {
                commitValues((Record) node.slots[1]);
                commitValues(GameLogic.ownerOf(node));
            }
        }
    }

    public static int modifierFor(byte level, byte variant) {
        int result = -1;
        // Level 1 gives penalties, levels 2 to 4 give bonuses, and variants 3 and 4 lower the
        // bonus: level 2 with variant 3 gives 40, otherwise 75. Level 0 or any level outside 0 to
        // 4 gives -1.
        switch (level) {
            case 0:
                result = -1;
                break;
            case 1:
                if (variant == 3) {
                    result = -85;
                    break;
                }
                if (variant == 4) {
                    result = -55;
                    break;
                }
                result = -20;
                break;
            case 2:
                if (variant == 3) {
                    result = 40;
                    break;
                }
                if (variant == 4) {
                    result = 60;
                    break;
                }
                result = 75;
                break;
            case 3:
                if (variant == 3) {
                    result = 50;
                    break;
                }
                if (variant == 4) {
                    result = 65;
                    break;
                }
                result = 80;
                break;
            case 4:
                if (variant == 3) {
                    result = 50;
                    break;
                }
                if (variant == 4) {
                    result = 70;
                    break;
                }
                result = 85;
                break;
            default:
                break;
        }
        return result;
    }

    public static boolean hasReady(Record node) {
        // Kind 166 keeps its candidate in slots[1], other kinds in slots[2]; a null candidate is
        // never ready.
        if (node.kind != 166) {
            if ((Record) node.slots[2] != null && GameLogic.isReady((Record) node.slots[2])) {
                return true;
            }
            return false;
        }
        if ((Record) node.slots[1] != null && GameLogic.isReady((Record) node.slots[1])) {
            return true;
        }
        return false;
    }

    public static void commitValues(Record node) {
        // Only the first five values are copied: kind 141 copies slots[5] into slots[6], other
        // kinds copy slots[3] into slots[4].
        if (node.kind != 141) {
            for (int i = 0; i < 5; i++) {
                ((int[]) node.slots[4])[i] = ((int[]) node.slots[3])[i];
            }
            return;
        }
        for (int i = 0; i < 5; i++) {
            ((int[]) node.slots[6])[i] = ((int[]) node.slots[5])[i];
        }
    }

    public static void stop(Record node) {
        short kind = node.kind;
        // Kind 154 stops, drops slots[4] and sets mode and level to 3. Kind 180 passes its level
        // to slots[1]. Every other kind goes through setMode with mode 0, which resets the node.
        if (kind != 154) {
            if (kind != 180) {
                setMode(false, 0, node);
                return;
            }
            GameLogic.setRunning(false, node);
            GameLogic.setLevel((byte) node.level, (Record) node.slots[1]);
            return;
        }
        GameLogic.setRunning(false, node);
        node.slots[4] = null;
        node.mode = 3;
        node.level = 3;
    }

    public static void dispatch(Record node) {
        Record game = world();
        Record source = (Record) node.slots[1];
        prepareTarget(source);
        Record target = resolveTarget(source);
        if (target != null) {
            // A type-5 target, unless the settings mode is 2, makes dispatch start over, preparing
            // and resolving the source again; the payload in slots[2] goes only to the target that
            // is finally accepted.
            if (GameLogic.typeOf(target) == 5 && modeOf(GameLogic.settingsOf(game)) != 2) {
                dispatch(node);
                return;
            }
            GameLogic.deliver(target, (Record) node.slots[2]);
        }
    }

    public static void resetAll(Record node) {
        // The same kind groups as allReady: wrapper kinds pass on to slots[2], item holders to
        // slots[12], leaf kinds do nothing, and the rest reset each of their int 0 children.
        switch (node.kind) {
            case 19:
            case 31:
            case 97:
            case 133:
            case 146:
            case 154:
            case 162:
            case 170:
            case 172:
            case 180:
            case 183:
                resetAll((Record) node.slots[2]);
                return;
            case 23:
            case 33:
            case 59:
            case 87:
            case 148:
            case 175:
            case 179:
                resetItem((Record) node.slots[12]);
                return;
            case 64:
            case 75:
            case 90:
            case 110:
            case 155:
                return;
            default:
                for (int i = 0; i < GameLogic.getInt(0, node); i++) {
                    resetItem(((Record[]) node.slots[2])[i]);
                }
                return;
        }
    }

    public static boolean allReady(Record node) {
        switch (node.kind) {
            case 19:
            case 31:
            case 97:
            case 133:
            case 146:
            case 154:
            case 162:
            case 170:
            case 172:
            case 180:
            case 183:
                return allReady((Record) node.slots[2]);
            case 23:
            case 33:
            case 59:
            case 87:
            case 148:
            case 175:
            case 179:
                return isItemReady((Record) node.slots[12]);
            case 64:
            case 75:
            case 90:
            case 110:
            case 155:
                return true;
            default:
                {
                    boolean ready = true;
                    for (int i = 0; i < GameLogic.getInt(0, node); i++) {
                        // Every child is still checked, but once one is not ready the result stays
                        // false. A node with no children counts as ready.
                        if (isItemReady(((Record[]) node.slots[2])[i]) && ready) {
                            ready = true;
                        } else {
                            ready = false;
                        }
                    }
                    return ready;
                }
        }
    }

    public static void setupRect(Record source, int x, int width, int y, int height, Record rect) {
        rect.slots[0] = source;
        // Coordinate indices are x = 0, y = 1, width = 2 and height = 3, which differs from the
        // order of the parameters.
        GameLogic.setCoord(0, x, rect);
        GameLogic.setCoord(2, width, rect);
        GameLogic.setCoord(1, y, rect);
        GameLogic.setCoord(3, height, rect);
        // Two new kind-203 records tied to the rect are stored, the first created in slots[4] and
        // the second in slots[3].
        Record second = new Record(rect, 203);
        rect.slots[4] = second;
        Record first = new Record(rect, 203);
        rect.slots[3] = first;
    }

    public static byte terrainOf(Record node) {
        // Non-72 nodes recurse through slots[0] until a kind-72 node is reached, and its extra
        // short 0 is looked up in column 4 of the city's terrain map.
        if (node.kind != 72) {
            return terrainOf((Record) node.slots[0]);
        }
        Record terrain = GameLogic.terrainMap(cityOf(world()));
        return (byte) GameLogic.lookup(getExtraShort(0, node), 4, terrain);
    }

    public static void addChild(Record child, Record parent) {
        // These kinds count children with extra int 0 in slots[8], the layout that loadGraphics
        // and switchTo read. The array must already have room for one more child.
        switch (parent.kind) {
            case 23:
            case 33:
            case 59:
            case 64:
            case 75:
            case 87:
            case 90:
            case 110:
            case 148:
            case 155:
            case 175:
            case 179:
                {
                    Record[] children = (Record[]) parent.slots[8];
                    int count = getExtraInt(0, parent);
                    setExtraInt(0, count + 1, parent);
                    children[count] = child;
                    return;
                }
            default:
                {
                    Record[] children = (Record[]) parent.slots[2];
                    // Other kinds count children with int 0 in slots[2], the layout that the
                    // default branches of resetAll and allReady walk.
                    int count = GameLogic.getInt(0, parent);
                    GameLogic.setInt(0, count + 1, parent);
                    children[count] = child;
                    return;
                }
        }
    }

    private static boolean isBuildable(int x, int y, Record map) {
        if (GameLogic.inBounds(x, y) && GameLogic.isLand(x, y, map)) {
            // A tile is buildable only if it is in bounds, is land, and has none of layers 2, 3, 4
            // or 5.
            if (!GameLogic.hasLayer(x, y, 2, map) && !GameLogic.hasLayer(x, y, 3, map)
                    && !GameLogic.hasLayer(x, y, 4, map) && !GameLogic.hasLayer(x, y, 5, map)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static void setPaused(boolean paused, Record node) {
        // Kinds other than 119 pass the request to the world's menu record and set their own
        // status to 1.
        if (node.kind != 119) {
            setPaused(paused, GameLogic.menuOf(world()));
            node.status = 1;
            return;
        }
        Record settings = settings();
        // The settings state changes only when it differs, and unpausing also deactivates the
        // settings.
        if (settings.state != (paused ? 1 : 0)) {
            settings.state = (short) (paused ? 1 : 0);
            if (!paused) {
                deactivate(settings);
            }
        }
    }

    public static boolean checkRequirements(int level, Record node) {
        // The level is selected before completion and requirements are read, so both apply to that
        // level.
        GameLogic.selectLevel(level, node);
        boolean complete = isComplete(node);
        boolean met = true;
        // The loop stops at the first unmet requirement among the int 7 entries; with none, met
        // stays true.
        for (int i = 0; i < GameLogic.getInt(7, node) && met; i++) {
            met = isMet(((Requirement[]) node.slots[1])[i]);
        }
        if (met && complete) {
            return true;
        }
        return false;
    }

    public static boolean isUnlocked(int index, Record node) {
        // Indices 0 and 8 are always unlocked; any other index needs a nonzero node state or a
        // nonzero state on entry 7 of the world's slots[13].
        if (index != 0 && 8 != index && node.state == 0 && ((Record[]) world().slots[13])[7].state == 0) {
            return false;
        }
        return true;
    }

    private static void setupEntry(byte status, int type, int value, int minimum, int maximum, int step, int delay,
            int limit, Record entry) {
        // The parameters are stored out of order: type in int 1, value in 10, minimum in 7,
        // maximum in 8, delay in 5, step in 9 and limit in 6.
        GameLogic.setInt(1, type, entry);
        entry.status = status;
        GameLogic.setInt(10, value, entry);
        GameLogic.setInt(7, minimum, entry);
        GameLogic.setInt(8, maximum, entry);
        GameLogic.setInt(5, delay, entry);
        GameLogic.setInt(9, step, entry);
        GameLogic.setInt(6, limit, entry);
    }

    public static void initLink(Record owner, int id, Record link) {
        // Int 0 starts at -1; the new kind-160 view points back to this link through its slots[5].
        GameLogic.setInt(0, -1, link);
        link.slots[3] = owner;
        GameLogic.setInt(1, id, link);
        Record view = new Record(160);
        link.slots[2] = view;
        ((Record) link.slots[2]).slots[5] = link;
    }

    public static void syncExtra(Record node) {
        refreshEntry(node);
        // The slots[7] record is copied into slots[8]'s slots[5] only when its extra short 5 is
        // nonzero.
        if (getExtraShort(5, (Record) node.slots[7]) != 0) {
            ((Record) node.slots[8]).slots[5] = (Record) node.slots[7];
        }
    }

    private static void loadSprites(Record node) {
        GameLogic.initView(node);
        // Both sprites are fetched with -1 from the graphics cached in slots[10], so loadGraphics
        // must have run first.
        Record first = (Record) getObject(-1, (Record) node.slots[10]);
        node.slots[17] = first;
        Record second = (Record) getObject(-1, (Record) node.slots[10]);
        node.slots[18] = second;
    }

    private static void loadAllSprites(Record node) {
        loadSprites(node);
        // Sprites 16 and 18 go into slots 19 and 20, in addition to the two basic ones.
        Record third = (Record) getObject(16, (Record) node.slots[10]);
        node.slots[19] = third;
        Record fourth = (Record) getObject(18, (Record) node.slots[10]);
        node.slots[20] = fourth;
    }

    public static void unlink(Record node, Record list) {
        Record next = (Record) node.slots[1];
        // In this list, slots[4] is the head and slots[3] the tail; removing the tail moves the
        // tail back to the previous node, and removing the head moves the head forward.
        Record previous = findPrevious(node, list);
        if (next == null) {
            list.slots[3] = previous;
        }
        if (previous != null) {
            previous.slots[1] = next;
        } else {
            list.slots[4] = next;
        }
        // The removed node's link is cleared so it cannot still reach the list.
        node.slots[1] = null;
        setRedraw(true, world());
    }

    public static void applyTheme(Record node) {
        // The theme is copied from a record three levels deep under slots[1], and int 1 is then
        // set to 3.
        GameLogic.copyTo((Record) ((Record) ((Record) node.slots[1]).slots[13]).slots[17], (Record) node.slots[2]);
        GameLogic.setInt(1, 3, node);
    }

    public static void restart(Record node) {
        // The view is moved to (0, 41), and the target is cleared before refreshTarget looks it up
        // again at its coordinates.
        moveTo(0, (short) 41, (Record) node.slots[3]);
        Record target = (Record) node.slots[5];
        target.slots[2] = null;
        target.status = 0;
        refreshTarget(target);
    }

    public static void ensureCapacity(int size, Record list) {
        if (capacity(list) >= size) {
            return;
        }
        // The list grows by at least its int 0 step: capacity 10, step 8 and a request of 12 give
        // 18.
        if (size - capacity(list) < GameLogic.getInt(0, list)) {
            size = capacity(list) + GameLogic.getInt(0, list);
        }
        int[] grown = new int[size];
        // Only the int 1 elements in use are copied into the new array.
        for (int i = 0; i < GameLogic.getInt(1, list); i++) {
            grown[i] = ((int[]) list.slots[1])[i];
        }
        list.slots[1] = grown;
    }

    public static void addPoints(int amount, Record node) {
        int points = GameLogic.getInt(1, node);
        // The total before adding sets the rate: 45000 points with 30 earned adds 15. Integer
        // division drops the remainder.
        if (points >= 60000) {
            amount = amount * 25 / 100;
        } else if (points >= 40000) {
            amount = amount * 50 / 100;
        } else if (points >= 20000) {
            amount = amount * 75 / 100;
        }
        GameLogic.setInt(1, GameLogic.getInt(1, node) + amount, node);
        int total = GameLogic.getInt(1, node);
        // The stored total is capped at 99999.
        if (99999 < total) {
            total = 99999;
        }
        GameLogic.setInt(1, total, node);
    }

    public static void complete(Record node) {
        GameLogic.finish(node);
        // Type 4 nodes are finished but skip cleanup.
        if (GameLogic.typeOf(node) != 4) {
            GameLogic.cleanup(node);
        }
        Record hud = GameLogic.hudOf(world());
        // The HUD is opened only for nodes with a nonzero mode and only if it is not already open.
        if (node.mode != 0 && !GameLogic.isOpen(hud)) {
            hud.mode = 1;
            showHud((Record) hud.slots[4]);
        }
    }
}
