import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Core gameplay canvas for the endless runner.
 * Owns the run loop, rendering, player/obstacle simulation and game screens.
 */
public class RunnerGame extends BaseCanvas implements GameConstants {
    /**
     * System font created in onTransition code 0 and used only by paintMessage to flash
     * lastMessage during play.
     */
    private TextFont messageFont;

    // ==================== Game State ====================
    public static byte screenState = 0;
    public static byte defaultScreen = 7;
    boolean unsupportedFlag = false;
    /**
     * Milliseconds handed to every sprite, panel and player update. updateGame sets it to 80 at
     * the start of each frame, so animation speed does not follow real frame timing;
     * paintLoadingScreen passes half of it to slow the loading sprite.
     */
    int frameTime;
    /**
     * Cell of the ten-level grid on screen 5. Right and left move by 1 and up and down by 2 within
     * 0 to 9, so even values sit in the left column and odd ones in the right, matching the
     * two-column drawing in paintGame. Example: from 4, down gives 6 and left gives 3.
     */
    byte selectedLevel = 0;
    /**
     * Created in onTransition code 0 before saveLoadProgress(0) runs, because a first start draws
     * the fallback player id from it; randomRange also reads it, so no random spawn or loading tip
     * may be picked before that transition.
     */
    public static Random random;
    /**
     * Counts wall-clock seconds seen during gameplay on screen 7; updateGame adds one each time
     * the last digit of the seconds value changes.
     */
    int secondCounter = 0;
    /**
     * Last digit, 0 to 9, of the current time in whole seconds as last seen by updateGame; a
     * different digit means a new second has begun. Example: at 12,345 s it holds 5, and the
     * change to 6 at 12,346 s triggers the per-second power-up ticks.
     */
    int lastSecond = 0;

    // ==================== Sprites & Tiles ====================
    public static Sprite spriteMenu;
    public static Sprite spriteBadge;
    public static Sprite spriteRing;
    public static Sprite spriteTitle;
    /**
     * Pickup objects of the current run. startNewRun or loadRunStep step 30 make a new empty
     * Vector, updateObjects adds to it and updates each pickup against the player's hitboxes, and
     * paintGameplay draws them; releaseGameAssets sets it to null.
     */
    public static Vector pickups;
    public static Sprite spriteIdle;
    public static Sprite spriteSelect;
    public static Sprite spriteHover;
    public static Sprite spriteDetail;
    /**
     * Shared marker sprite. While its animation is 7, paintMarkerFixed draws it at markerDrawX and
     * markerDrawY behind the player; with any other animation paintMarkerOnPlayer centres it on
     * the player, so exactly one of the two draws it each frame.
     */
    public static Sprite markerSprite;
    public static TileSet tilesMain;
    public static TileSet tilesHud;
    public static TileSet tilesPanel;
    /**
     * Ground strip that paintGameplay draws twice side by side; groundOffset wraps by one frame
     * width so the pair always covers the screen.
     */
    private Sprite groundSprite;
    public TileSet groundTiles;
    /**
     * Key tally that can switch off obstacle collisions. On menu screen 4, action 3 adds 2, action
     * 10 adds 3 and action 16 subtracts 4; a result below 0 or exactly 3 is parked at 5000, and on
     * any other screen except gameplay action 3 also parks it. Starting from 0, pressing 3, 10 and
     * 16 gives 2, 5 and 1, and while the value is 1 updateObjects skips every collision test.
     * Example: pressing 10 first gives 3, which parks the tally at once.
     */
    public int pressCount = 0;
    /**
     * Twenty-six terrain tile sets; paintTerrain picks the set as layout id / 10 and the frame as
     * id % 10, so a layout id of 103 means set 10, frame 3.
     */
    TileSet[] terrainTiles;
    /**
     * X offset of the near scenery layout. scrollLayers lowers it by the frame's step and resets
     * it to 960 once it passes minus SCENERY_SPANS[0], so the layout re-enters from the right;
     * every run starts it at 1600.
     */
    public static short scrollOffset;
    /**
     * Thirteen backdrop tile sets shared by paintBackdrop and paintFarBackdrop, indexed by layout
     * id the same way as terrainTiles.
     */
    TileSet[] backdropTiles;

    /**
     * Pixels run since the last speed change, counted only outside the power-up and crash states
     * listed in updateSpeed. Reaching 6000 at speeds 15 to 21 raises the speed one step, and below
     * 15 every 50 raises it by one.
     */
    public static int levelProgress;
    /**
     * Pixels run since the last stumble; dropSpeed clears it together with levelProgress.
     */
    public static int speedMeter;
    /**
     * Distance of the run in pixels. The HUD and the game-over screen show distance / 10 as
     * meters, and the score in setupScreen(24) adds it in full. Example: 12,345 px is shown as
     * 1234 m.
     */
    public static int distance;
    /**
     * Coins gathered this run; setupScreen(24) adds them to coinBalance and totalCoins and counts
     * each one as 10 points.
     */
    public static int runCoins = 0;
    /**
     * Score of the last finished run, computed in setupScreen(24) and shown on the game-over
     * screen.
     */
    public static int runScore;
    /**
     * Coins available in the store. Purchases and upgrades on screens 23 and 27 spend it only when
     * it covers the full price, and every change is saved at once.
     */
    public static int coinBalance;
    /**
     * Owned power-up counts. Each use in processPlayerActions takes one, each store purchase adds
     * one, and paintHud draws an icon only while its count is above 0.
     */
    public static int stockPowerMask;
    public static int stockAirGlider;
    public static int stockRollerSkates;
    public static int stockPowerBike;
    /**
     * Longest run in meters; setupScreen(24) keeps the larger of this and distance / 10.
     */
    public static int bestDistance;
    /**
     * Sum of meters over all finished runs, added in setupScreen(24) and saved with progress.
     */
    public static int totalDistance;
    /**
     * Sum of coins over all finished runs, shown on the statistics screen.
     */
    public static int totalCoins;
    /**
     * Best score. A run that equals it also counts as a new high score, and submitScore sends this
     * value rather than the last run's score.
     */
    public static int highScore = 0;
    int unusedCount = 0;
    /**
     * Frames between spawns. updateObjects spawns once spawnTimer exceeds it and drops a type 6
     * pickup at half of it plus 5; updateSpeed sets it from a table per speed and forces 120 at
     * speeds below 15 and in player states 6 and 7.
     */
    public static byte spawnInterval = 120;
    /**
     * Countdown to the chaser's retreat animation; -1 means no countdown runs. updateChaser lowers
     * it while it is 0 or more and starts animation 4 on the frame it reaches 0.
     */
    public static byte retreatTimer = -1;
    /**
     * Outcome of the tap after a type 3 hit: 0 while undecided, 1 for the tap key, 2 for any other
     * key pressed first. Each new type 3 hit resets it to 0.
     */
    public static byte tapResult = 0;
    /**
     * Frames spent standing in player state 0. At 500 the player moves to state 17 and the count
     * restarts at 0; each run starts it at 400, so the first switch comes after 100 frames instead
     * of 500.
     */
    public int idleTimer = 400;
    public TileSet resultTiles;
    public Sprite resultSprite;
    public Sprite resultSprite2;
    /**
     * Step counter of loading screen 25, from 0 up to 100. loadRunStep acts at 10, 20, 30, 40, 50,
     * 60, 70, 80 and 95, and updateGame enters gameplay on the frame it is already 100;
     * loadResultImages and onTransition code 2 reset it to 0.
     */
    public static short transitionTick;
    public TileSet activeTiles;
    public TileSet dialogTiles;
    public Image backgroundImage;
    public Image overlayImage;
    /**
     * State of the current run's player. It is null after releaseGameAssets, so no gameplay update
     * or paint may run until startNewRun or loadRunStep step 20 creates a new one.
     */
    public static PlayerState player;
    /**
     * World speed in pixels per frame. Normal play climbs from 15 to 22, the bike sets 30, a catch
     * sets 0, which locks the chaser, and dropSpeed from 15 leaves 11, which climbs back one per
     * 50 px of levelProgress. Many switches key on the exact values 15 to 22, so a new speed value
     * needs matching cases in each of them.
     */
    public static byte scrollSpeed;
    /**
     * Speed before the last power-up started; crashes that end a power-up restore it after calling
     * dropSpeed.
     */
    public static byte savedSpeed;
    /**
     * paintGameplay copies any speed from 16 to 21 here each frame, and a confirmed continue uses
     * it as the restart speed before setting it back to 15.
     */
    public static byte lastBaseSpeed = 15;  // Track last level's base speed for continue
    /**
     * Per-layer x offsets of bgLayerImages; scrollBackground moves each by its own share of the
     * speed and wraps it by the image width.
     */
    int[] bgOffsets;
    /**
     * X of the left copy of groundSprite; scrollLayers keeps it between minus one frame width and
     * 0.
     */
    int groundOffset;
    TileSet tapPromptTiles;
    Sprite tapPromptSprite;
    /**
     * Obstacle objects of the current run in spawn order. The spawning methods append them at x
     * 553 to 720 and beyond, updateObjects moves and collides them and removes each once it passes
     * x -640.
     */
    Vector obstacles;
    TileSet objectTiles;
    public static TileSet markerTilesA;
    public static TileSet markerTilesB;
    public static TileSet markerTilesC;
    /**
     * Frames since the last spawn. It is frozen while the sky sprite runs and can be set negative
     * to delay the next spawn: -30 after a tutorial spawn and -10 to -36 by updateSkySprite.
     */
    public short spawnTimer;
    TileSet trackTiles;
    /**
     * Track sprites that rest on their last frame, parked far off screen when a run loads; crashes
     * and catches restart trackA at animation 0 and smashed thugs restart trackB.
     */
    public static Sprite trackA;
    public static Sprite trackB;
    /**
     * The x at which the chaser (chaserSprite) is drawn. -25 is its farthest-back position and 5
     * its resting place.
     */
    public static int chaserX;
    /**
     * Seconds elapsed in the current player power-up. updateGame adds one per wall-clock second;
     * starting a power-up sets it to -1 so the first tick gives 0, and paintHud shows the
     * power-up's time minus this value.
     */
    public static short powerTicks;
    /**
     * Pixels since the last type 5 pickup; updateObjects adds scrollSpeed each frame and offers a
     * new one only after 500.
     */
    public static short bonusDistance;
    Image[] bgLayerImages;
    Image hudImage;
    Image skyImage;
    /**
     * Obstacle types the tutorial spawns, in order, after its opening type 4 obstacle and type 0
     * pickup.
     */
    public byte[] spawnPattern = {0, 9};
    /**
     * Position in the tutorial script: -1 before the first spawn, 0 before the pickup, then 1 up
     * to spawnPattern.length for the entries of spawnPattern.
     */
    public int patternIndex = -1;
    /**
     * Type of the last spawned obstacle, -1 at the start of a run. Random draws repeat until they
     * differ from it, so a table draw never gives the same type twice in a row.
     */
    byte lastSpawnType;
    /**
     * Sprite that announces a group of type 10 obstacles. It is parked at 1000, 1000 while idle,
     * and several removal checks treat an x beyond 640 as idle.
     */
    Sprite skySprite;
    TileSet skyTiles;
    /**
     * True while the sky sprite plays its three animations; spawnTimer does not advance meanwhile.
     */
    public boolean skyPanelActive = false;
    Sprite scrollPanel;
    TileSet scrollTiles;
    public boolean scrollPanelActive = false;
    /**
     * Frames the scroll panel has been idle; once above 100, each frame has a chance to start it.
     */
    public int scrollPanelTimer = 0;
    public static boolean bonusActive = false;
    /**
     * Cause of the last catch or crash: -1 for none, 0 for ground hazards, 1 for types 2 and 8, 2
     * for the type 6 thug and 3 for the type 7 thug. paintGameOver uses it to pick a frame of
     * markerTiles and the text beside it.
     */
    public static byte triggerType;
    /**
     * While true, obstacle collisions are skipped, the chaser reacts to a wider band, and the
     * player and its shadow are drawn on even blinkTimer values only.
     */
    public static boolean blinkActive = false;
    /**
     * Frames of the current blink, 0 to 40; updateGame clears blinkActive on the frame after it
     * reaches 40, so a blink lasts 41 frames.
     */
    public static int blinkTimer = 0;
    public TileSet markerTiles;
    public Sprite chaserSprite;
    public Sprite chaserIcons;
    /**
     * While true, updateObjects spawns nothing and updateChaser walks the chaser to its stop point
     * instead of letting it drift back.
     */
    public boolean chaserLocked;
    /**
     * True once retreat animation 4 has played; it stops the chaser creeping forward until
     * dropSpeed, a continue or a new run clears it.
     */
    public boolean chaserRetreating;
    /**
     * Frames counted up to 201 that steer the unlocked chaser. Below 200 it creeps toward x 5,
     * from 200 on it drifts back toward -25. dropSpeed sets 0, so a stumble brings the chaser
     * closer for 200 frames, while starting the skates, mask or bike sets 200 and sends it back at
     * once.
     */
    public static int boostTicks = 0;
    public TileSet panelTiles;
    public static TileSet hudTiles;
    public static Sprite speedPanel;
    public static Sprite gliderPanel;
    public static Sprite timerPanel;
    public static Sprite countPanel;
    /**
     * Set when a type 6 or 7 thug catches the player; the locked chaser then stops at x 15 instead
     * of 25.
     */
    public boolean airborne = false;
    int markerDefault = 5;
    int markerSaved = 0;
    static boolean tapPending = false;
    /**
     * Frames since a type 3 hit put the player in state 5, or -1 when no count runs;
     * processPlayerActions resolves the hit once it passes 8.
     */
    int tapTimer = 0;
    /**
     * Frames left for paintMessage; paintGame lowers it by one on each gameplay paint while it is
     * above 0.
     */
    int messageTimer;
    String lastMessage = "";

    // ==================== Tutorial System ====================
    public static boolean isFirstRun = true;
    /**
     * Set once all four hints have shown or the tutorial is skipped with back. The power-up keys
     * need it, and until it is set on a first run, spawns follow the tutorial script.
     */
    public static boolean tutorialCompleted = false;
    /**
     * While true a hint dialog covers the game and updateGame freezes the world; confirm in
     * handleInput closes it.
     */
    public static boolean hintVisible = false;

    // Per-mode hint flags
    public static byte[] hintFlags = new byte[4];
    /**
     * Which hint paintHint shows: it indexes hintTexts and picks the text's y position.
     */
    public static byte hintIndex = 0;
    /**
     * checkHints shows hint 1 only while this is true and no other hint is open.
     */
    public static boolean canHintUnlock = false;

    /**
     * Indexed by hintIndex; each text belongs to the hint that checkHints raises for its obstacle
     * types.
     */
    public static final String[] hintTexts = {
        "Tap below to slide",
        "Collect coins and visit the Store to buy special power-ups and upgrades! Use the purchased power-ups by tapping on the icons when they are glowing.",
        "Jump at the correct time to take out some thugs and slide to deal with others.",
        "Tap above the player to jump"
    };

    // Tutorial overlay system
    public static byte tutorialStep = 0;

    public static final String[] tutorialPrompts = {
            "Play Tutorials?"
    };
    /**
     * Number of tutorial prompts; while tutorialStep is below it the prompt dialog shows and the
     * world stays frozen.
     */
    public static byte tutorialLimit = 1;

    // Dialog dimensions
    public static int dialogWidth = 200;
    public static int dialogHeight = 150;

    // Revive system
    public int countdown = 100;
    /**
     * True while the continue dialog waits; handleInput then reads only confirm, and paintGameplay
     * draws the dialog last.
     */
    boolean continuePending = false;

    // Continue dialog dimensions
    public static int continueDialogWidth = 200;
    public static int continueDialogHeight = 80;
    static boolean unusedFlag = false;

    boolean hasBarrierTile = false;
    boolean barrierVisible = false;

    /**
     * While true the power-up keys are locked. updateGame counts cooldownTicks up to 300 and then
     * clears it, and paintHud fills the icons in proportion to the count.
     */
    public static boolean cooldownActive;
    public static short cooldownTicks;

    // ==================== Rendering ====================
    int backdropOffset = 0;
    int farBackdropOffset = 0;
    TileSet menuTiles;

    /**
     * The four fonts behind fontId 1 to 4 in drawText and drawWrappedText; freeImages nulls them
     * and onTransition code 0 rebuilds them.
     */
    private TextFont fontSmall;
    private TextFont fontMedium;
    private TextFont fontBold;
    private TextFont fontLarge;

    // ==================== Images & Text ====================
    public Image titleImage;
    public Image logoImage;
    public Image menuImage;
    public Image scrollUpIcon;
    public Image scrollDownIcon;
    public Image shopIcon;
    public Image coinIcon;
    public Image rewardImageA;
    public Image rewardImageB;

    /**
     * Whether playSound plays anything. The sound prompt sets it and the menus toggle it; it is
     * not part of the saved record.
     */
    public static boolean soundOn;

    // Label IDs for soft keys and titles
    public static int leftLabelId;
    public static int rightLabelId;
    public static int titleId;
    public static int subtitleId;
    public static int titleY;
    /**
     * Shared text layout used by drawWrappedText and the scrolling text. Each call replaces its
     * text, so a caller lays out and draws in one step.
     */
    private HudRenderer hudRenderer;

    // Menu selection state (used by all menu screens)
    public static int firstOption;
    public static int lastOption;
    public static int optionY;
    public static int optionGap;
    public static int selectedOption;
    /**
     * Menu option whose frames paintMenuSlideOut keeps drawing while a sub screen slides in.
     */
    public static int transitionOption;
    /**
     * Text resources looked up by id for titles, labels and scrolling text; rebuilt in
     * onTransition code 0 after freeImages drops it.
     */
    private StringTable stringTable;
    /**
     * Paints the logo or splash image has been shown; each moves on after 31 paints.
     */
    public static int splashFrames;

    // ==================== Configuration ====================
    public static boolean unsupportedMode;
    public static boolean newHighScore;

    // ==================== Menu System ====================
    public int navDelay;
    /**
     * Y at which the main menu strip is drawn, -285 at the top. Key moves change it 10 px per
     * frame through moveRemaining, and wraps set it directly.
     */
    public int menuScrollY = -285;
    /**
     * Pixels of strip movement still to animate; positive moves the strip down. Up and down keys
     * are ignored until it is 0.
     */
    public int moveRemaining;
    /**
     * Nudge of the arrow frames: 3 after up and -2 after down, stepping toward 0 by one per frame;
     * while positive the top arrow sits 2 px higher, while negative the bottom one 2 px lower.
     */
    public byte arrowShift;
    /**
     * Whether the highlight sits on the top or the bottom visible row of the main menu; together
     * they decide whether a key moves the highlight or scrolls the strip.
     */
    public boolean firstSelected = true;
    public boolean thirdSelected = false;
    TileSet storeTiles;
    Sprite helpSprite;
    TileSet helpTiles;
    Sprite helpIcon;
    /**
     * Paints left before a confirmed main menu choice may switch screens; paintMainMenu lowers it
     * while confirmPending, and setupScreen(4) starts it at 3.
     */
    int confirmDelay = 2;
    boolean confirmPending = false;        // Enter pressed on main menu; wait for animation before screen transition
    public boolean helpRequested = false;
    /**
     * Menu position saved when leaving the main menu; setupScreen(4) restores selectedOption and
     * menuScrollY from them.
     */
    public int returnOption = 0;
    public int returnScrollY = -285;

    // ==================== Menu: Store ====================
    String[] stockNames = {"POWER MASK", "ROLLER SKATES", "AIR GLIDER", "POWER BIKE"};
    String[] upgradeNames = {"POWER MASK", "ROLLER SKATES", "AIR GLIDER", "MAGNET", "SUPER BIKE", "DOUBLE VALUE"};
    /**
     * True while a screen's 640 px slide-in is still running; several screens ignore confirm and
     * back until it is false, and soft keys are drawn only then.
     */
    public boolean slideActive;
    /**
     * Y offsets on upgrade screen 27: stockListY moves the highlight over the first three rows at
     * 0, 60 and 120, and upgradeListY scrolls the six level bars up 60 px per row beyond that.
     */
    public int stockListY = 0;
    public int upgradeListY = 0;
    /**
     * Progress of the slide-in, 0 to 640 in steps of 20 per paint, so a slide takes 32 frames.
     * Content drawn at 480 + (640 - slideOffset) starts at 1120 and lands at 480.
     */
    public int slideOffset;

    // Animation
    public static byte blinkFrame;
    int displayedScore = 0;

    // ==================== Scrolling Text ====================
    public static int textHeight;
    public static int scrollAmount;    // First visible line
    public static int scrollPosY;      // Pixel offset of the text
    public static int scrollTotal;     // Total lines
    public static int scrollPageSize;  // Lines visible on screen
    public int pendingY = 225;
    public int scrollThumbPx = 0;
    public int scrollViewHeight = 0;

    /**
     * Sound player; created first in onTransition code 0, and stopSounds and playSound call it.
     */
    public static ActionTable actionTable;
    public static String scoreUrl;
    /**
     * Continues the player may still use. It is saved with progress, a confirmed continue takes
     * one, and updateChaser offers the dialog only while it is not 0.
     */
    public static int continuesLeft;

    // Per-run statistics
    public static int thugsDefeated = 0;
    public static int shieldUses = 0;
    public static int timerUses = 0;
    public static int magnetUses = 0;
    public static int bikeUses = 0;
    public static int hudIndex = -1;

    // ==================== Timer Powerup State ====================
    static int timerTicks = -1;
    static boolean timerActive = false;
    static int timerDuration = 0;
    static int timerLevel = 0;

    // ==================== Magnet Powerup State ====================
    static int magnetTicks = -1;
    static boolean magnetActive = false;
    static int magnetDuration = 0;
    static int magnetLevel = 0;

    // ==================== Upgrade Levels ====================
    static int maskLevel = 0;
    static int skatesLevel = 0;
    static int gliderLevel = 0;
    static int bikeLevel = 0;

    // Marker display position
    static int markerDrawX;
    static int markerDrawY;
    /**
     * Last result of markerSprite.update, refreshed by updateMarker each gameplay frame;
     * showMarker also sets it.
     */
    public static boolean markerVisible = false;
    private int unusedInt = 0;

    public static int[] wavePrimary = {11, 16, 20, 21, 20, 16, 11, 6, 2, 1, 2, 6};
    public static int[] waveSecondary = {1, 2, 6, 11, 16, 20, 21, 20, 16, 11, 6, 2};

    // ==================== Leaderboard ====================
    static int requestCount = 0;
    /**
     * When true, paintLeaderboardLoading calls onLoadingDone on each paint.
     */
    public static boolean leaderboardDone = false;
    /**
     * Paints on the leaderboard loading screen; it cycles the dots, and the request starts on the
     * fourth paint.
     */
    public static int loadingFrame = 0;
    /**
     * Timer that runs the leaderboard request on its own thread.
     */
    static Timer requestTimer;
    /**
     * Leaderboard fields in groups of five per row; paintLeaderboard draws fields 0, 2 and 3 of a
     * group under its RANK, NAME and SCORE headers.
     */
    String[] leaderboardRows;
    static int playerRow = -1;  // Current player's row index (-1 if not listed)

    long randomId = 0L;
    /**
     * Id sent with scores; read from the save, or on first start taken from the device or from
     * randomId.
     */
    String playerId;

    /**
     * Highlighted visible row of the main menu: 0 for the top, 2 for the middle and 1 for the
     * bottom.
     */
    public int highlightedRow = 0;

    public RunnerGame(MIDlet midlet) {
        super(midlet);
    }

    /**
     * Reacts to the base canvas's transition codes before passing them on. Code 0 sets up sound,
     * randomness, timing, saved progress, fonts and text and then rebuilds the current screen;
     * codes 1, 2 and 5 move a running game to pause screen 14; code 3 frees images and saves.
     */
    public void onTransition(int transition) {
        switch (transition) {
            case 0:
                // actionTable must exist before anything calls playSound or
                // stopSounds.
                actionTable = new ActionTable(this);
                random = new Random();
                setFrameDelay(70);
                setKeyRepeatDelay(800);
                // Loads saved progress; it must follow the Random creation because a first start
                // draws a player id from it.
                saveLoadProgress(0);
                // The logo may already be set, so it is loaded only when missing.
                if (logoImage == null) {
                    logoImage = ResourceLoader.getImage(1047);
                }
                scrollDownIcon = ResourceLoader.getImage(1042);
                scrollUpIcon = ResourceLoader.getImage(1049);
                // hudRenderer, stringTable and the four fonts are recreated on every code 0, after
                // freeImages may have cleared them.
                hudRenderer = new HudRenderer(this);
                stringTable = new StringTable(1051);
                this.fontSmall = TextFont.create(ResourceLoader.loadBytes(1032));
                this.fontMedium = TextFont.create(ResourceLoader.loadBytes(1034));
                this.fontBold = TextFont.create(ResourceLoader.loadBytes(1035));
                this.fontLarge = TextFont.create(ResourceLoader.loadBytes(1033));
                // Resuming on loading screen 25 needs the pause and menu images that screen draws.
                if (screenState == 25) {
                    loadPauseAssets();
                    loadMenuAssets();
                    setupScreen();
                }
                // Resuming straight into gameplay rebuilds the whole run at once, since the
                // stepped loader only runs on screen 25.
                if (screenState == 7) {
                    startNewRun();
                }
                setupScreen();
                messageFont = TextFont.createSystem(5, 16777215);
                break;
            case 1:
                // A running game is sent to pause screen 14; sounds stop in any case.
                if (screenState == 7) {
                    loadPauseAssets();
                    screenState = 14;
                    setupScreen();
                }
                stopSounds();
                break;
            case 2:
                if (screenState == 7) {
                    loadPauseAssets();
                    screenState = 14;
                    setupScreen();
                } else if (screenState == 25) {
                    // On the loading screen the loader restarts from tick 0.
                    transitionTick = 0;
                }
                break;
            case 5:
                if (screenState == 7) {
                    loadPauseAssets();
                    screenState = 14;
                    setupScreen();
                } else if (screenState == 3) {
                    // Title screen 3 restarts its music track 0.
                    playSound(0);
                }
                break;
            case 3:
                // Images are dropped first, then progress is written.
                freeImages();
                saveLoadProgress(1);
                break;
        }
        // The base canvas handles the code after the game's own reaction.
        super.onTransition(transition);
    }

    /**
     * Per-frame logic: a fixed frame time, the key state, gameplay simulation on screen 7, then
     * input, touch zones, text scrolling and the stepped loader, in that order.
     */
    public void updateGame() {
        frameTime = 80;
        // While paintGame reports an unsupported width nothing advances, not even input.
        if (unsupportedMode) {
            return;
        }
        updateKeys();
        // Only menu screen 4 adds to pressCount; action 3 on any other screen except gameplay
        // parks it at 5000.
        if (screenState == 4) {
            if (isAction3Pressed()) {
                pressCount += 2;
            }
            if (isAction10Pressed()) {
                pressCount += 3;
            }
            if (isAction16Pressed()) {
                pressCount -= 4;
            }
            if (pressCount < 0 || pressCount == 3) {
                pressCount = 5000;
            }
        } else if (screenState != 7 && isAction3Pressed()) {
            pressCount = 5000;
        }

        if (screenState == 7) {
            // The world advances only after the tutorial prompt is answered and while no hint is
            // open; the per-second tick further down runs regardless.
            if (tutorialStep >= tutorialLimit && !hintVisible) {
                // Order matters: scrollBackground and scrollLayers move by last frame's speed,
                // updateSpeed then sets this frame's speed before updateSkySprite,
                // updateScrollPanel and updateObjects read it, and updateChaser runs after
                // updateObjects so a catch that set the speed to 0 locks the chaser in the same
                // frame.
                updateMarker();
                scrollBackground();
                scrollLayers();
                updateSpeed();
                updateSkySprite();
                updateScrollPanel();
                updateObjects();
                speedPanel.update(frameTime);
                gliderPanel.update(frameTime);
                timerPanel.update(frameTime);
                countPanel.update(frameTime);
                updateChaser();

                // Blink countdown; it ends on the frame after blinkTimer reaches 40.
                if (blinkActive) {
                    if (blinkTimer < 40) {
                        blinkTimer++;
                    } else {
                        blinkTimer = 0;
                        blinkActive = false;
                    }
                }

                // updateChaser can end the run through setupScreen(24), which releases the run and
                // sets player to null, so the frame stops here before anything reads player or
                // obstacles.
                if (screenState == 24) {
                    return;
                }

                // An exception in the player update is printed and the frame carries on.
                try {
                    player.update(frameTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkHints();
                // The cooldown counts only while the player is in none of the power-up or crash
                // states listed, and not during a first-run tutorial. A fresh cooldown at 0 jumps
                // to 40 on its first checked frame and ends on reaching 300, so it lasts 261
                // counted frames; during the tutorial it stays at 40.
                if (cooldownActive && player.state != 12 && player.state != 13 && player.state != 9 && player.state != 10
                        && player.state != 11 && player.state != 18 && player.state != 19 && player.state != 20
                        && player.state != 14) {
                    if (!isFirstRun || tutorialCompleted) {
                        cooldownTicks++;
                    }
                    if (cooldownTicks < 20) {
                        cooldownTicks = 40;
                    }
                    if (cooldownTicks == 300) {
                        cooldownTicks = 0;
                        cooldownActive = false;
                    }
                }
            }

            // Once per wall-clock second
            if ((int) (System.currentTimeMillis() / 1000L) % 10 != lastSecond) {
                // Only the last digit of the seconds value is compared, so one tick happens per
                // new second as long as frames come more often than every ten seconds. Power-up
                // seconds advance here even while a hint or the tutorial prompt is open.
                lastSecond = (int) (System.currentTimeMillis() / 1000L) % 10;
                secondCounter++;
                tickTimerPowerup();
                tickMagnetPowerup();
                powerTicks++;
            }
        }

        // Input is handled after the simulation, and the touch zones are then rebuilt for whatever
        // screen input left active.
        handleInput();
        updateButtonsLayer();
        // Scrolling text handling
        if (screenState == 4) {
            // On main menu screen 4, up and down move the menu, so here they only reset the text
            // scroll.
            if (isKeyDownHeld()) {
                scrollAmount = 0;
                scrollThumbPx = 0;
            } else if (isKeyUpHeld()) {
                scrollAmount = 0;
                scrollThumbPx = 0;
            }
        } else if (screenState != 4) {
            // Elsewhere, down scrolls one line while lines remain below the page, moving the text
            // up by one line height, and up does the reverse until the first line. Example: 20
            // lines with a 6-line page let scrollAmount reach 14.
            if (isKeyDownHeld()) {
                if (scrollTotal > scrollPageSize + scrollAmount) {
                    scrollAmount++;
                    scrollPosY -= hudRenderer.getLineHeight();
                }
            } else if (isKeyUpHeld() && scrollAmount > 0) {
                scrollAmount--;
                scrollPosY += hudRenderer.getLineHeight();
            }
        } else {
            if (navDelay < 10) {
                navDelay++;
            }
            if (isKeyDownHeld() && navDelay >= 10) {
                if (scrollTotal > scrollPageSize + scrollAmount) {
                    scrollAmount++;
                    scrollPosY -= hudRenderer.getLineHeight();
                }
            } else if (isKeyUpHeld() && navDelay >= 10 && scrollAmount > 0) {
                scrollAmount--;
                scrollPosY += hudRenderer.getLineHeight();
            }
        }

        // Step-by-step loading before a run
        if (screenState == 25) {
            // Loading screen 25: when the tick is already 100 the game enters gameplay, drops the
            // menu images and starts track 1; otherwise loadRunStep runs with the current tick and
            // the tick counts up.
            if (transitionTick == 100) {
                screenState = 7;
                backgroundImage = null;
                overlayImage = null;
                clearResultImages();
                playSound(1);
            }
            loadRunStep();
            if (transitionTick < 100) {
                transitionTick++;
            }
        }
    }

    // ==================== Layer Scrolling ====================

    private void scrollBackground() {
        // Moves each background layer by speed times its LAYER_SPEEDS percentage, doubled in
        // player state 11 but not in skate states 18 to 20. Once an offset passes minus the image
        // width it moves right by one width, and paintGameplay draws the image at offset and
        // offset plus width, so the layer repeats without gaps. Example: speed 15 with a layer
        // speed of 40 moves 6 px per frame.
        for (int idx = 0; idx < bgLayerImages.length; idx++) {
            if (player.state != 18 && player.state != 19 && player.state != 20) {
                bgOffsets[idx] -= scrollSpeed * (player.state == 11 ? 2 : 1) * GameConstants.LAYER_SPEEDS[idx] / 100;
            } else {
                bgOffsets[idx] -= scrollSpeed * 1 * GameConstants.LAYER_SPEEDS[idx] / 100;
            }
            if (bgOffsets[idx] < -bgLayerImages[idx].getWidth()) {
                bgOffsets[idx] += bgLayerImages[idx].getWidth();
            }
        }
    }

    /**
     * Moves the three scenery offsets and the ground by the frame's step, doubled in state 11
     * except while skating. Each scenery layout restarts at 960, off the right edge, once it
     * passes minus its span; the ground instead wraps by one frame width.
     */
    public void scrollLayers() {
        if (player.state != 18 && player.state != 19 && player.state != 20) {
            scrollOffset -= scrollSpeed * (player.state == 11 ? 2 : 1);
            backdropOffset -= scrollSpeed * (player.state == 11 ? 2 : 1);
            farBackdropOffset -= scrollSpeed * (player.state == 11 ? 2 : 1);
            groundOffset -= scrollSpeed * (player.state == 11 ? 2 : 1);
        } else {
            scrollOffset -= scrollSpeed * 1;
            backdropOffset -= scrollSpeed * 1;
            farBackdropOffset -= scrollSpeed * 1;
            groundOffset -= scrollSpeed * 1;
        }
        if (scrollOffset < -GameConstants.SCENERY_SPANS[0]) {
            scrollOffset = 960;
        }
        if (backdropOffset < -GameConstants.SCENERY_SPANS[1]) {
            backdropOffset = 960;
        }
        if (farBackdropOffset < -GameConstants.SCENERY_SPANS[2]) {
            farBackdropOffset = 960;
        }
        if (groundOffset < -groundSprite.getWidth(0)) {
            groundOffset += groundSprite.getWidth(0);
        }
    }

    /**
     * Advances the run counters and sets the speed level and the spawn gap for this frame.
     */
    private void updateSpeed() {
        // Skating states 18 to 20 count distance at twice the speed but speedMeter at the plain
        // speed; state 11 doubles both.
        if (player.state != 18 && player.state != 19 && player.state != 20) {
            distance += scrollSpeed * (player.state == 11 ? 2 : 1);
            speedMeter += scrollSpeed * (player.state == 11 ? 2 : 1);
        } else {
            distance += scrollSpeed * 2;
            speedMeter += scrollSpeed * 1;
        }
        // Progress toward a speed-up skips the power-up and crash states listed.
        if (player.state != 11 && player.state != 18 && player.state != 19 && player.state != 20 && player.state != 13
                && player.state != 9) {
            levelProgress += scrollSpeed;
        }
        // Every 6000 px of progress raises the speed one step, up to 22. Example: at speed 15 that
        // takes 400 frames.
        if (levelProgress >= 6000 && scrollSpeed < 21) {
            levelProgress = 0;
            switch (scrollSpeed) {
                case 15:
                    scrollSpeed = 16;
                    break;
                case 16:
                    scrollSpeed = 17;
                    break;
                case 17:
                    scrollSpeed = 18;
                    break;
                case 18:
                    scrollSpeed = 19;
                    break;
                case 19:
                    scrollSpeed = 20;
                    break;
                case 20:
                    scrollSpeed = 21;
                    break;
                case 21:
                    scrollSpeed = 22;
                    break;
                default:
                    break;
            }
        } else if (scrollSpeed < 15 && levelProgress >= 50 && scrollSpeed >= 3) {
            // After a stumble to 11 the speed climbs one step per 50 px of progress back to 15; a
            // caught player at speed 0 never climbs because of the lower limit of 3.
            scrollSpeed++;
            levelProgress = 0;
        }
        // Spawn interval based on distance and speed
        spawnInterval = (byte) (70 - (distance / 5000 * 4 < 15 ? distance / 5000 * 4 : 15)
                - ((scrollSpeed - 15) * 10 < 15 ? (scrollSpeed - 15) * 5 : 15)
                - (speedMeter / 1000 < 15 ? speedMeter / 1000 : 15));
        // The per-speed table sets the spawn gap for speeds 15 to 22 and the bike's 30.
        switch (scrollSpeed) {
            case 15:
                spawnInterval = 40;
                break;
            case 16:
                spawnInterval = 41;
                break;
            case 17:
                spawnInterval = 43;
                break;
            case 18:
                spawnInterval = 42;
                break;
            case 19:
                spawnInterval = 40;
                break;
            case 20:
                spawnInterval = 40;
                break;
            case 21:
                spawnInterval = 33;
                break;
            case 22:
                spawnInterval = 40;
                break;
            case 30:
                spawnInterval = 40;
                break;
            default:
                break;
        }
        // States 6 and 7 and any speed below 15 use the longest gap, 120 frames.
        if (player.state == 6 || player.state == 7) {
            spawnInterval = 120;
        }
        if (scrollSpeed < 15) {
            spawnInterval = 120;
        }
    }

    // ==================== Input Handling ====================

    public void handleInput() {
        // Confirm accepts select or fire. The keys are sampled once here so a case can act on them
        // and then clear them with endFrame.
        boolean confirmPressed = isSelectPressed() || isFirePressed();
        boolean backPressed = isBackPressed();
        boolean upPressed = isKeyUpHeld();
        boolean downPressed = isKeyDownHeld();
        boolean leftPressed = isKeyLeftHeld();
        boolean rightPressed = isKeyRightHeld();
        isFirePressed();
        isAction4Pressed();
        // Each case handles the keys of one screen. Cases that change screen call setupScreen, and
        // most end the frame so the same press is not read again.
        switch (screenState) {
            case 2:
                // soundOn is set before playSound(0), which plays nothing while sound is off.
                if (confirmPressed && !slideActive) {
                    soundOn = true;
                    screenState = 3;
                    loadMenuAssets();
                    setupScreen();
                    playSound(0);
                } else if (backPressed && !slideActive) {
                    soundOn = false;
                    screenState = 3;
                    loadMenuAssets();
                    setupScreen();
                }
                endFrame();
                return;
            // Title screen 3: confirm plays the click and goes to the main menu.
            case 3:
                if (confirmPressed) {
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                    stopSounds();
                }
                endFrame();
                return;
            // Main menu: moves the highlight and the strip, and opens a confirmed choice once the
            // confirm delay has run out.
            case 4:
                scrollThumbPx = 0;
                // Wait for the slide animation to finish before transitioning
                if (confirmPending && confirmDelay == 0 && moveRemaining == 0) {
                    // Saving the menu position lets setupScreen(4) restore it when a sub screen
                    // returns to the menu.
                    returnScrollY = menuScrollY;
                    returnOption = selectedOption;
                    transitionOption = selectedOption;
                    // Options 0 to 7 open screens 6, 15, 28 and 31, toggle sound, or open screens
                    // 12, 11 and 13; the sound toggle clears confirmPending itself because it
                    // stays on the menu.
                    switch (selectedOption) {
                        case 0:
                            loadLevelImage();
                            playSound(2);
                            loadDialogTiles();
                            screenState = 6;
                            setupScreen();
                            break;
                        case 1:
                            helpRequested = true;
                            playSound(2);
                            screenState = 15;
                            setupScreen();
                            break;
                        case 2:
                            playSound(2);
                            screenState = 28;
                            setupScreen();
                            break;
                        case 3:
                            playSound(2);
                            screenState = 31;
                            setupScreen();
                            break;
                        case 4: // Toggle sound and stay on menu
                            soundOn = !soundOn;
                            selectedOption = 4;
                            confirmPending = false;
                            playSound(2);
                            break;
                        case 5:
                            playSound(2);
                            screenState = 12;
                            setupScreen();
                            break;
                        case 6:
                            playSound(2);
                            screenState = 11;
                            setupScreen();
                            break;
                        case 7:
                            playSound(2);
                            screenState = 13;
                            setupScreen();
                            break;
                        default:
                            break;
                    }
                }
                // The strip moves 10 px per frame toward its target. Example: a 50 px move takes 5
                // frames.
                if (moveRemaining != 0) {
                    menuScrollY += 10 * (moveRemaining > 0 ? 1 : -1);
                    moveRemaining -= 10 * (moveRemaining > 0 ? 1 : -1);
                }
                // Decay arrow shift toward 0
                if (arrowShift != 0) {
                    arrowShift -= arrowShift > 0 ? 1 : -1;
                }
                if (upPressed && moveRemaining == 0) {
                    // The highlight moves among three visible rows before the strip scrolls.
                    // highlightedRow is 0 for the top row, 2 for the middle and 1 for the bottom,
                    // matching the tap bands in handleTap. The strip only scrolls, by 50 px, when
                    // the highlight is already on the edge row.
                    highlightedRow = 0;
                    // Wrapping upward from the first option while the highlight is on the top row
                    // resets the strip to its top position.
                    if (selectedOption == 0 && firstSelected) {
                        menuScrollY = -285;
                    }
                    arrowShift = 3;
                    if (selectedOption > 0) {
                        selectedOption--;
                        if (thirdSelected) {
                            highlightedRow = 2;
                            thirdSelected = false;
                        } else if (!firstSelected) {
                            highlightedRow = 0;
                            firstSelected = true;
                        } else {
                            moveRemaining += 50;
                        }
                    } else {
                        // Up from option 0 wraps to the last option.
                        selectedOption = lastOption - firstOption;
                        if (thirdSelected) {
                            highlightedRow = 2;
                            thirdSelected = false;
                        } else if (!firstSelected) {
                            highlightedRow = 0;
                            firstSelected = true;
                        } else {
                            moveRemaining += 50;
                        }
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                } else if (downPressed && moveRemaining == 0) {
                    highlightedRow = 1;
                    // Wrapping downward from the last option while the highlight is on the bottom
                    // row sets the strip to -135.
                    if (selectedOption == lastOption - firstOption && !firstSelected && thirdSelected) {
                        menuScrollY = -135;
                    }
                    arrowShift = -2;
                    // The first step down from the top row moves the highlight to the middle row,
                    // the next to the bottom row, and only then does the strip scroll up 50 px.
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                        if (firstSelected) {
                            highlightedRow = 2;
                            firstSelected = false;
                        } else if (!thirdSelected) {
                            highlightedRow = 1;
                            thirdSelected = true;
                        } else {
                            moveRemaining -= 50;
                        }
                    } else {
                        selectedOption = 0;
                        if (firstSelected) {
                            highlightedRow = 2;
                            firstSelected = false;
                        } else if (!thirdSelected) {
                            highlightedRow = 1;
                            thirdSelected = true;
                        } else {
                            moveRemaining -= 50;
                        }
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                } else if (confirmPressed) {
                    // Confirm only marks the choice; the switch above runs on a later frame once
                    // paintMainMenu has counted confirmDelay to 0 and the strip has stopped.
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    confirmPending = true;
                }
                endFrame();
                return;
            // Level grid on screen 5: the arrows move selectedLevel, and select runs one loader
            // step and enters gameplay.
            case 5:
                if (isKeyRightHeld() && selectedLevel < 9) {
                    selectedLevel++;
                }
                if (isKeyLeftHeld() && selectedLevel > 0) {
                    selectedLevel--;
                }
                if (isKeyUpHeld() && selectedLevel > 1) {
                    selectedLevel -= 2;
                }
                if (isKeyDownHeld() && selectedLevel < 8) {
                    selectedLevel += 2;
                }
                if (isSelectPressed()) {
                    System.gc();
                    loadRunStep();
                    screenState = 7;
                }
                if (isBackPressed()) {
                }
                if (isAnyKeyPressed()) {
                    endFrame();
                    return;
                }
                break;
            // Level intro: back returns to the menu, confirm loads the loading screen's sprite and
            // starts the stepped loader on screen 25.
            case 6:
                if (backPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    freeLevelImage();
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                    endFrame();
                    return;
                }
                if (confirmPressed) {
                    freeLevelImage();
                    loadResultImages();
                    playSound(2);
                    screenState = 25;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            case 7:
                // While the continue dialog is up only confirm counts; paintContinueDialog handles
                // the timeout.
                if (continuePending) {
                    // Spends one of continuesLeft, clears the power-ups and resets the chaser. The
                    // player restarts at x 60 in state 0 and blinks for 40 frames.
                    if (confirmPressed) {
                        blinkActive = true;
                        blinkTimer = 0;
                        // Reset all power-ups on continue
                        stopTimerPowerup();
                        stopMagnetPowerup();
                        airborne = false;
                        PlayerState.playerX = 60;
                        continuesLeft--;
                        countdown = 100;
                        continuePending = false;
                        // dropSpeed resets the speed counters and the chaser timing; the speed
                        // itself is then replaced by lastBaseSpeed.
                        dropSpeed();
                        chaserLocked = false;
                        retreatTimer = -1;
                        chaserRetreating = false;
                        // A chaser ahead of its resting place is put back at 5.
                        if (chaserX > 0) {
                            chaserX = 5;
                        }
                        bonusActive = false;
                        chaserSprite.setAnimation(0);
                        endFrame();
                        player.state = 0;
                        screenState = 7;
                        scrollSpeed = lastBaseSpeed;  // Restore base speed
                        lastBaseSpeed = 15;  // Reset for next time
                        return;
                    }
                    break;
                }
                // Back skips the tutorial prompt if it is showing, otherwise opens the pause
                // screen.
                if (backPressed) {
                    if (tutorialStep < tutorialLimit) {
                        // Skip tutorial overlays
                        tutorialStep = tutorialLimit;
                        isFirstRun = false;
                        tutorialCompleted = true;
                    } else if (tutorialStep >= tutorialLimit) {
                        // Open pause menu from gameplay
                        loadPauseAssets();
                        screenState = 14;
                        stopSounds();
                        playSound(2);
                        setupScreen();
                    }
                    endFrame();
                    return;
                }
                // Confirm answers the tutorial prompt or closes a hint; the world stays frozen
                // while either is shown.
                if (confirmPressed) {
                    tutorialStep++;
                    if (hintVisible) {
                        hintVisible = false;
                    }
                    endFrame();
                    return;
                }
                // Movement keys reach the player only when no overlay covers the run.
                if (tutorialStep >= tutorialLimit && !hintVisible) {
                    processPlayerActions();
                }
                break;
            // Screen 9 list: up and down wrap over the options, and confirm opens screen 31 or the
            // leaderboard loader 29, found by adding firstOption 67 to the index.
            case 9:
                if (upPressed) {
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = lastOption - firstOption;
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                } else if (downPressed) {
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                }
                if (confirmPressed && !slideActive) {
                    loadMenuAssets();
                    switch (selectedOption + 67) {
                        case 67:
                            screenState = 31;
                            leftLabelId = 0;
                            rightLabelId = 12;
                            setupScreen();
                            break;
                        case 68:
                            screenState = 29;
                            loadingFrame = 0;
                            leftLabelId = 0;
                            rightLabelId = 12;
                            setupScreen();
                            break;
                        default:
                            break;
                    }
                }
                if (backPressed && !slideActive) {
                    scrollAmount = 0;
                    scrollPosY = 0;
                    scrollThumbPx = 0;
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                }
                endFrame();
                return;
            case 11:
                logDebug("scrollY    ===> " + scrollAmount);
                if (backPressed && !slideActive) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                    endFrame();
                }
                // Fire opens the privacy policy once scrolled to the end
                if (!upPressed && !downPressed && isFirePressed() && scrollAmount > 45) {
                    platformRequest("http://www.game-studio.example/privacy-mobile");
                    endFrame();
                    return;
                }
                break;
            case 12:
                if (backPressed && !slideActive) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            case 13:
                if (confirmPressed && !slideActive) {
                    playSound(2);
                    requestTransition(3);
                } else if (backPressed && !slideActive) {
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                }
                endFrame();
                return;
            // Pause screen 14: option 31 resumes the run and 32 toggles sound; back leaves for the
            // main menu, whose setup releases the run.
            case 14:
                if (upPressed) {
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = lastOption - firstOption;
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                } else if (downPressed) {
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                }
                if (confirmPressed) {
                    switch (selectedOption + 31) {
                        case 31: // CONTINUE
                            backgroundImage = null;
                            overlayImage = null;
                            freeLevelImage();
                            screenState = 7;
                            playSound(1);
                            leftLabelId = 0;
                            rightLabelId = 7;
                            break;
                        case 32: // SOUND
                            soundOn = !soundOn;
                            playSound(2);
                            break;
                        default:
                            break;
                    }
                }
                if (backPressed) {
                    scrollAmount = 0;
                    scrollPosY = 0;
                    scrollThumbPx = 0;
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                }
                endFrame();
                return;
            case 15:
                if (confirmPressed && !slideActive) {
                    endFrame();
                }
                if (backPressed && !slideActive) {
                    scrollAmount = 0;
                    scrollPosY = 0;
                    scrollThumbPx = 0;
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            case 20:
                if (backPressed) {
                    loadMenuAssets();
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    playSound(2);
                    screenState = 15;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            case 21:
                if (backPressed) {
                    loadMenuAssets();
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    clearHelpSprite();
                    clearHelpIcon();
                    playSound(2);
                    screenState = 15;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            case 22:
                if (backPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    freeLevelImage();
                    screenState = 4;
                    setupScreen();
                    endFrame();
                    return;
                }
                if (confirmPressed) {
                    freeLevelImage();
                    screenState = 25;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            // Store screen 23: left and right wrap over four items, 0 to 3.
            case 23:
                scrollThumbPx = 0;
                if (leftPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = 3;
                    }
                    endFrame();
                } else if (rightPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    if (selectedOption < 3) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                    endFrame();
                }
                if (backPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    playSound(2);
                    screenState = 28;
                    setupScreen();
                    endFrame();
                    return;
                }
                if (confirmPressed) {
                    // Purchase the selected power-up
                    switch (selectedOption) {
                        case 0:
                            // Prices are 2000, 1000, 1000 and 800; a purchase needs the full
                            // amount and is saved at once. Example: with 1500 coins only items 1,
                            // 2 or 3 can be bought, leaving 500 or 700.
                            if (coinBalance >= 2000) {
                                stockPowerMask++;
                                coinBalance -= 2000;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 1:
                            if (coinBalance >= 1000) {
                                stockRollerSkates++;
                                coinBalance -= 1000;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 2:
                            if (coinBalance >= 1000) {
                                stockAirGlider++;
                                coinBalance -= 1000;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 3:
                            if (coinBalance >= 800) {
                                stockPowerBike++;
                                coinBalance -= 800;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        default:
                            break;
                    }
                    endFrame();
                    return;
                }
                break;
            // Game-over screen 24: confirm starts a new run through the loader, back returns to
            // the main menu.
            case 24:
                if (confirmPressed) {
                    loadResultImages();
                    screenState = 25;
                    playSound(2);
                    setupScreen();
                    endFrame();
                }
                if (backPressed) {
                    playSound(2);
                    screenState = 4;
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            // Confirm submits the score and then, like back, returns to the main menu.
            case 26:
                if (confirmPressed) {
                    playSound(2);
                    submitScore();
                }
                if (confirmPressed || backPressed) {
                    playSound(2);
                    screenState = 4;
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    setupScreen();
                }
                endFrame();
                return;
            // Upgrade screen 27 has six rows. Going down, the highlight moves over the first three
            // rows (stockListY 0, 60, 120) and the list then scrolls (upgradeListY -60, -120,
            // -180); wrapping jumps straight to either end.
            case 27:
                scrollThumbPx = 0;
                if (upPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    if (selectedOption > 0) {
                        selectedOption--;
                        if (selectedOption < 3 && stockListY == 0) {
                            upgradeListY += 60;
                        } else {
                            stockListY -= 60;
                        }
                    } else {
                        selectedOption = 5;
                        stockListY = 120;
                        upgradeListY = -180;
                    }
                    endFrame();
                } else if (downPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    if (selectedOption < 5) {
                        selectedOption++;
                        if (selectedOption >= 3 && stockListY == 120) {
                            upgradeListY -= 60;
                        } else {
                            stockListY += 60;
                        }
                    } else {
                        selectedOption = 0;
                        stockListY = 0;
                        upgradeListY = 0;
                    }
                    endFrame();
                }
                if (backPressed) {
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    screenState = 28;
                    setupScreen();
                    endFrame();
                    return;
                }
                if (confirmPressed) {
                    // Buy the next level of the selected upgrade
                    switch (selectedOption) {
                        case 0:
                            // A level below 5 indexes the cost table for its next step; the cost
                            // is paid, the level rises and progress is saved. Example: at level 2
                            // the price is MASK_UPGRADE_COSTS[2], and at level 5 nothing happens.
                            if (maskLevel < 5 && coinBalance >= GameConstants.MASK_UPGRADE_COSTS[maskLevel]) {
                                coinBalance -= GameConstants.MASK_UPGRADE_COSTS[maskLevel];
                                maskLevel++;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 1:
                            if (skatesLevel < 5 && coinBalance >= GameConstants.SKATES_UPGRADE_COSTS[skatesLevel]) {
                                coinBalance -= GameConstants.SKATES_UPGRADE_COSTS[skatesLevel];
                                skatesLevel++;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 2:
                            if (gliderLevel < 5 && coinBalance >= GameConstants.GLIDER_UPGRADE_COSTS[gliderLevel]) {
                                coinBalance -= GameConstants.GLIDER_UPGRADE_COSTS[gliderLevel];
                                gliderLevel++;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 3:
                            if (magnetLevel < 5 && coinBalance >= GameConstants.MAGNET_UPGRADE_COSTS[magnetLevel]) {
                                coinBalance -= GameConstants.MAGNET_UPGRADE_COSTS[magnetLevel];
                                magnetLevel++;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 4:
                            if (bikeLevel < 5 && coinBalance >= GameConstants.BIKE_UPGRADE_COSTS[bikeLevel]) {
                                coinBalance -= GameConstants.BIKE_UPGRADE_COSTS[bikeLevel];
                                bikeLevel++;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        case 5:
                            if (timerLevel < 5 && coinBalance >= GameConstants.TIMER_UPGRADE_COSTS[timerLevel]) {
                                coinBalance -= GameConstants.TIMER_UPGRADE_COSTS[timerLevel];
                                timerLevel++;
                                playSound(2);
                                saveLoadProgress(1);
                            }
                            break;
                        default:
                            break;
                    }
                    endFrame();
                    return;
                }
                break;
            // Store menu 28: option 40 opens the shop items on screen 23 and option 41 the
            // upgrades on screen 27.
            case 28:
                if (upPressed) {
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = lastOption - firstOption;
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                } else if (downPressed) {
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                    for (int idx = 0; idx <= lastOption - firstOption; idx++) {
                    }
                }
                if (confirmPressed && !slideActive) {
                    loadMenuAssets();
                    switch (selectedOption + 40) {
                        case 40:
                            playSound(2);
                            screenState = 23;
                            rightLabelId = 12;
                            setupScreen();
                            break;
                        case 41:
                            playSound(2);
                            screenState = 27;
                            leftLabelId = 0;
                            rightLabelId = 12;
                            setupScreen();
                            break;
                        default:
                            break;
                    }
                }
                if (backPressed && !slideActive) {
                    scrollAmount = 0;
                    scrollPosY = 0;
                    scrollThumbPx = 0;
                    playSound(2);
                    screenState = 4;
                    setupScreen();
                }
                endFrame();
                return;
            // Leaderboard loading 29: back counts toward requestCount and returns to the main
            // menu.
            case 29:
                if (backPressed) {
                    requestCount++;
                    screenState = 4;
                    setupScreen();
                }
                endFrame();
                return;
            case 30:
                if (backPressed) {
                    screenState = 9;
                    setupScreen();
                }
                endFrame();
                return;
            case 31:
                if (backPressed) {
                    loadMenuAssets();
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    screenState = 4;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            case 32:
                if (backPressed) {
                    loadMenuAssets();
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    screenState = 9;
                    setupScreen();
                    endFrame();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public void processPlayerActions() {
        // Any state outside the known list falls back to running, state 0.
        if (player.state != 0 && player.state != 17 && player.state != 1 && player.state != 23 && player.state != 22
                && player.state != 3 && player.state != 6 && player.state != 4 && player.state != 7 && player.state != 5
                && player.state != 15 && player.state != 8 && player.state != 13 && player.state != 12
                && player.state != 14 && player.state != 11 && player.state != 18 && player.state != 19
                && player.state != 20 && player.state != 9 && player.state != 10 && player.state != 16
                && player.state != 2 && player.state != 21) {
            player.state = 0;
        }
        // From running (0 or 17), up or jump starts state 1, or 23 when a type 10 obstacle lies
        // between x 20 and 600; down or slide starts state 2.
        if (player.state == 0 || player.state == 17) {
            if (isKeyUpHeld() || isJumpKeyPressed()) {
                player.state = 1;
                for (int i = 0; i < obstacles.size(); i++) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
                    if (obstacle.type == 10 && obstacle.x <= 600 && obstacle.x >= 20) {
                        player.state = 23;
                        break;
                    }
                }
                endFrame();
            } else if (isKeyDownHeld() || isSlideKeyPressed()) {
                player.state = 2;
                endFrame();
            }
        }
        // A second jump press during 1 or 23 turns it into 22.
        if (player.state == 1 && (isKeyUpHeld() || isJumpKeyPressed())) {
            player.state = 22;
            endFrame();
        }
        if (player.state == 23 && (isKeyUpHeld() || isJumpKeyPressed())) {
            player.state = 22;
            endFrame();
        }
        // Jump on the bike (9) switches to 10.
        if (player.state == 9 && (isKeyUpHeld() || isJumpKeyPressed())) {
            player.state = 10;
            endFrame();
        }
        // Glider state 13: up raises glideHeight by 3 up to 180, down lowers it by 3 down to 120.
        // Example: from 150, ten frames of down reach 120.
        if (player.state == 13) {
            if (!isKeyUpHeld() && !isJumpKeyPressed()) {
                if ((isKeyDownHeld() || isSlideKeyPressed()) && PlayerState.glideHeight > 120) {
                    PlayerState.glideHeight -= 3;
                }
            } else if (PlayerState.glideHeight < 180) {
                PlayerState.glideHeight += 3;
            }
        }
        // Power-ups start only from the running states, after the tutorial, with stock left and no
        // cooldown. Each one saves the speed in savedSpeed, sets powerTicks to -1 and turns the
        // cooldown on, and all but the glider set boostTicks to 200 so the chaser falls back.
        if (player.state == 0 || player.state == 17) {
            // The cooldown key switches the lock on directly, which also blocks a power-up pressed
            // in the same frame.
            if (isCooldownKeyPressed()) {
                cooldownActive = true;
            }
            // Skates (state 18) add 3 to the speed, capped at 22.
            if (isSkatesKeyPressed() && tutorialCompleted) {
                if (stockRollerSkates > 0 && !cooldownActive) {
                    player.state = 18;
                    powerTicks = -1;
                    savedSpeed = scrollSpeed;
                    boostTicks = 200;
                    switch (scrollSpeed) {
                        case 15:
                            scrollSpeed = 18;
                            break;
                        case 16:
                            scrollSpeed = 19;
                            break;
                        case 17:
                            scrollSpeed = 20;
                            break;
                        case 18:
                            scrollSpeed = 21;
                            break;
                        case 19:
                            scrollSpeed = 22;
                            break;
                        case 20:
                            scrollSpeed = 22;
                            break;
                        case 21:
                            scrollSpeed = 22;
                            break;
                        case 22:
                            scrollSpeed = 22;
                            break;
                        default:
                            break;
                    }
                    stockRollerSkates--;
                    cooldownActive = true;
                    endFrame();
                }
            } else if (isMaskKeyPressed() && !cooldownActive && tutorialCompleted) {
                // Mask (state 11) jumps straight to speed 22.
                if (stockPowerMask > 0) {
                    player.state = 11;
                    powerTicks = -1;
                    savedSpeed = scrollSpeed;
                    scrollSpeed = 22;
                    stockPowerMask--;
                    cooldownActive = true;
                    boostTicks = 200;
                    endFrame();
                }
            } else if (isGliderKeyPressed() && !cooldownActive && tutorialCompleted) {
                // Glider (state 12) adds 2 to the speed, capped at 22.
                if (stockAirGlider > 0) {
                    powerTicks = -1;
                    player.state = 12;
                    stockAirGlider--;
                    cooldownActive = true;
                    savedSpeed = scrollSpeed;
                    switch (scrollSpeed) {
                        case 15:
                            scrollSpeed = 17;
                            break;
                        case 16:
                            scrollSpeed = 18;
                            break;
                        case 17:
                            scrollSpeed = 19;
                            break;
                        case 18:
                            scrollSpeed = 20;
                            break;
                        case 19:
                            scrollSpeed = 21;
                            break;
                        case 20:
                            scrollSpeed = 22;
                            break;
                        case 21:
                            scrollSpeed = 22;
                            break;
                        case 22:
                            scrollSpeed = 22;
                            break;
                        default:
                            break;
                    }
                    endFrame();
                }
            } else if (isBikeKeyPressed() && !cooldownActive && tutorialCompleted && stockPowerBike > 0) {
                // Bike (state 9) runs at speed 30 and counts a bike use.
                powerTicks = -1;
                player.state = 9;
                PlayerState.sprite.setAnimation(8);
                PlayerState.sprite.setFrame(5);
                savedSpeed = scrollSpeed;
                bikeUses++;
                scrollSpeed = 30;
                // Clear obstacles the bike cannot pass
                for (int i = 0; i < obstacles.size(); i++) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
                    // Ground obstacles of the listed types beyond x 645, not yet in view, are
                    // dropped; types 9, 10 and 13 are dropped only while the sky sprite is parked
                    // beyond 640. The index steps back after each removal so no element is
                    // skipped.
                    if (obstacle.type != 13 && obstacle.type != 10 && obstacle.type != 9) {
                        if ((obstacle.type == 0 || obstacle.type == 1 || obstacle.type == 2 || obstacle.type == 3
                                || obstacle.type == 4 || obstacle.type == 12 || obstacle.type == 18
                                || obstacle.type == 19) && obstacle.x > 645) {
                            obstacles.removeElementAt(i);
                            i--;
                        }
                    } else if (skySprite.getX() > 640) {
                        obstacles.removeElementAt(i);
                        i--;
                    }
                }
                boostTicks = 200;
                stockPowerBike--;
                cooldownActive = true;
                endFrame();
            }
        }
        // Skating: jump switches to 19 and slide to 20.
        if (player.state == 18) {
            if (!isKeyUpHeld() && !isJumpKeyPressed()) {
                if (isKeyDownHeld() || isSlideKeyPressed()) {
                    player.state = 20;
                    endFrame();
                }
            } else {
                player.state = 19;
                endFrame();
            }
        }
        if (player.state == 5) {
            // After a type 3 hit, a tap before frame 4 of the player animation records success
            // (tapResult 1) and starts the message. Any other key pressed first records failure
            // (tapResult 2). Only the first press counts.
            if (PlayerState.sprite.getFrame() < 4 && tapResult == 0) {
                if (isTapKeyPressed()) {
                    tapResult = 1;
                    tapTimer = -1;
                    messageTimer = 20;
                    tapPending = true;
                } else if (isAnyKeyPressed()) {
                    tapResult = 2;
                }
            }
            // The count started by the type 3 hit advances each frame; a successful tap sets it to
            // -1, which stops it.
            if (tapTimer >= 0) {
                tapTimer++;
            }
            // With no tap after 8 frames, once the player animation reaches frame 4 the hit
            // resolves: a chaser at -5 or less means a stumble (state 4) with a speed drop,
            // otherwise state 7.
            if (tapTimer > 8 && PlayerState.sprite.getFrame() >= 4) {
                messageTimer = 20;
                tapTimer = -1;
                if (chaserX <= -5) {
                    player.state = 4;
                    PlayerState.sprite.setAnimation(10);
                    PlayerState.sprite.setFrame(5);
                    dropSpeed();
                } else {
                    player.state = 7;
                    PlayerState.sprite.setAnimation(22);
                    PlayerState.sprite.setFrame(5);
                }
            }
            endFrame();
        }
        // Standing in state 0 counts idle frames until idleTimer reaches 500.
        if (player.state == 0 && player.state != 17) {
            if (idleTimer >= 500) {
                player.state = 17;
                idleTimer = 0;
                return;
            }
            idleTimer++;
        }
    }

    /**
     * Loads the loading screen's animated sprite once and restarts the loader's tick at 0.
     */
    private void loadResultImages() {
        transitionTick = 0;
        if (resultTiles == null) {
            resultTiles = ResourceLoader.loadTileSet(25600);
            resultTiles.setData(ResourceLoader.loadBytes(25601));
            resultSprite = new Sprite(resultTiles);
            resultSprite.setAnimation(0);
        }
    }

    private void clearResultImages() {
        resultTiles = null;
        resultSprite = null;
        resultSprite2 = null;
    }

    /**
     * Points activeTiles at menuTiles and loads the two menu background images if missing.
     */
    private void loadPauseAssets() {
        activeTiles = menuTiles;
        if (backgroundImage == null) {
            backgroundImage = ResourceLoader.getImage(27648);
        }
        if (overlayImage == null) {
            overlayImage = ResourceLoader.getImage(2050);
        }
    }

    /**
     * Reloads the dialog frame tiles on every call.
     */
    private void loadDialogTiles() {
        dialogTiles = ResourceLoader.loadTileSet(16384);
        dialogTiles.setData(ResourceLoader.loadBytes(16385));
    }

    private void clearResultSprites() {
        resultTiles = null;
        resultSprite = null;
        resultSprite2 = null;
    }

    // Loads one part of the run per transition tick
    private void loadRunStep() {
        // These resets run on every call, that is every frame of loading screen 25, so they hold
        // until gameplay begins; only the step cases below load resources.
        blinkActive = false;
        blinkTimer = 0;
        airborne = false;
        storeTiles = null;
        menuTiles = null;
        activeTiles = null;
        rightLabelId = 7;
        idleTimer = 400;
        for (int i = 0; i < hintFlags.length; i++) {
            hintFlags[i] = 0;
        }
        hintIndex = 0;
        hintVisible = false;
        canHintUnlock = false;
        // A run after the tutorial is finished skips it; otherwise the prompt restarts at step 0.
        if (tutorialCompleted) {
            isFirstRun = false;
        } else {
            tutorialStep = 0;
            isFirstRun = true;
        }
        thugsDefeated = 0;
        shieldUses = 0;
        timerUses = 0;
        magnetUses = 0;
        bikeUses = 0;
        patternIndex = -1;
        continuePending = false;
        // Steps depend on earlier ones: 10 frees the previous run, 20 creates the player that step
        // 95 fills with upgrade durations, and 60 loads tilesMain and objectTiles that step 70 and
        // the spawners use.
        switch (transitionTick) {
            case 10:
                lastBaseSpeed = 15;
                releaseGameAssets();
                freeMenuTiles();
                return;
            case 20:
                skyImage = ResourceLoader.getImage(21511);
                if (coinIcon == null) {
                    coinIcon = ResourceLoader.getImage(11276);
                }
                // A normal run starts with the cooldown off; step 95 turns it on for a first run.
                cooldownTicks = 0;
                cooldownActive = false;
                tapResult = 0;
                triggerType = -1;
                player = new PlayerState();
                scrollSpeed = 15;
                bonusActive = false;
                lastSpawnType = -1;
                return;
            case 30:
                pickups = new Vector(0, 0);
                retreatTimer = -1;
                chaserRetreating = false;
                return;
            case 40:
                // Scenery starts 1600 px to the right. The chaser, drawn at x = chaserX, starts at
                // 5.
                scrollOffset = 1600;
                farBackdropOffset = 0;
                backdropOffset = 0;
                chaserX = 5;
                chaserLocked = false;
                powerTicks = 0;
                bonusDistance = 0;
                levelProgress = 0;
                speedMeter = 0;
                distance = 0;
                runCoins = 0;
                return;
            case 50:
                tapPromptTiles = ResourceLoader.loadTileSet(12290);
                tapPromptTiles.setData(ResourceLoader.loadBytes(12293));
                tapPromptSprite = new Sprite(tapPromptTiles);
                tapPromptSprite.setAnimation(0);
                return;
            // Obstacle list, spawn timing and the object, marker, track and HUD tile sets.
            case 60:
                obstacles = null;
                obstacles = new Vector(0, 0);
                spawnTimer = 0;
                spawnInterval = 120;
                lastMessage = "";
                objectTiles = ResourceLoader.loadTileSet(11266);
                objectTiles.setData(ResourceLoader.loadBytes(11270));
                markerTilesB = ResourceLoader.loadTileSet(24577);
                markerTilesB.setData(ResourceLoader.loadBytes(24580));
                markerTilesC = ResourceLoader.loadTileSet(24578);
                markerTilesC.setData(ResourceLoader.loadBytes(24581));
                trackTiles = ResourceLoader.loadTileSet(24576);
                trackTiles.setData(ResourceLoader.loadBytes(24579));
                trackA = new Sprite();
                trackA.setTileSet(trackTiles);
                trackA.setAnimation(0);
                // The track sprites rest on their final frame, parked off screen until a collision
                // restarts their animation.
                trackA.setFrame(trackA.getFrameCount() - 1);
                trackA.setX(1280);
                trackA.setY(1280);
                trackB = new Sprite();
                trackB.setTileSet(trackTiles);
                trackB.setAnimation(0);
                trackB.setFrame(trackB.getFrameCount() - 1);
                trackB.setX(1280);
                trackB.setY(1280);
                tilesMain = ResourceLoader.loadTileSet(20480);
                tilesMain.setData(ResourceLoader.loadBytes(20481));
                tilesPanel = ResourceLoader.loadTileSet(21505);
                tilesPanel.setData(ResourceLoader.loadBytes(21507));
                tilesHud = ResourceLoader.loadTileSet(11264);
                tilesHud.setData(ResourceLoader.loadBytes(11268));
                markerTilesA = ResourceLoader.loadTileSet(11267);
                markerTilesA.setData(ResourceLoader.loadBytes(11271));
                spriteMenu = new Sprite(tilesHud);
                spriteMenu.setAnimation(0);
                spriteSelect = new Sprite(tilesPanel);
                spriteSelect.setAnimation(0);
                spriteBadge = new Sprite(markerTilesA);
                spriteBadge.setAnimation(0);
                spriteRing = new Sprite(tilesMain);
                spriteRing.setAnimation(0);
                spriteTitle = new Sprite(objectTiles);
                spriteTitle.setAnimation(16);
                spriteIdle = new Sprite(tilesMain);
                spriteIdle.setAnimation(2);
                tilesPanel = ResourceLoader.loadTileSet(21505);
                tilesPanel.setData(ResourceLoader.loadBytes(21507));
                spriteSelect = new Sprite(tilesPanel);
                spriteSelect.setAnimation(0);
                spriteHover = new Sprite(tilesMain);
                spriteHover.setAnimation(1);
                markerSprite = new Sprite(tilesMain);
                markerSprite.setAnimation(5);
                // A single background layer; bgOffsets gets one entry per layer.
                bgLayerImages = new Image[1];
                bgOffsets = new int[bgLayerImages.length];
                for (int i = 0; i < bgLayerImages.length; i++) {
                    bgLayerImages[i] = ResourceLoader.getImage(12297 + i);
                    bgOffsets[i] = 0;
                }
                groundTiles = ResourceLoader.loadTileSet(21504);
                groundTiles.setData(ResourceLoader.loadBytes(21506));
                groundSprite = new Sprite(groundTiles);
                groundSprite.setAnimation(0);
                groundOffset = 0;
                return;
            case 70:
                spriteDetail = new Sprite(tilesMain);
                spriteDetail.setAnimation(0);
                markerTiles = ResourceLoader.loadTileSet(11265);
                markerTiles.setData(ResourceLoader.loadBytes(11269));
                chaserSprite = new Sprite(markerTiles);
                chaserSprite.setAnimation(0);
                chaserIcons = new Sprite(markerTiles);
                chaserIcons.setAnimation(5);
                return;
            case 80:
                // Tile and data ids for each set are paired by adding the set count: terrain set i
                // uses 14336 + i and 14362 + i.
                terrainTiles = new TileSet[26];
                for (int i = 0; i < terrainTiles.length; i++) {
                    terrainTiles[i] = ResourceLoader.loadTileSet(14336 + i);
                    terrainTiles[i].setData(ResourceLoader.loadBytes(14362 + i));
                }
                backdropTiles = new TileSet[13];
                for (int i = 0; i < backdropTiles.length; i++) {
                    backdropTiles[i] = ResourceLoader.loadTileSet(15360 + i);
                    backdropTiles[i].setData(ResourceLoader.loadBytes(15373 + i));
                }
                return;
            case 90:
                return;
            case 95:
                loadDialogTiles();
                panelTiles = ResourceLoader.loadTileSet(12289);
                panelTiles.setData(ResourceLoader.loadBytes(12292));
                hudTiles = ResourceLoader.loadTileSet(12288);
                hudTiles.setData(ResourceLoader.loadBytes(12291));
                speedPanel = new Sprite(hudTiles);
                speedPanel.setAnimation(0);
                speedPanel.setX(640);
                speedPanel.setY(72);
                gliderPanel = new Sprite(hudTiles);
                gliderPanel.setAnimation(2);
                gliderPanel.setX(640);
                gliderPanel.setY(72);
                timerPanel = new Sprite(hudTiles);
                timerPanel.setAnimation(5);
                timerPanel.setX(640);
                timerPanel.setY(72);
                countPanel = new Sprite(hudTiles);
                countPanel.setAnimation(2);
                countPanel.setX(733);
                countPanel.setY(104);
                // Power-up durations come from the saved upgrade levels.
                player.gliderTime = GameConstants.GLIDER_DURATIONS[gliderLevel];
                player.skatesTime = GameConstants.SKATES_DURATIONS[skatesLevel];
                player.maskTime = GameConstants.MASK_DURATIONS[maskLevel];
                player.bikeTime = GameConstants.BIKE_DURATIONS[bikeLevel];
                boostTicks = 0;
                initSkySprite();
                initScrollPanel();
                // A first run starts with the cooldown on, so power-ups stay locked during the
                // tutorial.
                if (isFirstRun) {
                    cooldownTicks = 0;
                    cooldownActive = true;
                }
                // Power-up timers from a previous run are cleared.
                stopTimerPowerup();
                stopMagnetPowerup();
                break;
            default:
                break;
        }
    }

    private void startNewRun() {
        // Builds a whole run in one call, doing the work of loadRunStep's steps; onTransition uses
        // it when the game resumes directly on screen 7. Unlike the stepped loader it leaves the
        // tutorial step, the cooldown and the per-run counters as they were.
        rightLabelId = 7;
        releaseGameAssets();
        freeMenuTiles();
        skyImage = ResourceLoader.getImage(21511);
        tapResult = 0;
        triggerType = -1;
        player = new PlayerState();
        scrollSpeed = 15;
        bonusActive = false;
        lastSpawnType = -1;
        pickups = new Vector(0, 0);
        retreatTimer = -1;
        chaserRetreating = false;
        scrollOffset = 1600;
        farBackdropOffset = 0;
        backdropOffset = 0;
        chaserX = 5;
        chaserLocked = false;
        powerTicks = 0;
        bonusDistance = 0;
        levelProgress = 0;
        speedMeter = 0;
        distance = 0;
        runCoins = 0;
        tapPromptTiles = ResourceLoader.loadTileSet(12290);
        tapPromptTiles.setData(ResourceLoader.loadBytes(12293));
        tapPromptSprite = new Sprite(tapPromptTiles);
        tapPromptSprite.setAnimation(0);
        obstacles = null;
        obstacles = new Vector(0, 0);
        spawnTimer = 0;
        spawnInterval = 120;
        lastMessage = "";
        objectTiles = ResourceLoader.loadTileSet(11266);
        objectTiles.setData(ResourceLoader.loadBytes(11270));
        markerTilesB = ResourceLoader.loadTileSet(24577);
        markerTilesB.setData(ResourceLoader.loadBytes(24580));
        markerTilesC = ResourceLoader.loadTileSet(24578);
        markerTilesC.setData(ResourceLoader.loadBytes(24581));
        trackTiles = ResourceLoader.loadTileSet(24576);
        trackTiles.setData(ResourceLoader.loadBytes(24579));
        trackA = new Sprite();
        trackA.setTileSet(trackTiles);
        trackA.setAnimation(0);
        trackA.setFrame(trackA.getFrameCount() - 1);
        trackA.setX(1280);
        trackA.setY(1280);
        trackB = new Sprite();
        trackB.setTileSet(trackTiles);
        trackB.setAnimation(0);
        trackB.setFrame(trackB.getFrameCount() - 1);
        trackB.setX(1920);
        trackB.setY(1920);
        tilesMain = ResourceLoader.loadTileSet(20480);
        tilesMain.setData(ResourceLoader.loadBytes(20481));
        markerTilesA = ResourceLoader.loadTileSet(11267);
        markerTilesA.setData(ResourceLoader.loadBytes(11271));
        tilesHud = ResourceLoader.loadTileSet(11264);
        tilesHud.setData(ResourceLoader.loadBytes(11268));
        tilesPanel = ResourceLoader.loadTileSet(21505);
        tilesPanel.setData(ResourceLoader.loadBytes(21507));
        spriteSelect = new Sprite(tilesPanel);
        spriteSelect.setAnimation(0);
        spriteBadge = new Sprite(markerTilesA);
        spriteBadge.setAnimation(0);
        spriteMenu = new Sprite(tilesMain);
        spriteMenu.setAnimation(0);
        spriteRing = new Sprite(tilesMain);
        spriteRing.setAnimation(0);
        spriteTitle = new Sprite(objectTiles);
        spriteTitle.setAnimation(16);
        spriteIdle = new Sprite(tilesMain);
        spriteIdle.setAnimation(2);
        spriteSelect = new Sprite(tilesMain);
        spriteSelect.setAnimation(0);
        spriteHover = new Sprite(tilesMain);
        spriteHover.setAnimation(1);
        spriteDetail = new Sprite(tilesMain);
        spriteDetail.setAnimation(0);
        markerSprite = new Sprite(tilesMain);
        markerSprite.setAnimation(5);
        if (coinIcon == null) {
            coinIcon = ResourceLoader.getImage(11276);
        }
        bgLayerImages = new Image[1];
        bgOffsets = new int[bgLayerImages.length];
        for (int i = 0; i < bgLayerImages.length; i++) {
            bgLayerImages[i] = ResourceLoader.getImage(12297 + i);
            bgOffsets[i] = 0;
        }
        groundTiles = ResourceLoader.loadTileSet(21504);
        groundTiles.setData(ResourceLoader.loadBytes(21506));
        groundSprite = new Sprite(groundTiles);
        groundSprite.setAnimation(0);
        groundOffset = 0;
        markerTiles = ResourceLoader.loadTileSet(11265);
        markerTiles.setData(ResourceLoader.loadBytes(11269));
        chaserSprite = new Sprite(markerTiles);
        chaserSprite.setAnimation(0);
        chaserIcons = new Sprite(markerTiles);
        chaserIcons.setAnimation(5);
        terrainTiles = new TileSet[26];
        for (int i = 0; i < terrainTiles.length; i++) {
            terrainTiles[i] = ResourceLoader.loadTileSet(14336 + i);
            terrainTiles[i].setData(ResourceLoader.loadBytes(14362 + i));
        }
        backdropTiles = new TileSet[13];
        for (int i = 0; i < backdropTiles.length; i++) {
            backdropTiles[i] = ResourceLoader.loadTileSet(15360 + i);
            backdropTiles[i].setData(ResourceLoader.loadBytes(15373 + i));
        }
        loadDialogTiles();
        panelTiles = ResourceLoader.loadTileSet(12289);
        panelTiles.setData(ResourceLoader.loadBytes(12292));
        hudTiles = ResourceLoader.loadTileSet(12288);
        hudTiles.setData(ResourceLoader.loadBytes(12291));
        speedPanel = new Sprite(hudTiles);
        speedPanel.setAnimation(0);
        speedPanel.setX(640);
        speedPanel.setY(72);
        gliderPanel = new Sprite(hudTiles);
        gliderPanel.setAnimation(2);
        gliderPanel.setX(640);
        gliderPanel.setY(72);
        timerPanel = new Sprite(hudTiles);
        timerPanel.setAnimation(5);
        timerPanel.setX(640);
        timerPanel.setY(72);
        countPanel = new Sprite(hudTiles);
        countPanel.setAnimation(2);
        countPanel.setX(733);
        countPanel.setY(104);
        player.gliderTime = GameConstants.GLIDER_DURATIONS[gliderLevel];
        player.skatesTime = GameConstants.SKATES_DURATIONS[skatesLevel];
        player.maskTime = GameConstants.MASK_DURATIONS[maskLevel];
        player.bikeTime = GameConstants.BIKE_DURATIONS[bikeLevel];
        boostTicks = 0;
        initSkySprite();
        initScrollPanel();
        stopTimerPowerup();
        stopMagnetPowerup();
    }

    private void releaseGameAssets() {
        // Drops every reference held by the current run so the garbage collector can reclaim it,
        // and clears the hints. Afterwards player, obstacles, pickups and the sprites are null, so
        // no gameplay update or paint may run until a new run is loaded.
        skyPanelActive = false;
        skySprite = null;
        skyTiles = null;
        groundTiles = null;
        groundSprite = null;
        scrollTiles = null;
        scrollPanel = null;
        panelTiles = null;
        hudTiles = null;
        speedPanel = null;
        gliderPanel = null;
        countPanel = null;
        for (int i = 0; i < hintFlags.length; i++) {
            hintFlags[i] = 0;
        }
        hintIndex = 0;
        hintVisible = false;
        canHintUnlock = false;
        skyImage = null;
        PlayerState.shadowSprite = null;
        PlayerState.sprite = null;
        PlayerState.effectSprite = null;
        player = null;
        obstacles = null;
        objectTiles = null;
        markerTilesB = null;
        markerTilesC = null;
        trackA = null;
        trackB = null;
        trackTiles = null;
        tilesMain = null;
        spriteMenu = null;
        bgLayerImages = null;
        terrainTiles = null;
        spriteMenu = null;
        spriteRing = null;
        spriteTitle = null;
        spriteIdle = null;
        spriteSelect = null;
        spriteHover = null;
        tilesMain = null;
        spriteDetail = null;
        markerSprite = null;
        pickups = null;
        chaserSprite = null;
        chaserIcons = null;
        markerTiles = null;
        tapPromptTiles = null;
        tapPromptSprite = null;
        hudImage = null;
        terrainTiles = null;
        backdropTiles = null;
        dialogTiles = null;
        System.gc();
    }

    // Scripted spawns used while the tutorial runs
    public void spawnTutorialObject() {
        // Tutorial script: first a type 4 obstacle, then a type 0 pickup, then each type of
        // spawnPattern in turn, after which it adds nothing. Example: with {0, 9}, the third and
        // fourth calls spawn types 0 and 9.
        if (patternIndex == -1) {
            obstacles.addElement(new Obstacle(640, (byte) 4, objectTiles));
            patternIndex++;
            return;
        }
        if (patternIndex == 0) {
            pickups.addElement(new Pickup(0));
            patternIndex++;
            return;
        }
        if (patternIndex <= spawnPattern.length) {
            byte type = spawnPattern[patternIndex - 1];
            this.lastSpawnType = type;
            obstacles.addElement(new Obstacle(640, type, objectTiles));
            patternIndex++;
        }
    }

    public void spawnObstacle() {
        // No spawns late in a glider run (powerTicks above gliderTime minus 500), nor at any time
        // while a mask power-up's timer runs.
        if (player.state == 13 && powerTicks > player.gliderTime - 500) {
            return;
        }
        if (player.state == 11 && powerTicks > 0) {
            return;
        }
        // Outside skating, or before the skates timer starts, types come from the table for the
        // current speed; while skating with the timer running they come from spawnSkatesObstacle.
        if (player.state != 18 && player.state != 19 && player.state != 20 || powerTicks <= 0) {
            byte type = this.lastSpawnType;
            // Draw from the table for the current speed until the type differs from the last one
            switch (scrollSpeed) {
                case 15:
                    // Off the bike, redraw while the type repeats the last one, and in glider
                    // states 12 to 14 also while it is 9, 10, 13 or 14. On the bike (9 or 10) also
                    // redraw types 0, 9, 10 and 13 to 17, so no ramps or sky groups appear.
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_15[randomRange(0, GameConstants.SPAWN_TABLE_15.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_15[randomRange(0, GameConstants.SPAWN_TABLE_15.length - 1)]) {}
                    break;
                case 16:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_16[randomRange(0, GameConstants.SPAWN_TABLE_16.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_16[randomRange(0, GameConstants.SPAWN_TABLE_16.length - 1)]) {}
                    break;
                case 17:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_17[randomRange(0, GameConstants.SPAWN_TABLE_17.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_17[randomRange(0, GameConstants.SPAWN_TABLE_17.length - 1)]) {}
                    break;
                case 18:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_18[randomRange(0, GameConstants.SPAWN_TABLE_18.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_18[randomRange(0, GameConstants.SPAWN_TABLE_18.length - 1)]) {}
                    break;
                case 19:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_19[randomRange(0, GameConstants.SPAWN_TABLE_19.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_19[randomRange(0, GameConstants.SPAWN_TABLE_19.length - 1)]) {}
                    break;
                case 20:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_20[randomRange(0, GameConstants.SPAWN_TABLE_20.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_20[randomRange(0, GameConstants.SPAWN_TABLE_20.length - 1)]) {}
                    break;
                case 21:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_21[randomRange(0, GameConstants.SPAWN_TABLE_21.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_21[randomRange(0, GameConstants.SPAWN_TABLE_21.length - 1)]) {}
                    break;
                case 22:
                    if (player.state != 9 && player.state != 10) {
                        for (; this.lastSpawnType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.state == 13 || player.state == 12 || player.state == 14);
                                type = GameConstants.SPAWN_TABLE_22[randomRange(0, GameConstants.SPAWN_TABLE_22.length - 1)]) {}
                        break;
                    }
                    for (; this.lastSpawnType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14
                            || type == 15 || type == 16 || type == 17;
                            type = GameConstants.SPAWN_TABLE_22[randomRange(0, GameConstants.SPAWN_TABLE_22.length - 1)]) {}
                    break;
                default:
                    break;
            }
            // The chosen type becomes the new last type, even when it starts the sky sprite or a
            // ramp.
            this.lastSpawnType = type;
            // Type 13 means the sky sprite, which later spawns type 10 obstacles itself, and type
            // 14 means a whole ramp sequence.
            if (type == 13) {
                startSkySprite();
                return;
            }
            if (type != -1) {
                if (type == 14) {
                    spawnRampSequence();
                    return;
                }
                obstacles.addElement(new Obstacle(640, type, objectTiles));
            }
            return;
        }
        spawnSkatesObstacle();
    }

    // Spawns a ramp start, a run of middle pieces and a ramp end, longer at higher speeds
    public void spawnRampSequence() {
        // Builds a ramp from a start piece (type 14 at x 720), middle pieces of types 15 and 16
        // and an end piece of type 17, each placed by addRampSegment right after the previous one.
        // A roll of 0 to 3 picks one of three layouts, 0 and 3 sharing one, and each gets longer
        // at speeds 18 and 20 and up. Example: layout 0 below speed 18 adds 4 pieces after the
        // start, layout 2 at speed 20 or more adds 16.
        int rampX = 720;
        Sprite probe = new Sprite(objectTiles);
        switch (randomRange(0, 3)) {
            case 0:
            case 3:
                {
                    if (scrollSpeed < 18) {
                        obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                        rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        addRampSegment(probe, rampX, 23, 25, (byte) 17);
                        return;
                    }
                    if (scrollSpeed < 20) {
                        obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                        rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        addRampSegment(probe, rampX, 23, 25, (byte) 17);
                        return;
                    }
                    obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                    rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                    rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    addRampSegment(probe, rampX, 23, 25, (byte) 17);
                    return;
                }
            case 1:
                {
                    if (scrollSpeed < 18) {
                        obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                        rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        addRampSegment(probe, rampX, 23, 25, (byte) 17);
                        return;
                    }
                    if (scrollSpeed < 20) {
                        obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                        rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        addRampSegment(probe, rampX, 23, 25, (byte) 17);
                        return;
                    }
                    obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                    rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                    rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                    rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    addRampSegment(probe, rampX, 23, 25, (byte) 17);
                    return;
                }
            case 2:
                {
                    if (scrollSpeed < 18) {
                        obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                        rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        addRampSegment(probe, rampX, 23, 25, (byte) 17);
                        return;
                    }
                    if (scrollSpeed < 20) {
                        obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                        rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                        rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                        rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                        addRampSegment(probe, rampX, 23, 25, (byte) 17);
                        return;
                    }
                    obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                    rampX = addRampSegment(probe, rampX, 20, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                    rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                    rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                    rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    rampX = addRampSegment(probe, rampX, 23, 23, (byte) 15);
                    addRampSegment(probe, rampX, 23, 25, (byte) 17);
                    break;
                }
            default:
                break;
        }
    }

    // Places the next ramp piece directly after the previous one and returns its x
    public int addRampSegment(Sprite probe, int x, int prevAnimation, int nextAnimation, byte type) {
        // The probe sprite is only used to read frame sizes. The previous piece ends at its x plus
        // its frame width plus its x offset; the next piece starts at that end minus its own
        // offset, so its visible left edge touches the previous piece. Example: x 720, width 100
        // and offset 10 give end 830, and a next offset of 10 gives 820, which is returned as the
        // next x.
        probe.setAnimation(prevAnimation);
        int end = x + objectTiles.getFrame(probe.getFrameId()).getWidth(0)
                + objectTiles.getFrame(probe.getFrameId()).getOffsetX(0);
        probe.setAnimation(nextAnimation);
        int start = end - objectTiles.getFrame(probe.getFrameId()).getOffsetX(0);
        obstacles.addElement(new Obstacle(start, type, objectTiles));
        return start;
    }

    public void paintSkySprite(Graphics graphics) {
        skySprite.paint(graphics);
    }

    public void initSkySprite() {
        // Loads the sky sprite and parks it at 1000, 1000, inactive.
        skyTiles = ResourceLoader.loadTileSet(22528);
        skyTiles.setData(ResourceLoader.loadBytes(22529));
        skySprite = new Sprite(skyTiles);
        skySprite.setAnimation(0);
        skySprite.setX(1000);
        skySprite.setY(1000);
        skyPanelActive = false;
    }

    public void startSkySprite() {
        // Puts the sky sprite in view at 720, 130 on its first animation and marks it active.
        skySprite.setX(720);
        skySprite.setY(130);
        skySprite.setAnimation(0);
        skyPanelActive = true;
    }

    public void updateSkySprite() {
        // Advances the sky sprite while active and acts whenever an animation ends, taking a false
        // result from update as that end. At the end of animation 0 it moves to animation 1 and
        // spawns a type 10 obstacle at 553, plus two more further right unless skating; animation
        // 1 then leads to 2, after whose end the sprite goes idle.
        if (skyPanelActive && !skySprite.update(frameTime)) {
            if (skySprite.getAnimation() == 0) {
                int secondX;
                int thirdX;
                // Higher speeds place the extra obstacles further apart and push the next regular
                // spawn further back. Example: at speed 18 they go to 970 and 1270 and spawnTimer
                // becomes -28, which it keeps until the sprite is idle because spawnTimer is
                // frozen meanwhile.
                switch (scrollSpeed) {
                    case 15:
                        secondX = 930;
                        thirdX = 1210;
                        spawnTimer = -25;
                        break;
                    case 16:
                        secondX = 930;
                        thirdX = 1210;
                        spawnTimer = -25;
                        break;
                    case 17:
                        secondX = 950;
                        thirdX = 1240;
                        spawnTimer = -25;
                        break;
                    case 18:
                        secondX = 970;
                        thirdX = 1270;
                        spawnTimer = -28;
                        break;
                    case 19:
                        secondX = 990;
                        thirdX = 1300;
                        spawnTimer = -30;
                        break;
                    case 20:
                        secondX = 1010;
                        thirdX = 1340;
                        spawnTimer = -32;
                        break;
                    case 21:
                        secondX = 1030;
                        thirdX = 1370;
                        spawnTimer = -34;
                        break;
                    case 22:
                        secondX = 1050;
                        thirdX = 1400;
                        spawnTimer = -36;
                        break;
                    default:
                        secondX = 930;
                        thirdX = 1210;
                        spawnTimer = -36;
                        break;
                }
                skySprite.setAnimation(1);
                obstacles.addElement(new Obstacle(553, (byte) 10, objectTiles));
                if (player.state != 18 && player.state != 19 && player.state != 20) {
                    obstacles.addElement(new Obstacle(secondX, (byte) 10, objectTiles));
                    obstacles.addElement(new Obstacle(thirdX, (byte) 10, objectTiles));
                    return;
                }
                // While skating only the first obstacle spawns, and the next regular spawn waits
                // 10 frames after the sprite ends.
                spawnTimer = -10;
                return;
            }
            if (skySprite.getAnimation() == 1) {
                skySprite.setAnimation(2);
                return;
            }
            if (skySprite.getAnimation() == 2) {
                skyPanelActive = false;
            }
        }
    }

    public void spawnSkatesObstacle() {
        byte type;
        // Draws from SKATES_SPAWN_TABLE until the type differs from the last one and is not 9, 10
        // or 13.
        for (type = this.lastSpawnType; this.lastSpawnType == type || type == 9 || type == 10 || type == 13;
                type = GameConstants.SKATES_SPAWN_TABLE[randomRange(0, GameConstants.SKATES_SPAWN_TABLE.length - 1)]) {}
        this.lastSpawnType = type;
        // Removes types 9, 10 and 13 while the sky sprite is parked beyond 640, stepping the index
        // back after each removal.
        for (int i = 0; i < obstacles.size(); i++) {
            Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
            if ((obstacle.type == 13 || obstacle.type == 10 || obstacle.type == 9) && skySprite.getX() > 640) {
                obstacles.removeElementAt(i);
                i--;
            }
        }
        if (type == 13) {
            startSkySprite();
            return;
        }
        if (type != -1) {
            // Ramps while skating use the shortest form of each layout, whatever the speed.
            if (type == 14) {
                Sprite probe;
                int rampX;
                switch (randomRange(0, 3)) {
                    case 0:
                    case 3:
                        {
                            obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                            probe = new Sprite(objectTiles);
                            rampX = addRampSegment(probe, 720, 20, 23, (byte) 15);
                            rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                            rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                            addRampSegment(probe, rampX, 23, 25, (byte) 17);
                            return;
                        }
                    case 1:
                        {
                            obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                            probe = new Sprite(objectTiles);
                            rampX = addRampSegment(probe, 720, 20, 23, (byte) 15);
                            rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                            rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                            rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                            rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                            addRampSegment(probe, rampX, 23, 25, (byte) 17);
                            return;
                        }
                    case 2:
                        {
                            obstacles.addElement(new Obstacle(720, (byte) 14, objectTiles));
                            probe = new Sprite(objectTiles);
                            rampX = addRampSegment(probe, 720, 20, 23, (byte) 15);
                            rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                            rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                            rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                            rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                            rampX = addRampSegment(probe, rampX, 23, 24, (byte) 16);
                            rampX = addRampSegment(probe, rampX, 24, 23, (byte) 15);
                            addRampSegment(probe, rampX, 23, 25, (byte) 17);
                            break;
                        }
                    default:
                        break;
                }
                return;
            }
            // Other types start at 720, further right than the 640 of regular spawns.
            obstacles.addElement(new Obstacle(720, type, objectTiles));
        }
    }

    public void paintScrollPanel(Graphics graphics) {
        scrollPanel.paint(graphics);
    }

    public void initScrollPanel() {
        scrollTiles = ResourceLoader.loadTileSet(23552);
        scrollTiles.setData(ResourceLoader.loadBytes(23553));
        scrollPanel = new Sprite(scrollTiles);
        scrollPanel.setAnimation(0);
        scrollPanel.setX(1000);
        scrollPanel.setY(0);
        scrollPanelActive = false;
    }

    public void startScrollPanel() {
        // Brings the scroll panel in at x 770 at the top of the screen.
        scrollPanel.setX(770);
        scrollPanel.setY(0);
        scrollPanel.setAnimation(0);
        scrollPanelActive = true;
    }

    public void updateScrollPanel() {
        // While active, the panel moves left with the world, doubled in state 11 unless skating,
        // and turns off once its right edge passes x -10.
        if (scrollPanelActive) {
            scrollPanel.update(frameTime);
            int step;
            if (player.state != 18 && player.state != 19 && player.state != 20) {
                step = 0 - scrollSpeed * (player.state == 11 ? 2 : 1);
            } else {
                step = 0 - scrollSpeed * 1;
            }
            scrollPanel.setX(scrollPanel.getX() + step);
            if (scrollPanel.getX() < -(scrollPanel.getWidth(0) + 10)) {
                scrollPanelActive = false;
                return;
            }
        } else {
            // While idle, after more than 100 frames it may start, but not while a type 3, 4 or 11
            // obstacle is on the list. Each check starts it when randomRange(0, 10) is below 5, so
            // 5 chances in 11; otherwise it waits another 40 frames. The timer is not reset on
            // start, so once the panel leaves it can return at the next check.
            if (scrollPanelTimer > 100) {
                boolean canStart = true;
                for (int i = 0; i < obstacles.size(); i++) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
                    if (obstacle.type == 4 || obstacle.type == 11 || obstacle.type == 3) {
                        canStart = false;
                        break;
                    }
                }
                if (canStart) {
                    if (randomRange(0, 10) < 5) {
                        scrollPanelActive = true;
                        startScrollPanel();
                        return;
                    }
                    scrollPanelTimer -= 40;
                    return;
                }
                return;
            }
            scrollPanelTimer++;
        }
    }

    // Spawning, movement and collision of obstacles and pickups
    public void updateObjects() {
        // The spawn timer pauses while the sky sprite runs.
        if (!skyPanelActive) {
            spawnTimer++;
        }
        bonusDistance += scrollSpeed;
        // While a ramp end (type 17) is on the list no new spawns happen; its index is kept for
        // the pickup placed after it.
        boolean noRampEnd = true;
        int rampEndIndex = 0;
        for (int i = 0; i < obstacles.size(); i++) {
            if (((Obstacle) obstacles.elementAt(i)).type == 17) {
                noRampEnd = false;
                rampEndIndex = i;
                break;
            }
        }
        // Half way through the gap, at half the interval plus 5 frames, a type 6 pickup appears
        // except in glider, mask and crash states: after a ramp it sits 90 px past the ramp end's
        // right edge, otherwise it needs the tutorial to be over. Example: an interval of 40
        // places it on frame 25.
        if (spawnTimer == spawnInterval / 2 + 5 && player.state != 13 && player.state != 12 && player.state != 14
                && player.state != 11 && player.state != 3 && player.state != 4 && player.state != 7) {
            if (!noRampEnd) {
                int pickupX = ((Obstacle) obstacles.elementAt(rampEndIndex)).x
                        + ((Obstacle) obstacles.elementAt(rampEndIndex)).sprite.getWidth(0) + 90;
                pickups.addElement(new Pickup(6, pickupX));
            } else if (!isFirstRun || tutorialCompleted) {
                pickups.addElement(new Pickup(6));
            }
        }
        // When the gap has passed, a first run follows the tutorial script and waits 30 extra
        // frames; otherwise one random roll decides.
        if (spawnTimer > spawnInterval && noRampEnd) {
            if (isFirstRun && !tutorialCompleted) {
                spawnTutorialObject();
                spawnTimer = -30;
            } else {
                // Nothing spawns in state 14 or once the chaser is locked, but the timer still
                // restarts.
                if (player.state != 14 && !chaserLocked) {
                    // The roll is 0 to 8, forced to 1 in state 13. On foot, roll 1 gives pickup 0
                    // (pickup 1 in state 13), and roll 4 or 6 gives pickup 5 only in states 0, 1,
                    // 23 or 2 with more than 500 px since the last one and no magnet or timer
                    // running; everything else spawns an obstacle. Skating, roll 1 or 4 gives
                    // pickup 3. The mask always gives pickup 3 and the bike pickup 2.
                    int roll = randomRange(0, 8);
                    if (player.state == 13) {
                        roll = 1;
                    }
                    if (player.state != 11 && player.state != 9 && player.state != 10) {
                        if (player.state != 18 && player.state != 19 && player.state != 20) {
                            if (roll == 1) {
                                if (player.state == 13) {
                                    pickups.addElement(new Pickup(1));
                                } else if (player.state != 9 && player.state != 10) {
                                    pickups.addElement(new Pickup(0));
                                } else {
                                    pickups.addElement(new Pickup(2));
                                }
                            } else if (roll != 4 && roll != 6
                                    || player.state != 0 && player.state != 1 && player.state != 23 && player.state != 2
                                            && player.state != 18
                                    || bonusDistance <= 500 || magnetActive || timerActive) {
                                spawnObstacle();
                            } else {
                                pickups.addElement(new Pickup(5));
                                bonusDistance = 0;
                            }
                        } else if (roll != 1 && roll != 4) {
                            spawnObstacle();
                        } else {
                            pickups.addElement(new Pickup(3));
                        }
                    } else if (player.state != 9 && player.state != 10) {
                        pickups.addElement(new Pickup(3));
                    } else {
                        pickups.addElement(new Pickup(2));
                    }
                }
                spawnTimer = 0;
            }
        }
        // Fresh player hitboxes each frame, moved to the player's position; in glider states their
        // y also follows the swing, baseY minus liftY minus swingAmplitude times
        // sinLookup(swingAngle) / 10000.
        Hitbox[] playerBoxes = new Hitbox[PlayerState.sprite.getHitboxCount()];
        for (int i = 0; i < playerBoxes.length; i++) {
            playerBoxes[i] = new Hitbox();
        }
        PlayerState.sprite.getHitboxes(playerBoxes);
        for (int i = 0; i < playerBoxes.length; i++) {
            if (player.state != 13 && player.state != 12 && player.state != 14) {
                playerBoxes[i].translate(PlayerState.playerX, PlayerState.baseY);
            } else {
                int swingY = PlayerState.baseY - PlayerState.liftY
                        - PlayerState.swingAmplitude * sinLookup(PlayerState.swingAngle) / 10000;
                playerBoxes[i].translate(PlayerState.playerX, swingY);
            }
        }
        // Pickups test themselves against the player's boxes, then every obstacle moves, before
        // the collision pass.
        for (int i = 0; i < pickups.size(); i++) {
            ((Pickup) pickups.elementAt(i)).update(frameTime, playerBoxes);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).update(frameTime);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
            // The chaser reacts to obstacles just ahead of it
            if (obstacle.x > chaserX + 20 && obstacle.x < chaserX + 20 + 30) {
                // The chaser is drawn at x = chaserX. An obstacle in the 30 px band that starts 20
                // px ahead of it makes it react. Types 8, 0, 14 and 17 set animation 3. Type 15
                // leaves the animation alone. Every other type sets animation 1.
                if (!chaserLocked && chaserSprite.getAnimation() != 4) {
                    if (obstacle.type != 8 && obstacle.type != 0 && obstacle.type != 14 && obstacle.type != 17) {
                        if (obstacle.type != 15 && chaserSprite.getAnimation() != 1) {
                            chaserSprite.setAnimation(1);
                        }
                    } else if (chaserSprite.getAnimation() != 3) {
                        chaserSprite.setAnimation(3);
                    }
                }
            } else if (blinkActive && obstacle.x > chaserX + 20 - 20 && obstacle.x < chaserX + 20 + 30 && !chaserLocked
                    && chaserSprite.getAnimation() != 4) {
                // While blinking, the reaction band starts at chaserX instead of 20 px ahead of
                // it.
                if (obstacle.type != 8 && obstacle.type != 0 && obstacle.type != 14 && obstacle.type != 17) {
                    if (obstacle.type != 15 && chaserSprite.getAnimation() != 1) {
                        chaserSprite.setAnimation(1);
                    }
                } else if (chaserSprite.getAnimation() != 3) {
                    chaserSprite.setAnimation(3);
                }
            }
            // Collisions are skipped in state 3, while blinking and while pressCount is 1.
            if (player.state != 3 && pressCount != 1 && !blinkActive) {
                Hitbox[] obstacleBoxes = new Hitbox[obstacle.sprite.getHitboxCount()];
                for (int j = 0; j < obstacleBoxes.length; j++) {
                    obstacleBoxes[j] = new Hitbox();
                }
                obstacle.sprite.getHitboxes(obstacleBoxes);
                for (int j = 0; j < obstacleBoxes.length; j++) {
                    // Obstacle boxes sit at the obstacle's x with y 335, or 370 for type 8; in
                    // skate state 19, type 10 boxes move down 25 px more.
                    if (obstacle.type == 8) {
                        obstacleBoxes[j].translate(obstacle.x, 370);
                    } else {
                        obstacleBoxes[j].translate(obstacle.x, 335);
                    }
                    if (obstacle.type == 10 && player.state == 19) {
                        obstacleBoxes[j].translate(0, 25);
                    }
                }
                // For each player box, obstacle boxes are tested until the first overlap; each
                // player box can trigger its own reaction.
                for (int p = 0; p < playerBoxes.length; p++) {
                    int hit = 0;
                    for (int q = 0; q < obstacleBoxes.length && hit == 0; q++) {
                        hit = 0;
                        if (playerBoxes[p].intersects(obstacleBoxes[q])) {
                            hit = 1;
                            // The mask (state 11) ignores every box except types 6 and 7.
                            if (player.state != 11 || obstacleBoxes[q].type == 6 || obstacleBoxes[q].type == 7) {
                                // On the bike, any box but type 9 ends the ride: blink, a type 20
                                // obstacle at x 50, state 3 and dropSpeed, after which the
                                // pre-bike speed from savedSpeed is restored while dropSpeed's
                                // counter resets stay.
                                if (player.state == 9 && obstacleBoxes[q].type != 9) {
                                    blinkActive = true;
                                    blinkTimer = 0;
                                    trackA.setAnimation(0);
                                    obstacles.addElement(new Obstacle(50, (byte) 20, objectTiles));
                                    player.state = 3;
                                    dropSpeed();
                                    scrollSpeed = savedSpeed;
                                } else if (player.state == 10 && obstacleBoxes[q].type != 6 && obstacleBoxes[q].type != 7
                                        && obstacleBoxes[q].type != 9) {
                                    // After a bike jump (10), only boxes other than 6, 7 and 9 end
                                    // the ride, the same way.
                                    blinkActive = true;
                                    blinkTimer = 0;
                                    trackA.setAnimation(0);
                                    obstacles.addElement(new Obstacle(50, (byte) 20, objectTiles));
                                    player.state = 3;
                                    dropSpeed();
                                    scrollSpeed = savedSpeed;
                                } else if (player.state != 18 && player.state != 19 && player.state != 20) {
                                    // Gliding reacts only to boxes 6, 7 and 9; any other box while
                                    // gliding, and any box while skating, is a blink crash that
                                    // restores savedSpeed.
                                    if (player.state != 13 && player.state != 12 && player.state != 14
                                            || obstacleBoxes[q].type == 6 || obstacleBoxes[q].type == 7
                                            || obstacleBoxes[q].type == 9) {
                                        // Reactions on foot, by box type.
                                        switch (obstacleBoxes[q].type) {
                                            // Types 0, 4 and 5: with the chaser at -5 or less the
                                            // player stumbles (state 3) and slows, otherwise state
                                            // 6.
                                            case 0:
                                                triggerType = 0;
                                                if (chaserX <= -5) {
                                                    player.state = 3;
                                                    dropSpeed();
                                                    break;
                                                }
                                                player.state = 6;
                                                break;
                                            case 1:
                                                triggerType = 0;
                                                if (chaserX <= -5) {
                                                    player.state = 4;
                                                    dropSpeed();
                                                    break;
                                                }
                                                player.state = 7;
                                                break;
                                            // Types 2 and 8 stop the world: speed 0, which locks
                                            // the chaser, and state 8 with the player moved onto
                                            // the obstacle.
                                            case 2:
                                                triggerType = 1;
                                                if (player.state != 9 && player.state != 9) {
                                                    player.state = 8;
                                                    scrollSpeed = 0;
                                                    PlayerState.playerX = obstacle.x;
                                                    break;
                                                }
                                                player.state = 3;
                                                dropSpeed();
                                                scrollSpeed = savedSpeed;
                                                break;
                                            case 3:
                                                triggerType = 0;
                                                // This only reacts from states 0, 17 and 2. State 5
                                                // then waits for the tap that processPlayerActions
                                                // handles, with tapTimer counting up from 0.
                                                if (player.state != 1 && player.state != 23 && player.state != 22
                                                        && (player.state == 0 || player.state == 17 || player.state == 2)
                                                        && player.state != 15) {
                                                    tapResult = 0;
                                                    player.state = 5;
                                                    tapTimer = 0;
                                                    markerSaved = markerDefault;
                                                    endFrame();
                                                }
                                                break;
                                            case 4:
                                                triggerType = 0;
                                                if (chaserX <= -5) {
                                                    player.state = 3;
                                                    dropSpeed();
                                                    break;
                                                }
                                                player.state = 6;
                                                break;
                                            case 5:
                                                triggerType = 0;
                                                if (chaserX <= -5) {
                                                    player.state = 3;
                                                    dropSpeed();
                                                    break;
                                                }
                                                player.state = 6;
                                                break;
                                            // Type 6 thug: the mask smashes it. On the ground, a
                                            // slide that meets it in the last two frames of its
                                            // animation smashes it, and anything else is a catch
                                            // (state 7, speed 0, airborne, triggerType 2). In jump
                                            // states 1, 23 and 22 it is smashed unless the
                                            // touching player box is type 1; state 21 is caught
                                            // and bike jump 10 smashes. Gliding smashes it too.
                                            case 6:
                                                if (player.state == 11) {
                                                    obstacle.sprite.setAnimation(3);
                                                    thugsDefeated++;
                                                    obstacle.smashed = true;
                                                    trackB.setAnimation(0);
                                                    break;
                                                }
                                                if (player.state != 13 && player.state != 12 && player.state != 14) {
                                                    if (player.state != 21 && player.state != 1 && player.state != 23
                                                            && player.state != 22 && player.state != 10) {
                                                        int frame = obstacle.sprite.getFrame();
                                                        if (player.state == 2 && frame >= obstacle.sprite.getFrameCount() - 2) {
                                                            obstacle.sprite.getHeight(0);
                                                            markerTilesC.getFrame(obstacle.sprite.getFrameId()).resetOffset(0);
                                                            obstacle.sprite.setAnimation(3);
                                                            thugsDefeated++;
                                                            obstacle.smashed = true;
                                                            trackB.setAnimation(0);
                                                            break;
                                                        }
                                                        airborne = true;
                                                        trackA.setAnimation(0);
                                                        triggerType = 2;
                                                        scrollSpeed = 0;
                                                        player.state = 7;
                                                        break;
                                                    }
                                                    PlayerState.sprite.getFrame();
                                                    if (player.state != 1 && player.state != 23 && player.state != 22
                                                            || playerBoxes[p].type == 1) {
                                                        if (player.state == 10) {
                                                            obstacle.sprite.setAnimation(3);
                                                            thugsDefeated++;
                                                            obstacle.smashed = true;
                                                            trackB.setAnimation(0);
                                                            break;
                                                        }
                                                        airborne = true;
                                                        trackA.setAnimation(0);
                                                        triggerType = 2;
                                                        scrollSpeed = 0;
                                                        player.state = 7;
                                                        break;
                                                    }
                                                    obstacle.sprite.getHeight(0);
                                                    markerTilesC.getFrame(obstacle.sprite.getFrameId()).resetOffset(0);
                                                    obstacle.sprite.setAnimation(3);
                                                    thugsDefeated++;
                                                    obstacle.smashed = true;
                                                    trackB.setAnimation(0);
                                                    break;
                                                }
                                                obstacle.sprite.setAnimation(3);
                                                thugsDefeated++;
                                                obstacle.smashed = true;
                                                trackB.setAnimation(0);
                                                break;
                                            // Type 7 thug: the mask knocks it 20 px ahead and
                                            // smashes it; on the ground there is no slide escape,
                                            // so it catches (triggerType 3); jump and glider
                                            // states follow the type 6 rules with animation 2 for
                                            // the smash.
                                            case 7:
                                                if (player.state == 11) {
                                                    obstacle.x += 20;
                                                    obstacle.sprite.setAnimation(6);
                                                    thugsDefeated++;
                                                    obstacle.smashed = true;
                                                    trackB.setAnimation(0);
                                                    break;
                                                }
                                                if (player.state != 13 && player.state != 12 && player.state != 14) {
                                                    if (player.state != 21 && player.state != 1 && player.state != 23
                                                            && player.state != 22 && player.state != 10) {
                                                        airborne = true;
                                                        trackA.setAnimation(0);
                                                        triggerType = 3;
                                                        scrollSpeed = 0;
                                                        player.state = 7;
                                                        break;
                                                    }
                                                    PlayerState.sprite.getFrame();
                                                    PlayerState.sprite.getFrameCount();
                                                    PlayerState.sprite.getFrameCount();
                                                    PlayerState.sprite.getFrameCount();
                                                    if (player.state != 1 && player.state != 23 && player.state != 22
                                                            || playerBoxes[p].type == 1) {
                                                        if (player.state == 10) {
                                                            obstacle.sprite.setAnimation(2);
                                                            thugsDefeated++;
                                                            obstacle.smashed = true;
                                                            trackB.setAnimation(0);
                                                            break;
                                                        }
                                                        airborne = true;
                                                        trackA.setAnimation(0);
                                                        triggerType = 3;
                                                        scrollSpeed = 0;
                                                        player.state = 7;
                                                        break;
                                                    }
                                                    obstacle.sprite.setAnimation(2);
                                                    thugsDefeated++;
                                                    obstacle.smashed = true;
                                                    trackB.setAnimation(0);
                                                    break;
                                                }
                                                obstacle.sprite.setAnimation(2);
                                                thugsDefeated++;
                                                obstacle.smashed = true;
                                                trackB.setAnimation(0);
                                                break;
                                            case 8:
                                                triggerType = 1;
                                                if (player.state != 9 && player.state != 9) {
                                                    player.state = 8;
                                                    scrollSpeed = 0;
                                                    PlayerState.playerX = obstacle.x + 20;
                                                    break;
                                                }
                                                player.state = 3;
                                                dropSpeed();
                                                scrollSpeed = savedSpeed;
                                                break;
                                            // Type 9: on foot like type 0; on the bike a crash
                                            // that adds a type 20 obstacle and restores
                                            // savedSpeed. The obstacle switches to animation 1
                                            // either way.
                                            case 9:
                                                if (player.state != 9 && player.state != 10) {
                                                    triggerType = 0;
                                                    if (chaserX <= -5) {
                                                        player.state = 3;
                                                        dropSpeed();
                                                    } else {
                                                        player.state = 6;
                                                    }
                                                } else {
                                                    obstacles.addElement(new Obstacle(50, (byte) 20, objectTiles));
                                                    player.state = 3;
                                                    dropSpeed();
                                                    scrollSpeed = savedSpeed;
                                                }
                                                obstacle.sprite.setAnimation(1);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        blinkActive = true;
                                        blinkTimer = 0;
                                        player.state = 3;
                                        dropSpeed();
                                        scrollSpeed = savedSpeed;
                                    }
                                } else {
                                    blinkActive = true;
                                    blinkTimer = 0;
                                    player.state = 3;
                                    dropSpeed();
                                    scrollSpeed = savedSpeed;
                                }
                            }
                        }
                    }
                }
            }
            // Obstacles more than 640 px past the left edge are removed; the index steps back so
            // the next one is not skipped.
            if (obstacle.x < -640) {
                obstacles.removeElementAt(i);
                i--;
            }
        }
    }

    // Steps the scroll speed down one level after a stumble
    public void dropSpeed() {
        // Lowers the speed one step: 15 drops to 11, from where updateSpeed climbs back, and 16 to
        // 22 each drop by one, while any other value, such as 30 on the bike, becomes 15. It also
        // clears the speed-up progress and the chaser's retreat, and sets boostTicks to 0 so the
        // chaser creeps forward for the next 200 frames.
        switch (scrollSpeed) {
            case 15:
                scrollSpeed = 11;
                break;
            case 16:
                scrollSpeed = 15;
                break;
            case 17:
                scrollSpeed = 16;
                break;
            case 18:
                scrollSpeed = 17;
                break;
            case 19:
                scrollSpeed = 18;
                break;
            case 20:
                scrollSpeed = 19;
                break;
            case 21:
                scrollSpeed = 20;
                break;
            case 22:
                scrollSpeed = 21;
                break;
            default:
                scrollSpeed = 15;
                break;
        }
        levelProgress = 0;
        speedMeter = 0;
        chaserRetreating = false;
        boostTicks = 0;
    }

    public void paintChaserIcons(Graphics graphics) {
        // The icon copies chaserSprite's frame so both stay in step. Animations 3 and 4 draw no
        // icon.
        int frame = chaserSprite.getFrame();
        if (chaserSprite.getAnimation() == 1) {
            chaserIcons.setAnimation(5);
            chaserIcons.setFrame(frame);
            chaserIcons.drawAt(graphics, chaserX, 355, 0);
            return;
        }
        if (chaserSprite.getAnimation() == 2) {
            chaserIcons.setAnimation(6);
            chaserIcons.setFrame(frame);
            chaserIcons.drawAt(graphics, chaserX, 355, 0);
            return;
        }
        if (chaserSprite.getAnimation() == 0) {
            chaserIcons.setAnimation(7);
            chaserIcons.setFrame(frame);
            chaserIcons.drawAt(graphics, chaserX, 355, 0);
        }
    }

    /**
     * Moves the chaser, which is drawn at x = chaserX, and runs the catch sequence. -25 is its
     * farthest-back position and 5 its resting place. Collisions treat -5 or less as far enough
     * behind for a stumble.
     */
    public void updateChaser() {
        // boostTicks stops counting at 201.
        if (boostTicks <= 200) {
            boostTicks++;
        }
        // A false result from update is taken as the end of the current animation.
        boolean animating = chaserSprite.update(frameTime);
        // The one-shot animations 1, 3 and 4 return to the idle animation 0 when they end.
        if ((chaserSprite.getAnimation() == 1 || chaserSprite.getAnimation() == 3 || chaserSprite.getAnimation() == 4)
                && !animating) {
            chaserSprite.setAnimation(0);
        }
        // retreatTimer is -1 when no countdown is running. A countdown started elsewhere triggers
        // the retreat animation 4 when it reaches 0.
        if (retreatTimer >= 0) {
            retreatTimer--;
        }
        if (retreatTimer == 0) {
            chaserSprite.setAnimation(4);
        }
        // Retreating moves the chaser back 2 px per frame, no further than -25.
        if (chaserSprite.getAnimation() == 4) {
            chaserRetreating = true;
            if (chaserX > -25) {
                chaserX -= 2;
            }
        }
        // Speed 0 only comes from a catch, so it always locks the chaser. Only a continue or a new
        // run clears chaserLocked.
        if (scrollSpeed == 0) {
            chaserLocked = true;
        }
        // A locked chaser walks 5 px per frame to its stop point: 25, or 15 after a thug catch, or
        // 5 in state 8. Example: from -25 it needs 10 frames to reach 25.
        if (chaserLocked) {
            int stopX = 25;
            if (airborne) {
                stopX = 15;
            } else if (player.state == 8) {
                stopX = 5;
            }
            // On arrival it plays animation 2, and the run ends when that animation finishes. With
            // continues left (continuesLeft != 0) the continue dialog opens. Otherwise the game-over
            // screen is set up, which releases the run's assets.
            if (chaserX >= stopX) {
                chaserX = stopX;
                if (chaserSprite.getAnimation() != 2) {
                    chaserSprite.setAnimation(2);
                } else if (!animating) {
                    scrollSpeed = 0;
                    if (continuesLeft != 0) {
                        stopTimerPowerup();
                        stopMagnetPowerup();
                        continuePending = true;
                    } else {
                        stopTimerPowerup();
                        stopMagnetPowerup();
                        airborne = false;
                        loadMenuAssets();
                        loadPauseAssets();
                        screenState = 24;
                        setupScreen();
                    }
                }
            } else {
                if (chaserSprite.getAnimation() != 0) {
                    chaserSprite.setAnimation(0);
                }
                chaserX += 5;
            }
        }
        // Unlocked drift: from boostTicks 200 on it slips back 1 px per frame toward -25, and
        // before that it creeps forward to its resting place 5 unless retreating. Example: after a
        // stumble at -25 it is back at 5 after 30 frames, and once drifting starts it passes -5,
        // the stumble limit, after 10 frames.
        if (boostTicks >= 200) {
            if (chaserX > -25 && !chaserLocked) {
                chaserX--;
                return;
            }
        } else if (boostTicks < 200 && !chaserRetreating && chaserX < 5) {
            chaserX++;
        }
    }

    public void paintGame(Graphics graphics) {
        // Logs the main menu highlight state on every paint.
        logDebug("highlightedRow = " + highlightedRow);
        logDebug("isFirstSelected = " + firstSelected);
        logDebug("isThirdSelected = " + thirdSelected);
        // A canvas wider than 640 gets a black screen with a notice instead of the game, and
        // updateGame pauses through unsupportedMode; when a later paint finds the width fits, the
        // title or gameplay track restarts.
        if (getWidth() > 640) {
            unsupportedMode = true;
            stopSounds();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 500, 500);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 700, 700);
            graphics.setClip(0, 0, 500, 500);
            graphics.translate(80, 0);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 500, 500);
            graphics.translate(-80, 0);
            drawWrappedText(graphics, "The game does not support", 360, 180, 300, 17, 2);
            drawWrappedText(graphics, "this mode.", 360, 180, 320, 17, 2);
            endFrame();
            return;
        }
        if (unsupportedMode) {
            if (screenState == 3) {
                playSound(0);
            } else if (screenState == 7) {
                playSound(1);
            }
            unsupportedMode = false;
        }
        // One paint routine per screen; several menu screens share paintMenuScreen, and screens 4
        // and 14 share paintMainMenu.
        switch (screenState) {
            case 0:
                paintLogo(graphics);
                return;
            case 1:
                paintSplash(graphics);
                return;
            case 2:
                paintSoundPrompt(graphics);
                return;
            case 3:
                paintTitleScreen(graphics);
                return;
            case 4:
            case 14:
                paintMainMenu(graphics);
                return;
            // Ten levels in two columns, 20 px per row, the selected one in a different colour.
            case 5:
                graphics.setColor(0);
                graphics.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
                for (int i = 0; i < 10; i++) {
                    int x = i % 2 == 0 ? getWidth() / 4 : 3 * getWidth() / 4;
                    int rowY = 20 * (i / 2);
                    graphics.setColor(16777215);
                    if (i == selectedLevel) {
                        graphics.setColor(16711680);
                    }
                    graphics.drawString("Level " + (i + 1), x, 30 + rowY, 17);
                }
                graphics.setColor(8421504);
                graphics.drawString("Select", 5, getHeight() - 25, 20);
                return;
            case 6:
                paintLevelIntro(graphics);
                return;
            case 7:
                paintGameplay(graphics);
                // While a type 3 hit waits for the tap, before player frame 4 and with no message
                // showing, the tap prompt is drawn.
                if (player != null && player.state == 5 && messageTimer <= 0 && PlayerState.sprite.getFrame() < 4) {
                    paintTapPrompt(graphics);
                    lastMessage = "";
                }
                if (messageTimer > 0) {
                    paintMessage(graphics);
                    messageTimer--;
                }
                break;
            case 9:
                paintLevelMenu(graphics);
                return;
            case 11:
            case 12:
            case 13:
            case 15:
            case 19:
            case 23:
            case 26:
            case 27:
            case 28:
                paintMenuScreen(graphics);
                return;
            case 20:
                paintNewsScreen(graphics);
                return;
            case 21:
                paintInfoScreen(graphics);
                return;
            case 22:
                paintDeathPrompt(graphics);
                return;
            case 24:
                paintGameOver(graphics);
                return;
            case 25:
                paintLoadingScreen(graphics);
                return;
            case 29:
                paintLeaderboardLoading(graphics);
                return;
            case 30:
                paintLeaderboard(graphics);
                return;
            case 31:
                paintStats(graphics);
                return;
            case 32:
                paintOnlineInfo(graphics);
                return;
            default:
                break;
        }
    }

    public void paintMessage(Graphics graphics) {
        // The message is drawn when messageTimer is not a multiple of 3, so it flickers, visible 2
        // frames in 3.
        if (messageTimer % 3 != 0) {
            messageFont.drawString(graphics, "" + lastMessage, 100, 120, 17);
        }
    }

    public void paintTapPrompt(Graphics graphics) {
        // The prompt is drawn before its animation advances.
        tapPromptSprite.drawAt(graphics, 300, 170, 0);
        tapPromptSprite.update(frameTime);
    }

    public void freeImages() {
        // Drops images and every text helper. Drawing text afterwards needs onTransition code 0,
        // which rebuilds hudRenderer, stringTable and the fonts.
        clearResultSprites();
        backgroundImage = null;
        resultTiles = null;
        resultSprite = null;
        titleImage = null;
        scrollDownIcon = null;
        scrollUpIcon = null;
        hudRenderer = null;
        stringTable = null;
        fontSmall = null;
        fontMedium = null;
        fontBold = null;
        fontLarge = null;
        titleImage = null;
        overlayImage = null;
        System.gc();
    }

    public void paintLoadingScreen(Graphics graphics) {
        // Loading screen: background, the animated sprite at half speed and a random tip picked in
        // setupScreen(25); tips 62, 63 and 64 also show an image above the text.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 640, 360);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.translate(200, 40);
        resultSprite.drawAt(graphics, 0, 0, 0);
        graphics.translate(-200, -40);
        resultSprite.update(frameTime / 2);
        if (titleId == 62) {
            graphics.drawImage(coinIcon, 320, 80, 17);
            drawWrappedText(graphics, stringTable.get(titleId), 600, 320, 30, 17, 4);
            return;
        }
        if (titleId == 63) {
            graphics.drawImage(rewardImageA, 320, 80, 17);
            drawWrappedText(graphics, stringTable.get(titleId), 600, 320, 30, 17, 4);
            return;
        }
        if (titleId == 64) {
            graphics.drawImage(rewardImageB, 320, 80, 17);
            drawWrappedText(graphics, stringTable.get(titleId), 600, 320, 30, 17, 4);
            return;
        }
        drawWrappedText(graphics, stringTable.get(titleId), 600, 320, 30, 17, 4);
    }

    public void endFrame() {
        // Clearing the keys stops later checks in the same frame, and the next frame, from seeing
        // the same press.
        clearKeys();
    }

    // ==================== Key Checks ====================

    public boolean isAction10Pressed() {
        return isKeyPressed((byte) 10);
    }

    public boolean isAction3Pressed() {
        return isKeyPressed((byte) 3);
    }

    /**
     * Action 17 matches the first of the four HUD icon touch zones in updateButtonsLayer; 19, 23
     * and 25 are the others, read by the skates, glider and mask checks.
     */
    public boolean isBikeKeyPressed() {
        return isKeyPressed((byte) 17);
    }

    public boolean isJumpKeyPressed() {
        // Jump also accepts the up key.
        if (!isKeyPressed((byte) 18) && !isKeyPressed((byte) UP)) {
            return false;
        }
        return true;
    }

    public boolean isSkatesKeyPressed() {
        return isKeyPressed((byte) 19);
    }

    public boolean isCooldownKeyPressed() {
        // The left key also counts as the cooldown key.
        if (!isKeyPressed((byte) 20) && !isKeyPressed((byte) LEFT)) {
            return false;
        }
        return true;
    }

    public boolean isTapKeyPressed() {
        // The tap also accepts fire.
        if (!isKeyPressed((byte) 21) && !isKeyPressed((byte) FIRE)) {
            return false;
        }
        return true;
    }

    public boolean isGliderKeyPressed() {
        return isKeyPressed((byte) 23);
    }

    public boolean isSlideKeyPressed() {
        // Slide also accepts the down key.
        if (!isKeyPressed((byte) 24) && !isKeyPressed((byte) DOWN)) {
            return false;
        }
        return true;
    }

    public boolean isMaskKeyPressed() {
        return isKeyPressed((byte) 25);
    }

    public boolean isAction16Pressed() {
        return isKeyPressed((byte) 16);
    }

    public boolean isKeyUpHeld() {
        return isKeyPressed((byte) UP);
    }

    public boolean isKeyDownHeld() {
        return isKeyPressed((byte) DOWN);
    }

    public boolean isKeyLeftHeld() {
        return isKeyPressed((byte) LEFT);
    }

    public boolean isKeyRightHeld() {
        return isKeyPressed((byte) RIGHT);
    }

    public boolean isSelectPressed() {
        // Select also accepts fire.
        if (!isKeyPressed((byte) 27) && !isKeyPressed((byte) FIRE)) {
            return false;
        }
        return true;
    }

    public boolean isBackPressed() {
        // Action 29 is the back action of the soft-key touch zones, as 27 is the select action
        // read by isSelectPressed.
        return isKeyPressed((byte) 29);
    }

    public boolean isFirePressed() {
        return isKeyPressed((byte) FIRE);
    }

    public boolean isAction4Pressed() {
        return isKeyPressed((byte) 4);
    }

    public static int randomRange(int min, int max) {
        // The remainder of nextInt by the range size lies between minus and plus size minus 1, so
        // its absolute value plus min falls in min to max inclusive. Example: randomRange(0, 8)
        // uses size 9 and returns 0 to 8; max must not be below min.
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }

    // Sine of an angle in degrees, scaled by the lookup table
    public static int sinLookup(int angle) {
        // SINE_TABLE covers 0 to 90 degrees. Negative angles use sin(-a) = -sin(a), 91 to 179
        // mirror about 90, and 180 or more recurse on 180 minus the angle. Example: 120 reads
        // entry 60, and 210 becomes -sinLookup(30).
        if (angle < 0) {
            return -sinLookup(-angle);
        }
        if (angle >= 0 && angle <= 90) {
            return GameConstants.SINE_TABLE[angle];
        }
        if (angle > 90 && angle < 180) {
            return GameConstants.SINE_TABLE[90 - (angle - 90)];
        }
        return sinLookup(180 - angle);
    }

    public void paintHint(Graphics graphics) {
        // The hint dialog is centred on 320, 180; each hint has its own text height, and in
        // gameplay a black box is cleared behind the Ok label.
        dialogTiles.getFrame(0).drawAt(graphics, 320 - dialogWidth / 2, 180 - dialogHeight / 2, 0);
        int textY = 155;
        if (hintIndex == 1) {
            textY = 118;
        } else if (hintIndex == 2) {
            textY = 150;
        } else if (hintIndex == 3) {
            textY = 165;
        } else if (hintIndex == 0) {
            textY = 165;
        }
        drawWrappedText(graphics, hintTexts[hintIndex], dialogWidth - 40, 320, textY, 17, 1);
        if (screenState == 7) {
            graphics.setColor(0);
            graphics.fillRect(6, 340, 25, 17);
        }
        drawText(graphics, "Ok", 10, 342, 20, 2);
    }

    // Shows each tutorial hint once when its obstacle first approaches
    public void checkHints() {
        // Hints run only on a first run.
        if (!isFirstRun) {
            return;
        }
        // The loop stops at the first hint not yet shown; reaching the last index means all four
        // have shown and the tutorial is complete.
        for (int i = 0; i < hintFlags.length && hintFlags[i] != 0; i++) {
            if (i == hintFlags.length - 1) {
                tutorialCompleted = true;
            }
        }
        for (int i = 0; i < obstacles.size(); i++) {
            Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
            // Each obstacle can raise the hint for its kind once as it comes near: hint 0 for
            // types 0, 3, 9 and 14 at x 605 or less, hint 2 for 9 and 10 at 610, hint 3 for type 4
            // at 600. Hint 0 does not check for an open hint; the others wait until none is open.
            if ((obstacle.type == 0 || obstacle.type == 3 || obstacle.type == 9 || obstacle.type == 14) && obstacle.x <= 605
                    && hintFlags[0] == 0) {
                hintFlags[0] = 1;
                hintIndex = 0;
                hintVisible = true;
            }
            if ((obstacle.type == 9 || obstacle.type == 10) && !hintVisible && obstacle.x <= 610 && hintFlags[2] == 0) {
                hintFlags[2] = 1;
                hintIndex = 2;
                hintVisible = true;
            }
            if (obstacle.type == 4 && !hintVisible && obstacle.x <= 600 && hintFlags[3] == 0) {
                hintFlags[3] = 1;
                hintIndex = 3;
                hintVisible = true;
            }
        }
        // Hint 1 is not tied to an obstacle; it shows once canHintUnlock is set and no hint is
        // open.
        if (!hintVisible && canHintUnlock && hintFlags[1] == 0) {
            hintFlags[1] = 1;
            hintIndex = 1;
            hintVisible = true;
        }
    }

    public void paintTutorialPrompt(Graphics graphics) {
        // The prompt's Yes sits over the select zone and No over the back zone; handleInput
        // advances tutorialStep on select and skips the tutorial on back.
        dialogTiles.getFrame(0).drawAt(graphics, 320 - dialogWidth / 2, 180 - dialogHeight / 2, 0);
        if (tutorialStep == 1) {
            drawWrappedText(graphics, tutorialPrompts[tutorialStep], dialogWidth - 40, 320, 160, 17, 1);
        } else if (tutorialStep == 2) {
            drawWrappedText(graphics, tutorialPrompts[tutorialStep], dialogWidth - 40, 320, 105, 17, 1);
        } else {
            drawWrappedText(graphics, tutorialPrompts[tutorialStep], dialogWidth - 40, 320, 165, 17, 1);
        }
        graphics.setColor(0);
        graphics.fillRect(6, 340, 28, 17);
        graphics.setColor(0);
        graphics.fillRect(609, 340, 25, 17);
        drawText(graphics, "Yes", 10, 342, 20, 2);
        drawText(graphics, "No", 630, 342, 24, 2);
    }

    public void paintContinueDialog(Graphics graphics) {
        // Countdown bar: 100 px of background with a countdown-wide fill, shrinking 1 px per
        // paint. Paints with countdown 100 down to 0 show the dialog, 101 in all, and the next
        // one, at -1, ends it.
        dialogTiles.getFrame(0).drawAt(graphics, 320 - dialogWidth / 2, 180 - dialogHeight / 2 + 10, 0);
        drawText(graphics, "Continue ?", 320, 180 - continueDialogHeight / 2 + 10, 17, 2);
        // continuesLeft counts continues, not the coin balance.
        drawText(graphics, "  " + continuesLeft, 290, 180 - continueDialogHeight / 2 + 40, 20, 2);
        graphics.drawImage(coinIcon, 325, 180 - continueDialogHeight / 2 + 30, 20);
        graphics.setColor(-1);
        graphics.fillRect(320 - continueDialogWidth / 2 + 50, 180 - continueDialogHeight / 2 + 70, 100, 7);
        graphics.setColor(16711680);
        graphics.fillRect(320 - continueDialogWidth / 2 + 50, 180 - continueDialogHeight / 2 + 70, countdown, 7);
        if (countdown >= 0) {
            countdown--;
            if (screenState == 7) {
                graphics.setColor(0);
                graphics.fillRect(6, 340, 25, 17);
            }
            drawText(graphics, "OK", 10, 342, 20, 2);
            return;
        }
        // Countdown ran out: go to game over
        continuePending = false;
        countdown = 100;
        loadMenuAssets();
        stopTimerPowerup();
        stopMagnetPowerup();
        loadPauseAssets();
        screenState = 24;
        setupScreen();
    }

    public void paintGameplay(Graphics graphics) {
        // Speeds 16 to 21 are remembered for a later continue.
        if (scrollSpeed > 15 && scrollSpeed < 22) {
            lastBaseSpeed = scrollSpeed;
        }
        // The world is drawn 40 px lower than the screen origin, and the sky image is tiled across
        // the full 640 px.
        graphics.setColor(141, 255, 255);
        graphics.fillRect(0, 0, 640, 360);
        graphics.translate(0, 40);
        for (int x = 0; x < 640; x += skyImage.getWidth()) {
            graphics.drawImage(skyImage, x, 0, 20);
        }
        // paintTerrain sets hasBarrierTile again each frame.
        hasBarrierTile = false;
        barrierVisible = false;
        // Far and mid scenery go first, then each background layer twice side by side, then
        // terrain and ground after the last layer.
        for (int i = 0; i < bgLayerImages.length; i++) {
            if (i == 0) {
                paintFarBackdrop(graphics);
                paintBackdrop(graphics);
            }
            graphics.drawImage(bgLayerImages[i], bgOffsets[i] + bgLayerImages[i].getWidth(),
                    GameConstants.LAYER_BASE_Y[i] - bgLayerImages[i].getHeight(), 20);
            graphics.drawImage(bgLayerImages[i], bgOffsets[i], GameConstants.LAYER_BASE_Y[i] - bgLayerImages[i].getHeight(), 20);
            if (i == bgLayerImages.length - 1) {
                paintTerrain(graphics);
                if (hasBarrierTile) {
                    // Redraw the backdrop inside the barrier tile's area
                    barrierVisible = true;
                    Hitbox[] boxes = new Hitbox[1];
                    boxes[0] = new Hitbox();
                    terrainTiles[10].getFrame(0).getHitboxes(0, boxes);
                    // The barrier box comes from terrain set 10 frame 0, placed at layout entry
                    // 25's position.
                    boxes[0].translate(scrollOffset + GameConstants.SCENERY_LAYOUT[0][25][1],
                            GameConstants.SCENERY_LAYOUT[0][25][2]);
                    graphics.setClip(boxes[0].x, boxes[0].y, boxes[0].getWidth(0), boxes[0].getHeight(0));
                    paintFarBackdrop(graphics);
                    paintBackdrop(graphics);
                    graphics.setClip(0, 0, 640, 1080);
                }
                groundSprite.drawAt(graphics, groundOffset, GameConstants.LAYER_BASE_Y[2] - groundSprite.getHeight(0), 0);
                groundSprite.drawAt(graphics, groundOffset + groundSprite.getWidth(0),
                        GameConstants.LAYER_BASE_Y[2] - groundSprite.getHeight(0), 0);
            }
        }
        // Remaining draw order, back to front: scroll panel, then with the 40 px shift undone the
        // sky sprite, chaser icon, shadow, obstacles, chaser, fixed marker, player, obstacle
        // overlays, pickups, the marker on the player, and the HUD 8 px higher.
        paintScrollPanel(graphics);
        graphics.translate(0, -40);
        paintSkySprite(graphics);
        paintChaserIcons(graphics);
        // While blinking, shadow and player show only on even blinkTimer values.
        if (blinkActive) {
            if (blinkTimer % 2 == 0) {
                player.paintShadow(graphics);
            }
        } else {
            player.paintShadow(graphics);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).paint(graphics);
        }
        chaserSprite.drawAt(graphics, chaserX, 355, 0);
        paintMarkerFixed(graphics);
        if (blinkActive) {
            if (blinkTimer % 2 == 0) {
                player.paint(graphics);
            }
        } else {
            player.paint(graphics);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).paintOverlay(graphics);
        }
        for (int i = 0; i < pickups.size(); i++) {
            ((Pickup) pickups.elementAt(i)).paint(graphics);
        }
        paintMarkerOnPlayer(graphics);
        graphics.translate(0, -8);
        paintHud(graphics);
        graphics.translate(0, 8);
        graphics.setClip(0, 0, 640, 360);
        graphics.setColor(0);
        // Distance in meters. Example: 12,345 px reads 1234 m.
        drawWrappedText(graphics, " " + distance / 10 + " m", 640, 10, 49, 20, 4);
        // Overlays come last so they cover the world; the continue dialog ends the paint.
        if (tutorialStep < tutorialLimit) {
            paintTutorialPrompt(graphics);
        }
        if (hintVisible) {
            paintHint(graphics);
        }
        if (continuePending) {
            paintContinueDialog(graphics);
            return;
        }
        if (tutorialStep >= tutorialLimit) {
            graphics.setColor(65280);
            for (int i = 0; i < 5; i++) {
                graphics.drawLine(635 - (5 - i), 353 + i, 635 + (5 - i), 353 + i);
            }
            return;
        }
    }

    public void paintHud(Graphics graphics) {
        // HUD: panel frames, icons for owned power-ups, the timer and magnet countdowns, the
        // counter for the player's active power-up and the coin count.
        graphics.setClip(0, 0, 1000, 1000);
        panelTiles.getFrame(0).drawAt(graphics, 0, 60, 0);
        panelTiles.getFrame(1).drawAt(graphics, 640, 5, 0);
        // During cooldown the icons use frames 2 to 5 clipped to a strip rising from the bottom,
        // its height cooldownTicks / 300 of the icon height. Example: a 60 px icon at 150 ticks
        // shows its bottom 30 px.
        if (cooldownActive) {
            // Power-up icons fill up while the cooldown runs
            int fillHeight = cooldownTicks * panelTiles.getFrame(2).getHeight(0) / 300;
            graphics.setClip(0, 5 + panelTiles.getFrame(2).getHeight(0) - fillHeight + 3 + 5, 640, fillHeight);
            if (stockPowerBike > 0) {
                panelTiles.getFrame(2).drawAt(graphics, 640, 5, 0);
            }
            if (stockRollerSkates > 0) {
                panelTiles.getFrame(3).drawAt(graphics, 640, 5, 0);
            }
            if (stockAirGlider > 0) {
                panelTiles.getFrame(4).drawAt(graphics, 640, 5, 0);
            }
            if (stockPowerMask > 0) {
                panelTiles.getFrame(5).drawAt(graphics, 640, 5, 0);
            }
            graphics.setClip(0, 0, 640, 1080);
        } else {
            // Without cooldown, frames 6 to 9 show each owned icon whole.
            if (stockPowerBike > 0) {
                panelTiles.getFrame(6).drawAt(graphics, 640, 5, 0);
            }
            if (stockRollerSkates > 0) {
                panelTiles.getFrame(7).drawAt(graphics, 640, 5, 0);
            }
            if (stockAirGlider > 0) {
                panelTiles.getFrame(8).drawAt(graphics, 640, 5, 0);
            }
            if (stockPowerMask > 0) {
                panelTiles.getFrame(9).drawAt(graphics, 640, 5, 0);
            }
        }
        // Timer countdown: seconds left are timerDuration minus the elapsed ticks, counting -1 as
        // 0 and never shown below 0; in the last 3 seconds the panel switches to animation 6.
        // Example: duration 10 after 8 ticks shows 2 with animation 6.
        if (!timerActive) {
            if (speedPanel.getAnimation() != 0) {
                speedPanel.setAnimation(0);
            }
        } else {
            if (timerTicks <= timerDuration - 3) {
                if (timerPanel.getAnimation() != 5) {
                    timerPanel.setAnimation(5);
                }
            } else if (timerPanel.getAnimation() != 6) {
                timerPanel.setAnimation(6);
            }
            timerPanel.paint(graphics);
            int elapsed;
            if (timerTicks < 0) {
                elapsed = 0;
            } else {
                elapsed = timerTicks;
            }
            if (timerDuration - elapsed >= 0) {
                drawWrappedText(graphics, "" + (timerDuration - elapsed), 640, 508, 80, 24, 4);
            } else {
                drawWrappedText(graphics, "0", 640, 508, 80, 24, 4);
            }
        }
        speedPanel.paint(graphics);
        // Magnet countdown, drawn the same way on gliderPanel with animations 2 and 3.
        if (magnetActive) {
            if (magnetTicks <= magnetDuration - 3) {
                if (gliderPanel.getAnimation() != 2) {
                    gliderPanel.setAnimation(2);
                }
            } else if (gliderPanel.getAnimation() != 3) {
                gliderPanel.setAnimation(3);
            }
            gliderPanel.paint(graphics);
            int elapsed;
            if (magnetTicks < 0) {
                elapsed = 0;
            } else {
                elapsed = magnetTicks;
            }
            if (magnetDuration - elapsed >= 0) {
                drawWrappedText(graphics, "" + (magnetDuration - elapsed), 640, 508, 80, 24, 4);
            } else {
                drawWrappedText(graphics, "0", 640, 508, 80, 24, 4);
            }
        }
        // The counter panel shows the player's current power-up: glider (12, 13) with animations
        // 12 and 13, bike (9, 10) with 8 and 9, skates (18 to 20) with 4 and 7, mask (11) with 10
        // and 11. Each shows its time minus powerTicks, floored at 0, and switches animation in
        // the last 3 seconds.
        if (player.state != 13 && player.state != 12) {
            if (player.state != 9 && player.state != 10) {
                if (player.state != 18 && player.state != 19 && player.state != 20) {
                    if (player.state == 11) {
                        if (powerTicks <= player.maskTime - 3) {
                            if (countPanel.getAnimation() != 10) {
                                countPanel.setAnimation(10);
                            }
                        } else if (countPanel.getAnimation() != 11) {
                            countPanel.setAnimation(11);
                        }
                        countPanel.paint(graphics);
                        short elapsed;
                        if (powerTicks < 0) {
                            elapsed = 0;
                        } else {
                            elapsed = powerTicks;
                        }
                        if (player.maskTime - elapsed >= 0) {
                            drawWrappedText(graphics, "" + (player.maskTime - elapsed), 640, 601, 113, 24, 4);
                        } else {
                            drawWrappedText(graphics, "0", 640, 601, 113, 24, 4);
                        }
                    }
                } else {
                    if (powerTicks <= player.skatesTime - 3) {
                        if (countPanel.getAnimation() != 4) {
                            countPanel.setAnimation(4);
                        }
                    } else if (countPanel.getAnimation() != 7) {
                        countPanel.setAnimation(7);
                    }
                    countPanel.paint(graphics);
                    short elapsed;
                    if (powerTicks < 0) {
                        elapsed = 0;
                    } else {
                        elapsed = powerTicks;
                    }
                    if (player.skatesTime - elapsed >= 0) {
                        drawWrappedText(graphics, "" + (player.skatesTime - elapsed), 640, 601, 113, 24, 4);
                    } else {
                        drawWrappedText(graphics, "0", 640, 601, 113, 24, 4);
                    }
                }
            } else {
                if (powerTicks <= player.bikeTime - 3) {
                    if (countPanel.getAnimation() != 8) {
                        countPanel.setAnimation(8);
                    }
                } else if (countPanel.getAnimation() != 9) {
                    countPanel.setAnimation(9);
                }
                countPanel.paint(graphics);
                short elapsed;
                if (powerTicks < 0) {
                    elapsed = 0;
                } else {
                    elapsed = powerTicks;
                }
                if (player.bikeTime - elapsed >= 0) {
                    drawWrappedText(graphics, "" + (player.bikeTime - elapsed), 640, 601, 113, 24, 4);
                } else {
                    drawWrappedText(graphics, "0", 640, 601, 113, 24, 4);
                }
            }
        } else {
            if (powerTicks <= player.gliderTime - 3) {
                if (countPanel.getAnimation() != 12) {
                    countPanel.setAnimation(12);
                }
            } else if (countPanel.getAnimation() != 13) {
                countPanel.setAnimation(13);
            }
            countPanel.paint(graphics);
            short elapsed;
            if (powerTicks < 0) {
                elapsed = 0;
            } else {
                elapsed = powerTicks;
            }
            if (player.gliderTime - elapsed >= 0) {
                drawWrappedText(graphics, "" + (player.gliderTime - elapsed), 640, 601, 113, 24, 4);
            } else {
                drawWrappedText(graphics, "0", 640, 601, 113, 24, 4);
            }
        }
        drawWrappedText(graphics, "" + runCoins, 640, 603, 82, 24, 4);
    }

    // Middle scenery layer, scrolled at 80%
    public void paintBackdrop(Graphics graphics) {
        int[][] layout = GameConstants.SCENERY_LAYOUT[1];
        for (int i = 0; i < layout.length; i++) {
            // Layout entries are {id, x, y}: id / 10 picks the tile group and id % 10 the frame.
            // Pieces are drawn at 80% of backdropOffset + x and skipped once their right edge is left
            // of -320 or their left edge is past 960. backdropOffset -500 with x 1000 draws at 400. All
            // pieces share y 261.
            if ((backdropOffset + layout[i][1]) * 80 / 100
                    + backdropTiles[layout[i][0] / 10].getFrame(layout[i][0] % 10).getOffsetX(0)
                    + backdropTiles[layout[i][0] / 10].getFrame(layout[i][0] % 10).getWidth(0) > -320
                    && (backdropOffset + layout[i][1]) * 80 / 100 < 960 && (layout[i][0] / 10 != 12 || !barrierVisible)) {
                // Group 12 pieces are left out while barrierVisible, so the redraw inside the
                // barrier box does not include them.
                backdropTiles[layout[i][0] / 10].drawFrame(graphics, layout[i][0] % 10,
                        (backdropOffset + layout[i][1]) * 80 / 100, 261 + 0 * (219 - layout[i][2]), 0);
            }
        }
    }

    // Far scenery layer, scrolled at 50%
    public void paintFarBackdrop(Graphics graphics) {
        int[][] layout = GameConstants.SCENERY_LAYOUT[2];
        for (int i = 0; i < layout.length; i++) {
            // Drawn at half of farBackdropOffset + x, with no culling.
            backdropTiles[layout[i][0] / 10].drawFrame(graphics, layout[i][0] % 10,
                    (farBackdropOffset + layout[i][1]) * 50 / 100, 261 + 0 * (219 - layout[i][2]), 0);
        }
    }

    private void paintTerrain(Graphics graphics) {
        int[][] layout = GameConstants.SCENERY_LAYOUT[0];
        for (int i = 0; i < layout.length; i++) {
            // Terrain pieces move at full scroll speed; any layout entry in group 10 marks the
            // barrier tile for paintGameplay.
            terrainTiles[layout[i][0] / 10].drawFrame(graphics, layout[i][0] % 10, scrollOffset + layout[i][1],
                    layout[i][2], 0);
            if (layout[i][0] / 10 == 10) {
                hasBarrierTile = true;
            }
        }
    }

    public void loadLevelImage() {
        if (shopIcon == null) {
            shopIcon = ResourceLoader.getImage(1037);
        }
    }

    public void freeLevelImage() {
        shopIcon = null;
    }

    // Sets soft-key labels, titles and menu ranges for the current screen
    public void setupScreen() {
        // Sets the soft-key labels, titles, option ranges and screen-specific resources for the
        // screen just assigned to screenState; callers change screenState first and then call
        // this.
        switch (screenState) {
            case 2:
                leftLabelId = 14;
                rightLabelId = 15;
                menuImage = ResourceLoader.getImage(1048);
                titleId = 0;
                titleY = 170;
                return;
            case 3:
                leftLabelId = 8;
                rightLabelId = 0;
                return;
            case 4:
                // Entering the main menu resets the tutorial so the next run offers it, releases
                // the run, restores the saved menu position and loads the menu images.
                tutorialStep = 0;
                tutorialCompleted = false;
                leftLabelId = 0;
                rightLabelId = 0;
                releaseGameAssets();
                firstOption = 17;
                lastOption = 24;
                menuScrollY = returnScrollY;
                selectedOption = returnOption;
                confirmDelay = 3;
                moveRemaining = 0;
                arrowShift = 0;
                confirmPending = false;
                loadPauseAssets();
                loadMenuAssets();
                slideOffset = 0;
                return;
            case 6:
                leftLabelId = 13;
                rightLabelId = 6;
                titleId = 29;
                titleY = 20;
                // Screen 6 loads the images the loading screen's tips show.
                coinIcon = ResourceLoader.getImage(11276);
                rewardImageA = ResourceLoader.getImage(21508);
                rewardImageB = ResourceLoader.getImage(21510);
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                return;
            case 7:
                rightLabelId = 7;
                return;
            case 9:
                leftLabelId = 5;
                rightLabelId = 12;
                titleId = 21;
                titleY = 90;
                selectedOption = 0;
                optionY = 185;
                firstOption = 67;
                lastOption = 68;
                return;
            case 11:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 23;
                titleY = 90;
                selectedOption = 0;
                return;
            case 12:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 22;
                titleY = 90;
                selectedOption = 0;
                return;
            case 13:
            case 26:
                leftLabelId = 14;
                rightLabelId = 15;
                titleId = 1;
                titleY = 90;
                return;
            case 14:
                stopSounds();
                leftLabelId = 0;
                rightLabelId = 6;
                firstOption = 31;
                lastOption = 32;
                optionY = 144;
                optionGap = 45;
                selectedOption = 0;
                return;
            case 15:
                leftLabelId = 0;
                rightLabelId = 12;
                firstOption = 36;
                lastOption = 37;
                optionY = 185;
                titleY = 90;
                optionGap = 25;
                selectedOption = 0;
                confirmDelay = 2;
                confirmPending = false;
                return;
            case 19:
                leftLabelId = 14;
                rightLabelId = 15;
                titleId = 2;
                titleY = 170;
                break;
            case 20:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 36;
                selectedOption = 0;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                subtitleId = 36;
                titleY = 90;
                return;
            case 21:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 37;
                selectedOption = 0;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                subtitleId = 37;
                titleY = 90;
                return;
            case 22:
                leftLabelId = 8;
                rightLabelId = 6;
                titleId = 30;
                titleY = 55;
                titleY = 170;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                return;
            case 23:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 19;
                titleY = 90;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                selectedOption = 0;
                return;
            case 24:
                {
                    // Run finished: tally score and save
                    displayedScore = distance;
                    stopSounds();
                    titleY = 125;
                    scrollThumbPx = 0;
                    scrollAmount = 0;
                    scrollPosY = 0;
                    titleId = 28;
                    // Score example: distance 5000, 30 coins, two power-up uses and three thugs
                    // give 5000 + 300 + 200 + 300 = 5800. The coins are added to the balance
                    // before saving.
                    coinBalance += runCoins;
                    int powerBonus = (shieldUses + timerUses + magnetUses + bikeUses) * 100;
                    runScore = distance + runCoins * 10 + powerBonus + thugsDefeated * 100;
                    newHighScore = runScore >= highScore;
                    if (newHighScore) {
                        highScore = runScore;
                    }
                    bestDistance = distance / 10 > bestDistance ? distance / 10 : bestDistance;
                    totalDistance += distance / 10;
                    totalCoins += runCoins;
                    leftLabelId = 16;
                    rightLabelId = 6;
                    saveLoadProgress(1);
                    // The run is released, then the game-over frames are loaded into markerTiles
                    // for paintGameOver.
                    releaseGameAssets();
                    loadMenuAssets();
                    markerTiles = ResourceLoader.loadTileSet(2048);
                    markerTiles.setData(ResourceLoader.loadBytes(2049));
                    return;
                }
            case 25:
                // A random tip between strings 58 and 64 is shown while loading.
                titleId = randomRange(58, 64);
                loadResultImages();
                return;
            case 27:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 19;
                subtitleId = 65;
                // Subtitle 66 replaces 65 once every upgrade has reached level 5.
                if (magnetLevel >= 5 && maskLevel >= 5 && skatesLevel >= 5 && gliderLevel >= 5 && timerLevel >= 5
                        && bikeLevel >= 5) {
                    subtitleId = 66;
                }
                titleY = 90;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                selectedOption = 0;
                stockListY = 0;
                upgradeListY = 0;
                return;
            case 28:
                leftLabelId = 0;
                rightLabelId = 12;
                firstOption = 40;
                lastOption = 41;
                optionY = 175;
                titleY = 90;
                optionGap = 25;
                selectedOption = 0;
                confirmDelay = 2;
                confirmPending = false;
                titleId = 39;
                return;
            case 29:
                leftLabelId = 8;
                rightLabelId = 0;
                return;
            case 30:
                leftLabelId = 0;
                rightLabelId = 12;
                return;
            case 31:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 67;
                titleY = 170;
                selectedOption = 0;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                titleY = 90;
                return;
            case 32:
                leftLabelId = 0;
                rightLabelId = 12;
                titleId = 68;
                titleY = 170;
                selectedOption = 0;
                scrollThumbPx = 0;
                scrollAmount = 0;
                scrollPosY = 0;
                titleY = 90;
                return;
            default:
                break;
        }
    }

    public void paintLogo(Graphics graphics) {
        titleY = 85;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 640, 360);
        graphics.drawImage(logoImage, 320 - logoImage.getWidth() / 2, 180 - logoImage.getHeight() / 2, 20);
        // The logo stays for 31 paints, then the splash image is loaded and screen 1 begins.
        splashFrames++;
        if (splashFrames > 30) {
            logoImage = null;
            titleImage = ResourceLoader.getImage(1050);
            splashFrames = 0;
            screenState = 1;
            setupScreen();
        }
    }

    public void paintSplash(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 640, 360);
        graphics.drawImage(titleImage, 320 - titleImage.getWidth() / 2, 180 - titleImage.getHeight() / 2, 20);
        splashFrames++;
        if (splashFrames > 30) {
            titleImage = null;
            splashFrames = 0;
            screenState = 2;
            setupScreen();
        }
    }

    public void paintSoundPrompt(Graphics graphics) {
        graphics.setColor(1);
        graphics.fillRect(0, 0, 640, 360);
        drawWrappedText(graphics, stringTable.get(titleId), 580, 320, titleY, 17, 2);
        paintSoftKeys(graphics);
    }

    public void paintTitleScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 640, 360);
        graphics.drawImage(menuImage, 0, 0, 20);
        graphics.setColor(-1);
        paintSoftKeys(graphics);
    }

    public void loadMenuAssets() {
        // Menu and store tiles are loaded only if missing; activeTiles then points to the menu
        // tiles.
        if (menuTiles == null) {
            menuTiles = ResourceLoader.loadTileSet(26625);
            menuTiles.setData(ResourceLoader.loadBytes(26627));
        }
        if (storeTiles == null) {
            storeTiles = ResourceLoader.loadTileSet(1024);
            storeTiles.setData(ResourceLoader.loadBytes(1028));
        }
        activeTiles = menuTiles;
    }

    public void clearHelpSprite() {
        helpSprite = null;
        helpTiles = null;
    }

    public void clearHelpIcon() {
        helpIcon = null;
    }

    public void freeMenuTiles() {
        menuTiles = null;
    }

    public void paintMainMenu(Graphics graphics) {
        // The title image is dropped once the menu appears.
        menuImage = null;
        paintMenuBackground(graphics);
        if (screenState == 4) {
            // The strip frame for the selected option is drawn at menuScrollY and again 400 px
            // lower, clipped to y 115 to 265, so scrolling past one copy shows the other. The
            // sound overlay uses frames 10 and 11 when option 4 is selected and 8 and 9 otherwise,
            // chosen by soundOn.
            graphics.translate(160, 0);
            menuTiles.getFrame(15).drawAt(graphics, 0, 0, 0);
            graphics.setClip(0, 115, 640, 150);
            int scrollY = this.menuScrollY;
            menuTiles.getFrame(selectedOption).drawAt(graphics, 320, scrollY, 0);
            menuTiles.getFrame(selectedOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).drawAt(graphics, 320, scrollY, 0);
            menuTiles.getFrame(selectedOption).drawAt(graphics, 320, scrollY + 400, 0);
            menuTiles.getFrame(selectedOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).drawAt(graphics, 320,
                    scrollY + 400, 0);
            graphics.setClip(0, 0, 640, 1080);
            menuTiles.getFrame(13).drawAt(graphics, 320, 85 - (arrowShift > 0 ? 2 : 0), 0);
            menuTiles.getFrame(14).drawAt(graphics, 320, 280 + (arrowShift < 0 ? 2 : 0), 0);
            graphics.translate(-160, 0);
            // handleInput waits on this count before opening a confirmed choice; from 3 it takes 3
            // paints.
            if (confirmPending && confirmDelay > 0) {
                confirmDelay--;
            }
        } else if (screenState == 14) {
            paintMenuBackground(graphics);
            graphics.translate(150, 0);
            dialogTiles.getFrame(0).drawAt(graphics, 320 - dialogWidth / 2, 180 - dialogHeight / 2 + 10, 0);
            // Pause options are spaced 50 px apart, and option 32 appends the sound state string
            // 34 or 35.
            for (int i = 0; i <= lastOption - firstOption; i++) {
                if (firstOption + i == 32) {
                    if (i == selectedOption) {
                        drawText(graphics, stringTable.get(firstOption + i) + " " + stringTable.get(soundOn ? 34 : 35), 320,
                                optionY + i * 50, 17, 2);
                    } else {
                        drawText(graphics, stringTable.get(firstOption + i) + " " + stringTable.get(soundOn ? 34 : 35), 320,
                                optionY + i * 50, 17, 2);
                    }
                } else if (i == selectedOption) {
                    drawText(graphics, stringTable.get(firstOption + i), 320, optionY + i * 50, 17, 2);
                } else {
                    drawText(graphics, stringTable.get(firstOption + i), 320, optionY + i * 50, 17, 2);
                }
            }
        }
        graphics.translate(-150, 0);
        paintSoftKeys(graphics);
    }

    public void paintMenuBackground(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(overlayImage, 185, 100, 17);
    }

    public void paintMenuScreen(Graphics graphics) {
        paintMenuBackground(graphics);
        // Store item screen: coins, stock and price of the selected item, with the price and the
        // Purchase label in font 3 when the balance is short.
        if (screenState == 23) {
            graphics.translate(350, 0);
            menuTiles.getFrame(41).paint(graphics);
            graphics.translate(-350, 0);
            graphics.translate(150, 0);
            drawText(graphics, "COINS: " + coinBalance, 315, 140, 20, 2);
            switch (selectedOption) {
                case 0:
                    drawText(graphics, "STOCK: " + stockPowerMask, 315, 190, 20, 2);
                    if (coinBalance >= 2000) {
                        drawText(graphics, "COST: 2000", 315, 165, 20, 2);
                        drawText(graphics, "Purchase", -145, 345, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 2000", 315, 165, 20, 3);
                    drawText(graphics, "Purchase", -145, 345, 20, 3);
                    break;
                case 1:
                    drawText(graphics, "STOCK: " + stockRollerSkates, 315, 190, 20, 2);
                    if (coinBalance >= 1000) {
                        drawText(graphics, "COST: 1000", 315, 165, 20, 2);
                        drawText(graphics, "Purchase", -145, 345, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 1000", 315, 165, 20, 3);
                    drawText(graphics, "Purchase", -145, 345, 20, 3);
                    break;
                case 2:
                    drawText(graphics, "STOCK: " + stockAirGlider, 315, 190, 20, 2);
                    if (coinBalance >= 1000) {
                        drawText(graphics, "COST: 1000", 315, 165, 20, 2);
                        drawText(graphics, "Purchase", -145, 345, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 1000", 315, 165, 20, 3);
                    drawText(graphics, "Purchase", -145, 345, 20, 3);
                    break;
                case 3:
                    drawText(graphics, "STOCK: " + stockPowerBike, 315, 190, 20, 2);
                    if (coinBalance >= 800) {
                        drawText(graphics, "COST: 800", 315, 165, 20, 2);
                        drawText(graphics, "Purchase", -145, 345, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 800", 315, 165, 20, 3);
                    drawText(graphics, "Purchase", -145, 345, 20, 3);
                    break;
                default:
                    break;
            }
            storeTiles.getFrame(selectedOption + 6).paint(graphics);
            drawWrappedText(graphics, stockNames[selectedOption], 640, 320, titleY, 17, 2);
            storeTiles.getFrame(11).paint(graphics);
            storeTiles.getFrame(10).paint(graphics);
            graphics.translate(-150, 0);
        } else if (screenState == 27) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(overlayImage, 185, 100, 17);
            graphics.translate(150, 0);
            graphics.setClip(0, 70, 640, 180);
            // Six level bars at 60 px steps from upgradeListY, each showing frame 13 plus its
            // level; the highlight frame follows stockListY.
            storeTiles.getFrame(21).drawAt(graphics, 200, upgradeListY, 0);
            storeTiles.getFrame(13 + maskLevel).drawAt(graphics, 200, upgradeListY, 0);
            storeTiles.getFrame(13 + skatesLevel).drawAt(graphics, 200, upgradeListY + 60, 0);
            storeTiles.getFrame(13 + gliderLevel).drawAt(graphics, 200, upgradeListY + 120, 0);
            storeTiles.getFrame(13 + magnetLevel).drawAt(graphics, 200, upgradeListY + 180, 0);
            storeTiles.getFrame(13 + bikeLevel).drawAt(graphics, 200, upgradeListY + 240, 0);
            storeTiles.getFrame(13 + timerLevel).drawAt(graphics, 200, upgradeListY + 300, 0);
            storeTiles.getFrame(20).drawAt(graphics, 200, stockListY, 0);
            graphics.setClip(-1000, 0, 2000, 1000);
            graphics.drawImage(scrollDownIcon, 320, 265, 24);
            graphics.drawImage(scrollUpIcon, 320, 55, 24);
            switch (selectedOption) {
                case 0:
                    // Shows the next level's price while the upgrade is below 5, in font 3 when
                    // the balance is short.
                    if (maskLevel < 5) {
                        if (coinBalance >= GameConstants.MASK_UPGRADE_COSTS[maskLevel]) {
                            drawText(graphics, "COST: " + GameConstants.MASK_UPGRADE_COSTS[maskLevel], 390,
                                    stockListY + 75 + 35, 24, 2);
                            drawText(graphics, "Upgrade", -145, 345, 20, 2);
                            drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameConstants.MASK_UPGRADE_COSTS[maskLevel], 390, stockListY + 75 + 35,
                                24, 3);
                        drawText(graphics, "Upgrade", -145, 345, 20, 3);
                        drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 3);
                    }
                    break;
                case 1:
                    if (skatesLevel < 5) {
                        if (coinBalance >= GameConstants.SKATES_UPGRADE_COSTS[skatesLevel]) {
                            drawText(graphics, "COST: " + GameConstants.SKATES_UPGRADE_COSTS[skatesLevel], 390,
                                    stockListY + 75 + 35, 24, 2);
                            drawText(graphics, "Upgrade", -145, 345, 20, 2);
                            drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameConstants.SKATES_UPGRADE_COSTS[skatesLevel], 390,
                                stockListY + 75 + 35, 24, 3);
                        drawText(graphics, "Upgrade", -145, 345, 20, 3);
                        drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 3);
                    }
                    break;
                case 2:
                    if (gliderLevel < 5) {
                        if (coinBalance >= GameConstants.GLIDER_UPGRADE_COSTS[gliderLevel]) {
                            drawText(graphics, "COST: " + GameConstants.GLIDER_UPGRADE_COSTS[gliderLevel], 390,
                                    stockListY + 75 + 35, 24, 2);
                            drawText(graphics, "Upgrade", -145, 345, 20, 2);
                            drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameConstants.GLIDER_UPGRADE_COSTS[gliderLevel], 390,
                                stockListY + 75 + 35, 24, 3);
                        drawText(graphics, "Upgrade", -145, 345, 20, 3);
                        drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 3);
                    }
                    break;
                case 3:
                    if (magnetLevel < 5) {
                        if (coinBalance >= GameConstants.MAGNET_UPGRADE_COSTS[magnetLevel]) {
                            drawText(graphics, "COST: " + GameConstants.MAGNET_UPGRADE_COSTS[magnetLevel], 390,
                                    stockListY + 75 + 35, 24, 2);
                            drawText(graphics, "Upgrade", -145, 345, 20, 2);
                            drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameConstants.MAGNET_UPGRADE_COSTS[magnetLevel], 390,
                                stockListY + 75 + 35, 24, 3);
                        drawText(graphics, "Upgrade", -145, 345, 20, 3);
                        drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 3);
                    }
                    break;
                case 4:
                    if (bikeLevel < 5) {
                        if (coinBalance >= GameConstants.BIKE_UPGRADE_COSTS[bikeLevel]) {
                            drawText(graphics, "COST: " + GameConstants.BIKE_UPGRADE_COSTS[bikeLevel], 390,
                                    stockListY + 75 + 35, 24, 2);
                            drawText(graphics, "Upgrade", -145, 345, 20, 2);
                            drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameConstants.BIKE_UPGRADE_COSTS[bikeLevel], 390, stockListY + 75 + 35,
                                24, 3);
                        drawText(graphics, "Upgrade", -145, 345, 20, 3);
                        drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 3);
                    }
                    break;
                case 5:
                    if (timerLevel < 5) {
                        if (coinBalance >= GameConstants.TIMER_UPGRADE_COSTS[timerLevel]) {
                            drawText(graphics, "COST: " + GameConstants.TIMER_UPGRADE_COSTS[timerLevel], 390,
                                    stockListY + 75 + 35, 24, 2);
                            drawText(graphics, "Upgrade", -145, 345, 20, 2);
                            drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameConstants.TIMER_UPGRADE_COSTS[timerLevel], 390,
                                stockListY + 75 + 35, 24, 3);
                        drawText(graphics, "Upgrade", -145, 345, 20, 3);
                        drawText(graphics, "Coins Available: " + coinBalance, 320, 325, 17, 3);
                    }
                    break;
                default:
                    break;
            }
            graphics.translate(-150, 0);
        }
        if (screenState == 2 || screenState == 19) {
            drawWrappedText(graphics, stringTable.get(titleId), 580, 320, titleY + 10, 17, 2);
        }
        // Sub screens slide in from the right: the background pair sits at -slideOffset and 640 -
        // slideOffset while the main menu slides out.
        switch (screenState) {
            case 11:
                subtitleId = 43;
                graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
                graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
                activeTiles.getFrame(51).drawAt(graphics, 1120 - slideOffset, 0, 0);
                paintMenuSlideOut(graphics);
                drawWrappedText(graphics, stringTable.get(titleId), 640, 480 + (640 - slideOffset), titleY, 17, 2);
                paintScrollTextAt(graphics, 43, 160 + (640 - slideOffset), 140, 150, 110);
                if (scrollAmount > 45) {
                    drawWrappedText(graphics, "Privacy Policy", 640, 480, 230, 17, 3);
                    drawWrappedText(graphics, "_____ ___", 640, 480, 232, 17, 3);
                    drawWrappedText(graphics, "Tap", 640, 480, 255, 17, 3);
                }
                break;
            case 12:
                subtitleId = 42;
                graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
                graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
                activeTiles.getFrame(51).drawAt(graphics, 1120 - slideOffset, 0, 0);
                paintMenuSlideOut(graphics);
                drawWrappedText(graphics, stringTable.get(titleId), 640, 480 + (640 - slideOffset), titleY, 17, 2);
                paintScrollTextAt(graphics, 42, 160 + (640 - slideOffset), 140, 150, 110);
                break;
            case 13:
                subtitleId = 24;
                graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
                graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
                activeTiles.getFrame(51).drawAt(graphics, 1120 - slideOffset, 0, 0);
                paintMenuSlideOut(graphics);
                drawWrappedText(graphics, stringTable.get(titleId), 640, 480 + (640 - slideOffset), titleY, 17, 2);
                paintScrollTextAt(graphics, 1, 160 + (640 - slideOffset), 200, 150, 110);
                break;
            case 15:
                {
                    menuTiles.getFrame(0).paint(graphics);
                    titleId = 38;
                    graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                    graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
                    graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
                    activeTiles.getFrame(51).drawAt(graphics, 1120 - slideOffset, 0, 0);
                    paintMenuSlideOut(graphics);
                    drawWrappedText(graphics, stringTable.get(titleId), 640, 480 + (640 - slideOffset), titleY, 17, 2);
                    paintScrollTextAt(graphics, 47, 160 + (640 - slideOffset), 150, 150, 110);
                    break;
                }
            case 23:
                subtitleId = 51;
                graphics.translate(150, 0);
                paintScrollText(graphics, 51 + selectedOption, 220, 180, 70);
                graphics.translate(-150, 0);
                break;
            case 26:
                subtitleId = 25;
                drawWrappedText(graphics, stringTable.get(subtitleId), 640, 320, titleY - 2, 17, 4);
                paintScrollText(graphics, 4, 150, 180, 90);
                break;
            case 27:
                subtitleId = 65;
                if (magnetLevel >= 5 && maskLevel >= 5 && skatesLevel >= 5 && gliderLevel >= 5 && timerLevel >= 5
                        && bikeLevel >= 5) {
                    subtitleId = 66;
                }
                drawWrappedText(graphics, stringTable.get(subtitleId), 580, 470, 30, 17, 4);
                break;
            case 28:
                {
                    graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                    graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
                    graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
                    activeTiles.getFrame(51).drawAt(graphics, 1120 - slideOffset, 0, 0);
                    paintMenuSlideOut(graphics);
                    drawWrappedText(graphics, stringTable.get(titleId), 640, 480 + (640 - slideOffset), titleY, 17, 2);
                    for (int i = 0; i <= lastOption - firstOption; i++) {
                        if (i == selectedOption) {
                            drawText(graphics, stringTable.get(firstOption + i), 480 + (640 - slideOffset),
                                    optionY + i * 50 - 1, 17, 2);
                        } else {
                            drawText(graphics, stringTable.get(firstOption + i), 480 + (640 - slideOffset),
                                    optionY + i * 50 - 1, 17, 2);
                        }
                    }
                    break;
                }
            default:
                break;
        }
        // Each paint advances the slide 20 px, and soft keys appear only after it finishes.
        slideActive = false;
        if (slideOffset < 640) {
            slideOffset += 20;
            slideActive = true;
        }
        if (!slideActive) {
            paintSoftKeys(graphics);
        }
    }

    // Draws the main menu sliding out to the left while a sub screen slides in
    public void paintMenuSlideOut(Graphics graphics) {
        if (slideOffset < 640) {
            graphics.drawImage(overlayImage, 185 - slideOffset, 100, 17);
            graphics.translate(160, 0);
            graphics.setClip(-640, 115, 1280, 150);
            // The outgoing menu sits at 320 - slideOffset and repeats the main menu's strip
            // drawing with transitionOption.
            int menuX = 320 - slideOffset;
            int scrollY = this.menuScrollY;
            menuTiles.getFrame(transitionOption).drawAt(graphics, menuX, scrollY, 0);
            menuTiles.getFrame(transitionOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).drawAt(graphics, menuX,
                    scrollY, 0);
            menuTiles.getFrame(transitionOption).drawAt(graphics, menuX, scrollY + 400, 0);
            menuTiles.getFrame(transitionOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).drawAt(graphics, menuX,
                    scrollY + 400, 0);
            graphics.setClip(-640, 0, 1280, 360);
            menuTiles.getFrame(13).drawAt(graphics, menuX, 100 - (arrowShift > 0 ? 2 : 0), 0);
            menuTiles.getFrame(14).drawAt(graphics, menuX, 280 + (arrowShift < 0 ? 2 : 0), 0);
            graphics.translate(-160, 0);
        }
    }

    public void paintLevelMenu(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
        graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
        activeTiles.getFrame(51).drawAt(graphics, 960 - slideOffset, 0, 0);
        paintMenuSlideOut(graphics);
        for (int i = 0; i <= lastOption - firstOption; i++) {
            if (i == selectedOption) {
                drawText(graphics, stringTable.get(firstOption + i), 322 + (640 - slideOffset), optionY + i * 30 - 1, 17, 2);
            } else {
                drawText(graphics, stringTable.get(firstOption + i), 320 + (640 - slideOffset), optionY + i * 30, 17, 1);
            }
        }
        if (titleId != 0) {
            drawText(graphics, stringTable.get(titleId), 320 + (640 - slideOffset), titleY, 17, 2);
        }
        slideActive = false;
        if (slideOffset < 640) {
            slideOffset += 20;
            slideActive = true;
        }
        if (!slideActive) {
            paintSoftKeys(graphics);
        }
    }

    public void paintGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 640, 360);
        paintMenuBackground(graphics);
        graphics.translate(500, 0);
        activeTiles.getFrame(50).paint(graphics);
        graphics.translate(-500, 0);
        titleId = 28;
        graphics.translate(190, 0);
        // The cause frame and text follow triggerType: 0 uses text 55, 1 uses 57, 2 and 3 use 56.
        markerTiles.getFrame(triggerType).drawAt(graphics, 310, 190, 0);
        switch (triggerType) {
            case 0:
                paintScrollText(graphics, 55, 200, 590, 110);
                break;
            case 1:
                paintScrollText(graphics, 57, 200, 590, 110);
                break;
            case 2:
                paintScrollText(graphics, 56, 200, 590, 110);
                break;
            case 3:
                paintScrollText(graphics, 56, 200, 590, 110);
                break;
            default:
                break;
        }
        graphics.translate(-190, 0);
        if (displayedScore < highScore) {
            if (displayedScore < highScore - 100) {
                displayedScore += 100;
            } else if (displayedScore < highScore - 10) {
                displayedScore += 10;
            } else if (displayedScore < highScore) {
                displayedScore++;
            }
        }
        drawWrappedText(graphics, "   Your Score :  " + runScore, 640, 500, titleY + 60 + 40, 17, 2);
        drawWrappedText(graphics, "   You Ran :  " + distance / 10 + " meters ", 640, 500, titleY + 80 + 40, 17, 2);
        drawWrappedText(graphics, "   Coins:  " + runCoins, 640, 510, titleY + 100 + 40, 17, 2);
        if (newHighScore) {
            if (blinkFrame == 4) {
                blinkFrame = 0;
            } else {
                blinkFrame++;
            }
            if (blinkFrame < 3) {
                drawWrappedText(graphics, "  New Highscore!!! ", 640, 505, titleY + 120 + 40, 17, 3);
            }
        }
        graphics.setClip(0, 0, 1000, 1000);
        drawText(graphics, stringTable.get(leftLabelId), 5, 345, 20, 2);
        paintSoftKeys(graphics);
        graphics.setColor(65280);
    }

    public void paintInfoScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
        graphics.drawImage(overlayImage, 320, 5, 17);
        activeTiles.getFrame(41).paint(graphics);
        drawWrappedText(graphics, stringTable.get(titleId), 640, 315, titleY, 17, 2);
        paintScrollText(graphics, 47, 150, 150, 110);
        paintSoftKeys(graphics);
    }

    public void paintNewsScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
        graphics.drawImage(overlayImage, 320, 5, 17);
        activeTiles.getFrame(41).paint(graphics);
        drawWrappedText(graphics, stringTable.get(titleId), 640, 315, titleY, 17, 2);
        paintScrollText(graphics, 47, 150, 150, 110);
        paintSoftKeys(graphics);
    }

    public void paintStats(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
        graphics.drawImage(overlayImage, 825 - slideOffset, 100, 17);
        drawWrappedText(graphics, stringTable.get(titleId), 640, 480 + (640 - slideOffset), titleY, 17, 2);
        activeTiles.getFrame(51).drawAt(graphics, 1120 - slideOffset, 0, 0);
        paintMenuSlideOut(graphics);
        drawWrappedText(graphics, "High Score", 640, 480 + (640 - slideOffset), titleY + 60, 17, 1);
        drawWrappedText(graphics, "" + highScore, 640, 480 + (640 - slideOffset), titleY + 60 + 20, 17, 1);
        drawWrappedText(graphics, "Longest Distance Run", 640, 480 + (640 - slideOffset), titleY + 60 + 40, 17, 1);
        drawWrappedText(graphics, bestDistance + " m", 640, 480 + (640 - slideOffset), titleY + 60 + 60, 17, 1);
        drawWrappedText(graphics, "Total Coins Collected", 640, 480 + (640 - slideOffset), titleY + 60 + 80, 17, 1);
        drawWrappedText(graphics, "" + totalCoins, 640, 480 + (640 - slideOffset), titleY + 60 + 100, 17, 1);
        if (titleId != 0) {
            drawText(graphics, stringTable.get(titleId), 480 + (640 - slideOffset), titleY, 17, 2);
        }
        slideActive = false;
        if (slideOffset < 640) {
            slideOffset += 20;
            slideActive = true;
        }
        if (!slideActive) {
            paintSoftKeys(graphics);
        }
    }

    public void paintOnlineInfo(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 640 - slideOffset, 0, 20);
        graphics.drawImage(overlayImage, 320, 5, 17);
        activeTiles.getFrame(41).paint(graphics);
        drawWrappedText(graphics, stringTable.get(titleId), 640, 315, titleY, 17, 2);
        paintSoftKeys(graphics);
    }

    public void paintLevelIntro(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(overlayImage, 185, 100, 17);
        graphics.translate(175, 0);
        drawWrappedText(graphics, stringTable.get(titleId), 640, 320, titleY - 10, 17, 4);
        graphics.drawImage(shopIcon, 320, 30, 17);
        dialogTiles.getFrame(0).drawAt(graphics, 320 - dialogWidth / 2 - 5, 180 - dialogHeight / 2 + 70, 0);
        paintScrollText(graphics, 49, 185, 180, 80);
        graphics.translate(-175, 0);
        graphics.setClip(0, 0, 1000, 1000);
        paintSoftKeys(graphics);
    }

    public void paintDeathPrompt(Graphics graphics) {}

    public final void paintSoftKeys(Graphics graphics) {
        graphics.setColor(0);
        // Left label at x 5 and right label right-aligned at 635; id 0 hides a label.
        if (leftLabelId != 0) {
            drawText(graphics, stringTable.get(leftLabelId), 5, 345, 20, 2);
        }
        if (rightLabelId != 0) {
            drawText(graphics, stringTable.get(rightLabelId), 635, 345, 24, 2);
        }
    }

    // Splits a string at '#' markers
    public String[] splitByHash(String text) {
        // Counts the '#' characters first to size the array, then cuts trimmed pieces off the
        // front; the last piece is whatever remains. Example: "a # b#c" gives "a", "b" and "c".
        int count = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '#') {
                count++;
            }
        }
        String[] parts = new String[count + 1];
        String rest = text.trim();
        for (int i = 0; i < count; i++) {
            int indexOf = rest.indexOf('#', 0);
            if (indexOf != -1) {
                parts[i] = rest.substring(0, indexOf).trim();
                rest = rest.substring(indexOf + 1);
            }
        }
        parts[count] = rest;
        return parts;
    }

    public void paintScrollText(Graphics graphics, int textId, int top, int width, int viewHeight) {
        // Screen 12 splices the MIDlet-Version property between the first two pieces of its text.
        if (screenState == 12) {
            String[] parts = splitByHash(stringTable.get(textId));
            String text = parts[0] + " " + super.midlet.getAppProperty("MIDlet-Version") + parts[1];
            hudRenderer.setText(fontSmall, text, width);
        } else if (screenState != 6 && screenState != 11 && screenState != 23 && screenState != 27 && screenState != 5) {
            hudRenderer.setText(fontSmall, stringTable.get(textId), width);
        } else {
            hudRenderer.setText(fontSmall, stringTable.get(textId), width);
        }
        // At the first line the text starts 3 px below top.
        if (scrollAmount == 0) {
            scrollPosY = top + 3;
        }
        // The clip height is rounded down to whole lines. Example: a 110 px view with 16 px lines
        // shows 6 lines in 96 px.
        int clipHeight = viewHeight / hudRenderer.getLineHeight() * hudRenderer.getLineHeight();
        updateKeys();
        this.scrollViewHeight = viewHeight;
        if (scrollTotal - scrollPageSize != 0) {
            scrollThumbPx = scrollAmount * this.scrollViewHeight / (scrollTotal - scrollPageSize);
        }
        graphics.setClip(0, top, 640, clipHeight);
        hudRenderer.draw(graphics, 320 - hudRenderer.getTextWidth() / 2, scrollPosY - 3, 17);
        if (screenState == 21) {
            helpSprite.update(frameTime);
            helpSprite.setX(285);
            helpSprite.setY(scrollPosY + 105);
            helpSprite.paint(graphics);
        }
        graphics.setClip(0, 0, 640, 1080);
        // Totals are recomputed after drawing, so handleInput's scroll limit uses the values of
        // the last paint.
        textHeight = hudRenderer.getLineHeight() * hudRenderer.getLineCount();
        scrollTotal = hudRenderer.getLineCount();
        scrollPageSize = viewHeight / hudRenderer.getLineHeight();
        // Arrows appear when more text lies below or above; screens 20, 21 and 23 place them
        // closer to the text.
        if (scrollTotal > scrollPageSize + scrollAmount) {
            if (screenState != 21 && screenState != 23 && screenState != 20) {
                graphics.drawImage(scrollDownIcon, 280, top + viewHeight + 20, 24);
            } else if (screenState != 23 && screenState != 21 && screenState != 20) {
                graphics.drawImage(scrollDownIcon, 280, top + viewHeight + 25, 24);
            } else {
                graphics.drawImage(scrollDownIcon, 280, top + viewHeight + 5, 24);
            }
        }
        if (scrollAmount > 0) {
            if (screenState != 21 && screenState != 23 && screenState != 20) {
                graphics.drawImage(scrollUpIcon, 375, top + viewHeight + 20, 24);
                return;
            }
            if (screenState == 23 || screenState == 21 || screenState == 20) {
                graphics.drawImage(scrollUpIcon, 370, top + viewHeight + 5, 24);
                return;
            }
            graphics.drawImage(scrollUpIcon, 370, top + viewHeight + 25, 24);
        }
    }

    /**
     * Same as paintScrollText, with the text block shifted right by left.
     */
    public void paintScrollTextAt(Graphics graphics, int textId, int left, int top, int width, int viewHeight) {
        if (screenState == 12) {
            String[] parts = splitByHash(stringTable.get(textId));
            String text = parts[0] + " " + super.midlet.getAppProperty("MIDlet-Version") + parts[1];
            hudRenderer.setText(fontSmall, text, width);
        } else if (screenState != 6 && screenState != 11 && screenState != 23 && screenState != 27 && screenState != 5) {
            hudRenderer.setText(fontSmall, stringTable.get(textId), width);
        } else {
            hudRenderer.setText(fontSmall, stringTable.get(textId), width);
        }
        if (scrollAmount == 0) {
            scrollPosY = top + 3;
        }
        int clipHeight = viewHeight / hudRenderer.getLineHeight() * hudRenderer.getLineHeight();
        this.scrollViewHeight = viewHeight;
        if (scrollTotal - scrollPageSize != 0) {
            scrollThumbPx = scrollAmount * this.scrollViewHeight / (scrollTotal - scrollPageSize);
        }
        graphics.setClip(left, top, 640, clipHeight);
        hudRenderer.draw(graphics, left + 320 - hudRenderer.getTextWidth() / 2, scrollPosY - 3, 17);
        graphics.setClip(0, 0, 640, 360);
        textHeight = hudRenderer.getLineHeight() * hudRenderer.getLineCount();
        scrollTotal = hudRenderer.getLineCount();
        scrollPageSize = viewHeight / hudRenderer.getLineHeight();
        if (scrollTotal > scrollPageSize + scrollAmount) {
            if (screenState != 21) {
                graphics.drawImage(scrollDownIcon, left + 320 - 2 - 8 - 20 - 10, top + viewHeight + 20, 24);
            } else {
                graphics.drawImage(scrollDownIcon, left + 320 - 10 - 20 - 10, top + viewHeight + 25, 24);
            }
        }
        if (scrollAmount > 0) {
            if (screenState != 21) {
                graphics.drawImage(scrollUpIcon, left + 320 + 20 + 8 + 20 + 10, top + viewHeight + 20, 24);
                return;
            }
            graphics.drawImage(scrollUpIcon, left + 320 + 20 + 8 + 20 + 10, top + viewHeight + 25, 24);
        }
    }

    public void drawWrappedText(Graphics graphics, String text, int width, int x, int y, int anchor, int fontId) {
        // fontId 1 to 4 select the small, medium, bold and large fonts. Anchor 24 right-aligns at
        // x, 17 centres on x, and any other value draws from x.
        switch (fontId) {
            case 1:
                {
                    hudRenderer.setText(fontSmall, text, width);
                    break;
                }
            case 2:
                {
                    hudRenderer.setText(fontMedium, text, width);
                    break;
                }
            case 3:
                {
                    hudRenderer.setText(fontBold, text, width);
                    break;
                }
            case 4:
                {
                    hudRenderer.setText(fontLarge, text, width);
                    break;
                }
            default:
                break;
        }
        if (anchor == 24) {
            hudRenderer.draw(graphics, x - hudRenderer.getTextWidth(), y, anchor);
            return;
        }
        hudRenderer.draw(graphics, anchor == 17 ? x - hudRenderer.getTextWidth() / 2 : x, y, anchor);
    }

    public void drawText(Graphics graphics, String text, int x, int y, int anchor, int fontId) {
        switch (fontId) {
            case 1:
                fontSmall.drawString(graphics, text, x, y, anchor);
                return;
            case 2:
                fontMedium.drawString(graphics, text, x, y, anchor);
                return;
            case 3:
                fontBold.drawString(graphics, text, x, y, anchor);
                return;
            case 4:
                fontLarge.drawString(graphics, text, x, y, anchor);
                break;
            default:
                break;
        }
    }

    public static void logDebug(String message) {
        System.out.println(message);
    }

    public static void stopSounds() {
        actionTable.stopAll();
    }

    // Plays a sound track when sound is on
    public static void playSound(int track) {
        // Nothing plays while sound is off. The current track always stops first. Tracks 0 and 1
        // play with a count of -1; any other value plays track 2 with a count of 1.
        if (soundOn) {
            stopSounds();
            if (track == 0) {
                actionTable.play(0, -1);
                return;
            }
            if (track == 1) {
                actionTable.play(1, -1);
                return;
            }
            actionTable.play(2, 1);
        }
    }

    // 0 loads the saved progress (creating it on first start), 1 saves it
    public void saveLoadProgress(int mode) {
        if (mode == 0) {
            // Fields are read in a fixed order that must match the writer below; adding a field
            // means changing both.
            BaseCanvas.readBuffer = loadRecord(0);
            BaseCanvas.readPos = 0;
            if (BaseCanvas.readBuffer != null) {
                highScore = BaseCanvas.readInt();
                coinBalance = BaseCanvas.readInt();
                stockAirGlider = BaseCanvas.readInt();
                stockRollerSkates = BaseCanvas.readInt();
                stockPowerBike = BaseCanvas.readInt();
                stockPowerMask = BaseCanvas.readInt();
                bestDistance = BaseCanvas.readInt();
                totalDistance = BaseCanvas.readInt();
                totalCoins = BaseCanvas.readInt();
                maskLevel = BaseCanvas.readInt();
                skatesLevel = BaseCanvas.readInt();
                gliderLevel = BaseCanvas.readInt();
                magnetLevel = BaseCanvas.readInt();
                timerLevel = BaseCanvas.readInt();
                bikeLevel = BaseCanvas.readInt();
                continuesLeft = BaseCanvas.readInt();
                playerId = BaseCanvas.readString();
            } else {
                // First start: all progress is zero, the player id comes from the device or else
                // from a positive random number, and the record is written at once.
                highScore = 0;
                coinBalance = 0;
                stockAirGlider = 0;
                stockRollerSkates = 0;
                stockPowerBike = 0;
                stockPowerMask = 0;
                bestDistance = 0;
                totalDistance = 0;
                totalCoins = 0;
                maskLevel = 0;
                skatesLevel = 0;
                gliderLevel = 0;
                magnetLevel = 0;
                timerLevel = 0;
                bikeLevel = 0;
                continuesLeft = 0;
                randomId = random.nextInt();
                playerId = BaseCanvas.readDeviceId();
                // randomId is a long, so negating even the smallest int result gives a positive
                // value.
                if (randomId < 0L) {
                    randomId *= -1L;
                }
                if (playerId == null) {
                    playerId = "" + randomId;
                }
                saveLoadProgress(1);
            }
            BaseCanvas.readBuffer = null;
            return;
        }
        if (mode == 1) {
            // A fresh 256-byte buffer takes the fields in the same order the reader expects.
            BaseCanvas.writeBuffer = new byte[256];
            BaseCanvas.writePos = 0;
            BaseCanvas.writeInt(highScore);
            BaseCanvas.writeInt(coinBalance);
            BaseCanvas.writeInt(stockAirGlider);
            BaseCanvas.writeInt(stockRollerSkates);
            BaseCanvas.writeInt(stockPowerBike);
            BaseCanvas.writeInt(stockPowerMask);
            BaseCanvas.writeInt(bestDistance);
            BaseCanvas.writeInt(totalDistance);
            BaseCanvas.writeInt(totalCoins);
            BaseCanvas.writeInt(maskLevel);
            BaseCanvas.writeInt(skatesLevel);
            BaseCanvas.writeInt(gliderLevel);
            BaseCanvas.writeInt(magnetLevel);
            BaseCanvas.writeInt(timerLevel);
            BaseCanvas.writeInt(bikeLevel);
            BaseCanvas.writeInt(continuesLeft);
            BaseCanvas.writeString(playerId);
            saveRecord(0, BaseCanvas.writeBuffer);
            BaseCanvas.writeBuffer = null;
        }
    }

    public void submitScore() {
        // Sends highScore with playerId through a platform request after removing spaces from the
        // address; any exception is ignored.
        try {
            scoreUrl = "http://apps.game-studio.example/games-score-fb/fb_score_post.php?id=" + playerId + "&gameid=" + 200
                    + "&score=" + highScore + "&code=";
            platformRequest(removeSpaces(scoreUrl));
            return;
        } catch (Exception e) {
            return;
        }
    }

    private String removeSpaces(String text) {
        // Splits on spaces and joins the pieces back together.
        String[] parts = split(text, " ");
        String joined = "";
        for (int i = 0; i < parts.length; i++) {
            joined = joined + parts[i];
        }
        return joined;
    }

    public static String[] split(String text, String separator) {
        // Cuts text at each separator. Example: "a b c" gives "a", "b" and "c"; text without the
        // separator comes back as one element, a trailing separator adds no empty piece, but two
        // in a row give an empty string.
        Vector vector = new Vector();
        do {
            int indexOf = text.indexOf(separator);
            if (text.length() > 0 && indexOf == -1) {
                if (vector.isEmpty()) {
                    String[] single = new String[1];
                    single[0] = text;
                    return single;
                }
                vector.addElement(text);
                text = "";
            } else {
                String head = text.substring(0, indexOf + 1);
                vector.addElement(head.substring(0, head.length() - 1));
                text = text.substring(indexOf + 1);
            }
        } while (text.length() > 0);
        String[] parts = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            parts[i] = (String) vector.elementAt(i);
        }
        return parts;
    }

    // ==================== Power-up Timers ====================

    public static void startTimerPowerup() {
        // Starts the timer power-up with the duration of its upgrade level and counts a use;
        // timerTicks keeps its value, which is -1 after a stop.
        timerActive = true;
        timerDuration = GameConstants.TIMER_DURATIONS[timerLevel];
        timerUses++;
        if (speedPanel.getAnimation() != 1) {
            speedPanel.setAnimation(1);
        }
    }

    public static void tickTimerPowerup() {
        // Called once per wall-clock second from updateGame. From -1, a 5-second duration stops
        // after 6 ticks, when timerTicks reaches 5.
        if (timerActive) {
            timerTicks++;
            if (timerTicks >= timerDuration) {
                stopTimerPowerup();
            }
        }
    }

    public static void stopTimerPowerup() {
        timerTicks = -1;
        timerActive = false;
    }

    public static void startMagnetPowerup() {
        // Same scheme as the timer, for the magnet.
        magnetActive = true;
        magnetDuration = GameConstants.MAGNET_DURATIONS[magnetLevel];
        magnetUses++;
    }

    public static void tickMagnetPowerup() {
        if (magnetActive) {
            magnetTicks++;
            if (magnetTicks >= magnetDuration) {
                stopMagnetPowerup();
            }
        }
    }

    public static void stopMagnetPowerup() {
        magnetTicks = -1;
        magnetActive = false;
    }

    // ==================== Marker Effect ====================

    public void paintMarkerOnPlayer(Graphics graphics) {
        // Centres the marker on the player's bounds unless it is on animation 7.
        if (markerSprite.getAnimation() != 7) {
            markerSprite.setX(PlayerState.playerX + PlayerState.sprite.getBounds().width / 2);
            markerSprite.setY(PlayerState.drawY + PlayerState.sprite.getBounds().top
                    + PlayerState.sprite.getBounds().height / 2);
            markerSprite.paint(graphics);
        }
    }

    public void paintMarkerFixed(Graphics graphics) {
        if (markerSprite.getAnimation() == 7) {
            markerSprite.setX(markerDrawX);
            markerSprite.setY(markerDrawY);
            markerSprite.paint(graphics);
        }
    }

    public void updateMarker() {
        markerVisible = markerSprite.update(frameTime);
    }

    public static void showMarker(int animation) {
        markerSprite.setAnimation(animation);
        markerVisible = true;
    }

    // ==================== Leaderboard ====================

    protected void paintLeaderboardOverlay(Graphics graphics) {}

    private void onLoadingStart() {}

    private void onLoadingDone() {}

    public void paintLeaderboardLoading(Graphics graphics) {
        // Alternates one to three dots; on the fourth paint the leaderboard request starts, once.
        graphics.setColor(1);
        graphics.fillRect(0, 0, 640, 360);
        if (loadingFrame % 3 == 0) {
            drawText(graphics, "LOADING.", 290, 170, 20, 2);
        } else if (loadingFrame % 3 == 1) {
            drawText(graphics, "LOADING..", 290, 170, 20, 2);
        } else if (loadingFrame % 3 == 2) {
            drawText(graphics, "LOADING...", 290, 170, 20, 2);
        }
        loadingFrame++;
        onLoadingStart();
        paintLeaderboardOverlay(graphics);
        if (loadingFrame == 4) {
            String url = "http://apps.game-studio.example/games-score-fb/chennai_express_get_lb.php";
            RunnerGame.requestCount++;
            int before = RunnerGame.requestCount;
            requestLeaderboard(url);
            if (RunnerGame.requestCount != before) {
                onLoadingDone();
                return;
            }
        }
        if (leaderboardDone) {
            onLoadingDone();
        }
    }

    public void requestLeaderboard(String url) {
        // The request runs on a Timer thread after 5 ms, so painting continues meanwhile.
        requestTimer = new Timer();
        LeaderboardRequest request = new LeaderboardRequest(this, url);
        requestTimer.schedule(request, 5L);
    }

    // Splits leaderboard data and remembers where the player's own row starts
    public static String[] splitRows(String text, char separator) {
        // Like splitByHash for any separator; it also sets playerRow to the index of the field
        // just before a field starting with "player" (the last such one), which paintLeaderboard
        // treats as the start of the player's row.
        int count = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == separator) {
                count++;
            }
        }
        String[] parts = new String[count + 1];
        String rest = text.trim();
        for (int i = 0; i < count; i++) {
            int indexOf = rest.indexOf(separator, 0);
            if (indexOf != -1) {
                parts[i] = rest.substring(0, indexOf).trim();
                rest = rest.substring(indexOf + 1);
            }
            if (rest.startsWith("player")) {
                playerRow = i;
            }
        }
        parts[count] = rest;
        return parts;
    }

    public void paintLeaderboard(Graphics graphics) {
        graphics.setColor(1);
        graphics.fillRect(0, 0, 640, 360);
        int row = 0;
        drawText(graphics, "RANK", 20, 10, 17, 2);
        drawText(graphics, "NAME", 55, 10, 17, 2);
        drawText(graphics, "SCORE", 180, 10, 17, 2);
        if (leaderboardRows != null) {
            int i = 0;
            // Rows are five fields apart; up to ten are drawn with names cut to 10 characters, and
            // a field starting with "No_Records" stops the list.
            while (i + 3 < leaderboardRows.length && !leaderboardRows[i].startsWith("No_Records")) {
                drawText(graphics, leaderboardRows[i], 10, 30 + 20 * row, 20, 2);
                if (leaderboardRows[i + 2].length() > 10) {
                    drawText(graphics, leaderboardRows[i + 2].substring(0, 10).trim(), 25, 30 + 20 * row, 20, 2);
                } else {
                    drawText(graphics, leaderboardRows[i + 2], 25, 30 + 20 * row, 20, 2);
                }
                drawText(graphics, leaderboardRows[i + 3], 150, 30 + 20 * row, 20, 2);
                if (i == playerRow - 1 || row >= 9) {
                    break;
                }
                i += 5;
                row++;
            }
            // The player's own row is drawn on the next line.
            if (playerRow != -1 && playerRow + 3 < leaderboardRows.length) {
                drawText(graphics, leaderboardRows[playerRow], 10, 30 + 20 * row, 20, 2);
                if (leaderboardRows[playerRow + 2].length() > 10) {
                    drawText(graphics, leaderboardRows[playerRow + 2].substring(0, 10).trim(), 25, 30 + 20 * row, 20, 2);
                } else {
                    drawText(graphics, leaderboardRows[playerRow + 2], 25, 30 + 20 * row, 20, 2);
                }
                drawText(graphics, leaderboardRows[playerRow + 3], 150, 30 + 20 * row, 20, 2);
            }
        }
        paintSoftKeys(graphics);
    }

    // ==================== Touch Zones ====================

    public void clearTouchZones() {
        TouchRegistry.clear((byte) 0);
    }

    public void addTouchZone(byte action, int x, int y, int width, int height) {
        TouchRegistry.add(TouchZone.create(action, x, y, width, height));
    }

    public void updateButtonsLayer() {
        // Zones are rebuilt each frame for the current screen; each carries the key action that
        // handleInput reads, so a tap acts like that key.
        clearTouchZones();
        switch (screenState) {
            case 2:
            case 13:
            case 24:
            case 26:
                addTouchZone((byte) 27, 1, 260, 100, 100);
                addTouchZone((byte) 29, 580, 300, 60, 60);
                return;
            case 3:
                addTouchZone((byte) FIRE, 1, 1, 640, 360);
                return;
            case 4:
                // Main menu: the top band acts as up and the bottom band as down.
                addTouchZone((byte) UP, 201, 1, 640, 115);
                addTouchZone((byte) DOWN, 201, 265, 640, 125);
                return;
            case 6:
            case 22:
                addTouchZone((byte) DOWN, 416, 245, 80, 75);
                addTouchZone((byte) UP, 494, 245, 80, 75);
                addTouchZone((byte) 27, 1, 260, 100, 100);
                addTouchZone((byte) 29, 580, 300, 60, 60);
                return;
            // Gameplay: select and back at the bottom corners, the four HUD icons at the top
            // right, a centre tap zone while waiting for the tap in state 5, and otherwise up and
            // down bands for jumping and sliding, placed differently in glider state 13.
            case 7:
                addTouchZone((byte) 27, 1, 310, 100, 100);
                addTouchZone((byte) 29, 540, 310, 100, 50);
                if (tutorialStep < tutorialLimit) {
                    addTouchZone((byte) 27, 1, 310, 100, 50);
                }
                addTouchZone((byte) 29, 590, 310, 100, 50);
                addTouchZone((byte) 17, 385, 1, 62, 60);
                addTouchZone((byte) 19, 447, 1, 62, 60);
                addTouchZone((byte) 23, 509, 1, 62, 60);
                addTouchZone((byte) 25, 571, 1, 62, 60);
                if (player.state == 5) {
                    addTouchZone((byte) 21, 240, 100, 160, 160);
                    return;
                }
                if (player.state == 13) {
                    addTouchZone((byte) DOWN, 1, 180, 520, 80);
                    addTouchZone((byte) UP, 1, 1, 550, 130);
                    logDebug("Powerup Baloon");
                    return;
                }
                addTouchZone((byte) DOWN, 1, 280, 520, 80);
                addTouchZone((byte) UP, 1, 70, 635, 205);
                break;
            case 11:
                addTouchZone((byte) 29, 580, 300, 60, 60);
                addTouchZone((byte) DOWN, 163, 245, 318, 75);
                addTouchZone((byte) UP, 481, 245, 320, 75);
                addTouchZone((byte) FIRE, 430, 190, 120, 80);
                return;
            case 12:
            case 31:
                addTouchZone((byte) 29, 580, 300, 60, 60);
                addTouchZone((byte) DOWN, 163, 245, 318, 75);
                addTouchZone((byte) UP, 481, 245, 320, 75);
                return;
            case 14:
                addTouchZone((byte) 29, 580, 300, 60, 60);
                return;
            case 15:
                addTouchZone((byte) 29, 580, 300, 60, 60);
                addTouchZone((byte) DOWN, 161, 245, 318, 75);
                addTouchZone((byte) UP, 479, 245, 320, 75);
                return;
            case 20:
            case 21:
                addTouchZone((byte) DOWN, 1, 150, 640, 80);
                addTouchZone((byte) UP, 1, 50, 640, 80);
                addTouchZone((byte) 29, 540, 320, 100, 40);
                return;
            case 23:
                addTouchZone((byte) LEFT, 355, 150, 40, 50);
                addTouchZone((byte) RIGHT, 422, 150, 40, 50);
                addTouchZone((byte) DOWN, 411, 245, 60, 75);
                addTouchZone((byte) UP, 469, 245, 60, 75);
                addTouchZone((byte) 27, 1, 260, 100, 100);
                addTouchZone((byte) 29, 580, 300, 60, 60);
                return;
            case 27:
                addTouchZone((byte) 27, 1, 260, 100, 100);
                addTouchZone((byte) 29, 580, 300, 60, 60);
                addTouchZone((byte) DOWN, 400, 245, 120, 80);
                addTouchZone((byte) UP, 201, 1, 640, 70);
                return;
            case 28:
                addTouchZone((byte) 29, 580, 300, 60, 60);
                return;
            default:
                break;
        }
    }

    protected void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // Screens 2, 4, 14 and 28 also handle taps directly through handleTap.
        switch (screenState) {
            case 2:
                handleTap(x, y);
                return;
            case 4:
                handleTap(x, y);
                return;
            case 14:
                handleTap(x, y);
                return;
            case 28:
                handleTap(x, y);
                break;
            default:
                break;
        }
    }

    protected void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    public void handleTap(int x, int y) {
        switch (screenState) {
            case 2:
                addTouchZone((byte) 27, 1, 320, 100, 40);
                break;
            case 4:
                // A tap only selects when it falls in the band of the highlighted row given by
                // highlightedRow; taps on the other rows are ignored.
                if (highlightedRow == 0 && x > 0 && x < 640 && y > 108 && y < 154) {
                    selectMainMenuOption();
                    logDebug("1st Region");
                    return;
                }
                if (highlightedRow == 2 && x > 0 && x < 640 && y > 154 && y < 200) {
                    selectMainMenuOption();
                    logDebug("2nd Region");
                    return;
                }
                if (highlightedRow == 1 && x > 0 && x < 640 && y > 200 && y < 246) {
                    selectMainMenuOption();
                    logDebug("2nd Region");
                    return;
                }
                break;
            case 14:
                // Pause: the band from 125 to 175 resumes the run and 175 to 225 toggles sound.
                if (x > 0 && x < 640 && y > 125 && y < 175) {
                    screenState = 7;
                    playSound(1);
                    leftLabelId = 0;
                    rightLabelId = 7;
                    setupScreen();
                }
                if (x > 0 && x < 640 && y > 175 && y < 225) {
                    soundOn = !soundOn;
                    playSound(2);
                    return;
                }
                break;
            case 28:
                // Store menu: the band from 170 to 220 opens screen 23 and 220 to 270 opens screen
                // 27.
                if (x > 0 && x < 640 && y > 170 && y < 220) {
                    playSound(2);
                    screenState = 23;
                    rightLabelId = 12;
                    setupScreen();
                    setupScreen();
                    return;
                }
                if (x > 0 && x < 640 && y > 220 && y < 270) {
                    playSound(2);
                    screenState = 27;
                    leftLabelId = 0;
                    rightLabelId = 12;
                    setupScreen();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public void selectMainMenuOption() {
        // Opens the highlighted main menu choice at once, with the same targets as the keyboard
        // path but without waiting for confirmDelay or the strip to stop.
        scrollThumbPx = 0;
        scrollAmount = 0;
        scrollPosY = 0;
        confirmPending = true;
        returnScrollY = menuScrollY;
        returnOption = selectedOption;
        transitionOption = selectedOption;
        switch (selectedOption) {
            case 0:
                loadLevelImage();
                playSound(2);
                loadDialogTiles();
                screenState = 6;
                setupScreen();
                return;
            case 1:
                helpRequested = true;
                playSound(2);
                screenState = 15;
                logDebug("in handle key event");
                setupScreen();
                return;
            case 2:
                playSound(2);
                screenState = 28;
                logDebug("in handle key event");
                setupScreen();
                return;
            case 3:
                playSound(2);
                screenState = 31;
                setupScreen();
                return;
            case 4:
                soundOn = !soundOn;
                selectedOption = 4;
                confirmPending = false;
                playSound(2);
                return;
            case 5:
                playSound(2);
                screenState = 12;
                setupScreen();
                return;
            case 6:
                playSound(2);
                screenState = 11;
                setupScreen();
                return;
            case 7:
                playSound(2);
                screenState = 13;
                setupScreen();
                break;
            default:
                break;
        }
    }
}
