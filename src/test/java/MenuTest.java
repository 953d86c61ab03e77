/*
 * Checks the main menu on its own: its cursor, its cheat key sequences, the sound item, and the
 * help and text pages it opens. Every test ends back on the menu, because all of them share the
 * one screen the class setup reaches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu and the screens it opens without a game.
 */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu();
    }

    @Test
    public void menuMovesWithinItsItemsAndTakesCheatCodes() throws Exception {
        GameScreen2 screen = Game.screen;
        // Seven UPs must clamp the cursor at item 0, wherever it started.
        Game.press(Game.UP, Game.UP, Game.UP, Game.UP, Game.UP, Game.UP, Game.UP);
        assertEquals(0, screen.selectedItem);
        Game.press(Game.DOWN, 56);
        assertEquals("DOWN and 8 move down", 2, screen.selectedItem);
        Game.press(50);
        assertEquals("2 moves up", 1, screen.selectedItem);
        // Eight DOWNs from item 1 would run past the end, but the cursor stops at item 5, the last
        // of six items.
        for (int i = 0; i < 8; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals("the last item stops it", 5, screen.selectedItem);

        // The sequence toggles cheatMode rather than setting it, so the test compares against the
        // state it found. A key pressed before 1478 does not spoil the sequence.
        boolean cheat = screen.cheatMode;
        Game.press(49, 52, 55, 56);
        assertEquals(!cheat, screen.cheatMode);
        Game.press(51, 49, 52, 55, 56);
        assertEquals("1478 again turns it back", cheat, screen.cheatMode);
        // The same sequence with a different last key sets timeLimits[0] to 500 and leaves
        // cheatMode alone; zeroing the value first shows that the write happened.
        screen.timeLimits[0] = 0;
        Game.press(51, 49, 52, 55, 57);
        assertEquals(500L, screen.timeLimits[0]);
        assertEquals(cheat, screen.cheatMode);
    }

    @Test
    public void menuSoundItemTogglesSoundAndItsLabel() throws Exception {
        GameScreen2 screen = Game.screen;
        boolean on = GameScreen.soundPlayer.isEnabled();
        Game.choose(2);
        assertEquals(!on, GameScreen.soundPlayer.isEnabled());
        // Turning sound off gives volumeStep 0 and pendingMusic -1, while turning it on gives step
        // 3 and queues music 0.
        assertEquals(on ? 0 : 3, GameScreen.volumeStep);
        assertEquals(on ? -1 : 0, screen.pendingMusic);
        // Goes to the help page and back, then reads item 2's label on the returned menu.
        Game.choose(3);
        Game.press(Game.FIRE);
        Game.waitForState(1, -1);
        // Item 2 reads texts[0][1], a space, and then texts[0][6] with sound on or texts[0][7]
        // with sound off.
        String word = screen.spriteSheet.texts[0][on ? 7 : 6];
        assertEquals(screen.spriteSheet.texts[0][1] + " " + word, screen.menuItems.elementAt(2));
        // Choosing the item again restores the sound state the test found.
        Game.choose(2);
        assertEquals(on, GameScreen.soundPlayer.isEnabled());
    }

    @Test
    public void helpPageScrollsAndFireReturnsToTheMenu() throws Exception {
        GameScreen2 screen = Game.screen;
        Game.choose(3);
        Game.waitForState(5, 32);
        // Help is phase 32, and its scrollOffsets[1] must fall within half a second.
        int start = screen.scrollOffsets[1];
        Thread.sleep(500);
        assertTrue("the help text scrolls up", screen.scrollOffsets[1] < start);
        Game.press(Game.FIRE);
        Game.waitForState(1, -1);
    }

    @Test
    public void textPageScrollsWithinItsLinesAndTheSoftKeyReturns() throws Exception {
        GameScreen2 screen = Game.screen;
        Game.choose(4);
        Game.waitForState(5, 33);
        int[] layout = screen.textPanelLayout;
        // layout[11] is the top line shown, and layout[2], which is above 0 here, is where it
        // stops. UP stops at 0, and DOWN stops at layout[2] even after layout[2] + 3 presses.
        assertEquals(0, layout[11]);
        assertTrue("more lines than fit", layout[2] > 0);
        Game.press(Game.DOWN, Game.DOWN, Game.UP);
        assertEquals(1, layout[11]);
        Game.press(Game.UP, Game.UP);
        assertEquals(0, layout[11]);
        for (int i = 0; i < layout[2] + 3; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(layout[2], layout[11]);
        Game.press(Game.STAR);
        Game.waitForState(1, -1);
    }
}
