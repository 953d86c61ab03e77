/*
 * Checks the scoring, reward, reel, ending, animation and save rules by setting the game screen's
 * fields directly and calling its methods by name through Game.call, with the game left on its
 * menu. Each helper writes just the inputs one rule reads, calls that rule's methods in the game's
 * order, and returns the result field, so each test reads as a table of inputs and outcomes. The
 * tests share the screen and the static tables, so each sets what it reads before its call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cylalio.mobile.AppContext;
import cylalio.mobile.RandomUtil;

/**
 * The rules the jobs rest on, through the game screen's own methods, with the game on its menu.
 */
public class RulesTest {
    static GameScreen2 screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Game.startToMenu();
    }

    /**
     * Cuts pieces of the given widths in the given seconds; returns the grade.
     */
    private static int cut(int wanted, int[] widths, int seconds) throws Exception {
        // scoreCuts reads piecesWanted, the widths in column 2 of cutSlices, and timings[9] as the
        // start time, so moving the start back by the given seconds stands for that much play. It
        // must run before finishCuttingGame, which sets cutGrade and gainedStats[0].
        screen.piecesWanted = wanted;
        screen.sliceCount = widths.length;
        for (int i = 0; i < widths.length; i++) {
            TableData.cutSlices[i][2] = widths[i];
        }
        screen.timings[9] = System.currentTimeMillis() - seconds * 1000L;
        Game.call("scoreCuts");
        Game.call("finishCuttingGame");
        return screen.cutGrade;
    }

    @Test
    public void cuttingScoresEvenSlicesAndTheWantedCount() throws Exception {
        // The knife range is 200, so eight slices of 25 divide it exactly.
        int range = screen.screenLayout.knifeRange[2];
        assertEquals(200, range);
        // Grade 0 gains 10 and grade 8 gains 2, so in these cases the gain is 10 minus the grade.
        assertEquals("even slices", 0, cut(8, new int[] {25, 25, 25, 25, 25, 25, 25, 25}, 5));
        assertEquals(10, TableData.gainedStats[0]);
        // The widths 35 and 20 are 10 and 5 pixels off the even 25, which makes 15 pixels in all.
        assertEquals("15 pixels off: 85 points", 1, cut(8, new int[] {25, 35, 20, 25, 25, 25, 25, 25}, 5));
        assertEquals("two pieces short: 80 points", 1, cut(10, new int[] {25, 25, 25, 25, 25, 25, 25, 25}, 5));
        assertEquals("no points left", 8, cut(8, new int[] {25, 200, 0, 200, 0, 0, 0, 0}, 5));
        assertEquals(2, TableData.gainedStats[0]);
        // 24 s over 8 pieces is 3 s a piece and cuts the gain from 10 to 8. 32 s is 4 s a piece
        // and cuts it to 6.
        cut(8, new int[] {25, 25, 25, 25, 25, 25, 25, 25}, 24);
        assertEquals("3 s a piece costs 2", 8, TableData.gainedStats[0]);
        cut(8, new int[] {25, 25, 25, 25, 25, 25, 25, 25}, 32);
        assertEquals("4 s a piece costs 4", 6, TableData.gainedStats[0]);
    }

    @Test
    public void quizGradeCountsWrongAnswersAndSetsTheGain() throws Exception {
        // Sets up the quiz on its first row with questions 0, 1 and 2. The cursor index is row * 3
        // plus the choice, and (answer + 1) % 3 is always a wrong choice.
        screen.phase = 25;
        screen.quizStage = 1;
        screen.quizRow = 0;
        screen.questions = new int[] {0, 1, 2};
        for (int row = 0; row < 3; row++) {
            screen.quizCursor = row * 3 + (TableData.quizAnswers[row] + 1) % 3;
            Game.call("handleGameKey", Game.FIRE, 8);
            assertFalse(screen.answerCorrect[row]);
        }
        assertEquals("three wrong stays on the last grade", 8, screen.quizGrade);
        // Grades 0, 3, 6 and 8 give gains of 5, 3, 0 and 0.
        int[] grades = {0, 3, 6, 8};
        int[] gains = {5, 3, 0, 0};
        for (int i = 0; i < grades.length; i++) {
            screen.quizGrade = grades[i];
            Game.call("finishQuizGame");
            assertEquals(gains[i], TableData.gainedStats[1]);
        }
    }

    /**
     * Ends a painting round with the given targets painted; returns its grade.
     */
    private static int paintRound(int painted) throws Exception {
        // Marks the first targets out of 10 as painted. The round is then graded after setting
        // wave to 5 and calling nextWave and nextRound in that order.
        for (int i = 0; i < 10; i++) {
            TableData.targetsPainted[i] = i < painted;
        }
        screen.wave = 5;
        Game.call("nextWave");
        Game.call("nextRound");
        return screen.paintGrade;
    }

    @Test
    public void paintingRoundEndsAfterFiftyStrokes() throws Exception {
        Game.call("openPaintingGame");
        screen.paintStage = 1;
        // At stroke 48, one released key makes it 49 and painting goes on. The next release makes
        // 50 and moves paintStage to 2.
        screen.strokeIndex = 48;
        screen.keyReleased(Game.RIGHT);
        assertEquals("a released key ends a stroke", 49, screen.strokeIndex);
        assertEquals(1, screen.paintStage);
        screen.keyReleased(Game.RIGHT);
        assertEquals("the fiftieth stroke ends the round", 2, screen.paintStage);
    }

    @Test
    public void paintingGradesRoundsAndAveragesEachGameOnItsOwn() throws Exception {
        screen.paintTotal = 0;
        Game.call("openPaintingGame");
        // Three rounds: 10 painted grades 0, 6 grades 3, and none would be 9 but stays at 8. The
        // average (0 + 3 + 8) / 3 is 3 in integer division, and the finished game sets paintStage
        // to 4.
        screen.paintRounds = 3;
        screen.timings[9] = System.currentTimeMillis();
        assertEquals(0, paintRound(10));
        assertEquals(3, paintRound(6));
        assertEquals("9 from nothing painted stays on the last grade", 8, paintRound(0));
        assertEquals(4, screen.paintStage);
        assertEquals((0 + 3 + 8) / 3, screen.paintTotal);
        // An average of 3 gains 2.
        Game.call("finishPaintGame");
        assertEquals(2, TableData.gainedStats[1]);

        // Reopening starts a new average: 7 painted grades 2 and 5 grades 4, so the total is 3 and
        // the first game's rounds are not mixed in.
        Game.call("openPaintingGame");
        screen.paintRounds = 2;
        paintRound(7);
        paintRound(5);
        assertEquals("the second game's own average", (2 + 4) / 2, screen.paintTotal);
    }

    @Test
    public void starsFollowTheScorePercentage() throws Exception {
        // With 120 as the best score, the star boundaries fall at 40, 60, 80 and 90 percent. That
        // means 48, 72, 96 and 108 points give 2 to 5 stars, and anything below 48 gives 1.
        screen.maxScore = 120;
        int[] scores = {0, 47, 48, 71, 72, 95, 96, 107, 108, 120};
        int[] stars = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        for (int i = 0; i < scores.length; i++) {
            screen.stageScore = scores[i];
            Game.call("computeStars");
            assertEquals(scores[i] + " of 120", stars[i], screen.starCount);
        }
    }

    /**
     * The story reward for stars and seconds, on the newest stage or a replay.
     */
    private static int storyReward(int stars, int seconds, boolean replay) throws Exception {
        // With maxStage at 2, stage 2 is the newest and stage 1 is a replay. The reward is
        // whatever finishStoryGame adds to stat 1.
        GameScreen.maxStage = 2;
        screen.currentStage = replay ? 1 : 2;
        screen.starCount = stars;
        screen.elapsedSeconds = seconds;
        int before = TableData.stats[1];
        Game.call("finishStoryGame");
        return TableData.stats[1] - before;
    }

    @Test
    public void storyRewardFallsWithTimeAndHalvesOnAReplay() throws Exception {
        // Five stars under 180 s give 5, dropping to 4 at 180 s and to 3 by 240 s, while one star
        // at 300 s gives nothing. A replay halves 5 to 2 in integer division.
        assertEquals(5, storyReward(5, 179, false));
        assertEquals(4, storyReward(5, 180, false));
        assertEquals(3, storyReward(5, 240, false));
        assertEquals(0, storyReward(1, 300, false));
        assertEquals(2, storyReward(5, 179, true));
    }

    @Test
    public void reelWrapsAroundAndRemovesDroppedItems() throws Exception {
        TableData.reelItems[0] = 5;
        TableData.reelItems[1] = 7;
        TableData.reelItems[2] = 9;
        TableData.reelItems[3] = 2;
        screen.reelCount = 4;
        screen.reelIndex = 0;
        // Move 1 steps back from index 0 and wraps to 3, and move 2 steps forward from 3 and wraps
        // to 0.
        screen.reelMove = 1;
        Game.call("stopScrolling");
        assertEquals("right from the first wraps to the last", 3, screen.reelIndex);
        screen.reelMove = 2;
        Game.call("stopScrolling");
        assertEquals(0, screen.reelIndex);
        // Removing the last item, at index 3, drops the count to 3, counts one placed item and
        // wraps the index to 0. The items before it stay put, and slot 7 becomes -1.
        screen.reelIndex = 3;
        screen.itemsPlaced = 0;
        Game.call("removeItem");
        assertEquals(3, screen.reelCount);
        assertEquals(1, screen.itemsPlaced);
        assertEquals("past the end wraps to the first", 0, screen.reelIndex);
        assertArrayEquals(new int[] {5, 7, 9}, new int[] {TableData.reelItems[0], TableData.reelItems[1], TableData.reelItems[2]});
        assertEquals("the removed slot moves to the end", -1, TableData.reelItems[7]);
        // Removing index 1 shifts the 9 down into it.
        screen.reelIndex = 1;
        Game.call("removeItem");
        assertEquals(9, TableData.reelItems[1]);
        // A bound of 0 returns 0.
        assertEquals(0, RandomUtil.nextInt(0));
    }

    @Test
    public void wrongItemsMissesAndWrongAnswersCostPoints() throws Exception {
        screen.currentStage = 0;
        screen.stepIndex = 0;
        screen.itemsPlaced = 0;
        screen.reelCount = 8;
        screen.reelIndex = 0;
        screen.stageScore = 100;
        screen.mistakes = 0;
        // itemTable[0][0][1] is wanted but is not next in order, so dropping it costs 10 points.
        // itemTable[0][0][0] is next and costs nothing.
        TableData.reelItems[0] = TableData.itemTable[0][0][1];
        assertTrue("a wanted item", (Boolean) Game.call("canMatch"));
        Game.call("dropItem");
        assertEquals("out of order costs 10", 90, screen.stageScore);
        TableData.reelItems[0] = TableData.itemTable[0][0][0];
        Game.call("dropItem");
        assertEquals("the next item in order is free", 90, screen.stageScore);
        // Item 36 is not wanted at this step, so canMatch is false and penalizeMiss takes 5
        // points. After the out-of-order drop and the miss, mistakes is 2.
        TableData.reelItems[0] = 36;
        assertFalse((Boolean) Game.call("canMatch"));
        Game.call("penalizeMiss");
        assertEquals("an unwanted item costs 5", 85, screen.stageScore);
        assertEquals(2, screen.mistakes);

        // A boss question in phase 27. bossAnswer is set one past the right answer for stage 0,
        // step 1, so FIRE answers wrongly, takes the score from 85 to 55 and moves on to step 2.
        screen.phase = 27;
        screen.storyRound = 2;
        screen.bonusState = 0;
        screen.reelAway = false;
        screen.bossMode = true;
        screen.stepIndex = 1;
        screen.bossAnswer = (TableData.answerTable[0][1] + 1) % 3;
        Game.call("handleGameKey", Game.FIRE, 8);
        assertEquals("a wrong answer costs 30", 55, screen.stageScore);
        assertEquals(3, screen.mistakes);
        assertEquals("the answer ends the step", 2, screen.stepIndex);
    }

    private static int ending(int stat0, int stat1, int stat2) throws Exception {
        // All three stats are set in each case, so stats left by earlier tests cannot change the
        // ending.
        TableData.stats[0] = stat0;
        TableData.stats[1] = stat1;
        TableData.stats[2] = stat2;
        Game.call("chooseEnding");
        return screen.endingType;
    }

    @Test
    public void endingFollowsTheStats() throws Exception {
        assertEquals(0, ending(80, 80, 95));
        assertEquals(2, ending(96, 96, 80));
        assertEquals(1, ending(60, 60, 90));
        assertEquals(1, ending(60, 80, 60));
        assertEquals(3, ending(70, 80, 70));
    }

    @Test
    public void speakerSlidesInByItsVelocity() throws Exception {
        screen.currentStage = 0;
        screen.dialogueLine = 0;
        // init(1) resets the speaker's animator before slideInSpeaker starts it. Each update of 12
        // moves offsetX by half of the remaining distance, so six updates add 10, 5, 2 and 1, for
        // 18.
        GameScreen.animators[1].init(1);
        Game.call("slideInSpeaker");
        for (int i = 0; i < 6; i++) {
            GameScreen.animators[1].update(12);
        }
        assertEquals("20 halves into 10 + 5 + 2 + 1", 18, GameScreen.animators[1].offsetX);
    }

    @Test
    public void aTimedActionEndsOnTime() {
        Behavior speaker = GameScreen.animators[0];
        speaker.init(0);
        // setAction(1, 2) shows frame 1 for two updates and then returns to frame 0.
        speaker.setAction(1, 2);
        assertEquals(1, speaker.frameIndex);
        speaker.update(12);
        speaker.update(12);
        assertEquals("back to the idle frame", 0, speaker.frameIndex);
    }

    @Test
    public void progressSurvivesSavingAndReopeningTheStore() throws Exception {
        int[] stats = {11, 22, 33};
        System.arraycopy(stats, 0, TableData.stats, 0, 3);
        GameScreen.maxStage = 3;
        screen.actorLevel = 2;
        TableData.starsPerStage[2] = 4;
        // Saves known values, clears them in memory, then shuts the store and opens a new
        // instance, so loadProgress can only get them back from what was written.
        Game.call("saveProgress");
        TableData.stats[1] = 0;
        GameScreen.maxStage = 0;
        screen.actorLevel = 0;
        TableData.starsPerStage[2] = 0;

        screen.recordStore.shutdown(true);
        screen.recordStore = AppContext.getInstance(null);
        Game.call("loadProgress");
        assertArrayEquals(stats, new int[] {TableData.stats[0], TableData.stats[1], TableData.stats[2]});
        assertEquals(3, GameScreen.maxStage);
        assertEquals(2, screen.actorLevel);
        assertEquals(4, TableData.starsPerStage[2]);
        assertEquals(1, screen.recordStore.getInt("use", 0));
    }
}
