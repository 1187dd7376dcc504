import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * This class is both the screen surface and the target of a Runnable and a media PlayerListener.
 * run() and playerUpdate() can therefore execute on threads other than the one delivering paint
 * and key events, and any field they share is touched from more than one thread.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Negative key codes for the two soft keys; pointerPressed writes them into lastKey when a
     * soft-key rectangle is hit, so menu code can treat taps and key presses the same way.
     */
    private static final int KEY_SOFT1 = -7;
    private static final int KEY_SOFT2 = -6;
    /**
     * Raw key codes for the number pad; they match the ASCII digits '5', '2', '8', '4' and '6',
     * the same values Canvas.KEY_NUM5 and friends hold. lastKey stores these numbers and drawTouchKeys
     * compares against them.
     */
    private static final int KEY_CENTER = 53;
    private static final int KEY_PAD2 = 50;
    private static final int KEY_PAD8 = 56;
    private static final int KEY_PAD4 = 52;
    private static final int KEY_PAD6 = 54;
    /**
     * Soft key codes are negative and vary by handset; -6 and -7 are only checked here together
     * with '*' and '#', so those keys act as soft keys on any phone.
     */
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final int INPUT_GAME = 0;
    private static final int INPUT_MENU = 1;
    private static final int MENU_STATE_SOUND_PROMPT = 1;
    private static final int MENU_STATE_LOADING = 3;
    private static final int MENU_STATE_CHARM_HINT = 14;
    private static final int LEVEL_BONUS = 4;
    /**
     * Negative codes are device key codes, not characters; lastKey starts at 0 rather than
     * noneCode.
     */
    private final int noneCode = -1;
    private final int softLeftCode = -2;
    private final int leftCode = -4;
    private final int rightCode = -3;
    private final int upCode = -7;
    private final int downCode = -6;
    private final int cellWidth = 35;
    private final int cellHeight = 42;
    private final int spriteWidth = 50;
    private final int spriteHeight = 56;
    /**
     * 53, 54 and 52 equal Canvas.KEY_NUM5, KEY_NUM6 and KEY_NUM4, the key codes for the digits 5,
     * 6 and 4.
     */
    private final int keyOk = 53;
    private final int menuCount = 54;
    private final int soundEnabled = 52;
    private int action = 0;
    private int touchLayout = 0;
    private int lastKey = 0;
    private int upButtonX = 105;
    private int upButtonY = 210;
    private int downButtonX = 105;
    private int downButtonY = 270;
    private int rightButtonX = 135;
    private int rightButtonY = 240;
    private int leftButtonX = 75;
    private int leftButtonY = 240;
    private int fireButtonX = 105;
    private int fireButtonY = 240;
    private int rightSoftKeyX = 180;
    private int rightSoftKeyY = 290;
    private int leftSoftKeyX = 0;
    private int leftSoftKeyY = 290;
    private int buttonWidth = 30;
    private int buttonHeight = 30;
    private int softKeyWidth = 60;
    private int softKeyHeight = 30;
    private int splashFrame = 0;
    /**
     * Image arrays start with every slot null until filled. Code that draws from them must run
     * only after loading has finished for the index it uses.
     */
    private Image[] logoImages = new Image[10];
    private final int screenHeightHalf = 106;
    private final int screenWidthHalf = 46;
    private int logoX = 0;
    private int logoY = 0;
    /**
     * This holds the owning MIDlet instance. It is the route back to the application for display
     * switching or exit.
     */
    private BogeeExpedition game;
    /**
     * The Thread that runs this object's run(). Starting the same Thread object twice throws
     * IllegalThreadStateException, so a restart needs a new Thread.
     */
    private Thread gameThread;
    private Random random = new Random();
    private boolean isRunning = true;
    /**
     * A long is used here so millisecond clock readings fit without overflow. Differences between
     * two readings also stay in long.
     *
     * Milliseconds, so the default of 200 gives five frames per second.
     */
    private long frameDelay = 200L;
    /**
     * The initializers below read screenWidth and screenHeight. Java runs field initializers in
     * textual order, so these two must stay declared above them. Otherwise they would still be 0,
     * and rightLimit would come out as -8.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    private int inputMode = INPUT_MENU;
    private int menuState = 0;
    /**
     * The media Player this object listens to. Player events reach playerUpdate() asynchronously,
     * so its state may change between two reads here.
     */
    private Player player;
    private boolean menuPending = true;
    private final int bufferSize = 20;
    private Image[] tileImages = new Image[37];
    private Image[] glyphImages = new Image[45];
    private Image[] heroImages = new Image[56];
    private Image[] digitImages = new Image[11];
    private Image[] targetImages = new Image[4];
    private Image[] healthItemImages = new Image[4];
    private Image[] flyImagesType1 = new Image[4];
    private Image[] flyImagesType2 = new Image[11];
    private Image[] menuImages = new Image[22];
    private Image[] hudImages = new Image[17];
    private Image[] coinImages = new Image[12];
    private Image[] walkerImages = new Image[22];
    private Image[] shooterImages = new Image[20];
    private Image[] birdImagesA = new Image[8];
    private Image[] birdImagesB = new Image[8];
    private Image[] birdImagesC = new Image[8];
    private Image[] touchKeyImages = new Image[10];
    /**
     * backBuffer and backGraphics are kept as a pair. The Graphics must come from getGraphics()
     * on this same mutable image, and replacing the image means fetching a new Graphics.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    private Image image;
    /**
     * A byte[][] may be jagged, so each row's length is checked on its own. byte values range from
     * -128 to 127 and are sign-extended when widened, so (byte)200 reads back as -56 unless masked
     * with 0xFF.
     */
    private byte[][] tileMap;
    private int cols = 80;
    private int mapRows;
    private int mapHeightPx;
    private int flyRange;
    private int tileSize = 16;
    private int tileShift = 4;
    private int cameraX;
    private int bottomBound;
    private int visibleCols = 17;
    private int visibleRows = 22;
    /**
     * Copies visibleCols, so it starts at 17. It relies on visibleCols being declared above.
     */
    private int mapCol = visibleCols;
    private int viewBottomRow = 39;
    private int cameraY;
    private int scrollX;
    private boolean cloudDriftRight = false;
    private boolean cloudDriftLeft = false;
    private boolean rightHeld = false;
    private boolean leftHeld = false;
    private boolean upHeld = false;
    private boolean downHeld = false;
    private boolean jumping = false;
    private boolean falling = false;
    private boolean movingRight = false;
    private boolean movingLeft = false;
    private boolean playerMovesX = true;
    private boolean playerMovesY = true;
    private int speedX = 4;
    private int moveStep = 4;
    private int baseSpeedX = 4;
    private int cloudX;
    private int cloudY;
    private int cloudWidth;
    private int cloudYSpan;
    private int cloudMaxX;
    private int cloudMinX;
    private int cloudMinY;
    private int cloudMaxY;
    private int jumpCounter = 0;
    private int animClock = 0;
    private int walkStep = 0;
    private int heroFrame = 5;
    private int playerX = 0;
    private int playerY;
    private int playerCol = 0;
    private int playerRow;
    private int playerCenterMapX = 8;
    private int playerFeetMapY = 620;
    private int leftLimit = 8;
    /**
     * With the 240-pixel width this gives 232.
     */
    private int rightLimit = screenWidth - 8;
    private int bottomLimit = 0;
    private int distanceValue = 0;
    /**
     * 240 >> 1 = 120.
     */
    private int scrollCenterX = screenWidth >> 1;
    /**
     * 320 >> 1 = 160.
     */
    private int scrollCenterY = screenHeight >> 1;
    private int playerCenterOffsetX = 14;
    private int playerCenterOffsetY = 16;
    private int playerBodyHeight = 33;
    private int playerHeight = 28;
    private int coinCount = 20;
    private int baseSpeed = 8;
    private int bounceLimit = 7;
    private int state77;
    private int state78;
    private boolean jumpRising = true;
    private boolean jumpedOffPlatform = false;
    private boolean hitPending = false;
    private boolean knockbackRight = false;
    private boolean hurtBounceRising = true;
    private boolean hurtActive = false;
    private boolean knockedOut = false;
    private boolean deferredFlag = false;
    private boolean starsVisible = false;
    private boolean damageLocked = false;
    private boolean hurtBounce = false;
    private boolean invulnerable = false;
    private int blinkFrame = 44;
    private boolean bubbleActive = false;
    private boolean skipHurtBounce = false;
    private int knockoutCounter = 0;
    private int blinkTimer = 0;
    private int starOffsetX;
    private int starOffsetY;
    private int starFrame = 41;
    private int starOffsetXRight = 2;
    private int starOffsetXLeft = 13;
    private int starOffsetYDefault = 6;
    private int hurtCounter = 0;
    private int hurtDuration = 3;
    private int hurtFrame = 0;
    /**
     * text fields start as null, not an empty string, until assigned.
     */
    private String playerName = "";
    private int knockoutDuration = 30;
    private int blinkDuration = 30;
    private int tileDrawX;
    private int drawY;
    private int idleTimer = 0;
    private int idleDelay;
    private int idlePhase = 1;
    private boolean idleStarted = false;
    private boolean idleDelaySet = false;
    private boolean idleAnimating = false;
    private boolean canUseItem = false;
    private boolean idleLooped = false;
    private boolean landed = false;
    private boolean walkingRight = false;
    private boolean walkingLeft = false;
    private boolean upPressed = false;
    private boolean downFlag = false;
    private boolean actionBusy = false;
    private boolean fallActive = false;
    private boolean actionReleased = false;
    private boolean climbActive = false;
    private boolean climbingUpward = true;
    private boolean ladderEntering = false;
    private boolean ladderExiting = false;
    private boolean onLadder = false;
    private boolean climbPaused = false;
    private boolean playerFacingRight = true;
    private boolean walking = true;
    private boolean jumpActive = false;
    private boolean landingDustActive = false;
    private boolean landingDustHold = false;
    private boolean landingDustPending = false;
    private int bannerY;
    private int landingDustX;
    private int landingDustY;
    private int landingDustFrame;
    private int effectStep1 = 4;
    private int effectStep2 = 6;
    private int effectStep3 = 10;
    private int projectileX = 0;
    private int projectileY = 0;
    private int coinImageOffsetY = 0;
    private int projectileOffsetX = 0;
    private int projectileOffsetY = 10;
    private int state110;
    private int projectileTimer;
    private int projectileDuration = 20;
    private String projectileTimerText = "";
    private boolean fireRequested = false;
    private boolean projectileActive = false;
    private int score = 0;
    private int targetScore = 0;
    private int levelPoints = 0;
    private int scoreY = 13;
    private int scoreX = 135;
    private String scoreText = "";
    private int scoreDrawX = 0;
    private char[] scoreChars = new char[5];
    private int timerIconY = 2;
    private int timerIconX = 2;
    private int timeBarIconY = 11;
    private int timeBarIconX = 20;
    private int timeTickFrames = 500;
    private int timeTickCounter = 0;
    private int timeBarY = 13;
    private int timeBarStart = 22;
    private int timeBarEnd = 50;
    private int timeWarningAt = 24;
    private int timerIconFrame = 14;
    private int timerIconStep = 0;
    private boolean timeRunningOut = false;
    private int extraLives = 3;
    private int startExtraLives = 3;
    private int livesX = 232;
    private int livesY = 309;
    private int livesIconX = 222;
    private int livesIconY = 302;
    private String livesText = "";
    private int health = 4;
    private int maxHealth = 4;
    private int pipFourThreshold = 4;
    private int pipThreeThreshold = 3;
    private int pipTwoThreshold = 2;
    private int pipOneThreshold = 1;
    private int fallDamageFrames = 20;
    private int fallDamageCounter = 0;
    private int pipX;
    private int pipY;
    private int pipsX = 161;
    private int pipsY = 303;
    private int pipSpacing = 14;
    private int coins = 0;
    private int coinsTextX = 202;
    private int coinsTextY = 13;
    private int coinIconX = 191;
    private int coinIconY = 6;
    private int coinIconOffsetY = 0;
    private String coinsText = "";
    private char[] digitChars = new char[2];
    private int digitX = 0;
    private int targetCount = 0;
    private int targetsTextX = 225;
    private int targetsTextY = 13;
    private int targetIconX = 213;
    private int targetIconY = 4;
    private String targetsText = "";
    private int collectedItemX = 14;
    /**
     * 320 - 22 = 298.
     */
    private int collectedItemY = screenHeight - 22;
    private int itemSize = 20;
    /**
     * Starts at -20, one itemSize to the left of and above the origin. itemSize must stay
     * declared above, or this would read 0.
     */
    private int itemX = -itemSize;
    private int itemY = -itemSize;
    private int itemTargetY = -itemSize;
    private int itemScore = 1000;
    private int itemMoveCounter = 0;
    private int itemMoveSteps = 5;
    private int itemSpeed = 1;
    private int itemRow = 0;
    private int goalY = 0;
    private boolean popupThreeDigits = false;
    private int itemState = 0;
    private int itemPrevState = 0;
    private boolean itemSpawned = false;
    private boolean itemCollected = false;
    private boolean itemPopupShown = false;
    private boolean itemLocked = false;
    private int targetFrame = 0;
    private int healthItemFrame = 0;
    private int coinFrame = 0;
    private int targetTile = 30;
    private int healthTile = 32;
    private int coinTile = 31;
    private int targetMax;
    private int coinMax;
    private int targetTileScore;
    private int healthScore;
    private int coinScore;
    private int enemyScore;
    private int targetPopupHigh;
    private int targetPopupLow;
    private int healthPopupHigh;
    private int healthPopupLow;
    private int coinPopupHigh;
    private int coinPopupLow;
    private int capturePopupHigh;
    private int capturePopupLow;
    private int itemPopupHigh;
    private int itemPopupMid;
    private int itemPopupLow;
    private int targetImageOffsetY;
    private boolean popupActive;
    private int popupTimer;
    private int popupDuration;
    private int popupX;
    private int popupY;
    private int popupHighDigit;
    private int popupMidDigit;
    private int popupLowDigit;
    private int inputLock;
    private int actorCount;
    private int enemySpawnCount;
    private int enemyWidth;
    private int enemyHeight;
    private int walkerOffsetY;
    private int walkerMaxSpeed;
    private int defaultSpeed;
    private int unlockState;
    private int fadeStep;
    private int walkerStunFrames;
    private int shooterYStep;
    private int shooterWidth;
    private int shooterHeight;
    // Độ lệch của quái so với mặt đất khi vẽ
    private int groundOffset;
    private int coinTotal;
    private int maxSpeed;
    private int baseStep;
    private int birdWidth;
    private int birdHeight;
    private int birdWaitRange;
    private int birdWanderRange;
    private int birdWanderMin;
    /**
     * boolean arrays start all false and int arrays all zero. Parallel arrays indexed together
     * must be allocated with the same length.
     */
    private boolean[] actorActive;
    private int[] actorX;
    private int[] enemyXScaled;
    private int[] walkerCol;
    private int[] actorY;
    private int[] enemyYScaled;
    private int[] walkerRow;
    private int[] walkerSpeed;
    private int[] walkerFrame;
    private int[] captureStarFrame;
    private int[] walkerState;
    private int[] walkerStunCount;
    private boolean[] walkerFacingRight;
    private boolean[] captured;
    private boolean[] shooterActive;
    private int[] shooterX;
    private int[] enemyWorldX;
    private int[] enemyCol;
    private int[] shooterY;
    private int[] enemyWorldY;
    private int[] enemyRow;
    private int[] shooterFrame;
    private int[] animStep;
    private boolean[] shooterFacingRight;
    private boolean[] shooterRising;
    private boolean[] onGround;
    private int[] shooterBounceStep;
    private boolean[] shooterBouncing;
    private boolean[] shooterFalling;
    private boolean[] shooterWalking;
    private boolean[] hazardActive;
    private int[] hazardX;
    private int[] birdWorldX;
    private int[] birdCol;
    private int[] hazardY;
    private int[] birdWorldY;
    private int[] birdRow;
    private int[] birdFrame;
    private int[] birdState;
    private int[] birdSpeedX;
    private int[] birdVelocity;
    private int[] birdStateStep;
    private int[] birdWaitSteps;
    private int[] birdWanderSteps;
    private int[] birdFleeSteps;
    private boolean[] birdFacingRight;
    private boolean[] atTarget;
    private boolean[] birdHit;
    private int[] birdRowY;
    private int attackSteps;
    private int attackStepSize;
    private int attackRepeats;
    private int attackFrame;
    private int attackOffsetX;
    private boolean[] attackVisible;
    private boolean attackActive;
    private boolean attackStarting;
    private boolean attackRecovering;
    private boolean blinkToggle;
    private int attackRecoverTimer;
    private int attackRecoverFrames;
    private boolean[] attacking;
    private boolean[] cooldown;
    private int attackX;
    private int attackY;
    private int attackPhase;
    private int cooldownTimer;
    private int cooldownLimit;
    private int attackStepCount;
    private boolean[] shooterDustActive;
    private boolean[] shooterDustHold;
    private int[] shooterDustX;
    private int[] shooterDustY;
    private int[] shooterDustFrame;
    private boolean[] platformVisible;
    private int[] platformX;
    private int[] platformY;
    private int[] platformRowY;
    private int[] platformWorldX;
    private int[] platformWorldY;
    private int[] platformState;
    private int[] platformPrevState;
    private int[] platformCol;
    private int[] platformRow;
    private int[] carrySpeed;
    private int[] pathStep;
    private int[] defaultStep;
    private int platformWidth;
    private int platformHeight;
    private int nodeLevel;
    private int nodeFlags;
    private boolean[] platformRidden;
    private boolean[] turnLocked;
    private int doorCount;
    private boolean onPlatform;
    private boolean carriedLeft;
    private boolean carriedRight;
    private int flyType;
    /**
     * Blank final fields like this must be assigned exactly once on every constructor path, or the
     * class will not compile. Adding a new constructor means assigning all of them there too.
     */
    private final int maxStages;
    private final int maxLevels;
    private final int maxItems;
    private final int maxEnemies;
    private final int maxBullets;
    private final int maxLives;
    private int[] flyState;
    private int[] flyDirection;
    private int[] flySpeedY;
    private int[] flyTimer;
    private int[] frameLimit;
    private int[] posX;
    private int[] flyY;
    private int[] flyFrame;
    private int sparkCount;
    private int sparkWidth;
    private int sparkHeight;
    private int[] sparkSpeedX;
    private int[] kind;
    private int[] sparkRow;
    private int[] sparkTimer;
    private int[] sparkLimit;
    private int[] sparkState;
    private int[] sparkX;
    private int[] sparkY;
    private int[] sparkFrame;
    private boolean[] sparkMovingLeft;
    private int targetCol;
    private int targetRow;
    private boolean targetFound;
    private boolean arrowVisible;
    private boolean arrowBlink;
    private int arrowFrame;
    private int arrowX;
    private int arrowY;
    private boolean drawing;
    private int drawX;
    private int penY;
    private final int maxHeat;
    private final int maxCool;
    private final int maxWarm;
    private final int maxTiles;
    private final int minCool;
    private final int digitWidth;
    private int commandIndex;
    private int layerCount;
    private int layerOffset;
    private int commandMode;
    private int glyphAdvance;
    private int glyphWidth;
    /**
     * short arrays hold values from -32768 to 32767. Arithmetic on them yields int, so storing a
     * result back needs a cast, and that cast silently wraps anything out of range, for example
     * (short)40000 becomes -25536.
     */
    private short[] loadingSeq;
    private short[] quitSeq;
    private short[] savingSeq;
    /**
     * Short tables filled from resources by loadTable. Each field is null until its slot has been
     * loaded once.
     */
    private short[] stageIntroSeq1;
    private short[] soundPromptSeq;
    private short[] charmHintSeq0;
    private short[] charmHintSeq1;
    private short[] charmHintSeq2;
    private short[] charmHintSeq3;
    private short[] charmHintSeq4;
    private short[] charmHintSeq5;
    private short[] charmHintSeq6;
    private short[] charmHintSeq7;
    private short[] stageIntroSeq2;
    private short[] stageIntroSeq3;
    private short[] bonusLevelSeq;
    private short[] bonusEndSeq;
    private short[] itemPopupSeq;
    private short[] prologueSeq;
    private short[] settingsSeq;
    private short[] aboutSeq;
    private short[] mainMenuSeq;
    private short[] helpSeq2;
    private short[] helpSeq1;
    private short[] helpSeq3;
    private short[] gameOverSeq;
    private short[] bestScoresSeq;
    private short[] bonusSeqB;
    private short[] gameWonSeq;
    private short[] nameEntrySeq;
    private short[] levelCompleteSeq;
    private short[] stageCompleteSeq;
    private short[] resultSeqB;
    private short[] intermissionSeq;
    private short[] shorts35;
    private final int textPadding;
    private final int textLeft;
    private final int textTop;
    private final int textLineHeight;
    private boolean inSection;
    private short[] itemList;
    private short[] digits;
    private int cycleCount;
    /**
     * Same range and wrap rule as the short arrays above.
     */
    private short cursorValue;
    private final int idleMode;
    private final int activeMode;
    private final int stateIntro;
    private final int stateSplash;
    private final int stateMenu;
    private final int statePlay;
    private final int statePause;
    private final int stateOptions;
    private final int stateHelp;
    private final int stateHelpPage2;
    private final int stateScores;
    private final int stateAbout;
    private final int stateItemHelp;
    private final int stateEnterName;
    private final int stateQuitConfirm;
    private final int byteValue;
    private final int stateLevelWon;
    private final int stateLevelLost;
    private final int stateLevelStart;
    private final int stateGameWon;
    private final int stateBonus;
    private final int stateBossLevel;
    private final int stateBossWon;
    private final int stateBossLost;
    private final int stateStory1;
    private final int stateStory2;
    private final int stateStory3;
    private final int stateStory4;
    private final int stateExit;
    private boolean justResumed;
    private boolean backFlag;
    private boolean continueFlag;
    private boolean reloadOnNewGame;
    private boolean reloadOnContinue;
    private int menuCursorX;
    private int menuCursorY;
    private int menuRow;
    private int optionCursorX;
    private int optionCursorY;
    private int optionRow;
    private int cursorOffsetX;
    private int nameCursorX;
    private int nameCursorY;
    private int nameSlot;
    private int nameCursorOffsetY;
    private boolean highScoreFlag;
    private int pageIndex;
    private int level;
    private int currentStage;
    private int levelsPerWorld;
    private int maxStage;
    private boolean bonusStageFlag;
    private boolean bonusFlag;
    private boolean isPageReady;
    private int unlockedLevel;
    private final int maxFocus;
    private boolean stageImagesStale;
    private boolean advanceFlag;
    private int fadeFrames;
    private boolean finishedA;
    private int loadStep;
    private boolean itemPopupOn;
    private boolean menuMusicOn;
    private boolean gameMusicOn;
    private boolean vibrationOn;
    private boolean helpShown;
    private boolean charmFound;
    private boolean levelLocked;
    private int charmTile;
    private int charmIndex;
    private boolean[] charmsSeen;
    private boolean finishedB;
    private boolean charmHintShown;
    private int closingFrames;
    private boolean closing;
    private int bankIndex;
    private int bankValue;
    private int bankTotal;
    private int bankMin;
    private int bankMax;
    private boolean initialized;
    private final int maxBank;
    private final int minBank;
    private int continueMarkX;
    private int continueMarkY;
    private int menuMusicIconX;
    private int menuMusicIconY;
    private int gameMusicIconX;
    private int gameMusicIconY;
    private int vibrationIconX;
    private int vibrationIconY;
    private int itemPopupIconX;
    private int itemPopupIconY;
    private int helpIconX;
    private int helpIconY;
    private boolean continueAvailable;
    private boolean endPending;
    private int animTick;
    private int blockValue;
    private int revealImageIndex;
    /**
     * int[][] grids, like tileMap, may be jagged. Each row has its own length, and a null row
     * throws on access.
     */
    private int[][] closeCoords;
    private int[][] fadeCoords;
    /**
     * Each store name pairs with the RecordStore field below it. RecordStore names are at most 32
     * characters and are case-sensitive.
     */
    private String settingsStoreName;
    /**
     * A store opened with openRecordStore must be closed once per open. It is only really closed
     * after the last matching closeRecordStore, so an unbalanced open keeps it held.
     */
    private RecordStore settingsStore;
    private String bestStoreName;
    /**
     * Follows the same open and close pairing rule as the first store. The two stores are
     * independent, so closing one leaves the other open.
     */
    private RecordStore bestStore;
    private int savedStage;
    private int savedLevel;
    private int savedScore;
    private int bestScore;
    private int[] settingsRecords;

    /**
     * Sets every counter and table, loads all packed images and menu tables, then restores saved
     * state. Only after all of that does it start the game thread, so run() never sees a
     * half-built canvas.
     */
    public GameCanvas(BogeeExpedition game) {
        targetMax = 99;
        coinMax = 99;
        targetTileScore = 11;
        healthScore = 5;
        coinScore = 3;
        enemyScore = 12;
        targetPopupHigh = 1;
        targetPopupLow = 1;
        healthPopupHigh = 0;
        healthPopupLow = 5;
        coinPopupHigh = 0;
        coinPopupLow = 3;
        capturePopupHigh = 1;
        capturePopupLow = 2;
        itemPopupHigh = 5;
        itemPopupMid = 0;
        itemPopupLow = 0;
        targetImageOffsetY = 0;
        popupActive = false;
        popupTimer = 0;
        popupDuration = 10;
        popupX = 0;
        popupHighDigit = 10;
        popupMidDigit = 0;
        popupLowDigit = 0;
        inputLock = 0;
        actorCount = 15;
        enemySpawnCount = 0;
        enemyWidth = 22;
        enemyHeight = 27;
        walkerOffsetY = 3;
        walkerMaxSpeed = 8;
        defaultSpeed = 3;
        unlockState = 0;
        fadeStep = 0;
        walkerStunFrames = 3;
        shooterYStep = 8;
        shooterWidth = 26;
        shooterHeight = 34;
        groundOffset = 5;
        coinTotal = 0;
        maxSpeed = 8;
        baseStep = 3;
        birdWidth = 46;
        birdHeight = 43;
        birdWaitRange = 200;
        birdWanderRange = 20;
        birdWanderMin = 10;
        // Every per-object array below is sized by actorCount (15). It must be assigned before
        // these lines, and changing it resizes all of them together. Any index used with one of
        // these arrays must stay below actorCount.
        actorActive = new boolean[actorCount];
        actorX = new int[actorCount];
        enemyXScaled = new int[actorCount];
        walkerCol = new int[actorCount];
        actorY = new int[actorCount];
        enemyYScaled = new int[actorCount];
        walkerRow = new int[actorCount];
        walkerSpeed = new int[actorCount];
        walkerFrame = new int[actorCount];
        captureStarFrame = new int[actorCount];
        walkerState = new int[actorCount];
        walkerStunCount = new int[actorCount];
        walkerFacingRight = new boolean[actorCount];
        captured = new boolean[actorCount];
        shooterActive = new boolean[actorCount];
        shooterX = new int[actorCount];
        enemyWorldX = new int[actorCount];
        enemyCol = new int[actorCount];
        shooterY = new int[actorCount];
        enemyWorldY = new int[actorCount];
        enemyRow = new int[actorCount];
        shooterFrame = new int[actorCount];
        animStep = new int[actorCount];
        shooterFacingRight = new boolean[actorCount];
        shooterRising = new boolean[actorCount];
        onGround = new boolean[actorCount];
        shooterBounceStep = new int[actorCount];
        shooterBouncing = new boolean[actorCount];
        shooterFalling = new boolean[actorCount];
        shooterWalking = new boolean[actorCount];
        hazardActive = new boolean[actorCount];
        hazardX = new int[actorCount];
        birdWorldX = new int[actorCount];
        birdCol = new int[actorCount];
        hazardY = new int[actorCount];
        birdWorldY = new int[actorCount];
        birdRow = new int[actorCount];
        birdFrame = new int[actorCount];
        birdState = new int[actorCount];
        birdSpeedX = new int[actorCount];
        birdVelocity = new int[actorCount];
        birdStateStep = new int[actorCount];
        birdWaitSteps = new int[actorCount];
        birdWanderSteps = new int[actorCount];
        birdFleeSteps = new int[actorCount];
        birdFacingRight = new boolean[actorCount];
        atTarget = new boolean[actorCount];
        birdHit = new boolean[actorCount];
        birdRowY = new int[actorCount];
        attackSteps = 10;
        attackStepSize = 8;
        attackRepeats = 10;
        attackFrame = 0;
        attackVisible = new boolean[actorCount];
        attackActive = false;
        attackStarting = false;
        attackRecovering = false;
        blinkToggle = false;
        attackRecoverTimer = 0;
        attackRecoverFrames = 8;
        attacking = new boolean[actorCount];
        cooldown = new boolean[actorCount];
        attackPhase = 0;
        cooldownTimer = 0;
        cooldownLimit = 20;
        shooterDustActive = new boolean[actorCount];
        shooterDustHold = new boolean[actorCount];
        shooterDustX = new int[actorCount];
        shooterDustY = new int[actorCount];
        shooterDustFrame = new int[actorCount];
        platformVisible = new boolean[actorCount];
        platformX = new int[actorCount];
        platformY = new int[actorCount];
        platformRowY = new int[actorCount];
        platformWorldX = new int[actorCount];
        platformWorldY = new int[actorCount];
        platformState = new int[actorCount];
        platformPrevState = new int[actorCount];
        platformCol = new int[actorCount];
        platformRow = new int[actorCount];
        carrySpeed = new int[actorCount];
        pathStep = new int[actorCount];
        defaultStep = new int[actorCount];
        platformWidth = 44;
        platformHeight = 20;
        nodeLevel = 10;
        nodeFlags = 0;
        platformRidden = new boolean[actorCount];
        turnLocked = new boolean[actorCount];
        doorCount = 4;
        onPlatform = false;
        carriedLeft = false;
        carriedRight = false;
        flyType = 0;
        maxStages = 1;
        maxLevels = 2;
        maxItems = 18;
        maxEnemies = 100;
        maxBullets = 25;
        maxLives = 10;
        flyState = new int[actorCount];
        flyDirection = new int[actorCount];
        flySpeedY = new int[actorCount];
        flyTimer = new int[actorCount];
        frameLimit = new int[actorCount];
        posX = new int[actorCount];
        flyY = new int[actorCount];
        flyFrame = new int[actorCount];
        sparkCount = 3;
        sparkWidth = 0;
        sparkHeight = 0;
        // These arrays are sized by sparkCount (3), so sparkCount must be set first.
        sparkSpeedX = new int[sparkCount];
        kind = new int[sparkCount];
        sparkRow = new int[sparkCount];
        sparkTimer = new int[sparkCount];
        sparkLimit = new int[sparkCount];
        sparkState = new int[sparkCount];
        sparkX = new int[sparkCount];
        sparkY = new int[sparkCount];
        sparkFrame = new int[sparkCount];
        sparkMovingLeft = new boolean[sparkCount];
        targetCol = 0;
        targetRow = 0;
        targetFound = false;
        arrowVisible = false;
        arrowBlink = false;
        arrowFrame = 0;
        arrowX = 0;
        arrowY = 0;
        drawing = false;
        drawX = 0;
        penY = 0;
        // These five values, 29999 to 30003, are the same numbers that appear inside the short
        // sequences below. That keeps them apart from the ordinary entries, which are all far
        // smaller.
        maxHeat = 30000;
        maxCool = 30001;
        maxWarm = 30002;
        maxTiles = 30003;
        minCool = 29999;
        digitWidth = 7;
        commandIndex = 0;
        layerCount = 0;
        layerOffset = 0;
        commandMode = 0;
        glyphAdvance = 0;
        glyphWidth = 0;
        // The entries must stay within short range (-32768..32767). The 30000-range values fit.
        loadingSeq = new short[]{
                0, 10, 0, 1, 1, 2, 0, 30000, 52, 146, 30001, 30, 33, 19,
                22, 27, 32, 25, 29999, 38, 26, 23, 29999, 25, 19, 31,
                23, 13, 30000, 52, 160, 30001, 34, 30, 23, 19, 37,
                23, 29999, 41, 19, 27, 38, 15, 15, 15};
        quitSeq = new short[]{
                0, 10, 0, 1, 1, 1, 0, 30000, 44, 160,
                30001, 23, 42, 27, 38, 27, 32, 25, 29999, 38,
                26, 23, 29999, 25, 19, 31, 23, 15, 15, 15};
        savingSeq = new short[]{
                0, 10, 0, 1, 1, 2, 0, 30000, 20, 146,
                30001, 21, 36, 23, 19, 38, 27, 32, 25, 29999,
                38, 26, 23, 29999, 37, 21, 33, 36, 23, 29999,
                38, 19, 20, 30, 23, 13, 30000, 64, 160, 30001,
                34, 30, 23, 19, 37, 23, 29999, 41, 19, 27,
                38, 15, 15, 15};
        textPadding = 4;
        textLeft = 44;
        textTop = 17;
        textLineHeight = 22;
        inSection = false;
        // Fixed capacities: up to 102 entries here and 17 in digits.
        itemList = new short[102];
        digits = new short[17];
        cycleCount = 0;
        cursorValue = 0;
        idleMode = 0;
        activeMode = 1;
        // The state ids must stay unique. 12 is taken by byteValue, and quit-confirm uses 25
        // rather than continuing the sequence.
        stateIntro = 0;
        stateSplash = 1;
        stateMenu = 2;
        statePlay = 3;
        statePause = 4;
        stateOptions = 5;
        stateHelp = 6;
        stateHelpPage2 = 7;
        stateScores = 8;
        stateAbout = 9;
        stateItemHelp = 10;
        stateEnterName = 11;
        stateQuitConfirm = 25;
        byteValue = 12;
        stateLevelWon = 13;
        stateLevelLost = 14;
        stateLevelStart = 15;
        stateGameWon = 16;
        stateBonus = 17;
        stateBossLevel = 18;
        stateBossWon = 19;
        stateBossLost = 20;
        stateStory1 = 21;
        stateStory2 = 22;
        stateStory3 = 23;
        stateStory4 = 24;
        stateExit = 26;
        justResumed = false;
        backFlag = false;
        continueFlag = false;
        reloadOnNewGame = false;
        reloadOnContinue = false;
        menuCursorX = 26;
        menuCursorY = 0;
        menuRow = 0;
        optionCursorX = 26;
        optionCursorY = 0;
        optionRow = 0;
        cursorOffsetX = 15;
        nameCursorX = 26;
        nameCursorY = 0;
        nameSlot = 0;
        nameCursorOffsetY = 5;
        highScoreFlag = true;
        pageIndex = 6;
        level = 1;
        currentStage = 1;
        levelsPerWorld = 3;
        maxStage = 3;
        bonusStageFlag = false;
        bonusFlag = false;
        isPageReady = false;
        unlockedLevel = 0;
        maxFocus = 4;
        stageImagesStale = false;
        advanceFlag = false;
        fadeFrames = 0;
        finishedA = false;
        loadStep = 0;
        itemPopupOn = true;
        menuMusicOn = true;
        gameMusicOn = true;
        vibrationOn = true;
        helpShown = true;
        charmFound = false;
        levelLocked = false;
        charmTile = 0;
        charmIndex = 0;
        charmsSeen = new boolean[]{
                false, false, false, false, false,
                false, false, false};
        finishedB = false;
        charmHintShown = false;
        closingFrames = 0;
        closing = false;
        bankIndex = 10;
        bankValue = 196;
        bankTotal = 156;
        bankMin = 0;
        bankMax = 75;
        initialized = false;
        maxBank = 6;
        minBank = 4;
        continueMarkX = 0;
        continueMarkY = 0;
        menuMusicIconX = 0;
        menuMusicIconY = 0;
        gameMusicIconX = 0;
        gameMusicIconY = 0;
        vibrationIconX = 0;
        vibrationIconY = 0;
        itemPopupIconX = 0;
        itemPopupIconY = 0;
        helpIconX = 0;
        helpIconY = 0;
        continueAvailable = false;
        endPending = false;
        animTick = 0;
        blockValue = 5;
        revealImageIndex = 5;
        // Six x,y pairs. Some x values are negative, so those points start partly off the left
        // edge.
        closeCoords = new int[][]{
                new int[]{-7, 268}, new int[]{20, 272},
                new int[]{54, 270}, new int[]{84, 273},
                new int[]{112, 268}, new int[]{142, 274},};
        // Thirty-five x,y pairs. Many lie outside the 240x320 screen on one or both axes.
        fadeCoords = new int[][]{new int[]{74, 110}, new int[]{34, 50},
                new int[]{46, 172},
                new int[]{102, 216},
                new int[]{124, 156},
                new int[]{182, 180},
                new int[]{10, 116},
                new int[]{-8, 206},
                new int[]{-40, 148},
                new int[]{136, 66},
                new int[]{88, 14},
                new int[]{192, 82},
                new int[]{-32, 24},
                new int[]{52, 262},
                new int[]{168, 254},
                new int[]{148, -14},
                new int[]{82, -56},
                new int[]{-66, 58},
                new int[]{-52, 244},
                new int[]{112, 298},
                new int[]{228, 288},
                new int[]{214, 14},
                new int[]{28, -34},
                new int[]{-2, 302},
                new int[]{-84, 162},
                new int[]{194, -68},
                new int[]{-78, 302},
                new int[]{-76, 82},
                new int[]{-36, -74},
                new int[]{132, -116},
                new int[]{236, 210},
                new int[]{-72, 242}, new int[]{222, -50},
                new int[]{22, -72}, new int[]{-74, -50},};
        settingsStoreName = "rec_settings";
        settingsStore = null;
        bestStoreName = "rec_score";
        bestStore = null;
        savedStage = 0;
        savedLevel = 0;
        savedScore = 0;
        bestScore = 0;
        settingsRecords = new int[13];
        this.game = game;
        // Switched to full screen before anything is sized or loaded.
        this.setFullScreenMode(true);
        try {
            // A single try covers every resource load. The first failure skips all later loads and
            // leaves their image arrays holding nulls.
            backBuffer = Image.createImage("/spl.aga");

            // Each resource packs several images at fixed byte offsets.
            byte[] data1 = readResource("/logo.aga");
            // Slices are contiguous: each offset is the previous offset plus the previous length.
            // For example, 0 + 379 = 379 and 379 + 114 = 493. Any length change must shift every
            // later offset.
            logoImages[0] = Image.createImage(data1, 0, 379);
            logoImages[1] = Image.createImage(data1, 379, 114);
            logoImages[2] = Image.createImage(data1, 493, 112);
            logoImages[3] = Image.createImage(data1, 605, 114);
            logoImages[4] = Image.createImage(data1, 719, 103);
            logoImages[5] = Image.createImage(data1, 822, 106);
            logoImages[6] = Image.createImage(data1, 928, 112);
            logoImages[7] = Image.createImage(data1, 1040, 107);
            logoImages[8] = Image.createImage(data1, 1147, 109);
            logoImages[9] = Image.createImage(data1, 1256, 128);
            // Dropping the references lets the buffer be collected before the next resource is
            // read, so only one raw file is held at a time.
            data1 = null;

            byte[] data2 = readResource("/s_num.aga");
            // This file's first image starts at byte 90, and 90 + 113 = 203 gives the next offset.
            // The other files below also start at 90.
            digitImages[0] = Image.createImage(data2, 90, 113);
            digitImages[1] = Image.createImage(data2, 203, 119);
            digitImages[2] = Image.createImage(data2, 322, 121);
            digitImages[3] = Image.createImage(data2, 443, 116);
            digitImages[4] = Image.createImage(data2, 559, 120);
            digitImages[5] = Image.createImage(data2, 679, 117);
            digitImages[6] = Image.createImage(data2, 796, 121);
            digitImages[7] = Image.createImage(data2, 917, 114);
            digitImages[8] = Image.createImage(data2, 1031, 112);
            digitImages[9] = Image.createImage(data2, 1143, 121);
            digitImages[10] = Image.createImage(data2, 1264, 116);
            data2 = null;

            byte[] data3 = readResource("/f.aga");
            glyphImages[0] = Image.createImage(data3, 90, 121);
            glyphImages[1] = Image.createImage(data3, 211, 123);
            glyphImages[2] = Image.createImage(data3, 334, 129);
            glyphImages[3] = Image.createImage(data3, 463, 127);
            glyphImages[4] = Image.createImage(data3, 590, 120);
            glyphImages[5] = Image.createImage(data3, 710, 124);
            glyphImages[6] = Image.createImage(data3, 834, 127);
            glyphImages[7] = Image.createImage(data3, 961, 121);
            glyphImages[8] = Image.createImage(data3, 1082, 129);
            glyphImages[9] = Image.createImage(data3, 1211, 128);
            glyphImages[10] = Image.createImage(data3, 1339, 123);
            glyphImages[11] = Image.createImage(data3, 1462, 121);
            glyphImages[12] = Image.createImage(data3, 1583, 130);
            glyphImages[13] = Image.createImage(data3, 1713, 123);
            glyphImages[14] = Image.createImage(data3, 1836, 115);
            glyphImages[15] = Image.createImage(data3, 1951, 118);
            glyphImages[16] = Image.createImage(data3, 2069, 119);
            glyphImages[17] = Image.createImage(data3, 2188, 128);
            glyphImages[18] = Image.createImage(data3, 2316, 119);
            glyphImages[19] = Image.createImage(data3, 2435, 121);
            glyphImages[20] = Image.createImage(data3, 2556, 118);
            glyphImages[21] = Image.createImage(data3, 2674, 127);
            glyphImages[22] = Image.createImage(data3, 2801, 120);
            glyphImages[23] = Image.createImage(data3, 2921, 118);
            glyphImages[24] = Image.createImage(data3, 3039, 122);
            glyphImages[25] = Image.createImage(data3, 3161, 121);
            glyphImages[26] = Image.createImage(data3, 3282, 96);
            glyphImages[27] = Image.createImage(data3, 3378, 121);
            glyphImages[28] = Image.createImage(data3, 3499, 123);
            glyphImages[29] = Image.createImage(data3, 3622, 99);
            glyphImages[30] = Image.createImage(data3, 3721, 123);
            glyphImages[31] = Image.createImage(data3, 3844, 102);
            glyphImages[32] = Image.createImage(data3, 3946, 118);
            glyphImages[33] = Image.createImage(data3, 4064, 120);
            glyphImages[34] = Image.createImage(data3, 4184, 125);
            glyphImages[35] = Image.createImage(data3, 4309, 129);
            glyphImages[36] = Image.createImage(data3, 4438, 121);
            glyphImages[37] = Image.createImage(data3, 4559, 127);
            glyphImages[38] = Image.createImage(data3, 4686, 119);
            glyphImages[39] = Image.createImage(data3, 4805, 118);
            glyphImages[40] = Image.createImage(data3, 4923, 127);
            glyphImages[41] = Image.createImage(data3, 5050, 102);
            glyphImages[42] = Image.createImage(data3, 5152, 119);
            glyphImages[43] = Image.createImage(data3, 5271, 121);
            glyphImages[44] = Image.createImage(data3, 5392, 130);
            data3 = null;

            byte[] data4 = readResource("/m.aga");
            menuImages[0] = Image.createImage(data4, 90, 123);
            menuImages[1] = Image.createImage(data4, 213, 126);
            menuImages[2] = Image.createImage(data4, 339, 193);
            menuImages[3] = Image.createImage(data4, 532, 137);
            menuImages[4] = Image.createImage(data4, 669, 131);
            // Entries 5 onward are several times larger than the first five. The same contiguous
            // rule holds, for example 800 + 1447 = 2247.
            menuImages[5] = Image.createImage(data4, 800, 1447);
            menuImages[6] = Image.createImage(data4, 2247, 1038);
            menuImages[7] = Image.createImage(data4, 3285, 780);
            menuImages[8] = Image.createImage(data4, 4065, 611);
            menuImages[9] = Image.createImage(data4, 4676, 691);
            menuImages[10] = Image.createImage(data4, 5367, 625);
            menuImages[11] = Image.createImage(data4, 5992, 627);
            menuImages[12] = Image.createImage(data4, 6619, 673);
            menuImages[13] = Image.createImage(data4, 7292, 1093);
            menuImages[14] = Image.createImage(data4, 8385, 943);
            menuImages[15] = Image.createImage(data4, 9328, 1335);
            menuImages[16] = Image.createImage(data4, 10663, 1186);
            menuImages[17] = Image.createImage(data4, 11849, 750);
            menuImages[18] = Image.createImage(data4, 12599, 958);
            menuImages[19] = Image.createImage(data4, 13557, 1103);
            menuImages[20] = Image.createImage(data4, 14660, 838);
            menuImages[21] = Image.createImage(data4, 15498, 693);
            data4 = null;

            byte[] data5 = readResource("/sb.aga");
            hudImages[0] = Image.createImage(data5, 90, 188);
            hudImages[1] = Image.createImage(data5, 278, 131);
            hudImages[2] = Image.createImage(data5, 409, 188);
            hudImages[3] = Image.createImage(data5, 597, 170);
            hudImages[4] = Image.createImage(data5, 767, 114);
            hudImages[5] = Image.createImage(data5, 881, 169);
            hudImages[6] = Image.createImage(data5, 1050, 235);
            hudImages[7] = Image.createImage(data5, 1285, 193);
            hudImages[8] = Image.createImage(data5, 1478, 185);
            hudImages[9] = Image.createImage(data5, 1663, 179);
            hudImages[10] = Image.createImage(data5, 1842, 204);
            hudImages[11] = Image.createImage(data5, 2046, 194);
            hudImages[12] = Image.createImage(data5, 2240, 205);
            hudImages[13] = Image.createImage(data5, 2445, 260);
            hudImages[14] = Image.createImage(data5, 2705, 255);
            hudImages[15] = Image.createImage(data5, 2960, 298);
            hudImages[16] = Image.createImage(data5, 3258, 153);
            data5 = null;

            byte[] data6 = readResource("/h.aga");
            heroImages[0] = Image.createImage(data6, 90, 333);
            heroImages[1] = Image.createImage(data6, 423, 372);
            heroImages[2] = Image.createImage(data6, 795, 368);
            heroImages[3] = Image.createImage(data6, 1163, 343);
            heroImages[4] = Image.createImage(data6, 1506, 316);
            heroImages[5] = Image.createImage(data6, 1822, 338);
            heroImages[6] = Image.createImage(data6, 2160, 374);
            heroImages[7] = Image.createImage(data6, 2534, 367);
            heroImages[8] = Image.createImage(data6, 2901, 343);
            heroImages[9] = Image.createImage(data6, 3244, 318);
            heroImages[10] = Image.createImage(data6, 3562, 353);
            heroImages[11] = Image.createImage(data6, 3915, 351);
            heroImages[12] = Image.createImage(data6, 4266, 352);
            heroImages[13] = Image.createImage(data6, 4618, 352);
            heroImages[14] = Image.createImage(data6, 4970, 349);
            heroImages[15] = Image.createImage(data6, 5319, 355);
            heroImages[16] = Image.createImage(data6, 5674, 350);
            heroImages[17] = Image.createImage(data6, 6024, 350);
            heroImages[18] = Image.createImage(data6, 6374, 349);
            heroImages[19] = Image.createImage(data6, 6723, 346);
            heroImages[20] = Image.createImage(data6, 7069, 340);
            heroImages[21] = Image.createImage(data6, 7409, 346);
            heroImages[22] = Image.createImage(data6, 7755, 348);
            heroImages[23] = Image.createImage(data6, 8103, 366);
            heroImages[24] = Image.createImage(data6, 8469, 346);
            heroImages[25] = Image.createImage(data6, 8815, 369);
            heroImages[26] = Image.createImage(data6, 9184, 362);
            heroImages[27] = Image.createImage(data6, 9546, 362);
            heroImages[28] = Image.createImage(data6, 9908, 364);
            heroImages[29] = Image.createImage(data6, 10272, 366);
            heroImages[30] = Image.createImage(data6, 10638, 339);
            heroImages[31] = Image.createImage(data6, 10977, 328);
            heroImages[32] = Image.createImage(data6, 11305, 353);
            heroImages[33] = Image.createImage(data6, 11658, 342);
            heroImages[34] = Image.createImage(data6, 12000, 343);
            heroImages[35] = Image.createImage(data6, 12343, 342);
            heroImages[36] = Image.createImage(data6, 12685, 170);
            heroImages[37] = Image.createImage(data6, 12855, 338);
            // Lengths vary widely between entries, so each offset must come from the running sum,
            // not from a fixed stride.
            heroImages[38] = Image.createImage(data6, 13193, 168);
            heroImages[39] = Image.createImage(data6, 13361, 335);
            heroImages[40] = Image.createImage(data6, 13696, 335);
            heroImages[41] = Image.createImage(data6, 14031, 138);
            heroImages[42] = Image.createImage(data6, 14169, 140);
            heroImages[43] = Image.createImage(data6, 14309, 139);
            heroImages[44] = Image.createImage(data6, 14448, 146);
            heroImages[45] = Image.createImage(data6, 14594, 140);
            heroImages[46] = Image.createImage(data6, 14734, 126);
            heroImages[47] = Image.createImage(data6, 14860, 130);
            heroImages[48] = Image.createImage(data6, 14990, 131);
            heroImages[49] = Image.createImage(data6, 15121, 130);
            heroImages[50] = Image.createImage(data6, 15251, 131);
            heroImages[51] = Image.createImage(data6, 15382, 128);
            heroImages[52] = Image.createImage(data6, 15510, 130);
            heroImages[53] = Image.createImage(data6, 15640, 131);
            heroImages[54] = Image.createImage(data6, 15771, 130);
            heroImages[55] = Image.createImage(data6, 15901, 129);
            data6 = null;

            byte[] data7 = readResource("/pl.aga");
            healthItemImages[0] = Image.createImage(data7, 90, 225);
            healthItemImages[1] = Image.createImage(data7, 315, 221);
            healthItemImages[2] = Image.createImage(data7, 536, 223);
            healthItemImages[3] = Image.createImage(data7, 759, 226);
            data7 = null;

            byte[] data8 = readResource("/e_a_2.aga");
            flyImagesType2[0] = Image.createImage(data8, 90, 117);
            flyImagesType2[1] = Image.createImage(data8, 207, 92);
            flyImagesType2[2] = Image.createImage(data8, 299, 105);
            flyImagesType2[3] = Image.createImage(data8, 404, 129);
            flyImagesType2[4] = Image.createImage(data8, 533, 128);
            flyImagesType2[5] = Image.createImage(data8, 661, 132);
            flyImagesType2[6] = Image.createImage(data8, 793, 128);
            flyImagesType2[7] = Image.createImage(data8, 921, 133);
            flyImagesType2[8] = Image.createImage(data8, 1054, 129);
            flyImagesType2[9] = Image.createImage(data8, 1183, 132);
            flyImagesType2[10] = Image.createImage(data8, 1315, 129);
            data8 = null;

            byte[] data9 = readResource("/j.aga");
            touchKeyImages[0] = Image.createImage(data9, 90, 212);
            touchKeyImages[1] = Image.createImage(data9, 302, 224);
            touchKeyImages[2] = Image.createImage(data9, 526, 215);
            touchKeyImages[3] = Image.createImage(data9, 741, 229);
            touchKeyImages[4] = Image.createImage(data9, 970, 198);
            touchKeyImages[5] = Image.createImage(data9, 1168, 204);
            touchKeyImages[6] = Image.createImage(data9, 1372, 207);
            touchKeyImages[7] = Image.createImage(data9, 1579, 203);
            touchKeyImages[8] = Image.createImage(data9, 1782, 256);
            touchKeyImages[9] = Image.createImage(data9, 2038, 256);
            data9 = null;
        } catch (Exception e) {
            System.out.println("load main");
        }
        // This runs after the try, so it needs glyphImages[0] loaded; a missing image fails here
        // rather than inside the catch.
        glyphWidth = glyphImages[0].getWidth();
        // Places the banner so menuImages[8] sits flush with the bottom edge. An image 40 pixels
        // tall would give 320 - 40 = 280.
        bannerY = screenHeight - menuImages[8].getHeight();
        // Each path goes into its own slot, 0 to 30. Two paths sharing an index would leave only
        // the later one loaded.
        loadTable("/m_main.aga", 0);
        loadTable("/m_go.aga", 1);
        loadTable("/m_d_1.aga", 2);
        loadTable("/m_sc.aga", 3);
        loadTable("/m_opt.aga", 4);
        loadTable("/m_h1.aga", 5);
        loadTable("/m_h2.aga", 6);
        loadTable("/m_hc.aga", 7);
        loadTable("/m_bs.aga", 8);
        loadTable("/m_ab.aga", 9);
        loadTable("/m_ih_0.aga", 10);
        loadTable("/m_ih_1.aga", 11);
        loadTable("/m_ih_2.aga", 12);
        loadTable("/m_ih_3.aga", 13);
        loadTable("/m_ih_4.aga", 14);
        loadTable("/m_ih_5.aga", 15);
        loadTable("/m_ih_6.aga", 16);
        loadTable("/m_ih_7.aga", 17);
        loadTable("/m_ent.aga", 18);
        loadTable("/m_wg.aga", 19);
        loadTable("/m_wb.aga", 20);
        loadTable("/m_lcg.aga", 21);
        loadTable("/m_lvg.aga", 22);
        loadTable("/m_d_2.aga", 23);
        loadTable("/m_d_3.aga", 24);
        loadTable("/m_d_0.aga", 25);
        loadTable("/m_lvb.aga", 26);
        loadTable("/m_bl.aga", 27);
        loadTable("/m_bc.aga", 28);
        loadTable("/m_arf.aga", 29);
        loadTable("/m_h3.aga", 30);
        // 240 >> 1 = 120, and 120 - 53 = 67.
        logoX = (screenWidth >> 1) - 53;
        // 320 >> 1 = 160, and 160 - 23 = 137.
        logoY = (screenHeight >> 1) - 23;
        // Saved state is restored before the thread starts, so the first frame already sees it.
        loadState();
        // Started last, once every field above is set.
        gameThread = new Thread(this);
        gameThread.start();
    }

	// Reads a resource as big-endian shorts into the table chosen by slot; errors are ignored.
	public void loadTable(String path, int slot) {
		try {
			// If the resource does not exist, getResourceAsStream returns null. The read below
			// then throws, the catch swallows it, and every table keeps its previous value.
			// The whole resource is copied into memory because its length is not known in
			// advance. The total byte count is needed to size the table. Any exception up to this
			// point leaves the target field untouched, because nothing has been assigned yet.
			byte[] sequenceBytes = readResource(path);
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(sequenceBytes));
			// Slot numbers 0 to 30 each select one table field, and each call replaces that field
			// with a new array. Any other slot reads the resource but assigns nothing.
			switch (slot) {
				case 0:
					// Halving the byte count gives the number of whole shorts, so an odd trailing
					// byte is dropped. For example, 7 bytes give 3 shorts and the seventh byte is
					// never read. Since the array never needs more bytes than exist, readShort
					// cannot run out of input here. An empty resource gives a zero-length array
					// rather than null.
					mainMenuSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.mainMenuSeq.length; i++) {
						// readShort takes the high byte first. For example, the bytes 0x01, 0x02
						// become 258, and 0xFF, 0xFE become -2 because the value is signed.
						this.mainMenuSeq[i] = dataInputStream.readShort();
					}
					break;
				case 1:
					gameOverSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.gameOverSeq.length; i++) {
						gameOverSeq[i] = dataInputStream.readShort();
					}
					break;
				case 2:
					stageIntroSeq1 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.stageIntroSeq1.length; i++) {
						stageIntroSeq1[i] = dataInputStream.readShort();
					}
					break;
				case 3:
					soundPromptSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.soundPromptSeq.length; i++) {
						soundPromptSeq[i] = dataInputStream.readShort();
					}
					break;
				case 4:
					settingsSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.settingsSeq.length; i++) {
						this.settingsSeq[i] = dataInputStream.readShort();
					}
					break;
				case 5:
					helpSeq1 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.helpSeq1.length; i++) {
						this.helpSeq1[i] = dataInputStream.readShort();
					}
					break;
				case 6:
					helpSeq2 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.helpSeq2.length; i++) {
						this.helpSeq2[i] = dataInputStream.readShort();
					}
					break;
				case 7:
					intermissionSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.intermissionSeq.length; i++) {
						this.intermissionSeq[i] = dataInputStream.readShort();
					}
					break;
				case 8:
					bestScoresSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.bestScoresSeq.length; i++) {
						bestScoresSeq[i] = dataInputStream.readShort();
					}
					break;
				case 9:
					aboutSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.aboutSeq.length; i++) {
						this.aboutSeq[i] = dataInputStream.readShort();
					}
					break;
				case 10:
					charmHintSeq0 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq0.length; i++) {
						charmHintSeq0[i] = dataInputStream.readShort();
					}
					break;
				case 11:
					charmHintSeq1 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq1.length; i++) {
						charmHintSeq1[i] = dataInputStream.readShort();
					}
					break;
				case 12:
					charmHintSeq2 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq2.length; i++) {
						charmHintSeq2[i] = dataInputStream.readShort();
					}
					break;
				case 13:
					charmHintSeq3 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq3.length; i++) {
						charmHintSeq3[i] = dataInputStream.readShort();
					}
					break;
				case 14:
					charmHintSeq4 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq4.length; i++) {
						charmHintSeq4[i] = dataInputStream.readShort();
					}
					break;
				case 15:
					charmHintSeq5 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq5.length; i++) {
						charmHintSeq5[i] = dataInputStream.readShort();
					}
					break;
				case 16:
					charmHintSeq6 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq6.length; i++) {
						charmHintSeq6[i] = dataInputStream.readShort();
					}
					break;
				case 17:
					charmHintSeq7 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.charmHintSeq7.length; i++) {
						charmHintSeq7[i] = dataInputStream.readShort();
					}
					break;
				case 18:
					nameEntrySeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.nameEntrySeq.length; i++) {
						nameEntrySeq[i] = dataInputStream.readShort();
					}
					break;
				case 19:
					gameWonSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.gameWonSeq.length; i++) {
						gameWonSeq[i] = dataInputStream.readShort();
					}
					break;
				case 20:
					bonusSeqB = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.bonusSeqB.length; i++) {
						bonusSeqB[i] = dataInputStream.readShort();
					}
					break;
				case 21:
					levelCompleteSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.levelCompleteSeq.length; i++) {
						levelCompleteSeq[i] = dataInputStream.readShort();
					}
					break;
				case 22:
					stageCompleteSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.stageCompleteSeq.length; i++) {
						stageCompleteSeq[i] = dataInputStream.readShort();
					}
					break;
				case 23:
					stageIntroSeq2 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.stageIntroSeq2.length; i++) {
						stageIntroSeq2[i] = dataInputStream.readShort();
					}
					break;
				case 24:
					stageIntroSeq3 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.stageIntroSeq3.length; i++) {
						stageIntroSeq3[i] = dataInputStream.readShort();
					}
					break;
				case 25:
					prologueSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.prologueSeq.length; i++) {
						prologueSeq[i] = dataInputStream.readShort();
					}
					break;
				case 26:
					resultSeqB = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.resultSeqB.length; i++) {
						resultSeqB[i] = dataInputStream.readShort();
					}
					break;
				case 27:
					bonusLevelSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.bonusLevelSeq.length; i++) {
						bonusLevelSeq[i] = dataInputStream.readShort();
					}
					break;
				case 28:
					bonusEndSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < bonusEndSeq.length; i++) {
						bonusEndSeq[i] = dataInputStream.readShort();
					}
					break;
				case 29:
					itemPopupSeq = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.itemPopupSeq.length; i++) {
						this.itemPopupSeq[i] = dataInputStream.readShort();
					}
					break;
				case 30:
					helpSeq3 = new short[sequenceBytes.length >> 1];
					for (int i = 0; i < this.helpSeq3.length; i++) {
						this.helpSeq3[i] = dataInputStream.readShort();
					}
					break;
			}
		} catch (Exception e) {
		}
	}

    // The level's background birds, the path-following platforms the player can ride, and the
    // falling particles; the update methods also draw, so each call is one frame.

    /**
     * One frame of background bird i: state 0 counts down to a random respawn, state 1 moves it
     * and cycles its four-frame animation.
     */
    private synchronized void updateSpark(Graphics g, int i) {
		switch (sparkState[i]) {
			case 0:
				sparkTimer[i]++;
				if(sparkTimer[i] == sparkLimit[i]) {
					sparkTimer[i] = 0;

					// Math.abs of nextInt() % n keeps each pick in 0..n-1, since % can be negative
					// in Java.
					kind[i] = Math.abs(random.nextInt() % 3);
					// Next respawn delay is 20..119 frames, so the state-0 counter always reaches
					// it.
					sparkLimit[i] = Math.abs(random.nextInt() % 100) + 20;
					// Horizontal speed is 5..7 pixels per frame; it is negated below for birds
					// entering from the right.
					sparkSpeedX[i] = Math.abs(random.nextInt() % 3) + 5;
					// mapHeightPx must be positive here or the % throws ArithmeticException.
					sparkY[i] = cameraY + (Math.abs(random.nextInt() % mapHeightPx) - 100);

					// The spawn height is stored as a tile row so case 1 can rebuild the screen y
					// after the camera moves.
					sparkRow[i] = Math.abs(sparkY[i]) >> tileShift;

					if(Math.abs(random.nextInt() % 2) == 0) {
						// Starts just past the right edge and flies left, using frames 0..3.
						sparkX[i] = scrollX + flyRange; //right
						sparkSpeedX[i] = -sparkSpeedX[i];
						sparkMovingLeft[i] = true;
						sparkFrame[i] = 0;
					}
					else {
						// Starts one sprite width (sparkWidth) off the left edge and flies right,
						// using frames 4..7.
						sparkX[i] = scrollX - sparkWidth; //left
						sparkMovingLeft[i] = false;
						sparkFrame[i] = 4;
					}

					sparkState[i] = 1;
				}
				break;

			case 1:
				// cameraY is recomputed each frame from bottomBound and viewBottomRow, so the bird
				// stays at the same map row while the view scrolls.
				cameraY = bottomBound - (viewBottomRow << tileShift);
				sparkY[i] = cameraY + (sparkRow[i] << tileShift);

				sparkX[i] += sparkSpeedX[i];

				if(sparkMovingLeft[i]) { //right to left
					// Leaving the screen only sets state 0; the bird is still moved and animated
					// this frame, and the draw check below then skips it.
					if(sparkX[i] + sparkWidth < scrollX)
						sparkState[i] = 0;

					switch (sparkFrame[i]) {
						case 0:
							sparkFrame[i] = 1;
							break;
						case 1:
							sparkFrame[i] = 2;
							break;
						case 2:
							sparkFrame[i] = 3;
							break;
						case 3:
							sparkFrame[i] = 0;
							break;
					}
				}
				else { //left to right
					if(sparkX[i] > scrollX + flyRange)
						sparkState[i] = 0;

					switch (sparkFrame[i]) {
						case 4:
							sparkFrame[i] = 5;
							break;
						case 5:
							sparkFrame[i] = 6;
							break;
						case 6:
							sparkFrame[i] = 7;
							break;
						case 7:
							sparkFrame[i] = 4;
							break;
					}
				}
				break;
		}

		// Draws only while active and overlapping the screen; sparkWidth and sparkHeight act as the
		// sprite's width and height for the overlap test.
		if(sparkState[i] == 1 && sparkX[i] + sparkWidth > 0 && sparkX[i] < screenWidth && sparkY[i] + sparkHeight > 0 && sparkY[i] < screenHeight)
			switch (kind[i]) {
				case 0:
					g.drawImage(birdImagesA[sparkFrame[i]], sparkX[i], sparkY[i], Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					g.drawImage(birdImagesB[sparkFrame[i]], sparkX[i], sparkY[i], Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawImage(birdImagesC[sparkFrame[i]], sparkX[i], sparkY[i], Graphics.TOP | Graphics.LEFT);
					break;
			}
	}

    /**
     * One frame of moving platform index: checks for the player landing on it or leaving it,
     * steers it by letter tiles in the map, and draws it. A platform whose tile falls on the map
     * border is switched off.
     */
    private synchronized void updatePlatform(Graphics graphics, int index) {
        int fxCol, fyRow;

        // Tile coordinates of the platform: platformWorldX holds its world x and platformWorldY its world y,
        // shifted down by tileShift.
        this.platformCol[index] = platformWorldX[index] >> tileShift;
        this.platformRow[index] = platformWorldY[index] >> tileShift;

        fxCol = this.platformCol[index];

        fyRow = this.platformRow[index];

        // The border check keeps the neighbour lookups at fxCol-1 and fyRow±1 inside tileMap; a
        // platform outside it is marked not alive below.
        if(fxCol > 0 && fxCol < this.cols - 1 && fyRow > 0 && fyRow < this.mapRows - 1) {
        	// Landing test: the player's foot point (playerX+playerCenterOffsetX, playerY+playerBodyHeight) must
        	// fall within the platform width platformWidth and 4..16 pixels below its top.
        	if(!onPlatform && !hitPending && !hurtActive && !jumpedOffPlatform && this.playerX + playerCenterOffsetX > this.platformX[index] && this.playerX + playerCenterOffsetX < this.platformX[index] + this.platformWidth && this.playerY + playerBodyHeight > this.platformY[index] + 4 && this.playerY + playerBodyHeight < this.platformY[index] + 16) {
        			// Snaps the platform 10 pixels above the foot point, the same offset used
        			// every frame while riding.
        			this.platformY[index] = this.playerY + (playerBodyHeight - 10);
        			this.moveStep = this.pathStep[index];
        			this.onPlatform = true;
        			this.jumpActive = false;
        			this.platformRidden[index] = true;
        			this.fallActive = false;
        			this.jumping = false;
        			this.falling = false;
        			this.jumpCounter = 0;
        			this.fallDamageCounter = 0;
        			this.landed = true;

        			// A landing with deferredFlag set starts the knockedOut/hurtBounce sequence
        			// once and clears the flag; the vibration runs only when vibrationOn is set,
        			// and any exception from it is ignored.
        			if(this.deferredFlag) {
        				this.knockoutCounter = 0;
        				this.knockedOut = true;
        				this.hurtBounce = true;
        				this.deferredFlag = false;

        				if(this.vibrationOn) {
        			 		try {
        						BogeeExpedition.display.vibrate(250);
				   			} catch (Exception e) { }
                   		}
      				}
            	}

            	if(this.platformRidden[index]) {
	            	// The rider steps off when the foot point leaves the platform width; speeds go
	            	// back to baseSpeed and baseSpeedX.
	            	if(this.playerX + playerCenterOffsetX < this.platformX[index] || this.playerX + playerCenterOffsetX > this.platformX[index] + this.platformWidth) {
    		        	this.platformRidden[index] = false;
    	            	this.onPlatform = false;
        	        	this.fallActive = true;
	                    this.carriedRight = false;
            	        this.carriedLeft = false;
                	    this.jumping = false;
                    	this.landingDustPending = true;
	                    this.moveStep = this.baseSpeed;
    	                this.speedX = this.baseSpeedX;
        	    	}

            		// jumpActive or hurtActive while riding drops the player off and sets
            		// jumpRising.
            		if(this.jumpActive) {
	                	this.onPlatform = false;
    	                this.platformRidden[index] = false;
        	            this.jumpedOffPlatform = true;
            	        this.jumping = false;
                	    this.falling = false;
                    	this.carriedRight = false;
	                    this.carriedLeft = false;
    	                this.jumpRising = true;
        	    	}

            		if(this.hurtActive) {
						this.platformRidden[index] = false;
		                this.onPlatform = false;
        		        this.jumping = false;
                		this.falling = false;
	                	this.carriedRight = false;
    	            	this.carriedLeft = false;
        	        	this.jumpRising = true;

						if(this.skipHurtBounce)
							this.fallActive = true;
						this.speedX = this.baseSpeedX;
						this.moveStep = this.baseSpeed;
            		}
            	}

            	// Two empty tiles in a row reset the steering lock and restore the default speed,
            	// so the next letter tile can turn the platform again.
            	if(this.tileMap[fyRow][fxCol] == 0 && this.tileMap[fyRow][fxCol - 1] == 0) {
					this.turnLocked[index] = false;
					this.pathStep[index] = this.defaultStep[index];

					if(this.platformRidden[index])
						this.moveStep = this.pathStep[index];
            	}

            	// Platform states: 0 picks a start direction, 1 up, 2 down, 3 right, 4 left, 5
            	// settles vertically after a stop. Letters T/S/R/Q in the map turn it left, right,
            	// down and up.
            	switch (this.platformState[index]) {
                    case 0:
                        try
						{
							// Direction letters are read from the neighbouring tile; a later match
							// overrides an earlier one, so Q beats R beats S beats T.
							if(this.tileMap[fyRow][fxCol - 1] == 'T') {
								this.platformState[index] = 4;
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow][fxCol - 1] == 'S') {
								this.platformState[index] = 3;
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow - 1][fxCol] == 'R') {
								this.platformState[index] = 2;
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow + 1][fxCol] == 'Q') {
								this.platformState[index] = 1;
								this.turnLocked[index] = true;
							}
                        }
                        catch (Exception e)
                        {
                           System.out.println("Do not put the flying pl on zero");
                        }
                        break;

                    case 1: //up
                    	if(this.platformRidden[index]) {
                    		this.jumping = true;
                        	this.falling = false;
                            this.moveStep = this.pathStep[index];
                    	}

                        // While jumpedOffPlatform is set, an upward platform stops climbing.
                        if(!this.jumpedOffPlatform || !this.platformRidden[index]) {
                        	this.platformY[index] -= this.pathStep[index];
	                        this.platformWorldY[index] -= this.pathStep[index];
                        }

						// R reached while going up, or Q while going down, switches to state 5 and
						// keeps the old direction in platformPrevState so it can reverse.
						if(!this.turnLocked[index] && this.tileMap[fyRow][fxCol] == 'R') {
							 this.platformPrevState[index] = this.platformState[index];
			                 this.platformState[index] = 5;
			                 this.jumping = false;
			                 this.falling = false;
						}
                        break;

                    case 2: //down
	                    if(this.platformRidden[index]) {
	                    	this.jumping = false;
                	        this.falling = true;
                    	    this.moveStep = this.pathStep[index];
                	    }
	                    this.platformY[index] += this.pathStep[index];
	                    this.platformWorldY[index] += this.pathStep[index];

						if(!this.turnLocked[index] && this.tileMap[fyRow + 1][fxCol] == 'Q') {
							this.platformPrevState[index] = this.platformState[index];
			                this.platformState[index] = 5;
	    		    	    this.jumping = false;
	    	            	this.falling = false;
						}
                        break;

                    case 3: //right
						// Horizontal movement locks y to the tile row, so rounding from vertical
						// travel does not build up.
						this.cameraY = this.bottomBound - (this.viewBottomRow << this.tileShift);
						this.platformY[index] = this.cameraY + (fyRow << this.tileShift);

                    	if(this.platformRidden[index]) {
                    		this.carriedRight = true;
                        	this.carriedLeft = false;
                    	    this.speedX = this.carrySpeed[index];
                    	}

                        // walkingRight or walkingLeft holds a carrying platform still while the rider
                        // walks that way.
                        if(!this.walkingRight || !this.platformRidden[index]) {
	                        this.platformX[index] += this.carrySpeed[index];
							this.platformWorldX[index] += this.carrySpeed[index];
                        }

						if(!this.turnLocked[index]) {
	                        if(this.tileMap[fyRow][fxCol] == 'T') {
		                        this.platformState[index] = 4;

        		                if(this.platformRidden[index]) {
            		            	this.carriedRight = false;
                	        	    this.carriedLeft = true;
                    	    	}
						        this.turnLocked[index] = true;
            	        	}

	                        if(this.tileMap[fyRow][fxCol] == 'R') {
    	                        this.platformState[index] = 2;
								this.turnLocked[index] = true;

        	                    if(this.platformRidden[index]) {
            	                    this.carriedRight = false;
                	                this.carriedLeft = false;
							        this.jumping = false;
							        this.falling = true;
            	                }
	                        }

                            if(this.tileMap[fyRow + 1][fxCol] == 'Q') {
                                 this.platformState[index] = 1;
								 this.turnLocked[index] = true;
                    	         if(this.platformRidden[index]) {
	                                 this.carriedRight = false;
            						 this.carriedLeft = false;
							        this.jumping = true;
	    		    	            this.falling = false;
            	                }
                            }
						}
                        break;

                    case 4: //left
						this.cameraY = this.bottomBound - (this.viewBottomRow << this.tileShift);
						this.platformY[index] = this.cameraY + (fyRow << this.tileShift);

                    	if(this.platformRidden[index]) {
                    		this.carriedRight = false;
                        	this.carriedLeft = true;
                    	    this.speedX = this.carrySpeed[index];
                    	}

						if(!this.walkingLeft || !this.platformRidden[index]) {
	                        this.platformX[index] -= this.carrySpeed[index];
							this.platformWorldX[index] -= this.carrySpeed[index];
                        }

						if(!this.turnLocked[index]) {
    						if(this.tileMap[fyRow][fxCol] == 'S') {
	    						this.platformState[index] = 3;
								if(this.platformRidden[index]) {
									this.carriedRight = true;
									this.carriedLeft = false;
								}
								this.turnLocked[index] = true;
							}

							if(this.tileMap[fyRow][fxCol] == 'R') {
								this.platformState[index] = 2;
								this.turnLocked[index] = true;
								if(this.platformRidden[index])
								{
									this.carriedRight = false;
									this.carriedLeft = false;
									 this.jumping = false;
								 	this.falling = true;
								 }
							}

							if(this.tileMap[fyRow + 1][fxCol] == 'Q') {
								this.platformState[index] = 1;
								this.turnLocked[index] = true;
				                if(this.platformRidden[index]) {
				                	this.carriedRight = false;
									this.carriedLeft = false;
    	              				this.jumping = true;
	    		    	            this.falling = false;
            	                }
							}
    					}
                        break;

                    case 5:
						 this.cameraY = this.bottomBound - (this.viewBottomRow << this.tileShift);
						 this.platformRowY[index] = this.cameraY + (fyRow << this.tileShift);
                         // Settled means exactly 1 pixel below the row top; then the platform
                         // reverses its vertical direction, or a T or S to the left sends it
                         // sideways.
                         if(this.platformY[index] == this.platformRowY[index] + 1)
                         {
	                         if(this.platformPrevState[index] == 1)
    	                         this.platformState[index] = 2;

        	                 if(this.platformPrevState[index] == 2)
            	                 this.platformState[index] = 1;

						     this.turnLocked[index] = true;
							     if(this.tileMap[fyRow][fxCol - 1] == 'T') {
							         this.platformState[index] = 4;
								     this.turnLocked[index] = true;
								     if(this.platformRidden[index]) {
								    	this.jumping = false;							
								        this.falling = false;
								        this.carriedRight = false;
										this.carriedLeft = true;
									}
                	             }

                	         if(this.tileMap[fyRow][fxCol - 1] == 'S') {
                    	         this.platformState[index] = 3;
								 this.turnLocked[index] = true;
								 if(this.platformRidden[index]) {
									this.jumping = false;
									this.falling = false;
									this.carriedRight = true;
									this.carriedLeft = false;
								}
                        	}
                         }

                         // Otherwise it moves 1 pixel per frame toward that spot; pathStep stays 1
                         // until an empty stretch restores defaultStep.
                         if(this.platformY[index] > this.platformRowY[index] + 1)
                         {
							 this.pathStep[index] = 1;
		                     this.platformY[index] -= this.pathStep[index];
							  if(this.platformRidden[index]) {								
							  	this.jumping = true;
	        					this.falling = false;
						    	this.moveStep = this.pathStep[index];
							}
                         }
                         else
                         {
                         if(this.platformY[index] < this.platformRowY[index] + 1)
                         {
							 this.pathStep[index] = 1;
		                     this.platformY[index] += this.pathStep[index];
							 if(this.platformRidden[index]) {
							 	this.jumping = false;
								 this.falling = true;
	    		    	         this.moveStep = this.pathStep[index];
	    	                }
    	                 }
                         }
                         break;
                }

                // A carried platform follows the player's y rather than the reverse, after all the
                // path moves.
                if(this.platformRidden[index])
                    this.platformY[index] = this.playerY + (this.playerBodyHeight - 10);

                if((this.platformX[index] + this.platformWidth > 0) && (this.platformX[index] < this.screenWidth) && (this.platformY[index] + this.platformHeight > 0) && (this.platformY[index] < this.screenHeight))
						graphics.drawImage(this.tileImages[33], this.platformX[index], this.platformY[index], Graphics.TOP | Graphics.LEFT);
        }
        else {
             this.platformVisible[index] = false;
             if(this.platformRidden[index]) {
                 this.platformRidden[index] = false;
                 this.fallActive = true;
	             this.carriedRight = false;
            	 this.carriedLeft = false;
	             this.jumping = false;
    	         this.falling = false;
        	}
        }
    }

    /**
     * One frame of particle i for the current particle type (flyType): 1 uses four-frame flyImagesType1, 2 uses
     * flyImagesType2 with a frame range set by i.
     */
    private void updateFlyers(Graphics g, int i) {
		switch (flyType) {
			case 1:

				switch (flyState[i]) {
                    case 0:
				        flyTimer[i]++;
				        if(flyTimer[i] >= frameLimit[i]) {
				            flyTimer[i] = 0;
				            frameLimit[i] = Math.abs(random.nextInt() % 100);
							flyDirection[i] = Math.abs(random.nextInt() % 2);
							flySpeedY[i] = Math.abs(random.nextInt() % 3) + 1;
				            flyY[i] = Math.abs(random.nextInt() % 100) + 18;
							// screenWidth must be positive or the % throws.
							posX[i] = Math.abs(random.nextInt() % screenWidth);
							flyFrame[i] = 0;
	  		                flyState[i] = 1;
				        }
                        break;

					case 1:
						// Drifts 0 or 1 pixel left and falls 1..3 pixels per frame.
						posX[i] -= flyDirection[i];
						flyY[i] += flySpeedY[i];
							switch (flyFrame[i]) {
			                    case 0:
	        		                flyFrame[i] = 1;
	                		        break;

	                            case 1:
			                        flyFrame[i] = 2;
	                		        break;

	            		        case 2:
				                    flyFrame[i] = 3;
		                		    break;

		                        case 3:
        		                    flyFrame[i] = 0;
		                            break;
	                		}

					 	g.drawImage(this.flyImagesType1[flyFrame[i]], posX[i], flyY[i], Graphics.TOP | Graphics.LEFT); //anim flie

					 	if(posX[i] < 0 || posX[i] > screenWidth || flyY[i] > screenHeight)
							 flyState[i] = 0;
						break;
                }
				break;

			case 2:

				switch (flyState[i]) {
                    case 0:
				        flyTimer[i]++;
				        if(flyTimer[i] >= frameLimit[i]) {
				            flyTimer[i] = 0;
				            frameLimit[i] = Math.abs(random.nextInt() % 100);
							flyDirection[i] = Math.abs(random.nextInt() % 2);
							flySpeedY[i] = Math.abs(random.nextInt() % 3) + 1;

				            // Spawns 25..34 pixels above the screen so it falls into view.
				            flyY[i] = -(Math.abs(random.nextInt() % 10) + 25);
							posX[i] = Math.abs(random.nextInt() % screenWidth);
			                // Indices 0..4 start on a random frame 0..2 and are never advanced;
			                // 5..9 cycle frames 3..6; 10 and above cycle 7..10.
			                if(i < 5)
						    flyFrame[i] = Math.abs(random.nextInt() % 3);

							if(i > 4 && i < 10)
        				     flyFrame[i] = 3;

	              	        if(i > 9)
	              	 	    flyFrame[i] = 7;
	            	        flyState[i] = 1;
				        }
                        break;

					case 1:
						posX[i] -= flyDirection[i];
						flyY[i] += flySpeedY[i];

						if(i > 4 && i < 10)
        					switch (flyFrame[i]) {
        					case 3:
        					 	flyFrame[i] = 4;
        					 	break;
					    	case 4:
        						flyFrame[i] = 5;
        						break;
        					case 5:
        						flyFrame[i] = 6;
        						break;
        					case 6:
        						flyFrame[i] = 3;
        						break;
        					}

						if(i > 9)
        					switch (flyFrame[i]) {
        					case 7:
        				 		flyFrame[i] = 8;
        				 		break;
	        				case 8:
    	    					flyFrame[i] = 9;
        						break;
        					case 9:
        						flyFrame[i] = 10;
        						break;
        					case 10:
        						flyFrame[i] = 7;
        						break;
        					}

					 	g.drawImage(this.flyImagesType2[flyFrame[i]], posX[i], flyY[i], Graphics.TOP | Graphics.LEFT);

					 	if(posX[i] < 0 || posX[i] > screenWidth || flyY[i] > screenHeight)
							 flyState[i] = 0;
						break;
                }
				break;
		}
	}

	// Moves, animates and draws enemy e, handling its contact with the player and the thrown coin.
	private synchronized void updateWalker(Graphics g, int e) {
		// Two mirrored halves follow: walkerFacingRight true moves the enemy right by walkerSpeed, false
		// moves it left. The right-moving half can clear the flag, and the left-moving block is
		// tested after it, so an enemy that turns this frame is handled by both halves in the same
		// call.
		if (walkerFacingRight[e]) {
			// walkerState is a small state: 0 walking, 1 playing the capture frames, 2 stunned
			// and counting walkerStunCount up to walkerStunFrames.
			if (walkerState[e] == 0) {
				// The tile below the enemy (row walkerRow+1) and the tile it stands in stop
				// rightward walking: 3 below or 44 in place turns it round. The leftward half uses
				// 1 and 43 instead.
				if ((tileMap[walkerRow[e] + 1][walkerCol[e]] != 3)
				        && (tileMap[walkerRow[e]][walkerCol[e]] != 44)) {
					// actorX and enemyXScaled move together so the screen position and the tile
					// lookup at the end of the method stay in step.
					actorX[e] += walkerSpeed[e];
					enemyXScaled[e] += walkerSpeed[e];
					switch (currentStage) {
						case 1:
							// Right-facing frames sit above the left-facing ones in walkerImages,
							// so a frame left over from walking left is first snapped into this
							// level's right-walk range (6..11 here) before it is advanced.
							if (walkerFrame[e] < 6) {
								walkerFrame[e] = 6;
							}
							switch (walkerFrame[e]) {
								case 6:
									walkerFrame[e] = 7;
									break;
								case 7:
									walkerFrame[e] = 8;
									break;
								case 8:
									walkerFrame[e] = 9;
									break;
								case 9:
									walkerFrame[e] = 10;
									break;
								case 10:
									walkerFrame[e] = 11;
									break;
								case 11:
									walkerFrame[e] = 6;
									break;
							}
							break;
						case 2:
							if (walkerFrame[e] < 8) {
								walkerFrame[e] = 8;
							}
							switch (walkerFrame[e]) {
								case 8:
									walkerFrame[e] = 9;
									break;
								case 9:
									walkerFrame[e] = 10;
									break;
								case 10:
									walkerFrame[e] = 11;
									break;
								case 11:
									walkerFrame[e] = 8;
									break;
							}
							// On level 2 an enemy on the player's row, ahead of the player by
							// fewer than 5 columns, speeds up one step per frame up to walkerMaxSpeed;
							// anywhere else its speed drops back to defaultSpeed.
							if ((!captured[e]) && (!hurtActive) && (!invulnerable)) {
								if ((walkerRow[e] + 1 != playerRow)
								        || (walkerCol[e] + 5 <= playerCol)
								        || (walkerCol[e] >= playerCol)) {
									walkerSpeed[e] = defaultSpeed;
								} else {
									if (walkerSpeed[e] < walkerMaxSpeed) {
										walkerSpeed[e]++;
									}
								}
							}
							break;
						case 3:
							if (walkerFrame[e] < 10) {
								walkerFrame[e] = 10;
							}
							switch (walkerFrame[e]) {
								case 10:
									walkerFrame[e] = 11;
									break;
								case 11:
									walkerFrame[e] = 12;
									break;
								case 12:
									walkerFrame[e] = 13;
									break;
								case 13:
									walkerFrame[e] = 10;
									break;
							}
							break;
					}
				} else {
					walkerSpeed[e] = defaultSpeed;
					walkerFacingRight[e] = false;
					walkerFrame[e] = 0;
				}
				// Contact with the player uses the enemy's left edge when moving right, but the
				// right edge (actorX + enemyWidth) in the leftward half. playerHeight and playerBodyHeight
				// act as the player's box width and height here.
				if ((!captured[e]) && (!invulnerable) && (!climbActive) && (!hurtActive)
				        && (!jumpActive) && (!fallActive) && (!actionReleased)
				        && (actorX[e] > playerX) && (actorX[e] < playerX + playerHeight)
				        && (actorY[e] > playerY) && (actorY[e] < playerY + playerBodyHeight)) {
					// health is clamped at 0, so hits after the last one still set the hit state
					// but never go negative. Reaching 0 sets damageLocked and clears bubbleActive and
					// invulnerable.
					if (health > 0) {
						health--;
					}
					walkerSpeed[e] = defaultSpeed;
					hitPending = true;
					skipHurtBounce = true;
					actionBusy = false;
					knockoutCounter = 0;
					knockedOut = true;
					starsVisible = true;
					if (health == 0) {
						damageLocked = true;
						bubbleActive = false;
						invulnerable = false;
					}
					// The star offsets depend on playerFacingRight: starOffsetXRight is used when
					// facing right, starOffsetXLeft otherwise, and starOffsetY is starOffsetYDefault either way.
					if (playerFacingRight) {
						hurtBounceRising = false;
						starOffsetX = starOffsetXRight;
						starOffsetY = starOffsetYDefault;
					} else {
						hurtBounceRising = true;
						starOffsetX = starOffsetXLeft;
						starOffsetY = starOffsetYDefault;
					}
				}
				// The thrown coin hits if its x lies between actorX and actorX + enemyWidth, or the
				// enemy's left edge lies within projectileOffsetX to the right of projectileX, and projectileY
				// lies inside the enemy's height. A hit consumes the coin (projectileActive false),
				// so only one enemy can be captured per throw.
				if ((projectileActive) && (!captured[e]) && (walkerFacingRight[e])
				        && ((actorX[e] < projectileX + projectileOffsetX) && (actorX[e] > projectileX)
				                || (actorX[e] < projectileX) && (actorX[e] + enemyWidth > projectileX))
				        && (actorY[e] < projectileY) && (actorY[e] + enemyHeight > projectileY)) {
					projectileActive = false;
					captured[e] = true;
					// captureStarFrame indexes hudImages for the capture banner. It cycles 7..12 while
					// captured, so it must start inside that range.
					captureStarFrame[e] = 7;
					walkerSpeed[e] = defaultSpeed;
					targetScore += enemyScore;
					if (coinTotal > 0) {
						coinTotal--;
					}
					popupActive = true;
					popupTimer = 0;
					popupX = playerX;
					popupY = playerY;
					popupHighDigit = capturePopupHigh;
					popupMidDigit = capturePopupLow;
					popupThreeDigits = false;
					// The capture animation start frame differs per level and per facing
					// direction. These numbers must match the chains advanced under animClock == 2
					// below.
					switch (currentStage) {
						case 1:
							walkerFrame[e] = 17;
							break;
						case 2:
							walkerFrame[e] = 12;
							break;
						case 3:
							walkerFrame[e] = 14;
							break;
					}
					walkerState[e] = 1;
				}
			}
			// Frames advance only on ticks where animClock equals 2, which slows the animation
			// compared with movement. The first block reaches the stunned loop and sets
			// walkerState to 2. The second block then toggles between two frames, and can
			// already do so in the same tick.
			if (animClock == 2) {
				switch (currentStage) {
					case 1:
						switch (walkerFrame[e]) {
							case 17:
								walkerFrame[e] = 18;
								break;
							case 18:
								walkerFrame[e] = 19;
								break;
							case 19:
								walkerFrame[e] = 20;
								walkerState[e] = 2;
								walkerStunCount[e] = 0;
								break;
						}
						break;
					case 2:
						switch (walkerFrame[e]) {
							case 12:
								walkerFrame[e] = 13;
								break;
							case 13:
								walkerFrame[e] = 14;
								walkerState[e] = 2;
								walkerStunCount[e] = 0;
								break;
						}
						break;
					case 3:
						switch (walkerFrame[e]) {
							case 14:
								walkerFrame[e] = 15;
								break;
							case 15:
								walkerFrame[e] = 16;
								break;
							case 16:
								walkerFrame[e] = 17;
								break;
							case 17:
								walkerFrame[e] = 18;
								walkerState[e] = 2;
								walkerStunCount[e] = 0;
								break;
						}
						break;
				}
			}
			if (animClock == 2) {
				switch (currentStage) {
					case 1:
						switch (walkerFrame[e]) {
							case 20:
								walkerFrame[e] = 21;
								break;
							case 21:
								walkerFrame[e] = 20;
								break;
						}
						break;
					case 2:
						switch (walkerFrame[e]) {
							case 14:
								walkerFrame[e] = 15;
								break;
							case 15:
								walkerFrame[e] = 14;
								break;
						}
						break;
					case 3:
						switch (walkerFrame[e]) {
							case 18:
								walkerFrame[e] = 19;
								break;
							case 19:
								walkerFrame[e] = 18;
								break;
						}
						break;
				}
			}
			if (walkerState[e] == 2) {
				walkerStunCount[e]++;
				// When the stun count reaches walkerStunFrames the enemy walks again from its first
				// right-walk frame. Only level 3 releases captured here, so on levels 1 and 2 a
				// captured enemy stays harmless and can no longer be captured again.
				if (walkerStunCount[e] == walkerStunFrames) {
					switch (currentStage) {
						case 1:
							walkerFrame[e] = 6;
							break;
						case 2:
							walkerFrame[e] = 8;
							break;
						case 3:
							walkerFrame[e] = 10;
							captured[e] = false;
							break;
					}
					walkerState[e] = 0;
				}
			}
		}
		if (!walkerFacingRight[e]) {
			if (walkerState[e] == 0) {
				if ((tileMap[walkerRow[e] + 1][walkerCol[e]] != 1)
				        && (tileMap[walkerRow[e]][walkerCol[e]] != 43)) {
					actorX[e] -= walkerSpeed[e];
					enemyXScaled[e] -= walkerSpeed[e];
					switch (currentStage) {
						case 1:
							if (walkerFrame[e] > 5) {
								walkerFrame[e] = 0;
							}
							switch (walkerFrame[e]) {
								case 0:
									walkerFrame[e] = 1;
									break;
								case 1:
									walkerFrame[e] = 2;
									break;
								case 2:
									walkerFrame[e] = 3;
									break;
								case 3:
									walkerFrame[e] = 4;
									break;
								case 4:
									walkerFrame[e] = 5;
									break;
								case 5:
									walkerFrame[e] = 0;
									break;
							}
							break;
						case 2:
							if (walkerFrame[e] > 3) {
								walkerFrame[e] = 0;
							}
							switch (walkerFrame[e]) {
								case 0:
									walkerFrame[e] = 1;
									break;
								case 1:
									walkerFrame[e] = 2;
									break;
								case 2:
									walkerFrame[e] = 3;
									break;
								case 3:
									walkerFrame[e] = 0;
									break;
							}
							if (captured[e] || hurtActive || invulnerable) {

							} else if ((walkerRow[e] + 1 != playerRow)
							        || (walkerCol[e] - 5 >= playerCol)
							        || (walkerCol[e] <= playerCol)) {
								walkerSpeed[e] = defaultSpeed;
							} else {
								if (walkerSpeed[e] < walkerMaxSpeed) {
									walkerSpeed[e]++;
								}
							}
							break;
						case 3:
							if (walkerFrame[e] > 3) {
								walkerFrame[e] = 0;
							}
							switch (walkerFrame[e]) {
								case 0:
									walkerFrame[e] = 1;
									break;
								case 1:
									walkerFrame[e] = 2;
									break;
								case 2:
									walkerFrame[e] = 3;
									break;
								case 3:
									walkerFrame[e] = 0;
									break;
							}
							break;
					}
				} else {
					walkerFacingRight[e] = true;
					walkerSpeed[e] = defaultSpeed;
					switch (currentStage) {
						case 1:
							walkerFrame[e] = 6;
							break;
						case 2:
							walkerFrame[e] = 8;
							break;
						case 3:
							walkerFrame[e] = 10;
							break;
					}
				}
				if ((!captured[e]) && (!invulnerable) && (!climbActive) && (!hurtActive)
				        && (!jumpActive) && (!fallActive) && (!actionReleased)
				        && (actorX[e] + enemyWidth > playerX)
				        && (actorX[e] + enemyWidth < playerX + playerHeight)
				        && (actorY[e] > playerY) && (actorY[e] < playerY + playerBodyHeight)) {
					if (health > 0) {
						health--;
					}
					walkerSpeed[e] = defaultSpeed;
					hitPending = true;
					skipHurtBounce = true;
					actionBusy = false;
					knockoutCounter = 0;
					knockedOut = true;
					starsVisible = true;
					if (health == 0) {
						damageLocked = true;
						bubbleActive = false;
						invulnerable = false;
					}
					if (playerFacingRight) {
						hurtBounceRising = false;
						starOffsetX = starOffsetXRight;
						starOffsetY = starOffsetYDefault;
					} else {
						hurtBounceRising = true;
						starOffsetX = starOffsetXLeft;
						starOffsetY = starOffsetYDefault;
					}
				}
			}
			if ((projectileActive) && (!captured[e]) && (!walkerFacingRight[e])
			        && ((actorX[e] < projectileX + projectileOffsetX) && (actorX[e] > projectileX)
			                || (actorX[e] < projectileX) && (actorX[e] + enemyWidth > projectileX))
			        && (actorY[e] < projectileY) && (actorY[e] + enemyHeight > projectileY)) {
				projectileActive = false;
				captured[e] = true;
				captureStarFrame[e] = 7;
				walkerSpeed[e] = defaultSpeed;
				targetScore += enemyScore;
				if (coinTotal > 0) {
					coinTotal--;
				}
				popupActive = true;
				popupTimer = 0;
				popupX = playerX;
				popupY = playerY;
				popupHighDigit = capturePopupHigh;
				popupMidDigit = capturePopupLow;
				popupThreeDigits = false;
				switch (currentStage) {
					case 1:
						walkerFrame[e] = 12;
						break;
					case 2:
						walkerFrame[e] = 4;
						break;
					case 3:
						walkerFrame[e] = 4;
						break;
				}
				walkerState[e] = 1;
			}
			if (animClock == 2) {
				switch (currentStage) {
					case 1:
						switch (walkerFrame[e]) {
							case 12:
								walkerFrame[e] = 13;
								break;
							case 13:
								walkerFrame[e] = 14;
								break;
							case 14:
								walkerFrame[e] = 15;
								walkerState[e] = 2;
								walkerStunCount[e] = 0;
								break;
						}
						break;
					case 2:
						switch (walkerFrame[e]) {
							case 4:
								walkerFrame[e] = 5;
								break;
							case 5:
								walkerFrame[e] = 6;
								walkerState[e] = 2;
								walkerStunCount[e] = 0;
								break;
						}
						break;
					case 3:
						switch (walkerFrame[e]) {
							case 4:
								walkerFrame[e] = 5;
								break;
							case 5:
								walkerFrame[e] = 6;
								break;
							case 6:
								walkerFrame[e] = 7;
								break;
							case 7:
								walkerFrame[e] = 8;
								walkerState[e] = 2;
								walkerStunCount[e] = 0;
								break;
						}
						break;
				}
			}
			if (animClock == 2) {
				switch (currentStage) {
					case 1:
						switch (walkerFrame[e]) {
							case 15:
								walkerFrame[e] = 16;
								break;
							case 16:
								walkerFrame[e] = 15;
								// In the leftward half the frame toggle also bumps walkerStunCount,
								// so a left-facing stun ends sooner than a right-facing one with
								// the same walkerStunFrames.
								walkerStunCount[e]++;
								break;
						}
						break;
					case 2:
						switch (walkerFrame[e]) {
							case 6:
								walkerFrame[e] = 7;
								break;
							case 7:
								walkerFrame[e] = 6;
								walkerStunCount[e]++;
								break;
						}
						break;
					case 3:
						switch (walkerFrame[e]) {
							case 8:
								walkerFrame[e] = 9;
								break;
							case 9:
								walkerFrame[e] = 8;
								walkerStunCount[e]++;
								break;
						}
						break;
				}
			}
			if (walkerState[e] == 2) {
				walkerStunCount[e]++;
				if (walkerStunCount[e] >= walkerStunFrames) {
					walkerFrame[e] = 0;
					walkerState[e] = 0;
					if (currentStage == 3) {
						captured[e] = false;
					}
				}
			}
		}
		// Drawing is skipped when the enemy box lies fully off screen, but the movement and state
		// updates above still run.
		if ((actorY[e] + enemyHeight > 0) && (actorY[e] < screenHeight)
		        && (actorX[e] + enemyWidth > 0) && (actorX[e] < screenWidth)) {
			g.drawImage(walkerImages[walkerFrame[e]], actorX[e], actorY[e], Graphics.LEFT | Graphics.TOP);
			if (captured[e]) {
				if (animClock == 2) {
					switch (captureStarFrame[e]) {
						case 7:
							captureStarFrame[e] = 8;
							break;
						case 8:
							captureStarFrame[e] = 9;
							break;
						case 9:
							captureStarFrame[e] = 10;
							break;
						case 10:
							captureStarFrame[e] = 11;
							break;
						case 11:
							captureStarFrame[e] = 12;
							break;
						case 12:
							captureStarFrame[e] = 7;
							break;
					}
				}
				// The banner is drawn 15 pixels above the enemy's top edge.
				g.drawImage(hudImages[captureStarFrame[e]], actorX[e], actorY[e] - 15,
				        Graphics.LEFT | Graphics.TOP);
			}
		}
		// The tile coordinates are recomputed from the scaled position after moving, so the next
		// call's tile checks see the new cell. For example, with tileShift 4, enemyXScaled 70
		// gives column 4.
		walkerCol[e] = enemyXScaled[e] >> tileShift;
		walkerRow[e] = enemyYScaled[e] >> tileShift;
		// actorY is rebuilt from the tile row rather than accumulated, so it snaps to the row
		// grid: with bottomBound 300, viewBottomRow 10, tileShift 4 and walkerOffsetY 2, row 8 gives 300
		// - 160 + 128 + 2 = 270.
		cameraY = bottomBound - (viewBottomRow << tileShift);
		actorY[e] = cameraY + (walkerRow[e] << tileShift) + walkerOffsetY;
	}

    /**
     * Updates one enemy for one frame and then draws it. shooterFacingRight[i] true means the enemy
     * moves right (x grows by defaultSpeed); false means it moves left. The order matters: state
     * checks come first, then movement, then the effect and the drawing. The tile cell is
     * recomputed last, so the next call's tile checks see this frame's position.
     */
    private synchronized void updateShooter(Graphics g, int i) {

        if (onGround[i] == true && tileMap[enemyRow[i]][enemyCol[i]] != 53
                && tileMap[enemyRow[i]][enemyCol[i]] != 54) {
            onGround[i] = false;
        }
        // cooldownTimer and attackActive are shared by all enemies. Only one shot can be active at
        // a time, and the cooldown of whichever enemy fired frees it again.
        if (cooldown[i] == true) {
            cooldownTimer++;

            if (cooldownTimer == cooldownLimit) {
                cooldown[i] = false;
                attackActive = false;
                this.cooldownTimer = 0;
            }
        }
        if (shooterFacingRight[i] == true) {

            // Right-facing trigger. The player must be one row above, and playerCol must be 3 or 4
            // columns ahead (enemyCol+3 to enemyCol+4). No other shot may be active, and the
            // player must not be invulnerable or hurt.
            if (shooterWalking[i] == true && !attackActive && !hurtActive && !invulnerable
                    && enemyCol[i] < cols - 6 && playerRow - 1 == enemyRow[i]
                    && playerCol > enemyCol[i] + 2 && playerCol < enemyCol[i] + 5) {
                shooterWalking[i] = false;

                attacking[i] = true;

                // 9 is the first right-facing windup frame. The windup steps 9, 10, 11, 12 below.
                shooterFrame[i] = 9;

                attackStarting = true;
                attackActive = true;
            }
            if (shooterWalking[i] == true) {

                if (tileMap[enemyRow[i] + 1][enemyCol[i]] == 3 && tileMap[enemyRow[i]][enemyCol[i]] != 53 && tileMap[enemyRow[i]][enemyCol[i]] != 54) {
                    shooterFacingRight[i] = false;
                    animStep[i] = 0;
                }
                if (tileMap[enemyRow[i]][enemyCol[i]] == 55) {
                    shooterFacingRight[i] = false;
                    animStep[i] = 0;
                }

                if (onGround[i] == false && shooterBouncing[i] == false && tileMap[enemyRow[i]][enemyCol[i]] == 53) {
                    shooterWalking[i] = false;
                    shooterBouncing[i] = true;
                    shooterRising[i] = true;
                    shooterBounceStep[i] = 0;
                }
                // This reads the column to the left, where there is one, and two rows down, so the
                // enemy must stay two rows above the bottom of tileMap.
                if (enemyCol[i] > 0 && tileMap[enemyRow[i]][enemyCol[i] - 1] == 54 && (tileMap[enemyRow[i] + 2][enemyCol[i]] <= 14 || tileMap[enemyRow[i] + 2][enemyCol[i]] >= 26)) {

                    shooterFalling[i] = true;

                }

                // Reaching the last column turns the enemy around to face left.
                if (enemyCol[i] == cols - 1) {
                    shooterFacingRight[i] = false;
                    animStep[i] = 0;
                }

                // Body contact test. shooterX[i] is the enemy's screen x. The vertical point is
                // the enemy's mid-height (shooterHeight >> 1); with shooterHeight 32 it sits 16 pixels
                // below the top. The x point must fall more than 5 pixels inside both sides of the
                // player's width.
                if (invulnerable == false && climbActive == false && hurtActive == false
                        && jumpActive == false && fallActive == false && actionReleased == false
                        && shooterX[i] > playerX + 5 && shooterX[i] < playerX + (playerHeight - 5)
                        && shooterY[i] + (shooterHeight >> 1) > playerY + 5 && shooterY[i] + (shooterHeight >> 1) < playerY + playerBodyHeight) {

                    // Contact costs one health point and never drives health below zero. Reaching zero sets
                    // damageLocked.
                    if (health > 0) {
                        health--;
                    }
                    hitPending = true;
                    skipHurtBounce = true;
                    actionBusy = false;
                    knockoutCounter = 0;
                    knockedOut = true;
                    starsVisible = true;

                    if (health == 0) {
                        damageLocked = true;
                        bubbleActive = false;
                        invulnerable = false;
                    }
                    // hurtBounceRising and the star offsets depend on playerFacingRight, not on the
                    // enemy's facing.
                    if (playerFacingRight == true) {
                        hurtBounceRising = false;
                        starOffsetX = starOffsetXRight;
                        starOffsetY = starOffsetYDefault;
                    } else {
                        hurtBounceRising = true;
                        starOffsetX = starOffsetXLeft;
                        starOffsetY = starOffsetYDefault;
                    }
                }
            }

        } else {
            // Mirror of the right-facing trigger. The player must be 3 or 4 columns behind, one
            // row up.
            if (shooterWalking[i] == true && !attackActive && !hurtActive && !invulnerable
                    && enemyCol[i] > 5 && playerRow - 1 == enemyRow[i]
                    && playerCol + 2 < enemyCol[i] && playerCol + 5 > enemyCol[i]) {

                shooterWalking[i] = false;
                attacking[i] = true;
                // 0 is the first left-facing windup frame. The windup steps 0, 1, 2, 3.
                shooterFrame[i] = 0;
                attackStarting = true;
                attackActive = true;
            }
            if (shooterWalking[i] == true) {

                if (tileMap[enemyRow[i] + 1][enemyCol[i]] == 1 && tileMap[enemyRow[i]][enemyCol[i]] != 53 && tileMap[enemyRow[i]][enemyCol[i]] != 54) {
                    shooterFacingRight[i] = true;
                    animStep[i] = 0;
                }
                if (tileMap[enemyRow[i]][enemyCol[i]] == 56) {
                    shooterFacingRight[i] = true;
                    animStep[i] = 0;
                }

                if (onGround[i] == false && shooterBouncing[i] == false && tileMap[enemyRow[i]][enemyCol[i]] == 53) {
                    shooterWalking[i] = false;
                    shooterBouncing[i] = true;
                    shooterRising[i] = true;
                    shooterBounceStep[i] = 0;
                }

                // This reads the column to the right, where there is one.
                if (shooterWalking[i] == true && enemyCol[i] < cols - 1 && tileMap[enemyRow[i]][enemyCol[i] + 1] == 54 && (tileMap[enemyRow[i] + 2][enemyCol[i]] <= 14 || tileMap[enemyRow[i] + 2][enemyCol[i]] >= 26)) {
                    shooterFalling[i] = true;
                }

                // Reaching column 0 turns the enemy around to face right.
                if (enemyCol[i] == 0) {
                    shooterFacingRight[i] = true;
                    animStep[i] = 0;
                }
                // Same contact test, measured from the enemy's right edge (x + shooterWidth).
                if (invulnerable == false && climbActive == false && hurtActive == false
                        && jumpActive == false && fallActive == false && actionReleased == false
                        && shooterX[i] + shooterWidth > playerX + 5 && shooterX[i] + shooterWidth < playerX + (playerHeight - 5)
                        && shooterY[i] + (shooterHeight >> 1) > playerY + 5 && shooterY[i] + (shooterHeight >> 1) < playerY + playerBodyHeight) {

                    if (health > 0) {
                        health--;
                    }

                    hitPending = true;
                    skipHurtBounce = true;
                    actionBusy = false;
                    knockoutCounter = 0;
                    knockedOut = true;
                    starsVisible = true;
                    if (health == 0) {
                        damageLocked = true;
                        bubbleActive = false;
                        invulnerable = false;
                    }
                    if (playerFacingRight == true) {
                        hurtBounceRising = false;
                        starOffsetX = starOffsetXRight;
                        starOffsetY = starOffsetYDefault;
                    } else {
                        hurtBounceRising = true;
                        starOffsetX = starOffsetXLeft;
                        starOffsetY = starOffsetYDefault;
                    }
                }
            }

        }

        if (shooterFacingRight[i] == true) {

            if (shooterFalling[i] == true) {
                shooterFrame[i] = 17;
                shooterY[i] += shooterYStep;
                enemyWorldY[i] += shooterYStep;
                shooterWalking[i] = false;
                if (tileMap[enemyRow[i] + 2][enemyCol[i]] > 14 && tileMap[enemyRow[i] + 2][enemyCol[i]] < 26) {
                    shooterBouncing[i] = false;
                    shooterFalling[i] = false;
                    shooterWalking[i] = true;
                    animStep[i] = 0;
                    onGround[i] = true;
                    // The screen Y is rebuilt from the row rather than kept from the fall, so the
                    // enemy lands exactly on the grid. For example, with bottomBound 240,
                    // viewBottomRow 10, tileShift 4 and row 12, cameraY is 80 and Y is 80 + 192 -
                    // groundOffset.
                    cameraY = bottomBound - (viewBottomRow << tileShift);
                    shooterY[i] = cameraY + (enemyRow[i] << tileShift) - groundOffset;

                    // The landing effect starts only if none is running and the row is below 35.
                    if (shooterDustActive[i] == false && enemyRow[i] < 35) {
                        shooterDustActive[i] = true;
                        shooterDustFrame[i] = 29;
                        shooterDustHold[i] = true;
                        shooterDustX[i] = shooterX[i];
                        shooterDustY[i] = (shooterY[i] + shooterHeight) + tileSize;
                    }
                }
            }
            if (shooterBouncing[i] == true) {

                // Bounce arc. The enemy keeps drifting in its direction. It rises by
                // shooterYStep per frame until shooterBounceStep reaches bounceLimit, then falls until
                // shooterBounceStep reaches -bounceLimit. With bounceLimit 5 that is 5 frames up and 10
                // frames down.
                shooterX[i] += defaultSpeed;
                enemyWorldX[i] += defaultSpeed;


                if (shooterRising[i] == true) {
                    shooterFrame[i] = 16;
                    shooterBounceStep[i]++;
                    shooterY[i] -= shooterYStep;
                    enemyWorldY[i] -= shooterYStep;
                    if (shooterBounceStep[i] == bounceLimit) {
                        shooterRising[i] = false;
                    }

                } else {

                    // Setting shooterFalling during the fall makes the landing check above run on
                    // later frames.
                    shooterFalling[i] = true;

                    shooterBounceStep[i]--;
                    if (shooterBounceStep[i] == -bounceLimit) {
                        shooterBouncing[i] = false;
                    }
                }
            }

            if (shooterWalking[i] == true) {

                shooterX[i] += defaultSpeed;
                enemyWorldX[i] += defaultSpeed;

                // The walk frames advance only when animClock is 2. Right-facing frames cycle 13,
                // 14, 15, 14.
                if (animClock == 2) {
                    switch (animStep[i]) {
                        case 0:
                            shooterFrame[i] = 13;
                            animStep[i] = 1;
                            break;
                        case 1:
                            shooterFrame[i] = 14;
                            animStep[i] = 2;
                            break;
                        case 2:
                            shooterFrame[i] = 15;
                            animStep[i] = 3;
                            break;
                        case 3:
                            shooterFrame[i] = 14;
                            animStep[i] = 0;
                            break;
                    }
                }
            }
            if (attacking[i] == true) {
                if (attackStarting) {
                    if (animClock == 2) {
                        // At the last windup frame the shot spawns at the enemy's right edge, 14
                        // pixels below its top, using image 19.
                        switch (shooterFrame[i]) {
                            case 9:
                                shooterFrame[i] = 10;
                                break;
                            case 10:
                                shooterFrame[i] = 11;
                                break;
                            case 11:
                                shooterFrame[i] = 12;
                                break;
                            case 12:
                                attackStarting = false;

                                attackVisible[i] = true;

                                attackX = shooterX[i] + shooterWidth;
                                attackY = shooterY[i] + 14;
                                attackFrame = 19;
                                break;
                        }
                    }
                } else {
                    // After launch the enemy's frames unwind 12 to 9. Landing back on 9 resets the
                    // phase and step counters for the next volley.
                    if (cooldown[i] == false && shooterFrame[i] != 9) {
                        if (animClock == 2) {
                            switch (shooterFrame[i]) {
                                case 10:
                                    shooterFrame[i] = 9;
                                    attackPhase = 0;
                                    attackStepCount = 0;
                                    break;
                                case 11:
                                    shooterFrame[i] = 10;
                                    break;
                                case 12:
                                    shooterFrame[i] = 11;
                                    break;
                            }
                        }
                    }

                    // The shot flies attackSteps frames at attackStepSize each. For example, 10
                    // steps of 4 pixels cover 40 pixels.
                    if (attackStepCount < attackSteps) {
                        attackX += attackStepSize;

                        attackStepCount++;
                    }
                    // Shot hit test. The x point, shifted by attackOffsetX, must lie inside the player's
                    // box and past playerX + playerCenterOffsetX.
                    if (actionBusy == false && hurtActive == false && attackX + attackOffsetX > playerX
                            && attackX + attackOffsetX < playerX + playerHeight
                            && attackY > playerY && attackY < playerY + playerBodyHeight && attackX + attackOffsetX > playerX + playerCenterOffsetX) {

                        attackVisible[i] = false;

                        if (invulnerable == false) {
                            hitPending = true;
                            hurtBounceRising = true;
                            skipHurtBounce = false;
                            // A hit during flight costs 3 health points, a hit during recovery costs 1.
                            // health is clamped back to 0 right after.
                            if (!attackRecovering) {
                                health -= 3;
                            } else {
                                health--;
                            }
                            if (health <= 0) {
                                damageLocked = true;
                                health = 0;
                            }

                            // Moving the shot to y -100 keeps it out of the player's box, so it
                            // cannot hit again this volley.
                            attackY = -100;

                            starOffsetX = starOffsetXLeft;
                            starOffsetY = starOffsetYDefault;
                        }
                    }
                    if (attackStepCount == attackSteps) {
                        attackRecovering = true;
                    }
                    // Recovery lasts attackRecoverFrames frames. The shot sinks 2 pixels per frame, keeps
                    // drifting and blinks every frame through blinkToggle.
                    if (attackRecovering == true) {
                        if (attackRecoverTimer < attackRecoverFrames) {
                            attackRecoverTimer++;

                            attackY += 2;
                            attackX += attackStepSize;

                            if (blinkToggle == false) {
                                attackVisible[i] = false;
                                blinkToggle = true;
                            } else {
                                attackVisible[i] = true;
                                blinkToggle = false;
                            }
                        }
                        // Each finished recovery counts one volley. After attackRepeats volleys
                        // the enemy walks again and its cooldown starts. The cooldown is counted
                        // at the top of this method up to cooldownLimit.
                        if (attackRecoverTimer == attackRecoverFrames) {
                            attackPhase++;
                            attackRecovering = false;
                            if (attackPhase == attackRepeats) {
                                this.attackRecoverTimer = 0;
                                blinkToggle = false;
                                attacking[i] = false;
                                cooldown[i] = true;
                                shooterWalking[i] = true;
                                animStep[i] = 0;
                                attackStepCount = 0;
                                attackPhase = 0;
                            }
                            attackVisible[i] = false;
                        }
                    }
                }
            }

        } else {

            if (shooterFalling[i] == true) {

                if (tileMap[enemyRow[i] + 2][enemyCol[i]] > 14 && tileMap[enemyRow[i] + 2][enemyCol[i]] < 26) {
                    shooterBouncing[i] = false;
                    shooterFalling[i] = false;
                    shooterWalking[i] = true;
                    animStep[i] = 0;
                    onGround[i] = true;

                    // Landing while facing left clears any running cooldown and frees the shared
                    // shot slot at once.
                    if (cooldown[i] == true) {
                        cooldown[i] = false;
                        attackActive = false;
                    }
                    // Same grid snap as the right-facing landing.
                    cameraY = bottomBound - (viewBottomRow << tileShift);
                    shooterY[i] = cameraY + (enemyRow[i] << tileShift) - groundOffset;
                    if (shooterDustActive[i] == false && enemyRow[i] < 35) {
                        shooterDustActive[i] = true;
                        shooterDustFrame[i] = 29;
                        // shooterDustHold holds the effect on its first frame for one update before
                        // it starts advancing.
                        shooterDustHold[i] = true;
                        shooterDustX[i] = shooterX[i];
                        shooterDustY[i] = (shooterY[i] + shooterHeight) + tileSize;
                    }
                } else {
                    shooterFrame[i] = 8;
                    shooterY[i] += shooterYStep;
                    enemyWorldY[i] += shooterYStep;
                    shooterWalking[i] = false;
                }
            }
            if (shooterBouncing[i] == true) {

                shooterX[i] -= defaultSpeed;
                enemyWorldX[i] -= defaultSpeed;


                if (shooterRising[i] == true) {
                    shooterFrame[i] = 7;
                    shooterBounceStep[i]++;
                    shooterY[i] -= shooterYStep;
                    enemyWorldY[i] -= shooterYStep;
                    if (shooterBounceStep[i] == bounceLimit) {
                        shooterRising[i] = false;
                    }

                } else {

                    // As on the right-facing side, the fall phase hands over to the landing check.
                    shooterFalling[i] = true;

                    shooterBounceStep[i]--;
                    if (shooterBounceStep[i] == -bounceLimit) {
                        shooterBouncing[i] = false;
                    }
                }
            }

            if (shooterWalking[i] == true) {

                shooterX[i] -= defaultSpeed;
                enemyWorldX[i] -= defaultSpeed;

                // Left-facing walk frames cycle 4, 5, 6, 5, paced the same way.
                if (animClock == 2) {
                    switch (animStep[i]) {
                        case 0:
                            shooterFrame[i] = 4;
                            animStep[i] = 1;
                            break;
                        case 1:
                            shooterFrame[i] = 5;
                            animStep[i] = 2;
                            break;
                        case 2:
                            shooterFrame[i] = 6;
                            animStep[i] = 3;
                            break;
                        case 3:
                            shooterFrame[i] = 5;
                            animStep[i] = 0;
                            break;
                    }
                }
            }

            if (attacking[i] == true) {
                if (attackStarting) {
                    if (animClock == 2) {
                        // The left-facing shot spawns at the enemy's left edge with image 18.
                        switch (shooterFrame[i]) {
                            case 0:
                                shooterFrame[i] = 1;
                                break;
                            case 1:
                                shooterFrame[i] = 2;
                                break;
                            case 2:
                                shooterFrame[i] = 3;
                                break;
                            case 3:
                                attackStarting = false;

                                attackVisible[i] = true;

                                attackX = shooterX[i];
                                attackY = shooterY[i] + 14;
                                attackFrame = 18;
                                break;
                        }
                    }
                } else {

                    if (cooldown[i] == false && shooterFrame[i] != 0) {
                        if (animClock == 2) {
                            switch (shooterFrame[i]) {
                                case 1:
                                    shooterFrame[i] = 0;
                                    attackPhase = 0;
                                    attackStepCount = 0;
                                    break;
                                case 2:
                                    shooterFrame[i] = 1;
                                    break;
                                case 3:
                                    shooterFrame[i] = 2;
                                    break;
                            }
                        }
                    }

                    if (attackStepCount < attackSteps) {
                        attackX -= attackStepSize;

                        attackStepCount++;
                    }
                    // Left-facing hit test. The shot's x must lie inside the box but before
                    // playerX + playerCenterOffsetX.
                    if (actionBusy == false && hurtActive == false && attackX > playerX
                            && attackX < playerX + playerHeight
                            && attackY > playerY && attackY < playerY + playerBodyHeight && attackX < playerX + playerCenterOffsetX) {

                        attackVisible[i] = false;

                        if (invulnerable == false) {
                            hitPending = true;
                            hurtBounceRising = false;
                            skipHurtBounce = false;
                            if (!attackRecovering) {
                                health -= 3;
                            } else {
                                health--;
                            }
                            if (health <= 0) {
                                damageLocked = true;
                                health = 0;
                            }

                            attackY = -100;

                            starOffsetX = starOffsetXRight;
                            starOffsetY = starOffsetYDefault;
                        }
                    }
                    if (attackStepCount == attackSteps) {
                        attackRecovering = true;
                    }
                    if (attackRecovering == true) {
                        if (attackRecoverTimer < attackRecoverFrames) {
                            attackRecoverTimer++;

                            attackY += 2;
                            attackX -= attackStepSize;

                            if (blinkToggle == false) {
                                blinkToggle = true;
                            } else {
                                blinkToggle = false;
                            }
                        }

                        if (attackRecoverTimer == attackRecoverFrames) {
                            attackPhase++;
                            attackRecovering = false;
                            if (attackPhase == attackRepeats) {
                                this.attackRecoverTimer = 0;
                                blinkToggle = false;
                                attacking[i] = false;
                                cooldown[i] = true;
                                shooterWalking[i] = true;
                                animStep[i] = 0;
                                attackStepCount = 0;
                                attackPhase = 0;
                            }
                            attackVisible[i] = false;
                        }
                    }
                }
            }
        }

        // The effect plays frames 29, 30, 31 and 32. Each step moves it down by its own step size,
        // and it ends after frame 32 is shown.
        if (shooterDustActive[i] == true) {
            if (shooterDustHold[i] == true) {
                shooterDustHold[i] = false;
            } else {
                switch (shooterDustFrame[i]) {
                    case 29:
                        shooterDustFrame[i] = 30;
                        shooterDustY[i] += effectStep1;
                        break;
                    case 30:
                        shooterDustFrame[i] = 31;
                        shooterDustY[i] += effectStep2;
                        break;
                    case 31:
                        shooterDustFrame[i] = 32;
                        shooterDustY[i] += effectStep3;
                        break;
                    case 32:

                        shooterDustActive[i] = false;
                        break;
                }
            }
        }

        // The enemy is drawn only if some part of it lies on screen vertically and horizontally.
        // The landing effect is drawn only alongside it.
        if (shooterY[i] + shooterHeight > 0 && shooterY[i] < screenHeight) {
            if (shooterX[i] + shooterWidth > 0 && shooterX[i] < screenWidth) {
                g.drawImage(shooterImages[shooterFrame[i]], shooterX[i], shooterY[i], Graphics.TOP | Graphics.LEFT);
                if (shooterDustActive[i] == true) {
                    g.drawImage(tileImages[shooterDustFrame[i]], shooterDustX[i], shooterDustY[i], Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        if (attackVisible[i] == true) {
            // The shot is drawn only on frames where blinkToggle is false, which makes it flicker
            // during recovery.
            if (blinkToggle == false) {
                g.drawImage(shooterImages[attackFrame], attackX, attackY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // World pixels become tile cells by shifting. With tileShift 4, a world x of 100 gives
        // column 6. Every tileMap lookup above uses these cells from the previous frame.
        enemyCol[i] = (enemyWorldX[i]) >> tileShift;
        enemyRow[i] = (enemyWorldY[i]) >> tileShift;
        // During a bounce arc the screen Y follows the arc. Otherwise it snaps back to the row
        // grid each frame.
        if (shooterBouncing[i] == false) {
            cameraY = bottomBound - (viewBottomRow << tileShift);
            shooterY[i] = cameraY + (enemyRow[i] << tileShift) - groundOffset;
        }
    }

    // Advances bird i by one step of its current state (birdState) and draws it if on screen.
    // birdFacingRight[i] tells whether the bird flies rightwards (frames 4..7) or leftwards (frames 0..3).
    private synchronized void updateBird(Graphics graphics, int i) {
        // Tile coordinates are recomputed from the fixed-position arrays before any state
        // decision, so the edge and player-proximity checks below use this frame's position, not
        // last frame's.
        this.birdCol[i] = this.birdWorldX[i] >> this.tileShift;
        this.birdRow[i] = this.birdWorldY[i] >> this.tileShift;
        // The two branches mirror each other: horizontal moves add birdSpeedX[i] when birdFacingRight[i] is
        // true and subtract it when false. A change to one branch's state logic usually needs the
        // same change in the other.
        if (this.birdFacingRight[i]) {
            // From level 2 on, a bird that is not already hit, is one or two rows above the
            // player, and is within five columns behind the player switches to state 2, which
            // chases horizontally. Every blocking player flag must be clear for this to trigger.
            if (this.level > 1 && !this.birdHit[i] && (this.birdRow[i] + 1 == this.playerRow || this.birdRow[i] + 2 == this.playerRow) && ((this.birdCol[i] + 5) > this.playerCol) && (this.birdCol[i] < this.playerCol) && !this.invulnerable && !this.climbActive && !this.hurtActive && !this.jumpActive && !this.fallActive && !this.actionReleased) {
                this.birdStateStep[i] = 0;
                this.birdState[i] = 2;
            }
            // The edge checks run after the chase check, so near the top or bottom of the map they
            // override a chase. Near row 0 the bird is pushed into state 5, near the last three
            // rows into state 4, and each of those moves it vertically away from that edge.
            if (this.birdRow[i] < 2) {
                this.birdStateStep[i] = 0;
                this.birdState[i] = 5;
            }
            if (this.birdRow[i] >= this.mapRows - 3) {
                this.birdStateStep[i] = 0;
                this.birdState[i] = 4;
            }
            // A rightward bird that reaches the last three columns turns left. Resetting birdFrame
            // to 0 puts the sprite into the leftward frame range 0..3 at the same moment.
            if (this.birdCol[i] >= this.cols - 3) {
                this.birdFacingRight[i] = false;
                this.birdFrame[i] = 0;
            }
            // Hit test: the horizontal test compares the player's centre point (playerX +
            // playerCenterOffsetX) against the bird's width inset by 10 pixels on each side. The vertical
            // test passes if either the bird's top or its vertical midpoint (half of
            // birdHeight) lies strictly inside the player's height (playerBodyHeight). For example,
            // with hazardX = 100 and birdWidth = 40, the centre point must fall between 110 and 130,
            // exclusive.
            if (!this.birdHit[i] && !this.invulnerable && !this.climbActive && !this.hurtActive && !this.jumpActive && !this.fallActive && !this.actionReleased && this.hazardX[i] + 10 < this.playerX + this.playerCenterOffsetX && this.hazardX[i] + (this.birdWidth - 10) > this.playerX + this.playerCenterOffsetX && ((this.hazardY[i] > this.playerY && this.hazardY[i] < this.playerY + this.playerBodyHeight) || ((this.hazardY[i] + (this.birdHeight >> 1)) > this.playerY && (this.hazardY[i] + (this.birdHeight >> 1)) < this.playerY + this.playerBodyHeight))) {
                // health stops at zero and never goes negative, so the health == 0 check below can
                // fire again on later hits.
                if (this.health > 0) {
                    this.health--;
                }
                this.birdHit[i] = true;
                this.hitPending = true;
                this.skipHurtBounce = true;
                this.actionBusy = false;
                // While onPlatform is set, the immediate hit reaction is replaced by a single
                // deferredFlag, so knockoutCounter is not reset in the middle of an effect.
                if (!this.onPlatform) {
                    this.knockoutCounter = 0;
                    this.knockedOut = true;
                    this.starsVisible = true;
                } else {
                    this.deferredFlag = true;
                }
                if (this.health == 0) {
                    this.damageLocked = true;
                    this.bubbleActive = false;
                    this.invulnerable = false;
                }
                // The star offset depends on which way the player faces. starOffsetY
                // gets the same starOffsetYDefault either way.
                if (this.playerFacingRight) {
                    this.hurtBounceRising = false;
                    this.starOffsetX = this.starOffsetXRight;
                    this.starOffsetY = this.starOffsetYDefault;
                } else {
                    this.hurtBounceRising = true;
                    this.starOffsetX = this.starOffsetXLeft;
                    this.starOffsetY = this.starOffsetYDefault;
                }
                // After a hit the bird flees in state 3 for 5..14 steps (this branch) at a
                // horizontal speed of 2..4 and a vertical speed of 2..5. Math.abs is applied to
                // the remainder, so negative nextInt values still give a non-negative offset.
                this.birdFleeSteps[i] = Math.abs(this.random.nextInt() % 10) + 5;
                this.birdSpeedX[i] = Math.abs(this.random.nextInt() % 3) + 2;
                this.birdVelocity[i] = Math.abs(this.random.nextInt() % 4) + 2;
                this.birdStateStep[i] = 0;
                this.birdState[i] = 3;
            }
            // States: 0 settles on a target height and waits, 1 wanders, 2 chases, 3 flees after a
            // hit, 4 and 5 push away from the bottom and top edges. birdStateStep[i] is the step
            // counter within the current state, and every state change resets it to 0.
            switch (this.birdState[i]) {
                case 0:
                    // The wait counter advances only while the bird sits at its target height. The
                    // test uses ==, so a birdWaitSteps[i] already below the current count would never
                    // match again.
                    if (this.atTarget[i]) {
                        this.birdStateStep[i]++;
                    }
                    if (this.birdStateStep[i] == this.birdWaitSteps[i]) {
                        this.birdStateStep[i] = 0;
                        // The next wait length is 5 up to birdWaitRange + 4, and the next wander
                        // length starts at birdWanderMin. birdWaitRange and birdWanderRange must be non-zero,
                        // or the modulo throws ArithmeticException.
                        this.birdWaitSteps[i] = Math.abs(this.random.nextInt() % this.birdWaitRange) + 5;
                        this.birdWanderSteps[i] = Math.abs(this.random.nextInt() % this.birdWanderRange) + this.birdWanderMin;
                        // Clearing birdHit here is the only way, in this state, to make the bird
                        // able to hit and chase again.
                        this.birdHit[i] = false;
                        this.birdState[i] = 1;
                    }
                    // The target Y is the ground offset plus the bird's current row in pixels,
                    // plus 1. The bird moves toward it one pixel per step, and atTarget is set
                    // only when hazardY lands exactly on it.
                    this.cameraY = this.bottomBound - (this.viewBottomRow << this.tileShift);
                    this.birdRowY[i] = this.cameraY + (this.birdRow[i] << this.tileShift);
                    if (this.hazardY[i] == this.birdRowY[i] + 1) {
                        this.atTarget[i] = true;
                    }
                    if (this.hazardY[i] > this.birdRowY[i] + 1) {
                        this.hazardY[i]--;
                        this.atTarget[i] = false;
                        break;
                    } else if (this.hazardY[i] < this.birdRowY[i] + 1) {
                        this.hazardY[i]++;
                        this.atTarget[i] = false;
                        break;
                    }
                    break;
                case 1:
                    this.birdStateStep[i]++;
                    if (this.birdStateStep[i] < this.birdWanderSteps[i]) {
                        // In wander mode a rightward bird that has passed the player's column
                        // turns around instead of moving on.
                        if (this.playerCol < this.birdCol[i]) {
                            this.birdFacingRight[i] = false;
                            this.birdFrame[i] = 0;
                        } else {
                            this.hazardX[i] += this.birdSpeedX[i];
                            this.birdWorldX[i] += this.birdSpeedX[i];
                        }
                        // Vertical wander heads toward the row just above the player at baseStep,
                        // except in the last three rows. When birdRow equals playerRow - 1, the
                        // previous velocity is kept.
                        if (this.playerRow - 1 > this.birdRow[i] && this.birdRow[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = this.baseStep;
                        }
                        if (this.playerRow - 1 < this.birdRow[i] && this.birdRow[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = -this.baseStep;
                        }
                        this.hazardY[i] += this.birdVelocity[i];
                        // Screen and fixed positions must always get the same delta, or they
                        // drift apart.
                        this.birdWorldY[i] += this.birdVelocity[i];
                        break;
                    } else {
                        this.birdStateStep[i] = 0;
                        this.birdState[i] = 0;
                        break;
                    }
                case 2:
                    this.birdStateStep[i]++;
                    // A chase lasts at most 30 steps. After that the bird turns around in a slow
                    // retreat (state 3 at baseStep for 10..29 steps) and is marked hit so it
                    // cannot chase again at once.
                    if (this.birdStateStep[i] >= 30) {
                        this.birdFleeSteps[i] = Math.abs(this.random.nextInt() % 20) + 10;
                        this.birdSpeedX[i] = this.baseStep;
                        this.birdVelocity[i] = this.baseStep;
                        this.birdStateStep[i] = 0;
                        this.birdHit[i] = true;
                        this.birdFacingRight[i] = false;
                        this.birdFrame[i] = 0;
                        this.birdState[i] = 3;
                        break;
                    } else if (this.birdCol[i] >= this.cols - 3) {
                        this.birdFacingRight[i] = false;
                        this.birdFrame[i] = 0;
                        break;
                    } else {
                        this.hazardX[i] += this.birdSpeedX[i];
                        this.birdWorldX[i] += this.birdSpeedX[i];
                        break;
                    }
                case 3:
                    this.birdStateStep[i]++;
                    if (this.birdStateStep[i] < this.birdFleeSteps[i]) {
                        this.hazardX[i] += this.birdSpeedX[i];
                        this.birdWorldX[i] += this.birdSpeedX[i];
                        // Vertical retreat stops at row 0. This case then falls through to the
                        // break below without changing hazardY.
                        if (this.birdRow[i] > 0) {
                            this.hazardY[i] -= this.birdVelocity[i];
                            this.birdWorldY[i] -= this.birdVelocity[i];
                            break;
                        }
                    } else {
                        this.birdState[i] = 0;
                        this.birdStateStep[i] = 0;
                        break;
                    }
                    break;
                case 4:
                    this.birdStateStep[i]++;
                    // States 4 and 5 keep moving horizontally only while the player is further
                    // along in the bird's direction. The vertical push lasts 30 steps, then the
                    // bird goes back to wandering.
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol > this.birdCol[i]) {
                        this.hazardX[i] += this.birdSpeedX[i];
                        this.birdWorldX[i] += this.birdSpeedX[i];
                    }
                    if (this.birdStateStep[i] < 30) {
                        this.hazardY[i] -= this.birdVelocity[i];
                        this.birdWorldY[i] -= this.birdVelocity[i];
                        break;
                    } else {
                        this.birdState[i] = 1;
                        this.birdStateStep[i] = 0;
                        break;
                    }
                case 5:
                    this.birdStateStep[i]++;
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol > this.birdCol[i]) {
                        this.hazardX[i] += this.birdSpeedX[i];
                        this.birdWorldX[i] += this.birdSpeedX[i];
                    }
                    if (this.birdStateStep[i] < 30) {
                        this.hazardY[i] += this.birdVelocity[i];
                        this.birdWorldY[i] += this.birdVelocity[i];
                        break;
                    } else {
                        this.birdState[i] = 1;
                        this.birdStateStep[i] = 0;
                        break;
                    }
            }
            // Frames advance only on the step where animClock equals 2. Each completed 4-frame
            // cycle during a chase speeds the bird up by 1, capped at maxSpeed.
            if (this.animClock == 2) {
                switch (this.birdFrame[i]) {
                    case 4:
                        this.birdFrame[i] = 5;
                        break;
                    case 5:
                        this.birdFrame[i] = 6;
                        break;
                    case 6:
                        this.birdFrame[i] = 7;
                        break;
                    case 7:
                        this.birdFrame[i] = 4;
                        if (this.birdState[i] == 2 && this.birdSpeedX[i] < this.maxSpeed) {
                            this.birdSpeedX[i]++;
                            break;
                        }
                        break;
                }
            }
        } else {
            // This is the mirror of the chase trigger for a leftward bird: the player must be up
            // to five columns to its left.
            if (this.level > 1 && !this.birdHit[i] && (this.birdRow[i] + 1 == this.playerRow || this.birdRow[i] + 2 == this.playerRow) && ((this.birdCol[i] - 5) < this.playerCol) && (this.birdCol[i] > this.playerCol) && !this.invulnerable && !this.climbActive && !this.hurtActive && !this.jumpActive && !this.fallActive && !this.actionReleased) {
                this.birdStateStep[i] = 0;
                this.birdState[i] = 2;
            }
            if (this.birdRow[i] < 2) {
                this.birdStateStep[i] = 0;
                this.birdState[i] = 5;
            }
            if (this.birdRow[i] >= this.mapRows - 3) {
                this.birdStateStep[i] = 0;
                this.birdState[i] = 4;
            }
            // A leftward bird is turned right at column 0 and starts on frame 5 rather than 4.
            if (this.birdCol[i] == 0) {
                this.birdFacingRight[i] = true;
                this.birdFrame[i] = 5;
            }
            // Unlike the rightward branch, this hit test does not check birdHit, so a leftward
            // bird can hit the player on every step of contact. Its flee lasts 10..29 steps
            // instead of 5..14.
            if (!this.invulnerable && !this.climbActive && !this.hurtActive && !this.jumpActive && !this.fallActive && !this.actionReleased && this.hazardX[i] + 10 < this.playerX + this.playerCenterOffsetX && this.hazardX[i] + (this.birdWidth - 10) > this.playerX + this.playerCenterOffsetX && ((this.hazardY[i] > this.playerY && this.hazardY[i] < this.playerY + this.playerBodyHeight) || ((this.hazardY[i] + (this.birdHeight >> 1)) > this.playerY && (this.hazardY[i] + (this.birdHeight >> 1)) < this.playerY + this.playerBodyHeight))) {
                if (this.health > 0) {
                    this.health--;
                }
                this.hitPending = true;
                this.skipHurtBounce = true;
                this.actionBusy = false;
                if (!this.onPlatform) {
                    this.knockoutCounter = 0;
                    this.knockedOut = true;
                    this.starsVisible = true;
                } else {
                    this.deferredFlag = true;
                }
                if (this.health == 0) {
                    this.damageLocked = true;
                    this.bubbleActive = false;
                    this.invulnerable = false;
                }
                if (this.playerFacingRight) {
                    this.hurtBounceRising = false;
                    this.starOffsetX = this.starOffsetXRight;
                    this.starOffsetY = this.starOffsetYDefault;
                } else {
                    this.hurtBounceRising = true;
                    this.starOffsetX = this.starOffsetXLeft;
                    this.starOffsetY = this.starOffsetYDefault;
                }
                this.birdFleeSteps[i] = Math.abs(this.random.nextInt() % 20) + 10;
                this.birdSpeedX[i] = Math.abs(this.random.nextInt() % 3) + 2;
                this.birdVelocity[i] = Math.abs(this.random.nextInt() % 4) + 2;
                this.birdStateStep[i] = 0;
                this.birdState[i] = 3;
            }
            switch (this.birdState[i]) {
                case 0:
                    if (this.atTarget[i]) {
                        this.birdStateStep[i]++;
                    }
                    if (this.birdStateStep[i] == this.birdWaitSteps[i]) {
                        this.birdStateStep[i] = 0;
                        this.birdWaitSteps[i] = Math.abs(this.random.nextInt() % this.birdWaitRange) + 5;
                        this.birdWanderSteps[i] = Math.abs(this.random.nextInt() % this.birdWanderRange) + this.birdWanderMin;
                        this.birdHit[i] = false;
                        this.birdState[i] = 1;
                    }
                    this.cameraY = this.bottomBound - (this.viewBottomRow << this.tileShift);
                    this.birdRowY[i] = this.cameraY + (this.birdRow[i] << this.tileShift);
                    if (this.hazardY[i] == this.birdRowY[i] + 1) {
                        this.atTarget[i] = true;
                    }
                    if (this.hazardY[i] > this.birdRowY[i] + 1) {
                        this.hazardY[i]--;
                        this.atTarget[i] = false;
                        break;
                    } else if (this.hazardY[i] < this.birdRowY[i] + 1) {
                        this.hazardY[i]++;
                        this.atTarget[i] = false;
                        break;
                    }
                    break;
                case 1:
                    this.birdStateStep[i]++;
                    if (this.birdStateStep[i] < this.birdWanderSteps[i]) {
                        if (this.playerCol > this.birdCol[i]) {
                            this.birdFacingRight[i] = true;
                            this.birdFrame[i] = 5;
                        } else {
                            this.hazardX[i] -= this.birdSpeedX[i];
                            this.birdWorldX[i] -= this.birdSpeedX[i];
                        }
                        if (this.playerRow - 1 > this.birdRow[i] && this.birdRow[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = this.baseStep;
                        }
                        if (this.playerRow - 1 < this.birdRow[i] && this.birdRow[i] < this.mapRows - 3) {
                            this.birdVelocity[i] = -this.baseStep;
                        }
                        this.hazardY[i] += this.birdVelocity[i];
                        this.birdWorldY[i] += this.birdVelocity[i];
                        break;
                    } else {
                        this.birdStateStep[i] = 0;
                        this.birdState[i] = 0;
                        break;
                    }
                case 2:
                    this.birdStateStep[i]++;
                    if (this.birdStateStep[i] >= 30) {
                        this.birdFleeSteps[i] = Math.abs(this.random.nextInt() % 20) + 10;
                        this.birdSpeedX[i] = this.baseStep;
                        this.birdVelocity[i] = this.baseStep;
                        this.birdStateStep[i] = 0;
                        this.birdHit[i] = true;
                        this.birdFacingRight[i] = true;
                        this.birdFrame[i] = 5;
                        this.birdState[i] = 3;
                        break;
                    } else if (this.birdCol[i] <= 0) {
                        this.birdFacingRight[i] = true;
                        this.birdFrame[i] = 5;
                        break;
                    } else {
                        this.hazardX[i] -= this.birdSpeedX[i];
                        this.birdWorldX[i] -= this.birdSpeedX[i];
                        break;
                    }
                case 3:
                    this.birdStateStep[i]++;
                    if (this.birdStateStep[i] < this.birdFleeSteps[i]) {
                        this.hazardX[i] -= this.birdSpeedX[i];
                        this.birdWorldX[i] -= this.birdSpeedX[i];
                        if (this.birdRow[i] > 0) {
                            this.hazardY[i] -= this.birdVelocity[i];
                            this.birdWorldY[i] -= this.birdVelocity[i];
                            break;
                        }
                    } else {
                        this.birdState[i] = 0;
                        this.birdStateStep[i] = 0;
                        break;
                    }
                    break;
                case 4:
                    this.birdStateStep[i]++;
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol < this.birdCol[i]) {
                        this.hazardX[i] -= this.birdSpeedX[i];
                        this.birdWorldX[i] -= this.birdSpeedX[i];
                    }
                    if (this.birdStateStep[i] < 30) {
                        this.hazardY[i] -= this.birdVelocity[i];
                        this.birdWorldY[i] -= this.birdVelocity[i];
                        break;
                    } else {
                        this.birdState[i] = 1;
                        this.birdStateStep[i] = 0;
                        break;
                    }
                case 5:
                    this.birdStateStep[i]++;
                    this.birdVelocity[i] = this.baseStep;
                    if (this.playerCol < this.birdCol[i]) {
                        this.hazardX[i] -= this.birdSpeedX[i];
                        this.birdWorldX[i] -= this.birdSpeedX[i];
                    }
                    if (this.birdStateStep[i] < 30) {
                        this.hazardY[i] += this.birdVelocity[i];
                        this.birdWorldY[i] += this.birdVelocity[i];
                        break;
                    } else {
                        this.birdState[i] = 1;
                        this.birdStateStep[i] = 0;
                        break;
                    }
            }
            if (this.animClock == 2) {
                switch (this.birdFrame[i]) {
                    case 0:
                        this.birdFrame[i] = 1;
                        break;
                    case 1:
                        this.birdFrame[i] = 2;
                        break;
                    case 2:
                        this.birdFrame[i] = 3;
                        break;
                    case 3:
                        this.birdFrame[i] = 0;
                        if (this.birdState[i] == 2 && this.birdSpeedX[i] < this.maxSpeed) {
                            this.birdSpeedX[i]++;
                            break;
                        }
                        break;
                }
            }
        }
        // Tile coordinates are refreshed after movement so that later readers of birdRow and
        // birdCol see this step's position.
        this.birdCol[i] = this.birdWorldX[i] >> this.tileShift;
        this.birdRow[i] = this.birdWorldY[i] >> this.tileShift;
        // The sprite is drawn only if its box, birdWidth by birdHeight, overlaps the screen.
        // The anchor 20 is TOP|LEFT, so hazardX and hazardY give the sprite's top-left corner.
        if (this.hazardY[i] + this.birdHeight > 0 && this.hazardY[i] < this.screenHeight && this.hazardX[i] + this.birdWidth > 0 && this.hazardX[i] < this.screenWidth) {
            graphics.drawImage(this.birdImagesA[this.birdFrame[i]], this.hazardX[i], this.hazardY[i], 20);
        }
    }

  // Runs one frame of the level: input, movement, collisions, scrolling, then draws the scene and the HUD.
  private synchronized void updateAndPaint(Graphics g)
  {
    // Starts a walk to the right only on the first frame of the press (walkingRight still false) and
    // only when no jump, fall, climb, action or hurt state is running. Sprite frame 5 is the
    // right-facing standing frame used by the walk cycle below.
    if(rightHeld)
    {
      if(!actionBusy) { if(!actionReleased) { if(!climbActive) { if(!jumpActive) { if(!fallActive)
      {
        if(!walkingRight) { if(!hurtActive)
        {
          walkingRight  = true;
          walkingLeft = false;
          movingLeft = false;
          playerFacingRight  = true;
          heroFrame  = 5;
          walkStep  = 0;
        }}
      }}}}}
    }
    else
    {
      // Releasing the key clears both the walk state and the right-move flag, so movement stops on
      // the next horizontal step.
      walkingRight  = false;
      movingRight = false;
    }

    // Mirror of the right-walk start: sprite frame 0 is the left-facing standing frame, and
    // playerFacingRight false marks the left facing used by the animation and throw code.
    if(leftHeld)
    {
      if(!actionBusy) { if(!actionReleased) { if(!climbActive) { if(!jumpActive) { if(!fallActive)
      {
        if(!walkingLeft) { if(!hurtActive)
        {
          walkingLeft = true;
          walkingRight  = false;
          movingRight = false;
          playerFacingRight  = false;
          heroFrame  = 0;
          walkStep  = 0;
        }}
      }}}}}
    }
    else
    {
      // The left-move flag is movingLeft; clearing it here stops leftward motion when the key is
      // released.
      walkingLeft = false;
      movingLeft = false;
    }

    // Screen position of the map origin, and the player's screen Y from the row he stands on
    scrollX  = cameraX - (this.mapCol << tileShift);
    // Screen Y of the map's top edge. bottomBound is the screen Y of the bottom tile row drawn,
    // and viewBottomRow is that row's index, so with 16-pixel tiles (tileShift 4), viewBottomRow 20 and
    // bottomBound 320 the map top sits at 320 - 320 = 0.
    cameraY  = bottomBound - (this.viewBottomRow << tileShift);
    if(!climbActive) { if(!hurtActive) { if(!jumpActive) { if(!fallActive)
    {
      if(!actionReleased) { if(!actionBusy)
      {
        if(!onPlatform)
        {
          // Snaps the player to stand on playerRow while idle or walking: his top is playerHeight
          // above that row's top edge on screen. Skipped during any jump, fall, climb or action,
          // where Y is moved step by step instead.
          playerY = cameraY + ((playerRow << tileShift) - playerHeight);
        }
      }}
    }}}}

    // Tile under the player
    playerCenterMapX = Math.abs(scrollX) + (playerX + playerCenterOffsetX);
    // The column is taken from the player's centre point (playerX + playerCenterOffsetX) in map pixels. For
    // example with scrollX -40, playerX 30, playerCenterOffsetX 12 and tileShift 4, playerCenterMapX is 82 and the
    // column is 82 >> 4 = 5.
    playerCol  = playerCenterMapX >> tileShift;
    // playerFeetMapY holds the map Y of the player's feet, set after each vertical step as |cameraY| +
    // playerY + playerBodyHeight, so this is the row the feet are in. Rows playerRow - 2 and
    // playerRow + 1 are read below, so playerRow must stay within 2 .. mapRows - 2.
    playerRow  = playerFeetMapY >> tileShift;

    // Charm tiles (57..66) one or two rows above the feet
    if(helpShown)
    {
      // Tiles 57 to 66 two rows and one row above the feet are checked; the one-row-above tile is
      // read last and wins when both match.
      if(tileMap[playerRow - 2] [playerCol] > 56) { if(tileMap[playerRow - 2] [playerCol] < 67)
      {
        charmTile  = tileMap[playerRow - 2] [playerCol];
      }}
      if(tileMap[playerRow - 1] [playerCol] > 56) { if(tileMap[playerRow - 1] [playerCol] < 67)
      {
        charmTile  = tileMap[playerRow - 1] [playerCol];
      }}
      // Only 57 to 64 have a case; 65 and 66 fall through to default and change nothing. Each flag
      // is set once, so a tile found again later does not raise charmFound a second time.
      // charmTile keeps its last value when no matching tile is found, so its case runs again
      // but does nothing once its flag is set.
      switch(charmTile)
      {
        case 57:
          if(!charmsSeen[0])
          {
            charmIndex  = 0;
            charmsSeen[0]  = true;
            charmFound  = true;
          }
          break;
        case 58:
          if(!charmsSeen[1])
          {
            charmIndex  = 1;
            charmsSeen[1]  = true;
            charmFound  = true;
          }
          break;
        case 59:
          if(!charmsSeen[2])
          {
            charmIndex  = 2;
            charmsSeen[2]  = true;
            charmFound  = true;
          }
          break;
        case 60:
          if(!charmsSeen[3])
          {
            charmIndex  = 3;
            charmsSeen[3]  = true;
            charmFound  = true;
          }
          break;
        case 61:
          if(!charmsSeen[4])
          {
            charmIndex  = 4;
            charmsSeen[4]  = true;
            charmFound  = true;
          }
          break;
        case 62:
          if(!charmsSeen[5])
          {
            charmIndex  = 5;
            charmsSeen[5]  = true;
            charmFound  = true;
          }
          break;
        case 63:
          if(!charmsSeen[6])
          {
            charmIndex  = 6;
            charmsSeen[6]  = true;
            charmFound  = true;
          }
          break;
        case 64:
          if(!charmsSeen[7])
          {
            charmIndex  = 7;
            charmsSeen[7]  = true;
            charmFound  = true;
          }
          break;
        default:
          break;
      }
    }

    // While on the ladder with nothing else running, a 26 tile below with a 26 tile above marks
    // the climb as paused; the up and down handlers below read climbPaused to pick the climb
    // direction.
    if(onLadder) { if(!ladderExiting) { if(!ladderEntering) { if(!upHeld) { if(!downHeld)
    {
      if(tileMap[playerRow + 1][playerCol] == 26)
      {
        if(tileMap[playerRow - 1][playerCol] > 25) { if(tileMap[playerRow - 1][playerCol] < 27)
        {
          climbPaused = true;
        }}
      }
    }}}}}

    // Pick-ups in the tile the player is in
    if(!hurtActive)
    {
      // Each pick-up tile is cleared to 0 when taken, so it is taken only once and no longer
      // drawn. Every pick-up also starts the rising score popup at the player's position with its
      // own two digit images.
      if(tileMap[playerRow - 1] [playerCol] == targetTile)
        if(targetCount < targetMax)
        {
          tileMap[playerRow - 1] [playerCol] = 0;
          targetScore += targetTileScore;
          // The target counter goes down when one is taken; reaching 0 ends the level further down
          // in this method.
          targetCount--;
          popupActive  = true;
          popupTimer  = 0;
          popupX  = playerX;
          popupY  = playerY;
          popupHighDigit  = targetPopupHigh;
          popupMidDigit  = targetPopupLow;
          popupThreeDigits  = false;
        }
      // Coins are capped at coinMax; at the cap the tile stays in the map and is not collected.
      if(tileMap[playerRow - 1] [playerCol] == coinTile)
        if(coins < coinMax)
        {
          tileMap[playerRow - 1] [playerCol] = 0;
          targetScore += coinScore;
          coins++;
          popupActive  = true;
          popupTimer  = 0;
          popupX  = playerX;
          popupY  = playerY;
          popupHighDigit  = coinPopupHigh;
          popupMidDigit  = coinPopupLow;
          popupThreeDigits  = false;
        }
      // The health tile raises health only below maxHealth, which is also the refill value after a
      // lost extra life.
      if(tileMap[playerRow - 1] [playerCol] == healthTile)
        if(health < maxHealth)
        {
          tileMap[playerRow - 1] [playerCol] = 0;
          targetScore += healthScore;
          health++;
          popupActive  = true;
          popupTimer  = 0;
          popupX  = playerX;
          popupY  = playerY;
          popupHighDigit  = healthPopupHigh;
          popupMidDigit  = healthPopupLow;
          popupThreeDigits  = false;
        }
    }

    // Start of the hurt bounce
    if(hitPending && !jumpActive && !fallActive && !climbActive && (canUseItem || walkingRight || walkingLeft))
    {
      hitPending = false;
      hurtActive = true;
      invulnerable = true;
      blinkFrame = 44;
      knockoutCounter = 0;
      // skipHurtBounce is set by contact hits and by the long-fall damage path; then no upward
      // bounce is started.
      if(!skipHurtBounce)
      {
        hurtBounceRising = true;
        hurtBounce = true;
        hurtCounter = 0;
        hurtFrame = 0;
      }
      // The bounce pushes the player away from the hit: knockbackRight here means he is moved right,
      // and playerFacingRight is flipped to match for the sprite frames.
      if(knockbackRight)
      {
        playerFacingRight = false;
      }
      else
      {
        playerFacingRight = true;
      }
      // Display.vibrate can throw on some devices; the exception is swallowed so a frame is never
      // lost to it. deferredFlag postpones the vibration to the landing when the hit came from a
      // long fall.
      if(vibrationOn && !deferredFlag)
      {
        try
        {
          BogeeExpedition game = this.game;
          BogeeExpedition.display.vibrate(250);
        }
        catch(Exception e)
        {
        }
      }
    }

    // canUseItem means fully idle: no move, climb, jump, fall, action or hurt in progress. Idle
    // animation, ladder entry and throws all require it.
    if(!fallActive && !jumpActive && !climbActive && !actionBusy && !actionReleased && !walkingRight && !walkingLeft && !hurtActive)
    {
      canUseItem = true;
    }
    else
    {
      // Any activity cancels a running idle animation and forces a new random delay once the
      // player is idle again.
      canUseItem = false;
      idleAnimating = false;
      idleLooped = false;
      idleDelaySet = false;
      idlePhase = 1;
    }

    // The up press is consumed here (one-shot) whatever happens next.
    if(upPressed)
    {
      upPressed = false;
      if(canUseItem)
      {
        // Tile 27 under the feet starts a climb up; otherwise, above row 4, the press starts a
        // jump. Rows 4 and below cannot jump, which keeps the jump from leaving the top of the
        // map.
        if(tileMap[playerRow] [playerCol] == 27)
        {
          if(!onLadder)
          {
            if(!ladderEntering) { if(!ladderExiting)
            {
              climbingUpward = true;
              climbActive = true;
              ladderEntering = true;
              walkingRight  = false;
              walkingLeft  = false;
              walking = false;
            }}
          }
        }
        else if(playerRow > 4)
        {
          jumpRising  = true;
          jumpActive  = true;
        }
      }
      // While already on the ladder and paused, up turns the climb upward and resumes it.
      if(onLadder)
      { if(climbPaused)
      { if(!ladderEntering) { if(!ladderExiting)
      {
        climbingUpward = true;
        climbPaused = false;
      }}}}
    }

    // The down press is consumed here (one-shot). A 25 tile below starts a climb down; otherwise
    // it starts the action animation facing the current direction (frame 5 right, 0 left).
    if(downFlag)
    {
      downFlag = false;
      if(canUseItem)
      {
        if(tileMap[playerRow + 1] [playerCol] == 25)
        {
          if(!onLadder)
          {
            if(!ladderEntering) { if(!ladderExiting)
            {
              climbingUpward = false;
              climbActive = true;
              ladderEntering = true;
              walkingRight  = false;
              walkingLeft  = false;
              walking = false;
            }}
          }
        }
        else if(playerFacingRight)
        {
          actionBusy  = true;
          heroFrame  = 5;
          walkStep  = 0;
          walkingRight  = false;
          walkingLeft  = false;
        }
        else
        {
          actionBusy  = true;
          heroFrame  = 0;
          walkStep  = 0;
          walkingRight  = false;
          walkingLeft  = false;
        }
      }
      if(onLadder)
      { if(climbPaused)
      { if(!ladderEntering) { if(!ladderExiting)
      {
        climbingUpward = false;
        climbPaused = false;
      }}}}
    }

    // Any jump, fall, climb or hurt cancels walking so the walk animation and walk starts above
    // cannot run at the same time.
    if(fallActive || climbActive || jumpActive || hurtActive)
    {
      walkingRight  = false;
      walkingLeft  = false;
    }
    // fallActive is the falling state. Side movement is cleared unless the fall is part of a
    // jump, which keeps its sideways drift.
    if(fallActive)
    {
      if(!jumpActive)
      {
        movingLeft  = false;
        movingRight  = false;
      }
      // Nothing solid below: keep falling, and a long fall costs health
      if(tileMap[playerRow + 1] [playerCol] <= 14 || tileMap[playerRow + 1] [playerCol] >= 26)
      {
        falling  = true;
        moveStep  = baseSpeed;
        // Each frame of free fall adds to fallDamageCounter; when it reaches fallDamageFrames one
        // health point is lost and the fall is treated as a hit. damageLocked stops the count from
        // firing again until the hit is over, and health 0 skips it because the zero-health path
        // below already starts the hit.
        if(health > 0) { if(!invulnerable) { if(!damageLocked)
        {
          fallDamageCounter++;
          if(fallDamageCounter == fallDamageFrames)
          {
            health--;
            hitPending  = true;
            skipHurtBounce  = true;
            deferredFlag  = true;
            damageLocked  = true;
            // starOffsetX and starOffsetY are only used as the x and y offsets of the star
            // sprite drawn over the player while stunned.
            if(playerFacingRight)
            {
              knockbackRight  = false;
              starOffsetX  = starOffsetXRight;
              starOffsetY  = starOffsetYDefault;
            }
            else
            {
              knockbackRight  = true;
              starOffsetX  = starOffsetXLeft;
              starOffsetY  = starOffsetYDefault;
            }
          }
        }}}
      }
      // Landed on solid ground
      if(tileMap[playerRow + 1] [playerCol] > 14) { if(tileMap[playerRow + 1] [playerCol] < 26)
      {
        cameraY  = bottomBound - (this.viewBottomRow << tileShift);
        // Same condition as the vertical scrolling code: true while the world scrolls rather than
        // the player moving on screen, that is near the scroll line (scrollCenterY ± baseSpeed) or away
        // from the top and bottom map edges.
        if(playerY + playerCenterOffsetY > scrollCenterY - baseSpeed && playerY + playerCenterOffsetY < scrollCenterY + baseSpeed || this.viewBottomRow > visibleRows && this.viewBottomRow < mapRows - 1
            || bottomBound > screenHeight - tileSize && this.viewBottomRow == mapRows - 1)
        {
          distanceValue  = playerY - (cameraY + ((playerRow << tileShift) - playerHeight));
          // bottomBound never goes below screenHeight - tileSize, the value it has when the
          // last map row sits on the screen's bottom edge.
          if(bottomBound + distanceValue >= screenHeight - tileSize)
          {
            bottomBound  += distanceValue;
            projectileY  += distanceValue;
          }
          else
          {
            bottomBound  = screenHeight - tileSize;
          }
        }
        // Landing dust is shown only above row 35 and only if no dust effect is already running.
        // It starts at tile frame 29 two tiles below the row top.
        if(landingDustPending) { if(playerRow < 35)
        {
          landingDustPending  = false;
          if(!landingDustActive)
          {
            landingDustActive  = true;
            landingDustHold  = true;
            landingDustFrame  = 29;
            landingDustX  = playerX;
            landingDustY  = cameraY + (playerRow << tileShift) + (tileSize << 1);
          }
        }}
        // All fall, jump and fall-damage state is cleared together; leaving any of these set would
        // keep the player falling or blocked on the next frame.
        falling  = false;
        jumpActive  = false;
        jumpCounter  = 0;
        fallDamageCounter  = 0;
        ladderExiting  = false;
        fallActive  = false;
        landed  = true;
        moveStep  = baseSpeed;
        speedX  = baseSpeedX;
        // A landing after a long-fall hit starts the knockout timer and the star sprite, and
        // vibrates then rather than when the hit began.
        if(deferredFlag)
        {
          knockoutCounter  = 0;
          knockedOut  = true;
          this.starsVisible  = true;
          deferredFlag  = false;
          if(vibrationOn)
          {
            try
            {
              BogeeExpedition game = this.game;
              BogeeExpedition.display.vibrate(250);
            }
            catch(Exception e)
            {
            }
          }
        }
      }}
    }

    // While hurt, the hurt bounce runs first: it rises for hurtDuration frames, then falls until
    // hurtCounter is back to 1, then hands over to normal falling so the landing code can finish
    // it.
    if(hurtActive)
    {
      if(hurtBounce)
      {
        if(hurtBounceRising)
        {
          jumping = true;
          moveStep = baseSpeed;
          hurtCounter++;
          if(hurtCounter == hurtDuration)
          {
            hurtBounceRising = false;
            jumping = false;
          }
        }
        else
        {
          falling = true;
          moveStep = baseSpeed;
          hurtCounter--;
          if(hurtCounter == 1)
          {
            fallActive = true;
            deferredFlag = true;
            landingDustPending = true;
            hurtBounce = false;
          }
        }
        if(knockbackRight)
        {
          movingRight = true;
        }
        else
        {
          movingLeft = true;
        }
      }
      else
      {
        // After the bounce, all movement is held while knockedOut counts knockoutCounter up to
        // knockoutDuration.
        movingRight = false;
        movingLeft = false;
        this.cloudDriftRight = false;
        cloudDriftLeft = false;
        if(knockedOut)
        {
          knockoutCounter++;
          if(knockoutCounter == knockoutDuration)
          {
            // Running out of health (not time) costs one extra life; when one is left, health is
            // refilled to maxHealth. At 0 extra lives the game goes to state 13 through
            // inputMode, music is stopped and the level loop is told to end.
            if(!timeRunningOut && health == 0)
            {
              extraLives--;
              if(extraLives > 0)
              {
                health = maxHealth;
              }
            }
            // Resuming sets blinkTimer so the player blinks for blinkDuration frames after coming
            // back.
            if(extraLives > 0)
            {
              knockedOut = false;
              this.starsVisible = false;
              hurtActive = false;
              landed = true;
              canUseItem = true;
              damageLocked = false;
              bubbleActive = true;
              blinkTimer = blinkDuration;
            }
            else
            {
              inputMode = INPUT_MENU;
              menuState = 13;
              if(gameMusicOn)
              {
                try
                {
                  player.stop();
                }
                catch(Exception e)
                {
                }
              }
              animTick = 0;
              initialized = false;
            }
          }
        }
      }
    }

    // A jump rises for bounceLimit frames with jumpCounter counting up, then falls with it counting
    // down; it ends at -bounceLimit if no ground stops it first. Landing resets jumpCounter to 0.
    if(jumpActive)
    {
      if(jumpRising)
      {
        jumping = true;
        moveStep = baseSpeed;
        speedX = baseSpeedX;
        jumpCounter++;
        if(jumpCounter == bounceLimit)
        {
          jumpedOffPlatform = false;
          jumpRising = false;
          jumping = false;
        }
      }
      else
      {
        fallActive = true;
        landingDustPending = true;
        jumpCounter--;
        if(jumpCounter == -bounceLimit)
        {
          jumpActive = false;
          movingLeft = false;
          movingRight = false;
          jumpCounter = 0;
        }
      }
      // The jump keeps moving in the facing direction: right when playerFacingRight, else left.
      if(playerFacingRight)
      {
        movingRight = true;
      }
      else
      {
        movingLeft = true;
      }
    }

    // Climbing runs at a fixed 4 pixels per frame. Going up ends when tile 25 is under the feet
    // (the climb-out animation then runs); going down ends when tile 27 is below, and the player
    // then falls onto it.
    if(climbActive)
    {
      if(climbingUpward)
      {
        if(onLadder)
        {
          if(!climbPaused)
          {
            jumping = true;
          }
          else
          {
            jumping = false;
          }
          moveStep = 4;
          if(tileMap[playerRow][playerCol] == 25)
          {
            ladderExiting = true;
          }
        }
      }
      else if(onLadder || ladderEntering)
      {
        if(!climbPaused)
        {
          falling = true;
        }
        else
        {
          falling = false;
        }
        moveStep = 4;
        if(tileMap[playerRow + 1][playerCol] == 27)
        {
          onLadder = false;
          fallActive = true;
          ladderEntering = false;
          climbActive = false;
        }
      }
    }

    // Walking off an edge: if the tile below the feet is not solid (15 to 25) and no platform
    // carries the player, the fall starts at once.
    if(walkingRight)
    {
      walking = true;
      movingRight = true;
      if(!onPlatform && (tileMap[playerRow + 1][playerCol] <= 14 || tileMap[playerRow + 1][playerCol] >= 26))
      {
        fallActive = true;
        landingDustPending = true;
      }
    }
    if(!walkingRight && !jumpActive)
    {
      cloudDriftLeft = false;
    }
    if(walkingLeft)
    {
      movingLeft = true;
      walking = true;
      if(!onPlatform && (tileMap[playerRow + 1][playerCol] <= 14 || tileMap[playerRow + 1][playerCol] >= 26))
      {
        fallActive = true;
        landingDustPending = true;
      }
    }

    // Moving down: scroll the world up, or move the player once the map edge is reached
    if(falling)
    {
      if(!jumpActive)
      {
        this.cloudDriftRight = false;
        cloudDriftLeft = false;
      }
      // bottomLimit is the lowest screen Y the player may reach; past it the fall stops.
      if(playerY < bottomLimit)
      {
        if(playerY + playerCenterOffsetY > scrollCenterY - baseSpeed && playerY + playerCenterOffsetY < scrollCenterY + baseSpeed || this.viewBottomRow > visibleRows && this.viewBottomRow < mapRows - 1
            || bottomBound > screenHeight - tileSize && this.viewBottomRow == mapRows - 1)
        {
          playerMovesY = false;
        }
        // The first half of this condition can never be true since it needs a value both below
        // scrollCenterY - baseSpeed and above scrollCenterY + baseSpeed; only the bottom-edge case turns on player
        // movement here.
        if(playerY + playerCenterOffsetY < scrollCenterY - baseSpeed && playerY + playerCenterOffsetY > scrollCenterY + baseSpeed || bottomBound == screenHeight - tileSize && this.viewBottomRow == mapRows - 1)
        {
          playerMovesY = true;
        }
        if(!playerMovesY)
        {
          // bottomBound moves up by moveStep; once it passes above screenHeight one more row is
          // brought in (viewBottomRow++) and bottomBound jumps back by one tile. For example with
          // screenHeight 320, tiles of 16 and moveStep 4: 322 becomes 318, so the row changes and
          // bottomBound becomes 336 - 4 = 332. viewBottomRow stops at mapRows - 1.
          if(this.viewBottomRow < mapRows - 1)
          {
            bottomBound -= moveStep;
            if(bottomBound < screenHeight)
            {
              this.viewBottomRow++;
              bottomBound = screenHeight + tileSize;
              bottomBound -= moveStep;
            }
          }
          else if(bottomBound > screenHeight - tileSize)
          {
            bottomBound -= moveStep;
          }
          else
          {
            bottomBound = screenHeight - tileSize;
          }
          // Every world object is shifted by the same step so they stay fixed to the map; an
          // object left out here would drift against the tiles. The hazard arrays are shifted only
          // in world 3, where they are drawn.
          cameraY -= moveStep;
          actorY[0] -= moveStep;
          actorY[1] -= moveStep;
          actorY[2] -= moveStep;
          actorY[3] -= moveStep;
          actorY[4] -= moveStep;
          actorY[5] -= moveStep;
          actorY[6] -= moveStep;
          actorY[7] -= moveStep;
          actorY[8] -= moveStep;
          actorY[9] -= moveStep;
          actorY[10] -= moveStep;
          actorY[11] -= moveStep;
          actorY[12] -= moveStep;
          actorY[13] -= moveStep;
          actorY[14] -= moveStep;
          shooterY[0] -= moveStep;
          shooterY[1] -= moveStep;
          shooterY[2] -= moveStep;
          shooterY[3] -= moveStep;
          shooterY[4] -= moveStep;
          shooterY[5] -= moveStep;
          shooterY[6] -= moveStep;
          shooterY[7] -= moveStep;
          shooterY[8] -= moveStep;
          shooterY[9] -= moveStep;
          shooterY[10] -= moveStep;
          shooterY[11] -= moveStep;
          shooterY[12] -= moveStep;
          shooterY[13] -= moveStep;
          shooterY[14] -= moveStep;
          if(currentStage == 3)
          {
            hazardY[0] -= moveStep;
            hazardY[1] -= moveStep;
            hazardY[2] -= moveStep;
            hazardY[3] -= moveStep;
            hazardY[4] -= moveStep;
            hazardY[5] -= moveStep;
            hazardY[6] -= moveStep;
            hazardY[7] -= moveStep;
            hazardY[8] -= moveStep;
            hazardY[9] -= moveStep;
            hazardY[10] -= moveStep;
            hazardY[11] -= moveStep;
            hazardY[12] -= moveStep;
            hazardY[13] -= moveStep;
            hazardY[14] -= moveStep;
          }
          platformY[0] -= moveStep;
          platformY[1] -= moveStep;
          platformY[2] -= moveStep;
          platformY[3] -= moveStep;
          platformY[4] -= moveStep;
          platformY[5] -= moveStep;
          platformY[6] -= moveStep;
          platformY[7] -= moveStep;
          platformY[8] -= moveStep;
          platformY[9] -= moveStep;
          platformY[10] -= moveStep;
          platformY[11] -= moveStep;
          platformY[12] -= moveStep;
          platformY[13] -= moveStep;
          platformY[14] -= moveStep;
          if(currentStage == 1)
          {
            flyY[0] -= moveStep;
            flyY[1] -= moveStep;
            flyY[2] -= moveStep;
            flyY[3] -= moveStep;
            flyY[4] -= moveStep;
            flyY[5] -= moveStep;
            flyY[6] -= moveStep;
            flyY[7] -= moveStep;
            flyY[8] -= moveStep;
            flyY[9] -= moveStep;
            flyY[10] -= moveStep;
            flyY[11] -= moveStep;
            flyY[12] -= moveStep;
            flyY[13] -= moveStep;
            flyY[14] -= moveStep;
          }
          projectileY -= moveStep;
          attackY -= moveStep;
          itemY -= moveStep;
          if(currentStage == 1)
          {
            sparkY[0] -= moveStep;
            sparkY[1] -= moveStep;
            sparkY[2] -= moveStep;
          }
        }
        if(playerMovesY)
        {
          playerY += moveStep;
        }
        // Updates the feet's map Y, which sets playerRow on the next frame.
        playerFeetMapY = Math.abs(cameraY) + (playerY + playerBodyHeight);
      }
      else
      {
        // Reaching bottomLimit stops the fall.
        falling = false;
      }
    }

    // Moving up
    if(jumping)
    {
      // Mirror of the downward case: the view can rise until viewBottomRow equals visibleRows, the
      // lowest value for which the drawn rows viewBottomRow - visibleRows .. viewBottomRow still start at
      // map row 0.
      if(!jumpActive)
      {
        this.cloudDriftRight = false;
        cloudDriftLeft = false;
      }
      if(playerY > tileSize)
      {
        if(playerY + playerCenterOffsetY > scrollCenterY - baseSpeed && playerY + playerCenterOffsetY < scrollCenterY + baseSpeed || this.viewBottomRow > visibleRows && this.viewBottomRow < mapRows - 1
            || this.viewBottomRow == visibleRows && bottomBound < screenHeight + (tileSize << 1))
        {
          playerMovesY = false;
        }
        // As in the falling case, only the top-edge part of this condition can turn on player
        // movement.
        if(playerY + playerCenterOffsetY < scrollCenterY - baseSpeed && playerY + playerCenterOffsetY > scrollCenterY + baseSpeed || this.viewBottomRow == visibleRows && bottomBound == screenHeight + (tileSize << 1))
        {
          playerMovesY = true;
        }
        if(!playerMovesY)
        {
          // With viewBottomRow above visibleRows, bottomBound moves down; once it passes screenHeight +
          // tileSize one row leaves the view (viewBottomRow--) and bottomBound jumps back by one
          // tile.
          if(this.viewBottomRow > visibleRows)
          {
            bottomBound += moveStep;
            if(bottomBound > screenHeight + tileSize)
            {
              this.viewBottomRow--;
              bottomBound = screenHeight;
              bottomBound += moveStep;
            }
          }
          else if(bottomBound < screenHeight + (tileSize << 1))
          {
            bottomBound += moveStep;
          }
          else
          {
            bottomBound = screenHeight + (tileSize << 1);
          }
          cameraY += moveStep;
          actorY[0] += moveStep;
          actorY[1] += moveStep;
          actorY[2] += moveStep;
          actorY[3] += moveStep;
          actorY[4] += moveStep;
          actorY[5] += moveStep;
          actorY[6] += moveStep;
          actorY[7] += moveStep;
          actorY[8] += moveStep;
          actorY[9] += moveStep;
          actorY[10] += moveStep;
          actorY[11] += moveStep;
          actorY[12] += moveStep;
          actorY[13] += moveStep;
          actorY[14] += moveStep;
          shooterY[0] += moveStep;
          shooterY[1] += moveStep;
          shooterY[2] += moveStep;
          shooterY[3] += moveStep;
          shooterY[4] += moveStep;
          shooterY[5] += moveStep;
          shooterY[6] += moveStep;
          shooterY[7] += moveStep;
          shooterY[8] += moveStep;
          shooterY[9] += moveStep;
          shooterY[10] += moveStep;
          shooterY[11] += moveStep;
          shooterY[12] += moveStep;
          shooterY[13] += moveStep;
          shooterY[14] += moveStep;
          if(currentStage == 3)
          {
            hazardY[0] += moveStep;
            hazardY[1] += moveStep;
            hazardY[2] += moveStep;
            hazardY[3] += moveStep;
            hazardY[4] += moveStep;
            hazardY[5] += moveStep;
            hazardY[6] += moveStep;
            hazardY[7] += moveStep;
            hazardY[8] += moveStep;
            hazardY[9] += moveStep;
            hazardY[10] += moveStep;
            hazardY[11] += moveStep;
            hazardY[12] += moveStep;
            hazardY[13] += moveStep;
            hazardY[14] += moveStep;
          }
          platformY[0] += moveStep;
          platformY[1] += moveStep;
          platformY[2] += moveStep;
          platformY[3] += moveStep;
          platformY[4] += moveStep;
          platformY[5] += moveStep;
          platformY[6] += moveStep;
          platformY[7] += moveStep;
          platformY[8] += moveStep;
          platformY[9] += moveStep;
          platformY[10] += moveStep;
          platformY[11] += moveStep;
          platformY[12] += moveStep;
          platformY[13] += moveStep;
          platformY[14] += moveStep;
          if(currentStage == 1)
          {
            flyY[0] += moveStep;
            flyY[1] += moveStep;
            flyY[2] += moveStep;
            flyY[3] += moveStep;
            flyY[4] += moveStep;
            flyY[5] += moveStep;
            flyY[6] += moveStep;
            flyY[7] += moveStep;
            flyY[8] += moveStep;
            flyY[9] += moveStep;
            flyY[10] += moveStep;
            flyY[11] += moveStep;
            flyY[12] += moveStep;
            flyY[13] += moveStep;
            flyY[14] += moveStep;
          }
          projectileY += moveStep;
          attackY += moveStep;
          itemY += moveStep;
          if(currentStage == 1)
          {
            sparkY[0] += moveStep;
            sparkY[1] += moveStep;
            sparkY[2] += moveStep;
          }
        }
        if(playerMovesY)
        {
          playerY -= moveStep;
        }
        playerFeetMapY = Math.abs(cameraY) + (playerY + playerBodyHeight);
      }
      else
      {
        jumping = false;
        fallActive = true;
      }
    }

    // Moving left
    if(movingLeft || carriedLeft)
    {
      if(playerX + playerCenterOffsetX > leftLimit)
      {
        if(playerX + playerCenterOffsetX > scrollCenterX - speedX && playerX + playerCenterOffsetX < scrollCenterX + speedX)
        {
          this.cloudDriftRight = true;
          cloudDriftLeft = false;
          // mapCol is the rightmost drawn column and the draw loop goes down to mapCol -
          // visibleCols, so mapCol must never go below visibleCols; cameraX wraps by one tile each
          // time the column changes.
          if(this.mapCol > visibleCols)
          {
            cameraX += speedX;
            playerMovesX = false;
            if(cameraX > screenWidth + tileSize)
            {
              this.mapCol--;
              cameraX = screenWidth;
              cameraX += speedX;
            }
          }
          else if(cameraX < screenWidth + (tileSize << 1))
          {
            cameraX += speedX;
            playerMovesX = false;
          }
          else
          {
            cameraX = screenWidth + (tileSize << 1);
            playerMovesX = true;
          }
        }
        else
        {
          this.cloudDriftRight = false;
        }
        // Exactly one of player and world moves per frame, so the centre point keeps the same map X
        // both ways. The dust effect is shifted horizontally here, though no vertical scroll moves
        // it.
        if(playerMovesX)
        {
          playerX -= speedX;
        }
        else
        {
          actorX[0] += speedX;
          actorX[1] += speedX;
          actorX[2] += speedX;
          actorX[3] += speedX;
          actorX[4] += speedX;
          actorX[5] += speedX;
          actorX[6] += speedX;
          actorX[7] += speedX;
          actorX[8] += speedX;
          actorX[9] += speedX;
          actorX[10] += speedX;
          actorX[11] += speedX;
          actorX[12] += speedX;
          actorX[13] += speedX;
          actorX[14] += speedX;
          shooterX[0] += speedX;
          shooterX[1] += speedX;
          shooterX[2] += speedX;
          shooterX[3] += speedX;
          shooterX[4] += speedX;
          shooterX[5] += speedX;
          shooterX[6] += speedX;
          shooterX[7] += speedX;
          shooterX[8] += speedX;
          shooterX[9] += speedX;
          shooterX[10] += speedX;
          shooterX[11] += speedX;
          shooterX[12] += speedX;
          shooterX[13] += speedX;
          shooterX[14] += speedX;
          if(currentStage == 3)
          {
            hazardX[0] += speedX;
            hazardX[1] += speedX;
            hazardX[2] += speedX;
            hazardX[3] += speedX;
            hazardX[4] += speedX;
            hazardX[5] += speedX;
            hazardX[6] += speedX;
            hazardX[7] += speedX;
            hazardX[8] += speedX;
            hazardX[9] += speedX;
            hazardX[10] += speedX;
            hazardX[11] += speedX;
            hazardX[12] += speedX;
            hazardX[13] += speedX;
            hazardX[14] += speedX;
          }
          platformX[0] += speedX;
          platformX[1] += speedX;
          platformX[2] += speedX;
          platformX[3] += speedX;
          platformX[4] += speedX;
          platformX[5] += speedX;
          platformX[6] += speedX;
          platformX[7] += speedX;
          platformX[8] += speedX;
          platformX[9] += speedX;
          platformX[10] += speedX;
          platformX[11] += speedX;
          platformX[12] += speedX;
          platformX[13] += speedX;
          platformX[14] += speedX;
          landingDustX += speedX;
          projectileX += speedX;
          attackX += speedX;
          itemX += speedX;
          if(currentStage == 1)
          {
            sparkX[0] += speedX;
            sparkX[1] += speedX;
            sparkX[2] += speedX;
          }
        }
      }
      else
      {
        movingLeft = false;
        walking = false;
        walkingLeft = false;
        if(!fallActive && !jumpActive)
        {
          landed = true;
        }
      }
    }

    // Moving right
    if(movingRight || carriedRight)
    {
      if(playerX + playerCenterOffsetX < rightLimit)
      {
        if(playerX + playerCenterOffsetX > scrollCenterX - speedX && playerX + playerCenterOffsetX < scrollCenterX + speedX)
        {
          this.cloudDriftRight = false;
          cloudDriftLeft = true;
          if(this.mapCol < cols - 1)
          {
            cameraX -= speedX;
            playerMovesX = false;
            if(cameraX < screenWidth)
            {
              this.mapCol++;
              cameraX = screenWidth + tileSize;
              cameraX -= speedX;
            }
          }
          else if(cameraX > screenWidth - tileSize)
          {
            cameraX -= speedX;
            playerMovesX = false;
          }
          else
          {
            cameraX = screenWidth - tileSize;
            playerMovesX = true;
          }
        }
        else
        {
          cloudDriftLeft = false;
        }
        if(playerMovesX)
        {
          playerX += speedX;
        }
        else
        {
          actorX[0] -= speedX;
          actorX[1] -= speedX;
          actorX[2] -= speedX;
          actorX[3] -= speedX;
          actorX[4] -= speedX;
          actorX[5] -= speedX;
          actorX[6] -= speedX;
          actorX[7] -= speedX;
          actorX[8] -= speedX;
          actorX[9] -= speedX;
          actorX[10] -= speedX;
          actorX[11] -= speedX;
          actorX[12] -= speedX;
          actorX[13] -= speedX;
          actorX[14] -= speedX;
          shooterX[0] -= speedX;
          shooterX[1] -= speedX;
          shooterX[2] -= speedX;
          shooterX[3] -= speedX;
          shooterX[4] -= speedX;
          shooterX[5] -= speedX;
          shooterX[6] -= speedX;
          shooterX[7] -= speedX;
          shooterX[8] -= speedX;
          shooterX[9] -= speedX;
          shooterX[10] -= speedX;
          shooterX[11] -= speedX;
          shooterX[12] -= speedX;
          shooterX[13] -= speedX;
          shooterX[14] -= speedX;
          if(currentStage == 3)
          {
            hazardX[0] -= speedX;
            hazardX[1] -= speedX;
            hazardX[2] -= speedX;
            hazardX[3] -= speedX;
            hazardX[4] -= speedX;
            hazardX[5] -= speedX;
            hazardX[6] -= speedX;
            hazardX[7] -= speedX;
            hazardX[8] -= speedX;
            hazardX[9] -= speedX;
            hazardX[10] -= speedX;
            hazardX[11] -= speedX;
            hazardX[12] -= speedX;
            hazardX[13] -= speedX;
            hazardX[14] -= speedX;
          }
          platformX[0] -= speedX;
          platformX[1] -= speedX;
          platformX[2] -= speedX;
          platformX[3] -= speedX;
          platformX[4] -= speedX;
          platformX[5] -= speedX;
          platformX[6] -= speedX;
          platformX[7] -= speedX;
          platformX[8] -= speedX;
          platformX[9] -= speedX;
          platformX[10] -= speedX;
          platformX[11] -= speedX;
          platformX[12] -= speedX;
          platformX[13] -= speedX;
          platformX[14] -= speedX;
          landingDustX -= speedX;
          projectileX -= speedX;
          attackX -= speedX;
          itemX -= speedX;
          if(currentStage == 1)
          {
            sparkX[0] -= speedX;
            sparkX[1] -= speedX;
            sparkX[2] -= speedX;
          }
        }
      }
      else
      {
        movingRight = false;
        walking = false;
        walkingRight = false;
        if(!fallActive && !jumpActive)
        {
          landed = true;
        }
      }
    }

    // No horizontal motion this frame, so the clouds stop drifting.
    if(canUseItem && !onPlatform && !movingRight && !movingLeft)
    {
      this.cloudDriftRight = false;
      cloudDriftLeft = false;
    }
    // At zero health a hit is raised every frame until damageLocked is set, with no fall-damage flag,
    // so the normal bounce runs.
    if(health == 0 && !damageLocked)
    {
      hitPending = true;
      skipHurtBounce = false;
      if(playerFacingRight)
      {
        knockbackRight = false;
        starOffsetX = starOffsetXRight;
        starOffsetY = starOffsetYDefault;
      }
      else
      {
        knockbackRight = true;
        starOffsetX = starOffsetXLeft;
        starOffsetY = starOffsetYDefault;
      }
    }
    // The action animation ends once its closing step has restored a standing frame (0 or 5).
    if(actionReleased && (heroFrame == 0 || heroFrame == 5))
    {
      actionReleased = false;
      actionBusy = false;
    }
    // landed restores the standing frame for the current facing once, and resets the walk step.
    if(landed)
    {
      landed = false;
      if(playerFacingRight)
      {
        heroFrame = 5;
        walkStep = 0;
      }
      else
      {
        heroFrame = 0;
        walkStep = 0;
      }
    }
    // Star sprite cycles 41, 42, 43 each frame while stunned.
    if(this.starsVisible)
    {
      switch(starFrame)
      {
        case 41:
          starFrame = 42;
          break;
        case 42:
          starFrame = 43;
          break;
        case 43:
          starFrame = 41;
          break;
        default:
          break;
      }
    }
    // While hurt, sprite frames override the ones above: 35 to 38 alternate during the bounce
    // rise, 22 or 24 otherwise, and 39 or 40 while the knockout timer runs.
    if(hurtActive && !jumpActive && !fallActive)
    {
      if(hurtBounce)
      {
        if(hurtBounceRising)
        {
          if(knockbackRight)
          {
            switch(hurtFrame)
            {
              case 0:
                heroFrame = 37;
                hurtFrame = 1;
                break;
              case 1:
                heroFrame = 38;
                hurtFrame = 0;
                break;
              default:
                break;
            }
          }
          else
          {
            switch(hurtFrame)
            {
              case 0:
                heroFrame = 35;
                hurtFrame = 1;
                break;
              case 1:
                heroFrame = 36;
                hurtFrame = 0;
                break;
              default:
                break;
            }
          }
        }
      }
      else if(!fallActive)
      {
        if(knockbackRight)
        {
          heroFrame = 24;
        }
        else
        {
          heroFrame = 22;
        }
      }
      if(knockedOut)
      {
        if(knockbackRight)
        {
          heroFrame = 40;
        }
        else
        {
          heroFrame = 39;
        }
      }
    }

    // Sprite animation, advanced every other frame
    if(animClock == 0)
    {
      animClock = 2;
      if(playerFacingRight)
      {
        if(walking && walkingRight)
        {
          // Walk cycle right: 5, 6, 5, 7, back to 5, with walkStep as the step counter so frame
          // 5 is told apart on the way out and back. The left cycle uses 0, 1, 0, 2 the same way.
          if(heroFrame == 5 && walkStep == 0)
          {
            heroFrame = 6;
            walkStep++;
          }
          else if(heroFrame == 6 && walkStep == 1)
          {
            heroFrame = 5;
            walkStep++;
          }
          else if(heroFrame == 5 && walkStep == 2)
          {
            heroFrame = 7;
            walkStep++;
          }
          else if(heroFrame == 7 && walkStep == 3)
          {
            heroFrame = 5;
            walkStep = 0;
          }
        }
        // Action right steps 5, 8, 9 and, once actionReleased is set, back 9, 8, 5; the left side
        // uses 0, 3, 4.
        if(actionBusy)
        {
          if(!actionReleased)
          {
            switch(heroFrame)
            {
              case 5:
                heroFrame = 8;
                break;
              case 8:
                heroFrame = 9;
                break;
              default:
                break;
            }
          }
          else
          {
            switch(heroFrame)
            {
              case 8:
                heroFrame = 5;
                walkStep = 0;
                actionReleased = false;
                actionBusy = false;
                break;
              case 9:
                heroFrame = 8;
                break;
              default:
                break;
            }
          }
        }
      }
      else
      {
        if(walking && walkingLeft)
        {
          if(heroFrame == 0 && walkStep == 0)
          {
            heroFrame = 1;
            walkStep++;
          }
          else if(heroFrame == 1 && walkStep == 1)
          {
            heroFrame = 0;
            walkStep++;
          }
          else if(heroFrame == 0 && walkStep == 2)
          {
            heroFrame = 2;
            walkStep++;
          }
          else if(heroFrame == 2 && walkStep == 3)
          {
            heroFrame = 0;
            walkStep = 0;
          }
        }
        if(actionBusy && !actionReleased)
        {
          switch(heroFrame)
          {
            case 0:
              heroFrame = 3;
              break;
            case 3:
              heroFrame = 4;
              break;
            default:
              break;
          }
        }
        if(actionBusy && actionReleased)
        {
          switch(heroFrame)
          {
            case 3:
              heroFrame = 0;
              walkStep = 0;
              actionReleased = false;
              actionBusy = false;
              break;
            case 4:
              heroFrame = 3;
              break;
            default:
              break;
          }
        }
      }
      // Jump sprite 22 left or 24 right, then 23 or 25 while falling; the fall frame is set later
      // and wins.
      if(jumpActive && !fallActive)
      {
        if(!playerFacingRight)
        {
          heroFrame = 22;
        }
        else
        {
          heroFrame = 24;
        }
      }
      if(climbActive)
      {
        // Climb up: the first animation tick moves onto the ladder, then frames 26 to 29 loop
        // while moving. On the exit tile, frames 30 to 32 play and the climb ends in a fall so the
        // landing code places the player on the row.
        if(climbingUpward)
        {
          if(ladderEntering)
          {
            ladderEntering = false;
            onLadder = true;
          }
          if(heroFrame < 26)
          {
            heroFrame = 26;
          }
          if(onLadder && !climbPaused)
          {
            switch(heroFrame)
            {
              case 26:
                heroFrame = 27;
                break;
              case 27:
                heroFrame = 28;
                break;
              case 28:
                heroFrame = 29;
                break;
              case 29:
                heroFrame = 26;
                break;
              default:
                break;
            }
          }
          if(ladderExiting)
          {
            if(heroFrame < 30)
            {
              heroFrame = 30;
            }
            switch(heroFrame)
            {
              case 30:
                heroFrame = 31;
                break;
              case 31:
                heroFrame = 32;
                break;
              case 32:
                jumping = false;
                onLadder = false;
                ladderEntering = false;
                climbActive = false;
                fallActive = true;
                break;
              default:
                break;
            }
          }
        }
        else
        {
          // Climb down plays the exit frames backwards: 33 or 34, 32, 31, 30, then onto the ladder
          // at 26, and loops 26 to 29.
          if(ladderEntering)
          {
            if(heroFrame < 30)
            {
              if(!playerFacingRight)
              {
                heroFrame = 33;
              }
              else
              {
                heroFrame = 34;
              }
            }
            switch(heroFrame)
            {
              case 30:
                heroFrame = 26;
                ladderEntering = false;
                onLadder = true;
                break;
              case 31:
                heroFrame = 30;
                break;
              case 32:
                heroFrame = 31;
                break;
              case 33:
                heroFrame = 32;
                break;
              case 34:
                heroFrame = 32;
                break;
              default:
                break;
            }
          }
          if(onLadder && !climbPaused)
          {
            switch(heroFrame)
            {
              case 26:
                heroFrame = 27;
                break;
              case 27:
                heroFrame = 28;
                break;
              case 28:
                heroFrame = 29;
                break;
              case 29:
                heroFrame = 26;
                break;
              default:
                break;
            }
          }
        }
      }
      if(fallActive && !ladderExiting || jumpActive && !jumpRising)
      {
        if(!playerFacingRight)
        {
          heroFrame = 23;
        }
        else
        {
          heroFrame = 25;
        }
      }
      // Dust takes one animation tick at frame 29, then frames 30 to 32, moving down by the three
      // effectStep amounts, then ends.
      if(landingDustActive)
      {
        if(landingDustHold)
        {
          landingDustHold = false;
        }
        else
        {
          switch(landingDustFrame)
          {
            case 29:
              landingDustFrame = 30;
              landingDustY += effectStep1;
              break;
            case 30:
              landingDustFrame = 31;
              landingDustY += effectStep2;
              break;
            case 31:
              landingDustFrame = 32;
              landingDustY += effectStep3;
              break;
            case 32:
              landingDustActive = false;
              break;
            default:
              break;
          }
        }
      }
      // Idle animation after a random delay of 10..29 ticks
      if(canUseItem)
      {
        if(!idleDelaySet)
        {
          // Math.abs(nextInt() % 20) is 0 to 19, so the delay is 10 to 29 animation ticks (20 to
          // 58 frames).
          idleDelay = Math.abs(random.nextInt() % 20) + 10;
          idleDelaySet = true;
        }
        if(!idleAnimating)
        {
          idleTimer++;
          if(idleTimer == idleDelay)
          {
            idleAnimating = true;
            idleTimer = 0;
            idlePhase = 0;
          }
        }
        else if(playerFacingRight)
        {
          if(idlePhase == 0)
          {
            // The test is always true, so the first idle tick jumps straight to frame 16 (right)
            // or 11 (left).
            if(!idleStarted && (heroFrame != 5 || heroFrame != 17))
            {
              idleStarted = true;
              heroFrame = 16;
            }
            // Idle right: 16, 17, 18, then 19 to 21 once and back to 18; on the second visit to 18
            // the animation ends and a new delay is drawn. The left side uses 10 to 15 with 12 as
            // the turning frame.
            switch(heroFrame)
            {
              case 5:
                heroFrame = 16;
                break;
              case 16:
                heroFrame = 17;
                break;
              case 17:
                heroFrame = 18;
                break;
              case 18:
                if(!idleLooped)
                {
                  heroFrame = 19;
                  break;
                }
                heroFrame = 5;
                idleAnimating = false;
                idleLooped = false;
                canUseItem = false;
                idleDelaySet = false;
                idleStarted = false;
                idleTimer = 0;
                idlePhase = 1;
                break;
              case 19:
                heroFrame = 20;
                break;
              case 20:
                heroFrame = 21;
                break;
              case 21:
                heroFrame = 18;
                idleLooped = true;
                break;
              default:
                break;
            }
          }
        }
        else if(idlePhase == 0)
        {
          if(!idleStarted && (heroFrame != 0 || heroFrame != 11))
          {
            idleStarted = true;
            heroFrame = 11;
          }
          switch(heroFrame)
          {
            case 0:
              heroFrame = 10;
              break;
            case 10:
              heroFrame = 11;
              break;
            case 11:
              heroFrame = 12;
              break;
            case 12:
              if(!idleLooped)
              {
                heroFrame = 13;
                break;
              }
              heroFrame = 0;
              idleAnimating = false;
              idleLooped = false;
              canUseItem = false;
              idleDelaySet = false;
              idleStarted = false;
              idleTimer = 0;
              idlePhase = 1;
              break;
            case 13:
              heroFrame = 14;
              break;
            case 14:
              heroFrame = 15;
              break;
            case 15:
              heroFrame = 12;
              idleLooped = true;
              break;
            default:
              break;
          }
        }
        // Before the idle animation starts (idlePhase 1) the standing sprite breathes between
        // frames 16 and 17, or 10 and 11.
        if(idlePhase != 0)
        {
          if(playerFacingRight)
          {
            switch(heroFrame)
            {
              case 5:
                heroFrame = 16;
                break;
              case 16:
                heroFrame = 17;
                break;
              case 17:
                heroFrame = 16;
                break;
              default:
                break;
            }
          }
          else
          {
            switch(heroFrame)
            {
              case 0:
                heroFrame = 10;
                break;
              case 10:
                heroFrame = 11;
                break;
              case 11:
                heroFrame = 10;
                break;
              default:
                break;
            }
          }
        }
      }
      // Target and health sprites share a 4-frame cycle; coins use 8 frames.
      switch(targetFrame)
      {
        case 0:
          targetFrame = 1;
          healthItemFrame = 1;
          break;
        case 1:
          targetFrame = 2;
          healthItemFrame = 2;
          break;
        case 2:
          targetFrame = 3;
          healthItemFrame = 3;
          break;
        case 3:
          targetFrame = 0;
          healthItemFrame = 0;
          break;
        default:
          break;
      }
      switch(coinFrame)
      {
        case 0:
          coinFrame = 1;
          break;
        case 1:
          coinFrame = 2;
          break;
        case 2:
          coinFrame = 3;
          break;
        case 3:
          coinFrame = 4;
          break;
        case 4:
          coinFrame = 5;
          break;
        case 5:
          coinFrame = 6;
          break;
        case 6:
          coinFrame = 7;
          break;
        case 7:
          coinFrame = 0;
          break;
        default:
          break;
      }
    }
    // When time runs low the timer icon cycles 14, 13, 14, 15 each frame.
    if(timeRunningOut)
    {
      switch(timerIconStep)
      {
        case 0:
          timerIconFrame = 14;
          timerIconStep = 1;
          break;
        case 1:
          timerIconFrame = 13;
          timerIconStep = 2;
          break;
        case 2:
          timerIconFrame = 14;
          timerIconStep = 3;
          break;
        case 3:
          timerIconFrame = 15;
          timerIconStep = 0;
          break;
        default:
          break;
      }
    }

    // Cloud parallax
    if(cloudDriftLeft)
    {
      cloudX -= speedX + 1;
      if(cloudX < cloudMinX)
      {
        cloudX = cloudMaxX;
      }
    }
    if(this.cloudDriftRight)
    {
      cloudX += speedX + 1;
      if(cloudX > cloudMaxX)
      {
        cloudX = cloudMinX;
      }
    }
    // Vertically the clouds follow only upward scrolling, up to cloudMaxY, and slide back toward
    // cloudMinY once the view reaches the map bottom.
    if(jumping && !playerMovesY && cloudY < cloudMaxY)
    {
      cloudY += moveStep;
    }
    if(cameraY + (mapHeightPx - tileSize) == screenHeight && cloudY - cloudYSpan > screenHeight)
    {
      cloudY -= moveStep;
      if(cloudY - cloudYSpan < screenHeight)
      {
        cloudY = cloudMinY + cloudYSpan;
      }
    }
    if(cameraY + mapHeightPx == screenHeight && cloudY > cloudMinY)
    {
      cloudY -= moveStep;
      if(cloudY < cloudMinY)
      {
        cloudY = cloudMinY;
      }
    }

    g.drawImage(backBuffer, 0, 0, 20);
    if(currentStage < 3)
    {
      updateFlyers(g, 0);
      updateFlyers(g, 1);
      updateFlyers(g, 2);
      updateFlyers(g, 3);
      updateFlyers(g, 4);
      updateFlyers(g, 5);
      updateFlyers(g, 6);
      updateFlyers(g, 7);
      updateFlyers(g, 8);
      updateFlyers(g, 9);
      updateFlyers(g, 10);
      updateFlyers(g, 11);
      updateFlyers(g, 12);
      updateFlyers(g, 13);
      updateFlyers(g, 14);
    }

    // Visible tiles, drawn from the bottom-right corner
    tileDrawX = cameraX;
    drawY = bottomBound;
    for(int row = this.viewBottomRow; row >= this.viewBottomRow - visibleRows; row--)
    {
      for(int col = this.mapCol; col >= this.mapCol - visibleCols; col--)
      {
        if(tileDrawX < screenWidth && tileDrawX > -tileSize && drawY < screenHeight && drawY > -tileSize && tileMap[row][col] > 0)
        {
          // Indexes 0 to 28 are plain tile images; the pick-up tiles get animated sprites, with
          // their own offsets for targets and coins.
          if(tileMap[row][col] < 29)
          {
            g.drawImage(tileImages[tileMap[row][col]], tileDrawX, drawY, 20);
          }
          if(tileMap[row][col] == targetTile)
          {
            g.drawImage(targetImages[targetFrame], tileDrawX, drawY + targetImageOffsetY, 20);
          }
          if(tileMap[row][col] == coinTile)
          {
            g.drawImage(coinImages[coinFrame], tileDrawX, drawY + coinImageOffsetY, 20);
          }
          if(tileMap[row][col] == healthTile)
          {
            g.drawImage(healthItemImages[healthItemFrame], tileDrawX, drawY, 20);
          }
        }
        tileDrawX -= tileSize;
      }
      drawY -= tileSize;
      tileDrawX = cameraX;
    }

    // Locate the last remaining target once
    if(targetCount == 1 && !targetFound)
    {
      for(int row = mapRows - 1; row >= 0; row--)
      {
        for(int col = cols - 1; col >= 0; col--)
        {
          if(tileMap[row][col] == targetTile)
          {
            arrowVisible = true;
            targetCol = col;
            targetRow = row;
            targetFound = true;
          }
        }
      }
    }
    // Platforms are drawn after tiles and before the player so the player stands in front of them.
    if(platformVisible[0])
    {
      updatePlatform(g, 0);
    }
    if(platformVisible[1])
    {
      updatePlatform(g, 1);
    }
    if(platformVisible[2])
    {
      updatePlatform(g, 2);
    }
    if(platformVisible[3])
    {
      updatePlatform(g, 3);
    }
    if(platformVisible[4])
    {
      updatePlatform(g, 4);
    }
    if(platformVisible[5])
    {
      updatePlatform(g, 5);
    }
    if(platformVisible[6])
    {
      updatePlatform(g, 6);
    }
    if(platformVisible[7])
    {
      updatePlatform(g, 7);
    }
    if(platformVisible[8])
    {
      updatePlatform(g, 8);
    }
    if(platformVisible[9])
    {
      updatePlatform(g, 9);
    }
    if(platformVisible[10])
    {
      updatePlatform(g, 10);
    }
    if(platformVisible[11])
    {
      updatePlatform(g, 11);
    }
    if(platformVisible[12])
    {
      updatePlatform(g, 12);
    }
    if(platformVisible[13])
    {
      updatePlatform(g, 13);
    }
    if(platformVisible[14])
    {
      updatePlatform(g, 14);
    }

    // Blinking arrow pointing at the last target
    if(arrowVisible && !hitPending && !knockedOut && !hurtActive && targetCount > 0)
    {
      if(targetRow < playerRow - 1 && targetCol < playerCol)
      {
        arrowFrame = 52;
        arrowX = playerX - 5;
        arrowY = playerY - 3;
      }
      if(targetRow < playerRow - 1 && targetCol > playerCol)
      {
        arrowFrame = 53;
        arrowX = playerX + 26;
        arrowY = playerY - 3;
      }
      if(targetRow < playerRow - 1 && targetCol == playerCol)
      {
        arrowFrame = 48;
        arrowX = playerX + 10;
        arrowY = playerY - 10;
      }
      if(targetRow > playerRow - 1 && targetCol < playerCol)
      {
        arrowFrame = 55;
        arrowX = playerX - 5;
        arrowY = playerY + playerBodyHeight;
      }
      if(targetRow > playerRow - 1 && targetCol > playerCol)
      {
        arrowFrame = 54;
        arrowX = playerX + 26;
        arrowY = playerY + playerBodyHeight;
      }
      if(targetRow > playerRow - 1 && targetCol == playerCol)
      {
        arrowFrame = 49;
        arrowX = playerX + 10;
        arrowY = playerY + playerBodyHeight + 3;
      }
      if(targetRow == playerRow - 1 && targetCol > playerCol)
      {
        arrowFrame = 51;
        arrowX = playerX + 29;
        arrowY = playerY + (playerBodyHeight >> 1);
      }
      if(targetRow == playerRow - 1 && targetCol < playerCol)
      {
        arrowFrame = 50;
        arrowX = playerX - 3;
        arrowY = playerY + (playerBodyHeight >> 1);
      }
      // The arrow is drawn every second frame, which makes it blink.
      if(arrowBlink)
      {
        g.drawImage(heroImages[arrowFrame], arrowX, arrowY, 20);
        arrowBlink = false;
      }
      else
      {
        arrowBlink = true;
      }
    }
    // heroFrame is the hero sprite index chosen by all the animation code above.
    g.drawImage(heroImages[heroFrame], playerX, playerY, 20);
    if(this.starsVisible)
    {
      g.drawImage(heroImages[starFrame], playerX + starOffsetX, playerY + starOffsetY, 20);
    }

    // Floating level item
    if(!itemCollected && itemSpawned)
    {
      // The item bobs: state 1 moves it down for itemMoveSteps frames, state 2 moves it up, and
      // state 3 eases it back to 20 pixels above its row and then reverses. itemY must reach
      // itemTargetY exactly, so the distance has to be a multiple of itemSpeed.
      switch(itemState)
      {
        case 1:
          itemMoveCounter++;
          itemY += itemSpeed;
          if(itemMoveCounter == itemMoveSteps)
          {
            itemMoveCounter = 0;
            itemPrevState = itemState;
            itemState = 3;
          }
          break;
        case 2:
          itemMoveCounter++;
          itemY -= itemSpeed;
          if(itemMoveCounter == itemMoveSteps)
          {
            itemMoveCounter = 0;
            itemPrevState = itemState;
            itemState = 3;
          }
          break;
        case 3:
          itemTargetY = cameraY + (itemRow << tileShift) - 20;
          if(itemY == itemTargetY)
          {
            if(itemPrevState == 1)
            {
              itemState = 2;
            }
            if(itemPrevState == 2)
            {
              itemState = 1;
            }
          }
          if(itemY > itemTargetY)
          {
            itemY -= itemSpeed;
          }
          if(itemY < itemTargetY)
          {
            itemY += itemSpeed;
          }
          break;
        default:
          break;
      }
      if(itemX < screenWidth && itemX + itemSize > 0 && itemY < screenHeight && itemY + itemSize > 0)
      {
        switch(level)
        {
          case 1:
            g.drawImage(tileImages[34], itemX, itemY, 20);
            break;
          case 2:
            g.drawImage(tileImages[35], itemX, itemY, 20);
            break;
          case 3:
            g.drawImage(tileImages[36], itemX, itemY, 20);
            break;
          default:
            break;
        }
      }
      // The item is taken when the feet or the body overlap it vertically and the centre point is
      // inside it horizontally. It adds its score at once to the shown score as well, and shows a
      // three-digit popup.
      if((playerY + playerCenterOffsetY > itemY && playerY + playerCenterOffsetY < itemY + itemSize || playerY < itemY && playerY + playerBodyHeight > itemY)
          && playerX + playerCenterOffsetX > itemX && playerX + playerCenterOffsetX < itemX + itemSize)
      {
        itemCollected = true;
        popupThreeDigits = true;
        score += itemScore;
        targetScore += itemScore;
        popupActive = true;
        popupTimer = 0;
        popupX = playerX;
        popupY = playerY;
        popupHighDigit = itemPopupHigh;
        popupMidDigit = itemPopupMid;
        popupLowDigit = itemPopupLow;
      }
    }

    // Throw a coin in the facing direction
    if(fireRequested && canUseItem)
    {
      fireRequested = false;
      if(playerFacingRight)
      {
        if(playerCol < cols - 1 && tileMap[playerRow][playerCol] != 3)
        {
          projectileActive = true;
          projectileX = playerX + playerCenterOffsetX + projectileOffsetX;
          projectileY = playerY + projectileOffsetY;
          projectileTimer = projectileDuration;
          coins--;
        }
      }
      else if(playerCol > 0 && tileMap[playerRow][playerCol] != 1)
      {
        projectileActive = true;
        projectileX = playerX - projectileOffsetX;
        projectileY = playerY + projectileOffsetY;
        projectileTimer = projectileDuration;
        coins--;
      }
    }
    // After a revive the player blinks through frames 44 to 47 until blinkTimer reaches 0.
    if(invulnerable)
    {
      blinkTimer--;
      if(bubbleActive)
      {
        switch(blinkFrame)
        {
          case 44:
            blinkFrame = 45;
            break;
          case 45:
            blinkFrame = 46;
            break;
          case 46:
            blinkFrame = 47;
            break;
          case 47:
            blinkFrame = 44;
            break;
          default:
            break;
        }
        g.drawImage(heroImages[blinkFrame], playerX, playerY + 14, 20);
        if(blinkTimer == 0)
        {
          invulnerable = false;
          bubbleActive = false;
        }
      }
    }
    if(projectileActive)
    {
      g.drawImage(coinImages[0], projectileX, projectileY, 20);
      projectileTimer--;
      // The timer is drawn as two digits, for example 7 as "07", right to left from projectileX;
      // the throw ends when the counter reaches 0.
      if(projectileTimer > 9)
      {
        projectileTimerText = String.valueOf(projectileTimer);
      }
      else
      {
        projectileTimerText = "0" + projectileTimer;
      }
      digitChars = projectileTimerText.toCharArray();
      digitX = projectileX;
      for(int i = projectileTimerText.length() - 1; 0 <= i; i--)
      {
        switch(digitChars[i])
        {
          case '0':
            g.drawImage(digitImages[0], digitX, projectileY, 20);
            break;
          case '1':
            g.drawImage(digitImages[1], digitX, projectileY, 20);
            break;
          case '2':
            g.drawImage(digitImages[2], digitX, projectileY, 20);
            break;
          case '3':
            g.drawImage(digitImages[3], digitX, projectileY, 20);
            break;
          case '4':
            g.drawImage(digitImages[4], digitX, projectileY, 20);
            break;
          case '5':
            g.drawImage(digitImages[5], digitX, projectileY, 20);
            break;
          case '6':
            g.drawImage(digitImages[6], digitX, projectileY, 20);
            break;
          case '7':
            g.drawImage(digitImages[7], digitX, projectileY, 20);
            break;
          case '8':
            g.drawImage(digitImages[8], digitX, projectileY, 20);
            break;
          case '9':
            g.drawImage(digitImages[9], digitX, projectileY, 20);
            break;
          default:
            break;
        }
        digitX -= digitWidth;
        if(projectileTimer == 0)
        {
          projectileActive = false;
        }
      }
    }
    // Walkers, shooters and birds share one index range, so all three arrays must hold at least
    // actorCount entries.
    for(int i = actorCount - 1; i >= 0; i--)
    {
      if(actorActive[i])
      {
        updateWalker(g, i);
      }
      if(shooterActive[i])
      {
        updateShooter(g, i);
      }
      if(currentStage == 3 && hazardActive[i])
      {
        updateBird(g, i);
      }
    }
    // Counts down to the next animation tick, see above.
    animClock--;
    if(currentStage == 1)
    {
      updateSpark(g, 0);
      updateSpark(g, 1);
      updateSpark(g, 2);
    }
    if(landingDustActive)
    {
      g.drawImage(tileImages[landingDustFrame], landingDustX, landingDustY, 20);
    }

    // Rising score popup
    if(popupActive)
    {
      // The popup rises 2 pixels per frame for popupDuration frames, and each digit sits 2 pixels
      // higher than the one before it. digitImages[10] is drawn as the last character after the
      // score digits.
      popupTimer++;
      popupY -= 2;
      if(popupTimer < popupDuration)
      {
        g.drawImage(digitImages[popupHighDigit], popupX, popupY, 20);
        g.drawImage(digitImages[popupMidDigit], popupX + digitWidth, popupY - 2, 20);
        if(popupThreeDigits)
        {
          g.drawImage(digitImages[popupLowDigit], popupX + (digitWidth << 1), popupY - 4, 20);
          g.drawImage(digitImages[10], popupX + (digitWidth << 1) + digitWidth, popupY - 6, 20);
        }
        else
        {
          g.drawImage(digitImages[10], popupX + (digitWidth << 1), popupY - 4, 20);
        }
      }
      else
      {
        popupThreeDigits = false;
        popupActive = false;
        popupTimer = 0;
      }
    }
    if(cloudX > -cloudWidth && cloudX < screenWidth && cloudY < screenHeight)
    {
      g.drawImage(tileImages[0], cloudX, cloudY, 20);
    }

    // HUD: lives, health pips, coins, targets left, score
    g.drawImage(hudImages[6], livesIconX, livesIconY, 20);
    livesText = String.valueOf(extraLives);
    // Extra lives are drawn as a single digit image and only below 9.
    if(extraLives < 9)
    {
      g.drawImage(digitImages[extraLives], livesX, livesY, 20);
    }
    pipX = pipsX;
    pipY = pipsY;
    // Four health pips: each is shown full when health is at least its threshold, otherwise empty.
    // The first and last pips use their own images.
    if(health >= pipOneThreshold)
    {
      g.drawImage(hudImages[0], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[3], pipX, pipY, 20);
    }
    pipX += pipSpacing;
    if(health >= pipTwoThreshold)
    {
      g.drawImage(hudImages[1], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[4], pipX, pipY, 20);
    }
    pipX += pipSpacing;
    if(health >= pipThreeThreshold)
    {
      g.drawImage(hudImages[1], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[4], pipX, pipY, 20);
    }
    pipX += pipSpacing;
    if(health >= pipFourThreshold)
    {
      g.drawImage(hudImages[2], pipX, pipY, 20);
    }
    else
    {
      g.drawImage(hudImages[5], pipX, pipY, 20);
    }
    g.drawImage(coinImages[0], coinIconX, coinIconY - coinIconOffsetY, 20);
    coinsText = String.valueOf(coins);
    // The coin count is drawn right-aligned at coinsTextX and only while below coinMax.
    if(coins < coinMax)
    {
      digitChars = coinsText.toCharArray();
      digitX = coinsTextX;
      for(int i = coinsText.length() - 1; 0 <= i; i--)
      {
        switch(digitChars[i])
        {
          case '0':
            g.drawImage(digitImages[0], digitX, coinsTextY, 20);
            break;
          case '1':
            g.drawImage(digitImages[1], digitX, coinsTextY, 20);
            break;
          case '2':
            g.drawImage(digitImages[2], digitX, coinsTextY, 20);
            break;
          case '3':
            g.drawImage(digitImages[3], digitX, coinsTextY, 20);
            break;
          case '4':
            g.drawImage(digitImages[4], digitX, coinsTextY, 20);
            break;
          case '5':
            g.drawImage(digitImages[5], digitX, coinsTextY, 20);
            break;
          case '6':
            g.drawImage(digitImages[6], digitX, coinsTextY, 20);
            break;
          case '7':
            g.drawImage(digitImages[7], digitX, coinsTextY, 20);
            break;
          case '8':
            g.drawImage(digitImages[8], digitX, coinsTextY, 20);
            break;
          case '9':
            g.drawImage(digitImages[9], digitX, coinsTextY, 20);
            break;
          default:
            break;
        }
        digitX -= digitWidth;
      }
    }
    g.drawImage(targetImages[0], targetIconX, targetIconY, 20);
    targetsText = String.valueOf(targetCount);
    char[] targetChars = targetsText.toCharArray();
    int textX = this.targetsTextX;
    for(int i = targetsText.length() - 1; 0 <= i; i--)
    {
      switch(targetChars[i])
      {
        case '0':
          g.drawImage(digitImages[0], textX, targetsTextY, 20);
          break;
        case '1':
          g.drawImage(digitImages[1], textX, targetsTextY, 20);
          break;
        case '2':
          g.drawImage(digitImages[2], textX, targetsTextY, 20);
          break;
        case '3':
          g.drawImage(digitImages[3], textX, targetsTextY, 20);
          break;
        case '4':
          g.drawImage(digitImages[4], textX, targetsTextY, 20);
          break;
        case '5':
          g.drawImage(digitImages[5], textX, targetsTextY, 20);
          break;
        case '6':
          g.drawImage(digitImages[6], textX, targetsTextY, 20);
          break;
        case '7':
          g.drawImage(digitImages[7], textX, targetsTextY, 20);
          break;
        case '8':
          g.drawImage(digitImages[8], textX, targetsTextY, 20);
          break;
        case '9':
          g.drawImage(digitImages[9], textX, targetsTextY, 20);
          break;
        default:
          break;
      }
      textX -= digitWidth;
    }

    // The shown score counts up towards the real one
    if(targetCount > 0)
    {
      if(score < targetScore)
      {
        score++;
        levelPoints++;
      }
    }
    else
    {
      levelPoints += targetScore - score;
      score = targetScore;
    }
    // Pads the score to five digits, for example 42 as "00042"; 10000 and above is drawn with as
    // many digits as it has.
    if(score < 10)
    {
      scoreText = "0000" + score;
    }
    else if(score < 100 && score > 9)
    {
      scoreText = "000" + score;
    }
    else if(score >= 100 && score < 1000)
    {
      scoreText = "00" + score;
    }
    else if(score >= 1000 && score < 10000)
    {
      scoreText = "0" + score;
    }
    else if(score >= 10000)
    {
      scoreText = String.valueOf(score);
    }
    scoreDrawX = scoreX;
    scoreChars = scoreText.toCharArray();
    for(int i = scoreText.length() - 1; 0 <= i; i--)
    {
      switch(scoreChars[i])
      {
        case '0':
          g.drawImage(digitImages[0], scoreDrawX, scoreY, 20);
          break;
        case '1':
          g.drawImage(digitImages[1], scoreDrawX, scoreY, 20);
          break;
        case '2':
          g.drawImage(digitImages[2], scoreDrawX, scoreY, 20);
          break;
        case '3':
          g.drawImage(digitImages[3], scoreDrawX, scoreY, 20);
          break;
        case '4':
          g.drawImage(digitImages[4], scoreDrawX, scoreY, 20);
          break;
        case '5':
          g.drawImage(digitImages[5], scoreDrawX, scoreY, 20);
          break;
        case '6':
          g.drawImage(digitImages[6], scoreDrawX, scoreY, 20);
          break;
        case '7':
          g.drawImage(digitImages[7], scoreDrawX, scoreY, 20);
          break;
        case '8':
          g.drawImage(digitImages[8], scoreDrawX, scoreY, 20);
          break;
        case '9':
          g.drawImage(digitImages[9], scoreDrawX, scoreY, 20);
          break;
        default:
          break;
      }
      scoreDrawX -= digitWidth;
    }

    // All targets collected: level complete
    if(level < LEVEL_BONUS && targetCount == 0 && score == targetScore)
    {
      if(health <= 0)
      {
        health = 1;
      }
      menuState = 11;
      if(gameMusicOn)
      {
        try
        {
          player.stop();
        }
        catch(Exception e)
        {
        }
      }
      if(unlockState == 0 && (currentStage > 1 || level > 1) && !bonusFlag)
      {
        bonusStageFlag = true;
        unlockedLevel = level;
      }
      layerOffset = 0;
      inputMode = INPUT_MENU;
    }

    // Time bar shrinks by one pixel every few frames
    if(this.timeBarStart < timeBarEnd)
    {
      timeTickCounter++;
      if(timeTickCounter == timeTickFrames)
      {
        timeBarEnd--;
        timeTickCounter = 0;
        if(timeWarningAt == timeBarEnd)
        {
          timeRunningOut = true;
        }
        if(this.timeBarStart == timeBarEnd)
        {
          // In normal levels time running out leads to state 13. Past level 3 it ends the stage
          // and picks the next state from the unlocked level and the world count.
          if(level < LEVEL_BONUS)
          {
            layerOffset = 0;
            menuState = 13;
            inputMode = INPUT_MENU;
          }
          else
          {
            layerOffset = 0;
            levelPoints += targetScore - score;
            score = targetScore;
            if(unlockedLevel < levelsPerWorld)
            {
              menuState = 25;
            }
            if(currentStage < maxStage && unlockedLevel == levelsPerWorld)
            {
              menuState = 17;
            }
            if(currentStage == maxStage && unlockedLevel == levelsPerWorld)
            {
              menuState = 12;
            }
            level = unlockedLevel;
            inputMode = INPUT_MENU;
          }
        }
      }
    }
    g.drawImage(hudImages[16], timeBarIconX, timeBarIconY, 20);
    // Five one-pixel lines of different colours make up the bar, all from timeBarStart to the
    // current end.
    g.setColor(0, 159, 228);
    g.drawLine(this.timeBarStart, timeBarY, timeBarEnd, timeBarY);
    g.setColor(250, 250, 250);
    g.drawLine(this.timeBarStart, timeBarY + 1, timeBarEnd, timeBarY + 1);
    g.setColor(11, 250, 250);
    g.drawLine(this.timeBarStart, timeBarY + 2, timeBarEnd, timeBarY + 2);
    g.setColor(0, 73, 129);
    g.drawLine(this.timeBarStart, timeBarY + 3, timeBarEnd, timeBarY + 3);
    g.setColor(0, 159, 228);
    g.drawLine(this.timeBarStart, timeBarY + 4, timeBarEnd, timeBarY + 4);
    g.drawImage(hudImages[timerIconFrame], timerIconX, timerIconY, 20);
    // After the level item is taken, it is shown in the HUD, and the item popup is requested
    // (itemLocked) when eligible.
    if(itemCollected)
    {
      if(!itemPopupShown && itemPopupOn)
      {
        itemLocked = true;
      }
      switch(level)
      {
        case 1:
          g.drawImage(tileImages[34], collectedItemX, collectedItemY, 20);
          break;
        case 2:
          g.drawImage(tileImages[35], collectedItemX, collectedItemY, 20);
          break;
        case 3:
          g.drawImage(tileImages[36], collectedItemX, collectedItemY, 20);
          break;
        default:
          break;
      }
    }
    g.drawImage(menuImages[3], 2, 308, 20);
  }

     /**
      * Renders one glyph script into graphics. Header slots 4, 5 and 6 are read before the token
      * stream starting at index 7. In the stream, 30000 is a position marker followed by x and y.
      * 30001 to 30003 start a drawable run. 29999 leaves a gap. Any other value below 30000
      * indexes glyphImages.
      */
     private void drawScript(short[] script, Graphics graphics) {
        // This is the horizontal advance per drawn token, so every glyph in a run is spaced evenly
        // from the marker's x. For example, glyphWidth 40 and script[4] 32 give 8 pixels per glyph.
        glyphAdvance = this.glyphWidth - script[4];
        // The header reads at 4 to 6 come before this check, so an array shorter than 7 fails
        // before the length test.
        if (script.length > 0) {
            commandMode = script[6];
            switch (commandMode) {
                // Mode 0 makes every run visible at once by setting the reveal limit to the full
                // run count.
                case 0:
                    layerCount = script[5];
                    commandIndex = 0;
                    layerOffset = layerCount;
                    break;
                // Mode 1 resets the run counter but keeps layerOffset, so runs appear one more per
                // call as it grows below.
                case 1:
                    layerCount = script[5];
                    commandIndex = 0;
                    break;
                default:
                    break;
            }
            drawing = false;
            // Each call reveals at most one more run until the limit reaches layerCount.
            if (layerOffset < layerCount) {
                layerOffset++;
            }
            for (int n = 7; n < script.length; n++) {
                // Every marker must be followed by at least three more entries, because n+1, n+2
                // and n+3 are read here.
                if (script[n] == 30000) {
                    drawing = false;
                    drawX = script[n + 1];
                    penY = script[n + 2];
                    // The menu state picks which positions are stored for later use, such as the
                    // cursors, the option icon positions or the name-entry cursor. Stored x values are
                    // shifted left by cursorOffsetX, or by twice cursorOffsetX for optionCursorX.
                    switch (menuState) {
                        case 2:
                            if (menuRow == commandIndex) {
                                menuCursorY = penY;
                                menuCursorX = drawX - cursorOffsetX;
                            }
                            if (commandIndex == 1) {
                                continueMarkY = penY;
                                continueMarkX = drawX;
                            }
                            break;
                        case 4:
                            if (optionRow == commandIndex) {
                                optionCursorY = penY;
                                optionCursorX = drawX - (cursorOffsetX << 1);
                            }
                            switch (commandIndex) {
                                case 0:
                                    menuMusicIconX = drawX - cursorOffsetX;
                                    menuMusicIconY = penY;
                                    break;
                                case 1:
                                    gameMusicIconX = drawX - cursorOffsetX;
                                    gameMusicIconY = penY;
                                    break;
                                case 2:
                                    vibrationIconX = drawX - cursorOffsetX;
                                    vibrationIconY = penY;
                                    break;
                                case 3:
                                    itemPopupIconX = drawX - cursorOffsetX;
                                    itemPopupIconY = penY;
                                    break;
                                case 4:
                                    helpIconX = drawX - cursorOffsetX;
                                    helpIconY = penY;
                                    break;
                            }
                            break;
                        case 15:
                            // Consumed once: clearing the flag means only the first marker seen
                            // after it is set records the cursor position.
                            if (highScoreFlag) {
                                highScoreFlag = false;
                                nameCursorX = drawX;
                                nameCursorY = penY - nameCursorOffsetY;
                                nameSlot = 0;
                                cursorValue = nameEntrySeq[11 + nameSlot];
                            }
                            break;
                    }
                    // When the next run is one of the closing kinds and the reveal is within two
                    // runs of the end, the rest is shown at once.
                    if ((script[n + 3] == 30002 || script[n + 3] == 30003) && layerOffset >= layerCount - 2) {
                        layerOffset = layerCount;
                    }
                }
                // Only runs below the current reveal limit switch drawing on. Later runs stay
                // hidden, and their tokens neither draw nor advance x.
                if ((script[n] == 30001 || script[n] == 30002 || script[n] == 30003) && commandIndex < layerOffset) {
                    drawing = true;
                    commandIndex++;
                }
                if (drawing && script[n] < 30000) {
                    // A 29999 token draws nothing but still advances x, which gives an empty cell.
                    if (script[n] != 29999) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (drawX, penY) is the
                        // image's top-left corner.
                        graphics.drawImage(glyphImages[script[n]], drawX, penY, 20);
                    }
                    drawX += glyphAdvance;
                }
            }
        }
    }

    /**
     * Reveals fadeCoords one tile per call. Call n draws the first n tiles. Once all are reached,
     * finishedA is set and the full set is drawn on every later call.
     */
    private void drawTilesStep(Graphics graphics) {
        if (fadeFrames < fadeCoords.length) {
            for (int n = 0; n < fadeFrames; n++) {
                graphics.drawImage(menuImages[revealImageIndex], fadeCoords[n][0], fadeCoords[n][1], 20);
            }
            fadeFrames++;
        } else {
            finishedA = true;
            for (int n = 0; n < fadeCoords.length; n++) {
                graphics.drawImage(menuImages[revealImageIndex], fadeCoords[n][0], fadeCoords[n][1], 20);
            }
        }
    }

    /**
     * The same one-per-call reveal for closeCoords, using the menu image 14 slots after
     * revealImageIndex. After the last step, closingFrames equals the array length, so the else branch
     * draws every sprite.
     */
    private void drawSpritesStep(Graphics graphics) {
        if (closingFrames < closeCoords.length) {
            for (int n = 0; n < closingFrames; n++) {
                graphics.drawImage(menuImages[revealImageIndex + 14], closeCoords[n][0], closeCoords[n][1], 20);
            }
            closingFrames++;
        } else {
            finishedB = true;
            for (int n = 0; n < closingFrames; n++) {
                graphics.drawImage(menuImages[revealImageIndex + 14], closeCoords[n][0], closeCoords[n][1], 20);
            }
        }
    }

    /**
     * Replaces the back buffer with a fresh screen-sized image and drops every logo image
     * reference. logoImages is null afterwards, so any later use of it must reload it first.
     */
    private final void releaseImages() {
        backBuffer = null;
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        logoImages[9] = null;
        logoImages[8] = null;
        logoImages[7] = null;
        logoImages[6] = null;
        logoImages[5] = null;
        logoImages[4] = null;
        logoImages[3] = null;
        logoImages[2] = null;
        logoImages[1] = null;
        logoImages[0] = null;
        logoImages = null;
    }

    /**
     * When the canvas is hidden during play, the state is saved without updating the best score.
     * Looping music is stopped if either sound option is on.
     */
    public void hideNotify() {
        if (inputMode == INPUT_GAME) {
            backFlag = true;
            saveState(false);
        }
        if ((menuMusicOn || gameMusicOn) && player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Restarts the player at end of media to loop the track, but only while a sound option is on.
     * The event is compared by reference with the library constant.
     */
    public final void playerUpdate(Player source, String event, Object arg) {
        if ((gameMusicOn || menuMusicOn) && event == PlayerListener.END_OF_MEDIA) {
            try {
                source.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the settings store into settingsRecords, then the second store into bestScoresSeq, and then
     * splits bestScoresSeq into itemList and digits. Every read failure is swallowed, and the field
     * keeps its previous value.
     */
    private void loadState() {
        int count = 0;
        try {
            settingsStore = RecordStore.openRecordStore(settingsStoreName, true);
            count = settingsStore.getNumRecords();
        } catch (Exception ex) {
        }
        // An empty store is deleted rather than kept. openRecordStore with create=true makes one
        // even when nothing was saved, and defaults are applied instead.
        if (count == 0) {
            try {
                settingsStore.closeRecordStore();
                RecordStore.deleteRecordStore(settingsStoreName);
            } catch (Exception ex) {
            }
            // default
            savedStage = 1;
            savedLevel = 1;
            continueAvailable = false;
            menuRow = 0;
        } else {
            try {
                // Each record holds a single int written by saveState. The buffer is reused and
                // reset, so every readInt starts at byte 0. Record ids start at 1, so record k
                // goes to slot k-1.
                byte[] buf = new byte[50];
                ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
                DataInputStream dataIn = new DataInputStream(byteIn);
                for (int k = 1; k <= settingsStore.getNumRecords(); k++) {
                    settingsStore.getRecord(k, buf, 0);
                    settingsRecords[k - 1] = dataIn.readInt();
                    byteIn.reset();
                }
                byteIn.close();
                dataIn.close();
            } catch (Exception ex) {
            }
            try {
                settingsStore.closeRecordStore();
            } catch (Exception ex) {
            }
            savedStage = settingsRecords[0];
            savedLevel = settingsRecords[1];
            bestScore = settingsRecords[2];
            savedScore = settingsRecords[3];
            extraLives = settingsRecords[4];
            health = settingsRecords[5];
            if (savedStage > 1) {
                reloadOnContinue = true;
            }
            // Continuing is offered only when the saved progress (savedStage, savedLevel) is ahead of the
            // current (currentStage, level) pair.
            if (savedStage > currentStage || savedStage == currentStage && savedLevel > level) {
                continueAvailable = true;
                menuRow = 1;
            }
            if (settingsRecords[6] == 0) {
                menuMusicOn = false;
            } else {
                menuMusicOn = true;
            }
            if (settingsRecords[7] == 0) {
                gameMusicOn = false;
            } else {
                gameMusicOn = true;
            }
            if (settingsRecords[8] == 0) {
                vibrationOn = false;
            } else {
                vibrationOn = true;
            }
            if (settingsRecords[9] == 0) {
                itemPopupOn = false;
            } else {
                itemPopupOn = true;
            }
            if (settingsRecords[10] == 0) {
                helpShown = false;
            } else {
                helpShown = true;
            }
            unlockedLevel = settingsRecords[11];
            // Slot 12 drives two flags together.
            if (settingsRecords[12] == 0) {
                isPageReady = false;
                bonusFlag = false;
            } else {
                isPageReady = true;
                bonusFlag = true;
            }
        }
        // Load the second record store as a list of shorts
        int bestCount = 0;
        try {
            bestStore = RecordStore.openRecordStore(bestStoreName, true);
            bestCount = bestStore.getNumRecords();
        } catch (Exception ex) {
        }
        if (bestCount == 0) {
            try {
                bestStore.closeRecordStore();
                RecordStore.deleteRecordStore(bestStoreName);
            } catch (Exception ex) {
            }
        } else {
            try {
                // Each record holds a single short. Record m maps to bestScoresSeq[m-1], so the store
                // must not hold more records than bestScoresSeq has slots.
                byte[] buf = new byte[356];
                ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
                DataInputStream dataIn = new DataInputStream(byteIn);
                for (int m = 1; m <= bestStore.getNumRecords(); m++) {
                    bestStore.getRecord(m, buf, 0);
                    bestScoresSeq[m - 1] = dataIn.readShort();
                    byteIn.reset();
                }
                byteIn.close();
                dataIn.close();
            } catch (Exception ex) {
            }
            try {
                bestStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        // Copy the entries of the later sections into itemList and digits
        cycleCount = 0;
        commandIndex = 0;
        int itemCount = 0;
        // Sections are counted at each 30000 marker, and 30001 opens the values of a section.
        // Values from the second section onward fill itemList. Those of exactly section 2 also
        // fill digits, and indexes past digits' length are counted but dropped.
        for (int j = 7; j < bestScoresSeq.length; j++) {
            if (bestScoresSeq[j] == 30000) {
                inSection = false;
                commandIndex++;
            }
            if (bestScoresSeq[j] == 30001) {
                inSection = true;
            }
            if (inSection && bestScoresSeq[j] < 30000 && itemCount < itemList.length) {
                if (commandIndex >= 2) {
                    itemList[itemCount] = bestScoresSeq[j];
                    itemCount++;
                }
                if (commandIndex == 2) {
                    if (cycleCount < digits.length) {
                        digits[cycleCount] = bestScoresSeq[j];
                    }
                    cycleCount++;
                }
            }
            // Runs on every iteration, so nameEntrySeq 11 to 15 always mirror the first five digits.
            // digits needs at least five entries.
            nameEntrySeq[11] = digits[0];
            nameEntrySeq[12] = digits[1];
            nameEntrySeq[13] = digits[2];
            nameEntrySeq[14] = digits[3];
            nameEntrySeq[15] = digits[4];
        }
    }

    /**
     * Rewrites the settings store from scratch, deleting it first so that record ids 1..n line up
     * with settingsRecords indexes on the next load. When saveBestScore is set, it also stores the
     * score in the second store.
     */
    private synchronized void saveState(boolean saveBestScore) {
        try {
            RecordStore.deleteRecordStore(settingsStoreName);
        } catch (Exception ex) {
        }
        settingsRecords[0] = currentStage;
        settingsRecords[1] = level;
        if (saveBestScore) {
            // The stored best score is updated only when saveBestScore is set. Otherwise the previous
            // slot 2 value is written back.
            settingsRecords[2] = score;
        }
        // Slot 3 is refreshed only once play is past level 1. Otherwise it keeps its old value.
        if (level > 1 || currentStage > 1) {
            settingsRecords[3] = score - levelPoints;
        }
        settingsRecords[4] = extraLives;
        settingsRecords[5] = health;
        if (menuMusicOn) {
            settingsRecords[6] = 1;
        } else {
            settingsRecords[6] = 0;
        }
        if (gameMusicOn) {
            settingsRecords[7] = 1;
        } else {
            settingsRecords[7] = 0;
        }
        if (vibrationOn) {
            settingsRecords[8] = 1;
        } else {
            settingsRecords[8] = 0;
        }
        if (itemPopupOn) {
            settingsRecords[9] = 1;
        } else {
            settingsRecords[9] = 0;
        }
        if (helpShown) {
            settingsRecords[10] = 1;
        } else {
            settingsRecords[10] = 0;
        }
        // The bonus is stored only while on level 4.
        if (level == LEVEL_BONUS) {
            settingsRecords[11] = unlockedLevel;
        }
        if (bonusFlag) {
            settingsRecords[12] = 1;
        } else {
            settingsRecords[12] = 0;
        }
        try {
            settingsStore = RecordStore.openRecordStore(settingsStoreName, true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            for (int i = 0; i < settingsRecords.length; i++) {
                dataOut.writeInt(settingsRecords[i]);
                byte[] buf = byteOut.toByteArray();
                settingsStore.addRecord(buf, 0, buf.length);
                byteOut.reset();
            }
            byteOut.close();
            dataOut.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        try {
            settingsStore.closeRecordStore();
        } catch (Exception ex) {
        }
        // Write the score digits into the second record store
        if (saveBestScore) {
            try {
                RecordStore.deleteRecordStore(bestStoreName);
            } catch (Exception ex) {
            }
            // Pads the score to six characters. For example, 4210 becomes "004210", giving
            // digits[11..16] = 0,0,4,2,1,0. Scores of seven or more characters are left unpadded,
            // and any non-digit character, such as a minus sign, leaves its slot unchanged.
            String text = "" + score;
            switch (text.length()) {
                case 0:
                    text = "000000";
                    break;
                case 1:
                    text = "00000" + score;
                    break;
                case 2:
                    text = "0000" + score;
                    break;
                case 3:
                    text = "000" + score;
                    break;
                case 4:
                    text = "00" + score;
                    break;
                case 5:
                    text = "0" + score;
                    break;
                case 6:
                    text = "" + score;
                    break;
            }
            // Digits are written from slot 11, so digits needs room for 11 plus the text length.
            int pos = 11;
            char[] chars = text.toCharArray();
            for (int p = 0; p < text.length(); p++) {
                switch (chars[p]) {
                    case '0':
                        digits[pos] = 0;
                        break;
                    case '1':
                        digits[pos] = 1;
                        break;
                    case '2':
                        digits[pos] = 2;
                        break;
                    case '3':
                        digits[pos] = 3;
                        break;
                    case '4':
                        digits[pos] = 4;
                        break;
                    case '5':
                        digits[pos] = 5;
                        break;
                    case '6':
                        digits[pos] = 6;
                        break;
                    case '7':
                        digits[pos] = 7;
                        break;
                    case '8':
                        digits[pos] = 8;
                        break;
                    case '9':
                        digits[pos] = 9;
                        break;
                }
                pos++;
            }
            cycleCount = 0;
            // From index 22 onward, each value in an open section is overwritten in order from
            // digits.
            for (int q = 22; q < bestScoresSeq.length; q++) {
                if (bestScoresSeq[q] == 30000) {
                    inSection = false;
                }
                if (bestScoresSeq[q] == 30001) {
                    inSection = true;
                }
                if (inSection && bestScoresSeq[q] < 30000) {
                    if (cycleCount < digits.length) {
                        bestScoresSeq[q] = digits[cycleCount];
                    }
                    cycleCount++;
                }
            }
            commandIndex = 0;
            cycleCount = 0;
            // A second pass from index 22 restores the values of the second and later sections
            // from itemList. cycleCount must stay below itemList's length.
            for (int q = 22; q < bestScoresSeq.length; q++) {
                if (bestScoresSeq[q] == 30000) {
                    inSection = false;
                }
                if (bestScoresSeq[q] == 30001) {
                    inSection = true;
                    commandIndex++;
                }
                if (inSection && bestScoresSeq[q] < 30000 && commandIndex >= 2) {
                    bestScoresSeq[q] = itemList[cycleCount];
                    cycleCount++;
                }
            }
            cycleCount = 0;
            commandIndex = 0;
            int items = 0;
            // Re-reads itemList from the updated sequence so it matches what is about to be
            // stored.
            for (int r = 7; r < bestScoresSeq.length; r++) {
                if (bestScoresSeq[r] == 30000) {
                    inSection = false;
                    commandIndex++;
                }
                if (bestScoresSeq[r] == 30001) {
                    inSection = true;
                }
                if (inSection && bestScoresSeq[r] < 30000 && items < itemList.length && commandIndex >= 2) {
                    itemList[items] = bestScoresSeq[r];
                    items++;
                }
            }
            try {
                bestStore = RecordStore.openRecordStore(bestStoreName, true);
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                // Writes one short per record, matching the per-record read in loadState.
                for (int s = 0; s < bestScoresSeq.length; s++) {
                    dataOut.writeShort(bestScoresSeq[s]);
                    byte[] buf = byteOut.toByteArray();
                    bestStore.addRecord(buf, 0, buf.length);
                    byteOut.reset();
                }
                byteOut.close();
                dataOut.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            try {
                bestStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Game loop with a fixed frame time. For example, with frameDelay 50 and a repaint request
     * taking 12 ms, the thread sleeps 38 ms. An overrun yields instead of sleeping. The loop ends
     * when isRunning turns false.
     */
    public final void run() {
        while (isRunning) {
            long startTime = System.currentTimeMillis();
            try {
                repaint(0, 0, screenWidth, screenHeight);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < frameDelay) {
                try {
                    gameThread.sleep(frameDelay - elapsed);
                } catch (Exception ex) {
                }
            } else {
                gameThread.yield();
            }
        }
    }

    // Canvas input handling: key and pointer events and the menu state machine that reacts to them.

  /**
   * Handles key release events.
   *
   * <p>Processes release of the movement keys (2/4/6/8 or the matching game
   * actions), resetting the corresponding movement flags. Clears the current
   * key state and stops the player unless another action is in progress.</p>
   *
   * @param keyCode the key code of the released key
   */
  public final void keyReleased(int keyCode) {
        // Each movement flag is cleared if either the numeric key code (6, 4, 2, 8) or the mapped
        // game action matches, so both keypad digits and direction keys release movement.
        action = getGameAction(keyCode);
        if (keyCode == KEY_PAD6 || action == Canvas.RIGHT) {
            rightHeld = false;
        }
        if (keyCode == KEY_PAD4 || action == Canvas.LEFT) {
            leftHeld = false;
        }
        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
            upHeld = false;
        }
        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
            downHeld = false;
        }
        // lastKey is reset on every release, so the next press or tap starts from no key, and
        // pointerPressed never sees a stale code when no button rectangle is hit.
        lastKey = 0;
        walking = false;
        // A release while an action is busy, and no hit or hurt is under way, sets actionReleased,
        // which then keeps the following block from resetting the hero frame.
        if (actionBusy && !hitPending && !hurtActive) {
            actionReleased = true;
        }
        // Speed is reset only when no jump, climb, fall, action, release, hit or hurt state
        // is active, so a release cannot cut short any of those sequences.
        if (!jumpActive && !climbActive && !fallActive && !actionBusy && !actionReleased && !hitPending && !hurtActive) {
            // When facing right the resting frame is 5 rather than 0; both branches
            // restart walkStep at 0.
            if (playerFacingRight) {
                heroFrame = 5;
                walkStep = 0;
            } else {
                heroFrame = 0;
                walkStep = 0;
            }
        }
    }

  /**
   * Handles pointer release events.
   *
   * <p>Releases the movement control that matches the last virtual key
   * pressed by the pointer.</p>
   *
   * @param x the x-coordinate of the release
   * @param y the y-coordinate of the release
   */
  public void pointerReleased(int x, int y) {
        // A pointer release has no key code of its own, so the flag to clear comes from lastKey as
        // set by the matching pointerPressed. If lastKey is 0 or a soft key, no movement flag
        // changes.
        if (lastKey == KEY_PAD6) {
            rightHeld = false;
        }
        if (lastKey == KEY_PAD4) {
            leftHeld = false;
        }
        if (lastKey == KEY_PAD2) {
            upHeld = false;
        }
        if (lastKey == KEY_PAD8) {
            downHeld = false;
        }
        lastKey = 0;
        walking = false;
        // Same release logic as keyReleased, so a tap and a key press leave identical state.
        if (actionBusy && !hitPending && !hurtActive) {
            actionReleased = true;
        }
        if (!jumpActive && !climbActive && !fallActive && !actionBusy && !actionReleased && !hitPending && !hurtActive) {
            if (playerFacingRight) {
                heroFrame = 5;
                walkStep = 0;
            } else {
                heroFrame = 0;
                walkStep = 0;
            }
        }
    }

  /**
   * Handles pointer press events.
   *
   * <p>Maps touch coordinates to virtual key presses for movement and
   * gameplay controls based on current canvas state (menu or gameplay).</p>
   *
   * @param x the x-coordinate of the touch
   * @param y the y-coordinate of the touch
   */
  public void pointerPressed(int x, int y) {
        // The on-screen buttons depend on touchLayout: in state 0 there are five buttons (up, down,
        // right, left, fire), in state 2 only up, down and fire. Other values add no direction
        // buttons.
        switch (touchLayout) {
            case 0:
                // All hit tests are strict inequalities, so a touch exactly on a button edge
                // misses. With upButtonX = 10 and buttonWidth = 40, only x from 11 to 49 counts.
                if (x > upButtonX && x < upButtonX + buttonWidth && y > upButtonY && y < upButtonY + buttonHeight) {
                    // Rectangles are tested in order and later matches overwrite lastKey, so where
                    // buttons overlap the last test wins.
                    lastKey = KEY_NUM2;
                }
                if (x > downButtonX && x < downButtonX + buttonWidth && y > downButtonY && y < downButtonY + buttonHeight) {
                    lastKey = KEY_NUM8;
                }
                if (x > rightButtonX && x < rightButtonX + buttonWidth && y > rightButtonY && y < rightButtonY + buttonHeight) {
                    lastKey = KEY_NUM6;
                }
                if (x > leftButtonX && x < leftButtonX + buttonWidth && y > leftButtonY && y < leftButtonY + buttonHeight) {
                    lastKey = KEY_NUM4;
                }
                if (x > fireButtonX && x < fireButtonX + buttonWidth && y > fireButtonY && y < fireButtonY + buttonHeight) {
                    lastKey = KEY_NUM5;
                }
                break;
            case 2:
                if (x > upButtonX && x < upButtonX + buttonWidth && y > upButtonY && y < upButtonY + buttonHeight) {
                    lastKey = KEY_NUM2;
                }
                if (x > downButtonX && x < downButtonX + buttonWidth && y > downButtonY && y < downButtonY + buttonHeight) {
                    lastKey = KEY_NUM8;
                }
                if (x > fireButtonX && x < fireButtonX + buttonWidth && y > fireButtonY && y < fireButtonY + buttonHeight) {
                    lastKey = KEY_NUM5;
                }
                break;
        }
        // The soft-key areas are tested after the direction buttons and in every touchLayout state,
        // so a soft key wins over an overlapping button. They use softKeyWidth and softKeyHeight as
        // width and height.
        if (x > rightSoftKeyX && x < rightSoftKeyX + softKeyWidth && y > rightSoftKeyY && y < rightSoftKeyY + softKeyHeight) {
            lastKey = KEY_SOFT1;
        }
        if (x > leftSoftKeyX && x < leftSoftKeyX + softKeyWidth && y > leftSoftKeyY && y < leftSoftKeyY + softKeyHeight) {
            lastKey = KEY_SOFT2;
        }
        // inputMode 0 is gameplay input and inputMode 1 is the menu state machine. Both read only
        // lastKey, so a tap that hits nothing does nothing unless lastKey still holds an earlier
        // value.
        switch (inputMode) {
            case INPUT_GAME:
                // SOFT2 during play is ignored while justResumed is set. reloadOnNewGame is raised
                // only once currentStage has passed 1.
                if (lastKey == KEY_SOFT2 && !justResumed) {
                    if (currentStage > 1) {
                        reloadOnNewGame = true;
                    }
                    backFlag = true;
                }
                if (lastKey == KEY_NUM6) {
                    // Right and left are exclusive: setting one direction clears the other.
                    rightHeld = true;
                    leftHeld = false;
                }
                if (lastKey == KEY_NUM4) {
                    leftHeld = true;
                    rightHeld = false;
                }
                // Up and down are refused while an action, release, jump, fall or hurt
                // is active, so movement cannot start in the middle of those states.
                if (lastKey == KEY_NUM2 && !actionBusy && !actionReleased && !jumpActive && !fallActive && !hurtActive) {
                    upPressed = true;
                    upHeld = true;
                    downHeld = false;
                }
                if (lastKey == KEY_NUM8 && !actionBusy && !actionReleased && !jumpActive && !fallActive && !hurtActive) {
                    downFlag = true;
                    downHeld = true;
                    upHeld = false;
                }
                // An item is used only when coins is positive, no item is already in use or
                // locked, and canUseItem is set.
                if (lastKey == KEY_NUM5 && coins > 0 && !projectileActive && !itemLocked && canUseItem) {
                    fireRequested = true;
                }
                break;
            case INPUT_MENU:
                // menuState selects the screen. Each case moves to another state, and layerOffset
                // is reset to 0 whenever a new screen opens.
                switch (menuState) {
                    case MENU_STATE_SOUND_PROMPT:
                        // Both soft keys leave screen 1 for the main menu. SOFT1 turns on
                        // menuMusicOn and gameMusicOn, and SOFT2 turns both off.
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            menuMusicOn = true;
                            gameMusicOn = true;
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 2;
                            layerOffset = 0;
                            menuMusicOn = false;
                            gameMusicOn = false;
                        }
                        break;
                    case 2:
                        // On the main menu, fire and SOFT2 both activate the entry selected by
                        // menuRow, which ranges from 0 to 6.
                        if (lastKey == KEY_NUM5 || lastKey == KEY_SOFT2) {
                            switch (menuRow) {
                                case 0:
                                    // The player is stopped before a new game starts. Any
                                    // exception from stop is swallowed so the game state is still
                                    // reset.
                                    try {
                                        if (player != null) {
                                            player.stop();
                                        }
                                    } catch (Exception e) {
                                    }
                                    loadStep = 0;
                                    if (reloadOnNewGame) {
                                        reloadOnNewGame = false;
                                        stageImagesStale = true;
                                        advanceFlag = false;
                                    }
                                    // A new game resets level and stage to 1, sets health and extra lives
                                    // from maxHealth and startExtraLives, zeroes score, targetScore and
                                    // levelPoints, and clears the continue flags before loading in state 3.
                                    level = 1;
                                    currentStage = 1;
                                    touchLayout = 0;
                                    initialized = false;
                                    continueFlag = false;
                                    backFlag = false;
                                    continueAvailable = false;
                                    isPageReady = false;
                                    reloadOnContinue = false;
                                    health = maxHealth;
                                    extraLives = startExtraLives;
                                    score = 0;
                                    targetScore = 0;
                                    levelPoints = 0;
                                    loadStep = 0;
                                    menuState = MENU_STATE_LOADING;
                                    break;
                                case 1:
                                    // Entry 1 does something only when continueAvailable is set.
                                    // If continueFlag is clear, the saved stage, level and score
                                    // are restored. If it is set, play resumes directly with
                                    // justResumed set.
                                    if (continueAvailable) {
                                        if (!continueFlag) {
                                            if (reloadOnContinue) {
                                                reloadOnContinue = false;
                                                reloadOnNewGame = false;
                                                stageImagesStale = true;
                                                advanceFlag = false;
                                            }
                                            touchLayout = 0;
                                            initialized = false;
                                            continueFlag = false;
                                            backFlag = false;
                                            currentStage = savedStage;
                                            level = savedLevel;
                                            // Resuming on level 4 sets bonusFlag, the same flag
                                            // that state 11 raises before it enters level 4.
                                            if (level == LEVEL_BONUS) {
                                                bonusFlag = true;
                                            }
                                            score = savedScore;
                                            targetScore = score;
                                            levelPoints = 0;
                                            try {
                                                if (player != null) {
                                                    player.stop();
                                                }
                                            } catch (Exception e) {
                                            }
                                            loadStep = 0;
                                            menuState = MENU_STATE_LOADING;
                                            // This break leaves only the inner switch. Control
                                            // then reaches the menuRow checks below, but lastKey
                                            // is 5 or SOFT2 here, so those checks do not fire.
                                            break;
                                        }
                                        touchLayout = 0;
                                        justResumed = true;
                                        inputMode = INPUT_GAME;
                                        backFlag = false;
                                    }
                                    break;
                                case 2:
                                    menuState = 4;
                                    layerOffset = 0;
                                    break;
                                case 3:
                                    menuState = 5;
                                    layerOffset = 0;
                                    break;
                                case 4:
                                    menuState = 6;
                                    layerOffset = 0;
                                    break;
                                case 5:
                                    menuState = 9;
                                    layerOffset = 0;
                                    break;
                                case 6:
                                    menuState = 10;
                                    layerOffset = 0;
                                    break;
                            }
                        }
                        // Up and down move the selection, clamped to the range 0 to 6.
                        if (lastKey == KEY_NUM2 && 0 < menuRow) {
                            menuRow--;
                        }
                        if (lastKey == KEY_NUM8 && menuRow < 6) {
                            menuRow++;
                        }
                        if (lastKey == KEY_SOFT1) {
                            // player is not null-checked here. A NullPointerException is caught by
                            // the same empty handler.
                            try {
                                player.stop();
                            } catch (Exception e) {
                            }
                            animTick = 0;
                            menuState = 16;
                        }
                        break;
                    case 4:
                        if (lastKey == KEY_NUM5 || lastKey == KEY_SOFT2) {
                            // optionRow selects one of five toggles, clamped to 0 to 4. Turning off
                            // the first toggle also stops the player.
                            switch (optionRow) {
                                case 0:
                                    if (menuMusicOn) {
                                        menuMusicOn = false;
                                        try {
                                            if (player != null) {
                                                player.stop();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        menuMusicOn = true;
                                    }
                                    break;
                                case 1:
                                    if (gameMusicOn) {
                                        gameMusicOn = false;
                                    } else {
                                        gameMusicOn = true;
                                    }
                                    break;
                                case 2:
                                    if (vibrationOn) {
                                        vibrationOn = false;
                                    } else {
                                        vibrationOn = true;
                                    }
                                    break;
                                case 3:
                                    if (itemPopupOn) {
                                        itemPopupOn = false;
                                    } else {
                                        itemPopupOn = true;
                                    }
                                    break;
                                case 4:
                                    if (helpShown) {
                                        helpShown = false;
                                    } else {
                                        helpShown = true;
                                    }
                                    break;
                            }
                        }
                        if (lastKey == KEY_NUM2 && 0 < optionRow) {
                            optionRow--;
                        }
                        if (lastKey == KEY_NUM8 && optionRow < 4) {
                            optionRow++;
                        }
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            // On return to the main menu the selection is put on entry 1 when a
                            // continue exists, otherwise on entry 0. Every screen that goes back
                            // to the menu does the same.
                            if (continueAvailable != true) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;
                    case 5:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;
                    case 6:
                        if (lastKey == KEY_SOFT1) {
                            // Screens 6, 7 and 8 form a chain: SOFT1 moves forward (6 to 7 to 8,
                            // then back to the menu) and SOFT2 moves one step back.
                            menuState = 7;
                            layerOffset = 0;
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;
                    case 7:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 8;
                            layerOffset = 0;
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 6;
                            layerOffset = 0;
                        }
                        break;
                    case 8:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        if (lastKey == KEY_SOFT2) {
                            menuState = 7;
                            layerOffset = 0;
                        }
                        break;
                    case 9:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;
                    case 10:
                        if (lastKey == KEY_SOFT1) {
                            menuState = 2;
                            layerOffset = 0;
                            if (continueAvailable != true) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;
                    case 11:
                        // These screens accept SOFT1 only when layerOffset has reached
                        // commandIndex, so the key is ignored until that value is reached.
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            // After a level: move to the next level while below levelsPerWorld,
                            // otherwise go to the stage screen (17) if currentStage < maxStage,
                            // otherwise to the end screen (12). A pending bonus stage takes
                            // priority and goes to state 20.
                            if (!bonusStageFlag) {
                                if (level < levelsPerWorld) {
                                    advanceFlag = true;
                                    level++;
                                    initialized = false;
                                    loadStep = 0;
                                    menuState = MENU_STATE_LOADING;
                                } else if (currentStage < maxStage) {
                                    layerOffset = 0;
                                    menuState = 17;
                                } else {
                                    layerOffset = 0;
                                    menuState = 12;
                                }
                            } else {
                                bonusFlag = true;
                                bonusStageFlag = false;
                                layerOffset = 0;
                                menuState = 20;
                            }
                        }
                        break;
                    case 12:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            // Screens 12 and 13 reset progress. A score above bestScore opens name
                            // entry (15); any other score returns to the menu with menuPending
                            // set.
                            if (currentStage > 1) {
                                reloadOnNewGame = true;
                            }
                            level = 1;
                            currentStage = 1;
                            layerOffset = 0;
                            continueFlag = false;
                            continueAvailable = false;
                            continueFlag = false;
                            menuPending = true;
                            menuRow = 0;
                            if (score > bestScore) {
                                bestScore = score;
                                menuState = 15;
                                highScoreFlag = true;
                            } else {
                                menuState = 2;
                                menuPending = true;
                            }
                        }
                        break;
                    case 13:
                        if (lastKey == KEY_SOFT1) {
                            if (currentStage > 1) {
                                reloadOnNewGame = true;
                            }
                            level = 1;
                            currentStage = 1;
                            layerOffset = 0;
                            continueFlag = false;
                            continueAvailable = false;
                            continueFlag = false;
                            menuRow = 0;
                            if (score > bestScore) {
                                bestScore = score;
                                menuState = 15;
                                highScoreFlag = true;
                            } else {
                                menuState = 2;
                                menuPending = true;
                            }
                        }
                        break;
                    case MENU_STATE_CHARM_HINT:
                        if (lastKey == KEY_SOFT1 && charmHintShown) {
                            closing = true;
                            inputMode = INPUT_GAME;
                            charmHintShown = false;
                            charmFound = false;
                        }
                        break;
                    case 15:
                        // Name entry has five slots, nameSlot 0 to 4, stored at nameEntrySeq[11 +
                        // nameSlot]. Moving between slots also shifts nameCursorX by glyphAdvance
                        // and loads that slot's value.
                        if (lastKey == KEY_NUM6 && nameSlot < 4) {
                            nameSlot++;
                            nameCursorX += glyphAdvance;
                            cursorValue = nameEntrySeq[11 + nameSlot];
                        }
                        if (lastKey == KEY_NUM4 && nameSlot > 0) {
                            nameSlot--;
                            nameCursorX -= glyphAdvance;
                            cursorValue = nameEntrySeq[11 + nameSlot];
                        }
                        if (lastKey == KEY_NUM2) {
                            // Character values wrap between 0 and 44, and the slot stores the
                            // value shown.
                            if (0 < cursorValue) {
                                cursorValue--;
                            } else {
                                cursorValue = 44;
                            }
                            digits[nameSlot] = cursorValue;
                            nameEntrySeq[11 + nameSlot] = cursorValue;
                        }
                        if (lastKey == KEY_NUM8) {
                            if (cursorValue < 44) {
                                cursorValue++;
                            } else {
                                cursorValue = 0;
                            }
                            digits[nameSlot] = cursorValue;
                            nameEntrySeq[11 + nameSlot] = cursorValue;
                        }
                        // Only fire or SOFT1 confirms the entry; any other key stays on this
                        // screen.
                        if (lastKey != KEY_NUM5 && lastKey != KEY_SOFT1) {
                            break;
                        }
                        animTick = 0;
                        layerOffset = 0;
                        menuState = 19;
                        break;
                    case 17:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            // This moves to the next stage at level 1 while currentStage < maxStage,
                            // otherwise goes to the end screen.
                            if (currentStage < maxStage) {
                                advanceFlag = false;
                                isPageReady = false;
                                currentStage++;
                                level = 1;
                                initialized = false;
                                stageImagesStale = true;
                                loadStep = 0;
                                menuState = MENU_STATE_LOADING;
                            } else {
                                menuState = 12;
                            }
                        }
                        break;
                    case 20:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            // The bonus stage always loads as level 4.
                            level = LEVEL_BONUS;
                            initialized = false;
                            loadStep = 0;
                            menuState = MENU_STATE_LOADING;
                        }
                        break;
                    case 21:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            menuState = MENU_STATE_SOUND_PROMPT;
                        }
                        break;
                    case 22:
                        if (lastKey == KEY_SOFT1) {
                            inputMode = INPUT_GAME;
                        }
                        break;
                    case 23:
                        if (lastKey == KEY_SOFT1) {
                            inputMode = INPUT_GAME;
                        }
                        break;
                    case 24:
                        if (lastKey == KEY_SOFT1) {
                            inputMode = INPUT_GAME;
                        }
                        break;
                    case 25:
                        if (lastKey == KEY_SOFT1 && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            level++;
                            initialized = false;
                            loadStep = 0;
                            menuState = MENU_STATE_LOADING;
                        }
                        break;
                    case 26:
                        if (lastKey == KEY_SOFT1 && itemPopupShown) {
                            closing = true;
                            inputMode = INPUT_GAME;
                        }
                        break;
                }
                break;
        }
    }

    // The on-screen key icons, and key presses routed either to gameplay flags or to the menu
    // state machine, depending on inputMode.

    /**
     * Draws each key icon in its pressed or idle form: for every pair, the odd index in
     * touchKeyImages is the pressed image and the even index the idle one, picked by comparing
     * lastKey with that key's code. touchKeyImages must hold at least ten images.
     */
    private void drawTouchKeys(Graphics g) {
        // Layout 0 draws all five keys; layout 2 draws only up, down and centre; any other value
        // draws nothing.
        switch (touchLayout) {
            case 0:
                if (lastKey == KEY_PAD2) {
                    g.drawImage(touchKeyImages[1], upButtonX, upButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[0], upButtonX, upButtonY, 20);
                }
                if (lastKey == KEY_PAD8) {
                    g.drawImage(touchKeyImages[3], downButtonX, downButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[2], downButtonX, downButtonY, 20);
                }
                if (lastKey == KEY_PAD6) {
                    g.drawImage(touchKeyImages[5], rightButtonX, rightButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[4], rightButtonX, rightButtonY, 20);
                }
                if (lastKey == KEY_PAD4) {
                    g.drawImage(touchKeyImages[7], leftButtonX, leftButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[6], leftButtonX, leftButtonY, 20);
                }
                if (lastKey == KEY_CENTER) {
                    g.drawImage(touchKeyImages[9], fireButtonX, fireButtonY, 20);
                    // This break leaves the switch right away; it ends in the same place as the
                    // break below, so both branches behave alike.
                    break;
                } else {
                    g.drawImage(touchKeyImages[8], fireButtonX, fireButtonY, 20);
                }
                break;
            default:
                break;
            case 2:
                if (lastKey == KEY_PAD2) {
                    g.drawImage(touchKeyImages[1], upButtonX, upButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[0], upButtonX, upButtonY, 20);
                }
                if (lastKey == KEY_PAD8) {
                    g.drawImage(touchKeyImages[3], downButtonX, downButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[2], downButtonX, downButtonY, 20);
                }
                if (lastKey == KEY_CENTER) {
                    g.drawImage(touchKeyImages[9], fireButtonX, fireButtonY, 20);
                } else {
                    g.drawImage(touchKeyImages[8], fireButtonX, fireButtonY, 20);
                }
                break;
        }
    }

    /**
     * Reads the game action once so that both the raw keypad code and the handset's own direction
     * mapping trigger the same branch. The checks are separate ifs, not else-ifs, so one key code
     * that matches more than one test sets every matching flag.
     */
    public final void keyPressed(int keyCode) {

        action = getGameAction(keyCode);

        switch (inputMode) {
            case INPUT_GAME:

                // left soft key or '*'
                if ((keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) && !justResumed) {

                    if (currentStage > 1) {
                        reloadOnNewGame = true;
                    }
                    backFlag = true;
                }

                // Right and left write rightHeld and leftHeld as opposites, so exactly one of them
                // stays true after either key.
                if (keyCode == KEY_PAD6 || action == Canvas.RIGHT) {
                    rightHeld = true;
                    leftHeld = false;
                    lastKey = KEY_PAD6;
                }

                if (keyCode == KEY_PAD4 || action == Canvas.LEFT) {
                    leftHeld = true;
                    rightHeld = false;
                    lastKey = KEY_PAD4;
                }

                // The move itself is refused while any blocking state is active, but lastKey is
                // still updated, so the up icon shows as pressed even when nothing moves.
                if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                    if (!actionBusy && !actionReleased && !jumpActive && !fallActive && !hurtActive) {
                        upPressed = true;
                        upHeld = true;
                        downHeld = false;
                    }
                    lastKey = KEY_PAD2;
                }

                if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                    if (!actionBusy && !actionReleased && !jumpActive && !fallActive && !hurtActive) {
                        downFlag = true;
                        downHeld = true;
                        upHeld = false;
                    }
                    lastKey = KEY_PAD8;
                }

                if (keyCode == KEY_CENTER || action == Canvas.FIRE) {

                    // Fire only goes through when coins is positive and no fire lock is on;
                    // lastKey is set regardless so the centre icon lights up.
                    if (coins > 0 && !projectileActive && !itemLocked && canUseItem) {
                        fireRequested = true;
                    }
                    lastKey = KEY_CENTER;
                }

                break;

            case INPUT_MENU:

                switch (menuState) {
                    case MENU_STATE_SOUND_PROMPT:

                        // Both soft keys leave the sound prompt for menu state 2; the right one turns
                        // menuMusicOn and gameMusicOn on, the left one turns them off.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = MENU_STATE_SOUND_PROMPT + 1;
                            layerOffset = 0;
                            menuMusicOn = true;
                            gameMusicOn = true;
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = MENU_STATE_SOUND_PROMPT + 1;
                            layerOffset = 0;
                            menuMusicOn = false;
                            gameMusicOn = false;
                        }

                        break;

                    case 2:

                        // Centre, FIRE, left soft key and '*' all confirm the highlighted entry.
                        // menuRow is the row index, kept within 0..6 by the up and down handlers
                        // below.
                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {

                            if (action == Canvas.FIRE) {
                                lastKey = KEY_CENTER;
                            }
                            switch (menuRow) {
                                case 0:

                                    // The player is stopped before a new game starts. Any
                                    // exception from stop is swallowed so that a media failure
                                    // cannot block the menu.
                                    try {
                                        if (player != null) {
                                            player.stop();
                                        }
                                    } catch (Exception e) {
                                    }
                                    loadStep = 0;

                                    if (reloadOnNewGame) {
                                        reloadOnNewGame = false;
                                        stageImagesStale = true;
                                        advanceFlag = false;
                                    }

                                    // Full reset for a new game: level and currentStage go back to 1,
                                    // health and extra lives are reloaded from maxHealth and startExtraLives,
                                    // and score, targetScore and levelPoints go to 0.
                                    level = 1;
                                    currentStage = level;
                                    touchLayout = 0;
                                    initialized = false;
                                    continueFlag = false;
                                    backFlag = false;
                                    continueAvailable = false;
                                    isPageReady = false;
                                    reloadOnContinue = false;
                                    health = maxHealth;
                                    extraLives = startExtraLives;
                                    score = 0;
                                    targetScore = score;
                                    levelPoints = 0;
                                    loadStep = 0;
                                    menuState = MENU_STATE_LOADING;

                                    break;

                                case 1:

                                    // Continue does nothing unless continueAvailable is set. With
                                    // continueFlag clear, level, currentStage and score are restored
                                    // from savedLevel, savedStage and savedScore. With it set, input is
                                    // handed straight back to gameplay and justResumed is
                                    // raised.
                                    if (continueAvailable) {
                                        if (!continueFlag) {
                                            if (reloadOnContinue) {
                                                reloadOnContinue = false;
                                                reloadOnNewGame = false;
                                                stageImagesStale = true;
                                                advanceFlag = false;
                                            }
                                            initialized = false;
                                            continueFlag = false;
                                            backFlag = false;
                                            currentStage = savedStage;
                                            level = savedLevel;
                                            touchLayout = 0;

                                            // Continuing into level 4 also raises bonusFlag.
                                            if (level == LEVEL_BONUS) {
                                                bonusFlag = true;
                                            }
                                            score = savedScore;
                                            targetScore = score;
                                            levelPoints = 0;
                                            try {
                                                if (player != null) {
                                                    player.stop();
                                                }
                                            } catch (Exception e) {
                                            }
                                            loadStep = 0;
                                            menuState = MENU_STATE_LOADING;
                                        } else {
                                            touchLayout = 0;
                                            justResumed = true;
                                            inputMode = INPUT_GAME;
                                            backFlag = false;
                                        }
                                    }
                                    break;

                                // Rows 2 to 6 each open their own submenu and reset layerOffset,
                                // so that screen starts from its first page.
                                case 2:

                                    menuState = 4;
                                    layerOffset = 0;
                                    break;

                                case 3:

                                    menuState = 5;
                                    layerOffset = 0;
                                    break;

                                case 4:

                                    menuState = 6;
                                    layerOffset = 0;
                                    break;

                                case 5:

                                    menuState = 9;
                                    layerOffset = 0;
                                    break;

                                case 6:

                                    menuState = 10;
                                    layerOffset = 0;
                                    break;
                            }
                        }

                        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                            if (action == Canvas.UP) {
                                lastKey = KEY_PAD2;
                            }

                            // Up and down clamp the row instead of wrapping: with menuRow at 0,
                            // up stays at 0, and at 6 down stays at 6.
                            if (0 < menuRow) {
                                menuRow--;
                            }
                        }

                        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                            if (action == Canvas.DOWN) {
                                lastKey = KEY_PAD8;
                            }

                            if (menuRow < 6) {
                                menuRow++;
                            }
                        }

                        // Unlike the confirm branch, this stop has no null check; a null player
                        // throws here, and the catch swallows it so the state change still
                        // happens.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            try {
                                player.stop();
                            } catch (Exception e) {
                            }

                            animTick = 0;
                            menuState = 16;
                        }
                        break;

                    case 4:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {

                            if (action == Canvas.FIRE) {
                                lastKey = KEY_CENTER;
                            }

                            // optionRow picks one of five options, 0..4; confirm toggles that
                            // option's flag. Option 0 also stops playback when it is switched off.
                            switch (optionRow) {
                                case 0:

                                    if (menuMusicOn) {
                                        menuMusicOn = false;
                                        try {
                                            if (player != null) {
                                                player.stop();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        menuMusicOn = true;
                                    }

                                    break;

                                case 1:

                                    gameMusicOn = !gameMusicOn;
                                    break;

                                case 2:

                                    vibrationOn = !vibrationOn;
                                    break;

                                case 3:

                                    itemPopupOn = !itemPopupOn;
                                    break;

                                case 4:

                                    helpShown = !helpShown;
                                    break;

                                default:
                                    break;
                            }
                        }

                        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                            if (action == Canvas.UP) {
                                lastKey = KEY_PAD2;
                            }

                            if (0 < optionRow) {
                                optionRow--;
                            }
                        }

                        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                            if (action == Canvas.DOWN) {
                                lastKey = KEY_PAD8;
                            }

                            if (optionRow < 4) {
                                optionRow++;
                            }
                        }

                        // Every submenu's way back to menu state 2 puts the cursor on row 1 when
                        // continueAvailable is set, and on row 0 otherwise.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;

                    case 5:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;

                    case 6:

                        // States 6, 7 and 8 form a chain of pages: the right soft key moves
                        // forward, the left one moves back, and the right key on state 8 returns
                        // to menu state 2.
                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 7;
                            layerOffset = 0;
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;

                    case 7:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 8;
                            layerOffset = 0;
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = 6;
                            layerOffset = 0;
                        }
                        break;

                    case 8:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }

                        if (keyCode == KEY_SOFT_LEFT || keyCode == Canvas.KEY_STAR) {
                            menuState = 7;
                            layerOffset = 0;
                        }
                        break;

                    case 9:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;

                    case 10:

                        if (keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            menuState = 2;
                            layerOffset = 0;

                            if (!continueAvailable) {
                                menuRow = 0;
                            } else {
                                menuRow = 1;
                            }
                        }
                        break;

                    case 11:

                        // Confirm only counts once layerOffset has reached commandIndex, so the
                        // key is ignored until the screen's sequence has run to that point.
                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            if (!bonusStageFlag) {
                                // After a level: go to the next level while below levelsPerWorld; else
                                // go to state 17 while currentStage is below maxStage; else go to
                                // state 12. A bonus stage skips all of this, raises bonusFlag and
                                // goes to state 20.
                                if (level < levelsPerWorld) {
                                    advanceFlag = true;
                                    level++;
                                    initialized = false;
                                    loadStep = 0;
                                    menuState = MENU_STATE_LOADING;
                                } else if (currentStage < maxStage) {
                                    layerOffset = 0;
                                    menuState = 17;
                                } else {
                                    layerOffset = 0;
                                    menuState = 12;
                                }
                            } else {
                                bonusFlag = true;
                                bonusStageFlag = false;
                                layerOffset = 0;
                                menuState = 20;
                            }
                        }
                        break;

                    case 12:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            // Both end-of-run states reset progress to level 1. State 15 takes
                            // over only when score beats bestScore, and bestScore is updated
                            // before switching. Unlike state 12, state 13 accepts confirm without
                            // waiting for layerOffset to reach commandIndex.
                            if (currentStage > 1) {
                                reloadOnNewGame = true;
                            }
                            level = 1;
                            currentStage = 1;
                            layerOffset = 0;
                            continueFlag = false;
                            continueAvailable = false;
                            continueFlag = false;
                            menuPending = true;
                            menuRow = 0;
                            if (score > bestScore) {
                                bestScore = score;
                                menuState = 15;
                                highScoreFlag = true;
                            } else {
                                menuState = 2;
                                menuPending = true;
                            }
                        }
                        break;

                    case 13:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            if (currentStage > 1) {
                                reloadOnNewGame = true;
                            }
                            level = 1;
                            currentStage = 1;
                            layerOffset = 0;
                            continueFlag = false;
                            continueAvailable = false;
                            continueFlag = false;
                            menuRow = 0;
                            if (score > bestScore) {
                                bestScore = score;
                                menuState = 15;
                                highScoreFlag = true;
                            } else {
                                menuState = 2;
                                menuPending = true;
                            }
                        }
                        break;

                    case MENU_STATE_CHARM_HINT:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && charmHintShown) {
                            closing = true;
                            inputMode = INPUT_GAME;
                            charmHintShown = false;
                            charmFound = false;
                        }
                        break;

                    // high score entry: left/right picks a slot, up/down cycles its character
                    case 15:

                        // nameSlot is the slot index, 0..4. Each move shifts nameCursorX by
                        // glyphAdvance and loads the slot's stored value from nameEntrySeq, which must
                        // therefore hold at least 16 entries (11 + 4).
                        if (keyCode == KEY_PAD6 || action == Canvas.RIGHT) {
                            if (action == Canvas.RIGHT) {
                                lastKey = KEY_PAD6;
                            }

                            if (nameSlot < 4) {
                                nameSlot++;
                                nameCursorX += glyphAdvance;
                                cursorValue = nameEntrySeq[11 + nameSlot];
                            }
                        }

                        if (keyCode == KEY_PAD4 || action == Canvas.LEFT) {
                            if (action == Canvas.LEFT) {
                                lastKey = KEY_PAD4;
                            }

                            if (nameSlot > 0) {
                                nameSlot--;
                                nameCursorX -= glyphAdvance;
                                cursorValue = nameEntrySeq[11 + nameSlot];
                            }
                        }

                        if (keyCode == KEY_PAD2 || action == Canvas.UP) {
                            if (action == Canvas.UP) {
                                lastKey = KEY_PAD2;
                            }

                            // Values run from 0 to 44 and wrap around, and the slot stores the
                            // value shown: for example, up from 0 shows and stores 44.
                            if (0 < cursorValue) {
                                cursorValue--;
                            } else {
                                cursorValue = 44;
                            }
                            digits[nameSlot] = cursorValue;
                            nameEntrySeq[11 + nameSlot] = cursorValue;
                        }

                        if (keyCode == KEY_PAD8 || action == Canvas.DOWN) {
                            if (action == Canvas.DOWN) {
                                lastKey = KEY_PAD8;
                            }

                            if (cursorValue < 44) {
                                cursorValue++;
                            } else {
                                cursorValue = 0;
                            }
                            digits[nameSlot] = cursorValue;
                            nameEntrySeq[11 + nameSlot] = cursorValue;
                        }

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            if (action == Canvas.FIRE) {
                                lastKey = KEY_CENTER;
                            }
                            animTick = 0;
                            layerOffset = 0;
                            menuState = 19;
                        }
                        break;

                    case 17:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            // Moving to the next stage raises currentStage and starts it from level
                            // 1. stageImagesStale and advanceFlag are set so the new stage begins as
                            // fresh rather than advanced.
                            if (currentStage < maxStage) {
                                advanceFlag = false;
                                isPageReady = false;
                                currentStage++;
                                level = 1;
                                initialized = false;
                                stageImagesStale = true;
                                loadStep = 0;
                                menuState = MENU_STATE_LOADING;
                            } else {
                                menuState = 12;
                            }
                        }
                        break;

                    case 20:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            // The bonus stage always runs as level 4, the same value as
                            // LEVEL_BONUS.
                            level = LEVEL_BONUS;
                            initialized = false;
                            loadStep = 0;
                            menuState = MENU_STATE_LOADING;
                        }
                        break;

                    case 21:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            menuState = MENU_STATE_SOUND_PROMPT;
                        }
                        break;

                    case 22:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            inputMode = INPUT_GAME;
                        }
                        break;

                    case 23:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            inputMode = INPUT_GAME;
                        }
                        break;

                    case 24:

                        if (keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) {
                            inputMode = INPUT_GAME;
                        }
                        break;

                    case 25:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && layerOffset == commandIndex) {
                            layerOffset = 0;
                            advanceFlag = true;
                            // Unlike state 11, state 25 moves on without checking levelsPerWorld.
                            level++;
                            initialized = false;
                            loadStep = 0;
                            menuState = MENU_STATE_LOADING;
                        }
                        break;

                    case 26:

                        if ((keyCode == KEY_CENTER || action == Canvas.FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == Canvas.KEY_POUND) && itemPopupShown) {
                            closing = true;
                            inputMode = INPUT_GAME;
                        }
                        break;
                }

                break;
        }
    }

    /**
     * Draws the current screen and keeps its time: one call a frame, asked for by run(). The key
     * and pointer handlers change the states; this draws them and makes the timed moves.
     */
    public void paint(Graphics g) {
        if (inputMode == INPUT_GAME) {
            if (backFlag) {
                // Pause: the main menu, whose Continue row resumes this level in place.
                backFlag = false;
                stopMusic();
                inputMode = INPUT_MENU;
                menuState = 2;
                layerOffset = 0;
                continueAvailable = true;
                continueFlag = true;
                menuRow = 1;
                menuPending = true;
            } else {
                touchLayout = 0;
                if (justResumed) {
                    // The first frame after Continue: pausing works again, and the tune goes on.
                    justResumed = false;
                    if (gameMusicOn) {
                        playMusic("/g.mid");
                    }
                }
                if (closing) {
                    closing = false;
                    itemLocked = false;
                }
                updateAndPaint(g);
                if (inputMode == INPUT_MENU) {
                    // Gameplay switched to a menu: level complete, game over, time out or bonus end.
                    stopMusic();
                    layerOffset = 0;
                    if (menuState == 13) {
                        animTick = 0;
                        initialized = false;
                    }
                } else if (charmFound) {
                    inputMode = INPUT_MENU;
                    menuState = MENU_STATE_CHARM_HINT;
                    layerOffset = 0;
                } else if (itemLocked && !itemPopupShown) {
                    itemPopupShown = true;
                    inputMode = INPUT_MENU;
                    menuState = 26;
                    layerOffset = 0;
                }
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (menuState != 0 && menuState != MENU_STATE_LOADING && menuState != 16 && menuState != MENU_STATE_CHARM_HINT && menuState != 26) {
                drawTilesStep(g);
                drawSpritesStep(g);
            }
            touchLayout = 1;
            switch (menuState) {
                case 0:
                    // Splash and logo for a short time, then the prologue.
                    g.drawImage(backBuffer, 0, 0, 20);
                    g.drawImage(logoImages[Math.min(splashFrame, logoImages.length - 1)], logoX, logoY, 20);
                    splashFrame++;
                    if (splashFrame > 15) {
                        releaseImages();
                        layerOffset = 0;
                        menuState = 21;
                    }
                    break;
                case 1:
                    drawScript(soundPromptSeq, g);
                    break;
                case 2:
                    if (menuPending) {
                        menuPending = false;
                        fadeFrames = 0;
                        closingFrames = 0;
                        if (menuMusicOn) {
                            playMusic("/m.mid");
                        }
                    }
                    touchLayout = 2;
                    drawScript(mainMenuSeq, g);
                    g.drawImage(menuImages[0], menuCursorX, menuCursorY, 20);
                    if (!continueAvailable) {
                        g.drawImage(menuImages[4], continueMarkX, continueMarkY + 4, 20);
                    }
                    break;
                case 3:
                    // Staged loading, one step a frame.
                    drawScript(loadingSeq, g);
                    switch (loadStep) {
                        case 1:
                            if (stageImagesStale || tileImages[0] == null) {
                                loadStageImages();
                                stageImagesStale = false;
                            }
                            break;
                        case 2:
                            loadLevel();
                            break;
                        case 3:
                            backGraphics.setColor(stageColours[currentStage - 1]);
                            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                            resetLevel();
                            initialized = true;
                            if (gameMusicOn) {
                                playMusic("/g.mid");
                            }
                            if (level == 1 && !advanceFlag) {
                                layerOffset = 0;
                                menuState = 21 + currentStage;
                            } else {
                                inputMode = INPUT_GAME;
                            }
                            break;
                    }
                    loadStep++;
                    break;
                case 4:
                    touchLayout = 2;
                    drawScript(settingsSeq, g);
                    g.drawImage(menuImages[0], optionCursorX, optionCursorY, 20);
                    g.drawImage(menuImages[menuMusicOn ? 1 : 2], menuMusicIconX, menuMusicIconY, 20);
                    g.drawImage(menuImages[gameMusicOn ? 1 : 2], gameMusicIconX, gameMusicIconY, 20);
                    g.drawImage(menuImages[vibrationOn ? 1 : 2], vibrationIconX, vibrationIconY, 20);
                    g.drawImage(menuImages[itemPopupOn ? 1 : 2], itemPopupIconX, itemPopupIconY, 20);
                    g.drawImage(menuImages[helpShown ? 1 : 2], helpIconX, helpIconY, 20);
                    break;
                case 5:
                    drawScript(bestScoresSeq, g);
                    break;
                case 6:
                    drawScript(helpSeq1, g);
                    break;
                case 7:
                    drawScript(helpSeq2, g);
                    break;
                case 8:
                    drawScript(helpSeq3, g);
                    break;
                case 9:
                    drawScript(aboutSeq, g);
                    break;
                case 10:
                    drawScript(intermissionSeq, g);
                    break;
                case 11:
                    drawScript(levelCompleteSeq, g);
                    break;
                case 12:
                    drawScript(gameWonSeq, g);
                    break;
                case 13:
                    drawScript(gameOverSeq, g);
                    break;
                case 15:
                    // Name entry: the marker stands over the glyph that the keys change.
                    touchLayout = 0;
                    drawScript(nameEntrySeq, g);
                    g.drawImage(menuImages[4], nameCursorX, nameCursorY, 20);
                    break;
                case 17:
                    drawScript(stageCompleteSeq, g);
                    break;
                case 19:
                    // One frame of the closing line, then the new entry is saved and shown.
                    drawScript(savingSeq, g);
                    if (animTick > 0) {
                        saveState(true);
                        menuPending = true;
                        layerOffset = 0;
                        menuState = 5;
                    }
                    animTick++;
                    break;
                case 20:
                    drawScript(bonusLevelSeq, g);
                    break;
                case 25:
                    drawScript(bonusEndSeq, g);
                    break;
                case 14:
                    // Charm hint over the level; it may be closed once its text is all shown.
                    short[][] hints = {charmHintSeq0, charmHintSeq1, charmHintSeq2, charmHintSeq3,
                            charmHintSeq4, charmHintSeq5, charmHintSeq6, charmHintSeq7};
                    drawScript(hints[charmIndex], g);
                    if (layerOffset == layerCount) {
                        charmHintShown = true;
                    }
                    break;
                case 26:
                    drawScript(itemPopupSeq, g);
                    break;
                case 16:
                    // The goodbye line for a short time, then the MIDlet ends.
                    drawScript(quitSeq, g);
                    animTick++;
                    if (animTick > 5) {
                        try {
                            player.close();
                        } catch (Exception e) {
                        }
                        isRunning = false;
                        game.exit();
                    }
                    break;
                case 21:
                    drawScript(prologueSeq, g);
                    break;
                case 22:
                    drawScript(stageIntroSeq1, g);
                    break;
                case 23:
                    drawScript(stageIntroSeq2, g);
                    break;
                case 24:
                    drawScript(stageIntroSeq3, g);
                    break;
                default:
                    break;
            }
        }
        if (hasPointerEvents()) {
            drawTouchKeys(g);
        }
    }

    /** Sky colours of the three stages, drawn as the level background. */
    private final int[] stageColours = {0x3c6e9c, 0x4a3c6e, 0x2c2c3c};

    /**
     * Loads the stage images that the constructor does not: packs of 160-byte PNG slices from
     * offset 90, in the manner of the constructor's packs.
     */
    private void loadStageImages() {
        try {
            loadPack("/tl.aga", tileImages, 37);
            loadPack("/tg.aga", targetImages, 4);
            loadPack("/cn.aga", coinImages, 8);
            loadPack("/wk.aga", walkerImages, 22);
            loadPack("/sh.aga", shooterImages, 20);
            loadPack("/ba.aga", birdImagesA, 8);
            loadPack("/bb.aga", birdImagesB, 8);
            loadPack("/bc.aga", birdImagesC, 8);
            loadPack("/p1.aga", flyImagesType1, 4);
        } catch (Exception e) {
            System.out.println("load stage");
        }
    }

    private void loadPack(String name, Image[] images, int count) throws IOException {
        byte[] data = readResource(name);
        for (int i = 0; i < count; i++) {
            images[i] = Image.createImage(data, 90 + 160 * i, 160);
        }
    }

    private byte[] readResource(String name) throws IOException {
        InputStream is = this.getClass().getResourceAsStream(name);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) bos.write(ch);
        is.close();
        return bos.toByteArray();
    }

    /**
     * Builds the level (currentStage, level) from /lv{stage}{level}.aga, cols bytes a row. Marker
     * codes that no other code tests are turned into entities and their cells cleared: 90 player
     * start, 91 walker, 92 shooter and 95 level item, each in the row above the ground's top row
     * (where targets stand); 93 bird and 94 moving platform in their own cell.
     */
    private void loadLevel() {
        try {
            byte[] data = readResource("/lv" + currentStage + level + ".aga");
            mapRows = data.length / cols;
            tileMap = new byte[mapRows][cols];
            for (int row = 0; row < mapRows; row++) {
                System.arraycopy(data, row * cols, tileMap[row], 0, cols);
            }
        } catch (Exception e) {
            System.out.println("load level");
        }
        mapHeightPx = mapRows << tileShift;
        // The view starts at the map's bottom-left corner.
        mapCol = visibleCols;
        cameraX = mapCol << tileShift;
        viewBottomRow = mapRows - 1;
        bottomBound = screenHeight - tileSize;
        scrollX = cameraX - (mapCol << tileShift);
        cameraY = bottomBound - (viewBottomRow << tileShift);
        playerMovesX = true;
        playerMovesY = true;
        bottomLimit = screenHeight;
        flyRange = cols << tileShift;
        sparkWidth = birdImagesA[0].getWidth();
        sparkHeight = birdImagesA[0].getHeight();
        flyType = currentStage;
        targetCount = 0;
        itemSpawned = false;
        int walkers = 0, shooters = 0, birds = 0, platforms = 0;
        for (int i = 0; i < actorCount; i++) {
            actorActive[i] = false;
            shooterActive[i] = false;
            hazardActive[i] = false;
            platformVisible[i] = false;
            frameLimit[i] = 1 + 7 * i;
            flyState[i] = 0;
            flyTimer[i] = 0;
        }
        for (int i = 0; i < sparkLimit.length; i++) {
            sparkLimit[i] = 1 + 30 * i;
            sparkState[i] = 0;
            sparkTimer[i] = 0;
        }
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < cols; col++) {
                int x = col << tileShift;
                int y = row << tileShift;
                switch (tileMap[row][col]) {
                    case 30:
                        targetCount++;
                        break;
                    case 90:
                        playerRow = row + 1;
                        playerFeetMapY = y + tileSize + 5;
                        playerX = scrollX + x + 8 - playerCenterOffsetX;
                        playerY = cameraY + y + tileSize - playerHeight;
                        tileMap[row][col] = 0;
                        break;
                    case 91:
                        actorActive[walkers] = true;
                        enemyXScaled[walkers] = x;
                        actorX[walkers] = scrollX + x;
                        enemyYScaled[walkers] = y;
                        actorY[walkers] = cameraY + y + walkerOffsetY;
                        walkerCol[walkers] = col;
                        walkerRow[walkers] = row;
                        walkerSpeed[walkers] = defaultSpeed;
                        walkerFacingRight[walkers] = true;
                        walkerFrame[walkers] = 6;
                        walkerState[walkers] = 0;
                        captureStarFrame[walkers] = 7;
                        captured[walkers] = false;
                        walkerStunCount[walkers] = 0;
                        walkers++;
                        tileMap[row][col] = 0;
                        break;
                    case 92:
                        shooterActive[shooters] = true;
                        enemyWorldX[shooters] = x;
                        shooterX[shooters] = scrollX + x;
                        enemyWorldY[shooters] = y;
                        shooterY[shooters] = cameraY + y - 5;
                        enemyCol[shooters] = col;
                        enemyRow[shooters] = row;
                        shooterWalking[shooters] = true;
                        shooterFacingRight[shooters] = true;
                        onGround[shooters] = false;
                        shooterFrame[shooters] = 13;
                        shooters++;
                        tileMap[row][col] = 0;
                        break;
                    case 93:
                        hazardActive[birds] = true;
                        birdWorldX[birds] = x;
                        hazardX[birds] = scrollX + x;
                        birdWorldY[birds] = y;
                        hazardY[birds] = cameraY + y;
                        birdFacingRight[birds] = true;
                        birdFrame[birds] = 4;
                        birdSpeedX[birds] = 2;
                        birdState[birds] = 0;
                        birds++;
                        tileMap[row][col] = 0;
                        break;
                    case 94:
                        platformVisible[platforms] = true;
                        platformWorldX[platforms] = x;
                        platformX[platforms] = scrollX + x;
                        platformWorldY[platforms] = y;
                        platformY[platforms] = cameraY + y;
                        carrySpeed[platforms] = 2;
                        defaultStep[platforms] = 2;
                        pathStep[platforms] = 2;
                        platformState[platforms] = 0;
                        platformRidden[platforms] = false;
                        platforms++;
                        tileMap[row][col] = 0;
                        break;
                    case 95:
                        itemSpawned = true;
                        itemCollected = false;
                        itemRow = row + 1;
                        itemX = scrollX + x - 2;
                        itemY = cameraY + y + tileSize - 20;
                        itemState = 1;
                        itemMoveCounter = 0;
                        tileMap[row][col] = 0;
                        break;
                }
            }
        }
        // The cloud drifts at the top of the sky.
        cloudWidth = tileImages[0].getWidth();
        cloudYSpan = tileImages[0].getHeight();
        cloudMinX = -cloudWidth;
        cloudMaxX = screenWidth;
        cloudX = screenWidth >> 1;
        cloudMinY = 30;
        cloudMaxY = 120;
        cloudY = cloudMinY;
    }

    /**
     * Clears the player's state, the held keys and the timer for a level that starts.
     */
    private void resetLevel() {
        jumping = falling = jumpActive = fallActive = climbActive = onLadder = false;
        ladderEntering = ladderExiting = climbPaused = actionBusy = actionReleased = false;
        hurtActive = hitPending = invulnerable = knockedOut = starsVisible = damageLocked = false;
        hurtBounce = deferredFlag = skipHurtBounce = false;
        onPlatform = carriedRight = carriedLeft = walkingRight = walkingLeft = movingRight = movingLeft = false;
        rightHeld = leftHeld = upHeld = downHeld = false;
        upPressed = downFlag = fireRequested = false;
        popupActive = projectileActive = landingDustActive = false;
        targetFound = arrowVisible = false;
        itemCollected = itemLocked = itemPopupShown = closing = false;
        charmFound = charmHintShown = false;
        lastKey = 0;
        fallDamageCounter = jumpCounter = knockoutCounter = 0;
        canUseItem = true;
        playerFacingRight = true;
        heroFrame = 5;
        walkStep = 0;
        animClock = 2;
        starFrame = 41;
        blinkFrame = 44;
        targetFrame = healthItemFrame = coinFrame = 0;
        idlePhase = 1;
        levelPoints = 0;
        // The time bar starts full (its constructed end) each level.
        timeBarEnd = 50;
        timeTickCounter = 0;
        timeRunningOut = false;
        timerIconFrame = 14;
        timerIconStep = 0;
    }

    private void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays a MIDI tune from the resources in place of the one before; the host loops it.
     */
    private void playMusic(String name) {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
        }
    }
}
