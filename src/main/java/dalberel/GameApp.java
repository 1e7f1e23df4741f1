/*
 * Runs the game on its own thread. run logs into the platform and falls back to a new UserInfo if
 * that fails, restores prop counts, then loops between the main menu (status 1) and play (status
 * 2). During play, each frame passes keys to GameScreen, then updates and paints it only while
 * status is still 2, and sleeps out the rest of a 100 ms frame. Screens reach this canvas, its key
 * state, painter and props through the static current. Prop counts travel as a comma-separated
 * string under "props"; saveRecord throws on a failed save, while loading, records, balance and
 * rankings catch and print their failures.
 */
package dalberel;

import unnamed.BalanceResult;
import unnamed.BaseGame;
import unnamed.GameServiceClient;
import unnamed.RankItem;
import unnamed.RankList;
import unnamed.SaveData;
import unnamed.UserInfo;

/**
 * 运行中的游戏：登录平台、主菜单与游戏主循环，以及道具、存档、积分与排行的平台调用
 */
public final class GameApp extends BaseGame implements Runnable
{
    /**
     * Set by the constructor; screens read it to share this canvas, and GameMidlet checks it for
     * null so only one app is created.
     */
    public static GameApp current;
    // 教学关卡
    public static boolean teachMode;
    /**
     * The chosen index drives mainMenu: 0 starts play, 1 starts tutorial play, 2 shows rankings, 3
     * ends the run loop.
     */
    private static final String[] MAIN_ITEMS = {"开始游戏", "教学关卡", "排行榜", "退出游戏"};

    public GameMidlet midlet;
    // 1 主菜单, 2 游戏中
    public int status = 1;
    public GameState gameState = new GameState();
    /**
     * The order must match GameState.propKeys and the field order of the saved count string;
     * counts are set by loadProps before the first menu.
     */
    public Prop[] props = {
        new Prop("计时器", 200), new Prop("气团", 200), new Prop("护盾", 300), new Prop("泡泡", 200),
        new Prop("驱狼竖琴", 300), new Prop("连发", 300), new Prop("清场", 400), new Prop("生命", 500)
    };
    public UserInfo account;
    // 排行榜：6 行，每行 5 项
    public RankItem[][] entries = new RankItem[6][5];
    // 商城显示的余额
    public int balance;
    /**
     * Created by mainMenu when play starts; run touches it only while status is 2.
     */
    public GameScreen screen;
    /**
     * Time of the last true result from timePassed; it starts at 0, so the first call returns
     * true.
     */
    private long lastPassTime;
    /**
     * Reset each time play starts; getPlayTime measures from it.
     */
    private long gameStartTime;

    public GameApp(GameMidlet midlet)
    {
        this.midlet = midlet;
        current = this;
    }

    public void run()
    {
        // 平台不可用时仍然启动
        System.out.println("登录结果：" + GameServiceClient.init(midlet));
        try
        {
            account = GameServiceClient.getUserInfo();
        }
        catch (Exception e)
        {
            System.out.println("获取用户信息失败：" + e.getMessage());
        }
        // Covers both a null return and an exception, so later code can use account without a null
        // check.
        if (account == null)
        {
            account = new UserInfo();
        }
        // Counts are restored before the first menu, so both the shop and play see them.
        loadProps();
        try
        {
            while (true)
            {
                if (status == 1)
                {
                    if (!mainMenu())
                    {
                        break;
                    }
                }
                else
                {
                    long frameStart = System.currentTimeMillis();
                    // Input handling may change status, which is why update and paint each recheck
                    // it.
                    screen.onKeyInput(keyState());
                    if (status == 2)
                    {
                        screen.update();
                    }
                    if (status == 2)
                    {
                        screen.paint(painter());
                        endPaint();
                        flushGraphics();
                    }
                    // Frame pacing: if the frame took 30 ms, the thread sleeps 70 ms; if it took
                    // over 100 ms, it sleeps 0, so no negative value reaches Thread.sleep.
                    long delay = 100L - (System.currentTimeMillis() - frameStart);
                    Thread.sleep(delay > 0 ? delay : 0L);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including an interrupted sleep, leaves the loop and falls through to
            // midlet.exit.
            e.printStackTrace();
        }
        midlet.exit();
    }

    // 主菜单，选择退出游戏时返回 false
    private boolean mainMenu()
    {
        System.out.println("主菜单");
        // The background is drawn once under the menu and released right after, so it is not held
        // in the cache during play.
        painter().drawImage(ImageBank.get(ImageBank.BACKGROUND), 0, 0, 20);
        int choice = new MenuScreen(MAIN_ITEMS).show();
        ImageBank.release(ImageBank.BACKGROUND);
        // Setup order matters: the screen comes first because Projectile takes it, then the
        // managers and the static sheep are replaced, and the start time is reset before status
        // becomes 2, so the next run pass plays.
        if (choice == 0 || choice == 1)
        {
            teachMode = choice == 1;
            screen = new GameScreen(this);
            screen.itemManager = new Projectile(screen);
            screen.backdrop = new Backdrop();
            screen.wolfPack = new WolfPack();
            GameScreen.ownSheep = Backdrop.createSheep();
            gameStartTime = System.currentTimeMillis();
            status = 2;
        }
        else if (choice == 2)
        {
            // Rankings are fetched again each time, before the ranking screen is shown.
            fillRanking();
            new MainMenuScreen().runMainMenu();
        }
        // Only choice 3 returns false, which makes run break and exit; other choices go back to
        // run, which shows the menu again unless status is now 2.
        return choice != 3;
    }

    // 自上次返回 true 起已过 ms 毫秒
    public boolean timePassed(int ms)
    {
        // One lastPassTime is shared by all callers. With ms 500, calls 300 and 600 ms after a
        // true result return false and then true, and the second call restarts the wait.
        long now = System.currentTimeMillis();
        if (now - lastPassTime >= ms)
        {
            lastPassTime = now;
            return true;
        }
        return false;
    }

    // 本局已进行的秒数
    public long getPlayTime()
    {
        // Integer division truncates, so 2999 ms reports 2 seconds.
        return (System.currentTimeMillis() - gameStartTime) / 1000L;
    }

    public void sendGameEvent(String name, String payload)
    {
        System.out.println("游戏事件：" + name + " " + payload);
    }

    public void endGame()
    {
        System.out.println("游戏结束，时长：" + getPlayTime() + "秒");
    }

    // 从平台的存档恢复道具数量，没有存档时每种 3 个
    public void loadProps()
    {
        String data = null;
        try
        {
            SaveData saved = GameServiceClient.loadGameData("props");
            if (saved != null && saved.getResult() == 0)
            {
                data = saved.getDataValue();
            }
        }
        catch (Exception e)
        {
            System.out.println("读取道具失败：" + e.getMessage());
        }
        // Every count is set to 3 first, so a missing save, a nonzero result or a failed call
        // leaves three of each.
        for (int i = 0; i < props.length; i++)
        {
            props[i].setCount(3);
        }
        if (data != null && !data.equals(""))
        {
            // Fields are read in prop order. The last one has no comma, so indexOf gives -1 and
            // the rest of the string is used. Example: "1,0,2,3,3,3,3,5" gives the timer 1 and
            // life 5.
            int start = 0;
            for (int i = 0; i < props.length; i++)
            {
                int end = data.indexOf(',', start);
                props[i].setCount(Integer.parseInt(end < 0 ? data.substring(start) : data.substring(start, end)));
                start = end + 1;
            }
        }
    }

    // 把道具数量存到平台
    public void saveRecord() throws Exception
    {
        // Writes the counts in prop order with commas between them, the format loadProps reads
        // back.
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < props.length; i++)
        {
            if (i > 0)
            {
                data.append(',');
            }
            data.append(props[i].getCount());
        }
        int result = GameServiceClient.saveGameData("props", "道具数量", data.toString());
        // A nonzero platform code becomes an exception, so callers such as ShopScreen.buy can
        // report that the save failed.
        if (result != 0)
        {
            throw new Exception("result=" + result);
        }
    }

    // 保存关卡、分数、生命与梯子上的狼
    public void saveGameRecord(String desc, boolean upload)
    {
        Sprite sheep = GameScreen.ownSheep;
        // The record uses key:value pairs joined by |, and ladder is four digits, one per wolf
        // flag. Example: level:3|scores:1200|scores2:400|life:2|ladder:1010.
        String data = "level:" + GameScreen.level + "|scores:" + sheep.scores + "|scores2:" + sheep.scores2
                + "|life:" + sheep.lifeNum + "|ladder:" + (GameScreen.wolf1Active ? 1 : 0) + (GameScreen.wolf2Active ? 1 : 0)
                + (GameScreen.wolf3Active ? 1 : 0) + (GameScreen.wolf4Active ? 1 : 0);
        // With upload false, the string is built but not sent.
        if (upload)
        {
            try
            {
                System.out.println("保存游戏记录：" + GameServiceClient.saveGameData("record", desc, data));
            }
            catch (Exception e)
            {
                System.out.println("保存游戏记录失败：" + e.getMessage());
            }
        }
    }

    public static void uploadScore()
    {
        // Reports GameScreen.scoreShown under the configured rank id; the result code is only
        // printed.
        System.out.println("上报积分：" + GameServiceClient.reportScore(GameServiceClient.config.rankId, GameScreen.scoreShown));
    }

    // 商城显示前取得余额
    public void prepareShop()
    {
        try
        {
            // balance keeps its previous value when the call fails or returns null.
            BalanceResult result = GameServiceClient.getBalance();
            if (result != null)
            {
                balance = result.getBalance();
            }
        }
        catch (Exception e)
        {
            System.out.println("获取余额失败：" + e.getMessage());
        }
    }

    // 排行榜每行取一个榜单的前 5 名，取不到的为空位
    public void fillRanking()
    {
        for (int row = 0; row < entries.length; row++)
        {
            RankList list = null;
            try
            {
                // Each of the six rows makes its own platform call, with the row index as the
                // second argument.
                list = GameServiceClient.getRankList(GameServiceClient.config.rankId, row, 1, 5);
            }
            catch (Exception e)
            {
                System.out.println("获取排行榜失败：" + e.getMessage());
            }
            for (int i = 0; i < entries[row].length; i++)
            {
                // After this loop no slot is null: a missing list, a short list or a null item
                // gives an empty RankItem. Example: a list of 3 items fills slots 0 to 2 and
                // leaves 3 and 4 blank.
                if (list != null && list.items != null && i < list.items.length && list.items[i] != null)
                {
                    entries[row][i] = list.items[i];
                }
                else
                {
                    entries[row][i] = new RankItem();
                }
            }
        }
    }
}
