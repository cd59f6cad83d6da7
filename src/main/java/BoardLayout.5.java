/**
 * Dispatches input commands and per-tick updates over a tree of tagged ClassFile nodes whose
 * fields are read from an untyped slots array and through CityDataLoader accessors. handleEvent
 * first repositions, rebuilds or hides a popup owned by a tag-82 child of the target when the node
 * is in that child's list. It then routes the command code: tag-specific work for -127, a flag
 * check for -125, and key entry for -122 to -120, which fills a key buffer and matches it against
 * up to seven macros held by the root. updateEntity advances one node per tick according to its
 * tag, recursing into child nodes, adjusting counters, and dropping finished children from buckets
 * and linked lists. Both methods reach shared state through getRoot().
 */
public final class BoardLayout {

  /**
   * Returns true when the command was consumed. Any command other than -127, -125 and -122 to -120
   * returns false, though the popup block below may already have run for it.
   */
  private static boolean handleEvent(ClassFile node, int command, int key, ClassFile target) {
      // The popup pass runs only for -128, -127, -126, -125 and -123. Codes -124 and -122 to -120
      // skip straight to dispatch.
      if (command==-127 || command==-126 || command==-128 || command==-125 || command==-123) {

        // Scans the target's children (count in int 0, array in slots[2]) for a tag-82 child with
        // a list in slots[2]. The node's tag must pass reachesRoot against 34.
        for (int i = 0; i<CityDataLoader.getIntAt0(0, target); i++) {
          ClassFile scrollPageRect = ((ClassFile[])target.slots[2])[i];
          if (scrollPageRect.tag==82 && (ClassFile)scrollPageRect.slots[2]!=null && node instanceof ClassFile && CityDataLoader.reachesRoot(((ClassFile)node).tag, (short)34)) {
            for (int j = 0; j<getIntAt5(1, (ClassFile)scrollPageRect.slots[2]); j++) {
              // Identity match. The break further down stops the scan of this list once the node
              // is found.
              if (getChildAt(j, (ClassFile)scrollPageRect.slots[2])==node) {
                // A nonzero short 5 combined with a nonzero short 7 rebuilds and moves the popup
                // held in slots[3]. A zero short 5 may hide the popup instead.
                if (CityDataLoader.getShortAt(5, node)!=0) {
                  if (CityDataLoader.getShortAt(7, node)!=0) {
                    // The popup is first cleared with a null visit and is refilled from the list's
                    // first child after the layout below.
                    visitNode(null, (ClassFile)scrollPageRect.slots[3]);

                    short destX = lookupPair(getShort0(node), CityDataLoader.getExtent(node))[0];
                    // Places child 1 eight units left of the node's paired x. For example, destX
                    // 40 gives px 32.
                    short px = (short)(destX-8);
                    short py = CityDataLoader.getExtent(getNthChild(0, (ClassFile)scrollPageRect.slots[3]));
                    CityDataLoader.setPosition(px, py, getNthChild(1, (ClassFile)scrollPageRect.slots[3]));

                    ClassFile dest = getNthChild(2, (ClassFile)scrollPageRect.slots[3]);
                    ClassFile src = getNthChild(0, (ClassFile)scrollPageRect.slots[3]);
                    // Child 2 sits at px plus child 0's own paired x, at y 0.
                    placeAt((short)(px+lookupPair(getShort0(src), CityDataLoader.getExtent(src))[0]), (short)0, dest);
                    CityDataLoader.setPosition(destX, py, (ClassFile)scrollPageRect.slots[3]);

                    visitNode(getNthChild(0, (ClassFile)scrollPageRect.slots[2]), (ClassFile)scrollPageRect.slots[3]);
                    // Takes the absolute gap between 16 and the node's extent, so extents 10 and
                    // 22 both give 6. Half of it, here 3, is subtracted from the count used as y.
                    int leshX = 16 - CityDataLoader.getExtent(node);
                    if (leshX<0) leshX = -leshX;
                    placeAt(CityDataLoader.getBaseKind(node), (short)(CityDataLoader.getCount(node)-leshX/2), (ClassFile)scrollPageRect.slots[3]);
                    CityDataLoader.rotateNode((ClassFile)scrollPageRect.slots[3]);
                  }
                }
                else
                {
                  // Hides the popup only if it is showing and no list entry still has a nonzero
                  // short 5.
                  if (isShowing((ClassFile)scrollPageRect.slots[3])) {
                    boolean leshB = true;
                    if ((ClassFile)scrollPageRect.slots[2]!=null) {
                      for (int k = 0; k<getIntAt5(1, (ClassFile)scrollPageRect.slots[2]); k++) {
                        if (CityDataLoader.getShortAt(5, getChildAt(k, (ClassFile)scrollPageRect.slots[2]))!=0) {
                          leshB=false; break;
                        }
                      }
                    }
                    if (leshB) { visitNode(null, (ClassFile)scrollPageRect.slots[3]); }
                  }
                }

                break;
              }
            }
          }
        }

        // Applied once after the scan, whether or not the node was found in any list.
        CityDataLoader.applyEffect(node);
      }

      // Dispatch is blocked here, but the popup work above has already happened.
      if (!CityDataLoader.canEvaluate(target)) {
        return false;
      }

      switch (command)
      {
        case -127:
          switch (target.tag)
          {
            case  73:
            {
              boolean leshB = false;
              // Short 2 is truncated to a byte. -1 resets the panel, 0 attaches item 6 and returns
              // false, and any other value does nothing.
              byte leshUb = (byte)CityDataLoader.getShortAt(2, node);
              if (leshUb==-1) {
                ClassFile leshL = (ClassFile)(((ClassFile)target.slots[12]).slots[4]);
                attachChild(CityDataLoader.fromString(""), (ClassFile)leshL.slots[2]);
                CityDataLoader.releaseNodeRefs((ClassFile)leshL.slots[1]);
                ClassFile leshC = getNthChild(1, node);
                // Key 1 enables both flags of child 1, and any other key disables them.
                setActive3(key==1, (ClassFile)leshC.slots[7]);
                setActive3(key==1, (ClassFile)leshC.slots[8]);
                CityDataLoader.applyEffect(getChildAt(getIntAt5(2, leshC), leshC));
                leshB = true;
              }
              else
             {
                if (leshUb==0) {
                  attachChild((ClassFile)CityDataLoader.getItem(6, (ClassFile)target.slots[4]), (ClassFile)(((ClassFile)target.slots[12]).slots[4]));
                }
              }
              return leshB;
            }

            case 68:
            {
              boolean leshB = false;
              // Tag 68 reacts only to key 1.
              if (key==1) {
                CityDataLoader.updateVolume(target);
                leshB=true;
              }
              return leshB;
            }

            default:
              return false;
          }

        case -125:
        {
          boolean leshB = false;
          if (key==0) {
            // Short 8 of the node is narrowed to a byte before the flag check. Keys other than 0
            // return false.
            byte leshChaseMode = (byte)CityDataLoader.getShortAt(8, node);
            leshB = checkFlag(leshChaseMode, target);
          }
          return leshB;
        }

        case -122:
        case -121:
        case -120:
        {
          // A nonzero int 4 on the target rejects all three key commands.
          if (CityDataLoader.getIntAt0(4, target)!=0) {
            return false;
          }

          // -122 tests with containsTarget and -121 with tryApply. -120 skips the macro logic and
          // the top-level attempt, but its children below are still tried with tryApply.
          boolean leshFlag = command==-122;

          boolean leshFlag2 = false;
          if (command!=-120) {
            ClassFile leshAniSlot = (ClassFile)getRoot().slots[12];
            if (!leshFlag) {
              // A nonzero mode means key entry is active. Each -121 then resets int 2 and may
              // append the key to the buffer in slots[2].
              if (leshAniSlot.mode!=0) {
                setIntAt(2, 0, leshAniSlot);
                boolean leshDefault = true;
                // Keys 7 to 16 are appended as digits 0 to 9. Any other key leaves leshDefault
                // true, so the buffer is cleared.
                if (key>=7 && key<=16) {
                  ((int[])leshAniSlot.slots[2])[CityDataLoader.getIntAt0(3, leshAniSlot)] = key;
                  setIntAt(3, CityDataLoader.getIntAt0(3, leshAniSlot)+1, leshAniSlot);
                  ClassFile[] leshMacroSlot = (ClassFile[])(getRoot().slots[13]);
                  // Checks the seven macro slots of the root, skipping nulls. The first full match
                  // ends the loop.
                  for (int i = 0; i<7; ++i) {
                    ClassFile leshMacro = leshMacroSlot[(byte)i];
                    if (leshMacro!=null) {
                      int[] leshTypedKeys = (int[])leshAniSlot.slots[2];
                      int leshTypedCount = CityDataLoader.getIntAt0(3, leshAniSlot);
                      int[] leshMacroKeys = (int[])leshMacro.slots[1];
                      int leshPrefixLen = CityDataLoader.getIntAt0(0, leshMacro);
                      int leshDigitCount = CityDataLoader.getIntAt0(1, leshMacro);
                      int leshCompareLen = leshPrefixLen;
                      if (leshTypedCount<leshPrefixLen) leshCompareLen = leshTypedCount;

                      // 0: mismatch, 1: typed keys still match the macro, 2: prefix and all its digits typed
                      int leshMatch = leshTypedCount==leshPrefixLen+leshDigitCount ? 2 : 1;
                      for (int k = 0; k<leshCompareLen; ++k) {
                        if (leshTypedKeys[k]!=leshMacroKeys[k]) { leshMatch = 0; break; }
                      }

                      if (leshMatch==2) {
                        if (leshMacro.mode!=0) {
                          // A macro with a nonzero mode is only trimmed and takes no argument.
                          CityDataLoader.trimSize(leshMacro);
                        }
                        else
                        {
                          // the trailing keys typed after the prefix form a decimal argument
                          int[] leshKeys = (int[])leshAniSlot.slots[2];
                          int leshCount = CityDataLoader.getIntAt0(3, leshAniSlot);
                          int leshOffs = 0;
                          // Reads the last digit-count keys oldest first. For example, a count of
                          // 2 with keys 8 then 10 gives 1*10+3 = 13.
                          for (int k = CityDataLoader.getIntAt0(1, leshMacro)-1; k>=0; --k) {
                            int leshKey = leshKeys[leshCount-1-k];
                            leshOffs = leshOffs*10+(leshKey >= 7 && leshKey <= 16 ? leshKey-7 : -1);
                          }
                          switch (leshMacro.tag)
                          {
                            case 46:
                              // Tag 46 acts only when the root's slot-16 object passes isReady2.
                              if (isReady2(CityDataLoader.getSlot16(getRoot()))) {
                                ClassFile leshFxSlot = CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot()));
                                byte leshFrame = getFrameIndex(leshMacro);
                                switch (leshFrame)
                                {
                                  case 0:
                                    CityDataLoader.addCapped(20000, leshFxSlot);
                                    break;

                                  case 1:
                                  case 2:
                                  {
                                    // The tens digit picks the slot and the units digit times 5
                                    // gives the amount, negated for frame 2. For example, 37 gives
                                    // slot 3 and 35. Slots from 5 up target the slot2 child at
                                    // index minus 5, with the amount scaled by 65536/100 in long
                                    // math, so 35 becomes 22937. An amount of 0 clears the slot
                                    // instead.
                                    int leshSrc = leshOffs/10;
                                    int leshValue = leshOffs%10*5;
                                    if (leshFrame==2) leshValue=-leshValue;
                                    if (leshSrc<5) {
                                      if (leshValue!=0) CityDataLoader.addToSlot((byte)leshSrc, leshValue, (ClassFile)(leshFxSlot.slots[1]));
                                      else { clearSlot((byte)leshSrc, (ClassFile)(leshFxSlot.slots[1])); }
                                    }
                                    else
                                    {
                                      ClassFile leshTarget = getSlot2Child(leshFxSlot);
                                      if (leshValue!=0) CityDataLoader.addToSlot((byte)(leshSrc-5), (int)(leshValue*65536L/100), leshTarget);
                                      else { clearSlot((byte)(leshSrc-5), leshTarget); }
                                    }
                                    break;
                                  }

                                  case 3:
                                    // Maps 0..99 onto -100..100 with rounding. For example, 0
                                    // gives -100, 50 gives -100+10049/99 = 1, and 99 gives 100.
                                    setIntAt(1, -100+(leshOffs*200+49)/99, (ClassFile)leshFxSlot.slots[5]);
                                    break;

                                  default:
                                    break;
                                }
                              }
                              break;

                            case 168:
                            {
                              ClassFile leshRoot2 = getRoot();
                              // Only arguments 0 to 4 index the byte table of the slot-18 object.
                              // The byte is queued, then key -101 is sent to child 14 of the root.
                              if (leshOffs<5) {
                                ClassFile leshQueue = getChild20(leshRoot2);
                                queueByte(((byte[])getSlot18(leshRoot2).slots[0])[leshOffs], leshQueue);
                                handleKey2(-101, getChild14(leshRoot2));
                              }
                              break;
                            }

                            default:
                              // Other macro tags only switch their mode to 1.
                              leshMacro.mode = 1;
                              break;
                          }
                        }
                        // A full match empties the buffer and ends the macro scan.
                        clearKeyBuffer(leshAniSlot);
                        leshDefault = false;
                        break;
                      }
                      else if (leshMatch==1) { leshDefault=false; }
                    }
                  }
                }

                // The buffer is emptied when no macro fully or partly matched.
                if (leshDefault) { clearKeyBuffer(leshAniSlot); }
                // While entry is active, the key is consumed here and the target attempts below
                // are skipped.
                leshFlag2 = true;
              }
              else if (key==7 && CityDataLoader.getIntAt0(0, leshAniSlot)==0) {
                // Key 7 with an idle int 0 starts entry: int 0 keeps the key, int 1 is zeroed and
                // slots[1] is registered. The mode itself is not set here.
                setIntAt(0, key, leshAniSlot);
                setIntAt(1, 0, leshAniSlot);
                CityDataLoader.registerItem((ClassFile)leshAniSlot.slots[1]);
              }
            }
            else {
              // -122 resets int 0 of the animation slot.
              setIntAt(0, 0, leshAniSlot);
            }
          }

          if (!leshFlag2) {
            leshFlag2 = leshFlag ? CityDataLoader.containsTarget(key, target) : command==-120 ? false : CityDataLoader.tryApply(key, target);
          }
          if (leshFlag2==false) {
            // Falls back to the children in order until one accepts the key.
            for (int leshI = 0; leshI<CityDataLoader.getIntAt0(0, target); leshI++) {
              if (leshFlag2!=false) { break; }
              leshFlag2 = leshFlag ? CityDataLoader.containsTarget(key, ((ClassFile[])target.slots[2])[leshI]) : CityDataLoader.tryApply(key, ((ClassFile[])target.slots[2])[leshI]);
            }
          }
          // Always returns true past the int-4 guard, even if nothing accepted the key.
          return true;
        }

        default:
          return false;
      }
  }



/**
 * Advances one node by one tick, dispatching on its tag. Child nodes are updated through recursive
 * calls.
 */
public static void updateEntity(ClassFile node) {
    ClassFile slot, op, leshAniSlot, partnerNode, leshBulletSlot;

    switch (node.tag)
    {
      case 24:
      {
        // Int 1 counts ticks. It switches mode at 5 and 10, and at 15 or more the branch is placed
        // and ints 1 and 3 are reset.
        setIntAt(1, CityDataLoader.getIntAt0(1, node)+1, node);
        CityDataLoader.releaseSound(getPartner(node));
        slot = (ClassFile)node.slots[3];
        updateEntity(slot);

        partnerNode = getPartner(node);
        updateEntity(partnerNode);
        ClassFile leshUi2stat = (ClassFile)getPartner(node).slots[1];
        // Partners of tag 44 are scored by free slots, and others by computeScore. The result is
        // added with a cap.
        int leshN = leshUi2stat.tag!=44 ? computeScore(leshUi2stat) : countFreeSlots(leshUi2stat);
        CityDataLoader.addCapped(leshN, node);

        clearChain(getPartner(node));
        if (CityDataLoader.getIntAt0(1, node)==5) CityDataLoader.setMode((byte)1, node);
        if (CityDataLoader.getIntAt0(1, node)==10) CityDataLoader.setMode((byte)2, node);
        if (CityDataLoader.getIntAt0(1, node)>=15) {
          if (node.tag!=59)
            placeBranch(node);
          else
           {
            int points = CityDataLoader.getIntAt0(1, node)*0/100;
            setIntAt(1, CityDataLoader.getIntAt0(1, node)-points, node);
          }
          setIntAt(1, 0, node);
          setIntAt(3, 0, node);
        }
        break;
      }

      case 19:
        // Tag 19 updates its child and drops it once the child's int 0 reaches its int 1.
        if ((ClassFile)node.slots[2]!=null) {
          slot = (ClassFile)node.slots[2];
          updateEntity(slot);

          slot = (ClassFile)node.slots[2];
          if (CityDataLoader.getIntAt0(0, slot)>=CityDataLoader.getIntAt0(1, slot)) {
            node.slots[2] = null;
          }
        }
        break;

      case 95:
      {
        slot = (ClassFile)node.slots[1];
        updateEntity(slot);

        slot = (ClassFile)node.slots[0];
        // A tag-44 holder releases everything, and any other tag is refreshed.
        if (slot.tag!=44) CityDataLoader.refreshAll(slot);
        else
          releaseAll(slot);

        int leshN = 0;
        if (assignSlotTargets((ClassFile)node.slots[1])) {
          int leshRank = getRank((ClassFile)node.slots[1]);
          // The number of trials is 500 minus rank, capped by the spare cost of empty bucket-0
          // children. For example, rank 10 with 30 spare gives 30, and the rank-under-20 branch
          // then caps this at 20-10 = 10, each trial at chance 100.
          int leshN2 = 500-leshRank;
          op = (ClassFile)node.slots[0];
          int leshNalloc = 0;
          for (int i = 0; i<((short[])op.slots[4])[0]; ++i) {
              ClassFile child = ((ClassFile[][])op.slots[3])[0][i];
              leshNalloc += (isEmpty(child)) ? CityDataLoader.computeCost(child)-getRank(child) : 0;
          }
          int leshNmax = leshNalloc;
          if (leshN2<leshNmax) {
            leshNmax = leshN2;
          }
          leshN2 = leshNmax;

          int leshChance = 100;
          // From rank 20 up, trials stay at the cap and chance is derived instead. For example, 50
          // spare in bucket 2, 10 free slots and rank 20 give 40*100/20 = 200, which is capped at
          // 10.
          if (leshRank>=20) {
            op = (ClassFile)node.slots[0];
            leshNalloc = 0;
            for (int i = 0; i<((short[])op.slots[4])[2]; ++i) {
                ClassFile child = ((ClassFile[][])op.slots[3])[2][i];
                leshNalloc += (isEmpty(child)) ? CityDataLoader.computeCost(child)-getRank(child) : 0;
            }
            ClassFile leshStats = (ClassFile)node.slots[1];
            int leshFree = 0;
            for (int i = 0; i<CityDataLoader.getIntAt0(3, leshStats); ++i) {
                if (((Slot[])leshStats.slots[1])[i].content==null) ++leshFree;
            }
            int leshNdivide = (leshNalloc-leshFree)*100/leshRank, leshNdivide2 = 10;
            if (leshNdivide<leshNdivide2) leshNdivide2=leshNdivide;
            int leshPenalty = 100-CityDataLoader.computePercent((byte)3, (ClassFile)node.slots[1]);
            ClassFile leshSprite = findParent(node);
            // The five doubled levels are summed and integer-divided by 500. Adding the capped
            // ratio and subtracting the penalty then gives a chance that can fall to zero or
            // below.
            leshChance = 20+(0+(clampLevel((byte)0, leshSprite)*2+clampLevel((byte)1, leshSprite)*2+clampLevel((byte)2, leshSprite)*2+clampLevel((byte)4, leshSprite)*2+clampLevel((byte)3, leshSprite)*2))/500+leshNdivide2-leshPenalty;
          }
          else {
            int leshCap = 20-leshRank;
            if (leshNmax<leshCap) {
              leshCap = leshNmax;
            }
            leshN2 = leshCap;
          }

          for (int i = 0; i<leshN2; ++i) {
            // Each trial counts when the roll passes. A chance of zero or below never counts.
            if (leshChance>0 && isBelow100(leshChance)) ++leshN;
          }
        }

        if (leshN>0) {
          ClassFile leshUi2stat = (ClassFile)node.slots[1];
          // Adds the gained steps, re-runs assignment, then calls handleEvent2 on each slot until
          // one returns false.
          addSteps(leshN, leshUi2stat);
          assignSlotTargets(leshUi2stat);
          boolean leshKeyScanResult = true;
          for (int i = 0; i<CityDataLoader.getIntAt0(3, leshUi2stat) && leshKeyScanResult; ++i)
            leshKeyScanResult = handleEvent2(((Slot[])leshUi2stat.slots[1])[i]);
        }

        op = (ClassFile)node.slots[0];
        // Three buckets, each with a count in the short array at slots[4] and children in
        // slots[3].
        for (int i = 0; i<3; ++i) {
            int j = 0;
            while (j<((short[])op.slots[4])[i]) {
                ClassFile child = ((ClassFile[][])op.slots[3])[i][j];
                updateEntity(child);
                // A child left with shift 3 after its update is removed and j stays put. List
                // entries in bounds of its depth and flags are also unlinked, each after its
                // successor is read.
                if (3 == (byte)child.shift) {
                    // the child is taken out of the bucket, so j is not advanced
                    removeFromBucket(child, op);

                    ClassFile child2 = (ClassFile)getNext(CityDataLoader.getSlot16(getRoot())).slots[6];
                    int bucket = CityDataLoader.getDepth(child);
                    int y = getFlags(child);
                    ClassFile ng = (ClassFile)child2.slots[0];

                    while (ng!=null) {
                        if (inBounds(bucket, y, ng)) {
                          ClassFile dead = ng;
                          ng = (ClassFile)ng.slots[0];
                          removeFromList(dead);
                        }
                        else
                          ng = (ClassFile)ng.slots[0];
                    }
                    continue;
                }
                ++j;
            }
        }

        break;
      }

      case 151:
        // Tag 151 keeps updating its units while int 0 is below int 3.
        if (CityDataLoader.getIntAt0(0, node)<CityDataLoader.getIntAt0(3, node)) {
          updateUnits(65536, node);
        }
        break;

      case 107:
        leshAniSlot = CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot()));
        leshBulletSlot = getSlot2Child(leshAniSlot);
        // Int 0 counts ticks. Before int 1 is reached, a mode other than 6 adds int 2 to the
        // counter each tick, and int 4 shrinks by int 5.
        setIntAt(0, CityDataLoader.getIntAt0(0, node)+1, node);
        if (6!=(byte)node.mode && CityDataLoader.getIntAt0(2, node)!=0) {
          op = findParent(leshAniSlot);
          CityDataLoader.addToCounter((byte)node.mode, CityDataLoader.getIntAt0(2, node), op);
        }
        if (CityDataLoader.getIntAt0(0, node)>=CityDataLoader.getIntAt0(1, node)) {
          // When the tick limit is reached, the remaining int 4 is flagged and int 3 is taken back
          // off the counter.
          setFlagAt(CityDataLoader.getIntAt0(4, node), leshBulletSlot);
          if (6!=(byte)node.mode && CityDataLoader.getIntAt0(3, node)!=0) {
            op = findParent(leshAniSlot);
            CityDataLoader.addToCounter((byte)node.mode, -CityDataLoader.getIntAt0(3, node), op);
          }
        }
        else {
          setIntAt(4, CityDataLoader.getIntAt0(4, node)-CityDataLoader.getIntAt0(5, node), node);
          setFlagAt(CityDataLoader.getIntAt0(5, node), leshBulletSlot);
        }
        break;

      default:
        if (isPlayable(node) || 1==(byte)node.shift) {
          // Only playable nodes or nodes with shift 1 advance their tick counter.
          CityDataLoader.setSlot2(0, CityDataLoader.getIntAt2(0, node)+1, node);
        }

        leshAniSlot = CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot()));
        // Shift-1 nodes add a delta at their depth and flags once their counter reaches the value
        // drawn by randomRange(0, 2).
        if (1==(byte)node.shift && CityDataLoader.getIntAt2(0, node)>=CityDataLoader.randomRange((short)(0), (short)(2))) {
          leshBulletSlot = getPartner(leshAniSlot);
          CityDataLoader.addDelta(CityDataLoader.getDepth(node), getFlags(node), leshBulletSlot);
        }

        // Playable entities switch to state 3 once their tick counter reaches 45
        if (isPlayable(node) && 45<=CityDataLoader.getIntAt2(0, node)) {
          setState((byte)3, node);
        }
    }
  }

}
