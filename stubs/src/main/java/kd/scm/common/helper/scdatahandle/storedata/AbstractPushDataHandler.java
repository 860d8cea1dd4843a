package kd.scm.common.helper.scdatahandle.storedata;

import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.CosmicParamArgs;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: pushes data as
 * the args say.
 */
public abstract class AbstractPushDataHandler {

    public abstract void exec(ScDataHandleResult result, CosmicParamArgs args);
}
