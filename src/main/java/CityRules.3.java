// One part of a larger class. Its other parts hold the rest of the members,
// so a member that looks unassigned, unused or undeclared here may be assigned, used or declared there.
// This part handles text wrapping, frame and scroll layout, tile drawing, and object placement and removal.
public final class CityRules {

    /**
     * Master switch for these rules; within this part it is only declared, so its effect is
     * decided by the other members that read it.
     */
    public static boolean enabled = true;
    public static GameCanvas renderer;
    public static simcitysocieties city;
    public static Object lock;
    public static boolean paused;
    public static int counter;
    public static Node activeContext;
    public static short[] buffer;
    /**
     * When true, advanceState ends by requesting a garbage collection, after it has dropped its
     * working reference in data[2].
     */
    public static boolean dirty;

    /**
     * Splits the zero-terminated byte text in data[4] into lines no wider than the block. It
     * stores each line's start index in data[5], each line's measured width in data[6], the line
     * count in prop 4 and the wrap width in prop 5, then sets the block height. Nothing is
     * computed when the width is 0 or there is no StateBlock. When prop 1 is 0, the line count is
     * forced to 1 and the arrays are left as they were.
     */
    public static void wrapText(Node textBlock) {
        short width = Nodes.getWidth(textBlock);
        StateBlock f = (StateBlock) textBlock.data[3];
        if (width == 0 || f == null) {
            return;
        }
        if (Nodes.getProp(1, textBlock) == 0) {
            setProp(4, (short) 1, textBlock);
            return;
        }
        Node text = (Node) textBlock.data[4];
        short lastBreak = -1;
        int lineWidth = 0;
        int lastBreakWidth = 0;
        // Initial capacity is one line per 8 bytes plus 32; for example, 80 bytes give 10 + 32 =
        // 42 slots. The capacity doubles at the growth step below if it runs out.
        int estimatedLines = (Nodes.textLength((byte[]) text.data[0]) >> 3) + 32;

        short[] tempStarts = new short[estimatedLines];
        short[] tempEnds = new short[estimatedLines];
        short tempWrap = -1;
        int tempWrapWidth = 0;

        short lineCount = 1;
        tempStarts[0] = 0;

        short i = 0;
        while (true) {
            byte currentChar = ((byte[]) text.data[0])[i];
            if (currentChar == 0) {
                break;
            }

            // Bytes 13 and 32, and byte 29, mark ordinary break points. Byte 31 is only remembered
            // as a fallback, used when the line has no ordinary break point.
            if (currentChar == 13 || currentChar == 32 || currentChar == 29) {
                lastBreak = i;
                lastBreakWidth = lineWidth;
            } else if (currentChar == 31) {
                tempWrap = i;
                tempWrapWidth = lineWidth;
            }

            // A line ends on byte 13, or when adding this character, measured with the third
            // argument true, would push the line past the block width.
            if (currentChar == 13 || lineWidth + charWidth(currentChar, lineWidth == 0, true, f) > width) {
                byte prevChar = 0;
                if (lastBreak == -1 && tempWrap != -1) {
                    lastBreak = tempWrap;
                    lastBreakWidth = tempWrapWidth;
                }
                // With no break point at all, the line is cut just before the current character.
                // For example, if bytes 0..9 fit and byte 10 overflows, the break is 9 and the
                // next line starts at 10. The width then keeps the last kept byte, whereas a real
                // break point drops the break byte itself.
                if (lastBreak == -1) {
                    lastBreak = (short) (i - 1);
                    lastBreakWidth = lineWidth;
                    prevChar = ((byte[]) text.data[0])[lastBreak];
                } else if (lastBreak > 0) {
                    prevChar = ((byte[]) text.data[0])[lastBreak - 1];
                }
                tempWrap = -1;
                tempWrapWidth = 0;
                // The stored width is corrected by the difference between the two measures of the
                // line's final kept character (third argument true minus false). The same
                // correction is applied to the last line below.
                lastBreakWidth += (charWidth(prevChar, lastBreakWidth == 0, true, f) - charWidth(prevChar, lastBreakWidth == 0, false, f));
                // Despite the array name, entries here are pixel widths, not text positions.
                tempEnds[lineCount - 1] = (short) lastBreakWidth;

                // Add to temp arrays
                if (lineCount >= tempStarts.length) {
                    short[] grownStarts = new short[tempStarts.length * 2];
                    short[] grownEnds = new short[tempEnds.length * 2];
                    System.arraycopy(tempStarts, 0, grownStarts, 0, tempStarts.length);
                    System.arraycopy(tempEnds, 0, grownEnds, 0, tempEnds.length);
                    tempStarts = grownStarts;
                    tempEnds = grownEnds;
                }
                // The next line starts one byte after the break, so the break byte belongs to
                // neither line's visible text.
                tempStarts[lineCount++] = (short) (lastBreak + 1);

                // Scanning rewinds to the break, and the i++ below resumes at the new line's first
                // byte, so the bytes after the break are measured again from width 0.
                i = lastBreak;
                lastBreak = -1;
                lineWidth = 0;
            } else {
                lineWidth += charWidth(currentChar, lineWidth == 0, false, f);
            }
            i++;
        }

        // Convert temp arrays to final arrays with exact size
        short[] finalStarts = new short[lineCount + 1];
        short[] finalEnds = new short[lineCount];

        for (int j = 0; j < lineCount; j++) {
            finalStarts[j] = tempStarts[j];
            if (j < lineCount - 1) {
                finalEnds[j] = tempEnds[j];
            }
        }

        // Width of the last line
        if (i > 0) {
            byte lastChar = ((byte[]) text.data[0])[i - 1];
            finalEnds[lineCount - 1] = (short) (lineWidth + (charWidth(lastChar, lineWidth == 0, true, f) - charWidth(lastChar, lineWidth == 0, false, f)));
        }

        // End position of the last line
        finalStarts[lineCount] = i;

        // Set the final arrays
        textBlock.data[5] = finalStarts;
        textBlock.data[6] = finalEnds;
        setProp(4, lineCount, textBlock);
        setProp(5, width, textBlock);
        // The height is the full lines plus the spacing between them. For example, 3 lines of
        // height 12 with spacing 2 give 2 * 14 + 12 = 40.
        Nodes.setSize(width, (short) ((lineCount - 1) * (lineHeight(f) + f.spacing) + lineHeight(f)), textBlock);
    }

    /**
     * Chooses two item indices from the list in data[4], defaulting to 48 and 53. The first
     * matching condition wins, tested in this order: data[17], data[9], data[10], the owner being
     * busy, the owner being idle, data[16]. The chosen items become the content of children 4 and
     * 3 of data[12], which receive styles -109 and -11. For example, a non-null data[17] gives 52
     * for both children.
     */
    public static void setFrameIndices(Node hxml) {
        Node persNode = resolveNode(Nodes.getOwner((Node) hxml.data[14]));
        int[] c = { 48, 53 };
        if ((Node) hxml.data[17] != null) {
            c[0] = 52;
            c[1] = 52;
        } else if ((Node) hxml.data[9] != null) {
            c[0] = 52;
            c[1] = 51;
        } else if ((Node) hxml.data[10] != null) {
            if (Nodes.isReady((Node) hxml.data[10])) {
                Node f = Nodes.getTarget((Node) hxml.data[14]);
                if (isActive(f) && Nodes.canAct(f)) {
                    c[0] = 54;
                } else {
                    c[0] = 52;
                }
                c[1] = 51;
            } else {
                c[0] = 52;
                c[1] = 51;
            }
        } else if (isBusy(persNode)) {
            c[0] = 54;
            if ((Node) hxml.data[16] != null) {
                c[1] = 51;
            }
        } else if (Nodes.isIdle(Nodes.getOwner((Node) hxml.data[14]))) {
            if (Nodes.hasTask(persNode)) {
                c[0] = 50;
            } else {
                c[0] = 52;
            }
            c[1] = 49;
        } else if ((Node) hxml.data[16] != null) {
            c[0] = 54;
            c[1] = 51;
        }
        Nodes.setContent((Node) getItem(c[0], (Node) hxml.data[4]), (Node) ((Node) hxml.data[12]).data[4]);
        setStyle(-109, (Node) ((Node) hxml.data[12]).data[4]);
        Nodes.setContent((Node) getItem(c[1], (Node) hxml.data[4]), (Node) ((Node) hxml.data[12]).data[3]);
        setStyle(-11, (Node) ((Node) hxml.data[12]).data[3]);
    }

    /**
     * Steps a loading state machine, and can advance through several states in one call. State 1
     * selects the entry of work.data[2] at index node.height, then moves to 2 if the node is
     * complete, otherwise to 3. State 3 reads the header counts and allocates the arrays. State 4
     * reads the entries and finishes in state 6.
     */
    public static void advanceState(Node node) {
        Node work = (Node) node.data[1];
        refresh(work);
        Node result = (Node) work.data[0];
        if ((byte) node.state == 1) {
            select(((int[]) work.data[2])[node.height], result);
        }
        // data[2] holds the refreshed result only while this call runs; it is cleared at the end.
        node.data[2] = result;

        if ((byte) node.state == 1) {
            if (isComplete(node)) {
                node.state = 2;
            } else {
                node.state = 3;
            }
        }

        int entryCount = 0;
        if ((byte) node.state == 3) {
            // The first count read is the number of entries to skip; the next two counts size
            // data[4] (int slot 3) and data[5] (int slot 4). The reads must stay in this order.
            int skipped = Nodes.readCount(node);
            for (int i = 0; i < skipped; i++) {
                Nodes.skipEntry(node);
            }
            entryCount = Nodes.readCount(node);
            Nodes.setInt(3, entryCount, node);
            node.data[4] = new Object[entryCount];
            Nodes.setInt(4, Nodes.readCount(node), node);
            node.data[5] = new Object[getInt(4, node)];

            // Int slot 0 is the read cursor for the loop below, and it is reset here before
            // reading begins.
            Nodes.setInt(2, 0, node);
            Nodes.setInt(0, 0, node);
            node.state = 4;
        }

        if ((byte) node.state == 4) {
            // entryCount is a local set only in the state 3 step above. Entries are therefore read
            // only when states 3 and 4 run in the same call.
            while (getInt(0, node) < entryCount) {
                ((Object[]) node.data[4])[getInt(0, node)] = Nodes.readEntry((byte) 0, true, true, node);
                Nodes.setInt(0, getInt(0, node) + 1, node);
            }
            Nodes.setInt(1, 0, node);
            node.data[5] = null;
            node.state = 6;
        }

        node.data[2] = null;
        if (dirty) System.gc();
    }

    /**
     * Lays out a scrolling list. Prop 5 nonzero means the list scrolls vertically, otherwise
     * horizontally. When the list has items, the scroll offset is placed, then the arrow controls
     * in data[7] and data[8] are enabled or disabled, and the scrollbars are updated.
     */
    public static void layoutChildren2(Node node) {
        if (getField(1, node) > 0) {
            Node okres, canres;
            okres = Nodes.firstItem(node);
            canres = Nodes.lastItem(node);
            Node scroll = (Node) node.data[9];
            boolean strecht;
            if (Nodes.getProp(5, node) != 0) {
                // strecht is true when the span from the first item to the last is larger than the
                // scroll viewport on the active axis.
                strecht = Nodes.getBottom(canres) - getTop(okres) > Nodes.getHeight(scroll);
            } else {
                strecht = getRight(canres) - getLeft(okres) > Nodes.getWidth(scroll);
            }
            short x = Nodes.getProp(3, scroll);
            short y = Nodes.getProp(4, scroll);
            // With prop 6 at 0, or content larger than the viewport, the offset aligns to the
            // first item. Otherwise the content is centred. For example, viewport height 100,
            // first top 0 and last bottom 60 give y = -(100 + 0 - 60) / 2 = -20.
            if (Nodes.getProp(6, node) == 0 || strecht) {
                if (Nodes.getProp(5, node) != 0) {
                    y = getTop(okres);
                } else {
                    x = getLeft(okres);
                }
            } else {
                if (Nodes.getProp(5, node) != 0) {
                    y = (short) (-(Nodes.getHeight(scroll) + getTop(okres) - Nodes.getBottom(canres)) / 2);
                } else {
                    x = (short) (-(Nodes.getWidth(scroll) + getLeft(okres) - getRight(canres)) / 2);
                }
            }
            setProp(3, x, scroll);
            setProp(4, y, scroll);
            invalidate(true, getRoot());
        }

        if (((Node) node.data[7]) != null) {
            boolean disable = false;
            if (getField(1, node) > 0) {
                short[] arg = new short[2];
                Nodes.getScrollOffset(arg, Nodes.firstItem(node), false, (Node) node.data[9]);
                // A zero offset pair from getScrollOffset is taken as that end item needing no
                // scroll.
                boolean top = arg[0] == 0 && arg[1] == 0;
                Nodes.getScrollOffset(arg, Nodes.lastItem(node), true, (Node) node.data[9]);
                boolean bot = arg[0] == 0 && arg[1] == 0;
                // Both arrows are disabled when either end reports a nonzero offset, and left
                // enabled when both report zero or the list is empty.
                disable = !(top && bot);
            }
            setDisabled(disable, (Node) node.data[7]);
            setDisabled(disable, (Node) node.data[8]);
        }
        updateScrollbars(node);
    }

    /**
     * Sizes a row whose child 0 is the description and child 1 is the choice. The card in
     * data[6][0] receives the content and takes the row's size. The card's prop 4 is used as its
     * line count, which is also the slot wrapText fills. info.state becomes 1 when that count
     * exceeds the rows that fit.
     */
    public static void layoutRow(Node cres, Node cand, boolean selected, Node info) {
        Node desc = Nodes.getChild(0, cres);
        Node choi = Nodes.getChild(1, cres);
        Object[] controlContent = (Object[]) cres.data[6];
        Node card = ((Node[]) controlContent)[0];
        linkNodes(desc, card);

        Nodes.setContent(cand, card);
        Nodes.setSize(Nodes.getWidth(cres), Nodes.getHeight(cres), card);

        short width = Nodes.getWidth(cres);
        short height = Nodes.getHeight(cres);

        if (info.type != 101) {

            // A selected row reserves the choice height first. For example, height 100, choice
            // height 20 and line height 12 leave 80 / 12 = 6 rows.
            int sub = (selected ? Nodes.getHeight(choi) : 0);

            height -= sub;

            int theight = lineHeight(((StateBlock) card.data[3]));
            int visibleRows = height / theight;
            int maxScroll = Nodes.getProp(4, card);
            Nodes.setSize(width, (short) (theight * maxScroll), card);

            info.state = (short) (maxScroll > visibleRows ? 1 : 0);

            if (info.state != 0) {
                if (!selected)
                    visibleRows = (height - Nodes.getHeight(choi)) / theight;
                height = (short) (theight * visibleRows);
                setPosition(getLeft(choi), (short) (Nodes.getHeight(cres) - Nodes.getHeight(choi)), choi);
            }

            Nodes.setSize(width, height, desc);
        } else {

            int sub = (selected ? Nodes.getHeight(choi) : 0);

            int theight = lineHeight(((StateBlock) card.data[3]));
            // Type 101 rows also reserve 44 pixels of frame plus the gap between line height and
            // choice height, and then drop one more row. For example, height 200, line height 12
            // and choice height 24 give available 168, which is 14 - 1 = 13 rows.
            int available = height - sub - (44 + (theight - Nodes.getHeight(choi)));
            int visibleRows = available / theight;
            --visibleRows;
            int maxScroll = Nodes.getProp(4, card);
            Nodes.setSize(width, (short) (theight * maxScroll), card);

            info.state = (short) (maxScroll > visibleRows ? 1 : 0);

            int offset = 22;
            if (info.state != 0) {
                if (!selected)
                    available -= Nodes.getHeight(choi);

                int free = available;
                available = visibleRows * theight;
                // The slack is split so the text is centred below the 22-pixel top margin.
                // Continuing the example with an unselected row: available becomes 168 - 24 = 144,
                // the rows take 13 * 12 = 156, and the offset is 22 + (144 - 156) / 2 = 16.
                offset = 22 + (free - available) / 2;
                setPosition(getLeft(choi), (short) (height - Nodes.getHeight(choi) - 2), choi);
            }

            setPosition(getLeft(desc), (short) (getTop(desc) + offset), desc);

            Nodes.setSize(width, (short) available, desc);
        }
        layoutChildren2(cres);
    }

    /**
     * Shows or hides the scroll arrows. data[8] is the backward arrow and data[7] the forward one.
     * Type 6 lists use a focus-based rule; other lists use the scroll offsets of their end items.
     */
    public static void updateScrollbars(Node node) {
        if (node.type != 6) {
            if (((Node) node.data[7]) != null && getField(1, node) > 0) {
                short[] arg = new short[2];
                Nodes.getScrollOffset(arg, Nodes.firstItem(node), false, (Node) node.data[9]);
                // A negative second offset on the first item means content lies before the
                // viewport, so the backward arrow is shown.
                setVisible((arg[1] < 0), (Node) node.data[8]);
                Nodes.getScrollOffset(arg, Nodes.lastItem(node), true, (Node) node.data[9]);
                setVisible((arg[1] > 0), (Node) node.data[7]);
            }
        } else if (((Node) node.data[7]) != null) {
            if (Nodes.getProp(7, node) != 0) {
                setVisible(true, (Node) node.data[7]);
                setVisible(true, (Node) node.data[8]);
                return;
            }

            int begin = getField(2, node);
            int end = getField(1, node) - 1;

            int startfocus = -1;
            int endfocus = -1;

            // The scan runs from both ends at once, looking for the first and last children whose
            // prop 5 is nonzero, and field 2 is taken as the current position.
            for (int i = 0; i < getField(1, node); i++) {
                if (startfocus == -1 && Nodes.getProp(5, ((Node[]) node.data[6])[i]) != 0)
                    startfocus = i;
                if (endfocus == -1 && Nodes.getProp(5, ((Node[]) node.data[6])[end - i]) != 0)
                    endfocus = end - i;

                // The OR equals -1 while either index is still -1, so the loop stops only once
                // both are found. For example, 2 | 7 = 7.
                if ((startfocus | endfocus) != -1)
                    break;
            }
            setVisible((begin < endfocus), (Node) node.data[7]);
            setVisible((begin > startfocus), (Node) node.data[8]);
        }
    }

    // Repeats a tile over the given area, clipped to the node's visible bounds; each tile is
    // drawn from the source region, trimmed by the padding on its edges.
    public static void drawTiles(Surface graphics2d, short px, short py, short px1, short py1, short pw, short ph,
            short mx, short my, short mw, short mh, short vx, short vy, Node context) {
        short scrollX = Nodes.getProp(1, context);
        short scrollY = Nodes.getProp(2, context);
        // The tiled area starts at the pattern origin shifted by the context's scroll, and is then
        // clipped to the context's box: x through x + prop 0, and y through y + height.
        short left = (short) (mw + scrollX);
        short top = (short) (mh + scrollY);
        int clipRight = context.x + Nodes.getProp(0, context);
        int right = left + vx;
        int clipBottom = context.y + context.height;
        int bottom = top + vy;
        if (context.x > left) {
            left = context.x;
        }
        if (context.y > top) {
            top = context.y;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short visibleWidth = (short) (right - left);
        short visibleHeight = (short) (bottom - top);
        if (visibleWidth > 0) {
            if (visibleHeight <= 0) {
                return;
            }
            // Positions are taken back into unscrolled pattern space. Because top was only ever
            // raised from mh + scrollY, rowY starts at or above mh, so the remainders below are
            // never negative.
            int startX = left - scrollX;
            int endX = startX + visibleWidth;
            int rowY = top - scrollY;
            int endY = rowY + visibleHeight;
            int rowStep;
            for (; rowY < endY; rowY += rowStep) {
                // rowOffset is the position inside one tile period py, and the step stops at the
                // period end or at the clip edge. py1 is the leading padding, and my caps the
                // source height. For example, with py 16, py1 2, my 12 and rowY - mh = 20:
                // rowOffset is 4, rowEnd 16, step 12, source offset 2, and height 12 - 2 = 10.
                int rowOffset = (rowY - mh) % py;
                int rowEnd;
                if (py < (rowEnd = endY - rowY + rowOffset)) {
                    rowEnd = py;
                }
                rowStep = rowEnd - rowOffset;
                int destOffsetY;
                if ((destOffsetY = py1 - rowOffset) < 0) {
                    destOffsetY = 0;
                }
                int srcOffsetY;
                if ((srcOffsetY = rowOffset - py1) < 0) {
                    srcOffsetY = 0;
                }
                int srcBottom;
                if (my < (srcBottom = rowEnd - py1)) {
                    srcBottom = my;
                }
                int drawHeight;
                if ((drawHeight = srcBottom - srcOffsetY) < 0) {
                    drawHeight = 0;
                }
                int columnStep;
                for (int columnX = startX; columnX < endX; columnX += columnStep) {
                    // The same period and padding arithmetic as for rows, applied to columns with
                    // px, px1 and mx.
                    int columnOffset = (columnX - mw) % px;
                    int columnEnd;
                    if (px < (columnEnd = endX - columnX + columnOffset)) {
                        columnEnd = px;
                    }
                    columnStep = columnEnd - columnOffset;
                    int destOffsetX;
                    if ((destOffsetX = px1 - columnOffset) < 0) {
                        destOffsetX = 0;
                    }
                    int srcOffsetX;
                    if ((srcOffsetX = columnOffset - px1) < 0) {
                        srcOffsetX = 0;
                    }
                    int srcRight;
                    if (mx < (srcRight = columnEnd - px1)) {
                        srcRight = mx;
                    }
                    int drawWidth;
                    if ((drawWidth = srcRight - srcOffsetX) < 0) {
                        drawWidth = 0;
                    }
                    // context.state is set to 1 around each drawRegion call and reset to 0 once
                    // the whole area has been tiled.
                    context.state = 1;
                    drawRegion(graphics2d, (short) (columnX + destOffsetX), (short) (rowY + destOffsetY),
                            (short) (pw + srcOffsetX), (short) (ph + srcOffsetY), (short) drawWidth,
                            (short) drawHeight, context);
                }
            }
            context.state = 0;
        }
    }

    // Spawn an object
    public static void spawnObject(short type, int x, int y, Node command) {
        Node map = Nodes.getOwner(Nodes.getScene(getRoot()));
        Node map_obj = (Node) map.data[4];
        Node obj = null;
        // The kind of the type (0, 1 or 2) chooses the last constructor argument: 108, 149 or 134.
        if (Nodes.isOfKind(type, (byte) 0, map_obj)) {
            obj = new Node(map_obj, type, x, y, 108);
        } else if (Nodes.isOfKind(type, (byte) 1, map_obj)) {
            obj = new Node(map_obj, type, x, y, 149);
        } else if (Nodes.isOfKind(type, (byte) 2, map_obj)) {
            obj = new Node(map_obj, type, x, y, 134);
        }

        Node map_index = (Node) map.data[3];
        int index = 0;
        // The group index picks the bucket in map_index.data[3]. The matching count in
        // map_index.data[4] gives the append position and is then incremented, so the two arrays
        // must stay in step.
        if (Nodes.isOfKind(obj.x, (byte) 0, (Node) obj.data[3])) {
            index = 0;
        } else if (Nodes.inSecondGroup(obj)) {
            index = 1;
        } else if (Nodes.inThirdGroup(obj)) {
            index = 2;
        }
        ((Node[][]) map_index.data[3])[index][((short[]) map_index.data[4])[index]] = obj;
        ++((short[]) map_index.data[4])[index];
        addToMap(obj, map);

        // Each of the 5 stats is added to the command's totals; removeObject subtracts the same
        // amounts.
        for (int i = 0; i < 5; i++) {
            Node tveck = getTotals(command);
            Nodes.addStat((byte) i, getStat((byte) i, obj), tveck);
        }
        Node stat = getCounters(command);
        int value = Nodes.getValue(obj);
        Nodes.setInt(1, getInt(1, stat) + value, stat);
    }

    // Removes the object on the given tile; returns 2 when nothing was removed,
    // otherwise 1 for objects of size 4 or more and 0 for smaller ones.
    private static int removeObject(int column, int row, Node command) {
        Node obj = Nodes.objectAt(column, row, Nodes.getOwner(Nodes.getScene(getRoot())));
        if (obj != null && !isLocked(obj)) {
            // Only objects whose mode is not 1 are released to the command's owner.
            if (getMode(obj) != 1) {
                Node owner = (Node) command.data[1];
                Nodes.release(obj, Nodes.getOrigin(obj), owner);
            }
            for (int i = 0; i < 5; i++) {
                Node tveck = getTotals(command);
                Nodes.addStat((byte) i, -getStat((byte) i, obj), tveck);
            }
            int result;
            if (getSize(obj) >= 4) {
                result = 1;
            } else {
                result = 0;
            }
            Node map = Nodes.getOwner(Nodes.getScene(getRoot()));
            Nodes.setStatus((byte) 2, obj);
            // A size-s object clears s by s tiles, extending left and up from its column and row.
            // For example, size 2 at (10, 5) marks (10, 5), (9, 5), (10, 4) and (9, 4).
            for (int dy = 0; dy < getSize(obj); dy++) {
                for (int dx = 0; dx < getSize(obj); dx++) {
                    markTile(Nodes.getColumn(obj) - dx, getRow(obj) - dy, true, map);
                }
            }
            Node selection = (Node) map.data[5];
            // If the removed object is the current selection, the saved coordinates go back into
            // int slots 0 and 1, and the selection is cleared.
            if ((Node) selection.data[2] != null && obj == Nodes.getSelected(selection)) {
                Nodes.setInt(0, Nodes.getSavedX(selection), selection);
                Nodes.setInt(1, getSavedY(selection), selection);
                selection.data[2] = null;
                selection.height = 0;
            }
            Node stat = getCounters(command);
            int value = -Nodes.getValue(obj);
            Nodes.setInt(1, getInt(1, stat) + value, stat);
            return result;
        }
        return 2;
    }

    /**
     * Adds to the short array list.data[1] the ids of the 15 catalog entries that pass the filter,
     * and grows the list count in int slot 1. Without caseInsensitive, an id must match kind. With
     * it, an id must differ from ascii and share ascii's group, whatever its kind.
     */
    public static void insertCandidate(Node list, byte kind, boolean caseInsensitive, short ascii, Node evt) {
        Node v = getCatalog(Nodes.getScene(getRoot()));

        for (int i = 0; i < 15; ++i) {
            short puiv = (short) ((int[]) ((Node) v.data[0]).data[1])[i];

            // Without a kind match only entries of the same group as ascii are taken
            if (!Nodes.isOfKind(puiv, kind, v) || caseInsensitive) {
                if (!caseInsensitive) continue;

                Node other = getCatalog(Nodes.getScene(getRoot()));
                if (ascii == puiv || Nodes.getGroup(ascii, other) != Nodes.getGroup(puiv, other)) {
                    continue;
                }
            }

            // The insert index is the current count, so each accepted id is placed after the ones
            // already held.
            int index = getInt(1, list);
            if (index >= 0 && index <= getInt(1, list)) {
                // Handle array resizing if needed
                int required = getInt(1, list) + 1;
                int newCapacity = required;
                if (getCapacity(list) < required) {
                    // Growth uses int slot 0 as the step when the shortfall is smaller than it.
                    // For example, capacity 4, count 4 and step 8 give required 5 and a new
                    // capacity of 12.
                    if (required - getCapacity(list) < getInt(0, list)) {
                        newCapacity = getCapacity(list) + getInt(0, list);
                    }
                    short[] newArray = new short[newCapacity];
                    for (int k = 0; k < getInt(1, list); k++) {
                        newArray[k] = ((short[]) list.data[1])[k];
                    }
                    list.data[1] = newArray;
                }

                for (int k = getInt(1, list); k > index; k--) {
                    ((short[]) list.data[1])[k] = ((short[]) list.data[1])[k - 1];
                }
                Nodes.setInt(1, getInt(1, list) + 1, list);
                ((short[]) list.data[1])[index] = puiv;
            }
        }
    }

    public static void selectTab(byte tabIndex, boolean isTabTwo, Node tabs) {
        if (Nodes.isOpen(tabs)) {
            Nodes.prepare(tabs);
            Node v = (Node) tabs.data[1];
            int n = -1;
            // Tab indices 0 to 2 share item 0; indices 3 to 6 map to items 1 to 4.
            switch (tabIndex) {
                case 0:
                    n = 0;
                    break;
                case 1:
                    n = 0;
                    break;
                case 2:
                    n = 0;
                    break;
                case 3:
                    n = 1;
                    break;
                case 4:
                    n = 2;
                    break;
                case 5:
                    n = 3;
                    break;
                case 6:
                    n = 4;
                    break;
            }
            Node tab = null;
            // The item list comes from v.data[1] for index 0, v.data[2] for index 1 and v.data[0]
            // for indices 2 to 6. For example, index 4 takes item 2 of v.data[0]'s list.
            if (tabIndex >= 0 && tabIndex < 1) {
                tab = (Node) ((Node) v.data[1]).data[1];
            } else if (tabIndex >= 1 && tabIndex < 2) {
                tab = (Node) ((Node) v.data[2]).data[1];
            } else if (tabIndex >= 2 && tabIndex < 7) {
                tab = (Node) ((Node) v.data[0]).data[1];
            }
            Nodes.applyBlock((StateBlock) getItem(n, tab), tabs);
            // Type 141 tabs take the special handler; all other types get the standard tab update.
            if (tabs.type == 141) {
                handleSpecialTab(tabs);
            } else {
                Nodes.updateTab(tabs);
            }
        }
    }
}
