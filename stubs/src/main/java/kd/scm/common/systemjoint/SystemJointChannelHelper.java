package kd.scm.common.systemjoint;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here: the default
 * integration channel is the "scm_systemjoint" record flagged "isdefault" in the store, and its
 * connector record (server_ip, server_port, http_protocal, data_center, user, newpwd) is its
 * "isclink" value.
 */
public class SystemJointChannelHelper {
    public static final String CHANNEL = "scm_systemjoint";

    public static DynamicObject getDefaultJointChannelData() {
        return BusinessDataServiceHelper.loadSingle(CHANNEL, "isdefault,isclink", new QFilter[]{new QFilter("isdefault", "=", true)});
    }

    /** Null when no channel or no connector is set up. */
    public static DynamicObject getJointDataIscLink(DynamicObject channel) {
        return channel == null ? null : (DynamicObject) channel.get("isclink");
    }
}
