/*
 * Draws the ladder image at WolfPack.LADDER_X, at y 150, except in bonus mode. createSheep builds
 * a fresh player sprite at the start point with speed 10 and three lives.
 */
package dalberel;

import unnamed.GameGraphics;

/**
 * 场地上 GameScreen.paint 不画的部分：右侧的梯子；并创建喜羊羊
 */
public final class Backdrop
{
    // 喜羊羊在绳子上的起始位置
    static final int SHEEP_X = 330;
    static final int SHEEP_Y = 250;

    public void draw(GameGraphics g, Sprite sheep)
    {
        // 普通关卡的灰太狼落地后爬这架梯子
        if (!GameScreen.bonusMode)
        {
            g.drawImage(ImageBank.getImage(ImageBank.LADDER), WolfPack.LADDER_X, 150, 20);
        }
    }

    public static Sprite createSheep()
    {
        Sprite s = new Sprite(SHEEP_X, SHEEP_Y, 50, 60);
        s.speed = 10;
        s.lifeNum = 3;
        return s;
    }
}
