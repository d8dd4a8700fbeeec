/*
 * Text helpers: drawOutlinedString draws a string over an outline or shadow in a second color, and
 * padNumber formats numbers to a fixed width with leading zeros.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextUtil {



    private static final int powers[] = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int fontColor, int outlineColor, int fontStyle) {
        drawOutlinedString(g, s, x, y, fontColor, outlineColor, fontStyle, Graphics.TOP | Graphics.HCENTER);
    }

    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int fontColor, int outlineColor, int fontStyle, int anchor) {

        // Style 0 stamps the outline at all nine offsets of a 3x3 square, style 1 at five
        // horizontal offsets from -2 to 2, and style 2 once at +1,+1 as a shadow. Any other style
        // draws plain text.
        if (fontStyle == 0) {
            g.setColor(outlineColor);
            for (int dy = -1; dy <= 1; ++dy) {
                for (int dx = -1; dx <= 1; ++dx) {
                    g.drawString(s, x + dx, y + dy, anchor);
                }
            }
        } else if (fontStyle == 1) {
            g.setColor(outlineColor);
            for (int dx = -2; dx < 3; ++dx) {
                g.drawString(s, x + dx, y, anchor);
            }
        } else if (fontStyle == 2) {
            g.setColor(outlineColor);
            g.drawString(s, x + 1, y + 1, anchor);
        }


        g.setColor(fontColor);
        g.drawString(s, x, y, anchor);
    }


    public static final String padNumber(int value, int digits) {
        // Thirteen leading zeros allow widths up to 14 for non-negative numbers. padNumber(42, 5)
        // gives 00042, and a longer number loses its leading digits: padNumber(123456, 4) gives
        // 3456.
        String s = "0000000000000" + String.valueOf(value);
        return s.substring(s.length() - digits, s.length());
    }
}
