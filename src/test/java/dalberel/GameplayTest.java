/*
 * Drives the running game through GameHarness key presses and waits, and checks the results by
 * reading and setting GameScreen's static flags, the sheep sprite and the prop counts directly.
 * Helpers find wolves on a copied list, aim the sheep at a target and fire, read the tip popup's
 * text by reflection, and step past the level-clear screen. Each test starts with startGame or
 * startTeach and often gives every prop a count with setCounts. It then forces a situation, such
 * as a level number, a hit count or wolves on the ladder, and waits for the game thread to react.
 * Timing rests on Thread.sleep, waitFor and poll, so the checks depend on the game loop running
 * frames and on its shot lockout.
 */
package dalberel;

import static dalberel.GameHarness.*;
import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;

/** Normal levels, props, bonus stages, the red wolf and bombs, the results and the teach level, and the rules they rest on, through the running game. */
public class GameplayTest {

    static Sprite sheep() {
        return GameScreen.ownSheep;
    }

    /**
     * Looked up on each call, so a game started again by a later startGame is picked up.
     */
    static GameScreen game() {
        return GameApp.current.screen;
    }

    /** The first wolf on the field that matches, or null (the list is copied: the game thread changes it). */
    static Sprite wolf(Predicate<Sprite> p) {
        // The first match in list order wins; since the predicate runs on a snapshot, a wolf the
        // game thread has just removed can still be returned.
        for (Sprite w : (Sprite[]) game().wolfPack.wolves.toArray(new Sprite[0])) {
            if (p.test(w)) {
                return w;
            }
        }
        return null;
    }

    /**
     * Gives every prop in the current app the same count, so a test can use each prop once (1),
     * twice (2) or not at all (0) without going through the shop.
     */
    static void setCounts(int n) {
        for (Prop p : GameApp.current.props) {
            p.setCount(n);
        }
    }

    /** Aims at a falling wolf whose balloon a dart can pop and fires until a hit (or a red-wolf hit) is counted. */
    static void shootUntil(BooleanSupplier done, boolean redWolf) throws Exception {
        // At most 60 rounds, each either firing once or sleeping 200 ms, so with no usable target
        // the loop gives up after about 12 s of sleeping.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            // A plain target is a falling wolf (state 0, moveState 1) whose balloon is not hard
            // and has come below y 140; with redWolf set, the red wolf itself is the target.
            Sprite t = redWolf ? game().wolfPack.redWolf
                    : wolf(w -> w.state == 0 && w.moveState == 1 && w.balloon.type != Config.HARD_BALLOON && w.balloon.posY > 140);
            // The aim leads the target by its speed: for a wolf, speed times ((266 - x) / 20 + 2),
            // less 10 px. For example, a balloon at y 200 with speed 3 on a wolf at x 126 gives
            // 200 + 3 * (140 / 20 + 2) - 10 = 217. For the red wolf the lead is 20 plus ten frames
            // of its signed speed.
            int y = t == null ? 0 : (redWolf ? t.posY + 20 + t.speed * t.direction * 10 : t.balloon.posY + t.speed * ((266 - t.posX) / 20 + 2) - 10);
            // Fires only when the aim lies in 170..400 and the sheep is in state 0; otherwise it
            // waits for the target to move into range.
            if (t != null && y >= 170 && y <= 400 && sheep().state == 0) {
                sheep().posY = y;
                press(OK);
            } else {
                Thread.sleep(200);
            }
        }
        assertTrue("a hit", done.getAsBoolean());
    }

    /** The text of the tip on screen, or "" when none is. */
    static String tipText() {
        try {
            // The text field cannot be read directly, so it is opened by reflection; whether a tip
            // is actually showing is decided by inScreen, not by the field.
            java.lang.reflect.Field text = unnamed.TipPopup.class.getDeclaredField("text");
            text.setAccessible(true);
            return inScreen("TipPopup.show") ? (String) text.get(unnamed.UiFactory.getInstance().getTipPopup()) : "";
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of being taken as no tip.
            throw new AssertionError(e);
        }
    }

    /**
     * Callers first set hitNum high enough for the game to end the stage; this confirms the clear
     * screen and returns once the next stage has taken over.
     */
    static void clearStage() throws Exception {
        waitFor("the level-clear screen", () -> inScreen("LevelClearScreen.show"));
        press(OK);
        waitFor("the next stage", () -> !inScreen("LevelClearScreen.show"));
    }

    @Test
    public void normalLevelMovesShootsScoresClearsAndPrompts() throws Exception {
        GameApp app = startGame();
        setCounts(1);
        int y = sheep().posY;
        // a tap, released before the next frame, still moves one step
        app.keyPressed(DOWN);
        app.keyReleased(DOWN);
        // Gives the game loop time to run at least one frame before the position is checked.
        Thread.sleep(300);
        assertTrue(sheep().posY > y);
        y = sheep().posY;
        press(UP);
        assertTrue(sheep().posY < y);
        int shots = sheep().shotCount;
        press(OK);
        waitFor("the second dart", () -> sheep().shotCount == shots + 2);
        assertFalse(game().itemManager.darts.isEmpty());
        // This press comes within 1.5 s of the first shot, so shotCount must stay where it was.
        press(OK);
        assertEquals("locked out for 1.5 s", shots + 2, sheep().shotCount);
        shootUntil(() -> sheep().hitNum > 0, false);
        assertTrue(sheep().scores >= 100 && sheep().hitTotalNum > 0);
        // two wolves on the ladder in level 1: the harp prompt, and the shop when none is left
        app.props[4].setCount(0);
        GameScreen.wolf1Active = GameScreen.wolf2Active = true;
        waitFor("the harp prompt", () -> inScreen("ConfirmDialog.show"));
        press(OK);
        // The pause lets the prompt close before the next OK is sent.
        Thread.sleep(300);
        press(OK);
        waitFor("the shop", () -> inScreen("ShopScreen.show"));
        press(BACK);
        // Clearing the ladder flags keeps the harp prompt from returning before the stage ends.
        GameScreen.wolf1Active = GameScreen.wolf2Active = false;
        // Setting the hit count lets the game end level 1 without every wolf being shot.
        sheep().hitNum = 32;
        clearStage();
        assertEquals(2, GameScreen.level);
        waitFor("the combo prompt", () -> inScreen("ConfirmDialog.show"));
        press(OK);
        waitFor("the combo", () -> GameScreen.doubleShootActive);
        // Accepting the combo prompt used the single combo that setCounts(1) gave.
        assertEquals(0, app.props[5].getCount());
    }

    @Test
    public void hardBalloonsStopDartsButLasersPopThem() throws Exception {
        startGame();
        setCounts(1);
        // Level 3 from its first spawn, with the shield switched on by key 5 before the hard
        // balloon is awaited.
        GameScreen.level = 3;
        GameScreen.wolfSpawnIndex = 0;
        press('5');
        waitFor("a wolf with a hard balloon", () -> wolf(w -> w.balloon.type == Config.HARD_BALLOON) != null);
        Sprite hard = wolf(w -> w.balloon.type == Config.HARD_BALLOON);
        waitFor("it to come down", () -> hard.moveState == 1 && hard.balloon.posY > 150);
        // Same lead as in shootUntil, applied to the hard balloon's wolf.
        sheep().posY = hard.balloon.posY + hard.speed * ((266 - hard.posX) / 20 + 2) - 10;
        press(OK);
        // 1.5 s covers the dart's flight and the shot lockout, so the laser press below is not
        // refused.
        Thread.sleep(1500);
        assertTrue("the dart exploded", hard.state == 0 && sheep().hitNum == 0);
        // Key 1 turns the next shots into lasers; per the prop test, it also starts the timer.
        press('1');
        // Aims 10 px below the balloon, capped at 400, the lowest height shootUntil ever fires at.
        sheep().posY = Math.min(400, hard.balloon.posY + 10);
        press(OK);
        waitFor("the laser to pop it", () -> hard.state == -1);
        assertEquals(1000, hard.balloon.scores);
    }

    @Test
    public void eachPropTakesOneScoresAndShowsItsEffect() throws Exception {
        GameApp app = startGame();
        setCounts(1);
        Projectile items = game().itemManager;
        int score = sheep().scores;
        // A wolf is put on the ladder first so the harp (key 2) has something to clear.
        GameScreen.wolf1Active = true;
        press('1');
        assertTrue(GameScreen.timerActive);
        press(OK);
        assertTrue("shots are lasers", !items.lasers.isEmpty() && items.darts.isEmpty());
        press('3');
        assertEquals(1, items.gasBalls.size());
        press('5');
        assertTrue(GameScreen.shieldActive);
        press('7');
        assertEquals(1, items.bubbles.size());
        press('2');
        assertFalse("the harp clears the ladder", GameScreen.wolf1Active);
        press('4');
        assertTrue(GameScreen.doubleShootActive);
        press('6');
        press('8');
        // Key 8 adds a life, taking the starting 3 to 4.
        assertEquals(4, sheep().lifeNum);
        for (Prop p : app.props) {
            assertEquals(0, p.getCount());
        }
        assertEquals(8, sheep().useProps);
        // Eight props used, each adding at least 1000 points.
        assertTrue(sheep().scores >= score + 8000);
        press('8');
        assertEquals("none left: nothing happens", 4, sheep().lifeNum);
        // The gas ball is left to burst or go inactive before the test returns.
        waitFor("the gas ball to burst", () -> items.gasBalls.isEmpty() || !((Projectile) items.gasBalls.elementAt(0)).active);
    }

    /** Fires until two shots fly, then opens the in-game menu: the shots stand still until 继续游戏. */
    static void fireAndPause(GameApp app, Vector<?> shots) throws Exception {
        app.keyPressed(OK);
        app.keyReleased(OK);
        waitFor("two shots", () -> shots.size() >= 2);
        // BACK opens the menu while both shots are in flight, so their positions stay fixed while
        // the fruit is placed.
        app.keyPressed(BACK);
        app.keyReleased(BACK);
        waitFor("the in-game menu", () -> inScreen("MenuScreen.show"));
    }

    /** Adds a fruit, lets the game go on and checks that it scored once. */
    static void fruitScoresOnce(int x, int y) throws Exception {
        int fruits = sheep().hitFruits;
        game().itemManager.addFruit(x, y);
        // OK resumes the game from the menu so the frozen shots move on into the fruit.
        if (inScreen("MenuScreen.show")) {
            press(OK);
        }
        waitFor("the fruit hit", () -> sheep().hitFruits > fruits);
        // The extra 300 ms gives a second shot time to score the same fruit, which the equality
        // check below would catch.
        Thread.sleep(300);
        assertEquals(fruits + 1, sheep().hitFruits);
    }

    @Test
    public void aFruitUnderTwoShotsAtOnceScoresOnce() throws Exception {
        GameApp app = startGame();
        setCounts(2);
        Projectile items = game().itemManager;
        // two combo darts
        press('4');
        fireAndPause(app, items.darts);
        // The fruit goes midway between the two darts and 8 px above them, so both reach it
        // together.
        Projectile a = (Projectile) items.darts.elementAt(0), b = (Projectile) items.darts.elementAt(1);
        fruitScoresOnce((a.posX + b.posX) / 2, a.posY - 8);
        // two combo lasers, once the 1.5 s lockout is over
        Thread.sleep(1500);
        press('1');
        fireAndPause(app, items.lasers);
        a = (Projectile) items.lasers.elementAt(0);
        b = (Projectile) items.lasers.elementAt(1);
        fruitScoresOnce((a.posX + 60 + b.posX) / 2 - 12, a.posY - 9);
        // two bubbles
        press('7');
        press('7');
        fruitScoresOnce(((Projectile) items.bubbles.elementAt(1)).posX + 10, sheep().posY + 20);
    }

    @Test
    public void bonusStagesFollowEvenLevels() throws Exception {
        startGame();
        // Clearing level 2 leads into a bonus stage instead of level 3.
        GameScreen.level = 2;
        sheep().hitNum = 36;
        clearStage();
        assertTrue(GameScreen.bonusMode);
        waitFor("bonus wolves", () -> !game().wolfPack.wolves.isEmpty());
        // 16 hits end a wolf-wave bonus stage, and play goes on at level 3.
        sheep().hitNum = 16;
        clearStage();
        assertFalse(GameScreen.bonusMode);
        assertEquals(3, GameScreen.level);
        GameScreen.level = 4;
        sheep().hitNum = 44;
        clearStage();
        assertTrue(GameScreen.bonusMode);
        waitFor("the red wolf", () -> game().wolfPack.redWolf != null);
        // On the bonus stage after level 4, the red wolf's bomb ends the stage; up to 20 s are
        // allowed.
        assertTrue("a bomb ends the stage", poll(() -> !GameScreen.bonusMode, 20000));
        clearStage();
        // A bomb that ends the bonus stage leaves the lives at 3.
        assertEquals(3, sheep().lifeNum);
        assertEquals(5, GameScreen.level);
        // bonus stages 3 to 6, then the seventh after level 14: wolf waves again
        for (short level = 6; level <= 14; level += 2) {
            GameScreen.level = level;
            sheep().hitNum = 32 + 4 * level;
            clearStage();
            // After level 14 the seventh bonus stage is left running for the checks below.
            if (level == 14) {
                break;
            }
            // Levels 6 and 10 lead to wave stages ended by 16 hits; levels 8 and 12 lead to
            // red-wolf stages ended by setting the red wolf's shotCount to 16.
            if (level % 4 == 2) {
                sheep().hitNum = 16;
            } else {
                waitFor("the red wolf", () -> game().wolfPack.redWolf != null);
                game().wolfPack.redWolf.shotCount = 16;
            }
            clearStage();
        }
        // Two seconds without a red wolf shows that the seventh stage is a wave stage.
        assertFalse("no red wolf", poll(() -> game().wolfPack.redWolf != null, 2000));
        waitFor("the seventh stage's wolves", () -> !game().wolfPack.wolves.isEmpty());
    }

    @Test
    public void redWolfAndBombsCostLivesUnlessShielded() throws Exception {
        startGame();
        setCounts(1);
        GameScreen.level = 3;
        waitFor("the red wolf", () -> game().wolfPack.redWolf != null);
        // Fires at the red wolf until its shotCount shows a hit.
        shootUntil(() -> game().wolfPack.redWolf != null && game().wolfPack.redWolf.shotCount > 0, true);
        assertTrue("a bomb costs a life", poll(() -> sheep().lifeNum < 3, 20000));
        // After a lost life the sheep is back in state 0 at y 250; the shield is switched on only
        // then.
        waitFor("the sheep back at its start", () -> sheep().state == 0 && sheep().posY == 250);
        int lives = sheep().lifeNum;
        press('5');
        Projectile items = game().itemManager;
        waitFor("a bomb", () -> !items.bombs.isEmpty());
        waitFor("the bomb to land", () -> items.bombs.isEmpty());
        assertEquals("shielded", lives, sheep().lifeNum);
        GameScreen.level = 4;
        // With the red wolf removed on level 4, a bomb must still come, now from a wolf in the
        // air.
        game().wolfPack.redWolf = null;
        assertTrue("a wolf in the air throws a bomb", poll(() -> !items.bombs.isEmpty(), 25000));
        assertNull(game().wolfPack.redWolf);
    }

    @Test
    public void ladderFullCostsALifeAndGameOverShowsResults() throws Exception {
        startGame();
        // Three full ladder slots raise the harp prompt; BACK declines it, so the ladder stays
        // full.
        GameScreen.wolf1Active = GameScreen.wolf2Active = GameScreen.wolf3Active = true;
        waitFor("the harp prompt", () -> inScreen("ConfirmDialog.show"));
        press(BACK);
        waitFor("a wolf coming down", () -> wolf(w -> w.moveState == 1) != null);
        // Moving a falling wolf to y 410 makes it land at once.
        wolf(w -> w.moveState == 1).posY = 410;
        waitFor("it to land and let its balloon go", () -> !game().wolfPack.balloons.isEmpty());
        assertTrue("the fourth wolf on the ladder", poll(() -> sheep().lifeNum < 3, 15000));
        assertEquals(2, sheep().lifeNum);
        assertNull("the ladder is cleared", wolf(w -> w.state == 1));
        sheep().lifeNum = 1;
        // With one life left, forcing gameOver brings up the result screen.
        GameScreen.gameOver = true;
        waitFor("the result screen", () -> inScreen("ScoreScreen.runScoreScreen"));
        // RIGHT then OK picks the second choice on the result screen, which leads back to the main
        // menu.
        press(RIGHT);
        press(OK);
        waitFor("the main menu", GameHarness::inMainMenu);
        GameApp app = startGame();
        // Level 15 with 88 hits reaches the result screen here without gameOver being set.
        GameScreen.level = 15;
        sheep().scores = GameScreen.scoreShown = 9000000;
        sheep().hitNum = 88;
        waitFor("the result screen", () -> inScreen("ScoreScreen.runScoreScreen"));
        // Reaching the results reported scoreShown, so the top entry of the rank list holds
        // 9000000.
        assertEquals(9000000, unnamed.GameServiceClient.getRankList(unnamed.GameServiceClient.config.rankId, 0, 1, 5).items[0].score());
        // LEFT then OK picks the first choice, which starts a new game at level 1 with 3 lives.
        press(LEFT);
        press(OK);
        waitFor("a new game", () -> app.status == 2 && GameScreen.level == 1 && !inScreen("ScoreScreen.runScoreScreen"));
        assertEquals(3, sheep().lifeNum);
    }

    @Test
    public void teachLevelTipsFreePropsAndLeaving() throws Exception {
        GameApp app = startTeach();
        // All counts are 0, so the props used below can only work because the teach level does not
        // charge for them.
        setCounts(0);
        waitFor("the welcome tip", () -> tipText().startsWith("欢迎"));
        // Key 0 leaves the teach level for the main menu.
        press('0');
        waitFor("the main menu", GameHarness::inMainMenu);
        assertFalse(GameApp.teachMode);
        startTeach();
        waitFor("the welcome tip again", () -> tipText().startsWith("欢迎"));
        boolean propsTried = false;
        // Up to 200 rounds of confirming each tip or sleeping 200 ms, until the teach level ends
        // by itself.
        for (int i = 0; i < 200 && GameApp.teachMode; i++) {
            if (inScreen("TipPopup.show")) {
                press(OK);
                if (!propsTried) {
                    // the next tip is at least 5 s away
                    press('4');
                    assertTrue("the combo is free", GameScreen.doubleShootActive);
                    GameScreen.wolf1Active = true;
                    press('2');
                    assertFalse("the harp is free", GameScreen.wolf1Active);
                    propsTried = true;
                }
            } else {
                Thread.sleep(200);
            }
        }
        assertTrue(propsTried);
        // Using props for free left both counts at 0.
        assertEquals(0, app.props[4].getCount() + app.props[5].getCount());
        waitFor("a normal game", () -> !GameApp.teachMode && app.status == 2 && !inScreen("TipPopup.show"));
        assertEquals(1, GameScreen.level);
    }
}
