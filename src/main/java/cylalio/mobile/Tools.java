package cylalio.mobile;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Small helpers shared by the screens.
 */
public final class Tools {
    private Tools() {
    }

    /**
     * A number from 0 to n - 1, or 0 for n of 0 or less.
     */
    public static int random(int n) {
        return RandomUtil.nextInt(n);
    }

    /**
     * The image at a resource path, or null when there is none.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }
}
