/*
 * Runs in name order on one screen. The first test saves by entering the hub, then checks that
 * Start offers a new game or a load and that loading restores the stored value. The second test
 * finishes a game through the ending so that Continue loads the save. Both tests write SAVEDATA0
 * directly before loading, so the stat they read can only have come from the store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving on entering the hub, then Start's new-or-load choice and Continue, in one run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static GameScreen2 screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Game.startToMenu();
        Game.press(49, 52, 55, 56);
    }

    @Test
    public void test1StartOffersNewOrLoadOnceSavedAndLoadRestoresTheSave() throws Exception {
        Game.newGameToHub();
        // Entering the hub writes stat 0 under SAVEDATA0.
        assertEquals(TableData.stats[0], screen.recordStore.getInt("SAVEDATA0", -1));

        Game.press(Game.STAR);
        Game.waitForState(1, -1);
        Game.choose(0);
        Game.waitForState(5, 18);
        assertEquals("load is preselected", 1, screen.loadChoice);
        // LEFT picks a new game (choice 0), and RIGHT goes back to load before FIRE.
        Game.press(Game.LEFT);
        assertEquals(0, screen.loadChoice);
        // a save that differs from a new game's stats
        screen.recordStore.putInt("SAVEDATA0", 42);
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitForState(5, 8);
        assertEquals(42, TableData.stats[0]);
    }

    @Test
    public void test2ContinueLoadsTheSave() throws Exception {
        Game.press(Game.FIRE);
        Game.waitForState(5, 6);
        Game.press(Game.FIRE);
        Game.waitForState(5, 0);
        Game.tutorialToCutting();
        Game.playCutting();
        Game.gainsToHub();
        // leave through the ending, so the menu shows no game in progress
        Game.press(55);
        Game.waitForState(5, 16);
        Game.waitFor("the ending text", 20000, new Game.Condition() {
            public boolean holds() {
                return screen.scrollOffsets[1] == 0;
            }
        });
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitForState(1, -1);
        screen.recordStore.putInt("SAVEDATA0", 43);
        Game.choose(1);
        Game.waitForState(5, 0);
        assertEquals(43, TableData.stats[0]);
    }
}
