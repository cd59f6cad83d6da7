/**
 * Three static dispatchers switch on a node's kind to set up, advance and test nodes held in a
 * shared game state. prepare fills a node's reference slots, most often with an entry made by
 * GameState.createEntry from the current context's getSubItem15 result, and often stores that
 * entry's refs[1] in the next slot as well. isPrepared checks, kind by kind, the same slots
 * prepare fills, so for most kinds it returns false until prepare has run. update advances
 * per-kind counters, entry lists and child nodes on each call, recursing into children the same
 * way prepare does. All three read GameState.current() and related scope, root and area nodes, so
 * they depend on that shared state being set first.
 */
public final class AudioPlayback {

    // Sets up the linked entries that a node of the given kind depends on.
    private static void prepare(Node node) {
        // Every listed case returns on its own, so only kinds with no case reach the markPrepared
        // call after the switch; kinds 17 and 105 call markPrepared themselves.
        switch (node.kind) {
            case 10:
                // Unlike isPrepared for kind 10, this does not check refs[6] for null before
                // recursing.
                prepare((Node) node.refs[6]);
                return;
            case 13:
                // The table is set up first, then slot 3 is written, and only then is getIntAt6(3,
                // node) read to choose the entry passed to createEntry.
                initTable(node);
                GameState.setSlot(3, 47, node);
                Node subItem15 = getSubItem15(GameState.current());
                Node e = GameState.createEntry(getIntAt6(3, node), subItem15);
                node.refs[14] = e;
                // isPrepared for kinds 13, 171 and 182 tests refs[15], the entry's own refs[1],
                // together with GameState.isConfigured.
                node.refs[15] = (Node) ((Node) node.refs[14]).refs[1];
                return;

            case 32:
            case 45:
            case 54:
            case 70:
            case 95:
            case 124:
            case 141:
            case 199:
                // These kinds only set up the table; isPrepared for them returns
                // GameState.isConfigured alone.
                initTable(node);
                return;
            case 17:
                // The entry kind comes from int 6 of the node rather than a constant; the node is
                // then marked prepared here because the return skips the call after the switch.
                e = GameState.createEntry(GameState.getInt(6, node), getSubItem15(GameState.current()));
                node.refs[9] = e;
                GameState.markPrepared(node);
                return;
            case 125:
            case 127:
            case 138:
                // Nothing is created and markPrepared is skipped; isPrepared returns true for
                // these kinds without any check.
                return;
            case 23:
                // A missing child is allowed here, and isPrepared for kind 23 also counts a null
                // refs[1] as prepared.
                if ((Node) node.refs[1] != null) {
                    prepare((Node) node.refs[1]);
                }
                return;
            case 28:
                e = GameState.createEntry(54, getSubItem15(GameState.current()));
                node.refs[3] = e;
                return;
            case 31:
            case 136:
                e = GameState.createEntry(37, getSubItem15(GameState.current()));
                node.refs[2] = e;
                return;
            case 41:
                e = GameState.createEntry(8, getSubItem15(GameState.current()));
                node.refs[1] = e;
                // The entry goes to refs[1] and its own refs[1] to refs[2]; isPrepared for kind 41
                // only tests the second slot.
                node.refs[2] = (Node) ((Node) node.refs[1]).refs[1];
                return;
            case 46:
                e = GameState.createEntry(42, getSubItem15(GameState.current()));
                node.refs[6] = e;
                // Same paired layout: isPrepared for kind 46 tests refs[7], not the entry in
                // refs[6].
                node.refs[7] = (Node) ((Node) node.refs[6]).refs[1];
                return;
            case 50:
                initIndexTable(node);
                // ensureOwner is skipped when getEField returns 4; isPrepared for kind 50 defers
                // entirely to isPlayable.
                if (getEField(node) != 4) {
                    ensureOwner(node);
                }
                return;
            case 76:
                Node subItem152 = getSubItem15(GameState.current());
                // The refs[2]/refs[4] pair is made only once, so calling prepare again keeps the
                // existing entries.
                if ((Node) node.refs[2] == null) {
                    Node e3 = GameState.createEntry(6, subItem152);
                    node.refs[2] = e3;
                    node.refs[4] = (Node) ((Node) node.refs[2]).refs[1];
                }
                if ((Node) node.refs[3] != null) {
                    // Any earlier refs[3] entry goes through updateIfNotNull with the same
                    // sub-item before refs[3] is replaced below, so each call installs a fresh
                    // entry there.
                    updateIfNotNull((Node) node.refs[3], subItem152);
                }
                e = GameState.createEntry(74, subItem152);
                node.refs[3] = e;
                return;
            case 82:
                e = GameState.createEntry(5, getSubItem15(GameState.current()));
                node.refs[7] = e;
                node.refs[8] = (Node) ((Node) node.refs[7]).refs[1];
                return;
            case 99:
                // Only children that are neither active nor already prepared are prepared again.
                if ((Node) node.refs[1] != null && !hasActiveDescendant((Node) node.refs[1]) && !isPrepared((Node) node.refs[1])) {
                    prepare((Node) node.refs[1]);
                }
                if ((Node) node.refs[2] != null && !hasActiveDescendant((Node) node.refs[2]) && !isPrepared((Node) node.refs[2])) {
                    prepare((Node) node.refs[2]);
                }
                // Unlike the other three children, refs[5] has no null check here, while
                // isPrepared for kind 99 returns false when refs[5] is null.
                if (!hasActiveDescendant((Node) node.refs[5]) && !isPrepared((Node) node.refs[5])) {
                    prepare((Node) node.refs[5]);
                }
                if ((Node) node.refs[3] != null && !hasActiveDescendant((Node) node.refs[3]) && !isPrepared((Node) node.refs[3])) {
                    prepare((Node) node.refs[3]);
                }
                // refs[4] is finalized on every call, whether or not any child was prepared.
                finalizeEntry((Node) node.refs[4]);
                return;
            case 105:
                // Marking comes first, so the node is marked even when the scope already holds its
                // refs[5] node.
                GameState.markPrepared(node);
                Node scope = GameState.getScope(GameState.current());
                int i;
                if ((Node) scope.refs[5] != null) {
                    i = 1;
                } else {
                    i = 0;
                }
                // A new kind-23 node is attached to the scope only when none exists; isPrepared
                // for kind 105 needs this scope slot to be non-null.
                if (i == 0) {
                    Node created = new Node(23);
                    scope.refs[5] = created;
                    // getChildReset is called twice with the same arguments, once for the test on
                    // extra and once to pass to readState, which runs only when extra is non-zero.
                    if (getChildReset(1, (Node) ((Node) GameState.current().refs[10]).refs[1]).extra != 0) {
                        readState(getChildReset(1, (Node) ((Node) GameState.current().refs[10]).refs[1]), (Node) scope.refs[5]);
                    }
                }
                return;
            case 107:
                initIndexTable(node);
                // The root comes from the current context, not from this node, so every kind-107
                // node shares the single root.refs[1] entry created here; isPrepared tests that
                // same entry.
                Node root = (Node) getRoot(GameState.current()).refs[1];
                if ((Node) root.refs[1] == null) {
                    Node rootEntry = GameState.createEntry(1, getSubItem15(GameState.current()));
                    root.refs[1] = rootEntry;
                }
                return;
            case 108:
            case 157:
            case 187:
                initIndexTable(node);
                return;
            case 109:
                e = GameState.createEntry(0, getSubItem15(GameState.current()));
                node.refs[0] = e;
                return;
            case 133:
                e = GameState.createEntry(26, getSubItem15(GameState.current()));
                node.refs[1] = e;
                return;
            case 120:
                // Two new children of kinds 161 and 41 replace whatever refs[3] and refs[5] held,
                // and are prepared through their own cases, each of which fills a paired entry
                // slot.
                e = new Node(161);
                node.refs[3] = e;
                e = new Node(41);
                node.refs[5] = e;
                prepare((Node) node.refs[3]);
                prepare((Node) node.refs[5]);
                return;
            case 161:
                e = GameState.createEntry(7, getSubItem15(GameState.current()));
                node.refs[2] = e;
                node.refs[3] = (Node) ((Node) node.refs[2]).refs[1];
                return;
            case 168:
                e = GameState.createEntry(36, getSubItem15(GameState.current()));
                node.refs[11] = e;
                return;
            case 171:
                Node source = (Node) node.refs[21];
                int spacing = 48;
                // The mode is read as a signed byte, so a stored 200 becomes -56 and keeps the
                // default. Example: mode 1 uses computeSpacing, while mode 3 keeps 48.
                if ((byte) source.mode >= 0 && (byte) source.mode <= 2) {
                    spacing = computeSpacing((Node) GameState.getDetails(GameState.getScope(GameState.current())).refs[1]);
                }
                GameState.setSlot(3, spacing, node);
                Node subItem171 = getSubItem15(GameState.current());
                e = GameState.createEntry(getIntAt6(3, node), subItem171);
                node.refs[14] = e;
                node.refs[15] = (Node) ((Node) node.refs[14]).refs[1];
                // Here initTable runs after the entry is created, the reverse of the order used
                // for kinds 13 and 182.
                initTable(node);
                return;
            case 173:
                e = GameState.createEntry(38, getSubItem15(GameState.current()));
                node.refs[1] = e;
                return;
            case 179:
                createLinked(node);
                return;
            case 182:
                initTable(node);
                // Both slots come from the refs[19] node: slot 3 from computeSpacing and slot 2
                // from its tag read as a signed byte.
                GameState.setSlot(3, computeSpacing((Node) node.refs[19]), node);
                GameState.setSlot(2, (byte) ((Node) node.refs[19]).tag, node);
                e = getSubItem15(GameState.current());
                Node e5 = GameState.createEntry(getIntAt6(3, node), e);
                node.refs[14] = e5;

                node.refs[15] = (Node) ((Node) node.refs[14]).refs[1];
                return;
            case 204:
                e = GameState.createEntry(4, getSubItem15(GameState.current()));
                node.refs[2] = e;
                node.refs[3] = (Node) ((Node) node.refs[2]).refs[1];
                return;
            case 143:
                Node h111 = GameState.current();
                // The current context's refs[22] is cleared first, and the scope is prepared only
                // when GameState.isResolved reports it unresolved, which isPrepared for kind 143
                // also requires.
                clearState((Node) h111.refs[22]);
                Node helpRootOf2 = GameState.getScope(h111);
                if (!GameState.isResolved(helpRootOf2)) {
                    prepare(helpRootOf2);
                }

                Node h = (Node) getRoot(h111).refs[1];
                // As with kind 107, the root entry is shared through the current context and is
                // created only once, in refs[0].
                if ((Node) h.refs[0] == null) {
                    Node h01 = GameState.createEntry(3, getSubItem15(GameState.current()));
                    h.refs[0] = h01;
                }
                prepare((Node) node.refs[13]);

                Node h2 = (Node) node.refs[13];
                // refs[13] is prepared before being taken out of the container, and it then gets
                // this node in its refs[5] as a back-link.
                removeChild(GameState.getContainer(h111), h2);
                ((Node) node.refs[13]).refs[5] = node;
                linkNext((Node) node.refs[11]);
                createLinked(node);
                return;
            case 117:
                prepare((Node) node.refs[1]);
                return;
            case 139:
                Node idContext14 = getSubItem15(GameState.current());
                // The entry kind is offset by int 0 of the node. Example: int 0 equal to 3 creates
                // entry kind 21; isPrepared for kind 139 only tests refs[4].
                e = GameState.createEntry(18 + GameState.getInt(0, node), idContext14);
                node.refs[3] = e;
                node.refs[4] = (Node) ((Node) node.refs[3]).refs[1];
                e = GameState.createEntry(45, getSubItem15(GameState.current()));
                node.refs[2] = e;
                return;
            case 172:
                e = getSubItem15(GameState.current());
                // The entry kind is int 0 of the node; isPrepared for kind 172 only looks at
                // refs[9] when the first byte of refs[2] equals 102.
                e5 = GameState.createEntry(GameState.getInt(0, node), e);
                node.refs[8] = e5;
                node.refs[9] = (Node) ((Node) node.refs[8]).refs[1];
                return;
            case 158:
                // The three children are prepared in the order refs[6], refs[10], refs[8];
                // isPrepared for kind 158 needs all three plus refs[12].
                prepare((Node) node.refs[6]);
                prepare((Node) node.refs[10]);
                prepare((Node) node.refs[8]);
                e = GameState.createEntry(36, getSubItem15(GameState.current()));
                node.refs[11] = e;
                node.refs[12] = (Node) ((Node) node.refs[11]).refs[1];
                return;
            case 180:
                initTable(node);
                e = GameState.createEntry(7, getSubItem15(GameState.current()));
                // isPrepared for kind 180 tests refs[18], the entry's own refs[1], and
                // GameState.isConfigured.
                node.refs[17] = e;
                node.refs[18] = (Node) ((Node) node.refs[17]).refs[1];
                return;
        }
        // Reached only by kinds without a case, which are marked prepared without any setup.
        GameState.markPrepared(node);
    }

    /**
     * Each call advances the node one step; several kinds recurse into child nodes, so one call on
     * a parent updates a whole subtree.
     */
    public static void update(Node node) {
        switch (node.kind) {
            case 34: {
                if ((Node) node.refs[2] != null) {
                    // The child is updated first, then dropped once its int 0 reaches its int 1.
                    // Example: a child at 4 of 4 is cleared, and later calls do nothing.
                    update((Node) node.refs[2]);
                    Node h = (Node) node.refs[2];
                    if (GameState.getInt(0, h) >= GameState.getInt(1, h)) {
                        node.refs[2] = null;
                    }
                }
                return;
            }
            case 129:
                if (node.kind != 183) {
                    refreshRecursive(node);
                    return;
                }
                GameState.refresh(node);
                return;
            case 207: {
                Node area = GameState.getArea(GameState.getScope(GameState.current()));
                Node target = selectTarget(area);
                // int 0 counts calls. Unless mode is 6, each call adds int 2 to the stats counter
                // chosen by the mode.
                GameState.setInt(0, GameState.getInt(0, node) + 1, node);
                if (6 != (byte) node.mode && GameState.getInt(2, node) != 0) {
                    Node stats = GameState.getStats(area);
                    addToCounter((byte) node.mode, GameState.getInt(2, node), stats);
                }
                // On the call where int 0 reaches int 1, everything left in int 4 is removed and
                // int 3 is taken back off the counter; before that, each call removes int 5.
                // Example: int 1 = 3, int 4 = 10, int 5 = 3 removes 3, 3, then the remaining 4.
                if (GameState.getInt(0, node) >= GameState.getInt(1, node)) {
                    removeEntries(GameState.getInt(4, node), target);
                    if (6 != (byte) node.mode && GameState.getInt(3, node) != 0) {
                        Node stats = GameState.getStats(area);
                        addToCounter((byte) node.mode, -GameState.getInt(3, node), stats);
                        return;
                    }
                } else {
                    GameState.setInt(4, GameState.getInt(4, node) - GameState.getInt(5, node), node);
                    removeEntries(GameState.getInt(5, node), target);
                }
                return;
            }
            case 117: {
                // int 2 counts turns. beginTurn and endTurn bracket the child updates and the
                // scoring, so the holder is updated inside the turn.
                GameState.setInt(2, GameState.getInt(2, node) + 1, node);
                GameState.beginTurn(getHolder(node));
                update((Node) node.refs[7]);
                update((Node) node.refs[1]);
                update((Node) node.refs[4]);
                update(getHolder(node));
                Node held = (Node) getHolder(node).refs[1];
                int score;
                if (held.kind != 191) {
                    // A held node of kind 191 is scored with computeAltScore instead.
                    score = computeScore(held);
                } else {
                    score = computeAltScore(held);
                }
                applyScore(score, node);
                GameState.endTurn(getHolder(node));
                // Events fire when the turn count equals 5, equals int 0 and equals 10. From turn
                // 15 on the node is completed and finished, yet the flag check below still runs on
                // the same call.
                if (GameState.getInt(2, node) == 5) {
                    triggerEvent((byte) 6, node);
                }
                if (GameState.getInt(2, node) == GameState.getInt(0, node)) {
                    triggerEvent((byte) 5, node);
                }
                if (GameState.getInt(2, node) == 10) {
                    triggerEvent((byte) 7, node);
                }
                if (GameState.getInt(2, node) >= 15) {
                    GameState.complete(node);
                    finishRun(node);
                }
                Node details = GameState.getDetails((Node) node.refs[5]);
                if ((Node) details.refs[1] != null) {
                    Node entry = (Node) details.refs[1];
                    int limit = GameState.getInt(3, node);
                    boolean allSet = true;
                    // The loop stops at the first of the 11 flags that is not set, so allSet is
                    // true only if all 11 pass checkFlag.
                    for (int i = 0; i < 11; i++) {
                        if (!checkFlag((byte) i, entry)) {
                            allSet = false;
                            break;
                        }
                    }
                    if (allSet) {
                        entry.mode = 1;
                        Node flags = (Node) entry.refs[5];
                        ((boolean[]) flags.refs[0])[GameState.getIndex(flags)] = true;
                        refreshFlags(flags);
                    } else if (limit + 1 > getThreshold(entry)) {
                        entry.mode = 0;
                        refreshFlags((Node) entry.refs[5]);
                    }
                    // Event 3 fires for any resulting mode other than 2, including when neither
                    // branch above changed the mode.
                    if ((byte) entry.mode != 2) {
                        triggerEvent((byte) 3, node);
                    }
                    return;
                }
                return;
            }
            case 184: {
                update((Node) node.refs[1]);
                Node h = (Node) node.refs[0];
                if (h.kind != 191) {
                    GameState.refreshList(h);
                } else {
                    GameState.refreshSpecial(h);
                }
                boolean assigned = assignTargets((Node) node.refs[1]);
                int i = 0;
                if (assigned) {
                    // room caps the total at 500 minus the current count, and free sums spare
                    // capacity over row 0 of the group, counting invalid members as zero;
                    // available is the smaller of the two.
                    int ai = GameState.getCount((Node) node.refs[1]);
                    int room = 500 - ai;
                    Node group = (Node) node.refs[0];
                    int free = 0;
                    for (int i4 = 0; i4 < ((short[]) group.refs[4])[0]; i4++) {
                        Node node1 = ((Node[][]) group.refs[3])[0][i4];
                        int spare;
                        if (GameState.isValid(node1)) {
                            spare = GameState.getCapacity(node1) - GameState.getCount(node1);
                        } else {
                            spare = 0;
                        }
                        free += spare;
                    }
                    int available = free;
                    if (room < free) {
                        available = room;
                    }
                    int tries = available;
                    int chance = 100;
                    // From 20 members on, every available slot gets one random try against a
                    // computed chance. Below 20, tries are capped at 20 - ai and chance stays 100.
                    // Example: ai = 12 with 30 available gives 8 tries.
                    if (ai >= 20) {
                        Node other = (Node) node.refs[0];
                        int otherFree = 0;
                        for (int i6 = 0; i6 < ((short[]) other.refs[4])[2]; i6++) {
                            Node node2 = ((Node[][]) other.refs[3])[2][i6];
                            int spare;
                            if (GameState.isValid(node2)) {
                                spare = GameState.getCapacity(node2) - GameState.getCount(node2);
                            } else {
                                spare = 0;
                            }
                            otherFree += spare;
                        }
                        Node target = (Node) node.refs[1];
                        int empty = 0;
                        for (int i7 = 0; i7 < GameState.getInt(7, target); i7++) {
                            if (((Context[]) target.refs[1])[i7].holder == null) {
                                empty++;
                            }
                        }
                        // Integer maths throughout. Example: ai 40, otherFree 10, empty 2 gives
                        // ratio 20 and bonus 10. computePercent 90 gives penalty 10. Five clamp
                        // values of 50 give 500 / 500 = 1, so chance = 20 + 1 + 10 - 10 = 21.
                        int ratio = (otherFree - empty) * 100 / ai;
                        int bonus = 10;
                        // bonus is capped at 10 but not floored, so a negative ratio lowers the
                        // chance.
                        if (ratio < 10) {
                            bonus = ratio;
                        }
                        int penalty = 100 - computePercent((byte) 3, (Node) node.refs[1]);
                        Node stats = GameState.getStats(node);
                        chance = 20 + (0 + (clampValue((byte) 0, stats) * 2 + clampValue((byte) 1, stats) * 2
                                + clampValue((byte) 2, stats) * 2 + clampValue((byte) 4, stats) * 2 + clampValue((byte) 3, stats) * 2))
                                / 500 + bonus - penalty;
                    } else {
                        int limit = 20 - ai;
                        if (available < limit) {
                            limit = available;
                        }
                        tries = limit;
                    }
                    i = 0;
                    for (int t = 0; t < tries; t++) {
                        // When chance is not positive, randomRange is not called at all and no try
                        // succeeds.
                        if (chance > 0 && randomRange((short) 1, (short) 100) <= chance) {
                            i++;
                        }
                    }
                }
                if (i > 0) {
                    // isReady is called only when at least one try succeeded, with the number of
                    // successes.
                    isReady(i, (Node) node.refs[1]);
                }
                Node h2 = (Node) node.refs[0];
                for (int i3 = 0; i3 < 3; i3++) {
                    int i4 = 0;
                    // The row count is read again on every pass, since detach below shrinks the
                    // row while the loop runs over it.
                    while (i4 < ((short[]) h2.refs[4])[i3]) {
                        Node node5 = ((Node[][]) h2.refs[3])[i3][i4];
                        update(node5);
                        if (3 == getByteF(node5)) {
                            // The detached entry shifts the list, so the same index is read again.
                            GameState.detach(node5, h2);
                            mergeRange((Node) getOwner(GameState.getScope(GameState.current())).refs[6], GameState.getPosition(node5), getE2(node5));
                            continue;
                        }
                        i4++;
                    }
                }
                return;
            }
            case 9: {
                // The flag is added whenever int 1 is below int 7, even on calls that then return
                // early because int 4 is zero.
                if (GameState.getInt(1, node) < GameState.getInt(7, node)) {
                    GameState.addFlag(65536, node);
                }
                int r;
                int i;
                if (GameState.getInt(4, node) >= 0) {
                    if (GameState.getInt(4, node) <= 0) {
                        return;
                    }
                    // A positive int 4 is paid out at most int 3 per call. Example: int 4 = 7, int
                    // 3 = 3 adds 3 entries and leaves 4.
                    if (GameState.getInt(4, node) < GameState.getInt(3, node)) {
                        r = GameState.getInt(4, node);
                    } else {
                        r = GameState.getInt(3, node);
                    }
                    i = r;
                    GameState.addEntries(r, node);
                    GameState.setInt(4, GameState.getInt(4, node) - i, node);
                    return;
                }
                // For a negative int 4 the step is the larger of int 4 and int 3, negated for
                // removal. Example: int 4 = -5, int 3 = -3 removes 3 entries and leaves int 4 at
                // -2.
                if (GameState.getInt(4, node) > GameState.getInt(3, node)) {
                    r = GameState.getInt(4, node);
                } else {
                    r = GameState.getInt(3, node);
                }
                i = -r;
                removeEntries(i, node);
                int i8 = GameState.getInt(4, node);
                GameState.setInt(4, i + i8, node);
                return;
            }
            case 204:
                // For each of the five counters, the pending amount in refs[8] is reduced by a
                // step bounded by refs[7], and that step is added to the counter. Example: pending
                // 7, bound 3 moves 3, leaving 4.
                for (int t6 = 0; t6 < 5; t6++) {
                    int i = 0;

                    // For a negative pending value the step is the larger of the value and the
                    // bound; a pending 0 moves nothing.
                    if (((int[]) node.refs[8])[t6] < 0) {
                        int i2 = ((int[]) node.refs[8])[t6];
                        if (i2 > ((int[]) node.refs[7])[t6]) {
                            i = i2;
                        } else {
                            i = ((int[]) node.refs[7])[t6];
                        }
                    } else if (((int[]) node.refs[8])[t6] > 0) {
                        int i2 = ((int[]) node.refs[8])[t6];
                        if (i2 < ((int[]) node.refs[7])[t6]) {
                            i = i2;
                        } else {
                            i = ((int[]) node.refs[7])[t6];
                        }
                    }
                    ((int[]) node.refs[8])[t6] -= i;
                    addToCounter((byte) t6, i, node);
                }
                return;
            default: {
                // int 0 of the second store counts calls while the node is active or its payload
                // byte is 1.
                if (GameState.isActive(node) || 1 == (byte) node.payload) {
                    setIntAt2(0, getIntAt2(0, node) + 1, node);
                }
                Node pgo = GameState.getArea(GameState.getScope(GameState.current()));

                Node h = pgo;
                // With payload 1, the node is placed at its position in the area's holder once its
                // count reaches a random value from randomRange(0, 2).
                if (1 == (byte) node.payload && getIntAt2(0, node) >= randomRange((short) 0, (short) 2)) {
                    Node e = getHolder(h);
                    GameState.placeAt(GameState.getPosition(node), getE2(node), e);
                }
                // An active node switches to mode 3 once its count reaches 45.
                if (GameState.isActive(node) && 45 <= getIntAt2(0, node)) {
                    setMode((byte) 3, node);
                }
                return;
            }
        }
    }

    /**
     * Each case tests the slots that the matching prepare case fills, usually the second slot of
     * an entry pair, so a node reads as prepared only after prepare has run and its linked entries
     * are prepared in turn.
     */
    public static boolean isPrepared(Node node) {
        switch (node.kind) {
            case 23:
                if ((Node) node.refs[1] == null || isPrepared((Node) node.refs[1])) {
                    return true;
                }
                return false;
            case 28:
                if ((Node) node.refs[3] != null && isPrepared((Node) node.refs[3])) {
                    return true;
                }
                return false;
            case 31:
            case 136:
                if ((Node) node.refs[2] != null && isPrepared((Node) node.refs[2])) {
                    return true;
                }
                return false;
            case 37:
                // Kind 37 has no prepare case; it counts as prepared only in mode 6.
                if ((byte) node.mode != 6) {
                    return false;
                }
                return true;
            case 41:
                if ((Node) node.refs[2] != null && isPrepared((Node) node.refs[2])) {
                    return true;
                }
                return false;
            case 46:
                if ((Node) node.refs[7] != null && isPrepared((Node) node.refs[7])) {
                    return true;
                }
                return false;
            case 50:
                return isPlayable(node);
            case 76:
                // Both entries must be prepared, and the byte field of refs[3] must match that of
                // the current context's refs[18].
                if ((Node) node.refs[4] != null && isPrepared((Node) node.refs[4]) && isPrepared((Node) node.refs[3])) {
                    byte b = getByteField((Node) node.refs[3]);
                    Object o = null;
                    if (b == getByteField((Node) GameState.current().refs[18])) {
                        return true;
                    }
                }
                return false;
            case 82:
                if ((Node) node.refs[8] != null && isPrepared((Node) node.refs[8])) {
                    return true;
                }
                return false;
            case 99:
                // refs[1], refs[2] and refs[3] only need to be prepared when present, but refs[5]
                // is required.
                if ((Node) node.refs[1] != null && !isPrepared((Node) node.refs[1]) || (Node) node.refs[5] == null
                        || !isPrepared((Node) node.refs[5]) || (Node) node.refs[3] != null && !isPrepared((Node) node.refs[3])
                        || (Node) node.refs[2] != null && !isPrepared((Node) node.refs[2])) {
                    return false;
                }
                return true;
            case 120:
                if (isPrepared((Node) node.refs[3]) && isPrepared((Node) node.refs[5])) {
                    return true;
                }
                return false;
            case 13:
            case 171:
            case 182:
                // refs[15] holds the refs[1] of the entry that prepare stores in refs[14].
                if (GameState.isConfigured(node) && isPrepared((Node) node.refs[15])) {
                    return true;
                }
                return false;
            case 32:
            case 45:
            case 54:
            case 70:
            case 95:
            case 124:
            case 141:
            case 199:
                return GameState.isConfigured(node);
            case 133:
                if ((Node) node.refs[1] != null && isPrepared((Node) node.refs[1])) {
                    return true;
                }
                return false;
            case 139:
                if ((Node) node.refs[4] != null && isPrepared((Node) node.refs[4])) {
                    return true;
                }
                return false;
            case 143:
                Node ix = GameState.current();
                // Mirrors prepare for kind 143: the node must be bound, the shared root entry and
                // refs[13] prepared, refs[11] linked and the current scope resolved.
                if (GameState.isBound(node)) {
                    Node l = (Node) getRoot(ix).refs[1];
                    if ((Node) l.refs[0] != null && isPrepared((Node) l.refs[0]) && isPrepared((Node) node.refs[13]) && GameState.isLinked((Node) node.refs[11])) {
                        if (GameState.isResolved(GameState.getScope(ix))) {
                            return true;
                        }
                    }
                }
                return false;
            case 158:
                if ((Node) node.refs[6] != null && isPrepared((Node) node.refs[6]) && isPrepared((Node) node.refs[10])
                        && isPrepared((Node) node.refs[8]) && isPrepared((Node) node.refs[12])) {
                    return true;
                }
                return false;
            case 161:
                if ((Node) node.refs[3] != null && isPrepared((Node) node.refs[3])) {
                    return true;
                }
                return false;
            case 168:
                if ((Node) node.refs[11] != null && isPrepared((Node) node.refs[11])) {
                    return true;
                }
                return false;
            case 172:
                int i;
                byte b2 = ((byte[]) node.refs[2])[0];
                if (102 != b2) {
                    i = 1;
                } else {
                    i = 0;
                }
                // When the first byte of refs[2] is not 102, the node counts as prepared without
                // looking at refs[9].
                if (i == 0 && ((Node) node.refs[9] == null || !isPrepared((Node) node.refs[9]))) {
                    return false;
                }
                return true;
            case 173:
                if ((Node) node.refs[1] != null && isPrepared((Node) node.refs[1])) {
                    return true;
                }
                return false;
            case 180:
                if ((Node) node.refs[18] != null && isPrepared((Node) node.refs[18]) && GameState.isConfigured(node)) {
                    return true;
                }
                return false;
            case 105:
                int i2;
                // Needs both isReadyForUse and the scope's refs[5] node that prepare for kind 105
                // attaches.
                if (isReadyForUse(node)) {
                    if ((Node) GameState.getScope(GameState.current()).refs[5] != null) {
                        i2 = 1;
                    } else {
                        i2 = 0;
                    }
                    if (i2 != 0) {
                        return true;
                    }
                }
                return false;
            case 204:
                if ((Node) node.refs[3] != null && isPrepared((Node) node.refs[3])) {
                    return true;
                }
                return false;

            case 107:
                // Checks the shared root.refs[1] entry, not a slot of this node.
                if (GameState.isBound(node)) {
                    Node root = (Node) getRoot(GameState.current()).refs[1];
                    if ((Node) root.refs[1] != null && isPrepared((Node) root.refs[1])) {
                        return true;
                    }
                }
                return false;
            case 108:
            case 157:
            case 179:
            case 187:
                // These kinds count as prepared once bound. prepare for them only sets up the
                // index table or, for 179, calls createLinked.
                return GameState.isBound(node);
            case 109:
                if ((Node) node.refs[0] != null && isPrepared((Node) node.refs[0])) {
                    return true;
                }
                return false;
            case 10:
                if ((Node) node.refs[6] != null && isPrepared((Node) node.refs[6])) {
                    return true;
                }
                return false;
            case 125:
            case 127:
            case 138:
                // Matches prepare, which does nothing for these kinds.
                return true;

            case 14:
            case 117:
                // prepare for kind 117 also recurses into refs[1], while kind 14 has no prepare
                // case and is only marked there.
                return isPrepared((Node) node.refs[1]);

            default:
                // Kinds without a case here, including 17, defer to isReadyForUse.
                return isReadyForUse(node);
        }
    }
}
