/**
 * Holds shared static state and a binder that reads a screen record's typeId and fills its slots
 * with resources. Most resources are fetched by index from a source record kept in one of the
 * record's own slots. Container types call the binder again on child records held in their slots,
 * so one call on a root binds the whole tree below it. Many cases first run a shared base binder
 * (bindDialog, bindMenu, bindDefault or a Helpers.bind call) and then fetch further resources into
 * more slots. Types without a case fall through to bindDefault, and types 42, 43 and 136 are left
 * untouched.
 */
public final class GameCore {
    public static Record activeRecord;
    public static boolean running = true;
    public static simcitysocieties app;
    public static Object monitor;
    public static int[] values;
    public static boolean paused;
    public static Record focusRecord;
    public static Record pendingRecord;
    public static simcitysocieties instance;
    public static short[] shortTable;

    // Fills the slots of a screen record with the resources its type needs,
    // after binding the base layout shared by that type.
    public static void bindResources(Record rec) {
        // Every case ends with return, so exactly one branch runs per record, though some branches
        // call bindResources again on child records.
        switch (rec.typeId) {
            case 11:
                {
                    // Slot 9 holds the source of the raw map; resource 0 from it is read as a byte
                    // array of 96 columns by 71 rows, 6816 tiles in row-major order.
                    byte[] tiles = (byte[]) getResource(0, (Record) rec.slots[9]);
                    for (int row = 0; row < 71; row++) {
                        // Row-major indexing: row 2, column 5 gives 2 * 96 + 5 = 197, the same
                        // index used for both output arrays.
                        int rowStart = row * 96;
                        for (int col = 0; col < 96; col++) {
                            int index = rowStart + col;
                            byte tile = tiles[index];
                            // Tiles 95 to 97 get a marker at their column and row with the flag
                            // true, then become tile 28 in the grid; tileCode is applied to the
                            // original value, before the overwrite.
                            if (95 <= tile && tile <= 97) {
                                Helpers.placeMarker(tileCode(tile), col, row, true, rec);
                                tile = 28;
                            } else if (31 <= tile && tile <= 42) {
                                // Tiles 31 to 42 also collapse to 28 but place no marker.
                                tile = 28;
                            } else if (98 <= tile && tile <= 100) {
                                // Tiles 98 to 100 place a marker with the flag false and become
                                // 43; any other value is copied unchanged. For example, a raw 99
                                // stores 43 and tileFlag(43) in the outputs.
                                Helpers.placeMarker(tileCode(tile), col, row, false, rec);
                                tile = 43;
                            }
                            ((byte[]) rec.slots[2])[index] = tile;
                            ((boolean[]) rec.slots[1])[index] = Helpers.tileFlag(tile);
                        }
                    }
                    // Once the grid is converted, the contents of slot 8 are copied into the map
                    // record obtained from the current context.
                    Record map = Helpers.getMapRecord(getContext());
                    Helpers.copyInto((Record) rec.slots[8], map);
                    // Both input slots are cleared after use, so the record keeps only the
                    // converted grid in slot 2 and the flags in slot 1; a later pass through this
                    // case would find both inputs null.
                    rec.slots[9] = null;
                    rec.slots[8] = null;
                    return;
                }
            case 15:
                // Type 15 only binds its two children, slot 5 before slot 3; each child is
                // dispatched on its own typeId.
                bindResources((Record) rec.slots[5]);
                bindResources((Record) rec.slots[3]);
                return;
            // These four types share the window binder with types 30 and 194, which have their own
            // identical case further down.
            case 22:
            case 67:
            case 91:
            case 199:
                Helpers.bindWindow(rec);
                return;
            case 23:
                bindMenu(rec);
                return;
            case 25:
                {
                    // Resource 5 comes from a two-level lookup, slot 1 of the child in slot 2, and
                    // is stored in slot 1 of this record.
                    Record slot1 = (Record) getResource(5, (Record) ((Record) rec.slots[2]).slots[1]);
                    rec.slots[1] = slot1;
                    return;
                }
            case 28:
                {
                    // bindDialog runs first; then resources 2, 3, 6 and 7 are fetched from the
                    // source in slot 4 and stored in slots of the child records in slots 12, 10
                    // and 11.
                    bindDialog(rec);
                    Record content = (Record) getResource(2, (Record) rec.slots[4]);
                    ((Record) rec.slots[12]).slots[9] = content;
                    // Resource 3 is attached as text to the same child in slot 12 that just
                    // received resource 2 in its slot 9.
                    attachText((Record) getResource(3, (Record) rec.slots[4]), (Record) rec.slots[12]);
                    Record body = (Record) getResource(6, (Record) rec.slots[4]);
                    ((Record) rec.slots[10]).slots[3] = body;
                    // Resource 7 is linked to slot 2 of the child in slot 9 before it is stored in
                    // slot 2 of the child in slot 11, so the stored record already carries that
                    // link.
                    Record linked = (Record) getResource(7, (Record) rec.slots[4]);
                    linkTo(linked, (Record) ((Record) rec.slots[9]).slots[2]);
                    ((Record) rec.slots[11]).slots[2] = linked;
                    return;
                }
            case 30:
            case 194:
                Helpers.bindWindow(rec);
                return;
            case 33:
                Helpers.bindScroll(rec);
                return;
            case 37:
                {
                    // Every lookup for type 37 uses the source in slot 9; the order matters at
                    // linkTo, which needs slot 15 to be filled first.
                    Record slot12 = (Record) getResource(2, (Record) rec.slots[9]);
                    rec.slots[12] = slot12;
                    Record slot7 = (Record) getResource(3, (Record) rec.slots[9]);
                    rec.slots[7] = slot7;
                    Record slot6 = (Record) getResource(5, (Record) rec.slots[9]);
                    rec.slots[6] = slot6;
                    // Resources 6 to 17 fill the twelve entries of the array in slot 10, so that
                    // array must already exist with at least 12 entries.
                    for (int n = 0; n < 12; n++) {
                        ((Record[]) rec.slots[10])[n] = (Record) getResource(6 + n, (Record) rec.slots[9]);
                    }
                    Record slot11 = (Record) getResource(1, (Record) rec.slots[9]);
                    rec.slots[11] = slot11;
                    Record slot15 = (Record) getResource(0, (Record) rec.slots[9]);
                    rec.slots[15] = slot15;
                    // The record itself is linked to the resource just stored in slot 15.
                    linkTo(rec, (Record) rec.slots[15]);
                    Record slot14 = (Record) getResource(4, (Record) rec.slots[9]);
                    rec.slots[14] = slot14;
                    // Resource 18, the next index after the array range that ends at 17, goes into
                    // slot 3 of the child in slot 13.
                    Record body = (Record) getResource(18, (Record) rec.slots[9]);
                    ((Record) rec.slots[13]).slots[3] = body;
                    return;
                }
            case 40:
                {
                    // Resources 0 to 39 fill the forty-entry array in slot 1, and resource 40, the
                    // next index, goes to slot 0; case 206 repeats this pattern with sprites.
                    for (int n = 0; n < 40; n++) {
                        ((Record[]) rec.slots[1])[n] = (Record) getResource(n, (Record) rec.slots[4]);
                    }
                    Record slot0 = (Record) getResource(40, (Record) rec.slots[4]);
                    rec.slots[0] = slot0;
                    return;
                }
            case 42:
            case 43:
            case 136:
                // No resources are bound for these types.
                return;
            case 44:
                {
                    Helpers.bindForm(rec);
                    // After the form binder runs, resource 48 of the source in slot 4 is placed in
                    // slot 15.
                    Record slot15 = (Record) getResource(48, (Record) rec.slots[4]);
                    rec.slots[15] = slot15;
                    return;
                }
            case 47:
                Helpers.bindPopup(rec);
                return;
            case 52:
                {
                    // Type 52 binds its three children first, in the order slot 6, slot 10, slot
                    // 8, and then fetches resources 1, 2, 50 and 51 from the source in slot 12.
                    bindResources((Record) rec.slots[6]);
                    bindResources((Record) rec.slots[10]);
                    bindResources((Record) rec.slots[8]);
                    Record slot17 = (Record) getResource(1, (Record) rec.slots[12]);
                    rec.slots[17] = slot17;
                    Record slot13 = (Record) getResource(2, (Record) rec.slots[12]);
                    rec.slots[13] = slot13;
                    Record slot16 = (Record) getResource(50, (Record) rec.slots[12]);
                    rec.slots[16] = slot16;
                    Record slot15 = (Record) getResource(51, (Record) rec.slots[12]);
                    rec.slots[15] = slot15;
                    return;
                }
            case 53:
                // Slot 1 is optional here: a null child is skipped rather than dispatched, while
                // the other container cases recurse without a check.
                if ((Record) rec.slots[1] != null) {
                    bindResources((Record) rec.slots[1]);
                }
                return;
            case 56:
            case 153:
            case 190:
                bindDialog(rec);
                return;
            case 59:
                {
                    bindMenu(rec);
                    // After the menu binder, resources 15, 20 and 21 of the source in slot 10 go
                    // to slots 19, 22 and 21.
                    Record slot19 = (Record) getResource(15, (Record) rec.slots[10]);
                    rec.slots[19] = slot19;
                    Record slot22 = (Record) getResource(20, (Record) rec.slots[10]);
                    rec.slots[22] = slot22;
                    Record slot21 = (Record) getResource(21, (Record) rec.slots[10]);
                    rec.slots[21] = slot21;
                    return;
                }
            case 64:
                {
                    Helpers.bindPage(rec);
                    // Every resource for type 64 comes from the source in slot 10 after the page
                    // binder has run; the indexes do not follow slot order, so each line pairs an
                    // index with its slot.
                    Record pack = (Record) rec.slots[10];
                    Record slot31 = (Record) getResource(0, pack);
                    rec.slots[31] = slot31;
                    Record slot19 = (Record) getResource(2, pack);
                    rec.slots[19] = slot19;
                    Record slot33 = (Record) getResource(1, pack);
                    rec.slots[33] = slot33;
                    Record slot22 = (Record) getResource(4, pack);
                    rec.slots[22] = slot22;
                    Record slot12 = (Record) getResource(6, pack);
                    rec.slots[12] = slot12;
                    Record slot32 = (Record) getResource(7, pack);
                    rec.slots[32] = slot32;
                    Record slot21 = (Record) getResource(13, pack);
                    rec.slots[21] = slot21;
                    Record slot14 = (Record) getResource(24, pack);
                    rec.slots[14] = slot14;
                    // Resources 8 to 12 fill the first five entries of the array in slot 28.
                    for (int n = 0; n < 5; n++) {
                        ((Record[]) rec.slots[28])[n] = (Record) getResource(8 + n, pack);
                    }
                    Record slot13 = (Record) getResource(14, pack);
                    rec.slots[13] = slot13;
                    // One loop fills three arrays in step: entry n of slot 34 gets 15 + n, slot 16
                    // gets 18 + n and slot 15 gets 21 + n, so n = 2 reads 17, 20 and 23, and
                    // indexes 15 to 23 are covered without overlap.
                    for (int n = 0; n < 3; n++) {
                        ((Record[]) rec.slots[34])[n] = (Record) getResource(15 + n, pack);
                        ((Record[]) rec.slots[16])[n] = (Record) getResource(18 + n, pack);
                        ((Record[]) rec.slots[15])[n] = (Record) getResource(21 + n, pack);
                    }
                    Record slot11 = (Record) getResource(25, pack);
                    rec.slots[11] = slot11;
                    Record slot30 = (Record) getResource(5, pack);
                    rec.slots[30] = slot30;
                    // Resource 27 is cast to a short array rather than a record, so the source
                    // must hold that type at this index or the cast throws.
                    short[] slot35 = (short[]) getResource(27, pack);
                    rec.slots[35] = slot35;
                    // After resources 30, 29 and 28 fill slots 23 to 25, the child in slot 20
                    // receives in its slot 9 the same record already held in slot 31, which is
                    // resource 0.
                    Record slot23 = (Record) getResource(30, pack);
                    rec.slots[23] = slot23;
                    Record slot24 = (Record) getResource(29, pack);
                    rec.slots[24] = slot24;
                    Record slot25 = (Record) getResource(28, pack);
                    rec.slots[25] = slot25;
                    ((Record) rec.slots[20]).slots[9] = (Record) rec.slots[31];
                    return;
                }
            case 69:
                {
                    Helpers.bindWindow(rec);
                    // Resource 11 is an image; it is combined with a record wrapped around the
                    // profile settings and the child's own slot 7 to build a new record for slot 9
                    // of the child in slot 13.
                    ImageData image = (ImageData) getResource(11, (Record) rec.slots[4]);
                    Record target = (Record) rec.slots[13];
                    Record wrapped = wrapRecord(Helpers.getSettings(getProfile(getContext())));
                    Record source = (Record) target.slots[7];
                    Record created = new Record(wrapped, source, image);
                    target.slots[9] = created;
                    // The child in slot 13 is bound only after its slot 9 is set, so its own case
                    // sees the newly built record; slot 11 is then activated.
                    bindResources((Record) rec.slots[13]);
                    activate((Record) rec.slots[11]);
                    Record slot19 = (Record) getResource(52, (Record) rec.slots[4]);
                    rec.slots[19] = slot19;
                    return;
                }
            case 71:
                {
                    ImageData slot0 = (ImageData) getResource(0, (Record) rec.slots[2]);
                    rec.slots[0] = slot0;
                    return;
                }
            case 75:
                {
                    Helpers.bindPage(rec);
                    Record pack = (Record) rec.slots[10];
                    // The index of this lookup is not fixed: it comes from value 2 of the record,
                    // so which resource lands in slot 13 depends on that value.
                    Record slot13 = (Record) getResource(getValue(2, rec), pack);
                    rec.slots[13] = slot13;
                    Record slot14 = (Record) getResource(1, pack);
                    rec.slots[14] = slot14;
                    // Resource 0 goes to slot 11 and is then also placed in slot 9 of the child in
                    // slot 12.
                    Record slot11 = (Record) getResource(0, pack);
                    rec.slots[11] = slot11;
                    ((Record) rec.slots[12]).slots[9] = (Record) rec.slots[11];
                    return;
                }
            case 76:
                {
                    // Type 76 reads from two sources: slot 1 of the child in slot 4 supplies slot
                    // 6, and slot 1 of the child in slot 3 supplies the two animations, resources
                    // 6 and 7.
                    Record slot6 = (Record) getResource(0, (Record) ((Record) rec.slots[4]).slots[1]);
                    rec.slots[6] = slot6;
                    Record pack = (Record) ((Record) rec.slots[3]).slots[1];
                    AnimData slot1 = (AnimData) getResource(6, pack);
                    rec.slots[1] = slot1;
                    AnimData slot2 = (AnimData) getResource(7, pack);
                    rec.slots[2] = slot2;
                    return;
                }
            case 78:
                {
                    bindDialog(rec);
                    Record pack = (Record) rec.slots[4];
                    Record slot11 = (Record) getResource(1, pack);
                    rec.slots[11] = slot11;
                    // Resource 2 is shared: the same record goes to slot 9 of the child in slot 12
                    // and to slot 3 of the child in slot 10.
                    Record content = (Record) getResource(2, pack);
                    ((Record) rec.slots[12]).slots[9] = content;
                    ((Record) rec.slots[10]).slots[3] = content;
                    return;
                }
            case 79:
                {
                    // Follows the type 28 pattern, with bindDefault in place of bindDialog, other
                    // indexes and no text step, and then stores resource 3 in slot 14.
                    bindDefault(rec);
                    Record content = (Record) getResource(2, (Record) rec.slots[4]);
                    ((Record) rec.slots[13]).slots[9] = content;
                    Record body = (Record) getResource(14, (Record) rec.slots[4]);
                    ((Record) rec.slots[11]).slots[3] = body;
                    Record linked = (Record) getResource(15, (Record) rec.slots[4]);
                    linkTo(linked, (Record) ((Record) rec.slots[10]).slots[2]);
                    ((Record) rec.slots[12]).slots[2] = linked;
                    Record slot14 = (Record) getResource(3, (Record) rec.slots[4]);
                    rec.slots[14] = slot14;
                    return;
                }
            case 85:
                {
                    bindDefault(rec);
                    // Resource 2 is used three ways: it is set in slot 9 of the child in slot 11,
                    // that child gets text from resource 3, and the same record goes to slot 3 of
                    // the child in slot 10.
                    Record content = (Record) getResource(2, (Record) rec.slots[4]);
                    ((Record) rec.slots[11]).slots[9] = content;
                    attachText((Record) getResource(3, (Record) rec.slots[4]), (Record) rec.slots[11]);
                    ((Record) rec.slots[10]).slots[3] = content;
                    return;
                }
            case 87:
                bindOverlay(rec);
                return;
            case 88:
                ((Record[]) rec.slots[0])[0] = (Record) getResource(0, (Record) ((Record) rec.slots[1]).slots[1]);
                ((Record[]) rec.slots[0])[1] = (Record) getResource(1, (Record) ((Record) rec.slots[1]).slots[1]);
                return;
            case 90:
                Helpers.bindPage(rec);
                return;
            case 99:
                {
                    Record pack = (Record) ((Record) rec.slots[0]).slots[1];
                    // Slot 1 gets a new record built from resource 1 and 58, the same number
                    // passed when cases 191 and 193 build records.
                    Record slot1 = new Record((Record) getResource(1, pack), 58);
                    rec.slots[1] = slot1;
                    Record slot2 = (Record) getResource(0, pack);
                    rec.slots[2] = slot2;
                    boolean altMode;
                    // altMode is true only when the options type read from the context is 5; cases
                    // 130 and 131 make the same test.
                    if (Helpers.getType(Helpers.getOptions(getContext())) == 5) {
                        altMode = true;
                    } else {
                        altMode = false;
                    }
                    configureLayout(altMode, rec);
                    return;
                }
            case 110:
                {
                    Helpers.bindPage(rec);
                    Record slot11 = (Record) getResource(3, (Record) rec.slots[10]);
                    rec.slots[11] = slot11;
                    // Resources 4 to 10 fill the seven entries of the array in slot 12.
                    for (int n = 0; n < 7; n++) {
                        ((Record[]) rec.slots[12])[n] = (Record) getResource(4 + n, (Record) rec.slots[10]);
                    }
                    return;
                }
            case 114:
            case 116:
                Helpers.bindForm(rec);
                return;
            case 118:
                {
                    bindDefault(rec);
                    Record slot13 = (Record) getResource(1, (Record) rec.slots[4]);
                    rec.slots[13] = slot13;
                    Record slot12 = (Record) getResource(2, (Record) rec.slots[4]);
                    rec.slots[12] = slot12;
                    Record template = (Record) getResource(4, (Record) rec.slots[4]);
                    // Each of the six list lines is a new record from template resource 4 holding
                    // " - " followed by resource 5 + 2n, and the next index, 6 + 2n, goes to slot
                    // 15; so n = 0 uses 5 and 6, and n = 5 uses 15 and 16.
                    for (int n = 0; n < 6; n++) {
                        Record line = new Record(template, 6);
                        Helpers.append(Helpers.text(" - "), line);
                        Helpers.append((Record) getResource(5 + n * 2, (Record) rec.slots[4]), line);
                        // The built line is assigned into the existing record at entry n of slot
                        // 16 rather than replacing that entry.
                        assign(line, ((Record[]) rec.slots[16])[n]);
                        ((Record[]) rec.slots[15])[n] = (Record) getResource(5 + n * 2 + 1, (Record) rec.slots[4]);
                    }
                    Record content = (Record) getResource(3, (Record) rec.slots[4]);
                    ((Record) rec.slots[14]).slots[9] = content;
                    Record body = (Record) getResource(17, (Record) rec.slots[4]);
                    ((Record) rec.slots[10]).slots[3] = body;
                    Record linked = (Record) getResource(18, (Record) rec.slots[4]);
                    linkTo(linked, (Record) ((Record) rec.slots[9]).slots[2]);
                    ((Record) rec.slots[11]).slots[2] = linked;
                    // Layout runs last, over all six entries of slot 16, once they hold their text
                    // and slots 13 and 14 are set.
                    Helpers.layoutList((Record[]) rec.slots[16], 6, (Record) rec.slots[13], 0, (Record) rec.slots[14]);
                    return;
                }
            case 123:
                // Resources 0 to 3 of the source in slot 8 fill the four image entries in slot 4.
                for (int n = 0; n < 4; n++) {
                    ((ImageData[]) rec.slots[4])[n] = (ImageData) getResource(0 + n, (Record) rec.slots[8]);
                }
                return;
            case 125:
                bindResources((Record) rec.slots[1]);
                return;
            case 130:
                {
                    Object placeholder = null;
                    boolean altMode;
                    if (Helpers.getType(Helpers.getOptions(getContext())) == 5) {
                        altMode = true;
                    } else {
                        altMode = false;
                    }
                    // Only the buttons are configured here, with the same options test as type 99.
                    configureButtons(altMode, rec);
                    return;
                }
            case 131:
                {
                    Helpers.bindWindow(rec);
                    Record target = (Record) getResource(1, (Record) rec.slots[4]);
                    Object placeholder = null;
                    ImageData image;
                    // Resource 3 is chosen when the options type is 5, and resource 2 otherwise;
                    // the chosen image is then set on resource 1 of the same source.
                    if (Helpers.getType(Helpers.getOptions(getContext())) == 5) {
                        image = (ImageData) getResource(3, (Record) rec.slots[4]);
                    } else {
                        image = (ImageData) getResource(2, (Record) rec.slots[4]);
                    }
                    setImage(image, target);
                    return;
                }
            case 138:
                {
                    bindDefault(rec);
                    Record content = (Record) getResource(4, (Record) rec.slots[4]);
                    ((Record) rec.slots[13]).slots[9] = content;
                    attachText((Record) getResource(5, (Record) rec.slots[4]), (Record) rec.slots[13]);
                    Record body = (Record) getResource(7, (Record) rec.slots[4]);
                    ((Record) rec.slots[11]).slots[3] = body;
                    Record linked = (Record) getResource(9, (Record) rec.slots[4]);
                    linkTo(linked, (Record) ((Record) rec.slots[10]).slots[2]);
                    ((Record) rec.slots[12]).slots[2] = linked;
                    return;
                }
            case 140:
                bindInfoPanel(rec);
                return;
            case 141:
                {
                    // Resources 0 to 6 of the source in slot 3 fill the array in slot 1, and
                    // resource 7 goes to slot 0.
                    for (int n = 0; n < 7; n++) {
                        ((Record[]) rec.slots[1])[n] = (Record) getResource(0 + n, (Record) rec.slots[3]);
                    }
                    Record slot0 = (Record) getResource(7, (Record) rec.slots[3]);
                    rec.slots[0] = slot0;
                    return;
                }
            case 145:
                {
                    Helpers.bindPopup(rec);
                    // Any record already in slot 8 is disposed before a new one built from slot 7
                    // and 126 replaces it, so a rebind does not keep the old one; case 193 does
                    // the same for slot 20.
                    if ((Record) rec.slots[8] != null) {
                        dispose((Record) rec.slots[8]);
                        rec.slots[8] = null;
                    }
                    Record slot8 = new Record((Record) rec.slots[7], 126);
                    rec.slots[8] = slot8;
                    return;
                }
            case 148:
                {
                    bindOverlay(rec);
                    Record save = Helpers.getSaveData(getContext());
                    // Value 2 is loaded from integer 5 of the save data.
                    setValue(2, Helpers.readInt(5, save), rec);
                    int hasValue;
                    // A stored -1 means no value was saved: value 2 is then set to 20 and written
                    // back, so the next bind reads 20 instead of -1. Any other stored number, 0
                    // included, is kept as read.
                    if (Helpers.readInt(5, save) != -1) {
                        hasValue = 1;
                    } else {
                        hasValue = 0;
                    }
                    if (hasValue == 0) {
                        setValue(2, 20, rec);
                        Helpers.writeInt(5, getValue(2, rec), save);
                    }
                    return;
                }
            case 155:
                {
                    Helpers.bindPage(rec);
                    // Resources 53 to 56 of slot 10 go to slots 11, 12, 13 and 15; the record in
                    // slot 12 is also shared into slot 9 of the child in slot 14.
                    Record slot11 = (Record) getResource(53, (Record) rec.slots[10]);
                    rec.slots[11] = slot11;
                    Record slot12 = (Record) getResource(54, (Record) rec.slots[10]);
                    rec.slots[12] = slot12;
                    Record slot15 = (Record) getResource(56, (Record) rec.slots[10]);
                    rec.slots[15] = slot15;
                    Record slot13 = (Record) getResource(55, (Record) rec.slots[10]);
                    rec.slots[13] = slot13;
                    ((Record) rec.slots[14]).slots[9] = (Record) rec.slots[12];
                    return;
                }
            case 158:
                {
                    bindDefault(rec);
                    Record slot14 = (Record) getResource(9, (Record) rec.slots[4]);
                    rec.slots[14] = slot14;
                    // Resource 3 is not stored in this record itself but shared into slot 9 of the
                    // child in slot 12 and slot 3 of the child in slot 9.
                    Record content = (Record) getResource(3, (Record) rec.slots[4]);
                    Record slot11 = (Record) getResource(6, (Record) rec.slots[4]);
                    rec.slots[11] = slot11;
                    ((Record) rec.slots[12]).slots[9] = content;
                    ((Record) rec.slots[9]).slots[3] = content;
                    return;
                }
            case 159:
                {
                    bindDefault(rec);
                    Record content = (Record) getResource(2, (Record) rec.slots[4]);
                    ((Record) rec.slots[13]).slots[9] = content;
                    Record body = (Record) getResource(3, (Record) rec.slots[4]);
                    ((Record) rec.slots[11]).slots[3] = body;
                    // Resource 4 is linked to slot 2 of the child in slot 10 before being stored,
                    // so it carries the link, as in type 28.
                    Record linked = (Record) getResource(4, (Record) rec.slots[4]);
                    linkTo(linked, (Record) ((Record) rec.slots[10]).slots[2]);
                    ((Record) rec.slots[12]).slots[2] = linked;
                    return;
                }
            case 175:
                {
                    // After the scroll binder, every lookup reads the source in slot 10; the loops
                    // cover indexes 7 to 9, 13 to 30, 31 to 36, 37 to 48 and 49 to 51, and each
                    // target array must have room for its loop count.
                    Helpers.bindScroll(rec);
                    Record slot20 = (Record) getResource(2, (Record) rec.slots[10]);
                    rec.slots[20] = slot20;
                    Record slot26 = (Record) getResource(3, (Record) rec.slots[10]);
                    rec.slots[26] = slot26;
                    Record slot25 = (Record) getResource(4, (Record) rec.slots[10]);
                    rec.slots[25] = slot25;
                    Record slot22 = (Record) getResource(5, (Record) rec.slots[10]);
                    rec.slots[22] = slot22;
                    for (int n = 0; n < 3; n++) {
                        ((Record[]) rec.slots[21])[n] = (Record) getResource(7 + n, (Record) rec.slots[10]);
                    }
                    // Nine passes fill two arrays: slot 27 gets 13 to 21 and slot 19 gets 22 to
                    // 30, so n = 8 reads 21 and 30.
                    for (int n = 0; n < 9; n++) {
                        ((Record[]) rec.slots[27])[n] = (Record) getResource(13 + n, (Record) rec.slots[10]);
                        ((Record[]) rec.slots[19])[n] = (Record) getResource(22 + n, (Record) rec.slots[10]);
                    }
                    for (int n = 0; n < 6; n++) {
                        ((Record[]) rec.slots[18])[n] = (Record) getResource(31 + n, (Record) rec.slots[10]);
                    }
                    Record slot14 = (Record) getResource(10, (Record) rec.slots[10]);
                    rec.slots[14] = slot14;
                    Record slot15 = (Record) getResource(11, (Record) rec.slots[10]);
                    rec.slots[15] = slot15;
                    for (int n = 0; n < 6; n++) {
                        ((Record[]) rec.slots[24])[n] = (Record) getResource(37 + n, (Record) rec.slots[10]);
                        ((Record[]) rec.slots[17])[n] = (Record) getResource(43 + n, (Record) rec.slots[10]);
                    }
                    for (int n = 0; n < 3; n++) {
                        ((Record[]) rec.slots[23])[n] = (Record) getResource(49 + n, (Record) rec.slots[10]);
                    }
                    // As the last step, resource 6 is attached as text to the child in slot 13.
                    attachText((Record) getResource(6, (Record) rec.slots[10]), (Record) rec.slots[13]);
                    return;
                }
            case 179:
                {
                    bindMenu(rec);
                    Record slot19 = (Record) getResource(17, (Record) rec.slots[10]);
                    rec.slots[19] = slot19;
                    Record slot23 = (Record) getResource(19, (Record) rec.slots[10]);
                    rec.slots[23] = slot23;
                    // Resources 4 to 11 fill eight sprite entries in slot 21; the single-pass loop
                    // below puts resource 14 in entry 0 of slot 20.
                    for (int n = 0; n < 8; n++) {
                        ((SpriteData[]) rec.slots[21])[n] = (SpriteData) getResource(4 + n, (Record) rec.slots[10]);
                    }
                    for (int n = 0; n < 1; n++) {
                        ((SpriteData[]) rec.slots[20])[n] = (SpriteData) getResource(14 + n, (Record) rec.slots[10]);
                    }
                    return;
                }
            case 185:
                // Type 185 binds only its child in slot 6.
                bindResources((Record) rec.slots[6]);
                return;
            case 191:
                {
                    bindDefault(rec);
                    Record pack = (Record) rec.slots[4];
                    Record slot16 = (Record) getResource(1, pack);
                    rec.slots[16] = slot16;
                    Record slot14 = (Record) getResource(2, pack);
                    rec.slots[14] = slot14;
                    Record slot12 = (Record) getResource(11, pack);
                    rec.slots[12] = slot12;
                    Record slot13 = (Record) getResource(12, pack);
                    rec.slots[13] = slot13;
                    Record slot19 = (Record) getResource(13, pack);
                    rec.slots[19] = slot19;
                    Record slot15 = (Record) getResource(14, pack);
                    rec.slots[15] = slot15;
                    Record slot23 = (Record) getResource(16, pack);
                    rec.slots[23] = slot23;
                    Record slot24 = (Record) getResource(15, pack);
                    rec.slots[24] = slot24;
                    // Each pass reads one sprite and three records: sprite 3 + n, then records 17
                    // + 3n, 18 + 3n and 19 + 3n into slots 22, 21 and 20; n = 7 reads sprite 10
                    // and records 38, 39 and 40.
                    for (int n = 0; n < 8; n++) {
                        ((SpriteData[]) rec.slots[11])[n] = (SpriteData) getResource(3 + n, pack);
                        ((Record[]) rec.slots[22])[n] = (Record) getResource(17 + 3 * n, pack);
                        ((Record[]) rec.slots[21])[n] = (Record) getResource(17 + 3 * n + 1, pack);
                        ((Record[]) rec.slots[20])[n] = (Record) getResource(17 + 3 * n + 2, pack);
                    }
                    ((SpriteData[]) rec.slots[11])[8] = (SpriteData) getResource(41, pack);
                    ((Record[]) rec.slots[22])[8] = (Record) getResource(42, pack);
                    ((Record[]) rec.slots[21])[8] = (Record) getResource(43, pack);
                    ((Record[]) rec.slots[20])[8] = (Record) getResource(44, pack);
                    // Entry 8 of each of the four arrays is filled just above from 41 to 44,
                    // outside the loop, so each array needs nine entries; resource 45 then goes to
                    // slot 9 of the child in slot 17.
                    Record content = (Record) getResource(45, pack);
                    ((Record) rec.slots[17]).slots[9] = content;
                    // The list layout covers all nine entries of slot 22, with the record in slot
                    // 16 and 7 as its other arguments.
                    Helpers.layoutList((Record[]) rec.slots[22], 9, (Record) rec.slots[16], 7, (Record) rec.slots[17]);
                    Record body = (Record) getResource(46, pack);
                    ((Record) rec.slots[9]).slots[3] = body;
                    // Slot 25 is a new record built from resource 47 with 1680 and 58.
                    Record slot25 = new Record((Record) getResource(47, pack), 1680, 58);
                    rec.slots[25] = slot25;
                    return;
                }
            case 193:
                {
                    // The array in slot 7 is created with length value 1, and the loop below runs
                    // to that same value, so it fills every entry from resource 12 onward; a value
                    // 1 of 3 reads 12, 13 and 14.
                    Record[] slot7 = new Record[getValue(1, rec)];
                    rec.slots[7] = slot7;
                    Record pack = (Record) ((Record) rec.slots[14]).slots[1];
                    for (int n = 0; n < getValue(1, rec); n++) {
                        ((Record[]) rec.slots[7])[n] = (Record) getResource(12 + n, pack);
                    }
                    // Unlike slot 7, the arrays in slots 10 and 16 are not created here; their
                    // lengths must cover values 2 and 4, which set how many resources are read
                    // from 20 and from 26 onward.
                    for (int n = 0; n < getValue(2, rec); n++) {
                        ((Record[]) rec.slots[10])[n] = (Record) getResource(20 + n, pack);
                    }
                    for (int n = 0; n < getValue(4, rec); n++) {
                        ((Record[]) rec.slots[16])[n] = (Record) getResource(26 + n, pack);
                    }
                    Record slot15 = (Record) getResource(34, pack);
                    rec.slots[15] = slot15;
                    for (int n = 0; n < 3; n++) {
                        ((Record[]) rec.slots[9])[n] = (Record) getResource(30 + n, pack);
                    }
                    Record slot8 = (Record) getResource(35, pack);
                    rec.slots[8] = slot8;
                    Record slot17 = (Record) getResource(36, pack);
                    rec.slots[17] = slot17;
                    // Slot 18 is a new record built from resource 36; its integer 1 is set to
                    // 3000, its slot 1 points back to this record and its integer 0 is reset to 0.
                    Record slot18 = new Record((Record) rec.slots[17], 58);
                    rec.slots[18] = slot18;
                    Helpers.writeInt(1, 3000, (Record) rec.slots[18]);
                    Record timer = (Record) rec.slots[18];
                    timer.slots[1] = rec;
                    Helpers.writeInt(0, 0, timer);
                    for (int n = 0; n < 5; n++) {
                        ((Record[]) rec.slots[11])[n] = (Record) getResource(37 + n, pack);
                    }
                    for (int n = 0; n < 5; n++) {
                        ((Record[]) rec.slots[12])[n] = (Record) getResource(42 + n, pack);
                    }
                    for (int n = 0; n < 2; n++) {
                        ((Record[]) rec.slots[13])[n] = (Record) getResource(47 + n, pack);
                    }
                    // Resource 33 is read through slot 1 of the child in slot 14, the same source
                    // already held in pack.
                    Record slot19 = (Record) getResource(33, (Record) ((Record) rec.slots[14]).slots[1]);
                    rec.slots[19] = slot19;
                    if ((Record) rec.slots[20] != null) {
                        dispose((Record) rec.slots[20]);
                        rec.slots[20] = null;
                    }
                    Record slot20 = new Record((Record) rec.slots[19], 126);
                    rec.slots[20] = slot20;
                    return;
                }
            case 200:
                // Type 200 binds slot 3 before slot 5, the reverse of the order in type 15.
                bindResources((Record) rec.slots[3]);
                bindResources((Record) rec.slots[5]);
                return;
            case 206:
                {
                    // Sprites 0 to 39 fill slot 1 and sprite 40 goes to slot 0, mirroring type 40
                    // with sprites from slot 3.
                    for (int n = 0; n < 40; n++) {
                        ((SpriteData[]) rec.slots[1])[n] = (SpriteData) getResource(n, (Record) rec.slots[3]);
                    }
                    SpriteData slot0 = (SpriteData) getResource(40, (Record) rec.slots[3]);
                    rec.slots[0] = slot0;
                    return;
                }
            case 207:
                {
                    // Sprite 0 comes from slot 1 of the child in slot 4, and animation 9 from slot
                    // 1 of the child in slot 5.
                    SpriteData slot1 = (SpriteData) getResource(0, (Record) ((Record) rec.slots[4]).slots[1]);
                    rec.slots[1] = slot1;
                    AnimData slot3 = (AnimData) getResource(9, (Record) ((Record) rec.slots[5]).slots[1]);
                    rec.slots[3] = slot3;
                    return;
                }
            default:
                // Any typeId without a case of its own gets only the default binding.
                bindDefault(rec);
                return;
        }
    }
}
