/*
 * Blocking yes/no prompt, bound to one canvas by UiFactory. show runs its own draw, flush and
 * sleep loop on the caller's thread until a choice is made.
 */
package unnamed;

/**
 * 模态确认框：左右键选择，确认键返回 0（确定）或 1（取消），返回键为 1
 */
public final class ConfirmDialog
{
    private AppCanvas canvas;
    private String text = "";

    ConfirmDialog(AppCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int show()
    {
        KeyState keys = canvas.keyState();
        // Drops presses made before the dialog opened, so the key that opened it doesn't answer it
        // at once.
        keys.clear();
        int choice = 0;
        while (true)
        {
            // BACK is checked before OK, so if both arrive in the same frame the answer is cancel.
            if (keys.isPressed(KeyState.BACK))
            {
                return 1;
            }
            if (keys.isPressed(KeyState.OK))
            {
                return choice;
            }
            if (keys.isPressed(KeyState.LEFT))
            {
                choice = 0;
            }
            else if (keys.isPressed(KeyState.RIGHT))
            {
                choice = 1;
            }
            TipPopup.drawBox(canvas.painter(), text, choice == 0 ? "[确定]    取消" : " 确定    [取消]");
            canvas.flushGraphics();
            TipPopup.pause();
        }
    }
}
