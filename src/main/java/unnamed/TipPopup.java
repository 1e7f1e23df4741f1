/*
 * Blocking message box drawn over whatever the canvas shows. show loops drawing, flushing and
 * sleeping 100 ms until a key ends it. ConfirmDialog reuses drawBox and pause.
 */
package unnamed;

/**
 * 模态提示框：在当前画面上画出文字框，按确认键后返回；
 * 按返回键或0键也返回，这次按键再交给下面的画面
 */
public final class TipPopup
{
    private AppCanvas canvas;
    private String text = "";

    TipPopup(AppCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void show()
    {
        KeyState keys = canvas.keyState();
        keys.clear();
        // isPressed consumes OK. passOn leaves BACK or digit 0 (bit 1) for the next frame. OK is
        // tested first, so passOn runs only when OK wasn't pressed.
        while (!keys.isPressed(KeyState.OK) && !keys.passOn(KeyState.BACK | 1))
        {
            drawBox(canvas.painter(), text, "按确认键继续");
            canvas.flushGraphics();
            pause();
        }
    }

    // 居中的文字框，底部一行提示
    static void drawBox(Painter p, String text, String hint)
    {
        int oldColor = p.getColor();
        p.setColor(0xFFF8DC);
        p.fillRect(140, 170, 360, 190);
        p.setColor(0x8B4513);
        // drawRect covers width + 1 pixels, so 359 by 189 traces the edge of the 360 by 190 fill.
        p.drawRect(140, 170, 359, 189);
        p.setColor(0);
        TextLayout.drawRows(p, text, 4, 155, 182, 330, 130);
        p.drawString(hint, 155, 330, 20);
        p.setColor(oldColor);
    }

    static void pause()
    {
        try
        {
            Thread.sleep(100L);
        }
        catch (InterruptedException e)
        {
        }
    }
}
