/*
 * Plain mutable record shared by the wolves, their balloons, the red wolf and the player's sheep.
 * WolfPack and the game screen read and write its public fields directly, and each kind of sprite
 * uses only some of them.
 */
package dalberel;

/**
 * 精灵：喜羊羊、灰太狼、气球与红太狼共用的数据
 */
public final class Sprite
{
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int speed;
    /**
     * The red wolf uses this as the sign of its vertical step: 1 moves down and -1 moves up.
     */
    public int direction;
    // 0 正常, 1 登上梯子/顶部, -1 被击中, 3 被竖琴赶走
    public int state;
    // 0 出场行走, 1 挂在气球上, 2 落地攀爬或下坠
    public int moveState;
    /**
     * For a wolf, this is the ladder slot 1 to 4 that takeSlot gave it. For a floating balloon, it
     * is nonzero once the balloon has dropped its fruit.
     */
    public int slot;
    // 气球类型（Config.HARD_BALLOON 为硬气球）
    public int type;
    public int scores;
    public int shotCount;
    // 狼挂着的气球
    public Sprite balloon;

    // 玩家的生命与统计
    public int lifeNum;
    public int hitNum;
    public int hitTotalNum;
    public int hitBubble;
    public int hitFruits;
    public int hitRatio;
    public int hitBooms;
    public int scores2;
    public int useProps;

    // 动画帧计数与狼出场后开始降落的 x
    public int frame;
    public int targetX;

    public Sprite(int x, int y, int w, int h)
    {
        posX = x;
        posY = y;
        width = w;
        height = h;
    }
}
