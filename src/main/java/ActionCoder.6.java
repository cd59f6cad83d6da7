/**
 * Routes key codes, readiness checks and per-frame updates through a tree of ScriptObject nodes by
 * switching on each node's tag. handleAction hands a key to a node, tries the child nodes held in
 * its slots first for container tags, and returns whether the key was consumed, so callers can
 * stop at the first consumer. isReady recursively checks that a node and the children it needs are
 * loaded; the per-frame updates can depend on it. propagate walks child slots 3 and 5 by default,
 * and for tag 188 turns queued scene entries into at most four animated marker groups, then ages
 * them and removes the expired ones.
 */
public final class ActionCoder
{
	public static ScriptObject activeNode;
	public static boolean enabled = true;
	public static simcitysocieties city;
	public static BudgetLedger context;
	public static Object lock;
	public static int[] counts;
	public static boolean dirty;
	public static ScriptObject pendingHead;
	public static ScriptObject cursor;
	public static simcitysocieties mainCity;
	public static short[] shortBuffer;

	/**
	 * Returns true when the key is consumed. Many tags return true even when they did nothing, so
	 * an enabled or focused node can swallow keys it does not use.
	 */
	private static boolean handleAction(int key, ScriptObject node) {
		switch(node.tag) {
		case 52:
			// Key 6 becomes action 18 on the node in slot 1, but only while this node is enabled
			// and focused.
			if(isEnabled(node) && GameUtil.isFocused(node)) {
				if(key == 6) {
					tryAction(18, (ScriptObject)node.slots[1]);
				}
			}

			return true;
		case 54:
		case 58:
		case 134:
		case 142:
		case 150:
			// For these tags key 5 selects the buffer node of the root menu and dismisses this
			// node; every other key is still swallowed.
			if(isEnabled(node) && GameUtil.isFocused(node)) {
				if(key == 5) {
					if(node.tag != 150) {
						GameUtil.selectNode(getBufferNode(GameUtil.getMenu(GameUtil.getRoot())));
					} else {
						GameUtil.selectNode(getBufferNode(GameUtil.getMenu(GameUtil.getRoot())));
					}

					GameUtil.dismiss(node);
				}
			}

			return true;
		case 64: {
			// A node that is disabled, unfocused or whose slot-2 child is unavailable swallows the
			// key without acting.
			if(!isEnabled(node) || !GameUtil.isFocused(node) || !GameUtil.isAvailable((ScriptObject)node.slots[2])) {
				return true;
			}

			boolean consumed = true;
			int confirmKey;
			int otherKey;
			// levels 0..8 swap the meaning of keys 5 and 6
			if((byte)node.level >= 0 && (byte)node.level <= 8) {
				confirmKey = 5;
				otherKey = 6;
			} else {
				confirmKey = 6;
				otherKey = 5;
			}

			// Example: at level 3, key 5 hides the node and performs action 7 on slot 1, and key 6
			// posts event -11. At level 9 or a negative level, key 6 confirms, and key 5 is
			// consumed without any effect.
			if(key == confirmKey) {
				GameUtil.setShown(false, node);
				performAction((byte)7, (ScriptObject)node.slots[1]);
			} else if(key == otherKey) {
				if((byte)node.level >= 0 && (byte)node.level <= 8) {
					GameUtil.postEvent(-11, getFourteen(GameUtil.getRoot()));
				}
			} else {
				consumed = false;
			}

			// Only keys other than the two mapped ones reach isBusyAndOk, which then decides
			// whether they count as consumed.
			return consumed || isBusyAndOk(node);
		}
		case 74: {
			int index = 0;

			// Offers the key to each child in slots[1], up to the count in int slot 0. The first
			// child that consumes it wins; if none does, the result is false.
			while(true) {
				if(index >= getIntSlot0(0, node)) {
					return false;
				}

				if(handleAction(key, ((ScriptObject[])node.slots[1])[index])) {
					return true;
				}

				++index;
			}
		}
		case 83:
		case 215:
			return true;
		case 113:
		case 224:
			return isBusyAndOk(node);
		case 123: {
			// The optional child in slot 10, then the child in slot 17, get the key before the
			// menu in slot 12 and the placement keys.
			boolean consumed = node.slots[10] != null && handleAction(key, (ScriptObject)node.slots[10]);
			if(!consumed && !handleAction(key, (ScriptObject)node.slots[17])) {
				ScriptObject menu = (ScriptObject)node.slots[12];
				boolean menuHandled = false;
				if(menu.state == 0) {
					menuHandled = true;
					// Keys 8 to 10 become choices 0 to 2, and only while the menu's state is 0.
					int choice = key - 8;
					switch(key) {
					case 8:
					case 9:
					case 10:
						// Example: key 9 gives choice 1. If the mode in menu slot 1 is already 1,
						// the expanded flag toggles. Otherwise the menu collapses, its mode
						// switches to 1, and 1 is stored in field 0 of the root's counter node.
						boolean sameChoice = choice == getIntSlot6(0, (ScriptObject)menu.slots[1]);
						boolean expand;
						if(sameChoice) {
							if(!GameUtil.isExpanded(menu)) {
								expand = true;
							} else {
								expand = false;
							}

							GameUtil.setExpanded(expand, menu);
						} else {
							GameUtil.setExpanded(false, menu);
							setModeByCode(choice, (ScriptObject)menu.slots[1]);
							GameUtil.setIntField(0, choice, getCounterNode(GameUtil.getRoot()));
						}

						// Action 8 on menu slot 2 runs whenever the menu ends up collapsed, after
						// a mode change and after toggling it closed alike.
						if(!GameUtil.isExpanded(menu)) {
							performAction((byte)8, (ScriptObject)menu.slots[2]);
						}
						break;
					default:
						menuHandled = false;
					}
				}

				consumed = menuHandled;
			} else {
				consumed = true;
			}

			ScriptObject placement = (ScriptObject)node.slots[15];
			ScriptObject selection = GameUtil.getSelection(placement);
			ScriptObject buffer = getBufferNode(placement);
			ScriptObject template = GameUtil.getTemplate(buffer);
			ScriptObject entries = GameUtil.getEntries(template);
			ScriptObject target = GameUtil.getCursor(GameUtil.getSelection(placement));
			// Placement keys run only if nothing above consumed the key, the buffer is unlocked
			// and the node is not blocked. Otherwise the method returns true.
			if(!consumed && !GameUtil.isLocked(buffer) && !isBlocked(node)) {
				boolean handled = true;
				switch(key) {
				case 1:
				case 2:
				case 3:
				case 4:
					((ScriptObject)((ScriptObject)node.slots[14]).slots[7]).state = 0;
					linkSlot(mapInverseCode(key), target);
					GameUtil.setPending(false, node);
					emitFrameSetup(node);
					break;
				case 5:
					// With the selection flag set, a placeable target charges the template cost to
					// the buffer balance, spawns the entry type at the target cell and commits the
					// selection. The result is 3 or 4 when the type matches byte 0 or 1 of the
					// category, and 5 otherwise. Feedback 3 means placed, 4 means not placeable.
					if(isFlagSet(selection)) {
						if(canPlace(target)) {
							GameUtil.adjustBalance(-GameUtil.getCost(GameUtil.getTemplate(buffer)), buffer);
							short typeId = GameUtil.getTypeId(entries);
							spawn(typeId, GameUtil.getCellX(target), getIntValue(target), template);
							GameUtil.commitSelection(selection);
							if((ScriptObject)getFive(placement).slots[1] != null) {
								setActive(true, (ScriptObject)node.slots[20]);
							}

							ScriptObject category = GameUtil.getCategory(placement);
							if(matchesByteAt(typeId, (byte)0, category)) {
								GameUtil.setResult((byte)3, node);
							} else if(matchesByteAt(typeId, (byte)1, category)) {
								GameUtil.setResult((byte)4, node);
							} else {
								GameUtil.setResult((byte)5, node);
							}

							emitFrameSetup(node);
							GameUtil.setFeedback((byte)3, node);
						} else {
							GameUtil.setFeedback((byte)4, node);
						}
					} else {
						((ScriptObject)((ScriptObject)node.slots[14]).slots[7]).state = 0;
						performAction((byte)1, node);
					}

					// Runs after either branch of key 5, so the root's seventh flag is set and
					// state 2 is reset even when nothing was placed.
					setSeventhFlag(true, GameUtil.getRoot());
					resetState2(GameUtil.getRoot());
					break;
				case 6:
					if(isFlagSet(selection)) {
						GameUtil.commitSelection(selection);
						if((ScriptObject)getFive(placement).slots[1] != null) {
							setActive(true, (ScriptObject)node.slots[20]);
						}

						setSeventhFlag(true, GameUtil.getRoot());
					} else {
						// Without the selection flag, key 6 counts as handled only when slot 14
						// lacks the eight flag. In that case state 2 is not reset, although the
						// frame setup still runs.
						handled = !hasEightSet((ScriptObject)node.slots[14]);
					}

					emitFrameSetup(node);
					if(handled) {
						resetState2(GameUtil.getRoot());
					}
					break;
				case 17:
					// Key 17 clears the toolbar group and sets buffer level 4 only when no
					// selection is flagged and slot 1 of the placement's five-node is set.
					if((ScriptObject)getFive(placement).slots[1] != null && !isFlagSet(selection)) {
						clearGroup(GameUtil.getToolbar(GameUtil.getRoot()));
						if(!GameUtil.isLocked(buffer)) {
							setLevel((byte)4, buffer);
						}
					}
					break;
				default:
					handled = false;
				}

				// Keys outside 1 to 6 and 17 return false here, so they stay unconsumed.
				return handled;
			}

			return true;
		}
		case 124: {
			// A node at level 1 swallows every key. Otherwise key 6 dismisses it and performs
			// action 11 on slot 1, key 5 stays unconsumed only when size is 2, and any other key
			// is consumed.
			if(!isEnabled(node) || !GameUtil.isFocused(node) || 1 == (byte)node.level) {
				return true;
			}

			boolean handled = true;
			if(key == 6) {
				GameUtil.dismiss(node);
				performAction((byte)11, (ScriptObject)node.slots[1]);
			} else if(key == 5) {
				if(2 == (byte)node.size) {
					handled = false;
				}
			}

			return handled;
		}
		case 144:
		case 146:
			// Always returns false, so the key keeps travelling even after the child in slot 3 or
			// slot 4 is made visible.
			if(key == 6) {
				GameUtil.setVisible(true, (ScriptObject)node.slots[3]);
			} else if(key == 5) {
				GameUtil.setVisible(true, (ScriptObject)node.slots[4]);
			}

			return false;
		case 154: {
			// A node swallows keys unless the first entry of its short array in slot 3 is zero.
			// Message 9 means that no message is shown.
			if(!isEnabled(node) || !GameUtil.isFocused(node) || (byte)((short[])node.slots[3])[0] != 0) {
				return true;
			}

			byte message;
			boolean consumed;
			// At level 1, keys 3, 4 and 5 show messages 1, 2 and 0. At other levels they show 5, 7
			// and 6, except that key 4 with size 0 is consumed without a message.
			if((byte)node.level == 1) {
				message = 9;
				consumed = true;
				switch(key) {
				case 3:
					message = 1;
					break;
				case 4:
					message = 2;
					break;
				case 5:
					message = 0;
					break;
				default:
					consumed = false;
				}

				if(message != 9) {
					showMessage(message, node);
				}

				if(consumed) {
					return true;
				}
			} else {
				message = 9;
				consumed = true;
				switch(key) {
				case 3:
					message = 5;
					break;
				case 4:
					message = (byte)(node.size == 0?9:7);
					break;
				case 5:
					message = 6;
					break;
				default:
					consumed = false;
				}

				if(message != 9) {
					showMessage(message, node);
				}

				if(consumed) {
					return true;
				}
			}

			// Keys not consumed above fall through here. Key 1 shows message 4, key 2 shows
			// message 3, and key 6 hides the node, performs action 0 on slot 1 and resets state 2.
			// Any other key is consumed silently.
			message = 9;
			switch(key) {
			case 1:
				message = 4;
				break;
			case 2:
				message = 3;
				break;
			case 6:
				GameUtil.setShown(false, node);
				performAction((byte)0, (ScriptObject)node.slots[1]);
				resetState2(GameUtil.getRoot());
				return true;
			default:
				break;
			}

			if(message != 9) {
				showMessage(message, node);
			}

			return true;
		}
		case 209:
			if(isEnabled(node) && GameUtil.isFocused(node)) {
				ScriptObject buffer = getBufferNode(GameUtil.getMenu(GameUtil.getRoot()));
				switch(key) {
				case 5:
					GameUtil.selectNode(buffer);
					GameUtil.dismiss(node);
					break;
				case 17:
					// Key 17 is handled by re-entering this method as key 5, but only when the
					// buffer's status node is of type one.
					if(isTypeOne(getStatusNode(buffer))) {
						handleAction(5, node);
					}
					break;
				default:
					break;
				}
			}

			return true;
		case 223: {
			// The child list in slot 11 gets the key first, and a pending node created below is
			// appended to it.
			if(handleAction(key, (ScriptObject)node.slots[11])) {
				return true;
			} else {
				ScriptObject target = GameUtil.getCursor((ScriptObject)node.slots[10]);
				boolean consumed = true;
				switch(key) {
				case 1:
				case 2:
				case 3:
				case 4:
					// Keys 1 to 4 move the cursor of slot 10, hide that cursor and set the level
					// to 1.
					linkSlot(mapInverseCode(key), target);
					showCursorAt(false, (ScriptObject)node.slots[10]);
					node.level = 1;
					break;
				case 5:
					int cellX = GameUtil.getCellX(target);
					int cellY = getIntValue(target);
					// Key 5 on a settled cell with no pending node in slot 8 looks up the node at
					// that cell. Code fifty rebuilds the pairs. An unoccupied node gets overlay
					// action 19 and a new pending type-2 node. An occupied node does nothing, yet
					// the key is still consumed. Unsettled cells, or an existing pending node,
					// rebuild the pairs and try action -104.
					if(isSettledAt(cellX, cellY, (ScriptObject)node.slots[9])) {
						boolean hasPending = (ScriptObject)node.slots[8] != null;
						if(!hasPending) {
							ScriptObject found = findNode(cellX, cellY, (ScriptObject)node.slots[9]);
							if(isCodeFifty(found)) {
								rebuildPairs(node);
							} else if(!GameUtil.isOccupied(found)) {
								updateOverlayForAction(19, node);
								// Storing the pending node in slot 8 makes later presses of key 5
								// take the rebuild path until slot 8 is cleared.
								node.slots[8] = new ScriptObject(node, (byte)2, GameUtil.getEntries(GameUtil.getScene()), found);
								appendNode((ScriptObject)node.slots[8], (ScriptObject)node.slots[11]);
							}

							break;
						}
					}

					rebuildPairs(node);
					tryAction(-104, node);
					break;
				default:
					consumed = false;
				}

				return consumed;
			}
		}
		default:
			return false;
		}
	}

	/**
	 * A slot checked with "== null ||" is optional, and one checked with "!= null &&" is required;
	 * unchecked slots are assumed non-null. Unlisted tags use isBaseReady. Tags 24, 56 and 148 are
	 * always ready, and tag 214 is ready only in mode 6.
	 */
	public static boolean isReady(ScriptObject node) {
		switch(node.tag) {
		case 5:
			return GameUtil.isLoaded(node) && (node.slots[20] == null || isReady((ScriptObject)node.slots[20])) && node.slots[17] != null && isReady((ScriptObject)node.slots[17]);
		case 9:
		case 40:
		case 207:
		case 210:
		case 212:
		case 227:
			return GameUtil.isLoaded(node) && isReady((ScriptObject)node.slots[16]);
		case 11:
			return GameUtil.isBaseReady(node) && GameUtil.getMenu(GameUtil.getRoot()).slots[5] != null;
		case 24:
		case 56:
		case 148:
			return true;
		case 25:
		case 31:
			return node.slots[2] != null && isReady((ScriptObject)node.slots[2]);
		case 26:
			return node.slots[4] != null && isReady((ScriptObject)node.slots[4]);
		case 36:
		case 189:
		case 191:
			return node.slots[2] != null && isReady((ScriptObject)node.slots[2]);
		case 38:
			return node.slots[14] != null && isReady((ScriptObject)node.slots[14]);
		case 53:
		case 125:
			return isReady((ScriptObject)node.slots[3]) && isReady((ScriptObject)node.slots[5]);
		case 55:
		case 82:
		case 105:
		case 130:
		case 187:
		case 199:
		case 202:
			return GameUtil.isLoaded(node);
		case 66:
		case 91:
		case 109:
		case 121:
			return isAttached(node);
		case 68:
			return node.slots[1] != null && isReady((ScriptObject)node.slots[1]);
		case 69:
			return GameUtil.isValid(node) && isReady((ScriptObject)node.slots[19]);
		case 70:
			return node.slots[4] != null && isReady((ScriptObject)node.slots[4]) && node.slots[3] != null && isReady((ScriptObject)node.slots[3]);
		case 75:
			return node.slots[8] != null && isReady((ScriptObject)node.slots[8]);
		case 76:
		case 188:
			return node.slots[5] != null && node.slots[6] != null && isReady((ScriptObject)node.slots[6]) && isReady((ScriptObject)node.slots[5]);
		case 90:
			return node.slots[9] != null && isReady((ScriptObject)node.slots[9]);
		case 95:
			return node.slots[4] != null && isReady((ScriptObject)node.slots[4]);
		case 114:
			return node.slots[19] != null && isReady((ScriptObject)node.slots[19]) && GameUtil.isLoaded(node);
		case 116:
			return (node.slots[1] == null || isReady((ScriptObject)node.slots[1])) && node.slots[5] != null && isReady((ScriptObject)node.slots[5]) && (node.slots[3] == null || isReady((ScriptObject)node.slots[3])) && (node.slots[2] == null || isReady((ScriptObject)node.slots[2]));
		case 123: {
			ScriptObject root = GameUtil.getRoot();
			if(isAttached(node)) {
				ScriptObject toolbarEntry = (ScriptObject)GameUtil.getToolbar(root).slots[1];
				// Tag 123 needs to be attached, the toolbar entry's slot 0 and this node's slot 14
				// must be ready, the menu in slot 12 must be focused, and the root menu must be
				// open.
				if(toolbarEntry.slots[0] != null && isReady((ScriptObject)toolbarEntry.slots[0]) && isReady((ScriptObject)node.slots[14]) && GameUtil.isFocused((ScriptObject)node.slots[12]) && isMenuOpen(GameUtil.getMenu(root))) {
					return true;
				}
			}

			return false;
		}
		case 126:
			return node.slots[0] != null && isReady((ScriptObject)node.slots[0]);
		case 128:
			return node.slots[1] != null && isReady((ScriptObject)node.slots[1]);
		case 135:
			return node.slots[1] == null || isReady((ScriptObject)node.slots[1]);
		case 144:
		case 146:
			return node.slots[2] != null && isReady((ScriptObject)node.slots[2]);
		case 164:
			if(isAttached(node)) {
				ScriptObject toolbarEntry = (ScriptObject)GameUtil.getToolbar(GameUtil.getRoot()).slots[1];
				return toolbarEntry.slots[1] != null && isReady((ScriptObject)toolbarEntry.slots[1]);
			}

			return false;
		case 167:
			return node.slots[5] != null && isReady((ScriptObject)node.slots[5]) && node.slots[4] != null && isReady((ScriptObject)node.slots[4]);
		case 183:
			return isReady((ScriptObject)node.slots[1]);
		case 205:
			// Tag 205 also requires that the owner of slot 3 matches the owner of root slot 19.
			return node.slots[4] != null && isReady((ScriptObject)node.slots[4]) && isReady((ScriptObject)node.slots[3]) && GameUtil.getOwnerId((ScriptObject)node.slots[3]) == GameUtil.getOwnerId((ScriptObject)GameUtil.getRoot().slots[19]);
		case 211:
			return node.slots[0] != null && isReady((ScriptObject)node.slots[0]);
		case 214:
			return (byte)node.mode == 6;
		case 218:
			return isReady((ScriptObject)node.slots[1]);
		case 220:
			return node.slots[2] != null && isReady((ScriptObject)node.slots[2]);
		case 223:
			return isAttached(node) && isReady((ScriptObject)node.slots[10]);
		case 229:
			return GameUtil.isValid(node);
		case 230:
			return GameUtil.isComplete(node);
		case 231:
			return GameUtil.isValid(node) && isReady((ScriptObject)node.slots[11]) && isReady((ScriptObject)node.slots[8]) && isReady((ScriptObject)node.slots[9]) && isReady((ScriptObject)node.slots[13]);
		case 232: {
			// Tag 232 is ready outright unless the first byte of its slot-2 array is 102; only
			// then must slot 9 exist and be ready.
			boolean unmarked = 102 != ((byte[])node.slots[2])[0];
			return unmarked || node.slots[9] != null && isReady((ScriptObject)node.slots[9]);
		}
		case 235:
			return node.slots[3] != null && isReady((ScriptObject)node.slots[3]);
		default:
			return GameUtil.isBaseReady(node);
		}
	}

	/**
	 * The elapsed time and the animate flag pass unchanged down the tree. Tags 25 and 76 end the
	 * walk, and other tags without their own case recurse into slots 3 and 5.
	 */
	private static void propagate(int elapsed, boolean animate, ScriptObject node) {
		switch(node.tag) {
		case 25:
		case 76:
			break;
		case 188:
			// Mode 0 switches to 1 once slot 6 is ready. Element 0 of slot 6 is stored in slot 1,
			// and root slot 18 is deactivated. This happens a single time.
			if((byte)node.mode == 0 && isReady((ScriptObject)node.slots[6])) {
				Element element = (Element)getElementAt(0, (ScriptObject)node.slots[6]);
				node.slots[1] = element;
				node.mode = 1;
				setActive(false, (ScriptObject)GameUtil.getRoot().slots[18]);
			}

			if(!hasPendingAction(node) && isReady(node)) {
				GameUtil.markReady(node);
			}

			if(animate) {
				// The scene queue is drained into a local array and its count is set to 0. Entries
				// are dropped if the menu buffer is not off and unset, or if the node already
				// holds four markers.
				ScriptObject queue = GameUtil.getEntries(GameUtil.getScene());
				int queued = getIntSlot1(0, queue);
				if(queued > 0) {
					ScriptObject[] pending = new ScriptObject[getIntSlot1(0, queue)];
					for(int index = 0; index < getIntSlot1(0, queue); ++index) {
						pending[index] = ((ScriptObject[])queue.slots[3])[index];
						((ScriptObject[])queue.slots[3])[index] = null;
					}

					GameUtil.setIntField(0, 0, queue);
					if(isOffAndUnset(getBufferNode(GameUtil.getMenu(GameUtil.getRoot())))) {
						for(int index = 0; index < queued; ++index) {
							ScriptObject source = pending[index];
							int gridX = GameUtil.getGridX(source);
							int gridY = GameUtil.getGridY(source);
							// Projects grid cells onto the screen. Example: grid (2, 1) gives
							// screen (32 - 7, 8 + 14) = (25, 22), and the marker sits 9 left and
							// 18 up, at (16, 4).
							int screenX = gridX * 16 - gridY * 7;
							int screenY = gridX * 4 + 14 * gridY;
							short speed = getSpeed(source);
							int frame = GameUtil.getFrame(source);
							int count = GameUtil.getIntField(0, node);
							// Slots 12 to 15 are parallel arrays indexed by the current count, so
							// every marker, anchor, group and speed share one index.
							if(count < 4) {
								ScriptObject marker = new ScriptObject(screenX - 9, screenY - 18, frame, 170);
								emitFrameOps(marker);
								GameUtil.markReady(marker);
								GameUtil.register(marker);
								ScriptObject anchor = new ScriptObject(122);
								initPosition((short)screenX, (short)screenY, (short)140, (short)249, anchor);
								// The three shapes from slot 11 share one anchor and are attached
								// with 2, 5 and 1; only the third part is set not to loop. The
								// group's age in int slot 2 starts at 0.
								ScriptObject group = new ScriptObject(99);
								ScriptObject shapes = (ScriptObject)node.slots[11];
								short[] points = (short[])getElementAt(0, shapes);
								ScriptObject part = new ScriptObject(72);
								GameUtil.loadShape(points, part);
								GameUtil.bindPosition(anchor, part);
								GameUtil.attach((ScriptObject)part.slots[1], 2, part);
								GameUtil.addChild(part, group);
								short[] secondPoints = (short[])getElementAt(1, shapes);
								ScriptObject secondPart = new ScriptObject(72);
								GameUtil.loadShape(secondPoints, secondPart);
								GameUtil.bindPosition(anchor, secondPart);
								GameUtil.attach((ScriptObject)secondPart.slots[1], 5, secondPart);
								GameUtil.addChild(secondPart, group);
								short[] thirdPoints = (short[])getElementAt(2, shapes);
								ScriptObject thirdPart = new ScriptObject(72);
								GameUtil.loadShape(thirdPoints, thirdPart);
								GameUtil.bindPosition(anchor, thirdPart);
								GameUtil.setLooping(false, thirdPart);
								GameUtil.attach((ScriptObject)thirdPart.slots[1], 1, thirdPart);
								GameUtil.addChild(thirdPart, group);
								setIntSlot0(2, 0, group);
								GameUtil.start(group);
								((short[])node.slots[15])[count] = speed;
								((ScriptObject[])node.slots[14])[count] = anchor;
								((ScriptObject[])node.slots[12])[count] = marker;
								((ScriptObject[])node.slots[13])[count] = group;
								// The count read through getIntField(0, node) is written back to
								// slots[8][0], and the next queued entry uses that as its index.
								int newCount = GameUtil.getIntField(0, node) + 1;
								((int[])node.slots[8])[0] = newCount;
							}
						}
					}
				}

				if(isOffAndUnset(getBufferNode(GameUtil.getMenu(GameUtil.getRoot())))) {
					int index = 0;
					while(index < GameUtil.getIntField(0, node)) {
						ScriptObject group = ((ScriptObject[])node.slots[13])[index];
						int age = getIntSlot0(2, group);
						// A group younger than 4000 age units keeps animating; otherwise its entry
						// is removed.
						if(age < 4000) {
							ScriptObject marker = ((ScriptObject[])node.slots[12])[index];
							// Elapsed time builds up in int slot 6. Each time it reaches 100, 100
							// is taken off and the step moves forward modulo 6. Example: 60 then
							// 70 gives 130, which becomes 30 with one step. At most one step
							// happens per call.
							setIntSlot0(6, getIntSlot0(6, marker) + elapsed, marker);
							if(100 <= getIntSlot0(6, marker)) {
								setIntSlot0(6, getIntSlot0(6, marker) - 100, marker);
								setIntSlot0(0, (getIntSlot0(0, marker) + 1) % 6, marker);

								for(int row = 0; row < getIntSlot0(3, marker); ++row) {
									for(int col = 0; col < getIntSlot0(3, marker); ++col) {
										// Example: step 2, row 1, column 4 gives phase 7 % 6 = 1
										// and second (1 + 3) % 6 = 4, so the two layers are half a
										// cycle apart.
										int phase = (getIntSlot0(0, marker) + row + col) % 6;
										int first = phase;
										int second = (phase + 3) % 6;
										// In a nonzero marker mode, a cell whose stored value is
										// above its phase is set to 6 and dropped from the high
										// and low values as -1.
										if(marker.mode != 0) {
											if(readIndexed(row, col, 0, marker) <= phase) {
												GameUtil.setCell(row, col, 0, phase, marker);
											} else {
												GameUtil.setCell(row, col, 0, 6, marker);
												first = -1;
											}

											if(readIndexed(row, col, 1, marker) <= second) {
												GameUtil.setCell(row, col, 1, second, marker);
											} else {
												GameUtil.setCell(row, col, 1, 6, marker);
												second = -1;
											}
										}

										// High and low are written for every cell, so int slots 1
										// and 2 end up with the values from the last row and
										// column.
										int high = -1 == first?second:(first > second?first:second);
										setIntSlot0(1, high, marker);
										int low = -1 == first?second:(first < second?first:second);
										setIntSlot0(2, low, marker);
									}
								}
							}

							update(age, elapsed, group);
							++index;
						} else {
							// expired: move the last entry into this slot and check it next
							((ScriptObject[])node.slots[14])[index] = null;
							((ScriptObject[])node.slots[13])[index] = null;
							// The index does not advance, so the entry moved in from the last slot
							// is checked next, and the loop bound is read again after the count
							// drops.
							release(((ScriptObject[])node.slots[12])[index]);
							((ScriptObject[])node.slots[12])[index] = null;
							int last = GameUtil.getIntField(0, node) - 1;
							((int[])node.slots[8])[0] = last;
							((short[])node.slots[15])[index] = ((short[])node.slots[15])[last];
							((short[])node.slots[15])[last] = -1;
							((ScriptObject[])node.slots[14])[index] = ((ScriptObject[])node.slots[14])[last];
							((ScriptObject[])node.slots[14])[last] = null;
							((ScriptObject[])node.slots[13])[index] = ((ScriptObject[])node.slots[13])[last];
							((ScriptObject[])node.slots[13])[last] = null;
							((ScriptObject[])node.slots[12])[index] = ((ScriptObject[])node.slots[12])[last];
							((ScriptObject[])node.slots[12])[last] = null;
						}
					}
				}
			}
			break;
		case 31:
			// Tag 31 marks itself ready and switches to mode 1 once it is ready, deactivating root
			// slot 18 as tag 188 does.
			if((byte)node.mode == 0 && isReady(node)) {
				GameUtil.markReady(node);
				node.mode = 1;
				setActive(false, (ScriptObject)GameUtil.getRoot().slots[18]);
			}
			break;
		default:
			propagate(elapsed, animate, (ScriptObject)node.slots[3]);
			propagate(elapsed, animate, (ScriptObject)node.slots[5]);
		}

	}
}
