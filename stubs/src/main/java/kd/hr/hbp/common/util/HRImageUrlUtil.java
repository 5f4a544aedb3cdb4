// Stand-in for the host platform: image URL helpers.
package kd.hr.hbp.common.util;

import java.util.Locale;
import kd.bos.url.UrlService;

public class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    /** A stored image path as a full URL; empty, absolute and data URLs are kept as they are. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.trim().isEmpty()) {
            return path;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("data:")) {
            return path;
        }
        return UrlService.getImageFullUrl(path);
    }
}
