/*
 * Runs a blocking shop loop on the caller's thread. Each pass handles one key, testing 262145
 * first and OK last, then repaints the whole screen and sleeps out a 125 ms frame. buy orders one
 * prop through GameServiceClient using that prop's key from GameState.propKeys. On success it
 * raises the count, updates the balance and saves the counts through GameApp.saveRecord. The
 * background image is released in finally, whether the loop returns or is interrupted.
 */
package dalberel;

import unnamed.BalanceResult;
import unnamed.GameServiceClient;
import unnamed.KeyState;
import unnamed.Painter;
import unnamed.TipPopup;
import unnamed.UiFactory;

/**
 * 道具商城：八种道具的名称、价格与数量，以及余额（打开前由 prepareShop 取得）。
 * 上下键选择，确认键通过平台购买一个，返回键或0键离开。
 */
public final class ShopScreen implements Callback
{
    private GameApp app;
    /**
     * Row index into app.props, starting at 0; the key handling keeps it between 0 and
     * props.length - 1.
     */
    private int selected;

    public ShopScreen(GameApp app)
    {
        this.app = app;
    }

    public final void show()
    {
        KeyState keys = app.keyState();
        Painter painter = app.painter();
        try
        {
            while (true)
            {
                if (keys.isPressed(262145))
                {
                    return;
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
                    if (selected < app.props.length - 1)
                    {
                        selected++;
                    }
                }
                else if (keys.isPressed(KeyState.OK))
                {
                    buy(selected);
                }
                long frameStart = System.currentTimeMillis();
                paint(painter);
                app.endPaint();
                app.flushGraphics();
                // 每帧约 125 毫秒
                long delay = 125L - (System.currentTimeMillis() - frameStart);
                Thread.sleep(delay > 0 ? delay : 0L);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            ImageBank.release(ImageBank.BACKGROUND);
        }
    }

    // 成功时数量加一、取新余额并存档；失败时在提示框说明原因，什么都不改变
    private void buy(int i)
    {
        Prop prop = app.props[i];
        BalanceResult result = null;
        try
        {
            // Example: index 2 (护盾) sends "55" as the tool id.
            result = GameServiceClient.orderTool(String.valueOf(app.gameState.propKeys[i]), prop.name);
        }
        catch (Exception e)
        {
            System.out.println("购买道具失败：" + e.getMessage());
        }
        String tip;
        // Three outcomes: no result (an exception or null), a nonzero result code, or success.
        if (result == null)
        {
            tip = "无法连接游戏平台，购买" + prop.name + "失败，请稍后再试。";
        }
        else if (result.getResult() != 0)
        {
            // The hint compares the balance shown in the shop with the price.
            tip = "购买" + prop.name + "失败（错误码" + result.getResult() + "）。" + (app.balance < prop.price ? "余额不足。" : "");
        }
        else
        {
            // The count is raised before saving, so if saveRecord fails the prop is still held in
            // memory and only the stored copy lags behind.
            prop.setCount(prop.getCount() + 1);
            app.balance = result.getBalance();
            try
            {
                app.saveRecord();
                // Success with a saved record returns early, so no popup appears.
                return;
            }
            catch (Exception e)
            {
                tip = "已购买" + prop.name + "，但道具数量未能保存到平台。";
            }
        }
        TipPopup popup = UiFactory.getInstance().getTipPopup();
        popup.setText(tip);
        popup.show();
    }

    private void paint(Painter p)
    {
        // get reloads the background that mainMenu released; the finally block in show releases it
        // again.
        p.drawImage(ImageBank.get(ImageBank.BACKGROUND), 0, 0, 20);
        p.setColor(0x8B4513);
        p.fillRect(70, 30, 500, 470);
        p.setColor(0xFFF8DC);
        p.fillRect(80, 40, 480, 450);
        p.setColor(0);
        p.drawString("道具商城", 110, 55, 20);
        p.drawString("余额：" + app.balance, 400, 55, 20);
        p.drawString("道具", 110, 95, 20);
        p.drawString("价格", 300, 95, 20);
        p.drawString("数量", 430, 95, 20);
        for (int i = 0; i < app.props.length; i++)
        {
            // Rows are 38 px apart starting at y 125, so the eighth row sits at 391, above the
            // hint line at 450.
            int y = 125 + i * 38;
            if (i == selected)
            {
                p.setColor(0xFFD700);
                p.fillRect(95, y - 6, 450, 32);
                p.setColor(0);
            }
            p.drawString(app.props[i].name, 110, y, 20);
            p.drawString(String.valueOf(app.props[i].price), 300, y, 20);
            p.drawString(String.valueOf(app.props[i].getCount()), 430, y, 20);
        }
        p.drawString("上下键选择，确认键购买，返回键离开", 110, 450, 20);
    }
}
