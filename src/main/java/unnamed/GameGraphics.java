/*
 * Thin wrapper that passes each drawing call straight to a MIDP Graphics. Subclasses reach the
 * wrapped object through the protected field.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对 MIDP Graphics 的包装
 */
public class GameGraphics
{
    protected Graphics g;

    public GameGraphics(Graphics g)
    {
        this.g = g;
    }

    /**
     * Anchor 20, used throughout the game, is Graphics.TOP | Graphics.LEFT (16 + 4), so x and y
     * name the top-left corner.
     */
    public final void drawImage(Image img, int x, int y, int anchor)
    {
        g.drawImage(img, x, y, anchor);
    }

    public final void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public final void drawString(String text, int x, int y, int anchor)
    {
        g.drawString(text, x, y, anchor);
    }

    public final int getColor()
    {
        return g.getColor();
    }

    public final void setColor(int rgb)
    {
        g.setColor(rgb);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    public final Font getFont()
    {
        return g.getFont();
    }

    public final void setFont(Font font)
    {
        g.setFont(font);
    }
}
