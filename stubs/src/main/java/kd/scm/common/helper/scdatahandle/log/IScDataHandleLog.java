package kd.scm.common.helper.scdatahandle.log;

import kd.scm.common.helper.scdatahandle.entity.ScDataHandleLogInfo;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here.
 */
public interface IScDataHandleLog {

    void info(ScDataHandleLogInfo logInfo);
}
