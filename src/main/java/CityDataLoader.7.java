/*
 * Two static dispatchers keyed on CityNode.id: allocate builds what a node needs, and release
 * tears it down again. A common pattern is that allocate creates a helper with createNode(kind,
 * getSlot15(root)), storing the helper and often its slots[1] in a pair of slots. Release later
 * passes that same helper to addDelta with the current session client and nulls the pair. Some ids
 * wrap other nodes (24, 104, 116, 171), and both methods recurse into those children. For each id
 * with a dedicated allocate case, release mostly expects the slots that allocate filled, so
 * allocate must run before release on the same node.
 */
import java.util.Vector;

public final class CityDataLoader {
    /**
     * Node whose slots[4] holds a Vector of registered nodes; release for id 165 removes linked
     * nodes from it, so it must be non-null whenever such a node is released.
     */
    public static CityNode current;
    public static boolean enabled = true;
    public static Buffer cache;
    public static simcitysocieties app;
    public static Object lock;
    public static int[] offsets;
    public static int[] counts;
    public static boolean dirty;
    public static CityNode currentNode;
    public static simcitysocieties instance;
    public static boolean active;
    public static int count;

    // Releases what a node holds, chosen by the node's type id.
    public static void release(CityNode node) {
        // Each case clears only the slots it knows for that id and returns; there is no null check
        // on node, and ids without a case fall to releaseSlot.
        switch (node.id) {
            // Slot 7 is dropped before releaseResources runs, so that call no longer sees it.
            case 9:
                node.slots[7] = null;
                releaseResources(node);
                return;
            // Id 20 goes through resetChannels; allocate for 20 builds the table and layout that
            // are reset here.
            case 20:
                resetChannels(node);
                return;
            // Id 24 is a thin wrapper: both release and allocate simply forward to the node in
            // slots[1].
            case 24:
                release((CityNode) node.slots[1]);
                return;
            case 36:
                node.slots[12] = null;
                node.slots[15] = null;
                node.slots[13] = null;
                freeBuffers(node);
                return;
            case 38:
                // The node held in slot 14 is hidden before the slot itself is released.
                if (node.slots[14] != null) {
                    BoardLayout.setShown(false, (CityNode) node.slots[14]);
                }
                BoardLayout.releaseSlot(node);
                return;
            // Ids 40 and 65 hold nothing, and allocate also returns at once for them, so they
            // deliberately skip the default releaseSlot.
            case 40:
            case 65:
                return;
            case 45:
                {
                    // Only the entries are nulled; the Handler array in slot 4 stays attached at
                    // its original length.
                    for (int index = 0; index < ((Handler[]) node.slots[4]).length; index++) {
                        ((Handler[]) node.slots[4])[index] = null;
                    }
                    // The session client is read fresh from the root, matching the one allocate
                    // used for createNode(5, ...).
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    // The helper must be passed to addDelta before slot 7 is nulled, otherwise the
                    // reference needed for the handoff is lost; slot 8 held that helper's slots[1]
                    // and goes with it.
                    addDelta((CityNode) node.slots[7], sessionClient);
                    node.slots[7] = null;
                    node.slots[8] = null;
                    node.slots[9] = null;
                    node.slots[6] = null;
                    // The node is visited with null and only then detached.
                    BoardLayout.visitNode(null, node);
                    detach(node);
                    return;
                }
            case 47:
                {
                    if (node.slots[2] != null) {
                        // The optional node in slot 2 is visited with null before the slot is
                        // cleared; slot 1 is the helper from allocate's createNode(9, ...).
                        BoardLayout.visitNode(null, (CityNode) node.slots[2]);
                        node.slots[2] = null;
                    }
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[1], sessionClient);
                    node.slots[1] = null;
                    return;
                }
            // These four ids only need a visit with null; nothing else is held.
            case 48:
            case 97:
            case 155:
            case 173:
                BoardLayout.visitNode(null, node);
                return;
            case 50:
                // Slot 7 is cleared before BoardLayout.release, while slot 10 is cleared after it.
                node.slots[7] = null;
                BoardLayout.release(node);
                node.slots[10] = null;
                return;
            case 54:
                // Children are dropped from the array in slot 12, and freeBuffers undoes what
                // allocate's initLinks set up for id 54.
                for (int index = 0; index < ((CityNode[]) node.slots[12]).length; index++) {
                    ((CityNode[]) node.slots[12])[index] = null;
                }
                freeBuffers(node);
                return;
            case 55:
            case 58:
            case 130:
            case 179:
                node.slots[7] = null;
                BoardLayout.release(node);
                return;
            case 57:
                {
                    // A nested node in slot 1 is released recursively before its slot is cleared;
                    // slot 3 is the worker from allocate's createNode(30, ...).
                    if (node.slots[1] != null) {
                        release((CityNode) node.slots[1]);
                        node.slots[1] = null;
                    }
                    node.slots[2] = null;
                    node.slots[7] = null;
                    node.slots[4] = null;
                    node.slots[5] = null;
                    node.slots[6] = null;
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[3], sessionClient);
                    node.slots[3] = null;
                    return;
                }
            case 66:
                {
                    // The peer pair (slots 2 and 4) and the worker (slot 3) are handed back
                    // separately, because allocate can leave one present without the other.
                    for (int index = 0; index < ((CityNode[]) node.slots[1]).length; index++) {
                        ((CityNode[]) node.slots[1])[index] = null;
                    }
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    if (node.slots[2] != null) {
                        addDelta((CityNode) node.slots[2], sessionClient);
                        node.slots[2] = null;
                        node.slots[4] = null;
                    }
                    if (node.slots[3] != null) {
                        addDelta((CityNode) node.slots[3], sessionClient);
                        node.slots[3] = null;
                    }
                    node.slots[0] = null;
                    return;
                }
            case 68:
                node.slots[11] = null;
                node.slots[10] = null;
                BoardLayout.releaseSlot(node);
                return;
            case 69:
            case 73:
                // The widget in root slot 19 is disposed, and the instance is refreshed before the
                // node's own slot is released.
                disposeWidget((CityNode) BoardLayout.getRoot().slots[19]);
                BoardLayout.refreshNode(getInstance());
                BoardLayout.releaseSlot(node);
                return;
            case 71:
                node.slots[14] = null;
                node.slots[13] = null;
                freeBuffers(node);
                return;
            case 82:
                {
                    if (node.slots[3] != null) {
                        BoardLayout.visitNode(null, (CityNode) node.slots[3]);
                    }
                    node.slots[3] = null;
                    node.slots[2] = null;
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[1], sessionClient);
                    node.slots[1] = null;
                    return;
                }
            case 85:
                releaseExtras(node);
                BoardLayout.visitNode(null, node);
                return;
            case 90:
                // Every byte of the array in slot 2 is overwritten with the constant 102; the
                // array keeps its length.
                for (int index = 0; index < ((byte[]) node.slots[2]).length; index++) {
                    ((byte[]) node.slots[2])[index] = 102;
                }
                // Slot 8 is the helper's slots[1] cached by allocate, so its presence decides
                // whether the helper in slot 7 is handed back.
                if (node.slots[8] != null) {
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[7], sessionClient);
                    node.slots[8] = null;
                    node.slots[7] = null;
                }
                node.slots[3] = null;
                return;
            case 100:
            case 106:
            case 157:
                // After releaseResources, setShortAt writes into the root node; ids 100, 106 and
                // 157 share this, and 156 below stops at releaseResources.
                releaseResources(node);
                setShortAt(25, 6, BoardLayout.getRoot());
                return;
            case 104:
                {
                    // The three wrapped children are released in the same order that allocate
                    // allocated them (6, 10, 8) before the sender in slot 11 is handed back.
                    release((CityNode) node.slots[6]);
                    release((CityNode) node.slots[10]);
                    release((CityNode) node.slots[8]);
                    node.slots[17] = null;
                    node.slots[13] = null;
                    node.slots[14] = null;
                    node.slots[16] = null;
                    node.slots[15] = null;
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[11], sessionClient);
                    node.slots[12] = null;
                    node.slots[11] = null;
                    node.slots[9] = null;
                    // Slot 7 is not cleared here; instead the node it refers to gets its link set
                    // to null.
                    BoardLayout.setLink(null, (CityNode) node.slots[7]);
                    return;
                }
            case 113:
                // An optional sound holder in slot 8 is cleared first; BoardLayout.release2
                // handles the rest, as it does for id 148.
                if (node.slots[8] != null) {
                    clearSound((CityNode) node.slots[8]);
                    node.slots[8] = null;
                }
                BoardLayout.release2(node);
                return;
            case 116:
                // Allocate fills slot 3 with a new node of id 178, so this recursive call reaches
                // the 178 case; slot 3 is then nulled whether or not it was set.
                if (node.slots[3] != null) {
                    release((CityNode) node.slots[3]);
                }
                node.slots[3] = null;
                node.slots[5] = null;
                return;
            case 128:
                {
                    node.slots[7] = null;
                    // The arrays in slots 10, 13 and 9 keep their length, with only their entries
                    // dropped; slot 11 is the sender from allocate's createNode(19, ...).
                    for (int index = 0; index < ((CityNode[]) node.slots[10]).length; index++) {
                        ((CityNode[]) node.slots[10])[index] = null;
                    }
                    for (int index = 0; index < ((CityNode[]) node.slots[13]).length; index++) {
                        ((CityNode[]) node.slots[13])[index] = null;
                    }
                    for (int index = 0; index < ((CityNode[]) node.slots[9]).length; index++) {
                        ((CityNode[]) node.slots[9])[index] = null;
                    }
                    node.slots[8] = null;
                    node.slots[12] = null;
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[11], sessionClient);
                    node.slots[11] = null;
                    if (node.slots[15] != null) {
                        clearSound((CityNode) node.slots[15]);
                        node.slots[15] = null;
                    }
                    node.slots[14] = null;
                    return;
                }
            case 137:
                // The bound is fixed at 4, so the arrays in slots 0 and 2 must each have at least
                // four entries or an ArrayIndexOutOfBoundsException follows; entries that are null
                // are skipped individually.
                for (int index = 0; index < 4; index++) {
                    CityNode child = ((CityNode[]) node.slots[0])[index];
                    if (child != null) {
                        release(child);
                        ((CityNode[]) node.slots[0])[index] = null;
                    }
                    CityNode storageClient = ((CityNode[]) node.slots[2])[index];
                    if (storageClient != null) {
                        BoardLayout.visitNode(null, storageClient);
                        ((CityNode[]) node.slots[2])[index] = null;
                    }
                }
                return;
            case 138:
                BoardLayout.release(node);
                return;
            case 148:
                BoardLayout.release2(node);
                return;
            case 150:
                {
                    if (node.slots[19] != null) {
                        // The flag on slot 19's node is turned off only when that node's int at
                        // index 1 is positive; the slot is cleared either way.
                        if (BoardLayout.getIntAt(1, (CityNode) node.slots[19]) > 0) {
                            BoardLayout.setFlagOff(0, (CityNode) node.slots[19]);
                        }
                        node.slots[19] = null;
                    }
                    // Slot 27 is unlinked without a null test, unlike most optional slots here.
                    unlinkNode(null, (CityNode) node.slots[27]);
                    node.slots[27] = null;
                    node.slots[31] = null;
                    node.slots[33] = null;
                    node.slots[22] = null;
                    node.slots[32] = null;
                    node.slots[21] = null;
                    node.slots[13] = null;
                    for (int index = 0; index < ((CityNode[]) node.slots[34]).length; index++) {
                        ((CityNode[]) node.slots[34])[index] = null;
                    }
                    for (int index = 0; index < ((CityNode[]) node.slots[16]).length; index++) {
                        ((CityNode[]) node.slots[16])[index] = null;
                    }
                    for (int index = 0; index < ((CityNode[]) node.slots[15]).length; index++) {
                        ((CityNode[]) node.slots[15])[index] = null;
                    }
                    for (int index = 0; index < ((CityNode[]) node.slots[28]).length; index++) {
                        ((CityNode[]) node.slots[28])[index] = null;
                    }
                    node.slots[23] = null;
                    node.slots[24] = null;
                    node.slots[25] = null;
                    if (node.slots[29] != null) {
                        clearSound((CityNode) node.slots[29]);
                        node.slots[29] = null;
                    }
                    node.slots[35] = null;
                    node.slots[30] = null;
                    if (node.slots[12] != null) {
                        setLayout((Handler) null, (CityNode) node.slots[12]);
                        node.slots[12] = null;
                    }
                    node.slots[14] = null;
                    // Slots 17 and 18 are the helper pair from allocate's createNode(7, ...), and
                    // freeBuffers undoes the initLinks call that allocate also makes for id 150.
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[17], sessionClient);
                    node.slots[18] = null;
                    node.slots[17] = null;
                    freeBuffers(node);
                    return;
                }
            case 156:
                releaseResources(node);
                return;
            case 164:
                {
                    if (node.slots[13] != null) {
                        // The node is deactivated only when the linked node in slot 13 can be
                        // evaluated and slot 14 reports ready; slot 13 is then detached, released
                        // and visited, in that order.
                        if (canEvaluate((CityNode) node.slots[13]) && BoardLayout.isReady2((CityNode) node.slots[14])) {
                            BoardLayout.setActive(false, node);
                        }
                        detach((CityNode) node.slots[13]);
                        release((CityNode) node.slots[13]);
                        BoardLayout.visitNode(null, (CityNode) node.slots[13]);
                    }
                    BoardLayout.releaseAux(node);
                    if (node.slots[10] != null) {
                        // Slots 10 and 17 are each removed from this node's children before being
                        // released, so they are not released while still attached.
                        BoardLayout.removeChild((CityNode) node.slots[10], node);
                        BoardLayout.releaseNode((CityNode) node.slots[10]);
                        node.slots[10] = null;
                    }
                    if (node.slots[17] != null) {
                        BoardLayout.removeChild((CityNode) node.slots[17], node);
                        BoardLayout.releaseNode((CityNode) node.slots[17]);
                        node.slots[17] = null;
                    }
                    BoardLayout.releaseResource(false, node);
                    BoardLayout.releaseNode((CityNode) node.slots[15]);
                    BoardLayout.releaseNode((CityNode) node.slots[11]);
                    // The info node under the root's slot 19 widget keeps the log that allocate's
                    // case 164 created in its slot 0; clearing it here lets the next allocate
                    // create a new one.
                    CityNode state = (CityNode) BoardLayout.getRoot().slots[19];
                    disposeWidget(state);
                    CityNode info = (CityNode) state.slots[1];
                    if (info.slots[0] != null) {
                        CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                        addDelta((CityNode) info.slots[0], sessionClient);
                        info.slots[0] = null;
                    }
                    BoardLayout.refreshNode(getInstance());
                    node.slots[7] = null;
                    releaseResources(node);
                    return;
                }
            case 165:
                // A linked node is removed from the shared Vector and keeps slot 4, while an
                // unlinked node has slot 4 nulled; mode is reset to 0 in both branches.
                if (BoardLayout.hasLinkedNode(node)) {
                    ((Vector) current.slots[4]).removeElement(node);
                    node.mode = 0;
                    return;
                }
                node.slots[4] = null;
                node.mode = 0;
                return;
            case 171:
                release((CityNode) node.slots[6]);
                return;
            case 172:
                freeBuffers(node);
                return;
            case 174:
                {
                    // Slots 6 and 7 are the helper pair from allocate's createNode(25, ...); slot
                    // 6 is handed back before either is nulled.
                    node.slots[11] = null;
                    node.slots[8] = null;
                    node.slots[12] = null;
                    if (node.slots[14] != null) {
                        clearSound((CityNode) node.slots[14]);
                        node.slots[14] = null;
                    }
                    if (node.slots[13] != null) {
                        BoardLayout.visitNode(null, (CityNode) node.slots[13]);
                        node.slots[13] = null;
                    }
                    for (int index = 0; index < ((CityNode[]) node.slots[9]).length; index++) {
                        ((CityNode[]) node.slots[9])[index] = null;
                    }
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[6], sessionClient);
                    node.slots[7] = null;
                    node.slots[6] = null;
                    return;
                }
            case 176:
                {
                    // The helper in slot 2 comes from createNode(4, ...), and slot 3 cached its
                    // slots[1].
                    for (int index = 0; index < ((CityNode[]) node.slots[1]).length; index++) {
                        ((CityNode[]) node.slots[1])[index] = null;
                    }
                    node.slots[0] = null;
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[2], sessionClient);
                    node.slots[3] = null;
                    node.slots[2] = null;
                    return;
                }
            case 178:
                {
                    node.slots[0] = null;
                    // Entries of the PlayHistoryList array are dropped, then the helper pair in
                    // slots 2 and 3 from createNode(7, ...) is released.
                    for (int index = 0; index < ((PlayHistoryList[]) node.slots[1]).length; index++) {
                        ((PlayHistoryList[]) node.slots[1])[index] = null;
                    }
                    node.slots[4] = null;
                    CityNode sessionClient = getSlot15(BoardLayout.getRoot());
                    addDelta((CityNode) node.slots[2], sessionClient);
                    node.slots[2] = null;
                    node.slots[3] = null;
                    return;
                }
            default:
                // Unlisted ids, including 28 and 31 which have allocate cases, are released
                // through releaseSlot.
                BoardLayout.releaseSlot(node);
                return;
        }
    }

    // Allocates what a node needs, chosen by the node's type id.
    public static void allocate(CityNode node) {
        // Each case sets up the slots that the matching release case later clears; unlisted ids
        // get table, layout and loader registration.
        switch (node.id) {
            case 9:
                prepareResources(node);
                return;
            case 20:
                initTable(node);
                // Frame index 4 skips ensureLayout, the same test that the default case applies.
                if (BoardLayout.getFrameIndex(node) != 4) {
                    BoardLayout.ensureLayout(node);
                }
                return;
            case 24:
                allocate((CityNode) node.slots[1]);
                return;
            case 28:
                // Each of slots 0 to 2 is allocated only when present, not already linked and not
                // yet evaluable; slot 3 is registered unconditionally.
                if (node.slots[0] != null && !BoardLayout.hasLinkedNode((CityNode) node.slots[0]) && !canEvaluate((CityNode) node.slots[0])) {
                    allocate((CityNode) node.slots[0]);
                }
                if (node.slots[1] != null && !BoardLayout.hasLinkedNode((CityNode) node.slots[1]) && !canEvaluate((CityNode) node.slots[1])) {
                    allocate((CityNode) node.slots[1]);
                }
                if (node.slots[2] != null && !BoardLayout.hasLinkedNode((CityNode) node.slots[2]) && !canEvaluate((CityNode) node.slots[2])) {
                    allocate((CityNode) node.slots[2]);
                }
                registerItem((CityNode) node.slots[3]);
                return;
            case 31:
                {
                    // This fills only slot 0; release has no id 31 case, so that slot is left to
                    // releaseSlot.
                    CityNode child = createNode(0, getSlot15(BoardLayout.getRoot()));
                    node.slots[0] = child;
                    return;
                }
            case 36:
            case 54:
            case 71:
            case 172:
                // Ids 36, 54, 71 and 172 only set up links, and their release paths end in
                // freeBuffers.
                BoardLayout.initLinks(node);
                return;
            case 40:
            case 65:
                return;
            case 45:
                {
                    CityNode child = createNode(5, getSlot15(BoardLayout.getRoot()));
                    node.slots[7] = child;
                    // Slot 8 caches slots[1] of the new helper, read through slot 7 after that
                    // slot is set, so release can hand back the pair.
                    node.slots[8] = (CityNode) ((CityNode) node.slots[7]).slots[1];
                    return;
                }
            case 47:
                {
                    CityNode child = createNode(9, getSlot15(BoardLayout.getRoot()));
                    node.slots[1] = child;
                    return;
                }
            case 57:
                {
                    CityNode worker = createNode(30, getSlot15(BoardLayout.getRoot()));
                    node.slots[3] = worker;
                    return;
                }
            case 66:
                {
                    CityNode sender = getSlot15(BoardLayout.getRoot());
                    // The peer is created only when slot 2 is empty, so a second allocate keeps
                    // it. The worker is always replaced: with two calls, the first creates the
                    // peer and worker A, and the second hands A to addDelta and stores a new
                    // worker B from createNode(33, ...).
                    if (node.slots[2] == null) {
                        CityNode peer = createNode(6, sender);
                        node.slots[2] = peer;
                        node.slots[4] = (CityNode) ((CityNode) node.slots[2]).slots[1];
                    }
                    if (node.slots[3] != null) {
                        addDelta((CityNode) node.slots[3], sender);
                    }
                    CityNode worker = createNode(33, sender);
                    node.slots[3] = worker;
                    return;
                }
            case 82:
                {
                    CityNode child = createNode(21, getSlot15(BoardLayout.getRoot()));
                    node.slots[1] = child;
                    return;
                }
            case 90:
                {
                    CityNode child = createNode(8, getSlot15(BoardLayout.getRoot()));
                    node.slots[7] = child;
                    node.slots[8] = (CityNode) ((CityNode) node.slots[7]).slots[1];
                    return;
                }
            case 100:
                {
                    initTable(node);
                    // The logger is created once in the shared info node's slot 1; release for id
                    // 100 does not clear it, so later allocations reuse it.
                    CityNode info = (CityNode) ((CityNode) BoardLayout.getRoot().slots[19]).slots[1];
                    if (info.slots[1] == null) {
                        CityNode logger = createNode(1, getSlot15(BoardLayout.getRoot()));
                        info.slots[1] = logger;
                    }
                    return;
                }
            case 104:
                {
                    // The wrapped children are allocated in the same order as release uses; the
                    // sender in slot 11 and its slots[1] in slot 12 are stored after them.
                    allocate((CityNode) node.slots[6]);
                    allocate((CityNode) node.slots[10]);
                    allocate((CityNode) node.slots[8]);
                    CityNode sender = createNode(19, getSlot15(BoardLayout.getRoot()));
                    node.slots[11] = sender;
                    node.slots[12] = (CityNode) ((CityNode) node.slots[11]).slots[1];
                    return;
                }
            case 106:
            case 156:
            case 157:
                initTable(node);
                return;
            case 113:
            case 148:
                {
                    // Ids 113 and 148 both store a new helper from createNode(20, ...) in slot 2.
                    CityNode sessionHandler = createNode(20, getSlot15(BoardLayout.getRoot()));
                    node.slots[2] = sessionHandler;
                    return;
                }
            case 116:
                {
                    // The wrapped node is built with id 178 and allocated at once, which runs case
                    // 178 and fills its slots 2 and 3.
                    CityNode sessionHandler = new CityNode(178);
                    node.slots[3] = sessionHandler;
                    allocate((CityNode) node.slots[3]);
                    return;
                }
            case 128:
                {
                    CityNode sender = createNode(19, getSlot15(BoardLayout.getRoot()));
                    node.slots[11] = sender;
                    return;
                }
            case 150:
                {
                    BoardLayout.initLinks(node);
                    CityNode child = createNode(7, getSlot15(BoardLayout.getRoot()));
                    node.slots[17] = child;
                    node.slots[18] = (CityNode) ((CityNode) node.slots[17]).slots[1];
                    return;
                }
            case 164:
                {
                    CityNode root = BoardLayout.getRoot();
                    // Setup order: activate the root's loader child, allocate the track unless it
                    // is ready, and create the shared log once if info slot 0 is empty.
                    activate(BoardLayout.getChild22(root));
                    CityNode track = getSlot16(root);
                    if (!BoardLayout.isReady2(track)) {
                        allocate(track);
                    }
                    CityNode info = (CityNode) ((CityNode) root.slots[19]).slots[1];
                    if (info.slots[0] == null) {
                        CityNode log = createNode(3, getSlot15(BoardLayout.getRoot()));
                        info.slots[0] = log;
                    }
                    allocate((CityNode) node.slots[13]);
                    CityNode linked = (CityNode) node.slots[13];
                    // The node in slot 13 is allocated first, then given the root's snapshot index
                    // and a back-reference to this node in its slot 5.
                    setIndex(BoardLayout.getSnapshotIndex(root), linked);
                    ((CityNode) node.slots[13]).slots[5] = node;
                    // Writing on slot 11 is finished before prepareResources runs as the last
                    // step.
                    BoardLayout.finishWrite((CityNode) node.slots[11]);
                    prepareResources(node);
                    return;
                }
            case 171:
                allocate((CityNode) node.slots[6]);
                return;
            case 174:
                {
                    // Slot 7 caches slots[1] of the helper from createNode(25, ...), the pair
                    // release hands back together.
                    CityNode agent = createNode(25, getSlot15(BoardLayout.getRoot()));
                    node.slots[6] = agent;
                    node.slots[7] = (CityNode) ((CityNode) node.slots[6]).slots[1];
                    return;
                }
            case 176:
                {
                    // Same pairing with createNode(4, ...) for id 176, stored in slots 2 and 3.
                    CityNode agent = createNode(4, getSlot15(BoardLayout.getRoot()));
                    node.slots[2] = agent;
                    node.slots[3] = (CityNode) ((CityNode) node.slots[2]).slots[1];
                    return;
                }
            case 178:
                {
                    // Same pairing with createNode(7, ...) for id 178, which case 116 reaches
                    // through its wrapped node.
                    CityNode agent = createNode(7, getSlot15(BoardLayout.getRoot()));
                    node.slots[2] = agent;
                    node.slots[3] = (CityNode) ((CityNode) node.slots[2]).slots[1];
                    return;
                }
            default:
                {
                    // The same table and layout steps as case 20, followed by the loader step
                    // below.
                    initTable(node);
                    if (BoardLayout.getFrameIndex(node) != 4) {
                        BoardLayout.ensureLayout(node);
                    }
                    CityNode loaderSlot = BoardLayout.getChild22(BoardLayout.getRoot());
                    // Only a node with nonzero flags touches the loader, and only when the loader
                    // has no active media; its size is then set to 1 and the node in its slots[4]
                    // is registered.
                    if (node.flags != 0 && !BoardLayout.hasActiveMedia(loaderSlot)) {
                        loaderSlot.size = 1;
                        registerItem((CityNode) loaderSlot.slots[4]);
                    }
                    return;
                }
        }
    }
}
