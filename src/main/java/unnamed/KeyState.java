/*
 * Per-frame key bookkeeping. The canvas key callbacks feed it, and the game loop and popups read
 * it. AppCanvas.flushGraphics calls nextFrame once per frame, which moves presses from latched to
 * pressed.
 */
package unnamed;

/**
 * 遥控器按键状态。数字键 N 为 1 << N，方向键、确认键与返回键各占一位。
 * isKeyDown 表示按键正被按住，或上一帧以来按下过（已松开的短按也算一帧）；
 * isKeyPressed（即 isPressed）表示上一帧以来按下过，每次按下只被读到一次。
 */
public final class KeyState
{
    public static final int UP = 4096;
    public static final int DOWN = 8192;
    public static final int LEFT = 16384;
    public static final int RIGHT = 32768;
    public static final int OK = 131072;
    public static final int BACK = 262144;

    /**
     * Bits of the keys held right now: set on press and cleared on release.
     */
    private int down;
    // 本帧以来按下、尚未进入帧的按键
    private int latched;
    // 本帧可读的按下事件
    private int pressed;

    final synchronized void press(int mask)
    {
        down |= mask;
        latched |= mask;
    }

    final synchronized void release(int mask)
    {
        down &= ~mask;
    }

    // 一帧结束：上一帧未读的按下事件作废，新按下的进入下一帧
    final synchronized void nextFrame()
    {
        pressed = latched;
        latched = 0;
    }

    // 弹出框打开时丢弃此前的按下事件
    final synchronized void clear()
    {
        // down is kept, so a key still held reads as down in isKeyDown but not as a fresh press.
        latched = 0;
        pressed = 0;
    }

    public final synchronized boolean isKeyDown(int mask)
    {
        return ((down | pressed) & mask) != 0;
    }

    // 有本帧的按下事件时留给下一帧，交给弹出框下面的画面
    final synchronized boolean passOn(int mask)
    {
        int kept = pressed & mask;
        // Moving the bits into latched makes the next nextFrame hand them to the next reader
        // instead of consuming them here.
        pressed &= ~kept;
        latched |= kept;
        return kept != 0;
    }

    public final synchronized boolean isKeyPressed(int mask)
    {
        if ((pressed & mask) == 0)
        {
            return false;
        }
        pressed &= ~mask;
        return true;
    }

    public final boolean isPressed(int mask)
    {
        return isKeyPressed(mask);
    }
}
