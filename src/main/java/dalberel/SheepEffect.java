/*
 * Each effect counts its own frames. Every draw call increments the counter and draws only while
 * it is below the limit (6 for pop, 8 for drop, 10 for prop, 8 for score), so later calls draw
 * nothing. All draw methods share the one counter.
 */
package dalberel;

import unnamed.GameGraphics;

/**
 * 一次性的效果：气球破裂、狼被清除下坠、道具使用、得分提示。各播放几帧，之后什么也不画。
 */
public final class SheepEffect
{
    public int score;
    public int propIndex;
    private int x;
    private int y;
    private int frame;

    public SheepEffect(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public SheepEffect(int x, int y, int propIndex)
    {
        this(x, y);
        this.propIndex = propIndex;
    }

    // 得分提示
    public SheepEffect(int x, int y, byte kind)
    {
        this(x, y);
    }

    public void drawPop(GameGraphics g)
    {
        if (frame++ < 6)
        {
            g.drawImage(ImageBank.getImage(ImageBank.EXPLOSION), x, y, 20);
        }
    }

    public void drawDrop(GameGraphics g)
    {
        if (frame++ < 8)
        {
            // Drops 20 px per frame, 160 px over eight frames.
            y += 20;
            g.drawImage(ImageBank.getImage(ImageBank.WOLF_FALL), x, y, 20);
        }
    }

    // 道具名称在喜羊羊上方停留几帧；驱狼竖琴还在梯子上画出琴声
    public void drawProp(GameGraphics g, int propIndex)
    {
        if (frame++ < 10)
        {
            if (propIndex == 4)
            {
                g.drawImage(ImageBank.getImage(ImageBank.HARP_EFFECT), WolfPack.LADDER_X - 20, 150, 20);
            }
            int oldColor = g.getColor();
            g.setColor(0xFFFF00);
            // frame is already incremented, so the name starts 27 px above y and rises 2 px a
            // frame, reaching 45 px above on the tenth. The old colour is restored afterwards.
            g.drawString(GameApp.current.props[propIndex].name, x, y - 25 - frame * 2, 20);
            g.setColor(oldColor);
        }
    }

    // 得分数字向上飘
    public void drawScore(GameApp app, GameGraphics g, int score)
    {
        if (frame++ < 8)
        {
            // Rises 4 px per frame, 32 px in total.
            y -= 4;
            g.drawImage(ImageBank.getImage(ImageBank.SCORE_POPUP), x, y, 20);
            int oldColor = g.getColor();
            app.setFont(16, true);
            g.setColor(0xFFFFFF);
            g.drawString("+" + score, x + 4, y + 2, 20);
            app.resetFont();
            g.setColor(oldColor);
        }
    }
}
