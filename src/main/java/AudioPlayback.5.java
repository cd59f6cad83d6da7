/*
 * Tears down a Node according to its integer kind. release reads node.kind, picks one branch,
 * nulls the slots that branch knows about, and hands bitmaps, children and sub-objects to helper
 * calls such as v_unloadBitmap, releaseChild, releaseBase, freeResources and methods on GameState.
 * Several branches call release again on nodes held in slots, so a tree of nodes is walked depth
 * first from the node passed in. Branches that unload a bitmap first fetch the cache with
 * getBitmapCache(GameState.current()) and pass it along with the bitmap node. Nothing follows the
 * switch, so break and return end the call the same way.
 */
import java.util.Vector;

/**
 * Declared final and holding only static code, so it is used without instances.
 */
public final class AudioPlayback {

    // Releases what a node holds, according to its kind.
    public static void release(Node node) {
        // node.kind is read at once, so node must be non-null before any branch runs.
        switch (node.kind) {
            // These three kinds share one path: freeResources runs first, then setIntAt6 is called
            // with fixed arguments on the current game state.
            case 107: case 157: case 187:
                freeResources(node);
                setIntAt6(25, 6, GameState.current());
                break;
            case 108:
                freeResources(node);
                break;
            // Slot 7 is cleared before freeResources runs, so that call no longer finds it in the
            // node.
            case 179:
                node.slots[7] = null;
                freeResources(node);
                break;
            // These kinds drop slot 7 and detach the node from GameState without calling
            // freeResources; kind 78 below does the same and also clears slot 10.
            case 122: case 75: case 67: case 84:
                node.slots[7] = null;
                GameState.detach(node);
                break;
            case 78: // Same as above but also releases slot[10]
                node.slots[7] = null;
                GameState.detach(node);
                node.slots[10] = null;
                break;
            case 28:
                {
                    // The child in slot 1 is released recursively before the slot is cleared, so
                    // the child's own kind-specific branch runs while it is still reachable.
                    if ((Node) node.slots[1] != null) {
                        release((Node) node.slots[1]);
                        node.slots[1] = null;
                    }
                    node.slots[2] = null;
                    node.slots[7] = null;
                    node.slots[4] = null;
                    node.slots[5] = null;
                    node.slots[6] = null;
                    // The bitmap node in slot 3 is read for unloading before slot 3 is nulled;
                    // swapping these steps would hand null to v_unloadBitmap.
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[3], cache);
                    node.slots[3] = null;
                    return;
                }
            // Kind 50 hands the whole node to GameState.releasePanel and clears no slots here.
            case 50:
                GameState.releasePanel(node);
                break;
            // Slots 13 and 10 are cleared and the slot 9 bitmap is unloaded before releaseChild
            // handles the rest; slot 9 itself stays set.
            case 17:
                {
                    node.slots[13] = null;
                    node.slots[10] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[9], cache);
                    releaseChild(node);
                    break;
                }
            case 133:
                {
                    // A non-null slot 2 is passed to propagate with a null first argument and then
                    // dropped; slot 1 is unloaded whether or not slot 2 was present.
                    if ((Node) node.slots[2] != null) {
                        propagate(null, (Node) node.slots[2]);
                        node.slots[2] = null;
                    }
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[1], cache);
                    node.slots[1] = null;
                    return;
                }
            case 158:
                {
                    // Slots 6, 10 and 8 go through release with no null check, so for this kind
                    // each must hold a node; they are released before the other slots are cleared.
                    release((Node) node.slots[6]);
                    release((Node) node.slots[10]);
                    release((Node) node.slots[8]);
                    node.slots[17] = null;
                    node.slots[13] = null;
                    node.slots[14] = null;
                    node.slots[16] = null;
                    node.slots[15] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[11], cache);
                    node.slots[12] = null;
                    node.slots[11] = null;
                    node.slots[9] = null;
                    // Slot 7 is never nulled in this branch; it is read for removeFromGroup as the
                    // last step.
                    GameState.removeFromGroup(null, (Node) node.slots[7]);
                    return;
                }
            // Slot 8 is disposed through GameState only when present, then releaseBuffers works on
            // the node itself; kind 136 skips the slot 8 step.
            case 31:
                if ((Node) node.slots[8] != null) {
                    GameState.dispose((Node) node.slots[8]);
                    node.slots[8] = null;
                }
                releaseBuffers(node);
                break;
            // Follows the kind 17 pattern without a bitmap: two slots are cleared and releaseChild
            // does the rest.
            case 26:
                node.slots[11] = null;
                node.slots[10] = null;
                releaseChild(node);
                break;
            // Kinds 32, 54, 70, 124, 141, 180 and 199 all end in releaseBase, each after clearing
            // its own set of slots.
            case 32:
                node.slots[12] = null;
                node.slots[15] = null;
                node.slots[13] = null;
                releaseBase(node);
                return;
            // Kind 42 only detaches; unlike kinds 122, 75, 67 and 84, it leaves slot 7 as it is.
            case 42:
                GameState.detach(node);
                return;
            case 136:
                releaseBuffers(node);
                break;
            case 138:
                // Slot 0 must hold a node: its parent is set to null and its slot 8 cleared, while
                // the outer node drops slot 1 and keeps slot 0.
                Node subNode = (Node) node.slots[0];
                setParent(null, subNode);
                subNode.slots[8] = null;
                node.slots[1] = null;
                break;
            case 139:
                {
                    // One cache lookup serves both unloads, slot 3 first and slot 2 last; flag is
                    // set to 2 between them rather than cleared to 0.
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[3], cache);
                    node.slots[4] = null;
                    node.slots[3] = null;
                    node.flag = 2;
                    node.slots[1] = null;
                    v_unloadBitmap((Node) node.slots[2], cache);
                    node.slots[2] = null;
                    return;
                }
            case 41:
                {
                    node.slots[0] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[1], cache);
                    node.slots[1] = null;
                    node.slots[2] = null;
                    break;
                }
            // Slot 1 is passed to releaseBuffer, not releaseBuffers, and no slot of the node is
            // cleared.
            case 200:
                releaseBuffer((Node) node.slots[1]);
                break;
            // These kinds end in releaseResources directly; kinds 171 and 182 reach the same call
            // after their own steps.
            case 13: case 95: case 45:
                releaseResources(node);
                break;
            case 37:
                // Both branches reset flag to 0. They differ only in whether the node is removed
                // from the shared Vector in GameState.globals slot 4 or the node's own slot 4 is
                // cleared; Vector.removeElement drops the first equal entry and leaves the Vector
                // unchanged if the node is absent.
                if (hasActiveDescendant(node)) {
                    ((Vector) GameState.globals.slots[4]).removeElement(node);
                    node.flag = 0;
                } else {
                    node.slots[4] = null;
                    node.flag = 0;
                }
                break;
            case 54:
                // Each entry of the array in slot 12 is nulled but the array itself stays in the
                // slot; the slot must hold an array, and a zero-length one skips the loop.
                for (int i = 0; i < ((Node[]) node.slots[12]).length; i++) {
                    ((Node[]) node.slots[12])[i] = null;
                }
                releaseBase(node);
                break;
            case 161:
                {
                    node.slots[0] = null;
                    // Cells in slot 1 are cleared one by one before the slot 2 bitmap is unloaded;
                    // slot 1 keeps its emptied array.
                    for (int i = 0; i < ((Cell[]) node.slots[1]).length; i++) {
                        ((Cell[]) node.slots[1])[i] = null;
                    }
                    node.slots[4] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[2], cache);
                    node.slots[2] = null;
                    node.slots[3] = null;
                    break;
                }
            case 76:
                {
                    for (int i = 0; i < ((Node[]) node.slots[1]).length; i++) {
                        ((Node[]) node.slots[1])[i] = null;
                    }
                    Node cache = getBitmapCache(GameState.current());
                    // The cache is fetched even if neither bitmap is present; slot 4 is cleared
                    // only together with the slot 2 bitmap, so a node without slot 2 keeps its
                    // slot 4.
                    if ((Node) node.slots[2] != null) {
                        v_unloadBitmap((Node) node.slots[2], cache);
                        node.slots[2] = null;
                        node.slots[4] = null;
                    }
                    if ((Node) node.slots[3] != null) {
                        v_unloadBitmap((Node) node.slots[3], cache);
                        node.slots[3] = null;
                    }
                    node.slots[0] = null;
                    return;
                }
            case 81: case 145:
                // The overlay of the current state is activated and the default node restored
                // before releaseChild runs; kind 143 ends with the same two calls before
                // freeResources.
                GameState.activate(getOverlay(GameState.current()));
                GameState.restore(defaultNode());
                releaseChild(node);
                return;
            case 82:
                {
                    for (int i = 0; i < ((Element[]) node.slots[4]).length; i++) {
                        ((Element[]) node.slots[4])[i] = null;
                    }
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[7], cache);
                    node.slots[7] = null;
                    node.slots[8] = null;
                    node.slots[9] = null;
                    node.slots[6] = null;
                    // Once the slots are cleared, the node itself goes first to propagate with
                    // null and then to deactivate, in that order.
                    propagate(null, node);
                    deactivate(node);
                    return;
                }
            // These kinds, and kind 195, only pass the node itself to propagate with a null first
            // argument; kind 115 unregisters it first.
            case 142: case 206: case 94:
                propagate(null, node);
                return;
            case 115:
                GameState.unregister(node);
                propagate(null, node);
                return;
            // Both child slots are released without null checks, so each must hold a node for this
            // kind.
            case 117:
                release((Node) node.slots[1]);
                release((Node) node.slots[3]);
                return;
            // Unlike kind 117, each child here is checked for null first; slot 6 is cleared
            // although it is never released.
            case 120:
                if ((Node) node.slots[3] != null) {
                    release((Node) node.slots[3]);
                }
                if ((Node) node.slots[5] != null) {
                    release((Node) node.slots[5]);
                }
                node.slots[3] = null;
                node.slots[5] = null;
                node.slots[6] = null;
                return;
            case 124: case 199:
                releaseBase(node);
                return;
            case 70:
                // The loops use fixed sizes. Slots 26 and 18 use j*3+i, which reaches 8 at j=2,
                // i=2, so each needs at least 9 entries. Slots 17, 23 and 16 use j*2+i, which
                // reaches 5, so each needs at least 6. Slots 20 and 22 need at least 3.
                for (int i = 0; i < 3; i++) {
                    ((Node[]) node.slots[20])[i] = null;
                }
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < 3; i++) {
                        ((Node[]) node.slots[26])[j * 3 + i] = null;
                        ((Node[]) node.slots[18])[j * 3 + i] = null;
                    }
                    for (int i = 0; i < 2; i++) {
                        ((Node[]) node.slots[17])[j * 2 + i] = null;
                    }
                    for (int i = 0; i < 2; i++) {
                        ((Node[]) node.slots[23])[j * 2 + i] = null;
                        ((Node[]) node.slots[16])[j * 2 + i] = null;
                    }
                    ((Node[]) node.slots[22])[j] = null;
                }
                node.slots[13] = null;
                node.slots[14] = null;
                node.slots[21] = null;
                node.slots[19] = null;
                node.slots[25] = null;
                node.slots[24] = null;
                releaseBase(node);
                return;
            case 105:
                // Four parallel arrays are cleared at indices 0 through 8, so each needs at least
                // nine entries; slot 16 must then hold a node, since its slot 7 is cleared through
                // it.
                for (int i = 0; i < 9; i++) {
                    ((Cell[]) node.slots[10])[i] = null;
                    ((Node[]) node.slots[21])[i] = null;
                    ((Node[]) node.slots[20])[i] = null;
                    ((Node[]) node.slots[19])[i] = null;
                }
                ((Node) node.slots[16]).slots[7] = null;
                node.slots[13] = null;
                node.slots[11] = null;
                node.slots[12] = null;
                node.slots[18] = null;
                // Slot 24 is disposed only when present, the same guard used for the disposed
                // slots of kinds 31, 46, 168 and 180.
                if ((Node) node.slots[24] != null) {
                    GameState.dispose((Node) node.slots[24]);
                    node.slots[24] = null;
                }
                node.slots[23] = null;
                node.slots[22] = null;
                node.slots[14] = null;
                node.slots[15] = null;
                releaseChild(node);
                return;
            case 141:
                node.slots[14] = null;
                node.slots[13] = null;
                releaseBase(node);
                return;
            case 143:
                {
                    // Slot 13 is deactivated, released and then propagated, but the slot itself is
                    // left set.
                    if ((Node) node.slots[13] != null) {
                        // The focus test runs before deactivate and release, so it sees slot 13 as
                        // it was; focus is cleared only when slot 13 is active and slot 14 is
                        // selected.
                        if (isActive((Node) node.slots[13]) && GameState.isSelected((Node) node.slots[14])) {
                            GameState.setFocus(false, node);
                        }
                        deactivate((Node) node.slots[13]);
                        release((Node) node.slots[13]);
                        propagate(null, (Node) node.slots[13]);
                    }
                    // Slots 10 and 18 are unlinked from the node, cleared and dropped; slot 15
                    // further down is unlinked and dropped but not passed to clear.
                    releaseControls(node);
                    if ((Node) node.slots[10] != null) {
                        unlink((Node) node.slots[10], node);
                        clear((Node) node.slots[10]);
                        node.slots[10] = null;
                    }
                    if ((Node) node.slots[18] != null) {
                        unlink((Node) node.slots[18], node);
                        clear((Node) node.slots[18]);
                        node.slots[18] = null;
                    }
                    GameState.setActive(false, node);
                    // Slots 16 and 11 go to clear with no null check and are not dropped
                    // afterwards.
                    clear((Node) node.slots[16]);
                    if ((Node) node.slots[15] != null) {
                        unlink((Node) node.slots[15], node);
                        node.slots[15] = null;
                    }
                    clear((Node) node.slots[11]);
                    node.slots[19] = null;
                    Node overlay = getOverlay(GameState.current());
                    GameState.activate(overlay);
                    // The overlay's slot 1 must hold a node; its slot 0 bitmap is unloaded and
                    // dropped only if present, between activate and restore.
                    Node overlayChild = (Node) overlay.slots[1];
                    if ((Node) overlayChild.slots[0] != null) {
                        Node cache = getBitmapCache(GameState.current());
                        v_unloadBitmap((Node) overlayChild.slots[0], cache);
                        overlayChild.slots[0] = null;
                    }
                    GameState.restore(defaultNode());
                    node.slots[7] = null;
                    freeResources(node);
                    return;
                }
            case 148:
                // Exactly four entries of slots 0 and 2 are visited. Entries in slot 0 are
                // released recursively and entries in slot 2 are propagated, and each entry is set
                // to null only after its call.
                for (int i = 0; i < 4; i++) {
                    Node child = ((Node[]) node.slots[0])[i];
                    if (child != null) {
                        release(child);
                        ((Node[]) node.slots[0])[i] = null;
                    }
                    Node other = ((Node[]) node.slots[2])[i];
                    if (other != null) {
                        propagate(null, other);
                        ((Node[]) node.slots[2])[i] = null;
                    }
                }
                return;
            case 168:
                {
                    node.slots[7] = null;
                    for (int i = 0; i < ((Node[]) node.slots[10]).length; i++) {
                        ((Node[]) node.slots[10])[i] = null;
                    }
                    for (int i = 0; i < ((Node[]) node.slots[13]).length; i++) {
                        ((Node[]) node.slots[13])[i] = null;
                    }
                    for (int i = 0; i < ((Node[]) node.slots[9]).length; i++) {
                        ((Node[]) node.slots[9])[i] = null;
                    }
                    node.slots[8] = null;
                    node.slots[12] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[11], cache);
                    node.slots[11] = null;
                    if ((Node) node.slots[15] != null) {
                        GameState.dispose((Node) node.slots[15]);
                        node.slots[15] = null;
                    }
                    node.slots[14] = null;
                    return;
                }
            case 171:
                // The length from getLength is narrowed to short before update receives it, so
                // only values within the short range pass through unchanged.
                if ((Node) node.slots[16] != null) {
                    GameState.update(getStart((Node) node.slots[16]), (short) (GameState.getLength((Node) node.slots[16]) - 0), (Node) node.slots[16]);
                }
                // Eight cells of slot 20 and one cell of slot 19 are cleared by fixed counts, not
                // by array length.
                for (int i = 0; i < 8; i++) {
                    ((Cell[]) node.slots[20])[i] = null;
                }
                for (int i = 0; i < 1; i++) {
                    ((Cell[]) node.slots[19])[i] = null;
                }
                node.slots[21] = null;
                node.slots[22] = null;
                releaseResources(node);
                return;
            case 172:
                // Every byte of the array in slot 2 is overwritten with 102 rather than cleared;
                // the array stays in the slot, and an empty array skips the loop.
                for (int i = 0; i < ((byte[]) node.slots[2]).length; i++) {
                    ((byte[]) node.slots[2])[i] = 102;
                }
                // Whether slot 9 is set decides if the slot 8 bitmap is unloaded; slots 8 and 9
                // are dropped together, and slot 3 is dropped in either case.
                if ((Node) node.slots[9] != null) {
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[8], cache);
                    node.slots[9] = null;
                    node.slots[8] = null;
                }
                node.slots[3] = null;
                return;
            case 173:
                {
                    if ((Node) node.slots[3] != null) {
                        propagate(null, (Node) node.slots[3]);
                    }
                    node.slots[3] = null;
                    node.slots[2] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[1], cache);
                    node.slots[1] = null;
                    return;
                }
            case 180:
                {
                    if ((Node) node.slots[19] != null) {
                        // reset runs only when count(1, ...) on slot 19 is positive, but slot 19
                        // is dropped whenever it was present.
                        if (GameState.count(1, (Node) node.slots[19]) > 0) {
                            reset(0, (Node) node.slots[19]);
                        }
                        node.slots[19] = null;
                    }
                    // Slot 27 goes to setParent without a null check before it is dropped.
                    setParent(null, (Node) node.slots[27]);
                    node.slots[27] = null;
                    node.slots[31] = null;
                    node.slots[33] = null;
                    node.slots[22] = null;
                    node.slots[32] = null;
                    node.slots[21] = null;
                    node.slots[13] = null;
                    for (int i = 0; i < ((Node[]) node.slots[34]).length; i++) {
                        ((Node[]) node.slots[34])[i] = null;
                    }
                    for (int i = 0; i < ((Node[]) node.slots[16]).length; i++) {
                        ((Node[]) node.slots[16])[i] = null;
                    }
                    for (int i = 0; i < ((Node[]) node.slots[15]).length; i++) {
                        ((Node[]) node.slots[15])[i] = null;
                    }
                    for (int i = 0; i < ((Node[]) node.slots[28]).length; i++) {
                        ((Node[]) node.slots[28])[i] = null;
                    }
                    node.slots[23] = null;
                    node.slots[24] = null;
                    node.slots[25] = null;
                    if ((Node) node.slots[29] != null) {
                        GameState.dispose((Node) node.slots[29]);
                        node.slots[29] = null;
                    }
                    node.slots[35] = null;
                    node.slots[30] = null;
                    if ((Node) node.slots[12] != null) {
                        // The cast to Element picks which unlink overload receives the null.
                        unlink((Element) null, (Node) node.slots[12]);
                        node.slots[12] = null;
                    }
                    node.slots[14] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[17], cache);
                    node.slots[18] = null;
                    node.slots[17] = null;
                    releaseBase(node);
                    return;
                }
            // The slot 21 node is propagated and dropped before releaseResources handles the node
            // itself.
            case 182:
                if ((Node) node.slots[21] != null) {
                    propagate(null, (Node) node.slots[21]);
                    node.slots[21] = null;
                }
                node.slots[20] = null;
                releaseResources(node);
                return;
            // setVisible(false, ...) is applied to slot 14 only when present; releaseChild runs
            // either way.
            case 188:
                if ((Node) node.slots[14] != null) {
                    setVisible(false, (Node) node.slots[14]);
                }
                releaseChild(node);
                return;
            case 204:
                {
                    // Slot 1's entries are cleared first, and slot 3 is dropped together with the
                    // slot 2 bitmap.
                    for (int i = 0; i < ((Node[]) node.slots[1]).length; i++) {
                        ((Node[]) node.slots[1])[i] = null;
                    }
                    node.slots[0] = null;
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[2], cache);
                    node.slots[3] = null;
                    node.slots[2] = null;
                    return;
                }
            // Disposal of slot 14 and propagation of slot 13 each have a null check; the slot 9
            // array is emptied in place and the slot 6 bitmap is unloaded last.
            case 46:
                {
                    node.slots[11] = null;
                    node.slots[8] = null;
                    node.slots[12] = null;
                    if ((Node) node.slots[14] != null) {
                        GameState.dispose((Node) node.slots[14]);
                        node.slots[14] = null;
                    }
                    if ((Node) node.slots[13] != null) {
                        propagate(null, (Node) node.slots[13]);
                        node.slots[13] = null;
                    }
                    for (int i = 0; i < ((Node[]) node.slots[9]).length; i++) {
                        ((Node[]) node.slots[9])[i] = null;
                    }
                    Node cache = getBitmapCache(GameState.current());
                    v_unloadBitmap((Node) node.slots[6], cache);
                    node.slots[7] = null;
                    node.slots[6] = null;
                    break;
                }
            // Kind 10 releases slot 6 recursively without a null check and clears nothing itself.
            case 10:
                release((Node) node.slots[6]);
                break;
            // Listing these kinds keeps them out of default, which would otherwise call
            // releaseChild.
            case 125: case 127: // Nothing to release
                break;
            case 195:
                propagate(null, node);
                return;
            // Any kind not listed above, including unknown values, is passed to releaseChild.
            default:
                releaseChild(node);
                return;
        }
    }

}
