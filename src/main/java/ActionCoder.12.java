/*
 * Static helpers that act on generic ScriptObject nodes, whose behaviour is picked by each node's
 * tag, size, state and mode fields and whose data sits in an untyped slots array that is cast at
 * each use. Some methods read node headers from a source node in a fixed field order, and others
 * map key codes to action numbers or keep per-index reference counts in a byte array that spread
 * recursively to dependent indices. The rest link and relink nodes in chains and compute
 * positions, thresholds, packed sample rows and timer rollovers. Several methods recurse into a
 * child slot depending on the tag, and all state shared between calls lives in the public static
 * fields.
 */
import javax.microedition.lcdui.Canvas;

public final class ActionCoder
{
	public static boolean enabled = true;
	public static ScriptObject mainCity;

	public static Object lock;
	public static BudgetLedger context;
	public static simcitysocieties city;

	public static boolean dirty;
	public static boolean paused;
	public static short[] shortBuffer;
	public static ScriptObject activeNode;
	public static int counts[];
	public static ScriptObject cursor;
	public static simcitysocieties game;

    /**
     * For sizes 2 to 6 the delta is ten times the state (state 2 gives 20, state -3 gives -30) and
     * is applied under index size - 2, so size 2 uses index 0 and size 6 uses index 4. Size 7 uses
     * the steps 8, 16 and 35 under index 7. A state outside -3..3 gives delta 0, and any other
     * size applies nothing.
     */
    public static void adjustFrame(ScriptObject node)
{
    // The byte cast wraps sizes above 127 before matching, so a size of 258 is handled like 2.
    switch((byte)node.size)
    {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    {
        int i = 0;
        switch((byte)node.state)
        {
        default:
            break;

        case 1:
            i = 10;
            break;

        case 2:
            i = 20;
            break;

        case 3:
            i = 30;
            break;

        case -1:
            i = -10;
            break;

        case -2:
            i = -20;
            break;

        case -3:
            i = -30;
            break;
        }
        ScriptObject manager2 = getTopParent((ScriptObject)node.slots[1]);
        applyDelta((byte)((byte)node.size - 2), i, manager2);
        break;
    }

    case 7:
    {
        int i = 0;
        switch((byte)node.state)
        {
        default:
            break;

        case 1:
            i = 8;
            break;

        case 2:
            i = 16;
            break;

        case 3:
            i = 35;
            break;

        case -1:
            i = -8;
            break;

        case -2:
            i = -16;
            break;

        case -3:
            i = -35;
            break;
        }
        ScriptObject manager3 = getRootChild(GameUtil.twoValue((ScriptObject)node.slots[1]));
        applyDelta((byte)7, i, manager3);
        break;
    }
    }
}

    /**
     * Fields are consumed in a fixed order: level, slot 0, slot 1 and size as shorts, then one
     * flag byte. Callers such as copyState depend on this order to keep reading from the right
     * position.
     */
    public static void readHeader(ScriptObject source, ScriptObject node)
{
    node.level = GameUtil.readShort(source);
    GameUtil.setSlot(0, GameUtil.readShort(source), node);
    GameUtil.setSlot(1, GameUtil.readShort(source), node);
    node.size = GameUtil.readShort(source);
    byte flags = readByte(source);
    // Only bit 0 (state) and bit 1 (mode) of the flag byte are used, and each becomes 0 or 1.
    // Other bits are ignored.
    node.state = (short)((flags & 1) == 0 ? 0 : 1);
    node.mode = (short)((flags & 2) == 0 ? 0 : 1);
}

    public static int lookupValue(byte idx, ScriptObject node)
{
    // The header is fetched with idx before the switch, so idx must be a valid index into that
    // array even when it falls to the default slot.
    ScriptObject header = ((ScriptObject[])node.slots[1])[idx];
    int slot = 6;
    int i;
    // This picks the clampValue slot: 0 maps to 0, 1-3 to 1, 4 to 2, 5 to 3, 6 to 4, and anything
    // else keeps 6.
    switch(idx)
    {
    case 0:
        slot = 0;
        break;

    case 1:
    case 2:
    case 3:
        slot = 1;
        break;

    case 4:
        slot = 2;
        break;

    case 5:
        slot = 3;
        break;

    case 6:
        slot = 4;
        break;
    }
    // first threshold that the current value reaches
    for(i = 0; 6 != i && clampValue((byte) slot, node) < ((int[])((ScriptObject)node.slots[0]).slots[1])[i]; i++);
    // When no threshold is reached the loop ends with i at 6, so the header array needs seven
    // entries. With thresholds 90, 70, 50 and a value of 60, i stops at 2.
    return ((int[])header.slots[1])[(byte)i];
}

    /**
     * The target slot depends on the tag. Tags 125 and 53 store nothing themselves and forward the
     * child recursively to the nodes in their slots 3 and 5, which must both be non-null.
     */
    public static void setChild(ScriptObject child, ScriptObject node)
{
    switch(node.tag)
    {
    case 127: 
    case 182: 
        node.slots[1] = child;
        break;

    case 25: 
    case 31: 
        node.slots[3] = child;
        break;

    case 26:
        node.slots[5] = child;
        break;
    case 125:
	case 53: 
        setChild(child, (ScriptObject)node.slots[3]);
        setChild(child, (ScriptObject)node.slots[5]);
        break;
    case 75:
        node.slots[9] = child;
        break;

    default:
        node.slots[7] = child;
        break;
    }
}

    /**
     * Direct codes are tested first. The characters '0'..'9' (48..57) give 7..16, '*' (42) gives
     * 17 and '#' (35) gives 18, so a press of key 53 returns 12. Only codes with no direct match
     * go through the Canvas game-action lookup.
     */
    public static int keyToAction(int i, BudgetLedger c)
{
    if(i == 1)
        return 1;
    if(i == 6)
        return 2;
    if(i == 2)
        return 3;
    if(i == 5)
        return 4;
    if(i == 99999)
        return 22;
    if(i == -16)
        return 23;
    if(i == 42)
        return 17;
    if(i == 35)
        return 18;
    if(i == -5)
        return 20;
    if(i == -6)
        return 24;
    if(i == -9996)
        return 24;
    if(i == -7)
        return 25;
    if(i == -9997)
        return 25;
    if(i == 42) 
        return 17;
    if(i == 35) 
        return 18;
    if(i == 48) 
        return 7;
    if(i == 49) 
        return 8;
    if(i == 50) 
        return 9;
    if(i == 51) 
        return 10;
    if(i == 52) 
        return 11;
    if(i == 53) 
        return 12;
    if(i == 54) 
        return 13;
    if(i == 55) 
        return 14;
    if(i == 56) 
        return 15;
    if(i == 57) 
        return 16;
    if(i == -10)
        return 0;
    if(i == 99999)
        return 0;
    if(i == 99999)
        return 0;
    if(i == 99999)
        return 0;
    // Zero returns early, so it never reaches getGameAction.
    if(i == 0)
        return 0;
    // MIDP game actions UP, DOWN, LEFT, RIGHT and FIRE (1, 6, 2, 5, 8) give 1 to 4 and 20. A
    // ClassCastException because c is not a Canvas, or getGameAction rejecting the code, both end
    // up as 0.
    try
    {
        switch(((Canvas) c).getGameAction(i))
        {
        default:
            return 0;

        case 1:
            return 1;

        case 6:
            return 2;

        case 2:
            return 3;

        case 5:
            return 4;

        case 8:
            return 20;
        }
    }
    catch(Exception ex)
    {
        return 0;
    }
}

    /**
     * When node2.mode is 0, node's slot-2 counter goes up by one and node is either chained into
     * node2 or becomes node2's slot-2 occupant. Any previous occupant is first handed to
     * decrementSlotTwo. With a nonzero mode, node is not attached and goes straight to
     * decrementSlotTwo.
     */
    public static void insertNode(ScriptObject node, ScriptObject node2)
{
    if(node2.mode == 0)
    {
        setIntSlot0(2, getIntSlot0(2, node) + 1, node);
        if(!canDispose(node2))
        {
            GameUtil.linkNode(node, (ScriptObject)node2.slots[0], node2);
            return;
        }
        if((ScriptObject)node2.slots[2] != null)
        {
            decrementSlotTwo((ScriptObject)node2.slots[2]);
            node2.slots[2] = node;
        } else
        {
            node2.slots[2] = node;
        }
        return;
    }
    decrementSlotTwo(node);
}

    public static void loadFrames(ScriptObject node)
{
    // The list in slot 5 needs at least 51 elements (0-49 fill the sprite array, 50 goes to slot
    // 0), and the array in slot 2 needs at least 50.
    for(int i = 0; i < 50; i++)
        ((Sprite[])node.slots[2])[i] = (Sprite)getElementAt(i, (ScriptObject)node.slots[5]);

    Sprite slot;
    slot = (Sprite)getElementAt(50, (ScriptObject)node.slots[5]);
    node.slots[0] = slot;
    slot = (Sprite)getElementAt(0, (ScriptObject)node.slots[6]);
    node.slots[1] = slot;
}

    /**
     * Any holder in slot 7 is unlinked before a fresh one replaces it, so the old one keeps no
     * link to a child. The size is then rounded up to even.
     */
    private static void relayout(ScriptObject node2, ScriptObject node3)
{
    if((ScriptObject)node3.slots[7] != null)
    {
        GameUtil.setLink(null, (ScriptObject)node3.slots[7]);
        node3.slots[7] = null;
    }
    ScriptObject manager = new ScriptObject(false, 7);
    node3.slots[7] = manager;
    ScriptObject node4 = getPrimaryChild(node2);
    GameUtil.resetState(node2);
    short size = GameUtil.sizeOf(node2);
    // size % 2 keeps the sign in Java, so 7 becomes 8 and -7 becomes -8.
    setPairSecond((short)(size + size % 2), getWidth(node2), node2);
    // If node2 fits within its primary child, it takes the child's size and width and the link
    // stays empty. Otherwise its position is zeroed and the holder links to the child.
    if(size <= GameUtil.sizeOf(node4))
    {
        GameUtil.setQuad((short)0, (short)0, GameUtil.sizeOf(node4), getWidth(node4), node2);
        GameUtil.setLink(null, (ScriptObject)node3.slots[7]);
    } else
    {
        setPairFirst((short)0, (short)0, node2);
        GameUtil.setLink(node4, (ScriptObject)node3.slots[7]);
    }
}

    /**
     * The byte array in slot 1 holds one reference count per index. Only the 0 to 1 step adds to
     * the totals: indices 104-218 add the count of each of the five entries 1..5 of slot 3, and
     * other indices add 1. A count past 127 wraps to -128.
     */
    private static void retain(int i, ScriptObject node)
{
    byte previous = ((byte[])node.slots[1])[i];
    ((byte[])node.slots[1])[i] = (byte)(previous + 1);
    if(previous == 0)
    {
        if(i >= 104 && i <= 218)
            for(int j = 1; j < 6; j++)
                GameUtil.addCount(i, GameUtil.countOf(((ScriptObject[])node.slots[3])[j]), node);
        else
            GameUtil.addCount(i, (byte)1, node);
    }

    // dependent entries are retained as well
    int links[] = new int[9];
    // Dependents are retained on every call, not only on the first. The recursion has no visited
    // check, so the dependency links must not form a cycle.
    int count = fillInstructionBytes(i, links, 9, node);
    for(int k = 0; k < count; k++)
        retain(links[k], node);
}

    /**
     * This mirrors retain. Each call should match an earlier retain: releasing at 0 leaves -1, and
     * the later return to 0 that would run setCount is then skipped.
     */
    private static void release(int i, ScriptObject node)
{
    ((byte[])node.slots[1])[i]--;
    if(((byte[])node.slots[1])[i] == 0)
    {
        if(i >= 104 && i <= 218)
            for(int j = 1; j < 6; j++)
                GameUtil.setCount(i, GameUtil.countOf(((ScriptObject[])node.slots[3])[j]), node);
        else
            GameUtil.setCount(i, (byte)1, node);
    }

    // dependent entries are released as well
    int links[] = new int[9];
    int count = fillInstructionBytes(i, links, 9, node);
    for(int k = 0; k < count; k++)
        release(links[k], node);
}

    /**
     * Nodes not tagged 63 get counters 2 and 4 zeroed, counter 0 set to randomRange(6, 9), and
     * their active flag cleared. The walk then continues through slot 8 until a tag-63 node, which
     * is handed to GameUtil.resetLoop.
     */
    public static void resetAll(ScriptObject node)
{
    if(node.tag != 63)
    {
        setIntSlot0(2, 0, node);
        setIntSlot0(0, randomRange((short)6, (short)9), node);
        setIntSlot0(4, 0, node);
        GameUtil.setActiveFlag(false, node);
        resetAll((ScriptObject)node.slots[8]);
        return;
    }
    if(node.tag != 10)
    {
        GameUtil.resetLoop(node);
        return;
    }
    adjustFrame(node);
}

    /**
     * A non-232 node whose bounds contain (i, j) is returned; otherwise the walk moves to slot 0
     * and gives null at the end of the chain. A tag-232 node is not bounds-tested itself. The
     * search restarts from the first element held in its slot 6.
     */
    public static ScriptObject findNode(int i, int j, ScriptObject node)
{
    if(node.tag != 232)
    {
        if(!insideBounds(i, j, node))
            if((ScriptObject)node.slots[0] == null)
                node = null;
            else
                node = findNode(i, j, (ScriptObject)node.slots[0]);
        return node;
    }
    ScriptObject node2 = (ScriptObject)((ScriptObject)node.slots[6]).slots[0];
    if(node2 != null)
        node2 = findNode(i, j, node2);
    else
        node2 = null;
    return node2;
}

    /**
     * The header must be read first because the extra fields follow it in the source. A child
     * count of zero or less reads no children.
     */
    public static void copyState(ScriptObject source, ScriptObject node)
{
    readHeader(source, node);
    GameUtil.setSlot(4, GameUtil.readShort(source), node);
    GameUtil.setSlot(5, GameUtil.readShort(source), node);
    GameUtil.setSlot(2, (short)(GameUtil.isReady(source) ? 1 : 0), node);
    GameUtil.setSlot(3, (short)readByte(source), node);
    short childCount = GameUtil.readShort(source);
    for(int i = 0; i < childCount; i++)
    {
        // Each child is fetched with code -59 and registered through notifyParents one at a time,
        // in source order.
        ScriptObject manager2 = (ScriptObject)GameUtil.findByCode((byte)-59, true, false, source);
        notifyParents(node, manager2);
    }
}

    public static void updateState(ScriptObject node)
{
    ScriptObject manager = (ScriptObject)node.slots[14];
    linkNode(getPrimaryChild((ScriptObject)node.slots[18]), (ScriptObject)node.slots[17], manager);
    centerCamera((ScriptObject)node.slots[17]);
    // Flag C on slot 13 is set once slot 17's level reaches its maximum. This happens after the
    // camera is centred on the updated node.
    GameUtil.setFlagC(GameUtil.getLevelValue((ScriptObject)node.slots[17]) >= GameUtil.getMaxLevel((ScriptObject)node.slots[17]), (ScriptObject)node.slots[13]);
}

    /**
     * Tag-169 nodes delegate to slot 0. Other nodes do their work while holding the monitor of
     * getRoot(). Both loops run once, so only index 0 of the settings array and of slot 1 is
     * touched.
     */
    public static void stopAll(ScriptObject node)
{
    if(node.tag != 169)
    {
        synchronized(getRoot())
        {
            for(int i = 0; i < 1; i++)
            {
                GameSettings settings = ((GameSettings[])getRoot().slots[1])[i];
                if(settings.parent != null)
                    GameUtil.clearMain(settings.mainData);
            }

            for(int j = 0; j < 1; j++)
            {
                ScriptObject node1 = ((ScriptObject[])node.slots[1])[j];
                if(node1 != null)
                    withLockAndRelease(node1);
            }
        }
        return;
    }
    stopAll((ScriptObject)node.slots[0]);
}

    public static void setContentType(ScriptObject source, GameSettings settings)
{
    String s = "Undefined";
    // Format codes 2, 9, 11, 12 and any code not listed keep "Undefined". Each other code picks
    // one MIME type string.
    switch(GameUtil.getFormatCode(source))
    {
    case 2:
    case 9:
    case 11:
    case 12:
        s = "Undefined";
        break;

    case 6:
        s = "application/x-smaf";
        break;

    case 8:
        s = "audio/mpeg";
        break;

    case 3:
        s = "audio/vnd.qcelp";
        break;

    case 4:
        s = "audio/aac";
        break;
    case 5:
        s = "audio/x-tone-seq";
        break;
    case 7:
        s = "text/x-imelody";
        break;
    case 0:
        s = "audio/x-wav";
        break;
    case 1:
        s = "audio/midi";
        break;
    case 10:
        s = "audio/amr";
        break;
    }
    // Any earlier layer on settings is replaced by a new tag-157 node that carries the type string
    // in slot 1.
    settings.layer = new ScriptObject(157);
    settings.layer.slots[1] = s;
    GameUtil.attachNode(source, settings.layer);
}

    private static boolean hasAllParts(ScriptObject node)
{
    // Each null test comes before its isComplete call, so isComplete is never passed a null. State
    // must also equal 4.
    if((ScriptObject)node.slots[1] != null && isComplete((ScriptObject)node.slots[1])
            && (ScriptObject)node.slots[5] != null && isComplete((ScriptObject)node.slots[5])
            && (ScriptObject)node.slots[2] != null && isComplete((ScriptObject)node.slots[2])
            && (ScriptObject)node.slots[3] != null && isComplete((ScriptObject)node.slots[3])
            && 4 == (byte)node.state)
        return true;
    return false;
}

    /**
     * Mode is stored first. Then, if the buffer node's level-5 percent is zero or below and mode
     * is not 0 or 1, only the buffer node's state is cleared and the method returns, leaving
     * node's state and step unchanged.
     */
    private static void setMode(byte mode, ScriptObject node)
{
    node.mode = mode;
    ScriptObject node1 = getBufferNode(GameUtil.getBaseSlot(GameUtil.currentNode()));
    if(getLevelPercent((byte)5, node1) <= 0 && mode != 0 && mode != 1)
    {
        setState((byte)0, node1);
        return;
    }
    if(mode == 5)
        decayTimers(node);
    GameUtil.setActiveFlag(false, node1);
    GameUtil.getChild(node1).mode = 0;
    if(mode == 0)
        setFirstChild((byte)0, (ScriptObject)node.slots[2]);
    // Mode maps to state as 4 to 15, 2 to 13, 3 to 14, 1 to 2, and any other mode to 0. Mode 3,
    // for example, sets state 14.
    int i = 0;
    if(mode == 4)
        i = 15;
    if(mode == 2)
        i = 13;
    else if(mode == 3)
        i = 14;
    if(mode == 1)
        i = 2;
    setState((byte)i, node);
    clearStep(node);
}

    /**
     * Kind 0 rises from -100 to 86 over steps 0-6. Kind 1 goes 0, 50, 70, 90, then 100. Any other
     * kind goes 0, 5, 10, 90, then 100. A step outside 0..6 returns -1, and kind 1 with step 2
     * returns 70.
     */
    public static int lookupThreshold(byte kind, byte step)
{
    int i = -1;
    switch(step)
    {
    case 0:
        if(kind == 0)
            i = -100;
        else
        if(kind == 1)
            i = 0;
        else
            i = 0;
        break;

    case 1:
        if(kind == 0)
            i = -85;
        else
        if(kind == 1)
            i = 50;
        else
            i = 5;
        break;

    case 2:
        if(kind == 0)
            i = -55;
        else
        if(kind == 1)
            i = 70;
        else
            i = 10;
        break;

    case 3:
        if(kind == 0)
            i = -20;
        else
        if(kind == 1)
            i = 90;
        else
            i = 90;
        break;

    case 4:
        if(kind == 0)
            i = 21;
        else
        if(kind == 1)
            i = 100;
        else
            i = 100;
        break;

    case 5:
        if(kind == 0)
            i = 56;
        else
        if(kind == 1)
            i = 100;
        else
            i = 100;
        break;

    case 6:
        if(kind == 0)
            i = 86;
        else
        if(kind == 1)
            i = 100;
        else
            i = 100;
        break;
    }
    return i;
}

    public static void advance(int i, ScriptObject node)
{
    // The counter is raised before the limit check, so one call can reach the limit.
    GameUtil.setCounter(0, getIntSlot1(0, node) + i, node);
    if(node.size != 0)
    {
        // A nonzero size pops one entry: slot 4 moves to that entry's slot 0, or to null when slot
        // 4 is empty.
        ScriptObject manager = (ScriptObject)node.slots[4];
        ScriptObject manager2 = null;
        if(manager != null)
            manager2 = (ScriptObject)manager.slots[0];
        node.slots[4] = manager2;
        node.size = 0;
    }
    node.mode = 0;
    // On reaching the limit the counter returns to 0 and the excess is lost. With limit 10,
    // counter 8 and i of 5, the result is 0, not 3. A state of 0 lets the counter grow past the
    // limit.
    if(node.state != 0 && getIntSlot1(0, node) >= GameUtil.getLimit(node))
    {
        GameUtil.setCounter(0, 0, node);
        translateMove(node);
    }
}

    private static void releaseLinks(ScriptObject node)
{
    if((ScriptObject)node.slots[10] != null)
    {
        GameUtil.releaseSlot((ScriptObject)node.slots[10]);
        node.slots[10] = null;
        // The timer in slot 21 is reset when slot 17's counter 0 is zero and handed to
        // activateIfBusy(false) otherwise. updateState2 runs whether or not slot 10 was set.
        if(getIntSlot0(0, (ScriptObject)node.slots[17]) == 0)
            GameUtil.resetTimer((ScriptObject)node.slots[21]);
        else
            activateIfBusy(false, (ScriptObject)node.slots[21]);
    }
    updateState2((ScriptObject)node.slots[14]);
}

    public static void clearSlot(ScriptObject node)
{
    // The default and tag 143 both clear slot 1 and set counter 0 to -1, and tag 143 also clears
    // its state and slot 3. Tag 238 resyncs from the root instead of clearing anything.
    switch(node.tag)
    {
    default:
        node.slots[1] = null;
        setIntSlot0(0, -1, node);
        break;

    case 238:
        syncFromRoot(node);
        break;

    case 143: 
        node.slots[1] = null;
        setIntSlot0(0, -1, node);
        GameUtil.clearState(node);
        node.slots[3] = null;
        break;
    }
}

    public static void setFlag(boolean value, ScriptObject node)
{
    if(node.tag != 68)
    {
        ScriptObject node1 = (ScriptObject)((ScriptObject)node.slots[0]).slots[1];
        ScriptObject node2 = (ScriptObject)getElementAt(2, node1);
        // The group element is 4 for true and 3 for false. It comes from the same list as element
        // 2, which receives it.
        int i = value ? 4 : 3;
        GameUtil.setGroup((Group)getElementAt(i, node1), node2);
        return;
    }
    GameUtil.activateFlag(value, node);
    GameUtil.markClean(node);
}

    private static void attachData(ScriptObject source, int i, int j, ScriptObject node)
{
    GameUtil.setSprite((Sprite)getElementAt(i, source), (ScriptObject)node.slots[2]);
    // A j of -1 skips the array and leaves slot 3 as it was. Otherwise the short array is wrapped
    // in a tag-72 node and attached to slot 2 under index 7.
    if(j != -1)
    {
        short values[] = (short[])getElementAt(j, source);
        node.slots[3] = new ScriptObject(72);
        GameUtil.setShortArray(values, (ScriptObject)node.slots[3]);
        GameUtil.attachArray((ScriptObject)node.slots[2], 7, (ScriptObject)node.slots[3]);
    }
}

    private static void computePosition(ScriptObject node)
{
    int i = GameUtil.getCountA((ScriptObject)node.slots[1]);
    int j = GameUtil.getCountB((ScriptObject)node.slots[1]);
    byte direction = getByteField((ScriptObject)node.slots[1]);
    // With counts a = 2 and b = 1 and both offsets 0, the first value is 32 - 7 = 25 and the
    // second is 8 + 14 = 22. Each value is copied into three counters (5, 7, 3 and 6, 8, 4).
    int k = i * 16 - j * 7 + GameUtil.computeOffset(direction, false, node);
    setIntSlot0(5, k, node);
    setIntSlot0(7, k, node);
    setIntSlot0(3, k, node);
    k = i * 4 + j * 14 + directionOffset(direction, false, node);
    setIntSlot0(6, k, node);
    setIntSlot0(8, k, node);
    setIntSlot0(4, k, node);
}

    public static void initOnce(ScriptObject node)
{
    // Mode acts as a once-only guard. Twelve fixed indices are retained and mode is set to 1, so
    // later calls do nothing. Of these indices, 140, 139, 121, 126 and 114 fall in 104-218 and add
    // per-entry counts.
    if(node.mode == 0)
    {
        ScriptObject manager = getCounterNode(GameUtil.currentNode());
        retain(140, manager);
        retain(139, manager);
        retain(121, manager);
        retain(126, manager);
        retain(102, manager);
        retain(114, manager);
        retain(11, manager);
        retain(9, manager);
        retain(10, manager);
        retain(16, manager);
        retain(20, manager);
        retain(5, manager);
        node.mode = 1;
    }
}

    private static void updateVisibility(boolean visible, ScriptObject node)
{
    // The children are reset and flag E is set only when the state reported by hasEightSet
    // disagrees with visible. Flag B is then recomputed from a fresh query made after setFlagE.
    if(!hasEightSet((ScriptObject)node.slots[14]) != visible)
    {
        markTerminal(GameUtil.resetChildren(GameUtil.getCell((ScriptObject)node.slots[15])));
        GameUtil.setFlagE(visible, node);
    }
    ScriptObject node1 = (ScriptObject)node.slots[14];
    GameUtil.setFlagB(!hasEightSet((ScriptObject)node.slots[14]), node1);
}

    public static void shiftOffset(short dx, short dy, ScriptObject node)
{
    // Tags 138 and 185 shift short slots 1 and 2 and set no flag. Other tags shift slots 4 and 5
    // and mark the current node's seventh flag. The short cast wraps, so 32767 + 1 becomes -32768.
    switch(node.tag)
    {
    default:
        GameUtil.setSlot(4, (short)(getShortSlot0(4, node) + dx), node);
        GameUtil.setSlot(5, (short)(getShortSlot0(5, node) + dy), node);
        setSeventhFlag(true, GameUtil.currentNode());
        break;

    case 138: 
    case 185: 
        GameUtil.setSlot(1, (short)(getShortSlot0(1, node) + dx), node);
        GameUtil.setSlot(2, (short)(getShortSlot0(2, node) + dy), node);
        break;
    }
}

    public static void buildBuffer(boolean wrap, ScriptObject node)
{
    GameSettings settings = (GameSettings)node.slots[3];
    ScriptObject text = (ScriptObject)node.slots[4];
    if(text == null || settings == null)
        return;
    // The method returns without building anything when slot 3 or slot 4 is missing, or when short
    // slot 2 is nonzero and slot 5 has no array.
    if(getShortSlot0(2, node) != 0 && (short[])node.slots[5] == null)
        return;
    // Short slot 5 sets the array length and must be at least 1 for the write to lines[0]. Only
    // element 0 is filled, with the wrapped-line count of the whole text.
    short lines[] = new short[getShortSlot0(5, node)];
    lines[0] = (short)countWrappedLines(text, 0, GameUtil.sizeOfBytes((byte[])text.slots[0]), wrap, settings);
    node.slots[6] = lines;
}

    private static void spawn(short type, int i, int j, ScriptObject node)
{
    ScriptObject node1 = GameUtil.createNode(type, i, j, true, GameUtil.getCell((ScriptObject)node.slots[2]));
    // Each of the five bit counts (indices 0-4) of the new node is copied to node's top parent.
    // The node's overall count is then added to counter 1 of node's child.
    for(int k = 0; k < 5; k++)
    {
        ScriptObject node2 = getTopParent(node);
        GameUtil.setByIndex((byte)k, getBitCount((byte)k, node1), node2);
    }

    ScriptObject node3 = GameUtil.getChild(node);
    int l = GameUtil.getCount(node1);
    setIntSlot0(1, getIntSlot0(1, node3) + l, node3);
}

    public static void insertNode2(ScriptObject node2, ScriptObject node)
{
    ScriptObject manager = (ScriptObject)node.slots[2];
    // The method moves node only when header slots 3 and 4 differ and node is not node2. The
    // current node's seventh flag is set either way.
    if((ScriptObject)manager.slots[3] != (ScriptObject)manager.slots[4] && node != node2)
    {
    	// node is unlinked before it is relinked, so findPrev sees the chain without it. node is
    	// then placed right before node2, and becomes the head in header slot 4 when node2 has no
    	// predecessor.
    	relinkNext(node, manager);
        ScriptObject manager2 = GameUtil.findPrev(node2, manager);
        node.slots[1] = node2;
        if(manager2 != null)
            manager2.slots[1] = node;
        else
            manager.slots[4] = node;
    }
    setSeventhFlag(true, GameUtil.currentNode());
}

    /**
     * Mode 5 freezes the timer. The timer drops by i and is refilled by 200, or 50 for tag 93,
     * once per reset. Starting at 30 with i of 250, it goes to -220, then -20, then 180, with two
     * resets, and true is returned. A negative i raises the timer without any reset.
     */
    public static boolean tickTimer(int i, ScriptObject node)
{
    if((byte)node.mode == 5)
        return false;
    setIntSlot0(2, getIntSlot0(2, node) - i, node);
    boolean rolledOver = false;
    while(getIntSlot0(2, node) <= 0) 
    {
        GameUtil.resetSlot((byte)node.mode, node);
        setIntSlot0(2, getIntSlot0(2, node) + (node.tag != 93 ? 200 : 50), node);
        rolledOver = true;
    }
    return rolledOver;
}

    public static void refreshView(ScriptObject node)
{
    ScriptObject list = (ScriptObject)node.slots[4];
    // Counter 10 picks which element of the slot-4 list becomes first in slot 11. Flag C on slot
    // 11 then follows whether slot 13's mode is nonzero.
    linkAsFirst((ScriptObject)getElementAt(getIntSlot0(10, node), list), (ScriptObject)node.slots[11]);
    refreshView2(node);
    GameUtil.setFlagC(((ScriptObject)node.slots[13]).mode != 0, (ScriptObject)node.slots[11]);
}

    public static void layoutRow(int i, ScriptObject node)
{
    // row is 2 * (i + 1), so i of 3 gives row 8. Slot 7 gets 6 (row - 2), slot 6 gets 7 (row - 1),
    // and slot 14 gets 8 with 5.
    short row = (short)((i + 1) * 30 / 15);
    ScriptObject manager = (ScriptObject)node.slots[7];
    setPairSecond((short)((i + 1) * 30 / 15 - 2), getWidth((ScriptObject)node.slots[7]), manager);
    ScriptObject manager2 = (ScriptObject)node.slots[6];
    setPairFirst((short)(row - 1), GameUtil.getMidValue((ScriptObject)node.slots[6]), manager2);
    setPairSecond(row, (short)5, (ScriptObject)node.slots[14]);
}

    /**
     * The table header holds a base offset in table[0], the sample count in table[1], the cell
     * size in table[2] and a shift in table[3]. Row values are stored from index 7.
     */
    private static void writeShortRow(int i, short value, int samples[], short table[])
{
    table[7 + i] = value;
    for(int j = 0; j < table[1]; j++)
        samples[j] >>= -table[3];

    int k = 7 + table[0];
    short cellSize = table[2];
    int l = i * (cellSize * table[1]);
    // For cell sizes above 1, l is halved and the base is added, so a cell size of 2 stores each
    // sample as a whole short.
    if(cellSize > 1)
    	l = (l >> 1) + k;
    for(int i1 = 0; i1 < table[1]; i1++)
    {
        int sample = samples[i1];
        switch(cellSize)
        {
        case 2:
            table[l] = (short)sample;
            break;

        default:
            // two 8-bit samples are packed into one short
            int index = k + (l >> 1);
            // For cell size 1, an even l keeps the low byte and writes the sample into the high
            // byte, and an odd l does the reverse. With four samples and i of 1, they fill the
            // high and low bytes of base + 2 and base + 3.
            table[index] = (short)(table[index] & 255 << ((l & 1) << 3) | (sample & 0xff) << ((~l & 1) << 3));
            break;
        }
        l++;
    }
}

    private static void createSlot(ScriptObject owner, boolean active, ScriptObject group)
{
    // A distance of 0 creates nothing.
    int distance = GameUtil.getDistance(group.size, (ScriptObject)group.slots[4]);
    if(distance != 0)
    {
        int tens = distance / 10;
        int units = distance - tens * 10;
        // Units are kept in -6..3 by carrying into tens: 47 becomes 5 and -3, while -47 stays -4
        // and -7. The byte casts wrap tens beyond 127.
        if(units > 3)
        {
            units -= 10;
            tens++;
        }
        ScriptObject node = new ScriptObject(owner, (byte)tens, (byte)units, -1, false, active);
        group.slots[5] = node;
        appendEntry((ScriptObject)group.slots[5], (ScriptObject)owner.slots[8]);
    }
}

    private static void appendNode(ScriptObject node2, ScriptObject node)
{
    // Non-74 nodes forward to slot 17, then detach and deactivate slot 21. A tag-74 node appends
    // at the index held in counter 0, so the array in slot 1 must have room. Otherwise the store
    // throws after the counter has already gone up.
    if(node.tag != 74)
    {
        appendNode(node2, (ScriptObject)node.slots[17]);
        GameUtil.detach((ScriptObject)node.slots[21]);
        activateIfBusy(false, (ScriptObject)node.slots[21]);
        return;
    }
    ScriptObject entries[] = (ScriptObject[])node.slots[1];
    int i = getIntSlot0(0, node);
    setIntSlot0(0, i + 1, node);
    entries[i] = node2;
}

    private static void setNext(ScriptObject node2, ScriptObject node)
{
    // The old parent in slot 2 is unlinked first. When the root equals the current node, the state
    // is rebuilt with false before the unlink and with true after the new parent takes node as a
    // child.
    ScriptObject manager = (ScriptObject)node.slots[2];
    if(manager != null)
    {
        if(isRootEqualsCurrent(node))
        {
            setSeventhFlag(true, GameUtil.currentNode());
            GameUtil.buildState(false, node);
        }
        relinkNext(node, manager);
    }
    node.slots[2] = node2;
    if(node2 != null)
    {
        appendChild(node, node2);
        if(isRootEqualsCurrent(node))
        {
            setSeventhFlag(true, GameUtil.currentNode());
            GameUtil.buildState(true, node);
        }
    }
}
}
