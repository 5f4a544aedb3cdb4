// Stand-in for the host platform: checks that a text is a safe link to open.
package kd.bos.form.control;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlUtil {

    private UrlUtil() {
    }

    /** Accepts absolute http(s) links with a host and site-relative paths starting with one "/". */
    public static boolean checkUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if (scheme == null) {
                String path = uri.getPath();
                return path != null && path.startsWith("/") && !path.startsWith("//");
            }
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
