/*
 * Wraps text one character at a time, measured with the painter's current font, and stops drawing
 * once the next row would leave the box.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 按像素宽度把文字折行画进一个方框；#W 是文中的标记，不显示
 */
public final class TextLayout
{
    public static void drawRows(GameGraphics painter, String text, int rowGap, int x, int y, int width, int height)
    {
        Font font = painter.getFont();
        int rowHeight = font.getHeight() + rowGap;
        StringBuffer row = new StringBuffer();
        int rowY = y;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.startsWith("#W", i))
            {
                // Together with the loop's own increment, this skips both characters of the
                // marker.
                i++;
                continue;
            }
            char c = text.charAt(i);
            if (font.stringWidth(row.toString()) + font.charWidth(c) > width)
            {
                // For example, with font height 20 and rowGap 4, rows are 24 apart. In a 130-high
                // box at y 182, a row fits only while rowY + 24 ≤ 312, so the rows at 182 to 278
                // are drawn and the text stops at the sixth row.
                if (rowY + rowHeight > y + height)
                {
                    return;
                }
                painter.drawString(row.toString(), x, rowY, 20);
                rowY += rowHeight;
                row.setLength(0);
            }
            row.append(c);
        }
        // The last row may overrun the box by rowGap, because no row follows it.
        if (row.length() > 0 && rowY + rowHeight <= y + height + rowGap)
        {
            painter.drawString(row.toString(), x, rowY, 20);
        }
    }
}
