package kd.bos.schedule.api;

/**
 * Stand-in for the host platform's TaskInfo (kd.bos API): one run of a background task, its
 * progress, its custom data as JSON and whether it has ended.
 */
public class TaskInfo {
    private final String id;
    private volatile int progress;
    private volatile String data;
    private volatile boolean taskEnd;

    public TaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }
}
