import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class CityUtil{

	public static PlaybackTask currentTask;
	public static boolean enabled = true;
	public static GameScreen screen;
	public static simcitysocieties midlet;
	public static Object data;
	public static int[] values;
	public static int[] extraValues;
	public static boolean pending;
	public static PlaybackTask secondaryTask;
	public static PlaybackTask auxTask;
	public static simcitysocieties app;
	public static boolean updated;
	public static int counter;

	/**
	 * Fills slots 7, 5 and 6 from the list found under slot 2's slot 1.
	 */
	private  static  void updateNeighbors(PlaybackTask param) {
		
	    PlaybackTask plrPitch1 = (PlaybackTask) param.slots[2];
	    PlaybackTask plrYaw1 = (PlaybackTask) plrPitch1.slots[1];

	    PlaybackTask camPitch = (PlaybackTask) nextOrCreate(0, plrYaw1);
	    param.slots[7] = camPitch;

	    PlaybackTask camYaw = (PlaybackTask) nextOrCreate(CityLogic.getIntAtOne(1, param), plrYaw1);
	    param.slots[5] = camYaw;

	    PlaybackTask worldPitch = (PlaybackTask) nextOrCreate(CityLogic.getIntAtOne(3, param), plrYaw1);
	    param.slots[6] = worldPitch;
	}
	/**
	 * Stores the flag in short slot 6 and reports the change; mode 136 forwards
	 * to the node in slot 0 when its short slot 5 is set.
	 */
	private static  void setFlagState(boolean flag, PlaybackTask param) {
		if(param.identityMode!=136){
			// An unchanged flag returns early, so stepSearch runs only on a real change.
			if((flag?1:0)==CityLogic.getShortAtZero(6,param)) 
				return;
			setShortSlot(6, (short) (flag?1:0), param);
			int value = flag?1:0;
			CityLogic.stepSearch(param,-125,value,param);
		}
		else if((PlaybackTask)param.slots[0]!=null && CityLogic.getShortAtZero(5,(PlaybackTask)param.slots[0])!=0)
			setFlagState(flag, (PlaybackTask)param.slots[0]);
	}
	/**
	 * True when slots 1, 5, 2 and 3 are set and pure and the count is 4.
	 */
	public static  boolean isComplete(PlaybackTask param) {
		// Only the low byte of count is compared, so a count of 260 passes like 4.
		return(((PlaybackTask)param.slots[1]!=null && CityLogic.isPure((PlaybackTask)param.slots[1]))  && ((PlaybackTask)param.slots[5]!=null)  && CityLogic.isPure((PlaybackTask)param.slots[5]) && ((PlaybackTask)param.slots[2]!=null && CityLogic.isPure((PlaybackTask)param.slots[2])) && ((PlaybackTask)param.slots[3]!=null && CityLogic.isPure((PlaybackTask)param.slots[3]))  && (4 == (byte) param.count));
	}
	/**
	 * Fills slots 7, 8 and 9 from the node's parents, then lays out the slots.
	 */
	public static void initLayout(PlaybackTask param, PlaybackTask time, boolean g1, PlaybackTask globalNode) {
	    PlaybackTask plrPitch = walkParents(0, param);
	    PlaybackTask plrYaw = walkParents(1, param);

	    PlaybackTask camPitch1 = walkParents(0, plrYaw);
	    PlaybackTask camYaw1 = walkParents(1, plrYaw);

	    param.slots[7] = camPitch1;
	    param.slots[8] = camYaw1;
	    param.slots[9] = plrPitch;

	    // Slots 7, 8 and 9 are filled before layoutSlots so the layout can read them.
	    layoutSlots(param, time, g1, globalNode );
	}
	/**
	 * Looks up the fixed value for the given pair; -1 for an unknown level.
	 */
	private static  int lookupScore(byte b1, byte b2) {
		// A b2 outside 0 to 6 gives -1 whatever b1 is. Within a case, any b1 other than 0 or 1
		// takes the third value.
		switch(b2){
			case 0: 
				if(b1==0) return -100;
				else if(b1==1) return 0;
				else return 0;
			case 1: 
				if(b1==0) return -85;
				else if(b1==1) return 50;
				else return 5;
			case 2:
				if(b1==0) return -55;
				else if(b1==1) return 70;
				else return 10;
			case 3:
				if(b1==0) return -20;
				else if(b1==1) return 90;
				else return 90;
			case 4:
				if(b1==0) return 21;
				else if(b1==1) return 100;
				else return 100;
			case 5:
				if(b1==0) return 56;
				else if(b1==1) return 100;
				else return 100;
			case 6:
				if(b1==0) return 86;
				else if(b1==1) return 100;
				else return 100;
			default: 
				return -1;
		}
    }
	/** 
	 * Updates the counters in slots 4 and 2 and opens the resource whose name is
	 * built from the given number; slot 3 holds the stream or null.
	 */
	public static  void loadBitmap(int param,PlaybackTask globalNode) {
		int offset;
		int numOfFrames = getIntSlot0(3, globalNode);

		if(numOfFrames > 0) {
			int difference = getIntSlot0(1, globalNode);
			// The guard above keeps this division off zero. With slot 1 = 10 and slot 3 = 3 the
			// quotient is 3, so a param below 3 stores 3 in slot 4 and any other param stores 10 -
			// 9 = 1, the remainder.
			difference /= numOfFrames;
			if(param < difference) offset = numOfFrames;
			else offset = getIntSlot0(1, globalNode) - (difference * numOfFrames);
			setIntSlot(4, offset, globalNode);
		}

		setIntSlot(2, 0, globalNode);
		PlaybackTask imageUtil = (PlaybackTask)globalNode.slots[2];
		PlaybackTask temp2 = cloneData(new PlaybackTask(param,0),imageUtil);

		// The stream stays open in slot 3, and a missing resource leaves slot 3 null rather than
		// throwing, so readers of slot 3 must check for null.
		InputStream _stream = System.out.getClass().getResourceAsStream( toJavaString(temp2) );
		if( _stream == null ) { globalNode.slots[3] = null; return; }

		globalNode.slots[3] = _stream;
	}
	/**
	 * Stores the link in the slot that fits the node's mode.
	 */
	public static void linkChild(PlaybackTask param, PlaybackTask globalNode) {
		switch(globalNode.identityMode){
			case 204:globalNode.slots[4] = param; break;
			// Mode 158 links the same child into both nodes in slots 3 and 5.
			case 158: linkChild(param, (PlaybackTask)globalNode.slots[3]); linkChild(param, (PlaybackTask)globalNode.slots[5]); break;
			case 66: globalNode.slots[3] = param ; break;
			case 43: globalNode.slots[9] = param; break;
			default:   globalNode.slots[1] = param;
		}
	}
	/**
	 * Dispatches instruction 132 and sets the status byte and flag of slots 7 and 8.
	 */
	 private static  void applyDelta(PlaybackTask param, int n, int m, boolean flag) {
			
		CityLogic.dispatchInstruction(param, new PlaybackTask(132));
		setFlagFalse(n, param);
		// Slots 7 and 8 always receive the same status byte and flag.
		CityLogic.setStatusByte((byte) m, (PlaybackTask)param.slots[7]);
		CityLogic.setStatusByte((byte) m, (PlaybackTask)param.slots[8]);
		CityLogic.setFlag(flag, (PlaybackTask)param.slots[7]);
		CityLogic.setFlag(flag, (PlaybackTask)param.slots[8]);
	}
	/**
	 * Mode 203 takes its own value, reduced by 30 percent of the level's value when
	 * flagged; other modes scale the value of the node in slot 0 by the parent's percentage.
	 */
	public static int computeRevenue(PlaybackTask param) {
			
	    if (param.identityMode == 203) {
	        PlaybackTask stats = CityLogic.getSlot1(
	              CityLogic.getSlot16(CityLogic.getRootNode()));

	        int total = getIntThree(CityLogic.getShortAtZero(0, param), stats);
	        if (CityLogic.hasNonZeroD(param)) {
	            // Integer maths, multiplied before dividing: a total of 200 and a level value of
	            // 50 give 200 - 15 = 185. A negative result is clamped to 0.
	            int reduced = total - getIntThree(param.level, stats) * 30 / 100;
	            total = (reduced > 0) ? reduced : 0;
	        }
	        return total;
	    }

	    PlaybackTask parent = getParent(param);
	    // This recurses through slot 0 until it reaches a mode-203 node. Each level then scales by
	    // the parent's percentage, truncating: 185 at 80 gives 148.
	    int revenue = computeRevenue((PlaybackTask) param.slots[0]);
	    return CityLogic.lookupLevel((byte) 0, parent) * revenue / 100;
	}
	/**
	 * Moves the node by the given offsets.
	 */
	public static void shiftPosition(short param, short pos, PlaybackTask globalNode) {
		switch(globalNode.identityMode){
			case 161:
			case 121: 
				// Sums are cast back to short and wrap past 32767.
				setShortSlot(1, (short) (CityLogic.getShortAtZero(1, globalNode) + param), globalNode);
				setShortSlot(2, (short) (CityLogic.getShortAtZero(2, globalNode) +pos ), globalNode);
				break;
			default: 
				setShortSlot(3, (short) (CityLogic.getShortAtZero(3, globalNode) + param), globalNode);
				setShortSlot(4, (short) (CityLogic.getShortAtZero(4, globalNode) + pos), globalNode);
				// Only the default modes mark the root as changed; modes 161 and 121 do not.
				CityLogic.setFlagAt6( true, CityLogic.getRootNode());
		}
	}
	/**
	 * Creates a node at the given place and adds its five fields and its value
	 * to the parent and the target.
	 */
	public static void drawTiles(short param, int z, int y, PlaybackTask globalNode) {

	    PlaybackTask  pt = CityLogic.createNode(param,z,y,true,getSecondChildCopy((PlaybackTask)globalNode.slots[2]));
	    for(int i=0; i<5;i++)
	    {  PlaybackTask  ptRight = getParent(globalNode);
	        byte   cntIdx = (byte) i;

	        int cnt = CityLogic.getFieldAt((byte) cntIdx, pt);
	        CityLogic.shiftCounter((byte)cntIdx,cnt,ptRight );
	    }
	    PlaybackTask  leftTreeRoot = CityLogic.resolveTarget(globalNode);
	    int totalWeightIncrement = getSlopeDelta(pt);
	    int curTotalWeight = getIntSlot0(1, leftTreeRoot);
	    setIntSlot(1, curTotalWeight + totalWeightIncrement,leftTreeRoot );
	}
	/**
	 * Moves globalNode within its parent's list so that it comes right before param.
	 */
	 public static  void moveNode(PlaybackTask param, PlaybackTask globalNode) {

	    PlaybackTask gtParent = (PlaybackTask) globalNode.slots[2];

	    // When slots 3 and 4 of the parent hold the same node the order is left as is. The root
	    // flag below is set either way.
	    if ((PlaybackTask) gtParent.slots[3]
	        != (PlaybackTask) gtParent.slots[4]) {
	        if (globalNode != param) {

	            // The node is unlinked before the search, so findPrevious cannot return globalNode
	            // itself.
	            unlinkFromParent(globalNode, gtParent);

	            PlaybackTask g2LeftSibling = CityLogic.findPrevious(param, gtParent);

	            globalNode.slots[1] = param;
	            // With no previous entry, param was at the head in slot 4, so globalNode becomes
	            // the new head.
	            if (g2LeftSibling != null)
	                g2LeftSibling.slots[1] = globalNode;
	            else gtParent.slots[4] = globalNode;
	        }
	    }
	    CityLogic.setFlagAt6( true, CityLogic.getRootNode());
	}
	/**
	 * Formats the number as a text with a '$' sign and ',' between groups of three digits.
	 */
	public static PlaybackTask formatNumber(int number) {
	  PlaybackTask pt = new PlaybackTask(0);
	  // Numbers below 1000, negative ones included, skip the loop and get only the '$' sign.
	  while (number >= 1000) {
	    // Groups are taken from the lowest three digits upward. Every group except the highest is
	    // padded to three digits, so 1005 gives a low group of "005".
	    PlaybackTask tmpNum2 = new PlaybackTask(number % 1000, 0);

	    while(lengthOfBytes((byte []) tmpNum2.slots[0]) < 3) CityLogic.insertByte(0, (byte) '0', tmpNum2);
	    CityLogic.copyBytesInto( cloneData(pt, tmpNum2), pt);
	    CityLogic.insertByte(0, (byte) ',', pt );
	    number /= 1000;
	  }
	  PlaybackTask tmpNum3 = new PlaybackTask(number,0);
	  CityLogic.copyBytesInto( cloneData(pt, tmpNum3), pt);
	  CityLogic.insertByte(0, (byte) '$', pt );
	  return pt;
	}
	/**
	 * Copies the text and value of param into globalNode and resets its state
	 * when the flag no longer matches.
	 */
	 public static  void attachTo(PlaybackTask param, PlaybackTask globalNode) {
		PlaybackTask cloner = (PlaybackTask) getSubText((byte) -1, true, false, param);
		globalNode.slots[1] = cloner;
		setIntSlot(0, readInt(param), globalNode);
		boolean state = hasNonZero(param);
		// Resets only when the non-zero test of param disagrees with index being 0. Index is read
		// as a byte.
		if(state != ((byte) globalNode.index == 0)) {
			globalNode.index = 1;
			globalNode.state = 0;
		}
	}
	/**
	 * Sets the mode; mode 63 also moves the cursor once unless the mode is 5.
	 */
	private static void setMode(byte ain, PlaybackTask globalNode) {
		if(globalNode.identityMode!=63) {
			globalNode.index = ain;
			resetDefaults(globalNode);
			return;
		}
		
		globalNode.index = ain;
		setIntSlot(2, 500, globalNode);

		boolean spped = CityLogic.hasTarget(globalNode);

		if ((ain != 5)) {
			// The loop runs at most once: hasTarget cannot have changed before the first check, so
			// moveCursor is called exactly once unless ain is 5.
			for (int i = 0; (i < 1) && (spped == CityLogic.hasTarget(globalNode)); i++)
				CityLogic.moveCursor(ain,  globalNode);
		
		}
		return;
	}
	/**
	 * Selects the entry at the given index and deselects the previous one.
	 */
	public static void selectIndex(int param, boolean pyr, PlaybackTask globalNode)
	{
		int g_LastSelectedAnimationIndex = CityLogic.getIntAtFive(2,globalNode);
		// Reselecting the current index does nothing. A negative previous index means nothing was
		// selected.
		if(g_LastSelectedAnimationIndex == param) return ;
		CityLogic.setIntAtFive( 2, param, globalNode );
		// Deselect the previous entry
		if (g_LastSelectedAnimationIndex >= 0)
			setFlagAndNotify(false, ((PlaybackTask[])globalNode.slots[6])[g_LastSelectedAnimationIndex] );
		// Select the new entry
		PlaybackTask topAnimation =((PlaybackTask[])globalNode.slots[6])[param];
		applySelection(topAnimation, false, (PlaybackTask)globalNode.slots[9]);
		setFlagAndNotify( true, topAnimation );
		updateScrollBars(globalNode);
		if( pyr ) CityLogic.relinkSequence( topAnimation );
		// The second int-at-five slot ends up equal to the first after every change of selection.
		CityLogic.setIntAtFive( 3, CityLogic.getIntAtFive( 2,globalNode ), globalNode );
	}
	/**
	 * Creates the node in slot 3, keeps its slot 1 in slot 4 and simulates each child.
	 */
	public static void rebuildCache(PlaybackTask param) {
		   PlaybackTask pool  = CityLogic.getSlot15(CityLogic.getRootNode());
		   PlaybackTask pt = createNode(getIntSlot0(1, param),pool);
		   param.slots[3] = pt;

		   PlaybackTask refPlaybackTask = (PlaybackTask) param.slots[3];
		   // Slot 4 is read from the node just stored in slot 3, so the two assignments must stay
		   // in this order.
		   param.slots[4] = (PlaybackTask) refPlaybackTask.slots[1];
		   for (int i = 0; i < getIntSlot0(0, param);i++) {
		    CityLogic.simulate(((PlaybackTask[])param.slots[2])[i]);
		   }
	}
	/**
	 * Shows the text of param in the building's second child.
	 */
	public static void paintBuilding(PlaybackTask param, PlaybackTask buildingTask) {
		
	    PlaybackTask ancestorRef = ((PlaybackTask[])buildingTask.slots[28])[1];
	    linkNode(param,ancestorRef);
	    CityLogic.drawLayer(ancestorRef);

	    Frame parentAleph = (Frame)ancestorRef.slots[3];
	    int parentGimel = CityLogic.startScan(param, 0, lengthOfBytes((byte []) param.slots[0]), parentAleph);
	    setPosition((short) parentGimel, CityLogic.getShortF(ancestorRef), ancestorRef);

	    PlaybackTask globDals = (PlaybackTask) buildingTask.slots[22];
	    CityLogic.setFlag(false, globDals);
	}
	/**
	 * Moves param from its current parent to globalNode.
	 */
	public static void replaceChild(PlaybackTask globalNode, PlaybackTask param) {
		PlaybackTask gtGrandFather = (PlaybackTask) param.slots[2];
		// The node leaves its old list and has its flag cleared before slot 2 is pointed at the
		// new parent. A null globalNode leaves it detached.
		if(gtGrandFather != null ) {
			// The current parent is detached before the new one is set
			if (isRootOfEntity(param))
			{  CityLogic.setFlagAt6( true, CityLogic.getRootNode());
			   CityLogic.propagateFlag(false,param);
			}
			unlinkFromParent(param, gtGrandFather);
		}
		param.slots[2] = globalNode;
		if(globalNode != null ) {
			// Linking comes before propagateFlag(true), so the flag spreads from the new position.
			insertAfter(param, globalNode);
			if (isRootOfEntity(param))
			{ CityLogic.setFlagAt6(true, CityLogic.getRootNode());
			  CityLogic.propagateFlag(true, param);
			}
		}
	}
	/**
	 * Fills the rectangle clipped to the node's bounds.
	 */
	 private static void clipAndFill( short x, short y, short width, short height, PlaybackTask param ) {
	  int right = param.state + CityLogic.getShortAtZero(0, param);
	  int clipRight = x + width;
	  int bottom = param.level + param.count;
	  int clipBottom = y + height;
	  if( param.state > x ) x = param.state;
	  if( param.level > y ) y = param.level;
	  if( right < clipRight ) clipRight = right;
	  if( bottom < clipBottom ) clipBottom = bottom;
	  // When the rectangle lies outside the node's bounds, width or height ends at zero or below
	  // and fillRect draws nothing.
	  short clipWidth = (short) (clipRight - x);
	  short clipHeight = (short) (clipBottom - y);
	  // The clip is set first, so the fill cannot spill past the node's bounds.
	  CityLogic.setClipRect( x,  y,  clipWidth,  clipHeight,param);
	  ((Graphics)param.slots[2]).fillRect( x, y, clipWidth, clipHeight );
	}
	/**
	 * Resets the slots of the chain from slot 7 onward; mode 167 updates the tree instead.
	 */
	public static void drawTree(PlaybackTask param) {
	    if(param.identityMode != 167) {
			setIntSlot(2, 0, param);
			setIntSlot(0, randomRange((short) 6 , (short) 9), param);
			setIntSlot(4, 0, param);
			// The chain is followed through slot 7 until a mode-167 node. Every node before it
			// needs a non-null slot 7.
			drawTree((PlaybackTask)param.slots[7]);
			return;
	    }
	    if(param.identityMode != 44) {
	    	updateTree(param);
	    	return;
	    }
	    applyOffset(param);
	}
	/**
	 * Takes the pending amounts of all tallies and returns them scaled by the
	 * town's percentage plus the node's own percentage.
	 */
	public static int collectTotal(PlaybackTask param) {
		int total = 0;
		for (int i = 0; i < getIntSlot0(7, param); i++) {
			Tally tally = ((Tally[]) param.slots[1])[i];
			int amount = tally.amount;
			// Amounts are drained as they are read, so a second call without new amounts returns
			// 0.
			tally.amount = 0;
			total += amount;
		}
		// Each share is truncated on its own. A total of 1000 with a town percentage of 10 and an
		// own percentage of 5 gives 100 + 50 = 150.
		return total * CityLogic.lookupLevel((byte) 1, getParent(getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())))) / 100 + total * getIntSlot0(2, param) / 100;
	}
	/**
	 * Modes 0 and 1 are stored in the int slots; other modes show or hide the node in slot 2.
	 */
	public static void setActive(boolean flag, int mode, PlaybackTask param) {
		if (mode != 0 && mode != 1) {
			param.count = (short) (flag ? 1 : 0);
			CityLogic.setFlag(flag, (PlaybackTask) param.slots[2]);
			if (flag) {
				CityLogic.relinkSequence((PlaybackTask) param.slots[2]);
				return;
			}
			PlaybackTask child = (PlaybackTask) param.slots[2];
			CityLogic.relinkSequence((PlaybackTask) child.slots[7]);
			child.slots[7] = null;
			return;
		}
		setIntSlot(1, 4, param);
		setIntSlot(0, mode, param);
	}
	/**
	 * Creates the node in slot 2 for mode 14 when missing; other modes pass on
	 * to the current node, while modes 179 and 169 do nothing.
	 */
	public static void ensureChild(PlaybackTask param) {
		short mode = param.identityMode;
		if (mode != 179 && mode != 169) {
			if (mode != 14) {
				ensureChild((PlaybackTask) getCurrentNode(CityLogic.getRootNode()).slots[1]);
				return;
			}
			if ((PlaybackTask) param.slots[2] == null) {
				PlaybackTask child = createNode(2, CityLogic.getSlot15(CityLogic.getRootNode()));
				param.slots[2] = child;
			}
			return;
		}
	}
	/**
	 * Sums the values of the required types that are missing from the used list.
	 */
	public static  int countFree(PlaybackTask param) {
	    
	    PlaybackTask townBag = CityLogic.getSlot16(
	                                CityLogic.getRootNode());
	    int moneySum = 0;
	    PlaybackTask reqProps = getChildOne(param);
	    PlaybackTask townIdentityManager = getChildThree(townBag);
	    PlaybackTask usedProps = 
	        CityLogic.mergeCounts(CityLogic.getSlot0(getSecondChild(townIdentityManager)));

	    if (CityLogic.hasValidEntry(param)) {
	        for (int i = 0; i < getMode(reqProps); i++) {
	            short type = (short) ((int[]) reqProps.slots[1])[i];
	            // Each required type uses up one matching entry, so a type listed twice needs two
	            // used entries before it adds nothing.
	            int takeIdx = indexOfInt(type, usedProps);
	            if (takeIdx < 0) {
	                int sum = getIntThree(type,CityLogic.getSlot1(townBag));
	                moneySum += sum;
	            }
	            // A missing type gives a negative index, which removeIndex ignores, so only
	            // matched entries are removed.
	            removeIndex(takeIdx, usedProps);
	        }
	    }

	    return moneySum;
	}
	/**
	 * Clears slots 14 to 18 and the subitems of the node.
	 */
	public static void resetState2(PlaybackTask globalNode) {
		PlaybackTask gTopEuclid = CityLogic.getSlot15(CityLogic.getRootNode());

		PlaybackTask  gHypot = (PlaybackTask) globalNode.slots[14];
		updateIfNotNull(gHypot, gTopEuclid);
		globalNode.slots[15] = null;globalNode.slots[14] = null;

		if((PlaybackTask) globalNode.slots[18] != null) {
			CityLogic.setFlag(false, (PlaybackTask) globalNode.slots[18]);
			globalNode.slots[18]=null;
		}
		globalNode.slots[16] = null;globalNode.slots[17] = null;
		CityLogic.clearSubitems( globalNode);
	}
	/**
	 * Sizes globalNode to param, links both and refreshes the children in slot 8.
	 */
	public static void attachLayout(PlaybackTask param, PlaybackTask globalNode) {
		CityLogic.setFlag(false, globalNode);
		setPosition(CityLogic.getShortE((PlaybackTask) globalNode.slots[11]), CityLogic.getShortF((PlaybackTask) globalNode.slots[11]), globalNode);
		CityLogic.setBounds((short) 0, (short) 0, CityLogic.getShortE(param), CityLogic.getShortF(param), globalNode);
		CityLogic.linkTo(globalNode, (PlaybackTask) globalNode.slots[11]);
		CityLogic.linkTo(param, globalNode);
		for (int i = 0; i < getIntSlot6(0, globalNode); i++) {
			refreshChild(((PlaybackTask[]) globalNode.slots[8])[i]);
		}
	}
	/**
	 * Removes the entry at the index by moving the last entry into its place.
	 */
	public static void removeAt(int index, PlaybackTask param) {
		PlaybackTask removed = ((PlaybackTask[]) param.slots[1])[index];
		((PlaybackTask[]) param.slots[1])[index] = ((PlaybackTask[]) param.slots[1])[getIntSlot0(1, param) - 1];
		PlaybackTask[] items = (PlaybackTask[]) param.slots[1];
		int last = getIntSlot0(1, param) - 1;
		setIntSlot(1, last, param);
		items[last] = null;
		// Slot 0 counts only the counted entries. It drops only when the removed entry was one of
		// them, while slot 1 always drops.
		if (CityLogic.isCounted(removed)) {
			setIntSlot(0, getIntSlot0(0, param) - 1, param);
		}
	}
	public static int getEntryCount(PlaybackTask param) {
		if (param.identityMode != 123) {
			int count;
			if ((PlaybackTask) CityLogic.getSlot5(CityLogic.getSlot16(CityLogic.getRootNode())).slots[1] != null) {
				count = 66 + CityLogic.getSize(CityLogic.getSlot5(CityLogic.getSlot16(CityLogic.getRootNode())));
			} else {
				count = 57;
			}
			return count;
		}
		return 58 + getIntSlot0(0, param);
	}
	/**
	 * Appends one byte; mode 120 writes it straight into the buffer in slot 1.
	 */
	public static void appendByte(byte value, PlaybackTask param) {
		if (param.identityMode != 120) {
			((byte[]) param.slots[2])[0] = value;
			appendBytes((byte[]) param.slots[2], 1, param);
			return;
		}
		byte[] buffer = (byte[]) param.slots[1];
		int size = getIntSlot0(2, param);
		// Mode 120 bypasses appendBytes, so slot 1's high-water slots are not touched and index is
		// set to 1 instead.
		setIntSlot(2, size + 1, param);
		buffer[size] = value;
		param.index = 1;
	}
	public static void clearPending(PlaybackTask param) {
		PlaybackTask entry = CityLogic.getSlot0(getSecondChild(getChildThree((PlaybackTask) param.slots[14])));
		if (CityLogic.hasNonZeroD(entry)) {
			entry.index = 0;
			refreshState(entry);
		}
		if ((PlaybackTask) param.slots[10] != null) {
			CityLogic.detach((PlaybackTask) param.slots[10], param);
			// The node is detached from param before release, and slot 10 is cleared so it is not
			// released twice.
			release((PlaybackTask) param.slots[10]);
			param.slots[10] = null;
		}
	}
	/**
	 * Turns the bytes in slot 0 into a string, one char per byte.
	 */
	public static String toJavaString(PlaybackTask param) {
		char[] chars = new char[lengthOfBytes((byte[]) param.slots[0])];
		for (int i = 0; i < lengthOfBytes((byte[]) param.slots[0]); i++) {
			// Each byte maps to the char with the same unsigned value, with no multi-byte
			// decoding. Byte -23 becomes char 233.
			chars[i] = (char) (((byte[]) param.slots[0])[i] & 0xff);
		}
		return new String(chars);
	}
	/**
	 * Moves the node to the head of its parent's list.
	 */
	public static void moveToFront(PlaybackTask param) {
		PlaybackTask parent = (PlaybackTask) param.slots[2];
		// Same rule as moveNode: no move when slots 3 and 4 are the same node, though the root
		// flag is still set.
		if ((PlaybackTask) parent.slots[3] != (PlaybackTask) parent.slots[4]) {
			unlinkFromParent(param, parent);
			param.slots[1] = (PlaybackTask) parent.slots[4];
			parent.slots[4] = param;
		}
		CityLogic.setFlagAt6(true, CityLogic.getRootNode());
	}
	public static void initContainer(byte type, int v1, int v2, int v3, int v4, int v5, PlaybackTask globalNode) {
		initElement(type, v1, v2, v3, v4, globalNode);
		setIntSlot(10, v5, globalNode);
		setIntSlot(9, v4, globalNode);
		PlaybackTask first = new PlaybackTask(true, true, 205);
		globalNode.slots[10] = first;
		addChild((PlaybackTask) globalNode.slots[10], globalNode);
		PlaybackTask second = new PlaybackTask(globalNode, 0, -96, 9, 1, 47);
		globalNode.slots[11] = second;
		addChild((PlaybackTask) globalNode.slots[11], globalNode);
	}
	/**
	 * Adds the node to the root's list unless it is already there.
	 */
	public static void registerUnique(PlaybackTask param) {
		PlaybackTask registry = (PlaybackTask) CityLogic.getRootNode().slots[8];
		int found;
		// Vector.indexOf compares with equals, so an equal node already listed is not added again.
		if (((Vector) registry.slots[1]).indexOf(param) >= 0) {
			found = 1;
		} else {
			found = 0;
		}
		if (found == 0) {
			((Vector) registry.slots[1]).addElement(param);
		}
	}
	public static PlaybackTask selectVariant(int id, byte variant, PlaybackTask param) {
		// Id 27 is matched before the range test below. It passes only variants 11, 12, 16 and 17
		// through and maps the rest to 3.
		if (id == 27) {
			PlaybackTask result;
			switch (variant) {
				case 11:
				case 12:
				case 16:
				case 17:
					result = CityLogic.getVariant(variant, param);
					break;
				default:
					result = CityLogic.getVariant((byte) 3, param);
					break;
			}
			return result;
		}
		if (id >= 27 && id <= 74) {
			return CityLogic.getVariant(variant, param);
		}
		return CityLogic.getVariant((byte) 1, param);
	}
	
	private static  void checkAndFix(PlaybackTask param ) {
	    if (!step((PlaybackTask)param.slots[3]))
	    {     CityLogic.setMode((byte) 0, param);
	             if (((PlaybackTask)(CityLogic.getSlot5(CityLogic.getSlot16(CityLogic.getRootNode()))).slots[1]) != null)
	             if( getSlotTwo(param) == 0)
	             { copyArrays((PlaybackTask)param.slots[1]);
	               PlaybackTask primaryRoot = getTopAncestor(param);
	               copyArrays( primaryRoot );
	             }
	    }
	}

	private static void initSubParts(PlaybackTask param) {
		
	    applyPending(param);
	
	    PlaybackTask gtParent = (PlaybackTask) param.slots[4];
	    PlaybackTask g3 = (PlaybackTask) nextOrCreate(6, gtParent);
	    param.slots[9] = g3;
	    
	    g3 = (PlaybackTask) nextOrCreate(5, gtParent);
	    ((PlaybackTask) param.slots[10]).slots[7] = g3;
	}
	/**
	 * Creates a node of the root's current kind for the given id.
	 */
	public static PlaybackTask createNode(int param,PlaybackTask globalNode) {

	    byte dirID = getKind((PlaybackTask)CityLogic.getRootNode().slots[19]);

	    PlaybackTask totalIndexTotal = findOrCreateTask(param,dirID,globalNode);
	    return new PlaybackTask(param, totalIndexTotal,dirID);
	}
	/**
	 * Increments the default counters once.
	 */
	 public static  void ensureInit(PlaybackTask globalNode) {
		// Index doubles as a done marker, so the counters are raised only on the first call.
		if (globalNode.index==0)
		{    PlaybackTask  pool  = CityLogic.getSlot15(CityLogic.getRootNode());

		     CityLogic.incrementCounter(55, pool);
		     CityLogic.incrementCounter(54, pool);
		     CityLogic.incrementCounter(43, pool);
		     CityLogic.incrementCounter(37, pool);
		     CityLogic.incrementCounter(6, pool);
		     CityLogic.incrementCounter(7, pool);
		     CityLogic.incrementCounter(8, pool);
		     CityLogic.incrementCounter(5, pool);

		     globalNode.index = 0x1;
		}
	}
	/**
	 * Appends length bytes to the buffer in slot 1 and grows the size counters.
	 *
	 * @return the number of bytes appended
	 */
	 public static  int appendBytes(byte[] param, int length,PlaybackTask globalNode) {
		// No room check: when slot 1's array has too few bytes past the current size, arraycopy
		// throws ArrayIndexOutOfBoundsException.
		System.arraycopy(param, 0,(byte[])globalNode.slots[ 1], getIntSlot0(1,globalNode), length);
		setIntSlot(1, getIntSlot0( 1,globalNode) + length,globalNode);
		// Slots 2 and 3 keep the highest size reached, so they never shrink here.
		if(getIntSlot0(1,globalNode) > getIntSlot0(2,globalNode)) {
			setIntSlot(2, getIntSlot0(1,globalNode),globalNode);
			setIntSlot(3, getIntSlot0(1,globalNode),globalNode);
		}
		return length;
	}
 
	public static void advance(PlaybackTask globalNode) {
	if (globalNode.identityMode != 11) {

		createChild(globalNode);

		((PlaybackTask) globalNode.slots[2]).slots[5] = globalNode;
		CityLogic.simulate((PlaybackTask) globalNode.slots[2]);

		setIntSlot(1, 1, globalNode);

	} else {

		CityLogic.simulate((PlaybackTask) globalNode.slots[1]);

	}

	}
	/**
	 * Copies the five values of slot 3 into slot 4, or of slot 5 into slot 6 for mode 207.
	 */
	public static void copyArrays(PlaybackTask param) {
		if(param.identityMode != 207) {
			for(int i = 0; i < 5 ; i++ ) {
				int value = ((int[]) param.slots[3])[i];
				((int[])param.slots[4])[i] = value;
			}
			return;
		}
		for(int i = 0; i < 5 ; i++ ) {
			int value =((int[]) param.slots[5])[i];
			((int[]) param.slots[6])[i] = value;
		}
	}
	/**
	 * Handles the point on the node; mode 191 tries each child in turn.
	 */
	 public static  boolean probeAll(int param,int param2,PlaybackTask globalNode) {
		switch(globalNode.identityMode) {
			case 196:
			case 102:
			case 83:
			case 51:
			case 32:
				return(CityLogic.handleState(param,param2,globalNode));
			case 191:
				
				for(int n = 0; n < getIntSlot0(0, globalNode);n++) {
					// Children are tried in order, and the first one that handles the point stops
					// the search.
					if(probeAll(param,param2,((PlaybackTask[])globalNode.slots[1])[n]))
						return true;
				}
				return false;
			// The result of handleState is dropped here, so these modes always report the point as
			// handled.
			default: CityLogic.handleState(param,param2,globalNode);break;
		}
		return true;
	}
	/**
	 * Removes the entry at the index from the int list in slot 1.
	 */
	 private static  void removeIndex(int param, PlaybackTask globalNode) {
			// Negative or past-the-end indexes are ignored without error; countFree relies on this
			// for the not-found result.
			if(param < 0 ||  param >= getIntSlot0(1,globalNode)) {
			return;
		}
		if (getIntSlot0( 1,globalNode)  > 0 )
		setIntSlot(1, getIntSlot0( 1,globalNode)  - 1,globalNode);
		// Shifts the later entries down one place, keeping their order. The last read is the old
		// last entry, so it stays within the old count.
		while	(param < getIntSlot0( 1,globalNode) ) {
			(((int[])globalNode.slots[1])[param]) = (((int[])globalNode.slots[1])[param+1]);
			param++;
		}
	}
	/**
	 * Appends param to the child list in slot 8 or slot 2, by the node's mode.
	 */
	public static  void addChild(PlaybackTask param, PlaybackTask globalNode){
		switch(globalNode.identityMode){
			case 7:
			case 45:
			case 69:
			case 81:
			case 101:
			case 113:
			case 137:
			case 173:
			case 174:
			case 178:
			case 201:
			case 208:
				{  int i=getIntSlot6(0,globalNode);
				   setIntSlot6(0, i+1, globalNode);
				   ((PlaybackTask[])globalNode.slots[8])[i] = param;
				   return;}
			default: 
				{  int i=getIntSlot0(0,globalNode);
				   setIntSlot(0, i+1, globalNode);
				   ((PlaybackTask[])globalNode.slots[2])[i] = param;
				}
		}
	}
	 public static  void finishLeaf(PlaybackTask param) {
		if (param.identityMode==170) {
			PlaybackTask gtaffected = ((PlaybackTask [])param.slots[2])[0];
			PlaybackTask gtaff4Ph2 = (PlaybackTask) gtaffected.slots[2];
			swapIfChanged(gtaffected,gtaff4Ph2);
			CityLogic.setFlagAt6( true, CityLogic.getRootNode());
			return;
		}
		finishLeaf((PlaybackTask)param.slots[1]);
	}
	/**
	 * Updates the parent's frame from short slots 5 and 6.
	 */
	public static void updateCounters(PlaybackTask param, PlaybackTask gtop) {
		PlaybackTask parent = walkParents(0, param);
		if(CityLogic.getShortAtZero(5,param)!=0) {
			// Frame 2 when short slot 5 is zero, 1 when slots 5 and 6 are both set, and 0 when
			// only slot 5 is.
			if(CityLogic.getShortAtZero(6,param)!=0)
				CityLogic.updateFrame(1, parent);
			else CityLogic.updateFrame(0, parent);
		} else CityLogic.updateFrame(2, parent);
	}
	/**
	 * Maps a byte id to its group by range.
	 */
 public static  byte classifyByte(byte state1) {
		
		if((state1>=0 && state1<=27))
			return(0);
		// Ids 31 to 42, anything above 94 and negative ids all fall through to group 6.
		if((state1>=28 && state1<=29) || (state1>=44 && state1<=94)) 
			return(2);
		if((state1>=30 && state1<=30))
			return(1);
		if((state1>=43 && state1<=43))
			return(3);
		return(6);
		
	}
	/**
	 * Applies the state when it differs from the current one.
	 */
	public static  void setPowered(boolean param, PlaybackTask globalNode) {
	    // Power is on when seven is not set on slot 13. Nothing runs unless the requested state
	    // differs.
	    boolean power = !CityLogic.isSevenSet((PlaybackTask) globalNode.slots[13]);
	    
	    if (power != param) {
	        getRightChild(getSecondChildCopy((PlaybackTask)globalNode.slots[14])).index = 5;
	        CityLogic.setEnabled(param,globalNode);
	    }
	}
}
