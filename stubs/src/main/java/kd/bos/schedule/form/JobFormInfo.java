package kd.bos.schedule.form;

import kd.bos.schedule.api.JobInfo;

/**
 * Stand-in for the host platform's JobFormInfo (kd.bos API), in its plainest form.
 */
public class JobFormInfo {
    private String caption;
    private final JobInfo jobInfo = new JobInfo();
    private Object closeCallBack;

    public String getCaption() {
        return caption;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public Object getCloseCallBack() {
        return closeCallBack;
    }
}
