/*
 * Builds the game's objects. Every constructor overload picks a branch from its last argument, or
 * from its argument shape, and starts with a CityEngine2.init call that receives a kind code and
 * layout numbers. It then fills the untyped slots array with children, arrays, vectors or values
 * and sets the short fields mode, level, state and flags. Several type codes often fold onto one
 * init code, and the same code can build different objects under different overloads. Children are
 * usually either attached with CityEngine.addChild or given a back-reference in their own slot 5.
 * equals compares text objects by content, and playerUpdate, called as a media listener, finds the
 * track that owns a finished player and hands it to CityEngine.finishTrack under the engine lock.
 */
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Game object whose layout and contents are chosen by its kind; it also
 * listens for media players that stop or reach their end.
 */
public final class PlaybackTrack implements PlayerListener
{
    /**
     * Read by equals to choose content comparison, and by the registering constructor near the end
     * to choose between register and submit; no constructor here writes it directly.
     */
    public short kind;

    /**
     * Per-object setting written directly by many branches, for example 3 for the kind-10 and
     * kind-78 layouts, or the caller's byte in the mode-taking constructors; a byte argument is
     * widened with its sign, so -1 stays -1.
     */
    public short mode;

    /**
     * Set by only a few branches, as constants such as 12, 0 or 255 or as 1 or 0 from a boolean;
     * the kind-123 branch reads it back to decide whether to run a tile query.
     */
    public short level;

    /**
     * Often a 0/1 copy of a boolean argument or a small constant; the kind-37 grid reads its
     * source's state to choose an index, and kind 43 forces the active object's state to 1.
     */
    public short state;

    /**
     * Holds everything per object: children, typed arrays, vectors, strings and counters, with a
     * layout that differs per kind. It is null until init runs, which is why every branch calls
     * init before any slot write. Readers must cast an entry back to exactly the type the building
     * branch stored; for example, playerUpdate casts slot 1 to a track array and a track's slot 2
     * to a Player.
     */
    public Object [] slots;

    /**
     * Often a 0/1 copy of a boolean argument, otherwise a small constant such as 8; kinds 114 and
     * 180 read the game's map-state flags and treat 0 specially.
     */
    public short flags;

    /**
     * Only kind 174 gets value equality: another object is equal when it is a PlaybackTrack whose
     * kind sameKind accepts as 174 and contentEquals finds the same text. Every other kind falls
     * back to Object.equals, so two separately built objects of those kinds are never equal.
     */
    public final boolean equals (Object other)
    {
        switch (kind)
        {
        case 174:
        {
            // text objects compare by content
            boolean result;
            // A non-track argument, including null, fails instanceof and yields false without
            // calling contentEquals.
            if (other instanceof PlaybackTrack
                && CityEngine2.sameKind (((PlaybackTrack) other).kind, (short) 174))
                result = CityEngine2.contentEquals ((PlaybackTrack) other, this);
            else
                result = false;

            return result;
        }
        default:
            return super.equals (other);
        }
    }

    /**
     * Builds the kind-49 object holding a start/end pair. The type argument selects nothing, so
     * every call builds the same layout; the only callers, in the kind-35 constructor, pass -1 for
     * both ends.
     */
    private PlaybackTrack (int start, int end, int type)
    {
        CityEngine2.init ((short) 49, 2, 0, -1, 0, -1, 0, -1, this);

        CityEngine2.setPair (start, end, this);
    }

    /**
     * Main factory by type code. Codes listed together in one case share that case's layout and
     * init code, so type 56 produces the same object as type 149. Any code without a case falls to
     * the default kind-108 object rather than failing. Many branches call this constructor again
     * for their children, so a case that builds its own type as a child would recurse without end.
     */
    public PlaybackTrack (int type)
    {
        switch (type)
        {
        case 0:
        case 56:
        case 77:
        case 91:
        case 121:
        case 123:
        case 133:
        case 149:
        case 161:
        case 167:
        case 170:
        case 192:
        case 193:
        case 197:
        {
            // Fourteen type codes land here, and all of them build the same empty kind-149 object;
            // under the source-taking overload, codes such as 121, 123, 167, 192 and 193 build
            // inherited objects instead.
            CityEngine2.init ((short) 149, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 2:
        {
            CityEngine2.init ((short) 2, 4, 0, -1, 0, -1, 0, -1, this);

            CityEngine.setupHeader (this);

            // The kind-142 child is only stored in slot 3 after the header setup; it is not
            // attached with addChild, unlike the header and toggle children in the window-like
            // branches below.
            PlaybackTrack child = new PlaybackTrack (142);

            slots [3] = child;

            return;
        }
        case 3:
        case 9:
        case 40:
        case 68:
        case 119:
        case 177:
        {
            // Under the source-taking overload, 3, 9, 68 and 119 instead build objects that keep
            // their source in slot 0.
            CityEngine2.init ((short) 177, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 4:
        case 63:
        case 175:
        {
            CityEngine2.init ((short) 4, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 5:
        {
            CityEngine2.init ((short) 5, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 6:
        {
            CityEngine2.init ((short) 6, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 7:
        case 17:
        {
            // Type 17 lands here as a plain kind-7 options object; the boolean overload's default
            // branch builds a larger kind-17 options screen with header, frame, toggle, label and
            // footer children.
            CityEngine2.init ((short) 7, 10, 2, 9, 6, 0, 0, -1, this);

            CityEngine2.setupOptions (this);

            return;
        }
        case 8:
        {
            CityEngine2.init ((short) 8, 16, 5, 0, 0, -1, 0, -1, this);

            CityEngine.setupContainer (this);

            // Slot 10 is replaced after setupContainer runs, so whatever that call stored there
            // gives way to a fresh array of 12 empty track entries.
            slots [10] = null;

            slots [10] = new PlaybackTrack [12];

            // The cast on null selects the source-taking overload, whose kind-211 branch passes -1
            // to setSource; without the cast the call would match both that overload and the
            // int-array one and would not compile.
            PlaybackTrack child = new PlaybackTrack ((PlaybackTrack) null, 211);

            slots [13] = child;

            return;
        }
        case 10:
        {
            CityEngine2.init ((short) 10, 5, 1, 0, 4, 1, 0, -1, this);

            slots [3] = (PlaybackTrack [] [])
                null;

            slots [4] = null;

            // Counters 0, 2 and 3 start at -1 and the short at index 0 gets 41; counter 1 is not
            // touched here.
            CityEngine2.setCounter (0, -1, this);

            flags = 0;

            mode = 3;

            CityEngine.setShort (0, (short) 41, this);

            CityEngine2.setCounter (2, -1, this);

            CityEngine2.setCounter (3, -1, this);

            // Slot 4 becomes three shorts and slot 3 three rows of 200 empty track entries; the
            // nulls stored just above last only until these arrays are made.
            slots [4] = new short [3];

            slots [3] = new PlaybackTrack [3] [200];

            PlaybackTrack child = new PlaybackTrack (136);

            slots [2] = child;

            return;
        }
        case 11:
        {
            // Kinds 11, 33, 44 and 71 share this exact setup: slot 1 is cleared and flags is set
            // to 8.
            CityEngine2.init ((short) 11, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            flags = 8;

            return;
        }
        case 13:
        {
            CityEngine2.init ((short) 13, 10, 0, -1, 11, 0, 0, -1, this);

            CityEngine.setupTable (this);

            return;
        }
        case 14:
        {
            CityEngine2.init ((short) 14, 3, 0, -1, 0, -1, 0, -1, this);

            slots [2] = null;

            slots [0] = null;

            // An empty kind-174 text is appended to the fixed name, so that concat receives two
            // text objects. The result goes to the kind-107 branch of the source-taking overload,
            // which copies the source's bytes into a new text and then calls CityEngine.load.
            PlaybackTrack suffix = new PlaybackTrack (174);

            PlaybackTrack library = new PlaybackTrack
                (CityEngine2.concat
                 (CityEngine2.fromString ("gamelib"), suffix), 107);

            slots [1] = library;

            slots [2] = new PlaybackTrack [6];

            slots [0] = new byte [79];

            // Entry 0 is a kind-58 holder with room for 29 items, built by the value-taking
            // overload that sizes both its track array and its byte array from the value, and it
            // is given type 1.
            PlaybackTrack first = new PlaybackTrack (29, 58);

            CityEngine2.setType ((byte) 1, first);

            ((PlaybackTrack []) slots [2]) [0] = first;

            // Entries 1 to 5 take their types from the first five bytes of the game profile's slot
            // 0, so that array must hold at least five bytes. Each of these entries has room for
            // 50 items; entry 3, for example, gets types[2].
            byte [] types = (byte []) CityEngine2.getProfile (CityEngine.getGame ())
                .slots [0];

            for (int i = 1; i < 6; i++)
            {
                PlaybackTrack entry = new PlaybackTrack (50, 58);

                CityEngine2.setType (types [i - 1], entry);

                ((PlaybackTrack []) slots [2]) [i] = entry;
            }

            return;
        }
        case 15:
        {
            CityEngine2.init ((short) 15, 0, 0, -1, 0, -1, 0, -1, this);

            level = 12;

            flags = 5;

            mode = 39;

            return;
        }
        case 16:
        {
            CityEngine2.init ((short) 16, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 18:
        {
            CityEngine2.init ((short) 18, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 19:
        {
            // Slot 0 ends up as its own five-byte copy of 7, 3, 4, 5 and 8, and state starts at 3.
            CityEngine2.init ((short) 19, 1, 0, -1, 0, -1, 0, -1, this);

            slots [0] = null;

            state = 3;

            byte [] values = new byte [5];

            values [0] = 7;

            values [1] = 3;

            values [2] = 4;

            values [3] = 5;

            values [4] = 8;

            slots [0] = new byte [5];

            for (int i = 0; i < 5; i++)
                ((byte []) slots [0]) [i] = values [i];

            return;
        }
        case 20:
        {
            CityEngine2.init ((short) 20, 3, 0, -1, 1, 0, 0, -1, this);

            return;
        }
        case 21:
        case 140:
        case 153:
        {
            // Types 21, 140 and 153 give an empty kind-140 object here. The source-taking overload
            // gives 21 an object that keeps its source and sets state 1, and the map-taking
            // overload builds the kind-153 button set.
            CityEngine2.init ((short) 140, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 22:
        {
            CityEngine2.init ((short) 22, 1, 0, -1, 1, 0, 0, -1, this);

            return;
        }
        case 23:
        {
            CityEngine2.init ((short) 23, 7, 0, -1, 5, 0, 0, -1, this);

            CityEngine2.setupList (this);

            // mode is written after setupList, so this 2 is what the object keeps; the list kinds
            // 138 and 78 use 1 and 3 instead.
            mode = 2;

            return;
        }
        case 24:
        {
            CityEngine2.init ((short) 24, 2, 0, -1, 20, 0, 0, -1, this);

            CityEngine.setupCanvas (this);

            return;
        }
        case 25:
        case 37:
        case 38:
        case 60:
        case 66:
        case 89:
        case 130:
        case 148:
        case 168:
        case 180:
        {
            // Ten type codes share this kind-60 container. The value-taking overload builds
            // kind-25 containers for 25 and 147 and forms for 148 and 168, and the source-taking
            // overload has its own branches for 37, 66 and 180.
            CityEngine2.init ((short) 60, 6, 5, 0, 0, -1, 0, -1, this);

            CityEngine.setupContainer (this);

            return;
        }
        case 26:
        {
            CityEngine2.init ((short) 26, 26, 0, -1, 6, 0, 0, -1, this);

            CityEngine.setupWindow (this);

            // These four slots are cleared and then given fresh nine-entry arrays after
            // setupWindow, so anything that call put there is replaced; mode is set to 2 between
            // the two steps.
            slots [11] = null;

            slots [22] = null;

            slots [21] = null;

            slots [20] = null;

            mode = 2;

            slots [11] = new ByteMap [9];

            slots [22] = new PlaybackTrack [9];

            slots [21] = new PlaybackTrack [9];

            slots [20] = new PlaybackTrack [9];

            for (int i = 0; i < 9; i++)
            {
                ((ByteMap []) slots [11]) [i] = null;

                ((PlaybackTrack []) slots [22]) [i] = null;

                ((PlaybackTrack []) slots [21]) [i] = null;

                ((PlaybackTrack []) slots [20]) [i] = null;
            }

            // Children are created and attached in a fixed order: the kind-40 header from the
            // two-flag overload, the placed kind-68 frame at -109, -103 sized 9 by 1, the kind-182
            // toggle and the kind-166 holder. Each one is kept in its own slot and also added as a
            // child.
            PlaybackTrack header = new PlaybackTrack (true, true, 40);

            slots [17] = header;

            CityEngine.addChild
                ((PlaybackTrack) slots [17], this);

            PlaybackTrack frame = new PlaybackTrack
                (this, -109, -103, 9, 1, 68);

            slots [18] = frame;

            CityEngine.addChild
                ((PlaybackTrack) slots [18], this);

            PlaybackTrack toggle = new PlaybackTrack (182);

            slots [9] = toggle;

            CityEngine.addChild
                ((PlaybackTrack) slots [9], this);

            PlaybackTrack holder = new PlaybackTrack (166);

            slots [10] = holder;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            return;
        }
        case 27:
        {
            CityEngine2.init ((short) 27, 6, 10, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            // setupSprite runs first, and then shorts 2 and 9 are both set to -1.
            CityEngine.setShort (2, (short) -1, this);

            CityEngine.setShort (9, (short) -1, this);

            return;
        }
        case 29:
        {
            CityEngine2.init ((short) 29, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 31:
        {
            CityEngine2.init ((short) 31, 15, 1, 9, 11, 0, 0, -1, this);

            CityEngine.setupTabs (this);

            return;
        }
        case 33:
        {
            CityEngine2.init ((short) 33, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            flags = 8;

            return;
        }
        case 36:
        {
            CityEngine2.init ((short) 36, 7, 0, -1, 6, 0, 0, -1, this);

            // With no value argument the timer gets 3000; the value-taking overload passes its own
            // value for types 36 and 50 and uses init code 50 instead.
            CityEngine2.setupTimer (3000, this);

            return;
        }
        case 39:
        {
            CityEngine2.init ((short) 39, 13, 0, -1, 5, 0, 0, -1, this);

            // Builds a menu and then adds five children in order: the header, an unnamed kind-68
            // frame at 0, -96 sized 2 by 1, the toggle, a type-101 label and a type-125 footer.
            // The frame is added but kept in no slot.
            CityEngine.setupMenu (this);

            PlaybackTrack header = new PlaybackTrack (true, true, 40);

            slots [12] = header;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            CityEngine.addChild
                (new PlaybackTrack (this, 0, -96, 2, 1, 68), this);

            PlaybackTrack toggle = new PlaybackTrack (182);

            slots [10] = toggle;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            PlaybackTrack label = new PlaybackTrack (101);

            slots [9] = label;

            CityEngine.addChild
                ((PlaybackTrack) slots [9], this);

            PlaybackTrack footer = new PlaybackTrack (125);

            slots [11] = footer;

            CityEngine.addChild
                ((PlaybackTrack) slots [11], this);

            return;
        }
        case 43:
        {
            CityEngine2.init ((short) 43, 2, 0, -1, 0, -1, 0, -1, this);

            state = 1;

            PlaybackTrack child = new PlaybackTrack (134);

            slots [1] = child;

            // Slot 0 shares the first node of the mixer's slot-1 node array, the same array
            // playerUpdate searches, so the mixer must already hold at least one node when this is
            // built.
            Node node = ((Node []) CityEngine.getMixer ().slots [1]) [0];

            slots [0] = node;

            CityEngine.setupPlayer (true, this);

            // After setupPlayer, the active object is set to state 1; the check leaves an object
            // already in state 1 untouched.
            PlaybackTrack active = CityEngine2.getActive ();

            if (active.state != 1)
                active.state = 1;

            return;
        }
        case 44:
        {
            CityEngine2.init ((short) 44, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            flags = 8;

            return;
        }
        case 45:
        {
            CityEngine2.init ((short) 45, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 46:
        {
            CityEngine2.init ((short) 46, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 47:
        {
            CityEngine2.init ((short) 47, 3, 0, -1, 1, 0, 0, -1, this);

            CityEngine2.setupLabel (this);

            return;
        }
        case 48:
        {
            CityEngine2.init ((short) 48, 14, 0, -1, 11, 0, 0, -1, this);

            CityEngine.setupTable (this);

            return;
        }
        case 50:
        case 138:
        {
            // Types 50 and 138 build a kind-138 list whose mode is 1; the value-taking overload
            // gives type 50 a timer instead.
            CityEngine2.init ((short) 138, 7, 0, -1, 5, 0, 0, -1, this);

            CityEngine2.setupList (this);

            mode = 1;

            return;
        }
        case 51:
        {
            CityEngine2.init ((short) 51, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 52:
        {
            CityEngine2.init ((short) 52, 8, 0, -1, 5, 0, 0, -1, this);

            CityEngine.setupScroller (this);

            return;
        }
        case 53:
        {
            CityEngine2.init ((short) 53, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 54:
        {
            CityEngine2.init ((short) 54, 10, 1, 9, 6, 0, 0, -1, this);

            CityEngine2.setupPanel (this);

            return;
        }
        case 55:
        case 135:
        {
            // Types 55 and 135 give a kind-135 settings object here, whereas the boolean overload
            // builds a larger kind-55 settings screen with attached children for type 55.
            CityEngine2.init ((short) 135, 10, 1, 9, 6, 0, 0, -1, this);

            CityEngine.setupSettings (this);

            return;
        }
        case 61:
        {
            CityEngine2.init ((short) 61, 2, 0, -1, 1, 0, 0, -1, this);

            // Slot 1 gets five empty track entries; kind 78 keeps one object of this kind as its
            // grid in slot 16.
            slots [1] = new PlaybackTrack [5];

            return;
        }
        case 62:
        {
            CityEngine2.init ((short) 62, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 64:
        case 87:
        case 97:
        case 155:
        case 184:
        case 199:
        {
            // Six codes share a kind-184 sprite here; the private map-binding overload gives 64,
            // 87, 97, 155 and 199 their own kinds bound to a map.
            CityEngine2.init ((short) 184, 4, 3, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            return;
        }
        case 67:
        {
            CityEngine2.init ((short) 67, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 69:
        {
            CityEngine2.init ((short) 69, 5, 0, -1, 0, -1, 0, -1, this);

            slots [1] = null;

            slots [1] = new ByteMap [40];

            return;
        }
        case 70:
        {
            CityEngine2.init ((short) 70, 5, 0, -1, 0, -1, 0, -1, this);

            // The kind-106 child points back to this object through its slot 5, the same back-link
            // used by kinds 154, 200 and 209, so that child's slots must reach index 5.
            PlaybackTrack child = new PlaybackTrack (106);

            slots [4] = child;

            ((PlaybackTrack) slots [4]).slots [5] = this;

            return;
        }
        case 71:
        {
            CityEngine2.init ((short) 71, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            flags = 8;

            return;
        }
        case 72:
        {
            CityEngine2.init ((short) 72, 8, 7, 0, 4, 6, 0, -1, this);

            CityEngine2.setupMap (this);

            return;
        }
        case 73:
        {
            CityEngine2.init ((short) 73, 9, 0, -1, 5, 0, 0, -1, this);

            CityEngine.setupMenu (this);

            return;
        }
        case 74:
        case 76:
        {
            // Types 74 and 76 share a plain kind-74 window here; the value-taking overload builds
            // a fuller kind-76 window with children for type 76.
            CityEngine2.init ((short) 74, 9, 0, -1, 6, 0, 0, -1, this);

            CityEngine.setupWindow (this);

            return;
        }
        case 75:
        {
            CityEngine2.init ((short) 75, 28, 5, 0, 2, 6, 0, -1, this);

            // After setupLayout(54), seven slots are cleared and rebuilt as empty track arrays: 3
            // entries for slot 21, 9 for 27 and 19, 6 for 18, 24 and 17, and 3 for 23. A kind-166
            // holder is attached from slot 16.
            CityEngine2.setupLayout (54, this);

            slots [21] = null;

            slots [27] = null;

            slots [19] = null;

            slots [18] = null;

            slots [24] = null;

            slots [17] = null;

            slots [23] = null;

            slots [21] = new PlaybackTrack [3];

            slots [27] = new PlaybackTrack [9];

            slots [19] = new PlaybackTrack [9];

            slots [18] = new PlaybackTrack [6];

            slots [24] = new PlaybackTrack [6];

            slots [17] = new PlaybackTrack [6];

            slots [23] = new PlaybackTrack [3];

            PlaybackTrack holder = new PlaybackTrack (166);

            slots [16] = holder;

            CityEngine.addChild
                ((PlaybackTrack) slots [16], this);

            return;
        }
        case 78:
        {
            CityEngine2.init ((short) 78, 21, 2, 8, 5, 0, 0, -1, this);

            CityEngine2.setupList (this);

            mode = 3;

            PlaybackTrack session = CityEngine2.getSession (CityEngine.getGame ());

            slots [14] = session;

            PlaybackTrack grid = new PlaybackTrack (61);

            slots [16] = grid;

            // The roster (kind 161) and the camera (kind 152) take this object as their source.
            // The anchor is then built from the camera, so slot 13 must be filled before slot 20,
            // and the anchor is passed to CityEngine.attach rather than addChild.
            PlaybackTrack roster = new PlaybackTrack (this, 161);

            slots [11] = roster;

            PlaybackTrack camera = new PlaybackTrack (this, 152);

            slots [13] = camera;

            PlaybackTrack anchor = new PlaybackTrack
                ((PlaybackTrack) slots [13], 21);

            slots [20] = anchor;

            CityEngine.attach
                ((PlaybackTrack) slots [20]);

            PlaybackTrack frame = new PlaybackTrack
                (this, -109, -11, 9, 8, 119);

            // Only this kind-119 frame, placed at -109, -11 and sized 9 by 8, is attached as a
            // child; the session, grid, roster and camera stay in slots only.
            slots [12] = frame;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            return;
        }
        case 79:
        {
            CityEngine2.init ((short) 79, 12, 1, 9, 6, 0, 0, -1, this);

            // Uses the same header, unnamed frame and toggle sequence as the kind-39 menu, but the
            // frame is 9 wide and there is no label or footer.
            CityEngine2.setupDialog (this);

            PlaybackTrack header = new PlaybackTrack (true, true, 40);

            slots [11] = header;

            CityEngine.addChild
                ((PlaybackTrack) slots [11], this);

            CityEngine.addChild
                (new PlaybackTrack (this, 0, -96, 9, 1, 68), this);

            PlaybackTrack toggle = new PlaybackTrack (182);

            slots [10] = toggle;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            return;
        }
        case 80:
        {
            CityEngine2.init ((short) 80, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 82:
        {
            CityEngine2.init ((short) 82, 5, 0, -1, 0, -1, 0, -1, this);

            slots [1] = null;

            // Slot 1 gets forty empty track entries; kinds 154 and 200 each hold one object of
            // this kind in their own slot 1.
            slots [1] = new PlaybackTrack [40];

            return;
        }
        case 83:
        {
            CityEngine2.init ((short) 83, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 85:
        {
            // Kinds 85 and 136 share this setup: slot 1 is cleared and int 0 is set to 32.
            CityEngine2.init ((short) 85, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            CityEngine2.setInt (0, 32, this);

            return;
        }
        case 86:
        {
            CityEngine2.init ((short) 86, 1, 0, -1, 1, 0, 0, -1, this);

            CityEngine2.setInt (0, 0, this);

            flags = 1;

            return;
        }
        case 88:
        {
            CityEngine2.init ((short) 88, 5, 0, -1, 10, 0, 0, -1, this);

            slots [1] = null;

            slots [3] = null;

            slots [4] = null;

            slots [2] = null;

            slots [3] = new int [5];

            slots [4] = new int [5];

            int [] totals = new int [5];

            for (int i = 0; i < 5; i++)
                totals [i] = 0;

            slots [2] = totals;

            // Each of the 500 entries is filled with its own new Slot, so readers never see null
            // there, while the three five-int arrays in slots 2 to 4 start at zero.
            slots [1] = new Slot [500];

            for (int i = 0; i < 5; i++)
                ((int []) slots [2]) [i] = 0;

            for (int i = 0; i < 500; i++)
                ((Slot []) slots [1]) [i] = new Slot ();

            return;
        }
        case 90:
        {
            CityEngine2.init ((short) 90, 18, 0, -1, 7, 0, 0, -1, this);

            CityEngine.setupWindow (this);

            slots [16] = null;

            slots [15] = null;

            // Int 6 starts at -1 here; the value-taking overload's kind-76 window sets the same
            // index from its value instead.
            CityEngine2.setInt (6, -1, this);

            slots [16] = new PlaybackTrack [6];

            slots [15] = new PlaybackTrack [6];

            PlaybackTrack child = new PlaybackTrack (46);

            slots [17] = child;

            // Slot 16 holds six separate empty texts while slot 15 keeps six null entries; the
            // kind-46 child in slot 17 is not attached.
            for (int i = 0; i < 6; i++)
                ((PlaybackTrack []) slots [16])
                    [i] = new PlaybackTrack (174);

            // Attaches the header, the unnamed 2-by-1 frame, the toggle, the label and the footer
            // in the same order as the kind-39 menu.
            PlaybackTrack header = new PlaybackTrack (true, true, 40);

            slots [14] = header;

            CityEngine.addChild
                ((PlaybackTrack) slots [14], this);

            CityEngine.addChild
                (new PlaybackTrack (this, 0, -96, 2, 1, 68), this);

            PlaybackTrack toggle = new PlaybackTrack (182);

            slots [10] = toggle;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            PlaybackTrack label = new PlaybackTrack (101);

            slots [9] = label;

            CityEngine.addChild
                ((PlaybackTrack) slots [9], this);

            PlaybackTrack footer = new PlaybackTrack (125);

            slots [11] = footer;

            CityEngine.addChild
                ((PlaybackTrack) slots [11], this);

            return;
        }
        case 92:
        {
            CityEngine2.init ((short) 92, 3, 0, -1, 1, 0, 0, -1, this);

            // Both arrays have exactly one entry; kind 158 keeps one object of this kind in its
            // slot 0.
            slots [1] = new PlaybackTrack [1];

            slots [2] = new int [1];

            return;
        }
        case 94:
        {
            CityEngine2.init ((short) 94, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 96:
        {
            CityEngine2.init ((short) 96, 7, 6, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            // Short 2 is set to 0 before the text child is created, and short 4 is set to 1 after
            // it. The eight-argument sprite constructor builds the same kind but compares short 2
            // with its mode instead of resetting it.
            CityEngine.setShort (2, (short) 0, this);

            PlaybackTrack text = new PlaybackTrack (174);

            slots [4] = text;

            CityEngine.setShort (4, (short) 1, this);

            return;
        }
        case 99:
        {
            CityEngine2.init ((short) 99, 1, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 100:
        {
            CityEngine2.init ((short) 100, 3, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            flags = 2;

            mode = 2;

            // Int 0 is 3 and int 1 is 1, and slot 1 holds a single byte filled with its own index,
            // 0; the loop bound and the array length are the same value.
            CityEngine2.setInt (0, 3, this);

            slots [1] = new byte [1];

            for (int i = 0; i < 1; i++)
                ((byte []) slots [1]) [i] = (byte) i;

            CityEngine2.setInt (1, 1, this);

            return;
        }
        case 101:
        {
            CityEngine2.init ((short) 101, 3, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 103:
        {
            CityEngine2.init ((short) 103, 9, 0, -1, 0, -1, 0, -1, this);

            slots [5] = null;

            slots [6] = null;

            slots [4] = null;

            slots [8] = null;

            slots [7] = null;

            slots [1] = null;

            // Five int arrays of five entries each go into slots 4 to 8, and a seven-entry track
            // array goes into slot 1.
            slots [5] = new int [5];

            slots [6] = new int [5];

            slots [1] = new PlaybackTrack [7];

            slots [8] = new int [5];

            slots [7] = new int [5];

            slots [4] = new int [5];

            return;
        }
        case 104:
        {
            CityEngine2.init ((short) 104, 6, 0, -1, 1, 0, 0, -1, this);

            // The Vector starts with capacity 0 and grows by 32 elements each time it fills; kind
            // 202 keeps the same kind of vector in slot 1.
            Vector items = new Vector (0, 32);

            slots [4] = items;

            return;
        }
        case 106:
        {
            CityEngine2.init ((short) 106, 6, 5, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            CityEngine.setShort (2, (short) -1, this);

            return;
        }
        case 109:
        {
            CityEngine2.init ((short) 109, 21, 5, 0, 4, 6, 0, -1, this);

            // Kinds 109 and 204 are built identically apart from their init code: setupGrid
            // receives 50 in both.
            CityEngine2.setupGrid (50, this);

            return;
        }
        case 110:
        {
            CityEngine2.init ((short) 110, 16, 1, 9, 11, 0, 0, -1, this);

            CityEngine.setupTabs (this);

            // Uses the same tab setup as kinds 31 and 113, plus level 0.
            level = 0;

            return;
        }
        case 113:
        {
            CityEngine2.init ((short) 113, 15, 1, 9, 11, 0, 0, -1, this);

            CityEngine.setupTabs (this);

            return;
        }
        case 114:
        {
            CityEngine2.init ((short) 114, 14, 1, 9, 6, 0, 0, -1, this);

            CityEngine2.setupPanel (this);

            PlaybackTrack header = new PlaybackTrack (false, true, 40);

            slots [13] = header;

            // Here the unnamed frame at 0, -15, sized 9 by 3, is attached before the header, the
            // reverse of the order used by the menu and dialog branches.
            CityEngine.addChild
                (new PlaybackTrack (this, 0, -15, 9, 3, 68), this);

            CityEngine.addChild
                ((PlaybackTrack) slots [13], this);

            // The toggle starts enabled only when the game's map state has flags 0; for any other
            // flags value the boolean overload's kind-182 branch receives false.
            boolean idle =
                CityEngine.getMapState (CityEngine.getGame ()).flags == 0;

            PlaybackTrack toggle = new PlaybackTrack (idle, 182);

            slots [11] = toggle;

            CityEngine.addChild
                ((PlaybackTrack) slots [11], this);

            PlaybackTrack label = new PlaybackTrack (101);

            slots [10] = label;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            PlaybackTrack footer = new PlaybackTrack (125);

            slots [12] = footer;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            return;
        }
        case 115:
        {
            CityEngine2.init ((short) 115, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 117:
        {
            CityEngine2.init ((short) 117, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 118:
        {
            CityEngine2.init ((short) 118, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 120:
        {
            CityEngine2.init ((short) 120, 6, 0, -1, 6, 0, 0, -1, this);

            state = 0;

            return;
        }
        case 122:
        {
            CityEngine2.init ((short) 122, 7, 0, -1, 5, 0, 0, -1, this);

            CityEngine2.setupList (this);

            return;
        }
        case 124:
        {
            CityEngine2.init ((short) 124, 7, 0, -1, 5, 0, 0, -1, this);

            CityEngine.setupScroller (this);

            return;
        }
        case 125:
        {
            CityEngine2.init ((short) 125, 3, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 126:
        {
            CityEngine2.init ((short) 126, 2, 0, -1, 0, -1, 0, -1, this);

            slots [0] = null;

            // Slot 0 is replaced by eight booleans, all false.
            slots [0] = new boolean [8];

            return;
        }
        case 127:
        {
            CityEngine2.init ((short) 127, 3, 0, -1, 0, -1, 0, -1, this);

            // Slot 1 gets an empty String and slot 0 stays null.
            String text = new String ();

            slots [1] = text;

            slots [0] = null;

            return;
        }
        case 128:
        case 132:
        case 165:
        case 186:
        {
            // Types 128, 132, 165 and 186 give a plain kind-165 sprite here. The source-taking
            // overload builds distinct objects for 128 and 186, and the three-argument
            // track-and-button constructor builds kind 132.
            CityEngine2.init ((short) 165, 3, 1, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            return;
        }
        case 129:
        {
            CityEngine2.init ((short) 129, 5, 0, -1, 5, 0, 0, -1, this);

            slots [2] = null;

            // Int 1 starts at 0 and int 2 at 5; kind 195 keeps two separate objects of this kind,
            // in slots 1 and 2.
            CityEngine2.setInt (1, 0, this);

            CityEngine2.setInt (2, 5, this);

            return;
        }
        case 131:
        {
            CityEngine2.init ((short) 131, 8, 9, 0, 4, 6, 0, -1, this);

            // Type 131 with no flag builds the editor as if true were passed; the boolean overload
            // passes its own flag.
            CityEngine2.setupEditor (true, this);

            return;
        }
        case 134:
        {
            CityEngine2.init ((short) 134, 3, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 136:
        {
            CityEngine2.init ((short) 136, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            CityEngine2.setInt (0, 32, this);

            return;
        }
        case 137:
        {
            CityEngine2.init ((short) 137, 1, 0, -1, 11, 0, 0, -1, this);

            CityEngine.setupIcon (this);

            return;
        }
        case 139:
        {
            CityEngine2.init ((short) 139, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 141:
        {
            CityEngine2.init ((short) 141, 6, 5, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            CityEngine.setShort (2, (short) -1, this);

            return;
        }
        case 142:
        {
            CityEngine2.init ((short) 142, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 143:
        {
            CityEngine2.init ((short) 143, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 145:
        {
            CityEngine2.init ((short) 145, 1, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 146:
        {
            CityEngine2.init ((short) 146, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 147:
        {
            CityEngine2.init ((short) 147, 21, 7, 0, 5, 6, 0, -1, this);

            CityEngine.setupContainer (this);

            slots [7] = null;

            // Limit 1 is set to 3 while the slots are being cleared; after that, short 6 becomes 4
            // and limits 3, 2 and 4 become 5, 6 and 4.
            CityEngine.setLimit (1, 3, this);

            slots [10] = null;

            slots [9] = null;

            slots [11] = null;

            slots [13] = null;

            slots [16] = null;

            slots [12] = null;

            CityEngine.setShort (6, (short) 4, this);

            CityEngine.setLimit (3, 5, this);

            CityEngine.setLimit (2, 6, this);

            CityEngine.setLimit (4, 4, this);

            // The arrays in slots 10 and 16 are sized from limits 2 and 4, read back right after
            // being set, so those setLimit calls must stay ahead of these lines.
            PlaybackTrack [] items = new PlaybackTrack
                [CityEngine.getLimit (2, this)];

            slots [10] = items;

            items = new PlaybackTrack
                [CityEngine.getLimit (4, this)];

            slots [16] = items;

            // The remaining four arrays get fixed sizes of 3, 5, 5 and 2 regardless of the limits,
            // and slot 7 stays cleared.
            slots [9] = new PlaybackTrack [3];

            slots [11] = new PlaybackTrack [5];

            slots [12] = new PlaybackTrack [5];

            slots [13] = new PlaybackTrack [2];

            return;
        }
        case 150:
        {
            CityEngine2.init ((short) 150, 10, 7, 0, 2, 5, 0, -1, this);

            CityEngine2.setupScene (this);

            return;
        }
        case 151:
        {
            CityEngine2.init ((short) 151, 10, 11, 0, 2, 5, 0, -1, this);

            CityEngine2.setupView (this);

            return;
        }
        case 152:
        case 162:
        {
            // Types 152 and 162 build a kind-162 camera here; the source-taking overload builds a
            // larger kind-152 camera with its own canvas for type 152.
            CityEngine2.init ((short) 162, 7, 5, 0, 0, -1, 0, -1, this);

            CityEngine2.setupCamera (this);

            return;
        }
        case 154:
        {
            CityEngine2.init ((short) 154, 6, 0, -1, 1, 0, 0, -1, this);

            // flags is 3 and int 0 is 8. A kind-82 holder goes into slot 1, and a kind-106 sprite
            // in slot 4 links back to this object through its own slot 5.
            flags = 3;

            CityEngine2.setInt (0, 8, this);

            PlaybackTrack child = new PlaybackTrack (82);

            slots [1] = child;

            child = new PlaybackTrack (106);

            slots [4] = child;

            ((PlaybackTrack) slots [4]).slots [5] = this;

            return;
        }
        case 156:
        {
            CityEngine2.init ((short) 156, 7, 3, 0, 1, 4, 0, -1, this);

            CityEngine2.setupSprite (this);

            slots [6] = new int [1];

            return;
        }
        case 158:
        {
            CityEngine2.init ((short) 158, 2, 0, -1, 0, -1, 0, -1, this);

            slots [1] = null;

            PlaybackTrack child = new PlaybackTrack (92);

            slots [0] = child;

            // Stores itself as slot 2 of the shared CityEngine2.root object, so building another
            // kind-158 object replaces the previous one there. Slot 1 becomes one node made with
            // Node(0), and slot 0 holds a kind-92 child.
            CityEngine2.root.slots [2] = this;

            Node [] nodes = new Node [1];

            for (int i = 0; i < 1; i++)
                nodes [i] = new Node (0);

            slots [1] = nodes;

            return;
        }
        case 159:
        {
            CityEngine2.init ((short) 159, 23, 11, 0, 2, 5, 0, -1, this);

            CityEngine2.setupView (this);

            // The pending flag is cleared before refresh runs on the new view, so refresh sees it
            // false.
            CityEngine2.pending = false;

            CityEngine2.refresh (this);

            return;
        }
        case 160:
        {
            CityEngine2.init ((short) 160, 10, 9, 0, 4, 5, 0, -1, this);

            CityEngine2.setupScene (this);

            // Markers 2 and 3 start at -1, then short 8 is set to 1 and short 5 to 0.
            CityEngine2.setMarker (2, -1, this);

            CityEngine2.setMarker (3, -1, this);

            CityEngine.setShort (8, (short) 1, this);

            CityEngine.setShort (5, (short) 0, this);

            return;
        }
        case 163:
        {
            CityEngine2.init ((short) 163, 3, 0, -1, 0, -1, 0, -1, this);

            CityEngine.setupHeader (this);

            return;
        }
        case 164:
        {
            CityEngine2.init ((short) 164, 36, 5, 0, 3, 6, 0, -1, this);

            // After setupForm(42), slots 34, 16 and 15 get three-entry track arrays and slot 28 a
            // five-entry one, while slot 26 is cleared and left null. The kind-40 child is
            // attached, but the kind-131 editor in slot 27 is only stored.
            CityEngine2.setupForm (42, this);

            slots [34] = null;

            slots [16] = null;

            slots [15] = null;

            slots [28] = null;

            slots [26] = null;

            slots [34] = new PlaybackTrack [3];

            slots [16] = new PlaybackTrack [3];

            slots [15] = new PlaybackTrack [3];

            slots [28] = new PlaybackTrack [5];

            PlaybackTrack child = new PlaybackTrack (true, false, 40);

            slots [20] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [20], this);

            child = new PlaybackTrack (131);

            slots [27] = child;

            return;
        }
        case 166:
        {
            CityEngine2.init ((short) 166, 2, 0, -1, 0, -1, 0, -1, this);

            // Holds a kind-185 map child in slot 0, which in turn holds a kind-149 object; kinds
            // 26 and 75 each attach one of these holders.
            PlaybackTrack child = new PlaybackTrack (185);

            slots [0] = child;

            return;
        }
        case 169:
        {
            CityEngine2.init ((short) 169, 8, 0, -1, 5, 0, 0, -1, this);

            CityEngine2.setupList (this);

            return;
        }
        case 172:
        {
            CityEngine2.init ((short) 172, 4, 0, -1, 1, 0, 0, -1, this);

            CityEngine2.setupLabel (this);

            return;
        }
        case 173:
        {
            CityEngine2.init ((short) 173, 4, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 174:
        {
            CityEngine2.init ((short) 174, 1, 0, -1, 0, -1, 0, -1, this);

            // An empty text: setText receives a one-byte array but a length of 0.
            CityEngine2.setText (new byte [] {0}, 0, 0, this);

            return;
        }
        case 176:
        {
            CityEngine2.init ((short) 176, 5, 5, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            CityEngine.setShort (2, (short) -1, this);

            return;
        }
        case 178:
        {
            CityEngine2.init ((short) 178, 10, 1, 9, 6, 0, 0, -1, this);

            CityEngine2.setupDialog (this);

            return;
        }
        case 182:
        {
            CityEngine2.init ((short) 182, 4, 0, -1, 0, -1, 0, -1, this);

            // A bare type code builds the toggle switched off; use the boolean overload to choose
            // its state.
            CityEngine2.setupToggle (false, this);

            return;
        }
        case 183:
        {
            CityEngine2.init ((short) 183, 0, 0, -1, 0, -1, 0, -1, this);

            return;
        }
        case 185:
        {
            CityEngine2.init ((short) 185, 9, 8, 0, 4, 6, 0, -1, this);

            CityEngine2.setupMap (this);

            // After setupMap, slot 5 holds a kind-149 child, the bounds are set from 75, 0 and -1,
            // and short 5 is reset to 0.
            PlaybackTrack child = new PlaybackTrack (149);

            slots [5] = child;

            CityEngine2.setBounds (75, 0, -1, this);

            CityEngine.setShort (5, (short) 0, this);

            return;
        }
        case 188:
        {
            CityEngine2.init ((short) 188, 1, 0, -1, 0, -1, 0, -1, this);

            level = 255;

            return;
        }
        case 189:
        {
            CityEngine2.init ((short) 189, 4, 2, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            slots [3] = new short [3];

            return;
        }
        case 191:
        {
            CityEngine2.init ((short) 191, 2, 0, -1, 3, 0, 0, -1, this);

            slots [1] = null;

            state = 1;

            CityEngine2.setInt (1, 0, this);

            return;
        }
        case 194:
        {
            CityEngine2.init ((short) 194, 16, 5, 0, 2, 6, 0, -1, this);

            // After setupForm(38), a kind-40 child with both flags false is stored in slot 14 and
            // attached.
            CityEngine2.setupForm (38, this);

            PlaybackTrack header = new PlaybackTrack (false, false, 40);

            slots [14] = header;

            CityEngine.addChild
                ((PlaybackTrack) slots [14], this);

            return;
        }
        case 195:
        {
            CityEngine2.init ((short) 195, 3, 0, -1, 1, 0, 0, -1, this);

            CityEngine2.setInt (0, 3, this);

            PlaybackTrack child = new PlaybackTrack (129);

            slots [1] = child;

            child = new PlaybackTrack (129);

            slots [2] = child;

            return;
        }
        case 196:
        {
            CityEngine2.init ((short) 196, 2, 0, -1, 0, -1, 0, -1, this);

            CityEngine.setupSound (true, this);

            return;
        }
        case 198:
        {
            CityEngine2.init ((short) 198, 2, 0, -1, 20, 0, 0, -1, this);

            CityEngine.setupCanvas (this);

            return;
        }
        case 200:
        {
            CityEngine2.init ((short) 200, 8, 0, -1, 6, 0, 0, -1, this);

            slots [7] = null;

            level = 0;

            state = 1;

            // Ints 1 to 5 all start at -1 before any child exists.
            CityEngine2.setInt (4, -1, this);

            CityEngine2.setInt (5, -1, this);

            CityEngine2.setInt (1, -1, this);

            CityEngine2.setInt (2, -1, this);

            CityEngine2.setInt (3, -1, this);

            PlaybackTrack child = new PlaybackTrack (82);

            slots [1] = child;

            // The kind-24 canvas in slot 6 must exist before the kind-128 and kind-186 objects,
            // because both take it from slot 6 as their source; the kind-152 camera follows the
            // same pattern with a kind-198 canvas.
            child = new PlaybackTrack (24);

            slots [6] = child;

            child = new PlaybackTrack (((PlaybackTrack) slots [6]), 128);

            slots [5] = child;

            child = new PlaybackTrack (((PlaybackTrack) slots [6]), 186);

            slots [3] = child;

            slots [7] = new int [3];

            child = new PlaybackTrack (106);

            slots [4] = child;

            ((PlaybackTrack) slots [4]).slots [5] = this;

            return;
        }
        case 202:
        {
            CityEngine2.init ((short) 202, 2, 0, -1, 3, 0, 0, -1, this);

            // Int 1 starts at 65536 and int 0 at 0, and slot 1 gets an empty vector that grows by
            // 32.
            CityEngine2.setInt (1, 65536, this);

            CityEngine2.setInt (0, 0, this);

            Vector items = new Vector (0, 32);

            slots [1] = items;

            return;
        }
        case 203:
        {
            CityEngine2.init ((short) 203, 8, 0, -1, 6, 0, 0, -1, this);

            CityEngine.setupScroller (this);

            return;
        }
        case 204:
        {
            CityEngine2.init ((short) 204, 21, 5, 0, 4, 6, 0, -1, this);

            CityEngine2.setupGrid (50, this);

            return;
        }
        case 206:
        {
            CityEngine2.init ((short) 206, 2, 0, -1, 2, 0, 0, -1, this);

            slots [1] = null;

            slots [1] = new PlaybackTrack [240];

            return;
        }
        case 207:
        {
            CityEngine2.init ((short) 207, 0, 0, -1, 0, -1, 0, -1, this);

            flags = 1;

            return;
        }
        case 208:
        {
            CityEngine2.init ((short) 208, 1, 0, -1, 2, 0, 0, -1, this);

            flags = 0;

            CityEngine2.setInt (0, 3, this);

            return;
        }
        case 209:
        {
            CityEngine2.init ((short) 209, 3, 0, -1, 4, 0, 0, -1, this);

            slots [2] = null;

            CityEngine2.setInt (0, 0, this);

            // Int 0 is 0, the kind-106 child links back through its slot 5, and slot 2 gets twelve
            // ints.
            PlaybackTrack child = new PlaybackTrack (106);

            slots [1] = child;

            ((PlaybackTrack) slots [1]).slots [5] = this;

            slots [2] = new int [12];

            return;
        }
        case 210:
        {
            CityEngine2.init ((short) 210, 9, 0, -1, 9, 0, 0, -1, this);

            CityEngine.setupWindow (this);

            return;
        }
        default:
        {
            // Any type code without its own case ends here as a kind-108 object with int 0 set to
            // -1; nothing signals that the code was unknown.
            CityEngine2.init ((short) 108, 2, 0, -1, 1, 0, 0, -1, this);

            CityEngine2.setInt (0, -1, this);

            return;
        }
        }
    }

    /**
     * The int value feeds the chosen setup. It is passed to setupTimer, setupLayout, setupForm,
     * setupGrid or setLimit, stored as int 6, used as a capacity, or formatted as text; any
     * unlisted type builds a kind-89 grid from the value.
     */
    public PlaybackTrack (int value, int type)
    {
        switch (type)
        {
        case 50:
        case 36:
        {
            CityEngine2.init ((short) 50, 7, 0, -1, 6, 0, 0, -1, this);

            CityEngine2.setupTimer (value, this);

            return;
        }
        case 76:
        {
            CityEngine2.init ((short) 76, 16, 0, -1, 7, 0, 0, -1, this);

            CityEngine.setupWindow (this);

            // Stores the value as int 6 before creating children. The kind-53 child in slot 15 is
            // only stored, while the header, the placed frame at -109, 11 sized 9 by 4, and the
            // toggle are attached.
            CityEngine2.setInt (6, value, this);

            PlaybackTrack child = new PlaybackTrack (53);

            slots [15] = child;

            mode = 2;

            child = new PlaybackTrack (true, true, 40);

            slots [12] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            child = new PlaybackTrack (this, -109, 11, 9, 4, 68);

            slots [13] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [13], this);

            child = new PlaybackTrack (182);

            slots [9] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [9], this);

            return;
        }
        case 75:
        case 38:
        {
            CityEngine2.init ((short) 38, 14, 5, 0, 2, 6, 0, -1, this);

            CityEngine2.setupLayout (value, this);

            return;
        }
        case 25:
        case 147:
        {
            CityEngine2.init ((short) 25, 8, 5, 0, 2, 6, 0, -1, this);

            CityEngine.setupContainer (this);

            slots [7] = null;

            CityEngine.setLimit (1, value, this);

            return;
        }
        case 58:
        {
            CityEngine2.init ((short) 58, 2, 0, -1, 0, -1, 0, -1, this);

            slots [1] = null;

            slots [0] = null;

            state = 0;

            // Both arrays take the value as their length, so one index addresses a track and its
            // byte; zero gives empty arrays, and a negative value throws
            // NegativeArraySizeException.
            slots [1] = new PlaybackTrack [value];

            slots [0] = new byte [value];

            return;
        }
        case 164:
        case 168:
        case 148:
        case 194:
        {
            CityEngine2.init ((short) 168, 12, 5, 0, 2, 6, 0, -1, this);

            CityEngine2.setupForm (value, this);

            return;
        }
        case 174:
        {
            CityEngine2.init ((short) 174, 1, 0, -1, 0, -1, 0, -1, this);

            byte [] buffer = new byte [16];

            // formatNumber fills the 16-byte buffer and returns where the text starts, and the
            // text runs to the end of the buffer, so its length is 16 - start; a start of 12, for
            // example, gives four bytes.
            int start = CityEngine2.formatNumber (buffer, value);

            CityEngine2.setText (buffer, start, 16 - start, this);

            return;
        }
        case 130:
        {
            CityEngine2.init ((short) 130, 15, 5, 0, 3, 6, 0, -1, this);

            CityEngine2.setupForm (44, this);

            // After the form setup with 44, limit 2 takes the value and a kind-40 child with both
            // flags false is attached from slot 12.
            CityEngine.setLimit (2, value, this);

            PlaybackTrack header = new PlaybackTrack (false, false, 40);

            slots [12] = header;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            return;
        }
        default:
        {
            CityEngine2.init ((short) 89, 20, 5, 0, 4, 6, 0, -1, this);

            CityEngine2.setupGrid (value, this);

            return;
        }
        }
    }

    /**
     * Acts only on the endOfMedia and stopped events, and only when the player is back in the
     * prefetched state. It then searches two groups of one candidate each: the voice track of the
     * mixer's first node, and entry 0 of this object's slot-1 track array. The first candidate
     * whose slot 2 holds this same player goes to finishTrack; every return path releases the lock
     * taken before the state check.
     */
    public final void playerUpdate (Player player, String event, Object eventData)
    {
        PlaybackTrack [] tracks = (PlaybackTrack []) slots [1];

        if (event == "endOfMedia"
            || event == "stopped")
        {
            // Each entry is the number of candidates in one group, and the group count is the
            // array length. Raising a count means the mixer's node array and the slot-1 array must
            // hold at least that many entries.
            int [] counts = new int [2];

            counts [0] = 1;

            counts [1] = 1;

            int groups = counts.length;

            CityEngine2.lock ();

            // 300 is Player.PREFETCHED
            if (player.getState () == 300)
            {
                for (int group = 0; group < groups; group++)
                {
                    for (int i = 0; i < counts [group]; i++)
                    {
                        PlaybackTrack track;

                        // Group 0 reads the mixer's node array afresh on every pass, while group 1
                        // uses the slot-1 array read at the top of the method, so slot 1 must hold
                        // a track array whenever group 1 is reached.
                        if (group == 0)
                            track = ((Node []) CityEngine.getMixer ().slots [1])
                                [i].voice.track;
                        else
                            track = tracks [i];

                        // Matches by identity with the Player that the track keeps in slot 2,
                        // which must be null or a Player; a null candidate is skipped, so an empty
                        // voice or array entry never matches.
                        if (track != null
                            && (Player) track.slots [2] == player)
                        {
                            CityEngine.finishTrack (track);

                            CityEngine.unlock ();

                            return;
                        }
                    }
                }
            }

            CityEngine.unlock ();
        }
    }

    public PlaybackTrack (boolean enabled, int type)
    {
        switch (type)
        {
        case 144:
        {
            CityEngine2.init ((short) 144, 2, 0, -1, 0, -1, 0, -1, this);

            // The kind-10 and kind-88 children are made only when enabled is true; otherwise slots
            // 0 and 1 are not set here.
            if (enabled)
            {
                PlaybackTrack child = new PlaybackTrack (10);

                slots [0] = child;

                child = new PlaybackTrack (88);

                slots [1] = child;
            }

            return;
        }
        case 182:
        {
            CityEngine2.init ((short) 182, 4, 0, -1, 0, -1, 0, -1, this);

            CityEngine2.setupToggle (enabled, this);

            return;
        }
        case 196:
        {
            CityEngine2.init ((short) 196, 2, 0, -1, 0, -1, 0, -1, this);

            CityEngine.setupSound (enabled, this);

            return;
        }
        case 131:
        {
            CityEngine2.init ((short) 131, 8, 9, 0, 4, 6, 0, -1, this);

            CityEngine2.setupEditor (enabled, this);

            return;
        }
        case 55:
        {
            CityEngine2.init ((short) 55, 15, 2, 9, 6, 0, 0, -1, this);

            CityEngine.setupSettings (this);

            PlaybackTrack child = new PlaybackTrack (true, true, 40);

            slots [13] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [13], this);

            child = new PlaybackTrack (this, 0, -96, 9, 1, 68);

            slots [14] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [14], this);

            // Short 1 records the flag as 1 or 0 after the header and frame are attached and
            // before the toggle, label and footer.
            CityEngine.setShort (1, (short) (enabled ? 1 : 0), this);

            child = new PlaybackTrack (182);

            slots [11] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [11], this);

            child = new PlaybackTrack (101);

            slots [10] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            child = new PlaybackTrack (125);

            slots [12] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            return;
        }
        default:
        {
            // Any other type gives a kind-17 options screen with level 1 or 0 from the flag. The
            // header and a kind-68 frame at 0, 0 sized 2 by 2 are both created before either is
            // attached.
            CityEngine2.init ((short) 17, 16, 3, 9, 6, 0, 0, -1, this);

            CityEngine2.setupOptions (this);

            level = (short) (enabled ? 1 : 0);

            PlaybackTrack child = new PlaybackTrack (false, true, 40);

            slots [13] = child;

            child = new PlaybackTrack (this, 0, 0, 2, 2, 68);

            slots [15] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [13], this);

            CityEngine.addChild
                ((PlaybackTrack) slots [15], this);

            child = new PlaybackTrack (182);

            slots [11] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [11], this);

            child = new PlaybackTrack (101);

            slots [10] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [10], this);

            child = new PlaybackTrack (125);

            slots [12] = child;

            CityEngine.addChild
                ((PlaybackTrack) slots [12], this);

            return;
        }
        }
    }

    public PlaybackTrack (boolean firstFlag, boolean secondFlag, int type)
    {
        switch (type)
        {
        // The default label coming first has no effect: the switch still takes case 40 when type
        // is 40, and every other type builds a kind-148 form whose shorts 5 and 6 hold the two
        // flags and whose slot 12 gets seven empty entries.
        default:
        {
            CityEngine2.init ((short) 148, 13, 7, 0, 2, 6, 0, -1, this);

            CityEngine2.setupForm (38, this);

            slots [12] = null;

            CityEngine.setShort (5, (short) (firstFlag ? 1 : 0), this);

            CityEngine.setShort (6, (short) (secondFlag ? 1 : 0), this);

            slots [12] = new PlaybackTrack [7];

            return;
        }
        case 40:
        {
            CityEngine2.init ((short) 40, 10, 0, -1, 2, 0, 0, -1, this);

            slots [8] = null;

            // Type 40 stores the first flag as flags and the second as state, and sets int 1 to 0.
            flags = (short) (firstFlag ? 1 : 0);

            state = (short) (secondFlag ? 1 : 0);

            CityEngine2.setInt (1, 0, this);

            return;
        }
        }
    }

    public PlaybackTrack (byte [] text)
    {
        CityEngine2.init ((short) 174, 1, 0, -1, 0, -1, 0, -1, this);

        // The text starts at index 0 and its length is whatever textLength reports for the array,
        // not the array's full length.
        CityEngine2.setText (text, 0, CityEngine2.textLength (text), this);
    }

    /**
     * Type 174 formats the byte as text, type 42 stores it as state, and any other type builds a
     * kind-157 object with the byte in flags and state 6.
     */
    public PlaybackTrack (byte value, int type)
    {
        switch (type)
        {
        case 174:
        {
            CityEngine2.init ((short) 174, 1, 0, -1, 0, -1, 0, -1, this);

            byte [] buffer = new byte [16];

            int start = CityEngine2.formatNumber (buffer, value);

            CityEngine2.setText (buffer, start, 16 - start, this);

            return;
        }
        case 42:
        {
            CityEngine2.init ((short) 42, 0, 0, -1, 0, -1, 0, -1, this);

            state = value;

            return;
        }
        default:
        {
            CityEngine2.init ((short) 157, 1, 0, -1, 6, 0, 0, -1, this);

            flags = value;

            state = 6;

            return;
        }
        }
    }

    public PlaybackTrack (byte newMode, int start, int end)
    {
        CityEngine2.init ((short) 111, 2, 0, -1, 0, -1, 0, -1, this);

        CityEngine2.setPair (start, end, this);

        // mode takes the byte with its sign and is set after setPair.
        mode = newMode;
    }

    public PlaybackTrack (int [] values, int type)
    {
        // Type 187 and all other types both hand the array to setValues, differing only in kind
        // code and in the second init number, 3 against 2.
        switch (type)
        {
        case 187:
        {
            CityEngine2.init ((short) 187, 3, 3, 0, 0, -1, 0, -1, this);

            CityEngine2.setValues (values, this);

            return;
        }
        default:
        {
            CityEngine2.init ((short) 59, 2, 3, 0, 0, -1, 0, -1, this);

            CityEngine2.setValues (values, this);

            return;
        }
        }
    }

    public PlaybackTrack (short value)
    {
        CityEngine2.init ((short) 174, 1, 0, -1, 0, -1, 0, -1, this);

        byte [] buffer = new byte [16];

        // Uses the same right-aligned 16-byte formatting as the int and byte text constructors.
        int start = CityEngine2.formatNumber (buffer, value);

        CityEngine2.setText (buffer, start, 16 - start, this);
    }

    public PlaybackTrack (int offset, PlaybackTrack owner, boolean enabled)
    {
        CityEngine2.init ((short) 35, 10, 0, -1, 3, 0, 0, -1, this);

        slots [2] = null;

        slots [1] = null;

        // Int 0 is 9 plus the offset, so an offset of 3 gives 12; ints 1 and 2 start at -1, flags
        // mirrors enabled and state is 1.
        CityEngine2.setInt (0, 9 + offset, this);

        slots [4] = owner;

        CityEngine2.setInt (1, -1, this);

        CityEngine2.setInt (2, -1, this);

        flags = (short) (enabled ? 1 : 0);

        state = 1;

        // Two parallel 6816-entry arrays follow: every byte is set to 102 and every boolean to
        // false.
        slots [2] = new byte [6816];

        slots [1] = new boolean [6816];

        for (int i = 0; i < 6816; i++)
            ((byte []) slots [2])
                [i] = 102;

        for (int i = 0; i < ((boolean []) slots [1])
                 .length; i++)
            ((boolean []) slots [1]) [i] = false;

        // The kind-93 child keeps this object in its slot 1 and starts with ints 23, 13 and 500,
        // flags 0 and state 5; slots 6 and 7 then get two kind-49 pairs with both ends at -1.
        PlaybackTrack child = new PlaybackTrack (this, 93);

        slots [5] = child;

        child = new PlaybackTrack (-1, -1, 49);

        slots [6] = child;

        child = new PlaybackTrack (-1, -1, 49);

        slots [7] = child;
    }

    /**
     * Kind-132 sprite that stores the first track in slot 6, the second in slot 5 and the button
     * in slot 4.
     */
    public PlaybackTrack (PlaybackTrack first, PlaybackTrack second, Button button)
    {
        CityEngine2.init ((short) 132, 9, 2, 0, 1, 3, 0, -1, this);

        CityEngine2.setupSprite (this);

        slots [7] = (int [] [])
            null;

        slots [8] = (int [] [])
            null;

        slots [6] = first;

        slots [5] = second;

        slots [4] = button;

        slots [7] = new int [5] [5];

        slots [8] = new int [5] [5];

        // Fills two 5-by-5 tables: slot 7 gets 4*col - 8*row and slot 8 gets -2*row - 8*col. Row
        // 2, column 3 gives -4 in slot 7 and -28 in slot 8, and row 0, column 0 gives 0 in both.
        for (int row = 0; row < 5; row++)
            for (int col = 0; col < 5; col++)
            {
                ((int [] [])
                 slots [7]) [row] [col] =
                    -row * 8 - -col * 4;

                ((int [] [])
                 slots [8]) [row] [col] =
                    -row * 2 + -col * 8;
            }
    }

    /**
     * Placed child at x, y with the given size: type 119 gets a kind-119 object, and any other
     * type a kind-68 one; every caller here passes 68 or 119.
     */
    public PlaybackTrack (PlaybackTrack parent, int x, int y, int width, int height,
                          int type)
    {
        switch (type)
        {
        case 119:
        {
            CityEngine2.init ((short) 119, 9, 0, -1, 4, 1, 0, -1, this);

            CityEngine.place (parent, x, y, width, height, this);

            return;
        }
        default:
        {
            CityEngine2.init ((short) 68, 8, 0, -1, 4, 1, 0, -1, this);

            CityEngine.place (parent, x, y, width, height, this);

            return;
        }
        }
    }

    /**
     * Used only by the map-taking button constructor below, with types 199, 97, 87 and 64. Each of
     * these gets its own kind and init numbers, any other type falls to kind 155, and bindMap then
     * ties the source sprite to the map.
     */
    private PlaybackTrack (PlaybackTrack source, ByteMap map, int type)
    {
        switch (type)
        {
        case 64:
        {
            CityEngine2.init ((short) 64, 5, 13, 0, 0, -1, 0, -1, this);

            CityEngine.bindMap (source, map, this);

            return;
        }
        case 87:
        {
            CityEngine2.init ((short) 87, 5, 12, 0, 0, -1, 0, -1, this);

            CityEngine.bindMap (source, map, this);

            return;
        }
        case 97:
        {
            CityEngine2.init ((short) 97, 5, 5, 0, 0, -1, 0, -1, this);

            CityEngine.bindMap (source, map, this);

            return;
        }
        case 199:
        {
            CityEngine2.init ((short) 199, 8, 6, 0, 0, -1, 0, -1, this);

            CityEngine.bindMap (source, map, this);

            return;
        }
        default:
        {
            CityEngine2.init ((short) 155, 5, 3, 0, 0, -1, 0, -1, this);

            CityEngine.bindMap (source, map, this);

            return;
        }
        }
    }

    public PlaybackTrack (PlaybackTrack parent, boolean enabled, int type)
    {
        switch (type)
        {
        case 1:
        {
            CityEngine2.init ((short) 1, 8, 0, -1, 6, 0, 0, -1, this);

            // Keeps the parent in slot 5 and sets int 1 to 8000, int 5 to 16, mode to 9 and flags
            // to 1. The six children below are built only when enabled is true, so a disabled
            // object leaves slots 1, 2, 3, 4, 6 and 7 unset here.
            slots [5] = parent;

            CityEngine2.setInt (1, 8000, this);

            mode = 9;

            flags = 1;

            CityEngine2.setInt (5, 16, this);

            if (enabled)
            {
                PlaybackTrack child = new PlaybackTrack (103);

                slots [1] = child;

                child = new PlaybackTrack (208);

                slots [6] = child;

                child = new PlaybackTrack (206);

                slots [7] = child;

                child = new PlaybackTrack (100);

                slots [4] = child;

                // Slot 2 is a kind-144 object built with its own flag set to true, which gives it
                // a kind-10 child and a kind-88 child holding 500 slot entries.
                child = new PlaybackTrack (true, 144);

                slots [2] = child;

                child = new PlaybackTrack (196);

                slots [3] = child;
            }

            return;
        }
        default:
        {
            CityEngine2.init ((short) 123, 4, 1, 3, 2, 0, 0, -1, this);

            CityEngine.inherit (parent, this);

            ((short []) slots [3]) [0] = 0;

            // level is 0 when enabled and 1 when not; only level 0 runs the tile query below, so a
            // disabled object's mode is not changed here.
            level = (short) (enabled ? 0 : 1);

            PlaybackTrack session = CityEngine2.getSession (CityEngine.getGame ());

            PlaybackTrack location = CityEngine2.resolve
                (CityEngine2.getLocation (session));

            new PlaybackTrack
                (new PlaybackTrack (202), 211);

            if ((byte) level == 0)
            {
                PlaybackTrack target = CityEngine2.getTarget (location);

                PlaybackTrack tileset = CityEngine.getTileset
                    (CityEngine.getLayer (CityEngine.getMap (session)));

                short tileId = CityEngine2.getTileId (target);

                int column = CityEngine2.getColumn (target);

                int row = CityEngine2.getRow (target);

                PlaybackTrack query = new PlaybackTrack (136);

                // The query writes into a fresh kind-136 object. mode becomes 1 when isValid
                // rejects the result and 0 when it accepts it, so a target tile that passes the
                // query gives mode 0.
                CityEngine.queryTile (query, (byte) 4, true, tileId, column, row, tileset);

                mode = (short) (!CityEngine2.isValid (query) ? 1 : 0);
            }

            return;
        }
        }
    }

    public PlaybackTrack (PlaybackTrack parent, byte value, int type)
    {
        switch (type)
        {
        case 192:
        {
            CityEngine2.init ((short) 192, 3, 0, -1, 4, 0, 0, -1, this);

            CityEngine.inherit (parent, this);

            // mode ends as 6; the 15 is in place only while the setInt call between the two writes
            // runs.
            mode = 15;

            CityEngine2.setInt (2, -1, this);

            mode = 6;

            // The byte selects the values: 0 gives int 3 = 2000 and int 2 = 2, 1 gives 5000 and 3,
            // and 2 gives 5000 and 4. Any other value leaves int 2 at -1 and int 3 unset here.
            switch (value)
            {
            default:
                break;
            case 0:
                CityEngine2.setInt (3, 2000, this);

                CityEngine2.setInt (2, 2, this);

                break;
            case 1:
            case 2:
                CityEngine2.setInt (3, 5000, this);

                CityEngine2.setInt (2, value == 1 ? 3 : 4, this);

                break;
            }

            return;
        }
        default:
        {
            CityEngine2.init ((short) 167, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (parent, this);

            // Any type other than 192 gives a kind-167 object inheriting from the parent, with the
            // byte as its mode.
            mode = value;

            return;
        }
        }
    }

    public PlaybackTrack (PlaybackTrack parent, ByteMap map, boolean first,
                          boolean second, int type)
    {
        // Builds a kind-153 set of four sprite buttons for a map. Slot 1 keeps the parent, flags
        // and state mirror the two booleans, slot 2 holds the four kind-176 sprites and slot 0
        // their four map bindings; the type argument selects nothing.
        CityEngine2.init ((short) 153, 3, 0, -1, 0, -1, 0, -1, this);

        slots [2] = null;

        slots [0] = null;

        slots [1] = parent;

        flags = (short) (first ? 1 : 0);

        state = (short) (second ? 1 : 0);

        slots [2] = new PlaybackTrack [4];

        slots [0] = new PlaybackTrack [4];

        PlaybackTrack [] sprites = (PlaybackTrack []) slots [2];

        PlaybackTrack [] bindings = (PlaybackTrack []) slots [0];

        PlaybackTrack firstSprite = new PlaybackTrack (176);

        // Only the first two sprites get an explicit enabled setting from the flags; the third and
        // fourth keep the setting their construction gave them.
        CityEngine2.setEnabled (first, firstSprite);

        sprites [0] = firstSprite;

        PlaybackTrack secondSprite = new PlaybackTrack (176);

        CityEngine2.setEnabled (second, secondSprite);

        sprites [1] = secondSprite;

        PlaybackTrack thirdSprite = new PlaybackTrack (176);

        sprites [2] = thirdSprite;

        PlaybackTrack fourthSprite = new PlaybackTrack (176);

        sprites [3] = fourthSprite;

        // setupButtons runs after the sprites exist but before any binding does, so at that point
        // slot 2 is filled and slot 0 still holds four null entries.
        CityEngine.setupButtons (this);

        // Binding types pair with sprites in a fixed order: sprite 0 with 199, sprite 1 with 97,
        // sprite 2 with 87 and sprite 3 with 64.
        bindings [0] = new PlaybackTrack (firstSprite, map, 199);

        bindings [1] = new PlaybackTrack (secondSprite, map, 97);

        bindings [2] = new PlaybackTrack (thirdSprite, map, 87);

        bindings [3] = new PlaybackTrack (fourthSprite, map, 64);

        // For each index, the binding is refreshed before its sprite gets the parent as owner and
        // is laid out again.
        for (int i = 0; i < 4; i++)
        {
            CityEngine2.refresh (bindings [i]);

            PlaybackTrack sprite = sprites [i];

            CityEngine2.setOwner (parent, sprite);

            CityEngine2.updateLayout (sprite);
        }
    }

    public PlaybackTrack (PlaybackTrack source, int type)
    {
        switch (type)
        {
        case 37:
        {
            CityEngine2.init ((short) 37, 24, 5, 0, 4, 6, 0, -1, this);

            CityEngine2.setupGrid (52, this);

            // Slot 22 keeps the source, slot 21 gets eight empty map entries and slot 20 one.
            slots [21] = null;

            slots [20] = null;

            slots [22] = source;

            slots [21] = new ByteMap [8];

            slots [20] = new ByteMap [1];

            PlaybackTrack game = CityEngine.getGame ();

            PlaybackTrack map = CityEngine.getMap
                (CityEngine2.getSession (game));

            PlaybackTrack mapInfo = (PlaybackTrack) map.slots [4];

            PlaybackTrack mapState = CityEngine.getMapState (game);

            int index = -1;

            // An index already stored in the map state's int 1 is used as is. Only when it is -1
            // is a new index chosen from the source's state and saved back, so later grids reuse
            // it.
            if (CityEngine2.getInt (1, mapState) != -1)
                index = CityEngine2.getInt (1, mapState);
            else
            {
                // State 0 gives 1, 2 gives 2 and 1 gives 3. State 5 gives 23 if the map has any
                // units and 24 if not, state 3 gives 21 plus twice the map info's mode, and state
                // 4 gives 22 plus twice its variant; state 3 with mode 2, for example, gives 25.
                // Any other state leaves -1, which is stored and so does not prevent a later
                // recompute.
                switch ((byte) source.state)
                {
                case 0:
                    index = 1;

                    break;
                case 2:
                    index = 2;

                    break;
                case 1:
                    index = 3;

                    break;
                case 5:
                    index = CityEngine.count
                        (CityEngine.getUnits (map)) > 0 ? 23 : 24;

                    break;
                case 3:
                    index =
                        21 + (((byte) mapInfo.mode) * 2) + 0;

                    break;
                case 4:
                    index =
                        21 + (CityEngine2.getVariant (mapInfo) * 2) + 1;

                    break;
                }

                CityEngine2.setInt (1, index, mapState);
            }

            // The chosen index becomes limit 2 of this grid.
            CityEngine.setLimit (2, index, this);

            return;
        }
        case 3:
        {
            // Types 3, 9, 68, 119 and 21 keep the source in slot 0, while type 57 keeps it in slot
            // 1.
            CityEngine2.init ((short) 3, 7, 0, -1, 0, -1, 0, -1, this);

            slots [0] = source;

            return;
        }
        case 9:
        case 68:
        case 119:
        {
            CityEngine2.init ((short) 9, 1, 0, -1, 0, -1, 0, -1, this);

            slots [0] = source;

            return;
        }
        case 21:
        {
            CityEngine2.init ((short) 21, 1, 0, -1, 0, -1, 0, -1, this);

            slots [0] = source;

            state = 1;

            return;
        }
        case 30:
        {
            CityEngine2.init ((short) 30, 5, 0, -1, 2, 2, 0, -1, this);

            // Link kinds 30, 179 and 201 built from only a source pass id -1 and position 0, 0 to
            // setupLink; the five-argument overload at the end passes real values for the same
            // kinds.
            CityEngine.setupLink (source, (short) -1, 0, 0, this);

            return;
        }
        case 179:
        {
            CityEngine2.init ((short) 179, 5, 0, -1, 3, 2, 0, -1, this);

            CityEngine.setupLink (source, (short) -1, 0, 0, this);

            return;
        }
        case 201:
        {
            CityEngine2.init ((short) 201, 7, 1, 5, 3, 2, 0, -1, this);

            CityEngine.setupLink (source, (short) -1, 0, 0, this);

            return;
        }
        case 211:
        {
            // Same as the three-argument source overload called with value -1.
            CityEngine2.init ((short) 211, 4, 0, -1, 2, 0, 0, -1, this);

            CityEngine.setSource (source, -1, this);

            return;
        }
        case 57:
        {
            CityEngine2.init ((short) 57, 3, 0, -1, 0, -1, 0, -1, this);

            slots [1] = source;

            return;
        }
        case 107:
        {
            CityEngine2.init ((short) 107, 3, 0, -1, 0, -1, 0, -1, this);

            slots [2] = null;

            // The kind-174 branch copies the source's slot-0 bytes, so the source must hold a byte
            // array there; the copy goes to slot 1 before CityEngine.load runs on this object.
            PlaybackTrack text = new PlaybackTrack (source, 174);

            slots [1] = text;

            CityEngine.load (this);

            return;
        }
        case 174:
        {
            CityEngine2.init ((short) 174, 1, 0, -1, 0, -1, 0, -1, this);

            // The source's slot 0 must be a byte array; the length comes from textLength, so only
            // that many leading bytes are copied.
            CityEngine2.setText
                (((byte []) source.slots [0]), 0, CityEngine2.textLength
                 (((byte []) source.slots [0])), this);

            return;
        }
        case 0:
        {
            CityEngine2.init ((short) 0, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 170:
        {
            CityEngine2.init ((short) 170, 2, 0, -1, 3, 0, 0, -1, this);

            // Ints 0, 1 and 2 start at -1. This object keeps the source in slot 1 and the source
            // keeps this object in its slot 5, so the source needs at least six slots.
            CityEngine2.setInt (0, -1, this);

            CityEngine2.setInt (2, -1, this);

            CityEngine2.setInt (1, -1, this);

            slots [1] = source;

            source.slots [5] = this;

            return;
        }
        // Types 121, 123, 167, 192 and 193 all become kind-193 inherited objects here; the
        // specific builders for 121, 123, 167 and 192 are the parent-taking overloads.
        case 121:
        case 123:
        case 167:
        case 192:
        case 193:
        {
            CityEngine2.init ((short) 193, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 197:
        {
            CityEngine2.init ((short) 197, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 77:
        {
            CityEngine2.init ((short) 77, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 91:
        {
            CityEngine2.init ((short) 91, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 93:
        {
            CityEngine2.init ((short) 93, 3, 0, -1, 3, 0, 0, -1, this);

            slots [1] = source;

            CityEngine2.setInt (0, 23, this);

            CityEngine2.setInt (1, 13, this);

            flags = 0;

            state = 5;

            CityEngine2.setInt (2, 500, this);

            return;
        }
        case 128:
        {
            CityEngine2.init ((short) 128, 10, 1, 0, 1, 3, 0, -1, this);

            CityEngine2.setupSprite (this);

            slots [4] = null;

            slots [5] = source;

            ((int []) slots [3]) [0] = 910;

            CityEngine2.setEnabled (false, this);

            slots [4] = new Button [4];

            return;
        }
        case 133:
        {
            CityEngine2.init ((short) 133, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 56:
        {
            CityEngine2.init ((short) 56, 3, 0, -1, 2, 0, 0, -1, this);

            CityEngine.inherit (source, this);

            return;
        }
        case 152:
        {
            CityEngine2.init ((short) 152, 19, 9, 0, 0, -1, 0, -1, this);

            CityEngine2.setupCamera (this);

            // Shorts 7 and 5 are set to 1 and slot 18 gets four shorts. The kind-198 canvas goes
            // into slot 7 first, because the kind-128 and kind-186 objects in slots 10 and 8 both
            // take it as their source.
            CityEngine.setShort (7, (short) 1, this);

            CityEngine.setShort (5, (short) 1, this);

            slots [18] = new short [4];

            PlaybackTrack child = new PlaybackTrack (198);

            slots [7] = child;

            child = new PlaybackTrack (((PlaybackTrack) slots [7]), 128);

            slots [10] = child;

            child = new PlaybackTrack (((PlaybackTrack) slots [7]), 186);

            slots [8] = child;

            return;
        }
        case 63:
        {
            CityEngine2.init ((short) 63, 4, 0, -1, 5, 0, 0, -1, this);

            slots [1] = new byte [4];

            PlaybackTrack text = new PlaybackTrack (174);

            slots [2] = text;

            // The text is read back from slot 2 right after being stored, so the local and slot 2
            // refer to the same object.
            text = (PlaybackTrack) slots [2];

            // Builds the path by appending a one-character piece to the source name and then
            // putting another one-character piece in front; copyText writes the result into the
            // slot-2 text.
            PlaybackTrack path = CityEngine2.concat
                (source, CityEngine2.fromChar ((byte) 47));

            path = CityEngine2.concat
                (CityEngine2.fromChar ((byte) 46), path);

            CityEngine2.copyText (path, text);

            CityEngine2.setCursor (0, this);

            // Everything below runs only if open succeeds; on failure the constructor returns
            // after setting the cursor to 0.
            if (CityEngine.open (this))
            {
                // Int 4 is set to 4096 before the two reads, and int 2 is advanced by 8 after
                // them.
                CityEngine2.setInt (1, 4096, this);

                CityEngine2.setInt (4, CityEngine2.getInt (1, this), this);

                int first = CityEngine.readInt (this);

                int second = CityEngine.readInt (this);

                CityEngine2.setInt (2, CityEngine2.getInt (2, this) + 8, this);

                // first is replaced by second when it is 0 or larger than second. First 0 and
                // second 100 gives 100, first 200 and second 100 gives 100, and first 50 and
                // second 100 keeps 50. The result goes into ints 4 and 3, second goes into int 1,
                // and then select(0) runs.
                first = first == 0 || second < first ? second : first;

                CityEngine2.setInt (4, first, this);

                CityEngine2.setInt (1, second, this);

                CityEngine2.setInt (3, first, this);

                CityEngine2.select (0, this);
            }

            return;
        }
        case 66:
        {
            CityEngine2.init ((short) 66, 23, 5, 0, 4, 6, 0, -1, this);

            CityEngine2.setupGrid (49, this);

            // The grid is set up with 49 before the source is stored in slot 20.
            slots [20] = source;

            return;
        }
        case 161:
        {
            CityEngine2.init ((short) 161, 4, 0, -1, 2, 0, 0, -1, this);

            slots [3] = null;

            slots [2] = source;

            // Int 0 is -101, flags is 1 and slot 3 gets eleven ints. A kind-147 child in slot 1
            // links back through its slot 5, and setupRoster runs last, after that child exists.
            CityEngine2.setInt (0, -101, this);

            flags = 1;

            slots [3] = new int [11];

            PlaybackTrack child = new PlaybackTrack (147);

            slots [1] = child;

            ((PlaybackTrack) slots [1]).slots [5] = this;

            CityEngine.setupRoster (this);

            return;
        }
        case 186:
        {
            CityEngine2.init ((short) 186, 7, 1, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            // The sprite keeps its source in slot 4.
            slots [4] = source;

            return;
        }
        case 180:
        {
            CityEngine2.init ((short) 180, 9, 5, 0, 2, 6, 0, -1, this);

            CityEngine.setupContainer (this);

            slots [7] = source;

            // Limits 1 and 0 are set to 16384 and 131072 after setupContainer, and slot 8 holds a
            // kind-202 child with a growable vector.
            CityEngine.setLimit (1, 16384, this);

            CityEngine.setLimit (0, 131072, this);

            PlaybackTrack child = new PlaybackTrack (202);

            slots [8] = child;

            // Only when the map-state flags are 0 does it mark two points from the resolved target
            // held in the map state's slot 2. The first is at x+10, y+10 with true and the second
            // at x, y with false, both on the map state's slot 6; a target at 4, 7 gives 14, 17
            // and then 4, 7.
            if (CityEngine.getMapState (CityEngine.getGame ()).flags
                == 0)
            {
                PlaybackTrack mapState = CityEngine.getMapState (CityEngine.getGame ());

                PlaybackTrack target = CityEngine2.resolve
                    ((PlaybackTrack) mapState.slots [2]);

                int x = CityEngine.getX (target);

                int y = CityEngine2.getY (target);

                CityEngine.mark
                    (x + 10, y + 10, 1, true, (PlaybackTrack) mapState.slots
                     [6]);

                CityEngine.mark
                    (x, y, 1, false, (PlaybackTrack) mapState.slots [6]);
            }

            return;
        }
        default:
        {
            // Any other type gives a kind-176 sprite with short 2 at -1, owned by the source; the
            // int constructor's kind-176 branch builds the same sprite without an owner.
            CityEngine2.init ((short) 176, 5, 5, 0, 0, -1, 0, -1, this);

            CityEngine2.setupSprite (this);

            CityEngine.setShort (2, (short) -1, this);

            CityEngine2.setOwner (source, this);

            return;
        }
        }
    }

    /**
     * Kind-121 object inheriting from the parent: level 3, the given mode, and the first short of
     * its slot-3 array set to -1. The two tracks are stored in swapped order, second in slot 5 and
     * first in slot 6.
     */
    public PlaybackTrack (PlaybackTrack parent, byte newMode, PlaybackTrack first,
                          PlaybackTrack second)
    {
        CityEngine2.init ((short) 121, 7, 1, 3, 2, 0, 0, -1, this);

        CityEngine.inherit (parent, this);

        level = 3;

        mode = newMode;

        ((short []) slots [3]) [0] = -1;

        slots [5] = second;

        slots [6] = first;
    }

    /**
     * Type 81 keeps the source in slot 5 with state 2 and int 0 set to the value. Any other type
     * builds a kind-211 object whose source is set along with the value; the two-argument form
     * uses -1 for that value.
     */
    public PlaybackTrack (PlaybackTrack source, int value, int type)
    {
        switch (type)
        {
        case 81:
        {
            CityEngine2.init ((short) 81, 6, 0, -1, 1, 0, 0, -1, this);

            slots [5] = source;

            state = 2;

            CityEngine2.setInt (0, value, this);

            return;
        }
        default:
        {
            CityEngine2.init ((short) 211, 4, 0, -1, 2, 0, 0, -1, this);

            CityEngine.setSource (source, value, this);

            return;
        }
        }
    }

    /**
     * Builds a kind-96 sprite owned by the source, with short 4 at 1, the given rectangle, node
     * and link.
     */
    public PlaybackTrack (PlaybackTrack source, Node node, PlaybackTrack link,
                          short left, short top, short width, short height, byte newMode)
    {
        CityEngine2.init ((short) 96, 7, 6, 0, 0, -1, 0, -1, this);

        CityEngine2.setupSprite (this);

        CityEngine.setShort (4, (short) 1, this);

        CityEngine2.setOwner (source, this);

        CityEngine.setRect (left, top, width, height, this);

        CityEngine.setNode (node, this);

        CityEngine2.setLink (link, this);

        // Short 2 is compared with newMode only after all that setup. When they differ, it takes
        // the new mode and the game is marked changed; when they match, nothing is marked. The
        // byte cast means only the low eight bits of short 2 take part.
        if ((byte) CityEngine.getShort (2, this) != newMode)
        {
            CityEngine.setShort (2, (short) newMode, this);

            CityEngine2.markChanged (true, CityEngine.getGame ());
        }
    }

    public PlaybackTrack (int value, PlaybackTrack source, byte newState)
    {
        // Kind-84 object holding the source in slot 1, the value in int 0 and the byte as its
        // state.
        CityEngine2.init ((short) 84, 2, 0, -1, 1, 0, 0, -1, this);

        slots [1] = source;

        CityEngine2.setInt (0, value, this);

        state = newState;
    }

    public PlaybackTrack (PlaybackTrack source, byte newMode, byte newFlags, int value,
                          boolean on, boolean skipRegister)
    {
        // Kind-190 entry: the source goes in slot 1, mode, flags and int 0 come from the
        // arguments, and state is 1 when on is true.
        CityEngine2.init ((short) 190, 2, 0, -1, 1, 0, 0, -1, this);

        slots [1] = source;

        mode = newMode;

        flags = newFlags;

        CityEngine2.setInt (0, value, this);

        state = (short) (on ? 1 : 0);

        // The else belongs to the inner if. With skipRegister false the object is registered if
        // its kind is 190 and submitted otherwise; with skipRegister true neither call runs.
        if (!skipRegister)
            if (kind == 190)
                CityEngine2.register (this);
            else
                CityEngine.submit (this);
    }

    public PlaybackTrack (PlaybackTrack source, byte newMode, int value, int extra)
    {
        CityEngine2.init ((short) 175, 4, 0, -1, 4, 0, 0, -1, this);

        // The source, mode and value go to setupEntry together with true.
        CityEngine.setupEntry (source, newMode, value, true, this);
    }

    /**
     * Link constructor with an explicit id and position. Types 212, 179 and 30 get their own
     * kinds, and any other type builds kind 201 with a larger layout; type 30 with id 5 at 2, 3,
     * for example, passes exactly those values to setupLink.
     */
    public PlaybackTrack (PlaybackTrack source, short id, int x, int y,
                          int type)
    {
        switch (type)
        {
        default:
        {
            CityEngine2.init ((short) 201, 7, 1, 5, 3, 2, 0, -1, this);

            CityEngine.setupLink (source, id, x, y, this);

            return;
        }
        case 212:
        {
            CityEngine2.init ((short) 212, 5, 0, -1, 2, 2, 0, -1, this);

            CityEngine.setupLink (source, id, x, y, this);

            return;
        }
        case 179:
        {
            CityEngine2.init ((short) 179, 5, 0, -1, 3, 2, 0, -1, this);

            CityEngine.setupLink (source, id, x, y, this);

            return;
        }
        case 30:
        {
            CityEngine2.init ((short) 30, 5, 0, -1, 2, 2, 0, -1, this);

            CityEngine.setupLink (source, id, x, y, this);

            return;
        }
        }
    }
}
