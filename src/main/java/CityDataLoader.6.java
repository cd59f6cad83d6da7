/**
 * Runs one setup or refresh step for a ClassFile node, chosen by the node's tag, and runStage is
 * the only method. Each case reads child nodes and values from the node's slots array, casting
 * them to ClassFile, ClassFile[], short[], int[] or Handler, and passes them to BoardLayout
 * helpers or to static helpers named in this class. Several cases call runStage again on a child
 * held in a slot, so one call can walk down through nested nodes before it finishes its own work.
 * Tags without a case go to BoardLayout.handleDefault, and tags 40, 82 and 65 return without doing
 * anything. Of the shared static fields, only currentNode is used here, in the tag 3 case.
 */
public final class CityDataLoader {
    /**
     * Written only by the tag 3 case, which sets its int 0 rather than the node it is building, so
     * this must be non-null before a tag 3 node is run.
     */
    public static ClassFile currentNode;
    /**
     * Several cases declare a local boolean also named enabled, which hides this field inside
     * those cases; none of them read or change it.
     */
    public static boolean enabled = true;
    public static Buffer cache;
    public static simcitysocieties midlet;
    public static Object lock;
    public static int[] offsets;
    public static int[] counts;
    public static boolean active;
    public static ClassFile root;
    public static ClassFile pending;
    public static simcitysocieties app;
    public static short[] buffer;
    public static boolean dirty;
    public static int count;

    /**
     * Each case returns straight after its own work, so exactly one branch runs per call. Slot
     * indexes are fixed per tag, and a slot holding the wrong type or null makes the cast or the
     * later call throw.
     */
    public static void runStage(ClassFile node) {
        switch (node.tag) {
            case 41: {
                BoardLayout.refresh(node);
                return;
            }
            case 107: {
                BoardLayout.setInt(0, 0, node);
                // The cast keeps only the low byte of size, so the earthquake setup runs whenever
                // that byte is zero; for any other size only int 0 is reset.
                if ((byte) node.size == 0) {
                    System.out.println("Disaster.InitializeEarthquake");
                    BoardLayout.setInt(1, 2, node);
                    // Int 4 becomes ten percent of the city map count with integer division, for
                    // example a count of 250 gives 25, and int 5 below is half of that, 12.
                    BoardLayout.setInt(4, BoardLayout.getCount(BoardLayout.getMap(BoardLayout.getCity())) * 10 / 100, node);
                    BoardLayout.setInt(5, getIntAt0(4, node) / 2, node);
                    node.mode = 3;
                    BoardLayout.setInt(2, -8, node);
                    ClassFile terrain = getSlot0(BoardLayout.getCity());
                    // Set random targets for destruction
                    int maxTargets = BoardLayout.countOf((byte) 0, terrain) * 10 / 100;
                    // countOf is called a second time for the full pool; maxTargets above uses the
                    // same count, so with 50 tiles maxTargets is 5, and with 7 tiles it is 0 and
                    // no tile is marked.
                    int totalCount = BoardLayout.countOf((byte) 0, terrain);
                    int remaining = totalCount;
                    // Clamps the number of picks to the pool size so the loop below cannot ask for
                    // more targets than there are tiles.
                    int targetCount = maxTargets > totalCount ? totalCount : maxTargets;
                    // Starts as the identity list 0..totalCount-1 of tile indexes not yet tried;
                    // entries are removed as they are drawn, so no tile is tried twice.
                    int[] targetArray = new int[totalCount];
                    for (int i = 0; i < totalCount; i++) {
                        targetArray[i] = i;
                    }
                    // One pass per wanted target; once remaining reaches 0 the inner loop no
                    // longer runs, so fewer than targetCount tiles may end up marked.
                    for (int i = 0; i < targetCount; i++) {
                        boolean selected = false;
                        // Keeps drawing until an eligible tile is found or the pool is used up, so
                        // ineligible tiles cost a draw but not a target.
                        while (!selected && remaining > 0) {
                            // Draws a position in the shrinking list, bounded by remaining - 1, so
                            // only tiles not yet drawn can be picked.
                            int idx = randomBetween((short) 0, (short) (remaining - 1));
                            // Only eligible tiles get status 1; an ineligible tile is still
                            // removed from the pool below.
                            if (BoardLayout.isEligible(BoardLayout.elementAt(targetArray[idx], terrain))) {
                                BoardLayout.setStatus((byte) 1, BoardLayout.elementAt(targetArray[idx], terrain));
                                selected = true;
                            }
                            // Shifts every later entry down one place to close the gap, keeping
                            // the untried indexes packed in the first remaining positions.
                            while (idx < remaining - 1) {
                                targetArray[idx] = targetArray[idx + 1];
                                idx++;
                            }
                            // Marks the now unused last position with -1 before the pool shrinks
                            // by one.
                            targetArray[remaining - 1] = -1;
                            remaining--;
                        }
                    }
                }
                return;
            }
            case 117: {
                updatePanel(node);
                // Slot 12 is enabled only while flag 0 is nonzero.
                ClassFile button = (ClassFile) node.slots[12];
                BoardLayout.setEnabled(BoardLayout.getFlag(0, node) != 0, button);
                ClassFile view = BoardLayout.getWorld();
                ClassFile sound = BoardLayout.entryAt(1, (ClassFile) ((ClassFile) view.slots[10]).slots[1]);
                byte volume;
                // Picks one of two values for setMode8 on slot 11: -100 when the sound entry's
                // size is nonzero, otherwise -98.
                if (sound.size != 0) {
                    volume = -100;
                } else {
                    volume = -98;
                }
                setMode8(volume, (ClassFile) node.slots[11]);
                return;
            }
            case 174: {
                // Sizes the node to slot 13's width and extent, placed at 0, 0.
                BoardLayout.setBounds((short) 0, (short) 0, BoardLayout.getWidth((ClassFile) node.slots[13]), getExtent((ClassFile) node.slots[13]), node);
                ClassFile world = BoardLayout.getWorld();
                ClassFile stats = getSlot2(getSlot16(world));
                int idx = BoardLayout.getTurn(stats);
                // The turn is wrapped into twelve tabs, for example turn 14 selects tab 2; slot 9
                // needs at least 12 entries, and a negative turn would give a negative index,
                // because Java's remainder keeps the sign.
                ClassFile tab = ((ClassFile[]) node.slots[9])[idx % 12];
                BoardLayout.assign(tab, (ClassFile) node.slots[11]);
                BoardLayout.setDisplayValue(getIntAt0(1, stats), node);
                // The scroll offset picks, through BoardLayout.forValue, the selector that is
                // assigned into the list in slot 10.
                int offset = getScrollOffset(stats);
                ClassFile list = (ClassFile) node.slots[10];
                ClassFile selector = BoardLayout.forValue(offset);
                BoardLayout.assign(selector, list);
                return;
            }
            case 104: {
                // The child in slot 6 gets its own stage run first, before events and links are
                // set up for this node.
                runStage((ClassFile) node.slots[6]);
                ClassFile slot = getSlot16(BoardLayout.getWorld());
                slot = BoardLayout.getActive(slot);
                processEvent(slot, (ClassFile) node.slots[10]);
                processEvent(slot, (ClassFile) node.slots[8]);
                BoardLayout.link((ClassFile) node.slots[17], (ClassFile) node.slots[10]);
                BoardLayout.link((ClassFile) node.slots[17], (ClassFile) node.slots[8]);
                // Both slot 16 and slot 15 are hidden, then slot 14 is pointed at slot 16, so slot
                // 14 names a hidden node after this case.
                BoardLayout.setShown(false, (ClassFile) node.slots[16]);
                BoardLayout.setShown(false, (ClassFile) node.slots[15]);
                node.slots[14] = (ClassFile) node.slots[16];
                ClassFile targetHolder = BoardLayout.getWorld();
                targetHolder = BoardLayout.getTarget(targetHolder);
                // The camera is focused only when at least one of the target's ints 1 and 2
                // differs from -1; when both are -1 the focus stays where it was.
                if (getIntAt0(1, targetHolder) != -1 || getIntAt0(2, targetHolder) != -1) {
                    ClassFile next = getSlot16(BoardLayout.getWorld());
                    next = BoardLayout.getActive(next);
                    next = getNext(next);
                    BoardLayout.focusOn(getIntAt0(1, targetHolder), getIntAt0(2, targetHolder), next);
                }
                // Slot 7 is linked to slot 17 last, after the optional focus, while slots 10 and 8
                // were linked before it.
                BoardLayout.link((ClassFile) node.slots[17], (ClassFile) node.slots[7]);
                return;
            }
            case 55: {
                BoardLayout.updateBase(node);
                return;
            }
            case 9:
            case 156: {
                updateChildren(node);
                return;
            }
            case 144: {
                BoardLayout.updateState(node);
                ClassFile view = BoardLayout.getWorld();
                ClassFile cam = BoardLayout.getCamera(view);
                int camState = BoardLayout.getState(cam);
                updateSlot(camState, node);
                ClassFile cityBtn = (ClassFile) node.slots[11];
                BoardLayout.setEnabled(BoardLayout.getFlag(1, node) != 0, cityBtn);
                ClassFile regionBtn = (ClassFile) node.slots[12];
                // The region button is shown only while the node's flags field is zero.
                BoardLayout.setShown(node.flags == 0, regionBtn);
                return;
            }
            case 130: {
                playSound(node);
                ClassFile c = (ClassFile) node.slots[7];
                updateLayout(c);
                BoardLayout.updateOverlay(node);
                return;
            }
            case 179: {
                playSound(node);
                ClassFile c = (ClassFile) node.slots[7];
                updateLayout(c);
                return;
            }
            case 171: {
                runStage((ClassFile) node.slots[6]);
                return;
            }
            case 38: {
                syncLayout(node);
                // Item 7 of slot 4 is assigned into slot 3 of slot 12's node, which is then given
                // mode value -95 through setMode2.
                ClassFile item = (ClassFile) getItem(7, (ClassFile) node.slots[4]);
                ClassFile storage = (ClassFile) node.slots[12];
                storage = (ClassFile) storage.slots[3];
                BoardLayout.assign(item, storage);
                ClassFile sprite = (ClassFile) node.slots[12];
                sprite = (ClassFile) sprite.slots[3];
                setMode2(-95, sprite);
                BoardLayout.setShown(true, (ClassFile) node.slots[14]);
                return;
            }
            case 69: {
                updateSocietyStats(node);
                return;
            }
            case 113:
            case 148: {
                ClassFile parent = (ClassFile) node.slots[7];
                // Slot 7 is placed at x 0 and bottom-aligned in the view for slot 0: with extents
                // 320 and 80 it goes to y 240.
                ClassFile view = getChildFor((ClassFile) node.slots[0]);
                short extent = getExtent(view);
                short childExtent = getExtent((ClassFile) node.slots[7]);
                BoardLayout.setPosition((short) 0, (short) (extent - childExtent), parent);
                // Slot 4 is filled from child 1 of slot 7 and that child's child 0, and slot 3 the
                // same way from child 2; both must exist before the modes below are applied.
                ClassFile slot4 = (ClassFile) node.slots[4];
                ClassFile childA = (ClassFile) node.slots[7];
                childA = BoardLayout.childAt(1, childA);
                slot4.slots[0] = childA;
                ClassFile slot5 = childA;
                slot5 = BoardLayout.childAt(0, slot5);
                slot4.slots[2] = slot5;
                ClassFile slot3 = (ClassFile) node.slots[3];
                ClassFile child = (ClassFile) node.slots[7];
                child = BoardLayout.childAt(2, child);
                slot3.slots[0] = child;
                ClassFile c = child;
                c = BoardLayout.childAt(0, c);
                slot3.slots[2] = c;
                ClassFile animView = (ClassFile) node.slots[4];
                // Slot 4 takes its mode from getIntAt1 index 0 and slot 3 from index 2.
                int modeA = getIntAt1(0, node);
                setMode2(modeA, animView);
                ClassFile animView2 = (ClassFile) node.slots[3];
                int modeB = getIntAt1(2, node);
                setMode2(modeB, animView2);
                ClassFile src = (ClassFile) node.slots[5];
                ClassFile dest = (ClassFile) node.slots[4];
                // Slots 5 and 6 are handed to slots 4 and 3, then set to null so a later pass does
                // not hand them over again.
                BoardLayout.assign(src, dest);
                src = (ClassFile) node.slots[6];
                dest = (ClassFile) node.slots[3];
                BoardLayout.assign(src, dest);
                node.slots[5] = null;
                node.slots[6] = null;
                ClassFile c3 = (ClassFile) node.slots[7];
                BoardLayout.attach(getChildFor((ClassFile) node.slots[0]), c3);
                ClassFile cb = (ClassFile) node.slots[7];
                // After slot 7 is attached to the view for slot 0, it is relinked with its own
                // slot 2, world flag 6 is set and slot 7 is finally shown.
                relink(cb, (ClassFile) cb.slots[2]);
                ClassFile world = BoardLayout.getWorld();
                setFlag6(true, world);
                ClassFile cy = (ClassFile) node.slots[7];
                BoardLayout.setShown(true, cy);
                return;
            }
            case 128: {
                ClassFile animator = BoardLayout.getWorld();
                animator = BoardLayout.getTarget(animator);
                int targetId = getIntAt0(0, animator);
                moveTo(targetId, node);
                BoardLayout.setActive(true, node);
                // countAt is evaluated again on every pass, so the loop follows any change
                // resetItem makes to that count; each item is reset to 0 before item 0 is
                // selected.
                for (int i = 0; i < BoardLayout.countAt(2, node); i++) {
                    resetItem(i, 0, node);
                }
                BoardLayout.select(0, node);
                setNewChild(0, node);
                BoardLayout.refresh(node);
                return;
            }
            case 106: {
                BoardLayout.prepare(node);
                ClassFile view = (ClassFile) node.slots[5];
                registerItem(view);
                return;
            }
            case 50: {
                BoardLayout.updateBase(node);
                ClassFile b = (ClassFile) node.slots[8];
                ClassFile c = (ClassFile) node.slots[11];
                BoardLayout.bindTo(b, c);
                ClassFile c2 = (ClassFile) node.slots[9];
                // Slot 11 is enabled only when slot 9's mode is nonzero; tag 58 below does the
                // same with slot 8 and slot 10.
                boolean enabled = c2.mode != 0;
                b = (ClassFile) node.slots[11];
                BoardLayout.setEnabled(enabled, b);
                return;
            }
            case 58: {
                playSound(node);
                ClassFile c = (ClassFile) node.slots[7];
                updateLayout(c);
                BoardLayout.updateOverlay(node);
                ClassFile c2 = (ClassFile) node.slots[8];
                boolean enabled = c2.mode != 0;
                c = (ClassFile) node.slots[10];
                BoardLayout.setEnabled(enabled, c);
                return;
            }
            case 92: {
                syncLayout(node);
                return;
            }
            case 57: {
                ClassFile c = (ClassFile) node.slots[1];
                // The child in slot 1 is built only when the slot is empty, so running this stage
                // again keeps the existing child and skips attachChild.
                if (c == null) {
                    ClassFile parent = (ClassFile) node.slots[7];
                    boolean enabled = node.size != 0;
                    boolean selected = node.mode != 0;
                    // The new child takes slot 7 as its parent and takes its two flags from
                    // whether size and mode are nonzero.
                    c = new ClassFile(parent, enabled, selected, 137);
                    node.slots[1] = c;
                    BoardLayout.attachChild(node);
                }
                return;
            }
            case 3: {
                ClassFile c = new ClassFile(145);
                node.slots[18] = c;
                c = new ClassFile(23);
                node.slots[19] = c;
                c = new ClassFile(127);
                node.slots[20] = c;
                c = new ClassFile(32);
                node.slots[15] = c;
                c = new ClassFile(31);
                node.slots[17] = c;
                c = new ClassFile(154);
                node.slots[11] = c;
                c = new ClassFile(28);
                node.slots[16] = c;
                c = new ClassFile(83);
                node.slots[22] = c;
                c = new ClassFile(37);
                node.slots[10] = c;
                // This writes int 0 of the static currentNode, not of node, in the middle of the
                // child setup.
                BoardLayout.setInt(0, 436, currentNode);
                c = new ClassFile(16);
                node.slots[21] = c;
                c = new ClassFile(180);
                node.slots[14] = c;
                // Slot 13 is a seven-entry table; each of the six nodes below is stored at the
                // index BoardLayout.getIndex gives it, so that index must fall in 0..6, and two
                // nodes with the same index leave only the later one.
                node.slots[13] = new ClassFile[7];
                c = new ClassFile(80);
                node.slots[12] = c;
                c = new ClassFile(168);
                // Each table node gets a byte value, a four-int array, the count 4 and a last int
                // argument before it is indexed into slot 13.
                setIntArray((byte) 5, new int[]{15, 14, 15, 16}, 4, 2, c);
                ((ClassFile[]) node.slots[13])[BoardLayout.getIndex(c)] = c;
                c = new ClassFile(35);
                setIntArray((byte) 4, new int[]{10, 11, 10, 11}, 4, 0, c);
                ((ClassFile[]) node.slots[13])[BoardLayout.getIndex(c)] = c;
                c = new ClassFile(46);
                setIntArray((byte) 0, new int[]{8, 9, 8, 9}, 4, 0, c);
                ((ClassFile[]) node.slots[13])[BoardLayout.getIndex(c)] = c;
                c = new ClassFile(46);
                setIntArray((byte) 3, new int[]{14, 15, 16, 13}, 4, 2, c);
                ((ClassFile[]) node.slots[13])[BoardLayout.getIndex(c)] = c;
                c = new ClassFile(46);
                setIntArray((byte) 1, new int[]{11, 11, 12, 13}, 4, 2, c);
                ((ClassFile[]) node.slots[13])[BoardLayout.getIndex(c)] = c;
                c = new ClassFile(46);
                setIntArray((byte) 2, new int[]{13, 13, 12, 11}, 4, 2, c);
                ((ClassFile[]) node.slots[13])[BoardLayout.getIndex(c)] = c;
                // One helper node serves both lookups; the helper variable is reused afterwards
                // for slot 21, which is then activated.
                ClassFile helper = new ClassFile(12);
                ClassFile resourceA = BoardLayout.lookup(fromString("a1"), helper);
                ClassFile resourceB = BoardLayout.lookup(fromString("a2"), helper);
                int dur = 1268;
                // both channels share one array
                int[] channels = {7, dur};
                ClassFile viewA = (ClassFile) node.slots[10];
                // Slot 10 must already hold its view, created above, whose slots 1 and 2 receive
                // the two resources with the same count and int argument.
                initChannels(resourceA, channels, 2, 1132650550, (ClassFile) viewA.slots[1]);
                initChannels(resourceB, channels, 2, 1132650550, (ClassFile) viewA.slots[2]);
                helper = (ClassFile) node.slots[21];
                BoardLayout.activate(helper);
                registerItem(node);
                return;
            }
            case 166: {
                BoardLayout.resetView(node);
                return;
            }
            case 96: {
                BoardLayout.updateState(node);
                return;
            }
            case 134: {
                ClassFile slot2 = node;
                BoardLayout.resetView(slot2);
                return;
            }
            case 40:
            case 82:
            case 65: {
                return;
            }
            case 28: {
                ClassFile slot1 = (ClassFile) node.slots[1];
                ClassFile slot2 = (ClassFile) node.slots[2];
                processEvent(getSlot0(BoardLayout.getOwner(slot2)), slot1);
                ClassFile cvc = (ClassFile) node.slots[2];
                // The child stage and mode reset of slot 2 happen only when mode was 0 on entry;
                // afterwards mode is forced to 0 and size to 4 either way.
                if (node.mode == 0) {
                    runStage((ClassFile) cvc.slots[1]);
                    setMode((byte) 0, cvc);
                }
                node.mode = 0;
                node.size = 4;
                return;
            }
            case 157: {
                BoardLayout.prepare(node);
                return;
            }
            case 79: {
                BoardLayout.updateLabels(node);
                return;
            }
            case 47: {
                ClassFile cv = BoardLayout.childAt(1, (ClassFile) node.slots[2]);
                Handler handler = (Handler) node.slots[0];
                setLayout(handler, cv);
                return;
            }
            case 20: {
                updateChildren(node);
                return;
            }
            case 68: {
                BoardLayout.resetView(node);
                // The result of this lookup is not kept; only the call itself happens before the
                // list is relinked with the first entry of slot 13's table and the popup in slot
                // 15.
                BoardLayout.lookup(0, (ClassFile) node.slots[7]);
                ClassFile list = (ClassFile) node.slots[10];
                ClassFile entry = ((ClassFile[]) node.slots[13])[0];
                ClassFile popup = (ClassFile) node.slots[15];
                boolean enabled = true;
                relinkNodes(list, entry, enabled, popup);
                updateVolume(node);
                return;
            }
            case 73: {
                // When flag 1 is set, item 7 of slot 4 is switched off and hidden before the
                // society stats update; slot 11 is then enabled from flag 0.
                if (BoardLayout.getFlag(1, node) != 0) {
                    ClassFile target = (ClassFile) getItem(7, (ClassFile) node.slots[4]);
                    toggleState(false, target);
                    BoardLayout.setShown(false, target);
                }
                updateSocietyStats(node);
                ClassFile btn = (ClassFile) node.slots[11];
                boolean enabled = BoardLayout.getFlag(0, node) != 0;
                BoardLayout.setEnabled(enabled, btn);
                return;
            }
            case 164: {
                // After slot 11 is cleared, the first element of slot 8's short array is zeroed
                // and flags is set to 1 before the children are updated.
                BoardLayout.clear((ClassFile) node.slots[11]);
                ((short[]) node.slots[8])[0] = 0;
                node.flags = 1;
                updateChildren(node);
                ClassFile camera = (ClassFile) node.slots[13];
                // The camera in slot 13 runs its own stage before it is attached to the spawn node
                // in slot 5 and rotated.
                runStage(camera);
                ClassFile spawn = (ClassFile) node.slots[5];
                BoardLayout.attach(spawn, camera);
                rotateNode(camera);
                BoardLayout.setFlag(true, node);
                ClassFile target = (ClassFile) node.slots[14];
                target = BoardLayout.getActive(target);
                target = getNext(target);
                setLevel((byte) 5, target);
                setVisible(false, node);
                BoardLayout.resetItems((ClassFile) node.slots[11]);
                // Items are always reset, but shown again only when the camera has content.
                if (hasContent((ClassFile) node.slots[13])) {
                    BoardLayout.showItems((ClassFile) node.slots[11]);
                }
                // Registration, finishSetup and the commit on slot 13 come last, after every item
                // change above.
                registerItem(camera);
                BoardLayout.finishSetup(node);
                BoardLayout.commit((ClassFile) node.slots[13]);
                return;
            }
            case 122: {
                // Flag 0 decides the reverse argument for placing slot 7 at 0, 0; tag 122 also
                // enables slot 10 from the same flag, which tag 161 below does not.
                short dir = BoardLayout.getFlag(0, node);
                boolean reverse = (dir != 0);
                BoardLayout.place((ClassFile) node.slots[7], 0, 0, reverse);
                BoardLayout.resetView(node);
                ClassFile btn = (ClassFile) node.slots[10];
                boolean enabled = BoardLayout.getFlag(0, node) != 0;
                BoardLayout.setEnabled(enabled, btn);
                return;
            }
            case 161: {
                short dir = BoardLayout.getFlag(0, node);
                boolean reverse = (dir != 0);
                BoardLayout.place((ClassFile) node.slots[7], 0, 0, reverse);
                BoardLayout.resetView(node);
                return;
            }
            case 169: {
                updatePanel(node);
                return;
            }
            case 176: {
                // Zeroes the first five ints of slot 5's array, which must hold at least five
                // elements.
                for (int i = 0; i < 5; i++) {
                    ((int[]) node.slots[5])[i] = 0;
                }
                return;
            }
            case 100: {
                BoardLayout.prepare(node);
                ClassFile view = (ClassFile) node.slots[5];
                registerItem(view);
                boolean enabled = false;
                ClassFile terrain = BoardLayout.getWorld();
                terrain = (ClassFile) terrain.slots[19];
                // Like tag 106, plus a call to selectLayerByKind with kind 0 and false on the
                // world's slot 19.
                selectLayerByKind((byte) 0, enabled, terrain);
                return;
            }
            default: {
                // Any tag without its own case is passed on with two zero arguments.
                BoardLayout.handleDefault(0, 0, node);
                return;
            }
        }
    }
}
