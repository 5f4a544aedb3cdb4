// Stand-in for the host platform: gives the workflow services by their interface.
package kd.bos.workflow.service.impl;

import kd.bos.workflow.service.WorkflowService;

public final class ServiceFactory {

    private static final WorkflowService WORKFLOW = new StoreWorkflowService();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == WorkflowService.class) {
            return serviceClass.cast(WORKFLOW);
        }
        throw new IllegalArgumentException("no workflow service for " + serviceClass.getName());
    }
}
