/*
 * Runs as a scheduled job that sends care-blessing records that are due. It loads records whose
 * forecast send date is at or before now and whose status is "-1" or "0". It then fills each
 * record's receiver email from the person's contact info and hands the records to
 * CareBlessSendBusiness in batches of 200.
 */
package kd.hrmp.hrobs.business.domain.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.hr.carebless.constants.CareBlessRecordConstants;
import kd.hrmp.hrobs.business.workbench.hr.carebless.CareBlessSendBusiness;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

/**
 * 员工关怀-祝福语-定时发送邮件任务
 */
public class CareBlessSendEmailTask extends AbstractTask implements CareBlessRecordConstants {

    private static final Log LOGGER = LogFactory.getLog(CareBlessSendEmailTask.class);

    /**
     * This helper is shared by all executions and is bound to the blessing-record entity.
     */
    private static final HRBaseServiceHelper BLESS_RECORD =
            new HRBaseServiceHelper("hrobs_empcareblessrecord");

    private static final String SELECT_PROPS = String.join(",","id","blessimg","blesstext","title",
            "contentsubject","receiveremail","receiveperson","msgchannel","forecastsenddate",
            "sendstatus","sendtime","failmessage");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 查询预计发送记录,更新发送信息.
        LOGGER.info("[CareBlessSendEmailTask], query toSendRecords...");
        Date nowDate = new Date();
        // A record is picked up only while its status is "-1" or "0", so records whose status the
        // send step changes drop out of later runs.
        QFilter[] qFilters = {new QFilter("forecastsenddate", "<=", nowDate)
                .and("sendstatus", "in", new String[]{"-1", "0"})};
        DynamicObject[] toSendRecordDyArr = BLESS_RECORD.loadDynamicObjectArray(qFilters);
        List<DynamicObject> toSendRecordDys = Lists.newArrayList(toSendRecordDyArr);

        // 调用发送服务
        CareBlessSendBusiness sendBusiness = CareBlessSendBusiness.getInstance();
        LOGGER.info("begin sendBless toSendRecordDys.size:{}", toSendRecordDys.size());
        if (CollectionUtils.isNotEmpty(toSendRecordDys)) {
            // 设置接收人邮箱
            List<Long> personIdList = toSendRecordDys.stream()
                    .map(dy -> dy.getLong("receiveperson.id"))
                    .collect(Collectors.toList());
            DynamicObject[] perContactInfos = HRPIService.getInstance()
                    .getPerContactInfo(personIdList, "id,busemail, employee.id");
            // The map goes from employee id to business email. When one employee has several
            // contact rows, the first one wins.
            Map<Object, Object> perContactInfoMap = Arrays.asList(perContactInfos).stream()
                    .collect(Collectors.toMap(contactInfo -> contactInfo.get("employee.id"),
                            info -> info.get("busemail"), (info1, info2) -> info1));
            for (DynamicObject toSendRecordDy : toSendRecordDys) {
                // A person with no contact row gets a null receiver email.
                toSendRecordDy.set("receiveremail",perContactInfoMap.get(toSendRecordDy.getLong("receiveperson.id")));
            }
            // 分批发送:200条/批
            int batchSize = 200;
            // Lists.partition returns consecutive slices. For example, 450 records are sent as
            // 200, 200 and 50.
            List<List<DynamicObject>> partitionList = Lists.partition(toSendRecordDys, batchSize);
            for (List<DynamicObject> partition : partitionList) {
                sendBusiness.sendBless(partition);
            }
        }
    }
}
