/*
 * Builds and compares the nodes of a script-driven object graph, all held in this one mutable
 * class. Each constructor picks a kind code, passes it to ActionCoder.setupEntity together with a
 * fixed row of setup numbers, and then fills the public slots array and the short fields with that
 * kind's defaults, arrays and child nodes. Constructors call each other, so building one kind
 * often builds and attaches several others through ActionCoder.addChild. Several branches read or
 * write shared state reached through ActionCoder and GameUtil (the active script, the root,
 * ActionCoder.activeNode, ActionCoder.paused), so that state must exist before they run. Equality
 * and hashing depend on the tag field.
 */
import java.util.Vector;

public final class ScriptObject {
  /**
   * Small per-kind values that constructors set directly; they are never derived from one another
   * here.
   */
  public short level;
  
  public short mode;
  
  public short size;
  
  /**
   * Mixed storage whose element types depend on the kind: single nodes, arrays of ScriptObject,
   * Sprite, Element, int, short, byte or boolean, a Vector or a String. Readers must cast to
   * exactly what the building constructor stored, or they get a ClassCastException. No constructor
   * assigns this array itself, yet each one indexes it right after setupEntity, so that call must
   * already have allocated it with room for the indexes used.
   */
  public Object[] slots;
  
  public short state;
  
  /**
   * Never assigned in this class, only read by equals, hashCode and the constructor that chooses
   * between adjustFrame and initRoute.
   */
  public short tag;
  
  /**
   * A nonzero tag falls back to identity equality. With tag 0 the result is false unless the other
   * object is a ScriptObject for which ActionCoder.isChainEnd(other.tag, 0) holds; only then does
   * GameUtil.matchesObject compare the two, with the argument passed first.
   */
  public boolean equals(Object paramObject) {
    return (tag != 0) ? super.equals(paramObject) : (!(paramObject instanceof ScriptObject) || !ActionCoder.isChainEnd(((ScriptObject)paramObject).tag, (short)0)) ? false : GameUtil.matchesObject((ScriptObject)paramObject, this);
  }
  
  /**
   * Returns 0 for tag 0 and for any tag that isChainEnd accepts, so every object that can reach
   * the content comparison in equals shares one hash. All other objects keep the identity hash,
   * which matches their identity equality.
   */
  public final int hashCode() {
    return (tag == 0 || ActionCoder.isChainEnd(tag, (short)0)) ? 0 : super.hashCode();
  }
  
  /**
   * Builds kind 41 and sizes it from the first two arguments through GameUtil.initSize. It is
   * reached from the map-building constructor, which calls it with -1 and -1.
   */
  private ScriptObject(int paramInt1, int paramInt2, int paramInt3) {
    ActionCoder.setupEntity((short)41, 2, 0, -1, 0, -1, 0, -1, this);
    GameUtil.initSize(paramInt1, paramInt2, this);
  }
  
  // The argument selects the kind of object to build; unknown kinds build kind 244.
  public ScriptObject(int paramInt) {
    // The selector and the kind passed to setupEntity are not always the same number. Several
    // selectors share one branch, and some build a different kind: selectors 2, 13, 59, 81, 88,
    // 203 and 204 all produce kind 88. The parameter is reused later as a loop counter, once the
    // branch has been chosen.
    switch (paramInt) {
      case 0:
        // Kind 0 serves as a byte-sequence node throughout this class: constructors that copy from
        // another node cast that node's slots[0] to byte[]. This empty form passes a one-byte
        // array and 0 for both range arguments.
        ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
        ActionCoder.setBytes(new byte[] { 0 }, 0, 0, this);
        return;
      case 1:
      case 73:
      case 118:
        // Selector 118 lands here and builds a plain kind 73 with no slots filled. Only the
        // constructor that also takes a ScriptObject builds the file-backed kind 118.
        ActionCoder.setupEntity((short)73, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 2:
      case 13:
      case 59:
      case 81:
      case 88:
      case 203:
      case 204:
        // The shared 4 passed here and the initEmpty call give every selector in this group the
        // same empty kind-88 layout. The same selectors build distinct kinds when a parent and a
        // Sprite are supplied.
        ActionCoder.setupEntity((short)88, 4, 4, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        return;
      case 3:
        // Kinds 3, 71, 84 and 92 use an identical setup: slots[1] cleared and state 8.
        ActionCoder.setupEntity((short)3, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        state = 8;
        return;
      case 4:
        // Slot 2 is cleared and two int fields are written, 0 at position 1 and 5 at position 2.
        // Kind 117 builds two of these as its children.
        ActionCoder.setupEntity((short)4, 5, 0, -1, 5, 0, 0, -1, this);
        slots[2] = null;
        ActionCoder.setIntSlot0(1, 0, this);
        ActionCoder.setIntSlot0(2, 5, this);
        return;
      case 5:
      case 40:
      case 82:
      case 105:
      case 130:
      case 161:
      case 199:
      case 200:
      case 202:
      case 207:
      case 210:
      case 243:
        // Twelve selectors collapse to kind 161 with default fields. Several of them (5, 40, 130,
        // 199, 200, 202, 207, 243) get richer layouts only through the constructors that also take
        // a value or a parent node.
        ActionCoder.setupEntity((short)161, 6, 6, 0, 0, -1, 0, -1, this);
        GameUtil.initDefaults(this);
        return;
      // Reads element 0 of a GameSettings[] stored in the root's slots[1]; the cast fails unless
      // the root holds such an array there, and an empty array throws. Kind 169 builds exactly a
      // one-element GameSettings[] in its slots[1]. The method then marks this node active and
      // marks the current script, so both global lookups must return non-null objects.
      case 18:
        ActionCoder.setupEntity((short)18, 2, 0, -1, 0, -1, 0, -1, this);
        mode = 1;
        slots[1] = new ScriptObject(48);
        slots[0] = ((GameSettings[])ActionCoder.getRoot().slots[1])[0];
        ActionCoder.setActive(true, this);
        ActionCoder.setMarked(true, GameUtil.getCurrentScript());
        return;
      case 7:
        // The same kind-7 layout as the boolean constructor with selector 7, with the flag fixed
        // to true.
        ActionCoder.setupEntity((short)7, 8, 10, 0, 4, 6, 0, -1, this);
        GameUtil.initFlagged(true, this);
        return;
      case 14:
        ActionCoder.setupEntity((short)14, 2, 0, -1, 3, 0, 0, -1, this);
        slots[1] = null;
        mode = 1;
        ActionCoder.setIntSlot0(1, 0, this);
        return;
      case 17:
        // level is zeroed after rebuildThirteen, so whatever that call leaves in level is
        // overridden. Kinds 195 and 201 run rebuildThirteen without this reset.
        ActionCoder.setupEntity((short)17, 15, 0, -1, 11, 0, 0, -1, this);
        ActionCoder.rebuildThirteen(this);
        level = 0;
        return;
      case 6:
        // Linked slots are reset first, and then two fifth-slot ints are set to -1 and two field
        // shorts are written. The writes come after resetLinkedSlots, so the reset cannot wipe
        // them.
        ActionCoder.setupEntity((short)6, 10, 10, 0, 4, 5, 0, -1, this);
        ActionCoder.resetLinkedSlots(this);
        ActionCoder.setIntSlot5(2, -1, this);
        ActionCoder.setIntSlot5(3, -1, this);
        GameUtil.setFieldShort(9, (short)1, this);
        GameUtil.setFieldShort(6, (short)0, this);
        return;
      case 9:
      case 227:
        // Selector 227 here yields kind 9. The parent-taking constructor builds the real kind 227
        // and also stores the parent in slots[21].
        ActionCoder.setupEntity((short)9, 21, 6, 0, 4, 6, 0, -1, this);
        ActionCoder.attachChildFourteen(125, this);
        return;
      case 22:
      case 28:
      case 50:
      case 52:
      case 54:
      case 58:
      case 64:
      case 83:
      case 113:
      case 124:
      case 134:
      case 142:
      case 150:
      case 154:
      case 209:
      case 215:
      case 224:
        // Every selector in this group except 28 has its own branch in the constructor that takes
        // a parent node. Without a parent they all collapse to a bare kind 28 with nothing filled
        // in.
        ActionCoder.setupEntity((short)28, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 21:
        ActionCoder.setupEntity((short)21, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 37:
        // The same setup as kind 111: slots[1] cleared and 32 stored at int position 0. Kinds 152
        // and 154 build kind-37 nodes internally.
        ActionCoder.setupEntity((short)37, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        ActionCoder.setIntSlot0(0, 32, this);
        return;
      case 38:
        // Array sizes for slots[10] and slots[16] are read back from the sixth-slot ints stored
        // just before, so those writes must come first. Here slots[10] gets 6 entries and
        // slots[16] gets 4. Slots up to index 16 are used, and the setup argument is 21.
        ActionCoder.setupEntity((short)38, 21, 8, 0, 5, 6, 0, -1, this);
        GameUtil.initDefaults(this);
        slots[7] = null;
        ActionCoder.setIntSlot6(1, 3, this);
        slots[10] = null;
        slots[9] = null;
        slots[11] = null;
        slots[13] = null;
        slots[16] = null;
        slots[12] = null;
        GameUtil.setFieldShort(7, (short)4, this);
        ActionCoder.setIntSlot6(3, 5, this);
        ActionCoder.setIntSlot6(2, 6, this);
        ActionCoder.setIntSlot6(4, 4, this);
        slots[10] = new ScriptObject[ActionCoder.getIntSlot6(2, this)];
        slots[16] = new ScriptObject[ActionCoder.getIntSlot6(4, this)];
        slots[9] = new ScriptObject[3];
        slots[11] = new ScriptObject[5];
        slots[12] = new ScriptObject[5];
        slots[13] = new ScriptObject[2];
        return;
      case 24:
        ActionCoder.setupEntity((short)24, 2, 0, -1, 0, -1, 0, -1, this);
        // Kind 24 always holds a fresh kind-149 node in slots[0]. Kinds 11, 55, 202 and the
        // value-taking kind 5 attach such kind-24 nodes as children.
        slots[0] = new ScriptObject(149);
        return;
      case 25:
        ActionCoder.setupEntity((short)25, 4, 0, -1, 0, -1, 0, -1, this);
        return;
      case 27:
        ActionCoder.setupEntity((short)27, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 31:
        ActionCoder.setupEntity((short)31, 4, 0, -1, 0, -1, 0, -1, this);
        mode = 3;
        return;
      case 33:
        // Besides running initWorld, this branch clears the global ActionCoder.paused flag, so
        // building kind 33 un-pauses everything that reads that flag. Kind 158 also runs initWorld
        // but leaves the flag alone.
        ActionCoder.setupEntity((short)33, 25, 12, 0, 2, 5, 0, -1, this);
        ActionCoder.initWorld(this);
        ActionCoder.paused = false;
        GameUtil.initNode(this);
        return;
      case 11:
        // Four parallel nine-entry arrays are allocated and explicitly nulled; slots[11] holds
        // Sprites and the others hold nodes. The children created afterwards are each stored in a
        // slot and also registered through addChild, so they can be reached either way.
        ActionCoder.setupEntity((short)11, 26, 0, -1, 6, 0, 0, -1, this);
        GameUtil.initCounters(this);
        slots[11] = null;
        slots[22] = null;
        slots[21] = null;
        slots[20] = null;
        size = 2;
        slots[11] = new Sprite[9];
        slots[22] = new ScriptObject[9];
        slots[21] = new ScriptObject[9];
        slots[20] = new ScriptObject[9];
        for (paramInt = 0; paramInt < 9; paramInt++) {
          ((Sprite[])slots[11])[paramInt] = null;
          ((ScriptObject[])slots[22])[paramInt] = null;
          ((ScriptObject[])slots[21])[paramInt] = null;
          ((ScriptObject[])slots[20])[paramInt] = null;
        } 
        // This child pattern repeats in kinds 20, 39, 51, 86, 136 and 85: a kind-167 flag node, a
        // kind-146 rectangle node that points back at this, and a kind-128 node, each added as a
        // child. The rectangle arguments differ per kind.
        slots[17] = new ScriptObject(true, true, 167);
        ActionCoder.addChild((ScriptObject)slots[17], this);
        slots[18] = new ScriptObject(this, -109, -103, 9, 1, 146);
        ActionCoder.addChild((ScriptObject)slots[18], this);
        slots[9] = new ScriptObject(128);
        ActionCoder.addChild((ScriptObject)slots[9], this);
        slots[10] = new ScriptObject(24);
        ActionCoder.addChild((ScriptObject)slots[10], this);
        return;
      case 39:
        // Unlike slots[15], whose six entries stay null, slots[16] is filled with six empty kind-0
        // byte nodes. The rectangle child is added without being kept in any slot.
        ActionCoder.setupEntity((short)39, 18, 0, -1, 7, 0, 0, -1, this);
        GameUtil.initCounters(this);
        slots[16] = null;
        slots[15] = null;
        ActionCoder.setIntSlot0(6, -1, this);
        slots[16] = new ScriptObject[6];
        slots[15] = new ScriptObject[6];
        slots[17] = new ScriptObject(155);
        for (paramInt = 0; paramInt < 6; paramInt++)
          ((ScriptObject[])slots[16])[paramInt] = new ScriptObject(0); 
        slots[14] = new ScriptObject(true, true, 167);
        ActionCoder.addChild((ScriptObject)slots[14], this);
        ActionCoder.addChild(new ScriptObject(this, 0, -96, 2, 1, 146), this);
        slots[10] = new ScriptObject(128);
        ActionCoder.addChild((ScriptObject)slots[10], this);
        slots[9] = new ScriptObject(211);
        ActionCoder.addChild((ScriptObject)slots[9], this);
        slots[11] = new ScriptObject(68);
        ActionCoder.addChild((ScriptObject)slots[11], this);
        return;
      case 32:
        // resetState runs before setTenthSlot, so the 32768 written afterwards survives the reset.
        // Kind 160 runs only the reset.
        ActionCoder.setupEntity((short)32, 1, 0, -1, 11, 0, 0, -1, this);
        ActionCoder.resetState(this);
        ActionCoder.setTenthSlot(32768, this);
        return;
      case 34:
        ActionCoder.setupEntity((short)34, 14, 0, -1, 11, 0, 0, -1, this);
        GameUtil.initLinks(this);
        return;
      case 42:
      case 143:
        // Without a parent, selectors 42 and 143 build kind 42 with -1 at int position 0. The
        // parent-taking constructors build kind 143 through initWithIndex.
        ActionCoder.setupEntity((short)42, 2, 0, -1, 1, 0, 0, -1, this);
        ActionCoder.setIntSlot0(0, -1, this);
        return;
      case 43:
        // Kinds 43, 122, 168 and 181 share initEmpty followed by field short 3 set to -1. The
        // parent-taking default branch adds notifyParents to this same pattern for kind 122.
        ActionCoder.setupEntity((short)43, 6, 6, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        GameUtil.setFieldShort(3, (short)-1, this);
        return;
      case 45:
        ActionCoder.setupEntity((short)45, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 48:
        ActionCoder.setupEntity((short)48, 3, 0, -1, 0, -1, 0, -1, this);
        return;
      case 55:
        // 135 is the fixed initial value here. The value-taking constructor with selector 55
        // builds kind 105 from a caller-supplied value instead. Seven node arrays of sizes 3, 9,
        // 9, 6, 6, 6 and 3 follow, then a kind-24 child.
        ActionCoder.setupEntity((short)55, 28, 6, 0, 2, 6, 0, -1, this);
        GameUtil.initWithValue(135, this);
        slots[21] = null;
        slots[27] = null;
        slots[19] = null;
        slots[18] = null;
        slots[24] = null;
        slots[17] = null;
        slots[23] = null;
        slots[21] = new ScriptObject[3];
        slots[27] = new ScriptObject[9];
        slots[19] = new ScriptObject[9];
        slots[18] = new ScriptObject[6];
        slots[24] = new ScriptObject[6];
        slots[17] = new ScriptObject[6];
        slots[23] = new ScriptObject[3];
        slots[16] = new ScriptObject(24);
        ActionCoder.addChild((ScriptObject)slots[16], this);
        return;
      case 56:
      case 70:
      case 144:
      case 146:
      case 148:
      case 167:
        ActionCoder.setupEntity((short)56, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 57:
        // Five slot ints start at -1. slots[7] must be built before slots[6] and slots[4], because
        // both wrap the kind-182 node stored there.
        ActionCoder.setupEntity((short)57, 9, 1, 0, 6, 1, 0, -1, this);
        slots[8] = null;
        GameUtil.setFieldShort(0, (short)0, this);
        mode = 1;
        GameUtil.setSlotInt(4, -1, this);
        GameUtil.setSlotInt(5, -1, this);
        GameUtil.setSlotInt(1, -1, this);
        GameUtil.setSlotInt(2, -1, this);
        GameUtil.setSlotInt(3, -1, this);
        slots[2] = new ScriptObject(205);
        slots[7] = new ScriptObject(182);
        slots[6] = new ScriptObject((ScriptObject)slots[7], 75);
        slots[4] = new ScriptObject((ScriptObject)slots[7], 53);
        slots[8] = new int[3];
        slots[5] = new ScriptObject(168);
        ((ScriptObject)slots[5]).slots[5] = this;
        return;
      case 46:
        ActionCoder.setupEntity((short)46, 3, 0, -1, 1, 0, 0, -1, this);
        GameUtil.initTargets(this);
        return;
      case 51:
        ActionCoder.setupEntity((short)51, 12, 1, 9, 6, 0, 0, -1, this);
        GameUtil.initCollected(this);
        slots[11] = new ScriptObject(true, true, 167);
        ActionCoder.addChild((ScriptObject)slots[11], this);
        ActionCoder.addChild(new ScriptObject(this, 0, -96, 9, 1, 146), this);
        slots[10] = new ScriptObject(128);
        ActionCoder.addChild((ScriptObject)slots[10], this);
        return;
      case 53:
      case 75:
      case 106:
      case 125:
      case 180:
        // Five selectors produce the same empty kind 180. The parent-taking constructor gives 53,
        // 75 and 125 their own kinds, and they store that parent.
        ActionCoder.setupEntity((short)180, 3, 2, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        return;
      case 60:
        ActionCoder.setupEntity((short)60, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 62:
        // state 10 and mode 1 are fixed, and slots[0] holds nine boolean flags, all false. Kind
        // 176 builds one of these as its only slot.
        ActionCoder.setupEntity((short)62, 1, 0, -1, 0, -1, 0, -1, this);
        slots[0] = null;
        mode = 1;
        state = 10;
        slots[0] = new boolean[9];
        return;
      case 63:
        ActionCoder.setupEntity((short)63, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        // A 240-entry node table. Kind 218 creates this as slots[8] when its flag is set.
        slots[1] = new ScriptObject[240];
        return;
      case 66:
        ActionCoder.setupEntity((short)66, 8, 0, -1, 5, 0, 0, -1, this);
        // Kinds 66, 121, 123, 223, 230 and the selector-91/109 kind all start from initSeeds. Some
        // then set size (109 to 1, 230 to 2, 123 and 223 to 3).
        GameUtil.initSeeds(this);
        return;
      case 67:
        ActionCoder.setupEntity((short)67, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 68:
        ActionCoder.setupEntity((short)68, 3, 0, -1, 0, -1, 0, -1, this);
        return;
      case 69:
      case 229:
      case 231:
        // Selector 69 yields kind 229 here. The parent-taking constructor's selector 69 builds
        // kind 69 on the same replaceWithNewSix base, plus frame data and byte buffers.
        ActionCoder.setupEntity((short)229, 7, 6, 0, 0, -1, 0, -1, this);
        ActionCoder.replaceWithNewSix(this);
        return;
      case 71:
        ActionCoder.setupEntity((short)71, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        state = 8;
        return;
      case 72:
        ActionCoder.setupEntity((short)72, 4, 0, -1, 1, 0, 0, -1, this);
        GameUtil.initTargets(this);
        return;
      case 74:
        ActionCoder.setupEntity((short)74, 2, 0, -1, 1, 0, 0, -1, this);
        // Kind 74 holds a five-entry node array. Kinds 123 and 223 each create one.
        slots[1] = new ScriptObject[5];
        return;
      case 76:
      case 188:
        // 50 Sprite entries, all null. The parent-taking selector 188 builds kind 188 with the
        // same Sprite table plus four-entry arrays and the parent in slots[9].
        ActionCoder.setupEntity((short)76, 8, 0, -1, 0, -1, 0, -1, this);
        slots[2] = null;
        slots[2] = new Sprite[50];
        return;
      case 77:
        ActionCoder.setupEntity((short)77, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 78:
        ActionCoder.setupEntity((short)78, 4, 0, -1, 0, -1, 0, -1, this);
        GameUtil.initWithFlag(true, this);
        return;
      case 80:
        ActionCoder.setupEntity((short)80, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 79:
        // Allocates three int[5] tables and 500 ByteStore entries. The int tables start at zero
        // through the explicit loops as well as Java's default initialization.
        ActionCoder.setupEntity((short)79, 5, 0, -1, 10, 0, 0, -1, this);
        slots[1] = null;
        slots[3] = null;
        slots[4] = null;
        slots[2] = null;
        slots[3] = new int[5];
        slots[4] = new int[5];
        int[] arrayOfInt = new int[5];
        for (paramInt = 0; paramInt < 5; paramInt++)
          arrayOfInt[paramInt] = 0; 
        slots[2] = arrayOfInt;
        slots[1] = new ByteStore[500];
        for (paramInt = 0; paramInt < 5; paramInt++)
          ((int[])slots[2])[paramInt] = 0; 
        // Every one of the 500 entries gets its own ByteStore object, so readers never find a null
        // entry in slots[1].
        for (paramInt = 0; paramInt < 500; paramInt++)
          ((ByteStore[])slots[1])[paramInt] = new ByteStore(); 
        return;
      case 84:
        ActionCoder.setupEntity((short)84, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        state = 8;
        return;
      case 85:
      case 147:
        // Selectors 85 and 147 both give kind 147 with only initReleased. The boolean
        // constructor's default branch builds a richer kind 85 from the same initReleased call.
        ActionCoder.setupEntity((short)147, 10, 2, 9, 6, 0, 0, -1, this);
        GameUtil.initReleased(this);
        return;
      case 86:
        ActionCoder.setupEntity((short)86, 13, 0, -1, 5, 0, 0, -1, this);
        GameUtil.initByteFields(this);
        slots[12] = new ScriptObject(true, true, 167);
        ActionCoder.addChild((ScriptObject)slots[12], this);
        ActionCoder.addChild(new ScriptObject(this, 0, -96, 2, 1, 146), this);
        slots[10] = new ScriptObject(128);
        ActionCoder.addChild((ScriptObject)slots[10], this);
        slots[9] = new ScriptObject(211);
        ActionCoder.addChild((ScriptObject)slots[9], this);
        slots[11] = new ScriptObject(68);
        ActionCoder.addChild((ScriptObject)slots[11], this);
        return;
      case 89:
        // The one-element byte array is filled with its own indexes, so it holds the single value
        // 0. Ints 3 and 1 go to positions 0 and 1, with state 2 and size 2.
        ActionCoder.setupEntity((short)89, 3, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        state = 2;
        size = 2;
        ActionCoder.setIntSlot0(0, 3, this);
        slots[1] = new byte[1];
        for (paramInt = 0; paramInt < 1; paramInt++)
          ((byte[])slots[1])[paramInt] = (byte)paramInt; 
        ActionCoder.setIntSlot0(1, 1, this);
        return;
      case 90:
        ActionCoder.setupEntity((short)90, 16, 6, 0, 0, -1, 0, -1, this);
        GameUtil.initDefaults(this);
        slots[10] = null;
        slots[10] = new ScriptObject[12];
        // Builds a kind-143 node whose source is null. initWithIndex therefore receives a null
        // node and -1 for this kind.
        slots[13] = new ScriptObject((ScriptObject)null, 143);
        return;
      case 91:
      case 109:
        // Both selectors give kind 109 with size 1. The value-taking constructor's selector 91
        // instead builds a timer-based kind 91.
        ActionCoder.setupEntity((short)109, 7, 0, -1, 5, 0, 0, -1, this);
        GameUtil.initSeeds(this);
        size = 1;
        return;
      case 92:
        ActionCoder.setupEntity((short)92, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        state = 8;
        return;
      case 94:
        // Kinds 94, 184 and 237 differ only in their setup numbers before resetToDefaults.
        ActionCoder.setupEntity((short)94, 7, 0, -1, 5, 0, 0, -1, this);
        ActionCoder.resetToDefaults(this);
        return;
      case 99:
        ActionCoder.setupEntity((short)99, 2, 0, -1, 3, 0, 0, -1, this);
        ActionCoder.setIntSlot0(1, 65536, this);
        ActionCoder.setIntSlot0(0, 0, this);
        // java.util.Vector(0, 32) starts with no capacity and grows by 32 elements at a time. It
        // begins empty, and 65536 and 0 are stored at int positions 1 and 0.
        slots[1] = new Vector(0, 32);
        return;
      case 100:
        // Two parallel one-entry arrays. Kind 169 creates this node in its slots[0].
        ActionCoder.setupEntity((short)100, 3, 0, -1, 1, 0, 0, -1, this);
        slots[1] = new ScriptObject[1];
        slots[2] = new int[1];
        return;
      case 101:
        ActionCoder.setupEntity((short)101, 7, 0, -1, 1, 0, 0, -1, this);
        // An empty Vector that grows by 32 at a time, kept in slots[5].
        slots[5] = new Vector(0, 32);
        return;
      case 102:
        ActionCoder.setupEntity((short)102, 3, 0, -1, 1, 0, 0, -1, this);
        return;
      case 112:
      case 179:
      case 238:
        ActionCoder.setupEntity((short)112, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 103:
        ActionCoder.setupEntity((short)103, 4, 0, -1, 0, -1, 0, -1, this);
        // createChildren runs before slots[3] is assigned, so that slot holds the kind-60 node
        // whatever createChildren put there. Kind 133 runs createChildren alone.
        ActionCoder.createChildren(this);
        slots[3] = new ScriptObject(60);
        return;
      case 104:
        ActionCoder.setupEntity((short)104, 1, 0, -1, 0, -1, 0, -1, this);
        return;
      case 108:
        ActionCoder.setupEntity((short)108, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 110:
        ActionCoder.setupEntity((short)110, 10, 0, -1, 11, 0, 0, -1, this);
        GameUtil.initLinks(this);
        return;
      case 111:
        ActionCoder.setupEntity((short)111, 2, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        ActionCoder.setIntSlot0(0, 32, this);
        return;
      case 114:
        // initWithCode(117) runs first, and then slots 15, 16, 17, 29 and 35 are replaced with
        // fresh arrays; slots[17] is a 4-by-5 grid of nodes. The kind-167 child in slots[21] is
        // added as a child, but the kind-7 node in slots[28] is not.
        ActionCoder.setupEntity((short)114, 37, 6, 0, 3, 6, 0, -1, this);
        GameUtil.initWithCode(117, this);
        slots[17] = (ScriptObject[][])null;
        slots[35] = null;
        slots[16] = null;
        slots[15] = null;
        slots[29] = null;
        slots[27] = null;
        slots[17] = new ScriptObject[4][5];
        slots[35] = new ScriptObject[3];
        slots[16] = new ScriptObject[3];
        slots[15] = new ScriptObject[3];
        slots[29] = new ScriptObject[5];
        slots[21] = new ScriptObject(true, false, 167);
        ActionCoder.addChild((ScriptObject)slots[21], this);
        slots[28] = new ScriptObject(7);
        return;
      case 115:
        ActionCoder.setupEntity((short)115, 1, 0, -1, 1, 0, 0, -1, this);
        ActionCoder.setIntSlot0(0, 0, this);
        return;
      case 116:
        // state 3 and 8 at int position 0, a kind-205 node with a 50-entry table in slots[1], and
        // a back-linked kind-168 helper in slots[4].
        ActionCoder.setupEntity((short)116, 6, 0, -1, 1, 0, 0, -1, this);
        state = 3;
        ActionCoder.setIntSlot0(0, 8, this);
        slots[1] = new ScriptObject(205);
        slots[4] = new ScriptObject(168);
        ((ScriptObject)slots[4]).slots[5] = this;
        return;
      case 117:
        ActionCoder.setupEntity((short)117, 3, 0, -1, 1, 0, 0, -1, this);
        ActionCoder.setIntSlot0(0, 3, this);
        slots[1] = new ScriptObject(4);
        slots[2] = new ScriptObject(4);
        return;
      case 120:
        ActionCoder.setupEntity((short)120, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 121:
        ActionCoder.setupEntity((short)121, 7, 0, -1, 5, 0, 0, -1, this);
        GameUtil.initSeeds(this);
        return;
      case 122:
        ActionCoder.setupEntity((short)122, 5, 6, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        GameUtil.setFieldShort(3, (short)-1, this);
        return;
      case 123:
        // Order matters: slots[14] (kind 231, parented to this) must exist before slots[21] is
        // built from it as a kind-238 node, and refreshNode then runs on that node. slots[15]
        // takes the player node found through the active script, so an active script must be
        // available.
        ActionCoder.setupEntity((short)123, 22, 3, 8, 6, 0, 0, -1, this);
        GameUtil.initSeeds(this);
        GameUtil.setIndexShort(2, (short)0, this);
        size = 3;
        slots[15] = GameUtil.getPlayerNode(GameUtil.getActiveScript());
        slots[17] = new ScriptObject(74);
        slots[12] = new ScriptObject(this, 22);
        slots[14] = new ScriptObject(this, 231);
        slots[21] = new ScriptObject((ScriptObject)slots[14], 238);
        GameUtil.refreshNode((ScriptObject)slots[21]);
        slots[13] = new ScriptObject(this, -109, -11, 9, 8, 144);
        ActionCoder.addChild((ScriptObject)slots[13], this);
        return;
      case 126:
        ActionCoder.setupEntity((short)126, 1, 0, -1, 0, -1, 0, -1, this);
        return;
      case 127:
        ActionCoder.setupEntity((short)127, 2, 0, -1, 20, 0, 0, -1, this);
        GameUtil.initStatus(this);
        return;
      case 129:
        ActionCoder.setupEntity((short)129, 5, 0, -1, 0, -1, 0, -1, this);
        slots[4] = new ScriptObject(168);
        ((ScriptObject)slots[4]).slots[5] = this;
        return;
      case 128:
        ActionCoder.setupEntity((short)128, 4, 0, -1, 0, -1, 0, -1, this);
        // initChildArrays gets false here. The boolean constructor with selector 128 passes its
        // flag through, and kind 174 uses that form.
        ActionCoder.initChildArrays(false, this);
        return;
      case 132:
        ActionCoder.setupEntity((short)132, 10, 8, 0, 2, 5, 0, -1, this);
        ActionCoder.resetLinkedSlots(this);
        return;
      case 133:
        ActionCoder.setupEntity((short)133, 3, 0, -1, 0, -1, 0, -1, this);
        ActionCoder.createChildren(this);
        return;
      case 135:
        ActionCoder.setupEntity((short)135, 2, 0, -1, 0, -1, 0, -1, this);
        slots[0] = null;
        slots[0] = new boolean[8];
        return;
      case 139:
        ActionCoder.setupEntity((short)139, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 141: {
        // Four int positions receive fixed values, then slots[2] wraps, as kind 208, the
        // concatenation of the node named "gamelib" with an empty byte node.
        ActionCoder.setupEntity((short)141, 4, 0, -1, 4, 0, 0, -1, this);
        slots[3] = null;
        slots[1] = null;
        ActionCoder.setIntSlot0(3, 6, this);
        ActionCoder.setIntSlot0(0, 13, this);
        ActionCoder.setIntSlot0(2, 17, this);
        ActionCoder.setIntSlot0(1, 21, this);
        ScriptObject scriptObject = new ScriptObject(0);
        slots[2] = new ScriptObject(GameUtil.concat(ActionCoder.getByName("gamelib"), scriptObject), 208);
        slots[3] = new ScriptObject[6];
        slots[1] = new byte[219];
        // Entry 0 is built by the value-taking constructor with selector 137, so it holds a
        // 104-entry node array and a 104-byte array, and its kind byte is 1.
        ScriptObject firstEntry = new ScriptObject(104, 137);
        GameUtil.assignKind((byte)1, firstEntry);
        ((ScriptObject[])slots[3])[0] = firstEntry;
        // The kind bytes come from a byte array in slots[0] of the node at the active script's
        // slots[19]. Entries 1 to 5 read indexes 0 to 4, so that array needs at least five
        // elements; entry 3, for example, takes kinds[2]. Each of these entries holds 115-slot
        // arrays.
        byte[] kinds = (byte[])((ScriptObject)GameUtil.getActiveScript().slots[19]).slots[0];
        for (paramInt = 1; paramInt < 6; paramInt++) {
          ScriptObject entry = new ScriptObject(115, 137);
          GameUtil.assignKind(kinds[paramInt - 1], entry);
          ((ScriptObject[])slots[3])[paramInt] = entry;
        } 
        return;
      }
      case 145:
        ActionCoder.setupEntity((short)145, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 149:
        // Counters are reset before setThreeCounters writes 75, 0 and -1, so those values survive.
        // slots[5] holds a placeholder kind-28 node.
        ActionCoder.setupEntity((short)149, 9, 9, 0, 4, 6, 0, -1, this);
        ActionCoder.resetCounters(this);
        slots[5] = new ScriptObject(28);
        ActionCoder.setThreeCounters(75, 0, -1, this);
        GameUtil.setFieldShort(6, (short)0, this);
        return;
      case 151:
        ActionCoder.setupEntity((short)151, 0, 0, -1, 0, -1, 0, -1, this);
        // Kind 151 carries only these three fixed field values and no slots.
        level = 12;
        state = 5;
        size = 39;
        return;
      case 153:
        ActionCoder.setupEntity((short)153, 4, 3, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        slots[3] = new short[3];
        return;
      case 152:
        // slots[4] is a 3-by-200 grid of node references (600 cells, all null). slots[3] is a
        // four-entry array and slots[2] a kind-37 node, and 51 goes into field short 0.
        ActionCoder.setupEntity((short)152, 6, 1, 0, 5, 1, 0, -1, this);
        slots[4] = (ScriptObject[][])null;
        slots[5] = null;
        slots[3] = null;
        GameUtil.setSlotInt(1, -1, this);
        state = 0;
        size = 3;
        GameUtil.setFieldShort(0, (short)51, this);
        GameUtil.setSlotInt(3, -1, this);
        GameUtil.setSlotInt(4, -1, this);
        slots[5] = new short[3];
        slots[4] = new ScriptObject[3][200];
        slots[3] = new ScriptObject[4];
        slots[2] = new ScriptObject(37);
        return;
      case 155:
        ActionCoder.setupEntity((short)155, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 157:
        ActionCoder.setupEntity((short)157, 3, 0, -1, 0, -1, 0, -1, this);
        slots[1] = new String();
        slots[0] = null;
        return;
      case 158:
        ActionCoder.setupEntity((short)158, 10, 12, 0, 2, 5, 0, -1, this);
        ActionCoder.initWorld(this);
        return;
      case 159:
        ActionCoder.setupEntity((short)159, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 160:
        ActionCoder.setupEntity((short)160, 1, 0, -1, 11, 0, 0, -1, this);
        ActionCoder.resetState(this);
        return;
      case 164:
        ActionCoder.setupEntity((short)164, 7, 0, -1, 6, 0, 0, -1, this);
        // A fixed 3000 for the timer. The value-taking constructor with selector 164 builds kind
        // 91 with a caller-supplied timer value instead.
        GameUtil.initTimer(3000, this);
        return;
      case 166:
        ActionCoder.setupEntity((short)166, 1, 0, -1, 2, 0, 0, -1, this);
        state = 0;
        ActionCoder.setIntSlot0(0, 3, this);
        return;
      case 169:
        // Besides filling its own slots, this registers itself into slots[3] of the global
        // ActionCoder.activeNode, which must be non-null. slots[1] holds a one-element
        // GameSettings array, the layout kind 18 reads through the root.
        ActionCoder.setupEntity((short)169, 2, 0, -1, 0, -1, 0, -1, this);
        slots[1] = null;
        slots[0] = new ScriptObject(100);
        ActionCoder.activeNode.slots[3] = this;
        GameSettings[] arrayOfGameSettings = new GameSettings[1];
        for (paramInt = 0; paramInt < 1; paramInt++)
          arrayOfGameSettings[paramInt] = new GameSettings(0); 
        slots[1] = arrayOfGameSettings;
        return;
      case 171:
        ActionCoder.setupEntity((short)171, 1, 0, -1, 0, -1, 0, -1, this);
        level = 255;
        return;
      case 172:
        ActionCoder.setupEntity((short)172, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 173:
        ActionCoder.setupEntity((short)173, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 168:
        ActionCoder.setupEntity((short)168, 6, 6, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        GameUtil.setFieldShort(3, (short)-1, this);
        return;
      case 174:
        // bool is true only when the settings node reached through getTwentyFour has state 0. It
        // decides which flag the kind-128 child's child arrays are built with. The rectangle child
        // is added before the kind-167 node in slots[13], even though it is created after it.
        ActionCoder.setupEntity((short)174, 14, 1, 9, 6, 0, 0, -1, this);
        GameUtil.initBuffers(this);
        slots[13] = new ScriptObject(false, true, 167);
        ActionCoder.addChild(new ScriptObject(this, 0, -15, 9, 3, 146), this);
        ActionCoder.addChild((ScriptObject)slots[13], this);
        boolean bool = false;
        if (ActionCoder.getTwentyFour(GameUtil.getActiveScript()).state == 0)
          bool = true; 
        slots[11] = new ScriptObject(bool, 128);
        ActionCoder.addChild((ScriptObject)slots[11], this);
        slots[10] = new ScriptObject(211);
        ActionCoder.addChild((ScriptObject)slots[10], this);
        slots[12] = new ScriptObject(68);
        ActionCoder.addChild((ScriptObject)slots[12], this);
        return;
      case 175:
        // Field short 3 is 0 and field short 5 is 1, and slots[4] holds an empty byte node. The
        // eight-argument constructor builds kind 175 too but fills it from settings and position
        // instead.
        ActionCoder.setupEntity((short)175, 7, 7, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        GameUtil.setFieldShort(3, (short)0, this);
        slots[4] = new ScriptObject(0);
        GameUtil.setFieldShort(5, (short)1, this);
        return;
      case 176:
        ActionCoder.setupEntity((short)176, 1, 0, -1, 0, -1, 0, -1, this);
        state = 1;
        slots[0] = new ScriptObject(62);
        return;
      case 178:
        // The table is filled with its own indexes, so entry 5 holds 5. The count 39 is written to
        // slot int 0.
        ActionCoder.setupEntity((short)178, 3, 0, -1, 1, 1, 0, -1, this);
        slots[2] = null;
        slots[2] = new int[39];
        for (paramInt = 0; paramInt < 39; paramInt++)
          ((int[])slots[2])[paramInt] = paramInt; 
        GameUtil.setSlotInt(0, 39, this);
        return;
      case 181:
        ActionCoder.setupEntity((short)181, 6, 11, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        GameUtil.setFieldShort(3, (short)-1, this);
        GameUtil.setFieldShort(10, (short)-1, this);
        return;
      case 184:
        ActionCoder.setupEntity((short)184, 8, 0, -1, 5, 0, 0, -1, this);
        ActionCoder.resetToDefaults(this);
        return;
      case 182:
        ActionCoder.setupEntity((short)182, 2, 0, -1, 20, 0, 0, -1, this);
        GameUtil.initStatus(this);
        return;
      case 186:
        ActionCoder.setupEntity((short)186, 10, 1, 9, 6, 0, 0, -1, this);
        GameUtil.initCollected(this);
        return;
      case 187:
        ActionCoder.setupEntity((short)187, 16, 6, 0, 2, 6, 0, -1, this);
        GameUtil.initWithCode(113, this);
        slots[14] = new ScriptObject(false, false, 167);
        ActionCoder.addChild((ScriptObject)slots[14], this);
        return;
      case 190:
        ActionCoder.setupEntity((short)190, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 193:
        ActionCoder.setupEntity((short)193, 10, 1, 9, 6, 0, 0, -1, this);
        GameUtil.initBuffers(this);
        return;
      case 194:
        ActionCoder.setupEntity((short)194, 1, 0, -1, 0, -1, 0, -1, this);
        return;
      case 195:
        ActionCoder.setupEntity((short)195, 14, 0, -1, 11, 0, 0, -1, this);
        ActionCoder.rebuildThirteen(this);
        return;
      case 196:
        // slots[2] receives a twelve-int table after the kind-168 helper in slots[1] has been
        // back-linked to this node.
        ActionCoder.setupEntity((short)196, 3, 0, -1, 4, 0, 0, -1, this);
        slots[2] = null;
        ActionCoder.setIntSlot0(0, 0, this);
        slots[1] = new ScriptObject(168);
        ((ScriptObject)slots[1]).slots[5] = this;
        slots[2] = new int[12];
        return;
      case 197:
        ActionCoder.setupEntity((short)197, 1, 0, -1, 1, 0, 0, -1, this);
        return;
      case 198:
        ActionCoder.setupEntity((short)198, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 201:
        ActionCoder.setupEntity((short)201, 14, 0, -1, 11, 0, 0, -1, this);
        ActionCoder.rebuildThirteen(this);
        return;
      case 206:
        // All four arrays exist before the loop calls buildIndex with bytes 0 through 4, one call
        // per index of the five-entry arrays. mode is set to 6 beforehand.
        ActionCoder.setupEntity((short)206, 5, 0, -1, 0, -1, 0, -1, this);
        slots[3] = null;
        slots[4] = null;
        slots[2] = null;
        slots[1] = null;
        mode = 6;
        slots[3] = new int[20];
        slots[4] = new int[5];
        slots[2] = new int[5];
        slots[1] = new byte[5];
        for (paramInt = 0; paramInt < 5; paramInt++)
          ActionCoder.buildIndex((byte)paramInt, this); 
        return;
      case 205:
        ActionCoder.setupEntity((short)205, 5, 0, -1, 0, -1, 0, -1, this);
        slots[1] = null;
        slots[1] = new ScriptObject[50];
        return;
      case 211:
        ActionCoder.setupEntity((short)211, 3, 0, -1, 0, -1, 0, -1, this);
        return;
      case 212:
        ActionCoder.setupEntity((short)212, 21, 6, 0, 4, 6, 0, -1, this);
        ActionCoder.attachChildFourteen(125, this);
        return;
      case 213:
        ActionCoder.setupEntity((short)213, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 214:
        ActionCoder.setupEntity((short)214, 6, 0, -1, 6, 0, 0, -1, this);
        mode = 0;
        return;
      case 216:
        ActionCoder.setupEntity((short)216, 9, 0, -1, 5, 0, 0, -1, this);
        GameUtil.initByteFields(this);
        return;
      case 219:
        ActionCoder.setupEntity((short)219, 8, 8, 0, 4, 6, 0, -1, this);
        ActionCoder.resetCounters(this);
        return;
      case 222:
        // After initEmpty, slots[6] is replaced with a one-int array. Kinds 96, 165 and 242 each
        // hold a fresh kind-222 node in slots[2].
        ActionCoder.setupEntity((short)222, 7, 4, 0, 1, 4, 0, -1, this);
        GameUtil.initEmpty(this);
        slots[6] = new int[1];
        return;
      case 220:
        ActionCoder.setupEntity((short)220, 4, 0, -1, 0, -1, 0, -1, this);
        return;
      case 223:
        ActionCoder.setupEntity((short)223, 14, 0, -1, 5, 0, 0, -1, this);
        GameUtil.initSeeds(this);
        slots[13] = null;
        size = 3;
        // slots[9] takes the player node's kind object from the active script. The three-entry
        // array in slots[13] is allocated last, after the rectangle child has been added.
        slots[9] = GameUtil.getPlayerKind(GameUtil.getPlayerNode(GameUtil.getActiveScript()));
        slots[11] = new ScriptObject(74);
        slots[12] = new ScriptObject(this, -104, -104, 9, 1, 146);
        ActionCoder.addChild((ScriptObject)slots[12], this);
        slots[13] = new ScriptObject[3];
        return;
      case 136:
      case 225:
        // Selectors 136 and 225 both give the plain kind 225. The boolean constructor's selector
        // 136 builds kind 136 with child nodes and a flag stored through setShortSlot9.
        ActionCoder.setupEntity((short)225, 10, 1, 9, 6, 0, 0, -1, this);
        ActionCoder.resetAndSet(this);
        return;
      case 226:
        ActionCoder.setupEntity((short)226, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 228:
        // Copies a fixed five-byte table into a fresh array in slots[0], using a byte loop
        // counter, with mode 3.
        ActionCoder.setupEntity((short)228, 1, 0, -1, 0, -1, 0, -1, this);
        slots[0] = null;
        mode = 3;
        byte[] arrayOfByte = new byte[5];
        arrayOfByte[0] = 7;
        arrayOfByte[1] = 3;
        arrayOfByte[2] = 4;
        arrayOfByte[3] = 5;
        arrayOfByte[4] = 8;
        slots[0] = new byte[5];
        for (byte b = 0; b < 5; b = (byte)(b + 1))
          ((byte[])slots[0])[b] = arrayOfByte[b]; 
        return;
      case 230:
        ActionCoder.setupEntity((short)230, 7, 0, -1, 5, 0, 0, -1, this);
        GameUtil.initSeeds(this);
        size = 2;
        return;
      case 233:
        ActionCoder.setupEntity((short)233, 9, 0, -1, 9, 0, 0, -1, this);
        GameUtil.initCounters(this);
        return;
      case 235:
        // Five int[5] tables and a seven-entry node array. Kind 218 creates this node in slots[1]
        // when its flag is set.
        ActionCoder.setupEntity((short)235, 9, 0, -1, 0, -1, 0, -1, this);
        slots[5] = null;
        slots[6] = null;
        slots[4] = null;
        slots[8] = null;
        slots[7] = null;
        slots[1] = null;
        slots[5] = new int[5];
        slots[6] = new int[5];
        slots[1] = new ScriptObject[7];
        slots[8] = new int[5];
        slots[7] = new int[5];
        slots[4] = new int[5];
        return;
      case 237:
        ActionCoder.setupEntity((short)237, 8, 0, -1, 6, 0, 0, -1, this);
        ActionCoder.resetToDefaults(this);
        return;
      case 241:
        ActionCoder.setupEntity((short)241, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      case 239:
        ActionCoder.setupEntity((short)239, 0, 0, -1, 0, -1, 0, -1, this);
        return;
      default:
        ActionCoder.setupEntity((short)244, 9, 0, -1, 6, 0, 0, -1, this);
        GameUtil.initCounters(this);
        return;
    } 
  }
  
  /**
   * The second argument selects the kind and the first supplies the value that kind needs: a
   * stored int, an initial value or code, a timer value, an encoded number, or an array length.
   * Any selector not listed builds kind 210, and the value then goes to attachChildFourteen.
   */
  public ScriptObject(int paramInt1, int paramInt2) {
    byte[] arrayOfByte;
    int i;
    switch (paramInt2) {
      case 20:
        ActionCoder.setupEntity((short)20, 16, 0, -1, 7, 0, 0, -1, this);
        GameUtil.initCounters(this);
        ActionCoder.setIntSlot0(6, paramInt1, this);
        slots[15] = new ScriptObject(173);
        size = 2;
        slots[12] = new ScriptObject(true, true, 167);
        ActionCoder.addChild((ScriptObject)slots[12], this);
        slots[13] = new ScriptObject(this, -109, 11, 9, 4, 146);
        ActionCoder.addChild((ScriptObject)slots[13], this);
        slots[9] = new ScriptObject(128);
        ActionCoder.addChild((ScriptObject)slots[9], this);
        return;
      case 29:
        ActionCoder.setupEntity((short)29, 0, 0, -1, 0, -1, 0, -1, this);
        // The value is written into int position 0 of the global ActionCoder.activeNode, not into
        // this object. Building kind 29 therefore changes shared state and needs activeNode to be
        // non-null.
        ActionCoder.setIntSlot0(0, paramInt1, ActionCoder.activeNode);
        return;
      case 5:
      case 55:
      case 105:
        // Selectors 5, 55 and 105 all give kind 105, initialized with the caller's value.
        ActionCoder.setupEntity((short)105, 14, 6, 0, 2, 6, 0, -1, this);
        GameUtil.initWithValue(paramInt1, this);
        return;
      case 38:
      case 200:
        ActionCoder.setupEntity((short)200, 8, 6, 0, 2, 6, 0, -1, this);
        GameUtil.initDefaults(this);
        slots[7] = null;
        ActionCoder.setIntSlot6(1, paramInt1, this);
        return;
      case 82:
      case 114:
      case 187:
      case 199:
      case 202:
        // Five selectors share kind 199, built from the caller's code. The no-value constructor
        // uses fixed codes for 114 and 187 instead.
        ActionCoder.setupEntity((short)199, 12, 6, 0, 2, 6, 0, -1, this);
        GameUtil.initWithCode(paramInt1, this);
        return;
      case 91:
      case 164:
        ActionCoder.setupEntity((short)91, 7, 0, -1, 6, 0, 0, -1, this);
        GameUtil.initTimer(paramInt1, this);
        return;
      case 130:
        ActionCoder.setupEntity((short)130, 15, 6, 0, 3, 6, 0, -1, this);
        GameUtil.initWithCode(119, this);
        ActionCoder.setIntSlot6(2, paramInt1, this);
        slots[12] = new ScriptObject(false, false, 167);
        ActionCoder.addChild((ScriptObject)slots[12], this);
        return;
      case 189:
        // state 4, and the value goes to int position 0. mode ends up as 1 or 0 depending on
        // GameUtil.nextBoolean, so two nodes built with the same value can differ in mode.
        ActionCoder.setupEntity((short)189, 3, 0, -1, 1, 0, 0, -1, this);
        ActionCoder.setIntSlot0(0, paramInt1, this);
        state = 4;
        mode = 1;
        mode = (short)(GameUtil.nextBoolean() ? 1 : 0);
        return;
      case 36:
      case 191:
        ActionCoder.setupEntity((short)191, 3, 0, -1, 1, 0, 0, -1, this);
        ActionCoder.setIntSlot0(0, paramInt1, this);
        state = 4;
        mode = 1;
        mode = (short)(GameUtil.nextBoolean() ? 1 : 0);
        return;
      case 0:
        ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
        // encodeInto writes the number into a 16-byte buffer and returns a start index i. The
        // range passed on runs from i to the end of the buffer, 16 - i bytes; a return of 13, for
        // example, keeps bytes 13, 14 and 15. The byte and short constructors use the same steps.
        arrayOfByte = new byte[16];
        i = GameUtil.encodeInto(arrayOfByte, paramInt1);
        ActionCoder.setBytes(arrayOfByte, i, 16 - i, this);
        return;
      case 137:
        ActionCoder.setupEntity((short)137, 2, 0, -1, 0, -1, 0, -1, this);
        slots[1] = null;
        slots[0] = null;
        mode = 0;
        // Both arrays have the caller's length, so a negative value throws
        // NegativeArraySizeException and 0 gives empty arrays. Kind 141 builds these with lengths
        // 104 and 115.
        slots[1] = new ScriptObject[paramInt1];
        slots[0] = new byte[paramInt1];
        return;
    } 
    ActionCoder.setupEntity((short)210, 20, 6, 0, 4, 6, 0, -1, this);
    ActionCoder.attachChildFourteen(paramInt1, this);
  }
  
  /**
   * Selector 185 gives kind 185, and any other selector gives kind 138. Both fill their slots from
   * the int array through initFromIntArray.
   */
  public ScriptObject(int[] paramArrayOfint, int paramInt) {
    switch (paramInt) {
      case 185:
        ActionCoder.setupEntity((short)185, 3, 3, 0, 0, -1, 0, -1, this);
        GameUtil.initFromIntArray(paramArrayOfint, this);
        return;
    } 
    ActionCoder.setupEntity((short)138, 2, 3, 0, 0, -1, 0, -1, this);
    GameUtil.initFromIntArray(paramArrayOfint, this);
  }
  
  /**
   * Kind 170 stores the first three arguments at int positions 4, 5 and 3 and sets positions 1 and
   * 2 to -1. Its int table holds two cells for each square of the third argument; with 4 that is 4
   * * 4 * 2 = 32 ints.
   */
  public ScriptObject(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    ActionCoder.setupEntity((short)170, 5, 0, -1, 7, 0, 0, -1, this);
    slots[4] = null;
    ActionCoder.setIntSlot0(4, paramInt1, this);
    ActionCoder.setIntSlot0(5, paramInt2, this);
    ActionCoder.setIntSlot0(3, paramInt3, this);
    ActionCoder.setIntSlot0(1, -1, this);
    ActionCoder.setIntSlot0(2, -1, this);
    slots[4] = new int[paramInt3 * paramInt3 * 2];
  }
  
  /**
   * Builds the same layout as selector 191 of the value-taking constructor, under kind 36, and
   * also stores the byte argument as size.
   */
  public ScriptObject(byte paramByte, int paramInt1, int paramInt2) {
    ActionCoder.setupEntity((short)36, 3, 0, -1, 1, 0, 0, -1, this);
    ActionCoder.setIntSlot0(0, paramInt1, this);
    state = 4;
    mode = 1;
    mode = (short)(GameUtil.nextBoolean() ? 1 : 0);
    size = paramByte;
  }
  
  /**
   * Selector 0 encodes the byte as a kind-0 sequence, and 98 stores it as mode. Any other selector
   * gives kind 47 with the byte as state and mode fixed at 6.
   */
  public ScriptObject(byte paramByte, int paramInt) {
    byte[] arrayOfByte;
    int i;
    switch (paramInt) {
      case 0:
        ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
        arrayOfByte = new byte[16];
        i = GameUtil.encodeInto(arrayOfByte, paramByte);
        ActionCoder.setBytes(arrayOfByte, i, 16 - i, this);
        return;
      case 98:
        ActionCoder.setupEntity((short)98, 0, 0, -1, 0, -1, 0, -1, this);
        mode = paramByte;
        return;
    } 
    ActionCoder.setupEntity((short)47, 1, 0, -1, 6, 0, 0, -1, this);
    state = paramByte;
    mode = 6;
  }
  
  /**
   * Kind 65 only stores the four arguments in size, level, mode and state, in that order.
   */
  public ScriptObject(short paramShort1, short paramShort2, byte paramByte1, byte paramByte2) {
    ActionCoder.setupEntity((short)65, 1, 0, -1, 0, -1, 0, -1, this);
    size = paramShort1;
    level = paramShort2;
    mode = paramByte1;
    state = paramByte2;
  }
  
  /**
   * The flag's effect depends on the selector: it is passed to initChildArrays, initWithFlag or
   * initFlagged, or, for 136, stored through setShortSlot9.
   */
  public ScriptObject(boolean paramBoolean, int paramInt) {
    switch (paramInt) {
      case 128:
        ActionCoder.setupEntity((short)128, 4, 0, -1, 0, -1, 0, -1, this);
        ActionCoder.initChildArrays(paramBoolean, this);
        return;
      case 78:
        ActionCoder.setupEntity((short)78, 4, 0, -1, 0, -1, 0, -1, this);
        GameUtil.initWithFlag(paramBoolean, this);
        return;
      case 136:
        ActionCoder.setupEntity((short)136, 15, 2, 9, 6, 0, 0, -1, this);
        ActionCoder.resetAndSet(this);
        slots[13] = new ScriptObject(true, true, 167);
        ActionCoder.addChild((ScriptObject)slots[13], this);
        slots[14] = new ScriptObject(this, 0, -96, 9, 1, 146);
        ActionCoder.addChild((ScriptObject)slots[14], this);
        ActionCoder.setShortSlot9(1, (short)(paramBoolean ? 1 : 0), this);
        slots[11] = new ScriptObject(128);
        ActionCoder.addChild((ScriptObject)slots[11], this);
        slots[10] = new ScriptObject(211);
        ActionCoder.addChild((ScriptObject)slots[10], this);
        slots[12] = new ScriptObject(68);
        ActionCoder.addChild((ScriptObject)slots[12], this);
        return;
      case 7:
        ActionCoder.setupEntity((short)7, 8, 10, 0, 4, 6, 0, -1, this);
        GameUtil.initFlagged(paramBoolean, this);
        return;
    } 
    // Kind 85 stores the flag in level as 1 or 0. It adds a kind-167 node and a rectangle child at
    // offset 0, 0, then kinds 128, 211 and 68, each both kept in a slot and added as a child.
    ActionCoder.setupEntity((short)85, 16, 2, 9, 6, 0, 0, -1, this);
    GameUtil.initReleased(this);
    level = (short)(paramBoolean ? 1 : 0);
    slots[13] = new ScriptObject(false, true, 167);
    slots[15] = new ScriptObject(this, 0, 0, 2, 2, 146);
    ActionCoder.addChild((ScriptObject)slots[13], this);
    ActionCoder.addChild((ScriptObject)slots[15], this);
    slots[11] = new ScriptObject(128);
    ActionCoder.addChild((ScriptObject)slots[11], this);
    slots[10] = new ScriptObject(211);
    ActionCoder.addChild((ScriptObject)slots[10], this);
    slots[12] = new ScriptObject(68);
    ActionCoder.addChild((ScriptObject)slots[12], this);
  }
  
  /**
   * Kind 167 is the flag node that many other kinds attach. It maps the two flags onto state and
   * mode as 1 or 0 and writes 0 at int position 1. Any other selector gives kind 82, which puts
   * the flags into field shorts 6 and 7 and gets an eight-entry node array.
   */
  public ScriptObject(boolean paramBoolean1, boolean paramBoolean2, int paramInt) {
    switch (paramInt) {
      case 167:
        ActionCoder.setupEntity((short)167, 10, 0, -1, 2, 0, 0, -1, this);
        slots[8] = null;
        state = (short)(paramBoolean1 ? 1 : 0);
        mode = (short)(paramBoolean2 ? 1 : 0);
        ActionCoder.setIntSlot0(1, 0, this);
        return;
    } 
    ActionCoder.setupEntity((short)82, 15, 8, 0, 2, 6, 0, -1, this);
    GameUtil.initWithCode(113, this);
    slots[13] = null;
    GameUtil.setFieldShort(6, (short)(paramBoolean1 ? 1 : 0), this);
    GameUtil.setFieldShort(7, (short)(paramBoolean2 ? 1 : 0), this);
    slots[13] = new ScriptObject[8];
  }
  
  public ScriptObject(byte[] paramArrayOfbyte) {
    ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
    // The length passed on comes from GameUtil.lengthOf rather than the array's own length, so any
    // trailing bytes outside that count are not part of the sequence.
    ActionCoder.setBytes(paramArrayOfbyte, 0, GameUtil.lengthOf(paramArrayOfbyte), this);
  }
  
  /**
   * Kind 49 is sized like kind 41 from the two ints, and size then holds the byte argument.
   */
  public ScriptObject(byte paramByte1, int paramInt1, int paramInt2, int paramInt3) {
    ActionCoder.setupEntity((short)49, 2, 0, -1, 0, -1, 0, -1, this);
    GameUtil.initSize(paramInt1, paramInt2, this);
    size = paramByte1;
  }
  
  /**
   * Kind 202, built from code 133, keeps the byte and the flag in field shorts 7 and 6. It
   * attaches a kind-167 flag node and a kind-24 node.
   */
  public ScriptObject(byte paramByte, boolean paramBoolean) {
    ActionCoder.setupEntity((short)202, 17, 8, 0, 2, 6, 0, -1, this);
    GameUtil.initWithCode(133, this);
    GameUtil.setFieldShort(7, (short)paramByte, this);
    GameUtil.setFieldShort(6, (short)(paramBoolean ? 1 : 0), this);
    slots[14] = new ScriptObject(true, true, 167);
    ActionCoder.addChild((ScriptObject)slots[14], this);
    slots[12] = new ScriptObject(24);
    ActionCoder.addChild((ScriptObject)slots[12], this);
  }
  
  public ScriptObject(short paramShort) {
    ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
    byte[] arrayOfByte = new byte[16];
    int i = GameUtil.encodeInto(arrayOfByte, paramShort);
    ActionCoder.setBytes(arrayOfByte, i, 16 - i, this);
  }
  
  /**
   * Kind 232 stores 24 plus the first argument at int position 0, so 3 gives 27, and the given
   * node in slots[4]. Every one of the 6816 byte cells starts at 102, and the 6816 booleans start
   * false.
   */
  public ScriptObject(int paramInt, ScriptObject paramScriptObject, boolean paramBoolean) {
    ActionCoder.setupEntity((short)232, 10, 0, -1, 3, 0, 0, -1, this);
    slots[2] = null;
    slots[1] = null;
    ActionCoder.setIntSlot0(0, 24 + paramInt, this);
    slots[4] = paramScriptObject;
    ActionCoder.setIntSlot0(1, -1, this);
    ActionCoder.setIntSlot0(2, -1, this);
    state = (short)(paramBoolean ? 1 : 0);
    mode = 1;
    slots[2] = new byte[6816];
    slots[1] = new boolean[6816];
    for (paramInt = 0; paramInt < 6816; paramInt++)
      ((byte[])slots[2])[paramInt] = 102; 
    for (paramInt = 0; paramInt < ((boolean[])slots[1]).length; paramInt++)
      ((boolean[])slots[1])[paramInt] = false; 
    // slots[5] is a kind-140 node built around this object, and slots[6] and slots[7] are two
    // separate kind-41 nodes from the private constructor.
    slots[5] = new ScriptObject(this, 140);
    slots[6] = new ScriptObject(-1, -1, 41);
    slots[7] = new ScriptObject(-1, -1, 41);
  }
  
  /**
   * Kind 106 keeps the two nodes and the Element in slots 6, 5 and 4. It then fills two 5-by-5
   * offset tables: the first holds -16 * row + 7 * column and the second -4 * row - 14 * column.
   * At row 2, column 3 they hold -11 and -50.
   */
  public ScriptObject(ScriptObject paramScriptObject1, ScriptObject paramScriptObject2, Element paramElement) {
    ActionCoder.setupEntity((short)106, 9, 3, 0, 1, 3, 0, -1, this);
    GameUtil.initEmpty(this);
    slots[7] = null;
    slots[8] = null;
    slots[6] = paramScriptObject1;
    slots[5] = paramScriptObject2;
    slots[4] = paramElement;
    slots[7] = new int[5][5];
    slots[8] = new int[5][5];
    for (byte b = 0; b < 5; b++) {
      for (byte b1 = 0; b1 < 5; b1++) {
        ((int[][])slots[7])[b][b1] = -b * 16 - -b1 * 7;
        ((int[][])slots[8])[b][b1] = -b * 4 + -b1 * 14;
      } 
    } 
  }
  
  /**
   * Kinds 144 and 146 differ only in their setup numbers. Both hand the owner node and the four
   * ints to initWithRect, and any selector other than 144 gives 146.
   */
  public ScriptObject(ScriptObject paramScriptObject, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    switch (paramInt5) {
      case 144:
        ActionCoder.setupEntity((short)144, 9, 0, -1, 4, 1, 0, -1, this);
        GameUtil.initWithRect(paramScriptObject, paramInt1, paramInt2, paramInt3, paramInt4, this);
        return;
    } 
    ActionCoder.setupEntity((short)146, 8, 0, -1, 4, 1, 0, -1, this);
    GameUtil.initWithRect(paramScriptObject, paramInt1, paramInt2, paramInt3, paramInt4, this);
  }
  
  /**
   * Each selector gives its own kind, and only the third setup number differs between them. Any
   * selector not listed gives kind 2. All of them then call initWithKind with the node and the
   * Sprite.
   */
  public ScriptObject(ScriptObject paramScriptObject, Sprite paramSprite, int paramInt) {
    switch (paramInt) {
      case 203:
        ActionCoder.setupEntity((short)203, 5, 14, 0, 0, -1, 0, -1, this);
        ActionCoder.initWithKind(paramScriptObject, paramSprite, this);
        return;
      case 13:
        ActionCoder.setupEntity((short)13, 5, 13, 0, 0, -1, 0, -1, this);
        ActionCoder.initWithKind(paramScriptObject, paramSprite, this);
        return;
      case 59:
        ActionCoder.setupEntity((short)59, 5, 4, 0, 0, -1, 0, -1, this);
        ActionCoder.initWithKind(paramScriptObject, paramSprite, this);
        return;
      case 204:
        ActionCoder.setupEntity((short)204, 5, 6, 0, 0, -1, 0, -1, this);
        ActionCoder.initWithKind(paramScriptObject, paramSprite, this);
        return;
      case 81:
        ActionCoder.setupEntity((short)81, 8, 7, 0, 0, -1, 0, -1, this);
        ActionCoder.initWithKind(paramScriptObject, paramSprite, this);
        return;
    } 
    ActionCoder.setupEntity((short)2, 5, 13, 0, 0, -1, 0, -1, this);
    ActionCoder.initWithKind(paramScriptObject, paramSprite, this);
  }
  
  public ScriptObject(ScriptObject paramScriptObject, boolean paramBoolean, int paramInt) {
    switch (paramInt) {
      // Kind 218 always stores the node, 8000 at int position 1, 16 at position 5, level 9 and
      // size 1. Its six sub-nodes (kinds 235, 166, 63, 89, 12 and 78) are created only when the
      // flag is true and stay null otherwise.
      case 218:
        ActionCoder.setupEntity((short)218, 9, 0, -1, 6, 0, 0, -1, this);
        slots[6] = paramScriptObject;
        ActionCoder.setIntSlot0(1, 8000, this);
        level = 9;
        size = 1;
        ActionCoder.setIntSlot0(5, 16, this);
        if (paramBoolean) {
          slots[1] = new ScriptObject(235);
          slots[7] = new ScriptObject(166);
          slots[8] = new ScriptObject(63);
          slots[5] = new ScriptObject(89);
          slots[2] = new ScriptObject(paramScriptObject, 12);
          slots[3] = new ScriptObject(78);
        } 
        return;
      case 12:
        ActionCoder.setupEntity((short)12, 3, 0, -1, 0, -1, 0, -1, this);
        ActionCoder.linkChildren(paramScriptObject, paramBoolean, this);
        return;
      case 215:
        ActionCoder.setupEntity((short)215, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        size = (short)(paramBoolean ? 1 : 0);
        return;
    } 
    // In the default kind 154 branch, a true flag gives level 0 and a false flag gives level 1.
    // Only level 0 goes on to compute size, and size is 1 when the kind-37 node built from the
    // player's sub-node speed, count and offset is not yet done. If that check reports done, size
    // is 0.
    ActionCoder.setupEntity((short)154, 5, 1, 3, 3, 0, 0, -1, this);
    GameUtil.initChildOf(paramScriptObject, this);
    GameUtil.setSlotShort(0, (short)0, this);
    if (paramBoolean) {
      paramInt = 0;
    } else {
      paramInt = 1;
    } 
    level = (short)paramInt;
    ActionCoder.setIntSlot0(2, 9, this);
    ScriptObject scriptObject1 = GameUtil.getPlayerNode(GameUtil.getActiveScript());
    ScriptObject scriptObject2 = GameUtil.getLinkedNode(GameUtil.getPlayerKind(scriptObject1));
    // slots[4] is a kind-143 node built around a fresh kind-99 node, and it is created for both
    // values of the flag.
    slots[4] = new ScriptObject(new ScriptObject(99), 143);
    if ((byte)level == 0) {
      scriptObject2 = GameUtil.getSubNode(scriptObject2);
      ScriptObject scriptObject = GameUtil.getPairTarget(GameUtil.getPairNode(ActionCoder.getBufferNode(scriptObject1)));
      short s = ActionCoder.getSpeed(scriptObject2);
      paramInt = GameUtil.getCountOf(scriptObject2);
      int i = GameUtil.getOffsetOf(scriptObject2);
      paramScriptObject = new ScriptObject(37);
      ActionCoder.applyState(paramScriptObject, (byte)4, true, s, paramInt, i, scriptObject);
      if (!GameUtil.isDone(paramScriptObject)) {
        paramInt = 1;
      } else {
        paramInt = 0;
      } 
      size = (short)paramInt;
    } 
  }
  
  /**
   * Kind 224 ends with size 6; the earlier 18 is overwritten. The byte sets slot ints 3 and 2: 0
   * gives 2000 and 2, 1 gives 5000 and 3, and 2 gives 5000 and 4. Any other byte leaves int 2 at
   * -1 and does not write int 3. Other selectors give kind 52, with the byte as size.
   */
  public ScriptObject(ScriptObject paramScriptObject, byte paramByte, int paramInt) {
    switch (paramInt) {
      case 224:
        ActionCoder.setupEntity((short)224, 3, 0, -1, 4, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        size = 18;
        ActionCoder.setIntSlot0(2, -1, this);
        size = 6;
        switch (paramByte) {
          case 0:
            ActionCoder.setIntSlot0(3, 2000, this);
            ActionCoder.setIntSlot0(2, 2, this);
            return;
          case 1:
          case 2:
            ActionCoder.setIntSlot0(3, 5000, this);
            if (paramByte == 1) {
              paramInt = 3;
            } else {
              paramInt = 4;
            } 
            ActionCoder.setIntSlot0(2, paramInt, this);
            break;
        } 
        return;
    } 
    ActionCoder.setupEntity((short)52, 3, 0, -1, 2, 0, 0, -1, this);
    GameUtil.initChildOf(paramScriptObject, this);
    size = paramByte;
  }
  
  /**
   * Selector 93 builds a kind-93 node from the first node and stores the second node's width and
   * int value at int positions 0 and 1. Any other selector gives kind 236, which keeps both nodes,
   * sets six int positions to -1, and allocates a six-int table and a 125-entry node table.
   */
  public ScriptObject(ScriptObject paramScriptObject1, ScriptObject paramScriptObject2, int paramInt) {
    switch (paramInt) {
      case 93:
        ActionCoder.setupEntity((short)93, 3, 0, -1, 4, 0, 0, -1, this);
        GameUtil.initWithNode(paramScriptObject1, this);
        size = 5;
        ActionCoder.setIntSlot0(0, GameUtil.getWidthOf(paramScriptObject2), this);
        ActionCoder.setIntSlot0(1, ActionCoder.getIntValue(paramScriptObject2), this);
        GameUtil.finishInit(this);
        return;
    } 
    ActionCoder.setupEntity((short)236, 5, 0, -1, 8, 0, 0, -1, this);
    slots[4] = null;
    slots[3] = null;
    slots[2] = paramScriptObject1;
    slots[1] = paramScriptObject2;
    ActionCoder.setIntSlot0(4, -1, this);
    ActionCoder.setIntSlot0(3, -1, this);
    ActionCoder.setIntSlot0(2, -1, this);
    ActionCoder.setIntSlot0(7, -1, this);
    ActionCoder.setIntSlot0(6, -1, this);
    ActionCoder.setIntSlot0(5, -1, this);
    slots[4] = new int[6];
    slots[3] = new ScriptObject[125];
  }
  
  /**
   * Kind 179 holds four kind-122 panels in slots[2] and four sprite nodes in slots[0]. Only the
   * first two panels get an enabled state from the flags. layoutPanels must run after the panels
   * exist and before the sprite nodes wrap them as kinds 81, 204, 13 and 203. Each pair is then
   * initialized, and its panel is announced to the parent and rotated.
   */
  public ScriptObject(ScriptObject paramScriptObject, Sprite paramSprite, boolean paramBoolean1, boolean paramBoolean2, int paramInt) {
    ActionCoder.setupEntity((short)179, 3, 0, -1, 0, -1, 0, -1, this);
    slots[2] = null;
    slots[0] = null;
    slots[1] = paramScriptObject;
    state = (short)(paramBoolean1 ? 1 : 0);
    mode = (short)(paramBoolean2 ? 1 : 0);
    slots[2] = new ScriptObject[4];
    slots[0] = new ScriptObject[4];
    ScriptObject[] arrayOfScriptObject1 = (ScriptObject[])slots[2];
    ScriptObject[] arrayOfScriptObject2 = (ScriptObject[])slots[0];
    arrayOfScriptObject1[0] = new ScriptObject(122);
    ActionCoder.setEnabled(paramBoolean1, arrayOfScriptObject1[0]);
    arrayOfScriptObject1[1] = new ScriptObject(122);
    ActionCoder.setEnabled(paramBoolean2, arrayOfScriptObject1[1]);
    arrayOfScriptObject1[2] = new ScriptObject(122);
    arrayOfScriptObject1[3] = new ScriptObject(122);
    ActionCoder.layoutPanels(this);
    arrayOfScriptObject2[0] = new ScriptObject(arrayOfScriptObject1[0], paramSprite, 81);
    arrayOfScriptObject2[1] = new ScriptObject(arrayOfScriptObject1[1], paramSprite, 204);
    arrayOfScriptObject2[2] = new ScriptObject(arrayOfScriptObject1[2], paramSprite, 13);
    arrayOfScriptObject2[3] = new ScriptObject(arrayOfScriptObject1[3], paramSprite, 203);
    for (paramInt = 0; paramInt < 4; paramInt++) {
      GameUtil.initNode(arrayOfScriptObject2[paramInt]);
      ScriptObject scriptObject = arrayOfScriptObject1[paramInt];
      ActionCoder.notifyParents(paramScriptObject, scriptObject);
      ActionCoder.rotateChild(scriptObject);
    } 
  }
  
  public ScriptObject(ScriptObject paramScriptObject, int paramInt1, int paramInt2, int paramInt3) {
    ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
    // A kind-0 node built from a range of the source node's byte array in slots[0]. The source
    // must hold a byte[] there, or the cast fails.
    ActionCoder.setBytes((byte[])paramScriptObject.slots[0], paramInt1, paramInt2, this);
  }
  
  /**
   * The selector decides how the node argument is used: it may be copied as bytes, stored in a
   * slot, used as the parent for initChildOf, or back-linked. Selectors 52, 64, 113, 124, 154 and
   * 224 all give kind 113. Any selector not listed gives kind 122, which also notifies the node as
   * its parent.
   */
  public ScriptObject(ScriptObject paramScriptObject, int paramInt) {
    switch (paramInt) {
      case 0:
        ActionCoder.setupEntity((short)0, 1, 0, -1, 0, -1, 0, -1, this);
        ActionCoder.setBytes((byte[])paramScriptObject.slots[0], 0, GameUtil.lengthOf((byte[])paramScriptObject.slots[0]), this);
        return;
      case 12:
        ActionCoder.setupEntity((short)12, 3, 0, -1, 0, -1, 0, -1, this);
        ActionCoder.linkChildren(paramScriptObject, true, this);
        return;
      case 26:
        ActionCoder.setupEntity((short)26, 6, 0, -1, 1, 0, 0, -1, this);
        slots[1] = paramScriptObject;
        return;
      case 83:
      case 215:
        ActionCoder.setupEntity((short)83, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 209:
        ActionCoder.setupEntity((short)209, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 150:
        ActionCoder.setupEntity((short)150, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 142:
        ActionCoder.setupEntity((short)142, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 134:
        ActionCoder.setupEntity((short)134, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 124:
        ActionCoder.setupEntity((short)113, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 64:
        ActionCoder.setupEntity((short)113, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 58:
        ActionCoder.setupEntity((short)58, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 54:
        ActionCoder.setupEntity((short)54, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 52:
        ActionCoder.setupEntity((short)113, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 50:
        // Kind 50 stores the node in slots[1] and writes itself into that node's slots[5],
        // creating a two-way link. The node must therefore have a slots array with at least six
        // entries.
        ActionCoder.setupEntity((short)50, 2, 0, -1, 3, 0, 0, -1, this);
        ActionCoder.setIntSlot0(0, -1, this);
        ActionCoder.setIntSlot0(2, -1, this);
        ActionCoder.setIntSlot0(1, -1, this);
        slots[1] = paramScriptObject;
        paramScriptObject.slots[5] = this;
        return;
      case 53:
        ActionCoder.setupEntity((short)53, 7, 2, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        slots[4] = paramScriptObject;
        return;
      case 22:
        // slots[1] holds a kind-38 node back-linked to this one through its slots[5].
        // resetSlotTable runs last, after the eleven-int table in slots[3] and that child are both
        // in place.
        ActionCoder.setupEntity((short)22, 4, 0, -1, 2, 0, 0, -1, this);
        slots[3] = null;
        slots[2] = paramScriptObject;
        ActionCoder.setIntSlot0(0, -101, this);
        state = 1;
        slots[3] = new int[11];
        slots[1] = new ScriptObject(38);
        ((ScriptObject)slots[1]).slots[5] = this;
        ActionCoder.resetSlotTable(this);
        return;
      case 113:
      case 154:
      case 224:
        ActionCoder.setupEntity((short)113, 3, 0, -1, 2, 0, 0, -1, this);
        GameUtil.initChildOf(paramScriptObject, this);
        return;
      case 69:
        // Kind 69 stores the node in slots[12]. slots[18] is a kind-93 node built from that node
        // and its linked node. Frame data from the active script is applied before the two
        // 2250-byte buffers are allocated.
        ActionCoder.setupEntity((short)69, 24, 7, 0, 0, -1, 0, -1, this);
        ActionCoder.replaceWithNewSix(this);
        slots[10] = null;
        slots[7] = null;
        slots[8] = null;
        slots[12] = paramScriptObject;
        slots[10] = new Element[8];
        slots[17] = new ScriptObject(32);
        slots[18] = new ScriptObject(paramScriptObject, GameUtil.getLinkedNode(paramScriptObject), 93);
        ActionCoder.applyFrameData(ActionCoder.getFrameData(GameUtil.getActiveScript()), this);
        slots[7] = new byte[2250];
        slots[8] = new byte[2250];
        return;
      case 70:
        ActionCoder.setupEntity((short)70, 7, 0, -1, 0, -1, 0, -1, this);
        slots[0] = paramScriptObject;
        return;
      case 75:
        ActionCoder.setupEntity((short)75, 10, 2, 0, 1, 3, 0, -1, this);
        GameUtil.initEmpty(this);
        slots[4] = null;
        slots[5] = paramScriptObject;
        ((int[])slots[3])[0] = 260;
        ActionCoder.setEnabled(false, this);
        slots[4] = new Element[5];
        return;
      case 93:
      case 140:
        ActionCoder.setupEntity((short)140, 3, 0, -1, 3, 0, 0, -1, this);
        GameUtil.initWithNode(paramScriptObject, this);
        return;
      case 96:
        ActionCoder.setupEntity((short)96, 4, 0, -1, 9, 0, 0, -1, this);
        slots[1] = paramScriptObject;
        slots[2] = new ScriptObject(222);
        return;
      case 97:
        ActionCoder.setupEntity((short)97, 6, 0, -1, 2, 2, 0, -1, this);
        GameUtil.initWithShort(paramScriptObject, (short)-1, 0, 0, this);
        return;
      case 107:
        ActionCoder.setupEntity((short)107, 3, 0, -1, 0, -1, 0, -1, this);
        slots[1] = paramScriptObject;
        return;
      case 118: {
        // slots[2] is resolved from a path built around the node's bytes, and reading starts at
        // offset 0. If data is present, two ints are read and the first is replaced by the second
        // when it is 0 or larger. First 0 and second 40 gives 40, 30 and 20 gives 20, and 10 and
        // 20 keeps 10. The result goes to int positions 4 and 3, the second value to position 1,
        // and int position 2 grows by 8.
        ActionCoder.setupEntity((short)118, 4, 0, -1, 5, 0, 0, -1, this);
        slots[1] = new byte[4];
        slots[2] = new ScriptObject(0);
        ScriptObject target = (ScriptObject)slots[2];
        ScriptObject path = GameUtil.concat(paramScriptObject, ActionCoder.fromChar((byte)47));
        ActionCoder.resolveInto(GameUtil.concat(ActionCoder.fromChar((byte)46), path), target);
        GameUtil.seek(0, this);
        if (ActionCoder.hasData(this)) {
          ActionCoder.setIntSlot0(1, 4096, this);
          ActionCoder.setIntSlot0(4, ActionCoder.getIntField(1, this), this);
          int first = GameUtil.readInt(this);
          int second = GameUtil.readInt(this);
          ActionCoder.setIntSlot0(2, ActionCoder.getIntField(2, this) + 8, this);
          if (first == 0 || second < first)
            first = second; 
          ActionCoder.setIntSlot0(4, first, this);
          ActionCoder.setIntSlot0(1, second, this);
          ActionCoder.setIntSlot0(3, first, this);
          ActionCoder.resetCursor(0, this);
        } 
        return;
      }
      case 119:
        ActionCoder.setupEntity((short)119, 7, 1, 6, 4, 2, 0, -1, this);
        GameUtil.initWithShort(paramScriptObject, (short)-1, 0, 0, this);
        ActionCoder.setShortSlot6(0, (short)0, this);
        return;
      case 125:
        ActionCoder.setupEntity((short)125, 7, 2, 0, 0, -1, 0, -1, this);
        GameUtil.initEmpty(this);
        slots[4] = paramScriptObject;
        return;
      case 143:
        ActionCoder.setupEntity((short)143, 4, 0, -1, 2, 0, 0, -1, this);
        // Kind 143 with index -1. The three-argument node constructor uses this same kind for its
        // default branch, with a caller-chosen index.
        ActionCoder.initWithIndex(paramScriptObject, -1, this);
        return;
      case 144:
      case 146:
      case 148:
        ActionCoder.setupEntity((short)148, 1, 0, -1, 0, -1, 0, -1, this);
        slots[0] = paramScriptObject;
        return;
      case 207:
        ActionCoder.setupEntity((short)207, 24, 7, 0, 4, 6, 0, -1, this);
        ActionCoder.attachChildFourteen(124, this);
        slots[20] = paramScriptObject;
        return;
      case 227:
        ActionCoder.setupEntity((short)227, 22, 7, 0, 4, 6, 0, -1, this);
        ActionCoder.attachChildFourteen(125, this);
        slots[21] = paramScriptObject;
        return;
      case 188:
        // Kind 188 repeats the 50-entry Sprite table of selector 188 without a parent. It also
        // stores the node in slots[9], sets mode 3, and allocates four-entry short and node
        // arrays.
        ActionCoder.setupEntity((short)188, 16, 0, -1, 1, 8, 0, -1, this);
        slots[2] = null;
        slots[2] = new Sprite[50];
        slots[15] = null;
        slots[14] = null;
        slots[13] = null;
        slots[12] = null;
        slots[9] = paramScriptObject;
        mode = 3;
        slots[15] = new short[4];
        slots[14] = new ScriptObject[4];
        slots[13] = new ScriptObject[4];
        slots[12] = new ScriptObject[4];
        return;
      case 40: {
        // The value stored at sixth-slot int 2 is cached in slot 1 of the settings node. A cached
        // value other than -1 is reused. Otherwise the value is derived from the node's mode and
        // written back to the cache. For mode 3 with size 2 it is 21 + 4 = 25, and for mode 4 with
        // state byte 1 it is 21 + 2 + 1 = 24. Any mode outside 0 to 8 leaves -1, and -1 is what
        // gets cached.
        ActionCoder.setupEntity((short)40, 24, 6, 0, 4, 6, 0, -1, this);
        ActionCoder.attachChildFourteen(129, this);
        slots[21] = null;
        slots[20] = null;
        slots[22] = paramScriptObject;
        slots[21] = new Sprite[8];
        slots[20] = new Sprite[1];
        ScriptObject activeScript = GameUtil.getActiveScript();
        paramInt = -1;
        ScriptObject bufferNode = ActionCoder.getBufferNode(GameUtil.getPlayerNode(activeScript));
        ScriptObject scriptObject = (ScriptObject)bufferNode.slots[5];
        ScriptObject settingsNode = ActionCoder.getTwentyFour(activeScript);
        if (ActionCoder.getIntSlot1(1, settingsNode) != -1) {
          paramInt = ActionCoder.getIntSlot1(1, settingsNode);
        } else {
          switch ((byte)paramScriptObject.mode) {
            case 0:
              paramInt = 1;
              break;
            case 1:
              paramInt = 3;
              break;
            case 2:
              paramInt = 2;
              break;
            case 3:
              paramInt = 21 + (byte)scriptObject.size * 2 + 0;
              break;
            case 4:
              paramInt = 21 + ActionCoder.getStateByte(scriptObject) * 2 + 1;
              break;
            case 5:
              paramInt = 23 + (byte)ActionCoder.getOne(ActionCoder.getCounterNode(bufferNode)).mode * 1;
              break;
            case 6:
              paramInt = 6;
              break;
            case 7:
              paramInt = 7;
              break;
            case 8:
              if (GameUtil.isOpen(GameUtil.getPortal(bufferNode))) {
                paramInt = 28;
              } else {
                paramInt = 29;
              } 
              break;
          } 
          GameUtil.setSlotInt(1, paramInt, settingsNode);
        } 
        ActionCoder.setIntSlot6(2, paramInt, this);
        return;
      }
      case 242:
        // The same layout as kind 96: the node in slots[1] and a fresh kind-222 node in slots[2].
        ActionCoder.setupEntity((short)242, 4, 0, -1, 9, 0, 0, -1, this);
        slots[1] = paramScriptObject;
        slots[2] = new ScriptObject(222);
        return;
      case 208:
        // slots[1] holds a kind-0 byte copy of the node, made before initEntries runs on this
        // object. Kind 141 builds one of these in its slots[2].
        ActionCoder.setupEntity((short)208, 3, 0, -1, 0, -1, 0, -1, this);
        slots[2] = null;
        slots[1] = new ScriptObject(paramScriptObject, 0);
        GameUtil.initEntries(this);
        return;
      case 192:
      case 234:
        // Selectors 192 and 234 give kind 234, sized from the node's count and offset and taking
        // its size field.
        ActionCoder.setupEntity((short)234, 2, 0, -1, 0, -1, 0, -1, this);
        GameUtil.initSize(GameUtil.getCountOf(paramScriptObject), GameUtil.getOffsetOf(paramScriptObject), this);
        size = paramScriptObject.size;
        return;
      case 165:
        // Like kind 96, with 100 written to int position 11.
        ActionCoder.setupEntity((short)165, 4, 0, -1, 12, 0, 0, -1, this);
        slots[1] = paramScriptObject;
        slots[2] = new ScriptObject(222);
        ActionCoder.setIntSlot0(11, 100, this);
        return;
      case 217:
        ActionCoder.setupEntity((short)217, 8, 1, 6, 3, 2, 0, -1, this);
        GameUtil.initWithShort(paramScriptObject, (short)-1, 0, 0, this);
        return;
      case 231:
        // Field shorts 8 and 6 are set to 1 after replaceWithNewSix, so the base layout cannot
        // overwrite them. slots[7] must be built before slots[11], slots[8] and slots[9], because
        // all three wrap that kind-127 node.
        ActionCoder.setupEntity((short)231, 20, 10, 0, 0, -1, 0, -1, this);
        ActionCoder.replaceWithNewSix(this);
        GameUtil.setFieldShort(8, (short)1, this);
        GameUtil.setFieldShort(6, (short)1, this);
        slots[19] = new short[4];
        slots[7] = new ScriptObject(127);
        slots[11] = new ScriptObject((ScriptObject)slots[7], 75);
        slots[8] = new ScriptObject((ScriptObject)slots[7], 53);
        slots[9] = new ScriptObject((ScriptObject)slots[7], 26);
        return;
      case 238:
        ActionCoder.setupEntity((short)238, 1, 0, -1, 0, -1, 0, -1, this);
        slots[0] = paramScriptObject;
        mode = 1;
        return;
      case 243:
        // Stores the node in slots[7], 16384 and 131072 in two sixth-slot ints, and a fresh
        // kind-99 node. When the settings node's state is 0, it places two markers on the settings
        // node's slots[7]: one offset by 10 in each direction and one at the linked node's own
        // width and value, for example at 110, 60 and at 100, 50.
        ActionCoder.setupEntity((short)243, 9, 6, 0, 2, 6, 0, -1, this);
        GameUtil.initDefaults(this);
        slots[7] = paramScriptObject;
        ActionCoder.setIntSlot6(1, 16384, this);
        ActionCoder.setIntSlot6(0, 131072, this);
        slots[8] = new ScriptObject(99);
        if (ActionCoder.getTwentyFour(GameUtil.getActiveScript()).state == 0) {
          ScriptObject settings = ActionCoder.getTwentyFour(GameUtil.getActiveScript());
          ScriptObject linked = GameUtil.getLinkedNode((ScriptObject)settings.slots[3]);
          int x = GameUtil.getWidthOf(linked);
          int y = ActionCoder.getIntValue(linked);
          ActionCoder.placeMarker(x + 10, y + 10, 1, true, (ScriptObject)settings.slots[7]);
          ActionCoder.placeMarker(x, y, 1, false, (ScriptObject)settings.slots[7]);
        } 
        return;
    } 
    ActionCoder.setupEntity((short)122, 5, 6, 0, 0, -1, 0, -1, this);
    GameUtil.initEmpty(this);
    GameUtil.setFieldShort(3, (short)-1, this);
    ActionCoder.notifyParents(paramScriptObject, this);
  }
  
  /**
   * Kind 124 is a child of the first node, with level 3, the byte as size, -1 in slot short 0, and
   * the other two nodes in slots 6 and 5.
   */
  public ScriptObject(ScriptObject paramScriptObject1, byte paramByte, ScriptObject paramScriptObject2, ScriptObject paramScriptObject3) {
    ActionCoder.setupEntity((short)124, 7, 1, 3, 2, 0, 0, -1, this);
    GameUtil.initChildOf(paramScriptObject1, this);
    level = 3;
    size = paramByte;
    GameUtil.setSlotShort(0, (short)-1, this);
    slots[5] = paramScriptObject3;
    slots[6] = paramScriptObject2;
  }
  
  /**
   * Selector 95 stores the node and int, with mode 2. Selector 5 builds kind 5 from the int as
   * initial value, keeps the node in slots[20], and adds kind-220 and kind-24 children. Any other
   * selector gives kind 143 with the int as index.
   */
  public ScriptObject(ScriptObject paramScriptObject, int paramInt1, int paramInt2) {
    switch (paramInt2) {
      case 95:
        ActionCoder.setupEntity((short)95, 6, 0, -1, 1, 0, 0, -1, this);
        slots[5] = paramScriptObject;
        mode = 2;
        ActionCoder.setIntSlot0(0, paramInt1, this);
        return;
      case 5:
        ActionCoder.setupEntity((short)5, 28, 7, 0, 3, 6, 0, -1, this);
        GameUtil.initWithValue(paramInt1, this);
        slots[22] = null;
        ActionCoder.setIntSlot6(2, 220, this);
        slots[20] = paramScriptObject;
        GameUtil.setFieldShort(6, (short)0, this);
        new ScriptObject(155);
        new ScriptObject(198);
        slots[15] = new ScriptObject(220);
        ActionCoder.addChild((ScriptObject)slots[15], this);
        slots[14] = new ScriptObject(24);
        ActionCoder.addChild((ScriptObject)slots[14], this);
        slots[26] = new ScriptObject(false, 7);
        return;
    } 
    ActionCoder.setupEntity((short)143, 4, 0, -1, 2, 0, 0, -1, this);
    ActionCoder.initWithIndex(paramScriptObject, paramInt1, this);
  }
  
  /**
   * Kinds 221, 177 and 61 all start from initSlot with the two nodes and the byte, and they differ
   * in their setup numbers. Only the default kind 61 also sets field short 6 to 5.
   */
  public ScriptObject(ScriptObject paramScriptObject1, ScriptObject paramScriptObject2, byte paramByte, int paramInt) {
    switch (paramInt) {
      case 221:
        ActionCoder.setupEntity((short)221, 6, 5, 0, 1, 1, 0, -1, this);
        ActionCoder.initSlot(paramScriptObject1, paramScriptObject2, paramByte, this);
        return;
      case 177:
        ActionCoder.setupEntity((short)177, 6, 5, 0, 2, 1, 0, -1, this);
        ActionCoder.initSlot(paramScriptObject1, paramScriptObject2, paramByte, this);
        return;
    } 
    ActionCoder.setupEntity((short)61, 6, 7, 0, 1, 1, 0, -1, this);
    ActionCoder.initSlot(paramScriptObject1, paramScriptObject2, paramByte, this);
    GameUtil.setFieldShort(6, (short)5, this);
  }
  
  /**
   * After position, settings and child are applied, the byte is compared with field short 3. Only
   * a mismatch overwrites that field and sets the active script's seventh flag, so passing the
   * value already there leaves the script untouched.
   */
  public ScriptObject(ScriptObject paramScriptObject1, GameSettings paramGameSettings, ScriptObject paramScriptObject2, short paramShort1, short paramShort2, short paramShort3, short paramShort4, byte paramByte) {
    ActionCoder.setupEntity((short)175, 7, 7, 0, 0, -1, 0, -1, this);
    GameUtil.initEmpty(this);
    GameUtil.setFieldShort(5, (short)1, this);
    ActionCoder.notifyParents(paramScriptObject1, this);
    ActionCoder.initPosition(paramShort1, paramShort2, paramShort3, paramShort4, this);
    GameUtil.initWithSettings(paramGameSettings, this);
    ActionCoder.attachChild(paramScriptObject2, this);
    if ((byte)ActionCoder.getShortSlot0(3, this) != paramByte) {
      GameUtil.setFieldShort(3, (short)paramByte, this);
      ActionCoder.setSeventhFlag(true, GameUtil.getActiveScript());
    } 
  }
  
  /**
   * Kind 183 keeps the node in slots[1], the int at position 0, and the byte as mode.
   */
  public ScriptObject(int paramInt, ScriptObject paramScriptObject, byte paramByte) {
    ActionCoder.setupEntity((short)183, 2, 0, -1, 1, 0, 0, -1, this);
    slots[1] = paramScriptObject;
    ActionCoder.setIntSlot0(0, paramInt, this);
    this.mode = paramByte;
  }
  
  /**
   * The route node stores the target, the two bytes as size and state, and the int at position 0,
   * with the first flag as mode. A true second flag skips further setup. Otherwise, tag 10 calls
   * adjustFrame and any other tag calls initRoute.
   */
  public ScriptObject(ScriptObject paramScriptObject, byte paramByte1, byte paramByte2, int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
    ActionCoder.setupEntity((short)10, 2, 0, -1, 1, 0, 0, -1, this);
    slots[1] = paramScriptObject;
    this.size = paramByte1;
    this.state = paramByte2;
    ActionCoder.setIntSlot0(0, paramInt, this);
    mode = (short)(paramBoolean1 ? 1 : 0);
    if (!paramBoolean2)
      if (tag == 10) {
        ActionCoder.adjustFrame(this);
      } else {
        GameUtil.initRoute(this);
      }  
  }
  
  /**
   * Kind 64 is a child of the node with the byte as level and the flag as size. Its slots[3] holds
   * a kind-143 node wrapped around a fresh kind-99 node.
   */
  public ScriptObject(ScriptObject paramScriptObject, byte paramByte, boolean paramBoolean) {
    ActionCoder.setupEntity((short)64, 4, 0, -1, 2, 0, 0, -1, this);
    GameUtil.initChildOf(paramScriptObject, this);
    level = paramByte;
    size = (short)(paramBoolean ? 1 : 0);
    paramScriptObject = new ScriptObject(new ScriptObject(99), 143);
    slots[3] = paramScriptObject;
  }
  
  public ScriptObject(ScriptObject paramScriptObject, byte paramByte, int paramInt1, int paramInt2) {
    ActionCoder.setupEntity((short)1, 4, 0, -1, 4, 0, 0, -1, this);
    // Kind 1 loads its contents through loadRecord, passing the source node, the byte, the first
    // int and true.
    ActionCoder.loadRecord(paramScriptObject, paramByte, paramInt1, true, this);
  }
  
  /**
   * Each selector forwards the node, short and two ints to initWithShort. Kinds 97 and 192 differ
   * only in kind code. Kind 119 also clears sixth-slot short 0. Any other selector gives kind 217.
   */
  public ScriptObject(ScriptObject paramScriptObject, short paramShort, int paramInt1, int paramInt2, int paramInt3) {
    switch (paramInt3) {
      case 97:
        ActionCoder.setupEntity((short)97, 6, 0, -1, 2, 2, 0, -1, this);
        GameUtil.initWithShort(paramScriptObject, paramShort, paramInt1, paramInt2, this);
        return;
      case 192:
        ActionCoder.setupEntity((short)192, 6, 0, -1, 2, 2, 0, -1, this);
        GameUtil.initWithShort(paramScriptObject, paramShort, paramInt1, paramInt2, this);
        return;
      case 119:
        ActionCoder.setupEntity((short)119, 7, 1, 6, 4, 2, 0, -1, this);
        GameUtil.initWithShort(paramScriptObject, paramShort, paramInt1, paramInt2, this);
        ActionCoder.setShortSlot6(0, (short)0, this);
        return;
    } 
    ActionCoder.setupEntity((short)217, 8, 1, 6, 3, 2, 0, -1, this);
    GameUtil.initWithShort(paramScriptObject, paramShort, paramInt1, paramInt2, this);
  }
}
