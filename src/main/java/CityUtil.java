/**
 * Static helpers that drive PlaybackTask nodes through Engine calls: layout offsets and scroll
 * indicators, a phase sequence, per-state reset, clear and dispose handling, entity statistics,
 * isometric tile drawing and a table of requirement ids. Many methods branch on node.state and
 * read fixed numbered entries of node.slots, so a given state value implies a slot layout that
 * callers must supply. computeOffset feeds updateScrollIndicators, advanceState steps a node
 * through numbered phases until phase 16, and updateCounts and percentOf turn entity or player
 * data into integer percentages. The public static fields are shared mutable state given starting
 * values in the static initializer.
 */
public final class CityUtil {
  public static PlaybackTask root;
  public static boolean enabled = true;
  public static CityStats audio;
  public static simcitysocieties city;
  public static Object lock;
  public static int[] counts;
  public static int[] heights;
  public static boolean dirty;
  public static PlaybackTask current;
  public static PlaybackTask previous;
  public static simcitysocieties city2;
  public static short[] buffer;
  public static boolean paused;
  public static int tickCount;

  static {
    byte[] markers = { -1, -1, -1, -1, -1 };
    lock = new Object();
    dirty = false;
    counts = new int[8];
    tickCount = 1;
    heights = new int[2];
    paused = true;
    buffer =
      new short[] {
        -1, -1, -1, 177, 78, -1, 62, 178,
        2, 38, -1, 177, -1, 105, -1, -1,
        -1, 77, 105, -1, -1, -1, 115, -1,
        90, -1, 156, 177, -1, -1, 134, 89,
        51, 156, 154, 67, 105, 18, 95, 51,
        -1, -1, 13, 156, -1, 178, 68, 166,
        165, 115, 177, 177, 168, -1, 131, -1,
        115, -1, -1, -1, 78, -1, 31, -1,
        6, -1, -1, -1, 39, 178, -1, 111,
        126, -1, -1, -1, -1, 126, -1, 199,
        -1, 208, 42, 51, 95, -1, -1, 126,
        -1, 50, 50, 42, 166, 39, -1, -1,
        -1, -1, -1, 177, -1, 208, 51, -1,
        193, 156, 72, 149, -1, 95, 126, 130,
        -1, 208, 156, 26, -1, -1, -1, 193,
        -1, -1, 42, -1, -1, -1, 139, 68,
        126, -1, 50, 202, -1, 2, 105, 107,
        -1, 69, 78, 31, -1, -1, -1, -1,
        122, -1, 177, 115, 68, -1, 110, -1,
        -1, 47, 126, -1, 95, 105, 156, -1,
        -1, 121, 156, 177, -1, -1, 199, -1,
        42, 179, 95, 126, 151, 208, 208, 126,
        122, -1, 101, 62, -1, -1, 58, -1,
        -1, -1, -1, 177, 131, -1, -1, -1,
        26, 128, -1, 177, 51, 42, -1, -1,
        82, 101, 67, -1, -1, 199, -1, -1,
        42, 131, 199, 187
      };
  }

  // Computes how far a node lies outside the visible area of the given ancestor.
  public static void computeOffset(short[] offset, PlaybackTask node, boolean toEnd, PlaybackTask ancestor) {
    // offsetX and offsetY stay zero when the node already fits inside the ancestor's box on that
    // axis.
    int offsetX = 0;
    int offsetY = 0;
    int sumX = 0;
    int sumY = 0;
    PlaybackTask parent;
    // Each parent between the node and the ancestor adds its position minus its index-3/index-4
    // values. If the node's direct parent is the ancestor, nothing is added.
    for (parent = getParent(node); parent != null && parent != ancestor; parent = getParent(parent)) {
      sumX += getPosX(parent) - Engine.getInt(3, parent);
      sumY += getPosY(parent) - Engine.getInt(4, parent);
    }
    // Reaching null means the ancestor is not above the node, for example when ancestor is null,
    // so both offsets are reported as zero.
    if (parent == null) {
      offset[0] = 0;
      offset[1] = 0;
      return;
    }
    int left = sumX + getPosX(node) - Engine.getInt(3, ancestor);
    int top = sumY + getPosY(node) - Engine.getInt(4, ancestor);
    // right and bottom are how far the node's far edge passes the ancestor's width (index 0) and
    // height (value); a negative result means there is room left.
    int right = left + Engine.getWidth(node) - Engine.getInt(0, ancestor);
    int bottom = top + Engine.getHeight(node) - ancestor.value;
    boolean wider = Engine.getWidth(node) > Engine.getInt(0, ancestor);
    boolean taller = Engine.getHeight(node) > ancestor.value;
    // A node larger than the box can never fit, so toEnd picks which edge to align. Otherwise at
    // most one of left<0 and right>0 can hold: with left=-5 and width smaller than the box by 15,
    // right=-20 and offsetX=-5; with left=10 and right=3, offsetX=3.
    if (wider) {
      offsetX = toEnd ? right : left;
    } else {
      if (left < 0) {
        offsetX = left;
      }
      if (right > 0) {
        offsetX = right;
      }
    }
    if (taller) {
      offsetY = toEnd ? bottom : top;
    } else {
      if (top < 0) {
        offsetY = top;
      }
      if (bottom > 0) {
        offsetY = bottom;
      }
    }
    // The cast to short drops bits beyond 16, so offsets outside the short range wrap.
    offset[0] = (short) offsetX;
    offset[1] = (short) offsetY;
  }

  /**
   * Reads the phase from the low byte of node.value and requests the next phase through
   * Engine.setPhase. Phases 3 to 6 and 7 to 10 step up by one per call, the last of each run
   * performs the node's action and then requests 16. Values above 13 or negative request nothing
   * and only reach applyPhase.
   */
  private static boolean advanceState(PlaybackTask node) {
    switch ((byte) node.value) {
      case 0:
        // Phase 0 performs the action at once only for flag 2 or 4; other flags move on to phase
        // 1.
        if ((byte) node.flag != 2 && (byte) node.flag != 4) {
          Engine.setPhase((byte) 1, node);
          break;
        }
        Engine.performAction(getAction(node));
        Engine.setPhase((byte) 16, node);
        break;
      case 1:
        // Phase 1 goes to phase 2 only while the HUD's slot 1 holds a node; otherwise it requests
        // 16.
        if ((PlaybackTask) Engine.getHud(Engine.getSession(Engine.getGame())).slots[1] != null) {
          Engine.setPhase((byte) 2, node);
          break;
        }
        Engine.setPhase((byte) 16, node);
        break;
      case 2:
        if ((byte) node.flag != 0 && (byte) node.flag != 1) {
          Engine.setPhase((byte) 16, node);
          break;
        }
        Engine.setPhase((byte) 16, node);
        break;
      case 3:
        Engine.setPhase((byte) 4, node);
        break;
      case 4:
        Engine.setPhase((byte) 5, node);
        break;
      case 5:
        Engine.setPhase((byte) 6, node);
        break;
      case 6:
        Engine.performAction(getAction(node));
        Engine.setPhase((byte) 16, node);
        break;
      case 7:
        Engine.setPhase((byte) 8, node);
        break;
      case 8:
        Engine.setPhase((byte) 9, node);
        break;
      case 9:
        Engine.setPhase((byte) 10, node);
        break;
      case 10:
        Engine.performAction(getAction(node));
        Engine.setPhase((byte) 16, node);
        break;
      case 11:
        Engine.setPhase((byte) 16, node);
        break;
      case 12:
        Engine.setPhase((byte) 16, node);
        break;
      case 13:
        Engine.setPhase((byte) 16, node);
        // Phase 13 also sends the session's player back to phase 0 while this node requests 16.
        Engine.setPhase((byte) 0, getPlayer(Engine.getSession(Engine.getGame())));
        break;
      default:
        break;
    }
    // applyPhase runs on every call, so the return value reflects node.value as it stands
    // afterwards: true means more steps remain.
    applyPhase(node);
    // Phase 16 marks the end of the sequence.
    if ((byte) node.value != 16) {
      return true;
    }
    return false;
  }

  /**
   * In state 136 the node only forwards to its inner node in slots[2]; every other state stores
   * the target directly.
   */
  public static void setTarget(PlaybackTask target, PlaybackTask node) {
    if (node.state != 136) {
      node.slots[4] = target;
      Engine.refresh(node);
      if (Engine.getInt(1, node) == 0) {
        Engine.setEnabled(true, node);
      }
      short scroll;
      // The short value at index 3 becomes index 4 minus one, clamped at zero: 5 gives 4, while 0
      // gives 0.
      if (Engine.getInt(4, node) > 0) {
        scroll = (short) (Engine.getInt(4, node) - 1);
      } else {
        scroll = 0;
      }
      setShortValue(3, scroll, node);
      // Marks the game dirty so the change is picked up after this call.
      Engine.setDirty(true, Engine.getGame());
      return;
    }
    // Forwarding happens only when the inner node's target differs, and it also closes the node in
    // slots[1]; an unchanged target leaves both alone.
    if (!Engine.isSame((PlaybackTask) ((PlaybackTask) node.slots[2]).slots[4], target)) {
      PlaybackTask inner = (PlaybackTask) node.slots[2];
      setTarget(new PlaybackTask(target, 0), inner);
      closeNode((PlaybackTask) node.slots[1]);
    }
  }

  /**
   * Scans the first getIntValue(7) entities of the CityEntity array in slots[1], which must be at
   * least that long, and fills the five leading entries of the int array in slots[3].
   */
  public static void updateCounts(boolean raw, PlaybackTask node) {
    int total = getIntValue(7, node);
    int sum = 0;
    int owned = 0;
    int flagged = 0;
    int linked = 0;
    for (int idx = 0; idx < total; idx++) {
      CityEntity entity = ((CityEntity[]) node.slots[1])[idx];
      sum += entity.amount;
      if (entity.owner != null) {
        owned++;
      }
      if (Engine.hasFlag(28, entity.kind)) {
        flagged++;
      }
      if (entity.link != null) {
        linked++;
      }
    }
    int[] stats = (int[]) node.slots[3];
    stats[0] = total;
    stats[1] = sum;
    stats[2] = owned;
    // stats[3] counts entities whose kind lacks flag 28.
    stats[3] = total - flagged;
    stats[4] = linked;
    int ownedPercent = 0;
    int unflaggedPercent = 0;
    // Integer division truncates: with total 8, owned 2 and 5 unflagged entities, the percents are
    // 25 and 62. An empty list leaves both at 0 and avoids dividing by zero.
    if (total > 0) {
      ownedPercent = owned * 100 / total;
      unflaggedPercent = stats[3] * 100 / total;
    }
    // Unless raw is set, each percent is passed through Engine.smooth with the previously stored
    // value at index 6 or 5, so repeated calls approach the new figure instead of jumping.
    if (!raw) {
      ownedPercent = Engine.smooth(getIntValue(6, node), ownedPercent, node);
      unflaggedPercent = Engine.smooth(getIntValue(5, node), unflaggedPercent, node);
    }
    setIntValue(6, ownedPercent, node);
    setIntValue(5, unflaggedPercent, node);
  }

  /**
   * Only state 119 builds a label; any other state returns null. The label copies entry index of
   * the list in slots[4] and gets one child of kind 37 whose text is another list entry.
   */
  private static PlaybackTask createLabel(int index, PlaybackTask node) {
    if (node.state != 119) {
      return null;
    }
    PlaybackTask label = new PlaybackTask(0);
    copyNode((PlaybackTask) getItem(index, (PlaybackTask) node.slots[4]), label);
    int child = Engine.createChild((byte) 37, 0, label);
    PlaybackTask text;
    if (isLocalized(Engine.getSession(Engine.getGame()))) {
      // Localized sessions take entry 23 plus three per language, so language 2 reads entry 29;
      // otherwise entry 47 is used.
      text = (PlaybackTask) getItem(23 + Engine.getLanguage(Engine.getSession(Engine.getGame())) * 3, (PlaybackTask) node.slots[4]);
    } else {
      text = (PlaybackTask) getItem(47, (PlaybackTask) node.slots[4]);
    }
    assignLabel(child, text, 1, label);
    return label;
  }

  // Shows the scroll indicators only when the content does not fit the viewport.
  public static void updateScrollIndicators(PlaybackTask node) {
    if ((PlaybackTask) node.slots[7] != null) {
      boolean scrollable = false;
      // When option 1 is not positive the indicators are hidden without measuring anything.
      if (Engine.getOption(1, node) > 0) {
        short[] offset = new short[2];
        PlaybackTask viewport = (PlaybackTask) node.slots[9];
        // The first visible item is measured against its leading edges and the last against its
        // trailing edges, both relative to the viewport in slots[9]; any nonzero offset means some
        // content overflows.
        computeOffset(offset, Engine.getFirstVisible(node), false, viewport);
        boolean firstFitsX = offset[0] == 0;
        boolean firstFitsY = offset[1] == 0;
        PlaybackTask viewport2 = (PlaybackTask) node.slots[9];
        computeOffset(offset, Engine.getLastVisible(node), true, viewport2);
        boolean lastFitsX = offset[0] == 0;
        boolean lastFitsY = offset[1] == 0;
        scrollable = !(firstFitsX && firstFitsY && lastFitsX && lastFitsY);
      }
      // Both indicators in slots[7] and slots[8] always share the same visibility.
      Engine.setVisible(scrollable, (PlaybackTask) node.slots[7]);
      Engine.setVisible(scrollable, (PlaybackTask) node.slots[8]);
    }
  }

  public static void reset(PlaybackTask node) {
    short state = node.state;
    // State 176 reapplies style and offset and sets a 1000 timer, state 198 tears down its popup
    // and flags, and every other state restarts the child in slots[0].
    if (state != 176) {
      if (state != 198) {
        // Each acquireLock is paired with a releaseLock; the inner pair wraps only the child's
        // reset and start, so the counter, selection and active flag are updated under the outer
        // pair.
        acquireLock();
        node.counter = 0;
        PlaybackTask child = (PlaybackTask) node.slots[0];
        acquireLock();
        Engine.resetNode(child);
        Engine.startNode(child);
        releaseLock();
        Engine.setSelection(node.selection, node);
        setActive(node.flag != 0, node);
        releaseLock();
        return;
      }
      if ((PlaybackTask) node.slots[1] != null) {
        Engine.destroy((PlaybackTask) node.slots[1]);
        node.slots[1] = null;
      }
      // The boolean array in slots[0] must hold at least eight entries; all eight are cleared.
      for (int idx = 0; idx < 8; idx++) {
        ((boolean[]) node.slots[0])[idx] = false;
      }
      node.flag = 0;
      Engine.invalidate(node);
      return;
    }
    Engine.applyStyle(Engine.getInt(7, node), node);
    applyOffset(Engine.getInt(8, node), node);
    Engine.setTimer(1000, node);
  }

  public static void updateHintVisibility(PlaybackTask node) {
    PlaybackTask player = getPlayer(Engine.getSession(Engine.getGame()));
    // The hint may appear only if the player's slots[4] node has a non-null slots[2] and the
    // player is unlocked and available.
    boolean canShow = (PlaybackTask) ((PlaybackTask) player.slots[4]).slots[2] != null
        && !Engine.isLocked(player)
        && Engine.isAvailable(player);
    // A shown node returns here if the hint is hidden or may appear, turning it on only in the
    // second case; a shown node whose visible hint may no longer appear falls through and is
    // hidden, as is the hint of any node not shown.
    if (Engine.isShown(node) && (!Engine.isVisible((PlaybackTask) node.slots[14]) || canShow)) {
      if (!Engine.isVisible((PlaybackTask) node.slots[14]) && canShow) {
        Engine.setVisible(true, (PlaybackTask) node.slots[14]);
      }
      return;
    }
    if ((PlaybackTask) node.slots[14] != null) {
      Engine.setVisible(false, (PlaybackTask) node.slots[14]);
    }
  }

  public static void dispose(PlaybackTask node) {
    short state = node.state;
    // These six states need no teardown, so they fall through and return without doing anything.
    if (state != 50 && state != 89 && state != 130 && state != 111 && state != 71 && state != 134) {
      if (state != 24) {
        if (state != 90) {
          if (state != 30) {
            closeNode(getPopup(Engine.getGame()));
            return;
          }
          // State 30 only notifies its owner with event -97.
          Engine.sendEvent(-97, Engine.getOwner(node));
          return;
        }
        if ((PlaybackTask) node.slots[7] != null) {
          closeNode((PlaybackTask) node.slots[7]);
        }
        return;
      }
      // State 24 closes both child nodes, clears the highlight on slots[20] and detaches slots[13]
      // before closing slots[7]; slots[7] is optional and checked for null.
      closeNode((PlaybackTask) node.slots[12]);
      closeNode((PlaybackTask) node.slots[11]);
      setHighlight(false, (PlaybackTask) node.slots[20]);
      Engine.detach((PlaybackTask) node.slots[13]);
      if ((PlaybackTask) node.slots[7] != null) {
        closeNode((PlaybackTask) node.slots[7]);
      }
    }
  }

  // Draws one isometric map tile at the given column and row.
  private static void drawTile(PlaybackTask target, int col, int row, int scrollX, int scrollY, PlaybackTask map) {
    // Each column step moves 8 right and 2 down, each row step 4 left and 8 down: col 3, row 2
    // with no scroll lands at x=16, y=22.
    int x = col * 8 - row * 4 - scrollX;
    int y = col * 2 + row * 8 - scrollY;
    byte tile = Engine.getTile(col, row, (PlaybackTask) map.slots[6]);
    int category;
    switch (getTileCategory(tile)) {
      case 0:
        category = 0;
        break;
      case 1:
        category = 1;
        break;
      case 2:
        category = 2;
        break;
      case 3:
        category = 3;
        break;
      default:
        category = 5;
        break;
    }
    int frame;
    // The frame is the tile id minus the first id of its category, so a tile of 45 in category 3
    // gives frame 2. Empty tiles in category 2 use 28, which maps to frame 0.
    if (category == 0) {
      frame = tile;
    } else if (2 == category) {
      byte base;
      if (Engine.isEmptyTile(tile)) {
        base = 28;
      } else {
        base = tile;
      }
      frame = base - 28;
    } else if (3 == category) {
      frame = tile - 43;
    } else if (1 == category) {
      frame = tile - 30;
    } else {
      // Unknown categories give -1 and draw nothing; the category also selects the TileSet in
      // slots[4].
      frame = -1;
    }
    if (-1 != frame) {
      Engine.drawImage(frame, target, (short) x, (short) y, (short) 0, (short) 0, false, false, (TileSet) ((ImageSource[]) map.slots[4])[category]);
    }
  }

  private static void refreshToggles(PlaybackTask node) {
    // Settings come from the game's slots[22], and list entries 2 and 3 of slots[4] are the music
    // and sound toggles.
    PlaybackTask settings = (PlaybackTask) Engine.getGame().slots[22];
    PlaybackTask view = getView(Engine.getGame());
    PlaybackTask musicToggle = (PlaybackTask) getItem(2, (PlaybackTask) node.slots[4]);
    setToggle(musicToggle, Engine.isMusicEnabled(settings) ? 1 : 0, -82, false);
    Engine.refreshView(view);
    PlaybackTask soundToggle = (PlaybackTask) getItem(3, (PlaybackTask) node.slots[4]);
    setToggle(soundToggle, isSoundEnabled(settings) ? 1 : 0, -92, false);
    // Settings are applied after both toggles are set, and layout runs last, once the slider is
    // updated.
    Engine.applySettings(newNode());
    short mode = Engine.getShort(0, node);
    updateSlider((PlaybackTask) node.slots[7], 7, 14, mode != 0);
    layout(node);
  }

  /**
   * Kinds 0 to 4 compare a player stat with a target, both shifted by 100: stat 50 against target
   * 100 gives 150*100/200 = 75. Kinds 5 to 9 compare a resource with its target directly, and any
   * other kind returns 0.
   */
  private static int percentOf(byte kind, PlaybackTask node) {
    if (kind >= 0 && kind <= 4) {
      return (getStat(kind, getStats(getPlayer(Engine.getSession(Engine.getGame())))) + 100) * 100 / (getTarget(15 + kind, node) + 100);
    }
    if (5 <= kind && kind <= 9) {
      byte resource = (byte) (kind - 5);
      PlaybackTask resources = getResources(getPlayer(Engine.getSession(Engine.getGame())));
      int amount = Engine.getResource(resource, resources);
      int value = amount;
      // Resource 1 is divided by the resources' divisor and converted before comparing; amount 30
      // against a target of 60 would give 50.
      if (1 == resource) {
        value = convert(amount / Engine.getDivisor(resources));
      }
      // A target of zero here throws ArithmeticException, since nothing guards the division.
      return value * 100 / getTarget(20 + resource, node);
    }
    return 0;
  }

  public static void updateButtons(PlaybackTask node) {
    if (node.state != 11) {
      // Buttons 0 to 2 show while index 5 is zero and buttons 4 to 6 while it is nonzero; button 3
      // is left as it is.
      for (int idx = 0; idx <= 2; idx++) {
        PlaybackTask button = ((PlaybackTask[]) node.slots[12])[idx];
        Engine.setVisible(Engine.getInt(5, node) == 0, button);
      }
      for (int idx = 4; idx <= 6; idx++) {
        PlaybackTask button = ((PlaybackTask[]) node.slots[12])[idx];
        Engine.setVisible(Engine.getInt(5, node) != 0, button);
      }
      // Button 6 is set again so it additionally needs index 6 to be nonzero.
      PlaybackTask button = ((PlaybackTask[]) node.slots[12])[6];
      Engine.setVisible(Engine.getInt(5, node) != 0 && Engine.getInt(6, node) != 0, button);
      return;
    }
    // In state 11 a set flag swaps the node in slots[1] for the one in slots[2] and clears the
    // flag, so a second call does nothing.
    if (node.flag != 0) {
      closeNode((PlaybackTask) node.slots[1]);
      node.flag = 0;
      open((PlaybackTask) node.slots[2]);
    }
  }

  public static void clear(PlaybackTask node) {
    short state = node.state;
    if (state != 191) {
      if (state != 11) {
        if (state != 32) {
          // Every state other than 191 and 11 destroys slots[2] only when present and nulls it so
          // a later call does not destroy it twice.
          if ((PlaybackTask) node.slots[2] != null) {
            Engine.destroy((PlaybackTask) node.slots[2]);
            node.slots[2] = null;
          }
          setIntValue(1, 0, node);
          return;
        }
        if ((PlaybackTask) node.slots[2] != null) {
          Engine.destroy((PlaybackTask) node.slots[2]);
          node.slots[2] = null;
        }
        setIntValue(1, 0, node);
        return;
      }
      // State 11 destroys slots[1] without a null check and marks index 0 with -101.
      Engine.destroy((PlaybackTask) node.slots[1]);
      setIntValue(0, -101, node);
      return;
    }
    // State 191 recurses into the first getIntValue(0) children in slots[1]; each child is cleared
    // by its own state.
    for (int idx = 0; idx < getIntValue(0, node); idx++) {
      clear(((PlaybackTask[]) node.slots[1])[idx]);
    }
  }

  // Fills the ids that the given kind requires and returns how many were written.
  public static int getRequirements(int kind, int[] required, int unused, PlaybackTask node) {
    // Writes required ids into the leading entries of required and returns how many it wrote;
    // later entries are untouched. Kind 37 writes 54 and 55 and returns 2, and kind 43 writes
    // nothing and returns 0.
    int count = 0;
    switch (kind) {
      case 26:
        count = 1;
        required[0] = 44;
        break;
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 38:
      case 40:
      case 51:
      case 52:
      case 53:
        required[0] = 54;
        required[1] = 56;
        count = 3;
        required[2] = 44;
        break;
      case 36:
        required[0] = 54;
        required[1] = 74;
        count = 3;
        required[2] = 45;
        break;
      case 37:
        required[0] = 54;
        count = 2;
        required[1] = 55;
        break;
      case 39:
        required[0] = 54;
        required[1] = 45;
        count = 3;
        required[2] = 7;
      case 49:
        {
          required[count++] = 54;
          required[count++] = 74;
          required[count++] = 45;
          break;
        }
      case 41:
      case 42:
        required[0] = 54;
        count = 2;
        required[1] = 74;
        break;
      case 43:
        break;
      case 44:
      case 45:
        count = 1;
        required[0] = 43;
        break;
      case 46:
        required[0] = 45;
        count = 2;
        required[1] = 49;
        break;
      case 47:
        required[0] = 49;
        count = 2;
        required[1] = 74;
        break;
      case 48:
        required[0] = 49;
        count = 2;
        required[1] = 74;
        break;
      case 50:
        required[0] = 54;
        required[1] = 74;
        count = 3;
        required[2] = 45;
        break;
      case 54:
        count = 1;
        required[0] = 27;
        break;
      case 56:
        count = 1;
        required[0] = 55;
        break;
      case 74:
        count = 1;
        required[0] = 55;
        break;
      default:
        {
          int found = 0;
          // Kinds without a case return 0, except 66 to 73, which each need id 57.
          if (66 <= kind && kind <= 73) {
            found = 1;
            required[0] = 57;
          }
          return found;
        }
    }
    return count;
  }

  /**
   * Zeroes the int values at indices 1 to 8 and 10 and the flag, while index 9 starts at 65536
   * instead.
   */
  public static void resetValues(PlaybackTask node) {
    setIntValue(3, 0, node);
    setIntValue(4, 0, node);
    setIntValue(7, 0, node);
    setIntValue(8, 0, node);
    setIntValue(10, 0, node);
    setIntValue(9, 65536, node);
    setIntValue(5, 0, node);
    setIntValue(6, 0, node);
    setIntValue(1, 0, node);
    setIntValue(2, 0, node);
    node.flag = 0;
  }
}
