/*
 * JUnit tests that drive the running game through GameHarness key presses. They check the static
 * state of GameApp and GameScreen, and read the game thread's stack to see which screen is
 * showing. All tests share one running app, so each test first brings it to a known screen: the
 * main menu or a started game.
 */
package dalberel;

import static dalberel.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** The start, the main menu, the in-game menu and the help pages. */
public class AppTest {

    @Test
    public void startLogsInAndReachesTheMainMenuEvenWithoutThePlatform() throws Exception {
        GameApp app = toMainMenu();
        assertEquals("player1", app.account.getUserId());
        // 退出游戏 ends the MIDlet; a start against a closed port still reaches the main menu
        exitFromMainMenu();
        server.stop();
        try {
            launch();
            assertEquals(3, GameApp.current.props[0].getCount());
            assertNull(GameApp.current.account.getUserId());
        } finally {
            exitFromMainMenu();
            server = null;
            start();
        }
    }

    @Test
    public void mainMenuStartsGameTeachLevelAndRanking() throws Exception {
        GameApp app = startGame();
        assertFalse(GameApp.teachMode);
        assertEquals(1, GameScreen.level);
        assertEquals(3, GameScreen.ownSheep.lifeNum);
        app = startTeach();
        assertTrue(GameApp.teachMode);
        toMainMenu();
        // From the main menu, DOWN twice reaches the ranking item.
        press(DOWN);
        press(DOWN);
        press(OK);
        waitFor("the ranking screen", () -> inScreen("MainMenuScreen.runMainMenu"));
        assertNotNull(app.entries[5][4]);
        press(BACK);
        waitFor("the main menu", GameHarness::inMainMenu);
    }

    @Test
    public void inGameMenuContinuesShiftingTheTimersAndExitsToTheMainMenu() throws Exception {
        startGame();
        // The shield starts just before the menu opens and stays paused there for 2.5 s. An
        // elapsed time of at most 1 s afterwards shows that the pause was added to
        // shieldStartTime.
        GameScreen.shieldActive = true;
        GameScreen.shieldStartTime = System.currentTimeMillis() / 1000L;
        press(BACK);
        waitFor("the in-game menu", () -> inScreen("MenuScreen.show"));
        Thread.sleep(2500);
        press(OK);
        waitFor("the game", () -> !inScreen("MenuScreen.show"));
        assertTrue("the shield's time is shifted by the pause", GameScreen.shieldActive
                && System.currentTimeMillis() / 1000L - GameScreen.shieldStartTime <= 1);
        chooseInGameMenu(3);
        waitFor("the main menu", GameHarness::inMainMenu);
        assertNull("the game is reset", GameScreen.ownSheep);
    }

    @Test
    public void helpShowsThreePagesTurnedByLeftAndRight() throws Exception {
        startGame();
        chooseInGameMenu(2);
        waitFor("the help screen", () -> inScreen("InfoScreen.runInfoScreen"));
        int[] page1 = textArea();
        // Pages are compared as pixel arrays. RIGHT on the third page must leave the same pixels,
        // and LEFT must bring back page 2.
        press(RIGHT);
        int[] page2 = textArea();
        press(RIGHT);
        int[] page3 = textArea();
        press(RIGHT);
        assertArrayEquals("the last page stays", page3, textArea());
        press(LEFT);
        assertArrayEquals(page2, textArea());
        assertFalse(java.util.Arrays.equals(page1, page2) || java.util.Arrays.equals(page2, page3));
        press(BACK);
        waitFor("the game", () -> !inScreen("InfoScreen.runInfoScreen") && GameApp.current.status == 2);
    }

    private static void exitFromMainMenu() throws Exception {
        // Three DOWN presses reach the fourth main-menu item, which ends the MIDlet and so the
        // game thread.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(OK);
        waitFor("the MIDlet to end", () -> !gameThread.isAlive());
    }

    /** The help text's box on the canvas's off-screen buffer, once two copies 40 ms apart agree (no half-drawn frame). */
    private static int[] textArea() throws Exception {
        // Reads the host GameCanvas's private offscreenBuffer by reflection. The 315 × 248 area at
        // (177, 150) is the help box, and up to 50 tries 40 ms apart wait for it to stop changing.
        Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] last = null;
        for (int i = 0; i < 50; i++) {
            int[] rgb = new int[315 * 248];
            ((Image) f.get(GameApp.current)).getRGB(rgb, 0, 315, 177, 150, 315, 248);
            if (java.util.Arrays.equals(rgb, last)) {
                return rgb;
            }
            last = rgb;
            Thread.sleep(40);
        }
        fail("the help box never held still");
        return last;
    }
}
