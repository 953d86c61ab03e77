import javax.microedition.midlet.MIDlet;

import cylalio.mobile.nokia.game.BaseCanvas;
import cylalio.mobile.wtk.midp20.FontSet;

/**
 * Abstract base for the game canvas that holds the shared game state. Static fields are shared by
 * every instance and keep their values when a new screen is constructed in the same VM.
 */
public abstract class GameScreen extends BaseCanvas
{
    ParticleEmitter[] sprites;
    public static Behavior tileSets[];
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    public static FontSet fontSet ;
    TextPager menu;
    public static int frameRate = 80;
    public static int tickCount = 0;
    byte mode = 0;
    public static boolean paused =false;
    public String message = "";
    int pickBuffer[] = new int[9];
    short[] layerA;
    short[] layerB;
    short[] layerC;
    short[] layerD;
    short[] layerE;
    short[] layerF;
    short[] layerG;
    short[] layerH;
    short[] layerI;
    /**
     * Five rows of 15 tiles.
     */
    short[][] tileMap = new short[5][15];
    short[] layerJ;
    Buffers cursor;
    long[] timings = new long[10];
    /**
     * Ascending limits; index 0 is the shortest.
     */
    long[] timeLimits = {500L, 800L, 1200L, 2000L, 10000L, 20000L};
    boolean started2 = false;
    int level = 1;
    int score = 0;
    int lives = 1;
    byte phase = 0;
    int frameDelay2;
    public static int sessionCount;
    int[] stepOffsets;

    /**
     * Field initializers such as pickBuffer, timings and heroX run only after super(midlet)
     * returns, so any code reached from the BaseCanvas constructor sees them as null.
     */
    public GameScreen(MIDlet midlet) {
        super(midlet);
        screenWidth = 240;
        screenHeight = 320;
        viewWidth = 240;
        viewHeight = 320;
        int[] colors = {13382451, 13382451, 13382451, 13382451, 13382451, 13382451};
        int[] pattern = {1, 0, 2, 0, 1, 0};
        // Integer division: 1000 / 80 = 12 ms per frame, with the half millisecond dropped.
        // Changing frameRate only affects screens constructed afterwards.
        frameDelay2 = 1000 / frameRate;
        // Six offsets in steps of 20, from 0 to 100.
        stepOffsets = new int[] {0, 20, 40, 60, 80, 100};
        int[] stepDelays = {-1, frameDelay2, -1, -1, -1, frameDelay2, frameDelay2, 1, -1, frameDelay2};
        over = false;
        won = false;
        currentIndex = 0;
        maxScore = 0;
        wrongAttempts = 0;
        paintMenu = false;
        tableRow = 0;
        tableCol = 0;
        deadline = 20000;
        active = true;
        long[] levelTimes = {40000L, 60000L, 60000L, 40000L, 60000L, 60000L, 40000L, 60000L, 20000L, 20000L, 20000L, 20000L,
                60000L, 30000L, 20000L, 60000L, 20000L, 300000L, 999000L};
        spawnCount = 0;
        spawnLimit = 10;
        killCount = 0;
        hitCount = 0;
        flags = new boolean[5];
        long[] roundTimes = {24000L, 23000L, 28000L, 31000L, 29000L};
        wave = 0;
        waveStep = 0;
        visited = new boolean[10];
        // Ten routes of up to four points, each point an x,y pair; routeLengths holds the used
        // count for each route.
        routes = new int[10][4][2];
        routeLengths = new int[10];
        routeIndex = 0;
        routeStep = 0;
        routePos = new int[2];
        paddleX = 0;
        ballX = 0;
        ballY = 0;
        ballDX = 0;
        ballDY = 0;
        powerUp = 0;
        powerTimer = 0;
        shieldTimer = 0;
        bossPhase = 0;
        bossAlive = false;
        multiplier = 1;
        gemCount = 0;
        coinCount = 0;
        keyCount = 0;
        doorOpen = 0;
        trapCount = 0;
        trapTimer = 0;
        jumping = false;
        jumpTimer = 0;
        fallSpeed = 0;
        onGround = false;
        enemyCount = 0;
        enemyIndex = 0;
        itemCount = 0;
        itemIndex = 0;
        bulletCount = 0;
        bulletIndex = 0;
        explosionCount = 0;
        explosionIndex = 0;
        // healthMax / healthStep = 50 / 5 gives ten steps.
        healthMax = 50;
        healthStep = 5;
        ammo = 0;
        reloadTimer = 0;
        recoilTimer = 0;
        stunTimer = 0;
        invulnerable = false;
        blinkTimer = 0;
        damageDealt = 0;
        damageTaken = 0;
        checkpoint = 0;
        restartCount = 0;
        pauseCount = 0;
        sfxMuted = false;
        musicMuted = false;
        pressedUp = 0;
        pressedDown = 0;
        pressedLeft = 0;
        pressedRight = 0;
        pressedFire = 0;
        lastKey = 0;
        keyRepeat = false;
        repeatTimer = 0;
        dirty = false;
        needsRedraw = false;
        rebuildMap = false;
        mapWidth = 0;
        mapHeight = 0;
        tileSize = 0;
        scrollX = 0;
        scrollLocked = false;
        cameraY = 0;
        followHero = false;
        timerTicks = 0;
        bestScore = 0;
        bestTime = 0;
        lastScore = 0;
        lastTime = 0;
        lastLevel = 0;
        newRecord = false;
        fadeLevel = 0;
        fadeTimer = 0;
        fadeStep = 0;
        fadeTarget = 0;
        // fontSet is static, so each new screen replaces the font set used by all instances.
        fontSet = new FontSet();

    }

    static
    {
        int[] x = {0, 150, 200, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 };
        sessionCount = 0;
    }

    boolean over;
    boolean won;
    public int currentIndex;
    public int maxScore;
    public int wrongAttempts;
    boolean paintMenu;
    int tableRow;
    int tableCol;
    int deadline;
    public boolean active;
    int spawnCount;
    int spawnLimit;
    int killCount;
    int hitCount;
    boolean flags[];
    int wave;
    int waveStep;
    boolean visited[];
    int routes[][][];
    int routeLengths[];
    int routeIndex;
    int routeStep;
    int routePos[];
    boolean paddleHeld;
    int paddleX;
    int ballX;
    int ballY;
    int ballDX;
    int ballDY;
    public static Actor[] effects;
    int powerUp;
    int powerTimer;
    int shieldTimer;
    int bossPhase;
    boolean bossAlive;
    int multiplier;
    int gemCount;
    int coinCount;
    int keyCount;
    int doorOpen;
    int trapCount;
    int trapTimer;
    boolean jumping;
    int jumpTimer;
    int fallSpeed;
    boolean onGround;
    /**
     * heroX, heroAlive and heroY are parallel arrays; index i describes the same hero in all
     * three.
     */
    int heroX[] = new int[3];
    boolean heroAlive[] = new boolean[3];
    int heroY[] = new int[3];
    int enemyCount;
    int enemyIndex;
    int itemCount;
    int itemIndex;
    int bulletCount;
    int bulletIndex;
    int explosionCount;
    int explosionIndex;
    int healthMax;
    int healthStep;
    int ammo;
    int reloadTimer;
    int recoilTimer;
    int stunTimer;
    boolean invulnerable;
    int blinkTimer;
    int damageDealt;
    int damageTaken;
    int checkpoint;
    int restartCount;
    int pauseCount;
    boolean sfxMuted;
    boolean musicMuted;
    int pressedUp;
    int pressedDown;
    int pressedLeft;
    int pressedRight;
    int pressedFire;
    int lastKey;
    boolean keyRepeat;
    int repeatTimer;
    boolean dirty;
    boolean needsRedraw;
    boolean rebuildMap;
    int mapWidth;
    int mapHeight;
    int tileSize;
    int scrollX;
    boolean scrollLocked;
    int cameraY;
    boolean followHero;
    int timerTicks;
    int bestScore;
    int bestTime;
    int lastScore;
    int lastTime;
    int lastLevel;
    boolean newRecord;
    int fadeLevel;
    int fadeTimer;
    int fadeStep;
    int fadeTarget;

}
