/*
 * Static helpers over ClassFile nodes whose untyped slots array holds typed sub-arrays (int[],
 * short[], byte[], node arrays) and links to other nodes. Most methods read or write one indexed
 * entry of those arrays, or branch on the node's tag, often recursing through one slot until a
 * given tag is reached. Shared state comes from CityDataLoader.currentNode: its slot 1 is the root
 * that getRoot returns, and its slot 2 holds a shared context that is created on first use. Both
 * Player calls, deallocate and getState, sit between CityDataLoader.acquireLock and
 * decrementCounter. Byte helpers write big-endian integers and zero-terminated decimal text.
 */
import javax.microedition.media.Player;

public final class BoardLayout {

  /**
   * Only a node with nonzero flags starts the visitNode pass over slot 5 and then slot 3 of the
   * root's slot-22 child. resetChannels runs in every case.
   */
  public static void release(ClassFile paramClassFile) {
    if (paramClassFile.flags != 0) {
      ClassFile classFile = getChild22(getRoot());
      visitNode(null, (ClassFile) classFile.slots[5]);
      visitNode(null, (ClassFile) classFile.slots[3]);
    }
    CityDataLoader.resetChannels(paramClassFile);
  }

  /**
   * Skips each tag-95 node by following slot 1, then resets the first node with another tag: it
   * clears mode and int 0, then recomputes percentages with false.
   */
  private static void initDefaults(ClassFile paramClassFile) {
    if (paramClassFile.tag != 95) {
      paramClassFile.mode = 0;
      setIntAt(0, 0, paramClassFile);
      CityDataLoader.computePercentages(false, paramClassFile);
      return;
    }
    initDefaults((ClassFile) paramClassFile.slots[1]);
  }

  public static void setMode(byte paramByte, ClassFile paramClassFile) {
    // Entry 0 of slot 2 is zeroed before the mode is stored, so every mode except 2 leaves it at
    // 0. Mode 2 overwrites it with int 1 of the node that
    // CityDataLoader.getSlot2(getSlot16(getRoot())) returns.
    CityDataLoader.setSlot2(0, 0, paramClassFile);
    paramClassFile.flags = paramByte;
    if (2 == paramByte) {
      CityDataLoader.setSlot2(0, CityDataLoader.getIntAt0(1, CityDataLoader
          .getSlot2(CityDataLoader.getSlot16(getRoot()))), paramClassFile);
    }
  }

  public static void applyFlag(boolean paramBoolean, ClassFile paramClassFile) {
    // Follows slot 1 until a tag-137 node is found, then applies the flag to element 1 of that
    // node's slot-2 node array.
    if (paramClassFile.tag != 137) {
      applyFlag(paramBoolean, (ClassFile) paramClassFile.slots[1]);
      return;
    }
    setActive3(paramBoolean, ((ClassFile[]) paramClassFile.slots[2])[1]);
  }

  public static void setFrame(byte paramByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4, ClassFile paramClassFile) {
    setIntAt(1, paramInt1, paramClassFile);
    paramClassFile.size = paramByte;
    setIntAt(8, paramInt2, paramClassFile);
    setIntAt(6, paramInt3, paramClassFile);
    setIntAt(7, paramInt4, paramClassFile);
  }

  /**
   * The casts wrap on overflow instead of saturating: 32767 plus 1 becomes -32768.
   */
  public static void offsetShorts(int paramInt1, int paramInt2, short[] paramArrayOfshort) {
    paramArrayOfshort[0] = (short) (short) (paramArrayOfshort[0] + paramInt1);
    paramArrayOfshort[1] = (short) (short) (paramArrayOfshort[1] + paramInt2);
  }

  public static ClassFile getSharedContext() {
    // Creates the context on the first call and stores it in currentNode, so later calls return
    // the same object until that slot changes.
    if ((ClassFile) CityDataLoader.currentNode.slots[2] == null) {
      ClassFile classFile1 = CityDataLoader.currentNode;
      ClassFile classFile2 = new ClassFile(74);
      classFile1.slots[2] = classFile2;
    }
    return (ClassFile) CityDataLoader.currentNode.slots[2];
  }

  private static byte resolveState(ClassFile paramClassFile) {
    byte state;
    ClassFile classFile = (ClassFile) paramClassFile.slots[3];
    // Column 12 of the table row for this node's kind chooses the state. The values 0, 1 and 2
    // pass through, and any other value, such as 3 or -1, becomes 4.
    switch (getTableValue(CityDataLoader.getKind(paramClassFile), 12, classFile)) {
      case 0:
        state = 0;
        break;
      case 1:
        state = 1;
        break;
      case 2:
        state = 2;
        break;
      default:
        state = 4;
        break;
    }
    return state;
  }

  public static int clampLevel(byte paramByte, ClassFile paramClassFile) {
    int i;
    // Adds the two per-index values and clamps the sum to -100..100. For example, 70+50=120 gives
    // 100 and -80+-30=-110 gives -100. The byte index must be non-negative.
    if (100 <
        (i = ((int[]) paramClassFile.slots[5])[paramByte] +
            ((int[]) paramClassFile.slots[4])[paramByte]))
      i = 100;
    int j = (-100 > i) ? -100 : i;
    return j;
  }

  public static ClassFile cloneContext(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    byte[] arrayOfByte = (byte[]) paramClassFile1.slots[0];
    // Starts from the second node's byte array, then hands the first node's bytes to appendBytes
    // on the new node.
    ClassFile classFile = new ClassFile((byte[]) paramClassFile2.slots[0]);
    CityDataLoader.appendBytes(arrayOfByte, classFile);
    return classFile;
  }

  public static boolean isPlayable(ClassFile paramClassFile) {
    short tag = paramClassFile.tag;
    // Tags 77 and 56 are never playable. Other tags qualify when the low byte of flags is 2 or 3.
    if (tag != 77 && tag != 56) {
      return (byte) paramClassFile.flags == 2 || (byte) paramClassFile.flags == 3;
    }
    return false;
  }

  public static void refreshChain(ClassFile paramClassFile) {
    // Tag 104 sets short 5 to 1, tag 164 passes the request down slot 13, and every other tag does
    // nothing.
    switch (paramClassFile.tag) {
      case 104:
        setShortSlot(5, (short) 1, paramClassFile);
        return;
      case 164:
        refreshChain((ClassFile) paramClassFile.slots[13]);
        return;
      default:
        return;
    }
  }

  public static void initialize(ClassFile paramClassFile) {
    // Slot 0 must already hold an int[] of at least five entries, because indexes 1, 3 and 4 are
    // written here.
    paramClassFile.slots[2] = new ClassFile[16];
    setIntAt(1, 34, paramClassFile);
    paramClassFile.shift = 0;
    paramClassFile.size = 0;
    setIntAt(3, 0, paramClassFile);
    setIntAt(4, 0, paramClassFile);
  }

  // Writes the value big-endian into the scratch buffer and passes its four bytes on.
  private static void writeIntBytes(int paramInt, ClassFile paramClassFile) {
    // The buffer in slot 2 is reused, so each call overwrites its first four bytes. For example,
    // 0x01020304 becomes 01 02 03 04.
    byte[] arrayOfByte = (byte[]) paramClassFile.slots[2];
    arrayOfByte[0] = (byte) (0xFF & paramInt >> 24);
    arrayOfByte[1] = (byte) (0xFF & paramInt >> 16);
    arrayOfByte[2] = (byte) (0xFF & paramInt >> 8);
    arrayOfByte[3] = (byte) (0xFF & paramInt);
    writeBytes(arrayOfByte, 4, paramClassFile);
  }

  private static boolean inBounds(int paramInt1, int paramInt2, ClassFile paramClassFile) {
    // Tests x in (mode-len, mode] and y in (size-len, size]. With mode 10, size 20 and length 3,
    // this accepts x 8..10 and y 18..20. For tags 77 and 56, getLength gives -1, both ranges
    // become empty and the result is false.
    return (paramInt1 > paramClassFile.mode - getLength(paramClassFile) &&
        paramInt1 <= paramClassFile.mode &&
        paramInt2 > paramClassFile.size - getLength(paramClassFile) &&
        paramInt2 <= paramClassFile.size);
  }

  public static ClassFile findParent(ClassFile paramClassFile) {
    ClassFile classFile;
    // Only a tag-24 node answers directly, from slot 1. For any other tag the argument is dropped
    // and the search restarts from the node that CityDataLoader.getSlot2(getSlot16(getRoot()))
    // returns.
    if (paramClassFile.tag != 24) {
      classFile = findParent(CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot())));
    } else {
      classFile = (ClassFile) paramClassFile.slots[1];
    }
    return classFile;
  }

  public static byte getFrameIndex(ClassFile paramClassFile) {
    short tag = paramClassFile.tag;
    // Both branches return the low byte of size, so the tag does not affect the result.
    if (tag != 1 && tag != 35 && tag != 46 && tag != 168) {
      return (byte) paramClassFile.size;
    }
    return (byte) paramClassFile.size;
  }

  private static ClassFile selectChild(ClassFile paramClassFile) {
    ClassFile classFile;
    // Tag 141 keeps its child in slot 2, and every other tag keeps it in slot 5.
    if (paramClassFile.tag != 141) {
      classFile = (ClassFile) paramClassFile.slots[5];
    } else {
      classFile = (ClassFile) paramClassFile.slots[2];
    }
    return classFile;
  }

  public static byte[] readBytes(int paramInt, ClassFile paramClassFile) {
    // Allocates exactly paramInt bytes and fills them from offset 0 using the stream node in slot
    // 2. A negative count throws NegativeArraySizeException.
    byte[] arrayOfByte = new byte[paramInt];
    CityDataLoader.readStream(arrayOfByte, 0, paramInt, (ClassFile) paramClassFile.slots[2]);
    return arrayOfByte;
  }

  public static boolean hasPending(ClassFile paramClassFile) {
    // Tag-74 nodes defer through slot 0. Any other tag reads the shared context's mode, and that
    // read can create the context.
    if (paramClassFile.tag != 74) {
      return getSharedContext().mode != 0;
    }
    return hasPending((ClassFile) paramClassFile.slots[0]);
  }

  public static ClassFile findLastChild(ClassFile paramClassFile) {
    ClassFile classFile;
    // Tag-24 nodes recurse into slot 2. Other tags return slot 1.
    if (paramClassFile.tag != 24) {
      classFile = (ClassFile) paramClassFile.slots[1];
    } else {
      classFile = findLastChild((ClassFile) paramClassFile.slots[2]);
    }
    return classFile;
  }

  public static void releaseAux(ClassFile paramClassFile) {
    // removeChild runs before releaseNode, and the slot is then cleared, so a second call does
    // nothing.
    if ((ClassFile) paramClassFile.slots[9] != null) {
      removeChild((ClassFile) paramClassFile.slots[9], paramClassFile);
      releaseNode((ClassFile) paramClassFile.slots[9]);
      paramClassFile.slots[9] = null;
    }
  }

  // Replaces byte number paramInt (0 = lowest) of the packed int at index 0.
  private static void setByteLane(int paramInt, byte paramByte, ClassFile paramClassFile) {
    // Converts the lane number into a bit shift: lane 2 gives 16.
    int i = paramInt << 3;
    // Clears the lane with the mask ~(255<<i). For lane 1 on 0x11223344 the mask is 0xFFFF00FF,
    // which gives 0x11220044.
    setIntAt(0, ((255 << i ^ 0xFFFFFFFF) & CityDataLoader.getIntAt0(0, paramClassFile)), paramClassFile);
    // Masking with 0xFF stops a negative byte from spreading sign bits into the higher lanes. Byte
    // 0xAB in lane 1 then gives 0x1122AB44.
    setIntAt(0, ((paramByte & 0xFF) << i |
        CityDataLoader.getIntAt0(0, paramClassFile)), paramClassFile);
  }

  public static void flushBuffer(ClassFile paramClassFile) {
    // Tag 103 walks slot 1, and all other tags walk slot 2.
    if (paramClassFile.tag != 103) {
      CityDataLoader.walkNode((ClassFile) paramClassFile.slots[2]);
      return;
    }
    CityDataLoader.walkNode((ClassFile) paramClassFile.slots[1]);
  }

  public static boolean isActive(ClassFile paramClassFile) {
    // Follows slot 1 down to the first tag-128 node and reports whether its short 5 is nonzero.
    if (paramClassFile.tag != 128) {
      return isActive((ClassFile) paramClassFile.slots[1]);
    }
    return CityDataLoader.getShortAt(5, paramClassFile) != 0;
  }

  private static void applyStep(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean, ClassFile paramClassFile) {
    // Tag 70 always computes the viewport. Other tags compute it only while size is 0.
    if (paramClassFile.tag != 70) {
      if (paramClassFile.size == 0) {
        CityDataLoader.computeViewport(paramInt1, paramInt2, paramInt3, paramBoolean, paramClassFile);
      }
      return;
    }
    CityDataLoader.computeViewport(paramInt1, paramInt2, paramInt3, paramBoolean, paramClassFile);
  }

  public static int getLength(ClassFile paramClassFile) {
    int length;
    short s;
    // Tags 77 and 56 report -1. Other tags look up their length in the slot-3 node, keyed by
    // shift.
    if ((s = paramClassFile.tag) != 77 && s != 56) {
      length = CityDataLoader.getValue(paramClassFile.shift, (ClassFile) paramClassFile.slots[3]);
    } else {
      length = -1;
    }
    return length;
  }

  public static void pushBytes(int paramInt, byte paramByte, ClassFile paramClassFile) {
    // The reference is decremented before the children are gathered. Each level uses its own
    // nine-entry array, so the depth-first recursion does not overwrite the parent's list, and
    // setupSlots must return at most 9.
    CityDataLoader.decrementRef(paramInt, paramByte, paramClassFile);
    int[] arrayOfInt = new int[9];
    int count = CityDataLoader.setupSlots(paramInt, arrayOfInt, paramClassFile);
    for (int i = 0; i < count; i++)
      pushBytes(arrayOfInt[i], paramByte, paramClassFile);
  }

  public static void updateChildren(ClassFile paramClassFile) {
    // Int 1 of slot 6 is the child count and int 0 is the selected index, so only that one child
    // receives true. Both values are re-read on every pass.
    for (int i = 0; i < getIntAt6(1, paramClassFile); i++) {
      ClassFile classFile = ((ClassFile[]) paramClassFile.slots[7])[i];
      boolean bool = (i == getIntAt6(0, paramClassFile)) ? true : false;
      setActive3(bool, classFile);
    }
  }

  public static void applyRelative(ClassFile paramClassFile1, boolean paramBoolean, ClassFile paramClassFile2) {
    short[] arrayOfShort = new short[2];
    // computeOffset fills the two-element array, whose entries then become the x and y arguments
    // to refreshBounds.
    computeOffset(arrayOfShort, paramClassFile1, paramBoolean, paramClassFile2);
    CityDataLoader.refreshBounds(arrayOfShort[0], arrayOfShort[1], paramClassFile2);
  }

  public static int getTableValue(short paramShort, int paramInt, ClassFile paramClassFile) {
    // Two levels of lookup: the row node is chosen from slot 1 by paramShort, and the int column
    // is taken from that row's slot-1 array.
    return ((int[]) ((ClassFile[]) paramClassFile.slots[1])[paramShort].slots[1])[paramInt];
  }

  private static void ensurePlayer() {
    ClassFile classFile1 = getRoot();
    // Short 7 of the root marks this step as done. It is set even when slot 7 is empty and no
    // traverse runs, so traverse runs at most once until the flag is cleared.
    if (CityDataLoader.getShortAt(7, classFile1) == 0) {
      ClassFile classFile2 = (ClassFile) classFile1.slots[7];
      if (classFile2 != null)
        CityDataLoader.traverse(classFile2, -116, -1, classFile2);
      setShortSlot(7, (short) 1, classFile1);
    }
  }

  private static short[] readShorts(int paramInt, ClassFile paramClassFile) {
    short[] arrayOfShort = new short[paramInt];
    // Values are read one after another from the stream, so their order in the array matches their
    // order in the input.
    for (int i = 0; i < paramInt; i++)
      arrayOfShort[i] = CityDataLoader.readCompact(paramClassFile);
    return arrayOfShort;
  }

  public static void setPosition(short paramShort1, short paramShort2, ClassFile paramClassFile) {
    // The root's flag 6 is set both before and after the fields change and visibility is
    // refreshed.
    CityDataLoader.setFlag6(true, getRoot());
    paramClassFile.shift = paramShort1;
    paramClassFile.flags = paramShort2;
    refreshVisibility(paramClassFile);
    CityDataLoader.setFlag6(true, getRoot());
  }

  public static void attachChild(ClassFile paramClassFile) {
    // initChildren2 must run first, because slot 7 receives the item at index -1 of the slot-4
    // list it prepares.
    CityDataLoader.initChildren2(paramClassFile);
    ClassFile classFile = (ClassFile) CityDataLoader
      .getItem(-1, (ClassFile) paramClassFile.slots[4]);
    paramClassFile.slots[7] = classFile;
  }

  private static void detachFrom(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    CityDataLoader.acquireLock();
    try {
      // Scans the first four entries of the target's slot-1 array and clears only the first match.
      // The finally block ensures the counter is decremented even if the scan throws.
      for (int i = 0; i < 4; i++) {
        if (((ClassFile[]) paramClassFile2.slots[1])[i] == paramClassFile1) {
          ((ClassFile[]) paramClassFile2.slots[1])[i] = null;
          break;
        }
      }
    } finally {
      CityDataLoader.decrementCounter();
    }
  }

  private static void resetAndQueue(ClassFile paramClassFile) {
    // Clears mode and int 0 before unregistering the slot-1 item.
    if (paramClassFile.mode != 0)
      paramClassFile.mode = 0;
    setIntAt(0, 0, paramClassFile);
    CityDataLoader.unregisterItem((ClassFile) paramClassFile.slots[1]);
  }

  public static void activate(boolean paramBoolean, ClassFile paramClassFile) {
    // Nodes with mode 0 are ignored. Otherwise the optional activation of slot 0 happens before
    // registration, and size becomes 1 afterwards.
    if (paramClassFile.mode != 0) {
      if (paramBoolean)
        setActive3(true, (ClassFile) paramClassFile.slots[0]);
      CityDataLoader.registerItem(paramClassFile);
      paramClassFile.size = 1;
    }
  }

  public static void stopTarget(ClassFile paramClassFile) {
    // A target with tag 23 is passed back in as the next node to inspect. Any other tag is handed
    // to preloadPlayer.
    ClassFile classFile = ((Frame) paramClassFile.slots[0]).node;
    if (classFile.tag != 23) {
      CityDataLoader.preloadPlayer(classFile);
      return;
    }
    stopTarget(classFile);
  }

  public static void deallocatePlayer(ClassFile paramClassFile) {
    CityDataLoader.acquireLock();
    try {
      // Removes the node from the shared context's slot-0 table before deallocating. Any Throwable
      // from either call is swallowed, so the decrement after the block still runs.
      detachFrom(paramClassFile, (ClassFile) getSharedContext().slots[0]);
      ((Player) paramClassFile.slots[2]).deallocate();
    } catch (Throwable throwable) {
    }
    CityDataLoader.decrementCounter();
  }

  public static boolean hasActiveMedia(ClassFile paramClassFile) {
    boolean bool = false;
    // The null check comes before canEvaluate, so short-circuit evaluation never passes it a null
    // node.
    if ((byte) paramClassFile.size == 4 &&
      (ClassFile) paramClassFile.slots[5] != null &&
      CityDataLoader.canEvaluate((ClassFile) paramClassFile.slots[5]))
      bool = true;
    return bool;
  }

  private static int getCountA(ClassFile paramClassFile) {
    int i;
    // Tag 154 keeps the count in int 0, and other tags keep it in int 3.
    if (paramClassFile.tag != 154) {
      i = CityDataLoader.getIntAt0(3, paramClassFile);
    } else {
      i = CityDataLoader.getIntAt0(0, paramClassFile);
    }
    return i;
  }

  public static int getCountC(ClassFile paramClassFile) {
    int i;
    // Tag 151 reads int 3 through getIntAt0, and other tags read entry 1 through getIntAt2.
    if (paramClassFile.tag != 151) {
      i = CityDataLoader.getIntAt2(1, paramClassFile);
    } else {
      i = CityDataLoader.getIntAt0(3, paramClassFile);
    }
    return i;
  }

  public static int findIndexOf(ClassFile paramClassFile, int paramInt) {
    int i = 0;
    // Returns the first index whose value exceeds paramInt: {10,20,30} gives 1 for 15 and 2 for
    // 20. The array needs some entry above paramInt, otherwise the index runs past its end and
    // throws.
    while (((int[]) paramClassFile.slots[1])[i] <= paramInt)
      i++;
    return i;
  }

  public static void setBounds2(short paramShort1, short paramShort2, short paramShort3, short paramShort4, ClassFile paramClassFile) {
    // Stores the four values in the same order getSnapshot packs them back: shift, flags, short 0,
    // size.
    paramClassFile.shift = paramShort1;
    paramClassFile.flags = paramShort2;
    setShortSlot(0, paramShort3, paramClassFile);
    paramClassFile.size = paramShort4;
  }

  private static void incrementCounter(ClassFile paramClassFile) {
    // Raises entry 1 of slot 2 by one and sets short 0 of slot 4 to 1.
    CityDataLoader.setSlot2(1, CityDataLoader.getIntAt2(1, paramClassFile) + 1, paramClassFile);
    (((short[]) paramClassFile.slots[4])[0]) = 1;
  }

  public static void finishSetup(ClassFile paramClassFile) {
    // Deactivates the slot-1 node before mode is set to 1 and the slot-2 segment is finished.
    setActive3(false, (ClassFile) paramClassFile.slots[1]);
    paramClassFile.mode = 1;
    CityDataLoader.finishSegment((ClassFile) paramClassFile.slots[2]);
  }

  public static boolean matchesValue(short paramShort, byte paramByte, ClassFile paramClassFile) {
    // Column 0 is narrowed to a byte before the comparison, so 0x101 matches 1.
    return ((byte) getTableValue(paramShort, 0, paramClassFile) == paramByte);
  }

  public static void stopAllPlayers(ClassFile paramClassFile) {
    CityDataLoader.acquireLock();
    // The bound of 1 means only the first Frame's node is refreshed.
    for (int i = 0; i < 1; i++)
      refreshNode((((Frame[]) paramClassFile.slots[1])[i]).node);
    CityDataLoader.decrementCounter();
  }

  public static void addSteps(int paramInt, ClassFile paramClassFile) {
    for (int i = 0; i < paramInt; i++) {
      // Int 3 rises by one per step but stops at 500. With 498 and five steps it ends at 500, and
      // zero or negative steps change nothing.
      if (500 > CityDataLoader.getIntAt0(3, paramClassFile))
        setIntAt(3, (CityDataLoader.getIntAt0(3, paramClassFile) + 1), paramClassFile);
    }
  }

  // Writes the number as zero-terminated ASCII digits ending before index 15; returns the start index.
  public static int writeDecimal(byte[] paramArrayOfbyte, int paramInt) {
    boolean bool = false;
    if (paramInt < 0) {
      bool = true;
      paramInt = -paramInt;
    }
    // Digits are produced least significant first and written backwards from index 14. For -42
    // this gives buf[15]=0, buf[14]='2', buf[13]='4', buf[12]='-', and the method returns 12. The
    // buffer needs at least 16 bytes.
    byte b = 15;
    paramArrayOfbyte[b] = 0;
    do {
      paramArrayOfbyte[--b] = (byte) (48 + paramInt % 10);
    } while ((paramInt /= 10) != 0);
    if (bool)
      paramArrayOfbyte[--b] = 45;
    return b;
  }

  private static ClassFile findChildByTag(byte paramByte, ClassFile paramClassFile) {
    ClassFile classFile = null;
    // Checks only the first six entries of the slot-2 array and returns null when none has the
    // requested kind.
    for (int i = 0; i < 6; i++) {
      ClassFile classFile1 = ((ClassFile[]) paramClassFile.slots[2])[i];
      if (paramByte == getKind(classFile1)) {
        classFile = classFile1;
        break;
      }
    }
    return classFile;
  }

  public static ClassFile findPrevSibling(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    ClassFile classFile1 = null;
    // Walks the list that starts in slot 4 through each node's slot 1. It returns null when the
    // target is the head, and the last node when the target is absent.
    for (ClassFile classFile2 = (ClassFile) paramClassFile2.slots[4]; classFile2 != null && paramClassFile1 != classFile2; classFile2 = (ClassFile) classFile2.slots[1])
      classFile1 = classFile2;
    return classFile1;
  }

  public static short getSelectedId(ClassFile paramClassFile) {
    // Reads the flag of the head child in the slot-7 node's list.
    return CityDataLoader.isFlagSet7(getNthChild(0, (ClassFile) paramClassFile.slots[7]));
  }

  public static int computeSlot(ClassFile paramClassFile, int paramInt1, int paramInt2, Frame paramFrame) {
    return encodeText(paramClassFile, paramInt1, paramInt2, true, paramFrame);
  }

  public static int lookupEntry(byte paramByte, Frame paramFrame) {
    // data[1] is the first code, data[2] the count, and the table starts at data[3], all treated
    // as unsigned. With base 10 and count 3, byte 12 reads data[5]. Codes outside the range give
    // 255.
    short s = (short) ((paramByte & 0xFF) - (paramFrame.data[1] & 0xFF));
    return (s >= 0 && s < (paramFrame.data[2] & 0xFF)) ? (paramFrame.data[3 + s] & 0xFF) : 255;
  }

  private static boolean isOutOfRange(ClassFile paramClassFile) {
    byte b = getByteValue(getParent(paramClassFile));
    byte s = quantizeLevel(CityDataLoader.getLinkedNode(paramClassFile));
    // Returns true when b is 0, when b is 1 and s>=0, when b is -1 and s<=0, when b<-1 and s<=b,
    // or when b>1 and s>=b. For example, b=3 with s=5 gives true, and b=3 with s=2 gives false.
    if (b != 0 && (b != 1 || s < 0) && (b != -1 || s > 0) && (b >= -1 || s > b) && (b <= 1 || s < b)) {
      return false;
    }
    return true;
  }

  public static short[] getSnapshot(ClassFile paramClassFile) {
    return CityDataLoader.packQuad(paramClassFile.shift, paramClassFile.flags,
        CityDataLoader.getShortAt(0, paramClassFile), paramClassFile.size);
  }

  public static boolean isFlagZero(ClassFile paramClassFile) {
    return ((byte) paramClassFile.size == 0);
  }

  public static ClassFile getNthChild(int paramInt, ClassFile paramClassFile) {
    // The head is in slot 4, and each step follows slot 1, so n=0 returns the head. The list must
    // be at least n+1 long.
    ClassFile classFile = (ClassFile) paramClassFile.slots[4];
    for (int i = 0; i < paramInt; i++)
      classFile = (ClassFile) classFile.slots[1];
    return classFile;
  }

  public static void resetWithChild(ClassFile paramClassFile) {
    // Reinitializes first, then creates the tag-82 child, stores it in slot 8 and appends it to
    // this node.
    reinitialize(paramClassFile);
    ClassFile classFile = new ClassFile(paramClassFile, 82);
    paramClassFile.slots[8] = classFile;
    appendItem((ClassFile) paramClassFile.slots[8], paramClassFile);
  }

  public static int getPlayerState(ClassFile paramClassFile) {
    CityDataLoader.acquireLock();
    int state = 0;
    // Returns 0 when slot 2 holds no Player. The read happens between acquireLock and
    // decrementCounter.
    if ((Player) paramClassFile.slots[2] != null)
      state = ((Player) paramClassFile.slots[2]).getState();
    CityDataLoader.decrementCounter();
    return state;
  }

  public static void releaseSlot(Slot paramSlot) {
    ClassFile classFile = paramSlot.owner;
    // The owner's count is decremented before the link is cleared, so the slot must still have an
    // owner when this is called.
    CityDataLoader.setSlot2(1, CityDataLoader.getIntAt2(1, classFile) - 1, classFile);
    paramSlot.owner = null;
    CityDataLoader.clampValue(paramSlot);
  }

  // Copies up to paramInt3 bytes, stopping after a zero terminator.
  public static void copyBytes(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int paramInt1, int paramInt2, int paramInt3) {
    for (int i = 0; i < paramInt3; i++) {
      paramArrayOfbyte1[paramInt1 + i] = paramArrayOfbyte2[paramInt2 + i];
      if (paramArrayOfbyte2[paramInt2 + i] == 0)
        return;
    }
  }

  public static void refreshSlots(ClassFile paramClassFile) {
    CityDataLoader.playSound(paramClassFile);
    ClassFile classFile = (ClassFile) paramClassFile.slots[7];
    setSelection(CityDataLoader.getIntAt0(5, paramClassFile), false, classFile);
  }

  public static int resolveAlias(int paramInt, ClassFile paramClassFile) {
    // A nonzero entry replaces the index, and 0 means no alias. Only one level is followed: if
    // entry 4 holds 7, the result is 7 and entry 7 is not consulted.
    if (((short[]) paramClassFile.slots[9])[paramInt] != 0)
      paramInt = ((short[]) paramClassFile.slots[9])[paramInt];
    return paramInt;
  }

  public static boolean matchesFirstByte(ClassFile paramClassFile) {
    // Checks whether column 0 of the table row chosen by shift holds 1.
    return matchesValue(paramClassFile.shift, (byte) 1, (ClassFile) paramClassFile.slots[3]);
  }

  public static boolean isIdle(ClassFile paramClassFile) {
    boolean bool = false;
    // Idle needs both conditions: the node after the slot-4 node is not toggled, and the low byte
    // of shift is 0.
    if (!CityDataLoader.isToggled(getNext((ClassFile) paramClassFile.slots[4])) &&
      (byte) paramClassFile.shift == 0)
      bool = true;
    return bool;
  }

  public static void linkSibling(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    // Links the sibling through slot 1, then sets int 1 to 0 and int 0 to 3.
    paramClassFile2.slots[1] = paramClassFile1;
    setIntAt(1, 0, paramClassFile2);
    setIntAt(0, 3, paramClassFile2);
  }

  private static void setSizeShorts(short paramShort1, short paramShort2, ClassFile paramClassFile) {
    ((int[]) paramClassFile.slots[2])[4] = paramShort1;
    ((int[]) paramClassFile.slots[2])[5] = paramShort2;
  }

  public static void setIndexes(int paramInt1, int paramInt2, ClassFile paramClassFile) {
    setIntAt(0, paramInt1, paramClassFile);
    setIntAt(1, paramInt2, paramClassFile);
    // The slot is recomputed only when size is 0.
    if (isFlagZero(paramClassFile))
      CityDataLoader.recomputeSlot(paramClassFile);
  }

  public static void setRect(short paramShort1, short paramShort2, short paramShort3, short paramShort4, ClassFile paramClassFile) {
    ((int[]) paramClassFile.slots[2])[4] = paramShort1;
    ((int[]) paramClassFile.slots[2])[5] = paramShort2;
    ((int[]) paramClassFile.slots[2])[6] = paramShort3;
    ((int[]) paramClassFile.slots[2])[7] = paramShort4;
  }

  private static int indexOfByte(byte paramByte, ClassFile paramClassFile) {
    int index = -1;
    // Searches only the first five bytes and returns -1 when the byte is not among them.
    for (int i = 0; i < 5; i++) {
      if (paramByte == ((byte[]) paramClassFile.slots[0])[i]) {
        index = i;
        break;
      }
    }
    return index;
  }

  private static void writeInt(int paramInt, ClassFile paramClassFile) {
    // The high half is written before the low half, and writeShort also sends its high byte first,
    // so 0x12345678 goes out as 12 34 56 78.
    writeShort((short) ((paramInt & 0xFFFF0000) >> 16), paramClassFile);
    writeShort((short) (paramInt & 0xFFFF), paramClassFile);
  }

  public static int computeOffsetA(int paramInt1, int paramInt2) {
    // For (3,1) this gives 3*2+1*8=14.
    return paramInt1 * 2 + paramInt2 * 8;
  }

  public static int computeOffsetB(int paramInt1, int paramInt2) {
    // For (3,1) this gives 3*8-1*4=20, and the result can be negative.
    return paramInt1 * 8 - paramInt2 * 4;
  }

  private static void decrementCount(ClassFile paramClassFile) {
    setIntAt(2, CityDataLoader.getIntAt0(2, paramClassFile) - 1, paramClassFile);
  }

  public static void linkChild(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    // Sets int 0 to 1 and links the parent into slot 5 before refreshLinks runs.
    setIntAt(0, 1, paramClassFile2);
    paramClassFile2.slots[5] = paramClassFile1;
    refreshLinks(paramClassFile2);
  }

  public static ClassFile getChildAt(int paramInt, ClassFile paramClassFile) {
    return ((ClassFile[]) paramClassFile.slots[6])[paramInt];
  }

  public static void setSizeFields(int paramInt1, int paramInt2, ClassFile paramClassFile) {
    paramClassFile.mode = (short) paramInt1;
    paramClassFile.size = (short) paramInt2;
  }

  public static boolean hasThreeState(ClassFile paramClassFile) {
    boolean bool = false;
    // Requires a nonzero size and int 1 equal to 3.
    if (paramClassFile.size != 0 && 3 == CityDataLoader.getIntAt0(1, paramClassFile))
      bool = true;
    return bool;
  }

  public static void setFlagAt(int paramInt1, int paramInt2, boolean paramBoolean, ClassFile paramClassFile) {
    ((boolean[]) paramClassFile.slots[1])[paramInt1 + paramInt2 * 96] = paramBoolean;
  }

  public static boolean checkBalance(ClassFile paramClassFile) {
    ClassFile classFile = (ClassFile) paramClassFile.slots[3];
    return CityDataLoader.incrementCounter(CityDataLoader.getKind(paramClassFile), classFile);
  }

  public static ClassFile openReader(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    return CityDataLoader.appendBytes((byte[]) paramClassFile1.slots[0], paramClassFile2);
  }

  public static void queueByte(byte paramByte, ClassFile paramClassFile) {
    // Sets the kind on the root's slot-18 node, not on the argument, and marks the argument with
    // size 1.
    setKind(paramByte, getSlot18(getRoot()));
    paramClassFile.size = 1;
  }

  private static ClassFile makeFrame(short paramShort, ClassFile paramClassFile) {
    return CityDataLoader.lookupEntry(paramShort, 36, paramClassFile);
  }

  public static byte getByteAt(int paramInt1, int paramInt2, ClassFile paramClassFile) {
    return ((byte[]) paramClassFile.slots[2])[paramInt1 + paramInt2 * 96];
  }

  public static void reinitialize(ClassFile paramClassFile) {
    initialize(paramClassFile);
    // These values replace the shift and size that initialize sets to 0.
    paramClassFile.shift = 2;
    paramClassFile.flags = 1;
  }

  public static int getValue(short paramShort, ClassFile paramClassFile) {
    return getTableValue(paramShort, 5, paramClassFile);
  }

  public static short getEndIndex(ClassFile paramClassFile) {
    // Start plus length minus one: shift 10 with length 4 gives 13, and length 0 gives 9.
    return (short) (paramClassFile.shift + CityDataLoader.getShortAt(0, paramClassFile) - 1);
  }

  public static int getHighCount(ClassFile paramClassFile) {
    // The arithmetic shift keeps the upper 16 bits with their sign, so 0x00030005 gives 3.
    return CityDataLoader.getIntAt0(3, paramClassFile) >> 16;
  }

  public static void resetAll(ClassFile paramClassFile) {
    CityDataLoader.updateChildren(paramClassFile);
    CityDataLoader.setShortAt(25, 0, getRoot());
  }

  public static int getHighCountB(ClassFile paramClassFile) {
    return CityDataLoader.getIntAt0(4, paramClassFile) >> 16;
  }

  public static void initWithChild(ClassFile paramClassFile) {
    resetWithChild(paramClassFile);
    ClassFile classFile = new ClassFile(163);
    paramClassFile.slots[13] = classFile;
  }

  public static int getFirstEntry(Frame paramFrame) {
    return paramFrame.buffer.data[0];
  }

  private static boolean isInRange(byte paramByte) {
    boolean bool;
    // The result is inverted: the method returns true only for values below 0 or above 27.
    if (paramByte >= 0 && paramByte <= 27) {
      bool = true;
    } else {
      bool = false;
    }
    return !bool;
  }

  public static ClassFile newFromByte(byte paramByte) {
    // The second byte is a zero terminator, so lengthOf on this array gives 1 for any nonzero
    // byte.
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = paramByte;
    arrayOfByte[1] = 0;
    return new ClassFile(arrayOfByte);
  }

  public static ClassFile getSlot18(ClassFile paramClassFile) {
    return (ClassFile) paramClassFile.slots[18];
  }

  public static ClassFile getParent(ClassFile paramClassFile) {
    return (ClassFile) paramClassFile.slots[2];
  }

  public static void setFlagOff(int paramInt, ClassFile paramClassFile) {
    setSelection(paramInt, false, paramClassFile);
  }

  public static ClassFile getChild14(ClassFile paramClassFile) {
    return (ClassFile) paramClassFile.slots[14];
  }

  public static byte getByteLane(int paramInt, ClassFile paramClassFile) {
    // Reverses setByteLane: lane 1 of 0x1122AB44 gives 0xAB, which as a signed byte is -85.
    return (byte) (
        CityDataLoader.getIntAt0(0, paramClassFile) >> (paramInt << 3) & 0xFF);
  }

  public static ClassFile getChild20(ClassFile paramClassFile) {
    return (ClassFile) paramClassFile.slots[20];
  }

  public static void resetAndSetup(ClassFile paramClassFile) {
    prepareStop(paramClassFile);
    setShortSlot(6, (short) 0, paramClassFile);
    setShortSlot(5, (short) 1, paramClassFile);
  }

  public static ClassFile getNext(ClassFile paramClassFile) {
    return (ClassFile) paramClassFile.slots[1];
  }

  public static ClassFile getChild22(ClassFile paramClassFile) {
    return (ClassFile) paramClassFile.slots[22];
  }

  public static void prepareStop(ClassFile paramClassFile) {
    // Sets mode to 1 before short 2 is set to -1.
    markReady(paramClassFile);
    setShortSlot(2, (short) -1, paramClassFile);
  }

  public static void clampSlot(Slot paramSlot) {
    // A level above 3 replaces the kind with a new pair {0,3}, and lower levels leave it
    // unchanged.
    if (CityDataLoader.findLevel(paramSlot.kind) > 3)
      paramSlot.kind = makePair((byte) 0, (byte) 3);
  }

  public static ClassFile getRoot() {
    return (ClassFile) CityDataLoader.currentNode.slots[1];
  }

  private static void setPair(short paramShort, ClassFile paramClassFile) {
    setShortSlot(0, paramShort, paramClassFile);
  }

  public static void attachTo(ClassFile paramClassFile1, ClassFile paramClassFile2) {
    // The node is marked ready and visited before it is rotated.
    markReady(paramClassFile2);
    visitNode(paramClassFile1, paramClassFile2);
    CityDataLoader.rotateNode(paramClassFile2);
  }

  public static void resetPrimary(ClassFile paramClassFile) {
    resetWithChild(paramClassFile);
    setShortAt(1, (short) 0, paramClassFile);
  }

  public static boolean isRootChain(ClassFile paramClassFile) {
    ClassFile classFile;
    // Follows getChildFor until it returns null and keeps the last non-null node, which is then
    // compared with the root. A node with no child is compared directly.
    do {
      classFile = paramClassFile;
    } while ((paramClassFile = CityDataLoader.getChildFor(paramClassFile)) != null);
    return (classFile == getRoot());
  }

  public static boolean isWaiting(ClassFile paramClassFile) {
    boolean bool = false;
    if (isFlagZero(paramClassFile) &&
      CityDataLoader.isBlocked(paramClassFile))
      bool = true;
    return bool;
  }

  public static boolean isFlagSet7(ClassFile paramClassFile) {
    return (CityDataLoader.getShortAt(7, paramClassFile) != 0);
  }

  public static void resetSecondary(ClassFile paramClassFile) {
    resetWithChild(paramClassFile);
    setShortAt(0, (short) 0, paramClassFile);
  }

  public static boolean isDirty(ClassFile paramClassFile) {
    return (paramClassFile.mode != 0);
  }

  private static void writeShort(short paramShort, ClassFile paramClassFile) {
    // The high byte is written first, which makes the output big-endian.
    CityDataLoader.writeByte((byte) ((paramShort & 0xFF00) >> 8), paramClassFile);
    CityDataLoader.writeByte((byte) (paramShort & 0xFF), paramClassFile);
  }

  private static short[] makePair(short paramShort1, short paramShort2) {
    short[] arrayOfShort = new short[2];
    arrayOfShort[0] = paramShort1;
    arrayOfShort[1] = paramShort2;
    return arrayOfShort;
  }

  public static boolean isBelow100(int paramInt) {
    // Passes when the value drawn between 1 and 100 is at most paramInt, so the chance grows with
    // paramInt.
    return (CityDataLoader.randomRange((short) 1, (short) 100) <= paramInt);
  }

  public static int getFlags(ClassFile paramClassFile) {
    return paramClassFile.size;
  }

  public static int getCounter2(ClassFile paramClassFile) {
    return CityDataLoader.getIntAt0(2, paramClassFile);
  }

  public static short getShort2(ClassFile paramClassFile) {
    return CityDataLoader.getShortAt(2, paramClassFile);
  }

  public static boolean isTagged(int paramInt) {
    return handleKey2(paramInt, getChild14(getRoot()));
  }

  public static boolean hasCount(ClassFile paramClassFile) {
    return (CityDataLoader.readByte(paramClassFile) != 0);
  }

  public static short getShort0(ClassFile paramClassFile) {
    return CityDataLoader.getShortAt(0, paramClassFile);
  }

  private static boolean isBZero(ClassFile paramClassFile) {
    return ((byte) paramClassFile.shift == 0);
  }

  public static short getShort0b(ClassFile paramClassFile) {
    return CityDataLoader.getShortAt(0, paramClassFile);
  }

  public static short getTableA(int paramInt, Table paramTable) {
    // Rows hold 8 shorts, so row 2 reads index 21. getTableB and getTableC read 20 and 18 in the
    // same row.
    return paramTable.values[(paramInt << 3) + 5];
  }

  public static short getTableB(int paramInt, Table paramTable) {
    return paramTable.values[(paramInt << 3) + 4];
  }

  public static short getTableC(int paramInt, Table paramTable) {
    return paramTable.values[(paramInt << 3) + 2];
  }

  public static ClassFile getCurrentPlayer() {
    // Returns slot 2 of the node that CityDataLoader.getSlot2(getSlot16(getRoot())) returns.
    return getParent(CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot())));
  }

  public static void setIntAt(int paramInt1, int paramInt2, ClassFile paramClassFile) {
    ((int[]) paramClassFile.slots[0])[paramInt1] = paramInt2;
  }

  public static void setShortAt(int paramInt, short paramShort, ClassFile paramClassFile) {
    ((short[]) paramClassFile.slots[9])[paramInt] = (short) paramShort;
  }

  public static void setFifthInt(int paramInt, int paramInt2, ClassFile paramClassFile) {
    ((int[]) paramClassFile.slots[5])[paramInt] = paramInt2;
  }

  public static void markReady(ClassFile paramClassFile) {
    paramClassFile.mode = 1;
  }

  public static void setShortSlot(int paramInt, short paramShort, ClassFile paramClassFile) {
    ((short[]) paramClassFile.slots[0])[paramInt] = paramShort;
  }

  public static int lengthOf(byte[] paramArrayOfbyte) {
    int i;
    // Counts the bytes before the first zero. The array must contain a zero, otherwise the scan
    // runs past its end and throws.
    for (i = 0; paramArrayOfbyte[i] != 0; i++);
    return i;
  }

  public static int getIntAt4(int paramInt, ClassFile paramClassFile) {
    return ((int[]) paramClassFile.slots[4])[paramInt];
  }

  public static short getShortAt9(int paramInt, ClassFile paramClassFile) {
    return ((short[]) paramClassFile.slots[9])[paramInt];
  }

  public static int getIntAt5(int paramInt, ClassFile paramClassFile) {
    return ((int[]) paramClassFile.slots[5])[paramInt];
  }

  public static int getIntAt6(int paramInt, ClassFile paramClassFile) {
    return ((int[]) paramClassFile.slots[6])[paramInt];
  }
}
