/*
 * One class plays two roles. The GameScreen constructor builds a manager holding seven Vectors,
 * and the private constructor builds single projectiles with a position, a size and a per-frame
 * step. Create and add methods append items; each draw method moves its items one step and draws
 * them, so drawing is also the update. Items that explode or are hit leave their list for effects,
 * which plays a short explosion and then drops them. Bubble timing is static and shared, and clear
 * empties every list.
 */
package dalberel;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.GameGraphics;

/**
 * 投射物。new Projectile(GameScreen) 是管理者，持有飞镖、水果、炸弹、激光、气团、泡泡的列表；
 * 列表里的每一项也是 Projectile（单个投射物）。每次绘制也让它移动一帧。
 */
public final class Projectile
{
    // 泡泡道具的计时（秒），所有泡泡共用
    public static long bubbleStart;
    public static long bubbleNow;
    /**
     * In seconds, like bubbleStart, which createBubble sets from currentTimeMillis / 1000.
     */
    public static int bubbleDuration = 5;

    public Vector darts;
    public Vector fruits;
    public Vector bombs;
    public Vector lasers;
    public Vector gasBalls;
    public Vector bubbles;
    // 正在爆炸的投射物
    private Vector effects;

    public int posX;
    public int posY;
    public int width;
    public int height;
    // 2 爆炸中，直到 frame 到达 endFrame
    public int state;
    public int frame;
    public int endFrame;
    public int score;
    // 已被击中（1）
    public int scored;
    // 一道激光击中的狼数
    public int hitCount;
    /**
     * Set true for gas balls and bubbles when they are created; a gas ball stays true until it
     * bursts at frame 12.
     */
    public boolean active;
    // 每帧的位移
    private int dx;
    private int dy;

    public Projectile(GameScreen screen)
    {
        darts = new Vector();
        fruits = new Vector();
        bombs = new Vector();
        lasers = new Vector();
        gasBalls = new Vector();
        bubbles = new Vector();
        effects = new Vector();
    }

    /**
     * Item instances leave every Vector null; only the manager instance has lists, so the list
     * methods belong on the manager.
     */
    private Projectile(int x, int y, int w, int h, int dx, int dy)
    {
        posX = x;
        posY = y;
        width = w;
        height = h;
        this.dx = dx;
        this.dy = dy;
    }

    public void createDart(Sprite sheep, int dir)
    {
        // A dart starts 20 px below the sheep's top edge.
        createDartAt(sheep, dir, sheep.posY + 20);
    }

    // 飞镖向左飞；计时道具生效时发出的是穿透的激光
    public void createDartAt(Sprite sheep, int dir, int y)
    {
        // Both timer flags must be set to get a laser. A laser starts 60 px left of the sheep and
        // moves 30 px per frame; a dart starts 24 px left and moves 20.
        if (GameScreen.timerActive && GameScreen.timerRunning)
        {
            lasers.addElement(new Projectile(sheep.posX - 60, y, 60, 6, -30, 0));
        }
        else
        {
            darts.addElement(new Projectile(sheep.posX - 24, y, 24, 8, -20, 0));
        }
    }

    public void createGasBall(Sprite sheep, int dir)
    {
        // Starts 30 px left of the sheep and 15 px down, moving left 15 px per frame until
        // drawGasBalls bursts it.
        Projectile p = new Projectile(sheep.posX - 30, sheep.posY + 15, 30, 30, -15, 0);
        p.active = true;
        gasBalls.addElement(p);
    }

    public void createBubble(Sprite sheep, int dir)
    {
        // Each new bubble restarts the shared timer, so timing follows the latest bubble.
        bubbleStart = System.currentTimeMillis() / 1000L;
        Projectile p = new Projectile(sheep.posX - 80, sheep.posY - 10, 80, 80, -6, 0);
        p.active = true;
        bubbles.addElement(p);
    }

    // 气球掉下的水果，击中得分
    void addFruit(int x, int y)
    {
        // Falls straight down 4 px per frame and is worth 300.
        Projectile p = new Projectile(x, y, 24, 24, 0, 4);
        p.score = 300;
        fruits.addElement(p);
    }

    // 向右飞向喜羊羊的炸弹，可被击落
    void addBomb(int x, int y)
    {
        Sprite s = GameScreen.ownSheep;
        // dy makes the bomb reach the sheep's vertical centre after crossing the gap at 12 px per
        // frame. Example: x 90 and sheep posX 330 give 20 steps; a centre 200 px below y gives dy
        // 10. Both divisions truncate, and steps is at least 1, so a bomb level with or right of
        // the sheep does not divide by zero.
        int steps = (s.posX - x) / 12;
        if (steps < 1)
        {
            steps = 1;
        }
        Projectile p = new Projectile(x, y, 20, 20, 12, (s.posY + s.height / 2 - y) / steps);
        p.score = 500;
        bombs.addElement(p);
    }

    public void drawFruits(GameGraphics g)
    {
        drawMoving(g, fruits, ImageBank.FRUIT);
    }

    public void drawBombs(GameGraphics g)
    {
        drawMoving(g, bombs, ImageBank.BOMB);
    }

    public void drawDarts(GameGraphics g)
    {
        drawMoving(g, darts, ImageBank.DART);
    }

    public void drawLasers(GameGraphics g)
    {
        drawMoving(g, lasers, ImageBank.LASER);
    }

    // 移动并画出列表中的投射物；爆炸或被击中的移到爆炸列表
    private void drawMoving(GameGraphics g, Vector v, int image)
    {
        // Walks backwards so that removing element i does not skip the next item still to visit.
        for (int i = v.size() - 1; i >= 0; i--)
        {
            Projectile p = (Projectile) v.elementAt(i);
            // A newly hit item gets state 2 and six explosion frames; one already in state 2 keeps
            // its endFrame. Either way it moves to effects without another step or draw here.
            if (p.state == 2 || p.scored != 0)
            {
                if (p.state != 2)
                {
                    p.state = 2;
                    p.endFrame = p.frame + 6;
                }
                v.removeElementAt(i);
                effects.addElement(p);
            }
            else
            {
                // Steps first, then draws, so the image appears at the new position.
                p.posX += p.dx;
                p.posY += p.dy;
                p.frame++;
                g.drawImage(ImageBank.getImage(image), p.posX, p.posY, 20);
            }
        }
    }

    // 气团飞行一段后散开成大团，不再飞行的气团碰到什么就带走什么，然后慢慢飘出左边
    public void drawGasBalls(GameGraphics g, Sprite sheep)
    {
        Image img = ImageBank.getImage(ImageBank.GAS_BALL);
        for (int i = gasBalls.size() - 1; i >= 0; i--)
        {
            Projectile p = (Projectile) gasBalls.elementAt(i);
            p.posX += p.dx;
            // frame only advances while active, so it counts flying frames. On the 12th the ball
            // moves 45 px up and left, takes the full image size and slows to 6 px per frame.
            // Before that, drawRegion shows only the top-left 30x30 of the image.
            if (p.active && ++p.frame >= 12)
            {
                p.active = false;
                p.posX -= 45;
                p.posY -= 45;
                p.width = img.getWidth();
                p.height = img.getHeight();
                p.dx = -6;
            }
            g.drawRegion(img, 0, 0, p.width, p.height, 0, p.posX, p.posY, 20);
        }
    }

    // 泡泡向左飘到场地边上，高度跟着喜羊羊，到时由 GameScreen 移除
    public void drawBubbles(GameGraphics g, Sprite sheep)
    {
        for (int i = bubbles.size() - 1; i >= 0; i--)
        {
            Projectile p = (Projectile) bubbles.elementAt(i);
            // Clamped at x 0, so a bubble stops at the left edge; its height follows the sheep
            // every frame.
            p.posX = Math.max(0, p.posX + p.dx);
            p.posY = sheep.posY - 10;
            g.drawImage(ImageBank.getImage(ImageBank.BUBBLE), p.posX, p.posY, 20);
        }
    }

    public void drawEffects(GameGraphics g)
    {
        for (int i = effects.size() - 1; i >= 0; i--)
        {
            Projectile p = (Projectile) effects.elementAt(i);
            // The item is removed when frame reaches endFrame but is still drawn that last time,
            // so a newly exploded item shows for six frames.
            if (++p.frame >= p.endFrame)
            {
                effects.removeElementAt(i);
            }
            // Drawn at the item's centre.
            g.drawImage(ImageBank.getImage(ImageBank.EXPLOSION), p.posX + p.width / 2, p.posY + p.height / 2, 3);
        }
    }

    // 画喜羊羊与它身上的护盾、双发效果；失去生命时下坠，还有生命就回到起点
    public static void drawSheep(GameGraphics g, Sprite sheep)
    {
        Image img = ImageBank.getImage(ImageBank.SHEEP_SPRITE);
        // The sheet holds five equal frames side by side; frame 4 is used while falling and frame
        // 0 otherwise.
        int w = img.getWidth() / 5;
        int frame = 0;
        if (sheep.state == -1)
        {
            frame = 4;
            // Falls 15 px per frame while state is -1. Once below the screen with lives left, it
            // returns to the start point with state 0; with no lives left it keeps falling.
            sheep.posY += 15;
            if (sheep.posY > Config.SCREEN_HEIGHT && sheep.lifeNum > 0)
            {
                sheep.posX = Backdrop.SHEEP_X;
                sheep.posY = Backdrop.SHEEP_Y;
                sheep.state = 0;
            }
        }
        // 护盾画在喜羊羊身后，露出一圈
        if (sheep.state == 0 && GameScreen.shieldActive)
        {
            g.drawImage(ImageBank.getImage(ImageBank.SHIELD_EFFECT), sheep.posX - 10, sheep.posY - 10, 20);
        }
        // Drawn after the shield and before the speed effect, so the shield sits behind the sheep
        // and the speed effect on top.
        g.drawRegion(img, frame * w, 0, w, img.getHeight(), 0, sheep.posX, sheep.posY, 20);
        if (sheep.state == 0 && GameScreen.sheepSpeedActive)
        {
            g.drawImage(ImageBank.getImage(ImageBank.SPEED_EFFECT), sheep.posX, sheep.posY - 20, 20);
        }
    }

    public void clear()
    {
        // The static bubble timing is not reset here.
        darts.removeAllElements();
        fruits.removeAllElements();
        bombs.removeAllElements();
        lasers.removeAllElements();
        gasBalls.removeAllElements();
        bubbles.removeAllElements();
        effects.removeAllElements();
    }
}
