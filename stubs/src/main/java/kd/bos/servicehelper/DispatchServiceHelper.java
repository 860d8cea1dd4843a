package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's service call (kd.bos API): runs, by reflection, a service that
 * the host part registered under its cloud, app and service names. A service nobody registered
 * throws a KDException.
 */
public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** The host part's registration of a service. */
    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new KDException(new ErrorCode("", "No service " + serviceName + " in " + cloudId + "/" + appId));
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDException(new ErrorCode("", String.valueOf(cause)));
                } catch (IllegalAccessException e) {
                    throw new KDException(new ErrorCode("", e.toString()));
                }
            }
        }
        throw new KDException(new ErrorCode("", "No method " + methodName + " in service " + serviceName));
    }
}
