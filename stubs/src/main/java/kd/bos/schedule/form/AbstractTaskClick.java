package kd.bos.schedule.form;

import host.TaskRunner;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

/**
 * Stand-in for the host platform's AbstractTaskClick (kd.bos API): the click on a background
 * task's notice. The host part sets the task id and the view it shows in.
 */
public abstract class AbstractTaskClick {
    private String taskId;
    private IFormView mainView;
    private String progressPageId;
    private final JobFormInfo jobFormInfo = new JobFormInfo();

    public abstract void click(ClickEventArgs e);

    public abstract void itemClick(ItemClickEventArgs e);

    public abstract boolean release();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    protected TaskInfo queryTask() {
        return TaskRunner.query(taskId);
    }

    protected JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    protected boolean isExistProgressForm() {
        return progressPageId != null;
    }

    protected void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }
}
