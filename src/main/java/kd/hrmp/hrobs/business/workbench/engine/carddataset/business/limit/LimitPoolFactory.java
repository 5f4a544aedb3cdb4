/*
 * Builds the limiter that guards one card data set run: a per-data-set pool wrapped in a per-group
 * pool, so each task takes the group permit first and the data set permit second.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetConfigRepository;

/**
 * 限流器工厂
 */
public class LimitPoolFactory {

    public static ILimitPool createLimitPool(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // Each call builds fresh pools, so both re-read their limit settings from configuration
        // every time.
        DynamicObject cardDataSetDy = CardDataSetConfigRepository.getInstance().getNumberAndDsTypeById(cardDataSetId);
        // 数据集分组
        long dsTypeId = cardDataSetDy.getLong("dstype.id");
        String dsTypeNumber = cardDataSetDy.getString("dstype.number");
        String cardDataSetNumber = cardDataSetDy.getString("number");
        // 默认使用内存限流器
        return new MemoryTypeLimiterPool(dsTypeId, dsTypeNumber, new MemoryLimiterPool(cardDataSetId, cardDataSetNumber, cardDataSetReq));
    }
}
