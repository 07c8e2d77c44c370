/*
 * Runs a 240x320 MIDP game as one frame-driven state machine. runLoop repaints about every 80 ms
 * until Globals.state drops to zero or below. Each paint first turns the held-key bits into this
 * frame's pressed and released edges, then dispatches on Globals.state to draw and update the
 * splash, loading, menu, stage, shop, status, save, world-map, results and roulette screens.
 * Screens share static images that are loaded on entry and dropped by unloadImages, so each screen
 * change reloads what the next screen draws. Entering a stage goes through loadStage one step per
 * frame and ends in state 7. Key queries go through isPressed and its relatives, which honour a
 * lock mask and the bits mapKey assigns.
 */
package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.Draw;
import engine.FontConstants;
import engine.ImageLoader;
import engine.SoundPlayer;
import engine.Text;
import engine.TileMap;
import engine.Util;

/**
 * Nearly every helper here is static and reads or writes Globals, Save and the static images, so
 * dialogs, key queries and music can be used by other classes without an instance; the instance
 * fields hold menu, shop, roulette and save-screen progress.
 */
public final class GameScreen extends Globals implements FontConstants {
    static PurchaseMenu purchaseMenu;
    static SoundPlayer soundPlayer;
    static Transition transition;
    static Stage stage;
    static GameUiScreen ui;
    static Image[] mapImages;
    static Image coolImage;
    static Image powerImage;
    static Image numberImage;
    static Image speedKeyImage;
    private Image worldMapImage;
    private Image titleImage;
    private Image portraitImage;
    /**
     * Five combo-number images, filled at loading step 60 from hitnum1.png to hitnum5.png; nothing
     * in this file unloads them.
     */
    static Image[] hitNumberImages = new Image[5];
    static Image hitFrameImage;
    static Image keyImage;
    private static Image pointImage;
    /**
     * Slot 0 is drawn as the full-screen backdrop, slot 2 as the panel at 32,56, slot 3 as the
     * main-menu label strip, and slot 1 as the arrow glyph and story backdrop. unloadImages nulls
     * all four, so each screen that draws them reloads the ones it needs.
     */
    static Image[] splashImages = new Image[4];
    private static Image logoImage;
    private static Image secondLogoImage;
    private static Image dialogImage;
    static Image specialActorImage;
    static Image listIconImage;
    static Image hpFrameImage;
    /**
     * Step of the save-slot screen. 0 is picking a slot; 1 to 7 are the choice and confirm prompts
     * handled in updateSaveMenu; every prompt falls back to 0 on cancel.
     */
    private static int saveMenuState;
    public static boolean resultPending;
    /**
     * Step of loadStage, advanced by at most one per frame through 0 to 5, then 8 and 9; step 9
     * puts it back to 0 for the next stage load.
     */
    private int loadStep;
    /**
     * Index into GameStrings.tipTexts, advanced once per stage load and wrapped by the tip count,
     * so the tips rotate.
     */
    private int tipIndex = 0;
    /**
     * Zero disables the lock. A positive mask lets only keys sharing a bit with it through
     * isLocked; once checkKey accepts a key under a lock it sets 1048576, a bit no mapKey value
     * uses.
     */
    static int lockMask = 0;
    // keys pressed while a caller of isKeyReleased waits on them
    private static int releaseArmed;
    /**
     * Indexed [world][tier]: the number of distinct roulette slots. setupRoulette fills 13 base
     * slots, adds five item slots above 13 and two rare slots above 18, so the table values 13, 18
     * and 20 pick the groups.
     */
    private int[][] rouletteLength;
    /**
     * Item id placed in the five item slots for [world][tier]; -1 only appears where
     * rouletteLength leaves those slots out.
     */
    private int[][] rouletteItems;
    /**
     * Item id for the two rare slots, used only where rouletteLength is 20.
     */
    private int[][] rouletteRareItems;
    /**
     * Distinct slots live at 2 to length+1; indices 0 and 1 copy the last two and the three after
     * copy the first three, so six consecutive rows can be read from any index below length.
     */
    private int[] rouletteSlots;
    /**
     * First slot shown in the top row; it wraps to 0 at rouletteLength[world][tier].
     */
    private int rouletteIndex;
    /**
     * Scroll within one 22-pixel row, 0 to 21; reaching 22 subtracts 22 and advances
     * rouletteIndex.
     */
    private int rouletteOffset;
    /**
     * Pixels scrolled per frame: it rises to 11 while spinning and falls back to 1 while slowing.
     */
    private int rouletteSpeed;
    /**
     * 0 waits for start, 1 spins, 2 slows and picks a stop, 3 shows the prize and then opens the
     * world map.
     */
    private int rouletteState;
    /**
     * -1 lets the roulette stop at random. Zero or more makes it stop only where the absolute slot
     * value equals this number.
     */
    private int rouletteTarget;
    private int exchangeIndex;
    private String[] exchangeOptions;
    /**
     * Shop depth encoded by powers of ten. 0 is the top menu, 1 to 3 the chosen option, times ten
     * the detail or quantity step, times a hundred the confirm step; dividing by 10 or 100 steps
     * back.
     */
    private int shopState;
    private int shopIndex;
    /**
     * Quantity for a buy or sell. It starts at 1, is never lowered below 1, and returns to 1 after
     * each trade or cancel.
     */
    private short quantity;
    private String[] shopOptions;
    private short[] shopItems;
    /**
     * Set by playFilm; state 4 only prints it each frame.
     */
    private static int filmId = 0;
    /**
     * x,y pairs per world index: world w is drawn at (worldPositions[2w], worldPositions[2w+1]).
     * For example, world 2 is at (202, 167). Fourteen entries give seven worlds.
     */
    private int[] worldPositions;
    /**
     * Shared blink counter. The roulette cycles it 0 to 2 and the world map 0 to 1; both advance
     * it when Util.tick(3) reports true.
     */
    private int blinkFrame;
    private boolean choosingDifficulty;
    static String popupText;
    /**
     * Selected save slot, 0 to 2. The game-over screen also rereads this slot to decide whether to
     * reopen the save screen.
     */
    private int saveSlot;
    /**
     * True when the save screen was opened to start play. A used slot then offers load or delete,
     * and an empty one starts a new game instead of saving.
     */
    private boolean startingGame;
    private boolean optionsOpen;
    static boolean gameOver;
    private boolean confirmingQuit;
    /**
     * Loading percentage in steps of 10; each value triggers one batch of loads in state 6.
     */
    private int loadingProgress;
    /**
     * Set when a stage loads and cleared by openMainMenu; it decides whether the info pages return
     * to the main menu or the pause menu.
     */
    private boolean inGame;
    /**
     * Info page shown in state 11: 2 sound options, 3 help text, 4 about text; main-menu entries 2
     * to 4 store their own index here.
     */
    private byte infoPage;
    /**
     * -1 is normal play. In state 7, 0 waits for a fade and then becomes 1; 1 and 5 run the
     * transition over a black screen; 2 fades over the map back to -1; 3 and 6 draw the map only;
     * other values draw nothing.
     */
    public static int transitionMode = -1;
    /**
     * Step of the exit screen in state 100: 0 asks for confirmation, 1 shows the farewell text.
     */
    private int exitStep;
    /**
     * Frames spent on the logo splash; values below 20 show the first logo and 20 to 39 the
     * second.
     */
    private static int splashTimer = 0;
    private String[] mainMenuItems;
    /**
     * Frame counter 0 to 11 driving the main-menu arrow wobble.
     */
    private int arrowFrame;
    private static int dialogId;
    private static int dialogLine;
    /**
     * The ones digit picks the line source (0 reads GameStrings.dialogueLines) and the tens digit
     * the layout (0 bottom box with portrait, 1 centred on black).
     */
    private static int dialogType;
    private static String[] dialogLines;
    /**
     * True once the current line's portrait has been looked up and loaded; cleared when the line
     * advances so the next speaker is parsed.
     */
    private boolean portraitLoaded;
    private boolean portraitOnLeft;

    /**
     * Builds the lookup tables and subsystems, reads the purchase data, prepares the title track,
     * and loads the two logos that state 1 shows.
     */
    public GameScreen() {
        // Rows are worlds 0 to 6 and columns reward tiers 0 to 2. For example, world 4 tier 2
        // gives 20 slots including the rare group.
        rouletteLength = new int[][]{{0, 0, 0}, {18, 18, 18}, {13, 18, 18}, {13, 18, 18}, {13, 18, 20}, {13, 18, 20},
                {13, 18, 20}};
        rouletteItems = new int[][]{{-1, -1, -1}, {0, 0, 0}, {-1, 5, 6}, {-1, 10, 11}, {-1, 2, 3}, {-1, 7, 8},
                {-1, 12, 13}};
        rouletteRareItems = new int[][]{{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, 21},
                {-1, -1, 22}, {-1, -1, 23}};
        rouletteIndex = 0;
        rouletteOffset = 0;
        rouletteSpeed = 0;
        rouletteState = 0;
        rouletteTarget = -1;
        exchangeIndex = 0;
        exchangeOptions = new String[]{"Trao \u0111\u1ed5i n\u0103ng l\u01b0\u1ee3ng",
                "Trao \u0111\u1ed5i c\u00e1c y\u1ebfu t\u1ed1", "Trao \u0111\u1ed5i Ng\u1ecdc"};
        quantity = 1;
        shopOptions = new String[]{"T\u1ea1o ra c\u00e1c y\u1ebfu t\u1ed1 th\u00e0nh ph\u1ea7n",
                "Nh\u00e0 m\u00e1y l\u1ecdc m\u1ee7", "Kh\u00f4i ph\u1ee5c l\u1ea1i c\u00e1c Ng\u1ecdc",
                "Ra kh\u1ecfi C\u1eeda h\u00e0ng"};
        // Seven x,y pairs, one per world index, used for the world markers and difficulty marks on
        // the map.
        worldPositions = new int[]{80, 261, 140, 213, 202, 167, 133, 140, 77, 110, 139, 59, 209, 55};
        choosingDifficulty = false;
        saveSlot = 0;
        startingGame = false;
        optionsOpen = false;
        confirmingQuit = false;
        exitStep = 0;
        mainMenuItems = new String[]{"B\u1eaft \u0111\u1ea7u ch\u01a1i", "L\u1ef1a ch\u1ecdn", "Tr\u1ee3 gi\u00fap",
                "Th\u00f4ng tin", "Tho\u00e1t"};
        arrowFrame = 0;
        portraitLoaded = false;
        portraitOnLeft = false;
        // These statics must exist before paint runs, because paint, loadStage and the key helpers
        // reach them with no null checks.
        purchaseMenu = new PurchaseMenu();
        soundPlayer = new SoundPlayer();
        transition = new Transition();
        stage = new Stage();
        ui = new GameUiScreen(this);
        PurchaseMenu.load();
        // soundPlayer.load readies track 0 without going through playMusic; playback starts later
        // from state 8 or from playMusic when sound is on.
        soundPlayer.load(GameStrings.musicTracks[0], true, 1);
        logoImage = ImageLoader.load("/logo/bbox.png");
        secondLogoImage = ImageLoader.load("/logo/red.png");
        // State 1 is the logo splash, the first screen paint handles.
        Globals.state = 1;
    }

    /**
     * Drops stage images, keeping actor images 0 to 9, then makes sure the backdrop and panel
     * splashes and the shared UI sheet are present for the menu screens.
     */
    private void loadMenuGraphics() {
        unloadImages(false);
        if (splashImages[0] == null) {
            splashImages[0] = ImageLoader.load("/UI/splash0.png");
        }
        if (splashImages[2] == null) {
            splashImages[2] = ImageLoader.load("/UI/splash2.png");
        }
        Globals.uiAnimation.image = ImageLoader.load("/UI/muster.png");
    }

    /**
     * level / 100 is the world, and mapIds picks the tile set for that world. For example, level
     * 401 gives world 4, so map2_1 to map2_3 are loaded; worlds 4 and 7 reuse the sets of 2 and 3.
     */
    static void loadStageGraphics(int level) {
        if (hpFrameImage == null) {
            hpFrameImage = ImageLoader.load("/UI/hpkuang.png");
        }
        // There is no bounds check: a level at or above 800 indexes past the eight entries of
        // mapIds.
        int world = level / 100;
        int[] mapIds = {0, 1, 2, 3, 2, 5, 6, 3};
        TileMap.loadTiles("/m_image/map" + mapIds[world] + "_1.png", "/m_image/map" + mapIds[world] + "_2.png",
                "/m_image/map" + mapIds[world] + "_3.png", false);
        loadActorImages();
    }

    /**
     * Each actor record in Globals.levelActors starts with an animation id; the image that
     * animation uses is loaded once into mapImages, so actors that share a sheet load it only
     * once.
     */
    private static void loadActorImages() {
        for (int i = 0; i < Globals.levelActors.length; i += Globals.actorStride) {
            int imageIndex = Globals.animations[Globals.levelActors[i]].imageIndex;
            if (mapImages[imageIndex] == null) {
                mapImages[imageIndex] = ImageLoader.load("/m_s_image/Actor" + imageIndex + ".png");
            }
        }
    }

    /**
     * With full set, transition images are released and actor animation images are kept; otherwise
     * every animation's image is dropped. Either way it keeps mapImages 0 to 9, drops the
     * splashes, the world map, the UI sheet and the tiles, then asks for garbage collection.
     */
    public final void unloadImages(boolean full) {
        worldMapImage = null;
        // Indices 0 to 9 are the shared actor sheets loaded at loading step 80 and are kept;
        // stage-specific ones from 10 up are reloaded by loadActorImages.
        for (int i = 10; i < mapImages.length; i++) {
            mapImages[i] = null;
        }
        for (int i = 0; i < splashImages.length; i++) {
            splashImages[i] = null;
        }
        if (full) {
            Transition.releaseImages();
        } else {
            for (int i = 0; i < Globals.animations.length; i++) {
                Globals.animations[i].image = null;
            }
        }
        Globals.uiAnimation.image = null;
        TileMap.release();
        // The images are released first so the collector can reclaim them before the next screen
        // loads its own.
        System.gc();
    }

    /**
     * Each pass is one frame: it counts inputDelay down, repaints synchronously, then yields until
     * 80 ms have passed since the frame began, about 12.5 frames per second. The loop ends when
     * Globals.state becomes zero or negative.
     */
    public final void runLoop() {
        Thread.yield();
        while (Globals.state > 0) {
            Thread.yield();
            // inputDelay only counts down here, once per frame, stopping at 0; resetKeys sets it.
            if (Globals.inputDelay > 0) {
                Globals.inputDelay--;
            }
            Globals.frameStart = System.currentTimeMillis();
            cMIDlet.screen.repaint();
            // serviceRepaints blocks until the pending paint has run, so the frame timing below
            // measures the paint as well.
            cMIDlet.screen.serviceRepaints();
            long elapsed;
            // wait until 80 ms have passed since the frame started
            do {
                Thread.yield();
            } while ((elapsed = System.currentTimeMillis() - Globals.frameStart) < 80L && elapsed >= 0L);
        }
        // This is reached only after the state drops to zero or below, for example from the exit
        // screen or the main menu's last entry.
        soundPlayer.stop();
        cMIDlet.instance.destroyApp(true);
    }

    /**
     * Runs one frame. It derives key edges, shows the pause screen or the purchase menu if either
     * is active, and otherwise dispatches on Globals.state. Each normal exit applies a pending
     * key-clear request and drops the graphics reference.
     */
    public final void paint(Graphics graphics) {
        // Pressed holds bits held now but not last frame, released the reverse. For example,
        // previous 0x404 and held 0 give pressed 0 and released 0x404.
        Globals.keysPressed = ~Globals.keysPrevious & Globals.keysHeld;
        Globals.keysReleased = Globals.keysPrevious & ~Globals.keysHeld;
        Globals.keysPrevious = Globals.keysHeld;
        // Globals.graphics is valid only during paint; every normal exit sets it back to null.
        Globals.graphics = graphics;
        Draw.setGraphics(graphics);
        try {
            // While paused only this screen is drawn and nothing updates; mapKey clears paused on
            // the next key.
            if (Globals.paused) {
                Draw.fillScreen(Globals.graphics, 0);
                int textWidth = FontConstants.font.stringWidth("\u1ea4n ph\u00edm b\u1ea5t k\u1ef3") + 40;
                // The line is centred with its 40-pixel padding. A 100-pixel caption gives
                // textWidth 140 and left 50, so the line runs from 50 to 190 at y 160.
                int left = 240 - textWidth >> 1;
                Globals.graphics.setColor(16777215);
                Globals.graphics.drawLine(left, 160, left + textWidth, 160);
                Text.drawOutlined(Globals.graphics, "T\u1ea1m d\u1eebng", -1, 160 - FontConstants.fontHeight - 2,
                        16777215, 12189714, 20);
                Text.drawOutlined(Globals.graphics, "\u1ea4n ph\u00edm b\u1ea5t k\u1ef3", -1, 162, 16777215,
                        12189714, 20);
                // A pending clear request drops all held keys before the next frame computes its
                // edges.
                if (Globals.clearKeysRequest != 0) {
                    Globals.keysHeld = 0;
                }
                Globals.clearKeysRequest = 0;
                Globals.graphics = null;
                return;
            }
            // When the purchase menu reports it handled the frame, the normal state is not drawn
            // or updated.
            if (PurchaseMenu.update()) {
                if (Globals.clearKeysRequest != 0) {
                    Globals.keysHeld = 0;
                }
                Globals.clearKeysRequest = 0;
                Globals.graphics = null;
                return;
            }
            // The label lets the loading state leave the whole switch at 100 without running its
            // progress increment.
            paintStates: switch (Globals.state) {
                case 1:
                    // Frames 1 to 19 show the first logo and 20 to 39 the second; at 80 ms per
                    // frame each shows for about a second and a half.
                    if (++splashTimer < 20) {
                        Globals.graphics.setColor(16777215);
                        Globals.graphics.fillRect(0, 0, 240, 320);
                        if (logoImage != null) {
                            Draw.drawImageAnchored(Globals.graphics, logoImage, 120, 160, 3);
                        }
                        break;
                    }
                    if (splashTimer < 40) {
                        Globals.graphics.setColor(16777215);
                        Globals.graphics.fillRect(0, 0, 240, 320);
                        if (secondLogoImage != null) {
                            Draw.drawImageAnchored(Globals.graphics, secondLogoImage, 120, 160, 3);
                        }
                        break;
                    }
                    // Loads what the sound prompt and main menu draw, frees the first logo by
                    // loading the exit-screen image over it, and moves to the sound prompt.
                    splashImages[0] = ImageLoader.load("/UI/splash0.png");
                    splashImages[1] = ImageLoader.load("/UI/splash1.png");
                    splashImages[3] = ImageLoader.load("/UI/splash3.png");
                    logoImage = ImageLoader.load("/logo/box.png");
                    Globals.state = 8;
                    break;
                case 2:
                    loadStage();
                    break;
                case 4:
                    // The film state only logs its id each frame and has no exit of its own here.
                    System.out.println("FilmID = " + filmId);
                    break;
                // Main menu; Globals.menuIndex is 1-based, 1 to 5. The label strip in splash 3
                // holds one 20-pixel row per entry.
                case 5: {
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    Draw.fillTranslucentRect(Globals.graphics, 0, 270, 240, 21, 2130706432);
                    int width = splashImages[3].getWidth();
                    int left = 240 - width >> 1;
                    Draw.drawRegion(Globals.graphics, splashImages[3], left, 270, width, 20, 0,
                            (Globals.menuIndex - 1) * 20);
                    // arrowFrame / 3 % 3 gives a 0 to 2 pixel wobble that pushes both arrows
                    // outward; arrowFrame runs 0 to 11.
                    Draw.drawImage(Globals.graphics, splashImages[1], left - 18 - arrowFrame / 3 % 3, 271);
                    Draw.drawRegionMirrored(Globals.graphics, splashImages[1], left + width + arrowFrame / 3 % 3, 271,
                            18, 19, 0, 0);
                    arrowFrame++;
                    arrowFrame %= 12;
                    // 49184 is 0xC020: key code -6 (0x8000), code -5 (0x4020) or keypad 5, whose
                    // bit 32 code -5 shares.
                    if (isPressed(49184)) {
                        switch (Globals.menuIndex) {
                            case 1:
                                // Each slot's summary is read before the save screen draws its
                                // slot names and times.
                                for (int slot = 0; slot < Save.slotUsed.length; slot++) {
                                    Save.readSlotInfo(slot);
                                }
                                startingGame = true;
                                openSaveMenu();
                                break;
                            case 2:
                            case 3:
                            case 4:
                                Globals.menuFrame = 0;
                                // Entries 2 to 4 reuse their own index as the info page: 2
                                // options, 3 help, 4 about.
                                infoPage = (byte) Globals.menuIndex;
                                Globals.state = 11;
                                break;
                            case 5:
                                Globals.state = 0;
                                break;
                            default:
                                break;
                        }
                        // This runs after any confirm, so the next screen starts its own frame
                        // count at 0 and the save screen at its slot-picking step.
                        Globals.menuFrame = 0;
                        saveMenuState = 0;
                    }
                    // 5140 is 1028 | 4112, meaning code -1 or -3 or keypad 2 or 4. Going up from
                    // entry 1 wraps to entry 5.
                    if (isPressed(5140)) {
                        if (--Globals.menuIndex < 1) {
                            Globals.menuIndex = mainMenuItems.length;
                        }
                        break;
                    }
                    // 10560 is 2304 | 8256, meaning code -2 or -4 or keypad 8 or 6. Going down
                    // from entry 5 wraps to 1.
                    if (isPressed(10560) && ++Globals.menuIndex > mainMenuItems.length) {
                        Globals.menuIndex = 1;
                    }
                    break;
                }
                // Loading screen: each frame draws the progress, runs the loads for the current
                // ten-percent step, then adds 10, so the whole load spans eleven frames.
                case 6: {
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    Text.drawOutlined(Globals.graphics, "\u0110ang t\u1ea3i" + loadingProgress + "%", -1, 270,
                            15597476, 6362880, 20);
                    // The bar grows with progress: 40% gives a 96-pixel white line over the red
                    // full-width line.
                    int barWidth = 240 * loadingProgress / 100;
                    Globals.graphics.setColor(16711680);
                    Globals.graphics.drawLine(0, 319, 240, 319);
                    Globals.graphics.setColor(16777215);
                    Globals.graphics.drawLine(0, 319, barWidth, 319);
                    switch (loadingProgress) {
                        case 10:
                            // The 67 animation files and the UI animation (id -1) must load first,
                            // since the actor images and later screens index Globals.animations.
                            loadAnimations();
                            loadAnimation(-1, Globals.uiAnimation);
                            break;
                        case 20:
                            titleImage = ImageLoader.load("/UI/title.png");
                            dialogImage = ImageLoader.load("/UI/dalog.png");
                            keyImage = ImageLoader.load("/UI/key.png");
                            listIconImage = ImageLoader.load("/UI/listIcon.png");
                            numberImage = ImageLoader.load("/UI/moneynum.png");
                            break;
                        case 30:
                            if (pointImage == null) {
                                pointImage = ImageLoader.load("/UI/point.png");
                            }
                            break;
                        case 40:
                            speedKeyImage = ImageLoader.load("/UI/speedkey.png");
                            hitFrameImage = ImageLoader.load("/UI/hitkuang.png");
                            coolImage = ImageLoader.load("/UI/cool.png");
                            powerImage = ImageLoader.load("/UI/power.png");
                            break;
                        case 60:
                            specialActorImage = ImageLoader.load("/m_s_image/Actor5.png");
                            for (int i = 0; i < hitNumberImages.length; i++) {
                                hitNumberImages[i] = ImageLoader.load("/UI/hitnum" + (i + 1) + ".png");
                            }
                            break;
                        case 70:
                            ui.loadSoulImages();
                            ui.loadFlowerImages();
                            break;
                        case 80:
                            for (int i = 0; i < 10; i++) {
                                mapImages[i] = ImageLoader.load("/m_s_image/Actor" + i + ".png");
                            }
                            break;
                        case 90:
                            TileMap.init();
                            break;
                        // At 100 the counter goes back to 0 and the main menu opens; break
                        // paintStates skips the increment below so the next load starts from 0.
                        case 100:
                            loadingProgress = 0;
                            openMainMenu();
                            break paintStates;
                        default:
                            break;
                    }
                    loadingProgress += 10;
                    break;
                }
                // In-stage state. A return-to-menu request wins; then transitions, dialogs,
                // messages, tips and flashes each take the frame in that order, and only when none
                // applies does the stage advance.
                case 7:
                    if (Globals.returnToMenu) {
                        // returnToTitle reloads the title assets and sets returnState, but does
                        // not change Globals.state itself.
                        returnToTitle();
                        break;
                    }
                    if (transitionMode >= 0) {
                        if (transitionMode == 0) {
                            // Mode 0 waits for the fade to finish, then hands over to mode 1.
                            if (!Draw.drawFade(Globals.graphics)) {
                                transitionMode = 1;
                            }
                            break;
                        }
                        if (transitionMode == 1) {
                            transition.update();
                            transition.draw();
                            Draw.fillScreen(Globals.graphics, 0);
                            // In modes 1 and 5 the screen is blacked out after the transition
                            // draws, and the stage script keeps running behind it.
                            stage.runScript();
                            break;
                        }
                        if (transitionMode == 2) {
                            TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                            transition.draw();
                            if (!Draw.drawFade(Globals.graphics)) {
                                // When the fade over the map finishes, mode -1 gives control back
                                // to normal play.
                                transitionMode = -1;
                            }
                            break;
                        }
                        if (transitionMode == 3) {
                            TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                            transition.draw();
                            break;
                        }
                        // Mode 4, and any value not listed, draws nothing this frame.
                        if (transitionMode != 4) {
                            if (transitionMode == 5) {
                                transition.update();
                                transition.draw();
                                Draw.fillScreen(Globals.graphics, 0);
                                stage.runScript();
                                break;
                            }
                            if (transitionMode == 6) {
                                TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                                transition.draw();
                                break;
                            }
                        }
                        break;
                    }
                    // During a dialog, message or tip the map is drawn but stage.update is not
                    // called, so play stands still.
                    if (Globals.dialogActive) {
                        TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                        transition.draw();
                        updateDialog();
                        break;
                    }
                    if (ui.messagePending) {
                        TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                        transition.draw();
                        ui.drawMessage();
                        break;
                    }
                    if (ui.tipShown) {
                        TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                        transition.draw();
                        ui.drawNotice();
                        break;
                    }
                    // When drawFlash reports true it owns the frame: the transition still updates
                    // and draws, but the stage does not update.
                    if (ui.drawFlash()) {
                        transition.update();
                        transition.draw();
                        break;
                    }
                    // Normal order: the script runs first, then transition and stage updates, and
                    // only then the map and transition are drawn, so the frame shows this frame's
                    // positions.
                    stage.runScript();
                    transition.update();
                    stage.update();
                    TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                    transition.draw();
                    break;
                // Sound prompt: code -6 (0x8000) turns sound on and starts the title track, code
                // -7 (0x10000) leaves it off; both go to the loading screen.
                case 8:
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    Text.drawOutlined(Globals.graphics, "M\u1edf \u00e2m thanh?", -1,
                            267 + (26 - FontConstants.fontHeight >> 1), 16770143, 0, 20);
                    Text.drawSoftKeys(Globals.graphics, "\u0110\u1ed3ng \u00fd", "Kh\u00f4ng ");
                    if ((Globals.keysPressed & 0x8000) != 0) {
                        Globals.state = 6;
                        playMusic(0);
                        Globals.soundOn = true;
                        break;
                    }
                    if ((Globals.keysPressed & 0x10000) != 0) {
                        Globals.state = 6;
                        Globals.soundOn = false;
                    }
                    break;
                // State 9 serves as both the pause menu and the game-over screen; gameOver picks
                // which.
                case 9: {
                    // The backdrop is drawn only on the frame where menuFrame is 0, and later
                    // frames draw over it; handlers reset menuFrame to 0 to force a redraw.
                    if (Globals.menuFrame == 0) {
                        if (!gameOver) {
                            Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                        } else {
                            TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
                            transition.draw();
                            Text.drawOutlined(Globals.graphics, "K\u1ebft th\u00fac game", -1, 160, 0, 16777215, 20);
                            // Levels 303 and 704 offer retry or skip instead of quit or continue,
                            // matching the branch at the end of this case.
                            if (Globals.level != 303 && Globals.level != 704) {
                                Text.drawSoftKeys(Globals.graphics, "Tho\u00e1t", "Ti\u1ebfp t\u1ee5c ch\u01a1i");
                            } else {
                                Text.drawSoftKeys(Globals.graphics, "Ch\u01a1i l\u1ea1i",
                                        "B\u1ecf qua b\u01b0\u1edbc n\u00e0y");
                            }
                        }
                        Globals.menuFrame++;
                    }
                    if (!gameOver) {
                        // The quit confirmation replaces the menu: code -6 returns to the main
                        // menu and code -7 goes back to the pause menu.
                        if (confirmingQuit) {
                            Draw.fillScreen(Globals.graphics, 0);
                            Text.drawOutlined(Globals.graphics, "Quay l\u1ea1i Menu ch\u00ednh", -1,
                                    320 - FontConstants.fontHeight >> 1, 16711680, 16777215, 20);
                            Text.drawSoftKeys(Globals.graphics, "\u0110\u1ed3ng \u00fd", "Kh\u00f4ng ");
                            if (isPressed(32768)) {
                                confirmingQuit = false;
                                openMainMenu();
                                break;
                            }
                            if (isPressed(65536)) {
                                confirmingQuit = false;
                                Globals.menuFrame = 0;
                            }
                            break;
                        }
                        String[] items;
                        // Pause-menu entries, or the two option toggles labelled with their
                        // current on or off state.
                        if (!optionsOpen) {
                            items = new String[]{"Ti\u1ebfp t\u1ee5c ch\u01a1i", "L\u1ef1a ch\u1ecdn",
                                    "Tr\u1ee3 gi\u00fap", "Quay l\u1ea1i Menu ch\u00ednh"};
                        } else {
                            items = new String[]{"B\u1ea3n \u0111\u1ed3", "\u00c2m thanh"};
                            items[0] = ui.minimapVisible ? "B\u1ea3n \u0111\u1ed3\uff1aM\u1edf"
                                    : "B\u1ea3n \u0111\u1ed3\uff1a\u0110\u00f3ng";
                            items[1] = Globals.soundOn ? "\u00c2m thanh\uff1aM\u1edf"
                                    : "\u00c2m thanh\uff1a\u0110\u00f3ng";
                        }
                        drawMenu(items, Globals.menuIndex, true, true);
                        drawArrows(true, false);
                        // isUp and isDown report nothing while a dialog, scene or busy stage is
                        // active.
                        if (isUp(true)) {
                            if (--Globals.menuIndex < 0) {
                                Globals.menuIndex = items.length - 1;
                            }
                            Globals.menuFrame = 0;
                        }
                        if (isDown(true)) {
                            if (++Globals.menuIndex >= items.length) {
                                Globals.menuIndex = 0;
                            }
                            Globals.menuFrame = 0;
                        }
                        if (isPressed(49184)) {
                            if (!optionsOpen) {
                                // Entry 0 resumes, 1 opens the options, 2 shows the help page and
                                // 3 asks to quit; menuIndex starts at 0, so the case 0 branch here
                                // does not come from this menu.
                                switch (Globals.menuIndex + 1) {
                                    case 0:
                                        Globals.state = 20;
                                        break;
                                    case 1:
                                        Globals.state = 7;
                                        Globals.menuFrame = 0;
                                        // Resuming reloads the stage images that loadMenuGraphics
                                        // dropped, unfreezes the tiles and restarts the level
                                        // music.
                                        unloadImages(false);
                                        loadStageGraphics(Globals.level);
                                        Transition.resume();
                                        TileMap.frozen = false;
                                        playMusic(1);
                                        break;
                                    case 2:
                                        optionsOpen = true;
                                        Globals.menuIndex = 0;
                                        break;
                                    case 3:
                                        Globals.state = 11;
                                        infoPage = 3;
                                        break;
                                    case 4:
                                        confirmingQuit = true;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (Globals.menuIndex) {
                                    case 0:
                                        ui.minimapVisible = !ui.minimapVisible;
                                        break;
                                    case 1:
                                        Globals.soundOn = !Globals.soundOn;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            Globals.menuFrame = 0;
                            break;
                        }
                        // Code -7 leaves the options list first; from the top level it resumes
                        // play, as entry 0 does.
                        if (isPressed(65536)) {
                            if (optionsOpen) {
                                optionsOpen = false;
                                Globals.menuIndex = 0;
                                break;
                            }
                            Globals.state = 7;
                            Globals.menuFrame = 0;
                            unloadImages(false);
                            loadStageGraphics(Globals.level);
                            Transition.resume();
                            TileMap.frozen = false;
                            playMusic(1);
                        }
                        break;
                    }
                    // Ordinary game over. Code -7 goes to the main menu and, if the current slot
                    // has a record, straight into the save screen to load it; code -6 just goes to
                    // the main menu.
                    if (Globals.level != 303 && Globals.level != 704) {
                        if (isPressed(65536)) {
                            openMainMenu();
                            if (Save.readSlotInfo(saveSlot)) {
                                startingGame = true;
                                openSaveMenu();
                            }
                            break;
                        }
                        if (isPressed(32768)) {
                            openMainMenu();
                        }
                        break;
                    }
                    // On level 303 or 704, code -7 restores slot 0's HP and moves to the next
                    // level (303 becomes 304), while code -6 restores HP and reloads the same
                    // level through state 2.
                    if (isPressed(65536)) {
                        Save.setHp(0, Save.getMaxHp(0));
                        Save.setHp(0, Save.getMaxHp(0));
                        Stage.gotoStage(++Globals.level, 1);
                        break;
                    }
                    if (isPressed(32768)) {
                        Save.setHp(0, Save.getMaxHp(0));
                        Save.setHp(0, Save.getMaxHp(0));
                        Globals.state = 2;
                    }
                    break;
                }
                // Info pages. Code -7 returns to the main menu or the pause menu depending on
                // inGame and resets the text scroll.
                case 11:
                    if ((Globals.keysPressed & 0x10000) != 0) {
                        if (!inGame) {
                            Globals.state = 5;
                        } else {
                            Globals.menuFrame = 0;
                            Globals.state = 9;
                        }
                        Text.resetScroll();
                        break;
                    }
                    if (infoPage == 2) {
                        Draw.fillScreen(Globals.graphics, 0);
                        Text.drawOutlined(Globals.graphics, "< L\u1ef1a ch\u1ecdn >", -1,
                                30 - FontConstants.fontHeight >> 1, 15597476, 6895442, 20);
                        String label = Globals.soundOn ? "\u00c2m thanh: M\u1edf" : "\u00c2m thanh: T\u1eaft";
                        Text.drawOutlined(Globals.graphics, label, 240 - FontConstants.font.stringWidth(label) >> 1,
                                160, 0, 16777215, 20);
                        Text.drawSoftKeys(Globals.graphics, "Thay \u0111\u1ed5i", "Quay l\u1ea1i");
                        // Toggling sound calls playMusic(0), which starts the title track when
                        // sound turns on and stops playback when it turns off.
                        if (isPressed(49184)) {
                            Globals.soundOn = !Globals.soundOn;
                            playMusic(0);
                        }
                        break;
                    }
                    if (infoPage == 4) {
                        // The about and help pages scroll with the up/left and down/right masks.
                        Text.drawScrollText(Globals.graphics, GameStrings.aboutLines, 120, 30, 320, null, null);
                        Text.drawOutlined(Globals.graphics, "< Th\u00f4ng tin >", -1,
                                30 - FontConstants.fontHeight >> 1, 15597476, 6895442, 20);
                        if (isPressed(5140)) {
                            Text.scrollUp();
                        }
                        if (isPressed(10560)) {
                            Text.scrollDown();
                        }
                        break;
                    }
                    if (infoPage == 3) {
                        Text.drawScrollText(Globals.graphics, GameStrings.introLines, 120, 30, 320, null, null);
                        Text.drawOutlined(Globals.graphics, "< Tr\u1ee3 gi\u00fap >", -1,
                                30 - FontConstants.fontHeight >> 1, 15597476, 6895442, 20);
                        if (isPressed(5140)) {
                            Text.scrollUp();
                        }
                        if (isPressed(10560)) {
                            Text.scrollDown();
                        }
                    }
                    break;
                // Shop screen, driven by shopState. For example, a purchase goes 0 to 2 (buy
                // list), 20 (quantity), 200 (confirm), and after the message back to 2; crafting
                // goes 1, 10 (description), 100 (confirm).
                case 14:
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    switch (shopState) {
                        case 0: {
                            String[] options = shopOptions;
                            drawMenu(options, shopIndex, true, true);
                            if (isPressed(49184)) {
                                // The last option leaves the shop; the others map index 0 to 2
                                // onto states 1 to 3.
                                if (shopIndex == options.length - 1) {
                                    closeShop();
                                    break;
                                }
                                shopState = shopIndex + 1;
                                switch (shopState) {
                                    case 2:
                                        // The buy and sell lists are built on entry. If the source
                                        // is empty the list stays as it was, null after any back
                                        // step.
                                        buildBuyList();
                                        break;
                                    case 3:
                                        buildSellList();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            if (isPressed(65536)) {
                                closeShop();
                                break;
                            }
                            if (isPressed(5140)) {
                                shopIndex--;
                                if (shopIndex < 0) {
                                    shopIndex = options.length - 1;
                                }
                                break;
                            }
                            if (isPressed(10560)) {
                                shopIndex++;
                                if (shopIndex >= options.length) {
                                    shopIndex = 0;
                                }
                            }
                            break;
                        }
                        // Craft list: it shows money, the selected recipe's product and name, and
                        // an icon chosen by flag bit.
                        case 1: {
                            int top = 56;
                            int left = 32;
                            Draw.drawImage(Globals.graphics, splashImages[2], left, top);
                            drawArrows(true, true);
                            Draw.drawFrame(Globals.graphics, left + 17, top + 72, 140, 24,
                                    new int[]{4278645, 8239796});
                            ui.drawSprite(0, 0, 35);
                            Draw.drawNumber(Globals.graphics, numberImage, Save.money, left + 92, top + 192, 7, 7, 2);
                            int flags;
                            // The first set bit of 0x80, 0x100, 0x200 or 0x400 picks sprite 29 to
                            // 32; with none set no icon is drawn.
                            if (((flags = Save.getItemFlags(Save.getRecipeItem(ui.getSelection()))) & 0x80) != 0) {
                                ui.drawSprite(65, 42, 29);
                            } else if ((flags & 0x100) != 0) {
                                ui.drawSprite(65, 42, 30);
                            } else if ((flags & 0x200) != 0) {
                                ui.drawSprite(65, 42, 31);
                            } else if ((flags & 0x400) != 0) {
                                ui.drawSprite(65, 42, 32);
                            }
                            ui.drawRecipeList(Globals.graphics, Save.getRecipeCount(), left + 15, top + 97, 145, 78);
                            ui.drawTitle(Save.getRecipeName(ui.getSelection()), left + 17 + 2, top + 72, 136, 24,
                                    4600143);
                            // Backing out clears the list and scroll so the next visit starts at
                            // the top.
                            if (isPressed(65536)) {
                                shopItems = null;
                                shopState = 0;
                                ui.resetSelection();
                                ui.scrollOffset = 0;
                                ui.cursorRow = 0;
                                Text.resetTextBox(false);
                                break;
                            }
                            if (isPressed(49184)) {
                                // Fire moves craft to state 10, where the recipe description is
                                // shown.
                                shopState *= 10;
                                Text.resetTextBox(false);
                                break;
                            }
                            // 1028 and 2304 are the up and down bits alone (code -1 or keypad 2,
                            // code -2 or keypad 8); left and right do not move the list.
                            if (isPressed(1028)) {
                                ui.selectPrevious();
                                Text.resetTextBox(false);
                                break;
                            }
                            if (isPressed(2304)) {
                                ui.selectNext();
                                Text.resetTextBox(false);
                            }
                            break;
                        }
                        case 2:
                            drawBuyPanel(32, 56);
                            if (isPressed(65536)) {
                                shopItems = null;
                                shopState = 0;
                                ui.resetSelection();
                                Text.resetTextBox(false);
                                break;
                            }
                            if (isPressed(49184)) {
                                shopState *= 10;
                                break;
                            }
                            if (isPressed(1028)) {
                                ui.selectPrevious();
                                Text.resetTextBox(false);
                                break;
                            }
                            if (isPressed(2304)) {
                                ui.selectNext();
                                Text.resetTextBox(false);
                            }
                            break;
                        case 3:
                            drawSellPanel(32, 56);
                            if (isPressed(65536)) {
                                shopItems = null;
                                shopState = 0;
                                ui.resetSelection();
                                Text.resetTextBox(false);
                                break;
                            }
                            if (isPressed(49184)) {
                                // Selling advances only with a non-empty list, since the later
                                // steps index shopItems by the selection.
                                if (shopItems != null && shopItems.length > 0) {
                                    shopState *= 10;
                                }
                                break;
                            }
                            if (isPressed(1028)) {
                                ui.selectPrevious();
                                Text.resetTextBox(false);
                                break;
                            }
                            if (isPressed(2304)) {
                                ui.selectNext();
                                Text.resetTextBox(false);
                            }
                            break;
                        // Recipe description: fire turns pages until the last one, and once the
                        // text box is idle, code -7 returns to the list (state 1) and fire goes on
                        // to the confirm (state 100).
                        case 10:
                            Draw.drawImage(Globals.graphics, splashImages[2], 32, 56);
                            drawArrows(true, true);
                            ui.drawSprite(0, 0, 80);
                            ui.drawSprite(0, 0, 81);
                            Draw.drawNumber(Globals.graphics, numberImage, Save.money, 124, 248, 7, 7, 2);
                            Text.drawTextBox(Globals.graphics, Save.getRecipeDescription(ui.getSelection()), 16776960,
                                    49, 90, 141, 137);
                            if (isPressed(49184) && !Text.isLastPage()) {
                                Text.nextPage();
                                break;
                            }
                            if (!Text.isBusy()) {
                                if (isPressed(65536)) {
                                    shopState /= 10;
                                    Text.resetTextBox(false);
                                } else if (isPressed(49184)) {
                                    shopState *= 10;
                                    Text.resetTextBox(false);
                                }
                            }
                            break;
                        case 20:
                            drawBuyPanel(32, 56);
                            updateQuantity(0);
                            break;
                        case 30:
                            drawSellPanel(32, 56);
                            updateQuantity(1);
                            break;
                        // Craft confirm: answer 1 tries the craft and shows a result message,
                        // answer 2 steps back to state 1, and other values keep asking.
                        case 100: {
                            Draw.drawImage(Globals.graphics, splashImages[2], 32, 56);
                            drawArrows(true, true);
                            if (Globals.dialogActive) {
                                // While the result message is open, waitMessage is polled and
                                // returns true when the message has been dismissed; the shop then
                                // goes back to state 1.
                                if (ui.waitMessage(176)) {
                                    shopState /= 100;
                                }
                                break;
                            }
                            int answer;
                            if ((answer = ui.confirm("T\u1ea1o ra c\u00e1c y\u1ebfu t\u1ed1 th\u00e0nh ph\u1ea7n?",
                                    "\u0110\u1ed3ng \u00fd", "Kh\u00f4ng ")) == 1) {
                                if (Save.craft(ui.getSelection())) {
                                    ui.showMessage("Th\u00e0nh c\u00f4ng");
                                } else {
                                    ui.showMessage("Th\u1ea5t b\u1ea1i, kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u.");
                                }
                                Text.resetTextBox(false);
                                break;
                            }
                            if (answer == 2) {
                                shopState /= 100;
                                Text.resetTextBox(false);
                            }
                            break;
                        }
                        case 200:
                            drawBuyPanel(32, 56);
                            confirmTrade(0);
                            break;
                        case 300:
                            drawSellPanel(32, 56);
                            confirmTrade(1);
                            break;
                        default:
                            break;
                    }
                    break;
                // Story screen: it stays until drawStory reports the end, then returns to
                // returnState; code -7 asks Text to skip ahead.
                case 16:
                    Draw.drawImage(Globals.graphics, splashImages[1], 0, 0);
                    if (Text.drawStory(Globals.graphics)) {
                        Globals.state = Globals.returnState;
                        break;
                    }
                    if (isPressed(65536)) {
                        Text.skipStory();
                    }
                    break;
                // Status screens. The first switch draws the panel for Globals.subState, a pending
                // message then takes the frame, and otherwise the script runs before the panel's
                // input.
                case 17:
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    switch (Globals.subState) {
                        case 0:
                            ui.drawMainPanel(32, 56);
                            break;
                        case 1:
                            ui.drawStatusPanel(32, 56);
                            break;
                        case 2:
                        case 20:
                            ui.drawGemSlotPanel(32, 56);
                            break;
                        case 3:
                        case 30:
                            ui.drawItemPanel(32, 56);
                            break;
                        case 4:
                            ui.drawSkillPanel(32, 56);
                            break;
                        case 5:
                            ui.drawQuestPanel(32, 56);
                            break;
                        case 200:
                            ui.drawGemListPanel(32, 56);
                            break;
                        default:
                            break;
                    }
                    if (ui.messagePending) {
                        ui.drawMessage();
                        break;
                    }
                    stage.runScript();
                    switch (Globals.subState) {
                        case 0:
                            ui.updateMainPanel();
                            break;
                        case 1:
                            if (isPressed(65536)) {
                                Globals.subState = 0;
                            }
                            break;
                        case 2:
                        case 20:
                            ui.updateGemSlotPanel();
                            break;
                        case 3:
                            if (isPressed(65536)) {
                                Text.resetTextBox(false);
                                ui.resetSelection();
                                Globals.subState = 0;
                                break;
                            }
                            // 0x8000 | 0x4020 equals 49184, the same fire mask the other screens
                            // use.
                            if (isPressed(0x8000 | 0x4020)) {
                                // Only tab 1 with at least one consumable moves on to sub-state
                                // 30.
                                if (ui.tab == 1 && Save.getConsumableCount() > 0) {
                                    Text.resetTextBox(false);
                                    Globals.subState *= 10;
                                }
                                break;
                            }
                            if (isPressed(1028)) {
                                Text.resetTextBox(false);
                                ui.selectPrevious();
                                break;
                            }
                            if (isPressed(2304)) {
                                Text.resetTextBox(false);
                                ui.selectNext();
                                break;
                            }
                            // 4112 and 8256 are left and right alone; the tab stays within 0 to 2
                            // and changing it resets the selection.
                            if (isPressed(4112)) {
                                if (ui.tab > 0) {
                                    ui.tab--;
                                }
                                Text.resetTextBox(false);
                                ui.resetSelection();
                                break;
                            }
                            if (isPressed(8256)) {
                                if (ui.tab < 2) {
                                    ui.tab++;
                                }
                                Text.resetTextBox(false);
                                ui.resetSelection();
                            }
                            break;
                        case 4:
                            ui.updateSkillPanel();
                            break;
                        case 5:
                            if (isPressed(65536)) {
                                Text.resetTextBox(false);
                                ui.resetSelection();
                                Globals.subState = 0;
                            }
                            break;
                        // Gem list opened from the gem-slot panel: fire equips the selection into
                        // ui.selectedSlot, and both fire and back divide by 100 to return to
                        // sub-state 2.
                        case 200:
                            if (isPressed(65536)) {
                                Text.resetTextBox(false);
                                ui.resetSelection();
                                Globals.subState /= 100;
                                break;
                            }
                            if (isPressed(0x8000 | 0x4020)) {
                                Save.equipItem(ui.selectedSlot, ui.getSelection());
                                Text.resetTextBox(false);
                                ui.resetSelection();
                                Globals.subState /= 100;
                                break;
                            }
                            if (isPressed(1028)) {
                                Text.resetTextBox(false);
                                ui.selectPrevious();
                                break;
                            }
                            if (isPressed(2304)) {
                                Text.resetTextBox(false);
                                ui.selectNext();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 18:
                    updateSaveMenu();
                    break;
                case 19:
                    updateWorldMap();
                    break;
                // Exchange menu reached from the pause menu. Entries 0 to 2 open the purchase menu
                // in modes 3, 1 and 2; exchangeIndex never reaches 3 with three entries.
                case 20:
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    drawMenu(exchangeOptions, exchangeIndex, true, true);
                    if (isUp(true)) {
                        exchangeIndex--;
                        if (exchangeIndex < 0) {
                            exchangeIndex = exchangeOptions.length - 1;
                        }
                    }
                    if (isDown(true)) {
                        exchangeIndex++;
                        if (exchangeIndex >= exchangeOptions.length) {
                            exchangeIndex = 0;
                        }
                    }
                    if (isPressed(49184)) {
                        switch (exchangeIndex) {
                            case 0:
                                PurchaseMenu.begin(3);
                                break;
                            case 1:
                                PurchaseMenu.begin(1);
                                break;
                            case 2:
                                PurchaseMenu.begin(2);
                                break;
                            case 3:
                                PurchaseMenu.begin(4);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Back returns to the pause menu with the cursor reset for the next visit.
                    if (isPressed(65536)) {
                        Globals.state = 9;
                        exchangeIndex = 0;
                    }
                    break;
                // Results screen: it shows play time, best combo and kill count with a rank sprite
                // for each and an overall rank.
                case 50: {
                    Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
                    Draw.drawImage(Globals.graphics, splashImages[2], 32, 56);
                    Globals.graphics.setColor(6852712);
                    Globals.graphics.fillRect(52, 96, 136, 89);
                    Globals.graphics.setColor(5534804);
                    Globals.graphics.fillRect(57, 119, 126, 4);
                    Globals.graphics.fillRect(57, 148, 126, 4);
                    Globals.graphics.fillRect(57, 178, 126, 4);
                    int totalSeconds;
                    // playTime / 20 gives seconds. For example, 75000 gives 3750 s, which is 1
                    // hour, 2 minutes and 30 seconds, drawn one digit each as 01, 02 and 30.
                    int hours = (totalSeconds = (int) (Save.playTime / 20)) / 3600;
                    int remainder;
                    int minutes = (remainder = totalSeconds - hours * 3600) / 60;
                    int seconds = remainder - minutes * 60;
                    Draw.drawNumber(Globals.graphics, numberImage, hours / 10, 101, 106, 7, 7, 0);
                    Draw.drawNumber(Globals.graphics, numberImage, hours % 10, 108, 106, 7, 7, 0);
                    Draw.drawNumber(Globals.graphics, numberImage, minutes / 10, 120, 106, 7, 7, 0);
                    Draw.drawNumber(Globals.graphics, numberImage, minutes % 10, 127, 106, 7, 7, 0);
                    Draw.drawNumber(Globals.graphics, numberImage, seconds / 10, 139, 106, 7, 7, 0);
                    Draw.drawNumber(Globals.graphics, numberImage, seconds % 10, 146, 106, 7, 7, 0);
                    // The glyph at x 77 in the number strip is drawn between the hour, minute and
                    // second pairs.
                    Draw.drawRegion(Globals.graphics, numberImage, 114, 106, 7, 7, 77, 0);
                    Draw.drawRegion(Globals.graphics, numberImage, 133, 106, 7, 7, 77, 0);
                    Draw.drawNumber(Globals.graphics, numberImage, Save.maxCombo, 128, 136, 7, 7, 2);
                    Draw.drawNumber(Globals.graphics, numberImage, Save.killCount, 128, 165, 7, 7, 2);
                    drawArrows(true, false);
                    ui.drawSprite(0, 0, 61);
                    // Sprite 62 plus each rank shows that rank's badge; 65 plus the total rank is
                    // the overall badge.
                    ui.drawSprite(0, 40, 62 + Save.getTimeRank());
                    ui.drawSprite(0, 68, 62 + Save.getComboRank());
                    ui.drawSprite(0, 97, 62 + Save.getKillRank());
                    ui.drawSprite(0, 0, 65 + Save.getTotalRank());
                    // Confirming records the overall rank, builds the roulette (state 51), and
                    // sets the three stats to -1.
                    if (isPressed(49184)) {
                        Save.recordRank(Save.getTotalRank());
                        setupRoulette();
                        Save.playTime = -1L;
                        Save.maxCombo = -1;
                        Save.killCount = -1;
                    }
                    break;
                }
                case 51:
                    updateRoulette();
                    break;
                // Exit screen drawn over the logo image.
                case 100:
                    Draw.fillScreen(Globals.graphics, 0);
                    Globals.graphics.drawImage(logoImage, 0, 0, 20);
                    switch (exitStep) {
                        case 0:
                            Text.drawOutlined(Globals.graphics, "\u786e\u8ba4\u9000\u51fa\uff1f", -1,
                                    320 - FontConstants.fontHeight >> 1, 16777215, 0, 20);
                            Text.drawSoftKeys(Globals.graphics, "\u0110\u1ed3ng \u00fd", "Kh\u00f4ng ");
                            // Code -6 moves on to the farewell step; code -7 returns to the main
                            // menu and frees the logo.
                            if (isPressed(32768)) {
                                exitStep = 1;
                                break;
                            }
                            if (isPressed(65536)) {
                                Globals.state = 5;
                                logoImage = null;
                                System.gc();
                            }
                            break;
                        case 1:
                            Globals.graphics.drawImage(logoImage, 0, 0, 20);
                            Text.drawOutlined(Globals.graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1,
                                    (320 - FontConstants.fontHeight >> 1) - FontConstants.fontHeight, 16777215, 0, 20);
                            Text.drawOutlined(Globals.graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1,
                                    320 - FontConstants.fontHeight >> 1, 16777215, 0, 20);
                            Text.drawOutlined(Globals.graphics, "wap.portal.example", -1,
                                    (320 - FontConstants.fontHeight >> 1) + FontConstants.fontHeight, 16777215, 0, 20);
                            Text.drawSoftKeys(Globals.graphics, "\u0110\u1ed3ng \u00fd", "\u9000\u51fa");
                            if (isPressed(32768)) {
                                // State -1 or 0 both end runLoop, which stops the sound and
                                // destroys the app.
                                Globals.state = -1;
                                break;
                            }
                            if (isPressed(65536)) {
                                Globals.state = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // This is the normal end of every state above.
            if (Globals.clearKeysRequest != 0) {
                Globals.keysHeld = 0;
            }
            Globals.clearKeysRequest = 0;
            Globals.graphics = null;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Loads a stage over several frames so the fade and tip screen appear between steps. Step 0
     * resets the session, 1 fades out, 2 shows a tip, 3 loads data and images, 4 starts the scene,
     * 5 lets an opening dialog finish, 8 fades in, and 9 enters play.
     */
    private void loadStage() {
        // Step 0 stops music and clears per-stage state (buffs, combo, counters, text box, digits)
        // before any loading.
        if (loadStep == 0) {
            soundPlayer.stop();
            TileMap.frozen = false;
            Transition.reset();
            dialogId = -1;
            inGame = true;
            Globals.stageTimer = 0;
            gameOver = false;
            Globals.hudVisible = true;
            ui.menuVisible = false;
            ui.setDigits(-1, -1);
            Save.resetBuffs(false);
            Save.resetCombo(false);
            Save.resetCounters(false);
            Text.resetTextBox(false);
            ui.advanceAnimation(0, 0);
            Draw.beginFadeOut();
            loadStep = 1;
            return;
        }
        if (loadStep == 1) {
            // The step advances only once drawFade reports the fade finished.
            if (!Draw.drawFade(Globals.graphics)) {
                loadStep = 2;
            }
            return;
        }
        // Step 2 only paints; the blocking loads of step 3 run on the following frame.
        if (loadStep == 2) {
            Draw.fillScreen(Globals.graphics, 0);
            Draw.drawFrame(Globals.graphics, 0, 92, 240, 90, new int[]{1778207, 14416364});
            Draw.drawFrame(Globals.graphics, 1, 93, 238, 88, new int[]{14416364, 7581604});
            Text.drawOutlined(Globals.graphics, "M\u1eb9o: ", -1, 97, 15597476, 6362880, 20);
            // The tip is wrapped to the 240-pixel width and drawn one 20-pixel line at a time from
            // y 117.
            String[] lines = Text.wrap(GameStrings.tipTexts[tipIndex], FontConstants.font, 240);
            for (int i = 0; i < lines.length; i++) {
                Text.drawOutlined(Globals.graphics, lines[i], -1, 117 + i * 20, 15259487, 4600143, 20);
            }
            Text.drawOutlined(Globals.graphics, "\u0110ang t\u1ea3i......", -1, 300, 16777215, 0, 20);
            tipIndex++;
            tipIndex %= GameStrings.tipTexts.length;
            loadStep = 3;
            return;
        }
        if (loadStep == 3) {
            // resetKeys(3) clears key state and starts a three-frame input delay, so keys held
            // during loading do not act in the new stage.
            resetKeys(3);
            ui.clearEffects();
            // A full unload keeps actor animation images but releases transition images, which
            // Transition.loadLevel and loadStageGraphics then reload for this level.
            unloadImages(true);
            stage.load(Globals.level);
            // The data file is named after the level. For example, level 101 reads
            // /m_date/p101.DAT.
            TileMap.loadData("/m_date/p" + Globals.level + ".DAT");
            Globals.cameraX = 0;
            Globals.cameraY = 0;
            // Transition.loadLevel runs after the tile data and before loadStageGraphics, and
            // transition.init and update follow so the first drawn frame has positions.
            Transition.loadLevel();
            loadStageGraphics(Globals.level);
            transition.init();
            transition.update();
            loadStep = 4;
            return;
        }
        // The level's opening scene starts here unless one is already running; one stage update
        // and one script step prime it.
        if (loadStep == 4) {
            if (!Globals.sceneRunning) {
                Stage.playScene(Globals.level);
            }
            stage.update();
            stage.runScript();
            loadStep = 5;
            return;
        }
        if (loadStep == 5) {
            // An opening dialog holds the load at step 5 until it ends.
            if (Globals.dialogActive) {
                updateDialog();
                return;
            }
            Draw.beginFadeIn();
            // Steps 6 and 7 are not used; the fade-in continues at 8.
            loadStep = 8;
            return;
        }
        if (loadStep == 8) {
            TileMap.draw(Globals.cameraX, Globals.cameraY, Globals.graphics);
            transition.draw();
            if (!Draw.drawFade(Globals.graphics)) {
                loadStep = 9;
            }
            return;
        }
        // Step 9 resets loadStep for the next load, starts the level music and enters play.
        if (loadStep == 9) {
            loadStep = 0;
            playMusic(1);
            Globals.state = 7;
        }
    }

    /**
     * With sound off it stops playback. Id 0 plays the title track. Id 1 plays track 1 or 2 on
     * levels 101 to 199, chosen by Save.flags[22], and track 3 on every other level.
     */
    private static void playMusic(int musicId) {
        if (Globals.soundOn) {
            switch (musicId) {
                case 0:
                    soundPlayer.play(GameStrings.musicTracks[0], true, 1);
                    return;
                case 1:
                    if (Globals.level / 100 == 1) {
                        if (Save.flags[22] == 1) {
                            soundPlayer.play(GameStrings.musicTracks[1], true, 1);
                            return;
                        }
                        soundPlayer.play(GameStrings.musicTracks[2], true, 1);
                        return;
                    }
                    soundPlayer.play(GameStrings.musicTracks[3], true, 1);
                    break;
                default:
                    break;
            }
            return;
        }
        soundPlayer.stop();
    }

    /**
     * pause sets both flags; resume clears only suspended, so the pause screen stays until mapKey
     * sees a key.
     */
    public static void pause() {
        soundPlayer.stop();
        Globals.paused = true;
        Globals.suspended = true;
    }

    public static void resume() {
        Globals.suspended = false;
    }

    /**
     * It also clears the previous-key snapshot, so a key still held counts as newly pressed once
     * the next frame reads it.
     */
    public static void resetKeys(int delay) {
        Globals.inputDelay = delay;
        Globals.keysPrevious = 0;
        Globals.keysPressed = 0;
        Globals.keysHeld = 0;
    }

    /**
     * A positive mask limits accepted keys to those sharing a bit with it; 0 lifts the lock.
     */
    public static void setLockMask(int mask) {
        lockMask = mask;
    }

    // maps a key code to the game's key bit mask; any key also ends the pause screen
    public static int mapKey(int keyCode) {
        // A key that ends the pause is swallowed (returns 0) and restarts the current track if
        // sound is on, except in the pause menu (9) and exchange menu (20), which keep silence.
        if (Globals.paused) {
            Globals.paused = false;
            if (Globals.soundOn && Globals.state != 9 && Globals.state != 20) {
                soundPlayer.play(soundPlayer.currentTrack, soundPlayer.looping, 1);
            }
            return 0;
        }
        // The direction codes share a bit with a keypad digit: -1 includes keypad 2's bit 4, -2
        // keypad 8's 256, -3 keypad 4's 16, -4 keypad 6's 64, -5 keypad 5's 32. A digit therefore
        // triggers the same masks as its direction.
        switch (keyCode) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16416;
            case -4:
                return 8256;
            case -3:
                return 4112;
            case -2:
                return 2304;
            case -1:
                return 1028;
            default:
                // KEY_POUND and KEY_STAR get bits 19 and 18; other unmapped codes return 0 and
                // never match a mask.
                switch (keyCode) {
                    case Canvas.KEY_POUND:
                        return 524288;
                    case Canvas.KEY_STAR:
                        return 262144;
                    case Canvas.KEY_NUM0:
                        return 1;
                    case Canvas.KEY_NUM1:
                        return 2;
                    case Canvas.KEY_NUM2:
                        return 4;
                    case Canvas.KEY_NUM3:
                        return 8;
                    case Canvas.KEY_NUM4:
                        return 16;
                    case Canvas.KEY_NUM5:
                        return 32;
                    case Canvas.KEY_NUM6:
                        return 64;
                    case Canvas.KEY_NUM7:
                        return 128;
                    case Canvas.KEY_NUM8:
                        return 256;
                    case Canvas.KEY_NUM9:
                        return 512;
                    default:
                        return 0;
                }
        }
    }

    /**
     * When a lock is active, the first accepted key replaces the mask with 1048576, which matches
     * no key, so later queries are refused until setLockMask runs again.
     */
    private static boolean checkKey(int keys, int mask) {
        if ((keys & mask) != 0) {
            if (lockMask > 0) {
                lockMask = 1048576;
            }
            return true;
        }
        return false;
    }

    /**
     * Edge test: true only on the frame the key goes down, and false when the lock mask excludes
     * the queried bits.
     */
    public static boolean isPressed(int mask) {
        if (isLocked(mask)) {
            return false;
        }
        return checkKey(Globals.keysPressed, mask);
    }

    // only a key that was pressed while the caller asked counts as released
    public static boolean isKeyReleased(int mask) {
        // Example: polled with 49184 while keypad 5 goes down, bit 32 is armed; on the frame it
        // comes up, keysReleased has bit 32 and this returns true and clears all armed bits.
        releaseArmed |= Globals.keysPressed & mask;
        if ((Globals.keysReleased & releaseArmed & mask) == 0) {
            return false;
        }
        releaseArmed = 0;
        return true;
    }

    /**
     * Ignores the lock mask and leaves it unchanged, unlike isPressed.
     */
    public static boolean isPressedRaw(int mask) {
        if ((Globals.keysPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false while a dialog, scene or busy stage runs. current selects this frame's pressed
     * edges or the previous frame's held keys.
     */
    static boolean isFire(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            // The lock test is given the keys themselves, so it passes when any key in that set
            // lies inside the lock mask.
            if (isLocked(keys = current ? Globals.keysPressed : Globals.keysPrevious)) {
                return false;
            }
            return checkKey(keys, 16416);
        }
        return false;
    }

    static boolean isDown(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = current ? Globals.keysPressed : Globals.keysPrevious)) {
                return false;
            }
            return checkKey(keys, 2304);
        }
        return false;
    }

    /**
     * Reads this frame's pressed edges whatever current is.
     */
    static boolean isUp(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 1028);
        }
        return false;
    }

    static boolean isLeft(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = current ? Globals.keysPressed : Globals.keysPrevious)) {
                return false;
            }
            return checkKey(keys, 4112);
        }
        return false;
    }

    static boolean isRight(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = current ? Globals.keysPressed : Globals.keysPrevious)) {
                return false;
            }
            return checkKey(keys, 8256);
        }
        return false;
    }

    /**
     * Keypad queries such as this one read this frame's pressed edges and share the dialog, scene
     * and busy-stage gate.
     */
    static boolean isKey1(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 2);
        }
        return false;
    }

    static boolean isKey3(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 8);
        }
        return false;
    }

    static boolean isKey7(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 128);
        }
        return false;
    }

    static boolean isKey9(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 512);
        }
        return false;
    }

    static boolean isKey0(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 1);
        }
        return false;
    }

    static boolean isStar(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 262144);
        }
        return false;
    }

    static boolean isPound(boolean current) {
        if (!Globals.dialogActive && !stage.busy && !Globals.sceneRunning) {
            int keys;
            if (isLocked(keys = Globals.keysPressed)) {
                return false;
            }
            return checkKey(keys, 524288);
        }
        return false;
    }

    /**
     * Unlike isFire this ignores the gates and the lock mask.
     */
    static boolean isFireHeld(boolean current) {
        int keys;
        if (((keys = current ? Globals.keysPressed : Globals.keysPrevious) & 0x4020) != 0) {
            return true;
        }
        return false;
    }

    /**
     * This and the following checks read the pressed edges with no gate or lock; 0x900 is code -2
     * or keypad 8.
     */
    static boolean isDownHeld(boolean current) {
        if ((Globals.keysPressed & 0x900) != 0) {
            return true;
        }
        return false;
    }

    static boolean isUpHeld(boolean current) {
        if ((Globals.keysPressed & 0x404) != 0) {
            return true;
        }
        return false;
    }

    static boolean isLeftHeld(boolean current) {
        if ((Globals.keysPressed & 0x1010) != 0) {
            return true;
        }
        return false;
    }

    static boolean isRightHeld(boolean current) {
        if ((Globals.keysPressed & 0x2040) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKey7Held(boolean current) {
        if ((Globals.keysPressed & 0x80) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKey9Held(boolean current) {
        if ((Globals.keysPressed & 0x200) != 0) {
            return true;
        }
        return false;
    }

    static boolean isKey0Held(boolean current) {
        if ((Globals.keysPressed & 1) != 0) {
            return true;
        }
        return false;
    }

    // while a lock mask is set, only keys inside the mask are accepted
    private static boolean isLocked(int mask) {
        // Example: with lockMask 0x404, asking for 0x4020 is locked while 0x404 passes; with
        // lockMask 0 nothing is locked.
        if (lockMask > 0 && (lockMask & mask) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Allocates 67 animations and a matching 67-slot image table, and loads each from
     * /anim/<id>.anim; ids are array indices, so the table must cover every id the stage data
     * uses.
     */
    private void loadAnimations() {
        Globals.animations = new Animation[67];
        mapImages = new Image[67];
        for (int id = 0; id < 67; id++) {
            Animation animation = new Animation();
            Globals.animations[id] = animation;
            loadAnimation(id, animation);
        }
    }

    /**
     * A missing or unreadable file is logged with its id and the animation is left as the loader
     * left it, so loading continues with the next id.
     */
    private void loadAnimation(int id, Animation animation) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/anim/" + id + ".anim"));
            animation.load(stream, id);
            stream.close();
            return;
        } catch (Exception e) {
            System.out.println("LoadAnim:err-ID=" + id);
            return;
        }
    }

    // negative slots are gem amounts, the others item ids
    private void setupRoulette() {
        // Reward size grows with world, difficulty and tier. For example, world 2 at difficulty 1
        // (factor 2) and tier 1 gives 2 * 2 * 2 * 50 = 400 gems in the eight small slots and 4000
        // in the five large ones.
        int world = Save.currentWorld;
        int tier = Save.getRewardTier();
        int difficultyFactor = Save.difficulty + 1;
        rouletteSlots = null;
        System.gc();
        rouletteIndex = 0;
        rouletteOffset = 0;
        rouletteState = 0;
        // Five extra entries leave room for the two leading and three trailing wrap copies.
        int length = rouletteLength[world][tier];
        rouletteSlots = new int[length + 5];
        int end = 2;
        // Slots 2 to 9 get the small gem amount, stored negative to mark gems.
        for (int i = 0; i < 8; i++) {
            rouletteSlots[i + 2] = -(world * difficultyFactor * (tier + 1) * 50);
        }
        end += 8;
        // Slots 10 to 14 get ten times the small amount.
        for (int i = 0; i < 5; i++) {
            rouletteSlots[i + 10] = -(world * difficultyFactor * (tier + 1) * 50 * 10);
        }
        end += 5;
        // A length of 18 or 20 adds five item slots at 15 to 19; 20 also adds two rare slots at 20
        // and 21. For every table length end comes out as length + 2.
        if (length > 13) {
            for (int i = 0; i < 5; i++) {
                rouletteSlots[i + 15] = rouletteItems[world][tier];
            }
            end += 5;
            if (length > 18) {
                for (int i = 0; i < 2; i++) {
                    rouletteSlots[i + 20] = rouletteRareItems[world][tier];
                }
                end += 2;
            }
        }
        // Util.shuffle is applied three times over indices 2 to end - 1, so the wrap copies below
        // are taken after the final order is set.
        Util.shuffle(rouletteSlots, 2, end - 1);
        Util.shuffle(rouletteSlots, 2, end - 1);
        Util.shuffle(rouletteSlots, 2, end - 1);
        // Indices 0 and 1 copy the last two slots and the three after end copy the first three, so
        // a window of six rows starting at any index below length reads a continuous ring.
        rouletteSlots[0] = rouletteSlots[end - 2];
        rouletteSlots[1] = rouletteSlots[end - 1];
        rouletteSlots[end++] = rouletteSlots[2];
        rouletteSlots[end++] = rouletteSlots[3];
        rouletteSlots[end] = rouletteSlots[4];
        // State 51 runs updateRoulette.
        Globals.state = 51;
    }

    /**
     * Draws six rows of the ring inside a clip with the third row marking the prize, then steps
     * the state: start, speed up, slow down and stop, and hand out the prize.
     */
    private void updateRoulette() {
        Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
        int world = Save.currentWorld;
        int tier = Save.getRewardTier();
        Draw.drawImage(Globals.graphics, splashImages[2], 32, 56);
        ui.drawSprite(0, 0, 68);
        Draw.setClip(Globals.graphics, 69, 103, 100, 115);
        // Row r shows slot r + rouletteIndex, shifted up by rouletteOffset; negative values are
        // shown as gem amounts and others as item names.
        for (int row = 0; row < 6; row++) {
            if (rouletteSlots[row + rouletteIndex] < 0) {
                Text.drawShadowed(Globals.graphics, String.valueOf(-rouletteSlots[row + rouletteIndex]) + "Ng\u1ecdc",
                        -1, 104 - rouletteOffset + (22 - FontConstants.fontHeight >> 1) + row * 22, 13223101,
                        1778207, 20);
            } else {
                Text.drawShadowed(Globals.graphics, Save.getItemName(rouletteSlots[row + rouletteIndex]), -1,
                        104 - rouletteOffset + (22 - FontConstants.fontHeight >> 1) + row * 22, 13223101,
                        1778207, 20);
            }
        }
        ui.drawSprite(0, 0, 69 + blinkFrame);
        switch (rouletteState) {
            case 0:
                drawButtonLabel("B\u1eaft \u0111\u1ea7u", null);
                if (isPressed(49184)) {
                    rouletteSpeed = 0;
                    rouletteState = 1;
                    rouletteTarget = -1;
                    // When Save.flags[10] is 2 the spin is forced to stop on the value 0 and the
                    // flag moves on to 3, so this happens once.
                    if (Save.flags[10] == 2) {
                        rouletteTarget = 0;
                        Save.flags[10]++;
                        return;
                    }
                }
                break;
            case 1:
                if (Util.tick(3)) {
                    blinkFrame++;
                    blinkFrame %= 3;
                }
                // Speed climbs by one per frame to 11 pixels, reached after eleven frames.
                if (rouletteSpeed < 11) {
                    rouletteSpeed++;
                }
                rouletteOffset += rouletteSpeed;
                // Each 22 pixels scrolled advances the ring one slot, wrapping at the distinct
                // slot count.
                if (rouletteOffset >= 22) {
                    rouletteOffset -= 22;
                    rouletteIndex++;
                    if (rouletteIndex >= rouletteLength[world][tier]) {
                        rouletteIndex = 0;
                    }
                }
                drawButtonLabel("D\u1eebng l\u1ea1i", null);
                if (isPressed(49184)) {
                    rouletteState = 2;
                    return;
                }
                break;
            case 2:
                if (Util.tick(3)) {
                    blinkFrame++;
                    blinkFrame %= 3;
                }
                // Slowing drops the speed to 1 pixel per frame, so from then on a row boundary
                // comes every 22 frames.
                if (rouletteSpeed > 1) {
                    rouletteSpeed--;
                }
                rouletteOffset += rouletteSpeed;
                if (rouletteOffset >= 22) {
                    rouletteOffset -= 22;
                    rouletteIndex++;
                    if (rouletteIndex >= rouletteLength[world][tier]) {
                        rouletteIndex = 0;
                    }
                }
                // A stop is considered only when a row sits exactly aligned; with no target it
                // happens when Util.chance(3) reports true, otherwise it waits for the target
                // slot.
                if (rouletteOffset == 0 && (rouletteTarget >= 0 || Util.chance(3))) {
                    int value = Math.abs(rouletteSlots[2 + rouletteIndex]);
                    // With a target set, an aligned slot whose absolute value differs is passed
                    // over.
                    if (rouletteTarget >= 0 && (rouletteTarget < 0 || rouletteTarget != value)) {
                        break;
                    }
                    blinkFrame = 0;
                    rouletteState = 3;
                    rouletteSpeed = 0;
                    rouletteTarget = -1;
                    // The prize is slot 2 + rouletteIndex, the third visible row. Negative slots
                    // add the gem amount to money; others add one of that item.
                    if (rouletteSlots[2 + rouletteIndex] < 0) {
                        ui.showMessage("\u0110\u00e3 nh\u1eadn \u0111\u01b0\u1ee3c\uff1a" + value + "Ng\u1ecdc");
                        Save.addMoney(value);
                        return;
                    }
                    ui.showMessage("\u0110\u00e3 nh\u1eadn \u0111\u01b0\u1ee3c\uff1a" + Save.getItemName(value));
                    Save.addItem(value, 1);
                    return;
                }
                break;
            // Waits for the prize message to be dismissed, then opens the world map.
            case 3:
                if (Globals.dialogActive) {
                    ui.waitMessage(176);
                    return;
                }
                openWorldMap();
                break;
            default:
                break;
        }
    }

    /**
     * Freezes the map, loads the same menu graphics as loadMenuGraphics, and shows the results
     * screen.
     */
    final void openResults() {
        TileMap.frozen = true;
        unloadImages(false);
        if (splashImages[0] == null) {
            splashImages[0] = ImageLoader.load("/UI/splash0.png");
        }
        if (splashImages[2] == null) {
            splashImages[2] = ImageLoader.load("/UI/splash2.png");
        }
        Globals.uiAnimation.image = ImageLoader.load("/UI/muster.png");
        Globals.state = 50;
    }

    /**
     * Buy view: it draws money and the item list, and shows the selected item's info bar only
     * outside the confirm step (shopState below 100) and only with a non-empty list.
     */
    private void drawBuyPanel(int x, int y) {
        Draw.drawImage(Globals.graphics, splashImages[2], x, y);
        drawArrows(true, true);
        ui.drawSprite(0, 0, 36);
        Draw.drawNumber(Globals.graphics, numberImage, Save.money, x + 92, y + 192, 7, 7, 2);
        ui.drawItemList(Globals.graphics, shopItems, x + 15, y + 97, 145, 78, true);
        if (shopItems != null && shopItems.length > 0 && shopState < 100) {
            ui.drawTitleBar(Save.getItemInfo(shopItems[ui.getSelection()], 0, true, true), 122, 48, y + 33);
        }
    }

    /**
     * Sell view: it is the same as the buy view, but with an empty list the info bar shows a
     * placeholder text.
     */
    private void drawSellPanel(int x, int y) {
        Draw.drawImage(Globals.graphics, splashImages[2], x, y);
        drawArrows(true, true);
        ui.drawSprite(0, 0, 36);
        Draw.drawNumber(Globals.graphics, numberImage, Save.money, x + 92, y + 192, 7, 7, 2);
        ui.drawItemList(Globals.graphics, shopItems, x + 15, y + 97, 145, 78, false);
        if (shopState < 100) {
            if (shopItems != null && shopItems.length > 0) {
                ui.drawTitleBar(Save.getItemInfo(shopItems[ui.getSelection()], 0, true, true), 122, 48, y + 33);
                return;
            }
            ui.drawTitleBar("Kh\u00f4ng.", 122, 48, y + 33);
        }
    }

    /**
     * Quantity picker for mode 0 (buy) or 1 (sell), showing the total. Back resets the quantity
     * and divides shopState by 10; fire multiplies it by 10 to reach the confirm step.
     */
    private void updateQuantity(int mode) {
        Draw.drawFrame(Globals.graphics, 32, 130, 176, 60, new int[]{1778207, 14416364});
        Draw.drawFrame(Globals.graphics, 34, 132, 172, 56, new int[]{14416364, 10542272});
        Globals.graphics.setColor(7581604);
        Globals.graphics.fillRect(36, 138, 64, 20);
        Globals.graphics.fillRect(101, 138, 101, 20);
        Draw.drawRegion(Globals.graphics, pointImage, 146, 129, 11, 11, 22, 0);
        Draw.drawRegion(Globals.graphics, pointImage, 146, 155, 11, 11, 33, 0);
        Text.drawOutlined(Globals.graphics, "T\u00ednh ", 36 + (64 - FontConstants.font.stringWidth("T\u00ednh ") >> 1),
                138 + (20 - FontConstants.fontHeight >> 1), 4600143, 10542272, 20);
        Text.drawOutlined(Globals.graphics, String.valueOf(quantity),
                101 + (101 - FontConstants.font.stringWidth(String.valueOf(quantity)) >> 1),
                138 + (20 - FontConstants.fontHeight >> 1), 4600143, 10542272, 20);
        if (mode == 0) {
            Text.drawOutlined(Globals.graphics,
                    "T\u1ed5ng" + Save.getBuyPrice(shopItems[ui.getSelection()]) * quantity + "Ng\u1ecdc", -1, 168,
                    16776967, 4600143, 20);
        } else if (mode == 1) {
            int total;
            // A negative sell total is shown as 0.
            if ((total = Save.getSellPrice(shopItems[ui.getSelection()]) * quantity) < 0) {
                total = 0;
            }
            Text.drawOutlined(Globals.graphics, "T\u1ed5ng" + total + "Ng\u1ecdc", -1, 168, 16776967, 4600143, 20);
        }
        if (isPressed(65536)) {
            quantity = 1;
            shopState /= 10;
            return;
        }
        if (isPressed(49184)) {
            Text.resetTextBox(false);
            shopState *= 10;
            return;
        }
        // 6416 is left or down and lowers the quantity to no less than 1; 9284 is right or up and
        // raises it. For buying there is no upper limit; for selling it stops at the owned count,
        // so with 3 owned it reaches 3.
        if (isPressed(6416)) {
            if (quantity > 1) {
                quantity--;
                return;
            }
        } else if (isPressed(9284)) {
            if (mode == 0) {
                quantity++;
                return;
            }
            if (mode == 1 && quantity < Save.getItemCount(shopItems[ui.getSelection()])) {
                quantity++;
            }
        }
    }

    /**
     * Confirm step for a trade. While a result message is open it waits and then returns to the
     * list state (200 or 300 divided by 100); otherwise answer 1 trades, answer 2 steps back, and
     * other answers keep the prompt.
     */
    private void confirmTrade(int mode) {
        if (mode == 0) {
            if (Globals.dialogActive) {
                if (ui.waitMessage(176)) {
                    shopState /= 100;
                }
                return;
            }
            switch (ui.confirm("Mua?", "\u0110\u1ed3ng \u00fd", "Kh\u00f4ng ")) {
                case 1: {
                    int cost;
                    // The total is unit price times quantity; it is spent only when canAfford
                    // allows, otherwise a failure message is shown.
                    if (Save.canAfford(cost = Save.getBuyPrice(shopItems[ui.getSelection()]) * quantity)) {
                        Save.spendMoney(cost);
                        Save.addItem(shopItems[ui.getSelection()], quantity);
                        ui.showMessage("Th\u00e0nh c\u00f4ng" + Save.getItemName(shopItems[ui.getSelection()]) + "x"
                                + quantity);
                    } else {
                        ui.showMessage("Th\u1ea5t b\u1ea1i, kh\u00f4ng \u0111\u1ee7 .");
                    }
                    // The quantity returns to 1 after either outcome; the shop state changes only
                    // once the message closes.
                    quantity = 1;
                    return;
                }
                case 2:
                    shopState /= 100;
                    quantity = 1;
                    Text.resetTextBox(false);
                    return;
                default:
                    return;
            }
        }
        if (mode == 1) {
            if (Globals.dialogActive) {
                if (ui.waitMessage(176)) {
                    shopState /= 100;
                }
                return;
            }
            int answer = ui.confirm("B\u00e1n?", "\u0110\u1ed3ng \u00fd", "Kh\u00f4ng ");
            System.out.println("ID=" + shopItems[ui.getSelection()] + "MAX=" + shopItems.length);
            switch (answer) {
                case 1: {
                    int earned;
                    // A sale goes through only when the total is positive, so items priced at 0 or
                    // less cannot be sold.
                    if ((earned = Save.getSellPrice(shopItems[ui.getSelection()]) * quantity) > 0) {
                        Save.addMoney(earned);
                        Save.removeItem(shopItems[ui.getSelection()], quantity, -1);
                        ui.resetSelection();
                        ui.showMessage("Th\u00e0nh c\u00f4ng" + earned + "Ng\u1ecdc.");
                        // The list is rebuilt from the new inventory; if nothing is left it stays
                        // null, and the sell step's fire check then refuses to advance.
                        shopItems = null;
                        buildSellList();
                    } else {
                        ui.showMessage("Th\u1ea5t b\u1ea1i, kh\u00f4ng th\u1ec3 b\u00e1n.");
                    }
                    quantity = 1;
                    return;
                }
                case 2:
                    shopState /= 100;
                    quantity = 1;
                    Text.resetTextBox(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Two passes over every item type: the first counts items with flag bit 4, the second fills an
     * array of exactly that size in id order.
     */
    private void buildBuyList() {
        int count = 0;
        for (int i = 0; i < Save.getItemTypeCount(); i++) {
            if ((Save.getItemFlags(i) & 4) != 0) {
                count++;
            }
        }
        // With no buyable items the list is not replaced.
        if (count == 0) {
            return;
        }
        shopItems = new short[count];
        int index = 0;
        for (short item = 0; item < Save.getItemTypeCount(); item++) {
            if ((Save.getItemFlags(item) & 4) != 0) {
                shopItems[index++] = item;
            }
        }
    }

    /**
     * Concatenates equipment, then consumables, then materials. For example, 2, 3 and 1 of each
     * fill indices 0 to 1, 2 to 4 and 5.
     */
    private void buildSellList() {
        int total = Save.getEquipmentCount() + Save.getConsumableCount() + Save.getMaterialCount();
        if (total == 0) {
            return;
        }
        shopItems = new short[total];
        int i;
        for (i = 0; i < Save.getEquipmentCount(); i++) {
            shopItems[i] = Save.getInventoryItem(0, i);
        }
        int consumableStart = i;
        for (; i < consumableStart + Save.getConsumableCount(); i++) {
            shopItems[i] = Save.getInventoryItem(1, i - consumableStart);
        }
        int materialStart = i;
        for (; i < materialStart + Save.getMaterialCount(); i++) {
            shopItems[i] = Save.getInventoryItem(2, i - materialStart);
        }
    }

    /**
     * Loads menu graphics and opens the shop at its top menu with the first option selected.
     */
    final void openShop() {
        loadMenuGraphics();
        shopState = 0;
        shopIndex = 0;
        Globals.state = 14;
    }

    /**
     * Restores the stage images and transition state and returns to play.
     */
    private void closeShop() {
        unloadImages(false);
        loadStageGraphics(Globals.level);
        Transition.resume();
        Globals.state = 7;
    }

    public final void playFilm(int id) {
        unloadImages(false);
        filmId = id;
        Globals.state = 4;
    }

    /**
     * Stops music, unloads everything but animation images, loads the map art and freezes the
     * tiles. A scene queued in Save.pendingScene starts here once and is cleared.
     */
    public final void openWorldMap() {
        soundPlayer.stop();
        unloadImages(true);
        Globals.uiAnimation.image = ImageLoader.load("/UI/muster.png");
        worldMapImage = ImageLoader.load("/UI/mapworld.png");
        TileMap.frozen = true;
        Globals.state = 19;
        if (Save.pendingScene >= 0) {
            Stage.playScene(Save.pendingScene);
            Save.pendingScene = -1;
        }
    }

    /**
     * Draws each world's marker and difficulty marks, the highlighted and current worlds, and the
     * location name. A dialog, message or difficulty choice then takes the frame; otherwise the
     * script runs and the keys move or enter the current world.
     */
    private void updateWorldMap() {
        Draw.drawImage(Globals.graphics, worldMapImage, 0, 0);
        // World 0 has no open marker here; only indices 1 and up are drawn.
        for (int world = 1; world < Save.worldState.length; world++) {
            if (Save.worldState[world] < 10) {
                // State 0 means open: its sprite is 36 plus the world, and difficulty marks appear
                // when the world has difficulties.
                if (Save.worldState[world] == 0) {
                    ui.drawWorldSprite(0, 0, world + 36);
                    if (Save.worldDifficulties[world] > 0) {
                        ui.drawWorldSprite(worldPositions[world << 1], worldPositions[(world << 1) + 1] - 4, 45);
                        for (int level = 0; level < Save.worldDifficulties[world]; level++) {
                            // Each cleared difficulty level adds sprite 46 + level * 3 + mark. For
                            // example, level 1 with mark 2 draws sprite 51.
                            ui.drawWorldSprite(worldPositions[world << 1], worldPositions[(world << 1) + 1] - 4,
                                    46 + level * 3 + Save.worldMarks[world][level]);
                        }
                    }
                } else if (Save.worldState[world] > 1 && Save.worldState[world] <= 9) {
                    // newly opened world blinks while its counter runs down
                    if (Save.worldState[world] % 2 == 0) {
                        ui.drawWorldSprite(0, 0, world + 36);
                    }
                    // The counter drops by one per frame. From 9 the world is drawn on 8, 6, 4 and
                    // 2, and on reaching 1 it becomes 0, open. Values of 10 or more and exactly 1
                    // draw nothing.
                    Save.worldState[world]--;
                    if (Save.worldState[world] == 1) {
                        Save.worldState[world] = 0;
                    }
                }
            }
        }
        // A negative highlightedWorld turns off the second marker.
        if (Save.highlightedWorld >= 0) {
            ui.drawWorldSprite(worldPositions[Save.highlightedWorld << 1],
                    worldPositions[(Save.highlightedWorld << 1) + 1], 55 + blinkFrame);
        }
        ui.drawWorldSprite(worldPositions[Save.currentWorld << 1], worldPositions[(Save.currentWorld << 1) + 1],
                43 + blinkFrame);
        // The markers swap between two frames whenever Util.tick(3) reports true.
        if (Util.tick(3)) {
            blinkFrame++;
            blinkFrame %= 2;
        }
        Text.drawOutlined(Globals.graphics, GameStrings.locationNames[Save.currentWorld], -1,
                286 + (22 - FontConstants.fontHeight >> 1), 16777165, 4923904, 20);
        if (Globals.dialogActive) {
            updateDialog();
            return;
        }
        if (ui.messagePending) {
            ui.drawMessage();
            return;
        }
        // Choosing a difficulty: one difficulty uses ui.choose with two labels; two or three draw
        // a three-box picker; any other count gives no choice until cancelled.
        if (choosingDifficulty) {
            int choice = 0;
            switch (Save.worldDifficulties[Save.currentWorld]) {
                case 1:
                    choice = ui.choose("D\u1ec5 d\u00e0ng", "B\u00ecnh th\u01b0\u1eddng");
                    break;
                case 2:
                case 3: {
                    String hardLabel = "\u0110i\u00ean r\u1ed3";
                    String normalLabel = "B\u00ecnh th\u01b0\u1eddng";
                    String easyLabel = "D\u1ec5 d\u00e0ng";
                    Draw.drawFrame(Globals.graphics, 38, 139, 164, 42, new int[]{1778207, 14416364});
                    Draw.drawFrame(Globals.graphics, 41, 142, 158, 36, new int[]{14416364, 7581604});
                    if (ui.dlgSel == 0) {
                        Draw.drawFrame(Globals.graphics, 46, 149, 46, 25, new int[]{0, 12630930});
                    } else if (ui.dlgSel == 1) {
                        Draw.drawFrame(Globals.graphics, 92, 149, 46, 25, new int[]{0, 12630930});
                    } else if (ui.dlgSel == 2) {
                        Draw.drawFrame(Globals.graphics, 138, 149, 46, 25, new int[]{0, 12630930});
                    }
                    Text.drawFramed(Globals.graphics, easyLabel,
                            46 + (46 - FontConstants.font.stringWidth(easyLabel) >> 1),
                            149 + (25 - FontConstants.fontHeight >> 1), 15259487, 4600143, 20);
                    Text.drawFramed(Globals.graphics, normalLabel,
                            92 + (46 - FontConstants.font.stringWidth(normalLabel) >> 1),
                            149 + (25 - FontConstants.fontHeight >> 1), 15259487, 4600143, 20);
                    Text.drawFramed(Globals.graphics, hardLabel,
                            138 + (46 - FontConstants.font.stringWidth(hardLabel) >> 1),
                            149 + (25 - FontConstants.fontHeight >> 1), 15259487, 4600143, 20);
                    // Fire maps the boxed selection 0, 1 or 2 to choice 1, 2 or 3 and resets the
                    // selection for next time.
                    if (isPressed(0x8000 | 0x4020)) {
                        Text.resetTextBox(false);
                        if (ui.dlgSel == 0) {
                            ui.dlgSel = 0;
                            choice = 1;
                            break;
                        }
                        if (ui.dlgSel == 1) {
                            ui.dlgSel = 0;
                            choice = 2;
                            break;
                        }
                        ui.dlgSel = 0;
                        choice = 3;
                        break;
                    }
                    // Left and right move the box within 0 to 2; without fire, choice stays 0 and
                    // nothing starts.
                    if (isPressed(4112)) {
                        if (ui.dlgSel > 0) {
                            ui.dlgSel--;
                        }
                    } else if (isPressed(8256) && ui.dlgSel < 2) {
                        ui.dlgSel++;
                    }
                    choice = 0;
                    break;
                }
                default:
                    break;
            }
            // The choice sets difficulty choice - 1 and the first level of the world. For example,
            // currentWorld 2 starts level 301 at checkpoint 1 through the stage loader (state 2).
            if (choice > 0) {
                Save.difficulty = choice - 1;
                Globals.level = (Save.currentWorld + 1) * 100 + 1;
                Globals.checkpoint = 1;
                choosingDifficulty = false;
                Globals.state = 2;
            }
            // Back cancels the picker without starting anything.
            if (isPressed(65536)) {
                choosingDifficulty = false;
            }
            return;
        }
        // While the script runs a scene, map input is ignored.
        stage.runScript();
        if (Globals.sceneRunning) {
            return;
        }
        // Only an open world (state 0) can be entered; with difficulties it opens the picker,
        // otherwise it starts at difficulty 0.
        if (isPressed(49184)) {
            if (Save.worldState[Save.currentWorld] == 0) {
                if (Save.worldDifficulties[Save.currentWorld] > 0) {
                    choosingDifficulty = true;
                    return;
                }
                Save.difficulty = 0;
                Globals.level = (Save.currentWorld + 1) * 100 + 1;
                Globals.checkpoint = 1;
                Globals.state = 2;
                return;
            }
        } else if (isPressed(5140)) {
            // Up/left and down/right step through every world index with wrap-around, locked ones
            // included.
            if (--Save.currentWorld < 0) {
                Save.currentWorld = Save.worldState.length - 1;
                return;
            }
        } else if (isPressed(10560) && ++Save.currentWorld >= Save.worldState.length) {
            Save.currentWorld = 0;
        }
    }

    /**
     * Loads menu graphics, freezes the map and opens the status screens.
     */
    public final void openStatusMenu() {
        loadMenuGraphics();
        TileMap.frozen = true;
        Globals.state = 17;
    }

    /**
     * The left and right arrows are the two 15-pixel cells at x 0 and 15 of the title image.
     */
    public final void drawArrows(boolean left, boolean right) {
        if (left) {
            Draw.drawRegion(Globals.graphics, titleImage, 45, 247, 15, 15, 0, 0);
        }
        if (right) {
            Draw.drawRegion(Globals.graphics, titleImage, 178, 247, 15, 15, 15, 0);
        }
    }

    /**
     * Centres the label inside a 42-pixel box starting at x 32, one font height above y 264.
     */
    private static void drawButtonLabel(String label, String secondLabel) {
        Text.drawOutlined(Globals.graphics, label, 32 + (42 - FontConstants.font.stringWidth(label) >> 1),
                264 - FontConstants.fontHeight, 15597476, 6362880, 20);
    }

    /**
     * The current state is stored as the return state, so backing out of the save screen goes to
     * whichever screen opened it.
     */
    public static void openSaveMenu() {
        Globals.returnState = Globals.state;
        Globals.state = 18;
    }

    /**
     * Draws three slot boxes with the chosen one highlighted, then runs the step in saveMenuState.
     */
    private void updateSaveMenu() {
        // From the main menu the backdrop splash is drawn; from anywhere else tile layer 2 is
        // drawn behind the slots.
        if (Globals.returnState == 5) {
            Draw.drawImage(Globals.graphics, splashImages[0], 0, 0);
        } else {
            Draw.drawImage(Globals.graphics, TileMap.layers[2], 0, 0);
        }
        // The boxes are 82 pixels apart at y 43, 125 and 207; the selected slot is filled with
        // Integer.MAX_VALUE in place of 2130706432 and outlined in white.
        for (int slot = 0; slot < 3; slot++) {
            Globals.graphics.setColor(0);
            if (slot != saveSlot) {
                Draw.fillTranslucentRect(Globals.graphics, 22, 43 + slot * 82, 195, 76, 2130706432);
            } else {
                Draw.fillTranslucentRect(Globals.graphics, 22, 43 + slot * 82, 195, 76, Integer.MAX_VALUE);
            }
            if (saveSlot == slot) {
                Globals.graphics.setColor(16777215);
                Globals.graphics.drawRect(22, 43 + slot * 82, 195, 76);
                if (Save.slotUsed[slot]) {
                    Text.drawOutlined(Globals.graphics, "Ch\u1eb7ng\uff1a" + GameStrings.locationNames[Save.slotStage[slot]],
                            24, 45 + slot * 82, 0, 12369084, 20);
                    // Minutes below 10 get a leading zero, so 9:05 shows 05.
                    Text.drawOutlined(Globals.graphics, "Th\u1eddi gian\uff1a" + Save.slotMonth[slot] + "Th\u00e1ng "
                            + Save.slotDay[slot] + "Ng\u00e0y " + Save.slotHour[slot] + ":"
                            + (Save.slotMinute[slot] < 10 ? "0" : "") + Save.slotMinute[slot], 24,
                            45 + FontConstants.fontHeight + slot * 82, 0, 12369084, 20);
                } else {
                    Text.drawOutlined(Globals.graphics, "Tr\u1ed1ng", -1,
                            43 + (76 - FontConstants.fontHeight >> 1) + slot * 82, 0, 12369084, 20);
                }
            } else {
                Globals.graphics.setColor(0);
                Globals.graphics.drawRect(22, 43 + slot * 82, 195, 76);
                if (Save.slotUsed[slot]) {
                    Text.drawOutlined(Globals.graphics, "Ch\u1eb7ng\uff1a" + GameStrings.locationNames[Save.slotStage[slot]],
                            24, 45 + slot * 82, 15597476, 7553536, 20);
                    Text.drawOutlined(Globals.graphics, "Th\u1eddi gian\uff1a" + Save.slotMonth[slot] + "Th\u00e1ng "
                            + Save.slotDay[slot] + "Ng\u00e0y " + Save.slotHour[slot] + ":"
                            + (Save.slotMinute[slot] < 10 ? "0" : "") + Save.slotMinute[slot], 24,
                            45 + FontConstants.fontHeight + slot * 82, 15597476, 7553536, 20);
                } else {
                    Text.drawOutlined(Globals.graphics, "Tr\u1ed1ng", -1,
                            43 + (76 - FontConstants.fontHeight >> 1) + slot * 82, 15597476, 7553536, 20);
                }
            }
        }
        Text.drawSoftKeys(Globals.graphics, "\u0110\u1ed3ng \u00fd", "Quay l\u1ea1i");
        switch (saveMenuState) {
            case 0:
                // From slot picking: a used slot goes to the load-or-delete choice (5) when
                // starting, or the save-or-load choice (1) in play; an empty slot goes to the
                // new-game (6) or save (7) confirm.
                if (isPressed(49184)) {
                    if (Save.slotUsed[saveSlot]) {
                        Text.resetTextBox(false);
                        if (startingGame) {
                            saveMenuState = 5;
                        } else {
                            saveMenuState = 1;
                        }
                    } else if (startingGame) {
                        saveMenuState = 6;
                    } else {
                        saveMenuState = 7;
                    }
                } else if (isPressed(65536)) {
                    // Back returns to the opening screen and clears the starting-game mode.
                    Globals.state = Globals.returnState;
                    startingGame = false;
                }
                // The slot moves with up/left and down/right and wraps between 0 and 2.
                if (isPressed(5140)) {
                    saveSlot--;
                    if (saveSlot < 0) {
                        saveSlot = 2;
                        return;
                    }
                    break;
                }
                if (isPressed(10560)) {
                    saveSlot++;
                    if (saveSlot > 2) {
                        saveSlot = 0;
                        return;
                    }
                }
                break;
            // Answer 2 goes to the load confirm (2) and answer 1 to the overwrite confirm (4).
            case 1: {
                int answer;
                if ((answer = ui.choose("L\u01b0u l\u1ea1i", "T\u1ea3i")) == 2) {
                    Text.resetTextBox(false);
                    saveMenuState = 2;
                } else if (answer == 1) {
                    Text.resetTextBox(false);
                    saveMenuState = 4;
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                    return;
                }
                break;
            }
            // Confirming a load resets the game state, reads the slot and loads its stage through
            // state 2.
            case 2: {
                int answer;
                if ((answer = ui.confirm("T\u1ea3i ghi ch\u00e9p n\u00e0y?", "\u0110\u1ed3ng \u00fd",
                        "H\u1ee7y")) == 1) {
                    // Coming from the status screens, their sub-state goes back to the main panel
                    // first.
                    if (Globals.returnState == 17) {
                        Globals.subState = 0;
                    }
                    resetGame(true);
                    Save.load(saveSlot);
                    Text.resetTextBox(false);
                    Globals.state = 2;
                    saveMenuState = 0;
                    startingGame = false;
                } else if (answer == 2) {
                    saveMenuState = 0;
                    Text.resetTextBox(false);
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                    return;
                }
                break;
            }
            case 3: {
                int answer;
                if ((answer = ui.confirm("X\u00f3a ghi ch\u00e9p n\u00e0y?", "\u0110\u1ed3ng \u00fd",
                        "H\u1ee7y")) == 1) {
                    try {
                        // Deleting removes the slot's record store; a store error is ignored and
                        // the slot is marked unused either way.
                        RecordStore.deleteRecordStore(Save.recordStoreName + saveSlot);
                    } catch (RecordStoreException e) {}
                    Save.slotUsed[saveSlot] = false;
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                } else if (answer == 2) {
                    saveMenuState = 0;
                    Text.resetTextBox(false);
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                    return;
                }
                break;
            }
            // Overwrite confirm: saves into the used slot and goes back to slot picking.
            case 4: {
                int answer;
                if ((answer = ui.confirm("S\u1eeda l\u1ea1i h\u1ed3 s\u01a1 l\u01b0u tr\u1eef n\u00e0y kh\u00f4ng?",
                        "\u0110\u1ed3ng \u00fd", "H\u1ee7y")) == 1) {
                    Text.resetTextBox(false);
                    Save.save(saveSlot);
                    saveMenuState = 0;
                } else if (answer == 2) {
                    saveMenuState = 0;
                    Text.resetTextBox(false);
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                    return;
                }
                break;
            }
            // From the main menu, answer 1 goes to the load confirm and answer 2 to the delete
            // confirm.
            case 5: {
                int answer;
                if ((answer = ui.choose("T\u1ea3i", "X\u00f3a")) == 1) {
                    Text.resetTextBox(false);
                    saveMenuState = 2;
                } else if (answer == 2) {
                    Text.resetTextBox(false);
                    saveMenuState = 3;
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                    return;
                }
                break;
            }
            // New-game confirm: it resets everything and starts the first stage through state 2.
            case 6: {
                int answer;
                if ((answer = ui.confirm("B\u1eaft \u0111\u1ea7u ch\u01a1i game m\u1edbi?", "\u0110\u1ed3ng \u00fd",
                        "H\u1ee7y")) == 1) {
                    if (Globals.returnState == 17) {
                        Globals.subState = 0;
                    }
                    resetGame(true);
                    Text.resetTextBox(false);
                    Globals.state = 2;
                    saveMenuState = 0;
                    startingGame = false;
                } else if (answer == 2) {
                    saveMenuState = 0;
                    Text.resetTextBox(false);
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                    return;
                }
                break;
            }
            // Save confirm for an empty slot during play.
            case 7: {
                int answer;
                if ((answer = ui.confirm("L\u01b0u k\u1ef7 l\u1ee5c?", "\u0110\u1ed3ng \u00fd", "H\u1ee7y")) == 1) {
                    Text.resetTextBox(false);
                    Save.save(saveSlot);
                    saveMenuState = 0;
                } else if (answer == 2) {
                    saveMenuState = 0;
                    Text.resetTextBox(false);
                }
                if (isPressed(65536)) {
                    Text.resetTextBox(false);
                    saveMenuState = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pause: it stops music, swaps stage images for menu images and freezes the map; resuming
     * reloads the stage images.
     */
    public final void openPauseMenu() {
        Globals.state = 9;
        Globals.menuIndex = 0;
        Globals.menuFrame = 0;
        soundPlayer.stop();
        loadMenuGraphics();
        TileMap.frozen = true;
    }

    /**
     * The next paint draws the game-over screen over the map, since menuFrame is 0.
     */
    public static void showGameOver() {
        Globals.menuFrame = 0;
        gameOver = true;
        Globals.state = 9;
    }

    /**
     * Unloads everything, reloads all four splashes, restarts the title music and clears the stage
     * script.
     */
    private void returnToTitle() {
        unloadImages(true);
        for (int i = 0; i < 4; i++) {
            splashImages[i] = ImageLoader.load("/UI/splash" + i + ".png");
        }
        playMusic(0);
        Stage.setScript(null);
        Globals.returnState = 5;
    }

    // the full version was declined: the trial's play ends at the main menu
    final void onActivationDeclined() {
        openMainMenu();
    }

    /**
     * Unloads everything and loads the three splashes the main menu and its sub-screens draw; the
     * first entry is selected and the title music starts if sound is on.
     */
    public final void openMainMenu() {
        unloadImages(true);
        splashImages[0] = ImageLoader.load("/UI/splash0.png");
        splashImages[1] = ImageLoader.load("/UI/splash1.png");
        splashImages[3] = ImageLoader.load("/UI/splash3.png");
        Globals.menuFrame = 0;
        Globals.menuIndex = 1;
        inGame = false;
        playMusic(0);
        Globals.state = 5;
    }

    /**
     * Rows share 139 pixels evenly, with the selected row's sprite and colour marking it. For
     * example, four items give 34-pixel rows with text near y 96, 130, 164 and 198.
     */
    private void drawMenu(String[] items, int selected, boolean leftArrow, boolean rightArrow) {
        Draw.drawImage(Globals.graphics, splashImages[2], 32, 56);
        int rowHeight = 139 / items.length;
        for (int row = 0; row < items.length; row++) {
            if (selected == row) {
                ui.drawSprite(39, 40 + row * rowHeight, 33);
                Text.drawOutlined(Globals.graphics, items[row], -1,
                        96 + row * rowHeight + (22 - FontConstants.fontHeight >> 1), 1778207, 16769321, 20);
            } else {
                ui.drawSprite(39, 40 + row * rowHeight, 34);
                Text.drawOutlined(Globals.graphics, items[row], -1,
                        96 + row * rowHeight + (22 - FontConstants.fontHeight >> 1), 1778207, 13092027, 20);
            }
        }
        drawArrows(true, false);
        drawArrows(false, true);
    }

    /**
     * Clears dialog, message, scene and stage script state, reinitialises the save data, and
     * points play at level 101, checkpoint 1.
     */
    private static void resetGame(boolean full) {
        Globals.returnToMenu = false;
        Globals.dialogActive = false;
        ui.messagePending = false;
        Save.initialize(ui.statusData, null);
        Globals.checkpoint = 1;
        Globals.sceneData = null;
        Globals.sceneIndex = 0;
        Globals.sceneRunning = false;
        stage.active = false;
        stage.step = 0;
        Save.resetProgress(true);
        Save.worldState[0] = 0;
        Globals.level = 101;
        resultPending = false;
    }

    /**
     * Ignored while a dialog is already open; it resets the text box and loads the lines for a
     * type whose ones digit is 0.
     */
    public static void startDialog(int id, int type) {
        if (!Globals.dialogActive) {
            dialogType = type;
            dialogLine = 0;
            dialogId = id;
            Globals.dialogActive = true;
            Text.resetTextBox(false);
            switch (dialogType % 10) {
                case 0:
                    dialogLines = GameStrings.dialogueLines[dialogId];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the current line in the layout picked by the tens digit of dialogType; fire advances
     * pages, then lines, and after the last line closes the dialog and runs any follow-up for its
     * id.
     */
    private void updateDialog() {
        if (!Globals.dialogActive) {
            return;
        }
        int textColor = 16777215;
        int height = dialogImage.getHeight();
        // The text box is the dialog image width minus 8 pixels, centred on the 240-pixel screen.
        int textWidth = dialogImage.getWidth() - 8;
        if (dialogType / 10 == 0) {
            if (!portraitLoaded) {
                // the speaker is the text up to the colon
                String speaker = "";
                int index = 0;
                // Characters are copied up to and including the first colon, or to the end of the
                // line. For example, a line starting "Tiger: " yields the speaker "Tiger:".
                do {
                    speaker = speaker + dialogLines[dialogLine].charAt(index);
                } while (dialogLines[dialogLine].charAt(index++) != ':' && index < dialogLines[dialogLine].length());
                String portrait = "";
                portraitLoaded = true;
                portraitOnLeft = false;
                // Four speakers have portraits; Tiger's sits at bottom left and the others at
                // bottom right.
                if (speaker.equals("Tiger:")) {
                    portrait = "head1.png";
                    portraitOnLeft = true;
                } else if (speaker.equals("Ch\u1ecb g\u00e1i:")) {
                    portrait = "head2.png";
                    portraitOnLeft = false;
                } else if (speaker.equals("Tree Soul:")) {
                    portrait = "head3.png";
                    portraitOnLeft = false;
                } else if (speaker.equals("Corleone:")) {
                    portrait = "head4.png";
                    portraitOnLeft = false;
                } else {
                    // An unknown speaker leaves portraitLoaded false, so nothing is drawn and the
                    // lookup repeats each frame until the line changes.
                    portraitLoaded = false;
                }
                // A failed portrait load is ignored.
                try {
                    if (portraitLoaded) {
                        portraitImage = ImageLoader.load("/h_image/" + portrait);
                    }
                } catch (Exception e) {}
            }
            if (portraitLoaded) {
                if (portraitOnLeft) {
                    Draw.drawImage(Globals.graphics, portraitImage, 0, 320 - portraitImage.getHeight());
                } else {
                    Draw.drawImage(Globals.graphics, portraitImage, 240 - portraitImage.getWidth(),
                            320 - portraitImage.getHeight());
                }
            }
            Draw.drawImage(Globals.graphics, dialogImage, 0, 320 - height);
            // The text sits two font lines tall in the box. For example, an 80-pixel image with a
            // 16-pixel font puts it at y 24 + 240 + 22 = 286.
            Text.drawTextBox(Globals.graphics, dialogLines[dialogLine], textColor, 240 - textWidth >> 1,
                    (height - (FontConstants.fontHeight << 1) >> 1) + 320 - height + 22, textWidth,
                    FontConstants.fontHeight << 1);
        } else if (dialogType / 10 == 1) {
            // Layout 1 draws no box image; the text is centred vertically on a black screen.
            int top = 320 - height >> 1;
            Draw.fillScreen(Globals.graphics, 0);
            Text.drawTextBox(Globals.graphics, dialogLines[dialogLine], 16777215, 240 - textWidth >> 1,
                    (height - (FontConstants.fontHeight << 1) >> 1) + top, textWidth, FontConstants.fontHeight << 1);
        }
        // a typed page with more of the line after it turns to the next page
        if (isPressed(49184) && Text.isPageDone() && Text.nextPage()) {
            return;
        }
        // Past the last page, fire moves to the next line and drops the portrait so the next
        // speaker is parsed.
        if (isPressed(49184) && Text.isPageDone()) {
            Text.resetTextBox(false);
            dialogLine++;
            portraitImage = null;
            portraitLoaded = false;
            System.gc();
            // After the last line the dialog closes; line sources other than 0 have no follow-up.
            if (dialogLine >= dialogLines.length) {
                dialogLine = 0;
                Globals.dialogActive = false;
                dialogLines = null;
                switch (dialogType % 10) {
                    case 0:
                        switch (dialogId) {
                            // Dialog 53 opens the purchase menu in mode 0 when Save.unlocked is
                            // false.
                            case 53:
                                if (!Save.unlocked) {
                                    PurchaseMenu.begin(0);
                                    return;
                                }
                                break;
                            // Dialog 62 starts scene 33.
                            case 62:
                                Stage.playScene(33);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
