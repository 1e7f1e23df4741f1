/*
 * Mutable holder for one saved-game reply. result stays 1 until it is set, and saveId and
 * dataValue stay null until they are set.
 */
package unnamed;

/**
 * 平台上的一份存档（LoadGameData 的回答）
 */
public final class SaveData
{
    private int result = 1;
    private String saveId;
    private String dataValue;

    public void setResult(int result)
    {
        this.result = result;
    }

    public int getResult()
    {
        return result;
    }

    public void setSaveId(String saveId)
    {
        this.saveId = saveId;
    }

    public void setDataValue(String dataValue)
    {
        this.dataValue = dataValue;
    }

    public String getDataValue()
    {
        return dataValue;
    }
}
