import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import cylalio.mobile.Tools;

/**
 * Draws the game's art from its layout file, a UTF-8 text file read a line at a time:
 * "image PATH" names an image (numbered from 0 in file order), "text ROW WORDS" adds a line to
 * texts[ROW], and "SET ANIM FRAME PART V0 V1 ..." is one record, the part of a frame of an
 * animation of a set. V0 is the record's type. Type 0 is an image part: V1 image, V2 x, V3 y, V4
 * source x, V5 source y, V6 width, V7 height. Type 17 is a rectangle that is not drawn: V1 x, V2 y,
 * V3 width, V4 height. Lines that start with # are comments. A frame has parts 0 to its highest
 * part, an animation frames 0 to its highest frame. Asking for a record the file lacks throws
 * IllegalArgumentException.
 */
public final class Renderer {
    static final int IMAGE_PART = 0;

    // Fields of an animation handle. END is one past the last frame; a handle of zeros has no
    // frames and draws nothing.
    private static final int X = 0;
    private static final int Y = 1;
    private static final int SET = 2;
    private static final int ANIM = 3;
    private static final int MODE = 4;
    private static final int FIRST = 5;
    private static final int END = 6;
    private static final int DELAY = 7;
    private static final int FRAME = 8;
    private static final int TICK = 9;
    private static final int SHOWN_LAST = 10;

    public String[][] texts;
    /**
     * The piece of a part that draw copies: x and y inside the part, width, height.
     */
    public int[] rect = new int[4];
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;

    /** "set anim frame part" to its record */
    private final Hashtable records = new Hashtable();
    /** "set anim" to its frame count, "set anim frame" to its part count */
    private final Hashtable counts = new Hashtable();
    private String[] imagePaths = new String[0];
    private Image[] images = new Image[0];
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public Renderer(GameScreen screen) {
        viewWidth = screen.screenWidth;
        viewHeight = screen.screenHeight;
        setClip(0, 0, viewWidth, viewHeight);
    }

    public void load(String path) {
        Vector paths = new Vector();
        Vector rows = new Vector();
        String text = readText(path);
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.startsWith("image ")) {
                paths.addElement(line.substring(6).trim());
            } else if (line.startsWith("text ")) {
                int space = line.indexOf(' ', 5);
                int row = Integer.parseInt(line.substring(5, space));
                while (rows.size() <= row) {
                    rows.addElement(new Vector());
                }
                ((Vector) rows.elementAt(row)).addElement(line.substring(space + 1));
            } else {
                addRecord(line);
            }
        }
        imagePaths = new String[paths.size()];
        paths.copyInto(imagePaths);
        images = new Image[imagePaths.length];
        texts = new String[rows.size()][];
        for (int i = 0; i < texts.length; i++) {
            Vector row = (Vector) rows.elementAt(i);
            texts[i] = new String[row.size()];
            row.copyInto(texts[i]);
        }
    }

    private String readText(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no layout file " + path);
        }
        StringBuffer text = new StringBuffer();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0;) {
                text.append(buffer, 0, n);
            }
            reader.close();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot read " + path + ": " + e);
        }
        return text.toString();
    }

    private void addRecord(String line) {
        Vector numbers = new Vector();
        for (int start = 0, end; start < line.length(); start = end + 1) {
            end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            if (end > start) {
                numbers.addElement(line.substring(start, end));
            }
        }
        short[] record = new short[numbers.size() - 4];
        for (int i = 0; i < record.length; i++) {
            record[i] = Short.parseShort((String) numbers.elementAt(i + 4));
        }
        String set = numbers.elementAt(0) + " " + numbers.elementAt(1);
        String frame = set + " " + numbers.elementAt(2);
        int frameIndex = Integer.parseInt((String) numbers.elementAt(2));
        int partIndex = Integer.parseInt((String) numbers.elementAt(3));
        records.put(frame + " " + partIndex, record);
        if (count(set, 0) <= frameIndex) {
            counts.put(set, new Integer(frameIndex + 1));
        }
        if (count(frame, 0) <= partIndex) {
            counts.put(frame, new Integer(partIndex + 1));
        }
    }

    private int count(String key, int missing) {
        Integer n = (Integer) counts.get(key);
        return n == null ? missing : n.intValue();
    }

    private int countOf(String key) {
        int n = count(key, -1);
        if (n < 0) {
            throw new IllegalArgumentException("no frames at " + key);
        }
        return n;
    }

    public short[] getFrame(int set, int anim, int frame, int part) {
        String key = set + " " + anim + " " + frame + " " + part;
        short[] record = (short[]) records.get(key);
        if (record == null) {
            throw new IllegalArgumentException("no record " + key);
        }
        return record;
    }

    /**
     * Value i of a record; value 0 is its type.
     */
    public int getType(short[] record, int i) {
        return record[i];
    }

    /**
     * Draws every part of a frame, offset by x and y. ref is null from every caller and unused.
     */
    public void drawFrame(Graphics g, Object ref, int x, int y, int set, int anim, int frame) {
        int parts = countOf(set + " " + anim + " " + frame);
        for (int part = 0; part < parts; part++) {
            drawFramePart(g, ref, x, y, set, anim, frame, part);
        }
    }

    /**
     * Draws one part of a frame, offset by x and y. Rectangles are not drawn.
     */
    public void drawFramePart(Graphics g, Object ref, int x, int y, int set, int anim, int frame, int part) {
        short[] record = getFrame(set, anim, frame, part);
        if (record[0] == IMAGE_PART) {
            drawRegion(g, record, record[4], record[5], record[6], record[7], x + record[2], y + record[3]);
        }
    }

    /**
     * Draws only the rect piece of an image part, with its top left at x, y.
     */
    public void draw(Graphics g, Object ref, int x, int y, int set, int anim, int frame, int part) {
        short[] record = getFrame(set, anim, frame, part);
        drawRegion(g, record, record[4] + rect[0], record[5] + rect[1], rect[2], rect[3], x, y);
    }

    private void drawRegion(Graphics g, short[] record, int sourceX, int sourceY, int width, int height, int x, int y) {
        if (images[record[1]] == null) {
            images[record[1]] = Tools.loadImage(imagePaths[record[1]]);
        }
        g.setClip(viewX + clipX, viewY + clipY, clipWidth, clipHeight);
        g.drawRegion(images[record[1]], sourceX, sourceY, width, height, Sprite.TRANS_NONE, viewX + x, viewY + y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * An animation handle: mode 1 plays the frames once and stays on the last, mode 2 loops them.
     * Frames run from first to last (-1 for the animation's last), each shown delay + 1 times.
     */
    public short[] createAnimation(int x, int y, int set, int anim, int mode, int first, int last, int delay) {
        short[] handle = new short[SHOWN_LAST + 1];
        handle[X] = (short) x;
        handle[Y] = (short) y;
        handle[SET] = (short) set;
        handle[ANIM] = (short) anim;
        handle[MODE] = (short) mode;
        handle[FIRST] = (short) first;
        handle[END] = (short) (last < 0 ? countOf(set + " " + anim) : last + 1);
        handle[DELAY] = (short) delay;
        handle[FRAME] = (short) first;
        return handle;
    }

    /**
     * Draws the animation's current frame at its own place and moves it on. A null handle draws
     * nothing.
     */
    public void drawAnimation(Graphics g, short[] handle) {
        if (handle != null) {
            drawAnimationAt(g, handle, handle[X], handle[Y]);
        }
    }

    /**
     * The same at x, y instead of the animation's own place.
     */
    public void drawAnimationAt(Graphics g, short[] handle, int x, int y) {
        if (handle == null || handle[END] <= handle[FIRST]) {
            return;
        }
        drawFrame(g, null, x, y, handle[SET], handle[ANIM], handle[FRAME]);
        if (handle[TICK]++ < handle[DELAY]) {
            return;
        }
        handle[TICK] = 0;
        if (handle[FRAME] + 1 < handle[END]) {
            handle[FRAME]++;
        } else if (handle[MODE] == 2) {
            handle[FRAME] = handle[FIRST];
        } else {
            handle[SHOWN_LAST] = 1;
        }
    }

    /**
     * True once an animation that does not loop has shown its last frame.
     */
    public static boolean isFinished(short[] handle) {
        return handle[SHOWN_LAST] != 0;
    }

    /**
     * Later draws are clipped to this rectangle until it is set again.
     */
    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    /**
     * Drops the loaded images; each loads again when next drawn.
     */
    public void release() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Turns the hue of every loaded image by degrees, keeping each pixel's saturation,
     * brightness and alpha.
     */
    public void applyEffect(int degrees) {
        HsvColor color = new HsvColor();
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                continue;
            }
            int width = images[i].getWidth();
            int height = images[i].getHeight();
            int[] pixels = new int[width * height];
            images[i].getRGB(pixels, 0, width, 0, 0, width, height);
            for (int p = 0; p < pixels.length; p++) {
                color.setRgb((pixels[p] >> 16) & 255, (pixels[p] >> 8) & 255, pixels[p] & 255);
                color.hue = (color.hue + degrees) % 360;
                color.toRgb();
                pixels[p] = (pixels[p] & 0xff000000) | (color.red << 16) | (color.green << 8) | color.blue;
            }
            images[i] = Image.createRGBImage(pixels, width, height, true);
        }
    }

    /**
     * Draws text in color at x, y with the anchor, in the font of the given face and style
     * (Font.FACE_* and Font.STYLE_*, medium size). An alpha of 0 draws nothing; MIDP draws any
     * other alpha opaque.
     */
    public static void drawText(Graphics g, String text, int x, int y, int face, int style, int color, int alpha,
            int anchor) {
        if (alpha == 0) {
            return;
        }
        g.setFont(Font.getFont(face, style, Font.SIZE_MEDIUM));
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
