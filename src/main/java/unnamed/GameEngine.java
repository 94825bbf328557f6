/*
 * Runs one tower-defence match on a MIDP canvas. It loads sprites and config files a step at a
 * time, builds a level from GameInfo, runs the build and wave phases, and draws the map, towers,
 * creeps, HUD and hint arrows. The static state number drives both update and render; setState
 * lets outside code change it, and showMessage parks the engine in state 6 until a key returns it
 * to a stored state. Towers live in a Hashtable keyed by small positive Integers that are also
 * written into the map cells they cover, while towerDrawOrder holds the same towers sorted for
 * painting. startLevel must run before play because it picks activeMap and enters the map-loading
 * state, and readState must read fields in exactly the order writeState writes them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import ru.lanvetia.general.MIDlet;

/**
 * Most fields are per instance, but state, resumeState, levelType, levelActive and the pending
 * message are static. They are therefore shared by every engine object, and getState can read the
 * state without an instance.
 */
public final class GameEngine {

    /**
     * Seeded from the clock, so each run rolls different starting money in beginLevel.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * update clamps every deltaTime to this many milliseconds. A 200 ms stall therefore advances
     * timers, creeps and the camera by only 50 ms, which keeps per-frame moves bounded.
     */
    public static int maxFrameStep = 50;
    /**
     * Colour values passed to Graphics.setColor for tower range discs, the hint box, and the
     * selector frame when a cell is or is not usable.
     */
    public static int rangeColor = 0x00000936;
    public static int invalidSelectorColor = 0x00FF0000;
    public static int validSelectorColor = 0x002080FF;

    /**
     * State that update switches to once map loading finishes; beginLevel sets it to 3 so the
     * camera is placed first.
     */
    private static int resumeState = 0;

    /**
     * Drives update and render: 0 does nothing, 1 loads the map, 2 loads resources, 3 places the
     * camera, 4 is the build phase, 5 is the pause after a wave, 6 waits on a message, 7 places a
     * tower, 8 runs a wave, 9 ends the level, 10 pans to the spawn point, and 21 to 29 form the
     * scripted sequence entered from level type 3.
     */
    private static int state = 0;
    
    /**
     * Text the host shows while state is 6; hideMessage clears it.
     */
    public static String pendingMessage;
    /**
     * State to restore when the shown message is dismissed; showMessage stores it and state 6
     * copies it back into state.
     */
    private static byte pendingMessageType;
    /**
     * Key source queried each frame through isPressed for new presses and isHeld for keys kept
     * down.
     */
    private GameCanvas input;

    public GameScreen host;
    
    
    /**
     * Set by beginLevel and cleared when the level ends in state 9 or after the last listed wave.
     */
    public static boolean levelActive = false;

    /**
     * Index into gameConfigs. Types 0 and 2 read waves from LevelInfo, while 1 and 3 generate
     * them. Type 2 uses alternateMap and two players, and type 3 runs the scripted states and is
     * never saved.
     */
    private static int levelType = 0;
    
    /**
     * Points at normalMap or alternateMap, chosen by startLevel; reset sets it to null until the
     * next level starts.
     */
    public GameMap activeMap;
    public GameMap alternateMap;
    public GameMap normalMap;
    

    /**
     * Player whose turn it is, 0 or 1. It indexes cursorX, cursorY and spawnTimers and selects
     * which resources counter getResources reports.
     */
    private int currentPlayer = 0;

    /**
     * Key 0 is the "nothing selected" marker. Real tower keys come from nextTowerKey and start at
     * 1, so it never matches a tower.
     */
    private static final Integer noTower = new Integer(0);
    /**
     * Recomputed every frame by selectTower from the cursor cell; it is noTower when the cursor is
     * not on one of the current player's towers.
     */
    private Integer selectedTowerId = noTower;
    /**
     * Whether the cursor cell can take a tower this frame; selectTower sets it and the placement
     * states and selector drawing read it.
     */
    private boolean canPlace = false;

    /**
     * Maps Integer keys to Tower objects. The same key, cast to a byte, is written into the map
     * cells a tower covers, so keys must stay within 1 to 127.
     */
    private Hashtable towers; 
    /**
     * The towers of the table sorted by row and then column, so towers lower on the screen paint
     * over those above. It is created lazily by insertIntoDrawOrder and may be null.
     */
    private Vector towerDrawOrder;

    /**
     * Money of player 0 and player 1; addResources changes them and either may go negative.
     */
    private int resources0 = 0;
    private int resources1 = 0;

    /**
     * Starting money recorded as debt when GameInfo.credit is set. startNextWave subtracts it from
     * resources and zeroes it, so it is paid back once.
     */
    private int credit0 = 0;
    private int credit1 = 0;


    /**
     * Zero-based wave number; removeDeletedTowers advances it after each wave, and the HUD shows
     * it plus one.
     */
    public int waveIndex;
    /**
     * Counts down through loseLife; at zero or below, the level ends after the post-wave pause.
     */
    private int lives;
    /**
     * Copied from GameInfo.buildInRadius. When set, canPlaceAt allows a new tower only inside the
     * range of one of the player's own towers.
     */
    private boolean buildInRadius = false;

    /**
     * Countdown reused by several states. State 8 cycles it through 1000 ms for the blinking
     * fast-forward icon, and state 5 waits it out before the next wave.
     */
    private int waveTimer = 2000;

    /**
     * Build-phase countdown in milliseconds for each player, refilled from GameInfo.buildTime by
     * createMobs.
     */
    private int[] spawnTimers = null;

    /**
     * Key-repeat timing shared by all four cursor directions. A fresh press resets it, and a key
     * held for a total of 1000 ms shortens the repeat from 100 ms to 25 ms.
     */
    private int holdDelay = 100;
    private int holdAccumulator = 0;
    private int holdTotal = 0;

    /**
     * Only set for level type 3. It holds the first GameInfo tower, which is never placed; its
     * cell and type are what the scripted states ask the player to build.
     */
    private Tower firstTower;

    /**
     * Hint cycle: state 0 hides the hint for blinkTimer ms (1500), and state 1 shows it for 2000
     * ms before hiding again.
     */
    private int blinkState = 0;
    private int blinkTimer = 1500;

    /**
     * Current hint text wrapped to 120 px, its top y, its total pixel height and the world point
     * its arrow aims at.
     */
    private String[] hintLines;
    private int hintY;
    /**
     * Position in the twelve-step hint cycle that chooseHint advances and drawHint reads.
     */
    private int hintStep = 0;
    private int hintHeight;
    private int hintTargetY;
    private int hintTargetX;
    /**
     * True while the contextual hint points at the edge of the selected tower's range. The next
     * contextual hint then points at the tower itself and clears it.
     */
    private boolean hintOnTower = false;

    /**
     * Values read by readState and applied by beginLevel when a level resumes from a save.
     */
    private boolean fromSave;
    private int savedWave;
    private int savedLives;
    private int savedResourcesA;
    private int savedResourcesB;
    private Hashtable savedTowers;

    

    /**
     * Per-route point where a creep last leaves tower range, found by findPassPoints before each
     * wave and checked by markMobPassed.
     */
    private int[] passX = null;
    private int[] passY = null;

    /**
     * Set once every spawned creep has passed its route's pass point. This enables the
     * fast-forward key in state 8.
     */
    private boolean waveComplete = false;
    /**
     * When true, towers stop acting and each creep updates eight times per frame, so the wave
     * finishes quickly.
     */
    private boolean fastForward = false;

    /**
     * Type of the tower being placed in states 7, 24 and 28; state 23 compares it with firstTower.
     */
    public int pendingTowerType = 0;

    /**
     * Creeps of the current wave, with mobOrder holding their indices sorted by y for drawing and
     * spawnedCount counting how many have entered play.
     */
    public Creep[] mobs;
    public int[] mobOrder;
    public int spawnedCount = 0;

    /**
     * Creeps not yet killed or leaked; rewardKill and loseLife lower it, and at zero the wave
     * ends.
     */
    private int mobsRemaining = 0;
    /**
     * Milliseconds between spawns, from MonsterInfo.delay, and the time gathered toward the next
     * spawn.
     */
    private int spawnInterval;
    private int spawnAccumulator;

    /**
     * HUD images that the drawing methods read at fixed indices 0 through 11, and the two images
     * of the loading progress bar.
     */
    private ImageFrame[] hudSprites;
    private ImageFrame[] iconSprites;

    /**
     * Next loadStep step, from 0 to 20; renderLoading also uses it as progress.
     */
    private int initStep = 0;

    /**
     * World point drawn at the screen centre (120, 160), so a world x appears at x - cameraX +
     * 120.
     */
    public int cameraX;
    public int cameraY;

    /**
     * Cursor cell of each player. It is the top-left cell of the 2x2-tile selection, so (cell + 1)
     * << tileShift is the pixel centre of that selection.
     */
    private int[] cursorX = new int[2];
    private int[] cursorY = new int[2];
    

	private Vector gameConfigs = null;
    private Vector levelConfigs = null;
    private Vector towerConfigs = null;
    private Vector monsterConfigs = null;
    

    /**
     * Creates both maps before reset, which calls reset on each of them. It also loads the two
     * progress-bar images and allocates spawnTimers for later use by createMobs. It ends in state
     * 2, so the first update calls begin loadStep.
     */
    public GameEngine(GameScreen host, GameCanvas input) {
        hintStep = 0;
        levelActive = false;
        hintOnTower = false;
        buildInRadius = false;
        this.host = host;
        this.input = input;

        activeMap = null;

        normalMap = new GameMap(this);
        alternateMap = new GameMap(this);

        try {
			GuiImageLoader reader = new GuiImageLoader();
            // The loaded array is read as iconSprites[0] for the bar frame and iconSprites[1] for
            // the fill segment in drawWaveIndicator.
            reader.requestId(19);
            reader.requestId(18);
			iconSprites = reader.loadImages();
		} catch (Exception exception) {
			Log.log("Engine::Constructor() error loading image -> " + exception);
		}
        
        spawnTimers = new int[2];
        reset();
        state = 2;
        Log.log("Engine: Ok");
    }

    /**
     * Does one loading step per call, so the loading bar can redraw between steps. Steps 0 and 1
     * load images; 16 to 19 parse monsters, levels, towers and game settings; other numbers only
     * advance the counter. It returns true while more steps remain. It returns false once past the
     * end, or when a config file yields null or throws, and state 2 reacts to false by calling
     * host.showOptions.
     */
    public final boolean loadStep() {
        try {
            // Post-increment: the switch sees the old step and initStep already points at the next
            // one, even when a case returns early.
            switch (initStep++) {
                case 0: {
                	GuiImageLoader reader = new GuiImageLoader();
                    reader.requestId(14);
                    reader.requestId(6);
                    reader.requestId(7);
                    reader.requestId(17);
                    reader.requestId(16);
                    reader.requestId(15);
                    reader.requestId(8);
                    reader.requestId(9);
                    reader.requestId(21);
                    reader.requestId(20);
                    reader.requestId(22);
                    reader.requestId(23);
                    // Twelve requests, later read as hudSprites[0] to [11] by the drawing methods.
                    hudSprites = reader.loadImages();
                    return true;
                }
                case 1:
                    TowerInfo.loadImages();
                    return true;
                case 16: {
                    try {
                        InputStream stream = MIDlet.getInstance().getClass().getResourceAsStream("/monsters.txt");
                        DataInputStream dataStream = new DataInputStream(stream);
                        // loadMonsters failing or returning null makes this step return false; the
                        // next three cases follow the same pattern for their files.
                        monsterConfigs = MonsterInfo.loadMonsters(dataStream);
                        dataStream.close();
                    } catch (Exception exception) {
                        monsterConfigs = null;
                        Log.log("global monsters parse error");
                    }

                    if (monsterConfigs == null) {
                        return false;
                    }

                    return true;
                }
                case 17: {
                    try {
                        InputStream stream = MIDlet.getInstance().getClass().getResourceAsStream("/levels.txt");
                        DataInputStream dataStream = new DataInputStream(stream);
                        levelConfigs = LevelInfo.load(dataStream);
                        dataStream.close();
                    } catch (Exception exception) {
                        levelConfigs = null;
                        Log.log("Engine::init = " + exception);
                    }

                    if (levelConfigs == null) {
                        return false;
                    }

                    return true;
                }
                case 18: {
                    try {
                        InputStream stream = MIDlet.getInstance().getClass().getResourceAsStream("/towers.txt");
                        DataInputStream dataStream = new DataInputStream(stream);
                        towerConfigs = TowerInfo.loadTowers(dataStream);
                        dataStream.close();
                    } catch (Exception exception) {
                        towerConfigs = null;
                        Log.log("Engine::init = " + exception);
                    }

                    if (towerConfigs == null) {
                        return false;
                    }

                    return true;
                }
                case 19: {
                    try {
                        InputStream stream = MIDlet.getInstance().getClass().getResourceAsStream("/game.txt");
                        DataInputStream dataStream = new DataInputStream(stream);
                        gameConfigs = GameInfo.load(dataStream);
                        dataStream.close();
                    } catch (Exception exception) {
                        gameConfigs = null;
                        Log.log("Engine::init = " + exception);
                    }

                    if (gameConfigs == null) {
                        return false;
                    }

                    return true;
                }
                default:
                    break;
            }
        } catch (Exception exception) {
            Log.log("Engine::init() error -> " + exception);
        }

        // Worked order: the call with initStep 19 runs case 19 and returns true. The next call
        // switches on 20, falls to default, leaves initStep at 21 and returns false.
        if (initStep < 20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches by the parsed type field, not by list position, so file order does not matter. It
     * logs and returns null when no entry matches, which callers then dereference.
     */
    public final TowerInfo getTowerInfo(int index) {
        for (int i = 0; i < towerConfigs.size(); i++) {
            if (((TowerInfo) towerConfigs.elementAt(i)).type == index) {
                return (TowerInfo) towerConfigs.elementAt(i);
            }
        }

        Log.log("cant find tower info m_type - " + index);
        return null;
    }

    /**
     * Same linear search keyed on typeId; null when the monster type is absent.
     */
    public final MonsterInfo getMonsterInfo(int index) {
        for (int i = 0; i < monsterConfigs.size(); i++) {
            if (((MonsterInfo) monsterConfigs.elementAt(i)).typeId == index) {
                return (MonsterInfo) monsterConfigs.elementAt(i);
            }
        }

        Log.log("cant find monster m_type - " + index);
        return null;
    }

    /**
     * Same linear search over game settings, keyed on type, which is levelType here.
     */
    public final GameInfo getGameInfo(int index) {
        for (int i = 0; i < gameConfigs.size(); i++) {
            if (((GameInfo) gameConfigs.elementAt(i)).type == index) {
                return (GameInfo) gameConfigs.elementAt(i);
            }
        }

        Log.log("cant find game m_type - " + index);
        return null;
    }

    /**
     * Looks up by position: wave n uses the nth LevelInfo entry, and an index past the list
     * throws.
     */
    public final LevelInfo getLevelInfo(int index) {
        return (LevelInfo) levelConfigs.elementAt(index);
    }

    /**
     * A negative level means "resume": the save at saveSlot supplies the level type as its first
     * int and fills the saved* fields for beginLevel. On success state becomes 1, and update then
     * loads the map and calls beginLevel.
     */
    public final void startLevel(int level, int saveSlot) {
        try {
            // reset clears fromSave, so the flag is assigned only after it.
            reset();

            if (level < 0) {
                fromSave = true;
                levelType = loadEngine(saveSlot);
            } else {
                fromSave = false;
                levelType = level;
            }

            GameInfo gameInfo = getGameInfo(levelType);

            // Level type 2 uses the second map object; types 0, 1 and 3 share normalMap. Any other
            // value leaves activeMap null from reset, and the loadMap call throws into the catch.
            switch (levelType) {
                case 0:
                case 1:
                case 3:
                    activeMap = normalMap;
                    break;
                case 2:
                    activeMap = alternateMap;
                    break;
            }

            activeMap.loadMap("/" + gameInfo.map);
            state = 1;
        } catch (Exception exception) {
            Log.log("Engine::load = " + exception);
        }
    }

    /**
     * Clears towers, draw order, maps, camera and hint targets and sets state 0. Lives, money and
     * wave number are left for beginLevel to set.
     */
    public final void reset() {
        if (towerDrawOrder != null) {
            towerDrawOrder.removeAllElements();
        }

        towerDrawOrder = null;
        firstTower = null;
        fromSave = false;

        activeMap = null;
        normalMap.reset();
        alternateMap.reset();

        // A fresh table replaces the old one, so any saved table handed over earlier is not
        // modified here.
        towers = null;
        towers = new Hashtable();

        cameraY = cameraX = 0;
        hintTargetY = hintTargetX = 0;

        buildInRadius = false;
        state = 0;

        System.gc();
        hintStep = 0;
    }

    /**
     * Saving is allowed only after the first wave, while lives remain, and never on level type 3.
     */
    public final boolean canSave() {
        if (waveIndex > 0 && lives > 0 && levelType != 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the game into a record store and returns the record id used, or -1. A non-negative
     * slot is overwritten in place; when setRecord throws, for example because that id does not
     * exist, the data is appended as a new record and the new id is returned.
     */
    public final int saveEngine(int saveSlot) {
        if (!canSave()) {
            return -1;
        }

        int result = -1;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("TDStorage01", true);

            if (recordStore != null) {
                byte[] data = null;
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);

                // writeState re-checks canSave and returns false on a stream error; then nothing
                // is written and result stays -1.
                if (writeState(dataStream)) {
                    data = byteStream.toByteArray();

                    if (saveSlot >= 0) {
                        try {
                            recordStore.setRecord(saveSlot, data, 0, data.length);
                            result = saveSlot;
                        } catch (Exception exception) {
                            result = recordStore.addRecord(data, 0, data.length);
                        }
                    } else {
                        result = recordStore.addRecord(data, 0, data.length);
                    }
                }

                Log.log("engine storage is: " + result);
            }
        } catch (Exception exception) {
            Log.log("Engine::saveEngine = " + exception);
            result = -1;
        } finally {
            // Runs on every path. When openRecordStore threw, recordStore is still null and the
            // resulting exception is swallowed here.
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                // the store did not open
            }
        }

        return result;
    }

    /**
     * Record layout: six ints (level type, wave, lives, both players' money, tower count), then
     * six ints per tower (key, column, row, level, type, slot). Credit amounts are not stored.
     */
    private boolean writeState(DataOutputStream dataStream) {
        if (!canSave()) {
            return false;
        }

        try {
            dataStream.writeInt(levelType);
            dataStream.writeInt(waveIndex);
            dataStream.writeInt(lives);
            dataStream.writeInt(resources0);
            dataStream.writeInt(resources1);
            dataStream.writeInt(towers.size());

            // Each tower is paired with its key by advancing both enumerations of the same table
            // together.
            Enumeration towerElements = towers.elements();
            Enumeration towerKeys = towers.keys();

            while (towerElements.hasMoreElements()) {
                Tower tower = (Tower) towerElements.nextElement();
                dataStream.writeInt(((Integer) towerKeys.nextElement()).intValue());
                dataStream.writeInt(tower.column);
                dataStream.writeInt(tower.row);
                dataStream.writeInt(tower.level);
                dataStream.writeInt(tower.towerType);
                dataStream.writeInt(tower.slot);
            }

            return true;
        } catch (Exception exception) {
            Log.log("Engine::saveToStorage = " + exception);
            return false;
        }
    }

    /**
     * Returns the level type read from the record, or -1 when the store is empty or reading fails.
     * In every case it fills the saved* fields only as far as readState got.
     */
    public final int loadEngine(int saveSlot) {
        int result = -1;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("TDStorage01", true);

            if (recordStore != null && recordStore.getNumRecords() > 0) {
                byte[] data = recordStore.getRecord(saveSlot);
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
                result = readState(dataStream);
            }
        } catch (Exception exception) {
            Log.log("Engine::loadEngine = " + exception);
            result = -1;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                // the store did not open
            }
        }

        return result;
    }

    /**
     * Reads exactly the layout writeState produces, in the same order; any change to one must be
     * mirrored in the other.
     */
    private int readState(DataInputStream dataStream) {
        int result;

        try {
            result = dataStream.readInt();
            savedWave = dataStream.readInt();
            savedLives = dataStream.readInt();
            savedResourcesA = dataStream.readInt();
            savedResourcesB = dataStream.readInt();

            int towerCount = dataStream.readInt();
            savedTowers = new Hashtable();

            for (int i = 0; i < towerCount; i++) {
                int key = dataStream.readInt();
                int column = dataStream.readInt();
                int row = dataStream.readInt();
                int level = dataStream.readInt();
                int type = dataStream.readInt();
                int slot = dataStream.readInt();
                // Each tower is rebuilt at its base level and then upgraded to the stored level.
                // It is not written into the map yet, because the map loads later; beginLevel
                // fills the cells.
                Tower tower = new Tower(type, column, row, this, slot);
                tower.upgrade(level);
                savedTowers.put(new Integer(key), tower);
            }

            Log.log(">> Engine loaded successfully!");
        } catch (Exception exception) {
            Log.log("Engine::loadFromStorage = " + exception);
            result = -1;
        }

        return result;
    }

    /**
     * Sets up lives, money, towers, cursors and the first wave once the map is loaded, then sets
     * resumeState to 3. A new game takes values from GameInfo, while a resumed one takes the saved
     * fields and saved tower table.
     */
    private void beginLevel(boolean fromSave) {
        try {
            levelActive = true;
            spawnedCount = 0;

            if (towerDrawOrder != null) {
                towerDrawOrder.removeAllElements();
                towerDrawOrder = null;
            }

            GameInfo gameInfo = getGameInfo(levelType);
            buildInRadius = gameInfo.buildInRadius;
            firstTower = null;

            if (!fromSave) {
                waveIndex = 0;
                lives = gameInfo.startHp;
                // Money is uniform over startMoney..endMoney inclusive. For example, 100 and 150
                // give 100 + (n % 51), which lies from 100 to 150, rolled separately for each
                // player.
                resources0 = gameInfo.startMoney + (Math.abs(random.nextInt()) % (gameInfo.endMoney - gameInfo.startMoney + 1));
                resources1 = gameInfo.startMoney + (Math.abs(random.nextInt()) % (gameInfo.endMoney - gameInfo.startMoney + 1));

                // With credit on, the whole starting amount is owed and is taken back by
                // startNextWave at the first wave.
                if (gameInfo.credit) {
                    credit0 = resources0;
                    credit1 = resources1;
                } else {
                    credit0 = 0;
                    credit1 = 0;
                }

                // On level type 3, entry 0 is only remembered as firstTower and is not placed; the
                // scripted states later ask the player to build on its cell.
                if (levelType == 3) {
                    firstTower = new Tower(gameInfo.towerTypes[0], gameInfo.towerX[0], 
                    		gameInfo.towerY[0], this, gameInfo.towerOwners[0] - 1);

                    for (int i = 1; i < gameInfo.towerCount; i++) {
                        Tower tower = new Tower(gameInfo.towerTypes[i],
                        		gameInfo.towerX[i], gameInfo.towerY[i], this, gameInfo.towerOwners[i] - 1);
                        // GameInfo levels and owners are one-based, so level 1 means no upgrade
                        // and owner 1 means slot 0.
                        tower.upgrade(gameInfo.towerLevels[i] - 1);
                        // Keys come out as 1, 2, 3 and so on, because nextTowerKey returns the
                        // largest key plus one.
                        putTower(getNextKey(), tower);
                    }
                } else {
                    for (int i = 0; i < gameInfo.towerCount; i++) {
                        Tower tower = new Tower(gameInfo.towerTypes[i],
                        		gameInfo.towerX[i], gameInfo.towerY[i], this, gameInfo.towerOwners[i] - 1);
                        tower.upgrade(gameInfo.towerLevels[i] - 1);
                        putTower(getNextKey(), tower);
                    }
                }
            } else {
                waveIndex = savedWave;
                lives = savedLives;
                resources0 = savedResourcesA;
                resources1 = savedResourcesB;
                // The table built by readState replaces the empty one from reset. Its keys are
                // written into the map cells and the towers are sorted into draw order.
                towers = savedTowers;

                Enumeration towerElements = towers.elements();
                Enumeration towerKeys = towers.keys();

                while (towerElements.hasMoreElements()) {
                    Tower tower = (Tower) towerElements.nextElement();
                    Integer key = (Integer) towerKeys.nextElement();
                    activeMap.fillArea(tower.column, tower.row, key.byteValue());
                    insertIntoDrawOrder(tower);
                }
            }

            // Puts each player's cursor on the spawn point. Shifting the pixel position down to a
            // cell and subtracting one makes (cell + 1) << tileShift land back on the spawn pixel;
            // for example, with a shift of 4, pixel 96 becomes cell 5, and (5 + 1) << 4 is 96.
            for (int i = 0; i < gameInfo.respawnX.length; i++) {
                cursorX[i] = (gameInfo.respawnX[i] >> GameMap.tileShift) - 1;
                cursorY[i] = (gameInfo.respawnY[i] >> GameMap.tileShift) - 1;
            }

            createMobs();

            resumeState = 3;
        } catch (Exception exception) {
            Log.log("Engine::start = " + exception);
        }
    }

    /**
     * Builds the creeps for waveIndex and resets spawning and both build timers. Wave data comes
     * from LevelInfo for types 0 and 2 and is derived from the wave number for types 1 and 3.
     */
    private void createMobs() {
        try {
            currentPlayer = 0;
            waveComplete = false;
            fastForward = false;

            boolean isBoss = false;
            mobs = null;
            blinkTimer = 1500;
            blinkState = 0;

            GameInfo gameInfo = getGameInfo(levelType);
            int monsterType = 0;
            int monsterLevel = 0;
            int mobCount = 0;

            switch (levelType) {
                case 0:
                    monsterType = getLevelInfo(waveIndex).monster;
                    monsterLevel = getLevelInfo(waveIndex).lvl;
                    mobCount = getLevelInfo(waveIndex).count;
                    isBoss = getLevelInfo(waveIndex).boss;
                    break;
                case 1:
                case 3:
                    // Generated waves cycle through six monster types and level up every sixth
                    // wave; wave 13 gives type 1 at level 2.
                    monsterType = waveIndex % 6;
                    monsterLevel = waveIndex / 6;
                    mobCount = gameInfo.monsterCount;
                    isBoss = false;
                    break;
                case 2:
                    monsterType = getLevelInfo(waveIndex).monster;
                    monsterLevel = getLevelInfo(waveIndex).lvl;
                    // The two-player level doubles the listed count.
                    mobCount = getLevelInfo(waveIndex).count * 2;
                    isBoss = getLevelInfo(waveIndex).boss;
                    break;
            }

            Log.log("m_type - " + monsterType + " lvl " + monsterLevel + " cnt " + mobCount);
            MonsterInfo.loadImages(monsterType, isBoss);
            mobs = new Creep[mobCount];
            mobOrder = new int[mobCount];
            int routeIndex = 0;

            for (int i = 0; i < mobCount; i++) {
                mobs[i] = new Creep(monsterType, monsterLevel, this, 
                		gameInfo.respawnX[routeIndex], gameInfo.respawnY[routeIndex], routeIndex);
                mobs[i].setBoss(isBoss);
                mobOrder[i] = i;
                // Creeps are spread round-robin over the spawn routes; with two routes, creeps 0,
                // 2, 4 take route 0 and 1, 3, 5 take route 1.
                routeIndex = (routeIndex + 1) % gameInfo.respawnCount;
            }

            spawnInterval = getMonsterInfo(monsterType).delay;
            spawnAccumulator = 0;
            mobsRemaining = mobCount;
            // Both players' build countdowns restart in milliseconds; for example, a buildTime of
            // 30 gives 30000.
            spawnTimers[0] = gameInfo.buildTime * 1000;
            spawnTimers[1] = gameInfo.buildTime * 1000;

            // Saves automatically to record 0 before every wave except the first, matching
            // canSave, which refuses while waveIndex is 0.
            if (waveIndex > 0) {
                host.saveEngineToSlot(0);
            }
        } catch (Exception exception) {
            Log.log("Engine::fillNextLevel = " + exception);
        }

        System.gc();
    }

    /**
     * Runs after a wave. It moves waveIndex forward and drops towers flagged dead, freeing their
     * map cells and draw slots.
     */
    private void removeDeletedTowers() {
        mobs = null;
        waveIndex++;
        waveComplete = false;
        fastForward = false;
        // Dead keys are gathered first and removed afterwards, so the table is not changed while
        // it is being enumerated.
        Vector keysToRemove = new Vector();
        Enumeration towerElements = towers.elements();
        Enumeration towerKeys = towers.keys();

        while (towerElements.hasMoreElements()) {
            Tower tower = (Tower) towerElements.nextElement();
            Integer key = (Integer) towerKeys.nextElement();

            if (tower.dead) {
                keysToRemove.addElement(key);
            }
        }

        for (int i = 0; i < keysToRemove.size(); i++) {
            Integer key = (Integer) keysToRemove.elementAt(i);
            Tower tower = (Tower) towers.get(key);

            // A tower leaves the table only when convertArea succeeds for its cells; otherwise it
            // stays in both the table and the draw order.
            if (activeMap.convertArea(tower.column, tower.row)) {
                removeFromDrawOrder(tower);
                towers.remove(key);
            }
        }

        Log.log("deleted [" + keysToRemove.size() + "] towers");
    }

    /**
     * Credits the kill reward to the given player and counts the creep as gone for the wave-end
     * test in state 8.
     */
    public final void rewardKill(int amount, int playerIndex) {
        addResources(playerIndex, amount);
        mobsRemaining--;
    }

    /**
     * A leaked final boss empties all lives at once; any other leak costs one. Either way the
     * creep no longer counts toward mobsRemaining.
     */
    public final void loseLife(boolean isFinalBoss) {
        if (isFinalBoss) {
            lives = 0;
        } else {
            lives--;
        }

        mobsRemaining--;
    }

    /**
     * Special towers can always be sold. A normal tower can be sold only if the current player
     * owns at least two non-special towers, the selected one included, so the last one cannot be
     * sold. For example, one normal tower plus one special returns false.
     */
    public final boolean isSelectedSellable() {
        if (selectedTowerId.intValue() == 0) {
            return false;
        }

        Tower selectedTower = getSelectedTower();

        if (TowerInfo.isSpecial(selectedTower.towerType)) {
            return true;
        }

        int count = 0;
        Enumeration towerElements = towers.elements();

        while (towerElements.hasMoreElements()) {
            Tower tower = (Tower) towerElements.nextElement();

            if (tower.slot == currentPlayer && !TowerInfo.isSpecial(tower.towerType) && ++count > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Refunds half the total spent. With prices 100, 60, 80 and level 1, the sum is 160 and the
     * refund is 160 >> 1 = 80.
     */
    private int getSellPrice(int towerType, int towerLevel) {
        int totalCost = 0;
        TowerInfo towerInfo = getTowerInfo(towerType);

        for (int i = 0; i <= towerLevel; i++) {
            totalCost += towerInfo.prices[i];
        }

        return totalCost >> 1;
    }

    /**
     * Returns 0 and logs when nothing valid is selected, instead of throwing to the caller.
     */
    public final int getTowerSellPrice() {
        int price = 0;

        try {
            Tower tower = (Tower) towers.get(selectedTowerId);
            price = getSellPrice(tower.towerType, tower.level);
        } catch (Exception exception) {
            price = 0;
            Log.log("Engine::getTowerSellPrice = " + exception);
        }

        return price;
    }

    /**
     * Keys of 0 or below, which getNextKey returns when keys run out, are ignored. The tower is
     * stored only if fillArea accepts the key for its cells.
     */
    private void putTower(byte key, Tower tower) {
        if (key <= 0) {
            return;
        }

        try {
            if (activeMap.fillArea(tower.column, tower.row, key)) {
                towers.put(new Integer(key), tower);
                insertIntoDrawOrder(tower);
            }
        } catch (Exception exception) {
            Log.log("Engine::putTower = " + exception);
        }
    }

    /**
     * Frees the map cells first. Only if that succeeds does it credit the current player with
     * getSellPrice and remove the tower from draw order and table.
     */
    public final void sellTower() {
        try {
            Tower tower = (Tower) towers.get(selectedTowerId);

            if (activeMap.convertArea(tower.column, tower.row)) {
                addResources(currentPlayer, getSellPrice(tower.towerType, tower.level));
                removeFromDrawOrder(tower);
                towers.remove(selectedTowerId);
            }
        } catch (Exception exception) {
            Log.log("Engine::sellTower = " + exception);
        }
    }

    public final boolean isSelectedUpgradable() {
        if (selectedTowerId.intValue() == 0) {
            return false;
        }

        Tower tower = (Tower) towers.get(selectedTowerId);
        return tower.hasNextLevel();
    }

    /**
     * Price of reaching targetLevel, which is the zero-based index into prices.
     */
    private int getUpgradeCost(int towerType, int targetLevel) {
        TowerInfo towerInfo = getTowerInfo(towerType);
        return towerInfo.prices[targetLevel];
    }

    public final int getUpgradePrice() {
        int price = 0;

        try {
            Tower tower = (Tower) towers.get(selectedTowerId);
            price = getUpgradeCost(tower.towerType, tower.level + 1);
        } catch (Exception exception) {
            price = 0;
            Log.log("Engine::getTowerUpgradePrice = " + exception);
        }

        return price;
    }

    /**
     * Subtracts the next level's price from the current player's money, then raises the tower one
     * level.
     */
    public final void upgradeTower() {
        try {
            Tower tower = (Tower) towers.get(selectedTowerId);
            addResources(currentPlayer, -getUpgradeCost(tower.towerType, tower.level + 1));
            tower.upgrade(tower.level + 1);
        } catch (Exception exception) {
            Log.log("Engine::upgradeTower = " + exception);
        }
    }

    private void removeFromDrawOrder(Tower tower) {
        if (towerDrawOrder == null) {
            return;
        }

        towerDrawOrder.removeElement(tower);
    }

    /**
     * Keeps towerDrawOrder sorted by row, then column. It scans backward from the end and stops at
     * the first tower not after the new one. For example, with rows [2, 5(col 1), 7] and a new
     * tower at row 5 col 3, index 2 is taken at row 7, the scan stops at row 5 col 1, and the
     * tower is inserted at 2.
     */
    private void insertIntoDrawOrder(Tower newTower) {
        if (towerDrawOrder == null) {
            towerDrawOrder = new Vector();
            towerDrawOrder.addElement(newTower);
            return;
        }

        int insertIndex = towerDrawOrder.size();

        for (int i = insertIndex - 1; i >= 0; i--) {
            Tower existing = (Tower) towerDrawOrder.elementAt(i);
            Log.log(">> Check: " + newTower.column + ":" + newTower.row + " <> " + existing.column + ":" + existing.row + ";");

            if (existing.row > newTower.row) {
                insertIndex = i;
            } else if (existing.row == newTower.row) {
                if (existing.column > newTower.column) {
                    insertIndex = i;
                } else {
                    // Setting i to -1 ends the loop, because everything earlier is already in
                    // order.
                    i = -1;
                }
            } else {
                i = -1;
            }
        }

        towerDrawOrder.insertElementAt(newTower, insertIndex);
    }

    /**
     * In the cursor states (4, 21, 22, 25, 27) the keys move the current player's cursor one cell
     * and the camera follows its centre. In other states the keys pan the camera directly by one
     * tile per frame target. The result is clamped to the map and then eased by moveCamera.
     */
    public final void updateCamera(long deltaTime) {
        int targetX = 0;
        int targetY = 0;

        if (state == 4 || state == 21 || state == 22 || state == 25 || state == 27) {
            // A fresh press moves the cursor one cell at once and restarts the repeat timing, so a
            // tap never moves twice.
            if (input.isPressed(2048) || input.isPressed(32)) {
                holdDelay = 100;
                holdAccumulator = 0;
                holdTotal = 0;

                if (cursorX[currentPlayer] > 0) {
                	cursorX[currentPlayer]--;
                }
            } else if (input.isHeld(2048) || input.isHeld(32)) {
                // While the key is held, a move happens each time holdAccumulator reaches
                // holdDelay: every 100 ms at first, then every 25 ms after a full second.
                holdTotal += deltaTime;
                holdAccumulator += deltaTime;
                if (holdTotal >= 1000) {
                    holdDelay = 25;
                }
                if (holdAccumulator >= holdDelay) {
                    holdAccumulator = 0;

                    if (cursorX[currentPlayer] > 0) cursorX[currentPlayer]--;
                }
            }

            if (input.isPressed(8192) || input.isPressed(64)) {
                holdDelay = 100;
                holdAccumulator = 0;
                holdTotal = 0;

                if (cursorX[currentPlayer] < activeMap.mapCols - 1) {
                	cursorX[currentPlayer]++;
                }
            } else if (input.isHeld(8192) || input.isHeld(64)) {
                holdTotal += deltaTime;
                holdAccumulator += deltaTime;

                if (holdTotal >= 1000) {
                    holdDelay = 25;
                }
                if (holdAccumulator >= holdDelay) {
                    holdAccumulator = 0;
                    if (cursorX[currentPlayer] < activeMap.mapCols - 1) cursorX[currentPlayer]++;
                }
            }
            if (input.isPressed(512) || input.isPressed(8)) {
                holdDelay = 100;
                holdAccumulator = 0;
                holdTotal = 0;

                if (cursorY[currentPlayer] > 0) {
                	cursorY[currentPlayer]--;
                }
            } else if (input.isHeld(512) || input.isHeld(8)) {
                holdTotal += deltaTime;
                holdAccumulator += deltaTime;
                if (holdTotal >= 1000) {
                    holdDelay = 25;
                }
                if (holdAccumulator >= holdDelay) {
                    holdAccumulator = 0;

                    if (cursorY[currentPlayer] > 0) {
                    	cursorY[currentPlayer]--;
                    }
                }
            }
            if (input.isPressed(32768) || input.isPressed(16)) {
                holdDelay = 100;
                holdAccumulator = 0;
                holdTotal = 0;

                if (cursorY[currentPlayer] < activeMap.mapRows - 1) {
                	cursorY[currentPlayer]++;
                }
            } else if (input.isHeld(32768) || input.isHeld(16)) {
                holdTotal += deltaTime;
                holdAccumulator += deltaTime;

                if (holdTotal >= 1000) {
                    holdDelay = 25;
                }
                if (holdAccumulator >= holdDelay) {
                    holdAccumulator = 0;

                    if (cursorY[currentPlayer] < activeMap.mapRows - 1) cursorY[currentPlayer]++;
                }
            }

            // (cell + 1) << shift is the centre of the 2x2 selection; because + binds tighter than
            // <<, the sum is shifted.
            targetX = (cursorX[currentPlayer] + 1 << TileMap.tileShift);
            targetY = (cursorY[currentPlayer] + 1 << TileMap.tileShift);
        } else {
            // Free pan: the target sits one tile beyond the current camera in each held direction,
            // and moveCamera then moves by its own speed-limited step.
            targetX = cameraX;
            targetY = cameraY;

            if (input.isHeld(2048) || input.isHeld(32)) {
                targetX -= TileMap.tileSize;
            }
            if (input.isHeld(8192) || input.isHeld(64)) {
                targetX += TileMap.tileSize;
            }
            if (input.isHeld(512) || input.isHeld(8)) {
                targetY -= TileMap.tileSize;
            }
            if (input.isHeld(32768) || input.isHeld(16)) {
                targetY += TileMap.tileSize;
            }
        }

        // Keeps the half-screen (120 by 160) inside the map. A 480 by 640 map limits the camera to
        // 120..360 and 160..480.
        if (targetX < 120) {
            targetX = 120;
        }
        if (targetX > activeMap.mapWidthPx - 120) {
            targetX = activeMap.mapWidthPx - 120;
        }
        if (targetY < 160) {
            targetY = 160;
        }
        if (targetY > activeMap.mapHeightPx - 160) {
            targetY = activeMap.mapHeightPx - 160;
        }
        moveCamera(deltaTime, targetX, targetY);
    }

    /**
     * Moves each axis toward the target at 300 px per second without overshooting. A 50 ms frame
     * gives (300 * 50) / 1000 = 15 px.
     */
    private void moveCamera(long deltaTime, int targetX, int targetY) {
        int moveAmount = (int) (300 * deltaTime) / 1000;

        if (cameraX != targetX) {
            if (cameraX < targetX) {
            	cameraX += moveAmount;

                if (cameraX > targetX) {
                	cameraX = targetX;
                }
            } else {
            	cameraX -= moveAmount;

                if (cameraX < targetX) {
                	cameraX = targetX;
                }
            }
        }
        if (cameraY != targetY) {
            if (cameraY < targetY) {
            	cameraY += moveAmount;

                if (cameraY > targetY) {
                	cameraY = targetY;
                }
            } else {
            	cameraY -= moveAmount;

                if (cameraY < targetY) {
                	cameraY = targetY;
                }
            }
        }
    }

    /**
     * Finds the tower anchored exactly at this cell and owned by this slot. A cell covered by a
     * tower but not its anchor gives noTower.
     */
    private Integer findTowerKey(int column, int row, int slot) {
        Enumeration towerElements = towers.elements();
        Enumeration towerKeys = towers.keys();

        while (towerElements.hasMoreElements()) {
            Tower tower = (Tower) towerElements.nextElement();
            Integer key = (Integer) towerKeys.nextElement();

            if (tower.column == column && tower.row == row && tower.slot == slot) {
                return key;
            }
        }

        return noTower;
    }

    /**
     * Without build-in-radius any cell passes. Otherwise the cell's selection centre must lie
     * within range of one of the player's towers; for example, range 48 accepts squared distances
     * up to 2304.
     */
    private boolean canPlaceAt(int player, int column, int row) {
        if (!buildInRadius) {
            return true;
        }

        int pixelX = column + 1 << TileMap.tileShift;
        int pixelY = row + 1 << TileMap.tileShift;
        Enumeration towerElements = towers.elements();

        while (towerElements.hasMoreElements()) {
            Tower tower = (Tower) towerElements.nextElement();

            if (tower.slot == player && 
            		distanceSquared(tower.getPixelX(), tower.getCenterY(), pixelX, pixelY) <= tower.getRange() * tower.getRange()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Refreshes the selection and canPlace for the cursor cell each frame. In state 7 the pending
     * type's onRoad flag decides whether a road cell or a clear cell in radius is needed;
     * elsewhere either kind counts.
     */
    private void selectTower(int player) {
        selectedTowerId = findTowerKey(cursorX[currentPlayer], cursorY[currentPlayer], player);

        if (state == 7) {
            TowerInfo towerInfo = getTowerInfo(pendingTowerType);
            canPlace = (activeMap.isRoadArea(cursorX[currentPlayer], cursorY[currentPlayer]) 
            		&& towerInfo.onRoad) ||
                    (!towerInfo.onRoad && activeMap.isClearArea(cursorX[currentPlayer], cursorY[currentPlayer]) 
                    		&& canPlaceAt(player, cursorX[currentPlayer], cursorY[currentPlayer]));
        } else {
            canPlace = activeMap.isRoadArea(cursorX[currentPlayer], cursorY[currentPlayer]) ||
                    (activeMap.isClearArea(cursorX[currentPlayer], cursorY[currentPlayer]) 
                    		&& canPlaceAt(player, cursorX[currentPlayer], cursorY[currentPlayer]));
        }
    }

    /**
     * Returns the index of the creep a tower should attack, or -1. Special towers never target
     * flying creeps. The first ready creep in range is kept as a fallback, effects 0 and 4 take it
     * at once, and for effects 1 to 3 a later eligible creep not yet frozen, bashed or poisoned as
     * listed is preferred.
     */
    private int getBestMob(Tower tower) {
        int bestIndex = -1;

        try {
            for (int i = 0; i < mobs.length; i++) {
                boolean canTarget = false;

                if (mobs[i].flying && TowerInfo.isSpecial(tower.towerType)) {
                    canTarget = false;
                } else {
                    canTarget = (tower.canHitAir && mobs[i].flying) || (tower.canHitGround && !mobs[i].flying);
                }
                if (mobs[i].isReady() && canTarget && isInRange(tower, mobs[i])) {
                    if (bestIndex < 0) {
                        bestIndex = i;

                        if (tower.effect == 0 || tower.effect == 4) {
                            return bestIndex;
                        }
                    } else {
                        switch (tower.effect) {
                            case 1:
                                if (!mobs[i].isFrozen() && !mobs[i].isBashed()) {
                                    return i;
                                }
                                break;
                            case 2:
                                if (!mobs[i].isPoisoned()) {
                                    return i;
                                }
                                break;
                            case 3:
                                if (!mobs[i].isBashed()) {
                                    return i;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Log.log("Engine::getBestMob = " + exception);
        }

        return bestIndex;
    }

    /**
     * Squared distance, avoiding a square root; (0,0) to (3,4) gives 25, which is compared against
     * range squared.
     */
    private int distanceSquared(int x1, int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    /**
     * Ticks every tower and gives each idle one a target. During fast-forward the towers neither
     * tick nor fire.
     */
    private void updateTowers(long deltaTime) {
        if (fastForward) {
            return;
        }

        Enumeration towerElements = towers.elements();

        while (towerElements.hasMoreElements()) {
            Tower tower = (Tower) towerElements.nextElement();
            tower.update(deltaTime);
            int targetIndex;

            if (tower.isIdle() && (targetIndex = getBestMob(tower)) >= 0) {
                tower.attack(mobs[targetIndex]);
            }
        }
    }

    /**
     * Marks the creep as past its route's pass point when both its squared x and squared y offsets
     * from that point are below TileMap.tileSize.
     */
    private void markMobPassed(Creep mob) {
        int checkIndex = mob.routeIndex;

        if ((mob.x - passX[checkIndex]) * (mob.x - passX[checkIndex]) < TileMap.tileSize
                && (mob.y - passY[checkIndex]) * (mob.y - passY[checkIndex]) < TileMap.tileSize) {
            mob.passed = true;
            Log.log(">> Mob passed roll posotion " + checkIndex);
        }
    }

    /**
     * Spawns the next creep whenever the accumulator exceeds spawnInterval. With an interval of
     * 800 and 50 ms frames, the 17th frame reaches 850 and spawns. It then updates all spawned
     * creeps and flags the wave complete once all are out and every ready creep has passed.
     */
    private void updateMobs(long deltaTime) {
        if (spawnedCount < mobs.length) {
            spawnAccumulator += deltaTime;

            if (spawnAccumulator > spawnInterval) {
                spawnAccumulator = 0;
                mobs[spawnedCount].spawn();
                spawnedCount++;
            }
        }

        // 0 means no ready creep has been seen, 1 means all ready creeps seen so far have passed,
        // and -1 means one has not; once -1 it stays -1.
        int allPassed = 0;

        for (int i = 0; i < spawnedCount; i++) {
            if (!fastForward) {
                mobs[i].update(deltaTime);

                if (mobs[i].isReady()) {
                    if (!mobs[i].passed) {
                        markMobPassed(mobs[i]);
                    }

                    if (allPassed >= 0) {
                        if (!mobs[i].passed) {
                            allPassed = -1;
                        } else {
                            allPassed = 1;
                        }
                    }
                }
            } else {
                // Fast-forward runs eight updates per frame with the same deltaTime and skips the
                // pass checks.
                for (int j = 0; j < 8; j++) {
                    mobs[i].update(deltaTime);
                }
            }
        }

        // Sets hintStep to 8 so the next chooseHint gives step 9, which announces that the wave
        // can be sped up, and restarts the hint blink.
        if (!waveComplete && !fastForward && spawnedCount == mobs.length && allPassed == 1) {
            waveComplete = true;
            hintStep = 8;
            blinkTimer = 1500;
            blinkState = 0;
        }
    }

    /**
     * Toggles between 0 and 1 only on the two-player level; otherwise it pins player 0.
     */
    public final void switchPlayer() {
        if (isTwoPlayer()) {
            currentPlayer = 1 - currentPlayer;
        } else {
            currentPlayer = 0;
        }
    }

    /**
     * Measured from the tower's centre pixel to the creep position, with the boundary counted as
     * in range.
     */
    private boolean isInRange(Tower tower, Creep mob) {
        if (distanceSquared(tower.getPixelX(), tower.getCenterY(), mob.x, mob.y) 
        		<= tower.getRange() * tower.getRange()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Before each wave, walks a dummy creep along every route. It records the last point where the
     * dummy leaves the range of any tower not in state 3, and keeps the spawn point when no such
     * exit happens.
     */
    private void findPassPoints() {
        waveComplete = false;
        fastForward = false;
        GameInfo gameInfo = getGameInfo(levelType);
        passX = new int[gameInfo.respawnCount];
        passY = new int[gameInfo.respawnCount];

        for (int i = 0; i < gameInfo.respawnCount; i++) {
            passX[i] = gameInfo.respawnX[i];
            passY[i] = gameInfo.respawnY[i];
        }

        boolean inTowerRange = false;

        for (int i = 0; i < gameInfo.respawnCount; i++) {
            Creep dummyMob = new Creep(Creep.TYPE_FIXED_LEVEL, 0, this, passX[i], passY[i], i);

            // walk a dummy mob along the path and remember where it last left tower range
            while (dummyMob.isReady()) {
                Enumeration towerElements = towers.elements();

                while (towerElements.hasMoreElements()) {
                    Tower tower = (Tower) towerElements.nextElement();

                    if (tower.state == 3) {
                        continue;
                    }

                    if (isInRange(tower, dummyMob)) {
                        inTowerRange = true;
                    } else if (inTowerRange) {
                        passX[i] = dummyMob.x;
                        passY[i] = dummyMob.y;
                        inTowerRange = false;
                    }
                }

                // A zero time step advances the dummy. The loop runs while isReady reports true,
                // so it depends on Creep eventually reporting not ready at the route's end.
                dummyMob.update(0L);
            }

            Log.log("Engine::runDummy - found position: " + passX[i] + ", " + passY[i]);
        }
    }

    /**
     * Alternates between hidden and shown; each switch to shown picks the next hint first, so the
     * text is ready before it is drawn.
     */
    private void updateHintBlink(long deltaTime) {
        if (blinkState == 0) {
            blinkTimer = (int) (blinkTimer - deltaTime);

            if (blinkTimer <= 0) {
                blinkState = 1;
                blinkTimer = 2000;
                chooseHint();
            }
        } else if (blinkState == 1) {
            blinkTimer = (int) (blinkTimer - deltaTime);

            if (blinkTimer <= 0) {
                blinkState = 0;
                blinkTimer = 1500;
            }
        }
    }

    /**
     * Advances the current state once per frame. Every exception is caught and logged, so a
     * failing state leaves the engine running in the same state.
     */
    public final void update(long deltaTime) {
        if (deltaTime > maxFrameStep) {
            deltaTime = maxFrameStep;
        }

        try {
            switch (state) {
                case 1:
                    // The map loads one part per call. Once loadNextPart reports true, a loadStep
                    // of 8 means the map is ready and play begins; any other step sends the host
                    // to menu item 0.
                    if (activeMap.loadNextPart()) {
                        activeMap.finishLoading();

                        if (TileMap.loadStep == 8) {
                            beginLevel(fromSave);
                            state = resumeState;
                        } else {
                            host.showMenuItem(0);
                        }
                    }

                    break;
                case 2:
                    // Repeats every frame until loadStep returns false, which happens both after
                    // the last step and after a failed config file.
                    if (!loadStep()) {
                        host.showOptions();
                    }

                    break;
                case 3:
                    currentPlayer = 0;
                    // Centres the camera on player 0's cursor and clamps it to the map, without
                    // easing, before play starts.
                    cameraX = cursorX[currentPlayer] + 1 << TileMap.tileShift;
                    cameraY = cursorY[currentPlayer] + 1 << TileMap.tileShift;

                    if (cameraX < 120) {
                    	cameraX = 120;
                    }
                    if (cameraX > activeMap.mapWidthPx - 120) {
                    	cameraX = activeMap.mapWidthPx - 120;
                    }
                    if (cameraY < 160) {
                    	cameraY = 160;
                    }
                    if (cameraY > activeMap.mapHeightPx - 160) {
                    	cameraY = activeMap.mapHeightPx - 160;
                    }

                    Log.log("init camera at: " + cameraX + " : " + cameraY);

                    // Level type 3 opens with a message whose dismissal leads to state 21; the
                    // others go straight to the build phase.
                    if (levelType == 3) {
                        showMessage(StringTable.strings[153], (byte) 21);
                    } else {
                        state = 4;
                    }

                    break;
                case 4:
                    updateCamera(deltaTime);
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    // Confirm on the player's own tower opens menu item 12. On an empty cell it
                    // opens item 11, but only if a free key exists and the cell is placeable.
                    if (input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) {
                        if (getSelectedTower() != null) {
                            host.showMenuItem(12);
                        } else if (getNextKey() != 0 && canPlace) {
                            host.showMenuItem(11);
                        }
                    }

                    if (input.isPressed(2)) {
                        host.showMenuItem(14);
                    }

                    // Only the current player's build clock runs. On the two-player level, player
                    // 0 running out hands the turn to player 1, and player 1 running out starts
                    // the wave.
                    spawnTimers[currentPlayer] = (int) (spawnTimers[currentPlayer] - deltaTime);

                    if (spawnTimers[currentPlayer] <= 0) {
                        if (!isTwoPlayer()) {
                            startNextWave();
                        } else {
                            if (currentPlayer == 0) {
                                switchPlayer();
                            } else {
                            	startNextWave();
                            }
                        }
                    }

                    break;
                case 5:
                    updateCamera(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);
                    updateMobs(deltaTime);
                    updateTowers(deltaTime);
                    // Waits out the 2000 ms set by state 8, then either ends the level on zero
                    // lives or moves to the next wave.
                    waveTimer = (int) (waveTimer - deltaTime);

                    if (waveTimer <= 0) {
                        if (lives <= 0) {
                            state = 9;
                        } else {
                            removeDeletedTowers();
                            state = 4;

                            switch (levelType) {
                                case 0:
                                case 2:
                                    // waveIndex was just advanced, so equality with the list size
                                    // means the last listed wave was cleared.
                                    if (waveIndex == levelConfigs.size()) {
                                        levelActive = false;
                                        host.showMenuItem(18);
                                    } else {
                                        createMobs();
                                        spawnedCount = 0;
                                        LevelInfo levelInfo = host.engine.getLevelInfo(waveIndex);

                                        // A non-negative storyIndex makes the host show menu entry
                                        // 30 for this wave.
                                        if (levelInfo.storyIndex >= 0) {
                                            host.showMenuAt(30, waveIndex);
                                        }
                                    }

                                    break;
                                case 1:
                                    createMobs();
                                    spawnedCount = 0;
                                    break;
                                // Level type 3 ends after its first wave.
                                case 3:
                                    state = 9;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    break;
                case 6:
                    // Returns to the state stored by showMessage once the tested key mask is
                    // pressed.
                    if (input.isPressed(4101)) {
                        hideMessage();
                        state = pendingMessageType;
                    }

                    break;
                case 7:
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    // Charges the base price and then stores the tower. State 4 opened this only
                    // when getNextKey was non-zero.
                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) && canPlace) {
                        Tower newTower = new Tower(pendingTowerType, cursorX[currentPlayer], cursorY[currentPlayer], this, currentPlayer);
                        addResources(currentPlayer, -getTowerInfo(pendingTowerType).prices[0]);
                        putTower(getNextKey(), newTower);
                        state = 4;
                    } else {
                        if (input.isPressed(2)) {
                            state = 4;
                        }
                    }

                    break;
                case 8:
                    updateCamera(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);
                    updateMobs(deltaTime);
                    updateTowers(deltaTime);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    // Counts waveTimer down and refills it to 1000, so render shows the
                    // fast-forward icon while it is above 500, about half of each second.
                    if (waveComplete) {
                        waveTimer = (int) (waveTimer - deltaTime);

                        if (waveTimer <= 0) {
                            waveTimer = 1000;
                        }
                    }

                    // All creeps gone with lives left leads to the 2000 ms pause. A loss also goes
                    // to state 5, keeping the remaining waveTimer, and state 5 then ends the
                    // level.
                    if (mobsRemaining <= 0 && lives > 0) {
                        currentPlayer = 0;
                        waveTimer = 2000;
                        blinkTimer = 1500;
                        blinkState = 0;
                        state = 5;
                    } else if (lives <= 0) {
                        blinkTimer = 1500;
                        blinkState = 0;
                        state = 5;
                    }

                    // Once the wave is complete, confirm turns on fast-forward and clears
                    // waveComplete, so it triggers only once.
                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) && waveComplete) {
                        waveComplete = false;
                        fastForward = true;
                    }

                    break;
                case 9:
                    // The result menu depends on level type. Type 1 records resources0 as a high
                    // score when positive, and type 3 picks a win or loss entry by remaining
                    // lives.
                    levelActive = false;
                    state = 0;

                    switch (levelType) {
                        case 0:
                        case 2:
                            host.showMenuItem(38);
                            break;
                        case 1:
                            if (resources0 > 0) {
                                host.addHighScore(resources0);
                                host.showMenuItem(36);
                            } else {
                                host.showMenuItem(38);
                            }

                            break;
                        case 3:
                            if (lives > 0) {
                                host.showMenuItem(32);
                            } else {
                                host.showMenuItem(33);
                            }

                            break;
                        default:
                            break;
                    }

                    break;
                case 10:
                    blinkState = 0;
                    blinkTimer = 1500;
                    // Pans the camera to the current player's spawn point, clamped like the cursor
                    // camera, and starts the wave (state 8) once it sits exactly on the target.
                    GameInfo gameInfo = getGameInfo(levelType);
                    int targetX = gameInfo.respawnX[currentPlayer];

                    if (targetX < 120) {
                        targetX = 120;
                    }
                    if (targetX > activeMap.mapWidthPx - 120) {
                        targetX = activeMap.mapWidthPx - 120;
                    }

                    int targetY = gameInfo.respawnY[currentPlayer];

                    if (targetY < 160) {
                        targetY = 160;
                    }
                    if (targetY > activeMap.mapHeightPx - 160) {
                        targetY = activeMap.mapHeightPx - 160;
                    }

                    moveCamera(deltaTime, targetX, targetY);

                    if (cameraX == targetX && cameraY == targetY) {
                        state = 8;
                    }

                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);
                    updateTowers(deltaTime);
                    break;
                case 21:
                    updateCamera(deltaTime);
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    // Waits until the cursor reaches firstTower's cell, then shows the next
                    // instruction, which leads to state 22.
                    if (cursorX[currentPlayer] == firstTower.column && cursorY[currentPlayer] == firstTower.row) {
                        showMessage(StringTable.strings[154], (byte) 22);
                    }

                    break;
                case 22:
                    updateCamera(deltaTime);
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    // Confirm on the marked cell opens the build menu. State 23 then checks which
                    // type was chosen.
                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) 
                    		&& cursorX[currentPlayer] == firstTower.column && cursorY[currentPlayer] == firstTower.row) {
                        host.showMenuItem(11);
                        state = 23;
                    }

                    break;
                case 23:
                    // The right type leads to state 24 after the message; any other type repeats
                    // the instruction and returns to state 22.
                    if (pendingTowerType == firstTower.towerType) {
                        showMessage(StringTable.strings[155], (byte) 24);
                    } else {
                        showMessage(StringTable.strings[154], (byte) 22);
                    }
                    // falls through: state 23 also runs the placement handling of state 24
                case 24:
                    // Builds the pending tower only on firstTower's cell, charging its base price,
                    // then shows the next instruction leading to state 25.
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) 
                    		&& cursorX[currentPlayer] == firstTower.column && cursorY[currentPlayer] == firstTower.row) {
                        Tower newTower = new Tower(pendingTowerType, cursorX[currentPlayer], cursorY[currentPlayer], this, currentPlayer);
                        addResources(currentPlayer, -getTowerInfo(pendingTowerType).prices[0]);
                        putTower(getNextKey(), newTower);
                        showMessage(StringTable.strings[156], (byte) 25);
                    }

                    break;
                case 25:
                    updateCamera(deltaTime);
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    // Confirm on a tower opens menu item 12; the rest of the sequence depends on
                    // state 26 being set from outside.
                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) 
                    		&& getSelectedTower() != null) {
                        host.showMenuItem(12);
                    }

                    break;
                case 26:
                    Tower selectedTower = getSelectedTower();

                    // Level 1 shows one instruction and stays in state 25. Reaching the last
                    // level, which is upgrade - 1 in zero-based levels, moves on to state 27; any
                    // other level goes back to 25 silently.
                    if (selectedTower.level == 1) {
                        showMessage(StringTable.strings[169], (byte) 25);
                    } else if (selectedTower.level == getTowerInfo(selectedTower.towerType).upgrade - 1) {
                        showMessage(StringTable.strings[170], (byte) 27);
                    } else {
                        state = 25;
                    }

                    break;
                case 27:
                    updateCamera(deltaTime);
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    // Only a road cell opens the build menu here, leading to placement in state
                    // 28.
                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) 
                    		&& activeMap.isRoadArea(cursorX[currentPlayer], cursorY[currentPlayer])) {
                        host.showMenuItem(11);
                        state = 28;
                    }

                    break;
                case 28:
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    // Same placement as state 7, but success leads to the final instruction and
                    // state 29, and the back key returns to state 27.
                    if ((input.isPressed(4) || input.isPressed(4096) || input.isPressed(1)) && canPlace) {
                        Tower newTower = new Tower(pendingTowerType, cursorX[currentPlayer], cursorY[currentPlayer], this, currentPlayer);
                        addResources(currentPlayer, -getTowerInfo(pendingTowerType).prices[0]);
                        putTower(getNextKey(), newTower);
                        showMessage(StringTable.strings[157], (byte) 29);
                    } else {
                        if (input.isPressed(2)) {
                            state = 27;
                        }
                    }

                    break;
                case 29:
                    updateCamera(deltaTime);
                    selectTower(currentPlayer);
                    updateTowers(deltaTime);
                    activeMap.setView((int) deltaTime, (short) cameraX, (short) cameraY);

                    if (GameScreen.hintsEnabled) {
                        updateHintBlink(deltaTime);
                    }

                    if (input.isPressed(2)) {
                        host.showMenuItem(14);
                    }

                    break;
                default:
                    break;
            }

            // In the states not listed here, the key checked with isPressed(2) opens menu item 0;
            // states 4 and 29 map that key to menu item 14 above.
            if (state != 1 && state != 2 && state != 0 && state != 4 && state != 6 && state != 29) {
                if (input.isPressed(2)) {
                    host.showMenuItem(0);
                }
            }
        } catch (Exception exception) {
            Log.log("Engine::update [" + state + "]= " + exception);
        }
    }

    /**
     * Advances hintStep modulo 12 and sets the text, the box y and the arrow target for that step.
     * Steps 0 to 4 give one contextual hint and then jump to 4, so the cycle runs: contextual, 5,
     * 6, 7, 8, 9, 10, 11, then back to contextual.
     */
    private void chooseHint() {
        try {
            hintStep++;
            hintStep %= 12;
            String hintText = null;
            Tower selectedTower;

            switch (hintStep) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // During a wave (states 8 and 29) the contextual hint is a fixed text;
                    // otherwise it depends on the selected tower or on the kind of cell under the
                    // cursor.
                    if (state == 8 || state == 29) {
                        hintText = StringTable.strings[181];
                        hintY = 80;
                    } else {
                        if ((selectedTower = getSelectedTower()) != null) {
                            if (TowerInfo.isSpecial(selectedTower.towerType)) {
                                hintText = StringTable.strings[141];
                            } else if (hintOnTower) {
                                Log.log("Hint TOWER");
                                hintText = StringTable.strings[140];
                                hintOnTower = false;
                            } else {
                                // Points at the range edge on the side nearer the screen centre,
                                // along whichever axis the tower is farther off-centre. For
                                // example, a tower at screen x 60 with range 40 gives a target 40
                                // px to its right, provided the offset stays within the
                                // half-screen.
                                int towerX = selectedTower.toScreenX(selectedTower.getPixelX());
                                int towerY = selectedTower.toScreenY(selectedTower.getCenterY());
                                int range = selectedTower.getRange();
                                int absDeltaX = Math.abs(towerX - 120);
                                int absDeltaY = Math.abs(towerY - 160);

                                if (absDeltaX >= absDeltaY && absDeltaX < 120) {
                                    Log.log("Hint RADIUS X");
                                    hintText = StringTable.strings[183];
                                    hintOnTower = true;
                                    hintTargetY = selectedTower.getCenterY();

                                    if (towerX <= 120) {
                                    	hintTargetX = selectedTower.getPixelX() + range;
                                    } else {
                                    	hintTargetX = selectedTower.getPixelX() - range;
                                    }
                                } else if (absDeltaY > absDeltaX && absDeltaY < 160) {
                                    Log.log("Hint RADIUS Y");
                                    hintText = StringTable.strings[183];
                                    hintOnTower = true;
                                    hintTargetX = selectedTower.getPixelX();

                                    if (towerY <= 160) {
                                    	hintTargetY = selectedTower.getCenterY() + range;
                                    } else {
                                    	hintTargetY = selectedTower.getCenterY() - range;
                                    }
                                } else {
                                    Log.log("Hint TOWER");
                                    hintText = StringTable.strings[140];
                                    hintOnTower = false;
                                }
                            }
                        } else if (activeMap.isClearArea(cursorX[currentPlayer], cursorY[currentPlayer])) {
                            hintText = StringTable.strings[137];
                        } else if (activeMap.isRoadArea(cursorX[currentPlayer], cursorY[currentPlayer])) {
                            hintText = StringTable.strings[139];
                        } else {
                            hintText = StringTable.strings[138];
                        }

                        // Non-tower hints aim at the centre of the cursor's 2x2 selection.
                        if (!hintOnTower) {
                        	hintTargetX = (cursorX[currentPlayer] + 1 << GameMap.tileShift);
                        	hintTargetY = (cursorY[currentPlayer] + 1 << GameMap.tileShift);
                        }
                    }

                    // Forces the next increment to step 5, whatever contextual step (0 to 4) was
                    // reached.
                    hintStep = 4;
                    break;
                case 5:
                    if (state == 8 || state == 29) {
                        hintText = StringTable.strings[180];
                    } else {
                        hintText = StringTable.strings[142];
                    }

                    hintY = 80;
                    break;
                case 6:
                    hintText = StringTable.strings[143];
                    hintY = 80;
                    break;
                case 7:
                    hintText = StringTable.strings[144];
                    hintY = 80;
                    break;
                case 8:
                    hintText = StringTable.strings[145];
                    // Step 8 points at the current player's spawn point, in world pixels.
                    GameInfo gameInfo = getGameInfo(levelType);
                    hintTargetX = gameInfo.respawnX[currentPlayer];
                    hintTargetY = gameInfo.respawnY[currentPlayer];
                    break;
                case 9:
                    if (state == 8 || state == 29) {
                        if (waveComplete) {
                            hintText = StringTable.strings[182];
                            hintY = 160;
                        } else {
                            // During a wave that is not yet complete, step 9 is skipped and step
                            // 10's text is shown, so the next call continues at 11.
                            hintStep = 10;
                            hintText = StringTable.strings[147];
                            hintY = 160;
                        }
                    } else {
                        hintText = StringTable.strings[146];
                        hintY = 160;
                    }

                    break;
                case 10:
                    hintText = StringTable.strings[147];
                    hintY = 160;
                    break;
                case 11:
                    hintText = StringTable.strings[168];
                    hintY = 160;
                    break;
            }

            // Wraps to 120 px and stores the total height, which drawHint uses to size the box.
            hintLines = TextWrapper.wrapText(hintText, GameScreen.imageFont, 120);
            hintHeight = hintLines.length * GameScreen.imageFont.getHeight();
        } catch (Exception exception) {
            Log.log("Engine::choiseHint [" + hintStep + "] = " + exception);
        }
    }

    /**
     * Draws the hint box centred at x 120, 120 px plus one border tile on each side, and a ten-dot
     * arrow from the box edge to the target. If the target falls outside the 240 by 320 screen, or
     * a range hint lost its selected tower, it zeroes blinkTimer so the next blink update hides
     * the hint.
     */
    private void drawHint(Graphics graphics) {
        int tileWidth = BorderLine.getTileWidth();
        int borderSize = BorderLine.getBorderSize(true);
        int topY = hintY - borderSize;
        int leftX = 60 - tileWidth;
        int boxWidth = 120 + tileWidth + tileWidth;
        int boxHeight = hintHeight + borderSize + borderSize;
        int targetPixelX = 0;
        int targetPixelY = 0;
        int toX = 0;
        int toY = 0;
        int startX = leftX + (boxWidth >> 1);

        switch (hintStep) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (state == 8 || state == 29) {
                    targetPixelX = 240;
                    targetPixelY = 160;
                    toY = topY + (boxHeight >> 1);
                    startX = leftX + boxWidth;
                } else {
                    // World targets become screen points by subtracting the camera and adding the
                    // screen centre.
                    targetPixelX = hintTargetX - cameraX + 120;
                    targetPixelY = hintTargetY - cameraY + 160;

                    // A target in the upper half places the box below the centre and starts the
                    // arrow at its top; otherwise the box sits near the top and the arrow starts
                    // at its bottom.
                    if (targetPixelY <= 160) {
                        hintY = 160 + (GameMap.tileSize << 1);
                        toY = hintY - borderSize;
                        topY = toY;
                    } else {
                        hintY = 40;
                        topY = hintY - borderSize;
                        toY = topY + boxHeight;
                    }
                }

                break;
            case 5:
                targetPixelX = 0;
                targetPixelY = 160;
                toY = topY + (boxHeight >> 1);
                startX = leftX;
                break;
            case 6:
                targetPixelX = 0;
                targetPixelY = 0;
                toY = topY;
                break;
            case 7:
                targetPixelX = 240;
                targetPixelY = 0;
                toY = topY;
                break;
            case 8:
                targetPixelX = hintTargetX - cameraX + 120;
                targetPixelY = hintTargetY - cameraY + 160;

                if (targetPixelY <= 160) {
                    hintY = 160 + (GameMap.tileSize << 1);
                    toY = hintY - borderSize;
                    topY = toY;
                } else {
                    hintY = 40;
                    topY = hintY - borderSize;
                    toY = topY + boxHeight;
                }

                break;
            case 9:
                targetPixelX = 0;
                targetPixelY = 320;

                // Lifts the box 80 px when it would reach the bottom edge, where the arrow points.
                if (topY + boxHeight >= 320) {
                    hintY -= 80;
                    topY = hintY - borderSize;
                }

                toY = topY + boxHeight;
                break;
            case 10:
            case 11:
                targetPixelX = 240;
                targetPixelY = 320;

                if (topY + boxHeight >= 320) {
                    hintY -= 80;
                    topY = hintY - borderSize;
                }

                toY = topY + boxHeight;
                break;
        }

        if (targetPixelX < 0 || targetPixelX > 240 || targetPixelY < 0 || targetPixelY > 320 || hintOnTower && getSelectedTower() == null) {
            blinkTimer = 0;
            return;
        }

        ImageFrame[] arrowImages = TowerInfo.getLevelIcons(2);
        int segments = 10;

        for (int i = 0; i < segments; i++) {
            // Linear interpolation from (startX, toY) to the target: dot i = 5 lies halfway, and
            // dot 0 lies at the start.
            int dotX = (i * targetPixelX + (segments - i) * startX) / segments;
            int dotY = (i * targetPixelY + (segments - i) * toY) / segments;
            // Walks through the arrow images in order; for example, with 3 images, dots 0 to 3 use
            // image 0, dots 4 to 6 image 1, and dots 7 to 9 image 2.
            int imageIndex = i * arrowImages.length / segments;
            arrowImages[imageIndex].draw(graphics, dotX, dotY, 3);
        }

        arrowImages[arrowImages.length - 1].draw(graphics, targetPixelX, targetPixelY, 3);
        graphics.setColor(rangeColor);
        BorderLine.drawBorder(graphics, leftX, topY, boxWidth, boxHeight, true, true);
        int textY = hintY;

        for (int i = 0; i < hintLines.length; i++) {
            GameScreen.imageFont.drawString(graphics, hintLines[i], 120, textY, 17);
            textY += GameScreen.imageFont.getHeight();
        }
    }

    /**
     * Draws a progress bar of up to 80 px. For example, progress 10 of 20 tiles the fill image
     * across 40 px starting 9 px inside the frame.
     */
    private void drawWaveIndicator(Graphics graphics, int progress, int total) {
        try {
            int startX = (240 - iconSprites[0].width) / 2;
            iconSprites[0].draw(graphics, startX, 266, 20);
            startX += 9;
            int endX = startX + 80 * progress / total;

            while (startX < endX) {
                iconSprites[1].draw(graphics, startX, 270, 20);
                startX += iconSprites[1].width;
            }
        } catch (Exception exception) {
            Log.log("Engine::drawIndicators = " + exception);
        }
    }

    /**
     * Draws the cursor image centred horizontally over the 2x2 selection, on its top edge.
     */
    private void drawCursorSprite(Graphics graphics) {
        int size = TileMap.tileSize << 1;
        int screenX = (cursorX[currentPlayer] << TileMap.tileShift) - cameraX + 120;
        int screenY = (cursorY[currentPlayer] << TileMap.tileShift) - cameraY + 160;
        hudSprites[0].draw(graphics, screenX + (size >> 1), screenY, 20);
    }

    private void drawSelector(Graphics graphics) {
        try {
            int width = TileMap.tileSize << 1;
            int height = TileMap.tileSize << 1;
            int screenX = (cursorX[currentPlayer] << TileMap.tileShift) - cameraX + 120;
            int screenY = (cursorY[currentPlayer] << TileMap.tileShift) - cameraY + 160;

            // The frame uses the valid colour when the cell accepts a tower or holds the player's
            // tower, and the invalid colour otherwise.
            if (canPlace) {
                graphics.setColor(validSelectorColor);
            } else {
                if (getSelectedTower() != null) {
                    graphics.setColor(validSelectorColor);
                } else {
                    graphics.setColor(invalidSelectorColor);
                }
            }

            graphics.drawRect(screenX, screenY, width, height);
        } catch (Exception exception) {
            Log.log("Engine::drawSelector = " + exception);
        }
    }

    /**
     * Shows the tower being placed only in the placement states. Special towers are drawn centred
     * on the selection, and others are anchored at the selection's bottom, (cell + 2) << shift.
     */
    private void drawPendingTower(Graphics graphics) {
        if (state != 7 && state != 24 && state != 28) {
            return;
        }

        int centerX = (cursorX[currentPlayer] + 1 << TileMap.tileShift) - cameraX + 120;

        if (TowerInfo.isSpecial(pendingTowerType)) {
            int centerY = (cursorY[currentPlayer] + 1 << TileMap.tileShift) - cameraY + 160;
            TowerInfo.getIcon(pendingTowerType, false).draw(graphics, centerX, centerY, 3);
        } else {
            int centerY = (cursorY[currentPlayer] + 2 << TileMap.tileShift) - cameraY + 160;
            TowerInfo.getIcon(pendingTowerType, false).draw(graphics, centerX, centerY, 33);
        }
    }

    private void drawLeftBar(Graphics graphics) {
        int barCenterX = 0;
        short iconWidth = hudSprites[3].width;
        int fillHeight = 0;
        GameInfo gameInfo = getGameInfo(levelType);
        // The fill shrinks with the remaining build time. For example, buildTime 30 with 15000 ms
        // left gives 46 * 15000 / 30000 = 23 px, drawn upward from y 183.
        fillHeight = 46 * spawnTimers[currentPlayer] / (gameInfo.buildTime * 1000);
        graphics.setColor(0x000000FF);

        if (currentPlayer == 0) {
            barCenterX = 0;
            hudSprites[3].draw(graphics, barCenterX, 160, 6);
            // + binds tighter than >>, so this is (320 + height) / 2, the vertical middle below
            // the bar frame.
            hudSprites[10].draw(graphics, barCenterX, 320 + hudSprites[3].height >> 1, 20);
            graphics.fillRect((iconWidth >> 1) - 1, 183 - fillHeight, 3, fillHeight);
        } else {
            barCenterX = 240;
            hudSprites[3].draw(graphics, barCenterX, 160, 10);
            hudSprites[10].draw(graphics, barCenterX, 320 + hudSprites[3].height >> 1, 24);
            graphics.fillRect(barCenterX - (iconWidth >> 1) - 1, 183 - fillHeight, 3, fillHeight);
        }
    }

    private void drawBars(Graphics graphics) {
        try {
            hudSprites[4].draw(graphics, 240, 160, 10);

            // The right-hand bar is 60% of its image height. It is filled in fill-image steps in
            // proportion to mobsRemaining over the wave size; for example, 5 of 10 creeps fill
            // half.
            int barHeight = hudSprites[4].height * 6 / 10;
            short iconWidth = hudSprites[4].width;
            int baseY = 320 + barHeight >> 1;
            int baseX = 240 - (iconWidth >> 1);
            int targetHeight = barHeight * mobsRemaining / mobs.length;

            for (int drawY = baseY; drawY > baseY - targetHeight; drawY -= hudSprites[5].height) {
                hudSprites[5].draw(graphics, baseX, drawY, 33);
            }

            hudSprites[3].draw(graphics, 0, 160, 6);
            hudSprites[11].draw(graphics, 0, 320 + hudSprites[3].height >> 1, 20);

            short barWidth = hudSprites[3].width;
            // Lives fill 46 px at 100; for example, 50 lives gives 23 px.
            int fillHeight = 46 * lives / 100;
            graphics.setColor(0x00FF0000);
            graphics.fillRect((barWidth >> 1) - 1, 183 - fillHeight, 3, fillHeight);
        } catch (Exception exception) {
            Log.log("Engine::drawBars = " + exception);
        }
    }

    private void drawSoftKeyLabels(Graphics graphics) {
        GameScreen.imageFont.drawString(graphics, StringTable.strings[28], 5, 317, 36);
        GameScreen.imageFont.drawString(graphics, StringTable.strings[29], 235, 317, 40);
    }

    private void drawButton(Graphics graphics) {
        hudSprites[6].draw(graphics, 235, 317, 40);
    }

    /**
     * With a tower selected, draws one button image. Otherwise it draws another and, when the cell
     * cannot take a tower, crosses it with a circle and a diagonal. The offset radius * 5 / 7 puts
     * the line ends near the circle, because 5/7 is close to 1/sqrt 2; for example, radius 14
     * gives 10.
     */
    private void drawSellButton(Graphics graphics) {
        if (selectedTowerId.intValue() != 0) {
            hudSprites[9].draw(graphics, 5, 317, 36);
            return;
        }

        hudSprites[8].draw(graphics, 5, 317, 36);

        if (!canPlace) {
            graphics.setColor(0x00FF0000);
            int radius = Math.max(hudSprites[8].width, hudSprites[8].height) >> 1;
            int centerX = 5 + (hudSprites[8].width >> 1);
            int centerY = 317 - (hudSprites[8].height >> 1);
            graphics.drawArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 0, 360);
            int offset = radius * 5 / 7;
            graphics.drawLine(centerX - offset, centerY - offset, centerX + offset, centerY + offset);
        }
    }

    /**
     * A tower counts as visible when its anchor's offset from the camera is at most 240
     * horizontally and 320 vertically.
     */
    private boolean isOnScreen(Tower tower) {
        if ((tower.column << TileMap.tileShift) - cameraX <= 240 
        		&& (tower.row << TileMap.tileShift) - cameraY <= 320) {
            return true;
        } else {
            return false;
        }
    }

    private void drawTowers(Graphics graphics) {
        Tower selectedTower = getSelectedTower();

        if (towerDrawOrder == null) {
            return;
        }

        for (int i = 0; i < towerDrawOrder.size(); i++) {
            Tower towerForDraw = (Tower) towerDrawOrder.elementAt(i);

            if (!isOnScreen(towerForDraw)) {
                continue;
            }

            towerForDraw.renderTower(graphics);

            // The selected normal tower gets a range-coloured disc with its one-based level,
            // except during a wave or its end pause.
            if (towerForDraw == selectedTower && state != 8 && state != 5 
            		&& !TowerInfo.isSpecial(towerForDraw.towerType)) {
                graphics.setColor(rangeColor);
                int pixelX = towerForDraw.toScreenX(towerForDraw.getPixelX());
                int pixelY = towerForDraw.toScreenY(towerForDraw.getCenterY());
                byte tileSize = TileMap.tileSize;
                graphics.fillArc(pixelX - (tileSize >> 1), pixelY - (tileSize >> 1), tileSize, tileSize, 0, 360);
                GameScreen.imageFont.drawString(graphics, "" + (towerForDraw.level + 1), pixelX, pixelY, 3);
            }
        }
    }

    /**
     * Runs after drawMobs in render, so shots paint over creeps.
     */
    private void drawShots(Graphics graphics) {
        if (towerDrawOrder == null) {
            return;
        }

        for (int i = 0; i < towerDrawOrder.size(); i++) {
            if (!isOnScreen((Tower) towerDrawOrder.elementAt(i))) {
                continue;
            }

            ((Tower) towerDrawOrder.elementAt(i)).renderShot(graphics);
        }
    }

    /**
     * Bubble-sorts mobOrder by y with mobs.length full passes and then draws creeps in that order,
     * so lower creeps cover higher ones. The order persists between frames, so later sorts start
     * nearly sorted.
     */
    private void drawMobs(Graphics graphics) {
        for (int i = 0; i < mobs.length; i++) {
            for (int j = 0; j < mobs.length - 1; j++) {
                if (mobs[mobOrder[j]].y > mobs[mobOrder[j + 1]].y) {
                    int temp = mobOrder[j];
                    mobOrder[j] = mobOrder[j + 1];
                    mobOrder[j + 1] = temp;
                }
            }
        }

        for (int i = 0; i < mobs.length; i++) {
            mobs[mobOrder[i]].render(graphics);
        }
    }

    private void drawHud(Graphics graphics) {
        hudSprites[1].draw(graphics, 0, 0, 20);
        hudSprites[2].draw(graphics, 240, 0, 24);
        // Shows the wave number one-based at the top right and the current player's money at the
        // top left.
        GameScreen.imageFont.drawString(graphics, "" + (waveIndex + 1), 240 - GameScreen.imageFont.charWidth(' '), 2, 24);
        GameScreen.imageFont.drawString(graphics, "" + getResources(), 15, 2, 20);

        // On the two-player level, during building and placement, shows a fixed label followed by
        // the one-based player number.
        if (isTwoPlayer() && (state == 4 || state == 7)) {
            GameScreen.imageFont.drawString(graphics, "\u0418\u0433\u0440\u043e\u043a " 
                    		+ (currentPlayer + 1), 120, hudSprites[2].height + 2, 17);
        }
    }

    public final void renderLoading(Graphics graphics) {
        // Loading progress out of loadStep's 20 steps.
        drawWaveIndicator(graphics, initStep, 20);
    }

    /**
     * Draws by state, clipped to the 240 by 320 screen: the map-loading bar, the build view with
     * selector, buttons and hints, the wave view with creeps, shots and bars, or the placement
     * view.
     */
    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);

        try {
            switch (state) {
                case 0:
                    break;
                case 1:
                    drawWaveIndicator(graphics, TileMap.loadStep, 8);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                case 6:
                case 21:
                case 22:
                case 25:
                case 26:
                case 27:
                case 29:
                    activeMap.renderGround(graphics);
                    Tower currentTower = getSelectedTower();

                    if (currentTower != null && !TowerInfo.isSpecial(currentTower.towerType)) {
                    	currentTower.render(graphics);
                    }

                    // Frames firstTower's cell while the scripted sequence waits for the cursor to
                    // reach it.
                    if (state == 21 || state == 22) {
                        int rectWidth = TileMap.tileSize << 1;
                        int rectHeight = TileMap.tileSize << 1;
                        int rectX = (firstTower.column << TileMap.tileShift) - cameraX + 120;
                        int rectY = (firstTower.row << TileMap.tileShift) - cameraY + 160;
                        graphics.setColor(0x00FFFF00);
                        graphics.drawRect(rectX, rectY, rectWidth, rectHeight);
                    }

                    drawSelector(graphics);
                    drawTowers(graphics);
                    drawCursorSprite(graphics);
                    drawSellButton(graphics);
                    drawButton(graphics);
                    drawHud(graphics);
                    drawLeftBar(graphics);

                    if (GameScreen.hintsEnabled && blinkState == 1) {
                        drawHint(graphics);
                    }

                    break;
                case 5:
                case 8:
                case 10:
                    activeMap.renderGround(graphics);
                    drawTowers(graphics);
                    drawMobs(graphics);
                    drawShots(graphics);
                    drawHud(graphics);
                    drawBars(graphics);
                    drawButton(graphics);

                    // The fast-forward icon blinks with the 1000 ms waveTimer cycle of state 8.
                    if (waveComplete && waveTimer > 500) {
                        hudSprites[7].draw(graphics, 5, 317, 36);
                        hudSprites[7].draw(graphics, 5 + hudSprites[7].width, 317, 33);
                    }

                    if (GameScreen.hintsEnabled && blinkState == 1) {
                        drawHint(graphics);
                    }

                    break;
                case 7:
                case 23:
                case 24:
                case 28:
                    activeMap.renderGround(graphics);

                    if (state == 24) {
                        int rectWidth = TileMap.tileSize << 1;
                        int rectHeight = TileMap.tileSize << 1;
                        int rectX = (firstTower.column << TileMap.tileShift) - cameraX + 120;
                        int rectY = (firstTower.row << TileMap.tileShift) - cameraY + 160;
                        graphics.setColor(0x00FFFF00);
                        graphics.drawRect(rectX, rectY, rectWidth, rectHeight);
                    }

                    drawSelector(graphics);
                    drawTowers(graphics);
                    drawPendingTower(graphics);
                    drawSoftKeyLabels(graphics);
                    drawHud(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            Log.log("Engine::render = " + exception);
        }
    }

    public final int getTowerCost(int towerType) {
        TowerInfo towerInfo = getTowerInfo(towerType);
        return towerInfo.prices[0];
    }

    /**
     * Returns false only on the two-player level while player 0 has the turn.
     */
    public final boolean canPlayerAct() {
        if (isTwoPlayer() && currentPlayer != 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when nothing is selected. The getSelected* accessors below dereference the
     * result, so they require a selection.
     */
    private Tower getSelectedTower() {
        if (selectedTowerId.intValue() == 0) {
            return null;
        }

        return (Tower) towers.get(selectedTowerId);
    }

    /**
     * Converts the next key to the byte stored in map cells. At 128 or more it returns 0, which
     * putTower rejects; for example, a highest key of 127 yields 0.
     */
    private byte getNextKey() {
        int key = nextTowerKey();

        if (key > Byte.MAX_VALUE) {
            return 0;
        }

        return (byte) key;
    }

    /**
     * Largest existing key plus one, or 1 for an empty table. Freed keys below the maximum are not
     * reused.
     */
    private int nextTowerKey() {
        if (towers == null) {
            return 1;
        }

        Enumeration towerKeys = towers.keys();

        if (towerKeys == null) {
            return 1;
        }

        int result = 0;
        int candidate = 0;

        while (towerKeys.hasMoreElements()) {
            candidate = ((Integer) towerKeys.nextElement()).intValue();

            if (result < candidate) {
                result = candidate;
            }
        }

        return result + 1;
    }

    public final int getResources() {
        if (currentPlayer == 0) {
            return resources0;
        }

        return resources1;
    }

    /**
     * Indices other than 0 and 1 are ignored; negative amounts are charges.
     */
    public final void addResources(int playerIndex, int amount) {
        switch (playerIndex) {
            case 0:
                resources0 += amount;
                break;
            case 1:
                resources1 += amount;
        }
    }

    public final int getSelectedRange() {
        Tower selectedTower = getSelectedTower();
        TowerInfo towerInfo = getTowerInfo(selectedTower.towerType);
        // Per-level stats are indexed by the tower's zero-based level.
        return towerInfo.ranges[selectedTower.level];
    }

    public final int getSelectedDamage() {
        Tower selectedTower = getSelectedTower();
        TowerInfo towerInfo = getTowerInfo(selectedTower.towerType);
        return towerInfo.damages[selectedTower.level];
    }

    public final int getSelectedDelay() {
        Tower selectedTower = getSelectedTower();
        TowerInfo towerInfo = getTowerInfo(selectedTower.towerType);
        return towerInfo.delays[selectedTower.level];
    }

    public final boolean isSelectedAir() {
        Tower selectedTower = getSelectedTower();
        return selectedTower.canHitAir;
    }

    public final boolean isSelectedGround() {
        Tower selectedTower = getSelectedTower();
        return selectedTower.canHitGround;
    }

    public final int getSelectedTitle() {
        Tower selectedTower = getSelectedTower();
        TowerInfo towerInfo = getTowerInfo(selectedTower.towerType);
        return towerInfo.title;
    }

    public final int getSelectedLevel() {
        Tower selectedTower = getSelectedTower();
        return selectedTower.level;
    }

    public final boolean isTwoPlayer() {
        if (levelType == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prepares the pass points for wave-completion checks, then collects any starting credit once.
     * Finally it pans the camera to the spawn (state 10) before the wave runs.
     */
    public final void startNextWave() {
        findPassPoints();
        resources0 -= credit0;
        resources1 -= credit1;
        credit0 = 0;
        credit1 = 0;
        waveTimer = 1000;
        state = 10;
    }

    public final int getSelectedLevelCount() {
        Tower selectedTower = getSelectedTower();
        TowerInfo towerInfo = getTowerInfo(selectedTower.towerType);
        // Number of levels the type has; the highest usable level is this minus one.
        return towerInfo.upgrade;
    }

    public final void setState(int newState) {
        state = newState;
    }

    public final int getLevelType() {
        return levelType;
    }

    /**
     * Checks only the cell's road or clear status against onRoad; the radius rule in canPlaceAt is
     * not applied here.
     */
    public final boolean isBuildable(int towerType) {
        TowerInfo towerInfo = getTowerInfo(towerType);

        if (activeMap.isRoadArea(cursorX[currentPlayer], cursorY[currentPlayer]) 
        		&& towerInfo.onRoad ||
                !towerInfo.onRoad && 
                activeMap.isClearArea(cursorX[currentPlayer], cursorY[currentPlayer])) {
            return true;
        } else {
            return false;
        }
    }

    public final int getStateValue() {
        return state;
    }

    /**
     * The type stored here is the state that state 6 restores when the message is dismissed; state
     * is already 6 before the host is told to show it.
     */
    private void showMessage(String message, byte messageType) {
        pendingMessage = message;
        state = 6;
        host.showMessage();
        pendingMessageType = messageType;
    }

    private void hideMessage() {
        pendingMessage = null;
        host.hideMessage();
    }

    public static final int getState() {
        return state;
    }

}
