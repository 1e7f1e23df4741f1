/*
 * Test harness that runs the real game inside MicroEmulator's headless host, with a local platform
 * server. It finds the game thread by scanning stack traces and infers the current screen from
 * that thread's stack. It presses keys by calling the canvas's key callbacks directly. A single
 * server, app and game thread are kept in static fields and reused across tests; start relaunches
 * only when the game thread has ended.
 */
package dalberel;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Runs the game in MicroEmulator's headless host against the stand-in platform server, one app per test JVM. */
final class GameHarness {
    /**
     * BACK is -8, which AppCanvas.maskOf maps directly. The other codes go through the canvas's
     * getGameAction.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, BACK = -8;
    static PlatformServer server;
    static Thread gameThread;

    static synchronized GameApp start() throws Exception {
        if (server == null) {
            server = PlatformServer.start(0);
        }
        if (gameThread == null || !gameThread.isAlive()) {
            launch();
        }
        return GameApp.current;
    }

    /** Starts GameMidlet in the host as the README's start does, with loginurl pointing at the stand-in. */
    static void launch() throws Exception {
        // Rewrites the loginurl line of dalberel.jad into a temporary JAD so that login reaches
        // this server's port on 127.0.0.1.
        String jad = new String(Files.readAllBytes(Paths.get("dalberel.jad")), StandardCharsets.UTF_8)
                .replaceAll("loginurl: .*", "loginurl: 127.0.0.1:" + server.port());
        File file = File.createTempFile("dalberel", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        // Clearing these first makes the waits below see only the new instance, not one left over
        // from an ended run.
        GameApp.current = null;
        gameThread = null;
        // The device is 640 × 530 with an in-memory record store. The system class loader keeps
        // the game's classes the same ones these tests read statically.
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "640", "530", "--rms", "memory",
                "--appclassloader", "system", "dalberel.GameMidlet", "--propertiesjad", file.getPath()});
        waitFor("the game thread", () -> (gameThread = findGameThread()) != null);
        waitFor("the main menu", GameHarness::inMainMenu);
    }

    private static Thread findGameThread() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement s : e.getValue()) {
                // The game thread is the one running GameApp.run, whichever thread the host named
                // it.
                if (s.getClassName().equals("dalberel.GameApp") && s.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    static boolean inScreen(String classAndMethod) {
        for (StackTraceElement s : gameThread.getStackTrace()) {
            // Suffix matching on Class.method lets short names match. For example, "show" matches
            // any class's show method.
            if ((s.getClassName() + "." + s.getMethodName()).endsWith("." + classAndMethod)) {
                return true;
            }
        }
        return false;
    }

    static boolean inMainMenu() {
        // status 1 alone isn't enough. The thread must also be inside MenuScreen.show called from
        // GameApp.mainMenu, so the menu is actually waiting for keys.
        return GameApp.current.status == 1 && inScreen("GameApp.mainMenu") && inScreen("MenuScreen.show");
    }

    static void press(int keyCode) throws InterruptedException {
        // The key is held 300 ms, then the harness waits 150 ms after release before returning, so
        // consecutive presses arrive as separate presses.
        GameApp.current.keyPressed(keyCode);
        Thread.sleep(300);
        GameApp.current.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Waits up to ms for cond; false when it never came. */
    static boolean poll(BooleanSupplier cond, int ms) throws InterruptedException {
        // The condition is tested before each 100 ms sleep, so one that already holds returns at
        // once. The deadline is checked only after a failed test.
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // Every wait gets 10 s; a timeout fails the test and names the thing waited for.
        if (!poll(cond, 10000)) {
            fail("timed out waiting for " + what);
        }
    }

    /** Brings the app back to its main menu from wherever it is, the way a player would. */
    static GameApp toMainMenu() throws Exception {
        GameApp app = start();
        // Up to 40 rounds, each reacting to the screen the game thread is in. Unknown states just
        // wait 100 ms and look again.
        for (int i = 0; i < 40 && !inMainMenu(); i++) {
            if (inScreen("ScoreScreen.runScoreScreen")) {
                // The score screen moves its choice right before confirming, and that is how it is
                // left.
                press(RIGHT);
                press(OK);
            } else if (inScreen("LevelClearScreen.show")) {
                press(OK);
            } else if (inScreen("MenuScreen.show")) {
                // the in-game 退出游戏 may have reached the main menu since the loop's check
                if (!inScreen("GameApp.mainMenu")) {
                    for (int k = 0; k < 3; k++) {
                        press(DOWN);
                    }
                    press(OK);
                }
            } else if (inScreen("GameApp.run") && app.status == 2 || inScreen("show") || inScreen("runInfoScreen")
                    || inScreen("runMainMenu")) {
                press(BACK);
            } else {
                Thread.sleep(100);
            }
        }
        waitFor("the main menu", GameHarness::inMainMenu);
        return app;
    }

    /** Opens the in-game menu with BACK and picks item 0 继续游戏, 1 道具商城, 2 游戏帮助 or 3 退出游戏. */
    static void chooseInGameMenu(int item) throws Exception {
        // BACK from a running game opens the in-game menu. item DOWN presses then move to the
        // wanted entry.
        press(BACK);
        waitFor("the in-game menu", () -> inScreen("MenuScreen.show"));
        for (int k = 0; k < item; k++) {
            press(DOWN);
        }
        press(OK);
    }

    static GameApp startGame() throws Exception {
        GameApp app = toMainMenu();
        // OK on the first main-menu item starts a game. The wait also needs the menu to be gone,
        // not only status 2.
        press(OK);
        waitFor("a game", () -> app.status == 2 && !inScreen("MenuScreen.show"));
        return app;
    }

    static GameApp startTeach() throws Exception {
        GameApp app = toMainMenu();
        // The second main-menu item starts the teach level, seen through GameApp.teachMode.
        press(DOWN);
        press(OK);
        waitFor("the teach level", () -> app.status == 2 && GameApp.teachMode);
        return app;
    }
}
