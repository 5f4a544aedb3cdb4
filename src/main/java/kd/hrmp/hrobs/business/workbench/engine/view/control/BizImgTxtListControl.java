/*
 * Declares the image-text list card control, taking every behaviour unchanged from its parent.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

/**
 * @description: 卡片AB图文列表tab
 */
public class BizImgTxtListControl extends AbstractBizWorkBenchControl {

    private static final long serialVersionUID = 3916719280600772308L;

}
