package kd.scm.common.helper.scdatahandle;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: the result of a
 * push, what the called service answered.
 */
public class ScDataHandleResult {
    private Object data;

    public void setData(Object data) {
        this.data = data;
    }
}
