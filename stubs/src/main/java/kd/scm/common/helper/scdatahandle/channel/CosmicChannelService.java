package kd.scm.common.helper.scdatahandle.channel;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.helper.scdatahandle.args.CosmicParamArgs;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: calls the
 * service the args name, with the parameter map, through the host's service call.
 */
public class CosmicChannelService {

    public Object call(CosmicParamArgs args) {
        return DispatchServiceHelper.invokeBizService(args.getCloudId(), args.getAppId(), args.getServiceName(),
                args.getMethodName(), args.getParamMap());
    }
}
