/*
 * Tests Renderer, TextPager and Animator.moveAlongPath outside a running game. Each test loads the
 * small red-image layout into a new renderer, draws onto a new 10x10 image that is white wherever
 * nothing is drawn, and reads single pixels back. The frame tests check where a frame's image
 * lands, how the clip and the rect field limit it, and that a hue effect lasts until release. The
 * pager test uses a region one character wide and two lines tall and follows the pages through
 * topLine.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renderer on a small layout file of its own (test.jAni: a red 4x4 image), drawing into an
 * image; the text pager; and the slide curve.
 */
public class RendererTest {
    static final int RED = 0xff0000;
    static final int WHITE = 0xffffff;
    Renderer renderer;
    Image canvas;
    Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        // images need the emulator's device
        Game.start();
    }

    @Before
    public void load() {
        // A new renderer and canvas for each test, so clip, rect and effect changes do not carry
        // over.
        renderer = new Renderer(Game.screen);
        renderer.load("/test.jAni");
        canvas = Image.createImage(10, 10);
        g = canvas.getGraphics();
    }

    private int pixel(int x, int y) {
        // getRGB returns ARGB, and masking drops the alpha byte so the colour can be compared with
        // RED and WHITE.
        int[] rgb = new int[1];
        canvas.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void framesDrawTheirImagePartsInsideTheClip() {
        assertEquals("hello", renderer.texts[0][0]);
        // Frame 1 drawn at (1, 1) places the 4x4 image at offset (2, 3), covering (3, 4) to (6,
        // 7). Its rectangle part leaves (1, 1) and (2, 3) white.
        renderer.drawFrame(g, null, 1, 1, 1, 0, 0);
        assertEquals(RED, pixel(3, 4));
        assertEquals(RED, pixel(6, 7));
        assertEquals("the rectangle part is not drawn", WHITE, pixel(1, 1));
        assertEquals(WHITE, pixel(2, 3));

        canvas = Image.createImage(10, 10);
        g = canvas.getGraphics();
        // A clip 4 wide ends before x 4, so on row 4 only the image's first column, at x 3, is
        // drawn.
        renderer.setClip(0, 0, 4, 5);
        renderer.drawFramePart(g, null, 1, 1, 1, 0, 0, 0);
        assertEquals(RED, pixel(3, 4));
        assertEquals("outside the clip", WHITE, pixel(4, 4));

        renderer.setClip(0, 0, 10, 10);
        // rect selects the piece that draw copies. With these values, the piece drawn at (7, 8)
        // reaches x 8 but not x 9, and covers row 8 but not row 9.
        renderer.rect[0] = 1;
        renderer.rect[1] = 1;
        renderer.rect[2] = 2;
        renderer.rect[3] = 1;
        renderer.draw(g, null, 7, 8, 1, 0, 0, 0);
        assertEquals("draw copies only the rect piece", RED, pixel(8, 8));
        assertEquals(WHITE, pixel(9, 8));
        assertEquals(WHITE, pixel(7, 9));
    }

    @Test
    public void effectTurnsTheHueUntilTheImagesAreReleased() {
        renderer.drawFramePart(g, null, 0, 0, 1, 0, 0, 0);
        // applyEffect(120) turns the hue of the loaded images by 120 degrees, so pure red comes
        // out as nearly pure green. The tolerance of 8 allows for rounding.
        renderer.applyEffect(120);
        renderer.drawFramePart(g, null, 0, 0, 1, 0, 0, 0);
        int green = pixel(2, 3);
        assertTrue("red turned 120 degrees is green: " + Integer.toHexString(green),
                (green >> 16) < 8 && ((green >> 8) & 255) > 240 && (green & 255) < 8);
        renderer.release();
        renderer.drawFramePart(g, null, 0, 0, 1, 0, 0, 0);
        assertEquals("released images load anew", RED, pixel(2, 3));
    }

    @Test
    public void animationsPlayOnceOrLoop() {
        // Both animations use the same frames, and the fifth argument (1 or 2) decides whether
        // they play once or loop; once[2] keeps the 1.
        short[] once = renderer.createAnimation(0, 0, 1, 1, 1, 0, -1, 0);
        short[] loop = renderer.createAnimation(0, 0, 1, 1, 2, 0, -1, 0);
        assertEquals(1, once[2]);
        // Two draws are not enough: the play-once animation counts as finished only after the
        // third draw, on its last frame.
        for (int i = 0; i < 2; i++) {
            renderer.drawAnimation(g, once);
            renderer.drawAnimation(g, loop);
        }
        assertFalse(Renderer.isFinished(once));
        renderer.drawAnimation(g, once);
        renderer.drawAnimation(g, loop);
        assertTrue("the last of three frames was shown", Renderer.isFinished(once));
        assertFalse(Renderer.isFinished(loop));

        canvas = Image.createImage(10, 10);
        g = canvas.getGraphics();
        renderer.drawAnimation(g, loop);
        assertEquals("a loop starts over", RED, pixel(0, 0));
        renderer.drawAnimationAt(g, once, 0, 5);
        assertEquals("played once, it stays on its last frame", RED, pixel(2, 5));
        // A null animation and an all-zero array must both draw without throwing.
        renderer.drawAnimation(g, null);
        renderer.drawAnimationAt(g, new short[15], 0, 0);
    }

    @Test
    public void missingRecordsThrow() {
        try {
            // Record 2 of group 1 does not exist, so getFrame throws IllegalArgumentException.
            // Record 1 does exist, and its type is 17.
            renderer.getFrame(1, 0, 0, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            renderer.createAnimation(0, 0, 2, 0, 1, 0, -1, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(17, renderer.getType(renderer.getFrame(1, 0, 0, 1), 0));
    }

    /**
     * Draws typed text frame by frame until the pager stops on a page; false if it never does.
     */
    private boolean typeUntilStopped(TextPager pager) {
        // The loop is capped at 50 frames, so a pager that never stops ends the loop instead of
        // hanging the test.
        for (int frame = 0; frame < 50 && !pager.stopped; frame++) {
            pager.draw(g, 1, 0, 0, 0, 0, 0);
        }
        return pager.stopped;
    }

    @Test
    public void textPagerFillsInValuesAndTypesEveryPage() {
        Font font = Font.getFont(0, 0, 0);
        TextPager pager = new TextPager(Game.screen);
        // Each & marker is replaced in order by the next value, including a marker at the start of
        // the text.
        pager.setText(new short[] {17, 0, 0, 200, 20}, "&=&", font, 0, false, new String[] {"a", "b"});
        assertEquals("a leading marker is filled in too", "a=b", pager.lines[0]);

        // a character a line, two lines a page: pages of "x x" and "x"
        short[] region = {17, 0, 0, (short) font.charWidth('x'), (short) (2 * font.getHeight())};
        pager.setText(region, "xxx", font, 0, false, null);
        assertTrue(typeUntilStopped(pager));
        assertEquals(0, pager.topLine);
        assertFalse(pager.finished);
        // FIRE, as the title pager's key handler does
        pager.waiting = false;
        // nextPage moves topLine on by the two lines a page holds, to 2, and on this last page the
        // pager sets finished.
        pager.nextPage();
        assertTrue("the last page stops for the reader too", typeUntilStopped(pager));
        assertEquals(2, pager.topLine);
        assertTrue(pager.finished);
    }

    @Test
    public void slidesFollowTheQuadraticCurve() {
        // route[0] is the start, route[1] the end and route[2] the control point of a quadratic
        // curve, and moveAlongPath writes the point at the given percent into route[3]. At 50: x =
        // 0.25*0 + 0.5*50 + 0.25*100 = 50 and y = 0.25*100 + 0.5*100 + 0.25*0 = 75.
        int[][] route = {{0, 100}, {100, 0}, {50, 100}, {0, 0}};
        Animator.moveAlongPath(route, 0);
        assertEquals(0, route[3][0]);
        assertEquals(100, route[3][1]);
        Animator.moveAlongPath(route, 50);
        assertEquals(50, route[3][0]);
        assertEquals(75, route[3][1]);
        Animator.moveAlongPath(route, 100);
        assertEquals(100, route[3][0]);
        assertEquals(0, route[3][1]);
    }
}
