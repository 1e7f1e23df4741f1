/*
 * Runs the wolf waves. addWave queues wolves that walk in from the left and hang from balloons
 * until they reach the ground, or the top in rising mode; after that they walk to the ladder and
 * climb to a free slot. Every draw call also moves each sprite by one frame. Slot occupancy lives
 * in GameScreen's static wolf flags: takeSlot sets them, the climbing stop height reads them, and
 * the fourth taken slot ends the game. Released balloons move to their own list, where they may
 * drop fruit and deliver a bomb requested by launchAttack. The red wolf, when set, bounces, counts
 * dart hits and throws bombs.
 */
package dalberel;

import java.util.Vector;

import unnamed.GameGraphics;
import unnamed.GameUtil;
import unnamed.RandomUtil;

/**
 * 狼群：按波次出狼，挂着气球降落（偶数关上升），落地后爬梯子占位；空中的气球与红太狼。
 * 每次绘制也让它们移动一帧。
 */
public final class WolfPack
{
    /**
     * Ground wolves walk to this x and then climb. Any wolf that is not falling is drawn with the
     * climbing image from here on.
     */
    static final int LADDER_X = 440;
    // 狼在顶部与地面时的 y
    private static final int TOP = 60;
    private static final int GROUND = 420;

    public Vector wolves = new Vector();
    // 脱手后向上飘的气球
    public Vector balloons = new Vector();
    /**
     * Null when absent. drawRedWolf reads it without a null check, so it must be set before that
     * call; createRedWolf only returns a sprite and doesn't assign it here.
     */
    public Sprite redWolf;
    public long attackNowTime;
    public long lastAttackTime;
    // 出狼参数 -1：狼从地面升到顶部
    private boolean rising;
    private boolean attackPending;

    /**
     * level is 1-based and wave 0-based. Speed is 4 + level / 4, so levels 1 to 3 get 4, level 4
     * gets 5 and level 8 gets 6.
     */
    public void createWolves(int level, int wave, int param)
    {
        addWave(Config.LEVEL_WAVES[level - 1][wave], 4 + level / 4, param);
    }

    /**
     * Bonus wolves start faster: 5 + bonusLevel / 2 gives 5 for bonus level 1 and 6 for bonus
     * level 2.
     */
    public void createBonusWolves(int bonusLevel, int wave, int param)
    {
        addWave(Config.BONUS_WAVES[bonusLevel - 1][wave], 5 + bonusLevel / 2, param);
    }

    // 一波的狼：每只 {开始降落的 x, 气球类型}，从左边依次走出
    private void addWave(int[] wave, int speed, int param)
    {
        // rising is one field for the whole pack, so each new wave also switches the direction of
        // wolves still hanging from an earlier wave.
        rising = param == -1;
        for (int i = 0; i < wave.length; i += 2)
        {
            // i steps by 2, so wolves start 60 px apart: at x -40, -100, -160 and so on. They walk
            // in one after another at 10 px per frame.
            Sprite w = new Sprite(-40 - i * 30, rising ? GROUND : TOP, 40, 50);
            w.targetX = wave[i];
            w.speed = speed;
            // The balloon sits 40 px above the wolf and worth 100 + 100 × type: type 0 scores 100
            // and type 1 scores 200.
            w.balloon = new Sprite(w.posX, w.posY - 40, 40, 40);
            w.balloon.type = wave[i + 1];
            w.balloon.scores = 100 + 100 * wave[i + 1];
            wolves.addElement(w);
        }
    }

    public Sprite createRedWolf()
    {
        Sprite r = new Sprite(-50, 200, 50, 60);
        r.speed = 4;
        r.direction = 1;
        return r;
    }

    // 下一次 drawBalloons 时由一只空中的狼扔出炸弹
    public void launchAttack()
    {
        attackPending = true;
    }

    /**
     * Branches are checked in order: falling, driven off, walking in, hanging, walking to the
     * ladder, climbing. A wolf already in a slot (state 1) matches none of them and is only drawn.
     */
    public void drawWolves(GameGraphics g)
    {
        for (int i = 0; i < wolves.size(); i++)
        {
            Sprite w = (Sprite) wolves.elementAt(i);
            int image = ImageBank.WOLF_SHEET;
            if (w.state == -1)
            {
                // 被击中后下坠，过了 y 446 由 GameScreen 移除
                w.moveState = 2;
                w.posY += w.speed;
                image = ImageBank.WOLF_FALL;
            }
            else if (w.state == 3)
            {
                // 被竖琴赶走，从右边离开场地
                w.posX += 15;
            }
            else if (w.state == 0 && w.moveState == 0)
            {
                // Walking in at 10 px per frame overshoots targetX, so the x is snapped back to it
                // before the wolf starts hanging.
                w.posX += 10;
                if (w.posX >= w.targetX)
                {
                    w.posX = w.targetX;
                    w.moveState = 1;
                }
            }
            else if (w.state == 0 && w.moveState == 1)
            {
                w.posY += rising ? -w.speed : w.speed;
                if (rising ? w.posY <= TOP : w.posY >= GROUND)
                {
                    // 落地（或升到顶部）后气球脱手飘走
                    w.posY = rising ? TOP : GROUND;
                    w.moveState = 2;
                    balloons.addElement(w.balloon);
                    // In rising mode, reaching the top takes a slot at once. A wolf that lands on
                    // the ground instead goes on with moveState 2 to walk to the ladder and climb.
                    if (rising)
                    {
                        takeSlot(w);
                    }
                }
            }
            else if (w.state == 0 && w.posX < LADDER_X)
            {
                w.posX = Math.min(LADDER_X, w.posX + 8);
            }
            else if (w.state == 0)
            {
                // 爬梯子，停在下一个空位
                w.posY -= 4;
                // The stop height depends on how many of slots 1 to 3 are taken. With 0 taken it
                // is 160, with 1 it is 220, with 2 it is 280 and with 3 it is 340, so each later
                // wolf stops lower. It is recomputed every frame from the current flags.
                int stop = 160 + 60 * ((GameScreen.wolf1Active ? 1 : 0) + (GameScreen.wolf2Active ? 1 : 0) + (GameScreen.wolf3Active ? 1 : 0));
                if (w.posY <= stop)
                {
                    w.posY = stop;
                    takeSlot(w);
                }
            }
            if (w.state != -1 && w.posX >= LADDER_X)
            {
                image = ImageBank.WOLF_CLIMB;
            }
            // The balloon is drawn and kept 40 px above the wolf only while the wolf walks in or
            // hangs. Once it is released, drawBalloons moves it.
            if (w.state == 0 && w.moveState < 2)
            {
                w.balloon.posX = w.posX;
                w.balloon.posY = w.posY - 40;
                drawBalloon(g, w.balloon);
            }
            g.drawImage(ImageBank.getImage(image), w.posX, w.posY, 20);
        }
    }

    // 占据梯子（或顶部）的空位，第四只占满时 gameOver；奖励关卡里只算逃脱
    private static void takeSlot(Sprite w)
    {
        w.state = 1;
        if (GameScreen.bonusMode)
        {
            return;
        }
        if (!GameScreen.wolf1Active)
        {
            GameScreen.wolf1Active = true;
            w.slot = 1;
        }
        else if (!GameScreen.wolf2Active)
        {
            GameScreen.wolf2Active = true;
            w.slot = 2;
        }
        else if (!GameScreen.wolf3Active)
        {
            GameScreen.wolf3Active = true;
            w.slot = 3;
        }
        else
        {
            GameScreen.wolf4Active = true;
            w.slot = 4;
            GameScreen.gameOver = true;
        }
    }

    private static void drawBalloon(GameGraphics g, Sprite b)
    {
        // Each balloon type is a 40 px column of the sheet, so type 2 is drawn from source x 80.
        g.drawRegion(ImageBank.getImage(ImageBank.BALLOON_SHEET), b.type * 40, 0, 40, 40, 0, b.posX, b.posY, 20);
    }

    // 脱手的气球向上飘，有时掉下一个水果；被射破的移除。随后处理待扔的炸弹
    public void drawBalloons(GameGraphics g, Projectile items)
    {
        // The list is walked backwards so that removeElementAt doesn't shift an unvisited balloon
        // into the current index.
        for (int i = balloons.size() - 1; i >= 0; i--)
        {
            Sprite b = (Sprite) balloons.elementAt(i);
            if (b.state == -1)
            {
                balloons.removeElementAt(i);
                continue;
            }
            b.posY -= 3;
            // slot 记下这个气球已经掉过水果
            if (b.slot == 0 && RandomUtil.nextInt(0, 30) == 0)
            {
                b.slot = 1;
                items.addFruit(b.posX + 8, b.posY + 40);
            }
            drawBalloon(g, b);
        }
        if (attackPending)
        {
            // The request is cleared before the search, so it is dropped when no wolf is hanging.
            // Only the first hanging wolf in list order throws.
            attackPending = false;
            for (int i = 0; i < wolves.size(); i++)
            {
                Sprite w = (Sprite) wolves.elementAt(i);
                if (w.state == 0 && w.moveState == 1)
                {
                    items.addBomb(w.posX + w.width, w.posY + 10);
                    break;
                }
            }
        }
    }

    // 红太狼从左边进场后上下移动，数被飞镖击中的次数并扔炸弹；普通关卡里过一阵或挨够打就离开
    public void drawRedWolf(GameGraphics g, Projectile items)
    {
        Sprite r = redWolf;
        // The red wolf enters at 5 px per frame until x 40. After that it bounces between y 100
        // and 380 at speed × direction, which is 4 px per frame.
        if (r.posX < 40)
        {
            r.posX += 5;
        }
        else
        {
            if (r.posY <= 100)
            {
                r.direction = 1;
            }
            else if (r.posY >= 380)
            {
                r.direction = -1;
            }
            r.posY += r.speed * r.direction;
        }
        for (int i = items.darts.size() - 1; i >= 0; i--)
        {
            Projectile d = (Projectile) items.darts.elementAt(i);
            // Darts in state 2 are ignored. A hitting dart is removed and counted once; the
            // backward walk keeps removal from skipping darts.
            if (d.state != 2 && GameUtil.intersects(d.posX, d.posY, d.width, d.height, r.posX, r.posY, r.width, r.height))
            {
                r.shotCount++;
                items.darts.removeElementAt(i);
            }
        }
        // It throws a bomb every 30th frame, so about 10 bombs over the 300 frames it stays in a
        // normal level.
        if (++r.frame % 30 == 0)
        {
            items.addBomb(r.posX + r.width, r.posY + 20);
        }
        g.drawImage(ImageBank.getImage(ImageBank.RED_WOLF), r.posX, r.posY, 20);
        // In bonus mode it never leaves. Elsewhere it leaves after 300 frames or 6 dart hits, once
        // this frame has been drawn.
        if (!GameScreen.bonusMode && (r.frame > 300 || r.shotCount >= 6))
        {
            redWolf = null;
        }
    }

    /**
     * Empties the pack for a new round. It leaves GameScreen's slot flags and the rising mode as
     * they are.
     */
    public void clear()
    {
        wolves.removeAllElements();
        balloons.removeAllElements();
        redWolf = null;
        attackPending = false;
    }
}
