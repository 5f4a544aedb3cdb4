/*
 * Reads hrti_reviewresult records, which the EntityNumber annotation binds to this service.
 * queryDefaultMapLatestReviewResult returns activityid and mapkey, the two values
 * queryReviewResults filters on, so its output can feed the second query.
 */
package kd.hrmp.hrobs.business.domain.reviewresult.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.base.service.abs.AbstractBaseDomainService;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hrmp.hrobs.business.domain.reviewresult.service.IReviewResultService;

@EntityNumber("hrti_reviewresult")
public class ReviewResultServiceImpl extends AbstractBaseDomainService implements IReviewResultService {

    @Override
    public DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds, Long activityId){

        QFilter filter = new QFilter("isdefaultmap","=",true);
        // An empty org list adds no org condition, so the search spans every organization. A null
        // activityId likewise drops the activity condition, leaving only isdefaultmap.
        if(!CollectionUtils.isEmpty(adminOrgIds)){
            QFilter adminOrgFilter = new QFilter("adminorg","in",adminOrgIds);
            filter.and(adminOrgFilter);
        }
        if(activityId != null){
            QFilter activityIdFilter = new QFilter("activityid","=",activityId);
            filter.and(activityIdFilter);
        }
        // Ordering by actfinishdate descending returns the default result whose activity finished
        // last.
        return queryOne(String.join(",", "activityid", "mapkey", "gridmap_tag"), new QFilter[]{filter}, "actfinishdate desc");
    }

    @Override
    public DynamicObject[] queryReviewResults(List<Long> adminOrgIds, Long activityId, String mapKey){

        QFilter mapKeyFilter = new QFilter("mapkey","=",mapKey);
        QFilter activityIdFilter = new QFilter("activityid","=",activityId);
        // The org condition is joined onto the activity filter, and every filter in the array must
        // hold. mapKey and activityId are always filtered on, unlike the optional conditions
        // above.
        if(!CollectionUtils.isEmpty(adminOrgIds)){
            QFilter adminOrgFilter = new QFilter("adminorg","in",adminOrgIds);
            activityIdFilter.and(adminOrgFilter);
        }
        return query(String.join(",", "positionnumber", "employee"), new QFilter[]{mapKeyFilter, activityIdFilter});
    }

}
