/**
 * Holds shared static fields and two routines that work on Record objects. readValue decodes one
 * value from a Record's stream: it builds typed objects, keeps each new one in a numbered table so
 * later tags can point back to it, and calls itself for nested values. applyOp dispatches a
 * numeric op code on a record by its type code and reports whether the op was consumed. For type 0
 * it walks a chain linked through slots[5], with the root record's slots[7] as head and its short
 * 9 as a pending mode.
 */
public final class BytecodeOptimizer {

	public static Record primaryRecord;
	public static boolean enabled = true;
	public static Renderer renderTarget;
	public static simcitysocieties app;
	public static Object sharedObject;
	public static int[] intTable;
	public static boolean stateFlag;
	public static Record secondaryRecord;
	public static simcitysocieties secondaryApp;
	public static short[] shortTable;

	// Tag 0 reads a new value of the given type, tag 1 is null, higher tags refer back to values read before.
	public static Object readValue(byte typeByte, boolean firstCall, boolean isEventValue, Record context) {
		// The tag is read before anything else; only tag 0 goes on to read a type and a payload.
		short class70 = BundleResolver.readShort(context);
		Object obj13 = null;
		if (class70 == 0) {
			// With firstCall false the caller's typeByte is used, as in the nested reads of cases
			// 4 and 13; with true a byte from the stream replaces it, so the -21 passed in case 13
			// is overwritten.
			if (firstCall)
				typeByte = BundleResolver.readByte(context);
			// The slot is reserved and the counter bumped before decoding, so values read by
			// nested calls take later slots; with the counter at 4, a Building gets slot 4 and its
			// nested short array slot 5.
			int num = BundleResolver.getInt(2, context);
			BundleResolver.setInt(2, num + 1, context);
			Object[] objArray = (Object[]) context.slots[5];
			obj13 = switch (typeByte)
		    {
		        case -4 -> new Short(BundleResolver.readShort(context));
		        case -3 -> new Byte(BundleResolver.readByte(context));
		        case -2 -> new Boolean(hasNonZero(context));
		        // Each Record case builds a Record with the listed type code and lets readRecord
		        // fill it from the same stream.
		        case 1 -> { Record otherContext14 = new Record(209); BundleResolver.readRecord(context, otherContext14); yield otherContext14; }
		        case 2 -> { BundleValueList class55 = new BundleValueList(); class55.readMap(context); yield class55; }
		        // The byte count comes from a short: a read of 2 gives 2*3+4 = 10 bytes.
		        case 3 -> readBytes(BundleResolver.readShort(context) * 3 + 4, context);
		        case 4 -> {
		            TypedSerializer typed = new TypedSerializer(1);
		            // keys come from a nested type-5 read that takes no type byte; values gets its
		            // length from a separate int, only its first element is read here, and the
		            // rest stay zero.
		            typed.keys = (short[]) BytecodeOptimizer.readValue((byte) 5, false, false, context);
		            typed.values = new short[readInt(context)];
		            typed.values[0] = BundleResolver.readShort(context);
		            yield typed;
		        }
		        case 5 -> {
		            // Shifting by 3 multiplies by 8, so a count of 3 reads 24 shorts.
		            int size = BundleResolver.readShort(context) << 3;
		            yield readShortArray(size, context);
		        }
		        case 6 -> { FieldList class43 = new FieldList(); class43.read(context); yield class43; }
		        case 7 -> { Record otherContext10 = new Record(36); BundleResolver.readRecord(context, otherContext10); yield otherContext10; }
		        case 8 -> { Record otherContext9 = new Record(176); BundleResolver.readRecord(context, otherContext9); yield otherContext9; }
		        case 9 -> { Record otherContext8 = new Record(2); BundleResolver.readRecord(context, otherContext8); yield otherContext8; }
		        case 10 -> { Record otherContext7 = new Record(182); BundleResolver.readRecord(context, otherContext7); yield otherContext7; }
		        case 11 -> { Record otherContext6 = new Record(150); BundleResolver.readRecord(context, otherContext6); yield otherContext6; }
		        case 12 -> { Record otherContext5 = new Record(103); BundleResolver.readRecord(context, otherContext5); yield otherContext5; }
		        case 13 -> {
		            Building class18 = new Building();
		            class18.ids = (short[]) BytecodeOptimizer.readValue((byte) 5, false, false, context);
		            class18.bundle = (Bundle) BytecodeOptimizer.readValue((byte) -21, true, false, context);
		            yield class18;
		        }
		        case 14 -> {
		            TypedSerializer typed2 = new TypedSerializer(0);
		            // The reader used follows the mode the constructor set from its argument; both
		            // read from the same stream.
		            if (typed2.mode != 0)
		                readFlaggedSerializer(context, typed2);
		            else
		                readPlainSerializer(context, typed2);
		            yield typed2;
		        }
		        case 15 -> { Record otherContext3 = new Record(65); BundleResolver.readRecord(context, otherContext3); yield otherContext3; }
		        case 16 -> { Record otherContext2 = new Record(80); BundleResolver.readRecord(context, otherContext2); yield otherContext2; }
		        case 17 -> { Record otherContext = new Record(9); BundleResolver.readRecord(context, otherContext); yield otherContext; }
		        case 18 -> readShortArray(BundleResolver.readShort(context), context);
		        case 19 -> { Record otherContext13 = new Record(111); BundleResolver.readRecord(context, otherContext13); yield otherContext13; }
		        case 20 -> { Record otherContext12 = new Record(6); BundleResolver.readRecord(context, otherContext12); yield otherContext12; }
		        case 21 -> new Integer(readInt(context));
		        case 22 -> {
		            TypedSerializer typed2 = new TypedSerializer(2);
		            if (typed2.mode != 0)
		                readFlaggedSerializer(context, typed2);
		            else
		                readPlainSerializer(context, typed2);
		            yield typed2;
		        }
		        case 23 -> readBytes(readInt(context), context);
		        // Unknown types yield null, yet the reserved slot is still written, so the
		        // numbering of later back-references is kept.
		        default -> null;
		    };
			objArray[num] = obj13;
		} else {
			if (class70 == 1)
				return null;
			// Subtracting 2 gives a flat index over the tables of the linked records in slots[3],
			// counted by int 5 and each sized by its int 3, then over this record's own slots[5]
			// table bounded by int 4; tag 7 gives index 5, and if the first linked record holds 3
			// values, index 2 is looked up in the next.
			short num2 = (short) (class70 - 2);
			int num3 = BundleResolver.getInt(5, context);
			for (int i = 0; i < num3; i++) {
				Record context2 = ((Record[]) context.slots[3])[i];
				// Null entries are skipped and use up no part of the index.
				if (context2 != null) {
					if (num2 < BundleResolver.getInt(3, context2))
						return ((Object[]) context2.slots[4])[num2];
					num2 -= (short) BundleResolver.getInt(3, context2);
				}
			}
			// An index past every table leaves the result null.
			if (num2 < BundleResolver.getInt(4, context))
				obj13 = ((Object[]) context.slots[5])[num2];
		}
		return obj13;
	}

	public static boolean applyOp(Record context, int arg1, int arg2, Record context2) {
		boolean flag9;
		short class70 = context2.typeCode;
		// Type 0 handles the chain ops -119 to -116 and returns false for any other op.
		if (class70 == 0) {
			switch (arg1) {
			case -119:
				BytecodeOptimizer.visitNodes(null, context);
				flag9 = true;
				return flag9;
			case -118: {
					// Mode 1 in the root's short 9 continues from the current head; any other mode
					// starts from context2's successor.
					Record context3 = BytecodeOptimizer.getRoot();
					byte moneyValue = (byte) BytecodeOptimizer.getShort0(9, context3);
					Record context4;
					if (moneyValue == 1)
						context4 = (Record) context3.slots[7];
					else
						context4 = (Record) context2.slots[5];
					if (context4 != null) {
						Record context5 = null;
						// If context2 has no linked record, the one from context4 is taken and
						// later passed to visitNodes with context2.
						if (BundleResolver.getLinked(context2) == null)
							context5 = BundleResolver.getLinked(context4);
						if (moneyValue == 1) {
							BytecodeOptimizer.searchChain(context4, -117, -1, context2);
							context3.slots[7] = context2;
						} else if (moneyValue == 2)
							BytecodeOptimizer.visitNodes(null, context4);
						if (context5 != null)
							BytecodeOptimizer.visitNodes(context5, context2);
					}
					// In every mode the root is refreshed, context2 invalidated and the mode reset
					// to 0, so a later -118 takes the successor path unless mode 1 is set again.
					BundleResolver.refresh(context3);
					BundleResolver.invalidate(context2);
					BytecodeOptimizer.setShort0(9, (short) 0, context3);
					flag9 = true;
					break;
				}
			case -117: {
					// Walks from context along slots[5] until context2, unlinking each node before
					// sending it -119 with its former successor; context2 must lie on that chain,
					// or the walk hits a null link and throws.
					Record context6 = context;
					while (context6 != context2) {
						Record context3 = (Record) context6.slots[5];
						context6.slots[5] = null;
						BytecodeOptimizer.searchChain(context6, -119, -1, context3);
						context6 = context3;
					}
					flag9 = true;
					break;
				}
			case -116:
				// A node with a successor is visited and the same op is forwarded down the chain,
				// so the op ends up handled at the last node.
				if ((Record) context2.slots[5] != null) {
					BytecodeOptimizer.visitNodes(null, context2);
					BytecodeOptimizer.searchChain(context, arg1, arg2, (Record) context2.slots[5]);
				} else {
					// At the last node, the old head's chain up to context2 is unlinked, context2
					// becomes the head and the mode is cleared.
					Record context3 = BytecodeOptimizer.getRoot();
					BytecodeOptimizer.searchChain((Record) context3.slots[7], -117, -1, context2);
					context3.slots[7] = context2;
					BytecodeOptimizer.setShort0(9, (short) 0, context3);
					context3 = BytecodeOptimizer.getRoot();
					Record context7 = (Record) context3.slots[7];
					Record context8 = (Record) context7.slots[5];
					// If the new head has a successor, mode 1 is set and -118 is sent to it;
					// otherwise the head slot is cleared and the old head is visited.
					if (context8 != null) {
						context3 = BytecodeOptimizer.getRoot();
						BytecodeOptimizer.setShort0(9, (short) 1, context3);
						BundleResolver.invalidate(context3);
						BytecodeOptimizer.searchChain((Record) context3.slots[7], -118, -3, context8);
					} else {
						BundleResolver.invalidate(context3);
						context3.slots[7] = null;
						BytecodeOptimizer.visitNodes(null, context7);
					}
				}
				flag9 = true;
				break;
			default:
				flag9 = false;
				break;
			}
			return flag9;
		}
		// Types 2 and 65 share these ops; -115 centres the children and counts as handled.
		if ((class70 == 2 || class70 == 65) && arg1 == -115) {
			BytecodeOptimizer.centerChildren(context2);
			flag9 = true;
		} else if ((class70 == 2 || class70 == 65) && arg1 == -128) {
			if ((Record) context2.slots[7] != null) {
				// A nonzero arg2 enables the records in slots 7 and 8 and zero disables them; the
				// op still returns false.
				boolean flag10 = arg2 != 0;
				BundleResolver.setEnabled(flag10, (Record) context2.slots[7]);
				BundleResolver.setEnabled(flag10, (Record) context2.slots[8]);
			}
			flag9 = false;
		} else if ((class70 == 2 || class70 == 65) && (arg1 >= -122 && arg1 <= -120)) {
			int num2 = 0;
			// When short 5 is nonzero, arg2 values 1 and 2 give direction -1 and +1; otherwise 3
			// and 4 do; any other value gives 0.
			if (BytecodeOptimizer.getShort0(5, context2) != 0) {
				if (arg2 == 1)
					num2 = -1;
				else if (arg2 == 2)
					num2 = 1;
			} else if (arg2 == 3)
				num2 = -1;
			else if (arg2 == 4)
				num2 = 1;
			if (num2 != 0) {
				// With children present, +1 powers the record in slots[7] and -1 the one in
				// slots[8]: off for -122, on for -121 and -120, and -120 also scans in that
				// direction; the op counts as handled even with no children.
				if (BundleResolver.getCount(1, context2) > 0) {
					if ((Record) context2.slots[7] != null) {
						Record context9;
						if (num2 == 1)
							context9 = (Record) context2.slots[7];
						else
							context9 = (Record) context2.slots[8];
						boolean flag11 = arg1 != -122;
						BytecodeOptimizer.setPowered(flag11, context9);
					}
					if (arg1 == -120) {
						if (context2.typeCode != 65)
							BytecodeOptimizer.scanForTarget(num2, true, context2);
						else
							BytecodeOptimizer.scanForTarget(num2, true, context2);
					}
					flag9 = true;
				} else
					flag9 = true;
			} else {
				boolean flag12 = false;
				// Without a direction, a type-65 record switches to the first child whose short 9,
				// as a byte, equals arg2 and that has short 5 set or the container's short 8 at 0,
				// then powers it as above; the result is true only if such a child is found.
				if (context2.typeCode == 65) {
					for (int i = 0; i < BundleResolver.getCount(1, context2); i++) {
						Record context9 = ((Record[]) context2.slots[6])[i];
						if ((BytecodeOptimizer.getShort0(5, context9) != 0 || BytecodeOptimizer.getShort0(8, context2) == 0) && (int) arg2 == (byte) BytecodeOptimizer.getShort0(9, context9)) {
							BytecodeOptimizer.switchFrame(i, true, context2);
							boolean flag13 = arg1 != -122;
							BytecodeOptimizer.setPowered(flag13, context9);
							flag12 = true;
							break;
						}
					}
				}
				if (flag12)
					flag9 = true;
				else
					flag9 = false;
			}
		} else if (class70 == 182 && arg1 >= -122 && arg1 <= -120 && arg2 == 5) {
			// Type 182 takes the same three ops only when arg2 is 5, and powers itself.
			boolean flag14 = arg1 != -122;
			BytecodeOptimizer.setPowered(flag14, context2);
			flag9 = true;
		} else
			flag9 = false;
		return flag9;
	}
}
