/*
 * Joins the platform domain context URL with a path using exactly one slash, and throws
 * RuntimeException when no domain URL exists. For example, "ctx/" with "/a" and "ctx" with "a"
 * both give "ctx/a".
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import kd.bos.url.UrlService;

public class UrlUtils {
    public static String getDomainContextUrl(String path) {
        String domianUrl = UrlService.getDomainContextUrl();
        if (domianUrl == null){
        	throw new RuntimeException("getDomainContextUrl is empty");
        }
        if (domianUrl.endsWith("/") && path.startsWith("/")) {
        	path = path.substring(1);
        	return domianUrl+path;
        }else if (!domianUrl.endsWith("/") && !path.startsWith("/")) {
        	domianUrl = domianUrl+"/";
        }
        return domianUrl+path;
    }
}
