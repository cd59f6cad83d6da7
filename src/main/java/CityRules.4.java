/*
 * Static rules that read and change a tree of Node objects, which keep their data in indexed
 * slots, short and int fields, and a numeric type that most methods switch on. Many rules reach
 * shared objects through the node returned by getCurrentContext and call setVisible2 on it to
 * request a redraw after a change. The audio rules take the NodeOps lock before touching a node's
 * timer, level or state fields or its Player. The Scheduler rules chain together: applyDecay
 * lengthens the delay, then feeds calcRate into adjustStat, which clamps the tick and lazily
 * attaches the buffer and cache.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Static rules that act on the game's nodes.
 */
public final class CityRules
{
    /**
     * vibrate2 casts slot 5 of this node to the MIDlet to get its Display, so it must be set
     * before a vibration on a type-48 node.
     */
    public static Node currentNode;
    public static boolean enabled = true;
    public static Controller controller;
    public static simcitysocieties midlet;
    public static Object lock;
    public static boolean pending;
    public static int counter;
    public static Node rootNode;
    public static Node activeNode;
    public static short[] values;

    /**
     * Reports whether this node, or for type 80 any of its children, was active, and clears each
     * leaf's state as a side effect. A leaf counts as active when its state was nonzero or its
     * value 1 is 2 or 4.
     */
    private static boolean isAnyActive(Node node)
    {
        if(node.type != 80)
        {
            // The state is read before it is cleared, so the result reflects the value that was
            // there on entry.
            short previous = node.state;
            node.state = 0;
            return previous != 0 || getValue(1, node) == 2 || getValue(1, node) == 4;
        }
        else
        {
            boolean found = false;
            // The loop does not stop at the first hit, so every child of a type-80 node is visited
            // and has its state cleared.
            for (int k = 0; k < getValue(0, node); k++)
            {
                if(isAnyActive(((Node[])node.slots[1])[k]))
                { found = true; }
            }
            return found;
        }
    }

    /**
     * Types 7 and 44 keep their position in shorts 1 and 2; every other type uses shorts 3 and 4
     * and also asks the context to redraw. The sums are cast to short, so 32767 + 1 wraps to
     * -32768.
     */
    public static void shiftPosition(short x, short y, Node node)
    {
        switch(node.type)
        {
            case 7:
            case 44:
                setShortValue(1, (short)(NodeOps.getShort(1, node) + x), node);
                setShortValue(2, (short)(NodeOps.getShort(2, node) + y), node);
                break;
            default:
                setShortValue(3, (short)(NodeOps.getShort(3, node) + x), node);
                setShortValue(4, (short)(NodeOps.getShort(4, node) + y), node);
                setVisible2(true, getCurrentContext());
                break;
        }
    }

    /**
     * For type 149 the base rate is adjusted by a level looked up from the selected target's slot
     * node; other types return the base rate unchanged.
     */
    public static int calcRate(Node node)
    {
        if (node.type == 149)
        {
            int lastFirePos = NodeOps.getBaseRate(node);
            Node slot = getSlotNode(NodeOps.getTarget(NodeOps.getSelection(getCurrentContext())));
            if (NodeOps.isCapped(node))
            {
                // A capped node is clamped to 1..3, e.g. base 2 plus level 3 gives 5, stored as 3;
                // an uncapped node adds level 2 with no clamp.
                int firePos = lastFirePos + lookupLevel((byte)3, slot);
                if (3 < firePos)
                { firePos = 3; }
                if (1 > firePos)
                { firePos = 1; }
                lastFirePos = firePos;
            }
            else
            { lastFirePos += lookupLevel((byte) 2, slot); }
            return lastFirePos;
        }
        return NodeOps.getBaseRate(node);
    }

    /**
     * Works out a delay bonus for the queue's buffer node: 0 when inactive, 0 while its int 2
     * counter is still positive (the counter is decremented), otherwise 2.
     */
    private static void applyDecay(Scheduler boostQueue)
    {
        Node target = boostQueue.buffer;
        int bonus;
        if(!isActive(target))
        { bonus = 0; }
        else if(NodeOps.getInt(2, target) > 0)
        {
            setCounter(2, NodeOps.getInt(2, target) - 1, target);
            bonus = 0;
        }
        else
        { bonus = 2; }

        int previousDelay = boostQueue.delay;
        int percent = 0;
        // Rating bands 0 to 3 give no extra percent; bands 4, 5 and 6 give 5, 10 and 20; any other
        // band leaves it at 0.
        switch(NodeOps.ratingBand(boostQueue.tick))
        {
            case 0:
                percent = 0;
                break;
            case 1:
                percent = 0;
                break;
            case 2:
                percent = 0;
                break;
            case 3:
                percent = 0;
                break;
            case 4:
                percent = 5;
                break;
            case 5:
                percent = 10;
                break;
            case 6:
                percent = 20;
                break;
        }

        // Integer division applies here: with bonus 2 and percent 20 the extra term is 2*20/100 =
        // 0, so the delay grows by exactly 2.
        boostQueue.delay = previousDelay + (bonus + percent * bonus / 100);
        adjustStat(calcRate(boostQueue.buffer), boostQueue);
    }

    /**
     * Resets the node, sets its level, then gives the sub-nodes in slots 7 and 8 the same byte
     * value and disabled flag; value is truncated to a byte.
     */
    public static void setLevels(Node node, int level, int value, boolean flag)
    {
        NodeOps.reset(node);
        NodeOps.setLevel(level, node);
        setByteField((byte)value, (Node)node.slots[7]);
        setByteField((byte)value, (Node)node.slots[8]);
        setDisabled(flag, (Node)node.slots[7]);
        setDisabled(flag, (Node)node.slots[8]);
    }

    /**
     * Only type 17 takes the extra path; every other type just stores the state and calls
     * onStateChanged.
     */
    public static void setMode(byte state, Node node)
    {
        if(node.type != 17)
        { node.state = state; onStateChanged(node); }
        else
        {
            node.state = state;
            NodeOps.setInt(2, 500, node);
            // The retry result is taken before any step, and the loop condition compares a fresh
            // needsRetry against it before running NodeOps.step at most once; state 5 skips
            // stepping entirely.
            boolean retry = needsRetry(node);
            if(state != 5)
            {
                for (int step = 0; step < 1 && retry == needsRetry(node); step++)
                { NodeOps.step(state, node); }
            }
        }
    }

    /**
     * Non-104 nodes get the tone from short 7 and a 1000 ms vibration. Type 104, under the lock,
     * zeroes the timer, flushes slot 0, then reapplies the stored level and state through
     * setVolume and setLooping.
     */
    public static void releaseResources(Node tree)
    {
        if(tree.type != 104)
        {
            NodeOps.setTone(NodeOps.getShort(7, tree), tree);
            vibrate2(1000, tree);
        }
        else
        {
            synchronized(NodeOps.getLock()) {
                tree.timer = 0;
                flush((Node)tree.slots[0]);
                // setVolume and setLooping lock the same object again; Java monitors are
                // reentrant, so holding the lock here does not block them.
                setVolume(tree.level, tree);
                setLooping(tree.state != 0, tree);
            }
        }
    }

    /**
     * For types other than 127, a nonzero timer read under the lock means playing; type 127 counts
     * as playing when extra is nonzero or value 1 is 0.
     */
    public static boolean isPlaying(Node param1)
    {
        if(param1.type != 127)
        {
            short timer;
            synchronized(NodeOps.getLock()) { timer = param1.timer; }
            return timer != 0;
        }
        return param1.extra != 0 || getValue(1, param1) == 0;
    }

    /**
     * Intersects the requested rectangle with the node's area (left timer, top level, width short
     * 0, height extra), clips to it and fills it with the Graphics in slot 2.
     */
    private static void clipAndFill(short x1, short y1, short x2, short y2, Node node)
    {
        int p1 = node.timer + NodeOps.getShort(0, node);
        int p2 = node.level + node.extra;
        int p3 = x1 + x2;
        int p4 = y1 + y2;
        // Example: area left 10 with width 100 and request x1 0, width 50 gives left 10 and right
        // min(110, 50) = 50, so width 40.
        if(node.timer > x1)
           x1 = node.timer;
        if(node.level > y1)
           y1 = node.level;
        if(p1 < p3)
           p3 = p1;
        if(p2 < p4)
           p4 = p2;
        short width = (short)(p3 - x1);
        short height = (short)(p4 - y1);
        setClip(x1, y1, width, height, node);
        ((Graphics)(node.slots[2])).fillRect(x1, y1, width, height);
    }

    /**
     * The list is slot 1 of the context's slot-10 node; a child is only created and attached when
     * isReady holds and slot 2 is present.
     */
    public static void applyReady(Node node)
    {
        Node list = (Node)((Node)getCurrentContext().slots[10]).slots[1];
        if(isReady(node) && (Node)node.slots[2] != null)
        {
            Node child = NodeOps.createChild(1, list);
            attach(child, (Node)node.slots[2]);
            setFlag(true, child);
        }
    }

    /**
     * Removes the last entry from slot 1 and checks its owner. When the owner is kind 5 and the
     * context's slot-18 mode is not 2, it repeats on the same node, removing entries until that no
     * longer holds or no owner is found.
     */
    public static void updateRecursive(Node node)
    {
        Node context = getCurrentContext();
        Node child = (Node)node.slots[1];
        removeLast(child);
        Node owner = getOwner(child);
        if(owner != null)
        {
            if(getKind(owner) == 5 && NodeOps.getMode((Node)context.slots[18]) != 2)
            {
                updateRecursive(node);
                return;
            }
            // The result of contains is not used; only the call itself is made.
            NodeOps.contains(owner, (Node)node.slots[2]);
        }
    }

    /**
     * Shows a choice built from the sibling after the selected entry of slot 14, using its label,
     * size and node count, on the slot-7 node of slot 13, then requests a redraw.
     */
    public static void applyChoice(boolean flag, Node node)
    {
        Node next = getNextSibling(NodeOps.getSelected((Node)node.slots[14]));
        Node target = (Node)((Node)node.slots[13]).slots[7];
        NodeOps.showChoice(NodeOps.getLabel(next), getSize(next), countNodes(next), flag, target);
        setVisible2(true, getCurrentContext());
    }

    /**
     * Acts only on a real change, so setting the same value twice posts no second -126 event;
     * short 5 holds 1 for enabled and 0 for disabled.
     */
    public static void setEnabledFlag(boolean flag, Node node)
    {
        if((flag ? 1 : 0) != NodeOps.getShort(5, node))
        {
            setShortValue(5, (short)(flag ? 1 : 0), node);
            postEvent(node, -126, flag ? 1 : 0, node);
            // When a node is disabled while it is the selection in the context's slot 6, it is
            // deselected so nothing stays selected on a disabled node.
            if(NodeOps.getShort(5, node) == 0 && isSelected((Node)getCurrentContext().slots[6], node))
            { NodeOps.deselect(node); }
        }
    }

    /**
     * State 0 marks tracks as not yet registered; setting state to 1 afterwards keeps the seven
     * registrations from being repeated on later calls.
     */
    public static void initTracks(Node node)
    {
        if(node.state == 0)
        {
            Node tracks = (Node)getCurrentContext().slots[15];
            NodeOps.registerTrack(31, tracks);
            NodeOps.registerTrack(30, tracks);
            NodeOps.registerTrack(26, tracks);
            NodeOps.registerTrack(20, tracks);
            NodeOps.registerTrack(6, tracks);
            NodeOps.registerTrack(7, tracks);
            NodeOps.registerTrack(5, tracks);
            node.state = 1;
        }
    }

    /**
     * A nonzero state is simply cleared. Otherwise a nonzero value 4 is a pending item: the
     * context's slot-17 node is re-enabled, value 4 is zeroed before the queue entry is removed,
     * and the saved value is then applied.
     */
    private static void toggleState(Node node)
    {
        if(node.state != 0) { node.state = 0; return; }
        if(getValue(4, node) != 0)
        {
            setDisabled(false, (Node)getCurrentContext().slots[17]);
            int previous = getValue(4, node);
            NodeOps.setInt(4, 0, node);
            removeFromQueue((Node)node.slots[5]);
            applyPending(previous, node);
        }
    }

    /**
     * Copies ints 0 and 1 from the slot-1 node into this node, then drops slot 2 and zeroes extra.
     */
    private static void resetSlot(Node node)
    {
        NodeOps.setInt(0, getValue(0, (Node)node.slots[1]), node);
        NodeOps.setInt(1, getValue(1, (Node)node.slots[1]), node);
        node.slots[2] = null;
        node.extra = 0;
    }

    /**
     * Resolves the scratch node of slot 14's target; if visible, its state is cleared and it is
     * updated. A slot-10 node is then detached, its children released and the slot emptied.
     */
    public static void releaseSlot(Node node)
    {
        Node r = NodeOps.resolve(getScratch(NodeOps.getTarget((Node)node.slots[14])));
        if(NodeOps.isVisible(r))
        {
            r.state = 0;
            updateSelf(r);
        }
        if((Node)node.slots[10] != null)
        {
            detach((Node)node.slots[10], node);
            releaseChildren((Node)node.slots[10]);
            node.slots[10] = null;
        }
    }

    /**
     * Needs all three slots present and clear and the low byte of extra equal to 4; because of the
     * byte cast, extra 260 also passes.
     */
    public static boolean isReady(Node node)
    { return (Node)node.slots[0] != null && NodeOps.isClear((Node)node.slots[0]) && (Node)node.slots[1] != null && NodeOps.isClear((Node)node.slots[1]) && (Node)node.slots[2] != null && NodeOps.isClear((Node)node.slots[2]) && 4 == (byte)node.extra; }

    /**
     * Each byte is masked with 0xff so it becomes a char from 0 to 255, e.g. byte -23 becomes char
     * 233; the count comes from NodeOps.length.
     */
    public static String bytesToString(Node node)
    {
        char[] p = new char[(NodeOps.length((byte[])node.slots[0]))];

        for(int r = 0; r < NodeOps.length((byte[])node.slots[0]); r++)
        { p[r] = (char)(((byte[])node.slots[0])[r] & 0xff); }
        return new String(p);
    }

    /**
     * Sets up the area, stores limit in int 10 and height in int 9, then creates two child nodes,
     * keeps them in slots 11 and 12 and adds both as children.
     */
    public static void initRegion(byte kind, int x, int y, int width, int height, int limit, Node node)
    {
        NodeOps.initArea(kind, x, y, width, height, node);
        NodeOps.setInt(10, limit, node);
        NodeOps.setInt(9, height, node);
        Node first = new Node(true, true, 97);
        node.slots[11] = first;
        NodeOps.addChild((Node)node.slots[11], node);
        Node second = new Node(node, 0, -96, 9, 1, 70);
        node.slots[12] = second;
        NodeOps.addChild((Node)node.slots[12], node);
    }

    /**
     * Uses the second node of the slot's slot-26 array as the clip; its width is set from the
     * measured text of node using the clip's StateBlock, and its height is kept.
     */
    public static void playClip(Node node, Node slot)
    {
        Node clip = ((Node[])slot.slots[26])[1];
        NodeOps.setText(node, clip);
        NodeOps.clear(clip);
        StateBlock block = (StateBlock)clip.slots[3];
        NodeOps.setSize((short)measure(node, 0, NodeOps.length((byte[])node.slots[0]), block), NodeOps.getHeight(clip), clip);
    }

    /**
     * Short 7 on the slot-13 node is set to 1 when not paused and 0 when paused.
     */
    public static void setPaused(boolean flag, Node node)
    {
        Node inner = (Node)node.slots[13];
        setDisabled(flag, (Node)inner.slots[13]);
        NodeOps.refresh(inner);
        setShortValue(7, (short)(!flag ? 1 : 0), (Node)node.slots[13]);
        clearChildren2((Node)node.slots[13]);
    }

    /**
     * Walks both ends toward each other until they meet. A non-positive steps advances tree and
     * posts -128 with 0; a non-negative steps advances node2. So steps moves one toward zero each
     * call, and at zero both ends advance.
     */
    public static void moveBetween(Node tree, Node node2, int steps)
    {
        if(tree == node2)
            return;

        int remaining = steps;
        Node moved = null;
        if(steps <= 0)
        {
            Node current = tree;
            postEvent(current, -128, 0, current);
            tree = getNextNode(tree);
            remaining = steps + 1;
        }
        if(steps >= 0)
        {
            moved = node2;
            node2 = getNextNode(node2);
            remaining--;
        }
        // Each node taken from the node2 side gets its -128 event with 1 only after the recursion
        // returns, so those events are posted in reverse order.
        moveBetween(tree, node2, remaining);
        if(moved != null)
            postEvent(moved, -128, 1, moved);
    }

    /**
     * Lengths come from NodeOps.length, so bytes past that length are not compared.
     */
    public static boolean sameData(Node node1, Node node2)
    {
        int p = NodeOps.length((byte[])node2.slots[0]);
        if(NodeOps.length((byte[])node1.slots[0]) != p)
           return false;
        for(int r = 0; r < p; r++)
        {
            if(((byte[])node2.slots[0])[r] != ((byte[])node1.slots[0])[r])
               return false;
        }
        return true;
    }

    /**
     * After refreshing links, pops item 6 from the slot-4 source into slot 10, then item 5 into
     * slot 7 of the slot-11 node, in that order.
     */
    public static void linkChildren(Node node)
    {
        refreshLinks(node);
        Node source = (Node)node.slots[4];
        Node target = (Node)popItem(6, source);
        node.slots[10] = target;
        target = (Node)popItem(5, source);
        ((Node)node.slots[11]).slots[7] = target;
    }

    /**
     * True only when a slot-2 child exists and isDone reports it unfinished; a missing child gives
     * false. Both branches of the switch make the same isDone call.
     */
    public static boolean needsRetry(Node param1)
    {
        if((Node)param1.slots[2] != null)
        {
            Node child = (Node)param1.slots[2];
            boolean done;
            switch(child.type)
            {
                case 57:
                case 106:
                    done = isDone(child);
                    break;
                default:
                    done = isDone(child);
            }

            if(!done)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 138 checks slot 1 and every other type checks slot 2; the slot must be present and
     * clear.
     */
    public static boolean hasAudioSource(Node node)
    {
        if(node.type != 138)
        {
            if((Node)node.slots[2] != null && NodeOps.isClear((Node)node.slots[2]))
               return true;
            return false;
        }
        if((Node)node.slots[1] != null && NodeOps.isClear((Node)node.slots[1]))
           return true;
        return false;
    }

    public static void setVolume(short volume, Node node)
    {
        try {
            synchronized(NodeOps.getLock()) {
                // The level is stored before touching the Player, so it is kept even if the
                // control lookup throws and the exception is swallowed.
                node.level = volume;
                if(node.slots[0] != null)
                {
                    VolumeControl control = (VolumeControl)((Player)((Node)node.slots[0]).slots[2]).getControl("VolumeControl");
                    if(control != null)
                    { control.setLevel(volume * 100 / 255); }
                }
            }
        } catch(Exception ignored) { }
    }

    /**
     * Zeroes int 1 of the slot-4 source before popping an item into slot 6, then rebuilds the
     * first value-0 children of slot 2.
     */
    public static void resetChildren(Node node)
    {
        Node source = (Node)node.slots[4];
        NodeOps.setInt(1, 0, source);
        Node item = (Node)popItem(-1, source);
        node.slots[6] = item;
        for(int k = 0; k < getValue(0, node); k++)
        { NodeOps.rebuild(((Node[])node.slots[2])[k]); }
    }

    /**
     * Types other than 48 store the duration and set short 6 to 1, then start the node. Type 48
     * vibrates the device through Display only while its state is nonzero; the duration is in
     * milliseconds.
     */
    public static void vibrate2(int duration, Node node)
    {
        if(node.type != 48)
        {
            setShortValue(6, (short)1, node);
            setIntValue(2, duration, node);
            NodeOps.start(node);
        }
        else
        {
            if(node.state != 0)
            {
                Display.getDisplay((simcitysocieties)currentNode.slots[5]).vibrate(duration);
                System.currentTimeMillis();
            }
        }
    }

    /**
     * The parameters are stored at indices 0, 2, 1, 3 for fromCity, toCity, moveCost and buyCost,
     * not in argument order.
     */
    public static void initSlots(Node node, int fromCity, int toCity, int moveCost, int buyCost, Node node3)
    {
        node3.slots[0] = node;
        NodeOps.setParam(0, fromCity, node3);
        NodeOps.setParam(2, toCity, node3);
        NodeOps.setParam(1, moveCost, node3);
        NodeOps.setParam(3, buyCost, node3);

        Node first = new Node(node3, 105);
        node3.slots[4] = first;
        Node second = new Node(node3, 105);
        node3.slots[3] = second;
    }

    /**
     * dims must have at least three elements or the reads throw; only dims[0] and dims[1] form the
     * rectangle, which starts at 0,0.
     */
    public static void initBuffer(int[] dims, Node node)
    {
        int[] copy = new int[3];
        copy[0] = dims[0];
        copy[1] = dims[1];
        copy[2] = dims[2];

        short[] s = NodeOps.makeRect((short)0, (short)0, (short)dims[0], (short)dims[1]);
        node.slots[1] = s;
    }

    public static void setLooping(boolean state, Node node)
    {
        synchronized (NodeOps.getLock())
        {
            // The state is recorded even when there is no player, so a later releaseResources can
            // reapply it.
            node.state = (short) (state ? 1 : 0);
            if(node.slots[0] != null)
            { ((Player)((Node)node.slots[0]).slots[2]).setLoopCount(state? -1: 1); }
        }
    }

    /**
     * Maps 0..27 to 0, 28..29 and 44..94 to 2, 30 to 1 and 43 to 3; everything else, including
     * negatives, 31..42 and 95..127, gives 6.
     */
    public static byte classifyRange(byte value)
    {
        if(value >= 0 && value <= 27)
           return 0;
        if((28 <= value && value <= 29) || (44 <= value && value <= 94))
           return 2;
        if(30 <= value && value <= 30)
           return 1;
        if(43 <= value && value <= 43)
           return 3;
        return 6;
    }

    /**
     * Only the first matching entry is found; it is replaced by null instead of removed, so other
     * entries keep their indices, and state 1 marks the vector as changed. No match leaves
     * everything unchanged.
     */
    public static void removeFromQueue(Node parent)
    {
        Node target = (Node)getCurrentContext().slots[8];
        int index = ((Vector) (target.slots[1])).indexOf(parent);
        if(index >= 0)
        {
           ((Vector) (target.slots[1])).setElementAt(null, index);
           target.state = 1;
        }
    }

    /**
     * Bit 0 of the flags becomes short 1 and bit 1 becomes short 2, each as 0 or 1; flags 3 sets
     * both.
     */
    public static void copyFlags(Node node, Node target)
    {
        NodeOps.copyFrom(node, target);
        Record record = (Record)NodeOps.loadRecord((byte)-22, true, false, node);
        target.slots[3] = record;
        byte flags = NodeOps.getFlags(node);
        setShortValue(1, (short)((flags & 1) != 0 ? 1 : 0), target);
        setShortValue(2, (short)((flags & 2) != 0 ? 1 : 0), target);
    }

    /**
     * Gives a step of opposite sign to value 1, growing in three tiers: above 70 is -3, e.g. 50
     * gives -2, -20 gives 1, and anything from -15 to 15 gives 0.
     */
    public static byte volumeStep(Node volume)
    {
        int volumeTemp = 0;
        if(getValue(1, volume) > 70)
        { volumeTemp = -3; }
        else if(getValue(1, volume) > 30)
        { volumeTemp = -2; }
        else if(getValue(1, volume) > 15)
        { volumeTemp = -1; }
        else if(getValue(1, volume) < -70)
        { volumeTemp = 3; }
        else if(getValue(1, volume) < -30)
        { volumeTemp = 2; }
        else if(getValue(1, volume) < -15)
        { volumeTemp = 1; }
        return (byte)volumeTemp;
    }

    public static void refreshLinks(Node node)
    {
        updateRecursiveLinks(node);
        // Slot 8's slot 2 is pointed at slot 7 only when slot 7's short 5 is nonzero; otherwise it
        // is left as it was.
        if(NodeOps.getShort(5, (Node)node.slots[7]) != 0)
        { ((Node)node.slots[8]).slots[2] = (Node)node.slots[7]; }
    }

    public static void notifyChanged(Node node)
    {
        // Links the slot-2 node to a node three slots deep under slot 1, then sets int 1 to 3.
        linkTo((Node)((Node)((Node)node.slots[1]).slots[13]).slots[17], (Node)node.slots[2]);
        NodeOps.setInt(1, 3, node);
    }

    public static void resizeSlots(int index, Node node)
    {
        // Width is (index + 1) * 2, e.g. index 4 gives 10; the slot-8 node gets 2 less (8) and
        // keeps its height, while slot 12 gets the full width and height 3.
        short width = (short)((index + 1) * 30 / 15);
        Node slot = (Node)node.slots[8];
        NodeOps.setSize((short)((index + 1) * 30 / 15 - 2), NodeOps.getHeight((Node)node.slots[8]), slot);

        NodeOps.setSize(width, (short)3, (Node)node.slots[12]);
    }

    // Gains shrink as the total grows; the total is capped at 99999.
    public static void add(int value, Node card)
    {
        // The tier is chosen from the total before the gain: at 45000, a gain of 1000 is halved to
        // 500, giving 45500. Negative values are scaled the same way.
        int current = getValue(0, card);
        if(current >= 60000)
            value = value * 25 / 100;
        else if(current >= 40000)
            value = value * 50 / 100;
        else if(current >= 20000)
            value = value * 75 / 100;
        NodeOps.setInt(0, getValue(0, card) + value, card);
        int total = getValue(0, card);
        if(99999 < total)
            total = 99999;
        NodeOps.setInt(0, total, card);
    }

    /**
     * Counts across three groups, where slot 4 holds each group's entry count and slot 3 the
     * entries; only the low byte of each entry's level is compared.
     */
    public static int countOfType(byte type, Node node)
    {
        int count = 0;
        for(int c = 0; c < 3; c++)
        {
            for(int k = 0; k < ((short[])node.slots[4])[c]; k++)
            {
                if((byte)((Node[][])node.slots[3])[c][k].level == type)
                { count++; }
            }
        }
        return count;
    }

    public static void adjustStat(int amount, Scheduler queue)
    {
        // The sum is clamped to -100..100, e.g. tick 95 plus 10 gives 100; the buffer and cache
        // are attached only when missing.
        short p = (short)(queue.tick + amount);
        if(-100 > p)
           p = -100;
        if(100 < p)
           p = 100;
        queue.tick = p;
        if(queue.buffer == null)
           NodeOps.attachBuffer(queue);
        if(queue.cache == null)
           NodeOps.attachCache(queue);
    }

    /**
     * Type 118 is a leaf that reports its own state; other types search their first value-0
     * children and stop at the first active one.
     */
    private static boolean hasActiveDescendant(Node node)
    {
        boolean temp = false;
        if(node.type != 118)
        {
            for(int cNode = 0; cNode < getValue(0, node); cNode++)
            {
                if(hasActiveDescendant(((Node[])node.slots[2])[cNode]))
                {
                    temp = true;
                    break;
                }
            }
            return temp;
        }
        return node.state != 0;
    }

    public static void propagateMarks(Node node, Node node2)
    {
        // The listed types pass through without marking and follow slot 5 when present. Types 63
        // and 164 are marked and continue into slot 6. Any other type is marked and ends the walk.
        switch(node2.type)
        {
            case 13:
            case 14:
            case 37:
            case 38:
            case 39:
            case 43:
            case 52:
            case 59:
            case 61:
            case 62:
            case 71:
            case 73:
            case 78:
            case 81:
            case 102:
            case 103:
            case 107:
            case 111:
            case 135:
            case 142:
            case 145:
            case 151:
            case 156:
            case 159:
            case 162:
            case 172:
            case 174:
                if((Node)node2.slots[5] != null)
                   propagateMarks(node, (Node)node2.slots[5]);
                break;
            case 63:
            case 164:
                NodeOps.mark(node, node2);
                propagateMarks(node, (Node)node2.slots[6]);
                break;
            default:
                NodeOps.mark(node, node2);
                break;
        }
    }

    /**
     * A node with no counted children depends only on slot 10 being present and clear.
     */
    public static boolean allChildrenReady(Node node)
    {
        boolean ready = true;
        for(int cNode = 0; cNode < countAt(0, node); cNode++)
        {
            if(!NodeOps.isClear(((Node[])node.slots[8])[cNode]))
            {
               ready = false;
               break;
            }
        }
        if(ready)
        {
            if((Node)node.slots[10] != null && NodeOps.isClear((Node)node.slots[10]))
               return true;
        }
        return false;
    }

    /**
     * Type 120 keeps its counters in slot 4 and every other type in slot 2.
     */
    private static void clearCounter(byte index, Node node)
    {
        if(node.type != 120)
        { ((int[])node.slots[2])[index] = 0; }
        else
        { ((int[])node.slots[4])[index] = 0; }
    }

    /**
     * Returns the first of five children of slot 7 whose short 8 classifies to i; when none match
     * it also returns 0, the same as a match at index 0.
     */
    private static int findIndexOf(int i, Node node)
    {
        for(int k = 0; k < 5; k++)
        {
            if(i == classifyValue((byte)NodeOps.getShort(8, NodeOps.getChild(k, (Node)node.slots[7]))))
            { return k; }
        }
        return 0;
    }

    /**
     * Slot 0 is the next link and slot 1 the previous; the previous node must exist because it is
     * written without a check, and the node's own links are cleared afterwards.
     */
    private static void unlinkNode(Node node)
    {
        Node nodePrv = (Node)node.slots[1];
        Node nodeNxt = (Node)node.slots[0];
        nodePrv.slots[0] = nodeNxt;
        if(nodeNxt != null) nodeNxt.slots[1] = nodePrv;
        node.slots[1] = null;
        node.slots[0] = null;
    }

    public static void ensureCapacity(int len, Node node)
    {
        if(len + 1 > getCapacity(node))
        {
            byte[] keepArray = (byte[])node.slots[0];
            // Rounds len + 1 up past the next multiple of 16: len 14 gives 16, while len 15 and
            // len 20 both give 32.
            node.slots[0] = new byte[((len + 1 >> 4) + 1 << 4)];
            byte[] buffer = (byte[])node.slots[0];
            // Copies the zero-terminated content, terminator included.
            for(int i = 0; ; i++)
            {
                byte value = keepArray[i];
                buffer[i] = value;
                if(value == 0)
                { return; }
            }
        }
    }

    /**
     * Appends node at the tail, with slot 3 of the parent as tail and slot 4 as head; an empty
     * list makes node the head as well.
     */
    public static void insertAfter(Node node, Node parent)
    {
        Node target = (Node)parent.slots[3];
        node.slots[1] = null;
        if(target != null) target.slots[1] = node;
        else parent.slots[4] = node;

        parent.slots[3] = node;
        setVisible2(true, getCurrentContext());
    }

    /**
     * Passes the block's link and next along with true as the fifth argument to NodeOps.lookup.
     */
    private static int lookupValue(byte value, boolean first, boolean second, StateBlock block)
    { return NodeOps.lookup(block.link, value, first, second, true, block.next); }

    /**
     * Type 113 only zeroes int 1; other types clear the flag on each of their first value-0
     * children.
     */
    private static void clearChildren(Node node)
    {
        if(node.type != 113)
        {
            for(int cNode = 0; cNode < getValue(0, node); cNode++)
            { setFlag(false, ((Node[])node.slots[2])[cNode]); }
        }
        else
        { NodeOps.setInt(1, 0, node); }
    }

    /**
     * Types 0 and 121 keep their state. Type 45 also disables its slot-0 node and is removed from
     * the context queue.
     */
    public static void resetState2(Node tree)
    {
        if(tree.type != 45)
        {
            if(!(tree.type == 0 || tree.type == 121))
               tree.state = 0;
        }
        else
        {
            tree.state = 0;
            setDisabled(true, (Node)tree.slots[0]);
            removeFromQueue(tree);
        }
    }

    public static void updateSelf(Node node)
    {
        clearChildren((Node)node.slots[2]);
        // timer is narrowed to a byte, so only its low 8 bits are passed.
        applySettings((Node)node.slots[2], (byte)(node.timer), node.state != 0, node.level, node);
    }

    public static int computePercent(byte flag0, Node target)
    {
        int raw = NodeOps.sumStat(flag0, target);
        int result = raw;
        int base = NodeOps.sumStat((byte)0, target);
        // A zero base returns 0 before any division.
        if(base == 0)
        { return 0; }
        switch(flag0)
        {
            case 0:
                result = 100;
                break;
            case 1:
                // Maps raw from -100*base..100*base onto 0..100, e.g. base 2 and raw 0 give (0 +
                // 200) * 100 / 400 = 50.
                result = (raw - -100 * base) * 100 / (base * 200);
                break;
            case 2:
                // Flags 2 and 3 return stored values instead of the sums, and any flag outside
                // 0..4 returns raw unchanged.
                result = getValue(2, target);
                break;
            case 3:
                result = getValue(1, target);
                break;
            case 4:
                result = raw * 100 / base;
                break;
        }
        return result;
    }
}
