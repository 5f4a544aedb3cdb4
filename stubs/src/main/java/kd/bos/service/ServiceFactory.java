// Stand-in for the host platform: gives the platform services by their interface.
package kd.bos.service;

import kd.bos.log.api.ILogService;
import kd.bos.log.impl.JournalLogService;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.impl.SeedMetadataService;

public final class ServiceFactory {

    private static final ILogService LOG_SERVICE = new JournalLogService();
    private static final MetadataService METADATA_SERVICE = new SeedMetadataService();

    private ServiceFactory() {
    }

    /**
     * Only ILogService and MetadataService are known here; others throw IllegalArgumentException,
     * where the platform serves more.
     */
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ILogService.class) {
            return serviceClass.cast(LOG_SERVICE);
        }
        if (serviceClass == MetadataService.class) {
            return serviceClass.cast(METADATA_SERVICE);
        }
        throw new IllegalArgumentException("no platform service for " + serviceClass.getName());
    }
}
