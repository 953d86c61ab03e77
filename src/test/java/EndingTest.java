/*
 * Runs one game once in BeforeClass from the menu through a first cutting round back to the hub,
 * then sets the stats and checks the ending's state, music and return to the main menu step by
 * step.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ending, reached through the test mode's 7 in the hub.
 */
public class EndingTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu();
        // Key codes 49, 52, 55 and 56 are the keypad digits 1, 4, 7 and 8.
        Game.press(49, 52, 55, 56);
        Game.newGameToHub();
        Game.tutorialToCutting();
        Game.playCutting();
        Game.gainsToHub();
    }

    @Test
    public void endingFollowsTheStatsAndReturnsToTheMenu() throws Exception {
        final GameScreen2 screen = Game.screen;
        TableData.stats[0] = 80;
        TableData.stats[1] = 80;
        TableData.stats[2] = 95;
        Game.press(55);
        Game.waitForState(5, 16);
        assertEquals(0, screen.endingType);
        assertEquals(17, screen.pendingMusic);
        Game.waitFor("the ending text", 20000, new Game.Condition() {
            public boolean holds() {
                return screen.scrollOffsets[1] == 0;
            }
        });
        // FIRE is pressed only after scrollOffsets[1] has reached 0.
        Game.press(Game.FIRE);
        assertEquals(1, screen.endingStage);
        assertEquals(18, screen.pendingMusic);
        Game.press(Game.FIRE);
        // Phase -1 accepts any phase of state 1, the main menu.
        Game.waitForState(1, -1);
        assertEquals(0, screen.pendingMusic);
    }
}
