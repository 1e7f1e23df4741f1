package dalberel;

/**
 * 游戏常量：屏幕尺寸、气球类型与各关的出狼波次表
 */
public interface Config
{
    int SCREEN_WIDTH = 640;
    int SCREEN_HEIGHT = 530;
    // 飞镖射不破的硬气球
    int HARD_BALLOON = 2;
    // 每关一行：该关的各波狼，每只狼 {出场 x, 气球类型}
    int[][][] LEVEL_WAVES = new int[16][1][];
    // 每个奖励关卡一行，格式同上
    int[][][] BONUS_WAVES = new int[7][1][];
}
