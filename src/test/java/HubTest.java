/*
 * Drives one game from a new start into the hub, and its tests must run in name order because each
 * starts where the last one left off, on one screen and the static game tables. The class setup
 * reaches the menu and keys in 1478 to switch on the test mode. The tests then enter the hub, play
 * the cutting game, pass the stats screen, play the quiz and the painting game, and finally pause
 * and resume. Each mini-game test reads the stat before the game finishes and checks that it rose
 * by exactly the gain recorded in TableData.gainedStats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game: the hub, its three mini-games, the stats screen, and pause. The test mode (1478)
 * lets 0 bring in the quiz and the painting game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubTest {
    /**
     * Set once by start and used by every test; none of the tests reset it or the static
     * GameScreen and TableData fields.
     */
    static GameScreen2 screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Game.startToMenu();
        // These are the key codes for the digits 1, 4, 7 and 8, and the assertion checks that the
        // test mode is now on, which openNewActivity relies on.
        Game.press(49, 52, 55, 56);
        assertTrue(screen.cheatMode);
    }

    @Test
    public void test1NewGameGoesThroughIntroAndStageSelectToTheHub() throws Exception {
        Game.newGameToHub();
        // A new game starts with stat 0 at 10, stat 2 at 35 and no stage cleared.
        assertEquals(10, TableData.stats[0]);
        assertEquals(35, TableData.stats[2]);
        assertEquals(0, GameScreen.maxStage);
        assertEquals("the tutorial starts", 1, screen.tutorialStep);
        // Two actors stand in the hub before the tutorial adds the cutting game's actor, which
        // test2 sees as the count rising to 3.
        assertEquals(2, screen.actorCount);
        assertEquals(1, screen.pendingMusic);
        assertEquals("entering the hub saves", 1, screen.recordStore.getInt("use", 0));
    }

    @Test
    public void test2HubTutorialBringsInTheCuttingGame() throws Exception {
        Game.tutorialToCutting();
        assertEquals(0, screen.tutorialStep);
        assertEquals(3, screen.actorCount);
        assertEquals(0, GameScreen.activities[0].type);
        // The new activity must sit in the first slot of the hub layout, with its y taken from
        // slotPositions[0][1].
        assertEquals(GameScreen.activities[0].y, screen.screenLayout.slotPositions[0][1]);
        assertEquals(1, screen.actorLevel);
    }

    @Test
    public void test3CuttingGameGainsStatZeroByItsGrade() throws Exception {
        int before = TableData.stats[0];
        // Two FIREs open and start the cutting game, and pendingMusic becomes 2 once play begins.
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals("the cutting music starts with play", 2, screen.pendingMusic);
        Game.playCutting();
        assertTrue(screen.sliceCount > 1);
        // Slice 0 is the first cut, and the widths of slices 1 to sliceCount - 1 (column 2 of
        // cutSlices) are summed to check that they reach from the cut area's left edge to slice
        // 0's column 0.
        int width = 0;
        for (int i = 1; i < screen.sliceCount; i++) {
            width += TableData.cutSlices[i][2];
        }
        // a last piece of a pixel or less is not counted
        assertEquals("the later slices fill the area left of the first cut",
                TableData.cutSlices[0][0] - screen.screenLayout.cutArea[0], width, 1);
        int gain = TableData.gainedStats[0];
        // The gain can be at most 10 minus the grade, so a grade-0 cut can gain up to 10, as
        // RulesTest shows.
        assertTrue(gain > 0 && gain <= 10 - screen.cutGrade);
        assertEquals(before + gain, TableData.stats[0]);
        assertEquals(16, screen.pendingMusic);
    }

    @Test
    public void test4StatsScreenCountsUpToTheStatsAndReturnsToTheHub() throws Exception {
        Game.press(Game.FIRE);
        // FIRE on the gains screen leads to the stats screen, phase 23. Its shown values count up
        // toward the real stats, so the test polls for up to 5 s instead of checking at once.
        Game.waitForState(5, 23);
        Game.waitFor("the bars to fill", 5000, new Game.Condition() {
            public boolean holds() {
                return TableData.shownStats[0] == TableData.stats[0] && TableData.shownStats[2] == TableData.stats[2];
            }
        });
        Game.press(Game.FIRE);
        Game.waitForState(5, 0);
        // arrivalStep is 0 here, and openNewActivity later waits for it to reach 3 while a new
        // activity slides in.
        assertEquals(0, screen.arrivalStep);
        assertEquals(1, screen.pendingMusic);
    }

    @Test
    public void test5HubSelectionMovesAndAPlayedGameWaitsForTheNextLevel() throws Exception {
        // UP at the top stays on actor 0. Four DOWNs stop at actorCount - 1 (index 2 with three
        // actors), so the selection clamps at both ends.
        Game.press(Game.UP);
        assertEquals(0, screen.selectedActor);
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN);
        assertEquals(screen.actorCount - 1, screen.selectedActor);
        Game.press(Game.UP, Game.UP, Game.UP);
        assertEquals(0, screen.selectedActor);
        // usedActions[0] marks the cutting game as played this level, so FIRE on it leaves phase
        // at 0 instead of opening the game.
        assertTrue(TableData.usedActions[0]);
        Game.press(Game.FIRE);
        assertEquals("the cutting game was played this level", 0, screen.phase);
    }

    @Test
    public void test6QuizGainsStatOneByItsGrade() throws Exception {
        // Brings in the quiz, activity type 1, which opens as phase 25.
        openNewActivity(1, 25);
        Game.press(Game.FIRE);
        assertEquals(2, screen.pendingMusic);
        // Each row moves the cursor down from the top choice as many times as the answer index.
        // The third row picks (answer + 1) % 3, which is always wrong; for example, answer 2 picks
        // 0. One wrong answer out of three gives grade 3 and a gain of 3.
        for (int row = 0; row < 3; row++) {
            int answer = TableData.quizAnswers[screen.questions[row]];
            // the last answer is wrong
            int pick = row < 2 ? answer : (answer + 1) % 3;
            for (int i = 0; i < pick; i++) {
                Game.press(Game.DOWN);
            }
            Game.press(Game.FIRE);
        }
        assertEquals(3, screen.quizGrade);
        int before = TableData.stats[1];
        Game.press(Game.FIRE);
        // Phase 21 is the gains screen, where gainedStats holds the finished game's gain.
        Game.waitForState(5, 21);
        assertEquals(3, TableData.gainedStats[1]);
        assertEquals(before + 3, TableData.stats[1]);
        Game.gainsToHub();
    }

    @Test
    public void test7PaintingGradesEachRoundAndGainsStatOne() throws Exception {
        openNewActivity(2, 26);
        Game.press(Game.FIRE);
        // A 150 s limit guards the loop, since each round spends about 8 s holding keys.
        long end = System.currentTimeMillis() + 150000;
        while (screen.paintStage != 4) {
            assertTrue("the painting game ends", System.currentTimeMillis() < end);
            if (screen.paintStage == 1) {
                // the brush stays where the last round left it: sweep both rows of targets
                screen.keyPressed(Game.RIGHT);
                // While RIGHT is held, the brush sound (music 7) must be queued.
                Thread.sleep(3200);
                assertEquals("the brush sound plays while painting", 7, screen.pendingMusic);
                screen.keyReleased(Game.RIGHT);
                // Moves to the other row of targets: down if the brush is above y 50, up
                // otherwise. It then sweeps back left along that row.
                Game.hold(screen.brushY < 50 ? Game.DOWN : Game.UP, 1800);
                Game.hold(Game.LEFT, 3200);
                Game.press(Game.FIRE);
                assertEquals("FIRE ends the round", 2, screen.paintStage);
            }
            Thread.sleep(50);
        }
        // paintTotal averages the round grades, so painting every target keeps it at 0 or 1.
        assertTrue("painting every target gives the best grade", screen.paintTotal <= 1);
        int before = TableData.stats[1];
        Game.press(Game.FIRE);
        Game.waitForState(5, 21);
        assertTrue(TableData.gainedStats[1] > 0 && TableData.gainedStats[1] <= 10 - screen.paintGrade);
        assertEquals(before + TableData.gainedStats[1], TableData.stats[1]);
        Game.gainsToHub();
    }

    @Test
    public void test8PauseShowsTheMenuAndContinueResumes() throws Exception {
        // STAR pauses the hub game and opens the menu.
        Game.press(Game.STAR);
        Game.waitForState(1, -1);
        assertTrue(screen.gameInProgress);
        // The pause keeps gameInProgress true, sets phase 12 and preselects Continue as item 1.
        // Choosing it returns to the hub at phase 0 and clears gameInProgress.
        assertEquals(12, screen.phase);
        assertEquals("Continue is preselected", 1, screen.selectedItem);
        Game.press(Game.FIRE);
        Game.waitForState(5, 0);
        assertFalse(screen.gameInProgress);
    }

    /**
     * The test mode's 0 brings in the next activity; it slides in and FIRE opens it.
     */
    private static void openNewActivity(int type, int phase) throws Exception {
        // The key code for 0, which in the test mode brings in the next activity. The helper then
        // waits up to 10 s for arrivalStep 3, when the slide ends.
        Game.press(48);
        Game.waitFor("the new activity", 10000, new Game.Condition() {
            public boolean holds() {
                return screen.arrivalStep == 3;
            }
        });
        assertEquals(type, GameScreen.activities[0].type);
        // One DOWN and then FIRE open the activity, and the phase must become the one passed in.
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitForState(5, phase);
    }
}
