/*
 * Static helpers that act on generic Record nodes, whose fields sit in an untyped data array and
 * in numbered value slots read through ScriptRunner.getValue and setValue. They cover outline or
 * filled rectangle drawing inside a clip area, an input event queue that packs events into longs
 * under a lock on the midlet's queue, a cached segment search over a sorted short table, and
 * stream reads that run across numbered resources. Other helpers adjust stats and effects, keep
 * lists and buckets, and format numbers. Several methods recurse along data[0] links or along
 * child chains that start at data[4] and continue through data[1].
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BytecodeOptimizer
{		
	
	/**
	 * Sets the colour on the Graphics held in data[2], then either fills the whole rectangle or
	 * draws its four one-pixel edges through fillClippedRect.
	 */
	private static void drawClippedRect(short x, short y, short w, short h, boolean noOutline, int red, int green, int blue, Record record)
	{
		((Graphics)record.data[2]).setColor(red, green, blue);
		// The given x and y are relative: shorts 1 and 2 of the record are added as the origin.
		x += getShort0(1, record);
		y += getShort0(2, record);
		if (noOutline)
		{
			ScriptRunner.fillClippedRect(x, y, w, h, record);
		}
		else
		{
			// Each edge is drawn only when it does not lie before the area's start (top, mode) or
			// past its end (top + phase, mode + short 0).
			if(record.top <= y)
			{
				ScriptRunner.fillClippedRect(x, y, w, (short)1, record);
			}
			if(record.mode <= x)
			{
				ScriptRunner.fillClippedRect(x, y, (short)1, h, record);
			}
			if(record.top + record.phase >= y + h)
			{
				// The bottom edge sits on the last row inside the rectangle: y = 20 and h = 10
				// give row 29.
				ScriptRunner.fillClippedRect(x, (short)(y + h - 1), w, (short)1, record);
			}
			if(record.mode + getShort0(0, record) >= x + w)
			{
				ScriptRunner.fillClippedRect((short)(x + w - 1), y, (short)1, h, record);
			}
		}
	}
	
	/**
	 * y is the event kind and x its value. While suspended or blocked, only kind 4 gets through,
	 * and after closing nothing does. Kind 2 suspends and empties the queue before it is queued
	 * itself. Kind 4 marks closing.
	 */
	public static void enqueueEvent(int x, int y, simcitysocieties midlet)
	{
		if((midlet.suspended || midlet.blocked) && y != 4) return;
			
		if(midlet.closing) return;
		
		switch(y)
		{
		case 0:
		case 1:
			// A pending release is consumed by kind 0 or 1. A kind 1 that arrives while lastEvent
			// is nonzero only updates lastEvent and is not queued.
			if(midlet.pendingRelease)
			{
				midlet.pendingRelease = false;
				if(y == 1 && midlet.lastEvent != 0)
				{
					midlet.lastEvent = y;
					return;
				}
			}
		break;
		case 2:
			
			midlet.suspended = true;
			midlet.wasPaused = ScriptRunner.isPaused(ScriptRunner.getInstance());
			setVisibleFlag(true, ScriptRunner.getInstance());
			
			resetState3(getOrCreateCache());
				
			// The count is reset under the same lock the adding code uses, so all events queued
			// before a suspend are dropped.
			synchronized (midlet.eventQueue)
			{
				midlet.eventCount = 0;
			}
		break;		
		case 4:
			
			setVisibleFlag(false, ScriptRunner.getInstance());
			midlet.closing = true;
			
		break;	
			
		}
		
		boolean put = true;
			
			synchronized (midlet.eventQueue)
			{
				// Kind 0 is accepted while fewer than 5 events are queued, kinds 2 and 4 while
				// fewer than 8, and all others while fewer than 6. A full queue can still take a
				// suspend or close.
				switch(y)
				{
				case 0:
					put = midlet.eventCount < 5;
				break;	
				case 2: 
				case 4:	
					put = midlet.eventCount < 8;	
				break;
				default:
					put = midlet.eventCount < 6;
				break;
				}
		
		
			if(put)
			{
				midlet.lastEvent = y;
				// event type in the high 32 bits, value in the low 32 bits
				long shiftu = ( ((long)y) << 32) | ( ((long) (x)) &  0xFFFFFFFFL );
			
				// The mask keeps a negative x from sign-extending into the kind half: y = 1 and x
				// = -1 give 0x00000001FFFFFFFF.
				midlet.eventQueue[midlet.eventCount++] = shiftu;
				
			} 
			}
			
	}
	
	public static Record root;
	
	public static boolean enabled = true;
	
	public static Renderer canvas;
	public static simcitysocieties midlet;
	public static Object lock;
	
	public static int[] slotCounts;
	public static int[] counters;
	
	public static boolean dirty;
	
	public static Record cachedRecord;
	public static Record spareRecord;
	public static simcitysocieties instance;
	public static short[] shortValues;
	public static int count;
		
		
	/**
	 * table[0] holds the entry count, table[5] a fallback value, table[6] the index of the last
	 * hit (-1 for none), and the ascending segment starts begin at table[7]. Returns the index of
	 * the last start that is <= value.
	 */
	public static int findSegment(int value, short[] table)
	{
		if(table[6] != -1)
		{
			short hint = table[6];
			short hint2;
			if(hint < (table[0] - 1))
			{
				hint2 = (short)(hint + 1);
			} else
			{
				hint2 = 0;
			}
			// The cached segment matches when its start is <= value and it is either the last
			// segment (hint2 wrapped to 0) or the next start is above value.
			if(table[7 + hint] <= value && (hint2 == 0 || table[7 + hint2] > value))
			{
				return hint;
			}
			short next;
			if(hint2 < (table[0] - 1))
			{
				next = (short)(hint2 + 1);
			} else
			{
				next = 0;
			}
			// The segment after the cached one is also tried, which is cheap when successive
			// values move forward. A hit there becomes the new cache.
			if(table[7 + hint2] <= value && (next == 0 || table[7 + next] > value))
			{
				table[6] = hint2;
				return hint2;
			}
		}
		// Binary search in which low only moves to entries below value and every step is at least
		// 1. Starts 0,10,20,30 with value 25: mid 2 (20 < 25) gives low 2, mid 3 (30 > 25) gives
		// high 2, and the loop ends with index 2.
		int mid = table[0] >> 1;
		int high = table[0] - 1;
		int low = 0;
		while(high != low)
		{
			short entry = table[7 + mid];
			if(entry < value)
			{
				low = mid;
				int step = high - mid >> 1;
				if(step <= 0)
				{
					step = 1;
				}
				mid += step;
			} else
			if(entry > value)
			{
				high = mid - 1;
				mid = high - (high - low >> 1);
			} else
			{
				table[6] = (short)mid;
				return mid;
			}
		}

		// Reaching this point with low 0 and a first start above value means value comes before
		// every segment.
		if(low == 0 && table[7] > value)
		{
			table[6] = -1;
			if(table[5] != 0 && table[5] != value)
			{
				// This recursion is at most one level deep, because inside it value equals
				// table[5] and that call returns -1.
				return findSegment(table[5], table);
			}
			return -1;
		} else
		{
			table[6] = (short)low;
			return low;
		}
	}
	
	/**
	 * Kinds 1, 9 and 10 add intensity to value slots 2, 9 and 0. Other kinds do nothing.
	 */
	public static void applyEffect(byte type, int intensity, Record record)
	{
		switch(type)
		{
		default:
			break;

		case 1: // '\001'
			ScriptRunner.setValue(2, ScriptRunner.getValue(2, record) + intensity, record);
			break;
			
		case 8: // '\b'
			int abs = intensity;
			int numParts = ScriptRunner.getValue(7, record);
			int sign = 1 ;
			if(intensity < 0)
			{
				abs = -intensity;
				sign = -1;
			}
			// Kind 8 changes a percentage of the cursors in data[1]. With 20 parts and intensity
			// -15, 20 * 15 / 100 = 3 cursors, taken from a random start and wrapping with %, each
			// get -1.
			int countChanged = (numParts * abs) / 100;
			if(countChanged > 0)
			{
				short firstIndex = randomShort((short)0, (short)(numParts - 1) );
				for(int n = 0; n < countChanged; n++)
				{
					ScriptRunner.adjustBalance(sign, ((Cursor[])record.data[1])[(n + firstIndex) % numParts]);
				}

			}
			break;
			
		case 9: // '\t'
			ScriptRunner.setValue(9, ScriptRunner.getValue(9, record) + intensity, record);
			break;
			
		case 10: // '\n'
			ScriptRunner.setValue(0, ScriptRunner.getValue(0, record) + intensity, record);
			break;
		}
	}	
	
	/**
	 * Lowers value slot 0 by one but never below zero. Type 82 instead reverts the data[4] record
	 * of the map parent and lowers the resolved map node.
	 */
	private static void revertAction(Record record)
	{
		if (record.typeCode == 82)
		{
			revertAction((Record)ScriptRunner.findParent(getLinks(getRoot())).data[4]);
						
			Record mapRecord = getResolvedNode(ScriptRunner.findParent(getLinks(getRoot())));
			
			if ((ScriptRunner.getValue(0, mapRecord)) > 0)
			{
				ScriptRunner.setValue(0, (ScriptRunner.getValue(0, mapRecord) - 1), mapRecord);
			}
		}
		else if ((ScriptRunner.getValue(0, record)) > 0)
		{
			ScriptRunner.setValue(0, (ScriptRunner.getValue(0, record) - 1), record);
		}

	}
	
	
	/**
	 * Takes row rv from data[1][mode], maps mode to a section (0 to 0, 1 to 3 to 1, 4 to 2, 5 to
	 * 3, 6 to 4, other to 6), then picks rv's entry by threshold.
	 */
	public static int lookupValue(byte mode, Record record)
	{
		Record rv = ((Record[]) record.data[1])[mode];
		int section = 6 ;
		
		switch (mode)
		{
			case 0: section = 0;
				break;
			case 1:
			case 2:		
			case 3: section = 1;
				break;
			case 4:
				section = 2;
				break;	
			case 5:
				section = 3;		
				break;
			case 6:
				section = 4;		
				break;	
			default: break;
		}
		int i = 0;
		// Counts leading thresholds that the clamped value is below, up to 6, so rv's array needs
		// 7 entries. Thresholds 80,60,40,... and value 45 stop at index 2.
		while ((6 != i) && (ScriptRunner.getClampedValue((byte) section, record) < ((int[]) ((Record) record.data[0]).data[1])[i]))
		{
			i++;
		}
		return (((int[]) rv.data[1])[(byte)i]);
		
	}
	
			
	/**
	 * Modes 2 to 6 turn phase ±1, ±2, ±3 into ±10, ±20, ±30 on stat mode - 2 of the resolved link.
	 * Mode 7 uses ±8, ±16, ±35 on stat 7 of the first child. Any other phase still applies 0.
	 */
	public static void applyModifier(Record record)
	{
		int modMode;
		Record mapRecord;
		
		switch ((byte) record.mode)
		{
		case 2: 
		case 3:		
		case 4:
		case 5:		
		case 6:
			modMode = 0;
			switch ((byte) record.phase)
			{
			case -1:
				modMode = -10;
				break;
			case 1:
				modMode = 10;
				break;
			case -2:
				modMode = -20;
				break;
			case 2:
				modMode = 20;
				break;
			case -3:
				modMode = -30;
				break;
			case 3: modMode = 30;
			break;
			default: break;
			}

			mapRecord = getResolvedLink((Record)record.data[1]);
			
			
			ScriptRunner.adjustStat((byte) (((byte) record.mode) - 2), modMode, mapRecord);
			
			break;
		case 7: 
			modMode = 0;
			switch ((byte) record.phase)
			{
			case -1:
				modMode = -8;
				break;
			case 1:
				modMode = 8;
				break;
			case -2:
				modMode = -16;
				break;
			case 2:
				modMode = 16;
				break;
			case -3:
				modMode = -35;
				break;
			case 3: modMode = 35;
			break;
			default: break;
			}
			ScriptRunner.adjustStat((byte) 7, modMode, ScriptRunner.findFirstChild(getData((Record) record.data[1])));
			
			break;
		
		default:  
			break;
		}
				
	}
	
	
	/**
	 * Slot 0 is the resource number, slot 2 the position and slot 4 the size of the current
	 * resource. Once it is used up, the next resource is loaded and its whole size becomes the
	 * chunk. Each chunk is capped at what remains.
	 */
	public static int readFully(byte[] bytes, int offset, int bytesToRead, Record player)
  {
    int remaining = bytesToRead;
    int end = offset + bytesToRead;

    do
    {

    	int num_bytes_to_read = ScriptRunner.getValue(4,player) - ScriptRunner.getValue(2,player);
    	if (num_bytes_to_read <= 0)
        {
    		ScriptRunner.closeStream(player);
    		ScriptRunner.setValue(0,  ScriptRunner.getValue(0,player)+1, player);
    		ScriptRunner.loadResource(ScriptRunner.getValue(0,player), player);
    		num_bytes_to_read = ScriptRunner.getValue(4,player);
        }
    	
    	if (remaining < num_bytes_to_read)
        {
    		num_bytes_to_read = remaining;
        }
    	
    	// reading block
        
        int num_read = 0;
        try
        {
          do
          {
            // Target offset is end - remaining + num_read: offset 10, 100 bytes, 40 remaining
            // gives 70 plus progress.
            num_read += ((InputStream)player.data[3]).read(bytes,
            end - remaining + num_read,
            num_bytes_to_read - num_read);
            if(num_read == num_bytes_to_read)
              break;
          } while(num_read >= 0);
          // The exception is caught at once and acts as the exit from the read loop. An exception
          // from read ends the loop the same way.
          throw new IOException();
        }
        catch(Exception e) { }
        
        // Position and remaining both advance by the chunk size, and the method returns
        // bytesToRead.
        ScriptRunner.setValue(2,  ScriptRunner.getValue(2,player)+num_bytes_to_read, player);
        remaining -= num_bytes_to_read;

        
    } while (remaining > 0);
    return bytesToRead;
    
  }
 
		
	/**
	 * For the listed type codes, only the root's data[6] link is checked. Every other record also
	 * recurses over its children and posts event -123 with 1 or 0.
	 */
	private static void updateFlags(boolean flag, Record record)
	{
		switch(record.typeCode)
		{
		case 46:
		case 54:		
		case 103:
		case 120: 	
		case 123: 	
		case 150: 	
		case 157: 	
		case 168: 	
		case 173: 			
		case 176:			
		case 188: 			
		case 200:	
		case 209: 	
					
			if(!flag)
			{
				Record rootRecord = getRoot();
				if((Record)rootRecord.data[6] == record)
				{
					ScriptRunner.updateLinks2(rootRecord);
				}
			}				
		return;
		}
		if(!flag)
		{
			Record rootRecord = getRoot();
			if((Record)rootRecord.data[6] == record)
			{
				ScriptRunner.updateLinks2(rootRecord);
			}
		}
		for(Record child = (Record)record.data[4]; child != null; child = (Record)child.data[1])
		{
			updateFlags(flag, child);
		}

		postEvent(record, -123, flag ? 1 : 0, record);
	}	
	

	/**
	 * The bucket index comes from the first test that holds, in order: type match, idle, second
	 * type, otherwise 3. Bucket counts live in the short array at data[4].
	 */
	public static void removeFromList(Record r, Record demand_array)
	{
		int idx = 3;
		if(matchesType(r.mode, (byte)0, (Record)r.data[3]))
		{
			idx = 0;
		} else
		if(ScriptRunner.isIdle(r))
		{
			idx = 1;
		} else
		if(matchesSecondType(r))
		{
			idx = 2;
		}
		int count_1 = ((short[])demand_array.data[4])[idx];
		int pos = 0;
		Record[][] buckets = (Record[][])demand_array.data[3];
		// The scan stops only when it finds r, so r must be in the chosen bucket.
		for(; buckets[idx][pos] != r; pos++);
		// the last entry of the bucket takes the freed place
		buckets[idx][pos] = buckets[idx][(short)(count_1 - 1)];
		// With count 4 and r at slot 1, slot 1 takes slot 3, slot 3 becomes null and the count
		// becomes 3. The order inside the bucket is not kept.
		buckets[idx][(short)(count_1 - 1)] = null;
		((short[])demand_array.data[4])[idx] = (short)(count_1 - 1);
	}	
	
	
	public static void resetState4(Record record)
	{
		resetDefaults(record);
		record.mode = 0;
		
		// These writes come after resetDefaults, so they override it, and before resetPosition.
		ScriptRunner.setValue(17, 0x8000, record);
		ScriptRunner.setValue(16, 0xC000, record);
		ScriptRunner.setValue(18, 0xC000, record);
		ScriptRunner.setValue(19, 0x4000, record);
		ScriptRunner.setValue(11, 0x0000, record);
		ScriptRunner.setValue(12, 0x0000, record);
		ScriptRunner.setValue(10, 0x3333, record);
			
		resetPosition(record);
	}
	
	
	/**
	 * Type 126 only fills the remaining slots. Every other type drops data[1] and sets value slot
	 * 0 to -1.
	 */
	private static void clearLink(Record record) 
	{
		
    	switch (record.typeCode)
		{
    	case 58:
	    record.data[1] = null; 
        ScriptRunner.setValue(0, - 1, record);
        if ((Record) record.data[3] != null)
        {
            // Type 58 also resets its state when data[3] is set, then drops data[3].
            resetState3(record);
        }
        record.data[3] = null;
        break;  
    	case 126:
    		ScriptRunner.fillRemainingSlots(record);
    		break;
  	   default:
  		record.data[1] = null; 
        ScriptRunner.setValue(0, - 1, record);
        	
		}           
    }
	
	
	/**
	 * Returns the first record on the data[0] chain that contains the point, or null. Type 11
	 * starts the search from data[6].data[0].
	 */
	public static Record findNearest(int x, int y, Record record)
	{
		if(record.typeCode != 11)
		{
			if(!ScriptRunner.isInside(x, y, record))
			{
				if((Record)record.data[0] == null)
				{
					record = null;
				} else
				{
					record = findNearest(x, y, (Record)record.data[0]);
				}
			}
			return record;
		}
		Record child = (Record)((Record)record.data[6]).data[0];
		return child == null ? null : findNearest(x, y, child);
	}	
	
	
	public static void updateEnabled(boolean enabled, Record record)
	{
		// The current enabled state is the inverse of the C7 flag on data[13]. Only a change marks
		// the controller cache with state 5 and updates the selection.
		boolean flag1 = !isC7Set((Record)record.data[13]);
		if(flag1 != enabled)
		{
			getCache(ScriptRunner.getController((Record)record.data[14])).state = 5;
			updateSelection(enabled, record);
		}
		// The flag is read again here, so finishBlock sees the state after any update.
		finishBlock(!isC7Set((Record)record.data[13]), (Record)record.data[13]);
	}	
	
	
	public static boolean canActivate(Record record)
	{
		boolean flag = true;
		Record r_1 = (Record)((Record)ScriptRunner.getFirstChild(getRoot())
		.data[1]).data[2];
		if(r_1 != null)
		{
			// With no such record the flag stays true, so only isUnlinkedRecord decides.
			flag = r_1 != null && ScriptRunner.isStateValid(r_1) ? true : false;
		}
		return isUnlinkedRecord(record) && flag;
	}
	
	
	public static void updateAnimation(int alpha, Record record)
	{
		//получаем массив кадр. анимации	
		Edge edge = (Edge)record.data[5];
		
		if(edge != null)
		{
			// Each frame takes 8 shorts, so 32 shorts make 4 frames. alpha 9 picks frame 1, with
			// anchor values at frames[14] and frames[15].
			int tmp_alpha = alpha % (((Building)edge).frames.length >>3);
			((int[])record.data[4])[0] = tmp_alpha;
			short a_x = ((Building)edge).frames[(tmp_alpha << 3) + 6];
			short a_y = ((Building)edge).frames[(tmp_alpha << 3) + 7];
			// A nonzero short 1 or 2 on the record replaces the frame's own anchor.
			if(getShort0(1, record) != 0)
			{
				a_x = ScriptRunner.getBgAlignment(record);
			}
			if(getShort0(2, record) != 0)
			{
				a_y = getF2Short(record);
			}
			
			setLevel(a_x, a_y, record);
		}		
		
	}	
	
	
	public static void setActiveState(boolean active, Record record)
	{
		if(record.typeCode != 203)
		{
			// Short 6 stores 1 or 0, and event -125 is posted only when this value changes.
			if((active ? 1 : 0) != getShort0(6, record))
			{
				setShort0(6, (short)(active ? 1 : 0), record);
				postEvent(record, -125, active ? 1 : 0, record);
			}
			return;
		}
		// this type passes the state on to its parent
		if((Record)record.data[0] != null && getShort0(5, (Record)record.data[0]) != 0)
		{
			setActiveState(active, (Record)record.data[0]);
		}
	}
	
	
	/**
	 * Groups are taken from the low end: 1234567 yields 567, then 234, then 1. A comma is inserted
	 * at the front after each group, and '$' goes at the front last.
	 */
	public static Record createNumberString(int value)
	{
		Record container = new Record(6);
		
		for(; value >= 1000; value /= 1000)
		{

			Record nested_1 = new Record(value % 1000, 6);
			// pad the three-digit group with leading zeros
			while(ScriptRunner.byteLength((byte[])nested_1.data[0]) < 3)
			{
				// 1005 gives the group 5, which becomes "005".
				ScriptRunner.insertByte(0, (byte)'0', nested_1);
			}
		
			writeIntBytes(ScriptRunner.copyData(container, nested_1),container);
								
			ScriptRunner.insertByte(0, (byte)',', container); 
			
		}

		writeIntBytes(ScriptRunner.copyData(container, new Record(value, 6)),container);
			
		ScriptRunner.insertByte(0, (byte)'$', container);
		return container;
		
	}
	
	
	public static void dispatchOption(int option, Record record)
	{
		// The controller is looked up for every option but only used by options 3 to 6.
		Record cmd = ScriptRunner.getController(getLinks(getRoot()));
		// Options 0, 1 and 2 update slots 2, 0 and 1. Options 3 to 6 cancel pending work first,
		// then run actions 11, 12, 3 and 13 on data[1].
		switch(option)
		{
		case 0:
			ScriptRunner.updateSlot((byte)2, record);
			return;

		case 1:
			ScriptRunner.updateSlot((byte)0, record);
			return;

		case 2:
			ScriptRunner.updateSlot((byte)1, record);
			return;

		case 3:
			cancelPending(cmd);
			ScriptRunner.performAction((byte)11, (Record)record.data[1]);
			return;

		case 4:
			cancelPending(cmd);
			ScriptRunner.performAction((byte)12, (Record)record.data[1]);
			return;

		case 5:
			cancelPending(cmd);
			ScriptRunner.performAction((byte)3, (Record)record.data[1]);
			return;

		case 6:
			cancelPending(cmd);
			ScriptRunner.performAction((byte)13, (Record)record.data[1]);
			break;

		default:
			break;
		}
	}
	
	
	public static void tick(Record record)
	{
		
		// Type 105 runs action -97 with the node's index. Type 91 and all other types do nothing.
		switch(record.typeCode)
		{
			default:
				break;
	
			case 69:
				ScriptRunner.clearChildren((Record)record.data[12]);
				ScriptRunner.clearChildren((Record)record.data[11]);	
				collapseNode(false, (Record)record.data[20]);
				applyAlignment((Record)record.data[13]);
				break;
				
			case 105:
				ScriptRunner.runAction(-97, ScriptRunner.getIndexOfNode(record));
				break;

			case 91:
				break;

		}
		
	}	
	
	
	 public static void unlinkNode(Record record)
	 {
		Record tail = (Record)record.data[2];//находим по хвосту.
	 	if(tail == null)
	 		
	 		return;
	 	if(tail == (Record)record.data[1]){
	 		record.data[2] = null;
	 		record.data[1] = null;
	 	} 
	 	else
	 	{
	 		record.data[2] = (Record)tail.data[1];//ищем предка у хвоста
	 		tail.data[1] = null;//обрубаем у хвоста связи с последним звеном списка
	 	}
	 	// data[1] is the head and data[2] the tail. A null tail means the list is empty, and a
	 	// single element clears both ends. The removed tail's slot 2 and the list count in slot 0
	 	// each drop by one.
	 	ScriptRunner.setValue(2, ScriptRunner.getValue(2, tail) - 1, tail);
	 	ScriptRunner.setValue(0, ScriptRunner.getValue(0, record) - 1, record);
	 }
	 
		
		private static void setMode3(byte lastMode, Record cursor4)
		{
			cursor4.state = (lastMode);
			
			Record mapRecord = ScriptRunner.findParent(getLinks(getRoot()));
			// When percent value 5 of the map is zero or less, any mode other than 0 or 1 sets the
			// map to mode 0 and stops here. The cursor keeps the stored mode.
			if ((ScriptRunner.getPercentValue((byte) 5, mapRecord)) <= 0 && (lastMode != 0) && (lastMode != 1))
			{
				setMode((byte) 0, mapRecord);
				return;
			}			
			if (lastMode == 5)
			{
				revertAction(cursor4);
			}	
			
			Record mapRecord4 = getResolvedNode(mapRecord);
			mapRecord4.state = 0;
			
			if (lastMode == 0)
			{
				ScriptRunner.setVibrationMode((byte) 0, (Record)cursor4.data[1]);
			}
			
			// Mode 1 maps to 2, mode 2 to 11, mode 3 to 12 and mode 4 to 13. Mode 0 and any other
			// mode map to 0.
			byte contextMode = 0;
			if (lastMode == 4)
			{
				contextMode = 13;
			}
			if (lastMode == 2)
			{
				contextMode = 11;
			}
			else if (lastMode == 3)
			{
				contextMode = 12;
			}
			if (lastMode == 1)
			{
				contextMode = 2;
			}
			
			setMode(contextMode, cursor4);
			ScriptRunner.updateState(cursor4);
		}
	
		
		
		/**
		 * Reading clears the state. Other types report a change when the state was nonzero or slot
		 * 1 is 2 or 4.
		 */
		public static boolean hasChanged(Record node)
		{
			if(node.typeCode != 100)
			{
				short lastState = node.state;
				node.state = 0;
				if(lastState == 0 && ScriptRunner.getValue(1, node) != 2 && ScriptRunner.getValue(1, node) != 4)
				{
					return false;
				}
				return true;
			}
			boolean changed = false;
			for(int index_n = 0; index_n < ScriptRunner.getValue(0, node); index_n++)
			{
				// There is no early exit, because every child must be visited so that its state is
				// cleared.
				if(hasChanged(((Record[])node.data[1])[index_n]))
				{
					changed = true;
				}
			}
			return changed;
		}
		
		
		public static void adjustPosition(short x, short y, Record node)
		{
			short typeCode = node.typeCode;
			// Types 29 and 189 move by shorts 1 and 2. Others move by shorts 3 and 4 and lock the
			// root.
			if(typeCode != 29 && typeCode != 189)
			{
				setShort0(3, (short)(getShort0(3, node) + x), node);
				setShort0(4, (short)(getShort0(4, node) + y), node);

				setLocked(true, getRoot());
				return;
			}
			setShort0(1, (short)(getShort0(1, node) + x), node);
			setShort0(2, (short)(getShort0(2, node) + y), node);
		}

		
		public static int computeValue(Record record)
		{
			int value = countHits(record);
			switch(record.typeCode)
			{
			case 198: 										
			Record mapRecord = getResolvedLink(ScriptRunner.findParent(getLinks(getRoot())));
		
			if(isBlockedByParent(record))
			{
				// clamp the sum to the range 1..3
				int tmp = value + lookupValue((byte)3, mapRecord);
				if(tmp > 3)
				{
					tmp = 3;
				}
				value = tmp;
				if(value < 1)
				{
					value = 1;
				}
			} else
			{
				value = value + lookupValue((byte)2, mapRecord);
			}
			break;
			}
			// Types other than 198 return the hit count unchanged.
			return value;
		}		
		
	    
	    private static void assignAudioType(Record record, Slot slot)
	    {
			String mime;
			// Format codes 2, 9, 11, 12 and any unknown code get the "Undefined" placeholder.
			switch(getAudioFormat(record))
			{
			case 0:
				mime = "audio/x-wav";
				break;
			case 1:
				mime = "audio/midi";
				break;
			case 2:
				mime = "Undefined";
				break;
			case 3:
				mime = "audio/vnd.qcelp";
				break;
			case 4:
				mime = "audio/aac";
				break;
			case 5:
				mime = "audio/x-tone-seq";
				break;
			case 6:
				mime = "application/x-smaf";
				break;
			case 7:
				mime = "text/x-imelody";
				break;
			case 8:
				mime = "audio/mpeg";
				break;
			case 9:
				mime = "Undefined";
				break;
			case 10:
				mime = "audio/amr";
				break;
			case 11:
				mime = "Undefined";
				break;
			case 12:
				mime = "Undefined";
				break;
			default:
				mime = "Undefined";
				break;
			}
			
			// A new record is created for every call, so it replaces any earlier one held by the
			// slot.
			slot.record = (new Record(0xc4));
			
			slot.record.data[1] = mime;
			
			ScriptRunner.executeOp(record, slot.record);
	    }
		
    	public static void reset(Record r)
		{
		// Non-50 records release the dead slots of data[1], clear the 8 flags in data[0], zero the
		// state and stop vibration.
		if(r.typeCode != 50)
		{
			if((Record)r.data[1] != null)
			{
				clearDeadSlots((Record)r.data[1]);
				r.data[1] = null;
			}
			for(int n = 0; n < 8; n++) 
			{
				((boolean[])r.data[0])[n] = false;
			}
			r.state = 0;
			ScriptRunner.stopVibration(r);
			return;
		}
		
		// Type 50 instead restores the index from short 7 and the delta from short 8, then
		// vibrates.
		selectIndex(getShort0(7, r), r);
		ScriptRunner.applyDelta(getShort0(8, r), r);
		ScriptRunner.vibrateFor(1000, r);
		return;
		}		
		
    	
	     
	     public static boolean isComplete(Record record)
	     {
	     // The null checks come before each isStateValid call, and phase must be 4.
	     if(	(Record)record.data[1] != null && ScriptRunner.isStateValid((Record)record.data[1]) && 
	    	(Record)record.data[5] != null && ScriptRunner.isStateValid((Record)record.data[5]) && 
	   		(Record)record.data[2] != null && ScriptRunner.isStateValid((Record)record.data[2]) &&  
	     	(Record)record.data[3] != null && ScriptRunner.isStateValid((Record)record.data[3]) &&  
	    	4 == (byte)record.phase)
			{
				return true;
			} else 
			{
				return false;
			}
	     }
	     
	     
	     
	     public static void initComponents(byte icon, int cursor, int curr_anim, int start_anim, int coordinates, int zoom, Record record)
	     {
	     	// coordinates goes to setStats and is also written to value slot 9.
	     	ScriptRunner.setStats(icon, cursor, curr_anim, start_anim, coordinates, record);
	      ScriptRunner.setValue(10, zoom, record);
	      ScriptRunner.setValue(9, coordinates, record);
	     	// Three child records are created in data[12], data[13] and data[10], each inserted
	     	// into the record right after it is created.
	     	record.data[12] = new Record(true, true, 0xcf);
	     	insertNode(((Record)record.data[12]), record);
	      record.data[13] = (new Record(record, 0, -96, 9, 1, 47));
	     	insertNode(((Record)record.data[13]), record);
	     	record.data[10] = new Record(88);
	     	insertNode(((Record)record.data[10]), record);
	 }
	     
	     
	     public static void attachLinkedAt(boolean useSecond, int index, Record record)
	    {

	    	// Nothing happens unless data[18] is running. Slot index of data[4] is attached under
	    	// data[18].data[3], or under data[4] when useSecond is set.
	    	if(isRunning((Record)record.data[18]))
	    	{
	    		Record s2 = (Record)takeSlot(index, (Record)record.data[4]);
	    		Record s1 = (Record)((Record)record.data[18]).data[3];
	    		if(useSecond)
	    		{
	    			s1 = (Record)((Record)record.data[18]).data[4];
	    		}
	    		ScriptRunner.attachChild(s2, s1);
	    	}		
	    	
	    }
	    
	     
	     public static void updateState(boolean do_reset, Record r_i)
	     {
	     	// For other types, the owner is data[0].data[1], and its slot 3, or slot 4 when
	     	// do_reset is set, is attached to its slot 2. Type 130 attaches linked data and then
	     	// processes the instruction.
	     	if(r_i.typeCode != 130)
	     	{
	     		Record owner = (Record)((Record)r_i.data[0]).data[1];
	     		Record s3 = (Record)takeSlot(2, owner);
	     		int index = 3;
	     		if(do_reset)
	     		{
	     			index = 4;
	     		}
	     		attachPart((Edge)takeSlot(index, owner), s3);
	     		return;
	     	}
	     	attachLinked(do_reset, r_i);
	     	ScriptRunner.processInstruction(r_i);
	     }

}
