/*
 * Lazily created singleton whose popup and dialog are rebuilt for each new AppCanvas. Both getters
 * return null until a canvas has been constructed.
 */
package unnamed;

/**
 * 提示框与确认框各一个，画在正在运行的画布上
 */
public final class UiFactory
{
    private static UiFactory instance;
    private TipPopup tipPopup;
    private ConfirmDialog confirmDialog;

    public static UiFactory getInstance()
    {
        if (instance == null)
        {
            instance = new UiFactory();
        }
        return instance;
    }

    final void setCanvas(AppCanvas canvas)
    {
        tipPopup = new TipPopup(canvas);
        confirmDialog = new ConfirmDialog(canvas);
    }

    public TipPopup getTipPopup()
    {
        return tipPopup;
    }

    public ConfirmDialog getConfirmDialog()
    {
        return confirmDialog;
    }
}
