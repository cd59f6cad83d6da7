/**
 * Fills a node's slots according to its numeric mode, by calling translateNode, which switches on
 * node.identityMode. Most modes first run a setup helper: applyPending, CityLogic.initPools,
 * createChildren, releaseAllItems, initSubParts, updateNeighbors, updateLinks or one of the
 * resetAuxChild variants. They then store numbered entries, obtained through nextOrCreate from a
 * base node held in another slot (usually slots[4] or slots[10]), into fixed slot positions or
 * into arrays already present in the node. Several modes recurse into child nodes kept in slots,
 * so one call can translate a whole subtree. Modes not listed fall back to applyPending, and modes
 * 166, 199 and 210 do nothing. The static fields are declared here, but translateNode reads and
 * writes only the node it is given and its children.
 */
public final class CityUtil {
    public static PlaybackTask firstTask;
    public static CityStats stats;
    public static simcitysocieties cityA;
    public static Object shared;
    public static int[] digits;
    public static int[] tmpB;
    public static boolean firstFlag;
    public static PlaybackTask secondTask;
    public static simcitysocieties cityB;
    public static short[] shortValues;
    public static boolean secondFlag;

    /**
     * Each mode casts entries of node.slots to fixed types and positions, so a node whose slots do
     * not match its mode fails with a ClassCastException or NullPointerException. The recursive
     * modes are 24, 82, 99, 142, 158, 198 and 200. Of these, only mode 198 checks its child for
     * null before recursing.
     */
    public static void translateNode(PlaybackTask node) {
        switch (node.identityMode) {
            // Modes 6, 62 and 179 need only the auxiliary child reset; no entries are fetched.
            case 6:
            case 62:
            case 179:
                resetAuxChild(node);
                break;
            // Pools are initialised before entries 17 and 18 of slots[10] are stored into slots 21
            // and 20.
            case 7:
                CityLogic.initPools(node);
                node.slots[21] = (PlaybackTask) nextOrCreate(17, (PlaybackTask) node.slots[10]);
                node.slots[20] = (PlaybackTask) nextOrCreate(18, (PlaybackTask) node.slots[10]);
                break;
            case 17:
                // The pending state is applied first. The children in slots[11] and slots[10] must
                // already exist, because only their slots 7 and 2 are written.
                applyPending(node);
                ((PlaybackTask) node.slots[11]).slots[7] = (PlaybackTask) nextOrCreate(2, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[10]).slots[2] = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                break;
            case 24:
                // Builds a new PlaybackTask from three parts and stores it in the container's slot
                // 9. The bucket is the right child of the second-child copy of the root's slot 16.
                // The tail is the container's current slot 7. The callback is entry 11 of
                // slots[4].
                CityLogic.createChildren(node);
                Callback callback = (Callback) nextOrCreate(11, (PlaybackTask) node.slots[4]);
                PlaybackTask container = (PlaybackTask) node.slots[13];
                PlaybackTask top = CityLogic.getSlot16(CityLogic.getRootNode());
                PlaybackTask bucket = getRightChild(getSecondChildCopy(top));
                PlaybackTask tail = (PlaybackTask) container.slots[7];
                container.slots[9] = new PlaybackTask(bucket, tail, callback);
                // The recursion into slots[13] (the same container) runs after slots[9] has been
                // set, so that translation already sees the new task.
                translateNode((PlaybackTask) node.slots[13]);
                CityLogic.unlinkChildren((PlaybackTask) node.slots[11]);
                node.slots[19] = (PlaybackTask) nextOrCreate(39, (PlaybackTask) node.slots[4]);
                break;
            // Modes 31 and 89 only create children; modes 50, 90, 111 and 130 below have the same
            // body.
            case 31:
            case 89:
                CityLogic.createChildren(node);
                break;
            case 34:
                // Entry 2 becomes slot 7 of the child in slots[10]. That child is then passed with
                // entry 3 to swapEntries, after part has already been stored in it.
                applyPending(node);
                PlaybackTask part = (PlaybackTask) nextOrCreate(2, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[10]).slots[7] = part;
                PlaybackTask other = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                CityLogic.swapEntries(other, (PlaybackTask) node.slots[10]);
                break;
            case 43:
                // Here slots[4] is a Callback array, not the base node, so entries 0 to 3 come
                // from slots[8] instead.
                for (int i = 0; i < 4; i++) {
                    ((Callback[]) node.slots[4])[i] = (Callback) nextOrCreate(0 + i, (PlaybackTask) node.slots[8]);
                }
                break;
            case 45:
                CityLogic.initPools(node);
                node.slots[22] = (PlaybackTask) nextOrCreate(16, (PlaybackTask) node.slots[10]);
                // Eight entries, 4 to 11, fill the Table array in slots[20]. The array must hold
                // at least eight elements.
                for (int i = 0; i < 8; i++) {
                    ((Table[]) node.slots[20])[i] = (Table) nextOrCreate(4 + i, (PlaybackTask) node.slots[10]);
                }
                // This loop runs once (i = 0), so slots[19][0] receives entry 14.
                for (int i = 0; i < 1; i++) {
                    ((Table[]) node.slots[19])[i] = (Table) nextOrCreate(14 + i, (PlaybackTask) node.slots[10]);
                }
                break;
            case 47:
                updateNeighbors(node);
                break;
            case 50:
            case 90:
            case 111:
            case 130:
                CityLogic.createChildren(node);
                break;
            case 52:
                // A fresh array sized by int slot 1 replaces slots[7]. The loop condition calls
                // getIntSlot6 on every pass. For example, a count of 3 fills slots[7] with entries
                // 12, 13 and 14. The arrays in slots[10] and slots[13] are not reallocated, so
                // they must already be long enough for counts 2 and 4.
                node.slots[7] = new PlaybackTask[getIntSlot6(1, node)];
                PlaybackTask base = (PlaybackTask) ((PlaybackTask) node.slots[11]).slots[1];
                for (int i = 0; i < getIntSlot6(1, node); i++) {
                    ((PlaybackTask[]) node.slots[7])[i] = (PlaybackTask) nextOrCreate(12 + i, base);
                }
                for (int i = 0; i < getIntSlot6(2, node); i++) {
                    ((PlaybackTask[]) node.slots[10])[i] = (PlaybackTask) nextOrCreate(20 + i, base);
                }
                for (int i = 0; i < getIntSlot6(4, node); i++) {
                    ((PlaybackTask[]) node.slots[13])[i] = (PlaybackTask) nextOrCreate(26 + i, base);
                }
                node.slots[12] = (PlaybackTask) nextOrCreate(34, base);
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTask[]) node.slots[9])[i] = (PlaybackTask) nextOrCreate(30 + i, base);
                }
                node.slots[8] = (PlaybackTask) nextOrCreate(35, base);
                // This reads the same base as above (slots[11].slots[1]) and takes entry 33.
                node.slots[14] = (PlaybackTask) nextOrCreate(33, (PlaybackTask) ((PlaybackTask) node.slots[11]).slots[1]);
                // The previous wrapper in slots[15] is cleared before a new one is built around
                // slots[14] with the value 109. Modes 153 and 197 repeat this pattern.
                if ((PlaybackTask) node.slots[15] != null) {
                    clearSlot((PlaybackTask) node.slots[15]);
                    node.slots[15] = null;
                }
                node.slots[15] = new PlaybackTask((PlaybackTask) node.slots[14], 109);
                break;
            case 64:
                // This is the same sequence as mode 34, but it starts with resetAuxChild instead
                // of applyPending. It also stores entry 8 into slot 2 of the child in slots[9].
                resetAuxChild(node);
                part = (PlaybackTask) nextOrCreate(2, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[10]).slots[7] = part;
                other = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                CityLogic.swapEntries(other, (PlaybackTask) node.slots[10]);
                part = (PlaybackTask) nextOrCreate(8, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[9]).slots[2] = part;
                break;
            case 66:
                // The callback is entry 0 of slots[2], not of slots[4].
                callback = (Callback) nextOrCreate(0, (PlaybackTask) node.slots[2]);
                node.slots[0] = callback;
                break;
            case 69:
                resetAuxChildC(node);
                break;
            case 71:
                // The choice depends on the kind of the root's slot 19. If the kind is 5, entry 3
                // is used; otherwise entry 2. The chosen callback is then attached to entry 1.
                CityLogic.createChildren(node);
                part = (PlaybackTask) nextOrCreate(1, (PlaybackTask) node.slots[4]);
                boolean kindFive = false;
                if (getKind((PlaybackTask) CityLogic.getRootNode().slots[19]) == 5) {
                    kindFive = true;
                }
                Callback chosen = null;
                if (!kindFive) {
                    chosen = (Callback) nextOrCreate(2, (PlaybackTask) node.slots[4]);
                } else {
                    chosen = (Callback) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                }
                attachResource(chosen, part);
                break;
            case 79:
                // This is the same kind-5 test as mode 71, but the flag goes to loadHandler
                // instead of choosing an entry here.
                kindFive = false;
                if (getKind((PlaybackTask) CityLogic.getRootNode().slots[19]) == 5) {
                    kindFive = true;
                }
                loadHandler(kindFive, node);
                break;
            case 81:
                // Items are released before base (slots[10]) supplies the replacement entries.
                // Entry 27 is cast to short[], so the kinds of entries differ by index.
                CityLogic.releaseAllItems(node);
                base = (PlaybackTask) node.slots[10];
                node.slots[31] = (PlaybackTask) nextOrCreate(0, base);
                node.slots[19] = (PlaybackTask) nextOrCreate(2, base);
                node.slots[33] = (PlaybackTask) nextOrCreate(1, base);
                node.slots[22] = (PlaybackTask) nextOrCreate(4, base);
                node.slots[12] = (PlaybackTask) nextOrCreate(6, base);
                node.slots[32] = (PlaybackTask) nextOrCreate(7, base);
                node.slots[21] = (PlaybackTask) nextOrCreate(13, base);
                node.slots[14] = (PlaybackTask) nextOrCreate(24, base);
                for (int i = 0; i < 5; i++) {
                    ((PlaybackTask[]) node.slots[28])[i] = (PlaybackTask) nextOrCreate(8 + i, base);
                }
                node.slots[13] = (PlaybackTask) nextOrCreate(14, base);
                // Each pass fills three arrays with interleaved ranges. For example, i = 1 stores
                // entry 16 in slots[34], entry 19 in slots[16] and entry 22 in slots[15].
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTask[]) node.slots[34])[i] = (PlaybackTask) nextOrCreate(15 + i, base);
                    ((PlaybackTask[]) node.slots[16])[i] = (PlaybackTask) nextOrCreate(18 + i, base);
                    ((PlaybackTask[]) node.slots[15])[i] = (PlaybackTask) nextOrCreate(21 + i, base);
                }
                node.slots[11] = (PlaybackTask) nextOrCreate(25, base);
                node.slots[30] = (PlaybackTask) nextOrCreate(5, base);
                node.slots[35] = (short[]) nextOrCreate(27, base);
                node.slots[23] = (PlaybackTask) nextOrCreate(30, base);
                node.slots[24] = (PlaybackTask) nextOrCreate(29, base);
                node.slots[25] = (PlaybackTask) nextOrCreate(28, base);
                ((PlaybackTask) node.slots[20]).slots[7] = (PlaybackTask) node.slots[31];
                break;
            case 82:
                // Mode 82 only translates the child in slots[6].
                translateNode((PlaybackTask) node.slots[6]);
                break;
            case 87:
                applyPending(node);
                node.slots[11] = (PlaybackTask) nextOrCreate(1, (PlaybackTask) node.slots[4]);
                part = (PlaybackTask) nextOrCreate(2, (PlaybackTask) node.slots[4]);
                node.slots[10] = part;
                base = (PlaybackTask) nextOrCreate(4, (PlaybackTask) node.slots[4]);
                // Six strings are built. Each starts as a new PlaybackTask from entry 4 with 0. It
                // is passed to lookupSubBytes first with the " - " node and then with candidate
                // entry 5+2i, and the result is copied into slots[14][i]. For example, i = 2 uses
                // entry 9 for the text and puts entry 10 into slots[13][i].
                for (int i = 0; i < 6; i++) {
                    PlaybackTask joined = new PlaybackTask(base, 0);
                    lookupSubBytes(stringToNode(" - "), joined);
                    PlaybackTask cand = (PlaybackTask) nextOrCreate(5 + (i * 2), (PlaybackTask) node.slots[4]);
                    lookupSubBytes(cand, joined);
                    CityLogic.copyBytesInto(joined, ((PlaybackTask[]) node.slots[14])[i]);
                    ((PlaybackTask[]) node.slots[13])[i] = (PlaybackTask) nextOrCreate(5 + (i * 2) + 1, (PlaybackTask) node.slots[4]);
                }
                other = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[12]).slots[7] = other;
                PlaybackTask extra = (PlaybackTask) nextOrCreate(17, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[9]).slots[2] = extra;
                // This uses the six strings just built, slots[11] (entry 1) and slots[12], whose
                // slot 7 was set to entry 3 just above.
                attachChildren((PlaybackTask[]) node.slots[14], 6, (PlaybackTask) node.slots[11], 0, (PlaybackTask) node.slots[12]);
                break;
            case 92:
                // The base here is slot 1 of the child in slots[1].
                node.slots[3] = (PlaybackTask) nextOrCreate(0, (PlaybackTask) ((PlaybackTask) node.slots[1]).slots[1]);
                break;
            case 99:
                // Mode 99 translates slots[5] before slots[3]; mode 158 uses the reverse order.
                translateNode((PlaybackTask) node.slots[5]);
                translateNode((PlaybackTask) node.slots[3]);
                break;
            case 101:
                // Mode 201 starts with the same updateLinks call and then fetches more entries.
                updateLinks(node);
                break;
            case 104:
                // Sub-parts are initialised before slots[13] is set to entry 48.
                initSubParts(node);
                node.slots[13] = (PlaybackTask) nextOrCreate(48, (PlaybackTask) node.slots[4]);
                break;
            case 106:
                // Entry 2 goes to the child in slots[11], entry 14 to the child in slots[10], and
                // entry 3 directly into slots[12].
                applyPending(node);
                part = (PlaybackTask) nextOrCreate(2, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[11]).slots[7] = part;
                other = (PlaybackTask) nextOrCreate(14, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[10]).slots[2] = other;
                node.slots[12] = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                break;
            case 113:
                // Entry 43 is stored before entry 42. The final link points slot 7 of slots[14] at
                // entry 41, which is held in slots[12].
                CityLogic.releaseAllItems(node);
                base = (PlaybackTask) node.slots[10];
                node.slots[11] = (PlaybackTask) nextOrCreate(40, base);
                node.slots[12] = (PlaybackTask) nextOrCreate(41, base);
                node.slots[15] = (PlaybackTask) nextOrCreate(43, base);
                node.slots[13] = (PlaybackTask) nextOrCreate(42, base);
                ((PlaybackTask) node.slots[14]).slots[7] = (PlaybackTask) node.slots[12];
                break;
            case 117:
                // Entries 0 to 39 fill the array in slots[1], which must hold at least 40
                // elements. Entry 40 then goes into slots[0]. Mode 204 does the same with Tables
                // taken from slots[3].
                for (int i = 0; i < 40; i++) {
                    ((PlaybackTask[]) node.slots[1])[i] = (PlaybackTask) nextOrCreate(i, (PlaybackTask) node.slots[4]);
                }
                node.slots[0] = (PlaybackTask) nextOrCreate(40, (PlaybackTask) node.slots[4]);
                break;
            case 119:
            case 193:
                initSubParts(node);
                break;
            case 123:
                // The base here is slot 1 of the child in slots[2].
                node.slots[1] = (PlaybackTask) nextOrCreate(4, (PlaybackTask) ((PlaybackTask) node.slots[2]).slots[1]);
                break;
            case 137:
                resetAuxChildC(node);
                // Copies int slot 5 of the root's slot 24 into the node's int slot 2. For example,
                // a stored 8 is copied as 8.
                PlaybackTask rootSlot = getSlot24(CityLogic.getRootNode());
                int value = getIntSlot0(5, rootSlot);
                setIntSlot6(2, value, node);
                // The stored value is read again and value is reused as a flag: 0 when the stored
                // value is -1, otherwise 1.
                int current = getIntSlot0(5, rootSlot);
                if (current == -1) {
                    value = 0;
                } else {
                    value = 1;
                }
                // No stored value yet: fall back to 17 and store it back
                if (value == 0) {
                    // When the stored value is -1, both the node's int slot 2 and the root's int
                    // slot 5 end up as 17.
                    setIntSlot6(2, 17, node);
                    value = getIntSlot6(2, node);
                    setIntSlot(5, value, rootSlot);
                }
                break;
            case 139:
                resetAuxChildB(node);
                break;
            case 142:
                translateNode((PlaybackTask) node.slots[1]);
                break;
            case 150:
                // This follows the same pattern as mode 34, but uses entries 4, 5 and 8. The swap
                // is with the child in slots[11] rather than slots[10].
                applyPending(node);
                part = (PlaybackTask) nextOrCreate(4, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[11]).slots[7] = part;
                other = (PlaybackTask) nextOrCreate(5, (PlaybackTask) node.slots[4]);
                CityLogic.swapEntries(other, (PlaybackTask) node.slots[11]);
                part = (PlaybackTask) nextOrCreate(8, (PlaybackTask) node.slots[4]);
                ((PlaybackTask) node.slots[10]).slots[2] = part;
                break;
            case 153:
                // This runs the same neighbour update as mode 47, then rebuilds the wrapper in
                // slots[8] around slots[7].
                updateNeighbors(node);
                if ((PlaybackTask) node.slots[8] != null) {
                    clearSlot((PlaybackTask) node.slots[8]);
                    node.slots[8] = null;
                }
                node.slots[8] = new PlaybackTask((PlaybackTask) node.slots[7], 109);
                break;
            case 158:
                translateNode((PlaybackTask) node.slots[3]);
                translateNode((PlaybackTask) node.slots[5]);
                break;
            case 169:
                resetAuxChild(node);
                // In this mode, part holds the base slots[4] itself, not a fetched entry.
                part = (PlaybackTask) node.slots[4];
                node.slots[10] = (PlaybackTask) nextOrCreate(1, part);
                other = (PlaybackTask) nextOrCreate(2, part);
                ((PlaybackTask) node.slots[11]).slots[7] = other;
                break;
            case 171:
                applyPending(node);
                part = (PlaybackTask) node.slots[4];
                node.slots[15] = (PlaybackTask) nextOrCreate(1, part);
                node.slots[13] = (PlaybackTask) nextOrCreate(2, part);
                node.slots[11] = (PlaybackTask) nextOrCreate(11, part);
                node.slots[12] = (PlaybackTask) nextOrCreate(12, part);
                node.slots[18] = (PlaybackTask) nextOrCreate(13, part);
                node.slots[14] = (PlaybackTask) nextOrCreate(14, part);
                node.slots[22] = (PlaybackTask) nextOrCreate(16, part);
                node.slots[23] = (PlaybackTask) nextOrCreate(15, part);
                // Each pass stores one Table (entry 3+i) and a triple of entries 17+3i, 18+3i and
                // 19+3i. For example, i = 7 gives entries 10, 38, 39 and 40. Index 8 is filled
                // after the loop from entries 41 to 44, so all four arrays need at least nine
                // elements.
                for (int i = 0; i < 8; i++) {
                    ((Table[]) node.slots[10])[i] = (Table) nextOrCreate(3 + i, part);
                    ((PlaybackTask[]) node.slots[21])[i] = (PlaybackTask) nextOrCreate(17 + 3 * i, part);
                    ((PlaybackTask[]) node.slots[20])[i] = (PlaybackTask) nextOrCreate(17 + 3 * i + 1, part);
                    ((PlaybackTask[]) node.slots[19])[i] = (PlaybackTask) nextOrCreate(17 + 3 * i + 2, part);
                }
                ((Table[]) node.slots[10])[8] = (Table) nextOrCreate(41, part);
                ((PlaybackTask[]) node.slots[21])[8] = (PlaybackTask) nextOrCreate(42, part);
                ((PlaybackTask[]) node.slots[20])[8] = (PlaybackTask) nextOrCreate(43, part);
                ((PlaybackTask[]) node.slots[19])[8] = (PlaybackTask) nextOrCreate(44, part);
                other = (PlaybackTask) nextOrCreate(45, part);
                ((PlaybackTask) node.slots[16]).slots[7] = other;
                // All nine entries of slots[21] are passed, together with slots[15] (entry 1) and
                // slots[16], whose slot 7 was just set to entry 45.
                attachChildren((PlaybackTask[]) node.slots[21], 9, (PlaybackTask) node.slots[15], 7, (PlaybackTask) node.slots[16]);
                // Entry 47 is wrapped with the numbers 1680 and 211.
                node.slots[24] = new PlaybackTask((PlaybackTask) nextOrCreate(47, part), 1680, 211);
                break;
            case 173:
                CityLogic.releaseAllItems(node);
                base = (PlaybackTask) node.slots[10];
                node.slots[11] = (PlaybackTask) nextOrCreate(3, base);
                // Seven entries, 4 to 10, go into slots[12]. slots[10] is read again directly, but
                // it is the same node as base.
                for (int i = 0; i < 7; i++) {
                    ((PlaybackTask[]) node.slots[12])[i] = (PlaybackTask) nextOrCreate(4 + i, (PlaybackTask) node.slots[10]);
                }
                break;
            case 174:
                CityLogic.releaseAllItems(node);
                base = (PlaybackTask) node.slots[10];
                // The entry index is chosen at run time from the node's int slot 2. For example, a
                // value of 5 stores entry 5 in slots[13].
                node.slots[13] = (PlaybackTask) nextOrCreate(getIntSlot6(2, node), base);
                node.slots[14] = (PlaybackTask) nextOrCreate(1, base);
                node.slots[11] = (PlaybackTask) nextOrCreate(0, base);
                PlaybackTask target = (PlaybackTask) node.slots[12];
                PlaybackTask source = (PlaybackTask) node.slots[11];
                // This must follow the store into slots[11], so that slot 7 of slots[12] receives
                // entry 0 and not the old value.
                target.slots[7] = source;
                break;
            case 175:
                applyPending(node);
                node.slots[13] = (PlaybackTask) nextOrCreate(9, (PlaybackTask) node.slots[4]);
                // Entries 3 and 6 are both fetched before either is stored. Entry 6 goes to
                // slots[10] and entry 3 goes to slot 7 of slots[11].
                other = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[4]);
                part = (PlaybackTask) nextOrCreate(6, (PlaybackTask) node.slots[4]);
                node.slots[10] = part;
                ((PlaybackTask) node.slots[11]).slots[7] = other;
                break;
            case 178:
                // Mode 178 runs only the pool initialisation that modes 7 and 45 begin with.
                CityLogic.initPools(node);
                break;
            case 189:
                // Copy the 96x71 tile map, turning marker codes into plain tiles
                byte[] arr = (byte[]) nextOrCreate(0, (PlaybackTask) node.slots[9]);
                // The map is row-major with index = 96*row + col. For example, row 2, column 5 is
                // index 197. The source and both target arrays must hold at least 96*71 = 6816
                // elements.
                for (int row = 0; row < 71; row++) {
                    int rowOff = 96 * row;
                    for (int col = 0; col < 96; col++) {
                        int index = rowOff + col;
                        byte cell = arr[index];
                        // Codes 95 to 97 apply a tile with true and become 28. Codes 31 to 42
                        // become 28 without applyTile. Codes 98 to 100 apply a tile with false and
                        // become 43. Any other code is copied unchanged.
                        if (95 <= cell && cell <= 97) {
                            int level = getClampedLevel(cell);
                            CityLogic.applyTile(level, col, row, true, node);
                            cell = 28;
                        } else if (31 <= cell && cell <= 42) {
                            cell = 28;
                        } else if (98 <= cell && cell <= 100) {
                            int level = getClampedLevel(cell);
                            CityLogic.applyTile(level, col, row, false, node);
                            cell = 43;
                        }
                        ((byte[])node.slots[2])[index] = cell;
                        boolean allowed = CityLogic.isAllowedCode(cell);
                        ((boolean[])node.slots[1])[index] = allowed;
                    }
                }
                // After the whole map has been copied, slots[8] is passed with the root's slot 15.
                // Both slots[9] (the tile source) and slots[8] are then cleared.
                PlaybackTask root = CityLogic.getSlot15(CityLogic.getRootNode());
                updateIfNotNull((PlaybackTask) node.slots[8], root);
                node.slots[9] = null;
                node.slots[8] = null;
                break;
            case 197:
                // Every entry in this mode comes from slots[7]. The array in slots[9] must hold at
                // least 12 elements for entries 5 to 16.
                node.slots[11] = (PlaybackTask) nextOrCreate(2, (PlaybackTask) node.slots[7]);
                node.slots[8] = (PlaybackTask) nextOrCreate(3, (PlaybackTask) node.slots[7]);
                for (int i = 0; i < 12; i++) {
                    ((PlaybackTask[]) node.slots[9])[i] = (PlaybackTask) nextOrCreate(5 + i, (PlaybackTask) node.slots[7]);
                }
                node.slots[10] = (PlaybackTask) nextOrCreate(1, (PlaybackTask) node.slots[7]);
                node.slots[13] = (PlaybackTask) nextOrCreate(0, (PlaybackTask) node.slots[7]);
                // linkNode runs right after slots[13] receives entry 0. The same slots[13] is
                // later wrapped into slots[14].
                CityLogic.linkNode(node, (PlaybackTask) node.slots[13]);
                node.slots[12] = (PlaybackTask) nextOrCreate(4, (PlaybackTask) node.slots[7]);
                if ((PlaybackTask) node.slots[14] != null) {
                    clearSlot((PlaybackTask) node.slots[14]);
                    node.slots[14] = null;
                }
                node.slots[14] = new PlaybackTask((PlaybackTask) node.slots[13], 109);
                break;
            case 198:
                // Mode 198 is the only mode here that tolerates a missing child.
                if ((PlaybackTask) node.slots[1] != null) {
                    translateNode((PlaybackTask) node.slots[1]);
                }
                break;
            case 200:
                // All three children are translated before entries 1, 2, 37 and 38 are fetched
                // from slots[12].
                translateNode((PlaybackTask) node.slots[6]);
                translateNode((PlaybackTask) node.slots[10]);
                translateNode((PlaybackTask) node.slots[8]);
                base = (PlaybackTask) node.slots[12];
                node.slots[17] = (PlaybackTask) nextOrCreate(1, base);
                node.slots[13] = (PlaybackTask) nextOrCreate(2, base);
                node.slots[16] = (PlaybackTask) nextOrCreate(37, base);
                node.slots[15] = (PlaybackTask) nextOrCreate(38, base);
                break;
            case 201:
                updateLinks(node);
                base = (PlaybackTask) node.slots[10];
                node.slots[19] = (PlaybackTask) nextOrCreate(2, base);
                node.slots[25] = (PlaybackTask) nextOrCreate(3, base);
                node.slots[24] = (PlaybackTask) nextOrCreate(4, base);
                node.slots[21] = (PlaybackTask) nextOrCreate(5, base);
                // After updateLinks, entries are spread over several ranges. Entries 2 to 5 go to
                // single slots, 7 to 9 to slots[20], 13 to 21 and 22 to 30 to slots[26] and
                // slots[18], and 31 to 36 to slots[17]. For example, i = 4 in the nine-pass loop
                // stores entries 17 and 26.
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTask[]) node.slots[20])[i] = (PlaybackTask) nextOrCreate(7 + i, base);
                }
                for (int i = 0; i < 9; i++) {
                    ((PlaybackTask[]) node.slots[26])[i] = (PlaybackTask) nextOrCreate(13 + i, base);
                    ((PlaybackTask[]) node.slots[18])[i] = (PlaybackTask) nextOrCreate(22 + i, base);
                }
                for (int i = 0; i < 6; i++) {
                    ((PlaybackTask[]) node.slots[17])[i] = (PlaybackTask) nextOrCreate(31 + i, base);
                }
                node.slots[13] = (PlaybackTask) nextOrCreate(10, base);
                node.slots[14] = (PlaybackTask) nextOrCreate(11, base);
                for (int i = 0; i < 6; i++) {
                    ((PlaybackTask[]) node.slots[23])[i] = (PlaybackTask) nextOrCreate(37 + i, base);
                    ((PlaybackTask[]) node.slots[16])[i] = (PlaybackTask) nextOrCreate(43 + i, base);
                }
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTask[]) node.slots[22])[i] = (PlaybackTask) nextOrCreate(49 + i, base);
                }
                // Entry 6 is the only entry in this mode that is not stored; it is passed to
                // swapEntries with the child in slots[12].
                CityLogic.swapEntries((PlaybackTask) nextOrCreate(6, base), (PlaybackTask) node.slots[12]);
                break;
            case 204:
                for (int i = 0; i < 40; i++) {
                    ((Table[]) node.slots[1])[i] = (Table) nextOrCreate(i, (PlaybackTask) node.slots[3]);
                }
                Table table = (Table) nextOrCreate(40, (PlaybackTask) node.slots[3]);
                node.slots[0] = table;
                break;
            case 205:
                // The base here is slot 1 of the child in slots[3], and entry 12 is used as a
                // Frame.
                Frame frame = (Frame) nextOrCreate(12, (PlaybackTask) ((PlaybackTask) node.slots[3]).slots[1]);
                node.slots[2] = frame;
                break;
            case 207:
                // Entries 0 to 6 fill the array in slots[1], and entry 7 goes into slots[0].
                for (int i = 0; i < 7; i++) {
                    ((PlaybackTask[]) node.slots[1])[i] = (PlaybackTask) nextOrCreate(0 + i, (PlaybackTask) node.slots[3]);
                }
                node.slots[0] = (PlaybackTask) nextOrCreate(7, (PlaybackTask) node.slots[3]);
                break;
            case 208:
                // Mode 208 only releases items, without fetching replacements as modes 81, 113,
                // 173 and 174 do.
                CityLogic.releaseAllItems(node);
                break;
            // These three modes leave the node unchanged.
            case 166:
            case 199:
            case 210:
                break;
            default:
                // Any mode not matched above only gets its pending state applied.
                applyPending(node);
                break;
        }
    }
}
