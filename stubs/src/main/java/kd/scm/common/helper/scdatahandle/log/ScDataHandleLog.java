package kd.scm.common.helper.scdatahandle.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.MemoryStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.scdatahandle.entity.ScDataHandleLogInfo;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: keeps the log
 * record in the store as a "sc_datahandle_log" record with the log info's properties.
 */
public class ScDataHandleLog implements IScDataHandleLog {
    public static final String LOG = "sc_datahandle_log";

    @Override
    public void info(ScDataHandleLogInfo logInfo) {
        DynamicObject record = new DynamicObject(LOG);
        ((JSONObject) JSON.toJSON(logInfo)).forEach(record::set);
        MemoryStore.put(record);
    }
}
