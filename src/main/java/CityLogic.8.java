/**
 * Builds and advances a tree of PlaybackTask nodes for a city simulation, choosing the work for
 * each node by its identityMode. simulate fills a node's numbered slots with child nodes, mostly
 * through CityUtil.createNode with the city's config, and often stores the new child's own slot 1
 * in the next slot along; some modes instead recurse into children that already exist. optimize is
 * the per-tick step: it counts ticks, moves pending stat and fund amounts toward zero by capped
 * steps, grows a population by random draws, and fires events or removes nodes at fixed counts.
 * Both methods reach shared state through getCity and getSharedCity, and both recurse into child
 * slots.
 */
public final class CityLogic {

    // Sets up the child nodes a node needs, chosen by its mode.
    public static void simulate(PlaybackTask node) {
        // Each case writes fixed slot indexes, and several read back the slot they just filled
        // (slot 15 comes from the child in slot 14), so the order of steps inside a case matters.
        switch (node.identityMode) {
            case 7:
                {
                    // Here capacity is ensured before the type values are written, whereas case 45
                    // ensures it only after its child is created.
                    ensureStructureCapacity(node);
                    // Int 3 of slot 6 gets the type offset of the node in slot 19 and int 2 its
                    // subtype cut to a byte; updateAll(3, node) then returns the kind passed to
                    // createNode, so both writes must come before that call.
                    CityUtil.setIntSlot6(3, CityUtil.getTypeOffset((PlaybackTask) node.slots[19]), node);
                    CityUtil.setIntSlot6(2, (byte) ((PlaybackTask) node.slots[19]).subtype, node);
                    PlaybackTask config = getConfig(getCity());
                    PlaybackTask created = CityUtil.createNode(CityUtil.updateAll(3, node), config);
                    node.slots[14] = created;
                    // Slot 15 caches the new child's slot 1; the pattern of child in slot N and
                    // its slot 1 in slot N+1 repeats in many cases below.
                    node.slots[15] = (PlaybackTask) ((PlaybackTask) node.slots[14]).slots[1];
                    return;
                }
            case 24:
                {
                    PlaybackTask city = getCity();
                    showProfile(CityUtil.getProfileNode(city));
                    PlaybackTask shared = getSharedCity(city);
                    // The shared city is simulated first, unless CityUtil reports it inactive.
                    if (!CityUtil.isInactive(shared)) {
                        simulate(shared);
                    }
                    PlaybackTask markers = (PlaybackTask) CityUtil.getMarkerList(city).slots[1];
                    // Marker slot 0 is created with kind 3 only when empty, so running this case
                    // again keeps the existing marker.
                    if ((PlaybackTask) markers.slots[0] == null) {
                        PlaybackTask created = CityUtil.createNode(3, getConfig(getCity()));
                        markers.slots[0] = created;
                    }
                    // The child in slot 13 is simulated before it is unlinked from the city list
                    // and before its slot 5 is pointed back at this node, so during that call its
                    // slot 5 still holds its earlier value.
                    simulate((PlaybackTask) node.slots[13]);
                    PlaybackTask child = (PlaybackTask) node.slots[13];
                    removeFromList(CityUtil.getListHead(city), child);
                    ((PlaybackTask) node.slots[13]).slots[5] = node;
                    CityUtil.refresh((PlaybackTask) node.slots[11]);
                    // finishPlacement comes last, after slot 11 is refreshed; case 90 makes the
                    // same call on its own.
                    finishPlacement(node);
                    return;
                }
            case 43:
                {
                    PlaybackTask created = CityUtil.createNode(5, getConfig(getCity()));
                    node.slots[7] = created;
                    node.slots[8] = (PlaybackTask) ((PlaybackTask) node.slots[7]).slots[1];
                    return;
                }
            case 45:
                {
                    PlaybackTask source = (PlaybackTask) node.slots[21];
                    int kind = 48;
                    // Kind defaults to 48; a source whose index byte is 0, 1 or 2 takes the type
                    // offset of the shared city holder's slot 1 instead. Because of the byte cast,
                    // an index of 257 also counts as 1.
                    if ((byte) source.index >= 0 && (byte) source.index <= 2) {
                        kind = CityUtil.getTypeOffset((PlaybackTask) getHolder(getSharedCity(getCity())).slots[1]);
                    }
                    CityUtil.setIntSlot6(3, kind, node);
                    PlaybackTask config = getConfig(getCity());
                    PlaybackTask created = CityUtil.createNode(CityUtil.updateAll(3, node), config);
                    node.slots[14] = created;
                    node.slots[15] = (PlaybackTask) ((PlaybackTask) node.slots[14]).slots[1];
                    // Capacity is ensured after the child exists, the reverse of case 7's order.
                    ensureStructureCapacity(node);
                    return;
                }
            case 47:
            case 153:
                {
                    // Both modes get a kind-37 child in slot 2 with no companion slot.
                    PlaybackTask created = CityUtil.createNode(37, getConfig(getCity()));
                    node.slots[2] = created;
                    return;
                }
            case 50:
            case 111:
            case 130:
                CityUtil.drawWanderer(node);
                return;
            case 52:
                {
                    PlaybackTask created = CityUtil.createNode(36, getConfig(getCity()));
                    node.slots[11] = created;
                    return;
                }
            case 66:
                {
                    PlaybackTask created = CityUtil.createNode(8, getConfig(getCity()));
                    node.slots[1] = created;
                    node.slots[2] = (PlaybackTask) ((PlaybackTask) node.slots[1]).slots[1];
                    return;
                }
            case 69:
            case 101:
            case 113:
            case 173:
            case 174:
            case 178:
            case 201:
            case 208:
                // These eight modes need nothing but structure capacity.
                ensureStructureCapacity(node);
                return;
            case 71:
                {
                    CityUtil.drawWanderer(node);
                    PlaybackTask markers = (PlaybackTask) CityUtil.getMarkerList(getCity()).slots[1];
                    // Marker slot 1 is created with kind 1 only when empty, as case 24 does for
                    // slot 0.
                    if ((PlaybackTask) markers.slots[1] == null) {
                        PlaybackTask created = CityUtil.createNode(1, getConfig(getCity()));
                        markers.slots[1] = created;
                    }
                    return;
                }
            case 79:
                {
                    PlaybackTask created = CityUtil.createNode(26, getConfig(getCity()));
                    node.slots[1] = created;
                    return;
                }
            case 81:
                {
                    ensureStructureCapacity(node);
                    PlaybackTask created = CityUtil.createNode(7, getConfig(getCity()));
                    node.slots[17] = created;
                    node.slots[18] = (PlaybackTask) ((PlaybackTask) node.slots[17]).slots[1];
                    return;
                }
            case 82:
                simulate((PlaybackTask) node.slots[6]);
                return;
            case 89:
                CityUtil.drawWanderer(node);
                // resetState is skipped only when getKind returns 4.
                if (getKind(node) != 4) {
                    CityUtil.resetState(node);
                }
                return;
            case 90:
                finishPlacement(node);
                return;
            case 92:
                {
                    PlaybackTask created = CityUtil.createNode(38, getConfig(getCity()));
                    node.slots[1] = created;
                    return;
                }
            case 98:
                {
                    PlaybackTask created = CityUtil.createNode(0, getConfig(getCity()));
                    node.slots[0] = created;
                    return;
                }
            case 99:
                // Children in slots 1, 2, 5 and 3 are simulated in that order, each only if
                // neither built nor locked. Slots 1, 2 and 3 may be null; slot 5 has no null test,
                // so it must be filled before this case runs.
                if ((PlaybackTask) node.slots[1] != null && !isBuilt((PlaybackTask) node.slots[1]) && !isLocked((PlaybackTask) node.slots[1])) {
                    simulate((PlaybackTask) node.slots[1]);
                }
                if ((PlaybackTask) node.slots[2] != null && !isBuilt((PlaybackTask) node.slots[2]) && !isLocked((PlaybackTask) node.slots[2])) {
                    simulate((PlaybackTask) node.slots[2]);
                }
                if (!isBuilt((PlaybackTask) node.slots[5]) && !isLocked((PlaybackTask) node.slots[5])) {
                    simulate((PlaybackTask) node.slots[5]);
                }
                if ((PlaybackTask) node.slots[3] != null && !isBuilt((PlaybackTask) node.slots[3]) && !isLocked((PlaybackTask) node.slots[3])) {
                    simulate((PlaybackTask) node.slots[3]);
                }
                // Slot 4 is cleared after all children have been handled.
                CityUtil.clearNode((PlaybackTask) node.slots[4]);
                return;
            case 117:
                {
                    PlaybackTask config = getConfig(getCity());
                    // Slot 2 (kind 6) and its slot 1 cached in slot 4 are made once and kept
                    // across calls, while slot 3 is released back to the config and rebuilt with
                    // kind 74 on every call.
                    if ((PlaybackTask) node.slots[2] == null) {
                        PlaybackTask created = CityUtil.createNode(6, config);
                        node.slots[2] = created;
                        node.slots[4] = (PlaybackTask) ((PlaybackTask) node.slots[2]).slots[1];
                    }
                    if ((PlaybackTask) node.slots[3] != null) {
                        CityUtil.releaseNode((PlaybackTask) node.slots[3], config);
                    }
                    PlaybackTask created = CityUtil.createNode(74, config);
                    node.slots[3] = created;
                    return;
                }
            case 123:
                {
                    PlaybackTask config = getConfig(getCity());
                    // Kind is 18 plus int 0 of slot 0; an int 0 of 2 gives kind 20.
                    PlaybackTask created = CityUtil.createNode(18 + CityUtil.getIntSlot0(0, node), config);
                    node.slots[3] = created;
                    node.slots[4] = (PlaybackTask) ((PlaybackTask) node.slots[3]).slots[1];
                    PlaybackTask extra = CityUtil.createNode(45, getConfig(getCity()));
                    node.slots[2] = extra;
                    return;
                }
            case 137:
                {
                    ensureStructureCapacity(node);
                    // The type value is fixed at 47 rather than read from a slot, then creation
                    // follows the same updateAll-driven path as case 7.
                    CityUtil.setIntSlot6(3, 47, node);
                    PlaybackTask config = getConfig(getCity());
                    PlaybackTask created = CityUtil.createNode(CityUtil.updateAll(3, node), config);
                    node.slots[14] = created;
                    node.slots[15] = (PlaybackTask) ((PlaybackTask) node.slots[14]).slots[1];
                    return;
                }
            case 142:
                simulate((PlaybackTask) node.slots[1]);
                return;
            case 158:
                {
                    // Two fresh nodes built with 204 and 66, the same numbers as this switch's
                    // case 204 and case 66 labels, are stored and then simulated, slot 3 before
                    // slot 5.
                    PlaybackTask first = new PlaybackTask(204);
                    node.slots[3] = first;
                    PlaybackTask second = new PlaybackTask(66);
                    node.slots[5] = second;
                    simulate((PlaybackTask) node.slots[3]);
                    simulate((PlaybackTask) node.slots[5]);
                    return;
                }
            case 166:
            case 199:
            case 210:
                // These modes need no setup.
                return;
            case 171:
                {
                    initDefault(node);
                    PlaybackTask shared = getSharedCity(getCity());
                    int present;
                    // present records whether shared slot 5 already holds a node; only when it is
                    // missing is a 198 node made there and, if child 1 of the city's slot 10 slot
                    // 1 has a nonzero count, filled by copyInto.
                    if ((PlaybackTask) shared.slots[5] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    if (present == 0) {
                        PlaybackTask created = new PlaybackTask(198);
                        shared.slots[5] = created;
                        if (CityUtil.getChild(1, (PlaybackTask) ((PlaybackTask) getCity().slots[10]).slots[1]).count != 0) {
                            copyInto(CityUtil.getChild(1, (PlaybackTask) ((PlaybackTask) getCity().slots[10]).slots[1]), (PlaybackTask) shared.slots[5]);
                        }
                    }
                    return;
                }
            case 175:
                {
                    PlaybackTask config = getConfig(getCity());
                    // The kind comes from int 6 of slot 0, and the child is created before
                    // initDefault runs.
                    PlaybackTask created = CityUtil.createNode(CityUtil.getIntSlot0(6, node), config);
                    node.slots[9] = created;
                    initDefault(node);
                    return;
                }
            case 189:
                {
                    PlaybackTask config = getConfig(getCity());
                    // The kind comes from int 0 of slot 0.
                    PlaybackTask created = CityUtil.createNode(CityUtil.getIntSlot0(0, node), config);
                    node.slots[8] = created;
                    node.slots[9] = (PlaybackTask) ((PlaybackTask) node.slots[8]).slots[1];
                    return;
                }
            case 197:
                {
                    PlaybackTask created = CityUtil.createNode(42, getConfig(getCity()));
                    node.slots[6] = created;
                    node.slots[7] = (PlaybackTask) ((PlaybackTask) node.slots[6]).slots[1];
                    return;
                }
            case 198:
                // Slot 1 may be empty here, so recursion happens only when it is set.
                if ((PlaybackTask) node.slots[1] != null) {
                    simulate((PlaybackTask) node.slots[1]);
                }
                return;
            case 200:
                {
                    // Children in slots 6, 10 and 8 are simulated in that order before slot 11
                    // gets a kind-36 node; unlike case 52, slot 12 also caches that node's slot 1.
                    simulate((PlaybackTask) node.slots[6]);
                    simulate((PlaybackTask) node.slots[10]);
                    simulate((PlaybackTask) node.slots[8]);
                    PlaybackTask created = CityUtil.createNode(36, getConfig(getCity()));
                    node.slots[11] = created;
                    node.slots[12] = (PlaybackTask) ((PlaybackTask) node.slots[11]).slots[1];
                    return;
                }
            case 204:
                {
                    PlaybackTask created = CityUtil.createNode(7, getConfig(getCity()));
                    node.slots[2] = created;
                    node.slots[3] = (PlaybackTask) ((PlaybackTask) node.slots[2]).slots[1];
                    return;
                }
            case 205:
                {
                    PlaybackTask created = CityUtil.createNode(54, getConfig(getCity()));
                    node.slots[3] = created;
                    return;
                }
            case 207:
                {
                    PlaybackTask created = CityUtil.createNode(4, getConfig(getCity()));
                    node.slots[2] = created;
                    node.slots[3] = (PlaybackTask) ((PlaybackTask) node.slots[2]).slots[1];
                    return;
                }
            default:
                // Any other mode only gets initDefault.
                initDefault(node);
                return;
        }
    }

    // Per-tick update of a node, chosen by its mode.
    private static void optimize(PlaybackTask node) {
        // The nested inequality tests route by mode: the innermost body handles every mode not
        // listed, and the blocks after each closing brace handle 142, 80, 74, 167, 140, 41 and 207
        // in that order down the method.
        short mode = node.identityMode;
        if (mode != 207) {
            if (mode != 41) {
                if (mode != 140) {
                    if (mode != 167) {
                        if (mode != 74) {
                            if (mode != 80) {
                                if (mode != 142) {
                                    // Counter 0 rises each tick while the node is growing or its
                                    // level byte is 1.
                                    if (isGrowing(node) || 1 == (byte) node.level) {
                                        setCounter(0, CityUtil.getCounter(0, node) + 1, node);
                                    }
                                    PlaybackTask board = CityUtil.getBoard(getSharedCity(getCity()));
                                    // A level-1 node places the board's linked node at its own
                                    // position once counter 0 is at or above a draw from
                                    // randomRange(0, 2), and does so again on any later tick where
                                    // the counter still meets a fresh draw.
                                    if (1 == (byte) node.level && CityUtil.getCounter(0, node) >= CityUtil.randomRange((short) 0, (short) 2)) {
                                        PlaybackTask linked = CityUtil.getLinkedNode(board);
                                        placeAt(CityUtil.getPositionX(node), CityUtil.getPositionY(node), linked);
                                    }
                                    // A growing node at counter 44 reaches 45 on this tick and is
                                    // set to phase 3.
                                    if (isGrowing(node) && 45 <= CityUtil.getCounter(0, node)) {
                                        setPhase((byte) 3, node);
                                    }
                                    return;
                                }
                                // Int 2 of slot 0 counts this node's ticks and drives the events
                                // below.
                                CityUtil.setIntSlot0(2, CityUtil.getIntSlot0(2, node) + 1, node);
                                // prepareNode runs on the linked node before the children and the
                                // linked node are ticked; settleNode runs on it after the score is
                                // set.
                                prepareNode(CityUtil.getLinkedNode(node));
                                optimize((PlaybackTask) node.slots[7]);
                                optimize((PlaybackTask) node.slots[1]);
                                optimize((PlaybackTask) node.slots[4]);
                                optimize(CityUtil.getLinkedNode(node));
                                PlaybackTask target = (PlaybackTask) CityUtil.getLinkedNode(node).slots[1];
                                int value;
                                // A target in mode 203 is valued by computeLocalValue, any other
                                // by CityUtil.computeValue.
                                if (target.identityMode != 203) {
                                    value = CityUtil.computeValue(target);
                                } else {
                                    value = computeLocalValue(target);
                                }
                                CityUtil.setScore(value, node);
                                settleNode(CityUtil.getLinkedNode(node));
                                // Tick 5 fires event 6, tick 10 event 7, and the tick equal to int
                                // 0 fires event 5, so with an int 0 of 10 both event 5 and event 7
                                // fire on tick 10. From tick 15 on, the node is finalized and
                                // removed, and the project check below still runs in that same
                                // tick.
                                if (CityUtil.getIntSlot0(2, node) == 5) {
                                    triggerEvent((byte) 6, node);
                                }
                                if (CityUtil.getIntSlot0(2, node) == CityUtil.getIntSlot0(0, node)) {
                                    triggerEvent((byte) 5, node);
                                }
                                if (CityUtil.getIntSlot0(2, node) == 10) {
                                    triggerEvent((byte) 7, node);
                                }
                                if (CityUtil.getIntSlot0(2, node) >= 15) {
                                    CityUtil.finalizeNode(node);
                                    CityUtil.removeNode(node);
                                }
                                PlaybackTask holder = getHolder((PlaybackTask) node.slots[5]);
                                // Project handling runs only when the holder of slot 5 has a node
                                // in its slot 1.
                                if ((PlaybackTask) holder.slots[1] != null) {
                                    PlaybackTask project = (PlaybackTask) holder.slots[1];
                                    int progress = CityUtil.getIntSlot0(3, node);
                                    int i = 0;
                                    int complete;
                                    // Complete only when all 11 requirements are met.
                                    while (true) {
                                        if (i >= 11) {
                                            complete = 1;
                                            break;
                                        }
                                        if (!CityUtil.checkRequirement((byte) i, project)) {
                                            complete = 0;
                                            break;
                                        }
                                        i++;
                                    }
                                    // With every requirement met, the tracker's flag at
                                    // currentIndex is set, the root is marked dirty and the
                                    // project index becomes 1. Otherwise, once progress + 1
                                    // exceeds getSizeOrBase, the index becomes 0: with a size of
                                    // 10, progress 9 gives 10 and waits, while progress 10 gives
                                    // 11 and fails.
                                    if (complete != 0) {
                                        PlaybackTask tracker = (PlaybackTask) project.slots[5];
                                        ((boolean[]) tracker.slots[0])[currentIndex(tracker)] = true;
                                        CityUtil.markRootDirty(tracker);
                                        project.index = 1;
                                    } else if (progress + 1 > CityUtil.getSizeOrBase(project)) {
                                        CityUtil.markRootDirty((PlaybackTask) project.slots[5]);
                                        project.index = 0;
                                    }
                                    // Event 3 fires whenever the project index byte is not 2,
                                    // including right after it was set to 1 or 0 above.
                                    if ((byte) project.index != 2) {
                                        triggerEvent((byte) 3, node);
                                    }
                                    return;
                                }
                                return;
                            }
                            // The place in slot 1 is ticked first, then the group in slot 0 is
                            // refreshed, through updateBoard when the group's mode is 203.
                            optimize((PlaybackTask) node.slots[1]);
                            PlaybackTask group = (PlaybackTask) node.slots[0];
                            if (group.identityMode != 203) {
                                refreshGroup(group);
                            } else {
                                CityUtil.updateBoard(group);
                            }
                            boolean hasRoom = hasCapacity((PlaybackTask) node.slots[1]);
                            int gained = 0;
                            if (hasRoom) {
                                int amount = getAmount((PlaybackTask) node.slots[1]);
                                // room is how far the amount sits below the cap of 500. spare sums
                                // free capacity (capacity minus amount) over the active tier-0
                                // members, using the per-tier counts in the short array of slot 4
                                // and the member rows in slot 3; inactive members add 0. limit is
                                // the smaller of room and spare.
                                int room = 500 - amount;
                                PlaybackTask members = (PlaybackTask) node.slots[0];
                                int spare = 0;
                                for (int m = 0; m < ((short[]) members.slots[4])[0]; m++) {
                                    PlaybackTask member = ((PlaybackTask[][]) members.slots[3])[0][m];
                                    int free;
                                    if (isActive(member)) {
                                        free = getCapacity(member) - getAmount(member);
                                    } else {
                                        free = 0;
                                    }
                                    spare += free;
                                }
                                int limit = spare;
                                if (room < spare) {
                                    limit = room;
                                }
                                int attempts = limit;
                                int chance = 100;
                                // From an amount of 20 up, attempts stay at limit and a chance is
                                // computed; below 20 the chance stays at 100 but attempts stop at
                                // 20 minus the amount.
                                if (amount >= 20) {
                                    PlaybackTask others = (PlaybackTask) node.slots[0];
                                    int otherSpare = 0;
                                    // jobs sums free capacity of the active tier-2 members; empty
                                    // counts unoccupied entries among the first int-7 slots of the
                                    // target.
                                    for (int m = 0; m < ((short[]) others.slots[4])[2]; m++) {
                                        PlaybackTask member = ((PlaybackTask[][]) others.slots[3])[2][m];
                                        int free;
                                        if (isActive(member)) {
                                            free = getCapacity(member) - getAmount(member);
                                        } else {
                                            free = 0;
                                        }
                                        otherSpare += free;
                                    }
                                    int jobs = otherSpare;
                                    PlaybackTask target = (PlaybackTask) node.slots[1];
                                    int empty = 0;
                                    for (int s = 0; s < CityUtil.getIntSlot0(7, target); s++) {
                                        int filled;
                                        if (((Slot[]) target.slots[1])[s].occupant != null) {
                                            filled = 1;
                                        } else {
                                            filled = 0;
                                        }
                                        if (filled == 0) {
                                            empty++;
                                        }
                                    }
                                    // The amount is at least 20 on this path, so the divisor is
                                    // never zero. A negative ratio passes through unchanged as a
                                    // negative bonus, since only values of 10 and up are capped.
                                    int ratio = (jobs - empty) * 100 / amount;
                                    int bonus = 10;
                                    if (ratio < 10) {
                                        bonus = ratio;
                                    }
                                    int penalty = 100 - getRating((byte) 3, (PlaybackTask) node.slots[1]);
                                    PlaybackTask stats = CityUtil.getStats(node);
                                    // Example: five stats of 100 double to a sum of 1000, and 1000
                                    // / 500 gives 2; with jobs 30, empty 10 and amount 40 the
                                    // ratio is 50, so bonus is capped at 10; a rating of 90 makes
                                    // penalty 10, so chance = 20 + 2 + 10 - 10 = 22.
                                    chance = 20 + (0 + (CityUtil.getStat((byte) 0, stats) * 2 + CityUtil.getStat((byte) 1, stats) * 2
                                            + CityUtil.getStat((byte) 2, stats) * 2 + CityUtil.getStat((byte) 4, stats) * 2 + CityUtil.getStat((byte) 3, stats) * 2))
                                            / 500 + bonus - penalty;
                                } else {
                                    int cap;
                                    // An amount of 15 with a limit of 8 gives cap 5, so at most 5
                                    // units are gained and the amount ends at 20 or less.
                                    if (limit < (cap = 20 - amount)) {
                                        cap = limit;
                                    }
                                    attempts = cap;
                                }
                                gained = 0;
                                for (int attempt = 0; attempt < attempts; attempt++) {
                                    // Each attempt draws from randomRange(1, 100) and counts as
                                    // gained when the draw is at or below chance; a chance of 0 or
                                    // less gains nothing.
                                    if (chance > 0 && CityUtil.randomRange((short) 1, (short) 100) <= chance) {
                                        gained++;
                                    }
                                }
                            }
                            if (gained > 0) {
                                applyGrowth(gained, (PlaybackTask) node.slots[1]);
                            }
                            PlaybackTask groups = (PlaybackTask) node.slots[0];
                            // Every member of the three tiers is ticked; a member that then
                            // reports status 3 is dropped from the group and its cell on the
                            // shared city's map slot 6 is cleared.
                            for (int tier = 0; tier < 3; tier++) {
                                int m = 0;
                                while (m < ((short[]) groups.slots[4])[tier]) {
                                    PlaybackTask member = ((PlaybackTask[][]) groups.slots[3])[tier][m];
                                    optimize(member);
                                    if (3 == CityUtil.getStatus(member)) {
                                        // The removed member's place is taken by the next one, so the index stays.
                                        CityUtil.removeFromGroup(member, groups);
                                        clearCell((PlaybackTask) CityUtil.getMap(getSharedCity(getCity())).slots[6], CityUtil.getPositionX(member), CityUtil.getPositionY(member));
                                        continue;
                                    }
                                    m++;
                                }
                            }
                            return;
                        }
                        // Int 0 counts elapsed ticks against the length in int 1. Before the
                        // length is reached, each tick moves int 5 from the remaining amount in
                        // int 4 into the board's account; once it is reached, the remaining int 4
                        // is added in one go. Example: int 4 of 100, int 5 of 10 and int 1 of 5
                        // pay 10 on ticks 1 to 4, leaving 60, then 60 on tick 5.
                        PlaybackTask board = CityUtil.getBoard(getSharedCity(getCity()));
                        PlaybackTask account = CityUtil.getAccount(board);
                        CityUtil.setIntSlot0(0, CityUtil.getIntSlot0(0, node) + 1, node);
                        // An index byte of 6 never touches stats; otherwise int 2 is added to that
                        // stat each tick and, once the length is reached, int 3 is subtracted.
                        if (6 != (byte) node.index && CityUtil.getIntSlot0(2, node) != 0) {
                            PlaybackTask stats = CityUtil.getStats(board);
                            adjustStat((byte) node.index, CityUtil.getIntSlot0(2, node), stats);
                        }
                        if (CityUtil.getIntSlot0(0, node) >= CityUtil.getIntSlot0(1, node)) {
                            CityUtil.addFunds(CityUtil.getIntSlot0(4, node), account);
                            if (6 != (byte) node.index && CityUtil.getIntSlot0(3, node) != 0) {
                                PlaybackTask stats = CityUtil.getStats(board);
                                adjustStat((byte) node.index, -CityUtil.getIntSlot0(3, node), stats);
                                return;
                            }
                        } else {
                            CityUtil.setIntSlot0(4, CityUtil.getIntSlot0(4, node) - CityUtil.getIntSlot0(5, node), node);
                            CityUtil.addFunds(CityUtil.getIntSlot0(5, node), account);
                        }
                        return;
                    }
                    if (node.identityMode != 44) {
                        CityUtil.processGeneric(node);
                        return;
                    }
                    processSpecial(node);
                    return;
                }
                // Flag 65536 is set while int 1 is below int 7.
                if (CityUtil.getIntSlot0(1, node) < CityUtil.getIntSlot0(7, node)) {
                    CityUtil.setFlag(65536, node);
                }
                // A negative pending amount in int 4 moves by the larger of itself and int 3: with
                // pending -30 and an int 3 of -10, step is -10, so 10 goes to addFunds and pending
                // becomes -20. Only one direction is handled per tick.
                if (CityUtil.getIntSlot0(4, node) < 0) {
                    int pending = CityUtil.getIntSlot0(4, node);
                    int step;
                    if (pending > (step = CityUtil.getIntSlot0(3, node))) {
                        step = pending;
                    }
                    int change = -step;
                    CityUtil.addFunds(change, node);
                    CityUtil.setIntSlot0(4, change + CityUtil.getIntSlot0(4, node), node);
                    return;
                }
                // A positive pending amount moves by the smaller of itself and int 3 through
                // spendFunds: pending 30 with an int 3 of 10 spends 10 and leaves 20, while
                // pending 4 spends 4 and leaves 0.
                if (CityUtil.getIntSlot0(4, node) > 0) {
                    int pending = CityUtil.getIntSlot0(4, node);
                    int step;
                    if (pending < (step = CityUtil.getIntSlot0(3, node))) {
                        step = pending;
                    }
                    spendFunds(step, node);
                    CityUtil.setIntSlot0(4, CityUtil.getIntSlot0(4, node) - step, node);
                }
                return;
            }
            // The job in slot 2 is ticked and then dropped once its int 0 reaches its int 1; an
            // empty slot 2 makes this mode do nothing.
            if ((PlaybackTask) node.slots[2] != null) {
                optimize((PlaybackTask) node.slots[2]);
                PlaybackTask job = (PlaybackTask) node.slots[2];
                if (CityUtil.getIntSlot0(0, job) >= CityUtil.getIntSlot0(1, job)) {
                    node.slots[2] = null;
                }
            }
            return;
        }
        // For each of the five stats, the pending amount in slot 8's int array moves toward 0 by
        // at most the matching entry of slot 7, and the step taken is applied with adjustStat.
        // Pending 25 with a limit of 10 moves 10, 10, then 5 over three ticks.
        for (int i = 0; i < 5; i++) {
            byte stat = (byte) i;
            int step = 0;
            // For a negative pending amount the larger of it and the limit is taken, mirroring the
            // smaller-of rule used for a positive one.
            if (((int[]) node.slots[8])[stat] < 0) {
                int pending = ((int[]) node.slots[8])[stat];
                int limit;
                if (pending > (limit = ((int[]) node.slots[7])[stat])) {
                    limit = pending;
                }
                step = limit;
            } else if (((int[]) node.slots[8])[stat] > 0) {
                int pending = ((int[]) node.slots[8])[stat];
                int limit;
                if (pending < (limit = ((int[]) node.slots[7])[stat])) {
                    limit = pending;
                }
                step = limit;
            }
            ((int[]) node.slots[8])[stat] -= step;
            adjustStat(stat, step, node);
        }
    }
}
