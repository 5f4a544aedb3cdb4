/*
 * Computes three headcount statistics for a workbench card: bills of entering employees, bills of
 * resigning employees, and distinct employees whose trial period ends in range. getData turns the
 * request's date and labor-relation filters into a QueryQFilter, runs one task per requested
 * statistic on the HR thread executor, and waits for every future. The results are then laid out
 * in the request's statistic order. Each counting method picks its query path from the admin-org
 * filter. If children are included and structure numbers are given, it runs hand-built SQL that
 * matches org subtrees by prefix. Otherwise it applies a plain org-id condition.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

/**
 * 计算入离转调数据集
 */
@SuppressWarnings("Duplicates")
public class PersonTranserDataSetService extends AbstractHrDsDataService {

    /**
     * Shared by the request thread and the executor tasks; the tasks log their failures here
     * before rethrowing.
     */
    private static final Log LOG = LogFactory.getLog(PersonTranserDataSetService.class);

    /**
     * The three statistic keys are declared to the designer in getDesignConfig and matched in
     * getData's switch. Renaming one without the other makes that statistic silently unsupported.
     */
    public static final String ENTERING_EMP_COUNT = "enteringEmpCount";
    public static final String BE_REGULAR_EMP_COUNT = "beRegularEmpCount";
    public static final String RESIGNING_EMP_COUNT = "resigningEmpCount";

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen only once.
     */
    private static class InstanceHolder {
        private static final PersonTranserDataSetService INSTANCE = new PersonTranserDataSetService();
    }

    public static PersonTranserDataSetService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The filter keys declared here ("adminorg", "laborreltype", "date") are the exact keys that
     * getQueryQFilter and the counting methods read back from the request. Changing a key here
     * requires the same change in those readers.
     */
    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // 补充指标
        CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder.init()
                .addNumberStatistic(ENTERING_EMP_COUNT, ResManager.getLocaleString("待入职人数", "PersonTranserDataSetService_5", "hrmp-hrobs-business"))
                .addNumberStatistic(BE_REGULAR_EMP_COUNT, ResManager.getLocaleString("待转正人数", "PersonTranserDataSetService_6", "hrmp-hrobs-business"))
                .addNumberStatistic(RESIGNING_EMP_COUNT, ResManager.getLocaleString("待离职人数", "PersonTranserDataSetService_7", "hrmp-hrobs-business"))
                .addAdminOrgFilterParam("adminorg", ResManager.getLocaleString("行政组织", "PersonTranserDataSetService_1", "hrmp-hrobs-business"), true)
                .addBasedataFilterParam("laborreltype", ResManager.getLocaleString("用工关系类型", "PersonTranserDataSetService_2", "hrmp-hrobs-business"), "hbss_laborreltype")
                .addDateFilterParam("date", ResManager.getLocaleString("日期", "PersonTranserDataSetService_3", "hrmp-hrobs-business"))
                .addAdminOrgAuth("adminorg", ResManager.getLocaleString("行政组织", "PersonTranserDataSetService_1", "hrmp-hrobs-business"))
                .build();
        return CardDataSetApiResult.success(cardDataSetConfig);
    }

    @Override
    @SuppressWarnings({"AlibabaAvoidManuallyCreateThread"})
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // Logs the whole request, so its string form ends up in the info log on every call.
        LOG.info("PersonTranserDataSetService@getData, CardDataSetReq:{}", cardDataSetReq);

        // Built once and shared read-only by all tasks; only the final fields of QueryQFilter are
        // read after this point.
        QueryQFilter queryQFilter = PersonTranserDataSetService.getQueryQFilter(cardDataSetReq);

        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();

        // LinkedHashMap keeps the request order. A key requested twice overwrites its own entry,
        // so only one task runs for it, while the result body still repeats the value.
        Map<String, Callable<BigDecimal>> callableMap = new LinkedHashMap<>(statisticList.size());

        for (CardDataSetStatisticBO statisticBO : statisticList) {
            String key = statisticBO.getKey();
            // Unknown keys get no task; their value is later looked up as null in
            // getCardDataSetResult rather than zero.
            switch (key) {
                case ENTERING_EMP_COUNT: {
                    callableMap.put(key, () -> getEnteringEmpCount(cardDataSetReq, queryQFilter));
                    break;
                }
                case BE_REGULAR_EMP_COUNT: {
                    callableMap.put(key, () -> getBeRegularEmpCount(cardDataSetReq, queryQFilter));
                    break;
                }
                case RESIGNING_EMP_COUNT: {
                    callableMap.put(key, () -> getResigningEmpCount(cardDataSetReq, queryQFilter));
                    break;
                }
                default:
                    break;
            }
        }

        // Only filled when at least one known statistic was requested; with none, dataMap stays
        // empty and every body cell is null.
        Map<String, Future<BigDecimal>> futureResMap = new LinkedHashMap<>(16);
        if (!callableMap.isEmpty()) {
            // The contexts are read here, on the request thread, before any submission. Each task
            // is then handed the same pair through submit.
            IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CARDDATASET_PERSONTRANSER_TASKTYPE.getTaskType();
            RequestContext requestContext = RequestContext.get();
            OperationContext operationContext = OperationContext.get();
            for (Map.Entry<String, Callable<BigDecimal>> callEntry : callableMap.entrySet()) {
                // Each callable is wrapped so a failure is logged on the worker side; the rethrown
                // exception then surfaces from Future.get below.
                futureResMap.put(callEntry.getKey(), HRThreadExecutorService.submit(() -> {
                    try {
                        return callEntry.getValue().call();
                    } catch (Exception exception) {
                        LOG.error(exception);
                        throw exception;
                    }
                }, taskType, requestContext, operationContext));
            }
        }

        // Filled in submission order; each get blocks without a timeout, so the total time is
        // roughly the slowest query.
        Map<String, BigDecimal> dataMap = new LinkedHashMap<>(16);
        if (!futureResMap.isEmpty()) {
            for (Map.Entry<String, Future<BigDecimal>> futureEntry : futureResMap.entrySet()) {
                String key = futureEntry.getKey();
                try {
                    // Any failure of a single statistic, whether from the query or from the wait,
                    // is logged and replaced by zero below. One failing count never fails the
                    // whole card.
                    dataMap.put(key, futureEntry.getValue().get());
                } catch (Exception e) {
                    LOG.info("PersonTranserDataSetService getdata error! key:{}, message:{}", key, e.getMessage());
                    dataMap.put(key, BigDecimal.ZERO);
                }
            }
        }
        // Example: keys [resigningEmpCount, foo, enteringEmpCount] start two tasks. If the
        // resigning task throws, the body becomes [0, null, n], where n is the entering count.
        CardDataSetResult cardDataSetResult = getCardDataSetResult(cardDataSetReq, dataMap);
        return CardDataSetApiResult.success(cardDataSetResult);
    }

    /**
     * Counts onboarding bills whose enroll status is "1" or "2". The admin-org condition takes one
     * of two shapes. With children included and a non-empty structure-number list, raw SQL counts
     * the bills and returns early. Otherwise the id list and the permission filter become ORM
     * conditions on ba_po_adminorgbo. The permission filter is only applied when an "adminorg"
     * entry exists in the admin-org filter map.
     */
    private static BigDecimal getEnteringEmpCount(CardDataSetReq cardDataSetReq, QueryQFilter queryQFilter) {
        List<String> enrollstatus = Arrays.asList("1", "2");
        QFilter enrollStatusFilter = new QFilter("enrollstatus", QCP.in, enrollstatus);
        Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
        QFilter poAdminOrgFilter = null;
        QFilter permissionOrgFilter = null;
        // A null map, or no "adminorg" entry, skips both org conditions and counts across all
        // organisations.
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
            List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
            if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
                // The inner query joins each bill to the current version of its admin org. A bill
                // with no current org row gets a null structure number, so it fails the prefix
                // match and is not counted.
                StringBuilder sqlBuilder = new StringBuilder("SELECT count(billsub.fbillno) as fidsize from (SELECT f.fbillno,org.fstructlongnumber,org.fid as fadminorgid FROM t_hom_onbrdbill f\n")
                        .append("left join t_haos_adminorg org on f.fba_po_adminorgboid=org.fid and org.fiscurrentversion='1' ");
                StringBuilder whereBuilder = new StringBuilder("WHERE 1 = 1 ");
                // Each column condition is rebuilt from the ORM filter's operator and value under
                // the physical column name. The condition text is whatever the QFilter renders
                // when appended.
                whereBuilder.append(" and ").append(new QFilter("f.fenrollstatus", enrollStatusFilter.getCP(), enrollStatusFilter.getValue()));
                if (queryQFilter.effectivedateFilter != null) {
                    // Each part returned by recombine becomes its own AND condition, for example a
                    // start bound and an end bound on f.fb_effectivedate.
                    QFilter[] flowtimeFilters = queryQFilter.effectivedateFilter.recombine();
                    for (QFilter flowtime : flowtimeFilters) {
                        whereBuilder.append(" and ").append(new QFilter("f.fb_effectivedate", flowtime.getCP(), flowtime.getValue()));
                    }
                }
                if (queryQFilter.baeLaborreltypeFilter != null) {
                    whereBuilder.append(" and ").append(new QFilter("f.fba_e_laborreltypeid", queryQFilter.baeLaborreltypeFilter.getCP(), queryQFilter.baeLaborreltypeFilter.getValue()));
                }
                sqlBuilder.append(whereBuilder).append(") billsub\n");
                sqlBuilder.append(" WHERE 1 = 1");
                // Subtree match: a selected structure number X accepts a bill whose org structure
                // number is X or begins with X. Selecting a parent therefore also counts its
                // descendants.
                sqlBuilder.append(" and exists (select 1 from t_haos_adminorg permorg where billsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
                sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", QCP.in, adminOrgStructNumberList));
                sqlBuilder.append(")");
                // The permission filter is checked against the org id carried out of the subquery,
                // in addition to the subtree match.
                if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
                    QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
                    sqlBuilder.append(" and ").append(new QFilter("billsub.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
                }
                // try-with-resources closes the DataSet on both the return and an exception. A
                // query with no row yields 0.
                try (DataSet dataset = DB.queryDataSet("hom_personallonbrd_enteringEmpCount", DBRoute.of("hr"), sqlBuilder.toString())) {
                    int count = dataset.hasNext() ? dataset.next().getInteger("fidsize") : 0;
                    LOG.info("PersonTranserDataSetService@enteringEmpCount : {}", count);
                    return new BigDecimal(count);
                }
            } else {
                // Without children, only the listed ids match exactly. An empty list leaves
                // poAdminOrgFilter null, so no org restriction comes from the selection.
                List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
                if (!adminOrgIdList.isEmpty()) {
                    poAdminOrgFilter = new QFilter("ba_po_adminorgbo", QCP.in, adminOrgIdList);
                }
                if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
                    QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
                    // Keeps the permission filter's operator and value but moves it onto the
                    // bill's ba_po_adminorgbo field.
                    permissionOrgFilter = new QFilter("ba_po_adminorgbo", adminorgPermFilter.getCP(), adminorgPermFilter.getValue());
                }
            }
        }
        // Unset conditions stay null in this array; which ones are set depends on the request's
        // filters and the admin-org branch taken.
        QFilter[] enteringEmpCountQFilters = new QFilter[]{queryQFilter.effectivedateFilter, queryQFilter.baeLaborreltypeFilter,
                poAdminOrgFilter, permissionOrgFilter, enrollStatusFilter};
        HRBaseServiceHelper personallonbrdServiceHelper = new HRBaseServiceHelper("hom_personallonbrd");
        // Full rows are loaded, but only their number is used as the count.
        DynamicObject[] enteringEmpDyns = personallonbrdServiceHelper.query("billno,candidate.number,employeeno,aadminorg", enteringEmpCountQFilters);
        LOG.info("PersonTranserDataSetService@enteringEmpCount : {}", enteringEmpDyns.length);
        return new BigDecimal(enteringEmpDyns.length);
    }

    /**
     * Counts quit bills whose bill status is one of "B", "C", "D" or "G" and whose quit status is
     * "0". It follows the same two-path org logic as getEnteringEmpCount. Here, though, the
     * organisation comes from the assignment the bill points at, and the date range is tested
     * against the contract end date.
     */
    private static BigDecimal getResigningEmpCount(CardDataSetReq cardDataSetReq, QueryQFilter queryQFilter) {
        HRBaseServiceHelper quitapplyServiceHelper = new HRBaseServiceHelper("htm_quitapplybasebill");
        QFilter billstatusFilter = new QFilter("billstatus", QCP.in, Arrays.asList("B", "C", "D", "G"));
        QFilter quitstatusFilter = new QFilter("quitstatus", QCP.equals, "0");
        Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
        QFilter dephisFilter = null;
        QFilter permissionOrgFilter = null;
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
            List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
            // In the SQL path, the _a table supplies fcontractenddate and the _c table supplies
            // the assignment id that leads to the organisation.
            if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
                // Inner joins drop bills lacking an _a row, a _c row or a matching assignment.
                // Only the org join is a left join.
                StringBuilder sqlBuilder = new StringBuilder("SELECT count(billsub.fbillno) as fidsize from (SELECT f.fbillno,org.fstructlongnumber,org.fid as fadminorgid FROM t_htm_quitapplybill f\n")
                        .append("inner join t_htm_quitapplybill_a fa on f.fid = fa.fid\n")
                        .append("inner join t_htm_quitapplybill_c c on f.fid = c.fid\n")
                        .append("inner join t_hrpi_assignment a on c.fbb_a_tid = a.fid\n")
                        .append("left join t_haos_adminorg org on a.fadminorgid = org.fid and org.fiscurrentversion='1' \n");
                StringBuilder whereBuilder = new StringBuilder("WHERE 1 = 1 ");
                // Both status conditions are always applied, whichever path is taken, mirroring
                // billstatusFilter and quitstatusFilter.
                whereBuilder.append(" and ").append(new QFilter("f.fbillstatus", billstatusFilter.getCP(), billstatusFilter.getValue()));
                whereBuilder.append(" and ").append(new QFilter("f.fquitstatus", quitstatusFilter.getCP(), quitstatusFilter.getValue()));
                // The date range uses contractenddateFilter, the same request date range that
                // getQueryQFilter copies onto contractenddate.
                if (queryQFilter.contractenddateFilter != null) {
                    QFilter[] flowtimeFilters = queryQFilter.contractenddateFilter.recombine();
                    for (QFilter flowtime : flowtimeFilters) {
                        whereBuilder.append(" and ").append(new QFilter("fa.fcontractenddate", flowtime.getCP(), flowtime.getValue()));
                    }
                }
                if (queryQFilter.baeLaborreltypeFilter != null) {
                    whereBuilder.append(" and ").append(new QFilter("f.fba_e_laborreltypeid", queryQFilter.baeLaborreltypeFilter.getCP(), queryQFilter.baeLaborreltypeFilter.getValue()));
                }
                sqlBuilder.append(whereBuilder).append(") billsub\n");
                sqlBuilder.append(" WHERE 1 = 1");
                // Subtree match on the assignment's current org, with the same prefix rule as the
                // entering count.
                sqlBuilder.append(" and exists (select 1 from t_haos_adminorg permorg where billsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
                sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", QCP.in, adminOrgStructNumberList));
                sqlBuilder.append(")");
                if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
                    QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
                    sqlBuilder.append(" and ").append(new QFilter("billsub.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
                }
                // A missing row yields 0; the DataSet is closed on return.
                try (DataSet dataset = DB.queryDataSet("hom_personallonbrd_enteringEmpCount", DBRoute.of("hr"), sqlBuilder.toString())) {
                    int count = dataset.hasNext() ? dataset.next().getInteger("fidsize") : 0;
                    LOG.info("PersonTranserDataSetService@resigningEmpCount : {}", count);
                    return new BigDecimal(count);
                }
            } else {
                List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
                if (!adminOrgIdList.isEmpty()) {
                    // Without children, the org condition goes through the bill's bb_a_tid
                    // reference to that assignment's adminorg.
                    dephisFilter = new QFilter("bb_a_tid.adminorg", QCP.in, adminOrgIdList);
                }
                if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
                    QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
                    // The permission filter's operator and value are re-targeted onto
                    // bb_a_tid.adminorg.
                    permissionOrgFilter = new QFilter("bb_a_tid.adminorg", adminorgPermFilter.getCP(), adminorgPermFilter.getValue());
                }
            }
        }
        // Null entries are conditions the request did not set; the two status filters are always
        // present.
        QFilter[] resigningEmpCountQFilters = new QFilter[]{queryQFilter.contractenddateFilter, queryQFilter.baeLaborreltypeFilter,
                dephisFilter, permissionOrgFilter, billstatusFilter, quitstatusFilter};
        DynamicObject[] resigningEmpDyns = quitapplyServiceHelper.query("id,billno,name,number,employee", resigningEmpCountQFilters);
        LOG.info("PersonTranserDataSetService@resigningEmpCount : {}", resigningEmpDyns.length);
        return new BigDecimal(resigningEmpDyns.length);
    }

    /**
     * Always uses raw SQL from buildQuerySql, whatever the admin-org settings, and returns the
     * single fidsize value or 0 when no row comes back.
     */
    private static BigDecimal getBeRegularEmpCount(CardDataSetReq cardDataSetReq, QueryQFilter queryQFilter) {
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq, queryQFilter);
        try (DataSet dataset = DB.queryDataSet("PersonTranserDataSetService_beRegularEmpCount", DBRoute.of("hr"), sqlBuilder.toString())) {
            int count = dataset.hasNext() ? dataset.next().getInteger("fidsize") : 0;
            LOG.info("PersonTranserDataSetService@beRegularEmpCount : {}", count);
            return new BigDecimal(count);
        }
    }

    /**
     * Assembles a distinct-employee count over trial-period rows in three steps. First come the
     * fixed joins, then the org join, which depends on the admin-org filter, then the WHERE text.
     * The WHERE text is collected separately in whereBuilder and appended last, because the org
     * join must follow the fixed joins in the FROM clause. Only employee relations flagged hired,
     * on trial and current are counted.
     */
    private static StringBuilder buildQuerySql(CardDataSetReq cardDataSetReq, QueryQFilter queryQFilter) {
        // Counting distinct employee ids means an employee with several trial-period rows in range
        // is counted once.
        StringBuilder sqlBuilder = new StringBuilder("select count (distinct A.femployeeid) as fidsize \n")
                .append("from t_hrpi_trialperiod p\n")
                .append("inner join t_hrpi_assignment a on a.fid=p.fassignmentid \n")
                .append("inner join t_hrpi_empentrel d ON d.femployeeid=p.femployeeid AND d.fishired = '1' AND d.fistrial = '1'")
                .append("AND d.fiscurrentdata = '1' \n");
        // Collects the date, labor-relation and permission conditions, which are appended after
        // every join.
        StringBuilder whereBuilder = new StringBuilder("where 1 = 1 ");
        Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
        //试用期结束日期过滤
        if (queryQFilter.preenddateFilter != null) {
            // Each recombined part of the date range becomes its own condition on p.fpreenddate.
            QFilter[] preenddateFilters = queryQFilter.preenddateFilter.recombine();
            for (QFilter preenddateFilter : preenddateFilters) {
                whereBuilder.append(" and ").append(new QFilter("p.fpreenddate", preenddateFilter.getCP(), preenddateFilter.getValue()));
            }
        }
        //用工关系类型
        if (queryQFilter.laborreltypeFilter != null) {
            // The labor-relation condition is checked against the employee relation row d, keeping
            // the request filter's own operator.
            whereBuilder.append(" and ").append(new QFilter("d.flaborreltypeid", queryQFilter.laborreltypeFilter.getCP(), queryQFilter.laborreltypeFilter.getValue()));
        }

        // The b join is always added when the map has no "adminorg" entry. The permission
        // condition below refers to b.fadminorgid.
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
            if (!ObjectUtils.isEmpty(cardDataSetAdminOrgFilterBO)) {
                List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
                if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
                    // With children included, b is restricted to position-org relations whose
                    // current org's structure number starts with one of the selected structure
                    // numbers.
                    sqlBuilder.append("inner join (\n    select orgrelsub.* from (select rel.*, org.fstructlongnumber fstructlongnumber\n")
                            .append("                        from t_hrpi_empposorgrel rel\n")
                            .append("                                 inner join t_haos_adminorg org\n")
                            .append("                                            on rel.fadminorgid = org.fid and org.fiscurrentversion = '1') orgrelsub\n")
                            .append("        where exists (select 1 from t_haos_adminorg permorg where orgrelsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
                    sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", QCP.in, adminOrgStructNumberList));
                    // The same record flags (not deleted, latest time sequence, current) are
                    // required on both branches, so each assignment is matched against its current
                    // org relation.
                    sqlBuilder.append(")) b ON b.fassignmentid=a.fid  AND b.fisdeleted = '0' AND b.fismaxtimeseqrecord = '1' AND b.fiscurrentdata = '1' \n");

                } else {
                    sqlBuilder.append("inner join t_hrpi_empposorgrel b ON b.fassignmentid=a.fid AND b.fisdeleted = '0' AND b.fismaxtimeseqrecord = '1' AND b.fiscurrentdata = '1' \n");
                    List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
                    if (!adminOrgIdList.isEmpty()) {
                        // The id list is added to the inner join's ON clause, so assignments in
                        // other orgs drop out just as a WHERE condition would remove them. An
                        // empty list adds nothing.
                        sqlBuilder.append(" and ").append(new QFilter("b.fadminorgid", QCP.in, adminOrgIdList));
                    }
                }
            }
        } else {
            // The same join with no org restriction, so every current relation qualifies.
            sqlBuilder.append("inner join t_hrpi_empposorgrel b ON b.fassignmentid=a.fid AND b.fisdeleted = '0' AND b.fismaxtimeseqrecord = '1' AND b.fiscurrentdata = '1' \n");
        }

        // Applied on every path through the b alias, whichever form the join took.
        if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
            QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
            whereBuilder.append(" and ").append(new QFilter("b.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
        }
        sqlBuilder.append(whereBuilder);
        return sqlBuilder;
    }

    /**
     * Builds a single-row result whose cells follow the request's statistic order, with one cell
     * per requested key.
     */
    private static CardDataSetResult getCardDataSetResult(CardDataSetReq cardDataSetReq, Map<String, BigDecimal> dataMap) {

        // 根据请求构建返回结果
        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
        // The request list is iterated again, not the map, so duplicates and unknown keys keep
        // their positions; an unknown key yields a null cell.
        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
        List<Object> dataBody = new ArrayList<>(dataMap.size());
        for (CardDataSetStatisticBO statisticBO : statisticList) {
            String key = statisticBO.getKey();
            // The presize uses dataMap.size(); the list still grows if more keys are requested
            // than were computed.
            dataBody.add(dataMap.get(key));
        }
        cardDataSetResult.addDataBody(dataBody);

        // 设置返回条数
        cardDataSetResult.setTotal(1);
        return cardDataSetResult;
    }

    /**
     * Translates the request's generic filters into per-target conditions. The one "date" range is
     * copied onto three fields: the bill effective date, the contract end date and the
     * trial-period end date. Example: a range of ">= s" and "<= e" becomes "b_effectivedate >= s"
     * and "b_effectivedate <= e", and likewise for the other two fields. A missing filter map
     * leaves all five fields null.
     */
    private static QueryQFilter getQueryQFilter(CardDataSetReq cardDataSetReq) {
        //入职
        QFilter effectivedateFilter = null;
        //离职
        QFilter contractenddateFilter = null;
        //转正（试用期结束日期）
        QFilter preenddateFilter = null;
        //用工关系类型
        QFilter laborreltypeFilter = null;
        //入职、离职单据用工关系类型
        QFilter baeLaborreltypeFilter = null;
        //获取过滤条件
        Map<String, QFilter> filter = cardDataSetReq.getFilter();
        if (filter != null) {
            //入离转日期过滤
            if (filter.get("date") != null) {
                // Each recombined part is applied to all three targets in the same pass, so the
                // three date filters always carry the same bounds.
                QFilter[] paramDateFilters = filter.get("date").recombine();
                for (QFilter paramDateFilter : paramDateFilters) {
                    // The first part creates each filter and later parts are AND-ed onto it.
                    if (effectivedateFilter == null) {
                        effectivedateFilter = new QFilter("b_effectivedate", paramDateFilter.getCP(), paramDateFilter.getValue());
                    } else {
                        effectivedateFilter.and(new QFilter("b_effectivedate", paramDateFilter.getCP(), paramDateFilter.getValue()));
                    }
                    if (contractenddateFilter == null) {
                        contractenddateFilter = new QFilter("contractenddate", paramDateFilter.getCP(), paramDateFilter.getValue());
                    } else {
                        contractenddateFilter.and(new QFilter("contractenddate", paramDateFilter.getCP(), paramDateFilter.getValue()));
                    }
                    if (preenddateFilter == null) {
                        preenddateFilter = new QFilter("preenddate", paramDateFilter.getCP(), paramDateFilter.getValue());
                    } else {
                        preenddateFilter.and(new QFilter("preenddate", paramDateFilter.getCP(), paramDateFilter.getValue()));
                    }
                }
            }
            //用工关系类型
            if (filter.get("laborreltype") != null) {
                // Kept unchanged; its operator and value are later re-targeted onto
                // d.flaborreltypeid for the trial-period count.
                laborreltypeFilter = filter.get("laborreltype");
                // For the bill queries only the value is reused, and the operator is always IN on
                // ba_e_laborreltype, whatever operator the request used.
                baeLaborreltypeFilter = new QFilter("ba_e_laborreltype", QCP.in, filter.get("laborreltype").getValue());
            }
        }
        // Any field left null means that condition is absent for every count.
        QueryQFilter result = new QueryQFilter(effectivedateFilter, contractenddateFilter, preenddateFilter, laborreltypeFilter, baeLaborreltypeFilter);
        return result;
    }


    /**
     * Immutable bundle of the translated filters; any field may be null, and each counting method
     * reads only the fields relevant to it.
     */
    private static class QueryQFilter {

        // 入职
        public final QFilter effectivedateFilter;
        //离职
        public final QFilter contractenddateFilter;
        //转正（试用期结束日期）
        public final QFilter preenddateFilter;
        //用工关系类型
        public final QFilter laborreltypeFilter;
        // 入职、离职单据用工关系类型
        public final QFilter baeLaborreltypeFilter;

        public QueryQFilter(QFilter effectivedateFilter, QFilter contractenddateFilter, QFilter preenddateFilter, QFilter laborreltypeFilter, QFilter baeLaborreltypeFilter) {
            this.effectivedateFilter = effectivedateFilter;
            this.contractenddateFilter = contractenddateFilter;
            this.preenddateFilter = preenddateFilter;
            this.laborreltypeFilter = laborreltypeFilter;
            this.baeLaborreltypeFilter = baeLaborreltypeFilter;
        }
    }
}
