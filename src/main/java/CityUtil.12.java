/*
 * Builds and drives a tree of PlaybackTask nodes that decide and display simulation actions.
 * findOrCreateTask resolves a kind and level into a cached node whose count holds an opcode, and
 * queues or loads new nodes. runTask later dispatches on that opcode, calling chooseAction to
 * start or finish an event on a shared task. evaluateAction grades codes into small byte verdicts
 * through threshold tables, while addTaskSlot and planTask copy state from the root node into
 * panel frames and links. handleCommand maps negative command codes onto editor list operations
 * and falls back to root-level visibility, enable and shutdown commands.
 */
import java.util.Vector;

public final class CityUtil
{

    /**
     * Its slot 4 holds the Vector that findOrCreateTask appends newly created nodes to when the
     * requesting task is idle.
     */
    public static PlaybackTask root;
    public static boolean enabled = true;
    public static CityStats audio;
    /**
     * Passed to shutdownGame when handleCommand receives -95.
     */
    public static simcitysocieties city;
    public static Object lock;
    public static int counts[];
    public static int heights[];
    public static boolean dirty;
    public static PlaybackTask current;
    public static PlaybackTask previous;
    public static short buffer[];
    /**
     * When set, findOrCreateTask asks the runtime for garbage collection before queuing or loading
     * a new node.
     */
    public static boolean paused;
    public static int tickCount;

    /**
     * Returns the node for kind and level, creating and caching it on first request. Every call
     * re-resolves each dependent kind listed by fillOpcodes recursively with the same level and
     * task, so children are refreshed even on a cache hit.
     */
    private static PlaybackTask findOrCreateTask(int kind, byte level, PlaybackTask task)
    {
        // Nine entries match the capacity passed to fillOpcodes; count is how many of them were
        // filled.
        int ops[] = new int[9];
        int count = fillOpcodes(kind, ops, 9, task);
        PlaybackTask parent = pickKind(kind, level, task);
        int slot = clampIndex(kind);
        PlaybackTask result;
        // The cache lives in the slot 1 array of the parent chosen by pickKind, indexed by
        // clampIndex(kind); a non-null entry skips all creation below.
        if((result = ((PlaybackTask[])parent.slots[1])[slot]) == null)
        {
            PlaybackTask region = (PlaybackTask)task.slots[1];
            int index = 0;
            // Only kinds 27 to 74 can use the level index, so the lookup is skipped for the rest
            // and index stays 0.
            if(kind >= 27 && kind <= 74)
                index = findByteIndex(level, (PlaybackTask)CityLogic.getRootNode().slots[19]);
            // Level-dependent kinds are shifted by 21 opcodes per level index.
            int opcode;
            switch(kind)
            {
            default:
                // Range kinds map linearly, for example kind 12 gives 34 + 3 = 37, kind 20 gives
                // 46 + 2 = 48, and kind 70 with index 1 gives 80 + 21 + 4 = 105. Kinds matching no
                // case or range get opcode 0.
                if(kind >= 9 && kind <= 17)
                    opcode = 34 + kind - 9;
                else
                if(kind >= 18 && kind <= 25)
                    opcode = 46 + kind - 18;
                else
                if(kind >= 58 && kind <= 65)
                    opcode = 88 + 21 * index + kind - 58;
                else
                if(kind >= 66 && kind <= 73)
                    opcode = 80 + 21 * index + kind - 66;
                else
                    opcode = 0;
                break;

            case 54:
                // Kinds 54 to 57 and 74 take the fixed offsets 75 to 79 within a 21-wide block, so
                // with index 2 kind 54 gives 75 + 42 = 117.
                opcode = 75 + 21 * index;
                break;

            case 55:
                opcode = 76 + 21 * index;
                break;

            case 56:
                opcode = 77 + 21 * index;
                break;

            case 57:
                opcode = 79 + 21 * index;
                break;

            case 74:
                opcode = 78 + 21 * index;
                break;

            case 40:
                opcode = 10;
                break;

            case 28:
                opcode = 24;
                break;

            case 26:
                opcode = 22;
                break;

            case 36:
                opcode = 23;
                break;

            case 43:
                opcode = 6;
                break;

            case 44:
                opcode = 7;
                break;

            case 49:
                opcode = 8;
                break;

            case 48:
                opcode = 9;
                break;

            case 41:
                opcode = 28;
                break;

            case 53:
                opcode = 26;
                break;

            case 34:
                opcode = 27;
                break;

            case 29:
                opcode = 21;
                break;

            case 30:
                opcode = 25;
                break;

            case 37:
                opcode = 20;
                break;

            case 35:
                opcode = 18;
                break;

            case 38:
                opcode = 19;
                break;

            case 45:
                opcode = 5;
                break;

            case 1:
                opcode = 30;
                break;

            case 31:
                opcode = 2;
                break;

            case 39:
                opcode = 3;
                break;

            case 47:
                opcode = 4;
                break;

            case 6:
                opcode = 32;
                break;

            case 7:
                opcode = 33;
                break;

            case 33:
                opcode = 17;
                break;

            case 32:
                opcode = 16;
                break;

            case 42:
                opcode = 15;
                break;

            case 4:
                opcode = 45;
                break;

            case 52:
                opcode = 14;
                break;

            case 51:
                opcode = 13;
                break;

            case 50:
                opcode = 12;
                break;

            case 5:
                opcode = 44;
                break;

            case 46:
                opcode = 11;
                break;

            case 8:
                opcode = 43;
                break;

            case 27:
                // Kind 27 depends on the raw level byte rather than the level index: level 2 gives
                // opcode 0, any other level gives 1.
                switch(level)
                {
                case 2:
                    opcode = 0;
                    break;

                default:
                    opcode = 1;
                    break;
                }
                break;

            case 2:
                opcode = 29;
                break;

            case 3:
                opcode = 31;
                break;
            }
            // The new node inherits the requesting task's slot 1 and keeps its opcode in count,
            // which runTask later switches on.
            PlaybackTask created = new PlaybackTask(186);
            created.slots[1] = region;
            created.count = (short)opcode;
            result = created;
            ((PlaybackTask[])parent.slots[1])[slot] = result;
            // The child array is sized from the same int slot that count was stored into, so the
            // loop below, which writes count entries, fits it.
            setIntSlot(5, count, result);
            PlaybackTask children[] = new PlaybackTask[getIntSlot(5, result)];
            result.slots[3] = children;
        }
        for(int i = 0; i < count; i++)
        {
            PlaybackTask child = findOrCreateTask(ops[i], level, task);
            ((PlaybackTask[])result.slots[3])[i] = child;
        }

        // Only nodes that are not pure and have no child of the checked kind are activated; index
        // 1 marks them. An idle task (index 0) queues the node on root's Vector, any other task
        // loads its state at once.
        if(!CityLogic.isPure(result) && !CityLogic.hasChildOfKind(result))
        {
            boolean add = task.index == 0;
            PlaybackTask tmp1 = result;
            boolean tmp2 = add;
            if(paused)
                Runtime.getRuntime().gc();
            if(tmp2)
            {
                Vector vector = (Vector)root.slots[4];
                tmp1.index = 1;
                vector.addElement(tmp1);
            } else
            {
                tmp1.index = 1;
                loadState(tmp1);
            }
        }
        // Runs on every call, cache hit or not, and after the children have been resolved.
        CityLogic.incrementByte(kind, level, task);
        return result;
    }

    /**
     * Returns 0 when an idle task (index 0) starts, 2 when it does not start, and 1 when an active
     * task finishes. Starting draws a stored value from the byte list in slots[1], whose length is
     * kept in int slot 1.
     */
    private static byte chooseAction(PlaybackTask task)
    {
        PlaybackTask root = CityLogic.getRootNode();
        PlaybackTask layer = CityLogic.getSlot16(root);
        PlaybackTask child = CityLogic.getSlot5(layer);
        boolean flag = (PlaybackTask)child.slots[1] != null;
        int action = 2;
        if(task.index == 0)
        {
            // Entry 4 of the root's slot 13 array forces the start; otherwise a roll of 1 to 100
            // must be 20 or less to continue.
            boolean flag1 = ((PlaybackTask[])root.slots[13])[4].index != 0;
            boolean flag2 = true;
            if(!flag1 && randomRange((short)1, (short)100) > 20)
                flag2 = false;
            // With a layer present, starting additionally requires the stats index to be more than
            // 5 below the layer's size or base.
            if(flag)
                if(flag2 && CityLogic.getIndexThree(getChildThree(CityLogic.getSlot16(root))) < CityUtil.getSizeOrBase((PlaybackTask)child.slots[1]) - 5)
                    flag2 = true;
                else
                    flag2 = false;
            if(flag2)
            {
                // The chance of picking a stored value is certain when forced and 50 out of 100
                // otherwise.
                int limit = flag1 ? 100 : 50;
                int stat = 1;
                int offset;
                if(flag1)
                    offset = -1;
                else
                    offset = getIntSlot(0, task);
                // When forced, int slot 0 is set to -1 so the slot 0 <= 0 test below passes;
                // otherwise the existing value is kept, such as the 7 written by the finishing
                // branch, which blocks a pick until it is at or below zero.
                setIntSlot(0, offset, task);
                // With a layer present, stat stays 1 only when the list holds at least one value,
                // since 1 - n < 1 means n > 0.
                if(flag)
                    if(1 - getIntSlot(1, task) < 1)
                        stat = 1;
                    else
                        stat = 0;
                if(stat != 0 && getIntSlot(1, task) > 0 && getIntSlot(0, task) <= 0 && randomRange((short) 1, (short) 100) <= limit)
                {
                    task.index = 1;
                    // Picks a random position among the first n entries, where n is the list
                    // length read from int slot 1.
                    int index = randomRange((short)0, (short)(getIntSlot(1, task) - 1));
                    int value = ((byte[])task.slots[1])[index];
                    int end = index;
                    for(int pos = index + 1; end < 0; end++)
                        ((byte[])task.slots[1])[end] = ((byte[])task.slots[1])[pos++];

                    ((byte[])task.slots[1])[0] = 2;
                    setIntSlot(1, getIntSlot(1, task) - 1, task);
                    task.state = (byte)value;
                } else
                {
                    task.state = (byte)randomRange((short)0, (short)0);
                }
                // The start is reported as 0 whether or not a stored value was picked.
                action = 0;
            } else
            {
                action = 2;
            }
        } else
        {
            task.index = 0;
            // State 2 is the value for which no event is run; any other state becomes an event
            // node, is copied into count and is then reset to 2.
            if((byte)task.state != 2)
            {
                PlaybackTask tmp = new PlaybackTask((byte)task.state, 74);
                task.slots[2] = tmp;
                runEvent((PlaybackTask)task.slots[2]);
                task.count = (byte)task.state;
                task.state = 2;
            }
            CityLogic.setFlagFromBool(true, getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())));
            // Sets int slot 0 to 7, the counter the start branch checks before picking.
            setIntSlot(0, 7, task);
            action = 1;
        }
        return (byte)action;
    }

    /**
     * Grades a code into a byte verdict. For codes 0 to 9 a layer-based comparison is tried first
     * and yields 0, 1, 2 or 8; 8 means no verdict and triggers a fallback yielding 3 to 6. All
     * other codes are graded by how much room remains, returning 0, 1, 2 or 6.
     */
    private static byte evaluateAction(byte code, PlaybackTask task)
    {
        if(code >= 0 && code <= 4)
        {
            PlaybackTask child = (PlaybackTask)task.slots[1];
            byte value = 8;
            PlaybackTask layer = CityLogic.getSlot5(CityLogic.getSlot16(CityLogic.getRootNode()));
            if((PlaybackTask)layer.slots[1] != null)
                if(hasValueAt(code, (PlaybackTask)layer.slots[1]))
                {
                    PlaybackTask tmp = (PlaybackTask)layer.slots[1];
                    int diff = computeRatio(code, tmp) - CityLogic.computePercent(tmp);
                    // Levels 2 to 5 choose ever narrower thresholds, from -30/-20/-10 down to
                    // -10/-5/0; any other level leaves value at 8.
                    switch(computeLevel(tmp))
                    {
                    case 2:
                        value = CityLogic.pickByThreshold(diff, -30, -20, -10, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;

                    case 3:
                        value = CityLogic.pickByThreshold(diff, -25, -15, -10, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;

                    case 4:
                        value = CityLogic.pickByThreshold(diff, -20, -10, -5, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;

                    case 5:
                        value = CityLogic.pickByThreshold(diff, -10, -5, 0, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;
                    }
                }
            if(8 == value)
                value = CityLogic.pickByThreshold(computePercent2(code, child), -55, -85, -20, (byte)3, (byte)4, (byte)5, (byte)6);
            return value;
        }
        if(5 <= code && code <= 9)
        {
            PlaybackTask child = getComponent(task);
            byte direction = (byte)(code - 5);
            byte value = 8;
            // key equals code again, so the layer checks use the same index as direction + 5.
            byte key = (byte)(direction + 5);
            PlaybackTask layer = CityLogic.getSlot5(CityLogic.getSlot16(CityLogic.getRootNode()));
            if((PlaybackTask)layer.slots[1] != null)
                if(hasValueAt(key, (PlaybackTask)layer.slots[1]))
                {
                    PlaybackTask tmp = (PlaybackTask)layer.slots[1];
                    int diff = computeRatio(key, tmp) - CityLogic.computePercent(tmp);
                    switch(computeLevel(tmp))
                    {
                    case 2:
                        value = CityLogic.pickByThreshold(diff, -30, -20, -10, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;

                    case 3:
                        value = CityLogic.pickByThreshold(diff, -25, -15, -10, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;

                    case 4:
                        value = CityLogic.pickByThreshold(diff, -20, -10, -5, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;

                    case 5:
                        value = CityLogic.pickByThreshold(diff, -10, -5, 0, (byte)0, (byte)1, (byte)2, (byte)8);
                        break;
                    }
                }
            if(8 == value)
            {
                // Fallback thresholds for codes 5 to 9 are looked up per direction instead of
                // being fixed.
                value = CityLogic.pickByThreshold(CityLogic.computeScore(direction, child), CityLogic.lookupValue(direction, (byte)3), CityLogic.lookupValue(direction, (byte)4), CityLogic.lookupValue(direction, (byte)5), (byte)3, (byte)4, (byte)5, (byte)6);
            }
            return value;
        } else
        {
            PlaybackTask layer = CityLogic.getSlot5((PlaybackTask)task.slots[5]);
            if((PlaybackTask)layer.slots[1] != null)
            {
                PlaybackTask child2 = (PlaybackTask)layer.slots[1];
                // diff is the free span of the stats node minus int slot 0 of the layer's child.
                int diff = CityLogic.getFreeSpan(getChildThree(CityLogic.getSlot16(CityLogic.getRootNode()))) - CityUtil.getIntSlot0(child2);
                int v1 = 0;
                int v2 = 0;
                int v3 = 0;
                byte opcode = 0;
                // The smaller the remaining gap, the lower the thresholds.
                int loss = CityUtil.getSizeOrBase(child2) - CityLogic.getIndexThree(getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())));
                // Example: a loss of 3 selects opcode 3 and thresholds -2000/-1500/-1000; a loss
                // of 1 or less selects 5 with all thresholds 0; a loss above 6 leaves opcode 0,
                // which the default case turns into 6.
                if(1 >= loss)
                    opcode = 5;
                else
                if(2 >= loss)
                    opcode = 4;
                else
                if(3 >= loss)
                    opcode = 3;
                else
                if(4 >= loss)
                    opcode = 2;
                else
                if(6 >= loss)
                    opcode = 1;
                switch(opcode)
                {
                case 1:
                    v1 = -3000;
                    v2 = -2750;
                    v3 = -2500;
                    break;

                case 2:
                    v1 = -2500;
                    v2 = -2250;
                    v3 = -2000;
                    break;

                case 3:
                    v1 = -2000;
                    v2 = -1500;
                    v3 = -1000;
                    break;

                case 4:
                    v1 = -1000;
                    v2 = -250;
                    v3 = -500;
                    break;

                case 5:
                    v1 = 0;
                    v2 = 0;
                    v3 = 0;
                    break;

                default:
                    return 6;
                }
                return CityLogic.pickByThreshold(diff, v1, v2, v3, (byte)0, (byte)1, (byte)2, (byte)6);
            } else
            {
                return 6;
            }
        }
    }

    /**
     * Dispatches on the low byte of count, the opcode stored by findOrCreateTask. Opcodes 3, 4, 5,
     * 7, 9 and unmatched values do nothing. Cases 11 and 12 call chooseAction on the task found in
     * slot 4 of the stats node, which changes that task's state.
     */
    public static void runTask(PlaybackTask task)
    {
        PlaybackTask root = CityLogic.getRootNode();
        // applyTable also returns the layer whose priority flag opcodes 10 and 6 set.
        PlaybackTask layer = applyTable(root);
        PlaybackTask child = CityLogic.getSlot16(root);
        PlaybackTask base = getChildThree(child);
        PlaybackTask tasks = (PlaybackTask)base.slots[4];
        switch((byte)task.count)
        {
        default:
            break;

        case 10:
            setPriorityFlag(false, layer);
            step(task);
            break;

        case 6:
            setPriorityFlag(true, layer);
            step(task);
            break;

        case 0:
            // Opcode 0 only steps when slot 0 of the task's slot 1 node is empty.
            boolean flag1 = (PlaybackTask)((PlaybackTask)task.slots[1]).slots[0] != null;
            if(!flag1)
                step(task);
            break;

        case 13:
            PlaybackTask child2 = CityLogic.getComponentByIndex(getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())));
            // The random interruption is only considered while the component's int slot 0 is zero
            // or negative.
            boolean flag2 = getIntSlot(0, child2) > 0;
            if(!flag2)
            {
                int v = 0;
                // Chance grows with speed magnitude: 3 gives 33 in 100, 2 gives 25, 1 gives 15,
                // and speed 0 or anything else gives no chance.
                switch(CityLogic.computeSpeed(child2))
                {
                case -3:
                case 3:
                    v = 33;
                    break;

                case -2:
                case 2:
                    v = 25;
                    break;

                case -1:
                case 1:
                    v = 15;
                    break;
                }
                int r = randomRange((short)1, (short)100);
                if(r <= v)
                {
                    PlaybackTask child3 = CityLogic.getComponentByIndex(getChildThree(CityLogic.getSlot16(CityLogic.getRootNode())));
                    child3.index = 1;
                    setIntSlot(0, 4, child3);
                    setChildFour((byte)5, (PlaybackTask)task.slots[1]);
                    CityLogic.setMode((byte)0, task);
                    // On success this break leaves the switch before step, so the task does not
                    // advance this time.
                    break;
                }
            }
            step(task);
            break;

        case 11:
            // A started action with the stats flag set hands off to child mode 3 instead of
            // stepping.
            if(chooseAction(tasks) == 0 && isFlagSet(base))
            {
                setChildFour((byte)3, (PlaybackTask)task.slots[1]);
                CityLogic.setMode((byte)0, task);
            } else
            {
                CityLogic.setMode((byte)0, base);
                step(task);
            }
            break;

        case 7:
            break;

        case 4:
        case 5:
            break;

        case 12:
            // Mode 4 is set only when chooseAction reports a finish, but mode reset and step
            // happen in every case.
            if(chooseAction(tasks) == 1)
                setChildFour((byte)4, (PlaybackTask)task.slots[1]);
            CityLogic.setMode((byte)0, base);
            step(task);
            break;

        case 9:
            break;

        case 8:
            chooseAction2((PlaybackTask)task.slots[0]);
            break;

        case 1:
            boolean flag = (PlaybackTask)CityLogic.getSlot5(child).slots[1] != null;
            if(flag)
                ((PlaybackTask)task.slots[0]).index = (short)((byte)task.index == 0 ? 1 : 0);
            chooseAction2((PlaybackTask)task.slots[0]);
            break;

        case 3:
            break;
        }
    }

    // Fills the next row of the panel for the given code and returns the following row.
    private static int addTaskSlot(byte code, int row, PlaybackTask task)
    {
        // A code with no value in the layer adds nothing and returns row unchanged.
        if(hasValueAt(code, (PlaybackTask)CityLogic.getSlot5(CityLogic.getSlot16(CityLogic.getRootNode())).slots[1]))
        {
            PlaybackTask child = CityLogic.getSlot16(CityLogic.getRootNode());
            PlaybackTask layer = (PlaybackTask)CityLogic.getSlot5(child).slots[1];
            PlaybackTask stats = getChildThree(child);
            boolean locked = CityLogic.isDByteNotTwo(layer);
            boolean met = checkRequirement(code, layer);
            int line = row;
            // Slots 23 and 16 hold two entries per row, so row r uses entries 2r and 2r + 1.
            int pair = row * 2;
            int percent = CityLogic.getPercent(code, stats);
            int shown = percent;
            int value;
            if(code >= 0 && code <= 4)
                value = getValueAt(15 + code - 0, layer);
            else
            if(5 <= code && code <= 9)
                value = getValueAt(20 + (byte)(code - 5) - 0, layer);
            else
                value = 0;
            // divisor is the code 5 percentage and scales the code 6 display.
            int divisor = CityLogic.getPercent((byte)5, stats);
            boolean flag3 = code >= 0 && code <= 4;
            // Codes 5 and 7 and above are shown by linking text nodes; codes 0 to 4 and 6 update
            // image frames instead.
            if(!flag3 && code != 6)
            {
                PlaybackTask poly1 = new PlaybackTask(value, 0);
                PlaybackTask poly2;
                if(code == 5)
                    poly2 = new PlaybackTask(percent, 0);
                else
                {
                    attachNode(CityLogic.makeNodeFromByte((byte)37), poly1);
                    if(divisor > 0)
                        poly2 = CityLogic.createNode(percent, 100);
                    else
                        poly2 = new PlaybackTask(48, 0);
                }
                linkNode(poly2, ((PlaybackTask[])task.slots[23])[pair + 0]);
                linkNode(poly1, ((PlaybackTask[])task.slots[23])[pair + 1]);
            } else
            {
                PlaybackTask poly1;
                if(code >= 0 && code <= 4)
                    poly1 = (PlaybackTask)task.slots[13];
                else
                    poly1 = (PlaybackTask)task.slots[14];
                PlaybackTask poly2 = poly1;
                if(code == 6)
                    shown = divisor == 0 ? 0 : percent / divisor;
                else
                    value = findIndexOf(poly1, value);
                CityLogic.updateFrame(findIndexOf(poly2, shown), ((PlaybackTask[])task.slots[16])[pair + 0]);
                CityLogic.updateFrame(value, ((PlaybackTask[])task.slots[16])[pair + 1]);
                // The frame branch writes its state, code and flag three rows further on than the
                // text branch.
                line += 3;
            }
            // Locked rows show 1 when met and 2 when not; unlocked met rows show 1, and unmet rows
            // show 4 if greater, 3 if less, otherwise 0.
            int state = locked ? (!met ? 2 : 1) : (!met ? !isGreaterAt(code, stats) ? !isLessAt(code, stats) ? 0 : 3 : 4 : 1);
            CityLogic.updateFrame(state, ((PlaybackTask[])task.slots[18])[line]);
            CityLogic.updateFrame(code - 0, ((PlaybackTask[])task.slots[17])[line]);
            CityLogic.setFlag(true, ((PlaybackTask[])task.slots[26])[line]);
            row++;
        }
        return row;
    }

    /**
     * Rebuilds the panel for the entry selected by int slot 5 of slots[15]. Index 8 is treated as
     * special and never reads the layer's boolean array: it uses canAct, counts as not set and
     * always as blocked.
     */
    private static void planTask(PlaybackTask task)
    {
        PlaybackTask root = CityLogic.getRootNode();
        PlaybackTask layer = CityLogic.getSlot16(root);
        int index = CityLogic.getIntAtFive(2, (PlaybackTask)task.slots[15]);
        // The selected table is linked first, then frame 0 is shown, before text for the same
        // index is linked.
        linkTable(((Table[])task.slots[10])[index], (PlaybackTask)task.slots[13]);
        CityLogic.updateFrame(0, (PlaybackTask)task.slots[13]);
        linkNode(((PlaybackTask[])task.slots[19])[index], (PlaybackTask)task.slots[22]);
        if(index != 8 && ((boolean[])CityLogic.getSlot5(layer).slots[0])[index])
            linkNode(new PlaybackTask((PlaybackTask)nextOrCreate(52, (PlaybackTask)task.slots[4]), 0), (PlaybackTask)task.slots[22]);
        PlaybackTask copy = CityLogic.getSlot5(layer);
        boolean flag1 = index == 8 ? canAct(layer) : isActiveChild(layer) && CityLogic.getSizeOrDefault(layer) == index;
        boolean flag2 = index == 8 ? false : ((boolean[])copy.slots[0])[index];
        boolean flag3 = index == 8 ? true : CityLogic.isBlocked(index, copy);
        if(!flag2)
            CityLogic.updateAfterOp((PlaybackTask)task.slots[24]);
        CityLogic.setFlag(flag1, (PlaybackTask)task.slots[12]);
        CityLogic.setFlag(flag2, (PlaybackTask)task.slots[11]);
        CityLogic.setFlag(!flag3, (PlaybackTask)task.slots[18]);
        // Picks link 51 for a blocked entry and 50 otherwise.
        CityLogic.updateSlotLink(true, flag3 ? 51 : 50, task);
        // poly collects the result of linkNodes; its index then decides the flag on slots[16].
        PlaybackTask poly = new PlaybackTask(58);
        linkNodes((PlaybackTask)task.slots[14], ((PlaybackTask[])task.slots[20])[index], true, poly);
        PlaybackTask target = (PlaybackTask)task.slots[9];
        // Layout runs after linking and before centering so that both see the finished node chain;
        // refreshChain comes last.
        CityLogic.layoutNodes(getNextNode((PlaybackTask)task.slots[23]), (PlaybackTask)task.slots[14], target);
        CityLogic.centerNode2((PlaybackTask)task.slots[14]);
        setFlagFromFlag(poly.index != 0, (PlaybackTask)task.slots[16]);
        CityLogic.refreshChain((PlaybackTask)task.slots[16]);
    }

    /**
     * Returns false only when the command matches neither the editor-level cases nor the
     * root-level cases. Any unlisted code is first tried as a child lookup and, when found, copied
     * into the task.
     */
    public static boolean handleCommand(int command, PlaybackTask task)
    {
        boolean flag = true;
        PlaybackTask editor = (PlaybackTask)task.slots[1];
        switch(command)
        {
        case -97:
            boolean flag22 = false;
            PlaybackTask poly5 = CityLogic.getLinkTwo(editor);
            if(poly5 != null)
                dispatchNode(poly5);
            PlaybackTask prev3 = (PlaybackTask)task.slots[1];
            PlaybackTask link = CityLogic.getLinkTwo(prev3);
            // When the first link's byte field is 27, the -11 child is appended and the first link
            // is relinked to slots[2].
            if(link != null && CityLogic.getByteField(link) == 27)
            {
                CityLogic.appendNode(CityLogic.findChildByCode(-11, task), prev3);
                flag22 = true;
            }
            if(flag22)
                CityLogic.linkChild(CityLogic.getLinkTwo(editor), (PlaybackTask)task.slots[2]);
            break;

        case -104:
            // unlinkFirst runs once before the emptiness check, so it is called even on an empty
            // list.
            do
                CityLogic.unlinkFirst(editor);
            while(CityLogic.getLinkTwo(editor) != null);
            editor = CityLogic.findChildByCode(-10, task);
            copyFrom(editor, task);
            break;

        case -103:
            do
                CityLogic.unlinkFirst(editor);
            while(CityLogic.getLinkTwo(editor) != null);
            editor = CityLogic.findChildByCode(-9, task);
            copyFrom(editor, task);
            break;

        case -105:
            // The trailing 0 ends the loop; any code whose child is missing is skipped.
            int commands[] = {
                -9, -8, 2, -5, -3, 0
            };
            for(int i = 0; commands[i] != 0; i++)
            {
                editor = CityLogic.findChildByCode(commands[i], task);
                if(editor != null)
                    CityLogic.appendNode(editor, (PlaybackTask)task.slots[1]);
            }

            CityLogic.linkChild(CityLogic.getLinkTwo((PlaybackTask)task.slots[1]), (PlaybackTask)task.slots[2]);
            break;

        case -101:
            PlaybackTask tmp = CityLogic.getLinkTwo((PlaybackTask)task.slots[1]);
            if(tmp != null)
                CityLogic.linkChild(tmp, (PlaybackTask)task.slots[2]);
            break;

        case -96:
            CityLogic.advanceQueue(task);
            break;

        // -106 does the same as -96.
        case -106:
            CityLogic.advanceQueue(task);
            break;

        default:
            editor = CityLogic.findChildByCode(command, task);
            if(editor != null)
                copyFrom(editor, task);
            else
                flag = false;
            break;
        }
        // Only reached from a failed lookup in the default case, since every explicit case above
        // keeps flag true.
        if(!flag)
        {
            PlaybackTask source = CityLogic.getRootNode();
            PlaybackTask source2 = CityLogic.getSlot16(source);
            PlaybackTask source3 = (PlaybackTask)source.slots[22];
            flag = true;
            switch(command)
            {
            default:
                flag = false;
                break;

            case -94:
                CityLogic.setVisible(false, source3);
                break;

            case -95:
                // The event is dispatched only when the secondary value of slots[10] is 1 and the
                // slot 16 layer exists; refresh and shutdown run either way.
                if(CityUtil.getSecondary((PlaybackTask)source.slots[10]) == 1 && source2 != null)
                    CityLogic.dispatchEvent(source2);
                CityLogic.refreshCurrent();
                shutdownGame(city);
                break;

            case -83:
                CityUtil.setEnabledFlag(true, source3);
                break;

            case -93:
                CityLogic.setVisible(true, source3);
                break;

            case -99:
                // Re-enters command handling through dispatchKey with -103.
                CityLogic.updateRelated(source);
                CityLogic.dispatchKey(-103, task);
                break;

            case -84:
                CityUtil.setEnabledFlag(false, source3);
                break;
            }
        }
        return flag;
    }

}
