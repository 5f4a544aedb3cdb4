// Stand-in for the host platform: the context of one workbench instruction.
package kd.hr.hbp.common.workbench.engine.view;

import kd.bos.form.IFormView;
import kd.bos.form.StandInFormView;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;

public class BizWbInstructContext {
    private final String pageId;
    private final MessageBO messageBO;
    private final PageInfoBO pageInfoBO;

    public BizWbInstructContext(String pageId, MessageBO messageBO, PageInfoBO pageInfoBO) {
        this.pageId = pageId;
        this.messageBO = messageBO;
        this.pageInfoBO = pageInfoBO;
    }

    public String getPageId() {
        return pageId;
    }

    public MessageBO getMessageBO() {
        return messageBO;
    }

    public PageInfoBO getPageInfoBO() {
        return pageInfoBO;
    }

    /** The view of this page; null when no view with the page id is open. */
    public IFormView getViewNoPlugin() {
        return StandInFormView.find(pageId);
    }
}
