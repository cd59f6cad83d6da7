/*
 * Dispatches input actions and property updates over a tree of generic PlaybackTrack nodes,
 * choosing behaviour from each node's numeric type and from action or property codes. tryRewrite
 * reacts to key actions on list nodes (types 150/160), chain nodes (type 141) and type 27.
 * applyToNode copies a property between a model node and a view node, delegating most cases to
 * CityEngine2.applyPoseFrame. findOrCreateNode builds and caches a node graph per code, queueing
 * nodes that are not yet loaded; finishNode, chooseAction, createSpecialNode and updateState
 * handle completion, a randomized agent decision, construction by kind code and a selection panel
 * refresh. Shared state is reached through getRoot2(), notably root.elements[7] as the active
 * chain node and its short slot 9 as a mode.
 */
import java.util.Vector;

public final class CityEngine {

    /**
     * Returns true when the action was consumed for the target's type; any type other than 150,
     * 160, 141 and 27 returns false straight away so the caller can route the action elsewhere.
     */
    public static boolean tryRewrite(PlaybackTrack source, int action, int param, PlaybackTrack target) {
        boolean rewritten = false;
        switch (target.type) {
        default:
            return false;

        case 150:
        case 160:
            // Action -115 re-lays out the list items and counts as handled.
            if (action == -115) {
                arrangeItems(target);
                rewritten = true;
            } else if (action == -128) {
                // Elements 7 and 8 are used as a pair of step buttons; only element 7 is
                // null-checked, and both get the flag from param. This branch leaves rewritten
                // false, so -128 is reported as not consumed.
                if ((PlaybackTrack) target.elements[7] != null) {
                    setFlagState(param != 0, (PlaybackTrack) target.elements[7]);
                    setFlagState(param != 0, (PlaybackTrack) target.elements[8]);
                }
            } else if (action >= -122 && action <= -120) {
                // Keys that move the selection one step back or forward
                int step = 0;
                // Short slot 5 picks which key codes step: when it is nonzero, params 1/2 move
                // back/forward, otherwise params 3/4 do. Example: slot 5 = 0 and param 4 gives
                // step +1; param 1 then gives step 0 and falls to the key search below.
                if (getShortAt(5, target) != 0) {
                    if (param == 1) {
                        step = -1;
                    } else if (param == 2) {
                        step = 1;
                    }
                } else if (param == 3) {
                    step = -1;
                } else if (param == 4) {
                    step = 1;
                }

                if (step != 0) {
                    // With zero or negative item count the key is still consumed, but nothing is
                    // toggled or moved.
                    int count = CityEngine2.getSlotValue5(1, target);
                    if (count <= 0) {
                        rewritten = true;
                    } else {
                        if ((PlaybackTrack) target.elements[7] != null) {
                            // Step +1 toggles button element 7, step −1 toggles element 8.
                            PlaybackTrack button = step != 1 ? (PlaybackTrack) target.elements[8] : (PlaybackTrack) target.elements[7];
                            // The flag is false for -122 and true for -121 and -120.
                            CityEngine2.applyToggle(action != -122, button);
                        }
                        // Only -120 moves the selection; -121 and -122 only toggle the button yet
                        // still return true. Both branches make the same call.
                        if (action == -120) {
                            if (target.type != 160) {
                                selectNext(step, true, target);
                            } else {
                                selectNext(step, true, target);
                            }
                        }
                        rewritten = true;
                    }
                } else {
                    // Otherwise pick the first item bound to the pressed key
                    boolean found = false;
                    // Only type 160 searches items by key, so a type 150 list with no step leaves
                    // rewritten false.
                    if (target.type == 160) {
                        for (int index = 0; index < CityEngine2.getSlotValue5(1, target); index++) {
                            PlaybackTrack item = ((PlaybackTrack[]) target.elements[6])[index];
                            // An item is skipped when its low byte of slot 9 differs from param,
                            // or when the item's slot 5 is zero while the list's slot 8 is
                            // nonzero; the first item passing both is selected and toggled.
                            if (getShortAt(5, item) == 0 && getShortAt(8, target) != 0 || param != (byte) getShortAt(9, item)) {
                                continue;
                            }
                            selectItem(index, true, target);
                            CityEngine2.applyToggle(action != -122, item);
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        rewritten = true;
                    }
                }
            }
            break;

        // Type 141 nodes form a chain through elements[5], which points to the next link.
        case 141:
            switch (action) {
            case -119:
                CityEngine2.propagateFlags(null, source);
                rewritten = true;
                break;

            case -118: {
                // The root's slot 9 is read as a mode byte: mode 1 takes the root's active node
                // (root.elements[7]) as the linked node, any other mode takes the target's next
                // link.
                PlaybackTrack root = getRoot2();
                int mode = (byte) getShortAt(9, root);
                PlaybackTrack linked = mode != 1 ? (PlaybackTrack) target.elements[5] : (PlaybackTrack) root.elements[7];
                PlaybackTrack linkedNode = linked;
                if (linked != null) {
                    PlaybackTrack child = null;
                    // A child is carried over from the linked node only when the target has no
                    // primary child of its own.
                    if (getPrimaryChild(target) == null) {
                        child = getPrimaryChild(linked);
                    }
                    if (mode == 1) {
                        // In mode 1 the chain from the old active node up to the target is
                        // unlinked with -117, then the target becomes the active node.
                        iterateUntilDone(linkedNode, -117, -1, target);
                        root.elements[7] = target;
                    } else if (mode == 2) {
                        CityEngine2.propagateFlags(null, linkedNode);
                    }
                    if (child != null) {
                        CityEngine2.propagateFlags(child, target);
                    }
                }
                // These three steps run even when no linked node exists, so the mode is reset to 0
                // after every -118.
                resetRows(root);
                CityEngine2.refreshCachedChildren(target);
                setShortArrayAt(9, (short) 0, root);
                rewritten = true;
                break;
            }

            case -117: {
                // Unlink the chain from source up to target, notifying each link
                PlaybackTrack next;
                // Walks elements[5] from source until it reaches target, so target must be
                // reachable from source along the chain.
                for (PlaybackTrack current = source; current != target; current = next) {
                    next = (PlaybackTrack) current.elements[5];
                    // Each link is cleared before -119 is dispatched with the detached node and
                    // its former successor, so that dispatch sees the link already broken.
                    current.elements[5] = null;
                    iterateUntilDone(current, -119, -1, next);
                }
                rewritten = true;
                break;
            }

            case -116:
                // While the target still has a next link, its flags are propagated and the same
                // action is forwarded to that next node, so -116 travels down the chain to its
                // last link.
                if ((PlaybackTrack) target.elements[5] != null) {
                    CityEngine2.propagateFlags(null, target);
                    iterateUntilDone(source, action, param, (PlaybackTrack) target.elements[5]);
                } else {
                    // At the end of the chain the previous active chain is unlinked up to the
                    // target, the target becomes active and the mode is reset to 0.
                    PlaybackTrack root = getRoot2();
                    iterateUntilDone((PlaybackTrack) root.elements[7], -117, -1, target);
                    root.elements[7] = target;
                    setShortArrayAt(9, (short) 0, root);
                    PlaybackTrack currentRoot = getRoot2();
                    PlaybackTrack active = (PlaybackTrack) currentRoot.elements[7];
                    // If the node just made active has a successor, mode 1 is set and -118 with
                    // param -3 is sent to it; otherwise the active slot is cleared and that node's
                    // flags are propagated.
                    PlaybackTrack next = (PlaybackTrack) active.elements[5];
                    if (next != null) {
                        PlaybackTrack root2 = getRoot2();
                        setShortArrayAt(9, (short) 1, root2);
                        CityEngine2.refreshCachedChildren(root2);
                        iterateUntilDone((PlaybackTrack) root2.elements[7], -118, -3, next);
                    } else {
                        CityEngine2.refreshCachedChildren(currentRoot);
                        currentRoot.elements[7] = null;
                        CityEngine2.propagateFlags(null, active);
                    }
                }
                rewritten = true;
                break;

            default:
                break;
            }
            break;

        case 27:
            // Type 27 reacts only to the three key actions with param 5, toggling itself with the
            // same flag rule as the list buttons.
            if (action >= -122 && action <= -120 && param == 5) {
                CityEngine2.applyToggle(action != -122, target);
                rewritten = true;
            }
            break;
        }
        return rewritten;
    }

    /**
     * The apply flag sets the direction: true copies from model into view, false copies from view
     * back into model; property/type pairs not handled here go to CityEngine2.applyPoseFrame.
     */
    public static void applyToNode(int property, boolean apply, PlaybackTrack model, PlaybackTrack view) {
        switch (view.type) {
        default:
            if (apply) {
                switch (property) {
                case 13: {
                    // The four bounds are read as left, top, right and bottom.
                    short[] bounds = CityEngine2.computeBounds(model);
                    short left = bounds[0];
                    short top = bounds[1];
                    short right = bounds[2];
                    short bottom = bounds[3];
                    short oldX = view.x;
                    short oldY = view.y;
                    setBounds(left, top, right, bottom, view);
                    // oldX and oldY are captured before setBounds, so the view is shifted by the
                    // distance from its position on entry to the new top-left; e.g. old x 10 and
                    // left 25 move it by 15.
                    offsetPosition((short) (left - oldX), (short) (top - oldY), view);
                    return;
                }
                default:
                    break;
                }
            } else {
                switch (property) {
                case 13:
                    // The reverse direction writes the view's x, y, short slot 0 and tag into the
                    // model as a rectangle.
                    setRect(view.x, view.y, getShortAt(0, view), view.tag, model);
                    return;
                default:
                    break;
                }
            }
            CityEngine2.applyPoseFrame(property, apply, model, view);
            return;

        case 156:
            if (property == 7) {
                if (apply) {
                    int values[] = (int[]) view.elements[6];
                    // Only index 0 is copied: the view value is the model's base at index 0, plus
                    // the offset at index 4 when the model's state byte is nonzero; e.g. base 30
                    // and offset 5 give 35.
                    for (int k = 0; k < 1; k++) {
                        values[k] = ((int[]) model.elements[2])[k];
                        if ((byte) model.state != 0) {
                            values[k] += ((int[]) model.elements[2])[4 + k];
                        }
                    }
                    CityEngine2.setSlot5(values[0], view);
                } else {
                    // The reverse direction stores the view's int slot 0 into the model's offset
                    // (index 4), not into its base.
                    int stored[] = new int[1];
                    stored[0] = getIntAt4(0, view);
                    for (int l = 0; l < 1; l++) {
                        ((int[]) model.elements[2])[4 + l] = stored[l];
                    }
                }
            } else {
                CityEngine2.applyPoseFrame(property, apply, model, view);
            }
            return;

        case 189:
            if (property == 8) {
                // Reading back copies the view's three colour shorts into model channels 4 to 6,
                // the offset part.
                if (!apply) {
                    short color[] = (short[]) view.elements[3];
                    int channels[] = (int[]) model.elements[2];
                    channels[4] = color[0];
                    channels[5] = color[1];
                    channels[6] = color[2];
                    return;
                }
                int channels[] = (int[]) model.elements[2];
                short color[] = new short[3];
                if ((byte) model.state != 0) {
                    // Base plus offset is cut to a byte and masked to 0..255, so it wraps: 200 +
                    // 100 = 300 gives 44.
                    color[0] = (short) ((byte) (channels[0] + channels[4]) & 0xFF);
                    color[1] = (short) ((byte) (channels[1] + channels[5]) & 0xFF);
                    color[2] = (short) ((byte) (channels[2] + channels[6]) & 0xFF);
                } else {
                    color[0] = (short) ((byte) channels[0] & 0xFF);
                    color[1] = (short) ((byte) channels[1] & 0xFF);
                    color[2] = (short) ((byte) channels[2] & 0xFF);
                }
                short current[] = (short[]) view.elements[3];
                // The view and the root's flag 6 are touched only when a component differs, so
                // reapplying the same colour does not set the flag.
                boolean unchanged = current[0] == color[0] && current[1] == color[1] && current[2] == color[2];
                if (!unchanged) {
                    CityEngine2.copyShortsTo(color, (short[]) view.elements[3]);
                    CityEngine2.setFlag6(true, getRoot2());
                }
            } else {
                CityEngine2.applyPoseFrame(property, apply, model, view);
            }
            return;

        // These types hand every property, in both directions, to applyPoseFrame.
        case 64:
        case 87:
        case 96:
        case 97:
        case 128:
        case 132:
        case 155:
        case 165:
        case 184:
        case 186:
        case 199:
            CityEngine2.applyPoseFrame(property, apply, model, view);
            return;

        // These types ignore every property.
        case 21:
        case 47:
        case 140:
        case 153:
        case 172:
        case 202:
            return;
        }
    }

    /**
     * Returns the node cached for code in the group picked by code and variant, creating it on
     * first use, then resolves its child nodes recursively with the same variant and owner and
     * applies the code's byte to the owner.
     */
    private static PlaybackTrack findOrCreateNode(int code, byte variant, PlaybackTrack owner) {
        // The buffer has room for nine child codes; childCount says how many mapCodes filled.
        int childCodes[] = new int[9];
        int childCount = CityEngine2.mapCodes(code, childCodes, owner);
        PlaybackTrack group = pickByType(code, variant, owner);
        int slot = CityEngine2.mapCodeToIndex(code);
        PlaybackTrack node = ((PlaybackTrack[]) group.elements[1])[slot];
        // Creation runs only on the first request for this slot; later calls reuse the cached node
        // but still refill its children and run the load check below.
        if (node == null) {
            PlaybackTrack parent = (PlaybackTrack) owner.elements[1];
            int offset = 0;
            // The offset is computed only for codes 29 to 78 and is used by codes 58 to 78, which
            // step through blocks of 21 frames per offset; e.g. offset 2 and code 64 give
            // 2*21+92+2 = 136.
            if (code >= 29 && code <= 78) {
                PlaybackTrack root2 = getRoot2();
                offset = CityEngine2.computeCostFor(variant, CityEngine2.getRight2(root2));
            }
            int frame = 0;
            // Each code maps to a frame number stored in the new node's tag; codes 9 to 17 map to
            // 38 to 46 and 18 to 25 to 50 to 57.
            switch (code) {
            case 0:
                frame = 0;
                break;

            case 1:
                frame = 34;
                break;

            case 2:
                frame = 33;
                break;

            case 3:
                frame = 35;
                break;

            case 4:
                frame = 49;
                break;

            case 5:
                frame = 48;
                break;

            case 6:
                frame = 36;
                break;

            case 7:
                frame = 37;
                break;

            case 8:
                frame = 47;
                break;

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                frame = 38 + (code - 9);
                break;

            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                frame = 50 + (code - 18);
                break;

            case 26:
                frame = 23;
                break;

            case 27:
                frame = 24;
                break;

            case 28:
                frame = 25;
                break;

            case 29:
                // Code 29 is the only fixed code whose frame depends on the variant: 0 for variant
                // 2, else 1.
                frame = variant != 2 ? 1 : 0;
                break;

            case 30:
                frame = 28;
                break;

            case 31:
                frame = 22;
                break;

            case 32:
                frame = 29;
                break;

            case 33:
                frame = 2;
                break;

            case 34:
                frame = 17;
                break;

            case 35:
                frame = 18;
                break;

            case 36:
                frame = 31;
                break;

            case 37:
                frame = 19;
                break;

            case 38:
                frame = 27;
                break;

            case 39:
                frame = 21;
                break;

            case 40:
                frame = 20;
                break;

            case 41:
                frame = 26;
                break;

            case 42:
                frame = 3;
                break;

            case 43:
                frame = 11;
                break;

            case 44:
                frame = 32;
                break;

            case 45:
                frame = 16;
                break;

            case 46:
                frame = 7;
                break;

            case 47:
                frame = 8;
                break;

            case 48:
                frame = 5;
                break;

            case 49:
                frame = 12;
                break;

            case 50:
                frame = 4;
                break;

            case 51:
                frame = 6;
                break;

            case 52:
                frame = 10;
                break;

            case 53:
                frame = 9;
                break;

            case 54:
                frame = 13;
                break;

            case 55:
                frame = 14;
                break;

            case 56:
                frame = 15;
                break;

            case 57:
                frame = 30;
                break;

            case 58:
                // With offset 1, code 58 gives frame 100.
                frame = offset * 21 + 79;
                break;

            case 59:
                frame = offset * 21 + 80;
                break;

            case 60:
                frame = offset * 21 + 81;
                break;

            case 61:
                frame = offset * 21 + 83;
                break;

            case 78:
                frame = offset * 21 + 82;
                break;

            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
                frame = offset * 21 + 92 + (code - 62);
                break;

            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
                frame = offset * 21 + 84 + (code - 70);
                break;

            default:
                frame = 0;
                break;
            }
            // The new node (type 120) takes the owner's elements[1] as its parent and is stored in
            // the group before its children are filled.
            PlaybackTrack created = new PlaybackTrack(120);
            created.elements[1] = parent;
            created.tag = (short) frame;
            node = created;
            ((PlaybackTrack[]) group.elements[1])[slot] = created;
            CityEngine2.setSlot0(5, childCount, created);
            // The child array length is read back from the slot just set to childCount.
            PlaybackTrack children[] = new PlaybackTrack[CityEngine2.getSlotValue0(5, created)];
            created.elements[3] = children;
        }
        for (int index = 0; index < childCount; index++) {
            PlaybackTrack child = findOrCreateNode(childCodes[index], variant, owner);
            ((PlaybackTrack[]) node.elements[3])[index] = child;
        }

        // Nodes not yet loaded are queued, or loaded right away when the owner is busy
        if (!CityEngine2.canEvaluate(node) && !CityEngine2.hasPendingMove(node)) {
            // An unloaded node with no pending move is marked state 1 and either queued on
            // CityEngine2.currentNode's vector (when the owner's state is 0) or loaded at once.
            boolean queue = owner.state == 0;
            PlaybackTrack pending = node;
            boolean deferred = queue;
            // When CityEngine2.dirty2 is set, a garbage collection is requested before the node is
            // queued or loaded.
            if (CityEngine2.dirty2) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector vector = (Vector) CityEngine2.currentNode.elements[4];
                pending.state = 1;
                vector.addElement(pending);
            } else {
                pending.state = 1;
                loadState(pending);
            }
        }
        // Runs for cached and new nodes alike.
        CityEngine2.applyCodeByte(code, variant, owner);
        return node;
    }

    /**
     * For non-126 types only an unconfirmed finish does work; type 126 does work only when
     * confirmed and its settings node exists.
     */
    public static void finishNode(boolean confirmed, PlaybackTrack node) {
        switch (node.type) {
        default:
            if (!confirmed) {
                // Mode is set to 0, then raised to 2 when the child reached through elements[5]
                // has its own elements[1].
                CityEngine2.runDisasterStep((PlaybackTrack) node.elements[1]);
                CityEngine2.setMode((byte) 0, node);
                if ((PlaybackTrack) getChild5((PlaybackTrack) node.elements[5]).elements[1] != null) {
                    CityEngine2.setMode((byte) 2, node);
                }
            }
            break;

        case 126:
            if ((PlaybackTrack) node.elements[1] != null && confirmed) {
                PlaybackTrack account = getChild3(CityEngine2.getParent(getRoot2()));
                // Adds settings slot 6 minus the account's remaining count, e.g. 500 − 320 = 180.
                addBoundedAmount(CityEngine2.getSlotValue(6, (PlaybackTrack) node.elements[1]) - getRemainingCount(account), account);

                CityEngine2.scanGrid(true, CityEngine2.getLeft(CityEngine2.getParent(getRoot2())));

                PlaybackTrack grid = CityEngine2.getParentNode2(getChild3(CityEngine2.getParent(getRoot2())));
                PlaybackTrack settings = (PlaybackTrack) node.elements[1];
                isBuildComplete(CityEngine2.getSlotValue(8, settings), grid);
                // Two flag values read from the settings are spread over the grid cells below.
                byte firstHalf = (byte) CityEngine2.readFlagState(true, settings);
                byte secondHalf = (byte) CityEngine2.readFlagState(false, settings);
                // First half of the cells gets one value, the rest the other
                int index;
                // The split uses integer division: with 7 cells, cells 0 to 2 get the first value
                // and cells 3 to 6 the second.
                for (index = 0; index < CityEngine2.getSlotValue0(7, grid) / 2; index++) {
                    CityEngine2.setSlotValue(firstHalf, ((GridCell[]) grid.elements[1])[index]);
                }

                for (; index < CityEngine2.getSlotValue0(7, grid); index++) {
                    CityEngine2.setSlotValue(secondHalf, ((GridCell[]) grid.elements[1])[index]);
                }

                // Settings slots 10 to 13 are copied into indexes 0 to 3 of the destination node.
                for (int slot = 0; slot < 4; slot++) {
                    byte sourceSlot = (byte) slot;
                    byte targetSlot = (byte) slot;
                    PlaybackTrack destination = CityEngine2.getPrimaryChild(getChild3(CityEngine2.getParent(getRoot2())));
                    PlaybackTrack data = (PlaybackTrack) node.elements[1];
                    int value;
                    if (sourceSlot >= 0 && sourceSlot <= 4) {
                        value = CityEngine2.getSlotValue(10 + sourceSlot - 0, data);
                    } else {
                        value = 0;
                    }
                    CityEngine2.setIndexedValue(targetSlot, value, destination);
                }

                PlaybackTrack targetNode = getTargetNode(getChild3(CityEngine2.getParent(getRoot2())));
                int level = CityEngine2.getSlotValue(9, (PlaybackTrack) node.elements[1]);
                // A level of -127 is stored as 0.
                if (level == -127) {
                    level = 0;
                }
                CityEngine2.setSlot0(1, level, targetNode);

                PlaybackTrack summary = getChild3(CityEngine2.getParent(getRoot2()));
                PlaybackTrack summaryGrid = CityEngine2.getParentNode2(summary);
                updateStatistics(true, summaryGrid);
                ((int[]) summaryGrid.elements[3])[3] = CityEngine2.getSlotValue0(7, summaryGrid) * 75 / 100;
                CityEngine2.setSlot0(5, 75, summaryGrid);
                // Snapshots are taken of the summary's elements[1] and of its grid after all
                // updates above.
                copySnapshot((PlaybackTrack) summary.elements[1]);
                copySnapshot(CityEngine2.getParentNode2(summary));
            }
            break;
        }
    }

    /**
     * Returns 1 when a choice made on an earlier call is resolved, 0 when the agent acts this
     * call, and 2 when it does nothing.
     */
    public static byte chooseAction(PlaybackTrack agent) {
        PlaybackTrack root = getRoot2();
        PlaybackTrack wanted = getChild5(CityEngine2.getParent(root));
        boolean hasTarget = (PlaybackTrack) wanted.elements[1] != null;

        byte result = 2;

        // A nonzero state means a choice is pending; agent.x holds it, and any value other than 2
        // becomes a new type 157 node, is recorded in the tag and x is reset to 2.
        if (agent.state != 0) {
            agent.state = 0;

            if ((byte) agent.x != 2) {
                agent.elements[2] = new PlaybackTrack((byte) agent.x, 157);
                CityEngine2.runDisasterStep((PlaybackTrack) agent.elements[2]);
                agent.tag = (byte) agent.x;
                agent.x = 2;
            }

            CityEngine2.setFlag2(true, getChild3(CityEngine2.getParent(getRoot2())));
            // Slot 0 is set to 7; a new pick needs slot 0 at or below 0, and when level is 0 the
            // acting branch rewrites slot 0 with its own value.
            CityEngine2.setSlot0(0, 7, agent);
            result = 1;
        } else {
            // A nonzero level at index 4 of root.elements[13] always lets the agent act; otherwise
            // a roll from randomRange(1, 100) must be 20 or less.
            short level = ((PlaybackTrack[]) root.elements[13])[4].state;
            boolean act = level != 0 || CityEngine2.randomRange((short) 1, (short) 100) <= 20;
            if (hasTarget) {
                // With a wanted target, acting also needs the current value to be more than 5
                // below the target's state code; e.g. state code 40 requires a value under 35.
                act = act && CityEngine2.getValue3(getChild3(CityEngine2.getParent(root))) < getStateCode((PlaybackTrack) wanted.elements[1]) - 5;
            }
            if (act) {
                // The pick chance is 50 with level 0 and 100 otherwise.
                int chance = level == 0 ? 50 : 100;
                if (level != 0) {
                    CityEngine2.setSlot0(0, -1, agent);
                } else {
                    CityEngine2.setSlot0(0, CityEngine2.getSlotValue0(0, agent), agent);
                }
                boolean allowed = true;
                if (hasTarget) {
                    allowed = 1 - CityEngine2.getSlotValue0(1, agent) < 1;
                }
                // A pick needs at least one stored choice in slot 1; the chosen byte is kept in x
                // and state 1 marks it for resolution on the next call.
                if (allowed && CityEngine2.getSlotValue0(1, agent) > 0 && CityEngine2.getSlotValue0(0, agent) <= 0 && CityEngine2.randomRange((short) 1, (short) 100) <= chance) {
                    agent.state = 1;
                    int pick = CityEngine2.randomRange((short) 0, (short) (CityEngine2.getSlotValue0(1, agent) - 1));
                    byte picked = ((byte[]) agent.elements[1])[pick];
                    int from = pick + 1;
                    for (; pick < 0; pick++) {
                        ((byte[]) agent.elements[1])[pick] = ((byte[]) agent.elements[1])[from++];
                    }

                    ((byte[]) agent.elements[1])[0] = 2;
                    CityEngine2.setSlot0(1, CityEngine2.getSlotValue0(1, agent) - 1, agent);
                    agent.x = picked;
                } else {
                    agent.x = (byte) CityEngine2.randomRange((short) 0, (short) 0);
                }
                // Result 0 is returned whenever the agent acted, even if no choice was picked.
                result = 0;
            }
        }
        return result;
    }

    /**
     * Builds a node for the given kind code; kinds -17 and -16 give a type 210 overlay, the others
     * set slot 1 and the tag, and any unlisted kind returns null.
     */
    public static PlaybackTrack createSpecialNode(int kind, PlaybackTrack context) {
        PlaybackTrack node = null;
        PlaybackTrack overlay = null;
        switch (kind) {
        case -17:
            overlay = new PlaybackTrack(210);
            setDimensions((byte) 15, 37, -100, -98, 48, overlay);
            break;

        case -16:
            overlay = new PlaybackTrack(210);
            setDimensions((byte) 14, 37, -99, -96, 47, overlay);
            break;

        case -14:
            node = new PlaybackTrack(39);
            CityEngine2.setSlot0(1, 33, node);
            node.tag = 7;
            break;

        case -13:
            node = new PlaybackTrack(90);
            CityEngine2.setSlot0(1, 32, node);
            node.tag = 8;
            break;

        case -12:
            node = new PlaybackTrack(false, 55);
            CityEngine2.setSlot0(1, 34, node);
            node.tag = 9;
            break;

        case -11:
            node = new PlaybackTrack(79);
            CityEngine2.setSlot0(1, 35, node);
            node.tag = 10;
            break;

        case -10:
            node = new PlaybackTrack(78);
            CityEngine2.setSlot0(1, 38, node);
            node.tag = 27;
            break;

        case -9:
            node = new PlaybackTrack(54);
            CityEngine2.setSlot0(1, 31, node);
            node.tag = 6;
            break;

        case -8:
            node = new PlaybackTrack(36);
            CityEngine2.setSlot0(1, 30, node);
            node.tag = 3;
            break;

        // Kind -3 returns null when the status node's state is already set or a language other
        // than 2 is detected (then the direction is set and tag 1 recorded); in both cases status
        // state becomes 1.
        case -3: {
            PlaybackTrack root = getRoot2();
            PlaybackTrack status = (PlaybackTrack) root.elements[20];
            boolean fallThrough = true;
            if (status.state != 0) {
                fallThrough = false;
            } else {
                byte language = detectLanguage(CityEngine2.getRight2(root));
                if (language != 2) {
                    CityEngine2.setDirection(language, CityEngine2.getRight2(getRoot2()));
                    status.tag = 1;
                    fallThrough = false;
                }
            }
            if (!fallThrough) {
                status.state = 1;
                break;
            }
        }
            // no choice was made: continue as in -4

        case -4: {
            // Only -4 gives an active node with short 0 = 1; -3 reaching here builds the same node
            // inactive with short 0 = 0.
            boolean active = kind == -4;
            node = new PlaybackTrack(active, 17);
            CityEngine2.setSlot0(1, 57, node);
            node.tag = 5;
            CityEngine2.setShortValue(0, (short) (active ? 1 : 0), node);
            break;
        }

        case 2:
            node = new PlaybackTrack(3000, 50);
            CityEngine2.setSlot0(1, 43, node);
            node.tag = 2;
            break;

        default:
            break;
        }
        // For overlay kinds node is still null, so the overlay is what gets returned.
        if (overlay != null) {
            node = overlay;
        }
        return node;
    }

    /**
     * Refreshes a panel for the entry selected in panel.elements[16]; index 8 is treated as the
     * last entry, which skips the per-entry ownership arrays.
     */
    public static void updateState(PlaybackTrack panel) {
        PlaybackTrack parent = CityEngine2.getParent(getRoot2());
        int selected = CityEngine2.getSlotValue5(2, (PlaybackTrack) panel.elements[16]);

        CityEngine2.applyByteMap(((ByteMap[]) panel.elements[11])[selected], (PlaybackTrack) panel.elements[14]);
        CityEngine2.setSlot5(0, (PlaybackTrack) panel.elements[14]);
        CityEngine2.refreshNode(((PlaybackTrack[]) panel.elements[20])[selected], (PlaybackTrack) panel.elements[23]);
        boolean isLast = selected == 8;

        // A regular entry already marked in the status flags gets an extra type 174 node, built
        // from template 52, added to list elements[23].
        if (!isLast && ((boolean[]) getChild5(parent).elements[0])[selected]) {
            PlaybackTrack template = (PlaybackTrack) CityEngine2.findChildFor(52, (PlaybackTrack) panel.elements[4]);
            PlaybackTrack list = (PlaybackTrack) panel.elements[23];
            CityEngine2.refreshNode(new PlaybackTrack(template, 174), list);
        }

        PlaybackTrack status = getChild5(parent);
        boolean highlighted;
        boolean owned;
        boolean empty;
        if (!isLast) {
            // A regular entry is highlighted when the parent has an active child whose max level
            // equals the selection; the last entry is highlighted when saving is possible and
            // counts as unowned and empty.
            highlighted = hasActiveChild(parent) && CityEngine2.getMaxLevel(parent) == selected;
            owned = ((boolean[]) status.elements[0])[selected];
            empty = CityEngine2.isEmptySlot(selected, status);
        } else {
            highlighted = CityEngine2.canSave(parent);
            owned = false;
            empty = true;
        }

        // Entries that are not owned, including the last entry, get processNodeUpdate on
        // elements[25].
        if (!owned) {
            CityEngine2.processNodeUpdate((PlaybackTrack) panel.elements[25]);
        }

        CityEngine2.setActive2(highlighted, (PlaybackTrack) panel.elements[13]);
        CityEngine2.setActive2(owned, (PlaybackTrack) panel.elements[12]);
        PlaybackTrack marker = (PlaybackTrack) panel.elements[19];
        CityEngine2.setActive2(!empty, marker);
        // Entry text 51 is used for empty entries and 50 otherwise.
        updateEntry(true, empty ? 51 : 50, panel);
        PlaybackTrack result = new PlaybackTrack(46);
        // The result node filled by initNodes is kept so its state can decide below whether
        // elements[17] is shown.
        CityEngine2.initNodes((PlaybackTrack) panel.elements[15],
                              ((PlaybackTrack[]) panel.elements[21])[selected], true, result);

        PlaybackTrack linkTarget = (PlaybackTrack) panel.elements[10];
        assignLink(getPrimaryChild((PlaybackTrack) panel.elements[24]),
                   (PlaybackTrack) panel.elements[15],
                   linkTarget);
        // Items are arranged after the link is assigned, then visibility and the view are
        // refreshed.
        arrangeItems((PlaybackTrack) panel.elements[15]);
        setVisibleFlag(result.state != 0, (PlaybackTrack) panel.elements[17]);
        refreshView((PlaybackTrack) panel.elements[17]);
    }
}
