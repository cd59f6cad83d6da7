/*
 * Builds and compares the program's generic node objects: each node has five short fields and an
 * Object array of slots whose meaning depends on a kind code. Every constructor first passes a
 * kind code and some sizing numbers to Loader.init. It then fills slots with arrays, text, child
 * nodes or back-references, mostly through Loader and Utils helpers. Many constructors call other
 * constructors, so building one kind can build a whole tree, attach children through Utils.add or
 * Loader.addChild, and touch shared state such as Loader.root, Loader.active or the game's
 * settings node. Nodes whose type is 29 hold text and compare by content.
 */
import java.util.Vector;

/**
 * One class serves every kind. Kinds differ only in the type field and in which constructor branch
 * filled the slots, so code that reads a slot must know which kind built the node.
 */
public final class Entity {
	/**
	 * Several constructors write this directly, often as 0 or 1 from a boolean argument (kinds 212
	 * and 51, for example). Otherwise it keeps whatever Loader.init left.
	 */
	public short state;
	/**
	 * Written by only a few branches: 12 for kind 107, 255 for kind 160, 0 for kind 135, and a
	 * flag-derived 0 or 1 for kinds 197 and 225.
	 */
	public short size;
	public short offset;
	/**
	 * Kinds 4, 17, 106 and 200 set this to 8. Kind 172 sets it to 255 and then uses it to derive
	 * level.
	 */
	public short count;
	/**
	 * equals, hashCode and the deferred-queue constructor read this field. No constructor here
	 * assigns it, so its value comes from Loader.init.
	 */
	public short type;
	/**
	 * No constructor here creates this array. Every index written after Loader.init relies on the
	 * array that init left behind being long enough. Element types vary by kind (nested arrays,
	 * Entity, Vector, String, Tile, Frame, Brush) and are recovered later by casts, so a wrong
	 * kind assumption fails with ClassCastException.
	 */
	public Object[] slots;
	public short level;

	/**
	 * Only type 29 uses content equality; every other type keeps identity equality from Object.
	 * For type 29, the argument must be an Entity whose type passes Utils.sameType against 29, and
	 * then Utils.contentEquals decides. A null argument fails instanceof and returns false.
	 */
	public boolean equals(Object object) {
		if (type != 29)
			return super.equals(object);
		if (object instanceof Entity && Utils.sameType(((Entity) object).type, (short) 29))
			return Utils.contentEquals((Entity) object, this);
		return false;
	}

	/** Type-29 entities, equal by content, share one hash. */
	public int hashCode() {
		// Any other type keeps the identity hash, which stays consistent with the identity
		// equality those types use.
		return type == 29 ? 29 : super.hashCode();
	}

	/**
	 * Any kind other than 9 builds a kind-196 node positioned at (first, second); the 6816-byte
	 * constructor uses this with (-1, -1). Kind 9 stores second as int 0 and gives slot 1 an int
	 * array of length first. When first is 0, slot 1 stays null, and a negative first throws
	 * NegativeArraySizeException.
	 */
	public Entity(int first, int second, int kind) {
		if (kind != 9) {
			Loader.init((short) 196, 2, 0, -1, 0, -1, 0, -1, this);
			Loader.setPosition(first, second, this);
			return;
		}
		Loader.init((short) 9, 2, 0, -1, 2, 0, 0, -1, this);
		slots[1] = null;
		Utils.setInt(0, second, this);
		if (first != 0)
			slots[1] = new int[first];
	}

	/**
	 * The argument selects a branch, and several arguments can share one init code. For example,
	 * 6, 11, 39, 58 and the other listed kinds all become kind 58. Any argument without its own
	 * case falls to the default and becomes kind 246, including nested calls here whose kind is
	 * not listed.
	 */
	public Entity(int kind) {
		switch (kind) {
		case 1:
			Loader.init((short) 1, 7, 5, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) 0, this);
			// Slot 4 gets a kind-29 text node built with zero bytes copied. Short 3 is set to 1,
			// as the tile constructor near the end also does for kind 1.
			slots[4] = new Entity(29);
			Loader.setShort(3, (short) 1, this);
			break;
		case 2:
			Loader.init((short) 2, 4, 0, -1, 0, -1, 0, -1, this);
			break;
		case 3:
			Loader.init((short) 3, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 4:
			Loader.init((short) 4, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			count = 8;
			break;
		case 5:
			Loader.init((short) 5, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 6:
		case 11:
		case 39:
		case 58:
		case 132:
		case 144:
		case 159:
		case 191:
		case 219:
		case 220:
		case 228:
		case 234:
			Loader.init((short) 58, 6, 4, 2, 0, -1, 0, -1, this);
			Utils.setupBase(this);
			break;
		case 7:
			// Short 4 is written twice, and the later write leaves it at 0. Indexes 2 and 3 start
			// at -1 and short 7 at 1.
			Loader.init((short) 7, 10, 8, 2, 4, 5, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			Loader.setShort(4, (short) 1, this);
			Utils.setIndex(2, -1, this);
			Utils.setIndex(3, -1, this);
			Loader.setShort(7, (short) 1, this);
			Loader.setShort(4, (short) 0, this);
			break;
		case 8:
		case 60:
		case 84:
		case 92:
		case 166:
		case 202:
		case 242:
			Loader.init((short) 92, 4, 2, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			break;
		case 9:
			// Same layout as the kind-9 path of the three-int constructor, with int 0 fixed at 32
			// and no int array in slot 1.
			Loader.init((short) 9, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			Utils.setInt(0, 32, this);
			break;
		case 10:
			Loader.init((short) 10, 7, 2, 2, 1, 4, 0, -1, this);
			Loader.setupSprite(this);
			// Slot 6 is a one-element int array, allocated after setupSprite so that setup cannot
			// overwrite it.
			slots[6] = new int[1];
			break;
		case 13:
			Loader.init((short) 13, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 15:
		case 24:
		case 30:
		case 53:
		case 55:
		case 69:
		case 86:
		case 146:
		case 153:
		case 175:
		case 206:
		case 207:
		case 211:
		case 214:
		case 215:
		case 225:
		case 241:
			Loader.init((short) 30, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 16:
			Loader.init((short) 16, 2, 0, -1, 3, 0, 0, -1, this);
			slots[1] = null;
			state = (short) 1;
			Utils.setInt(1, 0, this);
			break;
		case 17:
			Loader.init((short) 17, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			count = 8;
			break;
		case 18:
			Loader.init((short) 18, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 19:
		case 158:
			// Arguments 19 and 158 both build a plain kind-158 menu. The boolean constructor
			// builds a fuller kind 19 with children.
			Loader.init((short) 158, 10, 0, -1, 6, 0, 0, -1, this);
			Loader.setupMenu(this);
			break;
		case 20:
			Loader.init((short) 20, 1, 0, -1, 0, -1, 0, -1, this);
			count = 1;
			// The single child is a kind-63 node: nine booleans in slot 0, state 1 and count 10.
			slots[0] = new Entity(63);
			break;
		case 22:
		case 194:
		case 213:
			Loader.init((short) 213, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 26:
			Loader.init((short) 26, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 27:
		case 33:
			// Arguments 27 and 33 both become kind 27 with a 40-element Frame array in slot 2. The
			// Entity-taking constructor builds a separate kind 33 that also holds Frame[40] plus
			// four-element arrays.
			Loader.init((short) 27, 8, 0, -1, 0, -1, 0, -1, this);
			slots[2] = null;
			slots[2] = new Frame[40];
			break;
		case 29:
			// Copies no bytes: the one-byte array is passed with start 0 and length 0, so this is
			// a zero-length text node.
			Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
			Utils.setBytes(new byte[] { 0 }, 0, 0, this);
			break;
		case 31:
			Loader.init((short) 31, 4, 0, -1, 0, -1, 0, -1, this);
			Loader.setupHeader(this);
			// Slot 3 holds a kind-184 node, whose init call requests no slots.
			slots[3] = new Entity(184);
			break;
		case 32:
			Loader.init((short) 32, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 34:
			Loader.init((short) 34, 37, 4, 2, 3, 6, 0, -1, this);
			// Slots 17, 35, 16, 15, 29 and 27 are cleared. All except 27 then get fresh arrays,
			// and slot 17 becomes a 4-by-5 grid.
			Utils.setupGrid(88, this);
			slots[17] = null;
			slots[35] = null;
			slots[16] = null;
			slots[15] = null;
			slots[29] = null;
			slots[27] = null;
			slots[17] = new Entity[4][5];
			slots[35] = new Entity[3];
			slots[16] = new Entity[3];
			slots[15] = new Entity[3];
			slots[29] = new Entity[5];
			// The kind-212 child is built with count 1 and state 0 from the boolean pair (true,
			// false). It is kept in slot 21 and also added as a child.
			slots[21] = new Entity(true, false, 212);
			Utils.add((Entity) slots[21], this);
			slots[28] = new Entity(57);
			break;
		case 35:
		case 51:
		case 190:
			Loader.init((short) 35, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 36:
			Loader.init((short) 36, 7, 0, -1, 6, 0, 0, -1, this);
			// Uses a fixed 3000 as the duration. The int-and-kind constructor passes a caller
			// value instead and builds kind 40.
			Loader.setDuration(3000, this);
			break;
		case 37:
			Loader.init((short) 37, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 40:
		case 112:
			// Arguments 40 and 112 become kind 112 with level 1. The int-and-kind constructor
			// builds a different kind 40 with a caller-given duration.
			Loader.init((short) 112, 7, 0, -1, 5, 0, 0, -1, this);
			Loader.setupWindow(this);
			level = (short) 1;
			break;
		case 41:
			Loader.init((short) 41, 21, 4, 2, 4, 6, 0, -1, this);
			Utils.setupTable(96, this);
			break;
		case 42:
			Loader.init((short) 42, 5, 0, -1, 10, 0, 0, -1, this);
			slots[1] = null;
			slots[3] = null;
			slots[4] = null;
			slots[2] = null;
			slots[3] = new int[5];
			slots[4] = new int[5];
			// Slot 2 ends up as five zero ints. Slots 3 and 4 are five-int arrays left at Java's
			// default of zero.
			int[] totals = new int[5];
			for (int index = 0; index < 5; index++)
				totals[index] = 0;
			slots[2] = totals;
			slots[1] = new Cell[500];
			for (int index = 0; index < 5; index++)
				((int[]) slots[2])[index] = 0;
			// Fills all 500 Cell slots with fresh objects, so later code can index any of them
			// without a null check.
			for (int index = 0; index < 500; index++)
				((Cell[]) slots[1])[index] = new Cell();
			break;
		case 43:
			Loader.init((short) 43, 9, 7, 2, 4, 6, 0, -1, this);
			Utils.setupBox(this);
			// Slot 5 is a kind-30 node, the shared zero-slot kind that many arguments map to.
			slots[5] = new Entity(30);
			Utils.setLimits(75, 0, -1, this);
			Loader.setShort(4, (short) 0, this);
			break;
		case 44:
			Loader.init((short) 44, 6, 4, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			break;
		case 45:
		case 75:
			// Arguments 45 and 75 both become kind 75 with int 0 at -1. The Entity-taking
			// constructors build a distinct kind 45 through Loader.link.
			Loader.init((short) 75, 2, 0, -1, 1, 0, 0, -1, this);
			Utils.setInt(0, -1, this);
			break;
		case 46:
			Loader.init((short) 46, 6, 0, -1, 6, 0, 0, -1, this);
			state = (short) 0;
			break;
		case 47:
			Loader.init((short) 47, 5, 4, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			break;
		case 49:
			Loader.init((short) 49, 3, 0, -1, 0, -1, 0, -1, this);
			break;
		case 52:
			Loader.init((short) 52, 10, 0, -1, 6, 0, 0, -1, this);
			Utils.setupPanel(this);
			break;
		case 54:
		case 77:
		case 85:
		case 126:
		case 183:
			Loader.init((short) 183, 2, 0, -1, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			break;
		case 56:
		case 88:
			Loader.init((short) 88, 21, 4, 2, 4, 6, 0, -1, this);
			Utils.setupTable(96, this);
			break;
		case 57:
			Loader.init((short) 57, 8, 8, 2, 4, 6, 0, -1, this);
			Loader.setupToggle(true, this);
			break;
		case 59:
			Loader.init((short) 59, 3, 0, -1, 1, 0, 0, -1, this);
			// Two separate kind-87 nodes fill slots 1 and 2, so the two slots never share one
			// instance.
			Utils.setInt(0, 3, this);
			slots[1] = new Entity(87);
			slots[2] = new Entity(87);
			break;
		case 61:
			Loader.init((short) 61, 14, 0, -1, 6, 0, 0, -1, this);
			Utils.setupPanel(this);
			// Children are added in this order: a kind-212 node with count 0 and state 1, a
			// kind-129 placement at (0, -15) sized 9 by 3, the kind-68 checks node, then kinds 245
			// and 246.
			slots[13] = new Entity(false, true, 212);
			Utils.add(new Entity(this, 0, -15, 9, 3, 129), this);
			Utils.add((Entity) slots[13], this);
			// The kind-68 child's flag is true exactly when the game settings node's count is 0,
			// so the settings node must exist before this runs.
			slots[11] = new Entity(Utils.getSettings(Loader.game()).count == 0, 68);
			Utils.add((Entity) slots[11], this);
			slots[10] = new Entity(245);
			Utils.add((Entity) slots[10], this);
			slots[12] = new Entity(246);
			Utils.add((Entity) slots[12], this);
			break;
		case 63:
			Loader.init((short) 63, 1, 0, -1, 0, -1, 0, -1, this);
			slots[0] = null;
			state = (short) 1;
			count = (short) 10;
			slots[0] = new boolean[9];
			break;
		case 65:
		case 97:
		case 217:
			Loader.init((short) 97, 7, 4, 2, 0, -1, 0, -1, this);
			Loader.setupFrame(this);
			break;
		case 66:
		case 199:
			Loader.init((short) 66, 9, 0, -1, 6, 0, 0, -1, this);
			Loader.setupDialog(this);
			break;
		case 67:
			Loader.init((short) 67, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 68:
			Loader.init((short) 68, 4, 0, -1, 0, -1, 0, -1, this);
			Utils.setupChecks(false, this);
			break;
		case 70:
		case 111:
		case 115:
		case 129:
		case 212:
		case 240:
			// Arguments 70, 111, 115, 129, 212 and 240 all produce a zero-slot kind 240 with no
			// placement. Placed 111 and 129 nodes come only from the six-argument constructor.
			Loader.init((short) 240, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 71:
			Loader.init((short) 71, 4, 0, -1, 1, 0, 0, -1, this);
			Utils.setupCounter(this);
			break;
		case 74:
			Loader.init((short) 74, 28, 4, 2, 2, 6, 0, -1, this);
			// Uses a fixed list parameter of 106. The int-and-kind constructor builds kind 220
			// with a caller-given parameter.
			Utils.setupList(106, this);
			slots[21] = null;
			slots[27] = null;
			slots[19] = null;
			slots[18] = null;
			slots[24] = null;
			slots[17] = null;
			slots[23] = null;
			slots[21] = new Entity[3];
			slots[27] = new Entity[9];
			slots[19] = new Entity[9];
			slots[18] = new Entity[6];
			slots[24] = new Entity[6];
			slots[17] = new Entity[6];
			slots[23] = new Entity[3];
			slots[16] = new Entity(201);
			Utils.add((Entity) slots[16], this);
			break;
		case 76:
			Loader.init((short) 76, 8, 0, -1, 5, 0, 0, -1, this);
			Loader.setupWindow(this);
			break;
		case 79:
			Loader.init((short) 79, 4, 0, -1, 0, -1, 0, -1, this);
			state = (short) 3;
			break;
		case 80:
			Loader.init((short) 80, 3, 0, -1, 4, 0, 0, -1, this);
			slots[2] = null;
			Utils.setInt(0, 0, this);
			// The kind-171 child stores this node in its slot 5, so the two nodes refer to each
			// other. Kinds 105, 116, 117 and 146 use the same back-reference pattern.
			slots[1] = new Entity(171);
			((Entity) slots[1]).slots[5] = this;
			slots[2] = new int[12];
			break;
		case 81:
			Loader.init((short) 81, 3, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			count = (short) 2;
			level = (short) 2;
			Utils.setInt(0, 3, this);
			// The loop runs once, so slot 1 is a one-byte array holding 0.
			slots[1] = new byte[1];
			for (int index = 0; index < 1; index++)
				((byte[]) slots[1])[index] = (byte) index;
			Utils.setInt(1, 1, this);
			break;
		case 82:
			Loader.init((short) 82, 1, 0, -1, 2, 0, 0, -1, this);
			count = (short) 0;
			Utils.setInt(0, 3, this);
			break;
		case 87:
			Loader.init((short) 87, 5, 0, -1, 5, 0, 0, -1, this);
			slots[2] = null;
			Utils.setInt(1, 0, this);
			Utils.setInt(2, 5, this);
			break;
		case 89:
		case 197:
			Loader.init((short) 89, 10, 0, -1, 6, 0, 0, -1, this);
			Loader.setupForm(this);
			break;
		case 90:
			Loader.init((short) 90, 3, 0, -1, 1, 0, 0, -1, this);
			break;
		case 94:
			Loader.init((short) 94, 1, 0, -1, 11, 0, 0, -1, this);
			Utils.setupBuffer(this);
			// setupBuffer runs before setCapacity(32768). Kind 163 shares the same buffer setup
			// without the capacity call.
			Loader.setCapacity(32768, this);
			break;
		case 95:
			Loader.init((short) 95, 22, 2, 8, 5, 0, 0, -1, this);
			Loader.setupWindow(this);
			((short[]) slots[8])[1] = (short) 0;
			level = (short) 3;
			slots[15] = Utils.getPlayer(Loader.game());
			slots[17] = new Entity(230);
			// Slot 12 is a kind-146 node that registers itself with Loader and keeps a back-linked
			// kind-136 child. Slot 14 is a kind-65 frame, and slot 21 wraps that frame as a
			// kind-190 node that Loader.attach receives.
			slots[12] = new Entity(this, 146);
			slots[14] = new Entity(this, 65);
			slots[21] = new Entity((Entity) slots[14], 190);
			Loader.attach((Entity) slots[21]);
			// The kind-111 placement is positioned at (-110, -11) and sized 9 by 8 relative to
			// this node, then added as a child.
			slots[13] = new Entity(this, -110, -11, 9, 8, 111);
			Utils.add((Entity) slots[13], this);
			break;
		case 96:
			Loader.init((short) 96, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 98:
			Loader.init((short) 98, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 102:
			Loader.init((short) 102, 2, 0, -1, 3, 0, 0, -1, this);
			// Int 1 holds 65536 and int 0 holds 0. The Vector starts with capacity 0 and grows in
			// steps of 32 elements.
			Utils.setInt(1, 65536, this);
			Utils.setInt(0, 0, this);
			slots[1] = new Vector(0, 32);
			break;
		case 103:
			Loader.init((short) 103, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 104:
			Loader.init((short) 104, 6, 0, -1, 1, 0, 0, -1, this);
			slots[4] = new Vector(0, 32);
			break;
		case 105:
			Loader.init((short) 105, 5, 0, -1, 0, -1, 0, -1, this);
			slots[4] = new Entity(171);
			((Entity) slots[4]).slots[5] = this;
			break;
		case 106:
			Loader.init((short) 106, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			count = 8;
			break;
		case 107:
			Loader.init((short) 107, 0, 0, -1, 0, -1, 0, -1, this);
			// Fixed numbers for kind 107: size 12, count 5 and level 39.
			size = 12;
			count = 5;
			level = (short) 39;
			break;
		case 109:
			Loader.init((short) 109, 8, 0, -1, 6, 0, 0, -1, this);
			Utils.setupSlider(this);
			break;
		case 110:
			Loader.init((short) 110, 1, 0, -1, 0, -1, 0, -1, this);
			break;
		case 113:
			Loader.init((short) 113, 3, 0, -1, 1, 0, 0, -1, this);
			Utils.setupCounter(this);
			break;
		case 116:
			Loader.init((short) 116, 6, 0, -1, 1, 0, 0, -1, this);
			count = 3;
			Utils.setInt(0, 8, this);
			slots[1] = new Entity(208);
			slots[4] = new Entity(171);
			((Entity) slots[4]).slots[5] = this;
			break;
		case 117:
			Loader.init((short) 117, 8, 0, -1, 6, 0, 0, -1, this);
			slots[7] = null;
			offset = (short) 0;
			state = (short) 1;
			// Ints 1 through 5 start at -1. Slots 5 and 3 wrap the same kind-185 map held in slot
			// 6, as a kind-77 sprite and a kind-54 sprite, so both wrappers share that one map.
			Utils.setInt(4, -1, this);
			Utils.setInt(5, -1, this);
			Utils.setInt(1, -1, this);
			Utils.setInt(2, -1, this);
			Utils.setInt(3, -1, this);
			slots[1] = new Entity(208);
			slots[6] = new Entity(185);
			slots[5] = new Entity((Entity) slots[6], 77);
			slots[3] = new Entity((Entity) slots[6], 54);
			slots[7] = new int[3];
			slots[4] = new Entity(171);
			((Entity) slots[4]).slots[5] = this;
			break;
		case 118:
			Loader.init((short) 118, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 119:
			Loader.init((short) 119, 3, 0, -1, 0, -1, 0, -1, this);
			// Slot 1 holds a new empty String object, and slot 0 is explicitly null.
			slots[1] = new String();
			slots[0] = null;
			break;
		case 120:
			Loader.init((short) 120, 8, 6, 2, 4, 6, 0, -1, this);
			Utils.setupBox(this);
			break;
		case 121:
			Loader.init((short) 121, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 122:
			Loader.init((short) 122, 14, 0, -1, 5, 0, 0, -1, this);
			Loader.setupWindow(this);
			slots[13] = null;
			level = (short) 3;
			// Slot 9 takes whatever Loader.resolve returns for the game's player. Slot 13 is
			// nulled before the placement child is added, and only afterwards becomes a
			// three-element array.
			slots[9] = Loader.resolve(Utils.getPlayer(Loader.game()));
			slots[11] = new Entity(230);
			slots[12] = new Entity(this, -105, -105, 9, 1, 129);
			Utils.add((Entity) slots[12], this);
			slots[13] = new Entity[3];
			break;
		case 124:
			Loader.init((short) 124, 13, 0, -1, 5, 0, 0, -1, this);
			Utils.setupView(this);
			// Same child pattern as kinds 149 and 236: a kind-212 node with count 1 and state 1, a
			// 2-by-1 placement at (0, -96), the checks node, then kinds 245 and 246 (the last two
			// not in 236).
			slots[12] = new Entity(true, true, 212);
			Utils.add((Entity) slots[12], this);
			Utils.add(new Entity(this, 0, -96, 2, 1, 129), this);
			slots[10] = new Entity(68);
			Utils.add((Entity) slots[10], this);
			slots[9] = new Entity(245);
			Utils.add((Entity) slots[9], this);
			slots[11] = new Entity(246);
			Utils.add((Entity) slots[11], this);
			break;
		case 125:
			Loader.init((short) 125, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 127:
			Loader.init((short) 127, 1, 0, -1, 1, 0, 0, -1, this);
			Utils.setInt(0, 0, this);
			count = (short) 1;
			break;
		case 128:
			Loader.init((short) 128, 2, 0, -1, 20, 0, 0, -1, this);
			Loader.setupMap(this);
			break;
		case 130:
			Loader.init((short) 130, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 131:
			Loader.init((short) 131, 4, 0, -1, 0, -1, 0, -1, this);
			break;
		case 134:
			// Shorts 1 and 8 both start at -1 after the sprite setup.
			Loader.init((short) 134, 6, 9, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			Loader.setShort(8, (short) -1, this);
			break;
		case 135:
			Loader.init((short) 135, 15, 0, -1, 11, 0, 0, -1, this);
			Loader.setupLayout(this);
			// Size is forced to 0 after setupLayout, whatever that setup left.
			size = (short) 0;
			break;
		case 136:
			Loader.init((short) 136, 21, 6, 2, 5, 6, 0, -1, this);
			Utils.setupBase(this);
			slots[7] = null;
			// Writes indexes 1 to 4 through Loader.storeInt and then reads 2 and 4 back through
			// Utils.getInt to size the two groups. The group lengths therefore follow whatever
			// those stores leave readable.
			Loader.storeInt(1, 3, this);
			slots[10] = null;
			slots[9] = null;
			slots[11] = null;
			slots[13] = null;
			slots[16] = null;
			slots[12] = null;
			Loader.setShort(5, (short) 4, this);
			Loader.storeInt(3, 5, this);
			Loader.storeInt(2, 6, this);
			Loader.storeInt(4, 4, this);
			Entity[] firstGroup = new Entity[Utils.getInt(2, this)];
			slots[10] = firstGroup;
			Entity[] secondGroup = new Entity[Utils.getInt(4, this)];
			slots[16] = secondGroup;
			slots[9] = new Entity[3];
			slots[11] = new Entity[5];
			slots[12] = new Entity[5];
			slots[13] = new Entity[2];
			break;
		case 137:
			Loader.init((short) 137, 2, 0, -1, 0, -1, 0, -1, this);
			slots[0] = null;
			slots[0] = new boolean[8];
			break;
		case 138:
			Loader.init((short) 138, 1, 0, -1, 0, -1, 0, -1, this);
			slots[0] = null;
			state = (short) 5;
			// Slot 0 receives a copy of {4, 5, 6, 8, 9}, not the local array itself. State 5
			// equals the entry count.
			short[] values = new short[5];
			values[0] = (short) 4;
			values[1] = (short) 5;
			values[2] = (short) 6;
			values[3] = (short) 8;
			values[4] = (short) 9;
			slots[0] = new short[5];
			for (int index = 0; index < 5; index++)
				((short[]) slots[0])[index] = values[index];
			break;
		case 139:
			Loader.init((short) 139, 26, 0, -1, 6, 0, 0, -1, this);
			Loader.setupDialog(this);
			slots[11] = null;
			// Clears slots 11, 22, 21 and 20 before replacing them with nine-element arrays. The
			// loop then sets every element to null, so the arrays start empty.
			slots[22] = null;
			slots[21] = null;
			slots[20] = null;
			level = (short) 2;
			slots[11] = new Frame[9];
			slots[22] = new Entity[9];
			slots[21] = new Entity[9];
			slots[20] = new Entity[9];
			for (int index = 0; index < 9; index++) {
				((Frame[]) slots[11])[index] = null;
				((Entity[]) slots[22])[index] = null;
				((Entity[]) slots[21])[index] = null;
				((Entity[]) slots[20])[index] = null;
			}
			// Same child pattern: a kind-212 node with count 1 and state 1, a kind-129 placement
			// at (-110, -104) sized 9 by 1, the checks node, then a kind-201 node.
			slots[17] = new Entity(true, true, 212);
			Utils.add((Entity) slots[17], this);
			slots[18] = new Entity(this, -110, -104, 9, 1, 129);
			Utils.add((Entity) slots[18], this);
			slots[9] = new Entity(68);
			Utils.add((Entity) slots[9], this);
			slots[10] = new Entity(201);
			Utils.add((Entity) slots[10], this);
			break;
		case 141:
			Loader.init((short) 141, 1, 0, -1, 0, -1, 0, -1, this);
			break;
		case 143:
			Loader.init((short) 143, 1, 0, -1, 0, -1, 0, -1, this);
			break;
		case 145:
			Loader.init((short) 145, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 147:
			Loader.init((short) 147, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 148:
			Loader.init((short) 148, 7, 0, -1, 5, 0, 0, -1, this);
			Utils.setupSlider(this);
			break;
		case 149:
			Loader.init((short) 149, 18, 0, -1, 7, 0, 0, -1, this);
			Loader.setupDialog(this);
			slots[16] = null;
			slots[15] = null;
			// Int 6 starts at -1. The kind-199 branch of the int-and-kind constructor instead
			// stores a caller value there.
			Utils.setInt(6, -1, this);
			slots[16] = new Entity[6];
			slots[15] = new Entity[6];
			slots[17] = new Entity(145);
			// Each of the six slot-16 entries is its own zero-length text node, while the slot-15
			// array stays all null.
			for (int index = 0; index < 6; index++)
				((Entity[]) slots[16])[index] = new Entity(29);
			slots[14] = new Entity(true, true, 212);
			Utils.add((Entity) slots[14], this);
			Utils.add(new Entity(this, 0, -96, 2, 1, 129), this);
			slots[10] = new Entity(68);
			Utils.add((Entity) slots[10], this);
			slots[9] = new Entity(245);
			Utils.add((Entity) slots[9], this);
			slots[11] = new Entity(246);
			Utils.add((Entity) slots[11], this);
			break;
		case 150:
			Loader.init((short) 150, 12, 0, -1, 11, 0, 0, -1, this);
			Utils.setupPage(this);
			break;
		case 151:
			Loader.init((short) 151, 16, 4, 2, 0, -1, 0, -1, this);
			Utils.setupBase(this);
			slots[10] = null;
			slots[10] = new Entity[12];
			// The cast selects the Entity-and-int constructor over the int-array one. The kind-45
			// link is therefore made with a null entity and index -1.
			slots[13] = new Entity((Entity) null, 45);
			break;
		case 155:
			Loader.init((short) 155, 9, 0, -1, 0, -1, 0, -1, this);
			slots[5] = null;
			slots[6] = null;
			slots[4] = null;
			slots[8] = null;
			slots[7] = null;
			slots[1] = null;
			// Slots 4 through 8 and slot 1 are cleared first. Then four five-int arrays and a
			// seven-element Entity array are allocated; slots 2 and 3 are left untouched.
			slots[5] = new int[5];
			slots[6] = new int[5];
			slots[1] = new Entity[7];
			slots[8] = new int[5];
			slots[7] = new int[5];
			slots[4] = new int[5];
			break;
		case 156:
			Loader.init((short) 156, 4, 1, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			// Slot 3 is a three-element short array, allocated after setupSprite so the sprite
			// setup cannot overwrite it.
			slots[3] = new short[3];
			break;
		case 157:
			Loader.init((short) 157, 8, 0, -1, 5, 0, 0, -1, this);
			Utils.setupSlider(this);
			break;
		case 160:
			Loader.init((short) 160, 1, 0, -1, 0, -1, 0, -1, this);
			size = (short) 255;
			break;
		case 161:
			Loader.init((short) 161, 11, 9, 2, 2, 5, 0, -1, this);
			Utils.setupEditor(this);
			break;
		case 162:
			Loader.init((short) 162, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 163:
			Loader.init((short) 163, 1, 0, -1, 11, 0, 0, -1, this);
			Utils.setupBuffer(this);
			break;
		case 164:
			Loader.init((short) 164, 14, 0, -1, 11, 0, 0, -1, this);
			Utils.setupPage(this);
			break;
		case 165:
			Loader.init((short) 165, 3, 0, -1, 1, 0, 0, -1, this);
			slots[1] = new Entity[4];
			slots[2] = new int[4];
			break;
		case 168:
			Loader.init((short) 168, 9, 0, -1, 9, 0, 0, -1, this);
			Loader.setupDialog(this);
			break;
		case 171:
			Loader.init((short) 171, 6, 4, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			break;
		case 172:
			Loader.init((short) 172, 2, 0, -1, 0, -1, 0, -1, this);
			slots[1] = null;
			count = (short) 255;
			slots[0] = new Entity(165);
			// Shifting undoes the multiply: with count 255, 255 * 256 is 65280, and 65280 >> 8 is
			// 255, so level becomes 255.
			level = (short) (count * 256 >> 8);
			// Building this entity replaces whatever the root entity holds in slot 2.
			Loader.root.slots[2] = this;
			// Slot 1 ends up as a one-element Tile array holding Tile(0), filled only after this
			// node is published in root slot 2.
			Tile[] tiles = new Tile[1];
			for (int index = 0; index < 1; index++)
				tiles[index] = new Tile(0);
			slots[1] = tiles;
			break;
		case 176:
			Loader.init((short) 176, 14, 0, -1, 11, 0, 0, -1, this);
			Loader.setupLayout(this);
			break;
		case 177:
			Loader.init((short) 177, 7, 0, -1, 5, 0, 0, -1, this);
			Loader.setupWindow(this);
			break;
		case 178:
			Loader.init((short) 178, 4, 0, -1, 4, 0, 0, -1, this);
			slots[3] = null;
			slots[1] = null;
			// Ints 3, 0, 2 and 1 receive 6, 13, 17 and 21. Slot 2 becomes a kind-167 node, which
			// copies the combined text into its own text node and runs Utils.parse on it.
			Utils.setInt(3, 6, this);
			Utils.setInt(0, 13, this);
			Utils.setInt(2, 17, this);
			Utils.setInt(1, 21, this);
			Entity suffix = new Entity(29);
			slots[2] = new Entity(Loader.concat(Utils.fromString("gamelib"), suffix), 167);
			slots[3] = new Entity[6];
			slots[1] = new byte[161];
			// The first entry is a kind-140 node sized 75 with id 1. The five that follow are
			// sized 86 and take ids from the short array at the game's slot 19, slot 0.
			Entity firstEntry = new Entity(75, 140);
			Loader.setId((short) 1, firstEntry);
			((Entity[]) slots[3])[0] = firstEntry;
			short[] ids = (short[]) ((Entity) Loader.game().slots[19]).slots[0];
			// Entry index runs 1 to 5 while the id index runs 0 to 4, so the id array must hold at
			// least five shorts or an ArrayIndexOutOfBoundsException is thrown.
			for (int index = 1; index < 6; index++) {
				Entity entry = new Entity(86, 140);
				Loader.setId(ids[index - 1], entry);
				((Entity[]) slots[3])[index] = entry;
			}
			break;
		case 181:
			Loader.init((short) 181, 7, 0, -1, 5, 0, 0, -1, this);
			Loader.setupWindow(this);
			level = (short) 2;
			break;
		case 184:
			Loader.init((short) 184, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 185:
			Loader.init((short) 185, 2, 0, -1, 20, 0, 0, -1, this);
			Loader.setupMap(this);
			break;
		case 187:
			Loader.init((short) 187, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 189:
			Loader.init((short) 189, 10, 6, 2, 2, 5, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			Loader.setShort(4, (short) 1, this);
			break;
		case 192:
			Loader.init((short) 192, 4, 0, -1, 0, -1, 0, -1, this);
			Loader.setupSelector(true, this);
			break;
		case 195:
			Loader.init((short) 195, 3, 0, -1, 1, 1, 0, -1, this);
			slots[2] = null;
			slots[2] = new int[20];
			// Slot 2 holds 0 to 19 in order, and setRange(0, 20) is called after the array is
			// filled.
			for (int index = 0; index < 20; index++)
				((int[]) slots[2])[index] = index;
			Loader.setRange(0, 20, this);
			break;
		case 198:
			Loader.init((short) 198, 5, 0, -1, 0, -1, 0, -1, this);
			slots[3] = null;
			slots[4] = null;
			slots[2] = null;
			slots[1] = null;
			state = (short) 6;
			slots[3] = new int[10];
			slots[4] = new int[5];
			slots[2] = new int[5];
			slots[1] = new byte[5];
			// Each of the five byte indexes is passed to resetSlot after all four arrays exist, so
			// the reset can reach any of them.
			for (int index = 0; index < 5; index++)
				Loader.resetSlot((byte) index, this);
			break;
		case 200:
			Loader.init((short) 200, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			count = (short) 8;
			break;
		case 201:
			Loader.init((short) 201, 2, 0, -1, 0, -1, 0, -1, this);
			// Slot 0 is a kind-43 box, which itself holds a kind-30 node and limits of 75, 0 and
			// -1.
			slots[0] = new Entity(43);
			break;
		case 203:
			Loader.init((short) 203, 16, 4, 2, 2, 6, 0, -1, this);
			Utils.setupGrid(84, this);
			// The kind-212 child is built with count 0 and state 0, kept in slot 14 and added as a
			// child.
			slots[14] = new Entity(false, false, 212);
			Utils.add((Entity) slots[14], this);
			break;
		case 208:
			Loader.init((short) 208, 5, 0, -1, 0, -1, 0, -1, this);
			slots[1] = null;
			slots[1] = new Entity[40];
			break;
		case 210:
			Loader.init((short) 210, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 221:
			Loader.init((short) 221, 24, 9, 2, 2, 5, 0, -1, this);
			Utils.setupEditor(this);
			// Clears the shared Loader.active flag before Utils.activate runs on this editor. This
			// affects global state, not just this node.
			Loader.active = false;
			Utils.activate(this);
			break;
		case 222:
			Loader.init((short) 222, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			Utils.setInt(0, 32, this);
			break;
		case 223:
			Loader.init((short) 223, 3, 0, -1, 0, -1, 0, -1, this);
			Loader.setupHeader(this);
			break;
		case 224:
			Loader.init((short) 224, 14, 0, -1, 11, 0, 0, -1, this);
			Loader.setupLayout(this);
			break;
		case 227:
			Loader.init((short) 227, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 229:
			Loader.init((short) 229, 2, 0, -1, 0, -1, 0, -1, this);
			state = (short) 1;
			slots[1] = new Entity(49);
			// Slot 0 takes the first element of the Tile array in the tile set's slot 1, so that
			// array must have at least one element. The display is made visible afterwards.
			slots[0] = ((Tile[]) Utils.tileSet().slots[1])[0];
			Utils.setLocked(true, this);
			Loader.setVisible(true, Loader.display());
			break;
		case 230:
			Loader.init((short) 230, 2, 0, -1, 1, 0, 0, -1, this);
			slots[1] = new Entity[5];
			break;
		case 231:
			Loader.init((short) 231, 10, 0, -1, 6, 0, 0, -1, this);
			Utils.setupScroll(this);
			break;
		case 232:
			Loader.init((short) 232, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 233:
			Loader.init((short) 233, 9, 0, -1, 5, 0, 0, -1, this);
			Utils.setupView(this);
			break;
		case 236:
			Loader.init((short) 236, 12, 0, -1, 6, 0, 0, -1, this);
			Utils.setupScroll(this);
			slots[11] = new Entity(true, true, 212);
			Utils.add((Entity) slots[11], this);
			Utils.add(new Entity(this, 0, -96, 9, 1, 129), this);
			slots[10] = new Entity(68);
			Utils.add((Entity) slots[10], this);
			break;
		case 237:
			Loader.init((short) 237, 5, 0, -1, 5, 0, 0, -1, this);
			slots[3] = null;
			slots[4] = null;
			slots[2] = null;
			Utils.setInt(1, -1, this);
			// Count 0, level 3 and offset 41 are fixed. Ints 1, 3 and 4 start at -1, and slot 3
			// becomes three rows of 250 entries.
			count = (short) 0;
			level = (short) 3;
			offset = (short) 41;
			Utils.setInt(3, -1, this);
			Utils.setInt(4, -1, this);
			slots[4] = new short[3];
			slots[3] = new Entity[3][250];
			slots[2] = new Entity[4];
			slots[1] = new Entity(222);
			break;
		case 238:
			Loader.init((short) 238, 0, 0, -1, 0, -1, 0, -1, this);
			break;
		case 239:
			Loader.init((short) 239, 2, 0, -1, 2, 0, 0, -1, this);
			slots[1] = null;
			// Slot 1 becomes a 290-element Entity array, all null.
			slots[1] = new Entity[290];
			break;
		case 243:
			Loader.init((short) 243, 1, 0, -1, 1, 0, 0, -1, this);
			break;
		case 244:
			Loader.init((short) 244, 1, 0, -1, 1, 0, 0, -1, this);
			break;
		case 245:
			Loader.init((short) 245, 3, 0, -1, 0, -1, 0, -1, this);
			break;
		default:
			// Every argument not matched above, including 246 itself, lands here as kind 246 with
			// three slots.
			Loader.init((short) 246, 3, 0, -1, 0, -1, 0, -1, this);
			break;
		}
	}

	/**
	 * Pairs a numeric value with a kind. The value becomes text, a grid or list parameter, a
	 * duration, a stored int or an array size, depending on the branch.
	 */
	public Entity(int value, int kind) {
		switch (kind) {
		case 29: {
			Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
			byte[] digits = new byte[16];
			// formatInt writes digits into the 16-byte buffer and returns the first index used.
			// Only the tail from there is copied; for a return of 13, three bytes at indexes 13 to
			// 15 become the text.
			int start = Loader.formatInt(digits, value);
			Utils.setBytes(digits, start, 16 - start, this);
			break;
		}
		case 34:
		case 132:
		case 191:
		case 203:
		case 219:
			// Grid arguments 34, 132, 191, 203 and 219 become kind 219 with the value as the grid
			// parameter. The one-argument and boolean constructors give some of these kinds fixed
			// parameters and extra children.
			Loader.init((short) 219, 12, 4, 2, 2, 6, 0, -1, this);
			Utils.setupGrid(value, this);
			break;
		case 36:
		case 40:
			Loader.init((short) 40, 7, 0, -1, 6, 0, 0, -1, this);
			Loader.setDuration(value, this);
			break;
		case 39:
			// Uses a fixed grid parameter of 90. The value goes into stored int 2, and the
			// kind-212 child has count 0 and state 0.
			Loader.init((short) 39, 15, 4, 2, 3, 6, 0, -1, this);
			Utils.setupGrid(90, this);
			Loader.storeInt(2, value, this);
			slots[12] = new Entity(false, false, 212);
			Utils.add((Entity) slots[12], this);
			break;
		case 74:
		case 220:
		case 234:
			Loader.init((short) 220, 14, 4, 2, 2, 6, 0, -1, this);
			Utils.setupList(value, this);
			break;
		case 101: {
			Loader.init((short) 101, 3, 0, -1, 1, 0, 0, -1, this);
			Utils.setInt(0, value, this);
			count = 4;
			state = (short) 1;
			int enabled;
			// State is first set to 1 and then overwritten: it ends at 1 when Loader.roll with
			// bounds 0 and 1 returns 0, and at 0 otherwise.
			if (Loader.roll((short) 0, (short) 1) == 0)
				enabled = 1;
			else
				enabled = 0;
			state = (short) enabled;
			break;
		}
		case 108:
		case 173: {
			Loader.init((short) 173, 3, 0, -1, 1, 0, 0, -1, this);
			Utils.setInt(0, value, this);
			count = 4;
			state = (short) 1;
			int enabled;
			if (Loader.roll((short) 0, (short) 1) == 0)
				enabled = 1;
			else
				enabled = 0;
			state = (short) enabled;
			break;
		}
		case 136:
		case 144:
			// Arguments 136 and 144 become the smaller kind 144 with the value in stored int 1.
			// The one-argument constructor builds the full kind 136.
			Loader.init((short) 144, 8, 4, 2, 2, 6, 0, -1, this);
			Utils.setupBase(this);
			slots[7] = null;
			Loader.storeInt(1, value, this);
			break;
		case 140:
			Loader.init((short) 140, 2, 0, -1, 0, -1, 0, -1, this);
			slots[1] = null;
			slots[0] = null;
			state = (short) 0;
			// Both arrays take the value as their length. For example, kind 178 passes 75 and 86.
			// A negative value throws NegativeArraySizeException.
			slots[1] = new Entity[value];
			slots[0] = new byte[value];
			break;
		case 199:
			Loader.init((short) 199, 16, 0, -1, 7, 0, 0, -1, this);
			Loader.setupDialog(this);
			// Int 6 takes the value, and slot 15 is a kind-26 node. The children are a kind-212
			// node with count 1 and state 1, a placement at (-110, 11) sized 9 by 4, and the
			// checks node.
			Utils.setInt(6, value, this);
			slots[15] = new Entity(26);
			level = (short) 2;
			slots[12] = new Entity(true, true, 212);
			Utils.add((Entity) slots[12], this);
			slots[13] = new Entity(this, -110, 11, 9, 4, 129);
			Utils.add((Entity) slots[13], this);
			slots[9] = new Entity(68);
			Utils.add((Entity) slots[9], this);
			break;
		default:
			// Any other kind, including 11 itself, becomes kind 11 with the value as the table
			// parameter. The one-argument constructor maps 11 to kind 58 instead.
			Loader.init((short) 11, 20, 4, 2, 4, 6, 0, -1, this);
			Utils.setupTable(value, this);
			break;
		}
	}

	/**
	 * Kind 188 and every other kind differ only in the init code and one init argument. Both hand
	 * the same int array to Loader.setData.
	 */
	public Entity(int[] data, int kind) {
		if (kind != 188) {
			Loader.init((short) 91, 3, 2, 0, 0, -1, 0, -1, this);
			Loader.setData(data, this);
			return;
		}
		Loader.init((short) 188, 4, 2, 0, 0, -1, 0, -1, this);
		Loader.setData(data, this);
	}

	/**
	 * Stores first, second and span as ints 4, 5 and 3, sets ints 1 and 2 to -1, and sizes slot 4
	 * by span.
	 */
	public Entity(int first, int second, int span, int unused) {
		Loader.init((short) 216, 5, 0, -1, 7, 0, 0, -1, this);
		slots[4] = null;
		Utils.setInt(4, first, this);
		Utils.setInt(5, second, this);
		Utils.setInt(3, span, this);
		Utils.setInt(1, -1, this);
		Utils.setInt(2, -1, this);
		// Holds two ints per cell of a span-by-span square: span 10 gives 200 entries. Span 0
		// gives an empty array, and a span large enough to overflow int yields a negative size and
		// NegativeArraySizeException.
		slots[4] = new int[span * span * 2];
	}

	/**
	 * Same setup as the kind-108 branch of the int-and-kind constructor, with the same
	 * roll-decided state, but it also sets level from the byte argument.
	 */
	public Entity(byte newLevel, int value, int unused) {
		Loader.init((short) 108, 3, 0, -1, 1, 0, 0, -1, this);
		Utils.setInt(0, value, this);
		count = 4;
		state = (short) 1;
		int enabled;
		if (Loader.roll((short) 0, (short) 1) == 0)
			enabled = 1;
		else
			enabled = 0;
		state = (short) enabled;
		level = newLevel;
	}

	public Entity(byte value, int kind) {
		// Kind 29 turns the byte into digit text. Kind 28 stores it in state. Any other kind
		// becomes kind 100 with the byte in count and state fixed at 6.
		if (kind != 29) {
			if (kind != 28) {
				Loader.init((short) 100, 1, 0, -1, 6, 0, 0, -1, this);
				count = value;
				state = (short) 6;
				return;
			}
			Loader.init((short) 28, 0, 0, -1, 0, -1, 0, -1, this);
			state = value;
			return;
		}
		Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
		byte[] digits = new byte[16];
		int start = Loader.formatInt(digits, value);
		Utils.setBytes(digits, start, 16 - start, this);
	}

	/**
	 * Kind 169 simply copies the four arguments into the fields of the same names, widening the
	 * bytes to short.
	 */
	public Entity(short level, short size, byte state, byte count) {
		Loader.init((short) 169, 1, 0, -1, 0, -1, 0, -1, this);
		this.level = level;
		this.size = size;
		this.state = state;
		this.count = count;
	}

	/**
	 * The flag's role depends on kind: it configures a selector, toggle or checks node, sets the
	 * menu's offset, decides whether kind 14 gets children, or sets the form's size.
	 */
	public Entity(boolean flag, int kind) {
		switch (kind) {
		case 192:
			Loader.init((short) 192, 4, 0, -1, 0, -1, 0, -1, this);
			Loader.setupSelector(flag, this);
			break;
		case 19:
			Loader.init((short) 19, 15, 0, -1, 6, 0, 0, -1, this);
			Loader.setupMenu(this);
			// The menu's kind-212 child has count 1 and state 1, and the placement sits at (0,
			// -97) sized 9 by 1. Children are added in this order: 212, placement, checks, 245,
			// 246.
			slots[13] = new Entity(true, true, 212);
			Utils.add((Entity) slots[13], this);
			slots[14] = new Entity(this, 0, -97, 9, 1, 129);
			Utils.add((Entity) slots[14], this);
			offset = (short) (flag ? 1 : 0);
			slots[11] = new Entity(68);
			Utils.add((Entity) slots[11], this);
			slots[10] = new Entity(245);
			Utils.add((Entity) slots[10], this);
			slots[12] = new Entity(246);
			Utils.add((Entity) slots[12], this);
			break;
		case 57:
			Loader.init((short) 57, 8, 8, 2, 4, 6, 0, -1, this);
			Loader.setupToggle(flag, this);
			break;
		case 68:
			Loader.init((short) 68, 4, 0, -1, 0, -1, 0, -1, this);
			Utils.setupChecks(flag, this);
			break;
		case 14:
			Loader.init((short) 14, 2, 0, -1, 0, -1, 0, -1, this);
			// Only a true flag fills slots 0 and 1, with a kind-237 node and a kind-42 table of
			// 500 cells. With false, both stay as Loader.init left them.
			if (flag) {
				slots[0] = new Entity(237);
				slots[1] = new Entity(42);
			}
			break;
		default:
			// Kind 197 and any unlisted kind become a kind-197 form. Size 1 means the flag was
			// true. The one-argument constructor maps 197 to a plain kind-89 form.
			Loader.init((short) 197, 17, 1, 10, 6, 0, 0, -1, this);
			Loader.setupForm(this);
			size = (short) (flag ? 1 : 0);
			slots[14] = new Entity(false, true, 212);
			// The placement at (0, 0) sized 2 by 2 is created before either child is added. The
			// kind-212 child with count 0 and state 1 is added first.
			slots[16] = new Entity(this, 0, 0, 2, 2, 129);
			Utils.add((Entity) slots[14], this);
			Utils.add((Entity) slots[16], this);
			slots[12] = new Entity(68);
			Utils.add((Entity) slots[12], this);
			slots[11] = new Entity(245);
			Utils.add((Entity) slots[11], this);
			slots[13] = new Entity(246);
			Utils.add((Entity) slots[13], this);
			break;
		}
	}

	/**
	 * Kind 212 stores the two booleans as count and state, clears slot 8 and sets int 1 to 0. Any
	 * other kind becomes a kind-132 grid with the booleans in shorts 4 and 5 and an eight-element
	 * array in slot 13.
	 */
	public Entity(boolean first, boolean second, int kind) {
		if (kind != 212) {
			Loader.init((short) 132, 15, 6, 2, 2, 6, 0, -1, this);
			Utils.setupGrid(84, this);
			slots[13] = null;
			Loader.setShort(4, (short) (first ? 1 : 0), this);
			Loader.setShort(5, (short) (second ? 1 : 0), this);
			slots[13] = new Entity[8];
			return;
		}
		Loader.init((short) 212, 10, 0, -1, 2, 0, 0, -1, this);
		slots[8] = null;
		count = (short) (first ? 1 : 0);
		state = (short) (second ? 1 : 0);
		Utils.setInt(1, 0, this);
	}

	/**
	 * Utils.textLength decides how many leading bytes of the array become the text, starting at
	 * index 0.
	 */
	public Entity(byte[] text) {
		Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
		Utils.setBytes(text, 0, Utils.textLength(text), this);
	}

	/**
	 * Kind 93 holds a position plus the byte level; the last argument is not read.
	 */
	public Entity(byte newLevel, int x, int y, int unused) {
		Loader.init((short) 93, 2, 0, -1, 0, -1, 0, -1, this);
		Loader.setPosition(x, y, this);
		level = newLevel;
	}

	/**
	 * The mode byte goes into short 5 and the flag into short 4. A kind-212 child with count 1 and
	 * state 1 and a kind-201 child are kept in slots 14 and 12 and added as children.
	 */
	public Entity(byte mode, boolean flag) {
		Loader.init((short) 191, 17, 6, 2, 2, 6, 0, -1, this);
		Utils.setupGrid(104, this);
		Loader.setShort(5, (short) mode, this);
		Loader.setShort(4, (short) (flag ? 1 : 0), this);
		slots[14] = new Entity(true, true, 212);
		Utils.add((Entity) slots[14], this);
		slots[12] = new Entity(201);
		Utils.add((Entity) slots[12], this);
	}

	/**
	 * Same digit formatting as the byte and int variants, applied to a short.
	 */
	public Entity(short number) {
		Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
		byte[] digits = new byte[16];
		int start = Loader.formatInt(digits, number);
		Utils.setBytes(digits, start, 16 - start, this);
	}

	/**
	 * Int 0 stores 24 plus the index, so index 3 gives 27. Slot 4 keeps the source node, and count
	 * records the flag.
	 */
	public Entity(int index, Entity source, boolean flag) {
		Loader.init((short) 235, 10, 0, -1, 3, 0, 0, -1, this);
		slots[2] = null;
		slots[1] = null;
		Utils.setInt(0, 24 + index, this);
		slots[4] = source;
		Utils.setInt(1, -1, this);
		Utils.setInt(2, -1, this);
		count = (short) (flag ? 1 : 0);
		state = (short) 1;
		slots[2] = new byte[6816];
		slots[1] = new boolean[6816];
		// Every one of the 6816 bytes is set to 102, while the 6816 booleans are explicitly set
		// false.
		for (int position = 0; position < 6816; position++)
			((byte[]) slots[2])[position] = (byte) 102;
		for (int position = 0; position < ((boolean[]) slots[1]).length; position++)
			((boolean[]) slots[1])[position] = false;
		// The kind-142 node copies from this node through Loader.copyFrom, so it runs after slots
		// 1, 2 and 4 are filled. Slots 6 and 7 are two separate kind-196 nodes at (-1, -1).
		slots[5] = new Entity(this, 142);
		slots[6] = new Entity(-1, -1, 196);
		slots[7] = new Entity(-1, -1, 196);
	}

	/**
	 * Kind 85 keeps the two entities and the brush in slots 6, 5 and 4, plus two 5-by-5 int
	 * tables.
	 */
	public Entity(Entity first, Entity second, Brush brush) {
		Loader.init((short) 85, 9, 1, 2, 1, 3, 0, -1, this);
		Loader.setupSprite(this);
		slots[7] = null;
		slots[8] = null;
		slots[6] = first;
		slots[5] = second;
		slots[4] = brush;
		slots[7] = new int[5][5];
		slots[8] = new int[5][5];
		// Slot 7 gets col * 7 - row * 16 and slot 8 gets -(row * 4 + col * 14). For row 2, col 3
		// these are -11 and -50. Slot 7 spans -64 to 28, and slot 8 is never positive.
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 5; col++) {
				((int[][]) slots[7])[row][col] = -row * 16 - -col * 7;
				((int[][]) slots[8])[row][col] = -row * 4 + -col * 14;
			}
		}
	}

	/**
	 * Kind 111 and every other kind differ only in the init code and slot request (9 against 8).
	 * Both pass the parent and rectangle unchanged to Utils.place.
	 */
	public Entity(Entity parent, int x, int y, int width, int height, int kind) {
		if (kind != 111) {
			Loader.init((short) 129, 8, 0, -1, 4, 1, 0, -1, this);
			Utils.place(parent, x, y, width, height, this);
			return;
		}
		Loader.init((short) 111, 9, 0, -1, 4, 1, 0, -1, this);
		Utils.place(parent, x, y, width, height, this);
	}

	/**
	 * Each kind selects its own init code and second init argument, and every branch binds the
	 * entity and frame with Loader.bindFrame. Unknown kinds become kind 202.
	 */
	public Entity(Entity entity, Frame frame, int kind) {
		switch (kind) {
		case 166:
			Loader.init((short) 166, 8, 5, 2, 0, -1, 0, -1, this);
			Loader.bindFrame(entity, frame, this);
			break;
		case 60:
			Loader.init((short) 60, 5, 12, 2, 0, -1, 0, -1, this);
			Loader.bindFrame(entity, frame, this);
			break;
		case 84:
			Loader.init((short) 84, 5, 11, 2, 0, -1, 0, -1, this);
			Loader.bindFrame(entity, frame, this);
			break;
		case 8:
			Loader.init((short) 8, 5, 4, 2, 0, -1, 0, -1, this);
			Loader.bindFrame(entity, frame, this);
			break;
		case 242:
			Loader.init((short) 242, 5, 11, 2, 0, -1, 0, -1, this);
			Loader.bindFrame(entity, frame, this);
			break;
		default:
			Loader.init((short) 202, 5, 2, 2, 0, -1, 0, -1, this);
			Loader.bindFrame(entity, frame, this);
			break;
		}
	}

	/**
	 * Kind 207 copies the base and stores the flag in level. Kind 218 builds a settings-style
	 * node. Every other kind becomes kind 225, whose size and probe depend on the flag.
	 */
	public Entity(Entity entity, boolean flag, int kind) {
		if (kind == 207) {
			Loader.init((short) 207, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			level = (short) (flag ? 1 : 0);
			return;
		}
		if (kind == 218) {
			Loader.init((short) 218, 9, 0, -1, 6, 0, 0, -1, this);
			slots[6] = entity;
			// Int 1 is 8000 and int 5 is 16, with size 9 and level 1. The six children, of kinds
			// 155, 82, 239, 81, 14 and 192, are built only when the flag is true.
			Utils.setInt(1, 8000, this);
			size = (short) 9;
			level = (short) 1;
			Utils.setInt(5, 16, this);
			if (flag) {
				slots[1] = new Entity(155);
				slots[7] = new Entity(82);
				slots[8] = new Entity(239);
				slots[5] = new Entity(81);
				slots[2] = new Entity(true, 14);
				slots[3] = new Entity(192);
			}
			return;
		}
		Loader.init((short) 225, 4, 0, -1, 3, 0, 0, -1, this);
		Utils.copyBase(entity, this);
		offset = (short) 0;
		int mode;
		if (flag)
			mode = 0;
		else
			mode = 1;
		// A true flag gives size 0 and a false flag gives size 1. Slot 3 is a kind-45 link around
		// a fresh kind-102 node, the same shape kind 53 builds.
		size = (short) mode;
		Utils.setInt(2, 9, this);
		Entity player = Utils.getPlayer(Loader.game());
		// The player lookup and Loader.locate run whether or not size is 0, so they execute even
		// when the probe below is skipped.
		Entity located = Loader.locate(Loader.resolve(player));
		slots[3] = new Entity(new Entity(102), 45);
		// Only size 0 builds a kind-222 probe configured with the target's kind and position and
		// the wrapped area. Level becomes 1 when Loader.check rejects the probe and 0 when it
		// accepts it. With size 1, level keeps its init value.
		if ((byte) size == 0) {
			Entity target = Utils.getTarget(located);
			Entity area = Loader.wrap(Utils.getArea(Loader.lookup(player)));
			short targetKind = Utils.getKind(target);
			int x = Utils.getX(target);
			int y = Utils.getY(target);
			Entity probe = new Entity(222);
			Loader.configure(probe, (byte) 4, true, targetKind, x, y, area);
			int blocked;
			if (!Loader.check(probe))
				blocked = 1;
			else
				blocked = 0;
			level = (short) blocked;
		}
	}

	/**
	 * Any kind other than 24 builds kind 86 with the mode as level. Kind 24 fixes level at 6 after
	 * a brief 18 and sets two ints from the mode.
	 */
	public Entity(Entity entity, byte mode, int kind) {
		if (kind != 24) {
			Loader.init((short) 86, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			level = mode;
			return;
		}
		Loader.init((short) 24, 3, 0, -1, 4, 0, 0, -1, this);
		Utils.copyBase(entity, this);
		level = (short) 18;
		Utils.setInt(2, -1, this);
		level = (short) 6;
		// Mode 0 stores 2000 and 2 in ints 3 and 2. Mode 1 stores 5000 and 3, and mode 2 stores
		// 5000 and 4. Any other mode leaves int 2 at -1 and int 3 unset.
		switch (mode) {
		case 0:
			Utils.setInt(3, 2000, this);
			Utils.setInt(2, 2, this);
			break;
		case 1:
		case 2:
			Utils.setInt(3, 5000, this);
			int step;
			if (mode == 1)
				step = 3;
			else
				step = 4;
			Utils.setInt(2, step, this);
			break;
		default:
			break;
		}
	}

	public Entity(Entity first, Entity second, int kind) {
		// Kind 174 keeps both entities, sets ints 2 through 7 to -1, and allocates a six-int array
		// and a 125-entry Entity array. Kind 226 copies from the first entity and takes its column
		// and row from the second.
		if (kind != 226) {
			Loader.init((short) 174, 5, 0, -1, 8, 0, 0, -1, this);
			slots[4] = null;
			slots[3] = null;
			slots[2] = first;
			slots[1] = second;
			Utils.setInt(4, -1, this);
			Utils.setInt(3, -1, this);
			Utils.setInt(2, -1, this);
			Utils.setInt(7, -1, this);
			Utils.setInt(6, -1, this);
			Utils.setInt(5, -1, this);
			slots[4] = new int[6];
			slots[3] = new Entity[125];
			return;
		}
		Loader.init((short) 226, 3, 0, -1, 4, 0, 0, -1, this);
		Loader.copyFrom(first, this);
		level = (short) 5;
		// The column and row are stored before Utils.update runs, so the update sees the new
		// position.
		Utils.setInt(0, Utils.getCol(second), this);
		Utils.setInt(1, Utils.getRow(second), this);
		Utils.update(this);
	}

	/**
	 * Builds four kind-47 toggles in slot 2 and four framed views in slot 0. Index i of each array
	 * belongs together, and the flags go only to the first two toggles and to count and state.
	 */
	public Entity(Entity parent, Frame frame, boolean first, boolean second, int unused) {
		Loader.init((short) 51, 3, 0, -1, 0, -1, 0, -1, this);
		slots[2] = null;
		slots[0] = null;
		slots[1] = parent;
		count = (short) (first ? 1 : 0);
		state = (short) (second ? 1 : 0);
		slots[2] = new Entity[4];
		slots[0] = new Entity[4];
		Entity[] toggles = (Entity[]) slots[2];
		Entity[] framed = (Entity[]) slots[0];
		Entity firstToggle = new Entity(47);
		Loader.setFlag(first, firstToggle);
		toggles[0] = firstToggle;
		Entity secondToggle = new Entity(47);
		Loader.setFlag(second, secondToggle);
		toggles[1] = secondToggle;
		Entity thirdToggle = new Entity(47);
		toggles[2] = thirdToggle;
		Entity fourthToggle = new Entity(47);
		toggles[3] = fourthToggle;
		// Layout runs once all four toggles exist but before the framed views are created.
		Utils.layout(this);
		// The four views use frame kinds 166, 8, 84 and 60 in that order, so toggle 0 is bound as
		// kind 166 and toggle 3 as kind 60.
		framed[0] = new Entity(firstToggle, frame, 166);
		framed[1] = new Entity(secondToggle, frame, 8);
		framed[2] = new Entity(thirdToggle, frame, 84);
		framed[3] = new Entity(fourthToggle, frame, 60);
		// Each view is activated and its toggle is added to the parent and refreshed, one index at
		// a time.
		for (int index = 0; index < 4; index++) {
			Utils.activate(framed[index]);
			Entity toggle = toggles[index];
			Loader.addChild(parent, toggle);
			Loader.refresh(toggle);
		}
	}

	/**
	 * Copies length bytes starting at start from the source's slot 0. That slot must hold a byte
	 * array, or the cast fails.
	 */
	public Entity(Entity text, int start, int length, int unused) {
		Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
		Utils.setBytes((byte[]) text.slots[0], start, length, this);
	}

	/**
	 * Most branches keep the given entity in a slot, copy its base, or link, wrap or bind it. The
	 * default adds a new kind-47 sprite as a child of the entity.
	 */
	public Entity(Entity entity, int kind) {
		switch (kind) {
		case 6: {
			Loader.init((short) 6, 24, 4, 2, 4, 6, 0, -1, this);
			Utils.setupTable(100, this);
			slots[21] = null;
			slots[20] = null;
			slots[22] = entity;
			slots[21] = new Frame[8];
			slots[20] = new Frame[1];
			Entity game = Loader.game();
			int index = -1;
			Entity found = Loader.lookup(Utils.getPlayer(game));
			Entity holder = (Entity) found.slots[5];
			Entity settings = Utils.getSettings(game);
			// A stored value other than -1 at index 1 of the settings node is used as is.
			// Otherwise the index is derived from the entity's state and written back, so later
			// builds reuse it.
			if (Loader.getValue(1, settings) != -1) {
				index = Loader.getValue(1, settings);
			} else {
				switch ((byte) entity.state) {
				case 0:
					index = 1;
					break;
				case 1:
					index = 3;
					break;
				case 2:
					index = 2;
					break;
				case 3:
					// The two level branches pick from pairs starting at 21. State 3 with holder
					// level 2 gives 21 + 4 = 25, and state 4 with level 2 gives 21 + 4 + 1 = 26.
					index = 21 + (byte) holder.level * 2 + 0;
					break;
				case 4:
					index = 21 + Utils.getLevel(holder) * 2 + 1;
					break;
				case 5:
					// Adds the state of the first element returned by Loader.firstOf to 23, so a
					// state of 1 gives 24.
					index = 23 + (byte) Loader.firstOf(Utils.getState(found)).state * 1;
					break;
				case 6:
					index = 6;
					break;
				case 7:
					index = 7;
					break;
				case 8:
					if (Utils.isActive(Loader.getMode(found)))
						index = 28;
					else
						index = 29;
					break;
				default:
					break;
				}
				// An entity state outside 0 to 8 leaves index at -1, and -1 is written back, so
				// the next build derives the index again.
				Utils.setInt(1, index, settings);
			}
			Loader.storeInt(2, index, this);
			break;
		}
		case 12:
			Loader.init((short) 12, 6, 0, -1, 2, 2, 0, -1, this);
			// Kinds 12, 48 and 114 here call Loader.setSource with id -1 at (0, 0). The
			// five-argument constructor at the end passes caller values instead.
			Loader.setSource(entity, (short) -1, 0, 0, this);
			break;
		case 15:
			Loader.init((short) 15, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 24:
		case 53:
		case 69:
		case 86:
		case 175:
		case 225:
			// Arguments 24, 53, 69, 86, 175 and 225 all become a plain kind-175 node with a copied
			// base.
			Loader.init((short) 175, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 29:
			Loader.init((short) 29, 1, 0, -1, 0, -1, 0, -1, this);
			Utils.setBytes((byte[]) entity.slots[0], 0, Utils.textLength((byte[]) entity.slots[0]), this);
			break;
		case 33:
			Loader.init((short) 33, 16, 0, -1, 1, 8, 0, -1, this);
			slots[2] = null;
			slots[2] = new Frame[40];
			slots[15] = null;
			slots[14] = null;
			slots[13] = null;
			slots[12] = null;
			slots[9] = entity;
			state = (short) 3;
			slots[15] = new short[4];
			slots[14] = new Entity[4];
			slots[13] = new Entity[4];
			slots[12] = new Entity[4];
			break;
		case 38:
			Loader.init((short) 38, 4, 0, -1, 12, 0, 0, -1, this);
			slots[1] = entity;
			slots[2] = new Entity(10);
			Utils.setInt(11, 100, this);
			break;
		case 45:
			Loader.init((short) 45, 4, 0, -1, 2, 0, 0, -1, this);
			// Links with index -1. The three-argument Entity-int-int constructor passes a caller
			// index instead.
			Loader.link(entity, -1, this);
			break;
		case 48:
			Loader.init((short) 48, 6, 0, -1, 4, 2, 0, -1, this);
			Loader.setSource(entity, (short) -1, 0, 0, this);
			offset = (short) 0;
			break;
		case 50:
		case 64:
			Loader.init((short) 50, 2, 0, -1, 0, -1, 0, -1, this);
			// Copies the entity's x, y and level. Arguments 50 and 64 both become kind 50.
			Loader.setPosition(Utils.getX(entity), Utils.getY(entity), this);
			level = entity.level;
			break;
		case 54:
			Loader.init((short) 54, 6, 0, -1, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			slots[3] = entity;
			break;
		case 55:
			Loader.init((short) 55, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 56:
			Loader.init((short) 56, 22, 5, 2, 4, 6, 0, -1, this);
			Utils.setupTable(96, this);
			slots[21] = entity;
			break;
		case 65:
			Loader.init((short) 65, 20, 8, 2, 0, -1, 0, -1, this);
			Loader.setupFrame(this);
			// Shorts 6 and 4 are set to 1. Slot 7 is a kind-128 map, and slots 11, 8 and 9 wrap
			// that same map as kinds 77, 54 and 205.
			Loader.setShort(6, (short) 1, this);
			Loader.setShort(4, (short) 1, this);
			slots[19] = new short[4];
			slots[7] = new Entity(128);
			slots[11] = new Entity((Entity) slots[7], 77);
			slots[8] = new Entity((Entity) slots[7], 54);
			slots[9] = new Entity((Entity) slots[7], 205);
			break;
		case 70:
		case 111:
		case 129:
			Loader.init((short) 70, 1, 0, -1, 0, -1, 0, -1, this);
			// Arguments 70, 111 and 129 become a one-slot kind 70. Utils.assign receives the
			// entity together with this node.
			Utils.assign(entity, this);
			break;
		case 77:
			Loader.init((short) 77, 9, 0, -1, 1, 2, 0, -1, this);
			Loader.setupSprite(this);
			slots[3] = null;
			slots[4] = entity;
			// Clears slot 3, stores the entity in slot 4, and calls Utils.setSize with 0 and 260.
			// The flag is cleared before a five-element Brush array replaces slot 3.
			Utils.setSize(0, 260, this);
			Loader.setFlag(false, this);
			slots[3] = new Brush[5];
			break;
		case 114:
			Loader.init((short) 114, 7, 0, -1, 3, 2, 0, -1, this);
			Loader.setSource(entity, (short) -1, 0, 0, this);
			break;
		case 115:
			Loader.init((short) 115, 7, 0, -1, 0, -1, 0, -1, this);
			Utils.assign(entity, this);
			break;
		case 126:
			Loader.init((short) 126, 6, 0, -1, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			slots[3] = entity;
			break;
		case 142:
		case 226:
			Loader.init((short) 142, 3, 0, -1, 3, 0, 0, -1, this);
			Loader.copyFrom(entity, this);
			break;
		case 146:
			Loader.init((short) 146, 4, 0, -1, 2, 0, 0, -1, this);
			slots[3] = null;
			slots[2] = entity;
			// Int 0 is -101 and slot 3 is an 11-int array. The kind-136 child in slot 1 points
			// back through its slot 5 before Loader.register sees this node.
			Utils.setInt(0, -101, this);
			count = (short) 1;
			slots[3] = new int[11];
			slots[1] = new Entity(136);
			((Entity) slots[1]).slots[5] = this;
			Loader.register(this);
			break;
		case 153:
			Loader.init((short) 153, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 159:
			Loader.init((short) 159, 9, 4, 2, 2, 6, 0, -1, this);
			Utils.setupBase(this);
			slots[7] = entity;
			Loader.storeInt(1, 16384, this);
			Loader.storeInt(0, 131072, this);
			slots[8] = new Entity(102);
			// Runs only when the settings count is 0. It marks the located cell plus (10, 10) with
			// true and the cell itself with false, for example (15, 12) and (5, 2) when the cell
			// is (5, 2).
			if (Utils.getSettings(Loader.game()).count == 0) {
				Entity settings = Utils.getSettings(Loader.game());
				Entity located = Loader.locate((Entity) settings.slots[2]);
				int col = Utils.getCol(located);
				int row = Utils.getRow(located);
				Utils.mark(col + 10, row + 10, 1, true, (Entity) settings.slots[6]);
				Utils.mark(col, row, 1, false, (Entity) settings.slots[6]);
			}
			break;
		case 167:
			Loader.init((short) 167, 3, 0, -1, 0, -1, 0, -1, this);
			slots[2] = null;
			// The kind-29 branch copies the entity's text, so the kind-167 node parses its own
			// copy.
			slots[1] = new Entity(entity, 29);
			Utils.parse(this);
			break;
		case 170:
			Loader.init((short) 170, 3, 0, -1, 0, -1, 0, -1, this);
			slots[1] = entity;
			break;
		case 180:
			Loader.init((short) 180, 4, 0, -1, 9, 0, 0, -1, this);
			slots[1] = entity;
			slots[2] = new Entity(10);
			break;
		case 190:
			Loader.init((short) 190, 1, 0, -1, 0, -1, 0, -1, this);
			slots[0] = entity;
			state = (short) 1;
			break;
		case 193:
			Loader.init((short) 193, 4, 0, -1, 9, 0, 0, -1, this);
			slots[1] = entity;
			slots[2] = new Entity(10);
			break;
		case 194: {
			Loader.init((short) 194, 4, 0, -1, 5, 0, 0, -1, this);
			slots[1] = new byte[4];
			slots[2] = new Entity(29);
			Entity name = (Entity) slots[2];
			// The name is symbol 47, the entity text, then symbol 46: concat puts its second text first.
			Entity path = Loader.concat(entity, Loader.symbol((byte) 47));
			Utils.copyText(Loader.concat(Loader.symbol((byte) 46), path), name);
			// The reads happen only when Loader.isReady accepts the node. Otherwise ints 1 to 4
			// keep whatever Utils.reset and Loader.init left.
			Utils.reset(0, this);
			if (Loader.isReady(this)) {
				Utils.setInt(1, 4096, this);
				Utils.setInt(4, Loader.getValue(1, this), this);
				int firstValue = Utils.readInt(this);
				int secondValue = Utils.readInt(this);
				Utils.setInt(2, Loader.getValue(2, this) + 8, this);
				// A first value of 0 is replaced by the second, and so is a larger first value.
				// Thus (0, 7) gives 7, (9, 4) gives 4 and (3, 8) keeps 3.
				if (firstValue == 0 || secondValue < firstValue)
					firstValue = secondValue;
				Utils.setInt(4, firstValue, this);
				Utils.setInt(1, secondValue, this);
				Utils.setInt(3, firstValue, this);
				Utils.seek(0, this);
			}
			break;
		}
		case 205:
			Loader.init((short) 205, 6, 0, -1, 1, 0, 0, -1, this);
			slots[1] = entity;
			break;
		case 206:
			Loader.init((short) 206, 2, 0, -1, 3, 0, 0, -1, this);
			Utils.setInt(0, -1, this);
			Utils.setInt(2, -1, this);
			Utils.setInt(1, -1, this);
			slots[1] = entity;
			// Writes a back-reference into the given entity's slot 5, so that entity needs at
			// least six slots. The two nodes then refer to each other.
			entity.slots[5] = this;
			break;
		case 207:
		case 241:
			Loader.init((short) 241, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 211:
			Loader.init((short) 211, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 214:
			Loader.init((short) 214, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 215:
			Loader.init((short) 215, 3, 0, -1, 2, 0, 0, -1, this);
			Utils.copyBase(entity, this);
			break;
		case 217:
			Loader.init((short) 217, 24, 5, 2, 0, -1, 0, -1, this);
			Loader.setupFrame(this);
			slots[10] = null;
			slots[7] = null;
			slots[8] = null;
			slots[12] = entity;
			slots[10] = new Brush[8];
			slots[17] = new Entity(94);
			// Slot 18 is a kind-226 node built from the entity and its located position. Slots 7
			// and 8 are two separate 2250-byte buffers.
			slots[18] = new Entity(entity, Loader.locate(entity), 226);
			Utils.setTile(Loader.tileOf(Loader.game()), this);
			slots[7] = new byte[2250];
			slots[8] = new byte[2250];
			break;
		case 228:
			Loader.init((short) 228, 24, 5, 2, 4, 6, 0, -1, this);
			Utils.setupTable(95, this);
			slots[20] = entity;
			break;
		default:
			Loader.init((short) 47, 5, 4, 2, 0, -1, 0, -1, this);
			Loader.setupSprite(this);
			Loader.setShort(1, (short) -1, this);
			// Unknown kinds make a kind-47 sprite with short 1 at -1 and add it as a child of the
			// entity.
			Loader.addChild(entity, this);
			break;
		}
	}

	/**
	 * Kind 69 copies the base and fixes size 3 and offset -1. Note that the second entity goes to
	 * slot 4 and the first to slot 5.
	 */
	public Entity(Entity entity, byte newLevel, Entity first, Entity second) {
		Loader.init((short) 69, 6, 0, -1, 2, 0, 0, -1, this);
		Utils.copyBase(entity, this);
		size = (short) 3;
		level = newLevel;
		offset = -1;
		slots[4] = second;
		slots[5] = first;
	}

	public Entity(Entity entity, int value, int kind) {
		// Kind 234 builds a list with the value as parameter and stores 162 in int 2. It adds
		// kind-2 and kind-201 children and keeps a kind-57 toggle set up with false in slot 26.
		if (kind == 234) {
			Loader.init((short) 234, 28, 5, 2, 3, 6, 0, -1, this);
			Utils.setupList(value, this);
			slots[22] = null;
			Loader.storeInt(2, 162, this);
			slots[20] = entity;
			Loader.setShort(4, (short) 0, this);
			new Entity(145);
			slots[15] = new Entity(2);
			Utils.add((Entity) slots[15], this);
			slots[14] = new Entity(201);
			Utils.add((Entity) slots[14], this);
			slots[26] = new Entity(false, 57);
		} else if (kind == 99) {
			// Kind 99 keeps the entity in slot 5, with state 2 and the value in int 0. Any other
			// kind becomes kind 45 linked at the given index.
			Loader.init((short) 99, 6, 0, -1, 1, 0, 0, -1, this);
			slots[5] = entity;
			state = (short) 2;
			Utils.setInt(0, value, this);
		} else {
			Loader.init((short) 45, 4, 0, -1, 2, 0, 0, -1, this);
			Loader.link(entity, value, this);
		}
	}

	/**
	 * Kind 186 keeps the entity in slot 1 and the value in int 0. The state argument is assigned
	 * as given.
	 */
	public Entity(int value, Entity entity, short state) {
		Loader.init((short) 186, 2, 0, -1, 1, 0, 0, -1, this);
		slots[1] = entity;
		Utils.setInt(0, value, this);
		this.state = state;
	}

	/**
	 * Kinds 62 and 154 differ only in one init argument. Any other kind becomes kind 209, with one
	 * more init difference and option 5 set to 5 after the pair is bound.
	 */
	public Entity(Entity first, Entity second, byte mode, int kind) {
		if (kind == 62) {
			Loader.init((short) 62, 6, 4, 0, 1, 1, 0, -1, this);
			Loader.bindPair(first, second, mode, this);
		} else if (kind == 154) {
			Loader.init((short) 154, 6, 4, 0, 2, 1, 0, -1, this);
			Loader.bindPair(first, second, mode, this);
		} else {
			Loader.init((short) 209, 6, 6, 0, 1, 1, 0, -1, this);
			Loader.bindPair(first, second, mode, this);
			Loader.setOption(5, (short) 5, this);
		}
	}

	/**
	 * Builds a kind-1 sprite, adds it to the parent, and sets bounds, tile and owner before
	 * comparing the mode.
	 */
	public Entity(Entity parent, Tile tile, Entity owner, short x, short y, short width, short height, byte mode) {
		Loader.init((short) 1, 7, 5, 2, 0, -1, 0, -1, this);
		Loader.setupSprite(this);
		Loader.setShort(3, (short) 1, this);
		Loader.addChild(parent, this);
		Utils.setBounds(x, y, width, height, this);
		Utils.setTile(tile, this);
		Utils.setParent(owner, this);
		// Short 1 is rewritten, and the game marked dirty, only when its current value as a byte
		// differs from the mode. An unchanged mode leaves the game's dirty flag alone.
		if ((byte) Utils.readValue(1, this) != mode) {
			Loader.setShort(1, (short) mode, this);
			Loader.setDirty(true, Loader.game());
		}
	}

	/**
	 * Kind 179 stores the entity, level, count, value and flag. When deferred is false, it queues
	 * itself at once.
	 */
	public Entity(Entity entity, byte newLevel, byte newCount, int value, boolean flag, boolean deferred) {
		Loader.init((short) 179, 2, 0, -1, 1, 0, 0, -1, this);
		slots[1] = entity;
		level = newLevel;
		count = newCount;
		Utils.setInt(0, value, this);
		state = (short) (flag ? 1 : 0);
		if (!deferred) {
			// Branches on type as it stands after Loader.init: a value of 179 selects
			// Utils.enqueueSelf, and any other value selects Utils.enqueue.
			if (type == 179) {
				Utils.enqueueSelf(this);
				return;
			}
			Utils.enqueue(this);
		}
	}

	public Entity(Entity entity, byte size, boolean flag) {
		Loader.init((short) 53, 4, 0, -1, 2, 0, 0, -1, this);
		Utils.copyBase(entity, this);
		// The byte parameter shadows the field, so this.size is needed. Slot 3 gets the same
		// kind-45 link around a kind-102 node that kind 225 builds.
		this.size = size;
		level = (short) (flag ? 1 : 0);
		slots[3] = new Entity(new Entity(102), 45);
	}

	public Entity(Entity entity, byte mode, int value, int unused) {
		Loader.init((short) 22, 4, 0, -1, 4, 0, 0, -1, this);
		// Kind 22 passes everything to Utils.setupLabel with the last argument fixed at true.
		Utils.setupLabel(entity, mode, value, true, this);
	}

	public Entity(Entity entity, short id, int x, int y, int kind) {
		// Kinds 12, 64 and 48 each have their own init code, with offset reset for 48. Every other
		// kind becomes kind 114, and all of them hand the id and position to Loader.setSource.
		if (kind == 12) {
			Loader.init((short) 12, 6, 0, -1, 2, 2, 0, -1, this);
			Loader.setSource(entity, id, x, y, this);
		} else if (kind == 64) {
			Loader.init((short) 64, 6, 0, -1, 2, 2, 0, -1, this);
			Loader.setSource(entity, id, x, y, this);
		} else if (kind == 48) {
			Loader.init((short) 48, 6, 0, -1, 4, 2, 0, -1, this);
			Loader.setSource(entity, id, x, y, this);
			offset = (short) 0;
		} else {
			Loader.init((short) 114, 7, 0, -1, 3, 2, 0, -1, this);
			Loader.setSource(entity, id, x, y, this);
		}
	}
}
