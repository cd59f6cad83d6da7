/**
 * Renders a display item onto a canvas by switching on its `identityMode`, then drawing filled
 * rectangles, pictures, sprites, isometric cursor grids, tile maps, text or a composite map view.
 * Item data lives in `slots` and in short values read through `CityLogic` helpers. Only mode 200
 * recurses: it draws the child items in slots 10, 8 and 9 inside a clip set to a computed redraw
 * area. Unhandled modes, and mode 200 after its children, end in `drawDefault`.
 */
public final class CityUtil {
	public static PlaybackTask root;
	public static boolean enabled = true;
	public static Engine engine;
	public static simcitysocieties city;
	public static Object sharedObject;
	public static int[] intTable;
	public static boolean stateFlag;
	public static PlaybackTask activeTask;
	public static boolean modeFlag;

	/**
	 * Dispatches on `item.identityMode`. Each case returns by itself, so no case falls through
	 * into another except 22 and 56, which share one body.
	 */
	public static void drawByType(PlaybackTask canvas, PlaybackTask item) {
		switch (item.identityMode) {
			case 22:
			case 56: {
				// Entries 2 and 3 of the state array serve as width and height, so the fill covers
				// the item's whole area from the canvas-local origin.
				short[] bounds = getStateArray(item);
				drawRect((short) 0, (short) 0, bounds[2], bounds[3], true, 222, 222, 220, canvas);
				return;
			}
			case 26: {
				Picture picture = (Picture) item.slots[3];
				if (picture == null) {
					return;
				}
				// When shorts 1 and 2 are both zero, the picture is drawn unscaled at the offsets
				// from getShortB/getShortC. Otherwise it is stretched from its full size to
				// item.x, item.y, short 0 by item.height.
				if (CityLogic.getShortAtZero(1, item) == 0 && CityLogic.getShortAtZero(2, item) == 0) {
					drawImage(picture, getShortB(item), getShortC(item), (short) 0, (short) 0,
							CityLogic.getShortZero(item), CityLogic.getShortF(item), canvas);
					return;
				}
				CityLogic.drawScaled(picture, picture.width, picture.height, (short) 0, (short) 0, (short) 0, (short) 0,
						picture.width, picture.height, item.x, item.y, CityLogic.getShortAtZero(0, item), item.height,
						canvas);
				return;
			}
			case 33: {
				PlaybackTask grid = (PlaybackTask) item.slots[6];
				int column = CityLogic.getColumn(grid);
				int row = CityLogic.getRow(grid);
				int size = CityLogic.getSize((PlaybackTask) item.slots[6]);
				int last = size - 1;
				int[][] offsetsX = (int[][]) item.slots[7];
				int[][] offsetsY = (int[][]) item.slots[8];
				// Isometric screen origin of the grid
				int baseX = column * 8 - row * 4 - CityLogic.getScrollX((PlaybackTask) item.slots[5]) - 41;
				// Worked example: column 10, row 5 and zero scroll give baseX = 80 - 20 - 41 = 19
				// and baseY = 20 + 40 - 141 = -81.
				int baseY = column * 2 + row * 8 - getScrollY((PlaybackTask) item.slots[5]) - 141;
				int fillSprite;
				// A zero low byte of grid.height selects 23, which the loop below treats as "no
				// fill". Highlighted grids fill with 20 and the rest with 21.
				if ((byte) grid.height == 0) {
					fillSprite = 23;
				} else if (CityLogic.isHighlighted(grid)) {
					fillSprite = 20;
				} else {
					fillSprite = 21;
				}
				Callback sprites = (Callback) item.slots[4];
				byte borderSprite = 0;
				int empty;
				if ((byte) grid.height == 0) {
					empty = 1;
				} else {
					empty = 0;
				}
				// Border sprites use four consecutive indices starting at borderSprite. The base
				// is 12 with fill 21 and 4 with fill 20, plus 4 when short 1 is set, so fill 21
				// with short 1 set uses sprites 16 to 19. An empty grid keeps base 0.
				if (empty == 0) {
					if (fillSprite == 21) {
						borderSprite = 12;
					} else {
						borderSprite = 4;
					}
					if (CityLogic.getShortAtZero(1, item) != 0) {
						borderSprite += 4;
					}
				}
				// Each pass draws one cell of all four edges (last column, last row, first column,
				// first row), then a full fill row. Because of this interleaving, fill cells can
				// paint over border sprites from earlier passes where they overlap.
				for (int i = 0; i < size; i++) {
					CityLogic.drawSprite(borderSprite, canvas, (short) (baseX + offsetsX[i][last]),
							(short) (baseY + offsetsY[i][last]), (short) 0, (short) 0, false, false, (Table) sprites);
					CityLogic.drawSprite(borderSprite + 1, canvas, (short) (baseX + offsetsX[last][i]),
							(short) (baseY + offsetsY[last][i]), (short) 0, (short) 0, false, false, (Table) sprites);
					CityLogic.drawSprite(borderSprite + 2, canvas, (short) (baseX + offsetsX[i][0]),
							(short) (baseY + offsetsY[i][0]), (short) 0, (short) 0, false, false, (Table) sprites);
					CityLogic.drawSprite(borderSprite + 3, canvas, (short) (baseX + offsetsX[0][i]),
							(short) (baseY + offsetsY[0][i]), (short) 0, (short) 0, false, false, (Table) sprites);
					if (fillSprite != 23) {
						for (int k = 0; k < size; k++) {
							CityLogic.drawSprite(fillSprite, canvas, (short) (baseX + offsetsX[i][k]),
									(short) (baseY + offsetsY[i][k]), (short) 0, (short) 0, false, false,
									(Table) sprites);
						}
					}
				}
				return;
			}
			case 43: {
				int scrollX = CityLogic.getScrollX((PlaybackTask) item.slots[5]);
				int scrollY = getScrollY((PlaybackTask) item.slots[5]);
				PlaybackTask view = (PlaybackTask) item.slots[9];
				short left = getShortB(view);
				short top = getShortC(view);
				short right = CityLogic.getRightEdge(view);
				short bottom = CityLogic.getBottomEdge(view);
				// The four view corners are converted to tile indices and widened by one tile on
				// each side. The range is then clamped so the loops visit columns 0 to 94 and rows
				// 0 to 69 at most; for example, a startColumn of -1 becomes 0.
				int startColumn = computeOffset(scrollX + left, scrollY + top, item) - 1;
				int startRow = CityLogic.scaleValue(scrollX + right, scrollY + top, item) - 1;
				int endColumn = computeOffset(scrollX + right, scrollY + bottom, item) + 1;
				int endRow = CityLogic.scaleValue(scrollX + left, scrollY + bottom, item) + 1;
				int fromColumn = startColumn;
				if (startColumn < 0) {
					fromColumn = 0;
				}
				int fromRow = startRow;
				if (startRow < 0) {
					fromRow = 0;
				}
				int toColumn = endColumn;
				if (95 < endColumn) {
					toColumn = 95;
				}
				int toRow = endRow;
				if (70 < endRow) {
					toRow = 70;
				}
				// Two passes: back layer tiles first, the rest on top
				for (int tileRow = fromRow; tileRow < toRow; tileRow++) {
					for (int tileColumn = fromColumn; tileColumn < toColumn; tileColumn++) {
						if (CityLogic.isBackLayer(CityLogic.getByteAt(tileColumn, tileRow, (PlaybackTask) item.slots[6]))) {
							applyBrush(canvas, tileColumn, tileRow, scrollX, scrollY, item);
						}
					}
				}
				for (int tileRow = fromRow; tileRow < toRow; tileRow++) {
					for (int tileColumn = fromColumn; tileColumn < toColumn; tileColumn++) {
						if (!CityLogic.isBackLayer(CityLogic.getByteAt(tileColumn, tileRow, (PlaybackTask) item.slots[6]))) {
							applyBrush(canvas, tileColumn, tileRow, scrollX, scrollY, item);
						}
					}
				}
				return;
			}
			case 49: {
				short[] bounds = getStateArray(item);
				short width = bounds[2];
				// The first rectangle is inset 3 pixels on each side, and the second is 1 pixel
				// further in. With width 100, the first spans x 3 to 96 and the second x 4 to 95,
				// leaving a one-pixel edge of the darker colour.
				int innerHeight = bounds[3] - 6;
				int innerWidth = width - 6;
				drawRect((short) 3, (short) 3, (short) innerWidth, (short) innerHeight, true, 77, 137, 225, canvas);
				drawRect((short) 4, (short) 4, (short) (innerWidth - 2), (short) (innerHeight - 2), true, 104, 160, 237,
						canvas);
				return;
			}
			case 114: {
				PlaybackTask text = (PlaybackTask) item.slots[4];
				TextFont font = (TextFont) item.slots[3];
				// Text is drawn only when the text item is not hidden and a font is present.
				if (!CityLogic.isHidden(text)) {
					if (font == null) {
						return;
					}
					// Multi-line text: draw only the lines inside the clip area
					if (CityLogic.getShortAtZero(1, item) != 0 && CityLogic.getShortAtZero(4, item) > 1) {
						short[] lineStarts = (short[]) item.slots[5];
						short lineCount = CityLogic.getShortAtZero(4, item);
						short itemX = item.x;
						short itemY = item.y;
						short itemWidth = CityLogic.getShortAtZero(0, item);
						short itemHeight = item.height;
						short firstLine = CityLogic.getShortAtZero(3, item);
						byte align = (byte) CityLogic.getShortAtZero(2, item);
						short[] lineWidths = (short[]) item.slots[6];
						if (font == null) {
							return;
						}
						int fontHeight = CityLogic.getFontHeight(font);
						int firstLineHeight = fontHeight;
						// Lines after the first are spaced by font height plus the font's
						// lineSpacing.
						int linePitch = fontHeight + font.lineSpacing;
						short screenX = (short) (itemX + CityLogic.getShortAtZero(1, canvas));
						short offsetY = CityLogic.getShortAtZero(2, canvas);
						short screenY = (short) (itemY + offsetY);
						int horizontallyInside;
						// horizontallyInside is 1 only when the item's full width lies within the
						// canvas clip. The short casts make the comparison wrap on overflow.
						if (screenX >= canvas.x && (short) (screenX + itemWidth - 1) <= (short) (canvas.x
								+ CityLogic.getShortAtZero(0, canvas) - 1)) {
							horizontallyInside = 1;
						} else {
							horizontallyInside = 0;
						}
						short clipTop = canvas.y;
						short clipBottom = (short) (canvas.y + canvas.height - 1);
						short itemBottom = (short) (screenY + itemHeight - 1);
						// hidden counts pixel rows above the clip top. Whole lines are skipped
						// only when hidden exceeds one font height. With fontHeight 10, spacing 2
						// and hidden 30, line = firstLine + 1 + 20 / 12 = firstLine + 2.
						int hidden = clipTop - screenY;
						int line = firstLine;
						int visibleTop = screenY;
						if (hidden > 0) {
							visibleTop = screenY + hidden;
							if (hidden > fontHeight) {
								line = firstLine + 1 + (hidden - fontHeight) / linePitch;
								firstLineHeight = linePitch;
							}
						}
						// Nothing is drawn when the skipped lines run past the last line.
						if (line > lineCount - 1) {
							return;
						}
						short visibleBottom = itemBottom;
						if (itemBottom > clipBottom) {
							visibleBottom = clipBottom;
						}
						int skipped = (line - firstLine) * linePitch;
						short lineY = (short) (screenY - CityLogic.getShortAtZero(2, canvas) + skipped);
						// The visible limits are shifted back by the canvas offset, so they
						// compare directly with lineTop and lineBottom, which start from itemY.
						int visibleTopLocal = visibleTop - offsetY;
						int visibleBottomLocal = visibleBottom - offsetY;
						int current = line;
						int lineTop = itemY + skipped;
						int lineBottom = lineTop + firstLineHeight;
						// The do-while always draws at least one line. It stops after the last
						// line, or once a line's top passes the visible bottom.
						do {
							int fullyVisible;
							if (horizontallyInside != 0 && lineTop >= visibleTopLocal && lineBottom - 1 <= visibleBottomLocal) {
								fullyVisible = 1;
							} else {
								fullyVisible = 0;
							}
							// canvas.flag passes to drawText whether this line is wholly inside
							// the clip. It is reset to 0 after the loop.
							canvas.flag = (short) fullyVisible;
							int length = lineStarts[current + 1] - lineStarts[current];
							CityLogic.drawText(canvas, text,
									(short) (itemX + alignOffset(align, itemWidth, lineWidths[current])), lineY,
									lineStarts[current], length, font);
							lineY += linePitch;
							current++;
							lineTop = lineBottom;
							lineBottom += linePitch;
						} while (current < lineCount && lineTop <= visibleBottomLocal);
						canvas.flag = 0;
						return;
					}
					short itemX = item.x;
					short itemY = item.y;
					short itemWidth = CityLogic.getShortAtZero(0, item);
					short itemHeight = item.height;
					byte align = (byte) CityLogic.getShortAtZero(2, item);
					// The single-line path takes its length from the text bytes and its width from
					// the first entry of slots[6]. It returns early when the first text byte is
					// zero.
					int length = textLength((byte[]) ((PlaybackTask) item.slots[4]).slots[0]);
					short lineWidth = ((short[]) item.slots[6])[0];
					if (((byte[]) text.slots[0])[0] == 0) {
						return;
					}
					short screenX = (short) (itemX + CityLogic.getShortAtZero(1, canvas));
					short screenY = (short) (itemY + CityLogic.getShortAtZero(2, canvas));
					short clipX = canvas.x;
					short clipY = canvas.y;
					short clipWidth = CityLogic.getShortAtZero(0, canvas);
					short clipHeight = canvas.height;
					// A fully contained item sets flag 1. A partly overlapping item is drawn with
					// flag 0, and an item with no overlap is skipped. The overlap test uses >=, so
					// an item that only touches the clip edge still counts.
					if (screenX >= clipX && screenY >= clipY && (short) (screenX + itemWidth - 1) <= (short) (clipX + clipWidth - 1)
							&& (short) (screenY + itemHeight - 1) <= (short) (clipY + clipHeight - 1)) {
						canvas.flag = 1;
					} else {
						int overlaps;
						if (screenX + itemWidth >= clipX && screenY + itemHeight >= clipY && clipX + clipWidth >= screenX
								&& clipY + clipHeight >= screenY) {
							overlaps = 1;
						} else {
							overlaps = 0;
						}
						if (overlaps == 0) {
							return;
						}
					}
					CityLogic.drawText(canvas, text, (short) (itemX + alignOffset(align, itemWidth, lineWidth)), itemY, 0,
							length, font);
					canvas.flag = 0;
				}
				return;
			}
			case 147: {
				// Three nested fills are drawn. With height 100, the inner band spans y 3 to 96
				// and the innermost spans y 5 to 92, leaving 2 pixels above, 4 below and 1 on each
				// side.
				short height = getStateArray(item)[3];
				short width = getStateArray(item)[2];
				drawRect((short) 0, (short) 0, width, height, true, 222, 222, 220, canvas);
				int innerWidth = width - 6;
				int innerHeight = height - 6;
				drawRect((short) 3, (short) 3, (short) innerWidth, (short) innerHeight, true, 49, 77, 148, canvas);
				drawRect((short) 4, (short) 5, (short) (innerWidth - 2), (short) (innerHeight - 6), true, 74, 121, 189,
						canvas);
				return;
			}
			case 158: {
				PlaybackTask map = (PlaybackTask) item.slots[6];
				// Both entity lists are singly linked through slots[0]. The list from map.slots[7]
				// is drawn first, then the list from map.slots[6], so the second list paints over
				// the first.
				for (PlaybackTask node = (PlaybackTask) ((PlaybackTask) map.slots[7]).slots[0]; node != null; node = (PlaybackTask) node.slots[0]) {
					drawTiles(canvas, node, item);
				}
				PlaybackTask node = (PlaybackTask) ((PlaybackTask) map.slots[6]).slots[0];
				// When the selected node is in state 0, it is skipped here; mode 200 draws it
				// after all three of its layers.
				PlaybackTask selected = getSelected(getOwner(map));
				for (; node != null; node = (PlaybackTask) node.slots[0]) {
					// The selected entry in state 0 is drawn separately on top
					if (node == selected) {
						int skip;
						if (getState(node) == 0) {
							skip = 1;
						} else {
							skip = 0;
						}
						if (skip != 0) {
							continue;
						}
					}
					drawTiles(canvas, node, item);
				}
				return;
			}
			case 162:
				// The rectangle uses the item's own position and size. Its boolean argument comes
				// from short 1, and its three colour components come from slots[3].
				drawRect(item.x, item.y, CityLogic.getShortAtZero(0, item), item.height,
						CityLogic.getShortAtZero(1, item) != 0, ((short[]) item.slots[3])[0],
						((short[]) item.slots[3])[1], ((short[]) item.slots[3])[2], canvas);
				return;
			case 192: {
				if (item.slots[5] == null) {
					return;
				}
				// Nothing is drawn without a sprite table in slots[5]. The sprite index comes from
				// getSpriteIndex(0, item), and the two boolean arguments come from shorts 1 and 2.
				Table table = (Table) (Callback) item.slots[5];
				CityLogic.drawSprite(getSpriteIndex(0, item), canvas, item.x, item.y, CityLogic.getShortAtZero(0, item),
						item.height, CityLogic.getShortAtZero(1, item) != 0, CityLogic.getShortAtZero(2, item) != 0, table);
				return;
			}
			case 200: {
				if (!isVisible(item)) {
					return;
				}
				PlaybackTask viewport = getViewport(CityLogic.getScene(CityLogic.getMainScreen()));
				// The current view height is compared with the value stored in short 8, then
				// stored so the next call compares against it.
				short viewHeight = CityLogic.getShortF((PlaybackTask) item.slots[17]);
				int heightChanged;
				if (viewHeight != CityLogic.getShortAtZero(8, item)) {
					heightChanged = 1;
				} else {
					heightChanged = 0;
				}
				setShortSlot(8, viewHeight, item);
				int fullRedraw;
				// A full redraw is chosen when short 5 or viewport.flag is set, or when the height
				// changed. Both flags are cleared right after, so each request triggers only one
				// full redraw.
				if (CityLogic.getShortAtZero(5, item) == 0 && viewport.flag == 0 && heightChanged == 0) {
					fullRedraw = 0;
				} else {
					fullRedraw = 1;
				}
				setShortSlot(5, (short) 0, item);
				viewport.flag = 0;
				PlaybackTask cursor = (PlaybackTask) item.slots[9];
				PlaybackTask grid = (PlaybackTask) cursor.slots[6];
				int column = CityLogic.getColumn(grid);
				int row = CityLogic.getRow(grid);
				int last = CityLogic.getSize((PlaybackTask) cursor.slots[6]) - 1;
				int[][] offsetsX = (int[][]) cursor.slots[7];
				int[][] offsetsY = (int[][]) cursor.slots[8];
				int baseX = column * 8 - row * 4 - CityLogic.getScrollX((PlaybackTask) cursor.slots[5]) - 41;
				int baseY = row * 8 + column * 2 - getScrollY((PlaybackTask) cursor.slots[5]) - 141;
				Table frames = (Table) (Callback) cursor.slots[4];
				// The cursor's bounding box uses the grid's four corner cells plus the frame
				// offsets of sprites 2, 1, 0 and 3: left from [last][0], top from [last][last],
				// right from [0][last] and bottom from [0][0].
				short left = (short) (baseX + offsetsX[last][0] + getFrameX(2, frames));
				short top = (short) (baseY + offsetsY[last][last] + CityLogic.getFrameY(1, frames));
				// Area covered by the cursor grid
				short[] dirty = CityLogic.copyShorts(makeQuad(left, top,
						(short) (baseX + offsetsX[0][last] + getFrameX(0, frames) + getFrameWidth(0, frames) - left),
						(short) (baseY + offsetsY[0][0] + CityLogic.getFrameY(3, frames) + getFrameHeight(3, frames) - top)));
				PlaybackTask selected = getSelected((PlaybackTask) item.slots[9]);
				// A selected building in state 0 is drawn on top later, so its frame bounds,
				// placed with the same isometric formula and the layer's scroll, are merged into
				// the dirty area.
				if (selected != null && getState(selected) == 0) {
					PlaybackTask layer = (PlaybackTask) item.slots[8];
					int scrollX = CityLogic.getScrollX((PlaybackTask) layer.slots[4]);
					int scrollY = getScrollY((PlaybackTask) layer.slots[4]);
					int buildingColumn = getBuildingColumn(selected);
					int buildingRow = getBuildingRow(selected);
					int isoX = buildingColumn * 8 - buildingRow * 4;
					PlaybackTask sheet = (PlaybackTask) layer.slots[3];
					short frameIndex = CityLogic.getFrameIndex(selected);
					Table frame = ((Table[]) sheet.slots[1])[frameIndex];
					short[] buildingBounds = CityLogic.copyShorts(makeQuad((short) (getFrameX(0, frame) + (isoX - scrollX - 41)),
							(short) (buildingColumn * 2 + buildingRow * 8 - scrollY - 141 + CityLogic.getFrameY(0, frame)),
							getFrameWidth(0, frame), getFrameHeight(0, frame)));
					short dirtyX = dirty[0];
					short dirtyY = dirty[1];
					short dirtyWidth = dirty[2];
					short dirtyHeight = dirty[3];
					short buildingX = buildingBounds[0];
					short buildingY = buildingBounds[1];
					short buildingWidth = buildingBounds[2];
					short buildingHeight = buildingBounds[3];
					// Union of both rectangles
					short unionX = buildingX;
					if (dirtyX < buildingX) {
						unionX = dirtyX;
					}
					short unionY = buildingY;
					if (dirtyY < buildingY) {
						unionY = dirtyY;
					}
					// Each right edge is x + width, and the union keeps the larger one. With dirty
					// x 10 width 20 and building x 25 width 15, the union is x 10 width 30.
					short dirtyRight = (short) (dirtyX + dirtyWidth);
					short unionRight;
					if (dirtyRight > (unionRight = (short) (buildingX + buildingWidth))) {
						unionRight = dirtyRight;
					}
					short unionWidth = (short) (unionRight - unionX);
					short dirtyBottom = (short) (dirtyY + dirtyHeight);
					short unionBottom;
					if (dirtyBottom > (unionBottom = (short) (buildingY + buildingHeight))) {
						unionBottom = dirtyBottom;
					}
					copyInto(makeQuad(unionX, unionY, unionWidth, (short) (unionBottom - unionY)), dirty);
				}
				// dirtyCopy is stored in slots[18] below, so the next call can merge it as the
				// previous area and repaint where the cursor was.
				short[] dirtyCopy = CityLogic.copyShorts(dirty);
				short[] savedBounds = CityLogic.copyShorts(getStateArray((PlaybackTask) item.slots[17]));
				// For a partial redraw, the view rectangle is narrowed to the union of this and
				// the previous dirty area, clipped to the view. savedBounds restores it after the
				// children are drawn.
				if (fullRedraw == 0) {
					PlaybackTask view = (PlaybackTask) item.slots[17];
					short[] previous = (short[]) item.slots[18];
					short dirtyX = dirtyCopy[0];
					short dirtyY = dirtyCopy[1];
					short dirtyWidth = dirtyCopy[2];
					short dirtyHeight = dirtyCopy[3];
					short previousX = previous[0];
					short previousY = previous[1];
					short previousWidth = previous[2];
					short previousHeight = previous[3];
					// Union of the new and the previous dirty area, clipped to the view
					short unionX = previousX;
					if (dirtyX < previousX) {
						unionX = dirtyX;
					}
					short unionY = previousY;
					if (dirtyY < previousY) {
						unionY = dirtyY;
					}
					short dirtyRight = (short) (dirtyX + dirtyWidth);
					short unionRight;
					if (dirtyRight > (unionRight = (short) (previousX + previousWidth))) {
						unionRight = dirtyRight;
					}
					short unionWidth = (short) (unionRight - unionX);
					short dirtyBottom = (short) (dirtyY + dirtyHeight);
					short unionBottom;
					if (dirtyBottom > (unionBottom = (short) (previousY + previousHeight))) {
						unionBottom = dirtyBottom;
					}
					PlaybackTask target = (PlaybackTask) item.slots[17];
					short viewX = getShortB(target);
					short viewY = getShortC(target);
					int viewRight = viewX + CityLogic.getShortZero(target);
					int clipRight = unionX + unionWidth;
					int viewBottom = viewY + CityLogic.getShortF(target);
					int clipBottom = unionY + (short) (unionBottom - unionY);
					// The union is intersected with the view. A union spanning x 0 to 300 in a
					// view from x 0 of width 240 ends at 240.
					if (viewX > unionX) {
						unionX = viewX;
					}
					if (viewY > unionY) {
						unionY = viewY;
					}
					if (viewRight < clipRight) {
						clipRight = viewRight;
					}
					if (viewBottom < clipBottom) {
						clipBottom = viewBottom;
					}
					CityLogic.setRect(makeQuad(unionX, unionY, (short) (clipRight - unionX), (short) (clipBottom - unionY)), view);
				}
				copyInto(dirtyCopy, (short[]) item.slots[18]);
				PlaybackTask view = (PlaybackTask) item.slots[17];
				// The children are drawn back to front (slots 10, 8, then 9) inside the view clip.
				// The selected state-0 building is drawn last, with slots[8] as its layer.
				setClip(getShortB(view), getShortC(view), CityLogic.getShortZero(view), CityLogic.getShortF(view), canvas);
				clearBackground(canvas);
				drawByType(canvas, (PlaybackTask) item.slots[10]);
				drawByType(canvas, (PlaybackTask) item.slots[8]);
				drawByType(canvas, (PlaybackTask) item.slots[9]);
				PlaybackTask selectedBuilding = getSelected((PlaybackTask) item.slots[9]);
				if (selectedBuilding != null && getState(selectedBuilding) == 0) {
					drawTiles(canvas, selectedBuilding, (PlaybackTask) item.slots[8]);
				}
				// The clip is reset to a 240 by 320 area before the item's default drawing.
				setClip((short) 0, (short) 0, (short) 240, (short) 320, canvas);
				if (fullRedraw == 0) {
					CityLogic.setRect(savedBounds, (PlaybackTask) item.slots[17]);
				}
				drawDefault(canvas, item);
				return;
			}
			default:
				// Every other mode is drawn only by drawDefault.
				drawDefault(canvas, item);
				return;
		}
	}
}
