import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends Canvas
        implements Runnable, PlayerListener {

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
    private int cameraY2 = 0;
    private int lastKey = 0;
    private int leftPos = 105;
    private int rightPos = 210;
    private int downButtonX = 105;
    private int downButtonY = 270;
    private int iconCX = 135;
    private int iconCY = 240;
    private int midPos = 75;
    private int enemyIndex = 240;
    private int bulletCount = 105;
    private int bulletIndex = 240;
    private int hitPoints = 180;
    private int maxHitPoints = 290;
    private int scoreValue = 0;
    private int highScore = 290;
    private int buttonWidth = 30;
    private int buttonHeight = 30;
    private int softKeyWidth = 60;
    private int pauseTimer = 30;
    private int fadeLevel2 = 0;
    private Image[] logoImages = new Image[10];
    private final int screenHeightHalf = 106;
    private final int screenWidthHalf = 46;
    private int centerX = 0;
    private int centerY = 0;
    private BogeeExpedition game;
    private Thread gameThread;
    private Random random = new Random();
    private boolean isRunning = true;
    /**
     * Milliseconds, so the default of 200 gives five frames per second.
     */
    private long frameDelay = 200L;
    /**
     * The initializers below read screenWidth2 and screenHeight. Java runs field initializers in
     * textual order, so these two must stay declared above them. Otherwise they would still be 0,
     * and levelEndX would come out as -8.
     */
    private int screenWidth2 = 240;
    private int screenHeight = 320;
    private int inputMode = 1;
    private int menuState = 0;
    private boolean menuPending = true;
    private final int bufferSize = 20;
    private Image[] sceneImages = new Image[37];
    private Image[] frameImages = new Image[45];
    private Image[] heroImages = new Image[56];
    private Image[] digitImages = new Image[11];
    private Image[] hudImages = new Image[4];
    private Image[] effectImages = new Image[4];
    private Image[] effectImages2 = new Image[4];
    private Image[] enemyAnimImages = new Image[11];
    private Image[] footerImages = new Image[22];
    private Image[] bannerImages = new Image[17];
    private Image[] menuImages = new Image[12];
    private Image[] buttonImages = new Image[22];
    private Image[] cursorImages = new Image[20];
    private Image[] birdImagesA = new Image[8];
    private Image[] birdImagesB = new Image[8];
    private Image[] birdImagesC = new Image[8];
    private Image[] cloudImages = new Image[10];
    private Image backBuffer;
    private int cols = 80;
    private int cameraMargin = 16;
    private int tileShift = 4;
    private int colLimit = 17;
    private int routeIndex = 22;
    /**
     * Copies colLimit, so it starts at 17. It relies on colLimit being declared above.
     */
    private int mapCol = colLimit;
    private int groundRow = 39;
    private boolean dialogOpen = false;
    private boolean dialogDone = false;
    private boolean keyUp = false;
    private boolean gameOver = false;
    private boolean climbing = false;
    private boolean downDir = false;
    private boolean jumping = false;
    private boolean falling = false;
    private boolean keyFire = false;
    private boolean dead = false;
    private boolean atEdgeX = true;
    private boolean atEdgeY = true;
    private int animSpeed = 4;
    private int moveStep = 4;
    private int idleSpeed = 4;
    private int fallCounter = 0;
    private int animClock = 0;
    private int animFrame2 = 0;
    private int accelerationX = 5;
    private int playerX = 0;
    private int playerCol = 0;
    private int hitRange = 8;
    private int levelLimitX = 620;
    private int levelRightEdge = 8;
    /**
     * With the 240-pixel width this gives 232.
     */
    private int levelEndX = screenWidth2 - 8;
    private int scrollX = 0;
    private int distanceValue = 0;
    /**
     * 240 >> 1 = 120.
     */
    private int halfScreenWidth = screenWidth2 >> 1;
    /**
     * 320 >> 1 = 160.
     */
    private int doorY = screenHeight >> 1;
    private int kickRangeX = 14;
    private int jumpHeight = 16;
    private int lifeCounter = 33;
    private int slideStep = 28;
    private int coinCount = 20;
    private int baseSpeed = 8;
    private int bounceLimit = 7;
    private boolean introRunning = true;
    private boolean turning = false;
    private boolean sliding = false;
    private boolean kicking = false;
    private boolean facingRight = true;
    private boolean hurt = false;
    private boolean landing = false;
    private boolean bouncing = false;
    private boolean stunned = false;
    private boolean enraged = false;
    private boolean alertFlag = false;
    private boolean fleeing = false;
    private int bubbleFrame = 44;
    private boolean bubbleActive = false;
    private boolean bonusPending = false;
    private int counter = 0;
    private int bubbleTimer = 0;
    private int difficultyLevel = 41;
    private int fastSpeed = 2;
    private int rankValue = 13;
    private int baseFrame = 6;
    private int ammoCount = 0;
    private int reloadTimer = 3;
    private int chargeToggle = 0;
    private String playerName = "";
    private int bossHealth2 = 30;
    private int bossPhase = 30;
    private int pageStep = 0;
    private int idleState = 1;
    private boolean idleStarted = false;
    private boolean idleArmed = false;
    private boolean idleDone = false;
    private boolean canUseItem = false;
    private boolean idleExtra = false;
    private boolean landed = false;
    private boolean climbUp = false;
    private boolean climbDown = false;
    private boolean pickingUp = false;
    private boolean downFlag = false;
    private boolean actionBusy = false;
    private boolean blockedByWall = false;
    private boolean blockedByItem = false;
    private boolean throwing = false;
    private boolean attackHigh = true;
    private boolean attackStarted = false;
    private boolean attackConnected = false;
    private boolean swinging = false;
    private boolean attackBlocked = false;
    private boolean carryingItem = true;
    private boolean isEnabled = true;
    private boolean knockedBack = false;
    private boolean effectActive = false;
    private boolean effectStart = false;
    private boolean effectDone = false;
    private int bannerY;
    private int effectStep1 = 4;
    private int effectStep2 = 6;
    private int effectStep3 = 10;
    private int hammerX = 0;
    private int hammerY = 0;
    private int cameraYTarget = 0;
    private int dropIndex = 0;
    private int comboOffsetX = 10;
    private int idValue = 20;
    private String messageText = "";
    private boolean messageShown = false;
    private boolean messageDone = false;
    private int score = 0;
    private int displayScore = 0;
    private int scrollOffset = 0;
    private int lineWidth = 13;
    private int columnWidth = 135;
    private String labelText = "";
    private int labelIndex = 0;
    private char[] charBuffer = new char[5];
    private int charX = 2;
    private int charY = 2;
    private int charWidth = 11;
    private int charHeight = 20;
    private int cursorX = 500;
    private int cursorY = 0;
    private int barY = 13;
    private int index = 22;
    private int barRight = 50;
    private int barTarget = 24;
    private int heroSpeed = 14;
    private int fadeLevel = 0;
    private boolean fadingOut = false;
    private int coins = 3;
    private int baseMoves = 3;
    private int livesX = 232;
    private int livesY = 309;
    private int bonusX = 222;
    private int bonusY = 302;
    private String livesText = "";
    private int lives = 4;
    private int baseLimit = 4;
    private int requestCount = 4;
    private int responseCode = 3;
    private int bytesRead = 2;
    private int bytesWritten = 1;
    private int comboTarget = 20;
    private int comboCount = 0;
    private int iconStartX = 161;
    private int iconStartY = 303;
    private int iconSpacing = 14;
    private int coinCount2 = 0;
    private int coinX = 202;
    private int coinY = 13;
    private int coinIconX = 191;
    private int coinIconY = 6;
    private int bgmIndex = 0;
    private String coinText = "";
    private char[] digitChars = new char[2];
    private int digitX = 0;
    private int enemyCount = 0;
    private int enemyCountX = 225;
    private int enemyCountY = 13;
    private int enemyIconX = 213;
    private int enemyIconY = 4;
    private String enemyCountText = "";
    private int bossX = 14;
    /**
     * 320 - 22 = 298.
     */
    private int bossY = screenHeight - 22;
    private int tileIndex = 20;
    /**
     * Starts at -20, one tileIndex to the left of and above the origin. tileIndex must stay
     * declared above, or this would read 0.
     */
    private int itemX = -tileIndex;
    private int itemY = -tileIndex;
    private int bonusCount = -tileIndex;
    private int itemValue = 1000;
    private int itemTimer = 0;
    private int itemInterval = 5;
    private int itemStep = 1;
    private int goalX = 0;
    private int goalY = 0;
    private boolean goalReached = false;
    private int checkpointIndex = 0;
    private int checkpointCount = 0;
    private boolean isCheckpointSet = false;
    private boolean checkpointReached = false;
    private boolean bonusFlag2 = false;
    private boolean bossFlag = false;
    private int flagFrame = 0;
    private int flagImageIndex = 0;
    private int coinFrame = 0;
    private int enemyTile = 30;
    private int hudAlpha = 32;
    private int coinMax = 31;

    /**
     * Sets every counter and table, loads all packed images and menu tables, then restores saved
     * state. Only after all of that does it start the game thread, so run() never sees a
     * half-built canvas.
     */
    public GameCanvas(BogeeExpedition game) {
        enemyMax = 99;
        itemMax = 99;
        enemyHealth = 11;
        enemyDamage = 5;
        enemyArmor = 3;
        enemyScore = 12;
        particleLife = 1;
        particleSpeed = 1;
        particleCount = 0;
        particleMax = 5;
        bonusDx = 0;
        bonusDy = 3;
        hammerOffsetX = 1;
        hammerOffsetY = 2;
        itemDx = 5;
        itemDy = 0;
        itemDz = 0;
        bossIndex = 0;
        bonusShown = false;
        bonusTimer = 0;
        inputState = 10;
        inputCode = 0;
        inputButton = 10;
        inputRepeat = 0;
        inputHold = 0;
        inputLock = 0;
        inputDelay = 15;
        enemySpawnCount = 0;
        enemyWidth = 22;
        enemyHeight = 27;
        keyReleased = 3;
        keyPressed = 8;
        defaultSpeed = 3;
        coinTotal = 0;
        fadeStep = 0;
        fadeTarget = 3;
        fadeDirection = 8;
        pickupWidth = 26;
        sceneCount = 34;
        groundOffset = 5;
        birdSpawnCount = 0;
        maxSpeed = 8;
        baseStep = 3;
        birdWidth = 46;
        dialogSpeaker = 43;
        bossHealth = 200;
        bossSpeed = 20;
        bossDamage = 10;
        // Every per-object array below is sized by inputDelay (15). It must be assigned before
        // these lines, and changing it resizes all of them together. Any index used with one of
        // these arrays must stay below inputDelay.
        objectActive = new boolean[inputDelay];
        enemyX = new int[inputDelay];
        enemyXScaled = new int[inputDelay];
        itemTable = new int[inputDelay];
        enemyY = new int[inputDelay];
        enemyYScaled = new int[inputDelay];
        frameTick = new int[inputDelay];
        indexTable = new int[inputDelay];
        frameIndex2 = new int[inputDelay];
        costTable = new int[inputDelay];
        distanceTable = new int[inputDelay];
        slotVelocity = new int[inputDelay];
        cellFlags = new boolean[inputDelay];
        captured = new boolean[inputDelay];
        objectFlag2 = new boolean[inputDelay];
        damageTable = new int[inputDelay];
        enemyWorldX = new int[inputDelay];
        enemyCol = new int[inputDelay];
        enemyScreenY = new int[inputDelay];
        enemyWorldY = new int[inputDelay];
        enemyRow = new int[inputDelay];
        frameIndex3 = new int[inputDelay];
        animStep = new int[inputDelay];
        enabledFlags = new boolean[inputDelay];
        activeFlags = new boolean[inputDelay];
        onGround = new boolean[inputDelay];
        pickupValue = new int[inputDelay];
        knockedBack2 = new boolean[inputDelay];
        flyingFlags = new boolean[inputDelay];
        pickupVisible = new boolean[inputDelay];
        birdActive = new boolean[inputDelay];
        birdX = new int[inputDelay];
        angleTable = new int[inputDelay];
        birdTileY = new int[inputDelay];
        birdY = new int[inputDelay];
        birdBaseX = new int[inputDelay];
        birdTileX = new int[inputDelay];
        animFrame = new int[inputDelay];
        birdTimer = new int[inputDelay];
        birdHealth = new int[inputDelay];
        birdVelocity = new int[inputDelay];
        birdFlip = new int[inputDelay];
        birdPhase = new int[inputDelay];
        birdStatus = new int[inputDelay];
        birdStep = new int[inputDelay];
        birdAlive = new boolean[inputDelay];
        lockedFlags = new boolean[inputDelay];
        atTarget = new boolean[inputDelay];
        birdBlink = new int[inputDelay];
        attackSteps = 10;
        attackStepSize = 8;
        attackRepeats = 10;
        attackFrame = 0;
        attackVisible = new boolean[inputDelay];
        attackActive = false;
        attackStarting = false;
        attackRecovering = false;
        blinkToggle = false;
        platformTimer = 0;
        rangeMax = 8;
        attacking = new boolean[inputDelay];
        cooldown = new boolean[inputDelay];
        attackPhase = 0;
        cooldownTimer = 0;
        cooldownLimit = 20;
        hasEffect = new boolean[inputDelay];
        blockedFlags = new boolean[inputDelay];
        effectX = new int[inputDelay];
        effectY = new int[inputDelay];
        effectFrame2 = new int[inputDelay];
        alive = new boolean[inputDelay];
        flyerX = new int[inputDelay];
        flyerY = new int[inputDelay];
        endX = new int[inputDelay];
        endY = new int[inputDelay];
        flyerWorldY = new int[inputDelay];
        flyerState = new int[inputDelay];
        pathTable = new int[inputDelay];
        pathIndex = new int[inputDelay];
        pathCount = new int[inputDelay];
        carrySpeed = new int[inputDelay];
        pathStep = new int[inputDelay];
        defaultStep = new int[inputDelay];
        nodeCount = 44;
        nodeIndex = 20;
        nodeLevel = 10;
        nodeFlags = 0;
        doorFlags = new boolean[inputDelay];
        doorLocked = new boolean[inputDelay];
        doorCount = 4;
        doorClosing = false;
        doorOpening = false;
        climbing2 = false;
        pausedCount = 0;
        maxStages = 1;
        maxLevels = 2;
        maxItems = 18;
        maxEnemies = 100;
        maxBullets = 25;
        maxLives = 10;
        enemyTable = new int[inputDelay];
        flyDirection = new int[inputDelay];
        bulletTable = new int[inputDelay];
        effectTable = new int[inputDelay];
        frameLimit = new int[inputDelay];
        posX = new int[inputDelay];
        posY = new int[inputDelay];
        frameIndex = new int[inputDelay];
        mapWidth = 3;
        mapHeight = 0;
        mapFlags = 0;
        // These arrays are sized by mapWidth (3), so mapWidth must be set first.
        tileTable = new int[mapWidth];
        kind = new int[mapWidth];
        amplitude = new int[mapWidth];
        sparkTimer = new int[mapWidth];
        sparkLimit = new int[mapWidth];
        sparkState = new int[mapWidth];
        sparkX = new int[mapWidth];
        sparkY = new int[mapWidth];
        sparkFrame = new int[mapWidth];
        sparkUp = new boolean[mapWidth];
        tileCountX = 0;
        tileCountY = 0;
        isTileSolid = false;
        isTileOpen = false;
        isTileHot = false;
        hotValue = 0;
        coldValue = 0;
        warmValue = 0;
        drawing = false;
        drawX = 0;
        coolLevel = 0;
        // These five values, 29999 to 30003, are the same numbers that appear inside the short
        // sequences below. That keeps them apart from the ordinary entries, which are all far
        // smaller.
        maxHeat = 30000;
        maxCool = 30001;
        maxWarm = 30002;
        maxTiles = 30003;
        minCool = 29999;
        maxColumns = 7;
        commandIndex = 0;
        layerCount = 0;
        layerOffset = 0;
        commandMode = 0;
        bufferIndex = 0;
        baseY = 0;
        // The entries must stay within short range (-32768..32767). The 30000-range values fit.
        scoreSeq = new short[]{
                0, 10, 0, 1, 1, 2, 0, 30000, 52, 146, 30001, 30, 33, 19,
                22, 27, 32, 25, 29999, 38, 26, 23, 29999, 25, 19, 31,
                23, 13, 30000, 52, 160, 30001, 34, 30, 23, 19, 37,
                23, 29999, 41, 19, 27, 38, 15, 15, 15};
        creditsSeq = new short[]{
                0, 10, 0, 1, 1, 1, 0, 30000, 44, 160,
                30001, 23, 42, 27, 38, 27, 32, 25, 29999, 38,
                26, 23, 29999, 25, 19, 31, 23, 15, 15, 15};
        levelSeq = new short[]{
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
        cursorBlocked = false;
        backFlag = false;
        continueFlag = false;
        isDuplicate = false;
        firstRun = false;
        cacheIndex = 26;
        cacheCount = 0;
        cacheSize = 0;
        altX = 26;
        altY = 0;
        altPhase = 0;
        cacheFlags = 15;
        cacheStart = 26;
        cacheEnd = 0;
        cacheValue = 0;
        cacheMark = 5;
        highScoreFlag = true;
        pageIndex = 6;
        level = 1;
        bestLevel = 1;
        maxLevel = 3;
        maxStage = 3;
        bonusStageFlag = false;
        bonusFlag = false;
        isPageReady = false;
        bonus = 0;
        maxFocus = 4;
        isFocused = false;
        advanceFlag = false;
        fadeFrames = 0;
        finishedA = false;
        focusCount = 0;
        isFocusVisible = true;
        isFocusEnabled = true;
        isFocusHeld = true;
        isFocusDone = true;
        helpShown = true;
        finishedFlag = false;
        levelLocked = false;
        effectIndex = 0;
        effectCount = 0;
        effectFlags = new boolean[]{
                false, false, false, false, false,
                false, false, false};
        finishedB = false;
        isEffectDone = false;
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
        elseValue = 0;
        caseValue = 0;
        blockIndex = 0;
        blockCount = 0;
        blockSize = 0;
        blockOffset = 0;
        blockLimit = 0;
        blockMax = 0;
        blockStart = 0;
        blockEnd = 0;
        blockLevel = 0;
        blockDepth = 0;
        continueAvailable = false;
        endPending = false;
        animTick = 0;
        blockValue = 5;
        blockMarker = 5;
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
        hostName = "rec_settings";
        recordStoreA = null;
        bestName = "rec_score";
        bestStore = null;
        mode = 0;
        baseCount = 0;
        savedScore = 0;
        bestScore = 0;
        baseTable = new int[13];
        this.game = game;
        // Switched to full screen before anything is sized or loaded.
        this.setFullScreenMode(true);
        try {
            // A single try covers every resource load. The first failure skips all later loads and
            // leaves their image arrays holding nulls.
            backBuffer = Image.createImage("/spl.aga");

            // Each resource packs several images at fixed byte offsets.
            InputStream is1 = this.getClass().getResourceAsStream("/logo.aga");
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            int ch1;
            while ((ch1 = is1.read()) != -1) bos1.write(ch1);
            byte[] data1 = bos1.toByteArray();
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
            bos1 = null;
            is1 = null;

            InputStream is2 = this.getClass().getResourceAsStream("/s_num.aga");
            ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
            int ch2;
            while ((ch2 = is2.read()) != -1) bos2.write(ch2);
            byte[] data2 = bos2.toByteArray();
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
            bos2 = null;
            is2 = null;

            InputStream is3 = this.getClass().getResourceAsStream("/f.aga");
            ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
            int ch3;
            while ((ch3 = is3.read()) != -1) bos3.write(ch3);
            byte[] data3 = bos3.toByteArray();
            frameImages[0] = Image.createImage(data3, 90, 121);
            frameImages[1] = Image.createImage(data3, 211, 123);
            frameImages[2] = Image.createImage(data3, 334, 129);
            frameImages[3] = Image.createImage(data3, 463, 127);
            frameImages[4] = Image.createImage(data3, 590, 120);
            frameImages[5] = Image.createImage(data3, 710, 124);
            frameImages[6] = Image.createImage(data3, 834, 127);
            frameImages[7] = Image.createImage(data3, 961, 121);
            frameImages[8] = Image.createImage(data3, 1082, 129);
            frameImages[9] = Image.createImage(data3, 1211, 128);
            frameImages[10] = Image.createImage(data3, 1339, 123);
            frameImages[11] = Image.createImage(data3, 1462, 121);
            frameImages[12] = Image.createImage(data3, 1583, 130);
            frameImages[13] = Image.createImage(data3, 1713, 123);
            frameImages[14] = Image.createImage(data3, 1836, 115);
            frameImages[15] = Image.createImage(data3, 1951, 118);
            frameImages[16] = Image.createImage(data3, 2069, 119);
            frameImages[17] = Image.createImage(data3, 2188, 128);
            frameImages[18] = Image.createImage(data3, 2316, 119);
            frameImages[19] = Image.createImage(data3, 2435, 121);
            frameImages[20] = Image.createImage(data3, 2556, 118);
            frameImages[21] = Image.createImage(data3, 2674, 127);
            frameImages[22] = Image.createImage(data3, 2801, 120);
            frameImages[23] = Image.createImage(data3, 2921, 118);
            frameImages[24] = Image.createImage(data3, 3039, 122);
            frameImages[25] = Image.createImage(data3, 3161, 121);
            frameImages[26] = Image.createImage(data3, 3282, 96);
            frameImages[27] = Image.createImage(data3, 3378, 121);
            frameImages[28] = Image.createImage(data3, 3499, 123);
            frameImages[29] = Image.createImage(data3, 3622, 99);
            frameImages[30] = Image.createImage(data3, 3721, 123);
            frameImages[31] = Image.createImage(data3, 3844, 102);
            frameImages[32] = Image.createImage(data3, 3946, 118);
            frameImages[33] = Image.createImage(data3, 4064, 120);
            frameImages[34] = Image.createImage(data3, 4184, 125);
            frameImages[35] = Image.createImage(data3, 4309, 129);
            frameImages[36] = Image.createImage(data3, 4438, 121);
            frameImages[37] = Image.createImage(data3, 4559, 127);
            frameImages[38] = Image.createImage(data3, 4686, 119);
            frameImages[39] = Image.createImage(data3, 4805, 118);
            frameImages[40] = Image.createImage(data3, 4923, 127);
            frameImages[41] = Image.createImage(data3, 5050, 102);
            frameImages[42] = Image.createImage(data3, 5152, 119);
            frameImages[43] = Image.createImage(data3, 5271, 121);
            frameImages[44] = Image.createImage(data3, 5392, 130);
            data3 = null;
            bos3 = null;
            is3 = null;

            InputStream is4 = this.getClass().getResourceAsStream("/m.aga");
            ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
            int ch4;
            while ((ch4 = is4.read()) != -1) bos4.write(ch4);
            byte[] data4 = bos4.toByteArray();
            footerImages[0] = Image.createImage(data4, 90, 123);
            footerImages[1] = Image.createImage(data4, 213, 126);
            footerImages[2] = Image.createImage(data4, 339, 193);
            footerImages[3] = Image.createImage(data4, 532, 137);
            footerImages[4] = Image.createImage(data4, 669, 131);
            // Entries 5 onward are several times larger than the first five. The same contiguous
            // rule holds, for example 800 + 1447 = 2247.
            footerImages[5] = Image.createImage(data4, 800, 1447);
            footerImages[6] = Image.createImage(data4, 2247, 1038);
            footerImages[7] = Image.createImage(data4, 3285, 780);
            footerImages[8] = Image.createImage(data4, 4065, 611);
            footerImages[9] = Image.createImage(data4, 4676, 691);
            footerImages[10] = Image.createImage(data4, 5367, 625);
            footerImages[11] = Image.createImage(data4, 5992, 627);
            footerImages[12] = Image.createImage(data4, 6619, 673);
            footerImages[13] = Image.createImage(data4, 7292, 1093);
            footerImages[14] = Image.createImage(data4, 8385, 943);
            footerImages[15] = Image.createImage(data4, 9328, 1335);
            footerImages[16] = Image.createImage(data4, 10663, 1186);
            footerImages[17] = Image.createImage(data4, 11849, 750);
            footerImages[18] = Image.createImage(data4, 12599, 958);
            footerImages[19] = Image.createImage(data4, 13557, 1103);
            footerImages[20] = Image.createImage(data4, 14660, 838);
            footerImages[21] = Image.createImage(data4, 15498, 693);
            data4 = null;
            bos4 = null;
            is4 = null;

            InputStream is5 = this.getClass().getResourceAsStream("/sb.aga");
            ByteArrayOutputStream bos5 = new ByteArrayOutputStream();
            int ch5;
            while ((ch5 = is5.read()) != -1) bos5.write(ch5);
            byte[] data5 = bos5.toByteArray();
            bannerImages[0] = Image.createImage(data5, 90, 188);
            bannerImages[1] = Image.createImage(data5, 278, 131);
            bannerImages[2] = Image.createImage(data5, 409, 188);
            bannerImages[3] = Image.createImage(data5, 597, 170);
            bannerImages[4] = Image.createImage(data5, 767, 114);
            bannerImages[5] = Image.createImage(data5, 881, 169);
            bannerImages[6] = Image.createImage(data5, 1050, 235);
            bannerImages[7] = Image.createImage(data5, 1285, 193);
            bannerImages[8] = Image.createImage(data5, 1478, 185);
            bannerImages[9] = Image.createImage(data5, 1663, 179);
            bannerImages[10] = Image.createImage(data5, 1842, 204);
            bannerImages[11] = Image.createImage(data5, 2046, 194);
            bannerImages[12] = Image.createImage(data5, 2240, 205);
            bannerImages[13] = Image.createImage(data5, 2445, 260);
            bannerImages[14] = Image.createImage(data5, 2705, 255);
            bannerImages[15] = Image.createImage(data5, 2960, 298);
            bannerImages[16] = Image.createImage(data5, 3258, 153);
            data5 = null;
            bos5 = null;
            is5 = null;

            InputStream is6 = this.getClass().getResourceAsStream("/h.aga");
            ByteArrayOutputStream bos6 = new ByteArrayOutputStream();
            int ch6;
            while ((ch6 = is6.read()) != -1) bos6.write(ch6);
            byte[] data6 = bos6.toByteArray();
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
            bos6 = null;
            is6 = null;

            InputStream is7 = this.getClass().getResourceAsStream("/pl.aga");
            ByteArrayOutputStream bos7 = new ByteArrayOutputStream();
            int ch7;
            while ((ch7 = is7.read()) != -1) bos7.write(ch7);
            byte[] data7 = bos7.toByteArray();
            effectImages[0] = Image.createImage(data7, 90, 225);
            effectImages[1] = Image.createImage(data7, 315, 221);
            effectImages[2] = Image.createImage(data7, 536, 223);
            effectImages[3] = Image.createImage(data7, 759, 226);
            data7 = null;
            bos7 = null;
            is7 = null;

            InputStream is8 = this.getClass().getResourceAsStream("/e_a_2.aga");
            ByteArrayOutputStream bos8 = new ByteArrayOutputStream();
            int ch8;
            while ((ch8 = is8.read()) != -1) bos8.write(ch8);
            byte[] data8 = bos8.toByteArray();
            enemyAnimImages[0] = Image.createImage(data8, 90, 117);
            enemyAnimImages[1] = Image.createImage(data8, 207, 92);
            enemyAnimImages[2] = Image.createImage(data8, 299, 105);
            enemyAnimImages[3] = Image.createImage(data8, 404, 129);
            enemyAnimImages[4] = Image.createImage(data8, 533, 128);
            enemyAnimImages[5] = Image.createImage(data8, 661, 132);
            enemyAnimImages[6] = Image.createImage(data8, 793, 128);
            enemyAnimImages[7] = Image.createImage(data8, 921, 133);
            enemyAnimImages[8] = Image.createImage(data8, 1054, 129);
            enemyAnimImages[9] = Image.createImage(data8, 1183, 132);
            enemyAnimImages[10] = Image.createImage(data8, 1315, 129);
            data8 = null;
            bos8 = null;
            is8 = null;

            InputStream is9 = this.getClass().getResourceAsStream("/j.aga");
            ByteArrayOutputStream bos9 = new ByteArrayOutputStream();
            int ch9;
            while ((ch9 = is9.read()) != -1) bos9.write(ch9);
            byte[] data9 = bos9.toByteArray();
            cloudImages[0] = Image.createImage(data9, 90, 212);
            cloudImages[1] = Image.createImage(data9, 302, 224);
            cloudImages[2] = Image.createImage(data9, 526, 215);
            cloudImages[3] = Image.createImage(data9, 741, 229);
            cloudImages[4] = Image.createImage(data9, 970, 198);
            cloudImages[5] = Image.createImage(data9, 1168, 204);
            cloudImages[6] = Image.createImage(data9, 1372, 207);
            cloudImages[7] = Image.createImage(data9, 1579, 203);
            cloudImages[8] = Image.createImage(data9, 1782, 256);
            cloudImages[9] = Image.createImage(data9, 2038, 256);
            data9 = null;
            bos9 = null;
            is9 = null;
        } catch (Exception e) {
            System.out.println("load main");
        }
        // This runs after the try, so it needs frameImages[0] loaded; a missing image fails here
        // rather than inside the catch.
        baseY = frameImages[0].getWidth();
        // Places the banner so footerImages[8] sits flush with the bottom edge. A footer 40 pixels
        // tall would give 320 - 40 = 280.
        bannerY = screenHeight - footerImages[8].getHeight();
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
        centerX = (screenWidth2 >> 1) - 53;
        // 320 >> 1 = 160, and 160 - 23 = 137.
        centerY = (screenHeight >> 1) - 23;
        // Saved state is restored before the thread starts, so the first frame already sees it.
        loadState();
        // Started last, once every field above is set.
        gameThread = new Thread(this);
        gameThread.start();
    }

}
