// Stand-in for the host platform: remote services of other HR applications. A call goes, like
// DispatchServiceHelper's, to the stand-in class kd.bos.host.remote.<app>.<service> (kd.bos.host.Remote).
package kd.hr.hbp.business.servicehelper;

import kd.bos.host.Remote;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Remote.invoke(appId, serviceName, methodName, args);
    }
}
