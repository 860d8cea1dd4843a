/*
 * Handles clicks on a background task entry: while the task is running it shows a tip asking the
 * user to wait. Once the task has ended, it marks the task to be cleared and shows the reported
 * data as one message. A private helper opens the modal task progress form, returning early when
 * one already exists.
 */
package kd.scm.pur.common.blueprintshare.task;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

import org.apache.commons.lang.StringUtils;

public class SaveBluePrintTaskClick extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();

        if (taskInfo.isTaskEnd()) {
            e.setClearTask(true);
            String data = taskInfo.getData();
            // The task data is parsed as a JSON object from string to string, and each entry
            // becomes one line of the message.
            Map<String, String> map = JSON.parseObject(data, Map.class);
            StringBuilder message = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // A blank value, like the empty value of a success entry, shows the key alone;
                // otherwise key and value are joined with a full-width colon and end with a
                // full-width full stop.
                if (StringUtils.isBlank(value)) {
                    message.append(key).append("\n");
                } else {
                    message.append(key).append("： ").append(value).append("。").append("\n");
                }
            }
            getMainView().showMessage(message.toString());
        } else {
            String message = ResManager.loadKDString("正在执行任务，请稍等。",
                    "SaveBluePrintTaskClick_0", "scm-pur-common");
            getMainView().showTipNotification(message);
        }
    }

    /**
     * Opens the modal task progress form for the current task.
     *
     * @param view the view that shows the form.
     */
    private void showProgressForm(IFormView view) {
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(getJobFormInfo().getCaption())) {
            showParameter.setCaption(getJobFormInfo().getCaption());
        }
        // The app id, the JSON-serialized job form info and the task id are passed to the progress
        // form as custom parameters.
        showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.getCustomParams().put("sch_taskid", getTaskId());
        showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);
        getMainView().sendFormAction(view);
        setProgressPageId(showParameter.getPageId());
    }


    @Override
    public void itemClick(ItemClickEventArgs e) {
    }

    @Override
    public boolean release() {
        return true;
    }
}
