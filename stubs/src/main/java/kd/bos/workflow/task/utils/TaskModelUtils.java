// Stand-in for the host platform: rules about workflow task models.
package kd.bos.workflow.task.utils;

public final class TaskModelUtils {

    private TaskModelUtils() {
    }

    /**
     * A business task of category BizTask is handled in the business system's own page, opened in
     * a browser tab.
     */
    public static boolean isBizTaskOpenByBrowserTab(boolean isBizTask, String category) {
        return isBizTask && "BizTask".equalsIgnoreCase(category);
    }
}
