/*
 * Concrete GameGraphics with nothing added. AppCanvas creates one around its off-screen Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画布的画笔，AppCanvas.painter() 返回
 */
public final class Painter extends GameGraphics
{
    public Painter(Graphics g)
    {
        super(g);
    }
}
