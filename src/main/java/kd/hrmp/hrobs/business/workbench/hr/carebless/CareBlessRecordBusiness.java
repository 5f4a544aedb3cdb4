/*
 * Looks up existing bless records so the same person is not greeted twice. filterSentPersons turns
 * the cutoff day into its start in the system time zone. blessRecord then queries records that
 * match the warned person numbers, have the current user's employee as sender, are in fail,
 * to-send or succeeded status, have the given care type, and are forecast on or after the cutoff.
 * Receiver numbers found this way are removed from the input list. The only shared state is the
 * static query helper and the singleton.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareBlessSendStatusEnum;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

/**
 * 关怀记录单处理类
 */
public class CareBlessRecordBusiness {
    /**
     * Query helper bound to the bless record entity, created once and shared by every call.
     */
    private static final HRBaseServiceHelper BLESS_RECORD = new HRBaseServiceHelper("hrobs_empcareblessrecord");
    private static final CareBlessRecordBusiness REPO = new CareBlessRecordBusiness();

    public static final CareBlessRecordBusiness getInstance() {
        return REPO;
    }

    private List<DynamicObject> blessRecord(List<EarlyWarningResBo> warnInfos, long careTypeId, Date earliestDate) {
        // Person numbers are passed as they are into the in filter, including repeats.
        List<Object> personNumberList = warnInfos.stream().map(EarlyWarningResBo::getPersonNumber).collect(Collectors.toList());
        // Stays 0 when the current user has no employee record, so the sender condition then
        // matches only records whose sender id is 0.
        long currPersonId = 0L;
        DynamicObject userInfo = HRPIService.getInstance().getEmpByCurrUserId();
        if (userInfo != null) {
            currPersonId = userInfo.getLong("employee.id");
        }
        QFilter[] qFilters = {
                new QFilter("receiveperson.empnumber", "in", personNumberList)
                        .and("sendperson.id", "=", currPersonId)
                        .and("sendstatus", "in", new String[]{
                                CareBlessSendStatusEnum.FAIL.status, CareBlessSendStatusEnum.TO_SEND.status, CareBlessSendStatusEnum.SUCCEED.status})
                        .and("forecastsenddate", ">=", earliestDate)
                        .and("empcaretype.id", "=", careTypeId)
        };
        String selectFields = "id,receiveperson.id,receiveperson.empnumber";
        DynamicObject[] dynamicObjects = BLESS_RECORD.queryOriginalArray(selectFields, qFilters);
        return new ArrayList<DynamicObject>(Arrays.asList(dynamicObjects));
    }

    /**
     * 过滤已发送过的记录
     * 过滤已发送的关怀记录列表
     *
     * @param mapList 预警数据列表，包含需要检查的EarlyWarningResBo对象列表
     * @param careTypeId 关怀类型ID，用于限定查询的关怀类型范围
     * @param earliestDate 最早日期，用于限定查询的时间范围
     * @return 过滤后的EarlyWarningResBo对象列表，不包含已发送过关怀的记录
     */
    public List<EarlyWarningResBo> filterSentPersons(List<EarlyWarningResBo> mapList, long careTypeId, LocalDate earliestDate) {
        // An empty input returns a fresh empty list without running any query.
        if (CollectionUtils.isNotEmpty(mapList)) {
            // 查询关怀记录，根据人员编号、发送人id、发送状态、关怀类型以及最早日期之后的数据进行查询
            List<DynamicObject> careBlessSendRecList = blessRecord(mapList, careTypeId,
                    Date.from(earliestDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant()));
            // 过滤已发送
            Set<String> sentPersonNumbers = careBlessSendRecList.stream()
                    .map(record -> record.getString("receiveperson.empnumber"))
                    .collect(Collectors.toSet());

            // Matching is by person number, so every warning with a found number is removed,
            // repeats included, and the rest keep their order.
            return mapList.stream()
                    .filter(warningData -> !sentPersonNumbers.contains(warningData.getPersonNumber()))
                    .collect(Collectors.toList());
        } else {
            return new ArrayList<>(0);
        }
    }
}
