package kd.bos.schedule.api;

/**
 * Stand-in for the host platform's JobInfo (kd.bos API), in its plainest form.
 */
public class JobInfo {
    private String appId;

    public String getAppId() {
        return appId;
    }
}
