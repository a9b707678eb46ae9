/**
 * A rectangle of a sprite frame; type tells the game what touching it does.
 */
public class Hitbox {
    public int x;
    public int y;
    int width;
    int height;
    public int type;

    public int getWidth(int transform) {
        return width;
    }

    public int getHeight(int transform) {
        return height;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public boolean intersects(Hitbox other) {
        return x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
    }
}
