/*
 * Shared static state (root record, counters, a type-code map) plus routines that act on Record
 * objects, mostly by calling ScriptRunner. syncProperty copies one property between a source and a
 * target record in the direction given by toTarget, with behaviour chosen by the target's
 * typeCode. updateLayers configures the record reached from the root's links when a type-53 record
 * is selected, and otherwise resets the selected record's mode. clampToBounds wraps or clamps a
 * child record's rectangle, then writes it back. obtainNode builds or reuses a cached type-93 node
 * per code and mode, fills its dependencies recursively, and either queues it on root.slots[4] or
 * reads it at once.
 */
import java.util.Vector;

public final class BytecodeOptimizer {

	public static Record root;
    public static boolean enabled = true;
    public static Renderer canvas;
    public static simcitysocieties midlet;
    public static Object lock;
	public static int[] slotCounts;
	public static int[] counters;
	public static boolean dirty;
	public static Record pending;
	public static Record activeObject;
	public static simcitysocieties app;
	// Maps a type code to a related type code, -1 where there is none
	public static short[] indexMap;
	/**
	 * Starts true; while it stays true, obtainNode requests a garbage collection before
	 * registering each new node.
	 */
	public static boolean paused;
	public static int depth;

	static {
		byte[] unusedMask = {-1, -1, -1, -1, -1};
		lock = new Object();
		dirty = false;
		slotCounts = new int[8];
		depth = 1;
		counters = new int[2];
		paused = true;
		// 213 entries, so valid type codes index 0 to 212.
		short[] table = {
			36, -1, 36, -1, 192, -1, -1, -1, -1, 139,
			143, -1, -1, -1, -1, 3, -1, -1, 107, 170,
			68, -1, 199, 33, -1, -1, 107, -1, 190, -1,
			194, 19, -1, 90, 117, 167, 157, 169, -1, -1,
			-1, -1, -1, 42, 116, -1, 173, 43, 3, -1,
			208, 192, 185, -1, 173, -1, 153, 169, 101, 23,
			-1, 117, -1, 35, 90, 2, -1, 3, -1, 91,
			3, -1, -1, -1, -1, 90, 43, -1, 56, 95,
			68, -1, -1, -1, -1, 135, -1, 23, 42, -1,
			169, 67, -1, -1, -1, 117, 107, 162, 35, 42,
			-1, 3, -1, 157, 89, 137, -1, -1, -1, -1,
			90, -1, 117, -1, 116, -1, 34, 140, 117, -1,
			173, -1, -1, 157, -1, -1, 68, -1, -1, 208,
			42, 22, 3, 162, -1, 117, 42, 36, 61, 68,
			30, -1, 169, -1, -1, 47, 19, -1, 87, 3,
			157, -1, 3, 30, 162, 90, -1, 68, 117, 112,
			36, -1, 3, -1, -1, -1, 3, 134, 173, 160,
			162, -1, 170, 209, -1, 33, 209, -1, -1, 23,
			162, -1, 36, 19, -1, 169, 10, -1, 157, 29,
			153, 117, -1, 57, 67, -1, -1, 12, 35, 67,
			157, -1, -1, -1, 134, -1, -1, 42, 169, 157,
			-1, 212, -1
		};
		indexMap = table;
	}

    /**
     * The target's typeCode picks the handling. The first group ignores every property and the
     * second always defers to ScriptRunner. Types 103 and 176 handle one property themselves (8
     * and 7). The default handles property 13 itself. toTarget true writes source into target;
     * false reads target back into source.
     */
    public static void syncProperty(int property, boolean toTarget, Record source, Record target) {
        switch (target.typeCode) {
            case 9:
            case 20:
            case 68:
            case 80:
            case 126:
            case 139:
                return;
            case 46:
            case 54:
            case 120:
            case 123:
            case 150:
            case 157:
            case 168:
            case 173:
            case 188:
            case 200:
            case 209:
                ScriptRunner.syncProperty(property, toTarget, source, target);
                return;
            case 103:
                if (property == 8) {
                    // Reading back stores the target's colour as the offsets in values[4..6],
                    // leaving the base values[0..2] unchanged.
                    if (!toTarget) {
                        short[] colour = (short[]) target.slots[3];
                        int[] values = (int[]) source.slots[2];
                        values[4] = colour[0];
                        values[5] = colour[1];
                        values[6] = colour[2];
                        return;
                    }
                    int[] values = (int[]) source.slots[2];
                    short[] colour = new short[3];
                    // When the low byte of source.state is nonzero, the offsets are added to the
                    // base. Each channel wraps into 0..255 through the byte cast and mask, e.g.
                    // 200 + 100 = 300 becomes 44.
                    if ((byte) source.state != 0) {
                        colour[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                        colour[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                        colour[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                    } else {
                        colour[0] = (short) ((byte) values[0] & 0xff);
                        colour[1] = (short) ((byte) values[1] & 0xff);
                        colour[2] = (short) ((byte) values[2] & 0xff);
                    }
                    short[] current = (short[]) target.slots[3];
                    // The target is only overwritten and the root invalidated when at least one
                    // channel differs, so an unchanged colour triggers no invalidate call.
                    boolean unchanged = current[0] == colour[0] && current[1] == colour[1] && current[2] == colour[2];
                    if (!unchanged) {
                        ScriptRunner.copyShorts(colour, (short[]) target.slots[3]);
                        invalidate(true, getRoot());
                        return;
                    }
                } else {
                    ScriptRunner.syncProperty(property, toTarget, source, target);
                }
                return;
            case 176:
                if (property == 7) {
                    if (toTarget) {
                        int[] values = (int[]) target.slots[6];
                        // The loop covers a single value: values[0], plus the offset at index 4
                        // when the state byte is nonzero, goes into target.slots[6][0] before
                        // applyValue.
                        for (int k = 0; k < 1; k++) {
                            values[k] = ((int[]) source.slots[2])[k];
                            if ((byte) source.state != 0) {
                                values[k] += ((int[]) source.slots[2])[4 + k];
                            }
                        }
                        applyValue(values[0], target);
                        return;
                    }
                    int[] values = new int[1];
                    // Reading back puts the target's current value into the offset slot 4, not the
                    // base slot 0.
                    values[0] = ScriptRunner.readValue(0, target);
                    for (int k = 0; k < 1; k++) {
                        ((int[]) source.slots[2])[4 + k] = values[k];
                    }
                } else {
                    ScriptRunner.syncProperty(property, toTarget, source, target);
                }
                return;
            default:
                if (toTarget) {
                    if (property == 13) {
                        // The old x and y are captured before setRect, so adjustPosition receives
                        // the move relative to the previous position, e.g. old x 10 and left 25
                        // give dx 15.
                        short[] rect = ScriptRunner.getRect(source);
                        short left = rect[0];
                        short top = rect[1];
                        short width = rect[2];
                        short height = rect[3];
                        short oldX = target.x;
                        short oldY = target.y;
                        setRect(left, top, width, height, target);
                        adjustPosition((short) (left - oldX), (short) (top - oldY), target);
                        return;
                    }
                } else {
                    if (property == 13) {
                        // The reverse direction stores the target's x, y, getShort0(0) and phase
                        // as the source's rectangle.
                        storeRect(target.x, target.y, getShort0(0, target), target.phase, source);
                        return;
                    }
                }
                ScriptRunner.syncProperty(property, toTarget, source, target);
                return;
        }
    }

    public static void updateLayers(boolean flag, final Record selectedObject) {
        // Only a type-53 record with a linked record in slots[1] and flag true is configured.
        // Other types act only when flag is false.
        if (selectedObject.typeCode == 53) {
            if (selectedObject.slots[1] != null && flag) {
                final Record linksForFreeLink1 = ScriptRunner.findEmpty(getLinks(getRoot()));
                // Capacity is scaled by the gap between the source's int 6 and the current free
                // count.
                scaleCapacity(
                		getIntAt(6, (Record)selectedObject.slots[1]) - 
                		(getFreeCount(linksForFreeLink1)), linksForFreeLink1);
                optimizeBranches(true, ScriptRunner.firstEntry(getLinks(getRoot())));
                final Record firstChild = ScriptRunner.findFirstChild(ScriptRunner.findEmpty(getLinks(getRoot())));
                final Record layerGroup = firstChild;
                final Record source = (Record)selectedObject.slots[1];
                setLocked(getIntAt(8, source), layerGroup);
                final byte byte1 = (byte)getTypeIndex(true, source);
                final byte byte2 = (byte)getTypeIndex(false, source);
                int i;
                // The first half of the count-7 cursors get the getTypeIndex(true) preset. The
                // rest, including the middle one when the count is odd, get the false preset,
                // because i carries over. For a count of 5, indices 0 to 1 get byte1 and 2 to 4
                // get byte2.
                for(i = 0; i < ScriptRunner.getCount(7, layerGroup) / 2; i++)
                    applyTonePreset(byte1, ((Cursor[])layerGroup.slots[1])[i]);

                for(; i < ScriptRunner.getCount(7, layerGroup); i++)
                    applyTonePreset(byte2, ((Cursor[])layerGroup.slots[1])[i]);

                final int firstLayer = 0;
                // Four passes copy the source's ints 10 to 13 into byte slots 0 to 3; for example,
                // j = 2 writes getIntAt(12, source) into slot 2.
                for(int j = firstLayer; j < firstLayer + 4; j++) {
                    final byte byte3 = (byte) j;
                    final byte byte4 = (byte) j;
                    final Record linksForFreeLink3 = getResolvedLink(ScriptRunner.findEmpty(getLinks(getRoot())));
                    final Record sourceRecord = (Record)selectedObject.slots[1];
                    ScriptRunner.setByteSlot(byte4, byte3 >= 0 && byte3 <= 4 ? getIntAt(10 + byte3 - 0, sourceRecord) : 0,
                    		linksForFreeLink3);
                }

                final Record resolvedNodeFromFreeLink = getResolvedNode(ScriptRunner.findEmpty(getLinks(getRoot())));
                final int smallInt8 = getIntAt(9, (Record)selectedObject.slots[1]);
                // A stored value of -127 is written as 0.
                ScriptRunner.updateSlot(1, smallInt8 == -127 ? 0 : smallInt8,
                		resolvedNodeFromFreeLink);
                final Record findEmpty = ScriptRunner.findEmpty(getLinks(getRoot()));
                final Record child2 = ScriptRunner.findFirstChild(findEmpty);
                final Record record1 = child2;
                updateStats(true, record1);
                ((int[])record1.slots[3])[3] = 75 * ScriptRunner.getCount(7, record1) / 100;
                ScriptRunner.updateSlot(5, 75, record1);
                restoreLocals((Record)findEmpty.slots[1]);
                restoreLocals(ScriptRunner.findFirstChild(findEmpty));
            }
        } else if (!flag) {
            // Mode becomes 2 only when the input reached through slots[5] has a non-null slots[1];
            // otherwise it stays 0.
            ScriptRunner.processInstruction((Record)selectedObject.slots[1]);
            setMode((byte) 0, selectedObject);
            if (((Record)getInput((Record)selectedObject.slots[5]).slots[1]) != null)
                setMode((byte)2, selectedObject);
        }
    }

    public static void clampToBounds(Record rec) {
        // The copy is changed here and only written back by setFromArray at the end. minX and minY
        // serve as the widths of the allowed area.
        final short[] arr = copyShortArray(getBounds(ScriptRunner.getRecordAt(0, (Record)rec.slots[7])));
        final short minX = ScriptRunner.getSlotShort((Record)rec.slots[7]);
        final short minY = getF2Short((Record)rec.slots[7]);
        if (getShort0(5, rec) != 0) {

            // Wrap mode shifts by a whole period (limit plus size) until the rectangle overlaps
            // the range from 0 to the limit. With limit 100, x -130 and width 20, the right edge
            // -111 is at most 0, so x becomes -10 and the loop stops.
            while ((short)(arr[0] + arr[2] - 1) <= 0) {
                ScriptRunner.addOffset(minX + arr[2], 0, arr);
            }
            while (arr[0] >= minX) {
                ScriptRunner.addOffset(-minX - arr[2], 0, arr);
            }
            while ((short)(arr[1] + arr[3] - 1) <= 0) {
                ScriptRunner.addOffset(0, minY + arr[3], arr);
            }
            while (arr[1] >= minY) {
                ScriptRunner.addOffset(0, -minY - arr[3], arr);
            }
        }
        else {
            boolean boolean3 = getInt6(0, rec) == 0;
            boolean boolean4 = boolean3;
            // Clamp mode keeps x between limit minus width and 0, e.g. limit 100 and width 300
            // allow -200 to 0. Each axis flag is true when that axis's getInt6 value is zero, or
            // has the sign of the edge it was clamped at: at most 0 at the lower limit, at least 0
            // at 0.
            if (arr[0] + arr[2] < minX) {
                arr[0] = (short)(minX - arr[2]);
                boolean4 = boolean3 || getInt6(0, rec) <= 0;
            }
            if (arr[0] > 0) {
                arr[0] = 0;
                boolean4 = boolean4 || getInt6(0, rec) >= 0;
            }

            boolean boolean5 = getInt6(1, rec) == 0;
            boolean boolean6 = boolean5;
            if (arr[1] + arr[3] < minY) {
                arr[1] = (short)(minY - arr[3]);
                boolean6 = boolean5 || getInt6(1, rec) <= 0;
            }
            if (arr[1] > 0) {
                arr[1] = 0;
                boolean6 = boolean6 || getInt6(1, rec) >= 0;
            }
            if (boolean4 && boolean6) {
                resetState3(rec);
                // For type 50, event 25 is scheduled with -1 when getBShort of the child is
                // non-negative. Otherwise it is scheduled with +1, but only if canAfford passes;
                // each case vibrates for 1000.
                if (rec.typeCode == 50) {
                    if (getBShort(ScriptRunner.getRecordAt(0, (Record)rec.slots[7])) >= 0) {
                        ScriptRunner.scheduleEvent(25, -1, 0, rec);
                        ScriptRunner.vibrateFor(1000, rec);
                    }
                    else if (ScriptRunner.canAfford(rec)) {
                        ScriptRunner.scheduleEvent(25, 1, 0, rec);
                        ScriptRunner.vibrateFor(1000, rec);
                    }
                }
            }
        }
        final short[] src = arr;
        final Record rec2 = ScriptRunner.getRecordAt(0, (Record)rec.slots[7]);
        setFromArray(src, rec2);
    }

	/**
	 * encodeOpcode fills x with dependent codes and returns their count num. The node is cached in
	 * the selected template's slots[1] at toIndex(code), and created as type 93 only when that
	 * cell is empty.
	 */
	public static Record obtainNode(int code, byte mode, Record e){
		int[] x = new int[9];
		int num = encodeOpcode(code, x, e); 
		Record node = ScriptRunner.selectTemplate(code,mode,e);
		int index = toIndex(code);
		Record node_2;
		if ((node_2 =((Record[])node.slots[1])[index])==null){
			Record parent = (Record) e.slots[1];
			int zx=0;
			// zx applies only to codes 30 to 79 and feeds the 21-step offsets of codes 59 to 79.
			// For example, zx 2 and code 65 give phase 93 + 42 + 2 = 137.
			if(code>=30 && code<=79){
				int minimumAttr = ScriptRunner.getCellValue(mode, ScriptRunner.getAttrValue(BytecodeOptimizer.getRoot()));
				zx=minimumAttr;
			}
            int phase;
			switch(code){
			case 0:{phase = 0;}break;
			case 1:{phase = 33;}break;
			case 2:{phase = 35;}break;
			case 3:{phase = 34;}break;
			case 4:{phase = 36;}break;
			case 5:{phase = 50;}break;
			case 6:{phase = 49;}break;
			case 7:{phase = 37;}break;
			case 8:{phase = 38;}break;
			case 9:{phase = 48;}break;
			// Codes 10 to 17 map to the run 39 to 46 and codes 19 to 26 to 51 to 58. Code 30 alone
			// depends on mode, and unknown codes get 0.
			case 10:case 11:case 12:case 13:case 14:case 15:case 16:case 17:{phase = 39+code-10;}break;
			case 18:{phase = 47;}break;
			case 19:case 20:case 21:case 22:case 23:case 24:case 25:case 26:{phase = 51+code-19;}break;
			case 27:{phase = 23;}break;
			case 28:{phase = 24;}break;
			case 29:{phase = 25;}break;
			case 30:{switch(mode){
					case 2: phase = 0; break;
					default: phase = 1; break;
				}
			}break;
			case 31:{phase = 28;}break;
			case 32:{phase = 22;}break;
			case 33:{phase = 29;}break;
			case 34:{phase = 2;}break;
			case 35:{phase = 17;}break;
			case 36:{phase = 18;}break;
			case 37:{phase = 31;}break;
			case 38:{phase = 19;}break;
			case 39:{phase = 27;}break;
			case 40:{phase = 21;}break;
			case 41:{phase = 20;}break;
			case 42:{phase = 26;}break;
			case 43:{phase = 3;}break;
			case 44:{phase = 11;}break;
			case 45:{phase = 32;}break;
			case 46:{phase = 16;}break;
			case 47:{phase = 7;}break;
			case 48:{phase = 8;}break;
			case 49:{phase = 5;}break;
			case 50:{phase = 12;}break;
			case 51:{phase = 4;}break;
			case 52:{phase = 6;}break;
			case 53:{phase = 10;}break;
			case 54:{phase = 9;}break;
			case 55:{phase = 13;}break;
			case 56:{phase = 14;}break;
			case 57:{phase = 15;}break;
			case 58:{phase = 30;}break;
			case 59: {phase = 80+21*zx;}break;
			case 60:{phase = 81+21*zx;}break;
			case 61:{phase = 82+21*zx;}break;
			case 62:{phase = 84+21*zx;}break;
			case 63:case 64:case 65:case 66:case 67:case 68:case 69:case 70:{
				phase = 93+21*zx+code-63;
				}break;
			case 71:case 72:case 73:case 74:case 75:case 76:case 77:case 78:{
				phase = 85+21*zx+code-71;
				}break;
			case 79:{phase = 83+21*zx;}break;
			default:{
				phase=0;
			}break;
			}
							
			node_2 = new Record(93);
			node_2.slots[1]=parent;
			node_2.phase = (short) phase;
			((Record[])node.slots[1])[index] = node_2;
			ScriptRunner.updateSlot(5, num, node_2);
			
			// slots[3] is sized from getCount(5, node_2), read just after updateSlot(5, num) and
			// before the loop below writes num entries into it.
			Record[] table_Redcord = (Record[]) new Record[ScriptRunner.getCount(5,node_2)];
			node_2.slots[3] = table_Redcord;
		}
		
		// Dependencies are fetched again on every call, including cache hits, and each fetch
		// recurses through obtainNode.
		for(int k=0;k<num;k++){
			Record temp_Entry = BytecodeOptimizer.obtainNode(x[k], mode, e);
			((Record[])node_2.slots[3])[k] = temp_Entry; 
		}
		
		// A node that is neither state-valid nor nested is marked state 1. When e.state is 0 it is
		// appended to the Vector in root.slots[4]; otherwise readStream handles it immediately.
		if (!ScriptRunner.isStateValid(node_2) && !ScriptRunner.hasNestedNode(node_2)){
			boolean x_3 = e.state==0? true:false;
			Record node_3 = node_2;
			boolean boolean3 = x_3;
			if (paused) {
		      Runtime.getRuntime().gc();
		    }
			if(boolean3){
				Vector kickCreate_1 = (Vector)(root.slots[4]);
				node_3.state = 0x01;
				kickCreate_1.addElement(node_3);
			}else{
				node_3.state = 0x01;
				BytecodeOptimizer.readStream(node_3);
			}

		}
		
		// The counter grows once per call, including cache hits and recursive dependency fetches.
		ScriptRunner.incrementCounter(code, mode, e);
		return node_2;
	}
	
}
