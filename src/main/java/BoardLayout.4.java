/**
 * Paints one scene node into a target by switching on the node's tag, so each tag has its own
 * drawing recipe. Some cases fill nested rectangles with fixed three-number arguments. Others draw
 * a tile grid in two passes, lay out a grid outline from coordinate tables, or draw single- or
 * multi-line text clipped to the target's view. The tag-104 case sets the target's bounds to a
 * dirty rectangle and recursively paints three child nodes. Every handled case returns, so only
 * tags without a case reach the final applyDirtyRegion call; the tag-104 case makes that call
 * itself.
 */
public final class BoardLayout {

    public static void paintObject(ClassFile target, ClassFile node) {
        switch (node.tag) {
            case 45: {
                // The offsets dx and dy come from the node in slot 5. Every tile drawn below is
                // given them, and they shift the corner cells before scaling.
                int dx = CityDataLoader.getTotalHeight((ClassFile) node.slots[5]);
                int dy = CityDataLoader.getTotalWidth((ClassFile) node.slots[5]);
                ClassFile m = (ClassFile) node.slots[9];
                short x0 = CityDataLoader.getBaseKind(m);
                short y0 = CityDataLoader.getCount(m);
                short x1 = getEndIndex(m);
                short y1 = CityDataLoader.getLastIndex(m);
                // The area at (x0, y0), sized by getShort0 and getExtent, is filled before any
                // tile is drawn, so tiles paint over it.
                fillClipped(x0, y0, getShort0(m), CityDataLoader.getExtent(m), true, 124, 138, 77, target);
                // Each edge of the visible cell range takes a different corner of the area. Left
                // and right use scaleValue on (x0, y0) and (x1, y1); top and bottom use
                // computeOffset on (x1, y0) and (x0, y1). The minus and plus one widen the range
                // by one cell on each side.
                int left = CityDataLoader.scaleValue(dx + x0, dy + y0, node) - 1;
                int top = computeOffset(dx + x1, dy + y0, node) - 1;
                int right = CityDataLoader.scaleValue(dx + x1, dy + y1, node) + 1;
                int bottom = computeOffset(dx + x0, dy + y1, node) + 1;
                // The range is clamped to columns 0..95 and rows 0..70, and the loops use an
                // exclusive upper bound. For example, a right edge of 100 becomes 95, so columns 0
                // through 94 are visited.
                int vLeft = left;
                if (left < 0) vLeft = 0;
                int vTop = top;
                if (top < 0) vTop = 0;
                int vRight = right;
                if (95 < right) vRight = 95;
                int vBottom = bottom;
                if (70 < bottom) vBottom = 70;
                // tiles passing the check are drawn first, all others in a second pass
                for (int r = vTop; r < vBottom; r++) {
                    for (int c = vLeft; c < vRight; c++) {
                        if (isInRange(getByteAt(c, r, (ClassFile) node.slots[6]))) {
                            drawTile(target, c, r, dx, dy, node);
                        }
                    }
                }
                // The second pass draws the tiles the first pass skipped, so where they overlap
                // they land on top of the tiles accepted by isInRange.
                for (int r = vTop; r < vBottom; r++) {
                    for (int c = vLeft; c < vRight; c++) {
                        if (!isInRange(getByteAt(c, r, (ClassFile) node.slots[6]))) {
                            drawTile(target, c, r, dx, dy, node);
                        }
                    }
                }
                return;
            }
            case 48:
            case 155: {
                // Elements 2 and 3 of the snapshot serve as width and height, and the fill starts
                // at the origin.
                short[] bounds = getSnapshot(node);
                fillClipped((short) 0, (short) 0, bounds[2], bounds[3],
                        true, 222, 222, 220, target);
                return;
            }
            case 85: {
                short sh = getSnapshot(node)[3];
                short sw = getSnapshot(node)[2];
                fillClipped((short) 0, (short) 0, sw, sh, true, 222, 222, 220, target);
                // Three fills nest. For sw=40 and sh=30: the outer fill is 40x30 at (0,0), the
                // middle one 34x24 at (3,3), and the inner one 32x18 at (4,5).
                int iw = sw - 6;
                short swi = (short) iw;
                int ih = sh - 6;
                fillClipped((short) 3, (short) 3, swi, (short) ih, true, 85, 143, 227, target);
                fillClipped((short) 4, (short) 5, (short) (iw - 2), (short) (ih - 6),
                        true, 141, 191, 242, target);
                return;
            }
            case 86: {
                // With no handler in slot 5, nothing is drawn, and the final applyDirtyRegion is
                // not reached either.
                if ((Handler) node.slots[5] == null) return;
                Table lj = (Table) (Handler) node.slots[5];
                CityDataLoader.drawFrame(getIntAt4(0, node), target, node.shift, node.flags,
                        CityDataLoader.getShortAt(0, node), node.size,
                        CityDataLoader.getShortAt(1, node) != 0,
                        CityDataLoader.getShortAt(2, node) != 0, lj);
                return;
            }
            case 104: {
                if (!CityDataLoader.hasContent(node)) return;
                // cs is read here for its mode flag, which is cleared below once it has been
                // folded into changed.
                ClassFile cs = getNext(CityDataLoader.getSlot16(getRoot()));
                short w = CityDataLoader.getExtent((ClassFile) node.slots[17]);
                // The width stored in short slot 8 is compared with the current extent and then
                // replaced, so a width change makes only this call dirty.
                int dirty = w != CityDataLoader.getShortAt(8, node) ? 1 : 0;
                setShortSlot(8, w, node);
                // changed is set by the pending flag in short slot 5, a nonzero cs.mode, or a
                // width change. Both flags are cleared right away, so each counts only once.
                boolean changed = CityDataLoader.getShortAt(5, node) != 0 || cs.mode != 0
                        || dirty != 0;
                setShortSlot(5, (short) 0, node);
                cs.mode = 0;
                ClassFile m11 = (ClassFile) node.slots[9];
                ClassFile m12 = (ClassFile) m11.slots[5];
                int bx = CityDataLoader.getX(m12);
                int by = CityDataLoader.getY(m12);
                int count = computeSize2((ClassFile) m11.slots[5]);
                int last = count - 1;
                int[][] sx2 = (int[][]) m11.slots[6];
                int[][] sy2 = (int[][]) m11.slots[7];
                // Grid coordinates are projected with x*8 - y*4 and x*2 + y*8, less the slot-4
                // totals and the constants 41 and 141. For bx=3, by=2 and a total of 0, ox = 24 -
                // 8 - 0 - 41 = -25. The same formula is used for the hero and in the tag-158 case.
                int ox = bx * 8 - by * 4 - CityDataLoader.getTotalHeight((ClassFile) m11.slots[4]) - 41;
                int oy = bx * 2 + by * 8 - CityDataLoader.getTotalWidth((ClassFile) m11.slots[4]) - 141;
                Table t = (Table) (Handler) m11.slots[3];
                // The dirty rectangle spans the projected grid corners at indices 0 and last,
                // adjusted by table entries. Width and height are taken as ex - sx and ey - sy.
                short sx = (short) (ox + sx2[last][0] + getTableB(2, t));
                short sy = (short) (oy + sy2[last][last] + getTableA(1, t));
                short ex = (short) (ox + sx2[0][last] + getTableB(0, t) + getTableC(0, t));
                short ey = (short) (oy + sy2[0][0] + getTableA(3, t) + CityDataLoader.getTileValue(3, t));
                short[] dirtyRect = copyShorts4(
                        CityDataLoader.packQuad(sx, sy, (short) (ex - sx), (short) (ey - sy)));
                // When the slot-9 node has a first element, its sprite rectangle is projected the
                // same way and merged into the dirty rectangle.
                ClassFile hero = CityDataLoader.getFirst((ClassFile) node.slots[9]);
                if (hero != null) {
                    ClassFile m16 = (ClassFile) node.slots[8];
                    int cx = CityDataLoader.getTotalHeight((ClassFile) m16.slots[4]);
                    int cy = CityDataLoader.getTotalWidth((ClassFile) m16.slots[4]);
                    int xo = CityDataLoader.getDepth(hero);
                    int yo = getFlags(hero);
                    int dx = xo * 8 - yo * 4 - cx - 41;
                    int dy = xo * 2 + yo * 8 - cy - 141;
                    ClassFile lm = (ClassFile) m16.slots[3];
                    short kind = CityDataLoader.getKind(hero);
                    Table lj1 = ((Table[]) lm.slots[1])[kind];
                    short hx = (short) (dx + getTableB(0, lj1));
                    short hy = (short) (dy + getTableA(0, lj1));
                    short hw = getTableC(0, lj1);
                    short hh = CityDataLoader.getTileValue(0, lj1);
                    short[] heroRect = copyShorts4(CityDataLoader.packQuad(hx, hy, hw, hh));
                    short left = dirtyRect[0];
                    short top = dirtyRect[1];
                    short width = dirtyRect[2];
                    short height = dirtyRect[3];
                    short heroLeft = heroRect[0];
                    short heroTop = heroRect[1];
                    short heroWidth = heroRect[2];
                    short heroHeight = heroRect[3];
                    // grow the dirty rectangle to also cover the hero
                    short nl = heroLeft;
                    // Each edge takes the outer of the two rectangles. For a dirty left of 10 with
                    // width 20 and a hero left of 25 with width 10, nl=10, nr=max(30, 35)=35 and
                    // nw=25.
                    if (left < heroLeft) nl = left;
                    short nt = heroTop;
                    if (top < heroTop) nt = top;
                    short right = (short) (left + width);
                    short nr = (short) (heroLeft + heroWidth);
                    if (right > nr) nr = right;
                    short nw = (short) (nr - nl);
                    short bottom = (short) (top + height);
                    short nb = (short) (heroTop + heroHeight);
                    if (bottom > nb) nb = bottom;
                    CityDataLoader.copyShorts(CityDataLoader.packQuad(nl, nt, nw, (short) (nb - nt)), dirtyRect);
                }
                // prev keeps this frame's dirty rectangle. It is stored into slot 18 further down,
                // so the next frame can union with it.
                short[] prev = copyShorts4(dirtyRect);
                // The slot-17 bounds are saved before they are narrowed, and restored after
                // painting when nothing changed.
                short[] snapshot = copyShorts4(getSnapshot((ClassFile) node.slots[17]));
                // When nothing changed, only the union of this and the previous dirty rectangle,
                // clipped to the bounds, is repainted. Otherwise the bounds stay whole.
                if (!changed) {
                    ClassFile bounds = (ClassFile) node.slots[17];
                    short[] merged = (short[]) node.slots[18];
                    short pl = prev[0];
                    short pt = prev[1];
                    short pw = prev[2];
                    short ph = prev[3];
                    short ml = merged[0];
                    short mt = merged[1];
                    short mw = merged[2];
                    short mh = merged[3];
                    short bl = CityDataLoader.getBaseKind(bounds);
                    short bt = CityDataLoader.getCount(bounds);
                    short bw = getShort0(bounds);
                    short bh = CityDataLoader.getExtent(bounds);
                    // union of the new and the previous dirty rectangle ...
                    short ul = ml;
                    if (pl < ml) ul = pl;
                    short ut = mt;
                    if (pt < mt) ut = pt;
                    short pr = (short) (pl + pw);
                    short ur = (short) (ml + mw);
                    if (pr > ur) ur = pr;
                    short uw = (short) (ur - ul);
                    short pb = (short) (pt + ph);
                    short ub = (short) (mt + mh);
                    if (pb > ub) ub = pb;
                    // ... clipped to the current bounds
                    int boundsRight = bl + bw;
                    int unionRight = ul + uw;
                    int boundsBottom = bt + bh;
                    int unionBottom = ut + (short) (ub - ut);
                    if (bl > ul) ul = bl;
                    if (bt > ut) ut = bt;
                    if (boundsRight < unionRight) unionRight = boundsRight;
                    if (boundsBottom < unionBottom) unionBottom = boundsBottom;
                    short clipW = (short) (unionRight - ul);
                    short clipH = (short) (unionBottom - ut);
                    short[] out;
                    // An empty intersection falls back to the full bounds. For example, a union
                    // starting at x=200 against bounds ending at 128 gives a negative clipW, so
                    // the whole bounds are used.
                    if (clipW > 0 && clipH > 0) {
                        out = CityDataLoader.packQuad(ul, ut, clipW, clipH);
                    } else {
                        out = CityDataLoader.packQuad(bl, bt, bw, bh);
                    }
                    CityDataLoader.setBounds(out, bounds);
                }
                // Slot 18 is overwritten only after the union above has read it, so the order of
                // these steps matters.
                CityDataLoader.copyShorts(prev, (short[]) node.slots[18]);
                ClassFile n2 = (ClassFile) node.slots[17];
                // The target is limited to the slot-17 bounds while the children are painted.
                // Afterwards it is reset to the fixed 128x160 area at the origin.
                setBounds2(CityDataLoader.getBaseKind(n2), CityDataLoader.getCount(n2),
                        getShort0(n2), CityDataLoader.getExtent(n2), target);
                CityDataLoader.layoutNode(target);
                // The children are painted in the order slot 10, slot 8, slot 9, so later ones
                // cover earlier ones.
                paintObject(target, (ClassFile) node.slots[10]);
                paintObject(target, (ClassFile) node.slots[8]);
                paintObject(target, (ClassFile) node.slots[9]);
                ClassFile heroRef = CityDataLoader.getFirst((ClassFile) node.slots[9]);
                if (heroRef != null) {
                    // The hero is drawn once more against slot 8 after all the children, so it
                    // ends up on top.
                    CityDataLoader.clipToView(target, heroRef, (ClassFile) node.slots[8]);
                }
                setBounds2((short) 0, (short) 0, (short) 128, (short) 160, target);
                if (!changed) {
                    // The narrowed bounds are undone here, so the next frame starts from the saved
                    // full bounds.
                    CityDataLoader.setBounds(snapshot, (ClassFile) node.slots[17]);
                }
                CityDataLoader.applyDirtyRegion(target, node);
                return;
            }
            case 115: {
                // Position and size come from the node itself, the flag from short slot 1, and the
                // three trailing values from the first three entries of slot 3.
                fillClipped(node.shift, node.flags, CityDataLoader.getShortAt(0, node),
                        node.size, CityDataLoader.getShortAt(1, node) != 0,
                        ((short[]) node.slots[3])[0], ((short[]) node.slots[3])[1],
                        ((short[]) node.slots[3])[2], target);
                return;
            }
            case 116: {
                ClassFile root = (ClassFile) node.slots[5];
                // The walk starts at the head held in the root's slot 6 and follows slots[0] links
                // until null. The one element matching the first of the root's next node is
                // skipped.
                ClassFile head = (ClassFile) ((ClassFile) root.slots[6]).slots[0];
                ClassFile sub = CityDataLoader.getNext(root);
                sub = CityDataLoader.getFirst(sub);
                for (ClassFile it = head; it != null; it = (ClassFile) it.slots[0]) {
                    if (it != sub)
                        CityDataLoader.clipToView(target, it, node);
                }
                return;
            }
            case 139: {
                ClassFile m = (ClassFile) node.slots[4];
                Frame lw = (Frame) node.slots[3];
                // Text is drawn only when slot 4 is not the empty value and a Frame is present.
                if (!CityDataLoader.isEmptyValue(m)) {
                    if (lw == null) return;
                    // multi-line text: only the lines inside the clip area are drawn
                    if (CityDataLoader.getShortAt(1, node) != 0 && CityDataLoader.getShortAt(4, node) > 1) {
                        short[] textData = (short[]) node.slots[5];
                        short count = CityDataLoader.getShortAt(4, node);
                        short bx = node.shift;
                        short by = node.flags;
                        short min = CityDataLoader.getShortAt(0, node);
                        short maxX = node.size;
                        short extra = CityDataLoader.getShortAt(3, node);
                        byte align = (byte) CityDataLoader.getShortAt(2, node);
                        short[] remaining = (short[]) node.slots[6];
                        if (lw == null) return;
                        // The first line is baseH tall, and later lines advance by maxOffset,
                        // which is baseH plus the frame's line spacing.
                        int baseH = getFirstEntry(lw);
                        int offset = baseH;
                        int maxOffset = baseH + lw.lineSpacing;
                        short sx = (short) (bx + CityDataLoader.getShortAt(1, target));
                        short scrollY = CityDataLoader.getShortAt(2, target);
                        short sy = (short) (by + scrollY);
                        // The text counts as horizontally visible only if its whole width lies
                        // inside the target's clip span.
                        boolean visible = sx >= target.shift
                                && (short) (sx + min - 1) <= (short) (target.shift
                                + CityDataLoader.getShortAt(0, target) - 1);
                        short viewTop = target.flags;
                        short viewBottom = (short) (target.flags + target.size - 1);
                        short textBottom = (short) (sy + maxX - 1);
                        // diff is how far the text top sits above the view top. With baseH=10,
                        // spacing 2 (maxOffset 12), extra=0 and diff=40, targetIndex = 1 + 30/12 =
                        // 3.
                        int diff = viewTop - sy;
                        int targetIndex = extra;
                        int startY = sy;
                        if (diff > 0) {
                            startY = sy + diff;
                            if (diff > baseH) {
                                targetIndex = extra + 1 + (diff - baseH) / maxOffset;
                                offset = maxOffset;
                            }
                        }
                        // If the first visible line is past the last line, the method returns
                        // without drawing or touching mode.
                        if (targetIndex > count - 1) return;
                        short clipBottom = textBottom;
                        if (textBottom > viewBottom) clipBottom = viewBottom;
                        int skipped = (targetIndex - extra) * maxOffset;
                        short lineY = (short) (sy - CityDataLoader.getShortAt(2, target) + skipped);
                        int clipStart = startY - scrollY;
                        int clipEnd = clipBottom - scrollY;
                        int i = targetIndex;
                        int yStart = by + skipped;
                        int yEnd = yStart + offset;
                        do {
                            // mode is 1 only for lines lying fully inside the vertical clip while
                            // the text is horizontally visible. It is reset to 0 after the loop.
                            target.mode = (short) (visible && yStart >= clipStart && yEnd - 1 <= clipEnd ? 1 : 0);
                            // A run's length is the gap between consecutive start offsets, so
                            // textData needs an entry at index count as well.
                            int taxt = textData[i + 1] - textData[i];
                            CityDataLoader.drawTextRun(target, m, (short) (bx + CityDataLoader.computeDelta(align, min,
                                    remaining[i])), lineY, textData[i], taxt, lw);
                            lineY += maxOffset;
                            i++;
                            yStart = yEnd;
                            yEnd += maxOffset;
                        } while (i < count && yStart <= clipEnd);
                        target.mode = 0;
                        return;
                    }
                    // The single-line path draws the whole text as one run, starting at offset 0.
                    short mx = node.shift;
                    short my = node.flags;
                    short mw = CityDataLoader.getShortAt(0, node);
                    short mh = node.size;
                    byte align = (byte) CityDataLoader.getShortAt(2, node);
                    int length = getTextLength((byte[]) ((ClassFile) node.slots[4]).slots[0]);
                    short count = ((short[]) node.slots[6])[0];
                    // A text whose first byte is zero draws nothing.
                    if (((byte[]) m.slots[0])[0] == 0) return;
                    short lx = (short) (mx + CityDataLoader.getShortAt(1, target));
                    short ly = (short) (my + CityDataLoader.getShortAt(2, target));
                    short cx = target.shift;
                    short cy = target.flags;
                    short cw = CityDataLoader.getShortAt(0, target);
                    short cww = target.size;
                    // A fully contained text sets mode to 1. A partly overlapping one leaves mode
                    // unchanged, and a disjoint one returns before drawing.
                    if (lx >= cx && ly >= cy
                            && (short) (lx + mw - 1) <= (short) (cx + cw - 1)
                            && (short) (ly + mh - 1) <= (short) (cy + cww - 1)) {
                        target.mode = 1;
                    } else {
                        boolean overlaps = lx + mw >= cx && ly + mh >= cy && cx + cw >= lx && cy + cww >= ly;
                        if (!overlaps) return;
                    }
                    CityDataLoader.drawTextRun(target, m,
                            (short) (mx + CityDataLoader.computeDelta(align, mw, count)),
                            my, 0, length, lw);
                    target.mode = 0;
                }
                return;
            }
            case 158: {
                ClassFile cs = (ClassFile) node.slots[5];
                // The grid outline uses the same projection as the dirty rectangle of the tag-104
                // case.
                int cx = CityDataLoader.getX(cs);
                int cy = CityDataLoader.getY(cs);
                int count = computeSize2((ClassFile) node.slots[5]);
                int last = count - 1;
                int[][] ax = (int[][]) node.slots[6];
                int[][] ay = (int[][]) node.slots[7];
                int ox = cx * 8 - cy * 4 - CityDataLoader.getTotalHeight((ClassFile) node.slots[4]) - 41;
                int oy = cx * 2 + cy * 8 - CityDataLoader.getTotalWidth((ClassFile) node.slots[4]) - 141;
                // When the low byte of cs.size is zero, blink is 23, no cells are filled and ri is
                // 0. Otherwise isInBounds picks frame 20 (ri 4) or frame 21 (ri 12). For example,
                // a nonzero size out of bounds gives edge frames 12..15 and cell frame 21.
                int blink = (byte) cs.size == 0 ? 23
                        : CityDataLoader.isInBounds(cs) ? 20 : 21;
                Handler lh = (Handler) node.slots[3];
                int banks = (byte) cs.size == 0 ? 1 : 0;
                int ri = 0;
                if (banks == 0) {
                    ri = blink == 21 ? 12 : 4;
                }
                // Each step draws one cell of each of the four edges: column last, row last,
                // column 0 and row 0. It then fills that row of cells unless blink is 23.
                for (int i = 0; i < count; i++) {
                    CityDataLoader.drawFrame(ri, target, (short) (ox + ax[i][last]),
                            (short) (oy + ay[i][last]), (short) 0, (short) 0, false, false, (Table) lh);
                    CityDataLoader.drawFrame(ri + 1, target, (short) (ox + ax[last][i]),
                            (short) (oy + ay[last][i]), (short) 0, (short) 0, false, false, (Table) lh);
                    CityDataLoader.drawFrame(ri + 2, target, (short) (ox + ax[i][0]),
                            (short) (oy + ay[i][0]), (short) 0, (short) 0, false, false, (Table) lh);
                    CityDataLoader.drawFrame(ri + 3, target, (short) (ox + ax[0][i]),
                            (short) (oy + ay[0][i]), (short) 0, (short) 0, false, false, (Table) lh);
                    if (blink != 23) {
                        for (int j = 0; j < count; j++) {
                            CityDataLoader.drawFrame(blink, target, (short) (ox + ax[i][j]),
                                    (short) (oy + ay[i][j]), (short) 0, (short) 0, false, false, (Table) lh);
                        }
                    }
                }
                return;
            }
            case 173: {
                // Two nested fills inset by 3 and by 4. For bounds of 40x30 they are 34x24 at
                // (3,3) and 32x22 at (4,4).
                short[] bounds = getSnapshot(node);
                int bw = bounds[2];
                int bh = bounds[3] - 6;
                short sh = (short) bh;
                bw -= 6;
                short sw = (short) bw;
                fillClipped((short) 3, (short) 3, sw, sh, true, 77, 137, 225, target);
                fillClipped((short) 4, (short) 4, (short) (bw - 2), (short) (bh - 2),
                        true, 104, 160, 237, target);
                return;
            }
            case 177: {
                Bounds lb = (Bounds) node.slots[3];
                if (lb == null) return;
                // Tiled blitting is chosen when either short slot 1 or 2 is nonzero. Otherwise a
                // single sprite is drawn at the node's base position and size.
                boolean tile = CityDataLoader.getShortAt(1, node) != 0
                        || CityDataLoader.getShortAt(2, node) != 0;
                if (!tile) {
                    drawSprite(lb, CityDataLoader.getBaseKind(node), CityDataLoader.getCount(node),
                            (short) 0, (short) 0, getShort0(node), CityDataLoader.getExtent(node), target);
                } else {
                    blitTiled(lb, lb.shift, lb.flags, (short) 0, (short) 0, (short) 0, (short) 0,
                            lb.shift, lb.flags, node.shift, node.flags,
                            CityDataLoader.getShortAt(0, node), node.size, target);
                }
                return;
            }
        }
        // Only tags without a case reach this call, because every case above returns first.
        CityDataLoader.applyDirtyRegion(target, node);
    }
}
