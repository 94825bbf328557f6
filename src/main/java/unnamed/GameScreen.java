/*
 * Runs the app as a state machine kept in the static byte state: update advances or hands off work
 * for each state, and render draws the matching screen, so both must use the same state codes.
 * Startup runs through states 12 (digit frames and font), 13 (a short frame animation), 0
 * (numbered logo images until one fails to load), 1 (title frames), 2 (strings, engine, saved
 * data, menu) and 3 (a one-second hold), then reaches the menu state 5. Some public methods, such
 * as startLevel and showMenuAt, only record their arguments and a new state, and the next update
 * call acts on them. Settings, high scores and save-slot data are stored as one RecordStore
 * record, written by onPause and read by loadGameData in the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Класс отвечает за переключение игровых сцен (основного меню, интро, игрового процесса, и.д.).
 */
public final class GameScreen
extends BaseScene
{

    /**
     * Игровой движок.
     */
    public GameEngine engine;

    /**
     * Управляет основным игровым меню.
     */
    public MenuScreen menu;

    /**
     * Первый параметр раскладки меню.
     */
    public int pendingMenu;
    /**
     * Второй параметр раскладки меню.
     */
    public int pendingValue;

    /**
     * Включены ли звуковые эффекты.
     */
    public static boolean sfxEnabled = false;

    /**
     * Разрешить ли проигрывание музыки.
     */
    public static boolean musicEnabled = false;

    /**
     * Показывать ли подсказки во время игры.
     */
    public static boolean hintsEnabled = true;

    /**
     * Число ячеек сохранения.
     */
    public static final int SAVESLOTS = 6;
    
	/**
     * Текущее состояние экрана.
     */
	private static byte state;

    /**
     * Record id that engine.saveEngine returned for each slot. A value of zero or less means the
     * slot is empty: loadFromSlot ignores such a slot, and saveEngineToSlot passes -1 to
     * saveEngine for it.
     */
    public static int[] saveSlotLevels;

    /**
     * Label for each slot. It starts as a dash placeholder, is rebuilt from level type and wave on
     * each save, and is persisted next to saveSlotLevels.
     */
    public static String[] saveSlotNames;

    /**
     * Идентификатор записи сохраненной игры.
     */
    private static int pendingSaveId;

    /**
     * Состояние, в которое возвращаемся после сообщения.
     */
	private byte previousState;


	/**
	 * Ten scores in descending order, matched by index with highScoreNames. resetHighScores
	 * creates both arrays in state 2, before loadGameData or onPause index them.
	 */
	public int highScores[];
    public String highScoreNames[];

    /**
     * Шрифт для отрисовки текста.
     */
    public static ImageFont imageFont;
    //---------------------------------------------------------------
    //-------------------------Звуковой движок---------------------
    //---------------------------------------------------------------
    /**
     * Проигрыватель звуковых эффектов.
     */
	public SoundPlayer sfxPlayer;
     /**
      * Аналог <code>sfxPlayer</code>, но для фоновой музыки.
      */
    public SoundPlayer musicPlayer;
    /**
     * Выбранный уровень для запуска.
     */
	private int selectedLevel;
	/**
	 * A logo loaded in state 0. render clears it right after drawing it once, so the screen is
	 * repainted only on the frame after each load.
	 */
	private Image logoImage;
	/**
	 * Title and subtitle frames loaded in state 1. They are drawn over black while states 2 and 3
	 * run.
	 */
	private ImageFrame titleFrame;
	private ImageFrame subtitleFrame;
	/**
	 * Millisecond counter shared by several states. It counts down in state 0 and up in states 3,
	 * 12 and 13, and each transition into one of those states first sets it to 0.
	 */
	private int timer=0;
	/**
	 * Logo number in state 0, where the file name uses frameIndex+1, and animation step 0..4 in
	 * state 13. It is reset to 0 before each of those states.
	 */
	private int frameIndex=0;
    /**
     * Eight frames from DigitImageLoader. render centres indices 0..3 and places 4..7 above them;
     * the array is dropped when state 13 ends.
     */
    private ImageFrame digitFrames[];


    /**
     * <b>Создание экрана.</b>
     * <p>Сохраняет ссылку на канвас, создает шрифт и заполняет ячейки сохранений значениями по умолчанию.</p>
     * @param canvas ссылка на основной класс
     */
    public GameScreen(GameCanvas canvas)
    {
    super(canvas);

    // The font is static, so each construction replaces the instance that all users of
    // GameScreen.imageFont share.
    imageFont = new ImageFont();
    GameScreen.hintsEnabled = true;
    Crc32.initTable();

        // Startup begins in state 12, whose first update loads the digit frames.
        state = 12;

        digitFrames = null;
        timer = 0;
        frameIndex = 0;

        saveSlotLevels = new int[SAVESLOTS];
        saveSlotNames  = new String[SAVESLOTS];


        // Each slot starts empty, with level 0 failing the > 0 test in loadFromSlot, until
        // loadGameData or a save fills it.
        for(int i = 0;i<SAVESLOTS;i++)
        {
            saveSlotLevels[i] = 0;
            saveSlotNames[i]  = " - - - ";
        }


        previousState = state;
    }

    /**
     * <b>Обновление игрового экземпляра.</b>
     *
     * <p>В зависимости от состояния определяет, какой экземпляр будет обновлен.</p>
     * @param t прошедшее время
     */
    public final void update(long t)
    {
        try
        {
            switch (state)
            {
                case 0:
                    // State 0 shows numbered logos. Each successful load increases frameIndex and
                    // waits 1000 ms; the first file that fails to load ends the sequence and
                    // switches to state 1. For example, with /logo1.png and /logo2.png present,
                    // /logo3.png fails after about two seconds.
                    if (timer <= 0)
                    {
                        try
                        {
                            logoImage = Image.createImage("/logo"+(frameIndex+1)+".png");
                            frameIndex++;
                            timer = 1000;
                        }
                        catch (Exception e)
                        {
                            Log.log("Error loading logo!");
                            timer = 0;
                            state = 1;
                        }
                    }
                    else
                    {
                        // timer is an int, so the compound assignment narrows the long t.
                        timer -= t;
                    }
                    break;
                case 1:
                {
                    timer = 0;


                    // Ids 0 and 2 are requested; the code reads element 0 of the result as the
                    // title and element 1 as the subtitle.
                    MenuImageLoader loader2 = new MenuImageLoader();
                    loader2.requestId(0);
                    loader2.requestId(2);
                    ImageFrame frames[] = loader2.loadImages();

                    titleFrame = frames[0];
                    subtitleFrame = frames[1];

                    state = 2;
                }
                    break;
                case 2:
                {
                    //------------инициализация данных---------------
                    resetHighScores();

                    // The string table loads before the engine and menu are built. A failure here
                    // is only logged, and startup continues.
                    try{StringTable.load("/lang/ru.lng");}catch(Exception e){Log.log("Error loading lng : "+e);}

                    BorderLine.loadImages();
                    // The engine must exist before loadGameData runs, because its error path calls
                    // onPause, and onPause returns without writing while engine is null.
                    engine = new GameEngine(this,canvas);
                    engine.loadStep();
                    loadGameData();
                    //------------инициализация меню---------------
                    menu = new MenuScreen(this, canvas);
                    menu.loadBackground();
                    state = 3;
                }
                    break;
                case 3:
                    // State 3 counts from the zero that state 1 set. After one second it drops the
                    // logo, forces sound effects off, opens menu 31 and enters the menu state 5.
                    timer += t;
                    if (timer >= 1000)
                    {
                        logoImage = null;
                        sfxEnabled = false;
                        menu.showMenu(31);
                        state = 5;
                    }
                    break;
                // States 4 and 6 both advance the engine. render tells them apart: state 4 draws
                // string 10 and engine.renderLoading, and state 6 draws the full engine view.
                case 4:
                    engine.update(t);
                    break;
                case 5:
                    menu.update(t);
                    break;
                case 6:
                    engine.update(t);
                    break;

                // State 7 runs once. The engine starts with selectedLevel and the current
                // pendingSaveId, and play continues in state 6. loadFromSlot reaches this state
                // with level -1 and the slot's record id.
                case 7:
                    menu.resetPulse();
                    engine.startLevel(selectedLevel, pendingSaveId);
                    state = 6;
                    break;
                // State 8 is set by showMenuAt. This step reloads the menu background, applies the
                // stored layout arguments and returns to state 5. During state 8, render draws
                // string 10 over black.
                case 8:
                    menu.loadBackground();
                    menu.layout(pendingMenu,pendingValue);
                    
                    state = 5;// sidemenu
                    break;
                // State 11 is the message overlay. Both menu and engine keep updating, and render
                // draws the menu on top of the engine.
                case 11:
                    menu.update(t);
                    engine.update(t);
                    break;
                case 12:
                    // State 12 takes several calls. The first call loads the eight digit frames.
                    // Later calls load and select font 1 and add up time; once more than 1000 ms
                    // have passed, the state becomes 13.
                    if(digitFrames == null)
                    {
                        DigitImageLoader loader = new DigitImageLoader();

                        loader.requestId(0);
                        loader.requestId(1);
                        loader.requestId(2);
                        loader.requestId(3);
                        loader.requestId(4);
                        loader.requestId(5);
                        loader.requestId(6);
                        loader.requestId(7);


                        digitFrames = loader.loadImages();

                    }
                    else
                    {

                        try
                        {
                            imageFont.loadFont(1);
                            imageFont.selectFont(1);
                        }
                        catch (Exception e)
                        {
                            Log.log("error loading imageFont - " + e);
                        }

                        timer += t;
                        if (timer > 1000)
                        {
                            timer = 0;
                            frameIndex = 0;
                            state = 13;
                        }
                    }
                break;
                // frameIndex advances once more than 100 ms have passed. At 4 the digit frames are
                // released and the logo state 0 begins, so this animation lasts a little over 400
                // ms.
                case 13:
                    timer += t;
                    if (timer > 100)
                    {
                        timer = 0;
                        frameIndex++;
                        if (frameIndex == 4)
                        {
                            digitFrames = null;
                            timer = 0;
                            frameIndex = 0;
                            state = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Each case sets its new state after its work is done, so a step that throws keeps its
            // state, is logged with the state number, and runs again on the next call.
            Log.log("GUI::update [" + state + "] = " + e);
        }
    }

    /**
     * <b>Рисование того, что относится к этому классу.</b>
     *
     * <p>В зависимости от состояния вызывает отрисовку того, что нужно для того или иного варианта.</p>
     * @param g ссылка на <code>Graphics</code>
     */
    public final void render(Graphics g)
    {
        try
        {
            switch (state)
            {
                case 0:
                    // The logo is drawn centred on a white 240x320 screen and then cleared, so
                    // state 0 paints once per loaded image.
                    if(logoImage!=null)
                    {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0,0,240,320);

                        // Anchor 3 is Graphics.HCENTER|VCENTER, so the point 120,160 is the centre
                        // of the fixed 240x320 area.
                        g.drawImage(logoImage,120,160,3);
                        logoImage = null;
                    }
                    break;
                // State 2 falls through to state 3, so the title stays on screen while the data
                // loads.
                case 2:

                case 3:
                    if(titleFrame!=null)
                    {
                        g.setColor(0x000000);
                        g.fillRect(0,0,240,320);
                        titleFrame.draw(g,120,160,3);
                    }
                // This check is outside the title block, so the subtitle is drawn whenever it
                // exists, even without the black fill.
                if(subtitleFrame!=null)
                {
                    subtitleFrame.draw(g,120,160,3);
                }
                break;
                case 4:
                    // State 4 draws string 10 and the engine's loading view over a near-black
                    // fill.
                    g.setColor(0x050505);
                    g.fillRect(0, 0, 240, 320);
                    imageFont.drawString(g, StringTable.strings[10], 120, 160, 3);
                    engine.renderLoading(g);

                    break;
                case 5:
                    g.setColor(0x050505);

                    g.fillRect(0, 0, 240, 320);

                    menu.render(g);
                    break;
                case 6:
                    engine.render(g);
                    break;

                case 8:
                case 9:
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);

                    imageFont.drawString(g,StringTable.strings[10], 120,160, 3);
                    
                    break;
                case 11:
                    g.setColor(0x050505);
                    g.fillRect(0, 0, 240, 320);
                    engine.render(g);
                    menu.render(g);
                    break;

                case 12:
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);

                // Anchor 33 is HCENTER|BOTTOM, so frame 4 sits right above the centred frame 0.
                // With a 40-pixel frame 0, its bottom is at ((320-40)>>1)-1 = 139, and frame 0
                // starts at 140.
                if(digitFrames!=null)
                {
                    digitFrames[4].draw(g,120,((320-digitFrames[0].height) >> 1)-1,33);
                    digitFrames[0].draw(g,120,160,3);
                }

                    break;
                case 13:
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);

                if(digitFrames!=null)
                {
                    digitFrames[4].draw(g,120,((320-digitFrames[0].height) >> 1)-1,33);
                    digitFrames[0].draw(g,120,160,3);

                    // For frameIndex 0..2, pairs 1..3 are drawn over the base pair. At frameIndex
                    // 3 only the base pair is shown until state 13 ends.
                    if(frameIndex<3)
                    {
                        digitFrames[4+frameIndex+1].draw(g,120,((320-digitFrames[0].height) >> 1)-1,33);
                        digitFrames[0+frameIndex+1].draw(g,120,160,3);
                    }
                }

                    break;
                    
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            Log.log("Game::render [" + state + "] = " + e);
        }
    }

    /**
     * <b>Сигнал к загрузке уровня.</b>
     *
     * @param selectedLevel выбранный уровень
     */
    public final void startLevel(int selectedLevel)
    {
        // This only records the level; the engine starts on the next update, in state 7.
        this.selectedLevel = selectedLevel;
        state = 7;
    }

    /**
     * <b>Попытка вернуть управление игровому процессу</b>
     *
     * <p>Переключается на игру, если уровень активен.</p>
     */
    public final void resumeGame()
    {
        // Without an active level the state does not change, so the current screen stays.
        if(GameEngine.levelActive == true)
        {
            state = 6;
        }
    }

	/**
	 * Upgrades the selected tower through the engine and returns to gameplay. It sets engine state
	 * 26 for level type 3 and engine state 4 for other types.
	 */
	public final void upgradeTower()
    {
       
        menu.resetPulse();
        engine.upgradeTower();
        if (engine.getLevelType() == 3)
        {
            
            engine.setState(26);
            
        }
        else
        {
            engine.setState(4);
        }
        
		state = 6;// gameplay
	}

    /**
     * <b>Обработка выбора пункта игрового меню.</b>
     *
     * <p>Автоматически сбрасывает пульсирующий набор объектов.
     * @param menuItem идентификатор пункта
     * @see #showMenuItem(int)
     */
	public final void selectTower(int menuItem)
    {

        Log.log("bt_game - "+ menuItem);
        menu.resetPulse();
        
        // For level type 3 the engine keeps its current state and only the tower type is stored.
        // For other types, items 0..10 store the type and set engine state 7, and any other item,
        // such as -1 or 11, sets engine state 4.
        if (engine.getLevelType() == 3)
        {
            engine.pendingTowerType = menuItem;
            engine.setState(GameEngine.getState());
        }
        else
        {
           
            if (menuItem>=0 && menuItem < 11)
            {
                engine.pendingTowerType = menuItem;
                engine.setState(7);
            }
            else
            {
                 engine.setState(4);
            }
        }

        state = 6;
		
	}

    /**
     * Открытие пункта меню.
     * @param menuItem индекс пункта
     */
	public final void showMenuItem(int menuItem)
    {
        showMenuAt(menuItem, -1);
    }

    /**
     * The layout is deferred to the state 8 step of update, which uses the menu created in state
     * 2.
     */
    public final void showMenuAt(int menuItem, int value)
    {
        state = 8;
        pendingMenu = menuItem;
        pendingValue = value;
    }

    /**
     * <b>Сохранение игры в ячейку.</b>
     *
     * @param slot ячейка для сохранения
     */
    public final void saveEngineToSlot(int slot)
    {
        int result = 0;

        String out="";
        String out2="";

        // Slot 0 gets an extra prefix ahead of the level-type label.
        if(slot==0){out2="\u0410\u0432\u0442\u043E\u0441\u043E\u0445\u0440. ";}

        // Level types 0..2 each have a fixed label. Any other type leaves the label empty, so the
        // name holds only the prefix and the wave.
        switch(engine.getLevelType())
        {
            case 0:
                out="\u041A\u0430\u043C\u043F\u0430\u043D\u0438\u044F";
                break;
            case 1:
                out="\u0412\u044B\u0436\u0438\u0432\u0430\u043D\u0438\u0435";
                break;
            case 2:
                out="\u0413\u043E\u0440.\u0442\u0440\u0443\u0431\u043A\u0430";
                break;
            default:
                break;
        }

        // The wave is shown one-based: waveIndex 4 is written as 5. The name is assigned before
        // the save result is checked.
        saveSlotNames[slot] = out2+out+" - \u0423\u0440:"+(engine.waveIndex+1);

        // A slot that already has a record id passes it to saveEngine; an empty slot passes -1.
        if(saveSlotLevels[slot] > 0)
            result = engine.saveEngine(saveSlotLevels[slot]);
        else
            result = engine.saveEngine(-1);

        Log.log("Game::saveEngine = "+result);

        // Only a positive result counts as success. It becomes both the slot's id and
        // pendingSaveId, and onPause persists the slot table right away.
        if(result > 0)
        {
            pendingSaveId = result;
            saveSlotLevels[slot] = result;
            onPause();
        }
    }

    /**
     * <b>Загрузка сохраненной игры.</b>
     *
     * @param slot ячейка для загрузки
     */
    public final void loadFromSlot(int slot)
    {
        // Empty slots are ignored. A filled slot queues state 7 with level -1 and the slot's
        // record id.
        if(saveSlotLevels[slot] > 0)
        {
            pendingSaveId = saveSlotLevels[slot];
            selectedLevel = -1;
            state = 7;
        }
    }

    /**
     * <b>Сохранение настроек, рекордов и ячеек сохранений в хранилище.</b>
     */
    public final void onPause()
    {
        // Nothing is written until state 2 has created the engine.
        if(engine == null) return;

        RecordStore rs = null;
        try
        {
            String STORAGE_NAME = "TDStorage01";
            rs = RecordStore.openRecordStore(STORAGE_NAME, true);
            if (rs != null)
            {
                // The write order must match loadGameData exactly: three flags, ten score/name
                // pairs, then SAVESLOTS level/name pairs.
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bas);

                // =================================================================================
                dos.writeBoolean(sfxEnabled);
                dos.writeBoolean(musicEnabled);
                dos.writeBoolean(hintsEnabled);

                for (int i = 0; i < 10; i++)
                {
                    dos.writeInt(highScores[i]); //value
                    dos.writeUTF(highScoreNames[i]); //String name
                }

                for(int i = 0;i<SAVESLOTS;i++)
                {
                    dos.writeInt(saveSlotLevels[i]);
                    dos.writeUTF(saveSlotNames[i]);
                }

                byte[] data = bas.toByteArray();
                // All data is kept in one record. The first save adds it, and later saves
                // overwrite record 1, since RecordStore ids start at 1.
                int numrecs = rs.getNumRecords();
                if (numrecs == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                    Log.log(">> Record added successfully! Current record number is " + numrecs + ";");
                }

                bas.close();
                dos.close();
            }
        } catch (Exception e) {
            Log.log("saveGameData() : " + e);
        } finally {
            try {
                // If opening failed, rs is null, and the exception this throws is caught here.
                rs.closeRecordStore();
            } catch (Exception e) {
                // the store did not open
            }
        }
    }

    public final void loadGameData() {
        RecordStore rs = null;
        try {
            String STORAGE_NAME = "TDStorage01";
            rs = RecordStore.openRecordStore(STORAGE_NAME, true);

            if (rs != null) {

                int numrecs = rs.getNumRecords();
                // Fields are read in the order onPause writes them. Each value is assigned as it
                // is read.
                if (numrecs > 0) {

                    byte[] data = rs.getRecord(1);
                    
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

                    //===============================================================================
                    sfxEnabled = dis.readBoolean();
                    musicEnabled = dis.readBoolean();
                    hintsEnabled = dis.readBoolean();

                    int value;
                    String name;

                    for (int i = 0; i < 10; i++) {
                        value = dis.readInt();
                        name = dis.readUTF();

                        highScores[i] = value;
                        highScoreNames[i] = name;
                    }

                    for(int i = 0;i<SAVESLOTS;i++)
                    {
                        saveSlotLevels[i]   = dis.readInt();
                        saveSlotNames[i]    = dis.readUTF();
                    }
                } else {
                    // An empty store gets an empty placeholder record. This makes record 1 exist,
                    // so onPause later uses setRecord(1) instead of adding a second record.
                    rs.addRecord(null, 0, 0);
                }
            }
        } catch (Exception e) {
            // A failed read, such as a short record, rewrites the store from the current in-memory
            // values, including any fields already read before the failure.
            Log.log("loadGameData() : " + e);
            onPause();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                // the store did not open
            }
        }
    }

    /**
     * Останавливает звук, сохраняет данные и во время игры открывает меню.
     */
    public final void onHide()
    {
        if(sfxEnabled){sfxPlayer.stopAll();}
        if(musicEnabled){musicPlayer.stopAll();}

        onPause();
        // Gameplay is interrupted by queuing menu item 0 through the deferred state 8.
        if(state == 6)
        {
            showMenuItem(0);
        }
    }

    /**
     * Единое место для всех, для возобновления фоновой музыки.
     */
    public final void onShow()
    {
        // Music resumes only in the menu states 5 and 8.
        if((state == 5 || state == 8) && musicEnabled)
        {
            musicPlayer.replay();
        }
    }

    /**
     * @return статус <code>GameEngine</code>
     */
    public static final boolean isEngineReady()
    {
        return GameEngine.levelActive;
    }

    /**
     * Обработка событий при запуске игры.
     * @param soundOn включена ли музыка
     */
    public final void start(final boolean soundOn)
    {
        // Sound effects are forced off here, so this method never creates sfxPlayer; music follows
        // soundOn.
        sfxEnabled = false;
        musicEnabled = soundOn;

        if(sfxEnabled)
            sfxPlayer = new SoundPlayer(SpriteStub.sfxPaths, SpriteStub.sfxTypes, SpriteStub.sfxAvailable);

        if(musicEnabled)
        {
            musicPlayer = new SoundPlayer(SpriteStub.musicPaths, SpriteStub.musicTypes, SpriteStub.musicAvailable);
            musicPlayer.loadAll();
            musicPlayer.play(0, -1);
        }

        timer = 0;

        // This uses the menu created in state 2. It opens menu 0 and enters state 4, where the
        // engine updates while the loading view is drawn.
        menu.loadBackground();
   
		menu.showMenu(0);
		state = 4;
    }

    /**
     * Переключение на меню.
     */
    public final void showOptions()
    {
		state = 5;// menu
    }

    /**
     * Вывод сообщения поверх текущей сцены.
     */
	public final void showMessage()
    {
        Log.log("Game: message from "+state+" state");
        menu.showMenu(34);
        
        // The current state is saved so that hideMessage can return to it.
        previousState = state;
        state = 11;
    }

    /**
     * Возвращение из сообщения в предыдущее состояние.
     */
	public final void hideMessage()
    {
        Log.log("Game: return back to " + previousState + " from message");
        menu.resetPulse();

            state = previousState;
	}

    /**
     * <b>Устанавливаем новое значение в таблицу рекордов.</b>
     * 
     * @param value данные для вставки в массив
     */
	public final void addHighScore(int value)
    {
        int i = 0;
        // The loop stops at the first entry not greater than value, so a tie goes ahead of equal
        // scores. With scores 90, 50, 50, a new 50 lands at index 1.
        for(i = 0;i < highScores.length && value < highScores[i];++i){}
			
        if(i < highScores.length)
        {
            // Entries i..length-2 move down one place and the last one is dropped. A value smaller
            // than all ten scores leaves the table unchanged.
            System.arraycopy(highScores, i, highScores, i + 1, highScores.length - 1 - i);
            System.arraycopy(highScoreNames, i, highScoreNames, i + 1, highScoreNames.length - 1 - i);
            highScores[i] = value;

            // The new entry's name is string 62 followed by "...".
            String name = StringTable.strings[62];

            highScoreNames[i] = name+"...";
        }
	}

    /**
     * Сброс таблицы рекордов к значениям по умолчанию.
     */
    public final void resetHighScores()
    {
        // The arrays are created once and reused. They are then filled with zeros and empty names,
        // so onPause can write every name.
        if (highScores == null)
            highScores = new int[10];

		if (highScoreNames == null)
            highScoreNames = new String[10];

		for(int i = 0;i < 10;++i)
        {
            highScores[i] = 0;
            highScoreNames[i] = "";
		}
	}

}
