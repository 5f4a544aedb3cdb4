// Stand-in for the host platform: event args after a workbench card is updated, for extension plugins.
package kd.sdk.hr.hbp.business.extpoint.workbench;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;

public class BizCommonExtControlUpdateEventArgs {
    private final DynamicObject wbCard;
    private final CardBO card;
    private DynamicObject result;

    public BizCommonExtControlUpdateEventArgs(DynamicObject wbCard, CardBO card) {
        this.wbCard = wbCard;
        this.card = card;
    }

    /** For the plugins: the workbench card record. */
    public DynamicObject getWbCard() {
        return wbCard;
    }

    /** For the plugins: the card as sent by the page. */
    public CardBO getCard() {
        return card;
    }

    public DynamicObject getResult() {
        return result;
    }

    /** For the plugins: the card record after their changes. */
    public void setResult(DynamicObject result) {
        this.result = result;
    }
}
