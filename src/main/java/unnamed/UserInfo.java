/*
 * Mutable holder for one user-info reply, filled through setters. result starts at 1, and only
 * result and userId can be read back here.
 */
package unnamed;

/**
 * 平台的用户信息（GetUserInfo 的回答）
 */
public final class UserInfo
{
    private int result = 1;
    private String userId;
    private String userName;
    private String userIcon;
    private int userLevel;
    private int balance;

    public void setResult(int result)
    {
        this.result = result;
    }

    public int getResult()
    {
        return result;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setUserIcon(String userIcon)
    {
        this.userIcon = userIcon;
    }

    public void setUserLevel(int userLevel)
    {
        this.userLevel = userLevel;
    }

    public void setBalance(int balance)
    {
        this.balance = balance;
    }
}
