/*
 * Shows a level-clear panel, redrawing it every frame for up to 24 frames or until OK is pressed.
 * The title comes from GameScreen state read when show is called. The level score, hit count and
 * total score come from the sprite passed in.
 */
package dalberel;

import unnamed.KeyState;
import unnamed.Painter;

/**
 * 过关界面：本关得分、击中数与总分，按确认键或几秒后返回
 */
public final class LevelClearScreen implements Callback
{
    private GameApp canvas = GameApp.current;

    public final void show(Sprite sheep)
    {
        KeyState keys = canvas.keyState();
        Painter painter = canvas.painter();
        // 过关后 level 已加一；奖励关卡结束时回到奇数关且不在奖励模式
        String title = !GameScreen.bonusMode && GameScreen.level % 2 == 1 ? "奖励关卡结束" : "第" + (GameScreen.level - 1) + "关 过关";
        try
        {
            // 每帧约 125 毫秒，24 帧约 3 秒
            for (int n = 0; n < 24 && !keys.isPressed(KeyState.OK); n++)
            {
                long frameStart = System.currentTimeMillis();
                painter.setColor(0x2F4F8F);
                painter.fillRect(120, 130, 400, 270);
                painter.setColor(0xFFFFFF);
                canvas.setFont(30, true);
                painter.drawString(title, SCREEN_WIDTH / 2, 150, 17);
                canvas.setFont(19, true);
                painter.drawString("本关得分：" + sheep.scores2, 170, 220, 20);
                painter.drawString("击中：" + sheep.hitTotalNum, 170, 260, 20);
                painter.drawString("总分：" + sheep.scores, 170, 300, 20);
                painter.drawString("按确认键继续", SCREEN_WIDTH / 2, 360, 17);
                canvas.resetFont();
                canvas.endPaint();
                canvas.flushGraphics();
                long delay = 125L - (System.currentTimeMillis() - frameStart);
                Thread.sleep(delay > 0 ? delay : 0L);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
