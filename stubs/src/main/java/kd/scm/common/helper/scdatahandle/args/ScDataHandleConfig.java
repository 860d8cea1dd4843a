package kd.scm.common.helper.scdatahandle.args;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here:
 * how a data-handle run is done: channel, handler class, plug-in and descriptions.
 */
public class ScDataHandleConfig {
    private String channelInfo;
    private String scHandleDataInfo;
    private String scPluginInfo;
    private String entityDesc;
    private String operateDesc;

    public String getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getScHandleDataInfo() {
        return scHandleDataInfo;
    }

    public void setScHandleDataInfo(String scHandleDataInfo) {
        this.scHandleDataInfo = scHandleDataInfo;
    }

    public String getScPluginInfo() {
        return scPluginInfo;
    }

    public void setScPluginInfo(String scPluginInfo) {
        this.scPluginInfo = scPluginInfo;
    }

    public String getEntityDesc() {
        return entityDesc;
    }

    public void setEntityDesc(String entityDesc) {
        this.entityDesc = entityDesc;
    }

    public String getOperateDesc() {
        return operateDesc;
    }

    public void setOperateDesc(String operateDesc) {
        this.operateDesc = operateDesc;
    }
}
