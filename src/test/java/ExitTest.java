import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The sound prompt's no, and Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void test1SoundPromptNoLeavesSoundOff() throws Exception {
        GameScreen2 screen = Game.screen;
        // RIGHT then FIRE answers no at the prompt.
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitForState(1, -1);
        assertFalse(GameScreen.soundPlayer.isEnabled());
        assertEquals(0, GameScreen.volumeStep);
        assertEquals(screen.spriteSheet.texts[0][1] + " " + screen.spriteSheet.texts[0][7], screen.menuItems.elementAt(2));
    }

    @Test
    public void test2ExitClosesTheStoreAndEndsTheMidlet() throws Exception {
        Game.choose(5);
        Game.waitFor("the MIDlet to end", 10000, new Game.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
            }
        });
        // putInt throws IllegalStateException when its write fails, as it does on a closed store,
        // so reaching fail means Exit left the store open.
        try {
            Game.screen.recordStore.putInt("use", 1);
            fail("the settings store is still open");
        } catch (IllegalStateException expected) {
        }
    }
}
