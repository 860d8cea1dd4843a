package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Stand-in for the host platform's AbstractTask (kd.bos API): a background task keeps one TaskInfo
 * a run. The host part's runner (host.TaskRunner) runs it and ends it.
 */
public abstract class AbstractTask {
    private final TaskInfo taskInfo = new TaskInfo(DBServiceHelper.genStringId());

    public abstract void execute(RequestContext rc, Map<String, Object> params) throws KDException;

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    protected void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        taskInfo.setProgress(progress);
    }

    protected void feedbackProgress(int progress) {
        taskInfo.setProgress(progress);
    }

    /** Keeps the data as JSON, for the click on the task's notice. */
    protected void feedbackCustomdata(Map<String, Object> data) {
        taskInfo.setData(SerializationUtils.toJsonString(data));
    }

    /** Nobody stops a task of the plain runner. */
    protected boolean isStop() {
        return false;
    }

    protected void stop() {
        taskInfo.setTaskEnd(true);
    }
}
