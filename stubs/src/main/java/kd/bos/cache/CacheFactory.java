// Stand-in for the host platform: caches; the temp file cache keeps files in memory and hands
// out a URL under which the stand-in's Journal ("tempfile") holds them.
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Journal;

public final class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    public static final class TempFileCache {
        /**
         * timeoutSeconds is ignored in this stub and the file never expires, unlike the platform's
         * temp file cache, which keeps it only for that many seconds.
         */
        public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                String url = "tempfile://" + Journal.get("tempfile").size() + "/" + name;
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("url", url);
                file.put("name", name);
                file.put("bytes", out.toByteArray());
                Journal.add("tempfile", file);
                return url;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
