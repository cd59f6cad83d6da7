/**
 * Draws one record onto a target record: drawFrame picks its drawing steps from the record's
 * typeCode, reading positions from short fields (getShort0, mode, shade, phase) and helper records
 * from slots. Most cases place numbered parts through Engine drawing calls. Case 52 works out a
 * changed area, narrows the view of slot 17 to it when no full redraw is flagged, then recurses
 * into child records in slots 10, 8 and 9 and puts the view back. Case 123 draws a clamped tile
 * range in two passes, case 150 draws text clipped to the target, and unknown codes go to
 * drawClipped.
 */
public final class BytecodeOptimizer {

    public static Record active;
    public static boolean enabled = true;
    public static Renderer canvas;
    public static simcitysocieties app;
    public static Object shared;
    public static int[] slotCounts;
    public static int[] offsets;
    public static Record pending;
    public static simcitysocieties midlet;

    /**
     * The cases trust the slot layout of each typeCode: a slot of the wrong type throws
     * ClassCastException, and case 52 recurses into its children, so those child records must not
     * lead back to frame.
     */
    public static void drawFrame(Record sprite, Record frame) {
        switch (frame.typeCode) {
            // Places parts 24 and 25 at fixed x 0 and 4, part 26 through drawSprite from x 8 with
            // short 4 and 22 as its size arguments, then parts 27 and 28 at the x positions held
            // in shorts 3 and 5.
            case 46:
                Engine.drawIcon(sprite, 24, 0, 0, frame);
                Engine.drawIcon(sprite, 25, 4, 0, frame);
                Engine.drawSprite(sprite, 26, 8, 0, getShort0(4, frame), 22, true, false, frame);
                Engine.drawIcon(sprite, 27, getShort0(3, frame), 0, frame);
                Engine.drawIcon(sprite, 28, getShort0(5, frame), 0, frame);
                return;
            case 52: {
                // Returning here happens before short 5 and ref.state are cleared, so a pending
                // redraw request carries over to the next active frame.
                if (!Engine.isActive(frame)) {
                    return;
                }
                Record ref = Engine.countFree(getLinks(getRoot()));
                short viewHeight = getViewHeight((Record) frame.slots[17]);
                // The view height is compared with the value cached in short 8 and then cached, so
                // a height change forces one full redraw.
                boolean heightChanged = viewHeight != getShort0(8, frame);
                setShort0(8, viewHeight, frame);
                // Either request flag (short 5 or ref.state) or a height change makes this a full
                // redraw; both flags are cleared at once, so each request yields exactly one.
                boolean dirty = getShort0(5, frame) != 0 || ref.state != 0 || heightChanged;
                setShort0(5, (short) 0, frame);
                ref.state = 0;
                Record ref2 = (Record) frame.slots[9];
                Record ref3 = (Record) ref2.slots[6];
                int count = Engine.getRowCount(ref3);
                int vc = getDisplayCount(ref3);
                // measured is the last index of the grid tables in slots 7 and 8, so measureSize
                // must return at least 1 or the lookups below throw.
                int measured = measureSize((Record) ref2.slots[6]) - 1;
                int[][] slotsX = (int[][]) ref2.slots[7];
                int[][] slotsY = (int[][]) ref2.slots[8];
                // Same projection as case 188 and the unit bounds below, keeping all rectangles in
                // one space; e.g. count 3, vc 2, offset width 10 gives 24 - 8 - 10 - 41 = -35.
                int offsetX = count * 8 - vc * 4 - getOffsetWidth((Record) ref2.slots[5]) - 41;
                int offsetY = vc * 8 + count * 2 - getTotalSpan((Record) ref2.slots[5]) - 141;
                Building building = (Building) ref2.slots[4];
                // The left and top edges come from grid corners [measured][0] and
                // [measured][measured], the right and bottom edges from [0][measured] and [0][0],
                // each shifted by building attributes; width and height are right minus left and
                // bottom minus top.
                short tmpX0 = (short) (offsetX + slotsX[measured][0] + Engine.readAttr(2, building));
                short tmpY0 = (short) (offsetY + slotsY[measured][measured] + getAttr5(1, building));
                short[] areaBounds = cloneRect(makeRect(tmpX0, tmpY0,
                        (short) (offsetX + slotsX[0][measured] + Engine.readAttr(0, building) + getAttr2(0, building) - tmpX0),
                        (short) (offsetY + slotsY[0][0] + getAttr5(3, building) + Engine.readAttr2(3, building) - tmpY0)));
                // Only a unit whose status is 0 widens the area; otherwise the area stays the grid
                // rectangle.
                Record unitRecord = Engine.findRootNode((Record) frame.slots[9]);
                if (unitRecord != null && Engine.getStatus(unitRecord) == 0) {
                    Record layer = (Record) frame.slots[8];
                    int originX = getOffsetWidth((Record) layer.slots[4]);
                    int originY = getTotalSpan((Record) layer.slots[4]);
                    int linkCount = Engine.getLinkCount(unitRecord);
                    int rowIndex = getRowIndex(unitRecord);
                    // Uses the same cell-to-screen pattern as offsetX/offsetY, with the layer's
                    // origin subtracted and the offsets 41 and 141 applied.
                    int screenX = linkCount * 8 - rowIndex * 4;
                    Record buildingTable = (Record) layer.slots[3];
                    short buildingIndex = Engine.resolveIndex(unitRecord);
                    // The unit's Building is picked from the table array in slot 1 by the resolved
                    // index, which must lie inside that array.
                    Building unitBuilding = ((Building[]) buildingTable.slots[1])[buildingIndex];
                    short[] unitBounds = cloneRect(makeRect((short) (Engine.readAttr(0, unitBuilding) + (screenX - originX - 41)),
                            (short) (linkCount * 2 + rowIndex * 8 - originY - 141 + getAttr5(0, unitBuilding)),
                            getAttr2(0, unitBuilding), Engine.readAttr2(0, unitBuilding)));
                    // Grow the area so that it also covers the selected unit
                    short ax = areaBounds[0];
                    short ay = areaBounds[1];
                    short aw = areaBounds[2];
                    short ah = areaBounds[3];
                    short ux = unitBounds[0];
                    short uy = unitBounds[1];
                    short uw = unitBounds[2];
                    short uh = unitBounds[3];
                    // Example: area (10,20,30,40) and unit (25,5,50,10) give minX 10, minY 5,
                    // right max(40,75)=75, bottom max(60,15)=60, so the union is (10,5,65,55).
                    short minX = ux;
                    if (ax < ux) {
                        minX = ax;
                    }
                    short minY = uy;
                    if (ay < uy) {
                        minY = ay;
                    }
                    short areaRight = (short) (ax + aw);
                    short maxRight = (short) (ux + uw);
                    if (areaRight > maxRight) {
                        maxRight = areaRight;
                    }
                    // Sums and differences are cast to short, so coordinates beyond the short
                    // range wrap.
                    short width = (short) (maxRight - minX);
                    short areaBottom = (short) (ay + ah);
                    short maxBottom = (short) (uy + uh);
                    if (areaBottom > maxBottom) {
                        maxBottom = areaBottom;
                    }
                    // The union is copied into areaBounds, so the snapshot taken next holds the
                    // grown area.
                    Engine.copyRect(makeRect(minX, minY, width, (short) (maxBottom - minY)), areaBounds);
                }
                // stored keeps the view rectangle from before any narrowing so it can be put back
                // once drawing is done.
                short[] savedBounds = cloneRect(areaBounds);
                short[] stored = cloneRect(getBounds((Record) frame.slots[17]));
                // Without a full redraw only the region that changed since the last frame is
                // redrawn: the union with the area saved in slot 18, intersected with the current
                // view.
                if (!dirty) {
                    // Clip the view to the union of the previous and the current area
                    Record view = (Record) frame.slots[17];
                    short[] previous = (short[]) frame.slots[18];
                    short ax = savedBounds[0];
                    short ay = savedBounds[1];
                    short aw = savedBounds[2];
                    short ah = savedBounds[3];
                    short px = previous[0];
                    short py = previous[1];
                    short pw = previous[2];
                    short ph = previous[3];
                    short viewX = getViewX(view);
                    short viewY = getViewY(view);
                    short viewW = Engine.getExtent(view);
                    short viewH = getViewHeight(view);
                    short minX = px;
                    if (ax < px) {
                        minX = ax;
                    }
                    short minY = py;
                    if (ay < py) {
                        minY = ay;
                    }
                    short areaRight = (short) (ax + aw);
                    short maxRight = (short) (px + pw);
                    if (areaRight > maxRight) {
                        maxRight = areaRight;
                    }
                    short width = (short) (maxRight - minX);
                    short areaBottom = (short) (ay + ah);
                    short maxBottom = (short) (py + ph);
                    if (areaBottom > maxBottom) {
                        maxBottom = areaBottom;
                    }
                    // Edges are compared as int so that the intersection is not affected by short
                    // wrap. Example: view (0,0,176,220) and union (150,200,60,40) give clipRight
                    // min(176,210)=176 and clipBottom min(220,240)=220, so the clip is
                    // (150,200,26,20).
                    int viewRight = viewX + viewW;
                    int clipRight = minX + width;
                    int viewBottom = viewY + viewH;
                    int clipBottom = minY + (short) (maxBottom - minY);
                    if (viewX > minX) {
                        minX = viewX;
                    }
                    if (viewY > minY) {
                        minY = viewY;
                    }
                    if (viewRight < clipRight) {
                        clipRight = viewRight;
                    }
                    if (viewBottom < clipBottom) {
                        clipBottom = viewBottom;
                    }
                    short clipW = (short) (clipRight - minX);
                    short clipH = (short) (clipBottom - minY);
                    short[] rect;
                    // An empty or inverted intersection falls back to the whole view rather than
                    // drawing nothing.
                    if (clipW > 0 && clipH > 0) {
                        rect = makeRect(minX, minY, clipW, clipH);
                    } else {
                        rect = makeRect(viewX, viewY, viewW, viewH);
                    }
                    setFromArray(rect, view);
                }
                // The current area is saved as the previous one for the next frame whether or not
                // this frame was a full redraw.
                Engine.copyRect(savedBounds, (short[]) frame.slots[18]);
                Record ref7 = (Record) frame.slots[17];
                // The possibly narrowed view rectangle is handed to drawRect before the children
                // draw.
                Engine.drawRect(getViewX(ref7), getViewY(ref7), Engine.getExtent(ref7), getViewHeight(ref7), sprite);
                updateShape(sprite);
                // Children are drawn in the fixed order slots 10, 8, 9; changing the order changes
                // which draws last.
                drawFrame(sprite, (Record) frame.slots[10]);
                drawFrame(sprite, (Record) frame.slots[8]);
                drawFrame(sprite, (Record) frame.slots[9]);
                // The unit found from slot 9 is drawn again after all children when its status is
                // 0, using the layer in slot 8.
                Record selfUnit = Engine.findRootNode((Record) frame.slots[9]);
                if (selfUnit != null && Engine.getStatus(selfUnit) == 0) {
                    Engine.drawUnit(sprite, selfUnit, (Record) frame.slots[8]);
                }
                // A full 176 by 220 rectangle is passed to drawRect before the final drawClipped
                // call.
                Engine.drawRect((short) 0, (short) 0, (short) 176, (short) 220, sprite);
                // The view is restored only when it was narrowed above; after a full redraw it was
                // never changed.
                if (!dirty) {
                    setFromArray(stored, (Record) frame.slots[17]);
                }
                drawClipped(sprite, frame);
                return;
            }
            // Places fixed parts at x 0 and at x positions from shorts 10, 7 and 4, on rows y 0, 7
            // and short 3; the drawSprite calls take their size arguments from shorts 8, 9, 11, 5
            // and 6.
            case 54:
                Engine.drawSprite(sprite, 9, 0, 14, 3, getShort0(8, frame), false, true, frame);
                Engine.drawSprite(sprite, 11, getShort0(9, frame), 14, 3, getShort0(8, frame), false, true, frame);
                Engine.drawIcon(sprite, 14, 0, 0, frame);
                Engine.drawIcon(sprite, 18, getShort0(10, frame), 0, frame);
                Engine.drawSprite(sprite, 16, 12, 0, getShort0(11, frame), 3, true, false, frame);
                Engine.drawIcon(sprite, 20, 0, 7, frame);
                Engine.drawIcon(sprite, 22, getShort0(7, frame), 7, frame);
                Engine.drawIcon(sprite, 3, 0, getShort0(3, frame), frame);
                Engine.drawIcon(sprite, 7, getShort0(4, frame), getShort0(3, frame), frame);
                Engine.drawSprite(sprite, 5, 12, getShort0(6, frame), getShort0(5, frame), 3, true, false, frame);
                return;
            case 103:
                // The box comes from mode, shade, short 0 and phase, the flag from short 1, and
                // the last three values from the short array in slot 3, where case 120 passes
                // constants.
                fillTilesWrapped(frame.mode, frame.shade, getShort0(0, frame), frame.phase, getShort0(1, frame) != 0,
                        ((short[]) frame.slots[3])[0], ((short[]) frame.slots[3])[1], ((short[]) frame.slots[3])[2], sprite);
                return;
            case 120:
                // Same layout as case 54 with other part numbers, preceded by a fill whose
                // arguments come from shorts 12 and 10 and constants.
                fillTilesWrapped((short) 12, (short) 14, getShort0(12, frame), getShort0(10, frame), true, 107, 162, 239, sprite);
                Engine.drawSprite(sprite, 10, 0, 14, 12, getShort0(8, frame), false, true, frame);
                Engine.drawSprite(sprite, 12, getShort0(9, frame), 14, 12, getShort0(8, frame), false, true, frame);
                Engine.drawIcon(sprite, 15, 0, 0, frame);
                Engine.drawIcon(sprite, 19, getShort0(11, frame), 0, frame);
                Engine.drawSprite(sprite, 17, 12, 0, getShort0(12, frame), 14, true, false, frame);
                Engine.drawIcon(sprite, 21, 0, 7, frame);
                Engine.drawIcon(sprite, 23, getShort0(7, frame), 7, frame);
                Engine.drawIcon(sprite, 4, 0, getShort0(3, frame), frame);
                Engine.drawIcon(sprite, 8, getShort0(4, frame), getShort0(3, frame), frame);
                Engine.drawSprite(sprite, 6, 12, getShort0(6, frame), getShort0(5, frame), 20, true, false, frame);
                return;
            case 123: {
                int originX = getOffsetWidth((Record) frame.slots[5]);
                int originY = getTotalSpan((Record) frame.slots[5]);
                Record map = (Record) frame.slots[9];
                short mapLeft = getViewX(map);
                short mapTop = getViewY(map);
                short mapRight = getEndPos(map);
                short mapBottom = Engine.getStep(map);
                // Each bound is found by mapping a corner of the map view plus the origin to a
                // cell and widening by one cell, so tiles cut by the edge are still drawn.
                int firstCol = Engine.scaleValue(originX + mapLeft, originY + mapTop, frame) - 1;
                int firstRow = computeOffset(originX + mapRight, originY + mapTop, frame) - 1;
                int lastCol = Engine.scaleValue(originX + mapRight, originY + mapBottom, frame) + 1;
                int lastRow = computeOffset(originX + mapLeft, originY + mapBottom, frame) + 1;
                int startX = firstCol;
                // The range is clamped to 0..95 for x and 0..70 for y; e.g. firstCol -3 becomes 0
                // and lastCol 120 becomes 95. The loops stop before endX and endY.
                if (firstCol < 0) {
                    startX = 0;
                }
                int startY = firstRow;
                if (firstRow < 0) {
                    startY = 0;
                }
                int endX = lastCol;
                if (95 < lastCol) {
                    endX = 95;
                }
                int endY = lastRow;
                if (70 < lastRow) {
                    endY = 70;
                }
                // First pass draws the cells that isSmallValue accepts, the second pass the others
                for (int ty = startY; ty < endY; ty++) {
                    for (int tx = startX; tx < endX; tx++) {
                        if (isSmallValue(getCellByte(tx, ty, (Record) frame.slots[6]))) {
                            drawGlyph(sprite, tx, ty, originX, originY, frame);
                        }
                    }
                }
                // Same range again, so every cell that isSmallValue rejects is drawn after all
                // cells it accepts.
                for (int ty = startY; ty < endY; ty++) {
                    for (int tx = startX; tx < endX; tx++) {
                        if (!isSmallValue(getCellByte(tx, ty, (Record) frame.slots[6]))) {
                            drawGlyph(sprite, tx, ty, originX, originY, frame);
                        }
                    }
                }
                return;
            }
            case 150: {
                Record unitEntry = (Record) frame.slots[4];
                Slot font = (Slot) frame.slots[3];
                // Nothing is drawn when the text record is empty or no font is set.
                if (!isEmpty(unitEntry)) {
                    if (font == null) {
                        return;
                    }
                    // The multi-line path is used only when short 1 is set and short 4 counts more
                    // than one line.
                    if (getShort0(1, frame) != 0 && getShort0(4, frame) > 1) {
                        // Multi-line text: draw only the lines that reach into the clip
                        short[] tokenBuf = (short[]) frame.slots[5];
                        short lineCount = getShort0(4, frame);
                        short boxX = frame.mode;
                        short boxY = frame.shade;
                        short boxWidth = getShort0(0, frame);
                        short boxHeight = frame.phase;
                        short firstLine = getShort0(3, frame);
                        byte align = (byte) getShort0(2, frame);
                        short[] lineOffsets = (short[]) frame.slots[6];
                        if (font == null) {
                            return;
                        }
                        // A line takes lineHeight rows and successive lines start lineStep apart,
                        // the step adding the font's lineSpacing.
                        int lineHeight = getIndexOf(font);
                        int firstHeight = lineHeight;
                        int lineStep = lineHeight + font.lineSpacing;
                        // Box coordinates are shifted by the target's shorts 1 and 2 to reach the
                        // target's space, where the clip is mode, shade, short 0 and phase.
                        short screenX = (short) (boxX + getShort0(1, sprite));
                        short clipOffsetY = getShort0(2, sprite);
                        short screenY = (short) (boxY + clipOffsetY);
                        boolean fitsHorizontally = screenX >= sprite.mode
                                && (short) (screenX + boxWidth - 1) <= (short) (sprite.mode + getShort0(0, sprite) - 1);
                        short clipTop = sprite.shade;
                        short clipBottom = (short) (sprite.shade + sprite.phase - 1);
                        short boxBottom = (short) (screenY + boxHeight - 1);
                        // hidden counts the box rows above the clip top. Example: clipTop 100,
                        // screenY 60, lineHeight 10, spacing 2 give hidden 40, lineStep 12, so
                        // line = firstLine + 1 + 30/12 = firstLine + 3, which starts at row 36 and
                        // covers row 40.
                        int hidden = clipTop - screenY;
                        int line = firstLine;
                        int visibleTop = screenY;
                        if (hidden > 0) {
                            visibleTop = screenY + hidden;
                            if (hidden > lineHeight) {
                                line = firstLine + 1 + (hidden - lineHeight) / lineStep;
                                firstHeight = lineStep;
                            }
                        }
                        // Nothing is drawn when the first visible line is past the last line.
                        if (line > lineCount - 1) {
                            return;
                        }
                        short visibleBottom = boxBottom;
                        if (boxBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skipped = (line - firstLine) * lineStep;
                        // drawY, localTop and localBottom remove the target offset again, so the
                        // loop works in box coordinates.
                        short drawY = (short) (screenY - getShort0(2, sprite) + skipped);
                        int localTop = visibleTop - clipOffsetY;
                        int localBottom = visibleBottom - clipOffsetY;
                        int current = line;
                        int rowTop = boxY + skipped;
                        int rowBottom = rowTop + firstHeight;
                        // The do-while always draws at least one line and stops after the last
                        // line or once a row starts below the visible bottom.
                        do {
                            boolean fullyVisible = fitsHorizontally && rowTop >= localTop && rowBottom - 1 <= localBottom;
                            // state is 1 only for a line lying wholly inside the clip both ways;
                            // it is reset to 0 after the loop.
                            sprite.state = (short) (fullyVisible ? 1 : 0);
                            // tokenBuf holds the start of each line, so a line's length is the
                            // next start minus its own, and the array needs lineCount + 1 entries.
                            int length = tokenBuf[current + 1] - tokenBuf[current];
                            // The x position adds the alignment offset that getPixelOffset
                            // computes from align, the box width and this line's entry in slot 6.
                            drawText(sprite, unitEntry, (short) (boxX + Engine.getPixelOffset(align, boxWidth, lineOffsets[current])),
                                    drawY, tokenBuf[current], length, font);
                            drawY += lineStep;
                            current++;
                            rowTop = rowBottom;
                            rowBottom += lineStep;
                        } while (current < lineCount && rowTop <= localBottom);
                        sprite.state = 0;
                        return;
                    }
                    short textX = frame.mode;
                    short textY = frame.shade;
                    short textWidth = getShort0(0, frame);
                    short textHeight = frame.phase;
                    byte align = (byte) getShort0(2, frame);
                    int length = Engine.countBytes((byte[]) ((Record) frame.slots[4]).slots[0]);
                    short lineOffset = ((short[]) frame.slots[6])[0];
                    // A text whose first byte is 0 draws nothing.
                    if (((byte[]) unitEntry.slots[0])[0] == 0) {
                        return;
                    }
                    short screenX = (short) (textX + getShort0(1, sprite));
                    short screenY = (short) (textY + getShort0(2, sprite));
                    short clipX = sprite.mode;
                    short clipY = sprite.shade;
                    short clipW = getShort0(0, sprite);
                    short clipH = sprite.phase;
                    // A text box wholly inside the clip sets state 1. Otherwise edges are tested
                    // inclusively: box (170,10,20,12) in clip (0,0,176,220) crosses the right
                    // edge, overlaps, and is drawn with state 0.
                    if (screenX >= clipX && screenY >= clipY && (short) (screenX + textWidth - 1) <= (short) (clipX + clipW - 1)
                            && (short) (screenY + textHeight - 1) <= (short) (clipY + clipH - 1)) {
                        sprite.state = 1;
                    } else {
                        boolean overlaps = screenX + textWidth >= clipX && screenY + textHeight >= clipY
                                && clipX + clipW >= screenX && clipY + clipH >= screenY;
                        if (!overlaps) {
                            return;
                        }
                    }
                    // drawText gets the unshifted textY, as in the multi-line path where drawY is
                    // in box coordinates.
                    drawText(sprite, unitEntry, (short) (textX + Engine.getPixelOffset(align, textWidth, lineOffset)), textY, 0, length, font);
                    sprite.state = 0;
                }
                return;
            }
            case 168:
                // Places part 0 at x 0, part 1 through drawSprite from x 5 with short 3 and 16 as
                // size arguments, and part 2 at the x in short 4.
                Engine.drawIcon(sprite, 0, 0, 0, frame);
                Engine.drawSprite(sprite, 1, 5, 0, getShort0(3, frame), 16, true, false, frame);
                Engine.drawIcon(sprite, 2, getShort0(4, frame), 0, frame);
                return;
            case 176: {
                Edge edge = (Edge) frame.slots[5];
                // A missing slot 5 object draws nothing; otherwise one transformed part is emitted
                // with the frame box and the two flags from shorts 1 and 2.
                if (edge == null) {
                    return;
                }
                Building building = (Building) edge;
                emitTransformed(Engine.selectFrame(0, frame), sprite, frame.mode, frame.shade, getShort0(0, frame), frame.phase,
                        getShort0(1, frame) != 0, getShort0(2, frame) != 0, building);
                return;
            }
            case 188: {
                Record layer2 = (Record) frame.slots[6];
                int rowCount = Engine.getRowCount(layer2);
                int displayCount = getDisplayCount(layer2);
                int size = measureSize((Record) frame.slots[6]);
                int last = size - 1;
                int[][] xs = (int[][]) frame.slots[7];
                int[][] ys = (int[][]) frame.slots[8];
                int baseX = rowCount * 8 - displayCount * 4 - getOffsetWidth((Record) frame.slots[5]) - 41;
                int baseY = rowCount * 2 + displayCount * 8 - getTotalSpan((Record) frame.slots[5]) - 141;
                int fillTile;
                // A phase byte of 0 selects 23, which means no fill and border tiles 0 to 3;
                // otherwise 20 or 21 depending on matchesPattern.
                if ((byte) layer2.phase == 0) {
                    fillTile = 23;
                } else if (matchesPattern(layer2)) {
                    fillTile = 20;
                } else {
                    fillTile = 21;
                }
                Edge edge = (Edge) frame.slots[4];
                byte borderTile = 0;
                boolean empty = (byte) layer2.phase == 0;
                if (!empty) {
                    // Border tiles start at 12 for fill 21 and at 4 for fill 20, plus 4 when short
                    // 1 is set; e.g. fill 21 with short 1 set uses tiles 16 to 19.
                    if (fillTile == 21) {
                        borderTile = 12;
                    } else {
                        borderTile = 4;
                    }
                    if (getShort0(1, frame) != 0) {
                        borderTile += 4;
                    }
                }
                // Each pass of i draws one cell on each of the four grid edges ([i][last],
                // [last][i], [i][0], [0][i]), and with a fill every cell of row i, so size*size
                // fill cells in all.
                for (int i = 0; i < size; i++) {
                    emitTransformed(borderTile, sprite, (short) (baseX + xs[i][last]), (short) (baseY + ys[i][last]), (short) 0, (short) 0, false,
                            false, (Building) edge);
                    emitTransformed(borderTile + 1, sprite, (short) (baseX + xs[last][i]), (short) (baseY + ys[last][i]), (short) 0, (short) 0,
                            false, false, (Building) edge);
                    emitTransformed(borderTile + 2, sprite, (short) (baseX + xs[i][0]), (short) (baseY + ys[i][0]), (short) 0, (short) 0, false,
                            false, (Building) edge);
                    emitTransformed(borderTile + 3, sprite, (short) (baseX + xs[0][i]), (short) (baseY + ys[0][i]), (short) 0, (short) 0, false,
                            false, (Building) edge);
                    if (fillTile != 23) {
                        for (int j = 0; j < size; j++) {
                            emitTransformed(fillTile, sprite, (short) (baseX + xs[i][j]), (short) (baseY + ys[i][j]), (short) 0, (short) 0,
                                    false, false, (Building) edge);
                        }
                    }
                }
                return;
            }
            case 200: {
                Record board = (Record) frame.slots[6];
                // Units are linked through slots[0]; every unit in the list of board slot 7 is
                // drawn, then the list of board slot 6.
                for (Record unit0 = (Record) ((Record) board.slots[7]).slots[0]; unit0 != null; unit0 = (Record) unit0.slots[0]) {
                    Engine.drawUnit(sprite, unit0, frame);
                }
                Record unit1 = (Record) ((Record) board.slots[6]).slots[0];
                Record selected = Engine.findRootNode(getSubnodeA(board));
                for (; unit1 != null; unit1 = (Record) unit1.slots[0]) {
                    // In the second list the unit found from getSubnodeA is skipped only while its
                    // status is 0.
                    if (unit1 == selected && Engine.getStatus(unit1) == 0) {
                        continue;
                    }
                    Engine.drawUnit(sprite, unit1, frame);
                }
                return;
            }
            case 209: {
                Bundle tileSheet = (Bundle) frame.slots[3];
                // A missing tile sheet draws nothing.
                if (tileSheet == null) {
                    return;
                }
                // With shorts 1 and 2 both zero the image is drawn with drawScaledImage over the
                // record's view rectangle; otherwise drawCappedRect gets the sheet's origin values
                // and the frame box.
                if (getShort0(1, frame) == 0 && getShort0(2, frame) == 0) {
                    Engine.drawScaledImage(tileSheet, getViewX(frame), getViewY(frame), (short) 0, (short) 0, Engine.getExtent(frame),
                            getViewHeight(frame), sprite);
                    return;
                }
                Engine.drawCappedRect(tileSheet, tileSheet.originX, tileSheet.originY, (short) 0, (short) 0, (short) 0, (short) 0,
                        tileSheet.originX, tileSheet.originY, frame.mode, frame.shade, getShort0(0, frame), frame.phase, sprite);
                return;
            }
            default:
                // Any typeCode not listed, including those with nothing of their own, goes
                // straight to drawClipped.
                drawClipped(sprite, frame);
                return;
        }
    }

}
