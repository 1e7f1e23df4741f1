package unnamed;

/**
 * 平台参数：计费代码与排行榜编号，由 GameServiceClient.init 从 JAD 读入
 */
public final class GameConfig
{
    public String fee100;
    public String fee200;
    public String fee500;
    public String fee1000;
    public String rankId;
}
