package kd.bos.context;

import java.util.UUID;

/**
 * Stand-in for the host platform's RequestContext (kd.bos API): tenant, account, org and user of
 * the request, set by the host part.
 */
public class RequestContext {
    private static volatile RequestContext current;
    private final String tenantId;
    private final String accountId;
    private final long orgId;
    private final long currUserId;
    private final String userName;
    private final String traceId = UUID.randomUUID().toString();

    public RequestContext(String tenantId, String accountId, long orgId, long currUserId, String userName) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.orgId = orgId;
        this.currUserId = currUserId;
        this.userName = userName;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTraceId() {
        return traceId;
    }
}
