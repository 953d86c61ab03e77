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
        screen = Game.startToMenu();
        Game.newGameToHub();
        Game.tutorialToCutting();
        Game.playCutting();
        Game.gainsToHub();
    }

    @Test
    public void test1StoryStagePlaysBothRoundsAndUnlocksTheNextStage() throws Exception {
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(4, GameScreen.activities[screen.selectedActor].type);
        Game.press(Game.FIRE);
        Game.waitForState(5, 27);
        int stage = screen.currentStage;
        int stats0 = TableData.scratchA[0];

        int choices = 0;
        while (screen.checkpoint == 0) {
            if (screen.sfxMuted && !screen.musicMuted) {
                int before = TableData.scratchA[2];
                int value = TableData.branchTable[stage][screen.restartCount][1];
                Game.press(Game.DOWN);
                assertEquals(1, screen.pauseCount);
                Game.press(Game.FIRE);
                assertEquals("a choice adds its table value to stat 2", before + value, TableData.scratchA[2]);
                choices++;
            } else if (!screen.musicMuted) {
                Game.press(Game.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals(3, choices);

        // round one plays itself
        boolean boss = false;
        long end = System.currentTimeMillis() + 150000;
        while (!screen.rebuildMap) {
            assertTrue("round one ends", System.currentTimeMillis() < end);
            boss |= screen.bossMode;
            Thread.sleep(20);
        }
        assertTrue(boss);
        assertEquals(14, screen.pendingMusic);

        Game.press(Game.FIRE);
        assertEquals(2, screen.checkpoint);
        boss = false;
        end = System.currentTimeMillis() + 150000;
        while (!screen.rebuildMap) {
            assertTrue("round two ends", System.currentTimeMillis() < end);
            if (screen.mapRebuild == 1) {
                Game.press(Game.FIRE);
            } else if (screen.bossMode) {
                boss = true;
                int answer = TableData.answerTable[stage][screen.pressedUp];
                Game.press(screen.cameraY < answer ? Game.RIGHT : screen.cameraY > answer ? Game.LEFT : Game.FIRE);
            } else if (screen.dirty || screen.keyRepeat || screen.lastKey != 0 || screen.fadeStep == 0) {
                Thread.sleep(20);
            } else {
                int[] wanted = TableData.graphTable[stage][screen.pressedUp];
                boolean next = screen.repeatTimer < wanted.length && TableData.bufferA[screen.scrollX] == wanted[screen.repeatTimer];
                Game.press(next ? Game.FIRE : Game.RIGHT);
            }
        }
        assertTrue("round two reaches the boss question", boss);
        assertEquals(0, screen.mistakes);
        assertEquals(screen.maxScore, screen.bestTime2);
        assertEquals(15, screen.pendingMusic);

        Game.press(Game.FIRE);
        assertEquals(3, screen.checkpoint);
        assertEquals(5, screen.starCount);
        Game.waitFor("the stars", 10000, new Game.Condition() {
            public boolean holds() {
                return screen.resultStage == 1;
            }
        });
        Game.press(Game.FIRE);
        Game.waitForState(5, 21);
        assertTrue(TableData.gainedStats[0] > 0);
        assertEquals(stats0 + TableData.gainedStats[0], TableData.scratchA[0]);
        Game.press(Game.FIRE);
        Game.waitForState(5, 23);
        Game.press(Game.FIRE);
        Game.waitForState(5, 6);
        assertEquals(1, GameScreen.maxStage);
        assertEquals(1, screen.currentStage);
        assertEquals(5, TableData.bufferB[0]);
        assertEquals(1, screen.recordStore.getInt("maxstage", 0));
    }

    @Test
    public void test2StageSelectStaysInTheUnlockedRangeAndReplaysWithoutDialogue() throws Exception {
        Game.press(Game.RIGHT);
        assertEquals("stage 2 is locked", 1, screen.currentStage);
        Game.press(Game.LEFT, Game.LEFT);
        assertEquals(0, screen.currentStage);
        Game.press(Game.FIRE);
        Game.waitForState(5, 27);
        assertEquals("a replay starts at round one", 1, screen.checkpoint);
        assertEquals(0, screen.pressedUp);
    }
}
