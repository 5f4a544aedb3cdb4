// Stand-in for the host platform: one in-memory search index store per region.
package kd.hr.hbp.business.service.query.es.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EsStorageFactory {
    private static final Map<String, EsStorage> STORAGES = new ConcurrentHashMap<>();

    public static EsStorage getStorage(String region) {
        if (region == null || region.isEmpty()) {
            throw new IllegalArgumentException("search index region is empty");
        }
        return STORAGES.computeIfAbsent(region, EsStorage::new);
    }
}
