/*
 * Reads early-warning messages for enabled care types such as birthday and entry day, page by
 * page, and turns each message row into a person-number record. It drops repeated people, then
 * passes the records through CareBlessRecordBusiness.filterSentPersons and a staleness check. The
 * surviving records become front-end cards or are handed in batches to CareBlessExecutor on a
 * shared three-thread pool. A care type's warning scene drives the message query, and the warning
 * scheme supplies the look-ahead days. dealDescription derives each person's actual date, forecast
 * send date and label. Paging moves the caller's EarlyWarningQueryBo start offset forward, so a
 * query object no longer holds its original start after use.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.util.query.DateTimeUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.model.warn.MsgDataBo;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningQueryBo;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareEarlyWarnRelEnum;
import kd.hrmp.hrobs.business.domain.utils.HROBSDateUtils;

import org.apache.commons.collections.MapUtils;

public class CareBlessBusiness {
    private static final Log LOG = LogFactory.getLog(CareBlessBusiness.class);
    /**
     * 初始化大小
     */
    private static final int INIT_POOL_SIZE = 3;
    /**
     * 线程名称
     */
    private static final String INIT_POOL_NAME = "HROBS_CARE_RESOURCE";
    /**
     * 初始化线程池
     */
    private static final ExecutorService INIT_EXECUTOR_SERVICE;

    static {
        // The pool is built once when the class loads and is shared by every queryWarnMsgDataTask
        // call; nothing here shuts it down.
        INIT_EXECUTOR_SERVICE = ThreadPools.newExecutorService(INIT_POOL_NAME, INIT_POOL_SIZE);
    }

    private static final CareBlessBusiness REPO = new CareBlessBusiness();

    public static final CareBlessBusiness getInstance() {
        return REPO;
    }

    /**
     * 通用过滤条件
     *
     * @param careTypeId          关注类型id
     * @return
     */
    public static QFilter personCommonFilters(long careTypeId) {
        // Only rows with datastatus "1" that are the current version are kept. The entry-day care
        // type also needs an entry start date, and every other type needs a birthday, because
        // dealDescription derives its dates from that field.
        QFilter qFilter = new QFilter("datastatus", "=", "1")
                .and(new QFilter("iscurrentversion", "=", "1"));

        if (CareEarlyWarnRelEnum.ENTRYDAY.careTypeId == careTypeId) {
            // 入职日期不为空
            qFilter.and(QFilter.isNotNull("hrpi_empentrel.startdate"));
        } else {
            // 生日不为空
            qFilter.and(QFilter.isNotNull("birthday"));
        }
        return qFilter;
    }


    /**
     * 查询配置
     *
     * @return
     */
    public Map<String, Object> queryConfigs() {

        // 查询关爱类型设置
        HRBaseServiceHelper careTypeHelper = new HRBaseServiceHelper("hrobs_empcaretype");
        // Only care types with status "C", enabled and linked to a warning scene are listed, since
        // the message query is driven by the scene id.
        QFilter[] qFilters = new QFilter[]{new QFilter("status", "=", "C")
                .and("enable", "=", "1")
                .and("warnscene.id", "!=", 0L)};

        String selectProps = String.join(",", "id", "name", "number");
        DynamicObject[] careTypeDys = careTypeHelper.query(selectProps, qFilters);
        // 关爱类型转换
        List<Map<String, Object>> configs = Arrays.stream(careTypeDys).map(careTypeDy -> {

            Map<String, Object> careTypeMap = new HashMap<>(4);
            // The id is put as a string, and the name is put as stored.
            careTypeMap.put("id", String.valueOf(careTypeDy.getLong("id")));
            careTypeMap.put("name", careTypeDy.get("name"));
            return careTypeMap;
        }).collect(Collectors.toList());

        // Besides the type list, a localized "more" entry points the front end at the
        // hrobs_carepersonlist page.
        LocaleString name = ResManager.getLocaleString("更多", "CareBlessServiceImpl_1", "hrmp-hrobs-mservice");
        Map<String, Object> more = new HashMap<>(4);
        more.put("name", name);
        more.put("linkSrc", "hrobs_carepersonlist");

        Map<String, Object> result = new HashMap<>(4);
        result.put("careTypeConfigs", configs);
        result.put("more", more);

        return result;
    }

    /**
     * 查询当前人员可发送卡片信息列表
     *
     * @param params
     */
    public List<Map<String, Object>> queryEmpCareBless(Map<String, Object> params) {
        // A careTypeId of 0 scans every eligible care type in query order, and pageSize defaults
        // to 5 cards.
        long careTypeId = MapUtils.getLongValue(params, "careTypeId");
        // 卡片展示个数，默认5个
        int cardSize = MapUtils.getIntValue(params, "pageSize", 5);
        String searchKey = MapUtils.getString(params, "searchKey");

        // Warning messages are queried with the current user as receiver.
        long receiverUserId = RequestContext.get().getCurrUserId();

        // 1. 查询预警配置
        HRBaseServiceHelper careTypeHelper = new HRBaseServiceHelper("hrobs_empcaretype");
        QFilter qFilter = new QFilter("status", "=", "C")
                .and("enable", "=", "1")
                .and("warnscene.id", "!=", 0L);

        if (careTypeId != 0L) {
            qFilter.and("id", "=", careTypeId);
        }
        String selectProps = String.join(",", "id", "name", "number", "warnscene.id");
        DynamicObject[] careTypeDys = careTypeHelper.queryOriginalArray(selectProps, new QFilter[]{qFilter});

        Date now = new Date();
        // Cards are keyed by person number, so a person raised by two care types keeps one card,
        // the later type overwriting the earlier. The returned list follows HashMap order, not
        // message order.
        Map<String, Map<String, Object>> personInfoNumberMap = new HashMap<>(cardSize);

        // 2. 预警消息数据列表，直到卡片数量填满
        int index = 0;
        // Care types are tried one after another until cardSize cards exist. For example, with
        // pageSize 5, if the first type yields 3 cards the second is read only until 2 more are
        // added. filterStaleData checks the size before each record, so the map never overshoots.
        while (cardSize > personInfoNumberMap.size() && index < careTypeDys.length) {
            DynamicObject relDy = careTypeDys[index];

            EarlyWarningQueryBo warningBo = new EarlyWarningQueryBo();
            warningBo.setSceneId(relDy.getLong("warnscene.id"));
            warningBo.setReceiverId(receiverUserId);
            // Every care type is queried with the same createTime value, taken once before the
            // loop.
            warningBo.setCreateTime(now);
            warningBo.setStart(0);
            warningBo.setLimit(100);

            queryAndFilterWarnMsAndgData(warningBo, relDy.getLong("id"), cardSize, personInfoNumberMap, searchKey);

            index++;
        }

        return new ArrayList<>(personInfoNumberMap.values());
    }

    /**
     * 查询预警消息并执行关爱祝福任务
     *
     * @return
     */
    public List<EarlyWarningResBo> queryWarnMsgDataTask(EarlyWarningQueryBo queryBo, long careTypeId) {
        // Pages through all warning messages until an empty page comes back, submits each page's
        // new person records as one CareBlessExecutor task, then gathers the task results in
        // submission order.
        List<EarlyWarningResBo> toSendPersonInfos = new ArrayList<>(10);
        List<Future<List<EarlyWarningResBo>>> taskResList = new ArrayList<>(10);
        boolean isFirst = true;
        // Person numbers from earlier pages are remembered, so a person listed on several pages
        // goes to only one task.
        Set<String> personNumbers = new HashSet<>(10);
        List<MsgDataBo> msgDataBos;
        do {
            if (!isFirst) {
                // After the first page the offset advances by limit. For example, start 0 with
                // limit 100 reads offsets 0, 100, 200 and onward until a page is empty.
                queryBo.setStart(queryBo.getStart() + queryBo.getLimit());
            }

            isFirst = false;
            // 1. 查询预警数据
            msgDataBos = doQueryWarnMsgData(queryBo);

            List<EarlyWarningResBo> mapList = parseWarningData(msgDataBos, careTypeId, personNumbers);

            // A page whose rows were all repeats or had no person number produces no task.
            if (CollectionUtils.isNotEmpty(mapList)) {
                taskResList.add(INIT_EXECUTOR_SERVICE.submit(() -> {
                    try {
                        // The trace id is read inside the task when it runs. Exceptions are logged
                        // on the worker and rethrown, so they reach get as an ExecutionException.
                        return new CareBlessExecutor(mapList, careTypeId,
                                RequestContext.get().getTraceId()).call();
                    } catch (Exception exception) {
                        LOG.error(exception);
                        throw exception;
                    }
                }));
            }

        } while (CollectionUtils.isNotEmpty(msgDataBos));

        // 等待任务执行结果
        try {
            for (Future<List<EarlyWarningResBo>> res : taskResList) {
                // Each get waits up to 60 seconds from when it starts, so the waits add up across
                // tasks. The first failure or timeout skips the remaining results and becomes a
                // KDBizException, and tasks already submitted are not cancelled.
                List<EarlyWarningResBo> personList = res.get(60, TimeUnit.SECONDS);
                toSendPersonInfos.addAll(personList);
            }
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            LOG.warn("execute care_bless_record_query task fail...", ex);
            throw new KDBizException(ResManager.loadKDString("执行任务异常，请重或试联系管理员。",
                    "CareBlessBusiness_2", "hrmp-hrobs-business", new Object[0]));
        }

        return toSendPersonInfos;
    }


    /**
     * 查询消息数据并过滤
     *
     * @param queryBo           查询条件
     * @param careTypeId        关爱人员参数表id
     * @param cardSize          返回list的大小
     * @param personInfoNumberMap 人员信息map
     * @param searchKey         用户名
     */
    private void queryAndFilterWarnMsAndgData(EarlyWarningQueryBo queryBo, long careTypeId, int cardSize,
                                              Map<String, Map<String, Object>> personInfoNumberMap, String searchKey) {
        // Fills personInfoNumberMap for one care type, paging until a page is empty or the map
        // reaches cardSize.
        boolean isFirst = true;
        // The set is new for each call, so the same person can come back under another care type
        // and overwrite their card.
        Set<String> personNumberSet = new HashSet<>(2048);
        List<MsgDataBo> msgDataBos;
        do {
            if (!isFirst) {
                queryBo.setStart(queryBo.getStart() + queryBo.getLimit());
            }
            isFirst = false;
            // 1. 查询预警数据
            msgDataBos = doQueryWarnMsgData(queryBo);

            List<EarlyWarningResBo> mapList = parseWarningData(msgDataBos, careTypeId, personNumberSet);
            // 取前n天的数据
            LocalDate earliestDate = HROBSDateUtils.toLocalDate(HRDateTimeUtils.addDays(-1 * 10, new Date()));
            LOG.info("earliestDate:{}", earliestDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            // 2. 过滤掉单据中已发送的人员
            mapList = CareBlessRecordBusiness.getInstance().filterSentPersons(mapList, careTypeId, earliestDate);

            // 3. 过滤失效数据
            filterStaleData(mapList, careTypeId, personInfoNumberMap, cardSize, earliestDate, searchKey);

        } while (CollectionUtils.isNotEmpty(msgDataBos) && personInfoNumberMap.size() < cardSize);
    }

    /**
     * 过滤失效数据
     *
     * @param warnList          需要过滤的人员集合
     * @param careTypeId        关爱人员参数表id
     * @param personInfoNumberMap 人员信息map
     * @param cardSize          返回list的大小
     * @param earliestDate      日期最早时间
     * @param userName          用户名或员工
     * @return
     */
    public List<EarlyWarningResBo> filterStaleData(List<EarlyWarningResBo> warnList, long careTypeId,
                                                   Map<String, Map<String, Object>> personInfoNumberMap, int cardSize,
                                                   LocalDate earliestDate, String userName) {
        // A null or empty list is returned as is, with no person query.
        if (CollectionUtils.isEmpty(warnList)) {
            return warnList;
        }
        List<EarlyWarningResBo> filteredResult = new ArrayList<>(warnList.size());

        List<String> personNumbers = warnList.stream().map(EarlyWarningResBo::getPersonNumber).collect(Collectors.toList());

        String props = "headsculpture,name,hrpi_empposorgrel.adminorg,hrpi_empposorgrel.position,hrpi_empposorgrel.employee,"
                + "hrpi_empentrel.startdate,birthday,empnumber,id,hrpi_empposorgrel.id,hrpi_empentrel.id";

        QFilter commonFilter = personCommonFilters(careTypeId);
        // 按人员工号进行过滤
        QFilter idFilter = new QFilter("empnumber", "in", personNumbers);

        // An optional name search adds a contains match, so warnings for people who do not match
        // find no person row and are skipped below.
        if (StringUtils.isNotEmpty(userName)) {
            QFilter nameFilter = new QFilter("name", "like", "%" + userName + "%");
            commonFilter.and(nameFilter);
        }
        // 查询人员信息
        QueryEntityType queryEntityType = (QueryEntityType) (Object) EntityMetadataCache.getDataEntityType("hrobs_carepersonquery");
        DynamicObjectCollection personInfos = HRQueryEntityHelper.getInstance()
                .getQueryDyoColl(queryEntityType, props, new QFilter[]{commonFilter, idFilter}, "");
        // 排除重复的记录
        Map<String, DynamicObject> personInfoMap = personInfos.stream()
                .collect(Collectors.toMap(info -> info.getString("empnumber"), dy -> dy, (dy1, dy2) -> dy1));

        // 消息数据转换并过滤
        for (EarlyWarningResBo earlyWarningResBo : warnList) {
            // A null map means no card limit, so every qualifying record is kept. Otherwise
            // records past cardSize are ignored, and the returned list can be shorter than the
            // input.
            if (personInfoNumberMap == null || cardSize > personInfoNumberMap.size()) {
                DynamicObject personInfoDy = personInfoMap.get(earlyWarningResBo.getPersonNumber());
                // A missing row means the person failed the common filters or the name search.
                if (personInfoDy == null) {
                    LOG.info("person_not_exists, personNumber:{}", earlyWarningResBo.getPersonNumber());
                    continue;
                }
                Date createTime = earlyWarningResBo.getCreateTime();
                // 人员在职信息开始时间or生日
                Date businessDate = personInfoDy.getDate("hrpi_empentrel.startdate");

                // 如果关心类型是生日
                if (careTypeId == CareEarlyWarnRelEnum.BIRTHDAY.careTypeId) {
                    businessDate = personInfoDy.getDate("birthday");
                }
                Map<String, Object> descMap = dealDescription(businessDate, createTime, careTypeId, earlyWarningResBo.getWarnIntervalDay());
                LocalDate forecastSendDate = (LocalDate) descMap.get("forecastSendDate");
                LocalDate actualDate = (LocalDate) descMap.get("actualDate");
                if (LOG.isDebugEnabled()) {
                    LOG.debug("early_warning_person_info_parseResult, personNumber:{}, businessDate:{}, createTime:{}, forecastSendDate:{}",
                            earlyWarningResBo.getPersonNumber(), businessDate, createTime, forecastSendDate);
                }
                // Records whose computed actual date is earlier than earliestDate are dropped as
                // stale.
                if (actualDate != null && actualDate.isBefore(earliestDate)) {
                    continue;
                }
                filteredResult.add(earlyWarningResBo);

                // 将人信息转换返回前端对象
                if (personInfoNumberMap != null) {
                    // A card is built only for kept records, and parsePersonInfoDy runs
                    // dealDescription again for it.
                    personInfoNumberMap.put(earlyWarningResBo.getPersonNumber(),
                            parsePersonInfoDy(personInfoMap.get(earlyWarningResBo.getPersonNumber()), earlyWarningResBo));
                }
            }
        }
        return filteredResult;
    }

    /**
     * 解析字段编号
     *
     * @param msgDataHeadFieldBoList 业务单据字段实体
     * @return 字段编号映射
     */
    private Map<String, String> parseFieldNumber(List<MsgDataHeadFieldBo> msgDataHeadFieldBoList) {
        // With no header fields the map is empty, and parseWarningData then looks rows up with a
        // null key.
        if (CollectionUtils.isEmpty(msgDataHeadFieldBoList)) {
            LOG.info("解析预警消息MsgDataHeadFieldBo格式，MsgDataHeadFieldBo列表为空");
            return new HashMap<>(0);
        }

        // 从请求数据中获取表格字段数据
        Map<String, String> map = new HashMap<>(8);
        for (MsgDataHeadFieldBo msgDataHeadFieldBo : msgDataHeadFieldBoList) {
            // Only the empnumber field of hrpi_employee is recognized, and its field number
            // becomes the row key stored under personNumber.
            if ("hrpi_employee".equals(msgDataHeadFieldBo.getEntityNumber())) {
                String fieldNumber = msgDataHeadFieldBo.getFieldNumber();
                if ("empnumber".equals(fieldNumber)) {
                    map.put("personNumber", fieldNumber);
                }
            }
        }
        return map;
    }

    /**
     * 查询预警消息
     *
     * @param queryBo 查询条件
     * @return 预警消息数据列表
     */
    private List<MsgDataBo> doQueryWarnMsgData(EarlyWarningQueryBo queryBo) {
        // Arguments are passed by position: scheme, scene, template, receiver, channel, create
        // time, start and limit. Their order must match what queryWarnMsgData expects.
        List<MsgDataBo> result = (List) HRMServiceHelper.invokeHRMPService("hrcs", "MsgPersistDataService", "queryWarnMsgData",
                new Object[]{queryBo.getSchemeId(), queryBo.getSceneId(), queryBo.getObjTplId(), queryBo.getReceiverId(), queryBo.getChannel(),
                queryBo.getCreateTime(), queryBo.getStart(), queryBo.getLimit()});
        return result;
    }

    /**
     * 解析预警消息数据
     *
     * @param warningDataList 消息数据集合
     * @return 预警消息数据
     */
    private List<EarlyWarningResBo> parseWarningData(List<MsgDataBo> warningDataList, long careTypeId, Set<String> personNumberSet) {
        // personNumberSet is shared with the caller across pages. add returns false for a number
        // already seen, so each person appears once per set even when several messages or rows
        // name them.
        List<EarlyWarningResBo> result = new ArrayList<>(warningDataList.size());

        // 消息数据转换
        for (MsgDataBo msgDataBo : warningDataList) {
            long warnSchemeId = msgDataBo.getWarnSchemeId();
            // The look-ahead days are resolved per message from its warning scheme id.
            int warnIntervalDay = getWarnIntervalDay(warnSchemeId);
            List<MsgDataHeadFieldBo> headFieldBos = msgDataBo.getHeadFieldBos();
            Map<String, String> rowKeyMap = parseFieldNumber(headFieldBos);

            // 解析row数据
            List<Map<String, Object>> rowData = msgDataBo.getRowData();
            for (Map<String, Object> rowDatum : rowData) {
                String personNumberKey = rowKeyMap.get("personNumber");
                String personNumber = MapUtils.getString(rowDatum, personNumberKey);
                if (StringUtils.isNotEmpty(personNumber) && personNumberSet.add(personNumber)) {
                    // Each record carries the message creation time, the person number and 0L as
                    // the fourth constructor value.
                    result.add(new EarlyWarningResBo(careTypeId, msgDataBo.getCreateTime(), personNumber, 0L, warnIntervalDay));
                }
            }
        }

        return result;
    }

    /**
     *  预警天数
     *
     * @param warnSchemeId 预警方案id
     * @return warnIntervalDay
     */
    private int getWarnIntervalDay(long warnSchemeId) {
        int warnIntervalDay = 0;
        // The day count is cached per scheme. If the cache read throws, or returns null so the
        // unboxing to int throws, the scheme is read from hrcs_warnscheme instead.
        String cacheKey = "carebless_warnIntervalDay_" + warnSchemeId;
        try {
            return (Integer) HRAppCache.get("hrobs").get(cacheKey, Integer.class);
        }catch (Exception e) {
            LOG.error("getWarnIntervalDay_getcache,key is {}, error:",cacheKey, e);
            try{
                final HRBaseServiceHelper SCHEME_HELPER = new HRBaseServiceHelper("hrcs_warnscheme");
                QFilter[] filters = new QFilter[] {
                        new QFilter("id", "=", warnSchemeId)
                };

                // Only the first entry of baseConditionBos in the basecondition JSON is read, and
                // its selectValue is parsed as an integer. A non-numeric value throws, is caught
                // below and leaves the result at 0.
                DynamicObject[] results = SCHEME_HELPER.queryOriginalArray("basecondition", filters);

                if (results != null && results.length > 0) {
                    DynamicObject result = results[0];
                    String baseConditionJson = result.getString("basecondition");
                    if (baseConditionJson != null && !baseConditionJson.isEmpty()) {
                        JSONObject jsonObject = JSONObject.parseObject(baseConditionJson);
                        JSONArray baseConditionBos = jsonObject.getJSONArray("baseConditionBos");
                        if (baseConditionBos != null && !baseConditionBos.isEmpty()) {
                            JSONObject baseCondition = baseConditionBos.getJSONObject(0);
                            String selectValue = baseCondition.getString("selectValue");
                            if (selectValue != null && !selectValue.isEmpty()) {
                                warnIntervalDay = Integer.parseInt(selectValue);
                                // Only a parsed value is cached, with 60 as the expiry argument.
                                // On any failure the method returns 0, and the next call tries the
                                // database again.
                                HRAppCache.get("hrobs").put(cacheKey, warnIntervalDay,
                                        60);
                            }
                        }
                    }
                }
            }
            catch (Exception e1){
                LOG.error("getWarnIntervalDay_getfromDB,warnSchemeId is {}, error:",warnSchemeId,e1);
            }
            return warnIntervalDay;
        }
    }

    /**
     * 解析人员信息
     *
     * @param personInfo    人员信息动态对象
     * @param warningResBo 预警返回消息
     * @return 人员信息动态对象
     */
    private Map<String, Object> parsePersonInfoDy(DynamicObject personInfo, EarlyWarningResBo warningResBo) {

        // Builds one front-end card. personInfo must be non-null, which filterStaleData ensures by
        // skipping records with no person row first.
        Map<String, Object> resPersonMap = new HashMap<>();
        resPersonMap.put("personId", personInfo.getString("id"));
        resPersonMap.put("personName", personInfo.getString("name"));
        resPersonMap.put("personNumber", warningResBo.getPersonNumber());
        resPersonMap.put("careTypeId", String.valueOf(warningResBo.getCareTypeId()));

        // 如果预警消息中的预警时间不为空，取预警消息中的预警时间
        if (warningResBo.getCreateTime() != null) {
            String formatedDate = HRDateTimeUtils.formatDate(warningResBo.getCreateTime());
            resPersonMap.put("createTime", formatedDate);
        }

        String headsCulPture = personInfo.getString("headsculpture");
        if (StringUtils.isNotEmpty(headsCulPture)) {
            // A non-empty head-picture path is expanded to a full URL; an empty value is put as
            // is.
            headsCulPture = HRImageUrlUtil.getImageFullUrl(headsCulPture);
        }
        resPersonMap.put("headsculpture", headsCulPture);
        // 在职信息开始时间
        Date empEntrelStartDate = personInfo.getDate("hrpi_empentrel.startdate");
        resPersonMap.put("empentrelStartDate", personInfo.getDate("hrpi_empentrel.startdate"));
        Date birthday = personInfo.getDate("birthday");
        resPersonMap.put("birthday", birthday);
        // 如果关心类型是生日
        Date businessDate = CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == warningResBo.getCareTypeId() ? birthday : empEntrelStartDate;
        // 描述
        Map<String, Object> descMap = dealDescription(businessDate,
                warningResBo.getCreateTime(), warningResBo.getCareTypeId(), warningResBo.getWarnIntervalDay());
        resPersonMap.put("warnIntervalDay", warningResBo.getWarnIntervalDay());
        // 实际日期
        resPersonMap.put("actualDate", DateTimeUtils.localDate2Date((LocalDate) descMap.get("actualDate")));
        // 计算预计发送日期
        resPersonMap.put("forecastSendDate", DateTimeUtils.localDate2Date((LocalDate) descMap.get("forecastSendDate")));
        resPersonMap.put("describe", descMap.get("description"));

        return resPersonMap;
    }


    /**
     * 获取描述
     *
     * @param businessDate 开始时间或生日
     * @param createTime   预警数据创建时间
     * @param careTypeId        关爱人员参数表id
     * @return 描述
     */
    public Map<String, Object> dealDescription(Date businessDate, Date createTime, long careTypeId, int warnIntervalDay) {
        // 结果
        Map<String, Object> dealResultMap = new HashMap<>(10);

        String description = "";
        String format = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // A missing creation time falls back to the current time.
        if (null == createTime) {
            createTime = new Date();
        }
        LocalDate now = HROBSDateUtils.toLocalDate(createTime);

        // The horizon is counted from the real current date, not createTime: warnDate is today
        // plus warnIntervalDay.
        LocalDate warnDate = LocalDate.now().plusDays(warnIntervalDay);

        String dayDesc = ResManager.loadKDString("今天", "CareBlessBusiness_1", "hrmp-hrobs-business", new Object[0]);
        LocalDate businessLocalDate = HROBSDateUtils.toLocalDate(businessDate);
        //预警日期的年份
        int targetYear = warnDate.getYear();
        int month = businessLocalDate.getMonthValue();
        int dayOfMonth = businessLocalDate.getDayOfMonth();
        //是否为2月29号
        boolean isLeap229 = (month == 2 && dayOfMonth == 29);
        //判断 目标年份是否是闰年（是否有2月29号）
        boolean isTargetLeapYear = (targetYear % 4 == 0 && (targetYear % 100 != 0 || targetYear % 400 == 0));
        LocalDate actualDate;
        // A 29 February business date becomes the 28th in a non-leap target year, since
        // LocalDate.of would throw for day 29.
        if (isLeap229 && !isTargetLeapYear) {
            //2月29号 在目标年份不是闰年时取2月28号
            actualDate = LocalDate.of(targetYear,  month, 28);
        }else {
            actualDate = LocalDate.of(targetYear,  month, dayOfMonth);
        }

        // The business month and day are first placed in warnDate's year, and a date after
        // warnDate moves back one year. For example, with 3 look-ahead days and today two days
        // before year end, warnDate is 1 January of next year. A last-day-of-year birthday placed
        // in next year is after it, so it moves back to this year's last day.
        if (actualDate.isAfter(warnDate)) {
            // 晚于提醒日期时取上一年
            actualDate = actualDate.minusYears(1);
        }

        // 计算预计发送日期
        LocalDate forecastSendDate = actualDate;
        // The forecast send date is never earlier than createTime's date; a date already passed is
        // replaced by that day.
        if (forecastSendDate.isBefore(now)) {
            forecastSendDate = now;
        }
        // The label reads today only when the business month and day equal createTime's; otherwise
        // it shows the business date as MM-dd.
        if (businessLocalDate.getMonth() != now.getMonth() || businessLocalDate.getDayOfMonth() != now.getDayOfMonth()) {
            dayDesc = sdf.format(businessDate);
        }

        if (CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId) {
            description = String.format(Locale.ROOT, ResManager.loadKDString("%1$s 生日", "CareBlessBusiness_3", "hrmp-hrobs-business", new Object[0]), dayDesc);
        } else {
            // The anniversary is actualDate's year minus the entry year, so an entry three years
            // before the target year gives 3. It is also returned as entryYear.
            int anniversary = actualDate.getYear() - businessLocalDate.getYear();
            description = String.format(Locale.ROOT, ResManager.loadKDString("%1$s 入职%2$s周年", "CareBlessBusiness_4", "hrmp-hrobs-business", new Object[0]), dayDesc, anniversary);
            dealResultMap.put("entryYear", anniversary);
        }
        dealResultMap.put("description", description);
        dealResultMap.put("forecastSendDate", forecastSendDate);
        // 实际发送日期
        dealResultMap.put("actualDate", actualDate);
        // The map always holds description plus forecastSendDate and actualDate as LocalDate
        // values; entryYear is present only for non-birthday types.
        return dealResultMap;
    }

}
