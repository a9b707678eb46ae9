import javax.microedition.lcdui.Graphics;

/**
 * An obstacle of the run, moving with the ground. Its sprite's boxes decide what touching it does.
 */
public class Obstacle {
    /**
     * objectTiles animation for each type 0..20. The ramp pieces 14 to 17 play 20, 23, 24 and 25;
     * smashed thugs switch to 2, 3 or 6 and a hit crate to 1.
     */
    static final byte[] TYPE_ANIMATIONS = {0, 4, 5, 7, 8, 0, 10, 11, 12, 9, 13, 0, 0, 0, 20, 23, 24, 25, 0, 0, 21};

    public int x;
    public byte type;
    public Sprite sprite;
    public boolean smashed = false;

    public Obstacle(int x, byte type, TileSet tiles) {
        this.x = x;
        this.type = type;
        sprite = new Sprite(tiles);
        sprite.setAnimation(TYPE_ANIMATIONS[type]);
    }

    /**
     * Moves by the ground's step, doubled under the mask.
     */
    public void update(int ms) {
        x -= RunnerGame.scrollSpeed * (RunnerGame.player.state == 11 ? 2 : 1);
        sprite.update(ms);
    }

    // Bars to slide under and ramp pieces are drawn in front of the runner, everything else behind
    private boolean isOverhead() {
        return type == 0 || type >= 14 && type <= 17;
    }

    public void paint(Graphics graphics) {
        if (!isOverhead()) {
            sprite.drawAt(graphics, x, type == 8 ? 370 : 335, 0);
        }
    }

    public void paintOverlay(Graphics graphics) {
        if (isOverhead()) {
            sprite.drawAt(graphics, x, 335, 0);
        }
    }
}
