/*
 * Static helpers that read and change generic ScriptObject nodes, whose data sits in an Object
 * slots array plus the tag, state, mode, level and size fields. Most methods branch on the tag to
 * decide which slot holds a child, an array or a link, so the same operation reads different slots
 * for different node kinds. Shared static state lives in activeNode, which holds the random seed
 * in int slot 0 and a lazily created root node in slots[3]; the Player queries lock that root.
 * Alongside the node helpers sit record store persistence, image assembly from a byte buffer,
 * locale choice and tile-to-screen projection.
 */
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ActionCoder {
    public static simcitysocieties city;
    public static ScriptObject pendingHead;
    public static ScriptObject cursor;
    public static boolean dirty;

    public static BudgetLedger context;
    public static Object lock;
    public static boolean paused;
    public static simcitysocieties mainCity;
    public static boolean enabled = true;
    /**
     * Carries the random seed read and written by randomRange and, in slots[3], the root node that
     * getRoot creates on first use; both need it set before they run.
     */
    public static ScriptObject activeNode;
    public static int[] counts;
    public static short[] shortBuffer;

    /**
     * Allocates pLength + 1 bytes so a zero can follow the copied text; any earlier array in
     * slots[0] is dropped, not reused.
     */
    public static void setBytes(byte[] pBytes, int pOffset, int pLength, ScriptObject pNode){
        pNode.slots[0] = null;
        pNode.slots[0] = new byte[pLength + 1];
        GameUtil.copyBytes((byte[]) pNode.slots[0], pBytes, 0, pOffset, pLength);
        ((byte[]) pNode.slots[0])[GameUtil.byteLength(pNode) - 1] = 0;
    }

    public static void disposeChildren(ScriptObject pChild0) {
        // Parents are notified only when slots[6] is set, and that happens before any child is
        // disposed.
        if ((ScriptObject) pChild0.slots[6] != null) {
            notifyParents((ScriptObject) pChild0.slots[5], (ScriptObject) pChild0.slots[6]);
        }
        // The count is re-read from int slot 0 on every pass, and only that many entries of the
        // child array in slots[2] are disposed.
        for (int i = 0; i < getIntSlot0(0, pChild0); i++) {
            GameUtil.dispose(((ScriptObject[]) pChild0.slots[2])[i]);
        }
    }

    /**
     * Moves int slot 0 one step toward zero and reports whether it moved: pDown only lowers a
     * positive count and !pDown only raises a negative one, so 3 with pDown becomes 2 and returns
     * true, while -2 with pDown stays put and returns false.
     */
    private static boolean stepCounter(boolean pDown, ScriptObject pNode) {
        if (pDown && getIntSlot0(0, pNode) > 0) {
            setIntSlot0(0, getIntSlot0(0, pNode) - 1, pNode);
            return true;
        }
        if (!pDown && getIntSlot0(0, pNode) < 0) {
            setIntSlot0(0, getIntSlot0(0, pNode) + 1, pNode);
            return true;
        }
        return false;
    }

    private static void linkSlot(int i, ScriptObject pChild) {
        attachChild((ScriptObject) getElementAt(i, (ScriptObject) pChild.slots[4]), (ScriptObject) ((ScriptObject) pChild.slots[12]).slots[4]);
    }

    private static void refreshSlot(byte b, ScriptObject pChild) {
        GameUtil.attach(((ScriptObject[]) pChild.slots[11])[b], (ScriptObject) pChild.slots[17]);
        // Short slot 7 is compared as a byte and capped at 1 after the attach, so a value of 3
        // becomes 1 while 0 and 1 stay unchanged.
        if (1 < (byte) getShortSlot(7, pChild)) {
            GameUtil.setShortAt(7, (short) 1, pChild);
        }
    }

    public static void updateEntity(ScriptObject pChild){
        // The tags listed before 199 reset only the node in slots[12], the six tags from 199 to
        // 187 do nothing, and every other tag resets each of the first count children in slots[2].
        switch(pChild.tag){
            case 105:
            case 212:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 40:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 227:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 55:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 210:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 9:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 5:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 207:
                resetIfIdle((ScriptObject) pChild.slots[12]);
                break;
            case 199:
            case 202:
            case 114:
            case 130:
            case 82:
            case 187:
                break;
            default:
                for (int i = 0; i < getIntSlot0(0, pChild); i++) {
                    resetIfIdle(((ScriptObject[]) pChild.slots[2])[i]);
                }
                break;
        }
    }

    private static void clearIntSlot(byte pIndex, ScriptObject node){ 
        // Tag 235 keeps its int array in slots[4]; every other tag keeps it in slots[2].
        if(node.tag != 235){
            ((int[]) node.slots[2])[pIndex] =0;
            return;
        }
        ((int[]) node.slots[4])[pIndex] =0;
    }

    /**
     * Returns "fail" when the platform reports no locale. The Chinese variants are picked only
     * when more than one of the codes is "sc" or "tc": zh-CN gives "sc", zh-HK gives "tc", and any
     * other locale is cut to its first two characters, so "en-US" gives "en". pCodes must hold no
     * null entries, and each code is printed to standard output.
     */
    public static final String detectLocale(String[] pCodes, simcitysocieties pCity) {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return "fail";
        }
        int locStringCount =0;
        for (int i = 0; i < pCodes.length; i++) {
            System.out.println(pCodes[i]);
            if ((pCodes[i].equals("sc")) || (pCodes[i].equals("tc"))) {
                locStringCount++;
            }
        }

        String result;
        if ((locStringCount > 1) && (locale.equals("zh-CN")))
            result = "sc";
        else if ((locStringCount > 1) && (locale.equals("zh-HK"))) {
            result = "tc";
        } else
            result = locale.substring(0, 2);
        return result;
    }

    /**
     * Tag 65 answers with its own level; other tags take the level of the first node reached by
     * walkChain from slots[7].
     */
    public static short getShortValue(ScriptObject node) {
        if(node.tag != 65)
            return GameUtil.getLevel(walkChain(0, (ScriptObject)node.slots[7]));
    
        return node.level;
    }

    /**
     * Tag 93 always reads int slot 1; other tags read the node in slots[2] instead only while
     * isAwakeAndX holds.
     */
    public static int getIntValue( ScriptObject node){
            if(node.tag == 93)
                return getIntSlot0(1, node);

            if(isAwakeAndX(node))
                return GameUtil.readValue((ScriptObject)node.slots[2]);

            return getIntSlot0(1, node);
    }

    public static void clearChild3(ScriptObject pChild0) {
        ScriptObject i = (ScriptObject) pChild0.slots[3];
        if (i != null) {
            // The node in slots[3] is released only if it is active or loaded, but the reference
            // is cleared in every case.
            if ((isActive(i)) || (GameUtil.isLoaded(i)))
                release((ScriptObject) pChild0.slots[3]);
            pChild0.slots[3] = null;
        }
    }

    /**
     * Grows the zero-terminated buffer in slots[0] only when pCapacity + 1 exceeds its current
     * length. The new size rounds up to a multiple of 16: pCapacity 20 gives ((21 >> 4) + 1) << 4
     * = 32, and pCapacity 15 also gives 32.
     */
    public static void ensureCapacity2(int pCapacity, ScriptObject pChild0) {
        if (pCapacity + 1 > GameUtil.byteLength(pChild0)) {
            int i = 0;
            byte[] tempBytes = (byte[]) pChild0.slots[0];
            pChild0.slots[0] = new byte[(pCapacity + 1 >> 4) + 1 << 4];

            // Copies up to the first zero byte, so the old buffer must contain a terminator. The
            // new array starts zero-filled, which supplies the terminator that is not copied.
            while (tempBytes[i] != 0) {
                byte b = tempBytes[i];
                ((byte[]) pChild0.slots[0])[i] = b;
                i++;
            }

        }
    }

    /**
     * Appends pChild to a singly linked list whose tail is in slots[3] and head in slots[4], with
     * each element's next link in its slots[1]. An empty list makes pChild the head as well as the
     * tail.
     */
    public static void appendChild(ScriptObject pChild, ScriptObject pChild0) {
        byte i = 1;
        ScriptObject tmp = (ScriptObject) pChild0.slots[3];

        // The new tail must not keep a stale next link from an earlier list.
        pChild.slots[1] = null;
        if (tmp != null)
            tmp.slots[i] = pChild;

        else
            pChild0.slots[4] = pChild;

        pChild0.slots[3] = pChild;
        setSeventhFlag(true, GameUtil.getWorld());
    }

    /**
     * Passes pFlag1 as the lookup's first flag, pFlag2 as its second and true as its third, so
     * pFlag2 picks the base entry and pFlag1 == false adds the extra one.
     */
    public static int lookupValue(byte b, boolean pFlag1, boolean pFlag2, GameSettings settings) {
        return lookupTableEntry(settings.sprite, b, pFlag1, pFlag2, true, settings.base);
    }

    public static void resetChildren(ScriptObject pChild0) {
        // Tag 37 only zeroes int slot 1; other tags run updateFlags(false) on each of their first
        // count children.
        if (pChild0.tag != 37) {
            for (int i = 0; i < getIntSlot0(0, pChild0); i++)
                updateFlags(false, ((ScriptObject[]) pChild0.slots[2])[i]);
        } else {
            setIntSlot0(1, 0, pChild0);
        }
    }

    /**
     * pValues must hold at least pLength entries; int slot 0 receives the length and int slot 1
     * the limit.
     */
    public static void initIntArray(byte pState, int[] pValues, int pLength, int pLimit, ScriptObject pChild) {
        pChild.state = pState;
        pChild.slots[1] = new int[pLength];
        setIntSlot0(0, pLength, pChild);
        setIntSlot0(1, pLimit, pChild);

        for(int i =0; i< pLength; i++)
            ((int[])pChild.slots[1])[i] = pValues[i];
    }


    /**
     * Walks three rows, taking each row's item count from the short array in slots[5] and the
     * items from the row arrays in slots[4]. Tag 152 items are nested grids and are walked the
     * same way through recursion.
     */
    public static void updateGrid(ScriptObject pNode){
        for(int i =0; i<3; i++){
            for(int x=0; x < ((short[])pNode.slots[5])[i]; x++){
                ScriptObject a = ((ScriptObject[][])pNode.slots[4])[i][x];
                if(a.tag != 152)
                    trimExcessSlot(a);

                else
                    updateGrid(a);
            } 
        }
    }


    private static void resetEntity(ScriptObject pNode){
        // The world node's two links are cleared and its level zeroed only when pNode has a
        // non-zero level; the refresh happens either way.
        if(pNode.level != 0){
            ScriptObject a=  getTwentyFour(GameUtil.getWorld());
            notifyParents(null, (ScriptObject)a.slots[6]);
            notifyParents(null, (ScriptObject)a.slots[4]);
            a.level = 0;
        }
        GameUtil.refresh(pNode);
    }

    /**
     * Checks a pSize by pSize square that extends left and up from (b, b2). Every cell must be in
     * bounds and classify to something other than 4. Size 2 at (5, 5) checks (5, 5), (4, 5), (5,
     * 4) and (4, 4); size 0 returns true.
     */
    public static boolean canPlaceArea2(int b, int b2, int pSize, ScriptObject pChild){
        for(int i=0; i < pSize; i++)
            for(int b3=0; b3 < pSize; b3++)
                if(! (GameUtil.isInBounds(b -b3, b2 -i) && classify(byteAt(b -b3, b2 -i, pChild)) != 4) )
                    return false;
        
        return true;
    }

    private static void clearItems(ScriptObject pChild){
        // Entries are set to null but the array keeps its length.
        for(int i=0; i<((Group[])pChild.slots[4]).length; i++)
            ((Group[])pChild.slots[4])[i] = null;

        ScriptObject a = getFifteen(GameUtil.getWorld());
        applyAtCursor((ScriptObject)pChild.slots[7], a);
    }

    /**
     * Tag 32 uses smaller factors than other tags. Column 2, row 1 gives x = 32 - 7 = 25 normally
     * and 8 - 2 = 6 for tag 32.
     */
    private static int projectX(int pCol, int pRow, ScriptObject pNode) {
        if (pNode.tag != 32) {
            return pCol * 16 - pRow * 7;
        }
        return pCol * 4 - pRow * 2;
    }

    private static void releaseAndReset(ScriptObject pNode) {
        // Saves int 2 of the linked node into int slot 5 before dropping the link, so the value
        // outlives the node reference.
        if ((ScriptObject) pNode.slots[7] != null) {
            setIntSlot0(5, GameUtil.readIntAt(2, (ScriptObject) pNode.slots[7]), pNode);
            pNode.slots[7] = null;
        }
        resetEntity(pNode);
    }

    /**
     * Column 2, row 1 gives y = 8 + 14 = 22 normally and 2 + 4 = 6 for tag 32.
     */
    private static int projectY(int pCol, int pRow, ScriptObject pNode) {
        if (pNode.tag != 32) {
            return pCol * 4 + pRow * 14;
        }
        return pCol * 1 + pRow * 4;
    }

    /**
     * Uses slots[3][0] as a factor where 65536 means one, through the final shift by 16. A factor
     * of 32768 with pScale 2 and pMax 1 gives (14 + 14) * 32768 >> 16 = 14.
     */
    public static int scaledValue(int pMax, int pScale, ScriptObject pChild){
        return (((int[])pChild.slots[3])[0] * ((pScale * 7) + (pMax * 14)))>>16;
    }

    public static boolean isVersionAbove(ScriptObject pNode){
        // Any tag other than 128 passes; tag 128 passes only when int slot 2 of its first child
        // exceeds 627.
        if(pNode.tag != 128)
            return true;
        
        return ( getIntSlot0(2, ((ScriptObject[])pNode.slots[2])[0]) >627);
    }

    /**
     * The slots array is replaced only for a non-zero pObjectCount, and each typed array is
     * created only for a non-zero length. With pObjectCount 0 the arrays go into the node's
     * existing slots, which must already exist and be large enough.
     */
    public static void create(short pTag, int pObjectCount, int pShortLen, int pShortSlot, int pIntLen, int pIntSlot, int pLongLen, int pLongSlot, ScriptObject pNode){
        pNode.tag = pTag;
        if(pObjectCount !=0)
            pNode.slots = new Object[pObjectCount];
        
        if(pShortLen !=0)
            pNode.slots[pShortSlot] = new short[pShortLen];
        
        if(pIntLen !=0)
            pNode.slots[pIntSlot] = new int[pIntLen];
        
        if(pLongLen !=0)
            pNode.slots[pLongSlot] = new long[pLongLen];
    }

    public static void initPosition(short pPosA, short pPosB, short pPosC, short pSize, ScriptObject pNode) {
        // The world flag is raised both before and after the fields and bounds change.
        setSeventhFlag(true, GameUtil.getWorld());
        pNode.level = pPosA;
        GameUtil.setShortAt(0, pPosB, pNode);
        GameUtil.setShortAt(1, pPosC, pNode);
        pNode.size = pSize;
        GameUtil.updateBounds(pNode);
        setSeventhFlag(true, GameUtil.getWorld());
    }

    /**
     * Reads count values of one row into pOut from pOffset on. The table begins with base, count
     * and entry size, and entries start at 7 + base. With entry size 2 each value is a whole
     * short: row index 1 with count 3 reads shorts start + 3 to start + 5. With entry size 1, row
     * index 1 with count 4 starts at byte index 4, which is the high byte of short start + 2.
     */
    private static void unpackRow(int pRow, int[] pOut, int pOffset, short[] pTable) {
        short base = pTable[0];
        short entrySize = pTable[2];
        short count = pTable[1];
        int start = 7 + base;
        int index = GameUtil.rowIndex(pRow, pTable) * entrySize * count;
        if (entrySize > 1) {
            index = (index >> 1) + start;
        }
        for (int i = 0; i < count; i++) {
            short value;
            if (entrySize == 2) {
                value = pTable[index];
            } else {
                // two byte entries are packed into each short, the even one in the high byte
                value = (byte) (pTable[start + (index >> 1)] >> ((~index & 1) << 3));
            }
            index++;
            pOut[i + pOffset] = value;
        }
    }

    public static void removeMatching(ScriptObject pNode, int pPosA, int pPosB){
        
        // Walks the list linked through slots[0] and unlinks each node whose bounds contain the
        // point.
        for(ScriptObject i = (ScriptObject)pNode.slots[0]; i != null; ){
            if(insideBounds(pPosA, pPosB, i)){
                ScriptObject a = i;
                // The next link is read before unlinkNode runs, so the walk can go on past the
                // node just removed.
                i = (ScriptObject)i.slots[0];
                unlinkNode(a);

            }else{
                i = (ScriptObject)i.slots[0];
            }
        }
    }

    public static boolean isPlaying(ScriptObject pChild){
            // Locks the shared root, as getPlayerState does, so the player cannot change between
            // the null check and the state query.
            synchronized(getRoot()){
                if(((ScriptObject)pChild.slots[0]) != null){
                     // The value 400 is Player.STARTED, so this is true only while playback is
                     // running.
                     if(getPlayerState((ScriptObject)pChild.slots[0]) == 400)
                        return true;
                }
                return false;
            }
    }


    /**
     * Sets state to the flag and makes mode sticky. Mode becomes 1 when the node falls from state
     * 1 to false, or stays 1 if it was already non-zero. It is 0 only when it was 0 and no such
     * fall happened.
     */
    private static void updateFlags(boolean pFlag, ScriptObject node){
        byte b3=0;
        if(node.state == 1 && !pFlag)
            b3 =1;
        
        byte b2 =1;
        if(b3 == 0 && node.mode == 0)
            b2 =0;

        node.mode = (short)b2;
        node.state = (short)(pFlag ? 1 : 0);
    }

    /**
     * Fills the run of slots[3] that starts at sumTableUpTo(b) with 0, 1, 2 and so on, then
     * records the count in slots[4][b]. An offset of 5 and a count of 3 write 0, 1, 2 into entries
     * 5 to 7.
     */
    public static void buildIndex(byte b, ScriptObject pNode){
        int a = GameUtil.getCount(b);
        for(int i=0; i<a; i++){
            int b2 = sumTableUpTo(b) +i;
            ((int[])pNode.slots[3])[b2] = i;
        }
        ((int[])pNode.slots[4])[b] = a;
    }

    public static int getAnimFrame(byte pFlag, ScriptObject pNode){
        // When compareFlags fails, the result is 13 for other tags and 2 for tag 36; when it
        // holds, the result is 0 for both.
        if(pNode.tag != 36)
            return (compareFlags(pFlag, pNode)) ? 0 : 13;
        
        return (compareFlags(pFlag, pNode)) ? 0 : 2;
    }

    public static boolean hasData(ScriptObject pChild){
        // Tag 118 keeps its data as an InputStream in slots[3]; other tags keep a byte array in
        // slots[1].
        if(pChild.tag != 118){
            return (((byte[])pChild.slots[1])) != null;
        }
        return (((InputStream)pChild.slots[3])) != null;
    }

    public static void linkNode(ScriptObject pA, ScriptObject pB, ScriptObject pNode){
        pNode.slots[1] = pB;
        // The copy must come first, so that the link in slots[8] is set on the node after its copy
        // from pA.
        GameUtil.copyInto(pA, (ScriptObject)pNode.slots[0]);
        ((ScriptObject)pNode.slots[0]).slots[8] = pB;
    }

    private static void releaseSlot18(boolean pFlag, ScriptObject pNode){
        // The node in slots[18] is removed from pNode before it is destroyed, and then the
        // reference is cleared; frame setup runs afterwards only when pFlag is set.
        if((ScriptObject)pNode.slots[18] != null){
            GameUtil.removeFrom((ScriptObject)pNode.slots[18], pNode);
            GameUtil.destroy((ScriptObject)pNode.slots[18]);
            pNode.slots[18] = null;
        }
        if(pFlag){
            emitFrameSetup(pNode);
        }
    }

    public static void createChildren(ScriptObject pNode){
        ScriptObject a = new ScriptObject(102);
        pNode.slots[0] = a;
        // slots[0] and slots[1] point at the same new node, so both start on one shared node.
        pNode.slots[1] = (ScriptObject)pNode.slots[0];
        ScriptObject a1 = new ScriptObject(129);
        pNode.slots[2] = a1;
    }

    public static void copyChildren(ScriptObject pNode, ScriptObject source){
        linkAfter(pNode, (ScriptObject)source.slots[1]);
        insertNode(pNode, (ScriptObject)source.slots[2]);
    }

    public static void initChildArrays(boolean pFlag, ScriptObject pNode){
        pNode.slots[0] = null;
        pNode.slots[2] = null;
        pNode.mode = (short)(pFlag ? 1 : 0);
        // Each call replaces both arrays with fresh two-element arrays, dropping any children held
        // before.
        pNode.slots[0] = new ScriptObject[2];
        pNode.slots[2] = new ScriptObject[2];
    }

    public static void setDataFlag(boolean pFlag, ScriptObject pNode){
        // Nodes other than tag 18 forward the flag to the world's controller and then mark
        // themselves with state 1; a tag 18 node stores the flag in its mode.
        if(pNode.tag != 18){
            setDataFlag(pFlag, GameUtil.getController(GameUtil.getWorld()));
            pNode.state = 1;
            return;
        }
        pNode.mode = (short)(pFlag ? 1 : 0);
    }

    public static void removeFromList(ScriptObject pNode, ScriptObject pParent){
        int i = ((Vector)pParent.slots[1]).indexOf(pNode);
        // The entry is set to null, not removed, so the other entries keep their indexes; the
        // parent's mode is set only when pNode was found.
        if(i >=0){
            ((Vector)pParent.slots[1]).setElementAt(null, i);
            pParent.mode = (short)1;
        }
    }

    public static boolean hasEnoughResources(ScriptObject pNode){
        // A cost equal to the budget counts as enough.
        if(GameUtil.getCost(walkChain(0, (ScriptObject)pNode.slots[7])) <= GameUtil.getBudget((ScriptObject)pNode.slots[7])){
            return true;
        }
        return false;
    }

    /**
     * Fills pLength bytes of pData from pOffset using the reader in slots[2] and returns the
     * offset just past them, so calls can be chained.
     */
    public static int writeBytes(ScriptObject pNode, int pLength, byte[] pData, int pOffset){
        GameUtil.readInto(pData, pOffset, pLength, (ScriptObject)pNode.slots[2]);
        return pOffset + pLength;
    }

    public static boolean isAboveThreshold(int a){
        // randomRange gives 1 to 100, so a = 30 is true about 30 times in 100, a of 100 or more is
        // always true, and a below 1 is never true.
        if(randomRange((short)1, (short)100) <= a){
            return true;
        }
        return false;
    }

    public static void setCounters(byte pState, int a, int b, int c, int d, ScriptObject pNode){
        setIntSlot0(1, a, pNode);
        pNode.state = pState;
        setIntSlot0(8, b, pNode);
        setIntSlot0(6,c, pNode);
        setIntSlot0(7,d, pNode);
    }

    public static void setPosition(ScriptObject pNode, int a, int b, int c, int d, int e, boolean f, boolean g, ScriptObject pNode2){
        placeEntity(a, pNode, (short)b, (short)c, (short)d, (short)e, f, g, (Sprite)pNode2.slots[4]);
    }

    private static void releaseSecondChild(ScriptObject p2) {
        switch (p2.tag) {
        case 128:
            unlinkFromRoot(((ScriptObject[]) p2.slots[2])[1]);
            GameUtil.detach(((ScriptObject[]) p2.slots[2])[1]);
            break;
        }
    }

    private static int lookupTableEntry(Sprite pSprite, byte pTag0, boolean pFlag0, boolean pFlag1, boolean pFlag2, GameSettings pSettings) {
        int result = 0;
        short[] table = pSprite.data;
        int tag1 = getTableIndex(pTag0, pSettings);

        if (pTag0 == -1 || pTag0 == 10 || tag1 == 255) {
            return result;
        }
        tag1 <<= 3;

        if (pFlag1 && pFlag2) {
            result = table[(tag1 + 2)];
        } else {
            result = table[(tag1 + 6)];
        }
        if (!pFlag0) {
            result += table[(tag1 + 4)];
        }
        return result;
    }

    public static short randomRange(short pMin, short pMax) {
        int a;
        short result = 0;
        // Equal bounds return pMin without advancing the seed.
        if (pMax == pMin) {
            result = pMin;
        } else {
            // linear congruential step on the seed kept in the active node
            a = getIntSlot0(0, activeNode);
            a = a * 214013 + 2531011;
            setIntSlot0(0, a, activeNode);
            // Bits 16 to 30 of the new seed are reduced to the inclusive range. pMin 1 and pMax
            // 100 give a span of 100 and results from 1 to 100.
            result = (short) (pMin + ((a >> 16 & 0x7FFF) % (pMax - pMin + 1)));
        }
        return result;
    }

    private static void adjustPair(int pIndex, int pValue, short[] pPair) {
        pPair[0] += pIndex;
        pPair[1] += pValue;
    }

    public static ScriptObject getRoot() {
        // The root is created on first request and kept in the active node, so the same node is
        // returned and used as a lock on every later call.
        if ((ScriptObject) activeNode.slots[3] == null) {
            ScriptObject a = activeNode;
            a.slots[3] = new ScriptObject(169);
        }
        return (ScriptObject) activeNode.slots[3];
    }

    /**
     * Reads from the same source as getByteValue, at bit position 7 + pSlot instead of 0.
     */
    public static int getBitCount(byte pSlot, ScriptObject pNode){
        return GameUtil.readBits(pNode.size, 7 +pSlot, (ScriptObject)pNode.slots[4]);
    }

    public static boolean isFlagSet(ScriptObject pTag2) {
        switch (pTag2.tag) {
        // Tag 232 answers for the node in slots[5]; others compare their state's low byte with 1.
        case 232:
            return isFlagSet((ScriptObject) pTag2.slots[5]);
        }

        return 1 == (byte) pTag2.state;
    }

    public static void updateState2(ScriptObject pTag2) {
        switch (pTag2.tag) {
            // Tag 231 sets short slot 6 to 1 and tag 123 passes the call to slots[14]; any other
            // tag is left unchanged.
            case 231:
                GameUtil.setShortAt(6, (short) 1, pTag2);
                break;
            case 123:
                updateState2((ScriptObject) pTag2.slots[14]);
        }
    }

    public static int computeIndex( ScriptObject node){
        // Lays state and mode out as a row and a column of eight. With an offset of 1, state 2 and
        // mode 3 give 2 * 8 + 3 = 19.
        return ((node.state - (GameUtil.getOffset(node) -1)) <<3) + (node.mode - (GameUtil.getOffset(node) -1));
    }

    /**
     * f must hold at least four entries, in the order level, two short positions, size.
     */
    public static void setFromArray(short[] f, ScriptObject pNode){
        initPosition(f[0], f[1], f[2], f[3], pNode);
    }

    /**
     * Adds the two entries at pTag1 and clamps the sum to the range -100 to 100: 70 + 50 gives 100
     * and -80 + -50 gives -100.
     */
    public static int clampValue(byte pTag1, ScriptObject pTag2){
        int a;
        if( 100 < (a = ((int[])pTag2.slots[5])[pTag1] + ((int[])pTag2.slots[4])[pTag1])){
            a = 100;
        }
        int b=a;

        if((a = -100) > b)
            b =a;

        return b;
    }

    /**
     * Writes three bytes: int slot 0 cut to a byte, the state cut to a byte, then 1 for any
     * non-zero mode or 0.
     */
    private static void writeState(ScriptObject pTag2, ScriptObject pTag1) {
        writeByte((byte) getIntSlot0(0, pTag1), pTag2);
        writeByte((byte) pTag1.state, pTag2);
        if (pTag1.mode != 0) {
            writeByte((byte) 1, pTag2);
        } else {
            writeByte((byte) 0, pTag2);
        }
    }

    public static void resetDefaults(ScriptObject pNode){
        setIntSlot0(11, 32768, pNode);
        setIntSlot0(12, 32768, pNode);
    }


    private static void appendEntry(ScriptObject pNode, ScriptObject pParent){
        // int slot 0 counts only nodes for which isCounted holds; int slot 1 counts every entry
        // and is the next free index.
        if(GameUtil.isCounted(pNode)){
            setIntSlot0(0, getIntSlot0(0, pParent) +1, pParent);
        }
        ScriptObject[] a1 =(ScriptObject[])pParent.slots[1];
        int a2 = getIntSlot0(1, pParent);
        setIntSlot0(1, (a2 +1), pParent);
        // The array is not grown, so it must have room at index a2.
        a1[a2] = pNode;
    }

    public static boolean isEmpty(ScriptObject pNode){
        // Tag 93 is always empty; other tags are empty when their state's low byte is 0.
        if(pNode.tag != 93){
            return ((byte)pNode.state == 0);
        }
        return true;
    }

    /**
     * Encodes a big-endian through the scratch buffer in slots[2], which must hold at least four
     * bytes: 0x01020304 becomes 1, 2, 3, 4.
     */
    public static void writeInt(int a, ScriptObject pNode){
        byte[] b = (byte[])pNode.slots[2];
        b[0] = (byte)(0xff & a >> 24);
        b[1] = (byte)(0xff & a >> 16);
        b[2] = (byte)(0xff & a >> 8);
        b[3] = (byte)(0xff & a);

        appendBytes(b, 4, pNode);
    }

    public static ScriptObject getTopParent(ScriptObject pNode){
        // Follows the buffer node of slots[2] until it reaches a tag 218 node, then returns that
        // node's slots[1].
        if(pNode.tag != 218){
            return getTopParent(getBufferNode((ScriptObject)pNode.slots[2]));
        }
        return (ScriptObject)pNode.slots[1];
    }

    public static void updateResource(short a, ScriptObject pNode){
        // The pair is set on the node that walkChain reaches first from slots[7], and the position
        // is clamped only after that.
        ScriptObject a3  = walkChain(0, (ScriptObject)pNode.slots[7]);
        setPairFirst(GameUtil.getResourceIndex(pNode), a, a3);
        clampPosition(pNode);
    }

    public static void updateLinks(ScriptObject pNode){
        ScriptObject a =(ScriptObject)pNode.slots[14];
        ScriptObject a2 = getBufferNode((ScriptObject)pNode.slots[15]);
        setStateByte((byte) GameUtil.getProfile(a2).state, a);
    }

    public static void setBoolFlag(boolean pFlag, ScriptObject pNode){
        // Nodes other than tag 18 forward the flag to the world's controller and then mark
        // themselves with state 1; a tag 18 node marks the selection instead of itself.
        if(pNode.tag != 18){
            setBoolFlag(pFlag, GameUtil.getController(GameUtil.getWorld()));
            pNode.state = 1;
            return;
        }
        setMarked(pFlag,GameUtil.getSelection());
    }

    public static void checkComplete(ScriptObject pNode){

        // On completion, state becomes 10 and the node is marked only if any of the first nine
        // booleans in slots[0] is false; the array needs at least nine entries.
        if(GameUtil.isComplete(pNode)){
            pNode.state = 10;
            boolean a= true;
            for(int i=0; i< 9; i++){
                if(((boolean[])pNode.slots[0])[i] == false)
                    a= false;
            }
            setMarked(a != true, pNode); 
        }
    }

    /**
     * Finishes an image that the caller has partly filled: bytes 33 to 36 get the chunk length
     * minus 4 as a big-endian int, a tag goes at 37, and the chunk is copied from 41. The image is
     * decoded from the whole of pBuffer, which must therefore be exactly 41 plus the chunk length
     * long.
     */
    public static void buildImage(byte[] pBuffer, byte[] pChunk, ImageInfo pInfo) {
        int length = pChunk.length - 4;
        pBuffer[33] = 0;
        pBuffer[34] = 0;
        pBuffer[35] = (byte) (length >>> 8);
        pBuffer[36] = (byte) (length & 0xff);
        writeTag("\u504c\u5445", pBuffer, 37);
        System.arraycopy(pChunk, 0, pBuffer, 41, pChunk.length);
        Image image = Image.createImage(pBuffer, 0, pBuffer.length);
        pInfo.width = (short) image.getWidth();
        pInfo.height = (short) image.getHeight();
        pInfo.image = image;
    }

    public static void stopEffect(ScriptObject pNode) {
        // Short slot 7 is set to 4 once stopped, so a second call does not stop or reset the
        // effect again.
        if ((byte) getShortSlot(7, pNode) != 4) {
            GameUtil.stop((ScriptObject) pNode.slots[18]);
            GameUtil.reset((ScriptObject) pNode.slots[18]);
            GameUtil.setShortAt(7, (short) 4, pNode);
        }
    }

    public static int getPlayerState(ScriptObject pNode) {
        int state = 0;
        // Returns 0 when no Player is set in slots[2].
        synchronized (getRoot()) {
            if ((Player) pNode.slots[2] != null) {
                state = ((Player) pNode.slots[2]).getState();
            }
        }
        return state;
    }

    public static void setLink(ScriptObject pLink, ScriptObject pNode) {
        // Tag 220 keeps the link in slots[3]; every other tag keeps it in slots[9].
        if (pNode.tag != 220) {
            pNode.slots[9] = pLink;
            return;
        }
        pNode.slots[3] = pLink;
    }

    public static ScriptObject getOwnerNode(ScriptObject pNode) {
        // The listed tags keep their owner in slots[6]; every other tag keeps it in slots[2].
        switch (pNode.tag) {
            case 11:
            case 17:
            case 20:
            case 34:
            case 39:
            case 51:
            case 66:
            case 85:
            case 86:
            case 91:
            case 94:
            case 109:
            case 110:
            case 121:
            case 123:
            case 136:
            case 147:
            case 164:
            case 174:
            case 184:
            case 186:
            case 193:
            case 195:
            case 201:
            case 216:
            case 223:
            case 225:
            case 230:
            case 233:
            case 237:
            case 244:
                return (ScriptObject) pNode.slots[6];
            default:
                return (ScriptObject) pNode.slots[2];
        }
    }

    public static void applyState(int pi, int b2, int pVal, boolean pFlag, ScriptObject pNode){
        switch(pNode.tag){
            // Tags 127 and 182 lay out the tile only while their state is 0; every other tag lays
            // it out always.
            case 127:
            case 182:
                if(pNode.state == 0)
                    layoutTile(pi, b2, pVal, pFlag, pNode);
                break;
            default:
                layoutTile(pi, b2, pVal, pFlag, pNode);
                break;
        }
    }

    public static ScriptObject getRootChild(ScriptObject pNode){
        // The opposite walk to getTopParent: a tag 218 node passes on to slots[2], and the first
        // node with any other tag answers with its own slots[1].
        if(pNode.tag != 218){
            return (ScriptObject)pNode.slots[1];
        }
        return getRootChild((ScriptObject)pNode.slots[2]);
    }

    public static ScriptObject writeToBytes(ScriptObject pNode, ScriptObject pNode2){
        // Copies the text in pNode's buffer into a new terminated buffer on pNode2 and returns
        // pNode2 so calls can be chained.
        setBytes((byte[])pNode.slots[0], 0, GameUtil.textLength((byte[])pNode.slots[0]), pNode2);
        return pNode2;
    }

    public static byte[] readBytes(int pLength, ScriptObject pNode){
        byte[] b = new byte[pLength];
        GameUtil.readInto(b, 0, pLength, (ScriptObject)pNode.slots[2]);
        return b;
    }

    private static boolean hasChildNoSlot(ScriptObject pNode){
        // True only when slots[0] is empty and the node is either loaded or has something in
        // slots[3].
        if((ScriptObject)pNode.slots[0] == null && (GameUtil.isLoaded(pNode) || ((ScriptObject)pNode.slots[3]) != null))
            return true;
        
        return false;
    }

    public static void addEntry(ScriptObject a, byte b, int n){
        GameUtil.putEntry(GameUtil.getEntry(b, 0, a), new ScriptObject(n, 0), 1, a);
    }

    /**
     * Write mode replaces the stored record, so afterwards the store holds only this one record and
     * a failed write leaves the old one in place. Every failure is swallowed: in read mode the
     * caller then gets its own pData back unchanged, and in write mode nothing reports whether the
     * record was written.
     */
    public static byte[] readWriteStore(ScriptObject pNode, byte[] pData, int pDataLength, boolean pNoExceptionsWrite){
        String s = GameUtil.getStoreName(pNode);
        RecordStore store = null;
        // Dereferences the store name outside the try blocks, so a null name throws to the caller
        // instead of being swallowed.
        s.length();

        try{
            store = RecordStore.openRecordStore(s, pNoExceptionsWrite);
            if(pNoExceptionsWrite){
                if(pDataLength == -1)
                    pDataLength = pData.length;

                if(store.getNumRecords() == 0)
                    store.addRecord(pData, 0, pDataLength);
                else
                    store.setRecord(store.getNextRecordID()-1, pData, 0, pDataLength);
            }else{
                pData = store.getRecord(store.getNextRecordID()-1);
            }
        }catch(Throwable t){}

        // Closing sits in its own try, so the store is closed even after a failed read or write.
        try{
            if(store != null)
                store.closeRecordStore();
        }catch(Throwable t){}

        return pData;
    }

    private static ScriptObject getSubEntity(ScriptObject pNode){
        // Tag 123 keeps its sub-entity in slots[14]; every other tag keeps it in slots[10].
        if(pNode.tag != 123)
           return (ScriptObject)pNode.slots[10];
        
        return (ScriptObject)pNode.slots[14];
    }

    public static boolean isTerminal(ScriptObject pNode){
        // Follows slots[3] until it reaches a tag 78 node, then asks it to try to advance.
        if(pNode.tag != 78){
            return isTerminal((ScriptObject)pNode.slots[3]);
        }

        return tryAdvance(false, pNode);
    }

    /**
     * Zeroes short slot 0 down the whole chain through slots[7] and cuts each link on the way
     * back, with one recursion level per linked node.
     */
    private static void clearChain(ScriptObject pNode){
        setShortSlot6(0, (short)0, pNode);
        if((ScriptObject)pNode.slots[7] != null){
            clearChain((ScriptObject)pNode.slots[7]);
            pNode.slots[7] = null;
        }
    }

    public static short[] getDirectionOffset(byte pTag1, int pVal0, int pVal1){
        // Direction 0 adds one to the second value, 2 subtracts one from it, 1 adds one to the
        // first and 3 subtracts one from it. Direction 1 at (4, 7) gives (5, 7). Any other
        // direction gives (0, 0), not the start point.
        switch(pTag1){
            case 0:
                return makePair((short)pVal0, (short)(pVal1 +1));
            case 2:
                return makePair((short)pVal0, (short)(pVal1 -1));
            case 1:
                return makePair((short)(pVal0+1), (short)pVal1);
            case 3:
                return makePair((short)(pVal0-1), (short)pVal1);
            default:
                return makePair((short)0, (short)0);
        }
    }


    public static byte getByteValue( ScriptObject pNode){
        return (byte)GameUtil.readBits(pNode.size, 0, (ScriptObject)pNode.slots[4]);
    }

    
    private static int getCodeForType(ScriptObject pNode){
        // Tags 224, 64 and 215 have their own codes; all other tags share 72.
        switch(pNode.tag){
            case 224:
                return 67;
            case 64:
                return 73;
            case 215:
                return 69;
        }
        return 72;
    }
    
}
