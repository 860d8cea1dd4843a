package kd.bos.form;

/**
 * Stand-in for the host platform's OpenStyle (kd.bos API), in its plainest form.
 */
public class OpenStyle {
    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
