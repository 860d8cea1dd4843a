package kd.scm.common.helper.scdatahandle.args;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here:
 * the retry task of a failed run: its log id, args and config.
 */
public class ScStoreDataHandleMessageInfo {
    private CosmicParamArgs scDataHandleArgs;
    private ScDataHandleConfig scDataHandleConfig;
    private final String logId;

    public ScStoreDataHandleMessageInfo(String logId) {
        this.logId = logId;
    }

    public String getLogId() {
        return logId;
    }

    public CosmicParamArgs getScDataHandleArgs() {
        return scDataHandleArgs;
    }

    public void setScDataHandleArgs(CosmicParamArgs scDataHandleArgs) {
        this.scDataHandleArgs = scDataHandleArgs;
    }

    public ScDataHandleConfig getScDataHandleConfig() {
        return scDataHandleConfig;
    }

    public void setScDataHandleConfig(ScDataHandleConfig scDataHandleConfig) {
        this.scDataHandleConfig = scDataHandleConfig;
    }
}
