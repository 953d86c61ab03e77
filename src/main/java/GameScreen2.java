/*
 * Runs a phone game on a MIDP canvas. init loads sprites, sounds, saved values and the screen
 * layout behind a progress bar. After that, the update, draw, keyPressed and keyReleased overrides
 * branch on screenState and, while in game, on the superclass phase field. Key handlers mostly
 * change shared fields and start animations; updateGame advances timers, routes and scores once
 * per update, and drawGame paints the matching frames, sometimes moving animation state forward
 * itself. The hub offers activities (a cutting game, a quiz, a painting game, a stats screen and a
 * two-round story stage) whose results feed three stats held in TableData, and those stats, the
 * stage stars and the unlocked stage are written to the record store. Music is only requested
 * through setPendingMusic, and update acts on the request at its end.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import cylalio.mobile.AppContext;
import cylalio.mobile.Tools;

/**
 * Main game screen. Two levels of state drive it: screenState picks the top-level mode (loading,
 * main menu, sound prompt, in-game and so on), and while in game super.phase picks the sub-screen.
 * Keys are numeric keypad codes (KEY_NUM0 to KEY_NUM9) and MIDP game actions (UP, LEFT, RIGHT,
 * DOWN and FIRE).
 */
public final class GameScreen2 extends GameScreen implements TableData {
    /**
     * Toggled by handleCheatCode. While it is set, keys 0 and 7 on the idle hub add an activity or
     * jump straight to the ending.
     */
    boolean cheatMode = false;
    /**
     * The answer highlighted on the sound prompt (screenState 4). Left sets it, right clears it,
     * and FIRE applies it and opens the main menu.
     */
    boolean soundOn = true;
    /**
     * Sound resources, passed as one list to soundPlayer.load during init. The music numbers used with
     * setPendingMusic and play are positions in this list, so changing the order changes which
     * sound every call plays.
     */
    public final static String[] soundPaths = {
        "/snd/title", "/snd/home", "/snd/start", "/snd/cut",
        "/snd/score", "/snd/right", "/snd/no", "/snd/process",
        "/snd/backmusic1", "/snd/backmusic2", "/snd/backmusic3", "/snd/smoke",
        "/snd/wave", "/snd/error", "/snd/manfinal", "/snd/girlfinal",
        "/snd/get", "/snd/endtalk", "/snd/news", "/snd/hurt"};
    Animator animator;
    /**
     * Known values: 0 loading, 1 main menu, 2 and 3 picture pages, 4 sound prompt, 5 in game, 7
     * direction-flag screen, 9 paged messages, 13 fixed message, 14 option list. keyPressed,
     * update and draw each branch on this value separately, so a new state needs a branch in each
     * of them.
     */
    int screenState = 0;
    /**
     * Holds the sprite data loaded at the first step of init. Every frame, every text (texts[][])
     * and every layout position comes from it, so nothing may draw or handle keys before init has
     * created it.
     */
    Renderer spriteSheet;
    /**
     * Key-value store opened during init. It holds the "use" flag, the SAVEDATA slots written by
     * saveProgress, "maxstage", the vibration flag "vab" and the money values read into
     * pickBuffer.
     */
    AppContext recordStore;
    /**
     * Medium system font. Its height sets the menu window size and the line spacing of the text
     * layouts.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Labels of the main menu, rebuilt by every showMainMenu. Handlers identify an entry by
     * comparing its text with spriteSheet.texts[0] entries, not by its position.
     */
    Vector menuItems;
    /**
     * Together, selectedItem, visibleRows, scrollTop and itemCount describe a scrolling list
     * window. scrollTop stays in 0..itemCount-visibleRows, and selectedItem stays in
     * 0..itemCount-1.
     */
    int selectedItem;
    int visibleRows;
    int scrollTop;
    int itemCount;
    /**
     * Set when the menu opens and cleared after the next update has repainted once. keyPressed
     * ignores menu keys in between, so a key press arriving during the switch cannot act on the
     * fresh menu.
     */
    boolean menuBusy = false;
    Image splashImage;
    Image loadingImage;
    /**
     * Loading bar value in percent, 0 to 100, set by setProgress and read by drawLoading.
     */
    int progress;
    boolean inputLocked = false;
    /**
     * Layout array from computeTextLayout for the wrapped texts[1]; see computeTextLayout for what
     * each index holds.
     */
    int[] textLayout;
    /**
     * Layout array for texts[2], rebuilt by openTextPage. Index 11 is the top visible line, moved
     * by scrollUp and scrollDown.
     */
    int[] textPanelLayout;
    /**
     * Chooses which of the two icon parts drawBlinkIcon shows during its visible frames.
     */
    int blinkFrame = 0;
    /**
     * On screenState 3, once helpScroll has settled at 0, a value of 0 draws the blinking icon
     * panel and 1 draws the text panel. openTextPage resets it to 0.
     */
    int loadPhase = 0;
    /**
     * Music request state. pendingMusic is a soundPaths index, or -1 for silence. musicLoop says
     * whether to loop it. musicStarted turns true once update has acted on the request.
     */
    boolean musicLoop;
    boolean musicStarted;
    int pendingMusic;
    /**
     * Index of the shown line in dialogueTable[currentStage]. It also indexes choiceLines to
     * decide whether that line opens a choice.
     */
    int dialogueLine;
    /**
     * Stage being played or highlighted. It indexes every per-stage table (stepTable, itemTable,
     * dialogueTable, choiceTable, starsPerStage), so it must stay within their length.
     */
    int currentStage;
    /**
     * Frame count for drawBlinkIcon. It cycles through 0 to 4 and is reset after passing 4.
     */
    int frameCounter;
    /**
     * cursorX and cursorY place the animations that handlePagerKey starts. cursorIndex, 0 to 16,
     * picks both the message in texts[8] and the sprite set 3 + cursorIndex.
     */
    int cursorX;
    int cursorY;
    int cursorIndex;
    /**
     * While true, draw paints the loading image over everything else. startGame sets it only for
     * the span of its own setup.
     */
    boolean showLoading;
    /**
     * One shared array passed to every particle emitter start. startParticles resets all three
     * entries to 1 each time.
     */
    int[] particleDivisors;
    /**
     * viewX and viewY centre the screen area inside the larger view and are copied into
     * spriteSheet by syncScreenInfo. Example: a view 240 wide with a screen 176 wide gives viewX
     * (240 - 176) / 2 = 32.
     */
    int viewX;
    int viewY;

    static {
        int[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    }

    /**
     * Only sets defaults and the centring offsets. Sprites, sounds, the record store and the
     * layout are loaded later by init, so nothing here may draw or read layout values.
     */
    public GameScreen2(MIDlet app) {
        super(app);
        String[] serviceLabels = {"客服資訊", "本月遊戲免費", "任你玩"};
        // -1 means no music is requested until a screen asks for some through setPendingMusic.
        pendingMusic = -1;
        dialogueLine = 0;
        currentStage = 0;
        int[] stepCounts = {4, 3, 3, 2};
        int[] damageRates = {1, 2, 2};
        frameCounter = 0;
        int[][] scrollSpeeds = { { 0, 11, 3, 9, 6, 10, 5 },
            { 7, 4, 11, 0, 10, 6, 2 }, { 2, 0, 8, 11, 4, 5, 10 },
            { 2, 0, 8, 11, 4, 5, 10 }, { 0, 5, 10, 11, 10, 5, 5 },
            { 11, 7, 2, 0, 2, 7, 7 } };
        int[] headerOrder = { 3000, 10000, 20000, 50000, 100000, 200000, 1000000 };
        int[][] colorIndex = { {8, 9, 10, 11, 13, 16}, { 14, 15},
            { 0, 3, 6}, { 1, 4, 7, 12, 2, 5} };
        int[] levelTemplates = {8, 6, 7};
        char[] effectGlyphs = {'W', 'X', 'Y'};
        showLoading = false;
        // One divisor per emitter value, filled in by startParticles before each start.
        particleDivisors = new int[3];
        viewX = (super.viewWidth - super.screenWidth) / 2;
        viewY = (super.viewHeight - super.screenHeight) / 2;
        new SplashScreen(app);
        animator = new Animator();
    }

    /**
     * Stores the percentage and flushes graphics right away. init performs all its loading steps
     * in one call, so this flush after each step is what lets the bar advance on screen.
     */
    private void setProgress(int value) {
        progress = value;
        flushGraphics();
    }

    private void drawLoading(Graphics g) {
        // The splash image is painted once, and the reference is dropped right after. Later calls
        // only repaint the bar over what is already on screen.
        if (this.splashImage != null) {
            g.setColor(0, 0, 0);
            g.setClip(0, 0, super.screenWidth + 10, super.screenHeight + 60);
            g.fillRect(0, 0, super.screenWidth, super.screenHeight + 60);
            g.drawImage(splashImage, super.screenWidth / 2, super.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            this.splashImage = null;
        }
        // progress bar at the bottom of the screen
        g.setColor(0);
        g.fillRect(0, super.screenHeight - 5, super.screenWidth, 5);
        g.setColor(16711680);
        // Fill width is screenWidth * progress / 100 - 2. Example: width 240 at 50 % gives 118 px
        // starting at x 1. At 0 % the width is -2, and a negative width fills nothing.
        g.fillRect(1, super.screenHeight - 5 + 1, super.screenWidth * progress / 100 - 2, 3);
    }

    /**
     * Rebuilds the menu each time it opens, switches to screenState 1 and requests title music
     * (index 0) looped. stateChanged makes the next update release sprite assets, and menuBusy
     * blocks menu keys until one menu frame has been shown.
     */
    private void showMainMenu() {
        syncScreenInfo();
        super.stateChanged = true;
        menuBusy = true;
        this.setPendingMusic(0, true);
        menuItems = new Vector();
        this.screenState = 1;
        // The list order is start, continue, sound option, help, text page, exit. Handlers and
        // drawMenuIcon go by label text, so the order only decides where the default selection
        // lands.
        menuItems.addElement(spriteSheet.texts[0][0]);
        selectedItem = 1;
        menuItems.addElement(spriteSheet.texts[0][15]);
        // The sound label carries an on or off suffix chosen by whether the sound player is
        // enabled right now.
        menuItems.addElement(buildOptionLabel(spriteSheet.texts[0][1], GameScreen.soundPlayer.isEnabled()));
        menuItems.addElement(spriteSheet.texts[0][3]);
        menuItems.addElement(spriteSheet.texts[0][4]);
        menuItems.addElement(spriteSheet.texts[0][5]);
        // Counts whole font lines that fit the screen. Example: a screen 320 high with a 20 px
        // font gives 16 rows, more than the six items, so the window never needs to scroll.
        visibleRows = super.screenHeight / font.getHeight();
        itemCount = menuItems.size();
        // The selection starts on the second item (continue) only when the game is paused, or when
        // a game is in progress (gameInProgress set). Otherwise it starts on the first.
        if (!GameScreen.paused) {
            selectedItem = 0;
        }
        if (super.gameInProgress) {
            selectedItem = 1;
        }
        // The window always reopens at the top, while selectedItem keeps the start-or-continue
        // default chosen above.
        scrollTop = 0;
    }

    private void repaintScreen() {
        flushGraphics();
    }

    private void handleMenuKey(int key, int action) {
        // Every key is also fed to the typed-code buffer before it is treated as a menu key, so
        // codes can be entered on the main menu.
        handleCheatCode(key);

        if (key == KEY_NUM2 || action == UP) {
            if (selectedItem > 0) {
                selectedItem--;
                // A short animation from sprite set 0 gives feedback for each real move. Nothing
                // plays when the selection is already at an edge.
                this.spriteSheet.createAnimation(0, 0, 1, 1, 1, 0, -1, 0);
            }
            // When the selection moves above the top row, the window follows it up by one row, but
            // never above row 0.
            if (selectedItem <= (scrollTop - 1) && scrollTop > 0) {
                scrollTop--;
                this.spriteSheet.createAnimation(0, 0, 1, 1, 1, 0, -1, 0);
            }
            return;
        }
        if (key == KEY_NUM8 || action == DOWN) {
            if (selectedItem < itemCount - 1) {
                selectedItem++;
                this.spriteSheet.createAnimation(0, 0, 1, 1, 1, 0, -1, 0);
            }
            // Down scrolls once the selection reaches the last visible row, as long as the window
            // can still move. Example: 4 visible rows and scrollTop 0; moving onto item 3 makes
            // scrollTop 1.
            if (selectedItem >= (scrollTop + visibleRows - 1)
                    && scrollTop < (itemCount - visibleRows)) {
                scrollTop++;
                this.spriteSheet.createAnimation(0, 0, 1, 1, 1, 0, -1, 0);
            }
            return;
        }
        // FIRE, key 5 and the left soft key all choose the highlighted entry. The chosen action is
        // found by comparing its text against texts[0].
        if (key == KEY_NUM5 || action == FIRE || key == super.leftSoftKey) {
            String label = (String) this.menuItems.elementAt(this.selectedItem);
            if (label.equals(this.spriteSheet.texts[0][5])) {
                // exit
                GameScreen.soundPlayer.stop();
                quit();
                return;
            }
            if (label.equals(this.spriteSheet.texts[0][4])) {
                screenState = 5;
                openTextPage();
                return;
            }
            if (label.equals(this.spriteSheet.texts[0][3])) {
                screenState = 5;
                openHelp();
                return;
            }
            if (label.equals(this.spriteSheet.texts[0][0])) { // 開始遊戲
                // saveProgress writes "use" as 1, so a non-zero value means a save exists and the
                // player is asked whether to load it (phase 18). Without a save, a new game starts
                // at once with loadChoice 0 and no score.
                if (recordStore.getInt("use", 0) == 0) {
                    super.gameInProgress = false;
                    super.loadChoice = 0;
                    startGame();
                    super.totalScore = 0;
                    return;
                }
                openLoadChoice();
                return;
            }
            // The continue item. With a game in progress (gameInProgress set) it resumes the phase
            // saved in pausedPhase. Otherwise it loads the saved game, if there is one.
            if (label.equals(spriteSheet.texts[0][15])) {
                if (super.gameInProgress) {
                    super.gameInProgress = false;
                    super.stateChanged = true;
                    screenState = 5;
                    super.phase = super.pausedPhase;
                    return;
                }
                if (super.hasSaveData) {
                    startGame();
                    enterHub();
                    loadProgress();
                    return;
                }
            } else {
                // The sound and vibration labels end with an on or off suffix from
                // buildOptionLabel. They are therefore matched by prefix: the label is cut to the
                // length of the base text before comparing.
                if (label.substring(0, spriteSheet.texts[0][1].length()).equals(spriteSheet.texts[0][1])) { // 音效
                    // volumeStep 0 means sound off. Turning sound on jumps to volume step 3, and
                    // volumeLevels maps each step to a volume.
                    if (GameScreen.volumeStep == 0) {
                        // Turning sound on always restores volume step 3, whatever step was in use
                        // before it was turned off.
                        GameScreen.volumeStep = 3;
                        GameScreen.soundPlayer.setEnabled(true);
                        GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                        // Title music is requested looped. It starts at the end of the next update
                        // now that the player is enabled.
                        this.setPendingMusic(0, true);
                        return;
                    }
                    GameScreen.volumeStep = 0;
                    GameScreen.soundPlayer.setEnabled(false);
                    GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                    // -1 asks update to stop whatever is playing. The request stays pending until
                    // sound is turned on again.
                    this.setPendingMusic(-1, true);
                    return;
                }
                if (label.substring(0, spriteSheet.texts[0][2].length()).equals(spriteSheet.texts[0][2])) { // 震動
                    // The vibration choice is stored under "vab". A failing write is ignored, so
                    // the toggle still applies for the rest of the session.
                    vibrationOn = !vibrationOn;
                    try {
                        recordStore.putBoolean("vab", vibrationOn);
                    } catch (Exception ex1) {
                    }
                    // The entry is rebuilt in place so its on or off suffix follows the new value
                    // without reopening the menu.
                    menuItems.setElementAt(buildOptionLabel(spriteSheet.texts[0][2], vibrationOn), selectedItem);
                    return;
                }
                if (label.equals(spriteSheet.texts[0][18])) {
                    return;
                }
                label.equals(spriteSheet.texts[0][23]);
            }
        }
    }

    private void drawMenuIcon(Graphics g) {
        // The background is painted a little taller than the screen before the menu frame, so
        // nothing from the previous screen shows below it.
        g.setClip(0, 0, super.screenWidth, super.screenHeight + 10);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, super.screenWidth, super.screenHeight + 10);
        spriteSheet.drawFrame(g, null, 0, 0, 1, 0, 0);
        String label = (String) menuItems.elementAt(selectedItem);
        // the first two characters of a menu label are its icon number
        byte[] temp = label.getBytes();
        temp[0] -= 48;
        temp[1] -= 48;
        // Example: a label starting "16" gives bytes 1 and 6 after subtracting 48, so case 16
        // draws icon part 1. Labels that do not start with two digits produce other numbers and
        // draw no icon.
        switch (temp[0] * 10 + temp[1]) {
            case 1:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 0);
                return;
            case 2:
                // The sound item shows a different icon part when sound is off (volumeStep 0).
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, GameScreen.volumeStep == 0 ? 3 : 2);
                return;
            case 4:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 4);
                return;
            case 5:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 5);
                return;
            case 6:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 6);
                return;
            case 16:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 1);
                return;
            case 19:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 4);
                return;
            case 20:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 4, 5);
                return;
            case 24:
                spriteSheet.drawFramePart(g, null, 0, 0, 1, 0, 1, 2);
                break;
            default:
                break;
        }
    }

    private void openHelp() {
        // Help is phase 32. The scroll starts at the height of help frame (15,0,1,1), and drawGame
        // moves it up one pixel per frame.
        super.phase = 32;
        super.helpPage = 0;
        short[] sh = spriteSheet.getFrame(15, 0, 1, 1);
        super.scrollOffsets[1] = sh[4];
    }

    private void repaintInit() {
        flushGraphics();
    }

    private void repaintOptions() {
        flushGraphics();
    }

    private void handleHelpKey(int key, int action) {
        // Both soft keys do nothing on the help page. Only key 5 or FIRE leaves it, back to the
        // main menu.
        if (key == super.leftSoftKey) {
            return;
        }
        if (key == super.rightSoftKey) {
            return;
        }
        if (key == KEY_NUM5 || action == FIRE || key == super.rightSoftKey) {
            showMainMenu();
        }
    }

    private void openTextPage() {
        super.phase = 33;
        loadPhase = 0;
        // Resets the selected line of the main text layout alongside the panel layout below.
        textLayout[0] = 0;
        // texts[2] is wrapped to the text region width (textRegion[3]). Its layout is then
        // rebuilt, so the scroll limits match the wrapped line count.
        spriteSheet.texts[2] = wrapText(font, spriteSheet.texts[2], super.screenLayout.textRegion[3]);
        textPanelLayout = computeTextLayout(font, spriteSheet.texts[2], super.screenLayout.textRegion[3], super.screenLayout.textRegion[4]);
        textPanelLayout[0] = 0;
    }

    private void startIntro() {
        // The intro is phase 8. Its text starts one frame height down and scrolls up one pixel per
        // frame in drawGame until it has left the clip.
        super.phase = 8;
        super.timings[3] = System.currentTimeMillis();
        short[] sh = spriteSheet.getFrame(3, 0, 1, 1);
        super.scrollOffsets[1] = sh[4];
    }

    private void repaintWait() {
        flushGraphics();
    }

    private void handleTextKey(int key, int action) {
        // Soft keys are ignored. Up and down move the text window one line, within the limits
        // stored in the layout.
        if (key == super.leftSoftKey) {
            return;
        }
        if (key == super.rightSoftKey) {
            return;
        }
        if (key == KEY_NUM2 || action == UP) {
            scrollUp(textPanelLayout);
            return;
        }
        if (key == KEY_NUM8 || action == DOWN) {
            scrollDown(textPanelLayout);
        }
    }

    private void repaintTransition() {
        flushGraphics();
    }

    private void handleSoftKey(int key) {
        // Any key, soft key or not, returns to the main menu.
        if (key == super.leftSoftKey || key == super.rightSoftKey) {
        }
        showMainMenu();
    }

    private void updateGame() {
        // A free-running frame count that wraps to 0 once it passes twice fps.
        super.frameTick++;
        if (super.frameTick > 2 * super.fps) {
            super.frameTick = 0;
        }
        switch (super.phase) {
            case 0:
                // arrivalStep 1: every activity slides along its route. Progress runs from 0 to 100 in
                // steps of 10, so the slide takes 10 frames.
                if (super.arrivalStep == 1) {
                    if (super.routeActive[0]) {
                        for (int j = 0; j < super.actorCount; j++) {
                            // moveAlongPath is given the route and its progress. The resulting
                            // position is read back from route entry 3 and copied onto the
                            // activity.
                            Animator.moveAlongPath(super.routes[j], super.routeProgress[j]);
                            GameScreen.activities[j].x = super.routes[j][3][0];
                            GameScreen.activities[j].y = super.routes[j][3][1];
                        }
                        if (super.routeProgress[0] < 100) {
                            for (int j = 0; j < super.actorCount; j++) {
                                super.routeProgress[j] += 10;
                            }
                            break;
                        }
                        // When the slide ends, the new activity in slot 0 starts its own slide to
                        // its slot (arrivalStep 2).
                        super.arrivalStep = 2;
                        // The slot 0 slide starts from wherever the new activity ended the first
                        // slide and runs on route 0.
                        startSlideAnim(GameScreen.activities[0].x, GameScreen.activities[0].y,
                                super.screenLayout.slotPositions[0][0], super.screenLayout.slotPositions[0][1], 0);
                    }
                    break;
                }
                // arrivalStep 2 moves at 20 per frame, so it takes 5 frames. It then waits for a key
                // in arrivalStep 3.
                if (super.arrivalStep == 2 && super.routeActive[0]) {
                    Animator.moveAlongPath(super.routes[0], super.routeProgress[0]);
                    GameScreen.activities[0].x = super.routes[0][3][0];
                    GameScreen.activities[0].y = super.routes[0][3][1];
                    if (super.routeProgress[0] < 100) {
                        super.routeProgress[0] += 20;
                        break;
                    }
                    super.arrivalStep = 3;
                }
                break;
            case 1:
                if (System.currentTimeMillis() - super.timings[6] > 2500) {
                }
                break;
            case 9:
                // The transition phase only counts updates here. drawSplash paints it, and
                // tickTransition switches to nextPhase.
                tickTransition();
                break;
            case 16:
                // Ending, first stage. sendReelAway restarts timings[0], so the 5 s pose change
                // below and the 10 s check above repeat as a cycle: a new pose pair comes about
                // every 10 s.
                if (super.endingStage == 0) {
                    if (System.currentTimeMillis() - super.timings[0] > 10000) {
                        sendReelAway();
                    }
                    if (super.reelAway) {
                        // When no slide is running and 5 s have passed, pick a random pair of
                        // poses from endingPoses and slide both figures to them.
                        if (!super.poseSliding && System.currentTimeMillis() - super.timings[0] > 5000) {
                            int pick = Tools.random(TableData.endingPoses.length);
                            int nextLeft = TableData.endingPoses[pick][0];
                            int nextRight = TableData.endingPoses[pick][1];
                            // Clamps a secondPose left over from a previous pick so it stays a
                            // valid secondPoses index.
                            if (super.secondPose >= 7) {
                                super.secondPose = 0;
                            }
                            // sh is the first figure's current pose frame and sh2 its next one.
                            // Entries 2 and 3 are the positions the figure slides between on route
                            // 6; the second figure uses secondPoses and route 7 the same way.
                            short[] sh = spriteSheet.getFrame(TableData.firstPoses[super.firstPose][0],
                                    TableData.firstPoses[super.firstPose][1], TableData.firstPoses[super.firstPose][2],
                                    TableData.firstPoses[super.firstPose][3]);
                            short[] sh2 = spriteSheet.getFrame(TableData.firstPoses[nextLeft][0],
                                    TableData.firstPoses[nextLeft][1], TableData.firstPoses[nextLeft][2],
                                    TableData.firstPoses[nextLeft][3]);
                            super.poseSliding = true;
                            startSlideAnim(sh[2], sh[3], sh2[2], sh2[3], 6);
                            short[] sh3 = spriteSheet.getFrame(TableData.secondPoses[super.secondPose][0],
                                    TableData.secondPoses[super.secondPose][1], TableData.secondPoses[super.secondPose][2],
                                    TableData.secondPoses[super.secondPose][3]);
                            short[] sh4 = spriteSheet.getFrame(TableData.secondPoses[nextRight][0],
                                    TableData.secondPoses[nextRight][1], TableData.secondPoses[nextRight][2],
                                    TableData.secondPoses[nextRight][3]);
                            super.poseSliding = true;
                            startSlideAnim(sh3[2], sh3[3], sh4[2], sh4[3], 7);
                            super.firstPose = nextLeft;
                            super.secondPose = nextRight;
                        }
                        // Both routes advance 20 per update, so a pose change lasts 5 updates.
                        // finishStep in phase 16 then clears both figure animations, so drawGame
                        // recreates them for the new poses.
                        if (super.poseSliding && super.routeActive[6]) {
                            Animator.moveAlongPath(super.routes[6], super.routeProgress[6]);
                            Animator.moveAlongPath(super.routes[7], super.routeProgress[7]);
                            if (super.routeProgress[6] < 100) {
                                super.routeProgress[6] += 20;
                                super.routeProgress[7] += 20;
                                break;
                            }
                            finishStep();
                        }
                        break;
                    }
                    // Between pose changes, the second figure may react at random. Reaction 1 is
                    // tried first, and reaction 2 only gets a draw on an update where the first
                    // did not fire.
                    if (Tools.random(5 * super.fps) == 1) {
                        showEndingReaction(1);
                        break;
                    }
                    if (Tools.random(5 * super.fps) == 1) {
                        showEndingReaction(2);
                    }
                }
                break;
            case 17:
                switch (super.bannerStep) {
                    case 3:
                        // Banner stage 3 moves the bonus into totalScore 10 points per update.
                        // Example: a bonus of 50 takes five updates. Both branches flush and
                        // return, skipping the flush at the end of this method.
                        if (super.bonus > 0) {
                            super.totalScore += 10;
                            super.bonus -= 10;
                        }
                        flushGraphics();
                        return;
                    default:
                        flushGraphics();
                        return;
                }
            case 24:
                if (super.cutStage == 2) {
                    // The knife moves only while no cut animation plays and the bar is not
                    // swinging: 2 px per update while left (flag 2) or right (flag 3) is held.
                    if (super.cutAnim == null && !super.powerSwinging) {
                        if (super.directionHeld[2]) {
                            super.knifeX -= 2;
                        } else if (super.directionHeld[3]) {
                            super.knifeX += 2;
                        }
                        // Keeps the knife between the left edge (0) and the previous cut
                        // (lastCutX).
                        if (super.knifeX > super.lastCutX) {
                            super.knifeX = super.lastCutX;
                        }
                        if (super.knifeX < 0) {
                            super.knifeX = 0;
                        }
                    }
                    // The power bar bounces between 0 and powerBar[2] at powerSpeed pixels per
                    // frame. powerFalling holds the current direction.
                    if (super.powerSwinging) {
                        // Example: powerBar[2] 60 and powerSpeed 5 take 12 updates from empty to
                        // full and 12 back.
                        if (!super.powerFalling) {
                            super.powerLevel += super.powerSpeed;
                            if (super.powerLevel > super.screenLayout.powerBar[2]) {
                                super.powerLevel = super.screenLayout.powerBar[2];
                                super.powerFalling = !super.powerFalling;
                            }
                            break;
                        }
                        super.powerLevel -= super.powerSpeed;
                        if (super.powerLevel < 0) {
                            super.powerLevel = 0;
                            super.powerFalling = !super.powerFalling;
                        }
                    }
                }
                break;
            case 26:
                if (super.paintStage == 1) {
                    // pressed becomes 1 if any of the four direction flags is held. When none is
                    // held, the stroke ends and its brush animation is dropped.
                    int pressed = 0;
                    for (int j = 0; j < 4; j++) {
                        if (super.directionHeld[j]) {
                            pressed = 1;
                        }
                    }
                    if (pressed == 0) {
                        super.stroking = false;
                        super.brushAnim = null;
                    }
                    if (pressed != 0) {
                        // The stroke sound (index 7) is requested looped on every update a
                        // direction is held. setPendingMusic ignores the repeats, so it does not
                        // restart.
                        this.setPendingMusic(7, true);
                        // A new stroke opens its rectangle at the brush position, offset by
                        // brushRect's origin, and remembers where it started so its extent can be
                        // measured in either direction.
                        if (!super.stroking) {
                            super.stroking = true;
                            TableData.strokeRects[super.strokeIndex][0] = (short) (TableData.brushRect[0] + super.brushX);
                            TableData.strokeRects[super.strokeIndex][1] = (short) (TableData.brushRect[1] + super.brushY);
                            super.brushAnim = spriteSheet.createAnimation(0, 0, 9, 4, 2, 0, -1, 0);
                            super.strokeStartX = super.brushX;
                            super.strokeStartY = super.brushY;
                        }
                        // Vertical movement applies only when neither left nor right is held, so
                        // horizontal movement wins when both axes are pressed.
                        if (!super.directionHeld[2] && !super.directionHeld[3]) {
                            if (super.directionHeld[1] || super.directionHeld[0]) {
                                if (super.directionHeld[1]) {
                                    super.brushY += super.strokeStep;
                                } else if (super.directionHeld[0]) {
                                    super.brushY -= super.strokeStep;
                                }
                                // The height is the distance from the start. Moving above the
                                // start also raises the rectangle's top by one step, so it still
                                // spans from start to brush. Example: strokeStep 4, start y 20,
                                // brush at 16: height 4, top moved up 4.
                                if (super.brushY - super.strokeStartY > 0) {
                                    TableData.strokeRects[super.strokeIndex][3] = (short) (super.brushY - super.strokeStartY);
                                } else {
                                    TableData.strokeRects[super.strokeIndex][3] = (short) (-1 * (super.brushY - super.strokeStartY));
                                    TableData.strokeRects[super.strokeIndex][1] -= super.strokeStep;
                                }
                                // A vertical stroke gets its width once, the first time: the brush
                                // width plus a random extra.
                                if (TableData.strokeRects[super.strokeIndex][2] == 0) {
                                    TableData.strokeRects[super.strokeIndex][2] = (short) (TableData.brushRect[2] + Tools.random(10));
                                }
                            }
                        } else {
                            if (super.directionHeld[2]) {
                                super.brushX -= super.strokeStep;
                            } else if (super.directionHeld[3]) {
                                super.brushX += super.strokeStep;
                            }
                            if (super.brushX - super.strokeStartX > 0) {
                                TableData.strokeRects[super.strokeIndex][2] = (short) (super.brushX - super.strokeStartX);
                            } else {
                                TableData.strokeRects[super.strokeIndex][2] = (short) (-1 * (super.brushX - super.strokeStartX));
                                TableData.strokeRects[super.strokeIndex][0] -= super.strokeStep;
                            }
                            // A horizontal stroke gets its height once: 5 px thinner than the
                            // brush on one random outcome, otherwise 5 px thicker.
                            if (TableData.strokeRects[super.strokeIndex][3] == 0) {
                                if (Tools.random(10) == 0) {
                                    TableData.strokeRects[super.strokeIndex][3] = (short) (TableData.brushRect[3] - 5);
                                } else {
                                    TableData.strokeRects[super.strokeIndex][3] = (short) (TableData.brushRect[3] + 5);
                                }
                            }
                        }
                        // Tests each of the 10 targets (set 9, animation 6, rectangle j) against
                        // the brush rectangle (set 9, animation 4, rectangle 1) moved to the brush
                        // position. A target found painted is not tested again, so it stays
                        // painted.
                        for (int j = 0; j < 10; j++) {
                            if (!TableData.targetsPainted[j]) {
                                TableData.targetsPainted[j] = checkCollision(9, 6, 0, j, 0, 0, 9, 4, 0, 1,
                                        TableData.brushRect[0] + super.brushX, TableData.brushRect[1] + super.brushY);
                            }
                        }
                        // A random draw bounded by fps can end the stroke early. The next stroke
                        // then begins, or the reveal starts once maxStrokes are used up.
                        if (Tools.random(super.fps) == 1) {
                            super.stroking = false;
                            if (super.strokeIndex + 1 < super.maxStrokes) {
                                super.strokeIndex++;
                                break;
                            }
                            startReveal();
                        }
                        break;
                    }
                    // With no direction held, silence is requested without looping, which stops
                    // the stroke sound.
                    this.setPendingMusic(-1, false);
                    break;
                }
                if (super.paintStage == 2) {
                    // Reveal stage: a new wave every 2 s (see nextWave).
                    if (System.currentTimeMillis() - super.timings[1] > 2000) {
                        nextWave();
                    }
                    // While no effect is running, a random draw can start one at a random spot in
                    // the upper half of the paint area, with sound 11.
                    if (super.effectAnim == null && Tools.random(super.fps) == 1) {
                        super.effectAnim = spriteSheet.createAnimation(
                                TableData.brushRect[0] + Tools.random(super.screenLayout.paintArea[2]),
                                TableData.brushRect[1] + Tools.random(super.screenLayout.paintArea[3] / 2), 9, 5, 1, 0, -1, 0);
                        setPendingMusic(11, false);
                    }
                    break;
                }
                // The grade stays on screen for 3 s counted from the last wave, then the next
                // round or the results follow.
                if (super.paintStage == 3 && System.currentTimeMillis() - super.timings[1] > 3000) {
                    nextRound();
                }
                break;
            case 27:
                if (super.storyRound == 0) {
                    // After a choice that set choiceMade (a branch value of 3 or more, or below
                    // 0), the dialogue holds for 1 s on the speaker's reaction before moving on.
                    if (super.choiceOpen && super.choiceMade && System.currentTimeMillis() - super.timings[0] > 1000) {
                        nextDialogueLine();
                    }
                    break;
                }
                // Round one, which is played automatically (see autoPlay).
                if (super.storyRound == 1) {
                    // Steps of type 1, 5 or 6 now and then play a one-off effect with sound 11.
                    // When it finishes, drawGame calls playStepSound to restore the step's own
                    // sound.
                    if ((TableData.stepTable[currentStage][super.stepIndex] == 1
                            || TableData.stepTable[currentStage][super.stepIndex] == 5
                            || TableData.stepTable[currentStage][super.stepIndex] == 6)
                            && super.effectAnim == null && Tools.random(super.fps) == 1 && !super.roundOver) {
                        super.effectAnim = spriteSheet.createAnimation(0, 0, 17, 8, 1, 0, -1, 0);
                        setPendingMusic(11, false);
                    }
                    // reelAway is set by drawReel once every item of the step is placed. The next
                    // pose waits 5 s from that moment, except on a type 7 step. timings[0] is also
                    // stamped by autoPlay's waits.
                    if (super.reelAway) {
                        if (!super.poseSliding && (System.currentTimeMillis() - super.timings[0] > 5000
                                || TableData.stepTable[currentStage][super.stepIndex] == 7)) {
                            // A step with a linked bonus item shows it first: bonusState goes 0,
                            // then 1 (shown), then 2 (collected).
                            if (TableData.bonusItems[currentStage][super.stepIndex] != -1 && super.bonusState == 0) {
                                setPendingMusic(16, false);
                                super.bonusState = 1;
                                startParticles(0, 21, 21, super.screenLayout.bonusRect[0] + super.screenLayout.bonusRect[2] / 2,
                                        super.screenLayout.bonusRect[1] + super.screenLayout.bonusRect[3] / 2);
                            } else if (super.bonusState != 1) {
                                if (super.stepIndex + 1 < TableData.stepTable[currentStage].length) {
                                    int[] qStartA = TableData.firstPoses[TableData.stepTable[currentStage][super.stepIndex]];
                                    int[] qEndA = TableData.firstPoses[TableData.stepTable[currentStage][super.stepIndex + 1]];
                                    short[] sh = spriteSheet.getFrame(qStartA[0], qStartA[1], qStartA[2], qStartA[3]);
                                    short[] sh2 = spriteSheet.getFrame(qEndA[0], qEndA[1], qEndA[2], qEndA[3]);
                                    // When both poses share a frame position there is nothing to
                                    // slide, so the step finishes at once.
                                    if (sh[2] == sh2[2] && sh[3] == sh2[3]) {
                                        finishStep();
                                    } else {
                                        super.poseSliding = true;
                                        startSlideAnim(sh[2], sh[3], sh2[2], sh2[3], 6);
                                    }
                                } else {
                                    // On the last step, round one ends. The step index stays where
                                    // it is, the score is floored at 0, and sound 14 plays.
                                    super.roundOver = true;
                                    super.reelAway = false;
                                    super.poseSliding = false;
                                    if (super.stageScore < 0) {
                                        super.stageScore = 0;
                                    }
                                    setPendingMusic(14, false);
                                }
                            }
                        }
                        // The slide runs 20 per update, 5 updates in all, and then the step is
                        // finished.
                        if (super.poseSliding && super.routeActive[6]) {
                            Animator.moveAlongPath(super.routes[6], super.routeProgress[6]);
                            if (super.routeProgress[6] < 100) {
                                super.routeProgress[6] += 20;
                            } else {
                                finishStep();
                            }
                        }
                    } else if (super.reelCount == 0 && System.currentTimeMillis() - super.timings[0] > 10000) {
                        // A step with no reel items (reelCount 0) ends after 10 s.
                        finishStep();
                    }
                    // Round one is driven by autoPlay rather than by the player.
                    autoPlay();
                    break;
                }
                if (super.storyRound == 2) {
                    // Round two mirrors round one but slides the second figure (secondPoses). On
                    // the last step it also measures the time since timings[9], set by enterHub,
                    // capped at 999 s.
                    if ((TableData.stepTable[currentStage][super.stepIndex] == 1
                            || TableData.stepTable[currentStage][super.stepIndex] == 5
                            || TableData.stepTable[currentStage][super.stepIndex] == 6)
                            && super.effectAnim == null && Tools.random(super.fps) == 1 && !super.roundOver) {
                        super.effectAnim = spriteSheet.createAnimation(0, 0, 17, 8, 1, 0, -1, 0);
                        setPendingMusic(11, false);
                    }
                    if (super.reelAway) {
                        if (!super.poseSliding && (System.currentTimeMillis() - super.timings[0] > 5000
                                || TableData.stepTable[currentStage][super.stepIndex] == 7)) {
                            if (TableData.bonusItems[currentStage][super.stepIndex] != -1 && super.bonusState == 0) {
                                setPendingMusic(16, false);
                                super.bonusState = 1;
                                startParticles(0, 21, 21, super.screenLayout.bonusRect[0] + super.screenLayout.bonusRect[2] / 2,
                                        super.screenLayout.bonusRect[1] + super.screenLayout.bonusRect[3] / 2);
                            } else if (super.bonusState != 1) {
                                if (super.stepIndex + 1 < TableData.stepTable[currentStage].length) {
                                    int[] qStartB = TableData.secondPoses[TableData.stepTable[currentStage][super.stepIndex]];
                                    int[] qEndB = TableData.secondPoses[TableData.stepTable[currentStage][super.stepIndex + 1]];
                                    short[] sh3 = spriteSheet.getFrame(qStartB[0], qStartB[1], qStartB[2], qStartB[3]);
                                    short[] sh4 = spriteSheet.getFrame(qEndB[0], qEndB[1], qEndB[2], qEndB[3]);
                                    if (sh3[2] == sh4[2] && sh3[3] == sh4[3]) {
                                        finishStep();
                                    } else {
                                        super.poseSliding = true;
                                        startSlideAnim(sh3[2], sh3[3], sh4[2], sh4[3], 6);
                                    }
                                } else if (!super.roundOver) {
                                    this.setPendingMusic(15, false);
                                    super.roundOver = true;
                                    super.reelAway = false;
                                    super.elapsedSeconds = (int) (System.currentTimeMillis() - super.timings[9]) / 1000;
                                    if (super.elapsedSeconds > 999) {
                                        super.elapsedSeconds = 999;
                                    }
                                    if (super.stageScore < 0) {
                                        super.stageScore = 0;
                                    }
                                }
                            }
                        }
                        if (super.poseSliding && super.routeActive[6]) {
                            Animator.moveAlongPath(super.routes[6], super.routeProgress[6]);
                            if (super.routeProgress[6] < 100) {
                                super.routeProgress[6] += 20;
                                break;
                            }
                            finishStep();
                        }
                        break;
                    }
                    if (super.reelCount == 0 && System.currentTimeMillis() - super.timings[0] > 10000) {
                        finishStep();
                    }
                }
                break;
            default:
                break;
        }
        flushGraphics();
    }

    /**
     * Saves progress first, so the record store holds the stats as they stand on entering the hub,
     * then resets the hub for currentStage.
     */
    private void enterHub() {
        super.selectedActor = 0;
        saveProgress();
        super.resultStage = 0;
        GameScreen.animators[1].setAction(0, super.fps);
        GameScreen.animators[0].setAction(0, super.fps);
        setOverlay();
        // totalScore is cleared and then receives pendingScore, so afterwards it equals the
        // pending amount and pendingScore is 0.
        super.totalScore = 0;
        super.timings[1] = 0L;
        super.stateChanged = true;
        screenState = 5;
        super.totalScore += super.pendingScore;
        super.pendingScore = 0;
        // All ten route slots are cleared so no slide carries over from the previous screen.
        for (int n = 0; n < 10; n++) {
            super.routeActive[n] = false;
        }
        super.phase = 0;
        spriteSheet.createAnimation(0, 0, 4, 5, 2, 0, -1, 0);
        super.maxScore = 0;
        // maxScore is 10 per item over every step of the stage, and the stage score starts full;
        // mistakes subtract from it. Example: steps holding 2, 3 and 3 items give 80.
        for (int n = 0; n < TableData.itemTable[currentStage].length; n++) {
            for (int m = 0; m < TableData.itemTable[currentStage][n].length; m++) {
                super.maxScore += 10;
            }
        }
        super.stageScore = super.maxScore;
        // The stage clock. Round ends and the cutting and painting timers read their seconds from
        // it.
        super.timings[9] = System.currentTimeMillis();
        super.mistakes = 0;
        // Stage 2 with at most 3 activities, or stage 4 with at most 4, brings a new activity on
        // entering the hub.
        if (currentStage == 2 && super.actorCount <= 3 || currentStage == 4 && super.actorCount <= 4) {
            addActivity();
        }
        // The first three activity types can each be played once per hub visit. These flags record
        // use until the next enterHub.
        for (int n = 0; n < 3; n++) {
            TableData.usedActions[n] = false;
        }
        setPendingMusic(1, true);
    }

    private void handleOptionKey(int key, int action) {
        // Same scrolling window as the main menu, but left and right also move, and no feedback
        // animations play.
        if (key == KEY_NUM2 || action == UP || key == KEY_NUM4 || action == LEFT) {
            if (selectedItem > 0) {
                selectedItem--;
            }
            if (selectedItem <= scrollTop - 1 && scrollTop > 0) {
                scrollTop--;
            }
            return;
        }
        if (key == KEY_NUM8 || action == DOWN || key == KEY_NUM6 || action == RIGHT) {
            if (selectedItem < itemCount - 1) {
                selectedItem++;
            }
            if (selectedItem >= scrollTop + visibleRows - 1 && scrollTop < itemCount - visibleRows) {
                scrollTop++;
            }
            return;
        }
        if (key == super.rightSoftKey) {
            showMainMenu();
            return;
        }
        // The chosen label sets maxStage: texts[7][2] to [7][6] map to 0 to 4. Any other label
        // keeps the current value. The hub is then entered.
        if (key == KEY_NUM5 || action == FIRE || key == super.leftSoftKey) {
            String label = (String) menuItems.elementAt(selectedItem);
            if (label.equals(spriteSheet.texts[7][2])) {
                GameScreen.maxStage = 0;
            } else if (label.equals(spriteSheet.texts[7][3])) {
                GameScreen.maxStage = 1;
            }
            if (label.equals(spriteSheet.texts[7][4])) {
                GameScreen.maxStage = 2;
            } else if (label.equals(spriteSheet.texts[7][5])) {
                GameScreen.maxStage = 3;
            } else if (label.equals(spriteSheet.texts[7][6])) {
                GameScreen.maxStage = 4;
            }
            enterHub();
            screenState = 5;
        }
    }

    private void handleGameKey(int key, int action) {
        // The left soft key pauses from anywhere. It remembers the phase in pausedPhase, marks the
        // game as in progress (gameInProgress) and shows the main menu.
        if (key == super.leftSoftKey) {
            if (!super.gameInProgress) {
                super.stateChanged = true;
                super.gameInProgress = true;
                super.pausedPhase = super.phase;
                super.phase = 12;
            }
            showMainMenu();
        }
        // After a pause the switch still runs, now on phase 12, where the soft key matches no
        // branch.
        switch (super.phase) {
            case 0:
                if (key == super.rightSoftKey) {
                    return;
                }
                // While the tutorial runs, only FIRE counts. After step 2 the tutorial ends and
                // the first extra activity arrives.
                if (super.tutorialStep != 0) {
                    if (key == KEY_NUM5 || action == FIRE) {
                        super.tutorialStep++;
                        if (super.tutorialStep > 2) {
                            super.tutorialStep = 0;
                            addActivity();
                        }
                    }
                    return;
                }
                // Arrival stage 3 waits for any key. Stage 4 opens the new activity on FIRE;
                // selectedActor is 0 after addActivity, so that is the new one.
                if (super.arrivalStep == 3) {
                    super.arrivalStep = 4;
                    return;
                }
                if (super.arrivalStep == 4) {
                    if (key == KEY_NUM5 || action == FIRE) {
                        // Activity types: 0 cutting game, 1 quiz, 2 painting game, 3 stats screen,
                        // 4 story stage. Only the first three are marked used.
                        switch (GameScreen.activities[super.selectedActor].type) {
                            case 0:
                                openCuttingGame();
                                TableData.usedActions[GameScreen.activities[super.selectedActor].type] = true;
                                return;
                            case 1:
                                openQuiz();
                                TableData.usedActions[GameScreen.activities[super.selectedActor].type] = true;
                                return;
                            case 2:
                                openPaintingGame();
                                TableData.usedActions[GameScreen.activities[super.selectedActor].type] = true;
                                return;
                            case 3:
                                openStatsScreen();
                                return;
                            case 4:
                                startStory();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // Idle hub. Up (2) and down (8) move the selection within 0..actorCount-1. With
                // cheatMode, 0 adds an activity and 7 starts the ending.
                if (super.arrivalStep == 0) {
                    if (key != KEY_NUM5 && action != FIRE) {
                        if (key != KEY_NUM4) {
                            if (action == LEFT) {
                                return;
                            }
                            if (key != KEY_NUM2 && action != UP) {
                                if (key != KEY_NUM6 && action != RIGHT) {
                                    if (key != KEY_NUM8 && action != DOWN) {
                                        if (key == KEY_NUM0 && cheatMode) {
                                            addActivity();
                                            return;
                                        }
                                        if (key == KEY_NUM7 && cheatMode) {
                                            startEnding();
                                            return;
                                        }
                                        break;
                                    }
                                    super.selectedActor = super.selectedActor + 1 < super.actorCount
                                            ? super.selectedActor + 1 : super.selectedActor;
                                    return;
                                }
                                super.directionHeld[3] = true;
                                return;
                            }
                            super.selectedActor = super.selectedActor > 0 ? super.selectedActor - 1 : super.selectedActor;
                            return;
                        }
                        break;
                    }
                    // A type 0 to 2 activity already played on this visit ignores FIRE until
                    // enterHub clears usedActions.
                    if (GameScreen.activities[super.selectedActor].type < 3
                            && TableData.usedActions[GameScreen.activities[super.selectedActor].type]) {
                        return;
                    }
                    switch (GameScreen.activities[super.selectedActor].type) {
                        case 0:
                            openCuttingGame();
                            TableData.usedActions[GameScreen.activities[super.selectedActor].type] = true;
                            return;
                        case 1:
                            openQuiz();
                            TableData.usedActions[GameScreen.activities[super.selectedActor].type] = true;
                            return;
                        case 2:
                            openPaintingGame();
                            TableData.usedActions[GameScreen.activities[super.selectedActor].type] = true;
                            return;
                        case 3:
                            openStatsScreen();
                            return;
                        case 4:
                            startStory();
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 1:
                return;
            case 2:
                // Confirm screen: left picks 0, re-entering the hub; right picks 1, the main menu;
                // FIRE applies the pick.
                if (key != KEY_NUM5 && action != FIRE) {
                    if (key != KEY_NUM4 && action != LEFT) {
                        if (key != KEY_NUM6 && action != RIGHT) {
                            break;
                        }
                        super.confirmChoice = 1;
                        return;
                    }
                    super.confirmChoice = 0;
                    return;
                }
                if (super.confirmChoice == 0) {
                    enterHub();
                    super.stateChanged = true;
                    return;
                }
                showMainMenu();
                return;
            case 3:
                if (key == super.rightSoftKey) {
                    // The right soft key switches to screenState 13, which draw shows as a fixed
                    // centred message.
                    screenState = 13;
                }
                break;
            // Stage select. Left and right move within 0..maxStage, the unlocked range.
            case 6:
                if (key != KEY_NUM4 && action != LEFT) {
                    if (key != KEY_NUM6 && action != RIGHT) {
                        if (key != KEY_NUM5 && action != FIRE) {
                            break;
                        }
                        enterHub();
                        // FIRE always enters the hub. On an already cleared stage (below maxStage)
                        // it also starts the story and jumps straight to round one, so replays
                        // skip the dialogue.
                        if (currentStage < GameScreen.maxStage) {
                            startStory();
                            startRoundOne();
                            return;
                        }
                        break;
                    }
                    currentStage = currentStage + 1 <= GameScreen.maxStage ? currentStage + 1 : currentStage;
                    return;
                }
                currentStage = currentStage - 1 >= 0 ? currentStage - 1 : currentStage;
                return;
            case 8:
                // The intro can be skipped with FIRE, 5, 0, the right soft key or 7. Each leads
                // through the transition to stage select, as the end of the scroll does.
                if (key != KEY_NUM5 && action != FIRE && key != KEY_NUM0 && key != super.rightSoftKey) {
                    if (key == KEY_NUM7) {
                        screenState = 5;
                        startTransition(6);
                        super.stateChanged = true;
                        return;
                    }
                    break;
                }
                screenState = 5;
                startTransition(6);
                super.stateChanged = true;
                return;
            case 10:
                // Direction keys set their held flag (0 up, 1 down, 2 left, 3 right), and FIRE
                // completes the stage.
                if (key != KEY_NUM4 && action != LEFT) {
                    if (key != KEY_NUM2 && action != UP) {
                        if (key != KEY_NUM6 && action != RIGHT) {
                            if (key != KEY_NUM8 && action != DOWN) {
                                if (key != KEY_NUM5 && action != FIRE) {
                                    break;
                                }
                                completeStage();
                                return;
                            }
                            super.directionHeld[1] = true;
                            return;
                        }
                        super.directionHeld[3] = true;
                        return;
                    }
                    super.directionHeld[0] = true;
                    return;
                }
                super.directionHeld[2] = true;
                return;
            case 12:
                // Pause menu entries 0 to 4: resume, help, sound toggle, text page, quit. Up and
                // down clamp within that range.
                if (key != KEY_NUM5 && action != FIRE) {
                    if (key != KEY_NUM2 && action != UP) {
                        if (key != KEY_NUM8 && action != DOWN) {
                            break;
                        }
                        super.pauseMenuIndex = super.pauseMenuIndex + 1 >= 5 ? super.pauseMenuIndex : super.pauseMenuIndex + 1;
                        return;
                    }
                    super.pauseMenuIndex = super.pauseMenuIndex - 1 >= 0 ? super.pauseMenuIndex - 1 : super.pauseMenuIndex;
                    return;
                }
                switch (super.pauseMenuIndex) {
                    case 0:
                        // Resuming restores pausedPhase and sets stateChanged, so the next update
                        // releases assets before the game draws again.
                        super.gameInProgress = false;
                        super.stateChanged = true;
                        screenState = 5;
                        super.phase = super.pausedPhase;
                        return;
                    case 1:
                        openHelp();
                        return;
                    case 2:
                        if (GameScreen.volumeStep == 0) {
                            GameScreen.volumeStep = 3;
                            GameScreen.soundPlayer.setEnabled(true);
                            GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                            setPendingMusic(0, true);
                            return;
                        }
                        GameScreen.volumeStep = 0;
                        GameScreen.soundPlayer.setEnabled(false);
                        GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                        setPendingMusic(-1, true);
                        return;
                    case 3:
                        openTextPage();
                        return;
                    case 4:
                        GameScreen.soundPlayer.stop();
                        quit();
                        return;
                    default:
                        return;
                }
            // Settings. Row 0 is volume, where left and right step volumeStep through volumeLevels.
            // Up and down change the row, and FIRE leaves.
            case 14:
                if (super.settingRow == 0) {
                    if (key != KEY_NUM6 && action != RIGHT) {
                        if (key != KEY_NUM4 && action != LEFT) {
                            if (key != KEY_NUM2) {
                                if (action == UP) {
                                    return;
                                }
                                if (key != KEY_NUM8 && action != DOWN) {
                                    if (key != KEY_NUM5 && action != FIRE) {
                                        break;
                                    }
                                    showMainMenu();
                                    return;
                                }
                                super.settingRow = 1;
                                return;
                            }
                            break;
                        }
                        // Left lowers volumeStep but not below 0. Reaching 0 turns the player off
                        // and asks for silence; otherwise the lower volume is applied. Example:
                        // step 1 goes to 0 and the music stops.
                        if (GameScreen.volumeStep - 1 >= 0) {
                            GameScreen.volumeStep--;
                        }
                        if (GameScreen.volumeStep == 0) {
                            GameScreen.soundPlayer.setEnabled(false);
                            setPendingMusic(-1, true);
                            return;
                        }
                        GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                        return;
                    }
                    // Right raises volumeStep up to the last index of volumeLevels and re-enables
                    // the player. The request for looped title music does not restart it if it is
                    // already looping.
                    if (GameScreen.volumeStep + 1 < super.volumeLevels.length) {
                        GameScreen.volumeStep++;
                        GameScreen.soundPlayer.setEnabled(true);
                    }
                    GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                    setPendingMusic(0, true);
                    return;
                }
                // Rows 1 and 2 only move between rows with up and down. Left and right do nothing,
                // and FIRE returns to the main menu.
                if (super.settingRow == 1) {
                    if (key != KEY_NUM6 && action != RIGHT) {
                        if (key != KEY_NUM4 && action != LEFT) {
                            if (key != KEY_NUM2 && action != UP) {
                                if (key != KEY_NUM8 && action != DOWN) {
                                    if (key != KEY_NUM5 && action != FIRE) {
                                        break;
                                    }
                                    showMainMenu();
                                    return;
                                }
                                super.settingRow = 2;
                                return;
                            }
                            super.settingRow = 0;
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (super.settingRow == 2) {
                    if (key != KEY_NUM6 && action != RIGHT) {
                        if (key != KEY_NUM4 && action != LEFT) {
                            if (key != KEY_NUM2 && action != UP) {
                                if (key != KEY_NUM8 && action != DOWN) {
                                    if (key != KEY_NUM5 && action != FIRE) {
                                        break;
                                    }
                                    showMainMenu();
                                    return;
                                }
                                super.settingRow = 3;
                                return;
                            }
                            super.settingRow = 1;
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (super.settingRow == 3) {
                    if (key != KEY_NUM2 && action != UP) {
                        if (key != KEY_NUM8) {
                            if (action == DOWN) {
                                return;
                            }
                            if (key != KEY_NUM5 && action == FIRE) {
                                return;
                            }
                        }
                        break;
                    }
                    // From the last row, up returns to row 2.
                    super.settingRow = 2;
                    return;
                }
                break;
            case 16:
                if (super.endingStage == 0) {
                    // FIRE counts only once the scrolling ending text has reached 0. It then
                    // switches to the ending animation with sound 18, and in that stage any key
                    // returns to the main menu.
                    if (key != KEY_NUM5 && action != FIRE || super.scrollOffsets[1] != 0) {
                        break;
                    }
                    super.endingStage++;
                    setPendingMusic(18, false);
                    return;
                }
                if (super.endingStage == 1) {
                    showMainMenu();
                    return;
                }
                break;
            case 17:
                return;
            case 18:
                // Load choice: right picks 1 (load the save) and left 0 (new game). startGame
                // reads loadChoice.
                if (key != KEY_NUM6 && action != RIGHT) {
                    if (key != KEY_NUM4 && action != LEFT) {
                        if (key != KEY_NUM5 && action != FIRE) {
                            break;
                        }
                        startGame();
                        return;
                    }
                    super.loadChoice = 0;
                    return;
                }
                super.loadChoice = 1;
                return;
            case 21:
                if (key != KEY_NUM5 && action != FIRE) {
                    break;
                }
                openStatsScreen();
                return;
            case 22:
                // Keys count only once the pager has stopped. Remaining pages come first; after
                // the last one, stage 0 is selected and the hub is entered.
                if (key != KEY_NUM5 && action != FIRE && key != KEY_NUM0 || !super.textPager.stopped) {
                    break;
                }
                super.textPager.waiting = false;
                if (!super.textPager.finished) {
                    super.textPager.nextPage();
                    return;
                }
                currentStage = 0;
                super.phase = 6;
                super.transitionTick = 0;
                enterHub();
                return;
            case 23:
                if (key != KEY_NUM5 && action != FIRE) {
                    break;
                }
                // After a story stage the stats screen completes the stage. After a minigame it
                // returns to the hub with hub music and the overlay prompt.
                super.resultShown = true;
                if (super.fromStory) {
                    completeStage();
                    return;
                }
                super.arrivalStep = 0;
                super.phase = 0;
                setPendingMusic(1, true);
                setOverlay();
                return;
            case 24:
                // Stages 0 and 1 are intro screens advanced by FIRE. Reaching stage 2 starts the
                // clock (timings[9]) and sound 2.
                if (super.cutStage < 2) {
                    if (key == KEY_NUM5 || action == FIRE) {
                        super.cutStage++;
                        if (super.cutStage == 2) {
                            super.timings[9] = System.currentTimeMillis();
                            setPendingMusic(2, false);
                        }
                    }
                    return;
                }
                if (super.cutStage == 2) {
                    // While the bar swings only FIRE counts, and it lands the cut at the current
                    // power.
                    if (super.powerSwinging) {
                        if (key == KEY_NUM5 || action == FIRE) {
                            landCut();
                        }
                        return;
                    }
                    if (key != KEY_NUM4 && action != LEFT) {
                        if (key != KEY_NUM6 && action != RIGHT) {
                            // FIRE starts the swing only if the knife has moved off the last cut,
                            // so every cut lands at a new x. A longer frame delay is set for the
                            // swing, and landCut restores the normal one.
                            if (key != KEY_NUM5 && action != FIRE || super.knifeX == super.lastCutX) {
                                break;
                            }
                            super.powerSwinging = true;
                            setFrameDelay(10);
                            // All held flags are cleared so the knife stays put while the power is
                            // chosen.
                            for (int n = 0; n < 5; n++) {
                                super.directionHeld[n] = false;
                            }
                            break;
                        }
                        super.directionHeld[3] = true;
                        return;
                    }
                    super.directionHeld[2] = true;
                    return;
                }
                // On the results screen any key ends the game, turns the grade into a stat gain
                // and shows the gains.
                if (super.cutStage == 3) {
                    super.fromStory = false;
                    finishCuttingGame();
                    showGains();
                    return;
                }
                break;
            case 25:
                if (super.quizStage == 0) {
                    if (key == KEY_NUM5 || action == FIRE) {
                        super.quizStage = 1;
                        setPendingMusic(2, false);
                    }
                    return;
                }
                if (super.quizStage == 1) {
                    if (key != KEY_NUM2 && action != UP) {
                        if (key != KEY_NUM8 && action != DOWN) {
                            if (key != KEY_NUM5 && action != FIRE) {
                                break;
                            }
                            // quizCursor encodes the cursor as row * 3 + choice. For example, 7 is
                            // row 2, choice 1.
                            super.chosenAnswers[super.quizCursor / 3] = super.quizCursor % 3;
                            // The chosen column is checked against quizAnswers for the question
                            // shown in that row: correct plays sound 5, wrong plays sound 6.
                            if (TableData.quizAnswers[super.questions[super.quizCursor / 3]] == super.quizCursor % 3) {
                                super.answerCorrect[super.quizCursor / 3] = true;
                                setPendingMusic(5, false);
                            } else {
                                super.answerCorrect[super.quizCursor / 3] = false;
                                setPendingMusic(6, false);
                            }
                            // After the third row the grade is (3 - correct) * 3: 3 right gives 0,
                            // 2 right 3, 1 right 6, and none gives 9, clamped to 8.
                            super.quizRow++;
                            if (super.quizRow < 3) {
                                super.quizCursor = super.quizRow * 3;
                                return;
                            }
                            setPendingMusic(4, false);
                            super.quizStage = 2;
                            int correct = 0;
                            for (int n = 0; n < 3; n++) {
                                if (super.answerCorrect[n]) {
                                    correct++;
                                }
                            }
                            super.quizGrade = (3 - correct) * 3;
                            if (super.quizGrade >= 9) {
                                super.quizGrade = 8;
                                return;
                            }
                            break;
                        }
                        // The cursor stays inside the current row, between row * 3 and row * 3 +
                        // 2. Example: on row 1 it moves within 3 to 5.
                        super.quizCursor = super.quizCursor + 1 < (super.quizRow + 1) * 3 ? super.quizCursor + 1 : super.quizCursor;
                        return;
                    }
                    super.quizCursor = super.quizCursor > super.quizRow * 3 ? super.quizCursor - 1 : super.quizCursor;
                    return;
                }
                if (super.quizStage == 2) {
                    super.fromStory = false;
                    finishQuizGame();
                    showGains();
                    return;
                }
                break;
            case 26:
                if (super.paintStage == 0) {
                    if (key != KEY_NUM5 && action != FIRE) {
                        break;
                    }
                    super.paintStage = 1;
                    super.timings[9] = System.currentTimeMillis();
                    return;
                }
                if (super.paintStage == 1) {
                    if (key != KEY_NUM6 && action != RIGHT) {
                        if (key != KEY_NUM4 && action != LEFT) {
                            if (key != KEY_NUM2 && action != UP) {
                                if (key != KEY_NUM8 && action != DOWN) {
                                    // FIRE reveals early, but only once at least one stroke has
                                    // been completed (strokeIndex above 0).
                                    if (key != KEY_NUM5 && action != FIRE || super.strokeIndex <= 0) {
                                        break;
                                    }
                                    startReveal();
                                    return;
                                }
                                super.directionHeld[1] = true;
                                return;
                            }
                            super.directionHeld[0] = true;
                            return;
                        }
                        super.directionHeld[2] = true;
                        return;
                    }
                    super.directionHeld[3] = true;
                    return;
                }
                if (super.paintStage == 4) {
                    super.fromStory = false;
                    finishPaintGame();
                    showGains();
                    return;
                }
                break;
            case 27:
                // In either round, FIRE while the bonus item waits collects it. Round two's own
                // branch below also sends the reel away.
                if ((super.storyRound == 1 || super.storyRound == 2) && super.bonusState == 1 && (key == KEY_NUM5 || action == FIRE)) {
                    super.bonusState = 2;
                }
                // All other keys are ignored while the reel is away.
                if (super.reelAway) {
                    return;
                }
                if (super.storyRound == 0) {
                    if (!super.choiceMade) {
                        if (!super.choiceOpen) {
                            if (key != KEY_NUM5 && action != FIRE) {
                                break;
                            }
                            // Dialogue: FIRE moves to the next line. Some lines open a choice
                            // (choiceLines), and after the last line the rounds start.
                            if (dialogueLine + 1 < TableData.dialogueTable[currentStage].length) {
                                dialogueLine++;
                                slideInSpeaker();
                                // dialogueTable entries pack speaker and action: the tens digit
                                // picks the animator (0 or 1) and the units digit the action.
                                // Example: 13 is animator 1, action 3, after which setAction(0,
                                // fps) is also applied.
                                GameScreen.animators[TableData.dialogueTable[currentStage][dialogueLine] / 10]
                                        .setAction(TableData.dialogueTable[currentStage][dialogueLine] % 10, -1);
                                GameScreen.animators[TableData.dialogueTable[currentStage][dialogueLine] / 10]
                                        .setAction(0, super.fps);
                                // A line flagged in choiceLines opens a choice. The next FIRE then
                                // goes to the choice instead of the dialogue.
                                if (TableData.choiceLines[currentStage][dialogueLine]) {
                                    openChoice();
                                    return;
                                }
                                break;
                            }
                            startRoundOne();
                            return;
                        }
                        // With the choice open, up and down move choiceOption within the options
                        // listed in choiceTable[currentStage][choiceIndex], and FIRE applies the
                        // highlighted one.
                        if (key != KEY_NUM2 && action != UP) {
                            if (key != KEY_NUM8 && action != DOWN) {
                                if (key != KEY_NUM5 && action != FIRE) {
                                    break;
                                }
                                applyChoice();
                                return;
                            }
                            super.choiceOption = super.choiceOption + 1 < TableData.choiceTable[currentStage][super.choiceIndex].length
                                    ? super.choiceOption + 1 : super.choiceOption;
                            return;
                        }
                        super.choiceOption = super.choiceOption - 1 >= 0 ? super.choiceOption - 1 : super.choiceOption;
                        return;
                    }
                    break;
                }
                if (super.storyRound == 1) {
                    // Only the FIRE game action, not key 5, starts round two once round one is
                    // over.
                    if (super.roundOver && action == FIRE) {
                        startRoundTwo();
                        return;
                    }
                    break;
                }
                if (super.storyRound == 2) {
                    if (super.bonusState == 1) {
                        if (key != KEY_NUM5 && action != FIRE) {
                            break;
                        }
                        super.bonusState = 2;
                        super.reelAway = true;
                        return;
                    }
                    if (super.bossMode) {
                        if (key != KEY_NUM6 && action != RIGHT) {
                            if (key != KEY_NUM4 && action != LEFT) {
                                if (key != KEY_NUM5 && action != FIRE) {
                                    break;
                                }
                                // The boss answer is checked against answerTable. A wrong one
                                // costs 30 points and a mistake, with reaction 1. Either way
                                // finishStep then moves on, since bossMode is already set.
                                if (super.bossAnswer != TableData.answerTable[currentStage][super.stepIndex]) {
                                    super.stageScore -= 30;
                                    super.mistakes++;
                                    showReaction(1);
                                }
                                finishStep();
                                return;
                            }
                            super.bossAnswer = super.bossAnswer - 1 >= 0 ? super.bossAnswer - 1 : super.bossAnswer;
                            return;
                        }
                        super.bossAnswer = super.bossAnswer + 1 < 3 ? super.bossAnswer + 1 : super.bossAnswer;
                        return;
                    }
                    // Reel play in round two is blocked while a miss reaction (state 2) shows.
                    if (!super.roundOver && super.reactionState != 2) {
                        if (key != KEY_NUM6 && action != RIGHT) {
                            if (key != KEY_NUM4 && action != LEFT) {
                                // FIRE is ignored while an item is in flight (dropping or route
                                // 5), while the reel is still easing (reelMove) or while it is
                                // away.
                                if (key != KEY_NUM5 && action != FIRE || super.dropping || super.routeActive[5]
                                        || super.reelMove != 0 || super.reelAway) {
                                    break;
                                }
                                // An item wanted anywhere in this step drops (dropItem also checks
                                // its order). One that is not wanted costs 5 points and a mistake
                                // without dropping.
                                if (canMatch()) {
                                    dropItem();
                                    return;
                                }
                                penalizeMiss();
                                return;
                            }
                            moveLeft();
                            return;
                        }
                        moveRight();
                        return;
                    }
                    // After the stage, FIRE shows the star rating (storyRound 3) and starts its 5
                    // s timer.
                    if (super.roundOver && (key == KEY_NUM5 || action == FIRE)) {
                        computeStars();
                        super.storyRound = 3;
                        // Both speakers return for the star screen. Animator 1 is set back by the
                        // frame's entry 6 with an equal velocity, animator 0 is reset, and
                        // timings[0] starts the 5 s star display.
                        short[] sh = spriteSheet.getFrame(19, 2, 0, 0);
                        GameScreen.animators[1].offsetX = -sh[6];
                        GameScreen.animators[1].velocity = sh[6];
                        GameScreen.animators[0].offsetX = 0;
                        GameScreen.animators[0].velocity = 0;
                        super.timings[0] = System.currentTimeMillis();
                        return;
                    }
                    break;
                }
                // Once the stars are shown (resultStage 1), FIRE scores the story and sets
                // fromStory, so the stats screen later completes the stage.
                if (super.storyRound == 3 && super.resultStage == 1 && (key == KEY_NUM5 || action == FIRE)) {
                    super.fromStory = true;
                    finishStoryGame();
                    showGains();
                    return;
                }
                break;
            case 30:
                super.phase = 0;
                return;
            case 31:
                GameScreen.soundPlayer.stop();
                quit();
                return;
            case 32:
                handleHelpKey(key, action);
                return;
            case 33:
                handleTextKey(key, action);
                return;
            case 34:
                handleSoftKey(key);
                return;
            case 35:
                return;
            default:
                break;
        }
    }

    private void drawGame(Graphics g) {
        // The view offsets are copied into the renderer on every draw before any frame is painted.
        syncScreenInfo();
        switch (super.phase) {
            case 0:
            case 5:
                spriteSheet.drawFrame(g, null, 0, 0, 4, 0, 0);
                GameScreen.animators[0].update(super.fps);
                drawLeftSpeaker(g);
                // Each visible activity is drawn at its position. During the tutorial the activity
                // being explained blinks, after an arrival slot 0 blinks, and otherwise the
                // selected activity is outlined.
                for (int n = 0; n < 5; n++) {
                    if (GameScreen.activities[n].visible) {
                        spriteSheet.drawFramePart(g, null, GameScreen.activities[n].x, GameScreen.activities[n].y, 4, 3, 2, 0);
                        if (super.tutorialStep == 1 && n == 0) {
                            if (super.blinkOn) {
                                spriteSheet.drawFramePart(g, null, GameScreen.activities[n].x, GameScreen.activities[n].y, 4, 3, 3, 0);
                            }
                        } else if (super.tutorialStep == 2 && n == 1) {
                            if (super.blinkOn) {
                                spriteSheet.drawFramePart(g, null, GameScreen.activities[n].x, GameScreen.activities[n].y, 4, 3, 3, 0);
                            }
                        } else if (super.arrivalStep >= 3 && n == 0) {
                            if (super.blinkOn) {
                                spriteSheet.drawFrame(g, null, GameScreen.activities[0].x, GameScreen.activities[0].y, 4, 3, 3);
                            }
                        } else if (super.tutorialStep == 0 && super.selectedActor == n && super.arrivalStep == 0) {
                            spriteSheet.drawFramePart(g, null, GameScreen.activities[n].x, GameScreen.activities[n].y, 4, 3, 3, 0);
                        }
                        // Activities used this visit show icon row 1, others row 0, and the part
                        // within the row is the activity type.
                        if (GameScreen.activities[n].type < 3 && TableData.usedActions[GameScreen.activities[n].type]) {
                            spriteSheet.drawFramePart(g, null, GameScreen.activities[n].x + super.screenLayout.iconOffset[0],
                                    GameScreen.activities[n].y + super.screenLayout.iconOffset[1], 4, 3, 1, GameScreen.activities[n].type);
                        } else {
                            spriteSheet.drawFramePart(g, null, GameScreen.activities[n].x + super.screenLayout.iconOffset[0],
                                    GameScreen.activities[n].y + super.screenLayout.iconOffset[1], 4, 3, 0, GameScreen.activities[n].type);
                        }
                    }
                }
                // After an arrival, once the overlay animation finishes, a message frame for the
                // new count (3, 4 or 5 activities) appears. Stage 4 shows frame (4,1,0) instead.
                if (super.arrivalStep != 0) {
                    if (super.arrivalStep == 3) {
                        if (super.overlayAnim != null) {
                            spriteSheet.drawAnimation(g, super.overlayAnim);
                            if (Renderer.isFinished(super.overlayAnim)) {
                                if (super.actorCount == 3) {
                                    spriteSheet.drawFrame(g, null, 0, 0, 4, 2, 2);
                                    return;
                                }
                                if (super.actorCount == 4) {
                                    spriteSheet.drawFrame(g, null, 0, 0, 4, 2, 3);
                                    return;
                                }
                                if (super.actorCount == 5) {
                                    spriteSheet.drawFrame(g, null, 0, 0, 4, 2, 5);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    if (super.arrivalStep == 4) {
                        if (super.overlayAnim != null) {
                            spriteSheet.drawAnimation(g, super.overlayAnim);
                        }
                        spriteSheet.drawFrame(g, null, 0, 0, 4, 1, 0);
                        return;
                    }
                    break;
                }
                // During the tutorial, once the overlay finishes, one message frame per tutorial
                // step is shown.
                if (super.tutorialStep != 0 && super.overlayAnim != null) {
                    spriteSheet.drawAnimation(g, super.overlayAnim);
                    if (Renderer.isFinished(super.overlayAnim)) {
                        if (super.tutorialStep == 1) {
                            spriteSheet.drawFrame(g, null, 0, 0, 4, 2, 0);
                            return;
                        }
                        if (super.tutorialStep == 2) {
                            spriteSheet.drawFrame(g, null, 0, 0, 4, 2, 4);
                            return;
                        }
                    }
                }
                break;
            case 6:
                // Stage select requests title music on every frame. setPendingMusic ignores the
                // repeat while it is already looping.
                setPendingMusic(0, true);
                spriteSheet.drawFrame(g, null, 0, 0, 14, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 14, 3, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 14, 3, currentStage + 1);
                // blinkOn alternates over time, so the arrows blink. An arrow is shown only
                // when there is a stage in that direction.
                if (super.blinkOn) {
                    if (currentStage > 0) {
                        spriteSheet.drawFramePart(g, null, 0, 0, 14, 1, 0, 0);
                    }
                    if (currentStage < GameScreen.maxStage) {
                        spriteSheet.drawFramePart(g, null, 0, 0, 14, 1, 0, 1);
                    }
                } else {
                    if (currentStage > 0) {
                        spriteSheet.drawFramePart(g, null, 0, 0, 14, 1, 1, 0);
                    }
                    if (currentStage < GameScreen.maxStage) {
                        spriteSheet.drawFramePart(g, null, 0, 0, 14, 1, 1, 1);
                    }
                }
                spriteSheet.drawFrame(g, null, 0, 0, 14, 2, currentStage);
                if (super.blinkOn) {
                    spriteSheet.drawFramePart(g, null, 0, 0, 14, 0, 1, 0);
                } else {
                    spriteSheet.drawFramePart(g, null, 0, 0, 14, 0, 1, 1);
                }
                // One star animation is drawn for each star stored for this stage, at the
                // positions loadLayout spread across the select screen.
                for (int n = 0; n < TableData.starsPerStage[currentStage]; n++) {
                    spriteSheet.drawAnimationAt(g, super.starAnims[n], super.screenLayout.stageStars[n][0], super.screenLayout.stageStars[n][1]);
                }
                break;
            case 8: {
                spriteSheet.drawFrame(g, null, 0, 0, 3, 0, 0);
                // The intro scrolls inside the clip of frame (3,0,1,1). The offset starts at the
                // frame height (startIntro) and falls by 1 each frame; at minus the height the
                // text is gone and the transition to stage select begins.
                short[] sh = spriteSheet.getFrame(3, 0, 1, 1);
                spriteSheet.setClip(sh[1], sh[2], sh[3], sh[4]);
                spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[1], 3, 0, 1);
                resetClip();
                if (super.scrollOffsets[1] > -sh[4]) {
                    super.scrollOffsets[1]--;
                    return;
                }
                screenState = 5;
                startTransition(6);
                super.stateChanged = true;
                return;
            }
            case 9:
                drawSplash(g);
                break;
            case 10:
                return;
            case 12:
                // Draws the nine pause menu parts. The sound part (6) is swapped for part 11 while
                // sound is off.
                for (int n = 0; n <= 8; n++) {
                    if (n == 6 && GameScreen.volumeStep == 0) {
                        spriteSheet.drawFramePart(g, null, 0, 0, 10, 0, 0, 11);
                    } else {
                        spriteSheet.drawFramePart(g, null, 0, 0, 10, 0, 0, n);
                    }
                }
                break;
            case 14:
                // Halves scrollOffsets[0] each frame, easing it toward 0.
                super.scrollOffsets[0] /= 2;
                return;
            case 16:
                // Ending first stage: backgrounds, then the first figure. It slides on route 6
                // during a pose change, and otherwise shows the animation for firstPose, created
                // once and kept until finishStep clears it.
                if (super.endingStage == 0) {
                    spriteSheet.drawFrame(g, null, 0, 0, 11, 0, 0);
                    spriteSheet.drawFrame(g, null, 0, 0, 11, 1, 0);
                    if (super.poseSliding) {
                        spriteSheet.drawFrame(g, null, super.routes[6][3][0], super.routes[6][3][1], 18, 5, 0);
                        spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                    } else if (super.firstPose == 0) {
                        if (super.firstFigureAnim == null) {
                            super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 3, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.firstFigureAnim);
                    } else if (super.firstPose != 1 && super.firstPose != 7) {
                        if (super.firstPose == 2) {
                            if (super.firstFigureAnim == null) {
                                super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 1, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.firstFigureAnim);
                        } else if (super.firstPose == 6) {
                            if (super.firstFigureAnim == null) {
                                super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 6, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.firstFigureAnim);
                        } else if (super.firstPose != 4 && super.firstPose != 3 && super.firstPose != 4) {
                            if (super.firstPose == 5) {
                                if (super.firstFigureAnim == null) {
                                    super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 4, 2, 0, -1, 0);
                                }
                                spriteSheet.drawAnimation(g, super.firstFigureAnim);
                                spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                            }
                        } else {
                            if (super.firstFigureAnim == null) {
                                super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 7, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.firstFigureAnim);
                            spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                        }
                    } else {
                        if (super.firstFigureAnim == null) {
                            super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 2, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.firstFigureAnim);
                    }
                    // The second figure slides on route 7, or plays a reaction until it ends, or
                    // shows the idle animation for secondPose. Pose 2 also lets updateReaction
                    // start random reactions.
                    if (super.poseSliding) {
                        spriteSheet.drawFrame(g, null, super.routes[7][3][0], super.routes[7][3][1], 17, 5, 0);
                        spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                    } else if (super.reactionState != 0) {
                        spriteSheet.drawAnimation(g, super.secondFigureAnim);
                        spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                        if (Renderer.isFinished(super.secondFigureAnim)) {
                            super.reactionState = 0;
                            super.secondFigureAnim = null;
                        }
                    } else if (super.secondPose == 0) {
                        if (super.secondFigureAnim == null) {
                            super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 3, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.secondFigureAnim);
                    } else if (super.secondPose != 1 && super.secondPose != 7) {
                        if (super.secondPose == 2) {
                            updateReaction();
                            if (super.secondFigureAnim == null) {
                                super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 1, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.secondFigureAnim);
                        } else if (super.secondPose == 6) {
                            if (super.secondFigureAnim == null) {
                                super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 6, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.secondFigureAnim);
                        } else if (super.secondPose != 4 && super.secondPose != 3) {
                            if (super.secondPose == 5) {
                                if (super.secondFigureAnim == null) {
                                    super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 4, 2, 0, -1, 0);
                                }
                                spriteSheet.drawAnimation(g, super.secondFigureAnim);
                                spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                            }
                        } else {
                            if (super.secondFigureAnim == null) {
                                super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 7, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.secondFigureAnim);
                            spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                        }
                    } else {
                        if (super.secondFigureAnim == null) {
                            super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 2, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.secondFigureAnim);
                    }
                    for (int n = 0; n < TableData.stepTable[currentStage].length; n++) {
                        spriteSheet.drawFrame(g, null, 0, 0, 20, 1, 0);
                        spriteSheet.drawAnimation(g, super.stageItemAnim);
                        spriteSheet.drawFrame(g, null, 0, 0, 20, 3, 0);
                    }
                    if (super.effectAnim != null) {
                        spriteSheet.drawAnimationAt(g, super.effectAnim, 0, 0);
                        if (Renderer.isFinished(super.effectAnim)) {
                            super.effectAnim = null;
                            // When the effect ends, the current step's sound is requested again.
                            playStepSound();
                        }
                    }
                    // The ending text scrolls up inside the clip of frame (16,4,0,1), one pixel
                    // per frame down to 0. The FIRE check in handleGameKey waits for exactly 0.
                    spriteSheet.drawFramePart(g, null, 0, 0, 16, 4, 0, 0);
                    short[] sh = spriteSheet.getFrame(16, 4, 0, 1);
                    spriteSheet.setClip(sh[1], sh[2], sh[3], sh[4]);
                    spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[1], 16, 4, 0);
                    super.scrollOffsets[1] = super.scrollOffsets[1] > 0 ? super.scrollOffsets[1] - 1 : super.scrollOffsets[1];
                    return;
                }
                // Second stage: a black screen with the animation chosen by chooseEnding.
                if (super.endingStage == 1) {
                    g.setColor(0, 0, 0);
                    g.setClip(0, 0, super.screenWidth, super.screenHeight);
                    g.fillRect(0, 0, super.screenWidth, super.screenHeight);
                    spriteSheet.drawAnimation(g, super.endingAnim);
                    return;
                }
                break;
            case 17:
                spriteSheet.drawFrame(g, null, 0, 0, 2, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 2, 0, 1);
                spriteSheet.drawFrame(g, null, 0, 0, 2, 0, 2);
                // The stage number is drawn as index + 1 with 2 zero-padded digits, and the total
                // score with 6.
                drawNumbers(g, currentStage + 1, 2, super.screenLayout.stageDigits, 0, 0, true);
                drawNumbers(g, super.totalScore, 6, super.screenLayout.scoreDigits, 0, 0, true);
                // The banner advances before drawing, so this frame already uses the new offsets.
                slideBanner();
                switch (super.bannerStep) {
                    case 0:
                    case 1:
                        spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[0], 3, 0, 0);
                        spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[0], 3, 0, 1);
                        spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[0], 3, 0, 3);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[0], 3, 0, 0);
                        spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[0], 3, 0, 1);
                        spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[0], 3, 0, 3);
                        // The side parts slide in from both edges: parts drawn at -offset and at
                        // +offset meet in the middle as scrollOffsets[1] halves to 0.
                        spriteSheet.drawFramePart(g, null, -super.scrollOffsets[1], 0, 3, 0, 2, 0);
                        spriteSheet.drawFramePart(g, null, -super.scrollOffsets[1], 0, 3, 0, 2, 1);
                        spriteSheet.drawFramePart(g, null, super.scrollOffsets[1], 0, 3, 0, 2, 2);
                        spriteSheet.drawFramePart(g, null, super.scrollOffsets[1], 0, 3, 0, 2, 3);
                        spriteSheet.drawFrame(g, null, -super.scrollOffsets[1], 0, 3, 0, 6);
                        spriteSheet.drawFrame(g, null, super.scrollOffsets[1], 0, 3, 0, 7);
                        spriteSheet.drawFramePart(g, null, -super.scrollOffsets[1], 0, 3, 0, 12, 0);
                        spriteSheet.drawFramePart(g, null, super.scrollOffsets[1], 0, 3, 0, 12, 1);
                        spriteSheet.drawFramePart(g, null, -super.scrollOffsets[1], 0, 3, 0, 9, 0);
                        spriteSheet.drawFramePart(g, null, super.scrollOffsets[1], 0, 3, 0, 9, 1);
                        break;
                    default:
                        break;
                }
                if (super.emitters[0] != null && !super.emitters[0].finished) {
                    super.emitters[0].render(g, 2, 3, 4, 2, 0);
                    return;
                }
                break;
            case 18:
                spriteSheet.drawFrame(g, null, 0, 0, 3, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 1, 3, 0);
                spriteSheet.drawFramePart(g, null, 0, super.blinkOn ? 1 : 0, 1, 3, 1, super.loadChoice);
                spriteSheet.drawFrame(g, null, 0, 0, 1, 3, 2);
                return;
            case 21:
                spriteSheet.drawFrame(g, null, 0, 0, 4, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 5, 1, 0);
                // The header part is 0 after a story stage and 1 after a minigame.
                spriteSheet.drawFramePart(g, null, 0, 0, 5, 1, 2, super.fromStory ? 0 : 1);
                for (int n = 0; n < 3; n++) {
                    // The shown gains count up by 1 per frame to the gained values, and only
                    // non-zero gains are drawn. Example: a gain of 4 shows 1, 2, 3, 4 over four
                    // frames.
                    TableData.shownStats[n]++;
                    if (TableData.shownStats[n] > TableData.gainedStats[n]) {
                        TableData.shownStats[n] = TableData.gainedStats[n];
                    }
                    if (TableData.gainedStats[n] != 0) {
                        drawNumber(g, TableData.shownStats[n], 2, super.screenLayout.gainLabels[n][0], super.screenLayout.gainLabels[n][1],
                                super.digitSpacing, 0, 0, false, 1, true);
                    }
                }
                break;
            case 22:
                return;
            case 23:
                spriteSheet.drawFrame(g, null, 0, 0, 4, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 5, 0, 0);
                for (int n = 0; n < 3; n++) {
                    // Each stat bar grows by a tenth of its target per frame, clamped at the
                    // target. Example: stat 45 grows by 4 and reaches 44 after 11 frames and 45 on
                    // the 12th. The clip width is statBars width × shown / 100, so stats read as
                    // percentages.
                    if (TableData.shownStats[n] < TableData.stats[n]) {
                        TableData.shownStats[n] += TableData.stats[n] / 10;
                        if (TableData.shownStats[n] > TableData.stats[n]) {
                            TableData.shownStats[n] = TableData.stats[n];
                        }
                    }
                    spriteSheet.setClip(super.screenLayout.statBars[n][0], super.screenLayout.statBars[n][1],
                            super.screenLayout.statBars[n][2] * TableData.shownStats[n] / 100, super.screenLayout.statBars[n][3]);
                    spriteSheet.drawFrame(g, null, 0, 0, 5, 3, 0);
                }
                resetClip();
                for (int n = 0; n < 3; n++) {
                    drawNumber(g, TableData.shownStats[n], 2, super.screenLayout.statLabels[n][0], super.screenLayout.statLabels[n][1],
                            super.digitSpacing, 0, 0, false, 3, false);
                }
                spriteSheet.drawFrame(g, null, 0, 0, 5, 0, 2);
                // Until the player confirms, the overlay animation plays and then the prompt frame
                // appears.
                if (!super.resultShown) {
                    if (super.overlayAnim == null) {
                        setOverlay();
                    }
                    if (super.overlayAnim != null) {
                        spriteSheet.drawAnimation(g, super.overlayAnim);
                        if (Renderer.isFinished(super.overlayAnim)) {
                            spriteSheet.drawFrame(g, null, 0, 0, 4, 2, 1);
                            return;
                        }
                    }
                }
                break;
            case 24:
                // While swinging, only the clip of the power part is redrawn. Otherwise the full
                // screen and the seconds since timings[9] are drawn.
                if (super.powerSwinging) {
                    spriteSheet.setClip(super.screenLayout.powerClip[0], super.screenLayout.powerClip[1], super.screenLayout.powerClip[2],
                            super.screenLayout.powerClip[3]);
                    spriteSheet.drawFramePart(g, null, 0, 0, 7, 0, 0, 4);
                } else {
                    spriteSheet.drawFrame(g, null, 0, 0, 7, 0, 0);
                    drawNumber(g, (int) (System.currentTimeMillis() - super.timings[9]) / 1000, 2, super.screenLayout.timerPos[0],
                            super.screenLayout.timerPos[1], super.digitSpacing, 0, 0, false, 3, false);
                }
                if (super.cutStage == 0) {
                    spriteSheet.drawFrame(g, null, 0, 0, 7, 0, 2);
                    drawNumber(g, super.piecesWanted, 2, super.screenLayout.countPos[0], super.screenLayout.countPos[1], super.digitSpacing,
                            0, 0, false, 3, false);
                    return;
                }
                if (super.cutStage == 1) {
                    spriteSheet.drawAnimation(g, super.overlayAnim);
                    if (super.overlayAnim != null && Renderer.isFinished(super.overlayAnim)) {
                        spriteSheet.drawFrame(g, null, 0, 0, 7, 5, 0);
                        return;
                    }
                    break;
                }
                if (super.cutStage == 2) {
                    if (!super.powerSwinging) {
                        // Finished slices are each clipped to their own rectangle and shifted
                        // right by 10 - n pixels. Earlier slices sit further right, so gaps open
                        // between pieces. The uncut remainder is clipped from the left edge of the
                        // cut area to the latest cut.
                        for (int n = 0; n < super.sliceCount; n++) {
                            spriteSheet.setClip(TableData.cutSlices[n][0] + (10 - n), TableData.cutSlices[n][1],
                                    TableData.cutSlices[n][2], TableData.cutSlices[n][3]);
                            spriteSheet.drawFrame(g, null, 10 - n, 0, 7, 6, 0);
                        }
                        resetClip();
                        if (super.sliceCount == 0) {
                            spriteSheet.drawFrame(g, null, 0, 0, 7, 6, 0);
                        } else {
                            spriteSheet.setClip(super.screenLayout.cutArea[0], super.screenLayout.cutArea[1],
                                    TableData.cutSlices[super.sliceCount - 1][0] - super.screenLayout.cutArea[0], super.screenLayout.cutArea[3]);
                            spriteSheet.drawFrame(g, null, 0, 0, 7, 6, 0);
                        }
                        resetClip();
                        if (super.cutAnim == null) {
                            spriteSheet.drawFrame(g, null, super.screenLayout.knifeRange[0] + super.knifeX, super.screenLayout.knifeRange[1], 7, 7, 1);
                            return;
                        }
                        spriteSheet.drawFrame(g, null, super.screenLayout.powerBar[0] + super.powerLevel, super.screenLayout.powerBar[1], 7, 1, 0);
                        spriteSheet.drawAnimation(g, super.cutAnim);
                        // When the cut animation ends the slice is stored. Its left edge is the
                        // knife in screen x, and its width runs to the previous cut; the first
                        // slice uses knifeRange[2].
                        if (Renderer.isFinished(super.cutAnim)) {
                            setPendingMusic(3, false);
                            super.cutAnim = null;
                            TableData.cutSlices[super.sliceCount][0] = super.knifeX + super.screenLayout.cutArea[0];
                            TableData.cutSlices[super.sliceCount][1] = super.screenLayout.cutArea[1];
                            if (super.sliceCount == 0) {
                                TableData.cutSlices[super.sliceCount][2] = super.screenLayout.knifeRange[2];
                            } else {
                                TableData.cutSlices[super.sliceCount][2] = TableData.cutSlices[super.sliceCount - 1][0]
                                        - TableData.cutSlices[super.sliceCount][0];
                            }
                            TableData.cutSlices[super.sliceCount][3] = super.screenLayout.cutArea[3];
                            super.sliceCount++;
                            // Cutting continues while at least two pieces are still wanted after
                            // this one and the knife is more than 8 px from the left. Otherwise
                            // the part left of the knife becomes the last slice, counted only if
                            // wider than 1 px, and the result is scored. Example: 5 wanted and 4
                            // counted ends here.
                            if (super.sliceCount + 1 < super.piecesWanted && super.knifeX > 8) {
                                break;
                            }
                            TableData.cutSlices[super.sliceCount][0] = super.screenLayout.cutArea[0];
                            TableData.cutSlices[super.sliceCount][1] = super.screenLayout.cutArea[1];
                            TableData.cutSlices[super.sliceCount][2] = super.knifeX;
                            TableData.cutSlices[super.sliceCount][3] = super.screenLayout.cutArea[3];
                            if (super.knifeX > 1) {
                                super.sliceCount++;
                            }
                            super.knifeX = 0;
                            scoreCuts();
                            return;
                        }
                        break;
                    }
                    if (super.powerSwinging) {
                        spriteSheet.drawFrame(g, null, super.screenLayout.powerBar[0] + super.powerLevel, super.screenLayout.powerBar[1], 7, 1, 0);
                        return;
                    }
                    break;
                }
                // Results: the slices, elapsed seconds (3 digits), the slice count (1 digit) and
                // the grade frame.
                if (super.cutStage == 3) {
                    for (int n = 0; n < super.sliceCount; n++) {
                        spriteSheet.setClip(TableData.cutSlices[n][0] + (10 - n), TableData.cutSlices[n][1],
                                TableData.cutSlices[n][2], TableData.cutSlices[n][3]);
                        spriteSheet.drawFrame(g, null, 10 - n, 0, 7, 6, 0);
                    }
                    resetClip();
                    if (super.sliceCount == 0) {
                        spriteSheet.drawFrame(g, null, 0, 0, 7, 6, 0);
                    } else {
                        spriteSheet.setClip(super.screenLayout.cutArea[0], super.screenLayout.cutArea[1],
                                TableData.cutSlices[super.sliceCount - 1][0] - super.screenLayout.cutArea[0], super.screenLayout.cutArea[3]);
                        spriteSheet.drawFrame(g, null, 0, 0, 7, 6, 0);
                    }
                    resetClip();
                    spriteSheet.drawFrame(g, null, 0, 0, 7, 4, 0);
                    drawNumber(g, super.elapsedSeconds, 3, super.screenLayout.resultDigits[0][0], super.screenLayout.resultDigits[0][1],
                            super.digitSpacing, 0, 0, false, 3, false);
                    drawNumber(g, super.sliceCount, 1, super.screenLayout.resultDigits[1][0], super.screenLayout.resultDigits[1][1],
                            super.digitSpacing, 0, 0, false, 3, false);
                    spriteSheet.drawFrame(g, null, 0, 0, 7, 3, super.cutGrade);
                    return;
                }
                break;
            case 25:
                spriteSheet.drawFrame(g, null, 0, 0, 8, 0, 0);
                for (int n = 0; n < 3; n++) {
                    // Questions are stacked quizRows[3] apart. An answered row shows a right or
                    // wrong mark and a marker on the chosen column.
                    spriteSheet.drawFrame(g, null, super.screenLayout.quizRows[0], super.screenLayout.quizRows[1] + n * super.screenLayout.quizRows[3],
                            8, 1, super.questions[n]);
                    if (super.chosenAnswers[n] != -1) {
                        spriteSheet.drawFrame(g, null, super.screenLayout.quizMark[0], super.screenLayout.quizMark[1] + n * super.screenLayout.quizRows[3],
                                8, 5, 1 + (super.answerCorrect[n] ? 0 : 1));
                        spriteSheet.drawFrame(g, null, super.screenLayout.quizChoices[0],
                                super.screenLayout.quizChoices[1] + n * super.screenLayout.quizRows[3] + super.chosenAnswers[n] * super.screenLayout.quizChoices[3],
                                8, 5, 0);
                    }
                }
                if (super.quizStage == 0) {
                    spriteSheet.drawAnimation(g, super.overlayAnim);
                    if (super.overlayAnim != null && Renderer.isFinished(super.overlayAnim)) {
                        spriteSheet.drawFrame(g, null, 0, 0, 8, 4, 0);
                        return;
                    }
                    break;
                }
                if (super.quizStage == 2) {
                    spriteSheet.drawFrame(g, null, 0, 0, 7, 3, super.quizGrade);
                    spriteSheet.drawFrame(g, null, 0, 0, 8, 0, 5);
                    return;
                }
                // Cursor at row quizCursor / 3, column quizCursor % 3.
                spriteSheet.drawFrame(g, null, super.screenLayout.quizChoices[0],
                        super.screenLayout.quizChoices[1] + super.quizCursor / 3 * super.screenLayout.quizRows[3]
                                + super.quizCursor % 3 * super.screenLayout.quizChoices[3], 8, 5, 3);
                return;
            case 26:
                // The painting intro shows how many rounds this session has.
                if (super.paintStage == 0) {
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 0, 0);
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 0, 1);
                    drawNumber(g, super.paintRounds, 2, super.screenLayout.roundPos[0], super.screenLayout.roundPos[1], super.digitSpacing,
                            0, 0, false, 3, false);
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 1, 0);
                    return;
                }
                if (super.paintStage == 1) {
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 0, 0);
                    drawNumber(g, (int) (System.currentTimeMillis() - super.timings[9]) / 1000, 2, super.screenLayout.timerPos[0],
                            super.screenLayout.timerPos[1], super.digitSpacing, 0, 0, false, 3, false);
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 1, 0);
                    // Each stroke rectangle up to strokeIndex clips a draw of the painted frame,
                    // so paint appears only where the brush has passed.
                    for (int n = 0; n <= super.strokeIndex; n++) {
                        spriteSheet.setClip(TableData.strokeRects[n][0], TableData.strokeRects[n][1],
                                TableData.strokeRects[n][2], TableData.strokeRects[n][3]);
                        spriteSheet.drawFrame(g, null, 0, 0, 9, 1, 1);
                    }
                    resetClip();
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 0, 2);
                    if (super.brushAnim != null) {
                        spriteSheet.drawAnimationAt(g, super.brushAnim, TableData.brushRect[0] + super.brushX,
                                TableData.brushRect[1] + super.brushY);
                        return;
                    }
                    spriteSheet.drawFrame(g, null, TableData.brushRect[0] + super.brushX, TableData.brushRect[1] + super.brushY, 9, 4, 0);
                    return;
                }
                if (super.paintStage != 2 && super.paintStage != 3) {
                    if (super.paintStage == 4) {
                        spriteSheet.drawFrame(g, null, 0, 0, 9, 2, 0);
                        drawNumber(g, super.elapsedSeconds, 3, super.screenLayout.paintResult[0][0], super.screenLayout.paintResult[0][1],
                                super.digitSpacing, 0, 0, false, 3, false);
                        drawNumber(g, super.paintRounds, 2, super.screenLayout.paintResult[1][0], super.screenLayout.paintResult[1][1],
                                super.digitSpacing, 0, 0, false, 3, false);
                        spriteSheet.drawFrame(g, null, 0, 0, 9, 3, super.paintTotal);
                        return;
                    }
                    break;
                }
                spriteSheet.drawFrame(g, null, 0, 0, 9, 0, 4);
                drawNumber(g, (int) (System.currentTimeMillis() - super.timings[9]) / 1000, 2, super.screenLayout.timerPos[0],
                        super.screenLayout.timerPos[1], super.digitSpacing, 0, 0, false, 3, false);
                spriteSheet.drawFrame(g, null, 0, 0, 9, 1, 0);
                for (int n = 0; n <= super.strokeIndex; n++) {
                    spriteSheet.setClip(TableData.strokeRects[n][0], TableData.strokeRects[n][1],
                            TableData.strokeRects[n][2], TableData.strokeRects[n][3]);
                    // Up to wave 4 the strokes show part 1, and from wave 5 part 3.
                    if (super.wave <= 4) {
                        spriteSheet.drawFrame(g, null, 0, 0, 9, 1, 1);
                    } else {
                        spriteSheet.drawFrame(g, null, 0, 0, 9, 1, 3);
                    }
                }
                resetClip();
                if (super.effectAnim != null) {
                    spriteSheet.drawAnimationAt(g, super.effectAnim, 0, 0);
                    if (Renderer.isFinished(super.effectAnim)) {
                        super.effectAnim = null;
                        playStepSound();
                    }
                }
                // The round grade blinks during stage 3.
                if (super.paintStage == 3 && super.blinkOn) {
                    spriteSheet.drawFrame(g, null, 0, 0, 9, 3, super.paintGrade);
                    return;
                }
                break;
            case 27:
                // ease the reel towards its target
                if (super.reelTravel != 0) {
                    // Each frame moves by the larger half of what is left. Example: reelTravel 30
                    // moves 15, 8, 4, 2, 1 over five frames, ending with reelShift 30 and
                    // reelTravel 0. The next frame calls stopScrolling, which commits the new
                    // index.
                    int half = super.reelTravel / 2;
                    super.reelShift += super.reelTravel - half;
                    super.reelTravel = half;
                } else {
                    stopScrolling();
                }
                spriteSheet.drawFrame(g, null, 0, 0, 11, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 11, 1, 0);
                // Dialogue round: both speakers are updated and drawn. Once the overlay finishes
                // and no choice is pending, the frame for this line (set 6, animation 1 + stage)
                // appears, with the highlighted option when a choice is open.
                if (super.storyRound == 0) {
                    GameScreen.animators[0].update(super.fps);
                    GameScreen.animators[1].update(super.fps);
                    drawLeftSpeaker(g);
                    drawRightSpeaker(g);
                    spriteSheet.drawAnimation(g, super.overlayAnim);
                    if (super.overlayAnim != null && Renderer.isFinished(super.overlayAnim) && !super.choiceMade) {
                        spriteSheet.drawFrame(g, null, 0, 0, 6, 1 + currentStage, dialogueLine);
                        if (super.choiceOpen) {
                            spriteSheet.drawFramePart(g, null, 0, 0, 6, 9, 0,
                                    TableData.choiceTable[currentStage][super.choiceIndex][super.choiceOption]);
                            return;
                        }
                    }
                    break;
                }
                if (super.storyRound == 1) {
                    if (super.reelAway) {
                        // reelOffset is the reel's vertical offset. It doubles while the reel slides
                        // away and halves back to 0 as it returns.
                        if (super.reelOffset <= super.screenHeight) {
                            super.reelOffset *= 2;
                        }
                    } else if (!super.bossMode && super.reelOffset > 0) {
                        super.reelOffset /= 2;
                    }
                    // In round one the second figure keeps the still animation from startRoundOne,
                    // and the first figure animates by step type.
                    spriteSheet.drawAnimation(g, super.secondFigureAnim);
                    if (super.poseSliding) {
                        spriteSheet.drawFrame(g, null, super.routes[6][3][0], super.routes[6][3][1], 18, 5, 0);
                        spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                    } else if (TableData.stepTable[currentStage][super.stepIndex] == 0) {
                        if (super.firstFigureAnim == null) {
                            super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 3, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.firstFigureAnim);
                    } else if (TableData.stepTable[currentStage][super.stepIndex] != 1
                            && TableData.stepTable[currentStage][super.stepIndex] != 7) {
                        if (TableData.stepTable[currentStage][super.stepIndex] == 2) {
                            if (super.firstFigureAnim == null) {
                                super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 1, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.firstFigureAnim);
                        } else if (TableData.stepTable[currentStage][super.stepIndex] == 6) {
                            if (super.firstFigureAnim == null) {
                                super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 6, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.firstFigureAnim);
                        } else if (TableData.stepTable[currentStage][super.stepIndex] != 4
                                && TableData.stepTable[currentStage][super.stepIndex] != 3
                                && TableData.stepTable[currentStage][super.stepIndex] != 4) {
                            if (TableData.stepTable[currentStage][super.stepIndex] == 5) {
                                if (super.firstFigureAnim == null) {
                                    super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 4, 2, 0, -1, 0);
                                }
                                spriteSheet.drawAnimation(g, super.firstFigureAnim);
                                spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                            }
                        } else {
                            if (super.firstFigureAnim == null) {
                                super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 7, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.firstFigureAnim);
                            spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                        }
                    } else {
                        if (super.firstFigureAnim == null) {
                            super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 2, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.firstFigureAnim);
                    }
                    drawStageItems(g);
                    if (super.effectAnim != null) {
                        spriteSheet.drawAnimationAt(g, super.effectAnim, 0, 0);
                        if (Renderer.isFinished(super.effectAnim)) {
                            super.effectAnim = null;
                            playStepSound();
                        }
                    }
                    drawReel(g);
                    // Boss step: the answer parts are drawn from 0 up to bossAnswer, so the gauge
                    // fills with the choice.
                    if (super.bossMode) {
                        spriteSheet.drawFramePart(g, null, 0, 0, 11, 0, 2, 3);
                        spriteSheet.drawFramePart(g, null, 0, 0, 11, 0, 2, 4);
                        for (int n = 0; n <= super.bossAnswer; n++) {
                            spriteSheet.drawFramePart(g, null, 0, 0, 11, 0, 3, n);
                        }
                    }
                    drawBonusItem(g);
                    // When the round is over, the end banner for this stage covers the scene.
                    if (super.roundOver) {
                        spriteSheet.drawFrame(g, null, 0, 0, 13, 5, 0);
                        spriteSheet.drawFrame(g, null, 0, 0, 13, 1, currentStage);
                        return;
                    }
                    break;
                }
                if (super.storyRound == 2) {
                    if (super.reelAway) {
                        if (super.reelOffset <= super.screenHeight) {
                            super.reelOffset *= 2;
                        }
                    } else if (!super.bossMode && super.reelOffset > 0) {
                        super.reelOffset /= 2;
                    }
                    // Round two swaps roles: the first figure stays still, and the second animates
                    // by step type and shows reactions.
                    spriteSheet.drawAnimation(g, super.firstFigureAnim);
                    if (super.poseSliding) {
                        spriteSheet.drawFrame(g, null, super.routes[6][3][0], super.routes[6][3][1], 17, 5, 0);
                        spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                    } else if (super.reactionState != 0) {
                        spriteSheet.drawAnimation(g, super.secondFigureAnim);
                        spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                        if (Renderer.isFinished(super.secondFigureAnim)) {
                            super.reactionState = 0;
                            super.secondFigureAnim = null;
                            playStepSound();
                        }
                    } else if (TableData.stepTable[currentStage][super.stepIndex] == 0) {
                        if (super.secondFigureAnim == null) {
                            super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 3, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.secondFigureAnim);
                    } else if (TableData.stepTable[currentStage][super.stepIndex] != 1
                            && TableData.stepTable[currentStage][super.stepIndex] != 7) {
                        if (TableData.stepTable[currentStage][super.stepIndex] == 2) {
                            // On a type 2 step updateReaction may replace the idle animation with
                            // a random reaction, so it runs before the idle animation is
                            // recreated.
                            if (super.secondFigureAnim != null) {
                                updateReaction();
                            }
                            if (super.secondFigureAnim == null) {
                                super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 1, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.secondFigureAnim);
                            if (super.secondFigureAnim[2] != 17) {
                                spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                            }
                        } else if (TableData.stepTable[currentStage][super.stepIndex] == 6) {
                            if (super.secondFigureAnim == null) {
                                super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 6, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.secondFigureAnim);
                        } else if (TableData.stepTable[currentStage][super.stepIndex] != 4
                                && TableData.stepTable[currentStage][super.stepIndex] != 3
                                && TableData.stepTable[currentStage][super.stepIndex] != 4) {
                            if (TableData.stepTable[currentStage][super.stepIndex] == 5) {
                                if (super.secondFigureAnim == null) {
                                    super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 4, 2, 0, -1, 0);
                                }
                                spriteSheet.drawAnimation(g, super.secondFigureAnim);
                                spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                            }
                        } else {
                            if (super.secondFigureAnim == null) {
                                super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 7, 2, 0, -1, 0);
                            }
                            spriteSheet.drawAnimation(g, super.secondFigureAnim);
                            spriteSheet.drawFramePart(g, null, 0, 0, 18, 1, 0, 1);
                        }
                    } else {
                        if (super.secondFigureAnim == null) {
                            super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 2, 2, 0, -1, 0);
                        }
                        spriteSheet.drawAnimation(g, super.secondFigureAnim);
                    }
                    drawStageItems(g);
                    if (super.effectAnim != null) {
                        spriteSheet.drawAnimationAt(g, super.effectAnim, 0, 0);
                        if (Renderer.isFinished(super.effectAnim)) {
                            super.effectAnim = null;
                            playStepSound();
                        }
                    }
                    drawReel(g);
                    // The miss animation shows while a miss reaction (state 2) is active.
                    if (super.reactionState == 2) {
                        spriteSheet.drawAnimation(g, super.missAnim);
                    }
                    if (super.bossMode) {
                        spriteSheet.drawFrame(g, null, 0, 0, 11, 0, 2);
                        for (int n = 0; n <= super.bossAnswer; n++) {
                            spriteSheet.drawFramePart(g, null, 0, 0, 11, 0, 3, n);
                        }
                    }
                    drawBonusItem(g);
                    if (super.roundOver) {
                        drawStageResult(g);
                        return;
                    }
                    break;
                }
                // Star screen: both figures and both speakers are drawn. The overlay and
                // star-count frame show during the first 5 s of timings[0]; after that resultStage
                // 1 shows the star animations and enables FIRE.
                if (super.storyRound == 3) {
                    spriteSheet.drawAnimation(g, super.firstFigureAnim);
                    spriteSheet.drawAnimation(g, super.secondFigureAnim);
                    if (super.roundOver) {
                        drawStageResult(g);
                    }
                    GameScreen.animators[0].update(super.fps);
                    GameScreen.animators[1].update(super.fps);
                    // Both speakers are drawn 20 px to the right of their animator position.
                    spriteSheet.drawFrame(g, null, 20, 0, 19, GameScreen.animators[1].frameIndex, GameScreen.animators[1].frameStep);
                    spriteSheet.drawFrame(g, null, 20, 0, 19, GameScreen.animators[0].frameIndex, GameScreen.animators[0].frameStep);
                    if (System.currentTimeMillis() - super.timings[0] < 5000) {
                        spriteSheet.drawAnimation(g, super.overlayAnim);
                        if (Renderer.isFinished(super.overlayAnim)) {
                            spriteSheet.drawFrame(g, null, 0, 0, 13, 4, super.starCount - 1);
                        }
                    } else {
                        super.resultStage = 1;
                    }
                    if (super.resultStage == 1) {
                        spriteSheet.drawFrame(g, null, 0, 0, 13, 2, 0);
                        for (int n = 0; n < super.starCount; n++) {
                            spriteSheet.drawAnimationAt(g, super.starAnims[n], super.screenLayout.starPositions[n][0],
                                    super.screenLayout.starPositions[n][1]);
                        }
                    }
                }
                break;
            case 31:
                return;
            case 32: {
                // Help scrolls like the intro: help frame 15 is clipped, and the offset falls by 1
                // per frame down to minus the height of frame (3,0,1,1).
                spriteSheet.drawFrame(g, null, 0, 0, 3, 0, 0);
                short[] sh = spriteSheet.getFrame(15, 0, 1, 1);
                spriteSheet.setClip(sh[1], sh[2], sh[3], sh[4]);
                spriteSheet.drawFrame(g, null, 0, super.scrollOffsets[1], 15, 0, 1);
                resetClip();
                short[] sh2 = spriteSheet.getFrame(3, 0, 1, 1);
                if (super.scrollOffsets[1] > -sh2[4]) {
                    super.scrollOffsets[1]--;
                    return;
                }
                break;
            }
            case 33:
                spriteSheet.drawFrame(g, null, 0, 0, 3, 0, 0);
                // The text page has no scroll animation; key handlers move layout index 11 and
                // this draws from it.
                drawTextLines(g, spriteSheet.texts[2], textPanelLayout, false);
                return;
            case 34:
                return;
            default:
                break;
        }
    }

    // stage items shown behind the reel while a story round is running
    private void drawStageItems(Graphics g) {
        // Draws the prop for each step of the stage. A type 0, 1 or 6 prop is hidden while the
        // current step has that same type, unless a pose slide is under way. Types 3 and 4 always
        // show.
        for (int n = 0; n < TableData.stepTable[currentStage].length; n++) {
            if (TableData.stepTable[currentStage][n] == 0 && super.poseSliding
                    || TableData.stepTable[currentStage][super.stepIndex] != 0 && TableData.stepTable[currentStage][n] == 0) {
                spriteSheet.drawFrame(g, null, 0, 0, 20, 1, 0);
            }
            if (TableData.stepTable[currentStage][n] == 4) {
                spriteSheet.drawFrame(g, null, 0, 0, 20, 2, 0);
            }
            if (TableData.stepTable[currentStage][n] == 3) {
                spriteSheet.drawFrame(g, null, 0, 0, 20, 3, 0);
            }
            if (TableData.stepTable[currentStage][n] == 6 && super.poseSliding
                    || TableData.stepTable[currentStage][n] == 1 && super.poseSliding
                    || TableData.stepTable[currentStage][super.stepIndex] != 6 && TableData.stepTable[currentStage][n] == 6
                    || TableData.stepTable[currentStage][super.stepIndex] != 1 && TableData.stepTable[currentStage][n] == 1) {
                spriteSheet.drawAnimation(g, super.stageItemAnim);
            }
        }
    }

    // the item reel, wrapping around the remaining items
    private void drawReel(Graphics g) {
        // Draws the reel: 8 slots from -4 to +3 around the centre, with each index wrapped into
        // the items left (reelCount).
        if (super.reelCount > 0) {
            for (int n = -4; n < 4; n++) {
                int index;
                // Wraps the index. For example, with 5 items, reelIndex 3 and n = 3, index 6 wraps
                // to 1, and n = -4 gives -1, which wraps to 4.
                if ((index = n + super.reelIndex) >= super.reelCount) {
                    for (; index >= super.reelCount; index -= super.reelCount) {
                    }
                } else if (index < 0) {
                    for (; index < 0; index += super.reelCount) {
                    }
                }
                int x;
                int y;
                // At rest, slot n sits at reelRect[0] + n × spacing, and the centre slot is drawn
                // lower by reelRect[3]. During a move every slot adds reelShift and uses the same
                // y.
                if (super.reelMove == 0) {
                    x = super.screenLayout.reelRect[0] + n * super.screenLayout.reelRect[2];
                    y = n == 0 ? super.screenLayout.reelRect[1] + super.screenLayout.reelRect[3] : super.screenLayout.reelRect[1];
                } else {
                    x = super.screenLayout.reelRect[0] + n * super.screenLayout.reelRect[2] + super.reelShift;
                    y = super.screenLayout.reelRect[1];
                }
                int drawY = y + super.reelOffset;
                // The centre item being dropped follows route 5 at 10 per frame and shrinks. At
                // 100 it is removed, and once the step's items are all placed the reel is sent
                // away.
                if (n == 0 && super.dropping) {
                    if (super.routeActive[5]) {
                        Animator.moveAlongPath(super.routes[5], super.routeProgress[5]);
                        if (super.routeProgress[5] < 100) {
                            super.routeProgress[5] += 10;
                            drawShrinkingItem(g, super.routes[5][3][0], super.routes[5][3][1], 12,
                                    TableData.reelItems[index] / 10, TableData.reelItems[index] % 10, 0, 20);
                        } else {
                            removeItem();
                            super.dropping = false;
                            super.routeActive[5] = false;
                            if (super.itemsPlaced >= TableData.itemTable[currentStage][super.stepIndex].length) {
                                sendReelAway();
                            }
                        }
                    }
                } else {
                    spriteSheet.drawFrame(g, null, x, drawY, 12, TableData.reelItems[index] / 10, TableData.reelItems[index] % 10);
                    if (n == 0) {
                        spriteSheet.drawFrame(g, null, 0, 0, 11, 0, 4);
                    }
                }
            }
        }
    }

    private void drawBonusItem(Graphics g) {
        if (super.bonusState == 1) {
            spriteSheet.drawFrame(g, null, 0, 0, 21, 0, 0);
            // The bonus item bounces by bounceTable offsets. The step stops at 6, so the item
            // rests at the last offset.
            spriteSheet.drawFrame(g, null, super.screenLayout.bonusRect[0], super.screenLayout.bonusRect[1] + TableData.bounceTable[super.bounceStep],
                    12, TableData.bonusItems[currentStage][super.stepIndex] / 10,
                    TableData.bonusItems[currentStage][super.stepIndex] % 10);
            super.bounceStep = super.bounceStep + 1 < 7 ? super.bounceStep + 1 : super.bounceStep;
            if (super.emitters[0] != null && !super.emitters[0].finished) {
                super.emitters[0].render(g, 2, 7, 1, 0, 0);
            }
        }
    }

    private void drawStageResult(Graphics g) {
        spriteSheet.drawFrame(g, null, 0, 0, 13, 0, 0);
        spriteSheet.drawFrame(g, null, 0, 0, 13, 1, currentStage);
        // Time is drawn with 4 digits, mistakes with 2, and the score as a percentage of maxScore.
        // Example: 60 of 80 shows 75.
        drawNumber(g, super.elapsedSeconds, 4, super.screenLayout.finalDigits[0][0], super.screenLayout.finalDigits[0][1], super.digitSpacing,
                0, 0, false, 3, false);
        drawNumber(g, super.mistakes, 2, super.screenLayout.finalDigits[1][0], super.screenLayout.finalDigits[1][1], super.digitSpacing,
                0, 0, false, 3, false);
        drawNumber(g, super.stageScore * 100 / super.maxScore, 2, super.screenLayout.finalDigits[2][0], super.screenLayout.finalDigits[2][1],
                super.digitSpacing, 0, 0, false, 2, false);
    }

    public final void init() {
        // Loading draws the splash and the progress bar until the sound prompt takes over.
        screenState = 0;
        splashImage = Tools.loadImage("/png/title1.png");
        loadingImage = Tools.loadImage("/png/load.png");
        // Deadline 3 s from the start. After loading, the loop below waits for it, so the splash
        // stays up at least that long.
        long timeout = System.currentTimeMillis() + 3000;

        // Eleven steps of 10 %. Each sets the bar first and then does its work. The order matters:
        // loadLayout needs the renderer and screenLayout from step 0, and text wrapping needs
        // textRegion from loadLayout.
        for (int i = 0; i <= 100; i += 10) {
            setProgress(i);
            if (i == 0) {
                spriteSheet = new Renderer(this);
                spriteSheet.load("/png/240x320.jAni");
                super.screenLayout = new Buffers();
            } else if (i == 10) {
                GameScreen.soundPlayer.load(soundPaths);
            } else if (i == 20) {
                try {
                    // A failure to open the store is swallowed here.
                    recordStore = openRecordStore();
                } catch (Exception ex1) {
                }
            } else if (i == 40) {
                loadLayout();
            } else if (i == 80) {
                spriteSheet.texts[1] = wrapText(font, spriteSheet.texts[1], super.screenLayout.textRegion[3]);
            } else if (i == 90) {
                textLayout = computeTextLayout(font, spriteSheet.texts[1], super.screenLayout.textRegion[3], super.screenLayout.textRegion[4]);
            }
        }
        while (timeout > System.currentTimeMillis()) {
        }
        // Save data counts as present when "use" is non-zero, as saveProgress writes it.
        super.hasSaveData = recordStore.getInt("use", 0) != 0;
        super.emitters = new ParticleEmitter[2];
        super.textPager = new TextPager(this);
        splashImage = null;
        setFrameDelay(GameScreen.frameMillis);
        font.getHeight();
        super.timings[7] = 0L;
        resetClip();
        for (int n = 0; n < 9; n++) {
            // Nine values are read from "money0" to "money8", each 9999 when absent.
            super.pickBuffer[n] = this.recordStore.getInt("money" + n, 9999);
        }
        // The five activity slots and two speaker animators are created here. startGame and the
        // hub index them, so init must run before either.
        GameScreen.activities = new Actor[5];
        for (int j = 0; j < 5; j++) {
            GameScreen.activities[j] = new Actor();
        }
        GameScreen.animators = new Behavior[2];
        GameScreen.animators[0] = new Behavior();
        GameScreen.animators[1] = new Behavior();
        // Startup ends on the sound prompt, which leads to the main menu.
        screenState = 4;
    }

    public final void resume() {
        // Only acts while in game: it pauses into phase 12, remembers the phase in pausedPhase and
        // shows the main menu, whose continue entry restores it.
        if (screenState == 5) {
            super.stateChanged = true;
            super.gameInProgress = true;
            super.pausedPhase = super.phase;
            super.phase = 12;
            showMainMenu();
        }
    }

    public final void update() {
        try {
            // stateChanged is set by every state change, so assets are released once at the start of
            // the following frame.
            if (super.stateChanged) {
                releaseAssets();
                super.stateChanged = false;
            }
            // Most states only flush here. The in-game state runs updateGame, which moves game
            // state forward and flushes itself.
            if (screenState == 1) {
                repaintScreen();
                // Cleared after the first menu repaint, which lets menu keys through again.
                if (this.menuBusy) {
                    this.menuBusy = false;
                }
            } else if (screenState == 5) {
                updateGame();
            } else if (screenState == 2) {
                repaintInit();
            } else if (screenState == 3) {
                repaintWait();
            } else if (screenState == 6) {
                repaintTransition();
                flushGraphics();
            } else if (screenState == 7) {
                repaintOptions();
                flushGraphics();
            } else if (screenState == 13) {
                flushGraphics();
            } else if (screenState == 9) {
                repaintPending();
            } else {
                flushGraphics();
            }
        } catch (Throwable throwable) {
            // An error thrown during a frame releases the sprite assets instead of leaving this
            // method.
            releaseAssets();
        }
        // Runs only while the player is enabled, so a request made with sound off keeps
        // musicStarted false and plays once sound returns. Each new request stops the player
        // first, then plays the index looped or once; -1 only stops. musicStarted then blocks
        // repeats until setPendingMusic clears it.
        if (GameScreen.soundPlayer.isEnabled()) {
            if (pendingMusic == -1) {
                if (!musicStarted) {
                    GameScreen.soundPlayer.stop();
                }
                musicStarted = true;
                return;
            }
            if (!musicStarted) {
                GameScreen.soundPlayer.stop();
                if (musicLoop) {
                    GameScreen.soundPlayer.playLoop(pendingMusic, 0);
                } else {
                    GameScreen.soundPlayer.play(pendingMusic);
                }
            }
            musicStarted = true;
        }
    }

    public final void draw(Graphics g) {
        // Blink phase. With fps 20, (blinkCounter % 20) / 2 >= 5 holds for half of each 20-count
        // cycle. blinkCounter advances twice per draw, so blinkOn flips every 5 frames.
        if (super.blinkCounter++ % super.fps / 2 >= super.fps / 4) {
            super.blinkOn = true;
        } else {
            super.blinkOn = false;
        }
        super.blinkCounter++;
        // The same wrap as in updateGame, so frameTick stays in range even when draw runs without
        // updates.
        if (super.frameTick > 2 * super.fps) {
            super.frameTick = 0;
        }
        try {
            // The font is set on every frame because each draw receives a Graphics whose font may
            // differ.
            g.setFont(font);
            if (font == null) {
                font = g.getFont();
            }
            if (screenState == 0) {
                drawLoading(g);
            } else if (screenState == 1) {
                drawMenuIcon(g);
            } else if (screenState == 4) {
                drawSoundPrompt(g);
            } else if (screenState == 5) {
                drawGame(g);
            } else if (screenState == 2) {
                spriteSheet.drawFrame(g, null, 0, 0, 16, 0, 0);
                spriteSheet.drawFrame(g, null, 0, 0, 16, 1, super.helpPage);
                if (super.helpScroll > 0) {
                    super.helpScroll /= 2;
                }
            } else if (screenState == 3) {
                for (int n = 0; n < 3; n++) {
                    spriteSheet.drawFramePart(g, null, 0, 0, 7, 0, 0, n);
                }
                for (int n = 3; n < 5; n++) {
                    spriteSheet.drawFramePart(g, null, 0, super.helpScroll, 7, 0, 0, n);
                }
                if (super.helpScroll > 0) {
                    super.helpScroll /= 2;
                } else if (loadPhase == 0) {
                    drawPanelA(g);
                } else if (loadPhase == 1) {
                    drawTextPanel(g);
                }
            } else if (screenState == 14) {
                drawMenuIcon(g);
            } else if (screenState == 9) {
                drawTitleScreen(g);
            }
            if (screenState == 13) {
                // The message is centred for four wide glyphs, using the glyph width measured by
                // wrapText.
                Renderer.drawText(g, "遊戲條件", (super.screenWidth - 4 * super.glyphWidth) / 2,
                        super.screenHeight / 2 - font.getHeight(), Font.FACE_MONOSPACE, Font.STYLE_BOLD, 16777215, 255,
                        Graphics.TOP | Graphics.LEFT);
            }
            // When showLoading is set, the loading image is painted over whatever the state drew.
            if (!this.showLoading) {
                return;
            }
            g.setColor(0, 0, 0);
            g.setClip(0, 0, super.screenWidth + 10, super.screenHeight + 60);
            g.fillRect(0, 0, super.screenWidth, super.screenHeight + 60);
            g.drawImage(loadingImage, super.screenWidth / 2, super.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Throwable throwable) {
            releaseAssets();
        }
    }

    public final void keyPressed(int key) {
        int action = 0;
        try {
            // If getGameAction fails, action stays 0, so only the key code can match below.
            action = getGameAction(key);
        } catch (Exception ex1) {
        }
        if (screenState == 4) {
            // FIRE on the sound prompt applies the choice: yes enables sound at volume step 2, no
            // disables it. The volume is set from the current step either way, and then the main
            // menu opens.
            if (key == KEY_NUM5 || action == FIRE) {
                if (soundOn) {
                    GameScreen.soundPlayer.setEnabled(true);
                    GameScreen.volumeStep = 2;
                } else {
                    GameScreen.soundPlayer.setEnabled(false);
                }
                GameScreen.soundPlayer.setVolume(super.volumeLevels[GameScreen.volumeStep]);
                this.showMainMenu();
                return;
            }
            if (key == KEY_NUM4 || action == LEFT) {
                soundOn = true;
                return;
            }
            if (key == KEY_NUM6 || action == RIGHT) {
                soundOn = false;
            }
            return;
        }
        // '*' and '#' act as the left and right soft keys on every screen below.
        if (key == KEY_STAR) {
            key = super.leftSoftKey;
        }
        if (key == KEY_POUND) {
            key = super.rightSoftKey;
        }
        if (screenState == 1) {
            // The menu ignores keys while it is still being shown (menuBusy) or while input is
            // locked.
            if (!this.menuBusy && !inputLocked) {
                handleMenuKey(key, action);
            }
        } else if (screenState == 7) {
            handleSpecialKey(key, action);
        } else if (screenState == 5) {
            handleGameKey(key, action);
        } else if (screenState == 3) {
            handleTextKey(key, action);
        } else if (screenState == 2) {
            handleHelpKey(key, action);
        } else if (screenState == 14) {
            handleOptionKey(key, action);
        } else if (screenState == 9) {
            handlePagerKey(key, action);
        }
    }

    public final void keyReleased(int key) {
        // Any release clears all five held directions, so movement stops as soon as any key is
        // released, even a different one.
        for (int n = 0; n < 5; n++) {
            super.directionHeld[n] = false;
        }
        // During painting every key release ends the current stroke. It moves to the next
        // rectangle, or starts the reveal when maxStrokes are used up.
        if (super.paintStage == 1) {
            if (super.strokeIndex + 1 < super.maxStrokes) {
                super.strokeIndex++;
            } else {
                startReveal();
            }
        }
        try {
            getGameAction(key);
        } catch (Exception ex) {
        }
    }

    static private boolean rectsIntersect(short[] a, short[] b) {
        // a and b are [left, right, top, bottom]. The test includes edges, so rectangles that only
        // touch count. Example: [0,10,0,10] and [10,20,5,15] intersect.
        if (a[0] <= b[1] && a[1] >= b[0] && a[2] <= b[3] && a[3] >= b[2]) {
            return true;
        }
        return false;
    }

    private void drawTextLines(Graphics g, String[] content, int[] layout, boolean highlight) {
        g.setColor(16732160);
        int startingY = super.screenLayout.textRegion[2];
        // Draws up to layout[10] lines starting at line layout[11]. It stops early at the end of
        // content or once y passes the region bottom (textRegion[2] + textRegion[4]). With
        // highlight, line layout[0] gets a grey bar.
        for (int j = 0; j < layout[10] && j + layout[11] < content.length; j++) {
            if (highlight && j + layout[11] == layout[0]) {
                g.setColor(128, 128, 128);
                g.fillRect(0, startingY, super.screenWidth, this.font.getHeight());
                g.setColor(0, 0, 0);
            }
            g.setClip(0, 0, super.screenWidth, super.screenHeight);
            Renderer.drawText(g, content[j + layout[11]], super.screenLayout.textRegion[1], startingY, Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    16777215, 255, Graphics.TOP | Graphics.LEFT);
            if ((startingY += layout[5]) > super.screenLayout.textRegion[2] + super.screenLayout.textRegion[4]) {
                return;
            }
        }
    }

    private void handleCheatCode(int key) {
        int code = 0;
        String TEST_MODE_CODE = "1478";
        String SOUND_CODE = "1479";
        String UNUSED_CODE = "1470";
        // In MIDP each KEY_NUM constant equals the character code of its digit, so (char) code
        // appends that digit. Unlisted keys append char 0, which matches no code and clears the
        // buffer.
        switch (key) {
            case KEY_NUM0:
                code = KEY_NUM0;
                break;
            case KEY_NUM1:
                code = KEY_NUM1;
                break;
            case KEY_NUM4:
                code = KEY_NUM4;
                break;
            case KEY_NUM7:
                code = KEY_NUM7;
                break;
            case KEY_NUM8:
                code = KEY_NUM8;
                break;
            case KEY_NUM9:
                code = KEY_NUM9;
                break;
            default:
                break;
        }
        // The buffer grows only while at least one code has not yet appeared in it. After each key
        // it is cleared unless it is still part of some code. Example: 1, 4, 7 build "147", part
        // of all three codes, and then 8 makes "1478", which flips cheatMode.
        if (super.typedKeys.indexOf(TEST_MODE_CODE) == -1
                || super.typedKeys.indexOf(SOUND_CODE) == -1
                || super.typedKeys.indexOf(UNUSED_CODE) == -1) {
            super.typedKeys = super.typedKeys + (char) code;
            if (TEST_MODE_CODE.indexOf(super.typedKeys) == -1
                    && SOUND_CODE.indexOf(super.typedKeys) == -1
                    && UNUSED_CODE.indexOf(super.typedKeys) == -1) {
                super.typedKeys = "";
            }
        }
        if (super.typedKeys.indexOf(TEST_MODE_CODE) != -1) {
            cheatMode = !cheatMode;
            return;
        }
        if (super.typedKeys.indexOf(SOUND_CODE) != -1) {
            // The second code plays sound 4 and sets timeLimits[0] to 500.
            GameScreen.soundPlayer.play(4);
            super.timeLimits[0] = 500L;
        }
    }

    /**
     * Reads screen positions from sprite frames into the screenLayout buffers, so the layout
     * follows the sprite data rather than fixed pixels.
     */
    private void loadLayout() {
        // textRegion's entries 1 to 4 are used as x, y, width and height; the text wrapping and
        // text drawing read them.
        super.screenLayout.textRegion = spriteSheet.getFrame(3, 0, 1, 1);
        // Digit spacing is entry 6 of the digit frame. drawNumber steps left by it for each digit.
        super.digitSpacing = spriteSheet.getFrame(5, 2, 0, 0)[6];
        short[] s1 = spriteSheet.getFrame(6, 0, 3, 0);
        short[] s2 = spriteSheet.getFrame(6, 0, 3, 1);
        short[] s3 = spriteSheet.getFrame(6, 0, 3, 2);
        // The grid origin is marker s1. Its width is the x distance to s2 and its height the y
        // distance to s3.
        super.screenLayout.gridRect[0] = s1[1];
        super.screenLayout.gridRect[1] = s1[2];
        super.screenLayout.gridRect[2] = s2[1] - s1[1];
        super.screenLayout.gridRect[3] = s3[2] - s1[2];
        for (int i = 0; i < 5; i++) {
            short[] sh = spriteSheet.getFrame(4, 0, 1, i);
            // The five activity slots take their positions from entries 2 and 3 of five marker
            // frames.
            super.screenLayout.slotPositions[i][0] = sh[2];
            super.screenLayout.slotPositions[i][1] = sh[3];
        }
        short[] s4 = spriteSheet.getFrame(4, 0, 2, 0);
        short[] s5 = spriteSheet.getFrame(4, 0, 2, 1);
        // The icon offset is the difference between two markers. The hub adds it to each activity
        // position.
        super.screenLayout.iconOffset[0] = s5[2] - s4[2];
        super.screenLayout.iconOffset[1] = s5[3] - s4[3];
        for (int i = 0; i < 3; i++) {
            short[] sh = spriteSheet.getFrame(5, 3, 0, i);
            super.screenLayout.statBars[i][0] = sh[2];
            super.screenLayout.statBars[i][1] = sh[3];
            super.screenLayout.statBars[i][2] = sh[6];
            super.screenLayout.statBars[i][3] = sh[7];
        }
        short[] sh0 = spriteSheet.getFrame(7, 6, 0, 0);
        super.screenLayout.cutArea[0] = sh0[2];
        super.screenLayout.cutArea[1] = sh0[3];
        super.screenLayout.cutArea[2] = sh0[6];
        super.screenLayout.cutArea[3] = sh0[7];
        short[] s22 = spriteSheet.getFrame(7, 2, 0, 1);
        short[] s23 = spriteSheet.getFrame(7, 2, 0, 3);
        super.screenLayout.knifeRange[0] = s22[1];
        super.screenLayout.knifeRange[1] = s22[2];
        // The knife range starts at marker s22, and its width is the x distance (entry 1) to s23.
        // knifeX runs from 0 up to that width.
        super.screenLayout.knifeRange[2] = s23[1] - s22[1];
        short[] s24 = spriteSheet.getFrame(7, 0, 3, 0);
        short[] s25 = spriteSheet.getFrame(7, 0, 3, 1);
        super.screenLayout.powerBar[0] = s24[2];
        super.screenLayout.powerBar[1] = s24[3];
        // The power bar's length is the x distance between its start and end markers. powerLevel
        // swings within 0 to that length.
        super.screenLayout.powerBar[2] = s25[2] - s24[2];
        super.screenLayout.powerBar[3] = s24[7];
        short[] s26 = spriteSheet.getFrame(7, 0, 0, 4);
        super.screenLayout.powerClip[0] = s26[2];
        super.screenLayout.powerClip[1] = s26[3];
        super.screenLayout.powerClip[2] = s26[6];
        super.screenLayout.powerClip[3] = s26[7];
        short[] s27 = spriteSheet.getFrame(8, 0, 4, 0);
        short[] s28 = spriteSheet.getFrame(8, 0, 4, 2);
        super.screenLayout.quizRows[0] = s27[2];
        super.screenLayout.quizRows[1] = s27[3];
        super.screenLayout.quizRows[2] = s27[6];
        // Quiz rows are spaced by the y distance between row markers 0 and 2, and quizRows[3] is
        // the step for each row.
        super.screenLayout.quizRows[3] = s28[3] - s27[3];
        short[] s29 = spriteSheet.getFrame(8, 0, 3, 0);
        short[] s30 = spriteSheet.getFrame(8, 0, 3, 1);
        super.screenLayout.quizChoices[0] = s29[2];
        super.screenLayout.quizChoices[1] = s29[3];
        super.screenLayout.quizChoices[2] = s29[6];
        // Choices inside a row are spaced by the y distance between choice markers 0 and 1.
        super.screenLayout.quizChoices[3] = s30[3] - s29[3];
        short[] s31 = spriteSheet.getFrame(8, 0, 2, 0);
        super.screenLayout.quizMark[0] = s31[2];
        super.screenLayout.quizMark[1] = s31[3];
        short[] s32 = spriteSheet.getFrame(9, 1, 0, 0);
        super.screenLayout.paintArea[0] = s32[2];
        super.screenLayout.paintArea[1] = s32[3];
        super.screenLayout.paintArea[2] = s32[6];
        super.screenLayout.paintArea[3] = s32[7];
        short[] s33 = spriteSheet.getFrame(11, 0, 1, 0);
        short[] s34 = spriteSheet.getFrame(11, 0, 1, 1);
        // Reel geometry: x of the centre slot from marker 0, y of the side slots from marker 1,
        // slot spacing as the x distance from 0 to 1, and how far the centre slot sits below the
        // others as the y difference.
        super.screenLayout.reelRect[0] = s33[2];
        super.screenLayout.reelRect[1] = s34[3];
        super.screenLayout.reelRect[2] = s34[2] - s33[2];
        super.screenLayout.reelRect[3] = s33[3] - s34[3];
        for (int i = 0; i < 3; i++) {
            short[] sh = spriteSheet.getFrame(17, 1 + i, 0, 0);
            super.screenLayout.targetPoints[i][0] = sh[1];
            super.screenLayout.targetPoints[i][1] = sh[2];
        }
        short[] s35 = spriteSheet.getFrame(20, 3, 0, 1);
        super.screenLayout.targetPoints[3][0] = s35[1];
        super.screenLayout.targetPoints[3][1] = s35[2];
        short[] s36 = spriteSheet.getFrame(20, 2, 0, 1);
        super.screenLayout.targetPoints[4][0] = s36[1];
        super.screenLayout.targetPoints[4][1] = s36[2];
        short[] s37 = spriteSheet.getFrame(21, 0, 1, 0);
        super.screenLayout.bonusRect[0] = s37[2];
        super.screenLayout.bonusRect[1] = s37[3];
        super.screenLayout.bonusRect[2] = s37[6];
        super.screenLayout.bonusRect[3] = s37[7];
        for (int i = 0; i < 3; i++) {
            short[] sh = spriteSheet.getFrame(13, 0, 1, i * 2);
            super.screenLayout.finalDigits[i][0] = sh[2];
            super.screenLayout.finalDigits[i][1] = sh[3];
        }
        short[] s38 = spriteSheet.getFrame(13, 2, 1, 0);
        short[] s39 = spriteSheet.getFrame(13, 2, 1, 1);
        for (int i = 0; i < 5; i++) {
            // Stars are spaced by the x gap between two star markers. Example: markers at x 20 and
            // 45 put stars at 20, 45, 70, 95 and 120. The stage-select stars reuse the same gap
            // from their own start.
            super.screenLayout.starPositions[i][0] = s38[2] + i * (s39[2] - s38[2]);
            super.screenLayout.starPositions[i][1] = s38[3];
        }
        short[] s40 = spriteSheet.getFrame(14, 0, 2, 0);
        for (int i = 0; i < 5; i++) {
            super.screenLayout.stageStars[i][0] = s40[2] + i * (s39[2] - s38[2]);
            super.screenLayout.stageStars[i][1] = s40[3];
        }
        short[] s41 = spriteSheet.getFrame(7, 0, 4, 0);
        super.screenLayout.countPos[0] = s41[2];
        super.screenLayout.countPos[1] = s41[3];
        short[] s42 = spriteSheet.getFrame(7, 4, 1, 1);
        super.screenLayout.resultDigits[0][0] = s42[2];
        super.screenLayout.resultDigits[0][1] = s42[3];
        short[] s43 = spriteSheet.getFrame(7, 4, 1, 2);
        super.screenLayout.resultDigits[1][0] = s43[2];
        super.screenLayout.resultDigits[1][1] = s43[3];
        short[] s44 = spriteSheet.getFrame(9, 0, 3, 1);
        super.screenLayout.roundPos[0] = s44[2];
        super.screenLayout.roundPos[1] = s44[3];
        short[] s45 = spriteSheet.getFrame(9, 2, 1, 1);
        super.screenLayout.paintResult[0][0] = s45[2];
        super.screenLayout.paintResult[0][1] = s45[3];
        short[] s46 = spriteSheet.getFrame(9, 2, 1, 2);
        super.screenLayout.paintResult[1][0] = s46[2];
        super.screenLayout.paintResult[1][1] = s46[3];
        short[] s47 = spriteSheet.getFrame(9, 0, 3, 2);
        super.screenLayout.timerPos[0] = s47[2];
        super.screenLayout.timerPos[1] = s47[3];
        short[] s48 = spriteSheet.getFrame(5, 0, 1, 0);
        short[] s49 = spriteSheet.getFrame(5, 0, 1, 2);
        for (int i = 0; i < 3; i++) {
            super.screenLayout.statLabels[i][0] = s48[2];
            // Stat and gain labels are stacked by the y distance between label markers 0 and 2.
            super.screenLayout.statLabels[i][1] = s48[3] + i * (s49[3] - s48[3]);
        }
        short[] s50 = spriteSheet.getFrame(5, 1, 1, 0);
        short[] s51 = spriteSheet.getFrame(5, 1, 1, 2);
        for (int i = 0; i < 3; i++) {
            super.screenLayout.gainLabels[i][0] = s50[2];
            super.screenLayout.gainLabels[i][1] = s50[3] + i * (s51[3] - s50[3]);
        }
    }

    private String[] wrapText(Font font, String[] content, int maxWidth) {
        // Measures with its own medium system font rather than the font passed in. It also stores
        // the width of one wide glyph in glyphWidth for the centred prompts.
        Font localFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        super.glyphWidth = localFont.charWidth('一');
        Vector rows = new Vector();
        for (int n = 0; n < content.length; n++) {
            String s = content[n];
            int pos = 0;
            // Greedy wrap: a row ends before the character that would push it past maxWidth.
            // Example: 12 px characters and width 100 give 8 per row, so a 20-character line
            // becomes rows of 8, 8 and 4. An empty input string adds no row.
            while (pos < s.length()) {
                int lineWidth = 0;
                String row = "";
                while (pos < s.length()) {
                    char c = s.charAt(pos);
                    int w = localFont.charWidth(c);
                    if (w + lineWidth > maxWidth) {
                        break;
                    }
                    lineWidth += w;
                    row = row + c;
                    pos++;
                }
                rows.addElement(row);
            }
        }
        String[] output = new String[rows.size()];
        for (int n = 0; n < output.length; n++) {
            output[n] = (String) rows.elementAt(n);
        }
        return output;
    }

    private static int[] computeTextLayout(Font font, String[] content, int width, int height) {
        int maxWidth = 0;
        for (int i = 0; i < content.length; i++) {
            int lineWidth = font.stringWidth(content[i]);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        int totalLines = content.length;
        int visibleLines = height / font.getHeight();
        int usedHeight = visibleLines * font.getHeight();
        // Layout indices: 0 selected line, 1 lowest top line, 2 highest top line, 3 widest line, 4
        // used height, 5 line height, 6 and 7 centring offsets, 8 line count, 9 page count, 10
        // visible lines, 11 current top line.
        int[] layout = new int[12];
        layout[0] = 0;
        layout[11] = 0;
        layout[1] = 0;
        layout[2] = totalLines - visibleLines;
        layout[8] = totalLines;
        layout[3] = maxWidth;
        layout[4] = usedHeight;
        layout[6] = (width - maxWidth) / 2;
        layout[7] = (height - usedHeight) / 2;
        // Example: 25 lines, height 200 and an 18 px font give 11 visible lines, 198 px used, top
        // line up to 14, a y offset of 1, and (24 / 11) + 1 = 3 pages.
        layout[9] = (totalLines - 1) / visibleLines + 1;
        layout[10] = visibleLines;
        layout[5] = font.getHeight();
        return layout;
    }

    private void releaseAssets() {
        // Asks the renderer to free its loaded assets. update calls this after each state change
        // and on any error.
        spriteSheet.release();
    }

    private static void scrollUp(int[] layout) {
        // Keeps the top line at or above layout[1], which is 0.
        if (layout[11] > layout[1]) {
            layout[11]--;
        }
    }

    private static void scrollDown(int[] layout) {
        // Stops at layout[2]. With fewer lines than the window, that value is negative and the
        // text never scrolls.
        if (layout[11] < layout[2]) {
            layout[11]++;
        }
    }

    private String buildOptionLabel(String base, boolean enabled) {
        // Appends a space and the on text (texts[0][6]) or the off text (texts[0][7]). Menu
        // matching depends on the base text staying a prefix.
        return base + " " + (enabled ? spriteSheet.texts[0][6] : spriteSheet.texts[0][7]);
    }

    private void setPendingMusic(int index, boolean loop) {
        // Ignored only when it repeats the current index while that music is looping. Otherwise it
        // replaces the request and clears musicStarted. Example: calling (0, true) every frame
        // while 0 loops changes nothing, but (11, false) restarts the one-off each time.
        if (index != this.pendingMusic || !this.musicLoop) {
            this.pendingMusic = index;
            this.musicLoop = loop;
            this.musicStarted = false;
        }
    }

    private static void swapEntries(int[] data, int i, int j) {
        // Swapping an entry with itself leaves the array unchanged, which the random shuffles
        // depend on.
        int tmp = data[i];
        data[i] = data[j];
        data[j] = tmp;
    }

    private void drawSoundPrompt(Graphics g) {
        g.setClip(0, 0, super.screenWidth, super.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, super.screenWidth, super.screenHeight);
        // The prompt and both answers are drawn in white, and then the chosen answer is drawn
        // again in red over its white copy.
        Renderer.drawText(g, "音效開啟 ?", (super.screenWidth - 5 * super.glyphWidth) / 2, super.screenHeight / 2 - font.getHeight(),
                Font.FACE_MONOSPACE, Font.STYLE_BOLD, 16777215, 255, Graphics.TOP | Graphics.LEFT);
        Renderer.drawText(g, "是", (super.screenWidth - 4 * super.glyphWidth) / 2, super.screenHeight / 2 + font.getHeight(),
                Font.FACE_MONOSPACE, Font.STYLE_BOLD, 16777215, 255, Graphics.TOP | Graphics.LEFT);
        Renderer.drawText(g, "否", super.screenWidth / 2, super.screenHeight / 2 + font.getHeight(), Font.FACE_MONOSPACE, Font.STYLE_BOLD, 16777215, 255,
                Graphics.TOP | Graphics.LEFT);
        if (soundOn) {
            Renderer.drawText(g, "是", (super.screenWidth - 4 * super.glyphWidth) / 2, super.screenHeight / 2 + font.getHeight(),
                    Font.FACE_MONOSPACE, Font.STYLE_BOLD, 16711680, 255, Graphics.TOP | Graphics.LEFT);
            return;
        }
        Renderer.drawText(g, "否", super.screenWidth / 2, super.screenHeight / 2 + font.getHeight(), Font.FACE_MONOSPACE, Font.STYLE_BOLD, 16711680, 255,
                Graphics.TOP | Graphics.LEFT);
    }

    private void completeStage() {
        // Below stage 7 it records the stars, unlocks the next stage when playing the newest,
        // selects maxStage, returns to stage select and saves "maxstage". At 7 the ending starts
        // instead. Example: maxStage 2 played on stage 2 leaves both at 3.
        if (GameScreen.maxStage < 7) {
            TableData.starsPerStage[currentStage] = super.starCount;
            if (currentStage == GameScreen.maxStage) {
                GameScreen.maxStage++;
            }
            currentStage = GameScreen.maxStage;
            startTransition(6);
            super.stateChanged = true;
            recordStore.putInt("maxstage", GameScreen.maxStage);
            return;
        }
        startEnding();
    }

    private void handleSpecialKey(int key, int action) {
        // The soft keys return to the main menu, but the key is still checked as a direction
        // below.
        if (key == super.leftSoftKey) {
            showMainMenu();
        } else if (key == super.rightSoftKey) {
            showMainMenu();
        }
        if (key == KEY_NUM4 || action == LEFT) {
            super.directionHeld[2] = true;
            return;
        }
        if (key == KEY_NUM2 || action == UP) {
            super.directionHeld[0] = true;
            return;
        }
        if (key == KEY_NUM6 || action == RIGHT) {
            super.directionHeld[3] = true;
            return;
        }
        if (key == KEY_NUM8 || action == DOWN) {
            super.directionHeld[1] = true;
            return;
        }
        // FIRE adds one life on this screen.
        if (key == KEY_NUM5 || action == FIRE) {
            super.lives++;
        }
    }

    private void drawPanelA(Graphics g) {
        drawBlinkIcon(g);
    }

    private void drawTextPanel(Graphics g) {
        drawTextLines(g, spriteSheet.texts[2], this.textPanelLayout, false);
    }

    private void drawBlinkIcon(Graphics g) {
        spriteSheet.drawFrame(g, null, 0, 0, 7, 1, 0);
        // frameCounter runs 0 to 4 and is then reset. The icon is drawn at values 0, 1 and 4, so
        // it shows for two frames, hides for two, and the pattern repeats every five frames.
        if (frameCounter++ % 4 < 2) {
            if (this.blinkFrame == 0) {
                spriteSheet.drawFramePart(g, null, 0, 0, 7, 1, 1, 0);
            } else {
                spriteSheet.drawFramePart(g, null, 0, 0, 7, 1, 1, 1);
            }
        }
        if (frameCounter > 4) {
            frameCounter = 0;
        }
    }

    private void repaintPending() {
        flushGraphics();
    }

    private void handlePagerKey(int key, int action) {
        if (key != super.leftSoftKey && key != super.rightSoftKey) {
            if (key == KEY_NUM4 || action == LEFT) {
                // Left and right cycle cursorIndex through 0 to 16, wrapping at both ends. Each
                // move starts the matching animation and shows its message.
                cursorIndex = (cursorIndex - 1) < 0 ? 16 : cursorIndex - 1;
                spriteSheet.createAnimation(cursorX, cursorY, 3 + cursorIndex, 0, 2, 0, -1, 0);
                showMessage(spriteSheet.texts[8][cursorIndex]);
                return;
            }
            if (key == KEY_NUM6 || action == RIGHT) {
                cursorIndex = (cursorIndex + 1) <= 16 ? cursorIndex + 1 : 0;
                spriteSheet.createAnimation(cursorX, cursorY, 3 + cursorIndex, 0, 2, 0, -1, 0);
                showMessage(spriteSheet.texts[8][cursorIndex]);
                return;
            }
            // FIRE counts only once the pager has stopped. More pages come first, then the next
            // message, and after the last message the screen leaves.
            if (key != KEY_NUM5 && action != FIRE || !super.textPager.stopped) {
                return;
            }
            super.textPager.waiting = false;
            if (!super.textPager.finished) {
                super.textPager.nextPage();
                return;
            }
            if (cursorIndex + 1 < spriteSheet.texts[8].length) {
                advanceMessage();
                return;
            }
        }
        // The soft keys, and FIRE after the last message, go through the transition with nextPhase
        // -1.
        leaveToMenu();
    }

    private void drawTitleScreen(Graphics g) {
        spriteSheet.drawFrame(g, null, 0, 0, 2, 0, 0);
        spriteSheet.drawFrame(g, null, 0, 0, 10, 1, 0);
        g.setClip(0, 0, super.screenWidth, super.screenHeight);
        // The pager draws its current text in white, using the monospace bold font.
        super.textPager.draw(g, 1, 0, 16777215, 0, Font.FACE_MONOSPACE, Font.STYLE_BOLD);
    }

    private void showMessage(String msg) {
        // The text box takes its region from frame (10,0,0,1). The message is paged at fps speed.
        short[] region = spriteSheet.getFrame(10, 0, 0, 1);
        super.textPager.setText(region, msg, font, super.fps, true, null);
    }

    private void advanceMessage() {
        cursorIndex++;
        showMessage(spriteSheet.texts[8][cursorIndex]);
    }

    private void startGame() {
        // Both speaker animators are reset to their roles (0 and 1) before any stage is shown.
        GameScreen.animators[0].init(0);
        GameScreen.animators[1].init(1);
        showLoading = true;
        startIntro();
        // loadChoice 1 loads the save. Otherwise the stats start from seedValues with stage 0, no
        // stars and actorLevel 0.
        if (super.loadChoice == 1) {
            loadProgress();
        } else {
            for (int n = 0; n < 3; n++) {
                TableData.stats[n] = TableData.seedValues[n];
            }
            super.actorLevel = 0;
            GameScreen.maxStage = 0;
            for (int n = 0; n < 8; n++) {
                TableData.starsPerStage[n] = 0;
            }
        }
        // The game always resumes on the newest unlocked stage.
        currentStage = GameScreen.maxStage;
        screenState = 5;
        super.stateChanged = true;
        showLoading = false;
        for (int n = 0; n < 5; n++) {
            GameScreen.activities[n].reset();
        }
        // actorLevel sets the hub layout. Level 0 has two activities (stats and story) plus the
        // tutorial, and each level adds one type in front, matching what addActivity builds.
        // Example: level 2 gives types 0, 1, 3 and 4.
        switch (super.actorLevel) {
            case 0:
                GameScreen.activities[0].set(super.screenLayout.slotPositions[0][0], super.screenLayout.slotPositions[0][1], 3);
                GameScreen.activities[1].set(super.screenLayout.slotPositions[1][0], super.screenLayout.slotPositions[1][1], 4);
                super.actorCount = 2;
                super.tutorialStep = 1;
                setOverlay();
                break;
            case 1:
                GameScreen.activities[0].set(super.screenLayout.slotPositions[0][0], super.screenLayout.slotPositions[0][1], 0);
                GameScreen.activities[1].set(super.screenLayout.slotPositions[1][0], super.screenLayout.slotPositions[1][1], 3);
                GameScreen.activities[2].set(super.screenLayout.slotPositions[2][0], super.screenLayout.slotPositions[2][1], 4);
                super.actorCount = 3;
                break;
            case 2:
                GameScreen.activities[0].set(super.screenLayout.slotPositions[0][0], super.screenLayout.slotPositions[0][1], 0);
                GameScreen.activities[1].set(super.screenLayout.slotPositions[1][0], super.screenLayout.slotPositions[1][1], 1);
                GameScreen.activities[2].set(super.screenLayout.slotPositions[2][0], super.screenLayout.slotPositions[2][1], 3);
                GameScreen.activities[3].set(super.screenLayout.slotPositions[3][0], super.screenLayout.slotPositions[3][1], 4);
                super.actorCount = 4;
                break;
            case 3:
                GameScreen.activities[0].set(super.screenLayout.slotPositions[0][0], super.screenLayout.slotPositions[0][1], 0);
                GameScreen.activities[1].set(super.screenLayout.slotPositions[1][0], super.screenLayout.slotPositions[1][1], 1);
                GameScreen.activities[2].set(super.screenLayout.slotPositions[2][0], super.screenLayout.slotPositions[2][1], 2);
                GameScreen.activities[3].set(super.screenLayout.slotPositions[3][0], super.screenLayout.slotPositions[3][1], 3);
                GameScreen.activities[4].set(super.screenLayout.slotPositions[4][0], super.screenLayout.slotPositions[4][1], 4);
                super.actorCount = 5;
                break;
            default:
                break;
        }
        // Shared animations for the stage props and the miss effect. The story draws reuse them.
        super.stageItemAnim = spriteSheet.createAnimation(0, 0, 20, 0, 2, 0, -1, 0);
        super.missAnim = spriteSheet.createAnimation(0, 0, 11, 2, 2, 0, -1, 0);
    }

    /**
     * Goes to target after the short splash transition (phase 9, 21 frames; see tickTransition).
     */
    private void startTransition(int target) {
        super.transitionTick = 0;
        super.nextPhase = target;
        super.phase = 9;
        super.timings[3] = System.currentTimeMillis();
        super.stateChanged = true;
        // drawSplash plays this animation during the transition.
        super.transitionAnim = spriteSheet.createAnimation(0, 0, 2, 1, 2, 0, -1, 0);
    }

    private void leaveToMenu() {
        // After the 21-update transition, the phase becomes -1, which no drawGame or handleGameKey
        // case handles.
        super.nextPhase = -1;
        super.phase = 9;
        super.timings[3] = System.currentTimeMillis();
        super.stateChanged = true;
    }

    private boolean checkCollision(int spriteSetA, int animA, int frameA, int rectIndexA, int offsetXA, int offsetYA,
            int spriteSetB, int animB, int frameB, int rectIndexB, int offsetXB, int offsetYB) {
        // Entries 1 to 4 of each frame are read as x, y, width and height and moved by the
        // offsets. Unless at least one frame reports type 17 from getType, no collision is
        // reported.
        short[] rectA = spriteSheet.getFrame(spriteSetA, animA, frameA, rectIndexA);
        short[] rectB = spriteSheet.getFrame(spriteSetB, animB, frameB, rectIndexB);
        short[] a = new short[4];
        short[] b = new short[4];
        if (spriteSheet.getType(rectA, 0) != 17 && spriteSheet.getType(rectB, 0) != 17) {
            return false;
        }
        a[0] = (short) (rectA[1] + offsetXA);
        a[1] = (short) (rectA[1] + rectA[3] + offsetXA);
        a[2] = (short) (rectA[2] + offsetYA);
        a[3] = (short) (rectA[2] + rectA[4] + offsetYA);
        b[0] = (short) (rectB[1] + offsetXB);
        b[1] = (short) (rectB[1] + rectB[3] + offsetXB);
        b[2] = (short) (rectB[2] + offsetYB);
        b[3] = (short) (rectB[2] + rectB[4] + offsetYB);
        return rectsIntersect(a, b);
    }

    private void drawNumbers(Graphics g, int num, int decimalPlaces, int[][] offsets, int x, int y, boolean padZero) {
        // Zero-pads to decimalPlaces and draws each digit at its own offset entry. Example: 7 with
        // 2 places becomes "07". Digits are recovered by subtracting 48, the code of '0', from
        // each byte.
        String output = "" + num;
        int len = output.length();
        if (padZero) {
            String pad = "";
            for (int n = len; n < decimalPlaces; n++) {
                pad = pad + "0";
            }
            output = pad + num;
        }
        byte[] ch = output.getBytes();
        for (int n = 0; n < ch.length; n++) {
            ch[n] -= 48;
            spriteSheet.drawFramePart(g, null, offsets[n][0] + x, offsets[n][1] + y, 5, 2, 0, ch[n]);
        }
    }

    private void drawNumber(Graphics g, int num, int decimalPlaces, int offsetX, int offsetY, int distance,
            int x, int y, boolean padZero, int res, boolean neg) {
        boolean negative = false;
        // Negative numbers are drawn as their absolute value. The sign part appears only when neg
        // is true: 11 for minus, 10 otherwise.
        if (num < 0) {
            negative = true;
            num *= -1;
        }
        String output = "" + num;
        int len = output.length();
        if (padZero) {
            String pad = "";
            for (int n = len; n < decimalPlaces; n++) {
                pad = pad + "0";
            }
            output = pad + num;
        }
        len = output.length();
        byte[] ch = output.getBytes();
        if (neg) {
            if (negative) {
                spriteSheet.drawFramePart(g, null, offsetX - distance + x, offsetY + y, 5, 2, res, 11);
            } else {
                spriteSheet.drawFramePart(g, null, offsetX - distance + x + x, offsetY + y, 5, 2, res, 10);
            }
        }
        // Digits are right-aligned, with the last one at offsetX and each earlier one a distance
        // further left. Example: 345 at offsetX 100 with distance 8 puts the digits at 84, 92 and
        // 100.
        for (int n = 0; n < ch.length; n++) {
            ch[n] -= 48;
            spriteSheet.drawFramePart(g, null, offsetX - (len - n - 1) * distance + x, offsetY + y, 5, 2, res, ch[n]);
        }
    }

    private void startSlideAnim(int x1, int y1, int x2, int y2, int c) {
        // Route slot c: entry 0 is the start, 1 the end, 2 a control point at the midpoint so the
        // path runs straight, and 3 the current position, which starts at the start. Callers
        // advance progress from 0 to 100.
        super.routeActive[c] = true;
        super.routes[c][0][0] = x1;
        super.routes[c][0][1] = y1;
        super.routes[c][1][0] = x2;
        super.routes[c][1][1] = y2;
        super.routes[c][2][0] = (super.routes[c][1][0] + super.routes[c][0][0]) / 2;
        super.routes[c][2][1] = (super.routes[c][1][1] + super.routes[c][0][1]) / 2;
        super.routes[c][3][0] = super.routes[c][0][0];
        super.routes[c][3][1] = super.routes[c][0][1];
        super.routeProgress[c] = 0;
    }

    private void startDropAnim(int x1, int y1, int x2, int y2, int c) {
        super.routeActive[c] = true;
        super.routes[c][0][0] = x1;
        super.routes[c][0][1] = y1;
        super.routes[c][1][0] = x2;
        super.routes[c][1][1] = y2;
        super.routes[c][2][0] = (super.routes[c][1][0] + super.routes[c][0][0]) / 2;
        // the control point lies above the start, so the item arcs
        super.routes[c][2][1] = super.routes[c][0][1] - super.screenHeight / 4;
        super.routes[c][3][0] = super.routes[c][0][0];
        super.routes[c][3][1] = super.routes[c][0][1];
        super.routeProgress[c] = 0;
    }

    private void startParticles(int index, int drawHeight, int drawWidth, int x, int y) {
        // A new emitter replaces any earlier one at this index. y is passed as screenHeight - y,
        // so the emitter measures from the bottom.
        super.emitters[index] = new ParticleEmitter(super.screenWidth, super.screenHeight, spriteSheet);
        particleDivisors[0] = 1;
        particleDivisors[1] = 1;
        particleDivisors[2] = 1;
        super.emitters[index].start(x, super.screenHeight - y, 0, -2, 10, super.particleCount, particleDivisors, drawWidth, drawHeight);
    }

    private void slideBanner() {
        // Banner steps. Example offset 90: 30, 10, 3, 1, then 0 and step 1. It then moves 5 a
        // frame down to -15, resets to 0 and starts step 2 with the side offset at screen width,
        // which halves (240, 120, ..., 3) to 0 and reaches step 3.
        if (super.bannerStep == 0) {
            super.scrollOffsets[0] /= 3;
            if (super.scrollOffsets[0] < 3) {
                super.scrollOffsets[0] = 0;
                super.bannerStep = 1;
                return;
            }
        } else if (super.bannerStep == 1) {
            super.scrollOffsets[0] -= 5;
            if (super.scrollOffsets[0] < -10) {
                super.scrollOffsets[0] = 0;
                super.bannerStep = 2;
                super.scrollOffsets[1] = super.screenWidth;
                return;
            }
        } else if (super.bannerStep == 2) {
            super.scrollOffsets[1] /= 2;
            super.scrollOffsets[0] /= 2;
            if (super.scrollOffsets[1] < 4) {
                super.scrollOffsets[1] = 0;
                super.scrollOffsets[0] = 0;
                super.bannerStep = 3;
            }
        }
    }

    private void resetClip() {
        // Resets the renderer's clip to the full screen after clipped draws, so later frames are
        // not cut.
        spriteSheet.setClip(0, 0, super.screenWidth, super.screenHeight);
    }

    private void drawSplash(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, super.screenWidth + 10, super.screenHeight + 60);
        g.fillRect(0, 0, super.screenWidth, super.screenHeight + 60);
        spriteSheet.drawFramePart(g, null, 0, 0, 2, 0, 0, 0);
        spriteSheet.drawAnimation(g, super.transitionAnim);
        spriteSheet.drawFramePart(g, null, 0, 0, 2, 0, 0, 1);
        // The prompt frame blinks with blinkOn while the transition animation plays beneath it.
        if (super.blinkOn) {
            spriteSheet.drawFrame(g, null, 0, 0, 2, 0, 1);
        }
    }

    /**
     * Counts 21 frames after reset, then switches to the phase stored in nextPhase.
     */
    private void tickTransition() {
        // transitionTick starts at 0 and counts up to 21, so the switch happens on the 22nd
        // update. stateChanged makes the next update release assets for the new phase.
        if (super.transitionTick <= 20) {
            super.transitionTick++;
            return;
        }
        super.stateChanged = true;
        super.phase = (byte) super.nextPhase;
    }

    private void syncScreenInfo() {
        // Copies the centring offsets and screen size into the renderer, which needs them before
        // frames are drawn.
        spriteSheet.viewX = viewX;
        spriteSheet.viewY = viewY;
        spriteSheet.viewWidth = super.screenWidth;
        spriteSheet.viewHeight = super.screenHeight;
    }

    // draws a frame clipped inside a shrinking rectangle
    private void drawShrinkingItem(Graphics g, int x, int y, int set, int anim, int frame, int part, int divisor) {
        short[] sh = spriteSheet.getFrame(set, anim, frame, part);
        // The clip is the frame rectangle inset by itemShrink on every side. Example: a 40 × 30
        // item with divisor 20 grows itemShrink by 2 per frame, so after 10 frames the clip has
        // narrowed to nothing.
        spriteSheet.setClip(x + sh[2] + super.itemShrink, y + sh[3] + super.itemShrink,
                sh[6] - 2 * super.itemShrink, sh[7] - 2 * super.itemShrink);
        spriteSheet.drawFramePart(g, null, x, y, set, anim, frame, part);
        // The clip shrinks each frame because itemShrink grows. dropItem resets itemShrink to 0.
        super.itemShrink += (sh[6] > sh[7] ? sh[6] : sh[7]) / divisor;
        resetClip();
    }

    private void addActivity() {
        // Copying from the top down reads each entry before it is overwritten. actorCount must be
        // below 5, the size of activities.
        for (int i = super.actorCount; i > 0; i--) {
            GameScreen.activities[i].set(GameScreen.activities[i - 1].x, GameScreen.activities[i - 1].y, GameScreen.activities[i - 1].type);
        }
        short[] sh = spriteSheet.getFrame(4, 0, 4, 0);
        // The new activity appears at marker (4,0,4,0) with type actorCount - 2 before the
        // increment: with 2 activities it is type 0, with 3 type 1, with 4 type 2.
        GameScreen.activities[0].set(sh[2], sh[3], super.actorCount - 2);
        super.actorCount++;
        // Existing activities slide one slot along. The new one first moves straight to slot 0's y
        // (arrivalStep 1), and updateGame then slides it onto the slot.
        for (int i = 1; i < super.actorCount; i++) {
            startSlideAnim(GameScreen.activities[i].x, GameScreen.activities[i].y,
                    super.screenLayout.slotPositions[i][0], super.screenLayout.slotPositions[i][1], i);
        }
        startSlideAnim(GameScreen.activities[0].x, GameScreen.activities[0].y,
                GameScreen.activities[0].x, super.screenLayout.slotPositions[0][1], 0);
        super.arrivalStep = 1;
        super.selectedActor = 0;
        // actorLevel counts arrivals. Saves store it, so startGame can rebuild the same hub.
        super.actorLevel++;
    }

    private void setOverlay() {
        super.overlayAnim = spriteSheet.createAnimation(0, 0, 6, 0, 1, 0, -1, 0);
    }

    private void clearOverlay() {
        super.overlayAnim = null;
    }

    private void openStatsScreen() {
        // Stats screen: the shown values restart at 0 and the overlay is cleared, so the bars grow
        // from empty and the prompt is recreated.
        super.phase = 23;
        for (int n = 0; n < 3; n++) {
            TableData.shownStats[n] = 0;
        }
        clearOverlay();
    }

    private void showGains() {
        // Gains screen with sound 16. The shown gains restart at 0 so they count up again.
        super.stateChanged = true;
        this.setPendingMusic(16, false);
        super.phase = 21;
        for (int n = 0; n < 3; n++) {
            TableData.shownStats[n] = 0;
        }
        clearOverlay();
    }

    private void openCuttingGame() {
        this.setOverlay();
        super.phase = 24;
        super.stateChanged = true;
        super.cutStage = 0;
        // The knife starts at the right end of its range, with lastCutX there too, so the first
        // cut can land anywhere to the left.
        super.knifeX = super.screenLayout.knifeRange[2];
        super.lastCutX = super.knifeX;
        // Pieces wanted = random(10) + 4 + stats[0] / 5, capped at 15. Example: stat 30 with a
        // draw of 2 gives 12.
        super.piecesWanted = Tools.random(10) + 4 + TableData.stats[0] / 5;
        if (super.piecesWanted > 15) {
            super.piecesWanted = 15;
        }
        super.sliceCount = 0;
        super.cutGrade = 0;
        // A higher stat 0 makes the swing faster. Example: with powerBar[2] 60, stat 10 gives 3
        // per update and stat 80 gives 8.
        if (TableData.stats[0] < 20) {
            super.powerSpeed = super.screenLayout.powerBar[2] / 20;
            return;
        }
        if (TableData.stats[0] < 35) {
            super.powerSpeed = super.screenLayout.powerBar[2] / 15;
            return;
        }
        if (TableData.stats[0] < 50) {
            super.powerSpeed = super.screenLayout.powerBar[2] / 12;
            return;
        }
        if (TableData.stats[0] < 70) {
            super.powerSpeed = super.screenLayout.powerBar[2] / 10;
            return;
        }
        super.powerSpeed = super.screenLayout.powerBar[2] / 7;
    }

    /**
     * Scores the cuts and sets the grade in cutGrade. sliceCount is at least 1 here because the
     * caller has just counted a slice.
     */
    private void scoreCuts() {
        setPendingMusic(4, false);
        super.cutStage = 3;
        // Each slice after the first loses its distance from the average width. Each missing piece
        // costs 10 more. Example: range 120 with 4 slices gives average 30; widths 28, 35, 30 cost
        // 7, so 93; 6 wanted costs 20 more, leaving 73; grade 9 - 7 = 2.
        int average = super.screenLayout.knifeRange[2] / super.sliceCount;
        int points = 100;
        for (int i = 1; i < super.sliceCount; i++) {
            points -= TableData.cutSlices[i][2] - average >= 0 ? TableData.cutSlices[i][2] - average : average - TableData.cutSlices[i][2];
        }
        if (super.sliceCount != super.piecesWanted) {
            points -= (super.piecesWanted - super.sliceCount) * 10;
        }
        if (points < 0) {
            points = 0;
        }
        super.elapsedSeconds = (int) (System.currentTimeMillis() - super.timings[9]) / 1000;
        super.cutGrade = 9 - points / 10;
        if (super.cutGrade < 0) {
            super.cutGrade = 0;
        }
        if (super.cutGrade > 8) {
            super.cutGrade = 8;
        }
    }

    private void landCut() {
        super.powerSwinging = false;
        setFrameDelay(GameScreen.frameMillis);
        // The middle third of the bar cuts where aimed. The low third pushes the knife further
        // left by the gap, and the high third cuts only halfway. Example: lastCutX 100, knife 80:
        // middle cuts at 80, low at 60, high at 90.
        if (super.powerLevel > super.screenLayout.powerBar[2] / 3 && super.powerLevel < super.screenLayout.powerBar[2] * 2 / 3) {
            super.lastCutX = super.knifeX;
        } else if (super.powerLevel < super.screenLayout.powerBar[2] / 3) {
            super.knifeX -= super.lastCutX - super.knifeX;
            super.lastCutX = super.knifeX;
        } else {
            super.knifeX += (super.lastCutX - super.knifeX) / 2;
            super.lastCutX = super.knifeX;
        }
        // The cut animation plays at the knife. Its end in drawGame stores the slice.
        super.cutAnim = spriteSheet.createAnimation(super.screenLayout.knifeRange[0] + super.knifeX, super.screenLayout.knifeRange[1], 7, 7, 1, 0, -1, 0);
    }

    private void openQuiz() {
        super.phase = 25;
        super.stateChanged = true;
        this.setOverlay();
        super.quizStage = 0;
        super.quizCursor = 0;
        for (int i = 0; i < 3; i++) {
            super.chosenAnswers[i] = -1;
        }
        // The question numbers 0 to 12 are shuffled with 20 random swaps, and the first three are
        // asked.
        int[] items = new int[13];
        for (int i = 0; i < 13; i++) {
            items[i] = i;
        }
        for (int i = 0; i < 20; i++) {
            swapEntries(items, Tools.random(13), Tools.random(13));
        }
        for (int i = 0; i < 3; i++) {
            super.questions[i] = items[i];
        }
        super.quizRow = 0;
    }

    /**
     * Starts the painting game: the brush is a fifth of the paint area, and the targets,
     * rectangles and grade total are cleared.
     */
    private void openPaintingGame() {
        super.stateChanged = true;
        super.phase = 26;
        super.paintRound = 0;
        super.brushAnim = null;
        TableData.brushRect[0] = super.screenLayout.paintArea[0];
        TableData.brushRect[1] = super.screenLayout.paintArea[1];
        TableData.brushRect[2] = super.screenLayout.paintArea[2] / 5;
        TableData.brushRect[3] = super.screenLayout.paintArea[3] / 5;
        super.strokeIndex = 0;
        super.paintStage = 0;
        super.paintTotal = 0;
        for (int i = 0; i < 10; i++) {
            TableData.targetsPainted[i] = false;
        }
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < 4; j++) {
                TableData.strokeRects[i][j] = 0;
            }
        }
        // Random round count, 2 plus a random draw bounded by 2.
        super.paintRounds = Tools.random(2) + 2;
    }

    private void startReveal() {
        // Silence is requested, the strokes freeze and the reveal starts at wave 1, timed from
        // now.
        this.setPendingMusic(-1, false);
        super.paintStage = 2;
        super.wave = 1;
        super.stateChanged = true;
        super.timings[1] = System.currentTimeMillis();
    }

    private void nextWave() {
        // Waves 1 to 5 each last 2 s and apply two renderer effects. After wave 5 the grade is 9
        // minus the targets painted, clamped to 0..8. Example: 7 targets give 2, and 10 give 0.
        if (super.wave + 1 <= 5) {
            super.timings[1] = System.currentTimeMillis();
            super.wave++;
            spriteSheet.applyEffect(239);
            spriteSheet.applyEffect(252);
            return;
        }
        super.paintStage = 3;
        super.paintGrade = 0;
        int hits = 0;
        for (int i = 0; i < 10; i++) {
            if (TableData.targetsPainted[i]) {
                hits++;
            }
        }
        super.paintGrade = 9 - hits;
        if (super.paintGrade < 0) {
            super.paintGrade = 0;
        } else if (super.paintGrade > 8) {
            super.paintGrade = 8;
        }
        super.timings[1] = System.currentTimeMillis();
    }

    private void nextRound() {
        // Further rounds add the grade, reset the brush, strokes and targets, and go straight back
        // to stroking. The last round averages the total over the rounds. Example: grades 2 and 4
        // over 2 rounds give 3.
        if (super.paintRound + 1 < super.paintRounds) {
            super.stateChanged = true;
            super.paintRound++;
            super.paintTotal += super.paintGrade;
            super.wave = 0;
            super.brushAnim = null;
            TableData.brushRect[0] = super.screenLayout.paintArea[0];
            TableData.brushRect[1] = super.screenLayout.paintArea[1];
            TableData.brushRect[2] = super.screenLayout.paintArea[2] / 5;
            TableData.brushRect[3] = super.screenLayout.paintArea[3] / 5;
            super.strokeIndex = 0;
            super.paintStage = 1;
            for (int i = 0; i < 10; i++) {
                TableData.targetsPainted[i] = false;
            }
            for (int i = 0; i < 50; i++) {
                for (int j = 0; j < 4; j++) {
                    TableData.strokeRects[i][j] = 0;
                }
            }
        } else {
            super.paintTotal += super.paintGrade;
            super.paintTotal /= super.paintRounds;
            super.paintStage = 4;
            setPendingMusic(4, false);
            super.elapsedSeconds = (int) (System.currentTimeMillis() - super.timings[9]) / 1000;
        }
    }

    private void startStory() {
        // Story music is soundPaths entry 8, 9 or 10, picked at random and looped. The gains are
        // cleared so the stats screen shows only this stage's gains.
        this.setPendingMusic(8 + Tools.random(3), true);
        clearGains();
        super.stateChanged = true;
        this.setOverlay();
        super.phase = 27;
        super.firstFigureAnim = null;
        super.secondFigureAnim = null;
        super.storyRound = 0;
        dialogueLine = 0;
        slideInSpeaker();
        super.choiceIndex = 0;
        super.choiceOpen = false;
        super.choiceIndex = 0;
        // The first line's speaker gets its action right away, and both speakers start at offset
        // 0.
        GameScreen.animators[TableData.dialogueTable[currentStage][dialogueLine] / 10]
                .setAction(TableData.dialogueTable[currentStage][dialogueLine] % 10, -1);
        GameScreen.animators[1].offsetX = 0;
        GameScreen.animators[0].offsetX = 0;
    }

    private void openChoice() {
        super.choiceOption = 0;
        // Opens the choice on its first option and clears choiceMade so the 1 s wait does not
        // apply yet.
        super.choiceOpen = true;
        super.choiceMade = false;
    }

    private void applyChoice() {
        // The option's branch value is added to stat 2. Values of 3 or more, or below 0, show a
        // reaction (action 1 or 6) and wait 1 s in updateGame. Others go straight to the next
        // line. Example: +4 plays action 1.
        int n = TableData.branchTable[currentStage][super.choiceIndex][super.choiceOption];
        addStat(2, n);
        if (n >= 3) {
            GameScreen.animators[1].setAction(1, -1);
            super.choiceMade = true;
            super.timings[0] = System.currentTimeMillis();
            return;
        }
        if (n < 0) {
            GameScreen.animators[1].setAction(6, -1);
            super.choiceMade = true;
            super.timings[0] = System.currentTimeMillis();
            return;
        }
        nextDialogueLine();
    }

    /**
     * Next dialogue line, opening a choice where choiceLines says so. After the last line, the
     * rounds start.
     */
    private void nextDialogueLine() {
        super.choiceOpen = false;
        super.choiceMade = false;
        // choiceIndex counts resolved choices, since this is only reached after a choice.
        super.choiceIndex++;
        if (dialogueLine + 1 < TableData.dialogueTable[currentStage].length) {
            dialogueLine++;
            slideInSpeaker();
            if (TableData.choiceLines[currentStage][dialogueLine]) {
                openChoice();
            }
        } else {
            startRoundOne();
        }
    }

    /**
     * Starts round one (storyRound 1) at the first step.
     */
    private void startRoundOne() {
        // Round one starts at step 0 with its sound. The second figure is held on a still
        // animation, and the reel is filled for the first step.
        super.storyRound = 1;
        super.stepIndex = 0;
        playStepSound();
        super.roundOver = false;
        super.secondFigureAnim = spriteSheet.createAnimation(0, 0, 17, 0, 2, 0, -1, 0);
        fillReel();
    }

    /**
     * Fills the reel for the current step. Type 7 uses the three fixed entries from bossItems. A
     * step with no items gets no reel. Otherwise the 8 slots hold the required items plus random
     * other ids.
     */
    private void fillReel() {
        super.reelOffset = super.screenHeight / 2;
        super.reelAway = false;
        super.poseSliding = false;
        super.itemsPlaced = 0;
        super.reelMove = 0;
        if (TableData.stepTable[currentStage][super.stepIndex] == 7) {
            super.reelCount = 3;
            for (int i = 0; i < super.reelCount; i++) {
                TableData.reelItems[i] = TableData.bossItems[i];
            }
        } else if (TableData.itemTable[currentStage][super.stepIndex].length == 0) {
            super.reelCount = 0;
            super.timings[0] = System.currentTimeMillis();
        } else {
            super.reelCount = 8;
            super.reelIndex = 0;
            int totalcount = TableData.itemTable[currentStage][super.stepIndex].length;
            // fill the reel with the wanted items plus random free ones
            int[] freeIds = new int[37];
            for (int i = 0; i < 37; i++) {
                freeIds[i] = i;
            }
            for (int n = 0; n < totalcount; n++) {
                if (TableData.itemTable[currentStage][super.stepIndex][n] < 37) {
                    freeIds[TableData.itemTable[currentStage][super.stepIndex][n]] = -1;
                }
            }
            for (int n = 0; n < 50; n++) {
                swapEntries(freeIds, Tools.random(37), Tools.random(37));
            }
            for (int n = 0; n < totalcount; n++) {
                TableData.reelItems[n] = TableData.itemTable[currentStage][super.stepIndex][n];
            }
            // The step's items come first, then unmarked shuffled ids taken from position
            // totalcount on, until 8 slots are full; the items must fit within the 8. The final 20
            // swaps mix wanted and other items.
            for (int n = totalcount, k = totalcount; n < 8; k++) {
                if (freeIds[k] != -1) {
                    TableData.reelItems[n++] = freeIds[k];
                }
            }
        }
        for (int n = 0; n < 20; n++) {
            swapEntries(TableData.reelItems, Tools.random(super.reelCount), Tools.random(super.reelCount));
        }
    }

    private void moveRight() {
        // Any unfinished move is committed first, so fast presses each shift the index by one
        // slot.
        stopScrolling();
        super.reelMove = 1;
        super.reelTravel += super.screenLayout.reelRect[2];
    }

    private void moveLeft() {
        stopScrolling();
        super.reelMove = 2;
        super.reelTravel -= super.screenLayout.reelRect[2];
    }

    /**
     * Commits a finished or interrupted move. reelIndex changes by one and is wrapped into [0,
     * reelCount), and the easing state is cleared.
     */
    private void stopScrolling() {
        if (super.reelMove != 0) {
            // reelMove 1 (right) lowers the index. The strip shifts right, so the item on the left
            // of the centre becomes the centre. Example: index 0 of 8 becomes 7.
            if (super.reelMove == 1) {
                super.reelIndex--;
            } else if (super.reelMove == 2) {
                super.reelIndex++;
            }
            if (super.reelIndex >= super.reelCount) {
                super.reelIndex -= super.reelCount;
            } else if (super.reelIndex < 0) {
                super.reelIndex += super.reelCount;
            }
            super.reelShift = 0;
            super.reelTravel = 0;
            super.reelMove = 0;
        }
    }

    private void dropItem() {
        super.dropping = true;
        int startX = super.screenLayout.reelRect[0];
        int startY = super.screenLayout.reelRect[1] + super.screenLayout.reelRect[3];
        int targetX = 0;
        int targetY = 0;
        // Drop targets by step type: 0 goes to target 2, 2 to 0, 3 to 3, 4 to 4, and 1, 6 or 7 to
        // 1. Other types fall to (0, 0).
        if (TableData.stepTable[currentStage][super.stepIndex] == 0) {
            targetX = super.screenLayout.targetPoints[2][0];
            targetY = super.screenLayout.targetPoints[2][1];
        } else if (TableData.stepTable[currentStage][super.stepIndex] != 1
                && TableData.stepTable[currentStage][super.stepIndex] != 6
                && TableData.stepTable[currentStage][super.stepIndex] != 7) {
            if (TableData.stepTable[currentStage][super.stepIndex] == 2) {
                targetX = super.screenLayout.targetPoints[0][0];
                targetY = super.screenLayout.targetPoints[0][1];
            } else if (TableData.stepTable[currentStage][super.stepIndex] == 3) {
                targetX = super.screenLayout.targetPoints[3][0];
                targetY = super.screenLayout.targetPoints[3][1];
            } else if (TableData.stepTable[currentStage][super.stepIndex] == 4) {
                targetX = super.screenLayout.targetPoints[4][0];
                targetY = super.screenLayout.targetPoints[4][1];
            }
        } else {
            targetX = super.screenLayout.targetPoints[1][0];
            targetY = super.screenLayout.targetPoints[1][1];
        }
        startDropAnim(startX, startY, targetX, targetY, 5);
        // The shrink restarts at 0 so drawShrinkingItem starts from the full item.
        super.itemShrink = 0;
        // A wanted item dropped out of order still drops but costs 10 points and a mistake, with
        // reaction 1 and sound 13.
        if (TableData.itemTable[currentStage][super.stepIndex][super.itemsPlaced] != TableData.reelItems[super.reelIndex]) {
            showReaction(1);
            super.stageScore -= 10;
            super.mistakes++;
        }
    }

    private void removeItem() {
        // The dropped item leaves the reel. itemsPlaced moves to the next wanted item, and the
        // index wraps into the smaller reel.
        super.reelCount--;
        removeEntry(TableData.reelItems, super.reelIndex);
        super.itemsPlaced++;
        if (super.reelIndex >= super.reelCount) {
            super.reelIndex -= super.reelCount;
            return;
        }
        if (super.reelIndex < 0) {
            super.reelIndex += super.reelCount;
        }
    }

    private static void removeEntry(int[] array, int index) {
        // The removed slot is marked -1 and swapped to the end, so later entries move left by one.
        // Example: [5,9,2,7] minus index 1 gives [5,2,7,-1].
        array[index] = -1;
        for (int n = index; n < array.length - 1; n++) {
            swapEntries(array, n, n + 1);
        }
    }

    private static boolean containsValue(int[] values, int value) {
        boolean result = false;
        // Linear search that stops at the first match.
        for (int n = 0; n < values.length && !result; n++) {
            if (values[n] == value) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The reel slides away (reelOffset doubles from 1) and the step timer restarts.
     */
    private void sendReelAway() {
        super.reelAway = true;
        super.reelOffset = 1;
        super.timings[0] = System.currentTimeMillis();
    }

    private void finishStep() {
        // In the ending this only resets the figure slide state and returns.
        if (super.phase == 16) {
            super.firstFigureAnim = null;
            super.secondFigureAnim = null;
            super.reelAway = false;
            super.poseSliding = false;
            super.routeActive[6] = false;
            return;
        }
        // The first finish of a type 7 step only enters boss mode. The step stays current until
        // the boss answer is given, and that later call advances it.
        if (TableData.stepTable[currentStage][super.stepIndex] == 7 && !super.bossMode) {
            super.bossMode = true;
            super.bossAnswer = 0;
            super.reelAway = false;
            super.poseSliding = false;
            return;
        }
        // Advancing clears the bonus and boss state, drops the round's animated figure (in round
        // two only if no reaction is playing), moves to the next step, restores its sound and
        // refills the reel.
        if (super.stepIndex + 1 < TableData.stepTable[currentStage].length) {
            super.bonusState = 0;
            super.bounceStep = 0;
            super.bossMode = false;
            if (super.storyRound == 1) {
                super.firstFigureAnim = null;
            } else if (super.reactionState == 0) {
                super.secondFigureAnim = null;
            }
            super.reelAway = false;
            super.poseSliding = false;
            super.routeActive[6] = false;
            super.stepIndex++;
            super.stateChanged = true;
            playStepSound();
            fillReel();
            super.effectAnim = null;
            return;
        }
        // On the last step the round ends once: time capped at 999 s, score floored at 0, sound 14
        // in round one and 4 in round two.
        if (!super.roundOver) {
            super.elapsedSeconds = (int) (System.currentTimeMillis() - super.timings[9]) / 1000;
            if (super.elapsedSeconds > 999) {
                super.elapsedSeconds = 999;
            }
            super.roundOver = true;
            super.reelAway = false;
            super.poseSliding = false;
            if (super.stageScore < 0) {
                super.stageScore = 0;
            }
            if (super.storyRound == 1) {
                setPendingMusic(14, false);
                return;
            }
            setPendingMusic(4, false);
        }
    }

    /**
     * Starts round two (storyRound 2), played by the player from the first step.
     */
    private void startRoundTwo() {
        // Round two restarts at step 0 with the first figure held still. The second figure is left
        // null, so drawGame creates it per step type.
        super.stateChanged = true;
        super.storyRound = 2;
        super.stepIndex = 0;
        playStepSound();
        super.roundOver = false;
        super.secondFigureAnim = null;
        super.firstFigureAnim = spriteSheet.createAnimation(0, 0, 18, 0, 2, 0, -1, 0);
        fillReel();
    }

    private void penalizeMiss() {
        // A wrong pick costs 5 points and a mistake, plays miss reaction 2 and restarts the miss
        // animation.
        super.stageScore -= 5;
        super.mistakes++;
        showReaction(2);
        super.missAnim = spriteSheet.createAnimation(0, 0, 11, 2, 2, 0, -1, 0);
    }

    /**
     * True when the item under the cursor is wanted in this step, in any order. It wraps reelIndex
     * first.
     */
    private boolean canMatch() {
        if (super.reelIndex >= super.reelCount) {
            super.reelIndex -= super.reelCount;
        } else if (super.reelIndex < 0) {
            super.reelIndex += super.reelCount;
        }
        return containsValue(TableData.itemTable[currentStage][super.stepIndex], TableData.reelItems[super.reelIndex]);
    }

    private void showReaction(int state) {
        // The reaction plays at the second figure's pose position for the current step. State 1
        // plays sound 13, state 2 sound 6, and state 0 none here; updateReaction adds sound 19.
        super.reactionState = state;
        short[] sh = spriteSheet.getFrame(TableData.secondPoses[TableData.stepTable[currentStage][super.stepIndex]][0],
                TableData.secondPoses[TableData.stepTable[currentStage][super.stepIndex]][1],
                TableData.secondPoses[TableData.stepTable[currentStage][super.stepIndex]][2],
                TableData.secondPoses[TableData.stepTable[currentStage][super.stepIndex]][3]);
        super.secondFigureAnim = spriteSheet.createAnimation(sh[2], sh[3], 22, state, 1, 0, -1, 0);
        if (state == 1) {
            setPendingMusic(13, false);
            return;
        }
        if (state == 2) {
            setPendingMusic(6, false);
        }
    }

    private void showEndingReaction(int state) {
        // Same as showReaction but placed at the ending pose and without a sound.
        super.reactionState = state;
        short[] sh = spriteSheet.getFrame(TableData.secondPoses[super.secondPose][0], TableData.secondPoses[super.secondPose][1],
                TableData.secondPoses[super.secondPose][2], TableData.secondPoses[super.secondPose][3]);
        super.secondFigureAnim = spriteSheet.createAnimation(sh[2], sh[3], 22, state, 1, 0, -1, 0);
    }

    // plays the first round automatically when the player waits too long
    private void autoPlay() {
        // Round one plays itself. A waiting bonus is taken after 5 s. In boss mode RIGHT is
        // pressed until bossAnswer reaches the answer, then FIRE follows after 5 s. Otherwise
        // RIGHT turns the reel until the next wanted item is centred, then FIRE follows after 2 s.
        if (super.storyRound == 1) {
            if (super.bonusState == 1) {
                if (!super.waitingInput) {
                    super.timings[0] = System.currentTimeMillis();
                    super.waitingInput = true;
                    return;
                }
                if (System.currentTimeMillis() - super.timings[0] > 5000) {
                    super.waitingInput = false;
                    autoPress(FIRE);
                    return;
                }
            } else {
                if (super.bossMode) {
                    if (super.bossAnswer >= TableData.answerTable[currentStage][super.stepIndex]) {
                        if (!super.waitingInput) {
                            super.timings[0] = System.currentTimeMillis();
                            super.waitingInput = true;
                            return;
                        }
                        if (System.currentTimeMillis() - super.timings[0] > 5000) {
                            super.waitingInput = false;
                            autoPress(FIRE);
                            return;
                        }
                        return;
                    }
                } else {
                    // Nothing is pressed while the reel moves, an item is in flight or all items
                    // are placed.
                    if (super.reelMove != 0 || super.itemsPlaced >= TableData.itemTable[currentStage][super.stepIndex].length
                            || super.dropping) {
                        return;
                    }
                    if (TableData.itemTable[currentStage][super.stepIndex][super.itemsPlaced] == TableData.reelItems[super.reelIndex]) {
                        if (!super.waitingInput) {
                            super.timings[0] = System.currentTimeMillis();
                            super.waitingInput = true;
                            return;
                        }
                        if (System.currentTimeMillis() - super.timings[0] > 2000) {
                            super.waitingInput = false;
                            autoPress(FIRE);
                            return;
                        }
                        return;
                    }
                }
                // Each RIGHT starts a move, and reelMove blocks further presses until drawReel's
                // easing commits it.
                autoPress(RIGHT);
            }
        }
    }

    /**
     * Performs a simulated game action for round one: FIRE, RIGHT or LEFT.
     */
    private void autoPress(int action) {
        if (super.storyRound == 1) {
            if (super.bonusState == 1) {
                // FIRE on a waiting bonus collects it and sends the reel away.
                if (action == FIRE) {
                    super.bonusState = 2;
                    super.reelAway = true;
                    return;
                }
            } else if (super.bossMode) {
                if (action == RIGHT) {
                    super.bossAnswer = super.bossAnswer + 1 < 3 ? super.bossAnswer + 1 : super.bossAnswer;
                    return;
                }
                if (action == LEFT) {
                    super.bossAnswer = super.bossAnswer - 1 >= 0 ? super.bossAnswer - 1 : super.bossAnswer;
                    return;
                }
                // Unlike the player's FIRE in round two, this boss FIRE applies no answer check
                // before finishing the step.
                if (action == FIRE) {
                    finishStep();
                    return;
                }
            } else if (!super.roundOver) {
                if (action == RIGHT) {
                    moveRight();
                    return;
                }
                if (action == LEFT) {
                    moveLeft();
                    return;
                }
                // FIRE drops only when nothing is in flight and the reel has stopped easing.
                if (action == FIRE && !super.dropping && !super.routeActive[5] && super.reelTravel == 0) {
                    dropItem();
                    return;
                }
            } else if (action == FIRE) {
                startRoundTwo();
            }
        }
    }

    private void updateReaction() {
        int trigger = 0;
        if (super.secondFigureAnim != null) {
            // When entry 2 of the figure's animation is 17, a random reaction may start. A higher
            // stat 0 makes it rarer (bound 10 × fps at 20 or below, up to 50 × fps above 80), and
            // above 90 it never fires. Otherwise a finished animation is dropped and the step
            // sound restored.
            if (super.secondFigureAnim[2] == 17) {
                if (TableData.stats[0] <= 90) {
                    if (TableData.stats[0] > 80) {
                        if (Tools.random(50 * super.fps) == 1) {
                            trigger = 1;
                        }
                    } else if (TableData.stats[0] > 60) {
                        if (Tools.random(40 * super.fps) == 1) {
                            trigger = 1;
                        }
                    } else if (TableData.stats[0] > 40) {
                        if (Tools.random(30 * super.fps) == 1) {
                            trigger = 1;
                        }
                    } else if (TableData.stats[0] > 20) {
                        if (Tools.random(20 * super.fps) == 1) {
                            trigger = 1;
                        }
                    } else if (TableData.stats[0] >= 0 && Tools.random(10 * super.fps) == 1) {
                        trigger = 1;
                    }
                }
                if (trigger != 0) {
                    if (super.phase == 16) {
                        showEndingReaction(0);
                        return;
                    }
                    showReaction(0);
                    setPendingMusic(19, false);
                    return;
                }
            } else if (Renderer.isFinished(super.secondFigureAnim)) {
                super.secondFigureAnim = null;
                playStepSound();
            }
        }
    }

    private void computeStars() {
        int percent;
        // Stars from the percentage kept: below 40 gives 1, below 60 gives 2, below 80 gives 3,
        // below 90 gives 4, else 5. Example: 55 of 80 is 68 %, so 3 stars.
        if ((percent = super.stageScore * 100 / super.maxScore) < 40) {
            super.starCount = 1;
        } else if (percent < 60) {
            super.starCount = 2;
        } else if (percent < 80) {
            super.starCount = 3;
        } else if (percent < 90) {
            super.starCount = 4;
        } else {
            super.starCount = 5;
        }
        // 4 or 5 stars set both speakers to action 1, 2 or 3 stars to action 0, and a single star
        // to sad actions 5 and 2.
        if (super.starCount >= 4) {
            GameScreen.animators[1].setAction(1, -1);
            GameScreen.animators[0].setAction(1, -1);
        } else if (super.starCount >= 2) {
            GameScreen.animators[1].setAction(0, super.fps);
            GameScreen.animators[0].setAction(0, super.fps);
        } else {
            GameScreen.animators[1].setAction(5, -1);
            GameScreen.animators[0].setAction(2, -1);
        }
        for (int n = 0; n < super.starCount; n++) {
            super.starAnims[n] = spriteSheet.createAnimation(0, 0, 13, 3, 2, 0, -1, 0);
        }
    }

    private static void addStat(int stat, int value) {
        // Adds to both the running stat and this screen's gains, so the gains screen shows what
        // was just earned.
        TableData.gainedStats[stat] += value;
        TableData.stats[stat] += value;
    }

    private void finishCuttingGame() {
        clearGains();
        // Gain is 10 minus the grade. Taking at least 3 s per slice costs 2 below 4 s per slice
        // and 4 otherwise. Example: 5 slices in 17 s with grade 2 gives 8 - 2 = 6 to stat 0.
        int gain = 10 - super.cutGrade;
        if (super.elapsedSeconds >= super.sliceCount * 3) {
            if (super.elapsedSeconds < super.sliceCount * 4) {
                gain -= 2;
            } else if (super.elapsedSeconds < super.sliceCount * 4) {
                gain -= 3;
            } else {
                gain -= 4;
            }
        }
        if (gain < 0) {
            gain = 0;
        }
        addStat(0, gain);
    }

    private void finishPaintGame() {
        clearGains();
        // Gain is 10 minus the paint grade. A session taking at least 12 s per round loses 2 or 4
        // more, and the result, floored at 0, goes to stat 1.
        int gain = 10 - super.paintGrade;
        if (super.elapsedSeconds >= super.paintRounds * 12) {
            if (super.elapsedSeconds < super.sliceCount * 4) {
                gain -= 2;
            } else if (super.elapsedSeconds < super.sliceCount * 4) {
                gain -= 3;
            } else {
                gain -= 4;
            }
        }
        if (gain < 0) {
            gain = 0;
        }
        addStat(1, gain);
    }

    private void finishQuizGame() {
        clearGains();
        int gain;
        // Quiz grade 0 gives 5, grade 3 gives 3, grade 1 gives 1, any other grade 0, all added to
        // stat 1.
        if (super.quizGrade == 0) {
            gain = 5;
        } else if (super.quizGrade == 3) {
            gain = 3;
        } else if (super.quizGrade == 1) {
            gain = 1;
        } else {
            gain = 0;
        }
        addStat(1, gain);
    }

    private void finishStoryGame() {
        // Gain is the star count, minus 1 at 180 s or more and minus 2 at 240 s or more. The
        // newest stage gives the full gain to stats 0 and 1; replays give half. Example: 4 stars
        // in 200 s gives 3, or 1 each on a replay.
        int gain = super.starCount;
        if (super.elapsedSeconds >= 180) {
            if (super.elapsedSeconds < 240) {
                gain--;
            } else {
                gain -= 2;
            }
        }
        if (gain < 0) {
            gain = 0;
        }
        if (currentStage == GameScreen.maxStage) {
            addStat(0, gain);
            addStat(1, gain);
            return;
        }
        addStat(0, gain / 2);
        addStat(1, gain / 2);
    }

    private static void clearGains() {
        // Only the per-screen gains are cleared; the stats themselves keep their values.
        for (int n = 0; n < 3; n++) {
            TableData.gainedStats[n] = 0;
        }
    }

    private void chooseEnding() {
        // The first matching rule wins: high stats 0 and 1 with stat 2 above 90 give ending 0,
        // both above 95 give 2, any two below 65 give 1, and anything else gives 3. Example: 96,
        // 96, 50 fails the first rule and gets 2.
        if (TableData.stats[0] > 75 && TableData.stats[1] > 75 && TableData.stats[2] > 90) {
            super.endingType = 0;
        } else if (TableData.stats[0] > 95 && TableData.stats[1] > 95) {
            super.endingType = 2;
        } else if (TableData.stats[0] < 65 && TableData.stats[1] < 65 || TableData.stats[2] < 65 && TableData.stats[1] < 65
                || TableData.stats[0] < 65 && TableData.stats[2] < 65) {
            super.endingType = 1;
        } else {
            super.endingType = 3;
        }
        super.endingAnim = spriteSheet.createAnimation(0, 0, 16, super.endingType, 1, 0, -1, 0);
    }

    private void startEnding() {
        chooseEnding();
        // The ending reuses the story fields: step 0, no figure animations, stage 0 and a random
        // pose pair.
        super.stepIndex = 0;
        super.phase = 16;
        super.secondFigureAnim = null;
        super.firstFigureAnim = null;
        super.endingStage = 0;
        super.stateChanged = true;
        int pick = Tools.random(TableData.endingPoses.length);
        super.firstPose = TableData.endingPoses[pick][0];
        super.secondPose = TableData.endingPoses[pick][1];
        // Pose 7 and above is mapped to 0 so it stays a valid secondPoses index.
        if (super.secondPose >= 7) {
            super.secondPose = 0;
        }
        // The ending text starts one frame height down and scrolls up to 0, with ending music 17
        // looped.
        short[] sh = spriteSheet.getFrame(16, 4, 0, 1);
        super.scrollOffsets[1] = sh[4];
        setPendingMusic(17, true);
    }

    private void slideInSpeaker() {
        // A tens digit of 1 means the right speaker talks: it gets velocity 20 and the left one is
        // reset. Otherwise the left speaker gets -20 and the right one is reset.
        if (TableData.dialogueTable[currentStage][dialogueLine] / 10 == 1) {
            GameScreen.animators[1].velocity = 20;
            GameScreen.animators[0].offsetX = 0;
            return;
        }
        GameScreen.animators[1].offsetX = 0;
        GameScreen.animators[0].velocity = -20;
    }

    private void saveProgress() {
        super.hasSaveData = true;
        // Save layout: SAVEDATA0 to 2 hold the stats, 3 maxStage, 4 actorLevel, and 5 to 12 the
        // stars of the eight stages. "use" marks the save as present.
        recordStore.putInt("use", 1);
        int n = 0;
        for (int i = 0; i < 3; i++) {
            recordStore.putInt("SAVEDATA" + n, TableData.stats[i]);
            n++;
        }
        recordStore.putInt("SAVEDATA" + 3, GameScreen.maxStage);
        n++;
        recordStore.putInt("SAVEDATA" + 4, super.actorLevel);
        n++;
        for (int i = 0; i < 8; i++) {
            recordStore.putInt("SAVEDATA" + n, TableData.starsPerStage[i]);
            n++;
        }
    }

    private void loadProgress() {
        // Reads the same keys saveProgress writes. Missing stats fall back to seedValues, and the
        // other values to 0.
        int n = 0;
        for (int i = 0; i < 3; i++) {
            TableData.stats[i] = recordStore.getInt("SAVEDATA" + n, TableData.seedValues[i]);
            n++;
        }
        GameScreen.maxStage = recordStore.getInt("SAVEDATA" + 3, 0);
        n++;
        super.actorLevel = recordStore.getInt("SAVEDATA" + 4, 0);
        n++;
        for (int i = 0; i < 8; i++) {
            TableData.starsPerStage[i] = recordStore.getInt("SAVEDATA" + n, 0);
            n++;
        }
    }

    private void openLoadChoice() {
        // The load-or-new question opens with load (1) selected.
        super.gameInProgress = false;
        this.screenState = 5;
        super.phase = 18;
        super.loadChoice = 1;
    }

    private void playStepSound() {
        // Step sounds: type 0 loops sound 7, type 2 loops 3, types 3 and 4 loop 12, and types 1,
        // 5, 6 and 7 are silent.
        switch (TableData.stepTable[currentStage][super.stepIndex]) {
            case 0:
                setPendingMusic(7, true);
                return;
            case 1:
            case 5:
            case 6:
            case 7:
                setPendingMusic(-1, false);
                return;
            case 2:
                setPendingMusic(3, true);
                return;
            case 3:
            case 4:
                setPendingMusic(12, true);
                break;
            default:
                break;
        }
    }

    private void drawLeftSpeaker(Graphics g) {
        // From stage 4 on, the speaker is a base frame plus an overlay part, drawn whenever the
        // animator is away from its rest frame (0, 0). Earlier stages draw the animator frame
        // directly.
        if (currentStage > 3) {
            spriteSheet.drawFrame(g, null, GameScreen.animators[0].offsetX, 0, 19, 1, 3);
            if (GameScreen.animators[0].frameIndex != 0 || GameScreen.animators[0].frameStep != 0) {
                spriteSheet.drawFramePart(g, null, GameScreen.animators[0].offsetX, 0, 19,
                        GameScreen.animators[0].frameIndex, GameScreen.animators[0].frameStep, 1);
            }
        } else {
            spriteSheet.drawFrame(g, null, GameScreen.animators[0].offsetX, 0, 19,
                    GameScreen.animators[0].frameIndex, GameScreen.animators[0].frameStep);
        }
    }

    private void drawRightSpeaker(Graphics g) {
        // Same as the left speaker, but its rest frame is index 2, step 0, and the base is frame
        // (19,3,3).
        if (currentStage > 3) {
            spriteSheet.drawFrame(g, null, GameScreen.animators[1].offsetX, 0, 19, 3, 3);
            if (GameScreen.animators[1].frameIndex != 2 || GameScreen.animators[1].frameStep != 0) {
                spriteSheet.drawFramePart(g, null, GameScreen.animators[1].offsetX, 0, 19,
                        GameScreen.animators[1].frameIndex, GameScreen.animators[1].frameStep, 1);
            }
        } else {
            spriteSheet.drawFrame(g, null, GameScreen.animators[1].offsetX, 0, 19,
                    GameScreen.animators[1].frameIndex, GameScreen.animators[1].frameStep);
        }
    }
}
