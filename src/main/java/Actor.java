/**
 * One activity on the hub: where it stands, which activity it is and whether it is shown.
 */
public final class Actor {
    public int x;
    public int y;
    public int type;
    public boolean visible;

    /**
     * Hides the actor.
     */
    public void reset() {
        visible = false;
    }

    /**
     * Places the actor and shows it.
     */
    public void set(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
        visible = true;
    }
}
