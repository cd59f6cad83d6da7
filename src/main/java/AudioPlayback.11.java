/*
 * Static helpers that act on generic Node records, choosing behaviour from each node's kind code
 * and reading or writing its slots array, its state, x, y and height fields, and short and int
 * values reached through GameState accessors. Many helpers reach shared game state through
 * GameState.getCurrent() and its owner and main nodes, so their results depend on what that
 * current node holds when they run. The work covers clipped sprite drawing, a small mode machine
 * (runStep2 picks the next mode and passes it to setMode2), releasing or resetting nodes by kind,
 * removing random entries from a Context array, scoring, text width measurement and percentage
 * stats. Several helpers call markDirty on the current node after a visible change.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AudioPlayback {

    /**
     * Draws a SpriteData image at the node's view offset, clipped to the node's rectangle when
     * lc.state is 0; lb must be a SpriteData or the cast fails, and the Graphics comes from
     * lc.slots[2].
     */
    public static void drawSprite(Block lb, short sx, short sy, short offX, short offY, short w, short h, Node lc) {
        // Apply view offset
        short x = (short) (sx + GameState.getShortAt(1, lc));
        short y = (short) (sy + GameState.getShortAt(2, lc));

        short tx = x, ty = y, tw = w, th = h;

        // Clip to the node's bounds when clipping is enabled
        if (lc.state == 0) {
            short clipX = lc.x, clipY = lc.y;
            // Intersect rect
            int ix = Math.max(clipX, x);
            int iy = Math.max(clipY, y);
            // Clip width comes from short 0 and height from lc.height. Example: clip x=10, width
            // 50, sprite x=40, w=30 gives ix=40, ix2=min(60,70)=60, so tw=20.
            int ix2 = Math.min(clipX + GameState.getShortAt(0, lc), x + w);
            int iy2 = Math.min(clipY + lc.height, y + h);
            tx = (short) ix; ty = (short) iy; tw = (short) (ix2 - ix); th = (short) (iy2 - iy);
        }
        // No overlap leaves a zero or negative size, e.g. clip 0..50 with x=60 gives tw=-10, so
        // nothing is drawn and the clip is not changed.
        if (tw <= 0 || th <= 0) {
            return;
        }

        Image img = ((SpriteData) lb).image;
        // The clip is set before drawing so only the overlap shows.
        GameState.setClip(tx, ty, tw, th, lc);
        // The draw origin tx - offX - (tx - x) reduces to x - offX, so clipping moves only the
        // clip rectangle, never where the image sits.
        Graphics g2 = (Graphics) lc.slots[2];

        // Draw the sub-rect shifted by the source offset
        g2.drawImage(img, tx - offX - (tx - x), ty - offY - (ty - y), Graphics.TOP | Graphics.LEFT);
    }

    public static void runStep(Node lc) {
        // Acts only on kind 186, only when the current node's slot 10 has status 1, and only when
        // the child held in slot 1 of lc.slots[10] has a nonzero status.
        if (lc.kind != 186) {
            return;
        }

        boolean enabled = GameState.getStatus((Node) GameState.getCurrent().slots[10]) == 1;
        if (!enabled) {
            return;
        }

        Node child = (Node) ((Node) lc.slots[10]).slots[1];
        if (GameState.getStatus(child) == 0) {
            return;
        }

        Node target = (Node) lc.slots[20];
        // The updated child is attached to the target in slot 20 before the owner's links are
        // refreshed.
        GameState.attach(getChildUpdated(0, child), target);
        refreshLinks(GameState.getOwner(lc));

        // With a descendant, ints 2 and 1 are set to 4 and a new kind-118 node is stored in child
        // slot 3 before advancing. Otherwise only int 2 is set to 3.
        if (hasDescendant(child)) {
            GameState.setIntAt(2, 4, child);
            GameState.setIntAt(1, 4, child);
            child.slots[3] = new Node((Node) child.slots[4], (byte) 1, GameState.getKey(child), 118);
            advance(0, 0, (Node) child.slots[1]);
        } else {
            GameState.setIntAt(2, 3, child);
        }
    }

    /**
     * Int 7 holds the live count of the Context array in slot 1; each pass removes one entry at a
     * random index in 0..count-1 and lowers the count by one.
     */
    private static void removeEntries(int numToRemove, Node lc) {
        for (int i = 0; i < numToRemove; i++) {
            short index = randomRange((short) 0, (short) (GameState.getIntAt(7, lc) - 1));

            Context lg = ((Context[]) lc.slots[1])[index];
            // The link is detached before the context data is released.
            if (lg.link != null) {
                detachLink(lg);
            }
            // A context whose data is null is not passed to releaseContext.
            boolean isEmpty = lg.data == null;
            if (!isEmpty) {
                GameState.releaseContext(lg);
            }

            // Remove from array
            ((Context[]) lc.slots[1])[index] = null;
            // The shift loop below reads the new count. Example: count 5, index 1 gives count 4,
            // entries 2..4 copied down into 1..3, and a fresh Context placed at 4.
            GameState.setIntAt(7, GameState.getIntAt(7, lc) - 1, lc);

            // Shift remaining elements
            for (int j = index; j < GameState.getIntAt(7, lc); j++) {
                ((Context[]) lc.slots[1])[j] = ((Context[]) lc.slots[1])[j + 1];
            }
            ((Context[]) lc.slots[1])[GameState.getIntAt(7, lc)] = new Context();

            // Int 1 drops by one when index is at least int1 - 1. Example: int1=3 with index 2
            // gives 2, while index 1 leaves it at 3.
            if (index + 1 >= GameState.getIntAt(1, lc)) {
                GameState.setIntAt(1, GameState.getIntAt(1, lc) - 1, lc);
            }
        }
    }

    /**
     * Sets the node's starting properties, gives it a 26-short array in slot 9 and a kind-106
     * event root in slot 8, and stores it in GameState.mainNode slot 1.
     */
    public static void initialize(Node lc) {
        markAsReady(lc);
        setShortProperty(2, (short) -1, lc);
        lc.slots[9] = new short[26];
        setShortProperty(10, (short) 0, lc);
        setShortProperty(6, (short) 1, lc);
        setValueAt(1, 0, lc);
        setShortProperty(8, (short) 1, lc);
        setShortProperty(9, (short) 0, lc);

        Node eventRoot = new Node(106);
        lc.slots[8] = eventRoot;
        GameState.mainNode.slots[1] = lc;

        // Slot 6 points back at the node itself.
        lc.slots[6] = lc;

        short[] coords = (short[]) GameState.layoutNode.slots[1];
        // Bounds are copied from the first four shorts of the layout node's array, in the order
        // setBounds takes them.
        GameState.setBounds(coords[0], coords[1], coords[2], coords[3], lc);

        // Shorts 22, 23 and 25 get 6, and shorts 20 and 24 get 5; short 21 is not set here.
        setShortAt(22, 6, lc);
        setShortAt(23, 6, lc);
        setShortAt(20, 5, lc);
        setShortAt(24, 5, lc);
        setShortAt(25, 6, lc);
    }

    public static void releaseByType(Node lc) {
        // The six kinds listed first hold nothing to release. Kinds without a case release the
        // current node's slot 22, not anything of lc.
        switch (lc.kind) {
            case 50:
            case 107:
            case 108:
            case 131:
            case 157:
            case 187:
                break;
            case 143:
                // Kind 143 releases slots 12 and 11, deactivates slot 20 and calls handleFlag on
                // slot 13; slot 7 is released only when present, as for kind 179.
                releaseChildren((Node) lc.slots[12]);
                releaseChildren((Node) lc.slots[11]);
                GameState.setActive(false, (Node) lc.slots[20]);
                handleFlag((Node) lc.slots[13]);

                if ((Node) lc.slots[7] != null) {
                    releaseChildren((Node) lc.slots[7]);
                }
                break;
            case 179:
                if ((Node) lc.slots[7] != null) {
                    releaseChildren((Node) lc.slots[7]);
                }
                break;
            case 186:
                GameState.dispose(-97, getEndIndex(lc));
                break;
            default:
                releaseChildren((Node) GameState.getCurrent().slots[22]);
                break;

        }
    }

    public static boolean runStep2(Node lc) {
        // Height holds the current mode. Modes 3-6 and 7-10 form chains that advance one step per
        // call: 3→4→5→6, then 6 releases the pending buffer and ends at 16; 7→8→9→10 works the
        // same way.
        switch ((byte) lc.height) {
            case 0:
                if ((byte) lc.state == 2 || (byte) lc.state == 4) {
                    releaseBuffer(GameState.getPending(lc));
                    setMode2((byte) 16, lc);
                } else {
                    setMode2((byte) 1, lc);
                }
                break;
            case 1:
                // Mode 1 goes to 2 when the owner of the current node resolves to a node with a
                // non-null slot 1, else to 16.
                if ((Node) GameState.resolve(GameState.getOwner(GameState.getCurrent())).slots[1] != null) {
                    setMode2((byte) 2, lc);
                } else {
                    setMode2((byte) 16, lc);
                }
                break;
            case 2:
                if ((byte) lc.state == 0 || (byte) lc.state == 1) {
                    setMode2((byte) 16, lc);
                } else {
                    setMode2((byte) 16, lc);
                }
                break;
            case 3:
                setMode2((byte) 4, lc);
                break;
            case 4:
                setMode2((byte) 5, lc);
                break;
            case 5:
                setMode2((byte) 6, lc);
                break;
            case 6:
                releaseBuffer(GameState.getPending(lc));
                setMode2((byte) 16, lc);
                break;
            case 7:
                setMode2((byte) 8, lc);
                break;
            case 8:
                setMode2((byte) 9, lc);
                break;
            case 9:
                setMode2((byte) 10, lc);
                break;
            case 10:
                releaseBuffer(GameState.getPending(lc));
                setMode2((byte) 16, lc);
                break;
            case 11:
                setMode2((byte) 16, lc);
                break;
            case 12:
                setMode2((byte) 16, lc);
                break;
            case 13:
                setMode2((byte) 16, lc);
                // Mode 13 also puts the main node of the current node's owner into mode 0.
                setMode2((byte) 0, GameState.getMain(GameState.getOwner(GameState.getCurrent())));
                break;
        }

        // Commit runs for every height, including heights with no case. The result is true while
        // height is not 16.
        GameState.commit(lc);
        return (byte) lc.height != 16;
    }

    public static void linkParent(Node lc, Node lc1) {
        // For kind 197, lc is wrapped in a new kind-74 node and linked to slot 2 only if slot 4 of
        // slot 2 does not already contain it; lc1 itself is left unchanged.
        if (lc1.kind == 197) {
            if (!GameState.contains((Node) ((Node) lc1.slots[2]).slots[4], lc)) {
                Node lc2 = (Node) lc1.slots[2];
                linkParent(new Node(lc, 74), lc2);
                releaseChildren((Node) lc1.slots[1]);
            }
            return;
        }

        lc1.slots[4] = lc;
        GameState.attachNode(lc1);
        // The node becomes visible only when short 1 is 0.
        if (GameState.getShortAt(1, lc1) == 0) {
            GameState.setVisible(true, lc1);
        }

        short count;
        // A positive short 4 gives a count of one less than it. Otherwise the count is 0.
        if (GameState.getShortAt(4, lc1) > 0) {
            count = (short) (GameState.getShortAt(4, lc1) - 1);
        } else {
            count = 0;
        }

        setShortProperty(3, count, lc1);
        markDirty(true, GameState.getCurrent());
    }

    /**
     * Kind 109 sets or clears the current node as handler of entry 0 of slot 1 of slot 0, and kind
     * 168 passes the flag to the node in slot 14.
     */
    public static void setFlag(boolean z, Node lc) {
        switch (lc.kind) {
            case 109:
                Node lc2 = (Node) findIndex2(0, (Node) ((Node) lc.slots[0]).slots[1]);

                if (z) {
                    setHandler(GameState.getCurrent(), lc2);
                } else {
                    setHandler(null, lc2);
                }

                lc.state = (short) (z ? 1 : 0);
                break;
            case 168:
                setFlag(z, (Node) lc.slots[14]);
                break;
            default:
                // Nothing happens when state already matches, so repeated calls with the same flag
                // do not mark the current node dirty.
                if (lc.state != (z ? 1 : 0)) {
                    lc.state = (short) (z ? 1 : 0);
                    if (lc.kind == 170 && GameState.isActive(lc) && GameState.getShortAt(1, lc) != 0) {
                        markDirty(true, GameState.getCurrent());
                    }

                    markDirty(true, GameState.getCurrent());
                }

                break;
        }
    }

    public static Node getBuffer(int itemId, Node lc) {
        // Only kind 49 yields a result; other kinds get null.
        if (lc.kind != 49) {
            return null;
        }

        Node newLc = new Node(74);
        // The entry at itemId in slot 4 is copied into a new kind-74 node, which is the return
        // value.
        assignFrom((Node) findIndex2(itemId, (Node) lc.slots[4]), newLc);

        int amount = GameState.readInt((byte) 37, 0, newLc);
        Node currentNode;

        // When the owner is expanded, the entry index is 23 + defaultSize * 3, e.g. size 2 gives
        // 29; otherwise entry 47 is used.
        if (GameState.isExpanded(GameState.getOwner(GameState.getCurrent()))) {
            currentNode = (Node) findIndex2(23 + getDefaultSize(GameState.getOwner(GameState.getCurrent())) * 3, (Node) lc.slots[4]);
        } else {
            currentNode = (Node) findIndex2(47, (Node) lc.slots[4]);
        }

        applyAmount(amount, currentNode, 1, newLc);
        return newLc;
    }

    public static void refreshPair(Node lc) {
        // Nodes with no slot 7 are left as they are.
        if ((Node) lc.slots[7] == null) {
            return;
        }

        boolean disable = false;

        // When count 1 is not positive, both nodes in slots 7 and 8 get false.
        if (GameState.getCount(1, lc) > 0) {
            short[] stats = new short[2];
            Node currentNode0 = (Node) lc.slots[9];
            GameState.measure(stats, findMatch(lc), false, currentNode0);

            boolean statZero = stats[0] == 0;
            boolean statOne = stats[1] == 0;
            // The stats array is reused; both zero checks for the first measurement are taken
            // before the second measurement overwrites it.
            Node currentNode = (Node) lc.slots[9];
            GameState.measure(stats, GameState.getOther(lc), true, currentNode);

            boolean stat2Zero = stats[0] == 0;
            boolean stat3Zero = stats[1] == 0;

            // Set the flag unless both measurements came out all zero
            if (!statZero || !statOne || !stat2Zero || !stat3Zero) {
                disable = true;
            }
        }

        setFlag(disable, (Node) lc.slots[7]);
        setFlag(disable, (Node) lc.slots[8]);
    }

    public static void setMode2(byte mode, Node lc) {
        // Kind 200 keeps the mode in height. Other kinds keep it in x and pass a matching state to
        // the node in slot 3.
        if (lc.kind == 200) {
            lc.height = mode;
            return;
        }

        Node lc1 = (Node) lc.slots[3];
        lc.x = mode;
        Node lc2 = GameState.resolve((Node) lc.slots[5]);

        switch (mode) {
            case 1:
                setState((byte) 5, lc1);
                break;
            case 2:
                setState((byte) 0, lc1);
                break;
            case 3:
                // Mode 3 looks up index 2 and sets height 3 when slot 1 of the resolved slot-5
                // node is alternate, else index 1 and height 7.
                boolean alternate = GameState.isAlternate((Node) lc2.slots[1]);

                lookupIndex((byte) (alternate ? 2 : 1), (Node) lc1.slots[1]);
                lc1.height = (short) (alternate ? 3 : 7);
                break;
            case 4:
                setState((byte) 1, lc1);
                break;
            case 5:
                setState((byte) 4, lc1);
                break;
            case 6:
                setState((byte) 2, lc1);
                break;
            case 7:
                setState((byte) 3, lc1);
                break;
        }
    }

    public static int computeScore(Node lc) {
        int score = 0;
        // Slot 3 holds three rows of nodes, and entry i of the short array in slot 4 gives how
        // many entries of row i are counted.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < (int) ((short[]) lc.slots[4])[i]; j++) {
                Node lc1 = ((Node[][]) lc.slots[3])[i][j];
                switch (lc1.kind) {
                    // Kind 137 subtracts 1, so the total can be negative. Kind 153 adds twice int
                    // 1 when not collected, and kind 162 adds 3 when collected.
                    case 137:
                        score += -1;
                        break;
                    case 153:
                        score += !GameState.isCollected(lc1) ? 2 * getIntAt1(1, lc1) : 0;
                        break;
                    case 162:
                        score += !GameState.isCollected(lc1) ? 0 : 3;
                        break;
                    default:
                        if (GameState.isCollected(lc1)) {
                            int score1 = 2;
                            // Add the bonus only for unlocked entries with a non-negative rank
                            if (!GameState.isLocked(lc1)) {
                                if (getRank(lc1) >= 0) {
                                    Node lc2 = GameState.getMain(GameState.getOwner(GameState.getCurrent()));
                                    score1 += computePercent((byte) 5, GameState.getStatsNode(lc2));
                                }
                            }
                            // The bonus can pull the entry score below zero, so it is clamped.
                            // Example: 2 plus a percent of -5 gives -3, which counts as 0.
                            score1 = Math.max(score1, 0);
                            int score2 = score1;
                            score += score2;
                        } else {
                            score += 0;
                        }
                        break;
                }
            }
        }

        return score;
    }

    public static void reset(Node lc) {
        switch (lc.kind) {
            // Kind 23 releases slot 1 and clears it, resets the first eight flags of the boolean
            // array in slot 0, zeroes state and refreshes links.
            case 23:
                if ((Node) lc.slots[1] != null) {
                    release((Node) lc.slots[1]);
                    lc.slots[1] = null;
                }

                for (int i = 0; i < 8; i++) {
                    ((boolean[]) lc.slots[0])[i] = false;
                }

                lc.state = 0;
                refreshLinks(lc);
                break;
            case 126:
                // Kind 126 restores position from short 7 and frame from short 8, then disposes
                // the node.
                GameState.updatePosition(GameState.getShortAt(7, lc), lc);
                updateFrame(GameState.getShortAt(8, lc), lc);
                disposeNode(1000, lc);
                break;
            default:
                // The other kinds run under the shared lock so that the x reset, the table reload
                // from y and the flag update from state happen together.
                synchronized (GameState.getLock()) {
                    lc.x = 0;
                    safeUpdate((Node) lc.slots[0]);

                    loadTable(lc.y, lc);

                    GameState.applyFlag(lc.state != 0, lc);
                }
                break;
        }
    }

    /**
     * Returns the sum of charWidth over the bytes in slot 0 starting at off; a negative len means
     * up to the end of the text as given by textLength.
     */
    public static int countCharacters(Node lc, int off, int len, boolean first2, Block2 lf) {
        Block2 currentBlock = lf.base;
        Cell lg = lf.cell;
        byte b2;

        if (len < 0) {
            len = textLength((byte[]) lc.slots[0]) - off;
        }

        int packed = 0;

        if (len > 0) {
            // Trim trailing bytes that are -1, a newline or map to 255
            do {
                // Example: with len 3 over "AB\n", the newline is trimmed and len becomes 2.
                // Because the condition stops when len reaches 0, text that is all trimmed adds
                // nothing.
                b2 = ((byte[]) lc.slots[0])[off + len - 1];
            } while ((b2 == -1 || b2 == 10 || GameState.glyphIndex(b2, currentBlock) == 255) && --len > 0);

            boolean isFirst2 = true;

            while (len-- > 0) {
                // Last character check: when len becomes 0, we're at the last char
                boolean lastCharacter = (len <= 0);
                byte b3 = ((byte[]) lc.slots[0])[off++];

                packed += charWidth(lg, b3, isFirst2, lastCharacter, first2, currentBlock);

                isFirst2 = false; // Only the first character is flagged as first
            }
        }
        return packed;
    }

    public static void syncLayout(Node lc) {
        Node state = (Node) GameState.getCurrent().slots[20];
        Node buf = getRoot(GameState.getCurrent());

        // Entries 2 and 3 of slot 4 get selection 1 or 0 from the primary and secondary checks on
        // the current node's slot 20, with a root refresh between them.
        GameState.setSelected((Node) findIndex2(2, (Node) lc.slots[4]), hasPrimary(state) ? 1 : 0, -82, false);
        GameState.refresh(buf);
        GameState.setSelected((Node) findIndex2(3, (Node) lc.slots[4]), hasSecondary(state) ? 1 : 0, -92, false);
        GameState.apply(getDefaultNode());

        short currentNode = GameState.getShortFlag(0, lc);
        // The item is added to the node in slot 7 with a flag taken from short flag 0.
        addItem((Node) lc.slots[7], 7, 14, currentNode != 0);
        GameState.invalidate(lc);
    }

    public static int percentOf(byte b1, Node lc) {
        Node currentNode;
        int byteValue;
        int value;

        // Codes 0-4 give a ratio against fields 15-19; codes 5-9 are shifted to 0-4 and use fields
        // 20-24; any other code returns 0.
        if (b1 < 0 || b1 > 4) {
            if (5 <= b1 && b1 <= 9) {
                b1 = (byte) (b1 - 5);
                currentNode = resolveStats(GameState.getMain(GameState.getOwner(GameState.getCurrent())));
                byteValue = getByteValue(b1, currentNode);
                value = byteValue;

                // Shifted code 1 (code 6) first divides the byte value by the stats node's
                // divisor, then passes the result through computeOffset.
                if (1 == b1) {
                    value = computeOffset(byteValue / GameState.getDivisor(currentNode));
                }

                // Field 20 + b1 must be nonzero or the integer division throws.
                return (value * 100) / getIntField(20 + b1, lc);
            }

            return 0;
        }

        currentNode = GameState.getMain(GameState.getOwner(GameState.getCurrent()));
        byteValue = getIntAt2(b1, GameState.getStatsNode(currentNode));

        // Both values are offset by 100 before taking the ratio
        return (byteValue + 100) * 100 / (getIntField(15 + b1, lc) + 100);
    }

}
