/*
 * Serves an HR workbench card data set that counts currently hired employees by length of service.
 * getDesignConfig declares the available dimension, statistic, filters and admin-org permission.
 * getData then picks one of two paths: a single headcount when no dimension is requested, or one
 * count per service-year range from the default range scheme. Both paths share one SQL text built
 * by buildQuerySql from the request's filters and permissions. Per-range counts run as concurrent
 * tasks on the HR thread pool and are only collected while the result rows are assembled.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.ServiceYearRangeDomainServiceImpl;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;

public class ServiceYearRangeDataSetService extends AbstractHrDsDataService {
    private static final Log LOG = LogFactory.getLog(ServiceYearRangeDataSetService.class);

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this nested class, so no
     * explicit locking is needed.
     */
    private static class InstanceHolder {
        private static final ServiceYearRangeDataSetService INSTANCE = new ServiceYearRangeDataSetService();
    }

    public static ServiceYearRangeDataSetService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The keys declared here (serviceYearRange, serviceYearCount, adminorg, laborreltype) are the
     * same literals that getData and buildQuerySql match against, so renaming one requires
     * changing both places.
     */
    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder
                .init()
                //添加维度
                .addStringDimension("serviceYearRange", ResManager.getLocaleString("司龄阶段", "ServiceYearRangeDataSetService_0", "hrmp-hrobs-business"))
                //添加指标
                .addNumberStatistic("serviceYearCount", ResManager.getLocaleString("人数", "ServiceYearRangeDataSetService_1", "hrmp-hrobs-business"))
                //添加过滤参数
                .addAdminOrgFilterParam("adminorg", ResManager.getLocaleString("行政组织", "ServiceYearRangeDataSetService_2", "hrmp-hrobs-business"), true)
                .addBasedataFilterParam("laborreltype", ResManager.getLocaleString("用工关系类型", "ServiceYearRangeDataSetService_3", "hrmp-hrobs-business"), "hbss_laborreltype")
                //添加权限项
                .addAdminOrgAuth("adminorg", ResManager.getLocaleString("行政组织", "ServiceYearRangeDataSetService_2", "hrmp-hrobs-business"))
                .build();
        return CardDataSetApiResult.success(cardDataSetConfig);
    }



    /**
     * Routes on the request's dimension list, logs and rethrows any failure, and always logs the
     * elapsed time because the stopwatch is stopped in finally.
     */
    @Override
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("ServiceYearRangeDataSetService#getData start... ");
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {
            List<CardDataSetDimensionBO> dimensionKeyList = cardDataSetReq.getDimensionKeyList();
            // An empty dimension list means only the total is wanted, so the range scheme is not
            // loaded.
            if (dimensionKeyList.isEmpty()) {
                return getDataToServiceYearCount(cardDataSetReq, stopWatch);
            }
            return getDateToServiceYearRange(cardDataSetReq, stopWatch);
        } catch (Exception exception) {
            LOG.error(exception);
            throw exception;
        } finally {
            stopWatch.stop();
            LOG.info("ServiceYearRangeDataSetService#getData end... use time:{} ms. ", stopWatch.getTime());
        }
    }

    /**
     * 获取总人数
     * @param cardDataSetReq
     * @param stopWatch
     * @return
     */
    private CardDataSetApiResult getDataToServiceYearCount(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {
        // The SQL is used unchanged here, with no service-year bounds, so the count covers
        // everyone who matches the filters.
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        String sql = sqlBuilder.toString();
        LOG.info("ServiceYearRangeDataSetService#getData sql:{} ", sql);

        int count = queryComserviceyear(sql);

        // split() records an intermediate time without stopping the watch; getData's finally still
        // needs a running watch to stop.
        stopWatch.split();
        LOG.info("ServiceYearRangeDataSetService#getData queryComserviceyear end.  use time:{} ms. ", stopWatch.getSplitTime());

        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
        // 指标
        List<Object> dataBody = new ArrayList<>(2);
        // One value is added for each requested statistic keyed serviceYearCount, in request
        // order; unknown keys add nothing, so the single row may be empty.
        for (CardDataSetStatisticBO cardDataSetStatisticBO : statisticList) {
            String key = cardDataSetStatisticBO.getKey();
            if (StringUtils.equals(key, "serviceYearCount")) {
                dataBody.add(count);
            }
        }
        cardDataSetResult.addDataBody(dataBody);
        cardDataSetResult.setPageNum(cardDataSetReq.getPageNum());
        cardDataSetResult.setPageSize(cardDataSetReq.getPageSize());
        // Total is taken from the size of the data-body list rather than from a database count.
        cardDataSetResult.setTotal(cardDataSetResult.getDataBodyList().size());
        return CardDataSetApiResult.success(cardDataSetResult);
    }

    private CardDataSetApiResult getDateToServiceYearRange(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {
        //查询司龄阶段默认方案
        DynamicObject rangeDy = ServiceYearRangeDomainServiceImpl.getInstance().queryDefaultRange();
        // With no default range scheme there is nothing to group by, so an empty successful result
        // is returned instead of an error.
        if (rangeDy == null) {
            return CardDataSetApiResult.success(new CardDataSetResult());
        }

        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        DynamicObjectCollection entryentity = rangeDy.getDynamicObjectCollection("entryentity");


        // Returns only the current page's ranges, each holding a count that may still be
        // computing.
        List<ServiceYearRangeEntity> rangeCountEntity = doRange(entryentity, sqlBuilder.toString(), cardDataSetReq);

        stopWatch.split();
        LOG.info("ServiceYearRangeDataSetService#getData range end.  use time:{} ms. ", stopWatch.getSplitTime());

        CardDataSetResult cardDataSetResult = buildCardDataSetResult(cardDataSetReq, rangeCountEntity);
        // Overrides the total set in buildCardDataSetResult, so the client sees every range in the
        // scheme and not just this page's, which keeps paging correct.
        cardDataSetResult.setTotal(entryentity.size());
        return CardDataSetApiResult.success(cardDataSetResult);
    }

    /**
     * Builds one row per range: first the dimension values, then the statistic values, each in the
     * order the request lists them.
     */
    private CardDataSetResult buildCardDataSetResult(CardDataSetReq cardDataSetReq, List<ServiceYearRangeEntity> rangeCountEntity) {
        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
        List<CardDataSetDimensionBO> dimensionList = cardDataSetReq.getDimensionKeyList();
        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
        for (ServiceYearRangeEntity entity : rangeCountEntity) {
            List<Object> dataBody = new ArrayList<>(2);
            //维度
            for (CardDataSetDimensionBO cardDataSetDimensionBO : dimensionList) {
                String key = cardDataSetDimensionBO.getKey();
                if (StringUtils.equals(key, "serviceYearRange")) {
                    dataBody.add(entity.getRangeName());
                }
            }
            //指标
            for (CardDataSetStatisticBO cardDataSetStatisticBO : statisticList) {
                String key = cardDataSetStatisticBO.getKey();
                if (StringUtils.equals(key, "serviceYearCount")) {
                    // getCount blocks until that range's query finishes; an IllegalStateException
                    // from a failed query propagates out of the whole request.
                    dataBody.add(entity.getCount());
                }
            }
            cardDataSetResult.addDataBody(dataBody);
        }
        cardDataSetResult.setTotal(rangeCountEntity.size());
        return cardDataSetResult;
    }

    /**
     * Assembles joins and WHERE conditions in two separate builders, because the admin-org and
     * permission joins are only known after the filters are read; the WHERE text is appended last.
     */
    private StringBuilder buildQuerySql(CardDataSetReq cardDataSetReq) {
        StringBuilder sqlBuilder = new StringBuilder("select l.fid from t_hrpi_perserlen l \n");
        StringBuilder whereBuilder = new StringBuilder("where l.fiscurrentdata ='1' \n");

        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
        // Restricts to employees whose employment relation is both hired and current; this join is
        // always present.
        sqlBuilder.append("inner join t_hrpi_empentrel a on l.femployeeid = a.femployeeid and a.fishired='1' and a.fiscurrentdata='1' \n");
        if (filterMap != null) {
            if (filterMap.get("laborreltype") != null) {
                QFilter laborreltypeParamFilter = filterMap.get("laborreltype");
                // Reuses the caller's comparison and value from the laborreltype filter but
                // applies them to the joined a.flaborreltypeid column.
                whereBuilder.append(" and ").append(new QFilter("a.flaborreltypeid", laborreltypeParamFilter.getCP(), laborreltypeParamFilter.getValue()));
            }
        }
        //行政组织
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
            List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
            // Includes sub-orgs by prefix matching: a position's org matches when its structure
            // long number starts with one of the chosen orgs' long numbers, so with chosen number
            // 001 the org 001002 matches. An empty number list falls through to the plain join
            // below.
            if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
                sqlBuilder.append("inner join (\n" +
                        "    select orgrelsub.* from (select rel.*, org.fstructlongnumber fstructlongnumber\n" +
                        "                        from t_hrpi_empposorgrel rel\n" +
                        "                                 inner join t_haos_adminorg org\n" +
                        "                                            on rel.fadminorgid = org.fid and org.fiscurrentversion = '1') orgrelsub\n" +
                        "        where exists (select 1 from t_haos_adminorg permorg where orgrelsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
                // The string form of the QFilter is appended inside the EXISTS subquery, limiting
                // the prefix candidates to the selected structure numbers.
                sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", "in", adminOrgStructNumberList));
                sqlBuilder.append(")) p on l.femployeeid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1'\n");
            } else {
                // Without sub-orgs the org IDs become part of this join's ON clause; if the ID
                // list is empty, no org restriction is applied at all.
                sqlBuilder.append("inner join t_hrpi_empposorgrel p on l.femployeeid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' \n");
                List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
                if (!adminOrgIdList.isEmpty()) {
                    sqlBuilder.append(" and ").append(new QFilter("p.fadminorgid", "in", adminOrgIdList));
                }
            }
        }


        // The permission condition refers to alias p, so p is joined here only when the admin-org
        // block above has not already joined it; joining it twice would duplicate the alias.
        if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
            if (adminOrgFilterBOMap == null || adminOrgFilterBOMap.get("adminorg") == null) {
                sqlBuilder.append("inner join t_hrpi_empposorgrel p on l.femployeeid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' \n");
            }
            QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
            whereBuilder.append(" and ").append(new QFilter("p.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
        }
        return sqlBuilder.append(whereBuilder);
    }

    /**
     * 执行sql
     * @param sql
     * @return
     */
    private int queryComserviceyear(String sql) {
        int count = 0;
        // Runs on the hr route; try-with-resources closes the DataSet even when count throws.
        try (DataSet dataset = DB.queryDataSet("ServiceYearRangeDataSetService_queryComserviceyear", DBRoute.of("hr"), sql)) {
            // Returns the count of the fid column; the boolean flag is passed through to
            // DataSet.count unchanged.
            count = dataset.count("fid", true);
        }
        return count;
    }

    /**
     * Appends service-year bounds for each range on the requested page and submits each count as
     * its own pool task, returning immediately with pending futures in range order.
     */
    private List<ServiceYearRangeEntity> doRange(DynamicObjectCollection entryentity, String sqlBuilder, CardDataSetReq cardDataSetReq) {
        List<ServiceYearRangeEntity> serviceYearRangeEntityList = new ArrayList<>(entryentity.size());
        // 提交至hr统一线程池执行
        IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CARDDATASET_SERVICEYRERRANGE_TASKTYPE.getTaskType();
        //获取框架的上下文
        RequestContext requestContext = RequestContext.get();
        OperationContext operationContext = OperationContext.get();
        int total = entryentity.size();
        // Converts the 1-based page into entry indexes: pageNum 2 and pageSize 3 with 5 ranges
        // give start 3 and end min(6,5)=5, so indexes 3 and 4.
        int size = Math.min(cardDataSetReq.getPageNum() * cardDataSetReq.getPageSize(), total);
        for (int i = (cardDataSetReq.getPageNum() - 1) * cardDataSetReq.getPageSize(); i < size; i++) {
            DynamicObject entry = entryentity.get(i);
            // The name falls back to the GLang value when the current-locale text is empty, and
            // stays "" when the entry has no locale string.
            String rangename = "";
            ILocaleString rangenameLocaleString = entry.getLocaleString("rangename");
            if (rangenameLocaleString != null) {
                rangename = rangenameLocaleString.getLocaleValue();
                if (StringUtils.isEmpty(rangename)) {
                    rangename = (String) entry.getLocaleString("rangename").get("GLang");
                }
            }
            BigDecimal startyear = entry.getBigDecimal("startyear");
            BigDecimal endyear = entry.getBigDecimal("endyear");
            // 第一个阶段包含起始值
            String leftCp = ">";
            // Only the scheme's very first range, i equal to 0 overall and not per page, has an
            // inclusive lower bound. Later ranges exclude their start, so a boundary year shared
            // by adjacent ranges is counted once, in the lower range.
            if (i == 0) {
                leftCp = ">=";
            }
            // Example: startyear 1 and endyear 3 at index 2 add "fcomserviceyear > 1" and "<= 3"
            // after the existing WHERE conditions.
            String sql = sqlBuilder + " and " + new QFilter("l.fcomserviceyear", leftCp, startyear)
                    + " and " + new QFilter("l.fcomserviceyear", "<=", endyear);
            LOG.info("ServiceYearRangeDataSetService#getData serviceYear sql:{} ", sql);

            //异步
            Future<Integer> feature = HRThreadExecutorService.submit(() -> {
                        try {
                            // 执行业务代码
                            return queryComserviceyear(sql);
                        } catch (Exception exception) {
                            LOG.error(exception);
                            throw exception;
                        }
                    },
                    taskType, requestContext, operationContext);
            serviceYearRangeEntityList.add(new ServiceYearRangeEntity(rangename, feature));
        }
        return serviceYearRangeEntityList;
    }

    /**
     * Pairs a range's display name with its still-running count query, so names are fixed now
     * while counts are awaited later.
     */
    private static class ServiceYearRangeEntity {
        String rangeName;
        Future<Integer> countFeature;

        public ServiceYearRangeEntity(String rangeName, Future<Integer> countFeature) {
            this.rangeName = rangeName;
            this.countFeature = countFeature;
        }

        public String getRangeName() {
            return rangeName;
        }
        //异步结果
        public int getCount() {
            // Blocks on the future. Interruption restores the thread's interrupt flag before
            // wrapping; a query failure is wrapped as well, so callers see only
            // IllegalStateException.
            try {
                return countFeature.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LOG.error("ServiceYearRangeDataSetService getCount error.", e);
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                LOG.error("ServiceYearRangeDataSetService getCount error.", e);
                throw new IllegalStateException(e);
            }
        }

    }
}
