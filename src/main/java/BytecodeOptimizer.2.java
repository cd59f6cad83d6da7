/**
 * Holds shared static state and static routines that act on generic Record objects, whose slots,
 * state, phase and mode fields carry each routine's data. One routine moves a record through a
 * two-step cycle that draws a byte from a bank and then builds a record from it. Others build
 * special records by index, refresh a detail view and its rows of resource entries, move a
 * selection or scroll a list, and wrap zero-terminated byte text into measured lines. The rest
 * load a record's entries from a stream in stages and restore a record's fields by its type code.
 * Only the paused flag among the static fields is read here.
 */
public final class BytecodeOptimizer {

    public static Object lock;
    public static int[] slotCounts;

    public static int[] counters;

    public static Record root;
    public static Record activeObject;
    public static Record pending;

    public static boolean enabled = true;
    public static short[] shortBuffer;

    public static simcitysocieties app;
    public static boolean dirty;
    /**
     * When true, readStream asks the runtime for a garbage collection after each read.
     */
    public static boolean paused;

    public static int depth;
    public static Renderer canvas;
    public static simcitysocieties midlet;

    /**
     * Works as a two-step cycle on record.state. It returns 2 when state is 0 and the draw is not
     * allowed, 0 when state 0 made a draw, and 1 when state is non-zero and the drawn mode was
     * committed.
     */
    public static byte advanceState(Record record) {
        Record rootRecord = getRoot();
        Record inputRecord = getInput(getLinks(rootRecord));
        // hasTarget is true when the input record's slot 1 holds a record; that record's capacity
        // then limits the draw.
        boolean hasTarget = (Record) inputRecord.slots[1] != null;
        byte result = 2;
        if (record.state == 0) {
            short level = ((Record[]) rootRecord.slots[13])[4].state;
            boolean allowed;
            // At level 0, a roll above 20 on 1..100 blocks the draw, so only low rolls let it go
            // on; any non-zero level always allows it.
            if (level == 0 && randomShort((short) 1, (short) 100) > 20) {
                allowed = false;
            } else {
                allowed = true;
            }
            if (hasTarget) {
                // With a target, the draw also needs the resource total more than 5 below the
                // target's capacity; for example, capacity 30 needs a total of 24 or less.
                if (allowed && getTotal(ScriptRunner.getResources(getLinks(rootRecord))) < ScriptRunner.getCapacity((Record) inputRecord.slots[1]) - 5) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            }
            if (allowed) {
                // A non-zero level gives a certain 100 chance and forces counter int 0 to -1 so
                // the counter test below passes. Level 0 uses 50 and writes back the stored
                // counter unchanged.
                int chance = level != 0 ? 100 : 50;
                int counter = level != 0 ? -1 : ScriptRunner.getInt(0, record);
                ScriptRunner.setInt(0, counter, record);
                int pickedFromBank = 1;
                if (hasTarget) {
                    // This yields 1 only when bank count int 1 is positive, the same test the next
                    // condition repeats.
                    if (1 - ScriptRunner.getInt(1, record) < 1) {
                        pickedFromBank = 1;
                    } else {
                        pickedFromBank = 0;
                    }
                }
                // A byte is taken from the bank in slots[1] only when it holds entries, counter
                // int 0 is at or below zero, and the roll is within the chance.
                if (pickedFromBank != 0 && ScriptRunner.getInt(1, record) > 0 && ScriptRunner.getInt(0, record) <= 0 && randomShort((short) 1, (short) 100) <= chance) {
                    record.state = 1;
                    // The index falls between 0 and the bank count minus one; for example, with 3
                    // entries it is 0, 1 or 2.
                    int i = randomShort((short) 0, (short) (ScriptRunner.getInt(1, record) - 1));
                    byte candidate = ((byte[]) record.slots[1])[i];
                    for (int j = i + 1; i < 0; j++) {
                        ((byte[]) record.slots[1])[i] = ((byte[]) record.slots[1])[j];
                        i++;
                    }
                    ((byte[]) record.slots[1])[0] = 2;
                    // Lowers the bank count by one, so each successful draw uses up one entry.
                    ScriptRunner.setInt(1, ScriptRunner.getInt(1, record) - 1, record);
                    // The drawn byte waits in mode until the next call, when state 1 commits it.
                    record.mode = candidate;
                } else {
                    record.mode = (byte) randomShort((short) 0, (short) 0);
                }
                result = 0;
            }
        } else {
            // Returning to state 0 lets the next call draw again. Mode 2 is what this branch
            // leaves behind, so it counts as having nothing to commit.
            record.state = 0;
            if ((byte) record.mode != 2) {
                // Builds the new record from the pending mode, remembers that mode in phase, then
                // clears mode to 2.
                record.slots[2] = new Record((byte) record.mode, 108);
                ScriptRunner.prepare((Record) record.slots[2]);
                record.phase = (byte) record.mode;
                record.mode = 2;
            }
            setEnabled(true, ScriptRunner.getResources(getLinks(getRoot())));
            // Sets the counter to 7. At level 0, a later draw needs the counter back at zero or
            // below, and this method only ever writes back the value it read.
            ScriptRunner.setInt(0, 7, record);
            result = 1;
        }
        return result;
    }

    /**
     * Returns null for any index without a case; the record parameter plays no part in the result.
     */
    public static Record createSpecial(int index, Record record) {
        Record result = null;
        Record record2 = null;
        switch (index) {
            case -17:
                record2 = new Record(34);
                // Indices -17 and -16 build a 34-type record set up by configure. They return it
                // through record2, which overrides result at the end.
                ScriptRunner.configure((byte) 15, (int) 38, (int) -100, (int) -98, (int) 48, (Record) record2);
                break;
            case -16:
                record2 = new Record(34);
                ScriptRunner.configure((byte) 14, (int) 38, (int) -99, (int) -96, (int) 47, (Record) record2);
                break;
            case -14:
                // Each of these cases builds a record of its own type, puts an id in int 1 (34 for
                // -14) and a phase (7 for -14).
                result = new Record((int) 28);
                ScriptRunner.setInt(1, (int) 34, (Record) result);
                result.phase = 7;
                break;
            case -13:
                result = new Record((int) 118);
                ScriptRunner.setInt(1, (int) 33, (Record) result);
                result.phase = 8;
                break;
            case -12:
                result = new Record(false, 138);
                ScriptRunner.setInt(1, (int) 35, (Record) result);
                result.phase = 9;
                break;
            case -11:
                result = new Record( (int) 85);
                ScriptRunner.setInt(1, (int) 36, (Record) result);
                result.phase = 10;
                break;
            case -10:
                result = new Record( (int) 69);
                ScriptRunner.setInt(1, (int) 39, (Record) result);
                result.phase = 27;
                break;
            case -9:
                result = new Record((int) 112);
                ScriptRunner.setInt(1, (int) 32, (Record) result);
                result.phase = 6;
                break;
            case -8:
                result = new Record((int) 131);
                ScriptRunner.setInt(1, (int) 31, (Record) result);
                result.phase = 3;
                break;
            case -4:
            // For -3, if the root's slot 20 record is already active, or a mode other than 2 can
            // be picked and applied, that record is marked active and null is returned. Only when
            // no mode is available does -3 fall through.
            case -3: {
                boolean flag;
                if (index == -3) {
                    final Record localRecord = getRoot();
                    final Record localRecord3 = (Record) localRecord.slots[20];
                    flag = (localRecord3.state != 0);
                    if (!flag) {
                        final byte mode = pickMode(ScriptRunner.getOptions(localRecord));
                        if (mode != 2) {
                            setMode2(mode, ScriptRunner.getOptions(getRoot()));
                            localRecord3.phase = 1;
                            flag = true;
                        }
                    }
                    if (flag) {
                        localRecord3.state = 1;
                        break;
                    }
                }
                // After the fall-through, the flag is true for -4 and false for -3, and it shapes
                // the record built below.
                flag = (index == -4);
                result = new Record((boolean) flag, 79);
                ScriptRunner.setInt(1, (int) 58, (Record) result);
                result.phase = 5;
                // Short 0 mirrors the flag as 1 or 0, so readers need not look at the constructor
                // argument.
                putShort(0, (short) (flag ? 1 : 0), (Record) result);
                break;
            }
            case 2:
                result = new Record((int) 3000, 22);
                ScriptRunner.setInt(1, (int) 44, (Record) result);
                result.phase = 2;
                break;
        }
        // record2 is set only by cases -17 and -16.
        if (record2 != null) {
            result = record2;
        }
        return result;
    }

    /**
     * Refreshes a detail view for the entry whose index is field 2 of slots[16]. Index 8 is a
     * special entry: it is never owned, always skipped, and its active state comes from isActive.
     */
    public static void updateSlot(final Record record) {
        final Record links = getLinks(getRoot());
        final int index = ScriptRunner.getField(2, (Record) record.slots[16]);
        setBuilding(((Building[]) record.slots[11])[index], (Record) record.slots[14]);
        updateAnimation(0, (Record) record.slots[14]);
        ScriptRunner.setText(((Record[]) record.slots[20])[index], (Record) record.slots[23]);
        // For an owned entry other than 8, text built from takeSlot is appended after the entry's
        // text in slot 23.
        if (index != 8 && ((boolean[]) getInput(links).slots[0])[index]) {
            final Record taken = (Record) takeSlot((int) 52, (Record) record.slots[4]);
            ScriptRunner.setText(new Record(taken, (int) 6), (Record) record.slots[23]);
        }
        final Record input = getInput(links);
        boolean active;
        boolean owned;
        boolean skip;
        if (index != 8) {
            // An ordinary entry is active only while audio plays and the available index equals
            // this entry. Ownership and skip come from the input record.
            active = (isPlayingAudio(links) && getAvailable(links) == index);
            owned = ((boolean[]) input.slots[0])[index];
            skip = shouldSkipCheck(index, input);
        } else {
            active = ScriptRunner.isActive(links);
            owned = false;
            skip = true;
        }
        // Slot 25 is reset for unowned entries, so it holds nothing stale from an earlier entry.
        if (!owned) {
            resetState3((Record) record.slots[25]);
        }
        ScriptRunner.setVisible(active, (Record) record.slots[13]);
        ScriptRunner.setVisible(owned, (Record) record.slots[12]);
        ScriptRunner.setVisible(!skip, (Record) record.slots[19]);
        // 51 is passed when the entry is skipped and 50 otherwise.
        updateLinked(true, skip ? 51 : 50, record);
        // describe fills this fresh record, and its state afterwards sets the flag pushed into
        // slot 17.
        final Record description = new Record((int) 212);
        ScriptRunner.describe((Record) record.slots[15], ((Record[]) record.slots[21])[index], true, description);
        final Record target = (Record) record.slots[10];
        // Slot 15 is laid out against the bounds of slot 24 into slot 10, then centred, before
        // slot 17 is refreshed.
        applyLayout(ScriptRunner.getBounds((Record) record.slots[24]), (Record) record.slots[15], target);
        centerChildren((Record) record.slots[15]);
        propagateFlag(description.state != 0, (Record) record.slots[17]);
        ScriptRunner.refresh((Record) record.slots[17]);
    }

    /**
     * Adds one row for a resource type only if that type is unlocked for the target. It returns
     * count+1 when a row was added and count otherwise, so repeated calls fill consecutive rows.
     */
    private static int appendEntry(final byte type, int count, final Record record) {
        if (ScriptRunner.isUnlocked(type, (Record) getInput(getLinks(getRoot())).slots[1])) {
            final Record links = getLinks(getRoot());
            final Record target = (Record) getInput(links).slots[1];
            final Record resources = ScriptRunner.getResources(links);
            final boolean notType2 = isNotType2(target);
            final boolean meetsRequirement = checkRequirement(type, target);
            int row = count;
            // Cells come in pairs, so entry n uses cells 2n and 2n+1; for example, count 3 uses
            // cells 6 and 7.
            final int column = count * 2;
            final int amount = ScriptRunner.getAmount(type, resources);
            int shown = amount;
            int value;
            // Types 0 to 4 read int 15+type of the target, so type 2 reads int 17. Types 5 to 9
            // read modifier type-5, and any other type uses 0.
            if (type >= 0 && type <= 4) {
                value = getIntAt(15 + type - 0, target);
            } else if (5 <= type && type <= 9) {
                value = ScriptRunner.getModifier((byte) (type - 5), target);
            } else {
                value = 0;
            }
            final int total = ScriptRunner.getAmount((byte) 5, resources);
            final boolean isBasic = type >= 0 && type <= 4;
            // Types outside 0 to 4, other than 6, show text in slot 24. Type 5 shows the plain
            // amount. The others append a byte-37 text to the value and show a progress bar of
            // amount out of 100, or a 48 text when the type-5 total is zero.
            if (!isBasic && type != 6) {
                Record amountText;
                final Record valueText = new Record(value, 6);
                if (type == 5) {
                    amountText = new Record(amount, 6);
                }
                else {
                    ScriptRunner.appendText(createFromByte((byte) 37), valueText);
                    if (total > 0) {
                        amountText = createProgressBar(amount, 100);
                    }
                    else {
                        amountText = new Record((int) 48, 6);
                    }
                }
                ScriptRunner.setText(amountText, ((Record[]) record.slots[24])[column + 0]);
                ScriptRunner.setText(valueText, ((Record[]) record.slots[24])[column + 1]);
            } else {
                Record scaleRecord;
                if (type >= 0 && type <= 4) {
                    scaleRecord = (Record) record.slots[14];
                } else {
                    scaleRecord = (Record) record.slots[15];
                }
                // Type 6 shows amount divided by the type-5 total in whole numbers, for example
                // 7/3 = 2. A zero total gives 0 instead of dividing. Types 0 to 4 scale the value
                // instead.
                if (type == 6) {
                    shown = ((total == 0) ? 0 : (amount / total));
                }
                else {
                    value = ScriptRunner.scale(scaleRecord, value);
                }
                updateAnimation(ScriptRunner.scale(scaleRecord, shown), ((Record[]) record.slots[17])[column + 0]);
                updateAnimation(value, ((Record[]) record.slots[17])[column + 1]);
                // Animated rows sit three places after their count; for example, count 1 puts its
                // status, type and visibility cells in row 4.
                row += 3;
            }
            int status;
            // A met requirement always gives status 1. Otherwise isNotType2 gives 2; failing that,
            // excess gives 4, pending gives 3, and anything else gives 0.
            if (notType2) {
                if (meetsRequirement) {
                    status = 1;
                }
                else {
                    status = 2;
                }
            }
            else if (meetsRequirement) {
                status = 1;
            }
            else if (hasExcess(type, resources)) {
                status = 4;
            }
            else if (hasPending(type, resources)) {
                status = 3;
            }
            else {
                status = 0;
            }
            updateAnimation(status, ((Record[]) record.slots[19])[row]);
            updateAnimation(type - 0, ((Record[]) record.slots[18])[row]);
            ScriptRunner.setVisible(true, ((Record[]) record.slots[27])[row]);
            ++count;
        }
        return count;
    }

    /**
     * Types other than 65 scroll to the first selectable item past the view edge in the step
     * direction. Type 65 instead moves the current index in field 2 by step.
     */
    private static void scanForTarget(final int step, final boolean select, final Record record) {
        if (record.typeCode != 65) {
            int found = -1;
            final short[] offsets = new short[2];
            final Record[] items = (Record[]) record.slots[6];

            if (step == 1) {
                // Step 1 searches forward for a positive measured offset. Any other step searches
                // backward from the last item for a negative offset.
                for (int i = 0; i < ScriptRunner.getField(1, record); i++) {
                    measureOffset(offsets, items[i], true, (Record) record.slots[9]);
                    if (offsets[1] > 0 && ScriptRunner.isSelectable(items[i])) {
                        found = i;
                        break;
                    }
                }
            }
            else {
                for (int i = ScriptRunner.getField(1, record) - 1; i >= 0; --i) {
                    measureOffset(offsets, items[i], false, (Record) record.slots[9]);
                    if (offsets[1] < 0 && ScriptRunner.isSelectable(items[i])) {
                        found = i;
                        break;
                    }
                }
            }
            if (found >= 0) {
                final Record item = items[found];
                if (item instanceof Record && ScriptRunner.isKindOf(item.typeCode, (short) 150)) {
                    final Slot slot = (Slot) items[found].slots[3];
                    final Record view = (Record) record.slots[9];
                    final int height = getIndexOf(slot);
                    // Kind-150 items scroll by step times the lineGap plus the getIndexOf value of
                    // their slot. Other items use scrollTo.
                    adjustPosition((short) 0, (short) (step * (slot.lineGap + height)), view);
                }
                else {
                    ScriptRunner.scrollTo(items[found], step == 1, (Record) record.slots[9]);
                }
                ScriptRunner.invalidate(record);
                // Event -112 is posted only when an item was found and scrolled.
                postEvent(record, -112, 0, record);
            }
            return;
        }
        final int start = ScriptRunner.getField(2, record);
        int current = start;
        final int size = ScriptRunner.getField(1, record);
        final short wrap = getShort(7, record);
        final short skipEmpty = getShort(8, record);
        // Step through the entries, wrapping around or stopping at the ends
        do {
            current += step;
            final int unwrapped = current;
            // Indices wrap at both ends; for example, with size 5 and index 4, step 1 gives 0.
            if (current < 0) {
                current = size - 1;
            }
            if (current >= size) {
                current = 0;
            }
            // With wrapping on, coming back to the start ends the loop, so a list whose entries
            // are all empty cannot loop forever.
            if (wrap != 0) {
                if (current == start) {
                    break;
                }
            }
            else if (current != unwrapped) {
                current = unwrapped - step;
                if (skipEmpty != 0 && getShort(5, ((Record[]) record.slots[6])[current]) == 0) {
                    current = ScriptRunner.getField(2, record);
                }
                break;
            }
        } while (skipEmpty != 0 && getShort(5, ((Record[]) record.slots[6])[current]) == 0);
        if (select) {
            // When selecting, field 3 replaces field 2 first, so switchFrame sees that value as
            // the previous index.
            if (ScriptRunner.getField(3, record) != ScriptRunner.getField(2, record)) {
                ScriptRunner.setField(2, ScriptRunner.getField(3, record), record);
            }
            switchFrame(current, true, record);
            postEvent(record, -112, 0, record);
            return;
        }
        ScriptRunner.setField(2, current, record);
    }

    /**
     * Stores line starts in slots[5] and widths in slots[6] for the zero-terminated text in
     * slots[4]. It exits early for wrap width 0 or no font slot, and short 1 equal to 0 sets a
     * single line without measuring.
     */
    public static void wrapLines(final Record record) {
        final short bg = ScriptRunner.getWrapWidth(record);
        final Slot slot = (Slot) record.slots[3];
        if (bg == 0 || slot == null) {
            return;
        }
        if (getShort(1, record) == 0) {
            setShort(4, (short) 1, record);
            return;
        }
        // Split the text into lines no wider than the wrap width, breaking at spaces where possible
        final Record cachedRecord = (Record) record.slots[4];
        short position = 0;
        short breakPosition = -1;
        int width = 0;
        int breakWidth = 0;
        // Room for one line per 8 bytes plus 32 at first (400 bytes: 82 lines); doubled when full.
        final int capacity = (ScriptRunner.textLength((byte[]) cachedRecord.slots[0]) >> 3) + 32;
        short[] lineStarts = new short[capacity];
        short[] lineWidths = new short[capacity];
        short softBreak = -1;
        int softBreakWidth = 0;
        short lines = 1;
        lineStarts[0] = 0;
        while (true) {
            final byte current = ((byte[]) cachedRecord.slots[0])[position];
            if (current == 0) {
                break;
            }
            // Bytes 13, 32 and 29 mark the latest hard break point. Byte 31 marks a soft break,
            // used only when the line has no hard one.
            if (current == 13 || current == 32 || current == 29) {
                breakPosition = position;
                breakWidth = width;
            }
            else if (current == 31) {
                softBreak = position;
                softBreakWidth = width;
            }
            // Byte 13 always forces a break. Otherwise the character fits when its width measured
            // with true stays within the wrap width, while the running width adds the false
            // measure.
            if (current != 13 && width + ScriptRunner.charWidth(current, width == 0, true, slot) <= bg) {
                width += ScriptRunner.charWidth(current, width == 0, false, (Slot) record.slots[3]);
            } else {
                byte previous = 0;
                if (breakPosition == -1 && softBreak != -1) {
                    breakPosition = softBreak;
                    breakWidth = softBreakWidth;
                }
                // With no break point at all, the line is cut before the current character, which
                // then starts the next line.
                if (breakPosition == -1) {
                    breakPosition = (short) (position - 1);
                    breakWidth = width;
                    previous = ((byte[]) cachedRecord.slots[0])[breakPosition];
                }
                else if (breakPosition > 0) {
                    previous = ((byte[]) cachedRecord.slots[0])[breakPosition - 1];
                }
                softBreak = -1;
                softBreakWidth = 0;
                // Swaps the last character's false measure for its true measure, so the stored
                // width matches the measure the fit test used.
                breakWidth = breakWidth + (ScriptRunner.charWidth(previous, breakWidth == 0, true, slot) - ScriptRunner.charWidth(previous, breakWidth == 0, false, slot));
                lineWidths[lines - 1] = (short) breakWidth;
                // Both arrays double before the next start is written, so any number of lines
                // fits.
                if (lines >= lineStarts.length) {
                    final short[] grownStarts = new short[lineStarts.length * 2];
                    final short[] grownWidths = new short[lineWidths.length * 2];
                    System.arraycopy(lineStarts, 0, grownStarts, 0, lineStarts.length);
                    System.arraycopy(lineWidths, 0, grownWidths, 0, lineWidths.length);
                    lineStarts = grownStarts;
                    lineWidths = grownWidths;
                }
                // The next line starts just after the break byte. Resetting position to it and
                // then adding one resumes scanning there with width 0.
                lineStarts[lines++] = (short) (breakPosition + 1);
                position = breakPosition;
                breakPosition = -1;
                width = 0;
            }
            ++position;
        }
        // starts has one extra entry holding the terminator offset, so line i spans starts[i] up
        // to starts[i+1].
        final short[] starts = new short[lines + 1];
        final short[] widths = new short[lines];
        for (int i = 0; i < lines; ++i) {
            starts[i] = lineStarts[i];
            widths[i] = lineWidths[i];
        }
        if (position > 0) {
            final byte last = ((byte[]) cachedRecord.slots[0])[position - 1];
            width = width + (ScriptRunner.charWidth(last, width == 0, true, slot) - ScriptRunner.charWidth(last, width == 0, false, slot));
        }
        starts[lines] = position;
        widths[lines - 1] = (short) width;
        record.slots[5] = starts;
        record.slots[6] = widths;
        setShort(4, lines, record);
        setShort(5, bg, record);
        // The height is (lines-1) times the getIndexOf value plus lineGap, plus one getIndexOf
        // value; for example, 3 lines with 10 and 2 give 34.
        setLevel(bg, (short) ((lines - 1) * (getIndexOf(slot) + slot.lineGap) + getIndexOf(slot)), record);
    }

    /**
     * Loads entries in stages kept in state: 1 seeks to the offset that phase selects, then moves
     * to 2 or 3; 3 reads the header; 4 reads the entries; 6 marks completion.
     */
    public static void readStream(final Record record) {
        final Record source = (Record) record.slots[1];
        ScriptRunner.open(source);
        Record stream = (Record) source.slots[0];
        if ((byte) record.state ==  1) {
            ScriptRunner.seek(((int[]) source.slots[2])[record.phase], stream);
        }
        record.slots[2] = stream;
        if ((byte) record.state ==  1) {
            record.state = (short) (hasNonZero(record) ? 2 : 3);
        }
        int count = 0;
        if ((byte) record.state ==  3) {
            // The first int counts entries to skip; the next two give the entry count (int 3) and
            // the size of slots[5] (int 4).
            int skipped = readInt(record);
            while (skipped > 0) {
                ScriptRunner.skipEntry(record);
                --skipped;
            }
            final int entries = readInt(record);
            // count is local and set only in stage 3, so stage 4 reads entries only when stage 3
            // ran in the same call.
            count = entries;
            ScriptRunner.setInt(3, entries, record);
            record.slots[4] = new Object[entries];
            ScriptRunner.setInt(4, readInt(record), record);
            record.slots[5] = new Object[ScriptRunner.getInt(4, record)];
            ScriptRunner.setInt(2, 0, record);
            ScriptRunner.setInt(0, 0, record);
            record.state = 4;
        }
        if ((byte) record.state ==  4) {
            while (ScriptRunner.getInt(0, record) < count) {
                ((Object[]) record.slots[4])[ScriptRunner.getInt(0, record)] = readValue((byte) 0, true, true, record);
                ScriptRunner.setInt(0, ScriptRunner.getInt(0, record) + 1, record);
            }
            ScriptRunner.setInt(1, 0, record);
            record.slots[5] = null;
            record.state = 6;
        }
        // Drops the stream reference so it is held only during the read.
        record.slots[2] = null;
        if (paused) {
            Runtime.getRuntime().gc();
        }
    }

    // Restores the fields of record2 from the stream in record, depending on record2's type
    public static void readFields(Record record, Record record2) {
        switch(record2.typeCode){
            case 53:{
                // Case 53: a first byte of 1 means a nested record built from the next byte;
                // otherwise that byte is read and dropped, keeping the stream aligned. A state
                // byte and eight flag bytes follow.
                if (ScriptRunner.readByte(record) == 1){
                    record2.slots[1] = new Record(record2, (int) ScriptRunner.readByte(record), 25);
                }else{
                    for (int i = 0;i < 1;i++) {
                        ScriptRunner.readByte(record);
                    }
                }
                record2.state = (short) ((ScriptRunner.readByte(record) == 1) ? 1 : 0);
                for (int i = 0; i < 8; i++) {
                    final boolean[] flags = (boolean[]) record2.slots[0];
                    flags[i] = ScriptRunner.readByte(record) == 1;
                }
            }
                break;
            case 45: {
                // Case 45 rewinds its own offset and position, reads a flag byte, then copies int
                // 0 bytes straight from record's buffer at its read offset, moving that offset
                // past them.
                if (ScriptRunner.getInt(1, record2) != 0) {
                    ScriptRunner.setInt(1, 0, record2);
                }
                ScriptRunner.seek(0, record2);
                final boolean flag = ScriptRunner.readByte(record) == 1;
                setBinaryFlag(flag, record2);
                final byte[] array = (byte[]) record2.slots[1];
                final int length = ScriptRunner.getInt(0, record2);
                System.arraycopy((byte[]) record.slots[1], ScriptRunner.getInt(1, record), array, 0, length);
                ScriptRunner.setInt(1, ScriptRunner.getInt(1, record) + length, record);
                record2.state = 0;
            }
            break;
            case 184: {
                // Case 184 reads its four values only when record.phase is non-zero, in a fixed
                // order: option, flag, mode number, active. Each is applied to the root's display
                // or options.
                if (record.phase != 0) {
                    final boolean option = ScriptRunner.readByte(record) == 1;
                    final boolean flag = ScriptRunner.readByte(record) == 1;
                    final byte mode = (byte) ScriptRunner.readNumber(record);
                    final boolean active = ScriptRunner.readByte(record) == 1;
                    final Record display = ScriptRunner.getDisplay(getRoot());
                    ScriptRunner.setOption(option, display);
                    setFlagState(flag, display);
                    setMode2(mode, ScriptRunner.getOptions(getRoot()));
                    record2.phase = 1;
                    record2.state = (short) (active ? 1 : 0);
                    record2.phase = 0;
                }
                break;
            }
            default:{
                // Any other type reads two bytes, first state, then phase.
                record2.state = (short) ScriptRunner.readByte(record);
                record2.phase = (short) ScriptRunner.readByte(record);
            }

        }

    }


}
