// Stand-in for the host platform: remote calls to other applications' services (kd.bos.host.Remote).
package kd.bos.servicehelper;

import kd.bos.host.Remote;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    /**
     * cloudId is ignored here; the platform routes calls by it.
     */
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return Remote.invoke(appId, serviceName, methodName, params);
    }

    public static <T> T invokeService(String factoryPrefix, String appId, String serviceName, String methodName,
            Object... params) {
        return Remote.invoke(appId, serviceName, methodName, params);
    }
}
