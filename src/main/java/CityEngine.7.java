// Draws nodes according to their type.
public final class CityEngine {

    // Draws a node according to its type; other types go to clipAndDraw.
    public static void renderByType(Node ctx, Node node) {
        // Each case reads node.data slots and short fields whose meaning depends on the type, so a
        // slot index in one case says nothing about the same index in another.
        switch (node.type) {

            case 0x60: {
                // type 96 — text, on one line or on several
                Node fontNode = (Node) node.data[4];
                // data[4] holds the text node and data[3] the font. When the text node is not
                // empty and the font is null, the case leaves the switch before ctx.state is
                // touched.
                BitmapFont fontObj = (BitmapFont)node.data[3];

                if (!Gfx.isEmptyNode(fontNode)) {
                    if (fontObj == null) break;

                    // The multi-line path runs only when short 1 is nonzero and short 4 (the line
                    // count) is above 1. Otherwise the text is drawn as one line.
                    if (getShortAt(1, node) != 0 && getShortAt(4, node) > 1) {
                        // Multi-line
                        short[] lineOffsets = (short[])node.data[5];
                        // lineOffsets must hold lineCount + 1 entries, because the loop reads
                        // lineOffsets[li + 1] for li up to lineCount - 1.
                        short lineCount = getShortAt(4, node);
                        short ox = node.x, oy = node.y;
                        short maxW = getShortAt(0, node), maxH = node.height;
                        short startLine = getShortAt(3, node);
                        // align is cut to a byte and passed to interpolate together with the box
                        // width and each line's pixel width, which gives that line's x offset
                        // inside the box.
                        byte align = (byte)getShortAt(2, node);
                        short[] linePixWidths = (short[])node.data[6];

                        if (fontObj == null) break;
                        // Example: lineH 10 with lineSpacing 2 gives lineStride 12, so each line
                        // after the first starts 12 pixels below the one before.
                        int lineH = getLgIndex(fontObj);
                        int firstLineH = lineH;
                        int lineStride = lineH + fontObj.lineSpacing;

                        // ctx shorts 1 and 2 are offsets added to the node's position. Culling
                        // compares the offset position, but drawing later goes back to the
                        // unoffset origin.
                        short startX = (short)(ox + getShortAt(1, ctx));
                        short scrollY = getShortAt(2, ctx);
                        short baseY = (short)(oy + scrollY);

                        // Culling
                        boolean horizVisible = startX >= ctx.x && (short)(startX + maxW - 1) <= (short)(ctx.x + getShortAt(0, ctx) - 1);
                        // Bottom edges are inclusive, which is why each one subtracts 1 from start
                        // plus size.
                        short clipTop = ctx.y;
                        short clipBot = (short)(ctx.y + ctx.height - 1);
                        short drawBot = (short)(baseY + maxH - 1);

                        // skip the lines hidden above the clip area
                        int hiddenAbove = clipTop - baseY;
                        int initStartLine = startLine;
                        int initBaseY = baseY;
                        // Example: clipTop 50, baseY 20, startLine 0, lineH 10 and stride 12 give
                        // hiddenAbove 30 and initBaseY 50. Since 30 > 10, initStartLine = 0 + 1 +
                        // 20 / 12 = 2 by integer division, and firstLineH becomes 12.
                        if (hiddenAbove > 0) {
                            initBaseY = baseY + hiddenAbove;
                            if (hiddenAbove > lineH) {
                                initStartLine = startLine + 1 + (hiddenAbove - lineH) / lineStride;
                                firstLineH = lineStride;
                            }
                        }
                        // If every line is hidden above the clip, nothing is drawn. This exits
                        // before ctx.state is changed.
                        if (initStartLine > lineCount - 1) break;
                        // drawBot is clamped to the clip bottom so that the loop stops at the
                        // visible edge.
                        if (drawBot > clipBot) drawBot = clipBot;

                        // In the example above, two skipped lines give skipPixels 24.
                        int skipPixels = (initStartLine - startLine) * lineStride;
                        // baseY minus the same ctx short equals oy, so lineY is oy + skipPixels,
                        // an unoffset coordinate like the x that is passed to drawText.
                        short lineY = (short)(baseY - getShortAt(2, ctx) + skipPixels);
                        // The clip range is moved back into unoffset coordinates so it can be
                        // compared with curLineStart, which is built from oy.
                        int renderTop = initBaseY - scrollY;
                        int renderBot = drawBot - scrollY;
                        int li = initStartLine;
                        int curLineStart = oy + skipPixels;
                        int nextLineStart = curLineStart + firstLineH;

                        do {
                            // A line counts as visible only if it lies wholly inside the vertical
                            // range and the whole box fits horizontally. ctx.state carries that 1
                            // or 0 to drawText, and the line is drawn either way.
                            boolean visible = horizVisible && curLineStart >= renderTop && nextLineStart - 1 <= renderBot;
                            ctx.state = (short)(visible ? 1 : 0);

                            // The length is the distance between consecutive offsets. Example:
                            // offsets 0, 12 and 20 give lines of 12 and 8.
                            int lineLen = lineOffsets[li + 1] - lineOffsets[li];
                            drawText(ctx, fontNode, (short)(ox + interpolate(align, maxW, linePixWidths[li])), lineY, lineOffsets[li], lineLen, fontObj);

                            lineY += lineStride;
                            li++;
                            curLineStart = nextLineStart;
                            nextLineStart += lineStride;
                        } while (li < lineCount && curLineStart <= renderBot);
                        // The state is reset so that later draws do not inherit the last line's
                        // flag.
                        ctx.state = 0;
                    } else {
                        // Single line
                        short ox = node.x, oy = node.y;
                        short w = getShortAt(0, node), h = node.height;
                        byte align = (byte)getShortAt(2, node);
                        // strLen is measured from the byte array in data[0] of the text node.
                        int strLen = Gfx.length((byte[])((Node)node.data[4]).data[0]);
                        // curY is the first entry of the same data[6] array the multi-line path
                        // indexes per line, and here it is passed to interpolate as the width
                        // argument.
                        short curY = ((short[])node.data[6])[0];

                        // A first byte of 0 stops the single-line draw.
                        if (((byte[])((Node)node.data[4]).data[0])[0] == 0) break;

                        short x = (short)(ox + getShortAt(1, ctx));
                        short y = (short)(oy + getShortAt(2, ctx));
                        short cb = ctx.x, ct = ctx.y, cw = getShortAt(0, ctx), ch = ctx.height;

                        // A node wholly inside the clip sets state 1. Otherwise the inclusive
                        // overlap test below decides, and a node that only touches the clip edge
                        // still counts as overlapping.
                        if (x >= cb && y >= ct && (short)(x + w - 1) <= (short)(cb + cw - 1) && (short)(y + h - 1) <= (short)(ct + ch - 1)) {
                            ctx.state = 1;
                        } else {
                            boolean vis = (x + w >= cb && y + h >= ct && cb + cw >= x && ct + ch >= y);
                            // A node with no overlap leaves the switch, and ctx.state is left as
                            // it was.
                            if (!vis) break;
                        }

                        // As in the multi-line path, drawing uses oy and an ox-based x rather than
                        // the offset x and y used for culling.
                        drawText(ctx, (Node)node.data[4], (short)(ox + interpolate(align, w, curY)), oy, 0, strLen, fontObj);
                        // This resets ctx.state after a fully inside node set it to 1.
                        ctx.state = 0;
                    }
                }
                break;
            }

            case 0x80: {
                // type 128 — tiles in view, drawn in two passes
                int texOffY = Gfx.getHeightSum((Node)node.data[5]);
                int texOffX = Gfx.getWidthSum((Node)node.data[5]);
                Node texPad = (Node)node.data[9];
                // The four shorts of data[9] bound the area whose tiles are drawn.
                short lb = Gfx.getHeadShort(texPad);
                short rb = Gfx.getShortC(texPad);
                short rt = Gfx.getRight(texPad);
                short bb = Gfx.getBottom(texPad);
                // Each bound is widened by one tile, lower bounds by -1 and upper bounds by +1, so
                // partly visible edge tiles are included.
                int clipL = Gfx.scaleValue(texOffY + lb, texOffX + rb, node) - 1;
                int clipR = toTileRow(texOffY + rt, texOffX + rb, node) - 1;
                int clipRR = Gfx.scaleValue(texOffY + rt, texOffX + bb, node) + 1;
                int clipTT = toTileRow(texOffY + lb, texOffX + bb, node) + 1;
                // Lower bounds are clamped to 0 and upper bounds to 95 and 70. Because the loops
                // stop before the upper bound, the highest indices reached are 94 and 69.
                if (clipL < 0) clipL = 0;
                if (clipR < 0) clipR = 0;
                if (95 < clipRR) clipRR = 95;
                if (70 < clipTT) clipTT = 70;

                // The first pass draws only cells for which isOutOfRange is true, and the second
                // pass draws the rest. Each cell in range is therefore drawn once, the first group
                // before the second.
                for (int tt = clipR; tt < clipTT; tt++) {
                    for (int tl = clipL; tl < clipRR; tl++) {
                        boolean nz = Gfx.isOutOfRange(Gfx.getCellType(tl, tt, (Node)node.data[6]));
                        if (nz) drawGlyph(ctx, tl, tt, texOffY, texOffX, node);
                    }
                }
                for (int tt = clipR; tt < clipTT; tt++) {
                    for (int tl = clipL; tl < clipRR; tl++) {
                        boolean z = !Gfx.isOutOfRange(Gfx.getCellType(tl, tt, (Node)node.data[6]));
                        if (z) drawGlyph(ctx, tl, tt, texOffY, texOffX, node);
                    }
                }
                break;
            }

            case 0x57: {
                // type 87
                Gfx.layoutCell(ctx, 9, 0, 14, 3, getShortAt(8, node), false, true, node);
                Gfx.layoutCell(ctx, 11, getShortAt(9, node), 14, 3, getShortAt(8, node), false, true, node);
                placeAt(ctx, 14, 0, 0, node);
                placeAt(ctx, 18, getShortAt(10, node), 0, node);
                Gfx.layoutCell(ctx, 16, 12, 0, getShortAt(11, node), 3, true, false, node);

                placeAt(ctx, 20, 0, 7, node);
                placeAt(ctx, 22, getShortAt(7, node), 7, node);
                placeAt(ctx, 3, 0, getShortAt(3, node), node);
                placeAt(ctx, 7, getShortAt(4, node), getShortAt(3, node), node);
                Gfx.layoutCell(ctx, 5, 12, getShortAt(6, node), getShortAt(5, node), 3, true, false, node);
                break;
            }
            case 0x40: {
                // type 64
                drawBorder((short) 12, (short) 14, getShortAt(12, node), getShortAt(10, node), true, 0x6b, 0xa2, 0xef, ctx);

                Gfx.layoutCell(ctx, 10, 0, 14, 12, getShortAt(8, node), false, true, node);
                Gfx.layoutCell(ctx, 12, getShortAt(9, node), 14, 12, getShortAt(8, node), false, true, node);
                placeAt(ctx, 15, 0, 0, node);

                placeAt(ctx, 19, getShortAt(11, node), 0, node);

                Gfx.layoutCell(ctx, 17, 12, 0, getShortAt(12, node), 14, true, false, node);
                placeAt(ctx, 21, 0, 7, node);
                placeAt(ctx, 23, getShortAt(7, node), 7, node);
                placeAt(ctx, 4, 0, getShortAt(3, node), node);
                placeAt(ctx, 8, getShortAt(4, node), getShortAt(3, node), node);

                Gfx.layoutCell(ctx, 6, 12, getShortAt(6, node), getShortAt(5, node), 20, true, false, node);
                break;
            }

            case 0x61: {
                // type 97
                placeAt(ctx, 0, 0, 0, node);
                Gfx.layoutCell(ctx, 1, 4, 0, getShortAt(3, node), 18, true, false, node);
                placeAt(ctx, 2, getShortAt(4, node), 0, node);
                break;
            }

            case 0x84: {
                // type 132 — grid edges, and its cells unless the grid is off
                Node model = (Node)node.data[6];
                int cx = getLinkedValue(model);
                int cy = Gfx.getSlotCount(model);
                int count = Gfx.computeSize((Node)node.data[6]);
                // ni is the last grid index. When count is 0 the loop never runs, so ta and tb are
                // not read.
                int ni = count - 1;
                int[][] ta = (int[][])node.data[7];
                int[][] tb = (int[][])node.data[8];
                // Example: cx 1, cy 2 and both sums 0 give bx = 8 - 8 - 41 = -41 and by = 2 + 16 -
                // 141 = -123.
                int bx = cx * 8 - cy * 4 - Gfx.getHeightSum((Node)node.data[5]) - 41;
                int by = cx * 2 + cy * 8 - Gfx.getWidthSum((Node)node.data[5]) - 141;

                // A model height byte of 0 selects 0x17, which suppresses the cell pass below.
                // Otherwise tryFind chooses frame 0x14 or 0x15.
                int hlType = (byte)model.height == 0 ? 0x17 : (Gfx.tryFind(model) ? 0x14 : 0x15);
                Resource ln = (Resource)node.data[4];
                int bo = (byte)model.height == 0 ? 1 : 0;
                // hc is the first of the four edge frames. Example: a nonzero height with tryFind
                // false gives hlType 0x15 and hc 12, and a nonzero short 1 raises hc to 16, so the
                // edges use frames 16 to 19.
                int hc = bo != 0 ? 0 : (hlType == 0x15 ? 12 : 4);
                if (bo == 0 && getShortAt(1, node) != 0) hc += 4;
                int e;

                // For each e, four edge frames are drawn: at row e in the last column, at column e
                // in the last row, in column 0, and in row 0. The cells of row e are drawn after
                // them.
                for (e = 0; e < count; e++) {
                    drawFrame(hc, ctx,
                            (short)(bx + ta[e][ni]), (short)(by + tb[e][ni]),
                            (short)0, (short)0, false, false, (SpriteSet) ln);
                    drawFrame(hc + 1, ctx,
                            (short)(bx + ta[ni][e]), (short)(by + tb[ni][e]),
                            (short)0, (short)0, false, false, (SpriteSet) ln);
                    drawFrame(hc + 2, ctx,
                            (short)(bx + ta[e][0]), (short)(by + tb[e][0]),
                            (short)0, (short)0, false, false, (SpriteSet) ln);
                    drawFrame(hc + 3, ctx,
                            (short)(bx + ta[0][e]), (short)(by + tb[0][e]),
                            (short)0, (short)0, false, false, (SpriteSet) ln);

                    if (hlType != 0x17) {
                        for (int ee = 0; ee < count; ee++) {
                            drawFrame(hlType, ctx,
                                    (short)(bx + ta[e][ee]), (short)(by + tb[e][ee]),
                                    (short)0, (short)0, false, false, (SpriteSet) ln);
                        }
                    }
                }
                break;
            }

            case 0x98: {
                // type 152 — view with a redraw area
                if (!isComplete(node)) break;

                Node parent = Gfx.getLeft(Gfx.getParent(getRoot2()));
                short targetAlpha = Gfx.getShortF((Node)node.data[17]);
                // The new value is compared with the stored short 8 before it is overwritten, so a
                // change is seen exactly once.
                boolean changed = targetAlpha != getShortAt(8, node);
                setShortArrayAt(8, targetAlpha, node);

                // everything is redrawn when flagged, when the parent is dirty or when the value changed
                boolean fullRedraw = getShortAt(5, node) != 0 || parent.state != 0 || changed;

                // The flag and the parent's state are cleared only after fullRedraw has read them,
                // so the next call redraws fully only when something new sets them.
                setShortArrayAt(5, (short)0, node);
                parent.state = 0;

                Node pl = (Node)node.data[9];
                Node ctr = (Node)pl.data[6];
                int cx = getLinkedValue(ctr);
                int cy = Gfx.getSlotCount(ctr);
                int nItems = Gfx.computeSize((Node)pl.data[6]) - 1;

                int[][] ta = (int[][])pl.data[7];
                int[][] tb = (int[][])pl.data[8];

                // This is the same base projection as type 132, applied to the data of the grid
                // node in data[9].
                int bx = cx * 8 - cy * 4 - Gfx.getHeightSum((Node)pl.data[5]) - 41;
                int by = cy * 8 + cx * 2 - Gfx.getWidthSum((Node)pl.data[5]) - 141;

                SpriteSet tiles = (SpriteSet) (Resource)pl.data[4];
                // The bounds run from corner cells of the tables, adjusted by tile fields. Width
                // and height are the far edge minus left and top.
                short left = (short)(bx + ta[nItems][0] + Gfx.getTileField4(2, tiles));
                short top = (short)(by + tb[nItems][nItems] + Gfx.getTileField5(1, tiles));
                short[] bounds = Gfx.copyBounds(Gfx.makeBounds(left, top,
                        (short)(bx + ta[0][nItems] + Gfx.getTileField4(0, tiles) + getShortFromTile(0, tiles) - left),
                        (short)(by + tb[0][0] + Gfx.getTileField5(3, tiles) + Gfx.getTileField3(3, tiles) - top)));

                Node selected = Gfx.getBaseChild((Node)node.data[9]);
                // Only a selected child whose kind code is 0 widens the bounds.
                if (selected != null && getKindCode(selected) == 0) {
                    // grow the bounds to cover the selected actor's sprite
                    Node layer = (Node)node.data[8];
                    int scrollX = Gfx.getHeightSum((Node)layer.data[4]);
                    int scrollY = Gfx.getWidthSum((Node)layer.data[4]);
                    int col = Gfx.getIntD(selected);
                    int row = Gfx.getIntF(selected);
                    int isoX = col * 8 - row * 4;
                    Node spriteHolder = (Node)layer.data[3];
                    short frame = Gfx.getTailShort(selected);
                    // The sprite is picked from the holder's SpriteSet array by the actor's frame.
                    SpriteSet sprite = ((SpriteSet[])spriteHolder.data[1])[frame];
                    short[] spriteBounds = Gfx.copyBounds(Gfx.makeBounds((short)(Gfx.getTileField4(0, sprite) + (isoX - scrollX - 41)),
                            (short)(col * 2 + row * 8 - scrollY - 141 + Gfx.getTileField5(0, sprite)),
                            getShortFromTile(0, sprite), Gfx.getTileField3(0, sprite)));
                    short x1 = bounds[0];
                    short y1 = bounds[1];
                    short w1 = bounds[2];
                    short h1 = bounds[3];
                    short x2 = spriteBounds[0];
                    short y2 = spriteBounds[1];
                    short w2 = spriteBounds[2];
                    short h2 = spriteBounds[3];
                    // This takes the union of the two rectangles: the smaller left and top, the
                    // larger right and bottom. Example: (0,0,10,10) and (5,5,10,10) give
                    // (0,0,15,15).
                    short minX = x2;
                    if (x1 < x2) minX = x1;
                    short minY = y2;
                    if (y1 < y2) minY = y1;
                    short right1 = (short)(x1 + w1);
                    short maxX = (short)(x2 + w2);
                    if (right1 > maxX) maxX = right1;
                    short width = (short)(maxX - minX);
                    short bottom1 = (short)(y1 + h1);
                    short maxY = (short)(y2 + h2);
                    if (bottom1 > maxY) maxY = bottom1;
                    copyInto(Gfx.makeBounds(minX, minY, width, (short)(maxY - minY)), bounds);
                }
                short[] drawBounds = Gfx.copyBounds(bounds);

                // The view's bounds are saved here because the partial path below replaces them
                // and they are restored after drawing.
                short[] savedBounds = Gfx.copyBounds(Gfx.getBounds((Node)node.data[17]));
                // A partial redraw clips to the union of this call's bounds and the previous
                // call's bounds, intersected with the view. Example: an area of (10,10,20,20)
                // after (0,0,20,20) in view (5,5,100,100) gives (5,5,25,25). An empty intersection
                // falls back to the whole view.
                if (!fullRedraw) {
                    // clip to the union of the previous and current bounds, kept inside the view
                    Node view = (Node)node.data[17];
                    short[] prevBounds = (short[])node.data[18];
                    short x1 = drawBounds[0];
                    short y1 = drawBounds[1];
                    short w1 = drawBounds[2];
                    short h1 = drawBounds[3];
                    short x2 = prevBounds[0];
                    short y2 = prevBounds[1];
                    short w2 = prevBounds[2];
                    short h2 = prevBounds[3];
                    Node viewNode = (Node)node.data[17];
                    short viewX = Gfx.getHeadShort(viewNode);
                    short viewY = Gfx.getShortC(viewNode);
                    short viewW = getShortZero(viewNode);
                    short viewH = Gfx.getShortF(viewNode);
                    short minX = x2;
                    if (x1 < x2) minX = x1;
                    short minY = y2;
                    if (y1 < y2) minY = y1;
                    short right1 = (short)(x1 + w1);
                    short maxX = (short)(x2 + w2);
                    if (right1 > maxX) maxX = right1;
                    short width = (short)(maxX - minX);
                    short bottom1 = (short)(y1 + h1);
                    short maxY = (short)(y2 + h2);
                    if (bottom1 > maxY) maxY = bottom1;
                    int viewRight = viewX + viewW;
                    int clipRight = minX + width;
                    int viewBottom = viewY + viewH;
                    int clipBottom = minY + (short)(maxY - minY);
                    if (viewX > minX) minX = viewX;
                    if (viewY > minY) minY = viewY;
                    if (viewRight < clipRight) clipRight = viewRight;
                    if (viewBottom < clipBottom) clipBottom = viewBottom;
                    short clipW = (short)(clipRight - minX);
                    short clipH = (short)(clipBottom - minY);
                    short[] clip;
                    if (clipW > 0 && clipH > 0) {
                        clip = Gfx.makeBounds(minX, minY, clipW, clipH);
                    } else {
                        clip = Gfx.makeBounds(viewX, viewY, viewW, viewH);
                    }
                    Gfx.storeBounds(clip, view);
                }
                // The current bounds are stored as the previous bounds for the next call, on both
                // paths.
                copyInto(drawBounds, (short[])node.data[18]);
                Node target = (Node)node.data[17];
                // After the target area is cleared and the clip applied, a black 240 by 300 fill
                // is drawn, then children 10, 8 and 9 are drawn recursively in that order.
                Gfx.clearRect(Gfx.getHeadShort(target), Gfx.getShortC(target), getShortZero(target), Gfx.getShortF(target), ctx);
                applyClip(ctx);
                drawBorder((short)0, (short)0, (short)240, (short)300, true, 0, 0, 0, ctx);
                renderByType(ctx, (Node)node.data[10]);
                renderByType(ctx, (Node)node.data[8]);
                renderByType(ctx, (Node)node.data[9]);
                Node selectedNow = Gfx.getBaseChild((Node)node.data[9]);
                // The selected kind-0 actor is drawn after all three children.
                if (selectedNow != null && getKindCode(selectedNow) == 0) {
                    Gfx.drawActorParts(ctx, selectedNow, (Node)node.data[8]);
                }
                Gfx.clearRect((short)0, (short)0, (short)240, (short)300, ctx);
                // View bounds are restored only when the partial path changed them.
                if (!fullRedraw) {
                    Gfx.storeBounds(savedBounds, (Node)node.data[17]);
                }
                // Like the default case, this ends with clipAndDraw.
                clipAndDraw(ctx, node);
                break;
            }

            case 0xbd: {
                // type 189 — Solid rectangle
                short x = node.x, y = node.y;
                short w = getShortAt(0, node), h = node.height;
                // Short 1 chooses whether drawBorder fills the rectangle. The three colour parts
                // come from the short array in data[3].
                boolean doFill = getShortAt(1, node) != 0;
                short r = ((short[])node.data[3])[0];
                short g = ((short[])node.data[3])[1];
                short b = ((short[])node.data[3])[2];

                drawBorder(x, y, w, h, doFill, r, g, b, ctx);
                break;
            }

            case 0xc7: {
                // type 199
                placeAt(ctx, 24, 0, 0, node);
                placeAt(ctx, 25, 5, 0, node);
                Gfx.layoutCell(ctx, 26, 10, 0, getShortAt(4, node), 28, true, false, node);
                placeAt(ctx, 27, getShortAt(3, node), 0, node);
                placeAt(ctx, 28, getShortAt(5, node), 0, node);
                break;
            }

            case 0x9c: {
                // type 156 — one sprite frame

                if ((Resource)node.data[5] == null) break;
                SpriteSet lm = (SpriteSet)(Resource)node.data[5];
                // The frame index is read with getIntAt4. Shorts 1 and 2 choose horizontal and
                // vertical stretch to the node's size.
                int frameIdx = getIntAt4(0, node);

                boolean hStretch = getShortAt(1, node) != 0;
                boolean vStretch = getShortAt(2, node) != 0;
                drawFrame(frameIdx, ctx, node.x, node.y, getShortAt(0, node), node.height, hStretch, vStretch, lm);
                break;
            }

            case 0xba: {
                // type 186 — both actor lists; the selected actor of kind 0 is left out
                Node model = (Node)node.data[6];
                // Both lists are linked through data[0] and end at null. Every actor in the first
                // list is drawn.
                for (Node e = (Node)((Node)model.data[7]).data[0]; e != null; e = (Node)e.data[0]) {
                    Gfx.drawActorParts(ctx, e, node);
                }
                Node curr = (Node)((Node)model.data[6]).data[0];
                Node ex = Gfx.getBaseChild(Gfx.getSecondChild(model));
                while (true) {
                    if (curr == null) break;
                    // Only the node equal to ex is skipped, and only when its kind code is 0. Any
                    // other node, or ex with another kind, is drawn.
                    if (curr == ex) {
                        boolean skip = getKindCode(curr) == 0;
                        if (skip) {
                            // The list must advance before continue, or the loop would never end.
                            curr = (Node)curr.data[0];
                            continue;
                        }
                    }
                    Gfx.drawActorParts(ctx, curr, node);
                    curr = (Node)curr.data[0];
                }
                break;
            }

            case 0xb8: {
                // type 184 — image, whole or clipped to the node's area
                Picture img = (Picture)node.data[3];
                if (img == null) break;
                // A nonzero short 1 or short 2 tiles the whole image into the node's area.
                // Otherwise the image is drawn clipped to the rectangle read from the node.
                if (getShortAt(1, node) != 0 || getShortAt(2, node) != 0) {
                    Gfx.blitClippedTiles(img, img.width, img.height, (short)0, (short)0, (short)0, (short)0,
                            img.width, img.height, node.x, node.y, getShortAt(0, node), node.height, ctx);
                    break;
                } else {
                    Gfx.drawClippedImage(img, Gfx.getHeadShort(node), Gfx.getShortC(node), (short)0, (short)0,
                            getShortZero(node), Gfx.getShortF(node), ctx);
                    break;
                }
            }

            default: {
                // other types
                clipAndDraw(ctx, node);
                break;
            }
        }
    }
}
