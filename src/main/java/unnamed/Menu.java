package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of labels with ids. The scroll glides to put the selected row at the top, and
 * only rows whose top lies from y up to, not on, y+height are drawn.
 */
public final class Menu {

    public int selected = 0;

    public int color = 0xFFFFFF;

    public int orientation = 0;

    public int keyMask;

    public int selectMode;

    public boolean wrap = true;

    public boolean centered = true;

    public boolean visible = true;

    public boolean enabled = true;

    public boolean largeStyle = false;

    private int x, y, width, height, spacing;

    private boolean outlined;

    private int scroll = 0;

    private Vector labels = new Vector();

    private Vector ids = new Vector();

    public Menu(int x, int y, int width, int height, int spacing, boolean outlined) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        this.outlined = outlined;
    }

    public final void addItem(String label, int id) {
        labels.addElement(label);
        ids.addElement(new Integer(id));
    }

    public final void reset() {
        labels.removeAllElements();
        ids.removeAllElements();
        selected = 0;
    }

    /**
     * Returns the id of the selected row.
     */
    public final int getSelected() {
        return ((Integer) ids.elementAt(selected)).intValue();
    }

    /**
     * Selects the row with this id; an id that no row has leaves the selection.
     */
    public final void setSelected(int id) {
        int index = ids.indexOf(new Integer(id));
        if (index >= 0) {
            selected = index;
        }
    }

    public final void moveUp() {
        if (enabled) {
            if (selected > 0) {
                selected--;
            } else if (wrap) {
                selected = ids.size() - 1;
            }
        }
    }

    public final void moveDown() {
        if (enabled) {
            if (selected < ids.size() - 1) {
                selected++;
            } else if (wrap) {
                selected = 0;
            }
        }
    }

    /**
     * Moves the scroll half the way to the selected row, at least one pixel.
     */
    public final void update() {
        int target = selected * spacing;
        if (scroll < target) {
            scroll += (target - scroll + 1) / 2;
        } else if (scroll > target) {
            scroll -= (scroll - target + 1) / 2;
        }
    }

    public final void setLayout(int layout) {
        orientation = layout;
        scroll = selected * spacing;
    }

    public final void paint(Graphics g) {
        draw(g);
    }

    /**
     * The selected label gets a frame around it.
     */
    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        Font font = largeStyle ? GameCanvas.defaultFont : GameCanvas.smallFont;
        g.setFont(font);
        for (int i = 0; i < labels.size(); i++) {
            int top = i * spacing - scroll;
            if (top >= 0 && top < height) {
                String label = (String) labels.elementAt(i);
                int labelWidth = font.stringWidth(label);
                int left = centered ? x + (width - labelWidth) / 2 : x;
                g.setColor(color);
                if (i == selected) {
                    g.drawRect(left - 3, y + top - 1, labelWidth + 5, font.getHeight() + 1);
                }
                if (outlined) {
                    TextUtil.drawOutlinedString(g, label, left + labelWidth / 2, y + top, color, 0xFFFFFF, 0);
                } else {
                    g.drawString(label, left, y + top, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
