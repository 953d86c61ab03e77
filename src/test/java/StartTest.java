/*
 * Runs in name order on a freshly loaded game. The first test checks what loading leaves behind,
 * and the second answers the sound prompt and reaches the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Loading and the sound prompt's yes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void test1LoadingReachesTheSoundPrompt() {
        GameScreen2 screen = Game.screen;
        // State 4 is the sound prompt, and progress must have reached 100.
        assertEquals(4, screen.screenState);
        assertEquals(100, screen.progress);
        assertFalse("a fresh store holds no save", screen.hasSaveData);
        assertEquals(9999, screen.pickBuffer[0]);
        assertTrue("the help text is wrapped into the text region", screen.textLayout[8] > 1);
        assertFalse(GameScreen.soundPlayer.isEnabled());
    }

    @Test
    public void test2SoundPromptYesTurnsSoundOnAtStepTwo() throws Exception {
        GameScreen2 screen = Game.screen;
        // LEFT and RIGHT switch soundOn between yes and no. FIRE on yes turns sound on at volume
        // step 2, queues music 0 and opens a menu of six items.
        assertTrue("yes is preselected", screen.soundOn);
        Game.press(Game.RIGHT);
        assertFalse(screen.soundOn);
        Game.press(Game.LEFT);
        assertTrue(screen.soundOn);
        Game.press(Game.FIRE);
        Game.waitForState(1, -1);
        assertTrue(GameScreen.soundPlayer.isEnabled());
        assertEquals(2, GameScreen.volumeStep);
        assertEquals("the menu music is queued", 0, screen.pendingMusic);
        assertEquals(6, screen.menuItems.size());
        // With sound on, item 2's label joins texts[0][1] and texts[0][6] with a space.
        assertEquals(screen.spriteSheet.texts[0][1] + " " + screen.spriteSheet.texts[0][6], screen.menuItems.elementAt(2));
    }
}
