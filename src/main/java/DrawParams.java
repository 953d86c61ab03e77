import javax.microedition.lcdui.Graphics;

/**
 * Plain holder for one draw call's arguments. set overwrites every field except holdFrames and
 * shownLines, and gridInfo is not stored.
 */
public final class DrawParams
{

    public int textMode;
    public int color;
    public int stepDelay;
    public int face;
    public int fontStyle;
    public int lineMode;
    public int alpha;
    public Graphics graphics;
    public int holdFrames;
    public int shownLines;

    public final void set (Graphics graphics, int textMode, int color,
                             int stepDelay, int gridInfo[], int face, int fontStyle, int alpha, int lineMode ) {
        this.graphics  	= graphics;
        this.textMode     	= textMode;
        this.color     	= color;
        this.stepDelay    	= stepDelay;
        this.face     = face;
        this.fontStyle     = fontStyle;
        this.alpha      = alpha;
        this.lineMode      = lineMode;

    }


}
