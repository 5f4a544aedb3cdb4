// Stand-in for the host platform: fixed texts of the workflow engine.
package kd.bos.workflow.engine;

import kd.bos.dataentity.resource.ResManager;

public final class WFMultiLangConstants {

    private WFMultiLangConstants() {
    }

    public static String getBillNotExistTip() {
        return ResManager.loadKDString("单据已不存在，可能已被删除。", "WFMultiLangConstants_billNotExist", "bos-wf-engine");
    }
}
