// One portion of a larger class split across several files. It walks a node by its tag and
// fills the node's slots with items taken from its source nodes.
// Members used here but declared in other parts:
//   private static void processChildren(ClassFile node)
//   private static void bindPorts(ClassFile node)
//   public static Object getItem(int index, ClassFile node)
//   private static void prepareLinks(ClassFile node)
//   private static void allocateBuffers(ClassFile node)
//   private static void clearSound(ClassFile node)
//   public static void initChildren2(ClassFile node)
//   public static void addDelta(ClassFile node, ClassFile other)
//   public static ClassFile copyData(ClassFile node, ClassFile other)
//   public static ClassFile getNext(ClassFile node)
//   public static ClassFile getSlot16(ClassFile node)
//   public static ClassFile getSlot15(ClassFile node)
//   private static void initLinks(ClassFile node)
public final class CityDataLoader
{

    /**
     * Shared static state, set up when the class loads: currentNode starts null, enabled starts
     * true and dirty starts false, while cache, lock, offsets, counts, pending and count keep the
     * Java defaults (null or 0) until another part assigns them.
     */
    public static ClassFile currentNode = null;
    public static boolean enabled = true;
    public static Buffer cache;
    public static Object lock;
    public static int[] offsets;
    public static int[] counts;
    public static boolean dirty = false;
    public static ClassFile pending;
    public static int count;

    /**
     * Dispatches on node.tag. Some tags only recurse into one or more child slots, some only call
     * a shared helper, and many call a helper first and then copy numbered items from a source
     * node into the node's own slots or its children's slots. Tags 65 and 40 do nothing, and any
     * tag not listed falls to the default, prepareLinks. Casts are unchecked, so a slot holding
     * the wrong type or null throws ClassCastException or NullPointerException partway through,
     * leaving earlier assignments in place.
     */
    public static void walkNode(ClassFile node)
    {
        switch (node.tag)
        {
            // The three children in slots 6, 10 and 8 are walked, in that order, before this node
            // reads from its own source in slots[12]. The items are then placed out of index
            // order: 1 to slot 17, 2 to slot 13, 37 to slot 16 and 38 to slot 15.
            case 104: {
                walkNode((ClassFile)node.slots[6]);
                walkNode((ClassFile)node.slots[10]);
                walkNode((ClassFile)node.slots[8]);
                ClassFile src = (ClassFile)node.slots[12];
                ClassFile val = (ClassFile)getItem(1, src);
                node.slots[17] = val;
                ClassFile val2 = (ClassFile)getItem(2, src);
                node.slots[13] = val2;
                ClassFile val3 = (ClassFile)getItem(37, src);
                node.slots[16] = val3;
                ClassFile val4 = (ClassFile)getItem(38, src);
                node.slots[15] = val4;
                break;
            }
            // These five tags, and tag 20 below, share the same single action under separate
            // labels.
            case 138:
            case 106:
            case 157:
            case 156:
            case 9:
                initChildren2(node);
                break;
            case 65:
                break;
            case 130:
            case 179:
            case 55:
                BoardLayout.attachChild(node);
                break;
            // Tags 171, 24, 28 and 116 only recurse, each through a different child slot (6, 1, 2
            // and 3 respectively).
            case 171:
                walkNode((ClassFile)node.slots[6]);
                break;
            case 20:
                initChildren2(node);
                break;
            case 24:
                walkNode((ClassFile)node.slots[1]);
                break;
            case 28:
                walkNode((ClassFile)node.slots[2]);
                break;
            case 116:
                walkNode((ClassFile)node.slots[3]);
                break;
            // Two-level lookup: item 9 is read from slots[1] of the node held in slots[3]. It is
            // cast to Asset, not ClassFile, so the item found there must be an Asset.
            case 57: {
                ClassFile parent = (ClassFile)node.slots[3];
                Asset child = (Asset)getItem(9, (ClassFile)parent.slots[1]);
                node.slots[2] = child;
                break;
            }
            // Same two-level shape as tag 57, but the path is slots[1] then slots[1], and item 0
            // is read.
            case 82: {
                ClassFile parent = (ClassFile)node.slots[1];
                ClassFile child = (ClassFile)getItem(0, (ClassFile)parent.slots[1]);
                node.slots[3] = child;
                break;
            }
            case 128: {
                // A fresh array sized by getIntAt6(1, node) replaces slots[7]. The first loop
                // re-reads that count on every pass, so the count must not change while the loop
                // runs. The arrays in slots 10, 13 and 9 are not created here and must already
                // exist with room for getIntAt6(2), getIntAt6(4) and 3 entries.
                int count1 = BoardLayout.getIntAt6(1, node);
                ClassFile[] buf1 = new ClassFile[count1];
                node.slots[7] = buf1;
                ClassFile nested = (ClassFile)((ClassFile)node.slots[11]).slots[1];
                // Item windows in nested start at 12, 20, 26 and 30. They stay apart only while
                // count(1) is 8 or less, count(2) is 6 or less and count(4) is 4 or less. For
                // example, count(1) = 8 reads items 12 to 19, and count(1) = 9 would also read
                // item 20.
                for (int i = 0; i < BoardLayout.getIntAt6(1, node); i++)
                {
                    ClassFile item = (ClassFile)getItem(12 + i, nested);
                    ((ClassFile[])node.slots[7])[i] = item;
                }
                for (int i2 = 0; i2 < BoardLayout.getIntAt6(2, node); i2++)
                {
                    ClassFile item2 = (ClassFile)getItem(20 + i2, nested);
                    ((ClassFile[])node.slots[10])[i2] = item2;
                }
                for (int i3 = 0; i3 < BoardLayout.getIntAt6(4, node); i3++)
                {
                    ClassFile item3 = (ClassFile)getItem(26 + i3, nested);
                    ((ClassFile[])node.slots[13])[i3] = item3;
                }
                ClassFile item4 = (ClassFile)getItem(34, nested);
                node.slots[12] = item4;
                for (int i4 = 0; i4 < 3; i4++)
                {
                    ClassFile item5 = (ClassFile)getItem(30 + i4, nested);
                    ((ClassFile[])node.slots[9])[i4] = item5;
                }
                // Items 34, 35 and 33 go to slots 12, 8 and 14. Item 33 must be in slots[14]
                // before the rebuild below, because that rebuild reads it.
                ClassFile item6 = (ClassFile)getItem(35, nested);
                node.slots[8] = item6;
                ClassFile nested2 = (ClassFile)((ClassFile)node.slots[11]).slots[1];
                ClassFile item7 = (ClassFile)getItem(33, nested2);
                node.slots[14] = item7;
                // Any object already in slots[15] is passed to clearSound and dropped before a
                // replacement is built. Without this, a second walk of the node would overwrite it
                // without clearing. Tags 174 and 113 repeat the same release-then-rebuild pattern
                // on their own slots.
                if ((ClassFile)node.slots[15] != null)
                {
                    clearSound((ClassFile)node.slots[15]);
                    node.slots[15] = null;
                }
                ClassFile audio = (ClassFile)node.slots[14];
                ClassFile buf2 = new ClassFile(audio, 160);
                node.slots[15] = buf2;
                break;
            }
            // Items 0 to 6 of slots[3] fill the array already in slots[1], which needs at least 7
            // entries. Item 7 goes to slots[0].
            case 176: {
                for (int i = 0; i < 7; i++)
                {
                    ClassFile parent2 = (ClassFile)node.slots[3];
                    ClassFile item = (ClassFile)getItem(0 + i, parent2);
                    ((ClassFile[])node.slots[1])[i] = item;
                }
                ClassFile last = (ClassFile)node.slots[3];
                ClassFile lastItem = (ClassFile)getItem(7, last);
                node.slots[0] = lastItem;
                break;
            }
            // Same shape as tag 176, with 15 items (0 to 14) cast to Table into slots[1] and item
            // 15 into slots[0].
            case 178: {
                for (int i = 0; i < 15; i++)
                {
                    ClassFile parent2 = (ClassFile)node.slots[3];
                    Object item = getItem(i, parent2);
                    ((Table[])node.slots[1])[i] = (Table)item;
                }
                ClassFile last = (ClassFile)node.slots[3];
                Object lastItem = getItem(15, last);
                node.slots[0] = (Table)lastItem;
                break;
            }
            // Items 0 to 16 of slots[7] are all consumed: 2 and 3 to slots 11 and 8, 5 to 16 into
            // the 12-entry array in slots[9], then 1, 0 and 4.
            case 174: {
                ClassFile nodesUsed = (ClassFile)node.slots[7];
                ClassFile firstChild = (ClassFile)getItem(2, nodesUsed);
                node.slots[11] = firstChild;
                ClassFile secondChild = (ClassFile)getItem(3, nodesUsed);
                node.slots[8] = secondChild;
                for (int i = 0; i < 12; i++)
                {
                    ClassFile item = (ClassFile)getItem(5 + i, nodesUsed);
                    ((ClassFile[])node.slots[9])[i] = item;
                }
                ClassFile extraChild = (ClassFile)getItem(1, nodesUsed);
                node.slots[10] = extraChild;
                // Item 0 must be stored in slots[13] before visitNode is called with that slot.
                // The rebuild below also builds its object from slots[13].
                ClassFile str = (ClassFile)getItem(0, nodesUsed);
                node.slots[13] = str;
                BoardLayout.visitNode(node, (ClassFile)node.slots[13]);
                ClassFile item2 = (ClassFile)getItem(4, nodesUsed);
                node.slots[12] = item2;
                if ((ClassFile)node.slots[14] != null)
                {
                    clearSound((ClassFile)node.slots[14]);
                    node.slots[14] = null;
                }
                ClassFile mem174 = (ClassFile)node.slots[13];
                ClassFile audio174 = new ClassFile(mem174, 160);
                node.slots[14] = audio174;
                break;
            }
            // initChildren2 runs first. A new handle is then built from three things: the node
            // reached from the root through getSlot16, getTarget and getNext; the container's
            // slots[7]; and item 11 of slots[4]. The handle is stored in the container's slots[9]
            // before the container itself is walked, so it is already in place during that walk.
            // flushBuffer on slots[11] comes last.
            case 164:
                initChildren2(node);
                {
                    ClassFile interfaceObj = (ClassFile)node.slots[4];
                    Handler src = (Handler)getItem(11, interfaceObj);
                    ClassFile container = (ClassFile)node.slots[13];
                    ClassFile filter = getNext(BoardLayout.getTarget(getSlot16(BoardLayout.getRoot())));
                    ClassFile requester = (ClassFile)container.slots[7];
                    ClassFile handle = new ClassFile(filter, requester, src);
                    container.slots[9] = handle;
                    walkNode((ClassFile)node.slots[13]);
                    BoardLayout.flushBuffer((ClassFile)node.slots[11]);
                }
                break;
            case 148:
                allocateBuffers(node);
                break;
            // Unlike tag 148, which stops after allocateBuffers, this tag also rebuilds slots[8]
            // from slots[7], clearing any previous object first.
            case 113:
                allocateBuffers(node);
                {
                    if ((ClassFile)node.slots[8] != null)
                    {
                        clearSound((ClassFile)node.slots[8]);
                        node.slots[8] = null;
                    }
                    ClassFile mem113 = (ClassFile)node.slots[7];
                    ClassFile audio113 = new ClassFile(mem113, 160);
                    node.slots[8] = audio113;
                }
                break;
            // prepareLinks runs first. Item 2 of slots[4] goes into slots[7] of the child in
            // slots[11], item 14 into slots[2] of the child in slots[10], and item 3 into the
            // node's own slots[12].
            case 144:
                prepareLinks(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(2, items);
                    ((ClassFile)node.slots[11]).slots[7] = child;
                    ClassFile child2 = (ClassFile)getItem(14, items);
                    ((ClassFile)node.slots[10]).slots[2] = child2;
                    ClassFile child3 = (ClassFile)getItem(3, items);
                    node.slots[12] = child3;
                }
                break;
            // Both steps target the same child in slots[10]: item 2 is set into its slots[7]
            // before item 3 is passed with it to linkChild.
            case 122:
                prepareLinks(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(2, items);
                    ((ClassFile)node.slots[10]).slots[7] = child;
                    BoardLayout.linkChild((ClassFile)getItem(3, items), (ClassFile)node.slots[10]);
                }
                break;
            // Same pattern as tag 122 shifted to other indices: items 4 and 5 go to the child in
            // slots[11], and item 8 goes into slots[2] of the child in slots[10].
            case 73:
                prepareLinks(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(4, items);
                    ((ClassFile)node.slots[11]).slots[7] = child;
                    BoardLayout.linkChild((ClassFile)getItem(5, items), (ClassFile)node.slots[11]);
                    ClassFile child2 = (ClassFile)getItem(8, items);
                    ((ClassFile)node.slots[10]).slots[2] = child2;
                }
                break;
            case 166:
                initLinks(node);
                break;
            case 172:
                processChildren(node);
                break;
            // Starts with attachChild instead of prepareLinks, then repeats tag 122's steps on
            // slots[10]. It adds item 6 into slots[2] of the child in slots[9].
            case 58:
                BoardLayout.attachChild(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(2, items);
                    ((ClassFile)node.slots[10]).slots[7] = child;
                    BoardLayout.linkChild((ClassFile)getItem(3, items), (ClassFile)node.slots[10]);
                    ClassFile child2 = (ClassFile)getItem(6, items);
                    ((ClassFile)node.slots[9]).slots[2] = child2;
                }
                break;
            // After processChildren, item 3 of slots[10] goes to slots[11]. Items 4 to 10 fill the
            // array in slots[12], which needs at least 7 entries.
            case 54:
                processChildren(node);
                {
                    ClassFile arr54 = (ClassFile)node.slots[10];
                    ClassFile child = (ClassFile)getItem(3, arr54);
                    node.slots[11] = child;
                    for (int i = 0; i < 7; i++)
                    {
                        ClassFile nestedChild = (ClassFile)getItem(4 + i, arr54);
                        ((ClassFile[])node.slots[12])[i] = nestedChild;
                    }
                }
                break;
            // After attachChild, item 1 of slots[4] becomes slots[10] directly, while item 2 goes
            // one level down into slots[7] of the child in slots[11].
            case 50:
                BoardLayout.attachChild(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(1, items);
                    node.slots[10] = child;
                    ClassFile child2 = (ClassFile)getItem(2, items);
                    ((ClassFile)node.slots[11]).slots[7] = child2;
                }
                break;
            // The flag is true exactly when getKind of the root's slot 18 equals 5. Tag 100 uses
            // the same test to choose between two items.
            case 47: {
                boolean isKindFive;
                if (BoardLayout.getKind(BoardLayout.getSlot18(BoardLayout.getRoot())) == 5)
                    isKindFive = true;
                else
                    isKindFive = false;
                BoardLayout.setFlag(isKindFive, node);
                break;
            }
            // Tags 38 and 92 both start with bindPorts. Only tag 38 then reads item 21 of slots[4]
            // into slots[14].
            case 38:
                bindPorts(node);
                {
                    ClassFile child = (ClassFile)getItem(21, (ClassFile)node.slots[4]);
                    node.slots[14] = child;
                }
                break;
            case 92:
                bindPorts(node);
                break;
            case 40:
                break;
            // Items 39 to 42 are read from slots[10] with crossed targets: 41 goes to slot 13 and
            // 42 to slot 15. slots[14] is not set here, so it must already hold a node when item
            // 40 (now in slots[12]) is linked into its slots[7].
            case 36:
                processChildren(node);
                {
                    ClassFile container = (ClassFile)node.slots[10];
                    ClassFile child = (ClassFile)getItem(39, container);
                    node.slots[11] = child;
                    ClassFile child2 = (ClassFile)getItem(40, container);
                    node.slots[12] = child2;
                    ClassFile child3 = (ClassFile)getItem(42, container);
                    node.slots[15] = child3;
                    ClassFile child4 = (ClassFile)getItem(41, container);
                    node.slots[13] = child4;
                    ClassFile first = (ClassFile)node.slots[14];
                    ClassFile second = (ClassFile)node.slots[12];
                    first.slots[7] = second;
                }
                break;
            // prepareLinks runs first. Items 2 and 3 go into children in slots 12 and 10.
            // slots[11] is filled with child 0 of item 1, not with item 1 itself.
            case 117:
                prepareLinks(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(2, items);
                    ((ClassFile)node.slots[12]).slots[7] = child;
                    ClassFile child2 = (ClassFile)getItem(3, items);
                    ((ClassFile)node.slots[10]).slots[2] = child2;
                    ClassFile first = (ClassFile)getItem(1, items);
                    ClassFile child3 = BoardLayout.getChildAt(0, first);
                    node.slots[11] = child3;
                }
                break;
            // The loop consumes items 5 to 16 in pairs. For i = 0 it reads items 5 and 6; for i =
            // 5 it reads items 15 and 16. The first item of each pair is added to a new builder
            // after the separator and copied into arr68[i]. The second goes straight into the
            // array in slots[13]. Both slots 13 and 14 must hold at least 6 entries.
            case 68:
                prepareLinks(node);
                {
                    ClassFile items = (ClassFile)node.slots[4];
                    ClassFile child = (ClassFile)getItem(1, items);
                    node.slots[11] = child;
                    ClassFile child2 = (ClassFile)getItem(2, items);
                    node.slots[10] = child2;
                    ClassFile child3 = (ClassFile)getItem(4, items);
                    ClassFile[] arr68 = (ClassFile[])node.slots[14];
                    for (int i = 0; i < 6; i++)
                    {
                        ClassFile slot = new ClassFile(child3, 12);
                        ClassFile sep = fromString(" - ");
                        BoardLayout.openReader(sep, slot);
                        BoardLayout.openReader((ClassFile)getItem(5 + i * 2, items), slot);
                        copyData(slot, arr68[i]);
                        ((ClassFile[])node.slots[13])[i] = (ClassFile)getItem(5 + i * 2 + 1, items);
                    }
                    // Items 3 and 17 are linked only after the loop. initGrid runs last, so it
                    // sees all 6 entries of slots[14] already filled, plus slots 11 and 12 set
                    // above.
                    ClassFile extra = (ClassFile)getItem(3, items);
                    ((ClassFile)node.slots[12]).slots[7] = extra;
                    ClassFile extra2 = (ClassFile)getItem(17, items);
                    ((ClassFile)node.slots[9]).slots[2] = extra2;
                    initGrid((ClassFile[])node.slots[14], 6, (ClassFile)node.slots[11], 0, (ClassFile)node.slots[12]);
                }
                break;
            // Which Handler is passed to setLayout with item 1 depends on the same root kind test
            // as tag 47: kind 5 selects item 3, any other kind selects item 2.
            case 100:
                initChildren2(node);
                {
                    ClassFile src100 = (ClassFile)node.slots[4];
                    ClassFile val100 = (ClassFile)getItem(1, src100);
                    Handler src100b;
                    Handler val100b;
                    if (BoardLayout.getKind(BoardLayout.getSlot18(BoardLayout.getRoot())) == 5)
                    {
                        src100b = (Handler)getItem(3, src100);
                        val100b = (Handler)src100b;
                    }
                    else
                    {
                        src100b = (Handler)getItem(2, src100);
                        val100b = (Handler)src100b;
                    }
                    setLayout(val100b, val100);
                }
                break;
            // The item index for slots[13] comes from the node itself. If getIntAt6(2, node)
            // returns 5, item 5 is read. Item 0 must be stored in slots[11] before it is linked
            // into slots[7] of the node in slots[12].
            case 71:
                processChildren(node);
                {
                    ClassFile arr71 = (ClassFile)node.slots[10];
                    ClassFile src71 = (ClassFile)getItem(BoardLayout.getIntAt6(2, node), arr71);
                    node.slots[13] = src71;
                    ClassFile val71 = (ClassFile)getItem(1, arr71);
                    node.slots[14] = val71;
                    ClassFile str71 = (ClassFile)getItem(0, arr71);
                    node.slots[11] = str71;
                    ClassFile owner71 = (ClassFile)node.slots[12];
                    ClassFile requester71 = (ClassFile)node.slots[11];
                    owner71.slots[7] = requester71;
                }
                break;
            // Items 0 and 1 of slots[8] fill the Handler array in slots[4], which needs at least 2
            // entries.
            case 45:
                for (int i = 0; i < 2; i++)
                {
                    ClassFile parent = (ClassFile)node.slots[8];
                    Handler item = (Handler)getItem(0 + i, parent);
                    ((Handler[])node.slots[4])[i] = (Handler)item;
                }
                break;
            // Same shape as tag 178, but it reads from slots[4] and fills a ClassFile array.
            case 66:
                for (int i = 0; i < 15; i++)
                {
                    ClassFile parent = (ClassFile)node.slots[4];
                    Object item = getItem(i, parent);
                    ((ClassFile[])node.slots[1])[i] = (ClassFile)item;
                }
                ClassFile lastParent = (ClassFile)node.slots[4];
                Object lastItem = getItem(15, lastParent);
                node.slots[0] = (ClassFile)lastItem;
                break;
            // After processChildren, items from slots[10] are spread across slots 11 to 35 in no
            // fixed index order. The arrays in slots 28, 34, 16 and 15 must already exist, with at
            // least 5, 3, 3 and 3 entries. Item 27 is a short array stored as is. Items 28, 29 and
            // 30 land in slots 25, 24 and 23 in reverse order.
            case 150: {
                processChildren(node);
                ClassFile items = (ClassFile)node.slots[10];
                ClassFile cplx31 = (ClassFile)getItem(0, items);
                node.slots[31] = cplx31;
                ClassFile cplx19 = (ClassFile)getItem(2, items);
                node.slots[19] = cplx19;
                ClassFile cplx33 = (ClassFile)getItem(1, items);
                node.slots[33] = cplx33;
                ClassFile cplx22 = (ClassFile)getItem(4, items);
                node.slots[22] = cplx22;
                ClassFile cplx12 = (ClassFile)getItem(6, items);
                node.slots[12] = cplx12;
                ClassFile cplx32 = (ClassFile)getItem(7, items);
                node.slots[32] = cplx32;
                ClassFile cplx21 = (ClassFile)getItem(13, items);
                node.slots[21] = cplx21;
                ClassFile cplx14 = (ClassFile)getItem(24, items);
                node.slots[14] = cplx14;
                for (int i = 0; i < 5; i++)
                {
                    ClassFile child = (ClassFile)getItem(8 + i, items);
                    ((ClassFile[])node.slots[28])[i] = child;
                }
                ClassFile cplx13 = (ClassFile)getItem(14, items);
                node.slots[13] = cplx13;
                for (int i = 0; i < 3; i++)
                {
                    ClassFile child34 = (ClassFile)getItem(15 + i, items);
                    ((ClassFile[])node.slots[34])[i] = child34;
                    ClassFile child16 = (ClassFile)getItem(18 + i, items);
                    ((ClassFile[])node.slots[16])[i] = child16;
                    ClassFile child15 = (ClassFile)getItem(21 + i, items);
                    ((ClassFile[])node.slots[15])[i] = child15;
                }
                ClassFile cplx11 = (ClassFile)getItem(25, items);
                node.slots[11] = cplx11;
                ClassFile cplx30 = (ClassFile)getItem(5, items);
                node.slots[30] = cplx30;
                short[] arr35base = (short[])getItem(27, items);
                node.slots[35] = arr35base;
                ClassFile cplx23 = (ClassFile)getItem(30, items);
                node.slots[23] = cplx23;
                ClassFile cplx24 = (ClassFile)getItem(29, items);
                node.slots[24] = cplx24;
                ClassFile cplx25 = (ClassFile)getItem(28, items);
                node.slots[25] = cplx25;
                // This link must come after item 0 is stored in slots[31], because it copies that
                // slot into slots[7] of the node in slots[20].
                ClassFile owner150 = (ClassFile)node.slots[20];
                ClassFile requester150 = (ClassFile)node.slots[31];
                owner150.slots[7] = requester150;
                break;
            }
            case 90:
                // Processes 71 rows of 96 bytes, 6816 entries in total. The byte at offset j*96+i,
                // for example j = 2, i = 5 gives 197, is written to the same offset in slots[2]
                // and flagged in slots[1]. Both arrays, and the source, need at least 6816
                // entries.
                byte[] tmpArr = (byte[])getItem(0, (ClassFile)node.slots[8]);
                for (int j = 0; j < 71; j++)
                {
                    int offset = j * 96;
                    for (int i = 0; i < 96; i++)
                    {
                        // Values 31-42 and 95-100 are replaced by 28; the flag is set for values
                        // outside 0-27 that are not 30.
                        byte val;
                        // A Java byte is signed, so stored values of 128 and above arrive as
                        // negatives. They match no range, are kept as is and are flagged. For
                        // example, b = 40 becomes 28 and is not flagged, b = 29 stays 29 and is
                        // flagged, and b = -5 stays -5 and is flagged.
                        int offsetSum = offset + i;
                        byte b = ((byte[])tmpArr)[offsetSum];
                        if (95 <= b && b <= 97)
                        {
                            val = (byte)28;
                        }
                        else
                        {
                            if (31 <= b && b <= 42)
                            {
                                val = (byte)28;
                            }
                            else
                            {
                                if (98 <= b && b <= 100)
                                {
                                    val = (byte)28;
                                }
                                else
                                {
                                    val = b;
                                }
                            }
                        }
                        ((byte[])node.slots[2])[offsetSum] = val;
                        boolean flag;
                        if (!((val >= 0 && val <= 27) || (30 <= val && val <= 30)))
                            flag = true;
                        else
                            flag = false;
                        ((boolean[])node.slots[1])[offsetSum] = flag;
                    }
                }
                // addDelta combines slots[7] with the root's slot 15. Slots 8 and 7 are then
                // cleared, so a second walk of this node would read a null slots[8].
                ClassFile cplx15 = getSlot15(BoardLayout.getRoot());
                addDelta((ClassFile)node.slots[7], (ClassFile)cplx15);
                node.slots[8] = null;
                node.slots[7] = null;
                break;
            // Any tag not matched above only gets prepareLinks, the same first step that tags 144,
            // 122, 73, 117 and 68 take before their own links.
            default:
                prepareLinks(node);
                break;
        }
    }

}
