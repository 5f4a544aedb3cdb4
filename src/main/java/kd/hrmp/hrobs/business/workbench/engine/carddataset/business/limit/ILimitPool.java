package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit;

import java.util.function.Supplier;

import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;

/**
 * 数据集执行限流。
 */
public interface ILimitPool {

    /**
     * 提交限流任务
     */
    <T> T submit(Supplier<T> task);

    /**
     * 获取数据集ID
     */
    Long getCardDataSetId();

    /**
     * 获取参数
     */
    CardDataSetReq getCardDataSetReq();

}
