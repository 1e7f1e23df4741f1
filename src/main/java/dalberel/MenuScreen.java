/*
 * Runs a blocking menu loop on the caller's thread. Each pass checks one key, testing 262145
 * first, then OK, UP and DOWN, and either returns the selection or moves it. It then redraws the
 * list centred vertically and sleeps 125 ms. The no-argument constructor gives the in-game items;
 * GameApp passes its main-menu items.
 */
package dalberel;

import unnamed.KeyState;
import unnamed.Painter;

/**
 * 菜单：上下键选择，确认键返回所选项，返回键或0键返回 0。
 * 游戏中为 继续游戏、道具商城、游戏帮助、退出游戏，主菜单用同一界面。
 */
public final class MenuScreen implements Callback
{
    private static final String[] GAME_ITEMS = {"继续游戏", "道具商城", "游戏帮助", "退出游戏"};
    private GameApp canvas = GameApp.current;
    private String[] items;
    /**
     * Starts at 0 for each new MenuScreen, and the key handling keeps it between 0 and
     * items.length - 1.
     */
    private int selected;

    public MenuScreen()
    {
        this(GAME_ITEMS);
    }

    public MenuScreen(String[] items)
    {
        this.items = items;
    }

    public final int show()
    {
        KeyState keys = canvas.keyState();
        Painter painter = canvas.painter();
        // Top of the first row. With 4 items the rows take 200 px, so top is (SCREEN_HEIGHT - 200)
        // / 2.
        int top = (SCREEN_HEIGHT - items.length * 50) / 2;
        try
        {
            while (true)
            {
                if (keys.isPressed(262145))
                {
                    return 0;
                }
                else if (keys.isPressed(KeyState.OK))
                {
                    return selected;
                }
                else if (keys.isPressed(KeyState.UP))
                {
                    if (selected > 0)
                    {
                        selected--;
                    }
                }
                else if (keys.isPressed(KeyState.DOWN))
                {
                    if (selected < items.length - 1)
                    {
                        selected++;
                    }
                }
                painter.setColor(0x8B4513);
                painter.fillRect(220, top - 20, 200, items.length * 50 + 30);
                for (int i = 0; i < items.length; i++)
                {
                    painter.setColor(i == selected ? 0xFFD700 : 0xFFF8DC);
                    painter.fillRect(235, top + i * 50, 170, 40);
                    painter.setColor(0);
                    painter.drawString(items[i], 280, top + i * 50 + 12, 20);
                }
                canvas.endPaint();
                canvas.flushGraphics();
                Thread.sleep(125L);
            }
        }
        catch (InterruptedException e)
        {
            // An interrupted sleep returns 0, the same as choosing the first item.
            return 0;
        }
    }
}
