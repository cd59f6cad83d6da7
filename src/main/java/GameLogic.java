/**
 * Routes UI events and serializes record trees into an output record. handleEvent works in two
 * stages. First, for the event types -128, -127, -126, -125 and -123, it scans the screen's
 * children for a type-76 child whose list holds the source, then shows, lays out, hides or
 * notifies that child's popup, and forwards the event. Second, when the screen is active, it
 * switches on the event type to handle confirmation, option selection, key dispatch and typed
 * digit sequences. writeElement recurses by type code and writes fixed-order fields, padding
 * absent children or short lists with zero bytes.
 */
public final class GameLogic {
    public static Record activeRecord;
    public static boolean enabled = true;
    public static simcitysocieties midlet;
    public static Object context;
    public static int[] intBuffer;
    public static int[] intValues;
    public static boolean updated;
    public static Record primaryRecord;
    public static Record secondaryRecord;
    public static simcitysocieties activeMidlet;
    public static short[] shortValues;

    /**
     * Returns true only in these cases: a -127 event on a type-118 screen with keyCode 1; a -127
     * event on a type-138 screen whose option is -1; a -125 event that selectOption accepts; or a
     * -122, -121 or -120 event while the screen's int field 4 is zero. In every other case,
     * including an inactive screen, it returns false, even though the first stage may still have
     * acted on the event.
     */
    public static boolean handleEvent(Record source, int eventType, int keyCode, Record screen) {
        boolean handled = false;
        // The popup stage does not run for -124 or for the key events -122 to -120, and it runs
        // whether or not the screen is active.
        if (eventType == -127 || eventType == -126 || eventType == -128 || eventType == -125 || eventType == -123) {
            // Int field 0 of the screen gives the number of children held in its slot 2 array.
            for (int i = 0; i < Records.getIntField(0, screen); i++) {
                Record child = ((Record[]) screen.slots[2])[i];
                // The instanceof test is false for a null source, so a null source never matches.
                // The source must also be of kind 182, and the child must be type 76 with a
                // non-null list in slot 5.
                if (child.typeCode == 76 && (Record) child.slots[5] != null && source instanceof Record
                        && Records.isKindOf(((Record) source).typeCode, (short) 182)) {
                    // The search compares identities. Each break below leaves only this inner
                    // loop, so the remaining children of the screen are still examined.
                    for (int j = 0; j < Records.getCount(1, (Record) child.slots[5]); j++) {
                        if (Records.getChildAt(j, (Record) child.slots[5]) == source) {
                            // One wrapper level is unwrapped: if the source's first child is of
                            // kind 36, that child's own first child becomes the handler target.
                            Record first = Records.getChild(0, source);
                            Record target = first;
                            if (first instanceof Record && Records.isKindOf(((Record) first).typeCode, (short) 36)) {
                                target = Records.getChild(0, first);
                            }
                            Record focusTarget = target;
                            // When short field 5 is set, the result depends on short field 7. If
                            // field 7 is also set, the popup in slot 6 is rebuilt and handler slot
                            // 2 is invoked. Otherwise only handler slot 1 is invoked.
                            if (getShortField(5, source) != 0) {
                                if (getShortField(7, source) != 0) {
                                    // The popup is detached before it is measured and resized,
                                    // then re-linked under the first entry of the list. The new
                                    // layout therefore takes effect when it is attached again.
                                    linkRecord(null, (Record) child.slots[6]);
                                    // The popup's width is the width of the source's text measured
                                    // at the source's height. Its middle child gets that width
                                    // less 72. For example, a width of 150 gives 78, and with a
                                    // label text width of 40 the third child is placed at x = 118.
                                    short width = measure(Records.getText(source), getHeight(source))[0];
                                    short innerWidth = (short) (width - 72);
                                    short height = getHeight(Records.getChild(0, (Record) child.slots[6]));
                                    resize(innerWidth, height, Records.getChild(1, (Record) child.slots[6]));
                                    Record third = Records.getChild(2, (Record) child.slots[6]);
                                    Record label = Records.getChild(0, (Record) child.slots[6]);
                                    Records.setPosition((short) (innerWidth + measure(Records.getText(label), getHeight(label))[0]),
                                            (short) 0, third);
                                    resize(width, height, (Record) child.slots[6]);
                                    Record popup = (Record) child.slots[6];
                                    linkRecord(Records.getChild(0, (Record) child.slots[5]), popup);
                                    // The vertical offset is the distance between 17 and the
                                    // source's height. A height of 25 gives 8 and a height of 11
                                    // gives 6, so the popup sits 4 or 3 pixels above the source's
                                    // y respectively.
                                    int difference = 17 - getHeight(source);
                                    int offset = difference;
                                    if (difference < 0) {
                                        offset = -difference;
                                    }
                                    Record positioned = (Record) child.slots[6];
                                    Records.setPosition(getX(source), (short) (getY(source) - offset / 2), positioned);
                                    Records.invalidate((Record) child.slots[6]);
                                    invokeHandler((Handler) child.slots[2], focusTarget);
                                    break;
                                }
                                invokeHandler((Handler) child.slots[1], target);
                                break;
                            }
                            // When short field 5 is clear, a visible popup is hidden only if no
                            // entry in the list still has field 5 set. Otherwise it stays visible
                            // for the remaining entry.
                            if (Records.isVisible((Record) child.slots[6])) {
                                boolean hide = true;
                                if ((Record) child.slots[5] != null) {
                                    for (int k = 0; k < Records.getCount(1, (Record) child.slots[5]); k++) {
                                        if (getShortField(5, Records.getChildAt(k, (Record) child.slots[5])) != 0) {
                                            hide = false;
                                            break;
                                        }
                                    }
                                }
                                if (hide) {
                                    linkRecord(null, (Record) child.slots[6]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // The event is forwarded after all children have been scanned, whether or not any of
            // them matched.
            forwardEvent(source, eventType, keyCode);
        }
        // This stage is independent of the first one, so -127 and -125 events can be handled by
        // both stages.
        if (Records.isActive(screen)) {
            switch (eventType) {
                case -127:
                    {
                        // Only screen types 118 and 138 react to -127. Type 118 confirms on
                        // keyCode 1, type 138 acts on the source's option byte, and any other type
                        // reports the event as not handled.
                        short screenType = screen.typeCode;
                        if (screenType != 118) {
                            if (screenType != 138) {
                                handled = false;
                                break;
                            }
                            boolean consumed = false;
                            // Short field 2 of the source is narrowed to a byte. The value -1
                            // resets the panel and re-sends the event, and the value 0 copies a
                            // value into the panel.
                            byte option = (byte) getShortField(2, source);
                            // The panel's value and text are cleared. The parent's slots 7 and 8
                            // are shown only when keyCode is 1. A -127 event is then forwarded to
                            // the parent's child at the index given by its count of kind 2.
                            if (option == -1) {
                                Record panel = (Record) ((Record) screen.slots[14]).slots[4];
                                Records.assignValue(Records.fromString(""), (Record) panel.slots[2]);
                                Records.clearText((Record) panel.slots[1]);
                                Record parent = Records.getChild(1, source);
                                Records.setVisible(keyCode == 1, (Record) parent.slots[7]);
                                Records.setVisible(keyCode == 1, (Record) parent.slots[8]);
                                forwardEvent(Records.getChildAt(Records.getCount(2, parent), parent), -127, keyCode);
                                consumed = true;
                            } else if (option == 0) {
                                // Option 0 only copies the value and leaves consumed false, so
                                // this branch still reports the event as not handled.
                                Records.assignValue((Record) getSlot(6, (Record) screen.slots[4]),
                                        (Record) ((Record) screen.slots[14]).slots[4]);
                            }
                            handled = consumed;
                            break;
                        }
                        boolean confirmed = false;
                        if (keyCode == 1) {
                            Records.confirm(screen);
                            confirmed = true;
                        }
                        handled = confirmed;
                        break;
                    }
                case -125:
                    {
                        boolean consumed = false;
                        // Only keyCode 0 reaches selectOption. Any other key on -125 reports the
                        // event as not handled.
                        if (keyCode == 0) {
                            consumed = Records.selectOption((byte) getShortField(8, source), screen);
                        }
                        handled = consumed;
                        break;
                    }
                case -122:
                case -121:
                case -120:
                    {
                        boolean result;
                        // While the screen's int field 4 is nonzero, key events of this group are
                        // ignored and reported as not handled.
                        if (Records.getIntField(4, screen) != 0) {
                            result = false;
                        } else {
                            // -122 is the primary press. -121 is the only event that feeds the
                            // typed-sequence input, and -120 skips the screen handler and goes
                            // straight to the children with onKeySecondary.
                            boolean primary = eventType == -122;
                            boolean consumed = false;
                            if (eventType != -120) {
                                // The shared input record lives in slot 12 of the root. Its state
                                // marks whether key collection is armed, and int field 3 counts
                                // the keys stored in its slot 2 array.
                                Record input = (Record) getRoot().slots[12];
                                consumed = false;
                                // A primary press clears the input's int field 0 instead of
                                // collecting keys.
                                if (!primary) {
                                    if (input.state != 0) {
                                        Records.setSlotValue(2, 0, input);
                                        boolean noPartialMatch = true;
                                        matching: {
                                            // Digit keys (7..16) are collected and matched against the registered key sequences.
                                            if (keyCode >= 7 && keyCode <= 16) {
                                                // The key is appended at the current length, and the
                                                // length field is incremented first. Key codes 7 to
                                                // 16 stand for the digits 0 to 9.
                                                int[] keys = (int[]) input.slots[2];
                                                int length = Records.getIntField(3, input);
                                                Records.setSlotValue(3, length + 1, input);
                                                keys[length] = keyCode;
                                                Record[] sequences = (Record[]) getRoot().slots[13];
                                                // At most eight registered sequences are checked,
                                                // taken from slot 13 of the root, and null entries
                                                // are skipped. Int field 0 of a sequence is its
                                                // fixed prefix length and int field 1 is the number
                                                // of digits that must follow the prefix.
                                                for (int i = 0; i < 8; i++) {
                                                    Record sequence = sequences[(byte) i];
                                                    if (sequence != null) {
                                                        int[] typed = (int[]) input.slots[2];
                                                        int typedCount = Records.getIntField(3, input);
                                                        int[] prefix = (int[]) sequence.slots[1];
                                                        int prefixLength = Records.getIntField(0, sequence);
                                                        int digitCount = Records.getIntField(1, sequence);
                                                        // Only the keys typed so far and the prefix are
                                                        // compared, up to the shorter of the two, so a short
                                                        // entry can still partly match a longer prefix.
                                                        int compareLength = prefixLength;
                                                        if (typedCount < prefixLength) {
                                                            compareLength = typedCount;
                                                        }
                                                        int k = 0;
                                                        // 0: no match, 1: partial match, 2: complete match
                                                        int match;
                                                        // As a worked case, take prefix [8,9] with 2
                                                        // trailing digits. Typing [8,9,10] matches the
                                                        // compared part but has 3 of 4 keys, which gives 1.
                                                        // Typing [8,9,10,11] gives 2. Typing [8,7] gives 0
                                                        // at k = 1.
                                                        while (true) {
                                                            if (k >= compareLength) {
                                                                if (typedCount == prefixLength + digitCount) {
                                                                    match = 2;
                                                                } else {
                                                                    match = 1;
                                                                }
                                                                break;
                                                            }
                                                            if (typed[k] != prefix[k]) {
                                                                match = 0;
                                                                break;
                                                            }
                                                            k++;
                                                        }
                                                        // On a complete match the input is reset and the
                                                        // labelled block is left at once. Later sequences
                                                        // are skipped, and so is the no-partial-match reset
                                                        // below.
                                                        if (match == 2) {
                                                            // A sequence whose state is nonzero is simply
                                                            // activated. Otherwise its trailing digits are
                                                            // decoded into a number.
                                                            if (sequence.state != 0) {
                                                                Records.activate(sequence);
                                                            } else {
                                                                int[] digits = (int[]) input.slots[2];
                                                                int digitsEnd = Records.getIntField(3, input);
                                                                int count = Records.getIntField(1, sequence);
                                                                int value = 0;
                                                                // The last count keys are read from oldest to newest
                                                                // as decimal digits. For example, count 2 with keys
                                                                // ending in 10 and 12 gives 3 then 5, so value = 35.
                                                                for (int n = count - 1; n >= 0; n--) {
                                                                    int shifted = value * 10;
                                                                    int key = digits[digitsEnd - 1 - n];
                                                                    int digit;
                                                                    if (key >= 7 && key <= 16) {
                                                                        digit = key - 7;
                                                                    } else {
                                                                        digit = -1;
                                                                    }
                                                                    value = shifted + digit;
                                                                }
                                                                short sequenceType = sequence.typeCode;
                                                                // Type 26 applies the value to the current
                                                                // selection, and only when the model has one. Type
                                                                // 96 applies a byte from the available table for
                                                                // values 0 to 4 and posts event -101. Any other type
                                                                // just sets its state to 1.
                                                                if (sequenceType != 26) {
                                                                    if (sequenceType != 96) {
                                                                        sequence.state = 1;
                                                                    } else {
                                                                        Record root = getRoot();
                                                                        if (value < 5) {
                                                                            Record indicator = (Record) root.slots[20];
                                                                            applyByte(((byte[]) Records.getAvailable(root).slots[0])[value],
                                                                                    Records.getAvailable(getRoot()));
                                                                            indicator.phase = 1;
                                                                            Records.postEvent(-101, Records.getEventQueue(root));
                                                                        }
                                                                    }
                                                                } else if (hasSelection(getModel(getRoot()))) {
                                                                    Record selection = Records.getSelection(getModel(getRoot()));
                                                                    byte kind = Records.getKind(sequence);
                                                                    int amount = value;
                                                                    // Kind 0 applies the fixed amount 20000 and ignores
                                                                    // the typed value.
                                                                    switch (kind) {
                                                                        case 0:
                                                                            applyAmount(20000, selection);
                                                                            break;
                                                                        case 1:
                                                                        case 2:
                                                                            {
                                                                                // The tens digit picks an index and the units digit
                                                                                // times 5 gives the step, which is negated for kind
                                                                                // 2. For example, value 23 with kind 2 gives index 2
                                                                                // and delta -15. A delta of zero resets the value
                                                                                // instead of adjusting it.
                                                                                int index = amount / 10;
                                                                                int delta = amount % 10 * 5;
                                                                                if (kind == 2) {
                                                                                    delta = -delta;
                                                                                }
                                                                                if (index < 5) {
                                                                                    if (delta != 0) {
                                                                                        adjustValue((byte) index, delta, (Record) selection.slots[1]);
                                                                                        break;
                                                                                    }
                                                                                    resetValue((byte) index, (Record) selection.slots[1]);
                                                                                    break;
                                                                                }
                                                                                // Indexes from 5 upward address the selection's
                                                                                // secondary record at index - 5. The delta is scaled
                                                                                // there: shifting by 16 twice and dividing by
                                                                                // 6553600 equals delta × 65536 / 100, so a delta of
                                                                                // 15 becomes 9830.
                                                                                int secondaryIndex = index - 5;
                                                                                Record secondary = Records.getSecondary(selection);
                                                                                if (delta != 0) {
                                                                                    adjustValue((byte) secondaryIndex,
                                                                                            (int) (((long) (delta << 16) << 16)
                                                                                            / 6553600), secondary);
                                                                                    break;
                                                                                }
                                                                                resetValue((byte) secondaryIndex, secondary);
                                                                                break;
                                                                            }
                                                                        case 3:
                                                                            {
                                                                                Record gauge = (Record) selection.slots[6];
                                                                                int level = value;
                                                                                // Kind 3 maps a typed level from 0 to 99 linearly
                                                                                // onto -100 to 100, with rounding. Level 0 gives
                                                                                // -100, level 50 gives 1, and level 99 gives 100.
                                                                                Records.setSlotValue(1, -100 + ((level - 0) * 200 + 49) / 99, gauge);
                                                                                break;
                                                                            }
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                            Records.resetInput(input);
                                                            break matching;
                                                        }
                                                        if (match == 1) {
                                                            noPartialMatch = false;
                                                        }
                                                    }
                                                }
                                            }
                                            // The typed keys are kept only while at least one
                                            // sequence still partly matches. Any other key, or a
                                            // dead-end prefix, clears the entry so collection
                                            // restarts.
                                            if (noPartialMatch) {
                                                Records.resetInput(input);
                                            }
                                        }
                                        // While collection is armed, every -121 key is consumed
                                        // here, so neither the screen nor its children see it.
                                        consumed = true;
                                    } else if (keyCode == 7 && Records.getIntField(0, input) == 0) {
                                        Records.setSlotValue(0, keyCode, input);
                                        Records.setSlotValue(1, 0, input);
                                        clearEntry((Record) input.slots[1]);
                                    }
                                } else {
                                    Records.setSlotValue(0, 0, input);
                                }
                            }
                            // Unconsumed keys go to the screen itself first: primary keys to
                            // onKeyPrimary and -121 to onKeySecondary. -120 is never offered to
                            // the screen.
                            if (!consumed) {
                                if (primary) {
                                    consumed = Records.onKeyPrimary(keyCode, screen);
                                } else if (eventType == -120) {
                                    consumed = false;
                                } else {
                                    consumed = Records.onKeySecondary(keyCode, screen);
                                }
                            }
                            if (!consumed) {
                                // Then each child in array order is offered the key, stopping at
                                // the first child that consumes it.
                                for (int i = 0; i < Records.getIntField(0, screen) && !consumed; i++) {
                                    if (primary) {
                                        consumed = Records.onKeyPrimary(keyCode, ((Record[]) screen.slots[2])[i]);
                                    } else {
                                        consumed = Records.onKeySecondary(keyCode, ((Record[]) screen.slots[2])[i]);
                                    }
                                }
                            }
                            // Once this point is reached the event counts as handled, even if
                            // nothing consumed the key.
                            result = true;
                        }
                        handled = result;
                        break;
                    }
                default:
                    break;
            }
        }
        return handled;
    }

    // Serializes a record into the output record according to its type code.
    public static void writeElement(Record record, Record record2) {
        // The first argument receives the bytes and the second is the record being written. Fields
        // are written in a fixed order per type code, so any reader must use the same order. Where
        // an optional child or list entry is absent, zero bytes are written in its place.
        switch (record2.typeCode) {
            case 8:
                // Case 8 writes a presence byte and then either the child from slot 0 or a single
                // zero byte.
                boolean hasFirst = ((Record) record2.slots[0]) != null;
                if (hasFirst) {
                    writeByte((byte) 1, record);
                } else {
                    writeByte((byte) 0, record);
                }
                if (hasFirst) {
                    writeElement(record, (Record) record2.slots[0]);
                    return;
                } else {
                    for (int i = 0; i < 1; i++) {
                        writeByte((byte) 0, record);
                    }
                    return;
                }
            case 25:
                // Only the low byte of int field 0 is written, so a value of 300 is stored as 44.
                writeByte((byte) Records.getIntField(0, record2), record);
                return;
            case 32:
                writeByte((byte) record2.mode, record);
                writeByte((byte) record2.phase, record);
                writeByte((byte) record2.shade, record);
                if (record2.state != 0) {
                    writeByte((byte) 1, record);
                    return;
                } else {
                    writeByte((byte) 0, record);
                    return;
                }
            case 41:
                // The count byte comes first. Marked entries among the first 240 slots follow
                // until count entries have been written. Each missing entry up to 40 is then
                // padded with 3 zero bytes, so 10 written entries add 90 zero bytes.
                int intField = Records.getIntField(0, record2);
                writeByte((byte) intField, record);
                int written = 0;
                for (int i = 0; i < 240 && written < intField; i++) {
                    Record entry = ((Record[]) record2.slots[1])[i];
                    if (Records.isMarked(entry)) {
                        writeElement(record, entry);
                        written++;
                    }
                }
                for (int i = written; i < 40; i++) {
                    for (int j = 0; j < 3; j++) {
                        writeByte((byte) 0, record);
                    }
                }
                return;
            case 45:
                // Int field 1 is forced to 1 and the stream is rewound to 0 before the buffer is
                // copied. After the phase flag, the first int-field-0 bytes of the slot 1 array
                // are appended, and the state is then cleared.
                if (Records.getIntField(1, record2) != 1) {
                    Records.setSlotValue(1, 1, record2);
                }
                Records.seekStream(0, record2);
                writeByte((byte) (record2.phase != 0 ? 1 : 0), record);
                Records.appendBytes((byte[]) record2.slots[1], Records.getIntField(0, record2), record);
                record2.state = 0;
                return;
            case 53:
                // Case 53 writes a presence byte, then the slot 1 child or one zero byte, then the
                // state flag, then eight 0 or 1 bytes from the boolean array in slot 0.
                boolean hasSecond = ((Record) record2.slots[1]) != null;
                if (hasSecond) {
                    writeByte((byte) 1, record);
                } else {
                    writeByte((byte) 0, record);
                }
                if (hasSecond) {
                    writeElement(record, (Record) record2.slots[1]);
                } else {
                    for (int i = 0; i < 1; i++) {
                        writeByte((byte) 0, record);
                    }
                }
                if (record2.state != 0) {
                    writeByte((byte) 1, record);
                } else {
                    writeByte((byte) 0, record);
                }
                for (int i = 0; i < 8; i++) {
                    if (((boolean[]) record2.slots[0])[i]) {
                        writeByte((byte) 1, record);
                    } else {
                        writeByte((byte) 0, record);
                    }
                }
                return;
            case 55:
                // A missing slot 2 child is replaced by 10 zero bytes. After it come one byte from
                // the slot 1 array, then phase, mode, int field 1, the state flag and int field 0.
                boolean hasThird = ((Record) record2.slots[2]) != null;
                if (hasThird) {
                    writeByte((byte) 1, record);
                } else {
                    writeByte((byte) 0, record);
                }
                if (hasThird) {
                    writeElement(record, (Record) record2.slots[2]);
                } else {
                    for (int i = 0; i < 10; i++) {
                        writeByte((byte) 0, record);
                    }
                }
                for (int i = 0; i < 1; i++) {
                    writeByte(((byte[]) record2.slots[1])[i], record);
                }
                writeByte((byte) record2.phase, record);
                writeByte((byte) record2.mode, record);
                writeByte((byte) Records.getIntField(1, record2), record);
                if (record2.state != 0) {
                    writeByte((byte) 1, record);
                } else {
                    writeByte((byte) 0, record);
                }
                writeByte((byte) Records.getIntField(0, record2), record);
                return;
            case 72:
                // Each of the three groups writes its count of marked entries as a short before
                // the entries, which is why the marked entries are counted in a separate first
                // pass. Missing entries up to 200 in total are padded with 6 zero bytes each, so
                // 150 written entries add 300 zero bytes.
                int total = 0;
                for (int i = 0; i < 3; i++) {
                    short s = ((short[]) record2.slots[4])[(byte) i];
                    int marked = 0;
                    for (int j = 0; j < s; j++) {
                        if (Records.isMarked(((Record[][]) record2.slots[3])[(byte) i][j])) {
                            marked++;
                        }
                    }
                    writeShort((short) marked, record);
                    int listed = 0;
                    short s2 = ((short[]) record2.slots[4])[i];
                    for (int j = 0; j < s2; j++) {
                        Record entry = ((Record[][]) record2.slots[3])[i][j];
                        if (Records.isMarked(entry)) {
                            writeElement(record, entry);
                            listed++;
                        }
                    }
                    total += listed;
                }
                while (total < 200) {
                    for (int i = 0; i < 6; i++) {
                        writeByte((byte) 0, record);
                    }
                    total++;
                }
                return;
            case 81:
                // Case 81 writes the two child records in slot order and nothing else.
                writeElement(record, (Record) record2.slots[0]);
                writeElement(record, (Record) record2.slots[1]);
                return;
            case 82:
                // State and phase precede the two children, and each value is narrowed to a byte.
                writeByte((byte) record2.state, record);
                writeByte((byte) record2.phase, record);
                writeElement(record, (Record) record2.slots[0]);
                writeElement(record, (Record) record2.slots[1]);
                return;
            case 92:
                writeByte((byte) record2.mode, record);
                writeByte((byte) record2.phase, record);
                writeByte((byte) Records.getIntField(0, record2), record);
                return;
            case 108:
                // Int fields 4 and 5 are written as shorts and the other fields as single bytes,
                // in the order shown.
                writeByte((byte) record2.phase, record);
                writeShort((short) Records.getIntField(4, record2), record);
                writeShort((short) Records.getIntField(5, record2), record);
                writeByte((byte) record2.state, record);
                writeByte((byte) Records.getIntField(2, record2), record);
                writeByte((byte) Records.getIntField(3, record2), record);
                writeByte((byte) Records.getIntField(1, record2), record);
                writeByte((byte) Records.getIntField(0, record2), record);
                return;
            case 125:
                // Int fields 1 and 3 are written as pairs and fields 2 and 0 as bytes, followed by
                // the mode. The six children are then written in slot order 1, 6, 7, 4, 2, 3, not
                // in numeric order.
                setIntPair(Records.getIntField(1, record2), record);
                writeByte((byte) Records.getIntField(2, record2), record);
                setIntPair(Records.getIntField(3, record2), record);
                writeByte((byte) Records.getIntField(0, record2), record);
                writeByte((byte) record2.mode, record);
                writeElement(record, (Record) record2.slots[1]);
                writeElement(record, (Record) record2.slots[6]);
                writeElement(record, (Record) record2.slots[7]);
                writeElement(record, (Record) record2.slots[4]);
                writeElement(record, (Record) record2.slots[2]);
                writeElement(record, (Record) record2.slots[3]);
                return;
            case 134:
            case 167:
                // These types write only what writeBytesOf produces.
                writeBytesOf(record, record2);
                return;
            case 141:
                // Five triples are written: the slot 5 value as a short, then the slot 8 and slot
                // 7 values as bytes.
                for (int i = 0; i < 5; i++) {
                    writeShort((short) ((int[]) record2.slots[5])[i], record);
                    writeByte((byte) ((int[]) record2.slots[8])[i], record);
                    writeByte((byte) ((int[]) record2.slots[7])[i], record);
                }
                return;
            case 174:
                writeByte((byte) record2.state, record);
                return;
            case 184:
                // Output happens only while phase is nonzero. The phase is cleared and the output
                // marked dirty afterwards, so a repeat call writes nothing until the phase is set
                // again.
                if (record2.phase != 0) {
                    Record resetState = Records.resetState(getRoot());
                    boolean active = hasActiveFlag(resetState);
                    // The state is captured before the flags are written and is stored as the last
                    // flag byte.
                    short s3 = record2.state;
                    if (active) {
                        writeByte((byte) 1, record);
                    } else {
                        writeByte((byte) 0, record);
                    }
                    if (isEnabled(resetState)) {
                        writeByte((byte) 1, record);
                    } else {
                        writeByte((byte) 0, record);
                    }
                    setIntPair(Records.getValueByte(Records.getAvailable(getRoot())), record);
                    if (s3 != 0) {
                        writeByte((byte) 1, record);
                    } else {
                        writeByte((byte) 0, record);
                    }
                    record2.phase = 0;
                    setDirtyState(true, record);
                    return;
                }
                return;
            case 204:
                writeBytesOf(record, record2);
                // Case 204 writes the writeBytesOf output, then the mode written as a pair.
                setIntPair((byte) record2.mode, record);
                return;
            case 205:
                // Int field 7 counts the cursors. Two entries of the slot 3 array follow. Then,
                // for each class from 0 to 6, the number of those cursors whose code falls into
                // that class is written.
                writeShort((short) Records.getIntField(7, record2), record);
                writeShort((short) ((int[]) record2.slots[3])[2], record);
                writeShort((short) ((int[]) record2.slots[3])[3], record);
                for (int i = 0; i < 7; i++) {
                    byte b = (byte) i;
                    int matching = 0;
                    for (int j = 0; j < Records.getIntField(7, record2); j++) {
                        if (Records.classifyCode(((Cursor[]) record2.slots[1])[j].code) == b) {
                            matching++;
                        }
                    }
                    writeShort((short) matching, record);
                }
                writeByte((byte) Records.getIntField(4, record2), record);
                writeByte((byte) Records.getIntField(3, record2), record);
                return;
            case 210:
                // Case 210 writes int field 1 as a short, then phase, the state flag and int field
                // 0.
                writeShort((short) Records.getIntField(1, record2), record);
                writeByte((byte) record2.phase, record);
                if (record2.state != 0) {
                    writeByte((byte) 1, record);
                } else {
                    writeByte((byte) 0, record);
                }
                writeByte((byte) Records.getIntField(0, record2), record);
                return;
            default:
                // Any other type writes the writeBytesOf output, then getInt2 fields 1 and 0
                // around the mode and shade bytes.
                writeBytesOf(record, record2);
                writeByte((byte) getInt2(1, record2), record);
                writeByte((byte) record2.mode, record);
                writeByte((byte) record2.shade, record);
                writeByte((byte) getInt2(0, record2), record);
                return;
        }
    }
}
