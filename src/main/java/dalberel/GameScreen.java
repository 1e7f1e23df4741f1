/*
 * Runs one game session. onKeyInput turns keys into sheep moves, dart shots, prop uses and the
 * pause menu. update advances the timers, spawns wolf waves and the red wolf, checks stage clear
 * and collisions, cleans up sprites and ends the game. paint draws the normal or bonus backdrop,
 * the HUD, prop counts, sprites and effects, and steps the tutorial popups. Most state is static,
 * so other classes can read flags such as shieldActive or level directly. Prop and tip timers
 * count whole seconds from System.currentTimeMillis, and dart timing counts milliseconds.
 * resetStage clears per-stage state; resetGame returns to level 1 and nulls the sheep.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.ConfirmDialog;
import unnamed.GameGraphics;
import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.RandomUtil;
import unnamed.TipPopup;
import unnamed.UiFactory;

/**
 * 游戏界面，负责渲染与游戏运行循环
 */
public final class GameScreen implements Config
{
    /**
     * Owning application: it supplies prop counts, key bindings, fonts, saving, score upload and
     * the status value that switches screens.
     */
    private GameApp app; // 主应用引用
    /**
     * Draws the stage scenery around the sheep in paint. The tutorial end and the restart path
     * replace it with a new Backdrop.
     */
    public Backdrop backdrop;
    // 狼群管理
    public WolfPack wolfPack;
    // 飞镖、炸弹等投射物管理
    public Projectile itemManager;
    // 玩家精灵（喜羊羊）
    public static Sprite ownSheep;
    // 各个效果的环形缓冲
    private static SheepEffect[] popEffects = new SheepEffect[12];
    /**
     * Each effect array is a ring of 12 slots. Its index advances after each write and wraps from
     * 11 to 0, so the 13th effect overwrites the first. Slots are only nulled by resetStage and
     * resetGame, and paint draws every non-null slot each frame.
     */
    private static SheepEffect[] scoreEffects = new SheepEffect[12]; // 得分提示
    /**
     * Filled by checkDropHits, one entry per descending wolf removed by the clear prop.
     */
    private static SheepEffect[] dropEffects = new SheepEffect[12];
    /**
     * Filled by addShootEffect with the used prop's index, which drawProp receives when painted.
     */
    private static SheepEffect[] shootEffects = new SheepEffect[12]; // 道具使用效果
    /**
     * Next slot to write in popEffects; gas-ball hits on wolves fill it.
     */
    private int popEffectIndex;
    /**
     * Shared by onFruitHit, onBalloonHit, onBombHit and onWolfHit, so all score popups take turns
     * in one ring.
     */
    private int scoreEffectIndex;
    private int dropEffectIndex;
    private int shootEffectIndex;

    // 已登上梯子的狼的数量标志
    public static boolean wolf1Active;
    /**
     * Set from the ladder count on menu exit and read by paint and update. loseLife,
     * handleWolfLost, the harp and both resets clear them together. paint picks the ladder-top
     * animation by how many are set, and update offers the harp on level 1 once the first two are
     * set.
     */
    public static boolean wolf2Active;
    public static boolean wolf3Active;
    public static boolean wolf4Active;

    /**
     * This class never raises it; handleWolfLost acts once per raise and lowers it again.
     */
    public static boolean gameOver;
    /**
     * Set when lives run out or level passes 15. update shows the score screen more than one
     * second later and clears it.
     */
    private static boolean gameEnded;
    /**
     * Passed to ScoreScreen.runScoreScreen to choose the result shown.
     */
    private static boolean gameWon; // true=胜利, false=失败

    // 阶段（关卡）编号
    public static short level = 1;
    // 奖励关卡编号
    private static short bonusLevel = 1;
    /**
     * Set when an even level is cleared and cleared when the bonus stage ends, so a bonus stage
     * follows each even level. It switches the wave table, the clear rule, and how bomb hits and
     * ladder wolves count.
     */
    public static boolean bonusMode; // 是否处于奖励模式
    /**
     * True from the end of a bonus stage until its clear screen is shown. It keeps the bonus
     * backdrop in paint during that pause, after bonusMode is already false.
     */
    public static boolean levelCleared;
    // 狼索引，用于决定本次出现的狼
    public static short wolfSpawnIndex;
    // 奖励关卡中已逃脱的狼数目
    public static int wolvesEscaped;
    /**
     * Set when a bomb hits the unshielded sheep in bonus mode. checkStageClear then ends the bonus
     * stage instead of a life being lost.
     */
    public static boolean gameAborted; // 奖励关卡中喜羊羊被炸弹击中
    // 关卡表：关卡号、过关所需击中数、出狼间隔（秒）、出狼参数
    private static int[][] levelWolfTable = new int[][] {
        {1, 32, 3, 0},
        {2, 36, 3, -1},
        {3, 40, 3, 0},
        {4, 44, 3, -1},
        {5, 48, 3, 0},
        {6, 52, 3, -1},
        {7, 56, 2, 0},
        {8, 60, 2, -1},
        {9, 64, 1, 0},
        {10, 68, 1, -1},
        {11, 72, 3, 0},
        {12, 76, 3, -1},
        {13, 80, 2, 0},
        {14, 84, 2, -1},
        {15, 88, 2, 0},
        {16, 0, 5, -1}
        };
    /**
     * One row per bonus stage, same columns as the level table. It is indexed with bonusLevel - 1,
     * and bonusLevel stops growing at 7.
     */
    private static int[][] bonusWolfTable = new int[][] {
        {1, 16, 3, -1},
        {2, 16, 3, -1},
        {3, 16, 3, -1},
        {4, 16, 3, -1},
        {5, 16, 3, -1},
        {6, 16, 2, -1},
        {7, 16, 2, -1}
        };

    public long lastTickTime;

    // 关卡结束时间
    private long stageFinishTime;
    // 当前时间
    private long stageNowTime;
    // 关卡是否结束
    private boolean stageFinished;

    // 飞镖发射计时
    private long shotStart;
    /**
     * shotStart and shotNow are in milliseconds, unlike the second-based prop timers.
     */
    private long shotNow;
    private boolean canShoot = true; // 是否可以发射下一支飞镖（限制高速连发）
    private int shotInterval = 1500; // 最小发射间隔（毫秒）
    private int secondDartDelay = 200; // 延迟补发第二支飞镖的毫秒数
    private boolean secondDartQueued = false; // 延迟发射标记

    // 连发道具下三支飞镖的间隔时间
    private long batchStart;
    /**
     * batchStart is reset after every combo dart, so each interval is measured from the previous
     * dart rather than from the key press.
     */
    private long batchNow;
    private int batchInterval = 100;
    /**
     * Combo prop on: each normal shot then queues three extra darts instead of the one delayed
     * second dart. In this class only resetStage and resetGame turn it off.
     */
    public static boolean doubleShootActive;
    /**
     * Raised by a normal shot while the combo prop is on; update consumes it to fire the first
     * extra dart.
     */
    public static boolean doubleShootReady;

    // 连发需要分两次触发添加的状态，保证能逐步进入队列
    private boolean batchQueued1 = false;
    /**
     * batchQueued1 and batchQueued2 mark that the second and third extra darts are still due.
     * update fires one per interval and hands over to the next flag.
     */
    private boolean batchQueued2 = false;

    // =======================
    // 道具相关
    // =======================
    public static boolean shieldActive;
    // 计时器激活标志
    public static boolean timerActive;
    /**
     * timerActive marks the timer prop in use and timerRunning its countdown. Both are raised
     * together on use, and the countdown in update clears both after timerDuration seconds.
     */
    public static boolean timerRunning;
    /**
     * In seconds; it is shifted forward after the pause menu so that time spent in the menu is not
     * counted.
     */
    public static long timerStartTime;
    /**
     * Last second seen by update. paint and the pause-menu shift use it, so it can lag the clock
     * by up to one update.
     */
    public static long timerNowTime;
    // 计时道具有效时长（秒）
    private int timerDuration = 10;
    public static int timerFlag;
    // 护盾激活时间
    public static long shieldNowTime;
    /**
     * shieldStartTime starts at 0, so update treats the shield as expired until the shield prop
     * sets it.
     */
    public static long shieldStartTime;
    public static int shieldFlag;
    // 护盾有效时长（秒）
    private int shieldDuration = 30;

    // 驱狼道具状态
    private long harpStart;
    /**
     * harpStart and harpNow are whole seconds; update decides from them how long the harp stays
     * on.
     */
    private long harpNow;
    private int harpDuration = 3;
    /**
     * Checked by driveOffLadderWolves at the end of every update; while it is true, ladder wolves
     * are driven off.
     */
    private static boolean harpActive;

    // 清除降落狼的道具状态
    private long clearPropStart;
    /**
     * Clear prop: while clearPropActive is on, checkDropHits removes every descending wolf that is
     * not on the ladder.
     */
    private long clearPropNow;
    private int clearPropDuration = 1;
    private static boolean clearPropActive;

    // =======================
    // 双发状态
    // =======================
    public static boolean sheepSpeedActive;
    /**
     * sheepReady means the wait for the next double shot is running. After the wait,
     * sheepSpeedReady is raised; once the sheep is high enough, sheepSpeedActive lets the OK key
     * fire two darts.
     */
    public static boolean sheepSpeedReady;
    public static boolean sheepReady;
    /**
     * Second last read by update, used to shift speedStartTime after the pause menu.
     */
    public static long nowSeconds;
    /**
     * Second when the wait for the double shot began. Both resets set it to 0, so the first wait
     * ends at once.
     */
    public static long speedStartTime;
    public static int speedFlag;
    // 双发状态出现前的等待时间（秒）
    private int lifeBonusDelay = 20;
    // 滑落动画是否进行中
    private boolean slideActive;

    // 影响分数显示
    public static int lifeShown;
    /**
     * Mirrors of ownSheep counters, static so other screens can read them. The hit and prop
     * handlers copy each value whenever the sheep's counter changes.
     */
    public static int scoreShown;
    public static int score2Shown;
    public static int hitNumShown; // 当前关卡累计击中数
    public static int hitTotalShown; // 总击中数
    public static int propsShown;
    public static int fruitsShown;
    public static int ratioShown;
    public static int boomsShown;

    /**
     * onWolfHit copies ownSheep.hitBubble into bubbleShown.
     */
    public static int bubbleShown;
    public static int bubbleShown2;
    public static int bubbleShown3;
    public static int bubbleShown4;
    public static int bubbleShown5;
    public static int bubbleShown6;
    public static int bubbleShown7;

    // 教学关卡提示标志
    private static boolean introPending = true; // 欢迎对话框待显示
    private static boolean moveTipPending; // 移动提示待显示
    private static boolean comboTipPending; // 连发提示待显示
    private static boolean ladderTipPending; // 梯子教学提示待显示
    private static boolean readyTipPending; // 结束教学提示待显示
    private static boolean introDone; // 欢迎提示 -> 已经显示过
    private static boolean moveTipDone; // 移动提示 -> 已经显示过
    private static boolean comboTipDone; // 连发提示 -> 已经显示过
    private static boolean ladderTipDone; // 梯子提示 -> 已经显示过

    // 教学关卡提示框显示相关
    private long introStartSec; // 欢迎提示开始显示时间（秒）
    private long introNowSec; // 欢迎提示当前时间（秒）
    private long moveTipStartSec; // 移动提示开始显示时间（秒）
    private long moveTipNowSec; // 移动提示当前时间（秒）
    private long comboTipStartSec; // 连发提示开始显示时间（秒）
    private long comboTipNowSec; // 连发提示当前时间（秒）
    private long ladderTipStartSec; // 梯子教学提示开始显示时间（秒）
    private long ladderTipNowSec; // 梯子教学提示当前时间（秒）

    /**
     * Positions of the two drifting clouds of normal stages. Each cloud restarts at the right edge
     * once it has fully left the left edge.
     */
    private int cloudX1 = SCREEN_WIDTH;
    private int cloudY1 = 20;
    private int cloudX2 = Config.SCREEN_WIDTH;
    private int cloudY2 = 30;

    // 地块动态覆盖坐标
    private int groundTop;
    /**
     * groundTop and groundBottom are set from the sheep's height in paint only while it is alive,
     * so the rope pieces stay put while it is dead.
     */
    private int groundBottom;

    // 第一关提示使用驱狼竖琴、第二关提示使用连发
    private boolean moveTipShown = true;
    /**
     * moveTipShown gates the level-1 harp prompt, which appears once per game screen.
     * comboTipShown is raised after every clear screen and gates the level-2 combo prompt.
     */
    private boolean comboTipShown = false;
    /**
     * comboTipVisible and ladderTipVisible make paint blink a hand over the combo and harp slots
     * in the tutorial; using that prop hides it.
     */
    private static boolean comboTipVisible = false;
    private static boolean ladderTipVisible = false;

    /**
     * Horizontal offsets of the four wrapping bonus layers, each advanced by one pixel per paint.
     */
    private int backdropScroll1;
    private int backdropScroll2;
    private int backdropScroll3;
    private int backdropScroll4;
    /**
     * Start x of the three moving bonus clouds, each decreased by one per paint.
     */
    private int cloudScroll1 = 20;
    private int cloudScroll2 = 550;
    private int cloudScroll3 = 424;
    // 喜羊羊精灵的起始位置与帧
 private int wolfStartX = 256;
 /**
  * wolfStartX and wolfStartY are where paint draws the sheep sprite at the ladder top. Each frame
  * resets them to 256 and 27 unless a slide is in progress.
  */
 private int wolfStartY = 27;
 /**
  * Counts frames between flips of the ladder-top animation.
  */
 private int frameCounter;
 private int wolfFrame = 0;
 /**
  * Blink timing for the tutorial hand; paint steps both fields.
  */
 private int tipFrameCounter;
 private int tipFrame;


/**
 * Keeps only the app. backdrop, wolfPack, itemManager and ownSheep are public and must be set
 * before update or paint, since both dereference them.
 */
public GameScreen(GameApp app) 
{
	this.app = app;
}

/**
 * The else-if chain acts on at most one input per call, in the order up, down, fire, prop slots 0
 * to 7, then the menu key. Fire and every prop slot require ownSheep.state == 0, so nothing fires
 * while the sheep is dead. A prop works when its count is above zero or app.isCanAllPass() is
 * true, and only the count path consumes one through removeOneProp.
 */
public final void onKeyInput(KeyState input) 
{
	int i;
	// Up and down use isKeyDown, so a held key moves the sheep on every call; the other keys use
	// isKeyPressed.
	if (input.isKeyDown(KeyState.UP)) // 上移
	{
		moveSheepByKey(0);
	}else if (input.isKeyDown(KeyState.DOWN)) // 下移
	{
		moveSheepByKey(1);
	}
	// 确认键 -> 发射飞镖
	else if (input.isKeyPressed(KeyState.OK) && ownSheep.state == 0) {
		// A ready double shot replaces the normal shot with two darts at different heights,
		// ignores the canShoot lockout, and restarts the wait for the next one.
		if (sheepSpeedActive) {
			itemManager.createDartAt(ownSheep, 0, ownSheep.posY + 4);
			itemManager.createDartAt(ownSheep, 1, ownSheep.posY + 30);
			sheepSpeedActive = false;
			// Restarts the wait: update raises sheepSpeedReady again lifeBonusDelay seconds after
			// this speedStartTime.
			sheepReady = true;
			speedStartTime = System.currentTimeMillis() / 1000L;
		} else if (canShoot) {
			itemManager.createDart(ownSheep, 0);
			// shotCount counts every dart fired, including the delayed and combo darts that update
			// adds.
			ownSheep.shotCount += 1;
			// Locks normal firing for shotInterval (1500 ms) until update releases it.
			// Without the combo prop a second dart follows 200 ms later. With it, update fires
			// three more darts 100 ms apart, four in all.
			canShoot = false;
			shotStart = System.currentTimeMillis();
			if (!doubleShootActive) {
				secondDartQueued = true;
			} else {
				doubleShootReady = true;
			}
			// Set even without the combo prop; it only matters once doubleShootReady is raised.
			batchStart = System.currentTimeMillis();
		}
	}
	// 道具槽 0 -> 计时道具
	else if (input.isKeyPressed(2) && ownSheep.state == 0) {
		// The slot's bound prop comes from gameState.propKeys minus a fixed offset. The result
		// indexes app.props and also picks the effect that addShootEffect draws.
		i = this.app.gameState.propKeys[0] - 53; // 索引计算
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass()) {
			// Starts the timer prop countdown; update ends it when timerNowTime - timerStartTime
			// reaches timerDuration.
			timerActive = true;
			timerRunning = true;
			timerStartTime = System.currentTimeMillis() / 1000L;
			if (!this.app.isCanAllPass()) {
				removeOneProp(i);
			}
			addShootEffect(i);
		}
	}
	// 道具槽 1
	else if (input.isKeyPressed(8) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[1] - 53;
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass()) {
			// Slot 1 launches a gas ball, and checkGasBallHits scores what it touches.
			itemManager.createGasBall(ownSheep, 0);
			if (!this.app.isCanAllPass()) {
				removeOneProp(i);
			}
			addShootEffect(i);
		}
	}
	// 道具槽 2 -> 开启护盾
	else if (input.isKeyPressed(32) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[2] - 53;
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass()) {
			// While the shield is on, checkBombHits lets bombs touch the sheep at no cost. No
			// shoot effect is added for this slot.
			shieldActive = true;
			shieldStartTime = System.currentTimeMillis() / 1000L;
			if (!this.app.isCanAllPass()) {
				removeOneProp(i);
			}
		}
	}
	// 道具槽 3
	else if (input.isKeyPressed(128) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[3] - 53;
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass()) {
			// Slot 3 launches a bubble; checkBubbleHits scores its contacts until
			// Projectile.bubbleDuration passes. This slot adds no shoot effect either.
			itemManager.createBubble(ownSheep, 0);
			if (!this.app.isCanAllPass()) {
				removeOneProp(i);
			}
		}
	}
	// 道具槽 4 -> 驱狼竖琴
	else if (input.isKeyPressed(4) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[4] - 53;
		// Tutorial mode also lets the harp and combo slots work with no props, and it consumes
		// none.
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass() || GameApp.teachMode) {
			// update keeps the harp on for a little more than harpDuration seconds, while
			// driveOffLadderWolves clears the ladder each tick.
			harpActive = true;
			harpStart = System.currentTimeMillis() / 1000L;
			if (!this.app.isCanAllPass() && !GameApp.teachMode) {
				removeOneProp(i);
			}
			addShootEffect(i);
			if (GameApp.teachMode) {
				ladderTipVisible = false;
			}
		}
	}
	// 道具槽 5 -> 连发
	else if (input.isKeyPressed(16) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[5] - 53;
		// && binds tighter than ||, so the not-yet-active check only guards the count path. In
		// all-pass or tutorial mode the key is accepted even while the combo is already on, and
		// nothing is consumed.
		if (!doubleShootActive && this.app.props[i].getCount() > 0 || this.app.isCanAllPass() || GameApp.teachMode) {
			doubleShootActive = true;
			if (!this.app.isCanAllPass() && !GameApp.teachMode) {
				removeOneProp(i);
			}
			addShootEffect(i);
			if (GameApp.teachMode) {
				// Hides the blinking hand over the combo slot once the tutorial player has used
				// it.
				comboTipVisible = false;
			}
		}
	}
	// 道具槽 6
	else if (input.isKeyPressed(64) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[6] - 53;
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass()) {
			// Slot 6: clearPropActive lets checkDropHits remove descending wolves for a little
			// over clearPropDuration seconds.
			clearPropStart = System.currentTimeMillis() / 1000L;
			clearPropActive = true;
			if (!this.app.isCanAllPass()) {
				removeOneProp(i);
			}
			addShootEffect(i);
		}
	}
	// 道具槽 7 -> 加一条生命
	else if (input.isKeyPressed(256) && ownSheep.state == 0) {
		i = this.app.gameState.propKeys[7] - 53;
		if (this.app.props[i].getCount() > 0 || this.app.isCanAllPass()) {
			(ownSheep).lifeNum = (ownSheep).lifeNum + 1;
			// Slot 7 adds one life, and lifeShown mirrors the new count.
			lifeShown = (ownSheep).lifeNum;
			if (!this.app.isCanAllPass()) {
				removeOneProp(i);
			}
			addShootEffect(i);
		}
	} else if (!input.isKeyPressed(512) && input.isKeyPressed(262145)) {
		if (GameApp.teachMode) // 教学模式下直接退出教学
        {
            GameApp.teachMode = false;
            // resetGame clears the current itemManager and wolfPack in place, so both must still
            // be set when it runs.
            resetGame(); // 重置游戏状态
            // 切换回主菜单
            app.status = 1;
            releaseImages();
            return;
        } 
        // The branches read the result as 1 for the shop, 2 for info and 3 to quit; 0 does
        // nothing.
        i = new MenuScreen().show();
        if (i != 0) 
        {
            if (i == 1) 
            {
                // 打开商城
                this.app.prepareShop();
                // After the shop or info screen returns, the timer shift below runs.
                new ShopScreen(this.app).show();
            } 
            else if (i == 2) 
            {
                // 打开帮助
                new InfoScreen().runInfoScreen();
            } 
            else if (i == 3) 
            {
                System.out.println("退出游戏");
                logScores(); // 输出当前分数到控制台

                // 按梯子上的狼数量记录存活标志
                int remaining = 0;
                // Counts wolves still on the ladder (state 1) and records up to four in the wolf
                // flags; a count above four sets none.
                for (int index = wolfPack.wolves.size() - 1; index >= 0; index--) {
                    Sprite w = (Sprite) wolfPack.wolves.elementAt(index);
                    if (w.state == 1) remaining++;
                }
                if (remaining == 1) {
                    wolf1Active = true;
                } else if (remaining == 2) {
                    wolf1Active = true;
                    wolf2Active = true;
                } else if (remaining == 3) {
                    wolf1Active = true;
                    wolf2Active = true;
                    wolf3Active = true;
                } else if (remaining == 4) {
                    wolf1Active = true;
                    wolf2Active = true;
                    wolf3Active = true;
                    wolf4Active = true;
                }
                // Each step has its own try, so a failed save does not stop the upload, and
                // neither failure stops the exit.
                try {
                    app.saveRecord();
                } catch (Exception x) {
                    System.out.println("保存信息失败：" + x.getMessage());
                }
                try {
                   GameApp.uploadScore();
                } catch (Exception x) {
                    System.out.println("上报积分失败：" + x.getMessage());
                }

                // These run after saving and upload. resetGame then nulls ownSheep before the
                // screen goes back to the main menu.
                app.saveGameRecord("退出游戏时保存游戏记录", true);
                app.endGame();

                // 重置并回到主菜单
                resetGame();
                app.status = 1;
                releaseImages();
            }
        }
        // 菜单返回后顺延各计时器
        if (timerActive && timerRunning) {
            // Re-bases the running timers so menu time is not counted. Example: the timer started
            // at second 100 and the last update saw 104, so 4 s were used; the menu closes at 160,
            // timerStartTime becomes 156, and 6 of the 10 s remain.
            long d = timerNowTime - timerStartTime;
            timerStartTime = (System.currentTimeMillis() / 1000L) - d;
        }
        // The shield and the double-shot wait shift the same way, from their last seen seconds.
        if (shieldActive) {
           long e = shieldNowTime - shieldStartTime;
            shieldStartTime = (System.currentTimeMillis() / 1000L) - e;
        }
        // Only while the double-shot wait is running, not once the double shot is ready or active.
        if (!sheepSpeedActive && sheepReady == true) {
            long f = nowSeconds - speedStartTime;
            speedStartTime = (System.currentTimeMillis() / 1000L) - f;
        }
	}
}
	// =======================
	// 道具消耗统一处理
	// =======================
private void removeOneProp(int propIndex)
{
// Each consumed prop counts toward useProps and adds 1000 to both the total score and the
// per-stage scores2. Example: 3 props and a score of 5200 become 2 props and 6200.
app.props[propIndex].setCount(app.props[propIndex].getCount() - 1);
(ownSheep).useProps = (ownSheep).useProps + 1;
propsShown = (ownSheep).useProps;
(ownSheep).scores = (ownSheep).scores + 1000;
(ownSheep).scores2 = (ownSheep).scores2 + 1000;
scoreShown = (ownSheep).scores;
score2Shown = (ownSheep).scores2;
}

/**
 * Draws one frame from the current state. It also advances the scroll offsets, cloud positions,
 * ladder-top animation and tutorial blink, and in tutorial mode it drives the tip chain, so each
 * paint changes state as well as each update. Order: backdrop, HUD and prop counts, sprites,
 * effect rings, prop timer icons, then the tutorial popups.
 */
public final void paint(GameGraphics g) 
{
    int i;
    int width;

    // Images are fetched from ImageBank each frame; releaseImages frees them when the screen is
    // left.
    Image wallLeft = ImageBank.getImage(ImageBank.WALL_LEFT);
    Image stageBackdrop1 = ImageBank.getImage(ImageBank.STAGE_BACKDROP1);
    Image stageBackdrop2 = ImageBank.getImage(ImageBank.STAGE_BACKDROP2);
    Image stageBackdrop3 = ImageBank.getImage(ImageBank.STAGE_BACKDROP3);
    Image groundStrip = ImageBank.getImage(ImageBank.GROUND_STRIP);
    Image sheepSkinLabel = ImageBank.getImage(ImageBank.SHEEP_SKIN_LABEL);
    Image playerPanel = ImageBank.getImage(ImageBank.PLAYER_PANEL);
    Image scoreBoard = ImageBank.getImage(ImageBank.SCORE_BOARD);
    Image obstacleUp = ImageBank.getImage(ImageBank.OBSTACLE_UP);
    Image obstacleDown = ImageBank.getImage(ImageBank.OBSTACLE_DOWN);
    Image arrowSign = ImageBank.getImage(ImageBank.ARROW_SIGN);
    Image wolfRow = ImageBank.getImage(ImageBank.WOLF_ROW);

    Image winLabel = ImageBank.getImage(ImageBank.WIN_LABEL);
    Image stageTitle = ImageBank.getImage(ImageBank.STAGE_TITLE);
    Image stageSkin = ImageBank.getImage(ImageBank.STAGE_SKIN);
    Image livesLabel = ImageBank.getImage(ImageBank.LIVES_LABEL);
    Image hitLabel = ImageBank.getImage(ImageBank.HIT_LABEL);

    // 奖励关卡背景元素
    Image mountainLayer = ImageBank.getImage(ImageBank.MOUNTAIN_LAYER);
    Image cloudChain = ImageBank.getImage(ImageBank.CLOUD_CHAIN);
    Image grassRow = ImageBank.getImage(ImageBank.GRASS_ROW);
    Image tileLayer = ImageBank.getImage(ImageBank.TILE_LAYER);

    Image sheepSprite = ImageBank.getImage(ImageBank.SHEEP_SPRITE); // 5 帧横排
    Image timerDigits = ImageBank.getImage(ImageBank.TIMER_DIGITS); // 8 帧横排
    Image tipBar = ImageBank.getImage(ImageBank.TIP_BAR);
    Image timerBack = ImageBank.getImage(ImageBank.TIMER_BACK);
    Image effectsSheet = ImageBank.getImage(ImageBank.EFFECTS_SHEET);
    Image effectsSheet2 = ImageBank.getImage(ImageBank.EFFECTS_SHEET2); // 2 帧闪烁

    g.drawImage(wallLeft, 0, 0, 20);
    // The sheep strip holds five equal frames side by side, so frame n starts at n * spriteFrameW.
    int spriteFrameW = sheepSprite.getWidth() / 5;
    int spriteFrameH = sheepSprite.getHeight();

    // 奖励关卡的滚动背景
    if ((bonusMode && !stageFinished) || levelCleared) 
    {
        // 固定的云
    	g.drawImage(cloudChain, 50, 80, 20);
        // This branch runs while a bonus stage is in progress, and also from a bonus stage's end
        // until its clear screen, because levelCleared keeps it after bonusMode falls.
        g.drawImage(cloudChain, 216, 80, 20);
        g.drawImage(cloudChain, 404, 140, 20);
        for(i=0;i<4;i++)
        {
        	g.drawImage(grassRow, 0+i*60, 90, 20);
        	g.drawImage(cloudChain, 0+i*60, 80, 20);
        }
                
        // 上下两条循环滚动的图层
        width = mountainLayer.getWidth();
        int height = mountainLayer.getHeight();
        // f_minus is how far the layer can slide before its edge would enter the screen.
        int f_minus = width - SCREEN_WIDTH;
        // Each frame moves the source window by one pixel; past f_minus the window wraps and is
        // drawn in two slices. Example with a 700-px layer on a 640-px screen: f_minus is 60, and
        // at offset 70 the first slice starts at source x 630 and is 10 px wide at x 0, while the
        // second is source 0 to 630 drawn from x 10.
        backdropScroll2 = (backdropScroll2 + 1) % width;
        if (backdropScroll2 <= f_minus) 
        {
        	g.drawRegion(mountainLayer, f_minus - backdropScroll2, 0, SCREEN_WIDTH, height, 0, 0, -6, 20);
        } 
        else 
        {
        	g.drawRegion(mountainLayer, width - backdropScroll2, 0, SCREEN_WIDTH - (width - backdropScroll2), height, 0, 0, -6, 20);
        	g.drawRegion(mountainLayer, 0, 0, width - backdropScroll2, height, 0, SCREEN_WIDTH - (width - backdropScroll2), -6, 20);
        }

        // Same wrap for the second copy of the mountain layer, drawn lower on the screen.
        backdropScroll4 = (backdropScroll4 + 1) % width;
        if (backdropScroll4 <= f_minus) 
        {
        	g.drawRegion(mountainLayer, f_minus - backdropScroll4, 0, SCREEN_WIDTH, height, 0, 0, 484, 20);
        } 
        else 
        {
        	g.drawRegion(mountainLayer, width - backdropScroll4, 0, SCREEN_WIDTH - (width - backdropScroll4), height, 0, 0, 484, 20);
        	g.drawRegion(mountainLayer, 0, 0, width - backdropScroll4, height, 0, SCREEN_WIDTH - (width - backdropScroll4), 484, 20);
        }
        // 更新云层位置

        int cloudW = cloudChain.getWidth();
        // Each cloud restarts at the right edge only once its whole width is past the left edge.
        if (cloudScroll1 + cloudW <= 0) 
        {
        	cloudScroll1 = Config.SCREEN_WIDTH;
        } else 
        {
        	cloudScroll1--;
        }

        if (cloudScroll2 + cloudW <= 0) 
        {
        	cloudScroll2 = Config.SCREEN_WIDTH;
        } else 
        {
        	cloudScroll2--;
        }

        if (cloudScroll3 + cloudW <= 0) 
        {
        	cloudScroll3 = Config.SCREEN_WIDTH;
        } else 
        {
        	cloudScroll3--;
        }

        g.drawImage(cloudChain, cloudScroll1, 152, 20);
        g.drawImage(cloudChain, cloudScroll2, 180, 20);
        g.drawImage(cloudChain, cloudScroll3, 265, 20);

        width = tileLayer.getWidth();
        int thin = tileLayer.getHeight();

        // The tile layer scrolls the other way. Its window starts at the offset itself; past width
        // - SCREEN_WIDTH the first slice runs to the layer's end and the second restarts from its
        // left edge.
        backdropScroll1 = (backdropScroll1 + 1) % width;
        if (backdropScroll1 <= width - SCREEN_WIDTH) 
        {
        	g.drawRegion(tileLayer, backdropScroll1, 0, SCREEN_WIDTH, thin, 0, 0, -23, 20);
        } 
        else 
        {
        	g.drawRegion(tileLayer, backdropScroll1, 0, width - backdropScroll1, thin, 0, 0, -23, 20);
        	g.drawRegion(tileLayer, 0, 0, backdropScroll1, thin, 0, width - backdropScroll1, -23, 20);
        }

        backdropScroll3 = (backdropScroll3 + 1) % width;
        if (backdropScroll3 <= width - SCREEN_WIDTH) 
        {
        	g.drawRegion(tileLayer, backdropScroll3, 0, SCREEN_WIDTH, thin, 0, 0, 496, 20);
        } 
        else 
        {
        	g.drawRegion(tileLayer, backdropScroll3, 0, width - backdropScroll3, thin, 0, 0, 496, 20);
        	g.drawRegion(tileLayer, 0, 0, backdropScroll3, thin, 0, width - backdropScroll3, 496, 20);
        }

        g.drawImage(stageBackdrop1, 491, 0, 20);
        g.drawImage(stageTitle, 503, 18, 20);
        // checkStageClear advances bonusLevel (while it is below 7) at the moment it sets
        // stageFinished, hence the minus one while stageFinished holds.
        if (stageFinished) 
        {
        	drawScore(g, bonusLevel - 1, 523 + winLabel.getWidth() + 30, 20);
        } 
        else 
        {
        	drawScore(g, bonusLevel, 523 + winLabel.getWidth() + 30, 20);
        }
        drawScore(g, (ownSheep).lifeNum, 557 + hitLabel.getWidth() + 10, 147);

        g.drawImage(hitLabel, 557, 147, 20);

        // Odd bonus stages count the wolves left to stop; even ones count the shots left on the
        // red wolf.
        if (bonusLevel % 2 == 1) {
            // 剩余需击中的狼数
            int remaining;
            if (!stageFinished) {
                // Example: 16 required, 10 hit and 3 escaped leaves 3. A count below zero is shown
                // as 0.
                remaining = bonusWolfTable[bonusLevel - 1][1]
                        - (ownSheep).hitNum
                        - wolvesEscaped;
                if (remaining < 0) {
                    remaining = 0;
                }
                g.drawImage(hitLabel, 50, 12, 20);
                drawScore(g, remaining, 55 + hitLabel.getWidth(), 12);
                
                g.drawImage(livesLabel, 12, 10, 20);
            } else {
                g.drawImage(hitLabel, 50, 12, 20);
                drawScore(g, 0, 55 + hitLabel.getWidth(), 12);
                g.drawRegion(tipBar, 0, 0, (tipBar.getWidth()) / 3, tipBar.getHeight(), 0, 12, 2, 20);
            }
        } else {
            int remaining = 0;
            if (!stageFinished) {
                if (wolfPack.redWolf != null) {
                    // Sixteen shots end an even bonus stage in checkStageClear. Before the red
                    // wolf exists, the count shows 0.
                    remaining = 16 - wolfPack.redWolf.shotCount;
                    if (remaining < 0) {
                        remaining = 0;
                    }
                }
                g.drawImage(hitLabel, 50, 12, 20);
                drawScore(g, remaining, 55 + hitLabel.getWidth(), 12);
                g.drawRegion(tipBar, 0, 0, (tipBar.getWidth()) / 3, tipBar.getHeight(), 0, 12, 2, 20);
            } else {
                g.drawImage(hitLabel, 50, 12, 20);

                drawScore(g, 0, 55 + hitLabel.getWidth(), 12);
                g.drawImage(livesLabel, 12, 10, 20);
            }
        }
        
    } else {

        // 普通关卡

        if (cloudX1 + stageBackdrop2.getWidth() > 0) {
            // The two normal-stage clouds drift at 1 and 2 px per frame. Each gets a new random
            // height from RandomUtil.nextInt(0, 114) when it restarts at the right edge.
            cloudX1--;
        } else {
            cloudY1 = RandomUtil.nextInt(0, 114);
            cloudX1 = Config.SCREEN_WIDTH;
        }
        g.drawRegion(stageBackdrop2,0,0,stageBackdrop2.getWidth(), stageBackdrop2.getHeight(),0, cloudX1, cloudY1,20);

        if (cloudX2 + stageBackdrop3.getWidth() > 0) {
            cloudX2 -= 2;
        } else {
            cloudY2 = RandomUtil.nextInt(0, 114);
            cloudX2 = Config.SCREEN_WIDTH;
        }

        g.drawRegion(stageBackdrop3, 0, 0,stageBackdrop3.getWidth(),stageBackdrop3.getHeight(), 0, cloudX2, cloudY2, 20);
        g.drawImage(groundStrip, 0, 499, 20);
        g.drawImage(playerPanel, 0,72, 20);
        // Four rows, 89 px apart, of labels and wolf rows on the player panel.
        for (i = 0; i < 4; i++) {
        	g.drawImage(sheepSkinLabel, 377, 153 + i * 89, 20);
        	g.drawImage(wolfRow, 426, 183 + i * 89, 20);
        }

        g.drawImage(stageBackdrop1, 491, 0, 20);
        // The tutorial shows its own title image instead of the level number.
        if (GameApp.teachMode) {
        	g.drawImage(effectsSheet, 523, 18, 20);
        } else {
        	g.drawImage(winLabel, 523, 18, 20);
            // checkStageClear advances level when it marks the stage finished, so the finished
            // level is level - 1.
            if (stageFinished) {
            	drawScore(g, level - 1, 523 + winLabel.getWidth() + 10, 20);
            } else {
            	drawScore(g, level, 523 + winLabel.getWidth() + 10, 20);
            }
        }
        drawScore(g, (ownSheep).lifeNum, 557 + hitLabel.getWidth() + 10, 147);
        
        // Next, the sheep at the ladder top is drawn while an even level runs, or after an odd
        // level other than 1 ends until its clear screen appears.
        g.drawImage(hitLabel, 557, 147, 20);
   
        // 偶数关卡进行中（或奇数关卡刚结束）时显示梯子顶部的喜羊羊
        if (level % 2 == 0 && !stageFinished || (level != 1 && level % 2 == 1 && stageFinished)) 
        {
            // slideActive is set by handleWolfLost and cleared by loseLife.
            if (slideActive)
            {
                // Slide: x grows by 10 and y by 5 per frame until x reaches 310, then the sprite
                // falls 10 px per frame on frame 4. From 256, x 266 and 276 use frame 2, 286 and
                // 296 frame 3, 306 and 316 frame 4; after that it only falls.
                if (wolfStartX < 256 + 54)
                {
                	wolfStartX = wolfStartX + 10;
                	wolfStartY += 5;
                    if (wolfStartX <= 256+20)
                    {
                    	wolfFrame = 2;
                    }
                    else if (wolfStartX <= 256+40) 
                    {
                    	wolfFrame = 3;
                    }
                    else
                    {
                    	wolfFrame = 4;
                    }
                } 
                else 
                {
                	wolfStartY = wolfStartY + 10;
                	wolfFrame = 4;
                }
                g.drawRegion(sheepSprite, wolfFrame*spriteFrameW, 0, spriteFrameW, spriteFrameH, 0, wolfStartX, wolfStartY, 20);
             //发生碰撞 生命-1
                if (ownSheep.state == 0 && GameUtil.intersects((ownSheep).posX, (ownSheep).posY, (ownSheep).width, (ownSheep).height, wolfStartX, wolfStartY, spriteFrameW, spriteFrameH)) 
                {
                	// Only a living sheep can be hit. loseLife also ends the slide, so the next
                	// frame returns to the idle pose at 256, 27.
                	loseLife();
                }
            }
            else 
            {
            	// The idle pose is re-anchored every frame, so the +5 nudges below are offsets
            	// from 256 and do not add up.
            	wolfStartX = 256;
            	wolfStartY = 27 ;
                // With one flag the pose is a still frame 0. With all four flags set no branch
                // runs, and the last frame stays.
                if (wolf1Active && !wolf2Active && !wolf3Active && !wolf4Active) 
                {
                	wolfFrame = 0;
                }
                if (wolf1Active && wolf2Active && !wolf3Active && !wolf4Active) {
                    // Two flags: the counter rises from 0 to 4, and the next frame flips between
                    // frames 0 and 1, so each pose lasts five frames. Frame 1 is drawn 5 px to the
                    // right.
                    if (frameCounter < 4) 
                    {
                    	frameCounter++;
                    } else 
                    {
                    	wolfFrame = (wolfFrame + 1) % 2;//动画效果
                    	frameCounter = 0;
                    }
                    if (wolfFrame == 1) {
                    	wolfStartX += 5;
                    } else {
                    	wolfStartX = 256;
                    }
                }
                if (wolf1Active && wolf2Active && wolf3Active && !wolf4Active) {
                    // Three flags: same timing, cycling through frames 0, 1 and 2, with frames 1
                    // and 2 shifted 5 px.
                    if (frameCounter < 4) 
                    {
                    	frameCounter++;
                    } else 
                    {
                    	wolfFrame = (wolfFrame + 1) % 3;//动画效果
                    	frameCounter = 0;
                    }
                    if (wolfFrame > 0) {
                    	wolfStartX += 5;
                    } else {
                    	wolfStartX = 256;
                    }
                }
                g.drawRegion(sheepSprite, wolfFrame*spriteFrameW, 0, spriteFrameW, spriteFrameH, 0, wolfStartX, wolfStartY, 20);
            }
        }

        // Example: level 3 needs 40 hits; with 12 hits the HUD shows 28. Once the stage is
        // finished the HUD shows 0.
        int remaining = levelWolfTable[level - 1][1]
                - (ownSheep).hitNum;
        if (remaining < 0) {
            remaining = 0;
        }
        if (!stageFinished) 
        {
        	g.drawImage(hitLabel, 45, 12, 20);
        	drawScore(g, remaining, 55 + hitLabel.getWidth(), 12);
            g.drawImage(livesLabel, 12, 10, 20);
        } 
        else 
        {
        	g.drawImage(hitLabel, 45, 12, 20);
        	drawScore(g, 0, 55 + hitLabel.getWidth(), 12);
        	g.drawImage(livesLabel, 12, 10, 20);
        }
        
    }

    // 跟随喜羊羊上下移动的绳索
    if (ownSheep.state == 0) 
    {
    	// Rope pieces: the upper piece is clipped to posY - 160 px tall and the lower one is drawn
    	// at posY - 10. Example: a sheep at y 300 gives a 140-px upper piece and the lower piece
    	// at y 290.
    	groundTop = ownSheep.posY - 160;
    	groundBottom = ownSheep.posY - 10;
    }
    g.drawImage(arrowSign, 399, 135, 20);
    g.drawRegion(obstacleUp, 0,0,obstacleUp.getWidth(),groundTop, 0, 379, 154, 20);

    g.drawRegion(obstacleDown, 0, 0,obstacleDown.getWidth(), obstacleDown.getHeight(),0,342, groundBottom, 20);

    g.drawImage(scoreBoard, 374, 132, 20);
    // 分数按位数调整起始位置
    if ((ownSheep).scores > 99999) 
    {
    	// Start x by score length: above 99999 the score starts at 521, below 1000 at 545, and
    	// otherwise at 534.
    	drawScore(g, (ownSheep).scores, 521, 89);
    } else if ((ownSheep).scores < 1000) 
    {
    	drawScore(g, (ownSheep).scores, 545, 89);
    } else 
    {
    	drawScore(g, (ownSheep).scores, 534, 89);
    }
    g.drawImage(stageSkin, 517, 142, 20);

    // Two columns of four prop slots, 71 px apart. The column at x 504 holds labels 0 to 3 and the
    // one at x 574 labels 4 to 7, the same order propIndexOf gives. Each slot's icon is frame 2i
    // or 2i+1 of the eight-frame strip, 45 px below its label.
    int digitW = timerDigits.getWidth() / 8;
    int digitH = timerDigits.getHeight();
    for (i = 0; i < 4; i++) 
    {
    	// width is reused here as the slot's y.
    	width = 195 + i * 71;
    	drawTimer(g, i, 504, width);
    	g.drawRegion(timerDigits, (i + i) * digitW, 0, digitW, digitH, 0, 504, (width + 45), 20);
    	drawTimer(g, 4 + i, 574, width);
    	g.drawRegion(timerDigits, (i + i + 1) * digitW, 0, digitW, digitH, 0, 574, (width + 45), 20);
    }

    int backW = timerBack.getWidth() / 2;
    int backH = timerBack.getHeight();
    int handW = effectsSheet2.getWidth() / 2;
    int handH = effectsSheet2.getHeight();
    g.drawRegion(timerBack, 0, 0, backW, backH, 0, 527, 476, 20);
    // 教学模式下闪烁指示要使用的道具
    if (GameApp.teachMode) 
    {
        // Blink: frame 0 for three frames, then frame 1 for one, as the counter runs 1, 2, 3 and
        // then resets.
        if (tipFrameCounter < 3) {
        	tipFrameCounter++;
        	tipFrame = 0;
        } else {
        	tipFrameCounter = 0;
        	tipFrame = 1;
        }
        if(comboTipVisible)
        {
        	// The hand sits over the combo slot at y 226; the one below sits over the harp slot at
        	// y 166.
        	g.drawRegion(effectsSheet2, tipFrame * handW, 0, handW, handH, 0, 555, 226, 20);
        }
        if(ladderTipVisible)
        {
        	g.drawRegion(effectsSheet2, tipFrame * handW, 0, handW, handH, 0, 555, 166, 20);
        }
    }

    // 道具剩余数量
    for(i=0;i<4;i++) 
    {
        for (int j = 0; j < 2; j++) 
        {
            // Counts are read from app.props through propIndexOf(row, column), in the same layout
            // as the labels.
            String number = String.valueOf(app.props[propIndexOf(i, j)].getCount());
            int oldColor = g.getColor();
            app.setFont(19, true);
            // One-digit counts get a 10-px backing box. Wider counts move 7 px left onto a 16-px
            // box so the text fits.
            if (app.props[propIndexOf(i, j)].getCount() < 10) {
            	g.setColor(0); 
            	GameUtil.fillRect(g, 551 + j * 70, 193 + i * 71 + 3, 10 , 13);
            	g.setColor(16777215); 
            	g.drawString(number, 551 + j * 70, 193 + i * 71, 20);
            } 
            else 
            {
            	g.setColor(0);
            	GameUtil.fillRect(g, 551 + j * 70 - 7, 193 + i * 71 + 3, 16, 13);
            	g.setColor(16777215); 
            	g.drawString(number, 551 + j * 70 - 7, 193 + i * 71, 20);
            }
            // Color and font are restored after each count so later drawing is not affected.
            g.setColor(oldColor);
            app.resetFont();
        }
    }

    // 背景已绘制完成，接下来按顺序绘制各模块
    backdrop.draw(g, ownSheep);
    // Sprites follow the scenery in back-to-front order: wolves and balloons, fruits, bombs,
    // darts, lasers, the sheep, gas balls, the red wolf if it exists, bubbles, then projectile
    // effects.
    wolfPack.drawWolves(g);
    wolfPack.drawBalloons(g, itemManager);
    itemManager.drawFruits(g);
    itemManager.drawBombs(g);
    itemManager.drawDarts(g);
    itemManager.drawLasers(g);
    Projectile.drawSheep(g, ownSheep);
    itemManager.drawGasBalls(g, ownSheep);
    if (wolfPack.redWolf != null) {
    	wolfPack.drawRedWolf(g, itemManager);
	}
    itemManager.drawBubbles(g, ownSheep);
    itemManager.drawEffects(g);

    // The effect rings are drawn in full every frame, skipping nulls.
    for (int n = 0; n < popEffects.length; n++) {
        if (popEffects[n] != null) 
        {
            SheepEffect se = popEffects[n];
            se.drawPop(g);
        }
    }

    // 分数提示
    for (int n = 0; n < scoreEffects.length; n++) {
        if (scoreEffects[n] != null) 
        {
            SheepEffect se = scoreEffects[n];
            se.drawScore(app, g, se.score);
        }
    }

    for (int n = 0; n < dropEffects.length; n++) {
        if (dropEffects[n] != null) 
        {
            SheepEffect se = dropEffects[n];
            se.drawDrop(g);
        }
    }

    // 道具使用效果
    for (int n = 0; n < shootEffects.length; n++) {
        if (shootEffects[n] != null) 
        {
            SheepEffect se = shootEffects[n];
            se.drawProp(g, se.propIndex);
        }
    }

    // 绘制道具倒计时
    Image img2 = ImageBank.getImage(ImageBank.PROP_TIMER_ICONS);
    // Prop timer icons are frames of an eight-frame strip: frame 0 for the timer, 2 for the shield
    // and 5 for the combo.
    app.setFont(30, true);
    int oldColor2 = g.getColor();
    g.setColor(16711680);

    int width2 = img2.getWidth() / 8;
    int height = img2.getHeight();

    int initialX = 370;
    int offset = 370;

    if (timerActive && timerRunning) 
    {
        // Icons sit in 60-px slots. The combo icon always takes x 430, and the timer moves
        // left to make room for it and the shield; with all three active, the timer is at 310 and
        // shield at 370.
        if (doubleShootActive && shieldActive)
        {
            initialX = 370 - 60;
        } 
        else if (doubleShootActive && !shieldActive)
        {
            initialX = 370;
        } 
        else if (!doubleShootActive && !shieldActive)
        {
            // The timer alone sits at 430; with only the combo or only the shield beside it, it
            // sits at 370.
            initialX = 370 + 60;
        } 
        else if (!doubleShootActive && shieldActive)
        {
            initialX = 370;
        }
        int n;
        // Seconds left are timerDuration minus the elapsed time, and one-digit values get a larger
        // x offset, 15 instead of 5. Example: started at second 100 with now at 103 leaves 7,
        // drawn at x + 15.
        if((timerDuration - (timerNowTime - timerStartTime))<10) 
        {
        	n=15;
        }else 
        {
        	n=5;
        }
        g.drawRegion(img2, 0, 0, width2, height, 0, initialX, 4, 20);
        drawScore(g, (int) (timerDuration - (timerNowTime - timerStartTime)), initialX +n, 46);
    }

    if (shieldActive) 
    {
        // The shield icon sits at 370 when the combo icon holds 430, otherwise at 430 itself. With
        // the timer also shown, it sits right of the timer.
        if (doubleShootActive && timerActive)
        {
            offset = 370;
        } 
        else if (doubleShootActive && !timerActive)
        {
            offset = 370;
        } 
        else if (!doubleShootActive && !timerActive) 
        {
            offset = 370 + 60;
        } 
        else if (!doubleShootActive && timerActive)
        {
            offset = 370 + 60;
        }
        int n;
        // Counts down from 30 to 0, since update drops the shield only once more than 30 s have
        // passed; one-digit values get a 10-px offset.
        if((shieldDuration - (shieldNowTime - shieldStartTime))<10) 
        {
        	n=10;
        }else 
        {
        	n=5;
        }
        
        g.drawRegion(img2, 2 * width2, 0, width2, height, 0, offset, 5, 20);
        drawScore(g, (int) (shieldDuration - (shieldNowTime - shieldStartTime)), offset + n, 46);
    }

    if (doubleShootActive) 
    {
        g.drawRegion(img2, 5 * width2, 0, width2, height, 0, 370 + 60, 5, 20);
    }
    app.resetFont();
    g.setColor(oldColor2);

    // 教学关卡按时间依次弹出提示对话框
    if(GameApp.teachMode) 
    {
    	// Tutorial chain, one step per paint. A pending step shows its text, clears the previous
    	// step's done flag and starts its own clock. The done checks at the end raise the next
    	// pending flag once a step has been up long enough, so each tip appears on the paint after
    	// its delay passes.
    	introNowSec= System.currentTimeMillis() / 1000L;
    	moveTipNowSec= System.currentTimeMillis() / 1000L;
    	comboTipNowSec= System.currentTimeMillis() / 1000L;
    	ladderTipNowSec= System.currentTimeMillis() / 1000L;
    	TipPopup dlg = UiFactory.getInstance().getTipPopup();
        // introPending starts true and resetGame restores it, so the welcome text opens every
        // tutorial run.
        if (introPending) {
        	dlg.setText("欢迎进入教学关卡，按确认键#W继续教学，按0键#W退出教学关卡。");
        	dlg.show();
        	introPending = false;
        	introDone = true;
        	introStartSec = System.currentTimeMillis() / 1000L;
        }
        
        if (moveTipPending) {
        	dlg.setText("按上下键#W移动喜羊羊，按确认键#W发射飞镖，击中灰太狼身上的气球阻止灰太狼降落");
        	dlg.show();
        	moveTipPending = false;
        	introDone = false;
        	moveTipDone = true;
        	moveTipStartSec = System.currentTimeMillis() / 1000L;
        }
        
        if (comboTipPending) {
        	dlg.setText("想让飞镖的威力更大吗？按数字键4#W使用道具连发。");
        	dlg.show();
        	comboTipPending = false;
        	moveTipDone = false;
        	// Also starts the blinking hand over the combo slot; using the combo prop hides it.
        	comboTipVisible = true;
        	comboTipDone = true;
        	comboTipStartSec = System.currentTimeMillis() / 1000L;
        }
        
        if (ladderTipPending) {
        	dlg.setText("梯子上爬满灰太狼会威胁到喜羊羊的安全。按数字键2#W使用道具驱狼竖琴清除掉成功降落的灰太狼。");
        	dlg.show();
        	ladderTipPending = false;
        	comboTipDone = false;
        	ladderTipVisible = true;
        	ladderTipDone = true;
        	ladderTipStartSec = System.currentTimeMillis() / 1000L;
        }

        if (readyTipPending) {
        	dlg.setText("恭喜你，你已经可以独自面对接下来的挑战了。按数字键#W使用它们。记住，道具没有了可以去商城去购买。");
        	dlg.show();
        	readyTipPending = false;
        	ladderTipDone = false;
        	// The final step ends the tutorial and builds a fresh game. resetGame must run before
        	// the new objects are made, because it clears the old itemManager and wolfPack in
        	// place and nulls ownSheep.
        	GameApp.teachMode = false;//教学完毕
        	resetGame();
        	itemManager = new Projectile(this);
        	backdrop = new Backdrop();
        	wolfPack = new WolfPack();
        	ownSheep = Backdrop.createSheep();
            app.status = 2;
        }
        // 上一条提示显示一段时间后出现下一条
        if (ladderTipDone && (ladderTipNowSec - ladderTipStartSec) > 10) 
        {
        	// The delays use strict >, so the welcome moves on after 6 whole seconds, the move tip
        	// after 8, and the combo and ladder tips after 11.
        	readyTipPending=true;
        }
        
        if (comboTipDone && (comboTipNowSec - comboTipStartSec) > 10) 
        {
        	ladderTipPending=true;
        }
        
        if (moveTipDone && (moveTipNowSec - moveTipStartSec) > 7) 
        {
        	comboTipPending=true;
        }
        
        if(introDone && (introNowSec - introStartSec)>5) 
        {
        	moveTipPending = true;
        }
    }
}

/**
 * One game tick: the prompts for levels 1 and 2, dart timing, the double-shot wait, prop expiry,
 * wave and red-wolf spawning, then stage clear, the collision checks, cleanup, ladder handling,
 * the wolf attack and game end. checkStageClear runs before the hit checks, so hits scored in this
 * tick are judged on the next one.
 */
public final void update() 
{
    int n;

    // 第一关有多只狼登上梯子时提示使用驱狼竖琴
    if(!GameApp.teachMode&&!bonusMode&&level == 1&& !stageFinished && moveTipShown && wolf1Active && wolf2Active) 
	{
    	// Level-1 prompt, shown while the first two ladder flags are up. An answer of 0 uses a
    	// harp if one is owned and otherwise offers the shop. Unlike the key path, it ignores
    	// all-pass mode. moveTipShown drops afterwards, whatever the answer.
    	ConfirmDialog tipDialog = UiFactory.getInstance().getConfirmDialog();
    	tipDialog.setText("已经有多只狼逃脱，是否使用道具驱狼竖琴清除掉成功降落的灰太狼?");
    	int choice = tipDialog.show();
    	if(choice == 0) 
    	{
    		n = app.gameState.propKeys[4] - 53;
            System.out.println("propNum:" + app.props[n].getCount());
            
            if (app.props[n].getCount() > 0) // 有道具
            {
            	harpActive = true;
            	harpStart = System.currentTimeMillis() / 1000L;
            	
            	// 消耗道具
            	removeOneProp(n);
            	addShootEffect(n);
            }else 
            {
            	tipDialog.setText("道具数量不足，是否去商城购买?");
            	int choice2=tipDialog.show();
            	if(choice2 == 0) 
            	{
            		app.prepareShop();
            		new ShopScreen(app).show();
            	}
           }
    	}
    	moveTipShown = false;
	}
    // 第二关提示使用连发道具
    if(!GameApp.teachMode&&!bonusMode&&level == 2&& !stageFinished && comboTipShown && !doubleShootActive) 
	{
    	// Level-2 prompt: comboTipShown is raised after each clear screen, so the offer appears
    	// when level 2 begins and is dropped after one answer.
    	ConfirmDialog tipDialog = UiFactory.getInstance().getConfirmDialog();
    	tipDialog.setText("是否使用连发道具，让飞镖发挥更大的威力。");
    	int choice = tipDialog.show();
    	if(choice == 0) 
    	{
    		n = app.gameState.propKeys[5] - 53;
            
            if (app.props[n].getCount() > 0) // 有道具
            {
            	doubleShootActive = true;
            	
            	// 消耗道具
            	removeOneProp(n);
            	addShootEffect(n);
            }else 
            {
            	tipDialog.setText("道具数量不足，是否去商城购买?");
            	int choice2=tipDialog.show();
            	if(choice2 == 0) 
            	{
            		app.prepareShop();
            		new ShopScreen(app).show();
            	}
           }
    	}
    	comboTipShown = false;
	}
	shotNow = System.currentTimeMillis();
	// 发射间隔已过，允许再次发射
	if(!canShoot && shotNow - shotStart >= shotInterval) 
	{
		canShoot = true;
	}
	// 延迟补发第二支飞镖
	if (secondDartQueued && (shotNow - shotStart) >= secondDartDelay) {
		// The delayed second dart fires 200 ms after shotStart for a normal shot taken without the
		// combo prop.
		itemManager.createDart(ownSheep, 0);
		(ownSheep).shotCount += 1;
		
		secondDartQueued = false;
	}
	batchNow = System.currentTimeMillis();
	// 连发：第一支
	if(doubleShootActive && doubleShootReady && (batchNow - batchStart)>= batchInterval) 
	{
		// Only one combo dart can fire per tick: each sets batchStart to now, while batchNow was
		// read earlier, so the next check sees a difference of zero or less. With a press at 0 ms
		// they fire near 100, 200 and 300 ms, or later if ticks are slower.
		itemManager.createDart(ownSheep, 0);	
        (ownSheep).shotCount += 1;
        
    	batchQueued1 = true;
		doubleShootReady = false;
    	batchStart = System.currentTimeMillis();
    }
	// 连发：第二支
	if (doubleShootActive && batchQueued1 && (batchNow - batchStart) >= batchInterval) 
	{
        itemManager.createDart(ownSheep, 0);
        (ownSheep).shotCount += 1;
        
    	batchQueued2 = true;
    	batchQueued1=false;
    	batchStart = System.currentTimeMillis();
    }
	// 连发：第三支
	if (doubleShootActive && batchQueued2 && (batchNow - batchStart) >= batchInterval) 
	{
        itemManager.createDart(ownSheep, 0);
        (ownSheep).shotCount += 1;
        
    	batchQueued2 = false;
    	batchStart = System.currentTimeMillis();
    }
    // Double-shot wait: outside the tutorial and bonus stages, it ends lifeBonusDelay seconds
    // after speedStartTime. The shot then becomes active only once the sheep's posY is 190 or
    // less.
    nowSeconds = System.currentTimeMillis() / 1000L;

	// 等待时间到，准备出现双发状态
    if (!GameApp.teachMode&&!bonusMode&&sheepReady && nowSeconds - speedStartTime >= lifeBonusDelay)
    {
    	sheepSpeedReady = true;
    	sheepReady = false;
    }
    
    if (sheepSpeedReady && ownSheep.posY <= 190) 
    {
    	sheepSpeedActive = true;
    	sheepSpeedReady = false;
    }
    timerNowTime = System.currentTimeMillis() / 1000L;
    // 计时道具到时后失效
    if (timerRunning && timerActive && timerNowTime - timerStartTime >= timerDuration)
    {
    	// Expires when the elapsed time reaches 10 s: started at second 100, it is off at 110.
    	timerActive = false;
    	timerRunning = false;
    }
    // 护盾到时后失效
    shieldNowTime = System.currentTimeMillis() / 1000L;
    // shieldStartTime starts at 0, so the shield reads as expired until it is set. It then lasts
    // more than shieldDuration (30) s.
    if (shieldNowTime - shieldStartTime > shieldDuration)
    {
        shieldActive = false;
    }
    if (!timerRunning && timerActive) 
    {
        // A timer that is active but not running turns off once more than 3 s have passed since
        // timerStartTime.
        if (timerNowTime - timerStartTime > 3)
        {
        	timerActive = false;
        }
    }
    // 驱狼道具到时后失效
    harpNow = System.currentTimeMillis() / 1000L;
    // The harp stays on until more than 3 whole seconds pass: started in second 100, it is off at
    // second 104. While it is on, driveOffLadderWolves drives the ladder wolves off each update.
    if (harpNow - harpStart > harpDuration) 
    {
    	harpActive = false;
    }
    clearPropNow = System.currentTimeMillis() / 1000L;
    // The clear prop lasts until more than clearPropDuration (1) s pass: started at second 100, it
    // is still on at 101 and off at 102.
    if (clearPropNow - clearPropStart > clearPropDuration) 
    {
    	clearPropActive = false;
    }
    // stageNowTime feeds the one-second pauses after a stage end or game end.
    stageNowTime= System.currentTimeMillis() / 1000L;
    // 场上的狼都已出场后，按关卡间隔创建下一批狼
    if(allWolvesStopped()&&!stageFinished) 
	{
		// A new wave comes only when no wolf has moveState 0 (true for an empty pack), no stage
		// end is pending, and app.timePassed accepts the row's interval in ms; level 7 passes
		// 2000.
		if(!bonusMode) 
		{
            if (app.timePassed(levelWolfTable[level - 1][2] * 1000)) 
            {
                System.out.println("普通关卡创建一批狼");
                wolfPack.createWolves(level, wolfSpawnIndex, levelWolfTable[level - 1][3]);
                // Cycles through the level's entries in LEVEL_WAVES; the row's fourth column goes
                // to createWolves unchanged.
                wolfSpawnIndex = (short) ((wolfSpawnIndex + 1) % LEVEL_WAVES[level - 1].length);
            }
        } 
        else if (app.timePassed(bonusWolfTable[bonusLevel - 1][2] * 1000) && bonusLevel % 2 != 0) 
        {
            // Bonus waves come only in odd bonus stages; even ones get the red wolf instead.
            System.out.println("奖励关卡创建一批狼");
            wolfPack.createBonusWolves(bonusLevel, wolfSpawnIndex, bonusWolfTable[bonusLevel - 1][3]);
            wolfSpawnIndex = (short) ((wolfSpawnIndex + 1) % BONUS_WAVES[bonusLevel - 1].length);
        }
    }

    // 创建红太狼
    if (!stageFinished) 
    {
        // The red wolf is created when it is missing: in even bonus stages, and in odd normal
        // levels from 3 up.
        if (bonusMode) 
        {
            if (bonusLevel % 2 == 0 && wolfPack.redWolf == null) 
            {
                System.out.println("奖励关卡创建红太狼");
                wolfPack.redWolf = wolfPack.createRedWolf();
            }
        } else if (level % 2 != 0 && level != 1 && wolfPack.redWolf == null) 
        {
            System.out.println("普通关卡创建红太狼");
            wolfPack.redWolf = wolfPack.createRedWolf();
        }
    }

    checkStageClear();
    checkBulletHits(); // 飞镖碰撞检查
    checkLaserHits(); // 激光碰撞检查
    checkBubbleHits(); // 气泡碰撞检查
    checkBombHits(); // 炸弹击中喜羊羊检查
    checkGasBallHits(); // 气团碰撞检查
    checkDropHits(); // 清除登梯狼
    cleanupSprites(); // 移除移出屏幕或已死亡的精灵
    // handleWolfLost reacts to gameOver after cleanup, and its ladder-wolf removal comes before
    // removeEscapedWolves and driveOffLadderWolves at the end of the tick.
    handleWolfLost(); // 狼爬满梯子的处理
    
    // Wolf attacks happen on normal even levels from 4 on, once more than 3 s have passed since
    // the last one.
    wolfPack.attackNowTime = System.currentTimeMillis() / 1000L;
    if(!bonusMode&&level>=4&&level%2==0&&(wolfPack.attackNowTime - wolfPack.lastAttackTime) > 3) 
    {
    	wolfPack.launchAttack();
       	wolfPack.lastAttackTime= System.currentTimeMillis() / 1000L;
    }
 //生命值归零，游戏失败
    if ((ownSheep).lifeNum <= 0 && !gameEnded) 
    {
    	// Loss: lives are at zero or below. gameEnded blocks repeating this until the score screen
    	// clears it.
    	System.out.println("游戏失败:");
        gameEnded = true;
        gameWon = false;
        stageFinishTime = System.currentTimeMillis() / 1000L;
        
        // 保存数据
        try 
        {
            app.saveRecord();
        } 
        catch (Exception x) 
        {
            System.out.println("保存数据失败：" + x.getMessage());
        }
        
        app.endGame();
           
    } 
    else 
    {
        // Win: level passes 15 after level 15 is cleared; checkStageClear skips its clear screen
        // in that case.
        if (level > 15 && !gameEnded) {
            System.out.println("游戏成功：");
            gameEnded = true;
            gameWon = true;
            stageFinishTime = System.currentTimeMillis() / 1000L;
            
            // 保存数据并上报成绩
           
            try 
            {
                app.saveRecord();
            } 
            catch (Exception x) 
            {
                System.out.println("保存数据失败：" + x.getMessage());
            }
            
            try 
            {
                GameApp.uploadScore();
            } 
            catch (Exception x) 
            {
                System.out.println("上报积分失败：" + x.getMessage());
            }
            
           app.endGame();
        }
    }
    // 展示游戏结束画面
    if (gameEnded && (stageNowTime - stageFinishTime) > 1) 
    {
    	// Shown once more than one whole second has passed since the end, that is, two seconds
    	// later on the clock.
    	gameEnded = false;
        ScoreScreen scoreScreen= new ScoreScreen();
       
        // 显示分数界面并获取操作结果
        int result = scoreScreen.runScoreScreen(gameWon, ownSheep);
        
        // Result 1 returns to the main menu. Any other result starts a new game on this screen
        // with fresh sprites, in the same order the tutorial end uses.
        if (result == 1) {
            // 回到主菜单
        	app.status = 1;
        	resetGame();
        	releaseImages();
         
        } else {
            // 重新开始
        	resetGame(); // 先重置游戏状态
        	itemManager = new Projectile(this);
        	backdrop = new Backdrop();
        	wolfPack = new WolfPack(); // 重新创建狼群
        	ownSheep = Backdrop.createSheep(); // 重新创建喜羊羊
            app.status = 2;
        }
    }
    // Run last, so they see this tick's sheep state and harp state.
    removeEscapedWolves();
    driveOffLadderWolves();
}

// 驱狼道具生效时，把梯子上的狼标记为被驱赶
private void driveOffLadderWolves()
{
	// While the harp is on and the sheep is not dead, every ladder wolf (state 1) is switched to
	// state 3 on each tick and all ladder flags drop. Wolves that reach the ladder during the harp
	// are driven off as well.
	if ((ownSheep != null) && (ownSheep.state != -1) && harpActive) 
	{
		for (int x1 = wolfPack.wolves.size() - 1; x1 >= 0; x1--) 
		{
			Sprite t = (Sprite) wolfPack.wolves.elementAt(x1);
			if (t.state == 1) 
			{
				t.state = 3;
			}
		}
		wolf1Active = false;
		wolf2Active = false;
		wolf3Active = false;
		wolf4Active = false;
	}
}

// 添加道具使用效果
private void addShootEffect(int propIndex) 
{
	// Placed at the sheep's position, in the same 12-slot ring scheme as the other effects.
	SheepEffect s = new SheepEffect(ownSheep.posX, ownSheep.posY, propIndex);
	shootEffects[shootEffectIndex] = s;
	if (shootEffectIndex < shootEffects.length - 1) 
	{
		shootEffectIndex++;
	}
	else 
	{
		shootEffectIndex = 0;
	}
}

// 道具生效时清除正在降落的狼
private void checkDropHits() 
{
	// Clear prop: each descending wolf (moveState 1) not on the ladder is scored as a normal hit,
	// gets a drop effect and leaves the pack. Backward iteration keeps the indices valid across
	// removals.
	for (int s = wolfPack.wolves.size() - 1; s >= 0; s--) 
	{
		Sprite wolf = (Sprite) wolfPack.wolves.elementAt(s);
		if ((wolf.moveState == 1) && (wolf.state != 1) && GameScreen.clearPropActive) 
		{
			SheepEffect dropEffect = new SheepEffect(wolf.posX, wolf.posY);
			dropEffects[dropEffectIndex] = dropEffect;
			if (dropEffectIndex < dropEffects.length - 1) 
			{
				dropEffectIndex++;
			} 
			else 
			{
				dropEffectIndex = 0;
			}
			onWolfHit(wolf, null);
			wolfPack.wolves.removeElement(wolf);
			logHitState();
		}
	}
}

// 喜羊羊死亡时移除梯子上的狼
private void removeEscapedWolves() 
{
	// After the sheep dies, wolves on the ladder are removed on each tick until it is alive again.
	if ((ownSheep != null) && (ownSheep.state == -1)) 
	{
		for (int si = wolfPack.wolves.size() - 1; si >= 0; si--) 
		{
			Sprite wolf = (Sprite) wolfPack.wolves.elementAt(si);
			if (wolf.state == 1) 
			{
				wolfPack.wolves.removeElement(wolf);
			}
		}
	}
}

// 处理 gameOver 标志：扣命或开始滑落动画，并清除梯子上的狼
private void handleWolfLost() 
{
	// On odd normal levels the life is lost at once. On even levels and in bonus stages a slide
	// starts instead, which paint turns into a life loss on contact. Wolves in slots 1 to 4 are
	// then marked dead and leave the pack, and all ladder flags drop.
	if (gameOver) 
	{
		gameOver = false;
		if (!bonusMode)
		{
			if (level % 2 != 0) 
			{
				loseLife();   
			} 
			else 
			{
				slideActive = true;
			}
		} 
		else 
		{
			slideActive = true;
		}

		for (int i = wolfPack.wolves.size() - 1; i >= 0; i--) 
		{
			Sprite wolf = (Sprite) wolfPack.wolves.elementAt(i);
			if (wolf.slot == 1 || wolf.slot == 2 || wolf.slot == 3 || wolf.slot == 4) 
			{
				wolf.state = -1;
				wolf1Active = false;
				wolf2Active = false;
				wolf3Active = false;
				wolf4Active = false;
				wolfPack.wolves.removeElement(wolf);
			}
		}
	}
}

// 过关检查
private void checkStageClear() 
{
	// Normal stages clear on reaching the row's hit count, or on 3 hits in all-pass mode; the loop
	// visits every level, but only the matching one can pass. Zeroing hitNum in the same step
	// stops the next pass, whose lv now equals the advanced level, from clearing it again.
	if (!stageFinished) 
	{
		if (!bonusMode)
		{
			for (int lv = 1; lv < 16; lv++)
			{
				if ((level == lv && ownSheep.hitNum >= levelWolfTable[level - 1][1])
						|| (app.isCanAllPass() && ownSheep.hitNum >= 3)) 
				{
					System.out.println("过关");
					stageFinishTime = System.currentTimeMillis() / 1000L;
					ownSheep.hitNum = 0;
					hitNumShown = 0;
					stageFinished = true;
					// Clearing an even level queues a bonus stage; level is advanced either way.
					if (level % 2 == 0)
					{
						bonusMode = true;
						System.out.println("下一关为奖励关卡");
					}
					String payload = "userId:" + app.account.getUserId() + "|" + "level:" + level +"|" + "time:" + app.getPlayTime();
					app.sendGameEvent("游戏过关", payload);
					level++;
				}
			}
		}
		else
		{
			// A bonus stage ends when an odd stage has 16 wolves hit or escaped, when an even
			// stage's red wolf has taken 16 shots, in all-pass mode after two waves or two
			// red-wolf shots, or when a bomb has hit the sheep.
			if ((bonusLevel % 2 == 1 && bonusWolfTable[bonusLevel - 1][1] - (ownSheep.hitNum) - wolvesEscaped <= 0)
					|| (bonusLevel % 2 == 0 && wolfPack.redWolf.shotCount >= 16) || (app.isCanAllPass() && (wolfSpawnIndex > 1  || (bonusLevel % 2 == 0 && wolfPack.redWolf.shotCount > 1)))
					|| gameAborted) 
			{
				System.out.println("奖励关卡结束");
				stageFinishTime = System.currentTimeMillis() / 1000L;
				stageFinished = true;
				levelCleared = true;
				wolfSpawnIndex = 0;
				ownSheep.hitNum = 0;
				hitNumShown = 0;
				bonusMode = false;
				if (bonusLevel < 7)
				{
					bonusLevel++;
				}
				if (wolfPack.redWolf != null) {
					wolfPack.redWolf.shotCount = 0;
				}
			}
		}
	}

	// 关卡结束1s后的处理
	if ((level <= 15) && (stageFinished) && (stageNowTime - stageFinishTime) > 1) 
	{
		// More than one second after any stage end up to level 15, this shows the clear screen,
		// runs resetStage and raises the level-2 combo prompt flag. Once level reaches 16 this is
		// skipped, leaving the win path in update.
		stageFinished = false;
		levelCleared = false;
		// 显示本关卡通关的界面 
		LevelClearScreen clearingScreen = new LevelClearScreen();
		clearingScreen.show(ownSheep);
		// 重新为下一关进行初始化
		resetStage();
		comboTipShown = true;
	}
}

// 激光的碰撞检查
private void checkLaserHits() 
{
	// Lasers pass through targets and are removed only when off screen. The wolf test uses the
	// balloon's x, y and width with height wolf.height + 30. hitCount rises before scoring, so
	// onWolfHit can pay more for each later wolf on the same laser.
	for (int i = itemManager.lasers.size() - 1; i >= 0; i--) 
	{
		Projectile laser = (Projectile) itemManager.lasers.elementAt(i);
		for (int j = wolfPack.wolves.size() - 1; j >= 0; j--) 
		{
			Sprite wolf = (Sprite) wolfPack.wolves.elementAt(j);
			Sprite balloon = wolf.balloon;
			if (balloon != null && wolf.state == 0 && wolf.moveState == 1
					&& GameUtil.intersects(laser.posX, laser.posY, laser.width, laser.height, balloon.posX, balloon.posY, balloon.width, (wolf.height + 30)) && (wolf.moveState != 0)) 
			{
				laser.hitCount++; // 同时击中几只狼
				onWolfHit(wolf, laser);
				logHitState();
			}
		}
		for (int j = itemManager.fruits.size() - 1; j >= 0; j--) 
		{
			Projectile fruit = (Projectile) itemManager.fruits.elementAt(j);
			if (GameUtil.intersects(laser.posX, laser.posY, laser.width, laser.height, fruit.posX, fruit.posY, fruit.width, fruit.height)) 
			{
				onFruitHit(fruit);
				itemManager.fruits.removeElement(fruit);
				logHitState();
			}
		}
		for (int j = wolfPack.balloons.size() - 1; j >= 0; j--) 
		{
			Sprite balloon = (Sprite) wolfPack.balloons.elementAt(j);
			if (balloon.state == 0 && GameUtil.intersects(laser.posX, laser.posY, laser.width, laser.height,balloon.posX,balloon.posY, balloon.width, 30)) 
			{
				onBalloonHit(balloon);
				logHitState();
			}
		}
		// The bomb stays in its list after a laser touches it.
		for (int j = itemManager.bombs.size() - 1; j >= 0; j--) 
		{
			Projectile bomb = (Projectile) itemManager.bombs.elementAt(j);
			if (GameUtil.intersects(laser.posX, laser.posY, laser.width, laser.height,bomb.posX,bomb.posY,bomb.width, bomb.height)) 
			{   
				onBombHit(bomb);
				logHitState();
			}
		}
        // 移出屏幕则移除
		if (laser.posX + laser.width <= 0 || laser.posY >= 466) 
		{
			itemManager.lasers.removeElement(laser);
		}
	}
}

// 气团的碰撞检查
private void checkGasBallHits() 
{
	// Hits count only while the gas ball's active flag is false. Wolves touched (state 0,
	// moveState 1) get a pop effect and are removed before scoring. Bombs, balloons and fruits are
	// scored as usual, and of these only fruits are removed.
	for (int i = itemManager.gasBalls.size() - 1; i >= 0; i--) 
	{
		Projectile gasBall = (Projectile) itemManager.gasBalls.elementAt(i);
		if (!gasBall.active) 
		{
			for (int j = wolfPack.wolves.size() - 1; j >= 0; j--) 
			{
				Sprite wolf = (Sprite) wolfPack.wolves.elementAt(j);
				if (wolf.state == 0 && GameUtil.intersects(wolf.posX,wolf.posY,wolf.width,wolf.height,gasBall.posX,gasBall.posY,gasBall.width, gasBall.height) && wolf.moveState == 1) 
			    {
					SheepEffect s = new SheepEffect(wolf.posX, wolf.posY);
					popEffects[popEffectIndex] = s;
					if (popEffectIndex < popEffects.length - 1) 
					{
					  popEffectIndex += 1;
					} 
					else 
					{
					  	popEffectIndex = 0;
					}
					// The wolf is removed before scoring; onWolfHit still reaches it through
					// the local reference.
					wolfPack.wolves.removeElementAt(j);
					onWolfHit(wolf, null);
					logHitState();
				}
			}
			for (int j = itemManager.bombs.size() - 1; j >= 0; j--) 
			{
				Projectile bomb = (Projectile) itemManager.bombs.elementAt(j);
				if (GameUtil.intersects(bomb.posX,bomb.posY,bomb.width,bomb.height,gasBall.posX,gasBall.posY, gasBall.width,gasBall.height)) 
			    {
					onBombHit(bomb);
					logHitState();
				}
			}
			for (int j = wolfPack.balloons.size() - 1; j >= 0; j--) 
			{
				Sprite balloon = ((Sprite) wolfPack.balloons.elementAt(j));
				if (GameUtil.intersects(balloon.posX,balloon.posY,balloon.width, 30,gasBall.posX,gasBall.posY,gasBall.width,gasBall.height))
			    {
					onBalloonHit(balloon);
					logHitState();
				}
			}
			for (int j = itemManager.fruits.size() - 1; j >= 0; j--) 
			{
				Projectile fruit = (Projectile) itemManager.fruits.elementAt(j);
				if (GameUtil.intersects(fruit.posX,fruit.posY,fruit.width,fruit.height,gasBall.posX,gasBall.posY, gasBall.width,gasBall.height)) 
			    {
					onFruitHit(fruit);
					itemManager.fruits.removeElement(fruit);
					logHitState();
				}
			}
		}
		// Gas balls leave once they are fully past the left edge, whatever their state.
		if ((gasBall.posX + gasBall.width) <= 0) 
		{
			itemManager.gasBalls.removeElement(gasBall);
		}
	}
}

/**
 * Console dump of the sheep's counters after each hit.
 */
private static void logHitState()
{
    System.out.println("own.hitBuble:" + ownSheep.hitBubble);
    System.out.println("own.hitFruits:" + ownSheep.hitFruits);
    System.out.println("own.hitNum:" + ownSheep.hitNum);
    System.out.println("own.hitTotalNum:" + ownSheep.hitTotalNum);
    System.out.println("own.scores:" + ownSheep.scores);
    System.out.println("own.scores2:" + ownSheep.scores2);
    System.out.println("own.hitRatio:" + ownSheep.hitRatio);
    System.out.println("own.lifeNum:" + ownSheep.lifeNum);
    System.out.println("own.useProps:" + ownSheep.useProps);
}

// 炸弹与喜羊羊的碰撞检查
private void checkBombHits() 
{
	// A bomb touching the living sheep costs a life, or ends the bonus stage, unless the shield is
	// on or the tutorial runs; the bomb is removed either way. Bombs at x 490 or more are removed
	// too.
	for (int i = itemManager.bombs.size() - 1; i >= 0; i--) 
	{
		Projectile bomb = (Projectile) itemManager.bombs.elementAt(i);
		if (ownSheep.state == 0 && GameUtil.intersects(bomb.posX, bomb.posY, bomb.width, bomb.height, ownSheep.posX, ownSheep.posY, ownSheep.width, ownSheep.height)) {
			if (!shieldActive && !GameApp.teachMode) 
			{
				if (bonusMode) 
				{
					gameAborted = true;
                    System.out.println("奖励关卡游戏失败");
				}
				else 
				{
                    loseLife();       
				}
			}
		    itemManager.bombs.removeElement(bomb);
		}
		if (bomb.posX >= 490) {
		    itemManager.bombs.removeElement(bomb);
		}
	}
}

// 气泡的碰撞检查
private void checkBubbleHits()
{
	// Only active bubbles score. Expiry reads the static Projectile.bubbleStart, one start time
	// for every bubble. Hit wolves stay in the list with state -1, so the state 0 test keeps them
	// from scoring twice.
	for (int i = itemManager.bubbles.size() - 1; i >= 0; i--) 
	{
		Projectile bubbles = (Projectile) itemManager.bubbles.elementAt(i);
		if (bubbles.active) 
		{
			for (int j = wolfPack.wolves.size() - 1; j >= 0; j--) 
			{
				Sprite parachuteWolf = (Sprite) wolfPack.wolves.elementAt(j);
				if (parachuteWolf.state == 0 && GameUtil.intersects(parachuteWolf.posX,parachuteWolf.posY,parachuteWolf.width,parachuteWolf.height,bubbles.posX,bubbles.posY,bubbles.width,bubbles.height) && parachuteWolf.state != 1 && (parachuteWolf.moveState != 0)) 
			    {
					onWolfHit(parachuteWolf, null);
			    	logHitState();
				}
			}
			for (int j = itemManager.fruits.size() - 1; j >= 0; j--) 
			{
				Projectile fruit = (Projectile) itemManager.fruits.elementAt(j);
				if (GameUtil.intersects(fruit.posX,fruit.posY,fruit.width,fruit.height,bubbles.posX,bubbles.posY,bubbles.width, bubbles.height)) 
			    {
					onFruitHit(fruit);
					itemManager.fruits.removeElement(fruit);
					logHitState();
				}
			}
			for (int j = wolfPack.balloons.size() - 1; j >= 0; j--) 
			{
				Sprite balloon = ((Sprite) wolfPack.balloons.elementAt(j));
				if (GameUtil.intersects(balloon.posX,balloon.posY, balloon.width, 30,bubbles.posX,bubbles.posY,bubbles.width,bubbles.height))
			    {
					onBalloonHit(balloon);
					logHitState();
				}
			}
			Projectile.bubbleNow = System.currentTimeMillis() / 1000L;
			if ((bubbles.active) && (Projectile.bubbleNow - Projectile.bubbleStart) >= Projectile.bubbleDuration) 
			{
				bubbles.active = false;
				itemManager.bubbles.removeElement(bubbles);
			}
		}
	}
}

// 场上的狼是否都已出场
private boolean allWolvesStopped()
{
	// True when no wolf has moveState 0; an empty pack returns true.
	int size = wolfPack.wolves.size();
	for (int i = size - 1; i >= 0; i--) 
	{
		Sprite wolf = (Sprite) wolfPack.wolves.elementAt(i);
		if (wolf.moveState == 0) 
		{
			return false;
		}
	}
	return true;
}

// 移除移出屏幕或已结束的精灵
private void cleanupSprites()
{
	// A wolf leaves when it is dead and has fallen to y 446, when it is past x 490, or when it
	// moves with direction 2 and is fully past the left edge.
	for (int i = wolfPack.wolves.size() - 1; i >= 0; i--) 
	{
		Sprite wolf = (Sprite) wolfPack.wolves.elementAt(i);
		if (wolf.state == -1 && wolf.posY >= 446) 
		{
			wolfPack.wolves.removeElement(wolf);
		} 
		else if (wolf.posX >= 490) 
		{
			wolfPack.wolves.removeElement(wolf);
		} 
		else if ((wolf.direction == 2) && (wolf.posX + wolf.width) <= 0)
		{
			wolfPack.wolves.removeElement(wolf);
		}
	}

	for (int i = itemManager.fruits.size() - 1; i >= 0; i--) 
	{
		Projectile fruit = (Projectile) itemManager.fruits.elementAt(i);
		if (fruit.posX >= 490 || fruit.posX + fruit.width <= 0 || fruit.posY >= Config.SCREEN_HEIGHT)
		{
			itemManager.fruits.removeElement(fruit);
		}
	}
	// 奖励关卡中登上梯子的狼计为逃脱
	if(bonusMode)
	{
		// In bonus mode every ladder wolf counts as escaped and is removed, which feeds the
		// remaining count of odd bonus stages.
		for (int i = wolfPack.wolves.size() - 1; i >= 0; i--) 
		{
			Sprite wolf = (Sprite) wolfPack.wolves.elementAt(i);
			if (wolf.state == 1) 
			{
				wolvesEscaped++;
				wolfPack.wolves.removeElement(wolf);
			}
		}
	}
	for (int i = wolfPack.balloons.size() - 1; i >= 0; i--) 
	{
		Sprite balloon = (Sprite) wolfPack.balloons.elementAt(i);
		// A balloon goes once posY plus its width is at or above the top edge.
		if (balloon.posY + balloon.width <= 0) 
		{
			wolfPack.balloons.removeElement(balloon);
		}
	}
}

// 飞镖的碰撞检查
private void checkBulletHits() 
{
	// Balloon boxes are 30 px tall. A plain balloon scores the wolf through onWolfHit and consumes
	// the dart. A hard balloon or the wolf's body instead sets the dart to state 2 with endFrame
	// ten frames ahead.
	for (int i = itemManager.darts.size() - 1; i >= 0; i--) 
	{
		Projectile dart = (Projectile) itemManager.darts.elementAt(i);
		for (int j = wolfPack.wolves.size() - 1; j >= 0; j--) 
		{
			Sprite wolf = (Sprite) wolfPack.wolves.elementAt(j);
			Sprite balloon = wolf.balloon;
			if (balloon != null && wolf.state == 0 && wolf.moveState == 1) 
			{
				if (GameUtil.intersects(dart.posX, dart.posY, dart.width,dart.height,balloon.posX, balloon.posY, balloon.width, 30)) 
				{
					if (balloon.type != Config.HARD_BALLOON) {
						onWolfHit(wolf, null);
						logHitState();
						itemManager.darts.removeElement(dart);
					} else {
						// 击中特殊气球，飞镖爆炸
						dart.state = 2;
						dart.endFrame = dart.frame + 10;
					}
				} 
				else if (GameUtil.intersects(dart.posX, dart.posY, dart.width,dart.height,wolf.posX, wolf.posY, wolf.width, wolf.height) && wolf.state != 1)
				{
					// 飞镖和灰太狼本体碰撞
					dart.state = 2;
					dart.endFrame = dart.frame + 10;
				}
			}
		}
		// Fruit, free-balloon and bomb hits each consume the dart.
		for (int j = itemManager.fruits.size() - 1; j >= 0; j--) 
		{
			Projectile fruit = (Projectile) itemManager.fruits.elementAt(j);
			if (GameUtil.intersects(dart.posX,dart.posY,dart.width,dart.height,fruit.posX,fruit.posY,fruit.width, fruit.height)) 
			{
				onFruitHit(fruit);
				itemManager.fruits.removeElement(fruit);
				logHitState();
				itemManager.darts.removeElement(dart);
			}
		}
		for (int j = wolfPack.balloons.size() - 1; j >= 0; j--) 
		{
			Sprite balloon = (Sprite) wolfPack.balloons.elementAt(j);
			if (balloon.state == 0 && GameUtil.intersects(dart.posX,dart.posY,dart.width,dart.height,balloon.posX,balloon.posY, balloon.width, 30)) 
			{
				if (balloon.type != Config.HARD_BALLOON) 
				{
					onBalloonHit(balloon);
					logHitState();
					itemManager.darts.removeElement(dart);
				} 
				else 
				{
					dart.state = 2;
					dart.endFrame = dart.frame + 10;
				}
			}
		}

		for (int j = itemManager.bombs.size() - 1; j >= 0; j--) 
		{
			Projectile bomb = (Projectile) itemManager.bombs.elementAt(j);
			if (GameUtil.intersects(dart.posX,dart.posY,dart.width,dart.height, bomb.posX, bomb.posY, bomb.width, bomb.height)) 
			{
				onBombHit(bomb);
				logHitState();
				itemManager.darts.removeElement(dart);
			}
		}
		// Darts leave past the left edge or at y 466 and below.
		if (dart.posX + dart.width <= 0 || dart.posY >= 466) 
		{
			itemManager.darts.removeElement(dart);
		}
	}
}

// 把道具面板的行、列映射为 0-7 的道具索引
private static int propIndexOf(int type, int variant)
{
    // Column 0 maps to the row and column 1 to row + 4; anything else gives -1. Example: row 2,
    // column 1 gives 6.
    if (type == 0 && variant == 0) return 0;
    if (type == 1 && variant == 0) return 1;
    if (type == 2 && variant == 0) return 2;
    if (type == 3 && variant == 0) return 3;
    if (type == 0 && variant == 1) return 4;
    if (type == 1 && variant == 1) return 5;
    if (type == 2 && variant == 1) return 6;
    if (type == 3 && variant == 1) return 7;
    return -1;
}

/**
 * 按键上下移动喜羊羊
 */
private static void moveSheepByKey(int dir) 
{
   // Up moves only while posY is at least 176, so the sheep can end up to speed px above that.
   // Down moves only while its bottom is above 452. Only down sets direction.
   switch (dir) 
   {
   case 0:
       if (ownSheep.posY >= 176)
       {
           ownSheep.posY -= ownSheep.speed;
       }
       break;
   case 1:
       ownSheep.direction = 1;
       if (ownSheep.posY + ownSheep.height < 452)
       {
           ownSheep.posY += ownSheep.speed;
       }
       break;
     }
}

public static void drawScore(GameGraphics graphics, int value, int x, int y) 
{
    // Draws value digit by digit from a ten-frame strip, one pixel apart, starting at x, y.
    // Example: 305 draws frames 3, 0 and 5 at x, x + w + 1 and x + 2w + 2, where w is the frame
    // width.
    Image img = ImageBank.getImage(ImageBank.SCORE_DIGITS);
    String strScore = String.valueOf(value);
    int digitW = img.getWidth() / 10;
    int height = img.getHeight();
   	for (byte k = 0; k < strScore.length(); k ++) 
   	{
   		graphics.drawRegion(img, (strScore.charAt(k) - '0') * digitW, 0, digitW, height, 0, x + k * (digitW + 1), y, 0);
   	}
}

private static void drawTimer(GameGraphics graphics, int value, int x, int y) {
    // Eight-frame strip, so only digits 0 to 7 can be drawn; it labels the eight prop slots.
    Image img = ImageBank.getImage(ImageBank.PROP_DIGITS);
    String ds = String.valueOf(value);
    int digitW = img.getWidth() / 8;
    int height = img.getHeight();
    for (byte k = 0; k < ds.length(); k +=1) 
    {
        graphics.drawRegion(img, (ds.charAt(k) - '0') * digitW, 0, digitW, height, 0, x + k * (digitW + 1), y, 0);
    }
}


/**
 * Score and counters grow on every call; the scored flag only limits the popup to the first call
 * for a fruit.
 */
private void onFruitHit(Projectile fruit) {
    // 记录击中水果
    ownSheep.scores += fruit.score;
    ownSheep.scores2 += fruit.score;
    ownSheep.hitFruits++;
    ownSheep.hitRatio++;
    scoreShown = ownSheep.scores;
    score2Shown = ownSheep.scores2;
    fruitsShown = ownSheep.hitFruits;
    ratioShown = ownSheep.hitRatio;
    if (fruit.scored == 0) {
        SheepEffect s = new SheepEffect(fruit.posX, fruit.posY, (byte)0);
        s.score = fruit.score;
        scoreEffects[scoreEffectIndex] = s;
        if (scoreEffectIndex < scoreEffects.length - 1) 
        {
            scoreEffectIndex++;
        } 
        else 
        {
            scoreEffectIndex = 0;
        }
    }
    fruit.scored = 1;
    logScores();
}
   
/**
 * The score is added before the hard-balloon change, so the value added is the balloon's earlier
 * scores value. Hard balloons are then set to 1000 for the popup. The popup shows only while the
 * balloon is live (state 0), and the balloon is then marked -1.
 */
private void onBalloonHit(Sprite balloon) {
    // 击中气球
    ownSheep.scores += balloon.scores;
    ownSheep.scores2 += balloon.scores;
    ownSheep.hitRatio++;
    scoreShown = ownSheep.scores;
    score2Shown = ownSheep.scores2;
    ratioShown = ownSheep.hitRatio;
    if (balloon.state == 0) {
        if (balloon.type == Config.HARD_BALLOON) 
        {
            balloon.scores = 1000;
        }
        SheepEffect s = new SheepEffect(balloon.posX, balloon.posY, (byte)0);
        s.score = balloon.scores;
        scoreEffects[scoreEffectIndex] = s;
        if (scoreEffectIndex < scoreEffects.length - 1) 
        {
            scoreEffectIndex++;
        } 
        else 
        {
            scoreEffectIndex = 0;
        }
    }
    balloon.state = -1;
    logScores();
}

private void onBombHit(Projectile bomb) {
    // 记录击中炸弹
    ownSheep.scores += bomb.score;
    ownSheep.scores2 += bomb.score;
    scoreShown = ownSheep.scores;
    score2Shown = ownSheep.scores2;
    ownSheep.hitBooms++;
    boomsShown = ownSheep.hitBooms;
    // Score and hitBooms grow on every call; the scored flag only limits the popup to the first
    // call for a bomb.
    if (bomb.scored == 0) {
        SheepEffect s = new SheepEffect(bomb.posX, bomb.posY, (byte)0);
        s.score = bomb.score;
        scoreEffects[scoreEffectIndex] = s;
        if (scoreEffectIndex < scoreEffects.length - 1) 
        {
            scoreEffectIndex++;
        } 
        else 
        {
            scoreEffectIndex = 0;
        }
    }
    bomb.scored = 1;
    logScores();
}
/**
 * Marks the sheep dead (state -1), which blocks firing, prop use and bomb hits and freezes the
 * rope. It takes a life, ends any slide and clears the ladder flags. update ends the game once
 * lifeNum is zero or less.
 */
private void loseLife() 
{
    // 失去一条生命
    slideActive = false;
    wolfFrame = 0;
    ownSheep.state = -1;
    ownSheep.lifeNum--;
    lifeShown = ownSheep.lifeNum;
    wolf1Active = false;
    wolf2Active = false;
    wolf3Active = false;
    wolf4Active = false;
    System.out.println("生命数减一");
}
  
/**
 * Marks the wolf dead, raises its speed by 10, counts the hit and pays the balloon's score.
 * Without a laser, hard balloons pay 1000 and others their own value. With a laser, the first wolf
 * pays 400 (1000 if hard), the second 800, and the third and later 2000. The popup reads
 * wolf.balloon.scores in both paths.
 */
private void onWolfHit(Sprite wolf, Projectile laser) {
    // laser 为 null 表示不是由激光击中
    wolf.state = -1;
    wolf.speed += 10;
    ownSheep.hitNum++;
    ownSheep.hitTotalNum++;
    ownSheep.hitBubble++;
    ownSheep.hitRatio++;
    hitNumShown = ownSheep.hitNum;
    hitTotalShown = ownSheep.hitTotalNum;
    bubbleShown = ownSheep.hitBubble;
    ratioShown = ownSheep.hitRatio;
    if (laser == null) {
        if (wolf.balloon != null) {
            if (wolf.balloon.type == Config.HARD_BALLOON) 
            {
                wolf.balloon.scores = 1000;
            }
            ownSheep.scores += wolf.balloon.scores;
            ownSheep.scores2 += wolf.balloon.scores;
            scoreShown = ownSheep.scores;
            score2Shown = ownSheep.scores2;
        }
        SheepEffect s = new SheepEffect(wolf.posX, wolf.posY, (byte)0);
        s.score = wolf.balloon.scores;
        scoreEffects[scoreEffectIndex] = s;
        if (scoreEffectIndex < scoreEffects.length - 1) 
        {
            scoreEffectIndex++;
        } 
        else 
        {
            scoreEffectIndex = 0;
        }
    } else {
        if (wolf.balloon != null) {
            // 一道激光击中的狼越多，得分越高
            if (laser.hitCount <= 1) 
            {
                if (wolf.balloon.type == Config.HARD_BALLOON) 
                {
                    wolf.balloon.scores = 1000;
                } 
                else 
                {
                    wolf.balloon.scores = 400;
                }
            } 
            else if (laser.hitCount == 2)
            {
                wolf.balloon.scores = 800;
            } 
            else 
            {
                wolf.balloon.scores = 2000;
            }
            ownSheep.scores += wolf.balloon.scores;
            ownSheep.scores2 += wolf.balloon.scores;
            scoreShown = ownSheep.scores;
            score2Shown = ownSheep.scores2;
        }
        SheepEffect s = new SheepEffect(wolf.posX, wolf.posY, (byte)0);
        s.score = wolf.balloon.scores;
        scoreEffects[scoreEffectIndex] = s;
        if (scoreEffectIndex < scoreEffects.length - 1) 
        {
            scoreEffectIndex++;
        } 
        else 
        {
            scoreEffectIndex = 0;
        }
    }
    logScores();
}

/**
 * Console dump of the static display mirrors and the level.
 */
public static void logScores() 
{
    System.out.println("scores:" + GameScreen.scoreShown);
    System.out.println("scores2:" + GameScreen.score2Shown);
    System.out.println("hitTotalNum:" + GameScreen.hitTotalShown);
    System.out.println("hitBooms:" + GameScreen.boomsShown);
    System.out.println("useProps:" + GameScreen.propsShown);
    System.out.println("hitFruits:" + GameScreen.fruitsShown);
    System.out.println("level:" + GameScreen.level);
}

/**
 * 重置当前关卡状态（不清除总分、生命等）
 */
private void resetStage() {
    // 重置道具激活状态
    timerActive = false;
    timerRunning = false;
    sheepSpeedActive = false;
    sheepSpeedReady = false;
    speedStartTime = 0;
    // With canShoot false, update restores it once 1500 ms have passed since the last shot, which
    // after a clear screen is at once.
    canShoot = false;
    shieldActive = false;
    harpActive = false;
    clearPropActive = false;
    // Restarts the double-shot wait; with speedStartTime at 0 it ends on the next tick outside
    // bonus stages.
    sheepReady = true;
    doubleShootActive = false;
    gameAborted = false;

    // scores2 and hitNum are per stage, while scores, lives and level carry on.
    ownSheep.scores2 = 0;
    score2Shown = 0;
    ownSheep.hitNum = 0;
    hitNumShown = 0;
    if (wolfPack.redWolf != null) 
    {
    	wolfPack.redWolf.shotCount = 0;
    }
    wolvesEscaped = 0;
    wolfSpawnIndex = 0;
    wolfFrame = 0;
    wolf1Active = false;
    wolf2Active = false;
    wolf3Active = false;
    wolf4Active = false;
    // 清除所有精灵列表
    itemManager.clear();
    // The projectile and wolf lists are emptied in place; the manager objects themselves are kept.
    wolfPack.clear();
    // 清除所有效果
    for (int i = 0; i < scoreEffects.length; i++) 
    {
        scoreEffects[i] = null;
    }
    for (int i = 0; i < popEffects.length; i++) 
    {
        popEffects[i] = null;
    }
    for (int i = 0; i < dropEffects.length; i++) 
    {
        dropEffects[i] = null;
    }
    for (int i = 0; i < shootEffects.length; i++) 
    {
        shootEffects[i] = null;
    }
    
}

/**
 * 重置游戏状态（所有数据回到初始值）
 */
private void resetGame() 
{
    // 重置所有显示变量
    hitNumShown = 0;
    // lifeShown goes to 0 here, and the sheep itself is dropped below.
    lifeShown = 0;
    scoreShown = 0;
    score2Shown = 0;
    fruitsShown = 0;
    hitTotalShown = 0;
    ratioShown = 0;
    propsShown = 0;
    

    // 清除所有效果
    for (int i = 0; i < scoreEffects.length; i++) 
    {
        scoreEffects[i] = null;
    }
    for (int i = 0; i < popEffects.length; i++) 
    {
        popEffects[i] = null;
    }
    for (int i = 0; i < dropEffects.length; i++) 
    {
        dropEffects[i] = null;
    }
    for (int i = 0; i < shootEffects.length; i++) 
    {
        shootEffects[i] = null;
    }

    // 重置道具激活状态
    timerActive = false;
    timerRunning = false;
    sheepSpeedActive = false;
    sheepSpeedReady = false;
    speedStartTime = 0;
    canShoot = false;
    shieldActive = false;
    harpActive = false;
    clearPropActive = false;
    sheepReady = true;
    doubleShootActive = false;
    gameAborted = false;
    sheepSpeedReady = false;
    // Back to level 1 and bonus stage 1, outside bonus mode, with no stage end pending.
    level = 1;
    bonusLevel = 1;
    wolfSpawnIndex = 0;
    wolfFrame = 0;
    bonusMode = false;
    levelCleared = false;
    stageFinished = false;
    wolvesEscaped = 0;
    wolf1Active = false;
    wolf2Active = false;
    wolf3Active = false;
    wolf4Active = false;

    // 教学关卡提示从欢迎提示重新开始
    introPending = true;
    moveTipPending = false;
    comboTipPending = false;
    ladderTipPending = false;
    readyTipPending = false;
    introDone = false;
    moveTipDone = false;
    comboTipDone = false;
    ladderTipDone = false;
    comboTipVisible = false;
    ladderTipVisible = false;

    // 清除游戏精灵
    ownSheep = null;
    // ownSheep is null from here on; a caller must create a new sheep before the next update or
    // paint, as the restart paths do.
    itemManager.clear();
    wolfPack.clear();
}

// 释放游戏界面用到的图片
private static void releaseImages() 
{
    // Frees the screen's images in ImageBank, including ones drawn by the sprite and effect
    // classes.
    ImageBank.releaseImage(ImageBank.STAGE_BACKDROP1);
    ImageBank.releaseImage(ImageBank.TIMER_DIGITS);
    ImageBank.releaseImage(ImageBank.SHEEP_SPRITE);
    ImageBank.releaseImage(ImageBank.HIT_LABEL);
    ImageBank.releaseImage(ImageBank.GRASS_ROW);
    ImageBank.releaseImage(ImageBank.STAGE_BACKDROP2);
    ImageBank.releaseImage(ImageBank.STAGE_BACKDROP3);
    ImageBank.releaseImage(ImageBank.GROUND_STRIP);
    ImageBank.releaseImage(ImageBank.SHEEP_SKIN_LABEL);
    ImageBank.releaseImage(ImageBank.PLAYER_PANEL);
    ImageBank.releaseImage(ImageBank.WALL_LEFT);
    ImageBank.releaseImage(ImageBank.SCORE_BOARD);
    ImageBank.releaseImage(ImageBank.OBSTACLE_UP);
    ImageBank.releaseImage(ImageBank.OBSTACLE_DOWN);
    ImageBank.releaseImage(ImageBank.ARROW_SIGN);
    ImageBank.releaseImage(ImageBank.WOLF_SHEET);
    ImageBank.releaseImage(ImageBank.PROP_DIGITS);
    ImageBank.releaseImage(ImageBank.LADDER);
    ImageBank.releaseImage(ImageBank.BALLOON_SHEET);
    ImageBank.releaseImage(ImageBank.DART);
    ImageBank.releaseImage(ImageBank.BOMB);
    ImageBank.releaseImage(ImageBank.FRUIT);
    ImageBank.releaseImage(ImageBank.GAS_BALL);
    ImageBank.releaseImage(ImageBank.BUBBLE);
    ImageBank.releaseImage(ImageBank.LASER);
    ImageBank.releaseImage(ImageBank.EXPLOSION);
    ImageBank.releaseImage(ImageBank.HARP_EFFECT);
    ImageBank.releaseImage(ImageBank.RED_WOLF);
    ImageBank.releaseImage(ImageBank.WOLF_FALL);
    ImageBank.releaseImage(ImageBank.WOLF_CLIMB);
    ImageBank.releaseImage(ImageBank.SHIELD_EFFECT);
    ImageBank.releaseImage(ImageBank.SPEED_EFFECT);
    ImageBank.releaseImage(ImageBank.SCORE_POPUP);
    ImageBank.releaseImage(ImageBank.WOLF_ROW);
    ImageBank.releaseImage(ImageBank.WIN_LABEL);
    ImageBank.releaseImage(ImageBank.STAGE_TITLE);
    ImageBank.releaseImage(ImageBank.BONUS_TITLE);
    ImageBank.releaseImage(ImageBank.STAGE_SKIN);
    ImageBank.releaseImage(ImageBank.LIVES_LABEL);
    ImageBank.releaseImage(ImageBank.HIT_LABEL);
    ImageBank.releaseImage(ImageBank.MOUNTAIN_LAYER);
    ImageBank.releaseImage(ImageBank.TILE_LAYER);
    ImageBank.releaseImage(ImageBank.CLOUD_CHAIN);
    ImageBank.releaseImage(ImageBank.TIP_BAR);
    ImageBank.releaseImage(ImageBank.PAUSE_HINT);
    ImageBank.releaseImage(ImageBank.PROP_TIMER_ICONS);
    ImageBank.releaseImage(ImageBank.TIMER_BACK);
    ImageBank.releaseImage(ImageBank.EFFECTS_SHEET);
    ImageBank.releaseImage(ImageBank.EFFECTS_SHEET2);
 }

}
