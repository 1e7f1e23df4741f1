/*
 * Exercises the shop, the ranking screen and saved props against the platform server that
 * GameHarness keeps in server, and calls each GameServiceClient method directly. Balances are set
 * on the server only inside try/finally and put back to 0 afterwards, because the other tests
 * expect an account with no money. The last test stops the server and checks each call's failure
 * value. It then restarts the server on the same port and logs in again with init, so later tests
 * have a session.
 */
package dalberel;

import static dalberel.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

import platform.PlatformServer;
import unnamed.BalanceResult;
import unnamed.GameServiceClient;
import unnamed.RankList;
import unnamed.UserInfo;

/** The shop, the ranking, persistence and the platform client's calls. */
public class PlatformTest {

    @Test
    public void shopRefusesWhileUnpaidAndBuysWithABalance() throws Exception {
        GameApp app = startGame();
        // Entry 1 of the in-game menu opens the shop.
        chooseInGameMenu(1);
        waitFor("the shop", () -> inScreen("ShopScreen.show"));
        int timers = app.props[0].getCount();
        // The first shop item is the timer; with a balance of 0 the order is refused and a tip is
        // shown.
        press(OK);
        waitFor("the refusal", () -> inScreen("TipPopup.show"));
        assertEquals(timers, app.props[0].getCount());
        assertEquals(0, app.balance);
        press(OK);
        String user = app.account.getUserId();
        server.setBalance(user, 1000);
        try {
            // DOWN selects the second prop, whose price on the server is 200, so the balance goes
            // from 1000 to 800.
            press(DOWN);
            int gas = app.props[1].getCount();
            press(OK);
            waitFor("the purchase", () -> app.balance == 800);
            assertEquals(gas + 1, app.props[1].getCount());
            assertFalse(inScreen("TipPopup.show"));
            // the bought prop is saved: the start's restore brings it back
            app.props[1].setCount(0);
            app.loadProps();
            assertEquals(gas + 1, app.props[1].getCount());
        } finally {
            server.setBalance(user, 0);
        }
        press(BACK);
        waitFor("the game", () -> !inScreen("ShopScreen.show") && app.status == 2);
    }

    @Test
    public void rankingShowsAReportedScoreAndBackLeaves() throws Exception {
        GameApp app = toMainMenu();
        // the list keeps a player's best (other tests report too): report one above it
        RankList before = GameServiceClient.getRankList(GameServiceClient.config.rankId, 0, 1, 1);
        int score = (before.items.length > 0 ? before.items[0].score() : 0) + 1;
        GameScreen.scoreShown = score;
        GameApp.uploadScore();
        GameScreen.scoreShown = 0;
        // Two DOWNs and OK choose the ranking entry of the main menu.
        press(DOWN);
        press(DOWN);
        press(OK);
        waitFor("the ranking screen", () -> inScreen("MainMenuScreen.runMainMenu"));
        assertEquals(score, app.entries[0][0].score());
        assertEquals(app.account.getUserId(), app.entries[0][0].title());
        assertFalse(app.entries[5][0].isLocked());
        // An empty slot in a list is shown locked.
        assertTrue("a slot with no player is locked", app.entries[0][4].isLocked());
        press(BACK);
        waitFor("the main menu", GameHarness::inMainMenu);
    }

    @Test
    public void usedPropsAndTheRecordAreSavedAndRestored() throws Exception {
        GameApp app = toMainMenu();
        app.props[0].setCount(2);
        startGame();
        // 48 + 1 is the key code of '1', the timer.
        press(48 + 1);
        waitFor("the timer used", () -> app.props[0].getCount() == 1);
        // Entry 3 leaves for the main menu, which saves the record and the prop counts.
        chooseInGameMenu(3);
        waitFor("the main menu", GameHarness::inMainMenu);
        for (Prop p : app.props) {
            p.setCount(0);
        }
        app.loadProps();
        assertEquals(1, app.props[0].getCount());
        assertEquals("退出游戏时保存游戏记录", server.savedDesc(app.account.getUserId(), "record"));
        assertTrue(GameServiceClient.loadGameData("record").getDataValue().startsWith("level:1|scores:1000|"));
    }

    @Test
    public void eachClientCallAgainstTheStandIn() throws Exception {
        GameApp app = toMainMenu();
        // init logs in again; 0 means success.
        assertEquals(0, GameServiceClient.init(app.midlet));
        UserInfo info = GameServiceClient.getUserInfo();
        assertEquals(0, info.getResult());
        assertEquals("player1", info.getUserId());
        assertEquals(0, GameServiceClient.reportScore("testrank", 40));
        RankList list = GameServiceClient.getRankList("testrank", 0, 1, 5);
        assertEquals(0, list.getResult());
        // Only this call reaches testrank with a valid session, so the list holds one entry.
        assertEquals(1, list.items.length);
        assertEquals(40, list.items[0].score());
        assertEquals(0, GameServiceClient.getBalance().getBalance());
        BalanceResult recharge = GameServiceClient.recharge("100", "充值", "");
        assertNotEquals("unpaid: no recharge", 0, recharge.getResult());
        assertNotNull(recharge.getDesc());
        // consumeid 60 costs 500, so the order is refused at 0 and leaves 100 out of 600.
        assertNotEquals(0, GameServiceClient.orderTool("60", "生命").getResult());
        server.setBalance("player1", 600);
        BalanceResult order = GameServiceClient.orderTool("60", "生命");
        server.setBalance("player1", 0);
        assertEquals(0, order.getResult());
        assertEquals(100, order.getBalance());
        assertEquals(0, GameServiceClient.saveGameData("testsave", "测试", "a,b"));
        assertEquals("a,b", GameServiceClient.loadGameData("testsave").getDataValue());
        assertTrue(GameServiceClient.getServiceDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void callsFailWhenTheServerIsDownOrKnowsNoSession() throws Exception {
        GameApp app = toMainMenu();
        PlatformServer down = server;
        // The port is kept so the new server can bind the same address the client uses.
        int port = down.port();
        down.stop();
        try {
            assertEquals(1, GameServiceClient.init(app.midlet));
            assertNull(GameServiceClient.getUserInfo());
            assertEquals(1, GameServiceClient.reportScore("testrank", 1));
            assertNull(GameServiceClient.getRankList("testrank", 0, 1, 5));
            assertNull(GameServiceClient.getBalance());
            assertNull(GameServiceClient.recharge("100", "充值", ""));
            assertNull(GameServiceClient.orderTool("53", "计时器"));
            assertEquals(1, GameServiceClient.saveGameData("testsave", "测试", "a"));
            assertNull(GameServiceClient.loadGameData("testsave"));
            assertEquals("", GameServiceClient.getServiceDate());
            // a restarted platform knows no session: every call is refused until the next login
            server = PlatformServer.start(port);
            assertNotEquals(0, GameServiceClient.getUserInfo().getResult());
            assertNotEquals(0, GameServiceClient.reportScore("testrank", 1));
            assertNotEquals(0, GameServiceClient.getRankList("testrank", 0, 1, 5).getResult());
            assertNotEquals(0, GameServiceClient.getBalance().getResult());
            assertNotEquals(0, GameServiceClient.recharge("100", "充值", "").getResult());
            assertNotEquals(0, GameServiceClient.orderTool("53", "计时器").getResult());
            assertNotEquals(0, GameServiceClient.saveGameData("testsave", "测试", "a"));
            assertNotEquals(0, GameServiceClient.loadGameData("testsave").getResult());
        } finally {
            // Restarts only when the test failed before its own second start.
            if (server == down) {
                server = PlatformServer.start(port);
            }
            // Logs in again so the following tests have a session.
            assertEquals(0, GameServiceClient.init(app.midlet));
        }
    }
}
