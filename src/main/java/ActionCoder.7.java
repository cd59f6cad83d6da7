/**
 * Routes numbered events and actions through trees of ScriptObject nodes, choosing behaviour by
 * each node's numeric tag. matchesAt takes an event as a source, a code and a value, and reports
 * whether the node or one of its delegates consumed it; several tags just forward to a child slot,
 * and others call matchesAny, applyOpcodeEffect or GameUtil.handleEvent. performAction runs a
 * numbered action, chiefly on tag-123 nodes, can call itself for follow-up actions, and ends with
 * emitFrameSetup when the action changed what is shown. refreshValues compares freshly read level
 * values with a per-panel int cache and rewrites only the labels whose values changed.
 * computePosition2 turns tile coordinates into screen offsets stored in int slots 5 and 6.
 */
public final class ActionCoder
{
   public static boolean enabled = true;
   public static ScriptObject activeNode;
   public static BudgetLedger context;
   /**
    * Shared game instance handed to GameUtil.restart when a tag-33 node receives code -110.
    */
   public static simcitysocieties city;
   public static int[] counts;
   public static short[] shortBuffer;
   public static boolean paused;
   public static Object lock;

   /**
    * Returns true only when this node or a delegate consumed the event, so callers can stop there.
    * Tags that are not listed return false. The pass-through tags recurse into slot 5 until they
    * reach a tag that handles the event itself.
    */
   private static boolean matchesAt(ScriptObject source, int code, int value, ScriptObject node)
   {
      boolean matched = false;
      switch (node.tag)
      {
         // The child in slot 14 gets the first chance; matchesAny runs only when that child is
         // absent or refuses the event, because || stops at the first true.
         case 5:
            if ((ScriptObject)node.slots[14] != null && matchesAt(source, code, value, (ScriptObject)node.slots[14]))
            {
               matched = true;
            }
            else if (matchesAny(source, code, value, node))
            {
               matched = true;
            }

            return matched;
         case 7:
         case 69:
         case 90:
         case 149:
         case 161:
         case 168:
         case 200:
         case 219:
         case 229:
         case 231:
         case 243:
            // Pure pass-through: the node never handles anything itself and returns whatever its
            // slot-5 child decides.
            return matchesAt(source, code, value, (ScriptObject)node.slots[5]);
         case 9:
         case 40:
         case 55:
         case 82:
         case 105:
         case 114:
         case 130:
         case 187:
         case 199:
         case 202:
         case 207:
         case 210:
         case 212:
         case 227:
            return matchesAny(source, code, value, node);
         case 11:
            // The branch target is emitted for code -128 with value 1 before any matching, so it
            // happens whether or not the event is consumed below.
            if (code == -128 && value == 1)
            {
               emitBranchTarget(node);
            }

            // Recursion into the slot-10 child is gated on slot 15 being non-null; if that gate or
            // the child fails, applyOpcodeEffect decides.
            if ((ScriptObject)node.slots[15] != null && matchesAt(source, code, value, (ScriptObject)node.slots[10]))
            {
               matched = true;
            }
            else if (applyOpcodeEffect(source, code, value, node))
            {
               matched = true;
            }

            return matched;
         case 17:
         case 195:
         case 201:
            // Same two-step pattern as tags 34 and 39, differing only in the child slot: the child
            // in slot 10 gets the event through GameUtil.handleEvent, then applyOpcodeEffect is
            // the fallback.
            if ((ScriptObject)node.slots[10] != null && GameUtil.handleEvent(source, code, value, (ScriptObject)node.slots[10]))
            {
               matched = true;
            }
            else if (applyOpcodeEffect(source, code, value, node))
            {
               matched = true;
            }

            return matched;
         case 20:
         case 51:
         case 66:
         case 86:
         case 91:
         case 94:
         case 109:
         case 110:
         case 121:
         case 123:
         case 136:
         case 164:
         case 174:
         case 184:
         case 186:
         case 193:
         case 216:
         case 223:
         case 225:
         case 230:
         case 233:
         case 237:
         case 244:
            return applyOpcodeEffect(source, code, value, node);
         case 24:
            // Without a child in slot 1 there is nowhere to forward, so the owner is left
            // untouched and the event is refused.
            if ((ScriptObject)node.slots[1] == null)
            {
               return false;
            }
            else
            {
               ScriptObject owner = (ScriptObject)node.slots[0];
               // For codes -120 or -125, and only while the owner's slot 7 is set, value 2 clears
               // the toggle and value 1 sets it. Both clear the pending item and slot 8. Any other
               // value leaves the owner as it is.
               if ((code == -120 || code == -125) && (ScriptObject)owner.slots[7] != null)
               {
                  if (value == 2)
                  {
                     GameUtil.setToggled(false, owner);
                     GameUtil.setPending(null, owner);
                     owner.slots[8] = null;
                  }
                  else if (value == 1)
                  {
                     GameUtil.setToggled(true, owner);
                     GameUtil.setPending(null, owner);
                     owner.slots[8] = null;
                  }
               }

               // The event is forwarded to the child whether or not the toggle was changed above,
               // and only that forwarding decides the result.
               if (GameUtil.handleEvent(source, code, value, (ScriptObject)node.slots[1]))
               {
                  matched = true;
               }

               return matched;
            }
         case 33:
            // Only code -110 is consumed here; input is reset before the restart so that no stale
            // input reaches the restarted game.
            if (code == -110)
            {
               GameUtil.resetInput();
               GameUtil.restart(city);
               matched = true;
            }

            return matched;
         case 34:
            if ((ScriptObject)node.slots[11] != null && GameUtil.handleEvent(source, code, value, (ScriptObject)node.slots[11]))
            {
               matched = true;
            }
            else if (applyOpcodeEffect(source, code, value, node))
            {
               matched = true;
            }

            return matched;
         case 38:
            // Code 1 first makes sure the level is set up, then the event goes to slot 5 like the
            // pass-through tags.
            if (code == 1)
            {
               ensureLevel(node);
            }

            return matchesAt(source, code, value, (ScriptObject)node.slots[5]);
         case 39:
            if ((ScriptObject)node.slots[12] != null && GameUtil.handleEvent(source, code, value, (ScriptObject)node.slots[12]))
            {
               matched = true;
            }
            else if (applyOpcodeEffect(source, code, value, node))
            {
               matched = true;
            }

            return matched;
         case 64:
            // Code 1 with value 0 empties the list: slot 1 is cleared, its int slot 0 is set to
            // -1, and the node in slot 2 is activated.
            if (1 == code && value == 0)
            {
               ScriptObject list = (ScriptObject)node.slots[3];
               list.slots[1] = null;
               setIntSlot0(0, -1, list);
               setActive(true, (ScriptObject)node.slots[2]);
               matched = true;
            }

            return matched;
         case 85:
         case 147:
            // applyOpcodeEffect runs first; the selection logic below is reached only when it
            // declines.
            matched = applyOpcodeEffect(source, code, value, node);
            if (!matched)
            {
               // Needs a ScriptObject source whose tag chain ends at 181, plus code -128 with
               // value 1. Any other source leaves the result false.
               if (source instanceof ScriptObject && isChainEnd(((ScriptObject)source).tag, (short)181) && code == -128 && value == 1)
               {
                  // The (byte) cast keeps only the low 8 bits of the short, sign-extended, so a
                  // stored 0x01FF becomes -1 before mapping.
                  int switchCode = mapSwitchCode((int)(byte)getShortSlot0(9, source));
                  GameUtil.setSelection(switchCode, node);

                  // Only tag 85 ties its two flags (slots 12 and 10) to the choice: both are set
                  // when the mapped code is 5 and cleared otherwise.
                  if (node.tag == 85)
                  {
                     boolean enabledFlag = false;

                     if (switchCode == 5)
                     {
                        enabledFlag = true;
                     }

                     setFlag(enabledFlag, (ScriptObject)node.slots[12]);
                     setFlag(enabledFlag, (ScriptObject)node.slots[10]);
                  }

                  matched = true;
               }
            }

            return matched;
         case 124:
            // Acts on code -127 with value 1 but always returns false, so the event is still
            // reported as unhandled to the caller.
            if (code == -127 && 1 == value)
            {
               if (hasSpecialMode(node) && isEmpty2(node))
               {
                  // The owner's slot-20 index picks an entry from the option table in slot 4's
                  // slot 1; the same index is stored at the cursor byte's position in the root's
                  // int array.
                  int choice = GameUtil.getIndex(2, (ScriptObject)GameUtil.getOwner(node).slots[20]);
                  short option = ((short[])((ScriptObject)node.slots[4]).slots[1])[choice];
                  ScriptObject cursorNode = (ScriptObject)node.slots[6];

                  if (!GameUtil.isIdle(cursorNode))
                  {
                     byte cursor = getCursorByte(cursorNode);
                     ((int[])getTwentyFour(GameUtil.getRoot()).slots[8])[cursor] = choice;
                  }

                  // applyValue is skipped when the chosen option equals the one already held in
                  // slots[3][0], so reselecting the current option changes nothing.
                  if (option != ((short[])node.slots[3])[0])
                  {
                     GameUtil.applyValue(option, node);
                  }
               }
            }

            return false;
         case 154:
            // Code 1 with value 0 closes this menu: its list is emptied, its int slot 0 is set to
            // -1, and the node is hidden before the chosen entry is acted on.
            if (1 == code && value == 0)
            {
               ScriptObject menu = (ScriptObject)node.slots[4];
               menu.slots[1] = null;
               setIntSlot0(0, -1, menu);
               GameUtil.setVisible(false, node);

               // Stored selection 9 means close without acting. Entries 0 to 2 set a detail option
               // (2, 0 and 1) and then run action 2. Entries 3, 5, 6 and 7 activate the map and
               // then run actions 14, 15, 3 and 16. Entry 4 adds 4 to an amount and activates the
               // map without any action. Other values only close.
               if (getIntSlot0(2, node) != 9)
               {
                  int selected = getIntSlot0(2, node);
                  ScriptObject map = GameUtil.getMap(GameUtil.getWorld(GameUtil.getRoot()));

                  switch (selected)
                  {
                     case 0:
                        GameUtil.setOption((byte)2, GameUtil.getDetail(GameUtil.getScreen()));
                        performAction((byte)2, (ScriptObject)node.slots[1]);
                        break;
                     case 1:
                        GameUtil.setOption((byte)0, GameUtil.getDetail(GameUtil.getScreen()));
                        performAction((byte)2, (ScriptObject)node.slots[1]);
                        break;
                     case 2:
                        GameUtil.setOption((byte)1, GameUtil.getDetail(GameUtil.getScreen()));
                        performAction((byte)2, (ScriptObject)node.slots[1]);
                        break;
                     case 3:
                        GameUtil.activate(map);
                        performAction((byte)14, (ScriptObject)node.slots[1]);
                        break;
                     case 4:
                        GameUtil.addAmount(4, getFourteen(GameUtil.getRoot()));
                        GameUtil.activate(map);
                        break;
                     case 5:
                        GameUtil.activate(map);
                        performAction((byte)15, (ScriptObject)node.slots[1]);
                        break;
                     case 6:
                        GameUtil.activate(map);
                        performAction((byte)3, (ScriptObject)node.slots[1]);
                        break;
                     case 7:
                        GameUtil.activate(map);
                        performAction((byte)16, (ScriptObject)node.slots[1]);
                  }
               }

               matched = true;
            }

            return matched;
         case 215:
            // Always returns false; when the node is in its special mode and can interact, code
            // -128 with value 1 also selects the owner and sets mode 1.
            if (hasSpecialMode(node) && GameUtil.canInteract(node))
            {
               if (code == -128 && value == 1)
               {
                  GameUtil.select(GameUtil.getOwner(node));
                  node.mode = 1;
               }
            }

            return false;
         default:
            return false;
      }
   }

   /**
    * Tag 66 ignores every action. Tag 123 holds most of the behaviour, and every other tag reacts
    * only to actions 11, 12 and 13. Several tag-123 actions invoke another action recursively: 4
    * and 6 can run 5, and 11 runs 1.
    */
   public static void performAction(byte action, ScriptObject node)
   {
      switch (node.tag)
      {
         case 66:
            return;
         case 123:
            // The game in slot 15, its map and the cursor are fetched once here and reused by the
            // actions below.
            ScriptObject game = (ScriptObject)node.slots[15];
            ScriptObject map = GameUtil.getMap(game);
            ScriptObject cursor = GameUtil.getCursor(GameUtil.getMap(game));
            boolean refresh = false;

            switch (action)
            {
               case 0:
                  GameUtil.closePanels(node);
                  refresh = true;
                  break;
               case 1:
                  // A tag-154 dialog is stored in slot 9 and appended; its close handling in
                  // matchesAt calls performAction again with its own slot 1.
                  ScriptObject dialog = new ScriptObject(node, isReady(cursor), 154);
                  node.slots[9] = dialog;
                  appendNode((ScriptObject)node.slots[9], node);
                  refresh = true;
                  break;
               case 2:
                  GameUtil.closePanels(node);
                  attachNewChild((byte)0, (ScriptObject)null, node);
                  refresh = true;
                  break;
               case 3:
                  GameUtil.closePanels(node);
                  attachNewChild((byte)1, GameUtil.getTile(cursor), node);
                  refresh = true;
                  break;
               case 4:
                  // Detaches, disposes and forgets the child in slot 16 before anything else, so
                  // none of the later steps sees it.
                  GameUtil.removeChild((ScriptObject)node.slots[16], node);
                  GameUtil.dispose((ScriptObject)node.slots[16]);
                  node.slots[16] = null;

                  // Follow-ups run only while the buffer is unlocked. A refresh happens only if
                  // the root has no entry 0, action 5 runs when the two-value is 0 and the counter
                  // is not type one, and an active status adds 5 when primary and 10 otherwise.
                  if (!GameUtil.isLocked(getBufferNode(game)))
                  {
                     if (!GameUtil.hasEntry((byte)0, getTwentyTwo(GameUtil.getRoot())))
                     {
                        refresh = true;
                     }

                     if (getTwoValue(getBufferNode(game)) == 0 && !isTypeOne(getCounterNode(getBufferNode(game))))
                     {
                        performAction((byte)5, node);
                     }

                     ScriptObject status = getFive(GameUtil.getWorld(GameUtil.getRoot()));

                     if ((ScriptObject)status.slots[1] != null && GameUtil.isActive((ScriptObject)status.slots[1]))
                     {
                        int amount = 0;

                        if (GameUtil.isPrimary((ScriptObject)status.slots[1]))
                        {
                           amount = 5;
                        }
                        else
                        {
                           amount = 10;
                        }

                        GameUtil.addAmount(amount, getFourteen(GameUtil.getRoot()));
                     }
                  }

                  // The highlight is checked even while the buffer is locked.
                  if (hasNonZeroB(getBufferNode((ScriptObject)node.slots[15])))
                  {
                     GameUtil.setHighlight(true, node);
                  }

                  break;
               case 5:
                  // Recomputes the band state from the stats, updates links, releases both counter
                  // handles and clears its overlay. No refresh is requested, so callers that need
                  // a redraw do it themselves.
                  ScriptObject stats = GameUtil.getStats(getBufferNode((ScriptObject)node.slots[15]));
                  stats.state = bandFromValue(stats);
                  updateLinks(node);
                  ScriptObject counter = getCounterNode(getBufferNode((ScriptObject)node.slots[15]));
                  releaseHandle(getOne(counter));
                  releaseHandle(GameUtil.getSecondary(counter));
                  GameUtil.clear(GameUtil.getOverlay(counter));
                  break;
               case 6:
                  // Action 5 runs before the slot-19 child is removed and only while the buffer is
                  // unlocked.
                  if (!GameUtil.isLocked(getBufferNode(game)))
                  {
                     performAction((byte)5, node);
                  }

                  GameUtil.removeChild((ScriptObject)node.slots[19], node);
                  GameUtil.dispose((ScriptObject)node.slots[19]);
                  node.slots[19] = null;
                  refresh = true;
                  break;
               case 7:
                  checkComplete((ScriptObject)getTwentyTwo(GameUtil.getRoot()).slots[0]);
                  releaseLinks(node);
                  GameUtil.invalidate((ScriptObject)node.slots[12]);
                  refresh = true;
                  break;
               case 8:
                  // The page is 6 plus the root's first counter value, cast to byte; a counter of
                  // 2 shows page 8.
                  GameUtil.showPage((byte)(6 + getIntSlot1(0, getTwentyFour(GameUtil.getRoot()))), node);
                  break;
               case 9:
                  byte page = 1;

                  // Page 2 when the cursor is ready, page 1 otherwise.
                  if (isReady(GameUtil.getCursor(GameUtil.getMap((ScriptObject)node.slots[15]))))
                  {
                     page = 2;
                  }

                  GameUtil.showPage(page, node);
                  break;
               case 10:
                  emitFrameSetup(node);
                  break;
               case 11:
                  // Reopens the dialog through action 1, which itself sets up a refresh, so this
                  // case needs no flag of its own.
                  GameUtil.closeDialog(node);
                  performAction((byte)1, node);
                  break;
               case 12:
                  if (isReady(cursor))
                  {
                     ScriptObject selection = GameUtil.getSelection(getBufferNode(game));
                     ScriptObject detail = GameUtil.getDetail(selection);

                     // The selection moves only when its detail is idle. The tile's X and Y are
                     // passed to applyOpcodeEffect in the code and value positions, then the
                     // cursor is re-anchored on the node found at that tile and its int slots 0
                     // and 1 are synced.
                     if (GameUtil.isIdle(detail))
                     {
                        ScriptObject tile = GameUtil.getTile(cursor);
                        int tileX = GameUtil.getTileX(tile);
                        int tileY = GameUtil.getTileY(tile);
                        GameUtil.detach(selection);
                        applyOpcodeEffect(GameUtil.getHandler(GameUtil.getDetail(selection)), tileX, tileY, selection);
                        detail.mode = 0;
                        GameUtil.refresh(detail);
                        cursor.slots[2] = findNode(tileX, tileY, map);
                        setIntSlot0(0, GameUtil.getTileX((ScriptObject)cursor.slots[2]), cursor);
                        setIntSlot0(1, GameUtil.getTileY((ScriptObject)cursor.slots[2]), cursor);
                     }
                  }
                  else
                  {
                     // No ready cursor: the area's slot 2 is cleared, its state is set to 1, and a
                     // placement is searched within a size-by-size window from the area's origin.
                     ScriptObject area = (ScriptObject)map.slots[5];
                     area.slots[2] = null;
                     area.state = 1;
                     int row = 0;
                     int size = GameUtil.getSize(area);
                     int column;
                     boolean placed;

                     // scan the area row by row until a free position is found
                     do
                     {
                        column = 0;
                        do
                        {
                           ScriptObject grid = (ScriptObject)area.slots[1];
                           placed = canPlaceArea2(getIntSlot0(0, area) + column, getIntSlot0(1, area) + row, size, grid);
                        }
                        while (!placed && ++column < size);
                     }
                     while (!placed && ++row < size);

                     // On success, column and row hold the first fitting offset; with size 3 and a
                     // fit at row 1, column 2, the origin moves by (2, 1). If nothing fits, both
                     // loops exit with column and row equal to size, so the origin moves by (3,
                     // 3).
                     setIntSlot0(0, getIntSlot0(0, area) + column, area);
                     setIntSlot0(1, getIntSlot0(1, area) + row, area);
                     GameUtil.setHighlight(false, node);
                  }

                  break;
               case 13:
                  GameUtil.closeDialog(node);
                  refresh = true;
                  break;
               case 14:
               case 15:
               case 16:
                  // Actions 14, 15 and 16 open a tag-52 panel of kind 2, 0 and 1 respectively,
                  // kept in slot 18 after the open panels are closed.
                  GameUtil.closePanels(node);
                  byte kind;

                  switch (action)
                  {
                     case 14:
                        kind = 2;
                        break;
                     case 15:
                        kind = 0;
                        break;
                     case 16:
                        kind = 1;
                        break;
                     default:
                        kind = 3;
                  }

                  ScriptObject panel = new ScriptObject(node, kind, 52);
                  node.slots[18] = panel;
                  appendNode((ScriptObject)node.slots[18], node);
                  refresh = true;
                  break;
               default:
                  break;
            }

            // A single emitFrameSetup covers all actions that set refresh; action 10 calls it
            // directly instead.
            if (refresh)
            {
               emitFrameSetup(node);
            }

            break;
         default:
            switch (action)
            {
               case 11:
               case 13:
                  // The slot-8 child is removed from the node in slot 11 rather than from this
                  // node, then slot 20 is relinked. Nothing happens when slot 8 is empty.
                  if ((ScriptObject)node.slots[8] != null)
                  {
                     GameUtil.removeChild((ScriptObject)node.slots[8], (ScriptObject)node.slots[11]);
                     GameUtil.dispose((ScriptObject)node.slots[8]);
                     node.slots[8] = null;
                     linkSlot(20, node);
                  }

                  break;
               case 12:
                  // Pairs are rebuilt before tryAction -104 runs, so that action works on the new
                  // pairs.
                  rebuildPairs(node);
                  tryAction(-104, node);
                  break;
            }
      }
   }

   /**
    * panel.slots[3] caches the last shown values at indices 0 to 9, and a label is rewritten only
    * when its value differs. The panel is invalidated only after a change.
    */
   private static void refreshValues(ScriptObject panel)
   {
      boolean changed = false;

      for (int index = 0; index <= 4; ++index)
      {
         // Indices 0 to 4 each use the first format template in view slot 9 and write into label
         // slot 10 at that index.
         int level = getLevelPercent((byte)index, getBufferNode(GameUtil.getWorld(GameUtil.getRoot())));

         if (level != ((int[])panel.slots[3])[index])
         {
            ScriptObject view = (ScriptObject)panel.slots[1];
            GameUtil.setText(GameUtil.format(((ScriptObject[])view.slots[9])[0], level), ((ScriptObject[])view.slots[10])[(byte)index]);
            ((int[])panel.slots[3])[index] = level;
            changed = true;
         }
      }

      if (changed)
      {
         GameUtil.invalidate(panel);
      }

      boolean detailsChanged = false;
      ScriptObject buffer = getBufferNode(GameUtil.getWorld(GameUtil.getRoot()));
      // Index 5 is a total. A change to it forces the average and the three detail values below to
      // refresh.
      int total = getLevelPercent((byte)5, buffer);
      boolean totalChanged = total != ((int[])panel.slots[3])[5];

      if (totalChanged)
      {
         GameUtil.setCount(total, (ScriptObject)panel.slots[1]);
         ((int[])panel.slots[3])[5] = total;
      }

      int sum = getLevelPercent((byte)6, buffer);

      if (totalChanged || sum != ((int[])panel.slots[3])[6])
      {
         ScriptObject summary = (ScriptObject)panel.slots[1];
         int average = 0;

         // Integer division with a zero guard: sum 250 over total 4 shows 62, and a total of 0
         // shows 0.
         if (total != 0)
         {
            average = sum / total;
         }

         int row = getIntSlot6(3, summary);
         GameUtil.setText(GameUtil.format(((ScriptObject[])summary.slots[9])[1], average), ((ScriptObject[])summary.slots[10])[row]);
         ((int[])panel.slots[3])[6] = sum;
         detailsChanged = true;
      }

      for (int index = 7; index <= 9; ++index)
      {
         int level = getLevelPercent((byte)index, buffer);

         // Indices 7 to 9 go to assignOrClear as positions 2 to 4. While the total is 0 they show
         // 0 and are rewritten on every call, yet the cache still stores the real level.
         if (totalChanged || level != ((int[])panel.slots[3])[index] || total == 0)
         {
            if (total > 0)
            {
               assignOrClear((byte)(index - 5), level, (ScriptObject)panel.slots[1]);
            }
            else
            {
               assignOrClear((byte)(index - 5), 0, (ScriptObject)panel.slots[1]);
            }

            ((int[])panel.slots[3])[index] = level;
            detailsChanged = true;
         }
      }

      if (detailsChanged)
      {
         GameUtil.invalidate(panel);
      }

      int mood = getIntSlot0(1, GameUtil.getStats(getBufferNode(GameUtil.getWorld(GameUtil.getRoot()))));

      // keep the value within -100..100
      if (mood < -100)
      {
         mood = -100;
      }
      else if (mood > 100)
      {
         mood = 100;
      }

      // The clamped mood is cached in the panel's int slot 0 rather than in slots[3]; a raw 130 is
      // clamped to 100 and redrawn only if 100 is not already cached.
      if (mood != getIntSlot0(0, panel))
      {
         lookupAt(mood, (ScriptObject)panel.slots[1]);
         setIntSlot0(0, mood, panel);
         GameUtil.invalidate(panel);
      }

      // Mode updates run only while the panel's mode is 0; a mode-6 area switches it to 1.
      if (panel.mode == 0)
      {
         ScriptObject data = getBufferNode(GameUtil.getWorld(GameUtil.getRoot()));
         ScriptObject head = getOne(getCounterNode(data));
         ScriptObject stats = GameUtil.getStats(data);
         ScriptObject display = (ScriptObject)panel.slots[1];

         if (!isNotType4(display))
         {
            ScriptObject area = (ScriptObject)data.slots[5];

            // The area's current node takes priority, then the head's mode unless it is 6. Only
            // when neither applies does a non-zero stats mode choose image 0 for positive stats
            // and 1 otherwise, and cap short 7 at 2.
            if ((ScriptObject)area.slots[2] != null)
            {
               byte areaMode = (byte)((ScriptObject)area.slots[2]).mode;

               if (areaMode == 6)
               {
                  panel.mode = 1;
               }
               else
               {
                  refreshSlot(areaMode, display);
               }
            }
            else if ((byte)head.mode != 6)
            {
               refreshSlot((byte)head.mode, display);
            }
            else if (GameUtil.getStats(data).mode != 0)
            {
               int imageIndex = GameUtil.isPositive(stats) ? 0 : 1;

               GameUtil.setImage(((ScriptObject[])display.slots[13])[imageIndex], (ScriptObject)display.slots[17]);

               if (2 < (byte)getShortSlot0(7, display))
               {
                  GameUtil.setShort(7, (short)2, display);
               }
            }
         }

         // The display type is tested again after the branch above. When the display is not type
         // 4, element 18 is hidden while the mode is set from short 7, the code is copied to the
         // root counters, and the panel is marked not done.
         if (isNotType4(display))
         {
            panel.mode = 1;
            GameUtil.hide((ScriptObject)display.slots[18]);
            setModeByCode((byte)getShortSlot0(7, display), display);
            ScriptObject counters = getTwentyFour(GameUtil.getRoot());
            GameUtil.setValue(0, (int)(byte)getShortSlot0(7, display), counters);
            GameUtil.show((ScriptObject)display.slots[18]);
            GameUtil.setDone(false, panel);
         }
      }
   }

   /**
    * Screen X and Y are stored in int slots 5 and 6 as tileX*16 - tileY*7 and tileX*4 + tileY*14
    * plus offsets; tile (2, 3) gives 11 and 50 before offsets.
    */
   public static void computePosition2(ScriptObject node)
   {
      switch (node.tag)
      {
         case 165:
            ScriptObject owner = (ScriptObject)node.slots[1];
            ScriptObject kindNode = (ScriptObject)owner.slots[4];
            byte direction = getByteField(owner);
            int tileX = GameUtil.getTileX(owner);
            int tileY = GameUtil.getTileY(owner);
            int baseX = getThreeValue(owner);
            short baseY = getShortSlot0(4, owner);

            switch (kindValue(kindNode))
            {
               case 4:
                  // Uses the owner's base values with fixed offsets; base (1, 1) gives X 16-7+8 =
                  // 17 and Y 4+14+7 = 25.
                  setIntSlot0(5, baseX * 16 - baseY * 7 + 8, node);
                  setIntSlot0(6, baseX * 4 + baseY * 14 + 7, node);
                  return;
               case 5:
                  // The offsets are averaged over both variants of the direction, and integer
                  // division truncates toward zero.
                  setIntSlot0(5, tileX * 16 - tileY * 7 + (GameUtil.horizontalOffset(direction, true, node) + GameUtil.horizontalOffset(direction, false, node)) / 2, node);
                  setIntSlot0(6, tileX * 4 + tileY * 14 + (directionOffset(direction, true, node) + directionOffset(direction, false, node)) / 2, node);
                  return;
               case 6:
               case 7:
                  // Kinds 6 and 7 first turn the direction back one step (0 to 3, 1 to 0, 2 to 1,
                  // 3 to 2); values outside 0 to 3 are left unchanged.
                  switch (direction)
                  {
                     case 0:
                        direction = 3;
                        break;
                     case 1:
                        direction = 0;
                        break;
                     case 2:
                        direction = 1;
                        break;
                     case 3:
                        direction = 2;
                  }

                  setIntSlot0(5, tileX * 16 - tileY * 7 + (GameUtil.horizontalOffset(direction, true, node) + GameUtil.horizontalOffset(direction, false, node)) / 2, node);
                  setIntSlot0(6, tileX * 4 + tileY * 14 + (directionOffset(direction, true, node) + directionOffset(direction, false, node)) / 2, node);
                  return;
               default:
                  setIntSlot0(5, tileX * 16 - tileY * 7 + GameUtil.horizontalOffset(direction, true, node), node);
                  setIntSlot0(6, tileX * 4 + tileY * 14 + directionOffset(direction, true, node), node);
                  return;
            }
         case 177:
            ScriptObject source = (ScriptObject)node.slots[4];
            byte facing = getByteField(source);
            short column = GameUtil.getColumn(source);
            short row = getShortValue(source);
            boolean keepFacing;

            if (2 == kindValue(source))
            {
               keepFacing = true;
            }
            else
            {
               keepFacing = false;
            }

            // next is the cell ahead in the facing direction, and both it and the current cell
            // must be free to claim the position.
            short[] next = copyPair(getDirectionOffset(facing, column, row));
            ScriptObject grid = (ScriptObject)node.slots[3];
            boolean retrying = false;

            // After more than 40 failed tries the retry flag is passed to the check on the current
            // cell only.
            if (getIntSlot1(1, node) > 40)
            {
               retrying = true;
            }

            if (isPositionFree(column, row, true, retrying, grid) && isPositionFree(next[0], next[1], false, false, (ScriptObject)node.slots[3]))
            {
               // Success resets the failure counter, stores the column and row in shorts 3 and 4,
               // takes the facing, and sets state and mode to 1.
               GameUtil.setValue(1, 0, node);
               GameUtil.setShort(3, column, node);
               GameUtil.setShort(4, row, node);
               node.level = facing;
               GameUtil.setValue(0, 0, node);
               node.state = 1;
               node.mode = 1;
            }
            else
            {
               // Failure sets state to 0 and adds one to the counter in int slot 1 index 1. Only
               // kind 2 still takes the facing.
               node.state = 0;
               GameUtil.setValue(0, 0, node);

               if (keepFacing)
               {
                  node.level = facing;
               }

               GameUtil.setValue(1, getIntSlot1(1, node) + 1, node);
            }

            break;
         case 221:
            node.mode = 1;
            break;
         case 242:
            // Same projection as the default kind of tag 165, anchored on the slot-1 node's base
            // values with a single direction offset.
            int anchorX = getThreeValue((ScriptObject)node.slots[1]);
            short anchorY = getShortSlot0(4, (ScriptObject)node.slots[1]);
            byte heading = getByteField((ScriptObject)node.slots[1]);
            setIntSlot0(5, anchorX * 16 - anchorY * 7 + GameUtil.horizontalOffset(heading, true, node), node);
            setIntSlot0(6, anchorX * 4 + anchorY * 14 + directionOffset(heading, true, node), node);
            break;
         default:
            ScriptObject item = (ScriptObject)node.slots[4];
            byte kind = kindValue(item);
            byte itemDirection = getByteField(item);

            // Kinds 6 and 7 check the cell and its neighbour one direction back (0 wraps to 3). If
            // either is blocked, the node is set to state 0 and left without a new position.
            if (kind == 6 || kind == 7)
            {
               byte previous;

               if (itemDirection > 0)
               {
                  previous = (byte)(itemDirection - 1);
               }
               else
               {
                  previous = (byte)3;
               }

               short[] ahead = copyPair(getDirectionOffset(previous, getShortSlot0(1, node), getShortSlot0(2, node)));
               ScriptObject cells = (ScriptObject)node.slots[3];

               if (!isPositionFree(getShortSlot0(1, node), getShortSlot0(2, node), false, false, cells) || !isPositionFree(ahead[0], ahead[1], false, false, (ScriptObject)node.slots[3]))
               {
                  node.state = 0;
                  GameUtil.setValue(0, 0, node);
                  break;
               }
            }

            GameUtil.setShort(3, GameUtil.getColumn(item), node);
            GameUtil.setShort(4, getShortValue(item), node);
            node.level = itemDirection;

            // Kinds 5 and 8 start at half the length, so a length of 9 gives 4; every other kind
            // starts at 0.
            if (kind != 5 && kind != 8)
            {
               GameUtil.setValue(0, 0, node);
            }
            else
            {
               GameUtil.setValue(0, GameUtil.getLength(node) / 2, node);
            }

            node.state = 1;
            node.mode = 1;

            // After state and mode are set to 1, kind 3 also translates its move.
            if (kind == 3)
            {
               translateMove(node);
            }
      }
   }
}
