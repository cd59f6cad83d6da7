/*
 * Static helpers over generic PlaybackTask nodes, where identityMode selects the behaviour and
 * slots hold child nodes, arrays and counters. The code assigns tasks to bands with free room,
 * moves marked list entries to the end, toggles open and collapsed state, draws and measures byte
 * strings through a frame's char map and glyph metrics, closes playback and record buffers, and
 * loads record offsets. Several methods treat some modes as wrappers and recurse or delegate
 * through one slot until they reach the node that holds the data. Shared state comes from the
 * global nodes returned by getGame and getWorld.
 */
import javax.microedition.media.Player;

public final class CityLogic {

	/**
	 * Returns true if the task already has a band or one is found now. The search reads the city's
	 * band row 2 (slots[3][2]), whose length is slots[4][2], and picks the first interested band
	 * whose capacity exceeds its member count.
	 */
	public static boolean assignBand(Task theTask) {
		boolean flag = (theTask.band != null);
		int readyBandCount;
		int readyStartPos;
		int i;
		if (!flag) {
			
			// The start is random so that bands are filled evenly; with an empty row the start is
			// 0 and the loop never runs, which leaves band null and returns false.
			PlaybackTask theCity = getCity(getWorld());
			PlaybackTask ret = null;

			// 随机众数开始
			readyBandCount = (((short [])theCity.slots[4])[2] > 0 ?  CityUtil.randomRange((short)0, (short)(((short [])theCity.slots[4])[2] - 1)) : 0);
			
			// 找一个有空额的乐队
			for (i = 0; i < ((short [])theCity.slots[4])[2] && ret == null; i++) {	
				// The modulo wraps the scan: with 4 bands and a start of 2, the order is 2, 3, 0,
				// 1.
				readyStartPos = ((i + readyBandCount) % ((short [])theCity.slots[4])[2]);
				PlaybackTask aBand = ((PlaybackTask [][])theCity.slots[3])[2][readyStartPos];
				// 判断乐队是否可用 
				if (	isInterested(aBand)
					 && getCapacity(aBand) > getMemberCount(aBand)	// 乐队中人员不满
					) {
					ret = aBand;				
				}
			}
			
			// 为乐队加人
			if (ret != null) {
				// Raises the chosen band's slot-1 int by one through setStat.
				setStat(1, CityUtil.getIntSlot2(1, ret) + 1, ret);				
			}
			theTask.band = ret;			
		}
		flag = (theTask.band != null);
		return flag;
	}	
	
	public static void addToHallOfFame(int playerIndex, PlaybackTask theCity) {
		if (theCity.identityMode == 106) {

			int famousIndex = 4 + getSlotIndex(playerIndex, theCity) * 2;
			// 名人录
			PlaybackTask famous = (PlaybackTask) CityUtil.nextOrCreate(famousIndex, (PlaybackTask)theCity.slots[4]);
			PlaybackTask famousData = (PlaybackTask)((PlaybackTask)theCity.slots[13]).slots[4];
			CityUtil.linkNode(famous, famousData);

			// 多来一份
			if (getFlagValue(0, theCity) != 0) {
				famous = (PlaybackTask) CityUtil.nextOrCreate(famousIndex + 1, (PlaybackTask)theCity.slots[4]);
				famousData = (PlaybackTask)((PlaybackTask)theCity.slots[13]).slots[3];
				CityUtil.linkNode(famous, famousData);			
				setHighlight(-96, (PlaybackTask)((PlaybackTask)theCity.slots[13]).slots[3]);
			}
		}		
	}

	
	/**
	 * Acts only while the global city status is 0. It moves the first slots[7] entry whose short 8
	 * has low byte 0xEE to the end of the list, deselecting and closing it first; later marked
	 * entries stay where they are. For example, A,B,C,D with B marked becomes A,C,D,B. The range
	 * update and refresh at the end run in every case.
	 */
	public static void arrangeChampions(PlaybackTask pCity) {
		PlaybackTask thePlayer;
		int index;
		int size; 
		short isFounder;

		if (getStatus(CityUtil.city) == 0) {
			PlaybackTask	team;
			team = (PlaybackTask) pCity.slots[7];

			thePlayer = (PlaybackTask) pCity.slots[7];
			// 把标记为 0xEE 的条目移到末尾
			size = getListSize(1, thePlayer);

			for (index = 0; index < size; index++) {
				// Both sides are cast to byte, so only the low 8 bits of the short are compared.
				if ((byte) getShortValue(8, getEntry(index, thePlayer)) == (byte) 0xEE) {
					break;
				}
			}
			if (index < size) {
			size = getListSize(1, team);
			thePlayer = getEntry(index, team);
			setSelected(false, thePlayer);
			setOpen(false, thePlayer);
			// Shifts each later entry down one place so the list keeps no gap.
			for (; index < size - 1; index++) {
				setEntry(index, getEntry(index + 1, team), team);
			}
			setEntry(size - 1, thePlayer, team);
			}
		}
		isFounder = getFlagValue(0, pCity);
		CityUtil.applyRange((PlaybackTask) pCity.slots[7], 7, 14, isFounder != 0);
		CityUtil.refreshNode(pCity);
	}

	/**
	 * Mode 98 attaches the game to the first buffer under slots[0].slots[1] when opening, detaches
	 * it when closing, and stores 1 or 0 in index without marking anything dirty. Mode 52 forwards
	 * to slots[14].
	 */
	public static void setOpen(boolean afterOpen, PlaybackTask setlye ) {
		short nodeID;
		nodeID = setlye.identityMode;

		PlaybackTask aBuffer;

		switch (nodeID) {
		case 98:
			aBuffer = (PlaybackTask) CityUtil.nextOrCreate(0, (PlaybackTask) ((PlaybackTask) setlye.slots[0]).slots[1]);
			if (afterOpen) 
				{
					attachNode(getGame(), aBuffer);
				}
			else 
				{
					attachNode(null, aBuffer);
				}
			setlye.index = (short) (afterOpen ? 1 : 0);
			break;
		case 52:
			setOpen(afterOpen, (PlaybackTask) setlye.slots[14]);
			break;
		default :
			// When index already matches the request, nothing happens, so repeated calls do not
			// mark the game dirty again.
			if (setlye.index != (afterOpen ? 1 : 0)) {
				setlye.index = (short) (afterOpen ? 1 : 0);
				if (setlye.identityMode == 114) {
					if (isEligible( setlye  )) {
						if (getShortValue(1, setlye) !=0) {
							markDirty(true, getGame());
						}
					}
				}
				markDirty(true, getGame());
			}
		}
	}

	/**
	 * A length of 0 draws nothing, and a negative length means "to the end of the byte string from
	 * offset".
	 */
	public static void drawText(PlaybackTask target, PlaybackTask text, short x, short y, int offset, int length, Frame thisFrame) {
		final Frame theFrame = thisFrame.charMap;
		final Table baseFont = thisFrame.glyphs;
		int nThis1 = length;
		if (length == 0) return;

		if (length < 0) {
			nThis1 = CityUtil.lengthOfBytes((byte[]) text.slots[0]) - offset;
		}
		int pos = offset;
		boolean first = true;
		do {
			// Bytes 10, 13, 31 and 29 are skipped without moving x.
			byte aByte = ((byte[]) text.slots[0])[pos++];
			// 跳过换行和控制字符
			if (aByte != 10 && aByte != 13 && aByte != 31 && aByte != 29) {
				int glyph = CityUtil.lookupTable(aByte, theFrame);
				// A lookup result of 255 means the byte has no glyph, and it is skipped.
				if (glyph != 255) {
					short drawX = x;
					short[] metrics = baseFont.metrics;
					// Each glyph owns 8 metric shorts: [4] is the side offset, [6] the width
					// passed to drawGlyph and [7] the height.
					int base = glyph << 3;
					// Only the first drawn glyph is pulled left by its offset. With x=10, offset 1
					// and width 5, it draws at 9, and the next glyph starts at 9+5+1=15.
					if (first) {
						drawX = (short) (x - metrics[base + 4]);
					}
					drawGlyph(glyph, target, drawX, y, metrics[base + 6], metrics[base + 7], false, false, baseFont);
					x = (short) (drawX + metrics[base + 6] + metrics[base + 4]);
					first = false;
				}
			}
		} while (--nThis1 != 0);
	}

	/**
	 * Stats 0–4 are bytes read from slots[1], and stats 5–9 map to attribute bytes 0–4. Any other
	 * stat gives a 0–100 percentage.
	 */
	public static int getStatValue(byte stat, PlaybackTask node) {
		if (stat >= 0 && stat <= 4) {
			return CityUtil.readByteStat(stat, (PlaybackTask) node.slots[1]);
		}
		if (5 <= stat && stat <= 9) {
			return getByteStat((byte) (stat - 5), CityUtil.getAttributeNode(node));
		}
		// The result is 100 when the scout has no target or the target's maximum is 0. Otherwise
		// it is points*100/maximum with integer division, clamped to 0..100; for example, 30
		// points against a maximum of 120 gives 25.
		PlaybackTask scout = getScout((PlaybackTask) node.slots[5]);
		if ((PlaybackTask) scout.slots[1] != null) {
			PlaybackTask target = (PlaybackTask) scout.slots[1];
			int points = getPoints(CityUtil.getUnitThree(getPlayer(getGame())));
			int maximum = CityUtil.getMaximum(target);
			int percent;
			if (maximum == 0) {
				percent = 100;
			} else {
				percent = points * 100 / maximum;
				if (percent < 0) {
					percent = 0;
				}
				if (100 < percent) {
					percent = 100;
				}
			}
			return percent;
		}
		return 100;
	}
	
	/**
	 * Sums computeCost over the bytes, passing flags for the first and the last byte. A negative
	 * length measures to the end of the string.
	 */
	private static int measureText(PlaybackTask action, final int index, final int length, boolean isSmall, Frame thisFrame) {
		final Frame  theFrame = thisFrame.charMap;
		final Table baseFont = thisFrame.glyphs;
		int nThis1 = length;
		int width = 0;
		int pos = index;
		
		if (length < 0) {
			nThis1 = CityUtil.lengthOfBytes((byte[]) action.slots[0]) - index;
		}
		
		if (nThis1 > 0) {
			boolean nThis2 = true;
			byte aByte;
			// 去掉末尾无法显示的字符
			do {
				// Trims trailing bytes that are 0xff, newline or unmapped, so "AB\n" is measured
				// as two bytes. If every byte is trimmed, the count reaches 0 and the width is 0.
				aByte = ((byte[]) action.slots[0])[index + nThis1 - 1];
			} while ((aByte == (byte) 0xff || aByte == (byte) 0x0a
					|| CityUtil.lookupTable(aByte, theFrame) == 0xff) && --nThis1 > 0);

			while (nThis1-- > 0) {
				aByte = ((byte[]) action.slots[0])[pos++];
				boolean b4 = (nThis1 <= 0);

				width += CityUtil.computeCost(baseFont, aByte, nThis2, b4, isSmall, theFrame);
				nThis2 = false;		
			}
		}		
		
		return width;
	}
    public static void closeAction(PlaybackTask action) {
		int nowSize;
		int nowPos;
		// Any mode other than 8 is treated as audio: under the lock it stops the sound, closes the
		// MIDP Player in slots[2] and ignores any exception from close, then clears the slot and
		// releases the thread count.
		if (action.identityMode != 0x8) {
			CityUtil.acquireLock();		
			stopSound(action, (PlaybackTask)getSoundRoot().slots[0]);
			try {
				
				((Player)(action.slots[2])).close();
			} catch (Exception e) {}			

			action.slots[2] = null;
			
			CityUtil.releaseThreadCount();
			return;
		}

		// Only the low byte of count is tested; when it is zero, nothing is written and the buffer
		// is just dropped.
		if ((byte) action.count != 0) {
			nowPos = getHeaderLength();
			// The checksum covers bytes from the end of the header up to the length held in int 2,
			// and it is stored before the buffer is written out to slots[3].
			nowSize = CityUtil.getInt(2, action) - getHeaderLength();
			int checksum = (int) computeChecksum((byte[]) action.slots[1], nowPos, nowSize);			
			CityUtil.setInt(1, 0, action);

			storeChecksum(checksum, action);
			
			CityUtil.writeBytes((PlaybackTask)action.slots[3], (byte[]) action.slots[1], CityUtil.getInt(2, action), true);
		}		
		// Both slots are cleared on every mode-8 path, whether or not anything was written.
		action.slots[1] = null;		
		action.slots[3] = null;
	}
	
       /**
        * Releases the owner of slot 6, detaches slot 5, detaches every entry in the slot 4 list
        * and then sets that list's value 1 to 0, nulling each slot so that a second call does
        * nothing.
        */
       private static  void releaseChildren(PlaybackTask task) {
			if ((PlaybackTask) task.slots[6] != null) {
				CityUtil.setOwner(null, (PlaybackTask)task.slots[6]);
				task.slots[6] = null;				
			}
			if ((PlaybackTask) task.slots[5] != null) {
				attachNode(null, (PlaybackTask)task.slots[5]);
				task.slots[5] = null;				
			}
			if ((PlaybackTask) task.slots[4] != null) {
				for (int i = 0; i < getListSize(1, (PlaybackTask)task.slots[4]); i++) {
					attachNode(null, getEntry(i, (PlaybackTask)task.slots[4]));
				}
				setListValue(1, 0, (PlaybackTask)task.slots[4]);
				task.slots[4] = null;				
			}
		}
    /**
     * Binds head to tails, then reuses the style index stored as int 4 of the game's state node. A
     * stored -1 means none has been chosen yet.
     */
    private static void applyRandomStyle(PlaybackTask head, PlaybackTask tails) {
	PlaybackTask task;
	int index;
    int value;

    CityUtil.bindNodes(head, tails);
   
	task = CityUtil.getStateNode(getGame());
	index = CityUtil.getInt(4, task);
	value = CityUtil.getInt(4, task);
	if (!(-1 != value)) {
			// Metrics hold 8 shorts per style, so a table of 40 shorts yields a random index in
			// 0..4. The index is stored, so later calls reuse the same style.
			index = CityUtil.randomRange((short) 0, (short) ((((Table) (Resource) ((PlaybackTask) tails.slots[19]).slots[5]).metrics.length >> 3) - 1));
		CityUtil.setInt(4, index, task);
	}
	applyStyle(index, (PlaybackTask) tails.slots[19]);				
	}
    public static void loadRecords(PlaybackTask task) {
        // Returns at once if the record node already exists, which makes repeated calls load only
        // once.
        if ((PlaybackTask) task.slots[0] != null) {
        	return;
        }
        PlaybackTask reader;
		short bytesCount;
        
		task.slots[0] = new PlaybackTask((PlaybackTask)task.slots[1], 0x85);		
		
		reader = new PlaybackTask(0xBA);		
		reader.slots[2] = (PlaybackTask) task.slots[0];
		
		CityUtil.readInt(reader);
		CityUtil.readInt(reader);
		bytesCount = readShort(reader);
		// Skips two header ints, then reads a short count. The array has one spare slot: a count
		// of 3 gives 4 ints, with [3] left at 0.
		task.slots[2] = new int[bytesCount + 1];
		for (int j = 0; j < bytesCount; j++) {
			((int[]) task.slots[2])[j] = CityUtil.readInt(reader);
		}
    }
	public static void setPlayerState(byte playerState, PlaybackTask thisplayer) {

		// Mode 0x35 keeps only the state, in count. Every other mode stores it in state and maps
		// it to a status icon on slots[3]; state 0 and unknown values only record it.
		if (thisplayer.identityMode != 0x35) {
			PlaybackTask state = (PlaybackTask)thisplayer.slots[3];
			thisplayer.state = (byte) playerState;

			PlaybackTask scout = getScout((PlaybackTask) thisplayer.slots[5]);

			switch (playerState) {
			
			case 0:
				return;
				
			case 2:
				setStatusIcon((byte) 0, state);
				break;
			case 6:
				setStatusIcon((byte) 2, state);
				break;
			// State 3 sets the byte to 2 and count to 3 when the scout's target is young, and 1
			// and 7 otherwise.
			case 3:
				boolean young = isYoung((PlaybackTask)scout.slots[1]);
				
				CityUtil.setByteValue((byte) (young ? 2 : 1), (PlaybackTask)state.slots[1]);
				state.count = (short) (young ? 3 : 7);
				break;
			case 1:
				setStatusIcon((byte) 5, state);
				break;
			case 7:
				setStatusIcon((byte) 3, state);
				break;
			case 4:
				setStatusIcon((byte) 1, state);
				break;
			case 5:
				setStatusIcon((byte) 4, state);
				return;
			default:
                        return;
			}
		} else {
			thisplayer.count = playerState;
		}
	}

	/**
	 * Adds a per-band bonus over all three rows of slots[3], with row lengths taken from slots[4].
	 */
	public static  int computeBonus(PlaybackTask game) {
		int value = 0;
		for (int j = 0; j < 3; j++) {
			for (int k = 0; k < ((short [])game.slots[4])[j]; k++) {
				int bonus = 0;
				
				PlaybackTask band = ((PlaybackTask [][])game.slots[3])[j][k];
				switch (band.identityMode) {				
				// Mode 131 subtracts 1 without a floor, so the total can go negative.
				case 131:
					bonus = -1;
					break;

				case 209:
					if (isInterested(band)) {
						bonus = 3;
					}
					break;
				 
				// Mode 188 counts double the band's slot-1 int, but only when the band is not
				// interested.
				case 188:
					if (!isInterested(band)) {
						bonus = 2 * CityUtil.getIntSlot2(1, band);
					} 
					break;
				default :
					if (isInterested(band)) {// 对音乐有兴趣
						bonus = 2;
						if (!isPerforming(band) && getRookieLevel(band) >= 0) {// 不为演出状态
							bonus = 2 + getModifier((byte) 5, CityUtil.getParent(CityUtil.getUnitThree(getPlayer(getGame()))));
						}
						// Only this default branch clamps: 2 plus a modifier of -5 gives -3, which
						// becomes 0.
						if (bonus < 0) {
							bonus = 0;
						}
					}
				}
				value += bonus;
			}
		}
		return value;
	}

	public static void layoutPanels(PlaybackTask panel) {
		PlaybackTask frame = (PlaybackTask) panel.slots[1];
		short width = getWidth(frame);
		short height = getHeight(frame);
		int titleX = 0;
		short titleWidth = 0;
		int titleHeight = 0;
		// A nonzero count adds a title 12 pixels in from each side and 28 high, and resets the
		// frame to its own position.
		if (panel.count != 0) {
			setPosition(CityUtil.getX(frame), CityUtil.getY(frame), frame);
			titleX = 12;
			titleWidth = (short) (width - 24);
			titleHeight = 28;
		}
		int buttonWidth = 0;
		int buttonHeight = 0;
		short buttonX = 0;
		short buttonY = 0;
		// A nonzero index adds a 54×18 button, centred at the bottom edge.
		if (panel.index != 0) {
			buttonWidth = 54;
			buttonHeight = 18;
			buttonX = (short) ((width - 54) / 2);
			buttonY = (short) (height - 18);
		}
		short bodyY = (short) (titleHeight / 2);
		// Half of the title and button heights is removed from the body: with height 100 and both
		// present, bodyY is 14 and bodyHeight is 100-23=77.
		short bodyHeight = (short) (height - (titleHeight + buttonHeight) / 2);
		CityUtil.setBounds((short) titleX, (short) 0, titleWidth, (short) titleHeight, ((PlaybackTask[]) panel.slots[2])[0]);
		CityUtil.setBounds(buttonX, buttonY, (short) buttonWidth, (short) buttonHeight, ((PlaybackTask[]) panel.slots[2])[1]);
		CityUtil.setBounds((short) 0, bodyY, width, bodyHeight, ((PlaybackTask[]) panel.slots[2])[3]);
		CityUtil.setBounds((short) 0, bodyY, width, bodyHeight, ((PlaybackTask[]) panel.slots[2])[2]);
	}
	
	/**
	 * Zeroes per-mode counters. Mode 203 recurses into every band in its three rows, and mode 80
	 * recurses into slots 0 and 1.
	 */
	private static void resetCounters(PlaybackTask thisBand) {
		PlaybackTask band;
		switch (thisBand.identityMode) {		
		
		case 203:
			setCounter(1, 0, thisBand);
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < ((short [])thisBand.slots[4])[j]; k++) {
					band = ((PlaybackTask [][])thisBand.slots[3])[j][k];
					resetCounters(band);
				}
			}			
			break;
		case 140:
			CityUtil.setInt(9, 0, thisBand);
			CityUtil.setInt(0, 0, thisBand);
			break;
		case 209:
			setStat(2, 0,thisBand );
			break;
		case 80:
			resetCounters((PlaybackTask)thisBand.slots[0]);
			resetCounters((PlaybackTask)thisBand.slots[1]);
			break;
			
		// Stat 2 receives the current slot-1 value before stat 1 is zeroed; reversing the order
		// would copy 0.
		case 54:
			setStat(2, CityUtil.getIntSlot2(1, thisBand), thisBand);
			setStat(1, 0,thisBand );
			break;
		default	:
	}
	
		
	}

	private static  void releaseImages(PlaybackTask pMan ) {
		PlaybackTask pData;
		// Mode 0x63 frees only the image in slots[2]. Other modes free images in slots 5, 3 and 1
		// when slot 2 is set, and also slot 2 when index is nonzero.
		if (pMan.identityMode  == 0x63) {
			pData =(PlaybackTask)pMan.slots[2];
			if (pData != null) {
				releaseImage((PlaybackTask)pMan.slots[2]);
				pMan.slots[2] = null;
			}
			return ;
		} else {
			if ((PlaybackTask)pMan.slots[2] != null) {
				pData = (PlaybackTask)pMan.slots[5];
				releaseImage(pData );
				pData = (PlaybackTask)pMan.slots[3];
				releaseImage(pData);		

				pData = (PlaybackTask)pMan.slots[1];
				releaseImage(pData);
				if (pMan.index != 0) {					
					pData = (PlaybackTask) pMan.slots[2];
					releaseImage(pData);
					pMan.slots[2] = null;
				}
			}		
			// The detach, clearing slot 2 and resetting state to 0 run whether or not anything was
			// released.
			CityUtil.detach((PlaybackTask) pMan.slots[4]);
			pMan.slots[2] = null;
			pMan.state = 0;
		}
		
	}

	public static void reloadTeam(PlaybackTask g) {

		CityUtil.unloadImages(g);
		unloadTeam((PlaybackTask)g.slots[7]);

		// The league child 56 is held only while slots 8 and 7 are filled from its team list, and
		// it is released afterwards.
		PlaybackTask lc = getLeague(getGame());
		PlaybackTask lcc = CityUtil.acquireChild(56, lc);
		PlaybackTask teams = (PlaybackTask)lcc.slots[1];
		
		g.slots[8] = (PlaybackTask) CityUtil.nextOrCreate(CityUtil.getInt(10, g), teams );
		CityUtil.populate((PlaybackTask)g.slots[7], (PlaybackTask) CityUtil.nextOrCreate(CityUtil.getInt(7, g), teams), true,(PlaybackTask)g.slots[9]);
		CityUtil.releaseChild(lcc, lc );
	}
	
	public static void setPanelOpen(boolean isOpen, PlaybackTask disp)
	{
		PlaybackTask player = (PlaybackTask)disp.slots[13];
		setOpen(isOpen, (PlaybackTask)player.slots[13]);
		refresh(player);	
		CityUtil.setShort(7, (short) (!isOpen ? 1 : 0), (PlaybackTask)disp.slots[13]);
		CityUtil.refreshLayout( (PlaybackTask)disp.slots[13]);
		
		PlaybackTask gear = CityUtil.getGearNode(((PlaybackTask)disp.slots[14]));
		// After a close, slots[19] is opened only if the player's scout has a target and the gear
		// node is inactive; any other case closes it.
		boolean lg = !isOpen
			&& (PlaybackTask) getScout(getPlayer(getGame()) ).slots[1] != null
		&&(!CityUtil.isActive(gear));
		setOpen(lg , ((PlaybackTask)disp.slots[19])  );		
	}
	
	private static void createStamp(PlaybackTask pThis, boolean last,   PlaybackTask gun  ) {
		PlaybackTask struct,texture;
		int stamp,nType,nValue3,nValue4;
		
		// A stamp of 0 creates nothing.
		stamp = CityUtil.lookupStamp(gun.state, (PlaybackTask)gun.slots[3] );
		
		if (stamp!=0) {
			// 十位和个位拆成两个偏移量
			nValue3 = stamp/10;
			// Units above 3 roll up into the next ten as a negative offset: 47 becomes 5 and -3,
			// while 43 stays 4 and 3.
			nValue4 = stamp - nValue3*10;
			if (nValue4 > 3) {
				nValue3+=1;
				nValue4 = nValue4 - 10 ;
			}
			
			texture = new PlaybackTask(pThis, (byte) nValue3,(byte)nValue4,-1,false,last);
			gun.slots[4]=texture;
			
			struct = (PlaybackTask) pThis.slots[7];
			texture = (PlaybackTask)gun.slots[4];
			// Starter textures also raise int 0 of the struct. Every texture is appended to the
			// entries at int 1, which is then incremented.
			boolean start = isStarter(texture);
			if (start) {
				nType = CityUtil.getInt(0, struct);
				CityUtil.setInt(0, nType+1, struct);	
			}
			
			PlaybackTask[] entries = (PlaybackTask[]) struct.slots[1];
			{
				nType= CityUtil.getInt(1, struct);	
				CityUtil.setInt(1, nType+1, struct);
				entries[nType] = texture;
			}
		}
		
	}

	private static void applyEffect(byte type,int nhp,PlaybackTask base  ) {
		
		int r,nMax;
		Task nTargetStruct;
		switch (type) {
		case 1:
			r = CityUtil.getInt(2,base);
			CityUtil.setInt(2, r + nhp,base );
			break;
		// Type 8 treats nhp as a percentage of the int 7 entries and takes its sign as the
		// direction. With 10 entries, nhp -30 and a random start of 8, entries 8, 9 and 0 shift by
		// -1.
		case 8:
			r = nhp;
			int j, k;
			nMax = CityUtil.getInt(7, base);
			if (nhp < 0) {
				r = -nhp;
				j = -1;
			} else {
				j = 1;
			}
			// When nMax is 0, r is 0 and no random draw is made. When nhp exceeds 100, the wrap
			// reaches some entries more than once.
			r = nMax * r / 100;
			if (r > 0) {
				k = CityUtil.randomRange((short) 0, (short) (nMax - 1));
				for (int i1 = 0; i1 < r; i1++) {
					nTargetStruct = ((Task[]) base.slots[1])[(i1 + k) % nMax];
					CityUtil.shiftMeter(j, nTargetStruct);
				}
			}
			break;
		case 9:
			r = CityUtil.getInt(9,base);
			CityUtil.setInt(9, r + nhp,base );
			break;
		case 10:
			r = CityUtil.getInt(0,base);
			CityUtil.setInt(0,r + nhp,base );
			break;
		}
	}

	public static void removeChild(PlaybackTask child, PlaybackTask parent) {
		// Any node that is not mode 191 forwards the removal to slots[16], then invalidates slot
		// 20 and refreshes slot 13.
		if (parent.identityMode != 191) {
			removeChild(child, (PlaybackTask) parent.slots[16]);
			CityUtil.invalidate((PlaybackTask) parent.slots[20]);
			refresh((PlaybackTask) parent.slots[13]);
			return;
		}
		// The hole is filled with the last element, so order is not kept: A,B,C,D with B removed
		// becomes A,D,C.
		for (int i = 0; i < CityUtil.getInt(0, parent); i++) {
			if (child == ((PlaybackTask[]) parent.slots[1])[i]) {
				// 用最后一个元素填补空位
				CityUtil.setInt(0, CityUtil.getInt(0, parent) - 1, parent);
				((PlaybackTask[]) parent.slots[1])[i] = ((PlaybackTask[]) parent.slots[1])[CityUtil.getInt(0, parent)];
				((PlaybackTask[]) parent.slots[1])[CityUtil.getInt(0, parent)] = null;
			}
		}
	}

	public static void focusLastEntry(PlaybackTask pTask) {
		PlaybackTask p,mp;
		// Unwraps through slots[1] until it reaches mode 0xAA. It then acts only when the first
		// element of slots[0] is mode 0x93 and has a list in slots[4].
		if (pTask.identityMode != 0xAA) {
			p =(PlaybackTask)pTask.slots[1];
			focusLastEntry(p);
			return;
		}
		p =((PlaybackTask[])pTask.slots[0])[0];
		if (p.identityMode != 0x93) {
			return;
		}
		mp =(PlaybackTask)p.slots[4];
		if (mp!=null) {
			// The entry index is the value getListSize returns for list 2, and its first
			// grandchild is assigned to p.
			CityUtil.assignNode(CityUtil.getChild(0, CityUtil.getChild(0, getEntry(getListSize(2, mp), mp))), p);
		}
	}
	
	public static void setCollapsed(boolean type, 	PlaybackTask pThis) {
		PlaybackTask p;
		short nValue1;
		int nr,nValue2,nValue3;
		switch (pThis.identityMode) {
		// Mode 0xB recurses into slot 1, then releases resources and lays out the header; on
		// expand it also sets int 1 to 30000.
		case 0xB:
			setCollapsed(type, ((PlaybackTask)pThis.slots[1]));
			
			CityUtil.releaseResources( pThis);
			
			CityUtil.layoutHeader((PlaybackTask)pThis.slots[2]);
			
			if (!type) {
				CityUtil.setInt(1, 30000, pThis);
			}
			break;
		default:
				// Acts only when the flag changes. It resizes the node after the first slots[7]
				// entry to 28 high when collapsed or 78 when expanded.
				if ((type ? 1 : 0) != getShortValue(5, pThis)) {
					p = CityUtil.getNextNode(((PlaybackTask[])pThis.slots[7])[0]);
					
					CityUtil.setShort(5, (short) (type? 1: 0), pThis);
					nr = CityUtil.getX(p);
					nValue2 = CityUtil.getY(p);
					nValue1 = getWidth(p);
					nValue3 = getHeight(p);
					CityUtil.setSize(nValue1, (short) (type? 28 : 78), p);				
					// The bottom edge stays fixed: with y 100 and height 78, collapsing gives y
					// 150 and height 28, so the bottom stays at 178.
					setPosition((short)nr, (short) (nValue2 + nValue3 - (type? 28 : 78)), p);
					
					CityUtil.setShort(1, (short) (type? 1 : 0), p);
				}
		}
		
	}
	public static int measureSize(PlaybackTask action) {		
	
		{
		    PlaybackTask bandSlots, bandChild;
		    boolean bEffect;
		    int nValue2;

		    switch (action.identityMode) {
		    // Mode 63 asks the role for a count when active, uses the size of slot 2 when placed,
		    // and returns 1 otherwise.
		    case 63:{
		    		bEffect = CityUtil.isActive(action);
		    	    if (bEffect) {
		    		bandSlots = getCity(getWorld());
		    		PlaybackTask roleData = getRole(getPlayer(getGame()));
		    		nValue2 = CityUtil.countFor(getShortValue(0, bandSlots), roleData);
		    	    }else if(CityUtil.isPlaced(action)){
		    		nValue2 = CityUtil.getSize((PlaybackTask) action.slots[2]);
		    	    }else{
		    		nValue2 = 1;
		    	    }
		    		break;
		    }
		    // Mode 0xc3 is 8 plus the recursive sizes of its int 0 children: two default children
		    // with int 0 of 2 and 0 give 8+3+1=12.
		    case 0xc3:{
		    	nValue2 = 8;
		    	for (int i = 0; i < CityUtil.getInt(0, action); i++) {
		    	    bandChild = ((PlaybackTask[]) action.slots[2])[i];
		    	    nValue2 += measureSize(bandChild);
		    	}
		    	break;
		    }
		    case 0x85:{
		    	nValue2 = CityUtil.getInt(1, action);	    	 
		    	break;
		    }
		    // Every other mode returns 1 plus int 0.
		    default:
		    	nValue2 = 1 + CityUtil.getInt(0, action);
			break;
		}
		return nValue2;
		}
	}

	public static boolean moveCursor(byte taxis, PlaybackTask band ) {
		PlaybackTask ret =null;
		int bSub;
		int nValue;		
		int size;
		
		// Int 0 and int 1 are the two cell coordinates. Directions 1 and 3 change int 0, and
		// directions 2 and 0 change int 1.
		bSub = CityUtil.getInt(0, band);
		nValue = CityUtil.getInt(1, band);
	
		// 沿方向移动，跳过自身占据的格子
		do {
			switch (taxis) {
			case 0:
				nValue--;
				break;
			case 1:
				bSub++;
				break;
			case 2:
				nValue = nValue + 1;
				break;
			case 3:
				bSub--;
				break;
			default:
			}
			// A placed band keeps stepping while the cell ahead is still its own (slot 2), so it
			// moves past its own footprint. An unplaced band steps once.
			if (CityUtil.isPlaced(band))
				ret =  CityUtil.getCell(bSub, nValue, (PlaybackTask) band.slots[1]);
		} while (CityUtil.isPlaced(band) && ret == (PlaybackTask) band.slots[2] 		
				&& isInBounds(bSub,nValue,band));

		
		// A single band needs only one free cell; others need an area as large as measureSize
		// returns.
		size = measureSize(band);
		if (isSingle(band)) {
			size = 1;
		} 
		// Moves only when the target is in bounds and the area is free; otherwise the band stays
		// put and false is returned.
		if (isInBounds(bSub,nValue,band)
			&& isAreaFree(bSub, nValue, size, (PlaybackTask) band.slots[1])) {
			moveTo(bSub,nValue,band );
			return true;
		}
		return false;
	}
}
