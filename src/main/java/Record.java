/*
 * Builds the many kinds of tree node the program works with, all as one Record class whose shape
 * depends on a kind code. Each constructor first calls BytecodeOptimizer.initNode with a type code
 * and layout numbers, then fills the public slots array and the short fields through
 * BytecodeOptimizer and ScriptRunner helpers or by direct writes. Several kind codes often fold
 * into one type code, so the value passed in is not always the one given to initNode. Many kinds
 * build child records into their slots, some writing this back into the child's slots[5], and
 * several register children with insertNode in a fixed sequence. Some branches read or write
 * shared state through BytecodeOptimizer.getRoot(), the static root and paused fields, or
 * ScriptRunner.getInstance(), so that state must exist before those kinds are built.
 */
import java.util.Vector;

public final class Record
{

    /**
     * Compared against 6 by equals and hashCode and against 92 in the modifier constructor; no
     * constructor here assigns it directly.
     */
    public short typeCode;
    /**
     * mode, shade, state and phase are small per-kind values; constructors set them to fixed
     * numbers, to 1 or 0 from booleans, or to byte arguments, so every value written here fits in
     * a short.
     */
    public short mode;
    public short shade;
    public short state;
    /**
     * Mixed storage: depending on the kind, an entry may be a child Record, a Record, int, short,
     * byte or boolean array, a two-dimensional array, a Vector, a String, a Slot, an Edge, a
     * Building or Cursor array, or null, so each reader must cast to the exact type the building
     * branch stored.
     */
    public Object[] slots;
    public short phase;

    public final boolean equals(Object obj)
    {
        // Only type-6 records compare by content: obj must be a Record whose typeCode passes
        // sameType against 6 and sameBytes must accept both; every other type falls back to Object
        // identity, so two separately built non-text records are never equal.
        if(typeCode != 6)
            return super.equals(obj);
        else
            return obj instanceof Record && ScriptRunner.sameType(((Record)obj).typeCode, (short)6) && BytecodeOptimizer.sameBytes((Record)obj, this);
    }

    // Type-6 records share one hash so that records equal by content hash alike.
    public final int hashCode()
    {
        // The sameType test matches the one equals applies to the other operand, so a record it
        // accepts as type 6 gets the fixed hash even when its typeCode field is not literally 6.
        if(typeCode == 6 || ScriptRunner.sameType(typeCode, (short)6))
            return 6;
        return super.hashCode();
    }

    /**
     * Two-slot type-134 record sized through setSize(i, j); the kind-11 constructor creates two of
     * these with -1 for both sizes.
     */
    private Record(int i, int j, int k)
    {
        BytecodeOptimizer.initNode((short)134, 2, 0, -1, 0, -1, 0, -1, this);
        BytecodeOptimizer.setSize(i, j, this);
    }

    // Builds the node layout selected by the kind code.
    public Record(int i)
    {
        // In each case here that writes slots directly, the highest index written stays below the
        // second initNode argument, e.g. kind 141 passes 9 and writes up to slots[8]; a new slot
        // write must respect that count.
        switch(i)
        {
        case 0:
        {
            // Kind 0 makes the same calls as kinds 36 and 160 (markDirty, then short position 2
            // set to -1) and differs only in type code and its six slots.
            BytecodeOptimizer.initNode((short)0, 6, 5, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            BytecodeOptimizer.setShort0(2, (short)-1, this);
            break;
        }

        case 1:
        {
            BytecodeOptimizer.initNode((short)1, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 2:
        {
            BytecodeOptimizer.initNode((short)2, 10, 7, 0, 2, 5, 0, -1, this);
            BytecodeOptimizer.initView(this);
            break;
        }

        // Fourteen kind codes collapse into the same empty type-3 record with no slots; several of
        // them get fuller layouts with their own type code from the Record-taking constructors
        // below.
        case 3:
        case 19:
        case 31:
        case 97:
        case 132:
        case 133:
        case 146:
        case 154:
        case 162:
        case 166:
        case 170:
        case 172:
        case 180:
        case 183:
        {
            BytecodeOptimizer.initNode((short)3, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 4:
        case 51:
        case 192:
        {
            // Kinds 4, 51 and 192 all become an empty type 192; Record(Record, 4) builds a
            // four-slot type 4 instead.
            BytecodeOptimizer.initNode((short)192, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 5:
        {
            BytecodeOptimizer.initNode((short)5, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 6:
        {
            // Text record built from a one-byte array holding 0, handed to setText with offset 0
            // and length 0.
            BytecodeOptimizer.initNode((short)6, 1, 0, -1, 0, -1, 0, -1, this);
            ScriptRunner.setText(new byte[] {
                0
            }, 0, 0, this);
            break;
        }

        case 8:
        {
            BytecodeOptimizer.initNode((short)8, 1, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 9:
        {
            // Same initInts call as kind 139, but with four slots instead of three.
            BytecodeOptimizer.initNode((short)9, 4, 0, -1, 1, 0, 0, -1, this);
            BytecodeOptimizer.initInts(this);
            break;
        }

        case 10:
        {
            // Same initNode numbers and resetState4 call as kind 186; only the type code differs.
            BytecodeOptimizer.initNode((short)10, 2, 0, -1, 20, 0, 0, -1, this);
            BytecodeOptimizer.resetState4(this);
            break;
        }

        case 12:
        {
            BytecodeOptimizer.initNode((short)12, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 13:
        {
            BytecodeOptimizer.initNode((short)13, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 14:
        {
            BytecodeOptimizer.initNode((short)14, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 15:
        {
            BytecodeOptimizer.initNode((short)15, 6, 0, -1, 1, 0, 0, -1, this);
            // phase 3 and slot value 0 of 8 are set before the children exist.
            phase = 3;
            ScriptRunner.setSlotValue(0, 8, this);
            // Slot 1 gets a kind-40 record, which itself holds a 40-entry Record array.
            Record record = new Record(40);
            slots[1] = record;
            Record record1 = new Record(160);
            slots[4] = record1;
            ((Record)slots[4]).slots[5] = this;
            break;
        }

        case 17:
        {
            BytecodeOptimizer.initNode((short)17, 3, 0, -1, 0, -1, 0, -1, this);
            slots[2] = null;
            slots[0] = null;
            Record record = new Record(6);
            // An empty text record is joined by concat onto the resource that openResource returns
            // for the name "gamelib", and the result is wrapped as kind 86 in slot 1.
            Record record1 = new Record(ScriptRunner.concat(ScriptRunner.openResource("gamelib"), record), 86);
            slots[1] = record1;
            // Slot 2 holds six kind-38 children, each carrying a Record array and a byte array of
            // its own size: the first is sized 30 and gets mode byte 1, the other five are sized
            // 50.
            slots[2] = new Record[6];
            slots[0] = new byte[80];
            Record record2 = new Record(30, 38);
            BytecodeOptimizer.setMode2((byte)1, record2);
            ((Record[])slots[2])[0] = record2;
            // The mode bytes come from slots[0] of the node resolveNode returns for the root,
            // which must already be a byte array of at least five entries; child j takes byte j -
            // 1, so children 1 to 5 use bytes 0 to 4.
            byte abyte0[] = (byte[])ScriptRunner.resolveNode(BytecodeOptimizer.getRoot()).slots[0];
            for(int j = 1; j < 6; j++)
            {
                Record record3 = new Record(50, 38);
                BytecodeOptimizer.setMode2(abyte0[j - 1], record3);
                ((Record[])slots[2])[j] = record3;
            }

            break;
        }

        case 18:
        {
            // Kinds 18, 26, 96 and 107 run identical bodies (two slots, slot 1 cleared, phase 8)
            // and differ only in the type code given to initNode.
            BytecodeOptimizer.initNode((short)18, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            phase = 8;
            break;
        }

        case 20:
        case 68:
        case 126:
        {
            // Kinds 20, 68 and 126 give an empty type 68; Record(Record, 126) builds a one-slot
            // type 126 that holds a record instead.
            BytecodeOptimizer.initNode((short)68, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 22:
        case 199:
        {
            // Kinds 22 and 199 share type 199; mode 1 is what separates it from kind 194 (mode 2)
            // and kind 67 (mode untouched), which make the same initNode and initChildrenArray
            // calls with the same numbers.
            BytecodeOptimizer.initNode((short)199, 7, 0, -1, 5, 0, 0, -1, this);
            BytecodeOptimizer.initChildrenArray(this);
            mode = 1;
            break;
        }

        case 23:
        case 33:
        case 57:
        case 59:
        case 75:
        case 90:
        case 110:
        case 142:
        case 169:
        case 179:
        {
            // Ten kind codes fold into a six-slot type 169 with clearMarkers; the fuller layouts
            // for 33, 57, 75, 90, 110, 142 and 179 come from the two-argument constructors.
            BytecodeOptimizer.initNode((short)169, 6, 5, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.clearMarkers(this);
            break;
        }

        case 26:
        {
            BytecodeOptimizer.initNode((short)26, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            phase = 8;
            break;
        }

        case 28:
        {
            // Thirteen slots with initSlot8, followed by a child sequence that kinds 85, 118, 138
            // and 159 repeat in part: a kind-207 record with both flags true kept in slot 12, a
            // kind-47 link to this built with 0, -96, 2, 1, then kinds 88, 99 and 130 kept in
            // slots 10, 9 and 11, each inserted right after it is stored.
            BytecodeOptimizer.initNode((short)28, 13, 0, -1, 5, 0, 0, -1, this);
            BytecodeOptimizer.initSlot8(this);
            Record record33 = new Record(true, true, 207);
            slots[12] = record33;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            Record record34 = new Record(this, 0, -96, 2, 1, 47);
            // The kind-47 child is inserted without being kept in any slot.
            BytecodeOptimizer.insertNode(record34, this);
            Record record35 = new Record(88);
            slots[10] = record35;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            Record record36 = new Record(99);
            slots[9] = record36;
            BytecodeOptimizer.insertNode((Record)slots[9], this);
            Record record37 = new Record(130);
            slots[11] = record37;
            BytecodeOptimizer.insertNode((Record)slots[11], this);
            break;
        }

        case 30:
        {
            BytecodeOptimizer.initNode((short)30, 7, 0, -1, 5, 0, 0, -1, this);
            // Same prepareSlot call as kinds 140 and 153; this one has seven slots.
            ScriptRunner.prepareSlot(this);
            break;
        }

        case 32:
        {
            BytecodeOptimizer.initNode((short)32, 0, 0, -1, 0, -1, 0, -1, this);
            // Fixed shade 12, phase 5 and mode 39 on a record with no slots.
            shade = 12;
            phase = 5;
            mode = 39;
            break;
        }

        case 34:
        {
            BytecodeOptimizer.initNode((short)34, 9, 0, -1, 9, 0, 0, -1, this);
            // Nine slots with prepareLayout; kind 117 makes the same call with six instead of nine
            // as the fifth initNode argument.
            ScriptRunner.prepareLayout(this);
            break;
        }

        case 36:
        {
            BytecodeOptimizer.initNode((short)36, 5, 5, 0, 0, -1, 0, -1, this);
            // Same sequence as kinds 0 and 160 but with five slots; Record(Record, i) with an
            // unlisted i builds this layout and then visits record.
            BytecodeOptimizer.markDirty(this);
            BytecodeOptimizer.setShort0(2, (short)-1, this);
            break;
        }

        case 37:
        {
            // After clearMarkers, slot 10 becomes a 12-entry Record array and slot 13 a kind-58
            // child built with a null source, which passes null on to setIntAt.
            BytecodeOptimizer.initNode((short)37, 16, 5, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.clearMarkers(this);
            slots[10] = null;
            slots[10] = new Record[12];
            Record record17 = new Record((Record)null, 58);
            slots[13] = record17;
            break;
        }

        case 39:
        {
            BytecodeOptimizer.initNode((short)39, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 40:
        {
            // Slot 1 becomes a 40-entry Record array; kinds 15 and 152 use this kind as a child.
            BytecodeOptimizer.initNode((short)40, 5, 0, -1, 0, -1, 0, -1, this);
            slots[1] = null;
            slots[1] = new Record[40];
            break;
        }

        case 41:
        {
            // Slot 1 becomes a 240-entry Record array; the kind-125 record built with flag true
            // keeps one in slot 7.
            BytecodeOptimizer.initNode((short)41, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            slots[1] = new Record[240];
            break;
        }

        case 42:
        case 43:
        case 47:
        case 76:
        case 145:
        case 207:
        {
            // Six codes, including 207 and 145, map to an empty type 42; the fuller 207 and 145
            // layouts come from the boolean and Record-taking constructors.
            BytecodeOptimizer.initNode((short)42, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 44:
        {
            // Same prepareBounds call as kinds 114 and 116, but with 16 slots instead of 15, and
            // shade is forced to 0 after prepareBounds so the 0 holds whatever that call did.
            BytecodeOptimizer.initNode((short)44, 16, 1, 9, 11, 0, 0, -1, this);
            ScriptRunner.prepareBounds(this);
            shade = 0;
            break;
        }

        case 45:
        {
            BytecodeOptimizer.initNode((short)45, 2, 0, -1, 3, 0, 0, -1, this);
            slots[1] = null;
            // state 1 and slot value 1 of 0 on a two-slot record whose slot 1 is cleared.
            state = 1;
            ScriptRunner.setSlotValue(1, 0, this);
            break;
        }

        case 46:
        case 54:
        case 120:
        case 168:
        case 173:
        case 209:
        {
            // Six codes collapse to a four-slot type 209 with markDirty; 46, 54, 120 and 168 get
            // their own type codes only through the private Building constructor.
            BytecodeOptimizer.initNode((short)209, 4, 3, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            break;
        }

        case 48:
        {
            BytecodeOptimizer.initNode((short)48, 3, 0, -1, 4, 0, 0, -1, this);
            slots[2] = null;
            // Slot value 0 is set to 0, then slot 1 gets a kind-160 child pointing back here
            // through its slots[5], and slot 2 a 12-entry int array.
            ScriptRunner.setSlotValue(0, 0, this);
            Record record38 = new Record(160);
            slots[1] = record38;
            ((Record)slots[1]).slots[5] = this;
            slots[2] = new int[12];
            break;
        }

        case 50:
        {
            BytecodeOptimizer.initNode((short)50, 8, 9, 0, 4, 6, 0, -1, this);
            // Same as Record(true, 50).
            BytecodeOptimizer.setFlagNode(true, this);
            break;
        }

        case 52:
        case 185:
        {
            // Kinds 52 and 185 give type 185 with initBuffer; Record(Record, 52) builds the larger
            // 19-slot type 52.
            BytecodeOptimizer.initNode((short)185, 7, 5, 0, 0, -1, 0, -1, this);
            ScriptRunner.initBuffer(this);
            break;
        }

        case 53:
        {
            BytecodeOptimizer.initNode((short)53, 2, 0, -1, 0, -1, 0, -1, this);
            slots[0] = null;
            // Eight booleans, all false by Java array defaults.
            slots[0] = new boolean[8];
            break;
        }

        case 55:
        {
            BytecodeOptimizer.initNode((short)55, 3, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            // phase and mode 2 and slot value 0 of 3; slot 1 becomes a one-byte array whose loop
            // stores each index, so its only entry is 0, and slot value 1 is set to 1 last.
            phase = 2;
            mode = 2;
            ScriptRunner.setSlotValue(0, 3, this);
            slots[1] = new byte[1];
            for(int j2 = 0; j2 < 1; j2++)
                ((byte[])slots[1])[j2] = (byte)j2;

            ScriptRunner.setSlotValue(1, 1, this);
            break;
        }

        case 56:
        {
            // Kinds 56 and 78 both call initSlot9, with 10 and 14 slots respectively.
            BytecodeOptimizer.initNode((short)56, 10, 0, -1, 11, 0, 0, -1, this);
            BytecodeOptimizer.initSlot9(this);
            break;
        }

        case 58:
        case 101:
        {
            // Kinds 58 and 101 give type 101 with slot value 0 of -1; the Record-taking forms
            // build a four-slot type 58 instead.
            BytecodeOptimizer.initNode((short)101, 2, 0, -1, 1, 0, 0, -1, this);
            ScriptRunner.setSlotValue(0, -1, this);
            break;
        }

        case 60:
        {
            BytecodeOptimizer.initNode((short)60, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 61:
        case 138:
        {
            // Kinds 61 and 138 give type 61 with resetField; Record(flag, 138) builds the 15-slot
            // type 138 with children.
            BytecodeOptimizer.initNode((short)61, 10, 1, 9, 6, 0, 0, -1, this);
            BytecodeOptimizer.resetField(this);
            break;
        }

        case 62:
        {
            BytecodeOptimizer.initNode((short)62, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 64:
        {
            // Thirty-six slots. resetSlots(43) runs first, then slots 34, 16 and 15 get
            // three-entry Record arrays and slot 28 a five-entry one; the kind-207 child uses
            // flags true and false and is inserted, while the kind-50 child in slot 27 is only
            // stored.
            BytecodeOptimizer.initNode((short)64, 36, 5, 0, 3, 6, 0, -1, this);
            BytecodeOptimizer.resetSlots(43, this);
            slots[34] = null;
            slots[16] = null;
            slots[15] = null;
            slots[28] = null;
            slots[26] = null;
            slots[34] = new Record[3];
            slots[16] = new Record[3];
            slots[15] = new Record[3];
            slots[28] = new Record[5];
            Record record22 = new Record(true, false, 207);
            slots[20] = record22;
            BytecodeOptimizer.insertNode((Record)slots[20], this);
            Record record23 = new Record(50);
            slots[27] = record23;
            break;
        }

        case 65:
        {
            // Calls initView as kind 2 does, then sets extra values 2 and 3 to -1 and shorts 8 and
            // 5 to 1 and 0.
            BytecodeOptimizer.initNode((short)65, 10, 9, 0, 4, 5, 0, -1, this);
            BytecodeOptimizer.initView(this);
            ScriptRunner.setExtraValue(2, -1, this);
            ScriptRunner.setExtraValue(3, -1, this);
            BytecodeOptimizer.setShort0(8, (short)1, this);
            BytecodeOptimizer.setShort0(5, (short)0, this);
            break;
        }

        case 66:
        {
            BytecodeOptimizer.initNode((short)66, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 67:
        {
            BytecodeOptimizer.initNode((short)67, 7, 0, -1, 5, 0, 0, -1, this);
            BytecodeOptimizer.initChildrenArray(this);
            break;
        }

        case 69:
        {
            BytecodeOptimizer.initNode((short)69, 21, 2, 8, 5, 0, 0, -1, this);
            BytecodeOptimizer.initChildrenArray(this);
            mode = 3;
            // Slot 14 takes the links record that getLinks returns for the root instead of a new
            // child.
            Record record47 = BytecodeOptimizer.getLinks(BytecodeOptimizer.getRoot());
            slots[14] = record47;
            Record record48 = new Record(100);
            slots[16] = record48;
            Record record49 = new Record(this, 166);
            slots[11] = record49;
            Record record50 = new Record(this, 52);
            slots[13] = record50;
            // Built from slots[13], so it must follow the kind-52 child; resetState then runs on
            // this kind-126 record.
            Record record51 = new Record((Record)slots[13], 126);
            slots[20] = record51;
            ScriptRunner.resetState((Record)slots[20]);
            // A kind-145 link to this built with -109, -11, 9, 8, kept in slot 12 and inserted.
            Record record52 = new Record(this, -109, -11, 9, 8, 145);
            slots[12] = record52;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            break;
        }

        case 70:
        {
            BytecodeOptimizer.initNode((short)70, 5, 0, -1, 5, 0, 0, -1, this);
            slots[2] = null;
            ScriptRunner.setSlotValue(1, 0, this);
            ScriptRunner.setSlotValue(2, 5, this);
            break;
        }

        case 71:
        {
            BytecodeOptimizer.initNode((short)71, 4, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 72:
        {
            BytecodeOptimizer.initNode((short)72, 5, 1, 0, 4, 1, 0, -1, this);
            // Slot 3 becomes a 3 by 200 grid of Record references (600 entries, all null) and slot
            // 4 three shorts; anchors 0, 2 and 3 start at -1, short 0 is 41, and slot 2 holds a
            // kind-202 child.
            slots[3] = (Record[][])null;
            slots[4] = null;
            ScriptRunner.setAnchor(0, -1, this);
            phase = 0;
            mode = 3;
            BytecodeOptimizer.setShort0(0, (short)41, this);
            ScriptRunner.setAnchor(2, -1, this);
            ScriptRunner.setAnchor(3, -1, this);
            slots[4] = new short[3];
            slots[3] = new Record[3][200];
            Record record55 = new Record(202);
            slots[2] = record55;
            break;
        }

        case 73:
        {
            BytecodeOptimizer.initNode((short)73, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 74:
        {
            BytecodeOptimizer.initNode((short)74, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 78:
        {
            BytecodeOptimizer.initNode((short)78, 14, 0, -1, 11, 0, 0, -1, this);
            BytecodeOptimizer.initSlot9(this);
            break;
        }

        case 79:
        case 95:
        {
            BytecodeOptimizer.initNode((short)95, 10, 2, 9, 6, 0, 0, -1, this);
            ScriptRunner.prepareParent(this);
            break;
        }

        case 80:
        {
            BytecodeOptimizer.initNode((short)80, 2, 0, -1, 3, 0, 0, -1, this);
            // Slot value 1 is 65536 and slot value 0 is 0; slot 1 then holds a Vector created with
            // capacity 0 that grows by 32 elements at a time.
            ScriptRunner.setSlotValue(1, 65536, this);
            ScriptRunner.setSlotValue(0, 0, this);
            Vector vector = new Vector(0, 32);
            slots[1] = vector;
            break;
        }

        case 82:
        {
            BytecodeOptimizer.initNode((short)82, 2, 0, -1, 0, -1, 0, -1, this);
            // Same as Record(true, 82).
            ScriptRunner.initFlagState(true, this);
            break;
        }

        case 83:
        {
            BytecodeOptimizer.initNode((short)83, 1, 0, -1, 0, -1, 0, -1, this);
            slots[0] = null;
            // state 3; slot 0 ends with a new five-byte array holding 7, 3, 4, 5, 8 in that order.
            state = 3;
            byte abyte0[] = {
                7, 3, 4, 5, 8
            };
            slots[0] = new byte[5];
            for(int l = 0; l < 5; l++)
                ((byte[])slots[0])[l] = abyte0[l];

            break;
        }

        case 84:
        {
            BytecodeOptimizer.initNode((short)84, 1, 0, -1, 1, 0, 0, -1, this);
            break;
        }

        case 85:
        {
            BytecodeOptimizer.initNode((short)85, 12, 1, 9, 6, 0, 0, -1, this);
            // Same prepareSymbol call as kind 135, with 12 slots and children added: a kind-207
            // record in slot 11, an unslotted kind-47 link built with 0, -96, 9, 1, and a kind-88
            // record in slot 10, each inserted.
            ScriptRunner.prepareSymbol(this);
            Record record30 = new Record(true, true, 207);
            slots[11] = record30;
            BytecodeOptimizer.insertNode((Record)slots[11], this);
            Record record31 = new Record(this, 0, -96, 9, 1, 47);
            BytecodeOptimizer.insertNode(record31, this);
            Record record32 = new Record(88);
            slots[10] = record32;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            break;
        }

        case 87:
        {
            BytecodeOptimizer.initNode((short)87, 21, 5, 0, 4, 6, 0, -1, this);
            // Kinds 87 and 148 run identical bodies, passing 51 to initPanel.
            BytecodeOptimizer.initPanel(51, this);
            break;
        }

        case 88:
        {
            BytecodeOptimizer.initNode((short)88, 4, 0, -1, 0, -1, 0, -1, this);
            // Same as Record(false, 88); the child sequences in many kinds use this default.
            BytecodeOptimizer.resetBuffers(false, this);
            break;
        }

        case 89:
        {
            BytecodeOptimizer.initNode((short)89, 3, 0, -1, 0, -1, 0, -1, this);
            // initLinks as kind 104 uses, which adds a kind-127 child in slot 3.
            ScriptRunner.initLinks(this);
            break;
        }

        case 91:
        {
            // Same initChildrenArray call as kinds 67, 194 and 199, with eight slots instead of
            // seven.
            BytecodeOptimizer.initNode((short)91, 8, 0, -1, 5, 0, 0, -1, this);
            BytecodeOptimizer.initChildrenArray(this);
            break;
        }

        case 93:
        {
            BytecodeOptimizer.initNode((short)93, 6, 0, -1, 6, 0, 0, -1, this);
            state = 0;
            break;
        }

        case 94:
        {
            BytecodeOptimizer.initNode((short)94, 6, 0, -1, 1, 0, 0, -1, this);
            // Slot 4 holds a Vector with capacity 0 that grows by 32.
            Vector vector = new Vector(0, 32);
            slots[4] = vector;
            break;
        }

        case 96:
        {
            BytecodeOptimizer.initNode((short)96, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            phase = 8;
            break;
        }

        case 99:
        {
            BytecodeOptimizer.initNode((short)99, 3, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 100:
        {
            BytecodeOptimizer.initNode((short)100, 2, 0, -1, 1, 0, 0, -1, this);
            // Slot 1 is a five-entry Record array; kind 69 keeps one of these in slot 16.
            slots[1] = new Record[5];
            break;
        }

        case 103:
        {
            BytecodeOptimizer.initNode((short)103, 4, 2, 0, 0, -1, 0, -1, this);
            // markDirty on four slots, then slot 3 gets a three-entry short array.
            BytecodeOptimizer.markDirty(this);
            slots[3] = new short[3];
            break;
        }

        case 104:
        {
            BytecodeOptimizer.initNode((short)104, 4, 0, -1, 0, -1, 0, -1, this);
            ScriptRunner.initLinks(this);
            Record record16 = new Record(127);
            slots[3] = record16;
            break;
        }

        case 105:
        {
            // Shares initState with kind 137 but has 23 slots; it clears the static
            // BytecodeOptimizer.paused flag before processInstruction, so building this kind
            // changes global state and the first instruction runs with paused false.
            BytecodeOptimizer.initNode((short)105, 23, 11, 0, 2, 5, 0, -1, this);
            ScriptRunner.initState(this);
            BytecodeOptimizer.paused = false;
            ScriptRunner.processInstruction(this);
            break;
        }

        case 107:
        {
            BytecodeOptimizer.initNode((short)107, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            phase = 8;
            break;
        }

        case 109:
        {
            BytecodeOptimizer.initNode((short)109, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 111:
        {
            // Same as kind 202: two slots, slot 1 cleared, slot value 0 set to 32.
            BytecodeOptimizer.initNode((short)111, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            ScriptRunner.setSlotValue(0, 32, this);
            break;
        }

        case 112:
        {
            BytecodeOptimizer.initNode((short)112, 10, 1, 9, 6, 0, 0, -1, this);
            // Same prepareItem call as kind 159 but with 10 slots and no children.
            ScriptRunner.prepareItem(this);
            break;
        }

        case 113:
        {
            BytecodeOptimizer.initNode((short)113, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 114:
        {
            // Kinds 114 and 116 run identical bodies differing only in type code.
            BytecodeOptimizer.initNode((short)114, 15, 1, 9, 11, 0, 0, -1, this);
            ScriptRunner.prepareBounds(this);
            break;
        }

        case 115:
        {
            BytecodeOptimizer.initNode((short)115, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 116:
        {
            BytecodeOptimizer.initNode((short)116, 15, 1, 9, 11, 0, 0, -1, this);
            ScriptRunner.prepareBounds(this);
            break;
        }

        case 117:
        case 158:
        {
            // Kinds 117 and 158 give type 117; Record(i, 158) builds the 16-slot type 158 with
            // children.
            BytecodeOptimizer.initNode((short)117, 9, 0, -1, 6, 0, 0, -1, this);
            ScriptRunner.prepareLayout(this);
            break;
        }

        case 118:
        {
            // Eighteen slots with prepareLayout; slot value 6 is -1, slots 16 and 15 get six-entry
            // Record arrays, and slot 17 holds a type-212 record from the default case.
            BytecodeOptimizer.initNode((short)118, 18, 0, -1, 7, 0, 0, -1, this);
            ScriptRunner.prepareLayout(this);
            slots[16] = null;
            slots[15] = null;
            ScriptRunner.setSlotValue(6, -1, this);
            slots[16] = new Record[6];
            slots[15] = new Record[6];
            Record record10 = new Record(212);
            slots[17] = record10;
            // Only slot 16's array is filled, each entry its own empty text record; slot 15's six
            // entries stay null.
            for(int k = 0; k < 6; k++)
                ((Record[])slots[16])[k] = new Record(6);

            // The same stored-and-inserted child sequence as kind 28: 207 in slot 14, the
            // unslotted 47 link, then 88, 99 and 130 in slots 10, 9 and 11.
            Record record11 = new Record(true, true, 207);
            slots[14] = record11;
            BytecodeOptimizer.insertNode((Record)slots[14], this);
            Record record12 = new Record(this, 0, -96, 2, 1, 47);
            BytecodeOptimizer.insertNode(record12, this);
            Record record13 = new Record(88);
            slots[10] = record13;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            Record record14 = new Record(99);
            slots[9] = record14;
            BytecodeOptimizer.insertNode((Record)slots[9], this);
            Record record15 = new Record(130);
            slots[11] = record15;
            BytecodeOptimizer.insertNode((Record)slots[11], this);
            break;
        }

        case 119:
        {
            BytecodeOptimizer.initNode((short)119, 2, 0, -1, 0, -1, 0, -1, this);
            // state 1 and a kind-122 child in slot 1.
            state = 1;
            Record record45 = new Record(122);
            slots[1] = record45;
            // ScriptRunner.getInstance().slots[1] must already be a Slot array with at least one
            // entry; its first element is shared into slot 0.
            Slot slot = ((Slot[])ScriptRunner.getInstance().slots[1])[0];
            slots[0] = slot;
            ScriptRunner.setPressed(true, this);
            // getCurrent must return a record; its state is forced to 1, written only when it
            // differs.
            Record record46 = BytecodeOptimizer.getCurrent();
            if(record46.state != 1)
                record46.state = 1;
            break;
        }

        case 121:
        {
            BytecodeOptimizer.initNode((short)121, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 122:
        {
            BytecodeOptimizer.initNode((short)122, 3, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 123:
        case 157:
        case 188:
        case 200:
        {
            // Four codes give type 157 with markDirty; fuller 123, 188 and 200 layouts come from
            // the Record-taking constructors.
            BytecodeOptimizer.initNode((short)157, 3, 1, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            break;
        }

        case 124:
        {
            BytecodeOptimizer.initNode((short)124, 1, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 127:
        {
            BytecodeOptimizer.initNode((short)127, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 128:
        {
            BytecodeOptimizer.initNode((short)128, 3, 0, -1, 1, 0, 0, -1, this);
            // Slot value 0 is 3, and slots 1 and 2 hold two separate kind-70 children.
            ScriptRunner.setSlotValue(0, 3, this);
            Record record = new Record(70);
            slots[1] = record;
            Record record1 = new Record(70);
            slots[2] = record1;
            break;
        }

        case 129:
        {
            BytecodeOptimizer.initNode((short)129, 9, 8, 0, 4, 6, 0, -1, this);
            // Same prepareCells call as kind 208, with nine slots; slot 5 holds an empty kind-3
            // record, limits are set with 75, 0, -1 and short 5 to 0. Kind 136 wraps one of these.
            BytecodeOptimizer.prepareCells(this);
            Record record = new Record(3);
            slots[5] = record;
            ScriptRunner.setLimits(75, 0, -1, this);
            BytecodeOptimizer.setShort0(5, (short)0, this);
            break;
        }

        case 130:
        {
            BytecodeOptimizer.initNode((short)130, 3, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 131:
        {
            BytecodeOptimizer.initNode((short)131, 7, 0, -1, 6, 0, 0, -1, this);
            // Type 131 with a counter of 3000; Record(i, 131) instead builds type 22 with the
            // counter set to i.
            ScriptRunner.setCounter(3000, this);
            break;
        }

        case 135:
        {
            BytecodeOptimizer.initNode((short)135, 10, 1, 9, 6, 0, 0, -1, this);
            // Same prepareSymbol call as kind 85 without its children.
            ScriptRunner.prepareSymbol(this);
            break;
        }

        case 136:
        {
            BytecodeOptimizer.initNode((short)136, 2, 0, -1, 0, -1, 0, -1, this);
            Record record54 = new Record(129);
            slots[0] = record54;
            break;
        }

        case 137:
        {
            BytecodeOptimizer.initNode((short)137, 10, 11, 0, 2, 5, 0, -1, this);
            // Same initState call as kind 105, but without the pause reset and processInstruction.
            ScriptRunner.initState(this);
            break;
        }

        case 139:
        {
            BytecodeOptimizer.initNode((short)139, 3, 0, -1, 1, 0, 0, -1, this);
            BytecodeOptimizer.initInts(this);
            break;
        }

        case 140:
        {
            BytecodeOptimizer.initNode((short)140, 8, 0, -1, 6, 0, 0, -1, this);
            // Same prepareSlot call as kinds 30 and 153, with eight slots.
            ScriptRunner.prepareSlot(this);
            break;
        }

        case 141:
        {
            // Slots 4 to 8 each get a five-int array and slot 1 a seven-entry Record array.
            BytecodeOptimizer.initNode((short)141, 9, 0, -1, 0, -1, 0, -1, this);
            slots[5] = null;
            slots[6] = null;
            slots[4] = null;
            slots[8] = null;
            slots[7] = null;
            slots[1] = null;
            slots[5] = new int[5];
            slots[6] = new int[5];
            slots[1] = new Record[7];
            slots[8] = new int[5];
            slots[7] = new int[5];
            slots[4] = new int[5];
            break;
        }

        case 143:
        {
            BytecodeOptimizer.initNode((short)143, 1, 0, -1, 11, 0, 0, -1, this);
            // One slot, set up by resetPanel.
            BytecodeOptimizer.resetPanel(this);
            break;
        }

        case 144:
        {
            BytecodeOptimizer.initNode((short)144, 2, 0, -1, 0, -1, 0, -1, this);
            slots[1] = null;
            Record record8 = new Record(147);
            slots[0] = record8;
            // Registers itself as slots[2] of the static BytecodeOptimizer.root while still being
            // built, so root must be non-null with at least three slots, and this record is
            // visible there before its slot 1 is filled.
            BytecodeOptimizer.root.slots[2] = this;
            // Slot 1 ends as a one-element Slot array holding Slot(4); slot 0 is a kind-147 child.
            Slot aslot[] = new Slot[1];
            for(int j = 0; j < 1; j++)
                aslot[j] = new Slot(4);

            slots[1] = aslot;
            break;
        }

        case 147:
        {
            BytecodeOptimizer.initNode((short)147, 3, 0, -1, 1, 0, 0, -1, this);
            // Slot 1 holds four Records and slot 2 four ints, parallel by length.
            slots[1] = new Record[4];
            slots[2] = new int[4];
            break;
        }

        case 148:
        {
            BytecodeOptimizer.initNode((short)148, 21, 5, 0, 4, 6, 0, -1, this);
            BytecodeOptimizer.initPanel(51, this);
            break;
        }

        case 149:
        {
            BytecodeOptimizer.initNode((short)149, 5, 0, -1, 0, -1, 0, -1, this);
            // Five slots; slot 4 is a kind-160 child pointing back here.
            Record record9 = new Record(160);
            slots[4] = record9;
            ((Record)slots[4]).slots[5] = this;
            break;
        }

        case 150:
        {
            // The seven-slot markDirty layout also used by the long Record(Record, Slot, ...)
            // constructor; short 2 starts at 0 rather than the -1 of kinds 0, 36 and 160, slot 4
            // holds an empty text record, and short 4 is 1.
            BytecodeOptimizer.initNode((short)150, 7, 6, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            BytecodeOptimizer.setShort0(2, (short)0, this);
            Record record = new Record(6);
            slots[4] = record;
            BytecodeOptimizer.setShort0(4, (short)1, this);
            break;
        }

        case 152:
        {
            BytecodeOptimizer.initNode((short)152, 8, 0, -1, 6, 0, 0, -1, this);
            slots[7] = null;
            // shade 0 and state 1; slot values 4, 5, 1, 2 and 3 start at -1, then slot 1 gets a
            // kind-40 child and slot 6 a kind-186 child.
            shade = 0;
            state = 1;
            ScriptRunner.setSlotValue(4, -1, this);
            ScriptRunner.setSlotValue(5, -1, this);
            ScriptRunner.setSlotValue(1, -1, this);
            ScriptRunner.setSlotValue(2, -1, this);
            ScriptRunner.setSlotValue(3, -1, this);
            Record record40 = new Record(40);
            slots[1] = record40;
            Record record41 = new Record(186);
            slots[6] = record41;
            // The kind-123 and kind-200 children both wrap slots[6], so slot 6 must be filled
            // first; Record(Record, 52) builds the same trio around a kind-10 record.
            Record record42 = new Record((Record)slots[6], 123);
            slots[5] = record42;
            Record record43 = new Record((Record)slots[6], 200);
            slots[3] = record43;
            slots[7] = new int[3];
            // Slot 4 is a kind-160 child pointing back here, built after slot 7 gets its three-int
            // array.
            Record record44 = new Record(160);
            slots[4] = record44;
            ((Record)slots[4]).slots[5] = this;
            break;
        }

        case 153:
        {
            BytecodeOptimizer.initNode((short)153, 8, 0, -1, 5, 0, 0, -1, this);
            ScriptRunner.prepareSlot(this);
            break;
        }

        case 155:
        {
            BytecodeOptimizer.initNode((short)155, 16, 5, 0, 2, 6, 0, -1, this);
            // resetSlots(39), then a kind-207 child with both flags false, stored in slot 14 and
            // inserted.
            BytecodeOptimizer.resetSlots(39, this);
            Record record2 = new Record(false, false, 207);
            slots[14] = record2;
            BytecodeOptimizer.insertNode((Record)slots[14], this);
            break;
        }

        case 159:
        {
            BytecodeOptimizer.initNode((short)159, 14, 1, 9, 6, 0, 0, -1, this);
            ScriptRunner.prepareItem(this);
            // Fourteen slots. Here the kind-47 link built with 0, -15, 9, 3 is inserted before the
            // 207 record in slot 13, the reverse of kinds 28, 85 and 118.
            Record record3 = new Record(false, true, 207);
            slots[13] = record3;
            BytecodeOptimizer.insertNode(new Record(this, 0, -15, 9, 3, 47), this);
            BytecodeOptimizer.insertNode((Record)slots[13], this);
            // True only when the active node of the root has phase 0; Record(flag, 88) passes it
            // to resetBuffers.
            boolean flag = ScriptRunner.getActiveNode(BytecodeOptimizer.getRoot()).phase == 0;
            Record record5 = new Record(flag, 88);
            slots[11] = record5;
            BytecodeOptimizer.insertNode((Record)slots[11], this);
            Record record6 = new Record(99);
            slots[10] = record6;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            Record record7 = new Record(130);
            slots[12] = record7;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            break;
        }

        case 160:
        {
            // The six-slot layout that kinds 15, 48, 149 and 152 use as a back-linked child,
            // writing themselves into its slots[5], the last index.
            BytecodeOptimizer.initNode((short)160, 6, 5, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            BytecodeOptimizer.setShort0(2, (short)-1, this);
            break;
        }

        case 163:
        {
            BytecodeOptimizer.initNode((short)163, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 164:
        {
            BytecodeOptimizer.initNode((short)164, 3, 0, -1, 1, 0, 0, -1, this);
            break;
        }

        case 165:
        {
            BytecodeOptimizer.initNode((short)165, 1, 0, -1, 0, -1, 0, -1, this);
            // shade 255, which fits in a short.
            shade = 255;
            break;
        }

        case 171:
        {
            BytecodeOptimizer.initNode((short)171, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 175:
        {
            // Twenty-eight slots with initLayout(55); Record(i, 175) instead gives a 14-slot type
            // 33 with initLayout(i).
            BytecodeOptimizer.initNode((short)175, 28, 5, 0, 2, 6, 0, -1, this);
            ScriptRunner.initLayout(55, this);
            slots[21] = null;
            slots[27] = null;
            slots[19] = null;
            slots[18] = null;
            slots[24] = null;
            slots[17] = null;
            slots[23] = null;
            // Arrays of lengths 3, 9, 9, 6, 6, 6 and 3 go into slots 21, 27, 19, 18, 24, 17 and
            // 23; slot 16 then gets a kind-136 child that is inserted.
            slots[21] = new Record[3];
            slots[27] = new Record[9];
            slots[19] = new Record[9];
            slots[18] = new Record[6];
            slots[24] = new Record[6];
            slots[17] = new Record[6];
            slots[23] = new Record[3];
            Record record18 = new Record(136);
            slots[16] = record18;
            BytecodeOptimizer.insertNode((Record)slots[16], this);
            break;
        }

        case 176:
        {
            BytecodeOptimizer.initNode((short)176, 7, 3, 0, 1, 4, 0, -1, this);
            // markDirty on seven slots, then slot 6 gets a one-int array.
            BytecodeOptimizer.markDirty(this);
            slots[6] = new int[1];
            break;
        }

        case 182:
        {
            BytecodeOptimizer.initNode((short)182, 6, 10, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            // Shorts 2 and 9 both start at -1.
            BytecodeOptimizer.setShort0(2, (short)-1, this);
            BytecodeOptimizer.setShort0(9, (short)-1, this);
            break;
        }

        case 184:
        {
            BytecodeOptimizer.initNode((short)184, 0, 0, -1, 0, -1, 0, -1, this);
            phase = 1;
            break;
        }

        case 186:
        {
            BytecodeOptimizer.initNode((short)186, 2, 0, -1, 20, 0, 0, -1, this);
            // Same as kind 10 except the type code.
            BytecodeOptimizer.resetState4(this);
            break;
        }

        case 190:
        {
            BytecodeOptimizer.initNode((short)190, 9, 0, -1, 5, 0, 0, -1, this);
            // Same initSlot8 call as kind 28, with nine slots and no children.
            BytecodeOptimizer.initSlot8(this);
            break;
        }

        case 191:
        {
            // Twenty-six slots with prepareLayout and mode 2.
            BytecodeOptimizer.initNode((short)191, 26, 0, -1, 6, 0, 0, -1, this);
            ScriptRunner.prepareLayout(this);
            slots[11] = null;
            slots[22] = null;
            slots[21] = null;
            slots[20] = null;
            mode = 2;
            // Slots 11, 22, 21 and 20 each hold nine-entry arrays, one of Buildings and three of
            // Records, whose entries all end null.
            slots[11] = new Building[9];
            slots[22] = new Record[9];
            slots[21] = new Record[9];
            slots[20] = new Record[9];
            for(int j = 0; j < 9; j++)
            {
                ((Building[])slots[11])[j] = null;
                ((Record[])slots[22])[j] = null;
                ((Record[])slots[21])[j] = null;
                ((Record[])slots[20])[j] = null;
            }

            // Children 207 (slot 17), a kind-47 link with -109, -103, 9, 1 (slot 18), 88 (slot 9)
            // and 136 (slot 10), each inserted right after it is stored.
            Record record = new Record(true, true, 207);
            slots[17] = record;
            BytecodeOptimizer.insertNode((Record)slots[17], this);
            Record record1 = new Record(this, -109, -103, 9, 1, 47);
            slots[18] = record1;
            BytecodeOptimizer.insertNode((Record)slots[18], this);
            Record record2 = new Record(88);
            slots[9] = record2;
            BytecodeOptimizer.insertNode((Record)slots[9], this);
            Record record3 = new Record(136);
            slots[10] = record3;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            break;
        }

        case 193:
        {
            BytecodeOptimizer.initNode((short)193, 21, 7, 0, 5, 6, 0, -1, this);
            BytecodeOptimizer.clearMarkers(this);
            slots[7] = null;
            // setIntSlot6 stores 3, 5, 6 and 4 at positions 1, 3, 2 and 4, and short 6 becomes 4.
            BytecodeOptimizer.setIntSlot6(1, 3, this);
            slots[10] = null;
            slots[9] = null;
            slots[11] = null;
            slots[13] = null;
            slots[16] = null;
            slots[12] = null;
            BytecodeOptimizer.setShort0(6, (short)4, this);
            BytecodeOptimizer.setIntSlot6(3, 5, this);
            BytecodeOptimizer.setIntSlot6(2, 6, this);
            BytecodeOptimizer.setIntSlot6(4, 4, this);
            // The lengths for slots 10 and 16 are read with getIntSlot(2) and getIntSlot(4) only
            // after all four setIntSlot6 calls, so those writes must stay ahead of this line;
            // slots 9, 11, 12 and 13 get fixed lengths 3, 5, 5 and 2.
            Record arecord[] = new Record[BytecodeOptimizer.getIntSlot(2, this)];
            slots[10] = arecord;
            Record arecord1[] = new Record[BytecodeOptimizer.getIntSlot(4, this)];
            slots[16] = arecord1;
            slots[9] = new Record[3];
            slots[11] = new Record[5];
            slots[12] = new Record[5];
            slots[13] = new Record[2];
            break;
        }

        case 194:
        {
            BytecodeOptimizer.initNode((short)194, 7, 0, -1, 5, 0, 0, -1, this);
            // Same initNode numbers and initChildrenArray call as kind 199, with mode 2.
            BytecodeOptimizer.initChildrenArray(this);
            mode = 2;
            break;
        }

        case 195:
        {
            BytecodeOptimizer.initNode((short)195, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 196:
        {
            BytecodeOptimizer.initNode((short)196, 3, 0, -1, 0, -1, 0, -1, this);
            // Slot 1 holds a new empty String and slot 0 stays null.
            String s = new String();
            slots[1] = s;
            slots[0] = null;
            break;
        }

        case 197:
        {
            BytecodeOptimizer.initNode((short)197, 1, 0, -1, 1, 0, 0, -1, this);
            // Slot value 0 is 0 and phase 1.
            ScriptRunner.setSlotValue(0, 0, this);
            phase = 1;
            break;
        }

        case 201:
        {
            BytecodeOptimizer.initNode((short)201, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        case 202:
        {
            BytecodeOptimizer.initNode((short)202, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            ScriptRunner.setSlotValue(0, 32, this);
            break;
        }

        case 205:
        {
            BytecodeOptimizer.initNode((short)205, 5, 0, -1, 10, 0, 0, -1, this);
            slots[1] = null;
            slots[3] = null;
            slots[4] = null;
            slots[2] = null;
            // Slots 3, 4 and 2 hold five-int arrays, and slot 1 a 500-entry Cursor array.
            slots[3] = new int[5];
            slots[4] = new int[5];
            int ai1[] = new int[5];
            for(int l1 = 0; l1 < 5; l1++)
                ai1[l1] = 0;

            slots[2] = ai1;
            slots[1] = new Cursor[500];
            for(int i2 = 0; i2 < 5; i2++)
                ((int[])slots[2])[i2] = 0;

            // Every entry gets its own Cursor, so each kind-205 record allocates 500 objects when
            // built.
            for(int j2 = 0; j2 < 500; j2++)
                ((Cursor[])slots[1])[j2] = new Cursor();

            break;
        }

        case 206:
        {
            BytecodeOptimizer.initNode((short)206, 5, 0, -1, 0, -1, 0, -1, this);
            slots[1] = null;
            // Slot 1 becomes a 40-entry Building array, all null.
            slots[1] = new Building[40];
            break;
        }

        case 208:
        {
            BytecodeOptimizer.initNode((short)208, 8, 7, 0, 4, 6, 0, -1, this);
            BytecodeOptimizer.prepareCells(this);
            break;
        }

        case 210:
        {
            BytecodeOptimizer.initNode((short)210, 1, 0, -1, 2, 0, 0, -1, this);
            // phase 0 and slot value 0 of 3.
            phase = 0;
            ScriptRunner.setSlotValue(0, 3, this);
            break;
        }

        case 211:
        {
            BytecodeOptimizer.initNode((short)211, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }

        default:
            // Any code without a case, 212 included, gives an empty type-212 record instead of
            // failing; kind 118 uses this through Record(212).
            BytecodeOptimizer.initNode((short)212, 0, 0, -1, 0, -1, 0, -1, this);
            break;
        }
    }

    public Record(int i, int j)
    {
        // j picks the kind, and i is a number, count, size or setting depending on it.
        switch(j)
        {
        case 6:
        {
            BytecodeOptimizer.initNode((short)6, 1, 0, -1, 0, -1, 0, -1, this);
            byte abyte0[] = new byte[16];
            // formatDecimal fills the 16-byte buffer and returns a start offset k; setText takes
            // bytes k through 15, length 16 - k, so a returned 13 means three bytes.
            int k = BytecodeOptimizer.formatDecimal(abyte0, i);
            ScriptRunner.setText(abyte0, k, 16 - k, this);
            break;
        }

        case 22:
        case 131:
            // Codes 22 and 131 both build type 22 with the counter set to i.
            BytecodeOptimizer.initNode((short)22, 7, 0, -1, 6, 0, 0, -1, this);
            ScriptRunner.setCounter(i, this);
            break;

        case 33:
        case 175:
            // Codes 33 and 175 give 14-slot type 33 with initLayout(i); the int-only kind 175 uses
            // 28 slots and a fixed 55.
            BytecodeOptimizer.initNode((short)33, 14, 5, 0, 2, 6, 0, -1, this);
            ScriptRunner.initLayout(i, this);
            break;

        case 38:
            // Parallel arrays of length i, Records in slot 1 and bytes in slot 0, with state 0; i
            // of 0 gives empty arrays and a negative i throws NegativeArraySizeException. Kind 17
            // builds these with 30 and 50.
            BytecodeOptimizer.initNode((short)38, 2, 0, -1, 0, -1, 0, -1, this);
            slots[1] = null;
            slots[0] = null;
            state = 0;
            slots[1] = new Record[i];
            slots[0] = new byte[i];
            break;

        case 57:
        case 193:
            // Position 1 of the int storage takes i; the int-only kind 193 sets the same position
            // to 3.
            BytecodeOptimizer.initNode((short)57, 8, 5, 0, 2, 6, 0, -1, this);
            BytecodeOptimizer.clearMarkers(this);
            slots[7] = null;
            BytecodeOptimizer.setIntSlot6(1, i, this);
            break;

        case 64:
        case 90:
        case 110:
        case 155:
            // Four codes give 12-slot type 90 with resetSlots(i).
            BytecodeOptimizer.initNode((short)90, 12, 5, 0, 2, 6, 0, -1, this);
            BytecodeOptimizer.resetSlots(i, this);
            break;

        case 75:
        {
            // resetSlots always gets 45 here while i goes to int position 2; a kind-207 child with
            // both flags false is stored and inserted.
            BytecodeOptimizer.initNode((short)75, 15, 5, 0, 3, 6, 0, -1, this);
            BytecodeOptimizer.resetSlots(45, this);
            BytecodeOptimizer.setIntSlot6(2, i, this);
            Record record1 = new Record(false, false, 207);
            slots[12] = record1;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            break;
        }

        case 158:
        {
            // Sixteen slots with prepareLayout; slot value 6 takes i (kind 118 sets it to -1),
            // slot 15 a kind-211 child, mode 2, then 207, a kind-47 link with -109, 11, 9, 4, and
            // 88 are each stored and inserted.
            BytecodeOptimizer.initNode((short)158, 16, 0, -1, 7, 0, 0, -1, this);
            ScriptRunner.prepareLayout(this);
            ScriptRunner.setSlotValue(6, i, this);
            Record record = new Record(211);
            slots[15] = record;
            mode = 2;
            Record record1 = new Record(true, true, 207);
            slots[12] = record1;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            Record record2 = new Record(this, -109, 11, 9, 4, 47);
            slots[13] = record2;
            BytecodeOptimizer.insertNode((Record)slots[13], this);
            Record record3 = new Record(88);
            slots[9] = record3;
            BytecodeOptimizer.insertNode((Record)slots[9], this);
            break;
        }

        default:
            // Any other j builds a 20-slot type 23 and passes i to initPanel, the way kinds 87 and
            // 148 pass 51.
            BytecodeOptimizer.initNode((short)23, 20, 5, 0, 4, 6, 0, -1, this);
            BytecodeOptimizer.initPanel(i, this);
            break;
        }
    }

    public Record(int ai[], int i)
    {
        // i of 189 gives type 189 with three slots; any other i gives type 29 with two; both hand
        // ai to setDimensions.
        switch(i)
        {
        default:
            BytecodeOptimizer.initNode((short)29, 2, 3, 0, 0, -1, 0, -1, this);
            ScriptRunner.setDimensions(ai, this);
            break;

        case 189: 
            BytecodeOptimizer.initNode((short)189, 3, 3, 0, 0, -1, 0, -1, this);
            ScriptRunner.setDimensions(ai, this);
            break;
        }
    }

    public Record(boolean flag, int i)
    {
        // The flag carries into the chosen kind, through a helper or as a stored 1 or 0.
        switch(i)
        {
        case 82:
            BytecodeOptimizer.initNode((short)82, 2, 0, -1, 0, -1, 0, -1, this);
            ScriptRunner.initFlagState(flag, this);
            break;

        case 138:
        {
            // Fifteen slots with resetField; children 207 (slot 13), the 47 link with 0, -96, 9, 1
            // (slot 14), 88 (11), 99 (10) and 130 (12) are each stored and inserted, and the flag
            // goes to setShort9 position 1 as 1 or 0.
            BytecodeOptimizer.initNode((short)138, 15, 2, 9, 6, 0, 0, -1, this);
            BytecodeOptimizer.resetField(this);
            Record record1 = new Record(true, true, 207);
            slots[13] = record1;
            BytecodeOptimizer.insertNode((Record)slots[13], this);
            Record record2 = new Record(this, 0, -96, 9, 1, 47);
            slots[14] = record2;
            BytecodeOptimizer.insertNode((Record)slots[14], this);
            BytecodeOptimizer.setShort9(1, (short)(flag ? 1 : 0), this);
            Record record3 = new Record(88);
            slots[11] = record3;
            BytecodeOptimizer.insertNode((Record)slots[11], this);
            Record record4 = new Record(99);
            slots[10] = record4;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            Record record5 = new Record(130);
            slots[12] = record5;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            break;
        }

        case 50:
            BytecodeOptimizer.initNode((short)50, 8, 9, 0, 4, 6, 0, -1, this);
            BytecodeOptimizer.setFlagNode(flag, this);
            break;

        case 88:
            BytecodeOptimizer.initNode((short)88, 4, 0, -1, 0, -1, 0, -1, this);
            BytecodeOptimizer.resetBuffers(flag, this);
            break;

        case 81:
            // With flag false the record keeps only what initNode set up; with flag true slot 0
            // gets a kind-72 child and slot 1 a kind-205 child with its 500 Cursors.
            BytecodeOptimizer.initNode((short)81, 2, 0, -1, 0, -1, 0, -1, this);
            if(!flag)
                break;
            Record record4 = new Record(72);
            slots[0] = record4;
            Record record6 = new Record(205);
            slots[1] = record6;
            break;

        default:
        {
            // Any other i builds 16-slot type 79 with prepareParent, and shade records the flag as
            // 1 or 0. Unlike the other child sequences, the 207 record (flags false, true) and the
            // 47 link with 0, 0, 2, 2 are both stored before either is inserted.
            BytecodeOptimizer.initNode((short)79, 16, 3, 9, 6, 0, 0, -1, this);
            ScriptRunner.prepareParent(this);
            shade = (short)(flag ? 1 : 0);
            Record record = new Record(false, true, 207);
            slots[13] = record;
            Record record1 = new Record(this, 0, 0, 2, 2, 47);
            slots[15] = record1;
            BytecodeOptimizer.insertNode((Record)slots[13], this);
            BytecodeOptimizer.insertNode((Record)slots[15], this);
            Record record2 = new Record(88);
            slots[11] = record2;
            BytecodeOptimizer.insertNode((Record)slots[11], this);
            Record record3 = new Record(99);
            slots[10] = record3;
            BytecodeOptimizer.insertNode((Record)slots[10], this);
            Record record5 = new Record(130);
            slots[12] = record5;
            BytecodeOptimizer.insertNode((Record)slots[12], this);
            break;
        }
        }
    }

    public Record(boolean flag, boolean flag1, int i)
    {
        // Only 207 builds the small ten-slot flag record; any other i builds a 13-slot type 110
        // that keeps the flags in shorts 5 and 6 as 1 or 0 and gets a seven-entry Record array in
        // slot 12.
        if(i != 207)
        {
            BytecodeOptimizer.initNode((short)110, 13, 7, 0, 2, 6, 0, -1, this);
            BytecodeOptimizer.resetSlots(39, this);
            slots[12] = null;
            BytecodeOptimizer.setShort0(5, (short)(flag ? 1 : 0), this);
            BytecodeOptimizer.setShort0(6, (short)(flag1 ? 1 : 0), this);
            slots[12] = new Record[7];
            return;
        }
        // phase takes flag and state takes flag1, each as 1 or 0, and slot value 1 is 0.
        BytecodeOptimizer.initNode((short)207, 10, 0, -1, 2, 0, 0, -1, this);
        slots[8] = null;
        phase = (short)(flag ? 1 : 0);
        state = (short)(flag1 ? 1 : 0);
        ScriptRunner.setSlotValue(1, 0, this);
    }

    public Record(byte abyte0[])
    {
        BytecodeOptimizer.initNode((short)6, 1, 0, -1, 0, -1, 0, -1, this);
        // Text record over abyte0 starting at offset 0, with the length textLength computes for
        // it.
        ScriptRunner.setText(abyte0, 0, ScriptRunner.textLength(abyte0), this);
    }

    public Record(byte byte0, int i)
    {
        // i of 6 makes a text record with byte0 in decimal, i of 174 an empty record whose state
        // is byte0, and any other i a type 108 with phase byte0 and state 6.
        if(i != 6)
        {
            if(i != 174)
            {
                BytecodeOptimizer.initNode((short)108, 1, 0, -1, 6, 0, 0, -1, this);
                phase = byte0;
                state = 6;
                return;
            }
            BytecodeOptimizer.initNode((short)174, 0, 0, -1, 0, -1, 0, -1, this);
            state = byte0;
            return;
        }
        BytecodeOptimizer.initNode((short)6, 1, 0, -1, 0, -1, 0, -1, this);
        byte abyte0[] = new byte[16];
        int j = BytecodeOptimizer.formatDecimal(abyte0, byte0);
        ScriptRunner.setText(abyte0, j, 16 - j, this);
    }

    public Record(byte byte0, int i, int j)
    {
        // Two-slot type 204 sized with setSize like type 134, with mode taken from byte0.
        BytecodeOptimizer.initNode((short)204, 2, 0, -1, 0, -1, 0, -1, this);
        BytecodeOptimizer.setSize(i, j, this);
        mode = byte0;
    }

    public Record(short word0)
    {
        // Decimal text of word0, built the same way as Record(i, 6).
        BytecodeOptimizer.initNode((short)6, 1, 0, -1, 0, -1, 0, -1, this);
        byte abyte0[] = new byte[16];
        int i = BytecodeOptimizer.formatDecimal(abyte0, word0);
        ScriptRunner.setText(abyte0, i, 16 - i, this);
    }

    public Record(int i, Record record, boolean flag)
    {
        // Type 11 with ten slots; slot value 0 is 10 + i (so i of 5 stores 15), slot 4 keeps
        // record, slot values 1 and 2 start at -1, phase comes from flag, and state is 1.
        BytecodeOptimizer.initNode((short)11, 10, 0, -1, 3, 0, 0, -1, this);
        slots[2] = null;
        slots[1] = null;
        ScriptRunner.setSlotValue(0, 10 + i, this);
        slots[4] = record;
        ScriptRunner.setSlotValue(1, -1, this);
        ScriptRunner.setSlotValue(2, -1, this);
        phase = (short)(flag ? 1 : 0);
        state = 1;
        // 0x1a80 is 6784 entries: every byte starts at 102 and every boolean at false.
        slots[2] = new byte[0x1a80];
        slots[1] = new boolean[0x1a80];
        for(int j = 0; j < 0x1a80; j++)
            ((byte[])slots[2])[j] = 102;

        for(int k = 0; k < ((boolean[])slots[1]).length; k++)
            ((boolean[])slots[1])[k] = false;

        // Slot 5 is a kind-177 child pointing back here; slots 6 and 7 are two separate type-134
        // records, both sized -1 by -1.
        Record record1 = new Record(this, 177);
        slots[5] = record1;
        Record record2 = new Record(-1, -1, 134);
        slots[6] = record2;
        Record record3 = new Record(-1, -1, 134);
        slots[7] = record3;
    }

    public Record(Record record, Record record1, Edge edge)
    {
        // Type 188 with nine slots and markDirty; slot 6 keeps record, slot 5 record1 and slot 4
        // the edge.
        BytecodeOptimizer.initNode((short)188, 9, 2, 0, 1, 3, 0, -1, this);
        BytecodeOptimizer.markDirty(this);
        slots[7] = (int[][])null;
        slots[8] = (int[][])null;
        slots[6] = record;
        slots[5] = record1;
        slots[4] = edge;
        slots[7] = new int[5][5];
        slots[8] = new int[5][5];
        // Two 5 by 5 tables: table 7 holds 4j - 8i and table 8 holds -2i - 8j, so i = 2, j = 3
        // gives -4 and -28; table 7 ranges from -32 to 16 and table 8 from 0 to -40.
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 5; j++)
            {
                ((int[][])slots[7])[i][j] = -i * 8 - -j * 4;
                ((int[][])slots[8])[i][j] = -i * 2 + -j * 8;
            }

        }

    }

    public Record(Record record, int i, int j, int k, int l, 
            int i1)
    {
        // 145 gives type 145 and any other code type 47; both have nine and eight slots and pass
        // the same five values to initRecord.
        switch(i1)
        {
        case 145:
            BytecodeOptimizer.initNode((short)145, 9, 0, -1, 4, 1, 0, -1, this);
            BytecodeOptimizer.initRecord(record, i, j, k, l, this);
            break;

        default:
            BytecodeOptimizer.initNode((short)47, 8, 0, -1, 4, 1, 0, -1, this);
            BytecodeOptimizer.initRecord(record, i, j, k, l, this);
            break;
        }
    }

    private Record(Record record, Building building, int i)
    {
        // Wraps record and building through attachBuilding; i picks the type code and third
        // initNode number (120 with 13, 168 with 5, 46 with 6, 54 with 12, anything else type 173
        // with 3). Only the group constructor below calls it, with 46, 168, 54 and 120.
        switch(i)
        {
        case 120:
            BytecodeOptimizer.initNode((short)120, 5, 13, 0, 0, -1, 0, -1, this);
            ScriptRunner.attachBuilding(record, building, this);
            break;

        case 168:
            BytecodeOptimizer.initNode((short)168, 5, 5, 0, 0, -1, 0, -1, this);
            ScriptRunner.attachBuilding(record, building, this);
            break;

        case 46:
            BytecodeOptimizer.initNode((short)46, 8, 6, 0, 0, -1, 0, -1, this);
            ScriptRunner.attachBuilding(record, building, this);
            break;

        case 54:
            BytecodeOptimizer.initNode((short)54, 5, 12, 0, 0, -1, 0, -1, this);
            ScriptRunner.attachBuilding(record, building, this);
            break;

        default:
            BytecodeOptimizer.initNode((short)173, 5, 3, 0, 0, -1, 0, -1, this);
            ScriptRunner.attachBuilding(record, building, this);
            break;
        }
    }

    public Record(Record record, boolean flag, int i)
    {
        // Any i but 125 builds type 133 from record through setSource.
        if(i != 125)
        {
            BytecodeOptimizer.initNode((short)133, 4, 1, 3, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            ((short[])slots[3])[0] = 0;
            shade = (short)(flag ? 0 : 1);
            Record record1 = BytecodeOptimizer.getLinks(BytecodeOptimizer.getRoot());
            Record record2 = BytecodeOptimizer.getSubnodeA(ScriptRunner.getPrimaryNode(record1));
            new Record(new Record(80), 58);
            // shade is 0 exactly when flag is true, so only then does the search run: the leaf
            // under the primary node of the root links supplies the spans and extent, a fresh
            // kind-202 record collects candidates with 4 and true for the owner found from the
            // first child of those links, and mode becomes 1 if it ends non-empty, else 0.
            if((byte)shade == 0)
            {
                Record record3 = ScriptRunner.findLeaf(record2);
                Record record4 = BytecodeOptimizer.getOwner(BytecodeOptimizer.getData(ScriptRunner.findFirstChild(record1)));
                short word0 = ScriptRunner.getSpanX(record3);
                int j = ScriptRunner.getSpanY(record3);
                int k = BytecodeOptimizer.getExtent(record3);
                Record record5 = new Record(202);
                BytecodeOptimizer.addCandidates(record5, (byte)4, true, word0, j, k, record4);
                mode = (short)(BytecodeOptimizer.isEmpty(record5) ? 0 : 1);
            }
            return;
        }
        // Type 125 keeps record in slot 5, with slot value 1 of 8000, mode 9, phase 1 and slot
        // value 5 of 16.
        BytecodeOptimizer.initNode((short)125, 8, 0, -1, 6, 0, 0, -1, this);
        slots[5] = record;
        ScriptRunner.setSlotValue(1, 8000, this);
        mode = 9;
        phase = 1;
        ScriptRunner.setSlotValue(5, 16, this);
        // Only when flag is true are six children built: kinds 141, 210, 41 and 55, a kind-81
        // record with flag true, and kind 82.
        if(flag)
        {
            Record record1 = new Record(141);
            slots[1] = record1;
            Record record2 = new Record(210);
            slots[6] = record2;
            Record record3 = new Record(41);
            slots[7] = record3;
            Record record4 = new Record(55);
            slots[4] = record4;
            Record record5 = new Record(true, 81);
            slots[2] = record5;
            Record record6 = new Record(82);
            slots[3] = record6;
        }
    }

    public Record(Record record, byte byte0, int i)
    {
        // Any i but 180 gives type 97 from record with mode byte0.
        if(i != 180)
        {
            BytecodeOptimizer.initNode((short)97, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            mode = byte0;
            return;
        }
        BytecodeOptimizer.initNode((short)180, 3, 0, -1, 4, 0, 0, -1, this);
        ScriptRunner.setSource(record, this);
        mode = 15;
        ScriptRunner.setSlotValue(2, -1, this);
        mode = 6;
        // slot value 2 starts at -1 and byte0 picks the rest: 0 gives 2000 and 2, 1 gives 5000 and
        // 3, 2 gives 5000 and 4; any other byte0 keeps -1 and leaves slot value 3 unset.
        switch(byte0)
        {
        case 0:
            ScriptRunner.setSlotValue(3, 2000, this);
            ScriptRunner.setSlotValue(2, 2, this);
            break;

        case 1:
        case 2:
            ScriptRunner.setSlotValue(3, 5000, this);
            ScriptRunner.setSlotValue(2, byte0 != 1 ? 4 : 3, this);
            break;
        }
    }

    public Record(Record record, Building building, boolean flag, boolean flag1, int i)
    {
        // Type 20 keeps record in slot 1 and the flags as phase and state; slot 2 holds four
        // kind-36 records, of which only the first two get the flags through setChecked.
        BytecodeOptimizer.initNode((short)20, 3, 0, -1, 0, -1, 0, -1, this);
        slots[2] = null;
        slots[0] = null;
        slots[1] = record;
        phase = (short)(flag ? 1 : 0);
        state = (short)(flag1 ? 1 : 0);
        slots[2] = new Record[4];
        slots[0] = new Record[4];
        Record arecord[] = (Record[])slots[2];
        Record arecord1[] = (Record[])slots[0];
        Record record1 = new Record(36);
        ScriptRunner.setChecked(flag, record1);
        arecord[0] = record1;
        Record record2 = new Record(36);
        ScriptRunner.setChecked(flag1, record2);
        arecord[1] = record2;
        Record record3 = new Record(36);
        arecord[2] = record3;
        Record record4 = new Record(36);
        arecord[3] = record4;
        // attachGroup runs after the four kind-36 records are placed but before the four building
        // wrappers for slot 0 are built.
        BytecodeOptimizer.attachGroup(this);
        arecord1[0] = new Record(record1, building, 46);
        arecord1[1] = new Record(record2, building, 168);
        arecord1[2] = new Record(record3, building, 54);
        arecord1[3] = new Record(record4, building, 120);
        // Processes each wrapper in turn, then visits record with its paired kind-36 record and
        // refreshes that record.
        for(int j = 0; j < 4; j++)
        {
            ScriptRunner.processInstruction(arecord1[j]);
            Record record5 = arecord[j];
            BytecodeOptimizer.visitNodes(record, record5);
            ScriptRunner.refresh(record5);
        }

    }

    public Record(Record record, int i)
    {
        // i picks the kind, and record is its source, owner, target or text depending on it.
        switch(i)
        {
        case 4:
        {
            // Four slots; slot 1 is a four-byte array and slot 2 a text record built by joining
            // the character with code 46, record and the character with code 47.
            BytecodeOptimizer.initNode((short)4, 4, 0, -1, 5, 0, 0, -1, this);
            slots[1] = new byte[4];
            Record record1 = new Record(6);
            slots[2] = record1;
            Record record2 = (Record)slots[2];
            Record record3 = ScriptRunner.concat(record, BytecodeOptimizer.fromChar((byte)47));
            BytecodeOptimizer.assignText(ScriptRunner.concat(BytecodeOptimizer.fromChar((byte)46), record3), record2);
            ScriptRunner.setIndex(0, this);
            if(BytecodeOptimizer.hasData(this))
            {
                // Slot value 1 starts at 4096 and is copied into slot value 4; two ints are then
                // read and slot value 2 advances by 8.
                ScriptRunner.setSlotValue(1, 4096, this);
                ScriptRunner.setSlotValue(4, ScriptRunner.getSlotValue(1, this), this);
                int j = BytecodeOptimizer.readInt(this);
                int k = BytecodeOptimizer.readInt(this);
                ScriptRunner.setSlotValue(2, ScriptRunner.getSlotValue(2, this) + 8, this);
                // A j of 0 or one larger than k falls back to k: j = 0, k = 500 gives 500; j =
                // 700, k = 500 gives 500; j = 300, k = 500 keeps 300. The result goes to slot
                // values 4 and 3, k to slot value 1, then applySlot(0).
                if(j == 0 || k < j)
                    j = k;
                ScriptRunner.setSlotValue(4, j, this);
                ScriptRunner.setSlotValue(1, k, this);
                ScriptRunner.setSlotValue(3, j, this);
                ScriptRunner.applySlot(0, this);
            }
            break;
        }

        case 6:
            BytecodeOptimizer.initNode((short)6, 1, 0, -1, 0, -1, 0, -1, this);
            // record.slots[0] must be a byte array; its bytes are copied as text up to the length
            // textLength returns.
            ScriptRunner.setText((byte[])record.slots[0], 0, ScriptRunner.textLength((byte[])record.slots[0]), this);
            break;

        case 19:
            BytecodeOptimizer.initNode((short)19, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 31:
            BytecodeOptimizer.initNode((short)31, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 43:
        case 47:
        case 145:
            // Codes 43, 47 and 145 give a one-slot type 43 holding record; the six-argument
            // constructor builds the linked types 47 and 145.
            BytecodeOptimizer.initNode((short)43, 1, 0, -1, 0, -1, 0, -1, this);
            slots[0] = record;
            break;

        case 52:
        {
            // Nineteen slots with initBuffer and shorts 7 and 5 set to 1; slot 18 is a four-short
            // array.
            BytecodeOptimizer.initNode((short)52, 19, 9, 0, 0, -1, 0, -1, this);
            ScriptRunner.initBuffer(this);
            BytecodeOptimizer.setShort0(7, (short)1, this);
            BytecodeOptimizer.setShort0(5, (short)1, this);
            slots[18] = new short[4];
            Record record1 = new Record(10);
            slots[7] = record1;
            // The kind-123 and kind-200 children both wrap slots[7], a kind-10 record, so slot 7
            // must be filled first.
            Record record2 = new Record((Record)slots[7], 123);
            slots[10] = record2;
            Record record3 = new Record((Record)slots[7], 200);
            slots[8] = record3;
            break;
        }

        case 58:
            // setIntAt gets record and -1; Record(record, i, j) with j other than 25 passes its
            // own i instead.
            BytecodeOptimizer.initNode((short)58, 4, 0, -1, 2, 0, 0, -1, this);
            BytecodeOptimizer.setIntAt(record, -1, this);
            break;

        case 59:
            BytecodeOptimizer.initNode((short)59, 23, 5, 0, 4, 6, 0, -1, this);
            // Twenty-three slots with initPanel(50), and slot 20 keeps record.
            BytecodeOptimizer.initPanel(50, this);
            slots[20] = record;
            break;

        case 63:
            BytecodeOptimizer.initNode((short)63, 5, 0, -1, 2, 2, 0, -1, this);
            // initLinked gets -1, 0 and 0; the five-argument constructor lets the caller choose
            // those values.
            BytecodeOptimizer.initLinked(record, (short)-1, 0, 0, this);
            break;

        case 76:
            BytecodeOptimizer.initNode((short)76, 7, 0, -1, 0, -1, 0, -1, this);
            slots[0] = record;
            break;

        case 86:
        {
            // Slot 1 becomes a text copy of record's slots[0] through Record(record, 6), then
            // ensureBuffer runs; kind 17 builds one of these.
            BytecodeOptimizer.initNode((short)86, 3, 0, -1, 0, -1, 0, -1, this);
            slots[2] = null;
            Record record39 = new Record(record, 6);
            slots[1] = record39;
            ScriptRunner.ensureBuffer(this);
            break;
        }

        case 97:
        case 133:
        case 154:
        case 162:
        case 180:
            // Five codes give three-slot type 162 through setSource.
            BytecodeOptimizer.initNode((short)162, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 98:
            BytecodeOptimizer.initNode((short)98, 5, 0, -1, 3, 2, 0, -1, this);
            BytecodeOptimizer.initLinked(record, (short)-1, 0, 0, this);
            break;

        case 123:
            // Ten slots with markDirty; slots[3] must already hold an int array at that point, its
            // first entry is set to 910, the check flag is cleared, and slot 4 becomes four Edges.
            BytecodeOptimizer.initNode((short)123, 10, 1, 0, 1, 3, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            slots[4] = null;
            slots[5] = record;
            ((int[])slots[3])[0] = 910;
            ScriptRunner.setChecked(false, this);
            slots[4] = new Edge[4];
            break;

        case 126:
            // One-slot type 126 holding record, with state 1.
            BytecodeOptimizer.initNode((short)126, 1, 0, -1, 0, -1, 0, -1, this);
            slots[0] = record;
            state = 1;
            break;

        case 132:
            // Links both ways: slot 1 holds record and record.slots[5] holds this, so record needs
            // at least six slots; slot values 0, 1 and 2 all start at -1.
            BytecodeOptimizer.initNode((short)132, 2, 0, -1, 3, 0, 0, -1, this);
            ScriptRunner.setSlotValue(0, -1, this);
            ScriptRunner.setSlotValue(2, -1, this);
            ScriptRunner.setSlotValue(1, -1, this);
            slots[1] = record;
            record.slots[5] = this;
            break;

        case 142:
        {
            // Nine slots; slot 7 keeps record, int positions 1 and 0 get 16384 and 131072, and
            // slot 8 a kind-80 child.
            BytecodeOptimizer.initNode((short)142, 9, 5, 0, 2, 6, 0, -1, this);
            BytecodeOptimizer.clearMarkers(this);
            slots[7] = record;
            BytecodeOptimizer.setIntSlot6(1, 16384, this);
            BytecodeOptimizer.setIntSlot6(0, 131072, this);
            Record record4 = new Record(80);
            slots[8] = record4;
            // Only when the active node of the root has phase 0 are two ranges updated, first
            // shifted by 10 with true, then at the base with false; x = 5 and count 3 gives 15, 13
            // then 5, 3.
            if(ScriptRunner.getActiveNode(BytecodeOptimizer.getRoot()).phase == 0)
            {
                Record record5 = ScriptRunner.getActiveNode(BytecodeOptimizer.getRoot());
                Record record7 = BytecodeOptimizer.getSubnodeA((Record)record5.slots[2]);
                int l = ScriptRunner.getX(record7);
                int i1 = BytecodeOptimizer.getDisplayCount(record7);
                BytecodeOptimizer.updateRange(l + 10, i1 + 10, 1, true, (Record)record5.slots[6]);
                BytecodeOptimizer.updateRange(l, i1, 1, false, (Record)record5.slots[6]);
            }
            break;
        }

        case 146:
            BytecodeOptimizer.initNode((short)146, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 166:
        {
            // Four slots; slot 2 keeps record, slot value 0 is -101, phase 1, slot 3 an 11-int
            // array, and slot 1 a kind-193 child whose slots[5] points back here, all before
            // alignNode.
            BytecodeOptimizer.initNode((short)166, 4, 0, -1, 2, 0, 0, -1, this);
            slots[3] = null;
            slots[2] = record;
            ScriptRunner.setSlotValue(0, -101, this);
            phase = 1;
            slots[3] = new int[11];
            Record record6 = new Record(193);
            slots[1] = record6;
            ((Record)slots[1]).slots[5] = this;
            ScriptRunner.alignNode(this);
            break;
        }

        case 170:
            BytecodeOptimizer.initNode((short)170, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 172:
            BytecodeOptimizer.initNode((short)172, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 177:
            // Slot 1 keeps record; slot values 0, 1 and 2 are 23, 13 and 500, with phase 0 and
            // state 5; the kind-11 constructor makes one of these pointing back to it.
            BytecodeOptimizer.initNode((short)177, 3, 0, -1, 3, 0, 0, -1, this);
            slots[1] = record;
            ScriptRunner.setSlotValue(0, 23, this);
            ScriptRunner.setSlotValue(1, 13, this);
            phase = 0;
            state = 5;
            ScriptRunner.setSlotValue(2, 500, this);
            break;

        case 179:
        {
            // Twenty-four slots with initPanel(53); slot 22 keeps record, slot 21 eight Buildings
            // and slot 20 one.
            BytecodeOptimizer.initNode((short)179, 24, 5, 0, 4, 6, 0, -1, this);
            BytecodeOptimizer.initPanel(53, this);
            slots[21] = null;
            slots[20] = null;
            slots[22] = record;
            slots[21] = new Building[8];
            slots[20] = new Building[1];
            Record record60 = BytecodeOptimizer.getRoot();
            int j3 = -1;
            Record record62 = ScriptRunner.findFirstChild(BytecodeOptimizer.getLinks(record60));
            Record record64 = (Record)record62.slots[4];
            Record record65 = ScriptRunner.getActiveNode(record60);
            // A value other than -1 already stored in the active node's slot value 1 is reused as
            // is.
            if(ScriptRunner.getSlotValue(1, record65) != -1)
            {
                j3 = ScriptRunner.getSlotValue(1, record65);
            } else
            {
                // Otherwise record.state picks it: 0 gives 1, 1 gives 3, 2 gives 2, 3 gives 21 + 2
                // * mode (mode 2 gives 25), 4 gives 21 + 2 * block index + 1 (index 2 gives 26),
                // and 5 gives 24 when bucketOf is 0 or less, else 23; any other state leaves -1.
                switch((byte)record.state)
                {
                case 0:
                    j3 = 1;
                    break;

                case 1:
                    j3 = 3;
                    break;

                case 2:
                    j3 = 2;
                    break;

                case 3:
                    j3 = 21 + (byte)record64.mode * 2 + 0;
                    break;

                case 4:
                    j3 = 21 + ScriptRunner.getBlockIndex(record64) * 2 + 1;
                    break;

                case 5:
                    Record record66 = BytecodeOptimizer.getResolvedNode(record62);
                    j3 = ScriptRunner.bucketOf(record66) <= 0 ? 24 : 23;
                    break;
                }
                // The choice is cached in the active node, so later builds reuse it; a stored -1
                // is recomputed next time.
                ScriptRunner.setSlotValue(1, j3, record65);
            }
            BytecodeOptimizer.setIntSlot6(2, j3, this);
            break;
        }

        case 183:
            BytecodeOptimizer.initNode((short)183, 3, 0, -1, 2, 0, 0, -1, this);
            ScriptRunner.setSource(record, this);
            break;

        case 198:
            // Type 198 with seven slots; initLinked gets -1, 0 and 0.
            BytecodeOptimizer.initNode((short)198, 7, 1, 5, 3, 2, 0, -1, this);
            BytecodeOptimizer.initLinked(record, (short)-1, 0, 0, this);
            break;

        case 200:
            // Seven slots with markDirty; slot 4 keeps record.
            BytecodeOptimizer.initNode((short)200, 7, 1, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            slots[4] = record;
            break;

        case 203:
            // Three slots; slot 1 keeps record.
            BytecodeOptimizer.initNode((short)203, 3, 0, -1, 0, -1, 0, -1, this);
            slots[1] = record;
            break;

        default:
            // Any other i builds the kind-36 layout as Record(36) does, then visits record with
            // it.
            BytecodeOptimizer.initNode((short)36, 5, 5, 0, 0, -1, 0, -1, this);
            BytecodeOptimizer.markDirty(this);
            BytecodeOptimizer.setShort0(2, (short)-1, this);
            BytecodeOptimizer.visitNodes(record, this);
            break;
        }
    }

    public Record(Record record, byte byte0, Record record1, Record record2)
    {
        // Type 154 from record through setSource, shade 3, mode byte0, and the first short in
        // slots[3] set to -1; record2 goes into slot 5 and record1 into slot 6, the reverse of
        // their argument order.
        BytecodeOptimizer.initNode((short)154, 7, 1, 3, 2, 0, 0, -1, this);
        ScriptRunner.setSource(record, this);
        shade = 3;
        mode = byte0;
        ((short[])slots[3])[0] = -1;
        slots[5] = record2;
        slots[6] = record1;
    }

    public Record(Record record, int i, int j)
    {
        // j of 25 builds a six-slot type 25 keeping record in slot 5, with state 2 and slot value
        // 0 of i; any other j gives type 58, passing i to setIntAt.
        if(j != 25)
        {
            BytecodeOptimizer.initNode((short)58, 4, 0, -1, 2, 0, 0, -1, this);
            BytecodeOptimizer.setIntAt(record, i, this);
            return;
        }
        BytecodeOptimizer.initNode((short)25, 6, 0, -1, 1, 0, 0, -1, this);
        slots[5] = record;
        state = 2;
        ScriptRunner.setSlotValue(0, i, this);
    }

    public Record(Record record, Slot slot, Record record1, short word0, short word1, short word2, short word3, byte byte0)
    {
        // Type 150 gets rectangle, owner and child set, with short 4 of 1 as in the int-only kind
        // 150.
        BytecodeOptimizer.initNode((short)150, 7, 6, 0, 0, -1, 0, -1, this);
        BytecodeOptimizer.markDirty(this);
        BytecodeOptimizer.setShort0(4, (short)1, this);
        BytecodeOptimizer.visitNodes(record, this);
        BytecodeOptimizer.setRect(word0, word1, word2, word3, this);
        BytecodeOptimizer.setOwner(slot, this);
        ScriptRunner.attachChild(record1, this);
        // Only the low eight bits of short 2 are compared, so a stored 256 reads as 0; the root is
        // locked only when byte0 differs and short 2 is changed.
        if((byte)BytecodeOptimizer.getShort0(2, this) != byte0)
        {
            BytecodeOptimizer.setShort0(2, (short)byte0, this);
            BytecodeOptimizer.setLocked(true, BytecodeOptimizer.getRoot());
        }
    }

    public Record(int i, Record record, byte byte0)
    {
        // Two-slot type 156; slot 1 keeps record, slot value 0 is i, and state is byte0.
        BytecodeOptimizer.initNode((short)156, 2, 0, -1, 1, 0, 0, -1, this);
        slots[1] = record;
        ScriptRunner.setSlotValue(0, i, this);
        state = byte0;
    }

    public Record(Record record, byte byte0, byte byte1, int i, boolean flag, 
            boolean flag1)
    {
        // Type 92 keeps record in slot 1, with mode, phase and slot value 0 from the arguments and
        // state from flag.
        BytecodeOptimizer.initNode((short)92, 2, 0, -1, 1, 0, 0, -1, this);
        slots[1] = record;
        mode = byte0;
        phase = byte1;
        ScriptRunner.setSlotValue(0, i, this);
        state = (short)(flag ? 1 : 0);
        // With flag1 false one follow-up runs: applyModifier if typeCode reads 92 at this point,
        // otherwise updateAll; flag1 true skips both.
        if(!flag1)
            if(typeCode == 92)
                BytecodeOptimizer.applyModifier(this);
            else
                ScriptRunner.updateAll(this);
    }

    public Record(Record record, byte byte0, int i, int j)
    {
        // Four-slot type 51 filled by loadRecord from record, byte0 and i, with true as the fourth
        // argument.
        BytecodeOptimizer.initNode((short)51, 4, 0, -1, 4, 0, 0, -1, this);
        BytecodeOptimizer.loadRecord(record, byte0, i, true, this);
    }

    public Record(Record record, short word0, int i, int j, int k)
    {
        // k picks types 63 and 35 (five slots, 2 as fifth initNode argument), 98 (five slots, 3),
        // or any other value type 198 (seven slots); each passes word0, i and j on to initLinked.
        switch(k)
        {
        case 63:
            BytecodeOptimizer.initNode((short)63, 5, 0, -1, 2, 2, 0, -1, this);
            BytecodeOptimizer.initLinked(record, word0, i, j, this);
            break;

        case 35:
            BytecodeOptimizer.initNode((short)35, 5, 0, -1, 2, 2, 0, -1, this);
            BytecodeOptimizer.initLinked(record, word0, i, j, this);
            break;

        case 98:
            BytecodeOptimizer.initNode((short)98, 5, 0, -1, 3, 2, 0, -1, this);
            BytecodeOptimizer.initLinked(record, word0, i, j, this);
            break;

        default:
            BytecodeOptimizer.initNode((short)198, 7, 1, 5, 3, 2, 0, -1, this);
            BytecodeOptimizer.initLinked(record, word0, i, j, this);
            break;
        }
    }
}
