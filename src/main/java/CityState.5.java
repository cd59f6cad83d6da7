/**
 * Routes input events through a tree of Node objects and runs one update pass over a city's lots,
 * keeping shared state in public static fields. handleEvent first, for five event codes, scans the
 * context's kind-175 entries to reposition or collapse a panel tied to the selection. It then,
 * only while the context is focused, dispatches by code: per-kind handling for -127, a reset check
 * for -125, and for -122..-120 a digit-sequence matcher that runs before key or action fallbacks.
 * updateLot recurses by node kind, counting rounds, moving resources, generating units at random
 * and removing nodes whose state reaches 3.
 */
public final class CityState {
    public static Node activeNode;
    public static boolean enabled = true;
    public static GameScreen screen;
    public static simcitysocieties midlet;
    public static Object sharedObject;
    public static boolean toggled;
    public static int counter;
    public static Node primaryNode;
    public static Node secondaryNode;
    public static simcitysocieties application;
    public static short[] shortValues;

    /**
     * Returns true only when a branch reports the event as consumed; for codes -122..-120 it
     * returns true whenever value 4 of the context is zero, handled or not. An unfocused context
     * always yields false, even after the panel pass has run.
     */
    public static boolean handleEvent(Node selection, int y, int x, Node context) {
        boolean res = false;
        // The panel pass and the trailing handleButton run for these five codes whether or not the
        // context is focused; -124 and -122..-120 skip it.
        if (y == -127 || y == -126 || y == -128 || y == -125 || y == -123) {
            // The context's first getValue(0) entries of its data[2] Node array are scanned; a
            // kind-175 entry holds a list in data[2] and a panel in data[3].
            for (int i171 = 0; i171 < getValue(0, context); i171++) {
                Node rt = ((Node[]) context.data[2])[i171];
                // The instanceof test also rejects a null selection, and the selection must be of
                // kind 88 before its identity is searched in the list.
                if (rt.currentNode == 175 && (Node) rt.data[2] != null
                        && selection instanceof Node && CityUtil.isKindOf(selection.currentNode, (short) 88)) {
                    // The selection is found by reference; the first hit ends the search through
                    // one of the two breaks below.
                    for (int idx = 0; idx < getExtra(1, (Node) rt.data[2]); idx++) {
                        if (CityUtil.childAt(idx, (Node) rt.data[2]) == selection) {
                            // With attributes 5 and 7 both set, the panel is re-laid out beside
                            // the selection; with 5 set but 7 clear, the search ends and nothing
                            // moves.
                            if (CityUtil.getAttribute(5, selection) != 0) {
                                if (CityUtil.getAttribute(7, selection) != 0) {
                                    propagateMarks(null, (Node) rt.data[3]);

                                    // The panel's left edge sits 8 units before the selection's
                                    // first pair component, e.g. sx 40 gives left 32, and part 0's
                                    // y is reused for every part.
                                    short sx = pair(CityUtil.getX(selection), CityUtil.getY(selection))[0];
                                    short left = (short) (sx - 8);
                                    short sy = CityUtil.getY(CityUtil.getPart(0, (Node) rt.data[3]));
                                    // Parts 1 and 2 are placed before the whole panel is moved to
                                    // (sx, sy); part 2's x adds part 0's first pair component to
                                    // left.
                                    CityUtil.moveTo(left, sy, CityUtil.getPart(1, (Node) rt.data[3]));
                                    Node tail = CityUtil.getPart(2, (Node) rt.data[3]);
                                    Node head = CityUtil.getPart(0, (Node) rt.data[3]);
                                    setPosition((short) (left + pair(CityUtil.getX(head), CityUtil.getY(head))[0]),
                                            (short) 0, tail);
                                    CityUtil.moveTo(sx, sy, (Node) rt.data[3]);

                                    Node cto = CityUtil.getPart(0, (Node) rt.data[2]);
                                    propagateMarks(cto, (Node) rt.data[3]);
                                    // The vertical shift is half the distance of the selection's y
                                    // from 16, e.g. y 10 gives offset 6 and lifts the panel by 3,
                                    // y 30 gives 14 and lifts by 7.
                                    int offset = 16 - CityUtil.getY(selection);
                                    if (offset < 0) offset = -offset;
                                    setPosition(getCount(selection), (short) (getMode(selection) - offset / 2), (Node) rt.data[3]);

                                    CityUtil.show((Node) rt.data[3]);
                                }
                                break;
                            }
                            // With attribute 5 clear, a root panel is cleared only when no list
                            // item has attribute 5 set.
                            if (isRoot((Node) rt.data[3])) {
                                boolean toggleOnlyTask = true;
                                if ((Node) rt.data[2] != null) {
                                    for (int j = 0; j < getExtra(1, (Node) rt.data[2]); j++) {
                                        if (CityUtil.getAttribute(5, CityUtil.childAt(j, (Node) rt.data[2])) != 0) {
                                            toggleOnlyTask = false;
                                            break;
                                        }
                                    }
                                }
                                // if this is the only task, leave it open
                                if (toggleOnlyTask) {
                                    propagateMarks(null, (Node) rt.data[3]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Called once after the scan, even when no entry matched the selection.
            handleButton(selection);
        }
        if (CityUtil.isFocused(context)) {
            switch (y) {
                case -127:
                    switch (context.currentNode) {
                        // Kind 78 consumes only x == 1, advancing the context; other values fall
                        // through as unhandled.
                        case 78: {
                            boolean r = false;
                            if (x == 1) {
                                CityUtil.advance(context);
                                r = true;
                            }
                            res = r;
                            break;
                        }
                        case 151: {
                            boolean r = false;
                            // Attribute 2 is read as a byte; -1 clears the text, refreshes the
                            // agent, sets both marks of part 1 to x == 1 and forwards a button
                            // press to its child at index getExtra(2). 0 copies a popped item into
                            // the text but still reports unhandled.
                            byte k = (byte) CityUtil.getAttribute(2, selection);
                            if (k == -1) {
                                Node cm = (Node) ((Node) context.data[11]).data[4];
                                CityUtil.setText(fromString(""), (Node) cm.data[2]);
                                refreshAgent((Node) cm.data[1]);
                                Node cr = CityUtil.getPart(1, selection);
                                setMarked(x == 1, (Node) cr.data[7]);
                                setMarked(x == 1, (Node) cr.data[8]);
                                handleButton(CityUtil.childAt(getExtra(2, cr), cr));
                                r = true;
                            } else if (k == 0) {
                                CityUtil.setText((Node) popItem(6, (Node) context.data[4]), (Node) ((Node) context.data[11]).data[4]);
                            }
                            res = r;
                            break;
                        }
                        default:
                            res = false;
                            break;
                    }
                    break;
                case -125:
                    // Only x == 0 is checked against isResetAllowed, with attribute 8 of the
                    // selection as a byte.
                    if (x == 0)
                        res = isResetAllowed((byte) CityUtil.getAttribute(8, selection), context);
                    else
                        res = false;
                    break;
                case -122:
                case -121:
                case -120: {
                    // A nonzero value 4 on the context blocks all three codes and returns false
                    // before any sequence or key handling.
                    if (getValue(4, context) != 0) {
                        res = false;
                        break;
                    }

                    // -122 routes to CityUtil.handleKey; -121 uses tryAction; -120 skips the
                    // sequence state and the context's own tryAction, though the child loop below
                    // still calls tryAction for it.
                    boolean giveOnly = y == -122;
                    boolean handled = false;
                    if (y != -120) {
                        // For -122 the sequence node only has its value 0 cleared; -121 uses it as
                        // a digit buffer when its param is set.
                        Node mo = (Node) getCurrentContext().data[12];
                        if (!giveOnly) {
                            if (mo.param != 0) {
                                // sequence logic
                                CityUtil.setValue(2, 0, mo);

                                boolean resetSeq = true;
                                sequence:
                                {
                                    // a digit (7..16) is appended to the sequence and matched against the children
                                    if (x >= 7 && x <= 16) {
                                        // data[2] is the digit buffer and value 3 its length; the
                                        // digit is stored at the old length before the count is
                                        // raised.
                                        int[] arr = (int[]) mo.data[2];
                                        int prev = getValue(3, mo);
                                        CityUtil.setValue(3, prev + 1, mo);
                                        arr[prev] = x;

                                        Node[] children = (Node[]) getCurrentContext().data[13];
                                        // Up to seven patterns live in the current context's
                                        // data[13]; null slots are skipped.
                                        for (int ii = 0; ii < 7; ++ii) {
                                            Node child = children[(byte) ii];
                                            if (child == null) continue;
                                            int[] cMode = (int[]) mo.data[2];
                                            final int seq_current = getValue(3, mo);
                                            final int[] child_mode = (int[]) child.data[1];
                                            final int child_seq_start = getValue(0, child);
                                            final int child_seq_len = getValue(1, child);

                                            // Only the first min(length, start) entries are
                                            // compared, so the pattern's trailing child_seq_len
                                            // digits are free parameters. Example: start 3, len 2;
                                            // after two matching digits compare is 2 and length 2
                                            // ≠ 5 gives 1; after five digits with the first three
                                            // matching, length 5 gives 2.
                                            int compare = child_seq_start;
                                            if (seq_current < child_seq_start) compare = seq_current;
                                            // 0 - prefix doesn't match, 1 - prefix matches but not exhausted, 2 - exact match
                                            int match;
                                            int i_ = 0;
                                            while (true) {
                                                if (i_ >= compare) {
                                                    if (seq_current == child_seq_start + child_seq_len) match = 2;
                                                    else match = 1;
                                                    break;
                                                }
                                                if (cMode[i_] != child_mode[i_]) {
                                                    match = 0;
                                                    break;
                                                }
                                                i_++;
                                            }
                                            // A pattern whose param is already set is reset
                                            // instead of run; either way the buffer is cleared and
                                            // the labelled break leaves the loop and skips the
                                            // no-match clear.
                                            if (match == 2) {
                                                if (child.param != 0) resetState(child);
                                                else {
                                                    // convert array symbols to integers of [0..9]
                                                    int[] seq = (int[]) mo.data[2];
                                                    int seqIdx = getValue(3, mo);
                                                    int seqLen = getValue(1, child);
                                                    int seqParamInt = 0;
                                                    // Builds the parameter from the last seqLen entries,
                                                    // oldest first as most significant; digit codes
                                                    // 7..16 map to 0..9, e.g. codes 9 then 12 give 25.
                                                    for (int j = seqLen - 1; j >= 0; --j) {
                                                        int elem = seq[seqIdx - 1 - j];
                                                        seqParamInt = seqParamInt * 10 + ((elem >= 7 && elem <= 16) ? elem - 7 : -1); // -1 is error param
                                                    }
                                                    // execute leaf action
                                                    switch (child.currentNode) {
                                                        case 0:
                                                            // Kind 0 acts only on a ready session; getLevel of
                                                            // the pattern picks the mode.
                                                            if (isReady(CityUtil.getSession(getCurrentContext()))) {
                                                                Node tc = CityUtil.getCity(CityUtil.getSession(getCurrentContext()));
                                                                byte mode = getLevel(child);

                                                                switch (mode) {
                                                                    case 0:
                                                                        addCapped(20000, tc);
                                                                        break;
                                                                    case 1:
                                                                    case 2: {
                                                                        // The tens digit picks a level and the units digit
                                                                        // times 5 the amount, negated for mode 2; 37 gives
                                                                        // level 3 and 35 (mode 2: -35). Zero clears the
                                                                        // counter; levels 5 and up act on the city's first
                                                                        // child at level - 5.
                                                                        int lvl = seqParamInt / 10;
                                                                        int mgs = seqParamInt % 10 * 5;
                                                                        if (mode == 2) {
                                                                            mgs = -mgs;
                                                                        }

                                                                        if (lvl < 5) {
                                                                            if (mgs != 0) {
                                                                                CityUtil.adjustLevel((byte) lvl, mgs, (Node) tc.data[1]);
                                                                            } else {
                                                                                clearCounter((byte) lvl, (Node) tc.data[1]);
                                                                            }
                                                                        } else {
                                                                            lvl -= 5;
                                                                            Node wacat = getFirstChild(tc);
                                                                            if (mgs != 0) {
                                                                                // Equals mgs × 65536 / 100, a 16.16 fraction of 100:
                                                                                // 35 gives 150323855360 / 6553600 = 22937. mgs is at
                                                                                // most 45 in magnitude, so the int shift stays in
                                                                                // range before widening.
                                                                                CityUtil.adjustLevel((byte) lvl,
                                                                                        (int) (((long) (mgs << 16) << 16) / 6553600), wacat);
                                                                            } else {
                                                                                clearCounter((byte) lvl, wacat);
                                                                            }
                                                                        }
                                                                        break;
                                                                    }
                                                                    case 3: {
                                                                        Node slider = (Node) tc.data[5];
                                                                        // Maps 0..99 onto -100..100 with rounding: 0 gives
                                                                        // -100 + 49/99 = -100, 50 gives -100 + 10049/99 = 1,
                                                                        // 99 gives -100 + 19849/99 = 100.
                                                                        CityUtil.setValue(1, -100 + (seqParamInt * 200 + 49) / 99, slider);
                                                                        break;
                                                                    }
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            break;
                                                        case 121: {
                                                            Node st = getCurrentContext();
                                                            // Parameters 0..4 index the preset byte array of
                                                            // st.data[18]; the chosen preset is applied to the
                                                            // settings and -101 is posted to st.data[14].
                                                            if (seqParamInt < 5) {
                                                                Node settings = CityUtil.getSettings(st);
                                                                applyPreset(((byte[]) ((Node) st.data[18]).data[0])[seqParamInt], settings);
                                                                CityUtil.post(-101, (Node) st.data[14]);
                                                            }
                                                            break;
                                                        }
                                                        default:
                                                            // Other kinds only set param to 1, so the next exact
                                                            // match of that pattern goes to resetState.
                                                            child.param = 1;
                                                            break;
                                                    }
                                                }
                                                CityUtil.clearSequence(mo);
                                                break sequence;
                                            }
                                            if (match == 1) {
                                                // partial match - continue
                                                resetSeq = false;
                                            }
                                        }
                                    }

                                    // Reached for a non-digit or when no pattern matched even
                                    // partially; one partial match keeps the buffer for the next
                                    // key.
                                    if (resetSeq) { // no children matched, reset sequence
                                        CityUtil.clearSequence(mo);
                                    }
                                }
                                // The event is consumed in sequence mode even when the key was not
                                // a digit.
                                handled = true;
                            } else if (x == 7 && getValue(0, mo) == 0) {
                                // handle only the case when nothing was selected yet
                                CityUtil.setValue(0, x, mo);
                                CityUtil.setValue(1, 0, mo);
                                CityUtil.reset((Node) mo.data[1]);
                            }
                        } else CityUtil.setValue(0, 0, mo);
                    }

                    if (!handled) {
                        if (giveOnly)
                            handled = CityUtil.handleKey(x, context);
                        else {
                            if (y == -120) handled = false;
                            else handled = tryAction(x, context);
                        }
                    }

                    // process children if not yet handled
                    if (!handled) {
                        // Children are tried in array order and the loop stops at the first one
                        // that reports handled.
                        for (int i171 = 0; i171 < getValue(0, context) && !handled; ++i171) {
                            if (giveOnly)
                                handled = CityUtil.handleKey(x, ((Node[]) context.data[2])[i171]);
                            else
                                handled = tryAction(x, ((Node[]) context.data[2])[i171]);
                        }
                    }
                    // Set regardless of the outcome of the handlers above.
                    res = true;
                    break;
                }
                default:
                    break;
            }
        }
        return res;
    }

    /**
     * Recurses through data slots by node kind; several kinds update child nodes before reading
     * their results, so the order of calls within a case matters.
     */
    public static void updateLot(Node tcc) {
        switch (tcc.currentNode) {
            case 146: {
                Node st = CityUtil.getCity(CityUtil.getSession(getCurrentContext()));
                Node first = getFirstChild(st);
                // Value 0 counts steps toward target value 1; unless param is 6, each step adds
                // value 2 of the resource to the city's parent.
                CityUtil.setValue(0, getValue(0, tcc) + 1, tcc);
                if ((byte) tcc.param != 6 && getValue(2, tcc) != 0) {
                    // send product
                    Node lot = getParentNode(st);
                    CityUtil.addResource((byte) tcc.param, getValue(2, tcc), lot);
                }

                // The per-step advances and the final remainder add up to the starting value 4:
                // with 100, step 20 and target 3 it advances 20, 20, then the remaining 60. Unless
                // param is 6, finishing also deducts value 3 of the resource.
                if (getValue(0, tcc) >= getValue(1, tcc)) {
                    advanceStep(getValue(4, tcc), first);
                    if ((byte) tcc.param != 6 && getValue(3, tcc) != 0) {
                        Node lot = getParentNode(st);
                        CityUtil.addResource((byte) tcc.param, -getValue(3, tcc), lot);
                    }
                } else {
                    CityUtil.setValue(4, getValue(4, tcc) - getValue(5, tcc), tcc);
                    advanceStep(getValue(5, tcc), first);
                }
                break;
            }
            case 137: {
                // Kind 137 drives one sub-task in data[2] and drops it once its counter reaches
                // its target; a null slot means nothing runs.
                if ((Node) tcc.data[2] != null) {
                    updateLot((Node) tcc.data[2]);
                    Node sub = (Node) tcc.data[2];
                    if (getValue(0, sub) >= getValue(1, sub))
                        tcc.data[2] = null;
                }
                break;
            }
            case 4: {
                // Value 1 counts rounds; the scratch child is updated before and after data[3],
                // and its points are added before resetTree clears it.
                CityUtil.setValue(1, getValue(1, tcc) + 1, tcc);
                updateNode(getScratch(tcc));
                updateLot((Node) tcc.data[3]);
                updateLot(getScratch(tcc));

                Node mat_ = (Node) getScratch(tcc).data[1];
                int pnt;
                // Kind 124 material is scored by computeSlot, any other kind by
                // CityUtil.computePoints.
                if (mat_.currentNode != 124) {
                    pnt = CityUtil.computePoints(mat_);
                } else {
                    pnt = computeSlot(mat_);
                }

                addCapped(pnt, tcc);
                resetTree(getScratch(tcc));

                // Stages 1 and 2 apply at exactly rounds 5 and 10; at 15 the node upgrades (kind
                // 21 by upgradeSpecial) and values 1 and 3 restart at zero.
                if (getValue(1, tcc) == 5)
                    applyStage((byte) 1, tcc);

                if (getValue(1, tcc) == 10)
                    applyStage((byte) 2, tcc);

                // after 15 rounds the building is upgraded
                if (getValue(1, tcc) >= 15) {
                    if (tcc.currentNode != 21)
                        CityUtil.upgrade(tcc);
                    else
                        CityUtil.upgradeSpecial(tcc);

                    CityUtil.setValue(1, 0, tcc);
                    CityUtil.setValue(3, 0, tcc);
                }
                break;
            }
            case 92: {
                // data[1] is updated and its status refreshed before any units are generated from
                // it.
                updateLot((Node) tcc.data[1]);
                // status checks
                Node pWac = (Node) tcc.data[0];
                if (pWac.currentNode != 124) {
                    updateStatus(pWac);
                } else {
                    CityUtil.updateSpecial(pWac);
                }

                int generated = 0;
                if (CityUtil.isComplete((Node) tcc.data[1])) {
                    int used = CityUtil.getUsed((Node) tcc.data[1]);
                    // compute max energy to obtain
                    int energy_max = 500 - used;
                    int energy_planet_income = 0;
                    Node acl = (Node) tcc.data[0];
                    for (int i = 0; i < ((short[]) acl.data[4])[0]; i++) {
                        Node planet = ((Node[][]) acl.data[3])[0][i];
                        energy_planet_income += isActive(planet) ? getAgentValue(planet) - CityUtil.getUsed(planet) : 0;
                    }
                    int available = energy_planet_income;
                    if (energy_max < energy_planet_income) available = energy_max;
                    int attempts = available;

                    int chance = 100;
                    // At 20 used or more each of the available attempts rolls against the computed
                    // chance; below 20 every attempt succeeds, limited to 20 - used, e.g. used 15
                    // with 8 available gives 5 units.
                    if (used >= 20) {
                        // compute chance to obtain quanta
                        Node groups = (Node) tcc.data[0];
                        int groupIncome = 0;
                        for (int i = 0; i < ((short[]) groups.data[4])[2]; i++) {
                            Node planet = ((Node[][]) groups.data[3])[2][i];
                            groupIncome += isActive(planet) ? getAgentValue(planet) - CityUtil.getUsed(planet) : 0;
                        }

                        Node p_ = (Node) tcc.data[1];
                        int idleBuilders = 0;
                        for (int i = 0; i < getValue(3, p_); i++) {
                            if (((Scheduler[]) p_.data[1])[i].buffer == null) idleBuilders++;
                        }

                        // Idle builders are schedulers with a null buffer; bonus is the ready
                        // percentage capped at 10.
                        int buildersReady = (groupIncome - idleBuilders) * 100 / used;
                        int bonus = 10;
                        if (buildersReady < 10) bonus = buildersReady;
                        int energyDemand = 100 - computePercent((byte) 3, (Node) tcc.data[1]);
                        Node parent = getParentNode(tcc);
                        // The five ratings are doubled and summed before the integer divide by
                        // 500, e.g. each at 100 adds 1000 / 500 = 2, so that chance = 22 + bonus -
                        // energyDemand.
                        chance = 20 + (CityUtil.getRating((byte) 0, parent) * 2
                                + CityUtil.getRating((byte) 1, parent) * 2
                                + CityUtil.getRating((byte) 2, parent) * 2
                                + CityUtil.getRating((byte) 4, parent) * 2
                                + CityUtil.getRating((byte) 3, parent) * 2) / 500 + bonus - energyDemand;
                    } else {
                        int limit = 20 - used;
                        if (available < limit) limit = available;
                        attempts = limit;
                    }

                    for (int i = 0; i < attempts; i++) {
                        // A chance of zero or less short-circuits, so no random draw is made for
                        // that attempt.
                        if (chance > 0 && randomRange((short) 1, (short) 100) <= chance) {
                            generated++;
                        }
                    }
                }
                if (generated > 0) {
                    Node aw = (Node) tcc.data[1];
                    // The result of isComplete is ignored; the loop then scans schedulers in order
                    // until one returns false or all getValue(3) are done.
                    CityUtil.addUnits(generated, aw);
                    CityUtil.isComplete(aw);
                    int f_ = 0;
                    for (boolean more = true; f_ < getValue(3, aw) && more; more = scanScheduler(((Scheduler[]) aw.data[1])[f_]), f_++) {
                    }
                }

                Node el_ = (Node) tcc.data[0];
                // Each of the three groups is updated member by member; h is not advanced after a
                // removal, so slot h is read again.
                for (int i = 0; i < 3; i++) {
                    int h = 0;
                    while (h < ((short[]) el_.data[4])[i]) {
                        Node el = ((Node[][]) el_.data[3])[i][h];
                        updateLot(el);
                        if ((byte) el.state == 3) {
                            CityUtil.remove(el, el_);
                            // remove all matching items from the bucket
                            Node bucket = (Node) CityUtil.getMap(CityUtil.getSession(getCurrentContext())).data[6];
                            int cellId = CityUtil.getCellId(el);
                            int groupId = getGroupId(el);
                            // The bucket is a list linked through data[0]; the next link is read
                            // before unlinking so the walk survives removal.
                            Node removeMe = (Node) bucket.data[0];
                            while (removeMe != null) {
                                Node nRemove = (Node) removeMe.data[0];
                                if (CityUtil.matches(cellId, groupId, removeMe)) {
                                    unlinkNode(removeMe);
                                }
                                removeMe = nRemove;
                            }
                            continue;
                        }
                        h++;
                    }
                }
                break;
            }
            case 60: {
                // Kind 60 updates its agents only while value 0 is below value 3.
                if (getValue(0, tcc) < getValue(3, tcc))
                    updateAgents(65536, tcc);
                break;
            }
            default: {
                // Counter 0 grows while blocked or in state 1; blocked nodes reach state 3 at 45,
                // which the kind-92 group loop then removes.
                if (isBlocked(tcc) || (byte) tcc.state == 1) {
                    setCounter(0, CityUtil.getCounter(0, tcc) + 1, tcc);
                }

                Node st = CityUtil.getCity(CityUtil.getSession(getCurrentContext()));

                // A state-1 node updates the city's scratch tiles once its counter reaches a fresh
                // randomRange(0, 2) draw, so the threshold varies per call.
                if ((byte) tcc.state == 1 && CityUtil.getCounter(0, tcc) >= randomRange((short) 0, (short) 2)) {
                    Node setl = getScratch(st);
                    updateTiles(CityUtil.getCellId(tcc), getGroupId(tcc), setl);
                }

                if (isBlocked(tcc) && 45 <= CityUtil.getCounter(0, tcc)) {
                    CityUtil.setState((byte) 3, tcc);
                }
                break;
            }
        }
    }
}
