// Stand-in for the host platform: the site's addresses, read from the seed's "url" section.
package kd.bos.url;

import kd.bos.host.Seed;

/**
 * Seed key url.domainContextUrl: the site address the pages run under (null when absent). Image
 * paths resolve below its attachment/downloadImage address.
 */
public class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return Seed.section("url").getString("domainContextUrl");
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String domain = getDomainContextUrl();
        String base = domain == null ? "" : (domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain);
        return base + "/attachment/downloadImage" + (path.startsWith("/") ? path : "/" + path);
    }
}
