/*
 * One shared Random behind a helper for inclusive ranges.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{
    private static Random random = new Random();

    // min 到 max 之间（含两端）的随机数
    public static int nextInt(int min, int max)
    {
        // nextInt(0, 30) draws from 31 values. If max is below min, Random.nextInt gets a
        // non-positive bound and throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
