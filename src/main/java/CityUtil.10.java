/**
 * Static helpers that drive UI elements and group simulation through node slots read by fixed
 * index. dispatchEvent refreshes an element according to its identityMode. Several of its cases
 * share a prefix that picks a position with nextOrCreate, swaps it into slot 12, looks up a second
 * node by the offset from getIntSlot6 and links it into slot 17. tryHandle offers a key code to a
 * state node, recursing into child nodes, and returns whether the key was consumed. updateSickness
 * seeds illness once per person, then advances a rotating window of members per call.
 */
public final class CityUtil {

  public static Node current;
  public static boolean enabled = true;
  public static Registry registry;
  public static simcitysocieties app;
  public static Object lock;
  public static int[] counts;
  public static int[] totals;
  public static Node previous;
  public static simcitysocieties midlet;
  public static boolean pending;
  public static int tickCount;

  /**
   * Each handled mode casts fixed slots of ev (10, 12, 15 to 26) to specific types, so the event
   * node must carry those types or a ClassCastException follows. Modes without a case only call
   * finishStep.
   */
  public static void dispatchEvent(Node ev) {
    switch (ev.identityMode) {

      case 0x2D: {
        Node park = Engine.getRootNode();
        Node city = Engine.getSlot16(park);

        Node ch3 = getChildThree(city);
        Node sixth = (Node) ch3.slots[4];
        // Position 0x11 is taken from slot 10. Case 0x89 uses 0x12 from slot 10, and case 0x07
        // uses 0 from slot 15.
        Node pos = (Node) nextOrCreate(0x11, (Node) ev.slots[10]);
        Node m0 = (Node) ev.slots[12];
        Engine.swapEntries(new Node(pos, 0), m0);
        Node e2 = (Node) ev.slots[15];
        // The offset from getIntSlot6(2, ev) selects which node under slot 15 gets linked into
        // slot 17.
        int off = getIntSlot6(2, ev);
        Node nxt = (Node) nextOrCreate(off, e2);
        Node m17 = (Node) ev.slots[17];
        linkNode(new Node(nxt, 0), m17);
        Node flag = (Node) ev.slots[22];
        // The flag is set visible first; only category 3 clears it again, so the later isMarked
        // test skips the picture just for that category.
        Engine.setFlag(true, flag);
        Picture sub = null;

        Node m21 = (Node) ev.slots[21];
        // The count is narrowed to a byte before the choice. Values 0 to 2 pick from slot 20 by
        // the city's mode, and 4 picks from slot 19 by the sixth node's byte. Any other value
        // leaves sub null while the flag stays set, so attachPicture is then called with null.
        byte k = (byte) m21.count;
        if (k >= 0 && k <= 2) {
          int typ = Engine.getMode(Engine.getSlot5(city));
          Picture[] arr = (Picture[]) ev.slots[20];
          // typ indexes the picture array directly and must be below its length.
          sub = arr[typ];
        } else if (k == 3) {
          Engine.setFlag(false, flag);
        } else if (k == 4) {
          byte t = getFByte(sixth);
          Picture[] arr19 = (Picture[]) ev.slots[19];
          sub = arr19[t];
        }

        if (Engine.isMarked(flag)) {
          Picture m = sub;
          attachPicture(m, flag);
          Engine.updateFrame(1, flag);
        }
        Engine.finishStep(ev);
        break;
      }

      case 0x07: {
        Node panel = (Node) ev.slots[19];

        Node pos = (Node) nextOrCreate(0, (Node) ev.slots[15]);
        Node m0 = (Node) ev.slots[12];
        Engine.swapEntries(new Node(pos, 0), m0);
        Node e2 = (Node) ev.slots[15];
        int off = getIntSlot6(2, ev);
        Node nxt = (Node) nextOrCreate(off, e2);
        Node m17 = (Node) ev.slots[17];
        linkNode(new Node(nxt, 0), m17);

        // flag = (byte)panel.level != 0xC
        byte lvl = (byte) panel.level;
        // Level 12 selects the second layout. For example, level 5 gives flag 1, shows frame 5 and
        // targets 156,86, while level 12 hides slot 21 and targets 208,31.
        int flag = lvl != 12 ? 1 : 0;

        if (flag != 0) {
          Engine.updateFrame(lvl, (Node) ev.slots[20]);
          Engine.setFlag(true, (Node) ev.slots[21]);
        } else {
          Engine.setFlag(false, (Node) ev.slots[21]);
        }

        short fx = Engine.getShortZero((Node) ev.slots[16]);
        short fw = getShortB((Node) ev.slots[16]);
        int fixedX;
        int fixedY;
        if (flag != 0) {
          fixedX = 156;
          fixedY = 86;
        } else {
          fixedX = 208;
          fixedY = 31;
        }

        int by = getShortC((Node) ev.slots[16]);
        // Layout is redone only when slot 16's current Y differs from the target, so repeated
        // events in the same state move nothing.
        if (fixedY != by) {
          // The parent found by walkParents gets the anchor and is reset to the origin before the
          // node itself is anchored, positioned at its existing x and the target y, then centered.
          Node up = walkParents(0, (Node) ev.slots[16]);
          setAnchor(fx, (short) fixedX, up);
          Engine.setPosition((short) 0, (short) 0, up);
          setAnchor(fx, (short) fixedX, (Node) ev.slots[16]);
          Engine.setPosition(fw, (short) fixedY, (Node) ev.slots[16]);
          Engine.centerNode2((Node) ev.slots[16]);
        }
        Engine.finishStep(ev);
        break;
      }

      // Only the shared position and link prefix runs here, with position 0x12.
      case 0x89: {
        Node pos = (Node) nextOrCreate(0x12, (Node) ev.slots[10]);
        Node m0 = (Node) ev.slots[12];
        Engine.swapEntries(new Node(pos, 0), m0);
        Node e2 = (Node) ev.slots[15];
        int off = getIntSlot6(2, ev);
        Node nxt = (Node) nextOrCreate(off, e2);
        Node m17 = (Node) ev.slots[17];
        linkNode(new Node(nxt, 0), m17);
        Engine.finishStep(ev);
        break;
      }

      case 0xC9: {
        Node sim = (Node) Engine.getSlot5(Engine.getSlot16(Engine.getRootNode())).slots[1];
        Node city = Engine.getSlot16(Engine.getRootNode());
        Node citySim = (Node) Engine.getSlot5(city).slots[1];
        Node ch3 = getChildThree(city);
        int idx140 = Engine.getIndexThree(ch3);
        int size140 = getSizeOrBase(citySim);
        Node flag;
        // The header is chosen by index against size. With size 5, index 2 uses template 1 filled
        // with 2 and 5. Index 0 with isDByteNotTwo false uses template 0 with the size. Index 0
        // with isDByteNotTwo true and size 1 falls to index == size-1 and uses template 2.
        if (idx140 == 0 && !Engine.isDByteNotTwo(citySim)) { flag = new Node(((Node[]) ev.slots[20])[0], 0); Engine.setAt(flag, (byte) 0x25, size140); }
        else if (idx140 == size140 - 1) { flag = new Node(((Node[]) ev.slots[20])[2], 0); }
        else if (idx140 == size140) { flag = new Node(0); }
        else { flag = new Node(((Node[]) ev.slots[20])[1], 0); Engine.setAt(flag, (byte) 0x25, idx140); Engine.setAt(flag, (byte) 0x25, size140); }
        linkNode(flag, (Node) ev.slots[21]);

        // Reset the 9 option flags (entries 0-8 of array 26)
        Node[] items = (Node[]) ev.slots[26];
        // Slot 26 must hold at least nine nodes for this loop.
        for (int i = 0; i < 9; i++) {
          Engine.setFlag(false, items[i]);
        }

        int cnt = 0;                      // order: 5..9, then 0..4 without 3, then 3

        // addTaskSlot returns the updated row count, which is threaded through every call in the
        // fixed key order.
        for (int key = 5; key <= 9; key++) {
          cnt = addTaskSlot((byte) key, cnt, ev);
        }
        for (int key = 0; key <= 4; key++) {
          if (key == 3) continue;
          cnt = addTaskSlot((byte) key, cnt, ev);
        }

        cnt = addTaskSlot((byte) 3, cnt, ev);

        if (Engine.hasValidEntry(sim)) {
          Node person = getChildOne(sim);
          for (int j = 0; j < getEntryCount(person); j++) {
            // Each object id comes from the int array in person slot 1 and is narrowed to a short.
            short obj = (short) ((int[]) person.slots[1])[j];
            int targetIdx = cnt;

            Node city2 = Engine.getSlot16(Engine.getRootNode());
            Node sim2 = (Node) Engine.getSlot5(city2).slots[1];

            // Flag and frame indexes sit six past the output row, so row 2 uses option 8.
            int fi = cnt + 6;
            Node[] optionItems = (Node[]) ev.slots[26];
            Engine.setFlag(true, optionItems[fi]);

            boolean meets = checkRequirement((byte) 0x0a, sim2);
            int state = 0;
            // State 2 marks isDByteNotTwo, but a met requirement overrides it with 1; otherwise
            // the state stays 0.
            if (Engine.isDByteNotTwo(sim2)) state = 2;
            if (meets) state = 1;
            Node[] frames = (Node[]) ev.slots[18];
            Engine.updateFrame(state, frames[fi]);

            Node node = getNodeFromSlot(obj, Engine.getSlot1(city2));
            Node entry = new Node(node, 0);
            Node[] outArr = (Node[]) ev.slots[22];
            Node outNode = outArr[targetIdx];
            linkNode(entry, outNode);

            // yNew is half the gap between this row's F value and the next node's: 40 and 10 give
            // 15.
            int aY = Engine.getShortF(getNextNode(outNode));
            int aBase = Engine.getShortF(outNode);
            short yNew = (short) ((aY - aBase) / 2);
            short xNew = getShortB(outNode);
            Engine.setPosition(xNew, yNew, outNode);
            cnt += 1;
          }
        }

        // The list height is 31 per row, so four rows give 124 at width 0xd2.
        setAnchor((short) 0xd2, (short) (cnt * 31), (Node) ev.slots[24]);
        Engine.attachAfter((Node) ev.slots[25], (Node) ev.slots[19], (Node) ev.slots[15]);
        Engine.centerNode2((Node) ev.slots[19]);

        // The flag in slot 12 is set when the computed balance reaches the right limit of slot 19.
        // Unlike the other cases, this one does not call finishStep.
        int balance = computeBalance((Node) ev.slots[19]);
        boolean enough = balance >= Engine.getLimitRight((Node) ev.slots[19]);
        propagateFlag(enough, (Node) ev.slots[12]);
        break;
      }

      default: {
        Engine.finishStep(ev);
        break;
      }
    }
  }


  /**
   * Modes 0x20, 0x27, 0x2E, 0x44, 0x53, 0x5D, 0x7F, 0x94 and 0xC4 return true whatever the key.
   * Modes 0x2F and 0x99 return false. Modes 0x33 and 0x66 defer to acceptsKey, and unlisted modes
   * return false.
   */
  private static boolean tryHandle(int key, Node state) {

    switch (state.identityMode) {

      case 0x18: {
        int childHandled = 1;

        // The child in slot 16 gets the key first. The panel and navigation only see keys it
        // declines.
        if (!tryHandle(key, (Node) state.slots[16])) {

          Node panel = (Node) state.slots[11];
          boolean processed = false;

          if (panel.count == 0) {
            switch (key) {
              case 8: case 9: case 10: {
                // Keys 8 to 10 map to selections 0 to 2, so key 9 gives 1. A new selection
                // deactivates the panel, stores the value and applies it to slot 24 of the root.
                // Repeating the current one flips the panel's active state.
                int selectVal = key - 8;
                int currentSelect = getIntSlot6(0, (Node) panel.slots[1]);
                processed = true;
                if (selectVal != currentSelect) {
                  boolean deactivate = false;
                  Engine.setToggle(deactivate, panel);
                  setIfChanged(selectVal, (Node) panel.slots[1]);
                  applyDeltaSlot(0, selectVal, getSlot24(Engine.getRootNode()));
                } else {
                  boolean toggle = !Engine.isActive(panel);
                  Engine.setToggle(toggle, panel);
                }
                break;
              }
            }
          }
          childHandled = processed ? 1 : 0;
        }
        int handled = childHandled;

        // UI navigation element
        Node nav = (Node) state.slots[14];
        Node nav_sel = getSecondChild(nav);
        Node nav_options = getChildThree(nav);
        Node nav_text = getShortZeroNode(nav_options);
        Node nav_num = Engine.getValueFromOwner(nav_text);
        Node nav_status = getRightChild(getSecondChild(nav));

        // Navigation runs only when nothing has consumed the key yet, nav_options lacks the D byte
        // B and the state is not empty.
        if (handled == 0 &&
            !Engine.hasDByteB(nav_options) &&
            !isEmptyNode(state)) {

          handled = 1;
          switch (key) {

            // Navigation keys 1-4: set direction
            case 1: case 2: case 3: case 4: {
              Node selField = (Node) ((Node) state.slots[13]).slots[7];
              selField.value = 0;
              int dir;
              // The mapping is 1→0, 2→2, 3→3, 4→1; the default cannot be reached from the outer
              // case.
              switch (key) {
                case 1:  dir = 0; break;
                case 2:  dir = 2; break;
                case 3:  dir = 3; break;
                case 4:  dir = 1; break;
                default: dir = 5; break;
              }
              updateFlagSlot((byte) dir, nav_status);
              Engine.scanFourDirections(false, state);
              Engine.refreshCache(state);
              break;
            }

            // With an active selection, key 5 commits when hasEnough allows: it subtracts the
            // revenue from the funds, sizes the text and clears the selection, otherwise it calls
            // selectKind(4). Without a selection it zeroes slot 7 and sets mode 1. Both paths then
            // reset the root.
            case 5: {
              if (isActiveNode(nav_sel)) {
                Node cnt = nav_status;
                boolean sufficient = Engine.hasEnough(cnt);

                if (sufficient) {
                  Node ch3 = getShortZeroNode(nav_options);
                  int bal = computeRevenue(ch3);
                  addFundsCapped(-bal, nav_options);

                  Node x = nav_num;
                  short xv = getShortR0(x);
                  int w = Engine.getSizeX(nav_status);
                  int h = Engine.getSizeY(nav_status);
                  setBounds(xv, w, h, nav_text);

                  Engine.resetTwoSlots(nav_sel);

                  Node ch5 = Engine.getSlot5(nav);
                  Node first = (Node) ch5.slots[1];
                  if (first != null) Engine.setFlag(true, (Node) state.slots[19]);
                  Engine.refreshCache(state);
                  selectKind((byte) 3);
                } else {
                  selectKind((byte) 4);
                }
              } else {
                Node cur = (Node) state.slots[13];
                Node sn = (Node) cur.slots[7];
                sn.value = 0;
                Engine.setMode((byte) 1, state);
              }
              Engine.setFlagFalse(true, Engine.getRootNode());
              resetFirstNode(Engine.getRootNode());
              break;
            }

            case 6: {
              if (isActiveNode(nav_sel)) {
                Engine.resetTwoSlots(nav_sel);
                Node ch5 = Engine.getSlot5(nav);
                Node first = (Node) ch5.slots[1];
                if (first != null) Engine.setFlag(true, (Node) state.slots[19]);
                Engine.setFlagFalse(true, Engine.getRootNode());
              } else {
                Node cur = (Node) state.slots[13];
                // When isSevenSet holds, the key is reported unconsumed, so the caller can offer
                // it elsewhere, and the root is not reset.
                handled = Engine.isSevenSet(cur) ? 0 : 1;
              }
              Engine.refreshCache(state);
              if (handled != 0) resetFirstNode(Engine.getRootNode());
              break;
            }

            case 17: {
              Node ch5 = Engine.getSlot5(nav);
              Node first = (Node) ch5.slots[1];
              // Key 17 acts only when slot 5 has a first entry and no selection is active, but it
              // is reported consumed either way.
              if (first != null && !isActiveNode(nav_sel)) {
                int d = resetIndexTwo(Engine.getRootNode());
                Engine.setCount(d);
                boolean ok = Engine.hasDByteB(nav_options);
                if (!ok) Engine.setChildPow((byte) 4, nav_options);
              }
              break;
            }

            default:
              // Keys with no case here are reported unconsumed.
              handled = 0;
              break;
          }
        }
        return handled != 0;
      }

      case 0x20: {
        if (Engine.isFlagSet(state) && Engine.isValid(state)) {
          switch (key) {
            case 6:
              // Key 6 posts action 18 to slot 1 only while the node is flagged and valid.
              Engine.postAction(18, (Node) state.slots[1]);
              break;
          }
        }
        return true; // always accept
      }

      case 0x27:
        return true;

      case 0x33:
      case 0x66:
        return Engine.acceptsKey(state);

      case 0x2E:
      case 0x44:
      case 0x7F:
      case 0x94: {
        if (Engine.isFlagSet(state) && Engine.isValid(state)) {
          switch (key) {
            case 0x05:
              // Key 5 resets child one of the city's third child and clears subitems for every one
              // of the four modes.
              if (state.identityMode != 0x94) {
                resetChildOne(getChildThree(Engine.getSlot16(Engine.getRootNode())));
              } else {
                resetChildOne(getChildThree(Engine.getSlot16(Engine.getRootNode())));
              }
              Engine.clearSubitems(state);
              break;
          }
        }
        return true;
      }

      case 0x2F:
      case 0x99:
        // Keys 6 and 5 set the flag in slot 3 or slot 4, yet false is returned, so an enclosing
        // 0xBF group keeps offering the key to later children.
        if (key == 6) {
          setFlagFromBool(true, (Node) state.slots[3]);
        } else if (key == 5) {
          setFlagFromBool(true, (Node) state.slots[4]);
        }
        return false;

      case 0x53:
        // Key 6 acts only when the level byte is not 1.
        if (Engine.isFlagSet(state) && Engine.isValid(state) && 1 != (byte) state.level) {
          if (key == 6) {
            Engine.clearSubitems(state);
            Engine.setMode((byte) 8, (Node) state.slots[1]);
          }
        }
        return true; // always accept

      case 0x5D: {
        if (Engine.isFlagSet(state) && Engine.isValid(state)) {
          Node park = Engine.getSlot16(Engine.getRootNode());
          Node ch3 = getChildThree(park);
          switch (key) {
            case 0x05:
              resetChildOne(ch3);
              Engine.clearSubitems(state);
              break;
            case 0x11:
              Node toCheck = (Node) ch3.slots[3];
              // Key 0x11 re-enters tryHandle with key 5 to reuse the reset path when the checked
              // node is type one; the nested result is ignored.
              if (isTypeOne(toCheck)) tryHandle(0x05, state);
              break;
          }
        }
        return true; // always accept
      }

      case 0xBF: {
        // Children in slot 1 are tried in order, and the first one to accept ends the search.
        for (int i = 0; i < countOf(0, state); i++) {
          if (tryHandle(key, ((Node[]) state.slots[1])[i])) return true;
        }
        return false;
      }

      case 0xC4: {
        // The whole block is gated on the first short of slot 3, narrowed to a byte, being 0.
        if (Engine.isFlagSet(state) && Engine.isValid(state) && (byte) ((short[]) state.slots[3])[0] == 0) {
          // At level 1, keys 1, 3 and 4 set priorities 0, 1 and 2. At other levels they set 5, 4
          // and 6, but key 4 sets 6 only when enabled is nonzero and is consumed even without a
          // change.
          if ((byte) state.level == 1) {
            boolean handled = false;
            int target = 8;
            switch (key) {
              case 0x01:
                target = 0;
                handled = true;
                break;
              case 0x03:
                target = 1;
                handled = true;
                break;
              case 0x04:
                target = 2;
                handled = true;
                break;
            }
            if (target != 8) {
              Engine.setFlag2(false, state);
              Engine.setPriority(target, state);
            }
            if (handled) {
              return true;
            }
          } else {
            boolean handled = false;
            int target = 8;
            switch (key) {
              case 0x01: {
                target = 5;
                handled = true;
                break;
              }
              case 0x03: {
                target = 4;
                handled = true;
                break;
              }
              case 0x04: {
                if (state.enabled != 0) {
                  target = 6;
                }
                handled = true;
                break;
              }
            }
            if (target != 8) {
              Engine.setFlag2(false, state);
              Engine.setPriority(target, state);
            }
            if (handled) {
              return true;
            }
          }

          // Key 2 sets priority 3 at any level. Key 6 clears flag2, sets mode 0 on slot 1 and
          // resets the root.
          int mapped = 8;
          switch (key) {
            case 0x02:
              mapped = 3;
              break;

            case 0x06:
              Engine.setFlag2(false, state);
              Engine.setMode((byte) 0, (Node) state.slots[1]);
              resetFirstNode(Engine.getRootNode());
              return true;
          }
          if (mapped != 8) {
            Engine.setFlag2(false, state);
            Engine.setPriority(mapped, state);
          }
        }
        return true;
      }
    }

    return false;
  }


  public static void updateSickness(int delta, Node person) {
    // The member count is captured before the loop and serves as the modulus for member indexes.
    int totalMembers = countOf(7, person);
    // A count of 0 marks the person as not yet seeded; setting it to 1 makes the seeding run once.
    if (person.count == 0) {
      person.count = 1;
      Node root = Engine.getRootNode();
      int total = countOf(7, person);
      // With 20 members and percent 15, infected is 3; with countOf(9) at 5, recovered is 1, so
      // net is 2, capped at the total.
      int infected = total * Engine.getPercent((byte) 4, getFByteOwner(getChildThree(Engine.getSlot16(root)))) / 100;
      int recovered = total * countOf(9, person) / 100;
      int net = infected - recovered;
      int delta2 = net < total ? net : total;

      Node msg = new Node(stringToNode("sim sick :"), 0);
      setPosition2(new Node(delta2, 0), msg);
      System.out.println(msg);

      if (delta2 > 0) {
        // Members are marked from a random start and wrap around: total 10, start 8 and 2 marks
        // hit 8 and 9.
        short startIdx = randomRange((short) 0, (short) (total - 1));
        for (int k = 0; k < delta2; k++) {
          int idx = (k + startIdx) % total;
          Sim[] arr = (Sim[]) person.slots[1];
          Sim s = arr[idx];
          Engine.setFlagAt(0x1B, true, s.status);
        }
      }

      if (totalMembers > 0) {
        // A random offset stored in slot 8 shifts where later step indexes begin.
        applyDeltaSlot(0x08, randomRange((short) 0, (short) (totalMembers - 1)), person);
      }
    }

    // Treats delta as 16.16 fixed point and rounds up: delta 0x8000 with 5 members gives x =
    // 163840, -x >> 16 = -3, so steps = 3.
    int steps = -(-(delta * countOf(7, person)) >> 16 << 16) >> 16;
    // Steps are capped by the members left after the countOf(1) already processed.
    int limit = countOf(7, person) - countOf(1, person);
    int effectiveSteps = steps < limit ? steps : limit;

    for (int stepIdx = 0; stepIdx < effectiveSteps; stepIdx++) {
      // The index starts from the processed count plus this step plus the slot 8 offset and wraps
      // by the member count.
      int id = (countOf(1, person) + stepIdx + countOf(8, person)) % totalMembers;

      Sim[] slots = (Sim[]) person.slots[1];
      Sim st = slots[id];
      Engine.setSimFlag(false, st);
      Engine.setFlagAt(0x1C, false, st.status);

      boolean noChain = st.slots == null;
      if (!noChain) attachToSim(Engine.computeCost(st.slots), st);

      if (st.illness != null) {
        Engine.releaseFrame(st);
        int cap = computeLevelFromInt(st.health);
        int roll = addFundsBase((byte) 1, cap);

        // A member with an illness takes the closeMedia path only when not marked 0x1B and a 0 to
        // 99 roll falls below the health-based threshold.
        if (!Engine.isFlagAt(0x1B, st.status) && randomRange((short) 0, (short) 99) < roll && !Engine.isFlagAt(0x1B, st.status)) {
          Engine.closeMedia(st);
        } else {
          setLevel2(0, (byte) (getByteShifted(0, st.status) + 1), st.status);

          byte lvl = getByteShifted(0, st.status);
          int stages = Engine.computeLevel(st);

          boolean timeout;
          // The counter limit depends on stages: at most 5 needs 4, at most 30 needs 7, at most 50
          // needs 10, and more never times out. For example, stages 20 with counter 7 runs
          // processNodeGroup.
          if (5 >= stages) {
            timeout = 4 <= lvl;
          } else if (30 >= stages) {
            timeout = 7 <= lvl;
          } else if (50 >= stages) {
            timeout = 10 <= lvl;
          } else {
            timeout = false;
          }

          if (timeout) processNodeGroup(st);
          if (!Engine.isFlagAt(0x1B, st.status)) updateTimerGroup(st);
        }
      } else {
        int cap = computeLevelFromInt(st.health);
        int roll = addFundsBase((byte) 2, cap);
        boolean recovered = (!Engine.isFlagAt(0x1B, st.status) && randomRange((short) 0, (short) 99) < roll);

        if (recovered) {
          Engine.insertFrame(st);
        }

        // illness is read again after insertFrame, so the branch taken depends on what insertFrame
        // leaves in it.
        if (st.illness != null) {
          setLevel2(2, (byte) 0, st.status);
          Engine.releaseFrame(st);
          Engine.closeMedia(st);
        } else {
          setLevel2(2, (byte) (getByteShifted(2, st.status) + 1), st.status);
          releaseGroup(st);

          boolean chainOk = st.slots != null;
          if (chainOk) {
            byte lvl = getByteShifted(2, st.status);
            int classT = classifyKind(st.slots);

            // Kinds 0, 1 and 2 need counters 12, 8 and 5. Other kinds use -1, so dispatchKind runs
            // whenever the counter is non-negative.
            int threshold;
            switch (classT) {
              case 0:  threshold = 12; break;
              case 1:  threshold =  8; break;
              case 2:  threshold =  5; break;
              default: threshold = -1; break;
            }
            if (lvl >= threshold) Engine.dispatchKind(st);
          }

          if (!Engine.isFlagAt(0x1B, st.status)) updateTimerGroup(st);
        }
      }

      if (st.illness != null && !Engine.isFlagAt(0x18, st.status) && !Engine.isFlagAt(0x1B, st.status)) {
        Engine.closeFrame(st);
      }

      tickTransit(-1, st);
      st.score = 0;

      // Clearing 0x1B here makes the seeding marks last only for the step that processes each
      // member.
      Engine.setFlagAt(0x19, false, st.status);
      Engine.setFlagAt(0x1B, false, st.status);

      // A partner is searched for from a random start, skipping this member. A lower score
      // replaces the candidate, any member with an illness also replaces it, and one with an
      // illness and score 0 ends the search. st is reused while scanning and taken again from id
      // afterwards.
      if (Engine.isFlagAt(0x1A, st.status)) {
        int candidateIdx = -1;
        int bestCount = -1;
        boolean foundRecovered = false;

        short startIdx = randomRange((short) 0, (short) (countOf(7, person) - 1));
        int k = 0;
        while (k < countOf(7, person) && !foundRecovered) {
          int idx = (k + startIdx) % countOf(7, person);
          if (idx == id) { k++; continue; }
          st = ((Sim[]) person.slots[1])[idx];
          int sc = st.score;
          if (bestCount == -1 || sc < bestCount || st.illness != null) {
            candidateIdx = idx;
            bestCount = sc;
            if (st.illness != null && sc == 0) foundRecovered = true;
          }
          k++;
        }
        if (candidateIdx != -1) {
          Sim[] arr = (Sim[]) person.slots[1];
          st = arr[id];
          Sim cand = arr[candidateIdx];
          Engine.setFlagAt(0x1A, false, st.status);
          tickTransit(3, st);
          // The partner gets tickTransit(-1) only while its health is at least -30.
          if (cand.health >= -30) tickTransit(-1, cand);
        }
      }
    }

    // Storing the advanced count in slot 1 moves the window, so the next call continues after the
    // members processed here.
    applyDeltaSlot(0x01, countOf(1, person) + effectiveSteps, person);
  }
}
