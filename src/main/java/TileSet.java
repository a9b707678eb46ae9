import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with the frames cut from it and the animations that play them. setData reads the
 * frames and animations from a text resource of whole numbers: the frame count, then per frame
 * source x, source y, width, height, left, top and a box count followed by x, y, width, height and
 * type of each box; then the animation count, then per animation a frame count followed by frame
 * index and milliseconds of each frame.
 */
public class TileSet {
    Image image;
    TileFrame[] frames;
    int[][] animationFrames;
    int[][] animationTimes;
    private byte[] data;
    private int dataPos;

    public TileSet(Image image) {
        this.image = image;
    }

    public void setData(byte[] data) {
        this.data = data;
        dataPos = 0;
        frames = new TileFrame[nextInt()];
        for (int i = 0; i < frames.length; i++) {
            TileFrame frame = new TileFrame();
            frame.tiles = this;
            frame.sourceX = nextInt();
            frame.sourceY = nextInt();
            frame.width = nextInt();
            frame.height = nextInt();
            frame.left = nextInt();
            frame.top = nextInt();
            frame.boxes = new Hitbox[nextInt()];
            for (int j = 0; j < frame.boxes.length; j++) {
                Hitbox box = new Hitbox();
                box.x = nextInt();
                box.y = nextInt();
                box.width = nextInt();
                box.height = nextInt();
                box.type = nextInt();
                frame.boxes[j] = box;
            }
            frames[i] = frame;
        }
        animationFrames = new int[nextInt()][];
        animationTimes = new int[animationFrames.length][];
        for (int i = 0; i < animationFrames.length; i++) {
            animationFrames[i] = new int[nextInt()];
            animationTimes[i] = new int[animationFrames[i].length];
            for (int j = 0; j < animationFrames[i].length; j++) {
                animationFrames[i][j] = nextInt();
                animationTimes[i][j] = nextInt();
            }
        }
        this.data = null;
    }

    // Reads the next whole number, skipping anything that is not a digit or a minus sign
    private int nextInt() {
        while (data[dataPos] != '-' && (data[dataPos] < '0' || data[dataPos] > '9')) {
            dataPos++;
        }
        boolean negative = data[dataPos] == '-';
        if (negative) {
            dataPos++;
        }
        int value = 0;
        while (dataPos < data.length && data[dataPos] >= '0' && data[dataPos] <= '9') {
            value = value * 10 + data[dataPos++] - '0';
        }
        return negative ? -value : value;
    }

    public TileFrame getFrame(int index) {
        return frames[index];
    }

    public void drawFrame(Graphics graphics, int frame, int x, int y, int transform) {
        frames[frame].drawAt(graphics, x, y, transform);
    }
}
