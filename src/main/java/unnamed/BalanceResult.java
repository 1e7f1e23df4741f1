/*
 * Mutable holder for one billing reply, filled through its setters. result stays 1 until setResult
 * is called, and desc stays null until it is set.
 */
package unnamed;

/**
 * 计费的回答（GetBalance、Recharge、OrderTool）：结果码、余额与说明
 */
public final class BalanceResult
{
    private int result = 1;
    private int balance;
    private String desc;

    public void setResult(int result)
    {
        this.result = result;
    }

    public int getResult()
    {
        return result;
    }

    public void setBalance(int balance)
    {
        this.balance = balance;
    }

    public int getBalance()
    {
        return balance;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getDesc()
    {
        return desc;
    }
}
