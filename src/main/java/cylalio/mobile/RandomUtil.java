package cylalio.mobile;

import java.util.Random;

/**
 * The game's one source of random numbers.
 */
public final class RandomUtil {
    private static final Random random = new Random();

    private RandomUtil() {
    }

    /**
     * A number from 0 to n - 1. An empty range (n of 0 or less) gives 0.
     */
    public static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }
}
