/*
 * Entry point: startApp builds a GameApp only while GameApp.current is null, so a restart after a
 * pause does not start a second game thread. exit ends the MIDlet.
 */
package dalberel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：创建一次 GameApp，显示它并启动游戏线程
 */
public final class GameMidlet extends MIDlet
{
    protected void startApp()
    {
        if (GameApp.current == null)
        {
            GameApp app = new GameApp(this);
            Display.getDisplay(this).setCurrent(app);
            new Thread(app).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
