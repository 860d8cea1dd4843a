package kd.scm.common.helper.scdatahandle.args;

import java.util.Map;

/**
 * Stand-in for the suite's common module (kd.scm.common), which can't be had here:
 * the service call the args name: cloud, app, service, method and the parameter map.
 */
public class CosmicParamArgs {
    private String cloudId;
    private String appId;
    private String serviceName;
    private String methodName;
    private Map<String, Object> paramMap;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
