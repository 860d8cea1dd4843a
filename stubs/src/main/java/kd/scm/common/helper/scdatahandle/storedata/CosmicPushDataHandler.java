package kd.scm.common.helper.scdatahandle.storedata;

import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.CosmicParamArgs;
import kd.scm.common.helper.scdatahandle.channel.CosmicChannelService;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: calls the
 * service the args name through CosmicChannelService and keeps its answer in the result.
 */
public class CosmicPushDataHandler extends AbstractPushDataHandler {

    @Override
    public void exec(ScDataHandleResult result, CosmicParamArgs args) {
        result.setData(new CosmicChannelService().call(args));
    }
}
