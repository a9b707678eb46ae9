import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a tile set at a position.
 */
public class Sprite {
    TileSet tiles;
    int animation;
    int frame;
    int frameTime;
    int x;
    int y;

    public Sprite() {
    }

    public Sprite(TileSet tiles) {
        this.tiles = tiles;
    }

    public void setTileSet(TileSet tiles) {
        this.tiles = tiles;
    }

    /**
     * Starts the animation from its first frame.
     */
    public void setAnimation(int animation) {
        this.animation = animation;
        frame = 0;
        frameTime = 0;
    }

    public int getAnimation() {
        return animation;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        frameTime = 0;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return tiles.animationFrames[animation].length;
    }

    /**
     * The tile set frame shown now.
     */
    public int getFrameId() {
        return tiles.animationFrames[animation][frame];
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    /**
     * Advances by ms. Returns false when the animation has played through, and starts it over.
     */
    public boolean update(int ms) {
        frameTime += ms;
        boolean playing = true;
        while (frameTime >= tiles.animationTimes[animation][frame]) {
            frameTime -= tiles.animationTimes[animation][frame];
            frame++;
            if (frame >= getFrameCount()) {
                frame = 0;
                playing = false;
            }
        }
        return playing;
    }

    public void paint(Graphics graphics) {
        drawAt(graphics, x, y, 0);
    }

    public void drawAt(Graphics graphics, int x, int y, int transform) {
        tiles.getFrame(getFrameId()).drawAt(graphics, x, y, transform);
    }

    public int getWidth(int transform) {
        return getBounds().width;
    }

    public int getHeight(int transform) {
        return getBounds().height;
    }

    public int getHitboxCount() {
        return getBounds().boxes.length;
    }

    /**
     * Copies the current frame's boxes, relative to the sprite's anchor.
     */
    public void getHitboxes(Hitbox[] out) {
        getBounds().getHitboxes(0, out);
    }

    /**
     * The current frame, whose left, top, width and height give its drawn rectangle.
     */
    public TileFrame getBounds() {
        return tiles.getFrame(getFrameId());
    }
}
