/*
 * Supplies a workbench card data set of headcount and person-flow figures. getDesignConfig
 * declares which statistic keys and filter parameters a card may use, and getData computes the
 * requested statistics for a date, an administrative organization and a labor relation type
 * filter. Each requested key becomes a Callable. Headcount keys build raw SQL over the employee,
 * employment relation, assignment and position-organization tables. Flow keys count effective
 * person flow records, through the ORM entity or, when sub-organizations are included, through raw
 * SQL that matches organization structure numbers by prefix. All Callables run concurrently on the
 * HR thread pool, failed ones yield zero, and getCardDataSetResult turns the results into one row
 * in request order.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

/**
 * The instance keeps no per-request state in fields; every request's filters travel through
 * parameters and the built Callables, so one shared instance can serve concurrent calls.
 */
public class EmpStatisticsDataSetService extends AbstractHrDsDataService {
    private static final Log LOG = LogFactory.getLog(EmpStatisticsDataSetService.class);

    /** 入职事务类型 */
    public static final long CHGEVENT_1010 = 1010L;

    /** 离职事务类型 */
    public static final long CHGEVENT_1070 = 1070L;

    /** 人员异动公共领域实体 */
    public static final HRBaseServiceHelper PERSONFLOW_SERVICE_HELPER = new HRBaseServiceHelper("hpfs_personflow");

    /**
     * Holder idiom: the JVM builds INSTANCE when InstanceHolder is first initialized, which
     * happens on the first getInstance call. Class initialization is serialized by the JVM, so
     * only one instance is ever created.
     */
    private static class InstanceHolder {
        private static final EmpStatisticsDataSetService INSTANCE = new EmpStatisticsDataSetService();
    }

    public static EmpStatisticsDataSetService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 工作台指标条的指标名称常量定义 */
    public static final String EMPLOYEES_COUNT = "employeesCount";
    /**
     * Internal key only. getDesignConfig never exposes it, getData fills it when the growth rate
     * is requested, and getCardDataSetResult reads it as the divisor of that rate.
     */
    public static final String EMPLOYEES_LAST_MONTH_COUNT = "employeesLastMonthCount";
    public static final String EMPLOYEES_PERCENTAGE_DECIMAL = "employeesPercentageDecimal";
    public static final String PROBATIONARY_EMP_COUNT = "probationaryEmpCount";
    public static final String HIRER_EMP_COUNT = "hirerEmpCount";
    public static final String INTERN_EMP_COUNT = "internEmpCount";
    public static final String EMP_IN_COUNT = "empInCount";
    public static final String EMP_OUT_COUNT = "empOutCount";
    public static final String EMP_ENTRY_COUNT = "empEntryCount";
    public static final String EMP_RESIGN_COUNT = "empResignCount";

    /**
     * The parameter keys "date", "adminorg" and "laborreltype" declared here are the exact keys
     * getData later reads from the request's filter, admin-org filter and permission filter maps,
     * so renaming one here breaks the lookup there.
     */
    @Override
    public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // The adminorg filter is declared with its include-children option set to true.
        // addAdminOrgAuth registers the same key for permission filtering, which is read back
        // through getPermissionFilter().get("adminorg").
        CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder.init()
                .addNumberStatistic(EMPLOYEES_COUNT, ResManager.getLocaleString("在职人员数", "EmpstatisticsDataSetService_4", "hrmp-hrobs-business")) // 在职人员数
                .addNumberStatistic(EMPLOYEES_PERCENTAGE_DECIMAL, ResManager.getLocaleString("在职人员环比增长率", "EmpstatisticsDataSetService_5", "hrmp-hrobs-business")) // 在职人员环比增长率
                .addNumberStatistic(PROBATIONARY_EMP_COUNT, ResManager.getLocaleString( "试用中人员数", "EmpstatisticsDataSetService_6", "hrmp-hrobs-business"))
                .addNumberStatistic(HIRER_EMP_COUNT, ResManager.getLocaleString("雇佣人员数","EmpstatisticsDataSetService_7", "hrmp-hrobs-business"))   //雇佣人员数
                .addNumberStatistic(INTERN_EMP_COUNT, ResManager.getLocaleString("实习生人数", "EmpstatisticsDataSetService_8", "hrmp-hrobs-business")) // 实习生人数
                .addNumberStatistic(EMP_IN_COUNT, ResManager.getLocaleString("人员流入数", "EmpstatisticsDataSetService_9", "hrmp-hrobs-business")) // 人员流入数
                .addNumberStatistic(EMP_OUT_COUNT, ResManager.getLocaleString("人员流出数", "EmpstatisticsDataSetService_10", "hrmp-hrobs-business")) // 人员流出数
                .addNumberStatistic(EMP_ENTRY_COUNT, ResManager.getLocaleString("入职人数", "EmpstatisticsDataSetService_11", "hrmp-hrobs-business")) // 入职人数
                .addNumberStatistic(EMP_RESIGN_COUNT, ResManager.getLocaleString("离职人数", "EmpstatisticsDataSetService_12", "hrmp-hrobs-business")) // 离职人数

                // 过滤条件设置
                .addDateFilterParam("date", ResManager.getLocaleString("日期", "EmpstatisticsDataSetService_1", "hrmp-hrobs-business")) // 日期
                .addAdminOrgFilterParam("adminorg", ResManager.getLocaleString( "行政组织", "EmpstatisticsDataSetService_2", "hrmp-hrobs-business"), true) // 行政组织勾选包含下级
                .addBasedataFilterParam("laborreltype", ResManager.getLocaleString("用工关系类型", "EmpstatisticsDataSetService_3", "hrmp-hrobs-business"), "hbss_laborreltype") // 用工关系类型
                .addAdminOrgAuth("adminorg", ResManager.getLocaleString("行政组织", "EmpstatisticsDataSetService_2", "hrmp-hrobs-business")) // 行政组织
                .build();

        return CardDataSetApiResult.success(cardDataSetConfig);
    }

    /**
     * Builds the flow filters once, maps each requested key to a Callable, submits them all, then
     * waits on each Future in turn. Keys that match no case get no Callable and end up as null in
     * the result row.
     */
    @Override
    public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // 获取过滤条件
        Map<String, QFilter> queryFilterMap = getQueryFilter(cardDataSetReq);

        // 获取查询指标key列表
        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();

        // 初始化任务集合
        Map<String, Callable<BigDecimal>> callableMap = new LinkedHashMap<>(statisticList.size());

        // 按指标key初始化对应的查询任务
        for (CardDataSetStatisticBO statisticBO : statisticList) {
            String key = statisticBO.getKey(); //key: 指标的键值
            // 分别获取对应key的值
            switch (key) {
                // 员工数量
                case EMPLOYEES_COUNT:
                    callableMap.put(key, getEmployeesCountCallable(cardDataSetReq));
                    break;
                // 员工数量(查询当前日期和上月末日期的员工数以计算环比增长率)
                case EMPLOYEES_PERCENTAGE_DECIMAL:
                    // The growth rate needs two counts, so each goes under its own key. If the
                    // request also asks for EMPLOYEES_COUNT, the map keeps a single entry for that
                    // key and the query runs only once.
                    callableMap.put(EMPLOYEES_COUNT, getEmployeesCountCallable(cardDataSetReq));
                    callableMap.put(EMPLOYEES_LAST_MONTH_COUNT, getEmployeesLastMonthCountCallable(cardDataSetReq));
                    break;
                case HIRER_EMP_COUNT:   //雇佣人员数
                    callableMap.put(key, getHirerEmpCountCallable(cardDataSetReq)); //雇佣人员数
                    break;
                // 试用中人员数
                case PROBATIONARY_EMP_COUNT:
                    callableMap.put(key, getProbationaryEmpCountCallable(cardDataSetReq));
                    break;
                // 实习生人数
                case INTERN_EMP_COUNT:
                    callableMap.put(key, getInternEmpCountCallable(cardDataSetReq));
                    break;
                case EMP_IN_COUNT:
                    // 流入数
                    callableMap.put(key, getPersonFlowInCountCallable(cardDataSetReq, queryFilterMap));
                    break;
                case EMP_OUT_COUNT:
                    // 流出数
                    callableMap.put(key, getPersonFlowOutCountCallable(cardDataSetReq, queryFilterMap));
                    break;
                case EMP_ENTRY_COUNT:
                    // 入职人数
                    callableMap.put(key, getPersonEntryCountCallable(cardDataSetReq, queryFilterMap));
                    break;
                case EMP_RESIGN_COUNT:
                    // 离职人数
                    callableMap.put(key, getPersonResignCountCallable(cardDataSetReq, queryFilterMap));
                    break;
                default:
                    break;
            }
        }

        // 存储真正查询的Future
        Map<String, Future<BigDecimal>> futureResMap = new LinkedHashMap<>(16);

        // 使用HR的unifiedTaskType获取线程池的执行者
        IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CARDDATASET_EMPSTATISTICS_TASKTYPE.getTaskType();
        // Both contexts are captured on the calling thread and handed to every submit, so the
        // pooled threads run the queries with this request's context.
        RequestContext requestContext = RequestContext.get();
        OperationContext operationContext = OperationContext.get();

        if (!callableMap.isEmpty()) {
            for (Map.Entry<String, Callable<BigDecimal>> callEntry : callableMap.entrySet()) {
                // The wrapper logs the failure inside the worker thread before rethrowing, so the
                // full exception is recorded even though the waiting loop below logs only the
                // message.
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

        // 获取真正的查询结果
        Map<String, BigDecimal> dataMap = new LinkedHashMap<>(16);
        if (!futureResMap.isEmpty()) {
            for (Map.Entry<String, Future<BigDecimal>> futureEntry : futureResMap.entrySet()) {
                String key = futureEntry.getKey();
                try {
                    // get() blocks until that task ends. Waiting in map order costs nothing extra,
                    // because every task was already submitted and they run concurrently.
                    dataMap.put(key, futureEntry.getValue().get());
                } catch (Exception e) {
                    // Any failure, including the rethrown query error wrapped by the Future,
                    // becomes zero for that key. One failing statistic therefore does not fail the
                    // whole card.
                    LOG.info("EmpStatisticsDataSetService getdata error! key:{}, message:{}", key, e.getMessage());
                    dataMap.put(key, BigDecimal.ZERO);
                }
            }
        }

        // 获取交互DTO对象(卡片数据集返回结果)
        CardDataSetResult cardDataSetResult = getCardDataSetResult(cardDataSetReq, dataMap);

        return CardDataSetApiResult.success(cardDataSetResult);
    }

    /**
     * 获取交互DTO对象(卡片数据集返回结果)
     * @param cardDataSetReq           请求参数上下文对象
     * @param dataMap 指标查询完成的结果
     * @return kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult
     */
    private static CardDataSetResult getCardDataSetResult(CardDataSetReq cardDataSetReq, Map<String, BigDecimal> dataMap) {
        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
        // Iterates the requested keys rather than dataMap. Values come out in request order, and
        // internal keys such as EMPLOYEES_LAST_MONTH_COUNT are never emitted as columns of their
        // own.
        List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
        List<Object> dataBody = new ArrayList<>(dataMap.size());
        for (CardDataSetStatisticBO statisticBO : statisticList) {
            String key = statisticBO.getKey();
            if (StringUtils.equals(key, EMPLOYEES_PERCENTAGE_DECIMAL)) {
                BigDecimal employeesLastMonthDecimal = dataMap.get(EMPLOYEES_LAST_MONTH_COUNT);
                // A zero last-month count would make the division undefined, so the rate is
                // reported as null in that case.
                if (!BigDecimal.ZERO.equals(employeesLastMonthDecimal)) {
                    BigDecimal employeesCount = dataMap.get(EMPLOYEES_COUNT);
                    // Rate = (current - last) / last, rounded half-up to four decimals with
                    // trailing zeros stripped. For example, 110 now and 100 last month gives 10 /
                    // 100 = 0.1000, shown as 0.1, and 95 against 100 gives -0.05.
                    BigDecimal employeesPercentageDecimal = employeesCount.subtract(employeesLastMonthDecimal).divide(employeesLastMonthDecimal, 4, RoundingMode.HALF_UP).stripTrailingZeros();
                    dataBody.add(employeesPercentageDecimal);
                    continue;
                }
                dataBody.add(null);
                continue;
            }
            // A key with no entry in dataMap, because no case in getData matched it, yields null
            // in this position.
            dataBody.add(dataMap.get(key));
        }
        cardDataSetResult.addDataBody(dataBody);
        // The card always holds exactly one row of values.
        cardDataSetResult.setTotal(1);
        return cardDataSetResult;
    }

    /**
     * Counts distinct employees whose employment relation and primary position-organization record
     * are both valid on the requested end date and whose relation has fishired = '1'. The SQL is
     * fully built here on the request thread and only executed later by the Callable.
     */
    private EmployeesCountCallable getEmployeesCountCallable(CardDataSetReq cardDataSetReq) {
        // 构建用工查询sql
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        // Must come after buildQuerySql, because its conditions are appended behind the WHERE
        // clause that buildQuerySql ends with.
        appendDateSqlBuilder(cardDataSetReq, sqlBuilder);
        // 雇佣也是在职人员
        sqlBuilder.append(" and ").append(new QFilter("a.fishired", QCP.equals, "1"));
        String sql = sqlBuilder.toString();
        LOG.info("EmpStatisticsDataSetService#getEmployeesCount sql:{} ", sql);
        // 用工关系table根据日期等字段过滤数据行计算对应的人员数量
        return new EmployeesCountCallable(sql);
    }

    /**
     * Same query as getEmployeesCountCallable, except that the reference day is the last day of
     * the month before the requested end date. The result is the divisor for the growth rate.
     */
    private EmployeesCountCallable getEmployeesLastMonthCountCallable(CardDataSetReq cardDataSetReq) {
        // 构建用工查询sql
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        appendLastDayOfLastMonthSqlBuilder(cardDataSetReq, sqlBuilder);
        // 雇佣也是在职人员
        sqlBuilder.append(" and ").append(new QFilter("a.fishired", QCP.equals, "1"));
        String sql = sqlBuilder.toString();
        LOG.info("EmpStatisticsDataSetService#getEmployeesLastMonth sql:{} ", sql);
        // 用工关系table根据日期等字段过滤数据行计算对应的人员数量
        return new EmployeesCountCallable(sql);
    }

    /**
     * Swaps the requested end date for the last day of the previous month. It then requires both
     * the employment relation (a) and the position-organization record (p) to be valid on that
     * day. Lower-bound parts of the date filter are ignored.
     */
    private void appendLastDayOfLastMonthSqlBuilder(CardDataSetReq cardDataSetReq, StringBuilder sqlBuilder) {
        QFilter dateFilter;
        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        // Without a date parameter both bounds are the current time, so the previous month is
        // taken relative to today.
        if (filterMap == null || filterMap.get("date") == null) {
            // 如果前端未传入参数，则值取当前日期的数据
            dateFilter = new QFilter("date", ">=", new Date()).and(new QFilter("date", "<=", new Date()));
        } else {
            dateFilter = filterMap.get("date");
        }
        // recombine splits the compound date filter into its single comparisons. Only the '<=' or
        // '<' part, the end of the range, serves as the reference day.
        QFilter[] paramDateFilters = dateFilter.recombine();
        for (QFilter paramDateFilter : paramDateFilters) {
            if ("<=".equals(paramDateFilter.getCP()) || "<".equals(paramDateFilter.getCP())) {
                Date paramDate = (Date) paramDateFilter.getValue();
                // For example, an end date on the 15th of a month gives the last day of the month
                // before it, at midnight.
                Date lastDayOfLastMonth = getLastDayOfLastMonth(paramDate);
                sqlBuilder.append(" and ").append(new QFilter("a.fenddate", ">=", lastDayOfLastMonth));
                sqlBuilder.append(" and ").append(new QFilter("a.fstartdate", "<=", lastDayOfLastMonth));
                // 过滤行政组织环境中的时间
                sqlBuilder.append(" and ").append(new QFilter("p.fenddate", ">=", lastDayOfLastMonth));
                sqlBuilder.append(" and ").append(new QFilter("p.fstartdate", "<=", lastDayOfLastMonth));
            }
        }
    }

    /**
     * Counts hired employees as getEmployeesCountCallable does, further limited to labor relation
     * types in the class whose value is 1010, passed in as CHGEVENT_1010.
     */
    private EmployeesCountCallable getHirerEmpCountCallable(CardDataSetReq cardDataSetReq) {
        // 构建用工查询sql
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        appendDateSqlBuilder(cardDataSetReq, sqlBuilder);
        sqlBuilder.append(" and ").append(new QFilter("a.fishired", QCP.equals, "1"));
        // Returns the ids of enabled labor relation types with status C in that class, read
        // through getLaborreltypeByCls.
        Set<Long> laborreltype = getLaborreltypeByCls(CHGEVENT_1010); //获取雇佣类用工关系类型的id集
        sqlBuilder.append(" and ").append(new QFilter("a.flaborreltypeid", QCP.in, laborreltype));  //只要是雇佣的就行
        String sql = sqlBuilder.toString();
        LOG.info("EmpStatisticsDataSetService#getHirerEmpCount sql:{} ", sql);
        // 用工关系table根据日期等字段过滤数据行计算对应的人员数量
        return new EmployeesCountCallable(sql);
    }

    /**
     * Counts employees valid on the requested date whose labor relation status is one flagged
     * istrial = '1'. Unlike the other headcount queries, it does not add the fishired condition.
     */
    private EmployeesCountCallable getProbationaryEmpCountCallable(CardDataSetReq cardDataSetReq) {
        // 构建用工查询sql
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        appendDateSqlBuilder(cardDataSetReq, sqlBuilder);
        // 查询试用中用工状态对应id
        QFilter istrial = new QFilter("istrial", QCP.equals, '1');
        // The status ids are looked up while the Callable is built, on the request thread, not
        // inside the pooled task.
        DynamicObjectCollection laborrelstatusDyns = QueryServiceHelper.query("hbss_laborrelstatus", "id, number", new QFilter[]{istrial});
        List<Long> istrialId = laborrelstatusDyns.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
        // StringBuilder.append uses the QFilter's string form, so the id list is fixed into the
        // SQL text before execution.
        sqlBuilder.append(" and ").append(new QFilter("a.flaborrelstatusid", QCP.in, istrialId));
        String sql = sqlBuilder.toString();
        LOG.info("EmpStatisticsDataSetService#getProbationaryEmpCount sql:{} ", sql);
        // 用工关系table根据日期等字段过滤数据行计算对应的人员数量
        return new EmployeesCountCallable(sql);
    }

    /**
     * Same as the hired headcount, but restricted to labor relation types of class 1020.
     */
    private EmployeesCountCallable getInternEmpCountCallable(CardDataSetReq cardDataSetReq) {
        // 构建用工查询sql
        StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
        appendDateSqlBuilder(cardDataSetReq,sqlBuilder);
        sqlBuilder.append(" and ").append(new QFilter("a.fishired", QCP.equals, "1"));
        Set<Long> laborreltype = getLaborreltypeByCls(1020L);
        sqlBuilder.append(" and ").append(new QFilter("a.flaborreltypeid", QCP.in, laborreltype));
        String sql = sqlBuilder.toString();
        LOG.info("EmpStatisticsDataSetService#getInternEmpCount sql:{} ", sql);
        // 用工关系table根据日期等字段过滤数据行计算对应的人员数量
        return new EmployeesCountCallable(sql);
    }

    /**
     * 获取人员流入数量
     * @return PersonFlowCountCallable
     */
    private PersonFlowCountCallable getPersonFlowInCountCallable(CardDataSetReq cardDataSetReq, Map<String, QFilter> queryFilterMap) {
        // 日期参数
        QFilter flowtimeFilter = queryFilterMap.get("flowtimeFilter");
        // 用工关系类型过滤参数
        QFilter laborreltypeParamFilter = queryFilterMap.get("laborreltypeParamFilter");
        // 状态为已生效
        QFilter datastatusFilter = new QFilter("datastatus", QCP.equals, "1");
        // 流入
        QFilter empInFilter = new QFilter("flowtype", QCP.equals, "1");
        // Counts effective inflow records in the date range of any change category; the trailing
        // null means no change-category condition.
        return getPersonFlowCountCallable(cardDataSetReq, flowtimeFilter, laborreltypeParamFilter, datastatusFilter, empInFilter, null);
    }

    /**
     * 获取离职人数量
     */
    private PersonFlowCountCallable getPersonResignCountCallable(CardDataSetReq cardDataSetReq, Map<String, QFilter> queryFilterMap) {
        // 日期参数
        QFilter flowtimeFilter = queryFilterMap.get("flowtimeFilter");
        // 用工关系类型过滤参数
        QFilter laborreltypeParamFilter = queryFilterMap.get("laborreltypeParamFilter");
        // 状态为已生效
        QFilter datastatusFilter = new QFilter("datastatus", QCP.equals, "1");
        // 流出
        QFilter empOutFilter = new QFilter("flowtype", QCP.equals, "2");
        // Resignations are outflow records whose change category's event is CHGEVENT_1070. The ORM
        // path resolves the dotted property, while the SQL path first converts it into category
        // ids.
        QFilter empResignFilter = new QFilter("chgcategory.chgevent", QCP.equals, CHGEVENT_1070);
        return getPersonFlowCountCallable(cardDataSetReq, flowtimeFilter, laborreltypeParamFilter, datastatusFilter, empOutFilter, empResignFilter);
    }

    /**
     * 获取入职人数量
     * @param queryFilterMap           日期筛选参数
     * @return PersonFlowCountCallable
     */
    private PersonFlowCountCallable getPersonEntryCountCallable(CardDataSetReq cardDataSetReq, Map<String, QFilter> queryFilterMap) {
        // 日期参数
        QFilter flowtimeFilter = queryFilterMap.get("flowtimeFilter");
        // 用工关系类型过滤参数
        QFilter laborreltypeParamFilter = queryFilterMap.get("laborreltypeParamFilter");
        // 状态为已生效
        QFilter datastatusFilter = new QFilter("datastatus", QCP.equals, "1");
        // 流入
        QFilter empInFilter = new QFilter("flowtype", QCP.equals, "1");
        // Entries are inflow records whose change category's event is CHGEVENT_1010; the
        // change-category condition is handled the same way as for resignations.
        QFilter empEntryFilter = new QFilter("chgcategory.chgevent", QCP.equals, CHGEVENT_1010);
        return getPersonFlowCountCallable(cardDataSetReq, flowtimeFilter, laborreltypeParamFilter, datastatusFilter, empInFilter, empEntryFilter);
    }

    /**
     * 获取人员流出数量
     */
    private PersonFlowCountCallable getPersonFlowOutCountCallable(CardDataSetReq cardDataSetReq, Map<String, QFilter> queryFilterMap) {
        // 日期参数
        QFilter flowtimeFilter = queryFilterMap.get("flowtimeFilter");
        // 用工关系类型过滤参数
        QFilter laborreltypeParamFilter = queryFilterMap.get("laborreltypeParamFilter");
        // 状态为已生效
        QFilter datastatusFilter = new QFilter("datastatus", QCP.equals, "1");
        // 流出
        QFilter empOutFilter = new QFilter("flowtype", QCP.equals, "2");
        // Counts every effective outflow in the range, regardless of change category.
        return getPersonFlowCountCallable(cardDataSetReq, flowtimeFilter, laborreltypeParamFilter, datastatusFilter, empOutFilter, null);
    }

    /**
     * Picks one of two counting strategies. With an adminorg filter that includes
     * sub-organizations, it returns a raw-SQL Callable that matches structure numbers by prefix.
     * Otherwise it returns an ORM Callable over the hpfs_personflow entity with a filter array.
     * The labor relation type and change category filters may be null and are then left out.
     */
    private PersonFlowCountCallable getPersonFlowCountCallable(CardDataSetReq cardDataSetReq, QFilter flowtimeFilter, QFilter laborreltypeParamFilter, QFilter datastatusFilter, QFilter flowTypeFilter, QFilter chgcategoryFilter) {
        // 获取权限过滤参数
        Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
        // 组装最终查询的组织过滤条件
        QFilter orgFilter = null;
        QFilter permissionOrgFilter = null;
        // 行政组织过滤参数
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
        // The ORM path is also taken when the request has no adminorg filter; orgFilter and
        // permissionOrgFilter then stay null.
        if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
            // 是否包含下级行政组织
            if (cardDataSetAdminOrgFilterBO.isIncludeChildren()) {
                // 按事务类型查询对应的变动类型id
                if (chgcategoryFilter != null) {
                    // The raw SQL has no join to the change category table, so the
                    // chgcategory.chgevent condition is first resolved into matching category ids.
                    // For example, all categories whose event is 1070 become one IN list on
                    // f.fchgcategoryid.
                    HRBaseServiceHelper chgcategoryHelper = new HRBaseServiceHelper("hpfs_chgcategory");
                    DynamicObject[] chgcategoryDyns = chgcategoryHelper.load("id", new QFilter[]{new QFilter("chgevent", QCP.equals, chgcategoryFilter.getValue())});
                    List<Long> chgcategoryIdList = Arrays.asList(chgcategoryDyns).stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
                    chgcategoryFilter = new QFilter("chgcategory", QCP.in, chgcategoryIdList);
                }
                // 包含下级时通过sql按结构编号统计
                StringBuilder sqlBuilder = getSqlBuilder(datastatusFilter, flowTypeFilter, chgcategoryFilter, flowtimeFilter, laborreltypeParamFilter, cardDataSetAdminOrgFilterBO);
                // 权限过滤条件
                if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
                    QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
                    // Applied to the outer query on flowsub.fadminorgid, keeping the permission
                    // filter's own operator and value.
                    sqlBuilder.append(" and ").append(new QFilter("flowsub.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
                }
                LOG.info("EmpStatisticsDataSetService#getPersonFlowCountCallable sql:{} ", sqlBuilder.toString());
                // filters is null here, so PersonFlowCountCallable takes its SQL branch.
                return new PersonFlowCountCallable(null, sqlBuilder.toString());
            } else {
                // 不包含下级时按行政组织id过滤
                List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
                // An empty id list adds no organization condition at all, rather than an empty IN.
                if (!adminOrgIdList.isEmpty()) {
                    orgFilter = new QFilter("adminorg", QCP.in, adminOrgIdList);
                }
                // 拼接权限条件
                if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
                    QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
                    // Rebuilds the permission condition on this entity's adminorg property,
                    // keeping the operator and value of the request's filter.
                    permissionOrgFilter = new QFilter("adminorg", adminorgPermFilter.getCP(), adminorgPermFilter.getValue());
                }
            }
        }
        // 普通的in筛选条件
        QFilter[] empInCountFilters = new QFilter[]{orgFilter, permissionOrgFilter, laborreltypeParamFilter, flowTypeFilter, chgcategoryFilter, flowtimeFilter, datastatusFilter};
        // A null entry in this array stands for a condition that was not set for this statistic.
        return new PersonFlowCountCallable(empInCountFilters, null);
    }

    /**
     * 获取异动信息统计sql(人员流入/人员流出/人员入职/人员离职)
     * @param datastatusFilter
     * @param chgcategoryFilter
     * @param flowtimeFilter
     * @param cardDataSetAdminOrgFilterBO
     * @return java.lang.StringBuilder
     */
    private StringBuilder getSqlBuilder(QFilter datastatusFilter, QFilter flowtypeFilter, QFilter chgcategoryFilter, QFilter flowtimeFilter, QFilter laborreltypeParamFilter, CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO) {
        // The inner query joins each flow record to the current version of its administrative
        // organization, to expose that organization's structure number. The outer query counts
        // distinct flow ids.
        StringBuilder sqlBuilder = new StringBuilder("SELECT count(distinct flowsub.fid) as fidsize from " +
                "(SELECT f.fid,org.fstructlongnumber,org.fid as fadminorgid FROM t_hpfs_personflow f\n" +
                "inner join t_haos_adminorg org on f.fadminorgid=org.fid and org.fiscurrentversion='1' ");
        // '1 = 1' lets every optional condition be appended the same way, with ' and '.
        StringBuilder whereBuilder = new StringBuilder("WHERE 1 = 1 ");
        // Each condition is rebuilt on its table column (f.fdatastatus and so on) with the
        // operator and value of the property filter passed in, because raw SQL cannot use entity
        // property names.
        if (datastatusFilter != null) {
            whereBuilder.append(" and ").append(new QFilter("f.fdatastatus", datastatusFilter.getCP(), datastatusFilter.getValue()));
        }
        if (flowtypeFilter != null) {
            whereBuilder.append(" and ").append(new QFilter("f.fflowtype", flowtypeFilter.getCP(), flowtypeFilter.getValue()));
        }
        if (chgcategoryFilter != null) {
            whereBuilder.append(" and ").append(new QFilter("f.fchgcategoryid", chgcategoryFilter.getCP(), chgcategoryFilter.getValue()));
        }
        // Every part of the flow time filter is kept, so a range becomes both a lower and an upper
        // bound on f.fflowtime.
        QFilter[] flowtimeFilters = flowtimeFilter.recombine();
        for (QFilter flowtime : flowtimeFilters) {
            // Each value is written as a JDBC timestamp escape {ts'...'}, with the comparison
            // operator taken from that part of the filter.
            String tsTime = " {ts'" + HRDateTimeUtils.format((Date) flowtime.getValue()) + "'}";
            whereBuilder.append(" and ").append(" f.fflowtime ").append(flowtime.getCP()).append(tsTime);
        }
        if (laborreltypeParamFilter != null) {
            whereBuilder.append(" and ").append(new QFilter("f.flaborreltypeid", laborreltypeParamFilter.getCP(), laborreltypeParamFilter.getValue()));
        }
        // All flow conditions belong to the inner query. The outer WHERE adds only the
        // organization match and, from the caller, the permission condition.
        sqlBuilder.append(whereBuilder).append(") flowsub\n");
        sqlBuilder.append(" WHERE 1 = 1");
        // 结构编号查询的是该行政组织的所有下级
        List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
        // With no structure numbers, the count is not limited by organization.
        if (!adminOrgStructNumberList.isEmpty()) {
            // A flow's organization matches when its structure number starts with the structure
            // number of a selected organization. A selected number X matches X itself and every
            // number beginning with X, which covers the whole subtree.
            sqlBuilder.append(" and exists (select 1 from t_haos_adminorg permorg where flowsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
            sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", QCP.in, adminOrgStructNumberList));
            sqlBuilder.append(")");
        }
        return sqlBuilder;
    }

    /**
     * 获取用工表查询sql
     * @param cardDataSetReq           请求参数上下文对象
     * @return java.lang.StringBuilder
     */
    private StringBuilder buildQuerySql(CardDataSetReq cardDataSetReq) {
        // Starts the headcount statement: employees joined to their employment relations (a) and
        // to their primary assignment (am) with assignment status '1' or '3', counted as distinct
        // employee ids. The returned builder ends inside the WHERE clause, so join text must be
        // added before whereBuilder is appended at the end, and callers append further ' and ...'
        // conditions.
        StringBuilder sqlBuilder = new StringBuilder("select count(distinct e.fid) as fidsize \n" +
                "from t_hrpi_employee e\n" +
                "inner join t_hrpi_empentrel a on e.fid = a.femployeeid\n" +
                "inner join t_hrpi_assignment am on e.fid = am.femployeeid and am.fisprimary = '1' and am.fassignmentstatus IN ('1','3')\n");
        // Keeps only the current, non-deleted version of each employee with data status '1'.
        StringBuilder whereBuilder = new StringBuilder("where e.fdatastatus='1' and e.fiscurrentversion ='1' and e.fisdeleted ='0'");

        // 用工关系类型参数过滤
        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        // The labor relation type condition goes on a.flaborreltypeid, using the request filter's
        // operator and value.
        if (filterMap != null && filterMap.get("laborreltype") != null) {
            QFilter laborreltypeParamFilter = filterMap.get("laborreltype");
            whereBuilder.append(" and ").append(new QFilter("a.flaborreltypeid", laborreltypeParamFilter.getCP(), laborreltypeParamFilter.getValue()));
        }

        // 行政组织参数过滤
        Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
            if (!ObjectUtils.isEmpty(cardDataSetAdminOrgFilterBO)) {
                List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
                // 如果勾选了包含下级,并且结构编号列表不为空,通过结构编号的编号来过滤
                if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
                    // With include-children, the position-organization join (p) becomes a
                    // subquery. It keeps only records whose current organization's structure
                    // number starts with a selected one, so employees across the whole subtree are
                    // counted.
                    sqlBuilder.append("inner join (\n" +
                            "    select orgrelsub.* from (select rel.*, org.fstructlongnumber fstructlongnumber\n" +
                            "                        from t_hrpi_empposorgrel rel\n" +
                            "                                 inner join t_haos_adminorg org\n" +
                            "                                            on rel.fadminorgid = org.fid and org.fiscurrentversion = '1') orgrelsub\n" +
                            "        where exists (select 1 from t_haos_adminorg permorg where orgrelsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
                    sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", QCP.in, adminOrgStructNumberList));
                    // The join keeps only the primary, non-deleted record with fismaxtimeseqrecord
                    // = '1' that is tied to the same assignment as am, so each employee
                    // contributes one organization record.
                    sqlBuilder.append(")) p on e.fid = p.femployeeid and p.fassignmentid = am.fid and p.fisprimary = '1' and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' \n");
                } else {
                    sqlBuilder.append("inner join t_hrpi_empposorgrel p on e.fid = p.femployeeid and p.fassignmentid = am.fid and p.fisprimary = '1' and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' \n");
                    // 不包含下级,过滤行政组织id
                    List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
                    if (!adminOrgIdList.isEmpty()) {
                        // Appended right after the join, so this id list becomes part of the
                        // join's ON condition rather than the WHERE clause.
                        sqlBuilder.append(" and ").append(new QFilter("p.fadminorgid", QCP.in, adminOrgIdList));
                    }
                }
            }
        } else {
            // Without an adminorg filter, the plain join is used and no organization condition
            // applies.
            sqlBuilder.append("inner join t_hrpi_empposorgrel p on e.fid = p.femployeeid and p.fassignmentid = am.fid and p.fisprimary = '1' and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' \n");
        }

        // 权限过滤条件
        Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
        if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
            QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
            // The permission condition on p.fadminorgid is added to the WHERE clause.
            whereBuilder.append(" and ").append(new QFilter("p.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
        }
        return sqlBuilder.append(whereBuilder);
    }

    /**
     * 组装日期sql语句
     * @param cardDataSetReq           请求参数上下文对象
     * @param sqlBuilder
     */
    private void appendDateSqlBuilder(CardDataSetReq cardDataSetReq, StringBuilder sqlBuilder) {
        // Adds point-in-time validity: the employment relation and the position-organization
        // record must both have started on or before the reference time and end on or after it.
        QFilter dateFilter;
        Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
        // Without a date parameter both bounds are now, so the counts reflect the current moment.
        if (filterMap == null || filterMap.get("date") == null) {
            // 如果前端未传入参数，则值取当前日期的数据
            dateFilter = new QFilter("date", QCP.great_equals, new Date()).and(new QFilter("date", QCP.less_equals, new Date()));
        } else {
            dateFilter = filterMap.get("date");
        }
        // 拆分日期过滤条件
        QFilter[] paramDateFilters = dateFilter.recombine();
        // 选择传入的时间
        for (QFilter paramDateFilter : paramDateFilters) {
            // Only the upper bound of the date filter is the reference time. A range from the 1st
            // to the 31st counts people valid on the 31st.
            if ("<=".equals(paramDateFilter.getCP()) || "<".equals(paramDateFilter.getCP())) {
                // The date is written as a JDBC timestamp escape literal and, unlike in
                // getQueryFilter, is not truncated to the day here.
                String tsTime = " {ts'" + HRDateTimeUtils.format((Date) paramDateFilter.getValue()) + "'} ";
                // 过滤用工表中的时间
                sqlBuilder.append(" and ").append(" a.fenddate ").append(">=").append(tsTime);
                sqlBuilder.append(" and ").append(" a.fstartdate ").append("<=").append(tsTime);
                // 过滤行政组织环境中的时间
                sqlBuilder.append(" and ").append(" p.fenddate ").append(">=").append(tsTime);
                sqlBuilder.append(" and ").append(" p.fstartdate ").append("<=").append(tsTime);
            }
        }
    }

    /**
     * 获取在职人数和人员异动人数配置参数条件
     * @param cardDataSetReq           请求参数上下文对象
     * @return java.util.Map<java.lang.String, kd.bos.orm.query.QFilter>
     */
    private static Map<String, QFilter> getQueryFilter(CardDataSetReq cardDataSetReq) {
        // Derives the filters shared by the four flow statistics. flowtimeFilter repeats every
        // part of the date filter on flowtime, truncated to the day, and laborreltypeParamFilter
        // is the request's filter as given. dateFilter is rebuilt as an enddate/startdate validity
        // condition on the upper bound and is also stored in the map.
        QFilter flowtimeFilter = null;
        QFilter laborreltypeParamFilter = null;
        QFilter dateFilter;
        Map<String, QFilter> filter = cardDataSetReq.getFilter();
        // 如果前端未传入日期参数，则值取当前日期的数据
        if (filter == null || filter.get("date") == null) {
            // Without a date parameter both bounds are the current time, which truncation below
            // turns into the start of today.
            dateFilter = new QFilter("date", QCP.great_equals, new Date()).and(new QFilter("date", QCP.less_equals, new Date()));
        } else {
            dateFilter = filter.get("date");
        }
        // 拆分日期过滤条件
        QFilter[] paramDateFilters = dateFilter.recombine();
        // 选择传入的时间
        for (QFilter paramDateFilter : paramDateFilters) {
            // 解析后的时间可能会有时分秒，截取只取年月日
            Date paramDateFilterValue = (Date) paramDateFilter.getValue();
            // For example, a bound carrying a time of day becomes midnight of the same day, so
            // comparisons work by calendar day.
            paramDateFilterValue = HRDateTimeUtils.truncateDate(paramDateFilterValue);
            if ("<=".equals(paramDateFilter.getCP()) || "<".equals(paramDateFilter.getCP())) {
                // 过滤日期在指定日期之前的在职量
                dateFilter = new QFilter("enddate", QCP.great_equals, paramDateFilterValue).and(new QFilter("startdate", QCP.less_equals, paramDateFilterValue));
            }
            // 组装异动表时间过滤条件
            if (flowtimeFilter == null) {
                // The first part starts flowtimeFilter and later parts are joined to it with and,
                // so a '>= start' part and a '<= end' part give a closed range.
                flowtimeFilter = new QFilter("flowtime", paramDateFilter.getCP(), paramDateFilterValue);
            } else {
                flowtimeFilter.and(new QFilter("flowtime", paramDateFilter.getCP(), paramDateFilterValue));
            }
        }
        // 用工关系类型过滤
        if (filter != null && filter.get("laborreltype") !=null) {
            laborreltypeParamFilter = filter.get("laborreltype");
        }
        Map<String, QFilter> queryFilterMap = new HashMap<>(16);
        queryFilterMap.put("laborreltypeParamFilter", laborreltypeParamFilter);
        queryFilterMap.put("dateFilter", dateFilter);
        queryFilterMap.put("flowtimeFilter", flowtimeFilter);
        return queryFilterMap;
    }

    /**
     * Moves to day 1 of the given date's month and steps back one day. This lands on the previous
     * month's last day whatever its length (28 to 31 days), including across a year boundary.
     */
    private Date getLastDayOfLastMonth(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);

        // Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving midnight in the
        // default time zone.
        String last = format.format(c.getTime());

        try {
            return format.parse(last);
        } catch (ParseException e) {
            LOG.error(String.format("getLastDayOfLastMonth parse error! parseDate:%s", last), e.getMessage());
        }
        // Reached only when parsing the just-formatted text fails.
        return null;
    }

    /**
     * Runs one prebuilt headcount statement on the hr route and returns the fidsize column of its
     * first row, or 0 when no row comes back.
     */
    static class EmployeesCountCallable implements Callable<BigDecimal> {
        /**
         * The complete SQL text, built on the request thread; the Callable holds no other state.
         */
        String sql;

        public EmployeesCountCallable(String sql) {
            this.sql = sql;
        }

        @Override
        public BigDecimal call() {
            int count = 0;
            // try-with-resources closes the DataSet even when reading it fails.
            try(DataSet dataset = DB.queryDataSet("EmpStatisticsDataSetService_queryEmployeeCount", DBRoute.of("hr"), sql)){
                count = dataset.hasNext() ? dataset.next().getInteger("fidsize") : 0;
            }
            return new BigDecimal(count);
        }
    }

    /**
     * Counts person flow records in one of two modes fixed at construction. When filters is
     * non-null, the ORM count on hpfs_personflow through the shared static
     * PERSONFLOW_SERVICE_HELPER is used and sql is ignored. Otherwise the raw sql runs if it is
     * non-empty, and with neither the result is 0.
     */
    static class PersonFlowCountCallable implements Callable<BigDecimal> {
        /** 异动实体的过滤条件,不为空时按实体统计数量 */
        QFilter[] filters;

        /** 统计sql,包含下级行政组织时使用 */
        String sql;

        public PersonFlowCountCallable(QFilter[] filters, String sql) {
            this.filters = filters;
            this.sql = sql;
        }

        @Override
        public BigDecimal call() {
            int count = 0;
            if (filters != null) {
                count = PERSONFLOW_SERVICE_HELPER.count("hpfs_personflow", filters);
            } else if (StringUtils.isNotEmpty(sql)) {
                // Reads fidsize from the first row the same way EmployeesCountCallable does, and
                // closes the DataSet afterwards.
                try(DataSet dataset = DB.queryDataSet("hpfs_personflow_queryEmployeeCount", DBRoute.of("hr"), sql)){
                    count = dataset.hasNext() ? dataset.next().getInteger("fidsize") : 0;
                }
            }
            return new BigDecimal(count);
        }
    }

    /**
     * Collects the ids of labor relation types in the given class that are enabled ('1') and have
     * status C, loaded through the cache. The returned set is empty when none match.
     */
    private Set<Long> getLaborreltypeByCls(Long laborreltypecls) {
        Set<Long> laborreltype = new HashSet<>();
        QFilter qFilter = new QFilter("laborreltypecls", QCP.equals,laborreltypecls);
        QFilter enableFilter = new QFilter("enable", QCP.equals,"1");
        QFilter statusFilter = new QFilter("status", QCP.equals,"C");
        Map<Object, DynamicObject> entityCfMap = BusinessDataServiceHelper.loadFromCache("hbss_laborreltype",
                "id", new QFilter[]{qFilter,enableFilter,statusFilter});
        if (!CollectionUtils.isEmpty(entityCfMap)) {
            entityCfMap.values().forEach(labrel -> laborreltype.add(labrel.getLong("id")));
        }
        return laborreltype;
    }
}
