/*
 * Static helpers over Node objects whose numbered slots hold typed arrays (int, short, byte,
 * boolean, Graphics or child Node) and whose getters and setters index straight into those arrays.
 * Grid cells are addressed as x + y * 96, and readers and writers move big-endian shorts and ints
 * through CityUtil's byte stream, so a value written by writeInt comes back unchanged through
 * readInt. Several methods walk a chain of nodes by calling selectTarget until it returns null.
 * The public static fields hold shared state, such as the current node whose slot 1
 * getCurrentContext returns.
 */
import javax.microedition.lcdui.Graphics;

public final class CityState {
  public static simcitysocieties city;
  public static CityMap cityMap;
  public static Node activeContext;
  public static boolean enabled = true;
  public static Node currentNode;
  public static simcitysocieties cityRenderer;
  public static boolean paused;
  public static Object lock;
  public static Node selectedNode;
  public static int counter;

  public static int mapIndex(int paramInt) {
    // Shifts codes 10..33 down to 0..23, so 15 becomes 5; any other code passes through unchanged.
    if ((paramInt >= 10) && (paramInt <= 33))
      return paramInt - 10;
    return paramInt;
  }

  public static int getIntValue(int paramInt, Node paramb) {
    return ((int[])paramb.slots[6])[paramInt];
  }

  public static void releaseEntries(Node paramb) {
    // The bound is read again on each pass: int slot 6 entry 0 holds how many Node entries in slot
    // 8 are released.
    for (int i = 0; i < getIntValue(0, paramb); ++i)
      CityUtil.releaseEntry(((Node[])paramb.slots[8])[i]);
  }

  public static boolean isIdle(Node paramb) {
    // The cast keeps only the low eight bits of count, so a count of 256 also counts as zero here.
    return (!(CityUtil.isActive(CityUtil.getState((Node)paramb.slots[4])))) && ((byte) paramb.count == 0);
  }

  public static void setPosition(int paramInt1, int paramInt2, Node paramb) {
    // The first coordinate goes to int index 1 and the second to index 0.
    setIntValue(1, paramInt1, paramb);
    setIntValue(0, paramInt2, paramb);
  }

  public static void setShortValue(int paramInt, short paramShort, Node paramb) {
    ((short[])paramb.slots[0])[paramInt] = paramShort;
  }

  public static boolean isValidTile(int paramInt, int paramInt2, Node paramb) {
    int i = getTile(paramInt, paramInt2, paramb);
    // Negative tile bytes fail as well as ones above 27.
    return ((i >= 0) && (i <= 27));
  }

  public static boolean contains(Node paramb1, Node paramb2) {
    // The start node itself counts, so contains(n, n) is true for any non-null n.
    while (paramb1 != null) {
      if (paramb1 == paramb2)
        return true;
      paramb1 = selectTarget(paramb1);
    }
    return false;
  }

  public static boolean canPlaceAt(int paramInt1, int paramInt2, Node paramb) {
    // Unless isZero holds, the far corner countNodes - 1 cells up and left must also be in bounds:
    // a size of 3 at (5,5) also checks (3,3).
    return ((CityUtil.isInBounds(paramInt1, paramInt2)) && ((isZero(paramb)) || (CityUtil.isInBounds(paramInt1 - countNodes(paramb) + 1, paramInt2 - countNodes(paramb) + 1))));
  }

  public static void setValue(int paramInt1, int paramInt2, Node paramb)
  {
    ((int[])paramb.slots[2])[paramInt1] = paramInt2;
  }

  private static void setClipRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Node paramb) {
    ((Graphics)paramb.slots[2]).setClip(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  private static int toScreenOffset(int paramInt1, int paramInt2) {
    // For (3,2) this gives 3 * 8 - 2 * 4 = 16.
    return paramInt1 * 8 - paramInt2 * 4;
  }

  // Writes the int as two shorts, high half first.
  private static void writeInt(int paramInt, Node paramb) {
    // The cast to short keeps only the low sixteen bits, so sign extension from the shift is
    // dropped.
    writeShort((short)((paramInt & 0xFFFF0000) >> 16), paramb);
    writeShort((short)(paramInt & 0xFFFF), paramb);
  }

  public static int indexOfType(byte paramByte, Node paramb) {
    // Only the first five bytes are searched; the index of the first match is returned.
    for (int i = 0; i < 5; ++i)
      if (paramByte == ((byte[])paramb.slots[0])[i])
        return i;
    return -1;
  }

  public static boolean hasFlag(int paramInt, Node paramb) {
    // Tests bit paramInt of int value 0: a value of 6 has flags 1 and 2 set.
    return ((getValue(0, paramb) >> paramInt & 0x1) == 1);
  }

  public static Node getOwner(Node paramb) {
    return (Node)paramb.slots[2];
  }

  public static void setSelection(int selection, Node target) {
    // Writing and refreshing happen only on a change, so setting the same selection again triggers
    // no refresh.
    if (selection != getIntValue(0, target)) {
        setIntValue(0, selection, target);
        CityUtil.refreshSelection(target);
    }
}

  public static void attachTo(Node paramb1, Node paramb2) {
    // The field is set and the link stored before refreshNode runs, so the refresh sees both.
    CityUtil.setIntField(0, 1, paramb2);
    paramb2.slots[5] = paramb1;
    refreshNode(paramb2);
  }

  // The grid is 96 cells wide.
  private static void setFlag(int paramInt1, int paramInt2, boolean paramBoolean, Node paramb) {
    ((boolean[])paramb.slots[1])[paramInt1 + paramInt2 * 96] = paramBoolean;
  }

  public static void resetStatus(Node paramb) {
    CityUtil.resetBase(paramb);
    setShortValue(2, (short) -1, paramb);
  }

  public static void flush(Node paramb) {
    // Both flushes run under one lock, so no other holder of that lock runs between them.
    synchronized (CityUtil.getLock()) {
      CityUtil.flushPending(paramb);
      CityUtil.flushQueue(paramb);
    }
  }

  public static boolean isFinished(Node paramb) {
    // Needs a nonzero group id and int value 1 equal to 3.
    return ((0 != paramb.groupId) && (3 == getValue(1, paramb)));
  }

  public static void visitAll(Node paramb1, int paramInt, int paramByte, Node paramb2) {
    // For each node along the chain from paramb2, a visit is tried first and then a placement; the
    // first success ends the walk.
    do {
      if (CityUtil.tryVisit(paramb1, paramInt, paramByte, paramb2))
        return;
      if (tryPlace(paramb1, paramInt, paramByte, paramb2))
        return;
      paramb2 = selectTarget(paramb2);
    }
    while (paramb2 != null);
  }

  public static int readInt(Node paramb) {
    // Java evaluates the left operand first, so the first short read becomes the high half;
    // masking the low half stops a negative short such as -1 from filling the high bits.
    return readShort(paramb) << 16 & 0xFFFF0000 | readShort(paramb) & 0xFFFF;
  }

  public static Node fromString(String paramString) {
    // getBytes uses the platform default encoding.
    byte[] arrayOfByte = paramString.getBytes();
    Node localb = new Node(68);
    CityUtil.writeBytes(arrayOfByte, 0, arrayOfByte.length, localb);
    return localb;
  }

  public static Node fromByte(byte paramByte) {
    // The value is followed by a zero byte.
    byte[] arrayOfByte = { paramByte, 0 };
    return new Node(arrayOfByte);
  }

  public static void reset(Node target) {
    CityUtil.clear(target);
    // clear runs first, and count and mode are set after it.
    target.count = 2;
    target.mode = 1;
}

  public static void setShortAt(int index, int value, Node target) {
    // ensureShortTable must run before the index into slot 9.
    CityUtil.ensureShortTable(target);
    ((short[])target.slots[9])[index] = (short)value;
}

  public static void setChildAt(Node paramb1, int paramInt, Node paramb2) {
    ((Node[])paramb2.slots[1])[paramInt] = paramb1;
  }

  public static byte getByteAt(int paramInt, Node paramb) {
    // Byte n is taken by shifting 8 * n bits, so byte 1 of 0x1234 is 0x12.
    return ((byte)(getValue(0, paramb) >> (paramInt << 3) & 0xFF));
  }

  public static void setVisible2(boolean paramBoolean, Node paramb) {
    setShortValue(6, (short) ((paramBoolean) ? 1 : 0), paramb);
  }

  public static short readShort(Node paramb) {
    // The low byte is masked with 0xFF so that a negative byte does not fill the high bits.
    return ((short)((short) (CityUtil.readByte(paramb) << 8 & 0xFF00) | CityUtil.readByte(paramb) & 0xFF));
  }

  public static int getValue(int paramInt, Node paramb)
  {
    return ((int[])paramb.slots[0])[paramInt];
  }

  public static void setExtra(int paramInt1, int paramInt2, Node paramb) {
    ((int[])paramb.slots[5])[paramInt1] = paramInt2;
  }

  public static short getHeightAt(int paramInt, AppMidlet paramh) {
    // Each table entry spans 8 shorts, and offset 2 holds the height: index 3 reads table[26].
    return paramh.table[((paramInt << 3) + 2)];
  }
  public static Node getPrevious(Node paramb) {
    return (Node)paramb.slots[0];
  }

  public static short getWidthAt(int paramInt, AppMidlet paramh) {
    // Offset 4 holds the width: index 3 reads table[28].
    return paramh.table[((paramInt << 3) + 4)];
  }

  public static Node getScratch(Node target) {
    return ((Node)target.slots[2]);
}

  public static void initShortTable(Node paramb) {
    // reset runs before a new node is stored in slot 9.
    reset(paramb);
    Node localb = new Node(50);
    paramb.slots[9] = localb;
  }

  public static void setByteField(byte paramByte, Node paramb) {
    setShortValue(8, paramByte, paramb);
  }

  public static Node getBackLayer(Node paramb) {
    return ((Node)paramb.slots[19]);
}

  public static void transfer(Node paramb1, Node paramb2) {
    // The target is reset before marks are propagated into it, and commit runs last.
    CityUtil.resetBase(paramb2);

    propagateMarks(paramb1, paramb2);
    CityUtil.commit(paramb2);
  }

  public static void initEntryTable(Node paramb) {
    // Same order as initShortTable, but the new node goes into slot 8.
    reset(paramb);
    Node localb = new Node(50);
    paramb.slots[8] = localb;
  }

  public static void setIntValue(int paramInt1, int paramInt2, Node paramb) {
    ((int[])paramb.slots[6])[paramInt1] = paramInt2;
  }

  public static int getExtra(int paramInt, Node paramb) {
    return ((int[])paramb.slots[5])[paramInt];
  }

  public static void initMap(Node paramb) {
    // resetStatus, which also sets short 2 to -1, runs before slot 6 is replaced.
    resetStatus(paramb);
    Node localb = new Node(34);
    paramb.slots[6] = localb;
  }

  private static Node getSubLayer(Node paramb) {
    return (Node)paramb.slots[21];
  }

  public static void linkAfter(Node paramb1, Node paramb2) {
    playClip(paramb1, paramb2);
  }

  // Writes the short as two bytes, high byte first.
  private static void writeShort(short paramShort, Node paramb) {
    CityUtil.writeByte((byte)((paramShort & 0xFF00) >> 8), paramb);
    CityUtil.writeByte((byte)(paramShort & 0xFF), paramb);
  }

  public static void resetCounter(Node paramb) {
    CityUtil.clearBuffer(paramb);
    CityUtil.setShortField(0, (short) 0, paramb);
  }

  public static int getLimit(Node paramb) {
    return getValue(2, paramb);
  }

  public static boolean isFull(Node target) {
    // The limit is computed from the scratch node in slot 2; the node is full once int value 0
    // reaches it.
    int i = computeWidth(getScratch(target));

    return (getValue(0, target) >= i);
}

  public static int getSize(StateBlock paramo) {
    return paramo.next.shortData[0];
  }

  // True when the type lies outside the tile range 0..27.
  private static boolean isValidType(byte paramByte) {
    int i = ((paramByte >= 0) && (paramByte <= 27)) ? 1 : 0;
    return (i == 0);
  }

  public static void setFirst(short paramShort, Node paramb) {
    setShortValue(0, paramShort, paramb);
  }

  private static short[] pair(short paramShort1, short paramShort2) {
    short[] arrayOfShort = new short[2];

    arrayOfShort[0] = paramShort1;
    arrayOfShort[1] = paramShort2;
    return arrayOfShort;
  }

  public static short getEndIndex(Node paramb) {
    // The last index is count plus start minus one: a count of 4 from 10 ends at 13.
    return ((short)(paramb.count + CityUtil.getShortField(0, paramb) - 1));
  }

  public static byte getTile(int paramInt1, int paramInt2, Node paramb) {
    // Uses the same 96-wide layout as setFlag: cell (2,1) is byte 98.
    return ((byte[])paramb.slots[2])[paramInt1 + paramInt2 * 96];
  }

  private static short getStep(Node paramb) {
    return CityUtil.getShortField(2, paramb);
  }

  public static int getGroupId(Node paramb) {
    return paramb.groupId;
  }

  public static short getWidth(Node target)
  {
    return target.count;
}

  public static short getMode(Node target)
  {
    return target.mode;
}

  public static boolean hasPending(Node target) {
    return (CityUtil.readByte(target) != 0);
}

  public static short getCount(Node target)
  {
    return target.count;
}

  public static int mapSoftKey(int paramInt) {
    // Soft key codes -119 to -115 map to fixed actions; any other code gives 1.
    switch (paramInt) { case -119:
      return 8;
    case -118:
      return 5;
    case -117:
      return 3;
    case -116:
      return 4;
    case -115:
      return 7; }
    return 1;
  }

  public static Node getCurrentContext()
  {
    // currentNode must be set before this call.
    return ((Node)currentNode.slots[1]);
  }

  public static boolean isRoot(Node paramb) {
    Node localb2;
    Node localb1 = paramb;
    // Walks to the last node of the chain, then tests whether that node is the current context.
    do {
      localb2 = localb1;
      localb1 = selectTarget(localb1);
    }
    while (localb1 != null);
    return (localb2 == getCurrentContext());
  }
}
