/*
 * Holds static game helpers that read and write shared Node objects through numbered slots and the
 * GameState singleton: a chained attack that spreads over party members, slot and icon layout, a
 * relation panel with keyframed scrolling, move selection, stream decoding of node state, text
 * block fitting, record loading with checksum validation, tile drawing and scroll button toggling.
 * Each method resolves the game root, player or progress node from GameState.instance() on its
 * own, so callers need no set-up beyond filling the slots that method reads.
 */
import javax.microedition.rms.RecordStore;

public final class AudioPlayback {

    public static void pickAndAttack(Context ctx) {
        // When the context state belongs to group 2, members of group 2 stay valid targets in the
        // filter below; otherwise they are skipped.
        boolean isInverted = ctx.state != null && groupOf(ctx.state) == 2;
        boolean hasEnemyTarget = ctx.owner != null;
        boolean isOwnMagic = hasEnemyTarget && testBit(24, ctx.flag);

        // Base hit count: 3 with no owner, 1 when bit 24 of the flag is set, 2 otherwise; a stat
        // lookup then adds to it.
        int targetCount;
        if (!hasEnemyTarget) {
            targetCount = 3;
        } else if (isOwnMagic) {
            targetCount = 1;
        } else {
            targetCount = 2;
        }

        Node attackState = GameState.getPlayer(GameState.getGame(GameState.instance()));
        targetCount += lookupIndex((byte) 6, GameState.getStats(attackState));

        Node lastVictim = null;

        // Each pass may pick one new target; a pass with no matching member adds nothing but still
        // counts toward targetCount.
        for (int attack = 0; attack < targetCount; attack++) {
            Node partyState = GameState.resolveParty(partyOf(GameState.getPlayer(GameState.getGame(GameState.instance()))));
            int memberCount = ((short[]) partyState.slots[4])[1];
            short startIdx = 0;
            if (memberCount > 0) {
                // The scan starts at a random member and wraps with modulo, so with 4 members and
                // startIdx 2 it visits 2, 3, 0, 1. With no members the inner loop does not run and
                // target stays null.
                startIdx = randomRange((short) 0, (short) (memberCount - 1));
            }

            Node target = null;
            for (int idx = 0; idx < ((short[]) partyState.slots[4])[1]; idx++) {
                int slotIdx = (startIdx + idx) % ((short[]) partyState.slots[4])[1];
                Node member = ((Node[][]) partyState.slots[3])[1][slotIdx];

                // A member qualifies only if its first status entry is zero, it is eligible, its
                // group is allowed, and its current value is below its maximum.
                if (((short[]) member.slots[5])[0] == 0
                        && GameState.isEligible(member)
                        && (isInverted || groupOf(member) != 2)
                        && GameState.currentValue(member) < GameState.maxValue(member)) {
                    target = member;
                    break;
                }
            }

            if (target != null) {
                // The first victim becomes the head of a chain linked through slots[6]; later
                // victims are spliced in right after the head, so the head stays fixed and the
                // newest hit sits second.
                if (lastVictim == null) {
                    lastVictim = target;
                    markHit(target);
                } else {
                    markHit(target);
                    target.slots[6] = lastVictim.slots[6];
                    lastVictim.slots[6] = target;
                }

                int spellId = computeCount(target);
                // For capped targets the tier scales ctx.value in 16-bit fixed point: tier 1 keeps
                // 3/4, tier 2 half, tier 3 a quarter, anything else zeroes it. For example 200 at
                // tier 1 gives 200*49152 >> 16 = 150. The scaling repeats on every capped hit, so
                // reductions compound.
                if (GameState.isCapped(target)) {
                    int spellCost;
                    byte tier = (byte) spellId;
                    if (tier == 1) {
                        spellCost = 49152;
                    } else if (tier == 2) {
                        spellCost = 32768;
                    } else if (tier == 3) {
                        spellCost = 16384;
                    } else {
                        spellCost = 0;
                    }
                    ctx.value = (ctx.value * spellCost) >> 16;

                    boolean captureTarget = ctx.owner == null;
                    if (captureTarget) {
                        clampSpan(ctx);
                    }
                    if (ctx.state == null) {
                        GameState.finish(ctx);
                    }
                } else {
                    adjustValue(spellId, ctx);
                }
            }
        }

        // Only the chain head is passed to clearLevel, once, after all passes.
        if (lastVictim != null) {
            clearLevel(lastVictim);
        }
    }

    public static void updateLayout(Node gameData) {
        Node owner = GameState.getGame(GameState.instance());
        // The slot id picks the entries of the cell, entity and display arrays below; id 8 is a
        // special slot handled separately.
        int slotId = GameState.intAt(2, (Node) gameData.slots[15]);
        Cell dimension = ((Cell[]) gameData.slots[10])[slotId];
        Node source = (Node) gameData.slots[13];
        setImage(dimension, source);
        short portraitIndex = 0;
        updateFrame(portraitIndex, (Node) gameData.slots[13]);

        Node entity = ((Node[]) gameData.slots[19])[slotId];
        Node target = (Node) gameData.slots[22];
        linkParent(entity, target);

        // Testing slotId != 8 first keeps 8 out of the progress boolean array; the pool item is
        // wrapped in a new node and attached under the container in slots[22].
        if (slotId != 8 && ((boolean[]) GameState.getProgress(owner).slots[0])[slotId]) {
            Node pool = (Node) nextItem(52, (Node) gameData.slots[4]);
            Node container = (Node) gameData.slots[22];
            linkParent(new Node(pool, 74), container);
        }

        Node progress = GameState.getProgress(owner);
        boolean isActive;
        boolean isVisible;
        boolean highlight;
        // The special slot 8 is active when the special selection is on, is never visible and is
        // always highlighted; the other slots read selection, visibility and unlock state from
        // progress.
        if (slotId != 8) {
            isActive = GameState.isSelecting(owner) && selectedIndex(owner) == slotId;
            isVisible = ((boolean[]) progress.slots[0])[slotId];
            highlight = GameState.isUnlocked(slotId, progress);
        } else {
            isActive = GameState.isSpecialSelected(owner);
            isVisible = false;
            highlight = true;
        }

        // The medal is only hidden here, never shown, so a visible slot leaves its medal as it
        // was.
        if (!isVisible) {
            Node medal = (Node) gameData.slots[24];
            GameState.hide(medal);
        }

        Node bgElement = (Node) gameData.slots[12];
        setFlag(isActive, bgElement);

        Node imgElement = (Node) gameData.slots[11];
        setFlag(isVisible, imgElement);

        Node visualFrame = (Node) gameData.slots[18];
        boolean isEmpty = !highlight;
        setFlag(isEmpty, visualFrame);

        int envelope;
        // The highlight chooses envelope 51, and its absence 50.
        if (highlight) {
            envelope = 51;
        } else {
            envelope = 50;
        }
        applyEnvelope(true, envelope, gameData);

        // The placeholder receives output from layoutSlot; its flag is read after layout to drive
        // the recursive flag, so it must be read only after layoutSlot has run.
        Node placeholder = new Node(123);
        Node displaySlot = ((Node[]) gameData.slots[20])[slotId];
        GameState.layoutSlot((Node) gameData.slots[14], displaySlot, true, placeholder);

        Node containerNode = (Node) gameData.slots[9];
        linkSecond(getCaption((Node) gameData.slots[23]), (Node) gameData.slots[14], containerNode);

        Node contentNode = (Node) gameData.slots[14];
        layoutContent(contentNode);

        Node zElement = (Node) gameData.slots[16];
        boolean zFlag = placeholder.flag != 0;
        setFlagRecursive(zFlag, zElement);

        Node zRoot = (Node) gameData.slots[16];
        flushRoot(zRoot);
    }

    public static void chooseIcons(Node gameData) {
        Node entity = getUnit((Node) gameData.slots[14]);
        Node data = getSlotNine(entity);
        // Defaults 49 and 54 remain when no branch below matches.
        int iconIndex = 49;
        int frameIndex = 54;

        // Branches are tried in a fixed priority: slots[18], slots[15], slots[9], slots[10],
        // removable data, an enabled unit, then slots[17]; the first that applies decides both
        // codes.
        if ((Node) gameData.slots[18] != null) {
            iconIndex = getCode((Node) gameData.slots[18]);
            frameIndex = pickCode((Node) gameData.slots[18]);
        } else if ((Node) gameData.slots[15] != null) {
            iconIndex = getCode((Node) gameData.slots[15]);
            frameIndex = pickCode((Node) gameData.slots[15]);
        } else if ((Node) gameData.slots[9] != null) {
            iconIndex = 53;
            frameIndex = 52;
        } else if ((Node) gameData.slots[10] != null) {
            // With slots[10] set, icon 55 needs an empty counter and a player that is both within
            // range and ready; every other case here gives 53.
            boolean isEmpty = isZeroC((Node) gameData.slots[10]);
            if (isEmpty) {
                Node refreshed = GameState.getPlayer((Node) gameData.slots[14]);
                boolean activeSpell = isWithin(refreshed);
                iconIndex = (activeSpell && GameState.isReady(refreshed)) ? 55 : 53;
                frameIndex = 52;
            } else {
                iconIndex = 53;
                frameIndex = 52;
            }
        } else if (canRemove(data)) {
            iconIndex = 55;
            // A removable entry always gets icon 55 but only changes the frame to 52 when
            // slots[17] is set; otherwise the frame stays 54.
            if ((Node) gameData.slots[17] != null) {
                frameIndex = 52;
            }
        } else if (isEnabled(getUnit((Node) gameData.slots[14]))) {
            boolean reset = GameState.canReset(data);
            iconIndex = reset ? 51 : 53;
            frameIndex = 50;
        } else if ((Node) gameData.slots[17] != null) {
            iconIndex = 55;
            frameIndex = 52;
        }

        // The icon goes under child slot 4 of slots[12] with offset -109 and the frame under child
        // slot 3 with offset -11; each offset is applied after linking.
        Node nextNExt = (Node) nextItem(iconIndex, (Node) gameData.slots[4]);
        Node nextNExt2 = (Node) ((Node) gameData.slots[12]).slots[4];
        linkParent(nextNExt, nextNExt2);

        Node tempNode = (Node) ((Node) gameData.slots[12]).slots[4];
        setOffset(-109, tempNode);

        Node nextNExt3 = (Node) nextItem(frameIndex, (Node) gameData.slots[4]);
        Node nextNExt4 = (Node) ((Node) gameData.slots[12]).slots[3];
        linkParent(nextNExt3, nextNExt4);

        Node tempNode2 = (Node) ((Node) gameData.slots[12]).slots[3];
        setOffset(-11, tempNode2);
    }

    public static void placeBlocks(short focusSlot, Node infoState) {
        Node source = getPrevNode(GameState.getGame(GameState.instance()));

        // The overlay stays -1 when the known relation branch meets a value other than 1, 2 or 3.
        int overlayCode = -1;
        // Without a type 1 relation that is also known, the weight maps to bands: 5 and up give 7,
        // 3 to 4 give 6, 1 to 2 give 5, -2 to 0 give 2, -4 to -3 give 3, lower gives 4. A weight
        // of 4, for example, gives 6.
        if (!GameState.hasRelation(focusSlot, (byte) 1, source) || !GameState.isKnown(focusSlot, source)) {
            int weight = GameState.relationOf(focusSlot, source);
            if (weight >= 5) {
                overlayCode = 7;
            } else if (weight >= 3) {
                overlayCode = 6;
            } else if (weight >= 1) {
                overlayCode = 5;
            } else if (weight >= -2) {
                overlayCode = 2;
            } else if (weight >= -4) {
                overlayCode = 3;
            } else {
                overlayCode = 4;
            }
        } else {
            byte personality = (byte) GameState.relationOf(focusSlot, source);
            if (personality == 1) {
                overlayCode = 0;
            } else if (personality == 2 || personality == 3) {
                overlayCode = 1;
            }
        }

        Node relInfo = (Node) infoState.slots[13];
        updateFrame(overlayCode, relInfo);

        Node sourceHandler = (Node) infoState.slots[18];
        Handler nextHandler = (Handler) nextItem(focusSlot, sourceHandler);
        Node target = (Node) infoState.slots[12];
        setHandler(nextHandler, target);

        Node srcNode = (Node) infoState.slots[12];
        Cell row = (Cell) (Handler) srcNode.slots[5];

        Node track = (Node) infoState.slots[30];
        Node cursor = (Node) infoState.slots[29];

        short[] captureBuffer = (short[]) infoState.slots[35];

        short pageNum = GameState.offsetOf(getIntAt4(0, srcNode), row);
        short resultIdx = getHeight(track);

        // unitsLeft is the track height minus the row offset and 170; a value above 5 means the
        // content does not fit and needs a scroll animation.
        int unitsLeft = resultIdx - pageNum - 170;
        short currentRangeMark = getX(track);
        short totalSpan = (short) (170 - resultIdx);

        // The cursor is hidden first and shown again only in the scrolling case.
        GameState.hide(cursor);

        // Five keyframes build a scroll cycle: hold at 0 for 500, move to rangeWidth by the
        // midpoint, hold 500, then return to 0 at the end. With unitsLeft 10, rangeWidth is 12 and
        // rangeHeight 3400, giving key times 0, 500, 1700, 2200 and 3400; entry 5 stores that
        // total duration.
        if (unitsLeft > 5) {
            GameState.setPosition(currentRangeMark, totalSpan, track);
            int rangeWidth = unitsLeft + 2;
            int rangeHeight = rangeWidth * 200 + 1000;

            int[] keyframeOffset = new int[]{0, 0};
            int[] keyframeSpan = new int[]{0, rangeWidth};
            int[] keyframeSize = new int[]{0, 0};

            GameState.setKeyframe(0, (short) 0, keyframeOffset, captureBuffer);
            GameState.setKeyframe(1, (short) 500, keyframeOffset, captureBuffer);
            GameState.setKeyframe(2, (short) (rangeHeight / 2), keyframeSpan, captureBuffer);
            GameState.setKeyframe(3, (short) (rangeHeight / 2 + 500), keyframeSpan, captureBuffer);
            GameState.setKeyframe(4, (short) rangeHeight, keyframeSize, captureBuffer);
            captureBuffer[5] = (short) rangeHeight;

            GameState.show(cursor);
        } else {
            // Without scrolling the track is placed at half of unitsLeft plus totalSpan; with a
            // track height of 100 and offset 0, unitsLeft is -70 and totalSpan 70, so the origin
            // is 35.
            short newRangeOrigin = (short) (unitsLeft / 2 + totalSpan);
            GameState.setPosition(currentRangeMark, newRangeOrigin, track);
        }

        // Trait types 0 to 4 are read from trait ids 7 to 11, and each nonzero one fills the next
        // row in order; rows below 3 are then padded with type 6 and level 0.
        int pairIdx = 0;
        for (int candidate = 0; candidate < 5; candidate++) {
            byte eventType = (byte) candidate;
            int traitLevel = traitValue(focusSlot, 7 + eventType, source);
            if (traitLevel != 0) {
                setTraitRow(pairIdx++, eventType, traitLevel, infoState);
            }
        }
        while (pairIdx < 3) {
            setTraitRow(pairIdx++, (byte) 6, 0, infoState);
        }

        Node frameRoot = (Node) infoState.slots[27];
        reset(frameRoot);
    }

    public static void chooseBestMove(Node entity) {
        entity.state = (short) 5;
        Node root = GameState.getGame(GameState.instance());
        Node actionState = GameState.getProgress(root);

        // A set flag short-circuits everything with state 4, value 15, and extra reset to 12.
        if (entity.flag != 0) {
            entity.state = (short) 4;
            entity.value = (short) 15;
            entity.extra = (short) 12;
            return;
        }

        if ((Node) actionState.slots[1] != null) {
            Node selected = (Node) actionState.slots[1];
            if (isNotTypeTwo(selected)) {
                entity.state = (short) 4;
                entity.value = (short) 12;
                entity.extra = (short) 12;
                return;
            }
        }

        Node enemy = GameState.getPlayer(GameState.getGame(GameState.instance()));

        // 12 means no move chosen yet and 6 is the worst rating; a move must beat rating 6 to be
        // picked.
        byte bestTarget = (byte) 12;
        byte bestSpeed = (byte) 6;
        int bestRank = 0;

        // Moves 0 to 4 use the clamped shell value, moves 5 to 9 a percentage from the target with
        // index move minus 5, and move 10 uses scoreOf; all share the same selection rule.
        for (int move = 0; move < 11; move++) {
            byte currentMove = (byte) move;
            if (currentMove >= 0 && currentMove <= 4) {
                int shellVal = clampValue((byte) (currentMove - 0), (Node) enemy.slots[1]);
                // Rescales a value in -100..100 to 0..100; for example 40 becomes (140*100)/200 =
                // 70.
                shellVal = (shellVal + 100) * 100 / 200;
                int score = shellVal;
                byte speed = GameState.getRating(currentMove, enemy);
                // A move wins with a lower rating, or with an equal rating other than 6 and a
                // lower score; it also replaces the current best whenever that best equals the
                // previous pick in entity.extra, as long as its own rating is not 6 and the best
                // rating is not 0.
                if (speed < bestSpeed || (speed == bestSpeed && score < bestRank && (byte) 6 != speed)
                        || (((byte) 6 != speed) && ((byte) 0 != bestSpeed) && (byte) entity.extra == bestTarget)) {
                    bestSpeed = speed;
                    bestRank = score;
                    bestTarget = currentMove;
                }
            } else if ((byte) 5 <= currentMove && currentMove <= (byte) 9) {
                int shellVal = computePercent((byte) (currentMove - (byte) 5), getTarget(enemy));
                int score = shellVal;
                byte speed = GameState.getRating(currentMove, enemy);
                if (speed < bestSpeed || (speed == bestSpeed && score < bestRank && (byte) 6 != speed)
                        || (((byte) 6 != speed) && ((byte) 0 != bestSpeed) && (byte) entity.extra == bestTarget)) {
                    bestSpeed = speed;
                    bestRank = score;
                    bestTarget = currentMove;
                }
            } else {
                int shellVal = GameState.scoreOf(currentMove, enemy);
                int score = shellVal;
                byte speed = GameState.getRating(currentMove, enemy);
                if (speed < bestSpeed || (speed == bestSpeed && score < bestRank && (byte) 6 != speed)
                        || (((byte) 6 != speed) && ((byte) 0 != bestSpeed) && (byte) entity.extra == bestTarget)) {
                    bestSpeed = speed;
                    bestRank = score;
                    bestTarget = currentMove;
                }
            }
        }

        // With no move found the state becomes 0 with value 1.
        if ((byte) 12 == bestTarget) {
            entity.state = (short) 0;
            entity.value = (short) 1;
        } else {
            byte targetSpeed = GameState.getRating(bestTarget, GameState.getPlayer(root));
            // Repeating the previous pick gives state 1 with value 14 for rating 0, 13 for ratings
            // up to 2, else 2.
            if (bestTarget == (byte) entity.extra) {
                entity.state = (short) 1;
                int displayValue;
                if ((byte) 0 == targetSpeed) {
                    displayValue = 14;
                } else if ((byte) 2 >= targetSpeed) {
                    displayValue = 13;
                } else {
                    displayValue = 2;
                }
                entity.value = (short) displayValue;
            } else {
                // A new pick gives state 2 with an encoded value: 27 plus the move for rating 0,
                // 16 plus the move for ratings up to 2, 3 plus the move for moves 0 to 4, and
                // otherwise 8 plus (move minus 6), so move 7 at rating 4 gives 9.
                entity.state = (short) 2;
                byte offset = (byte) ((byte) 0 + bestTarget);
                short encodedValue;
                if ((byte) 0 == targetSpeed) {
                    encodedValue = (short) ((byte) (27 + bestTarget));
                } else if ((byte) 2 >= targetSpeed) {
                    encodedValue = (short) ((byte) (16 + bestTarget));
                } else if (bestTarget >= (byte) 0 && bestTarget <= (byte) 4) {
                    encodedValue = (short) ((byte) 3 + ((byte) (offset * 1)));
                } else {
                    encodedValue = (short) ((byte) 8 + ((byte) ((bestTarget - 6) * 1)));
                }
                entity.value = encodedValue;
            }
        }

        // Stored so the next call can tell whether the same move was picked again.
        entity.extra = (short) bestTarget;
    }

    // Reads the stored state of the destination node from the source, depending on its kind.
    private static void readNodeState(Node source, Node destination) {
        // Values are read in a fixed order per kind, so this order must match whatever wrote the
        // stream.
        switch (destination.kind) {
            case 23: {
                // A leading 1 is followed by the value for a replacement node; otherwise one value
                // is read and discarded so the reads that follow stay aligned.
                if (GameState.readValue(source) == 1) {
                    Node replacement = new Node(destination, (int) GameState.readValue(source), 139);
                    destination.slots[1] = replacement;
                } else {
                    for (int section = 0; section < 1; section++) {
                        GameState.readValue(source);
                    }
                }
                destination.flag = (short) (GameState.readValue(source) == 1 ? 1 : 0);
                // Eight booleans follow, one per entry of the boolean array in slots[0].
                for (int mapIdx = 0; mapIdx < 8; mapIdx++) {
                    ((boolean[]) destination.slots[0])[mapIdx] = GameState.readValue(source) == 1;
                }
                break;
            }
            case 40: {
                if (GameState.getInt(1, destination) != 0) {
                    GameState.setInt(1, 0, destination);
                }
                GameState.clearAt(0, destination);
                GameState.setMode(GameState.readValue(source) == 1, destination);
                byte[] bytesDestination = (byte[]) destination.slots[1];
                int copied = GameState.getInt(0, destination);
                // Copies a block whose length comes from int 0 of the destination, starting at the
                // source read cursor in int 1, then moves the cursor past the copied bytes.
                System.arraycopy((byte[]) source.slots[1], GameState.getInt(1, source), bytesDestination, 0, copied);
                GameState.setInt(1, GameState.getInt(1, source) + copied, source);
                destination.flag = (short) 0;
                break;
            }
            case 146: {
                // Nothing is read when the source state is zero, leaving the stream position
                // unchanged.
                if (source.state != 0) {
                    boolean firstFlag = GameState.readValue(source) == 1;
                    boolean secondFlag = GameState.readValue(source) == 1;
                    int absoluteIndex = readInt(source);
                    boolean thirdFlag = GameState.readValue(source) == 1;

                    Node stateRoot = getRoot(GameState.instance());
                    GameState.setPrimary(firstFlag, stateRoot);
                    GameState.setSecondary(secondFlag, stateRoot);
                    GameState.setLevel((byte) absoluteIndex, (Node) GameState.instance().slots[18]);
                    destination.state = (short) 1;
                    destination.flag = (short) (thirdFlag ? 1 : 0);
                    destination.state = (short) 0;
                }
                break;
            }
            default: {
                destination.flag = (short) GameState.readValue(source);
                destination.state = (short) GameState.readValue(source);
                break;
            }
        }
    }

    public static void alignSlot(Node item, Node slot, boolean centered, Node outputState) {
        Node title = GameState.child(0, item);
        Node author = GameState.child(1, item);
        Node view = ((Node[]) item.slots[6])[0];

        copyStyle(title, view);
        linkParent(slot, view);
        setSize(getWidth(item), getHeight(item), view);

        // Kind 93 uses a different layout below, with a reserved band and a centred caption.
        if (outputState.kind != 93) {
            short width = getWidth(item);
            short height = getHeight(item);
            short footerHeight = getHeight(author);

            // When centred, the footer height is taken from the space before counting blocks.
            int verticalOffset = centered ? footerHeight : 0;
            int componentVerticalSpace = height - verticalOffset;

            Block2 container = (Block2) view.slots[3];
            int blockHeight = lineHeight(container);

            // blockHeight must be nonzero, since it divides here.
            int fittingVisibleBlocks = componentVerticalSpace / blockHeight;
            short blockNumber = GameState.shortAt(4, view);

            setSize(width, (short) (blockNumber * blockHeight), view);

            // The flag is set when the blocks overflow. Then the footer is reserved if it was not
            // already, the space is cut to whole blocks and the author moves to the bottom. Height
            // 100, footer 20, not centred, block height 15 and 8 blocks: 6 fit, overflow trims to
            // 80/15 = 5 blocks, so 75 tall, author at 80.
            outputState.flag = (short) (blockNumber > fittingVisibleBlocks ? 1 : 0);
            if (outputState.flag != 0) {
                if (!centered) {
                    fittingVisibleBlocks = (componentVerticalSpace - footerHeight) / blockHeight;
                }
                componentVerticalSpace = blockHeight * fittingVisibleBlocks;
                GameState.setPosition(getX(author), (short) (height - footerHeight), author);
            }

            setSize(width, (short) componentVerticalSpace, title);
            layoutContent(item);
        } else {
            short width = getWidth(item);
            short height = getHeight(item);
            short footerHeight = getHeight(author);

            int verticalOffset = centered ? footerHeight : 0;

            Block2 container = (Block2) view.slots[3];
            int blockHeight = lineHeight(container);

            // Reserves 60 plus the block-to-footer difference, then keeps one block fewer than
            // fits.
            int remainingVerticalSpace = height - verticalOffset - (60 + (blockHeight - footerHeight));
            int fittingVisibleBlocks = remainingVerticalSpace / blockHeight - 1;
            short blockNumber = GameState.shortAt(4, view);

            setSize(width, (short) (blockNumber * blockHeight), view);
            outputState.flag = (short) (blockNumber > fittingVisibleBlocks ? 1 : 0);

            int captionOffset = 28;
            if (outputState.flag != 0) {
                if (!centered) {
                    remainingVerticalSpace -= footerHeight;
                }
                int availableSpace = remainingVerticalSpace;
                remainingVerticalSpace = fittingVisibleBlocks * blockHeight;
                // The caption offset grows by half of the space lost to whole-block rounding.
                // Height 200, footer 20, centred, block height 20: remaining is 120, 5 blocks fit,
                // 100 are used, offset is 28 + 10 = 38 and the author sits at 178.
                captionOffset = 28 + (availableSpace - remainingVerticalSpace) / 2;
                GameState.setPosition(getX(author), (short) (height - footerHeight - 2), author);
            }

            GameState.setPosition(getX(title), (short) (GameState.getY(title) + captionOffset), title);

            setSize(width, (short) remainingVerticalSpace, title);
            layoutContent(item);
        }
    }

    public static void loadRecord(Node source, byte reader, int readLength, boolean useCache, Node decodeState) {
        // Ints 0 to 3 of the decode state hold the buffer length, the read cursor, the end
        // position and the record size.
        decodeState.slots[2] = new byte[4];
        decodeState.state = (short) reader;
        GameState.setInt(3, -1, decodeState);

        decodeState.slots[3] = new Node(source, 74);

        // Mode 0 loads and validates a stored record; modes 1 and 2 prepare an empty buffer of
        // header plus readLength bytes with every cursor at the header.
        switch ((byte) decodeState.state) {
            case 0: {
                if (GameState.getInt(3, decodeState) < 0) {
                    Node savedGame2 = (Node) decodeState.slots[3];
                    RecordStore store = null;
                    int length = 0;
                    try {
                        // The record size is taken from the highest id, nextId minus 1; any
                        // failure leaves the length at 0, and the store is closed in its own try
                        // so that a close error is ignored too.
                        store = RecordStore.openRecordStore(bytesToString(savedGame2), true);
                        int nextId = store.getNextRecordID();
                        length = store.getRecordSize(nextId - 1);
                    } catch (Throwable rmsException) {
                    }
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable closeException) {
                    }
                    GameState.setInt(3, length, decodeState);
                }

                GameState.setInt(0, GameState.getInt(3, decodeState), decodeState);
                decodeState.slots[1] = new byte[GameState.getInt(0, decodeState)];

                Node savedGame3 = (Node) decodeState.slots[3];
                decodeState.slots[1] = GameState.loadBytes(savedGame3, null, 0, false);

                int bytesRead;
                // A null load marks the state invalid and returns without any checksum.
                if ((byte[]) decodeState.slots[1] == null) {
                    bytesRead = -1;
                } else {
                    GameState.setInt(0, ((byte[]) decodeState.slots[1]).length, decodeState);
                    GameState.setInt(3, GameState.getInt(0, decodeState), decodeState);
                    bytesRead = GameState.getInt(0, decodeState);
                    GameState.setInt(2, bytesRead, decodeState);
                    GameState.setInt(1, GameState.headerSize(), decodeState);
                }

                if (bytesRead == -1) {
                    decodeState.flag = (short) 0;
                    return;
                }

                boolean ok = false;
                // Only data longer than the header is checked: the checksum covers header to end
                // and is compared with the stored one, read with the cursor moved to 0 and then
                // put back at the header.
                if (GameState.getInt(3, decodeState) > GameState.headerSize()) {
                    int expectedChecksum = (int) GameState.checksum((byte[]) decodeState.slots[1], GameState.headerSize(),
                            GameState.getInt(2, decodeState) - GameState.headerSize());
                    GameState.setInt(1, 0, decodeState);
                    int actualChecksum = GameState.storedChecksum(decodeState);
                    GameState.setInt(1, GameState.headerSize(), decodeState);
                    ok = expectedChecksum == actualChecksum;
                }

                decodeState.flag = (short) (ok ? 1 : 0);
                break;
            }
            case 1:
            case 2: {
                int oldPos = GameState.headerSize();
                GameState.setInt(0, oldPos + readLength, decodeState);
                decodeState.slots[1] = new byte[GameState.getInt(0, decodeState)];
                GameState.setInt(3, oldPos, decodeState);
                GameState.setInt(1, oldPos, decodeState);
                GameState.setInt(2, oldPos, decodeState);
                decodeState.flag = (short) 1;
                break;
            }
            default:
                break;
        }
    }

    public static void renderTiles(Node command, Node rootProperties, Node outputState) {
        int worldX = GameState.getScrollX((Node) outputState.slots[4]);
        int worldY = getOffsetTotal((Node) outputState.slots[4]);

        int worldRow = GameState.getRow(rootProperties);
        int worldCol = getColumn(rootProperties);

        // Projects row and column onto the screen: row 3, column 2 with no scroll gives 24 - 8 =
        // 16 and 6 + 16 = 22, then the fixed shifts of -41 and -141 below.
        int tileX = (worldRow * 8) - (worldCol * 4) - worldX;
        int tileY = (worldRow * 2) + (worldCol * 8) - worldY;

        Node image = (Node) outputState.slots[3];
        int type = getTypeCode(rootProperties);
        if (type == 1) {
            Node data = (Node) outputState.slots[5];
            byte value = GameState.getVariant(rootProperties);

            Cell region = (Cell) (Handler) data.slots[0];

            int sourceIdx = -1;
            // Variants 0 to 2 select the same frame, 3 reuses frame 0 and any other value gives
            // -1.
            if (value >= (byte) 0 && value <= (byte) 2) {
                sourceIdx = (byte) (value - 0);
            } else if ((byte) 3 == value) {
                sourceIdx = 0;
            }

            int screenX = tileX - 41;
            int screenY = tileY - (20 + 121);

            if (GameState.isOnScreen(region, sourceIdx, (Node) data.slots[3], screenX, screenY)) {
                updateVisual(command);
                GameState.drawFrame(sourceIdx, command, (short) screenX, (short) screenY, (short) 0, (short) 0, false, false, region);
            }
        } else {
            short frameIdx = getFrameIndex(rootProperties);

            int screenX = tileX - 41;
            int screenY = tileY - (20 + 121);

            if (GameState.isStacked(rootProperties)) {
                int stackHeight = GameState.stackSize(rootProperties);
                Cell region = (Cell) image.slots[0];

                // A stack of size n draws an n by n grid with no on-screen test; frame (col*7 +
                // depth*11) & 3 varies per cell, so col 1, depth 1 gives 18 & 3 = 2.
                int depth = 0;
                while (depth < stackHeight) {
                    for (int col = 0; col < stackHeight; col++) {
                        int variant = (col * 7 + depth * 11) & 3;
                        GameState.drawFrame(variant, command, (short) (screenX - (col * 8 - depth * 4)),
                                (short) (screenY - (col * 2 + depth * 8)), (short) 0, (short) 0, false, false, region);
                    }
                    depth++;
                }
            } else {
                updateVisual(command);
                Cell region = ((Cell[]) image.slots[1])[frameIdx];

                if (GameState.isOnScreen(region, 0, (Node) image.slots[4], screenX, screenY)) {
                    GameState.drawFrame(0, command, (short) screenX, (short) screenY, (short) 0, (short) 0, false, false, region);
                }
            }
        }
    }

    public static void updateSliders(Node artifact) {
        if (artifact.kind != 61) {
            // Outside kind 61 both buttons follow scroll measures: a negative second bound from
            // the current position enables slots[8], a positive one from the scroll end enables
            // slots[7]. The same bounds array is reused, so the second call overwrites the first.
            if ((Node) artifact.slots[7] != null && GameState.intAt(1, artifact) > 0) {
                short[] bounds = new short[2];
                Node leftSlider = (Node) artifact.slots[9];
                int joystickPos = findMatch(artifact);
                GameState.measureScroll(bounds, joystickPos, false, leftSlider);

                Node joystick = (Node) artifact.slots[8];
                boolean joystickActive = bounds[1] < 0;
                GameState.setActive(joystickActive, joystick);

                Node rightSlider = (Node) artifact.slots[9];
                GameState.measureScroll(bounds, GameState.getScrollEnd(artifact), true, rightSlider);

                Node button = (Node) artifact.slots[7];
                boolean buttonActive = bounds[1] > 0;
                GameState.setActive(buttonActive, button);
            }
            return;
        }

        if ((Node) artifact.slots[7] != null) {
            if (GameState.shortAt(7, artifact) == 0) {
                int currentPos = GameState.intAt(2, artifact);
                int totalCount = GameState.intAt(1, artifact) - 1;
                int topOff = -1;
                int bottomOff = -1;

                // Scans both ends at once for the first and last entries flagged in short 5. The
                // OR equals -1 while either index is still -1, so the loop stops once both are
                // found. With 8 entries flagged at 2 and 5, both are set at i = 2.
                for (int i = 0; i < GameState.intAt(1, artifact); i++) {
                    if (bottomOff == -1 && GameState.shortAt(5, ((Node[]) artifact.slots[6])[i]) != 0) {
                        bottomOff = i;
                    }
                    if (topOff == -1 && GameState.shortAt(5, ((Node[]) artifact.slots[6])[totalCount - i]) != 0) {
                        topOff = totalCount - i;
                    }
                    int combined = topOff | bottomOff;
                    if (combined != -1) {
                        break;
                    }
                }

                Node button1 = (Node) artifact.slots[7];
                // If no entry is flagged both stay -1, and both buttons are off for any position
                // of 0 or more.
                boolean button1On = currentPos < topOff;
                GameState.setActive(button1On, button1);

                Node button2 = (Node) artifact.slots[8];
                boolean button2On = currentPos > bottomOff;
                GameState.setActive(button2On, button2);
            } else {
                Node button1 = (Node) artifact.slots[7];
                GameState.setActive(true, button1);
                Node button2 = (Node) artifact.slots[8];
                GameState.setActive(true, button2);
            }
        }
    }

}
