/**
 * Scratch arrays allocated once here and reused by callers; contents persist between uses. Names
 * give the screen layout each holds: rectangles and ranges hold 4 ints, offsets and positions 2,
 * and the digit, label and position tables are rows of x, y pairs (statBars rows hold 4).
 * textRegion is not allocated and stays null until assigned.
 */
public final class Buffers
{

    public int scoreDigits[][];
    public int resultDigits[][];
    public int gridRect[];
    public int slotPositions[][];
    public int timerPos[];
    public int statBars[][];
    public int finalDigits[][];
    public int statLabels[][];
    public int cutArea[];
    public int knifeRange[];
    public int powerBar[];
    public int powerClip[];
    public int iconOffset[];
    public int paintResult[][];
    public int quizRows[];
    public int quizMark[];
    public int quizChoices[];
    public int paintArea[];
    public int countPos[];
    public int stageDigits[][];
    public int roundPos[];
    public int reelRect[];
    public int targetPoints[][];
    public int bonusRect[];
    public int gainLabels[][];
    public int starPositions[][];
    public int stageStars[][];
    public short textRegion[];

    public Buffers() {
        scoreDigits = new int[6][2];
        resultDigits = new int[2][2];
        gridRect = new int[4];
        slotPositions = new int[5][2];
        timerPos = new int[2];

        statBars = new int[3][4];
        finalDigits = new int[3][2];
        statLabels = new int[3][2];
        cutArea = new int[4];
        knifeRange = new int[4];
        powerBar = new int[4];
        powerClip = new int[4];
        iconOffset = new int[2];
        paintResult = new int[2][2];
        quizRows = new int[4];
        quizMark = new int[2];
        quizChoices = new int[4];
        paintArea = new int[4];
        countPos = new int[2];
        stageDigits = new int[2][2];
        roundPos = new int[2];
        reelRect = new int[4];
        targetPoints = new int[5][2];
        bonusRect = new int[4];
        gainLabels = new int[3][2];
        starPositions = new int[5][2];
        stageStars = new int[5][2];
    }




}
