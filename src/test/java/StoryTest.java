/*
 * Drives the game from the menu through the first story stage by pressing keys against the live
 * screen and table state, then checks results, stat gains, the stage unlock and the saved
 * progress. Tests run in name order because test2 starts on the stage select screen that test1
 * leaves behind, with stage 1 already unlocked. The static screen is set once in start and read by
 * both tests and by holdIdleAnimation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first story stage, played through, then stage select.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    static GameScreen2 screen;

    @BeforeClass
    public static void start() throws Exception {
        // Each Game step expects the state the step before it left, so this sequence must keep its
        // order.
        screen = Game.startToMenu();
        Game.newGameToHub();
        Game.tutorialToCutting();
        Game.playCutting();
        Game.gainsToHub();
    }

    @Test
    public void test1StoryStagePlaysBothRoundsAndUnlocksTheNextStage() throws Exception {
        Game.press(Game.DOWN, Game.DOWN);
        // Two presses down must select the activity of type 4 before FIRE opens it.
        assertEquals(4, GameScreen.activities[screen.selectedActor].type);
        Game.press(Game.FIRE);
        Game.waitForState(5, 27);
        int stage = screen.currentStage;
        int stats0 = TableData.stats[0];

        int choices = 0;
        // The dialogue runs while storyRound is 0: each open choice takes option 1 and must raise
        // stat 2 by column 1 of its branchTable row, other text is advanced with FIRE, and after a
        // choice the loop only sleeps.
        while (screen.storyRound == 0) {
            if (screen.choiceOpen && !screen.choiceMade) {
                int before = TableData.stats[2];
                int value = TableData.branchTable[stage][screen.choiceIndex][1];
                Game.press(Game.DOWN);
                assertEquals(1, screen.choiceOption);
                Game.press(Game.FIRE);
                assertEquals("a choice adds its table value to stat 2", before + value, TableData.stats[2]);
                choices++;
            } else if (!screen.choiceMade) {
                Game.press(Game.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals(3, choices);

        // round one plays itself
        boolean boss = false;
        // A 150 second deadline makes a stuck round fail instead of hanging the run.
        long end = System.currentTimeMillis() + 150000;
        while (!screen.roundOver) {
            assertTrue("round one ends", System.currentTimeMillis() < end);
            // The flag is collected over the whole round, since bossMode may be set only for part
            // of it.
            boss |= screen.bossMode;
            holdIdleAnimation(stage);
            Thread.sleep(20);
        }
        assertTrue(boss);
        assertEquals(14, screen.pendingMusic);
        // Clearing the held animation lets holdIdleAnimation install a fresh one in round two.
        screen.effectAnim = null;

        Game.press(Game.FIRE);
        assertEquals(2, screen.storyRound);
        boss = false;
        end = System.currentTimeMillis() + 150000;
        while (!screen.roundOver) {
            assertTrue("round two ends", System.currentTimeMillis() < end);
            holdIdleAnimation(stage);
            if (screen.bonusState == 1) {
                Game.press(Game.FIRE);
            } else if (screen.bossMode) {
                boss = true;
                int answer = TableData.answerTable[stage][screen.stepIndex];
                // Steers bossAnswer toward the table answer: with bossAnswer 1 and answer 3 it
                // presses RIGHT twice, then FIRE once they match.
                Game.press(screen.bossAnswer < answer ? Game.RIGHT : screen.bossAnswer > answer ? Game.LEFT : Game.FIRE);
            } else if (screen.reelAway || screen.dropping || screen.reelMove != 0 || screen.reelCount == 0) {
                Thread.sleep(20);
            } else {
                int[] wanted = TableData.itemTable[stage][screen.stepIndex];
                // FIRE only when the reel's current item is the next wanted one, else RIGHT turns
                // the reel, so play is perfect and round two ends with no mistakes and full score.
                boolean next = screen.itemsPlaced < wanted.length && TableData.reelItems[screen.reelIndex] == wanted[screen.itemsPlaced];
                Game.press(next ? Game.FIRE : Game.RIGHT);
            }
        }
        assertTrue("round two reaches the boss question", boss);
        assertEquals(0, screen.mistakes);
        assertEquals(screen.maxScore, screen.stageScore);
        assertEquals(15, screen.pendingMusic);
        screen.effectAnim = null;

        Game.press(Game.FIRE);
        assertEquals(3, screen.storyRound);
        assertEquals(5, screen.starCount);
        Game.waitFor("the stars", 10000, new Game.Condition() {
            public boolean holds() {
                return screen.resultStage == 1;
            }
        });
        Game.press(Game.FIRE);
        Game.waitForState(5, 21);
        assertTrue(TableData.gainedStats[0] > 0);
        // Stat 0 must grow by exactly the shown gain.
        assertEquals(stats0 + TableData.gainedStats[0], TableData.stats[0]);
        Game.press(Game.FIRE);
        Game.waitForState(5, 23);
        Game.press(Game.FIRE);
        Game.waitForState(5, 6);
        assertEquals(1, GameScreen.maxStage);
        assertEquals(1, screen.currentStage);
        assertEquals(5, TableData.starsPerStage[0]);
        // The unlock must also be saved under "maxstage".
        assertEquals(1, screen.recordStore.getInt("maxstage", 0));
    }

    /**
     * On a round's last step, puts a looping animation in the idle animation's place. An idle
     * animation that started in the frame the round ends would end in that frame's draw and queue
     * the step's sound over the round's result sound (about one round end in fps).
     */
    static void holdIdleAnimation(int stage) {
        // Only the round's last step, index length minus 1, needs the held animation.
        if (screen.effectAnim == null && screen.stepIndex == TableData.stepTable[stage].length - 1) {
            screen.effectAnim = screen.spriteSheet.createAnimation(0, 0, 17, 8, 2, 0, -1, 0);
        }
    }

    @Test
    public void test2StageSelectStaysInTheUnlockedRangeAndReplaysWithoutDialogue() throws Exception {
        // With maxStage 1, RIGHT must not move past stage 1, and the second LEFT must stay at
        // stage 0.
        Game.press(Game.RIGHT);
        assertEquals("stage 2 is locked", 1, screen.currentStage);
        Game.press(Game.LEFT, Game.LEFT);
        assertEquals(0, screen.currentStage);
        Game.press(Game.FIRE);
        Game.waitForState(5, 27);
        // A replay skips the dialogue, so storyRound is already 1 rather than 0.
        assertEquals("a replay starts at round one", 1, screen.storyRound);
        assertEquals(0, screen.stepIndex);
    }
}
