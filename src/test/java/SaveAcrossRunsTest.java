import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A save made in one run, offered and loaded by Continue in the next. The first run is another
 * JVM (main below); both keep MicroEmulator's file record store under the same home folder.
 */
public class SaveAcrossRunsTest {
    static final File HOME = new File("target/save-across-runs");

    /**
     * The first run: a new game whose player has stat 0 at 42 when entering the hub, which saves.
     */
    public static void main(String[] args) throws Exception {
        Game.startToMenu("file");
        Game.choose(0);
        Game.waitForState(5, 8);
        Game.press(Game.FIRE);
        Game.waitForState(5, 6);
        TableData.stats[0] = 42;
        Game.press(Game.FIRE);
        Game.waitForState(5, 0);
        System.exit(Game.screen.recordStore.getInt("SAVEDATA0", 0) == 42 ? 0 : 1);
    }

    @Test
    public void continueOnAFreshStartLoadsTheSaveOfTheRunBefore() throws Exception {
        delete(HOME);
        // without a window MicroEmulator writes its files only into a folder that exists
        new File(HOME, ".microemulator").mkdirs();
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + HOME.getAbsolutePath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "SaveAcrossRunsTest")
                .redirectErrorStream(true).redirectOutput(new File("target/save-across-runs.log")).start();
        assertEquals("the first run saved", 0, first.waitFor());

        System.setProperty("user.home", HOME.getAbsolutePath());
        GameScreen2 screen = Game.startToMenu("file");
        assertTrue(screen.hasSaveData);
        Game.choose(1);
        Game.waitForState(5, 0);
        assertEquals(42, TableData.stats[0]);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
