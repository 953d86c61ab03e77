import javax.microedition.lcdui.Graphics;

/**
 * Plain holder for one draw call's arguments. set overwrites every field except scrollX and
 * scrollY, and gridInfo is not stored.
 */
public final class DrawParams
{

    public int srcX;
    public int srcY;
    public int flags;
    public int height;
    public int anchor;
    public int alpha;
    public int width;
    public Graphics graphics;
    public int scrollX;
    public int scrollY;

    public final void set (Graphics graphics, int srcX, int srcY,
                             int flags, int gridInfo[], int height, int anchor, int width, int alpha ) {
        this.graphics  	= graphics;
        this.srcX     	= srcX;
        this.srcY     	= srcY;
        this.flags    	= flags;
        this.height     = height;
        this.anchor     = anchor;
        this.width      = width;
        this.alpha      = alpha;

    }


}
