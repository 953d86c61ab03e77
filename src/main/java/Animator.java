/**
 * Moves things along the slide routes that GameScreen2 sets up.
 */
public final class Animator {

    /**
     * Puts into route[3] the point at progress (0 to 100) along the quadratic curve from route[0]
     * to route[1] whose control point is route[2]. For example, progress 50 on the route from
     * (0, 0) to (100, 0) through (50, 40) gives (50, 20).
     */
    public static void moveAlongPath(int[][] route, int progress) {
        int rest = 100 - progress;
        for (int i = 0; i < 2; i++) {
            route[3][i] = (rest * rest * route[0][i] + 2 * rest * progress * route[2][i]
                    + progress * progress * route[1][i]) / 10000;
        }
    }
}
