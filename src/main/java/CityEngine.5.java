/**
 * Fills a track's slot array with nodes, arrays and helper objects, choosing the layout by the
 * track's integer kind. Most branches take a source node already held in one slot, often slots[4],
 * slots[9] or slots[10]. They fetch that node's children by fixed index into fixed slot positions,
 * or into arrays that must already sit in other slots. Some branches first call a shared
 * initializer, and some call dispatch again on child tracks, so one call can wire a whole subtree
 * depth-first. Each case relies on the slot layout its kind was built with, so a missing array or
 * a slot of the wrong type throws NullPointerException or ClassCastException.
 */
public final class CityEngine {

    // Wires up a track's child slots according to its kind.
    public static void dispatch(PlaybackTrack track) {

        // Every case ends in an explicit return, so kinds never fall into one another; only labels
        // stacked on the same block share code.
        switch (track.kind) {
            case 1:
                // Kind 1 wires nothing itself and hands its slots[1] track to a nested dispatch; a
                // null there throws NullPointerException when the nested call reads track.kind,
                // unlike kind 126, which checks for null first.
                dispatch((PlaybackTrack) track.slots[1]);
                return;
            case 3:
                // Kind 3 reads from two nested sources: child 0 of slots[4].slots[1] goes to slot
                // 6, and children 6 and 7 of slots[3].slots[1] are cast to Node for slots 1 and 2.
                track.slots[6] = (PlaybackTrack) NodeUtil.fetchChild(0, (PlaybackTrack) ((PlaybackTrack) track.slots[4]).slots[1]);
                track.slots[1] = (Node) NodeUtil.fetchChild(6, (PlaybackTrack) ((PlaybackTrack) track.slots[3]).slots[1]);
                track.slots[2] = (Node) NodeUtil.fetchChild(7, (PlaybackTrack) ((PlaybackTrack) track.slots[3]).slots[1]);
                return;
            case 8:
                // Kind 8 reads every child from slots[9]; children 2, 3 and 5 go to single slots
                // before the array fill.
                track.slots[12] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[9]);
                track.slots[7] = (PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[9]);
                track.slots[6] = (PlaybackTrack) NodeUtil.fetchChild(5, (PlaybackTrack) track.slots[9]);
                // The loop places children 6 through 17 into the array in slots[10] (i = 0 gives
                // index 6, i = 11 gives 17), so that array needs at least 12 entries. Together
                // with the single fetches, children 0 through 18 of slots[9] are all consumed.
                for (int i = 0; i < 12; i++) {
                    ((PlaybackTrack[]) track.slots[10])[i] = (PlaybackTrack) NodeUtil.fetchChild(6 + i, (PlaybackTrack) track.slots[9]);
                }
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(1, (PlaybackTrack) track.slots[9]);
                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(0, (PlaybackTrack) track.slots[9]);
                // This reads slots[15] back, so it must come after child 0 is stored there;
                // swapping the two lines would link the track to the slot's previous value.
                NodeUtil.link(track, (PlaybackTrack) track.slots[15]);
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(4, (PlaybackTrack) track.slots[9]);
                ((PlaybackTrack) track.slots[13]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(18, (PlaybackTrack) track.slots[9]);
                return;
            // These three kinds need no wiring and return at once, so they bypass the default
            // initializer as well.
            case 9:
            case 166:
            case 177:
                return;
            // These kinds share one helper and store no children in this method.
            case 13:
            case 52:
            case 73:
                resetAux(track);
                return;
            case 17:
                // The default initializer runs before any slot is read, so whatever it prepares is
                // in place when the child nodes are placed.
                NodeUtil.initDefault(track);
                ((PlaybackTrack) track.slots[13]).slots[9] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack) track.slots[11]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(14, (PlaybackTrack) track.slots[4]);
                // Child 15 of slots[4] is linked to slots[10].slots[2] and then also stored as
                // slots[12].slots[2], so both sub-tracks end up referring to the same row object.
                // Kinds 39, 55, 90 and 114 repeat this link-then-share pattern.
                PlaybackTrack linkedRow = (PlaybackTrack) NodeUtil.fetchChild(15, (PlaybackTrack) track.slots[4]);
                NodeUtil.link(linkedRow, (PlaybackTrack) ((PlaybackTrack) track.slots[10]).slots[2]);
                ((PlaybackTrack) track.slots[12]).slots[2] = linkedRow;
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[4]);
                return;
            case 23:
            case 124:
                bindChildren(track);
                return;
            case 26:
                // Kind 26 uses children 1 through 47 of slots[4]; it fills seven single slots
                // first, then four parallel arrays, then a new object built from child 47.
                NodeUtil.initDefault(track);
                track.slots[16] = (PlaybackTrack) NodeUtil.fetchChild(1, (PlaybackTrack) track.slots[4]);
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[4]);
                track.slots[12] = (PlaybackTrack) NodeUtil.fetchChild(11, (PlaybackTrack) track.slots[4]);
                track.slots[13] = (PlaybackTrack) NodeUtil.fetchChild(12, (PlaybackTrack) track.slots[4]);
                track.slots[19] = (PlaybackTrack) NodeUtil.fetchChild(13, (PlaybackTrack) track.slots[4]);
                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(14, (PlaybackTrack) track.slots[4]);
                track.slots[23] = (PlaybackTrack) NodeUtil.fetchChild(16, (PlaybackTrack) track.slots[4]);
                track.slots[24] = (PlaybackTrack) NodeUtil.fetchChild(15, (PlaybackTrack) track.slots[4]);
                // Each pass takes one FileData at 3 + i and a triplet at 17 + 3i, 18 + 3i and 19 +
                // 3i. Pass 0 reads 17, 18 and 19, and pass 7 reads 38, 39 and 40. The ninth
                // entries come after the loop from 41 to 44, where the FileData takes 41 and the
                // triplet 42 to 44, so all four arrays need at least nine entries.
                for (int i = 0; i < 8; i++) {
                    ((FileData[]) track.slots[11])[i] = (FileData) NodeUtil.fetchChild(3 + i, (PlaybackTrack) track.slots[4]);
                    ((PlaybackTrack[]) track.slots[22])[i] = (PlaybackTrack) NodeUtil.fetchChild(17 + i * 3, (PlaybackTrack) track.slots[4]);
                    ((PlaybackTrack[]) track.slots[21])[i] = (PlaybackTrack) NodeUtil.fetchChild(17 + i * 3 + 1, (PlaybackTrack) track.slots[4]);
                    ((PlaybackTrack[]) track.slots[20])[i] = (PlaybackTrack) NodeUtil.fetchChild(17 + i * 3 + 2, (PlaybackTrack) track.slots[4]);
                }
                ((FileData[]) track.slots[11])[8] = (FileData) NodeUtil.fetchChild(41, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack[]) track.slots[22])[8] = (PlaybackTrack) NodeUtil.fetchChild(42, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack[]) track.slots[21])[8] = (PlaybackTrack) NodeUtil.fetchChild(43, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack[]) track.slots[20])[8] = (PlaybackTrack) NodeUtil.fetchChild(44, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack) track.slots[17]).slots[9] = (PlaybackTrack) NodeUtil.fetchChild(45, (PlaybackTrack) track.slots[4]);
                // This runs only after all nine entries of slots[22] are filled and
                // slots[17].slots[9] is set, so it sees the complete array and the finished
                // sub-track.
                initChildren(((PlaybackTrack[]) track.slots[22]), 9, (PlaybackTrack) track.slots[16], 7, ((PlaybackTrack) track.slots[17]));
                ((PlaybackTrack) track.slots[9]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(46, (PlaybackTrack) track.slots[4]);
                // The new object wraps child 47 with the two constants shown, and replaces
                // whatever slots[25] held.
                track.slots[25] = new PlaybackTrack((PlaybackTrack) NodeUtil.fetchChild(47, (PlaybackTrack) track.slots[4]), 1680, 211);
                return;
            case 31:
            case 113:
                bindViews(track);
                return;
            case 35:
                // The byte array comes from child 0 of slots[9] and must hold at least 96 × 71 =
                // 6816 bytes, as must the byte and boolean arrays in slots[2] and slots[1].
                byte[] mapBytes = (byte[]) NodeUtil.fetchChild(0, (PlaybackTrack) track.slots[9]);

                // 96 x 71 grid of cell codes; marker codes are recorded as entries and replaced by a base code
                for (int y = 0; y < 71; y++) {
                    // Indexing is row-major, so cell (x = 5, y = 2) sits at 2 × 96 + 5 = 197.
                    int rowOffset = y * 96;
                    for (int x = 0; x < 96; x++) {
                        int idx = rowOffset + x;
                        byte cell = mapBytes[idx];

                        // Codes 95 to 97 push an entry flagged true and become 28; codes 31 to 42
                        // become 28 with no entry; codes 98 to 100 push an entry flagged false and
                        // become 43; every other code is copied as is. Java bytes are signed, so
                        // values above 127 read as negative and are copied unchanged. For example,
                        // 96 at (3, 0) pushes an entry for x = 3, y = 0 and stores 28 at index 3.
                        // isValidCode then sees the rewritten code, not the source byte.
                        if (cell >= 95 && cell <= 97) {
                            pushEntry(classifyByte(cell), x, y, true, track);
                            cell = 28;
                        } else if (cell >= 31 && cell <= 42) {
                            cell = 28;
                        } else if (cell >= 98 && cell <= 100) {
                            pushEntry(classifyByte(cell), x, y, false, track);
                            cell = 43;
                        }

                        ((byte[]) track.slots[2])[idx] = cell;
                        ((boolean[]) track.slots[1])[idx] = isValidCode(cell);
                    }
                }

                // Drawing happens only after the whole grid is copied, so it sees the finished
                // output arrays.
                PlaybackTrack navNode1 = NodeUtil.getOwner(getRoot2());
                drawIfPresent((PlaybackTrack) track.slots[8], navNode1);
                // Clearing slots[9] and slots[8] drops the source data. A second kind-35 dispatch
                // on the same track would hand fetchChild a null source unless those slots are set
                // again.
                track.slots[9] = null;
                track.slots[8] = null;
                return;
            case 36:
                bindChildren(track);
                PlaybackTrack pauseResumeGroup = (PlaybackTrack) NodeUtil.fetchChild(1, (PlaybackTrack) track.slots[4]);

                Button target;

                // The same test, a byte value of 5 from the root's second right node, also drives
                // kinds 101 and 125. Here it picks child 3 when it holds and child 2 otherwise,
                // and only the chosen one is detached from the group at child 1.
                if (getByteValue(NodeUtil.getRight2(getRoot2())) == 5) {
                    target = (Button) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[4]);
                } else {
                    target = (Button) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[4]);
                }
                NodeUtil.detachChild(target, pauseResumeGroup);
                return;
            case 37:
                // Kind 37 fills slots from slots[10] after initSlots: children 17 and 19 go to
                // single slots, and children 4 through 11 go to the FileData array in slots[21],
                // which needs eight entries.
                initSlots(track);
                track.slots[19] = (PlaybackTrack) NodeUtil.fetchChild(17, (PlaybackTrack) track.slots[10]);
                track.slots[23] = (PlaybackTrack) NodeUtil.fetchChild(19, (PlaybackTrack) track.slots[10]);
                for (int i = 0; i < 8; i++) {
                    ((FileData[]) track.slots[21])[i] = (FileData) NodeUtil.fetchChild(4 + i, (PlaybackTrack) track.slots[10]);
                }
                // This loop runs once, placing child 14 at index 0 of slots[20].
                for (int i = 0; i < 1; i++) {
                    ((FileData[]) track.slots[20])[i] = (FileData) NodeUtil.fetchChild(14 + i, (PlaybackTrack) track.slots[10]);
                }
                return;
            case 38:
                linkNodes(track);
                return;
            case 39:
                // Kind 39 applies the same placements as kind 55 to different children of
                // slots[4], but it starts with resetAux rather than the default initializer.
                resetAux(track);
                ((PlaybackTrack) track.slots[12]).slots[9] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[4]);
                NodeUtil.attachTo((PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[4]), (PlaybackTrack) track.slots[12]);
                ((PlaybackTrack) track.slots[10]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(6, (PlaybackTrack) track.slots[4]);
                PlaybackTrack scoreContainer2 = (PlaybackTrack) NodeUtil.fetchChild(7, (PlaybackTrack) track.slots[4]);
                NodeUtil.link(scoreContainer2, (PlaybackTrack) ((PlaybackTrack) track.slots[9]).slots[2]);
                ((PlaybackTrack) track.slots[11]).slots[2] = scoreContainer2;
                return;
            case 40:
                // Kind 40 takes one FileData from slots[4].slots[1] and one Node from
                // slots[5].slots[1], using two different source tracks.
                FileData commonMenuGroup = (FileData) NodeUtil.fetchChild(0, (PlaybackTrack) ((PlaybackTrack) track.slots[4]).slots[1]);
                track.slots[1] = commonMenuGroup;
                Node backSubmenuNode = (Node) NodeUtil.fetchChild(9, (PlaybackTrack) ((PlaybackTrack) track.slots[5]).slots[1]);
                track.slots[3] = backSubmenuNode;
                return;
            case 48:
                resetAux(track);
                // Kind 48 stores child 2 both as slots[12].slots[9] and as slots[10].slots[3], so
                // the two sub-tracks share one container.
                PlaybackTrack multActiveLayerNavbarGroup = (PlaybackTrack) track.slots[4];
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(1, multActiveLayerNavbarGroup);
                PlaybackTrack multActiveLayerNavbarContainer = (PlaybackTrack) NodeUtil.fetchChild(2, multActiveLayerNavbarGroup);
                ((PlaybackTrack) track.slots[12]).slots[9] = multActiveLayerNavbarContainer;
                ((PlaybackTrack) track.slots[10]).slots[3] = multActiveLayerNavbarContainer;
                return;
            case 50:
            case 122:
            case 138:
            case 169:
                bindChildren(track);
                return;
            case 55:
                // Kind 55 places children 4, 5 and 7 of slots[4], then links child 9 and shares it
                // with slots[12], as kind 17 does.
                NodeUtil.initDefault(track);
                ((PlaybackTrack) track.slots[13]).slots[9] = (PlaybackTrack) NodeUtil.fetchChild(4, (PlaybackTrack) track.slots[4]);
                NodeUtil.attachTo((PlaybackTrack) NodeUtil.fetchChild(5, (PlaybackTrack) track.slots[4]), (PlaybackTrack) track.slots[13]);
                ((PlaybackTrack) track.slots[11]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(7, (PlaybackTrack) track.slots[4]);
                PlaybackTrack formatRow = (PlaybackTrack) NodeUtil.fetchChild(9, (PlaybackTrack) track.slots[4]);
                NodeUtil.link(formatRow, (PlaybackTrack) ((PlaybackTrack) track.slots[10]).slots[2]);
                ((PlaybackTrack) track.slots[12]).slots[2] = formatRow;
                return;
            case 66:
                // Kind 66 uses the same initSlots base as kinds 37 and 89 and adds children 15, 20
                // and 21 of slots[10].
                initSlots(track);
                track.slots[19] = (PlaybackTrack) NodeUtil.fetchChild(15, (PlaybackTrack) track.slots[10]);
                track.slots[22] = (PlaybackTrack) NodeUtil.fetchChild(20, (PlaybackTrack) track.slots[10]);
                track.slots[21] = (PlaybackTrack) NodeUtil.fetchChild(21, (PlaybackTrack) track.slots[10]);
                return;
            case 68:
                // Kind 68 needs only the basic initializer.
                NodeUtil.initBasic(track);
                return;
            case 69:
                // Kind 69 copies children 0 through 39 of slots[3] into the 40-entry FileData
                // array in slots[1], and child 40 into slots[0]. Kind 82 has the same shape but
                // reads PlaybackTrack children from slots[4].
                for (int i = 0; i < 40; i++) {
                    ((FileData[]) track.slots[1])[i] = (FileData) NodeUtil.fetchChild(i, (PlaybackTrack) track.slots[3]);
                }
                track.slots[0] = (FileData) NodeUtil.fetchChild(40, (PlaybackTrack) track.slots[3]);
                return;
            case 75:
                // Kind 75 builds on linkNodes and then reads from slots[10]. It fills single slots
                // from children 2 to 5, 10 and 11, then seven arrays from index runs 7–9, 13–21,
                // 22–30, 31–36, 37–42, 43–48 and 49–51, and finally attaches child 6 to slots[13].
                linkNodes(track);
                track.slots[20] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[10]);
                track.slots[26] = (PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[10]);
                track.slots[25] = (PlaybackTrack) NodeUtil.fetchChild(4, (PlaybackTrack) track.slots[10]);
                track.slots[22] = (PlaybackTrack) NodeUtil.fetchChild(5, (PlaybackTrack) track.slots[10]);
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTrack[]) track.slots[21])[i] = (PlaybackTrack) NodeUtil.fetchChild(7 + i, (PlaybackTrack) track.slots[10]);
                }
                // Both arrays need nine entries; the last pass, i = 8, reads children 21 and 30.
                for (int i = 0; i < 9; i++) {
                    ((PlaybackTrack[]) track.slots[27])[i] = (PlaybackTrack) NodeUtil.fetchChild(13 + i, (PlaybackTrack) track.slots[10]);
                    ((PlaybackTrack[]) track.slots[19])[i] = (PlaybackTrack) NodeUtil.fetchChild(22 + i, (PlaybackTrack) track.slots[10]);
                }
                for (int i = 0; i < 6; i++) {
                    ((PlaybackTrack[]) track.slots[18])[i] = (PlaybackTrack) NodeUtil.fetchChild(31 + i, (PlaybackTrack) track.slots[10]);
                }
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(10, (PlaybackTrack) track.slots[10]);
                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(11, (PlaybackTrack) track.slots[10]);
                // The last pass, i = 5, reads children 42 and 48, so the two runs meet without
                // overlap.
                for (int i = 0; i < 6; i++) {
                    ((PlaybackTrack[]) track.slots[24])[i] = (PlaybackTrack) NodeUtil.fetchChild(37 + i, (PlaybackTrack) track.slots[10]);
                    ((PlaybackTrack[]) track.slots[17])[i] = (PlaybackTrack) NodeUtil.fetchChild(43 + i, (PlaybackTrack) track.slots[10]);
                }
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTrack[]) track.slots[23])[i] = (PlaybackTrack) NodeUtil.fetchChild(49 + i, (PlaybackTrack) track.slots[10]);
                }
                NodeUtil.attachTo((PlaybackTrack) NodeUtil.fetchChild(6, (PlaybackTrack) track.slots[10]), (PlaybackTrack) track.slots[13]);
                return;
            case 76:
                NodeUtil.initDefault(track);
                // Kind 76 stores child 3 of slots[4] both as slots[12].slots[9] and as
                // slots[9].slots[3], and children 9 and 6 in single slots.
                PlaybackTrack playSeekLoopRow = (PlaybackTrack) track.slots[4];
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(9, playSeekLoopRow);
                PlaybackTrack playContainer = (PlaybackTrack) NodeUtil.fetchChild(3, playSeekLoopRow);
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(6, playSeekLoopRow);
                ((PlaybackTrack) track.slots[12]).slots[9] = playContainer;
                ((PlaybackTrack) track.slots[9]).slots[3] = playContainer;
                return;
            case 78:
                bindChildren(track);
                // Kind 78 builds a composite from a node reached through the root, the slots[7]
                // entry of slots[13], and child 11 of slots[4].
                PlaybackTrack navButton = (PlaybackTrack) track.slots[4];
                Button navBtn = (Button) NodeUtil.fetchChild(11, navButton);
                PlaybackTrack parent = (PlaybackTrack) track.slots[13];
                PlaybackTrack grandparent = NodeUtil.getSecondChild(NodeUtil.getLeft(NodeUtil.getParent(getRoot2())));
                PlaybackTrack parentSlot7 = (PlaybackTrack) parent.slots[7];
                PlaybackTrack composite = new PlaybackTrack(grandparent, parentSlot7, navBtn);
                // The composite must be stored before the nested dispatch of slots[13] on the
                // following line, so that the nested wiring already sees it in slots[9].
                parent.slots[9] = composite;
                dispatch((PlaybackTrack) track.slots[13]);
                updateSelf((PlaybackTrack) track.slots[11]);
                PlaybackTrack compositeNode = (PlaybackTrack) NodeUtil.fetchChild(52, (PlaybackTrack) track.slots[4]);
                track.slots[19] = compositeNode;
                return;
            case 79:
                NodeUtil.initDefault(track);
                // Kind 79 shares child 2 between slots[11].slots[9] and slots[10].slots[3], and
                // attaches child 3 to slots[11].
                PlaybackTrack sceneButton = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack) track.slots[11]).slots[9] = sceneButton;
                NodeUtil.attachTo((PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[4]), (PlaybackTrack) track.slots[11]);
                ((PlaybackTrack) track.slots[10]).slots[3] = sceneButton;
                return;
            case 81:
                // Kind 81 stores child 5 of slots[2].slots[1] in slots[1].
                PlaybackTrack spriteChild = (PlaybackTrack) NodeUtil.fetchChild(5, (PlaybackTrack) ((PlaybackTrack) track.slots[2]).slots[1]);
                track.slots[1] = spriteChild;
                return;
            case 82:
                // The array in slots[1] needs 40 entries; child 40 goes to slots[0].
                for (int i = 0; i < 40; i++) {
                    ((PlaybackTrack[]) track.slots[1])[i] = (PlaybackTrack) NodeUtil.fetchChild(i, (PlaybackTrack) track.slots[4]);
                }
                track.slots[0] = (PlaybackTrack) NodeUtil.fetchChild(40, (PlaybackTrack) track.slots[4]);
                return;
            case 89:
                initSlots(track);
                return;
            case 90:
                // Kind 90 reads all of its children from the row in slots[4]: children 1 and 2 go
                // to slots 13 and 12, and child 4 is the base for the groups built in the loop.
                NodeUtil.initDefault(track);
                PlaybackTrack scoreRow = (PlaybackTrack) track.slots[4];
                track.slots[13] = (PlaybackTrack) NodeUtil.fetchChild(1, scoreRow);
                PlaybackTrack scoreText = (PlaybackTrack) NodeUtil.fetchChild(2, scoreRow);
                track.slots[12] = scoreText;
                PlaybackTrack scoreFields = (PlaybackTrack) NodeUtil.fetchChild(4, scoreRow);
                // Each of the six passes builds a fresh group, gives it the " - " text and then
                // child 5 + 2i, and binds it to entry i of slots[16]. It also stores child 6 + 2i
                // in slots[15]. Pass 0 reads 5 and 6, and pass 5 reads 15 and 16, so both arrays
                // need six entries.
                for (int i = 0; i < 6; i++) {
                    PlaybackTrack scoreGroup = new PlaybackTrack(scoreFields, 174);

                    PlaybackTrack sep = NodeUtil.makeText(" - ");
                    findByBytes(sep, scoreGroup);

                    PlaybackTrack fetchedData = (PlaybackTrack) NodeUtil.fetchChild(5 + i * 2, scoreRow);

                    findByBytes(fetchedData, scoreGroup);

                    NodeUtil.bindTo(scoreGroup, ((PlaybackTrack[]) track.slots[16])[i]);

                    ((PlaybackTrack[]) track.slots[15])[i] = (PlaybackTrack) NodeUtil.fetchChild(5 + i * 2 + 1, scoreRow);
                }

                ((PlaybackTrack) track.slots[14]).slots[9] = (PlaybackTrack) NodeUtil.fetchChild(3, scoreRow);
                ((PlaybackTrack) track.slots[10]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(17, scoreRow);
                // Child 18 is linked to slots[9].slots[2] and also stored as slots[11].slots[2];
                // children 3 and 17 are placed just before this.
                PlaybackTrack scoreLinked = (PlaybackTrack) NodeUtil.fetchChild(18, scoreRow);
                NodeUtil.link(scoreLinked, (PlaybackTrack) ((PlaybackTrack) track.slots[9]).slots[2]);
                ((PlaybackTrack) track.slots[11]).slots[2] = scoreLinked;

                // This call comes last, after slots[13], slots[14].slots[9] and all six entries of
                // slots[16] have been used or set.
                initChildren(((PlaybackTrack[]) track.slots[16]), 6, (PlaybackTrack) track.slots[13], 0, ((PlaybackTrack) track.slots[14]));
                return;
            case 101:
                // Kind 101 reads from slots[0].slots[1]. Child 1 is wrapped in a new object with
                // the constant shown, child 0 is stored directly, and the toggle gets the same
                // byte-value-equals-5 test as kinds 36 and 125.
                PlaybackTrack serverListEntryRow = (PlaybackTrack) ((PlaybackTrack) track.slots[0]).slots[1];
                PlaybackTrack lobbyContainer = new PlaybackTrack((PlaybackTrack) NodeUtil.fetchChild(1, serverListEntryRow), 211);
                track.slots[1] = lobbyContainer;
                track.slots[2] = (PlaybackTrack) NodeUtil.fetchChild(0, serverListEntryRow);
                updateToggle(getByteValue(NodeUtil.getRight2(getRoot2())) == 5, track);
                return;
            case 103:
                // Kind 103 copies seven children, 0 through 6, of slots[3] into the array in
                // slots[1], and child 7 into slots[0].
                for (int i = 0; i < 7; i++) {
                    ((PlaybackTrack[]) track.slots[1])[i] = (PlaybackTrack) NodeUtil.fetchChild(0 + i, (PlaybackTrack) track.slots[3]);
                }
                track.slots[0] = (PlaybackTrack) NodeUtil.fetchChild(7, (PlaybackTrack) track.slots[3]);
                return;
            case 109:
                // Kind 109 copies slot value 5 of a row reached from the root into int slot 2 of
                // the track. When that value is -1, int slot 2 is set to 20, and getIntAt6(2,
                // track) is then written back into the row's slot 5. For example, a stored -1
                // leads to setIntB(2, -1) and then setIntB(2, 20).
                NodeUtil.initPanel(track);
                PlaybackTrack systemInfoRow = getChild22(getRoot2());
                setIntB(2, NodeUtil.getSlotValue0(5, systemInfoRow), track);
                boolean existsResource = (NodeUtil.getSlotValue0(5, systemInfoRow) != -1);
                if (!existsResource) {
                    setIntB(2, 20, track);
                    NodeUtil.setSlot0(5, getIntAt6(2, track), systemInfoRow);
                }
                return;
            case 110:
                // Kind 110 uses the same bindViews base as kinds 31 and 113 and adds child 48 of
                // slots[4].
                bindViews(track);
                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(48, (PlaybackTrack) track.slots[4]);
                return;
            case 114:
                // Kind 114 is kind 17's pattern with children 2, 3 and 4 in place of 2, 14 and 15,
                // and without the extra child 3 fetch.
                NodeUtil.initDefault(track);
                ((PlaybackTrack) track.slots[13]).slots[9] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[4]);
                ((PlaybackTrack) track.slots[11]).slots[3] = (PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[4]);
                PlaybackTrack transportRow = (PlaybackTrack) NodeUtil.fetchChild(4, (PlaybackTrack) track.slots[4]);
                NodeUtil.link(transportRow, (PlaybackTrack) ((PlaybackTrack) track.slots[10]).slots[2]);
                ((PlaybackTrack) track.slots[12]).slots[2] = transportRow;
                return;
            case 119:
                NodeUtil.initBasic(track);
                // Any object already in slots[8] is passed to NodeUtil.release before a new one is
                // built from slots[7], so repeated dispatches of kind 119 hand each earlier object
                // to release first.
                if ((PlaybackTrack) track.slots[8] != null) {
                    NodeUtil.release((PlaybackTrack) track.slots[8]);
                    track.slots[8] = null;
                }
                track.slots[8] = new PlaybackTrack((PlaybackTrack) track.slots[7], 21);
                return;
            case 125:
                // Kind 125 passes the byte-value-equals-5 test straight to assignState.
                boolean supersampleRowSlot = (getByteValue(NodeUtil.getRight2(getRoot2())) == 5);
                assignState(supersampleRowSlot, track);
                return;
            case 126:
                // Kind 126 passes slots[1] to a nested dispatch only when it is non-null, so an
                // empty slot simply returns.
                if ((PlaybackTrack) track.slots[1] != null) {
                    dispatch((PlaybackTrack) track.slots[1]);
                }
                return;
            case 128:
                // Kind 128 fills four Button entries of slots[4] from children 0 to 3 of slots[8].
                for (int i = 0; i < 4; i++) {
                    ((Button[]) track.slots[4])[i] = (Button) NodeUtil.fetchChild(0 + i, (PlaybackTrack) track.slots[8]);
                }
                return;
            case 130:
                updateAllChildren(track);
                PlaybackTrack authValidationResult = (PlaybackTrack) track.slots[10];
                // The child index here is not fixed: it comes from int slot 2 of the track, so the
                // node stored in slots[13] depends on that value. Children 1 and 0 are fixed, and
                // slots[12].slots[9] ends up holding the same child 0 as slots[11].
                track.slots[13] = (PlaybackTrack) NodeUtil.fetchChild(getIntAt6(2, track), authValidationResult);
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(1, authValidationResult);
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(0, authValidationResult);
                ((PlaybackTrack) track.slots[12]).slots[9] = (PlaybackTrack) track.slots[11];
                return;
            case 147:
                // Unlike the other array slots, slots[7] is allocated here with the length from
                // int slot 1, so its loop always fits. The arrays in slots[10] and slots[16] are
                // not allocated here and must already hold at least as many entries as int slots 2
                // and 4 give. For example, an int slot 1 of 3 reads children 12, 13 and 14.
                track.slots[7] = new PlaybackTrack[getIntAt6(1, track)];

                PlaybackTrack container = (PlaybackTrack) ((PlaybackTrack) track.slots[14]).slots[1];

                for (int i = 0; i < getIntAt6(1, track); i++) {
                    ((PlaybackTrack[]) track.slots[7])[i] = (PlaybackTrack) NodeUtil.fetchChild(12 + i, container);
                }

                for (int i = 0; i < getIntAt6(2, track); i++) {
                    ((PlaybackTrack[]) track.slots[10])[i] = (PlaybackTrack) NodeUtil.fetchChild(20 + i, container);
                }

                for (int i = 0; i < getIntAt6(4, track); i++) {
                    ((PlaybackTrack[]) track.slots[16])[i] = (PlaybackTrack) NodeUtil.fetchChild(26 + i, container);
                }

                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(34, container);

                for (int i = 0; i < 3; i++) {
                    ((PlaybackTrack[]) track.slots[9])[i] = (PlaybackTrack) NodeUtil.fetchChild(30 + i, container);
                }

                track.slots[8] = (PlaybackTrack) NodeUtil.fetchChild(35, container);
                track.slots[17] = (PlaybackTrack) NodeUtil.fetchChild(36, container);
                // The helper object is built from child 36. It gets value 3000 in slot 1 and value
                // 0 in slot 0, and its slots[1] field points back to this track.
                track.slots[18] = new PlaybackTrack((PlaybackTrack) track.slots[17], 211);

                NodeUtil.setSlot0(1, 3000, (PlaybackTrack) track.slots[18]);
                PlaybackTrack st18 = (PlaybackTrack) track.slots[18];
                st18.slots[1] = track;
                NodeUtil.setSlot0(0, 0, st18);

                // Children 37 to 41 go to slots[11], 42 to 46 to slots[12], and 47 and 48 to
                // slots[13], so those arrays need five, five and two entries.
                for (int i = 0; i < 5; i++) {
                    ((PlaybackTrack[]) track.slots[11])[i] = (PlaybackTrack) NodeUtil.fetchChild(37 + i, container);
                }

                for (int i = 0; i < 5; i++) {
                    ((PlaybackTrack[]) track.slots[12])[i] = (PlaybackTrack) NodeUtil.fetchChild(42 + i, container);
                }

                for (int i = 0; i < 2; i++) {
                    ((PlaybackTrack[]) track.slots[13])[i] = (PlaybackTrack) NodeUtil.fetchChild(47 + i, container);
                }

                // This reads child 33 of the same container through slots[14] again, and slots[20]
                // is then rebuilt from it after releasing any earlier object, as in kind 119.
                track.slots[19] = (PlaybackTrack) NodeUtil.fetchChild(33, (PlaybackTrack) ((PlaybackTrack) track.slots[14]).slots[1]);

                if ((PlaybackTrack) track.slots[20] != null) {
                    NodeUtil.release((PlaybackTrack) track.slots[20]);
                    track.slots[20] = null;
                }
                track.slots[20] = new PlaybackTrack((PlaybackTrack) track.slots[19], 21);
                return;
            case 148:
                // Kind 148 runs updateAllChildren and then reads slots[10]: child 3 goes to
                // slots[11], and children 4 to 10 go to the seven-entry array in slots[12].
                updateAllChildren(track);
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(3, (PlaybackTrack) track.slots[10]);
                for (int i = 0; i < 7; i++) {
                    ((PlaybackTrack[]) track.slots[12])[i] = (PlaybackTrack) NodeUtil.fetchChild(4 + i, (PlaybackTrack) track.slots[10]);
                }
                return;
            case 152:
                // The three nested tracks are each fully wired, in the order 6, 10, 8, before
                // children 1, 2, 50 and 51 of slots[12] are read, and each must be non-null.
                dispatch((PlaybackTrack) track.slots[6]);
                dispatch((PlaybackTrack) track.slots[10]);
                dispatch((PlaybackTrack) track.slots[8]);
                track.slots[17] = (PlaybackTrack) NodeUtil.fetchChild(1, (PlaybackTrack) track.slots[12]);
                track.slots[13] = (PlaybackTrack) NodeUtil.fetchChild(2, (PlaybackTrack) track.slots[12]);
                track.slots[16] = (PlaybackTrack) NodeUtil.fetchChild(50, (PlaybackTrack) track.slots[12]);
                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(51, (PlaybackTrack) track.slots[12]);
                return;
            case 154:
                // Kinds 154 and 186 wire the same two slots in opposite orders: 5 then 3 here, and
                // 3 then 5 for kind 186.
                dispatch((PlaybackTrack) track.slots[5]);
                dispatch((PlaybackTrack) track.slots[3]);
                return;
            case 162:
                // Kind 162 just forwards to its slots[6] track.
                dispatch((PlaybackTrack) track.slots[6]);
                return;
            case 164:
                // Kind 164 maps children of slots[10] into many slots. Child 27 is stored as a
                // short array in slots[35], and child 0, once in slots[31], is also handed to
                // slots[20].slots[9] at the end.
                updateAllChildren(track);
                PlaybackTrack toggleQualitySettings = (PlaybackTrack) track.slots[10];
                track.slots[31] = (PlaybackTrack) NodeUtil.fetchChild(0, toggleQualitySettings);
                track.slots[19] = (PlaybackTrack) NodeUtil.fetchChild(2, toggleQualitySettings);
                track.slots[33] = (PlaybackTrack) NodeUtil.fetchChild(1, toggleQualitySettings);
                track.slots[22] = (PlaybackTrack) NodeUtil.fetchChild(4, toggleQualitySettings);
                track.slots[12] = (PlaybackTrack) NodeUtil.fetchChild(6, toggleQualitySettings);
                track.slots[32] = (PlaybackTrack) NodeUtil.fetchChild(7, toggleQualitySettings);
                track.slots[21] = (PlaybackTrack) NodeUtil.fetchChild(13, toggleQualitySettings);
                track.slots[14] = (PlaybackTrack) NodeUtil.fetchChild(24, toggleQualitySettings);
                for (int i = 0; i < 5; i++) {
                    ((PlaybackTrack[]) track.slots[28])[i] = (PlaybackTrack) NodeUtil.fetchChild(8 + i, toggleQualitySettings);
                }
                track.slots[13] = (PlaybackTrack) NodeUtil.fetchChild(14, toggleQualitySettings);
                // Three parallel runs are read: 15 to 17, 18 to 20 and 21 to 23. Pass 0 reads 15,
                // 18 and 21, and pass 2 reads 17, 20 and 23.
                for (int i = 0; i < 3; i++) {
                    ((PlaybackTrack[]) track.slots[34])[i] = (PlaybackTrack) NodeUtil.fetchChild(15 + i, toggleQualitySettings);
                    ((PlaybackTrack[]) track.slots[16])[i] = (PlaybackTrack) NodeUtil.fetchChild(18 + i, toggleQualitySettings);
                    ((PlaybackTrack[]) track.slots[15])[i] = (PlaybackTrack) NodeUtil.fetchChild(21 + i, toggleQualitySettings);
                }
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(25, toggleQualitySettings);
                track.slots[30] = (PlaybackTrack) NodeUtil.fetchChild(5, toggleQualitySettings);
                track.slots[35] = (short[]) NodeUtil.fetchChild(27, toggleQualitySettings);
                track.slots[23] = (PlaybackTrack) NodeUtil.fetchChild(30, toggleQualitySettings);
                track.slots[24] = (PlaybackTrack) NodeUtil.fetchChild(29, toggleQualitySettings);
                track.slots[25] = (PlaybackTrack) NodeUtil.fetchChild(28, toggleQualitySettings);
                ((PlaybackTrack) track.slots[20]).slots[9] = (PlaybackTrack) track.slots[31];
                return;
            case 168:
                // Kind 168 needs only the shared child update.
                updateAllChildren(track);
                return;
            case 173:
                // Kind 173 stores child 0 of slots[2] in slots[0] as a Button.
                Button wrapperButton = (Button) NodeUtil.fetchChild(0, (PlaybackTrack) track.slots[2]);
                track.slots[0] = wrapperButton;
                return;
            // Kind 182 fills only entries 0 and 1 of the array in slots[0], from children 0 and 1
            // of slots[1].slots[1].
            case 182:
                ((PlaybackTrack[]) track.slots[0])[0] = (PlaybackTrack) NodeUtil.fetchChild(0, (PlaybackTrack) ((PlaybackTrack) track.slots[1]).slots[1]);
                ((PlaybackTrack[]) track.slots[0])[1] = (PlaybackTrack) NodeUtil.fetchChild(1, (PlaybackTrack) ((PlaybackTrack) track.slots[1]).slots[1]);
                return;
            case 186:
                dispatch((PlaybackTrack) track.slots[3]);
                dispatch((PlaybackTrack) track.slots[5]);
                return;
            case 194:
                // Kind 194 reads children 53 to 56 of slots[10], and child 54, in slots[12], is
                // also placed in slots[14].slots[9].
                updateAllChildren(track);
                PlaybackTrack uiThemeBank = (PlaybackTrack) track.slots[10];
                track.slots[11] = (PlaybackTrack) NodeUtil.fetchChild(53, uiThemeBank);
                track.slots[12] = (PlaybackTrack) NodeUtil.fetchChild(54, uiThemeBank);
                track.slots[15] = (PlaybackTrack) NodeUtil.fetchChild(56, uiThemeBank);
                track.slots[13] = (PlaybackTrack) NodeUtil.fetchChild(55, uiThemeBank);
                ((PlaybackTrack) track.slots[14]).slots[9] = (PlaybackTrack) track.slots[12];

                return;
            case 203:
                // Kind 203 is handled entirely by initAux.
                initAux(track);
                return;
            case 204:
                // Kind 204 gets only the panel initializer, which kind 109 also runs before its
                // own steps.
                NodeUtil.initPanel(track);
                return;
            default:
                // Any kind without its own case gets the default initializer, the same one that
                // several explicit cases run before their own placements.
                NodeUtil.initDefault(track);
                return;
        }
    }
}
