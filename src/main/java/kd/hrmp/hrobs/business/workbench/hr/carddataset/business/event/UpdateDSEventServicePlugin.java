/*
 * Keeps card data set configurations in step with the reports they are bound to when a report
 * update event arrives. handleEvent loads the configuration rows bound to the event's business
 * keys and groups them by bound report. It fetches each report's current workbench configuration
 * through a dispatched business service, then lets updateEntryentity reconcile the group,
 * statistic and param entry collections of every configuration against it before saving that
 * group. Configurations referenced by a workbench card never lose entries; keys that have gone
 * from the report are only logged for them. Each report runs in its own try block, so one failing
 * report does not stop the rest.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.event;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetApiResultHelper;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetReportRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;

/**
 * @Description 更新报表，自动更新卡片数据集
 **/
public class UpdateDSEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(UpdateDSEventServicePlugin.class);
    /**
     * A prefix selects both the entry collection and its field names. The prefix plus ENTRYENTITY
     * names the collection, so "group" gives "groupentryentity". The prefix plus a suffix names a
     * field in it, so "statistic" plus "key" gives "statistickey".
     */
    private static final String PREFIX_GROUP = "group";
    private static final String PREFIX_STATISTIC = "statistic";
    private static final String PREFIX_PARAM = "param";
    /**
     * These suffixes are shared by all three entry kinds; the key field is what report items and
     * stored rows are matched on.
     */
    private static final String SUFFIX_KEY = "key";
    private static final String SUFFIX_NAME = "name";
    private static final String SUFFIX_SHOWNAME = "showname";
    private static final String SUFFIX_FIELDTYPE = "fieldtype";
    private static final String ENTRYENTITY = "entryentity";

    @Override
    public Object handleEvent(KDBizEvent evt) {
        LOG.info("UpdateDSEventServicePlugin start.KDBizEvent={}", evt);

        // Business keys are read from the event as an EntityEvent and identify the updated
        // reports; with none, the default handler result is returned and nothing is touched.
        List<String> businessKeys = ((EntityEvent) evt).getBusinesskeys();
        if (businessKeys == null || businessKeys.isEmpty()) {
            return IEventServicePlugin.super.handleEvent(evt);
        }

        // Loads the stored data set configuration objects related to these reports; a null or
        // empty result also ends handling early with the default result.
        DynamicObject[] datasetConfigs = CardDataSetReportRepository.getInstance().queryReportRelDyn(businessKeys);
        if(null == datasetConfigs || datasetConfigs.length <= 0){
            return IEventServicePlugin.super.handleEvent(evt);
        }

        // Groups configurations by their binddatainfo value, which is later parsed as the report
        // id, so each report is fetched once however many configurations bind it. For example,
        // three configurations bound to report 100 give one entry "100" -> [c1, c2, c3].
        Map<String, List<DynamicObject>> datasetConfigDBMap = Arrays.stream(datasetConfigs).collect(Collectors.groupingBy(dyn -> dyn.getString("binddatainfo")));

        // 过滤出所有已数据集模式引入到卡片的数据集
        List<Long> exsitsIds = Arrays.stream(datasetConfigs).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        // One query finds all cards whose wbdscardinfo.dsconfig points at any loaded
        // configuration, instead of one query per configuration.
        QFilter dsconfigFilter = new QFilter("wbdscardinfo.dsconfig", "in", exsitsIds);
        WbCardRepository cardRepository = new WbCardRepository();
        DynamicObjectCollection cards = cardRepository.queryOriginalCollection("id,name,wbdscardinfo.dsconfig", new QFilter[]{dsconfigFilter});
        // 所有已数据集模式引入到卡片的数据集ID集合
        Set<Long> cardRelatedDSIds = cards.stream().map(card -> card.getLong("wbdscardinfo.dsconfig")).collect(Collectors.toSet());

        // Each iteration handles one report. A failure in the service call, parsing,
        // reconciliation or save is caught and logged, and only that report's configurations go
        // unsaved.
        for (Map.Entry<String, List<DynamicObject>> datasetConfigDB : datasetConfigDBMap.entrySet()) {
            try {
                // 获取报表配置信息
                String reportId = datasetConfigDB.getKey();
                // Asks the hrptmc workbench service for the report's current configuration. If
                // binddatainfo is not a numeric string, Long.parseLong throws and the catch skips
                // this report.
                Object result = DispatchServiceHelper.invokeBizService("hrmp", "hrptmc", "IHRPTMCWorkBenchService", "getWorkBenchConfigInfo", new Object[]{Long.parseLong(reportId), 0L});
                CardDataSetApiResultHelper helper = CardDataSetApiResultHelper.create("hrmp", "hrptmc", "IHRPTMCWorkBenchService");
                CardDataSetConfig cardDataSetConfig = helper.parseCardDataSetConfig(result);
                // With no parsed configuration, this report's configurations are left as they are
                // and are not saved.
                if (cardDataSetConfig == null) {
                    continue;
                }

                List<DynamicObject> dsconfigDBList = datasetConfigDB.getValue();
                for (DynamicObject dsconfigDB : dsconfigDBList) {
                    // 更新报表类型
                    dsconfigDB.set("reporttype", cardDataSetConfig.getReportType());
                    // A configuration cited by any card keeps entries whose keys vanished from the
                    // report, so the card's fields are not removed from under it.
                    boolean isCardCitation = cardRelatedDSIds.contains(dsconfigDB.getLong("id"));
                    // 更新分组、指标、参数
                    updateEntryentity(PREFIX_GROUP, dsconfigDB, cardDataSetConfig, isCardCitation);
                    updateEntryentity(PREFIX_STATISTIC, dsconfigDB, cardDataSetConfig, isCardCitation);
                    updateEntryentity(PREFIX_PARAM, dsconfigDB, cardDataSetConfig, isCardCitation);
                }

                // 保存
                SaveServiceHelper.save(dsconfigDBList.toArray(new DynamicObject[0]));
            } catch (Exception e) {
                LOG.error("UpdateDSEventServicePlugin@autoUpdated, error is :", e);
            }
        }
        // Always ends with the interface's default result, whether or not anything was updated or
        // failed.
        return IEventServicePlugin.super.handleEvent(evt);
    }

    /**
     * Reconciles one entry collection of a configuration with the report. Keys only in the report
     * become new rows, keys on both sides get changed fields copied over, and keys only in the
     * stored rows are removed unless the configuration is cited by a card. Example: report keys
     * {a, b, c} and stored rows {b, c, d} give new {a}, update {b, c}, delete {d}. The three
     * branches follow this same pattern and differ only in the source list and the fields copied.
     */
    private void updateEntryentity(String entryPrefix, DynamicObject dsconfig, CardDataSetConfig cardDataSetConfig, boolean isCardCitation) {
        // The collection name is the prefix plus entryentity, such as paramentryentity.
        DynamicObjectCollection entryentity = dsconfig.getDynamicObjectCollection(entryPrefix + ENTRYENTITY);
        if (PREFIX_GROUP.equals(entryPrefix)) {
            // 数据集分组
            Map<String, CardDataSetDimension> dimensionMap = new HashMap(16);
            // 数据集分组物理信息
            Map<String, DynamicObject> entryentityMap = new HashMap(16);
            if (cardDataSetConfig.getDimensionList() != null && !cardDataSetConfig.getDimensionList().isEmpty()) {
                // Report dimensions are keyed by group key; when keys repeat, the first dimension
                // wins.
                dimensionMap = cardDataSetConfig.getDimensionList().stream().collect(Collectors.toMap(CardDataSetDimension::getGroupKey, dimension -> dimension, (v1, v2) -> v1));
            }
            if(entryentity != null && !entryentity.isEmpty()){
                // Stored rows are keyed by their groupkey. If two rows share a key, only the first
                // is in the map, so the later one is neither updated nor removed.
                entryentityMap = entryentity.stream().collect(Collectors.toMap(entry -> entry.getString(entryPrefix + SUFFIX_KEY), entry -> entry, (v1, v2) -> v1));
            }
            // 新增的分组key集合
            Set<String> newEntryentityKeys = new HashSet<>(dimensionMap.keySet());
            newEntryentityKeys.removeAll(entryentityMap.keySet());
            // 删除的分组key集合
            Set<String> deleteEntryentityKeys = new HashSet<>(entryentityMap.keySet());
            deleteEntryentityKeys.removeAll(dimensionMap.keySet());
            // 更新的分组key集合
            Set<String> updateEntryentityKeys = new HashSet<>(entryentityMap.keySet());
            // Stored keys minus deleted keys leaves exactly the keys present on both sides, so
            // every update key has both a stored row and a report dimension.
            updateEntryentityKeys.removeAll(deleteEntryentityKeys);
            for (String newEntryentityKey : newEntryentityKeys) {
                // New rows take the collection's own row type and are appended to it, so the later
                // save of the parent configuration carries them.
                DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                CardDataSetDimension dimension = dimensionMap.get(newEntryentityKey);
                entry.set(entryPrefix + SUFFIX_KEY, dimension.getGroupKey());
                entry.set(entryPrefix + SUFFIX_NAME, dimension.getGroupName());
                entry.set(entryPrefix + SUFFIX_SHOWNAME, dimension.getGroupShowName());
                // The field type is stored by its id rather than as the object.
                entry.set(entryPrefix + SUFFIX_FIELDTYPE, dimension.getGroupFieldType().getId());
                entry.set(entryPrefix + "bdfield", dimension.getGroupBDField());
                entry.set(entryPrefix + "isdrilling", dimension.isGroupIsDrilling());
                entry.set(entryPrefix + "drilldic_tag", dimension.getGroupDrillDic());
                entry.set(entryPrefix + "issort", dimension.isGroupIssort());
                entryentity.add(entry);
            }

            for (String updateEntryentityKey : updateEntryentityKeys) {
                DynamicObject entry = entryentityMap.get(updateEntryentityKey);
                CardDataSetDimension dimension = dimensionMap.get(updateEntryentityKey);

                // Fields are compared before being set. For existing rows only name, show name,
                // drilling, drill dictionary and sort flag are synced; key, field type and bdfield
                // stay as stored.
                if(!dimension.getGroupName().equals(entry.getString(entryPrefix + SUFFIX_NAME))){
                    entry.set(entryPrefix + SUFFIX_NAME, dimension.getGroupName());
                }
                if(!dimension.getGroupShowName().equals(entry.getString(entryPrefix + SUFFIX_SHOWNAME))){
                    entry.set(entryPrefix + SUFFIX_SHOWNAME, dimension.getGroupShowName());
                }
                // When the drilling flag changes, the drill dictionary is copied with it. The next
                // check still catches a changed dictionary when the flag stays the same.
                if (dimension.isGroupIsDrilling() != entry.getBoolean(entryPrefix + "isdrilling")) {
                    entry.set(entryPrefix + "isdrilling", dimension.isGroupIsDrilling());
                    entry.set(entryPrefix + "drilldic_tag", dimension.getGroupDrillDic());
                }
                if(!dimension.getGroupDrillDic().equals(entry.getString(entryPrefix + "drilldic_tag"))){
                    entry.set(entryPrefix + "drilldic_tag", dimension.getGroupDrillDic());
                }
                if(dimension.isGroupIssort() != entry.getBoolean(entryPrefix + "issort")){
                    entry.set(entryPrefix + "issort", dimension.isGroupIssort());
                }
            }

            // Removal passes the stored row object taken from entryentityMap, not the key.
            if (!isCardCitation) {
                for (String deleteEntryentityKey : deleteEntryentityKeys) {
                    if(entryentity != null){
                        entryentity.remove(entryentityMap.get(deleteEntryentityKey));
                    }
                }
            } else {
                // For cited configurations the vanished group keys are only logged and their rows
                // stay in the collection.
                LOG.info("UpdateDSEventServicePlugin@updateEntryentity, carddataset is citation, but report filed {} is deleted", deleteEntryentityKeys);
            }
        }else if(PREFIX_STATISTIC.equals(entryPrefix)){
            // 数据集指标
            Map<String, CardDataSetStatistic> statisticMap = new HashMap(16);
            // 数据集指标物理信息
            Map<String, DynamicObject> entryentityMap = new HashMap(16);
            if (cardDataSetConfig.getStatisticList() != null && !cardDataSetConfig.getStatisticList().isEmpty()) {
                // Report statistics are keyed by statistic key; when keys repeat, the first wins.
                statisticMap = cardDataSetConfig.getStatisticList().stream().collect(Collectors.toMap(CardDataSetStatistic::getStatisticKey, statistic -> statistic, (v1, v2) -> v1));
            }
            if(entryentity != null && !entryentity.isEmpty()){
                // Stored statistic rows are keyed by statistickey; as with groups, only the first
                // row per key is reconciled.
                entryentityMap = entryentity.stream().collect(Collectors.toMap(entry -> entry.getString(entryPrefix + SUFFIX_KEY), entry -> entry, (v1, v2) -> v1));
            }
            // 新增的指标key集合
            Set<String> newEntryentityKeys = new HashSet<>(statisticMap.keySet());
            newEntryentityKeys.removeAll(entryentityMap.keySet());
            // 删除的指标key集合
            Set<String> deleteEntryentityKeys = new HashSet<>(entryentityMap.keySet());
            deleteEntryentityKeys.removeAll(statisticMap.keySet());
            // 更新的指标key集合
            Set<String> updateEntryentityKeys = new HashSet<>(entryentityMap.keySet());
            // The remaining keys are those on both sides, each with a stored row and a report
            // statistic.
            updateEntryentityKeys.removeAll(deleteEntryentityKeys);
            for (String newEntryentityKey : newEntryentityKeys) {
                // New statistic rows copy the key, names, field type id, depend field keys, depend
                // fields and sort flag from the report.
                DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                CardDataSetStatistic statistic = statisticMap.get(newEntryentityKey);
                entry.set(entryPrefix + SUFFIX_KEY, statistic.getStatisticKey());
                entry.set(entryPrefix + SUFFIX_NAME, statistic.getStatisticName());
                entry.set(entryPrefix + SUFFIX_SHOWNAME, statistic.getStatisticShowName());
                entry.set(entryPrefix + SUFFIX_FIELDTYPE, statistic.getStatisticFieldType().getId());
                entry.set(entryPrefix + "dependfieldkeys", statistic.getStatisticDependFieldKeys());
                entry.set(entryPrefix + "dependfields_tag", statistic.getStatisticDependFields());
                entry.set(entryPrefix + "issort", statistic.isStatisticIssort());
                entryentity.add(entry);
            }

            for (String updateEntryentityKey : updateEntryentityKeys) {
                DynamicObject entry = entryentityMap.get(updateEntryentityKey);
                CardDataSetStatistic statistic = statisticMap.get(updateEntryentityKey);
                // For existing statistic rows the key and field type stay as stored; names, depend
                // fields and sort flag are synced when they differ.
                if(!statistic.getStatisticName().equals(entry.getString(entryPrefix + SUFFIX_NAME))){
                    entry.set(entryPrefix + SUFFIX_NAME, statistic.getStatisticName());
                }
                if(!statistic.getStatisticShowName().equals(entry.getString(entryPrefix + SUFFIX_SHOWNAME))){
                    entry.set(entryPrefix + SUFFIX_SHOWNAME, statistic.getStatisticShowName());
                }
                if (!entry.getString(entryPrefix + "dependfieldkeys").equals(statistic.getStatisticDependFieldKeys())) {
                    entry.set(entryPrefix + "dependfieldkeys", statistic.getStatisticDependFieldKeys());
                }
                if (!entry.getString(entryPrefix + "dependfields_tag").equals(statistic.getStatisticDependFields())) {
                    entry.set(entryPrefix + "dependfields_tag", statistic.getStatisticDependFields());
                }
                if(statistic.isStatisticIssort() != entry.getBoolean(entryPrefix + "issort")){
                    entry.set(entryPrefix + "issort", statistic.isStatisticIssort());
                }
            }

            // Same rule as for groups: a cited configuration keeps rows for removed statistics and
            // only logs their keys.
            if (!isCardCitation) {
                for (String deleteEntryentityKey : deleteEntryentityKeys) {
                    if(entryentity != null){
                        entryentity.remove(entryentityMap.get(deleteEntryentityKey));
                    }
                }
            } else {
                LOG.info("UpdateDSEventServicePlugin@updateEntryentity, carddataset is citation, but report filed {} is deleted", deleteEntryentityKeys);
            }
        }else if(PREFIX_PARAM.equals(entryPrefix)){
            // 数据集参数字段
            Map<String, CardDataSetFilterParam> paramMap = new HashMap(16);
            // 数据集参数字段物理信息
            Map<String, DynamicObject> entryentityMap = new HashMap(16);
            if (cardDataSetConfig.getFilterParamList() != null && !cardDataSetConfig.getFilterParamList().isEmpty()) {
                // Report filter params are keyed by param key, keeping the first on duplicates.
                paramMap = cardDataSetConfig.getFilterParamList().stream().collect(Collectors.toMap(CardDataSetFilterParam::getParamKey, param -> param, (v1, v2) -> v1));
            }
            if(entryentity != null && !entryentity.isEmpty()){
                // Stored param rows are keyed by paramkey, keeping only the first row per key.
                entryentityMap = entryentity.stream().collect(Collectors.toMap(entry -> entry.getString(entryPrefix + SUFFIX_KEY), entry -> entry, (v1, v2) -> v1));
            }
            // 新增的参数字段key集合
            Set<String> newEntryentityKeys = new HashSet<>(paramMap.keySet());
            newEntryentityKeys.removeAll(entryentityMap.keySet());
            // 删除的参数字段key集合
            Set<String> deleteEntryentityKeys = new HashSet<>(entryentityMap.keySet());
            deleteEntryentityKeys.removeAll(paramMap.keySet());
            // 更新的参数字段key集合
            Set<String> updateEntryentityKeys = new HashSet<>(entryentityMap.keySet());
            // Keys on both sides, each with a stored row and a report param.
            updateEntryentityKeys.removeAll(deleteEntryentityKeys);
            for (String newEntryentityKey : newEntryentityKeys) {
                DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                CardDataSetFilterParam param = paramMap.get(newEntryentityKey);
                entry.set(entryPrefix + SUFFIX_KEY, param.getParamKey());
                entry.set(entryPrefix + SUFFIX_NAME, param.getParamName());
                entry.set(entryPrefix + SUFFIX_SHOWNAME, param.getParamShowName());
                // Besides the shared fields, new param rows take bdfield and both must-select
                // flags.
                entry.set(entryPrefix + SUFFIX_FIELDTYPE, param.getParamFieldType().getId());
                entry.set(entryPrefix + "bdfield", param.getParamBDField());
                entry.set(entryPrefix + "mustselect", param.isParamMustSelect());
                entry.set(entryPrefix + "reportmustselect", param.isParamReportMustSelect());
                // The param's other settings are stored as fastjson text in other_tag rather than
                // as a structured value.
                entry.set(entryPrefix + "other_tag", JSONObject.toJSONString(param.getOther()));
                entryentity.add(entry);
            }

            for (String updateEntryentityKey : updateEntryentityKeys) {
                DynamicObject entry = entryentityMap.get(updateEntryentityKey);
                CardDataSetFilterParam param = paramMap.get(updateEntryentityKey);
                if(!param.getParamName().equals(entry.getString(entryPrefix + SUFFIX_NAME))){
                    entry.set(entryPrefix + SUFFIX_NAME, param.getParamName());
                }
                if(!param.getParamShowName().equals(entry.getString(entryPrefix + SUFFIX_SHOWNAME))){
                    entry.set(entryPrefix + SUFFIX_SHOWNAME, param.getParamShowName());
                }
                // Must-select and report-must-select are synced independently, so either may
                // change without the other.
                if(param.isParamMustSelect() != entry.getBoolean(entryPrefix + "mustselect")){
                    entry.set(entryPrefix + "mustselect", param.isParamMustSelect());
                }
                if(param.isParamReportMustSelect() != entry.getBoolean(entryPrefix + "reportmustselect")){
                    entry.set(entryPrefix + "reportmustselect", param.isParamReportMustSelect());
                }
                // other_tag is compared as text with a fresh serialization of getOther, and any
                // textual difference rewrites the stored value.
                if(!entry.getString(entryPrefix + "other_tag").equals(JSONObject.toJSONString(param.getOther()))){
                    entry.set(entryPrefix + "other_tag", JSONObject.toJSONString(param.getOther()));
                }
            }

            // Same rule as for groups and statistics: removed params are deleted only when no card
            // cites the configuration.
            if (!isCardCitation) {
                for (String deleteEntryentityKey : deleteEntryentityKeys) {
                    if(entryentity != null){
                        entryentity.remove(entryentityMap.get(deleteEntryentityKey));
                    }
                }
            } else {
                LOG.info("UpdateDSEventServicePlugin@updateEntryentity, carddataset is citation, but report filed {} is deleted", deleteEntryentityKeys);
            }
        }
    }
}
