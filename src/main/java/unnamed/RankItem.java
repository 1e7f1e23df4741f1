/*
 * One ranking row, filled through setters. Whether it has a userId decides its title, its subtitle
 * and whether it is drawn as locked.
 */
package unnamed;

/**
 * 排行榜的一项。没有玩家的空位是锁住的（排行榜画面用灰框画它）
 */
public final class RankItem
{
    private String userId;
    private String userName;
    private int rankNo;
    private int score;

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setRankNo(int rankNo)
    {
        this.rankNo = rankNo;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public boolean isLocked()
    {
        return userId == null || userId.length() == 0;
    }

    // 玩家名，没有名字时用玩家编号
    public String title()
    {
        if (isLocked())
        {
            return "虚位以待";
        }
        // A null name and an empty name both fall back to the user id.
        return userName == null || userName.length() == 0 ? userId : userName;
    }

    public String subtitle()
    {
        // Locked rows get an empty subtitle. Other rows show their rank, for example 第3名 for
        // rankNo 3.
        return isLocked() ? "" : "第" + rankNo + "名";
    }

    public int score()
    {
        return score;
    }
}
