package kd.bos.dataentity;

/**
 * Stand-in for the host platform's OperateOption (kd.bos API), in its plainest form.
 */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
