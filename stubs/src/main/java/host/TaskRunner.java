package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Stand-in for the host platform's scheduler: a plain runner that keeps the submitted tasks by
 * their task id, runs one with its params in the request context and ends it.
 */
public final class TaskRunner {
    private static final Map<String, AbstractTask> TASKS = new ConcurrentHashMap<>();

    private TaskRunner() {
    }

    /** Keeps the task and answers its task id; it has not run yet. */
    public static String submit(AbstractTask task) {
        TASKS.put(task.getTaskInfo().getId(), task);
        return task.getTaskInfo().getId();
    }

    public static void run(String taskId, Map<String, Object> params) {
        AbstractTask task = TASKS.get(taskId);
        try {
            task.execute(RequestContext.get(), params);
        } finally {
            task.getTaskInfo().setTaskEnd(true);
        }
    }

    public static TaskInfo query(String taskId) {
        return TASKS.get(taskId).getTaskInfo();
    }
}
