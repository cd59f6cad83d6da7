/*
 * Constructs the nodes of a loosely typed object graph and handles media player events for them.
 * Every constructor first hands a numeric code and counts to CityUtil.allocate, then fills the
 * slots array with primitive arrays, values and child nodes, often giving a child a link back to
 * its parent. Overloads are picked by argument types and then by an int type value, and several
 * type values share one code. Nodes with typeId 0 compare by content. As a Runnable the class
 * passes a stored URL to platformRequest; as a PlayerListener it finds the node owning a stopped
 * player and passes it to CityLogic.closeMedia and CityLogic.startPlayer under nested CityUtil
 * locks.
 */
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Instances are set up only through the constructors below, and none of them creates the slots
 * array itself. Every write to this.slots therefore relies on the CityUtil.allocate call that
 * opens each constructor having left an array long enough for the indices used. Typed casts such
 * as (short[])slots[3] or (int[])slots[3] likewise rely on that call having placed an array of
 * that type in the slot.
 */
public final class PlaybackTask implements Runnable, PlayerListener {
    /**
     * Read by equals and hashCode, where 0 selects content comparison. The constructor taking a
     * deferred flag also compares it with 44 right after allocating code 44.
     */
    public short typeId;
    /**
     * Set directly by several constructors: 3 for code 24, 2 for codes 41, 89, 171 and the 175
     * layout of the (int, int) constructor, 1 for code 130, 39 for code 125, and the isValid
     * outcome (0 or 1) in the default branch of the (source, flag, type) constructor.
     */
    public short state;
    /**
     * playerUpdate reads this field from a frame's task and passes it to CityLogic.setVolume. The
     * default branch of the (boolean, int) constructor stores its flag here as 1 or 0, while the
     * default branch of the (source, flag, type) constructor stores the inverse of its flag.
     */
    public short level;
    /**
     * playerUpdate treats a nonzero value on a frame's task as the looping flag. Elsewhere
     * constructors store a boolean here as 1 or 0 (codes 205 and 170) or a small fixed number such
     * as 1, 3 or 5.
     */
    public short index;
    /**
     * Per-node storage whose layout depends on the code given to CityUtil.allocate. A slot may
     * hold a child node, a primitive array, a Vector, a String, a Player (read from slot 2 by
     * playerUpdate) or a back link to a parent node.
     */
    public Object[] slots;
    /**
     * Set to a flag or small constant by some constructors, for example 8 for codes 4, 60, 78 and
     * 138, and to the byte value itself in the default branch of the (byte, int) constructor.
     */
    public short mode;

    /**
     * Pairs with the (midlet, url) constructor, which stores the request target in slot 1 and the
     * URL string in slot 0. Any exception from the two casts or from platformRequest itself is
     * swallowed, so a node whose slots hold something else simply does nothing when run.
     */
    public final void run() {
        try {
            ((simcitysocieties)this.slots[1]).platformRequest((String)this.slots[0]);
        } catch (Exception ex) {
            // the platform request is best effort
        }
    }

    /**
     * A nonzero typeId falls back to Object identity. With typeId 0, the other object must be a
     * PlaybackTask whose typeId passes CityUtil.isConnected(typeId, 0), and only then does
     * CityLogic.sameBytes decide the result. A null or foreign argument gives false through the
     * instanceof test before any cast.
     */
    public final boolean equals(Object other) {
        return this.typeId != 0?super.equals(other):(other instanceof PlaybackTask && CityUtil.isConnected(((PlaybackTask)other).typeId, (short)0)?CityLogic.sameBytes((PlaybackTask)other, this):false);
    }

    /**
     * Returns 0 for every node that equals can compare by content, which keeps equal nodes on
     * equal hashes. When a typeId-0 node calls another equal, that other node passed
     * isConnected(typeId, 0) and so also hashes to 0 here. All other nodes keep the identity hash,
     * so content-compared nodes all share a single hash value.
     */
    public final int hashCode() {
        return this.typeId == 0 || CityUtil.isConnected(this.typeId, (short)0)?0:super.hashCode();
    }

    /**
     * Builds the two child nodes of the (offset, source, flag) constructor, which passes -1 for
     * width and height. It always allocates code 67 and lets CityLogic.setSize record the size.
     */
    private PlaybackTask(int width, int height, int type) {
        CityUtil.allocate((short)67, 2, 0, -1, 0, -1, 0, -1, this);
        CityLogic.setSize(width, height, this);
    }

    /**
     * Main factory keyed by a type value. Each case passes its own code to CityUtil.allocate, but
     * alias groups share one code: for example 7, 42, 45, 101, 168, 173, 174, 178 and 208 all
     * allocate code 42, unlike the constructors taking extra arguments, which build some of those
     * values differently. Every case ends with return, so none falls through into the next.
     */
    public PlaybackTask(int type) {
        switch(type) {
            case 0:
                CityUtil.allocate((short)0, 1, 0, -1, 0, -1, 0, -1, this);
                // Builds a zero-length text node: a one-byte buffer holding 0 goes to
                // CityUtil.setText with offset 0 and length 0. Codes 87, 96 and 114 use such nodes
                // as empty placeholders.
                byte[] text = new byte[]{(byte)0};
                CityUtil.setText(text, 0, 0, this);
                return;
            // Values 2, 8 and 133 all get a bare code-2 allocation here. The (source, type)
            // constructor builds a full code-133 node and the four-argument record constructor
            // allocates code 8, so only those paths run their setup.
            case 2:
            case 8:
            case 133:
                CityUtil.allocate((short)2, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 3: {
                CityUtil.allocate((short)3, 3, 0, -1, 4, 0, 0, -1, this);
                this.slots[2] = null;
                CityUtil.setIntSlot(0, 0, this);
                // The type-13 child receives this node in its slot 5 right after being stored, so
                // it can reach its owner. Codes 27, 99 and 163 repeat the same link for their
                // type-13 children, which they keep in slot 4 instead.
                PlaybackTask child = new PlaybackTask(13);
                this.slots[1] = child;
                ((PlaybackTask)this.slots[1]).slots[5] = this;
                this.slots[2] = new int[12];
                return;
            }
            case 4:
                // Codes 4, 60, 78 and 138 pass the same counts, clear slot 1 and set mode to 8;
                // only the allocated code differs between them.
                CityUtil.allocate((short)4, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 8;
                return;
            case 5:
                // Same counts as code 4, but int slot 0 is set to 32 instead of touching mode;
                // code 183 is built the same way under its own code, and code 203 uses a code-5
                // node as its slot 2 child.
                CityUtil.allocate((short)5, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                CityUtil.setIntSlot(0, 32, this);
                return;
            case 6:
                // Codes 6 and 64 both run CityUtil.initTypeFiftyEight after allocation; code 64
                // passes two more slots to allocate to hold the children it adds.
                CityUtil.allocate((short)6, 9, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initTypeFiftyEight(this);
                return;
            case 7:
            case 42:
            case 45:
            case 101:
            case 168:
            case 173:
            case 174:
            case 178:
            case 208:
                CityUtil.allocate((short)42, 6, 5, 0, 0, -1, 0, -1, this);
                // CityLogic.refreshNode runs right after allocation here, as it does for codes 52,
                // 91, 197 and the 168 layout of the (int, int) constructor.
                CityLogic.refreshNode(this);
                return;
            case 9:
                // Codes 9 and 38 both run CityLogic.allocateIntBuffer after allocation; they pass
                // four and three slots respectively.
                CityUtil.allocate((short)9, 4, 0, -1, 1, 0, 0, -1, this);
                CityLogic.allocateIntBuffer(this);
                return;
            case 10:
                CityUtil.allocate((short)10, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 11:
            case 32:
            case 39:
            case 46:
            case 51:
            case 68:
            case 83:
            case 93:
            case 102:
            case 127:
            case 146:
            case 148:
            case 177:
            case 196:
                // Fourteen type values share this bare code-177 allocation with no further setup.
                // Several of them, such as 32, 39, 51, 68, 93, 127 and 148, become cloned nodes
                // instead when built through the (source, type) constructor.
                CityUtil.allocate((short)177, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 13:
                // Same allocation and setup as code 36. Code 105 differs only by passing five
                // slots instead of six, and code 157 also sets short slot 9 to -1.
                CityUtil.allocate((short)13, 6, 5, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                CityUtil.setShortSlot(2, (short)-1, this);
                return;
            case 14:
                CityUtil.allocate((short)14, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 15:
                CityUtil.allocate((short)15, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 16: {
                // Registers this node in slot 2 of CityUtil.root, so each new code-16 node
                // replaces whatever was stored there before. Slot 0 gets a code-160 holder with a
                // four-entry task array and four ints, and slot 1 a Frame array of length one, the
                // same count playerUpdate scans in its first group.
                CityUtil.allocate((short)16, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                PlaybackTask holder = new PlaybackTask(160);
                this.slots[0] = holder;
                CityUtil.root.slots[2] = this;
                Frame[] frames = new Frame[1];
                for(int i = 0; i < 1; ++i) {
                    frames[i] = new Frame(2);
                }
                this.slots[1] = frames;
                return;
            }
            case 17: {
                // Children are added in a fixed order: a code-47 bounds node at (0, -15) sized 9
                // by 3, then the code-205 node kept in slot 11, then a code-79 node kept in slot
                // 10. Slot 11 is filled before the first addChild, and the second addChild reads
                // it back from the slot.
                CityUtil.allocate((short)17, 12, 1, 9, 6, 0, 0, -1, this);
                CityLogic.resetIndexZero(this);
                PlaybackTask child = new PlaybackTask(false, true, 205);
                this.slots[11] = child;
                CityUtil.addChild(new PlaybackTask(this, 0, -15, 9, 3, 47), this);
                CityUtil.addChild((PlaybackTask)this.slots[11], this);
                child = new PlaybackTask(79);
                this.slots[10] = child;
                CityUtil.addChild((PlaybackTask)this.slots[10], this);
                return;
            }
            case 18:
                // Codes 18 and 37 both start with CityLogic.resetState2. Code 37 then sets two
                // values through CityLogic.setIntAtFive (indices 2 and 3) to -1, and short slots 8
                // and 5 to 1 and 0.
                CityUtil.allocate((short)18, 10, 7, 0, 2, 5, 0, -1, this);
                CityLogic.resetState2(this);
                return;
            case 19:
                CityUtil.allocate((short)19, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 20: {
                // Two separate code-195 children go to slots 1 and 2, each with its own slot 2
                // cleared and int slots 1 and 2 set to 0 and 5, while int slot 0 of this node is
                // set to 3.
                CityUtil.allocate((short)20, 3, 0, -1, 1, 0, 0, -1, this);
                CityUtil.setIntSlot(0, 3, this);
                PlaybackTask child = new PlaybackTask(195);
                this.slots[1] = child;
                child = new PlaybackTask(195);
                this.slots[2] = child;
                return;
            }
            case 21:
                CityUtil.allocate((short)21, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 22:
            case 26:
            case 49:
            case 56:
            case 115:
            case 147:
                // Six type values share code 26 with CityLogic.setDToOne. The (source, type)
                // constructor instead builds 22, 49, 56, 115 and 147 by CityLogic.copyAndMark from
                // a source node.
                CityUtil.allocate((short)26, 4, 3, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                return;
            case 24: {
                // The order of these steps matters. Slot 13 must hold its code-200 child before
                // slot 20 wraps it, because the code-109 constructor stores its source in its own
                // slot 0. Slot 14 receives an existing node returned by CityLogic.getSlot16 on the
                // root node rather than a newly built one.
                CityUtil.allocate((short)24, 21, 2, 8, 5, 0, 0, -1, this);
                CityUtil.initFrame(this);
                this.state = 3;
                PlaybackTask child = CityLogic.getSlot16(CityLogic.getRootNode());
                this.slots[14] = child;
                child = new PlaybackTask(191);
                this.slots[16] = child;
                child = new PlaybackTask(this, 11);
                this.slots[11] = child;
                child = new PlaybackTask(this, 200);
                this.slots[13] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[13], 109);
                this.slots[20] = child;
                CityUtil.resetState((PlaybackTask)this.slots[20]);
                // A code-153 bounds node at (-109, -11) sized 9 by 8. Code 153 passes nine slots
                // to allocate where the other bounds nodes pass eight.
                child = new PlaybackTask(this, -109, -11, 9, 8, 153);
                this.slots[12] = child;
                CityUtil.addChild((PlaybackTask)this.slots[12], this);
                return;
            }
            case 25:
                CityUtil.allocate((short)25, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 27: {
                // Five int slots start at -1 and index starts at 1. The child chain is built
                // source first: slot 6 (code 135) feeds the code-43 node in slot 5 and the
                // code-158 node in slot 3, and slots 7 and 8 each wrap one of those two in a
                // code-109 node. Reordering these assignments would hand the constructors whatever
                // slots 6, 5 and 3 held beforehand.
                CityUtil.allocate((short)27, 10, 0, -1, 6, 0, 0, -1, this);
                this.slots[9] = null;
                this.state = 0;
                this.index = 1;
                CityUtil.setIntSlot(4, -1, this);
                CityUtil.setIntSlot(5, -1, this);
                CityUtil.setIntSlot(1, -1, this);
                CityUtil.setIntSlot(2, -1, this);
                CityUtil.setIntSlot(3, -1, this);
                PlaybackTask child = new PlaybackTask(117);
                this.slots[1] = child;
                child = new PlaybackTask(135);
                this.slots[6] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[6], 43);
                this.slots[5] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[6], 158);
                this.slots[3] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[5], 109);
                this.slots[7] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[3], 109);
                this.slots[8] = child;
                this.slots[9] = new int[3];
                child = new PlaybackTask(13);
                this.slots[4] = child;
                ((PlaybackTask)this.slots[4]).slots[5] = this;
                return;
            }
            case 28:
                CityUtil.allocate((short)28, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 29:
                CityUtil.allocate((short)29, 3, 0, -1, 1, 0, 0, -1, this);
                return;
            case 30:
                // Building this node clears the static CityUtil.paused flag and immediately passes
                // the node to CityUtil.runEvent, so it has effects beyond itself. Code 134 shares
                // CityUtil.initialize but skips both of those extra steps.
                CityUtil.allocate((short)30, 25, 11, 0, 2, 5, 0, -1, this);
                CityUtil.initialize(this);
                CityUtil.paused = false;
                CityUtil.runEvent(this);
                return;
            case 31:
                // Codes 31, 62 and 139 all run CityUtil.initTypeTwo. They differ only in the
                // counts passed to allocate: 7, 8 and 8 slots, with 5, 5 and 6 in the fifth
                // argument.
                CityUtil.allocate((short)31, 7, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initTypeTwo(this);
                return;
            case 33:
            case 43:
            case 156:
            case 158:
                // Four values share code 156. Values 43 and 158 also have source-taking forms in
                // the (source, type) constructor, which keep the source in slot 5 or slot 4
                // respectively.
                CityUtil.allocate((short)156, 3, 1, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                return;
            case 34: {
                // After CityUtil.initAndReset, the code-205 node with both flags set is added
                // first, then a code-47 bounds node at (0, -96) sized 9 by 1. Codes 64 and 87 use
                // the same y offset with width 2.
                CityUtil.allocate((short)34, 11, 1, 9, 6, 0, 0, -1, this);
                CityUtil.initAndReset(this);
                PlaybackTask child = new PlaybackTask(true, true, 205);
                this.slots[10] = child;
                CityUtil.addChild((PlaybackTask)this.slots[10], this);
                CityUtil.addChild(new PlaybackTask(this, 0, -96, 9, 1, 47), this);
                return;
            }
            case 36:
                CityUtil.allocate((short)36, 6, 5, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                CityUtil.setShortSlot(2, (short)-1, this);
                return;
            case 37:
                CityUtil.allocate((short)37, 10, 9, 0, 4, 5, 0, -1, this);
                CityLogic.resetState2(this);
                CityLogic.setIntAtFive(2, -1, this);
                CityLogic.setIntAtFive(3, -1, this);
                CityUtil.setShortSlot(8, (short)1, this);
                CityUtil.setShortSlot(5, (short)0, this);
                return;
            case 38:
                CityUtil.allocate((short)38, 3, 0, -1, 1, 0, 0, -1, this);
                CityLogic.allocateIntBuffer(this);
                return;
            case 41:
                // Slot 1 ends as a one-byte array holding 0, written by the loop from its own
                // index (i 0 gives byte 0). Int slot 0 gets 3, int slot 1 gets 1, and mode and
                // state are both 2.
                CityUtil.allocate((short)41, 3, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 2;
                this.state = 2;
                CityUtil.setIntSlot(0, 3, this);
                this.slots[1] = new byte[1];
                for(int i = 0; i < 1; ++i) {
                    ((byte[])this.slots[1])[i] = (byte)i;
                }
                CityUtil.setIntSlot(1, 1, this);
                return;
            case 47:
            case 92:
            case 153:
            case 166:
            case 199:
            case 205:
                // Six values fall back to a bare code-199 node. The dedicated constructors build
                // 47, 153 and 205 with bounds or flags, and 92 and 166 from a source node.
                CityUtil.allocate((short)199, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 48:
                CityUtil.allocate((short)48, 1, 0, -1, 1, 0, 0, -1, this);
                CityUtil.setIntSlot(0, 0, this);
                return;
            case 50:
                CityUtil.allocate((short)50, 7, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initFrame(this);
                return;
            case 52: {
                // The lengths of the two child arrays are read back through CityUtil.getIntSlot6
                // at indices 2 and 4, which the calls just above set to 6 and 4. Changing those
                // setIntSlot6 calls therefore resizes slots 10 and 13; slot 9 is fixed at three
                // entries.
                CityUtil.allocate((short)52, 16, 6, 0, 5, 6, 0, -1, this);
                CityLogic.refreshNode(this);
                this.slots[7] = null;
                CityUtil.setIntSlot6(1, 3, this);
                this.slots[10] = null;
                this.slots[9] = null;
                this.slots[13] = null;
                CityUtil.setIntSlot6(3, 5, this);
                CityUtil.setIntSlot6(2, 6, this);
                CityUtil.setIntSlot6(4, 4, this);
                PlaybackTask[] children = new PlaybackTask[CityUtil.getIntSlot6(2, this)];
                this.slots[10] = children;
                PlaybackTask[] extraChildren = new PlaybackTask[CityUtil.getIntSlot6(4, this)];
                this.slots[13] = extraChildren;
                this.slots[9] = new PlaybackTask[3];
                return;
            }
            case 53:
                CityUtil.allocate((short)53, 2, 0, -1, 0, -1, 0, -1, this);
                // Equivalent to the (boolean, int) constructor with enabled true and type 53.
                CityLogic.initDefaults(true, this);
                return;
            case 55:
                CityUtil.allocate((short)55, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 57:
                CityUtil.allocate((short)57, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 58:
                CityUtil.allocate((short)58, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 60:
                CityUtil.allocate((short)60, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 8;
                return;
            case 62:
                CityUtil.allocate((short)62, 8, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initTypeTwo(this);
                return;
            case 64: {
                CityUtil.allocate((short)64, 11, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initTypeFiftyEight(this);
                PlaybackTask child = new PlaybackTask(true, true, 205);
                this.slots[10] = child;
                CityUtil.addChild((PlaybackTask)this.slots[10], this);
                CityUtil.addChild(new PlaybackTask(this, 0, -96, 2, 1, 47), this);
                child = new PlaybackTask(79);
                this.slots[9] = child;
                CityUtil.addChild((PlaybackTask)this.slots[9], this);
                return;
            }
            case 66:
                CityUtil.allocate((short)66, 4, 0, -1, 0, -1, 0, -1, this);
                return;
            case 69:
                // Codes 69 and 137 are built identically apart from the code, both with
                // CityUtil.initChildNode(47). The default branch of the (int, int) constructor
                // passes its own value there instead.
                CityUtil.allocate((short)69, 20, 5, 0, 4, 6, 0, -1, this);
                CityUtil.initChildNode(47, this);
                return;
            case 71:
                CityUtil.allocate((short)71, 7, 0, -1, 6, 0, 0, -1, this);
                // A fixed 3000 goes to CityUtil.initType. The (int, int) constructor builds values
                // 71 and 111 as code 111 with a caller-supplied value instead.
                CityUtil.initType(3000, this);
                return;
            case 72:
            case 106:
                // Values 72 and 106 both become code 72 via CityLogic.resetIndexOne. The default
                // branch of the (boolean, int) constructor allocates code 106 with more slots and
                // adds three children.
                CityUtil.allocate((short)72, 10, 2, 9, 6, 0, 0, -1, this);
                CityLogic.resetIndexOne(this);
                return;
            case 76:
                CityUtil.allocate((short)76, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 77:
                CityUtil.allocate((short)77, 10, 1, 9, 6, 0, 0, -1, this);
                CityLogic.resetIndexZero(this);
                return;
            case 78:
                CityUtil.allocate((short)78, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 8;
                return;
            case 79:
                CityUtil.allocate((short)79, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 81: {
                // Slots 34, 16 and 15 get three-entry task arrays and slot 28 five entries; slot
                // 26 is cleared and left empty. The code-205 child with flags true and false is
                // added with addChild, while the code-176 node kept in slot 27 is stored but not
                // added.
                CityUtil.allocate((short)81, 36, 5, 0, 3, 6, 0, -1, this);
                CityUtil.resetChildArray(39, this);
                this.slots[34] = null;
                this.slots[16] = null;
                this.slots[15] = null;
                this.slots[28] = null;
                this.slots[26] = null;
                this.slots[34] = new PlaybackTask[3];
                this.slots[16] = new PlaybackTask[3];
                this.slots[15] = new PlaybackTask[3];
                this.slots[28] = new PlaybackTask[5];
                PlaybackTask child = new PlaybackTask(true, false, 205);
                this.slots[20] = child;
                CityUtil.addChild((PlaybackTask)this.slots[20], this);
                child = new PlaybackTask(176);
                this.slots[27] = child;
                return;
            }
            case 82:
            case 200:
                // Values 82 and 200 both become code 82 via CityUtil.initSlotSix. The (source,
                // type) constructor builds a full code-200 node with three children.
                CityUtil.allocate((short)82, 7, 5, 0, 0, -1, 0, -1, this);
                CityUtil.initSlotSix(this);
                return;
            case 84: {
                CityUtil.allocate((short)84, 2, 0, -1, 3, 0, 0, -1, this);
                // Int slot 1 starts at 65536 and int slot 0 at 0. Slot 1 gets a Vector with
                // initial capacity 0 and capacity increment 32, so the first add makes room for 32
                // elements and later growth adds 32 at a time instead of doubling.
                CityUtil.setIntSlot(1, 65536, this);
                CityUtil.setIntSlot(0, 0, this);
                Vector buffer = new Vector(0, 32);
                this.slots[1] = buffer;
                return;
            }
            case 86: {
                CityUtil.allocate((short)86, 6, 0, -1, 1, 0, 0, -1, this);
                // Same Vector shape as code 84, stored in slot 4 instead of slot 1.
                Vector buffer = new Vector(0, 32);
                this.slots[4] = buffer;
                return;
            }
            case 87: {
                // The while loop acts as a counted loop: it fills the six entries of slot 14 with
                // zero-length text nodes, and only when the count reaches 6 does it add the
                // children and return. Slot 13 stays six nulls, int slot 6 is -1 and slot 15 holds
                // a code-58 node.
                CityUtil.allocate((short)87, 16, 0, -1, 7, 0, 0, -1, this);
                CityUtil.initNewNode(this);
                this.slots[14] = null;
                this.slots[13] = null;
                CityUtil.setIntSlot(6, -1, this);
                this.slots[14] = new PlaybackTask[6];
                this.slots[13] = new PlaybackTask[6];
                PlaybackTask child = new PlaybackTask(58);
                this.slots[15] = child;
                int i = 0;

                while(true) {
                    if (i >= 6) {
                        child = new PlaybackTask(true, true, 205);
                        this.slots[12] = child;
                        CityUtil.addChild((PlaybackTask)this.slots[12], this);
                        CityUtil.addChild(new PlaybackTask(this, 0, -96, 2, 1, 47), this);
                        child = new PlaybackTask(79);
                        this.slots[9] = child;
                        CityUtil.addChild((PlaybackTask)this.slots[9], this);
                        return;
                    }

                    ((PlaybackTask[])this.slots[14])[i] = new PlaybackTask(0);
                    ++i;
                }
            }
            case 88:
                CityUtil.allocate((short)88, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 89:
                CityUtil.allocate((short)89, 7, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initFrame(this);
                this.state = 2;
                return;
            case 90:
                CityUtil.allocate((short)90, 8, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initFrame(this);
                return;
            case 91:
                CityUtil.allocate((short)91, 6, 5, 0, 0, -1, 0, -1, this);
                CityLogic.refreshNode(this);
                return;
            case 95:
            case 109:
            case 170:
                CityUtil.allocate((short)95, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 96: {
                // Slot 1 gets a code-206 node whose name is the literal "gamelib" followed by a
                // zero-length text node. Slot 2 holds six entries: entry 0 is a code-159 node with
                // arrays of length 27 and byte 1, and entries 1 to 5 use length 48 with bytes 0 to
                // 4 of the array in slot 0 of the root node's slot 19. That array must therefore
                // hold at least five bytes; for example, entry 3 takes values[2].
                CityUtil.allocate((short)96, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                this.slots[0] = null;
                PlaybackTask emptyText = new PlaybackTask(0);
                PlaybackTask library = new PlaybackTask(CityUtil.concat(CityUtil.stringToNode("gamelib"), emptyText), 206);
                this.slots[1] = library;
                this.slots[2] = new PlaybackTask[6];
                this.slots[0] = new byte[75];
                PlaybackTask entry = new PlaybackTask(27, 159);
                CityLogic.setByteValue((byte)1, entry);
                ((PlaybackTask[])this.slots[2])[0] = entry;
                byte[] values = (byte[])((PlaybackTask)CityLogic.getRootNode().slots[19]).slots[0];

                for(int i = 1; i < 6; ++i) {
                    entry = new PlaybackTask(48, 159);
                    CityLogic.setByteValue(values[i - 1], entry);
                    ((PlaybackTask[])this.slots[2])[i] = entry;
                }

                return;
            }
            case 98:
                CityUtil.allocate((short)98, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 99: {
                // Mode is 3 and int slot 0 is 8. Slot 1 gets a code-117 node with a 40-entry task
                // array, and slot 4 a linked code-13 child, the same pair code 27 keeps in slots 1
                // and 4.
                CityUtil.allocate((short)99, 6, 0, -1, 1, 0, 0, -1, this);
                this.mode = 3;
                CityUtil.setIntSlot(0, 8, this);
                PlaybackTask child = new PlaybackTask(117);
                this.slots[1] = child;
                child = new PlaybackTask(13);
                this.slots[4] = child;
                ((PlaybackTask)this.slots[4]).slots[5] = this;
                return;
            }
            case 100:
                CityUtil.allocate((short)100, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 103:
                CityUtil.allocate((short)103, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 104:
                // Codes 104, 119 and 193 all run CityLogic.createTimer. Only 104 resets level to 0
                // afterwards, and it passes one more slot to allocate than the other two.
                CityUtil.allocate((short)104, 14, 0, -1, 11, 0, 0, -1, this);
                CityLogic.createTimer(this);
                this.level = 0;
                return;
            case 105:
                CityUtil.allocate((short)105, 5, 5, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                CityUtil.setShortSlot(2, (short)-1, this);
                return;
            case 107:
                // Codes 107 and 135 pass identical counts and both run CityLogic.setupBuffers;
                // code 200 and code 27 each keep one of these as the source of their code-43 and
                // code-158 children.
                CityUtil.allocate((short)107, 2, 0, -1, 20, 0, 0, -1, this);
                CityLogic.setupBuffers(this);
                return;
            case 108:
                CityUtil.allocate((short)108, 0, 0, -1, 0, -1, 0, -1, this);
                this.mode = 1;
                return;
            case 110:
            case 150:
                // Values 110 and 150 land here as code 110. The (boolean, int) constructor with
                // type 150 allocates code 150 instead and adds three children.
                CityUtil.allocate((short)110, 10, 1, 9, 6, 0, 0, -1, this);
                CityUtil.initAndResetCopy(this);
                return;
            case 111:
            case 130:
                // Values 111 and 130 become code 130 with state 1. Codes 24, 50, 89 and 90 also
                // call CityUtil.initFrame, with state 3 for 24, 2 for 89, and no state set for 50
                // and 90.
                CityUtil.allocate((short)130, 7, 0, -1, 5, 0, 0, -1, this);
                CityUtil.initFrame(this);
                this.state = 1;
                return;
            case 112:
                CityUtil.allocate((short)112, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 113: {
                // CityUtil.resetChildArray(36) is the same call the non-205 branch of the
                // (boolean, boolean, int) constructor makes. Here the code-205 child has both
                // flags false and is added with addChild.
                CityUtil.allocate((short)113, 16, 5, 0, 2, 6, 0, -1, this);
                CityUtil.resetChildArray(36, this);
                PlaybackTask child = new PlaybackTask(false, false, 205);
                this.slots[14] = child;
                CityUtil.addChild((PlaybackTask)this.slots[14], this);
                return;
            }
            case 114: {
                // Slot 4 gets a zero-length text node and short slot 4 is set to 1. The
                // eight-argument constructor also allocates code 114 with short slot 4 at 1, but
                // links the node into a frame instead of creating the text.
                CityUtil.allocate((short)114, 7, 6, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                CityUtil.setShortSlot(2, (short)0, this);
                PlaybackTask child = new PlaybackTask(0);
                this.slots[4] = child;
                CityUtil.setShortSlot(4, (short)1, this);
                return;
            }
            case 116:
                CityUtil.allocate((short)116, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 117:
                CityUtil.allocate((short)117, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                // Slot 1 holds a 40-entry task array. Code 204 passes the same counts and uses a
                // 40-entry Table array instead.
                this.slots[1] = new PlaybackTask[40];
                return;
            case 118:
                CityUtil.allocate((short)118, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 119:
                CityUtil.allocate((short)119, 13, 0, -1, 11, 0, 0, -1, this);
                CityLogic.createTimer(this);
                return;
            case 120:
                CityUtil.allocate((short)120, 2, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = null;
                // Index starts at 1 and int slot 1 at 0, with slot 1 cleared.
                this.index = 1;
                CityUtil.setIntSlot(1, 0, this);
                return;
            case 122:
                CityUtil.allocate((short)122, 8, 7, 0, 4, 6, 0, -1, this);
                CityUtil.getSecondChild(this);
                return;
            case 124: {
                // Slot 0 takes the first Frame of the array in slot 1 of the node returned by
                // CityLogic.getSharedRoot, so that array must already exist and be non-empty, such
                // as the one-frame array code 16 builds. The shared city node's index is then
                // forced to 1, written only when it differs.
                CityUtil.allocate((short)124, 2, 0, -1, 0, -1, 0, -1, this);
                this.index = 1;
                PlaybackTask child = new PlaybackTask(14);
                this.slots[1] = child;
                Frame frame = ((Frame[])CityLogic.getSharedRoot().slots[1])[0];
                this.slots[0] = frame;
                CityUtil.setEnabledFlag(true, this);
                PlaybackTask city = CityUtil.getSharedCity();
                if(city.index != 1) {
                    city.index = 1;
                }
                return;
            }
            case 125:
                CityUtil.allocate((short)125, 0, 0, -1, 0, -1, 0, -1, this);
                // Level 12, mode 5 and state 39 are the only setup this code gets.
                this.level = 12;
                this.mode = 5;
                this.state = 39;
                return;
            case 126:
            case 175:
                CityUtil.allocate((short)126, 9, 0, -1, 6, 0, 0, -1, this);
                CityUtil.initNewNode(this);
                return;
            case 128:
                CityUtil.allocate((short)128, 9, 0, -1, 9, 0, 0, -1, this);
                CityUtil.initNewNode(this);
                return;
            case 132:
                CityUtil.allocate((short)132, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 134:
                CityUtil.allocate((short)134, 10, 11, 0, 2, 5, 0, -1, this);
                CityUtil.initialize(this);
                return;
            case 135:
                CityUtil.allocate((short)135, 2, 0, -1, 20, 0, 0, -1, this);
                CityLogic.setupBuffers(this);
                return;
            case 137:
                CityUtil.allocate((short)137, 20, 5, 0, 4, 6, 0, -1, this);
                CityUtil.initChildNode(47, this);
                return;
            case 138:
                CityUtil.allocate((short)138, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 8;
                return;
            case 139:
                CityUtil.allocate((short)139, 8, 0, -1, 6, 0, 0, -1, this);
                CityUtil.initTypeTwo(this);
                return;
            case 140: {
                CityUtil.allocate((short)140, 5, 0, -1, 10, 0, 0, -1, this);
                // Slots 3 and 4 hold five ints each and slot 2 holds five counts, all starting at
                // 0. Slot 1 holds 500 PoolEntry objects, every one of them created here during
                // construction.
                this.slots[1] = null;
                this.slots[3] = null;
                this.slots[4] = null;
                this.slots[2] = null;
                this.slots[3] = new int[5];
                this.slots[4] = new int[5];
                int[] counts = new int[5];
                for(int i = 0; i < 5; ++i) {
                    counts[i] = 0;
                }
                this.slots[2] = counts;
                this.slots[1] = new PoolEntry[500];
                for(int i = 0; i < 5; ++i) {
                    ((int[])this.slots[2])[i] = 0;
                }
                for(int i = 0; i < 500; ++i) {
                    ((PoolEntry[])this.slots[1])[i] = new PoolEntry();
                }
                return;
            }
            case 143:
                CityUtil.allocate((short)143, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 144: {
                // Every code-210 node builds one of these as its slot 0 child. This one adds a
                // code-177 node in slot 5, calls CityUtil.setIntRange(75, 0, -1) and sets short
                // slot 5 to 0.
                CityUtil.allocate((short)144, 9, 8, 0, 4, 6, 0, -1, this);
                CityUtil.getSecondChild(this);
                PlaybackTask child = new PlaybackTask(177);
                this.slots[5] = child;
                CityUtil.setIntRange(75, 0, -1, this);
                CityUtil.setShortSlot(5, (short)0, this);
                return;
            }
            case 145:
                CityUtil.allocate((short)145, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 149:
                CityUtil.allocate((short)149, 1, 0, -1, 11, 0, 0, -1, this);
                CityUtil.initEntry(this);
                return;
            case 151:
                CityUtil.allocate((short)151, 3, 0, -1, 0, -1, 0, -1, this);
                CityLogic.initChildren(this);
                return;
            case 152: {
                CityUtil.allocate((short)152, 1, 0, -1, 0, -1, 0, -1, this);
                // The five bytes 7, 3, 4, 5, 8 are copied in this order into a fresh array in slot
                // 0, so slot 0 never shares the local array. Index is set to 3.
                this.slots[0] = null;
                this.index = 3;
                byte[] order = new byte[5];
                order[0] = 7;
                order[1] = 3;
                order[2] = 4;
                order[3] = 5;
                order[4] = 8;
                this.slots[0] = new byte[5];
                for(int i = 0; i < 5; ++i) {
                    ((byte[])this.slots[0])[i] = order[i];
                }
                return;
            }
            case 154:
                CityUtil.allocate((short)154, 10, 1, 9, 6, 0, 0, -1, this);
                CityUtil.initAndReset(this);
                return;
            case 155:
                CityUtil.allocate((short)155, 1, 0, -1, 1, 0, 0, -1, this);
                return;
            case 157:
                CityUtil.allocate((short)157, 6, 10, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                CityUtil.setShortSlot(2, (short)-1, this);
                CityUtil.setShortSlot(9, (short)-1, this);
                return;
            case 160:
                CityUtil.allocate((short)160, 3, 0, -1, 1, 0, 0, -1, this);
                // Four task entries in slot 1 and four ints in slot 2; code 16 keeps a node of
                // this shape in its slot 0.
                this.slots[1] = new PlaybackTask[4];
                this.slots[2] = new int[4];
                return;
            case 162:
                CityUtil.allocate((short)162, 4, 2, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                // After CityLogic.setDToOne, slot 3 gets three shorts, all starting at 0.
                this.slots[3] = new short[3];
                return;
            case 163: {
                CityUtil.allocate((short)163, 5, 0, -1, 0, -1, 0, -1, this);
                PlaybackTask child = new PlaybackTask(13);
                this.slots[4] = child;
                ((PlaybackTask)this.slots[4]).slots[5] = this;
                return;
            }
            case 164:
                CityUtil.allocate((short)164, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 165:
                CityUtil.allocate((short)165, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 167:
                CityUtil.allocate((short)167, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.slots[1] = new PlaybackTask[240];
                return;
            case 169:
                CityUtil.allocate((short)169, 13, 0, -1, 11, 0, 0, -1, this);
                CityUtil.initTypeFiftyEightB(this);
                return;
            case 171: {
                // Four nine-entry arrays (one of Table, three of tasks) are created and cleared
                // entry by entry. Children are then added in order: the code-205 node with both
                // flags true (slot 16), a bounds node at (-109, -103) sized 9 by 1 (slot 17), and
                // a code-210 node (slot 9) that carries its own code-144 child.
                CityUtil.allocate((short)171, 25, 0, -1, 6, 0, 0, -1, this);
                CityUtil.initNewNode(this);
                this.slots[10] = null;
                this.slots[21] = null;
                this.slots[20] = null;
                this.slots[19] = null;
                this.state = 2;
                this.slots[10] = new Table[9];
                this.slots[21] = new PlaybackTask[9];
                this.slots[20] = new PlaybackTask[9];
                this.slots[19] = new PlaybackTask[9];

                for(int i = 0; i < 9; ++i) {
                    ((Table[])this.slots[10])[i] = null;
                    ((PlaybackTask[])this.slots[21])[i] = null;
                    ((PlaybackTask[])this.slots[20])[i] = null;
                    ((PlaybackTask[])this.slots[19])[i] = null;
                }

                PlaybackTask child = new PlaybackTask(true, true, 205);
                this.slots[16] = child;
                CityUtil.addChild((PlaybackTask)this.slots[16], this);
                child = new PlaybackTask(this, -109, -103, 9, 1, 47);
                this.slots[17] = child;
                CityUtil.addChild((PlaybackTask)this.slots[17], this);
                child = new PlaybackTask(210);
                this.slots[9] = child;
                CityUtil.addChild((PlaybackTask)this.slots[9], this);
                return;
            }
            case 172: {
                CityUtil.allocate((short)172, 4, 0, -1, 0, -1, 0, -1, this);
                CityLogic.initChildren(this);
                PlaybackTask child = new PlaybackTask(116);
                this.slots[3] = child;
                return;
            }
            case 176:
                CityUtil.allocate((short)176, 8, 9, 0, 4, 6, 0, -1, this);
                // Equivalent to the (boolean, int) constructor with enabled true and type 176.
                CityLogic.setEnabled2(true, this);
                return;
            case 179:
                CityUtil.allocate((short)179, 10, 0, -1, 11, 0, 0, -1, this);
                CityUtil.initTypeFiftyEightB(this);
                return;
            case 181:
                CityUtil.allocate((short)181, 1, 0, -1, 0, -1, 0, -1, this);
                this.level = 255;
                return;
            case 182:
                CityUtil.allocate((short)182, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 183:
                CityUtil.allocate((short)183, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                CityUtil.setIntSlot(0, 32, this);
                return;
            case 184:
                CityUtil.allocate((short)184, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 186:
                CityUtil.allocate((short)186, 6, 0, -1, 6, 0, 0, -1, this);
                // Index starts at 0; no other setup.
                this.index = 0;
                return;
            case 190: {
                CityUtil.allocate((short)190, 3, 0, -1, 0, -1, 0, -1, this);
                // Slot 1 holds an empty String and slot 0 is cleared.
                String emptyString = new String();
                this.slots[1] = emptyString;
                this.slots[0] = null;
                return;
            }
            case 191:
                CityUtil.allocate((short)191, 2, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = new PlaybackTask[5];
                return;
            case 192:
                // After CityLogic.setDToOne, slot 6 gets a one-element int array starting at 0.
                CityUtil.allocate((short)192, 7, 3, 0, 1, 4, 0, -1, this);
                CityLogic.setDToOne(this);
                this.slots[6] = new int[1];
                return;
            case 193:
                CityUtil.allocate((short)193, 13, 0, -1, 11, 0, 0, -1, this);
                CityLogic.createTimer(this);
                return;
            case 194:
                CityUtil.allocate((short)194, 1, 0, -1, 2, 0, 0, -1, this);
                // Mode 0 and int slot 0 at 3; code 142 creates one of these as a child when its
                // flag is set.
                this.mode = 0;
                CityUtil.setIntSlot(0, 3, this);
                return;
            case 195:
                CityUtil.allocate((short)195, 5, 0, -1, 5, 0, 0, -1, this);
                // Slot 2 is cleared and int slots 1 and 2 start at 0 and 5; code 20 holds two
                // independent nodes of this code.
                this.slots[2] = null;
                CityUtil.setIntSlot(1, 0, this);
                CityUtil.setIntSlot(2, 5, this);
                return;
            case 197:
                CityUtil.allocate((short)197, 15, 5, 0, 0, -1, 0, -1, this);
                CityLogic.refreshNode(this);
                // After CityLogic.refreshNode, slot 9 is replaced by a twelve-entry task array.
                this.slots[9] = null;
                this.slots[9] = new PlaybackTask[12];
                return;
            case 198:
                CityUtil.allocate((short)198, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = null;
                // Eight booleans, all false from array creation.
                this.slots[0] = new boolean[8];
                return;
            case 201: {
                // CityUtil.setupChild12 receives 50 here. The (int, int) constructor passes its
                // value for values 101 and 201 and allocates code 101 with 13 slots instead of 27.
                // Seven task arrays of lengths 3, 9, 9, 6, 6, 6 and 3 go to slots 20, 26, 18, 17,
                // 23, 16 and 22, and slot 15 holds a code-210 child added with addChild.
                CityUtil.allocate((short)201, 27, 5, 0, 2, 6, 0, -1, this);
                CityUtil.setupChild12(50, this);
                this.slots[20] = null;
                this.slots[26] = null;
                this.slots[18] = null;
                this.slots[17] = null;
                this.slots[23] = null;
                this.slots[16] = null;
                this.slots[22] = null;
                this.slots[20] = new PlaybackTask[3];
                this.slots[26] = new PlaybackTask[9];
                this.slots[18] = new PlaybackTask[9];
                this.slots[17] = new PlaybackTask[6];
                this.slots[23] = new PlaybackTask[6];
                this.slots[16] = new PlaybackTask[6];
                this.slots[22] = new PlaybackTask[3];
                PlaybackTask child = new PlaybackTask(210);
                this.slots[15] = child;
                CityUtil.addChild((PlaybackTask)this.slots[15], this);
                return;
            }
            case 203: {
                // Slot 3 holds a 3 by 200 grid of task entries, all null, and slot 4 three shorts.
                // Values at indices 0, 2 and 3 set through CityLogic.setIntAtOne start at -1,
                // short slot 0 is 41, mode 0 and state 3. Slot 2 gets a code-5 child whose int
                // slot 0 is 32.
                CityUtil.allocate((short)203, 5, 1, 0, 4, 1, 0, -1, this);
                this.slots[3] = (PlaybackTask[][])null;
                this.slots[4] = null;
                CityLogic.setIntAtOne(0, -1, this);
                this.mode = 0;
                this.state = 3;
                CityUtil.setShortSlot(0, (short)41, this);
                CityLogic.setIntAtOne(2, -1, this);
                CityLogic.setIntAtOne(3, -1, this);
                this.slots[4] = new short[3];
                this.slots[3] = new PlaybackTask[3][200];
                PlaybackTask child = new PlaybackTask(5);
                this.slots[2] = child;
                return;
            }
            case 204:
                CityUtil.allocate((short)204, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[1] = new Table[40];
                return;
            case 207:
                // Five-int arrays go to slots 4 to 8 and a seven-entry task array to slot 1, each
                // slot cleared before it is assigned.
                CityUtil.allocate((short)207, 9, 0, -1, 0, -1, 0, -1, this);
                this.slots[5] = null;
                this.slots[6] = null;
                this.slots[4] = null;
                this.slots[8] = null;
                this.slots[7] = null;
                this.slots[1] = null;
                this.slots[5] = new int[5];
                this.slots[6] = new int[5];
                this.slots[1] = new PlaybackTask[7];
                this.slots[8] = new int[5];
                this.slots[7] = new int[5];
                this.slots[4] = new int[5];
                return;
            case 210: {
                CityUtil.allocate((short)210, 2, 0, -1, 0, -1, 0, -1, this);
                // Every code-210 node carries its own freshly built code-144 child in slot 0.
                PlaybackTask child = new PlaybackTask(144);
                this.slots[0] = child;
                return;
            }
            default:
                // Any value not listed above, for example 1, 12 or 23, becomes a code-187 node
                // with int slot 0 at -1.
                CityUtil.allocate((short)187, 2, 0, -1, 1, 0, 0, -1, this);
                CityUtil.setIntSlot(0, -1, this);
                return;
        }
    }

    /**
     * Variant of the factory in which value parameterizes the node, and its meaning depends on
     * type: a number to print for type 0, an array length for 159, a child count or setting
     * elsewhere. Unlisted types fall to code 178 with CityUtil.initChildNode(value), so for
     * example types 7, 42 and 45 pass the value straight to that call.
     */
    public PlaybackTask(int value, int type) {
        switch(type) {
            case 0: {
                CityUtil.allocate((short)0, 1, 0, -1, 0, -1, 0, -1, this);
                byte[] digits = new byte[16];
                // CityUtil.setText gets start as the offset and 16 - start as the length, so the
                // text always runs to the end of the 16-byte buffer; if writeDecimal returns 13,
                // the text is three bytes long. The (byte, int) and (short) constructors repeat
                // this pattern.
                int start = CityLogic.writeDecimal(digits, value);
                CityUtil.setText(digits, start, 16 - start, this);
                return;
            }
            case 52:
            case 168:
                // Values 52 and 168 become code 168 with the value in index 1 of
                // CityUtil.setIntSlot6. The int-only factory builds 52 with 3 there instead and
                // far more slots.
                CityUtil.allocate((short)168, 8, 5, 0, 2, 6, 0, -1, this);
                CityLogic.refreshNode(this);
                this.slots[7] = null;
                CityUtil.setIntSlot6(1, value, this);
                return;
            case 65:
                CityUtil.allocate((short)65, 0, 0, -1, 0, -1, 0, -1, this);
                // The value is stored in int slot 0 of CityUtil.root, not of the node being built.
                CityUtil.setIntSlot(0, value, CityUtil.root);
                return;
            case 71:
            case 111:
                CityUtil.allocate((short)111, 7, 0, -1, 6, 0, 0, -1, this);
                CityUtil.initType(value, this);
                return;
            case 81:
            case 113:
            case 173:
            case 208:
                // Four values become code 208 with CityUtil.resetChildArray(value). The int-only
                // factory passes fixed numbers instead, such as 39 for 81 and 36 for 113.
                CityUtil.allocate((short)208, 12, 5, 0, 2, 6, 0, -1, this);
                CityUtil.resetChildArray(value, this);
                return;
            case 101:
            case 201:
                CityUtil.allocate((short)101, 13, 5, 0, 2, 6, 0, -1, this);
                // Values 101 and 201 both become code 101 with CityUtil.setupChild12(value).
                CityUtil.setupChild12(value, this);
                return;
            case 159:
                // Both arrays get length value, so the two always have the same size. A value of 0
                // gives empty arrays, and a negative value throws NegativeArraySizeException from
                // the first array creation.
                CityUtil.allocate((short)159, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[0] = null;
                this.index = 0;
                this.slots[1] = new PlaybackTask[value];
                this.slots[0] = new byte[value];
                return;
            case 174: {
                // CityUtil.resetChildArray(41) is followed by the value at index 2 of
                // CityUtil.setIntSlot6, and a code-205 child with both flags false that is added
                // with addChild.
                CityUtil.allocate((short)174, 15, 5, 0, 3, 6, 0, -1, this);
                CityUtil.resetChildArray(41, this);
                CityUtil.setIntSlot6(2, value, this);
                PlaybackTask child = new PlaybackTask(false, false, 205);
                this.slots[12] = child;
                CityUtil.addChild((PlaybackTask)this.slots[12], this);
                return;
            }
            case 175: {
                // Int slot 6 holds the value, whereas the int-only factory runs 175 through code
                // 126's layout. Slot 14 holds a code-182 node and state is 2; then the both-flags
                // code-205 node and a bounds node at (-109, 11) sized 9 by 4 are stored and added
                // in that order.
                CityUtil.allocate((short)175, 15, 0, -1, 7, 0, 0, -1, this);
                CityUtil.initNewNode(this);
                CityUtil.setIntSlot(6, value, this);
                PlaybackTask child = new PlaybackTask(182);
                this.slots[14] = child;
                this.state = 2;
                child = new PlaybackTask(true, true, 205);
                this.slots[11] = child;
                CityUtil.addChild((PlaybackTask)this.slots[11], this);
                child = new PlaybackTask(this, -109, 11, 9, 4, 47);
                this.slots[12] = child;
                CityUtil.addChild((PlaybackTask)this.slots[12], this);
                return;
            }
            default:
                CityUtil.allocate((short)178, 19, 5, 0, 4, 6, 0, -1, this);
                CityUtil.initChildNode(value, this);
                return;
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Slot 1 is cast before the event is checked, so it must hold a task array or null
        // whenever any event arrives; it is indexed only in group 1.
        PlaybackTask[] tasks = (PlaybackTask[])this.slots[1];
        if(event == "endOfMedia" || event == "stopped") {
            // Group 0 checks one entry and group 1 checks four, so at most five tasks are
            // compared. For example, a player held by tasks[2] is found at group 1, i 2, after the
            // frame's task, tasks[0] and tasks[1] have been compared.
            int[] counts = new int[]{1, 4};
            int groupCount = counts.length;
            // Every acquireLock in this method is paired with one releaseThreadCount, and the
            // pairs nest. This outer pair spans the whole scan. It is released in the finally, on the
            // early return after a restart, after the loops when no task matched, or on a throw.
            CityUtil.acquireLock();
            try {
                // 300 is the value of Player.PREFETCHED in MMAPI, the state a player is in after
                // stopping or reaching its end. In any other state the loops do not run and the
                // method only releases the outer lock.
                if(player.getState() == 300) {
                    for(int group = 0; group < groupCount; ++group) {
                        for(int i = 0; i < counts[group]; ++i) {
                            PlaybackTask task;
                            if(group == 0) {
                                // Group 0 reaches the task through the sprite of the i-th Frame in
                                // the shared root's slot 1 array; a null task there is skipped by
                                // the check below.
                                task = ((Frame[])CityLogic.getSharedRoot().slots[1])[i].sprite.task;
                            } else {
                                // Group 1 indexes this node's slot 1 array, which needs at least
                                // four entries for the scan to complete.
                                task = tasks[i];
                            }

                            // The Player is compared by identity. The cast also requires slot 2 of
                            // every scanned non-null task to hold a Player or null.
                            if(task != null && (Player)task.slots[2] == player) {
                                CityUtil.acquireLock();
                                // CityLogic.closeMedia and CityLogic.startPlayer run inside one
                                // nested lock pair, in this order.
                                CityLogic.closeMedia(task);
                                CityLogic.startPlayer(task);
                                CityUtil.releaseThreadCount();
                                Frame frame;
                                PlaybackTask settings;
                                // Only the frame group applies settings. The frame's task supplies
                                // level as the volume and index as the looping flag (nonzero means
                                // looping), each read under its own lock pair and then passed back
                                // to that same task after the release. The Frame array is looked
                                // up again before each step, so the frame in place at that moment
                                // is the one used.
                                if(group == 0) {
                                    frame = ((Frame[])CityLogic.getSharedRoot().slots[1])[i];
                                    settings = ((Frame[])CityLogic.getSharedRoot().slots[1])[i].task;
                                    CityUtil.acquireLock();
                                    short volume = settings.level;
                                    CityUtil.releaseThreadCount();
                                    CityLogic.setVolume(volume, frame.task);
                                    frame = ((Frame[])CityLogic.getSharedRoot().slots[1])[i];
                                    settings = ((Frame[])CityLogic.getSharedRoot().slots[1])[i].task;
                                    CityUtil.acquireLock();
                                    short looping = settings.index;
                                    CityUtil.releaseThreadCount();
                                    CityUtil.setLooping(looping != 0, frame.task);
                                }

                                // Returning here releases the outer lock taken before the scan
                                // once, in the finally below.
                                return;
                            }
                        }
                    }
                }
            } finally {
                CityUtil.releaseThreadCount();
            }
        }

    }

    /**
     * Type 161 allocates code 161 with three slots, and any other type allocates code 121 with
     * two; both hand the int array to CityLogic.setBuffer.
     */
    public PlaybackTask(int[] values, int type) {
        if(type != 161) {
            CityUtil.allocate((short)121, 2, 3, 0, 0, -1, 0, -1, this);
            CityLogic.setBuffer(values, this);
        } else {
            CityUtil.allocate((short)161, 3, 3, 0, 0, -1, 0, -1, this);
            CityLogic.setBuffer(values, this);
        }
    }

    /**
     * The enabled flag is stored differently for each type: through CityLogic.initDefaults for 53,
     * CityUtil.setShortSlot9 at index 1 for 150, CityLogic.setEnabled2 for 176, and in level as 1
     * or 0 for the default code-106 layout.
     */
    public PlaybackTask(boolean enabled, int type) {
        PlaybackTask child;
        switch(type) {
            case 53:
                CityUtil.allocate((short)53, 2, 0, -1, 0, -1, 0, -1, this);
                CityLogic.initDefaults(enabled, this);
                break;
            case 150:
                // Unlike the int-only factory, which maps 150 to a code-110 node, this branch
                // allocates code 150 with three more slots. It adds the both-flags code-205 node,
                // a bounds node at (0, -96) sized 9 by 1, and a code-79 node, in that order.
                CityUtil.allocate((short)150, 13, 2, 9, 6, 0, 0, -1, this);
                CityUtil.initAndResetCopy(this);
                child = new PlaybackTask(true, true, 205);
                this.slots[11] = child;
                CityUtil.addChild((PlaybackTask)this.slots[11], this);
                child = new PlaybackTask(this, 0, -96, 9, 1, 47);
                this.slots[12] = child;
                CityUtil.addChild((PlaybackTask)this.slots[12], this);
                CityUtil.setShortSlot9(1, (short)(enabled?1:0), this);
                child = new PlaybackTask(79);
                this.slots[10] = child;
                CityUtil.addChild((PlaybackTask)this.slots[10], this);
                break;
            case 176:
                CityUtil.allocate((short)176, 8, 9, 0, 4, 6, 0, -1, this);
                CityLogic.setEnabled2(enabled, this);
                break;
            default:
                // Any other type becomes code 106. The code-205 node (flags false and true) and a
                // bounds node at (0, 0) sized 2 by 2 are both created before either is added, and
                // a code-79 node is added last.
                CityUtil.allocate((short)106, 14, 2, 9, 6, 0, 0, -1, this);
                CityLogic.resetIndexOne(this);
                this.level = (short)(enabled?1:0);
                child = new PlaybackTask(false, true, 205);
                this.slots[11] = child;
                child = new PlaybackTask(this, 0, 0, 2, 2, 47);
                this.slots[13] = child;
                CityUtil.addChild((PlaybackTask)this.slots[11], this);
                CityUtil.addChild((PlaybackTask)this.slots[13], this);
                child = new PlaybackTask(79);
                this.slots[10] = child;
                CityUtil.addChild((PlaybackTask)this.slots[10], this);
        }

    }

    /**
     * With type 205 this builds the small flag node used throughout the class: first becomes mode
     * and second becomes index, each 1 or 0, and int slot 1 starts at 0. Any other type builds a
     * code-173 node whose short slots 5 and 6 hold the two flags, with a seven-entry task array in
     * slot 12.
     */
    public PlaybackTask(boolean first, boolean second, int type) {
        if(type != 205) {
            CityUtil.allocate((short)173, 13, 7, 0, 2, 6, 0, -1, this);
            CityUtil.resetChildArray(36, this);
            this.slots[12] = null;
            CityUtil.setShortSlot(5, (short)(first?1:0), this);
            CityUtil.setShortSlot(6, (short)(second?1:0), this);
            this.slots[12] = new PlaybackTask[7];
        } else {
            CityUtil.allocate((short)205, 8, 0, -1, 2, 0, 0, -1, this);
            this.slots[6] = null;
            this.mode = (short)(first?1:0);
            this.index = (short)(second?1:0);
            CityUtil.setIntSlot(1, 0, this);
        }

    }

    /**
     * Text node over the given bytes; the length comes from CityUtil.lengthOfBytes rather than
     * from text.length.
     */
    public PlaybackTask(byte[] text) {
        CityUtil.allocate((short)0, 1, 0, -1, 0, -1, 0, -1, this);
        CityUtil.setText(text, 0, CityUtil.lengthOfBytes(text), this);
    }

    /**
     * Holds exactly what run() reads: slot 1 for the object whose platformRequest is called and
     * slot 0 for the URL.
     */
    public PlaybackTask(simcitysocieties midlet, String url) {
        CityUtil.allocate((short)143, 2, 0, -1, 0, -1, 0, -1, this);
        this.slots[1] = midlet;
        this.slots[0] = url;
    }

    /**
     * The switch selects by value, so case 185 is still reached even though default is written
     * above it, and default ends in break so it never falls into 185. Type 0 builds decimal text,
     * 185 keeps the value in index, and any other type builds a code-74 node with the value in
     * mode and index 6.
     */
    public PlaybackTask(byte value, int type) {
        switch(type) {
            case 0:
                CityUtil.allocate((short)0, 1, 0, -1, 0, -1, 0, -1, this);
                byte[] digits = new byte[16];
                int start = CityLogic.writeDecimal(digits, value);
                CityUtil.setText(digits, start, 16 - start, this);
                break;
            default:
                CityUtil.allocate((short)74, 1, 0, -1, 6, 0, 0, -1, this);
                this.mode = value;
                this.index = 6;
                break;
            case 185:
                CityUtil.allocate((short)185, 0, 0, -1, 0, -1, 0, -1, this);
                this.index = value;
        }

    }

    /**
     * Code 35: CityLogic.setSize records the size, then state takes the byte, sign-extended, so -1
     * stays -1.
     */
    public PlaybackTask(byte initialState, int width, int height) {
        CityUtil.allocate((short)35, 2, 0, -1, 0, -1, 0, -1, this);
        CityLogic.setSize(width, height, this);
        this.state = initialState;
    }

    /**
     * Same decimal text construction as type 0 of the (int, int) constructor, applied to a short
     * value.
     */
    public PlaybackTask(short value) {
        CityUtil.allocate((short)0, 1, 0, -1, 0, -1, 0, -1, this);
        byte[] digits = new byte[16];
        int start = CityLogic.writeDecimal(digits, value);
        CityUtil.setText(digits, start, 16 - start, this);
    }

    /**
     * Int slot 0 is 9 plus offset, so an offset of 3 gives 12, and int slots 1 and 2 start at -1.
     * Slot 2 gets 6816 bytes all set to 102 and slot 1 gets 6816 booleans all false. Slot 5 is a
     * code-63 child holding this node, and slots 6 and 7 are two separate nodes from the private
     * size constructor.
     */
    public PlaybackTask(int offset, PlaybackTask source, boolean flag) {
        CityUtil.allocate((short)189, 10, 0, -1, 3, 0, 0, -1, this);
        this.slots[2] = null;
        this.slots[1] = null;
        CityUtil.setIntSlot(0, 9 + offset, this);
        this.slots[4] = source;
        CityUtil.setIntSlot(1, -1, this);
        CityUtil.setIntSlot(2, -1, this);
        this.mode = (short)(flag?1:0);
        this.index = 1;
        this.slots[2] = new byte[6816];
        this.slots[1] = new boolean[6816];

        int i;
        for(i = 0; i < 6816; ++i) {
            ((byte[])this.slots[2])[i] = 102;
        }

        // The bound is the boolean array's own length, which is also 6816.
        for(i = 0; i < ((boolean[])this.slots[1]).length; ++i) {
            ((boolean[])this.slots[1])[i] = false;
        }

        PlaybackTask child = new PlaybackTask(this, 63);
        this.slots[5] = child;
        child = new PlaybackTask(-1, -1, 67);
        this.slots[6] = child;
        child = new PlaybackTask(-1, -1, 67);
        this.slots[7] = child;
    }

    /**
     * Slots 7 and 8 each hold a 5 by 5 int table computed from row and column: slot 7 is 4*col -
     * 8*row and slot 8 is -2*row - 8*col. For row 2, col 3 these give -4 and -28; slot 7 ranges
     * from -32 to 16 and slot 8 from -40 to 0.
     */
    public PlaybackTask(PlaybackTask first, PlaybackTask second, Callback callback) {
        CityUtil.allocate((short)33, 9, 2, 0, 1, 3, 0, -1, this);
        CityLogic.setDToOne(this);
        this.slots[7] = (int[][])null;
        this.slots[8] = (int[][])null;
        this.slots[6] = first;
        this.slots[5] = second;
        this.slots[4] = callback;
        this.slots[7] = new int[5][5];
        this.slots[8] = new int[5][5];

        for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < 5; ++col) {
                ((int[][])this.slots[7])[row][col] = -row * 8 - -col * 4;
                ((int[][])this.slots[8])[row][col] = -row * 2 + -col * 8;
            }
        }

    }

    /**
     * Type 153 gets code 153 with nine slots and any other type code 47 with eight; both hand
     * parent, position and size to CityLogic.initBounds.
     */
    public PlaybackTask(PlaybackTask parent, int x, int y, int width, int height, int type) {
        if(type != 153) {
            CityUtil.allocate((short)47, 8, 0, -1, 4, 1, 0, -1, this);
            CityLogic.initBounds(parent, x, y, width, height, this);
        } else {
            CityUtil.allocate((short)153, 9, 0, -1, 4, 1, 0, -1, this);
            CityLogic.initBounds(parent, x, y, width, height, this);
        }

    }

    public PlaybackTask(PlaybackTask source, boolean flag, int type) {
        switch(type) {
            case 80:
                CityUtil.allocate((short)80, 3, 0, -1, 0, -1, 0, -1, this);
                CityLogic.setupLinks(source, flag, this);
                break;
            case 142:
                CityUtil.allocate((short)142, 8, 0, -1, 6, 0, 0, -1, this);
                this.slots[5] = source;
                // Fixed starting values: int slot 1 is 8000, int slot 5 is 16, state 9 and mode 1.
                // The six children are created only when flag is set. The slot 2 child goes
                // through the code-80 path of the (source, type) constructor, which calls
                // CityLogic.setupLinks with true on the same source.
                CityUtil.setIntSlot(1, 8000, this);
                this.state = 9;
                this.mode = 1;
                CityUtil.setIntSlot(5, 16, this);
                if(flag) {
                    PlaybackTask child = new PlaybackTask(207);
                    this.slots[1] = child;
                    child = new PlaybackTask(194);
                    this.slots[6] = child;
                    child = new PlaybackTask(167);
                    this.slots[7] = child;
                    child = new PlaybackTask(41);
                    this.slots[4] = child;
                    child = new PlaybackTask(source, 80);
                    this.slots[2] = child;
                    child = new PlaybackTask(53);
                    this.slots[3] = child;
                }
                break;
            default:
                // Level holds the inverse of flag: true gives 0 and false gives 1. Only level 0
                // runs the check below, and with flag false state is not set here. The selection
                // lookup runs in both cases.
                CityUtil.allocate((short)196, 4, 1, 3, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                ((short[])this.slots[3])[0] = 0;
                int flagValue;
                if(flag) {
                    flagValue = 0;
                } else {
                    flagValue = 1;
                }
                this.level = (short)flagValue;
                PlaybackTask cityData = CityLogic.getSlot16(CityLogic.getRootNode());
                PlaybackTask selected = CityUtil.resolveNode(CityUtil.getSelection(cityData));
                new PlaybackTask(new PlaybackTask(84), 211);
                if((byte)this.level == 0) {
                    PlaybackTask target = CityUtil.getTarget(selected);
                    PlaybackTask owner = CityLogic.findEntry(CityUtil.getOwner(CityUtil.getChildThree(cityData)));
                    short shortValue = CityLogic.getShortValue(target);
                    int firstValue = CityUtil.getFirstValue(target);
                    int secondValue = CityUtil.getSecondValue(target);
                    PlaybackTask check = new PlaybackTask(5);
                    // The code-5 node receives byte 4, true, the target's short value, its two int
                    // values and the owner found from the city data. State then becomes 1 when
                    // CityLogic.isValid rejects it and 0 when it accepts.
                    CityLogic.configure(check, (byte)4, true, shortValue, firstValue, secondValue, owner);
                    int blocked;
                    if(!CityLogic.isValid(check)) {
                        blocked = 1;
                    } else {
                        blocked = 0;
                    }
                    this.state = (short)blocked;
                }
        }

    }

    /**
     * Type 102: state is set to 15 and then to 6, so it ends at 6, and int slot 2 starts at -1.
     * Variant 0 gives int slot 3 = 2000 and slot 2 = 2; variant 1 gives 5000 and 3; variant 2
     * gives 5000 and 4; any other variant leaves slot 2 at -1 and slot 3 untouched. Other types
     * build a code-32 clone whose state is the variant.
     */
    public PlaybackTask(PlaybackTask source, byte variant, int type) {
        if(type != 102) {
            CityUtil.allocate((short)32, 3, 0, -1, 2, 0, 0, -1, this);
            CityUtil.cloneData(source, this);
            this.state = variant;
        } else {
            CityUtil.allocate((short)102, 3, 0, -1, 4, 0, 0, -1, this);
            CityUtil.cloneData(source, this);
            this.state = 15;
            CityUtil.setIntSlot(2, -1, this);
            this.state = 6;
            switch(variant) {
                case 0:
                    CityUtil.setIntSlot(3, 2000, this);
                    CityUtil.setIntSlot(2, 2, this);
                    break;
                case 1:
                case 2:
                    CityUtil.setIntSlot(3, 5000, this);
                    int slotValue;
                    if(variant == 1) {
                        slotValue = 3;
                    } else {
                        slotValue = 4;
                    }

                    CityUtil.setIntSlot(2, slotValue, this);
            }
        }

    }

    /**
     * Builds nodes around a source node. Some copy from it (cloneData, copyAndMark, setText over
     * its bytes); others only keep it in a slot or link to it. Values not listed become code 105
     * linked to the source through CityLogic.linkNode.
     */
    public PlaybackTask(PlaybackTask source, int type) {
        PlaybackTask child;
        switch(type) {
            case 0:
                CityUtil.allocate((short)0, 1, 0, -1, 0, -1, 0, -1, this);
                // Copies the source's slot 0 bytes, so the source must hold a byte array there;
                // the length comes from CityUtil.lengthOfBytes.
                CityUtil.setText((byte[])source.slots[0], 0, CityUtil.lengthOfBytes((byte[])source.slots[0]), this);
                break;
            case 7:
                CityUtil.allocate((short)7, 22, 5, 0, 4, 6, 0, -1, this);
                CityUtil.initChildNode(46, this);
                this.slots[19] = source;
                break;
            case 11:
                // Int slot 0 is -101 and index is 1; slot 3 holds eleven ints. Slot 1 holds a
                // code-52 child linked back through its slot 5, created before
                // CityUtil.initDefaultTable runs.
                CityUtil.allocate((short)11, 4, 0, -1, 2, 0, 0, -1, this);
                this.slots[3] = null;
                this.slots[2] = source;
                CityUtil.setIntSlot(0, -101, this);
                this.index = 1;
                this.slots[3] = new int[11];
                child = new PlaybackTask(52);
                this.slots[1] = child;
                ((PlaybackTask)this.slots[1]).slots[5] = this;
                CityUtil.initDefaultTable(this);
                break;
            case 22:
                CityUtil.allocate((short)22, 4, 3, 0, 0, -1, 0, -1, this);
                CityLogic.copyAndMark(source, this);
                break;
            case 32:
            case 51:
            case 83:
            case 102:
            case 196:
                // Five values share code 51 with cloneData; 39, 46, 68, 93, 127 and 148 run the
                // same cloneData path under their own codes.
                CityUtil.allocate((short)51, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 39:
                CityUtil.allocate((short)39, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 43:
                // Writes 910 into the first int of slot 3, which relies on allocation having put
                // an int array there. It then clears the flag and gives slot 4 four Callback
                // entries, all null; the source is kept in slot 5.
                CityUtil.allocate((short)43, 10, 1, 0, 1, 3, 0, -1, this);
                CityLogic.setDToOne(this);
                this.slots[4] = null;
                this.slots[5] = source;
                ((int[])this.slots[3])[0] = 910;
                CityLogic.setFlag(false, this);
                this.slots[4] = new Callback[4];
                break;
            case 45: {
                // Slot 21 keeps the source, and slots 20 and 19 hold Table arrays of eight and
                // one. The value passed at the end is cached in int slot 1 of the settings node
                // from CityUtil.getSlot24: any value other than -1 found there is reused as is,
                // whatever the source's index.
                CityUtil.allocate((short)45, 23, 5, 0, 4, 6, 0, -1, this);
                CityUtil.initChildNode(48, this);
                this.slots[20] = null;
                this.slots[19] = null;
                this.slots[21] = source;
                this.slots[20] = new Table[8];
                this.slots[19] = new Table[1];
                PlaybackTask root = CityLogic.getRootNode();
                int slotValue = -1;
                PlaybackTask owner = CityUtil.getChildThree(CityLogic.getSlot16(root));
                PlaybackTask ownerData = (PlaybackTask)owner.slots[4];
                PlaybackTask settings = CityUtil.getSlot24(root);
                if(CityUtil.getIntSlot(1, settings) != -1) {
                    slotValue = CityUtil.getIntSlot(1, settings);
                } else {
                    // Without a cached value, the source's index decides: 0 gives 1, 1 gives 3, 2
                    // gives 2, 3 gives 18 plus twice the owner data's state (state 2 gives 22), 4
                    // gives 19 plus twice CityUtil.getFByte (2 gives 23), and 5 gives 20 when
                    // CityLogic.computeSpeed is positive and 21 otherwise. Any other index leaves
                    // -1.
                    switch((byte)source.index) {
                        case 0:
                            slotValue = 1;
                            break;
                        case 1:
                            slotValue = 3;
                            break;
                        case 2:
                            slotValue = 2;
                            break;
                        case 3:
                            slotValue = 18 + (byte)ownerData.state * 2 + 0;
                            break;
                        case 4:
                            slotValue = 18 + CityUtil.getFByte(ownerData) * 2 + 1;
                            break;
                        case 5:
                            if(CityLogic.computeSpeed(CityLogic.resolveTarget(owner)) > 0) {
                                slotValue = 20;
                            } else {
                                slotValue = 21;
                            }
                            break;
                        default:
                            break;
                    }

                    // Written back to the settings node, so later code-45 nodes reuse it without
                    // consulting their source, unless the stored value is -1.
                    CityUtil.setIntSlot(1, slotValue, settings);
                }

                CityUtil.setIntSlot6(2, slotValue, this);
                break;
            }
            case 46:
                CityUtil.allocate((short)46, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 47:
            case 153:
            case 166:
                // Values 47, 153 and 166 all produce code 166 via CityUtil.setSlotZero; value 92
                // makes the same call but allocates four slots.
                CityUtil.allocate((short)166, 1, 0, -1, 0, -1, 0, -1, this);
                CityUtil.setSlotZero(source, this);
                break;
            case 49:
                CityUtil.allocate((short)49, 4, 3, 0, 0, -1, 0, -1, this);
                CityLogic.copyAndMark(source, this);
                break;
            case 54:
                CityUtil.allocate((short)54, 7, 1, 5, 3, 2, 0, -1, this);
                // Same as the five-argument sub-node constructor with value -1 at (0, 0); the 188
                // and 209 branches below do the same under their own codes.
                CityUtil.initSubNode(source, (short)-1, 0, 0, this);
                break;
            case 56:
                CityUtil.allocate((short)56, 4, 3, 0, 0, -1, 0, -1, this);
                CityLogic.copyAndMark(source, this);
                break;
            case 63:
                // Slot 1 keeps the owner, which the (offset, source, flag) constructor passes as
                // itself. Int slots 0, 1 and 2 are 23, 13 and 500, mode is 0 and index is 5.
                CityUtil.allocate((short)63, 3, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = source;
                CityUtil.setIntSlot(0, 23, this);
                CityUtil.setIntSlot(1, 13, this);
                this.mode = 0;
                this.index = 5;
                CityUtil.setIntSlot(2, 500, this);
                break;
            case 68:
                CityUtil.allocate((short)68, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 80:
                CityUtil.allocate((short)80, 3, 0, -1, 0, -1, 0, -1, this);
                CityLogic.setupLinks(source, true, this);
                break;
            case 92:
                CityUtil.allocate((short)92, 4, 0, -1, 0, -1, 0, -1, this);
                CityUtil.setSlotZero(source, this);
                break;
            case 93:
                CityUtil.allocate((short)93, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 109:
                // Wraps the source in slot 0 with index 1; codes 24 and 27 use such wrappers to
                // keep a second reference to one of their other children.
                CityUtil.allocate((short)109, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = source;
                this.index = 1;
                break;
            case 115:
                CityUtil.allocate((short)115, 4, 3, 0, 0, -1, 0, -1, this);
                CityLogic.copyAndMark(source, this);
                break;
            case 127:
                CityUtil.allocate((short)127, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 133: {
                // Slot 2 gets a text node filled with a path built from the node made from byte
                // 46, then the source, then the node made from byte 47. CityUtil.seekTo(0)
                // follows, and the header is read only when CityUtil.hasData reports data.
                CityUtil.allocate((short)133, 4, 0, -1, 5, 0, 0, -1, this);
                this.slots[1] = new byte[4];
                PlaybackTask buffer = new PlaybackTask(0);
                this.slots[2] = buffer;
                PlaybackTask text = (PlaybackTask)this.slots[2];
                PlaybackTask path = CityUtil.concat(source, CityLogic.makeNodeFromByte((byte)47));
                CityLogic.copyBytesInto(CityUtil.concat(CityLogic.makeNodeFromByte((byte)46), path), text);
                CityUtil.seekTo(0, this);
                if(CityUtil.hasData(this)) {
                    CityUtil.setIntSlot(1, 4096, this);
                    CityUtil.setIntSlot(4, CityUtil.getIntSlot(1, this), this);
                    // The two header ints become the bounds; when first is 0 or larger than
                    // second, second is used for both. First 0 and second 100 set int slots 4, 1
                    // and 3 to 100, 100 and 100; 50 and 200 give 50, 200 and 50; 300 and 200 give
                    // 200, 200 and 200.
                    int first = CityUtil.readInt(this);
                    int second = CityUtil.readInt(this);
                    CityUtil.setIntSlot(2, CityUtil.getIntSlot(2, this) + 8, this);
                    if(first == 0 || second < first) {
                        first = second;
                    }

                    CityUtil.setIntSlot(4, first, this);
                    CityUtil.setIntSlot(1, second, this);
                    CityUtil.setIntSlot(3, first, this);
                    CityUtil.setRecursive(0, this);
                }
                break;
            }
            case 136:
                CityUtil.allocate((short)136, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = source;
                break;
            case 146:
                // Links both ways: this node keeps the source in slot 1 and writes itself into the
                // source's slot 5, replacing whatever the source held there. Int slots 0 to 2
                // start at -1.
                CityUtil.allocate((short)146, 2, 0, -1, 3, 0, 0, -1, this);
                CityUtil.setIntSlot(0, -1, this);
                CityUtil.setIntSlot(2, -1, this);
                CityUtil.setIntSlot(1, -1, this);
                this.slots[1] = source;
                source.slots[5] = this;
                break;
            case 147:
                CityUtil.allocate((short)147, 7, 3, 0, 0, -1, 0, -1, this);
                CityLogic.copyAndMark(source, this);
                break;
            case 148:
                CityUtil.allocate((short)148, 3, 0, -1, 2, 0, 0, -1, this);
                CityUtil.cloneData(source, this);
                break;
            case 158:
                CityUtil.allocate((short)158, 7, 1, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                this.slots[4] = source;
                break;
            case 188:
                CityUtil.allocate((short)188, 5, 0, -1, 2, 2, 0, -1, this);
                CityUtil.initSubNode(source, (short)-1, 0, 0, this);
                break;
            case 200:
                // Short slots 7 and 5 start at 1 and slot 18 holds four shorts. Slot 7 is a
                // code-107 node that must exist before the code-43 and code-158 children are built
                // from it; they keep it in their slots 5 and 4.
                CityUtil.allocate((short)200, 19, 9, 0, 0, -1, 0, -1, this);
                CityUtil.initSlotSix(this);
                CityUtil.setShortSlot(7, (short)1, this);
                CityUtil.setShortSlot(5, (short)1, this);
                this.slots[18] = new short[4];
                child = new PlaybackTask(107);
                this.slots[7] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[7], 43);
                this.slots[10] = child;
                child = new PlaybackTask((PlaybackTask)this.slots[7], 158);
                this.slots[8] = child;
                break;
            case 206:
                // The name is copied into a new text node in slot 1 rather than kept itself, and
                // CityLogic.initArrays fills the rest. Code 96 builds one of these with the name
                // "gamelib".
                CityUtil.allocate((short)206, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                child = new PlaybackTask(source, 0);
                this.slots[1] = child;
                CityLogic.initArrays(this);
                break;
            case 209:
                CityUtil.allocate((short)209, 5, 0, -1, 3, 2, 0, -1, this);
                CityUtil.initSubNode(source, (short)-1, 0, 0, this);
                break;
            case 211:
                CityUtil.allocate((short)211, 4, 0, -1, 2, 0, 0, -1, this);
                // Same as the three-argument (source, value, type) constructor called with value
                // -1.
                CityLogic.setupLink(source, -1, this);
                break;
            default:
                // Same allocation and short setup as code 105 of the int-only factory, plus a link
                // to the source through CityLogic.linkNode.
                CityUtil.allocate((short)105, 5, 5, 0, 0, -1, 0, -1, this);
                CityLogic.setDToOne(this);
                CityUtil.setShortSlot(2, (short)-1, this);
                CityLogic.linkNode(source, this);
        }

    }

    public PlaybackTask(PlaybackTask source, byte initialState, PlaybackTask other, PlaybackTask target) {
        // Code 83: a clone of source with level 3 and state from the byte. The first short in slot
        // 3 is -1, which relies on allocation having put a short array there. Slots 5 and 6 keep
        // target and other.
        CityUtil.allocate((short)83, 7, 1, 3, 2, 0, 0, -1, this);
        CityUtil.cloneData(source, this);
        this.level = 3;
        this.state = initialState;
        ((short[])this.slots[3])[0] = -1;
        this.slots[5] = target;
        this.slots[6] = other;
    }

    public PlaybackTask(PlaybackTask source, int value, int type) {
        // Type 123 keeps the source in slot 5, the value in int slot 0 and index 2. Any other type
        // becomes code 211, linked to the source with that value through CityLogic.setupLink.
        if(type != 123) {
            CityUtil.allocate((short)211, 4, 0, -1, 2, 0, 0, -1, this);
            CityLogic.setupLink(source, value, this);
        } else {
            CityUtil.allocate((short)123, 6, 0, -1, 1, 0, 0, -1, this);
            this.slots[5] = source;
            this.index = 2;
            CityUtil.setIntSlot(0, value, this);
        }
    }

    /**
     * Mode and index keep the two flags as 1 or 0. Four code-105 borders are built, and only the
     * first two get a flag; they go to border indices 0, 1, 3 and 2 in that order.
     * CityLogic.layoutBorders runs once all four are in place, before the edges are built from the
     * same borders with codes 147, 56, 22 and 49, so edge i always pairs with border i.
     */
    public PlaybackTask(PlaybackTask source, boolean first, boolean second, int type) {
        CityUtil.allocate((short)170, 3, 0, -1, 0, -1, 0, -1, this);
        this.slots[2] = null;
        this.slots[0] = null;
        this.slots[1] = source;
        this.mode = (short)(first?1:0);
        this.index = (short)(second?1:0);
        this.slots[2] = new PlaybackTask[4];
        this.slots[0] = new PlaybackTask[4];
        PlaybackTask[] borders = (PlaybackTask[])this.slots[2];
        PlaybackTask[] edges = (PlaybackTask[])this.slots[0];
        PlaybackTask firstBorder = new PlaybackTask(105);
        CityLogic.setFlag(first, firstBorder);
        borders[0] = firstBorder;
        PlaybackTask secondBorder = new PlaybackTask(105);
        CityLogic.setFlag(second, secondBorder);
        borders[1] = secondBorder;
        PlaybackTask thirdBorder = new PlaybackTask(105);
        borders[3] = thirdBorder;
        PlaybackTask fourthBorder = new PlaybackTask(105);
        borders[2] = fourthBorder;
        CityLogic.layoutBorders(this);
        edges[0] = new PlaybackTask(firstBorder, 147);
        edges[1] = new PlaybackTask(secondBorder, 56);
        edges[3] = new PlaybackTask(thirdBorder, 22);
        edges[2] = new PlaybackTask(fourthBorder, 49);

        // For each index the edge's event runs first, then its border is linked to the source and
        // bubbled up, so border 0 is fully processed before border 1 starts.
        for(int i = 0; i < 4; ++i) {
            CityUtil.runEvent(edges[i]);
            PlaybackTask border = borders[i];
            CityLogic.linkNode(source, border);
            CityUtil.bubbleUp(border);
        }

    }

    /**
     * Links the node to source and sets its bounds, then attaches frame only if slot 3 holds a
     * different one. In that case it calls CityLogic.getIntD, enables the node when
     * getShortAtZero(1) reads 0, and calls CityLogic.setFlagAt6(true) on the root node.
     */
    public PlaybackTask(PlaybackTask source, Frame frame, PlaybackTask link, short x, short y, short width, short height, byte layer) {
        CityUtil.allocate((short)114, 7, 6, 0, 0, -1, 0, -1, this);
        CityLogic.setDToOne(this);
        CityUtil.setShortSlot(4, (short)1, this);
        CityLogic.linkNode(source, this);
        CityUtil.setBounds(x, y, width, height, this);
        if((Frame)this.slots[3] != frame) {
            this.slots[3] = frame;
            CityLogic.getIntD(this);
            if(CityLogic.getShortAtZero(1, this) == 0) {
                CityLogic.setEnabled(true, this);
            }

            CityLogic.setFlagAt6(true, CityLogic.getRootNode());
        }

        CityUtil.linkNode(link, this);
        // The layer is compared as a byte with short value 2 and written only when it differs,
        // again calling setFlagAt6 on the root. If both frame and layer are unchanged, the root
        // flag is left alone.
        if((byte)CityLogic.getShortAtZero(2, this) != layer) {
            CityUtil.setShortSlot(2, (short)layer, this);
            CityLogic.setFlagAt6(true, CityLogic.getRootNode());
        }

    }

    public PlaybackTask(int value, PlaybackTask source, byte initialIndex) {
        // Code 75: the value goes in int slot 0, the source in slot 1 and initialIndex in index,
        // sign-extended.
        CityUtil.allocate((short)75, 2, 0, -1, 1, 0, 0, -1, this);
        this.slots[1] = source;
        CityUtil.setIntSlot(0, value, this);
        this.index = initialIndex;
    }

    public PlaybackTask(PlaybackTask source, byte initialState, byte initialMode, int value, boolean flag, boolean deferred) {
        // Code 44: slot 1 keeps the source, state and mode take the two bytes, int slot 0 takes
        // the value, and index holds the flag as 1 or 0.
        CityUtil.allocate((short)44, 2, 0, -1, 1, 0, 0, -1, this);
        this.slots[1] = source;
        this.state = initialState;
        this.mode = initialMode;
        CityUtil.setIntSlot(0, value, this);
        this.index = (short)(flag?1:0);
        // With deferred false the typeId test picks CityUtil.applyOffset for a node whose typeId
        // is 44 and CityUtil.updateTree otherwise; with deferred true neither call runs.
        if(!deferred) {
            if(this.typeId == 44) {
                CityUtil.applyOffset(this);
            } else {
                CityUtil.updateTree(this);
            }
        }

    }

    public PlaybackTask(PlaybackTask source, byte recordType, int value, int extra) {
        // Code 8: CityUtil.loadRecord receives the source, record type and value, together with
        // true.
        CityUtil.allocate((short)8, 4, 0, -1, 4, 0, 0, -1, this);
        CityUtil.loadRecord(source, recordType, value, true, this);
    }

    /**
     * Types 188, 131 and 209 each get their own code with five slots, and any other type becomes
     * code 54 with seven. All four branches run CityUtil.initSubNode with the same value and
     * position, so only the allocation differs.
     */
    public PlaybackTask(PlaybackTask source, short value, int x, int y, int type) {
        if(type != 188) {
            if(type != 131) {
                if(type != 209) {
                    CityUtil.allocate((short)54, 7, 1, 5, 3, 2, 0, -1, this);
                    CityUtil.initSubNode(source, value, x, y, this);
                } else {
                    CityUtil.allocate((short)209, 5, 0, -1, 3, 2, 0, -1, this);
                    CityUtil.initSubNode(source, value, x, y, this);
                }
            } else {
                CityUtil.allocate((short)131, 5, 0, -1, 2, 2, 0, -1, this);
                CityUtil.initSubNode(source, value, x, y, this);
            }
        } else {
            CityUtil.allocate((short)188, 5, 0, -1, 2, 2, 0, -1, this);
            CityUtil.initSubNode(source, value, x, y, this);
        }

    }
}
