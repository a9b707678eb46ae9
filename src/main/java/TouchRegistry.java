import java.util.Vector;

/**
 * The touch zones of the current screen, rebuilt every frame by updateButtonsLayer.
 */
public class TouchRegistry {
    private static Vector zones = new Vector();

    public static synchronized void add(TouchZone zone) {
        zones.addElement(zone);
    }

    /**
     * Removes the zones that send action; 0 removes every zone.
     */
    public static synchronized void clear(byte action) {
        for (int i = zones.size() - 1; i >= 0; i--) {
            if (action == 0 || ((TouchZone) zones.elementAt(i)).action == action) {
                zones.removeElementAt(i);
            }
        }
    }

    /**
     * The action of the first zone added that holds the point, or 0 when none does.
     */
    public static synchronized byte find(int x, int y) {
        for (int i = 0; i < zones.size(); i++) {
            TouchZone zone = (TouchZone) zones.elementAt(i);
            if (x >= zone.x && x < zone.x + zone.width && y >= zone.y && y < zone.y + zone.height) {
                return zone.action;
            }
        }
        return 0;
    }
}
