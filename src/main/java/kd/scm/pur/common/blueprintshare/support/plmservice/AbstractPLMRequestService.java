/*
 * Shared base for PLM request services. It holds the logger, the cache keys and the web API
 * service paths. It also holds the application cache "XKCookival", through which subclasses pass
 * connection URLs and a cookie between calls, and one HTTP executor per instance that carries
 * every request.
 */
package kd.scm.pur.common.blueprintshare.support.plmservice;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pur.common.blueprintshare.support.http.IBlueprintHttpRequestService;
import kd.scm.pur.common.blueprintshare.support.http.impl.BlueprintK3cloudHttpRequestExecutor;
import kd.scm.pur.common.blueprintshare.support.plmservice.impl.K3cloudPLMRequestService;

public abstract class AbstractPLMRequestService implements IPLMRequestService {

    protected static final Log log = LogFactory.getLog(K3cloudPLMRequestService.class);
    /**
     * This field is static, so every subclass instance reads and writes the same cache, and URLs
     * stored by one call's login are seen by later calls.
     */
    protected static IAppCache XKCookival = AppCache.get("XKCookival");
    protected static final String K3_URL  = "K3_URL";
    protected static final String K3_URL_NOT_PORT = "K3_URL_NOT_PORT";
    protected static final String K3_WAREHOUSE_PATH = "K3_WAREHOUSE_PATH";
    protected static final String executeBillQuery = "Kingdee.BOS.WebApi.ServicesStub.DynamicFormService.ExecuteBillQuery.common.kdsvc";
    protected static final String documentMessageRequestPath  = "Kingdee.K3.PLM.WebApi.ServiceFacade.ServicesStub.DocumentBusniessService.GetDocInfoByErpMatCode.common.kdsvc";

    protected final IBlueprintHttpRequestService blueprintHttpRequestExecutor =
            new BlueprintK3cloudHttpRequestExecutor();
}
