/**
 * Dispatches one event for a node by its identityMode, running a fixed sequence of CityOps and
 * local helper calls for each listed mode and passing every other mode to CityOps.handleDefault.
 * Every case reads and writes the node's slots array at fixed positions, so a case works only when
 * those slots already hold objects of the types it casts to. Case 30 fills slots 10 to 24 with new
 * PlaybackTask objects, and cases 24, 82 and 200 call runEvent again on a child taken from a slot.
 * Case 74 resets the node's int slots and, when the low byte of count is zero, marks about a tenth
 * of the building list as damaged, chosen at random.
 */
public final class CityUtil {

    public static PlaybackTask root;
    public static boolean enabled = true;
    public static CityStats audio;
    public static simcitysocieties city;
    public static Object lock;
    public static int[] counts;
    public static int[] heights;
    public static boolean dirty;
    public static PlaybackTask current;
    public static PlaybackTask previous;
    public static simcitysocieties city2;
    public static short[] buffer;
    public static boolean paused;
    public static int counter;

    /**
     * Each case returns once its body ends, so control never passes from one case body into the
     * next; only grouped labels share a body. The node must be non-null, since the switch reads
     * identityMode before anything else.
     */
    public static void runEvent(final PlaybackTask node) {
        switch (node.identityMode) {
            case 6:
                refreshNode(node);
                // Refreshing comes before hiding slot 7, and the selection is cleared last; case
                // 62 runs the same first two steps without the clear.
                CityOps.hideNode((PlaybackTask) node.slots[7]);
                CityOps.clearSelection(node);
                return;
            case 17: {
                CityOps.initNode(node);
                final PlaybackTask target = (PlaybackTask) node.slots[11];
                // Any nonzero value of flag 0 checks the target in slot 11, so values 1 and 2 both
                // give true.
                setChecked(CityOps.getFlag(0, node) != 0, target);
                return;
            }
            case 24: {
                final PlaybackTask panel = (PlaybackTask) node.slots[11];
                CityOps.setVisible(false, (PlaybackTask) panel.slots[1]);
                panel.index = 1;
                resetLayout((PlaybackTask) panel.slots[2]);
                ((short[]) node.slots[8])[1] = 0;
                node.state = 1;
                CityOps.refreshList(node);
                final PlaybackTask child = (PlaybackTask) node.slots[13];
                // The child in slot 13 runs its own event before it is attached under slot 5 and
                // prepared, so its mode's setup is already done when it is attached.
                runEvent(child);
                CityOps.attachNode((PlaybackTask) node.slots[5], child);
                prepareNode(child);
                CityOps.setBusy(true, node);
                applyMode((byte) 5, getView(getSelection((PlaybackTask) node.slots[14])));
                // The selection counts as present when the selected item of the list in slot 14
                // has a non-null slot 1.
                final boolean hasSelection =
                        (PlaybackTask) CityOps.getSelectedItem((PlaybackTask) node.slots[14]).slots[1] != null;
                CityOps.setHasSelection(hasSelection, node);
                updateLabels((PlaybackTask) node.slots[11]);
                // The hint on slot 11 is shown only when nothing is selected and the child in slot
                // 13 also reports idle.
                if (!hasSelection && isIdle((PlaybackTask) node.slots[13])) {
                    showHint((PlaybackTask) node.slots[11]);
                }
                registerOnce(child);
                CityOps.updateScroll(node);
                CityOps.layoutNode((PlaybackTask) node.slots[13]);
                return;
            }
            case 30: {
                // Slot 13 becomes an eight-element PlaybackTask array, and the seven entries
                // configured below go into it at positions that getTypeIndex returns.
                node.slots[19] = new PlaybackTask(152);
                node.slots[20] = new PlaybackTask(124);
                node.slots[22] = new PlaybackTask(108);
                node.slots[15] = new PlaybackTask(96);
                node.slots[18] = new PlaybackTask(98);
                node.slots[11] = new PlaybackTask(48);
                node.slots[16] = new PlaybackTask(99);
                node.slots[24] = new PlaybackTask(27);
                node.slots[10] = new PlaybackTask(20);
                node.slots[21] = new PlaybackTask(436, 65);
                node.slots[17] = new PlaybackTask(88);
                node.slots[23] = new PlaybackTask(15);
                node.slots[14] = new PlaybackTask(172);
                node.slots[13] = new PlaybackTask[8];
                node.slots[12] = new PlaybackTask(3);
                PlaybackTask war;
                // Each entry is stored at the index given by its own type
                int[] aggressionLevels = new int[]{15, 14, 15, 16};
                war = new PlaybackTask(138);
                // A new four-element array is built for each entry, so no two initIntArray calls
                // receive the same array object.
                initIntArray((byte) 5, aggressionLevels, 4, 2, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                aggressionLevels = new int[]{10, 11, 10, 11};
                war = new PlaybackTask(60);
                initIntArray((byte) 4, aggressionLevels, 4, 0, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                aggressionLevels = new int[]{8, 9, 8, 9};
                war = new PlaybackTask(4);
                initIntArray((byte) 0, aggressionLevels, 4, 0, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                aggressionLevels = new int[]{14, 15, 16, 13};
                war = new PlaybackTask(4);
                initIntArray((byte) 3, aggressionLevels, 4, 2, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                aggressionLevels = new int[]{11, 11, 12, 13};
                war = new PlaybackTask(4);
                initIntArray((byte) 1, aggressionLevels, 4, 2, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                aggressionLevels = new int[]{13, 13, 12, 11};
                war = new PlaybackTask(4);
                initIntArray((byte) 2, aggressionLevels, 4, 2, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                aggressionLevels = new int[]{8, 9, 10, 11};
                war = new PlaybackTask(78);
                initIntArray((byte) 7, aggressionLevels, 4, 0, war);
                ((PlaybackTask[]) node.slots[13])[CityOps.getTypeIndex(war)] = war;
                // Both wrapNode calls receive the same empty PlaybackTask as their second
                // argument, so left and right2 are built around one shared object.
                final PlaybackTask right = new PlaybackTask(0);
                final PlaybackTask left = wrapNode(getKey("a1"), right);
                final PlaybackTask right2 = wrapNode(getKey("a2"), right);
                // One three-element array is passed to both initBuffers calls, and the count
                // argument 3 equals its length.
                aggressionLevels = new int[]{7, 11, 1410};
                final PlaybackTask slot10 = (PlaybackTask) node.slots[10];
                // left is set up against sub-node 1 of the slot 10 object created above, and
                // right2 against sub-node 2.
                initBuffers(left, aggressionLevels, 3, 1132689022, (PlaybackTask) slot10.slots[1]);
                initBuffers(right2, aggressionLevels, 3, 1132689022, (PlaybackTask) slot10.slots[2]);
                ensureInit((PlaybackTask) node.slots[23]);
                // The node registers itself only after every slot this case assigns has been
                // filled.
                registerOnce(node);
                return;
            }
            case 31:
                refreshNode(node);
                return;
            case 34: {
                rebuildList(node);
                final PlaybackTask target = (PlaybackTask) node.slots[10];
                setChecked(CityOps.getFlag(0, node) != 0, target);
                return;
            }
            case 47:
            case 153: {
                PlaybackTask parent = (PlaybackTask) node.slots[7];
                // The first offset is 0, and the second is the height of slot 0's owner minus the
                // height of slot 7; for example, an owner 320 high and a panel 80 high give 240.
                CityOps.setOffset((short) 0, (short) (CityOps.getHeight(getOwner((PlaybackTask) node.slots[0]))
                        - CityOps.getHeight((PlaybackTask) node.slots[7])), parent);
                parent = (PlaybackTask) node.slots[4];
                // Slot 4 gets child 1 of slot 7 in its slot 0 and that child's child 0 in its slot
                // 2; slot 3 gets child 2 and its child 0 in the same positions.
                final PlaybackTask left = getChild(1, (PlaybackTask) node.slots[7]);
                parent.slots[0] = left;
                final PlaybackTask left2 = getChild(0, left);
                parent.slots[2] = left2;
                parent = (PlaybackTask) node.slots[3];
                final PlaybackTask left3 = getChild(2, (PlaybackTask) node.slots[7]);
                parent.slots[0] = left3;
                final PlaybackTask left4 = getChild(0, left3);
                parent.slots[2] = left4;
                parent = (PlaybackTask) node.slots[4];
                // Slot 4 takes node color 0 and slot 3 takes node color 2.
                CityOps.setColor(CityOps.getColor(0, node), parent);
                parent = (PlaybackTask) node.slots[3];
                CityOps.setColor(CityOps.getColor(2, node), parent);
                linkNode((PlaybackTask) node.slots[5], (PlaybackTask) node.slots[4]);
                linkNode((PlaybackTask) node.slots[6], (PlaybackTask) node.slots[3]);
                // Slots 5 and 6 are cleared right after being linked into slots 4 and 3, so a
                // second run of this case passes null to both linkNode calls.
                node.slots[5] = node.slots[6] = null;
                parent = (PlaybackTask) node.slots[7];
                CityOps.attachNode(getOwner((PlaybackTask) node.slots[0]), parent);
                parent = (PlaybackTask) node.slots[7];
                putValue((PlaybackTask) parent.slots[2], parent);
                // The root is marked dirty before slot 7 is made visible, and index is set to 1 as
                // the last step.
                CityOps.setDirty(true, CityOps.getRoot());
                CityOps.setVisible(true, (PlaybackTask) node.slots[7]);
                node.index = 1;
                return;
            }
            case 50:
            case 90:
                CityOps.refreshList(node);
                return;
            case 52:
                applyIndex(getIntSlot(0, getSettings(CityOps.getRoot())), node);
                CityOps.setExpanded(true, node);
                // getCount(2, node) is evaluated again on every pass and bounds the index into the
                // array in slot 10, whose listed elements each have their scroll reset to 0.
                for (int i = 0; i < getCount(2, node); i++) {
                    CityOps.setScroll(0, ((PlaybackTask[]) node.slots[10])[i]);
                }
                CityOps.setPage(0, node);
                setTab(0, node);
                CityOps.refreshPage(node);
                return;
            case 62:
                refreshNode(node);
                CityOps.hideNode((PlaybackTask) node.slots[7]);
                return;
            case 64:
                refreshNode(node);
                CityOps.hideNode((PlaybackTask) node.slots[7]);
                CityOps.clearSelection(node);
                // The checked state of slot 10 follows whether slot 8's index is nonzero.
                setChecked(((PlaybackTask) node.slots[8]).index != 0, (PlaybackTask) node.slots[10]);
                return;
            case 71:
                closePanel(node);
                registerOnce((PlaybackTask) node.slots[5]);
                // After the panel closes and slot 5 is registered, the root menu's mode is set to
                // 0 with false.
                setMode((byte) 0, false, getMenu(CityOps.getRoot()));
                return;
            case 72:
                CityOps.resetNode(node);
                return;
            case 74:
                // Slot 0 is zeroed on every run; the rest runs only when the low byte of count is
                // zero, because the byte cast drops higher bits, so a count of 256 also qualifies.
                setIntSlot(0, 0, node);
                if ((byte) node.count == 0) {
                    System.out.println("Disaster.InitializeEarthquake");
                    setIntSlot(1, 2, node);
                    // Slot 4 gets a tenth of the game total using integer division, and slot 5
                    // gets half of that; a total of 57 gives 570 / 100 = 5 and then 2.
                    setIntSlot(4, CityOps.getTotal(getTopAncestor(CityOps.getGame())) * 10 / 100, node);
                    setIntSlot(5, getIntSlot(4, node) / 2, node);
                    node.index = 3;
                    setIntSlot(2, -8, node);
                    final PlaybackTask buildings = CityOps.getBuildingList(CityOps.getGame());
                    // needed is a tenth of the building count rounded down, so a list of fewer
                    // than ten buildings gives 0 and nothing is damaged.
                    int needed = getNodeCount((byte) 0, buildings) * 10 / 100;
                    int toDamage = needed;
                    final int total = getNodeCount((byte) 0, buildings);
                    int remaining = total;

                    int rankerCount = 0;

                    // Count slots of road type 13, which are never picked
                    for (int i = 0; i < 3; i++) {
                        // Three rows of the two-dimensional array in buildings.slots[3] are
                        // walked, and each row's length comes from the short array in
                        // buildings.slots[4].
                        for (int j = 0; j < ((short[]) buildings.slots[4])[i]; j++) {
                            final PlaybackTask slot = ((PlaybackTask[][]) buildings.slots[3])[i][j];
                            final PlaybackTask info = (PlaybackTask) slot.slots[3];
                            if (getRoadType(slot.roadType, info) == 13) {
                                rankerCount++;
                            }
                        }
                    }
                    // For example, 40 buildings of which 38 are type 13 give needed 4 but only 2
                    // eligible, so toDamage is capped at 2.
                    final int eligibleCount = total - rankerCount;
                    if (needed > eligibleCount) {
                        toDamage = eligibleCount;
                    }

                    // Indices of the slots not yet tried
                    int[] indices = new int[total];
                    // Positions start as the identity mapping 0 to total - 1, so each slot can be
                    // drawn exactly once.
                    for (int i = 0; i < total; i++) {
                        indices[i] = i;
                    }

                    // Pick random slots to damage
                    for (int i = 0; i < toDamage; i++) {
                        // Each pass keeps drawing until one slot passes both checks or no slots
                        // remain; remaining drops on every draw, hit or miss, so a rejected slot
                        // is never drawn again and all passes together make at most total draws.
                        int randomSelect = 0;
                        for (; randomSelect == 0 && remaining > 0; remaining--) {
                            // The bounds passed are 0 and remaining - 1, the part of indices that
                            // still holds untried entries.
                            short nodeIndex = randomRange((short) 0, (short) (remaining - 1));
                            final PlaybackTask slot = getFilledSlotByIndex(indices[nodeIndex], buildings);
                            // A slot is damaged only if CityOps accepts it and its road type is
                            // not 13; both conditions are checked again here, even though the
                            // road-type count above only set the cap.
                            if (CityOps.isEligible(slot)
                                    && getRoadType(slot.roadType, (PlaybackTask) slot.slots[3]) != 13) {
                                CityOps.setDamage((byte) 1, getFilledSlotByIndex(indices[nodeIndex], buildings));
                                randomSelect = 1;
                            }
                            // The drawn position is removed by shifting the later entries one
                            // place left and marking the freed tail -1; for example, [0,1,2,3]
                            // with nodeIndex 1 becomes [0,2,3,-1], and remaining then drops to 3.
                            for (int k = nodeIndex; k < remaining - 1; k++) {
                                indices[k] = indices[k + 1];
                            }
                            indices[remaining - 1] = -1;
                        }
                    }
                }
                return;
            case 77:
                CityOps.initNode(node);
                return;
            case 79: {
                final PlaybackTask child = getChild(1, (PlaybackTask) node.slots[2]);
                // Slot 0 must hold a TaskHandler, which is attached to child 1 of slot 2.
                attachHandler((TaskHandler) node.slots[0], child);
                return;
            }
            case 82:
                // All the work is done by the event of the node in slot 6.
                runEvent((PlaybackTask) node.slots[6]);
                return;
            case 87:
                refreshHeader(node);
                selectItem(0, (PlaybackTask) node.slots[7]);
                // Item 0 of slot 7 is selected first, and then the list in slot 10 is bound to the
                // first entry of slot 13's array, with slot 15 as the target.
                bindList((PlaybackTask) node.slots[10], ((PlaybackTask[]) node.slots[13])[0], true,
                        (PlaybackTask) node.slots[15]);
                CityOps.updateList(node);
                return;
            case 89:
                CityOps.refreshList(node);
                return;
            case 92:
            case 166:
            case 199:
            case 210:
                // These modes return at once and never reach the default handler.
                return;
            case 99: {
                final PlaybackTask target = (PlaybackTask) node.slots[2];
                CityOps.copyNode(CityOps.getBuildingList(getDistrict((PlaybackTask) node.slots[3])), target);
                // index is read here before it is reset to 0 just below, so slot 3 is highlighted
                // only if index was nonzero when the event began; count then becomes 4.
                CityOps.setHighlighted(node.index != 0, (PlaybackTask) node.slots[3]);
                CityOps.setHighlighted(true, (PlaybackTask) node.slots[5]);
                node.index = 0;
                node.count = 4;
                return;
            }
            case 104:
                CityOps.refreshInfo(node);
                linkNode((PlaybackTask) getSlot(7, (PlaybackTask) node.slots[4]),
                        (PlaybackTask) ((PlaybackTask) node.slots[11]).slots[3]);
                // The info node in slot 11's slot 3 is linked to item 7 of slot 4 and then given
                // color -95.
                CityOps.setColor(-95, (PlaybackTask) ((PlaybackTask) node.slots[11]).slots[3]);
                CityOps.setVisible(true, (PlaybackTask) node.slots[13]);
                return;
            case 106: {
                CityOps.resetNode(node);
                Object unused = null;
                // The level comes from slot 19 of the root and is cast to int before it is stored
                // on the node.
                CityOps.setLevel((int) getLevel((PlaybackTask) CityOps.getRoot().slots[19]), node);
                final PlaybackTask target = (PlaybackTask) node.slots[11];
                setChecked(CityOps.getFlag(1, node) != 0, target);
                final PlaybackTask toggle = (PlaybackTask) node.slots[12];
                // The toggle in slot 12 is visible only while state is 0.
                CityOps.setVisible(node.state == 0, toggle);
                return;
            }
            case 110:
                refreshStatus(node);
                return;
            case 111:
                closePanel(node);
                registerOnce((PlaybackTask) node.slots[5]);
                return;
            case 119:
            case 193:
                CityOps.refreshInfo(node);
                return;
            case 126:
            case 139:
                refreshHeader(node);
                return;
            case 128:
                openDialog(node);
                return;
            case 130:
                closePanel(node);
                return;
            case 150: {
                // When flag 1 is set, item 7 of slot 4 is both disabled and hidden before the
                // status is refreshed.
                if (CityOps.getFlag(1, node) != 0) {
                    final PlaybackTask item = (PlaybackTask) getSlot(7, (PlaybackTask) node.slots[4]);
                    CityOps.setEnabled(false, item);
                    CityOps.setVisible(false, item);
                }
                refreshStatus(node);
                final PlaybackTask target = (PlaybackTask) node.slots[11];
                setChecked(CityOps.getFlag(0, node) != 0, target);
                return;
            }
            case 154:
                rebuildList(node);
                return;
            case 168:
                CityOps.refreshPage(node);
                return;
            case 169:
                CityOps.openNode(node);
                CityOps.bindNodes((PlaybackTask) node.slots[8], (PlaybackTask) node.slots[11]);
                setChecked(((PlaybackTask) node.slots[9]).index != 0, (PlaybackTask) node.slots[11]);
                return;
            case 171: {
                refreshHeader(node);
                final PlaybackTask data = CityOps.getCityData(CityOps.getRoot());
                final PlaybackTask copy = new PlaybackTask(132);
                CityOps.copyNode((PlaybackTask) node.slots[15], copy);
                // When active, item 8 is chosen if the city data is locked; otherwise the data's
                // default index is used.
                if (isActive()) {
                    int itemIndex = 8;
                    if (!isLocked(data)) {
                        itemIndex = CityOps.getDefaultIndex(data);
                    }
                    selectItem(itemIndex, (PlaybackTask) node.slots[15]);
                    CityOps.setSelectedIndex(itemIndex, node);
                }
                // A nonzero settings count replaces that choice with the index of the currently
                // selected item, turns option 49 off, resets the icon in slot 24 and clears the
                // pending flag, so this block has to run after the one above.
                if (getSettings(CityOps.getRoot()).count != 0) {
                    int selected = CityOps.getItemIndex(CityOps.getSelectedItem(data));
                    selectItem(selected, (PlaybackTask) node.slots[15]);
                    CityOps.setSelectedIndex(selected, node);
                    CityOps.setOption(false, 49, node);
                    resetIcon((PlaybackTask) node.slots[24]);
                    setPending(false, getSettings(CityOps.getRoot()));
                }
                updateButtons(node);
                return;
            }
            case 175: {
                final PlaybackTask copy = new PlaybackTask(132);
                CityOps.copyNode((PlaybackTask) node.slots[7], copy);
                refreshHeader(node);
                // The node in slot 12's slot 4 gets color -109 and is then linked to slot 13.
                CityOps.setColor(-109, (PlaybackTask) ((PlaybackTask) node.slots[12]).slots[4]);
                linkNode((PlaybackTask) node.slots[13], (PlaybackTask) ((PlaybackTask) node.slots[12]).slots[4]);
                final PlaybackTask first = (PlaybackTask) getSlot(0, (PlaybackTask) ((PlaybackTask) node.slots[9]).slots[1]);
                final PlaybackTask list = (PlaybackTask) node.slots[11];
                CityOps.bindNodes(new PlaybackTask(first, 0), list);
                final PlaybackTask item = (PlaybackTask) getSlot(7, (PlaybackTask) node.slots[4]);
                final PlaybackTask target = (PlaybackTask) node.slots[14];
                // The list in slot 10 is bound to a wrapper around item 7 of slot 4, with slot 14
                // as the target, whose index later decides whether slot 11 is checked.
                bindList((PlaybackTask) node.slots[10], new PlaybackTask(item, 0), true, target);
                getSlot(10, (PlaybackTask) node.slots[4]);
                final PlaybackTask source = (PlaybackTask) node.slots[4];
                final PlaybackTask start = (PlaybackTask) getSlot(4, source);
                final PlaybackTask end = (PlaybackTask) getSlot(5, source);
                // The start and end nodes, items 4 and 5 of slot 4, get different anchor values.
                CityOps.setAnchor((byte) -98, start);
                CityOps.setAnchor((byte) 11, end);
                setChecked(((PlaybackTask) node.slots[14]).index != 0, (PlaybackTask) node.slots[11]);
                return;
            }
            case 179:
                CityOps.openNode(node);
                return;
            case 197: {
                // The bounds start at 0,0 and take the full width and height of slot 13.
                setBounds((short) 0, (short) 0, CityOps.getWidth((PlaybackTask) node.slots[13]),
                        CityOps.getHeight((PlaybackTask) node.slots[13]), node);
                final PlaybackTask date = getCalendar(CityOps.getCityData(CityOps.getRoot()));
                // The month count is reduced modulo 12 to choose an entry of slot 9's array; for
                // example, 27 months choose entry 3.
                int month = CityOps.getMonthCount(date) % 12;
                linkNode(((PlaybackTask[]) node.slots[9])[month], (PlaybackTask) node.slots[11]);
                setValue(getYear(date), node);
                int amount = CityOps.getAmount(date);
                final PlaybackTask label = (PlaybackTask) node.slots[10];
                // The amount is turned into a number node and linked into the label in slot 10.
                linkNode(getNumberNode(amount), label);
                return;
            }
            case 200: {
                // Slot 6's event runs first, and then the current city selection is copied into
                // slots 10 and 8, and both get slot 17's style.
                runEvent((PlaybackTask) node.slots[6]);
                final PlaybackTask selection = getSelection(CityOps.getCityData(CityOps.getRoot()));
                CityOps.copyNode(selection, (PlaybackTask) node.slots[10]);
                CityOps.copyNode(selection, (PlaybackTask) node.slots[8]);
                copyStyle((PlaybackTask) node.slots[17], (PlaybackTask) node.slots[10]);
                copyStyle((PlaybackTask) node.slots[17], (PlaybackTask) node.slots[8]);
                CityOps.setVisible(false, (PlaybackTask) node.slots[16]);
                CityOps.setVisible(false, (PlaybackTask) node.slots[15]);
                // Slot 14 now points to the same object as slot 16, which was hidden just above.
                node.slots[14] = (PlaybackTask) node.slots[16];
                final PlaybackTask settings = getSettings(CityOps.getRoot());
                // The view scrolls only when at least one of settings int slots 2 and 3 is not -1,
                // and both values are passed even if one of them is -1.
                if (getIntSlot(2, settings) != -1 || getIntSlot(3, settings) != -1) {
                    final PlaybackTask view = getView(getSelection(CityOps.getCityData(CityOps.getRoot())));
                    CityOps.scrollTo(getIntSlot(2, settings), getIntSlot(3, settings), view);
                }
                copyStyle((PlaybackTask) node.slots[17], (PlaybackTask) node.slots[7]);
                return;
            }
            case 205:
                // Slot 1 is created only while it is null, so appendChild runs only on the first
                // event for this node; its flags come from whether count and index are nonzero.
                if (node.slots[1] == null) {
                    node.slots[1] = new PlaybackTask((PlaybackTask) node.slots[7],
                            node.count != 0, node.index != 0, 170);
                    CityOps.appendChild(node);
                }
                return;
            case 207:
                // The int array in slot 5 must have at least five elements, since the first five
                // are zeroed.
                for (int i = 0; i < 5; i++) {
                    ((int[]) node.slots[5])[i] = 0;
                }
                return;
            default:
                // Any mode not listed above is passed on with two zero arguments.
                CityOps.handleDefault(0, 0, node);
                return;
        }
    }
}
