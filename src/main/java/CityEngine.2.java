/*
 * Static helpers that act on PlaybackTrack nodes. Each node's behaviour is chosen by its numeric
 * kind, and its data sits in an untyped slots array that is cast at each use. Child lists are an
 * array paired with a count kept in a numbered slot value, so code that inserts or removes
 * children updates both together. Many methods reach shared state through getRoot2() and its
 * children, and route reads and writes through CityEngine2. The helpers cover clipped drawing and
 * frame blitting, layout and selection, list upkeep, number formatting and several fixed numeric
 * tables.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CityEngine {
  /**
   * Kind 61 is a composite: it is active if any of its slot-value-0 children in slots[1] is
   * active. Any other kind reads and then clears its state, so a nonzero state is reported only
   * once. After that, only slot value 1 equal to 2 or 4 keeps it active.
   */
  public static boolean isActive(PlaybackTrack track) {
    boolean active;
    if (track.kind != 61) {
      active = track.state != 0;
      track.state = 0;
      return (active || CityEngine2.getSlotValue0(1, track) == 2 || CityEngine2.getSlotValue0(1, track) == 4);
    } 
    active = false;
    for (int i = 0; i < CityEngine2.getSlotValue0(0, track); i++) {
      // There is no break here, so every child is polled and every child's state is cleared.
      if (isActive(((PlaybackTrack[])track.slots[1])[i]))
        active = true; 
    } 
    return active;
  }
  
  private static void offsetPosition(short dx, short dy, PlaybackTrack track) {
    // Kinds 59 and 187 keep their position in short entries 1 and 2. Other kinds use entries 3 and
    // 4 and also raise flag 6 on the root. The short cast wraps on overflow.
    switch (track.kind) {
      case 59:
      case 187:
        setShortArrayAt(1, (short)(getShortAt(1, track) + dx), track);
        setShortArrayAt(2, (short)(getShortAt(2, track) + dy), track);
        return;
    } 
    setShortArrayAt(3, (short)(getShortAt(3, track) + dx), track);
    setShortArrayAt(4, (short)(getShortAt(4, track) + dy), track);
    CityEngine2.setFlag6(true, getRoot2());
  }
  
  public static int computeClampedValue(PlaybackTrack track) {
    int value;
    // Only kind 201 gets a modifier from the root's primary child; every other kind returns its
    // raw count.
    if (track.kind != 201)
      return CityEngine2.getCountAt(track); 
    value = CityEngine2.getCountAt(track);
    PlaybackTrack mod = CityEngine2.getPrimaryChild(getChild3(CityEngine2.getParent(getRoot2())));
    if (isFirstMatch(track)) {
      value += CityEngine2.lookupValue((byte)3, mod);
      if (3 < value)
        value = 3; 
      if (1 > value)
        value = 1; 
    } else {
      value += CityEngine2.lookupValue((byte)2, mod);
    } 
    return value;
  }
  
  // Groups the digits by thousands with commas and puts a dollar sign in front.
  public static PlaybackTrack formatNumber(int value) {
    PlaybackTrack result = new PlaybackTrack(174);
    // Peels off three digits at a time from the low end. For 1234567 the groups are 567, then 234,
    // and 1 is left for the final step. Values below 1000, including negatives, skip the loop.
    while (value >= 1000) {
      PlaybackTrack part = new PlaybackTrack(value % 1000, 174);
      // Left-pads a group such as 7 to three characters, so 1007 keeps its inner zeros.
      while (CityEngine2.length((byte[])part.slots[0]) < 3)
        CityEngine2.insertByte(0, (byte)48, part); 
      CityEngine2.setBytes(CityEngine2.concat(result, part), result);
      CityEngine2.insertByte(0, (byte)44, result);
      value /= 1000;
    } 
    PlaybackTrack part2 = new PlaybackTrack(value, 174);
    CityEngine2.setBytes(CityEngine2.concat(result, part2), result);
    // The leading sign byte is inserted last at position 0, so it ends up before every group.
    CityEngine2.insertByte(0, (byte)36, result);
    return result;
  }
  
  public static void refreshPanel(boolean force, PlaybackTrack track) {
    // Both branches act on slot 13 of the node held in slots[6]. It is reset only when the call is
    // not forced and the root's third child is unlocked; otherwise it is updated.
    if (!force && isUnlocked(getChild3(CityEngine2.getParent(getRoot2())))) {
      CityEngine2.resetNode((PlaybackTrack)((PlaybackTrack)track.slots[6]).slots[13]);
    } else {
      CityEngine2.processNodeUpdate((PlaybackTrack)((PlaybackTrack)track.slots[6]).slots[13]);
    } 
  }
  
  public static void applyLayout(PlaybackTrack track, int s, int n, boolean active) {
    // Children are laid out before the bit and the two sub-nodes in slots 7 and 8 are changed. n
    // is narrowed to a byte.
    layoutChildren(track);
    CityEngine2.setBit(s, track);
    setTypeEight((byte)n, (PlaybackTrack)track.slots[7]);
    setTypeEight((byte)n, (PlaybackTrack)track.slots[8]);
    CityEngine2.setActive2(active, (PlaybackTrack)track.slots[7]);
    CityEngine2.setActive2(active, (PlaybackTrack)track.slots[8]);
  }
  
  public static void renderGrid(PlaybackTrack track, PlaybackTrack parent) {
    CityEngine2.applyArea(track, true, parent);
    // Unless the level, read as a byte, is 2, marks a priority-by-priority block of cells
    // extending left and up from (getIntD, getIntF). Priority 2 at (10,5) marks (10,5), (9,5),
    // (10,4) and (9,4).
    if ((byte)track.level != 2) {
      for (int dy = 0; dy < CityEngine2.getPriority(track); dy++) {
        for (int dx = 0; dx < CityEngine2.getPriority(track); dx++)
          CityEngine2.markCell(CityEngine2.getIntD(track) - dx, CityEngine2.getIntF(track) - dy, false, parent); 
      } 
    } 
    sweepDiagonals(CityEngine2.getIntD(track), CityEngine2.getIntF(track), CityEngine2.getPriority(track), parent);
    // Sets the parent's state to 1 only after the area, the cells and the diagonals are done.
    parent.state = 1;
  }
  
  public static void setSlotSize(int row, PlaybackTrack track) {
    // The size is 2*(row+1). Row 4 gives 10, so slots 7, 6 and 14 receive 8, 9 and 10
    // respectively.
    short size = (short)((row + 1) * 30 / 15);
    CityEngine2.setSize((short)((row + 1) * 30 / 15 - 2), CityEngine2.getShortF((PlaybackTrack)track.slots[7]), (PlaybackTrack)track.slots[7]);
    CityEngine2.setDimensions((short)(size - 1), CityEngine2.getShortC((PlaybackTrack)track.slots[6]), (PlaybackTrack)track.slots[6]);
    CityEngine2.setSize(size, (short)5, (PlaybackTrack)track.slots[14]);
  }
  
  public static void selectItem(int row, boolean swap, PlaybackTrack track) {
    // Slot value 5 entry 2 holds the selected row. A negative value means nothing is selected, so
    // no old row is cleared.
    int oldRow = CityEngine2.getSlotValue5(2, track);
    if (oldRow == row)
      return; 
    CityEngine2.setSlot5(2, row, track);
    if (oldRow >= 0)
      setFlagState(false, ((PlaybackTrack[])track.slots[6])[oldRow]); 
    PlaybackTrack node = ((PlaybackTrack[])track.slots[6])[row];
    setAndApply(node, false, (PlaybackTrack)track.slots[9]);
    setFlagState(true, node);
    CityEngine2.updateCollisionFlags(track);
    if (swap)
      CityEngine2.refreshCachedChildren(node); 
    // Entry 3 is set to match the new selection only after the node, collisions and cache are
    // updated.
    CityEngine2.setSlot5(3, CityEngine2.getSlotValue5(2, track), track);
  }
  
  public static void addChild(PlaybackTrack child, PlaybackTrack parent) {
    // Kind 61 stores children directly at index count, then increments the count, so the array
    // must already have room. Other kinds recurse into slots[16] and then refresh the frame node
    // in slots[20].
    switch (parent.kind) {
      case 61:
        ((PlaybackTrack[])parent.slots[1])[CityEngine2.getSlotValue0(0, parent)] = child;
        CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(0, parent) + 1, parent);
        break;
      default:
        addChild(child, (PlaybackTrack)parent.slots[16]);
        applyFrame((PlaybackTrack)parent.slots[20]);
        CityEngine2.applyFlagAndRefresh(false, (PlaybackTrack)parent.slots[20]);
        break;
    } 
  }
  
  private static void rebuildLayer(PlaybackTrack track) {
    PlaybackTrack tt = (PlaybackTrack)track.slots[1];
    // Recomputes the hit in slots[2] from the coordinates in slot values 0 and 1. A blocked result
    // is dropped, so slots[2] ends up either null or unblocked.
    track.slots[2] = findAt(CityEngine2.getSlotValue0(0, track), CityEngine2.getSlotValue0(1, track), tt);
    if ((PlaybackTrack)track.slots[2] != null && CityEngine2.isBlocked((PlaybackTrack)track.slots[2]))
      track.slots[2] = null; 
  }
  
  private static void fillClippedRect(short x, short y, short width, short height, PlaybackTrack track) {
    // Intersects the request with the track's bounds: left is mode, top is level, right is mode
    // plus short 0, bottom is level plus flags. Bounds (10,20) size 50x30 against a request
    // (0,0,40,100) give a fill of (10,20,30,30).
    int x1 = track.mode + getShortAt(0, track);
    int x2 = x + width;
    int y1 = track.level + track.flags;
    int y2 = y + height;
    if (track.mode > x)
      x = track.mode; 
    if (track.level > y)
      y = track.level; 
    if (x1 < x2)
      x2 = x1; 
    if (y1 < y2)
      y2 = y1; 
    width = (short)(x2 - x);
    height = (short)(y2 - y);
    setClipRect(x, y, width, height, track);
    ((Graphics)track.slots[2]).fillRect(x, y, width, height);
  }
  
  public static void setVisibleState(boolean visible, int index, PlaybackTrack track) {
    // Indices 0 and 1 release the tree, set slot value 1 to 4 and store the index; visible is
    // ignored for them. Other indices mirror visible into flags and the child in slots[2].
    if (index == 0 || index == 1) {
      CityEngine2.releaseTree(track);
      CityEngine2.setSlot0(1, 4, track);
      CityEngine2.setSlot0(0, index, track);
    } else {
      track.flags = (short)(visible ? 1 : 0);
      CityEngine2.setActive2(visible, (PlaybackTrack)track.slots[2]);
      if (visible) {
        CityEngine2.refreshCachedChildren((PlaybackTrack)track.slots[2]);
      } else {
        // The local track is rebound to the child, so it is the child's slots[7] that is refreshed
        // and then cleared.
        track = (PlaybackTrack)track.slots[2];
        CityEngine2.refreshCachedChildren((PlaybackTrack)track.slots[7]);
        track.slots[7] = null;
      } 
    } 
  }
  
  public static void clearOverlay(PlaybackTrack track) {
    disposeResources(track);
    PlaybackTrack analysis = (PlaybackTrack)getChild19(getRoot2()).slots[1];
    // The analysis node's slot 2 is drawn through the owner and then cleared, so it is drawn only
    // once per value.
    if ((PlaybackTrack)analysis.slots[2] != null) {
      PlaybackTrack owner = CityEngine2.getOwner(getRoot2());
      drawIfPresent((PlaybackTrack)analysis.slots[2], owner);
      analysis.slots[2] = null;
    } 
  }
  
  public static int computeTotal(PlaybackTrack track) {
    int total = 0;
    // Drains the pending amount of each of the slot-value-7 Slot entries, resetting each to 0. A
    // second call without new pending amounts returns 0.
    for (int i = 0; i < CityEngine2.getSlotValue0(7, track); i++) {
      Slot src = ((Slot[])track.slots[1])[i];
      int pending = src.pending;
      src.pending = 0;
      total += pending;
    } 
    int bonus = CityEngine2.lookupValue((byte)1, CityEngine2.getPrimaryChild(getChild3(CityEngine2.getParent(getRoot2()))));
    // Each term is divided separately. A total of 250 with bonus 10 and slot value 2 of 20 gives
    // 25 + 50 = 75.
    int result = total * bonus / 100 + total * CityEngine2.getSlotValue0(2, track) / 100;
    return result;
  }
  
  public static boolean addProgress(int inout, PlaybackTrack n) {
    // Only unlocked nodes accumulate. Slot 4 counts progress, and slot 5 times inout is passed on
    // to the parent node.
    if (isUnlocked(n)) {
      CityEngine2.setSlot0(4, CityEngine2.getSlotValue0(4, n) + inout, n);
      simulateSickness(CityEngine2.getSlotValue0(5, n) * inout, CityEngine2.getParentNode(n));
      // Progress at or above 4000 is reduced by 4000, keeping the remainder, and triggers one
      // simulation step. For example, 3900 + 250 becomes 150 and the method returns true. At most
      // one step runs per call.
      if (CityEngine2.getSlotValue0(4, n) >= 4000) {
        CityEngine2.setSlot0(4, CityEngine2.getSlotValue0(4, n) - 4000, n);
        CityEngine2.simulateNode(n);
        return true;
      } 
    } 
    return false;
  }
  
  public static int countUnmetRequirements(PlaybackTrack track) {
    PlaybackTrack root = CityEngine2.getParent(getRoot2());
    int sum = 0;
    PlaybackTrack src = getFirstChild(track);
    PlaybackTrack rdc = CityEngine2.buildLookupTable(getParent(getChild2(getChild3(root))));
    // An invalid track costs nothing. Otherwise each required id is matched against the lookup
    // table, and an unmatched id adds its item cost.
    if (CityEngine2.isValid(track))
      for (int i = 0; i < getSpeed(src); i++) {
        short id = (short)((int[])src.slots[1])[i];
        int res = indexOfValue(id, rdc);
        if (res < 0)
          sum += getItemCost(id, getNext(root)); 
        // The matched entry is removed, so an id required twice but present once is charged for
        // the second requirement. removeEntry also receives the negative index when there is no
        // match.
        CityEngine2.removeEntry(res, rdc);
      }  
    return sum;
  }
  
  public static void setMarked(boolean over, PlaybackTrack curr) {
    // Does nothing if short 5 already holds the same 0/1 value. A refresh happens only on
    // clearing, and only when the node is contained in the root's slot 6.
    if ((over ? 1 : 0) == getShortAt(5, curr))
      return; 
    setShortArrayAt(5, (short)(over ? 1 : 0), curr);
    iterateUntilDone(curr, -126, over ? 1 : 0, curr);
    if (getShortAt(5, curr) == 0 && 
      containsNode((PlaybackTrack)getRoot2().slots[6], curr))
      CityEngine2.refreshCachedChildren(curr); 
  }
  
  public static void loadResourcesOnce(PlaybackTrack p) {
    // State works as a loaded guard. The first call loads the ten resources in this order through
    // the owner; later calls do nothing.
    if (p.state == 0) {
      PlaybackTrack o = CityEngine2.getOwner(getRoot2());
      CityEngine2.loadResource(59, o);
      CityEngine2.loadResource(58, o);
      CityEngine2.loadResource(46, o);
      CityEngine2.loadResource(51, o);
      CityEngine2.loadResource(27, o);
      CityEngine2.loadResource(39, o);
      CityEngine2.loadResource(6, o);
      CityEngine2.loadResource(7, o);
      CityEngine2.loadResource(8, o);
      CityEngine2.loadResource(5, o);
      p.state = 1;
    } 
  }
  
  public static void fitAndAttach(PlaybackTrack parent, PlaybackTrack child) {
    // The child is deactivated and sized from its slots[11] node, then placed at the origin with
    // the parent's size. Flags are propagated for the pair (child, slots[11]) and then for
    // (parent, child).
    CityEngine2.setActive2(false, child);
    CityEngine2.setSize(getShortZero((PlaybackTrack)child.slots[11]), CityEngine2.getShortF((PlaybackTrack)child.slots[11]), child);
    CityEngine2.setRect((short)0, (short)0, getShortZero(parent), CityEngine2.getShortF(parent), child);
    CityEngine2.propagateFlags(child, (PlaybackTrack)child.slots[11]);
    CityEngine2.propagateFlags(parent, child);
    // Steps each of the getIntAt6(0) entries in slots[8], the same array and count that
    // insertChild fills for its listed kinds.
    for (int i = 0; i < getIntAt6(0, child); i++)
      CityEngine2.runDisasterStep(((PlaybackTrack[])child.slots[8])[i]); 
  }
  
  /**
   * Removes by moving the last entry into the gap and nulling the old last slot, so order is not
   * kept. Removing index 1 from [a,b,c,d] gives [a,d,c]. The index must be below the count in slot
   * value 1.
   */
  private static void removeAt(int index, PlaybackTrack tt) {
    PlaybackTrack tracks = ((PlaybackTrack[])tt.slots[1])[index];
    ((PlaybackTrack[])tt.slots[1])[index] = ((PlaybackTrack[])tt.slots[1])[CityEngine2.getSlotValue0(1, tt) - 1];
    ((PlaybackTrack[])tt.slots[1])[CityEngine2.getSlotValue0(1, tt) - 1] = null;
    CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(1, tt) - 1, tt);
    // Slot value 0 is decremented only when the removed entry is finished.
    if (CityEngine2.isFinished(tracks))
      CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(0, tt) - 1, tt); 
  }
  
  public static void resetState3(PlaybackTrack track) {
    // Copies slot values 1 and 2 of the node in slots[1] into this track's entries 0 and 1, then
    // clears the cached slot 2 and flags.
    PlaybackTrack track2 = (PlaybackTrack)track.slots[1];
    CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(1, track2), track);
    CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(2, track2), track);
    track.slots[2] = null;
    track.flags = 0;
  }
  
  // Each frame takes eight entries in the image's frame table.
  public static void drawFrame(int frame, PlaybackTrack track, short x, short y, short width, short height, boolean scrollable, boolean flip, ByteMap image) {
    // Turns the frame index into a table offset; frame 2 starts at entry 16. Entries 0-3 are
    // passed as the source rectangle, 4-5 as the draw offset and 6-7 to the tiled blit.
    frame <<= 3;
    short xoff = (short)(x + image.shorts[frame + 4]);
    short yoff = (short)(y + image.shorts[frame + 5]);
    // The scrollable or flipped path passes the offsets relative to x and y, that is, entries 4
    // and 5 themselves.
    if (scrollable || flip) {
      CityEngine2.blitClippedTiles(image.canvas, image.shorts[frame + 6], image.shorts[frame + 7], 
          (short)(xoff - x), (short)(yoff - y), image.shorts[frame + 0], image.shorts[frame + 1], image.shorts[frame + 2], image.shorts[frame + 3], x, y, width, height, track);
      return;
    } 
    CityEngine2.drawClippedImage(image.canvas, xoff, yoff, image.shorts[frame + 0], image.shorts[frame + 1], image.shorts[frame + 2], image.shorts[frame + 3], track);
  }
  
  public static void initState(boolean flag, PlaybackTrack t) {
    // State starts at 5 and becomes 0 when the root's fifth child has a slots[1] node. Fresh nodes
    // are created only when flag is set; otherwise the existing slots are kept.
    t.flags = 15;
    t.state = 5;
    if ((PlaybackTrack)getChild5(CityEngine2.getParent(getRoot2())).slots[1] != null)
      t.state = 0; 
    if (flag) {
      t.slots[0] = new PlaybackTrack(15);
      t.slots[1] = new PlaybackTrack(99);
    } 
  }
  
  private static void addToCounter(byte idx, int v, PlaybackTrack m) {
    // Kind 103 keeps its counters in slots[4], every other kind in slots[2]. v is added to entry
    // idx.
    switch (m.kind) {
      case 103:
        ((int[])m.slots[4])[idx] = ((int[])m.slots[4])[idx] + v;
        break;
      default:
        ((int[])m.slots[2])[idx] = ((int[])m.slots[2])[idx] + v;
        break;
    } 
  }
  
  public static String bytesToString(PlaybackTrack m) {
    char[] res = new char[CityEngine2.length((byte[])m.slots[0])];
    for (int i = 0; i < CityEngine2.length((byte[])m.slots[0]); i++)
      res[i] = (char)(((byte[])m.slots[0])[i] & 0xFF); 
    return new String(res);
  }
  
  public static boolean checkReady(PlaybackTrack track) {
    switch (track.kind) {
      // Kind 202 is not ready only when flags is 0 and slot value 1 is nonzero. Other kinds read
      // mode between acquireLock and exitRender.
      case 202:
        if (track.flags == 0 && 
          CityEngine2.getSlotValue0(1, track) != 0)
          return false; 
        return true;
    } 
    CityEngine2.acquireLock();
    boolean ok = (track.mode != 0);
    exitRender();
    return ok;
  }
  
  public static void transferBetween(PlaybackTrack root, PlaybackTrack dest, int delta) {
    // Recursion ends only when root and dest become the same node; delta chooses which side
    // descends. Negative delta descends root, positive delta descends dest, and zero descends both
    // with remaining staying 0. Delta 2 recurses with 1, and delta -2 recurses with -1.
    if (root == dest)
      return; 
    int remaining = delta;
    PlaybackTrack saved = null;
    if (delta <= 0) {
      iterateUntilDone(root, -128, 0, root);
      root = getPrimaryChild(root);
      remaining = delta + 1;
    } 
    if (delta >= 0) {
      saved = dest;
      dest = getPrimaryChild(dest);
      remaining--;
    } 
    transferBetween(root, dest, remaining);
    // The dest-side call runs after the recursion returns, so the deepest destination is handled
    // first. Root-side calls run before each descent.
    if (saved != null)
      iterateUntilDone(saved, -128, 1, saved); 
  }
  
  public static PlaybackTrack pickByType(int type, byte idx, PlaybackTrack track) {
    PlaybackTrack result;
    // Type 29 passes idx through only for 11, 12, 16 and 17, and otherwise uses 3. Types 30-78 use
    // idx directly, and every other type uses 1.
    if (type == 29) {
      switch (idx) {
        case 11:
        case 12:
        case 16:
        case 17:
          result = CityEngine2.getSlotValue(idx, track);
          break;
        default:
          result = CityEngine2.getSlotValue((byte)3, track);
          break;
      } 
    } else if (type >= 29 && type <= 78) {
      result = CityEngine2.getSlotValue(idx, track);
    } else {
      result = CityEngine2.getSlotValue((byte)1, track);
    } 
    return result;
  }
  
  public static void applyPendingChanges(PlaybackTrack track) {
    // Only when advancing slots[3] fails is the mode reset. Then, if the root's fifth child has a
    // slots[1] node and int 2 is 0, both snapshots are copied.
    if (!advanceState((PlaybackTrack)track.slots[3])) {
      CityEngine2.setMode((byte)0, track);
      if ((PlaybackTrack)getChild5(CityEngine2.getParent(getRoot2())).slots[1] != null)
        if (getInt2(track) == 0) {
          copySnapshot((PlaybackTrack)track.slots[1]);
          copySnapshot(CityEngine2.getParentNode(track));
        }  
    } 
  }
  
  public static int getCostFactor(byte mode, byte mood) {
    int baseCost;
    // Fixed table keyed by mode, then by mood 3, mood 4 or any other mood. Mode 0 and unknown
    // modes give -1, mode 1 is negative, and modes 2-4 are positive. Mode 2 with mood 4 gives 60;
    // mode 2 with mood 0 gives 75.
    switch (mode) {
      case 0:
        baseCost = -1;
        break;
      case 1:
        if (mood == 3) {
          baseCost = -85;
          break;
        } 
        if (mood == 4) {
          baseCost = -55;
          break;
        } 
        baseCost = -20;
        break;
      case 2:
        if (mood == 3) {
          baseCost = 40;
          break;
        } 
        if (mood == 4) {
          baseCost = 60;
          break;
        } 
        baseCost = 75;
        break;
      case 3:
        if (mood == 3) {
          baseCost = 50;
          break;
        } 
        if (mood == 4) {
          baseCost = 65;
          break;
        } 
        baseCost = 80;
        break;
      case 4:
        if (mood == 3) {
          baseCost = 50;
          break;
        } 
        if (mood == 4) {
          baseCost = 70;
          break;
        } 
        baseCost = 85;
        break;
      default:
        baseCost = -1;
        break;
    } 
    return baseCost;
  }
  
  public static void copySnapshot(PlaybackTrack track) {
    // Copies five ints from the current array into the snapshot array: slots 5 to 6 for kind 103,
    // slots 3 to 4 otherwise. Both arrays need at least five entries.
    switch (track.kind) {
      case 103:
        for (int j = 0; j < 5; j++)
          ((int[])track.slots[6])[j] = ((int[])track.slots[5])[j]; 
        break;
      default:
        for (int i = 0; i < 5; i++)
          ((int[])track.slots[4])[i] = ((int[])track.slots[3])[i]; 
        break;
    } 
  }
  
  public static void handleTypeChange(PlaybackTrack track) {
    // Kinds 192 and 121 clear flag 3. Kind 192 then runs its action with mode narrowed to a byte,
    // and kind 121 drops slots[4] and sets mode and level to 3. Other kinds go through
    // setVisibleState with index 0, which releases the tree.
    switch (track.kind) {
      case 192:
        CityEngine2.setFlag3(false, track);
        CityEngine2.runAction((byte)track.mode, (PlaybackTrack)track.slots[1]);
        break;
      case 121:
        CityEngine2.setFlag3(false, track);
        track.slots[4] = null;
        track.mode = 3;
        track.level = 3;
        break;
      default:
        setVisibleState(false, 0, track);
        break;
    } 
  }
  
  public static void attachToParent(PlaybackTrack track) {
    switch (track.kind) {
      case 161:
        CityEngine2.expandNode((PlaybackTrack)track.slots[1]);
        break;
      default:
        CityEngine2.initSubObjects(track);
        ((PlaybackTrack)track.slots[2]).slots[5] = track;
        CityEngine2.expandNode((PlaybackTrack)track.slots[2]);
        CityEngine2.setSlot0(1, 1, track);
        break;
    } 
  }
  
  public static boolean isComplete2(PlaybackTrack track) {
    boolean ok = true;
    PlaybackTrack sub;
    // The first group of kinds is always complete, and the second delegates to its slots[12] node.
    // Other kinds require every child in slots[2] to pass.
    switch (track.kind) {
      case 130:
      case 148:
      case 164:
      case 168:
      case 194:
        return true;
      case 37:
      case 38:
      case 66:
      case 75:
      case 89:
      case 109:
      case 204:
        sub = (PlaybackTrack)track.slots[12];
        return needsRefresh(sub);
    } 
    for (int i = 0; i < CityEngine2.getSlotValue0(0, track); i++)
      ok = needsRefresh(((PlaybackTrack[])track.slots[2])[i]) && ok; 
    return ok;
  }
  
  private static void bindChildren(PlaybackTrack node) {
    PlaybackTrack list = (PlaybackTrack)node.slots[4];
    // Rewinds the list cursor in entry 1 to 0 before taking an element into slots[6]. Each child
    // is dispatched afterwards.
    CityEngine2.setSlot0(1, 0, list);
    node.slots[6] = (PlaybackTrack)CityEngine2.nextElement(-1, list);
    for (int i = 0; i < CityEngine2.getSlotValue0(0, node); i++)
      dispatch(((PlaybackTrack[])node.slots[2])[i]); 
  }
  
  public static boolean applyToRange(int idx, int v, PlaybackTrack n) {
    // The listed kinds return the step's own result, and other non-61 kinds report true
    // regardless. Kind 61 tries children in order and stops at the first that returns true, so
    // later children are not stepped.
    switch (n.kind) {
      case 193:
      case 192:
      case 167:
      case 123:
      case 121:
        return CityEngine2.stepTrafficState(idx, v, n);
    } 
    if (n.kind != 61) {
      CityEngine2.stepTrafficState(idx, v, n);
      return true;
    } 
    for (int i = 0; i < CityEngine2.getSlotValue0(0, n); i++) {
      if (applyToRange(idx, v, ((PlaybackTrack[])n.slots[1])[i]))
        return true; 
    } 
    return false;
  }
  
  public static PlaybackTrack findLastValid(PlaybackTrack n) {
    PlaybackTrack[] nodes = (PlaybackTrack[])n.slots[6];
    // Scans backward for the last node that has children and whose primary child contains
    // slots[9]. If none matches, it falls back to the last entry. A count of 0 makes index -1 and
    // throws ArrayIndexOutOfBoundsException.
    for (int i = CityEngine2.getSlotValue5(1, n) - 1; i >= 0; i--) {
      if (CityEngine2.hasChildren(nodes[i]))
        if (containsNode(getPrimaryChild(nodes[i]), (PlaybackTrack)n.slots[9]))
          return nodes[i];  
    } 
    return ((PlaybackTrack[])n.slots[6])[CityEngine2.getSlotValue5(1, n) - 1];
  }
  
  public static void setupRange(PlaybackTrack parent, int v, int t, int minv, int maxv, PlaybackTrack out) {
    out.slots[0] = parent;
    // The argument order differs from the index order: v goes to 0, minv to 1, t to 2 and maxv to
    // 3. Slot 4 gets its kind-57 node before slot 3.
    CityEngine2.setSlot1(0, v, out);
    CityEngine2.setSlot1(2, t, out);
    CityEngine2.setSlot1(1, minv, out);
    CityEngine2.setSlot1(3, maxv, out);
    out.slots[4] = new PlaybackTrack(out, 57);
    out.slots[3] = new PlaybackTrack(out, 57);
  }
  
  public static void insertChild(PlaybackTrack child, PlaybackTrack parent) {
    // These kinds append to slots[8] with the count in int entry 0. Every other kind appends to
    // slots[2] with the count in slot value 0. The array must have room.
    switch (parent.kind) {
      case 37:
      case 38:
      case 66:
      case 75:
      case 89:
      case 109:
      case 130:
      case 148:
      case 164:
      case 168:
      case 194:
      case 204:
        ((PlaybackTrack[])parent.slots[8])[getIntAt6(0, parent)] = child;
        setIntB(0, getIntAt6(0, parent) + 1, parent);
        return;
    } 
    ((PlaybackTrack[])parent.slots[2])[CityEngine2.getSlotValue0(0, parent)] = child;
    CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(0, parent) + 1, parent);
  }
  
  public static void setActiveFlag(boolean active, PlaybackTrack track) {
    switch (track.kind) {
      // Kind 43 acts on the global state, not on the node passed in. It changes only on a real
      // change and processes an update when deactivating. Other kinds forward to the root's
      // nineteenth child and then set their own flags to 1.
      case 43:
        track = CityEngine2.getGlobalState();
        if (track.state != (active ? 1 : 0)) {
          track.state = (short)(active ? 1 : 0);
          if (!active)
            CityEngine2.processNodeUpdate(track); 
        } 
        break;
      default:
        setActiveFlag(active, getChild19(getRoot2()));
        track.flags = 1;
        break;
    } 
  }
  
  public static void vibrate2(int ms, PlaybackTrack track) {
    switch (track.kind) {
      case 18:
        // Kind 18 vibrates only while its state is nonzero. Other kinds record the request in
        // short 6 and int 3 and refresh the top node.
        if (track.state != 0) {
          Display.getDisplay((simcitysocieties)CityEngine2.currentNode.slots[5]).vibrate(ms);
          System.currentTimeMillis();
        } 
        break;
      default:
        setShortArrayAt(6, (short)1, track);
        setIntB(3, ms, track);
        CityEngine2.refreshTop(track);
        break;
    } 
  }
  
  public static void syncWithChild(PlaybackTrack track) {
    // The child in slots[2] is reset before being refilled from this track's mode, state, level
    // and int entries 2 and 3.
    CityEngine2.resetChildren2((PlaybackTrack)track.slots[2]);
    addMatching((PlaybackTrack)track.slots[2], (byte)track.mode, (track.state != 0), track.level, getIntAt(2, track), getIntAt(3, track), track);
  }
  
  public static boolean hasActiveSession() {
    return (getChildAt(2, (PlaybackTrack)((PlaybackTrack)getRoot2().slots[10]).slots[1]).flags != 0);
  }
  
  public static boolean isBuildComplete(int v, PlaybackTrack track) {
    // The cap and job assignment always run. The target loop stops at the first Slot that fails,
    // and the result needs both the loop and the assignment to succeed.
    addCapped(v, track);
    boolean assigned = CityEngine2.assignAvailableJobs(track);
    boolean ok = true;
    for (int i = 0; i < CityEngine2.getSlotValue0(7, track) && ok; i++)
      ok = ensureTarget(((Slot[])track.slots[1])[i]); 
    return (ok && assigned);
  }
  
  public static void attachNode(PlaybackTrack target, int delta, PlaybackTrack parent) {
    // Slot value 0 starts at -1, and the new kind-106 node in slots[2] points back to parent
    // through its slot 5.
    CityEngine2.setSlot0(0, -1, parent);
    parent.slots[3] = target;
    CityEngine2.setSlot0(1, delta, parent);
    parent.slots[2] = new PlaybackTrack(106);
    ((PlaybackTrack)parent.slots[2]).slots[5] = parent;
  }
  
  public static byte computeTier(PlaybackTrack track) {
    byte res = 0;
    // Strict thresholds map slot value 1 inversely to -3..3: 71 gives -3, 70 gives -2, -16 gives
    // 1, and anything from -15 to 15 gives 0.
    if (CityEngine2.getSlotValue0(1, track) > 70) {
      res = -3; 
    } else if (CityEngine2.getSlotValue0(1, track) > 30) {
      res = -2; 
    } else if (CityEngine2.getSlotValue0(1, track) > 15) {
      res = -1; 
    } else if (CityEngine2.getSlotValue0(1, track) < -70) {
      res = 3; 
    } else if (CityEngine2.getSlotValue0(1, track) < -30) {
      res = 2; 
    } else if (CityEngine2.getSlotValue0(1, track) < -15) {
      res = 1; 
    } 
    return res;
  }
  
  public static void initSlots(PlaybackTrack track) {
    linkNodes(track);
    // Two separate calls take successive results from the slots[10] list for slots 17 and 18.
    track.slots[17] = (PlaybackTrack)CityEngine2.nextElement(-1, (PlaybackTrack)track.slots[10]);
    track.slots[18] = (PlaybackTrack)CityEngine2.nextElement(-1, (PlaybackTrack)track.slots[10]);
  }
  
  public static void unlinkNode(PlaybackTrack node, PlaybackTrack p) {
    // Singly linked list through slots[1], with the head in p.slots[4] and the tail in p.slots[3].
    // Removing the tail moves the tail to the previous node, and removing the head moves the head
    // to the next node.
    PlaybackTrack child = (PlaybackTrack)node.slots[1];
    PlaybackTrack prev = findPreviousSibling(node, p);
    if (child == null)
      p.slots[3] = prev; 
    if (prev != null) {
      prev.slots[1] = child;
    } else {
      p.slots[4] = child;
    } 
    node.slots[1] = null;
    CityEngine2.setFlag6(true, getRoot2());
  }
  
  public static int getPenalty(PlaybackTrack n) {
    // The table entry at (mode, 4) is read as a byte. Values -3..-1 give 5, values 1..3 give -5,
    // and anything else gives 0.
    byte value = (byte)getTableEntry(n.mode, 4, (PlaybackTrack)n.slots[3]);
    int res = 0;
    switch (value) {
      case -3:
      case -2:
      case -1:
        res = 5;
        break;
      case 1:
      case 2:
      case 3:
        res = -5;
        break;
    } 
    return res;
  }
  
  private static void switchLayer(boolean flag, PlaybackTrack track) {
    // Whether the old layer had children is captured before it is deactivated, and that value is
    // applied to the newly chosen layer.
    boolean selected = CityEngine2.hasChildren((PlaybackTrack)track.slots[14]);
    CityEngine2.setActive2(false, (PlaybackTrack)track.slots[14]);
    track.slots[14] = flag ? (PlaybackTrack)track.slots[15] : (PlaybackTrack)track.slots[16];
    CityEngine2.setActive2(selected, (PlaybackTrack)track.slots[14]);
  }
  
  public static void resetOwner(PlaybackTrack track) {
    setShortArrayAt(0, (short)41, (PlaybackTrack)track.slots[3]);
    PlaybackTrack mm = (PlaybackTrack)track.slots[5];
    // Clears the cached hit and flags so that rebuildLayer recomputes slot 2 from scratch.
    mm.slots[2] = null;
    mm.flags = 0;
    rebuildLayer(mm);
  }
  
  public static void addBoundedAmount(int change, PlaybackTrack x) {
    // Growth shrinks as the amount rises: 25% at 60000 or more, 50% at 40000, 75% at 20000. Adding
    // 1000 to 45000 gives 45500. Negative changes are scaled too, truncating toward zero, so -3
    // becomes -2 at 75%.
    if (CityEngine2.getSlotValue0(1, x) >= 60000) {
      change = change * 25 / 100;
    } else if (CityEngine2.getSlotValue0(1, x) >= 40000) {
      change = change * 50 / 100;
    } else if (CityEngine2.getSlotValue0(1, x) >= 20000) {
      change = change * 75 / 100;
    } 
    CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(1, x) + change, x);
    // The result is capped at 99999; the else branch writes the value back unchanged.
    if (99999 < CityEngine2.getSlotValue0(1, x)) {
      CityEngine2.setSlot0(1, 99999, x);
    } else {
      CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(1, x), x);
    } 
  }
  
  public static void ensureCapacity(int volume, PlaybackTrack track) {
    if (computeCapacity(track) >= volume)
      return; 
    // A shortfall smaller than the step in slot value 0 grows by the step instead. Capacity 10,
    // step 8 and a requested volume of 12 give 18.
    if (volume - computeCapacity(track) < CityEngine2.getSlotValue0(0, track))
      volume = computeCapacity(track) + CityEngine2.getSlotValue0(0, track); 
    short[] table = new short[volume];
    // Only the slot-value-1 used entries are copied into the new array before it replaces
    // slots[1].
    for (int i = 0; i < CityEngine2.getSlotValue0(1, track); i++)
      table[i] = ((short[])track.slots[1])[i]; 
    track.slots[1] = table;
  }
}
