/*
 * Static helpers that build UI panels and menu units as Node objects, keep their positions in step
 * with the game map, and fill per-row table widgets, reading and writing Node fields through
 * GameState's indexed int, slot and bounds accessors. buildUnit maps a numeric index to a freshly
 * configured node and hands any index it does not build to createSpecial. applyCommand routes a
 * command index and direction flag between a source node and a target, and for index 13 either
 * copies bounds or recentres the target over its map tiles through positionPanel. stepTurn and
 * addUnit work from the node behind GameState.currentNode(), the first advancing a per-node move
 * cycle and the second writing one row of a creature table. Screen positions and speeds are 16.16
 * fixed point.
 */
import javax.microedition.midlet.MIDlet;

/**
 * Every method shown is static and works only on the Nodes passed in and on state reached through
 * GameState.
 */
public final class AudioPlayback {

    /**
     * Centres a panel over a size-by-size tile footprint whose far corner is tile (col, row). With
     * flag set the position (ints 3 and 4) jumps straight to the target; otherwise, when the
     * target is far enough away, a velocity (ints 1 and 2) and destination (ints 7 and 8) are
     * stored and operation 1 is triggered.
     */
    private static void positionPanel(int col, int row, int size, boolean flag, Node node) {
        // The four corners of the footprint are sampled from different tile corners; for size 1
        // these are (col, row+1), (col, row), (col+1, row) and (col+1, row+1).
        int left = GameState.tileScreenX(col - (size - 1), row + 1);

        int top = GameState.tileScreenY(col - (size - 1), row - size + 1);
        int right = GameState.tileScreenX(col + 1, row - size + 1);
        int bottom = GameState.tileScreenY(col + 1, row + 1);

        // Despite its name this is the vertical extent, bottom minus top, used only to find
        // centerY.
        int width = bottom - top;
        int centerX = left + (right - left) / 2;
        // Shift binds looser than subtraction, so the whole difference is moved into 16.16. The
        // subtracted half-width is a fixed 120 for kind 53; for other kinds int 11 is a 16.16
        // fraction of 240, so 32768 gives (32768*240)>>16 = 120.
        int targetX = centerX - ((node.kind != 53 ? (GameState.getInt(11, node) * 240) >> 16 : 120)) << 16;
        
        int centerY = top + width / 2;
        // Same scheme with 195 and a fixed 97, lifted a further 25 pixels; with centerY 150 and
        // kind 53 this gives (150-97-25)<<16 = 28<<16.
        int targetY = centerY - ((node.kind != 53 ? (GameState.getInt(12, node) * 195) >> 16 : 97)) - 25 << 16;
        
        // kind 154 only moves when the area lies outside the visible margins
        boolean needsCheck = (node.kind != 154)
                || !(right - GameState.defaultSize(node) < 236 && left - GameState.defaultSize(node) > 4
                && bottom - getEndIndexOffset(node) < getEndIndex((Node) node.slots[1]) - 4 && top - getEndIndexOffset(node) > GameState.heightOf((Node) node.slots[1]) + 4);
        // Snapping ignores needsCheck and the distance threshold and triggers no operation.
        if (flag) {
            GameState.setInt(3, targetX, node);
            GameState.setInt(4, targetY, node);
        } else if (needsCheck) {
            // Both distances are made absolute, so the velocity components below are never
            // negative and carry only magnitude.
            int absX = targetX - GameState.getInt(3, node);
            if (absX < 0) {
                absX *= -1;
            }

            int absY = targetY - GameState.getInt(4, node);
            if (absY < 0) {
                absY *= -1;
            }

            int totalDist = absX + absY;


            // Int 9 is the dead zone on the summed distance; at or under it nothing is written and
            // the panel keeps its current motion state.
            if (totalDist > GameState.getInt(9, node)) {
                // Int 10 is split between the axes in proportion to their share of the summed
                // distance, with long math to avoid overflow; speed 4<<16, absX 3<<16, absY 1<<16
                // gives vx 3<<16 and vy 1<<16.
                int vx = (int) (((long) (int) (((long) GameState.getInt(10, node) * absX) >> 16)
                        << 16) / totalDist);

                int vy = (int) (((long) (int) (((long) GameState.getInt(10, node) * absY) >> 16) 
                        << 16) / totalDist); 
                


            // Velocity and destination are stored before operation 1 is triggered.
            GameState.setInt(1, vx, node);
            GameState.setInt(2, vy, node);
            GameState.setInt(7, targetX, node);
            GameState.setInt(8, targetY, node);
            GameState.triggerOp((byte) 1, node);
            }
        }
    }

    /**
     * Applies command index to node1 on behalf of node, with flag choosing the direction: true
     * pushes values from node into node1, false pulls them back or repositions. What happens
     * depends on node1.kind, and any case not handled locally goes to GameState.dispatchCommand.
     */
    private static void applyCommand(int index, boolean flag, Node node, Node node1) {
        switch (node1.kind) {
                // Kinds 43, 97 and 106, like 27, 148 and 177 below, ignore every command.
                case 43:
                case 97:
                case 106:
                    break;
                
                case 19:
                    // Index 8 keeps a three-channel colour in node1.slots[3] in step with the int
                    // array in node.slots[2], whose entries 0..2 are base values and 4..6 offsets.
                    if (index == 8) {
                        int[] values;
                        if (!flag) {
                            // Pulling copies node1's stored colour into the offset entries 4..6.
                            short[] stored = (short[]) node1.slots[3];
                            values = (int[]) node.slots[2];
                            values[4] = stored[0];
                            values[5] = stored[1];
                            values[6] = stored[2];
                        } else {
                            values = (int[]) node.slots[2];
                            short[] color = new short[3];
                            // When node's state byte is non-zero the offsets are added; the byte
                            // cast then & 255 wraps into 0..255, so 200 plus 100 gives 44.
                            if ((byte) node.state != 0) {
                                color[0] = (short) ((byte) (values[0] + values[4]) & 255);
                                color[1] = (short) ((byte) (values[1] + values[5]) & 255);
                                color[2] = (short) ((byte) (values[2] + values[6]) & 255);
                            } else {
                                color[0] = (short) ((byte) values[0] & 255);
                                color[1] = (short) ((byte) values[1] & 255);
                                color[2] = (short) ((byte) values[2] & 255);
                            }
                            // The stored colour is overwritten, and flag 6 set on the current
                            // node, only when at least one channel differs.
                            boolean unchanged = ((short[]) node1.slots[3])[0] == color[0] 
                                    && 
                                        ((short[]) node1.slots[3])[1] == color[1] && 
                                        ((short[]) node1.slots[3])[2] == color[2];
                            if (!unchanged) {
                                GameState.copyShorts(color, (short[]) node1.slots[3]);
                                setFlag6(true, GameState.currentNode());
                            }
                        }
                    } else {
                        GameState.dispatchCommand(index, flag, node, node1);
                    }
                    break;
                case 1:
                    // Index 7 for kind 1 works like the colour case with a single channel: entry 0
                    // plus offset entry 4 when the state byte is non-zero.
                    if (index == 7) {
                        if (flag) {
                            int[] targets = (int[]) node1.slots[6];
                            for (int i = 0; i < 1; i++) {
                                targets[i] = ((int[]) node.slots[2])[i];
                                if ((byte) node.state != 0) {
                                    targets[i] += ((int[]) node.slots[2])[4 + i];
                                }
                            }
                            updateFrame(targets[0], node1);
                        } else {
                            int[] saved = new int[1];
                            // Pulling stores getIntAt4(0, node1) into offset entry 4; the
                            // one-element array and loop mirror the push branch.
                            saved[0] = getIntAt4(0, node1);
                            for (int i = 0; i < 1; i++) {
                                ((int[]) node.slots[2])[4 + i] = saved[i];
                            }
                        }
                    } else {
                        GameState.dispatchCommand(index, flag, node, node1);
                    }
                    break;

                case 27:
                case 148:
                case 177:
                    break;
                // These kinds hand every command straight to GameState.dispatchCommand.
                case 94:
                case 115:
                case 195:
                case 82:
                case 151:
                case 142:
                case 206:
                case 170:
                case 120:
                case 119:
                case 190:
                    GameState.dispatchCommand(index, flag, node, node1);
                    break;
                default:
                    // For all other kinds only index 13 is handled here; it returns early and
                    // every other index reaches the dispatch call at the end.
                    if (flag) {
                        switch (index) {
                            case 13:
                                short[] ss = GameState.getBounds(node);
                                short x0 = ss[0];
                                short y0 = ss[1];
                                short a_width = ss[2];
                                short a_height = ss[3];
                                
                                // node1's coordinates are captured before setBoundsOf runs, so
                                // adjustOffset receives the shift between the new origin and
                                // node1's position as it stood before the copy.
                                short delta_x = node1.x;
                                short delta_y = node1.y;
                                GameState.setBoundsOf(x0, y0, a_width, a_height, node1);
                                adjustOffset((short) (x0  - delta_x), (short) (y0 - delta_y), node1);
                                return;
                        }
                    } else {
                        switch (index) {
                            case 13:
                                // Pulling with index 13 recentres node over node1's tile, with
                                // node1's stat 0 as footprint size and a non-zero level meaning
                                // snap rather than move.
                                positionPanel(node1.x, node1.y, GameState.getStat(0, node1), node1.level != 0, node);
                                return;
                        }
                    }
                    GameState.dispatchCommand(index, flag, node, node1);
        }
    }

    /**
     * Fills the first entry of the list in slot 1 either with a single 200x13 label (when slot 5
     * holds a label source) or with one 164x17 row per item. It does nothing unless the list
     * exists, int 0 is positive and that first entry has kind 115.
     */
    public static void updateSquad(Node node) {
        if ((Node) node.slots[1] != null && GameState.getInt(0, node) > 0) {
            if ((Node) node.slots[5] != null) {
                Node listNode = (Node) node.slots[1];
                Node labelSource = (Node) node.slots[5];
                Block2 block = (Block2) node.slots[2];
                // The list's children come from the Node array in its slot 0; only a kind 115
                // first child is filled, any other kind leaves everything untouched.
                Node firstChild = ((Node[]) listNode.slots[0])[0];
                if(firstChild.kind !=115){
                    return;
                }
                // A kind 38 frame placed at 5,8 and sized 200x13 holds the label built from the
                // block in slot 2 and the label source.
                Node frame = new Node(getLink(firstChild), 38);
                GameState.setBoundsOf((short)5,(short) 8,(short) 200,(short) 13, frame); 
                setShortAt0(1, (short) 1, frame);
                GameState.touch(firstChild);
                Node label = new Node(frame, block, labelSource, (short) 0, (short) 0,(short) 200,(short) 13, (byte) 1);
               
                // The label is stored in slot 5 of the child before layoutChild is called on it.
                firstChild.slots[5] = label;
                layoutChild((Node) firstChild.slots[5], firstChild);
            } else {
                Node listNode = (Node) node.slots[1];
                Node[] nodes = (Node[]) node.slots[6];
                int count = GameState.getInt(0, node);
                Block2 block2 = (Block2) node.slots[2];
                Node imagesHolderNode = (Node) node.slots[4];
                int level = GameState.getInt(1, node);
                Node firstChild = ((Node[]) listNode.slots[0])[0];
                if(firstChild.kind !=115){
                    return;
                }
                GameState.touch(firstChild);
                // The images holder from slot 4 is attached to the child and its count 0 set to
                // the item count before the child array is resized.
                firstChild.slots[4] = imagesHolderNode;
                Node holder = (Node) firstChild.slots[4];
                setIntAt5(0, count, holder);
                // The new array length comes from count 0, and only as many old entries as the
                // smaller of counts 0 and 1 are copied; with counts 5 and 3 the array has 5 cells,
                // the last 2 left null.
                Node[] a_nodeContainer = new Node[GameState.countOf(0, holder)];
                int n = GameState.countOf(0, holder) < GameState.countOf(1, holder)
                    ? GameState.countOf(0, holder) : GameState.countOf(1, holder);
                for (int i1 = 0; i1 < n; i1++)
                    a_nodeContainer[i1] = ((Node[]) holder.slots[6])[i1];
                
                holder.slots[6] = a_nodeContainer;
                
                setIntAt5(1, count, (Node) firstChild.slots[4]);
                
                // Each row is a kind 59 node with its special flag on, a 164x17 frame and a label
                // over the matching item; node.slots[6] must therefore hold at least count items.
                for (int i = 0; i < count; i++) {
                    Node row = new Node(59);
                    GameState.setSpecialFlag(true, row);
                    setPosition((short) 164, (short) 17, row);
                    setType8((byte) level, row);
                    setShortAt0(2, (short) 3, row);
                    Node rowFrame = new Node(row, 38);
                    GameState.setBoundsOf((short) 0, (short) 0, (short) 164,(short) 17, rowFrame);
                    setShortAt0(1, (short) 1, rowFrame);
                    new Node(rowFrame, block2, new Node(nodes[i], 74), (short) 0, (short) 0, (short) 164,(short) 17, (byte) 1);
                    // Rows are attached by index before a single layoutRows pass positions them.
                    GameState.attachChild(i, row, (Node) firstChild.slots[4]);
                }
                layoutRows((Node) firstChild.slots[4]);
            }
        }
    }

    /**
     * Returns the unit node for index. When node is kind 132, all of this is skipped and
     * createSpecial decides, so that only then do createSpecial's own -17, -16 and -9 versions
     * apply.
     */
    public static Node buildUnit(int index, Node node) {
        if (node.kind != 132) {
            Node unit = null;
            switch (index) {
                case -102:
                case -18:
                case 13:
                case 14:
                    switch (index) {
                        // Index -102 only tries to hand off to the browser and leaves unit null;
                        // createSpecial has no -102 case, so the call returns null.
                        case -102:
                            int i = 0;
                            simcitysocieties app = GameState.app;
                            if (getMoreGamesMode(app) == 2 || getMoreGamesMode(app) == 3) {
                                String wapUri = ((MIDlet) app).getAppProperty("MoreGames-WAP-URI");
                                i = 0;
                                String launchEnabled = ((MIDlet) app).getAppProperty("Browser-Launch-Enabled");
                                // The handoff requires the Browser-Launch-Enabled property to be
                                // exactly "1" and a WAP URI to be present; the URI is stored on
                                // the app before exitApp is called.
                                if (launchEnabled != null && launchEnabled.equals("1") && wapUri != null) {
                                    try {
                                        app.browserLaunch = true;
                                        app.browserUri = wapUri;
                                        exitApp(app);
                                        i = 1;
                                    } catch (Throwable throwable) {
                                        i = 0;
                                    }
                                }
                            }
                            break;

                        case -18:
                            // Index -18 builds the same node as index 14 when the more-games mode
                            // is 1, and otherwise the same node as index 13.
                            if (getMoreGamesMode(GameState.app) == 1) {
                                Node gameProgressWrapper = new Node(78);
                                GameState.initFields((byte) 11, (byte) 34, (byte) 55, (byte) 54, 0, 2,
                                        (byte) -96, 1, gameProgressWrapper);
                                unit = gameProgressWrapper;
                                break;
                            }
                            
                                Node menuWrapper = new Node(116);
                                
                                GameState.initFields((byte) 18, (byte) 35, (byte) -102, (byte) -96, 22, 21, menuWrapper);
                                unit = menuWrapper;
                            
                            break;
                        case 13:
                                Node plainMenuWrapper = new Node(116);
                                GameState.initFields((byte) 18, (byte) 35, (byte) -102, (byte) -96, 22, 21, plainMenuWrapper);
                                unit = plainMenuWrapper;
                                
                                               
                            break;

                        case 14:
                            Node gameProgressWrapper = new Node(78);
                            GameState.initFields((byte) 11, (byte) 34, (byte) 55, (byte) 54, 0, 2,
                                    (byte) -96, 1, gameProgressWrapper);
                            unit = gameProgressWrapper;
                            break;
                    }
                    break;
                    
                case -21:
                    // Same kind 145 setup as createSpecial's -12, but constructed with true
                    // instead of false.
                    Node dialogNode = new Node(true, 145);
                    unit = dialogNode;
                    GameState.setInt(1, 32, dialogNode);
                    dialogNode.level = 9;
                    break;

                case -20:
                    Node wideMenu = new Node(116);
                    unit = wideMenu;
                    GameState.initFields((byte) 26, (byte) 35, (byte) -114, (byte) -96, 15, 9,
                                wideMenu);
                    break; 

                case -17:
                    Node recordsMenu = new Node(116);
                    unit = recordsMenu;
                        GameState.initFields((byte) 15, (byte) 35, (byte) -100,
                                    (byte) -98, 14, 8,
                                    recordsMenu);
                    break;

                case -16:
                    Node scoresMenu = new Node(116);
                    unit = scoresMenu;
                         GameState.initFields((byte) 14, (byte) 35, (byte) -99,
                                    (byte) -96, 13, 9,
                                    scoresMenu);
                    break;

                case -15:
                    Node gameHelpWrapper = new Node(116);
                    unit = gameHelpWrapper;
                        GameState.initFields((byte) 13, (byte) 35, (byte) -95,
                                    (byte) -96, 12, 7,
                                    gameHelpWrapper);
                    break;

                case -9:
                    Node statsPanel = new Node(152);
                    unit = statsPanel;
                    GameState.setInt(1, 29, statsPanel);
                    statsPanel.level = 6;
                    break;

                case -5:
                    Node confirmMenu = new Node(188);
                    unit = confirmMenu;
                    GameState.initFields((byte) 4, (byte) 35, (byte) -83, (byte) -84, 18, 19,
                                confirmMenu);
                    break;

                case 6:
                    // The kind 17 node is built around computeSpacing of slot 1 of the active slot
                    // node.
                    Node fontTableWrapper = new Node(
                            computeSpacing((Node) GameState.getSlotNode(
                                    GameState.getActive(GameState.currentNode())).slots[1]),
                            17);
                    GameState.setInt(1, 52, fontTableWrapper);
                    fontTableWrapper.level = 23;
                    unit = fontTableWrapper;
                    break;

                case 11:
                    // removeFirst runs once before the first emptiness check, then until getField2
                    // reports nothing; the list is then replaced by the unit from index 5. Unit
                    // stays null here and createSpecial has no case 11, so the call returns null.
                    Node childList = (Node) node.slots[1];
                    do {
                        removeFirst(childList);
                    } while (getField2(childList) != null);
                    GameState.setUnit(buildUnit(5, node), node);
                    break;

                case 5:
                    Node infoPanel = new Node(105);
                    unit = infoPanel;
                    GameState.setInt(1, 51, infoPanel);
                    infoPanel.level = 20;
                    break;

                case 8:
                    Node mainMenuWrapper = new Node(49);
                    unit = mainMenuWrapper;
                    GameState.initFields((byte) 22, (byte) 35, (byte) -98, (byte) -96, 16,
                                9, mainMenuWrapper);
                    break;
                
                case 10:
                    // Index 10 follows the same drain-and-replace path as 11, installing the unit
                    // from index 6 and returning null.
                    Node children = (Node) node.slots[1];
                    do {
                        removeFirst(children);
                    } while (getField2(children) != null);
                    GameState.setUnit(buildUnit(6, node), node);
                    break;

                case 9:
                    Node optionsMenu = new Node(116);
                    unit = optionsMenu;
                    GameState.initFields((byte) 25, (byte) 35, (byte) -98, (byte) -96, 10, 11,
                                optionsMenu);
                    break;
            }
            Node built;

            // Any index left with a null unit, including those that only acted on node, is passed
            // to createSpecial.
            if (unit != null) {
                built = unit;
            } else {
                built = createSpecial(index, node);
            }
            
            return built;
        }
        
        return createSpecial(index, node);
    }

    /**
     * Advances one step of a move cycle for node and returns 0 when a move was started, 1 when a
     * pending move was completed, and 2 when nothing happened. The cycle alternates on node.state:
     * state 0 may pick a destination into node.x, and the next call turns that into a kind 207
     * node.
     */
    public static byte stepTurn(Node node) {
        Node active = GameState.currentNode();
        Node place = GameState.getSlotNode(GameState.getActive(active));
        // A road exists when slot 1 of the active slot node is non-null.
        boolean is_road_exists = ((Node) place.slots[1]) != null;
        byte go = 2;
        
        if (node.state == 0) {
            // A move is forced when entry 4 of the current node's slot 13 array has a non-zero
            // state; otherwise a 1..100 roll of at most 20 starts one.
            boolean must_go = ((Node[]) active.slots[13])[4].state != 0 || randomRange((short) 1, (short) 100) <= 20;
            // Even a forced move is cancelled when a road exists and the previous node's ratio is
            // within 5 of the road's width, e.g. width 30 and ratio 25.
            if (is_road_exists && must_go
                    && GameState.ratioOf(GameState.getPrevNode(GameState.getActive(active))) >= getWidth((Node) place.slots[1]) - 5) {
                must_go = false;
            }
            
            // должен переместиться
            if (must_go) {
                // A forced move always passes the roll below (100), an unforced one about half the
                // time.
                int bonus_percent = ((Node[]) active.slots[13])[4].state != 0 ? 100 : 50;
                
            
                // Forcing sets int 0 to -1, which guarantees the int 0 <= 0 test below passes.
                GameState.setInt(0, ((Node[]) active.slots[13])[4].state != 0 ? -1 : GameState.getInt(0, node), 
                        node);
                boolean can_go_to_next_task = true;
                
                // 1 - int1 >= 1 is the same as int 1 <= 0: with a road present and no paths left,
                // no path is picked.
                if (is_road_exists && 1 - GameState.getInt(1, node) >= 1) {
                    can_go_to_next_task = false;
                }
                
                byte selected_priority_path = 0;
                if (can_go_to_next_task) {
                    // A stored path is chosen only when paths remain (int 1 > 0) and int 0 is not
                    // positive.
                    if (GameState.getInt(1, node) > 0 && GameState.getInt(0, node) <= 0) { // выбираем путь
                        if (randomRange((short) 1, (short) 100) <= bonus_percent) {
                            node.state = 1;
                            int selected_path;
                            // A random index from 0 to int 1 minus 1 picks a byte from the array
                            // in slot 1.
                            selected_path = randomRange((short) 0, (short) (GameState.getInt(1, node) - 1)); // генерим путь

                            selected_priority_path = ((byte[]) node.slots[1])[selected_path];
                            int i2 = selected_path + 1;

                            for (; selected_path < 0; selected_path++) {
                                ((byte[]) node.slots[1])[selected_path] =
                                        ((byte[]) node.slots[1])[i2++];
                            }

                            ((byte[]) node.slots[1])[0] = (byte) 2;
                            // The path count drops by one so the next pick draws from a smaller
                            // range.
                            GameState.setInt(1, GameState.getInt(1, node) - 1, node);
                            node.x = selected_priority_path;
                        } else {
                            node.x = (byte) randomRange((short) 0, (short) 0);
                        }
                    } else {
                        node.x = (byte) randomRange((short) 0, (short) 0);
                    }
                } else {
                    node.x = (byte) randomRange((short) 0, (short) 0);
                }
                // Any started move returns 0, whether or not a stored path was chosen.
                go = 0;
            }
        } else {
            // The pending move is consumed: state returns to 0 and the next call decides again.
            node.state = 0;
            // An x of 2 means no destination is pending; otherwise it becomes a kind 207 node in
            // slot 2 and the level, and x is reset to 2 so the node is not built twice.
            if ((byte) node.x != 2) {
                Node node_log = new Node((byte) node.x, 207);
                node.slots[2] = node_log;
                GameState.touchNode((Node) node.slots[2]);
                node.level = (byte) node.x;
                node.x = (byte) 2;
            }
            // The previous node's flag is turned on and int 0 set to 7 for every completed step,
            // whether or not a node was built.
            GameState.setFlagOn(true, GameState.getPrevNode(GameState.getActive(GameState.currentNode())));
            GameState.setInt(0, 7, node);
            go = 1;
        }
        
        return go;
    }

    /**
     * Builds the nodes buildUnit does not, keyed by index, and returns null for any index not
     * listed. Record wrappers (-17, -16) go into records, every other node into panel.
     */
    private static Node createSpecial(int index, Node node) {
        Node panel = null;
        Node records = null;
        
        switch (index) {
            case -14:
                Node summaryPanel = new Node(67);
                panel = summaryPanel;
                GameState.setInt(1, 31, summaryPanel);
                summaryPanel.level = 7;
                break;

            case 2:
                Node timedPanel = new Node(3000, 157);
                panel = timedPanel;
                GameState.setInt(1, 40, timedPanel);
                timedPanel.level = 2;
                break;

            // Kind 73 record wrappers, used only when buildUnit reaches here through a kind 132
            // node.
            case -17:
                Node gameRecordsWrapper = new Node(73);
                records = gameRecordsWrapper;
                GameState.initFields((byte) 15, (byte) 35, (byte) -100,
                            (byte) -98, 48,
                            gameRecordsWrapper);
                break;
            case -16:
               Node scoreRecordsWrapper = new Node(73);
               records = scoreRecordsWrapper;
               GameState.initFields((byte) 14, (byte) 35, (byte) -99,
                           (byte) -96, 47,
                           scoreRecordsWrapper);
                   
                break;
            case -8:
                Node overviewPanel = new Node(107);
                panel = overviewPanel;
                GameState.setInt(1, 28, overviewPanel);
                overviewPanel.level = 3;
                break;
            case -9:
                Node statsPanel = new Node(112);
                panel = statsPanel;
                GameState.setInt(1, 29, statsPanel);
                statsPanel.level = 6;
                break;

            case -10:
                Node detailPanel = new Node(143);
                panel = detailPanel;
                GameState.setInt(1, 36, detailPanel);
                detailPanel.level = 27;
                break;

            case -11:
                Node listPanel = new Node(89);
                panel = listPanel;
                GameState.setInt(1, 33, listPanel);
                listPanel.level = 10;
                break;

            case -12:
                // Same kind and settings as buildUnit's -21, but constructed with false.
                Node togglePanel = new Node(false, 145);
                panel = togglePanel;
                GameState.setInt(1, 32, togglePanel);
                togglePanel.level = 9;
                break;

            case -13:
                Node reportPanel = new Node(26);
                panel = reportPanel;
                GameState.setInt(1, 30, reportPanel);
                reportPanel.level = 8;
                break;
            
            case -3:
                // Index -3 builds a node only while the status node in slot 20 is still pending;
                // otherwise it marks that node with state 1 and returns null.
                Node current = GameState.currentNode();
                Node statusNode = (Node) current.slots[20];
                boolean pending = true;
                if (statusNode.state != 0) {
                    pending = false;
                } else {
                    // When slot 18's kind is anything but 2, it is written back through setKind,
                    // the status level is set to 1 and the step is no longer pending.
                    byte status = GameState.kindOf((Node) current.slots[18]);
                    if (status != 2) {
                        GameState.setKind(status, (Node) GameState.currentNode().slots[18]);
                        statusNode.level = 1;
                        pending = false;
                    }
                }
                
                if (!pending) {
                    statusNode.state = 1;
                    break;
                }
                // otherwise falls through and builds the same node as -4

            case -4:
                // The node kind is the same for both indices; only the flag and the short at 0
                // differ, 1 for -4 and 0 for the -3 fall-through.
                boolean flag = index == -4;
                Node toggleNode = new Node(flag, 22);
                GameState.setInt(1, 53, toggleNode);
                toggleNode.level = 5;
                GameState.setShortAt(0, (short) (flag ? 1 : 0), toggleNode);
                panel = toggleNode;
                break;

        }//end of switch(index)
        
        // At most one of records and panel is set per call, so the check only chooses which
        // variable to return.
        if (records != null) {
            return records;
        } else {
            return panel;
        }
    }
    
    /**
     * Writes one row for creature type b into the table widgets held in node's slot arrays, using
     * the place and swarm of the current active node. It returns n plus one when b is visible on
     * the place, and n unchanged otherwise, so callers can count rows.
     */
    public static int addUnit(byte b, int n, Node node) {
        boolean value = isVisible(b, (Node) GameState.getSlotNode(GameState.getActive(GameState.currentNode())).slots[1]);
        if (value) {
            Node activeNode = GameState.getActive(GameState.currentNode());
            Node slotNode = GameState.getSlotNode(activeNode);
            Node place_node = (Node) slotNode.slots[1];
            Node swarm_node = GameState.getPrevNode(activeNode);
            boolean can_has_more_creeps = isNotTypeTwo(place_node);
            boolean can_has_more_specific_creeps = isRequirementMet(b, place_node);
            int i = n;
            // Label widgets use pairs at 2n and 2n+1; the row index i is n, shifted by 3 for table
            // types.
            int slot = n * 2;
            int indexOrAmount = GameState.getCountByte(b, swarm_node);
            int db_id = 0;
            // Types 0..4 read place field 15+b and types 5..9 field 20+(b-5), so b 7 reads field
            // 22; other types keep id 0.
            if (b >= (byte) 0 && b <= (byte) 4) {
                db_id = getIntField(15 + b - 0, place_node);
            } else if ((byte) 5 <= b && b <= (byte) 9) {
                db_id = getIntField(20 + (byte) (b - 5) - 0, place_node);
            }

            int target_db_record_id = db_id;
            int amount_of_type = GameState.getCountByte((byte) 5, swarm_node);
            // Types 5, 7, 8, 9 (and any outside 0..9) get text labels; types 0..4 and 6 are drawn
            // from the frame tables.
            if ((b < (byte) 0 || b > (byte) 4) && b != (byte) 6) {
                Node idNode = new Node(target_db_record_id, 74);
                Node countNode;
                // Type 5 shows its raw count; the others roll a mode onto the id node and show the
                // count through createNode, or a fixed node when no type 5 creatures exist.
                if (b == (byte) 5) {
                    countNode = new Node(indexOrAmount, 74);
                } else {
                    setMode2(GameState.rollByte((byte) 37), idNode);
                    if (amount_of_type > 0) {
                        countNode = createNode(indexOrAmount, 100);
                    } else {
                        countNode = new Node(48, 74);
                    }
                }
                
                // The count label goes into cell 2n of the slot 23 array and the id label into
                // 2n+1.
                linkParent(countNode, ((Node[]) node.slots[23])[slot + 0]);
                linkParent(idNode, ((Node[]) node.slots[23])[slot + 1]);
            } else {

                Node table;
                // Types 0..4 use the table in slot 13, type 6 the one in slot 14.
                if (b >= (byte) 0 && b <= (byte) 4) {
                    table = (Node) node.slots[13];
                } else {
                    table = (Node) node.slots[14];
                }
                
                Node frameTable = table;
                if (b == (byte) 6) {
                    // Type 6 shows its count divided by the type 5 count, 0 when there are none,
                    // so 12 and 4 give 3 and a zero divisor is never used.
                    indexOrAmount = amount_of_type == 0 ? 0 : indexOrAmount / amount_of_type;
                } else {
                    target_db_record_id = findIndex(table, target_db_record_id);
                }

                // Both values are turned into frame indexes before going to cells 2n and 2n+1 of
                // the slot 16 array.
                updateFrame(findIndex(frameTable, indexOrAmount), ((Node[]) node.slots[16])[slot + 0]);
                updateFrame(target_db_record_id, ((Node[]) node.slots[16])[slot + 1]);
                
                // Table rows sit three places further on in the shared row arrays, so n 1 writes
                // row 4 here and row 1 for label types.
                i = i + 3;
            }

            int limit_can_go_to_swarm_to_pick;
            // Limit 1 or 2 when more creatures fit (1 if the type requirement is met); when none
            // fit, 1 if it is met, otherwise 4 if blocked, 3 if some remain, else 0.
            if (can_has_more_creeps) {
                if (can_has_more_specific_creeps) {
                    limit_can_go_to_swarm_to_pick = 1;
                } else {
                    limit_can_go_to_swarm_to_pick = 2;
                }
            } else {
                limit_can_go_to_swarm_to_pick = 1;
                if (!can_has_more_specific_creeps) {
                    if (GameState.isBlocked(b, swarm_node)) {
                        limit_can_go_to_swarm_to_pick = 4;
                    } else if (hasRemaining(b, swarm_node)) {
                        limit_can_go_to_swarm_to_pick = 3;
                    } else {
                        limit_can_go_to_swarm_to_pick = 0;
                    }
                }
            }
            
            // Row i gets the limit frame, a frame for type b, and its flag turned on.
            updateFrame(limit_can_go_to_swarm_to_pick, ((Node[]) node.slots[18])[i]);
            updateFrame(b - 0, ((Node[]) node.slots[17])[i]);
            setFlag(true, ((Node[]) node.slots[26])[i]);
            // Only visible types advance the counter.
            n++;
        }
        
        return n;
    }
}
