/**
 * Static helpers that read and update trees and lists of PlaybackTask nodes, plus a few
 * byte-buffer, CRC-32 and rectangle utilities. Each node keeps scalar fields (identityMode, index,
 * count, state, level) and an Object slots array holding child nodes, child arrays, byte or short
 * arrays and list links. Many methods branch on identityMode and recurse through a fixed slot
 * until they reach a node of the wanted mode, then read or write that node. Child arrays usually
 * sit in slots[2], with their live length read through CityUtil.getIntSlot0(0, node), and doubly
 * linked lists use slots[0] as next and slots[1] as previous. Several methods start from the
 * shared getRootNode() or CityUtil.root, so they act on global state rather than only on their
 * arguments.
 */
public final class CityLogic {
   private static boolean areChildrenReady(PlaybackTask var0) {
      boolean var1;
      // The node in slots[4] must exist and pass isPure; if slots[4] is null the result is false
      // whatever the children are.
      if (var0.slots[4] != null && isPure((PlaybackTask)var0.slots[4])) {
         var1 = true;
      } else {
         var1 = false;
      }

      boolean var2 = var1;

      // Each of the first getIntSlot0(0) children in slots[2] must also pass isPure, and the loop
      // stops at the first one that fails.
      for(int var3 = 0; var3 < CityUtil.getIntSlot0(0, var0); ++var3) {
         if (!isPure(((PlaybackTask[])var0.slots[2])[var3])) {
            var2 = false;
            break;
         }
      }

      return var2;
   }

   public static void resetChildSlot() {
      PlaybackTask var0 = getRootNode();
      // Goes from the root through slots[10] and then its slots[1], prepares child 2 of that node,
      // and clears that child's highlight.
      setHighlight(false, prepareChild(2, (PlaybackTask)((PlaybackTask)var0.slots[10]).slots[1]));
   }

   private static boolean hasPendingChange(PlaybackTask var0) {
      // Nodes not of mode 195 report their own index flag; mode 195 nodes act as containers and
      // ask their children.
      if (var0.identityMode != 195) {
         return var0.index != 0;
      } else {
         int var1 = 0;

         boolean var2;
         while(true) {
            if (var1 >= CityUtil.getIntSlot0(0, var0)) {
               var2 = false;
               break;
            }

            // Depth-first search that returns true as soon as any child, at any depth, has a
            // pending change; a container with no children yields false.
            if (hasPendingChange(((PlaybackTask[])var0.slots[2])[var1])) {
               var2 = true;
               break;
            }

            ++var1;
         }

         return var2;
      }
   }

   public static void linkNode(PlaybackTask var0, PlaybackTask var1) {
      switch(var1.identityMode) {
      case 6:
      case 17:
      case 24:
      case 31:
      case 34:
      case 50:
      case 62:
      case 64:
      case 71:
      case 72:
      case 77:
      case 87:
      case 89:
      case 90:
      case 104:
      case 106:
      case 110:
      case 111:
      case 119:
      case 126:
      case 128:
      case 130:
      case 139:
      case 150:
      case 154:
      case 169:
      case 171:
      case 175:
      case 179:
      case 193:
         // These modes are not inserted themselves. The call forwards to the slots[5] child if one
         // is set, and otherwise does nothing.
         if (var1.slots[5] != null) {
            linkNode(var0, (PlaybackTask)var1.slots[5]);
         }
         break;
      case 82:
      case 200:
         // The node is inserted first, then its slots[6] child is handled the same way; slots[6]
         // must be non-null because the recursive call reads its mode.
         CityUtil.replaceChild(var0, var1);
         linkNode(var0, (PlaybackTask)var1.slots[6]);
         break;
      default:
         CityUtil.replaceChild(var0, var1);
      }

   }

   public static void applyByteOp(PlaybackTask var0, int var1, PlaybackTask var2) {
      // Only nodes whose mode CityUtil.isConnected links to 157 are handled; the low byte of short
      // slot 2 picks the case.
      if (var0 instanceof PlaybackTask && CityUtil.isConnected(((PlaybackTask)var0).identityMode, (short)157)) {
         byte var3 = (byte)getShortAtZero(2, var0);
         // Codes -4 to -7 update the counters from var2; any other code leaves the node untouched.
         if (var3 == -5 || var3 == -6) {
            CityUtil.updateCounters(var0, var2);
         } else if (var3 == -4 || var3 == -7) {
            CityUtil.updateCounters(var0, var2);
         }
      }

   }

   private static int findIndexOf(int var0, PlaybackTask var1) {
      // Checks the five table entries in slots[7], mapping the low byte of each entry's short slot
      // 8 through mapCodeToValue and comparing it with var0.
      for(int var2 = 0; var2 < 5; ++var2) {
         if (var0 == mapCodeToValue((int)(byte)getShortAtZero(8, entryAt(var2, (PlaybackTask)var1.slots[7])))) {
            return var2;
         }
      }

      // When nothing matches the result is 0, which cannot be told apart from a match at index 0.
      return 0;
   }

   public static void disposeChildren(PlaybackTask var0) {
      // A pending slots[6] node is linked into slots[5] before the children are run.
      if (var0.slots[6] != null) {
         linkNode((PlaybackTask)var0.slots[5], (PlaybackTask)var0.slots[6]);
      }

      for(int var1 = 0; var1 < CityUtil.getIntSlot0(0, var0); ++var1) {
         CityUtil.runEvent(((PlaybackTask[])var0.slots[2])[var1]);
      }

   }

   public static void initBounds(PlaybackTask var0, int var1, int var2, int var3, int var4, PlaybackTask var5) {
      // Attaches var0 to var5, then stores the four ints in slot order 0, 2, 1, 3, so var2 goes to
      // index 2 and var3 to index 1.
      CityUtil.setSlotZero(var0, var5);
      setIntAtOne(0, var1, var5);
      setIntAtOne(2, var2, var5);
      setIntAtOne(1, var3, var5);
      setIntAtOne(3, var4, var5);
      // Two new mode-136 nodes owned by var5 go into slots[4] and slots[3].
      PlaybackTask var6 = new PlaybackTask(var5, 136);
      var5.slots[4] = var6;
      PlaybackTask var7 = new PlaybackTask(var5, 136);
      var5.slots[3] = var7;
   }

   // Standard CRC-32 (reflected polynomial 0xEDB88320) over var2 bytes starting at var1.
   public static long crc32(byte[] var0, int var1, int var2) {
      // The 256-entry table is rebuilt on every call, each entry taking eight
      // shift-and-conditional-xor rounds.
      long[] var3 = new long[256];

      long var7;
      for(int var4 = 0; var4 < 256; ++var4) {
         long var5 = (long)var4;

         for(int var6 = 0; var6 < 8; ++var6) {
            if ((var5 & 1L) != 0L) {
               var7 = 0xEDB88320L ^ var5 >> 1;
            } else {
               var7 = var5 >> 1;
            }

            var5 = var7;
         }

         var3[var4] = var5;
      }

      // The register starts with all 32 bits set; with var2 = 0 the loop is skipped and the final
      // inversion returns 0.
      long var9 = 4294967295L;

      for(int var11 = var1; var11 < var2 + var1; ++var11) {
         // Widening the signed byte sign-extends it, but the mask keeps only the low eight bits,
         // so negative bytes still pick the right entry. var9 never goes above 32 bits, so >> acts
         // as an unsigned shift here.
         var9 = var3[(int)(var9 ^ (long)var0[var11]) & 255] ^ var9 >> 8;
      }

      // Final inversion; for the ASCII bytes "123456789" the result is 0xCBF43926.
      var7 = var9 ^ 4294967295L;
      return var7;
   }

   private static void unlinkNode(PlaybackTask var0) {
      // slots[1] is the previous node and slots[0] the next; the previous node must exist, such as
      // a list head, because its next link is written without a check.
      PlaybackTask var1 = (PlaybackTask)var0.slots[1];
      PlaybackTask var2 = (PlaybackTask)var0.slots[0];
      var1.slots[0] = var2;
      if (var2 != null) {
         var2.slots[1] = var1;
      }

      // Both links of the removed node are cleared so it holds no references into the list.
      var0.slots[1] = null;
      var0.slots[0] = null;
   }

   public static void setFlag3(boolean var0, PlaybackTask var1) {
      // Does nothing when short slot 5 already holds the requested value, so repeated calls are
      // no-ops.
      if (getShortAtZero(5, var1) != (var0 ? 1 : 0)) {
         CityUtil.setShortSlot(5, (short)(var0 ? 1 : 0), var1);
         // Only turning the flag on updates the selection from int slot 1 of group five and
         // dispatches; turning it off just stores 0.
         if (var0) {
            CityUtil.updateSelection(getIntAtFive(1, var1), true, var1);
            CityUtil.dispatchNode(var1);
         }
      }

   }

   private static void clearSlot3(PlaybackTask var0) {
      if (var0.slots[3] != null) {
         // The old frame is released only if it is pure or has a child of the wanted kind, but the
         // slot is cleared in every case.
         if (isPure((PlaybackTask)var0.slots[3]) || hasChildOfKind((PlaybackTask)var0.slots[3])) {
            releaseFrame((PlaybackTask)var0.slots[3]);
         }

         var0.slots[3] = null;
      }

   }

   private static void resetToRoot(PlaybackTask var0) {
      // Climbs through slots[1] until it reaches a mode-140 node; one must exist on the chain, or
      // the climb reaches a null parent.
      if (var0.identityMode != 140) {
         resetToRoot((PlaybackTask)var0.slots[1]);
      } else {
         // Zeroes int slots 2 and 1 and the index, then refreshes stats with false.
         CityUtil.setIntSlot(2, 0, var0);
         var0.index = 0;
         CityUtil.setIntSlot(1, 0, var0);
         CityUtil.updateStats(false, var0);
      }

   }

   public static int computePercent(byte var0, PlaybackTask var1) {
      int var2 = clampScaled(var0, var1);
      // The selector-0 value serves as the base; a zero base returns 0 before any division can
      // happen.
      int var3 = clampScaled((byte)0, var1);
      if (var3 == 0) {
         return 0;
      } else {
         switch(var0) {
         case 0:
            var2 = 100;
            break;
         case 1:
            // Maps the range from -100 times base to 100 times base onto 0..100: with base 10 and
            // value 0, (0 + 1000) * 100 / 2000 = 50.
            var2 = (var2 - -100 * var3) * 100 / (var3 * 200);
            break;
         case 2:
            var2 = CityUtil.getIntSlot0(6, var1);
            break;
         case 3:
            var2 = CityUtil.getIntSlot0(5, var1);
            break;
         case 4:
            // Plain ratio to the base, e.g. value 5 with base 20 gives 25; other selectors return
            // the clamped value unchanged.
            var2 = var2 * 100 / var3;
            break;
         default:
            break;
         }

         return var2;
      }
   }

   public static PlaybackTask pickFirstVisible(PlaybackTask var0) {
      PlaybackTask[] var1 = (PlaybackTask[])var0.slots[6];

      // Returns the first of the first getIntAtFive(1) entries that is marked and whose next node
      // lies inside slots[9].
      for(int var2 = 0; var2 < getIntAtFive(1, var0); ++var2) {
         if (isMarked(var1[var2])) {
            PlaybackTask var3 = (PlaybackTask)var0.slots[9];
            if (containsNode(CityUtil.getNextNode(var1[var2]), var3)) {
               return var1[var2];
            }
         }
      }

      // Falls back to entry 0, so the array must hold at least one element.
      return var1[0];
   }

   private static void storeChild(int var0, PlaybackTask var1, PlaybackTask var2) {
      ((PlaybackTask[])var2.slots[6])[var0] = var1;
      // Only when the written index is the current selection (int slot 2 of group five) is the new
      // node flagged and notified.
      if (getIntAtFive(2, var2) == var0) {
         CityUtil.setFlagAndNotify(true, ((PlaybackTask[])var2.slots[6])[getIntAtFive(2, var2)]);
      }

   }

   public static int scaleValue(int var0, int var1, PlaybackTask var2) {
      // Fixed-point scaling: the first int of slots[3] is a 16.16 factor. With a factor of 65536,
      // var1 = 3 and var0 = 2: (24 - 4) * 65536 >> 16 = 20. The product is an int and wraps past
      // 2^31.
      return ((int[])var2.slots[3])[0] * (var1 * 8 - var0 * 2) >> 16;
   }

   public static byte getByteValue(PlaybackTask var0) {
      short var1 = var0.identityMode;
      if (var1 != 35) {
         // Mode 74 reports count; every other mode reports state; the result is cut to a byte.
         return var1 != 74 ? (byte)var0.state : (byte)var0.count;
      } else {
         return (byte)var0.state;
      }
   }

   private static void setByteField(byte var0, PlaybackTask var1) {
      var1.state = (short)var0;
      // The view is refreshed before short slot 0 is copied from the first short of
      // slots[2].slots[1].
      CityUtil.refreshView(var1);
      CityUtil.setShortSlot(0, ((short[])((PlaybackTask)var1.slots[2]).slots[1])[0], var1);
   }

   public static PlaybackTask appendBytes(byte[] var0, PlaybackTask var1) {
      // Grows the buffer to the combined text length first, so the copy has room.
      CityUtil.growBuffer(CityUtil.lengthOfBytes((byte[])var1.slots[0]) + CityUtil.lengthOfBytes(var0), var1);
      byte[] var2 = (byte[])var1.slots[0];
      // slots[0] is read after growing; copying length + 1 bytes brings var0's terminator along,
      // with the copy starting at the old text end.
      CityUtil.copyBytesUntilZero(var2, var0, CityUtil.lengthOfBytes(var2), 0, CityUtil.lengthOfBytes(var0) + 1);
      return var1;
   }

   public static void setByteValue(byte var0, PlaybackTask var1) {
      // Only mode 152 validates the value: values not found by findByteIndex are replaced by 3,
      // while other modes store any byte.
      if (var1.identityMode != 152) {
         var1.index = var0;
      } else if (CityUtil.findByteIndex(var0, var1) != -1) {
         var1.index = var0;
      } else {
         var1.index = 3;
      }

   }

   private static void clearOverlay(PlaybackTask var0) {
      if (var0.slots[7] != null) {
         // Before dropping the overlay, its int slot 2 of group five is saved into int slot 5;
         // cleanup runs whether or not an overlay existed.
         CityUtil.setIntSlot(5, getIntAtFive(2, (PlaybackTask)var0.slots[7]), var0);
         var0.slots[7] = null;
      }

      CityUtil.cleanup(var0);
   }

   public static void updateCounter(Task var0) {
      CityUtil.setPackedByte(1, (byte)(getFrameByte(var0) + 1), var0.data);
      // The frame byte counts up and resets to 1, clearing packed byte 0, once it reaches 50: 49
      // becomes 50, then 1.
      if (50 <= getFrameByte(var0)) {
         CityUtil.setPackedByte(1, (byte)1, var0.data);
         CityUtil.setPackedByte(0, (byte)0, var0.data);
      }

   }

   public static void removeMbeAt(PlaybackTask var0, int var1, int var2) {
      // var0 is the head and is never tested; the scan starts at its next node.
      PlaybackTask var3 = (PlaybackTask)var0.slots[0];

      while(var3 != null) {
         if (containsPoint(var1, var2, var3)) {
            PlaybackTask var4 = var3;
            // The next link is read before unlinkNode clears it, so the walk can carry on past the
            // removed node.
            var3 = (PlaybackTask)var3.slots[0];
            unlinkNode(var4);
         } else {
            var3 = (PlaybackTask)var3.slots[0];
         }
      }

   }

   public static int clampStep(short var0, PlaybackTask var1) {
      int var2 = CityUtil.getChildIntValue(var0, 6, var1);
      int var3 = var2;
      if (CityUtil.matchByte(var0, (byte)1, var1)) {
         // Only entries matching byte 1 and negative at var0 are clamped into 1..3: 7 becomes 3
         // and 0 becomes 1; all others return the raw child value.
         if (isNegativeAt(var0, var1)) {
            var3 = var2;
            if (3 < var2) {
               var3 = 3;
            }

            int var4 = var3;
            if (1 > var3) {
               var4 = 1;
            }

            return var4;
         }

         var3 = var2;
      }

      return var3;
   }

   public static boolean isEmptyNode(PlaybackTask var0) {
      if (var0.identityMode != 28) {
         // Outside mode 28, a level byte of 0 or 1 counts as empty.
         return (byte)var0.level != 0 && 1 != (byte)var0.level ? false : true;
      } else {
         return var0.index != 0;
      }
   }

   private static void createSlot(PlaybackTask var0) {
      CityUtil.rebuildCache(var0);
      // The cache is rebuilt before a new mode-146 node owned by slots[13].slots[6] is stored in
      // slots[7].
      PlaybackTask var1 = new PlaybackTask((PlaybackTask)((PlaybackTask)var0.slots[13]).slots[6], 146);
      var0.slots[7] = var1;
   }

   public static PlaybackTask getChildAt(short var0, int var1, PlaybackTask var2) {
      // Flat index var1 + 2 * var0, so each var0 row holds two entries: row 3, column 1 gives 7.
      return (PlaybackTask)CityUtil.nextOrCreate(var1 + var0 * 2, (PlaybackTask)((PlaybackTask)var2.slots[3]).slots[1]);
   }

   public static void setHighlight(boolean var0, PlaybackTask var1) {
      boolean var2;
      // var2 is true when a set highlight (count 1) is being turned off.
      if (var1.count == 1 && !var0) {
         var2 = true;
      } else {
         var2 = false;
      }

      int var4;
      // index latches to 1 once it is nonzero or a highlight is removed: count 1, var0 false,
      // index 0 gives index 1 and count 0.
      if (!var2 && var1.index == 0) {
         var4 = 0;
      } else {
         var4 = 1;
      }

      short var3 = (short)var4;
      var1.index = var3;
      var1.count = (short)(var0 ? 1 : 0);
   }

   private static PlaybackTask prepareChild(int var0, PlaybackTask var1) {
      PlaybackTask var2 = ((PlaybackTask[])var1.slots[2])[var0];
      // Int slot 1 is written only if it is not already 1, then command 0 runs; the entry is read
      // again after the command.
      if (1 != CityUtil.getIntSlot0(1, var2)) {
         CityUtil.setIntSlot(1, 1, var2);
      }

      CityUtil.handleCommand(0, var2);
      return ((PlaybackTask[])var1.slots[2])[var0];
   }

   private static void cleanupPending(boolean var0, PlaybackTask var1) {
      if (var1.slots[17] != null) {
         // The pending node is detached from var1 before it is released, and the slot is then
         // cleared.
         removeChild((PlaybackTask)var1.slots[17], var1);
         CityUtil.releaseNode((PlaybackTask)var1.slots[17]);
         var1.slots[17] = null;
      }

      // The refresh follows var0 even when nothing was pending.
      if (var0) {
         refreshNode(var1);
      }

   }

   public static void initChildren(PlaybackTask var0) {
      PlaybackTask var1 = new PlaybackTask(29);
      var0.slots[0] = var1;
      // First and last links start on the same new mode-29 node.
      var0.slots[1] = (PlaybackTask)var0.slots[0];
      PlaybackTask var2 = new PlaybackTask(163);
      var0.slots[2] = var2;
   }

   public static void detachFirst(PlaybackTask var0) {
      if (var0.slots[0] != null) {
         // Only when something is attached, -1 is written into int slot 1 of the root's slot-24
         // node before the link is dropped.
         CityUtil.setIntSlot(1, -1, CityUtil.getSlot24(getRootNode()));
         var0.slots[0] = null;
      }

   }

   public static void attachAfter(PlaybackTask var0, PlaybackTask var1, PlaybackTask var2) {
      // var2.slots[0] must be non-null, because its slots[8] is set to var1 after the selection
      // update.
      var2.slots[1] = var1;
      CityUtil.setSelection(var0, (PlaybackTask)var2.slots[0]);
      ((PlaybackTask)var2.slots[0]).slots[8] = var1;
   }

   public static short[] copyShorts(short[] var0) {
      // Copies only the first four shorts; the input must hold at least four.
      short[] var1 = new short[]{var0[0], var0[1], var0[2], var0[3]};
      return var1;
   }

   public static boolean isLeafNode(PlaybackTask var0) {
      // Mode 0 nodes test the first byte of their byte buffer; other modes test int slot 1.
      if (var0.identityMode != 0) {
         return CityUtil.getIntSlot0(1, var0) == 0;
      } else {
         return ((byte[])var0.slots[0])[0] == 0;
      }
   }

   public static void setVisibleFlag(int var0, PlaybackTask var1) {
      boolean var2;
      if (var0 != 0) {
         var2 = true;
      } else {
         var2 = false;
      }

      boolean var3 = var2;
      // For a zero value a new mode-0 node is linked into var1 first, and slots[0] is read after
      // that link step.
      if (!var2) {
         PlaybackTask var4 = CityUtil.stringToNode("");
         PlaybackTask var5 = new PlaybackTask(var4, 0);
         CityUtil.linkNode(var5, var1);
      }

      setFlag2(var3, (PlaybackTask)var1.slots[0]);
      setStatusByte((byte)var0, (PlaybackTask)var1.slots[0]);
   }

   public static void moveBy(short var0, PlaybackTask var1) {
      // Finds the ancestor reached by walkParents(0, slots[7]) and looks up the cell for var0 at
      // the current count before clamping the scroll.
      PlaybackTask var2 = CityUtil.walkParents(0, (PlaybackTask)var1.slots[7]);
      getChildAt(var0, CityUtil.getCountShort(var1), var2);
      CityUtil.clampScroll(var1);
   }

   public static boolean overlapsRect(Table var0, int var1, PlaybackTask var2, int var3, int var4) {
      // The cell's left and top are offset by var3 and var4; the right and bottom are inclusive,
      // so left 10 with width 5 covers 10..14.
      int var5 = var3 + CityUtil.getLayoutFour(var1, var0);
      int var6 = var4 + getTableEntry(var1, var0);
      var3 = var5 + CityUtil.getLayoutTwo(var1, var0) - 1;
      var4 = var6 + CityUtil.getLayoutThree(var1, var0) - 1;
      // Overlap test on inclusive edges against var2's box.
      if (var5 <= getRightEdge(var2) && var6 <= getBottomEdge(var2) && var3 >= CityUtil.getShortB(var2) && var4 >= CityUtil.getShortC(var2)) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isBlocking(PlaybackTask var0) {
      short var1 = var0.identityMode;
      // Modes 67, 35 and 202 never block; other modes block when the level byte is 2 or 3.
      if (var1 != 67 && var1 != 35 && var1 != 202) {
         return (byte)var0.level != 2 && (byte)var0.level != 3 ? false : true;
      } else {
         return false;
      }
   }

   public static void incrementByte(int var0, byte var1, PlaybackTask var2) {
      PlaybackTask var3 = CityUtil.pickKind(var0, var1, var2);
      var0 = CityUtil.clampIndex(var0);
      // Byte increment wraps from 127 to -128.
      ++((byte[])var3.slots[0])[var0];
   }

   public static void addToShorts(int var0, int var1, short[] var2) {
      // Sums are cut to 16 bits and wrap on overflow.
      var2[0] = (short)((short)(var2[0] + var0));
      var2[1] = (short)((short)(var2[1] + var1));
   }

   public static PlaybackTask getSharedRoot() {
      // Creates the mode-16 node on first use; later calls return the same node.
      if ((PlaybackTask)CityUtil.root.slots[2] == null) {
         PlaybackTask var0 = CityUtil.root;
         PlaybackTask var1 = new PlaybackTask(16);
         var0.slots[2] = var1;
      }

      return (PlaybackTask)CityUtil.root.slots[2];
   }

   private static void centerNode(PlaybackTask var0) {
      CityUtil.setIntSlot(11, 32768, var0);
      CityUtil.setIntSlot(12, 32768, var0);
   }

   public static void applyOffsets(short[] var0, PlaybackTask var1) {
      CityUtil.setBounds(var0[0], var0[1], var0[2], var0[3], var1);
   }

   private static int computeSlot(PlaybackTask var0) {
      PlaybackTask var1 = CityUtil.getRightChild(CityUtil.getSecondChildCopy((PlaybackTask)var0.slots[2]));
      return computeSlotIndex(getRowCount(var1), getColumnCount(var1), var0);
   }

   public static void setBit(int var0, boolean var1, PlaybackTask var2) {
      // The bit is cleared first and then ORed with the new value, so the old bit has no effect:
      // 0b1010 with bit 1 set false gives 0b1000. Java uses only the low five bits of the shift
      // count.
      CityUtil.setIntSlot(0, CityUtil.getIntSlot0(0, var2) & ~(1 << var0), var2);
      int var3 = CityUtil.getIntSlot0(0, var2);
      byte var4;
      if (var1) {
         var4 = 1;
      } else {
         var4 = 0;
      }

      CityUtil.setIntSlot(0, var3 | var4 << var0, var2);
   }

   public static void centerIn(short var0, short var1, short var2, short var3, PlaybackTask var4) {
      // Centers along each axis with an arithmetic shift: x 10, span 100, own width 40 gives 10 +
      // 30 = 40. level uses count as the own height.
      var4.state = (short)(var0 + (var2 - getShortAtZero(0, var4) >> 1));
      var4.level = (short)(var1 + (var3 - var4.count >> 1));
   }

   public static int indexOfByte(byte var0, int var1, PlaybackTask var2) {
      // The search stops at the text length, not the array length; it returns -1 if var1 is
      // already past the end or the byte is not found.
      int var3 = CityUtil.lengthOfBytes((byte[])var2.slots[0]);

      while(var1 < var3) {
         if (((byte[])var2.slots[0])[var1] == var0) {
            return var1;
         }

         ++var1;
      }

      return -1;
   }

   public static int getFieldAt(byte var0, PlaybackTask var1) {
      // Reads field 7 + var0 of the slots[3] child for the row held in state.
      return CityUtil.getChildIntValue(var1.state, 7 + var0, (PlaybackTask)var1.slots[3]);
   }

   public static void notifyChange(PlaybackTask var0) {
      short var1 = var0.identityMode;
      // Mode 200 marks short slot 5 with 1, mode 24 forwards to slots[13], and other modes do
      // nothing.
      if (var1 != 200) {
         if (var1 == 24) {
            notifyChange((PlaybackTask)var0.slots[13]);
         }
      } else {
         CityUtil.setShortSlot(5, (short)1, var0);
      }

   }

   private static void writeInt(int var0, PlaybackTask var1) {
      byte[] var2 = (byte[])var1.slots[2];
      // Big-endian through the slots[2] scratch array, which needs at least four bytes: 0x01020304
      // is written as 01 02 03 04.
      var2[0] = (byte)(255 & var0 >> 24);
      var2[1] = (byte)(255 & var0 >> 16);
      var2[2] = (byte)(255 & var0 >> 8);
      var2[3] = (byte)(255 & var0);
      CityUtil.appendBytes(var2, 4, var1);
   }

   public static boolean containsPoint(int var0, int var1, PlaybackTask var2) {
      // A box ending at (index, count) with side level, open at the low end: index 10 and level 4
      // accept x from 7 to 10.
      if (var0 > var2.index - CityUtil.getLevel(var2) && var0 <= var2.index && var1 > var2.count - CityUtil.getLevel(var2) && var1 <= var2.count) {
         return true;
      } else {
         return false;
      }
   }

   public static PlaybackTask resolveTarget(PlaybackTask var0) {
      // Mode 80 nodes forward through child three of slots[2] until another mode is reached, which
      // then yields its slots[6].
      if (var0.identityMode != 80) {
         return (PlaybackTask)var0.slots[6];
      } else {
         PlaybackTask var1 = CityUtil.getChildThree((PlaybackTask)var0.slots[2]);
         return resolveTarget(var1);
      }
   }

   public static boolean isPlainNode(PlaybackTask var0) {
      if (var0.identityMode != 44) {
         return (byte)var0.level != 3;
      } else {
         return var0.index != 0;
      }
   }

   public static boolean hasFocus(PlaybackTask var0) {
      // Mode 16 nodes walk slots[0]; the first other node returns the shared root's index flag,
      // not its own.
      if (var0.identityMode != 16) {
         return getSharedRoot().index != 0;
      } else {
         return hasFocus((PlaybackTask)var0.slots[0]);
      }
   }

   public static byte getByteField(PlaybackTask var0) {
      short var1 = var0.identityMode;
      return (byte)(var1 != 78 && var1 != 4 && var1 != 60 && var1 != 138 ? var0.count : var0.count);
   }

   public static PlaybackTask copyBytesInto(PlaybackTask var0, PlaybackTask var1) {
      CityUtil.setText((byte[])var0.slots[0], 0, CityUtil.lengthOfBytes((byte[])var0.slots[0]), var1);
      return var1;
   }

   public static void setEnabled2(boolean var0, PlaybackTask var1) {
      // The two slots are reset before a new mode-177 node goes into slots[5] and the flag is
      // stored in short slot 5.
      CityUtil.resetTwoSlots(var1);
      PlaybackTask var2 = new PlaybackTask(177);
      var1.slots[5] = var2;
      CityUtil.setShortSlot(5, (short)(var0 ? 1 : 0), var1);
   }

   public static byte[] allocBytes(int var0, PlaybackTask var1) {
      byte[] var2 = new byte[var0];
      // Fills exactly var0 bytes from the slots[2] source.
      CityUtil.readFully(var2, 0, var0, (PlaybackTask)var1.slots[2]);
      return var2;
   }

   public static boolean isAllowedCode(byte var0) {
      int var1;
      // True only for codes outside 0..27 that are not 43 and not 30: 28 and -1 give true, while 5
      // and 43 give false.
      if (var0 >= 0 && var0 <= 27) {
         var1 = 1;
      } else {
         var1 = 0;
      }

      if (var1 == 0) {
         if (43 <= var0 && var0 <= 43) {
            var1 = 1;
         } else {
            var1 = 0;
         }

         if (var1 == 0) {
            if (30 <= var0 && var0 <= 30) {
               var1 = 1;
            } else {
               var1 = 0;
            }

            if (var1 == 0) {
               return true;
            }
         }
      }

      return false;
   }

   public static void setAt(PlaybackTask var0, byte var1, int var2) {
      CityUtil.copyBytes(indexOfByte(var1, 0, var0), new PlaybackTask(var2, 0), 1, var0);
   }

   public static void setRecursive(int var0, byte var1, PlaybackTask var2) {
      // Releases the slot first, then recurses depth-first over up to nine opcodes from
      // fillOpcodes; each level uses its own buffer.
      releaseSlot(var0, var1, var2);
      int[] var3 = new int[9];
      int var4 = CityUtil.fillOpcodes(var0, var3, 9, var2);

      for(int var6 = 0; var6 < var4; ++var6) {
         int var5 = var3[var6];
         setRecursive(var5, var1, var2);
      }

   }

   public static boolean hasChildAt400(PlaybackTask var0) {
      // The read of slots[0] is bracketed by acquireLock and releaseThreadCount.
      CityUtil.acquireLock();
      boolean var1;
      if (var0.slots[0] != null && getPlayerState((PlaybackTask)var0.slots[0]) == 400) {
         var1 = true;
      } else {
         var1 = false;
      }

      CityUtil.releaseThreadCount();
      return var1;
   }

   private static void applyRange(int var0, int var1, int var2, boolean var3, PlaybackTask var4) {
      // Mode 149 always centers; other modes center only while count is zero.
      if (var4.identityMode != 149) {
         if (var4.count == 0) {
            CityUtil.centerOn(var0, var1, var2, var3, var4);
         }
      } else {
         CityUtil.centerOn(var0, var1, var2, var3, var4);
      }

   }

   public static void unlinkChildren(PlaybackTask var0) {
      // Mode 11 translates its slots[1] node and all other modes their slots[2] node; isActive
      // uses the same slots[1] forwarding for mode 11.
      if (var0.identityMode != 11) {
         CityUtil.translateNode((PlaybackTask)var0.slots[2]);
      } else {
         CityUtil.translateNode((PlaybackTask)var0.slots[1]);
      }

   }

   public static boolean isActive(PlaybackTask var0) {
      if (var0.identityMode != 11) {
         return getShortAtZero(5, var0) != 0;
      } else {
         return isActive((PlaybackTask)var0.slots[1]);
      }
   }

   // Moves var0 a third of the way toward var1, at least one step.
   public static int stepToward(int var0, int var1, PlaybackTask var2) {
      int var3 = var1 - var0;
      int var4 = var3;
      if (var3 < 0) {
         var4 = -var3;
      }

      // 10 toward 20 gives 13. From 20 toward 19, 1 / 3 = 0 is raised to 1, so the step lands
      // exactly on 19; equal inputs return var0.
      int var5 = var4 / 3;
      if (1 > var5) {
         var5 = 1;
      }

      int var6;
      if (var0 == var1) {
         var6 = 0;
      } else if (var0 < var1) {
         var6 = var5;
      } else {
         var6 = -var5;
      }

      return var0 + var6;
   }

   public static boolean isRoot(PlaybackTask var0) {
      if (var0.identityMode != 124) {
         // Outside mode 124 the check moves to the root's child twenty whatever var0 was.
         PlaybackTask var1 = CityUtil.getChildTwenty(getRootNode());
         return isRoot(var1);
      } else {
         return var0.index != 0;
      }
   }

   public static void updateChildren(PlaybackTask var0) {
      for(int var1 = 0; var1 < CityUtil.getIntSlot6(1, var0); ++var1) {
         PlaybackTask var2 = ((PlaybackTask[])var0.slots[7])[var1];
         boolean var3;
         // Only the entry at the selected index (int slot 0 of group six) is flagged true; the
         // rest are cleared.
         if (var1 == CityUtil.getIntSlot6(0, var0)) {
            var3 = true;
         } else {
            var3 = false;
         }

         setFlag(var3, var2);
      }

   }

   public static void refreshCurrent() {
      PlaybackTask var0 = getRootNode();
      // Short slot 7 acts as a done flag, so the search runs once until something resets it.
      if (getShortAtZero(7, var0) == 0) {
         PlaybackTask var1 = (PlaybackTask)var0.slots[7];
         if (var1 != null) {
            stepSearch(var1, -116, -1, var1);
         }

         CityUtil.setShortSlot(7, (short)1, var0);
      }

   }

   private static void removeChild2(PlaybackTask var0, PlaybackTask var1) {
      CityUtil.acquireLock();

      try {
         // Clears only the first of the four entries that holds var0; the finally block releases
         // the lock even if the scan throws.
         for(int var2 = 0; var2 < 4; ++var2) {
            if (((PlaybackTask[])var1.slots[1])[var2] == var0) {
               ((PlaybackTask[])var1.slots[1])[var2] = null;
               break;
            }
         }
      } finally {
         CityUtil.releaseThreadCount();
      }
   }

   public static boolean isMarked(PlaybackTask var0) {
      if (var0.identityMode != 98) {
         return var0.index != 0;
      } else {
         return var0.index != 0;
      }
   }

   public static void resetState(PlaybackTask var0) {
      // The index is cleared, then int slot 0, before slots[1] is detached.
      if (var0.index != 0) {
         var0.index = 0;
      }

      CityUtil.setIntSlot(0, 0, var0);
      CityUtil.detach((PlaybackTask)var0.slots[1]);
   }

   public static boolean hasValidEntry(PlaybackTask var0) {
      PlaybackTask var1 = CityUtil.getChildOne(var0);
      // Only a mode-1 child whose first int is -1 counts as invalid.
      if (CityUtil.getMode(var1) == 1 && ((int[])var1.slots[1])[0] == -1) {
         return false;
      } else {
         return true;
      }
   }

   public static void setPosition(short var0, short var1, PlaybackTask var2) {
      // The root's flag 6 is set both before and after the position change and refresh check.
      setFlagAt6(true, getRootNode());
      var2.state = var0;
      var2.level = var1;
      CityUtil.checkRefresh(var2);
      setFlagAt6(true, getRootNode());
   }

   public static void setStatus(byte var0, PlaybackTask var1) {
      PlaybackTask var2 = getRootNode();
      // The byte goes to the root's slots[19] node, with mode-152 validation applied there; var1
      // only gets count set to 1.
      var2 = (PlaybackTask)var2.slots[19];
      setByteValue(var0, var2);
      var1.count = 1;
   }

   public static void moveRelative(int var0, int var1, PlaybackTask var2) {
      // Offsets are relative: the new row adds var0 to the linked short, and the new column adds
      // var1 to the count short.
      moveBy((short)(CityUtil.getLinkedShort(var2) + var0), var2);
      CityUtil.applyCommand((short)(CityUtil.getCountShort(var2) + var1), var2);
   }

   private static void setSlot(int var0, PlaybackTask var1) {
      // Mode 48 keeps this value in int slot 0, other modes in int slot 3.
      if (var1.identityMode != 48) {
         CityUtil.setIntSlot(3, var0, var1);
      } else {
         CityUtil.setIntSlot(0, var0, var1);
      }

   }
}
