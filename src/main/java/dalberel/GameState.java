package dalberel;

/**
 * 游戏状态数据：道具槽对应的道具编号（减 53 为 props 的下标）
 */
public final class GameState
{
    public int[] propKeys = {53, 54, 55, 56, 57, 58, 59, 60};
}
