// Stand-in for the host platform: links to the pages that handle a workflow task.
package kd.bos.workflow.task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.url.UrlService;
import kd.bos.workflow.engine.task.TaskInfo;

public class TaskModelExternalService {

    public static TaskModelExternalService create() {
        return new TaskModelExternalService();
    }

    /**
     * The link that opens the task's handling page: the PC page (or the mobile page when pc is
     * false, falling back to the PC page), with the task id, the bill's entity and business key,
     * under the site address (seed url.domainContextUrl; a site-relative path without it).
     */
    public String getFormServiceLink(TaskInfo taskInfo, boolean pc) {
        if (taskInfo == null) {
            return null;
        }
        String page = pc ? taskInfo.getProcessingPage() : taskInfo.getProcessingMobilePage();
        if (page == null || page.trim().isEmpty()) {
            page = taskInfo.getProcessingPage();
        }
        String site = UrlService.getDomainContextUrl();
        StringBuilder link = new StringBuilder(site == null ? "" : site.replaceAll("/+$", ""));
        link.append(pc ? "/index.html" : "/mobile.html");
        link.append("?formId=").append(encode(page));
        link.append("&taskId=").append(taskInfo.getId());
        if (taskInfo.getEntityNumber() != null) {
            link.append("&entityNumber=").append(encode(taskInfo.getEntityNumber()));
        }
        if (taskInfo.getBusinessKey() != null) {
            link.append("&pkId=").append(encode(taskInfo.getBusinessKey()));
        }
        return link.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
