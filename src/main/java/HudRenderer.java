import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a text into lines no wider than a width and draws them as a block.
 */
public class HudRenderer {
    private TextFont font;
    private String[] lines = new String[0];
    private int textWidth;

    public HudRenderer(RunnerGame game) {
    }

    /**
     * Breaks the text at spaces so that no line is wider than width; a single word wider than
     * width stands on a line of its own.
     */
    public void setText(TextFont font, String text, int width) {
        this.font = font;
        Vector wrapped = new Vector();
        String[] words = RunnerGame.split(text, " ");
        String line = "";
        for (int i = 0; i < words.length; i++) {
            String candidate = line.length() == 0 ? words[i] : line + " " + words[i];
            if (line.length() > 0 && font.stringWidth(candidate) > width) {
                wrapped.addElement(line);
                line = words[i];
            } else {
                line = candidate;
            }
        }
        wrapped.addElement(line);
        lines = new String[wrapped.size()];
        textWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) wrapped.elementAt(i);
            if (font.stringWidth(lines[i]) > textWidth) {
                textWidth = font.stringWidth(lines[i]);
            }
        }
    }

    public int getLineHeight() {
        return font.getHeight();
    }

    public int getLineCount() {
        return lines.length;
    }

    public int getTextWidth() {
        return textWidth;
    }

    /**
     * x is the left edge of the block; anchor 17 centres each line in it and 24 aligns it right.
     */
    public void draw(Graphics graphics, int x, int y, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            int lineX = x;
            if (anchor == 17) {
                lineX += (textWidth - font.stringWidth(lines[i])) / 2;
            } else if (anchor == 24) {
                lineX += textWidth - font.stringWidth(lines[i]);
            }
            font.drawString(graphics, lines[i], lineX, y + i * getLineHeight(), 20);
        }
    }
}
