/**
 * A screen rectangle that sends an action byte when tapped.
 */
public class TouchZone {
    byte action;
    int x;
    int y;
    int width;
    int height;

    public static TouchZone create(byte action, int x, int y, int width, int height) {
        TouchZone zone = new TouchZone();
        zone.action = action;
        zone.x = x;
        zone.y = y;
        zone.width = width;
        zone.height = height;
        return zone;
    }
}
