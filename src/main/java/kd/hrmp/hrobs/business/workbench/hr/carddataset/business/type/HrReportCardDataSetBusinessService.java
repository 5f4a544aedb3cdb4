/*
 * Serves workbench card data sets that are backed by HR reports, mostly by calling one remote
 * workbench service. Design config comes from the service's config method. Runtime config is built
 * from the locally stored data set record and then gets report authorisation data added to it.
 * Preview and runtime data both build a WorkBenchQueryInfo from the stored statistic entries and
 * the request, send it to the data method, and parse the reply with the helper. setBaseDataInfoId
 * must run before getDesignConfig, getPreviewData or getData, because it is the only place the
 * helper is created.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.type;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.TopNParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.hr.carddataset.HRCardDataSetConfigUtil;
import kd.hr.hbp.common.workbench.model.WorkBenchAdminOrgInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.AbstractCardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetApiResultHelper;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetReportRepository;
import kd.hrmp.hrobs.business.workbench.hr.utils.HRWorkbenchKit;

/**
 * 卡片数据集：报表工作台数据集
 */
public class HrReportCardDataSetBusinessService extends AbstractCardDataSetBusinessService {

    private static final Log LOG = LogFactory.getLog(HrReportCardDataSetBusinessService.class);
    /**
     * Cloud, app and service name shared by every remote call in this class; only the method name
     * differs: CONFIG_METHOD for design config, DATA_METHOD for both preview and runtime data.
     */
    private static String MSERVICE_CLOUD = "hrmp";
    private static String MSERVICE_APP = "hrptmc";
    private static String MSERVICE_NAME = "IHRPTMCWorkBenchService";
    private static String CONFIG_METHOD = "getWorkBenchConfigInfo";
    private static String DATA_METHOD = "getReportInfo";

    /**
     * Holds null until setBaseDataInfoId runs. It is bound to the same three service constants
     * used by the invokeBizService calls.
     */
    private CardDataSetApiResultHelper helper;

    @Override
    public void setBaseDataInfoId(String baseDataInfoId) {
        super.setBaseDataInfoId(baseDataInfoId);
        // A new helper is built on every call, even though its arguments are constants and do not
        // depend on baseDataInfoId.
        helper = CardDataSetApiResultHelper.create(MSERVICE_CLOUD, MSERVICE_APP, MSERVICE_NAME);
    }

    /**
     * 对应：IHRPTMCWorkBenchService#getWorkBenchConfigInfo
     */
    @Override
    public CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // cardDataSetReq.toString() runs before the try block, so a null request throws here, and
        // no elapsed-time log is written.
        LOG.info("HrReportCardDataSetBusinessService@getDesignConfig,  cardDataSetId:{}, CardDataSetReq:{}",
                cardDataSetId, cardDataSetReq.toString());
        long startTime = System.currentTimeMillis();
        try {
            // Arguments are the base data info id as a long and a literal 0L. This method has no
            // catch block, so a remote or parsing failure reaches the caller, while the finally
            // block still logs the elapsed time.
            Object result = DispatchServiceHelper.invokeBizService(
                    MSERVICE_CLOUD,  //云服务
                    MSERVICE_APP,  //应用服务
                    MSERVICE_NAME, //服务名，实现类对应类名
                    CONFIG_METHOD,  //方法名
                    new Object[]{ getBasedataInfoIdToLong(), 0L });
            return helper.parseCardDataSetConfig(result);
        } finally {
            LOG.info("HrReportCardDataSetBusinessService@getDesignConfig,  cardDataSetId:{}, use time:{}",
                    cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 预览数据集数据，出错时返回空结果
     */
    @Override
    public CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("HrReportCardDataSetBusinessService@getPreviewData,  cardDataSetId:{}, CardDataSetReq:{}",
                cardDataSetId, cardDataSetReq.toString());
        long startTime = System.currentTimeMillis();
        try {
            // 构造WorkBenchQueryInfo
            WorkBenchQueryInfo workBenchQueryInfo = buildWorkBenchQueryInfo(cardDataSetId, cardDataSetReq);
            // 调接口
            Object result = DispatchServiceHelper.invokeBizService(
                    MSERVICE_CLOUD, MSERVICE_APP, MSERVICE_NAME, DATA_METHOD,
                    new Object[]{ workBenchQueryInfo });

            // Any exception thrown here or earlier in the try block is caught below, including
            // ones from buildWorkBenchQueryInfo.
            return helper.parseCardDataSetResult(result, cardDataSetReq);
        } catch (Exception e) {
            LOG.error("HrReportCardDataSetBusinessService@getPreviewData error, cardDataSetId:{}", cardDataSetId, e);
            // Instead of propagating the failure, returns an empty result built from the request,
            // so the card renders with no data.
            return new CardDataSetResult(cardDataSetReq);
        } finally {
            LOG.info("HrReportCardDataSetBusinessService@getPreviewData,  cardDataSetId:{}, use time:{}",
                    cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 获取数据集：工作台运行时配置
     */
    @Override
    public CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("HrReportCardDataSetBusinessService@getRuntimeConfig,  cardDataSetId:{}, CardDataSetReq:{}",
                cardDataSetId, cardDataSetReq.toString());
        long startTime = System.currentTimeMillis();
        try {
            // Runtime config needs no remote call; it is read from the stored data set record and
            // converted to the model.
            DynamicObject dataSetConfigDyn = CardDataSetReportRepository.getInstance().loadDynamicObject(cardDataSetId);
            CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigUtil.dynTransModel(dataSetConfigDyn);
            // 获取HR工作台报表实体控制维度
            getHREntityCtrlDimension(dataSetConfigDyn.getLong("binddatainfo"),cardDataSetConfig);
            return cardDataSetConfig;
        } finally {
            LOG.info("HrReportCardDataSetBusinessService@getRuntimeConfig,  cardDataSetId:{}, use time:{}",
                    cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 获取HR工作台报表实体控制维度
     */
    private void getHREntityCtrlDimension(Long hrReportId,CardDataSetConfig cardDataSetConfig){
        // Writes go straight into the config's own other map, so the map must be non-null and the
        // caller sees the change through the config object.
        Map<String, Object> other = cardDataSetConfig.getOther();
        Map<String, Object> reportAuthData = new HashMap<>(16);
        // 查询报表实体编码、名称
        QFilter qFilter = new QFilter("id","=",hrReportId);
        String selectProperties = "id,name,number";
        // loadFromCache returns rows keyed by primary key, so the lookup below uses the same Long
        // id that the filter used.
        Map<Object, DynamicObject> rows = BusinessDataServiceHelper.loadFromCache("hrptmc_reportmanage",
                selectProperties,new QFilter[] {qFilter});
        // If no report matches the id, hrReport is null and the next line throws; getRuntimeConfig
        // does not catch this.
        DynamicObject hrReport = rows.get(hrReportId);
        String number = hrReport.getString("number");
        // 设置选中数据的bizPermiss
        UniversalBO selectedData = new UniversalBO(number, hrReport.get("name"), number);
        // 获取HR报表实体映射的控制维度
        List<UniversalBO> hrEntityCtrlDimension = HRWorkbenchKit.getHRReportCtrlDimension(number);
        // 设置选中数据
        reportAuthData.put("selectedData",selectedData);
        // 设置HR报表控制维度
        reportAuthData.put("bizPermiss",hrEntityCtrlDimension);
        // 设置报表控制维度、选中数据
        other.put("reportAuthData",reportAuthData);
    }

    /**
     * 获取数据集：工作台运行数据集，出错时返回空结果
     */
    @Override
    public CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("HrReportCardDataSetBusinessService@getData,  cardDataSetId:{}, CardDataSetReq:{}",
                cardDataSetId, cardDataSetReq.toString());
        long startTime = System.currentTimeMillis();
        try {
            // 构造WorkBenchQueryInfo
            WorkBenchQueryInfo workBenchQueryInfo = buildWorkBenchQueryInfo(cardDataSetId, cardDataSetReq);
            // 调接口
            Object result = DispatchServiceHelper.invokeBizService(
                    MSERVICE_CLOUD, MSERVICE_APP, MSERVICE_NAME, DATA_METHOD,
                    new Object[]{ workBenchQueryInfo });

            return helper.parseCardDataSetResult(result, cardDataSetReq);
        } catch (Exception e) {
            LOG.error("HrReportCardDataSetBusinessService@getData error, cardDataSetId:{}", cardDataSetId, e);
            return new CardDataSetResult(cardDataSetReq);
        } finally {
            LOG.info("HrReportCardDataSetBusinessService@getData,  cardDataSetId:{}, use time:{}",
                    cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    // 构造WorkBenchQueryInfo
    private WorkBenchQueryInfo buildWorkBenchQueryInfo(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        DynamicObject dataSetConfigDyn = CardDataSetReportRepository.getInstance().loadDynamicObject(cardDataSetId);
        // 统计项
        DynamicObjectCollection statisticDyns = dataSetConfigDyn.getDynamicObjectCollection("statisticentryentity");
        // Maps statistickey to its dependent-fields JSON text, skipping entries whose tag is
        // empty. If two entries share a key, the later one wins.
        Map<String, String> statisticDependFieldKeysMap = statisticDyns.stream()
                .filter(statisticDyn -> StringUtils.isNotEmpty(statisticDyn.getString("statisticdependfields_tag")))
                .collect(Collectors.toMap(statisticDyn -> statisticDyn.getString("statistickey"),
                        statisticDyn -> statisticDyn.getString("statisticdependfields_tag"), (oldValue, newValue) -> newValue));

        WorkBenchQueryInfo workBenchQueryInfo = new WorkBenchQueryInfo();
        workBenchQueryInfo.setRptManageId(dataSetConfigDyn.getLong("binddatainfo"));
        // fieldNumbers
        List<String> fieldNumbers = new ArrayList<>(10);
        List<CardDataSetDimensionBO> dimensionKeyList = cardDataSetReq.getDimensionKeyList();
        // getDimensionKeyList and getStatisticsKeyList are used without null checks; either being
        // null throws, and the callers turn that into an empty result.
        dimensionKeyList.forEach(dimensionKey -> fieldNumbers.add(dimensionKey.getKey()));

        List<CardDataSetStatisticBO> statisticsKeyList = cardDataSetReq.getStatisticsKeyList();
        statisticsKeyList.forEach(statisticsKey -> {
            // 判断统计项的依赖字段中是否有维度
            if (statisticDependFieldKeysMap.containsKey(statisticsKey.getKey())) {
                // json字符串
                Map<String, String> dependFieldKeys = (Map) JSONObject.parseObject(statisticDependFieldKeysMap.get(statisticsKey.getKey()), Map.class);
                for (Map.Entry<String, String> dependFieldKey : dependFieldKeys.entrySet()) {
                    // Example: dimensions [dept] and statistic cnt with tag {"org":"10","x":"20"}
                    // give [dept, org, cnt]. The contains check keeps a dependent field from being
                    // added twice.
                    if ("10".equals(dependFieldKey.getValue()) && !fieldNumbers.contains(dependFieldKey.getKey())) {
                        fieldNumbers.add(dependFieldKey.getKey());
                    }
                }
            }
            // The statistic key itself is appended without a duplicate check.
            fieldNumbers.add(statisticsKey.getKey());
        });
        workBenchQueryInfo.setFieldNumbers(fieldNumbers);

        // Filter
        List<QFilter> filters = new ArrayList<>(10);
        Map<String, QFilter> qFilterMap = cardDataSetReq.getFilter();
        if (qFilterMap != null && !qFilterMap.isEmpty()) {
            // Request filters are passed through unchanged; their map keys are dropped.
            filters.addAll(qFilterMap.values());
        }
        // 管理范围
        Map<String, CardDataSetAdminOrgFilterBO> adminorgFilterMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminorgFilterMap != null && !adminorgFilterMap.isEmpty()) {
            // Only the first entry of the admin-org map is used, and any others are ignored. Which
            // entry comes first depends on the map's iteration order.
            Map.Entry<String, CardDataSetAdminOrgFilterBO> firstEntry = adminorgFilterMap.entrySet().iterator().next();
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = firstEntry.getValue();
            String filterKey = cardDataSetAdminOrgFilterBO.getFilterKey();
            // An empty org id list adds no org restriction at all.
            if (!cardDataSetAdminOrgFilterBO.getAdminOrgIdList().isEmpty()) {
                // When children are included, the orgs go to the service as WorkBenchAdminOrgInfo
                // rather than as a QFilter.
                if (cardDataSetAdminOrgFilterBO.isIncludeChildren()) {
                    WorkBenchAdminOrgInfo workBenchAdminOrgInfo = new WorkBenchAdminOrgInfo();
                    // 组织id
                    workBenchAdminOrgInfo.setAdminOrgIds(cardDataSetAdminOrgFilterBO.getAdminOrgIdList());
                    // 别名
                    workBenchAdminOrgInfo.setAdminOrgFieldAlias(filterKey);
                    // 全路径
                    workBenchAdminOrgInfo.setAdminOrgFieldFullPath(cardDataSetAdminOrgFilterBO.getFilterFullKey());
                    workBenchQueryInfo.setAdminOrgInfo(workBenchAdminOrgInfo);
                } else {
                    // 不包含子组织时，将key最后一段替换为boid，按组织id查询
                    filterKey = filterKey.substring(0, filterKey.lastIndexOf('.'))+".boid";
                    QFilter adminorgFilter = new QFilter(filterKey, "in", cardDataSetAdminOrgFilterBO.getAdminOrgIdList());
                    filters.add(adminorgFilter);
                }
            }
        }
        workBenchQueryInfo.setFilters(filters);
        workBenchQueryInfo.setPermAppId(cardDataSetReq.getPermAppId());
        // 不分页
        workBenchQueryInfo.setStart(0);
        workBenchQueryInfo.setLimit(-1);

        // 排序字段
        List<WorkBenchSortInfo> sortFields = cardDataSetReq.getSortFields();
        // Sort fields are set only when present and non-empty; otherwise the query keeps its own
        // default.
        if (sortFields != null && !sortFields.isEmpty()) {
            workBenchQueryInfo.setSortFields(sortFields);
        }
        // TOPN
        TopNParam topNParam = cardDataSetReq.getTopNParam();
        // TopN is set only for a positive limit, so a limit of 0 or less means no TopN even if a
        // TopN field is given.
        if (topNParam != null && topNParam.getLimit() > 0) {
            WorkBenchTopNInfo topNInfo = new WorkBenchTopNInfo(topNParam.getTopNField(), topNParam.getDirection(),
                    topNParam.getLimit());
            workBenchQueryInfo.setTopN(topNInfo);
        }
        return workBenchQueryInfo;
    }

}
