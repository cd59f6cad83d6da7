/*
 * Gathers static helpers for a city-building game's interface and resources: filling stat rows and
 * item panels, moving list selections, wrapping label text, streaming entries from an archive,
 * restoring saved state, caching and starting sound players, opening checksummed record buffers,
 * switching music and demolishing buildings. Most data lives in generic objects whose `slots`
 * array, `kind`/`state`/`flags` fields and `Core.getInt`/`setInt` integer fields hold each
 * object's parts. The loader, buffer and reader routines advance these objects through numbered
 * states, so callers must respect the state a routine expects on entry. Sound and music code
 * shares one audio cache and channel, and changes them only between `Core.lock()` and `unlock()`.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class CityEngine {

    /**
     * Fills one row of the stat view for `stat` and returns the next free row: `row + 1` when the
     * stat applies to the current city profile, otherwise `row` unchanged, so callers can chain
     * calls to pack visible stats together.
     */
    private static int addStatRow(byte stat, int row, PlaybackTrack view) {
        if (hasStat(stat, (PlaybackTrack) (getProfile(Core.getCity(getGame())).slots[1]))) {
            PlaybackTrack city = Core.getCity(getGame());
            PlaybackTrack profile = (PlaybackTrack) (getProfile(city).slots[1]);
            PlaybackTrack stats = getStats(city);
            boolean locked = isLocked(profile);
            boolean maxed = isMaxed(stat, profile);
            int slot = row;
            int pair = row * 2;
            int amount = Core.getStat(stat, stats);
            int shown = amount;
            int value;
            // Stats 0–4 read their value from profile entry `15 + stat` (stat 2 reads entry 17);
            // stats 5–9 read bonus `stat - 5`; anything else gets 0.
            if (stat >= 0 && stat <= 4) {
                value = Core.getStatValue(15 + stat - 0, profile);
            } else if (5 <= stat && stat <= 9) {
                value = getBonus((byte) (stat - 5), profile);
            } else {
                value = 0;
            }
            // Stat 5's current amount serves as the divisor for stat 6 and decides whether stats
            // 7–9 show a percentage.
            int divisor = Core.getStat((byte) 5, stats);
            boolean basic = stat >= 0 && stat <= 4;
            // Stats 5 and 7–9 are written as text into the pair of entries at `row * 2` in slot
            // 24; stats 0–4 and 6 are written as numbers into slot 17.
            if (!basic && stat != 6) {
                PlaybackTrack valueText = new PlaybackTrack(value, 174);
                PlaybackTrack amountText;
                if (stat == 5) {
                    amountText = new PlaybackTrack(amount, 174);
                } else {
                    // For stats 7–9 the value text gets an extra suffix, and the amount is shown
                    // as a percentage only when stat 5's amount is positive.
                    appendText(Core.text((byte) 37), valueText);
                    if (divisor > 0) {
                        amountText = Core.percent(amount, 100);
                    } else {
                        amountText = new PlaybackTrack(48, 174);
                    }
                }
                Core.setText(amountText, ((PlaybackTrack[]) (view.slots[24]))[pair + 0]);
                Core.setText(valueText, ((PlaybackTrack[]) (view.slots[24]))[pair + 1]);
            } else {
                PlaybackTrack scale;
                if (stat >= 0 && stat <= 4) {
                    scale = (PlaybackTrack) (view.slots[14]);
                } else {
                    scale = (PlaybackTrack) (view.slots[15]);
                }
                if (stat == 6) {
                    // Stat 6 shows the integer ratio of its amount to stat 5's amount: amount 50
                    // with divisor 20 shows 2, and a zero divisor shows 0 instead of dividing. Its
                    // value stays unscaled, while stats 0–4 scale both numbers.
                    shown = divisor == 0 ? 0 : amount / divisor;
                } else {
                    value = applyFactor(scale, value);
                }
                Core.setNumber(applyFactor(scale, shown), ((PlaybackTrack[]) (view.slots[17]))[pair + 0]);
                Core.setNumber(value, ((PlaybackTrack[]) (view.slots[17]))[pair + 1]);
                // Numeric rows put their status, id and visibility marks three entries further on
                // than text rows.
                slot += 3;
            }

            // Status codes: 1 when maxed, 2 when locked and not maxed, 4 when improvable, 3 when
            // boosted, 0 otherwise; improvability is checked before the boost.
            int status;
            if (locked) {
                if (maxed) {
                    status = 1;
                } else {
                    status = 2;
                }
            } else {
                status = 1;
                if (!maxed) {
                    if (canImprove(stat, stats)) {
                        status = 4;
                    } else if (Core.isBoosted(stat, stats)) {
                        status = 3;
                    } else {
                        status = 0;
                    }
                }
            }

            Core.setNumber(status, ((PlaybackTrack[]) (view.slots[19]))[slot]);
            Core.setNumber(stat - 0, ((PlaybackTrack[]) (view.slots[18]))[slot]);
            Core.setVisible(true, ((PlaybackTrack[]) (view.slots[27]))[slot]);
            row++;
        }

        return row;
    }

    /**
     * Moves a list's selection by `direction` (1 forward, otherwise back). Lists of kind 160 step
     * an index with optional wrapping; other lists scroll their view to the next selectable item
     * lying beyond the visible area.
     */
    private static void moveSelection(int direction, boolean confirm, PlaybackTrack list) {
        if (list.kind != 160) {
            int target = -1;
            short[] offset = new short[2];
            PlaybackTrack[] items = (PlaybackTrack[]) (list.slots[6]);
            // Forward scans from the first item for one measured below the view (`offset[1] > 0`);
            // backward scans from the last item for one above it (`offset[1] < 0`).
            if (direction == 1) {
                for (int i = 0; i < Core.getListValue(1, list); i++) {
                    measureOffset(offset, items[i], true, (PlaybackTrack) (list.slots[9]));
                    if (offset[1] > 0 && Core.isSelectable(items[i])) {
                        target = i;
                        break;
                    }
                }
            } else {
                for (int i = Core.getListValue(1, list) - 1; i >= 0; i--) {
                    measureOffset(offset, items[i], false, (PlaybackTrack) (list.slots[9]));
                    if (offset[1] < 0 && Core.isSelectable(items[i])) {
                        target = i;
                        break;
                    }
                }
            }

            if (target >= 0) {
                PlaybackTrack item = items[target];
                // Items of kind 96 scroll by exactly one text line, font spacing plus line height,
                // instead of jumping to the item.
                if (item instanceof PlaybackTrack
                    && Core.isKind(((PlaybackTrack) item).kind, (short) 96)) {
                    Node font = (Node) (items[target].slots[3]);
                    PlaybackTrack view = (PlaybackTrack) (list.slots[9]);
                    int height = lineHeight(font);
                    scrollBy((short) 0, (short) (direction * (font.spacing + height)), view);
                } else {
                    PlaybackTrack view = (PlaybackTrack) (list.slots[9]);
                    scrollTo(items[target], direction == 1, view);
                }

                // Event -112 is posted only when the view actually moved; without a target the
                // method returns silently.
                Core.invalidate(list);
                postEvent(list, -112, 0, list);
            }
            return;
        }

        // List value 2 holds the highlighted index and value 1 the entry count; property 7 enables
        // wrapping and property 8 skips entries whose property 5 is zero.
        int current = Core.getListValue(2, list);
        int index = current;
        int count = Core.getListValue(1, list);
        short wrap = getProperty(7, list);
        short skipHidden = getProperty(8, list);
        // Stepping repeats while skipping is on and the landed entry is hidden. With wrapping, a
        // full circle back to `current` stops the search.
        do {
            index += direction;
            int unwrapped = index;
            if (index < 0) {
                index = count - 1;
            }
            if (index >= count) {
                index = 0;
            }

            if (wrap != 0) {
                if (index == current) {
                    break;
                }
            } else if (index != unwrapped) {
                // without wrapping, stay on the last reachable entry
                index = unwrapped - direction;
                // When the last reachable entry is itself hidden, the selection reverts to the
                // stored index. Example: count 5, current 4, direction 1, no wrap gives index 5,
                // wrapped to 0, which differs from 5, so it stays at 4.
                if (skipHidden != 0
                    && getProperty(5, ((PlaybackTrack[]) (list.slots[6]))[index]) == 0) {
                    index = Core.getListValue(2, list);
                }
                break;
            }
        } while (skipHidden != 0
            && getProperty(5, ((PlaybackTrack[]) (list.slots[6]))[index]) == 0);

        if (confirm) {
            // List value 3 is copied back into value 2 before `select` runs, so the selection
            // starts from value 3.
            if (Core.getListValue(3, list) != Core.getListValue(2, list)) {
                Core.setListValue(2, Core.getListValue(3, list), list);
            }

            select(index, true, list);
            postEvent(list, -112, 0, list);
            return;
        }
        // Without confirmation only the highlight index changes; no select call or event follows.
        Core.setListValue(2, index, list);
    }

    // Splits the label's text into lines that fit its width.
    public static void layoutText(PlaybackTrack label) {
        short width = getWidth(label);
        Node font = (Node) (label.slots[3]);
        if (width != 0 && font != null) {
            // When property 1 is zero the text is not wrapped at all and the line count is simply
            // set to 1.
            if (getProperty(1, label) == 0) {
                setProperty(4, (short) 1, label);
                return;
            }

            PlaybackTrack text = (PlaybackTrack) (label.slots[4]);
            short pos = 0;
            short breakPos = -1;
            int lineWidth = 0;
            int breakWidth = 0;
            // Scratch arrays start at length/8 + 32 lines (82 for 400 bytes) and double when full.
            int capacity = (Core.textLength((byte[]) (text.slots[0])) >> 3) + 32;
            short[] starts = new short[capacity];
            short[] widths = new short[capacity];
            short softBreak = -1;
            int softWidth = 0;
            short lines = 1;
            starts[0] = 0;

            // Walks the zero-terminated byte text, tracking the last space or carriage return (13,
            // 32, 29) as a hard break and the last byte 31 as a soft break.
            while (true) {
                byte ch = ((byte[]) (text.slots[0]))[pos];
                if (ch == 0) {
                    break;
                }

                if (ch != 13 && ch != 32 && ch != 29) {
                    if (ch == 31) {
                        softBreak = pos;
                        softWidth = lineWidth;
                    }
                } else {
                    breakPos = pos;
                    breakWidth = lineWidth;
                }

                wrap: {
                    // A carriage return always forces a new line; other bytes wrap only when the
                    // wide measure (third argument `true`) would overflow `width`, while the
                    // narrow measure is what accumulates.
                    if (ch != 13) {
                        if (lineWidth + charWidth(ch, lineWidth == 0, true, font) <= width) {
                            lineWidth = lineWidth
                                + charWidth(ch, lineWidth == 0, false, (Node) (label.slots[3]));
                            break wrap;
                        }
                    }

                    byte last = 0;
                    // The soft break is used only when the line has no hard break point.
                    if (breakPos == -1 && softBreak != -1) {
                        breakPos = softBreak;
                        breakWidth = softWidth;
                    }

                    // With no break point at all, the line is cut before the current byte.
                    // Otherwise the byte just before the break decides the end-width correction.
                    if (breakPos == -1) {
                        breakPos = (short) (pos - 1);
                        breakWidth = lineWidth;
                        last = ((byte[]) (text.slots[0]))[breakPos];
                    } else if (breakPos > 0) {
                        last = ((byte[]) (text.slots[0]))[breakPos - 1];
                    }

                    softBreak = -1;
                    softWidth = 0;
                    // The finished line's width gets the difference between the wide and narrow
                    // measures of its last byte, so trailing glyph overhang counts toward the
                    // stored width.
                    breakWidth = breakWidth
                        + (charWidth(last, breakWidth == 0, true, font)
                            - charWidth(last, breakWidth == 0, false, font));
                    widths[lines - 1] = (short) breakWidth;
                    short line = lines;
                    lines++;
                    // `starts` and `widths` double together, so both always have the same length.
                    if (line >= starts.length) {
                        short[] grownStarts = new short[starts.length * 2];
                        short[] grownWidths = new short[widths.length * 2];
                        System.arraycopy(starts, 0, grownStarts, 0, starts.length);
                        System.arraycopy(widths, 0, grownWidths, 0, widths.length);
                        starts = grownStarts;
                        widths = grownWidths;
                    }
                    starts[line] = (short) (breakPos + 1);
                    // Scanning resumes after the break byte, because `pos++` follows. The break
                    // byte itself begins no line, and the text after it is re-measured.
                    pos = breakPos;
                    breakPos = -1;
                    lineWidth = 0;
                }

                pos++;
            }

            // `lineStarts` has one extra entry holding the terminator position, so line `i` spans
            // `lineStarts[i]` up to `lineStarts[i + 1]`.
            short[] lineStarts = new short[lines + 1];
            short[] lineWidths = new short[lines];
            for (int i = 0; i < lines; i++) {
                lineStarts[i] = starts[i];
                lineWidths[i] = widths[i];
            }

            if (pos > 0) {
                byte ch = ((byte[]) (text.slots[0]))[pos - 1];
                lineWidth = lineWidth
                    + (charWidth(ch, lineWidth == 0, true, font)
                        - charWidth(ch, lineWidth == 0, false, font));
            }

            lineStarts[lines] = pos;
            lineWidths[lines - 1] = (short) lineWidth;
            label.slots[5] = lineStarts;
            label.slots[6] = lineWidths;
            setProperty(4, lines, label);
            setProperty(5, width, label);
            // Height is lines × line height plus spacing between lines: 3 lines with height 10 and
            // spacing 2 give 2 × 12 + 10 = 34.
            Core.setSize(
                width,
                (short) ((lines - 1) * (lineHeight(font) + font.spacing) + lineHeight(font)),
                label
            );
        }
    }

    /**
     * Advances an archive loader through states 1 → 2 or 3 → 4 → 6, reading through the archive's
     * stream, which is parked in slot 2 only for the duration of the call.
     */
    public static void loadEntries(PlaybackTrack loader) {
        PlaybackTrack archive = (PlaybackTrack) (loader.slots[1]);
        ensureLoaded(archive);
        PlaybackTrack stream = (PlaybackTrack) (archive.slots[0]);
        // In state 1 the stream seeks to the archive's offset table entry indexed by
        // `loader.flags`, then the loader moves to state 2 if cached, otherwise to state 3.
        if ((byte) loader.state == 1) {
            Core.setPosition(((int[]) (archive.slots[2]))[loader.flags], stream);
        }

        loader.slots[2] = stream;
        if ((byte) loader.state == 1) {
            loader.state = isCached(loader) ? (short) 2 : (short) 3;
        }

        int total = 0;
        // State 3 reads a skip count and skips that many entries, then reads the entry count and
        // the size of a pending table and allocates both arrays; int 0 is the read cursor.
        if ((byte) loader.state == 3) {
            int skip = readInt(loader);
            for (int i = 0; i < skip; i++) {
                Core.skipEntry(loader);
            }

            int count = readInt(loader);
            total = count;
            Core.setInt(3, count, loader);
            loader.slots[4] = new Object[count];
            Core.setInt(4, readInt(loader), loader);
            Object[] pending = new Object[Core.getInt(4, loader)];
            loader.slots[5] = pending;
            Core.setInt(2, 0, loader);
            Core.setInt(0, 0, loader);
            loader.state = 4;
        }

        // Entries are read in order into slot 4 until the cursor reaches `total`; the pending
        // table is then dropped and the loader ends in state 6.
        if ((byte) loader.state == 4) {
            while (Core.getInt(0, loader) < total) {
                ((Object[]) (loader.slots[4]))[Core.getInt(0, loader)]
                    = readObject((byte) 0, true, true, loader);
                Core.setInt(0, Core.getInt(0, loader) + 1, loader);
            }

            Core.setInt(1, 0, loader);
            loader.slots[5] = null;
            loader.state = 6;
        }

        loader.slots[2] = null;
        // A garbage collection is requested only when `Core.forceGc` is set.
        if (Core.forceGc) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Restores one object's saved state from reader `in`, choosing the record layout by the
     * target's kind; each flag byte counts as true only when it equals 1.
     */
    public static void readState(PlaybackTrack in, PlaybackTrack target) {
        short kind = target.kind;
        if (kind != 126) {
            if (kind != 191) {
                if (kind != 207) {
                    // Kinds other than 126, 191 and 207 store just two bytes, state then flags.
                    target.state = (short) readByte(in);
                    target.flags = (short) readByte(in);
                    return;
                }

                // Kind 207 records are applied only when `in.flags` is nonzero: the sound and
                // music switches, a mode number and an active flag go into the game settings.
                if (in.flags != 0) {
                    boolean sound = readByte(in) == 1;
                    boolean music = readByte(in) == 1;
                    int mode = Core.readNumber(in);
                    int active = readByte(in) == 1 ? 1 : 0;
                    PlaybackTrack settings = getSettings(getGame());
                    setSoundOn(sound, settings);
                    setMusicOn(music, settings);
                    Core.setMode((byte) mode, Core.getOptions(getGame()));
                    // `flags` is raised to 1 only around the state write and is 0 when this
                    // returns.
                    target.flags = 1;
                    target.state = (short) active;
                    target.flags = 0;
                }
                return;
            }

            // Kind 191 resets its int 1 and position, then copies its own int 0 byte count from
            // the reader's buffer at the reader's cursor (int 1), advancing that cursor by the
            // same count.
            if (Core.getInt(1, target) != 0) {
                Core.setInt(1, 0, target);
            }

            Core.setPosition(0, target);
            Core.setFlag(readByte(in) == 1, target);
            byte[] data = (byte[]) (target.slots[1]);
            int length = Core.getInt(0, target);
            System.arraycopy((byte[]) in.slots[1], Core.getInt(1, in), data, 0, length);
            Core.setInt(1, Core.getInt(1, in) + length, in);
            target.state = 0;
            return;
        }

        // Kind 126 records always take the same number of bytes: without a link, the single link
        // byte is still consumed before the state byte and eight switch bytes.
        if (readByte(in) == 1) {
            PlaybackTrack link = new PlaybackTrack(target, (int) readByte(in), 81);
            target.slots[1] = link;
        } else {
            for (int i = 0; i < 1; i++) {
                readByte(in);
            }
        }

        target.state = (short) (readByte(in) == 1 ? 1 : 0);
        for (int i = 0; i < 8; i++) {
            boolean[] switches = (boolean[]) (target.slots[0]);
            switches[i] = readByte(in) == 1;
        }
    }

    // Puts the sound's player into a cache slot, then starts it unless audio is muted.
    public static void playSound(PlaybackTrack request) {
        // Prefetching is attempted only when the sound's player state reports 200; in every case
        // the code then tries to start it.
        if (getPlayerState((PlaybackTrack) (request.slots[0])) == 200) {
            PlaybackTrack sound = (PlaybackTrack) (request.slots[0]);
            if (sound.slots[2] == null) {
                Core.createPlayer(sound);
            }

            PlaybackTrack audio = getAudio();
            // The first attempt may take an empty cache slot; after any failure, retries only
            // reuse an occupied slot by evicting its sound.
            int firstTry = 1;
            int done = 0;
            while (done == 0) {
                Core.lock();
                attempt: {
                    try {
                        // A player already in `Player.PREFETCHED` (300) needs no cache slot, which
                        // also ends the retry loop on the pass after a successful prefetch.
                        if (((Player) (sound.slots[2])).getState() != 300) {
                            PlaybackTrack cache = (PlaybackTrack) (audio.slots[0]);
                            String name = (String) (sound.slots[1]);
                            int allowEmpty = firstTry;
                            int best = Integer.MAX_VALUE;
                            int bestSlot = -1;
                            PlaybackTrack[] cached = (PlaybackTrack[]) (cache.slots[1]);
                            Core.lock();
                            int i = 0;
                            while (true) {
                                int chosen;
                                pick: {
                                    // Only cache index 0 is scanned, so at most one sound is
                                    // cached at a time.
                                    if (i < 1) {
                                        if (cached[i] != null) {
                                            int age = ((int[]) (cache.slots[2]))[i];
                                            int penalty;
                                            // Score is slot age plus a large penalty unless the
                                            // cached sound has the same name object (reference
                                            // comparison), so a same-named entry wins over older,
                                            // differently named ones.
                                            if ((String) (cached[i].slots[1]) == name) {
                                                penalty = 0;
                                            } else {
                                                penalty = 1879048192;
                                            }
                                            int score = age + penalty;
                                            if (score < best) {
                                                best = score;
                                                bestSlot = i;
                                            }
                                            i++;
                                            continue;
                                        }

                                        // An empty slot is taken at once on the first try; on
                                        // retries it is passed over.
                                        if (allowEmpty == 0) {
                                            i++;
                                            continue;
                                        }

                                        unlock();
                                        chosen = i;
                                    } else if (bestSlot != -1) {
                                        PlaybackTrack evicted = cached[bestSlot];
                                        for (int j = 0; j < 1; j++) {
                                            // If the evicted sound is the one linked on the
                                            // audio's first node, it is only stopped; otherwise
                                            // its player is released.
                                            if (((Node[]) (getAudio().slots[1]))[j].linked.sound == evicted) {
                                                stopPlayer(evicted);
                                                unlock();
                                                chosen = bestSlot;
                                                break pick;
                                            }
                                        }

                                        releasePlayer(evicted);
                                        unlock();
                                        chosen = bestSlot;
                                    } else {
                                        unlock();
                                        chosen = bestSlot;
                                    }
                                }

                                // No usable slot ends the search without prefetching, and the
                                // outer loop finishes.
                                if (chosen == -1) {
                                    break;
                                }

                                ((Player) (sound.slots[2])).prefetch();
                                PlaybackTrack store = (PlaybackTrack) (audio.slots[0]);
                                Core.lock();
                                ((PlaybackTrack[]) (store.slots[1]))[chosen] = sound;
                                int[] ages = (int[]) (store.slots[2]);
                                int counter = Core.getInt(0, store);
                                Core.setInt(0, counter + 1, store);
                                ages[chosen] = counter;
                                unlock();
                                // Leaving the block skips `done = 1`, so the loop runs once more,
                                // sees the prefetched state and finishes.
                                break attempt;
                            }
                        }

                        done = 1;
                    } catch (Throwable e) {
                        // Any failure, including a prefetch error, triggers another pass that no
                        // longer accepts empty slots.
                        firstTry = 0;
                    }
                }

                unlock();
            }
        }

        Core.lock();
        try {
            // Playback starts only for a prefetched player whose request flags are zero and while
            // audio is not muted; start failures are ignored.
            if (getPlayerState((PlaybackTrack) (request.slots[0])) == 300
                && request.flags == 0
                && !isMuted(getAudio())) {
                ((Player) (((PlaybackTrack) (request.slots[0])).slots[2])).start();
            }
        } catch (Throwable e) {
        }

        unlock();
    }

    /**
     * Prepares a byte buffer: mode 0 loads and verifies an existing record, and modes 1 and 2
     * allocate an empty buffer for writing. Ints: 0 capacity, 1 cursor, 2 end, 3 used size.
     */
    public static void openBuffer(
        PlaybackTrack name,
        byte mode,
        int size,
        boolean flag,
        PlaybackTrack buffer
    ) {
        buffer.slots[2] = new byte[4];
        buffer.flags = mode;
        Core.setInt(3, -1, buffer);
        PlaybackTrack nameCopy = new PlaybackTrack(name, 174);
        buffer.slots[3] = nameCopy;
        switch ((byte) buffer.flags) {
            case 0: {
                // Since int 3 was just set to -1, the record-size probe always runs in mode 0.
                if (Core.getInt(3, buffer) < 0) {
                    PlaybackTrack storeName = (PlaybackTrack) (buffer.slots[3]);
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(recordName(storeName), true);
                        // The newest record's id is taken as one less than the next id. Any
                        // failure leaves the size at 0, and the store is closed either way.
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Throwable e) {
                    }

                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable e) {
                    }

                    Core.setInt(3, recordSize, buffer);
                }

                Core.setInt(0, Core.getInt(3, buffer), buffer);
                byte[] data = new byte[Core.getInt(0, buffer)];
                buffer.slots[1] = data;
                byte[] loaded = loadRecord((PlaybackTrack) (buffer.slots[3]), null, 0, false);
                buffer.slots[1] = loaded;
                int length;
                // A null load gives state 0. Otherwise capacity, size and end all become the
                // loaded length and the cursor skips the header.
                if (buffer.slots[1] == null) {
                    length = -1;
                } else {
                    Core.setInt(0, ((byte[]) (buffer.slots[1])).length, buffer);
                    Core.setInt(3, Core.getInt(0, buffer), buffer);
                    length = Core.getInt(0, buffer);
                    Core.setInt(2, length, buffer);
                    Core.setInt(1, headerSize(), buffer);
                }

                if (length == -1) {
                    buffer.state = 0;
                    return;
                }

                // the stored checksum sits in the header
                int valid;
                // The checksum covers the bytes after the header up to the end; a record no longer
                // than its header is treated as invalid.
                if (Core.getInt(3, buffer) > headerSize()) {
                    int sum = (int) checksum(
                        (byte[]) (buffer.slots[1]),
                        headerSize(),
                        Core.getInt(2, buffer) - headerSize()
                    );
                    Core.setInt(1, 0, buffer);
                    // The stored sum is read from offset 0, and the cursor is then put back after
                    // the header so reading continues at the payload.
                    int stored = readInt(buffer);
                    Core.setInt(1, headerSize(), buffer);
                    valid = sum == stored ? 1 : 0;
                } else {
                    valid = 0;
                }

                buffer.state = (short) valid;
                return;
            }
            case 1:
            case 2: {
                int header = headerSize();
                // Capacity is `size` plus the header, for example 100 + 8 = 108 bytes with an
                // 8-byte header; cursor, end and used size all start right after the header.
                Core.setInt(0, size + header, buffer);
                byte[] data = new byte[Core.getInt(0, buffer)];
                buffer.slots[1] = data;
                Core.setInt(3, header, buffer);
                Core.setInt(1, header, buffer);
                Core.setInt(2, header, buffer);
                buffer.state = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the item detail panel for `item` and switches to screen 7, remembering the item in
     * `screen.slots[3][0]`.
     */
    public static void showItem(short item, PlaybackTrack screen) {
        Core.selectItem(item, (PlaybackTrack) (screen.slots[6]));
        PlaybackTrack panel = getPanel(screen);
        PlaybackTrack city = Core.getCity(getGame());
        PlaybackTrack stats = getStats(city);
        PlaybackTrack catalog = getCatalog(city);
        resetView((PlaybackTrack) (panel.slots[20]));
        Core.setItem(item, panel);
        int funds = Core.toInt(getFunds(stats));
        PlaybackTrack fundsText = ((PlaybackTrack[]) (panel.slots[28]))[0];
        Core.setText(formatNumber(funds), fundsText);
        Core.setVisible(true, (PlaybackTrack) (panel.slots[32]));
        // While locked, the description depends on catalog field 4 of the item; when unlocked but
        // unavailable, another description is shown; only an available item gets a price.
        if (!isUnlocked(stats)) {
            if ((byte) getItemInfo(item, 4, catalog) > 0) {
                Core.setDescription(new PlaybackTrack((PlaybackTrack) (panel.slots[24]), 174), panel);
            } else {
                Core.setDescription(new PlaybackTrack((PlaybackTrack) (panel.slots[25]), 174), panel);
            }
        } else if (!Core.isAvailable(stats)) {
            Core.setDescription(new PlaybackTrack((PlaybackTrack) (panel.slots[23]), 174), panel);
        } else {
            Core.setPrice(new PlaybackTrack(getItemCost(item, catalog), 174), panel);
        }

        byte type = (byte) getItemInfo(item, 0, catalog);
        int value = getItemValue(item, catalog);
        PlaybackTrack[] labels = (PlaybackTrack[]) (panel.slots[28]);
        PlaybackTrack valueText = labels[3];
        Core.setText(new PlaybackTrack(value, 174), valueText);
        Core.setVisible(true, labels[3]);
        Core.setVisible(false, labels[2]);
        Core.setVisible(false, labels[4]);
        Core.setVisible(false, (PlaybackTrack) (panel.slots[21]));
        // Item types 0, 1 and 2 set icon numbers 9, 12 and 11; other types leave the icon as it
        // was.
        switch (type) {
            case 0:
                Core.setNumber(9, (PlaybackTrack) (panel.slots[14]));
                break;
            case 1:
                Core.setNumber(12, (PlaybackTrack) (panel.slots[14]));
                break;
            case 2:
                Core.setNumber(11, (PlaybackTrack) (panel.slots[14]));
                break;
            default:
                break;
        }

        ((short[]) (screen.slots[3]))[0] = item;
        Core.showScreen((byte) 7, (PlaybackTrack) (screen.slots[1]));
    }

    /**
     * Switches the mixer's channel to `music`'s sound, or to none when `music` is null, reusing
     * the current player when it already plays the same sound.
     */
    public static void setMusic(Node music, PlaybackTrack mixer) {
        Node current = (Node) (mixer.slots[0]);
        current.linked = music;
        PlaybackTrack channel = current.channel;
        PlaybackTrack sound = music != null ? music.sound : null;
        Core.lock();
        // Any playing or paused sound is stopped first. When it is the requested sound and still
        // has a player, nothing more changes.
        if (channel.slots[0] != null) {
            if (Core.isPlaying(channel) || isPaused(channel)) {
                Core.stopChannel(channel);
            }

            if (channel.slots[0] == sound
                && ((PlaybackTrack) (channel.slots[0])).slots[2] != null) {
                unlock();
                return;
            }

            // The old player is released unless it reports state 300, so prefetched players kept
            // by the sound cache survive.
            if (getPlayerState((PlaybackTrack) (channel.slots[0])) != 300) {
                releasePlayer((PlaybackTrack) (channel.slots[0]));
            }
        }

        channel.slots[0] = sound;
        if (channel.slots[0] != null) {
            if (sound.slots[2] == null) {
                Core.createPlayer((PlaybackTrack) (channel.slots[0]));
            }

            // The channel's looping setting is reapplied to the new player: nonzero loops without
            // end (-1), zero plays once.
            short looping = channel.state;
            Core.lock();
            try {
                channel.state = looping;
                if (channel.slots[0] != null) {
                    Player player = (Player) (((PlaybackTrack) (channel.slots[0])).slots[2]);
                    player.setLoopCount(looping != 0 ? -1 : 1);
                }
            } finally {
                unlock();
            }

            short volume = channel.volume;
            Core.lock();
            try {
                channel.volume = volume;
                if (channel.slots[0] != null) {
                    VolumeControl control = (VolumeControl) ((Player) (((PlaybackTrack) (channel.slots[0])).slots[2])).getControl("VolumeControl");
                    if (control != null) {
                        // Channel volume is scaled from 0–255 to `VolumeControl`'s 0–100 range:
                        // 128 becomes 50. Control errors are ignored.
                        control.setLevel(volume * 100 / 255);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                unlock();
            }
        }

        unlock();
    }

    /**
     * Removes the unowned, unprotected building at tile (`x`, `y`) and returns 1 if its size is 4
     * or more, 0 if smaller, and 2 when nothing was removed.
     */
    public static int demolish(int x, int y, PlaybackTrack city) {
        PlaybackTrack building = buildingAt(x, y, Core.getMap(Core.getCity(getGame())));
        if (building != null
            && getOwner(building) == 0
            && !Core.isProtected(building)) {
            // Category 1 buildings are not entered in the removal ledger.
            if (Core.getCategory(building) != 1) {
                PlaybackTrack ledger = (PlaybackTrack) (city.slots[1]);
                registerRemoval(building, Core.getWorth(building), ledger);
            }

            // Each of the five stat effects is subtracted from the city budget, undoing the
            // building's contribution.
            for (int stat = 0; stat < 5; stat++) {
                PlaybackTrack budget = Core.getBudget(city);
                adjustStat((byte) stat, -getEffect((byte) stat, building), budget);
            }

            int large = Core.getSize(building) >= 4 ? 1 : 0;
            PlaybackTrack map = Core.getMap(Core.getCity(getGame()));
            setStatus((byte) 2, building);
            // Clears a size × size square extending left and up from the building's tile: size 2
            // at (10, 7) clears (10, 7), (9, 7), (10, 6) and (9, 6).
            for (int row = 0; row < Core.getSize(building); row++) {
                for (int col = 0; col < Core.getSize(building); col++) {
                    Core.clearTile(Core.getTileX(building) - col, Core.getTileY(building) - row, true, map);
                }
            }

            PlaybackTrack cursor = (PlaybackTrack) (map.slots[5]);
            // A cursor holding this building drops the selection but keeps its tile coordinates.
            if (cursor.slots[2] != null && building == Core.getSelected(cursor)) {
                Core.setInt(0, getCursorX(cursor), cursor);
                Core.setInt(1, Core.getCursorY(cursor), cursor);
                cursor.slots[2] = null;
                cursor.flags = 0;
            }

            refreshArea(Core.getTileX(building), Core.getTileY(building), Core.getSize(building), map);
            PlaybackTrack totals = getTotals(city);
            // Upkeep is negated and added to totals int 1, removing the building's running cost.
            int upkeep = -getUpkeep(building);
            Core.setInt(1, Core.getInt(1, totals) + upkeep, totals);
            return large;
        }
        return 2;
    }
}
