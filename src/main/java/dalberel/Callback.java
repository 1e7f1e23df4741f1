package dalberel;

/**
 * 界面类通过它取得屏幕尺寸常量
 */
public interface Callback extends Config
{
}
