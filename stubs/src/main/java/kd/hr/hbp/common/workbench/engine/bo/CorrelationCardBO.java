// Stand-in for the host platform: a card correlated to another, with its condition mapping.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;

public class CorrelationCardBO {
    private String cardId;
    private List<JumpFilterConditionMappingBO> conditionMapping;

    public CorrelationCardBO() {
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public List<JumpFilterConditionMappingBO> getConditionMapping() {
        return conditionMapping;
    }

    public void setConditionMapping(List<JumpFilterConditionMappingBO> conditionMapping) {
        this.conditionMapping = conditionMapping;
    }
}
