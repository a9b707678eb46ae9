import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads resources from the jar by numeric id: images from /id.png, data from /id.dat.
 */
public class ResourceLoader {
    public static Image getImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            throw new RuntimeException("missing image " + id);
        }
    }

    public static byte[] loadBytes(int id) {
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream("/" + id + ".dat");
            byte[] buffer = new byte[1024];
            int length = 0;
            int read;
            while ((read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
                if (length == buffer.length) {
                    byte[] larger = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, larger, 0, length);
                    buffer = larger;
                }
            }
            in.close();
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            return data;
        } catch (Exception e) {
            throw new RuntimeException("missing data " + id);
        }
    }

    /**
     * A tile set on the image of the same id; its frames come from setData.
     */
    public static TileSet loadTileSet(int id) {
        return new TileSet(getImage(id));
    }
}
