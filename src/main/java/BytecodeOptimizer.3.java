/*
 * Game logic that works through generic Record objects, whose numbered slots and int fields (read
 * with ScriptRunner.getInt and written with ScriptRunner.setInt) carry the state. It covers
 * four-channel sound playback through MMAPI Players, loading a byte buffer from a RecordStore and
 * checking its checksum, filling an item detail panel, demolishing a building and repairing the
 * edge tiles around it, recursive per-tick building updates, command dispatch, and assigning
 * citizens to buildings. The audio routines wrap each change to the shared channel table in
 * acquireLock/ScriptRunner.releaseLock pairs. Map routines reach the current grid or society
 * through getOwner(getEndPos()).
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class BytecodeOptimizer {

    public static boolean enabled = true;
    public static simcitysocieties midlet;
    public static Renderer canvas;

    public static simcitysocieties app;

    public static Object lock;
    public static Record root;
    public static boolean dirty;
    public static Record activeObject;

    public static int[] counters;
    public static int[] slotCounts;
    public static Record pending;
    public static short[] shortBuffer;

    /**
     * Brings ctx.slots[0] to the prefetched state by claiming one of four channels, then starts it
     * if ctx.phase is 0 and the game is not paused. The loop runs while the Player is not
     * prefetched and a channel can still be chosen.
     */
    public static void playSound(Record ctx) {
        // 200 is the MMAPI value of Player.REALIZED. A sound in any other state skips channel
        // allocation and goes straight to the start check.
        if (ScriptRunner.getPlayerState((Record) ctx.slots[0]) == 200) {
            Record record = (Record) ctx.slots[0];
            if ((Player) record.slots[2] == null) {
                ScriptRunner.createPlayer(record);
            }

            Record instance = ScriptRunner.getInstance();
            // Cleared after any Throwable. Later passes then evict a busy channel instead of
            // taking a free one.
            boolean createNew = true;
            boolean done = false;

            while (!done) {
                acquireLock();
                try {
                    // 300 is Player.PREFETCHED, which is the exit condition of the loop.
                    if (((Player) record.slots[2]).getState() == 300) {
                        done = true;
                    } else {
                        Record channels = (Record) instance.slots[0];
                        String token = (String) record.slots[1];
                        boolean useFreeSlot = createNew;

                        // Lowest score found so far among occupied channels, with the index to
                        // evict; freeIndex holds the first empty channel.
                        int lowestScore = Integer.MAX_VALUE;
                        int evictIndex = -1;
                        int freeIndex = -1;

                        Record[] slotsArr = (Record[]) channels.slots[1];

                        acquireLock();
                        // Take the first empty channel if allowed, otherwise the least recently used one,
                        // preferring channels that already play the same sound.
                        for (int k = 0; k < 4; k++) {
                            if (slotsArr[k] != null) {
                                int usage = ((int[]) channels.slots[2])[k];
                                int penalty;
                                // The tokens are compared by reference. A channel holding a
                                // different token gets a large penalty, so any channel playing the
                                // same token outranks it and older stamps win among equals.
                                if ((String) slotsArr[k].slots[1] == token) {
                                    penalty = 0;
                                } else {
                                    penalty = 0x70000000;
                                }

                                // Example: stamps {5, 9, empty, 2}, with only channel 0 holding
                                // the same token. With useFreeSlot the scan stops at channel 2.
                                // Without it, the scores are 5, 9+0x70000000 and 2+0x70000000, so
                                // channel 0 is evicted.
                                int score = usage + penalty;

                                if (score < lowestScore) {
                                    lowestScore = score;
                                    evictIndex = k;
                                }
                                continue;
                            }

                            // An empty channel counts only while useFreeSlot is true; otherwise
                            // the scan skips it and keeps looking for an eviction candidate.
                            if (useFreeSlot) {
                                freeIndex = k;
                                break;
                            }
                        }

                        int channel;
                        if (freeIndex != -1) {
                            ScriptRunner.releaseLock();
                            channel = freeIndex;
                        } else if (evictIndex != -1) {
                            Record player = slotsArr[evictIndex];

                            boolean entryFound = false;
                            // Checks whether entry 0 of the shared slot array is owned by the
                            // evicted player. If so, releasePlayer handles it; otherwise
                            // closeStream2 closes its stream.
                            for (int kx = 0; kx < 1; kx++) {
                                Slot[] sharedSlots = (Slot[]) ScriptRunner.getInstance().slots[1];
                                if (sharedSlots[kx].owner.root == player) {
                                    entryFound = true;
                                    break;
                                }
                            }
                            if (entryFound) {
                                releasePlayer(player);
                            } else {
                                ScriptRunner.closeStream2(player);
                            }
                            ScriptRunner.releaseLock();
                            channel = evictIndex;
                        } else {
                            ScriptRunner.releaseLock();
                            channel = -1;
                        }

                        // No channel could be claimed, so the loop ends without prefetching.
                        if (channel == -1) {
                            done = true;
                        } else {
                            ((Player) record.slots[2]).prefetch();
                            Record table = (Record) instance.slots[0];
                            acquireLock();
                            ((Record[]) table.slots[1])[channel] = record;
                            int[] stamps = (int[]) table.slots[2];
                            // int 0 of the table is a running stamp. The channel records its
                            // current value before the value goes up by one, so a lower stamp
                            // means an older claim.
                            int stamp = ScriptRunner.getInt(0, table);
                            ScriptRunner.setInt(0, stamp + 1, table);
                            stamps[channel] = stamp;
                            ScriptRunner.releaseLock();
                        }
                    }
                } catch (Throwable ignored) {
                    // Any failure inside the attempt, including in prefetch, lands here; the loop
                    // then retries with eviction only.
                    createNew = false;
                }
                ScriptRunner.releaseLock();
            }
        }

        acquireLock();
        try {
            // Starts the Player only once it is prefetched and the context's phase is 0, and not
            // while ScriptRunner reports the game paused. A Throwable from start is swallowed.
            if ((ScriptRunner.getPlayerState((Record) ctx.slots[0]) == 300) && (ctx.phase == 0 && !ScriptRunner.isPaused(ScriptRunner.getInstance()))) {
                ((Player) ((Record) ctx.slots[0]).slots[2]).start();
            }
        } catch (Throwable ignored) {
        }
        ScriptRunner.releaseLock();
    }

    /**
     * Sets up record as a byte buffer with a header of getDefaultSize() bytes. Case 0 loads
     * existing data from storage and validates it, setting state to 1 when valid and 0 otherwise.
     * Cases 1 and 2 allocate a fresh buffer of mode payload bytes. Int 3 is set to -1 first, so
     * case 0 always measures the store.
     */
    public static void loadRecord(Record source, byte sourceType, int mode, boolean forceReload, Record record) {
        record.slots[2] = new byte[4];
        record.phase = sourceType;
        ScriptRunner.setInt(3, -1, record);
        record.slots[3] = new Record(source, 6);

        switch ((byte) record.phase) {
            case 0: {
                // Sizes the data from the last record in the store, whose id is getNextRecordID()
                // - 1. Any failure leaves the size at 0, and the store is closed whenever it was
                // opened.
                if (ScriptRunner.getInt(3, record) < 0) {
                    String storeName = readAsciiString((Record) record.slots[3]);
                    int codeOffset = 0;

                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(storeName, true);
                        int recordId = store.getNextRecordID() - 1;
                        codeOffset = store.getRecordSize(recordId);
                    } catch (Throwable ex) {
                    }
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable ignored) {
                    }

                    ScriptRunner.setInt(3, codeOffset, record);
                }

                ScriptRunner.setInt(0, ScriptRunner.getInt(3, record), record);
                // The array allocated from int 0 is replaced at once by the result of loadData; a
                // null result means nothing could be loaded.
                record.slots[1] = new byte[ScriptRunner.getInt(0, record)];
                record.slots[1] = ScriptRunner.loadData((Record) record.slots[3], null, 0, false);

                int codeLength;
                if ((byte[]) record.slots[1] == null) {
                    codeLength = -1;
                } else {
                    // After a load, ints 0, 2 and 3 all hold the loaded length, and int 1 is
                    // placed just past the header.
                    ScriptRunner.setInt(0, ((byte[]) record.slots[1]).length, record);

                    ScriptRunner.setInt(3, ScriptRunner.getInt(0, record), record);

                    codeLength = ScriptRunner.getInt(0, record);
                    ScriptRunner.setInt(2, codeLength, record);

                    ScriptRunner.setInt(1, getDefaultSize(), record);
                }
                if (codeLength == -1) {
                    record.state = 0;
                    return;
                }

                // The stored checksum in the header has to match the data behind it.
                boolean validCrc;
                // Data no longer than the header has no payload to check and is treated as
                // invalid.
                if (ScriptRunner.getInt(3, record) <= getDefaultSize()) {
                    validCrc = false;
                } else {
                    // The checksum covers the bytes from the end of the header up to the end of
                    // the data (int 2). For a 100-byte buffer with an 8-byte header, that is bytes
                    // 8 to 99.
                    int computedCrc = (int) ScriptRunner.checksum((byte[]) record.slots[1], getDefaultSize(), ScriptRunner.getInt(2, record) - getDefaultSize());
                    // Int 1 is set to 0 so readInt reads the stored checksum from the start of the
                    // header. It is then moved back past the header.
                    ScriptRunner.setInt(1, 0, record);

                    int storedCrc = readInt(record);
                    ScriptRunner.setInt(1, getDefaultSize(), record);

                    validCrc = computedCrc == storedCrc;
                }
                record.state = (short) (validCrc ? 1 : 0);
                return;
            }

            case 1:
            case 2: {
                // The buffer holds mode payload bytes plus the header. Mode 100 with a 4-byte
                // header gives 104 bytes, with positions 1, 2 and 3 set to 4.
                int headerSize = getDefaultSize();
                int newLen = mode + headerSize;
                ScriptRunner.setInt(0, newLen, record);

                record.slots[1] = new byte[ScriptRunner.getInt(0, record)];
                ScriptRunner.setInt(3, headerSize, record);

                ScriptRunner.setInt(1, headerSize, record);
                ScriptRunner.setInt(2, headerSize, record);

                record.state = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the detail panel for itemId from the current society and catalog. It shows the amount,
     * a notice or description, the base value and an icon animation for the item kind. It then
     * stores itemId in screen.slots[3][0] and sends event 7 to screen.slots[1].
     */
    public static void applyTrackSettings(short itemId, Record screen) {
        ScriptRunner.setSelection(itemId, (Record) screen.slots[6]);
        Record panel = getInnerNode(screen);

        Record owner = getOwner(getEndPos());

        Record society = ScriptRunner.getSociety(owner);
        Record catalog = ScriptRunner.getCatalog(owner);

        ScriptRunner.clearList((Record) panel.slots[20]);
        ScriptRunner.setItem(itemId, panel);

        int amount = ScriptRunner.getAmount(getData(society));
        Record amountLabel = ((Record[]) panel.slots[28])[0];
        ScriptRunner.setValue(formatAmount(amount), amountLabel);
        ScriptRunner.setVisible(true, (Record) panel.slots[32]);

        // Notice selection: a locked society shows slot 24 when catalog property 4 of the item is
        // above 0 and slot 25 otherwise. An unlocked but unavailable society shows slot 23. Only
        // otherwise does the item description appear.
        if (!ScriptRunner.isUnlocked(society)) {
            if ((byte) ScriptRunner.getProperty(itemId, 4, catalog) > 0) {
                showNotice(new Record((Record) panel.slots[24], 6), panel);
            } else {
                showNotice(new Record((Record) panel.slots[25], 6), panel);
            }
        } else if (!isAvailable(society)) {
            showNotice(new Record((Record) panel.slots[23], 6), panel);
        } else {
            ScriptRunner.showText(new Record(getDescription(itemId, catalog), 6), panel);
        }

        byte kind = (byte) ScriptRunner.getProperty(itemId, 0, catalog);
        int value = getBaseValue(itemId, catalog);

        // Label 3 carries the base value and is made visible, while labels 2 and 4 and panel slot
        // 21 are hidden each time.
        Record[] labels = (Record[]) panel.slots[28];
        Record valueLabel = labels[3];
        ScriptRunner.setValue(new Record(value, 6), valueLabel);
        ScriptRunner.setVisible(true, labels[3]);
        ScriptRunner.setVisible(false, labels[2]);
        ScriptRunner.setVisible(false, labels[4]);
        ScriptRunner.setVisible(false, (Record) panel.slots[21]);

        // Kinds 0, 1 and 2 map to animations 9, 12 and 11. Any other kind leaves the current
        // animation unchanged.
        switch (kind) {
            case 0:
                updateAnimation(9, (Record) panel.slots[14]);
                break;
            case 1:
                updateAnimation(12, (Record) panel.slots[14]);
                break;
            case 2:
                updateAnimation(11, (Record) panel.slots[14]);
                break;
            default:
                break;
        }

        ((short[]) screen.slots[3])[0] = itemId;
        ScriptRunner.sendEvent((byte) 7, (Record) screen.slots[1]);
    }

    /**
     * Binds track to the channel's slot and switches the channel's music record to the track's
     * sound, or to none when track is null. The sound's loop flag (music.state) and volume
     * (music.mode) are applied to its Player. The outer lock is held for the whole switch and
     * released once on each exit path.
     */
    public static void setActiveTrack(Slot track, Record channel) {
        Slot slot = (Slot) channel.slots[0];
        slot.owner = track;
        Record music = slot.cell;
        Record sound;

        if (track != null) {
            sound = track.root;
        } else {
            sound = null;
        }

        acquireLock();
        if ((Record) music.slots[0] != null) {
            // A sound that is playing or in a terminal state is reset before the channel decides
            // whether to keep or close it.
            if (ScriptRunner.isPlaying(music) || isTerminal(music)) {
                resetState3(music);
            }

            // Asking for the sound that is already bound, with a live Player, returns here and
            // leaves playback untouched.
            if ((Record) music.slots[0] == sound &&
                    (Player) ((Record) music.slots[0]).slots[2] != null) {
                ScriptRunner.releaseLock();
                return;
            }

            // A sound that is not prefetched (300) has its stream closed before it is replaced.
            if (ScriptRunner.getPlayerState((Record) music.slots[0]) != 300) {
                ScriptRunner.closeStream2((Record) music.slots[0]);
            }
        }

        music.slots[0] = sound;
        if ((Record) music.slots[0] != null) {
            // A Player is created on demand for a sound that has none yet.
            if ((Player) sound.slots[2] == null) {
                ScriptRunner.createPlayer((Record) music.slots[0]);
            }

            short loop = music.state;
            acquireLock();
            try {
                music.state = (short) loop;
                if ((Record) music.slots[0] != null) {
                    Player player = (Player) ((Record) music.slots[0]).slots[2];
                    // A nonzero loop flag maps to a loop count of -1, which MMAPI treats as
                    // endless; zero plays the sound once.
                    player.setLoopCount(loop != 0 ? -1 : 1);
                }
            } finally {
                ScriptRunner.releaseLock();
            }

            short volume = music.mode;
            acquireLock();
            try {
                music.mode = volume;
                if ((Record) music.slots[0] != null) {
                    VolumeControl mediaPlayer = (VolumeControl) ((Player) ((Record) music.slots[0]).slots[2]).getControl("VolumeControl");
                    if (mediaPlayer != null) {
                        // Converts a 0 to 255 volume to the 0 to 100 VolumeControl range with
                        // integer division. Example: 128 * 100 / 255 = 50. A Player without a
                        // VolumeControl is left as is.
                        mediaPlayer.setLevel(volume * 100 / 255);
                    }
                }
            } catch (Exception e) {
            } finally {
                ScriptRunner.releaseLock();
            }
        }
        ScriptRunner.releaseLock();
    }

    /**
     * Removes the building at (x, y) from the current grid. It returns 2 when there is no building
     * there, when the tile's status is not 0, or when the tile is selectable. Otherwise it returns
     * 1 for a building whose getPriority size is 4 or more, and 0 for smaller ones.
     */
    public static int demolishAt(int x, int y, Record ctx) {
        Record tile = placeBuilding(x, y, ScriptRunner.getGrid(getOwner(getEndPos())));

        if (tile != null && ScriptRunner.getStatus(tile) == 0 && !isSelectable(tile)) {
            // Occupants are released unless isEmptyRoot reports 1.
            if (isEmptyRoot(tile) != 1) {
                Record helper = (Record) ctx.slots[1];
                ScriptRunner.releaseOccupants(tile, ScriptRunner.getUsage(tile), helper);
            }

            // Each of the five stats the building contributed is subtracted from the owner record
            // returned by getOwner2(ctx).
            for (int i = 0; i < 5; i++) {
                Record rec = getOwner2(ctx);
                ScriptRunner.addStat((byte) i, -ScriptRunner.getStat((byte) i, tile), rec);
            }

            int result;
            if (getPriority(tile) >= 4) {
                result = 1;
            } else {
                result = 0;
            }

            Record grid = ScriptRunner.getGrid(getOwner(getEndPos()));

            ScriptRunner.setStage((byte) 2, tile);

            // The footprint is a priority-by-priority square that extends toward lower coordinates
            // from the anchor. Size 2 at anchor (10, 7) clears (10,7), (9,7), (10,6) and (9,6).
            for (int i = 0; i < getPriority(tile); i++) {
                for (int j = 0; j < getPriority(tile); j++) {
                    ScriptRunner.clearTile(
                            ScriptRunner.getX(tile) - j,
                            getSubnodeA(tile) - i,
                            true,
                            grid
                    );
                }
            }

            Record inner = (Record) grid.slots[5];

            // Drop the selection if it pointed at the removed building.
            if ((Record) inner.slots[2] != null && tile == ScriptRunner.getSelected(inner)) {
                ScriptRunner.setInt(0, ScriptRunner.getAnchor(inner), inner);
                ScriptRunner.setInt(1, getDisplayCount(inner), inner);

                // The anchor and display count are copied into ints 0 and 1 of the inner record
                // before the selection reference is dropped.
                inner.slots[2] = null;
                inner.phase = 0;
            }

            // Edge tiles bordering the cleared square are then brought back in line with
            // needsEdge.
            refreshNeighbors(ScriptRunner.getX(tile), getSubnodeA(tile), getPriority(tile), grid);

            Record cursor = getResolvedNode(ctx);
            // The cost is negated before it is added, so int 1 of the resolved node drops by the
            // building's cost.
            int cost = -ScriptRunner.getCost(tile);
            ScriptRunner.setInt(1, ScriptRunner.getInt(1, cursor) + cost, cursor);

            return result;
        }

        return 2;
    }

    /**
     * Walks the cells just outside a radius-by-radius square anchored at (x, y) that extends
     * toward lower coordinates. Each cell's edge tile is made to match needsEdge, and every cell
     * that changes is rechecked recursively with radius 1. Recursion stops where cells already
     * match, so one change can ripple along a connected line of edges.
     */
    private static void refreshNeighbors(int x, int y, int radius, Record root) {
        for (int i = 0; i < radius; i++) {
            // One cell below the anchor row (y + 1) and one beyond the far row (y - radius), for
            // each column x - i. For radius 2 at (10, 7) this checks (10,8), (9,8), (10,5) and
            // (9,5).
            int nx = x - i;
            int ny = y + 1;
            boolean passable = needsEdge(nx, ny, root);
            boolean blocked = ScriptRunner.hasEdge(nx, ny, root);
            // A cell that needs an edge and lacks one gets tile type 3; a cell that has an edge it
            // no longer needs loses it. Cells already in agreement are left alone and not recursed
            // into.
            if (passable && !blocked) {
                ScriptRunner.placeTile((byte) 3, nx, ny, true, root);
                // With radius 1 the call checks the four orthogonal neighbours of the changed
                // cell.
                refreshNeighbors(nx, ny, 1, root);
            } else if (!passable && blocked) {
                ScriptRunner.removeTile((Record) root.slots[6], nx, ny);
                refreshNeighbors(nx, ny, 1, root);
            }

            nx = x - i;
            ny = y - radius;
            passable = needsEdge(nx, ny, root);
            blocked = ScriptRunner.hasEdge(nx, ny, root);
            if (passable && !blocked) {
                ScriptRunner.placeTile((byte) 3, nx, ny, true, root);
                refreshNeighbors(nx, ny, 1, root);
            } else if (!passable && blocked) {
                ScriptRunner.removeTile((Record) root.slots[6], nx, ny);
                refreshNeighbors(nx, ny, 1, root);
            }
        }

        // The side columns x + 1 and x - radius, for each row y - i. For radius 2 at (10, 7) this
        // checks (11,7), (11,6), (8,7) and (8,6).
        for (int i = 0; i < radius; i++) {
            int nx = x + 1;
            int ny = y - i;
            boolean passable = needsEdge(nx, ny, root);
            boolean blocked = ScriptRunner.hasEdge(nx, ny, root);
            if (passable && !blocked) {
                ScriptRunner.placeTile((byte) 3, nx, ny, true, root);
                refreshNeighbors(nx, ny, 1, root);
            } else if (!passable && blocked) {
                ScriptRunner.removeTile((Record) root.slots[6], nx, ny);
                refreshNeighbors(nx, ny, 1, root);
            }

            nx = x - radius;
            ny = y - i;
            passable = needsEdge(nx, ny, root);
            blocked = ScriptRunner.hasEdge(nx, ny, root);
            if (passable && !blocked) {
                ScriptRunner.placeTile((byte) 3, nx, ny, true, root);
                refreshNeighbors(nx, ny, 1, root);
            } else if (!passable && blocked) {
                ScriptRunner.removeTile((Record) root.slots[6], nx, ny);
                refreshNeighbors(nx, ny, 1, root);
            }
        }
    }

    /**
     * Advances one record by one step according to typeCode. List types (41) and wrapper types
     * (81) recurse into their children. The default case rescales capacity and recurses into slots
     * 7, 1 and 2 and the resolved node, so every record reached must have a typeCode this switch
     * accepts.
     */
    public static void updateBuilding(Record ctx) {
        int newCap;
        switch (ctx.typeCode) {
            // Clears the five entries of both int arrays in slots 8 and 7.
            case 141:
                for (int i = 0; i < 5; i++) {
                    ((int[]) ctx.slots[8])[i] = 0;
                    ((int[]) ctx.slots[7])[i] = 0;
                }
                break;
            case 210:
                newCap = ScriptRunner.getInt(1, ctx) * 0 / 100;
                ScriptRunner.setInt(1, ScriptRunner.getInt(1, ctx) - newCap, ctx);
                break;
            case 205:
                ScriptRunner.setInt(4, 0, ctx);
                ScriptRunner.setInt(3, 0, ctx);
                break;
            // Counts int 0 down by one per step and stops at 0.
            case 92:
                if (ScriptRunner.getInt(0, ctx) > 0) {
                    ScriptRunner.setInt(0, ScriptRunner.getInt(0, ctx) - 1, ctx);
                }
                break;
            case 41:
                // Updates each child of the list. A child whose count reaches 0 is removed, and i
                // is stepped back so the element now at index i is visited next.
                for (int i = 0; i < ScriptRunner.getInt(1, ctx); i++) {
                    Record node = ((Record[]) ctx.slots[1])[i];
                    updateBuilding(node);
                    int cap = ScriptRunner.getCount(node);
                    if (cap == 0) {
                        ScriptRunner.removeAt(i, ctx);
                        i--;
                    }
                }
                break;
            case 81:
                updateBuilding((Record) ctx.slots[1]);
                break;
            // The rate comes from the record cached in slot 0 of the data: getRate for type 72,
            // getBaseRate for any other type.
            default: {
                Record cached = (Record) getData(ctx).slots[0];
                if (cached.typeCode != 72) {
                    newCap = ScriptRunner.getBaseRate(cached);
                } else {
                    newCap = ScriptRunner.getRate(cached);
                }

                scaleCapacity(newCap, ctx);

                updateBuilding((Record) ctx.slots[7]);
                updateBuilding((Record) ctx.slots[1]);
                updateBuilding((Record) ctx.slots[2]);
                updateBuilding(getResolvedNode(ctx));

                // After the children are updated, int 3 is incremented, the mode is set to 1, and
                // the record is enabled if it is not already running.
                ScriptRunner.setInt(3, ScriptRunner.getInt(3, ctx) + 1, ctx);
                setMode((byte) 1, ctx);
                if (!ScriptRunner.isRunning(ctx)) {
                    setEnabled(true, ctx);
                }
                break;
            }
        }
    }

    /**
     * Acts only on records of type 182. Commands -4 to -7 pick an animation for child 0. Commands
     * -1 and 2 with variant -127 rebind slots 6 and 7 of view 59 to the record's target.
     */
    private static void handleCommand(Record ctx, int variant, int flags) {
        if (!(ctx instanceof Record) || !ScriptRunner.isTypeOf(ctx.typeCode, (short) 182)) {
            return;
        }

        byte command = (byte) getShort0(2, ctx);
        // Animation 2 is used when short 5 is 0. Otherwise short 6 decides: nonzero gives
        // animation 1 and zero gives animation 0.
        if (command == -5 || command == -6 || command == -4 || command == -7) {
            Record directPayload = ScriptRunner.getChild(0, ctx);

            if (getShort0(5, ctx) == 0) {
                updateAnimation(2, directPayload);
                return;
            }

            if (getShort0(6, ctx) != 0) {
                updateAnimation(1, directPayload);
                return;
            }
            updateAnimation(0, directPayload);
            return;
        }

        if (command != -1 && command != 2) {
            return;
        }

        if (variant != -127) {
            return;
        }

        Record cursor = ScriptRunner.getScreen(getEndPos());
        Record handle = ScriptRunner.openView(59, cursor);
        Record slotA = (Record) handle.slots[1];

        Slot slotC = (Slot) getSubnodeA2(6, slotA);

        Slot slotD = (Slot) getSubnodeA2(7, slotA);

        Record candidate = ScriptRunner.getChild(0, ctx);
        Record resolved = candidate;
        // A type-36 child is unwrapped one level, and its own child 0 is used as the target.
        if (candidate instanceof Record && ScriptRunner.isTypeOf(candidate.typeCode, (short) 36)) {
            resolved = ScriptRunner.getChild(0, candidate);
        }

        // Nothing is rebound unless short 5 is set. With short 7 set, slot 7 always gets the
        // target and slot 6 gets it only when flags is 0; without short 7, only slot 6 gets it.
        if (getShort0(5, ctx) != 0) {
            if (getShort0(7, ctx) != 0) {
                setOwner(slotD, resolved);
                if (flags == 0) {
                    setOwner(slotC, resolved);
                }
            } else {
                setOwner(slotC, resolved);
            }
        }

        ScriptRunner.closeView(handle, cursor);
    }

    /**
     * Gives each of the first int-7 cursors that has no cell, and needs one, a building with free
     * capacity from list 0 of the registry. The chosen building's counter 1 is incremented. It
     * returns false if any such cursor is still left without a building.
     */
    public static boolean assignRoutes(Record ctx) {
        boolean allComplete = true;

        for (int i = 0; i < ScriptRunner.getInt(7, ctx); i++) {
            Cursor lh = ((Cursor[]) ctx.slots[1])[i];
            boolean complete;
            if (lh.cell == null) {
                boolean hasDestination = lh.destination != null;

                // A cursor needs a building when it has a destination or bit 25 of its flags is
                // set; other cursors count as complete.
                if (hasDestination || ScriptRunner.testBit(25, lh.flags)) {
                    Record hub = getBuildingRegistry(ScriptRunner.getGame());

                    Record record = null;
                    boolean found = false;

                    // Start at a random entry so the load spreads over all buildings.
                    short start = 0;
                    // The scan starts at a random index and wraps around. With 5 entries and start
                    // 3 it visits 3, 4, 0, 1, 2.
                    if (((short[]) hub.slots[4])[0] > 0) {
                        start = randomShort((short) 0, (short) (((short[]) hub.slots[4])[0] - 1));
                    }

                    for (int k = 0; k < ((short[]) hub.slots[4])[0] && !found; k++) {
                        int index = (k + start) % ((short[]) hub.slots[4])[0];
                        Record neighbor = ((Record[][]) hub.slots[3])[0][index];

                        byte mode = ScriptRunner.getCategory(neighbor);
                        int freeCapacity;
                        // Free capacity is computeValue2 minus current usage for operational
                        // buildings, and 0 for others.
                        if (ScriptRunner.isOperational(neighbor)) {
                            freeCapacity = computeValue2(neighbor) - ScriptRunner.getUsage(neighbor);
                        } else {
                            freeCapacity = 0;
                        }

                        // Any building with room becomes the candidate. Only a category-0 building
                        // ends the scan, so otherwise the last building with room that the scan
                        // visited wins.
                        if (freeCapacity > 0) {
                            record = neighbor;
                            if (mode == 0) {
                                found = true;
                            }
                        }
                    }

                    if (record != null) {
                        ScriptRunner.setCounter(1, getInt2(1, record) + 1, record);
                    }
                    lh.cell = record;

                    // A cursor left without a building goes through clampChoice and marks the
                    // whole pass incomplete.
                    if (lh.cell == null) {
                        clampChoice(lh);
                        complete = false;
                    } else {
                        complete = true;
                    }
                } else {
                    complete = true;
                }
            } else {
                complete = true;
            }

            if (!complete) {
                allComplete = false;
            }
        }

        return allComplete;
    }

    /**
     * Runs one random decision round for a citizen cursor. A single roll and the citizen's mood
     * decide three things: relocation, taking task 1 at the least-used building in registry list
     * 2, and setting flag bit 26. The policy flags can force or block the last two.
     */
    private static void processCitizen(Cursor lh) {
        writeBoolean(true, lh);

        // One roll serves all three checks. For mood 1 and roll 60, the task check passes (60 <=
        // 80) and the flag check fails (60 < 50 is false).
        short roll = randomShort((short) 1, (short) 100);
        byte mode = ScriptRunner.getMood(lh.traits);

        // Mood 2 relocates when the roll is 20 or less.
        if (mode == 2 && roll <= 20 ||
                mode == 1 && roll <= 0 ||
                mode == 0 && roll <= 0) {
            ScriptRunner.relocate(lh);
        }

        Record records = ScriptRunner.getPolicies(ScriptRunner.getGame());
        // The task check passes on roll thresholds of 30, 80 and 100 for moods 2, 1 and 0, or when
        // hasFlag(false, ...) holds. In every case hasFlag(true, ...) must be false.
        if ((mode == 2 && roll <= 30 ||
                mode == 1 && roll <= 80 ||
                mode == 0 && roll <= 100 ||
                ScriptRunner.hasFlag(false, records)) &&
                !ScriptRunner.hasFlag(true, records)) {
            Record owner = getBuildingRegistry(getData(ScriptRunner.getSociety(getOwner(getEndPos()))));
            boolean matched = false;
            Record target = null;
            int bestValue = -1;

            short start = 0;
            if (((short[]) owner.slots[4])[2] > 0) {
                start = randomShort((short) 0, (short) (((short[]) owner.slots[4])[2] - 1));
            }

            // Scans from a random start for the operational building with the lowest counter 2. A
            // counter of 0 ends the scan early.
            for (int i = 0; i < ((short[]) owner.slots[4])[2] && !matched; i++) {
                int index = (i + start) % ((short[]) owner.slots[4])[2];
                Record candidate = ((Record[][]) owner.slots[3])[2][index];

                int value = getInt2(2, candidate);

                if (ScriptRunner.isOperational(candidate) && (-1 == bestValue || value < bestValue)) {
                    target = candidate;
                    bestValue = value;

                    if (value == 0) {
                        matched = true;
                    }
                }
            }

            // The chosen building's counter 2 is incremented so later citizens spread over the
            // others.
            if (target != null) {
                ScriptRunner.setCounter(2, getInt2(2, target) + 1, target);
            }

            if (target != null) {
                ScriptRunner.setActive(true, lh);
                ScriptRunner.setTask(1, lh);
            }
        }

        // The same gating as the task check, but with strict comparisons against 0, 50 and 100 for
        // moods 2, 1 and 0.
        if ((mode == 2 && roll < 0 ||
                mode == 1 && roll < 50 ||
                mode == 0 && roll < 100 ||
                ScriptRunner.hasFlag(false, records)) &&
                !ScriptRunner.hasFlag(true, records)) {
            setBitFlag(26, true, lh.flags);
            ScriptRunner.setActive(true, lh);
        }
    }

    /**
     * Returns a capacity-like value. Array-backed records (types 6, 202 and 111) return their
     * array length, with 0 for a missing short or int array. Any other record returns its item's
     * base value minus a tier penalty, with a floor of 1.
     */
    public static int computeValue2(Record ctx) {
        switch (ctx.typeCode) {
            case 6:
                return ((byte[]) ctx.slots[0]).length;
            case 202:
                if ((short[]) ctx.slots[1] == null) {
                    return 0;
                }
                return ((short[]) ctx.slots[1]).length;
            case 111:
                if ((int[]) ctx.slots[1] == null) {
                    return 0;
                }
                return ((int[]) ctx.slots[1]).length;
            default: {
                Record catalog = (Record) ctx.slots[3];
                short itemId = ctx.key;
                int baseValue = getBaseValue(itemId, catalog);
                byte tier = (byte) ScriptRunner.getProperty(itemId, 4, catalog);
                byte level = ScriptRunner.getTier(getResolvedNode(ScriptRunner.getSociety(getOwner(getEndPos()))));

                // Penalty for an item tier that is out of reach of the current level; never a bonus.
                int modifier;
                // The penalty is the gap between the item tier and the society level, and is never
                // above 0. Tier 3 at level 1 gives 1 - 3 = -2; tier -2 at level -4 gives -2 + 4 =
                // 2, which is clamped to 0. Tiers outside -3 to 3, and tier 0, get no penalty.
                switch (tier) {
                    case -3:
                    case -2:
                        modifier = tier - level;
                        if (modifier > 0) {
                            modifier = 0;
                        }
                        break;
                    case -1:
                        modifier = tier - level + 1;
                        if (modifier > 0) {
                            modifier = 0;
                        }
                        break;
                    case 1:
                        modifier = level - tier + 1;
                        if (modifier > 0) {
                            modifier = 0;
                        }
                        break;
                    case 2:
                    case 3:
                        modifier = level - tier;
                        if (modifier > 0) {
                            modifier = 0;
                        }
                        break;
                    default:
                        modifier = 0;
                        break;
                }

                // Items with trait 1 have the penalty multiplied by 20, so -2 becomes -40 and a
                // base of 100 yields 60.
                if (hasTrait(itemId, (byte) 1, catalog)) {
                    modifier *= 20;
                }

                int value = baseValue + modifier;
                // The result never drops below 1, even when the penalty exceeds the base value.
                if (value < 1) {
                    value = 1;
                }
                return value;
            }
        }
    }

}
