/*
 * Abstract base for game canvases. It adds font selection on the shared Painter and a read-only
 * all-pass flag.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 游戏画布的基类：字体切换与全部放行标志
 */
public abstract class BaseGame extends AppCanvas
{
    // 全部放行（不计道具数量与过关数）；任何启动方式都不打开它
    private boolean canAllPass = false;

    public final void setFont(int pixelSize, boolean bold)
    {
        // MIDP has only three font sizes, so pixel sizes are grouped: up to 13 is small, 14 to 16
        // is medium, and anything larger is large. For example, 16 picks medium and 18 picks
        // large.
        int size = Font.SIZE_LARGE;
        if (pixelSize <= 13)
        {
            size = Font.SIZE_SMALL;
        }
        else if (pixelSize <= 16)
        {
            size = Font.SIZE_MEDIUM;
        }
        painter().setFont(Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size));
    }

    public final void resetFont()
    {
        painter().setFont(Font.getDefaultFont());
    }

    public final boolean isCanAllPass()
    {
        return canAllPass;
    }
}
