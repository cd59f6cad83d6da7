/*
 * Static helpers act on generic PlaybackTrack nodes, each chosen by its kind field, with state
 * kept in untyped slots arrays and in numbered values reached through CityEngine2. readByte reads
 * serialized data from an in-memory buffer, from a stream split into numbered resources, or
 * through a delegating reader, and the loaders (buildChildren, loadIndexTable, loadFont) build
 * structures from it in a fixed read order. Other methods lay out panels, draw glyphs and
 * isometric map tiles, and update statistics, selection, highlight and playback state. Callers
 * must pass tracks of the expected kind, because slots are cast to fixed types without checks.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Player;

public final class CityEngine
{
	/**
	 * Every read advances the same source, so the order of reads must match the stored layout. It
	 * reads slots 7, 8 and 9, two flags into short entries 5 and 6, two ints into slot5 entries 1
	 * and 0, and then the child array.
	 */
	public static void buildChildren(PlaybackTrack track,PlaybackTrack target){CityEngine2.copyState(track,target);
		target.slots[7]=(PlaybackTrack)readValue((byte)10,true,false,track);
		target.slots[8]=(PlaybackTrack)readValue((byte)10,true,false,track);
		target.slots[9]=(PlaybackTrack)readValue((byte)7,true,false,track);
		setShortArrayAt(5,(short)(hasNonZeroTypeQ(track)?1:0),target);
		setShortArrayAt(6,(short)(hasNonZeroTypeQ(track)?1:0),target);
		CityEngine2.setSlot5(1,readInt(track),target);
		CityEngine2.setSlot5(0,readInt(track),target);
		// The array length comes from entry 0, the second int read, but the loop below runs to
		// entry 1, the first int. Entry 1 must not exceed entry 0, or the store throws
		// ArrayIndexOutOfBoundsException.
		target.slots[6]=new PlaybackTrack[CityEngine2.getSlotValue5(0,target)];
		for(int i0=0;i0<CityEngine2.getSlotValue5(1,target);i0++)
			((PlaybackTrack[])target.slots[6])[i0]=(PlaybackTrack)readValue((byte)-59 , true ,false ,track );
		// arrangeItems runs only after every child has been read.
		arrangeItems(target);
	}
    /**
     * Acts only on kind 159 tracks, and only while the status of the root's slot 10 is 1. A zero
     * status on the inner track also leaves everything unchanged.
     */
    public static void advanceTimer(PlaybackTrack track) {
        if (track.kind != 159) {
            return;
        }
        boolean hit = CityEngine2.getStatusCode((PlaybackTrack) getRoot().slots[10]) == 1;
        if (hit == false) {
            return;
        }
        PlaybackTrack ladError = (PlaybackTrack) ((PlaybackTrack) track.slots[10]).slots[1];
        if (CityEngine2.getStatusCode(ladError) != 0) {
            PlaybackTrack layer = (PlaybackTrack) track.slots[20];
            hasBit(CityEngine2.lookupIndex(0, ladError), layer);
            releaseFrame(CityEngine2.getOwner(track));
            // A completed inner track gets entries 2 and 1 set to 4 and a new kind 175 track in
            // slot 3 built from its slot 4. An incomplete one only has entry 2 set to 3.
            if (CityEngine2.isComplete(ladError)) {
                CityEngine2.setSlot0(2, 4, ladError);
                CityEngine2.setSlot0(1, 4, ladError);
                ladError.slots[3] = new PlaybackTrack((PlaybackTrack) ladError.slots[4], (byte) 1, CityEngine2.getSize(ladError), 175);
                CityEngine2.setEntry(0, 0, (PlaybackTrack) ladError.slots[1]);
                return;
            }
            CityEngine2.setSlot0(2, 3, ladError);
        }
    }
    /**
     * Picks a base value from slot 11. Nonzero flags give 276. A current child gives 248 and
     * switches slot 13's layer on. Otherwise the base is 198, the layer is switched off, and road
     * segments are realigned at the end.
     */
    public static void resolveSlot(PlaybackTrack track) {
        PlaybackTrack numRunning = (PlaybackTrack) CityEngine2.getChildSlot(1, (PlaybackTrack) track.slots[4]);
        int focusMenu;
        boolean isBackward = false;
		
		if (((PlaybackTrack) track.slots[11]).flags != 0) {
            focusMenu = 276;
		} else if (CityEngine2.hasCurrentChild((PlaybackTrack) track.slots[11])) {
            focusMenu = 248;
            switchLayer(true, (PlaybackTrack) track.slots[13]);
		} else {
            focusMenu = 198;
            switchLayer(false, (PlaybackTrack) track.slots[13]);
            isBackward = true;
		}
        short right = CityEngine2.getRight(numRunning);
        CityEngine2.setFlag6(true, getRoot());
        // Both values are stored relative to the node's own mode and level. For example, with
        // focusMenu 248 and level 20, flags becomes 229.
        setShortArrayAt(0, (short) (right + 1 - numRunning.mode), numRunning);
        numRunning.flags = (short) (focusMenu + 1 - numRunning.level);
        refreshIfNeeded(numRunning);
        CityEngine2.setFlag6(true, getRoot());
        if (isBackward) {
            CityEngine2.alignRoadSegments(false, track);
        }
    }
	/**
	 * The kind picks the source. Kind 191 reads the byte array at cursor entry 2. Kind 63 streams
	 * one byte into blocks[0]. Kind 120 delegates to the track in slot 2. Any other kind reads the
	 * array at cursor entry 1. Each path advances its own cursor.
	 */
	public static byte readByte(PlaybackTrack track) {
	    switch (track.kind) {
	    case 191:
	    {
	        byte[] blocks = (byte[]) track.slots[1];
	        int index = CityEngine2.getSlotValue0(2, track);
	        CityEngine2.setSlot0(2, index + 1, track);
            return blocks[index];
	    }
	    case 63:
	    	// When the position reaches the limit in entry 4, the stream is closed and resource
	    	// number entry 0 + 1 is loaded before the byte is read.
	    	if (CityEngine2.getSlotValue0(2, track) >= CityEngine2.getSlotValue0(4, track)) {
    			closeStream(track);
    			CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(0, track) + 1, track);
    			CityEngine2.loadResource(CityEngine2.getSlotValue0(0, track), track);
	    	}
	    {
	        byte[] blocks = (byte[]) track.slots[1];
	        try {
				int result;
				// A read of length 1 returns 0 when nothing arrived, so the loop retries. A
				// negative result (end of stream) leaves the loop and throws, and the handler
				// below absorbs it.
				do {
					result = ((InputStream) track.slots[3]).read(blocks, 0, 1);
					if (result >= 1) {
						break;
					}
				} while (result >= 0);
				if (result < 1)
				{
					throw new IOException();
				}
			} catch (Exception exception) {
				// a failed read leaves the previous byte in the buffer
			}

            // The position advances even when the read failed.
            CityEngine2.setSlot0(2, CityEngine2.getSlotValue0(2, track) + 1, track);
	       
	        return blocks[0];
	    }
	    case 120:
	        return readByte((PlaybackTrack) track.slots[2]);
	    default:
	        byte[] blocks = (byte[]) track.slots[1];
	        int index = CityEngine2.getSlotValue0(1, track);
            CityEngine2.setSlot0(1, index + 1, track);
	    		
            return blocks[index];
	    }
	}
	
	/**
	 * First it walks the primary-child chain from track toward stopTrack and sums each node's head
	 * and shortC minus its entries 3 and 4. If the chain reaches null first, including when
	 * stopTrack is null, the output is (0, 0).
	 */
	public static void computeOffset(short[] out, PlaybackTrack track, boolean extend, PlaybackTrack stopTrack) {
	    int accX = 0, accY = 0, deltaX = 0, deltaY = 0;
	    PlaybackTrack node = getPrimaryChild(track);
	    
	    for (; (node != null) && (node != stopTrack); node = getPrimaryChild(node)) {
	        deltaX += CityEngine2.getHeadShort(node) - getShortAt(3, node);
	        deltaY += CityEngine2.getShortC(node) - getShortAt(4, node);
	    }
	    
	    if (node == null) {
	        out[0] = 0;
	        out[1] = 0;
	        return;
	    }
	    
	    int minX = deltaX + CityEngine2.getHeadShort(track) - getShortAt(3, stopTrack);
	    int minY = deltaY + CityEngine2.getShortC(track) - getShortAt(4, stopTrack);
	    int maxX = minX + getShortZero(track) - getShortAt(0, stopTrack);
	    int maxY = minY + CityEngine2.getShortF(track) - stopTrack.flags;
	    // The test is strictly wider (or taller). In that case extend picks the far edge (max) or
	    // the near edge (min).
	    boolean isGreaterEqualThanRightX = getShortZero(track) > getShortAt(0, stopTrack);
	    boolean isGreaterEqualThanRightY = CityEngine2.getShortF(track) > stopTrack.flags;
	    
	    if (isGreaterEqualThanRightX) {
	        accX = extend? maxX : minX;
	    } else {
	        // Here maxX is at most minX, so at most one of these conditions holds. For example, a
	        // width of 40 inside 100 with minX -10 gives maxX -70 and a result of -10. With minX
	        // 20, maxX is -40 and the result stays 0.
	        if (minX < 0) accX = minX;
	        if (maxX > 0) accX = maxX;
	    }
	    
	    if (isGreaterEqualThanRightY) {
	        accY = extend? maxY : minY;
	    } else {
	        if (minY < 0) accY = minY;
	        if (maxY > 0) accY = maxY;
	    }
	    
	    out[0] = (short) accX;
	    out[1] = (short) accY;
	}
	
	public static void updateLinkedSlot(int n, PlaybackTrack track)
	{
		if (track.kind!=17)
			return;
		// Children come in pairs from slot 4's children starting at index 4. For example, position
		// 3 gives k = 10, which uses children 10 and 11.
		int k=4+2*CityEngine2.findIndex(n,track);
		CityEngine2.refreshNode((PlaybackTrack)CityEngine2.getChildSlot(k++,(PlaybackTrack)track.slots[4]),(PlaybackTrack)((PlaybackTrack)track.slots[15]).slots[4]);
		// The second child of the pair is refreshed and flagged only when slot1 entry 0 is
		// nonzero.
		if (CityEngine2.getSlotValue1(0,track)!=0)
		{
			CityEngine2.refreshNode((PlaybackTrack)CityEngine2.getChildSlot(k,(PlaybackTrack)track.slots[4]),(PlaybackTrack)((PlaybackTrack)track.slots[15]).slots[3]);
			setFlagIndex(-96,(PlaybackTrack)((PlaybackTrack)track.slots[15]).slots[3]);
		}
	}

	/**
	 * Draws count bytes of text starting at start. Each glyph owns 8 shorts in the map data: entry
	 * 4 is an offset, entry 6 is a width, and entry 7 is used with 6 as a draw argument.
	 */
	private static void drawText(PlaybackTrack target, PlaybackTrack text, short x, short y, int start, int count, Node font) {
	    Node table = font.tableNode;
	    ByteMap glyphs = font.byteMap;
	    int remaining = count;
	    if (count == 0) {
	        return;
	    }
	    
	    // a negative count draws up to the end of the text
	    if (count < 0) {
	        remaining = CityEngine2.length((byte[]) text.slots[0]) - start;
	    }
	    
	    int pos = start;
	    boolean first = true;
	    do {
	        byte ch = ((byte[]) text.slots[0])[pos++];
	        byte glyphChar = ch;
	        // line breaks and control codes are not drawn; 30 is drawn as a space
	        if (ch != 10 && ch != 13 && ch != 31 && ch != 29) {
	            if (ch == 30) {
	                glyphChar = 32;
	            }
	            int glyph = CityEngine2.findGlyph(glyphChar, table);
	            // 255 means the character has no glyph. It is skipped and x does not move.
	            if (glyph != 255) {
	                short drawX = x;
	                short[] data = glyphs.data;
	                int base = glyph << 3;
	                
	                if (first) {
	                    // Only the first drawn glyph is shifted left by its offset, and the
	                    // advance below cancels that shift. For example, x 10, offset 2 and width
	                    // 6 draw at 8, and the next glyph starts at 16.
	                    drawX = (short) (x - data[base + 4]);
	                }
	                
	                drawFrame(glyph, target, drawX, y, data[base + 6], data[base + 7], false, false, glyphs);
	                x = (short) (drawX + data[base + 6] + data[base + 4]);
	                first = false;
	            }
	        }
	    } while (--remaining != 0);
	}

        /**
         * Scans the first entry-7 slots and stores five figures in slot 3: total, sum of counts,
         * assigned, not flagged with bit 28, and linked.
         */
        public static void updateStatistics(boolean instant, PlaybackTrack track)
        {
            int total = CityEngine2.getSlotValue0(7, track);
            int sum = 0;
            int assigned = 0;
            int flagged = 0;
            int linked = 0;
            for (int i = 0; i < total; i++)
            {
                Slot slot = ((Slot[]) track.slots[1])[i];
                sum += slot.count;
                if (slot.assigned != null) {
                    assigned++;
                }
                if (hasBit(28, slot.data)) {
                    flagged++;
                }
                if (slot.link != null) {
                    linked++;
                }
            }
            ((int[]) track.slots[3])[0] = total;
            ((int[]) track.slots[3])[1] = sum;
            ((int[]) track.slots[3])[2] = assigned;
            ((int[]) track.slots[3])[3] = (total - flagged);
            ((int[]) track.slots[3])[4] = linked;
            int assignedPercent = 0;
            int unflaggedPercent = 0;
            if (total > 0)
            {
                // Integer division truncates, so 2 assigned out of 3 gives 66. When total is 0,
                // both percentages stay 0.
                assignedPercent = assigned * 100 / total;
                unflaggedPercent = (((int[]) track.slots[3])[3] * 100 / total);
            }
            if (!instant)
            {
                // Unless instant is set, each percentage only steps from its stored value (entries
                // 6 and 5) toward the new one.
                assignedPercent = stepToward(CityEngine2.getSlotValue0(6, track), assignedPercent, track);
                unflaggedPercent = stepToward(CityEngine2.getSlotValue0(5, track), unflaggedPercent, track);
            }
            CityEngine2.setSlot0(6, assignedPercent, track);
            CityEngine2.setSlot0(5, unflaggedPercent, track);
        }

        /**
         * Kind 161 forwards to slot 1, then refreshes children, resolves slot 2, and on disable
         * sets entry 1 to 30000. For other kinds, enabling needs short entry 6's low byte to equal
         * 4. Nothing changes when short entry 5 already matches.
         */
        public static void applyToggle(boolean enabled, PlaybackTrack track)
        {
            if (track.kind != 161)
            {
                if ((enabled) && ((byte) getShortAt(6, track) != 4)) {
                    return;
                }
                if ((enabled ? 1 : 0) != getShortAt(5, track))
                {
                    PlaybackTrack child = getPrimaryChild(((PlaybackTrack[])track.slots[7])[0]);
                    setShortArrayAt(5, (short)(enabled ? 1 : 0), track);
                    short s1 = CityEngine2.getHeadShort(child);
                    short s2 = CityEngine2.getShortC(child);
                    short s3 = getShortZero(child);
                    short s4 = CityEngine2.getShortF(child);
                    // The child's second dimension becomes 28 when enabled or 78 when disabled.
                    // Its head moves so that head plus size stays fixed: head 100 with size 78,
                    // when enabled, becomes 150 with size 28, still ending at 178.
                    int i = enabled ? 28 : 78;
                    CityEngine2.setPositionXY(s3, (short)i, child);
                    CityEngine2.setPositionYX(s1, (short)(s2 + s4 - i), child);
                    setShortArrayAt(1, (short)(enabled ? 1 : 0), child);
                }
            }
            else
            {
                applyToggle(enabled, (PlaybackTrack) track.slots[1]);
                CityEngine2.refreshChildren(track);
                resolveSlot((PlaybackTrack) track.slots[2]);
                if (!enabled) {
                    CityEngine2.setSlot0(1, 30000, track);
                }
            }
        }

        public static void updateSelection(PlaybackTrack track)
        {
            if (track.slots[7] != null)
            {
                boolean bool = false;
                // With a nonzero selection, the first matching child and the last valid child are
                // both measured against slot 9. Slots 7 and 8 become active if either one has a
                // nonzero offset.
                if (CityEngine2.getSlotValue5(1, track) > 0) {
                    short[] offset = new short[2];
                    computeOffset(offset, findMatchingChild(track), false, (PlaybackTrack) track.slots[9]);
                    boolean firstX = offset[0] == 0;
                    boolean firstY = offset[1] == 0;
                    computeOffset(offset, findLastValid(track), true, (PlaybackTrack) track.slots[9]);
                    boolean lastX = offset[0] == 0;
                    boolean lastY = offset[1] == 0;
                    bool = !(firstX && firstY && lastX && lastY);
                }
                CityEngine2.setActive2(bool, (PlaybackTrack) track.slots[7]);
                CityEngine2.setActive2(bool, (PlaybackTrack) track.slots[8]);
            }
        }

        public static void loadIndexTable(PlaybackTrack track)
        {
            // A non-null slot 0 means the table is already loaded, so the method loads it at most
            // once.
            if (track.slots[0] != null) {
                return;
            }
            track.slots[0] = new PlaybackTrack((PlaybackTrack) track.slots[1], 63);
            // The kind 120 reader delegates each byte to the kind 63 stream in slot 0. Two leading
            // ints are skipped, then a short count is read, followed by count ints.
            PlaybackTrack reader = new PlaybackTrack(120);
            reader.slots[2] = (PlaybackTrack) track.slots[0];
            readInt(reader);
            readInt(reader);
            short count = CityEngine2.readShort(reader);
            // The array holds one more entry than the count read, and that last entry keeps its
            // default 0.
            track.slots[2] = new int[count + 1];
            for (int i = 0; i < count; i++) {
                ((int[]) track.slots[2])[i] = readInt(reader);
            }
        }

        public static void updateHighlight(PlaybackTrack track)
        {
            PlaybackTrack owner = resolveOwner(CityEngine2.getOwner(getRoot()));
            boolean available = ((PlaybackTrack) owner.slots[4]).slots[2] != null && !isBusy(owner) && isReady(owner);
            // Slot 14 is left unchanged when the track is visible and slot 14 is inactive or
            // available. It is activated only when it is both inactive and available. In every
            // other case it is deactivated if present.
            if (isVisible(track) && (!CityEngine2.isActive((PlaybackTrack) track.slots[14]) || available)) {
                if (!CityEngine2.isActive((PlaybackTrack) track.slots[14]) && available) {
                    CityEngine2.setActive2(true, (PlaybackTrack) track.slots[14]);
                }
                return;
            }
            if (track.slots[14] != null) {
                CityEngine2.setActive2(false, (PlaybackTrack) track.slots[14]);
            }
        }

        private static boolean assignTarget(Slot slot)
        {
            // The search runs only while nothing is assigned. If no candidate fits, it stays null
            // and the next call searches again.
            if (slot.assigned == null) {
                PlaybackTrack district = getDistrict(getCityRoot());
                PlaybackTrack found = null;
                short start = 0;
                // start the search at a random candidate
                if (((short[]) district.slots[4])[2] > 0) {
                    // A random start spreads the choices. With 5 candidates and start 3, the order
                    // is 3, 4, 0, 1, 2.
                    start = CityEngine2.randomBetween((short) 0, (short) (((short[]) district.slots[4])[2] - 1));
                }
                for (int i = 0; i < ((short[]) district.slots[4])[2] && found == null; i++) {
                    PlaybackTrack candidate = ((PlaybackTrack[][]) district.slots[3])[2][(i + start) % ((short[]) district.slots[4])[2]];
                    if (isOpen(candidate) && getCapacity(candidate) > CityEngine2.getOccupancy(candidate)) {
                        found = candidate;
                    }
                }
                if (found != null) {
                    // The chosen candidate's counter 1 is increased by one.
                    setCounter(1, CityEngine2.getCounter(1, found) + 1, found);
                }
                slot.assigned = found;
            }
            return slot.assigned != null;
        }

        private static void drawTile(PlaybackTrack target, int col, int row, int offsetX, int offsetY, PlaybackTrack map)
        {
            // Isometric placement: col 2, row 1 gives x 12 and y 12, before the offsets are
            // subtracted.
            int x = col * 8 - row * 4 - offsetX;
            int y = col * 2 + row * 8 - offsetY;
            byte tile = CityEngine2.getTileAt(col, row, (PlaybackTrack) map.slots[6]);
            int layer;
            switch (CityEngine2.getTileType(tile)) {
                case 0:
                    layer = 0;
                    break;
                case 1:
                    layer = 1;
                    break;
                case 2:
                    layer = 2;
                    break;
                case 3:
                    layer = 3;
                    break;
                default:
                    layer = 5;
                    break;
            }
            int frame;
            // Each layer subtracts its own base: 30, 28 or 43. Road tiles on layer 2 always use
            // frame 0. Other tile types get -1 and are never drawn.
            if (layer == 0) {
                frame = tile;
            } else if (layer == 2) {
                byte base = isRoadTile(tile) ? 28 : tile;
                frame = base - 28;
            } else if (layer == 3) {
                frame = tile - 43;
            } else if (layer == 1) {
                frame = tile - 30;
            } else {
                frame = -1;
            }
            if (frame != -1) {
                drawFrame(frame, target, (short) x, (short) y, (short) 0, (short) 0, false, false, (ByteMap) ((Asset[]) map.slots[4])[layer]);
            }
        }

        public static void closeTrack(PlaybackTrack track)
        {
            // Any kind other than 175 is a player. Sounds stop, the track is detached from the
            // main track, the Player is closed with close errors ignored, caches are cleared, and
            // gc is requested.
            if (track.kind != 175) {
                CityEngine2.stopSounds();
                detachTrack(track, (PlaybackTrack) getMainTrack().slots[0]);
                try {
                    ((Player) track.slots[2]).close();
                } catch (Exception exception) {
                }
                track.slots[2] = null;
                clearCaches();
                Runtime.getRuntime().gc();
                return;
            }
            if ((byte) track.flags != 0) {
                // The checksum covers the buffer from the header end up to the length in entry 2.
                // Entry 1 is zeroed and the checksum stored before the record is written.
                int sum = (int) checksum((byte[]) track.slots[1], getHeaderSize(), CityEngine2.getSlotValue0(2, track) - getHeaderSize());
                CityEngine2.setSlot0(1, 0, track);
                CityEngine2.setChecksum(sum, track);
                writeRecord((PlaybackTrack) track.slots[3], (byte[]) track.slots[1], CityEngine2.getSlotValue0(2, track), true);
            }
            // The buffer and slot 3 are dropped whether or not anything was written.
            track.slots[1] = null;
            track.slots[3] = null;
        }

        /**
         * For example, with width 176 and height 200 and both parts shown, the title gets (12, 0,
         * 152, 28) and the button gets (61, 182, 54, 18). The body starts at 14 with height 200 -
         * 46 / 2 = 177.
         */
        public static void layoutPanels(PlaybackTrack track)
        {
            PlaybackTrack frame = (PlaybackTrack) track.slots[1];
            short width = getShortZero(frame);
            int header = 0;
            if (track.flags != 0) {
                header = 28;
                setBounds((short) 12, (short) 0, (short) (width - 24), (short) 28, ((PlaybackTrack[]) track.slots[2])[0]);
            }
            short height = CityEngine2.getShortF(frame);
            int buttonWidth = 0;
            int buttonHeight = 0;
            short buttonX = 0;
            short buttonY = 0;
            if (track.state != 0) {
                buttonWidth = 54;
                buttonHeight = 18;
                buttonX = (short) ((width - 54) / 2);
                buttonY = (short) (height - 18);
            }
            short top = (short) (header / 2);
            short bodyHeight = (short) (height - (header + buttonHeight) / 2);
            // With no button, its bounds are still set, at zero size. Panels 2 and 3 always share
            // the body bounds.
            setBounds(buttonX, buttonY, (short) buttonWidth, (short) buttonHeight, ((PlaybackTrack[]) track.slots[2])[1]);
            setBounds((short) 0, top, width, bodyHeight, ((PlaybackTrack[]) track.slots[2])[2]);
            setBounds((short) 0, top, width, bodyHeight, ((PlaybackTrack[]) track.slots[2])[3]);
        }

        public static void stopTrack(PlaybackTrack track)
        {
            short kind = track.kind;
            // Kind 61 stops each of its entry-0 children recursively. Kind 161 releases slot 1 and
            // marks entry 0 with -101.
            if (kind == 61) {
                for (int i = 0; i < CityEngine2.getSlotValue0(0, track); i++) {
                    stopTrack(((PlaybackTrack[]) track.slots[1])[i]);
                }
                return;
            }
            if (kind == 161) {
                releaseTrack((PlaybackTrack) track.slots[1]);
                CityEngine2.setSlot0(0, -101, track);
                return;
            }
            if (track.slots[2] != null) {
                releaseTrack((PlaybackTrack) track.slots[2]);
                track.slots[2] = null;
            }
            CityEngine2.setSlot0(1, 0, track);
        }

        public static void resetCounters(PlaybackTrack track)
        {
            CityEngine2.setSlot0(3, 0, track);
            CityEngine2.setSlot0(4, 0, track);
            CityEngine2.setSlot0(7, 0, track);
            CityEngine2.setSlot0(8, 0, track);
            CityEngine2.setSlot0(10, 0, track);
            // Entry 9 is the only one given a nonzero starting value.
            CityEngine2.setSlot0(9, 65536, track);
            CityEngine2.setSlot0(5, 0, track);
            CityEngine2.setSlot0(6, 0, track);
            CityEngine2.setSlot0(1, 0, track);
            CityEngine2.setSlot0(2, 0, track);
            track.state = 0;
        }

        private static void loadFont(PlaybackTrack source, Node font)
        {
            // The table node, the byte map and the style byte are read in this order. The byte map
            // then shares the table's frameData, 8 shorts per glyph.
            font.tableNode = (Node) readValue((byte) 4, false, false, source);
            font.byteMap = (ByteMap) readValue((byte) 12, true, false, source);
            font.style = readByte(source);
            font.byteMap.data = font.tableNode.frameData;
            short[] data = font.byteMap.data;
            int glyphCount = font.byteMap.data.length >> 3;
            Node table = font.tableNode;
            // build the character-to-glyph lookup when the font has none yet
            if (table.charMap[2] == 0) {
                // The range is taken from the first and last glyphs' entry 7 low bytes, so glyphs
                // must be stored in ascending character order.
                int first = data[7] & 0xff;
                int last = data[(glyphCount - 1 << 3) + 7] & 0xff;
                short[] charMap = table.charMap;
                for (int c = first; c <= last; c++) {
                    // Characters with no glyph are set to -1 first. For example, codes 32 to 90
                    // give charMap[1] = 32 and charMap[2] = 59, and 'A' sits at index 36.
                    charMap[3 + c - first] = -1;
                }
                for (int glyph = 0; glyph < glyphCount; glyph++) {
                    charMap[3 + (data[(glyph << 3) + 7] & 0xff) - first] = (short) glyph;
                }
                charMap[1] = (short) first;
                charMap[2] = (short) (last - first + 1);
            }
        }

        private static void resetSelection(PlaybackTrack track)
        {
            resetItems(track);
            CityEngine2.setSlot0(1, 0, (PlaybackTrack) track.slots[10]);
            // Slot 11 must be set before it is copied into slot 12's slot 3.
            track.slots[11] = (PlaybackTrack) CityEngine2.getChildSlot(-1, (PlaybackTrack) track.slots[10]);
            ((PlaybackTrack) track.slots[13]).slots[9] = (PlaybackTrack) CityEngine2.getChildSlot(-1, (PlaybackTrack) track.slots[10]);
            ((PlaybackTrack) track.slots[12]).slots[3] = (PlaybackTrack) track.slots[11];
        }

        public static byte detectLanguage(PlaybackTrack track)
        {
            PlaybackTrack root = getRoot();
            byte[] data = (byte[]) track.slots[0];
            // The language is worked out only while root short entry 10 is 0, and then stored
            // there, so later calls reuse it.
            if ((byte) getShortAt(10, root) == 0) {
                String locale = new String(readString(data, 5, CityEngine2.midlet));
                byte language;
                if (locale.equals("menu")) {
                    language = 2;
                } else {
                    String lower = locale.toLowerCase();
                    // each language code takes three characters in the list
                    int indexOf = new String("en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru").indexOf(lower);
                    if (indexOf == -1) {
                        language = 1;
                    } else {
                        // Each code takes three characters of the list. For example, "fr" is found
                        // at 6, which gives 3 + 2 = 5. "menu" maps to 2 and an unlisted string
                        // maps to 1.
                        language = (byte) (3 + indexOf / 3);
                    }
                }
                setShortArrayAt(10, (short) language, root);
            }
            byte language = (byte) getShortAt(10, root);
            // Language 1, or a language the track has no entry for, falls back to 2.
            if (language != 1 && CityEngine2.lookupIndex(language, track) != -1) {
                return language;
            }
            return 2;
        }

        /**
         * Item 0 is rejected with false, and any other item returns true. A true select never
         * selects anything: it clears the current item when it equals item (event -122), or
         * otherwise, when short entry 8 is nonzero, clears the current one.
         */
        public static boolean toggleItem(int item, boolean select, PlaybackTrack track)
        {
            if (item == 0) {
                return false;
            }
            int value = CityEngine2.getItemValue(item, track);
            int current = CityEngine2.getSlotValue5(1, track);
            PlaybackTrack handler = (PlaybackTrack) track.slots[6];
            if (select) {
                if (current == item) {
                    CityEngine2.setSlot5(1, 0, track);
                    dispatchEvent(handler, -122, value, handler);
                } else if (getShortAt(8, track) != 0) {
                    toggleItem(current, true, track);
                }
            } else if (current != 0) {
                toggleItem(current, true, track);
                if (getShortAt(8, track) == 0) {
                    toggleItem(item, false, track);
                }
            } else {
                // Entry 0 is set to Integer.MAX_VALUE. Event -120 follows -121 only if the handler
                // in slot 6 was not replaced while -121 was being handled.
                CityEngine2.setSlot5(1, item, track);
                CityEngine2.setSlot5(0, Integer.MAX_VALUE, track);
                dispatchEvent(handler, -121, value, handler);
                if (track.slots[6] == handler) {
                    dispatchEvent(handler, -120, value, handler);
                }
            }
            return true;
        }

}
