/*
 * Declares queries over review results by administrative organization and activity: the latest
 * default-version result, and all results of one version. getInstance hands out the shared
 * ReviewResultServiceImpl.
 */
package kd.hrmp.hrobs.business.domain.reviewresult.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.base.service.IBaseDomainService;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hrmp.hrobs.business.domain.reviewresult.service.impl.ReviewResultServiceImpl;

public interface IReviewResultService extends IBaseDomainService  {

    static IReviewResultService getInstance(){
        return (IReviewResultService) InstanceGenUtil.getSingletonInstance(ReviewResultServiceImpl.class);
    }

    /**
     * 查询属于某行政组织且为默认版本的最新解读结果
     */
    DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds, Long activityId);

    /**
     * 查询某一个活动下某一个版本的解读结果
     */
    DynamicObject[] queryReviewResults(List<Long> adminOrgIds, Long activityId, String mapKey);

}
