/*
 * Static helpers that act on generic Node objects, picking their behaviour from each node's a_2
 * type code and reading or writing its d slots and integer slots. Integer slots are written with
 * CityUtil.g(slot, value, node) and read with getValue(slot, node). The streaming helpers work as
 * a set: loadResource opens the chunk file named by slot 0 into d[3], stores that chunk's length
 * in slot 4 and resets the position in slot 2 to 0. seek and readFully then move through chunks
 * using those slots. Other helpers lay out dialogs, release child nodes, queue input events on the
 * simcitysocieties state and choose a locale.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class CityState {
    public static Node currentNode;
    public static boolean enabled = true;
    public static GameCanvas renderer;
    public static simcitysocieties city;
    public static Object lock;
    public static boolean paused;
    public static int counter;
    public static Node activeContext;
    public static simcitysocieties cityMap;
    public static short[] buffer;
    public static boolean dirty;

    /**
     * Places up to four children from d[2] inside the layout in d[1], using CityUtil.ae and
     * CityUtil.ai for its two dimensions. With e_2 and b both set and an ai value of 100, the last
     * two children get barY = 100 - (22 + 11) / 2 = 84. Children 2 and 3 always receive the same
     * rectangle.
     */
    public static void drawDialog(Node node)
    {
        int height2 = 0, x = 0, scrY = 0, barY = 0;
        Node layout = (Node) node.d[1];
        int height = CityUtil.ae(layout);
        // A nonzero e_2 reserves a 22-unit strip for child 0, inset 12 at each end.
        if (node.e_2 != 0)
        {
            height2 = 22;
            CityUtil.a((short) 12, (short) 0, (short) (height - 12 - 12), (short) height2, ((Node[]) node.d[2])[0]);
        }
        int width = CityUtil.ai(layout);
        int barHeight = 0, barWidth = 0, barLeft = 0;
        // A nonzero b adds a 29 by 11 bar for child 1, centred on the first dimension and flush
        // with the far end of the second. Otherwise child 1 gets a zero-size rectangle.
        if (0 != node.b)
        {
            barHeight = 29;
            barWidth = 11;
            x = (height - 29) / 2;
            barLeft = width - 11;
        }
        scrY = height2 / 2;
        barY = width - (height2 + barWidth) / 2;
        CityUtil.a((short) x, (short) barLeft, (short) barHeight, (short) barWidth, ((Node[]) node.d[2])[1]);
        CityUtil.a((short) 0, (short) scrY, (short) height, (short) barY, ((Node[]) node.d[2])[3]);
        CityUtil.a((short) 0, (short) scrY, (short) height, (short) barY, ((Node[]) node.d[2])[2]);
    }

    /**
     * Type 80 recurses into the value-0 children held in d[1]. Type 138 releases d[1] and sets
     * slot 0 to -101. Every other type releases d[2] if present, nulls it and zeroes slot 1.
     */
    public static void releaseNode(Node node)
    {
        switch (node.a_2)
        {
            case 80:
            {
                for (int index = 0; index < getValue(0, node); index++)
                {
                    releaseNode(((Node[]) node.d[1])[index]);
                }
                break;
            }
            case 138:
            {
                CityUtil.an((Node) node.d[1]);
                CityUtil.g(0, -101, node);
                break;
            }
            default:
            {
                if (((Node) node.d[2]) != null)
                {
                    CityUtil.an((Node) node.d[2]);
                    node.d[2] = null;
                }
                CityUtil.g(1, 0, node);
                break;
            }
        }
    }

    /**
     * Type 30 adds the counts of its children to a base of 8, so two type-118 children whose slot
     * 0 holds 3 and 4 give 8 + 4 + 5 = 17. Type 118 counts itself plus slot 0, and other types
     * return slot 1.
     */
    public static int countEntries(Node node)
    {
        switch (node.a_2)
        {
            case 17:
            {
                int count;
                if (CityUtil.g(node))
                {
                    Node owner = CityUtil.R(lookupOwner(CityUtil.O(CityUtil.S(getCurrentContext()))));
                    Node playback = getPrevious(CityUtil.S(getCurrentContext()));
                    count = CityUtil.d(CityUtil.n(0, owner), playback);
                }
                else if (CityUtil.W(node))
                {
                    count = countItems((Node) node.d[2]);
                }
                else
                {
                    count = 1;
                }
                return count;
            }
            case 118:
            {
                return 1 + getValue(0, node);
            }
            case 30:
            {
                int count = 8;
                for (int index = 0; index < getValue(0, node); index++)
                {
                    count += countEntries(((Node[]) node.d[2])[index]);
                }
                return count;
            }
            default:
            {
                return getValue(1, node);
            }
        }
    }

    /**
     * Type 150 only releases d[1]. Other types release d[5], d[3] and d[1] when d[2] is set, and
     * release d[2] itself only when b is nonzero. They then clear d[4] and reset d[2] and e_2
     * whatever happened before.
     */
    public static void releaseView(Node node)
    {
        if (node.a_2 != 150)
        {
            if (((Node) node.d[2]) != null)
            {
                CityUtil.an((Node) node.d[5]);
                CityUtil.an((Node) node.d[3]);
                CityUtil.an((Node) node.d[1]);
                if (node.b != 0)
                {
                    CityUtil.an((Node) node.d[2]);
                    node.d[2] = null;
                }
            }
            clearNode((Node) node.d[4]);
            node.d[2] = null;
            node.e_2 = 0;
            return;
        }
        if (((Node) node.d[1]) != null)
        {
            CityUtil.an((Node) node.d[1]);
            node.d[1] = null;
        }
    }

    /**
     * Reads the context before the release loop but uses its d[15] body only when d[4] is set. It
     * hands d[3] back to that body and nulls both d[3] and d[4].
     */
    public static void disposeNode(Node node)
    {
        if (((Node) node.d[5]) != null)
        {
            clearNode((Node) node.d[5]);
        }
        if (((Node) node.d[6]) != null)
        {
            propagateMarks(null, (Node) node.d[6]);
            node.d[6] = null;
        }
        Node context = getCurrentContext();
        for (int index = 0; index < getValue(0, node); index++)
        {
            CityUtil.an(((Node[]) node.d[2])[index]);
        }
        if (((Node) node.d[4]) != null)
        {
            CityUtil.d((Node) node.d[3], (Node) context.d[15]);
            node.d[3] = null;
            node.d[4] = null;
        }
    }

    /**
     * Moves the read position of a chunked stream. Chunk size comes from slot 3 and must be
     * nonzero. A type-118 node only records the position in slot 2.
     */
    public static void seek(int position, Node node)
    {
        if (node.a_2 != 118)
        {
            int total = countEntries(node);
            int chunkSize = getValue(3, node);
            int fileIndex;
            int offset;
            // Positions at or past the end are clamped to the end of the last chunk. With total
            // 250 and chunk 100 this gives file 2, offset 50, while position 130 gives file 1,
            // offset 30.
            if (position >= total)
            {
                fileIndex = (total - 1) / chunkSize;
                offset = total - fileIndex * chunkSize;
            }
            else
            {
                fileIndex = position / chunkSize;
                offset = position % chunkSize;
            }
            // Reuse the open stream when seeking forward inside the same file
            if (fileIndex == getValue(0, node) && offset >= getValue(2, node))
            {
                offset -= getValue(2, node);
            }
            else
            {
                // A different file, or a backward seek, reopens the chunk. loadResource resets
                // slot 2 to 0, so the full offset is then skipped from the start.
                CityUtil.g(0, fileIndex, node);
                closeStream(node);
                loadResource(getValue(0, node), node);
            }
            int skipped = 0;
            int step = -1;
            try
            {
                // skip may return fewer bytes than asked, so the loop repeats until the offset is
                // reached or a skip returns 0.
                for (; skipped < offset && step != 0; step = (int) ((InputStream) node.d[3]).skip(offset - skipped), skipped += step) {}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Adds only the bytes actually skipped, so slot 2 matches the stream even after an
            // exception or a short skip.
            CityUtil.g(2, getValue(2, node) + skipped, node);
            return;
        }
        CityUtil.g(2, position, node);
    }

    /**
     * Replaces the child held in d[7]. For types other than 87, the old child is passed to
     * CityUtil.e first, and CityUtil.aA runs only when something changes. A new child is then
     * attached through slot 7 and slot 25 is set to -1. vibrate2(1000) runs when CityUtil.d
     * reports false.
     */
    public static void setChildNode(Node childNode, Node node)
    {
        if (node.a_2 != 87)
        {
            //set param child before change child;
            if (((Node) node.d[7]) != null)
                CityUtil.e(CityUtil.n(7, node), node);
            if (((Node) node.d[7]) != null || childNode != null)
            {
                CityUtil.aA(node);
                node.d[7] = childNode;
            }
            if (null == childNode)
                return;
            attachChild(7, CityUtil.x(node), node);
            setIntValue(25, -1, node);
            if ( !(CityUtil.d(node)))
                vibrate2(1000, node);
        }
        else
        {
            // Type 87 always calls CityUtil.aA and stores the child, even when both old and new
            // are null.
            CityUtil.aA(node);
            node.d[7] = childNode;
        }
    }

    /**
     * Nodes other than type 80 forward the removal to d[15] and then refresh d[18] and d[13].
     */
    public static void removeChild(Node child, Node node)
    {
        if (node.a_2 != 80)
        {
            removeChild(child, (Node) node.d[15]);
            invalidate((Node) node.d[18]);
            CityUtil.f((Node) node.d[13]);
            return;
        }
        for (int index = 0; index < getValue(0, node); index++)
        {
            if (child == ((Node[]) node.d[1])[index])
            {
                // Move the last entry into the freed slot
                CityUtil.g(0, getValue(0, node) - 1, node);
                ((Node[]) node.d[1])[index] = ((Node[]) node.d[1])[getValue(0, node)];
                ((Node[]) node.d[1])[getValue(0, node)] = null;
            }
        }
    }


    /**
     * Type 124 takes a base value from getTileAt and, when CityUtil.V holds, subtracts 30 percent
     * of a second value, clamping at 0. A base of 50 and a second value of 40 give 50 - 12 = 38.
     * Other types scale the width of d[0] by a percentage from lookupLevel, so 38 at level 80
     * gives 30.
     */
    public static int computeWidth(Node node)
    {
        if (node.a_2 == 124)
        {
            int width = 0, height = 0;
            Node playback = getPrevious(CityUtil.S(getCurrentContext()));
            width = getTileAt(CityUtil.n(0, node), 3, playback);
            if (CityUtil.V(node))
            {
                height = getTileAt(node.f, 3, playback);
                width = width - 30 * height / 100;
                if (width < 0)
                    width = 0;
            }
            return width;
        }
        Node parent = parentNode(node);
        int tempWidth = computeWidth((Node) node.d[0]);
        return lookupLevel((byte) 0, parent) * tempWidth / 100;
    }


    /**
     * When f is nonzero, runs the same steps on canvas layers d[3] and d[5] for the selected
     * child: CityUtil.p, propagateMarks, CityUtil.aN. Layer d[2] is linked to both before the
     * canvas is updated recursively.
     */
    public static void refreshLayout(Node node)
    {
        CityUtil.aW(node);
        if (node.f != 0)
        {
            Node canvas = CityUtil.T(getCurrentContext());
            Node child = selectTarget(node);
            CityUtil.p(child, (Node) canvas.d[3]);
            propagateMarks(child, (Node) canvas.d[3]);
            CityUtil.aN((Node) canvas.d[3]);
            CityUtil.p(child, (Node) canvas.d[5]);
            propagateMarks(child, (Node) canvas.d[5]);
            Node layer = (Node) canvas.d[2];
            linkNodes(layer, (Node) canvas.d[5]);
            linkNodes(layer, (Node) canvas.d[3]);
            CityUtil.aN((Node) canvas.d[5]);
            updateRecursive(canvas);
        }
    }


    public static void initNodeArrays(Node owner, int[] entryLengths, int descriptorCount, int startIndex, Node hostNode)
    {
        // Allocate byte[] arrays for each file size
        Node dataNode = new Node(owner, 68);
        hostNode.d[4] = dataNode;
        // The cast to byte wraps counts above 127, so 200 would be stored as -56.
        CityUtil.g(0, (byte)descriptorCount, hostNode);

        CityUtil.g(3, startIndex, hostNode);

        // The type-69 node in d[1] keeps a back reference to the host in its d[5].
        Node node = new Node(69);
        hostNode.d[1] = node;
        ((Node) hostNode.d[1]).d[5] = hostNode;
        // Each descriptor becomes a type-118 node whose slot 0 holds its length and whose d[1]
        // holds a buffer of that length.
        hostNode.d[2] = new Node[descriptorCount];
        for (int index = 0; index < descriptorCount; index++)
        {
            ((Node[]) hostNode.d[2])[index] = new Node(118);
            int bufferSize2 = entryLengths[index];
            Node text = ((Node[]) hostNode.d[2])[index];
            CityUtil.g(0, bufferSize2, text);
            text.d[1] = new byte[bufferSize2];
        }
    }

    /**
     * Offsets the rectangle by target slots 1 and 2 and sets the colour on the Graphics held in
     * d[2]. An outline is drawn as four one-pixel strips through setRect, and each edge is skipped
     * when it lies outside the target's extent given by c, f, e_2 and slot 0.
     */
    private static void fillRect2(short left, short top, short width, short height, boolean fill, int red, int green, int blue, Node target)
    {
        Graphics g = (Graphics) target.d[2];
        g.setColor(red, green, blue);
        left = (short) (left + CityUtil.n(1, target));
        top = (short) (top + CityUtil.n(2, target));
        if ( !fill)
        {
            if (target.f <= top)
                setRect(left, top, width, (short) 1, target); // top
            if (target.c <= left)
                setRect(left, top, (short) 1, height, target); // left
            if (target.f + target.e_2 >= top + height)
                setRect(left, (short) (top + height - 1), width, (short) 1, target); // bottom
            if (target.c + CityUtil.n(0, target) >= left + width)
                setRect((short) (left + width - 1), top, (short) 1, height, target); // right
        }
        else
        {
            setRect(left, top, width, height, target);
        }
    }

    /**
     * Projects map cell (x, y) to screen space: posX = 8x - 4y - direction and posY = 2x + 8y - z.
     * For cell (3, 2) with no offsets this gives (16, 22). The tile's tier picks the drawing entry
     * from g.d[4].
     */
    private static void drawTile(Node target, int x, int y, int direction, int z, Node g)
    {
        final int width = 8;
        final int height = 2;
        int posX = x * width - y * (width / 2) - direction;
        int posY = x * height + y * width - z;
        byte tile = getTile(x, y, (Node) g.d[6]);
        byte tier = CityUtil.c(tileCategory(tile), g);
        // converts the value of 'tile' from 'type id' to 'tileset index of type'
        int frameNumber = -1;
        // Tier 1 frames start at tile id 30. Any other tier leaves frameNumber at -1, so nothing
        // is drawn.
        switch (tier)
        {
            case 0:
            {
                frameNumber = tile - 0;
                break;
            }
            case 1:
            {
                frameNumber = tile - 30;
                break;
            }
        }

        if (-1 != frameNumber)
            CityUtil.a(frameNumber, target, (short) posX, (short) posY, (short) 0, (short) 0, false, false, (AppMidlet) ((Pen[]) g.d[4])[tier]);
    }

    /**
     * Appends an input event to the bounded long array state.o, with its length in state.p. While
     * h or m is set only type 4 gets through, and once k is set every event is dropped.
     */
    public static void queueEvent(int value, int type, simcitysocieties state)
    {
        boolean addValue = true;
        if (state.h || state.m)
        {
            if (4 != type)
            {
                return;
            }
        }
        if (state.k)
            return;
        switch (type)
        {
            case 0:
            case 1:
            {
                if (state.j)
                {
                    state.j = false;
                    // A type-1 event arriving while j is set and q is nonzero only records q and
                    // is not queued.
                    if (1 == type)
                    {
                        if (0 != state.q)
                        {
                            state.q = type;
                            return;
                        }
                    }
                }
                break;
            }
            case 2:
            {
                // Type 2 sets h, saves CityUtil.k(CityUtil.a()) in d, calls aA on the active
                // screen and empties the queue by resetting p under the array's lock.
                state.h = true;
                state.d = CityUtil.k(CityUtil.a());
                CityUtil.a(true, CityUtil.a());
                CityUtil.aA(activeScreen());
                synchronized (state.o)
                {
                    state.p = 0;
                }
                break;
            }
            case 4:
            {
                CityUtil.a(false, CityUtil.a());
                // Setting k makes this the last event accepted by any later call.
                state.k = true;
                break;
            }
            default:
            {
                break;
            }
        }
        synchronized (state.o)
        {
            // Each type has its own capacity: type 0 up to 5 entries, types 2 and 4 up to 8, all
            // others up to 6.
            switch (type)
            {
                case 0:
                {
                    addValue = state.p < 5;
                    break;
                }
                case 2:
                case 4:
                {
                    addValue = state.p < 8;
                    break;
                }
                default:
                {
                    addValue = state.p < 6;
                    break;
                }
            }
        }
        if (addValue)
        {
            state.q = type;
            // The type goes in the high 32 bits and the value in the low 32. The mask stops a
            // negative value from sign-extending, so type 2 with value -1 is stored as
            // 0x00000002FFFFFFFF.
            state.o[state.p] = ((long) type << 32) | (value & 0xFFFFFFFFL);
            state.p = state.p + 1;
        }
    }

    /**
     * Type 6 follows the child in d[6] at getFirstIndex(2, node) and resolves it recursively,
     * unless that index is -1. Type 88 returns d[5] when slot 5 is nonzero and d[5] exists,
     * without resolving further. All other cases return the node itself.
     */
    public static Node resolveTarget(Node node)
    {
        switch (node.a_2)
        {
            case 6:
            {
                if (getFirstIndex(2, node) != -1)
                {
                    int index = getFirstIndex(2, node);
                    node = ((Node[]) node.d[6])[index];
                    node = resolveTarget(node);
                    return node;
                }
                break;
            }
            case 88:
            {
                int active = 0;
                active = CityUtil.n(5, node);
                if (0 != active)
                {
                    if (((Node) node.d[5]) != null)
                        node = (Node) node.d[5];
                }
                break;
            }
        }
        return node;
    }

    public static int lookupLevel(byte pathIndex, Node node)
    {
        Node config = ((Node[]) node.d[1])[pathIndex];
        byte type = 6;
        // Maps pathIndex to a measure type: 0 to 0, 1 through 3 to 1, 4 to 2, 5 to 3 and 6 to 4.
        // Any other index keeps 6.
        switch (pathIndex)
        {
            case 0:
            {
                type = 0;
            }
            break;
            case 1:
            case 2:
            case 3:
            {
                type = 1;
            }
            break;
            case 4:
            {
                type = 2;
            }
            break;
            case 5:
            {
                type = 3;
            }
            break;
            case 6:
            {
                type = 4;
            }
            break;
        }
        int i = 0;
        // Finds the first of six thresholds in d[0].d[1] that the measured value reaches. With
        // thresholds 100, 80, 60, 40, 20, 0 and a value of 65 this stops at 2. If none match, i
        // ends at 6, so each config array needs seven entries.
        while (6 != i)
        {
            if (CityUtil.b((byte) type, node) >= ((int[]) ((Node) node.d[0]).d[1])[i])
                break;
            i++;
        }
        i = (byte)i;
        return ((int[]) config.d[1])[i];
    }

    /**
     * Copies count bytes into bytes starting at offset, moving on to the next chunk file whenever
     * the current one is used up. Reading 25 bytes with slot 4 at 100 and slot 2 at 90 takes 10
     * bytes, loads the next file and takes 15 more.
     */
    public static int readFully(byte[] bytes, int offset, int count, Node node)
    {
        int remaining = count;
        int i = offset + count;
        int workingSize = 0;
        do
        {
            // Bytes left in the current chunk are its length minus the position. loadResource
            // resets the position to 0, so after a reload the full length is available.
            workingSize = getValue(4, node) - getValue(2, node);
            if (workingSize <= 0)
            {
                // Load next file
                closeStream(node);
                int index = getValue(0, node) + 1;
                CityUtil.g(0, index, node);
                loadResource(getValue(0, node), node);
                workingSize = getValue(4, node);
            }
            int readSize = (remaining < workingSize) ? remaining : workingSize;
            try
            {
                int off = 0;
                do
                {
                    // Writes at offset + (count - remaining) + off, so each pass continues where
                    // the previous one stopped.
                    int didRead = ((InputStream) node.d[3]).read(bytes, (i - remaining) + off, readSize - off);
                    off += didRead;
                    if (off == readSize)
                    {
                        break;
                    }
                } while (off >= 0);
                if (off != readSize)
                {
                    throw new IOException();
                }
            }
            catch (Exception e)
            {
            }
            CityUtil.g(2, getValue(2, node) + readSize, node);
            remaining -= readSize;
        } while (remaining > 0);
        return count;
    }

    /**
     * Turns the first nextLocaleIndex codes into two-letter tags, using "en" for unknown codes,
     * then applies the Force-Locale app property. A missing value or "auto" uses the device match
     * from CityUtil.a and returns "menu" when that reports "fail".
     */
    public static final String selectLocale(byte[] availableLocales, int nextLocaleIndex, simcitysocieties state)
    {
        String[] locales = new String[nextLocaleIndex];
        for (int index = 0; index < nextLocaleIndex; index++)
        {
            switch (availableLocales[index])
            {
                case 3:
                {
                    locales[index] = "en";
                    break;
                }
                case 4:
                {
                    locales[index] = "es";
                    break;
                }
                case 5:
                {
                    locales[index] = "fr";
                    break;
                }
                case 6:
                {
                    locales[index] = "da";
                    break;
                }
                case 7:
                {
                    locales[index] = "de";
                    break;
                }
                case 8:
                {
                    locales[index] = "it";
                    break;
                }
                case 9:
                {
                    locales[index] = "pt";
                    break;
                }
                case 10:
                {
                    locales[index] = "nl";
                    break;
                }
                case 11:
                {
                    locales[index] = "zh";
                    break;
                }
                case 12:
                {
                    locales[index] = "jp";
                    break;
                }
                case 13:
                {
                    locales[index] = "no";
                    break;
                }
                case 14:
                {
                    locales[index] = "sv";
                    break;
                }
                case 15:
                {
                    locales[index] = "fi";
                    break;
                }
                case 16:
                {
                    locales[index] = "sc";
                    break;
                }
                case 17:
                {
                    locales[index] = "tc";
                    break;
                }
                case 18:
                {
                    locales[index] = "ru";
                    break;
                }
                default:
                {
                    locales[index] = "en";
                    break;
                }
            }
        }
        String localeOption = ((MIDlet) state).getAppProperty("Force-Locale");
        if ((null != localeOption) && !localeOption.equals("auto"))
        {
            // For "auto-xx", the device locale wins only if it is among the tags. Otherwise the
            // two characters after the prefix are returned, so "auto-fr" falls back to "fr". The
            // property needs at least seven characters for substring(5, 7).
            if (localeOption.startsWith("auto-"))
            {
                String deviceLocale = CityUtil.a(locales, state);
                if (deviceLocale.equals("fail"))
                {
                    return localeOption.substring(5, 7);
                }
                for (int index = 0; index < locales.length; index++)
                {
                    if (locales[index].equals(deviceLocale))
                    {
                        return deviceLocale;
                    }
                }
                return localeOption.substring(5, 7);
            }
            else
            {
                // Any other value is returned unchanged, without checking it against the tags.
                return localeOption;
            }
        }
        else
        {
            String deviceLocale = CityUtil.a(locales, state);
            return deviceLocale.equals("fail") ? "menu" : deviceLocale;
        }
    }


    /**
     * Always discards the holder in d[6] and creates a fresh one. If the node is wider than the
     * selected child, the child goes into the new holder. Otherwise the node takes the child's
     * bounds and the holder stays empty.
     */
    public static void relayout(Node node, Node hostNode)
    {
        if (((Node) hostNode.d[6]) != null)
        {
            setChildNode(null, (Node) hostNode.d[6]);
            hostNode.d[6] = null;
        }
        hostNode.d[6] = new Node(false, 155);
        Node child = selectTarget(node);
        CityUtil.aL(node);
        int width = CityUtil.ae(node);
        int height = CityUtil.ai(node);
        // round the width up to an even value
        CityUtil.a((short) (width + (width % 2)), (short) height, node);
        // Compares the unrounded width, so 37 against a child of width 37 takes the bounds branch
        // even though the node was resized to 38.
        boolean needNew = width > CityUtil.ae(child)  ;
        if (needNew)
        {
            setOrigin((short) 0, (short) 0, node);
            setChildNode(child, (Node) hostNode.d[6]);
            return;
        }
        setBounds((short) 0, (short) 0, CityUtil.ae(child), CityUtil.ai(child), node);
        setChildNode(null, (Node) hostNode.d[6]);
    }

    /**
     * Type 92 forwards to d[0] and type 134 zeroes mode 2. Type 149 copies CityUtil.m(1, node)
     * into mode 2 and then zeroes mode 1. Type 124 walks three groups, taking each group's child
     * count from the short array in d[4] and its children from d[3].
     */
    private static void updateNode(Node node)
    {
        switch (node.a_2)
        {
            case 92:
            {
                updateNode((Node) node.d[0]);
                break;
            }
            case 134:
            {
                setMode(2, 0, node);
                break;
            }
            case 149:
            {
                setMode(2, CityUtil.m(1, node), node);
                setMode(1, 0, node);
                break;
            }
            case 124:
            {
                for (int index = 0; index < 3; index++)
                {
                    for (int i2 = 0; i2 < ((short[]) node.d[4])[index]; i2++)
                        updateNode(((Node[][]) node.d[3])[index][i2]);
                }
                break;
            }
        }
    }

    /**
     * Both branches run CityUtil.a with the same arguments. Nodes other than type 107 also get a
     * type-97 node in d[11] and a type-70 node in d[12], both registered with CityUtil.o. The
     * type-70 node is built from slots 8, 5, 9 and 6 as they stand after CityUtil.a has run.
     */
    public static void initPanel(byte type, int x, int y, int width, int height, int num, int start, int delay, Node node)
    {
        final boolean vertical = true;
        final boolean circular = true;
        if (node.a_2 != 107)
        {
            CityUtil.a( type,  x,  y,  width,  height,  num,  start,  delay,  node);
            node.d[11] = new Node( vertical,  circular, 97);
            CityUtil.o((Node) node.d[11], node);
            node.d[12] = new Node(node, getValue(8, node), getValue(5, node),
                                  getValue(9, node), getValue(6, node), 70);
            CityUtil.o((Node) node.d[12], node);
        }
        else
        {
            CityUtil.a( type,  x,  y,  width,  height,  num,  start,  delay,  node);
        }
    }

    /**
     * Applies only to nodes that pass CityUtil.a against 88, and only for slot-2 codes -4 to -7.
     * The state node gets t(2) when slot 5 is zero, otherwise t(1) or t(0) depending on whether
     * slot 6 is nonzero.
     */
    private static void handleButton(Node node)
    {
        if ((node instanceof Node) && CityUtil.a(((Node) node).a_2, (short)88))
        {
            byte type = (byte) CityUtil.n(2, node);
            boolean left = type == -5;
            boolean right = type == -6;
            boolean fire = type == -4;
            boolean enter = type == -7;
        
            if (left || right || fire || enter)
            {
                Node stateNode = CityUtil.e(0, node);
                
                if (CityUtil.n(5, node) != 0)
                {
                    if (CityUtil.n(6, node) != 0)
                    {
                        CityUtil.t(1, stateNode);
                    }
                    else
                    {
                        CityUtil.t(0, stateNode);
                    }
                }
                else
                {
                    CityUtil.t(2, stateNode);
                }
            }
        }
    }


    public static void layoutChildren(Node node)
    {
        // The slot-1 value from CityUtil.k becomes the boolean passed to CityUtil.a for d[7]. Slot
        // 5 is then computed and passed to the body.
        short bmodified = CityUtil.k(1, node);
        CityUtil.a((Node) node.d[7], 0, 7, 0 != bmodified);
        CityUtil.C(node);
        CityUtil.g(5, getBounds(getScratch((Node) getCurrentContext().d[18]), node), node);
        Node body = (Node) node.d[7];
        CityUtil.d( getValue(5, node), false, body);
    }

    /**
     * Returns CityUtil.aU(node), except when the back layer's package holds a d[2] for which
     * CityUtil.aq is false. In that case it returns false.
     */
    public static boolean isAvailable(Node node)
    {
         boolean available = true;
         Node node2 = getBackLayer(getCurrentContext());
        Node newPackage = (Node) node2.d[1];
        if (((Node) newPackage.d[2]) != null)
        {
            if (((Node) newPackage.d[2]) != null  && CityUtil.aq((Node) newPackage.d[2]))
            {
                available = true;
            }
            else
            {
                available = false;
            }
        }
        if ( !(CityUtil.aU(node)  && available))
        {
            return false;
        }
        else
        {
            return true;
        }
     }

    public static void bindChildren(Node node)
    {
        Node currContext = getCurrentContext();
        Node currentBody = (Node) currContext.d[15];
        Node newPack = CityUtil.w(getValue(1, node), currentBody);
        node.d[3] =  newPack;
        // Must follow the line above, because d[4] is read from the package just stored in d[3].
        node.d[4] = (Node) ((Node) node.d[3]).d[1];
        for (int index = 0; index < getValue(0, node); index++)
        {
            CityUtil.ao(((Node[]) node.d[2])[index]);
        }
    }

    public static void detachNode(Node what)
    {
        disposeNode(what);
        // After disposing the node, any package held in the back layer's d[2] is handed to the
        // current body and the reference is cleared.
        Node context = getBackLayer(getCurrentContext());
        Node backContextPackages = (Node) context.d[1];
        if (( (Node) backContextPackages.d[2]) != null)
        {
            Node currentBody = (Node) getCurrentContext().d[15];
            CityUtil.d(((Node) backContextPackages.d[2]), currentBody);
            backContextPackages.d[2] = null;
        }
     }
    /**
     * Looks up three entries in the bulk package d[2].d[1]: key 0 goes to d[7], CityUtil.l(1) to
     * d[5] and CityUtil.l(3) to d[6].
     */
    public static void createChildren(Node node)
    {
        Node bulkPack = (Node) ((Node) node.d[2]).d[1];
        Node observers = (Node) getCountOf(0, bulkPack);
         node.d[7] = observers;
        Node receivers =  (Node) getCountOf(CityUtil.l(1, node), bulkPack);
        node.d[5] =  receivers;
        Node targets =  (Node) getCountOf(CityUtil.l(3, node), bulkPack);
         node.d[6] = targets;
     }

    /**
     * Stores the flag in e_2 and d[2]. Deactivating passes d[2].d[7] to CityUtil.av and clears it,
     * while activating passes d[2] itself.
     */
    public static void setActive(boolean active, Node node)
    {
         node.e_2 = (short) (active ?  1 :  0);
        setFlagValue(active, (Node) node.d[2]);
        if (!active)
        {
            Node bodyCurr = (Node) node.d[2];
            CityUtil.av((Node) bodyCurr.d[7]);
             bodyCurr.d[7] = null;
            return;
        }
        CityUtil.av((Node) node.d[2]);
     }

    /**
     * Type 117 creates d[2] from the current body only when it is missing. Types 107 and 71 do
     * nothing. Any other type repeats the check on the back layer's d[1].
     */
    public static void ensureChild(Node node)
    {
        switch (node.a_2)
        {
            case 117:
            {
                if (((Node) node.d[2]) == null)
                {
                    Node currentContext = getCurrentContext();
                    Node child = CityUtil.w(  2, (Node) currentContext.d[15]);
                    node.d[2] = child;
                }
                break;
            }
            case 107:
            case 71:
            {
                break;
            }
            default:
            {
                ensureChild((Node) getBackLayer(getCurrentContext()).d[1]);
            }
        }
     }

    /**
     * Codes 0 to 2 select slots 2, 0 and 1. Codes 3 to 6 call aT on the current context's node and
     * send codes 10, 11, 3 and 12 to d[1]. Other codes do nothing.
     */
    private static void runCommand(int count, Node node)
    {
        Node currentNode = getCurrentContext();
        Node currentNodeMine = CityUtil.P(CityUtil.S(currentNode));

        switch (count)
        {
            case 0:
            {
                setSlot((byte)2, node);
                break;
            }
            case 1:
            {
                setSlot((byte)0, node);
                break;
            }
            case 2:
            {
                setSlot((byte)1, node);
                break;
            }
            case 3:
            {
                CityUtil.aT(currentNodeMine);
                CityUtil.d((byte)10, (Node) node.d[1]);
                break;
            }
            case 4:
            {
                CityUtil.aT(currentNodeMine);
                CityUtil.d((byte)11, (Node) node.d[1]);
                break;
            }
            case 5:
            {
                CityUtil.aT(currentNodeMine);
                CityUtil.d((byte)3, (Node) node.d[1]);
                break;
            }
            case 6:
            {
                CityUtil.aT(currentNodeMine);
                CityUtil.d((byte)12, (Node) node.d[1]);
                break;
            }
        }
    }

    public static void loadResource(int count, Node node)
    {
        int bufferLength = 0;
        InputStream LoadResource = null;

        bufferLength = getValue(3, node);
        if (bufferLength > 0)
        {
            // pos is the number of full chunks in the total held in slot 1. Earlier files get the
            // full length and later ones get the remainder, so a total of 250 with chunk 100 gives
            // 100, 100 and 50.
            int pos = getValue(1, node) / bufferLength;
            int smt111 = 0;
            if (count < pos)
            {
                smt111 = bufferLength;
            }
            else
            {
                smt111 = getValue(1, node) - pos * bufferLength;
            }
            CityUtil.g(4, smt111, node);
        }
        CityUtil.g(2, 0, node);
        Node smt1 = (Node) node.d[2];
        Node smt0 = new Node(count, 68);

        // The resource path is built from the file index and d[2]. If the resource is not found,
        // d[3] is left null.
        String path = bytesToString(CityUtil.a(smt0, smt1));
        LoadResource = System.out.getClass().getResourceAsStream(path);
        if (null != LoadResource)
        {
            node.d[3] = LoadResource;
        }
        else
        {
            node.d[3] = null;
        }
     }

    /**
     * When d[2] is the same node as d[1], the last entry is removed by emptying both. Otherwise
     * d[2] moves to that node's own d[1], which is then unlinked. Both the removed node's slot 2
     * and the context's slot 0 drop by one.
     */
    public static void removeLast(Node context)
    {
        Node notAvaliblePack = (Node) context.d[2];
        if (notAvaliblePack != null)
        {
            if (notAvaliblePack == (Node) context.d[1])
            {
                context.d[2] = null;
                context.d[1] = null;
            }
            else
            {
                context.d[2] = (Node) notAvaliblePack.d[1];
                notAvaliblePack.d[1] = null;
            }
            CityUtil.g(2, getValue(2, notAvaliblePack) - 1, notAvaliblePack);
            CityUtil.g(0, getValue(0, context) - 1, context);
        }
    }

}
