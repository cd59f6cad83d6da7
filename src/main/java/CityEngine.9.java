/**
 * Holds static routines that each work on one PlaybackTrack: dispatchCode fills a screen's labels,
 * icons and rows according to its kind code; simulateSickness advances a sickness simulation over
 * the Slot array in slots[1]; syncSettings copies changed world statistics onto a panel;
 * applyFrame fills a detail frame; readValue decodes one value from a stream that can refer back
 * to values read earlier. Every routine except readValue reaches shared world data through
 * CityEngine2.getWorld(getRoot2()) rather than taking it as an argument. Progress between calls is
 * kept in the track itself, in its state field, its getInt/setInt integers and its slots arrays,
 * so repeated calls pick up where the last one stopped. simulateSickness seeds its run only on the
 * first call that finds state 0; later calls only continue through the slots.
 */
public final class CityEngine {

    public static void dispatchCode(PlaybackTrack kp) {
        // The kind code selects a screen layout. Kinds 37, 109 and 66 break to the shared
        // updateLayout call at the end, and kinds not listed go straight to it. Kind 75 returns
        // early and so never calls updateLayout.
        short kind = kp.kind;
        switch (kind) {
            case 37: {
                // details is the world's child record, used only when mode.state is 4, to pick an
                // image by its category.
                PlaybackTrack world = CityEngine2.getWorld(getRoot2());
                PlaybackTrack details = (PlaybackTrack) getChild3(world).slots[4];
                PlaybackTrack title = (PlaybackTrack) CityEngine2.getItem(20, (PlaybackTrack) kp.slots[10]);
                PlaybackTrack titleLabel = (PlaybackTrack) kp.slots[13];
                CityEngine2.setLabel(new PlaybackTrack(title, 174), titleLabel);
                PlaybackTrack entries = (PlaybackTrack) kp.slots[16];
                // getIntAt6(2, kp) is the entry index into the list in slots[16]. Cases 109 and 66
                // use the same index with the same list.
                PlaybackTrack entry = (PlaybackTrack) CityEngine2.getItem(getIntAt6(2, kp), entries);
                PlaybackTrack entryLabel = (PlaybackTrack) kp.slots[18];
                CityEngine2.setContent(new PlaybackTrack(entry, 174), entryLabel);
                PlaybackTrack icon = (PlaybackTrack) kp.slots[23];
                // The icon is made visible first so that mode 3 can hide it again. The isVisible
                // check below then skips setting an image on a hidden icon.
                CityEngine2.setVisible(true, icon);
                ByteMap image = null;
                PlaybackTrack mode = (PlaybackTrack) kp.slots[22];
                // Modes 0 to 2 pick an image from the slots[21] array, indexed by the world's type
                // index. Mode 4 picks from slots[20], indexed by category. Mode 3 hides the icon
                // instead of choosing an image.
                if ((byte) mode.state >= 0 && (byte) mode.state <= 2) {
                    int typeIndex = CityEngine2.getTypeIndex(getBaseNode(world));
                    image = ((ByteMap[]) kp.slots[21])[typeIndex];
                } else if ((byte) mode.state == 3) {
                    CityEngine2.setVisible(false, icon);
                } else if ((byte) mode.state == 4) {
                    byte category = CityEngine2.getCategory(details);
                    image = ((ByteMap[]) kp.slots[20])[category];
                }
                if (CityEngine2.isVisible(icon)) {
                    CityEngine2.setImage(image, icon);
                    CityEngine2.setFrame(1, icon);
                }
                break;
            }

            case 75: {
                PlaybackTrack current = (PlaybackTrack) getBaseNode(CityEngine2.getWorld(getRoot2())).slots[1];
                PlaybackTrack world = CityEngine2.getWorld(getRoot2());
                PlaybackTrack base = (PlaybackTrack) getBaseNode(world).slots[1];
                int index = CityEngine2.getIndex(getChild3(world));
                int maxIndex = getMaxIndex(base);

                PlaybackTrack caption;
                // The branches are tested in order, so with index 0 on a type-two base the first
                // template wins even if maxIndex is 1. Template 2 is used one step before the end,
                // and index equal to maxIndex gives an empty caption. Any other index uses
                // template 1 with both numbers, for example index 3 of maxIndex 7 appends 3 then
                // 7.
                if (index == 0 && !isNotTypeTwo(base)) {
                    caption = new PlaybackTrack(((PlaybackTrack[]) kp.slots[21])[0], 174);
                    CityEngine2.appendArg(caption, (byte) 37, maxIndex);
                } else if (index == maxIndex - 1) {
                    caption = new PlaybackTrack(((PlaybackTrack[]) kp.slots[21])[2], 174);
                } else if (index == maxIndex) {
                    caption = new PlaybackTrack(174);
                } else {
                    caption = new PlaybackTrack(((PlaybackTrack[]) kp.slots[21])[1], 174);
                    CityEngine2.appendArg(caption, (byte) 37, index);
                    CityEngine2.appendArg(caption, (byte) 37, maxIndex);
                }

                CityEngine2.setContent(caption, (PlaybackTrack) kp.slots[22]);

                // All nine rows in slots[27] are hidden first, so only the rows shown later in
                // this case stay visible.
                for (int i = 0; i < 9; i++) {
                    CityEngine2.setVisible(false, ((PlaybackTrack[]) kp.slots[27])[i]);
                }

                // row is threaded through every encodeBlockAt call, and each call returns the next
                // free row. Blocks 5 to 9 come first, then 0 to 4 without 3, and block 3 comes
                // last. Its returned value becomes the first line for the item list.
                int row = 0;
                for (int b = 5; b <= 9; b++) {
                    row = encodeBlockAt((byte) b, row, kp);
                }

                for (int b = 0; b <= 4; b++) {
                    byte block = (byte) b;
                    if (block != 3) {
                        row = encodeBlockAt(block, row, kp);
                    }
                }

                int line = encodeBlockAt((byte) 3, row, kp);

                if (CityEngine2.hasItems(current)) {
                    PlaybackTrack list = getFirstChild(current);

                    // Each id in the list's int array gets one row, starting at the line after the
                    // blocks. The row widget is at index line + 6 in slots[27] and slots[19],
                    // while its label is at index line in slots[23].
                    for (int i = 0; i < getSpeed(list); i++) {
                        short id = (short) ((int[]) list.slots[1])[i];
                        int currentLine = line;
                        PlaybackTrack lineWorld = CityEngine2.getWorld(getRoot2());
                        PlaybackTrack lineBase = (PlaybackTrack) getBaseNode(lineWorld).slots[1];
                        int slot = line + 6;

                        CityEngine2.setVisible(true, ((PlaybackTrack[]) kp.slots[27])[slot]);

                        boolean allowed = canPerform((byte) 10, lineBase);

                        int frame;
                        // The frame is 2 for a base whose type is not two and 0 for a type-two
                        // base. canPerform(10) overrides either one with 1.
                        if (isNotTypeTwo(lineBase)) {
                            frame = 2;
                        } else {
                            frame = 0;
                        }

                        if (allowed) {
                            frame = 1;
                        }

                        CityEngine2.setFrame(frame, ((PlaybackTrack[]) kp.slots[19])[slot]);
                        PlaybackTrack name = new PlaybackTrack(CityEngine2.lookupName(id, getNext(lineWorld)), 174);
                        PlaybackTrack label = ((PlaybackTrack[]) kp.slots[23])[currentLine];

                        CityEngine2.setContent(name, label);
                        // offset is half the width difference between the label's primary child
                        // and the label, for example (120 - 80) / 2 = 20. It is passed as the
                        // second coordinate while the x is kept.
                        short offset = (short) ((CityEngine2.getWidth(getPrimaryChild(label)) - CityEngine2.getWidth(label)) / 2);

                        CityEngine2.setPosition(CityEngine2.getX(label), offset, label);
                        line++;
                    }
                }

                // The list area is 210 wide and 40 units high per line, so 5 lines give a height
                // of 200.
                CityEngine2.setSize((short) 210, (short) (line * 40), (PlaybackTrack) kp.slots[25]);
                assignLink((PlaybackTrack) kp.slots[26], (PlaybackTrack) kp.slots[20], (PlaybackTrack) kp.slots[16]);
                arrangeItems((PlaybackTrack) kp.slots[20]);
                // slots[13] is shown only when the offset delta of slots[20] is at least its
                // level, after arrangeItems has laid out the items.
                setVisibleFlag(computeOffsetDelta((PlaybackTrack) kp.slots[20]) >= computeLevelShort((PlaybackTrack) kp.slots[20]), (PlaybackTrack) kp.slots[13]);
                return;
            }

            case 109: {
                // Differs from case 37 only in using title item 21 and having no icon.
                PlaybackTrack title = (PlaybackTrack) CityEngine2.getItem(21, (PlaybackTrack) kp.slots[10]);
                PlaybackTrack titleLabel = (PlaybackTrack) kp.slots[13];
                CityEngine2.setLabel(new PlaybackTrack(title, 174), titleLabel);
                PlaybackTrack entries = (PlaybackTrack) kp.slots[16];
                PlaybackTrack entry = (PlaybackTrack) CityEngine2.getItem(getIntAt6(2, kp), entries);
                PlaybackTrack entryLabel = (PlaybackTrack) kp.slots[18];
                CityEngine2.setContent(new PlaybackTrack(entry, 174), entryLabel);
                break;
            }

            case 66: {
                PlaybackTrack stateTrack = (PlaybackTrack) kp.slots[20];
                // Here the title comes from item 0 of the entry list in slots[16], not from
                // slots[10].
                PlaybackTrack first = (PlaybackTrack) CityEngine2.getItem(0, (PlaybackTrack) kp.slots[16]);
                PlaybackTrack titleLabel = (PlaybackTrack) kp.slots[13];
                CityEngine2.setLabel(new PlaybackTrack(first, 174), titleLabel);
                PlaybackTrack entries = (PlaybackTrack) kp.slots[16];
                PlaybackTrack entry = (PlaybackTrack) CityEngine2.getItem(getIntAt6(2, kp), entries);
                PlaybackTrack entryLabel = (PlaybackTrack) kp.slots[18];
                CityEngine2.setContent(new PlaybackTrack(entry, 174), entryLabel);
                byte level = (byte) stateTrack.level;

                // A level of 12 hides the marker in slots[22]. Any other level is used directly as
                // the frame number of slots[21].
                if (level != 12) {
                    CityEngine2.setFrame(level, (PlaybackTrack) kp.slots[21]);
                    CityEngine2.setVisible(true, (PlaybackTrack) kp.slots[22]);
                } else {
                    CityEngine2.setVisible(false, (PlaybackTrack) kp.slots[22]);
                }
                break;
            }
        }
        updateLayout(kp);
    }

    public static void simulateSickness(int fraction, PlaybackTrack ptrack0) {
        // maxV is read once, before the seeding step. The loop below takes its indices modulo
        // maxV, while other reads of getInt(7) happen fresh each time.
        int maxV = CityEngine2.getInt(7, ptrack0);

        // The seeding step runs only while state is 0, and it sets state to 1 at once, so it
        // happens once per run.
        if (ptrack0.state == 0) {
            ptrack0.state = 1;

            PlaybackTrack root = getRoot2();
            int total = CityEngine2.getInt(7, ptrack0);
            // The sick count is the rate percentage of the total minus getInt(9) percent of the
            // total, then capped at the total. For example, rate 20, total 50 and getInt(9) = 4
            // give 1000/100 - 200/100 = 8.
            int sick = CityEngine2.computeRate((byte) 4, CityEngine2.getModifier(getChild3(CityEngine2.getWorld(root)))) * total / 100 - total * CityEngine2.getInt(9, ptrack0) / 100;
            int sickCount = total;

            if (sick < total) {
                sickCount = sick;
            }

            int limit = sickCount;
            PlaybackTrack message = new PlaybackTrack(CityEngine2.makeText("sim sick :"), 174);

            findByBytes(new PlaybackTrack(sickCount, 174), message);
            System.out.println(message);
            // sickCount > 0 implies total > 0 because of the cap, so randomBetween gets a
            // non-empty range. The marked block starts at a random slot and wraps modulo total,
            // for example start 47 with 8 slots out of 50 marks 47, 48, 49, 0 to 4.
            if (sickCount > 0) {
                short start = CityEngine2.randomBetween((short) 0, (short) (total - 1));

                for (int i = 0; i < limit; i++) {
                    setVisibleState(27, true, ((Slot[]) ptrack0.slots[1])[(i + start) % total].node);
                }
            }

            // getInt(8) is a random rotation applied to every later slot index, so the pass does
            // not always begin at slot 0.
            if (maxV > 0) {
                CityEngine2.setInt(8, CityEngine2.randomBetween((short) 0, (short) (maxV - 1)), ptrack0);
            }
        }

        // fraction is fixed point with 16 fractional bits
        int scaled = -(-(fraction * CityEngine2.getInt(7, ptrack0)) >> 16 << 16) >> 16;
        int count;

        // scaled is the ceiling of fraction times getInt(7) divided by 65536. The negate, shift
        // right and negate again turn the floor given by >> into a ceiling. For example, half
        // (0x8000) of 5 slots is 163840. Then -163840 >> 16 is -3, << 16 gives -196608, negating
        // gives 196608, and >> 16 gives 3. The count is also capped at the slots not yet
        // processed, which is getInt(7) minus getInt(1).
        if (scaled < (count = CityEngine2.getInt(7, ptrack0) - CityEngine2.getInt(1, ptrack0))) {
            count = scaled;
        }

        int processed = count;

        for (int step = 0; step < processed; step++) {
            // getInt(1) is the number of slots already processed in this run. Adding step and the
            // random offset, modulo maxV, walks the rotated order without repeats until the run is
            // done.
            int index = (CityEngine2.getInt(1, ptrack0) + step + CityEngine2.getInt(8, ptrack0)) % maxV;

            Slot slot = ((Slot[]) ptrack0.slots[1])[index];
            fadeOut(false, slot);
            fadeIn(false, slot);

            if (slot.target != null) {
                CityEngine2.setStatus(computeClampedValue(slot.target), slot);
            }

            // A slot with a source may be released by chance. Otherwise its turn counter, byte 0
            // of its node word, goes up, and it may expire. Slots carrying bit 27, the mark set
            // during seeding, are never released here.
            if (slot.source != null) {
                updateCounter(slot);

                int chance = CityEngine2.getChance((byte) 1, classifyByte(slot.cost));

                if (!hasBit(27, slot.node) && CityEngine2.randomBetween((short) 0, (short) 99) < chance && !hasBit(27, slot.node)) {
                    CityEngine2.releaseSlot(slot);
                } else {
                    setByteAt(0, (byte) (getByteOfWord(0, slot.node) + 1), slot.node);
                    byte turns = getByteOfWord(0, slot.node);
                    byte threshold = getByteOneOf(slot);
                    boolean expired;

                    // The expiry turn depends on the slot's threshold byte. Up to 5 expires at 4
                    // turns, up to 30 at 7, up to 50 at 10, and above 50 never. For example,
                    // threshold 20 expires when the counter reaches 7.
                    if (5 >= threshold) {
                        expired = 4 <= turns;
                    } else if (30 >= threshold) {
                        expired = 7 <= turns;
                    } else if (50 >= threshold) {
                        expired = 10 <= turns;
                    } else {
                        expired = false;
                    }

                    if (expired) {
                        detachFirst(slot);
                    }

                    if (!hasBit(27, slot.node)) {
                        processTurn(slot);
                    }
                }
            } else {
                // A slot without a source may gain one by chance. If it does, counter byte 2 is
                // reset and the slot is released in the same step. Otherwise byte 2 goes up and
                // the slot advances.
                int chance = CityEngine2.getChance((byte) 2, classifyByte(slot.cost));

                if (!hasBit(27, slot.node) && CityEngine2.randomBetween((short) 0, (short) 99) < chance) {
                    assignSource(slot);
                }

                if (slot.source != null) {
                    setByteAt(2, (byte) 0, slot.node);
                    updateCounter(slot);
                    CityEngine2.releaseSlot(slot);
                } else {
                    setByteAt(2, (byte) (getByteOfWord(2, slot.node) + 1), slot.node);
                    CityEngine2.advanceSlot(slot);

                    if (slot.target != null) {
                        byte turns = getByteOfWord(2, slot.node);
                        int threshold;

                        // Status code 0 allows 12 turns, 1 allows 8 and 2 allows 5 before
                        // detachSecond. Any other code gives threshold -1, so any non-negative
                        // counter detaches at once.
                        switch (getStatusCode(slot.target)) {
                            case 0:
                                threshold = 12;
                                break;

                            case 1:
                                threshold = 8;
                                break;

                            case 2:
                                threshold = 5;
                                break;

                            default:
                                threshold = -1;
                                break;
                        }

                        if (turns >= threshold) {
                            detachSecond(slot);
                        }
                    }

                    if (!hasBit(27, slot.node)) {
                        processTurn(slot);
                    }
                }
            }

            if (slot.source != null && !hasBit(24, slot.node) && !hasBit(27, slot.node)) {
                CityEngine2.finishSlot(slot);
            }

            // Every processed slot ends with status -1, age 0 and bits 25 and 27 cleared. Only
            // slots still carrying bit 26 go on to the partner search below.
            CityEngine2.setStatus(-1, slot);
            slot.age = 0;
            setVisibleState(25, false, slot.node);
            setVisibleState(27, false, slot.node);
            if (!hasBit(26, slot.node)) {
                continue;
            }

            int chosenIndex = -1;
            int lowestAge = -1;
            boolean found = false;

            short start = CityEngine2.randomBetween((short) 0, (short) (CityEngine2.getInt(7, ptrack0) - 1));

            // Scans every other slot from a random start. A candidate replaces the current choice
            // if none is chosen yet, if its age is lower, or if it has a source. The scan stops
            // early at the first candidate that has a source and age 0.
            for (int k = 0; k < CityEngine2.getInt(7, ptrack0) && !found; k++) {
                int other = (k + start) % CityEngine2.getInt(7, ptrack0);

                if (other != index) {
                    Slot candidate = ((Slot[]) ptrack0.slots[1])[other];
                    int age = candidate.age;

                    if (lowestAge == -1 || age < lowestAge || candidate.source != null) {
                        chosenIndex = other;
                        lowestAge = age;

                        if (candidate.source != null && age == 0) {
                            found = true;
                        }
                    }
                }
            }

            if (chosenIndex != -1) {
                Slot origin = ((Slot[]) ptrack0.slots[1])[index];
                Slot chosen = ((Slot[]) ptrack0.slots[1])[chosenIndex];

                setVisibleState(26, false, origin.node);
                CityEngine2.setStatus(3, origin);
                // Bit 26 is cleared and the origin gets status 3, but the chosen slot's status is
                // reset to -1 only when its cost is at least -30.
                if (chosen.cost >= -30) {
                    CityEngine2.setStatus(-1, chosen);
                }
            }
        }

        // Adds the number of slots handled in this call to the progress count, so the next call
        // continues from here.
        CityEngine2.setInt(1, CityEngine2.getInt(1, ptrack0) + processed, ptrack0);
    }

    public static void syncSettings(PlaybackTrack ptrack0) {
        boolean changed = false;

        // slots[3] caches the last value shown for each statistic. A frame is updated only when a
        // statistic differs from its cached value, and the cache is then overwritten.
        for (int stat = 0; stat <= 4; stat++) {
            int value = CityEngine2.getStat((byte) stat, getChild3(CityEngine2.getWorld(getRoot2())));

            if (value != ((int[]) ptrack0.slots[3])[stat]) {
                PlaybackTrack panel = (PlaybackTrack) ptrack0.slots[1];

                // findIndexAbove maps the value onto the threshold track slots[9][0] to get the
                // frame index of that statistic's widget in slots[10].
                CityEngine2.setFrame(findIndexAbove(((PlaybackTrack[]) panel.slots[9])[0], value), ((PlaybackTrack[]) panel.slots[10])[(byte) stat]);
                ((int[]) ptrack0.slots[3])[stat] = value;
                changed = true;
            }
        }

        if (changed) {
            CityEngine2.refresh(ptrack0);
        }

        boolean dirty = false;
        PlaybackTrack stats = getChild3(CityEngine2.getWorld(getRoot2()));
        int total = CityEngine2.getStat((byte) 5, stats);
        boolean totalChanged = total != ((int[]) ptrack0.slots[3])[5];

        if (totalChanged) {
            CityEngine2.setTotal(total, (PlaybackTrack) ptrack0.slots[1]);
            ((int[]) ptrack0.slots[3])[5] = total;
        }

        int sum = CityEngine2.getStat((byte) 6, stats);

        // The average is redrawn when either the total or the sum changed. A total of 0 gives
        // average 0 instead of dividing by zero.
        if (totalChanged || sum != ((int[]) ptrack0.slots[3])[6]) {
            PlaybackTrack panel = (PlaybackTrack) ptrack0.slots[1];
            int average;

            if (total == 0) {
                average = 0;
            } else {
                average = sum / total;
            }

            int frameIndex = getIntAt6(3, panel);
            int frame = findIndexAbove(((PlaybackTrack[]) panel.slots[9])[1], average);

            CityEngine2.setFrame(frame, ((PlaybackTrack[]) panel.slots[10])[frameIndex]);
            ((int[]) ptrack0.slots[3])[6] = sum;
            dirty = true;
        }

        // Statistics 7 to 9 drive bars 2 to 4 (stat - 5). While the total is 0, each bar is drawn
        // at 0 on every call, whatever its cached value.
        for (int stat = 7; stat <= 9; stat++) {
            int value = CityEngine2.getStat((byte) stat, stats);

            if (totalChanged || value != ((int[]) ptrack0.slots[3])[stat] || total == 0) {
                if (total > 0) {
                    CityEngine2.setBar((byte) (stat - 5), value, (PlaybackTrack) ptrack0.slots[1]);
                } else {
                    CityEngine2.setBar((byte) (stat - 5), 0, (PlaybackTrack) ptrack0.slots[1]);
                }

                ((int[]) ptrack0.slots[3])[stat] = value;
                dirty = true;
            }
        }

        if (dirty) {
            CityEngine2.refresh(ptrack0);
        }

        int balance = CityEngine2.getInt(1, getParentNode(getChild3(CityEngine2.getWorld(getRoot2()))));
        int clamped = balance;

        // The balance is clamped to the range -100 to 100 before being compared, so for example
        // 250 shows as 100 and is stored as 100.
        if (balance < -100) {
            clamped = -100;
        } else if (balance > 100) {
            clamped = 100;
        }

        if (clamped != CityEngine2.getInt(0, ptrack0)) {
            CityEngine2.setBalance(clamped, (PlaybackTrack) ptrack0.slots[1]);
            CityEngine2.setInt(0, clamped, ptrack0);
            CityEngine2.refresh(ptrack0);
        }

        if (ptrack0.state != 0) {
            return;
        }

        PlaybackTrack ptrack3 = getChild3(CityEngine2.getWorld(getRoot2()));
        PlaybackTrack ptrack4 = getParentNode(ptrack3);
        PlaybackTrack ptrack1 = (PlaybackTrack) ptrack0.slots[1];
        // Mode 4 in short 6 of the panel means no message is pending yet. Only in that case are
        // the world's events checked for a message to queue.
        boolean pending = (byte) getShortAt(6, ptrack1) != 4;

        if (!pending) {
            PlaybackTrack ptrack5 = (PlaybackTrack) ptrack3.slots[4];

            if ((PlaybackTrack) ptrack5.slots[2] != null) {
                byte event = (byte) ((PlaybackTrack) ptrack5.slots[2]).state;
                // Event 6 only sets state to 1. Any other event queues its message from slots[11]
                // and lowers the mode to 1; since the mode was 4, the check always lowers it.
                if (event == 6) {
                    ptrack0.state = 1;
                } else {
                    addIfAbsent(((PlaybackTrack[]) ptrack1.slots[11])[event], (PlaybackTrack) ptrack1.slots[17]);
                    if (1 < (byte) getShortAt(6, ptrack1)) {
                        setShortAt(6, (short) 1, ptrack1);
                    }
                }
            } else if (getParentNode(ptrack3).state != 0) {
                int messageIndex;

                // With no event but a parent state other than zero, message 0 is queued for a
                // positive tier and message 1 otherwise, and the mode is lowered to at most 2.
                if (computeTier(ptrack4) > 0) {
                    messageIndex = 0;
                } else {
                    messageIndex = 1;
                }

                addIfAbsent(((PlaybackTrack[]) ptrack1.slots[13])[messageIndex], (PlaybackTrack) ptrack1.slots[17]);
                if (2 < (byte) getShortAt(6, ptrack1)) {
                    setShortAt(6, (short) 2, ptrack1);
                }
            }
        }

        // Any mode other than 4, whether set just now or already present, is applied to the panel
        // and written to int 0 of the settings between beginUpdate and endUpdate. State then
        // becomes 1, so this call and later ones skip the message step above.
        if ((byte) getShortAt(6, ptrack1) != 4) {
            ptrack0.state = 1;
            CityEngine2.beginUpdate((PlaybackTrack) ptrack1.slots[18]);
            CityEngine2.setMode((byte) getShortAt(6, ptrack1), ptrack1);
            PlaybackTrack settings = getChild22(getRoot2());
            CityEngine2.setInt(0, (byte) getShortAt(6, ptrack1), settings);
            CityEngine2.endUpdate((PlaybackTrack) ptrack1.slots[18]);
            applyToggle(false, ptrack0);
        }
    }

    public static void applyFrame(PlaybackTrack ptrack0) {
        PlaybackTrack ptrack1 = ptrack0;

        // Only kind 121 is filled. Any other kind is marked done with state 1, and its frame in
        // slots[0] is hidden.
        if (ptrack1.kind != 121) {
            ptrack1.state = 1;
            CityEngine2.setVisible(false, (PlaybackTrack) ptrack1.slots[0]);
            return;
        }

        PlaybackTrack ptrack2 = getChild5(ptrack1);

        ptrack1.level = 0;
        if (isStateZero(ptrack1)) {
            PlaybackTrack ptrack3 = (PlaybackTrack) ptrack1.slots[6];

            // slots[4] takes the list held in slots[6].slots[2]. Its short id array and its
            // getSpeed count drive the name rows below.
            ptrack1.slots[4] = (PlaybackTrack) ptrack3.slots[2];

            byte slotIndex = CityEngine2.getSlotIndex(ptrack3);
            int color = ((int[]) getChild22(getRoot2()).slots[7])[slotIndex];
            PlaybackTrack ptrack4 = (PlaybackTrack) ptrack1.slots[4];
            PlaybackTrack ptrack5 = getNext(CityEngine2.getWorld(getRoot2()));
            PlaybackTrack ptrack6 = (PlaybackTrack) ptrack2.slots[19];
            boolean flag = computeCapacityOf((PlaybackTrack) getRoot2().slots[6], ptrack6);

            // The old name array is cleared using the old count from getIntAt6(2) before that
            // count is replaced with the new list size.
            for (int j = 0; j < getIntAt6(2, ptrack2); j++) {
                ((PlaybackTrack[]) ptrack2.slots[26])[j] = null;
            }

            ptrack2.slots[26] = null;

            setIntAt(2, 0, ptrack2);
            setIntAt(2, getSpeed(ptrack4), ptrack2);

            int count = getIntAt6(2, ptrack2);

            ptrack2.slots[26] = new PlaybackTrack[count];

            // Each entry becomes a text track holding the name looked up for the matching short
            // id.
            for (int b = 0; b < count; b++) {
                ((PlaybackTrack[]) ptrack2.slots[26])[b] = new PlaybackTrack(CityEngine2.lookupName(((short[]) ptrack4.slots[1])[b], ptrack5), 174);
            }

            initChildren((PlaybackTrack[]) ptrack2.slots[26], count, (PlaybackTrack) ptrack2.slots[19], 17, (PlaybackTrack) ptrack2.slots[20]);
            CityEngine2.setColor(color, (PlaybackTrack) ptrack2.slots[19]);
            CityEngine2.setVisible(true, (PlaybackTrack) ptrack2.slots[19]);
            if (flag) {
                CityEngine2.highlight((PlaybackTrack) ptrack2.slots[19]);
            }

            ptrack4 = (PlaybackTrack) ptrack1.slots[4];

            int selection = CityEngine2.getSelection(ptrack2);

            // The current selection index picks the id from the list's short array, and that id is
            // written back as the selected item.
            CityEngine2.setSelected(((short[]) ptrack4.slots[1])[selection], ptrack3);
            addChildTo(getLinkedChild(ptrack3), ptrack1);
        } else {
            PlaybackTrack ptrack3 = (PlaybackTrack) ptrack1.slots[5];
            short s0 = CityEngine2.getItemId(ptrack3);
            PlaybackTrack ptrack4 = getNext(CityEngine2.getWorld(getRoot2()));
            // Frame 11 is used for an empty result, 12 for a locked item and 9 otherwise. A locked
            // item also shows getCost(2) in place of its price.
            if (isEmptyResult(ptrack3)) {
                CityEngine2.setFrame(11, (PlaybackTrack) ptrack2.slots[14]);
            } else if (CityEngine2.isLocked(ptrack3)) {
                CityEngine2.setFrame(12, (PlaybackTrack) ptrack2.slots[14]);
            } else {
                CityEngine2.setFrame(9, (PlaybackTrack) ptrack2.slots[14]);
            }

            CityEngine2.setItem(s0, ptrack2);
            CityEngine2.setLabel(new PlaybackTrack(CityEngine2.lookupName(s0, ptrack4), 174), (PlaybackTrack) ptrack2.slots[20]);
            CityEngine2.setVisible(false, (PlaybackTrack) ptrack2.slots[32]);

            int price = CityEngine2.getPrice(ptrack3);

            if (CityEngine2.isLocked(ptrack3)) {
                price = CityEngine2.getCost(2, ptrack3);
            }

            int capacity = computeCapacity(ptrack3);
            PlaybackTrack[] ptracks = (PlaybackTrack[]) ptrack2.slots[28];
            PlaybackTrack ptrack7 = ptracks[2];
            PlaybackTrack ptrack8 = ptracks[3];
            PlaybackTrack ptrack9 = ptracks[4];

            CityEngine2.setContent(new PlaybackTrack(price, 174), ptrack7);
            CityEngine2.pack(ptrack7);
            CityEngine2.setContent(new PlaybackTrack(capacity, 174), ptrack9);
            CityEngine2.pack(ptrack9);

            short s1 = getShortZero((PlaybackTrack) ptrack2.slots[21]);
            short s2 = getShortZero(ptrack7);
            short s4;

            // s4 is the larger natural width of the price and capacity labels, for example 50 and
            // 80 give 80.
            if (s2 > (s4 = getShortZero(ptrack9))) {
                s4 = s2;
            }

            // left = x + s1 - s4 keeps the right edge of slots[21] where it was while its first
            // size value becomes s4. For example, x 100, s1 60 and s4 80 give left 80, so the
            // right edge stays at 160.
            short left = (short) (CityEngine2.getX((PlaybackTrack) ptrack2.slots[21]) + s1 - s4);
            PlaybackTrack ptrack10 = (PlaybackTrack) ptrack2.slots[21];

            CityEngine2.setSize(s4, CityEngine2.getWidth((PlaybackTrack) ptrack2.slots[21]), ptrack10);
            ptrack10 = (PlaybackTrack) ptrack2.slots[21];
            CityEngine2.setPosition(left, CityEngine2.getY((PlaybackTrack) ptrack2.slots[21]), ptrack10);
            // Both labels are centred inside that width, so a price label 50 wide starts at 80 +
            // (80 - 50) / 2 = 95.
            CityEngine2.setPosition((short) (left + (s4 - getShortZero(ptrack7)) / 2), CityEngine2.getY(ptrack7), ptrack7);
            CityEngine2.setPosition((short) (left + (s4 - getShortZero(ptrack9)) / 2), CityEngine2.getY(ptrack9), ptrack9);
            CityEngine2.setVisible(false, ptrack8);
            CityEngine2.setVisible(true, ptrack7);
            CityEngine2.setVisible(true, ptrack9);
            CityEngine2.setVisible(true, (PlaybackTrack) ptrack2.slots[21]);
            CityEngine2.setDescription(new PlaybackTrack(getLevelBand(s0, ptrack4), 174), ptrack2);
            ((short[]) ptrack1.slots[3])[0] = -1;
        }
    }

    // A leading code of 0 reads a new value, 1 stands for null, anything else refers to a value read before.
    public static Object readValue(byte b1, boolean flag0, boolean flag1, PlaybackTrack ptrack0) {
        short s2 = CityEngine2.readCode(ptrack0);
        Object obj0;

        // The index i0 is reserved and the counter incremented before any nested read. Values read
        // recursively inside this one therefore take later indices, and the result is stored at i0
        // at the end, even when it is null.
        if (s2 == 0) {
            // With flag0 set, the type byte b1 passed in is replaced by one read from the stream.
            if (flag0) {
                b1 = readByte(ptrack0);
            }

            int i0 = CityEngine2.getInt(2, ptrack0);
            CityEngine2.setInt(2, i0 + 1, ptrack0);

            Object[] oa = (Object[]) ptrack0.slots[5];
            Object obj1;

            switch (b1) {
                case -6:
                    obj1 = new Integer(readInt(ptrack0));
                    break;

                case -4:
                    obj1 = new Short(CityEngine2.readCode(ptrack0));
                    break;

                case -3:
                    obj1 = new Byte(readByte(ptrack0));
                    break;

                case -2:
                    obj1 = new Boolean(readBoolean(ptrack0));
                    break;

                case 1: {
                    PlaybackTrack track = new PlaybackTrack(184);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 2: {
                    Table table = new Table();
                    obj1 = table;
                    table.read(ptrack0);
                    break;
                }

                case 3:
                    // The array length is derived from the stream code, code * 3 + 4, so a code of
                    // 2 reads 10 bytes.
                    obj1 = createByteArray(CityEngine2.readCode(ptrack0) * 3 + 4, ptrack0);
                    break;

                case 4: {
                    Node node = new Node(2);
                    obj1 = node;
                    // Reads a nested short array, then a values array whose length comes from an
                    // int, and fills only its first element from the stream.
                    node.shapes = (short[]) readValue((byte) 5, false, false, ptrack0);
                    node.values = new short[readInt(ptrack0)];
                    node.values[0] = CityEngine2.readCode(ptrack0);
                    break;
                }

                case 5:
                    // The length is the code shifted left by 3, so a code of 4 reads 32 shorts.
                    // Case 18 uses the code itself, and case 22 an int.
                    obj1 = readShortArray(CityEngine2.readCode(ptrack0) << 3, ptrack0);
                    break;

                case 6: {
                    DataBlock block = new DataBlock();
                    obj1 = block;
                    block.read(ptrack0);
                    break;
                }

                case 7: {
                    PlaybackTrack track = new PlaybackTrack(176);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 8: {
                    PlaybackTrack track = new PlaybackTrack(156);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 9: {
                    PlaybackTrack track = new PlaybackTrack(150);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 10: {
                    PlaybackTrack track = new PlaybackTrack(27);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 11: {
                    PlaybackTrack track = new PlaybackTrack(96);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 12: {
                    ByteMap m0 = new ByteMap();
                    obj1 = m0;
                    m0.offsets = (short[]) readValue((byte) 5, false, false, ptrack0);
                    // Type -22 is passed with flag0 true, so the nested read takes its actual type
                    // byte from the stream.
                    m0.canvas = (Canvas2) readValue((byte) -22, true, false, ptrack0);
                    break;
                }

                case 13: {
                    PlaybackTrack track = new PlaybackTrack(189);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 14: {
                    Node node3 = new Node(1);
                    obj1 = node3;
                    if (node3.mode != 1) {
                        setContentType(ptrack0, node3);
                    } else {
                        loadTable(ptrack0, node3);
                    }
                    break;
                }

                case 15: {
                    PlaybackTrack track = new PlaybackTrack(160);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 16: {
                    PlaybackTrack track = new PlaybackTrack(202);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 17: {
                    PlaybackTrack track = new PlaybackTrack(172);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 18:
                    obj1 = readShortArray(CityEngine2.readCode(ptrack0), ptrack0);
                    break;

                case 19: {
                    PlaybackTrack track = new PlaybackTrack(85);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 20: {
                    PlaybackTrack track = new PlaybackTrack(174);
                    obj1 = track;
                    CityEngine2.readInto(ptrack0, track);
                    break;
                }

                case 21: {
                    Node node4 = new Node(3);
                    obj1 = node4;
                    if (node4.mode != 1) {
                        setContentType(ptrack0, node4);
                    } else {
                        loadTable(ptrack0, node4);
                    }
                    break;
                }

                case 22:
                    obj1 = createByteArray(readInt(ptrack0), ptrack0);
                    break;

                default:
                    obj1 = null;
                    break;
            }

            oa[i0] = obj1;
            obj0 = obj1;
        } else if (s2 == 1) {
            obj0 = null;
        } else {
            // Codes from 2 upward are back-references. A code below 2 other than 0 or 1 gives a
            // negative index and returns null.
            short b0 = (short) (s2 - 2);
            if (b0 < 0) {
                return null;
            }
            int count = CityEngine2.getInt(5, ptrack0);

            // Walks the earlier tables in slots[3], each holding getInt(3) values in its slots[4],
            // and subtracts each size until the index falls inside one. For example, sizes 10 and
            // 5 with code 14 give index 12, then 2 in the second table.
            for (int i = 0; i < count; i++) {
                PlaybackTrack ptrack3 = ((PlaybackTrack[]) ptrack0.slots[3])[i];
                if (ptrack3 != null) {
                    if (b0 < CityEngine2.getInt(3, ptrack3)) {
                        return ((Object[]) ptrack3.slots[4])[b0];
                    }

                    b0 -= CityEngine2.getInt(3, ptrack3);
                }
            }

            // An index past every earlier table is looked up among this reader's own values, up to
            // getInt(4) of them. Anything beyond that gives null.
            if (b0 < CityEngine2.getInt(4, ptrack0)) {
                obj0 = ((Object[]) ptrack0.slots[5])[b0];
            } else {
                obj0 = null;
            }
        }

        return obj0;
    }

}
