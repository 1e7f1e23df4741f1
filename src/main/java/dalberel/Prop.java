/*
 * Holds a prop's display name, price and owned count; the count stays 0 until setCount is called,
 * as loadProps does.
 */
package dalberel;

/**
 * 道具：名称、价格与数量
 */
public final class Prop
{
    public String name;
    public int price;
    private int count;

    public Prop(String name, int price)
    {
        this.name = name;
        this.price = price;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
