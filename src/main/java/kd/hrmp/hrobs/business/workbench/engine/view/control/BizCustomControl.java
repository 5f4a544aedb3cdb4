/*
 * Workbench control for custom cards. Nearly every instruction is passed unchanged to
 * AbstractBizWorkBenchControl. Two points are routed to extension plugins through
 * WorkBenchExtPluginHelper. Card updates run the superclass first and then let an extension
 * replace the result. Custom events go to the extension helper alone.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbControlCustomInstruct;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.extpoint.WorkBenchExtPluginHelper;

public class BizCustomControl extends AbstractBizWorkBenchControl implements IBizWbControlCustomInstruct {

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public DynamicObject genWBCard(CardBO card) {
        return super.genWBCard(card);
    }

    @Override
    public DynamicObject updateWBCard(DynamicObject wbCard, CardBO card) {
        // The superclass update runs first, and the extension receives its result together with
        // the card.
        DynamicObject updateWBCardDy = super.updateWBCard(wbCard, card);

        //走开发扩展更新卡片
        DynamicObject extUpdateDy = WorkBenchExtPluginHelper.afterUpdateWBCard(updateWBCardDy, card);
        // A null from the extension means it made no change, so the superclass result is kept. A
        // non-null result replaces it entirely.
        if(extUpdateDy != null) {
            return extUpdateDy;
        }
        return updateWBCardDy;
    }

    /**
     * The superclass is never called here, so the result comes only from the extension helper.
     */
    public ResultVO customEvent(BizWbInstructContext context) {
        //往开发扩展的插件派发事件
        return WorkBenchExtPluginHelper.onCustomEvent(context);
    }

    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        return super.getConfigs(context);
    }

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        return super.updateData(context);
    }

    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        return super.showForm(context);
    }

    @Override
    public ResultVO jumpPage(BizWbInstructContext context) {
        return super.jumpPage(context);
    }

    @Override
    public ResultVO drillDown(BizWbInstructContext context) {
        return super.drillDown(context);
    }

    @Override
    public ResultVO uploadFile(BizWbInstructContext context) {
        return super.uploadFile(context);
    }

    @Override
    public ResultVO deleteFile(BizWbInstructContext context) {
        return super.deleteFile(context);
    }

    @Override
    public ResultVO closedCallBack(BizWbInstructContext context) {
        return super.closedCallBack(context);
    }

    @Override
    public ResultVO fuzzySearch(BizWbInstructContext context) {
        return super.fuzzySearch(context);
    }

    @Override
    public ResultVO fuzzySearchCallBack(BizWbInstructContext context) {
        return super.fuzzySearchCallBack(context);
    }
}
