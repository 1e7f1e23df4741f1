/*
 * Full-screen MIDP game canvas that turns key events into KeyState bits and owns the Painter
 * around its off-screen graphics. flushGraphics ends a frame and first advances KeyState, so
 * presses made while a frame was drawn become readable in the next one. Constructing a canvas
 * rebinds UiFactory's popup and dialog to it.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * 全屏画布：收集遥控器按键，提供画笔，flushGraphics 结束一帧
 */
public abstract class AppCanvas extends GameCanvas
{
    private KeyState keys = new KeyState();
    private Painter painter;
    private boolean[] layers = new boolean[32];

    protected AppCanvas()
    {
        // Passing false keeps key events coming to keyPressed and keyReleased, which feed
        // KeyState.
        super(false);
        setFullScreenMode(true);
        painter = new Painter(getGraphics());
        UiFactory.getInstance().setCanvas(this);
    }

    public final KeyState keyState()
    {
        return keys;
    }

    public final Painter painter()
    {
        return painter;
    }

    public final void setLayerVisible(int layer, boolean visible)
    {
        layers[layer] = visible;
    }

    // 一帧画完，恢复画笔的颜色
    public final void endPaint()
    {
        painter.setColor(0);
    }

    public void flushGraphics()
    {
        keys.nextFrame();
        super.flushGraphics();
    }

    public void keyPressed(int keyCode)
    {
        keys.press(maskOf(keyCode));
    }

    public void keyReleased(int keyCode)
    {
        keys.release(maskOf(keyCode));
    }

    // 数字键按键码优先，因为机顶盒把部分数字键也报成方向键
    private int maskOf(int keyCode)
    {
        // Codes 48 to 57 are the digit characters, so digit 3 (code 51) becomes bit 1 << 3 = 8.
        if (keyCode >= 48 && keyCode <= 57)
        {
            return 1 << (keyCode - 48);
        }
        if (keyCode == -8)
        {
            return KeyState.BACK;
        }
        int action;
        try
        {
            action = getGameAction(keyCode);
        }
        catch (Exception e)
        {
            // getGameAction throws for codes that are not valid key codes. Such keys set no bit.
            return 0;
        }
        switch (action)
        {
        case UP:
            return KeyState.UP;
        case DOWN:
            return KeyState.DOWN;
        case LEFT:
            return KeyState.LEFT;
        case RIGHT:
            return KeyState.RIGHT;
        case FIRE:
            return KeyState.OK;
        default:
            return 0;
        }
    }
}
