package kd.scm.common.helper.scdatahandle;

import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.scm.common.helper.scdatahandle.args.ScStoreDataHandleMessageInfo;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: keeps a pending
 * retry task ("sc_datahandle_task": logid, args and config as JSON, status "pending") in the store.
 */
public class ScDataHandleTaskHelper {
    public static final String TASK = "sc_datahandle_task";

    public static void executeTask(ScStoreDataHandleMessageInfo messageInfo) {
        DynamicObject task = new DynamicObject(TASK);
        task.set("logid", messageInfo.getLogId());
        task.set("args", SerializationUtils.toJsonString(messageInfo.getScDataHandleArgs()));
        task.set("config", SerializationUtils.toJsonString(messageInfo.getScDataHandleConfig()));
        task.set("status", "pending");
        MemoryStore.put(task);
    }
}
