import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMidlet in MicroEmulator without a window (in-memory RMS, a 240x320 device) and works
 * its keypad. The game keeps its loop state in statics, so each test class gets its own JVM and
 * one game.
 */
final class Game {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int STAR = 42;
    static final int HASH = 35;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameScreen2 screen;

    /**
     * Starts the MIDlet with an in-memory record store and waits for its sound prompt.
     */
    static GameScreen2 start() throws Exception {
        return start("memory");
    }

    /**
     * Starts the MIDlet with the "memory" or "file" record store and waits for its sound prompt.
     */
    static GameScreen2 start(final String recordStore) throws Exception {
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", recordStore, "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "GameMidlet"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the game canvas", 20000, new Condition() {
            public boolean holds() {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
                if (current instanceof GameScreen2) {
                    screen = (GameScreen2) current;
                }
                return screen != null;
            }
        });
        waitFor("the sound prompt", 20000, new Condition() {
            public boolean holds() {
                return screen.screenState == 4;
            }
        });
        return screen;
    }

    /**
     * Starts the MIDlet, answers yes at the sound prompt and waits for the main menu.
     */
    static GameScreen2 startToMenu() throws Exception {
        return startToMenu("memory");
    }

    static GameScreen2 startToMenu(String recordStore) throws Exception {
        start(recordStore);
        press(FIRE);
        waitFor("the main menu", 20000, new Condition() {
            public boolean holds() {
                return screen.screenState == 1 && !screen.menuBusy;
            }
        });
        return screen;
    }

    /**
     * Picks a main menu item: 0 start, 1 continue, 2 sound, 3 help, 4 about, 5 exit.
     */
    static void choose(int item) throws Exception {
        press(UP, UP, UP, UP, UP, UP);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the main menu: Start, through the intro and stage select, to the activity hub.
     */
    static void newGameToHub() throws Exception {
        choose(0);
        waitForState(5, 8);
        press(FIRE);
        waitForState(5, 6);
        press(FIRE);
        waitForState(5, 0);
    }

    /**
     * The hub's tutorial: two FIREs bring in the cutting game, which then opens.
     */
    static void tutorialToCutting() throws Exception {
        press(FIRE, FIRE);
        waitFor("the new activity", 10000, new Condition() {
            public boolean holds() {
                return screen.arrivalStep == 3;
            }
        });
        press(DOWN, FIRE);
        waitForState(5, 24);
    }

    /**
     * Plays the cutting game from its intro, or from the start of play, to the gains screen,
     * moving the knife left a little before each cut.
     */
    static void playCutting() throws Exception {
        press(FIRE, FIRE);
        long end = System.currentTimeMillis() + 60000;
        while (screen.cutStage == 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the cutting game does not end");
            }
            hold(LEFT, 300);
            press(FIRE, FIRE);
            waitFor("the cut", 5000, new Condition() {
                public boolean holds() {
                    return screen.cutAnim == null;
                }
            });
        }
        press(FIRE);
        waitForState(5, 21);
    }

    /**
     * From the gains screen through the stats screen to the hub.
     */
    static void gainsToHub() throws Exception {
        press(FIRE);
        waitForState(5, 23);
        press(FIRE);
        waitForState(5, 0);
    }

    static void press(int key) throws Exception {
        screen.keyPressed(key);
        screen.keyReleased(key);
        // a frame is 80 ms: let the game loop see each key
        Thread.sleep(120);
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /**
     * Holds a key for a while, as a player holding a direction does.
     */
    static void hold(int key, long millis) throws Exception {
        screen.keyPressed(key);
        Thread.sleep(millis);
        screen.keyReleased(key);
    }

    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a screen state and, unless it is -1, a phase.
     */
    static void waitForState(final int state, final int phase) throws Exception {
        waitFor("screen state " + state + " phase " + phase, 20000, new Condition() {
            public boolean holds() {
                return screen.screenState == state && (phase == -1 || screen.phase == phase);
            }
        });
    }

    /**
     * Calls one of the screen's own methods by name, as the game does.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : GameScreen2.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(screen, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
