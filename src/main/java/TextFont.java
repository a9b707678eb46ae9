import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A handset font in one colour. Font resources hold four whole numbers: face, style and size as
 * in javax.microedition.lcdui.Font, and the colour as 0xRRGGBB in decimal, separated by single spaces.
 */
public class TextFont {
    Font font;
    int colour;

    public static TextFont create(byte[] data) {
        String[] values = RunnerGame.split(new String(data).trim(), " ");
        TextFont textFont = new TextFont();
        textFont.font = Font.getFont(Integer.parseInt(values[0]), Integer.parseInt(values[1]),
                Integer.parseInt(values[2]));
        textFont.colour = Integer.parseInt(values[3]);
        return textFont;
    }

    /**
     * The system face in the given style, at medium size.
     */
    public static TextFont createSystem(int style, int colour) {
        TextFont textFont = new TextFont();
        textFont.font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
        textFont.colour = colour;
        return textFont;
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(font);
        graphics.setColor(colour);
        graphics.drawString(text, x, y, anchor);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int getHeight() {
        return font.getHeight();
    }
}
