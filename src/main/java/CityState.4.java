/**
 * Holds a set of static fields and a recursive renderer that paints one Node onto a target Node
 * according to the source's kind code. Flat rectangles go through fillRect2, tile sets through
 * CityUtil.drawTileSet or drawTile, text through drawSpan, and images through drawRecord or
 * drawTiles; any kind not listed falls to drawDefault. Kind 63 is a composite: it works out a
 * dirty rectangle, may narrow a view node's bounds to it, sets the target's rectangle, then
 * recurses into three child nodes before restoring state. The text cases set target.flag only
 * around their drawSpan calls and reset it to 0 afterwards.
 */
public final class CityState {
    public static Node activeContext;
    public static boolean enabled = true;
    public static Screen screen;
    public static simcitysocieties midlet;
    public static Object sharedValue;
    public static boolean pending;
    public static Node currentNode;
    public static simcitysocieties secondaryMidlet;
    public static boolean ready;

    // Draws the source node onto the target, depending on the source node's kind.
    public static void dispatchDraw(Node target, Node source) {
        // Every case returns right after drawing, so no case falls through into the next; kinds 98
        // and 166 share one branch.
        switch (source.kind) {
            case 23:
                // Uses the source's own left/top, width from attribute 0 and the height field, a
                // boolean from attribute 1, and the first three shorts of slot 3 as the remaining
                // three values.
                fillRect2(source.left, source.top, CityUtil.getAttr(0, source), source.height, CityUtil.getAttr(1, source) != 0, ((short[])source.slots[3])[0], ((short[])source.slots[3])[1], ((short[])source.slots[3])[2], target);
                return;
            case 98:
            case 166:
                {
                    short[] bounds = getBounds(source);
                    // Unlike kind 23, this draws at (0,0) relative to the target, sized by the
                    // width and height entries (indices 2 and 3) of the source's bounds, with the
                    // fixed values 222, 222, 220.
                    fillRect2((short)0, (short)0, bounds[2], bounds[3], true, 222, 222, 220, target);
                }
                return;
            case 33:
                {
                    Node grid = (Node)source.slots[5];
                    int level = CityUtil.getLevel(grid);
                    int size = getSize(grid);
                    // count is the side length of the square offset tables, and last indexes their
                    // outer row and column.
                    int count = countNodes((Node)source.slots[5]);
                    int last = count - 1;
                    int[][] offsetsX = (int[][])source.slots[6];
                    int[][] offsetsY = (int[][])source.slots[7];
                    // Example: level 10, size 3 and both slot-4 totals 0 give originX = 80 - 12 -
                    // 0 - 41 = 27 and originY = 20 + 24 - 0 - 141 = -97. Note that originX
                    // subtracts getTotalHeight and originY subtracts getTotalWidth.
                    int originX = 8 * level - 4 * size - getTotalHeight((Node)source.slots[4]) - 41;
                    int originY = 2 * level + size * 8 - getTotalWidth((Node)source.slots[4]) - 141;
                    int fillTile;
                    // A zero low byte of grid.height selects 23, which here only means "no fill":
                    // the inner loop below is skipped for it.
                    if ((byte)grid.height == 0) {
                        fillTile = 23;
                    } else if (CityUtil.isOpen(grid)) {
                        fillTile = 20;
                    } else {
                        fillTile = 21;
                    }
                    Pen pen = (Pen)source.slots[3];
                    int edgeTile = 0;
                    int empty;
                    if ((byte)grid.height == 0) {
                        empty = 1;
                    } else {
                        empty = 0;
                    }
                    // Border tiles use the four consecutive set indices starting at edgeTile: 0..3
                    // for an empty grid, 12..15 beside fill 21, and 4..7 beside fill 20.
                    if (empty == 0) {
                        if (fillTile == 21) {
                            edgeTile = 12;
                        } else {
                            edgeTile = 4;
                        }
                    }
                    // Border tiles on all four sides, then the inner fill unless the grid is empty.
                    for (int row = 0; row < count; row++) {
                        // Positions are truncated to short before drawing; the four calls place
                        // one tile on each edge of the square per iteration.
                        CityUtil.drawTileSet(edgeTile, target, (short)(originX + offsetsX[row][last]), (short)(originY + offsetsY[row][last]), (short)0, (short)0, false, false, (AppMidlet)pen);
                        CityUtil.drawTileSet(edgeTile + 1, target, (short)(originX + offsetsX[last][row]), (short)(originY + offsetsY[last][row]), (short)0, (short)0, false, false, (AppMidlet)pen);
                        CityUtil.drawTileSet(edgeTile + 2, target, (short)(originX + offsetsX[row][0]), (short)(originY + offsetsY[row][0]), (short)0, (short)0, false, false, (AppMidlet)pen);
                        CityUtil.drawTileSet(edgeTile + 3, target, (short)(originX + offsetsX[0][row]), (short)(originY + offsetsY[0][row]), (short)0, (short)0, false, false, (AppMidlet)pen);
                        // Within one iteration the fill row is drawn after that row's border
                        // tiles, so its first and last cells are painted over the border tiles at
                        // [row][0] and [row][last].
                        if (fillTile != 23) {
                            for (int col = 0; col < count; col++) {
                                CityUtil.drawTileSet(fillTile, target, (short)(originX + offsetsX[row][col]), (short)(originY + offsetsY[row][col]), (short)0, (short)0, false, false, (AppMidlet)pen);
                            }
                        }
                    }
                }
                return;
            case 168:
                {
                    // getBounds is called twice here; both reads use the same source.
                    short height = getBounds(source)[3];
                    short width = getBounds(source)[2];
                    // Three nested rectangles: for a 100x40 bounds the calls draw 100x40 at (0,0),
                    // 94x34 at (3,3), then 92x28 at (4,5), leaving 1 px at left and right, 2 px on
                    // top and 4 px at the bottom of the middle rectangle.
                    fillRect2((short)0, (short)0, width, height, true, 222, 222, 220, target);
                    int innerWidth = width - 6;
                    int innerHeight = height - 6;
                    fillRect2((short)3, (short)3, (short)innerWidth, (short)innerHeight, true, 85, 143, 227, target);
                    fillRect2((short)4, (short)5, (short)(innerWidth - 2), (short)(innerHeight - 6), true, 141, 191, 242, target);
                }
                return;
            case 169:
                {
                    short[] bounds = getBounds(source);
                    short width = bounds[2];
                    int innerHeight = bounds[3] - 6;
                    int innerWidth = width - 6;
                    // Same insets as kind 168 but without the full-size background; for 100x40
                    // bounds this draws 94x34 at (3,3) and 92x32 at (4,4), a 1 px margin on every
                    // side.
                    fillRect2((short)3, (short)3, (short)innerWidth, (short)innerHeight, true, 77, 137, 225, target);
                    fillRect2((short)4, (short)4, (short)(innerWidth - 2), (short)(innerHeight - 2), true, 104, 160, 237, target);
                }
                return;
            case 29:
                {
                    // Offsets from slot 5 are added to the area corners so the tile lookups below
                    // work in the same space as indexAt and computeOffset.
                    int baseX = getTotalHeight((Node)source.slots[5]);
                    int baseY = getTotalWidth((Node)source.slots[5]);
                    Node area = (Node)source.slots[9];
                    short x0 = getCount(area);
                    short y0 = getMode(area);
                    short x1 = getEndIndex(area);
                    short y1 = CityUtil.getSpan(area);
                    // The area rectangle is filled first, so every tile drawn afterwards lies on
                    // top of it.
                    fillRect2(x0, y0, CityUtil.getWidthOf(area), CityUtil.getHeightOf(area), true, 124, 138, 77, target);
                    // Each corner is converted to a column or row index and widened by one tile
                    // (minus one at the start, plus one at the end) so tiles partly crossing the
                    // edge are still drawn.
                    int startCol = CityUtil.indexAt(baseX + x0, baseY + y0, source) - 1;
                    int startRow = computeOffset(baseX + x1, baseY + y0, source) - 1;
                    int endCol = CityUtil.indexAt(baseX + x1, baseY + y1, source) + 1;
                    int endRow = computeOffset(baseX + x0, baseY + y1, source) + 1;
                    // Columns are clamped to 0..95 and rows to 0..70 as exclusive upper bounds;
                    // for example startCol -1 becomes 0 and endCol 120 becomes 95. If from is not
                    // below to, neither pass draws anything.
                    int fromCol = startCol < 0 ? 0 : startCol;
                    int fromRow = startRow < 0 ? 0 : startRow;
                    int toCol = 95 > endCol ? endCol : 95;
                    int toRow = 70 > endRow ? endRow : 70;
                    // Reserved tiles are drawn in a first pass, all other tiles in a second.
                    int row = fromRow;
                    // Because the second pass runs after the first, non-reserved tiles are painted
                    // over reserved ones wherever they overlap.
                    while (row < toRow) {
                        for (int col = fromCol; col < toCol; col++) {
                            if (isReserved(getTile(col, row, (Node)source.slots[6]))) {
                                drawTile(target, col, row, baseX, baseY, source);
                            }
                        }
                        row++;
                    }
                    int row2 = fromRow;
                    while (row2 < toRow) {
                        for (int col = fromCol; col < toCol; col++) {
                            if (!isReserved(getTile(col, row2, (Node)source.slots[6]))) {
                                drawTile(target, col, row2, baseX, baseY, source);
                            }
                        }
                        row2++;
                    }
                }
                return;
            case 63:
                {
                    // Nothing, not even drawDefault, is drawn while CityUtil.isReady reports
                    // false.
                    if (!CityUtil.isReady(source)) {
                        return;
                    }
                    Node context = CityUtil.toChild(CityUtil.pickNode(getCurrentContext()));
                    short viewHeight = CityUtil.getHeightOf((Node)source.slots[17]);
                    // The stored attribute 8 is compared with the current view height and then
                    // overwritten, so a height change forces a full redraw only once.
                    boolean heightChanged = viewHeight != CityUtil.getAttr(8, source);
                    setShortValue(8, viewHeight, source);
                    // Attribute 5 and the context flag are both cleared right after being read, so
                    // each of them also triggers only one full redraw.
                    boolean redrawAll = CityUtil.getAttr(5, source) != 0 || context.flag != 0 || heightChanged;
                    setShortValue(5, (short)0, source);
                    context.flag = 0;
                    Node mapView = (Node)source.slots[9];
                    Node grid = (Node)mapView.slots[5];
                    int level = CityUtil.getLevel(grid);
                    int size = getSize(grid);
                    int last = countNodes((Node)mapView.slots[5]) - 1;
                    int[][] offsetsX = (int[][])mapView.slots[6];
                    int[][] offsetsY = (int[][])mapView.slots[7];
                    // Same origin formula as kind 33, applied to the map view held in slot 9 with
                    // its own grid and slot-4 totals.
                    int originX = 8 * level - 4 * size - getTotalHeight((Node)mapView.slots[4]) - 41;
                    int originY = size * 8 + 2 * level - getTotalWidth((Node)mapView.slots[4]) - 141;
                    AppMidlet pen = (AppMidlet)(Pen)mapView.slots[3];
                    // The dirty rectangle spans the grid's extreme cells: left from cell
                    // [last][0], top from [last][last], right edge from [0][last] plus the pen's
                    // width and height at index 0, bottom from [0][0] plus offset and span at
                    // index 3.
                    short rectX = (short)(originX + offsetsX[last][0] + getWidthAt(2, pen));
                    short rectY = (short)(originY + offsetsY[last][last] + CityUtil.offsetAt(1, pen));
                    short[] dirty = copyQuad(CityUtil.makeRect(rectX, rectY, (short)(originX + offsetsX[0][last] + getWidthAt(0, pen) + getHeightAt(0, pen) - rectX), (short)(originY + offsetsY[0][0] + CityUtil.offsetAt(3, pen) + CityUtil.spanAt(3, pen) - rectY)));
                    Node linked = CityUtil.findLinked((Node)source.slots[9]);
                    if (linked != null) {
                        // Grow the dirty rectangle to also cover the linked sprite.
                        Node layer = (Node)source.slots[8];
                        int layerX = getTotalHeight((Node)layer.slots[4]);
                        int layerY = getTotalWidth((Node)layer.slots[4]);
                        int isoX = CityUtil.getIsoX(linked);
                        int group = getGroupId(linked);
                        // Example: isoX 5 and group 2 give screenX = 40 - 8 = 32 and a vertical
                        // term of 10 + 16 = 26, before the layer totals and the -41 and -141
                        // shifts are applied.
                        int screenX = 8 * isoX - 4 * group;
                        Node sprites = (Node)layer.slots[3];
                        short spriteIndex = getWidth(linked);
                        // getWidth of the linked node is used as an index into the sprite array
                        // held in slot 1 of the sprites node.
                        AppMidlet sprite = ((AppMidlet[])sprites.slots[1])[spriteIndex];
                        short[] spriteRect = copyQuad(CityUtil.makeRect((short)(getWidthAt(0, sprite) + (screenX - layerX - 41)), (short)(isoX * 2 + 8 * group - layerY - 141 + CityUtil.offsetAt(0, sprite)), getHeightAt(0, sprite), CityUtil.spanAt(0, sprite)));
                        short dirtyX = dirty[0];
                        short dirtyY = dirty[1];
                        short dirtyWidth = dirty[2];
                        short dirtyHeight = dirty[3];
                        short spriteX = spriteRect[0];
                        short spriteY = spriteRect[1];
                        short spriteWidth = spriteRect[2];
                        short spriteHeight = spriteRect[3];
                        // Bounding union: dirty (10,20,30,40) and sprite (25,5,30,10) give x 10, y
                        // 5, right max(40,55) = 55 so width 45, bottom max(60,15) = 60 so height
                        // 55.
                        short unionX = dirtyX < spriteX ? dirtyX : spriteX;
                        short unionY = dirtyY < spriteY ? dirtyY : spriteY;
                        short dirtyRight = (short)(dirtyX + dirtyWidth);
                        short spriteRight = (short)(spriteX + spriteWidth);
                        short unionWidth = (short)((dirtyRight > spriteRight ? dirtyRight : spriteRight) - unionX);
                        short dirtyBottom = (short)(dirtyY + dirtyHeight);
                        short spriteBottom = (short)(spriteY + spriteHeight);
                        short unionBottom = dirtyBottom > spriteBottom ? dirtyBottom : spriteBottom;
                        // dirty is passed as the second argument, and it is dirty that the
                        // following steps read.
                        CityUtil.mergeRects(CityUtil.makeRect(unionX, unionY, unionWidth, (short)(unionBottom - unionY)), dirty);
                    }
                    short[] dirtyCopy = copyQuad(dirty);
                    // The view's bounds are captured before any clipping so they can be put back
                    // after the children are drawn.
                    short[] savedBounds = copyQuad(getBounds((Node)source.slots[17]));
                    if (!redrawAll) {
                        // Clip the view to the union of the current and previous dirty rectangles.
                        Node view = (Node)source.slots[17];
                        short[] lastDirty = (short[])source.slots[18];
                        short newX = dirtyCopy[0];
                        short newY = dirtyCopy[1];
                        short newWidth = dirtyCopy[2];
                        short newHeight = dirtyCopy[3];
                        short oldX = lastDirty[0];
                        short oldY = lastDirty[1];
                        short oldWidth = lastDirty[2];
                        short oldHeight = lastDirty[3];
                        Node bounded = (Node)source.slots[17];
                        short boundsX = getCount(bounded);
                        short boundsY = getMode(bounded);
                        short boundsWidth = CityUtil.getWidthOf(bounded);
                        short boundsHeight = CityUtil.getHeightOf(bounded);
                        // Example: new (10,10,20,20) and previous (50,10,10,10) unite to x 10..60,
                        // y 10..30; against bounds (0,0,40,100) the clip becomes (10,10,30,20).
                        short unionX = newX < oldX ? newX : oldX;
                        short unionY = newY < oldY ? newY : oldY;
                        short newRight = (short)(newX + newWidth);
                        short oldRight = (short)(oldX + oldWidth);
                        short unionWidth = (short)((newRight > oldRight ? newRight : oldRight) - unionX);
                        short newBottom = (short)(newY + newHeight);
                        short oldBottom = (short)(oldY + oldHeight);
                        short unionBottom = newBottom > oldBottom ? newBottom : oldBottom;
                        int boundsRight = boundsX + boundsWidth;
                        int clipRight = unionX + unionWidth;
                        int boundsBottom = boundsY + boundsHeight;
                        // The short cast and subtraction cancel out, so clipBottom starts as
                        // unionBottom.
                        int clipBottom = unionY + (short)(unionBottom - unionY);
                        short clipX = boundsX > unionX ? boundsX : unionX;
                        short clipY = boundsY > unionY ? boundsY : unionY;
                        if (boundsRight < clipRight) {
                            clipRight = boundsRight;
                        }
                        if (boundsBottom < clipBottom) {
                            clipBottom = boundsBottom;
                        }
                        short clipWidth = (short)(clipRight - clipX);
                        short clipHeight = (short)(clipBottom - clipY);
                        short[] clip;
                        // When the union lies wholly outside the view bounds, width or height
                        // comes out zero or negative and the full view bounds are used instead.
                        if (clipWidth > 0 && clipHeight > 0) {
                            clip = CityUtil.makeRect(clipX, clipY, clipWidth, clipHeight);
                        } else {
                            clip = CityUtil.makeRect(boundsX, boundsY, boundsWidth, boundsHeight);
                        }
                        applyBounds(clip, view);
                    }
                    // This frame's dirty rectangle is stored in slot 18, so the next call unites
                    // its own rectangle with this one.
                    CityUtil.mergeRects(dirtyCopy, (short[])source.slots[18]);
                    Node view = (Node)source.slots[17];
                    // The target's rectangle is set from the view (possibly just clipped) before
                    // layout and the child draws.
                    setRect(getCount(view), getMode(view), CityUtil.getWidthOf(view), CityUtil.getHeightOf(view), target);
                    layoutNode(target);
                    // Slots 10, 8 and 9 are drawn in that order, so later ones paint over earlier
                    // ones.
                    dispatchDraw(target, (Node)source.slots[10]);
                    dispatchDraw(target, (Node)source.slots[8]);
                    dispatchDraw(target, (Node)source.slots[9]);
                    Node selected = CityUtil.findLinked((Node)source.slots[9]);
                    if (selected != null) {
                        CityUtil.linkChildren(target, selected, (Node)source.slots[8]);
                    }
                    // After the children the target's rectangle goes back to the fixed 128x143
                    // area.
                    setRect((short)0, (short)0, (short)128, (short)143, target);
                    if (!redrawAll) {
                        // Restoration is needed only when the view was clipped, which happens only
                        // in the not-redrawAll path.
                        applyBounds(savedBounds, (Node)source.slots[17]);
                    }
                    // The default drawing for the source runs last, on top of everything this case
                    // drew.
                    drawDefault(target, source);
                }
                return;
            case 66:
                {
                    Node text = (Node)source.slots[4];
                    StateBlock font = (StateBlock)source.slots[3];
                    // Empty text or a missing font draws nothing.
                    if (isEmpty(text)) {
                        return;
                    }
                    if (font == null) {
                        return;
                    }
                    // The multi-line path needs attribute 1 set and more than one line counted in
                    // attribute 4; otherwise the single-line path below runs.
                    if (CityUtil.getAttr(1, source) != 0 && CityUtil.getAttr(4, source) > 1) {
                        // Multi-line text: draw only the lines that fall inside the target's clip.
                        short[] lineStarts = (short[])source.slots[5];
                        short lineCount = CityUtil.getAttr(4, source);
                        short x = source.left;
                        short y = source.top;
                        short width = CityUtil.getAttr(0, source);
                        short height = source.height;
                        short firstLine = CityUtil.getAttr(3, source);
                        byte align = (byte)CityUtil.getAttr(2, source);
                        short[] lineWidths = (short[])source.slots[6];
                        if (font == null) {
                            return;
                        }
                        int rowHeight = getRowHeight(font);
                        int firstRowHeight = rowHeight;
                        // font.flags is added as the gap between lines, so each line advances by
                        // rowHeight plus that gap.
                        int lineStep = rowHeight + font.flags;
                        short screenX = (short)(x + CityUtil.getAttr(1, target));
                        short scrollY = CityUtil.getAttr(2, target);
                        short screenY = (short)(y + scrollY);
                        boolean fitsHorizontally = screenX >= target.left && (short)(screenX + width - 1) <= (short)(target.left + CityUtil.getAttr(0, target) - 1);
                        short clipTop = target.top;
                        short clipBottom = (short)(target.top + target.height - 1);
                        short textBottom = (short)(screenY + height - 1);
                        int hiddenAbove = clipTop - screenY;
                        int startLine = firstLine;
                        int visibleTop = screenY;
                        // Example: rowHeight 10 and gap 2 give lineStep 12; lines start at 0, 12,
                        // 24. With 30 px hidden, startLine = firstLine + 1 + 20 / 12 = firstLine +
                        // 2, the line starting at 24 and still partly visible.
                        if (hiddenAbove > 0) {
                            visibleTop = screenY + hiddenAbove;
                            if (hiddenAbove > rowHeight) {
                                startLine = firstLine + 1 + (hiddenAbove - rowHeight) / lineStep;
                                firstRowHeight = lineStep;
                            }
                        }
                        // Returns when the clip starts below the last line.
                        if (startLine > lineCount - 1) {
                            return;
                        }
                        short visibleBottom = textBottom > clipBottom ? clipBottom : textBottom;
                        int skipped = (startLine - firstLine) * lineStep;
                        // drawY subtracts the target's scroll again, so it equals y plus skipped
                        // pixels: drawing happens in the source's coordinates.
                        short drawY = (short)(screenY - CityUtil.getAttr(2, target) + skipped);
                        int minY = visibleTop - scrollY;
                        int maxY = visibleBottom - scrollY;
                        int line = startLine;
                        int rowTop = y + skipped;
                        int rowBottom = rowTop + firstRowHeight;
                        while (true) {
                            // The flag is 1 for a row only if the text fits horizontally and the
                            // whole row lies between the visible top and bottom; partly clipped
                            // rows are drawn with flag 0.
                            boolean inside = fitsHorizontally && rowTop >= minY && rowBottom - 1 <= maxY;
                            target.flag = (short)(inside ? 1 : 0);
                            // A line's length is the difference of consecutive start offsets, so
                            // lineStarts needs lineCount + 1 entries.
                            int length = lineStarts[line + 1] - lineStarts[line];
                            drawSpan(target, text, (short)(x + CityUtil.scaleValue(align, width, lineWidths[line])), drawY, lineStarts[line], length, font);
                            drawY += lineStep;
                            line++;
                            rowTop = rowBottom;
                            rowBottom += lineStep;
                            // The loop stops after the last line or once the next row would start
                            // below the visible bottom.
                            if (line < lineCount && rowTop <= maxY) {
                                continue;
                            }
                            break;
                        }
                        target.flag = 0;
                        return;
                    }
                    short x = source.left;
                    short y = source.top;
                    short width = CityUtil.getAttr(0, source);
                    short height = source.height;
                    byte align = (byte)CityUtil.getAttr(2, source);
                    // length counts the bytes of the text's byte array in slot 0.
                    int length = CityUtil.countBytes((byte[])((Node)source.slots[4]).slots[0]);
                    short lineWidth = ((short[])source.slots[6])[0];
                    // A text whose first byte is 0 draws nothing.
                    if (((byte[])text.slots[0])[0] == 0) {
                        return;
                    }
                    short screenX = (short)(x + CityUtil.getAttr(1, target));
                    short screenY = (short)(y + CityUtil.getAttr(2, target));
                    short clipX = target.left;
                    short clipY = target.top;
                    short clipWidth = CityUtil.getAttr(0, target);
                    short clipHeight = target.height;
                    // The flag is set only while the text lies wholly inside the clip.
                    if (screenX >= clipX && screenY >= clipY && (short)(screenX + width - 1) <= (short)(clipX + clipWidth - 1) && (short)(screenY + height - 1) <= (short)(clipY + clipHeight - 1)) {
                        target.flag = 1;
                    } else {
                        boolean overlaps;
                        // Edges are compared inclusively; for clip (0,0,128,143) and text at
                        // screen (120,10) sized 20x10 the text is not wholly inside (139 > 127)
                        // but overlaps, so it is drawn with the flag left at 0.
                        if (screenX + width >= clipX && screenY + height >= clipY && clipX + clipWidth >= screenX && clipY + clipHeight >= screenY) {
                            overlaps = true;
                        } else {
                            overlaps = false;
                        }
                        if (!overlaps) {
                            return;
                        }
                    }
                    // x is shifted by CityUtil.scaleValue using the alignment, the box width and
                    // the measured line width; y is the unscrolled source top, as in the
                    // multi-line path.
                    drawSpan(target, text, (short)(x + CityUtil.scaleValue(align, width, lineWidth)), y, 0, length, font);
                    target.flag = 0;
                }
                return;
            case 79:
                {
                    Record image = (Record)source.slots[3];
                    // A node with no image in slot 3 draws nothing.
                    if (image == null) {
                        return;
                    }
                    // With attributes 1 and 2 both zero the image is drawn once into the source's
                    // rectangle; otherwise drawTiles gets the image's x and y twice, zero offsets,
                    // and the source's position and size.
                    if (CityUtil.getAttr(1, source) == 0 && CityUtil.getAttr(2, source) == 0) {
                        drawRecord(image, getCount(source), getMode(source), (short)0, (short)0, CityUtil.getWidthOf(source), CityUtil.getHeightOf(source), target);
                    } else {
                        drawTiles(image, image.x, image.y, (short)0, (short)0, (short)0, (short)0, image.x, image.y, source.left, source.top, CityUtil.getAttr(0, source), source.height, target);
                    }
                }
                return;
            case 93:
                {
                    // A missing pen in slot 5 skips drawing entirely.
                    if ((Pen)source.slots[5] == null) {
                        return;
                    }
                    AppMidlet pen = (AppMidlet)(Pen)source.slots[5];
                    // The tile index is the first int of slot 4; attributes 1 and 2 become the two
                    // boolean arguments.
                    CityUtil.drawTileSet(((int[])source.slots[4])[0], target, source.left, source.top, CityUtil.getAttr(0, source), source.height, CityUtil.getAttr(1, source) != 0, CityUtil.getAttr(2, source) != 0, pen);
                }
                return;
            case 96:
                {
                    Node owner = (Node)source.slots[5];
                    // The children form a list linked through slot 0, starting from slot 0 of the
                    // owner's slot-6 node, and the walk ends at the first null.
                    Node child = (Node)((Node)owner.slots[6]).slots[0];
                    Node skipped = CityUtil.findLinked(getNextSibling(owner));
                    while (child != null) {
                        // The node that CityUtil.findLinked returns for the owner's next sibling
                        // is left out; every other child is handed to CityUtil.linkChildren with
                        // this source.
                        if (child != skipped) {
                            CityUtil.linkChildren(target, child, source);
                        }
                        child = (Node)child.slots[0];
                    }
                }
                return;
            default:
                // Kinds without a case here use drawDefault alone.
                drawDefault(target, source);
                return;
        }
    }
}
