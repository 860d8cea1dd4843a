package host;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.systemjoint.SystemJointChannelHelper;

/**
 * The host's part of a start: sets the request context, and the default integration channel with
 * its connector record pointing at a PLM server on this machine.
 */
public final class Host {

    private Host() {
    }

    public static void setContext(long orgId, long userId, String userName) {
        RequestContext.set(new RequestContext("tenant", "account", orgId, userId, userName));
    }

    public static void saveConnector(int port, String dataCenter, String user, String password) {
        DynamicObject link = new DynamicObject("isc_database_link");
        link.set("server_ip", "localhost");
        link.set("server_port", port);
        link.set("http_protocal", "http");
        link.set("data_center", dataCenter);
        link.set("user", user);
        link.set("newpwd", password);
        DynamicObject channel = new DynamicObject(SystemJointChannelHelper.CHANNEL);
        channel.set("isdefault", true);
        channel.set("isclink", link);
        SaveServiceHelper.save(new DynamicObject[]{channel});
    }
}
