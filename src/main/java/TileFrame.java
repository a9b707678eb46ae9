import javax.microedition.lcdui.Graphics;

/**
 * One frame of a tile set: a region of the set's image, drawn at left, top from the anchor, with
 * its hitboxes relative to the anchor. The trailing int of the drawing and measuring calls is a
 * transform, and only 0 (none) is used.
 */
public class TileFrame {
    TileSet tiles;
    int sourceX;
    int sourceY;
    public int left;
    public int top;
    public int width;
    public int height;
    Hitbox[] boxes;

    public int getWidth(int transform) {
        return width;
    }

    public int getHeight(int transform) {
        return height;
    }

    public int getOffsetX(int transform) {
        return left;
    }

    public void drawAt(Graphics graphics, int x, int y, int transform) {
        graphics.drawRegion(tiles.image, sourceX, sourceY, width, height, 0, x + left, y + top, 20);
    }

    /**
     * Draws the frame at its own offset from the origin.
     */
    public void paint(Graphics graphics) {
        drawAt(graphics, 0, 0, 0);
    }

    public void resetOffset(int transform) {
        left = 0;
        top = 0;
    }

    /**
     * Copies the frame's boxes into out, which must hold at least as many.
     */
    public void getHitboxes(int transform, Hitbox[] out) {
        for (int i = 0; i < boxes.length && i < out.length; i++) {
            out[i].x = boxes[i].x;
            out[i].y = boxes[i].y;
            out[i].width = boxes[i].width;
            out[i].height = boxes[i].height;
            out[i].type = boxes[i].type;
        }
    }
}
