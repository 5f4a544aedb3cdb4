/*
 * Builds card datasets automatically when reports are published. For each report id in the event
 * that has no auto-created dataset yet, it asks the hrptmc workbench service for the report's
 * configuration. It then fills a new hrobs_carddatasetreport object with a rule-generated number,
 * fixed type and group, the report binding, and three entry collections for dimensions, statistics
 * and filter parameters, and saves it. Each report is handled inside its own try block, so one
 * failure is logged and the loop goes on. Every path returns the default handleEvent result.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.event;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetApiResultHelper;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetReportRepository;

/**
 * 工作台-卡片查询:报表的自动构建
 */
public class CreateDSEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(CreateDSEventServicePlugin.class);
    // 默认数据集为报表类型关联编码
    private static final Long DSTYPE_REPORT = 2300155485065602048L;
    // 默认发布域人力工作台
    private static final Long WB_HR_DOMAIN = 2153034496147004416L;

    /**
     * A prefix plus a suffix forms a field name. For example, "group" + "key" gives "groupkey",
     * and "group" + "entryentity" gives the collection "groupentryentity".
     */
    private static final String PREFIX_GROUP = "group";// 维度
    private static final String PREFIX_STATISTIC = "statistic";// 指标
    private static final String PREFIX_PARAM = "param";// 筛选项
    private static final String SUFFIX_KEY = "key";
    private static final String SUFFIX_NAME = "name";
    private static final String SUFFIX_SHOWNAME = "showname";
    private static final String SUFFIX_FIELDTYPE = "fieldtype";

    private static final String ENTRYENTITY = "entryentity";


    @Override
    public Object handleEvent(KDBizEvent evt) {
        LOG.info("CreateDSEventServicePlugin start.KDBizEvent={}", evt);
        // Assumes the event is an EntityEvent. Any other event type fails here with a
        // ClassCastException before any work is done.
        List<String> businessKeys = ((EntityEvent) evt).getBusinesskeys();
        if(businessKeys == null || businessKeys.isEmpty()){
            return IEventServicePlugin.super.handleEvent(evt);
        }
        //查询已自动构建数据集的报表
        DynamicObjectCollection datasetBaseInfos = CardDataSetReportRepository.getInstance().queryAutoCreatedBaseInfo(businessKeys);
        // binddatainfo holds the report id as a string, which is what lets it be compared directly
        // with the business keys.
        List<String> exsitsIds = datasetBaseInfos.stream().map(dyn -> dyn.getString("binddatainfo")).collect(Collectors.toList());
        //新发布的报表(对比数据集)
        businessKeys.removeAll(exsitsIds);
        if(businessKeys.isEmpty()){
            return IEventServicePlugin.super.handleEvent(evt);
        }
        for (String reportId : businessKeys) {
            //查看新报表的配置参数
            try {
                // parseLong throws for a non-numeric key. The catch below logs it and moves on to
                // the next report. The second argument is passed as 0L.
                Object result = DispatchServiceHelper.invokeBizService("hrmp", "hrptmc", "IHRPTMCWorkBenchService", "getWorkBenchConfigInfo",new Object[]{Long.parseLong(reportId), 0L});
                CardDataSetApiResultHelper helper = CardDataSetApiResultHelper.create("hrmp", "hrptmc", "IHRPTMCWorkBenchService");
                CardDataSetConfig cardDataSetConfig = helper.parseCardDataSetConfig(result);
                // With no parsable configuration nothing is saved for this report, and no error is
                // logged.
                if(cardDataSetConfig==null){
                    continue;
                }
                // 构建数据集
                DynamicObject dsconfig = BusinessDataServiceHelper.newDynamicObject("hrobs_carddatasetreport", true, null);
                // The number comes from the code rule of hrobs_carddatasetinfo, with the new
                // object passed in as its data.
                String number = CodeRuleServiceHelper.getNumber("hrobs_carddatasetinfo", dsconfig, null);
                dsconfig.set("number",number);
                dsconfig.set("name",cardDataSetConfig.getName());
                dsconfig.set("dstype_id", DSTYPE_REPORT);
                dsconfig.set("wbgroup", WB_HR_DOMAIN);
                dsconfig.set("binddatainfo",reportId);
                dsconfig.set("description",cardDataSetConfig.getDescription());
                // This flag, together with binddatainfo, is what the delete plugin filters on, so
                // only datasets built here get removed when a report is withdrawn.
                dsconfig.set("autocreated", '1');
                dsconfig.set("reporttype", cardDataSetConfig.getReportType());
                // The three calls fill separate collections and do not depend on each other, so
                // their order does not matter.
                fillEntryentity(PREFIX_GROUP, dsconfig, cardDataSetConfig);
                fillEntryentity(PREFIX_STATISTIC, dsconfig, cardDataSetConfig);
                fillEntryentity(PREFIX_PARAM, dsconfig, cardDataSetConfig);
                // Each dataset is saved on its own, so a failure affects only the current report
                // and datasets already saved stay saved.
                SaveServiceHelper.save(new DynamicObject[] { dsconfig });
            } catch (Exception e) {
                LOG.error("CreateDSEventServicePlugin@autoCreated, reportId=" + reportId + ", error is :" + e.getMessage(), e);
            }
        }



        // The result is the same whether every report was saved, some were, or none were.
        return IEventServicePlugin.super.handleEvent(evt);
    }

    /**
     * entryPrefix chooses both the target collection and the prefix of every field it writes. A
     * prefix other than the three constants adds no rows.
     */
    private void fillEntryentity(String entryPrefix, DynamicObject dsconfig, CardDataSetConfig cardDataSetConfig) {
        DynamicObjectCollection entryentity = dsconfig.getDynamicObjectCollection(entryPrefix + ENTRYENTITY);
        if (PREFIX_GROUP.equals(entryPrefix)) {
            // A null or empty list leaves the collection with no rows, and the dataset is still
            // saved.
            if(cardDataSetConfig.getDimensionList()==null || cardDataSetConfig.getDimensionList().isEmpty()){
                return ;
            }
            for (Iterator<CardDataSetDimension> iterator = cardDataSetConfig.getDimensionList().iterator(); iterator.hasNext(); ) {
                CardDataSetDimension next = iterator.next();
                // Each row is built from the collection's own row type, so the prefixed field
                // names must exist in that type.
                DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                entry.set(entryPrefix + SUFFIX_KEY,next.getGroupKey());
                entry.set(entryPrefix + SUFFIX_NAME,next.getGroupName());
                entry.set(entryPrefix + SUFFIX_SHOWNAME,next.getGroupShowName());
                // A null field type throws here. The caller's catch then drops the whole dataset
                // for this report, including rows already added.
                entry.set(entryPrefix + SUFFIX_FIELDTYPE,next.getGroupFieldType().getId());

                entry.set(entryPrefix + "bdfield",next.getGroupBDField());
                entry.set(entryPrefix + "isdrilling",next.isGroupIsDrilling());
                entry.set(entryPrefix + "drilldic_tag",next.getGroupDrillDic());
                entry.set(entryPrefix + "issort",next.isGroupIssort());
                entryentity.add(entry);
            }
        } else if (PREFIX_STATISTIC.equals(entryPrefix)) {
            if(cardDataSetConfig.getStatisticList()==null || cardDataSetConfig.getStatisticList().isEmpty()){
                return ;
            }
            for (Iterator<CardDataSetStatistic> iterator = cardDataSetConfig.getStatisticList().iterator(); iterator.hasNext(); ) {
                CardDataSetStatistic next = iterator.next();
                DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                entry.set(entryPrefix + SUFFIX_KEY,next.getStatisticKey());
                entry.set(entryPrefix + SUFFIX_NAME,next.getStatisticName());
                entry.set(entryPrefix + SUFFIX_SHOWNAME,next.getStatisticShowName());
                entry.set(entryPrefix + SUFFIX_FIELDTYPE,next.getStatisticFieldType().getId());

                // dependfieldkeys is set from getStatisticDependFieldKeys and dependfields_tag
                // from getStatisticDependFields.
                entry.set(entryPrefix + "dependfieldkeys",next.getStatisticDependFieldKeys());
                entry.set(entryPrefix + "dependfields_tag",next.getStatisticDependFields());
                entry.set(entryPrefix + "issort",next.isStatisticIssort());
                entryentity.add(entry);
            }
        } else if (PREFIX_PARAM.equals(entryPrefix)) {
            if(cardDataSetConfig.getFilterParamList()==null || cardDataSetConfig.getFilterParamList().isEmpty()){
                return ;
            }
            for (Iterator<CardDataSetFilterParam> iterator = cardDataSetConfig.getFilterParamList().iterator(); iterator.hasNext(); ) {
                CardDataSetFilterParam next = iterator.next();
                DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                entry.set(entryPrefix + SUFFIX_KEY,next.getParamKey());
                entry.set(entryPrefix + SUFFIX_NAME,next.getParamName());
                entry.set(entryPrefix + SUFFIX_SHOWNAME,next.getParamShowName());
                entry.set(entryPrefix + SUFFIX_FIELDTYPE,next.getParamFieldType().getId());
                entry.set(entryPrefix + "bdfield",next.getParamBDField());
                entry.set(entryPrefix + "mustselect",next.isParamMustSelect());
                entry.set(entryPrefix + "reportmustselect",next.isParamReportMustSelect());
                // fastjson turns the other object into a JSON string because the _tag field holds
                // text.
                entry.set(entryPrefix + "other_tag", JSONObject.toJSONString(next.getOther()));
                entryentity.add(entry);
            }
        }
    }


}
