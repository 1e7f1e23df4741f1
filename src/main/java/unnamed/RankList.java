/*
 * Holder for one ranking page. items starts as an empty array, not null.
 */
package unnamed;

/**
 * 一页排行榜（GetRankList 的回答）：items 按回答中的顺序填入，长度取自 curnum
 */
public final class RankList
{
    public RankItem[] items = new RankItem[0];
    private int result = 1;
    private int myRankNo;
    private int myScore;
    private int totalNum;

    public void setResult(int result)
    {
        this.result = result;
    }

    public int getResult()
    {
        return result;
    }

    public void setMyRankNo(int myRankNo)
    {
        this.myRankNo = myRankNo;
    }

    public void setMyScore(int myScore)
    {
        this.myScore = myScore;
    }

    public void setTotalNum(int totalNum)
    {
        this.totalNum = totalNum;
    }

    public void setCurNum(int curNum)
    {
        // Replaces items with curNum null entries and drops any earlier ones, so it must be called
        // before the rows are stored. Each slot stays null until it is assigned.
        items = new RankItem[curNum];
    }
}
