package kd.bos.schedule.form.event;

/**
 * Stand-in for the host platform's ClickEventArgs (kd.bos API): whether the click clears the task.
 */
public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }

    public void setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
    }
}
