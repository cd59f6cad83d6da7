/*
 * Helpers that act on a tree of Node objects whose numbered data slots hold child nodes, linked
 * nodes and per-node values. They cover tiled sprite drawing clipped to a node's bounds, list and
 * page layouts, random per-call decisions that pick slots and targets from an entity table,
 * requirement checks, and type-dispatched walks for reparenting, hiding and command handling. They
 * also edit zero-terminated byte text in place, switch media players and assemble an about text.
 * arrangeChildren, layoutRows and copyNodeData store key nodes in data[7] to data[9] before
 * calling layoutContent, which reads data[9] as the list to offset, so those slots must be filled
 * first. Random choices start scanning at a random index, wrap around, and add one to the chosen
 * entry's counter.
 */
import javax.microedition.media.Player;

public final class AudioPlayback {

    // Clips the tiled area to the node's bounds, then draws it tile by tile
    public static void drawTiledRegion(Block pixels, short pixelX, short pixelY, short cellW, short cellH, short originX, short originY, short paddingLeft, short paddingTop, short srcX, short srcY, short srcW, short srcH, Node ctx) {
        // Short slots 1 and 2 of ctx are added to srcX/srcY to put the source rectangle in the
        // same coordinates as ctx.x/ctx.y, whose visible width comes from short slot 0 and height
        // from ctx.height.
        short _x = GameState.getShort(1, ctx);
        short _y = GameState.getShort(2, ctx);
        short _px = (short)(srcX + _x);
        short _py = (short)(srcY + _y);
        int clipRight = ctx.x + GameState.getShort(0, ctx);
        int rightEdge = _px + srcW;
        int clipBottom = ctx.y + ctx.height;
        int bottomEdge = _py + srcH;
        // Intersect the two rectangles. Example: ctx.x=10 with width 50 gives clipRight 60;
        // srcX=0, _x=5, srcW=100 gives _px=5 and rightEdge=105, clamped to 10 and 60, so drawW=50.
        if (ctx.x > _px) _px = ctx.x;
        if (ctx.y > _py) _py = ctx.y;
        if (clipRight < rightEdge) rightEdge = clipRight;
        if (clipBottom < bottomEdge) bottomEdge = clipBottom;
        // No overlap makes drawW or drawH zero or negative; the method then returns without
        // drawing and without touching ctx.state.
        short drawW = (short)(rightEdge - _px);
        short drawH = (short)(bottomEdge - _py);
        if (drawW > 0) {
            if (drawH <= 0) {
                return;
            }
            // Subtracting the offsets again returns to the source's local coordinates, where the
            // tile phase below is measured from srcX/srcY.
            int localX = _px - _x;
            int localRight = localX + drawW;
            int localY = _py - _y;
            int localBottom = localY + drawH;
            int stepY;
            // The outer loop advances one tile row at a time; stepY is set in the body before the
            // first increment, and the first and last rows may be partial.
            for (int ty = localY; ty < localBottom; ty += stepY) {
                // Phase inside the current tile. It is never negative because clamping only raises
                // _py, so ty is at least srcY; pixelY must not be zero or the remainder throws.
                int tileHeight = (ty - srcY) % pixelY;
                int maxHeight = localBottom - ty + tileHeight;
                if (pixelY < maxHeight) maxHeight = pixelY;
                // Step to the next tile boundary or to localBottom. Example: pixelY=16, srcY=0,
                // ty=10, localBottom=40 gives tileHeight 10, maxHeight capped at 16, stepY 6, so
                // the next row starts at 16.
                stepY = maxHeight - tileHeight;
                // Only tile rows from cellH up to cellH+paddingTop are drawn. destY skips the
                // leading gap, adjustedTileHeight is the source row offset, and srcHeight is the
                // visible part. Example: cellH=2, paddingTop=12, tileHeight=10, maxHeight=16 gives
                // destY 0, offset 8, availHeight 12, srcHeight 4.
                int destY = cellH - tileHeight;
                if (destY < 0) destY = 0;
                int adjustedTileHeight = tileHeight - cellH;
                if (adjustedTileHeight < 0) adjustedTileHeight = 0;
                int availHeight = maxHeight - cellH;
                if (paddingTop < availHeight) availHeight = paddingTop;
                int srcHeight = availHeight - adjustedTileHeight;
                if (srcHeight < 0) srcHeight = 0;
                int stepX;
                for (int tx = localX; tx < localRight; tx += stepX) {
                    // Same tile phase and band calculation as the rows, using pixelX, cellW and
                    // paddingLeft for the columns.
                    int tileWidth = (tx - srcX) % pixelX;
                    int maxWidth = localRight - tx + tileWidth;
                    if (pixelX < maxWidth) maxWidth = pixelX;
                    stepX = maxWidth - tileWidth;
                    int destX = cellW - tileWidth;
                    if (destX < 0) destX = 0;
                    int adjustedTileWidth = tileWidth - cellW;
                    if (adjustedTileWidth < 0) adjustedTileWidth = 0;
                    int availWidth = maxWidth - cellW;
                    if (paddingLeft < availWidth) availWidth = paddingLeft;
                    int srcWidth = availWidth - adjustedTileWidth;
                    if (srcWidth < 0) srcWidth = 0;
                    // ctx.state stays 1 while sprites are drawn and is reset to 0 once all tiles
                    // are done; calls are still made when srcWidth or srcHeight clamp to zero.
                    ctx.state = 1;
                    AudioPlayback.drawSprite(pixels, (short)(tx + destX), (short)(ty + destY), (short)(originX + adjustedTileWidth), (short)(originY + adjustedTileHeight), (short)srcWidth, (short)srcHeight, ctx);
                }
            }
            ctx.state = 0;
        }
    }

    public static void updateState(Context context) {
        AudioPlayback.setFlagG(true, context);
        // One roll is shared by all three decisions below, so their outcomes are tied. In mode 2 a
        // roll of 15 passes both the threshold of 20 and the threshold of 30.
        short randomPercent = AudioPlayback.randomRange((short)1, (short)100);
        byte mode = AudioPlayback.getMode(context.profile);
        boolean shouldAttack = false;
        if (mode == 2 && randomPercent <= 20) {
            shouldAttack = true;
        } else if (mode == 1 && randomPercent <= 0) {
            shouldAttack = true;
        } else if (mode == 0 && randomPercent <= 0) {
            shouldAttack = true;
        }

        if (shouldAttack) {
            AudioPlayback.pickAndAttack(context);
        }

        // testState(false) on this target forces the slot booking below even when the roll fails,
        // and testState(true) blocks it in every case.
        Node plyCtx = AudioPlayback.getTarget(AudioPlayback.getCurrent());
        boolean shouldAttackPlayer = false;
        if (mode == 2 && randomPercent <= 30) {
            shouldAttackPlayer = true;
        } else if (mode == 1 && randomPercent <= 80) {
            shouldAttackPlayer = true;
        } else if (mode == 0 && randomPercent <= 100) {
            shouldAttackPlayer = true;
        }

        if ((shouldAttackPlayer || GameState.testState(false, plyCtx)) && !GameState.testState(true, plyCtx)) {
            Node gameRoot = GameState.getEntityTable(AudioPlayback.getHolder(GameState.getCity(GameState.getWorld(GameState.getRoot()))));
            Node bestSlot = null;
            int priority = -1;
            // Scanning starts at a random index and wraps with the modulo, so ties between equal
            // counters go to whichever comes first from that start.
            short startIdx = 0;
            if (((short[])gameRoot.data[4])[2] > 0) {
                startIdx = AudioPlayback.randomRange((short)0, (short)(((short[])gameRoot.data[4])[2] - 1));
            }
            boolean found = false;
            // Keeps the available slot with the lowest int field 2 and stops early on a slot whose
            // value is 0, since nothing can be lower.
            for (int si = 0; si < ((short[])gameRoot.data[4])[2] && !found; si++) {
                Node slot = ((Node[][])gameRoot.data[3])[2][(si + startIdx) % ((short[])gameRoot.data[4])[2]];
                int idx = AudioPlayback.getIntAt2(2, slot);
                if (GameState.isAvailable(slot) && ((priority == -1) || (idx < priority))) {
                    bestSlot = slot;
                    priority = idx;
                    if (idx == 0) found = true;
                }
            }
            if (bestSlot != null) {
                // Incrementing the chosen slot's counter makes later calls prefer less used slots.
                AudioPlayback.setIntAt2(2, AudioPlayback.getIntAt2(2, bestSlot) + 1, bestSlot);
            }

            if (bestSlot != null) {
                AudioPlayback.setBit(28, true, context.flags);
                AudioPlayback.adjustValue(1, context);
            }
        }

        // These thresholds use strict less-than, unlike the two decisions above; in mode 0 every
        // roll except 100 passes.
        boolean returnMisc = false;
        if (mode == 2 && randomPercent < 0) {
            returnMisc = true;
        } else if (mode == 1 && randomPercent < 50) {
            returnMisc = true;
        } else if (mode == 0 && randomPercent < 100) {
            returnMisc = true;
        }

        if ((returnMisc || GameState.testState(false, plyCtx)) && !GameState.testState(true, plyCtx)) {
            AudioPlayback.setBit(26, true, context.flags);
            AudioPlayback.setBit(28, true, context.flags);
        }
    }

    public static void arrangeChildren(Node self, int spacing, int yOffset, boolean horizontal) {
        // Child 0 is the group that holds the entries and child 1 is a row holding two nodes; the
        // three are cached in data[7] to data[9], and layoutContent later reads data[9].
        Node groupNode = GameState.getChild(0, self);
        Node selfRow = GameState.getChild(1, self);
        Node manualArea = GameState.getChild(0, selfRow);
        Node checkbox = GameState.getChild(1, selfRow);
        short width = AudioPlayback.getV0(self);
        short height = AudioPlayback.getShortE2(self);
        short checkboxHeight = AudioPlayback.getShortE2(checkbox);
        short selfRowHeight = AudioPlayback.getShortE2(selfRow);
        short groupNodeX = AudioPlayback.getV0(GameState.getItem(0, self));
        // manualY is the height left for entries after yOffset and the bottom row.
        int manualY = height - yOffset - selfRowHeight;
        self.data[7] = manualArea;
        self.data[8] = checkbox;
        self.data[9] = groupNode;

        // Count visible children
        int visibleCount = 0;
        // An item counts as visible when its short slot 5 is nonzero; only this count decides
        // scrolling, while the placement loop below positions every item.
        for (int i = 0; i < GameState.getCount(1, self); i++) {
            if (GameState.getShort(5, GameState.getItem(i, self)) != 0) {
                visibleCount++;
            }
        }

        // Every entry is assumed to be as tall as item 0 plus spacing, so at least one item must
        // exist.
        int entryHeight = AudioPlayback.getShortE2(GameState.getItem(0, self)) + spacing;
        // Scrolling is needed when more visible entries exist than whole entries fit. Example:
        // manualY 160 and entryHeight 50 fit 3, so 4 visible entries need scrolling and manualY is
        // cut to 150.
        boolean needsScroll = (manualY / entryHeight) < visibleCount;
        int targetY = (18 - checkboxHeight) / 2;

        if (needsScroll) {
            manualY = entryHeight * (manualY / entryHeight);
            // In the scrolling case the bottom row keeps its x and is placed targetY above the
            // bottom edge; a checkbox 10 high gives targetY 4.
            GameState.moveTo(AudioPlayback.getShortCValue(selfRow), (short)(height - selfRowHeight - targetY), selfRow);
        }

        AudioPlayback.setPosition(groupNodeX, (short)(manualY - spacing), groupNode);
        // Centers the group horizontally using the difference between the total width and the
        // first item's v0 value.
        GameState.moveTo((short)((width - groupNodeX) / 2), (short)yOffset, groupNode);

        int y = 0;
        int childCount = GameState.getCount(1, self);
        // Entries are stacked top-down at multiples of entryHeight and each is passed to propagate
        // with the group node.
        for (int i = 0; i < childCount; i++) {
            Node child = GameState.getItem(i, self);
            GameState.moveTo((short)0, (short)y, child);
            AudioPlayback.propagate(groupNode, child);
            y += entryHeight;
        }

        AudioPlayback.layoutContent(self);
    }

    private static boolean assignTargets(Node player) {
        // True only if every context either already has a target, needs none, or received one
        // here; a failure does not stop the loop.
        boolean allResolved = true;

        for (int i = 0; i < GameState.getLength(7, player); i++) {
            Context ctx = ((Context[])player.data[1])[i];
            boolean resolved = true;

            if (ctx.target == null) {
                // Only contexts with no target but with a destination or bit 25 set look for one.
                boolean hasDestination = ctx.destination != null || AudioPlayback.testBit(25, ctx.flags);
                if (hasDestination) {
                    Node currentHolder = GameState.getEntityTable(AudioPlayback.getCurrent());
                    Node bestTarget = null;
                    short startIdx = 0;
                    // Row 0 of the table is scanned from a random start and wraps around, with its
                    // size in data[4][0].
                    if (((short[])currentHolder.data[4])[0] > 0) {
                        startIdx = AudioPlayback.randomRange((short)0, (short)(((short[])currentHolder.data[4])[0] - 1));
                    }
                    boolean earlyExit = false;
                    for (int j = 0; j < ((short[])currentHolder.data[4])[0] && !earlyExit; j++) {
                        Node entity = ((Node[][])currentHolder.data[3])[0][(j + startIdx) % ((short[])currentHolder.data[4])[0]];
                        byte type = AudioPlayback.getKind(entity);
                        int damage = 0;
                        if (GameState.isAvailable(entity)) {
                            // Free room counts only for available entities; unavailable ones keep
                            // 0 and are skipped.
                            damage = GameState.getCapacity(entity) - GameState.getUsage(entity);
                        }
                        // The last entity with room in scan order wins unless one of kind 0 is
                        // found, which ends the scan at once.
                        if (damage > 0) {
                            bestTarget = entity;
                            if (type == 0) {
                                earlyExit = true;
                            }
                        }
                    }
                    if (bestTarget != null) {
                        AudioPlayback.setIntAt2(1, AudioPlayback.getIntAt2(1, bestTarget) + 1, bestTarget);
                    }
                    ctx.target = bestTarget;
                    if (ctx.target == null) {
                        // A context that needed a target but found none is released and makes the
                        // method return false.
                        GameState.releaseContext(ctx);
                        resolved = false;
                    }
                }
            }
            if (!resolved) {
                allResolved = false;
            }
        }
        return allResolved;
    }

    public static boolean hasActiveDescendant(Node node) {
        // Each type follows one link slot downward. Type 77 answers from whether data[1] is set,
        // without recursing, and type 37 is a leaf that is active unless its state byte is 6 or 0;
        // a null link answers false.
        switch (node.type) {
            default: {
                if ((Node)node.data[9] != null && AudioPlayback.hasActiveDescendant((Node)node.data[9]))
                return true;
                return false;
            }
            case 139: {
                if ((Node)node.data[4] != null && AudioPlayback.hasActiveDescendant((Node)node.data[4]))
                return true;
                return false;
            }
            case 204: {
                if ((Node)node.data[3] != null && AudioPlayback.hasActiveDescendant((Node)node.data[3]))
                return true;
                return false;
            }
            case 77: {
                if ((Node)node.data[1] != null)
                return true;
                return false;
            }
            case 23: {
                if ((Node)node.data[1] != null && AudioPlayback.hasActiveDescendant((Node)node.data[1]))
                return true;
                return false;
            }
            case 76: {
                if ((Node)node.data[4] != null && AudioPlayback.hasActiveDescendant((Node)node.data[4]))
                return true;
                return false;
            }
            case 117: {
                if ((Node)node.data[1] != null && AudioPlayback.hasActiveDescendant((Node)node.data[1]))
                return true;
                return false;
            }
            case 37: {
                if ((byte)node.state != 6 && (byte)node.state != 0)
                return true;
                return false;
            }
        }
    }

    public static boolean isRequirementMet(byte type, Node self) {
        // Types 0 to 4 compare int field 15+type with clampValue from the city's stats. A field
        // value of -127 means no limit, otherwise the check fails when the field is greater; type
        // 2 reads field 17.
        if (type >= 0 && type <= 4) {
            int statLocked = AudioPlayback.getIntField(15 + type - 0, self);
            if (-127 != statLocked && statLocked > AudioPlayback.clampValue(type, GameState.getStats(GameState.getCity(GameState.getWorld(GameState.getRoot()))))) {
                return false;
            }
            return true;
        } else if (5 <= type && type <= 9) {
            byte idx = (byte)(type - 5);
            // Types 5 to 9 use field 20+idx as the minimum, and here -127 in the measured value,
            // not the limit, skips the check.
            int statLocked = AudioPlayback.getIntField(20 + idx - 0, self);
            Node area = AudioPlayback.getTarget(GameState.getCity(GameState.getWorld(GameState.getRoot())));
            int value = AudioPlayback.getByteValue(idx, area);

            if (idx == 1) {
                // For index 1 the value becomes a ratio against index 0 before it is looked up. A
                // zero at index 0 gives a ratio of 0.
                int units = AudioPlayback.getByteValue((byte)0, area);
                int ratio = units == 0 ? 0 : value / units;
                value = AudioPlayback.findIndex((Node)self.data[1], ratio);
            }

            if (value != -127 && value < statLocked)
                return false;
            return true;
        } else if (type == 10) {
            // Type 10 checks that every card id exists in a copy of the entity table. Each match
            // is removed from the copy, so an id listed twice needs two entries.
            Node cards = AudioPlayback.getSubNode(self);
            boolean hasAll = true;
            Node playerDeck = GameState.cloneList(GameState.getEntityTable(AudioPlayback.getCurrent()));

            // When isValid fails the loop is skipped and the check passes.
            if (AudioPlayback.isValid(self)) {
                for (int i = 0; i < AudioPlayback.getCount(cards); i++) {
                    int searchId = AudioPlayback.indexOf2(((int[])cards.data[1])[i], playerDeck);
                    if (searchId < 0) {
                        hasAll = false;
                        break;
                    }
                    AudioPlayback.removeAt(searchId, playerDeck);
                }
            }
            if (hasAll)
                return true;
            return false;
        }
        // Types outside 0 to 10 never pass.
        return false;
    }

    public static void layoutRows(Node self) {
        // Child 0 is the viewport and child 1 holds two side nodes; the second side node, the
        // first side node and the viewport are cached in data[7], data[8] and data[9] for
        // layoutContent.
        Node viewport = GameState.getChild(0, self);
        Node container = GameState.getChild(1, self);
        Node paddingTop = GameState.getChild(0, container);
        Node paddingBottom = GameState.getChild(1, container);
        short width = AudioPlayback.getV0(self);
        short height = AudioPlayback.getShortE2(self);
        short topHeight = AudioPlayback.getV0(paddingTop);
        short topPadding = GameState.getTop(paddingTop);
        // Page width is the total width minus both side widths and 2. Example: width 240 and side
        // width 20 give 198, with the viewport at x 21.
        int containerWidth = width - 2 * topHeight - 2;

        GameState.moveTo((short)(topHeight + 1), (short)0, viewport);
        AudioPlayback.setPosition((short)containerWidth, height, viewport);

        self.data[7] = paddingBottom;
        self.data[8] = paddingTop;
        self.data[9] = viewport;

        AudioPlayback.setPosition(width, height, container);
        GameState.moveTo((short)0, (short)0, container);
        GameState.moveTo((short)0, topPadding, paddingTop);
        // The second side node is placed flush with the right edge at width minus its width, 220
        // in the example above.
        GameState.moveTo((short)(width - topHeight), topPadding, paddingBottom);

        int childCount = GameState.getCount(1, self);
        int currentX = 0;

        // Children are laid side by side one page width apart, each vertically centered in the
        // viewport and sized to the page width.
        for (int i = 0; i < childCount; i++) {
            Node child = GameState.getItem(i, self);
            short childHeight = AudioPlayback.getShortE2(child);
            AudioPlayback.setPosition((short)containerWidth, childHeight, child);
            GameState.moveTo((short)currentX, (short)((AudioPlayback.getShortE2(viewport) - AudioPlayback.getShortE2(child)) / 2), child);
            AudioPlayback.propagate(viewport, child);

            // Each child's first child is resized to match the child.
            Node border = GameState.getChild(0, child);
            AudioPlayback.setPosition((short)containerWidth, AudioPlayback.getShortE2(child), border);

            currentX += containerWidth;
        }
        AudioPlayback.layoutContent(self);

        // Flag 0 is cleared only after layoutContent has run.
        AudioPlayback.clearFlag(0, self);
    }

    public static void reparentNode(Node node) {
        // Wrapper types set data[7] to the root's data[6] when it is unset and recurse into an
        // inner node chosen by type. Recursion ends at the first node whose type is not in this
        // list.
        switch (node.type) {
            case 13:
            case 32:
            case 45:
            case 54:
            case 70:
            case 95:
            case 124:
            case 141:
            case 171:
            case 180:
            case 182:
            case 199: {
                if ((Node)node.data[7] == null) {
                    Node game = (Node)GameState.getRoot().data[6];
                    node.data[7] = game;
                }

                Node target = node;
                switch (node.type) {
                    case 32: {
                        target = (Node)node.data[13];
                        break;
                    }
                    case 70: {
                        target = (Node)node.data[19];
                        break;
                    }
                    case 180: {
                        // Type 180 falls back to data[31] when data[19] has no items.
                        target = (GameState.getCount(1, (Node)node.data[19]) <= 0) ? (Node)node.data[31] : (Node)node.data[19];
                        break;
                    }
                    default: {
                        target = (Node)node.data[11];
                        break;
                    }
                }
                reparentNode(target);
                break;
            }
            default: {
                Node game = GameState.getRoot();
                Node list = GameState.resolveChain(node);
                // Root slot 6 is swapped for the resolved chain, and the old chain is kept to
                // merge against.
                Node entry = (Node)game.data[6];
                game.data[6] = list;

                // Chain lengths, each counted as at least one
                Node cursor = list;
                int len = 0;
                do {
                    len++;
                    cursor = getLink(cursor);
                } while (cursor != null);

                Node oldCursor = entry;
                int olen = 0;
                do {
                    olen++;
                    oldCursor = getLink(oldCursor);
                } while (oldCursor != null);

                // The length difference is new minus old: a new chain of 3 links against an old
                // one of 1 passes 2.
                AudioPlayback.mergeRange(entry, list, len - olen);
                break;
            }
        }
    }

    public static void setParent(Node parent, Node node) {
        switch (node.type) {
            case 160:
                // Type 160 always detaches and takes the new parent, even a null one.
                GameState.detach(node);
                node.data[7] = parent;
                break;
            case 91:
                // Detaching is skipped only when the node has no parent and none is given.
                if ((Node)node.data[7] != null || parent != null) {
                    GameState.detach(node);

                    node.data[7] = parent;
                }
                if (parent != null) {
                    // Short slot 7 is reset, and the parent's child 0 is moved to its own x at y
                    // 0.
                    AudioPlayback.setShortAt0(7, (short)0, node);

                    Node borderContainer = GameState.getChild(0, parent);

                    GameState.moveTo(AudioPlayback.getShortCValue(borderContainer), (short)0, borderContainer);
                    AudioPlayback.vibrateDevice(4000, node);
                }
                break;
            default:
                // The old parent's resource and anchor are released using short slots 7 and 8
                // before those slots are overwritten for the new parent below. This runs even when
                // the parent does not change.
                if ((Node)node.data[7] != null) {
                    GameState.releaseResource(GameState.getShort(7, node), node);
                    AudioPlayback.updateAt(GameState.getShort(8, node), node);
                }
                if ((Node)node.data[7] != null || parent != null) {
                    GameState.detach(node);

                    node.data[7] = parent;
                }
                if (parent != null) {
                    // New parents refill slots 7 and 8, send event 25 and vibrate for 1000 unless
                    // the node is silent.
                    AudioPlayback.setShortAt0(7, AudioPlayback.getMappedIndex(node), node);

                    AudioPlayback.setShortAt0(8, GameState.getAnchor(node), node);
                    GameState.sendEvent(25, -1, 0, node);
                    if (!GameState.isSilent(node)) {
                        AudioPlayback.vibrateDevice(1000, node);
                    }
                }
                break;
        }
    }

    public static void releaseChildren(Node self) {
        // Types 136, 149, 31, 46, 168 and 194 share the outer case, but type 136 has no inner
        // branch and does nothing.
        switch (self.type) {
            case 136:
            case 149:
            case 31:
            case 46:
            case 168:
            case 194:
                switch (self.type) {
                    case 46:
                        if ((Node)self.data[14] != null) {
                            GameState.setVisible(false, (Node)self.data[14]);
                        }
                        break;
                    case 168:
                        if ((Node)self.data[15] != null) {
                            GameState.setVisible(true, (Node)self.data[15]);
                        }
                        break;
                    case 194:
                        // Type 194 recurses into data[1] only while its state is 0; type 149
                        // always does.
                        if (self.state == 0) {
                            releaseChildren((Node)self.data[1]);
                        }
                        break;
                    case 149:
                        releaseChildren((Node)self.data[1]);
                        break;
                    case 31:
                        if ((Node)self.data[8] != null) {
                            GameState.setVisible(false, (Node)self.data[8]);
                        }
                        break;
                }
                break;
            default:
                // The default case clears flags on data[3] and data[5] and hides data[7] and
                // data[8]; unlike the branches above, these slots are not null-checked.
                AudioPlayback.setFlag(false, (Node)self.data[3]);
                AudioPlayback.setFlag(false, (Node)self.data[5]);
                GameState.setVisible(false, (Node)self.data[7]);
                GameState.setVisible(false, (Node)self.data[8]);
                break;
        }
    }

    public static boolean canProcessCommand(int command, Node self) {
        switch (self.type) {
            case 7:
            case 39:
            case 92:
            case 198:
                return GameState.isReady(self);
            case 31:
            case 136:
                // Types 31 and 136 accept only commands 6 and 5, which unmute data[3] or data[4];
                // any other command breaks out and returns false.
                if (command == 6) {
                    setMuted(false, (Node)self.data[3]);
                    return true;
                } else if (command == 5) {
                    AudioPlayback.setMuted(false, (Node)self.data[4]);
                    return true;
                }

                break;
            case 143:
                // Type 143 asks data[16]. On refusal it sets state 5 on the owner's ninth slot of
                // data[14] and returns the refusal.
                boolean showFeedback = AudioPlayback.canProcessCommand(command, (Node)self.data[16]);
                if (!showFeedback) {
                    AudioPlayback.getSlotNine(AudioPlayback.getOwner((Node)self.data[14])).state = 5;
                }
                return showFeedback;
            case 52:
            case 85:
            case 114:
            case 163:
            case 169:
            case 175:
                // These types always return true. Command 6 on a matched, enabled node resets its
                // mode when the city has control, otherwise it clears flag 1.
                if (AudioPlayback.isMatched(self) && GameState.isEnabled(self)) {
                    switch (command) {
                        case 6:
                            if (GameState.hasControl(GameState.getCity(GameState.getWorld(GameState.getRoot())))) {
                                AudioPlayback.resetMode(self);
                            } else {
                                setFlagAt(false, 1, self);
                                break;
                            }
                        default: {
                            break;
                        }
                    }
                }
                return true;
            case 62:
                return true;
            case 102:
                // True as soon as any item in data[1] accepts the command; an empty list returns
                // false.
                for (int i = 0; i < GameState.getLength(0, self); i++) {
                    if (AudioPlayback.canProcessCommand(command, ((Node[])self.data[1])[i])) {
                        return true;
                    }
                }
                return false;
            case 107:
            case 157:
            case 187:
                return false;
            default:
                return false;
        }
        return false;
    }

    // Replaces the len bytes at lpos of the zero-terminated text in expected with the text of lhs
    private static void copyBytes(int lpos, Node lhs, int len, Node expected) {
        // The tail shift copies bytes up to and including the zero. Example: "abcdef" with lpos 1,
        // len 3 and lhs "X" becomes "aXef".
        int lhslen = AudioPlayback.stringLength((byte[])lhs.data[0]);
        if (lhslen < len) { // Shorter: copy, then shift the tail left up to the terminating zero
            for (int i = 0; i < lhslen; i++) {
                ((byte[])expected.data[0])[lpos+i] = ((byte[])lhs.data[0])[i];
            }

            int padding = len - lhslen;
            int tpos = lpos + lhslen;
            do {
                ((byte[])expected.data[0])[tpos] = ((byte[])expected.data[0])[tpos+padding];
            } while (((byte[])expected.data[0])[tpos++] != 0);
        } else { // Not shorter: overwrite the range, then insert the remaining bytes
            for (int i = 0; i < len; i++) {
                ((byte[])expected.data[0])[lpos+i] = ((byte[])lhs.data[0])[i];
            }

            // When lhs is longer, its extra bytes are inserted one by one after the overwritten
            // range; equal lengths skip this loop.
            for (int i = len; i < lhslen; i++) {
                GameState.insertByte(lpos+i, ((byte[])lhs.data[0])[i], expected);
            }
        }
    }

    public static void refreshLinks(Node node) {
        if (node.type != 23) {
            // Link containers live under data[1] of the root's data[10]: child 2 receives the
            // data[3] of non-23 nodes and child 1 receives type 23 nodes themselves.
            Node tabsContainer = (Node)((Node)GameState.getRoot().data[10]).data[1];
            if (GameState.hasLinks(node)) {
                // Recursing into data[5] first makes the end of the chain get linked before
                // earlier nodes.
                Node next = (Node)node.data[5];
                if (next != null)
                    refreshLinks(next);

                // A missing next is treated like one whose data[1] is not type two, so data[3] is
                // still linked.
                if ((Node)node.data[3] != null && (next == null || (Node)next.data[1] == null || !AudioPlayback.isNotTypeTwo((Node)next.data[1]))) {
                    Node linkContainer = AudioPlayback.getChildUpdated(2, tabsContainer);
                    GameState.link(linkContainer, (Node)node.data[3]);
                    // Each link marks its container dirty.
                    GameState.setDirty(true, linkContainer);
                }
            }
        } else {
            Node linkContainer = AudioPlayback.getChildUpdated(1, (Node)((Node)GameState.getRoot().data[10]).data[1]);
            GameState.link(linkContainer, node);
            GameState.setDirty(true, linkContainer);
        }
    }

    public static void attachPlayer(ScrollContext block2, Node ctx) {
        ScrollContext scroller = (ScrollContext)ctx.data[0];
        // The selection is stored before the lock is taken, so it changes even when the method
        // returns early.
        scroller.selected = block2;
        Node viewNode = scroller.view;
        Node newPlayer = block2 != null ? block2.playerNode : null;

        synchronized (GameState.getLock()) {
            if ((Node)viewNode.data[0] != null) {
                if (AudioPlayback.isActiveFlag(viewNode) || GameState.isPlaying(viewNode))
                    GameState.detach(viewNode);
                // Reselecting the current player whose Player in data[2] already exists returns
                // early and keeps it, after detaching the view if it was active or playing.
                if ((Node)viewNode.data[0] == newPlayer && (Player)((Node)viewNode.data[0]).data[2] != null)
                    return;
                // Otherwise the old player is released unless its player state is 300.
                if (AudioPlayback.getPlayerState((Node)viewNode.data[0]) != 300)
                    GameState.releasePlayer((Node)viewNode.data[0]);
            }

            // A null block2 leaves the view with no player.
            viewNode.data[0] = newPlayer;
            if ((Node)viewNode.data[0] != null) {
                // The Player is started only if it has not been created yet; the view is then
                // activated by its state and offset by its y.
                if ((Player)newPlayer.data[2] == null)
                    AudioPlayback.startPlayer((Node)viewNode.data[0]);

                GameState.setActive(viewNode.state != 0, viewNode);
                AudioPlayback.applyOffset(viewNode.y, viewNode);
            }
        }
    }

    public static void layoutContent(Node ctx) {
        if (GameState.getCount(1, ctx) > 0) {
            Node tabIcon = AudioPlayback.findMatch(ctx);
            Node view = GameState.getView(ctx);
            Node buttonList = (Node)ctx.data[9];
            // Short slot 5 picks the axis: nonzero uses vertical extents and offset slot 4, zero
            // uses horizontal ones and slot 3. The flag is true when the content past tabIcon's
            // offset is larger than the list.
            boolean scrollbarVisible = GameState.getShort(5, ctx) != 0 ?
               (AudioPlayback.getEndIndex(view) - GameState.getTop(tabIcon) > AudioPlayback.getShortE2(buttonList)) :
               (GameState.getContentWidth(view) - AudioPlayback.getShortCValue(tabIcon) > AudioPlayback.getV0(buttonList));

            short listOffsetX = GameState.getShort(3, buttonList);
            short listOffsetY = GameState.getShort(4, buttonList);
            if (GameState.getShort(6, ctx) != 0 && !scrollbarVisible) {
                // Center the content when it fits
                if (GameState.getShort(5, ctx) != 0) {
                    // With centering enabled in short slot 6 and the content fitting, the offset
                    // is minus half the gap. Example: list height 100, top 0 and end index 60 give
                    // total 40 and offset -20.
                    int total = AudioPlayback.getShortE2(buttonList) + GameState.getTop(tabIcon) - AudioPlayback.getEndIndex(view);
                    listOffsetY = (short)(-total / 2);
                } else {
                    int total = AudioPlayback.getV0(buttonList) + AudioPlayback.getShortCValue(tabIcon) - GameState.getContentWidth(view);
                    listOffsetX = (short)(-total / 2);
                }
            } else {
                if (GameState.getShort(5, ctx) != 0)
                    listOffsetY = GameState.getTop(tabIcon);
                else
                    listOffsetX = AudioPlayback.getShortCValue(tabIcon);
            }

            AudioPlayback.setShortAt0(3, listOffsetX, buttonList);
            AudioPlayback.setShortAt0(4, listOffsetY, buttonList);
            AudioPlayback.setFlag6(true, GameState.getRoot());
        }

        // These two calls run even when there are no items.
        AudioPlayback.refreshPair(ctx);
        AudioPlayback.updateSliders(ctx);
    }

    public static void buildAboutInfo(Node ctx) {
        Node about = new Node(74);
        // The about text is item 4 of data[4], then the version text, then item 5 of data[4].
        AudioPlayback.findByKey((Node)AudioPlayback.nextItem(4, (Node)ctx.data[4]), about);
        Node dot = new Node(AudioPlayback.encodeToNode("."), 74);
        // The version text is built by passing to findByKey, in order, the byte 1, the dot, the
        // byte 17, the dot and the short 50.
        Node nt = new Node((byte)1, 74);
        AudioPlayback.findByKey(dot, nt);
        AudioPlayback.findByKey(new Node((byte)17, 74), nt);
        AudioPlayback.findByKey(dot, nt);
        AudioPlayback.findByKey(new Node((short)50), nt);

        Node versionStr = new Node(nt, 74);

        // Compare the built-in version with the MIDlet-Version property
        Node property = AudioPlayback.encodeToNode("MIDlet-Version");
        String version = "NULL";
        // A NullPointerException while reading the property, or a null result, leaves the text
        // "NULL", which then never equals the built version.
        try {
            version = ((simcitysocieties)GameState.appNode.data[5]).getAppProperty(AudioPlayback.bytesToString(property));
        } catch (NullPointerException _exc) { }
        if (version == null) version = "NULL";

        // When the built version differs from the MIDlet-Version property, "-Error" is appended to
        // it.
        if (!GameState.equalsText(versionStr, new Node(AudioPlayback.encodeToNode(version), 74))) {
            AudioPlayback.findByKey(AudioPlayback.encodeToNode("-Error"), versionStr);
        }
        AudioPlayback.findByKey(versionStr, about);
        AudioPlayback.findByKey((Node)AudioPlayback.nextItem(5, (Node)ctx.data[4]), about);

        GameState.showText((Node)ctx.data[7], about, true, (Node)ctx.data[8]);
    }

    private static void copyNodeData(Node node, Node other) {
        GameState.copyInto(node, other);
        // Three new children of node, of kinds 9, 9 and 6, fill other's data[7] to data[9];
        // layoutContent needs data[9] and so runs last.
        Node resourceBundle = (Node)GameState.createChild((byte)9, true, false, node);
        other.data[7] = resourceBundle;

        resourceBundle = (Node)GameState.createChild((byte)9, true, false, node);
        other.data[8] = resourceBundle;

        resourceBundle = (Node)GameState.createChild((byte)6, true, false, node);
        other.data[9] = resourceBundle;

        // Both short slots 5 and 6 take the same hasBits flag, and both int fields 0 and 1 take
        // the same span.
        AudioPlayback.setShortAt0(5, (short)(AudioPlayback.hasBits(node)?1:0), other);
        AudioPlayback.setShortAt0(6, (short)(AudioPlayback.hasBits(node)?1:0), other);
        AudioPlayback.setIntAt5(1, GameState.getSpan(node), other);
        AudioPlayback.setIntAt5(0, GameState.getSpan(node), other);

        // The array is sized by count 0 of other, while the loop fills count 1 entries, each a new
        // child of kind -60.
        Node[] unitsList = new Node[GameState.getCount(0, other)];
        other.data[6] = unitsList;

        for (int i = 0; i < GameState.getCount(1, other); i++) {
            Node unit = (Node)GameState.createChild((byte)-60, true, false, node);
            ((Node[])other.data[6])[i] = unit;
        }

        AudioPlayback.layoutContent(other);
    }
}
