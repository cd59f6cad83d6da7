/*
 * Builds one kind of node whose shape is set entirely at construction. Each constructor switches
 * on a numeric code, calls BoardLayout.initNode with a type code and layout numbers, then fills
 * the slots array and short fields, often by building child nodes through other constructors.
 * Several requested codes share one initNode code, so the code passed in is not always the one
 * used. Nodes refer to each other through slots, including back-links where a child's slot 5
 * points at its parent. Some cases read or write static state in BoardLayout and CityDataLoader,
 * so construction order matters.
 */
import java.util.Vector;

// Generic node: the type code given to initNode selects which slots and fields a node uses.
public final class ClassFile
{
	/**
	 * equals and hashCode test this against 12; each constructor path that builds byte text passes
	 * 12 as initNode's first argument.
	 */
	public short tag;
	public short shift;
	public short flags;
	public short mode;
	/**
	 * Holds child nodes, primitive arrays, a Frame, a Vector or a String depending on the code;
	 * each cast below throws ClassCastException if a slot holds a different type.
	 */
	public Object[] slots;
	public short size;

	/**
	 * For a code-12 node, equality holds only when obj is a ClassFile whose tag passes reachesRoot
	 * against 12 and whose bytes match per sameBytes. Any other tag falls back to Object identity.
	 */
	public final boolean equals(Object obj)
	{
		if( tag == 12 )
		{
			return obj instanceof ClassFile && CityDataLoader.reachesRoot(((ClassFile)obj).tag, (short)12) && CityDataLoader.sameBytes((ClassFile)obj, this);
		} else
		{
			return super.equals(obj);
		}
	}

	/**
	 * Returns the constant 12 for tag 12 and for any tag that reachesRoot links to 12. This
	 * matches equals: a tag-12 node can only equal an object that passes reachesRoot(tag, 12), and
	 * both then hash to 12. Every other node uses identity hashing.
	 */
	public final int hashCode()
	{
		if( tag == 12 || CityDataLoader.reachesRoot(tag, (short)12) )
		{
			return 12;
		}
		return super.hashCode();
	}

	/**
	 * Uses initNode code 77 whatever type is passed, then hands both ints to setSizeFields. Case
	 * 90 of the source-and-flag constructor calls this with -1, -1.
	 */
	private ClassFile(int first, int second, int type)
	{
		BoardLayout.initNode((short)77, 2, 0, -1, 0, -1, 0, -1, this);
		BoardLayout.setSizeFields(first, second, this);
	}

	/**
	 * Codes not listed reach the default, which uses initNode code 180. Grouped labels collapse
	 * onto one code: for example 6, 17 and 91 are all set up as 91, and 41, 54, 71, 120 and 172 as
	 * 120.
	 */
	public ClassFile(int type)
	{
		switch(type)
		{
		case 0:
			BoardLayout.initNode((short)0, 6, 5, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			BoardLayout.setShortSlot(2, (short)-1, this);
			return;

		case 1:
			// slots[1] stays null and size is fixed at 7. Cases 35, 46 and 168 use the same setup
			// under their own codes.
			BoardLayout.initNode((short)1, 2, 0, -1, 2, 0, 0, -1, this);
			this.slots[1] = null;
			this.size = 7;
			return;

		case 3:
			BoardLayout.initNode((short)3, 23, 11, 0, 2, 5, 0, -1, this);
			// initRegion runs first, and the static updatePending flag is cleared before
			// registerNode, so registerNode sees it false.
			CityDataLoader.initRegion(this);
			CityDataLoader.updatePending = false;
			CityDataLoader.registerNode(this);
			return;

		case 4:
			BoardLayout.initNode((short)4, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 5:
			BoardLayout.initNode((short)5, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 6:
		case 17:
		case 91:
			BoardLayout.initNode((short)91, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 7:
		case 42:
		case 75:
		case 93:
		case 103:
		case 126:
		case 141:
		case 162:
			// Eight requested codes share initNode code 7. The source-based constructor sets up
			// 42, 75, 126, 141 and 162 as code 162 instead.
			BoardLayout.initNode((short)7, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 8:
			BoardLayout.initNode((short)8, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 9:
			BoardLayout.initNode((short)9, 8, 0, -1, 5, 0, 0, -1, this);
			// initialize runs right after initNode. Cases 20 and 106/157 also set shift (2 and 1)
			// afterwards; this case does not.
			BoardLayout.initialize(this);
			return;

		case 10:
			BoardLayout.initNode((short)10, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 11:
			BoardLayout.initNode((short)11, 4, 0, -1, 1, 0, 0, -1, this);
			CityDataLoader.initIntArray12(this);
			return;

		case 12:
			BoardLayout.initNode((short)12, 1, 0, -1, 0, -1, 0, -1, this);
			// An empty text node: a one-byte source is given, but the call passes offset 0 and
			// length 0.
			CityDataLoader.setBytes(new byte[]{0}, 0, 0, this);
			return;

		case 13:
			BoardLayout.initNode((short)13, 2, 0, -1, 1, 0, 0, -1, this);
			// Five null references; case 164 creates one of these as its holder in slot 15.
			this.slots[1] = new ClassFile[5];
			return;

		case 15:
			BoardLayout.initNode((short)15, 2, 0, -1, 1, 0, 0, -1, this);
			this.slots[1] = null;
			return;

		case 16:
			BoardLayout.initNode((short)16, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 18:
			BoardLayout.initNode((short)18, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 19:
			BoardLayout.initNode((short)19, 3, 0, -1, 2, 0, 0, -1, this);
			this.slots[1] = null;
			this.size = 2;
			this.shift = 2;
			BoardLayout.setIntAt(0, 3, this);
			// The loop writes each index into its own cell, so slots[1] ends as a single 0 byte,
			// replacing the null set earlier.
			this.slots[1] = new byte[1];
			for(int n = 0; n < 1; n++)
				((byte[])this.slots[1])[n] = (byte)n;

			BoardLayout.setIntAt(1, 1, this);
			return;

		case 20:
			BoardLayout.initNode((short)20, 7, 0, -1, 5, 0, 0, -1, this);
			BoardLayout.initialize(this);
			this.shift = 2;
			return;

		case 21:
			BoardLayout.initNode((short)21, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 22:
			BoardLayout.initNode((short)22, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 23:
		{
			BoardLayout.initNode((short)23, 2, 0, -1, 0, -1, 0, -1, this);
			this.mode = 1;
			// The type-29 child is fully built before this node takes its frame and active state.
			ClassFile child = new ClassFile(29);
			this.slots[1] = child;

			// The shared context's slot 1 must hold a non-empty Frame[], or the cast or index 0
			// throws. Slot 0 then refers to that same Frame object.
			Frame frame = ((Frame[])BoardLayout.getSharedContext().slots[1])[0];
			this.slots[0] = frame;
			BoardLayout.setActive2(true, this);

			// Forces the mode of the node returned by getInstance to 1, so building this code
			// changes that shared node.
			ClassFile instance = CityDataLoader.getInstance();
			if(instance.mode != 1)
				instance.mode = 1;

			return;
		}

		case 25:
			BoardLayout.initNode((short)25, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 26:
			BoardLayout.initNode((short)26, 2, 0, -1, 2, 0, 0, -1, this);
			this.slots[1] = null;
			BoardLayout.setIntAt(0, 32, this);
			return;

		case 28:
		{
			BoardLayout.initNode((short)28, 4, 0, -1, 0, -1, 0, -1, this);
			this.size = 3;
			ClassFile list = new ClassFile(66);
			this.slots[0] = list;

			ClassFile child = new ClassFile(33);
			this.slots[3] = child;
			((ClassFile)this.slots[3]).slots[5] = this;
			return;
		}

		case 29:
			BoardLayout.initNode((short)29, 3, 0, -1, 0, -1, 0, -1, this);
			return;

		case 30:
			BoardLayout.initNode((short)30, 2, 0, -1, 14, 0, 0, -1, this);
			CityDataLoader.initNodeData(this);
			return;

		case 31:
			BoardLayout.initNode((short)31, 1, 0, -1, 0, -1, 0, -1, this);
			return;

		case 32:
		{
			BoardLayout.initNode((short)32, 3, 0, -1, 0, -1, 0, -1, this);
			this.slots[2] = null;
			this.slots[0] = null;

			ClassFile nameNode = new ClassFile(12);
			// Slot 1 holds a type-152 node built from cloneContext of the string and a fresh empty
			// tag-12 node.
			ClassFile content = new ClassFile(BoardLayout.cloneContext(CityDataLoader.fromString("gamelib"), nameNode), 152);
			this.slots[1] = content;
			this.slots[2] = new ClassFile[6];
			this.slots[0] = new byte[34];

			// Entry 0 is a type-63 node whose two arrays have length 10, with kind 1. Entries 1 to
			// 5 have length 24 and take their kinds from the root's data bytes.
			ClassFile first = new ClassFile(10, 63);
			BoardLayout.setKind((byte)1, first);
			((ClassFile[])this.slots[2])[0] = first;

			// The root data node's slot 0 must be a byte[] with at least five entries, because
			// entry n reads kinds[n - 1] for n from 1 to 5; entry 5 uses kinds[4].
			byte[] kinds = (byte[])BoardLayout.findDataNode(BoardLayout.getRoot()).slots[0];
			for(int n = 1; n < 6; n++)
			{
				ClassFile entry = new ClassFile(24, 63);
				BoardLayout.setKind(kinds[n - 1], entry);
				((ClassFile[])this.slots[2])[n] = entry;
			}
			return;
		}

		case 33:
			BoardLayout.initNode((short)33, 6, 5, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			BoardLayout.setShortSlot(2, (short)-1, this);
			return;

		case 34:
			BoardLayout.initNode((short)34, 6, 10, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			BoardLayout.setShortSlot(2, (short)-1, this);
			BoardLayout.setShortSlot(9, (short)-1, this);
			return;

		case 35:
			BoardLayout.initNode((short)35, 2, 0, -1, 2, 0, 0, -1, this);
			this.slots[1] = null;
			this.size = 7;
			return;

		case 36:
		{
			BoardLayout.initNode((short)36, 16, 5, 0, 2, 6, 0, -1, this);
			// The type-57 item (both flags false) is kept in slot 14 and also appended, so the
			// same object is both stored and listed.
			CityDataLoader.resetSlots(19, this);
			ClassFile item = new ClassFile(false, false, 57);
			this.slots[14] = item;
			BoardLayout.appendItem((ClassFile)this.slots[14], this);
			return;
		}

		case 37:
		{
			BoardLayout.initNode((short)37, 3, 0, -1, 1, 0, 0, -1, this);
			BoardLayout.setIntAt(0, 3, this);

			// Two separate type-121 children; each starts with slot 2 null, int 1 at 0 and int 2
			// at 5.
			ClassFile first = new ClassFile(121);
			this.slots[1] = first;

			ClassFile second = new ClassFile(121);
			this.slots[2] = second;
			return;
		}

		case 38:
			BoardLayout.initNode((short)38, 15, 1, 9, 11, 0, 0, -1, this);
			BoardLayout.prepareDisplay(this);
			// flags is written after prepareDisplay, so it ends as 0 whatever that call did.
			this.flags = 0;
			return;

		case 40:
		case 57:
		case 65:
		case 82:
		case 113:
		case 148:
			BoardLayout.initNode((short)40, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 41:
		case 54:
		case 71:
		case 120:
		case 172:
			// These codes share initNode code 120. The two-int constructor sets up code 41 as 41
			// instead.
			BoardLayout.initNode((short)120, 6, 5, 0, 0, -1, 0, -1, this);
			BoardLayout.prepareStop(this);
			return;

		case 44:
		{
			BoardLayout.initNode((short)44, 5, 1, 0, 1, 1, 0, -1, this);
			this.slots[3] = null;
			this.slots[4] = null;
			CityDataLoader.setSlot1(0, -1, this);
			this.size = 0;
			this.shift = 3;
			BoardLayout.setShortSlot(0, (short)16, this);
			this.slots[4] = new short[3];
			// Slot 3 becomes three rows of 200 null references, and slot 4 three shorts. Both
			// replace the nulls written at the start of the case.
			this.slots[3] = new ClassFile[3][200];

			// The type-26 child goes in slot 2. No back-link is set on it.
			ClassFile child = new ClassFile(26);
			this.slots[2] = child;
			return;
		}

		case 45:
		case 87:
		case 116:
		case 158:
			BoardLayout.initNode((short)87, 3, 1, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			return;

		case 46:
			BoardLayout.initNode((short)46, 2, 0, -1, 2, 0, 0, -1, this);
			this.slots[1] = null;
			this.size = 7;
			return;

		case 47:
			BoardLayout.initNode((short)47, 3, 0, -1, 0, -1, 0, -1, this);
			return;

		case 48:
		case 85:
		case 97:
		case 155:
		case 173:
		case 177:
			// Six requested codes share code 177, with markReady as the only extra step.
			BoardLayout.initNode((short)177, 4, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			return;

		case 50:
			BoardLayout.initNode((short)50, 13, 0, -1, 11, 0, 0, -1, this);
			// Cases 50 and 55 share initSecondBuffer and differ only in initNode's second
			// argument, 13 versus 10.
			CityDataLoader.initSecondBuffer(this);
			return;

		case 52:
			BoardLayout.initNode((short)52, 3, 0, -1, 1, 0, 0, -1, this);
			return;

		case 53:
			BoardLayout.initNode((short)53, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 55:
			BoardLayout.initNode((short)55, 10, 0, -1, 11, 0, 0, -1, this);
			CityDataLoader.initSecondBuffer(this);
			return;

		case 58:
		{
			BoardLayout.initNode((short)58, 11, 0, -1, 5, 0, 0, -1, this);
			CityDataLoader.initFirstBuffer(this);
			// Three children are appended in order: the type-57 item (also kept in slot 10), an
			// unstored type-148 node attached at offsetX 0, offsetY -96, spanX 2, spanY 1, and the
			// type-47 footer kept in slot 9. Cases 68, 117, 122 and the boolean constructor repeat
			// this pattern with other slots and spans.
			ClassFile item = new ClassFile(true, true, 57);
			this.slots[10] = item;
			BoardLayout.appendItem((ClassFile)this.slots[10], this);
			BoardLayout.appendItem(new ClassFile(this, 0, -96, 2, 1, 148), this);
			ClassFile footer = new ClassFile(47);
			this.slots[9] = footer;
			BoardLayout.appendItem((ClassFile)this.slots[9], this);
			return;
		}

		case 59:
			BoardLayout.initNode((short)59, 1, 0, -1, 2, 0, 0, -1, this);
			this.size = 0;
			// size is cleared to 0 and int 0 is set to 3. Type 24 with a true flag builds one of
			// these in its slot 5.
			BoardLayout.setIntAt(0, 3, this);
			return;

		case 60:
			BoardLayout.initNode((short)60, 5, 5, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			BoardLayout.setShortSlot(2, (short)-1, this);
			return;

		case 61:
			BoardLayout.initNode((short)61, 10, 11, 0, 2, 5, 0, -1, this);
			CityDataLoader.initRegion(this);
			return;

		case 62:
			BoardLayout.initNode((short)62, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 64:
			BoardLayout.initNode((short)64, 3, 0, -1, 1, 0, 0, -1, this);
			CityDataLoader.initIntArray12(this);
			return;

		case 66:
			BoardLayout.initNode((short)66, 5, 0, -1, 0, -1, 0, -1, this);
			this.slots[1] = null;
			// Fifteen null references. Cases 28 and 83 keep one of these as their list.
			this.slots[1] = new ClassFile[15];
			return;

		case 67:
			BoardLayout.initNode((short)67, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 68:
		{
			BoardLayout.initNode((short)68, 16, 0, -1, 7, 0, 0, -1, this);
			BoardLayout.resetWithChild(this);
			this.slots[14] = null;
			this.slots[13] = null;
			// Int 6 starts at -1. Slot 14 is then filled with six distinct empty tag-12 nodes,
			// while slot 13 keeps six nulls.
			BoardLayout.setIntAt(6, -1, this);
			this.slots[14] = new ClassFile[6];
			this.slots[13] = new ClassFile[6];
			ClassFile child = new ClassFile(67);
			this.slots[15] = child;
			for(int n = 0; n < 6; n++)
				((ClassFile[])this.slots[14])[n] = new ClassFile(12);

			ClassFile item = new ClassFile(true, true, 57);
			this.slots[12] = item;
			BoardLayout.appendItem((ClassFile)this.slots[12], this);
			BoardLayout.appendItem(new ClassFile(this, 0, -96, 2, 1, 148), this);
			ClassFile footer = new ClassFile(47);
			this.slots[9] = footer;
			BoardLayout.appendItem((ClassFile)this.slots[9], this);
			return;
		}

		case 69:
		case 73:
			// Codes 69 and 73 both set up code 69 here. The boolean constructor with 73 builds
			// code 73 with more slots and appended children.
			BoardLayout.initNode((short)69, 10, 1, 9, 6, 0, 0, -1, this);
			CityDataLoader.resetGridAlt(this);
			return;

		case 70:
			BoardLayout.initNode((short)70, 1, 0, -1, 11, 0, 0, -1, this);
			CityDataLoader.initTable(this);
			return;

		case 72:
			BoardLayout.initNode((short)72, 3, 0, -1, 0, -1, 0, -1, this);
			CityDataLoader.initChildren(this);
			return;

		case 74:
		{
			BoardLayout.initNode((short)74, 2, 0, -1, 0, -1, 0, -1, this);
			this.slots[1] = null;
			ClassFile child = new ClassFile(76);
			this.slots[0] = child;
			// Stores this node in slot 2 of the static CityDataLoader.mainNode. mainNode must
			// already exist with at least three slots, and a later type-74 node overwrites the
			// earlier one there.
			CityDataLoader.mainNode.slots[2] = this;
			Frame[] frames = new Frame[1];
			// Slot 1 ends as a one-element Frame array holding a new Frame(4).
			for(int n = 0; n < 1; n++)
				frames[n] = new Frame(4);

			this.slots[1] = frames;
			return;
		}

		case 76:
			BoardLayout.initNode((short)76, 3, 0, -1, 1, 0, 0, -1, this);
			this.slots[1] = new ClassFile[4];
			this.slots[2] = new int[4];
			return;

		case 78:
			BoardLayout.initNode((short)78, 2, 0, -1, 3, 0, 0, -1, this);
			this.slots[1] = null;
			this.mode = 1;
			BoardLayout.setIntAt(1, 0, this);
			return;

		case 79:
			BoardLayout.initNode((short)79, 9, 0, -1, 9, 0, 0, -1, this);
			BoardLayout.resetWithChild(this);
			return;

		case 80:
		{
			BoardLayout.initNode((short)80, 3, 0, -1, 4, 0, 0, -1, this);
			this.slots[2] = null;
			BoardLayout.setIntAt(0, 0, this);
			ClassFile child = new ClassFile(33);
			this.slots[1] = child;
			((ClassFile)this.slots[1]).slots[5] = this;
			// Slot 2 ends as twelve ints, replacing the null written first; int 0 is 0.
			this.slots[2] = new int[12];
			return;
		}

		case 83:
		{
			BoardLayout.initNode((short)83, 10, 0, -1, 3, 0, 0, -1, this);
			this.slots[9] = null;
			this.size = 0;
			this.mode = 1;
			BoardLayout.setIntAt(1, -1, this);
			BoardLayout.setIntAt(2, -1, this);

			ClassFile list = new ClassFile(66);
			this.slots[1] = list;

			// One type-30 data node is shared by two views, types 45 and 116, built on it. Each
			// view then gets its own type-160 reference in slots 7 and 8. Case 104 of the source
			// constructor builds the same data-and-two-views arrangement.
			ClassFile data = new ClassFile(30);
			this.slots[6] = data;

			ClassFile firstView = new ClassFile((ClassFile)this.slots[6], 45);
			this.slots[5] = firstView;

			ClassFile secondView = new ClassFile((ClassFile)this.slots[6], 116);
			this.slots[3] = secondView;

			// The references are built from slots 5 and 3 after those slots are set, so this order
			// must be kept.
			ClassFile firstRef = new ClassFile((ClassFile)this.slots[5], 160);
			this.slots[7] = firstRef;

			ClassFile secondRef = new ClassFile((ClassFile)this.slots[3], 160);
			this.slots[8] = secondRef;

			// Slot 9 gets three ints, replacing its earlier null; ints 1 and 2 start at -1.
			this.slots[9] = new int[3];

			ClassFile child = new ClassFile(33);
			this.slots[4] = child;
			((ClassFile)this.slots[4]).slots[5] = this;
			return;
		}

		case 86:
			BoardLayout.initNode((short)86, 7, 3, 0, 1, 4, 0, -1, this);
			BoardLayout.markReady(this);
			// Slot 6 gets a one-element int array after markReady.
			this.slots[6] = new int[1];
			return;

		case 92:
			BoardLayout.initNode((short)92, 14, 1, 9, 11, 0, 0, -1, this);
			BoardLayout.prepareDisplay(this);
			return;

		case 96:
		case 144:
			BoardLayout.initNode((short)96, 10, 2, 9, 6, 0, 0, -1, this);
			// Codes 96 and 144 share code 96 here. The boolean constructor's default also uses
			// resetPrimary, under code 144.
			BoardLayout.resetPrimary(this);
			return;

		case 98:
		case 146:
			BoardLayout.initNode((short)146, 2, 0, -1, 1, 0, 0, -1, this);
			// Codes 98 and 146 share code 146 with int 0 at -1. The source constructor with 98
			// sets up code 98 through initWithParent.
			BoardLayout.setIntAt(0, -1, this);
			return;

		case 99:
			BoardLayout.initNode((short)99, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 100:
			BoardLayout.initNode((short)100, 7, 0, -1, 6, 0, 0, -1, this);
			// Passes 3000 to resetAndSet. The two-int constructor with type 100 uses code 106 and
			// passes its own value.
			CityDataLoader.resetAndSet(3000, this);
			return;

		case 101:
			BoardLayout.initNode((short)101, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 104:
		case 171:
			BoardLayout.initNode((short)171, 7, 5, 0, 0, -1, 0, -1, this);
			// The source constructor with code 104 also calls initBuffer174 but sets up code 104
			// with nineteen slots and data views.
			CityDataLoader.initBuffer174(this);
			return;

		case 105:
			BoardLayout.initNode((short)105, 1, 0, -1, 0, -1, 0, -1, this);
			// flags is 255, which fits in a short without sign change.
			this.flags = 255;
			return;

		case 106:
		case 157:
			BoardLayout.initNode((short)157, 7, 0, -1, 5, 0, 0, -1, this);
			BoardLayout.initialize(this);
			this.shift = 1;
			return;

		case 108:
			BoardLayout.initNode((short)108, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 110:
			BoardLayout.initNode((short)110, 10, 9, 0, 4, 5, 0, -1, this);
			CityDataLoader.initListLayout(this);
			BoardLayout.setSecondaryInt(2, -1, this);
			BoardLayout.setSecondaryInt(3, -1, this);
			// These short and secondary-int writes follow initListLayout: secondary ints 2 and 3
			// are -1, short 8 is 1 and short 5 is 0.
			BoardLayout.setShortSlot(8, (short)1, this);
			BoardLayout.setShortSlot(5, (short)0, this);
			return;

		case 111:
			BoardLayout.initNode((short)111, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 112:
			BoardLayout.initNode((short)112, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 114:
			BoardLayout.initNode((short)114, 8, 8, 0, 3, 6, 0, -1, this);
			// Always passes true to initPanel; the boolean constructor with 114 passes its own
			// flag.
			CityDataLoader.initPanel(true, this);
			return;

		case 115:
			BoardLayout.initNode((short)115, 4, 2, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			// Slot 3 becomes three shorts after markReady.
			this.slots[3] = new short[3];
			return;

		case 117:
		{
			BoardLayout.initNode((short)117, 13, 1, 9, 6, 0, 0, -1, this);
			CityDataLoader.resetGrid(this);
			ClassFile item = new ClassFile(false, true, 57);
			this.slots[12] = item;
			// Unlike case 58, the unstored type-148 node (offsetY -15, spanX 9, spanY 3) is
			// appended before the stored item, so list order differs.
			BoardLayout.appendItem(new ClassFile(this, 0, -15, 9, 3, 148), this);
			BoardLayout.appendItem((ClassFile)this.slots[12], this);
			ClassFile footer = new ClassFile(47);
			this.slots[10] = footer;
			BoardLayout.appendItem((ClassFile)this.slots[10], this);
			return;
		}

		case 118:
		case 137:
		case 160:
			// Codes 118, 137 and 160 share code 118 here. The source constructor with 160 and the
			// four-argument parent constructor build codes 160 and 137.
			BoardLayout.initNode((short)118, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 121:
			BoardLayout.initNode((short)121, 5, 0, -1, 5, 0, 0, -1, this);
			this.slots[2] = null;
			// Slot 2 stays null, int 1 starts at 0 and int 2 at 5. Case 37 builds two of these.
			BoardLayout.setIntAt(1, 0, this);
			BoardLayout.setIntAt(2, 5, this);
			return;

		case 122:
		{
			BoardLayout.initNode((short)122, 11, 1, 9, 6, 0, 0, -1, this);
			BoardLayout.resetSecondary(this);
			ClassFile item = new ClassFile(true, true, 57);
			this.slots[10] = item;
			// Only two children are appended here; this case builds no footer.
			BoardLayout.appendItem((ClassFile)this.slots[10], this);
			BoardLayout.appendItem(new ClassFile(this, 0, -96, 9, 1, 148), this);
			return;
		}

		case 123:
		{
			BoardLayout.initNode((short)123, 5, 0, -1, 0, -1, 0, -1, this);
			ClassFile child = new ClassFile(33);
			this.slots[4] = child;
			((ClassFile)this.slots[4]).slots[5] = this;
			return;
		}

		case 124:
			BoardLayout.initNode((short)124, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 125:
			BoardLayout.initNode((short)125, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 127:
			BoardLayout.initNode((short)127, 0, 0, -1, 0, -1, 0, -1, this);
			this.size = 1;
			return;

		case 128:
		{
			BoardLayout.initNode((short)128, 16, 6, 0, 5, 6, 0, -1, this);
			BoardLayout.prepareStop(this);
			this.slots[7] = null;
			// The four setSlot6 calls run before the group arrays are sized.
			CityDataLoader.setSlot6(1, 3, this);
			this.slots[10] = null;
			this.slots[9] = null;
			this.slots[13] = null;
			CityDataLoader.setSlot6(3, 5, this);
			CityDataLoader.setSlot6(2, 6, this);
			CityDataLoader.setSlot6(4, 4, this);
			// The two groups are sized from getCountAt(2) and getCountAt(4), read after the
			// setSlot6 calls, so they take whatever counts those calls left. Slot 9 always gets
			// three entries.
			ClassFile[] firstGroup = new ClassFile[BoardLayout.getCountAt(2, this)];
			this.slots[10] = firstGroup;
			ClassFile[] secondGroup = new ClassFile[BoardLayout.getCountAt(4, this)];
			this.slots[13] = secondGroup;
			this.slots[9] = new ClassFile[3];
			return;
		}

		case 129:
			BoardLayout.initNode((short)129, 1, 0, -1, 1, 0, 0, -1, this);
			return;

		case 130:
			BoardLayout.initNode((short)130, 9, 0, -1, 5, 0, 0, -1, this);
			CityDataLoader.initFirstBuffer(this);
			return;

		case 132:
			BoardLayout.initNode((short)132, 2, 0, -1, 14, 0, 0, -1, this);
			CityDataLoader.initNodeData(this);
			return;

		case 133:
			BoardLayout.initNode((short)133, 8, 7, 0, 3, 6, 0, -1, this);
			BoardLayout.prepareSelection(this);
			return;

		case 134:
			BoardLayout.initNode((short)134, 9, 0, -1, 6, 0, 0, -1, this);
			BoardLayout.resetWithChild(this);
			return;

		case 138:
			BoardLayout.initNode((short)138, 7, 0, -1, 5, 0, 0, -1, this);
			BoardLayout.reinitialize(this);
			return;

		case 139:
		{
			BoardLayout.initNode((short)139, 7, 6, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			// Short slot 2 is 0 here, where cases 0, 33 and 60 use -1. Slot 4 then holds an empty
			// tag-12 label, and short slot 4 is set to 1.
			BoardLayout.setShortSlot(2, (short)0, this);

			ClassFile label = new ClassFile(12);
			this.slots[4] = label;

			BoardLayout.setShortSlot(4, (short)1, this);
			return;
		}

		case 140:
		{
			BoardLayout.initNode((short)140, 2, 0, -1, 3, 0, 0, -1, this);
			BoardLayout.setIntAt(1, 65536, this);
			BoardLayout.setIntAt(0, 0, this);
			// Per java.util.Vector(int, int), the vector starts with capacity 0 and grows by 32
			// elements each time it fills. Int 1 starts at 65536.
			Vector vector = new Vector(0, 32);
			this.slots[1] = vector;
			return;
		}

		case 143:
			BoardLayout.initNode((short)143, 10, 7, 0, 2, 5, 0, -1, this);
			CityDataLoader.initListLayout(this);
			return;

		case 145:
		{
			BoardLayout.initNode((short)145, 1, 0, -1, 0, -1, 0, -1, this);
			this.slots[0] = null;
			this.mode = 3;
			byte[] values = new byte[5];
			values[0] = 7;
			values[1] = 3;
			values[2] = 4;
			values[3] = 5;
			values[4] = 8;
			// Slot 0 receives a copy of the five values, element by element, not the local array
			// itself. Mode is 3.
			this.slots[0] = new byte[5];
			for(int n = 0; n < 5; n++)
				((byte[])this.slots[0])[n] = values[n];

			return;
		}

		case 149:
			BoardLayout.initNode((short)149, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 150:
		{
			BoardLayout.initNode((short)150, 36, 5, 0, 3, 6, 0, -1, this);
			CityDataLoader.resetSlots(22, this);
			this.slots[34] = null;
			this.slots[16] = null;
			this.slots[15] = null;
			this.slots[28] = null;
			this.slots[26] = null;
			// Slots 34, 16 and 15 get three-entry arrays and slot 28 gets five, replacing the
			// nulls written just before.
			this.slots[34] = new ClassFile[3];
			this.slots[16] = new ClassFile[3];
			this.slots[15] = new ClassFile[3];
			this.slots[28] = new ClassFile[5];
			ClassFile item = new ClassFile(true, false, 57);
			this.slots[20] = item;
			BoardLayout.appendItem((ClassFile)this.slots[20], this);
			// Slot 27 holds a type-114 panel, which that case sets up with initPanel(true).
			ClassFile panel = new ClassFile(114);
			this.slots[27] = panel;
			return;
		}

		case 151:
		{
			BoardLayout.initNode((short)151, 4, 0, -1, 5, 0, 0, -1, this);
			this.slots[1] = null;
			this.slots[3] = null;
			this.slots[2] = null;
			this.slots[3] = new int[5];
			int[] counters = new int[5];
			for(int n = 0; n < 5; n++)
				counters[n] = 0;

			this.slots[2] = counters;
			// Slot 1 is a pool of 500 PoolItem objects, each created here, so this code allocates
			// all of them at once. Slots 2 and 3 are five-int arrays starting at zero.
			this.slots[1] = new PoolItem[500];
			for(int n = 0; n < 5; n++)
				((int[])this.slots[2])[n] = 0;

			for(int n = 0; n < 500; n++)
				((PoolItem[])this.slots[1])[n] = new PoolItem();

			return;
		}

		case 153:
		{
			BoardLayout.initNode((short)153, 3, 0, -1, 0, -1, 0, -1, this);

			String s = new String();
			// Slot 1 holds a new empty String and slot 0 stays null.
			this.slots[1] = s;
			this.slots[0] = null;
			return;
		}

		case 154:
			BoardLayout.initNode((short)154, 1, 0, -1, 1, 0, 0, -1, this);
			BoardLayout.setIntAt(0, 0, this);
			// Int 0 starts at 0 and size at 1.
			this.size = 1;
			return;

		case 156:
			BoardLayout.initNode((short)156, 7, 0, -1, 5, 0, 0, -1, this);
			BoardLayout.initialize(this);
			return;

		case 161:
			BoardLayout.initNode((short)161, 10, 1, 9, 6, 0, 0, -1, this);
			BoardLayout.resetSecondary(this);
			return;

		case 163:
			BoardLayout.initNode((short)163, 0, 0, -1, 0, -1, 0, -1, this);
			return;

		case 164:
		{
			BoardLayout.initNode((short)164, 19, 1, 8, 5, 0, 0, -1, this);
			BoardLayout.initialize(this);
			this.shift = 3;

			ClassFile rootData = CityDataLoader.getSlot16(BoardLayout.getRoot());
			this.slots[14] = rootData;

			ClassFile holder = new ClassFile(13);
			this.slots[15] = holder;

			// Both channels (type 103) and buffer (type 104) take this node as source. A type-160
			// reference to the buffer goes in slot 18 and is reset by resetState2 before the
			// type-113 item is attached at offsets -109, -11 with spans 9 and 8, then appended.
			ClassFile channels = new ClassFile(this, 103);
			this.slots[11] = channels;

			ClassFile buffer = new ClassFile(this, 104);
			this.slots[13] = buffer;

			ClassFile bufferRef = new ClassFile((ClassFile)this.slots[13], 160);
			this.slots[18] = bufferRef;
			CityDataLoader.resetState2((ClassFile)this.slots[18]);

			ClassFile item = new ClassFile(this, -109, -11, 9, 8, 113);
			this.slots[12] = item;
			BoardLayout.appendItem((ClassFile)this.slots[12], this);
			return;
		}

		case 165:
			BoardLayout.initNode((short)165, 6, 0, -1, 6, 0, 0, -1, this);
			this.mode = 0;
			return;

		case 166:
			BoardLayout.initNode((short)166, 8, 0, -1, 6, 0, 0, -1, this);
			BoardLayout.reinitialize(this);
			return;

		case 167:
		{
			BoardLayout.initNode((short)167, 6, 0, -1, 1, 0, 0, -1, this);
			// Same growth rule as case 140: capacity 0, growing by 32. Here the vector sits in
			// slot 4.
			Vector vector = new Vector(0, 32);
			this.slots[4] = vector;
			return;
		}

		case 168:
			BoardLayout.initNode((short)168, 2, 0, -1, 2, 0, 0, -1, this);
			this.slots[1] = null;
			this.size = 7;
			return;

		case 169:
			BoardLayout.initNode((short)169, 10, 1, 9, 6, 0, 0, -1, this);
			CityDataLoader.resetGrid(this);
			return;

		case 174:
			BoardLayout.initNode((short)174, 15, 5, 0, 0, -1, 0, -1, this);
			BoardLayout.prepareStop(this);
			this.slots[9] = null;
			// Twelve null references replace the null written just before.
			this.slots[9] = new ClassFile[12];
			return;

		case 176:
			BoardLayout.initNode((short)176, 6, 0, -1, 0, -1, 0, -1, this);

			this.slots[5] = null;
			this.slots[4] = null;
			this.slots[1] = null;
			// Type 24 with a true flag builds one of these in its slot 1.
			this.slots[5] = new int[5];
			this.slots[1] = new ClassFile[7];
			this.slots[4] = new int[5];
			return;

		case 178:
			BoardLayout.initNode((short)178, 5, 0, -1, 0, -1, 0, -1, this);
			this.slots[1] = null;
			// Fifteen null TileEntry references.
			this.slots[1] = new TileEntry[15];
			return;

		case 179:
			BoardLayout.initNode((short)179, 8, 0, -1, 5, 0, 0, -1, this);
			BoardLayout.reinitialize(this);
			return;

		default:
		{
			// Like case 72 with initChildren, but with four slots and a type-21 child in slot 3.
			BoardLayout.initNode((short)180, 4, 0, -1, 0, -1, 0, -1, this);
			CityDataLoader.initChildren(this);

			ClassFile child = new ClassFile(21);
			this.slots[3] = child;
			return;
		}
		}
	}

	/**
	 * The meaning of value depends on type: text for 12, array length for 63, the setSlot6 or
	 * resetAndSet argument for 41/128, 100/106 and 71, and the resetSlots argument in the default,
	 * which uses code 172.
	 */
	public ClassFile(int value, int type)
	{
		switch(type)
		{
		case 12:
		{
			BoardLayout.initNode((short)12, 1, 0, -1, 0, -1, 0, -1, this);

			byte[] digits = new byte[16];
			// The buffer has 16 bytes and writeDecimal returns a start index. The copy covers
			// start through the end, so a return of 13 copies three bytes, indices 13 to 15.
			int start = BoardLayout.writeDecimal(digits, value);
			CityDataLoader.setBytes(digits, start, 16 - start, this);
			return;
		}

		case 63:
			BoardLayout.initNode((short)63, 2, 0, -1, 0, -1, 0, -1, this);
			this.slots[1] = null;
			this.slots[0] = null;
			this.mode = 0;
			// Both arrays have length value, so a negative value throws NegativeArraySizeException
			// and zero gives empty arrays. Bytes start at 0 and references at null.
			this.slots[1] = new ClassFile[value];
			this.slots[0] = new byte[value];
			return;

		case 41:
		case 128:
			// Codes 41 and 128 use code 41 with eight slots, not the sixteen-slot code 128 that
			// the single-int constructor builds.
			BoardLayout.initNode((short)41, 8, 5, 0, 2, 6, 0, -1, this);
			BoardLayout.prepareStop(this);
			this.slots[7] = null;
			CityDataLoader.setSlot6(1, value, this);
			return;

		case 106:
		case 100:
			BoardLayout.initNode((short)106, 7, 0, -1, 6, 0, 0, -1, this);
			CityDataLoader.resetAndSet(value, this);
			return;

		case 71:
		{
			BoardLayout.initNode((short)71, 15, 5, 0, 3, 6, 0, -1, this);
			CityDataLoader.resetSlots(24, this);
			CityDataLoader.setSlot6(2, value, this);

			// The type-57 item has both flags false. It is stored in slot 12 and appended, after
			// setSlot6 writes value.
			ClassFile item = new ClassFile(false, false, 57);
			this.slots[12] = item;
			BoardLayout.appendItem((ClassFile)this.slots[12], this);
			return;
		}

		default:
			BoardLayout.initNode((short)172, 12, 5, 0, 2, 6, 0, -1, this);
			CityDataLoader.resetSlots(value, this);
			return;
		}
	}

	/**
	 * Type 136 uses code 136; every other type uses code 51. Both hand the array to setCoordinates
	 * and differ only in initNode's second argument, 3 versus 2.
	 */
	public ClassFile(int[] coordinates, int type)
	{
		if(type == 136)
		{
			BoardLayout.initNode((short)136, 3, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.setCoordinates(coordinates, this);
			return;
		} else
		{
			BoardLayout.initNode((short)51, 2, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.setCoordinates(coordinates, this);
			return;
		}
	}

	/**
	 * Code 95 builds children only on a true flag, 73 records the flag in short 1, 114 passes it
	 * to initPanel, and any other code uses code 144 with the flag stored in flags as 1 or 0.
	 */
	public ClassFile(boolean flag, int type)
	{
		switch(type)
		{
		case 95:
			BoardLayout.initNode((short)95, 2, 0, -1, 0, -1, 0, -1, this);
			// Only a true flag creates the type-44 and type-151 children; with false, neither slot
			// is assigned here.
			if(flag)
			{
				ClassFile first = new ClassFile(44);
				this.slots[0] = first;
				ClassFile second = new ClassFile(151);
				this.slots[1] = second;
			}
			return;

		case 73:
		{
			BoardLayout.initNode((short)73, 13, 2, 9, 6, 0, 0, -1, this);
			CityDataLoader.resetGridAlt(this);

			ClassFile item = new ClassFile(true, true, 57);
			this.slots[11] = item;
			BoardLayout.appendItem((ClassFile)this.slots[11], this);

			ClassFile placed = new ClassFile(this, 0, -96, 9, 1, 148);
			this.slots[12] = placed;
			BoardLayout.appendItem((ClassFile)this.slots[12], this);
			// The flag is recorded as short 1 after both children are appended.
			BoardLayout.setShortAt(1, (short)(flag ? 1 : 0), this);

			ClassFile footer = new ClassFile(47);
			this.slots[10] = footer;
			BoardLayout.appendItem((ClassFile)this.slots[10], this);
			return;
		}

		case 114:
			BoardLayout.initNode((short)114, 8, 8, 0, 3, 6, 0, -1, this);
			CityDataLoader.initPanel(flag, this);
			return;

		default:
		{
			BoardLayout.initNode((short)144, 14, 3, 9, 6, 0, 0, -1, this);
			BoardLayout.resetPrimary(this);
			this.flags = (short)(flag ? 1 : 0);

			// Both children are created before either is appended. The order is item, then the
			// type-148 node at offsets 0, 0 with spans 2, 2, then the footer.
			ClassFile item = new ClassFile(false, true, 57);
			this.slots[11] = item;

			ClassFile placed = new ClassFile(this, 0, 0, 2, 2, 148);
			this.slots[13] = placed;

			BoardLayout.appendItem((ClassFile)this.slots[11], this);
			BoardLayout.appendItem((ClassFile)this.slots[13], this);

			ClassFile footer = new ClassFile(47);
			this.slots[10] = footer;
			BoardLayout.appendItem((ClassFile)this.slots[10], this);
			return;
		}
		}
	}

	/**
	 * Type 57 stores the two flags as size and mode (1 for true, 0 for false) and sets int 1 to 0.
	 * Other codes use code 54 and store the flags in short slots 5 and 6 instead.
	 */
	public ClassFile(boolean flag, boolean flag1, int type)
	{
		switch(type)
		{
		case 57:
			BoardLayout.initNode((short)57, 8, 0, -1, 2, 0, 0, -1, this);
			this.slots[6] = null;
			this.size = (short)(flag ? 1 : 0);
			this.mode = (short)(flag1 ? 1 : 0);
			BoardLayout.setIntAt(1, 0, this);
			return;

		default:
			BoardLayout.initNode((short)54, 13, 7, 0, 2, 6, 0, -1, this);
			CityDataLoader.resetSlots(19, this);
			this.slots[12] = null;
			BoardLayout.setShortSlot(5, (short)(flag ? 1 : 0), this);
			BoardLayout.setShortSlot(6, (short)(flag1 ? 1 : 0), this);
			this.slots[12] = new ClassFile[7];
			return;
		}
	}

	/**
	 * Builds a text node from the whole array, copying lengthOf(bytes) bytes from offset 0.
	 */
	public ClassFile(byte[] bytes)
	{
		BoardLayout.initNode((short)12, 1, 0, -1, 0, -1, 0, -1, this);
		CityDataLoader.setBytes(bytes, 0, BoardLayout.lengthOf(bytes), this);
	}

	/**
	 * Only type 12 yields text, written as in the two-int constructor. Any other type uses code
	 * 107 with value in size, sign-extended from byte so -1 stays -1, and mode 6.
	 */
	public ClassFile(byte value, int type)
	{
		if(type != 12)
		{
			BoardLayout.initNode((short)107, 1, 0, -1, 6, 0, 0, -1, this);
			this.size = value;
			this.mode = 6;
			return;
		}
		BoardLayout.initNode((short)12, 1, 0, -1, 0, -1, 0, -1, this);

		byte[] digits = new byte[16];
		int start = BoardLayout.writeDecimal(digits, value);
		CityDataLoader.setBytes(digits, start, 16 - start, this);
	}

	/**
	 * Same 16-byte decimal text build as the int and byte versions, here for a short.
	 */
	public ClassFile(short value)
	{
		BoardLayout.initNode((short)12, 1, 0, -1, 0, -1, 0, -1, this);

		byte[] digits = new byte[16];
		int start = BoardLayout.writeDecimal(digits, value);

		CityDataLoader.setBytes(digits, start, 16 - start, this);
	}

	public ClassFile(ClassFile first, ClassFile second, Anchor anchor)
	{
		BoardLayout.initNode((short)158, 8, 1, 0, 0, -1, 0, -1, this);
		BoardLayout.markReady(this);
		this.slots[6] = null;
		this.slots[7] = null;
		// Slot 5 takes first and slot 4 takes second, so the argument order is reversed in the
		// slots.
		this.slots[5] = first;
		this.slots[4] = second;
		this.slots[3] = anchor;
		this.slots[6] = new int[5][5];
		this.slots[7] = new int[5][5];
		// Fills two 5 by 5 tables: slot 6 holds 4*col - 8*row and slot 7 holds -2*row - 8*col. For
		// row 2, col 1 both give -12, and entry [0][0] is 0 in each.
		for(int row = 0; row < 5; row++)
		{
			for(int col = 0; col < 5; col++)
			{
				((int[][])this.slots[6])[row][col] = -row * 8 - -col * 4;
				((int[][])this.slots[7])[row][col] = -row * 2 + -col * 8;
			}
		}
	}

	/**
	 * Any type except 113 uses code 148 with eight slots; 113 uses code 113 with nine. Both attach
	 * to parent through attachAt with the given offsets and spans.
	 */
	public ClassFile(ClassFile parent, int offsetX, int offsetY, int spanX, int spanY, int type)
	{
		if(type != 113)
		{
			BoardLayout.initNode((short)148, 8, 0, -1, 4, 1, 0, -1, this);
			CityDataLoader.attachAt(parent, offsetX, offsetY, spanX, spanY, this);
			return;
		}
		BoardLayout.initNode((short)113, 9, 0, -1, 4, 1, 0, -1, this);
		CityDataLoader.attachAt(parent, offsetX, offsetY, spanX, spanY, this);
	}

	public ClassFile(ClassFile source, boolean flag, int type)
	{
		switch(type)
		{
		case 24:
			BoardLayout.initNode((short)24, 6, 0, -1, 5, 0, 0, -1, this);
			this.slots[4] = source;
			BoardLayout.setIntAt(0, 8000, this);
			this.shift = 4;
			this.size = 1;
			BoardLayout.setIntAt(4, 16, this);
			// A true flag builds four children: types 176, 59, 19, and a type-95 node whose own
			// true flag builds type-44 and type-151 children. This branch therefore allocates a
			// deep subtree that includes 500 PoolItem objects.
			if(flag)
			{
				ClassFile first = new ClassFile(176);
				this.slots[1] = first;
				ClassFile second = new ClassFile(59);
				this.slots[5] = second;
				ClassFile third = new ClassFile(19);
				this.slots[3] = third;
				ClassFile fourth = new ClassFile(true, 95);
				this.slots[2] = fourth;
			}
			return;

		case 90:
		{
			BoardLayout.initNode((short)90, 9, 0, -1, 2, 0, 0, -1, this);
			this.slots[2] = null;
			this.slots[1] = null;
			this.slots[4] = source;
			BoardLayout.setIntAt(0, -1, this);
			BoardLayout.setIntAt(1, -1, this);
			this.size = (short)(flag ? 1 : 0);
			this.mode = 1;
			// Both arrays hold 6816 elements; every byte starts at 102 and every boolean at false.
			this.slots[2] = new byte[6816];
			this.slots[1] = new boolean[6816];
			for(int n = 0; n < 6816; n++)
				((byte[])this.slots[2])[n] = 102;

			for(int n = 0; n < ((boolean[])this.slots[1]).length; n++)
				((boolean[])this.slots[1])[n] = false;

			// Slot 5 gets a type-142 settings node that keeps this node in its slot 1. Slot 6 gets
			// a code-77 node from the private constructor, with both values -1.
			ClassFile settings = new ClassFile(this, 142);
			this.slots[5] = settings;
			ClassFile size = new ClassFile(-1, -1, 77);
			this.slots[6] = size;
			return;
		}

		default:
		{
			BoardLayout.initNode((short)75, 4, 1, 3, 2, 0, 0, -1, this);
			BoardLayout.linkSibling(source, this);
			((short[])this.slots[3])[0] = 0;
			int value;
			// flags becomes 0 for a true flag and 1 for false, so the lookup below runs only when
			// flag is true.
			if(flag)
				value = 0;
			else
				value = 1;

			this.flags = (short)value;
			ClassFile rootData = CityDataLoader.getSlot16(BoardLayout.getRoot());
			ClassFile wrapped = CityDataLoader.wrapEntry(BoardLayout.getEntryOf(rootData));
			// The node built here is not stored, so only what its construction does remains.
			new ClassFile(new ClassFile(140), 98);
			if((byte)this.flags == 0)
			{
				ClassFile parentNode = CityDataLoader.getParentNode(wrapped);
				ClassFile target = CityDataLoader.lookupNode(BoardLayout.convertEntry(CityDataLoader.getEntry(rootData)));
				short id = CityDataLoader.getId(parentNode);
				ClassFile request = new ClassFile(26);
				CityDataLoader.fillRequest(request, (byte)4, true, id, target);
				int result;
				if(!CityDataLoader.checkNode(request))
					result = 1;
				else
					result = 0;

				// shift records the check: 1 when checkNode returns false, 0 when it returns true.
				// When flag is false, shift is not assigned here.
				this.shift = (short)result;
			}
			return;
		}
		}
	}

	/**
	 * Types other than 42 use code 126 with value as shift. Type 42 uses code 42, and value only
	 * picks the int settings: 0 sets int 3 to 2000 and int 2 to 2, while any other value leaves
	 * int 2 at -1.
	 */
	public ClassFile(ClassFile source, byte value, int type)
	{
		if(type != 42)
		{
			BoardLayout.initNode((short)126, 3, 0, -1, 2, 0, 0, -1, this);
			BoardLayout.linkSibling(source, this);
			this.shift = value;
			return;
		}
		BoardLayout.initNode((short)42, 3, 0, -1, 4, 0, 0, -1, this);
		BoardLayout.linkSibling(source, this);
		this.shift = 14;
		BoardLayout.setIntAt(2, -1, this);
		// shift is assigned twice, and 5 is what remains after construction.
		this.shift = 5;
		switch(value)
		{
		case 0:
			BoardLayout.setIntAt(3, 2000, this);
			BoardLayout.setIntAt(2, 2, this);
			break;

		default:
			break;
		}
	}

	public ClassFile(ClassFile source, int type)
	{
		switch(type)
		{
		case 6:
		{
			BoardLayout.initNode((short)6, 4, 0, -1, 5, 0, 0, -1, this);
			this.slots[1] = new byte[4];
			ClassFile path = new ClassFile(12);
			this.slots[2] = path;
			ClassFile target = (ClassFile)this.slots[2];

			// builds "." + source + "/" into the path node
			ClassFile withSlash = BoardLayout.cloneContext(source, BoardLayout.newFromByte((byte)47));
			CityDataLoader.copyData(BoardLayout.cloneContext(BoardLayout.newFromByte((byte)46), withSlash), target);
			// loadResource runs after the path text is in slot 2. hasStream then decides whether
			// the two header ints are read.
			BoardLayout.loadResource(0, this);

			if(BoardLayout.hasStream(this))
			{
				// Int 1 starts at 4096 and int 4 is copied from it before the reads. Int 2 then
				// grows by 8 after both readInt calls.
				BoardLayout.setIntAt(1, 4096, this);
				BoardLayout.setIntAt(4, CityDataLoader.getIntAt(1, this), this);

				int first = BoardLayout.readInt(this);
				int second = BoardLayout.readInt(this);

				BoardLayout.setIntAt(2, CityDataLoader.getIntAt(2, this) + 8, this);

				// first becomes second when it is 0 or larger than second. For example, 0 and 100
				// give 100, 200 and 100 give 100, and 50 and 100 keep 50.
				if(first == 0 || second < first)
					first = second;

				// These writes replace the 4096 and the earlier int 4 before the position is reset
				// with seekTo.
				BoardLayout.setIntAt(4, first, this);
				BoardLayout.setIntAt(1, second, this);
				BoardLayout.setIntAt(3, first, this);

				CityDataLoader.seekTo(0, this);
			}
			return;
		}

		case 12:
			BoardLayout.initNode((short)12, 1, 0, -1, 0, -1, 0, -1, this);
			// The source's slot 0 must be a byte[]. Its lengthOf bytes are copied into the new
			// text node; case 152 uses this for its name.
			CityDataLoader.setBytes((byte[])source.slots[0], 0, BoardLayout.lengthOf((byte[])source.slots[0]), this);
			return;

		case 14:
			BoardLayout.initNode((short)14, 3, 0, -1, 0, -1, 0, -1, this);
			this.slots[1] = source;
			return;

		case 42:
		case 75:
		case 126:
		case 141:
		case 162:
			BoardLayout.initNode((short)162, 3, 0, -1, 2, 0, 0, -1, this);
			BoardLayout.linkSibling(source, this);
			return;

		case 45:
			BoardLayout.initNode((short)45, 10, 1, 0, 1, 3, 0, -1, this);
			BoardLayout.markReady(this);
			this.slots[4] = null;
			this.slots[5] = source;
			((int[])this.slots[3])[0] = 910;
			BoardLayout.setEnabled(false, this);
			this.slots[4] = new Anchor[2];
			return;

		case 48:
			BoardLayout.initNode((short)48, 4, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.bindTarget(source, this);
			return;

		// These codes use code 65 and only keep source in slot 0. The six-argument constructor
		// builds the full attached codes 113 and 148.
		case 65:
		case 113:
		case 148:
			BoardLayout.initNode((short)65, 1, 0, -1, 0, -1, 0, -1, this);
			this.slots[0] = source;
			return;

		case 82:
			BoardLayout.initNode((short)82, 4, 0, -1, 0, -1, 0, -1, this);
			this.slots[0] = source;
			return;

		case 85:
			BoardLayout.initNode((short)85, 7, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.bindTarget(source, this);
			return;

		case 89:
			BoardLayout.initNode((short)89, 4, 0, -1, 3, 2, 0, -1, this);
			CityDataLoader.initRelative(source, (short)-1, 0, 0, this);
			return;

		case 93:
			BoardLayout.initNode((short)93, 2, 0, -1, 3, 0, 0, -1, this);
			BoardLayout.setIntAt(0, -1, this);
			BoardLayout.setIntAt(2, -1, this);
			BoardLayout.setIntAt(1, -1, this);
			this.slots[1] = source;
			// Links both ways: this node keeps source in slot 1, and source's slot 5 points back
			// here, replacing whatever it held. source needs at least six slots.
			source.slots[5] = this;
			return;

		case 97:
			BoardLayout.initNode((short)97, 4, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.bindTarget(source, this);
			return;

		case 98:
			BoardLayout.initNode((short)98, 4, 0, -1, 2, 0, 0, -1, this);
			CityDataLoader.initWithParent(source, -1, this);
			return;

		case 103:
		{
			BoardLayout.initNode((short)103, 4, 0, -1, 2, 0, 0, -1, this);
			this.slots[3] = null;
			this.slots[2] = source;
			BoardLayout.setIntAt(0, -101, this);
			this.mode = 1;
			this.slots[3] = new int[10];

			// The code-128 child and its back-link are in place before resetChannels runs. Int 0
			// starts at -101.
			ClassFile child = new ClassFile(128);
			this.slots[1] = child;
			((ClassFile)this.slots[1]).slots[5] = this;
			CityDataLoader.resetChannels(this);
			return;
		}

		case 104:
		{
			BoardLayout.initNode((short)104, 19, 9, 0, 0, -1, 0, -1, this);
			CityDataLoader.initBuffer174(this);
			BoardLayout.setShortSlot(7, (short)1, this);
			BoardLayout.setShortSlot(5, (short)1, this);
			this.slots[18] = new short[4];
			// One code-132 data node backs two views, types 45 and 116, in slots 10 and 8, as in
			// case 83 of the single-int constructor.
			ClassFile data = new ClassFile(132);
			this.slots[7] = data;
			ClassFile firstView = new ClassFile((ClassFile)this.slots[7], 45);
			this.slots[10] = firstView;
			ClassFile secondView = new ClassFile((ClassFile)this.slots[7], 116);
			this.slots[8] = secondView;
			return;
		}

		case 116:
			BoardLayout.initNode((short)116, 6, 1, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			this.slots[4] = source;
			return;

		case 142:
			BoardLayout.initNode((short)142, 3, 0, -1, 3, 0, 0, -1, this);
			this.slots[1] = source;
			// Ints start at 23, 13 and 500, with size 0 and mode 5. Case 90 builds this with its
			// own node as source.
			BoardLayout.setIntAt(0, 23, this);
			BoardLayout.setIntAt(1, 13, this);
			this.size = 0;
			this.mode = 5;
			BoardLayout.setIntAt(2, 500, this);
			return;

		case 147:
			BoardLayout.initNode((short)147, 4, 0, -1, 2, 2, 0, -1, this);
			CityDataLoader.initRelative(source, (short)-1, 0, 0, this);
			return;

		case 152:
		{
			BoardLayout.initNode((short)152, 3, 0, -1, 0, -1, 0, -1, this);
			this.slots[2] = null;
			// The name is copied from the source's bytes into slot 1 before loadContent runs.
			ClassFile name = new ClassFile(source, 12);
			this.slots[1] = name;
			CityDataLoader.loadContent(this);
			return;
		}

		case 155:
			BoardLayout.initNode((short)155, 4, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.bindTarget(source, this);
			return;

		case 159:
			BoardLayout.initNode((short)159, 6, 1, 4, 3, 2, 0, -1, this);
			CityDataLoader.initRelative(source, (short)-1, 0, 0, this);
			return;

		case 160:
			BoardLayout.initNode((short)160, 1, 0, -1, 0, -1, 0, -1, this);
			// Code 160 is a reference: slot 0 holds source and mode is 1. Cases 83 and 164 wrap
			// views and buffers this way.
			this.slots[0] = source;
			this.mode = 1;
			return;

		case 173:
			BoardLayout.initNode((short)173, 4, 3, 0, 0, -1, 0, -1, this);
			BoardLayout.bindTarget(source, this);
			return;

		default:
			// Any unlisted code builds the same node as single-int case 60, then calls
			// visitNode(source, this).
			BoardLayout.initNode((short)60, 5, 5, 0, 0, -1, 0, -1, this);
			BoardLayout.markReady(this);
			BoardLayout.setShortSlot(2, (short)-1, this);
			BoardLayout.visitNode(source, this);
			return;
		}
	}

	/**
	 * Builds a code-141 sibling of source with flags 3 and shift from value. Slot 3 must hold a
	 * short[]. third goes to slot 5 and second to slot 6.
	 */
	public ClassFile(ClassFile source, byte value, ClassFile second, ClassFile third)
	{
		BoardLayout.initNode((short)141, 7, 1, 3, 2, 0, 0, -1, this);
		BoardLayout.linkSibling(source, this);
		this.flags = 3;
		this.shift = value;
		((short[])this.slots[3])[0] = -1;
		this.slots[5] = third;
		this.slots[6] = second;
	}

	/**
	 * Builds code 137; type is ignored. Four type-60 items go in slot 2, and only items 0 and 1
	 * get setEnabled, from flag and flag1. Item 3 is built before item 2. layoutChildren runs
	 * after all items exist and before any view is built.
	 */
	public ClassFile(ClassFile parent, boolean flag, boolean flag1, int type)
	{
		BoardLayout.initNode((short)137, 3, 0, -1, 0, -1, 0, -1, this);
		this.slots[2] = null;
		this.slots[0] = null;
		this.slots[1] = parent;
		this.size = (short)(flag ? 1 : 0);
		this.mode = (short)(flag1 ? 1 : 0);
		this.slots[2] = new ClassFile[4];
		this.slots[0] = new ClassFile[4];
		ClassFile[] items = (ClassFile[])this.slots[2];
		ClassFile[] views = (ClassFile[])this.slots[0];
		ClassFile first = new ClassFile(60);
		BoardLayout.setEnabled(flag, first);
		items[0] = first;
		ClassFile second = new ClassFile(60);
		BoardLayout.setEnabled(flag1, second);
		items[1] = second;
		ClassFile fourth = new ClassFile(60);
		items[3] = fourth;
		ClassFile third = new ClassFile(60);
		items[2] = third;
		CityDataLoader.layoutChildren(this);
		// Views pair by index with codes 85, 48, 173 and 155 for items 0 to 3. The loop then, in
		// index order, registers each view and calls visitNode and refreshNode on its item.
		views[0] = new ClassFile(first, 85);
		views[1] = new ClassFile(second, 48);
		views[3] = new ClassFile(fourth, 155);
		views[2] = new ClassFile(third, 173);
		for(int n = 0; n < 4; n++)
		{
			CityDataLoader.registerNode(views[n]);
			ClassFile item = items[n];
			BoardLayout.visitNode(parent, item);
			CityDataLoader.refreshNode(item);
		}
	}

	/**
	 * Builds a code-139 node placed through visitNode and setBounds. The frame is stored only when
	 * it differs by reference; then onFrameChanged runs, setDirty(true) runs only if short field 1
	 * reads 0, and the root is marked modified.
	 */
	public ClassFile(ClassFile source, Frame frame, ClassFile owner, short left, short top, short right, short bottom, byte value)
	{
		BoardLayout.initNode((short)139, 7, 6, 0, 0, -1, 0, -1, this);
		BoardLayout.markReady(this);
		BoardLayout.setShortSlot(4, (short)1, this);
		BoardLayout.visitNode(source, this);
		BoardLayout.setBounds(left, top, right, bottom, this);
		if((Frame)this.slots[3] != frame)
		{
			this.slots[3] = frame;
			CityDataLoader.onFrameChanged(this);
			if(CityDataLoader.getShortField(1, this) == 0)
				BoardLayout.setDirty(true, this);

			CityDataLoader.setModified(true, BoardLayout.getRoot());
		}
		BoardLayout.setOwnerNode(owner, this);
		// The comparison casts to byte, so a stored 300 reads as 44 and is compared as 44. A
		// mismatch writes value and marks the root modified.
		if((byte)CityDataLoader.getShortField(2, this) != value)
		{
			BoardLayout.setShortSlot(2, (short)value, this);
			CityDataLoader.setModified(true, BoardLayout.getRoot());
		}
	}

	public ClassFile(int value, ClassFile target, byte mode)
	{
		// Code 88: target in slot 1, value as int 0, and mode from the byte argument.
		BoardLayout.initNode((short)88, 2, 0, -1, 1, 0, 0, -1, this);
		this.slots[1] = target;
		BoardLayout.setIntAt(0, value, this);
		this.mode = mode;
	}

	/**
	 * Always uses code 17, whatever type is passed. The single-int constructor sets up code 17 as
	 * 91.
	 */
	public ClassFile(ClassFile source, byte value, int arg, int type)
	{
		BoardLayout.initNode((short)17, 4, 0, -1, 4, 0, 0, -1, this);
		CityDataLoader.initObject(source, value, arg, true, this);
	}

	/**
	 * Codes 102, 147 and 89 keep their own code; any other uses 159. All four call initRelative
	 * with the given value and coordinates. The source-only constructor uses the same codes for
	 * 89, 147 and 159 with value -1 and coordinates 0, 0.
	 */
	public ClassFile(ClassFile source, short value, int x, int y, int type)
	{
		switch(type)
		{
		case 102:
			BoardLayout.initNode((short)102, 4, 0, -1, 2, 2, 0, -1, this);
			CityDataLoader.initRelative(source, value, x, y, this);
			return;

		case 147:
			BoardLayout.initNode((short)147, 4, 0, -1, 2, 2, 0, -1, this);
			CityDataLoader.initRelative(source, value, x, y, this);
			return;

		case 89:
			BoardLayout.initNode((short)89, 4, 0, -1, 3, 2, 0, -1, this);
			CityDataLoader.initRelative(source, value, x, y, this);
			return;

		default:
			BoardLayout.initNode((short)159, 6, 1, 4, 3, 2, 0, -1, this);
			CityDataLoader.initRelative(source, value, x, y, this);
			return;
		}
	}

}
