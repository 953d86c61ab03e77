/*
 * Holds the shared state behind the game's canvas: screen and view sizes, frame timing, volume
 * steps, animation handles and layout buffers, plus a long run of counters and flags that the one
 * constructor sets to starting values. It is abstract and extends BaseCanvas, so the MIDlet is
 * passed up before any field here is touched. Several fields are static (animators, soundPlayer,
 * activities, maxStage, paused, frameMillis, volumeStep), so every instance reads and writes the
 * same values. frameMillis is read once per construction to derive fps.
 */
import javax.microedition.midlet.MIDlet;

import cylalio.mobile.nokia.game.BaseCanvas;
import cylalio.mobile.wtk.midp20.FontSet;

public abstract class GameScreen extends BaseCanvas
{
    ParticleEmitter[] emitters;
    /**
     * Static, so one array of Behavior state machines is shared by all screens; the constructor
     * does not create it.
     */
    public static Behavior animators[];
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    public static FontSet soundPlayer ;
    TextPager textPager;
    public static int frameMillis = 80;
    public static int volumeStep = 0;
    byte pausedPhase = 0;
    /**
     * paused is static, so pausing seen through one screen is seen by every instance, while
     * pausedPhase is kept per instance.
     */
    public static boolean paused =false;
    /**
     * Starts empty rather than null, so it can be appended to or measured before anything is
     * assigned.
     */
    public String typedKeys = "";
    /**
     * Nine ints, allocated once with the instance and reused.
     */
    int pickBuffer[] = new int[9];
    /**
     * Unlike starAnims, these handle arrays are not allocated here and stay null until assigned.
     */
    short[] stageItemAnim;
    short[] transitionAnim;
    short[] cutAnim;
    short[] brushAnim;
    short[] effectAnim;
    short[] firstFigureAnim;
    short[] secondFigureAnim;
    short[] overlayAnim;
    short[] missAnim;
    /**
     * Animation handles for the five result stars, one row each.
     */
    short[][] starAnims = new short[5][15];
    short[] endingAnim;
    Buffers screenLayout;
    long[] timings = new long[10];
    /**
     * Six durations in milliseconds, ascending from half a second to twenty seconds.
     */
    long[] timeLimits = {500L, 800L, 1200L, 2000L, 10000L, 20000L};
    boolean bossMode = false;
    /**
     * loadChoice and lives start at 1, while most counters start at 0.
     */
    int loadChoice = 1;
    int glyphWidth = 0;
    int lives = 1;
    byte phase = 0;
    int fps;
    /**
     * Static, so it is shared by all screens; the static block sets it to 0 once at class load and
     * no constructor resets it.
     */
    public static int maxStage;
    int[] volumeLevels;

    /**
     * Field initializers such as pickBuffer, timings and chosenAnswers run only after
     * super(midlet) returns, so any code reached from the BaseCanvas constructor sees them as null.
     */
    public GameScreen(MIDlet midlet) {
        super(midlet);
        // Screen and view sizes start equal, at 240 by 320 pixels, and are kept in separate
        // fields.
        screenWidth = 240;
        screenHeight = 320;
        viewWidth = 240;
        viewHeight = 320;
        int[] colors = {13382451, 13382451, 13382451, 13382451, 13382451, 13382451};
        int[] pattern = {1, 0, 2, 0, 1, 0};
        // Integer division: 80 ms per frame gives 1000 / 80 = 12 frames per second, with the half
        // frame dropped.
        // Changing frameMillis only affects screens constructed afterwards.
        fps = 1000 / frameMillis;
        // Six volume levels in steps of 20, from 0 to 100.
        volumeLevels = new int[] {0, 20, 40, 60, 80, 100};
        int[] stepDelays = {-1, fps, -1, -1, -1, fps, fps, 1, -1, fps};
        // These assignments run after every field initializer, so fields declared below the
        // constructor still start from the values set here, while fields with neither an
        // initializer nor an assignment here, such as paddleHeld, keep Java's defaults of false, 0
        // or null.
        stateChanged = false;
        gameInProgress = false;
        actorCount = 0;
        maxScore = 0;
        actorLevel = 0;
        fromStory = false;
        stageScore = 0;
        bonus = 0;
        deadline = 20000;
        active = true;
        long[] levelTimes = {40000L, 60000L, 60000L, 40000L, 60000L, 60000L, 40000L, 60000L, 20000L, 20000L, 20000L, 20000L,
                60000L, 30000L, 20000L, 60000L, 20000L, 300000L, 999000L};
        transitionTick = 0;
        particleCount = 10;
        nextPhase = 0;
        blinkCounter = 0;
        directionHeld = new boolean[5];
        long[] roundTimes = {24000L, 23000L, 28000L, 31000L, 29000L};
        wave = 0;
        brushX = 0;
        // routeActive, routes and routeProgress are all sized ten, so index i names the same route
        // in each.
        routeActive = new boolean[10];
        // Ten routes of four points, each point an x,y pair; routeProgress holds each route's
        // progress from 0 to 100.
        routes = new int[10][4][2];
        routeProgress = new int[10];
        brushY = 0;
        totalScore = 0;
        scrollOffsets = new int[2];
        confirmChoice = 0;
        digitSpacing = 0;
        endingType = 0;
        firstPose = 0;
        itemShrink = 0;
        arrivalStep = 0;
        frameTick = 0;
        tutorialStep = 0;
        helpPage = 0;
        blinkOn = false;
        // multiplier starts at 1 rather than 0.
        multiplier = 1;
        cutStage = 0;
        knifeX = 0;
        piecesWanted = 0;
        sliceCount = 0;
        lastCutX = 0;
        cutGrade = 0;
        powerSwinging = false;
        powerLevel = 0;
        powerSpeed = 0;
        powerFalling = false;
        quizCursor = 0;
        quizRow = 0;
        quizStage = 0;
        helpScroll = 0;
        paintRounds = 0;
        paintStage = 0;
        paintGrade = 0;
        strokeIndex = 0;
        // maxStrokes / strokeStep = 50 / 5 gives ten steps.
        maxStrokes = 50;
        strokeStep = 5;
        endingStage = 0;
        bonusState = 0;
        reactionState = 0;
        mistakes = 0;
        hasSaveData = false;
        paintRound = 0;
        paintTotal = 0;
        pauseMenuIndex = 0;
        storyRound = 0;
        choiceIndex = 0;
        choiceOption = 0;
        choiceOpen = false;
        choiceMade = false;
        stepIndex = 0;
        pendingScore = 0;
        bannerStep = 0;
        quizGrade = 0;
        reelTravel = 0;
        reelMove = 0;
        dropping = false;
        itemsPlaced = 0;
        reelAway = false;
        poseSliding = false;
        roundOver = false;
        reelOffset = 0;
        resultStage = 0;
        bounceStep = 0;
        reelIndex = 0;
        resultShown = false;
        bossAnswer = 0;
        stroking = false;
        selectedActor = 0;
        elapsedSeconds = 0;
        settingRow = 0;
        starCount = 0;
        strokeStartX = 0;
        strokeStartY = 0;
        waitingInput = false;
        fadeLevel = 0;
        reelShift = 0;
        reelCount = 0;
        secondPose = 0;
        // soundPlayer is static, so each new screen replaces the sound player used by all instances.
        soundPlayer = new FontSet();

    }

    /**
     * Runs once when the class is loaded, before any constructor; it only sets maxStage to 0, so a
     * value written to maxStage later is kept across new screens.
     */
    static
    {
        int[] x = {0, 150, 200, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 };
        maxStage = 0;
    }

    boolean stateChanged;
    boolean gameInProgress;
    public int actorCount;
    public int maxScore;
    public int actorLevel;
    boolean fromStory;
    int stageScore;
    int bonus;
    int deadline;
    public boolean active;
    int transitionTick;
    int particleCount;
    int nextPhase;
    int blinkCounter;
    boolean directionHeld[];
    int wave;
    int brushX;
    boolean routeActive[];
    int routes[][][];
    int routeProgress[];
    int brushY;
    int totalScore;
    int scrollOffsets[];
    boolean paddleHeld;
    int confirmChoice;
    int digitSpacing;
    int endingType;
    int firstPose;
    int itemShrink;
    /**
     * Static like animators, so all instances share one array; the constructor never assigns it.
     */
    public static Actor[] activities;
    int arrivalStep;
    int frameTick;
    int tutorialStep;
    int helpPage;
    boolean blinkOn;
    int multiplier;
    int cutStage;
    int knifeX;
    int piecesWanted;
    int sliceCount;
    int lastCutX;
    int cutGrade;
    boolean powerSwinging;
    int powerLevel;
    int powerSpeed;
    boolean powerFalling;
    /**
     * chosenAnswers, answerCorrect and questions are parallel arrays; index i describes the same
     * quiz row in all three.
     */
    int chosenAnswers[] = new int[3];
    boolean answerCorrect[] = new boolean[3];
    int questions[] = new int[3];
    int quizCursor;
    int quizRow;
    int quizStage;
    int helpScroll;
    int paintRounds;
    int paintStage;
    int paintGrade;
    int strokeIndex;
    int maxStrokes;
    int strokeStep;
    int endingStage;
    int bonusState;
    int reactionState;
    int mistakes;
    boolean hasSaveData;
    int paintRound;
    int paintTotal;
    int pauseMenuIndex;
    int storyRound;
    int choiceIndex;
    int choiceOption;
    boolean choiceOpen;
    boolean choiceMade;
    int stepIndex;
    int pendingScore;
    int bannerStep;
    int quizGrade;
    int reelTravel;
    int reelMove;
    boolean dropping;
    int itemsPlaced;
    boolean reelAway;
    boolean poseSliding;
    boolean roundOver;
    int reelOffset;
    int resultStage;
    int bounceStep;
    int reelIndex;
    boolean resultShown;
    int bossAnswer;
    boolean stroking;
    int selectedActor;
    int elapsedSeconds;
    int settingRow;
    int starCount;
    int strokeStartX;
    int strokeStartY;
    boolean waitingInput;
    int fadeLevel;
    int reelShift;
    int reelCount;
    int secondPose;

}
