/*
 * Static helpers operating on PlaybackTrack objects whose state lives in an untyped slots array;
 * each method casts a slot to whatever its callers stored there, such as child arrays, int or
 * short arrays, Vectors or list links. Most methods read or write those slots directly, pass the
 * rest to CityEngine2, and often branch on the kind field to choose a slot or a behaviour, with
 * some kinds forwarding the call to a neighbouring object until a handling kind is reached.
 * Several structural changes end with setFlag6(true, getRoot2()) to mark the root for refresh.
 * Separate utilities read JAD properties, compute a CRC-32, persist one record in a RecordStore
 * and build an Image from header and body bytes.
 */
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 游戏核心逻辑的静态方法集合。
 */
 public final class CityEngine {

  /** Grows the int array in slots[1] if needed. */
  public static void ensureIntCapacity(int needed, PlaybackTrack obj) {
    // Capacity comes from computeCapacity rather than the array length, and the early return keeps
    // the existing array when it already fits.
    if (computeCapacity(obj) >= needed) {
      return;
    }
    // Growth is at least the step held in slot value 0: with capacity 10 and step 8, a request for
    // 12 becomes 18, while a request for 25 stays 25 because 15 is not less than 8.
    if (needed - computeCapacity(obj) < CityEngine2.getSlotValue0(0, obj)) {
      needed = computeCapacity(obj) + CityEngine2.getSlotValue0(0, obj);
    }
    int[] grown = new int[needed];
    // Only the first slot-value-1 entries are copied; the remaining cells of the new array start
    // at zero.
    for (int i = 0; i < CityEngine2.getSlotValue0(1, obj); i++) {
      grown[i] = ((int[]) obj.slots[1])[i];
    }
    obj.slots[1] = grown;
  }

  /**
   * Returns the "more games" mode from the JAD properties.
   * Returns 0 = none, 1 = static, 2 = WAP, 3 = WAP with static fallback.
   */
  public static int getMoreGamesMode(simcitysocieties midlet) {
    // getAppProperty gives null when the property is absent, which maps to mode 0.
    String type = ((MIDlet) midlet).getAppProperty("MoreGames-Impl");
    if (type == null) {
      return 0;
    }
    // Matching is case-insensitive because the value is lowercased first; any value other than the
    // three names yields 0.
    type = type.toLowerCase();
    if (!type.equals("static") && !type.equals("wap") && !type.equals("wapstatic")) {
      return 0;
    }

    if (type.equals("static")) {
      return 1;
    }

    // The URL matters only for wap and wapstatic, because static has already returned.
    String url = ((MIDlet) midlet).getAppProperty("MoreGames-WAP-URI");
    // Plain wap with a missing or blank URL gives 0, whereas wapstatic in the same situation falls
    // back to 1 below.
    if (type.equals("wap") && (url == null || url.trim().equals(""))) {
      return 0;
    }

    if (type.equals("wapstatic")) {
      if (url == null || url.trim().equals("")) {
        return 1;
      }
      return 3;
    }

    // Only "wap" with a non-blank URL reaches this line.
    return 2;
  }

  /**
   * Checks that slots[4] is present and ready and that every entry of slots[2] is ready.
   */
  public static boolean isAllReady(PlaybackTrack texObj) {
    // The null check guards canEvaluate; when slots[4] is missing the result is false, but the
    // loop below still runs.
    boolean ok = ((PlaybackTrack) texObj.slots[4] != null
                  && CityEngine2.canEvaluate((PlaybackTrack) texObj.slots[4]));
    // Slot value 0 is used as the count of entries in slots[2], and the scan stops at the first
    // child that cannot be evaluated.
    for (int i = 0; i < CityEngine2.getSlotValue0(0, texObj); i++) {
      if (!CityEngine2.canEvaluate(((PlaybackTrack[]) texObj.slots[2])[i])) {
        ok = false;
        break;
      }
    }
    return ok;
  }

  /** Detaches the first n segments in slots[1] of listObj that reference ref. */
  private static void removeMatching(PlaybackTrack ref, int n, PlaybackTrack listObj) {
    // The loop ends once n matches have been handled, not at the end of the array, so n must not
    // exceed the number of segments that reference ref.
    for (int i = 0; n > 0; i++) {
      Slot seg = ((Slot[]) listObj.slots[1])[i];
      boolean removed = false;
      // A segment whose left end is ref loses its second end and one whose right end is ref loses
      // its first end; a segment counts at most once even if both ends match.
      if (seg.left == ref) {
        detachSecond(seg);
        removed = true;
      } else if (seg.right == ref) {
        detachFirst(seg);
        removed = true;
      }
      if (removed) n--;
    }
  }

  /**
   * 根据 enable 从父对象中取出对应的按钮，存入 target 的 slots[0]。
   *
   * @param enable   true 取索引 1，false 取索引 0
   * @param target   要操作的目标对象
   */
  private static void assignState(boolean enable, PlaybackTrack target) {
    // The button list lies two levels up, in slots[1] of the object held in target.slots[1].
    PlaybackTrack parent = (PlaybackTrack) ((PlaybackTrack) target.slots[1]).slots[1];

    int key = enable ? 1 : 0;
    Button button = (Button) CityEngine2.getItemAt(key, parent);

    target.slots[0] = button;
  }

  /**
   * 计算并返回当前偏移量差值
   *
   * 根据标志状态，分别计算底部或右侧相关偏移量的差值。
   *
   * @param obj 目标对象
   * @return 返回计算出的偏移量差值
   */
  private static short computeOffsetDelta(PlaybackTrack obj) {
    // Short 5 selects the axis: when nonzero, getBottom is measured against getShortC of the
    // matching child; when zero, getRight is measured against getHeadShort. The difference is
    // narrowed to short, so results outside the short range wrap.
    if (getShortAt(5, obj) != 0) {
      return (short) (
          CityEngine2.getBottom(getFieldLast(obj))
              - CityEngine2.getShortC(findMatchingChild(obj)));
    }
    return (short) (
        CityEngine2.getRight(getFieldLast(obj))
            - CityEngine2.getHeadShort(findMatchingChild(obj)));
  }

  /** Creates a child PlaybackTrack of the given code. */
  public static PlaybackTrack createChild(int code, PlaybackTrack owner) {
    // The type byte is the state of the root's getRight2 object, and that same byte goes both to
    // createChildArray and to the constructor.
    byte childType = getByteValue(CityEngine2.getRight2(getRoot2()));
    PlaybackTrack child = new PlaybackTrack(code, createChildArray(code, childType, owner), childType);
    return child;
  }

  /** 处理 slots[5]/slots[6] 以及 slots[2] 中的所有子对象。 */
  public static void releaseResources(PlaybackTrack raw) {
    // Flags are propagated from slots[5] into slots[6] only when slots[6] is set; the children are
    // stepped in either case.
    if ((PlaybackTrack) raw.slots[6] != null) {
      CityEngine2.propagateFlags(
          (PlaybackTrack) raw.slots[5],
          (PlaybackTrack) raw.slots[6]);
    }

    // Slot value 0 gives the number of entries in slots[2] that receive runDisasterStep.
    for (int i = 0; i < CityEngine2.getSlotValue0(0, raw); i++) {
      CityEngine2.runDisasterStep(((PlaybackTrack[]) raw.slots[2])[i]);
    }
  }

  /**
   * 设置当前对象的所有者，并刷新对应的状态与视图。
   *
   * 仅在所有者发生变化时更新，并通知根节点刷新。
   *
   * @param newOwner 新的所有者对象
   * @param target 当前处理的目标对象
   */
  public static void setOwner(Node newOwner, PlaybackTrack target) {
    // This is a reference comparison, so assigning the current owner again skips the rewrap and
    // the root refresh.
    if ((Node) target.slots[3] != newOwner) {
      target.slots[3] = newOwner;

      // Lines are rewrapped before buildBuffer runs, so the rebuilt buffer sees the new layout;
      // the rebuild happens only when short 1 is zero.
      wrapLines(target);

      if (getShortAt(1, target) == 0) {
        CityEngine2.buildBuffer(true, target);
      }

      CityEngine2.setFlag6(true, getRoot2());
    }
  }

  /**
   * 仅当容器中尚未包含时才添加该元素。
   */
  public static void addIfAbsent(PlaybackTrack element, PlaybackTrack container) {
    // The linear indexOf scan followed by addElement keeps the Vector free of duplicates, at a
    // cost that grows with the list size.
    boolean exists
        = ((Vector) container.slots[1]).indexOf(element) >= 0;
    if (!exists) {
      ((Vector) container.slots[1]).addElement(element);
    }
  }

  /** Ensures the children of the object are created, depending on its kind. */
  public static void disposeChildren(PlaybackTrack obj) {
    // Kinds 130, 164, 148, 168 and 194 do nothing; kinds 37, 38, 89, 75, 66, 204 and 109 ensure
    // only the object in slots[12]; every other kind ensures each of the first slot-value-0
    // entries of slots[2].
    switch (obj.kind) {
      case 130: case 164: case 148: case 168: case 194:
        break;
      case 37:  case 38:  case 89:  case 75:  case 66: case 204:
      case 109:
        CityEngine2.ensureCreated((PlaybackTrack) obj.slots[12]);
        break;
      default:
        for (int i = 0; i < CityEngine2.getSlotValue0(0, obj); i++) {
          CityEngine2.ensureCreated(((PlaybackTrack[]) obj.slots[2])[i]);
        }
        break;
    }
  }

  /** 计算给定字节数组在指定偏移和长度范围内的 CRC32 校验值。 */
  private static long crc32(byte[] src, int off, int len) {
    // The CRC starts at all ones and is inverted on return, the usual CRC-32 conditioning.
    long crc = 0xffffffffL;
    // The 256-entry table is rebuilt on every call from the reflected polynomial 0xedb88320,
    // applying eight shift-and-xor steps to each byte value.
    long[] table = new long[256];
    for (int i = 0; i < 256; i++) {
      long c;
      c = (long) i;
      for (int k = 0; k < 8; k++) {
        c = (c & 1L) != 0 ? 0xedb88320L ^ (c >> 1) : c >> 1;
      }
      table[i] = c;
    }
    // The range off to off+len must lie inside src, and len 0 returns 0.
    for (int i = off; i < off + len; i++) {
      // The byte is sign-extended when it is widened, but the mask with 255 after the xor keeps
      // the table index in 0..255.
      crc = table[(int) (crc ^ src[i]) & 255] ^ (crc >> 8);
    }
    return crc ^ 0xffffffffL;
  }

  /** Unlinks this node from the doubly-linked list. */
  public static void unlinkNode(PlaybackTrack obj) {
    // slots[1] is dereferenced without a check, so the node must have an object there, while a
    // null slots[0] is allowed.
    PlaybackTrack next = (PlaybackTrack) obj.slots[1];
    PlaybackTrack prev = (PlaybackTrack) obj.slots[0];
    next.slots[0] = prev;
    if (prev != null) {
      prev.slots[1] = next;
    }
    // Clearing both links after the splice stops the detached node from still reaching the list.
    obj.slots[1] = null;
    obj.slots[0] = null;
  }

  /** 释放并清除 slots[3] 中的关联对象。 */
  public static void clearLinked(PlaybackTrack raw) {
    // The linked object is released only if it can be evaluated or has a pending move, but the
    // reference is dropped in every case.
    if ((PlaybackTrack) raw.slots[3] != null) {
      if (CityEngine2.canEvaluate((PlaybackTrack) raw.slots[3])
          || CityEngine2.hasPendingMove((PlaybackTrack) raw.slots[3])) {
        releaseFrame((PlaybackTrack) raw.slots[3]);
      }
      raw.slots[3] = null;
    }
  }

  /**
   * 将指定对象追加到父对象的链表末尾。
   * 若父对象已有子节点，则新对象成为最后一个子节点；
   * 否则新对象成为首个子节点。
   */
  public static void appendChild(PlaybackTrack child, PlaybackTrack parent) {
    // The parent keeps its tail in slots[3] and its head in slots[4], and each child's slots[1] is
    // its next link.
    PlaybackTrack last = (PlaybackTrack) parent.slots[3];

    // The new child becomes the tail, so its next link is cleared even if it held one before.
    child.slots[1] = null;

    if (last != null) {
      last.slots[1] = child;
    } else {
      // When there is no tail the list is empty, so the child also becomes the head.
      parent.slots[4] = child;
    }
    parent.slots[3] = child;

    CityEngine2.setFlag6(true, getRoot2());
  }

  /** Computes the flags for the node's group and index. */
  private static int computeFlags(byte base, boolean b1, boolean b2, Node node) {
    // Forwards the node's group and index together with a fixed true argument.
    return CityEngine2.computeNodeFlags(node.group, base, b1, b2, true, node.index);
  }

  /** 更新当前对象的所有子对象状态，递归处理树形结构中的节点。 */
  public static void updateChildren(PlaybackTrack raw) {
    // slots[4] holds three per-level counts that match the three rows of slots[3]; kind 10
    // children are walked recursively and every other child gets applyPendingDelta.
    for (int level = 0; level < 3; level++) {
      for (int i = 0; i < ((short[]) raw.slots[4])[level]; i++) {
        PlaybackTrack child = ((PlaybackTrack[][]) raw.slots[3])[level][i];
        if (child.kind != 10) {
          applyPendingDelta(child);
        } else {
          updateChildren(child);
        }
      }
    }
  }

  /** Stores a copy of the first count values in slots[1] and sets the size slots. */
  public static void initIntArray(byte flags, int[] values, int count, int extra, PlaybackTrack obj) {
    // values must hold at least count entries, and the new array is exactly count long; count goes
    // to slot value 0 and extra to slot value 1.
    obj.flags = flags;
    obj.slots[1] = new int[count];
    CityEngine2.setSlot0(0, count, obj);
    CityEngine2.setSlot0(1, extra, obj);
    for (int i = 0; i < count; i++) {
      ((int[]) obj.slots[1])[i] = values[i];
    }
  }

  /** 将 state 重置为 0（kind 21 还会刷新相关对象）。 */
  public static void resetState(PlaybackTrack raw) {
    // Kinds 33 and 44 only reset state; kind 21 also reactivates slots[0] and refreshes its
    // bottom; all other kinds keep their state.
    switch (raw.kind) {
      case 33:
      case 44:
        raw.state = 0;
        return;
      case 21:
        raw.state = 0;
        CityEngine2.setActive2(true, (PlaybackTrack) raw.slots[0]);
        CityEngine2.refreshBottom(raw);
        return;
      default:
        return;
    }
  }

  /**
   * 在子元素列表中查找与 slots[9] 匹配的子节点，找不到时返回第一个。
   */
  public static PlaybackTrack findMatchingChild(PlaybackTrack obj) {
    // The candidate count is slot value 5 at index 1, not the array length. A candidate matches
    // when it has children and its primary child contains slots[9]; refs[0] is the fallback, so
    // the array must not be empty.
    PlaybackTrack[] refs = (PlaybackTrack[]) obj.slots[6];
    for (int i = 0; i < CityEngine2.getSlotValue5(1, obj); i++) {
      if (CityEngine2.hasChildren(refs[i])
          && containsNode(getPrimaryChild(refs[i]),
                          (PlaybackTrack) obj.slots[9])) {
        return refs[i];
      }
    }
    return refs[0];
  }

  /** 清除 slots[7] 中的辅助对象并释放对象树。 */
  private static void clearSecondary(PlaybackTrack obj) {
    // Before the helper is dropped, its getSlotValue5(2) is saved as this object's slot value 5;
    // the tree is released whether or not a helper existed.
    if ((PlaybackTrack) obj.slots[7] != null) {
      CityEngine2.setSlot0(5,
          CityEngine2.getSlotValue5(2, (PlaybackTrack) obj.slots[7]), obj);
      obj.slots[7] = null;
    }
    CityEngine2.releaseTree(obj);
  }

  /**
   * 设置对象在二维空间中的位置信息，并触发相关更新。
   */
  public static void setBounds(short shortVal1, short shortVal2,
                               short objSlots, short objSlots2, PlaybackTrack obj) {
    // The root is marked both before the fields change and again after refreshIfNeeded.
    CityEngine2.setFlag6(true, getRoot2());

    // The four values go, in order, to mode, level, short 0 and flags.
    obj.mode  = shortVal1;
    obj.level = shortVal2;
    setShortArrayAt(0, objSlots, obj);
    obj.flags = objSlots2;

    refreshIfNeeded(obj);
    CityEngine2.setFlag6(true, getRoot2());
  }

  /** 判断当前对象是否需要执行更新。 */
  private static boolean needsRefresh(PlaybackTrack raw) {
    // Every kind except 182 needs a refresh; kind 182 needs one only when slot value 2 of its
    // first child is above 627.
    if (raw.kind != 182) {
      return true;
    }
    if (CityEngine2.getSlotValue0(2, ((PlaybackTrack[]) raw.slots[2])[0]) > 627) {
      return true;
    }
    return false;
  }

  /** 获取对象的 state 字节值。 */
  public static byte getByteValue(PlaybackTrack obj) {
    // Both branches of the nested conditional produce the same cast, so the result is the low byte
    // of state for every kind.
    return obj.kind != 19 ? (byte) obj.state : obj.kind != 58 ? (byte) obj.state : (byte) obj.state;
  }

  /**
   * 按 slots[3][0] 对给定值进行缩放计算。
   * 公式：slots[3][0] * (objSlots * 8 - setKind * 2) >> 16
   */
  private static int scaleValue(int setKind, int objSlots, PlaybackTrack obj) {
    // The multiplication happens before the shift: with slots[3][0] = 65536, objSlots 3 and
    // setKind 2, 65536 * (24 - 4) >> 16 gives 20.
    return ((int[]) obj.slots[3])[0] * (objSlots * 8 - setKind * 2) >> 16;
  }

  /**
   * 设置根节点的开关状态（kind 158 时转交给 slots[0]）。
   * @param flag  开关状态
   * @param raw   目标对象
   */
  public static void setFlag(boolean flag, PlaybackTrack raw) {

    // Kind 158 objects forward to slots[0] until another kind is reached; the write always lands
    // on the shared root from getRoot, not on raw, and setting true also releases the root's
    // graphics slots.
    switch (raw.kind) {
      case 158:
        setFlag(flag, (PlaybackTrack) raw.slots[0]);
        break;
      default:
        getRoot().state = (short) (flag ? 1 : 0);
        if (flag) {
          releaseGraphicsSlots(getRoot());
        }
        break;
    }
  }

  /**
   * 将提供的字节数组追加至指定对象的数据中。
   *
   * @param data 要追加的字节数组
   * @param obj  接收追加操作的目标对象
   * @return 追加后的对象引用，用于支持链式调用
   */
  public static PlaybackTrack appendBytes(byte[] data, PlaybackTrack obj) {
    // The buffer is first resized to hold the existing length plus the data length; dest is read
    // afterwards, so it refers to whatever array slots[0] holds at that point.
    CityEngine2.createChild(CityEngine2.length((byte[]) obj.slots[0])
                       + CityEngine2.length(data), obj);
    byte[] dest = (byte[]) obj.slots[0];
    // Copying starts at the current end of dest, with a limit of one more than the data length.
    copyBytesUntilZero(dest, data, CityEngine2.length(dest), 0, CityEngine2.length(data) + 1);
    return obj;
  }

  /**
   * 将目标的第 1 字节加一；达到 50 时将第 1 字节置为 1、第 0 字节置为 0。
   * @param targetObject 要更新的段对象
   */
  private static void setSlotValue(Slot targetObject) {
    // Byte 1 of the target's slot value 0 is a counter that wraps at 50: a value of 49 becomes 50,
    // then is stored as 1 while byte 0 is cleared.
    setByteAt(1, (byte) (getByteOneOf(targetObject) + 1), targetObject.target);
    if (50 <= getByteOneOf(targetObject)) {
      setByteAt(1, (byte) 1, targetObject.target);
      setByteAt(0, (byte) 0, targetObject.target);
    }
  }

  /** Unlinks the nodes of the chain whose area contains the given position. */
  public static void removeInRange(PlaybackTrack obj, int state, int flag) {
    // The walk follows slots[0] links. The next node is read before unlinkNode clears both links,
    // otherwise the walk would stop at the first removal.
    PlaybackTrack curObject = (PlaybackTrack) obj.slots[0];
    while (curObject != null) {
      if (isInRange2(state, flag, curObject)) {
        PlaybackTrack nextObj = (PlaybackTrack) curObject.slots[0];
        unlinkNode(curObject);
        curObject = nextObj;
      } else {
        curObject = (PlaybackTrack) curObject.slots[0];
      }
    }
  }

  /**
   * 为指定对象附加子helper对象。
   * 创建一个新的Helper对象，并将其设置为当前对象的第7个槽位。
   *
   * @param obj 需要附加Helper对象的PlaybackTrack对象。
   */
  public static void attachHelper(PlaybackTrack obj) {
    // State is cleared before the kind 170 helper is built from slots[6] of the object in
    // slots[13]; any earlier slots[7] is replaced without being released.
    CityEngine2.clearState(obj);

    PlaybackTrack helper
        = new PlaybackTrack(
            (PlaybackTrack) ((PlaybackTrack) obj.slots[13]).slots[6],
            170
          );
    obj.slots[7] = helper;
  }

  /** Returns the element at base*2 + objSlots from slots[3]. */
  public static PlaybackTrack getElementAt(short base, int objSlots, PlaybackTrack obj) {
    // Each base spans two items: base 3 with objSlots 1 reads item 7 of the list held in
    // slots[3].slots[1].
    return (PlaybackTrack) CityEngine2.getItemAt(
        objSlots + base * 2,
        (PlaybackTrack) ((PlaybackTrack) obj.slots[3]).slots[1]);
  }

  /** 获取当前对象的布尔状态（用于标志位读取）。 */
  public static boolean isFlagged(PlaybackTrack obj) {
    // Kind 18 tests whether state is nonzero; every other kind is true when the low byte of level
    // is 0 or 1.
    return obj.kind != 18
        ? (byte) obj.level == 0 || 1 == (byte) obj.level
        : obj.state != 0;
  }

  /**
   * Only kind 96 reacts, rewrapping its lines when short 1 is nonzero and short 5 differs from
   * getShortZero; all other kinds return at once.
   */
  public static void refreshIfNeeded(PlaybackTrack boundsHolder) {
    if (boundsHolder.kind != 96) {
      return;
    }
    if (getShortAt(1, boundsHolder) != 0
        && getShortAt(5, boundsHolder) != getShortZero(boundsHolder)) {
      wrapLines(boundsHolder);
    }
  }

  /**
   * Zeroes slots[5][0] and recursively clears the chain held in slots[6].
   */
  public static void clearChain(PlaybackTrack objSlots) {
    ((short[]) objSlots.slots[5])[0] = 0;
    // Every object along the chain has slots[5][0] zeroed and its link cleared on the way back;
    // recursion depth equals the chain length.
    if ((PlaybackTrack) objSlots.slots[6] != null) {
      clearChain((PlaybackTrack) objSlots.slots[6]);
      objSlots.slots[6] = null;
    }
  }

  /**
   * 判断对象中是否存在可用的数据内容。
   *
   * 该方法根据对象类型检查其数据源是否非空：
   * kind != 63：检查 byte 数组；
   * kind == 63：检查 InputStream。
   */
  public static boolean hasData(PlaybackTrack obj) {
    // Only the presence of the reference is checked, so an empty array still counts as data.
    return obj.kind != 63
        ? (byte[]) obj.slots[1] != null
        : (InputStream) obj.slots[3] != null;

  }

  /**
   * Root children are refreshed before relinking; the node then takes newHead in slots[1] and
   * newTail in slots[3], loses slots[0], and the object in slots[4] refreshes its top.
   */
  public static void linkNodes(PlaybackTrack newHead, PlaybackTrack newTail, PlaybackTrack node) {
    CityEngine2.refreshCachedChildren(getRoot2());
    node.slots[1] = newHead;
    node.slots[3] = newTail;
    node.slots[0] = null;
    CityEngine2.refreshTop((PlaybackTrack) node.slots[4]);
  }

  /**
   * slots[0] and slots[1] start as the same new kind 20 object, and slots[2] gets a fresh kind 70
   * object.
   */
  public static void initNodes(PlaybackTrack expression) {
    PlaybackTrack nodes = new PlaybackTrack(20);
    expression.slots[0] = nodes;
    expression.slots[1] = (PlaybackTrack) expression.slots[0];
    PlaybackTrack exp = new PlaybackTrack(70);
    expression.slots[2] = exp;
  }

  /**
   * Before returning the entry, its slot value 1 is zeroed if it was set and isEmptyNode(0, exp)
   * is called; that call's result is discarded.
   */
  public static PlaybackTrack getChildAt(int index, PlaybackTrack expression) {
    PlaybackTrack exp = ((PlaybackTrack[]) expression.slots[2])[index];
    if (CityEngine2.getSlotValue0(1, exp) != 0) {
      CityEngine2.setSlot0(1, 0, exp);
    }
    CityEngine2.isEmptyNode(0, exp);
    return ((PlaybackTrack[]) expression.slots[2])[index];
  }

  /**
   * The helper in slots[17] is attached back, released recursively and cleared; layoutHeadParts
   * runs whenever forExpression is true, whether or not a helper existed.
   */
  public static void releaseAux(boolean forExpression, PlaybackTrack expression) {
    if ((PlaybackTrack) expression.slots[17] != null) {
      CityEngine2.attachChild((PlaybackTrack) expression.slots[17], expression);
      releaseRecursive((PlaybackTrack) expression.slots[17]);
      expression.slots[17] = null;
    }
    if (forExpression) {
      CityEngine2.layoutHeadParts(expression);
    }
  }

  /**
   * 将 tail 存入 obj 的 slots[1]，并把 head 与 tail 关联到 obj 的 slots[0]。
   *
   * @param head 要关联的对象
   * @param tail 要存入的对象
   * @param obj 当前处理的对象
   */
  private static void assignLink(PlaybackTrack head, PlaybackTrack tail, PlaybackTrack obj) {
    // tail is stored both in obj.slots[1] and in slots[8] of obj.slots[0], which must not be null.
    obj.slots[1] = tail;
    linkOwner(head, (PlaybackTrack) obj.slots[0]);
    ((PlaybackTrack) obj.slots[0]).slots[8] = tail;
  }

  /**
   * True when the right edge of the short-0 anchor of slots[7] is no greater than slots[7]'s short
   * zero.
   */
  public static boolean isWithinLimit(PlaybackTrack obj) {
    return CityEngine2.getRight(CityEngine2.getShortAt(0, (PlaybackTrack) obj.slots[7]))
        <= getShortZero((PlaybackTrack) obj.slots[7]);
  }

  /**
   * A kind other than 43 forwards to the root's toggle node and then sets its own flags to 1; kind
   * 43 stores the value as state 1 or 0, so the recursion stops only when a kind 43 node is
   * reached.
   */
  public static void setEnabled(boolean expression, PlaybackTrack targetVar) {
    if (targetVar.kind != 43) {
      setEnabled(expression, getToggleNode(getRoot2()));
      targetVar.flags = 1;
    } else {
      targetVar.state = (short) (expression ? 1 : 0);
    }
  }

  /**
   * 应用指定的偏移量到当前对象的位置属性
   */
  public static void applyDelta(short deltaY, PlaybackTrack obj) {
    // setPosition gets deltaY as its first coordinate and keeps getScoreShort as the second;
    // applyDeltaX does the reverse, keeping getTileX. Both then call updateSelf.
    PlaybackTrack anchor = CityEngine2.getShortAt(0, (PlaybackTrack) obj.slots[7]);
    CityEngine2.setPosition(deltaY, getScoreShort(obj), anchor);
    CityEngine2.updateSelf(obj);
  }

  /**
   * 更新控件的水平偏移量
   */
  public static void applyDeltaX(short deltaX, PlaybackTrack target) {
    PlaybackTrack horizontal = CityEngine2.getShortAt(0, (PlaybackTrack) target.slots[7]);
    CityEngine2.setPosition(CityEngine2.getTileX(target), deltaX, horizontal);
    CityEngine2.updateSelf(target);
  }

  /**
   * A zero state first installs an empty kind 174 text object; the state then goes to slots[0]
   * both as a flag and narrowed to a byte.
   */
  public static void setFlagIndex(int state, PlaybackTrack newObj) {
    boolean flag = (state != 0);
    if (!flag) {
      CityEngine2.setAndApply(new PlaybackTrack(CityEngine2.encodeString(""), 174), newObj);
    }
    updateStatusFlag(flag, (PlaybackTrack) newObj.slots[0]);
    setTypeEight((byte) state, (PlaybackTrack) newObj.slots[0]);
  }

  /**
   * Exactly four elements are copied into arr2, which is returned; both arrays need a length of at
   * least 4.
   */
  private static short[] copyShorts(short[] arr1, short[] arr2) {
    arr2[0] = arr1[0];
    arr2[1] = arr1[1];
    arr2[2] = arr1[2];
    arr2[3] = arr1[3];

    return arr2;
  }

  /**
   * Kinds other than 153 forward down slots[2], which holds a single object at those levels and an
   * array at kind 153, where the second entry receives the active flag.
   */
  public static void setVisibleFlag(boolean key, PlaybackTrack expression) {
    if (expression.kind != 153) {
      setVisibleFlag(key,
          (PlaybackTrack) expression.slots[2]);
    } else {
      CityEngine2.setActive2(key,
          ((PlaybackTrack[]) expression.slots[2])[1]);
    }
  }

  /**
   * 仅对 kind 182 的对象刷新并重置其第二个子节点。
   */
  public static void releaseSecondary(PlaybackTrack expression) {
    if (expression.kind != 182) {
      return;
    }
    CityEngine2.refreshTop(((PlaybackTrack[]) expression.slots[2])[1]);
    CityEngine2.resetNode(((PlaybackTrack[]) expression.slots[2])[1]);
  }

  /** 分离并释放与当前节点相关的子节点资源。 */
  public static void detachChild(PlaybackTrack expression) {
    // The steps run in order: update from slots[1], deactivate slots[1], set flags to 1, then
    // release the branch in slots[2].
    CityEngine2.updateFromCity((PlaybackTrack) expression.slots[1]);
    CityEngine2.setActive2(false, (PlaybackTrack) expression.slots[1]);
    expression.flags = 1;
    releaseBranch((PlaybackTrack) expression.slots[2]);
  }

  /**
   * 设置对象的 flags 以及槽位 1、8、6、7 的值。
   *
   * @param segs 写入 flags 的值
   * @param dir 写入槽位 1 的值
   * @param info 写入槽位 8 的值
   * @param segs1 写入槽位 6 的值
   * @param idx 写入槽位 7 的值
   * @param obj 目标对象
   */
  public static void setDimensions(byte segs, int dir, int info, int segs1, int idx,
                                   PlaybackTrack obj) {
    CityEngine2.setSlot0(1, dir, obj);
    obj.flags = segs;
    CityEngine2.setSlot0(8, info, obj);
    CityEngine2.setSlot0(6, segs1, obj);
    CityEngine2.setSlot0(7, idx, obj);
  }

  /**
   * 给短整型数组的前两个元素分别增加位移值。
   *
   * @param offset 加到 array[0] 上的值。
   * @param index 加到 array[1] 上的值。
   * @param array 目标数组。
   */
  public static void offsetShorts(int offset, int index, short[] array) {
    // Compound assignment narrows back to short without a warning, so sums past 32767 wrap to
    // negative values.
    array[0] += offset;
    array[1] += index;
  }

  public static PlaybackTrack getRoot() {
    // The first call creates a kind 158 object in currentNode.slots[2], and later calls return
    // that same object, so each currentNode has its own root.
    if ((PlaybackTrack) CityEngine2.currentNode.slots[2] == null) {
      PlaybackTrack helper1 = CityEngine2.currentNode;
      PlaybackTrack helper2 = new PlaybackTrack(158);
      helper1.slots[2] = helper2;
    }
    return (PlaybackTrack) CityEngine2.currentNode.slots[2];
  }

  /**
   * 返回 slots[3] 中第 mode 行、第 index + 7 项的值。
   *
   * @param index 索引偏移。
   * @param item 包含槽位数据的对象。
   * @return 槽位值。
   */
  public static int setSlotAt(byte index, PlaybackTrack item) {
    // Reads row mode of the list in slots[3] at item index + 7; for example, index 2 reads item 9.
    return getIntAt(item.mode, index + 7, (PlaybackTrack) item.slots[3]);
  }

  public static int computeIndex(PlaybackTrack expression) {
    // Subtraction binds before the shift: with flags 5, state 4 and priority 2, the result is ((5
    // - 1) << 3) + (4 - 1) = 35, giving eight columns per flags row.
    return (expression.flags - (CityEngine2.getPriority(expression) - 1) << 3)
        + (expression.state - (CityEngine2.getPriority(expression) - 1));
  }

  public static boolean isDirectFlag(PlaybackTrack raw) {
    // Kind 93 decides from the low byte of flags; every other kind recurses through slots[5].
    return raw.kind != 93
        ? isDirectFlag((PlaybackTrack) raw.slots[5])
        : 1 == (byte) raw.flags;
  }

  public static void updateBounds(PlaybackTrack obj) {
    if (obj.kind != 187) {
      return;
    }
    setClipRect(obj.mode, obj.level, getShortAt(0, obj), obj.flags, obj);
  }

  /**
   * 设置槽位 0 中第 index 位的值。
   *
   * @param index 要设置的位。
   * @param objSlots true 表示设置为 1，false 表示设置为 0。
   * @param obj 目标对象。
   */
  public static void setBit(int index, boolean objSlots, PlaybackTrack obj) {
    // The bit is cleared first and then set: value 0b1010 with index 1 and false becomes 0b1000.
    CityEngine2.setSlot0(0,
                    CityEngine2.getSlotValue0(0, obj) & ~(1 << index), obj);
    CityEngine2.setSlot0(0,
                    CityEngine2.getSlotValue0(0, obj)
                        | ((objSlots ? 1 : 0) << index), obj);
  }

  public static boolean hasActiveChild(PlaybackTrack obj) {
    // slots[5] must not be null, and both a child in its slots[1] and an active session are
    // required.
    return (PlaybackTrack) ((PlaybackTrack) obj.slots[5]).slots[1] != null
           && hasActiveSession();
  }

  /** 将 slots[3] 中第 12 项的值映射为 0、1、2，其余为 4。 */
  public static byte getBucket(PlaybackTrack obj) {
    PlaybackTrack label = (PlaybackTrack) obj.slots[3];

    // The lookup reads row getIntAt6, column 12; the value 3 falls into the default branch along
    // with everything else and becomes 4.
    switch (getIntAt(CityEngine2.getIntAt6(obj), 12, label)) {
      case 0:
        return 0;
      case 1:
        return 1;
      case 2:
        return 2;
      default:
        return 4;
    }
  }

  /**
   * 判断当前序号是否位于指定的索引范围内。
   * 用于校验序号是否在有效区间中。
   */
  private static boolean isInRange2(int index, int score, PlaybackTrack obj) {
    // Each window is open at the bottom and closed at the top: with state 10 and priority 3, an
    // index of 8 to 10 passes and 7 fails; the same rule applies to score against flags.
    return index > obj.state - CityEngine2.getPriority(obj)
           && index <= obj.state
           && score > obj.flags - CityEngine2.getPriority(obj)
           && score <= obj.flags;
  }

  public static int getScore(PlaybackTrack raw) {
    // The band and the slot count both come from the left of the selected object under the root's
    // parent; raw only supplies the table.
    PlaybackTrack child = CityEngine2.getLeft(
        CityEngine2.getSelected(CityEngine2.getParent(getRoot2())));
    return getIntAt6Score(
        getLevelBand(child),
        CityEngine2.getSlotCount(child),
        raw);
  }

  /**
   * 返回对象 flags 的字节值。
   *
   * @param obj 目标对象
   * @return flags 的字节值
   */
  public static byte getFieldF(PlaybackTrack obj) {

    switch (obj.kind) {
      case 33:
      case 44:
      case 71:
      case 11:
        return (byte) obj.flags;
      default:
        return (byte) obj.flags;
    }
  }

  public static boolean isEmpty(PlaybackTrack raw) {
    // True only when slots[0] is empty and the object either has a pending move or holds something
    // in slots[3].
    return (PlaybackTrack) raw.slots[0] == null
           && (CityEngine2.hasPendingMove(raw)
               || (PlaybackTrack) raw.slots[3] != null);
  }

  /**
   * 判断对象的可用状态。
   * 根据对象的类型执行不同的判断逻辑，以确定其是否处于可用状态。
   *
   * @param raw 需要判断的对象。
   * @return boolean 值，表示对象是否可用（true 表示可用，false 表示不可用）。
   */
  public static boolean isEnabledState(PlaybackTrack raw) {
    // Every kind other than 158 reads the shared root's state; kind 158 forwards to slots[0].
    return raw.kind != 158
        ? getRoot().state != 0
        : isEnabledState((PlaybackTrack) raw.slots[0]);
  }

  /** Detaches slots[9] from this node and releases it recursively. */
  public static void releaseOwned(PlaybackTrack obj) {
    // The same pattern as releaseAux: the object is attached back, released recursively, then the
    // slot is cleared.
    if ((PlaybackTrack) obj.slots[9] != null) {
      CityEngine2.attachChild((PlaybackTrack) obj.slots[9], obj);
      releaseRecursive((PlaybackTrack) obj.slots[9]);
      obj.slots[9] = null;
    }
  }

  /**
   * 根据指定的大小创建字节数组，并读取数据到该数组中。
   * @param size 字节数组的大小，表示要创建的数组中的字节数量。
   * @param obj 一个 PlaybackTrack 对象，其 slots[2] 为读取数据的来源。
   * @return byte 数组，包含读取的数据。
   */
  public static byte[] createByteArray(int size, PlaybackTrack obj) {
    // A negative size throws NegativeArraySizeException before anything is read; the whole array
    // is filled from slots[2].
    byte[] data = new byte[size];
    readFully(data, 0, (int) size, (PlaybackTrack) obj.slots[2]);
    return data;
  }

  /** 递归遍历所有叶子节点并在 kind == 190 时触发 adjustDirection。 */
  public static void disposeLeaves(PlaybackTrack element) {
    // Slot value 1 counts the entries of slots[1]; objects of kinds other than 190 are searched
    // recursively and kind 190 leaves get adjustDirection.
    for (int i = 0; i < CityEngine2.getSlotValue0(1, element); i++) {
      PlaybackTrack target = ((PlaybackTrack[]) element.slots[1])[i];
      if (target.kind != 190) {
        disposeLeaves(target);
      } else {
        CityEngine2.adjustDirection(target);
      }
    }
  }

  /**
   * 获取当前对象的目标节点
   *
   * @param obj 当前对象
   * @return 目标节点
   */
  public static PlaybackTrack getTargetNode(PlaybackTrack obj) {
    // Kinds other than 1 ignore obj and restart from getChild3 of the root's parent, so the
    // recursion ends only when a kind 1 object is reached.
    return obj.kind != 1
          ? getTargetNode(
          getChild3(
              CityEngine2.getParent(getRoot2())))
          : (PlaybackTrack) obj.slots[6];
  }

  /**
   * 获取当前对象的父节点。
   *
   * @param obj 目标对象
   * @return kind 121 时返回 slots[2]，否则返回 slots[5]
   */
  public static PlaybackTrack getParentNode(PlaybackTrack obj) {
    return obj.kind != 121
          ? (PlaybackTrack) obj.slots[5]
          : (PlaybackTrack) obj.slots[2];
  }

  /** Returns true if the code lies outside 0..27, 30 and 43. */
  private static boolean isValidCode(byte code) {
      // For example, 28 and any negative byte return true, while 30 and 43 return false.
      return !((0 <= code && code <= 27)
          || (43 <= code && code <= 43)
          || (30 <= code && code <= 30));
  }

  /**
   * 读取或写入记录
   * @param rs 记录存储
   * @param data 要写入的数据
   * @param length 数据长度（-1 表示整个数组）
   * @param isWrite 是否写入
   * @return 读取的数据
   */
  private static byte[] readWriteRecord(PlaybackTrack rs, byte[] data, int length, boolean isWrite) {
    // If bytesToString returns null, the discarded length() call throws a NullPointerException
    // before the store is opened.
    String name = bytesToString(rs);
    RecordStore store = null;
    name.length();

    // A write removes the older records only after the new one is added, so after a successful
    // write the store holds exactly one record and a failed write leaves the old data in place.

    try {
      // The store is created only for writes, so reading a missing store throws; the catch
      // swallows that and the passed-in data is returned.
      store = RecordStore.openRecordStore(name, isWrite);

      if (isWrite) {
        // A length of -1 means the whole array.
        if (length == -1) {
          length = data.length;
        }
        int newId = store.addRecord(data, 0, length);
        RecordEnumeration en = store.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
          int id = en.nextRecordId();
          if (id != newId) {
            store.deleteRecord(id);
          }
        }
        en.destroy();
      } else {
        // A read fetches the record with the id one below getNextRecordID, the most recently
        // assigned id; if that record is gone, the failure is swallowed and data is returned
        // unchanged.
        data = store.getRecord(store.getNextRecordID() - 1);
      }
    } catch (Throwable e1) { }

    try {
      // Closing sits in its own try, so it still runs after a failure above, and any error from
      // closing is ignored as well.
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Throwable e2) { }

    return data;
  }

  /**
   * 将传入的value写入槽位 0 中的指定字节。
   *
   * @param start 字节序号（第 start 个字节）。
   * @param value 要写入的字节的值。
   * @param element 写入字节的对象。
   */
  private static void setByteAt(int start, byte value, PlaybackTrack element) {
    // The byte index is turned into a bit offset: start 1 gives pos 8, clears bits 8 to 15, then
    // ORs in the value. The mask with 255 keeps negative bytes from setting higher bits.
    int pos = start << 3;
    CityEngine2.setSlot0(0,
                    ~(255 << pos) & CityEngine2.getSlotValue0(0, element),
                    element);
    CityEngine2.setSlot0(0,
                    (value & 255) << pos
                        | CityEngine2.getSlotValue0(0, element), element);
  }

  /**
   * 应用新的位置偏移（kind 137 始终应用，其余仅在 flags 为 0 时）。
   */
  public static void applyPosition(int prev, int cur, int next, boolean hasNext,
                                   PlaybackTrack obj) {
    switch (obj.kind) {
      case 137:
        CityEngine2.scrollToward(prev, cur, next, hasNext, obj);
        break;
      default:
        if (obj.flags == 0) {
          CityEngine2.scrollToward(prev, cur, next, hasNext, obj);
        }
        break;
    }
  }

  public static void dispatchToOwner(PlaybackTrack obj) {
    // Kind 161 dispatches slots[1]; every other kind dispatches slots[2].
    switch (obj.kind) {
      case 161:
        dispatch((PlaybackTrack) obj.slots[1]);
        break;
      default:
        dispatch((PlaybackTrack) obj.slots[2]);
        break;
    }
  }

  /**
   * 初始化子元素
   * @param slots 子元素数组
   * @param idx 写入槽位 0 的值
   * @param child 子元素
   * @param extra 写入槽位 1 的值
   * @param obj 目标对象
   */
  private static void initChildren(
      PlaybackTrack[] slots,
      int idx,
      PlaybackTrack child,
      int extra,
      PlaybackTrack obj
  ) {
    // refreshChildren runs last, after both slot values and both references are in place.
    CityEngine2.setSlot0(0, idx, obj);
    obj.slots[8] = slots;
    obj.slots[6] = child;
    CityEngine2.setSlot0(1, extra, obj);
    CityEngine2.refreshChildren(obj);
  }

  /**
   * 加载并设置 table 对象的图像信息
   *
   * @param p7 图像头部字节数据，用于构建图像的完整结构
   * @param p3 图像的原始数据内容
   * @param table 待设置图像信息的 Table 对象，方法会修改其宽度、高度和图像实例
   */
  public static void loadImage(byte[] p7, byte[] p3, Table table) {
    int imgLength;
    int idx;

    // The header's four length bytes start at index 33; the top two are always zero, so only the
    // low 16 bits of the length are written.
    idx = 33;

    // 写入图像数据长度
    imgLength = p3.length - 4;
    p7[idx++] = 0;
    p7[idx++] = 0;
    p7[idx++] = (byte) (imgLength >>> 8);
    p7[idx++] = (byte) (imgLength & 255);

    // A four-byte marker follows the length at index 37, and p3 is copied from index 41, so p7
    // must be at least 41 + p3.length long.
    CityEngine2.writeString("\u504c\u5445", p7, idx);

    idx += 4;

    System.arraycopy(p3, 0, p7, idx, p3.length);

    // createImage decodes the whole of p7; the width and height are then narrowed to short.
    Image image = Image.createImage(p7, 0, p7.length);
    table.width = (short) image.getWidth();
    table.height = (short) image.getHeight();
    table.image = image;
  }

  /**
   * 获取指定位置的int值
   * @param p1 子对象索引
   * @param p2 int 数组中的索引
   * @param p4 数据对象
   * @return slots[1][p1] 的 int 数组中第 p2 项
   */
  public static int getIntAt(short p1, int p2, PlaybackTrack p4) {
    // This is a two-level lookup: entry p1 of the object array in slots[1], then entry p2 of that
    // entry's int array.
    return ((int[]) ((PlaybackTrack[]) p4.slots[1])[p1].slots[1])[p2];
  }

  /** Returns slots[6] for the listed kinds, else slots[2]. */
  public static PlaybackTrack getPrimaryChild(PlaybackTrack obj) {
    // Case order does not matter in a switch; the listed kinds read slots[6] and all others read
    // slots[2].
    switch (obj.kind) {
      default:
          return (PlaybackTrack) obj.slots[2];
      case 52: case 55: case 54: case 13:
      case 79: case 210: case 7: case 36:
      case 138: case 39: case 31: case 110:
      case 169: case 26: case 113: case 122:
      case 114: case 124: case 135: case 178:
      case 203: case 73: case 74:
      case 76: case 48: case 78: case 23:
      case 90: case 17: case 50:
          return (PlaybackTrack) obj.slots[6];
    }
  }

  /**
   * 先计算偏移量，然后应用到当前对象。
   */
  private static void setAndApply(PlaybackTrack value, boolean objSlots,
                                  PlaybackTrack obj) {
    // computeOffset fills the two-element array as an output parameter, and both values are then
    // applied at once.
    short[] shortsArray = new short[2];
    computeOffset(shortsArray, value, objSlots, obj);
    offsetPosition(shortsArray[0], shortsArray[1], obj);
  }

  /** Moves param1 toward param2 by a third of the distance, at least 1. */
  private static int stepToward(int param1, int param2, PlaybackTrack param3) {
    // With 10 toward 20, diff is 3 and the result is 13; with 10 toward 11, diff 0 is raised to 1
    // and the result is 11. The step never exceeds the remaining distance, so repeated calls reach
    // param2 without overshooting.
    int diff = param2 - param1;
    if (diff < 0) {
      diff = -diff;
    }
    diff /= 3;
    if (1 > diff) {
      diff = 1;
    }
    return param1
        + (param1 == param2 ? 0 : (param1 < param2 ? diff : -diff));
  }

  /**
   * 初始化每个子部件的引用
   */
  public static void initAux(PlaybackTrack expression) {
    // Children are bound before the item at index -1 of slots[4] is fetched into slots[7].
    bindChildren(expression);
    PlaybackTrack auxElement
        = (PlaybackTrack) CityEngine2.getItemAt(-1,
                               (PlaybackTrack) expression.slots[4]);
    expression.slots[7] = auxElement;
  }

  private static void removeFrom(PlaybackTrack targetVariable, PlaybackTrack segs) {
    // Only index 0 is checked, and the finally block pairs exitRender with beginRender even if a
    // cast throws.
    CityEngine2.beginRender();
    try {
      for (int i = 0; i < 1; i++) {
        if (((PlaybackTrack[]) segs.slots[1])[i] == targetVariable) {
          ((PlaybackTrack[]) segs.slots[1])[i] = null;
          break;
        }
      }
    } finally {
      exitRender();
    }
  }

  /**
   * 设置对象的启用状态；仅在状态变化时更新并通知。
   *
   * @param objSlots 启用状态标志。
   * @param obj 目标对象。
   */
  public static void setFlagState(boolean objSlots, PlaybackTrack obj) {
    // Short 7 holds the current 1 or 0, and iterateUntilDone runs only when the value changes,
    // with obj passed as both its first and last argument.
    if ((objSlots ? 1 : 0) != getShortAt(7, obj)) {
      setShortArrayAt(7, (short) (objSlots ? 1 : 0), obj);
      iterateUntilDone(
          obj,
          -127,
          objSlots ? 1 : 0,
          obj
      );
    }
  }

  /**
   * The body is identical to initAux.
   */
  private static void resetAux(PlaybackTrack expression) {
    bindChildren(expression);
    PlaybackTrack auxElement
        = (PlaybackTrack) CityEngine2.getItemAt(-1,
                               (PlaybackTrack) expression.slots[4]);
    expression.slots[7] = auxElement;
  }

  /**
   * count values are read in order through readVarShort; a count of 0 gives an empty array.
   */
  private static short[] readShortArray(int count, PlaybackTrack item) {
    short[] results = new short[count];
    for (int i = 0; i < count; i++) {
      results[i] = CityEngine2.readVarShort(item);
    }
    return results;
  }

}
