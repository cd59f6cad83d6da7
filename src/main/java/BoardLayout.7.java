/*
 * Static routines that act on ClassFile nodes, with the behaviour picked by each node's numeric
 * tag and an integer command code. checkCommand and routeCommand are dispatchers: they handle some
 * tags inline, recurse into child nodes held in slots such as slots[5], slots[10] and slots[16],
 * and otherwise fall back to defaultCommand or routeDefault, returning whether the command was
 * consumed. rebuildChildren, buildNode and createCommandNode create nodes and wire them into slot
 * arrays. distributeHit spreads a HitInfo over candidates drawn from a group, and updateStats
 * fills a panel's indicator, scrolling samples and entry rows. Shared state is reached through
 * getRoot() and GameCore statics; the int array at getChild22(getRoot()).slots[9] is written by
 * both dispatchers.
 */
import java.util.Vector;

public final class BoardLayout {

    /**
     * Returns true when the command counts as handled for this node, and false to leave it
     * unconsumed; tags with no case of their own go straight to defaultCommand.
     */
    public static boolean checkCommand(int command, ClassFile node) {
        switch (node.tag) {
            case 69:
            case 73: {
                // Only -82 and -92 are remapped, through resolveCommand with selectors 2 and 3;
                // any other command passes through unchanged. The result returned is always
                // defaultCommand's answer for the remapped value, whatever happens to the panel
                // afterwards.
                int resolved = command;
                if (command == -82) {
                    resolved = GameCore.resolveCommand(2, node);
                }
                if (command == -92) {
                    resolved = GameCore.resolveCommand(3, node);
                }
                boolean handled = defaultCommand(resolved);
                // The panel comes from slot 19 of the root and is read after defaultCommand has
                // run, so it reflects any change that call made.
                ClassFile panel = (ClassFile) getRoot().slots[19];
                // For -82 the panel is shown when the remap gave -83 and closed for any other
                // result.
                if (command == -82) {
                    if (resolved == -83) {
                        GameCore.showPanel((byte) 1, false, panel);
                    } else {
                        GameCore.closePanel(panel);
                    }
                }
                // For -92 the 700 timer starts only when the remap gave -93 and the panel is open
                // at this point.
                if (command == -92 && resolved == -93 && GameCore.isPanelOpen(panel)) {
                    GameCore.startTimer(700, GameCore.getInstance());
                }
                return handled;
            }

            case 92:
                return GameCore.handleCommand(command, node);

            case 126:
                // Commands 18 to 21 switch the node state off; this tag never reports a command as
                // handled.
                switch (command) {
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        setNodeState(false, node);
                        break;
                    default:
                        break;
                }
                return false;

            case 141: {
                boolean handled;
                // Only command 17 is handled, and it returns true even when the readiness check
                // below fails and no step runs.
                if (command == 17) {
                    ClassFile target = GameCore.getSlot2(GameCore.getSlot16(getRoot()));
                    // With isBZero set, the step sequence runs only if the target has enough and
                    // is out of range; a dirty slot 0 under target.slots[2] first gets a step by
                    // the negated size of the target's parent.
                    if (isBZero(node)) {
                        boolean ready;
                        if (GameCore.hasEnough(target) && isOutOfRange(target)) {
                            if (isDirty(GameCore.getSlot0((ClassFile) target.slots[2]))) {
                                GameCore.performStep(-computeSize(getParent(target)), target);
                            }
                            ready = true;
                        } else {
                            ready = false;
                        }
                        if (ready) {
                            // Step 8, timer reset and step 9 on node.slots[1] run in this order in
                            // both branches.
                            GameCore.performStep((byte) 8, (ClassFile) node.slots[1]);
                            GameCore.resetTimer(node);
                            GameCore.performStep((byte) 9, (ClassFile) node.slots[1]);
                        }
                    } else {
                        GameCore.performStep((byte) 8, (ClassFile) node.slots[1]);
                        GameCore.resetTimer(node);
                        GameCore.performStep((byte) 9, (ClassFile) node.slots[1]);
                    }
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }

            case 164: {
                // Offers the command first to the child in slots[10] and then to the one in
                // slots[16], skipping null slots; because of short-circuiting, slots[16] is not
                // tried once slots[10] has handled it.
                boolean firstHandled = (ClassFile) node.slots[10] != null && checkCommand(command, (ClassFile) node.slots[10]);
                boolean handled;
                if (!firstHandled && ((ClassFile) node.slots[16] == null || !checkCommand(command, (ClassFile) node.slots[16]))) {
                    handled = false;
                } else {
                    handled = true;
                }
                boolean result = handled;
                if (!handled) {
                    // The owner is computed before the switch, so node.slots[14] is read for every
                    // command that the children did not handle, including the default case.
                    ClassFile owner = getParent(GameCore.getSlot2((ClassFile) node.slots[14]));
                    switch (command) {
                        case 18: {
                            releaseResource(true, node);
                            int selection = GameCore.getSelectionIndex(owner);
                            // Selection 2 sends no notification; otherwise selection 0 gives state
                            // 6 and any other value gives state 5, and only while the root's
                            // child20 is active.
                            if (selection != 2 && GameCore.isActive(getChild20(getRoot()))) {
                                int state;
                                if (selection == 0) {
                                    state = 6;
                                } else {
                                    state = 5;
                                }
                                GameCore.notifyState((byte) state);
                            }
                            break;
                        }
                        // Commands 18 to 23 leave result false even after acting, so the final
                        // check still asks defaultCommand whether they count as handled.
                        case 19:
                            releaseResource(true, node);
                            GameCore.performStep((byte) 1, node);
                            break;
                        case 20:
                            releaseResource(true, node);
                            GameCore.setMode8(23, node);
                            break;
                        case 21: {
                            // Unlike 18 to 20, this branch releases with false.
                            releaseResource(false, node);
                            short kind = GameCore.getKind(GameCore.getFirst(GameCore.getNext(getNext((ClassFile) node.slots[14]))));
                            ClassFile slot = GameCore.getSlot0(owner);
                            // The slot's fields are set before saveState so that the saved copy
                            // includes mode 1 and the new kind.
                            GameCore.setSlot((byte) getTableValue(kind, 0, GameCore.getFirst2(GameCore.getSlot16(getRoot()))), slot);
                            slot.mode = 1;
                            slot.flags = kind;
                            saveState(slot);
                            // The index uses the same kind but the table reached from
                            // node.slots[14], not the root's. That entry of the shared int array
                            // is cleared here, and routeCommand writes the same array for tag 141;
                            // a negative byte index would throw.
                            byte index = (byte) getTableValue(kind, 0, GameCore.getFirst2((ClassFile) node.slots[14]));
                            ((int[]) getChild22(getRoot()).slots[9])[index] = 0;
                            GameCore.createChild((byte) 0, null, node);
                            chooseFrameIndices(node);
                            break;
                        }
                        case 23: {
                            node.flags = 0;
                            ClassFile target = GameCore.getSlot2(GameCore.getSlot16(getRoot()));
                            // The target starts with size 0 and mode 0. The loop ends only when
                            // growAndCheck(4000) returns false, which sets mode 1, and size is
                            // then set to 1.
                            target.size = 0;
                            target.mode = 0;
                            while (target.mode == 0) {
                                if (!GameCore.growAndCheck(4000, target)) {
                                    target.mode = 1;
                                }
                            }
                            target.size = 1;
                            break;
                        }
                        default:
                            // Any other unhandled command is judged by isNotEmpty on this node.
                            result = GameCore.isNotEmpty(node);
                            break;
                    }
                }
                // True when a child handled the command, when the default case found the node not
                // empty, or when defaultCommand accepts the command.
                if (!result && !defaultCommand(command)) {
                    return false;
                }
                return true;
            }

            case 38: {
                boolean handled = false;
                // For -83 and -84 the command goes to handleCommand with its result ignored, and
                // -106 is then sent and decides. If that fails, the original command reaches
                // handleCommand a second time on the next line.
                if (command == -83 || command == -84) {
                    GameCore.handleCommand(command, node);
                    handled = GameCore.handleCommand(-106, node);
                }
                if (!handled && !GameCore.handleCommand(command, node)) {
                    return false;
                }
                return true;
            }

            case 96:
            case 144: {
                // Nothing further is done when defaultCommand handles the command, or when mapCode
                // returns 1; both return without touching the child.
                boolean handled = defaultCommand(command);
                if (!handled) {
                    ClassFile root = getRoot();
                    ClassFile child = getChild20(root);
                    byte code = (byte) GameCore.mapCode(command);
                    byte current = getKind(getSlot18(getRoot()));
                    if (code != 1) {
                        // Focus is updated and the code queued only when it differs from the kind
                        // currently held in the root's slot18; the child's mode is set to 1 either
                        // way.
                        if (code != current) {
                            updateFocus(GameCore.getSlot16(root));
                            queueByte(code, child);
                        }
                        child.mode = 1;
                        // The follow-up command is -96 when short 0 of the node is non-zero and
                        // -106 otherwise, and its result becomes the return value.
                        if (getShortAt9(0, node) != 0) {
                            handled = defaultCommand(-96);
                        } else {
                            handled = defaultCommand(-106);
                        }
                    }
                }
                return handled;
            }

            default:
                return defaultCommand(command);
        }
    }

    /**
     * Returns true when the source/command/value event was consumed; tags without a case below
     * return false.
     */
    public static boolean routeCommand(ClassFile source, int command, int value, ClassFile node) {
        switch (node.tag) {
            case 3: {
                boolean handled;
                if (command == -110) {
                    // The player is ensured before the app exits; only command -110 is accepted.
                    ensurePlayer();
                    GameCore.exitApp(GameCore.midlet);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }

            case 9:
            case 20:
            case 55:
            case 58:
            case 69:
            case 73:
            case 79:
            case 100:
            case 106:
            case 117:
            case 122:
            case 130:
            case 134:
            case 138:
            case 156:
            case 157:
            case 161:
            case 164:
            case 166:
            case 169:
            case 179:
                return routeDefault(source, command, value, node);

            case 33:
            case 41:
            case 104:
            case 114:
            case 120:
            case 128:
            case 133:
            case 171:
            case 174:
                // Forwards unchanged arguments to the child in slots[5], so the child's own tag
                // chooses the handling; a null slots[5] would fail on its tag read.
                return routeCommand(source, command, value, (ClassFile) node.slots[5]);

            case 36:
            case 54:
            case 71:
            case 150:
            case 172: {
                int first = 0;
                int second = 0;
                Object item = null;
                int third = 0;
                // Same forwarding to slots[5] as the group above, with the result returned
                // directly.
                if (routeCommand(source, command, value, (ClassFile) node.slots[5])) {
                    return true;
                }
                return false;
            }

            case 38:
            case 92:
                // Because && binds tighter than ||, routeDefault runs whenever slots[10] is null
                // or its dispatch returns false.
                if ((ClassFile) node.slots[10] != null && GameCore.dispatch(source, command, value, (ClassFile) node.slots[10]) || routeDefault(source, command, value, node)) {
                    return true;
                }
                return false;

            case 50:
                // Same rule as tags 38 and 92: the slots[10] child is tried first, then
                // routeDefault.
                if ((ClassFile) node.slots[10] != null && GameCore.dispatch(source, command, value, (ClassFile) node.slots[10]) || routeDefault(source, command, value, node)) {
                    return true;
                }
                return false;

            case 68:
                // Same rule again: the slots[10] child is tried first, then routeDefault.
                if ((ClassFile) node.slots[10] != null && GameCore.dispatch(source, command, value, (ClassFile) node.slots[10]) || routeDefault(source, command, value, node)) {
                    return true;
                }
                return false;

            case 96:
            case 144: {
                boolean handled = routeDefault(source, command, value, node);
                // The extra path needs routeDefault to fail, command -128 with value 1, and a
                // source whose tag reaches 34. Since source is typed ClassFile, the instanceof
                // test only rejects null.
                if (!handled && source instanceof ClassFile && GameCore.reachesRoot(((ClassFile) source).tag, (short) 34) && command == -128 && value == 1) {
                    int code = GameCore.mapByteCode((byte) GameCore.getShortAt(8, source));
                    GameCore.selectLocale(code, node);
                    if (node.tag == 144) {
                        int selected;
                        // For tag 144 the selected flag is 1 only when the mapped code is 5; any
                        // other code gives 0.
                        if (code == 5) {
                            selected = 1;
                        } else {
                            selected = 0;
                        }
                        // Short 2 and the toggle in slots[10] are touched only when the flag
                        // changes, so a repeated event with the same code does not rerun the stage
                        // or release references.
                        if (getShortAt9(2, node) != selected) {
                            setShortAt(2, (short) selected, node);
                            ClassFile toggle = (ClassFile) node.slots[10];
                            setSelected(selected != 0, toggle);
                            GameCore.runStage(toggle);
                            GameCore.releaseNodeRefs(getChild22(getRoot()));
                        }
                    }
                    // The event counts as handled for both tag 96 and tag 144 once a locale has
                    // been selected.
                    handled = true;
                }
                return handled;
            }

            case 141:
                // Acts only for command -127 with value 1 on a node with three states and isBZero
                // set, and reports false even then.
                if (command == -127 && 1 == value && hasThreeState(node) && isBZero(node)) {
                    // The selected index read from the owner's slot 19 picks the entry in the
                    // short array at node.slots[4].slots[1], and must be within that array.
                    int selected = getIntAt5(2, (ClassFile) getOwner(node).slots[19]);
                    short entry = ((short[]) ((ClassFile) node.slots[4]).slots[1])[selected];
                    ClassFile target = (ClassFile) node.slots[6];
                    // When the target is not dirty, its byte field indexes the shared int array,
                    // and that slot stores the selected index.
                    if (!isDirty(target)) {
                        byte index = GameCore.getByteField(target);
                        ((int[]) getChild22(getRoot()).slots[9])[index] = selected;
                    }
                    // The slot is reinitialised only when the entry differs from the first short
                    // of node.slots[3].
                    if (entry != ((short[]) node.slots[3])[0]) {
                        initSlot(entry, node);
                    }
                    int step = 0;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * Does nothing unless slots[1] is set and int 0 of the node is positive. If slots[5] holds
     * content, a single 86 by 12 label replaces the first child's slots[5]; otherwise the list in
     * slots[4] is resized and refilled with one row per entry.
     */
    public static void rebuildChildren(ClassFile node) {
        if ((ClassFile) node.slots[1] != null && GameCore.getIntAt0(0, node) > 0) {
            if ((ClassFile) node.slots[5] != null) {
                ClassFile container = (ClassFile) node.slots[1];
                ClassFile content = (ClassFile) node.slots[5];
                Frame frame = (Frame) node.slots[2];
                ClassFile first = ((ClassFile[]) container.slots[0])[0];
                // Both paths require the first element of the container's child array to have tag
                // 85 and return without change otherwise.
                if (first.tag != 85) {
                    return;
                }

                ClassFile box = new ClassFile(GameCore.getChildFor(first), 60);
                setBounds((short) 4, (short) 5, (short) 86, (short) 12, box);
                setShortSlot(1, (short) 1, box);
                // The box is built from the first child before its resources are released; the new
                // label is then stored in slots[5] and copied back into the first child.
                GameCore.releaseResources(first);
                ClassFile label = new ClassFile(box, frame, content, (short) 0, (short) 0, (short) 86, (short) 12, (byte) 1);
                first.slots[5] = label;
                GameCore.copyBuffer((ClassFile) first.slots[5], first);
                return;
            }

            ClassFile container = (ClassFile) node.slots[1];
            ClassFile[] entries = (ClassFile[]) node.slots[6];
            int count = GameCore.getIntAt0(0, node);
            Frame frame = (Frame) node.slots[2];
            ClassFile list = (ClassFile) node.slots[4];
            int style = GameCore.getIntAt0(1, node);
            ClassFile first = ((ClassFile[]) container.slots[0])[0];
            if (first.tag != 85) {
                return;
            }

            // After the release, the node's list in slots[4] is installed as the first child's
            // list, so items and node.slots[4] are the same object.
            GameCore.releaseResources(first);
            first.slots[4] = list;
            ClassFile items = (ClassFile) first.slots[4];
            setFifthInt(0, count, items);
            ClassFile[] resized = new ClassFile[getIntAt5(0, items)];
            int kept;
            // kept is the smaller of the list's ints 0 and 1. With 3 and 5 only the first 3 old
            // entries are copied; with 5 and 2 the array has 5 slots and the last 3 stay null
            // until the rows below fill them.
            if (getIntAt5(0, items) < getIntAt5(1, items)) {
                kept = getIntAt5(0, items);
            } else {
                kept = getIntAt5(1, items);
            }

            int limit = kept;
            for (int i = 0; i < limit; i++) {
                resized[i] = ((ClassFile[]) items.slots[6])[i];
            }

            items.slots[6] = resized;
            // Int 1 is written with the count only after the copy, because the copy bound above
            // reads its earlier value.
            setFifthInt(1, count, (ClassFile) first.slots[4]);

            // Each row has tag 34, position 60 by 12, the style from int 1 of the node and short
            // slot 2 set to 3, and it holds a 60 by 12 label for entries[i]. entries must have at
            // least count elements.
            for (int i = 0; i < count; i++) {
                ClassFile row = new ClassFile(34);
                GameCore.toggleState(true, row);
                GameCore.setPosition((short) 60, (short) 12, row);
                GameCore.setStyle((byte) style, row);
                setShortSlot(2, (short) 3, row);
                ClassFile cell = new ClassFile(row, 60);
                setBounds((short) 0, (short) 0, (short) 60, (short) 12, cell);
                setShortSlot(1, (short) 1, cell);
                new ClassFile(cell, frame, new ClassFile(entries[i], 12), (short) 0, (short) 0, (short) 60, (short) 12, (byte) 1);
                setSlot(i, row, (ClassFile) first.slots[4]);
            }

            // Layout runs once, after every row is in place.
            layoutChildren((ClassFile) first.slots[4]);
        }
    }

    /**
     * Returns the child stored at slotIndexFor(code) in the node created for code and variant,
     * making it if absent, and then rebuilds its children recursively from the codes filled in by
     * setupSlots.
     */
    public static ClassFile buildNode(int code, byte variant, ClassFile owner) {
        int[] childCodes = new int[9];
        // setupSlots fills childCodes; a count above 9 would make the loop below read past the
        // array.
        int childCount = GameCore.setupSlots(code, childCodes, owner);
        ClassFile parent = createNodeFor(code, variant, owner);
        int slot = GameCore.slotIndexFor(code);
        ClassFile result;
        if ((result = ((ClassFile[]) parent.slots[1])[slot]) == null) {
            ClassFile link = (ClassFile) owner.slots[1];
            int offset = 0;
            // The offset is found only for codes 10 to 33, from where the variant sits in the
            // root's slot18, and it is used only for codes 30 to 33.
            if (code >= 10 && code <= 33) {
                offset = indexOfByte(variant, getSlot18(getRoot()));
            }

            int size;
            switch (code) {
                case 0:
                    size = 0;
                    break;
                case 1:
                    size = 23;
                    break;
                case 2:
                    size = 22;
                    break;
                case 3:
                    size = 24;
                    break;
                case 4:
                    size = 29;
                    break;
                case 5:
                    size = 28;
                    break;
                case 6:
                    size = 25;
                    break;
                case 7:
                    size = 26;
                    break;
                case 8:
                    // Gives 27, since code is 8 here.
                    size = 27 + code - 8;
                    break;
                case 9:
                    size = 15;
                    break;
                case 10:
                    // Code 10 maps to size 0 for variant 2 and to 1 for any other variant.
                    switch (variant) {
                        case 2:
                            size = 0;
                            break;
                        default:
                            size = 1;
                    }
                    break;
                case 11:
                    size = 17;
                    break;
                case 12:
                    size = 14;
                    break;
                case 13:
                    size = 18;
                    break;
                case 14:
                    size = 2;
                    break;
                case 15:
                    size = 9;
                    break;
                case 16:
                    size = 10;
                    break;
                case 17:
                    size = 20;
                    break;
                case 18:
                    size = 11;
                    break;
                case 19:
                    size = 16;
                    break;
                case 20:
                    size = 13;
                    break;
                case 21:
                    size = 12;
                    break;
                case 22:
                    size = 3;
                    break;
                case 23:
                    size = 7;
                    break;
                case 24:
                    size = 21;
                    break;
                case 25:
                    size = 8;
                    break;
                case 26:
                    size = 5;
                    break;
                case 27:
                    size = 6;
                    break;
                case 28:
                    size = 4;
                    break;
                case 29:
                    size = 19;
                    break;
                case 30:
                    // Codes 30 to 33 step by 4 per offset, so code 31 with offset 2 gives 35 + 8 =
                    // 43.
                    size = 34 + 4 * offset;
                    break;
                case 31:
                    size = 35 + 4 * offset;
                    break;
                case 32:
                    size = 36 + 4 * offset;
                    break;
                case 33:
                    size = 37 + 4 * offset;
                    break;
                default:
                    size = 0;
                    break;
            }

            // The new node has tag 165, shares the owner's slots[1] link and is stored in the
            // parent before its child array is sized from the int 5 written just before.
            ClassFile created = new ClassFile(165);
            created.slots[1] = link;
            created.size = (short) size;
            result = created;
            GameCore.setChild(created, slot, parent);
            setIntAt(5, childCount, created);
            ClassFile[] children = new ClassFile[GameCore.getIntAt0(5, created)];
            created.slots[3] = children;
        }

        // Runs for reused nodes as well, so each call rebuilds every child; a reused node's array
        // in slots[3] must already hold childCount entries.
        for (int i = 0; i < childCount; i++) {
            ClassFile child = buildNode(childCodes[i], variant, owner);
            ((ClassFile[]) result.slots[3])[i] = child;
        }

        // A node that cannot be evaluated and has no linked node is set to mode 1, then queued on
        // the Vector in context.slots[4] when the owner's mode is 0, or resumed at once otherwise.
        if (!GameCore.canEvaluate(result) && !hasLinkedNode(result)) {
            int deferred;
            if (owner.mode == 0) {
                deferred = 1;
            } else {
                deferred = 0;
            }
            ClassFile pending = result;
            int queued = deferred;
            if (GameCore.active) {
                // A garbage collection is requested before either path while GameCore.active is
                // set.
                Runtime.getRuntime().gc();
            }

            if (queued != 0) {
                Vector queue = (Vector) GameCore.context.slots[4];
                pending.mode = 1;
                queue.addElement(pending);
            } else {
                pending.mode = 1;
                resumeState(pending);
            }
        }

        // The owner is updated for every call, including when the child already existed.
        GameCore.addToSlot(code, variant, owner);
        return result;
    }

    /**
     * Runs a number of selection rounds; each round may pick one candidate from the group, scale
     * or level the hit for it, and link it into a chain that is processed once at the end.
     */
    public static void distributeHit(HitInfo hit) {
        byte side;
        if (hit.source == null) {
            side = 4;
        } else {
            side = getSide(hit.source);
        }
        int sameSide;
        // A hit with no source gets side 4. Only side 2 lets candidates on side 2 be chosen.
        if (side == 2) {
            sameSide = 1;
        } else {
            sameSide = 0;
        }
        int allowAll = sameSide;
        int baseCount;
        // Base rounds: 1 with extra and flag 24 set, 2 with extra otherwise, 3 without extra;
        // flags of kind 6 in the stats add more rounds.
        if (hit.extra != null) {
            if (GameCore.hasFlag(24, hit.kind)) {
                baseCount = 1;
            } else {
                baseCount = 2;
            }
        } else {
            baseCount = 3;
        }
        int total = baseCount + GameCore.countFlags((byte) 6, getStats(GameCore.getSlot2(GameCore.getSlot16(getRoot()))));
        ClassFile chain = null;
        for (int n = 0; n < total; n++) {
            ClassFile group = GameCore.getSlot0(getParent(GameCore.getSlot2(GameCore.getSlot16(getRoot()))));
            short start = 0;
            // The start is random in 0 to count - 1 of the group's short count, so the scan wraps:
            // with 5 candidates and start 3 it visits 3, 4, 0, 1, 2.
            if (((short[]) group.slots[4])[1] > 0) {
                start = GameCore.randomRange((short) 0, (short) (((short[]) group.slots[4])[1] - 1));
            }
            int i = 0;
            ClassFile found;
            while (true) {
                if (i >= ((short[]) group.slots[4])[1]) {
                    found = null;
                    break;
                }
                ClassFile candidate = ((ClassFile[][]) group.slots[3])[1][(i + start) % ((short[]) group.slots[4])[1]];
                // A candidate must have short 0 equal to 0, be available, meet the side rule and
                // have load below capacity; if none qualifies, the round picks nothing.
                if (((short[]) candidate.slots[4])[0] == 0 && isAvailable(candidate) && (allowAll != 0 || 2 != getSide(candidate)) && getLoad(candidate) < GameCore.getCapacity(candidate)) {
                    found = candidate;
                    break;
                }
                i++;
            }
            ClassFile chosen = found;
            if (found != null) {
                if (chain == null) {
                    chain = found;
                    markTarget(found);
                } else {
                    // Later finds are linked directly after the chain head through slots[5], so
                    // finds A, B, C give the order A, C, B.
                    markTarget(found);
                    found.slots[5] = (ClassFile) chain.slots[5];
                    chain.slots[5] = found;
                }
                int level = GameCore.getLevel(chosen);
                if (isProtected(chosen)) {
                    byte step = (byte) level;
                    // 16.16 fixed-point factor: 3/4, 1/2 or 1/4 by level, zero otherwise
                    int factor;
                    if (1 == step) {
                        factor = 49152;
                    } else if (2 == step) {
                        factor = 32768;
                    } else if (3 == step) {
                        factor = 16384;
                    } else {
                        factor = 0;
                    }
                    // The scaling changes hit.amount itself, so it compounds across rounds: 100 at
                    // level 1 twice becomes 75 and then 56. With factor 49152 the product stays
                    // within int only while the amount is below 43691.
                    hit.amount = factor * hit.amount >> 16;
                    int hasExtra;
                    if (hit.extra != null) {
                        hasExtra = 1;
                    } else {
                        hasExtra = 0;
                    }
                    // dispatchHit runs only for hits without extra, and finishHit only for hits
                    // without a source.
                    if (hasExtra == 0) {
                        dispatchHit(hit);
                    }
                    if (hit.source == null) {
                        GameCore.finishHit(hit);
                    }
                } else {
                    GameCore.applyLevel(level, hit);
                }
            }
        }
        // Chain processing is skipped when no round found a candidate.
        if (chain != null) {
            GameCore.processChain(chain);
        }
    }

    /**
     * Fills the panel for one key: the indicator pattern in slots[13], the layout in slots[12],
     * the scrolling marker in slots[30] with its samples, up to five entries, and the timer in
     * slots[27].
     */
    private static void updateStats(short key, ClassFile panel) {
        ClassFile table = GameCore.getFirst2(GameCore.getSlot16(getRoot()));
        if (matchesValue(key, (byte) 1, table) && GameCore.isNegativeFlag(key, table)) {
            // Here value 1 maps to pattern 0, values 2 and 3 to pattern 1, and any other value to
            // -1.
            byte value = (byte) GameCore.lookupValue(key, table);
            int pattern = -1;
            switch (value) {
                case 1:
                    pattern = 0;
                    break;
                case 2:
                case 3:
                    pattern = 1;
                    break;
                default:
                    break;
            }
            GameCore.applyPattern(pattern, (ClassFile) panel.slots[13]);
        } else {
            int value = GameCore.lookupValue(key, table);
            ClassFile indicator = (ClassFile) panel.slots[13];
            int pattern;
            // Thresholds from high to low: 4 gives 6, 0 gives 2, -3 gives 3 and -5 gives 4.
            if (value >= 5) {
                pattern = 7;
            } else if (value >= 3) {
                pattern = 6;
            } else if (value >= 1) {
                pattern = 5;
            } else if (value >= -2) {
                pattern = 2;
            } else if (value >= -4) {
                pattern = 3;
            } else {
                pattern = 4;
            }
            GameCore.applyPattern(pattern, indicator);
        }

        GameCore.setLayout((Handler) GameCore.getItem(key, (ClassFile) panel.slots[18]), (ClassFile) panel.slots[12]);
        ClassFile layout = (ClassFile) panel.slots[12];
        Table layoutTable = (Table) (Handler) layout.slots[5];
        ClassFile marker = (ClassFile) panel.slots[30];
        ClassFile animated = (ClassFile) panel.slots[29];
        short[] samples = (short[]) panel.slots[35];
        short textOffset = getTableA(getIntAt4(0, layout), layoutTable);
        short extent = GameCore.getExtent(marker);
        // overflow is how far the marker's extent exceeds the text offset plus 72; above 5 the
        // marker scrolls, otherwise it is centred. Example: extent 100 and offset 10 give 18.
        int overflow = extent - textOffset - 72;
        short base = GameCore.getBaseKind(marker);
        short shift = (short) (72 - extent);
        refreshNode(animated);
        if (overflow > 5) {
            setPosition(base, shift, marker);
            // With overflow 18, distance is 20 and duration is 5000: the samples hold the start at
            // 0 and 500, the end at 2500 and 3000, and the reset at 5000. The short casts keep
            // duration in range only while distance is at most 158.
            int distance = overflow + 2;
            int duration = distance * 200 + 1000;
            int[] startPoint = new int[2];
            startPoint[0] = 0;
            startPoint[1] = 0;
            int[] endPoint = new int[2];
            endPoint[0] = 0;
            endPoint[1] = distance;
            int[] resetPoint = new int[2];
            resetPoint[0] = 0;
            resetPoint[1] = 0;
            storeSample(0, (short) 0, startPoint, samples);
            storeSample(1, (short) 500, startPoint, samples);
            storeSample(2, (short) (duration / 2), endPoint, samples);
            storeSample(3, (short) (duration / 2 + 500), endPoint, samples);
            storeSample(4, (short) duration, resetPoint, samples);
            samples[5] = (short) duration;
            clearRecursive(animated);
        } else {
            // Centred: with extent 80 and offset 10, overflow is -2 and shift is -8, so the
            // position is -9.
            setPosition(base, (short) (overflow / 2 + shift), marker);
        }

        int entry = 0;
        // Columns 7 to 11 of the table are read; each non-zero amount takes the next entry,
        // keeping its column index as the entry kind.
        for (int i = 0; i < 5; i++) {
            int amount = getTableValue(key, 7 + (byte) i, table);
            if (amount != 0) {
                GameCore.setEntry(entry++, (byte) i, amount, panel);
            }
        }

        // Remaining entries up to 3 are filled with kind 6 and amount 0; with more than 3 non-zero
        // amounts, nothing is filled.
        for (; entry < 3; entry++) {
            GameCore.setEntry(entry, (byte) 6, 0, panel);
        }

        ClassFile timer = (ClassFile) panel.slots[27];
        // The timer is started twice, first with its own short 7 and then with 1000.
        GameCore.startTimer(GameCore.getShortAt(7, timer), timer);
        GameCore.startTimer(1000, timer);
    }

    /**
     * Maps a negative command, or 2, to a newly made node with its tag, int 1 and size set; other
     * commands return null.
     */
    public static ClassFile createCommandNode(int command, ClassFile node) {
        ClassFile result = null;
        ClassFile framed = null;
        switch (command) {
            case -17: {
                ClassFile created = new ClassFile(79);
                framed = created;
                // The framed node replaces result at the end, so -17 and -16 return it.
                setFrame((byte) 15, 18, -100, -98, 48, created);
                break;
            }
            case -16: {
                ClassFile created = new ClassFile(79);
                framed = created;
                setFrame((byte) 14, 18, -99, -96, 47, created);
                break;
            }
            case -14: {
                ClassFile created = new ClassFile(58);
                result = created;
                setIntAt(1, 14, created);
                created.size = 7;
                break;
            }
            case -13: {
                ClassFile created = new ClassFile(68);
                result = created;
                setIntAt(1, 13, created);
                created.size = 8;
                break;
            }
            case -12: {
                ClassFile created = new ClassFile(false, 73);
                result = created;
                setIntAt(1, 15, created);
                created.size = 9;
                break;
            }
            case -11: {
                ClassFile created = new ClassFile(122);
                result = created;
                setIntAt(1, 16, created);
                created.size = 10;
                break;
            }
            case -10: {
                ClassFile created = new ClassFile(164);
                result = created;
                setIntAt(1, 19, created);
                created.size = 22;
                break;
            }
            case -9: {
                ClassFile created = new ClassFile(169);
                result = created;
                setIntAt(1, 12, created);
                created.size = 6;
                break;
            }
            case -8: {
                ClassFile created = new ClassFile(100);
                result = created;
                setIntAt(1, 11, created);
                created.size = 3;
                break;
            }
            case -3: {
                ClassFile root = getRoot();
                ClassFile child = getChild20(root);
                int proceed = 1;
                // When child20's mode is already set, or a preferred language other than 2 was
                // queued, the mode is set and null is returned.
                if (child.mode != 0) {
                    proceed = 0;
                } else {
                    byte preferred = resolveLanguage(getSlot18(root));
                    if (preferred != 2) {
                        queueByte(preferred, child);
                        proceed = 0;
                    }
                }
                if (proceed == 0) {
                    child.mode = 1;
                    break;
                }
            }
            // falls through when nothing had to change
            case -4: {
                int selected;
                // Only -4 selects; reaching here from -3 gives 0.
                if (command == -4) {
                    selected = 1;
                } else {
                    selected = 0;
                }
                ClassFile created = new ClassFile(selected != 0, 144);
                setIntAt(1, 29, created);
                created.size = 5;
                setShortAt(0, (short) selected, created);
                result = created;
                break;
            }
            case 2: {
                ClassFile created = new ClassFile(3000, 106);
                result = created;
                setIntAt(1, 23, created);
                created.size = 2;
                break;
            }
            default:
                break;
        }

        // framed is set only by -17 and -16, so for every other command result passes through
        // unchanged.
        if (framed != null) {
            result = framed;
        }
        return result;
    }
}
