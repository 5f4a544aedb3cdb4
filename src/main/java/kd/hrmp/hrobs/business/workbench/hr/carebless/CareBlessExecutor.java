/*
 * Filters one batch of care warning results on a worker thread. call() sets a cutoff ten days
 * before now and drops people who already have a bless record of this care type from the current
 * user since that day. It then passes the rest, with the same cutoff, to the stale data filter.
 * Each instance holds one fixed batch.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hrmp.hrobs.business.domain.utils.HROBSDateUtils;

public class CareBlessExecutor implements Callable<List<EarlyWarningResBo>> {

    private final static Log LOG = LogFactory.getLog(CareBlessExecutor.class);

    private final List<EarlyWarningResBo> warnInfos;

    private final long careTypeId;

    private final String traceId;

    public CareBlessExecutor(List<EarlyWarningResBo> warnInfos, long careTypeId, String traceId) {
        this.warnInfos = warnInfos;
        this.careTypeId = careTypeId;
        this.traceId = traceId;
    }


    /**
     * Example: run on the 20th, the cutoff day is the 10th, so a record forecast on the 10th or
     * later counts as already handled.
     */
    @Override
    public List<EarlyWarningResBo> call() {
        // 查询关怀记录（只需要近 10 天的）
        LocalDate earliestDate = HROBSDateUtils.toLocalDate(
                HRDateTimeUtils.addDays(-10, new Date()));
        LOG.info("CareBlessExecutor_MIAN_TRACEID:{}  earliestDate:{}", traceId, earliestDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        List<EarlyWarningResBo> warningResBoList = CareBlessRecordBusiness.getInstance()
                .filterSentPersons(warnInfos, careTypeId, earliestDate);

        // 过滤过期数据
        return CareBlessBusiness.getInstance().filterStaleData(warningResBoList,
                careTypeId, null, 0, earliestDate, null);
    }
}
