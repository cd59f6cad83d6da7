/**
 * Static routines that act on PlaybackTrack nodes, which hold their data in a generic `slots`
 * array and are dispatched on their `kind`, `mode` or `flags` values. They cover several jobs:
 * re-syncing map tiles along the border of an area, per-kind state updates, modifier sweeps and a
 * random per-turn roll, capacity and requirement checks, attaching owners, stepping a dialog
 * through its states, filtering a catalog into a list, and weighted tile picking. They also lay
 * out, scroll and clip-draw a horizontal item list and build a version text. Shared nodes are
 * reached through `getRoot2`, `getWorld` and `CityEngine2.currentNode`. `layoutChildren` must
 * store the arrows and viewport in `slots[7..9]` before calling `arrangeItems`, because
 * `arrangeItems` reads the viewport from `slots[9]`.
 */
public final class CityEngine {

    // Walks the ring of cells around a square area and re-syncs every cell whose two tile flags disagree.
    private static void updateBorderTiles(int x, int y, int size, PlaybackTrack map) {
        // The area covers columns x-size+1..x and rows y-size+1..y, and this loop checks the row
        // just above it (y+1) and the row just below it (y-size). For example, size 2 at (10,10)
        // checks (10,11), (9,11), (10,8) and (9,8); the corner cells of the ring are not visited.
        for (int step = 0; step < size; step++) {
            int topX = x - step;
            int topY = y + 1;
            boolean topBuilt = CityEngine2.isBuilt(topX, topY, map);
            boolean topConnected = CityEngine2.isConnected(topX, topY, map);
            if (topBuilt && !topConnected) {
                // A built but unconnected cell gets tile 3, and the size-1 call then rechecks the
                // four neighbours of that single cell, so the change can spread outward.
                placeTile((byte) 3, topX, topY, true, map);
                updateBorderTiles(topX, topY, 1, map);
            } else if (!topBuilt && topConnected) {
                // A cell flagged connected but not built is cleared on the tile layer held in
                // map.slots[6]; its neighbours are then rechecked in the same way.
                clearTile((PlaybackTrack) map.slots[6], topX, topY);
                updateBorderTiles(topX, topY, 1, map);
            }
            int bottomX = x - step;
            int bottomY = y - size;
            boolean bottomBuilt = CityEngine2.isBuilt(bottomX, bottomY, map);
            boolean bottomConnected = CityEngine2.isConnected(bottomX, bottomY, map);
            if (bottomBuilt && !bottomConnected) {
                placeTile((byte) 3, bottomX, bottomY, true, map);
                updateBorderTiles(bottomX, bottomY, 1, map);
            } else if (!bottomBuilt && bottomConnected) {
                clearTile((PlaybackTrack) map.slots[6], bottomX, bottomY);
                updateBorderTiles(bottomX, bottomY, 1, map);
            }
        }
        // This loop checks the column just right of the area (x+1) and the column just left of it
        // (x-size). With size 2 at (10,10) those cells are (11,10), (11,9), (8,10) and (8,9).
        for (int step = 0; step < size; step++) {
            int rightX = x + 1;
            int rightY = y - step;
            boolean rightBuilt = CityEngine2.isBuilt(rightX, rightY, map);
            boolean rightConnected = CityEngine2.isConnected(rightX, rightY, map);
            if (rightBuilt && !rightConnected) {
                placeTile((byte) 3, rightX, rightY, true, map);
                updateBorderTiles(rightX, rightY, 1, map);
            } else if (!rightBuilt && rightConnected) {
                clearTile((PlaybackTrack) map.slots[6], rightX, rightY);
                updateBorderTiles(rightX, rightY, 1, map);
            }
            int leftX = x - size;
            int leftY = y - step;
            boolean leftBuilt = CityEngine2.isBuilt(leftX, leftY, map);
            boolean leftConnected = CityEngine2.isConnected(leftX, leftY, map);
            if (leftBuilt && !leftConnected) {
                placeTile((byte) 3, leftX, leftY, true, map);
                updateBorderTiles(leftX, leftY, 1, map);
            } else if (!leftBuilt && leftConnected) {
                clearTile((PlaybackTrack) map.slots[6], leftX, leftY);
                updateBorderTiles(leftX, leftY, 1, map);
            }
        }
    }

    public static void updateState2(PlaybackTrack track) {
        // Each handled kind resets or advances its own counters; any other kind passes the update
        // down to the node in slots[1].
        switch (track.kind) {
            // Clears the first five entries of both int arrays in slots[8] and slots[7], so each
            // array must hold at least five entries.
            case 103: {
                for(int i = 0; i < 5; ++i) {
                    ((int[])track.slots[8])[i] = 0;
                    ((int[])track.slots[7])[i] = 0;
                }

                break;
            }
            // Counts slot value 0 down by one and stops at zero: 3 becomes 2, while 0 stays 0.
            case 190: {
                if(CityEngine2.getSlotValue0(0, track) > 0) {
                    CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(0, track) - 1, track);
                }

                break;
            }
            case 88: {
                CityEngine2.setSlot0(4, 0, track);
                CityEngine2.setSlot0(3, 0, track);
                break;
            }
            // Slot value 1 is the child count and slots[1] holds the children. Each child is
            // updated recursively, and children whose state code drops to 0 are removed.
            case 206: {
                int index = 0;
                while(index < CityEngine2.getSlotValue0(1, track)) {
                    PlaybackTrack child = ((PlaybackTrack[])track.slots[1])[index];
                    updateState2(child);
                    if(getStateCode(child) == 0) {
                        // The index is not advanced after a removal, and the count is re-read on
                        // every pass, so the entry now at this index is checked next.
                        removeAt(index, track);
                    }
                    else {
                        ++index;
                    }

                    continue;
                }

                break;
            }
            case 1: {
                PlaybackTrack source = (PlaybackTrack)CityEngine.getChild2(track).slots[0];
                // Kind 10 sources are totalled with sumWeights and every other kind with
                // computeTotal; the result is added through addBoundedAmount.
                int total = (source.kind != 10 ? CityEngine.computeTotal(source) : CityEngine2.sumWeights(source));
                CityEngine.addBoundedAmount(total, track);
                // The sub-nodes in slots 7, 1 and 2 and the target node are updated after the
                // amount is added, so they see the new total.
                CityEngine.updateState2((PlaybackTrack)track.slots[7]);
                CityEngine.updateState2((PlaybackTrack)track.slots[1]);
                CityEngine.updateState2((PlaybackTrack)track.slots[2]);
                CityEngine.updateState2(CityEngine.getTargetNode(track));
                // Slot value 3 counts these updates. Flag 2 is set only when flag F is not already
                // set.
                CityEngine2.setSlot0(3, CityEngine2.getSlotValue0(3, track) + 1, track);
                CityEngine2.setMode(((byte)1), track);
                if(!CityEngine.hasFlagF(track)) {
                    CityEngine2.setFlag2(true, track);
                }

                break;
            }
            case 208: {
                int reduction = CityEngine2.getSlotValue0(1, track) * 0 / 100;
                CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(1, track) - reduction, track);
                break;
            }
            default: {
                CityEngine.updateState2((PlaybackTrack)track.slots[1]);
                break;
            }
        }
    }

    private static void applyTileEffect(PlaybackTrack track, int action, int repeat) {
        // The instanceof test also returns false for a null track. Only nodes whose kind has
        // ancestor 27 are handled.
        if(track instanceof PlaybackTrack && CityEngine2.hasAncestor(((PlaybackTrack)track).kind, ((short)27))) {
            byte style = ((byte)CityEngine.getShortAt(2, track));
            // Styles -4 to -7 advance the frame of the first child: to frame 2 when short 5 is
            // zero, to frame 1 when shorts 5 and 6 are both set, and to frame 0 when only short 5
            // is set.
            if(style == -5 || style == -6 || style == -4 || style == -7) {
                PlaybackTrack child = CityEngine2.getChildNode(0, track);
                if(CityEngine.getShortAt(5, track) != 0) {
                    if(CityEngine.getShortAt(6, track) != 0) {
                        CityEngine2.advanceFrame(1, child);
                        return;
                    }

                    CityEngine2.advanceFrame(0, child);
                    return;
                }

                CityEngine2.advanceFrame(2, child);
                return;
            }

            // Styles -1 and 2 react only to action -127. They reach panel child 58 of the root
            // owner and read link entries 6 and 7 of its slots[1] as the primary and secondary
            // nodes.
            if((style == -1 || style == 2) && action == -127) {
                PlaybackTrack owner = CityEngine2.getOwner(CityEngine.getRoot2());
                PlaybackTrack panel = CityEngine.getChildAt(58, owner);
                PlaybackTrack links = (PlaybackTrack)panel.slots[1];
                Node primaryNode = (Node)CityEngine2.getLinkAt(6, links);
                Node secondaryNode = (Node)CityEngine2.getLinkAt(7, links);
                PlaybackTrack target = CityEngine2.getChildNode(0, track);
                PlaybackTrack inner = target;
                // When the first child has kind ancestor 176, its own first child is assigned
                // instead.
                if(target instanceof PlaybackTrack && CityEngine2.hasAncestor(((PlaybackTrack)target).kind, ((short)176))) {
                    inner = CityEngine2.getChildNode(0, target);
                }

                // With short 5 set, a set short 7 assigns the secondary node, and also the primary
                // node when repeat is 0; a clear short 7 assigns only the primary node. With short
                // 5 clear nothing is assigned, but the panel is still redrawn.
                if(CityEngine.getShortAt(5, track) != 0) {
                    if(CityEngine.getShortAt(7, track) != 0) {
                        CityEngine.assignNode(secondaryNode, inner);
                        if(repeat == 0) {
                            CityEngine.assignNode(primaryNode, inner);
                        }
                    }
                    else {
                        CityEngine.assignNode(primaryNode, inner);
                    }
                }

                CityEngine.drawIfPresent(panel, owner);
            }
        }
    }

    public static void applyModifier(PlaybackTrack effect) {
        // The mode picks the stat to sweep, and flags from -3 to 3 pick a signed step from that
        // mode's table. Any other flags value, including 0, leaves the delta at 0, and the sweep
        // still runs.
        switch (((byte)effect.mode)) {
            case 8: {
                int delta = 0;
                switch (((byte)effect.flags)) {
                    case -3: {
                        delta = -100;
                        break;
                    }
                    case -2: {
                        delta = -80;
                        break;
                    }
                    case -1: {
                        delta = -50;
                        break;
                    }
                    case 1: {
                        delta = 50;
                        break;
                    }
                    case 2: {
                        delta = 80;
                        break;
                    }
                    case 3: {
                        delta = 100;
                        break;
                    }
                }

                // Mode 8 uses steps of 50, 80 and 100. For example, flags -2 gives -80 for the
                // primary child of the district node reached through effect.slots[1].
                CityEngine.sweepDiagonals(((byte)8), delta, CityEngine2.getPrimaryChild(CityEngine.getChild2(((PlaybackTrack)effect.slots[1]))));
                break;
            }
            case 10: {
                int delta = 0;
                switch (((byte)effect.flags)) {
                    case -3: {
                        delta = -9;
                        break;
                    }
                    case -2: {
                        delta = -6;
                        break;
                    }
                    case -1: {
                        delta = -3;
                        break;
                    }
                    case 1: {
                        delta = 3;
                        break;
                    }
                    case 2: {
                        delta = 6;
                        break;
                    }
                    case 3: {
                        delta = 9;
                        break;
                    }
                }

                CityEngine.sweepDiagonals(((byte)10), delta, CityEngine2.getPrimaryChild(CityEngine.getChild2(((PlaybackTrack)effect.slots[1]))));
                break;
            }
            case 1: {
                int delta = 0;
                switch (((byte)effect.flags)) {
                    case -3: {
                        delta = -40;
                        break;
                    }
                    case -2: {
                        delta = -25;
                        break;
                    }
                    case -1: {
                        delta = -15;
                        break;
                    }
                    case 1: {
                        delta = 15;
                        break;
                    }
                    case 2: {
                        delta = 25;
                        break;
                    }
                    case 3: {
                        delta = 40;
                        break;
                    }
                }

                CityEngine.sweepDiagonals(((byte)1), delta, CityEngine2.getPrimaryChild(CityEngine.getChild2(((PlaybackTrack)effect.slots[1]))));
                break;
            }
            case 12: {
                // Mode 12 does no sweep; it increments int 1 of the district's parent by one.
                PlaybackTrack district = CityEngine.getChild2(((PlaybackTrack)effect.slots[1]));
                PlaybackTrack parent = CityEngine.getParent(district);
                CityEngine2.setSlot1(1, CityEngine.getIntAt(1, parent) + 1, parent);
                break;
            }
            case 9: {
                int delta = 0;
                switch (((byte)effect.flags)) {
                    case -3: {
                        delta = -25;
                        break;
                    }
                    case -2: {
                        delta = -15;
                        break;
                    }
                    case -1: {
                        delta = -10;
                        break;
                    }
                    case 1: {
                        delta = 10;
                        break;
                    }
                    case 2: {
                        delta = 15;
                        break;
                    }
                    case 3: {
                        delta = 25;
                    }
                }

                CityEngine.sweepDiagonals(((byte)9), delta, CityEngine2.getPrimaryChild(CityEngine.getChild2(((PlaybackTrack)effect.slots[1]))));
                break;
            }
        }
    }

    private static void processTurn(Slot slot) {
        // The slot is faded out first and faded back in only by the branches below that succeed.
        CityEngine.fadeOut(true, slot);
        // A single roll drawn between 1 and 100 feeds all three tests, each with thresholds set
        // per category.
        short roll = CityEngine2.randomBetween((short)1, (short)100);
        byte category = CityEngine.classifyByte(slot.type);
        // For category 2, a roll of 20 or less picks new candidates.
        if(category == 2 && roll <= 20 || category == 1 && roll <= 0 || category == 0 && roll <= 0) {
            CityEngine2.pickCandidates(slot);
        }

        PlaybackTrack primary = CityEngine2.getPrimaryChild(CityEngine.getCurrentChild());
        // Assignment happens on a roll of at most 30 for category 2, 80 for category 1 or 100 for
        // category 0, or when stepCounter(false) holds. It is blocked whenever stepCounter(true)
        // holds.
        if((category == 2 && roll <= 30 || category == 1 && roll <= 80 || category == 0 && roll <= 100 || CityEngine2.stepCounter(false, primary)) && !CityEngine2.stepCounter(true, primary)) {
            PlaybackTrack district = CityEngine.getParent(CityEngine.getChild2(CityEngine.getChild3(CityEngine2.getWorld(CityEngine.getRoot2()))));
            int done = 0;
            PlaybackTrack best = null;
            int bestLoad = -1;
            short start = 0;
            // The start stays 0 when there are no candidates, so randomBetween is never asked for
            // the range 0 to -1.
            if(((short[])district.slots[4])[2] > 0) {
                start = CityEngine2.randomBetween((short)0, ((short)(((short[])district.slots[4])[2] - 1)));
            }

            // scan the candidates from a random start and keep the least loaded enabled one
            for(int i = 0; i < ((short[])district.slots[4])[2] && done == 0; ++i) {
                // The modulo wraps the scan around the list: with 5 candidates and start 3, the
                // order is 3, 4, 0, 1, 2.
                PlaybackTrack candidate = ((PlaybackTrack[][])district.slots[3])[2][(i + start) % ((short[])district.slots[4])[2]];
                int load = CityEngine2.getTableValue(2, candidate);
                // A bestLoad of -1 means nothing has been chosen yet. Because the comparison is a
                // strict less-than, ties keep the candidate seen first, and a load of 0 ends the
                // scan early.
                if(CityEngine.isEnabled(candidate) && (-1 == bestLoad || load < bestLoad)) {
                    best = candidate;
                    bestLoad = load;
                    if(load == 0) {
                        done = 1;
                    }
                }
            }

            // Increasing the chosen candidate's load makes later turns prefer the other
            // candidates.
            if(best != null) {
                CityEngine.setTableValue(2, CityEngine2.getTableValue(2, best) + 1, best);
            }

            if(best != null) {
                CityEngine.fadeIn(true, slot);
                CityEngine2.adjustValue(1, slot);
            }
        }

        // This test uses strict less-than with 50 for category 1 and 100 for category 0. On
        // success it sets bit 26 on the slot's track and fades the slot back in.
        if((category == 2 && roll < 0 || category == 1 && roll < 50 || category == 0 && roll < 100 || CityEngine2.stepCounter(false, primary)) && !CityEngine2.stepCounter(true, primary)) {
            CityEngine.setBit(26, true, slot.track);
            CityEngine.fadeIn(true, slot);
        }
    }

    public static int computeCapacity(PlaybackTrack track) {
        int count;
        // Kinds 174, 136 and 85 return the length of their array, and a null array counts as 0.
        // Every other kind derives its capacity from stats.
        switch (track.kind) {
            case 174: {
                return ((byte[])track.slots[0]).length;
            }
            case 136: {
                if(((short[])track.slots[1]) == null) {
                    count = 0;
                }
                else {
                    count = ((short[])track.slots[1]).length;
                }

                return count;
            }
            case 85: {
                if(((int[])track.slots[1]) == null) {
                    count = 0;
                }
                else {
                    count = ((int[])track.slots[1]).length;
                }

                return count;
            }
            default: {
                PlaybackTrack stats = (PlaybackTrack)track.slots[3];
                short statId = track.mode;
                // The stat id comes from track.mode, and base and rating are read from the stats
                // node in slots[3].
                int base = CityEngine.getBaseValue(statId, stats);
                byte rating = ((byte)CityEngine.getRating(statId, 4, stats));
                byte tier = CityEngine.computeTier(CityEngine.getTargetNode(CityEngine.getChild3(CityEngine2.getWorld(CityEngine.getRoot2()))));
                int penalty;
                // Each rating compares itself to the world tier, and the penalty is clamped to at
                // most 0. For example, rating -1 with tier 1 gives -1-1+1 = -1, and rating 2 with
                // tier 4 gives 4-2 = 2, clamped to 0.
                switch (rating) {
                    case -3: 
                    case -2: {
                        penalty = rating - tier;
                        if(penalty > 0) {
                            penalty = 0;
                        }

                        break;
                    }
                    case -1: {
                        penalty = rating - tier + 1;
                        if(penalty > 0) {
                            penalty = 0;
                        }

                        break;
                    }
                    case 1: {
                        penalty = tier - rating + 1;
                        if(penalty > 0) {
                            penalty = 0;
                        }

                        break;
                    }
                    case 2: 
                    case 3: {
                        penalty = tier - rating;
                        if(penalty > 0) {
                            penalty = 0;
                        }

                        break;
                    }
                    default: {
                        penalty = 0;
                    }
                }

                // Stats with flag 1 multiply the penalty by 20: rating -2 with tier 1 gives -3,
                // which becomes -60.
                if(CityEngine2.checkFlagOf(statId, ((byte)1), stats)) {
                    penalty *= 20;
                }

                // The result has a floor of 1: base 50 with penalty -60 gives -10, which returns
                // 1.
                int total = base + penalty;
                if(total < 1) {
                    total = 1;
                }

                return total;
            }
        }
    }

    public static void layoutChildren(PlaybackTrack list) {
        // The list must have the viewport as child 0 and a frame as child 1, with the left and
        // right arrows as the frame's children 0 and 1.
        PlaybackTrack viewport = CityEngine2.getChildNode(0, list);
        PlaybackTrack frame = CityEngine2.getChildNode(1, list);
        PlaybackTrack leftArrow = CityEngine2.getChildNode(0, frame);
        PlaybackTrack rightArrow = CityEngine2.getChildNode(1, frame);
        short listWidth = CityEngine.getShortZero(list);
        short listHeight = CityEngine2.getShortF(list);
        short arrowWidth = CityEngine.getShortZero(leftArrow);
        short arrowTop = CityEngine2.getShortC(leftArrow);
        // The item width leaves room for both arrows plus one pixel on each side: list width 176
        // with arrows 16 wide gives 176-32-2 = 142, and the viewport then starts at x 17.
        int itemWidth = listWidth - arrowWidth * 2 - 2;
        CityEngine2.moveTo(((short)(arrowWidth + 1)), (short)0, viewport);
        CityEngine2.setOffset((short)itemWidth, listHeight, viewport);
        // These slots must be filled before arrangeItems runs, since it reads the viewport from
        // slots[9].
        list.slots[7] = rightArrow;
        list.slots[8] = leftArrow;
        list.slots[9] = viewport;
        CityEngine2.setOffset(listWidth, listHeight, frame);
        CityEngine2.moveTo((short)0, (short)0, frame);
        CityEngine2.moveTo((short)0, arrowTop, leftArrow);
        CityEngine2.moveTo((short)(listWidth - arrowWidth), arrowTop, rightArrow);
        int itemCount = CityEngine2.getSlotValue5(1, list);
        int x = 0;
        // Items are placed side by side, each one item width further along (0, 142, 284, ...), and
        // the viewport's scroll decides which one shows.
        for(int i = 0; i < itemCount; ++i) {
            PlaybackTrack item = CityEngine.getSlotEntry(i, list);
            CityEngine2.setOffset((short)itemWidth, CityEngine2.getShortF(item), item);
            // Each item is centred vertically in the viewport: a viewport 40 high and an item 30
            // high gives y = 5.
            CityEngine2.moveTo((short)x, (short)((CityEngine2.getShortF(viewport) - CityEngine2.getShortF(item)) / 2), item);
            CityEngine2.inheritFlags(viewport, item);
            PlaybackTrack content = CityEngine2.getChildNode(0, item);
            CityEngine2.setOffset((short)itemWidth, CityEngine2.getShortF(item), content);
            x += itemWidth;
        }

        // The scroll position is set only after every item has its size and place, because
        // arrangeItems measures from the first to the last item.
        CityEngine.arrangeItems(list);
        CityEngine2.invalidate(0, list);
    }

    private static void clipAndDraw(PlaybackTrack target, PlaybackTrack source) {
        // The target is shifted by the source position minus the source scroll (shorts 3 and 4)
        // while the children are drawn, and the shift is undone at the end.
        short dx = (short)(source.mode - CityEngine.getShortAt(3, source));
        short dy = (short)(source.level - CityEngine.getShortAt(4, source));
        CityEngine.offsetPosition(dx, dy, target);
        // Short 1 on the source turns on clipping, which intersects the target's current clip
        // rectangle with the source's rectangle.
        if(CityEngine.getShortAt(1, source) != 0) {
            short clipX = (short)(target.mode - CityEngine.getOffsetX(target));
            short clipY = (short)(target.level - CityEngine2.getOffsetY(target));
            short clipWidth = CityEngine.getShortAt(0, target);
            short clipHeight = target.flags;
            short sourceX = CityEngine.getShortAt(3, source);
            short left = sourceX;
            short sourceY = CityEngine.getShortAt(4, source);
            short top = sourceY;
            short sourceWidth = CityEngine.getShortAt(0, source);
            // The edges are kept as ints so their sums cannot overflow a short. For example, clip
            // (0,0,100,50) and source (20,30,100,40) give left 20, top 30, right 100 and bottom
            // 50, which is 80 by 20.
            int clipRight = clipX + clipWidth;
            int right = sourceX + sourceWidth;
            int clipBottom = clipY + clipHeight;
            int bottom = sourceY + source.flags;
            if(clipX > sourceX) {
                left = clipX;
            }

            if(clipY > sourceY) {
                top = clipY;
            }

            if(clipRight < right) {
                right = clipRight;
            }

            if(clipBottom < bottom) {
                bottom = clipBottom;
            }

            // If the rectangles do not overlap, width or height ends up zero or negative and
            // nothing is drawn.
            short width = (short)(right - left);
            short height = (short)(bottom - top);
            // draw only inside the intersection, then restore the previous clip
            if(width > 0 && height > 0) {
                CityEngine2.fillRect(left, top, width, height, target);
                CityEngine2.copyChildren(target, source);
                CityEngine2.fillRect(clipX, clipY, clipWidth, clipHeight, target);
            }
        }
        else {
            CityEngine2.copyChildren(target, source);
        }

        // The reverse shift leaves the target where it was before the call, so callers see no
        // change in position.
        CityEngine.offsetPosition((short)(-dx), (short)(-dy), target);
    }

    public static boolean canPerform(byte requirement, PlaybackTrack track) {
        // -127 marks a requirement that is not set
        if(0 <= requirement && requirement <= 4) {
            // Requirements 0 to 4 read slot value 15 to 19 and fail only when that value is set
            // and exceeds the matching world threshold.
            int required = CityEngine2.getSlotValue(15 + (requirement - 0), track);
            if(-127 != required && required > CityEngine2.getThreshold(requirement, CityEngine2.getLimits(CityEngine.getChild3(CityEngine2.getWorld(CityEngine.getRoot2()))))) {
                return false;
            }

            return true;
        }
        else if(5 <= requirement && requirement <= 9) {
            byte stat = ((byte)(requirement - 5));
            // Requirements 5 to 9 map to stats 0 to 4; the track gives the required count and the
            // primary world child gives the current value.
            int required = CityEngine.getCountAt(stat, track);
            PlaybackTrack stats = CityEngine2.getPrimaryChild(CityEngine.getChild3(CityEngine2.getWorld(CityEngine.getRoot2())));
            int statValue = CityEngine.getStatValue(stat, stats);
            int current = statValue;
            if(stat == 1) {
                // Stat 1 is compared as the integer ratio to stat 0, mapped to an index. When stat
                // 0 is zero the ratio is taken as 0.
                int units = CityEngine.getStatValue(((byte)0), stats);
                int ratio = units == 0 ? 0 : statValue / units;
                // For example, stat 1 at 250 with stat 0 at 100 gives ratio 2, and that ratio is
                // looked up in the table held in slots[1].
                current = CityEngine.indexOfValue(((PlaybackTrack)track.slots[1]), ratio);
            }

            // A current value of -127 means it is unknown, and the check then passes.
            if(current != -127 && current < required) {
                return false;
            }

            return true;
        }
        else if(requirement == 10) {
            PlaybackTrack needed = CityEngine.getFirstChild(track);
            PlaybackTrack stock = CityEngine2.getCursorNode(CityEngine.getParent(CityEngine.getCurrentChild()));
            if(CityEngine2.isValid(track)) {
                // Each needed entry must be found in the stock. addValue runs as each entry is
                // found, so a failure returns after the earlier entries have already been added.
                for(int i = 0; i < CityEngine.getSpeed(needed); ++i) {
                    int index = CityEngine.getByteOfWord(((int[])needed.slots[1])[i], stock);
                    if(index < 0) {
                        return false;
                    }

                    CityEngine2.addValue(index, stock);
                }
            }

            return true;
        }

        // Any requirement above 10 or below 0 fails.
        return false;
    }

    public static void setOwner(PlaybackTrack owner, PlaybackTrack track) {
        // The case order in the switch does not matter: kind 72 still reaches its own case, even
        // though it is written after default.
        switch (track.kind) {
            case 185: {
                // The owner in slots[7] is replaced only when the old or the new owner is
                // non-null, and processNodeUpdate runs before the swap.
                if(((PlaybackTrack)track.slots[7]) != null || owner != null) {
                    CityEngine2.processNodeUpdate(track);
                    track.slots[7] = owner;
                }

                // A new owner resets short 7 and moves the owner's first child to its head x at y
                // 0.
                if(owner != null) {
                    CityEngine.setShortArrayAt(7, (short)0, track);
                    PlaybackTrack child = CityEngine2.getChildNode(0, owner);
                    CityEngine2.moveTo(CityEngine2.getHeadShort(child), ((short)0), child);
                    CityEngine.vibrate2(4000, track);
                }

                break;
            }
            default: {
                // The old owner's stored shorts 7 and 8 are applied first, which reverses the
                // offsets recorded when that owner was attached.
                if(((PlaybackTrack)track.slots[7]) != null) {
                    CityEngine.applyDelta(CityEngine.getShortAt(7, track), track);
                    CityEngine.applyDeltaX(CityEngine.getShortAt(8, track), track);
                }

                int hadOwner;
                if(((PlaybackTrack)track.slots[7]) != null) {
                    hadOwner = 1;
                }
                else {
                    hadOwner = 0;
                }

                if(hadOwner != 0 || owner != null) {
                    CityEngine2.processNodeUpdate(track);
                    track.slots[7] = owner;
                }

                // A new owner records the tile x and the penalty into shorts 7 and 8, so that a
                // later detach can undo them.
                if(owner != null) {
                    CityEngine.setShortArrayAt(7, CityEngine2.getTileX(track), track);
                    CityEngine.setShortArrayAt(8, CityEngine.getPenaltyOf(track), track);
                    CityEngine2.setClipArea(25, -1, 0, track);
                    if(!CityEngine.isWithinLimit(track)) {
                        CityEngine.vibrate2(1000, track);
                    }
                }

                break;
            }
            case 72: {
                CityEngine2.processNodeUpdate(track);
                track.slots[7] = owner;
                break;
            }
        }
    }

    public static boolean advanceState(PlaybackTrack dialog) {
        // The flags value selects the current step and setMode is given the next one. Values not
        // listed here change nothing, but handleAction still runs.
        switch (((byte)dialog.flags)) {
            // Step 0 moves to 1 unless the state is 2 or 4, in which case the slot in slots[1] is
            // released and the dialog is given 16.
            case 0: {
                if(((byte)dialog.state) != 2 && ((byte)dialog.state) != 4) {
                    CityEngine2.setMode(((byte)1), dialog);
                }
                else {
                    CityEngine2.releaseSlot((PlaybackTrack)dialog.slots[1]);
                    CityEngine2.setMode(((byte)16), dialog);
                }
                break;
            }
            // Step 1 continues to 2 only when the world's fifth child has a node in slots[1];
            // otherwise it is given 16.
            case 1: {
                if(((PlaybackTrack)CityEngine.getChild5(CityEngine2.getWorld(CityEngine.getRoot2())).slots[1]) != null) {
                    CityEngine2.setMode(((byte)2), dialog);
                }
                else {
                    CityEngine2.setMode(((byte)16), dialog);
                }

                break;
            }
            // Steps 3 to 6 and 7 to 10 form two chains, 3→4→5→6 and 7→8→9→10. The last step of
            // each chain releases the slot and is given 16.
            case 3: {
                CityEngine2.setMode(((byte)4), dialog);
                break;
            }
            case 4: {
                CityEngine2.setMode(((byte)5), dialog);
                break;
            }
            case 5: {
                CityEngine2.setMode(((byte)6), dialog);
                break;
            }
            case 6: {
                CityEngine2.releaseSlot((PlaybackTrack)dialog.slots[1]);
                CityEngine2.setMode(((byte)16), dialog);
                break;
            }
            case 7: {
                CityEngine2.setMode(((byte)8), dialog);
                break;
            }
            case 8: {
                CityEngine2.setMode(((byte)9), dialog);
                break;
            }
            case 9: {
                CityEngine2.setMode(((byte)10), dialog);
                break;
            }
            case 10: {
                CityEngine2.releaseSlot((PlaybackTrack)dialog.slots[1]);
                CityEngine2.setMode(((byte)16), dialog);
                break;
            }
            case 11: 
            case 12: {
                CityEngine2.setMode(((byte)16), dialog);
                break;
            }
            // Besides giving the dialog 16, step 13 also sets the mode of the world's third child
            // to 0.
            case 13: {
                CityEngine2.setMode(((byte)16), dialog);
                CityEngine2.setMode(((byte)0), CityEngine.getChild3(CityEngine2.getWorld(CityEngine.getRoot2())));
                break;
            }
            case 2: {
                if(((byte)dialog.state) != 0) {
                    if(((byte)dialog.state) != 1) {
                        CityEngine2.setMode(((byte)16), dialog);
                    }
                    else {
                        CityEngine2.setMode(((byte)16), dialog);
                    }
                }
                else {
                    CityEngine2.setMode(((byte)16), dialog);
                }

                break;
            }
        }

        // handleAction runs after the transition, and the result is false only when flags reads 16
        // afterwards.
        CityEngine2.handleAction(dialog);
        return ((byte)dialog.flags) != 16;
    }

    public static void addMatching(PlaybackTrack list, byte flag, boolean related, short reference, int x, int y, PlaybackTrack area) {
        PlaybackTrack catalog = CityEngine.getNext(CityEngine2.getWorld(CityEngine.getRoot2()));
        // Only the first 40 catalog ids are scanned; each int id is cut to a short.
        for(int i = 0; i < 40; ++i) {
            short id = ((short)((int[])((PlaybackTrack)catalog.slots[0]).slots[1])[i]);
            // Without related, an id is added only if it carries the flag. With related, the flag
            // is ignored and the checks below decide.
            if(!CityEngine2.checkFlagOf(id, flag, catalog) || related) {
                if(!related) {
                    continue;
                }

                PlaybackTrack current = CityEngine.getNext(CityEngine2.getWorld(CityEngine.getRoot2()));
                // A related id must differ from the reference, have the same type-one value as the
                // reference, and be in range of (x, y) in the area.
                if(reference == id || CityEngine.readTypeOne(reference, current) != CityEngine.readTypeOne(id, current) || !CityEngine2.isInRange2(id, x, y, area)) {
                    continue;
                }
            }

            // The insert position comes from getSpeed(list) and must lie between 0 and the current
            // count; otherwise the id is skipped.
            int position = CityEngine.getSpeed(list);
            if(position >= 0 && position <= CityEngine2.getSlotValue0(1, list)) {
                int capacity = CityEngine2.getSlotValue0(1, list) + 1;
                // Kind 136 lists grow through ensureCapacity and other kinds through
                // ensureIntCapacity, and the shift below writes into a short array in slots[1].
                if(list.kind != 136) {
                    CityEngine.ensureIntCapacity(capacity, list);
                }
                else {
                    CityEngine.ensureCapacity(capacity, list);
                }

                // shift the tail up by one to make room at the insert position
                for(int k = CityEngine2.getSlotValue0(1, list); k > position; --k) {
                    ((short[])list.slots[1])[k] = ((short[])list.slots[1])[k - 1];
                }

                // The count is raised before the new id is written into the freed position.
                CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(1, list) + 1, list);
                ((short[])list.slots[1])[position] = id;
            }
        }
    }

    public static PlaybackTrack pickTile(int offset, PlaybackTrack grid) {
        // The row in flags and the index in int 0 both start from zero on each call.
        grid.flags = 0;
        CityEngine2.setSlot1(0, 0, grid);
        int total = 0;
        // The total of the three row counts in slots[4] decides whether the offset can be wrapped
        // at all.
        for(int row = 0; row < 3; ++row) {
            total += ((short[])grid.slots[4])[(byte)row];
        }

        if(total > 0) {
            CityEngine2.setSlot1(0, CityEngine.getIntAt(0, grid) + offset, grid);
            // wrap the offset through the rows, cycling back to the first row
            while(CityEngine.getIntAt(0, grid) >= ((short[])grid.slots[4])[(byte)grid.flags]) {
                // Each pass subtracts the current row's count and moves to the next row. For
                // example, counts {4,0,3} with offset 9 go 9→5 (row 1), 5→5 (row 2), 5→2 (row 0),
                // which returns row 0, entry 2.
                CityEngine2.setSlot1(0, CityEngine.getIntAt(0, grid) - ((short[])grid.slots[4])[(byte)grid.flags], grid);
                grid.flags = ((byte)(((byte)grid.flags) + 1));
                if(3 <= (byte)grid.flags) {
                    grid.flags = 0;
                }
            }

            Object unused = null;
        }

        // With a total of 0 this returns entry [0][0] of the table in slots[3].
        return ((PlaybackTrack[][])grid.slots[3])[(byte)grid.flags][CityEngine.getIntAt(0, grid)];
    }

    public static void updateLinked(PlaybackTrack item) {
        // Kind 126 items link themselves to cursor child 1; every other kind links its slots[3]
        // node to cursor child 2.
        if(item.kind != 126) {
            PlaybackTrack list = (PlaybackTrack)((PlaybackTrack)CityEngine.getRoot2().slots[10]).slots[1];
            if(CityEngine.isAvailable(item)) {
                // The chain in slots[5] is handled first, so later items in the chain link before
                // this one.
                PlaybackTrack next = (PlaybackTrack)item.slots[5];
                if(next != null) {
                    CityEngine.updateLinked(next);
                }

                // This item links only when it has a node in slots[3] and the next item is absent,
                // has no node in slots[1], or that node fails isNotTypeTwo.
                if(((PlaybackTrack)item.slots[3]) != null && (next == null || ((PlaybackTrack)next.slots[1]) == null || !CityEngine.isNotTypeTwo(((PlaybackTrack)next.slots[1])))) {
                    PlaybackTrack entry = CityEngine2.getCursorChild(2, list);
                    CityEngine.linkNodes(entry, ((PlaybackTrack)item.slots[3]));
                    CityEngine2.setActive(true, entry);
                }
            }

            return;
        }

        // The list comes from the root's slots[10], and the entry is activated once it is linked.
        PlaybackTrack entry = CityEngine2.getCursorChild(1, (PlaybackTrack)((PlaybackTrack)CityEngine.getRoot2().slots[10]).slots[1]);
        CityEngine.linkNodes(entry, item);
        CityEngine2.setActive(true, entry);
    }

    public static void arrangeItems(PlaybackTrack list) {
        int overflows;
        // Only a non-empty list is scrolled; selection and collision flags are updated either way.
        if(CityEngine2.getSlotValue5(1, list) > 0) {
            PlaybackTrack first = CityEngine.findMatchingChild(list);
            PlaybackTrack last = CityEngine.findLastValid(list);
            PlaybackTrack viewport = (PlaybackTrack)list.slots[9];
            // Short 5 selects vertical measuring. The list overflows when the span from the first
            // item's start to the last item's end exceeds the viewport.
            if(CityEngine.getShortAt(5, list) != 0) {
                if(CityEngine2.getBottom(last) - CityEngine2.getShortC(first) > CityEngine2.getShortF(viewport)) {
                    overflows = 1;
                }
                else {
                    overflows = 0;
                }
            }
            else if(CityEngine2.getRight(last) - CityEngine2.getHeadShort(first) > CityEngine.getShortZero(viewport)) {
                overflows = 1;
            }
            else {
                overflows = 0;
            }

            // The current scroll is the default, so the axis that is not being set keeps its
            // value.
            short scrollX = CityEngine.getShortAt(3, viewport);
            short scrollY = CityEngine.getShortAt(4, viewport);
            // content that fits is centred, otherwise it is aligned to the first item
            if(CityEngine.getShortAt(6, list) != 0 && overflows == 0) {
                if(CityEngine.getShortAt(5, list) != 0) {
                    scrollY = (short)(-(CityEngine2.getShortF(viewport) + CityEngine2.getShortC(first) - CityEngine2.getBottom(last)) / 2);
                }
                else {
                    // For example, a viewport 142 wide with the first item at 0 and the last
                    // ending at 100 gives -(142+0-100)/2 = -21, which moves the content 21 pixels
                    // right. Centring happens only when short 6 is set.
                    scrollX = (short)(-(CityEngine.getShortZero(viewport) + CityEngine2.getHeadShort(first) - CityEngine2.getRight(last)) / 2);
                }
            }
            else if(CityEngine.getShortAt(5, list) != 0) {
                scrollY = CityEngine2.getShortC(first);
            }
            else {
                scrollX = CityEngine2.getHeadShort(first);
            }

            CityEngine.setShortArrayAt(3, scrollX, viewport);
            CityEngine.setShortArrayAt(4, scrollY, viewport);
            // The root's flag 6 is set whenever the scroll is rewritten.
            CityEngine2.setFlag6(true, CityEngine.getRoot2());
        }

        // Both updates run after the scroll, so they see the final item positions.
        CityEngine.updateSelection(list);
        CityEngine2.updateCollisionFlags(list);
    }

    public static void buildVersionInfo(PlaybackTrack screen) {
        // The text is assembled as link 4 of the screen table, then the version, then link 5.
        PlaybackTrack text = new PlaybackTrack(174);
        CityEngine.append((PlaybackTrack)CityEngine2.getLinkAt(4, ((PlaybackTrack)screen.slots[4])), text);
        PlaybackTrack dot = new PlaybackTrack(CityEngine2.makeString("."), 174);
        // The built-in version is appended as 1, a dot, 17, a dot and 96; it is compared with the
        // declared version below.
        PlaybackTrack version = new PlaybackTrack(((byte)1), 174);
        CityEngine.append(dot, version);
        CityEngine.append(new PlaybackTrack(((byte)17), 174), version);
        CityEngine.append(dot, version);
        CityEngine.append(new PlaybackTrack(((short)96)), version);
        PlaybackTrack expected = new PlaybackTrack(version, 174);
        PlaybackTrack propertyName = CityEngine2.makeString("MIDlet-Version");
        String property = "NULL";
        // A missing node or slot throws NullPointerException, which is caught so that the property
        // keeps the text "NULL".
        try {
            property = ((simcitysocieties)CityEngine2.currentNode.slots[5]).getAppProperty(CityEngine.bytesToString(propertyName));
        }
        catch(NullPointerException ignored) {
        }

        // A null result from getAppProperty is also replaced with "NULL", so the comparison below
        // always has a string and fails.
        if(property == null) {
            property = "NULL";
        }

        // flag a mismatch between the built-in version and the one declared by the MIDlet
        if(!CityEngine2.sameBytes(expected, new PlaybackTrack(CityEngine2.makeString(property), 174))) {
            CityEngine.append(CityEngine2.makeString("-Error"), expected);
        }

        // The version, with "-Error" appended if it did not match, is placed between the two link
        // texts before initNodes uses the screen nodes in slots 7 and 8.
        CityEngine.append(expected, text);
        CityEngine.append((PlaybackTrack)CityEngine2.getLinkAt(5, ((PlaybackTrack)screen.slots[4])), text);
        CityEngine2.initNodes((PlaybackTrack)screen.slots[7], text, true, (PlaybackTrack)screen.slots[8]);
    }
}
