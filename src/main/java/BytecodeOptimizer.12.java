/**
 * Refreshes screen widgets and advances a population simulation, keyed on records whose items
 * arrays hold widgets, lists and cached values at fixed indices. refreshScreen fills the widgets
 * of a few screens chosen by record id. updateSims handles a time-scaled slice of the sims on each
 * call, keeping its progress in rec fields, and its first call (state 0) marks sick sims and picks
 * a random start offset. updateStatus compares live city stats with values cached in rec.items[3]
 * and redraws only what changed. refreshSelection fills either a list of entries or a
 * price-and-upkeep detail panel for one item. The game and city come from getGame and getCity, not
 * from parameters.
 */
public final class BytecodeOptimizer {

    public static Record root;
    public static boolean running = true;
    public static Renderer renderer;
    public static simcitysocieties midlet;
    public static Object monitor;
    public static int[] counters;
    public static boolean pending;
    public static Record mainRecord;
    public static Record spareRecord;
    public static simcitysocieties instance;
    public static short[] table;
    public static boolean changed;

    /**
     * Branches on rec.id; ids 148, 179 and 59 set a title and subtitle, then extra widgets, and
     * finish with SimulationOps.handleDefault. Id 175 returns without calling handleDefault, and
     * every other id only calls it.
     */
    public static void refreshScreen(Record rec) {
        switch (rec.id) {
            case 148: {
                // The title is entry 21 of the list in items[10]. The subtitle is picked from the
                // list in items[16] by the int stored at index 2 of rec.
                Record title = (Record) getElement(21, (Record) rec.items[10]);
                Record titleLabel = (Record) rec.items[13];
                setTitle(new Record(title, 6), titleLabel);
                Record names = (Record) rec.items[16];
                Record subtitle = (Record) getElement(getIntAt(2, rec), names);
                Record subtitleLabel = (Record) rec.items[18];
                SimulationOps.setText(new Record(subtitle, 6), subtitleLabel);
                SimulationOps.handleDefault(rec);
                break;
            }
            case 179: {
                Record city = getCity(getGame());
                Record statsEntry = (Record) SimulationOps.getStats(city).items[4];
                Record title = (Record) getElement(20, (Record) rec.items[10]);
                Record titleLabel = (Record) rec.items[13];
                setTitle(new Record(title, 6), titleLabel);
                Record names = (Record) rec.items[16];
                Record subtitle = (Record) getElement(getIntAt(2, rec), names);
                Record subtitleLabel = (Record) rec.items[18];
                SimulationOps.setText(new Record(subtitle, 6), subtitleLabel);
                Record picture = (Record) rec.items[23];
                SimulationOps.setVisible(true, picture);
                Building building = null;
                Record tab = (Record) rec.items[22];
                // Tab states 0 to 2 choose a building from items[21] by city kind, and state 4
                // chooses one from items[20] by stats category. State 3 hides the picture. Any
                // other state leaves building null while the picture stays visible from the step
                // above.
                if ((byte) tab.state >= 0 && (byte) tab.state <= 2) {
                    int kind = SimulationOps.getKind(getCityInfo(city));
                    building = ((Building[]) rec.items[21])[kind];
                } else if ((byte) tab.state == 3) {
                    SimulationOps.setVisible(false, picture);
                } else if ((byte) tab.state == 4) {
                    byte category = SimulationOps.getCategory(statsEntry);
                    building = ((Building[]) rec.items[20])[category];
                }
                // False only after state 3 hid the picture, so that case skips setting a building
                // and index.
                if (SimulationOps.isVisible(picture)) {
                    setBuilding(building, picture);
                    setIndex(1, picture);
                }
                SimulationOps.handleDefault(rec);
                break;
            }
            case 175: {
                Record progress = (Record) getCityInfo(getCity(getGame())).items[1];
                Record city = getCity(getGame());
                Record cityProgress = (Record) getCityInfo(city).items[1];
                int level = getLevel(SimulationOps.getStats(city));
                int maxLevel = SimulationOps.getMaxLevel(cityProgress);
                Record message;
                // Picks the message template. Level 0, not maxed: template 0 with maxLevel filled
                // in. Level maxLevel - 1: template 2. Level maxLevel: an empty text. Otherwise:
                // template 1 with level and then maxLevel, so level 2 of 5 fills in 2, then 5.
                if (level == 0 && !isMaxed(cityProgress)) {
                    Record text = new Record(((Record[]) rec.items[21])[0], 6);
                    message = text;
                    getEntryAt(text, (byte) 37, maxLevel);
                } else if (level == maxLevel - 1) {
                    message = new Record(((Record[]) rec.items[21])[2], 6);
                } else if (level == maxLevel) {
                    message = new Record(6);
                } else {
                    Record text = new Record(((Record[]) rec.items[21])[1], 6);
                    message = text;
                    getEntryAt(text, (byte) 37, level);
                    getEntryAt(text, (byte) 37, maxLevel);
                }
                SimulationOps.setText(message, (Record) rec.items[22]);
                // Hides all 9 rows first, so only the rows that addRow and the unlock loop show
                // again stay visible.
                for (int row = 0; row < 9; row++) {
                    SimulationOps.setVisible(false, ((Record[]) rec.items[27])[row]);
                }
                // Adds rows in the order of stats 5 to 9, then 0 to 4 without 3, with stat 3 last.
                // Each addRow returns the row count to pass to the next one.
                int rows = 0;
                for (int stat = 5; stat <= 9; stat++) {
                    rows = addRow((byte) stat, rows, rec);
                }
                for (int stat = 0; stat <= 4; stat++) {
                    byte statId = (byte) stat;
                    if (statId != 3) {
                        rows = addRow(statId, rows, rec);
                    }
                }
                int rowCount = addRow((byte) 3, rows, rec);
                if (SimulationOps.hasUnlocks(progress)) {
                    Record unlocks = SimulationOps.getUnlocks(progress);
                    // Each unlock shows the row widget at rowCount + 6 in items[27] and items[19],
                    // but writes its name into the label at rowCount in items[23].
                    for (int n = 0; n < getCount(unlocks); n++) {
                        short itemId = (short) ((int[]) unlocks.items[1])[n];
                        int labelIndex = rowCount;
                        Record currentCity = getCity(getGame());
                        Record currentProgress = (Record) getCityInfo(currentCity).items[1];
                        int rowIndex = rowCount + 6;
                        SimulationOps.setVisible(true, ((Record[]) rec.items[27])[rowIndex]);
                        boolean flagged = checkFlag((byte) 10, currentProgress);
                        // The icon is 1 when flag 10 is set, which wins over maxed. Otherwise it
                        // is 2 if maxed and 0 if not.
                        int icon;
                        if (isMaxed(currentProgress)) {
                            icon = 2;
                        } else {
                            icon = 0;
                        }
                        if (flagged) {
                            icon = 1;
                        }
                        setIndex(icon, ((Record[]) rec.items[19])[rowIndex]);
                        Record name = new Record(SimulationOps.lookupText(itemId, SimulationOps.getTextTable(currentCity)), 6);
                        Record label = ((Record[]) rec.items[23])[labelIndex];
                        SimulationOps.setText(name, label);
                        // center the label vertically inside its parent
                        short top = (short) ((getHeight(SimulationOps.getParent(label)) - getHeight(label)) / 2);
                        // For a parent 31 high and a label 15 high, top is (31 - 15) / 2 = 8. The
                        // label keeps its x.
                        SimulationOps.setPosition(getX(label), top, label);
                        rowCount++;
                    }
                }
                // The content is 144 wide and 31 per row, so 7 rows give a height of 217.
                setSize((short) 144, (short) (rowCount * 31), (Record) rec.items[25]);
                bindScroll((Record) rec.items[26], (Record) rec.items[20], (Record) rec.items[16]);
                updateScroll((Record) rec.items[20]);
                // Whether the scroll position has reached its maximum after binding and updating
                // the scroll state. The result is passed on with items[13].
                boolean atEnd = getScrollPos((Record) rec.items[20]) >= getScrollMax((Record) rec.items[20]);
                addToRecursiveCache(atEnd, (Record) rec.items[13]);
                return;
            }
            case 59: {
                Record selected = (Record) rec.items[20];
                Record title = (Record) getElement(0, (Record) rec.items[16]);
                Record titleLabel = (Record) rec.items[13];
                setTitle(new Record(title, 6), titleLabel);
                Record names = (Record) rec.items[16];
                Record subtitle = (Record) getElement(getIntAt(2, rec), names);
                Record subtitleLabel = (Record) rec.items[18];
                SimulationOps.setText(new Record(subtitle, 6), subtitleLabel);
                // A choice of 12 hides items[22]. Any other value becomes the index of items[21]
                // and shows items[22].
                byte choice = (byte) selected.value;
                if (choice != 12) {
                    setIndex(choice, (Record) rec.items[21]);
                    SimulationOps.setVisible(true, (Record) rec.items[22]);
                } else {
                    SimulationOps.setVisible(false, (Record) rec.items[22]);
                }
                SimulationOps.handleDefault(rec);
                break;
            }
            default:
                SimulationOps.handleDefault(rec);
                break;
        }
    }

    /**
     * step scales the batch with 16 fractional bits, so 65536 means the whole population. Field 1
     * is a cursor of sims already handled, field 7 is the population, and field 8 is a random
     * start offset.
     */
    public static void updateSims(int step, Record rec) {
        // Read once here and used as the modulus for every index in the batch loop.
        int simCount = SimulationOps.getField(7, rec);
        // One-time setup on the first call, which moves state to 1 so it never repeats.
        if (rec.state == 0) {
            rec.state = 1;
            Record game = getGame();
            int total = SimulationOps.getField(7, rec);
            // Example: a rate of 30, 20 sims and field 9 at 10 give 600 / 100 - 200 / 100 = 4 sick
            // sims. The result is capped at total, and a negative result marks none.
            int sick = getRate((byte) 4, getHealth(SimulationOps.getStats(getCity(game)))) * total / 100 - total * SimulationOps.getField(9, rec) / 100;
            int sickCount = total;
            if (sick < total) {
                sickCount = sick;
            }
            Record message = new Record(SimulationOps.text("sim sick :"), 6);
            SimulationOps.append(new Record(sickCount, 6), message);
            System.out.println(message);
            if (sickCount > 0) {
                // Sick sims form one wrap-around run from a random offset, so with 10 sims, offset
                // 8 and 3 sick, sims 8, 9 and 0 get flag 27.
                short offset = generateRandomValue((short) 0, (short) (total - 1));
                for (int n = 0; n < sickCount; n++) {
                    setFlag(27, true, ((Sim[]) rec.items[1])[(n + offset) % total].props);
                }
            }
            if (simCount > 0) {
                SimulationOps.setField(8, generateRandomValue((short) 0, (short) (simCount - 1)), rec);
            }
        }
        // share of the population handled in this step
        int budget = -(-(step * SimulationOps.getField(7, rec)) >> 16 << 16) >> 16;
        int batch;
        // The batch is the smaller of budget and the sims left after the cursor, so the cursor
        // never passes the population.
        if (budget < (batch = SimulationOps.getField(7, rec) - SimulationOps.getField(1, rec))) {
            batch = budget;
        }
        for (int n = 0; n < batch; n++) {
            int index = (SimulationOps.getField(1, rec) + n + SimulationOps.getField(8, rec)) % simCount;
            Sim sim = ((Sim[]) rec.items[1])[index];
            // Clears the active and highlight marks before this pass decides the sim's action
            // again.
            setActive(false, sim);
            SimulationOps.setHighlighted(false, sim);
            if (sim.home != null) {
                SimulationOps.setAction(getActionFor(sim.home), sim);
            }
            if (sim.job != null) {
                SimulationOps.refresh(sim);
                int chance = SimulationOps.getStat((byte) 1, SimulationOps.getProfile(sim.score));
                // A sim with a job and without flag 27 commits when a roll from 0 to 99 is below
                // its stat-1 chance. Any other sim counts another day in counter 0.
                if (!SimulationOps.hasFlag(27, sim.props) && generateRandomValue((short) 0, (short) 99) < chance && !SimulationOps.hasFlag(27, sim.props)) {
                    SimulationOps.commit(sim);
                } else {
                    SimulationOps.setCounter(0, (byte) (getCounter(0, sim.props) + 1), sim.props);
                    byte days = getCounter(0, sim.props);
                    byte age = getAge(sim);
                    boolean expired;
                    // Ages up to 5 expire after 4 days, up to 30 after 7, up to 50 after 10, and
                    // older sims never expire here. Age 20 with a count of 7 expires.
                    if (5 >= age) {
                        expired = 4 <= days;
                    } else if (30 >= age) {
                        expired = 7 <= days;
                    } else if (50 >= age) {
                        expired = 10 <= days;
                    } else {
                        expired = false;
                    }
                    if (expired) {
                        SimulationOps.expire(sim);
                    }
                    if (!SimulationOps.hasFlag(27, sim.props)) {
                        scheduleNext(sim);
                    }
                }
            } else {
                // A jobless sim without flag 27 tries to find a job when its roll is below its
                // stat-2 chance.
                int chance = SimulationOps.getStat((byte) 2, SimulationOps.getProfile(sim.score));
                if (!SimulationOps.hasFlag(27, sim.props) && generateRandomValue((short) 0, (short) 99) < chance) {
                    tryAssign(sim);
                }
                // Getting a job resets the jobless counter 2. Otherwise the counter grows and the
                // home-type limit below decides when complete runs.
                if (sim.job != null) {
                    SimulationOps.setCounter(2, (byte) 0, sim.props);
                    SimulationOps.refresh(sim);
                    SimulationOps.commit(sim);
                } else {
                    SimulationOps.setCounter(2, (byte) (getCounter(2, sim.props) + 1), sim.props);
                    SimulationOps.step(sim);
                    if (sim.home != null) {
                        byte days = getCounter(2, sim.props);
                        int limit;
                        // Home type 0 allows 12 days, type 1 allows 8 and type 2 allows 5. Other
                        // types give -1, which any count of 0 or more reaches at once.
                        switch (SimulationOps.getHomeType(sim.home)) {
                            case 0:
                                limit = 12;
                                break;
                            case 1:
                                limit = 8;
                                break;
                            case 2:
                                limit = 5;
                                break;
                            default:
                                limit = -1;
                                break;
                        }
                        if (days >= limit) {
                            SimulationOps.complete(sim);
                        }
                    }
                    if (!SimulationOps.hasFlag(27, sim.props)) {
                        scheduleNext(sim);
                    }
                }
            }
            // Dispatch sees flag 27 before it is cleared just below, so a sim marked sick at setup
            // skips dispatch on this pass.
            if (sim.job != null && !SimulationOps.hasFlag(24, sim.props) && !SimulationOps.hasFlag(27, sim.props)) {
                SimulationOps.dispatch(sim);
            }
            // Resets the per-pass state. Clearing flag 27 here means the sickness mark only
            // affects the first pass over each sim after setup.
            SimulationOps.setAction(-1, sim);
            sim.idle = 0;
            setFlag(25, false, sim.props);
            setFlag(27, false, sim.props);
            // The scan starts at a random sim and skips the current one. A candidate takes the
            // lead if none is chosen yet, if it is less idle, or if it has a job, and the scan
            // stops at a sim with a job and idle 0. With one sim, best stays -1 and nothing
            // changes.
            if (SimulationOps.hasFlag(26, sim.props)) {
                // look for a partner, preferring the least idle one or one with a job
                int best = -1;
                int bestIdle = -1;
                boolean found = false;
                short offset = generateRandomValue((short) 0, (short) (SimulationOps.getField(7, rec) - 1));
                for (int tries = 0; tries < SimulationOps.getField(7, rec) && !found; tries++) {
                    int other = (tries + offset) % SimulationOps.getField(7, rec);
                    if (other != index) {
                        Sim candidate = ((Sim[]) rec.items[1])[other];
                        int idle = candidate.idle;
                        if (bestIdle == -1 || idle < bestIdle || candidate.job != null) {
                            best = other;
                            bestIdle = idle;
                            if (candidate.job != null && idle == 0) {
                                found = true;
                            }
                        }
                    }
                }
                if (best != -1) {
                    Sim current = ((Sim[]) rec.items[1])[index];
                    Sim partner = ((Sim[]) rec.items[1])[best];
                    setFlag(26, false, current.props);
                    SimulationOps.setAction(3, current);
                    // The partner's action is reset only when its score is at least -30.
                    if (partner.score >= -30) {
                        SimulationOps.setAction(-1, partner);
                    }
                }
            }
        }
        // Advances the cursor by the batch, so later calls continue from where this one ended.
        SimulationOps.setField(1, SimulationOps.getField(1, rec) + batch, rec);
    }

    /**
     * rec.items[3] caches the last shown value of stats 0 to 9, and each part below redraws only
     * when its cached value differs.
     */
    public static void updateStatus(Record rec) {
        boolean statsChanged = false;
        // Stats 0 to 4 each map to an icon index through the table in panel.items[9][0] and are
        // shown on the widget with the same index in panel.items[10].
        for (int stat = 0; stat <= 4; stat++) {
            int amount = SimulationOps.getStat((byte) stat, SimulationOps.getStats(getCity(getGame())));
            if (amount != ((int[]) rec.items[3])[stat]) {
                Record panel = (Record) rec.items[1];
                setIndex(SimulationOps.indexFor(((Record[]) panel.items[9])[0], amount), ((Record[]) panel.items[10])[(byte) stat]);
                ((int[]) rec.items[3])[stat] = amount;
                statsChanged = true;
            }
        }
        if (statsChanged) {
            SimulationOps.invalidate(rec);
        }
        boolean barsChanged = false;
        Record stats = SimulationOps.getStats(getCity(getGame()));
        int population = SimulationOps.getStat((byte) 5, stats);
        boolean populationChanged = population != ((int[]) rec.items[3])[5];
        if (populationChanged) {
            setCount(population, (Record) rec.items[1]);
            ((int[]) rec.items[3])[5] = population;
        }
        // The average is stat 6 divided by population, or 0 for no population. A sum of 250 over
        // 10 sims shows 25, in the slot given by the int at index 3 of the panel.
        int sum = SimulationOps.getStat((byte) 6, stats);
        if (populationChanged || sum != ((int[]) rec.items[3])[6]) {
            Record panel = (Record) rec.items[1];
            int average;
            if (population == 0) {
                average = 0;
            } else {
                average = sum / population;
            }
            int slot = getIntAt(3, panel);
            setIndex(SimulationOps.indexFor(((Record[]) panel.items[9])[1], average), ((Record[]) panel.items[10])[slot]);
            ((int[]) rec.items[3])[6] = sum;
            barsChanged = true;
        }
        // Stats 7 to 9 drive bars 2 to 4. With no population the bars are set to 0 and redrawn on
        // every call, while the cache still takes the real value.
        for (int stat = 7; stat <= 9; stat++) {
            int amount = SimulationOps.getStat((byte) stat, stats);
            if (populationChanged || amount != ((int[]) rec.items[3])[stat] || population == 0) {
                if (population > 0) {
                    setBar((byte) (stat - 5), amount, (Record) rec.items[1]);
                } else {
                    setBar((byte) (stat - 5), 0, (Record) rec.items[1]);
                }
                ((int[]) rec.items[3])[stat] = amount;
                barsChanged = true;
            }
        }
        if (barsChanged) {
            SimulationOps.invalidate(rec);
        }
        // The mood is clamped to the range -100 to 100, so 130 is shown as 100, and it is cached
        // in field 0 of rec.
        int mood = SimulationOps.getField(1, getEvents(SimulationOps.getStats(getCity(getGame()))));
        int clamped = mood;
        if (mood < -100) {
            clamped = -100;
        } else if (mood > 100) {
            clamped = 100;
        }
        if (clamped != SimulationOps.getField(0, rec)) {
            SimulationOps.setMeter(clamped, (Record) rec.items[1]);
            SimulationOps.setField(0, clamped, rec);
            SimulationOps.invalidate(rec);
        }
        // The mode logic below runs only while state is 0, and each path that settles a mode sets
        // it to 1.
        if (rec.state != 0) {
            return;
        }
        Record cityStats = SimulationOps.getStats(getCity(getGame()));
        Record events = getEvents(cityStats);
        Record hud = (Record) rec.items[1];
        // Mode 4 looks for a message to show. Kind 6 only sets state to 1 and keeps mode 4. Other
        // kinds show their message from hud.items[11] and lower the mode to 1.
        if ((byte) getShortAt(6, hud) == 4) {
            Record info = (Record) cityStats.items[4];
            if (info.items[2] != null) {
                byte kind = (byte) ((Record) info.items[2]).state;
                if (kind == 6) {
                    rec.state = 1;
                } else {
                    showMessage(((Record[]) hud.items[11])[kind], (Record) hud.items[17]);
                    if (1 < (byte) getShortAt(6, hud)) {
                        setShortAt(6, (short) 1, hud);
                    }
                }
            } else if (getEvents(cityStats).state != 0) {
                // With pending events, message 0 from hud.items[13] is shown, otherwise message 1,
                // and the mode is lowered to 2 if it is higher.
                int pick;
                if (SimulationOps.getPending(events) > 0) {
                    pick = 0;
                } else {
                    pick = 1;
                }
                showMessage(((Record[]) hud.items[13])[pick], (Record) hud.items[17]);
                if (2 < (byte) getShortAt(6, hud)) {
                    setShortAt(6, (short) 2, hud);
                }
            }
        }
        // Any mode other than 4, whether set at the start or just lowered, is applied between
        // beginUpdate and endUpdate, saved in field 0 of the settings, and ends further updates by
        // disabling rec.
        if ((byte) getShortAt(6, hud) != 4) {
            rec.state = 1;
            beginUpdate((Record) hud.items[18]);
            setMode((byte) getShortAt(6, hud), hud);
            Record settings = SimulationOps.getSettings(getGame());
            SimulationOps.setField(0, (byte) getShortAt(6, hud), settings);
            endUpdate((Record) hud.items[18]);
            setEnabled(false, rec);
        }
    }

    /**
     * Only id 154 is filled. Any other id sets state to 1, hides items[0] and returns.
     */
    public static void refreshSelection(Record rec) {
        if (rec.id != 154) {
            rec.state = 1;
            SimulationOps.setVisible(false, (Record) rec.items[0]);
            return;
        }
        Record panel = getPanel(rec);
        rec.value = 0;
        // In list mode, the entries in tab.items[2] become items[4], and the saved selection comes
        // from the settings array at items[7], indexed by tab.
        if (SimulationOps.isListMode(rec)) {
            Record tab = (Record) rec.items[6];
            rec.items[4] = (Record) tab.items[2];
            byte tabIndex = SimulationOps.getTab(tab);
            int selection = ((int[]) SimulationOps.getSettings(getGame()).items[7])[tabIndex];
            Record entries = (Record) rec.items[4];
            Record texts = SimulationOps.getTextTable(getCity(getGame()));
            Record list = (Record) panel.items[19];
            // Checked before the list is rebuilt, so focus goes back to the list only when the
            // game already pointed at it.
            boolean same = isSame((Record) getGame().items[6], list);
            // Clears the old text entries, using the old count at index 2 before the count is
            // reset and replaced by the new entry count.
            for (int n = 0; n < getIntAt(2, panel); n++) {
                ((Record[]) panel.items[26])[n] = null;
            }
            panel.items[26] = null;
            setIntAt(2, 0, panel);
            setIntAt(2, getCount(entries), panel);
            int count = getIntAt(2, panel);
            panel.items[26] = new Record[count];
            for (int n = 0; n < count; n++) {
                ((Record[]) panel.items[26])[n] = new Record(SimulationOps.lookupText(((short[]) entries.items[1])[n], texts), 6);
            }
            SimulationOps.fillList((Record[]) panel.items[26], count, (Record) panel.items[19], 17, (Record) panel.items[20]);
            SimulationOps.setSelection(selection, (Record) panel.items[19]);
            SimulationOps.setVisible(true, (Record) panel.items[19]);
            if (same) {
                SimulationOps.focus((Record) panel.items[19]);
            }
            Record current = (Record) rec.items[4];
            // The selection is read back from the panel after filling, and the entry id at that
            // position is handed to the tab before its details are applied.
            int selected = SimulationOps.getSelection(panel);
            SimulationOps.setItemId(((short[]) current.items[1])[selected], tab);
            apply(SimulationOps.getDetails(tab), rec);
            return;
        }
        Record item = (Record) rec.items[5];
        short itemId = SimulationOps.getItemId(item);
        Record texts = SimulationOps.getTextTable(getCity(getGame()));
        // The icon index is 11 for special items, 12 for upgrades and 9 for everything else.
        if (isSpecial(item)) {
            setIndex(11, (Record) panel.items[14]);
        } else if (SimulationOps.isUpgrade(item)) {
            setIndex(12, (Record) panel.items[14]);
        } else {
            setIndex(9, (Record) panel.items[14]);
        }
        SimulationOps.setPreview(itemId, panel);
        setTitle(new Record(SimulationOps.lookupText(itemId, texts), 6), (Record) panel.items[20]);
        SimulationOps.setVisible(false, (Record) panel.items[32]);
        int price = SimulationOps.getPrice(item);
        // Upgrades show amount 2 of the item instead of its price.
        if (SimulationOps.isUpgrade(item)) {
            price = getAmount(2, item);
        }
        int upkeep = getUpkeep(item);
        Record[] labels = (Record[]) panel.items[28];
        Record priceLabel = labels[2];
        Record spareLabel = labels[3];
        Record upkeepLabel = labels[4];
        SimulationOps.setText(new Record(price, 6), priceLabel);
        SimulationOps.fitText(priceLabel);
        SimulationOps.setText(new Record(upkeep, 6), upkeepLabel);
        SimulationOps.fitText(upkeepLabel);
        short frameWidth = SimulationOps.getWidth((Record) panel.items[21]);
        short priceWidth = SimulationOps.getWidth(priceLabel);
        short width;
        // width is the wider of the price and upkeep labels.
        if (priceWidth > (width = SimulationOps.getWidth(upkeepLabel))) {
            width = priceWidth;
        }
        // keep the frame's right edge and fit it to the wider label
        short left = (short) (getX((Record) panel.items[21]) + frameWidth - width);
        Record frame = (Record) panel.items[21];
        setSize(width, getHeight((Record) panel.items[21]), frame);
        Record movedFrame = (Record) panel.items[21];
        SimulationOps.setPosition(left, getY((Record) panel.items[21]), movedFrame);
        // Centres each label in the new frame, so a 30-wide label in a 40-wide frame at 120 is
        // placed at 125.
        SimulationOps.setPosition((short) (left + (width - SimulationOps.getWidth(priceLabel)) / 2), getY(priceLabel), priceLabel);
        SimulationOps.setPosition((short) (left + (width - SimulationOps.getWidth(upkeepLabel)) / 2), getY(upkeepLabel), upkeepLabel);
        SimulationOps.setVisible(false, spareLabel);
        SimulationOps.setVisible(true, priceLabel);
        SimulationOps.setVisible(true, upkeepLabel);
        SimulationOps.setVisible(true, (Record) panel.items[21]);
        SimulationOps.setInfo(new Record(describe(itemId, texts), 6), panel);
        ((short[]) rec.items[3])[0] = -1;
    }
}
